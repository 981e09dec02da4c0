package com.selrovia.hospital.activity;

import static com.selrovia.hospital.WardTestSupport.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bradezo.androidserialport.SerialPort;
import com.handmark.pulltorefresh.library.PulltoRefreshRecyclerView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;
import com.selrovia.hospital.activity.bluetooth.yukangandjiakangnew.BloodSugarMeasureActivity;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.util.SharedPreferencesUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** On the all-in-one device, a tap on a patient's slot of the ward sugar board measures with the built-in meter; the server stores what the meter showed. */
@RunWith(RobolectricTestRunner.class)
public class SugarTestActivity2MeterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void restoreDevice() {
        SerialPort.setDeviceOverride(null);
    }

    @Test
    public void meterReadingIsStoredAsTheMeterShowsIt() throws Exception {
        ShadowBuild.setModel("k39tv"); // the all-in-one device's model, which has the meter built in
        WardTestSupport.loginAs("nurse1", "123456");
        SharedPreferencesUtils.saveInt(RuntimeEnvironment.getApplication(), "add_mode", 0); // 个人中心: a tap measures
        final SugarTestActivity2 board = Robolectric.buildActivity(SugarTestActivity2.class).setup().get();
        final RecyclerView grid = ((PulltoRefreshRecyclerView) board.findViewById(R.id.grid)).getRefreshableView();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                grid.layout(0, 0, 1080, 1920);
                return board.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE && grid.getChildCount() > 0;
            }
        });
        final String patient = ((TextView) grid.getChildAt(0).findViewById(R.id.tv_patientName)).getText().toString();
        final int before = storedReadings(patient, "7.1");
        View slot = grid.getChildAt(0).findViewById(R.id.linearlayout);
        slot.performClick();
        slot.performClick();
        ShadowActivity.IntentForResult started = shadowOf(board).getNextStartedActivityForResult();

        File device = tmp.newFile("ttyMT1");
        Files.write(device.toPath(), "GLU_I\r\nGLU=128MG/DL\r\n".getBytes(StandardCharsets.US_ASCII));
        SerialPort.setDeviceOverride(device);
        ActivityController<BloodSugarMeasureActivity> controller = Robolectric.buildActivity(BloodSugarMeasureActivity.class, started.intent).setup();
        final BloodSugarMeasureActivity measure = controller.get();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "测量结果：7.1".equals(((TextView) measure.findViewById(R.id.xianshijieguo)).getText().toString());
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the result dialog closes itself
        Intent result = shadowOf(measure).getResultIntent();
        controller.destroy();

        shadowOf(board).receiveResult(started.intent, shadowOf(measure).getResultCode(), result);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return storedReadings(patient, "7.1") == before + 1;
            }
        });
    }

    /** How many of the patient's readings today the server holds with this value. */
    private static int storedReadings(String patient, String value) throws Exception {
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        JSONArray ward = new JSONObject(get(ReqUrl.doctorApi_getBloodSugerByTimeAndBranch + "?mtype=1&ksid=" + BaseApplication.deptId
                + "&time=" + day)).getJSONObject("result").getJSONArray("data");
        String uhid = null;
        for (int i = 0; uhid == null && i < ward.length(); i++) {
            if (patient.equals(ward.getJSONObject(i).optString("name"))) {
                uhid = ward.getJSONObject(i).getString("uhid");
            }
        }
        JSONArray readings = new JSONObject(get(ReqUrl.bloodSugarApi_searchBloodSugarByPatientInHospital + "?uhid=" + uhid
                + "&inhospital=0")).getJSONObject("result").getJSONArray("data");
        int n = 0;
        for (int i = 0; i < readings.length(); i++) {
            if (value.equals(readings.getJSONObject(i).optString("bloodSugarValue"))) {
                n++;
            }
        }
        return n;
    }

    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner sc = new Scanner(in, "UTF-8")) {
            return sc.useDelimiter("\\A").next();
        }
    }
}
