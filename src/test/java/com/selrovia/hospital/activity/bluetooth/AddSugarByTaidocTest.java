/*
 * The TaiDoc glucose meter screen is told that its Bluetooth LE link dropped, and the test checks
 * the alert it shows. BLE support is switched on in the package manager. A meter of type 1 is
 * saved as the selected device, and the screen is opened for deviceType 1. The test then takes the
 * screen's private LE connection listener by reflection and calls its disconnect callback
 * directly. The alert must carry the MeterUnsupportedOrDisconnected text and leave the screen open
 * until the nurse dismisses it.
 */
package com.selrovia.hospital.activity.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;
import com.selrovia.hospital.activity.bluetooth.order.BluetoothDeviceManager;
import com.selrovia.hospital.bean.BlueDeviceBean;
import com.taidoc.pclinklibrary.connection.AndroidBluetoothConnection;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The TaiDoc meter screen telling the nurse why the reading did not come. */
@RunWith(RobolectricTestRunner.class)
public class AddSugarByTaidocTest {

    /**
     * The shared rule from WardTestSupport that handles the screens this test builds.
     */
    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    @Test
    public void droppedLinkShowsItsMessage() {
        // With FEATURE_BLUETOOTH_LE reported as present, the screen's BLE feature check passes in
        // Robolectric.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // This is called with the same type string as meter.type before the save, and the intent
        // asks for deviceType 1 to match.
        BluetoothDeviceManager.updateDeviceAll("1");
        BlueDeviceBean meter = new BlueDeviceBean();
        meter.type = 1;
        meter.devicetype = "TD4255";
        meter.address = "00:11:22:33:44:55";
        meter.deviceName = "TD4255-A1";
        meter.isSelect = 1;
        BluetoothDeviceManager.save(meter);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddSugarByTaidoc.class).putExtra("deviceType", 1);
        ActivityController<AddSugarByTaidoc> controller = Robolectric.buildActivity(AddSugarByTaidoc.class, intent).setup();
        AddSugarByTaidoc screen = controller.get();
        // The finally block tears the screen down and deletes the saved meter even when an
        // assertion fails.
        try {
            // The meter drops the link while the screen waits for its reading.
            AndroidBluetoothConnection.LeConnectedListener link = ReflectionHelpers.getField(screen, "mLeConnectedListener");
            // The connection object and both ints are passed as null and 0. The test relies on the
            // screen's disconnect handling not needing them.
            link.onConnectionStateChange_Disconnect(null, 0, 0);

            // This is the most recent dialog Robolectric saw shown, or null if none was shown.
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            assertNotNull("no alert for the dropped link", alert);
            // The message is compared with the string resource rather than fixed text, so the
            // check holds in any locale.
            assertEquals(screen.getString(R.string.MeterUnsupportedOrDisconnected), shadowOf(alert).getMessage().toString());
            // The screen must stay open while the alert waits for OK.
            assertFalse("the screen closed before OK", screen.isFinishing());
            // The dialog is dismissed before the screen is destroyed in the finally block.
            alert.dismiss();
        } finally {
            controller.pause().stop().destroy();
            meter.delete();
        }
    }
}
