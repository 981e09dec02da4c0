/*
 * Manages one Bluetooth link at a time. connect() tears down any earlier pair of threads, wires a
 * fresh ConnectedThread to the caller's data listener, and starts a ConnectThread that opens the
 * socket and then starts that ConnectedThread itself. Writes go to the current ConnectedThread,
 * and status reports reach the caller through the shared Handler.
 */
package com.selrovia.hospital.activity.bluetooth.connection;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.util.Log;

import com.selrovia.hospital.myinterface.CallBackListener;

public class AndroidBluetoothConnectionUtils {

    private ConnectThread connectThread;
    private ConnectedThread connectedThread;
    private Handler handler;

    public AndroidBluetoothConnectionUtils(Handler handler) {
        this.handler = handler;
    }

    /**
     * connectedThread is non-null right after connect(), before the socket is open, so an early
     * write fails inside ConnectedThread and is only logged there.
     */
    public void write(byte[] out) {
        if (connectedThread != null)
            connectedThread.write(out);
        else
            Log.d("AndroidBluetoothUtils", "write:connectedThread is null");
    }

    public void write(int[] out) {
        if (connectedThread != null)
            connectedThread.write(out);
        else
            Log.d("AndroidBluetoothUtils", "write:connectedThread is null");
    }

    public synchronized void connect(BluetoothDevice device, CallBackListener parseData) {
        cancel();
        connectedThread = new ConnectedThread(handler);
        connectedThread.setParseData(parseData);
        connectThread = new ConnectThread(connectedThread, device,handler);
        connectThread.start();
    }

    public synchronized void cancel() {
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }

        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }
    }
}
