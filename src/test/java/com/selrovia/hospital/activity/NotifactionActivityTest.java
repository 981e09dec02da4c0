/*
 * Posts a reading for patient 5001 with a per-run value, waits for its alert in
 * NotifactionActivity, and counts the alerts carrying that value. It then checks the first such
 * row: its date is today, its height equals DensityUtil.setMHeight, and four fields sit visibly
 * inside it at phone size. Handling it through the long-press popup must show the success toast
 * and leave one fewer alert with that value. firstRowWith and alertsWith scan the adapter past its
 * headers, matching on the bean's value.
 */
package com.selrovia.hospital.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;
import com.selrovia.hospital.bean.SugarWarnList;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.util.DensityUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

/**
 * A high glucose reading raises an alert, of its day, in the ward's 血糖预警 list, whose row on a phone shows the reading,
 * its time period and the alert time; handling it from the row's menu, drawn over the list, takes it off the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotifactionActivityTest {

    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    @Test
    public void handledAlertLeavesTheAlertList() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        // 20.0 to 24.5: below the month-old 25.0 alert that MonthlyReportActivityNewTest leaves, whose row shows another date
        final String value = String.format("%.1f", 20 + (System.nanoTime() % 450) / 100.0);
        // Patient 5001 in stay 7001; the reading's time is taken at posting.
        meterReading("5001", "7001", value);

        Activity alerts = Robolectric.buildActivity(NotifactionActivity.class).setup().get();
        final ListView list = ((PullToRefreshListView) alerts.findViewById(R.id.listview)).getRefreshableView();
        WardTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Counting rather than finding lets the test compare before and after handling.
                return alertsWith(list, value) > 0;
            }
        });
        // Count before handling; earlier runs may have left alerts with the same value.
        final int before = alertsWith(list, value);
        int row = firstRowWith(list, value);
        // tv_warning_time shows yyyy-MM-dd, so a reading posted now must show today's date.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
                ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tv_warning_time)).getText().toString());

        // The row is a tenth of the screen, and shows its reading, time period and alert time within it.
        WardTestSupport.drawPhone(alerts, "alerts");
        // The first draw gives the list a size; setSelection then scrolls the row in.
        list.setSelection(row);
        // The second draw lays the row out among the list's children.
        WardTestSupport.drawPhone(alerts, "alerts");
        // Children are only the visible rows, so the child index is the adapter position minus the
        // first visible position.
        View shown = list.getChildAt(row - list.getFirstVisiblePosition());
        // The row height must equal what DensityUtil.setMHeight returns for this activity.
        assertEquals(DensityUtil.setMHeight(alerts), shown.getHeight());
        // middleOf gives the centre; adding half the height gives the row's bottom edge in window
        // coordinates.
        int rowBottom = WardTestSupport.middleOf(shown)[1] + shown.getHeight() / 2;
        for (int id : new int[] {R.id.tv_suger_value, R.id.tv_mon_time_period, R.id.tv_warning_time, R.id.tv_name}) {
            TextView field = (TextView) shown.findViewById(id);
            // Each field needs text, a height, and a bottom no lower than the row's, so none
            // spills past its row.
            assertTrue(field.getText() + " shows in its row", field.isShown() && field.length() > 0 && field.getHeight() > 0
                    && WardTestSupport.middleOf(field)[1] + field.getHeight() / 2 <= rowBottom);
        }

        // Calling the listener directly opens the row's popup menu without a real long press.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(row, null, list), row, row);
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // A translucent or unknown background would let rows show through.
        assertEquals("the menu hides the rows under it", PixelFormat.OPAQUE, menu.getBackground().getOpacity());
        // tv_deal handles the alert.
        menu.findViewById(R.id.tv_deal).performClick();
        WardTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for both the toast text and the lower count of alerts with this value.
                return "数据处理成功".equals(ShadowToast.getTextOfLatestToast()) && alertsWith(list, value) == before - 1;
            }
        });
    }

    /** A glucose reading of the patient sent as the ward's meters do. */
    private static void meterReading(String uid, String uhid, String value) throws Exception {
        // Formatted in the default time zone.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        String reading = "[{\"uid\":\"" + uid + "\",\"uhid\":\"" + uhid + "\",\"subtype\":2,\"bloodSugarValue\":\"" + value
                + "\",\"testtime\":\"" + time + "\",\"addsf\":2}]";
        // Form-encoded: file= followed by the URL-encoded JSON array.
        WardTestSupport.post(ReqUrl.bloodSugarApi_addBloodSugar, "file=" + URLEncoder.encode(reading, "UTF-8"));
    }

    /**
     * Index of the first row with this value, or -1; used to read and select that row.
     */
    private static int firstRowWith(ListView list, String value) {
        ListAdapter rows = list.getAdapter();
        for (int i = list.getHeaderViewsCount(); rows != null && i < rows.getCount(); i++) {
            if (rows.getItem(i) != null && value.equals(((SugarWarnList.SugarWarnBean) rows.getItem(i)).value)) {
                return i;
            }
        }
        return -1;
    }

    private static int alertsWith(ListView list, String value) {
        int n = 0;
        ListAdapter rows = list.getAdapter();
        // Same scan as firstRowWith, but counts every match.
        for (int i = list.getHeaderViewsCount(); rows != null && i < rows.getCount(); i++) {
            if (rows.getItem(i) != null && value.equals(((SugarWarnList.SugarWarnBean) rows.getItem(i)).value)) {
                n++;
            }
        }
        return n;
    }
}
