package com.selrovia.hospital.activity;

import static com.selrovia.hospital.WardTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;
import com.selrovia.hospital.https.ReqUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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

    private static String cell(RecyclerView cells, int position) {
        return ((TextView) cells.getChildAt(position).findViewById(R.id.txt_2)).getText().toString();
    }
}
