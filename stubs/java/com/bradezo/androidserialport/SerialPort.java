// Stand-in for the Android serial port library: opens the device file as plain streams (no native termios setup; the baud rate is not applied).
package com.bradezo.androidserialport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {
    private static volatile File deviceOverride;

    private final FileInputStream inputStream;
    private final FileOutputStream outputStream;

    /**
     * Lets a run or test put another file (holding the bytes the device sends) in place of the
     * device; null restores the device the caller names. Writes are appended to the same file.
     */
    public static void setDeviceOverride(File device) {
        deviceOverride = device;
    }

    /**
     * Throws SecurityException when the device cannot be read and written, IOException when it
     * cannot be opened.
     */
    public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
        File file = deviceOverride != null ? deviceOverride : device;
        if (!file.exists()) {
            throw new IOException("no such device: " + file);
        }
        if (!file.canRead() || !file.canWrite()) {
            throw new SecurityException("no read/write permission on " + file);
        }
        inputStream = new FileInputStream(file);
        outputStream = new FileOutputStream(file, true);
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }
}
