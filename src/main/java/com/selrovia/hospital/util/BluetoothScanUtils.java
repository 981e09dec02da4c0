/*
 * Holds the platform BluetoothLeScanner taken from an adapter and starts or stops scans with a
 * given ScanCallback. On API levels below 21, or when the adapter is null, no scanner is fetched.
 * getBluetoothLeScanner then returns null, and startScan and stopScan do nothing.
 */
package com.selrovia.hospital.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.content.Context;

public class BluetoothScanUtils {

    BluetoothLeScanner bluetoothLeScanner;

    public BluetoothScanUtils(Context context, BluetoothAdapter mBluetoothAdapter) {
        getBluetoothLeScanner(context, mBluetoothAdapter);
    }

    /**
     * Fetches the scanner once and caches it; if the adapter returns null, the field stays null
     * and a later call tries again.
     */
    public BluetoothLeScanner getBluetoothLeScanner(Context context, BluetoothAdapter mBluetoothAdapter) {
        if (SystemUtil.isVersion21Up() && mBluetoothAdapter != null) {
            if (bluetoothLeScanner == null) {
                bluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
            }
            return bluetoothLeScanner;
        }
        return null;
    }

    /**
     * Silently does nothing when no scanner was obtained.
     */
    public void startScan(ScanCallback mScanCallback) {
        if (bluetoothLeScanner == null) {
            return;
        }
        bluetoothLeScanner.startScan(mScanCallback);
    }

    public void stopScan(ScanCallback mScanCallback) {
        if (bluetoothLeScanner == null) {
            return;
        }
        bluetoothLeScanner.stopScan(mScanCallback);
    }
}
