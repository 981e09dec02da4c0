/*
 * Static logging helpers: d, i, w and e pass a tag and message to Logcat only while isDebugModel
 * is true, and a null message goes out as an empty string. write appends text to a file. Both
 * flags are plain static fields read on each call, so a change takes effect on the next call.
 */
package com.selrovia.hospital.util;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Logcat output while isDebugModel is set. isSaveRiZhi switches the log files written through
 * LocalUtils (yisheng/Log/, shared by NativeMethodUtils.shareFile). BaseActivity sets both from the
 * "output" setting.
 */
public class LogUtil {

    public static boolean isSaveRiZhi = false;
    public static boolean isDebugModel = false;

    /**
     * Returns the simple class name, so an anonymous class gives an empty tag.
     */
    public static String getLogTag(Class<?> cls) {
        return cls.getSimpleName();
    }

    public static void d(String tag, String msg) {
        if (isDebugModel) {
            Log.d(tag, StringUtils.getString(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (isDebugModel) {
            Log.i(tag, StringUtils.getString(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (isDebugModel) {
            Log.w(tag, StringUtils.getString(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (isDebugModel) {
            Log.e(tag, StringUtils.getString(msg));
        }
    }

    /**
     * Appends content (UTF-8) to file.
     */
    public static synchronized void write(File file, String content) {
        // The class lock stops appends from two threads from interleaving their text.
        Writer writer = null;
        try {
            // Append mode keeps earlier content. If the file cannot be opened, the exception is
            // only printed and nothing is written.
            writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
            writer.write(StringUtils.getString(content));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
