/*
 * Wraps one Dialog holding only a ProgressBar. showDialog and dismiss can be called any number of
 * times, since each checks whether the dialog is showing first.
 */
package com.selrovia.hospital.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A spinning progress indicator in a title-less, transparent dialog, shown while data loads.
 */
public class ProgressDialogView {
    private FragmentActivity activity;
    private Dialog dialog;

    public ProgressDialogView(FragmentActivity activity) {
        this.activity = activity;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(activity));
        // Touches outside do not close it; the back key still cancels it, as Dialog does by
        // default.
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void showDialog() {
        // Skipped when the activity is finishing, and never shown twice.
        if (!activity.isFinishing() && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
