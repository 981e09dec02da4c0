package com.selrovia.hospital.activity;

import static com.selrovia.hospital.WardTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PulltoRefreshRecyclerView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;
import com.selrovia.hospital.bean.PatientBeanList;
import com.selrovia.hospital.https.ReqUrl;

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

/** A chronic-disease patient's tabs read what the server keeps: the treatment plan last saved, the psychosis records newest first. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChronicDiseasePatientInfoActivityTest {

    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    @Test
    public void savedTreatmentPlanIsShownWhenThePatientOpensAgain() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        String plan = "2HRZE/4HR 第" + System.nanoTime() % 1000 + "方案";
        final ChronicDiseasePatientInfoActivity info = open("7003", "6");
        WardTestSupport.drawPhone(info, "chronic-patient-info");
        View back = info.findViewById(R.id.rl_back), title = info.findViewById(R.id.tv_title_name), tab = info.findViewById(R.id.rb_fjh4);
        assertTrue(back.getTop() < title.getBottom() && title.getTop() < back.getBottom()); // 返回 and the title on one line
        assertEquals(WardTestSupport.middleOf(info.findViewById(R.id.rb_fjh1))[1], WardTestSupport.middleOf(tab)[1]); // the tabs side by side
        WardTestSupport.tap(tab); // 治疗方案, first load: no plan yet or an earlier one
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return info.findViewById(R.id.edit) != null && info.findViewById(R.id.progressBar).getVisibility() == View.GONE;
            }
        });
        WardTestSupport.drawPhone(info, "chronic-patient-info-plan");
        int[] box = WardTestSupport.middleOf(info.findViewById(R.id.edit));
        assertTrue(info.findViewById(R.id.edit).isShown() && box[1] > WardTestSupport.middleOf(tab)[1] && box[1] < 1920); // its record shows below the tabs
        ((EditText) info.findViewById(R.id.edit)).setText(plan);
        info.findViewById(R.id.tianjia_baocun).performClick();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "添加成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        final ChronicDiseasePatientInfoActivity again = open("7003", "6");
        again.findViewById(R.id.rb_fjh4).performClick();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return again.findViewById(R.id.edit) != null && again.findViewById(R.id.progressBar).getVisibility() == View.GONE;
            }
        });
        assertEquals(plan, ((EditText) again.findViewById(R.id.edit)).getText().toString());
    }

    @Test
    public void psychosisRecordsAreListedNewestFirst() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        String weight = String.valueOf(60 + System.nanoTime() % 30);
        for (String w : new String[]{"55", weight}) {
            WardTestSupport.post(ReqUrl.severeMentalIllnessApi_insertBasicInformation, "uhid=7002&uid=5002&time=2026-12-16+09:00:00&tizhong=" + w);
        }
        final ChronicDiseasePatientInfoActivity info = open("7002", "7"); // 重症精神病: its 基本信息 tab first
        final RecyclerView rows = ((PulltoRefreshRecyclerView) info.findViewById(R.id.refresh_recyclerview)).getRefreshableView();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                rows.layout(0, 0, 1080, 1920);
                return rows.getChildCount() >= 14;
            }
        });
        assertEquals(weight, ((TextView) rows.getChildAt(1).findViewById(R.id.tv_2)).getText().toString()); // row 1, 体重
    }

    private static ChronicDiseasePatientInfoActivity open(String uhid, String type) {
        PatientBeanList.PatientBean patient = new PatientBeanList.PatientBean();
        patient.uhid = Integer.parseInt(uhid);
        patient.name = "患者";
        return Robolectric.buildActivity(ChronicDiseasePatientInfoActivity.class,
                new Intent().putExtra("patient_key", patient).putExtra("zhenduantype", type)).setup().get();
    }
}
