/*
 * Shows the app's version status. Opening the screen and tapping the update image each start a
 * CheckVersionInfoTask with this activity as its UpdateInterFace. onBackUpdateString then writes
 * the outcome into two text views.
 */
package com.selrovia.hospital.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrovia.hospital.R;
import com.selrovia.hospital.apk_update.CheckVersionInfoTask;
import com.selrovia.hospital.apk_update.update_interface.UpdateInterFace;
import com.selrovia.hospital.util.LocalUtils;

import java.util.ArrayList;
import java.util.List;

public class VersionUpdateActivity extends BaseActivity implements OnClickListener, UpdateInterFace {
    private List<String> datas;
    private ListView version_updata_list;
    private Button btn_right;
    private TextView tv_title, version_check_str, version_state;
    private RelativeLayout rl_back;
    private ImageView iv_updata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_updata);
        initMView();

    }

    /**
     * 初始化listview的数据
     */
    private void initmData() {
        datas = new ArrayList<String>();
        datas.add("新功能：");
        datas.add("1.修复蓝牙连接不稳定的bug");
        datas.add("2.血压添加，查看，预警提醒");
        datas.add("3.血糖未测数据原因添加及展示");
        ArrayAdapter simpleadpter = new ArrayAdapter(this, R.layout.item_simple_versionupdata, datas);
        version_updata_list.setAdapter(simpleadpter);
    }

    //设置布局中的控件
    private void initMView() {
        version_updata_list = (ListView) findViewById(R.id.version_updata_list);
        iv_updata = (ImageView) findViewById(R.id.iv_updata);
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        btn_right = (Button) findViewById(R.id.btn_right);
        tv_title = (TextView) findViewById(R.id.tv_title_name);
        version_check_str = (TextView) findViewById(R.id.version_check_str);
        version_state = (TextView) findViewById(R.id.version_state);
        // The shared title bar's right button is hidden on this screen.
        btn_right.setVisibility(View.GONE);
        tv_title.setText("版本更新");
        iv_updata.setOnClickListener(this);
        rl_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Started only after every view is bound, because onBackUpdateString writes into
        // version_check_str and version_state.
        new CheckVersionInfoTask(VersionUpdateActivity.this, true, false, this).execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_updata:
                // Each tap starts a new task; earlier ones are not cancelled.
                new CheckVersionInfoTask(VersionUpdateActivity.this, true, false, this).execute();
                break;
        }
    }

    @Override
    public void onBackUpdateString(boolean b, String... s) {
        // When b is true, s[0] is the new version name and s[1] its notes, whose <br/> tags become
        // line breaks, so "a<br/>b" shows on two lines. When b is false, only s[0] is read and
        // shown as the current version.
        if (b) {
            String s1 = "当前版本:" + LocalUtils.getCurrentVersionCode(this);
            version_check_str.setText(s1 + "\n" + "发现新版本：" + s[0]);
            String text = s[1].replace("<br/>", "\n");
            version_state.setText(text);
        } else {
            version_check_str.setText("已是新版本：" + s[0]);
        }
    }
}
