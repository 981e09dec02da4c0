/*
 * Shows the app-sharing screen; it hides the right-hand title-bar button, sets the title and lets
 * the back area close the screen.
 */
package com.selrovia.hospital.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrovia.hospital.R;

public class ShareActivity extends BaseActivity {
    private RelativeLayout rl_back;
    private Button btn_right;
    private TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // The views are looked up by id here after the layout is set, since findViewById needs the
        // content view in place.
        initMview();
    }

    private void initMview() {
        rl_back=(RelativeLayout) this.findViewById(R.id.rl_back);
        btn_right=(Button)this.findViewById(R.id.btn_right);
        tv_title=(TextView)this.findViewById(R.id.tv_title_name);
        btn_right.setVisibility(View.GONE);
        tv_title.setText("APP分享");

        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//返回
                    ShareActivity.this.finish();
            }
        });
    }
}
