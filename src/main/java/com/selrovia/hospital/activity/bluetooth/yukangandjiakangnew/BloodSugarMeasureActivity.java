/*
 * Runs one glucose reading from a serial-port meter, or a quality-control check, and returns the
 * value to the caller. SerialPortUtil is opened in onCreate and sends each parsed text line to
 * onParseData. That line is logged and posted to mHandler, so the UI changes happen on the main
 * looper. The handler matches keywords in the line to start the drip animation, run a countdown,
 * or take the value. When a value arrives, a dialog shows it for three seconds. Closing the dialog
 * stores the activity result and finishes the activity.
 */
package com.selrovia.hospital.activity.bluetooth.yukangandjiakangnew;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradezo.parseutils.OnParseDataListener;
import com.bradezo.parseutils.SerialPortUtil;
import com.selrovia.hospital.R;
import com.selrovia.hospital.activity.BaseActivity;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.util.LocalUtils;
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.SoundPoolUtils;
import com.selrovia.hospital.util.StringUtils;

import java.util.Date;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Glucose量血糖仪的Activity
 * 打开串口，解析数据，工具类：SerialPortUtil
 */
public class BloodSugarMeasureActivity extends BaseActivity implements View.OnClickListener, OnParseDataListener {
	public static final String TAG = "bluetoothConnect";
	@ViewInject(R.id.tv_title_name)
	private TextView tv_title_name;
	@ViewInject(R.id.rl_back)
	private RelativeLayout rl_back;
	@ViewInject(R.id.btn_right)
	private Button btn_right;

	@ViewInject(R.id.img_xd)
	private ImageView img_xd;

	@ViewInject(R.id.daojishi)
	private TextView daojishi;

	@ViewInject(R.id.xianshijieguo)
	private TextView xianshijieguo;

	@ViewInject(R.id.code_txt)
	private TextView code_txt;

	@ViewInject(R.id.qc_txt)
	private TextView qc_txt;

	/**
	 * Taken from img_xd's drawable each time startAnimation runs; stopAnimation acts on whichever
	 * instance was fetched last.
	 */
	AnimationDrawable bluetoothAnimation;
	private SerialPortUtil serialPortUtil;

	/**
	 * Countdown length in seconds; stopTime is reset to this value at the start of each
	 * measurement.
	 */
	private int waitTime = 6;
	/**
	 * Seconds left in the countdown; zero or less means the countdown is over.
	 */
	private int stopTime = 6;
	/**
	 * This is the "what" code of the countdown tick; parsed serial data uses 1.
	 */
	private int DaoJiShi = 0;
	/**
	 * Guards against starting the drawable twice and against stopping it when it is not running.
	 */
	boolean animation = false;//动画是否开始
	/**
	 * Set by initTitle when the intent has no "patient" extra, so it must be decided before the
	 * serial port is configured.
	 */
	private boolean isZhiKongCome = false;//是否是质控模式进来的，不是数据采集模式


