package com.selrovia.hospital.picker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Hour/minute picker used inside the add-record dialogs; it works as MyTimePicker.
 */
public class MyDialogTimePicker extends MyTimePicker {

    public MyDialogTimePicker(Context context) {
        super(context);
    }

    public MyDialogTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
