/*
 * Shows a placeholder: a single large text label built in code instead of an inflated layout, and
 * writes a debug log line when the fragment is destroyed.
 */
package com.selrovia.hospital.fragment.sugardata.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SugarAnalysisFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        TextView textView = new TextView(getContext());
        textView.setText(" 血糖分析 fragment");
        // The single-argument setTextSize takes scaled pixels (sp).
        textView.setTextSize(33);

        return textView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("-------", "onDestroy: SugarAnalysisFragment");
    }
}
