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
import org.junit.Test;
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

    @Test
    public void wardPatientsAreListedWithTheirAssessmentAndAssessor() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        WardTestSupport.post(ReqUrl.patientInHospitalApi_saveHealthAssesment, "pingguType=3&uhid=7003&name=陈强&doctid=201&scores=3,4,&content={}");

        final PressureulcerassessmentActivity list = Robolectric.buildActivity(PressureulcerassessmentActivity.class,
                new Intent().putExtra("pingguType", 3).putExtra("title", "压疮评估")).setup().get();
        final RecyclerView cells = list.getRefresh_recyclerview().getRefreshableView();
        final List<String> names = new ArrayList<>();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                cells.measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
                cells.layout(0, 0, 1200, 6000);
                names.clear();
                for (int i = 2; i < cells.getChildCount(); i += 7) {
                    names.add(cell(cells, i));
                }
                return list.findViewById(R.id.progressBar).getVisibility() == View.GONE && names.contains("陈强");
            }
        });
        assertTrue(names.toString(), names.contains("刘芳")); // in the ward, never assessed
        int row = names.indexOf("陈强") * 7;
        assertEquals("7", cell(cells, row + 3)); // 评分
        assertEquals("李护士", cell(cells, row + 5)); // 评估人
    }

    /**
     * By finger on a phone: 健康评估's 压疮评估 opens the ward list, a cell of 张伟's row opens his assessments, 添加 the
     * form, an answer tapped for each question and 提交 store the assessment with its total on the server.
     */
    @Test
    @Config(qualifiers = "xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fingerOpensAPatientAndSubmitsAPressureUlcerAssessment() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        final int before = assessments("7001", "7");

        Activity menu = Robolectric.buildActivity(HealthAssessActivity.class).setup().get();
        WardTestSupport.drawPhone(menu, "health_assess");
        assertOneLine(menu.findViewById(R.id.rl_menu), menu.findViewById(R.id.tv_top_title), menu.findViewById(R.id.rl_home));
        RecyclerView kinds = menu.findViewById(R.id.recyclerview);
        WardTestSupport.tap(kinds.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item)); // 压疮评估's 查看
        Intent opened = shadowOf(menu).getNextStartedActivity();
        assertEquals(3, opened.getIntExtra("pingguType", 0));

        final PressureulcerassessmentActivity ward = Robolectric.buildActivity(PressureulcerassessmentActivity.class, opened).setup().get();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ward.progressBar.getVisibility() == View.GONE && rowOf(ward.getRefreshList(), "张伟") >= 0;
            }
        });
        RecyclerView cells = ward.getRefresh_recyclerview().getRefreshableView();
        int name = rowOf(ward.getRefreshList(), "张伟") * 7 + 2; // the row's 姓名 cell
        WardTestSupport.drawPhone(ward, "pressure_ulcer_ward");
        cells.scrollToPosition(name);
        WardTestSupport.drawPhone(ward, "pressure_ulcer_ward");
        View relative = cells.findViewHolderForAdapterPosition(name).itemView.findViewById(R.id.relative);
        assertEquals("张伟", ((TextView) relative.findViewById(R.id.txt_2)).getText().toString());
        WardTestSupport.tap(relative);
        opened = shadowOf(ward).getNextStartedActivity();
        assertEquals("7001", opened.getStringExtra("uhid"));

        final HealthAssessmentListActivity history = Robolectric.buildActivity(HealthAssessmentListActivity.class, opened).setup().get();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return history.progressBar.getVisibility() == View.GONE;
            }
        });
        WardTestSupport.drawPhone(history, "pressure_ulcer_history");
        WardTestSupport.tap(history.getIv_surgar_search()); // 添加
        opened = shadowOf(history).getNextStartedActivity();

        final HealthAssessAddActivity form = Robolectric.buildActivity(HealthAssessAddActivity.class, opened).setup().get();
        final RecyclerView questions = ((PulltoRefreshRecyclerView) form.findViewById(R.id.recyclerview)).getRefreshableView();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return questions.getAdapter().getItemCount() == 2;
            }
        });
        answer(form, questions, 0, 3, "4分", "未受损"); // 感觉
        answer(form, questions, 1, 2, "3分", "偶尔潮湿"); // 潮湿
        WardTestSupport.drawPhone(form, "pressure_ulcer_form");
        WardTestSupport.tap(form.findViewById(R.id.btn_right)); // 提交
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "添加成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(before + 1, assessments("7001", "7"));
    }

    /** Taps, on the phone, the answer of a question: each of its answers lies inside the screen, the one tapped shows chosen. */
    private static void answer(Activity form, RecyclerView questions, int question, int answer, String score, String words) throws Exception {
        WardTestSupport.drawPhone(form, "pressure_ulcer_form");
        ViewGroup answers = questions.findViewHolderForAdapterPosition(question).itemView.findViewById(R.id.customLayout);
        for (int i = 0; i < answers.getChildCount(); i++) {
            View tile = answers.getChildAt(i).findViewById(R.id.relativeLayout);
            int[] at = new int[2];
            tile.getLocationInWindow(at);
            assertTrue("answer " + i + " of question " + question + " ends at " + (at[0] + tile.getWidth()) + " px",
                    tile.getHeight() > 0 && at[0] + tile.getWidth() <= 1080);
        }
        View tile = answers.getChildAt(answer).findViewById(R.id.relativeLayout);
        assertEquals(score, ((TextView) tile.findViewById(R.id.txt_bg)).getText().toString());
        assertEquals(words, ((TextView) tile.findViewById(R.id.txt)).getText().toString());
        WardTestSupport.tap(tile);
        WardTestSupport.drawPhone(form, "pressure_ulcer_form");
        answers = questions.findViewHolderForAdapterPosition(question).itemView.findViewById(R.id.customLayout);
        assertTrue("the answer tapped shows chosen", answers.getChildAt(answer).findViewById(R.id.txt).isEnabled());
    }

    /** Asserts that the views lie side by side in one bar: each one's middle is inside the first one's height. */
    static void assertOneLine(View... views) {
        int[] first = new int[2];
        views[0].getLocationInWindow(first);
        for (View v : views) {
            int middle = WardTestSupport.middleOf(v)[1];
            assertTrue(v + " at " + middle + " px, not on the bar's line", v.isShown() && v.getHeight() > 0
                    && middle >= first[1] && middle <= first[1] + views[0].getHeight());
        }
    }

    /** The position of the patient's record in the ward list, or -1. */
    private static int rowOf(List<?> rows, String name) {
        for (int i = 0; i < rows.size(); i++) {
            if (name.equals(((YaChuangPingGuBean) rows.get(i)).getName())) {
                return i;
            }
        }
        return -1;
    }

    /** How many pressure-ulcer assessments of the patient with this total the server keeps. */
    private static int assessments(String uhid, String score) throws Exception {
        JSONArray all = new JSONObject(WardTestSupport.post(ReqUrl.patientInHospitalApi_getOneHealthAssesment,
                "uhid=" + uhid + "&pingguType=3&pageNum=1")).getJSONObject("result").getJSONArray("data");
        int n = 0;
        for (int i = 0; i < all.length(); i++) {
            if (score.equals(all.getJSONObject(i).optString("score"))) {
                n++;
            }
        }
        return n;
    }

    private static String cell(RecyclerView cells, int position) {
        return ((TextView) cells.getChildAt(position).findViewById(R.id.txt_2)).getText().toString();
    }
}
