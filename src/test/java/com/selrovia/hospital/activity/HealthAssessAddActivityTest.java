package com.selrovia.hospital.activity;

import static org.junit.Assert.assertEquals;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** A pressure-ulcer assessment filled in and saved shows up as a new row, with its total, in the patient's list. */
@RunWith(RobolectricTestRunner.class)
public class HealthAssessAddActivityTest {

    @Test
    public void savedAssessmentIsListedWithItsTotal() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        YaChuangPingGuBean patient = new YaChuangPingGuBean();
        patient.setUhid("7001");
        patient.setName("张伟");
        Intent open = new Intent().putExtra("bean", patient).putExtra("uhid", "7001")
                .putExtra("pingguType", 3).putExtra("title", "压疮评估");
        HealthAssessmentListActivity history = Robolectric.buildActivity(HealthAssessmentListActivity.class, open).setup().get();
        final RecyclerView cells = history.getRefresh_recyclerview().getRefreshableView();
        final int columns = ((RecyclerView) history.findViewById(R.id.title_recyclerview)).getAdapter().getItemCount();
        WardTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return history.findViewById(R.id.progressBar).getVisibility() == View.GONE;
            }
        });
        final int before = cells.getAdapter().getItemCount() / columns;

        history.getIv_surgar_search().performClick(); // 添加
        Intent add = shadowOf(history).getNextStartedActivity();
        HealthAssessAddActivity form = Robolectric.buildActivity(HealthAssessAddActivity.class, add).setup().get();
        final RecyclerView questions = ((PulltoRefreshRecyclerView) form.findViewById(R.id.recyclerview)).getRefreshableView();
        WardTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return questions.getAdapter().getItemCount() == 2;
            }
        });
        pick(questions, 0, 2); // 感觉: 3分
        pick(questions, 1, 1); // 潮湿: 2分
        form.findViewById(R.id.btn_right).performClick(); // 保存
        WardTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "添加成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        shadowOf(history).receiveResult(add, Activity.RESULT_CANCELED, null);
        WardTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cells.getAdapter().getItemCount() / columns == before + 1;
            }
        });
        WardTestSupport.layOut(cells);
        // Column 3 of a row is the total (评估总分); the newest row comes first.
        assertEquals("5", ((TextView) cells.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.txt_2)).getText().toString());
    }

    /** Taps the answer of a question as the nurse does. */
    private static void pick(RecyclerView questions, int question, int answer) {
        WardTestSupport.layOut(questions);
        ViewGroup answers = questions.findViewHolderForAdapterPosition(question).itemView.findViewById(R.id.customLayout);
        answers.getChildAt(answer).findViewById(R.id.relativeLayout).performClick();
    }
}
