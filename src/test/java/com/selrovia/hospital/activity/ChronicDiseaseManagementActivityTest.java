package com.selrovia.hospital.activity;

import static com.selrovia.hospital.WardTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;

/** 慢病管理 on a phone: its title on one bar, several patients' rows on screen, and a finger on a row opens the patient. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChronicDiseaseManagementActivityTest {

    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    @Test
    public void fingerOpensATuberculosisPatientFromTheRows() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        final ChronicDiseaseManagementActivity chronic = Robolectric.buildActivity(ChronicDiseaseManagementActivity.class).setup().get();
        final RecyclerView rows = ((PulltoRefreshRecyclerView) chronic.findViewById(R.id.recyclerview)).getRefreshableView();
        final int[] row = {-1};
        idleUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                WardTestSupport.drawPhone(chronic, "chronic_disease");
                for (int i = 0; i < rows.getChildCount(); i++) {
                    if ("陈强".equals(((TextView) rows.getChildAt(i).findViewById(R.id.tv_1)).getText().toString())) {
                        row[0] = i; // the seeded tuberculosis patient
                    }
                }
                return chronic.findViewById(R.id.progressBar).getVisibility() == View.GONE && row[0] >= 0;
            }
        });
        PressureulcerassessmentActivityTest.assertOneLine(chronic.findViewById(R.id.rl_menu), chronic.findViewById(R.id.tv_top_title),
                chronic.findViewById(R.id.iv_photo), chronic.findViewById(R.id.rl_home));
        assertTrue(rows.getChildCount() + " rows on screen", rows.getChildCount() >= 4);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View layout = rows.getChildAt(i).findViewById(R.id.layout_1);
            assertTrue("row " + i + " is " + layout.getHeight() + " px", layout.getHeight() > 0 && layout.getHeight() <= 480);
        }

        WardTestSupport.tap(rows.getChildAt(row[0]).findViewById(R.id.layout_1));
        Intent opened = shadowOf(chronic).getNextStartedActivity();
        assertEquals(ChronicDiseasePatientInfoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("6", opened.getStringExtra("zhenduantype"));
    }
}
