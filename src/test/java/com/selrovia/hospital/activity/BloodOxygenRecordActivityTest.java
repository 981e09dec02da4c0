/*
 * Exercises the blood-oxygen record screen against the server. Two readings are posted for two
 * patients, then the screen is polled until 张伟's row shows the posted oxygen value. Layout limits
 * are checked on the drawn phone, a double tap on the row opens the entry dialog, and a value and
 * pulse typed there are saved with a coordinate tap on 保存. The save is judged by the server's
 * count of matching stored records rising by one. Finally 柱条显示 switches to the readings list,
 * whose rows and times are checked.
 */
package com.selrovia.hospital.activity;

import static com.selrovia.hospital.WardTestSupport.idleUntil;
import static com.selrovia.hospital.WardTestSupport.bottom;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

/**
 * 血氧记录 on a phone: the patients' rows, a few lines each, fill the screen under a one-line title bar; a finger's
 * double tap on a row opens the patient's entry dialog, whose 脉率 is a box that takes numbers, and the oxygen and
 * pulse typed there and saved by a finger are stored on the server; 柱条显示 switches to the readings, one short row each.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BloodOxygenRecordActivityTest {

    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    @Test
    public void rowsFitThePhoneAndADoubleTapOpensTheDialogThatSavesOxygenWithItsPulse() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        Date now = new Date();
        // Seconds since the epoch modulo 9 give an oxygen value from 90 to 98 that differs between
        // runs. At 1000 s it is 90 + 1 = 91.
        final String oxygen = String.valueOf(90 + now.getTime() / 1000 % 9);
        // The reading is sent before the screen is built, so the screen's first load can already
        // include it.
        WardTestSupport.post(ReqUrl.bloodOxygenApi_addBloodOxygen, "hospitalid=1&uid=5001&uhid=7001&ksid=11&doctid=209&valuetype=1&uploadtype=1"
                + "&value=" + oxygen + "&heartrateValue=77&testtime=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now)); // from a device
        WardTestSupport.post(ReqUrl.bloodOxygenApi_addBloodOxygen, "hospitalid=1&uid=5002&uhid=7002&ksid=11&doctid=209&valuetype=1&uploadtype=1"
                + "&value=96&heartrateValue=70&testtime=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now)); // another patient's, so the day holds three

        final BloodOxygenRecordActivity sheet = Robolectric.buildActivity(BloodOxygenRecordActivity.class, new Intent()).setup().get();
        final RecyclerView rows = ((PulltoRefreshRecyclerView) sheet.findViewById(R.id.grid_pressure)).getRefreshableView();
        // A one-element array lets the anonymous Callable hand the found row back. It is cleared
        // on each poll, so a row from an earlier layout pass is not kept.
        final View[] row = {null};
        idleUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                WardTestSupport.layOutPhone(sheet);
                row[0] = null;
                for (int i = 0; i < rows.getChildCount(); i++) {
                    if ("张伟".equals(text(rows.getChildAt(i), R.id.tv_huanzhe))) {
                        row[0] = rows.getChildAt(i);
                    }
                }
                // The wait ends only when loading has stopped and 张伟's row shows the oxygen just
                // posted, followed by %.
                return sheet.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE && row[0] != null
                        && text(row[0], R.id.tv_sugar_scope).contains(oxygen + "%");
            }
        });
        WardTestSupport.drawPhone(sheet, "oxygen_record");
        assertTrue("title bar " + sheet.findViewById(R.id.tv_top_title).getBottom() + " px", bottom(sheet.findViewById(R.id.rl_menu)) < 250);
        assertTrue("row " + row[0].getHeight() + " px", row[0].getHeight() <= 480);
        assertTrue("rows on screen: " + rows.getChildCount(), rows.getChildCount() >= 3);

        // The dialog showing before the taps is kept so that assertNotSame can prove the double
        // tap opened a new one.
        Dialog before = ShadowDialog.getLatestDialog();
        WardTestSupport.tap(row[0].findViewById(R.id.linearlayout)); // a double tap opens the entry
        WardTestSupport.tap(row[0].findViewById(R.id.linearlayout));
        Dialog entry = ShadowDialog.getLatestDialog();
        assertNotSame(before, entry);
        assertTrue(entry.isShowing());
        assertTrue(text(entry.findViewById(R.id.tv_bed_num), 0).contains("张伟"));
        View box = entry.findViewById(R.id.et_blood_mailv);
        assertTrue("脉率 takes typing", box instanceof EditText);
        assertTrue(((EditText) box).getHint().toString().contains("脉率"));
        assertTrue((((EditText) box).getInputType() & InputType.TYPE_CLASS_NUMBER) != 0);
        final String typed = String.valueOf(90 + System.nanoTime() % 9);
        final String pulse = String.valueOf(60 + System.nanoTime() % 30);
        // Counts the matching records before saving. The wait below needs exactly one more, so an
        // earlier identical record cannot make it pass.
        final int stored = WardTestSupport.storedOxygens("5001", typed, pulse);
        ((EditText) entry.findViewById(R.id.et_blood_sugar)).setText(typed);
        ((EditText) box).setText(pulse);
        View window = WardTestSupport.drawDialog(entry, "oxygen_record_dialog");
        assertTrue("脉率 box " + box.getHeight() + " px", box.getHeight() >= 100);
        int[] save = WardTestSupport.middleOf(entry.findViewById(R.id.save_btn));
        // The tap lands on the middle of 保存 in window coordinates, so that point must lie inside a
        // window no taller than 1920 px.
        assertTrue("保存 at y=" + save[1] + " of " + window.getHeight(), save[1] < window.getHeight() && window.getHeight() <= 1920);
        WardTestSupport.fingerTap(window, save[0], save[1]);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return WardTestSupport.storedOxygens("5001", typed, pulse) == stored + 1;
            }
        });

        WardTestSupport.tap(sheet.findViewById(R.id.btn_qiehuan)); // to the readings, one row each
        final RecyclerView readings = ((PulltoRefreshRecyclerView) sheet.findViewById(R.id.listview)).getRefreshableView();
        final View[] reading = {null};
        idleUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                WardTestSupport.layOutPhone(sheet);
                for (int i = 0; i < readings.getChildCount(); i++) {
                    // The reading[0] == null check keeps the first row whose scope ends in 次/分,
                    // and the found row is kept across polls.
                    if (reading[0] == null && text(readings.getChildAt(i), R.id.tv_sugar_scope).endsWith("次/分")) {
                        reading[0] = readings.getChildAt(i);
                    }
                }
                return reading[0] != null;
            }
        });
        WardTestSupport.drawPhone(sheet, "oxygen_record_list");
        assertTrue(sheet.findViewById(R.id.ll_content1).isShown());
        // Each reading row must stay within 480 px, the same limit the patient rows had.
        assertTrue("reading row " + reading[0].getHeight() + " px", reading[0].getHeight() <= 480);
        assertTrue("readings on screen: " + readings.getChildCount(), readings.getChildCount() >= 3);
        assertTrue(!text(reading[0], R.id.tv_test_time).isEmpty());
    }

    /**
     * Passing 0 for id reads the given view itself instead of a child, as done for tv_bed_num
     * above.
     */
    private static String text(View row, int id) {
        return ((TextView) (id == 0 ? row : row.findViewById(id))).getText().toString();
    }
}
