package com.selrovia.hospital.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Spinner adapter over a fixed array of strings, using the platform spinner rows.
 */
public class SpinnerAdapterMe extends ArrayAdapter<String> {

    public SpinnerAdapterMe(Context context, String[] items) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
