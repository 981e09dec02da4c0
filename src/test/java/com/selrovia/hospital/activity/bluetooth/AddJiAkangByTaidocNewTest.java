/*
 * The JiaKang blood pressure screen is fed a reading split across several cuff notifications, and
 * the test checks the result it sets. A saved cuff of device type 2 is marked as selected, and the
 * screen is opened with deviceType 2. The packet helper turns each hex string into bytes and
 * broadcasts them the same way the UART service does. It then drains the main looper, so the
 * screen handles every packet before the next one arrives. The reading is read back from the
 * result code and result intent. The screen is torn down and the cuff row deleted in a finally
 * block, so the next test starts clean even when an assertion fails.
 */
package com.selrovia.hospital.activity.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.selrovia.hospital.WardTestSupport;
import com.selrovia.hospital.activity.bluetooth.order.BluetoothDeviceManager;
import com.selrovia.hospital.activity.bluetooth.yukangandjiakangnew.AddJiAkangByTaidocNew;
import com.selrovia.hospital.bean.BlueDeviceBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The JiaKang blood pressure screen putting together the reading the cuff sends in pieces. */
@RunWith(RobolectricTestRunner.class)
public class AddJiAkangByTaidocNewTest {

    /**
     * The shared rule from WardTestSupport that handles the screens built in this test.
     */
    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    @Test
    public void headerSplitAcrossPacketsAfterLongChatterGivesTheReading() {
        // This is called with the same type string as cuff.type before the save, and the intent
        // below asks for deviceType 2 to match.
        BluetoothDeviceManager.updateDeviceAll("2");
        BlueDeviceBean cuff = new BlueDeviceBean();
        cuff.type = 2;
        cuff.devicetype = "JKBP";
        cuff.address = "00:11:22:33:44:66";
        cuff.deviceName = "JKBP-01";
        cuff.isSelect = 1;
        BluetoothDeviceManager.save(cuff);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddJiAkangByTaidocNew.class).putExtra("deviceType", 2);
        // setup() runs create, start and resume, so the screen's broadcast receiver is in place
        // before the first packet is sent.
        ActivityController<AddJiAkangByTaidocNew> controller = Robolectric.buildActivity(AddJiAkangByTaidocNew.class, intent).setup();
        AddJiAkangByTaidocNew screen = controller.get();
        // The finally block tears the screen down and removes the cuff even when an assertion
        // fails.
        try {
            // Five 20-byte packets of other data (200 hex chars), then one ending in the first half of the header.
            for (int i = 0; i < 5; i++) {
                // Each packet is 20 bytes, counting up from 01 to 14 hex, that is 1 to 20. Five of
                // them make 100 bytes of data before the header begins.
                packet(screen, "0102030405060708090a0b0c0d0e0f1011121314");
            }
            // The first 14 bytes repeat the pattern above, and the last six bytes carry the start
            // of the header.
            packet(screen, "0102030405060708090a0b0c0d0eff0101000000");
            // The rest of the header, one byte, then 120/60 mmHg and pulse 72.
            packet(screen, "01000c00783c48");

            // RESULT_OK shows that the screen called setResult once the reading was complete.
            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
            Intent result = shadowOf(screen).getResultIntent();
            // getIntExtra falls back to 0, so a missing extra fails the check with 0. The last
            // three bytes of the final packet, 78, 3c and 48 hex, are 120, 60 and 72 in decimal.
            assertEquals(120, result.getIntExtra("sysValue", 0));
            assertEquals(60, result.getIntExtra("diaValue", 0));
            assertEquals(72, result.getIntExtra("pulseValue", 0));
        } finally {
            // The controller runs the lifecycle in reverse order so that the screen can release
            // what it registered.
            controller.pause().stop().destroy();
            cuff.delete();
        }
    }

    /** The UART service hands on a notification of the cuff. */
    private static void packet(Activity screen, String hex) {
        // Two hex digits make one byte, so "0a0b" gives 2 bytes. An odd trailing digit is dropped
        // by the integer division.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Parsing in base 16 gives 0 to 255, and the cast to byte wraps values above 127: "ff"
            // becomes -1.
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        // sendBroadcastSync delivers to the receivers registered with LocalBroadcastManager before
        // it returns, on the calling thread.
        LocalBroadcastManager.getInstance(screen).sendBroadcastSync(new Intent("com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE")
                .putExtra("com.nordicsemi.nrfUART.EXTRA_DATA", bytes));
        // Work the receiver posted to the main thread runs here, before the next packet is sent.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
