/*
 * Robolectric tests that drive the assessment screens against the server WardTestSupport posts to.
 * The first seeds assessments by POST and reads the ward grid. The grid is a RecyclerView laid out
 * as a flat run of cells, seven per patient row, so cell k of row r sits at position r*7+k. The
 * second test goes by taps from the health-assessment menu to the ward list, the patient's
 * history, the add form and the details screen. On each drawn phone screen (1080x1920 px, going by
 * the bounds checked) it asserts that bar items share one line and that lists fill the screen. A
 * server count taken before and after the submit confirms the new record was stored.
 */
package com.selrovia.hospital.activity;

import static com.selrovia.hospital.WardTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PulltoRefreshRecyclerView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;
import com.selrovia.hospital.bean.YaChuangPingGuBean;
import com.selrovia.hospital.https.ReqUrl;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** 压疮评估 lists the ward's patients, assessed or not; an assessment shows its total and the nurse who saved it. */
@RunWith(RobolectricTestRunner.class)
public class PressureulcerassessmentActivityTest {

    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    @Test
    public void wardPatientsAreListedWithTheirAssessmentLevelAndAssessor() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        // Seeds 陈强 with a scores field listing 25 and 30 plus a trailing comma; the grid is later
        // expected to show their sum, 55, with 高度危险.
        WardTestSupport.post(ReqUrl.patientInHospitalApi_saveHealthAssesment, "pingguType=1&uhid=7003&name=陈强&doctid=201&scores=25,30,&content={}");
        // A single score, so the grid is expected to show the total 30 with 低度危险.
        WardTestSupport.post(ReqUrl.patientInHospitalApi_saveHealthAssesment, "pingguType=1&uhid=7001&name=张伟&doctid=201&scores=30,&content={}");

