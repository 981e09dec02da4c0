/*
 * Owns an open Bluetooth socket. run() fetches its streams, then polls the input every 50 ms and
 * passes each batch of bytes to the listener as text, while write() sends commands on the caller's
 * thread. The socket must be set with setMmSocket() before start(). The output stream exists only
 * once run() has begun, so a write before that throws inside its try and is only logged.
 */
package com.selrovia.hospital.activity.bluetooth.connection;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.util.Log;

import com.selrovia.hospital.myinterface.CallBackListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ConnectedThread extends Thread {

    private InputStream mmInStream;

    private OutputStream mmOutStream;
    private BluetoothSocket mmSocket;
    private CallBackListener parseData;
    private Handler handler;

    public void setParseData(CallBackListener parseData) {
        this.parseData = parseData;
    }

    public void setMmSocket(BluetoothSocket mmSocket) {
        this.mmSocket = mmSocket;
    }

    public ConnectedThread(Handler handler) {
        Log.d("ConnectedThread", "create ConnectedThread");
        this.handler = handler;
    }

    public void cancel() {
        try {
            if (mmSocket != null) {
                mmSocket.close();
                mmSocket = null;
                mmInStream = null;
                mmOutStream = null;
            }
        } catch (IOException e) {
            Log.e("ConnectedThread", "close() of connect socket failed", e);
            e.printStackTrace();
        }
    }

    public void write(int[] out) {
        try {
            // Waits 550 ms before sending and 100 ms after, and each pause blocks the calling
            // thread.
            Thread.sleep(550);

            for (int i = 0; i < out.length; i++) {
                // OutputStream.write(int) sends only the low 8 bits, so 0x1FF goes out as 0xFF,
                // and a 100 ms gap follows every value.
                mmOutStream.write(out[i]);

                Thread.sleep(100);
            }
            mmOutStream.flush();

            Thread.sleep(100);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("ConnectedThread", "write:" + e.getMessage());
        }
    }

    public void write(byte[] out) {
        try {
            Thread.sleep(550);

            mmOutStream.write(out);

            mmOutStream.flush();

            Thread.sleep(100);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("ConnectedThread", "write:" + e.getMessage());
        }
    }

    @Override
    public void run() {
        Log.i("ConnectedThread", "Start Receive connected InputStream.");
        InputStream tmpIn = null;
        OutputStream tmpOut = null;
        try {
            tmpIn = mmSocket.getInputStream();
            tmpOut = mmSocket.getOutputStream();
        } catch (IOException e) {
            Log.e("ConnectedThread", "temp sockets not created", e);
        }
        // If either stream call failed, mmInStream is null and the loop below exits on its first
        // pass.
        mmInStream = tmpIn;
        mmOutStream = tmpOut;

        // Ends on an exception, such as the one raised once cancel() closes the socket, or once
        // the input stream is gone.
        while (true ) {
            try {
                if (mmInStream == null)
                    break;

                if (mmInStream.available() > 0) {
                    // Reads only what is already buffered, so one batch may hold part of a reply
                    // or several replies.
                    int byteCount = mmInStream.available();
                    byte[] byteData = new byte[byteCount];
                    mmInStream.read(byteData);

                    // each received byte as an unsigned value, comma separated
                    StringBuffer sb=new StringBuffer();
                    for (int i = 0; i < byteCount; i++) {
                        // Masking turns signed bytes into 0..255, so bytes 0x05 and 0xFF give the
                        // text "5,255," with a trailing comma.
                        int v=byteData[i]&0xFF;
                        sb.append(v+",");
                    }

                    if (parseData != null)
                        parseData.onCallBackListener(sb.toString());

                }

                // cancel() nulls mmInStream, so besides an exception the loop also stops at the
                // next null check.
                Thread.sleep(50);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("ConnectedThread", "run:" + e.getMessage());


                break;
            }
        }
    }
}
