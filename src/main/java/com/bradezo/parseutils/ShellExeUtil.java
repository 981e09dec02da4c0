/*
 * Controls the meter's power and KEY1 line by running cat on node paths under one platform device
 * directory. OpenPowerWave runs the process, while PowerOn, KeyLow and KeyHigh only choose the
 * node. Key_Low_High and SerialPortUtil.SendQc pair KeyLow and KeyHigh around an 80 ms gap.
 */
package com.bradezo.parseutils;

import android.os.Handler;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 通过cat血糖仪的sysfs节点控制电源和按键电平
 *
 */
public final class ShellExeUtil {
    private static String pathRoot = "/sys/devices/platform/glucometer";
    public static final long SwitchingVoltageTime=80;
    /**
     * Returns stderr, then a newline, then stdout as one platform-charset string. If starting or
     * reading fails it returns an empty string. The process is always destroyed in finally.
     */
    public static String OpenPowerWave(String FuncPath) {

        Process process = null;

        String result = "";
        String str[] = {"cat", FuncPath};
        ProcessBuilder processBuilder = new ProcessBuilder(str);

        InputStream in = null;
        InputStream in1 = null;
        try {
            process = processBuilder.start();
            in = process.getErrorStream();
            ByteArrayOutputStream byteBuffer;
            byteBuffer = new ByteArrayOutputStream();

            byte[] readBuffer;

            int readedByteNum = 0;
            while ((readedByteNum = in.read()) != -1) {
                byteBuffer.write(readedByteNum);
            }
            byteBuffer.write('\n');

            in1 = process.getInputStream();
            while ((readedByteNum = in1.read()) != -1) {
                byteBuffer.write(readedByteNum);

            }
            readBuffer = byteBuffer.toByteArray();

            result = new String(readBuffer);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            try {
                if (null != in) {
                    in.close();
                }
                if (null != in1) {
                    in1.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (null != process) {
                process.destroy();
            }

        }
        return result;
    }
    public static String PowerOn()
    {
        return OpenPowerWave(pathRoot + "/glucometer_power_on");
    }
    public void Key_Low_High(Handler handler, View view)
    {
        KeyLow();
        // Schedules KeyHigh on the handler's thread instead of sleeping. The view argument is not
        // used.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyHigh();
            }
        }, ShellExeUtil.SwitchingVoltageTime);
    }
    public static  void KeyHigh()
    {
        OpenPowerWave(pathRoot + "/glucometer_KEY1_high");
    }
    public static void KeyLow()
    {
        OpenPowerWave(pathRoot + "/glucometer_KEY1_low");
    }
}
