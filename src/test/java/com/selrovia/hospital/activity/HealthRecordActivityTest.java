/*
 * Two tests of the health-record screen against the local server. The first posts a blood-pressure
 * reading with a systolic value that varies per run. It opens the pressure list, waits for the row
 * showing that reading, and requires that no row lacks its systolic value. The second posts a
 * fasting and an after-meal glucose reading and checks the township counts in the analysis view.
 * It then taps the township and checks the glucose list, its row sizes, its header and the top
 * bar. The helper row waits for a matching row, and column reads a whole column; both bind every
 * adapter position themselves.
 */
package com.selrovia.hospital.activity;

import static com.selrovia.hospital.WardTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PulltoRefreshRecyclerView;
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

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 健康档案: the blood-pressure list shows the stored readings (no empty rows); 数据分析 counts the patients of each township,
 * and a township tapped there lists its patients' newest fasting and after-meal glucose.
 */
@Config(qualifiers = "xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class HealthRecordActivityTest {

    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    @Test
    public void pressureListShowsTheStoredReading() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        // 150 plus nanoTime modulo 20 gives a value from 150 to 169 that changes between runs, so
        // an earlier run's reading is unlikely to satisfy the wait. For example, a remainder of 7
        // gives 157.
        String sbp = String.valueOf(150 + System.nanoTime() % 20);
        // The list is expected to show this reading as systolic/diastolic followed by the pulse,
        // so 157 appears as 157/95 70.
        WardTestSupport.post(ReqUrl.ROOT_URL + "/Imgive/api/bloodPressureApi_addOneBloodPressure.action",
                "uhid=7003&doctid=201&sbpblood=" + sbp + "&dbpblood=95&pulse=70&testtime=2026-12-16+08:00:00");
        HealthRecordActivity records = Robolectric.buildActivity(HealthRecordActivity.class).setup().get();
        records.findViewById(R.id.cons_image).performClick(); // 血压
        row(records, R.id.tv_2, "陈强", R.id.tv_8, sbp + "/95 70");
        // column binds every position, so rows off screen are checked too; any value that begins
        // with null/ fails the test.
        for (String value : column(records, R.id.tv_8)) {
            assertFalse(value, value.startsWith("null/"));
        }
    }

    @Test
    public void analysisCountsThePatientsOfEachTownship() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        // One digit taken from nanoTime makes each value vary per run: 6.0 to 6.9 for fasting and
        // 9.0 to 9.9 after a meal. The two calls need not give the same digit.
        String kf = "6." + System.nanoTime() % 10, ch = "9." + System.nanoTime() % 10, now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        for (String reading : new String[] {"subtype=2&bloodSugarValue=" + kf, "subtype=3&bloodSugarValue=" + ch}) { // 早餐前, 早餐后
            // The test time contains a space and colons, so it is URL-encoded before it goes into
            // the form body.
            WardTestSupport.post(ReqUrl.bloodSugarApi_addBloodSugar, "uhid=7003&doctid=201&testtime=" + URLEncoder.encode(now, "UTF-8") + "&" + reading);
        }
        HealthRecordActivity records = Robolectric.buildActivity(HealthRecordActivity.class).setup().get();
        records.findViewById(R.id.suizen_image).performClick(); // 数据分析
        // Waits for the township whose tv_10 count is 2; its tv_11 must then show 1.
        View town = row(records, R.id.tv_10_1, "河口乡", R.id.tv_10, "2"); // 陈强 and 周敏
        assertEquals("1", ((TextView) town.findViewById(R.id.tv_11)).getText().toString()); // in hospital: 陈强

        RecyclerView list = ((PulltoRefreshRecyclerView) records.findViewById(R.id.listview)).getRefreshableView();
        // Scrolls to the township's position, as found by column, so its row is among the laid-out
        // children the tap loop searches.
        list.scrollToPosition(column(records, R.id.tv_10_1).indexOf("河口乡")); // scrolled to as a user does
        WardTestSupport.drawPhone(records, "health-record-analysis");
        // Only on-screen children are searched, and the first one whose name matches is tapped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_10_1);
            if ("河口乡".equals(name.getText().toString())) {
                WardTestSupport.tap(name);
                break;
            }
        }
        // After the tap, the same list holds the township's glucose rows. This waits for the
        // patient's row whose tv_7 is the fasting value posted above.
        View chen = row(records, R.id.tv_2, "陈强", R.id.tv_7, kf); // the township's glucose list
        assertEquals(ch, ((TextView) chen.findViewById(R.id.tv_8)).getText().toString());
        // Every row's tv_5 must hold the same township, so the set of values in that column is
        // that single name.
        assertEquals(Collections.singleton("河口乡"), new HashSet<>(column(records, R.id.tv_5)));
        WardTestSupport.drawPhone(records, "health-record-township-sugar");
        int rows = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View r = list.getChildAt(i);
            assertTrue(r.getHeight() + " px a row", r.getHeight() > 0 && r.getHeight() <= 480);
            // A row counts only when its bottom is within the list's height, that is, when it is
            // fully on screen.
            rows += r.getBottom() <= list.getHeight() ? 1 : 0;
        }
        // At least two rows must fit, or every row when the list has fewer than two; a list with
        // one item needs only one.
        assertTrue(rows + " rows on screen", rows >= Math.min(2, list.getAdapter().getItemCount()));
        assertEquals("空腹血糖", ((TextView) records.findViewById(R.id.tv_7)).getText().toString()); // the header's column words
        assertTrue(records.findViewById(R.id.tv_7).isShown());
        // The menu's vertical middle must fall within the title's span in the window. A title at y
        // 60 that is 120 px high allows 60 to 180.
        int menuY = WardTestSupport.middleOf(records.findViewById(R.id.rl_menu))[1];
        View title = records.findViewById(R.id.tv_top_title);
        int[] at = new int[2];
        title.getLocationInWindow(at);
        assertTrue("菜单 and the title share one bar", menuY >= at[1] && menuY <= at[1] + title.getHeight());
    }

    /** What one column of the list shows, row by row. */
    private static List<String> column(HealthRecordActivity screen, int id) {
        RecyclerView list = ((PulltoRefreshRecyclerView) screen.findViewById(R.id.listview)).getRefreshableView();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // A fresh holder is created and bound for each position, so every item is read,
            // whether on screen or not.
            RecyclerView.ViewHolder r = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
            list.getAdapter().bindViewHolder(r, i);
            texts.add(text(r.itemView, id));
        }
        return texts;
    }

    /** Waits for a row whose key column shows key and whose other column shows value. */
    private static View row(HealthRecordActivity screen, final int keyId, final String key, final int valueId, final String value) throws Exception {
        final RecyclerView list = ((PulltoRefreshRecyclerView) screen.findViewById(R.id.listview)).getRefreshableView();
        final View[] found = {null};
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // A null adapter ends the scan and keeps the wait going. When several rows match,
                // the last one wins.
                for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
                    RecyclerView.ViewHolder r = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
                    list.getAdapter().bindViewHolder(r, i);
                    if (key.equals(text(r.itemView, keyId)) && value.equals(text(r.itemView, valueId))) {
                        found[0] = r.itemView;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    private static String text(View row, int id) {
        TextView t = row.findViewById(id);
        // Returns an empty string when the row has no such view, so row types that lack a column
        // compare as unequal instead of throwing.
        return t == null ? "" : t.getText().toString();
    }
}
