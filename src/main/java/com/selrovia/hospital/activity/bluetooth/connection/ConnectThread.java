/*
 * Opens the RFCOMM socket for a device on its own thread. Once connected, it hands the socket to a
 * ConnectedThread and starts it. The outcome goes to the Handler as message 2 on success or 5 on
 * an exception from connecting.
 */
package com.selrovia.hospital.activity.bluetooth.connection;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;

public class ConnectThread extends Thread {

    private BluetoothSocket mmSocket;
    private final BluetoothDevice mmDevice;
    private ConnectedThread connectedThread;
    private Handler handler;

    public ConnectThread(ConnectedThread connectedThread,BluetoothDevice device,Handler handler) {
        mmDevice = device;
        this.connectedThread = connectedThread;
        this.handler = handler;
        try {
            // If creation fails, mmSocket stays null, so run() returns early without sending any
            // Handler message.
            mmSocket = device.createInsecureRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        } catch (IOException e) {
            Log.e("ConnectThread", "create() failed", e);
        }
    }

    public void cancel() {
        // Closing the socket from another thread makes a blocked connect() in run() throw, which
        // lands in the failure branch and sends message 5.
        try {
            if (mmSocket != null) {
                mmSocket.close();
            }
        } catch (IOException e) {
            Log.e("ConnectThread", "close() of connect socket failed", e);
        }
    }

    @Override
    public void run() {
        if (mmSocket == null) {
            Log.d("ConnectThread", "mmSocket is null!");
            return;
        }

        try {
            mmSocket.connect();

            connectedThread.setMmSocket(mmSocket);
            connectedThread.start();

            handler.sendEmptyMessage(2);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("ConnectThread","run:"+e.getMessage());

                handler.sendEmptyMessage(5);
        }
    }
}
