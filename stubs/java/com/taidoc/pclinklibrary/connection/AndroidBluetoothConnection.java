// Stand-in for the TaiDoc PCLink library: the BLE link to a meter. No radio: the meter is the one a run or test puts in range with MeterManager.setMeterInRange.
package com.taidoc.pclinklibrary.connection;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.os.Handler;

import com.taidoc.pclinklibrary.meter.util.MeterManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AndroidBluetoothConnection {
    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    /**
     * Messages to the handler have what MESSAGE_STATE_CHANGE and one of these in arg1.
     */
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int STATE_CONNECTED_METER = 4;
    public static final int STATE_SCANED_DEVICE = 6;

    public interface LeConnectedListener {
        void onConnectionTimeout();

        void onCharacteristicChanged_Notify(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

        void onConnectionStateChange_Disconnect(BluetoothGatt gatt, int status, int newState);

        void onDescriptorWrite_Complete(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status);

        void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
    }

    private final Handler handler;
    private final List<String> pairedAddresses = new ArrayList<String>();
    private volatile int state = STATE_NONE;
    private LeConnectedListener leConnectedListener;
    private String connectedDeviceAddress;

    public AndroidBluetoothConnection(Handler handler) {
        this.handler = handler;
    }

    /**
     * Reads the addresses under the keys "BLE_PAIRED_METER_ADDR_0" .. count - 1.
     */
    public void updatePairedList(Map<String, String> pairedDevInfo, int count) {
        pairedAddresses.clear();
        for (int i = 0; i < count; i++) {
            String address = pairedDevInfo.get("BLE_PAIRED_METER_ADDR_" + i);
            if (address != null) {
                pairedAddresses.add(address);
            }
        }
    }

    public void setLeConnectedListener(LeConnectedListener listener) {
        this.leConnectedListener = listener;
    }

    public int getState() {
        return state;
    }

    /**
     * Scans for the paired meter. When a meter is in range the handler gets STATE_SCANED_DEVICE and
     * getConnectedDeviceAddress names the paired address.
     */
    public void LeListen() {
        state = STATE_LISTEN;
        if (MeterManager.getMeterInRange() != null && !pairedAddresses.isEmpty()) {
            connectedDeviceAddress = pairedAddresses.get(0);
            handler.obtainMessage(MESSAGE_STATE_CHANGE, STATE_SCANED_DEVICE, 0).sendToTarget();
        }
    }

    public String getConnectedDeviceAddress() {
        return connectedDeviceAddress;
    }

    /**
     * Links to the meter in range and lets it push its data (onCharacteristicChanged_Notify with no
     * gatt). Without a meter in range the listener gets onConnectionTimeout.
     */
    public void LeConnect(Context context, BluetoothDevice device) {
        state = STATE_CONNECTING;
        LeConnectedListener listener = leConnectedListener;
        if (MeterManager.getMeterInRange() == null) {
            state = STATE_NONE;
            if (listener != null) {
                listener.onConnectionTimeout();
            }
            return;
        }
        LeConnected(device);
        if (listener != null) {
            listener.onCharacteristicChanged_Notify(null, null);
        }
    }

    public void LeConnected(BluetoothDevice device) {
        if (device != null) {
            connectedDeviceAddress = device.getAddress();
        }
        state = STATE_CONNECTED;
        handler.obtainMessage(MESSAGE_STATE_CHANGE, STATE_CONNECTED_METER, 0).sendToTarget();
    }

    public void LeDisconnect() {
        state = STATE_NONE;
    }
}
