package com.selrovia.hospital.activity;

import static com.selrovia.hospital.WardTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PulltoRefreshRecyclerView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.util.SharedPreferencesUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Scanner;
import java.util.concurrent.Callable;

/**
 * 血压监测 on a phone: the patients' cells sit four to a row, and a finger's double tap on one opens the entry dialog,
 * whose 高压/低压/脉搏 boxes and 保存 lie inside its fixed-height window, so a finger saves the reading on the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PressureMeasurementActivityTest {

    @Test
    public void fingerSavesAPressureByHandThroughTheDialog() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        SharedPreferencesUtils.saveInt(RuntimeEnvironment.getApplication(), "add_mode", 1); // 手工输入
        final String high = String.valueOf(160 + System.nanoTime() % 30);
        final int before = storedReadings(high, "97", "88");

        final PressureMeasurementActivity round = Robolectric.buildActivity(PressureMeasurementActivity.class, new Intent()).setup().get();
        final RecyclerView grid = ((PulltoRefreshRecyclerView) round.findViewById(R.id.grid_pressure)).getRefreshableView();
        final View[] cell = {null};
        idleUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                WardTestSupport.drawPhone(round, "pressure_round");
                for (int i = 0; i < grid.getChildCount(); i++) {
                    if ("张伟".equals(text(grid.getChildAt(i), R.id.tv_patientName))) {
                        cell[0] = grid.getChildAt(i);
                    }
                }
                return round.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE && cell[0] != null;
            }
        });
        assertTrue("cell " + cell[0].getHeight() + " px", cell[0].getHeight() <= 480);
        assertEquals("four cells to a row", 1080 / 4, cell[0].getWidth(), 2);

        WardTestSupport.tap(cell[0]); // a double tap opens manual entry
        WardTestSupport.tap(cell[0]);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        View window = layOut(dialog, "pressure_dialog");
        assertEquals("高压", ((EditText) dialog.findViewById(R.id.ed_high)).getHint().toString());
        assertEquals("低压", ((EditText) dialog.findViewById(R.id.ed_low)).getHint().toString());
        assertEquals("脉搏", ((EditText) dialog.findViewById(R.id.ed_heart_rate)).getHint().toString());
        WardTestSupport.tap(dialog.findViewById(R.id.rb_left));
        assertTrue(((android.widget.RadioButton) dialog.findViewById(R.id.rb_left)).isChecked());
        ((EditText) dialog.findViewById(R.id.ed_high)).setText(high);
        ((EditText) dialog.findViewById(R.id.ed_low)).setText("97");
        ((EditText) dialog.findViewById(R.id.ed_heart_rate)).setText("88");
        layOut(dialog, "pressure_dialog");
        int[] save = WardTestSupport.middleOf(dialog.findViewById(R.id.save_btn));
        int[] cancel = WardTestSupport.middleOf(dialog.findViewById(R.id.cancel_btn));
        assertTrue("保存 at y=" + save[1] + " of " + window.getHeight(), save[1] < window.getHeight());
        assertTrue("取消 at y=" + cancel[1] + " of " + window.getHeight(), cancel[1] < window.getHeight());
        WardTestSupport.fingerTap(window, save[0], save[1]);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return storedReadings(high, "97", "88") == before + 1;
            }
        });
    }

    @Test
    public void searchScreenOpensFromTheRoundWithWordedBoxesAndABackAFingerReaches() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        PressureMeasurementActivity round = Robolectric.buildActivity(PressureMeasurementActivity.class, new Intent()).setup().get();
        WardTestSupport.drawPhone(round, "pressure_round");
        WardTestSupport.tap(round.findViewById(R.id.iv_surgar_search));
        Intent opened = shadowOf(round).getNextStartedActivity();
        assertEquals(BloodPressureSearchActivity.class.getName(), opened.getComponent().getClassName());
        BloodPressureSearchActivity search = Robolectric.buildActivity(BloodPressureSearchActivity.class, opened).setup().get();
        WardTestSupport.drawPhone(search, "pressure_search");
        assertEquals("床号", ((EditText) search.findViewById(R.id.et_bed)).getHint().toString());
        View back = search.findViewById(R.id.ibtn_back);
        assertTrue("返回 " + back.getWidth() + "x" + back.getHeight(), back.getWidth() > 0 && back.getHeight() > 0);
        assertEquals("返回 and 加载全部患者 share the title bar", WardTestSupport.middleOf(back)[1], WardTestSupport.middleOf(search.findViewById(R.id.btn_right))[1], 40);
        WardTestSupport.tap(back);
        assertTrue(search.isFinishing());
    }

    /** Lays a dialog's window out as a phone does (its own width and height, at most the screen's) and saves it as a PNG. */
    private static View layOut(AlertDialog dialog, String name) throws Exception {
        View window = dialog.getWindow().getDecorView();
        WindowManager.LayoutParams at = dialog.getWindow().getAttributes();
        window.measure(at.width > 0 ? View.MeasureSpec.makeMeasureSpec(at.width, View.MeasureSpec.EXACTLY) : View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST),
                at.height > 0 ? View.MeasureSpec.makeMeasureSpec(at.height, View.MeasureSpec.EXACTLY) : View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return window;
    }

    /** How many of 张伟's readings today the server holds with these values. */
    private static int storedReadings(String high, String low, String pulse) throws Exception {
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        JSONArray patients = new JSONObject(get(ReqUrl.bloodPressureApi_getBloodPressureList + "?uid=5001&searchDate=" + day))
                .getJSONObject("result").getJSONArray("data");
        int n = 0;
        for (int p = 0; p < patients.length(); p++) {
            JSONArray readings = patients.getJSONObject(p).getJSONObject("patientNumber").getJSONArray("bloodPressures");
            for (int i = 0; i < readings.length(); i++) {
                JSONObject r = readings.getJSONObject(i);
                if (high.equals(r.optString("sbpblood")) && low.equals(r.optString("dbpblood")) && pulse.equals(r.optString("pulse"))) {
                    n++;
                }
            }
        }
        return n;
    }

    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner sc = new Scanner(in, "UTF-8")) {
            return sc.useDelimiter("\\A").next();
        }
    }

    private static String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }
}
