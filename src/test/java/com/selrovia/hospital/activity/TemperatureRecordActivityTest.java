/*
 * Posts two of today's thermometer readings for uid 5001, opens the temperature-record list, and
 * finds 张伟's row. It checks that bed, name, doctor and temperature sit on one line inside the row,
 * and that the temperature text fits its column. Tapping the row opens the entry dialog; the test
 * types a value, checks that 保存 and 取消 lie inside the window, and taps 保存 at its coordinates. The
 * server is then polled until it holds exactly one more reading of that value. Last, btn_qiehuan
 * switches to the per-reading list, whose rows must also fit.
 */
package com.selrovia.hospital.activity;

import static com.selrovia.hospital.WardTestSupport.idleUntil;
import static com.selrovia.hospital.WardTestSupport.bottom;
import static com.selrovia.hospital.WardTestSupport.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;
import com.selrovia.hospital.https.ReqUrl;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

/**
 * 体温记录 on a phone: the patients' rows, bed, name, doctor and temperature on one line, fill the screen under a
 * one-line title bar; a finger's tap on a row opens
 * the entry dialog, which on a day with two readings still holds its 保存 inside the screen, so a finger stores the
 * temperature on the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemperatureRecordActivityTest {

    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    @Test
    public void fingerSavesATemperatureOnADayWithTwoReadings() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Posts 36.1 at 00:01 and 36.2 at 00:02 today; %20 is the space in testtime, because the
        // form body is encoded by hand.
        for (int i = 1; i <= 2; i++) { // two readings today, from a thermometer
            WardTestSupport.post(ReqUrl.thermometerApi_add, "uid=5001&uhid=7001&ksid=11&hospitalid=1&doctid=209&testType=1&valuetype=1&uploadtype=1&value=36." + i
                    + "&testtime=" + day + "%2000:0" + i + ":00&testdate=" + day);
        }
        // The digit after 39. comes from System.nanoTime so runs likely differ; with nanoTime % 9
        // equal to 4 the value is "39.5".
        final String value = "39." + (1 + System.nanoTime() % 9);
        // Counted before saving because earlier runs may already have stored the same value; the
        // wait below compares against this base.
        final int before = storedReadings(value);

        final TemperatureRecordActivity sheet = Robolectric.buildActivity(TemperatureRecordActivity.class, new Intent()).setup().get();
        final ListView rows = ((PullToRefreshListView) sheet.findViewById(R.id.grid_pressure)).getRefreshableView();
        final View[] row = {null};
        idleUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                WardTestSupport.layOutPhone(sheet);
                row[0] = null;
                for (int i = 0; i < rows.getChildCount(); i++) {
                    TextView name = (TextView) rows.getChildAt(i).findViewById(R.id.tv_huanzhe);
                    if (name != null && "张伟".equals(name.getText().toString())) {
                        row[0] = rows.getChildAt(i);
                    }
                }
                // Requires the progress bar to be gone as well as the row to exist, so checks run
                // on the finished list, not a partial one.
                return sheet.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE && row[0] != null;
            }
        });
        WardTestSupport.drawPhone(sheet, "temperature_record");
        assertTrue("title bar ends at " + bottom(sheet.findViewById(R.id.rl_menu)), bottom(sheet.findViewById(R.id.rl_menu)) < 250);
        assertTrue("rows on screen: " + rows.getChildCount(), rows.getChildCount() >= 4);
        // 张伟's row: bed, name, doctor and the day's latest temperature side by side on one line, all inside the row
        TextView shown = (TextView) row[0].findViewById(R.id.tv_sugar_scope);
        assertTrue("temperature shown: " + shown.getText(), shown.getText().toString().endsWith("℃"));
        // Compares the text's painted width with the view's width, so a temperature cut off in its
        // column fails.
        assertTrue("temperature fits its column", shown.getPaint().measureText(shown.getText().toString()) <= shown.getWidth());
        for (int id : new int[] {R.id.tv_bed_num, R.id.tv_huanzhe, R.id.tv_doctor, R.id.tv_sugar_scope}) {
            View field = row[0].findViewById(id);
            // Each field's vertical middle must lie within 10 px of the name's middle.
            assertEquals("on the name's line", WardTestSupport.middleOf(row[0].findViewById(R.id.tv_huanzhe))[1], WardTestSupport.middleOf(field)[1], 10);
            // The field's bottom must not pass the row's bottom, so nothing overflows the row.
            assertTrue("inside the row", top(field) + field.getHeight() <= top(row[0]) + row[0].getHeight());
        }

        WardTestSupport.tap(row[0]);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // At least two entries, the readings posted at the start.
        assertTrue(((ListView) dialog.findViewById(R.id.listView)).getAdapter().getCount() >= 2);
        EditText box = (EditText) dialog.findViewById(R.id.et_blood_sugar);
        assertTrue(box.getHint().toString().contains("体温"));
        box.setText(value);
        // drawDialog returns the dialog's window view; button middles are taken in its
        // coordinates.
        View window = WardTestSupport.drawDialog(dialog, "temperature_record_dialog");
        int[] save = WardTestSupport.middleOf(dialog.findViewById(R.id.save_btn));
        int[] cancel = WardTestSupport.middleOf(dialog.findViewById(R.id.cancel_btn));
        assertTrue("window " + window.getHeight() + " px", window.getHeight() <= 1920);
        assertTrue("保存 at y=" + save[1] + " of " + window.getHeight(), save[1] < window.getHeight());
        assertTrue("取消 at y=" + cancel[1] + " of " + window.getHeight(), cancel[1] < window.getHeight());
        // A tap at coordinates rather than on the view, so the button must actually be hit at that
        // point of the window.
        WardTestSupport.fingerTap(window, save[0], save[1]);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Equality with before + 1 means a double store would not satisfy the wait either.
                return storedReadings(value) == before + 1;
            }
        });

        WardTestSupport.tap(sheet.findViewById(R.id.btn_qiehuan)); // the day's readings, one row each
        final ListView readings = ((PullToRefreshListView) sheet.findViewById(R.id.listview)).getRefreshableView();
        final View[] reading = {null};
        idleUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                WardTestSupport.layOutPhone(sheet);
                reading[0] = null;
                for (int i = 0; i < readings.getChildCount(); i++) {
                    TextView shown = (TextView) readings.getChildAt(i).findViewById(R.id.tv_sugar_scope);
                    // Unlike the loop above, the null check keeps the first row whose temperature
                    // ends in ℃.
                    if (reading[0] == null && shown != null && shown.getText().toString().endsWith("℃")) {
                        reading[0] = readings.getChildAt(i);
                    }
                }
                return reading[0] != null;
            }
        });
        WardTestSupport.drawPhone(sheet, "temperature_record_list");
        assertTrue(sheet.findViewById(R.id.ll_content1).isShown());
        assertTrue("reading row " + reading[0].getHeight() + " px", reading[0].getHeight() <= 480);
        assertTrue("readings on screen: " + readings.getChildCount(), readings.getChildCount() >= 3);
        TextView time = (TextView) reading[0].findViewById(R.id.tv_test_time);
        // The time's bottom must fit inside its parent, and the parent's bottom inside the row.
        assertTrue("测量时间 inside its row", time.getBottom() <= ((View) time.getParent()).getHeight() && ((View) time.getParent()).getBottom() <= reading[0].getHeight());
    }

    /** How many of 张伟's temperatures today the server holds with this value. */
    private static int storedReadings(String value) throws Exception {
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Asks the server for uid 5001's readings of today and reads the result.data array.
        JSONArray readings = new JSONObject(WardTestSupport.get(ReqUrl.thermometerApi_getThermometerByTimeAndBranch + "?uid=5001&time=" + day))
                .getJSONObject("result").getJSONArray("data");
        int n = 0;
        for (int i = 0; i < readings.length(); i++) {
            // Exact string match: "39.5" does not match "39.50"; optString gives "" for a missing
            // value, which never equals the non-empty value.
            if (value.equals(readings.getJSONObject(i).optString("value"))) {
                n++;
            }
        }
        return n;
    }
}
