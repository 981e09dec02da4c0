/*
 * On an xxhdpi screen drawn at a phone's size, a glucose meter is paired by taps and then opened
 * on the measuring screen. The search button starts an LE scan. Once a scan callback exists, the
 * test reports a TD4255 meter to it. The meter's row moves from the found list to the paired list
 * when its pair button is tapped, and a second report of the same meter must not bring it back to
 * the found list. Tapping the paired row's sync button starts AddSugarByTaidocUnderV17New, which
 * must show the paired device. The helper row redraws the screen before each lookup, so it only
 * sees rows that are laid out.
 */
package com.selrovia.hospital.activity.bluetooth;

import static com.selrovia.hospital.WardTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;
import com.selrovia.hospital.activity.bluetooth.yukangandjiakangnew.AddSugarByTaidocUnderV17New;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;

/** Pairing a meter on the device screen by finger on a 1080x1920 phone, and the meter screen finding it again. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceScanActivityTest {

    /**
     * The shared rule from WardTestSupport that handles the screens this test builds.
     */
    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    @Test
    public void pairedMeterIsFoundByTheMeasuringScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The scan and connect permissions are granted along with the location ones, so the scan
        // can start on either permission model.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        // The GPS provider is reported as on, so a location check before scanning passes.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        DeviceScanActivity scan = Robolectric.buildActivity(DeviceScanActivity.class).setup().get();
        WardTestSupport.drawPhone(scan, "device_scan");
        // Tapping the button by its position, as a finger would, starts the scan.
        WardTestSupport.tap(scan.findViewById(R.id.btn_right)); // 搜索

        // The Bluetooth stack reports a TaiDoc TD4255 glucose meter to the running LE scan.
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The scan starts asynchronously, so the test idles until a callback is registered.
        // Without this wait the iterator below would be empty and next() would throw.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty();
            }
        });
        // The device comes from the adapter's address, which is also the text the lists show in
        // tv_device_address.
        BluetoothDevice meter = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(meter).setName("TD4255-A1");
        ScanCallback callback = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        // The ScanResult is built with no scan record, an RSSI of -50 and a timestamp of 0, and
        // only the device matters to the lists.
        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(meter, null, -50, 0));

        // The user pairs it from the found list; the paired list then offers 同步序号.
        View found = item(scan, R.id.list2, meter.getAddress());
        WardTestSupport.tap(found.findViewById(R.id.bt_pair)); // 配对
        // The lookup redraws the screen, so the pair tap has taken effect before the paired list
        // is searched.
        View paired = item(scan, R.id.list1, meter.getAddress());
        WardTestSupport.drawPhone(scan, "device_scan_paired");
        // 480 px is a quarter of the 1920 px screen height, so at least four paired rows fit.
        assertTrue(paired.getHeight() + " px the paired meter's row", paired.getHeight() <= 480);
        // The same meter is reported again after pairing, as a continuing scan would do.
        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(meter, null, -50, 0));
        assertNull("a paired meter found again stays out of the found list",
                row(scan, R.id.list2, meter.getAddress()));
        // The row is fetched again after the redraw inside row(), because the earlier view may
        // have been rebound or detached.
        paired = item(scan, R.id.list1, meter.getAddress());
        WardTestSupport.tap(paired.findViewById(R.id.bt_time)); // 同步序号

        // This is the intent that the sync tap started, or null, in which case the next line
        // throws.
        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(AddSugarByTaidocUnderV17New.class.getName(), next.getComponent().getClassName());
        AddSugarByTaidocUnderV17New meterScreen = Robolectric.buildActivity(AddSugarByTaidocUnderV17New.class, next).setup().get();
        String shown = ((TextView) meterScreen.findViewById(R.id.zhushi)).getText().toString();
        // The expected text shows the address without its colons after the model, so
        // 00:11:22:33:44:55 becomes 001122334455.
        assertTrue(shown, shown.startsWith("配对设备：TD4255-001122334455"));
    }

    /**
     * This is row(), but it fails the test when the address is not in the list.
     */
    private static View item(DeviceScanActivity scan, int list, String address) throws Exception {
        View row = row(scan, list, address);
        assertNotNull("no row for " + address, row);
        return row;
    }

    /** The row of the list that shows the address, or null, once the screen is laid out as a phone shows it. */
    private static View row(DeviceScanActivity scan, int id, String address) throws Exception {
        // RecyclerView only creates rows during layout, so the screen is drawn again first. A row
        // that does not fit on screen is not a child and gives null.
        WardTestSupport.drawPhone(scan, "device_scan");
        RecyclerView list = (RecyclerView) scan.findViewById(id);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Every child is assumed to have a tv_device_address text view, and a row without one
            // would throw.
            if (address.equals(((TextView) row.findViewById(R.id.tv_device_address)).getText().toString())) {
                return row;
            }
        }
        return null;
    }
}
