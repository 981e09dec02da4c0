package com.selrovia.hospital.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private static int getScreenHeight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * List row height: a tenth of the screen height.
     */
    public static int setMHeight(Activity activity) {
        return getScreenHeight(activity) / 10;
    }

    /**
     * Top and bottom padding of a dialog window: a tenth of the screen height each, so the dialog
     * keeps clear of the screen edges.
     */
    public static int setMHeight2(Activity activity) {
        return getScreenHeight(activity) / 10;
    }
}
