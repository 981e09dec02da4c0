package com.selrovia.hospital.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.List;

/**
 * One wheel over a list of names (doctors or departments), built in code.
 */
public class MyDoctorPicker extends LinearLayout {
    private ScrollerNumberPicker picker;

    public MyDoctorPicker(Context context) {
        super(context);
        init(context);
    }

    public MyDoctorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        picker = new ScrollerNumberPicker(context);
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    /**
     * Shows data and selects its first row.
     */
    public void setData(List<String> data) {
        picker.setData(data);
        picker.setDefault(0);
    }

    /**
     * Index of the selected row in the list last given to setData.
     */
    public int getSelected() {
        return picker.getSelected();
    }
}
