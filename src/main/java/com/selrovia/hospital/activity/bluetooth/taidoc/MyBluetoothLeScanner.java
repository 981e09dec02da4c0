/*
 * Wraps the Android BLE scanner so that scans are started and stopped on a background thread, and
 * each named device found is passed to an OnBackInterface listener. startScan and stopScan both
 * hand their work to one static single-thread executor and both use the same MYScanCallback
 * instance, which is what lets stopScan end the scan that startScan began. The listener can be
 * given in the constructor or later through the setter, and the callback reads the field at each
 * result.
 */
package com.selrovia.hospital.activity.bluetooth.taidoc;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.util.Log;

import com.selrovia.hospital.myinterface.OnBackInterface;
import com.selrovia.hospital.util.LocalUtils;
import com.selrovia.hospital.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyBluetoothLeScanner {
    /**
     * An empty filter list applies no filtering, so every advertising device in range is reported
     * to the callback.
     */
    private List<ScanFilter> mFilters;
    private ScanSettings mSettings;
    /**
     * Created once per scanner and never replaced. Android identifies a running scan by its
     * callback object, so stopScan must pass this same instance to stop it.
     */
    private MYScanCallback scanCallback = new MYScanCallback();
    /**
     * Static, so every scanner instance queues its start and stop requests on this one thread.
     */
    private static final ExecutorService SCAN_EXECUTOR = Executors.newSingleThreadExecutor();
    private OnBackInterface onBackInterface;

    public void setOnBackInterface(OnBackInterface onBackInterface) {
        this.onBackInterface = onBackInterface;
    }

    public MyBluetoothLeScanner() {
        mFilters = new ArrayList<>();
        // Low-latency mode scans most often and finds devices fastest, at the cost of more
        // battery.
        mSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
    }

    public MyBluetoothLeScanner(OnBackInterface backInterface) {
        this.onBackInterface = backInterface;
        mFilters = new ArrayList<>();
        mSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
    }

    public void startScan(final BluetoothAdapter mBluetoothAdapter) {
        Log.d("bluetoothConnect", "SystemUtil.isVersion21Up()=" + SystemUtil.isVersion21Up() + ";scanCallback=" + scanCallback + ";mBluetoothAdapter=" + mBluetoothAdapter);
        LocalUtils.write("bluetoothConnect", "SystemUtil.isVersion21Up()=" + SystemUtil.isVersion21Up() + ";scanCallback=" + scanCallback + ";mBluetoothAdapter=" + mBluetoothAdapter);
        // When any check fails, the request is only logged and nothing is scheduled, so the caller
        // gets no sign that scanning did not start.
        if (SystemUtil.isVersion21Up() && scanCallback != null && mBluetoothAdapter != null) {
           // Start and stop run in the order they are called, on one shared background thread.
           SCAN_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    // The scanner is looked up inside the task, when it runs.
                    // getBluetoothLeScanner returns null while Bluetooth is off, and then the scan
                    // is skipped without notice.
                    BluetoothLeScanner mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
                    if (mBluetoothLeScanner != null) {
                        mBluetoothLeScanner.startScan(mFilters, mSettings, scanCallback);
                    }
                }
            });
        }
    }

    //停止扫描
    public void stopScan(final BluetoothAdapter mBluetoothAdapter) {
        Log.d("bluetoothConnect", "SystemUtil.isVersion21Up()=" + SystemUtil.isVersion21Up() + ";scanCallback=" + scanCallback + ";mBluetoothAdapter=" + mBluetoothAdapter);
        LocalUtils.write("bluetoothConnect", "SystemUtil.isVersion21Up()=" + SystemUtil.isVersion21Up() + ";scanCallback=" + scanCallback + ";mBluetoothAdapter=" + mBluetoothAdapter);
        if (SystemUtil.isVersion21Up() && scanCallback != null && mBluetoothAdapter != null) {
            SCAN_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    BluetoothLeScanner mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
                    if (mBluetoothLeScanner != null) {
                        mBluetoothLeScanner.stopScan(scanCallback);
                    }
                }
            });
        }
    }

    /**
     * 出来的扫描到蓝牙设备程序做的操作
     **/
    class MYScanCallback extends ScanCallback {

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            // Devices whose name is null are dropped. Repeated advertisements from one device are
            // not filtered, so the listener can receive the same device many times.
            BluetoothDevice bluetoothDevice = result.getDevice();
            if (bluetoothDevice != null) {
                if (bluetoothDevice.getName() != null) {
                    if (onBackInterface != null) {
                        onBackInterface.onBackData(bluetoothDevice);
                    }
                }
            }
        }
    }
}
