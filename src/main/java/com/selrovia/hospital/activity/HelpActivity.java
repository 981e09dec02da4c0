/*
 * Displays the help screen. It is registered with AppManager, injects its views, sets the title 帮助
 * and hides the right button. Any of the three back controls closes it, and the help text opens
 * the Bluetooth device scan screen. The home control, shown only when the BaseApplication flags
 * allow, opens the home screen.
 */
package com.selrovia.hospital.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrovia.hospital.R;
import com.selrovia.hospital.activity.bluetooth.DeviceScanActivity;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.util.AppManager;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class HelpActivity extends BaseActivity implements View.OnClickListener {
	
	@ViewInject(R.id.rl_back)
	private RelativeLayout rl_back;
	
	@ViewInject(R.id.ibtn_back)
	private ImageButton ibtnBack;
	
	@ViewInject(R.id.tv_back)
	private TextView tvBack;
	
	@ViewInject(R.id.btn_right)
	private Button btnRight;
	
	@ViewInject(R.id.tv_title_name)
	private TextView tvTitleName;
	
	@ViewInject(R.id.tv_help)
	private TextView tvHelp;

	@ViewInject(R.id.rl_home)
	private RelativeLayout rl_home;

	@ViewInject(R.id.iv_home)
	private ImageView iv_home;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_back:
		case R.id.tv_back:
		case R.id.rl_back:
			finish();
			break;
			case R.id.rl_home:
				Intent intent = new Intent(this, HomeActivity.class);
				startActivity(intent);
				finish();
				break;
		case R.id.tv_help:
			startActivity(new Intent(HelpActivity.this,DeviceScanActivity.class));
			// Both forward jumps finish this screen, so going back from the next screen skips
			// help.
			finish();
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_help);
		x.view().inject(this);
		tvTitleName.setText("帮助");
		btnRight.setVisibility(View.GONE);
		ibtnBack.setOnClickListener(this);
		rl_back.setOnClickListener(this);
		tvBack.setOnClickListener(this);
		tvHelp.setOnClickListener(this);
		// The home icon and its listener are enabled only when both sugar flags equal 1 and the
		// role is not "1"; otherwise taps on rl_home never reach onClick.
		if(BaseApplication.isHasSugarManage==1&& BaseApplication.isSugarManageDept==1&&!"1".equals(BaseApplication.roled)){
			iv_home.setVisibility(View.VISIBLE);
			rl_home.setOnClickListener(this);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 点击返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		// Back closes the screen, but every key is reported as unhandled and the superclass
		// handler is never called.
		return false;
		
	}

	
}
