/*
 * Two tests of the health-assessment form on a phone. The first opens a patient's pressure-ulcer
 * history, counts its rows, taps 添加, fills in the two-question form and submits it. It then hands
 * the result back to the history and expects one more row, whose total is the sum of the picked
 * scores. The second opens the care-record form directly and checks its bar and a blank answer's
 * hint. It taps answers, including two of a multiple choice, submits, and asks the server whether
 * one more record exists. The helpers pick, tapAnswer and answer reach into the nested answer
 * lists, and records queries the server.
 */
package com.selrovia.hospital.activity;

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

import java.util.concurrent.Callable;

/** A pressure-ulcer assessment filled in and saved shows up as a new row, with its total, in the patient's list. */
@RunWith(RobolectricTestRunner.class)
public class HealthAssessAddActivityTest {

    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    @Test
    @Config(qualifiers = "xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void savedAssessmentIsListedWithItsTotal() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        // Only the uhid and the name are set on the bean passed as an extra; the separate uhid
        // extra carries the same id.
        YaChuangPingGuBean patient = new YaChuangPingGuBean();
        patient.setUhid("7001");
        patient.setName("张伟");
        Intent open = new Intent().putExtra("bean", patient).putExtra("uhid", "7001")
                .putExtra("pingguType", 3).putExtra("title", "压疮评估");
        HealthAssessmentListActivity history = Robolectric.buildActivity(HealthAssessmentListActivity.class, open).setup().get();
        final RecyclerView cells = history.getRefresh_recyclerview().getRefreshableView();
        // The header list has one cell per column, and the body list holds every cell of every row
        // in one flat adapter. Rows are therefore the cell count divided by the number of columns:
        // 18 cells under 6 columns make 3 rows.
        final int columns = ((RecyclerView) history.findViewById(R.id.title_recyclerview)).getAdapter().getItemCount();
        WardTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return history.findViewById(R.id.progressBar).getVisibility() == View.GONE;
            }
        });
        final int before = cells.getAdapter().getItemCount() / columns;

        WardTestSupport.drawPhone(history, "pressure_ulcer_history");
        WardTestSupport.tap(history.getIv_surgar_search()); // 添加
        // The Intent the history started is reused, so the form receives the history's extras.
        Intent add = shadowOf(history).getNextStartedActivity();
        HealthAssessAddActivity form = Robolectric.buildActivity(HealthAssessAddActivity.class, add).setup().get();
        final RecyclerView questions = ((PulltoRefreshRecyclerView) form.findViewById(R.id.recyclerview)).getRefreshableView();
        WardTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The pressure-ulcer form is expected to load exactly two questions, which the two
                // picks below use.
                return questions.getAdapter().getItemCount() == 2;
            }
        });
        pick(form, questions, 0, 2); // 感觉: 3分
        pick(form, questions, 1, 1); // 潮湿: 2分
        WardTestSupport.tap(form.findViewById(R.id.btn_right)); // 提交
        WardTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Submission counts as complete when the 添加成功 toast appears.
                return "添加成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        // Delivers a result to the history as if the form had closed; the wait below then expects
        // the history to reload with exactly one more row.
        shadowOf(history).receiveResult(add, Activity.RESULT_CANCELED, null);
        WardTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cells.getAdapter().getItemCount() / columns == before + 1;
            }
        });
        // Lays out the cells so that findViewHolderForAdapterPosition has a holder to return. The
        // expected total of 5 is the 3 and the 2 picked above.
        WardTestSupport.layOut(cells);
        // Column 3 of a row is the total (评估总分); the newest row comes first.
        assertEquals("5", ((TextView) cells.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.txt_2)).getText().toString());
    }

    /**
     * On a phone, 压疮管理实施记录 has 返回, its title and 提交 on one bar, and its answers laid out in a flow: a finger on
     * an answer (the words inside the listened-on linearLayout) chooses it, for a multiple choice several; the answer with
     * a blank shows 请输入 for it; 提交 then stores the record on the server.
     */
    @Test
    @Config(qualifiers = "xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fingerChoosesTheListedAnswersAndSubmits() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        // Counted on the server before the form opens, so the final check needs exactly one new
        // record of type 4.
        final int before = records("7001", "4");
        YaChuangPingGuBean patient = new YaChuangPingGuBean();
        patient.setUhid("7001");
        patient.setName("张伟");
        // Unlike the first test, the form is opened without a uhid extra; the patient comes only
        // through the bean.
        final HealthAssessAddActivity form = Robolectric.buildActivity(HealthAssessAddActivity.class, new Intent()
                .putExtra("bean", patient).putExtra("pingguType", 4).putExtra("title", "压疮管理实施记录")).setup().get();
        final RecyclerView questions = ((PulltoRefreshRecyclerView) form.findViewById(R.id.recyclerview)).getRefreshableView();
        WardTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Three questions are expected: site, stage and care measures, in the order the
                // taps below use.
                return questions.getAdapter().getItemCount() == 3;
            }
        });
        // The form is drawn before the checks, so the bar's views and the answer lists are laid
        // out.
        WardTestSupport.drawPhone(form, "care_record_form");
        PressureulcerassessmentActivityTest.assertOneLine(form.findViewById(R.id.rl_back), form.findViewById(R.id.tv_title_name),
                form.findViewById(R.id.btn_right));
        // The third answer of the first question is the one with a blank; its input must be
        // visible and show the hint 请输入.
        TextView blank = answer(questions, 0, 2).findViewById(R.id.edittxt); // 其他部位____
        assertTrue(blank.isShown() && "请输入".equals(blank.getHint().toString()));

        tapAnswer(form, questions, 0, 1); // 压疮部位: 足跟
        tapAnswer(form, questions, 1, 1); // 压疮分期: Ⅱ期
        tapAnswer(form, questions, 2, 0); // 护理措施: 定时翻身
        tapAnswer(form, questions, 2, 1); // and 气垫床
        // A chosen answer's text is enabled. Both answers of the third question staying enabled
        // shows that the second tap added to the first instead of replacing it.
        assertTrue("both care measures chosen", ((TextView) answer(questions, 2, 0).findViewById(R.id.txt)).isEnabled()
                && ((TextView) answer(questions, 2, 1).findViewById(R.id.txt)).isEnabled());
        WardTestSupport.tap(form.findViewById(R.id.btn_right)); // 提交
        WardTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "添加成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Exactly one more record of type 4 must exist for the patient, read back from the server.
        assertEquals(before + 1, records("7001", "4"));
    }

    /** A finger on an answer of a question: it lies inside the screen and shows chosen afterwards. */
    private static void tapAnswer(HealthAssessAddActivity form, RecyclerView questions, int question, int answer) throws Exception {
        // The tap goes on the answer's linearLayout rather than on its text view.
        View choice = answer(questions, question, answer).findViewById(R.id.linearLayout);
        int[] at = new int[2];
        choice.getLocationInWindow(at);
        // Checks that the answer has a height and that its right edge, at[0] + width, stays within
        // 1080 px, so a tap at its centre lands on screen.
        assertTrue("answer " + answer + " of question " + question, choice.getHeight() > 0 && at[0] + choice.getWidth() <= 1080);
        WardTestSupport.tap(choice);
        // The form is redrawn after the tap. The answer is then looked up again rather than
        // reusing choice, so the check reads the view as it is bound now.
        WardTestSupport.drawPhone(form, "care_record_form");
        assertTrue("chosen", ((TextView) answer(questions, question, answer).findViewById(R.id.txt)).isEnabled());
    }

    private static View answer(RecyclerView questions, int question, int answer) {
        // Each question row holds its own RecyclerView of answers. Either lookup returns null when
        // that position has no laid-out holder, which gives a NullPointerException here.
        RecyclerView answers = questions.findViewHolderForAdapterPosition(question).itemView.findViewById(R.id.recyclerview);
        return answers.findViewHolderForAdapterPosition(answer).itemView;
    }

    /** How many assessments of a type the server keeps for the patient. */
    private static int records(String uhid, String type) throws Exception {
        // Only page 1 of the result is counted, as the length of result.data.
        return new JSONObject(WardTestSupport.post(ReqUrl.patientInHospitalApi_getOneHealthAssesment,
                "uhid=" + uhid + "&pingguType=" + type + "&pageNum=1")).getJSONObject("result").getJSONArray("data").length();
    }

    /** Taps the answer of a question as the nurse does, with a finger on the phone. */
    private static void pick(Activity form, RecyclerView questions, int question, int answer) throws Exception {
        // Drawn first so the question's holder exists. answer indexes a child of customLayout, and
        // the tap lands on that child's relativeLayout.
        WardTestSupport.drawPhone(form, "pressure_ulcer_form");
        ViewGroup answers = questions.findViewHolderForAdapterPosition(question).itemView.findViewById(R.id.customLayout);
        WardTestSupport.tap(answers.getChildAt(answer).findViewById(R.id.relativeLayout));
    }
}
