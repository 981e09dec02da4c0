/*
 * Shows a short toast centred on screen and logs any failure instead of throwing, such as a call
 * from a thread that has no Looper.
 */
package com.selrovia.hospital.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastShow {
    public static void toastShow(Context context, String text) {
        try {
            Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } catch (Exception e) {
            LocalUtils.write(e);
        }
    }
}
