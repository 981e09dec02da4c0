/*
 * Feeds SerialPortUtil a file in place of the serial device and checks, in order, every report it
 * hands its OnParseDataListener. meterSends writes the frames, points SerialPort at the file,
 * opens the port and waits on the main looper for the last expected report. closePort then closes
 * the port and clears the redirect. Each test compares the whole list, so a missing, extra or
 * repeated report fails it.
 */
package com.bradezo.parseutils;

import static com.selrovia.hospital.WardTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bradezo.androidserialport.SerialPort;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/** The built-in meter's serial frames, as the blood sugar measuring screen gets them. */
@RunWith(RobolectricTestRunner.class)
public class SerialPortUtilTest {

    /**
     * This gives each test a fresh folder, so every test can use the same device file name.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A CopyOnWriteArrayList lets the listener add reports while the test thread reads the list
     * inside idleUntil.
     */
    private final List<String> reports = new CopyOnWriteArrayList<>();
    private SerialPortUtil port;

    /** Opens the port on a file holding what the meter sends, and waits until the last report expected arrives. */
    private void meterSends(String frames, final String lastReport) throws Exception {
        File device = tmp.newFile("ttyMT1");
        Files.write(device.toPath(), frames.getBytes(StandardCharsets.US_ASCII));
        // This must be set before the port is created and opened, so that open reads this file.
        SerialPort.setDeviceOverride(device);
        port = new SerialPortUtil(new OnParseDataListener() {
            @Override
            public void onParseData(String data) {
                reports.add(data);
            }
        });
        assertTrue(port.open());
        // If the last report never arrives, idleUntil fails the test once its rounds run out.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reports.contains(lastReport);
            }
        });
    }

    @After
    public void closePort() {
        if (port != null) {
            port.close();
        }
        // Clearing the redirect keeps later tests from reading this test's file, which the folder
        // rule deletes.
        SerialPort.setDeviceOverride(null);
    }

    @Test
    public void readingInMgPerDlIsReportedOnceInMmolPerL() throws Exception {
        // The expected 5.5 equals 99 / 18, and the exact list shows the reading is reported only
        // once.
        meterSends("GLU_I\r\nGLU=99MG/DL\r\n", "测量结果：5.5");
        assertEquals("[正在测量, 测量结果：5.5]", reports.toString());
    }

    @Test
    public void readingAboveRangeShowsHiAndShortSampleIsReported() throws Exception {
        meterSends("GLU_I\r\nGLU=HI\r\nE-8\r\n", "血样不足");
        assertEquals("[正在测量, 测量结果：Hi, 血样不足]", reports.toString());
    }

    @Test
    public void errorAfterTheStripTemperatureIsReported() throws Exception {
        meterSends("25.3C\r\nE-C\r\n", "密码卡错误");
        assertEquals("[已插入试纸, 密码卡错误]", reports.toString());
    }
}
