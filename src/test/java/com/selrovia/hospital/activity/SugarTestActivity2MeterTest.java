/*
 * Drives the ward sugar board, SugarTestActivity2, at phone density against a live server and
 * counts today's readings per patient through the API. The meter test sets the device model and
 * points SerialPort at a temp file of meter output. It double-taps a patient's cell, runs the
 * measure activity the board started and passes its result back to the board. It then expects one
 * more stored 7.1. The entry test posts four readings in the current slot, double-taps 张伟's cell
 * and checks that the dialog's 保存 lies inside its window. A finger tap there must store 7.3.
 */
package com.selrovia.hospital.activity;

import static com.selrovia.hospital.WardTestSupport.idleUntil;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bradezo.androidserialport.SerialPort;
import com.handmark.pulltorefresh.library.PulltoRefreshRecyclerView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;
import com.selrovia.hospital.activity.bluetooth.yukangandjiakangnew.BloodSugarMeasureActivity;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.util.NativeMethodUtils;
import com.selrovia.hospital.util.SharedPreferencesUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;

/**
 * The ward sugar board on a phone: a finger's double tap on a patient's cell opens the entry dialog, whose 保存 a finger
 * reaches on a busy day; on the all-in-one device it measures with the built-in meter, and the server stores what the
 * meter showed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SugarTestActivity2MeterTest {

    /**
     * The shared rule from WardTestSupport that winds down the screens each test opens.
     */
    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    /**
     * Set by openBoard; the meter test reads the board's started activity from it and hands the
     * result back to it.
     */
    private SugarTestActivity2 board;

    /**
     * Holds the file that SerialPort is pointed at in the meter test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void restoreDevice() {
        // Drops the device override so tests after this one do not read the temp file.
        SerialPort.setDeviceOverride(null);
    }

    @Test
    public void meterReadingIsStoredAsTheMeterShowsIt() throws Exception {
        ShadowBuild.setModel("k39tv"); // the all-in-one device's model, which has the meter built in
        WardTestSupport.loginAs("nurse1", "123456");
        SharedPreferencesUtils.saveInt(RuntimeEnvironment.getApplication(), "add_mode", 0); // 个人中心: a tap measures
        View cell = openBoard();
        final String patient = ((TextView) cell.findViewById(R.id.tv_patientName)).getText().toString();
        // Counted before measuring, so any 7.1 readings already stored today do not affect the
        // check.
        final int before = storedReadings(patient, "7.1");
        doubleTap(cell);
        // The double tap, in tap mode 0 on this model, starts BloodSugarMeasureActivity for a
        // result; this gives its intent and request code.
        ShadowActivity.IntentForResult started = shadowOf(board).getNextStartedActivityForResult();

        File device = tmp.newFile("ttyMT1");
        // Writes the two meter lines, CRLF-terminated in ASCII, that the measure screen reads as
        // its serial input.
        Files.write(device.toPath(), "GLU_I\r\nGLU=128MG/DL\r\n".getBytes(StandardCharsets.US_ASCII));
        SerialPort.setDeviceOverride(device);
        // The measure screen is built from the very intent the board started, so it gets the
        // patient the board passed along.
        ActivityController<BloodSugarMeasureActivity> controller = Robolectric.buildActivity(BloodSugarMeasureActivity.class, started.intent).setup();
        final BloodSugarMeasureActivity measure = controller.get();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The screen must show 7.1 for the 128MG/DL line it read.
                return "测量结果：7.1".equals(((TextView) measure.findViewById(R.id.xianshijieguo)).getText().toString());
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the result dialog closes itself
        Intent result = shadowOf(measure).getResultIntent();
        controller.destroy();

        // Delivers the measure screen's code and data back to the board, matched by the started
        // intent, as the system would on return.
        shadowOf(board).receiveResult(started.intent, shadowOf(measure).getResultCode(), result);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Exactly one new 7.1 reading means the board saved the meter's value once.
                return storedReadings(patient, "7.1") == before + 1;
            }
        });
    }

    @Test
    public void doubleTapOnACellOpensTheEntryDialogWhoseSaveAFingerReachesWithFourReadingsThatDay() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String now = new SimpleDateFormat("HH:mm").format(new Date());
        Calendar c = Calendar.getInstance();
        // getSubType maps the current hour and minute to a slot number, and the readings below are
        // posted in that slot.
        int slot = NativeMethodUtils.getSubType(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)); // the slot the board opens on
        StringBuilder readings = new StringBuilder();
        // Builds four readings, 6.1 to 6.4, with testtime seconds :01 to :04, so the four are
        // distinct entries in the same slot.
        for (int i = 1; i <= 4; i++) {
            readings.append(i > 1 ? "," : "").append("{\"uid\":\"5001\",\"uhid\":\"7001\",\"subtype\":").append(slot)
                    .append(",\"bloodSugarValue\":\"6.").append(i).append("\",\"testday\":\"").append(day).append("\",\"testtime\":\"")
                    .append(day).append(' ').append(now).append(":0").append(i).append("\"}");
        }
        WardTestSupport.post(ReqUrl.bloodSugarApi_addBloodSugar, "file=" + URLEncoder.encode("[" + readings + "]", "UTF-8"));
        // Counts existing 7.3 readings first so that earlier runs on the same day don't matter.
        final int before = storedReadings("张伟", "7.3");

        View cell = openBoard();
        RecyclerView grid = ((PulltoRefreshRecyclerView) board.findViewById(R.id.grid)).getRefreshableView();
        // Replaces the first cell with the last one named 张伟; if none matches, the board's first
        // cell is kept.
        for (int i = 0; i < grid.getChildCount(); i++) { // 张伟's cell, wherever patients admitted by other tests put it
            if ("张伟".equals(((TextView) grid.getChildAt(i).findViewById(R.id.tv_patientName)).getText().toString())) {
                cell = grid.getChildAt(i);
            }
        }
        doubleTap(cell);
        Dialog entry = ShadowDialog.getLatestDialog();
        // The dialog's list should show at least the four readings posted above.
        assertTrue(((ListView) entry.findViewById(R.id.listView)).getAdapter().getCount() >= 4);
        ((EditText) entry.findViewById(R.id.et_blood_sugar)).setText("7.3");
        View window = WardTestSupport.layOutDialog(entry); // a dialog's window as a phone lays it out: its width, at most the screen's height
        // middleOf returns the button's centre as x and y in window coordinates.
        int[] save = WardTestSupport.middleOf(entry.findViewById(R.id.save_btn));
        // A y below the window's height means the button was laid out past the window's bottom
        // edge and a finger could not reach it.
        assertTrue("保存 at y=" + save[1] + " of " + window.getHeight(), save[1] < window.getHeight());
        // The tap is sent at those coordinates on the window rather than to the button directly,
        // so it only lands if layout puts the button there.
        WardTestSupport.fingerTap(window, save[0], save[1]);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Exactly one new 7.3 for 张伟 means the dialog's save stored the typed value.
                return storedReadings("张伟", "7.3") == before + 1;
            }
        });
    }

    /** Opens the board as the function menu does, lays it out as a phone shows it once the day's load has landed, and gives back its first cell. */
    private View openBoard() throws Exception {
        // setup() takes the board through create, start and resume, starting its load of today's
        // data.
        board = Robolectric.buildActivity(SugarTestActivity2.class).setup().get();
        final RecyclerView grid = ((PulltoRefreshRecyclerView) board.findViewById(R.id.grid)).getRefreshableView();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Measured and laid out at exactly 1080 by 1920 pixels on every poll, so cells
                // exist once data has arrived.
                grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                grid.layout(0, 0, 1080, 1920);
                // Ready once the progress bar is no longer visible and the grid has at least one
                // cell.
                return board.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE && grid.getChildCount() > 0;
            }
        });
        WardTestSupport.drawPhone(board, "sugar_board");
        return grid.getChildAt(0);
    }

    /** A finger's double tap on the cell's patient name. */
    private void doubleTap(View cell) {
        // Two successive taps on the name make the double tap; the same view is looked up both
        // times.
        WardTestSupport.tap(cell.findViewById(R.id.tv_patientName));
        WardTestSupport.tap(cell.findViewById(R.id.tv_patientName));
    }

    /** How many of the patient's readings today the server holds with this value. */
    private static int storedReadings(String patient, String value) throws Exception {
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Lists the department's patients for today with mtype=1, only to map the patient's name
        // to a uhid.
        JSONArray ward = new JSONObject(WardTestSupport.get(ReqUrl.doctorApi_getBloodSugerByTimeAndBranch + "?mtype=1&ksid=" + BaseApplication.deptId
                + "&time=" + day)).getJSONObject("result").getJSONArray("data");
        String uhid = null;
        // The loop stops at the first patient with a matching name; if none match, uhid stays null
        // and the next query is built with it.
        for (int i = 0; uhid == null && i < ward.length(); i++) {
            if (patient.equals(ward.getJSONObject(i).optString("name"))) {
                uhid = ward.getJSONObject(i).getString("uhid");
            }
        }
        // Fetches that uhid's readings with inhospital=0 from the result's data array.
        JSONArray readings = new JSONObject(WardTestSupport.get(ReqUrl.bloodSugarApi_searchBloodSugarByPatientInHospital + "?uhid=" + uhid
                + "&inhospital=0")).getJSONObject("result").getJSONArray("data");
        int n = 0;
        for (int i = 0; i < readings.length(); i++) {
            // Values are compared as exact strings, so "7.10" would not count as "7.1".
            if (value.equals(readings.getJSONObject(i).optString("bloodSugarValue"))) {
                n++;
            }
        }
        return n;
    }
}