        // The ward list is opened directly with pingguType 1, the type the two seeding posts used;
        // setup() takes it through create, start and resume.
        final PressureulcerassessmentActivity list = Robolectric.buildActivity(PressureulcerassessmentActivity.class,
                new Intent().putExtra("pingguType", 1).putExtra("title", "患者跌倒/坠床风险评估")).setup().get();
        // The cells live in the RecyclerView inside the pull-to-refresh wrapper, not in the
        // wrapper itself.
        final RecyclerView cells = list.getRefresh_recyclerview().getRefreshableView();
        final List<String> names = new ArrayList<>();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The RecyclerView makes no child views until it is measured and laid out. Laying
                // it out at 1200x6000 px on each pass gives room for many rows, and it picks up
                // data that arrived since the last pass.
                cells.measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
                cells.layout(0, 0, 1200, 6000);
                // Cleared on each pass so the list holds only the names of the current layout.
                names.clear();
                // Starts at cell 2, the 姓名 cell, and steps one row of seven cells at a time:
                // children 2, 9 and 16 are the names of rows 0, 1 and 2. This holds because the
                // list is laid out from its top without scrolling, so child index equals position.
                for (int i = 2; i < cells.getChildCount(); i += 7) {
                    names.add(cell(cells, i));
                }
                // Waits for both the end of loading and a seeded patient; either alone could pass
                // before the rows are bound.
                return list.findViewById(R.id.progressBar).getVisibility() == View.GONE && names.contains("陈强");
            }
        });
        assertTrue(names.toString(), names.contains("刘芳")); // in the ward, never assessed
        // Index of the row's first cell. If 陈强 is the third name, row is 2*7 = 14, and cells 17,
        // 18 and 19 hold his total, level and assessor.
        int row = names.indexOf("陈强") * 7;
        assertEquals("55 高度危险 李护士", cell(cells, row + 3) + " " + cell(cells, row + 4) + " " + cell(cells, row + 5)); // 评分, 级别, 评估人
        row = names.indexOf("张伟") * 7;
        // Only total and level are checked for 张伟, whose scores field holds just 30.
        assertEquals("30 低度危险", cell(cells, row + 3) + " " + cell(cells, row + 4));
    }

    /**
     * By finger on a phone: 健康评估's 压疮评估 opens the ward list (返回, title, 帮助 and 搜索 on one bar, the rows
     * filling the screen under the column titles), a cell of 张伟's row opens his assessments, 添加 the form, an answer
     * tapped for each question (its answers one under another, on screen) and 提交 store the assessment with its total
     * on the server; back in the history, a finger on it shows each question with the answer chosen.
     */
    @Test
    @Config(qualifiers = "xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fingerOpensAPatientAndSubmitsAPressureUlcerAssessment() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        // Counts first the stored records of patient 7001 that total 7, so the later check of
        // before + 1 holds even when earlier runs left records with the same total.
        final int before = assessments("7001", "7");

        Activity menu = Robolectric.buildActivity(HealthAssessActivity.class).setup().get();
        // Draws the menu at phone size before any position is read; the window locations used
        // below need a laid-out view.
        WardTestSupport.drawPhone(menu, "health_assess");
        assertOneLine(menu.findViewById(R.id.rl_menu), menu.findViewById(R.id.tv_top_title), menu.findViewById(R.id.rl_home));
        RecyclerView kinds = menu.findViewById(R.id.recyclerview);
        WardTestSupport.tap(kinds.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item)); // 压疮评估's 查看
        Intent opened = shadowOf(menu).getNextStartedActivity();
        // 压疮评估 passes type 3, the same pingguType that assessments() queries on the server.
        assertEquals(3, opened.getIntExtra("pingguType", 0));

        // Built from the intent the menu started, so the ward list gets exactly the extras the
        // menu put in.
        final PressureulcerassessmentActivity ward = Robolectric.buildActivity(PressureulcerassessmentActivity.class, opened).setup().get();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Checks the data list, not the views: child views only exist once the screen is
                // drawn, which happens after this wait.
                return ward.progressBar.getVisibility() == View.GONE && rowOf(ward.getRefreshList(), "张伟") >= 0;
            }
        });
        RecyclerView cells = ward.getRefresh_recyclerview().getRefreshableView();
        // With 张伟 as the fourth record, this is 3*7+2 = 23.
        int name = rowOf(ward.getRefreshList(), "张伟") * 7 + 2; // the row's 姓名 cell
        WardTestSupport.drawPhone(ward, "pressure_ulcer_ward");
        assertOneLine(ward.findViewById(R.id.rl_back), ward.findViewById(R.id.tv_title_name), ward.getIv_help(), ward.getIv_surgar_search());
        assertListFillsScreen(ward);
        // Counts ward rows whose first cell ends within the 1920 px screen height, visiting each
        // row's first cell by stepping seven cells at a time; only rows that already have views
        // are counted.
        int rows = 0;
        for (int i = 0; i < cells.getChildCount(); i += 7) {
            int[] at = new int[2];
            cells.getChildAt(i).getLocationInWindow(at);
            rows += at[1] + cells.getChildAt(i).getHeight() <= 1920 ? 1 : 0;
        }
        assertTrue(rows + " ward rows whole on the screen", rows >= 3);
        // Scrolls so the name cell gets a view holder; the redraw below is needed before
        // findViewHolderForAdapterPosition can return it.
        cells.scrollToPosition(name);
        WardTestSupport.drawPhone(ward, "pressure_ulcer_ward");
        View relative = cells.findViewHolderForAdapterPosition(name).itemView.findViewById(R.id.relative);
        assertEquals("张伟", ((TextView) relative.findViewById(R.id.txt_2)).getText().toString());
        // The tap goes to the inner relative view, the one the test treats as the row's tap
        // target; 张伟 is confirmed on it first.
        WardTestSupport.tap(relative);
        opened = shadowOf(ward).getNextStartedActivity();
        assertEquals("7001", opened.getStringExtra("uhid"));

        final HealthAssessmentListActivity history = Robolectric.buildActivity(HealthAssessmentListActivity.class, opened).setup().get();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return history.progressBar.getVisibility() == View.GONE;
            }
        });
        // The history must be drawn before its positions and its 添加 button are checked.
        WardTestSupport.drawPhone(history, "pressure_ulcer_history");
        assertEquals("添加", history.getIv_surgar_search().getText().toString());
        assertOneLine(history.findViewById(R.id.rl_back), history.findViewById(R.id.tv_title_name), history.getIv_surgar_search());
        assertListFillsScreen(history);
        WardTestSupport.tap(history.getIv_surgar_search()); // 添加
        Intent add = shadowOf(history).getNextStartedActivity();

        // The form is built from the intent 添加 started, so it carries what the history passed on.
        final HealthAssessAddActivity form = Robolectric.buildActivity(HealthAssessAddActivity.class, add).setup().get();
        final RecyclerView questions = ((PulltoRefreshRecyclerView) form.findViewById(R.id.recyclerview)).getRefreshableView();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The form has two questions; waiting for both means answer() can reach the second
                // question's holder.
                return questions.getAdapter().getItemCount() == 2;
            }
        });
        // The 4分 answer here and 3分 below total 7, the score that assessments() counts. answer()
        // checks each tile's texts before tapping, so a change in answer order fails there instead
        // of storing another total.
        answer(form, questions, 0, 3, "4分", "未受损"); // 感觉
        answer(form, questions, 1, 2, "3分", "偶尔潮湿"); // 潮湿
        WardTestSupport.drawPhone(form, "pressure_ulcer_form");
        assertOneLine(form.findViewById(R.id.rl_back), form.findViewById(R.id.tv_title_name), form.findViewById(R.id.btn_right));
        WardTestSupport.tap(form.findViewById(R.id.btn_right)); // 提交
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The 添加成功 toast marks the end of the save; the server count is only read after
                // it.
                return "添加成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Exactly one new record with total 7 must exist for the patient.
        assertEquals(before + 1, assessments("7001", "7"));

        // Hands the history the form's result as canceled with no data; the wait below expects the
        // history to show the new record after it.
        shadowOf(history).receiveResult(add, Activity.RESULT_CANCELED, null);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return history.progressBar.getVisibility() == View.GONE && newestScored(history.getRefreshList(), "7") >= 0;
            }
        });
        // The row stride is read from the column header's adapter, not taken as 7, because the
        // history grid has its own columns.
        int columns = ((RecyclerView) history.findViewById(R.id.title_recyclerview)).getAdapter().getItemCount();
        // With the new record first and 7 columns, this is cell 0*7+2 = 2.
        int mine = newestScored(history.getRefreshList(), "7") * columns + 2; // the new assessment's 姓名 cell
        RecyclerView records = history.getRefresh_recyclerview().getRefreshableView();
        records.scrollToPosition(mine);
        WardTestSupport.drawPhone(history, "pressure_ulcer_history");
        WardTestSupport.tap(records.findViewHolderForAdapterPosition(mine).itemView.findViewById(R.id.relative));
        opened = shadowOf(history).getNextStartedActivity();

        final HealthAssessmentDetailsActivity details = Robolectric.buildActivity(HealthAssessmentDetailsActivity.class, opened).setup().get();
        final RecyclerView lines = ((PulltoRefreshRecyclerView) details.findViewById(R.id.recyclerview)).getRefreshableView();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Two lines are expected, one for each question answered.
                return details.progressBar.getVisibility() == View.GONE && lines.getAdapter().getItemCount() == 2;
            }
        });
        WardTestSupport.drawPhone(details, "pressure_ulcer_details");
        assertOneLine(details.findViewById(R.id.rl_back), details.findViewById(R.id.tv_title_name), details.findViewById(R.id.btn_right));
        View feeling = lines.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("感觉", ((TextView) feeling.findViewById(R.id.biaoti)).getText().toString());
        // The details join the tapped tile's score and words with a hyphen.
        assertEquals("4分-未受损", ((TextView) feeling.findViewById(R.id.neirong)).getText().toString());
        // The middle of the answer text must lie above 1920 px, the screen's bottom edge.
        assertTrue("the answer shows on the screen", feeling.findViewById(R.id.neirong).isShown()
                && WardTestSupport.middleOf(feeling.findViewById(R.id.neirong))[1] < 1920);
    }

    /** The column titles are a short header under the bar, and the list runs from right under them to the foot of the screen. */
    private static void assertListFillsScreen(AbstractAssessActivity screen) {
        View header = screen.findViewById(R.id.title_recyclerview), list = screen.getRefresh_recyclerview();
        int[] h = new int[2], l = new int[2];
        header.getLocationInWindow(h);
        list.getLocationInWindow(l);
        // The header must have a height and end within 400 px of the window top.
        assertTrue("column titles end at " + (h[1] + header.getHeight()) + " px", header.getHeight() > 0 && h[1] + header.getHeight() <= 400);
        // The list may start at most 24 px below the header's bottom and must reach down to at
        // least 1900 px. For a header ending at 320 px, the list must begin by 344 px.
        assertTrue("list from " + l[1] + " to " + (l[1] + list.getHeight()) + " px",
                l[1] <= h[1] + header.getHeight() + 24 && l[1] + list.getHeight() >= 1900);
    }

    /** The position of the newest listed assessment with this total (the list is newest first), or -1. */
    private static int newestScored(List<?> rows, String score) {
        for (int i = 0; i < rows.size(); i++) {
            // Totals are compared as strings, so "7" does not match "7.0". A row that is not a
            // YaChuangPingGuBean throws ClassCastException.
            if (score.equals(((YaChuangPingGuBean) rows.get(i)).getScore())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Taps, on the phone, the answer of a question: its answers stand one under another below the question, each whole
     * inside the screen, and the next question comes under them; the one tapped shows chosen.
     */
    private static void answer(Activity form, RecyclerView questions, int question, int answer, String score, String words) throws Exception {
        // Draws first, since every position read below is a window location.
        WardTestSupport.drawPhone(form, "pressure_ulcer_form");
        View row = questions.findViewHolderForAdapterPosition(question).itemView;
        ViewGroup answers = row.findViewById(R.id.customLayout);
        int[] at = new int[2];
        row.findViewById(R.id.biaoti).getLocationInWindow(at);
        // Bottom edge of the question title; each answer tile must start at or below it.
        int above = at[1] + row.findViewById(R.id.biaoti).getHeight();
        for (int i = 0; i < answers.getChildCount(); i++) {
            View tile = answers.getChildAt(i).findViewById(R.id.relativeLayout);
            tile.getLocationInWindow(at);
            // Each tile must have a height and fit inside the 1080x1920 px screen, both across and
            // down.
            assertTrue("answer " + i + " of question " + question + " at " + at[0] + "," + at[1] + " px, " + tile.getWidth() + "x" + tile.getHeight(),
                    tile.getHeight() > 0 && at[0] >= 0 && at[0] + tile.getWidth() <= 1080 && at[1] + tile.getHeight() <= 1920);
            assertTrue("answer " + i + " of question " + question + " under what is above it", at[1] >= above);
            // The next tile must start below this one's bottom, so tiles that overlap or sit side
            // by side fail.
            above = at[1] + tile.getHeight();
        }
        // Skipped for the last question, which has no next title to check.
        if (question + 1 < questions.getAdapter().getItemCount()) {
            questions.findViewHolderForAdapterPosition(question + 1).itemView.findViewById(R.id.biaoti).getLocationInWindow(at);
            assertTrue("question " + (question + 1) + " under the answers of question " + question, at[1] >= above);
        }
        View tile = answers.getChildAt(answer).findViewById(R.id.relativeLayout);
        // The score and words are asserted before the tap, so an answer order that moved fails
        // here.
        assertEquals(score, ((TextView) tile.findViewById(R.id.txt_bg)).getText().toString());
        assertEquals(words, ((TextView) tile.findViewById(R.id.txt)).getText().toString());
        WardTestSupport.tap(tile);
        WardTestSupport.drawPhone(form, "pressure_ulcer_form");
        // Looked up again after the redraw, because the views fetched before the tap may no longer
        // be the ones shown.
        answers = questions.findViewHolderForAdapterPosition(question).itemView.findViewById(R.id.customLayout);
        // Chosen shows as the tile's text view being enabled.
        assertTrue("the answer tapped shows chosen", answers.getChildAt(answer).findViewById(R.id.txt).isEnabled());
    }

    /** Asserts that the views lie side by side in one bar: each one's middle is inside the first one's height. */
    static void assertOneLine(View... views) {
        int[] first = new int[2];
        // Only the first view's top and height define the bar. The first view is checked against
        // itself too, so it must also be shown and have a height.
        views[0].getLocationInWindow(first);
        for (View v : views) {
            int middle = WardTestSupport.middleOf(v)[1];
            // With a bar at 0 px and 168 px high, a title whose middle is at 84 px passes, and one
            // at 200 px fails.
            assertTrue(v + " at " + middle + " px, not on the bar's line", v.isShown() && v.getHeight() > 0
                    && middle >= first[1] && middle <= first[1] + views[0].getHeight());
        }
    }

    /** The position of the patient's record in the ward list, or -1. */
    private static int rowOf(List<?> rows, String name) {
        for (int i = 0; i < rows.size(); i++) {
            // Returns the first record with the name, so a duplicate name resolves to the earlier
            // row.
            if (name.equals(((YaChuangPingGuBean) rows.get(i)).getName())) {
                return i;
            }
        }
        return -1;
    }

    /** How many pressure-ulcer assessments of the patient with this total the server keeps. */
    private static int assessments(String uhid, String score) throws Exception {
        // Reads only page 1 of the patient's type-3 assessments, so records beyond that page are
        // not counted.
        JSONArray all = new JSONObject(WardTestSupport.post(ReqUrl.patientInHospitalApi_getOneHealthAssesment,
                "uhid=" + uhid + "&pingguType=3&pageNum=1")).getJSONObject("result").getJSONArray("data");
        int n = 0;
        for (int i = 0; i < all.length(); i++) {
            // optString gives an empty string when a record has no score, and that never equals
            // the total sought.
            if (score.equals(all.getJSONObject(i).optString("score"))) {
                n++;
            }
        }
        return n;
    }

    private static String cell(RecyclerView cells, int position) {
        // Works by child index, which matches adapter position only while the list is unscrolled
        // and laid out from its top.
        return ((TextView) cells.getChildAt(position).findViewById(R.id.txt_2)).getText().toString();
    }
}
