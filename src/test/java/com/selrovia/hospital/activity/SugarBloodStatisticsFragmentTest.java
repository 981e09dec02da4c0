/*
 * Checks that two sugar readings entered yesterday for a seeded patient, at 45.0 and 1.0, show up
 * on the statistics tab. The test opens the patient screen and adds both readings through the add
 * dialog, waiting for each save's success toast. It then switches to the statistics tab. There it
 * checks the high and low labels, the per-band counts and the entry counts of the pie and line
 * charts.
 */
package com.selrovia.hospital.activity;

import static com.selrovia.hospital.WardTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;
import com.selrovia.hospital.bean.PatientBeanList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Readings entered on a patient's 血糖监测 tab for yesterday are counted on its 统计 tab, which opens on yesterday. */
@RunWith(RobolectricTestRunner.class)
public class SugarBloodStatisticsFragmentTest {

    /**
     * The shared rule from WardTestSupport that winds down the screens each test opens.
     */
    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    @Test
    public void readingsOfTheDayFillTotalsExtremesAndCharts() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        PatientBeanList.PatientBean patient = new PatientBeanList.PatientBean();
        patient.uid = 5002; // seed patient 刘芳
        patient.uhid = 7002;
        patient.name = "刘芳";
        patient.sex = "2";
        // The patient travels as the serializable extra under "patient_key", and setup() takes the
        // activity through create, start and resume.
        final Activity info = Robolectric.buildActivity(PatientInfoActivity.class,
                new Intent().putExtra("patient_key", patient)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS); // opens on the sugar tab's data list
        // 24 * 3600 * 1000L is 86,400,000 ms, one day back from now, formatted as yyyy-MM-dd to
        // match the add dialog's date text.
        String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 24 * 3600 * 1000L));
        add(info, yesterday, "45.0"); // above and below any reading others store for her
        add(info, yesterday, "1.0");

        // The statistics fragment only builds its views after this tab is clicked.
        info.findViewById(R.id.rb_bloodglucose_statistics).performClick();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The null check lets the wait keep polling before the statistics layout is
                // inflated; otherwise text() would throw.
                return info.findViewById(R.id.dynamics_tv_max) != null && text(info, R.id.dynamics_tv_max).equals("最高值：45.0");
            }
        });
        assertEquals("最低值：1.0", text(info, R.id.dynamics_tv_min));
        // Readings others stored for the same day also count, so the checks below use at-least
        // bounds or sums rather than exact totals.
        int total = count(info, R.id.data_fragment_tv_total);
        // 45.0 lands in the high band and 1.0 in the low band, so each of those counts is at least
        // 1 and the total at least 2.
        assertTrue(total >= 2 && count(info, R.id.data_fragment_tv_gao) >= 1 && count(info, R.id.data_fragment_tv_di) >= 1);
        // Every reading falls in exactly one of the ok, high and low bands, so the three counts
        // sum to the total.
        assertEquals(total, count(info, R.id.data_fragment_tv_ok) + count(info, R.id.data_fragment_tv_gao) + count(info, R.id.data_fragment_tv_di));
        assertTrue(((PieChart) info.findViewById(R.id.pieChart)).getData().getEntryCount() >= 2);
        // The line chart plots one point per counted reading.
        assertEquals(total, ((LineChart) info.findViewById(R.id.lineChart)).getData().getEntryCount());
    }

    /** 添加 on the sugar tab: the day picked, the value typed, saved. */
    private static void add(Activity info, String day, String value) throws Exception {
        // Opens the add dialog, read back below as the latest AlertDialog.
        info.findViewById(R.id.btn_add).performClick();
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) add.findViewById(R.id.tv_date)).setText(day);
        ((EditText) add.findViewById(R.id.et_blood_sugar)).setText(value);
        // Clears toasts so a 成功 left over from the previous add cannot end the wait before this
        // save finishes.
        ShadowToast.reset();
        add.findViewById(R.id.save_btn).performClick();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** The number after the label, e.g. 3 of "高：3". */
    private static int count(Activity info, int id) {
        // The pattern is greedy and strips everything up to the last full-width colon. If anything
        // other than digits remains, parseInt throws NumberFormatException.
        return Integer.parseInt(text(info, id).replaceAll("^.*：", ""));
    }

    private static String text(Activity info, int id) {
        return ((TextView) info.findViewById(id)).getText().toString();
    }
}
