/*
 * Wraps one Bluetooth LE GATT connection to a UART-style device and reports every outcome to the
 * rest of the app as in-process local broadcasts. The expected call order is: initialize, then
 * initUUID, then connect. After ACTION_GATT_CONNECTED, call discoverServices2. After
 * ACTION_GATT_SERVICES_DISCOVERED, call enableTXNotification. After ACTION_CHARACTER_NOTIFICATION,
 * writeRXCharacteristic sends data. Incoming notifications pass through filterData and arrive as
 * ACTION_DATA_AVAILABLE. A static list shared by every instance records each GATT handle created,
 * so that bluetoothGattClose can close all of them.
 */
package com.selrovia.hospital.activity.bluetooth.yukangandjiakangnew;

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
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.selrovia.hospital.activity.bluetooth.order.BluetoothDeviceManager;
import com.selrovia.hospital.myinterface.OnBackInterface;
import com.selrovia.hospital.util.LocalUtils;
import com.selrovia.hospital.util.LogUtil;
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.StringUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Service for managing connection and data communication with a GATT server
 * hosted on a
 * given Bluetooth LE device.
 */
public class UartServiceNew {
    private final static String TAG = "bluetoothConnect";

    /**
     * Every action below is sent as an Intent with no extras, except ACTION_DATA_AVAILABLE, which
     * carries the characteristic bytes under EXTRA_DATA; receivers must register for these exact
     * strings.
     */
    public final static String ACTION_GATT_CONNECTING = "com.nordicsemi.nrfUART.ACTION_GATT_CONNECTING";
    public final static String ACTION_GATT_CONNECTED = "com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "com.nordicsemi.nrfUART.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.nordicsemi.nrfUART.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_CHARACTER_NOTIFICATION = "com.nordicsemi.nrfUART.ACTION_NOTIFICATION_SUCCESS";
    /**
     * Sent for any connection callback whose status is not GATT_SUCCESS, whatever the new state,
     * and also when handling that callback throws.
     */
    public final static String ACTION_GATT_CONNECTED_133 = "com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED_133";

    // 重置GetService
    public final static String ACTION_GATT_RESETGETSERVICE = "com.nordicsemi.nrfUART.ACTION_GATT_RESETGETSERVICE";


    public final static String ACTION_DATA_AVAILABLE = "com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE";
    public final static String EXTRA_DATA = "com.nordicsemi.nrfUART.EXTRA_DATA";
    /**
     * Shared failure broadcast for a missing handle, service, characteristic or descriptor, and
     * for a failed descriptor write on the TX characteristic.
     */
    public final static String DEVICE_DOES_NOT_SUPPORT_UART = "com.nordicsemi.nrfUART.DEVICE_DOES_NOT_SUPPORT_UART";

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Current connection handle; null means no connection attempt is held, and most public methods
     * then return early or broadcast DEVICE_DOES_NOT_SUPPORT_UART.
     */
    private BluetoothGatt mBluetoothGatt;


    /**
     * When true, filterData drops nothing, whatever isFilter says.
     */
    private boolean isOriginalData = false;//是否输出数据
    /**
     * Chooses how filterData turns bytes into text: a String decoded with the platform default
     * charset when true, StringUtils.byteArr2HexStr when false.
     */
    private boolean isRaw = false;//是否输出原始数据
    private boolean isFilter = false;//是否过滤
    /**
     * The filter text is compared against uppercased text, so it must be given in uppercase, and
     * it must be set whenever isFilter is true.
     */
    private String filterStr = null;//过滤字符串

    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;

    /**
     * Written only by onConnectionStateChange; nothing in this class reads it to gate other calls.
     */
    private int mConnectionState = STATE_DISCONNECTED;

