package com.selrovia.hospital;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.util.SPUtil;

import java.util.concurrent.Callable;

/** What the tests share: the server setting of the login screen, and waiting for replies on the main looper. */
public final class WardTestSupport {

    private WardTestSupport() {
    }

    /** Points the app at the server stand-in on this machine, as the login screen's server setting does. */
    public static void pointAtLocalServer(Context context) {
        SPUtil.write(context, "LOCATION", "ip", "127.0.0.1");
        SPUtil.write(context, "LOCATION", "port", "4431");
        SPUtil.write(context, "LOCATION", "nginxport", "3389");
        ReqUrl.initFields();
    }

    /** Runs the main looper until the condition holds (xUtils callbacks land there), or fails after 10 s. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting on the main looper");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
