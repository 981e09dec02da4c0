package com.selrovia.hospital.activity;

import static com.selrovia.hospital.WardTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PulltoRefreshRecyclerView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** A 就诊检查 record, with its 状态 chosen, saved for a tuberculosis patient shows as the first row of the patient's 就诊检查 tab. */
@RunWith(RobolectricTestRunner.class)
public class TuberculosisVisitCheckTest {

    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    @Test
    public void visitCheckSavedWithItsStatusIsListed() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        ChronicDiseaseManagementActivity chronic = Robolectric.buildActivity(ChronicDiseaseManagementActivity.class).setup().get();
        final RecyclerView patients = ((PulltoRefreshRecyclerView) chronic.findViewById(R.id.recyclerview)).getRefreshableView();
        final int[] row = {-1};
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                WardTestSupport.layOut(patients);
                for (int i = 0; patients.getAdapter() != null && i < patients.getAdapter().getItemCount(); i++) {
                    if ("陈强".equals(text(patients.findViewHolderForAdapterPosition(i).itemView, R.id.tv_1))) {
                        row[0] = i; // the seeded tuberculosis patient
                    }
                }
                return row[0] >= 0;
            }
        });
        patients.findViewHolderForAdapterPosition(row[0]).itemView.findViewById(R.id.layout_1).performClick();
        ActivityController<ChronicDiseasePatientInfoActivity> info = Robolectric.buildActivity(ChronicDiseasePatientInfoActivity.class,
                shadowOf(chronic).getNextStartedActivity()).setup(); // opens on 就诊记录 → 就诊检查
        final View tab = info.get().findViewById(R.id.fragment);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return tab.findViewById(R.id.tianjia_baocun) != null && tab.findViewById(R.id.progressBar).getVisibility() == View.GONE;
            }
        });

        tab.findViewById(R.id.tianjia_baocun).performClick(); // 添加
        final ChronicDiseaseAddInfoActivity add = Robolectric.buildActivity(ChronicDiseaseAddInfoActivity.class,
                shadowOf(info.get()).getNextStartedActivity()).setup().get();
        RecyclerView form = ((PulltoRefreshRecyclerView) add.findViewById(R.id.refresh_recyclerview2)).getRefreshableView();
        WardTestSupport.layOut(form);
        String sputum = "阳性" + System.currentTimeMillis() % 1000;
        for (int i = 0; i < 3; i++) { // 即时痰 夜间痰 清晨痰
            ((EditText) form.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.item_edit)).setText(sputum);
        }
        Spinner status = form.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.et_spinner);
        status.setSelection(1);
        assertEquals("已治愈", status.getSelectedItem().toString());
        add.findViewById(R.id.btn_right).performClick(); // 保存
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return add.isFinishing();
            }
        });
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

        info.pause().resume(); // back on the tab, which reloads
        final List<String> expected = Arrays.asList("陈强", sputum, sputum, sputum, "已治愈");
        final List<String> first = new ArrayList<>();
        final RecyclerView records = ((PulltoRefreshRecyclerView) tab.findViewById(R.id.refresh_recyclerview)).getRefreshableView();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                first.clear();
                WardTestSupport.layOut(records);
                for (int i = 0; records.getAdapter() != null && i < 5 && i < records.getAdapter().getItemCount(); i++) {
                    first.add(text(records.findViewHolderForAdapterPosition(i).itemView, R.id.tv_2));
                }
                return first.equals(expected);
            }
        });
    }


    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
