/*
 * Holds one BluetoothGatt reference for a bound screen. A caller sets the UUIDs with initUUID,
 * binds through LocalBinder, calls initialize to get the adapter, then calls connect. The GATT
 * callback turns connection, discovery and data events into local broadcasts, and starts service
 * discovery itself once connected. After ACTION_GATT_SERVICES_DISCOVERED the caller can enable TX
 * notifications and write to RX. Both look the characteristic up in the UART service and broadcast
 * DEVICE_DOES_NOT_SUPPORT_UART when it is absent. disconnect keeps the GATT for a reconnect, while
 * close releases it; scanning, bonding and radio switching are thin adapter wrappers.
 */
package com.selrovia.hospital.activity.bluetooth.yukangandjiakang;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.selrovia.hospital.activity.bluetooth.order.BluetoothDeviceManager;
import com.selrovia.hospital.activity.bluetooth.taidoc.MyBluetoothLeScanner;
import com.selrovia.hospital.myinterface.OnBackInterface;
import com.selrovia.hospital.util.LocalUtils;
import com.selrovia.hospital.util.LogUtil;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.SystemUtil;

import java.util.Arrays;
import java.util.UUID;

/**
 * Bound service for the connection and data exchange with the GATT server of one Bluetooth LE
 * meter (the UART profile), after UartServiceNew. Events reach the screens as LocalBroadcastManager
 * broadcasts with the com.nordicsemi.nrfUART.* actions; received data travels as byte[] under
 * EXTRA_DATA. Service discovery starts by itself once connected.
 */
public class UartService extends Service {
    private final static String TAG = "bluetoothConnect";

    public final static String ACTION_GATT_CONNECTING = "com.nordicsemi.nrfUART.ACTION_GATT_CONNECTING";
    public final static String ACTION_GATT_CONNECTED = "com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "com.nordicsemi.nrfUART.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.nordicsemi.nrfUART.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_GATT_CONNECTED_133 = "com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED_133";
    public final static String ACTION_DATA_AVAILABLE = "com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE";
    public final static String EXTRA_DATA = "com.nordicsemi.nrfUART.EXTRA_DATA";
    public final static String DEVICE_DOES_NOT_SUPPORT_UART = "com.nordicsemi.nrfUART.DEVICE_DOES_NOT_SUPPORT_UART";

    /**
     * Set by initUUID before a screen binds: the CCCD descriptor, the UART service, the write (RX)
     * and the notify (TX) characteristic.
     */
    public static UUID CCCD;
    public static UUID RX_SERVICE_UUID;
    public static UUID RX_CHAR_UUID;
    public static UUID TX_CHAR_UUID;

    /**
     * Fetched once by initialize and kept; the adapter below is read again on every initialize
     * call.
     */
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * The current connection object: null until connect obtains one and again after close.
     */
    private BluetoothGatt mBluetoothGatt;
    /**
     * Address that mBluetoothGatt belongs to. connect compares against it to decide whether to
     * reuse the GATT, and close clears it.
     */
    private String mBluetoothDeviceAddress;
    /**
     * Stays null below API 21, because initBluetoothLeScanner creates it only on 21 and up.
     */
    private MyBluetoothLeScanner bluetoothLeScanner;

    /**
     * Lets in-process screens get this very service instance from onServiceConnected and call its
     * methods directly.
     */
    private final IBinder mBinder = new LocalBinder();

    public class LocalBinder extends Binder {
        public UartService getService() {
            return UartService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * LocalBroadcastManager delivers the broadcasts sent from these callbacks to receivers on the
     * main thread.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            LogUtil.d(TAG, "onConnectionStateChange():newState:" + newState + "|status:" + status);
            LocalUtils.write(TAG, "onConnectionStateChange():newState:" + newState + "|status:" + status);
            // Any non-success status is reported as ACTION_GATT_CONNECTED_133 before newState is
            // looked at. A failed connect and a failed disconnect both end here, and neither
            // CONNECTED nor DISCONNECTED is sent for them.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(ACTION_GATT_CONNECTED_133);
            } else if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcastUpdate(ACTION_GATT_CONNECTED);
                // Discovery is started here, so receivers of ACTION_GATT_CONNECTED need not start
                // it. Only the boolean returned by the request is logged; the outcome arrives in
                // onServicesDiscovered.
                LogUtil.i(TAG, "Attempting to start service discovery:" + gatt.discoverServices());
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                broadcastUpdate(ACTION_GATT_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            LocalUtils.write(TAG, "onServicesDiscovered():status:" + status);
            // A failed discovery broadcasts nothing and is only written to the log file.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Reads are forwarded only on success, while notifications below are always forwarded.
            // Both go out as the same ACTION_DATA_AVAILABLE, so a receiver cannot tell a read from
            // a notification.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
        }
    };

