/*
 * Shows a single large fixed text label on an opaque white background, built in code instead of
 * from a layout.
 */
package com.selrovia.hospital.fragment.sugardata.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SugarTrendsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView textView = new TextView(getContext());
        textView.setText("血糖动态  fragment");
        textView.setTextSize(33f);
        // All four channels are 255, which gives fully opaque white.
        textView.setBackgroundColor(Color.argb(Math.round(255f), Math.round(255f), Math.round(255f), Math.round(255f)));
        return textView;
    }
}
