/*
 * Exercises the blood-pressure record sheet on a 360×640 dp xxhdpi phone against the server. In
 * the sheet's grid, each patient takes four children in a row (bed, name, doctor, readings), so
 * child indexes map to columns modulo 4. The first test checks that layout and saves a reading
 * through the dialog. It then switches to the list view to find the new reading's row. The second
 * test admits a patient with a fresh name and checks that his line keeps its full height with no
 * reading. It stores and then deletes his first reading, and a finally block discharges him
 * whatever the outcome.
 */
package com.selrovia.hospital.activity;

import static com.selrovia.hospital.WardTestSupport.idleUntil;
import static com.selrovia.hospital.WardTestSupport.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.myapplication.BaseApplication;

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
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 血压记录 on a phone: a patient's bed, name, doctor and readings stand on one line of the four-column grid, and a
 * finger's tap on the readings opens the entry dialog, whose 保存 lies inside its fixed-height window, so a finger
 * saves the reading on the server. A patient with no reading that day keeps a whole line, so a finger on his name
 * opens his own dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PressureRecordActivityTest {

    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    @Test
    public void fingerSavesAPressureByHandThroughTheDialogAndAPatientsCellsShareARow() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        final String high = String.valueOf(160 + System.nanoTime() % 30);
        // Readings are counted across the logged-in nurse's department, so the new one is found
        // whichever patient the first line holds.
        final int before = WardTestSupport.storedPressures("ksid=" + BaseApplication.deptId, high, "97", "88");

        final PressureRecordActivity sheet = Robolectric.buildActivity(PressureRecordActivity.class, new Intent()).setup().get();
        final GridView grid = ((PullToRefreshGridView) sheet.findViewById(R.id.grid_pressure)).getRefreshableView();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                WardTestSupport.drawPhone(sheet, "pressure_record");
                // Eight children means at least two full lines of four, which the layout checks
                // below need.
                return sheet.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE && grid.getChildCount() >= 8;
            }
        });
        // bed, name, doctor and readings of the first patient stand side by side on one line
        View bed = grid.getChildAt(0);
        // Index 3 is the fourth column of the first line, the readings cell. Index 4 starts the
        // second patient.
        View readings = grid.getChildAt(3);
        assertEquals(bed.getTop(), readings.getTop());
        assertTrue(readings.getLeft() > grid.getChildAt(2).getLeft());
        assertTrue("second patient on the next line: " + grid.getChildAt(4).getTop() + " below " + bed.getTop(), grid.getChildAt(4).getTop() > bed.getTop());
        // The second line's first cell must start at the same x as the first line's, so lines wrap
        // at exactly four cells.
        assertEquals(grid.getChildAt(0).getLeft(), grid.getChildAt(4).getLeft());
        // Index 1 is the name column. The dialog's title is compared with this name to make sure
        // it belongs to the tapped line.
        String patient = text(grid.getChildAt(1), R.id.tv_result);

        WardTestSupport.tap(readings);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.tv_name)).getText().toString().startsWith(patient));
        View window = WardTestSupport.drawDialog(dialog, "pressure_record_dialog");
        assertEquals("高压", ((EditText) dialog.findViewById(R.id.ed_high)).getHint().toString());
        WardTestSupport.tap(dialog.findViewById(R.id.rb_left));
        ((EditText) dialog.findViewById(R.id.ed_high)).setText(high);
        ((EditText) dialog.findViewById(R.id.ed_low)).setText("97");
        ((EditText) dialog.findViewById(R.id.ed_heart_rate)).setText("88");
        WardTestSupport.drawDialog(dialog, "pressure_record_dialog");
        int[] save = WardTestSupport.middleOf(dialog.findViewById(R.id.save_btn));
        assertTrue("保存 at y=" + save[1] + " of " + window.getHeight(), save[1] < window.getHeight());
        // Tapping at window coordinates checks that 保存 is reachable inside the dialog's fixed
        // height.
        WardTestSupport.fingerTap(window, save[0], save[1]);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return WardTestSupport.storedPressures("ksid=" + BaseApplication.deptId, high, "97", "88") == before + 1;
            }
        });

        WardTestSupport.tap(sheet.findViewById(R.id.btn_qiehuan)); // the day's readings, one row each
        final ListView list = ((PullToRefreshListView) sheet.findViewById(R.id.listview)).getRefreshableView();
        final View[] reading = {null};
        idleUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                WardTestSupport.layOutPhone(sheet);
                reading[0] = null;
                for (int i = 0; i < list.getChildCount(); i++) {
                    // The null check skips list children that have no systolic field.
                    TextView shown = (TextView) list.getChildAt(i).findViewById(R.id.tv_height);
                    // A row matches only on both the random systolic value and 97, so an older
                    // reading with one of these values alone is ignored.
                    if (shown != null && shown.getText().toString().equals(high) && text(list.getChildAt(i), R.id.tv_low).equals("97")) {
                        reading[0] = list.getChildAt(i);
                    }
                }
                return reading[0] != null;
            }
        });
        WardTestSupport.drawPhone(sheet, "pressure_record_list");
        // The switch must have brought the list's container into view.
        assertTrue(sheet.findViewById(R.id.ll_content1).isShown());
        assertTrue("reading row " + reading[0].getHeight() + " px", reading[0].getHeight() <= 480);
        TextView low = (TextView) reading[0].findViewById(R.id.tv_low);
        // Equal tops for the two values keep the pair on a single line.
        assertEquals("高压/低压 on one line", top(reading[0].findViewById(R.id.tv_height)), top(low));
    }

    @Test
    public void aPatientWithNoReadingKeepsHisLineAndAFingerOnHisNameStoresHisFirst() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        // The suffix makes this patient's name unlikely to match an existing one, so the grid scan
        // below finds only him.
        final String name = "血压" + System.nanoTime() % 100000;
        // The name is URL-encoded because it goes into a form body, and its Chinese characters
        // would not pass raw.
        JSONObject stay = WardTestSupport.admit("bednumber=0&sex=1&age=60&name=" + URLEncoder.encode(name, "UTF-8"));
        // The try keeps the finally block's discharge running even when an assertion or wait fails
        // midway.
        try {
            final PressureRecordActivity sheet = Robolectric.buildActivity(PressureRecordActivity.class, new Intent()).setup().get();
            final GridView grid = ((PullToRefreshGridView) sheet.findViewById(R.id.grid_pressure)).getRefreshableView();
            // The index lives in an array so the Callable can write it. The value -1 means he has
            // not been found yet.
            final int[] at = {-1};
            idleUntil(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    WardTestSupport.drawPhone(sheet, "pressure_record_no_reading");
                    // Starting at 1 and stepping by 4 visits only the name column of each line.
                    for (int i = 1; i < grid.getChildCount(); i += 4) {
                        at[0] = name.equals(text(grid.getChildAt(i), R.id.tv_result)) ? i : at[0];
                    }
                    return at[0] >= 0;
                }
            });
            View shown = grid.getChildAt(at[0]).findViewById(R.id.tv_result);
            // The name's index plus 2 is the readings cell on the same line.
            View readings = grid.getChildAt(at[0] + 2);
            int nameBottom = top(shown) + shown.getHeight();
            // Even without a reading, the name must end within the bottom of its own line's
            // readings cell.
            assertTrue("his name ends at y=" + nameBottom + ", his line at " + (top(readings) + readings.getHeight()), nameBottom <= top(readings) + readings.getHeight());
            // If another line follows, its first cell, at the name's index plus 3, must start at
            // or below the name's bottom. Otherwise the name would overlap it.
            assertTrue("next line at " + grid.getChildAt(at[0] + 3), at[0] + 3 >= grid.getChildCount() || top(grid.getChildAt(at[0] + 3)) >= nameBottom);

            int[] finger = WardTestSupport.middleOf(shown);
            // The tap goes to the decor view at the name's centre, so whatever is drawn at that
            // point receives it, as it would a finger.
            WardTestSupport.fingerTap(sheet.getWindow().getDecorView(), finger[0], finger[1]);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(((TextView) dialog.findViewById(R.id.tv_name)).getText().toString().startsWith(name));
            WardTestSupport.tap(dialog.findViewById(R.id.rb_left));
            ((EditText) dialog.findViewById(R.id.ed_high)).setText("131");
            ((EditText) dialog.findViewById(R.id.ed_low)).setText("82");
            ((EditText) dialog.findViewById(R.id.ed_heart_rate)).setText("75");
            View window = WardTestSupport.drawDialog(dialog, "pressure_record_first_reading");
            int[] save = WardTestSupport.middleOf(dialog.findViewById(R.id.save_btn));
            WardTestSupport.fingerTap(window, save[0], save[1]);
            final String uid = stay.getString("uid");
            idleUntil(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    // Only one reading with 131 counts as success, which shows this was his first.
                    List<JSONObject> his = WardTestSupport.pressuresToday("uid=" + uid);
                    return his.size() == 1 && "131".equals(his.get(0).optString("sbpblood"));
                }
            });

            // On the screen opened again, his dialog lists the reading, and a finger on its 删除 asks before it deletes.
            final PressureRecordActivity again = Robolectric.buildActivity(PressureRecordActivity.class, new Intent()).setup().get();
            // A new screen is built so that his line is loaded again from the server with the
            // saved reading.
            final GridView lines = ((PullToRefreshGridView) again.findViewById(R.id.grid_pressure)).getRefreshableView();
            idleUntil(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    // His name is tapped again only when no dialog is showing, so the retries do
                    // not stack dialogs while the reading loads.
                    if (!ShadowAlertDialog.getLatestAlertDialog().isShowing()) {
                        WardTestSupport.layOutPhone(again);
                        for (int i = 1; i < lines.getChildCount(); i += 4) {
                            if (name.equals(text(lines.getChildAt(i), R.id.tv_result))) {
                                int[] his = WardTestSupport.middleOf(lines.getChildAt(i).findViewById(R.id.tv_result));
                                WardTestSupport.fingerTap(again.getWindow().getDecorView(), his[0], his[1]);
                            }
                        }
                    }
                    // The latest dialog is laid out on each pass so that its list creates the
                    // child rows checked next.
                    WardTestSupport.layOutDialog(ShadowAlertDialog.getLatestAlertDialog());
                    ListView kept = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_listview);
                    // Exactly one row with 131 means the dialog shows only the reading stored
                    // above.
                    return kept.getChildCount() == 1 && "131".equals(text(kept.getChildAt(0), R.id.tv_height_value));
                }
            });
            ListView kept = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_listview);
            WardTestSupport.tap(WardTestSupport.byText(kept.getChildAt(0), "删除"));
            // ShadowDialog finds the confirmation dialog, which the AlertDialog lookup above would
            // not return.
            Dialog ask = ShadowDialog.getLatestDialog();
            View askWindow = WardTestSupport.drawDialog(ask, "pressure_record_delete");
            // Title and content are joined with a space, so a single check covers both texts.
            assertEquals("提示 是否删除?", text(askWindow, R.id.title) + " " + text(askWindow, R.id.content));
            assertTrue(ask.findViewById(R.id.content).isShown());
            int[] confirm = WardTestSupport.middleOf(ask.findViewById(R.id.dialog_confirm));
            WardTestSupport.fingerTap(askWindow, confirm[0], confirm[1]); // 确定
            idleUntil(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    // The wait ends only when none of his readings for today remain on the server.
                    return WardTestSupport.pressuresToday("uid=" + uid).isEmpty();
                }
            });
        } finally { // discharged again
            // He is discharged with today's date, so later loads no longer pick up this test
            // patient.
            WardTestSupport.post(ReqUrl.ROOT_URL + "/Imgive/api/doctorApi_editPatientOutHospital.action", "uhid=" + stay.getString("uhid")
                    + "&outhostime=" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        }
    }

    /**
     * This helper throws if the cell lacks the id. The scans above call it only with ids their
     * cells hold.
     */
    private static String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }
}
