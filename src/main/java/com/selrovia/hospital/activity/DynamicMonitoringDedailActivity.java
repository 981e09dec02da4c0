/*
 * Opens a dynamic-detail page whose title names a patient: onCreate inflates the layout, and
 * initMView fills the shared title bar, hides its right button and makes the back area close the
 * page.
 */
package com.selrovia.hospital.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrovia.hospital.R;

public class DynamicMonitoringDedailActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rl_back;
    private Button btn_right;
    private TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dongtaijiance_xiangqing);
        initMView();
    }

    private void initMView() {
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        btn_right = (Button) findViewById(R.id.btn_right);
        tv_title = (TextView) findViewById(R.id.tv_title_name);
        btn_right.setVisibility(View.GONE);
        // The title reads "动态详情-" followed by the patientName extra, and falls back to "动态详情-测试"
        // without it; an extra present but holding null appends the text "null" through string
        // concatenation.
        if (getIntent() != null && getIntent().hasExtra("patientName")) {
            tv_title.setText("动态详情-" + getIntent().getStringExtra("patientName"));
        } else {
            tv_title.setText("动态详情-测试");
        }
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }

    }
}
