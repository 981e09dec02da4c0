/*
 * Two tests run after the @Before logs in as nurse1. The first opens the follow-up list, creates a
 * visit on the server, and then feeds the pull-to-refresh list a fake downward drag until its
 * adapter grows. The first data row must then show the visit's patient. The second stores three
 * glucose readings one second apart and opens the patient's screen on the trend tab. It checks
 * that the chart's first data set holds the three values in a row, each at x equal to its index,
 * and then draws the chart into a bitmap.
 */
package com.selrovia.hospital.activity;

import static com.selrovia.hospital.WardTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;
import com.selrovia.hospital.bean.PatientBeanList;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.myapplication.BaseApplication;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Pulling the follow-up list down brings in a visit started meanwhile; the sugar trend chart plots the stored readings. */
@RunWith(RobolectricTestRunner.class)
public class PullAndChartTest {

    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    @Before
    public void logIn() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
    }

    @Test
    public void pullingTheFollowUpListDownShowsAVisitStartedMeanwhile() throws Exception {
        Activity follow = Robolectric.buildActivity(FollowManageActivity.class).setup().get();
        final PullToRefreshListView pull = follow.findViewById(R.id.listview);
        final ListView list = pull.getRefreshableView();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the adapter exists and no refresh is running, so the count taken
                // next belongs to a settled list.
                return list.getAdapter() != null && !pull.isRefreshing();
            }
        });
        final int before = list.getAdapter().getCount();
        // useid is the logged-in user, so the visit belongs to the list's owner.
        send(ReqUrl.patientVisitApi_createVisit, "doctid=" + BaseApplication.useid + "&pihid=7003"); // 陈强

        // The finger goes down at the top of the list and drags well past the pull threshold before letting go;
        // a user who sees nothing new pulls again.
        for (int pulls = 0; pulls < 3 && list.getAdapter().getCount() <= before; pulls++) {
            // One start time for every event of the gesture, so the list sees a single drag.
            long t = SystemClock.uptimeMillis();
            float x = pull.getWidth() / 2f;
            // The finger goes down at y = 5, at the top of the list, where a pull down can start.
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
            // Twenty moves 40 px apart, from y = 45 to y = 805.
            for (int y = 45; y <= 805; y += 40) {
                pull.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
            }
            // The finger lifts 900 ms after going down, at the last move's height.
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, x, 805, 0));
            // Up to 150 rounds of draining the main looper with a 20 ms sleep, about 3 s per pull;
            // it stops once the list has grown and no refresh is running.
            for (int round = 0; round < 150 && (list.getAdapter().getCount() <= before || pull.isRefreshing()); round++) {
                shadowOf(Looper.getMainLooper()).idle();
                // The sleep gives the network work time to finish off the main thread before the
                // looper is drained again.
                Thread.sleep(20);
            }
        }
        assertTrue("the pulled list shows the new visit", list.getAdapter().getCount() > before);
        // The first data row comes right after the header views, so position getHeaderViewsCount()
        // is the newest entry.
        View newest = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("陈强", ((TextView) newest.findViewById(R.id.tv_patient_name)).getText().toString());
    }

    @Test
    public void sugarTrendChartPlotsTheStoredReadingsInTimeOrder() throws Exception {
        // The first reading changes from run to run. With a remainder of 23 it is 6.3, and the
        // three readings are 6.3, 7.5 and 6.9.
        float base = 4 + (System.nanoTime() % 40) / 10f;
        String[] stored = {String.format("%.1f", base), String.format("%.1f", base + 1.2f), String.format("%.1f", base + 0.6f)};
        // Seconds of their own within the last day, so that readings others store meanwhile don't fall between them.
        long first = System.currentTimeMillis() - 1000L * (3 + new Random().nextInt(86400));
        for (int i = 0; i < stored.length; i++) {
            // The three times are one second apart and in storing order; with the offset above of
            // at least 3 s, the last one is still in the past.
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(first + i * 1000L));
            // Each post carries a JSON array with one reading, URL-encoded. Its uid and uhid match
            // the patient built below.
            send(ReqUrl.bloodSugarApi_addBloodSugar, "file=" + URLEncoder.encode("[{\"uid\":\"5003\",\"uhid\":\"7003\",\"subtype\":2,"
                    + "\"bloodSugarValue\":\"" + stored[i] + "\",\"testtime\":\"" + time + "\",\"addsf\":2}]", "UTF-8"));
        }

        // The patient is built locally with the same ids the readings were stored under, then
        // passed in the intent.
        PatientBeanList.PatientBean patient = new PatientBeanList.PatientBean();
        patient.name = "陈强";
        patient.uid = 5003;
        patient.uhid = 7003;
        final Activity info = Robolectric.buildActivity(PatientInfoActivity.class, new Intent().putExtra("patient_key", patient)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS); // the sugar tab settles on its data list
        info.findViewById(R.id.rb_bloodglucose_tendency).performClick();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                LineChart chart = info.findViewById(R.id.lineChart);
                return chart != null && chart.getData() != null;
            }
        });
        LineChart chart = info.findViewById(R.id.lineChart);

        ILineDataSet set = chart.getData().getDataSets().get(0);
        List<String> plotted = new ArrayList<String>();
        for (int i = 0; i < set.getEntryCount(); i++) {
            // Each point's x must equal its index: the chart places readings by order, not by
            // time.
            assertEquals(i, set.getEntryForIndex(i).getX(), 0);
            plotted.add(String.format("%.1f", set.getEntryForIndex(i).getY()));
        }
        // The three stored values must appear side by side and in order somewhere among the
        // plotted values, compared at one decimal.
        assertTrue(Arrays.toString(stored) + " in " + plotted, Collections.indexOfSubList(plotted, Arrays.asList(stored)) >= 0);
        chart.layout(0, 0, 480, 300);
        // Lays out and draws the chart into a 480x300 bitmap, so rendering runs with this data.
        chart.draw(new Canvas(Bitmap.createBitmap(480, 300, Bitmap.Config.ARGB_8888)));
    }

    private static void send(String url, String form) throws Exception {
        // The server's response is discarded.
        WardTestSupport.post(url, form);
    }
}
