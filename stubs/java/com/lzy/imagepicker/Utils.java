// Stand-in for the ImagePicker library: storage helper.
package com.lzy.imagepicker;

import android.os.Environment;

public class Utils {

    /** True when external storage is mounted. */
    public static boolean existSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
