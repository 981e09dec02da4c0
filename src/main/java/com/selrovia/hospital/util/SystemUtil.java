/*
 * Reads device facts from android.os.Build: whether the OS is API 21 or later, and the model name.
 */
package com.selrovia.hospital.util;

import android.os.Build;

public class SystemUtil {

    /**
     * Android 5.0 (API 21) or later.
     */
    public static boolean isVersion21Up() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * 手机型号
     */
    public static String getSystemModel() {
        return Build.MODEL;
    }
}