    /**
     * All four UUIDs stay null until initUUID runs, and the lookups in enableTXNotification,
     * enableTXIndication and writeRXCharacteristic dereference them, so initUUID must come before
     * those calls.
     */
    public UUID CCCD;
    // Nordic UART服务
    public UUID RX_SERVICE_UUID;
    // 写RX characteristic
    public UUID RX_CHAR_UUID;
    // 读写TX characteristic,描述是通过这个接收的
    public UUID TX_CHAR_UUID;

    /**
     * Set only after connectGatt yields a handle, and cleared whenever that handle is closed;
     * connect compares against it to decide whether the existing handle can be reused.
     */
    private String mBluetoothDeviceAddress;
    /**
     * Static, so it is shared across all instances; each newly created handle is appended so that
     * bluetoothGattClose can close it later.
     */
    private static List<BluetoothGatt> bluetoothGattList = new ArrayList<BluetoothGatt>();


    // 实现的回调处理函数
    //Implements callback methods for GATT events that the app cares about
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        /**
         * 连接状态改变回调
         */
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Events that arrive while no handle or address is recorded, for example after close
            // cleared them, are logged and dropped without any broadcast.
            if (mBluetoothDeviceAddress == null || mBluetoothGatt == null) {
                LogUtil.d(TAG, "mBluetoothDeviceAddress=" + mBluetoothDeviceAddress + ";mBluetoothDeviceAddress=" + mBluetoothDeviceAddress + ";mBluetoothGatt=" + mBluetoothGatt);
                LocalUtils.write(TAG, "mBluetoothDeviceAddress=" + mBluetoothDeviceAddress + ";mBluetoothDeviceAddress=" + mBluetoothDeviceAddress + ";mBluetoothGatt=" + mBluetoothGatt);
                return;
            }
            try {
                LogUtil.d(TAG, "onConnectionStateChange():newState:" + newState + "|status:" + status);
                LocalUtils.write(TAG, "onConnectionStateChange():newState:" + newState + "|status:" + status);
                //133hndle
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        mConnectionState = STATE_CONNECTED;
                        // Connecting does not start service discovery; the receiver is expected to
                        // call discoverServices2 next.
                        broadcastUpdate(ACTION_GATT_CONNECTED);
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        mConnectionState = STATE_DISCONNECTED;
                        LogUtil.i(TAG, "Disconnected from GATT server.");
                        broadcastUpdate(ACTION_GATT_DISCONNECTED);
                    }
                } else {
                    broadcastUpdate(ACTION_GATT_CONNECTED_133);
                }
            } catch (Exception e) {
                LocalUtils.write(e);
                e.printStackTrace();
                broadcastUpdate(ACTION_GATT_CONNECTED_133);
            }
        }

        /**
         * 服务发现完成后回调
         */
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            LogUtil.i(TAG, "onServicesDiscovered()");
            LocalUtils.write(TAG, "onServicesDiscovered():status:" + status);
            // A failed discovery is only logged, so listeners receive no broadcast at all in that
            // case.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                LogUtil.w(TAG, "mBluetoothGatt = " + mBluetoothGatt);
                broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
            } else {
                LogUtil.w(TAG, "onServicesDiscovered received: " + status);
            }
        }

        /**
         * 具体的特征读写
         */
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.i(TAG, "onCharacteristicRead()");
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Only successful reads are broadcast, with the characteristic's current bytes.
                broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            LogUtil.d(TAG, "onCharacteristicChanged()");
            // 过滤返回数据
            if (!filterData(characteristic)) {
                broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            LogUtil.i(TAG, "onCharacteristicWrite()");
        }

        /**
         * 通知特征写成功
         */
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            LogUtil.i(TAG, "onDescriptorWrite()");
            // Also covers descriptor writes that complete before initUUID has set TX_CHAR_UUID.
            if (descriptor == null || descriptor.getCharacteristic() == null || descriptor.getCharacteristic().getUuid() == null
                    || TX_CHAR_UUID == null) {
                return;
            }
            // Only the TX characteristic's descriptor reports here. The write made by
            // enableTXIndication targets RX_CHAR_UUID, so it produces no broadcast unless both
            // UUIDs are equal.
            if (descriptor.getCharacteristic().getUuid().toString().equals(TX_CHAR_UUID.toString())) {
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    showMessage("onDescriptorWrite failed:status:" + status);
                    judgeBluetoothGatt();
                    return;
                }
                // Completes the chain started by enableTXNotification: the CCCD write succeeded,
                // so the device can now push notifications.
                broadcastUpdate(ACTION_CHARACTER_NOTIFICATION);
            }
        }
    };

    private Context context;

    /**
     * The context is used for the system Bluetooth service, for opening GATT connections and for
     * LocalBroadcastManager.
     */
    public UartServiceNew(Context context) {
        this.context = context;
    }


    public void setOriginalData(boolean isOriginalData) {
        this.isOriginalData = isOriginalData;
    }

    public void setRaw(boolean isRaw) {
        this.isRaw = isRaw;
    }

    public void setFilter(boolean isFilter) {
        this.isFilter = isFilter;
    }

    public void setFilterStr(String filterStr) {
        this.filterStr = filterStr;
    }

    public BluetoothAdapter getmBluetoothAdapter() {
        return mBluetoothAdapter;
    }

    public BluetoothGatt getmBluetoothGatt() {
        return mBluetoothGatt;
    }

    /**
     * 初始化UUID
     * @param uuid
     */
    public void initUUID(String[] uuid){
        // A null array is logged and ignored, and the previous UUIDs stay in place.
        if (uuid == null) {
            LogUtil.d(TAG,"startService方法;uuid[]=null");
            LocalUtils.write(TAG,MyTime.getDateTime()+"startService方法;uuid[]=null");
            return;
        }
        // The order is fixed: descriptor, service, write characteristic, notify characteristic.
        // The array needs at least four valid UUID strings; otherwise indexing or UUID.fromString
        // throws partway and leaves only the earlier fields updated.
        CCCD = UUID.fromString(uuid[0]);
        // Nordic UART服务
        RX_SERVICE_UUID = UUID.fromString(uuid[1]);
        // 写RX characteristic
        RX_CHAR_UUID = UUID.fromString(uuid[2]);
        // 读写TX characteristic,描述是通过这个接收的
        TX_CHAR_UUID = UUID.fromString(uuid[3]);
        LogUtil.d(TAG,"startService方法;uuid[]=" + Arrays.toString(uuid));
        LocalUtils.write(TAG,MyTime.getDateTime()+"startService方法;uuid[]=" + Arrays.toString(uuid));
    }

    /**
     * Synchronized like connect and close, so discovery cannot start while the handle is being
     * replaced. The logged boolean only tells whether the request was started; the result arrives
     * in onServicesDiscovered.
     */
    public synchronized void discoverServices2() {
        //如果连接为null就报错
        if (mBluetoothGatt != null) {
            LogUtil.d(TAG, "Connected to GATT server.");
            LogUtil.d(TAG, "Attempting to start service discovery:" + mBluetoothGatt.discoverServices());
        } else {
            LogUtil.d(TAG, "discoverServices2-mBluetoothGatt==null");
        }
    }

    private void broadcastUpdate(final String action) {
        final Intent intent = new Intent(action);
        // LocalBroadcastManager delivers only to receivers registered in this process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 处理特征值读写和通知
     *
     * @param action
     * @param characteristic
     */
    private void broadcastUpdate(final String action, final BluetoothGattCharacteristic characteristic) {
        if (characteristic == null) {
            LogUtil.d(TAG, "characteristic=null");
            return;
        }
        final Intent intent = new Intent(action);
        // Puts the byte array held by the characteristic at callback time into the Intent.
        intent.putExtra(EXTRA_DATA, characteristic.getValue());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 过滤数据
     *
     * @param characteristic
     * @return true表示被过滤掉了，false表示没有被过滤
     */
    private boolean filterData(BluetoothGattCharacteristic characteristic) {
        // With filtering off, every notification passes through.
        if (!isFilter) {
            return false;
        }
        if (characteristic == null) {
            LogUtil.d(TAG, "characteristic=null");
            return false;
        }
        byte[] data = characteristic.getValue();
        String text = null;
        // In original-data mode no text is built and nothing is dropped.
        if (!isOriginalData) {
            if (isRaw) {
                // 是否输出原始数据
                text = new String(data);
            } else {
                // 是否输出16进制
                text = StringUtils.byteArr2HexStr(data);
            }
            text = StringUtils.getString(text);
            text = text.toUpperCase();

            // For example, with filterStr "AA", text that begins "AA" is dropped. A lowercase
            // filterStr such as "aa" never matches, because the text was uppercased on the line
            // above.
            if (text.startsWith(filterStr)) {
                LogUtil.d(TAG, "过滤：" + text);
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 蓝牙初始化
     *
     * @return true表示成功
     */
    public boolean initialize() {
        // For API level 18 and above, get a reference to BluetoothAdapter
        // through
        // BluetoothManager.
        if (mBluetoothManager == null) {
            // The manager is looked up once and reused by later calls.
            mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                LogUtil.e(TAG, "Unable to initialize BluetoothManager.");
                LocalUtils.write(TAG,"Unable to initialize BluetoothManager.");
                return false;
            }
        }

        // The adapter is fetched again on each call and is null on hardware without Bluetooth, in
        // which case every connection method here returns early.
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            LogUtil.e(TAG, "Unable to obtain a BluetoothAdapter.");
            LocalUtils.write(TAG,"Unable to obtain a BluetoothAdapter.");
            return false;
        }

        return true;
    }

    /**
     * 连接到GATT服务
     *
     * @param address
     */
    public synchronized boolean connect(final String address) {
        LogUtil.i(TAG, "address:" + StringUtils.getString(address));
        // initialize must have succeeded first; otherwise the adapter is null and the method
        // returns false.
        if (mBluetoothAdapter == null || address == null) {
            LogUtil.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            LocalUtils.write(TAG,"BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        // For the same address with a live handle, this returns true without sending a new connect
        // request; the handle's actual link state is not checked.
        if (mBluetoothDeviceAddress != null && address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null) {
            LogUtil.d(TAG, "Trying to use an existing mBluetoothGatt for connection.");
            LocalUtils.write(TAG,"Trying to use an existing mBluetoothGatt for connection.");
            return juageConnect();
        }

        try {
            LogUtil.w("deviceAddress", address);
            // getRemoteDevice throws IllegalArgumentException for a malformed address; the catch
            // below turns that into false.
            final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
            if (device == null) {
                LogUtil.w(TAG, "Device not found.  Unable to connect.");
                LocalUtils.write(TAG,"Device not found.  Unable to connect.");
                return false;
            }
            //判断是否要连接
            if (!connectGatt(context, device, mGattCallback)) {
                return false;
            }
            LogUtil.d(TAG, "Trying to create a new connection.");
            LocalUtils.write(TAG,"Trying to create a new connection.");
            // The address is recorded only once a handle exists, so a failed attempt leaves it as
            // it was.
            mBluetoothDeviceAddress = address;
            return true;
        } catch (Exception e) {
            LocalUtils.write(e);
            e.printStackTrace();
            return false;
        }

    }

    private boolean connectGatt(Context context, BluetoothDevice device, BluetoothGattCallback callback) {
        // When switching devices, the old handle is closed, removed from the shared list, and the
        // fields are cleared before a new handle is made.
        if (mBluetoothGatt != null && !device.equals(mBluetoothGatt.getDevice())) {
            mBluetoothGatt.close();
            bluetoothGattList.remove(mBluetoothGatt);
            mBluetoothDeviceAddress = null;
            mBluetoothGatt = null;
        }
        // A handle already open to this same device is kept as is, and no new connection is
        // created.
        if (mBluetoothGatt == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    // 通过反射以LE传输方式连接
                    Method connectGatt = device.getClass().getMethod("connectGatt", Context.class, boolean.class, BluetoothGattCallback.class, int.class);
                    int transport;
                    try {
                        // TRANSPORT_LE is a static field, hence getInt(null).
                        transport = device.getClass().getDeclaredField("TRANSPORT_LE").getInt(null);
                        mBluetoothGatt = (BluetoothGatt) connectGatt.invoke(device, context, false, callback, transport);
                        bluetoothGattList.add(mBluetoothGatt);
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                        // Any reflection failure returns false with mBluetoothGatt still null; the
                        // three-argument connectGatt is not tried as a fallback.
                        return false;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                        return false;
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        return false;
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                        return false;
                    }
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                    return false;
                }
            } else {
                // while mBluetoothGatt is null, connect device.
                try {
                    mBluetoothGatt = device.connectGatt(context, false, callback);
                    bluetoothGattList.add(mBluetoothGatt);
                } catch (Exception e) {
                    e.printStackTrace();
                    LocalUtils.write(e);
                    return false;
                }
            }
        }
        // True means a handle exists; the link itself is reported later through
        // onConnectionStateChange.
        return juageConnect();
    }

    private boolean juageConnect() {
        if (mBluetoothGatt != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Disconnects an existing connection or cancel a pending connection. The
     * disconnection result is reported
     * asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */
    public synchronized void disconnect() {
        LogUtil.d(TAG, "disconnect():mBluetoothAdapter=" + mBluetoothAdapter + ";mBluetoothGatt=" + mBluetoothGatt);
        LocalUtils.write(TAG,"disconnect():mBluetoothAdapter=" + mBluetoothAdapter + ";mBluetoothGatt=" + mBluetoothGatt);
        // A missing adapter is only logged; the method still goes on to check the handle.
        if (mBluetoothAdapter == null) {
            LogUtil.d(TAG, "BluetoothAdapter not initialized-disconnect()");
            LocalUtils.write(TAG,"BluetoothAdapter not initialized-disconnect()");
        }
        if (mBluetoothGatt == null) {
            LogUtil.d(TAG, "mBluetoothGatt = null-disconnect()");
            LocalUtils.write(TAG,"mBluetoothGatt = null-disconnect()");
            return;
        }
        LogUtil.d(TAG, "disconnect()");
        // Disconnecting leaves the handle open and in bluetoothGattList; close must still run to
        // release it.
        mBluetoothGatt.disconnect();
        LocalUtils.write(TAG,"disconnect()");

    }

    /**
     * After using a given BLE device, the app must call this method to ensure
     * resources are released
     * properly.
     */
    public synchronized void close() {
        close(null);
    }

    public synchronized void close(OnBackInterface obi) {
        LogUtil.d(TAG, "mBluetoothGatt closed");
        bluetoothGattClose(obi);
    }

    public synchronized void bluetoothGattClose() {
        bluetoothGattClose(null);
    }

    /**
     * Synchronized with connect, so a handle cannot be created while the list is being emptied.
     */
    public synchronized void bluetoothGattClose(OnBackInterface obi) {
        try {
            //先关所有连接
            Log.d(TAG, "bluetoothGattList=" + bluetoothGattList);
            LocalUtils.write(TAG,"bluetoothGattList=" + bluetoothGattList);
            if (bluetoothGattList != null) {
                Log.d(TAG, "bluetoothGattList.size()=" + bluetoothGattList.size());
                LocalUtils.write(TAG,"bluetoothGattList.size()=" + bluetoothGattList.size());
                // Closes every handle in the shared list, including ones opened by other
                // instances, and clears this instance's fields when the current handle is among
                // them.
                for (int i = 0; i < bluetoothGattList.size(); i++) {
                    BluetoothGatt mBluetoothGatt2 = bluetoothGattList.get(i);
                    if (mBluetoothGatt2 != null) {
                        mBluetoothGatt2.close();
                    }
                    if (mBluetoothGatt != null && mBluetoothGatt == mBluetoothGatt2){
                        mBluetoothDeviceAddress = null;
                        mBluetoothGatt = null;
                    }
                }
                bluetoothGattList.clear();
            }
            LogUtil.d(TAG, "1.bluetoothGattClose();mBluetoothGatt=" + mBluetoothGatt);
           LocalUtils.write(TAG,"1.bluetoothGattClose();mBluetoothGatt=" + mBluetoothGatt);
            // Closes a current handle that was not matched in the list.
            if (mBluetoothGatt != null) {
                mBluetoothGatt.close();
                mBluetoothDeviceAddress = null;
                mBluetoothGatt = null;
                LogUtil.d(TAG, "2.mBluetoothGatt.close();mBluetoothGatt=" + mBluetoothGatt);
            LocalUtils.write(TAG,"2.bluetoothGattClose();mBluetoothGatt=" + mBluetoothGatt);
            }
            // The callback runs only when closing finishes without an exception.
            if (obi != null) {
                obi.onBackData("");
            }
        } catch (Exception e) {
            LogUtil.d(TAG, "bluetoothGattClose()方法报错了;mBluetoothGatt=" + mBluetoothGatt);
            LocalUtils.write(TAG,"bluetoothGattClose()方法报错了;mBluetoothGatt=" + mBluetoothGatt);
            LocalUtils.write(e);
            e.printStackTrace();
        }
    }


    public void refreshDeviceCache() {
        if (mBluetoothGatt == null) {
            LogUtil.d(TAG, "refreshDeviceCache-mBluetoothGatt=" + mBluetoothGatt);
            return;
        }
        // The refresh result is only logged; without a handle nothing happens.
        LogUtil.d(TAG, BluetoothDeviceManager.refreshDeviceCache(mBluetoothGatt) + ":refreshDeviceCache;mBluetoothGatt=" + mBluetoothGatt);
    }

    /**
     * Request a read on a given {@code BluetoothGattCharacteristic}. The read
     * result is reported asynchronously
     * through the {@code BluetoothGattCallback#onCharacteristicRead(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)}
     * callback.
     *
     * @param characteristic The characteristic to read from.
     */
    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            LogUtil.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        // The result arrives through onCharacteristicRead and, on success, is broadcast as
        // ACTION_DATA_AVAILABLE.
        mBluetoothGatt.readCharacteristic(characteristic);
    }

    /**
     * 开启接受数据
     */
    public void enableTXNotification() {

        /**
         * Tx Service 监听，实际就是源Tx 特征
         */
        if (mBluetoothGatt == null) {
            showMessage("enableTXNotification方法中mBluetoothGatt=" + mBluetoothGatt);
            judgeBluetoothGatt();
            return;
        }
        BluetoothGattCharacteristic tX = null;
        BluetoothGattService rxService = null;
        services:
        for (BluetoothGattService b : mBluetoothGatt.getServices()) {
            if (b == null) {
                continue;
            }
            showMessage("enableTXNotification:b-" + b.getUuid().toString());
            //判断是否等于rx的uuid
            if (b.getUuid().toString().equals(RX_SERVICE_UUID.toString())) {
                rxService = b;
                //再循环找TX_CHAR_UUID
                for (BluetoothGattCharacteristic c : rxService.getCharacteristics()) {
                    if (c == null) {
                        continue;
                    }
                    showMessage("enableTXNotification:bc-" + c.getUuid().toString());
                    if (c.getUuid().toString().equals(TX_CHAR_UUID.toString())) {
                        tX = c;
                        break services;
                    }
                }
            }

        }
        // A null rxService means no service with that UUID exists. A non-null rxService with a
        // null tX means the service exists but lacks the characteristic. Both cases broadcast
        // DEVICE_DOES_NOT_SUPPORT_UART.
        if (rxService == null) {
            showMessage("Rx service not found!");
            //提示找不到服务

            judgeBluetoothGatt();
            return;
        }
        if (tX == null) {
            showMessage("Tx charateristic not found!");
            //提示找不到服务

            judgeBluetoothGatt();
            return;
        }
        // Enables notification delivery locally only; the device starts sending after the CCCD
        // write below.
        mBluetoothGatt.setCharacteristicNotification(tX, true);
        BluetoothGattDescriptor descriptor = tX.getDescriptor(CCCD);

        //能否创建描述
        if (descriptor == null) {
            showMessage("descriptor charateristic not found!");
            judgeBluetoothGatt();
            return;
        }
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

        // The boolean result is not checked; the outcome is reported only through
        // onDescriptorWrite.
        mBluetoothGatt.writeDescriptor(descriptor);
    }

    public void enableTXIndication() {
        if (mBluetoothGatt == null) {
            showMessage("enableTXIndication方法中mBluetoothGatt=" + mBluetoothGatt);
            judgeBluetoothGatt();
            return;
        }

        // Uses the direct getService lookup instead of a scan. Failures broadcast
        // DEVICE_DOES_NOT_SUPPORT_UART directly rather than through judgeBluetoothGatt.
        BluetoothGattService RxService = mBluetoothGatt.getService(RX_SERVICE_UUID);
        showMessage("mBluetoothGatt=" + mBluetoothGatt);
        if (RxService == null) {
            showMessage("Rx service not found!");
            broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
            return;
        }
        // The characteristic subscribed here is the one named by RX_CHAR_UUID.
        BluetoothGattCharacteristic TxChar = RxService.getCharacteristic(RX_CHAR_UUID);
        if (TxChar == null) {
            showMessage("Rx charateristic not found!");
            broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
            return;
        }
        mBluetoothGatt.setCharacteristicNotification(TxChar, true);

        BluetoothGattDescriptor descriptor = TxChar.getDescriptor(CCCD);
        if (descriptor == null) {
            showMessage("descriptor charateristic not found!");
            broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
            return;
        }
        // Requests indications, which the device must acknowledge, instead of notifications.
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        mBluetoothGatt.writeDescriptor(descriptor);

    }

    /**
     * 发送数据
     *
     * @param value
     */
    public void writeRXCharacteristic(byte[] value) {
        if (mBluetoothGatt == null) {
            showMessage("writeRXCharacteristic方法中mBluetoothGatt=" + mBluetoothGatt);
            judgeBluetoothGatt();
            return;
        }
        BluetoothGattCharacteristic RxChar = null;
        BluetoothGattService RxService = null;
        services:
        for (BluetoothGattService b : mBluetoothGatt.getServices()) {
            if (b == null) {
                continue;
            }
            showMessage("writeRXCharacteristic:b-" + b.getUuid().toString());
            //判断是否等于rx的uuid
            if (b.getUuid().toString().equals(RX_SERVICE_UUID.toString())) {
                RxService = b;
                //再循环找RX_CHAR_UUID
                for (BluetoothGattCharacteristic c : RxService.getCharacteristics()) {
                    if (c == null) {
                        continue;
                    }
                    showMessage("writeRXCharacteristic:bc-" + c.getUuid().toString());
                    if (c.getUuid().toString().equals(RX_CHAR_UUID.toString())) {
                        RxChar = c;
                        break services;
                    }
                }
            }

        }
        showMessage("showMessage打印的writeRXCharacteristic中的mBluetoothGatt=" + mBluetoothGatt);
        if (RxService == null) {
            showMessage("Rx service not found!");
            judgeBluetoothGatt();
            return;
        }
        if (RxChar == null) {
            showMessage("Rx charateristic not found!");
            judgeBluetoothGatt();
            return;
        }
        // Stores the bytes on the characteristic and writes them without requesting a response.
        // The logged boolean only tells whether the write was queued.
        RxChar.setValue(value);
        RxChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        LogUtil.d(TAG, "write TXchar - status=" + mBluetoothGatt.writeCharacteristic(RxChar));
    }

    /**
     * 打印并记录日志
     */
    private void showMessage(String s) {
        LogUtil.e(TAG, s);
        LocalUtils.write(TAG,s);

    }

    /**
     * 通知设备不支持UART
     */
    private void judgeBluetoothGatt() {
        LogUtil.d(TAG, "judgeBluetoothGatt()");
        LocalUtils.write(TAG,"judgeBluetoothGatt()");
        // Only broadcasts DEVICE_DOES_NOT_SUPPORT_UART; it does not disconnect or close anything.
        broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
    }

    private void resetGetService() {
        // Starts a new discovery before announcing the reset.
        discoverServices();
        LogUtil.d(TAG, "resetGetService()");
        LocalUtils.write(TAG,"resetGetService()");

        broadcastUpdate(ACTION_GATT_RESETGETSERVICE);
    }

    private void discoverServices() {
        if (mBluetoothGatt != null) {
            LogUtil.i(TAG, "Attempting to start service discovery:" + mBluetoothGatt.discoverServices());
        }
    }

    /**
     * 移除所有连接过的设备
     */
    public void removeAllDevice() {
        LocalUtils.removeAllDevice(mBluetoothAdapter);
    }

    /**
     * 配对
     */
    public void createBond(String	address) {
        if (!StringUtils.getString(address ).equals("")) {
            LocalUtils.write(TAG, "createBond蓝牙地址:" + address);
            LocalUtils.createBond(StringUtils.getString(address));
        }
    }
    public void createBond() {
        if (!StringUtils.getString(mBluetoothDeviceAddress).equals("")) {
            LocalUtils.write(TAG, "createBond蓝牙地址:" + mBluetoothDeviceAddress);
            LocalUtils.createBond(StringUtils.getString(mBluetoothDeviceAddress));
        }
    }

    /**
     * 获取连接的通讯服务
     *
     * @return
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        // Returns null when there is no handle, and an empty list while discovery has not yet
        // completed.
        if (mBluetoothGatt == null)
            return null;
        return mBluetoothGatt.getServices();
    }
    /**
     * 手机蓝牙是否打开
     *
     * @return
     */
    public boolean isEnabled() {
        // Also false when initialize has not run, because the adapter is still null.
        boolean isEnabled = false;
        if (mBluetoothAdapter != null) {
            isEnabled = mBluetoothAdapter.isEnabled();
        }
        LogUtil.d(TAG, "isEnabled()蓝牙是否打开:" + isEnabled + ";mBluetoothAdapter="
                + mBluetoothAdapter);
        LocalUtils.write(TAG, "isEnabled()蓝牙是否打开:" + isEnabled + ";mBluetoothAdapter="
                + mBluetoothAdapter);
        return isEnabled;
    }

    public void openBlueTooth() {
        boolean isOpen = false;
        if (mBluetoothAdapter != null) {
            // enable() returns whether switching on started; the adapter becomes enabled later,
            // and only the return value is logged.
            isOpen = mBluetoothAdapter.enable();
        }
        LogUtil.d(TAG, "openBlueTooth()是否成功:" + isOpen + ";mBluetoothAdapter="
                + mBluetoothAdapter);
        LocalUtils.write(TAG, "openBlueTooth()是否成功:" + isOpen + ";mBluetoothAdapter="
                + mBluetoothAdapter);
    }

    public void closeBlueTooth() {
        boolean isClose = false;
        if (mBluetoothAdapter != null) {
            // disable() returns whether switching off started; nothing here waits for the adapter
            // to actually turn off.
            isClose = mBluetoothAdapter.disable();
        }
        LogUtil.d(TAG, "closeBlueTooth()是否成功:" + isClose + ";mBluetoothAdapter="
                + mBluetoothAdapter);
        LocalUtils.write(TAG, "closeBlueTooth()是否成功:" + isClose + ";mBluetoothAdapter="
                + mBluetoothAdapter);
    }


}
