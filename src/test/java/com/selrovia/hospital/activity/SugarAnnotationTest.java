/*
 * Exercises what doctors leave on the sugar boards against a live server. The first test posts two
 * annotations to a patient's slot, deletes one on the board, and checks after a reload that only
 * the other remains. The second test logs in as a doctor and walks the patients until one has a
 * slot with no order, signs it, and reopens the board to find it checked. firstCell and signDialog
 * build a fresh activity each time, so every check reads what the server holds rather than what a
 * screen kept. The app field is set in @Before, before either test uses it.
 */
package com.selrovia.hospital.activity;

import static com.selrovia.hospital.WardTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PulltoRefreshRecyclerView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.myapplication.BaseApplication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** What doctors leave on the sugar boards: annotations (批注) on a patient's slot, and signed orders for slots to test. */
@RunWith(RobolectricTestRunner.class)
public class SugarAnnotationTest {

    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    private Application app;

    @Before
    public void grantPermissions() {
        app = RuntimeEnvironment.getApplication();
        // Grants location, camera, storage and phone-state permissions before any board opens, so
        // screens that check for them find them granted.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    @Test
    public void annotationDeletedOnTheBoardIsGoneAndItsSiblingStays() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        String patient = text(firstCell(), R.id.tv_patientName);
        // A base-36 tag from the nanosecond clock makes the notes unique to this run; 123456789,
        // for example, becomes "21i3v9".
        String tag = Long.toString(System.nanoTime() % 1000000000L, 36);
        String dropped = "停餐后" + tag, kept = "复测" + tag;
        annotate(patient, kept + "||" + dropped); // the last item goes: the rest, "…||", is sent in the query

        View cell = firstCell();
        // The pizhu marker shows that the cell has annotations.
        assertEquals(View.VISIBLE, cell.findViewById(R.id.pizhu).getVisibility());
        List<View> notes = notes(cell);
        assertTrue(texts(notes).toString(), texts(notes).contains(dropped) && texts(notes).contains(kept));

        // The index in the texts matches the index in the notes, so this clicks the remove icon of
        // the dropped note, then the confirm button.
        notes.get(texts(notes).indexOf(dropped)).findViewById(R.id.remove_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "删除成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        // A fresh board is opened, so the list comes back from the server rather than from the
        // dialog that was edited.
        List<String> after = texts(notes(firstCell()));
        assertTrue(after.toString(), after.contains(kept) && !after.contains(dropped));
    }

    @Test
    public void slotADoctorSignsForAPatientShowsSignedWhenTheBoardIsReopened() throws Exception {
        WardTestSupport.loginAs("doctor1", "123456");
        AlertDialog sign = null;
        CheckBox slot = null;
        int patient = -1;
        // Walks patients one by one until one has an unchecked slot; the index stays set, so the
        // same patient is reopened below.
        while (slot == null) {
            patient++;
            sign = signDialog(patient);
            for (CheckBox box : slots(sign)) {
                if (slot == null && !box.isChecked()) {
                    slot = box; // a slot this patient has no order for yet today
                }
            }
        }
        // The slot's text is kept to find the same slot in the reopened dialog.
        String title = slot.getText().toString();
        slot.setChecked(true);
        sign.findViewById(R.id.save_btn).performClick();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return app.getString(R.string.DataSaveOK).equals(ShadowToast.getTextOfLatestToast());
            }
        });

        List<String> signed = new ArrayList<>();
        // A new board and dialog, so the checked boxes reflect the saved orders.
        for (CheckBox box : slots(signDialog(patient))) {
            if (box.isChecked()) {
                signed.add(box.getText().toString());
            }
        }
        assertTrue(title + " in " + signed, signed.contains(title));
    }

    /** Opens the 血糖记录 board and taps the patient's bed: a doctor gets the dialog of the slots to order tests in. */
    private AlertDialog signDialog(final int patient) throws Exception {
        final MainActivity board = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        final GridView grid = ((PullToRefreshGridView) board.findViewById(R.id.grid)).getRefreshableView();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the loading bar has gone and the grid has a cell at patient ×
                // columns, the first cell of that patient's row; with 3 columns, patient 2 is cell
                // 6.
                return board.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE
                        && grid.getAdapter() != null && grid.getAdapter().getCount() > patient * grid.getNumColumns();
            }
        });
        // The row is built fresh by the adapter and clicked directly, so no layout is needed for
        // the tap.
        grid.getAdapter().getView(patient * grid.getNumColumns(), null, grid).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static List<CheckBox> slots(AlertDialog sign) {
        GridView grid = (GridView) sign.findViewById(R.id.grid);
        List<CheckBox> slots = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each slot's CheckBox is read from an adapter view built fresh for that slot.
            slots.add((CheckBox) grid.getAdapter().getView(i, null, grid).findViewById(R.id.cb_subtype_title));
        }
        return slots;
    }

    /** Opens the board as the function menu does and returns its first patient's cell once the day's load has landed. */
    private View firstCell() throws Exception {
        final SugarTestActivity2 board = Robolectric.buildActivity(SugarTestActivity2.class, new Intent(app, SugarTestActivity2.class)).setup().get();
        final RecyclerView grid = ((PulltoRefreshRecyclerView) board.findViewById(R.id.grid)).getRefreshableView();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Lays the grid out at 1080x1920 on every poll, so the cells loaded since then
                // become children.
                grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                grid.layout(0, 0, 1080, 1920);
                return board.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE && grid.getChildCount() > 0;
            }
        });
        return grid.getChildAt(0);
    }

    /** Double-taps the cell and switches its dialog to the 批注 tab; returns the annotation items of every slot. */
    private static List<View> notes(View cell) {
        // Two clicks in a row make the double tap that opens the cell's dialog.
        cell.findViewById(R.id.linearlayout).performClick();
        cell.findViewById(R.id.linearlayout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.rb_order_pizhu).performClick();
        GridView grid = (GridView) dialog.findViewById(R.id.grid);
        List<View> notes = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Every slot has its own ListView of notes, and they are all gathered into one list.
            ListView slots = (ListView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.listView_pizhu);
            for (int j = 0; j < slots.getAdapter().getCount(); j++) {
                notes.add(slots.getAdapter().getView(j, null, slots));
            }
        }
        return notes;
    }

    private static List<String> texts(List<View> notes) {
        List<String> texts = new ArrayList<>();
        for (View note : notes) {
            // A note's text is read from tv_record_time.
            texts.add(text(note, R.id.tv_record_time));
        }
        return texts;
    }

    /**
     * Leaves the annotation on the patient's today, as the doctor's end does (the app itself only shows and deletes them),
     * in a slot the board is not on now, so readings other tests enter meanwhile do not answer it.
     */
    private static void annotate(String patient, String pizhus) throws Exception {
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Loads the ward's sugar data for today, filtered by the logged-in department.
        JSONArray ward = new JSONObject(get(ReqUrl.doctorApi_getBloodSugerByTimeAndBranch + "?mtype=1&ksid=" + BaseApplication.deptId
                + "&time=" + day)).getJSONObject("result").getJSONArray("data");
        String uhid = null;
        // Stops at the first entry whose name matches; uhid stays null if none does.
        for (int i = 0; uhid == null && i < ward.length(); i++) {
            if (patient.equals(ward.getJSONObject(i).optString("name"))) {
                uhid = ward.getJSONObject(i).getString("uhid");
            }
        }
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Slot 3 is used from 18:00 to 21:59 and slot 7 otherwise, so at 19:00 it is 3 and at
        // 10:00 it is 7.
        JSONObject note = new JSONObject().put("uhid", uhid).put("subtype", hour >= 18 && hour < 22 ? 3 : 7)
                .put("pizhus", pizhus).put("testday", day).put("testtime", day + " 00:00:00")
                .put("addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        // Sends a one-element JSON array, URL-encoded, as the form field file.
        String reply = WardTestSupport.post(ReqUrl.bloodSugarApi_addPizhu, "file=" + URLEncoder.encode("[" + note + "]", "UTF-8"));
        // The status code in the reply must be 1 before any board is opened.
        assertEquals(1, new JSONObject(reply).getJSONObject("result").getJSONObject("status").getInt("code"));
    }

    private static String get(String url) throws Exception {
        return read((HttpURLConnection) new URL(url).openConnection());
    }

    private static String read(HttpURLConnection c) throws Exception {
        try (InputStream in = c.getInputStream(); Scanner sc = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes the whole body a single token; an empty body has no token,
            // and next throws.
            return sc.useDelimiter("\\A").next();
        }
    }

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }
}
