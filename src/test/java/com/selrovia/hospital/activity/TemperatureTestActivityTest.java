package com.selrovia.hospital.activity;

import static com.selrovia.hospital.WardTestSupport.idleUntil;
import static com.selrovia.hospital.WardTestSupport.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
 * A temperature stored on the server by another device shows in the patient's cell of the ward round when it opens, on
 * a phone, in a compact tile (bed and name on one line, age and 住院号 on the next); a finger's double tap on the cell
 * opens the entry dialog, whose 取消 lies inside its window and closes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemperatureTestActivityTest {

    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    /** The patient this test keeps in the second hospital's ward (the first ward also holds other tests' patients). */
    private static final String PATIENT = "体温测试";

    @Test
    public void temperatureStoredOnTheServerShowsInThePatientsCellAndTheDialogsCancelIsInReach() throws Exception {
        WardTestSupport.loginAs("doctor2", "654321"); // 示例中心医院, 内分泌科 (ksid 21)
        SharedPreferencesUtils.saveInt(RuntimeEnvironment.getApplication(), "add_mode", 1); // 手工输入
        JSONObject patient = admitted();
        Date now = new Date();
        final String value = "36." + now.getTime() / 1000 % 10;
        WardTestSupport.post(ReqUrl.thermometerApi_add, "uid=" + patient.getString("uid") + "&uhid=" + patient.getString("uhid")
                + "&ksid=21&hospitalid=2&doctid=301&testType=1&valuetype=1&uploadtype=1&value=" + value
                + "&testtime=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now) + "&testdate=" + new SimpleDateFormat("yyyy-MM-dd").format(now));

        final TemperatureTestActivity round = Robolectric.buildActivity(TemperatureTestActivity.class, new Intent()).setup().get();
        final RecyclerView grid = ((PulltoRefreshRecyclerView) round.findViewById(R.id.grid_pressure)).getRefreshableView();
        final View[] cell = {null};
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                WardTestSupport.layOutPhone(round);
                cell[0] = null;
                for (int i = 0; i < grid.getChildCount(); i++) {
                    if (PATIENT.equals(text(grid.getChildAt(i), R.id.tv_patientName)) && text(grid.getChildAt(i), R.id.tv_content).contains(value)) {
                        cell[0] = grid.getChildAt(i);
                    }
                }
                return round.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE && cell[0] != null;
            }
        });
        WardTestSupport.drawPhone(round, "temperature_round");
        assertCompactTile(cell[0]);

        WardTestSupport.tap(cell[0].findViewById(R.id.linearlayout)); // a double tap opens manual entry
        WardTestSupport.tap(cell[0].findViewById(R.id.linearlayout));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        View window = WardTestSupport.drawDialog(dialog, "temperature_round_dialog");
        int[] cancel = WardTestSupport.middleOf(dialog.findViewById(R.id.cancel_btn));
        int[] save = WardTestSupport.middleOf(dialog.findViewById(R.id.save_btn));
        assertTrue("取消 at y=" + cancel[1] + " of " + window.getHeight(), cancel[1] < window.getHeight() && window.getHeight() <= 1920);
        assertTrue("保存 at y=" + save[1] + " of " + window.getHeight(), save[1] < window.getHeight());
        WardTestSupport.fingerTap(window, cancel[0], cancel[1]);
        assertFalse(dialog.isShowing());
    }

    /** Switched to the list display and pulled down, the round shows its patients in the list and the pull ends. */
    @Test
    public void listDisplayPulledDownShowsTheWardsPatients() throws Exception {
        WardTestSupport.loginAs("doctor2", "654321"); // 示例中心医院, 内分泌科 (ksid 21)
        admitted();
        WardTestSupport.listDisplayPulledDownShows(Robolectric.buildActivity(TemperatureTestActivity.class, new Intent()).setup().get(), PATIENT, "temperature_list");
    }

    /**
     * A tile of the four-column grid is compact, so eight rows of tiles fit on a phone: bed and name share its first
     * line, age and 住院号 its second, and the reading lies inside it.
     */
    private static void assertCompactTile(View tile) {
        assertTrue("tile " + tile.getHeight() + " px", tile.getHeight() <= 1920 / 8);
        assertEquals("bed and name on one line", WardTestSupport.middleOf(tile.findViewById(R.id.tv_benNum))[1], WardTestSupport.middleOf(tile.findViewById(R.id.tv_patientName))[1], 10);
        assertEquals("age and 住院号 on one line", WardTestSupport.middleOf(tile.findViewById(R.id.tv_age))[1], WardTestSupport.middleOf(tile.findViewById(R.id.tv_patientNum))[1], 10);
        View content = tile.findViewById(R.id.tv_content);
        assertTrue("reading inside the tile", top(content) + content.getHeight() <= top(tile) + tile.getHeight());
    }

    /** The test's patient, admitted once into the second hospital's ward: its uid and uhid. */
    private static JSONObject admitted() throws Exception {
        String api = ReqUrl.ROOT_URL + "/Imgive/api/";
        WardTestSupport.post(api + "doctorApi_addPatientInHospital.action", "ksid=21&hospitalId=2&doctid=301&doctname=" + URLEncoder.encode("赵医生", "UTF-8")
                + "&bednumber=21&sex=1&age=60&inhosnumber=ZY2101&name=" + URLEncoder.encode(PATIENT, "UTF-8") + "&mobilePhone=13921002101"); // 该患者已在院 when a run before admitted it
        JSONArray ward = new JSONObject(WardTestSupport.get(ReqUrl.thermometerApi_getThermometerByTimeAndBranch + "?ksid=21&time="
                + new SimpleDateFormat("yyyy-MM-dd").format(new Date()))).getJSONObject("result").getJSONArray("data");
        for (int i = 0; i < ward.length(); i++) {
            if (PATIENT.equals(ward.getJSONObject(i).optString("name"))) {
                return ward.getJSONObject(i);
            }
        }
        throw new AssertionError("not admitted: " + ward);
    }

    private static String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }
}
