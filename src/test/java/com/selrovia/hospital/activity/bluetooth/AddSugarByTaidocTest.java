package com.selrovia.hospital.activity.bluetooth;

import static com.selrovia.hospital.WardTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.selrovia.hospital.activity.bluetooth.order.BluetoothDeviceManager;
import com.selrovia.hospital.bean.BlueDeviceBean;
import com.taidoc.pclinklibrary.meter.AbstractMeter;
import com.taidoc.pclinklibrary.meter.record.BloodGlucoseRecord;
import com.taidoc.pclinklibrary.meter.util.MeterManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.concurrent.Callable;

/** A paired TaiDoc glucose meter read on the meter screen, the reading going back to the screen that asked. */
@RunWith(RobolectricTestRunner.class)
public class AddSugarByTaidocTest {
    private final BlueDeviceBean paired = new BlueDeviceBean();

    /** The device table outlives the test, so the pairing goes with the meter. */
    @After
    public void takeMeterAway() {
        MeterManager.setMeterInRange(null);
        BluetoothDeviceManager.delete(paired);
    }

    @Test
    public void storedGlucoseReadingReturnsToCallerInMmol() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        // The meter as the device screen keeps a chosen TD4255 (DeviceScanActivity.saveSeletedDevice).
        paired.type = BluetoothDeviceManager.xuetangyi;
        paired.deviceName = "TD4255";
        paired.nickName = "TD4255";
        paired.devicetype = "TD4255-A1";
        paired.address = "00:11:22:33:44:55";
        paired.setIsSelect(1);
        BluetoothDeviceManager.updateAll("type = " + paired.type);
        BluetoothDeviceManager.save(paired);

        // The meter in range holds one reading of 100 mg/dL.
        final Date measured = new Date(1797500000000L);
        MeterManager.setMeterInRange(new AbstractMeter("TD4255SN0001", new BloodGlucoseRecord(measured, 100)) {
        });

        // Opened for a patient with the extras NativeMethodUtils.openBlueeActivity puts on it.
        Intent ask = new Intent(app, AddSugarByTaidoc.class);
        ask.putExtra("patient", "");
        ask.putExtra("sexP", "2");
        ask.putExtra("ageP", "56");
        ask.putExtra("bednumberP", "12");
        ask.putExtra("inhosnumberP", "ZY0012");
        ask.putExtra("userName", "王芳");
        ask.putExtra("deviceType", BluetoothDeviceManager.xuetangyi);
        final AddSugarByTaidoc screen = Robolectric.buildActivity(AddSugarByTaidoc.class, ask).setup().get();

        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals("100 mg/dL is 5.55 mmol/L, cut to one decimal", "5.5", result.getStringExtra("result"));
        assertEquals(measured.getTime(), result.getLongExtra("test_time", 0));
        assertEquals("TD4255SN0001", result.getStringExtra("serial_number"));
    }
}
