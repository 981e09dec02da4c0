/*
 * Drives the patient screen's two blood-sugar tabs against the server the helpers reach. The first
 * test admits a patient and posts three of today's readings. It then checks the trend tab's chart,
 * day, totals and day-chooser dialog, and the control tab's two-column grid of per-slot counts.
 * The second test selects the control tab, rebuilds the activity as a screen turn does, and checks
 * that the tab still loads its reference range. Because the tabs fill in after replies arrive,
 * each tab tap is followed by a wait on the view tree before drawing or asserting.
 */
package com.selrovia.hospital.activity;

import static com.selrovia.hospital.WardTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;
import com.selrovia.hospital.bean.PatientBeanList;
import com.selrovia.hospital.https.ReqUrl;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The patient screen's 血糖趋势 and 血糖质控 tabs on a phone: their charts stand on the screen, and the day chooser, the
 * day's totals and the per-slot charts are reached by scrolling the tab, where a finger opens the day chooser; each
 * slot's chart counts its normal, low and high readings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SugarTrendAndControlTabsTest {

    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    @Test
    public void trendAndControlTabsShowTheirChartsAndTotalsOnAPhone() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        // The same yyyy-MM-dd string is used in the readings' testtime and in the comparison with
        // the day view, so both formats must stay identical.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date()); // the trend tab's day
        // System.nanoTime() % 1000 adds a suffix to the server-side name so repeated runs admit
        // distinct patients, while the bean below carries the bare name; uid and uhid come from
        // this reply.
        JSONObject stay = WardTestSupport.admit("bednumber=93&sex=2&age=58&name=质控" + System.nanoTime() % 1000);
        PatientBeanList.PatientBean patient = new PatientBeanList.PatientBean();
        patient.name = "质控";
        patient.sex = "2";
        patient.uid = stay.getInt("uid");
        patient.uhid = stay.getInt("uhid");
        // Holds an unclosed JSON object ending at "subtype": so that each record below only
        // appends its subtype and the rest; with uid 12 and uhid 34 the first record reads
        // {"uid":"12","uhid":"34","subtype":2,"bloodSugarValue":"5.6",...}.
        String reading = "{\"uid\":\"" + patient.uid + "\",\"uhid\":\"" + patient.uhid + "\",\"subtype\":";
        // The whole three-record array is URL-encoded into one file parameter; these records are
        // what the slot counts asserted at the end are built from.
        WardTestSupport.post(ReqUrl.bloodSugarApi_addBloodSugar, "file=" + URLEncoder.encode("[" + reading + "2,\"bloodSugarValue\":\"5.6\",\"testtime\":\"" + today
                + " 07:00:00\"}," + reading + "2,\"bloodSugarValue\":\"6.3\",\"testtime\":\"" + today + " 08:00:00\"}," + reading
                + "3,\"bloodSugarValue\":\"12.5\",\"testtime\":\"" + today + " 10:00:00\"}]", "UTF-8")); // two normal before breakfast, one high after
        final Activity info = Robolectric.buildActivity(PatientInfoActivity.class, new Intent().putExtra("patient_key", patient)).setup().get();
        // Advances the paused main looper by 200 ms so the work posted during setup runs before
        // the first draw.
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        WardTestSupport.drawPhone(info, "sugar_trend");

        WardTestSupport.tap(info.findViewById(R.id.rb_bloodglucose_tendency)); // 血糖趋势
        // Waits until the trend tab's day view exists and nodata is hidden, which shows the load
        // came back with data rather than merely that the tab switched.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return info.findViewById(R.id.riqixuanze) != null && info.findViewById(R.id.nodata).getVisibility() == View.GONE;
            }
        });
        // Drawn again after the load so that positions and heights reflect the filled-in tab.
        WardTestSupport.drawPhone(info, "sugar_trend");
        assertOnScreen(info.findViewById(R.id.lineChart));
        assertOnScreen(info.findViewById(R.id.dynamics_tv_total));
        assertTrue(text(info, R.id.dynamics_tv_total).startsWith("测量总数为："));

        TextView day = (TextView) info.findViewById(R.id.riqixuanze);
        // The day, its total and tv_max lie below the chart, so they are checked only after
        // scrolling.
        scrollTo(info, day, "sugar_trend_day");
        assertOnScreen(day);
        assertEquals(today, day.getText().toString());
        assertOnScreen(info.findViewById(R.id.data_fragment_tv_total));
        // The regex requires a count of at least one without a leading zero: "测量总数：3" passes and
        // "测量总数：0" fails; the text itself is the failure message.
        assertTrue(text(info, R.id.data_fragment_tv_total), text(info, R.id.data_fragment_tv_total).matches("测量总数：[1-9][0-9]*"));
        assertOnScreen(info.findViewById(R.id.tv_max));
        WardTestSupport.tap(day);
        // Returns the most recently created dialog, so this must come straight after the tap.
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("a finger on the day opens the day chooser", picker);
        assertTrue(picker.isShowing() && picker.findViewById(R.id.datepicker) != null);
        // Dismissed so the dialog does not stay over the screen for the taps that follow.
        picker.dismiss();

        WardTestSupport.tap(info.findViewById(R.id.rb_bloodglucose_qualitycontrol)); // 血糖质控
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Same wait as for the trend tab, keyed on the control tab's twoLineChart.
                return info.findViewById(R.id.twoLineChart) != null && info.findViewById(R.id.nodata).getVisibility() == View.GONE;
            }
        });
        WardTestSupport.drawPhone(info, "sugar_control");
        LineChart slots = (LineChart) info.findViewById(R.id.twoLineChart);
        assertOnScreen(slots);
        assertOnScreen(info.findViewById(R.id.fragment_control_name));
        GridView grid = (GridView) info.findViewById(R.id.fragment_gridview);
        assertEquals(2, grid.getNumColumns());
        scrollTo(info, grid, "sugar_control_slots");
        // Children exist only for laid-out cells, so this count follows the scroll.
        assertTrue("per-slot charts", grid.getChildCount() >= 2);
        assertOnScreen(grid.getChildAt(0));
        int[] first = new int[2];
        int[] second = new int[2];
        grid.getChildAt(0).getLocationInWindow(first);
        grid.getChildAt(1).getLocationInWindow(second);
        // Equal window y for the first two cells means they share a grid row, e.g. both at 1100.
        assertEquals("two slot charts side by side", first[1], second[1]);
        // Expects cell 0 to hold the two subtype-2 readings (5.6, 6.3), both normal, and cell 1
        // the single subtype-3 reading of 12.5, counted high.
        assertEquals("总测量数：2 正常：2 低：0 高：0 | 总测量数：1 正常：0 低：0 高：1", counts(grid.getChildAt(0)) + " | " + counts(grid.getChildAt(1)));
    }

    @Test
    public void controlTabComesBackWithItsPatientWhenTheScreenTurns() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        JSONObject stay = WardTestSupport.admit("bednumber=95&sex=1&age=61&name=转屏" + System.nanoTime() % 1000);
        PatientBeanList.PatientBean patient = new PatientBeanList.PatientBean();
        patient.name = "转屏";
        patient.sex = "1";
        patient.uid = stay.getInt("uid");
        patient.uhid = stay.getInt("uhid");
        // The controller is kept, not just the activity, because recreate() is called on it.
        ActivityController<PatientInfoActivity> screen = Robolectric.buildActivity(PatientInfoActivity.class, new Intent().putExtra("patient_key", patient)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        WardTestSupport.tap(screen.get().findViewById(R.id.rb_bloodglucose_qualitycontrol)); // 血糖质控
        // Lets the tab's load finish before the rebuild, so the rebuild happens on a loaded tab.
        WardTestSupport.settle();
        // recreate() destroys and rebuilds the activity through the saved-state path; views must
        // be looked up on the new instance from here on.
        final Activity turned = screen.recreate().get(); // as the system rebuilds it after a turn
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        WardTestSupport.tap(turned.findViewById(R.id.rb_bloodglucose_qualitycontrol));
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Waits only for ckfw to exist; its text is checked after.
                return turned.findViewById(R.id.ckfw) != null;
            }
        });
        assertTrue(text(turned, R.id.ckfw), text(turned, R.id.ckfw).startsWith("正常值范围："));
    }

    /** Scrolls the tab, as a finger's swipe does, until the view stands in the upper part of the screen. */
    private static void scrollTo(Activity info, View view, String name) throws Exception {
        // Scrolls until the view's top reaches 0 and draws under the given name, so every check
        // after a scroll sees a fresh frame.
        WardTestSupport.scrollUpTo(view, 0);
        WardTestSupport.drawPhone(info, name);
    }

    private static void assertOnScreen(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Requires the view to be shown, to have a positive height, and to lie within y 0..1920 in
        // window coordinates; a view at y 1800 with height 200 ends at 2000 and fails.
        assertTrue(view + " at " + at[1] + " height " + view.getHeight(), view.isShown() && view.getHeight() > 0 && at[1] >= 0 && at[1] + view.getHeight() <= 1920);
    }

    /** A slot chart's 总测量数, 正常, 低 and 高, as they read. */
    private static String counts(View slot) {
        String out = "";
        // Joins the four TextViews' texts in the order total, normal, low, high with single
        // spaces, giving e.g. "总测量数：2 正常：2 低：0 高：0"; a missing id fails with a
        // NullPointerException.
        for (int id : new int[]{R.id.zongliang, R.id.zhengchang, R.id.di, R.id.gao}) out += (out.isEmpty() ? "" : " ") + ((TextView) slot.findViewById(id)).getText();
        return out;
    }

    private static String text(Activity info, int id) {
        return ((TextView) info.findViewById(id)).getText().toString();
    }
}
