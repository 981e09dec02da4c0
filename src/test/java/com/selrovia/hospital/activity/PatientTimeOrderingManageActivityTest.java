/*
 * Checks that the follow-up screen's period tabs pick patients by discharge date. The test admits
 * a patient with a fresh name and posts a discharge date about a month back. It then builds the
 * screen and taps the 1-month tab, then the 3-month tab, reading the listed names after each tap.
 * The names helper waits for each load to finish before it reads the adapter. Between the two
 * taps, a loop checks that the 1-month list draws short rows and that enough of them fit inside
 * the list's height.
 */
package com.selrovia.hospital.activity;

import static com.selrovia.hospital.WardTestSupport.idleUntil;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;
import com.selrovia.hospital.https.ReqUrl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

/** 定期随访: a patient of the doctor discharged a month ago is listed on the 1-month tab and not on the 3-month one. */
@RunWith(RobolectricTestRunner.class)
public class PatientTimeOrderingManageActivityTest {

    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    @Test
    @Config(qualifiers = "xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tabsListThePatientsDischargedInTheirPeriod() throws Exception {
        WardTestSupport.loginAs("doctor1", "123456"); // the screen lists the logged-in doctor's patients
        // nanoTime % 100000 adds a suffix from 0 to 99999, so patients left by earlier runs are
        // unlikely to share this name.
        String name = "随访患者" + System.nanoTime() % 100000;
        String api = ReqUrl.ROOT_URL + "/Imgive/api/";
        String uhid = WardTestSupport.admit("bednumber=90&name=" + name).getString("uhid");
        Calendar out = Calendar.getInstance();
        // Going back one month and then forward two days gives a day two days after the same day
        // last month.
        out.add(Calendar.MONTH, -1);
        out.add(Calendar.DAY_OF_MONTH, 2); // inside the week the 1-month tab asks for
        WardTestSupport.post(api + "doctorApi_editPatientOutHospital.action", "doctid=101&uhid=" + uhid + "&outhostime=" + new SimpleDateFormat("yyyy-MM-dd").format(out.getTime()));

        final PatientTimeOrderingManageActivity followUp = Robolectric.buildActivity(PatientTimeOrderingManageActivity.class).setup().get();
        followUp.findViewById(R.id.kenei_image).performClick(); // 1 个月
        assertTrue(names(followUp).contains(name));
        WardTestSupport.drawPhone(followUp, "follow-up-1-month");
        ListView list = ((PullToRefreshListView) followUp.findViewById(R.id.listview)).getRefreshableView();
        int shown = 0; // each patient a short row of its fields side by side, several to the screen
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.tv_patientName) != null) {
                assertTrue(row.getHeight() + " px a row", row.getHeight() <= 480);
                // A row counts only if its bottom edge lies within the list's own height, so rows
                // cut off below the visible area are not counted.
                shown += row.getBottom() <= list.getHeight() ? 1 : 0;
            }
        }
        // With fewer than three patients listed, every one of them must be shown. For example, two
        // names need two visible rows.
        assertTrue(shown + " rows shown", shown >= Math.min(3, names(followUp).size()));
        followUp.findViewById(R.id.kewai_image).performClick(); // 3 个月
        assertFalse(names(followUp).contains(name));
    }

    /** The names the list shows once its load has landed. */
    private static List<String> names(final PatientTimeOrderingManageActivity screen) throws Exception {
        // The inner ListView is what holds the adapter. The PullToRefreshListView wrapper only
        // hosts it.
        final ListView list = ((PullToRefreshListView) screen.findViewById(R.id.listview)).getRefreshableView();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Both checks are needed: the progress bar being hidden alone could pass before
                // the adapter is attached.
                return screen.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE && list.getAdapter() != null;
            }
        });
        List<String> names = new ArrayList<>();
        // The loop starts after the header views and stops before the footer views. Only patient
        // rows are then read, even when header or footer views sit in the adapter.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            // Passing null as the recycled view makes the adapter build a fresh row. This reads
            // names even for rows that are not on screen.
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_patientName)).getText().toString());
        }
        return names;
    }
}