    /**
     * 初始化UUID: uuid[0] CCCD, [1] service, [2] write (RX), [3] notify (TX), in UUID text form.
     */
    public static void initUUID(String... uuid) {
        // A null array or fewer than four strings leaves the previous UUIDs in place and only logs
        // them. Extra strings beyond four are ignored.
        if (uuid == null || uuid.length < 4) {
            LocalUtils.write(TAG, "initUUID:uuid[]=" + Arrays.toString(uuid));
            return;
        }
        // UUID.fromString throws IllegalArgumentException on malformed text. Fields assigned
        // before the bad string keep their new values.
        CCCD = UUID.fromString(uuid[0]);
        RX_SERVICE_UUID = UUID.fromString(uuid[1]);
        RX_CHAR_UUID = UUID.fromString(uuid[2]);
        TX_CHAR_UUID = UUID.fromString(uuid[3]);
        LocalUtils.write(TAG, "initUUID:uuid[]=" + Arrays.toString(uuid));
    }

    private void broadcastUpdate(final String action) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
    }

    private void broadcastUpdate(final String action, final BluetoothGattCharacteristic characteristic) {
        final Intent intent = new Intent(action);
        // Carries whatever value the characteristic holds when the callback runs, as a byte[]
        // under EXTRA_DATA.
        intent.putExtra(EXTRA_DATA, characteristic.getValue());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * 蓝牙初始化
     *
     * @return true表示成功
     */
    public boolean initialize() {
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                LocalUtils.write(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }
        // Re-read on each call, so a second initialize refreshes the adapter from the kept
        // manager.
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            LocalUtils.write(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        return true;
    }

    /**
     * From API 21 scanLeDevice21Up hands each named device it finds to onBackInterface. Below that,
     * scanLeDevice runs a classic discovery, whose results arrive as BluetoothDevice.ACTION_FOUND.
     */
    public void initBluetoothLeScanner(OnBackInterface onBackInterface) {
        // On API 21 and up the scanner is created once, with the first interface; later calls only
        // swap its interface. Below 21 nothing is created, so scanLeDevice21Up returns without
        // scanning.
        if (SystemUtil.isVersion21Up() && bluetoothLeScanner == null) {
            bluetoothLeScanner = new MyBluetoothLeScanner(onBackInterface);
        } else if (bluetoothLeScanner != null) {
            bluetoothLeScanner.setOnBackInterface(onBackInterface);
        }
    }

    public void scanLeDevice(boolean enable) {
        LocalUtils.write(TAG, "scanLeDevice:" + enable);
        if (mBluetoothAdapter == null) {
            return;
        }
        if (enable) {
            // Discovery is started only when not already running and cancelled only when running,
            // so repeated calls do not restart it.
            if (!mBluetoothAdapter.isDiscovering()) {
                mBluetoothAdapter.startDiscovery();
            }
        } else if (mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }
    }

    public void scanLeDevice21Up(boolean enable) {
        LocalUtils.write(TAG, "scanLeDevice21Up:" + enable + ";bluetoothLeScanner=" + bluetoothLeScanner);
        if (mBluetoothAdapter == null || bluetoothLeScanner == null) {
            return;
        }
        if (enable) {
            bluetoothLeScanner.startScan(mBluetoothAdapter);
        } else {
            bluetoothLeScanner.stopScan(mBluetoothAdapter);
        }
    }

    /**
     * 连接到GATT服务. A repeat call for the same address reuses the GATT it holds.
     */
    public synchronized boolean connect(final String address) {
        // initialize must have succeeded first; otherwise mBluetoothAdapter is null and the call
        // fails at once.
        if (mBluetoothAdapter == null || address == null) {
            LocalUtils.write(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        // Same address and a GATT not yet closed: the existing object reconnects. Its connect()
        // result is returned and no ACTION_GATT_CONNECTING is sent on this path.
        if (address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null) {
            LocalUtils.write(TAG, "Trying to use an existing mBluetoothGatt for connection.");
            return mBluetoothGatt.connect();
        }
        try {
            // getRemoteDevice throws IllegalArgumentException for a malformed address; the catch
            // turns that into false.
            final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
            // autoConnect false asks for a direct connection attempt, and every state change
            // arrives in mGattCallback.
            mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        } catch (Exception e) {
            LocalUtils.write(e);
            return false;
        }
        if (mBluetoothGatt == null) {
            return false;
        }
        // Recorded only once a GATT exists, so a failed attempt never makes the next call reuse a
        // stale object.
        mBluetoothDeviceAddress = address;
        broadcastUpdate(ACTION_GATT_CONNECTING);
        return true;
    }

    /**
     * Only drops the link. mBluetoothGatt and the address stay, so connect with the same address
     * reconnects through the kept object.
     */
    public synchronized void disconnect() {
        LocalUtils.write(TAG, "disconnect():mBluetoothGatt=" + mBluetoothGatt);
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
        }
    }

    public synchronized void close() {
        close(null);
    }

    /**
     * Releases the GATT; obi is called back once it is closed.
     */
    public synchronized void close(OnBackInterface obi) {
        LocalUtils.write(TAG, "close():mBluetoothGatt=" + mBluetoothGatt);
        // After close the object cannot be used again, so it is nulled. A later connect then
        // builds a new GATT, and findCharacteristic reports nothing found.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        // Cleared even when no GATT was held, so the next connect never takes the reuse path.
        mBluetoothDeviceAddress = null;
        if (obi != null) {
            // Called back synchronously with an empty string, only after the GATT is released.
            obi.onBackData("");
        }
    }

    public void refreshDeviceCache() {
        if (mBluetoothGatt != null) {
            // The boolean that BluetoothDeviceManager returns is only logged.
            LogUtil.d(TAG, BluetoothDeviceManager.refreshDeviceCache(mBluetoothGatt) + ":refreshDeviceCache");
        }
    }

    /**
     * 开启接受数据: notifications of the TX characteristic, enabled through its CCCD.
     */
    public void enableTXNotification() {
        BluetoothGattCharacteristic tX = findCharacteristic(TX_CHAR_UUID);
        // A non-null result implies that mBluetoothGatt was non-null during the lookup, which the
        // calls below rely on.
        if (tX == null) {
            return;
        }
        // This only enables notifications locally. The meter starts sending them after the CCCD
        // descriptor write below.
        mBluetoothGatt.setCharacteristicNotification(tX, true);
        BluetoothGattDescriptor descriptor = tX.getDescriptor(CCCD);
        if (descriptor == null) {
            showMessage("descriptor charateristic not found!");
            broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
            return;
        }
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        // The write is asynchronous. onDescriptorWrite is not overridden here, so its outcome is
        // not broadcast.
        mBluetoothGatt.writeDescriptor(descriptor);
    }

    /**
     * 发送数据 to the RX characteristic, without response.
     */
    public void writeRXCharacteristic(byte[] value) {
        BluetoothGattCharacteristic rxChar = findCharacteristic(RX_CHAR_UUID);
        if (rxChar == null) {
            return;
        }
        rxChar.setValue(value);
        // With no-response writes the meter sends no acknowledgement, and the logged boolean only
        // says whether the write was queued.
        rxChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        LogUtil.d(TAG, "write TXchar - status=" + mBluetoothGatt.writeCharacteristic(rxChar));
    }

    /**
     * The characteristic uuid of the UART service, or null after DEVICE_DOES_NOT_SUPPORT_UART has
     * been broadcast.
     */
    private BluetoothGattCharacteristic findCharacteristic(UUID uuid) {
        // Any missing link in the chain gives null: no GATT, no service UUID set, service not
        // discovered, null uuid or characteristic absent. That null leads to one log entry and one
        // DEVICE_DOES_NOT_SUPPORT_UART broadcast per call.
        BluetoothGattService rxService = mBluetoothGatt == null || RX_SERVICE_UUID == null ? null
                : mBluetoothGatt.getService(RX_SERVICE_UUID);
        BluetoothGattCharacteristic characteristic = rxService == null || uuid == null ? null
                : rxService.getCharacteristic(uuid);
        if (characteristic == null) {
            showMessage("UART service or characteristic not found;mBluetoothGatt=" + mBluetoothGatt);
            broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
        }
        return characteristic;
    }

    private void showMessage(String s) {
        LogUtil.e(TAG, s);
        LocalUtils.write(TAG, s);
    }

    /**
     * 配对
     */
    public void createBond(String address) {
        // Only an address that StringUtils.getString does not turn into "" is logged and handed to
        // LocalUtils.createBond.
        if (!StringUtils.getString(address).equals("")) {
            LocalUtils.write(TAG, "createBond蓝牙地址:" + address);
            LocalUtils.createBond(address);
        }
    }

    /**
     * 手机蓝牙是否打开
     */
    public boolean isEnabled() {
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    public void openBlueTooth() {
        if (mBluetoothAdapter != null) {
            // enable() returns whether switching on could start, not whether the radio is on yet;
            // the result is only logged.
            LocalUtils.write(TAG, "openBlueTooth()是否成功:" + mBluetoothAdapter.enable());
        }
    }

    public void closeBlueTooth() {
        if (mBluetoothAdapter != null) {
            LocalUtils.write(TAG, "closeBlueTooth()是否成功:" + mBluetoothAdapter.disable());
        }
    }
}
