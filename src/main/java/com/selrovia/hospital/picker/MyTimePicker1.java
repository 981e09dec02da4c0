package com.selrovia.hospital.picker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Hour/minute picker used beside MyDatePicker1; it works as MyTimePicker.
 */
public class MyTimePicker1 extends MyTimePicker {

    public MyTimePicker1(Context context) {
        super(context);
    }

    public MyTimePicker1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
