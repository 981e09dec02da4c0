package com.selrovia.hospital.exception;

import android.util.Log;

import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.util.FileUtils;
import com.selrovia.hospital.util.LogUtil;
import com.selrovia.hospital.util.MyTime;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 崩溃处理: logs an uncaught exception to logcat and, like LocalUtils.write, to the day's log file
 * yisheng/Log/<date>-.txt (the file NativeMethodUtils.shareFile sends), then hands it on to the
 * handler that was installed before.
 */
public class AppError implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "AppError";
    private Thread.UncaughtExceptionHandler defaultHandler;

    public void initUncaught() {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "uncaught exception in thread " + thread.getName(), ex);
        // Written here rather than through LocalUtils.write, whose own thread may not run before
        // the process ends. A failure to write must not keep the crash from the next handler.
        if (ReqUrl.printErrorLog) {
            try {
                StringWriter trace = new StringWriter();
                ex.printStackTrace(new PrintWriter(trace));
                LogUtil.write(FileUtils.createFile("/yisheng/Log/", MyTime.getDate() + "-.txt"),
                        "\n" + MyTime.getDateTime() + "\n" + trace);
            } catch (Throwable e) {
                Log.e(TAG, "crash log not written", e);
            }
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
