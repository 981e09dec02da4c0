/*
 * Each helper fetches the application Context from BaseApplication on every call and reads one
 * resource or metric from its Resources.
 */
package com.selrovia.hospital.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.selrovia.hospital.myapplication.BaseApplication;

/**
 * Resources read through the Application, for code that has no Context at hand.
 */
public class UIUtils {

    public static Context getContext() {
        return BaseApplication.getAppContext();
    }

    public static Resources getResources() {
        return getContext().getResources();
    }

    public static String getString(int id) {
        return getResources().getString(id);
    }

    public static int getColor(int id) {
        return getResources().getColor(id);
    }

    public static Drawable getDrawable(int id) {
        return getResources().getDrawable(id);
    }

    /**
     * A dimension resource in whole pixels.
     */
    public static int getDimens(int id) {
        return getResources().getDimensionPixelSize(id);
    }

    public static int dip2px(int dip) {
        float density = getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 3 dip at
        // density 1.5 is 4.5, plus 0.5 is 5.0, which gives 5 rather than 4.
        return (int) (dip * density + 0.5f);
    }
}
