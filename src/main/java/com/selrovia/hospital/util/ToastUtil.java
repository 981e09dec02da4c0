/*
 * Static helpers for short toasts, shown either on a supplied context or on the application
 * context from BaseApplication.getAppContext(). Every helper except the two toast overloads
 * catches and logs exceptions instead of propagating them.
 */
package com.selrovia.hospital.util;

import android.content.Context;
import android.widget.Toast;

import com.selrovia.hospital.myapplication.BaseApplication;

public class ToastUtil {
    public static void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
    /**
     * The int is taken as a string resource id, not as text to display.
     */
    public static void toast(Context context, int msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * An Integer is shown as a string resource and any CharSequence as text; any other type, or
     * null, shows nothing.
     */
    public static void t(Object obj) {
        try {
            if (obj instanceof Integer) {
                Toast.makeText(BaseApplication.getAppContext(), (int) obj, Toast.LENGTH_SHORT).show();
            } else if (obj instanceof CharSequence) {
                Toast.makeText(BaseApplication.getAppContext(), (CharSequence) obj, Toast.LENGTH_SHORT).show();

            }

        } catch (Exception e) {
            LocalUtils.write(e);
            e.printStackTrace();
        }
    }

    public static void showToast(String msg) {
        try {
            Toast.makeText(BaseApplication.getAppContext(), msg, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            LocalUtils.write(e);
            e.printStackTrace();
        }
    }

    /**
     * lengthFlag is passed straight through as the duration, normally Toast.LENGTH_SHORT or
     * Toast.LENGTH_LONG.
     */
    public static void showToast(Context context, CharSequence msg, int lengthFlag) {
        try {
            Toast.makeText(context, msg, lengthFlag).show();
        } catch (Exception e) {
            LocalUtils.write(e);
            e.printStackTrace();
        }

    }

}
