/*
 * Robolectric tests that run the blood-oxygen round on an xxhdpi phone against a live server. The
 * first test admits a fixed patient through the server API and counts the stored readings that
 * carry a random oxygen and pulse pair. It then double taps the patient's tile, types the pair
 * into the dialog and taps 保存 at its drawn position. It waits until the server holds exactly one
 * more such reading, then checks the redrawn tile's size and line layout. The second test logs in,
 * admits the patient, and hands a freshly set-up screen to a shared list-display helper.
 */
package com.selrovia.hospital.activity;

import static com.selrovia.hospital.WardTestSupport.idleUntil;
import static com.selrovia.hospital.WardTestSupport.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PulltoRefreshRecyclerView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.util.SharedPreferencesUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

/**
 * 血氧监测 on a phone: under a one-line title bar, a finger's double tap on a patient's tile opens the entry dialog,
 * whose 脉率 is a box; the oxygen and its pulse typed there and saved by a finger are stored on the server and show
 * on one line of the patient's compact tile.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BloodOxygenTestActivityTest {

    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    /** The patient this test keeps in the second hospital's ward (the first ward also holds other tests' patients). */
    private static final String PATIENT = "体温测试";

    @Test
    public void fingerSavesAnOxygenReadingWithItsPulse() throws Exception {
        WardTestSupport.loginAs("doctor2", "654321"); // 示例中心医院, 内分泌科 (ksid 21)
        // Stored before the activity is built, so the setting is already in shared preferences
        // when the screen starts.
        SharedPreferencesUtils.saveInt(RuntimeEnvironment.getApplication(), "add_mode", 1); // 手工输入
        final String uid = admitted().getString("uid");
        // With a non-negative nanoTime the remainder is 0 to 8, so the oxygen is 90 to 98; a
        // remainder of 4 gives 94. The pulse below works the same way and is 60 to 89.
        final String oxygen = String.valueOf(90 + System.nanoTime() % 9);
        final String pulse = String.valueOf(60 + System.nanoTime() % 30);
        // Matching readings from earlier runs are counted first, so the wait further down looks
        // for exactly one more rather than for any match.
        final int before = WardTestSupport.storedOxygens(uid, oxygen, pulse);

        final BloodOxygenTestActivity round = Robolectric.buildActivity(BloodOxygenTestActivity.class, new Intent()).setup().get();
        final RecyclerView grid = ((PulltoRefreshRecyclerView) round.findViewById(R.id.grid_pressure)).getRefreshableView();
        // A one-slot array, because the anonymous Callable cannot assign a captured local but can
        // write into an array it captured.
        final View[] tile = {null};
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Lays the screen out on each poll, so the grid has child views for whatever data
                // has loaded so far.
                WardTestSupport.layOutPhone(round);
                for (int i = 0; i < grid.getChildCount(); i++) {
                    if (PATIENT.equals(((TextView) grid.getChildAt(i).findViewById(R.id.tv_patientName)).getText().toString())) {
                        tile[0] = grid.getChildAt(i);
                    }
                }
                // Done only when loading has ended and a tile showing the patient's name is
                // attached to the grid.
                return round.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE && tile[0] != null;
            }
        });
        WardTestSupport.drawPhone(round, "oxygen_round");
        int[] menu = WardTestSupport.middleOf(round.findViewById(R.id.rl_menu));
        int[] me = WardTestSupport.middleOf(round.findViewById(R.id.iv_photo));
        // The title bar counts as one line when the menu's middle is in the top 200 px and within
        // 60 px of the avatar's middle; menu at 90 and avatar at 120 passes.
        assertTrue("菜单 at y=" + menu[1] + ", avatar at y=" + me[1], menu[1] < 200 && Math.abs(menu[1] - me[1]) < 60);

        // Two taps in a row on the same view make the double tap.
        WardTestSupport.tap(tile[0].findViewById(R.id.linearlayout)); // a double tap opens manual entry
        WardTestSupport.tap(tile[0].findViewById(R.id.linearlayout));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        View box = dialog.findViewById(R.id.et_blood_mailv);
        assertTrue("脉率 takes typing", box instanceof EditText);
        ((EditText) dialog.findViewById(R.id.et_blood_sugar)).setText(oxygen);
        ((EditText) box).setText(pulse);
        View window = WardTestSupport.drawDialog(dialog, "oxygen_round_dialog");
        int[] save = WardTestSupport.middleOf(dialog.findViewById(R.id.save_btn));
        // 保存 must lie inside the dialog's window, and that window must be no taller than the 1920
        // px screen.
        assertTrue("保存 at y=" + save[1] + " of " + window.getHeight(), save[1] < window.getHeight() && window.getHeight() <= 1920);
        // Taps at window coordinates rather than calling performClick, so the button has to be
        // reachable where it was drawn.
        WardTestSupport.fingerTap(window, save[0], save[1]);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return WardTestSupport.storedOxygens(uid, oxygen, pulse) == before + 1;
            }
        });

        // the saved reading shows in the patient's tile, a compact one of the four-column grid
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                WardTestSupport.layOutPhone(round);
                // Cleared on each poll, so a tile found before the save cannot satisfy the wait;
                // only a tile showing the new reading counts.
                tile[0] = null;
                for (int i = 0; i < grid.getChildCount(); i++) {
                    String shown = text(grid.getChildAt(i), R.id.tv_content);
                    // With oxygen 94 and pulse 72, the content must contain "94%" and end with
                    // "72次/分".
                    if (PATIENT.equals(text(grid.getChildAt(i), R.id.tv_patientName)) && shown.contains(oxygen + "%") && shown.endsWith(pulse + "次/分")) {
                        tile[0] = grid.getChildAt(i);
                    }
                }
                return round.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE && tile[0] != null;
            }
        });
        WardTestSupport.drawPhone(round, "oxygen_round_saved");
        // 1920 / 8 = 240, so the tile may be at most 240 px tall.
        assertTrue("tile " + tile[0].getHeight() + " px: eight rows of tiles fit on a phone", tile[0].getHeight() <= 1920 / 8);
        // The third argument is a tolerance: the two middles may differ by up to 10 px.
        assertEquals("bed and name on one line", WardTestSupport.middleOf(tile[0].findViewById(R.id.tv_benNum))[1], WardTestSupport.middleOf(tile[0].findViewById(R.id.tv_patientName))[1], 10);
        assertEquals("age and 住院号 on one line", WardTestSupport.middleOf(tile[0].findViewById(R.id.tv_age))[1], WardTestSupport.middleOf(tile[0].findViewById(R.id.tv_patientNum))[1], 10);
        TextView content = (TextView) tile[0].findViewById(R.id.tv_content);
        assertEquals("oxygen and pulse on one line", 1, content.getLineCount());
        // The reading's bottom edge must not pass the tile's bottom edge.
        assertTrue("reading inside the tile", top(content) + content.getHeight() <= top(tile[0]) + tile[0].getHeight());
    }

    /** Switched to the list display and pulled down, the round shows its patients in the list and the pull ends. */
    @Test
    public void listDisplayPulledDownShowsTheWardsPatients() throws Exception {
        WardTestSupport.loginAs("doctor2", "654321"); // 示例中心医院, 内分泌科 (ksid 21)
        // Admitted before the screen is built, so the patient is already on the server when the
        // screen loads.
        admitted();
        WardTestSupport.listDisplayPulledDownShows(Robolectric.buildActivity(BloodOxygenTestActivity.class, new Intent()).setup().get(), PATIENT, "oxygen_list");
    }

    /**
     * Casts to TextView, so an id whose view is not a TextView throws ClassCastException.
     */
    private static String text(View tile, int id) {
        return ((TextView) tile.findViewById(id)).getText().toString();
    }

    /** The test's patient, admitted once into the second hospital's ward: its uid and uhid. */
    private static JSONObject admitted() throws Exception {
        String api = ReqUrl.ROOT_URL + "/Imgive/api/";
        // The response is ignored, so a run in which the patient is already admitted goes on the
        // same way.
        WardTestSupport.post(api + "doctorApi_addPatientInHospital.action", "ksid=21&hospitalId=2&doctid=301&doctname=" + URLEncoder.encode("赵医生", "UTF-8")
                + "&bednumber=21&sex=1&age=60&inhosnumber=ZY2101&name=" + URLEncoder.encode(PATIENT, "UTF-8") + "&mobilePhone=13921002101"); // 该患者已在院 when a run before admitted it
        // Today's readings for department 21, fetched with the date written as yyyy-MM-dd in the
        // default time zone.
        JSONArray ward = new JSONObject(WardTestSupport.get(ReqUrl.bloodOxygenApi_getBloodOxygen + "?ksid=21&time="
                + new SimpleDateFormat("yyyy-MM-dd").format(new Date()))).getJSONObject("result").getJSONArray("data");
        for (int i = 0; i < ward.length(); i++) {
            // Returns the first entry whose name matches; the caller reads its uid.
            if (PATIENT.equals(ward.getJSONObject(i).optString("name"))) {
                return ward.getJSONObject(i);
            }
        }
        // Reached only when no entry is named after the patient; the message carries the whole
        // list.
        throw new AssertionError("not admitted: " + ward);
    }
}
