/*
 * Drives the blood-pressure round screen and its search screen as a finger would, against the
 * server. The first test finds a patient's cell and double-taps it to open the entry dialog. It
 * taps 保存 at the button's window coordinates, then counts the stored readings to see that one was
 * added. The second test opens the search screen from the round and types names through an input
 * connection. It feeds the search screen's result back to the round and waits until only that
 * patient's cells remain. The third test marks a medication time as pending in the local LitePal
 * table, calls the sync, and waits until the record comes back with a server id.
 */
package com.selrovia.hospital.activity;

import static com.selrovia.hospital.WardTestSupport.idleUntil;
import static com.selrovia.hospital.WardTestSupport.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PulltoRefreshRecyclerView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;
import com.selrovia.hospital.model.HospitalRecordDb;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.util.SharedPreferencesUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

/**
 * 血压监测 on a phone: the patients' cells sit four to a row, and a finger's double tap on one opens the entry dialog,
 * whose 高压/低压/脉搏 boxes and 保存 lie inside its fixed-height window, so a finger saves the reading on the server;
 * opened again, the dialog lists the day's readings one to a line. Its 搜索 screen takes a typed patient and doctor name,
 * and 筛选 leaves that patient on the round.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PressureMeasurementActivityTest {

    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    @Test
    public void fingerSavesAPressureByHandThroughTheDialog() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        // The manual-entry mode is stored before the screen is built, which is why this step comes
        // first.
        SharedPreferencesUtils.saveInt(RuntimeEnvironment.getApplication(), "add_mode", 1); // 手工输入
        // The systolic value ranges from 160 to 189, so it seldom matches readings stored by
        // earlier runs under the same values.
        final String high = String.valueOf(160 + System.nanoTime() % 30);
        // The count taken before the save is compared later with before + 1, so exactly one new
        // matching reading must appear.
        final int before = WardTestSupport.storedPressures("uid=5001", high, "97", "88");

        final PressureMeasurementActivity round = Robolectric.buildActivity(PressureMeasurementActivity.class, new Intent()).setup().get();
        final RecyclerView grid = ((PulltoRefreshRecyclerView) round.findViewById(R.id.grid_pressure)).getRefreshableView();
        // A one-element array lets the anonymous Callable assign the found cell. A local variable
        // it captures must be effectively final.
        final View[] cell = {null};
        idleUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                WardTestSupport.drawPhone(round, "pressure_round");
                // Only children the RecyclerView has laid out are scanned, so the cell is found
                // only once it is drawn on screen.
                for (int i = 0; i < grid.getChildCount(); i++) {
                    if ("张伟".equals(text(grid.getChildAt(i), R.id.tv_patientName))) {
                        cell[0] = grid.getChildAt(i);
                    }
                }
                return round.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE && cell[0] != null;
            }
        });
        // Cells must stay short, at most 480 px, so several lines fit on the phone.
        assertTrue("cell " + cell[0].getHeight() + " px", cell[0].getHeight() <= 480);
        // At this width the screen is 1080 px wide, giving 1080 / 4 = 270 px per cell. A
        // difference of up to 2 px is allowed for rounding.
        assertEquals("four cells to a row", 1080 / 4, cell[0].getWidth(), 2);

        WardTestSupport.tap(cell[0]); // a double tap opens manual entry
        WardTestSupport.tap(cell[0]);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The window view returned here is the frame that the later tap coordinates are measured
        // against.
        View window = WardTestSupport.drawDialog(dialog, "pressure_dialog");
        assertEquals("高压", ((EditText) dialog.findViewById(R.id.ed_high)).getHint().toString());
        assertEquals("低压", ((EditText) dialog.findViewById(R.id.ed_low)).getHint().toString());
        assertEquals("脉搏", ((EditText) dialog.findViewById(R.id.ed_heart_rate)).getHint().toString());
        WardTestSupport.tap(dialog.findViewById(R.id.rb_left));
        assertTrue(((android.widget.RadioButton) dialog.findViewById(R.id.rb_left)).isChecked());
        ((EditText) dialog.findViewById(R.id.ed_high)).setText(high);
        ((EditText) dialog.findViewById(R.id.ed_low)).setText("97");
        ((EditText) dialog.findViewById(R.id.ed_heart_rate)).setText("88");
        WardTestSupport.drawDialog(dialog, "pressure_dialog");
        // middleOf gives the button's centre, whose second value is its vertical position used
        // below.
        int[] save = WardTestSupport.middleOf(dialog.findViewById(R.id.save_btn));
        int[] cancel = WardTestSupport.middleOf(dialog.findViewById(R.id.cancel_btn));
        // A centre at or below the window's height would lie outside the dialog, where a tap at
        // those coordinates could not reach the button.
        assertTrue("保存 at y=" + save[1] + " of " + window.getHeight(), save[1] < window.getHeight());
        assertTrue("取消 at y=" + cancel[1] + " of " + window.getHeight(), cancel[1] < window.getHeight());
        // Tapping at coordinates, instead of clicking the button directly, also checks that
        // nothing covers 保存 at that point.
        WardTestSupport.fingerTap(window, save[0], save[1]);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The condition requires exactly one more reading than before, so a double save or
                // no save keeps the wait going.
                return WardTestSupport.storedPressures("uid=5001", high, "97", "88") == before + 1;
            }
        });

        // opened again, the dialog lists the day's readings one to a line: time, 高压/低压, 脉搏 and its 删除
        idleUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                WardTestSupport.drawPhone(round, "pressure_round");
                // The cell is found again on each pass because the grid may rebind its children
                // after the save reloads it, which would leave the old reference stale.
                cell[0] = null;
                for (int i = 0; i < grid.getChildCount(); i++) {
                    if ("张伟".equals(text(grid.getChildAt(i), R.id.tv_patientName))) {
                        cell[0] = grid.getChildAt(i);
                    }
                }
                // and the 1.5 s guard against a second open, which the first double tap set, has lapsed
                return round.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE && cell[0] != null && !BaseApplication.isClick;
            }
        });
        // Two taps again, as the first open needed.
        WardTestSupport.tap(cell[0]);
        WardTestSupport.tap(cell[0]);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again.isShowing());
        WardTestSupport.drawDialog(again, "pressure_dialog_readings");
        ListView readings = (ListView) again.findViewById(R.id.dialog_listview);
        View reading = null;
        // The scan runs from the last child to the first and overwrites on each match. The reading
        // kept is therefore the topmost row whose systolic text is not empty.
        for (int i = readings.getChildCount() - 1; i >= 0; i--) {
            if (!text(readings.getChildAt(i), R.id.tv_height_value).isEmpty()) {
                reading = readings.getChildAt(i);
            }
        }
        assertNotNull("a reading listed, of " + readings.getAdapter().getCount(), reading);
        // The time must be two-digit hours and minutes, with an optional leading space, such as "
        // 07:15".
        assertTrue("time shown: " + text(reading, R.id.tv_record_time), text(reading, R.id.tv_record_time).matches(" ?\\d\\d:\\d\\d"));
        for (int id : new int[] {R.id.tv_record_time, R.id.tv_height_value, R.id.xiegang, R.id.tv_law_value, R.id.tv_rate}) {
            TextView field = (TextView) reading.findViewById(id);
            // Each field's vertical centre must be within 10 px of the time's, which keeps the
            // whole reading on one line.
            assertEquals("on the time's line", WardTestSupport.middleOf(reading.findViewById(R.id.tv_record_time))[1], WardTestSupport.middleOf(field)[1], 10);
        }
        View remove = reading.findViewById(R.id.remove_image);
        // The delete mark must have a width and lie fully between the reading row's top and bottom
        // edges.
        assertTrue("删除 " + remove.getWidth() + "x" + remove.getHeight() + " inside its reading", remove.getWidth() > 0
                && top(remove) >= top(reading) && top(remove) + remove.getHeight() <= top(reading) + reading.getHeight());
        assertTrue("reading " + reading.getHeight() + " px", reading.getHeight() <= 480);
        // The 删除 label must lie on the delete mark itself, so tapping the word hits the control.
        assertTrue("删除 on its mark", WardTestSupport.lies(WardTestSupport.byText(reading, "删除"), remove));
    }

    @Test
    public void fingerTypesAPatientsNameInTheSearchAndTheRoundShowsThatPatient() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        final PressureMeasurementActivity round = Robolectric.buildActivity(PressureMeasurementActivity.class, new Intent()).setup().get();
        final RecyclerView grid = ((PulltoRefreshRecyclerView) round.findViewById(R.id.grid_pressure)).getRefreshableView();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                WardTestSupport.drawPhone(round, "pressure_round");
                // More than one child means the round has drawn at least two cells, so the later
                // filter has something to narrow.
                return round.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE && grid.getChildCount() > 1;
            }
        });
        WardTestSupport.tap(round.findViewById(R.id.iv_surgar_search));
        // Robolectric records the started intent without launching it. The search screen is built
        // from this same intent below so it gets the same extras.
        Intent opened = shadowOf(round).getNextStartedActivity();
        assertEquals(BloodPressureSearchActivity.class.getName(), opened.getComponent().getClassName());
        BloodPressureSearchActivity search = Robolectric.buildActivity(BloodPressureSearchActivity.class, opened).setup().get();
        WardTestSupport.drawPhone(search, "pressure_search");
        assertEquals("床号", ((EditText) search.findViewById(R.id.et_bed)).getHint().toString());
        assertEquals("患者姓名", ((EditText) search.findViewById(R.id.et_patient_name)).getHint().toString());
        assertEquals("医生姓名", ((EditText) search.findViewById(R.id.et_doc_name)).getHint().toString());
        View back = search.findViewById(R.id.ibtn_back);
        assertTrue("返回 " + back.getWidth() + "x" + back.getHeight(), back.getWidth() > 0 && back.getHeight() > 0);
        // The two title-bar controls' vertical centres may differ by up to 40 px.
        assertEquals("返回 and 加载全部患者 share the title bar", WardTestSupport.middleOf(back)[1], WardTestSupport.middleOf(search.findViewById(R.id.btn_right))[1], 40);

        // a finger types the patient's name, puts the patient's doctor in place of the nurse's own name, and 筛选 finds the patient
        type(search.findViewById(R.id.et_patient_name), "张伟");
        // The doctor box's earlier text is replaced, since the type helper selects everything
        // before it commits.
        type(search.findViewById(R.id.et_doc_name), "王医生");
        WardTestSupport.drawPhone(search, "pressure_search_typed");
        WardTestSupport.tap(search.findViewById(R.id.shaixuan));
        // 筛选 must close the search screen. The result code it set is then read from the shadow.
        assertTrue(search.isFinishing());
        assertEquals(20, shadowOf(search).getResultCode());
        // The shadow hands the result back to the round as if the search screen had returned,
        // which triggers the round's filtered load.
        shadowOf(round).receiveResult(opened, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        idleUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                WardTestSupport.drawPhone(round, "pressure_round_searched");
                // The flag starts true only when the grid has children, so an empty grid cannot
                // satisfy the wait.
                boolean onlyHim = grid.getChildCount() > 0;
                for (int i = 0; i < grid.getChildCount(); i++) {
                    // A single cell without 张伟 in its name makes the flag false for this pass.
                    onlyHim &= text(grid.getChildAt(i), R.id.tv_patientName).contains("张伟");
                }
                return round.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE && onlyHim;
            }
        });

        WardTestSupport.tap(round.findViewById(R.id.iv_surgar_search));
        // This second search screen checks the back control and needs no result.
        BloodPressureSearchActivity again = Robolectric.buildActivity(BloodPressureSearchActivity.class, shadowOf(round).getNextStartedActivity()).setup().get();
        WardTestSupport.drawPhone(again, "pressure_search");
        // The screen is laid out first so that byText can find the word 返回 with real positions.
        TextView backWord = WardTestSupport.byText(WardTestSupport.layOutPhone(again), "返回");
        assertTrue("返回 on the back shape", WardTestSupport.lies(backWord, again.findViewById(R.id.ibtn_back)));
        // Tapping the word, not the back control itself, checks that the label works as the back
        // button.
        WardTestSupport.tap(backWord);
        assertTrue(again.isFinishing());
    }

    /**
     * A 用药 time whose upload failed (medicateId -1, as addMedicatin leaves it) goes up on the next sync, which then
     * loads the round again, with that time, and ends: no pressure is pending, so the chain re-enters the sync.
     */
    @Test
    public void syncUploadsAPendingMedicationTimeThenLoadsTheRoundAgain() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        final PressureMeasurementActivity round = Robolectric.buildActivity(PressureMeasurementActivity.class, new Intent()).setup().get();
        final RecyclerView grid = ((PulltoRefreshRecyclerView) round.findViewById(R.id.grid_pressure)).getRefreshableView();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The grid is laid out without drawing, which is enough for it to create children
                // for the count.
                WardTestSupport.layOut(grid);
                return round.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE && grid.getChildCount() > 0;
            }
        });
        // The first local record with a positive uhid is taken, and its uhid is used to find it
        // again after the sync.
        HospitalRecordDb patient = LitePal.where("uhid > 0").findFirst(HospitalRecordDb.class);
        final String uhid = String.valueOf(patient.getUhid());
        // Minutes run from 10 to 59, so they always have two digits and the time stays in HH:mm:ss
        // form.
        final String time = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 07:" + (10 + System.nanoTime() % 50) + ":00";
        patient.setMedicateId(-1);
        patient.setMedicationTime(time);
        // Only the local row changes here. The sync must find it through the -1 id and send the
        // time up.
        patient.update(patient.getId());

        round.getSyncData(); // as 提交 and a pull-down call it
        idleUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The record is looked up again on each pass, since the reload after the sync may
                // replace the stored row.
                HospitalRecordDb loaded = LitePal.where("uhid = ?", uhid).findFirst(HospitalRecordDb.class);
                return round.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE
                        && loaded != null && time.equals(loaded.getMedicationTime()) && loaded.getMedicateId() > 0;
            }
        });
    }

    /** A finger taps a box and types into it as the keyboard does, in place of what the box held. */
    private static void type(View box, String words) {
        WardTestSupport.tap(box);
        // Focus must come from the tap, as it would for a finger, before the keyboard connection
        // is used.
        assertTrue("the tapped box takes the keyboard", box.isFocused());
        InputConnection keyboard = box.onCreateInputConnection(new EditorInfo());
        // Selecting the whole text makes the commit below replace it instead of inserting before
        // it.
        keyboard.setSelection(0, ((TextView) box).getText().length());
        // A cursor position of 1 puts the cursor just after the committed words.
        keyboard.commitText(words, 1);
        assertEquals(words, ((TextView) box).getText().toString());
    }

    private static String text(View cell, int id) {
        // A view with no such id makes this throw. The calls above only pass ids that every
        // scanned cell has.
        return ((TextView) cell.findViewById(id)).getText().toString();
    }
}
