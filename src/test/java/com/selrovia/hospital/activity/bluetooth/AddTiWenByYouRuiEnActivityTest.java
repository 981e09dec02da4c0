/*
 * The temperature round keeps its Bluetooth connection in static fields of
 * TemperatureTestActivity, and this test checks what happens to one that is replaced. A connection
 * that has linked to the thermometer is set up there, with its status receiver registered and no
 * reading received yet. Opening the YouRuiEn thermometer screen with deviceType 3 must put a
 * different connection in that field. It must also leave the old connection's
 * BluetoothStatusChangeReceiver no longer registered with the application. closeBluetooth runs in
 * the finally block so the static connection does not leak into later tests.
 */
package com.selrovia.hospital.activity.bluetooth;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.selrovia.hospital.WardTestSupport;
import com.selrovia.hospital.activity.TemperatureTestActivity;
import com.selrovia.hospital.activity.bluetooth.jiakang.BaseBluetoothJiaKang;
import com.selrovia.hospital.activity.bluetooth.yukangandjiakangnew.AddTiWenByYouRuiEnActivity;
import com.selrovia.hospital.myinterface.OnBackInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

/** The YouRuiEn thermometer screen and the temperature round's shared Bluetooth connection. */
@RunWith(RobolectricTestRunner.class)
public class AddTiWenByYouRuiEnActivityTest {

    /**
     * The shared rule from WardTestSupport that handles the screens this test builds.
     */
    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    @Test
    public void connectionNotYetReceivingIsReleasedWhenReplaced() {
        Application app = RuntimeEnvironment.getApplication();
        // The connection reads its context from this static field, so the field is set before the
        // connection is created.
        TemperatureTestActivity.baseBluetooth_context = app;
        // The round's connection has linked to the thermometer but no reading has come yet.
        BaseBluetoothJiaKang old = new BaseBluetoothJiaKang(app, new OnBackInterface() {
            public Object onBackData(Object o) {
                return "";
            }
        });
        // This registers BluetoothStatusChangeReceiver, which is the receiver the loop below looks
        // for.
        old.registerReceiver();
        // This marks the link as made, while no data has arrived through the callback.
        old.isConnectSuccess = true;
        TemperatureTestActivity.baseBluetooth = old;

        Intent intent = new Intent(app, AddTiWenByYouRuiEnActivity.class).putExtra("deviceType", 3);
        ActivityController<AddTiWenByYouRuiEnActivity> controller = Robolectric.buildActivity(AddTiWenByYouRuiEnActivity.class, intent).setup();
        try {
            // Setting up the screen must have replaced the static connection with a new object.
            assertNotSame(old, TemperatureTestActivity.baseBluetooth);
            // The receivers are compared by identity, so the check would pass for another instance
            // of the same receiver class.
            for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
                assertFalse("the replaced connection still listens", receiver.getBroadcastReceiver() == old.BluetoothStatusChangeReceiver);
            }
        } finally {
            controller.pause().stop().destroy();
            // The round's static connection is cleared so that later tests start without one.
            TemperatureTestActivity.closeBluetooth();
        }
    }
}