	/**
	 * Reading taken from the result line; it is cleared once it has been put into the activity
	 * result.
	 */
	private String value = "";
	private String userInfo = "";
	/**
	 * Stays empty unless both "patient" and "subtype" extras exist.
	 */
	private String subtypeStr = "";
	private SoundPoolUtils soundPoolUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bloodsugarmeasure);
		x.view().inject(this);

		soundPoolUtils = new SoundPoolUtils(BloodSugarMeasureActivity.this);

		initTitle();
		initOnListener();

		// initTitle has already run at this point, so isZhiKongCome is known before the port is
		// put into quality-control mode.
		serialPortUtil = new SerialPortUtil(BloodSugarMeasureActivity.this);
		serialPortUtil.open();
		if (isZhiKongCome) {
			serialPortUtil.setZhiKongCome(true);
		}
	}


	protected void initTitle() {
		btn_right.setVisibility(View.GONE);

		// The "patient" extra only selects the mode; the patient fields come from the separate
		// sexP, ageP, bednumberP and inhosnumberP extras.
		if (getIntent().hasExtra("patient")) {
			String sex = getIntent().getStringExtra("sexP");
			String mage = getIntent().getStringExtra("ageP");
			String bed_no = getIntent().getStringExtra("bednumberP");
			String enroll_no = getIntent().getStringExtra("inhosnumberP");
			String sexStr;
			String sexColor;
			// The value "2" shows the female sign in pink; any other value shows the male sign in
			// blue.
			if (sex.equals("2")) {
				sexStr = "♀";
				sexColor = "#F14794";//红色
			} else {
				sexStr = "♂";
				sexColor = "#467AB8";
			}
			if (getIntent().hasExtra("subtype")) {
				int mSubtype = getIntent().getIntExtra("subtype", -1);
				subtypeStr = "subtype="+mSubtype+"("+ BaseApplication.getSubTypeName(mSubtype)+")";
			}
			// Builds a log prefix such as "subtype=3(name);12床,Name,住院号:A01", which is added to
			// every raw line logged in onParseData.
			userInfo = subtypeStr + ";" + StringUtils.getString(bed_no) + "床," + getIntent().getStringExtra("userName")
					+ ",住院号:" + StringUtils.getString(enroll_no);
			String patientInfo = StringUtils.getString(bed_no) + "床&nbsp;&nbsp;<font color='" + sexColor + "'>" + sexStr + StringUtils.getString(mage) + "</font>" +
					"&nbsp;&nbsp;" + StringUtils.getString(enroll_no);

			TextView tv_patientNum = findViewById(R.id.tv_patientNum);
			//设置Html字符串
			tv_patientNum.setText(Html.fromHtml(patientInfo));

			LocalUtils.write(TAG, "apk版本号:" + LocalUtils.getCurrentVersionCode(BloodSugarMeasureActivity.this) + "；一体机页面患者信息:" + userInfo);
		} else {
			isZhiKongCome = true;
		}

		String titleName = "数据采集-" + getIntent().getStringExtra("userName");
		if (isZhiKongCome) {
			titleName = "血糖仪质控";
		}
		tv_title_name.setText(titleName);
	}

	/**
	 * 点击监听
	 */
	private void initOnListener() {
		rl_back.setOnClickListener(this);
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.rl_back:
				finish();
				break;
		}
	}

	@Override
	public void onParseData(String data) {
		try {
			// Skips logging lines that contain "GLU_I", and lines that contain "R=" but not
			// "GLU="; for example, "R=5" is not logged but "R=5 GLU=6.1" is.
			if (!data.contains("GLU_I") && (!data.contains("R=") || data.contains("GLU="))) {
				LocalUtils.write(TAG, userInfo + "\n" + data);
			}

			// Every line is dispatched with what = 1, whether or not it was logged.
			Message message = mHandler.obtainMessage();
			message.what = 1;
			message.obj = data;
			mHandler.sendMessage(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void prepareSendStopTimeM() {
		img_xd.setVisibility(View.GONE);
		daojishi.setVisibility(View.VISIBLE);
		// With waitTime 6, the label shows "- -", then 5 down to 0 at one-second steps; the
		// seventh tick hides the label.
		stopTime = waitTime;
		daojishi.setText("- -");
		sendStopTimeM();
	}

	/**
	 * 一秒后发送倒计时消息
	 */
	private void sendStopTimeM() {
		// Drops any pending tick first, so repeated "measuring" lines never run two countdowns at
		// once.
		mHandler.removeMessages(DaoJiShi);
		Message message = mHandler.obtainMessage();
		message.what = DaoJiShi;
		mHandler.sendMessageDelayed(message, 1000);
	}

	private void stopTimeM() {
		// Zeroing stopTime makes any tick still queued take the finish branch instead of
		// decrementing.
		stopTime = 0;
		daojishi.setVisibility(View.GONE);
		img_xd.setVisibility(View.VISIBLE);
	}

	/**
	 * 开启动画
	 */
	private void startAnimation() {
		img_xd.setVisibility(View.VISIBLE);
		daojishi.setVisibility(View.GONE);
		bluetoothAnimation = (AnimationDrawable) img_xd.getDrawable();
		// The 50 ms delay defers start until after the visibility change; the flag keeps repeated
		// "waiting for blood" lines from restarting it.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!animation && bluetoothAnimation != null) {
					bluetoothAnimation.start();
					animation = true;
				}
			}
		}, 50);
	}

	/**
	 * 关闭动画
	 */
	private void stopAnimation() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (animation && bluetoothAnimation != null) {
					bluetoothAnimation.stop();
					animation = false;
					Log.i(TAG, "动画停止");
				} else {
					Log.i(TAG, "动画未停止");
				}
			}
		}, 50);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null && msg.what == DaoJiShi) {
				// Finishing restores the animation image in place of the countdown label.
				if (stopTime <= 0) {
					daojishi.setVisibility(View.GONE);
					img_xd.setVisibility(View.VISIBLE);
				} else {
					stopTime = stopTime - 1;
					daojishi.setText("" + stopTime);
					sendStopTimeM();
				}
			} else if (msg != null && msg.what == 1) {
				String data = (String) msg.obj;
				// Keywords are checked in this order, and only the first match runs, so a line
				// containing both "Code:" and "测量结果" is treated as a code line.
				if (data.contains("Code:")) {
					LocalUtils.write(TAG, "Code原始值data：" + data);
					code_txt.setVisibility(View.VISIBLE);
					code_txt.setText(data);
				} else if (data.contains("QC模式")) {
					LocalUtils.write(TAG, "QC模式原始值data：" + data);
					qc_txt.setVisibility(View.VISIBLE);
					startAnimation();
				} else if (data.contains("等待滴入血液")) {//等待滴入血液
					LocalUtils.write(TAG, "等待滴入血液原始值data：" + data);
					// In quality-control mode the animation is started by the QC line instead, so
					// this line only starts it in collection mode.
					if (!isZhiKongCome) {
						startAnimation();
					}
				} else if (data.contains("正在测量")) {
					LocalUtils.write(TAG, "正在测量原始值data：" + data);
					if (soundPoolUtils != null) {
						soundPoolUtils.playSound();
					}
					prepareSendStopTimeM();
				} else if (data.contains("测量结果")) {
					stopAnimation();
					stopTimeM();
					LocalUtils.write(TAG, "测试结果原始值data：" + data);
					// A result line must split into exactly two parts; otherwise it is ignored and
					// no dialog appears.
					String[] vals = data.split(SerialPortUtil.split);
					if (vals.length == 2) {
						value = vals[1];
						if (!isZhiKongCome) {
							LocalUtils.write(TAG, "一体机血糖结果：" + subtypeStr + ";血糖值=" + value + ";" + userInfo + ";添加医生=" + BaseApplication.rolename + "；当前时间："
									+ MyTime.getDateTime(System.currentTimeMillis()));
						} else {
							LocalUtils.write(TAG, "一体机血糖仪质控-" + "血糖值=" + value + "；当前时间：" + MyTime.getDateTime(System.currentTimeMillis()));
						}
						showChaoBiaoDialog2();
					}
				} else if (data.contains("拔出")) {
					LocalUtils.write(TAG, "拔出原始值data：" + data);
					code_txt.setVisibility(View.GONE);
					qc_txt.setVisibility(View.GONE);
					stopAnimation();
					stopTimeM();
				}
				// Every line except the QC one replaces the raw status text on screen.
				if (!data.contains("QC模式")) {
					xianshijieguo.setText(data);
				}
			}
		}
	};

	/**
	 * 弹出测量对话框
	 */
	private void showChaoBiaoDialog2() {
		final AlertDialog chaoBiaoDialog = new AlertDialog.Builder(this).create();
		View dialogLayout = View.inflate(this, R.layout.dialog_chaobiao_view, null);

		final TextView edittextview = (TextView) dialogLayout.findViewById(R.id.edittextview);
		edittextview.setText(value);

		final Button save_btn = (Button) dialogLayout.findViewById(R.id.save_btn);
		TextView biaoti = (TextView) dialogLayout.findViewById(R.id.biaoti);
		biaoti.setText("当前血糖");
		save_btn.setVisibility(View.GONE);
		// Runs for both the timed and the manual dismiss; it clears pending handler work so no
		// tick or animation runnable touches the finishing activity.
		chaoBiaoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mHandler.removeCallbacksAndMessages(null);
				setResult();
				finish();
			}
		});
		chaoBiaoDialog.setView(dialogLayout);
		chaoBiaoDialog.show();
		Window dialogWindow = chaoBiaoDialog.getWindow();
		dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				chaoBiaoDialog.dismiss();
			}
		}, 3000);
	}

	private void setResult() {
		// With no reading, the activity finishes without setting a result.
		if (value.equals("")) {
			return;
		}

		Intent intent = new Intent();
		//如果返回HI，则上传33.4；返回LOW，则上传0.4
		if (value.toUpperCase().contains("HI")) {
			value = "33.4";
		} else if (value.toUpperCase().contains("LOW")) {
			value = "0.4";
		}
		intent.putExtra("result", "" + value);
		intent.putExtra("test_time", new Date().getTime());
		setResult(RESULT_OK, intent);
		// Clearing value makes a second call return early.
		value = "";
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The port is closed and the reference dropped so that no further lines come in after
		// destruction.
		if (serialPortUtil != null) {
			serialPortUtil.close();
			serialPortUtil = null;
		}

		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		if (soundPoolUtils != null) {
			soundPoolUtils.release();
			soundPoolUtils = null;
		}
	}

}
