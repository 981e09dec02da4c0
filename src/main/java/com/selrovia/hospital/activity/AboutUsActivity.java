/*
 * Shows a static about screen. It sets the title, hides the right title button, fills the body
 * with a fixed description and finishes the activity when the back area is tapped.
 */
package com.selrovia.hospital.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrovia.hospital.R;

public class AboutUsActivity extends BaseActivity {

    private RelativeLayout rl_back;
    private Button btn_right;
    private TextView tv_title;
    private TextView text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        initMview();
    }

    private void initMview() {
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        btn_right = (Button) findViewById(R.id.btn_right);
        tv_title = (TextView) findViewById(R.id.tv_title_name);
        text = (TextView) findViewById(R.id.text);
        btn_right.setVisibility(View.GONE);
        tv_title.setText("关于我们");
        // The leading spaces indent the first line of the paragraph. The app name is read from
        // resources, so the text follows the configured label.
        String string = "      " + getResources().getString(R.string.app_name) + "是糖尿病全程管理的平台，以院内糖尿病管理为基础，" +
                "借助于糖尿病监测设备、移动终端设备、互联网、医院信息管理系统或云平台，可实现全院糖尿病一体化管理、" +
                "院外患者随访、分级诊疗等功能，充分满足医生、护士、患者在院内或院外的管理需求。";

        text.setText(string);

        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
