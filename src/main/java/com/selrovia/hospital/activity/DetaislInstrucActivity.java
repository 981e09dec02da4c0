/*
 * Shows a fixed usage-instructions page for a Bluetooth blood glucose meter: onCreate inflates the
 * layout, then initMview sets up the shared title bar.
 */
package com.selrovia.hospital.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrovia.hospital.R;

/**
 * @desc蓝牙血糖仪使用说明
 */
public class DetaislInstrucActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detaislinstruc);
        initMview();
    }

    private void initMview() {
         RelativeLayout rl_back= (RelativeLayout) findViewById(R.id.rl_back);
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Button btn_right= (Button) findViewById(R.id.btn_right);
        // The shared title bar's right-hand button has no use on this page, so it is removed from
        // the layout rather than left visible and clickable.
        btn_right.setVisibility(View.GONE);
        TextView textView= (TextView) findViewById(R.id.tv_title_name);
        textView.setText("蓝牙血糖仪使用说明");

    }
}
