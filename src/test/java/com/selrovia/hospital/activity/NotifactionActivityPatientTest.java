/*
 * Posts two readings with the same value, one for patient 5002 now and one for 5001 at another
 * time. It then waits for the 5002 alert in NotifactionActivity and clicks it. The intent this
 * starts builds PatientInfoActivity, whose title and sugar list are checked. The list's
 * item_sugar_time texts must include the first reading's time and exclude the second's.
 */
package com.selrovia.hospital.activity;

import static com.selrovia.hospital.WardTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;
import com.selrovia.hospital.bean.SugarWarnList;
import com.selrovia.hospital.https.ReqUrl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Tapping a row of the 血糖预警 list opens the alert's patient, whose 血糖监测 tab shows that patient's readings only. */
@RunWith(RobolectricTestRunner.class)
public class NotifactionActivityPatientTest {

    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    @Test
    public void alertRowOpensItsPatient() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        // 30.0 to 39.0, varying per run; both readings share it, so only the uid tells the two
        // alerts apart.
        final String value = String.format("%.1f", 30 + (System.nanoTime() % 900) / 100.0);
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), other = "2026-12-01 03:04:05";
        String reading = "[{\"uid\":\"5002\",\"uhid\":\"7002\",\"subtype\":2,\"bloodSugarValue\":\"" + value + "\",\"testtime\":\"" + now + "\",\"addsf\":2}]";
        WardTestSupport.post(ReqUrl.bloodSugarApi_addBloodSugar, "file=" + URLEncoder.encode(reading, "UTF-8")); // as the ward's meters send it
        // The replace calls swap uid, uhid and test time, making a second patient's reading of the
        // same value.
        WardTestSupport.post(ReqUrl.bloodSugarApi_addBloodSugar, "file=" + URLEncoder.encode(reading.replace("5002", "5001").replace("7002", "7001").replace(now, other), "UTF-8")); // 张伟's

        final Activity alerts = Robolectric.buildActivity(NotifactionActivity.class).setup().get();
        final ListView list = ((PullToRefreshListView) alerts.findViewById(R.id.listview)).getRefreshableView();
        // A one-element array, so the anonymous Callable can write the row it finds.
        final int[] row = {-1};
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                ListAdapter rows = list.getAdapter();
                for (int i = list.getHeaderViewsCount(); rows != null && i < rows.getCount(); i++) {
                    SugarWarnList.SugarWarnBean alert = (SugarWarnList.SugarWarnBean) rows.getItem(i);
                    // Value alone would match both alerts, so uid 5002 picks the first patient's;
                    // a later match overwrites, so the last one counts.
                    if (alert != null && value.equals(alert.value) && "5002".equals(alert.uid)) {
                        row[0] = i;
                    }
                }
                return row[0] >= 0;
            }
        });
        // Position and id both get the row index.
        list.performItemClick(list.getAdapter().getView(row[0], null, list), row[0], row[0]);
        Intent opened = shadowOf(alerts).getNextStartedActivity();

        // Built from the click's intent, so it opens whichever patient the alert row put in it.
        Activity patient = Robolectric.buildActivity(PatientInfoActivity.class, opened).setup().get();
        assertEquals("刘芳", ((TextView) patient.findViewById(R.id.tv_title_name)).getText().toString());

        // The 血糖监测 tab it opens on lists her reading, not 张伟's.
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS); // the tab settles on its data list
        final ListView readings = ((PullToRefreshListView) patient.findViewById(R.id.sugardatalist_listview)).getRefreshableView();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // More items than headers plus footers means at least one reading row.
                return readings.getAdapter() != null && readings.getAdapter().getCount() > readings.getHeaderViewsCount() + readings.getFooterViewsCount();
            }
        });
        List<String> shown = new ArrayList<>();
        // Reads only the rows between the header and footer views.
        for (int i = readings.getHeaderViewsCount(); i < readings.getAdapter().getCount() - readings.getFooterViewsCount(); i++) {
            shown.add(((TextView) readings.getAdapter().getView(i, null, readings).findViewById(R.id.item_sugar_time)).getText().toString());
        }
        // The current time string must appear and the other reading's must not; the list text is
        // the failure message.
        assertTrue(shown.toString(), shown.contains(now) && !shown.contains(other));
    }
}
