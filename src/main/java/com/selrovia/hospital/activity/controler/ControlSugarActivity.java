/*
 * Activity screen for recording one blood glucose meter quality control entry and posting it to
 * the server. onCreate reads an optional batch bean and level from the intent, prefills model and
 * serial from the last saved entry or the stored Bluetooth device, then setData fills the date,
 * batch number and the "low-high" range for the chosen level. A result typed by hand or returned
 * from a Bluetooth measurement is checked by a text watcher against that range, which sets the
 * pass/fail text and the radio buttons. addData validates every field and hands a bean to
 * savePostData. The response goes through dealResult to the handler, which on success records the
 * control time for the matching device and finishes with a result code.
 */
package com.selrovia.hospital.activity.controler;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selrovia.hospital.R;
import com.selrovia.hospital.activity.BaseActivity;
import com.selrovia.hospital.activity.bluetooth.DeviceScanActivity;
import com.selrovia.hospital.activity.bluetooth.order.BluetoothDeviceManager;
import com.selrovia.hospital.activity.bluetooth.yukangandjiakangnew.BloodSugarMeasureActivity;
import com.selrovia.hospital.bean.BlueDeviceBean;
import com.selrovia.hospital.bean.ControlAddBean;
import com.selrovia.hospital.bean.TestBatchNumberApi_getTestBatchNumberBean;
import com.selrovia.hospital.bean.ZhiKongBean;
import com.selrovia.hospital.constant.MyConstant;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.picker.MyDatePicker;
import com.selrovia.hospital.picker.MyDialogTimePicker;
import com.selrovia.hospital.util.AppManager;
import com.selrovia.hospital.util.ConnectionUtils;
import com.selrovia.hospital.util.LocalUtils;
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.NativeMethodUtils;
import com.selrovia.hospital.util.SharedPreferencesUtils;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.ToastShow;
import com.selrovia.hospital.util.ToastUtil;
import com.selrovia.hospital.util.UIUtils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

// 添加血糖质控
public class ControlSugarActivity extends BaseActivity implements
		OnClickListener {
	private static final String TAG = "ControlSugarActivity";
	private Context context;
	/**
	 * Read from the "index" extra: 1 hides btn_right, 2 labels it and wires it to onClick; any
	 * other value, including the default 0, leaves the button as the layout defines it.
	 */
	private int index;
	@ViewInject(R.id.rl_back)
	private RelativeLayout rl_back;
	@ViewInject(R.id.rl_home)
	private RelativeLayout rl_home;
	@ViewInject(R.id.et_model)
	private EditText et_model;
	@ViewInject(R.id.et_riqi)
	private TextView et_riqi;
	@ViewInject(R.id.et_machine_No)
	private EditText et_machine_No;
	@ViewInject(R.id.et_shizhiBatchNo)
	private EditText et_shizhiBatchNo;

	@ViewInject(R.id.rg_pinguanBatchNo)
	private RadioGroup rg_pinguanBatchNo;
	@ViewInject(R.id.rg_jianceBatchNo)
	private RadioGroup rg_jianceBatchNo;
	@ViewInject(R.id.rg_zaiKong)
	private RadioGroup rg_zaiKong;
	@ViewInject(R.id.rg_zkLevel)
	private RadioGroup rg_zkLevel;
	@ViewInject(R.id.rbn_JianceBatchNo_cancel)
	private RadioButton rbn_JianceBatchNo_cancel;
	@ViewInject(R.id.rbn_JianceBatchNo_ok)
	private RadioButton rbn_JianceBatchNo_ok;
	@ViewInject(R.id.rbn_pinguanBatchNo_cancel)
	private RadioButton rbn_pinguanBatchNo_cancel;
	@ViewInject(R.id.rbn_pinguanBatchNo_ok)
	private RadioButton rbn_pinguanBatchNo_ok;
	@ViewInject(R.id.rbn_zaiKong_ok)
	private RadioButton rbn_zaiKong_ok;
	@ViewInject(R.id.rbn_zaiKong_cancel)
	private RadioButton rbn_zaiKong_cancel;
	@ViewInject(R.id.rbn_zkLevel_di)
	private RadioButton rbn_zkLevel_di;
	@ViewInject(R.id.rbn_zkLevel_zhong)
	private RadioButton rbn_zkLevel_zhong;
	@ViewInject(R.id.rbn_zkLevel_gao)
	private RadioButton rbn_zkLevel_gao;

	@ViewInject(R.id.et_pinguanResult)
	private EditText et_pinguanResult;
	@ViewInject(R.id.et_pinguanRange)
	private EditText et_pinguanRange;

	/**
	 * Last pass/fail text set by the result watcher; showZKJG puts it before the checked labels
	 * when it is not empty.
	 */
	private String zkjgStr = "";

	@ViewInject(R.id.et_testResult)
	private EditText et_testResult;
	@ViewInject(R.id.ceshijieguofuxuan)
	private TextView ceshijieguofuxuan;

	@ViewInject(R.id.bluetooth_btn)
	private ImageView bluetooth_btn;

	@ViewInject(R.id.btn_save)
	private Button btn_save;

	@ViewInject(R.id.progressBar)
	private ProgressBar progressBar;

	private String model;
	private String machine_No;
	private String shizhiBatchNo;
	private String isJianceBatchNo;
	private String isPinguanBatchNo;
	private String pinguanResult;
	/**
	 * Level code shared by setData, addData and the upload: "1" is gao, "2" is zhong, "3" is di.
	 * It is seeded from the QL extra before setData runs.
	 */
	private String zkLevel;
	private String pinguanRange;
	private String isZaiKong;
	private String testResult;
	/**
	 * Set in savePostData and compared in dealResult, so only responses to this request are
	 * handled.
	 */
	private String saveUrl;
	@ViewInject(R.id.btn_right)
	private Button btn_right;
	@ViewInject(R.id.iv_home)
	private ImageView iv_home;
	/**
	 * 传进来的批次信息
	 */
	private TestBatchNumberApi_getTestBatchNumberBean tb;

	/**
	 * Intent extra keys: TB carries a serializable batch bean and QL carries the level code.
	 */
	public static final String TB = "tb";
	public static final String QL = "qualityLevel";

	/**
	 * Date parts filled by initDateTime and updated by the date picker; mMonth is zero-based like
	 * Calendar.MONTH, so display code adds 1.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;

	private int deviceType;// 仪器的类型
	@ViewInject(R.id.tv_title_name)
	private TextView tv_title_name;
	private BlueDeviceBean bluetoothDevice = null; // 血糖蓝牙就存储在这个里面。

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_control_adddetails);
		// Binds every @ViewInject field; it must run after setContentView and before any of those
		// views is touched.
		x.view().inject(this);
		context = this;
		if (getIntent().hasExtra(TB)) {
			tb = (TestBatchNumberApi_getTestBatchNumberBean) getIntent()
					.getSerializableExtra(TB);
		}
		if (getIntent().hasExtra(QL)) {
			zkLevel = getIntent().getStringExtra(QL);
		}
		index = getIntent().getIntExtra("index", 0);
		if (index == 1) {
			btn_right.setVisibility(View.GONE);
		} else if (index == 2) {
			btn_right.setText("添加");
			btn_right.setOnClickListener(this);
		}

		tv_title_name.setText("血糖仪质控");
		// Same device lookup that zhiKongSuccessTime uses; null when no device is stored, which
		// also steers the Bluetooth button.
		bluetoothDevice = NativeMethodUtils.findBlueDevice(1);
		// Preference holds "model#serial" as saved by addData. For example "X1#SN9" splits to
		// ["X1","SN9"]. "X1#" splits to ["X1"] only, because trailing empties are dropped, so no
		// serial comes from it. An empty value goes to the else branch.
		String modelStr = StringUtils.getString(SharedPreferencesUtils
				.getString(context, "Control_Model", ""));
		String[] modelSn = StringUtils.getString(modelStr).split("#");
		if (!modelStr.replace("#", "").equals("") && modelSn.length > 0) {// 如果前一次添加了，就把前一次添加的设备信息填写上。
			et_model.setText(modelSn[0]);
			// A stored device with a non-empty serial wins over the remembered serial, while the
			// remembered model is kept.
			if (bluetoothDevice != null
					&& !StringUtils.getString(
							bluetoothDevice.getSerial_number()).equals("")) {// 如果蓝牙设备连上了，那么就以蓝牙的设备的为主加载。
				et_machine_No.setText(bluetoothDevice.getSerial_number());
			} else if (modelSn.length > 1) {
				et_machine_No.setText(modelSn[1]);
			}

		} else {
			// Without a remembered entry, both fields come from the device, or stay empty when
			// there is none.
			if (bluetoothDevice != null) {
				et_model.setText(bluetoothDevice.getNickName());
				et_machine_No.setText(bluetoothDevice.getSerial_number());

			}
		}

		ceshijieguofuxuan.setOnClickListener(this);
		ceshijieguofuxuan.setVisibility(View.VISIBLE);

		rl_back.setOnClickListener(this);
		btn_save.setOnClickListener(this);

		// Starts editable; lostFocus below may override this.
		et_pinguanResult.setFocusable(true);
		et_pinguanResult.setClickable(true);

		// Keyboard stays hidden on entry and the window resizes instead of being covered when it
		// opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Order matters: the calendar fields must be set before any date dialog reads them, and
		// lostFocus must run after initListener. setOnClickListener makes a view clickable again,
		// so locking has to come last to stick for et_riqi.
		initDateTime();

		initListener();
		setData();
		// Preference value 0 locks the form fields, 1 unlocks them, and any other value leaves
		// them as set above.
		int QualityControlsugar = SharedPreferencesUtils.getInt(context,
				"zhikongmoshi", 0);
		switch (QualityControlsugar) {
		case 0:
			lostFocus(false);
			break;
		case 1:
			lostFocus(true);
			break;

		default:
			break;
		}

	}

	/**
	 * 质控成功后保存质控时间
	 * 
	 */
	private void zhiKongSuccessTime() {
		// Acts only when the stored device's serial equals the serial just submitted (machine_No
		// is set by addData), so an entry for another meter never changes the saved times.
		BlueDeviceBean zhiKongBlueBean = NativeMethodUtils.findBlueDevice(1);
		if (zhiKongBlueBean != null
				&& StringUtils.getString(machine_No).equals(
						zhiKongBlueBean.getSerial_number())) {
			// The entry's date text is parsed to a long; it is the time stored for the chosen
			// level and for the fallback bean.
			long longTime = MyTime.getTimeByStr2(et_riqi.getText().toString());
			String zhiKongMoShi;
			// Same level codes as addData. Each level also keeps its own time under its own
			// preference key.
			if (rg_zkLevel.getCheckedRadioButtonId() == R.id.rbn_zkLevel_di) {
				zhiKongMoShi = "3";
				SharedPreferencesUtils.saveLong(ControlSugarActivity.this,
						"zhikong_di", longTime);
			} else if (rg_zkLevel.getCheckedRadioButtonId() == R.id.rbn_zkLevel_zhong) {
				zhiKongMoShi = "2";
				SharedPreferencesUtils.saveLong(ControlSugarActivity.this,
						"zhikong_zhong", longTime);
			} else if (rg_zkLevel.getCheckedRadioButtonId() == R.id.rbn_zkLevel_gao) {
				zhiKongMoShi = "1";
				SharedPreferencesUtils.saveLong(ControlSugarActivity.this,
						"zhikong_gao", longTime);
			} else {
				zhiKongMoShi = "";
			}

			// Three flags for levels "1", "2" and "3"; the time array is read at the same indexes.
			// When any flag is set, only the flagged levels become beans.
			boolean[] leiXing = NativeMethodUtils
					.getCheckBoxLeiXing(ControlSugarActivity.this);
			Gson gson = new Gson();
			if (leiXing[0] || leiXing[1] || leiXing[2]) {
				long[] timeTemp = NativeMethodUtils
						.getCheckBoxTime(ControlSugarActivity.this);
				List<ZhiKongBean> listZhiKongBean = new ArrayList<>();
				if (leiXing[0]) {
					ZhiKongBean bean = new ZhiKongBean();
					bean.setLevel("1");
					bean.setTime(timeTemp[0]);
					listZhiKongBean.add(bean);
				}
				if (leiXing[1]) {
					ZhiKongBean bean = new ZhiKongBean();
					bean.setLevel("2");
					bean.setTime(timeTemp[1]);
					listZhiKongBean.add(bean);
				}
				if (leiXing[2]) {
					ZhiKongBean bean = new ZhiKongBean();
					bean.setLevel("3");
					bean.setTime(timeTemp[2]);
					listZhiKongBean.add(bean);
				}
				// Ascending by time, so get(0) is the earliest. For example, level 1 at time 500
				// and level 3 at time 200 store the level 3 bean under the device serial.
				Collections.sort(listZhiKongBean, new Comparator<ZhiKongBean>() {

					@Override
					public int compare(ZhiKongBean o1, ZhiKongBean o2) {
						long time1 = 0;
						long time2 = 0;
						try {
							time1 = o1.getTime();
							time2 = o2.getTime();
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (time1 > time2) {
							return 1;
						} else if (time1 < time2) {
							return -1;
						} else {
							return 0;
						}

					}
				});
				SharedPreferencesUtils.saveString(context, zhiKongBlueBean
						.getSerial_number(), gson.toJson(listZhiKongBean.get(0)));
			} else {// 如果连复选框都没有，那么默认就是这次的时间是有效时间。

				// Level is "" when no level radio is checked.
				ZhiKongBean bean = new ZhiKongBean();
				bean.setLevel(zhiKongMoShi);
				bean.setTime(longTime);
				SharedPreferencesUtils.saveString(context, zhiKongBlueBean
						.getSerial_number(), gson.toJson(bean));
			}

		}

	}

	// 添加数据
	private void addData() {
		// Members persist between taps. The radio-derived ones stay null on a first call when no
		// button in their group is checked, which the empty check below reports.
		model = et_model.getText().toString();
		machine_No = et_machine_No.getText().toString();
		shizhiBatchNo = et_shizhiBatchNo.getText().toString();
		pinguanResult = et_pinguanResult.getText().toString();
		pinguanRange = et_pinguanRange.getText().toString();
		testResult = et_testResult.getText().toString();
		if (rg_jianceBatchNo.getCheckedRadioButtonId() == R.id.rbn_JianceBatchNo_ok) {
			isJianceBatchNo = "1";
		} else if (rg_jianceBatchNo.getCheckedRadioButtonId() == R.id.rbn_JianceBatchNo_cancel) {
			isJianceBatchNo = "0";
		}
		if (rg_pinguanBatchNo.getCheckedRadioButtonId() == R.id.rbn_pinguanBatchNo_ok) {
			isPinguanBatchNo = "1";
		} else if (rg_pinguanBatchNo.getCheckedRadioButtonId() == R.id.rbn_pinguanBatchNo_cancel) {
			isPinguanBatchNo = "0";
		}
		// isZaiKong质控类型1.常规质控,0.常规室内质控，逻辑是反的：是否质控对号是常规室内质控，不是常规质控
		if (rg_zaiKong.getCheckedRadioButtonId() == R.id.rbn_zaiKong_ok) {

			// For example, a checked rbn_zaiKong_ok, which the result watcher sets when in range,
			// sends "0".
			isZaiKong = "0";

		} else if (rg_zaiKong.getCheckedRadioButtonId() == R.id.rbn_zaiKong_cancel) {

			isZaiKong = "1";

		}
		if (rg_zkLevel.getCheckedRadioButtonId() == R.id.rbn_zkLevel_di) {
			zkLevel = "3";
		} else if (rg_zkLevel.getCheckedRadioButtonId() == R.id.rbn_zkLevel_zhong) {
			zkLevel = "2";
		} else if (rg_zkLevel.getCheckedRadioButtonId() == R.id.rbn_zkLevel_gao) {
			zkLevel = "1";
		}
		// All ten values must be non-empty; TextUtils.isEmpty counts null as empty.
		if (TextUtils.isEmpty(model) || TextUtils.isEmpty(machine_No)
				|| TextUtils.isEmpty(shizhiBatchNo)
				|| TextUtils.isEmpty(isJianceBatchNo)
				|| TextUtils.isEmpty(isPinguanBatchNo)
				|| TextUtils.isEmpty(pinguanResult)
				|| TextUtils.isEmpty(zkLevel) || TextUtils.isEmpty(pinguanRange)
				|| TextUtils.isEmpty(isZaiKong) || TextUtils.isEmpty(testResult)) {
			ToastShow.toastShow(context, "请填写完整信息");
		} else {
			// Range format is checked again here; on failure its own toast is the only feedback.
			if (!zhiKongFanWeiJianCe()) {
				return;
			}
			ControlAddBean bean = new ControlAddBean();
			bean.setModel(model);
			bean.setMachineSeq(machine_No);
			bean.setShizhiBatchNo(shizhiBatchNo);
			bean.setIsJianceBatchNo(isJianceBatchNo);
			bean.setIsPinguanBatchNo(isPinguanBatchNo);
			bean.setPinguanResult(pinguanResult);
			bean.setZkLevel(zkLevel);
			bean.setPinguanRange(pinguanRange);
			bean.setIsZaiKong(isZaiKong);
			bean.setTestResult(testResult);

			// Saved before the request, so the next onCreate prefills these values even if the
			// save fails.
			SharedPreferencesUtils.saveString(context, "Control_Model",
					model + "#" + machine_No);
			// Hidden again by dismissProgressBar when the handler processes a 200 or 600 message.
			progressBar.setVisibility(View.VISIBLE);
			savePostData(bean);
		}
	}

	private void setData() {
		et_riqi.setText(MyTime.getDateTime());// 默认是系统时间

		if (tb != null) {

			et_shizhiBatchNo.setText(tb.testBatchNumber);
			if (System.currentTimeMillis() > tb.failDate.getTime()) {// 超过了失效日期就是过期
				rbn_JianceBatchNo_ok.setChecked(true);
				rbn_JianceBatchNo_cancel.setChecked(false);
			} else {
				rbn_JianceBatchNo_ok.setChecked(false);
				rbn_JianceBatchNo_cancel.setChecked(true);
			}

		}

		if (StringUtils.getString(zkLevel).equals("1")) {
			rbn_zkLevel_gao.setChecked(true);
			rbn_zkLevel_zhong.setChecked(false);
			rbn_zkLevel_di.setChecked(false);
			if (tb != null) {

				et_pinguanRange.setText(tb.highDownLimit + "-" + tb.highUpLimit);
			} else {
				et_pinguanRange.setText("");
			}
		} else if (StringUtils.getString(zkLevel).equals("2")) {
			rbn_zkLevel_gao.setChecked(false);
			rbn_zkLevel_zhong.setChecked(true);
			rbn_zkLevel_di.setChecked(false);
			if (tb != null) {

				et_pinguanRange.setText(tb.middleDownLimit + "-" + tb.middleUpLimit);
			} else {
				et_pinguanRange.setText("");
			}
		} else if (StringUtils.getString(zkLevel).equals("3")) {
			rbn_zkLevel_gao.setChecked(false);
			rbn_zkLevel_zhong.setChecked(false);
			rbn_zkLevel_di.setChecked(true);
			if (tb != null) {

				et_pinguanRange.setText(tb.lowDownLimit + "-" + tb.lowUpLimit);
			} else {
				et_pinguanRange.setText("");
			}
		}

	}

	// 质控数据上传
	private void savePostData(ControlAddBean controlAddBean2) {// 已经弹出等待框了。所以不用弹出了

		// Blocks repeat taps until onSuccess or onError turns the button back on.
		btn_save.setClickable(false);
		saveUrl = ReqUrl.ROOT_URL
				+ "/Imgive/api/qualityControlApi_saveQualityControl.action";
		Gson gson = new Gson();
		// The whole bean goes as JSON in qualityControlContent, while serial, level, type and date
		// also travel as separate form fields.
		String json = gson.toJson(controlAddBean2);
		byte[] btyes = json.getBytes();
		String json2 = new String(btyes, Charset.forName("utf-8"));
		Map<String, String> maps = new HashMap<>();
		maps.put("doctid", BaseApplication.dmid);// 用户id
		maps.put("machineSeq", controlAddBean2.getMachineSeq());// 机器序列号
		maps.put("qualityControlContent", json2);// json类容
		maps.put("qualityControlLevel", controlAddBean2.getZkLevel());// 质控水平
		// Type and isZaiKong both carry the isZaiKong value; the date is whatever et_riqi shows at
		// send time.
		maps.put("qualityControlType", controlAddBean2.getIsZaiKong());// 质控类型
		maps.put("qualityControlDate", et_riqi.getText().toString());// 质控日期
		maps.put("isZaiKong", controlAddBean2.getIsZaiKong());
		Log.d(TAG, "----savePostData: isZaiKong" + controlAddBean2.getIsZaiKong());
		Log.d(TAG, "-----savePostData:json " + json2);
		Log.d(TAG, "-----saveUrl: " + saveUrl);
		ConnectionUtils.getInstance().xutilsPost(saveUrl, maps,
				new Callback.CommonCallback<String>() {

					@Override
					public void onSuccess(String s) {
						Log.d(TAG, "------onSuccess: " + s);
						LocalUtils.write(s);
						try {
							// Expects result.data plus result.status.code and msg. Any missing key
							// or non-JSON body throws and is reported as failure 600.
							JSONObject result = new JSONObject(s)
									.getJSONObject("result");
							String data = result.getString("data");
							JSONObject status = result.getJSONObject("status");
							int code = status.getInt("code");
							String msg = status.getString("msg");
							/**
							 * common 方法
							 */
							dealResult(result.toString(), code, msg, data,
									saveUrl);
						} catch (Exception e) {
							e.printStackTrace();
							LocalUtils.write(e);
							handler.sendEmptyMessage(600);
						}
						btn_save.setClickable(true);
					}

					@Override
					public void onError(Throwable throwable, boolean b) {
						btn_save.setClickable(true);
						Log.d(TAG, "----onFailure: " + throwable.getMessage());
						LocalUtils.write(throwable);
					}

					@Override
					public void onCancelled(Callback.CancelledException e) {

					}

					@Override
					public void onFinished() {

					}
				});

	}

	@Override
	public void dealResult(String result, int code, String msg, String data,
			String url) {
		// Code 1 means success and posts 200; any other code posts 600. Both reach the handler,
		// which hides the progress bar.
		if (url.equals(saveUrl)) {
			if (1 != code) {
				handler.sendEmptyMessage(600);
			} else {
				handler.sendEmptyMessage(200);

			}
		}
	}

	@Override
	public void dismissProgressBar() {
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * 200 is success, 600 is save failure and 100 shows a no-more-content toast.
	 * dismissProgressBar runs after every message, including unknown ones.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 200:
				// Times are recorded only for a passed entry, meaning the pass radio is checked.
				if (rg_zaiKong.getCheckedRadioButtonId() == R.id.rbn_zaiKong_ok) {
					zhiKongSuccessTime();
				}
				ToastShow.toastShow(context, "保存成功");
				// Callers that passed the MyConstant.zhikong extra get MyConstant.codeResult; all
				// others get 300.
				if (getIntent() != null
						&& getIntent().hasExtra(MyConstant.zhikong)) {
					setResult(MyConstant.codeResult);
				} else {
					setResult(300);
				}
				finish();
				break;
			case 100:
				Toast.makeText(context, UIUtils.getString(R.string.NoMoreContent),
						Toast.LENGTH_SHORT).show();
				break;
			case 600:
				Toast.makeText(context, UIUtils.getString(R.string.DataSaveFail),
						Toast.LENGTH_SHORT).show();
				break;
			}
			dismissProgressBar();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A request 100 result marks the value as device-supplied (upload 2) and locks the field
		// against hand edits.
		if (requestCode == 100) {
			if (null != data) {
				String bundle = data.getStringExtra("result");
				if (!TextUtils.isEmpty(bundle)) {
					et_pinguanResult.setText(bundle);
					upload = 2;
					et_pinguanResult.setFocusable(false);
					et_pinguanResult.setClickable(false);
				}
			}
		} else if (requestCode == 200) {
			if (null != data) {
				String result = data.getStringExtra("result");
				if (!TextUtils.isEmpty(result)) {
					// Exactly "33.4" is shown as "Hi" and "0.4" as "Low". setText fires the
					// watcher, where such text fails to parse and is compared as 0.0. With range
					// "4-6" that gives a fail.
					if (result.equals("33.4")) {
						result = "Hi";
					} else if (result.equals("0.4")) {
						result = "Low";
					}
					et_pinguanResult.setText(result);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_back:// 回退键
				ControlSugarActivity.this.finish();
				break;
			case R.id.btn_save:
				addData();
				break;
			case R.id.btn_right:// 添加
				// The argument 6 selects the popup action; its meaning lies in funClick.
				BaseApplication.getMtitlePopupWindowInstance(this).funClick(6);
				break;
			case R.id.ceshijieguofuxuan:
				showZKJG(this, et_testResult);
				break;

			default:
				break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen directly; the method returns false for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ControlSugarActivity.this.finish();
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	private int upload = 1;// 1代表的是手动录入，2代表的是蓝牙上传

	private void initListener() {
		// Range is validated first, so no measurement starts without a usable range. With no
		// stored device, isYiTiJi decides between opening the device scan screen (no result
		// expected) and the built-in measure screen. Both measure paths use request code 200.
		bluetooth_btn.setOnClickListener(new OnClickListener() {// 蓝牙测量质控
					@Override
					public void onClick(View arg0) {// 这里添加血糖判断质控范围
						if (!zhiKongFanWeiJianCe()) {
							return;
						}
						if (bluetoothDevice == null) {// 没设备的情况
							if (!NativeMethodUtils.isYiTiJi()) {
								ToastUtil.showToast("请对蓝牙设备进行设置");
								startActivity(new Intent(ControlSugarActivity.this,
										DeviceScanActivity.class));
							} else {
								Intent tangIntent = new Intent(
										ControlSugarActivity.this,
										BloodSugarMeasureActivity.class);
								tangIntent.putExtra("userName", "");
								tangIntent.putExtra("deviceType", BluetoothDeviceManager.xuetangyi);
								startActivityForResult(tangIntent, 200);
							}

						} else {
							Log.i(TAG, bluetoothDevice.type + "");
							Intent tangIntent = NativeMethodUtils
									.jumpBluetoothActivity(ControlSugarActivity.this,
											bluetoothDevice, bluetoothDevice.type);
							tangIntent.putExtra("userName", "");
							tangIntent.putExtra("deviceType", BluetoothDeviceManager.xuetangyi);
							startActivityForResult(tangIntent, 200);
						}
					}
				});
		et_riqi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showDialogDate();// 加载时间
			}
		});

		// Watches the result field and re-grades the entry on every non-empty change.
		et_pinguanResult.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
									  int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
										  int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!s.toString().equals(""))// 如果不为空 就判断其是否应该被质控
				{
					// For example, range "4.5-6.5" with input "5.2" passes and checks
					// rbn_zaiKong_ok; "7" fails and checks cancel. Both bounds are inclusive.
					// Unparsable input stays 0.0.
					if (zhiKongFanWeiJianCe()) {

						double inputLY = 0.0d;
						try {
							inputLY = Double.parseDouble(et_pinguanResult.getText()
									.toString());
						} catch (Exception e) {
							e.printStackTrace();
						}

						String inputQK = "";
						try {
							inputQK = et_pinguanRange.getText().toString();
							String[] qkLYString = inputQK.split("-");
							double qkL = Double.parseDouble(qkLYString[0].trim());
							double qkY = Double.parseDouble(qkLYString[1].trim());
							if (qkL <= inputLY && inputLY <= qkY) {
								zkjgStr = "质控通过";
								et_testResult.setText(zkjgStr);
								rbn_zaiKong_ok.setChecked(true);
								rbn_zaiKong_cancel.setChecked(false);
							} else {
								zkjgStr = "质控未通过";
								et_testResult.setText(zkjgStr);
								rbn_zaiKong_ok.setChecked(false);
								rbn_zaiKong_cancel.setChecked(true);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {
						// Clearing re-enters this watcher with empty text, which the check above
						// skips, so there is no loop.
						et_pinguanResult.setText("");
					}
				}

			}
		});
	}

	/**
	 * Returns true only when the range text is non-empty and its first two "-" parts parse as
	 * numbers, and shows a toast otherwise. "4.0-7.0" passes. "4.0" fails on the missing second
	 * part. "4-7-9" passes because extra parts are ignored.
	 */
	private boolean zhiKongFanWeiJianCe() {
		if (et_pinguanRange.getText().toString().equals("")) {

			ToastUtil.showToast("请先填写质控液质控范围");
			return false;
		}
		String inputQK = et_pinguanRange.getText().toString();
		try {
			String[] qkLYString = inputQK.split("-");
			double qkL = Double.parseDouble(qkLYString[0].trim());
			double qkY = Double.parseDouble(qkLYString[1].trim());
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showToast("请按提示格式填写质控液质控范围");
			return false;
		}
		return true;
	}

	/**
	 * Builds the date and time dialog; saving writes "<date text> HH:mm:00" into et_riqi, for
	 * example hour 9 and minute 5 give "D 09:05:00" after date text D.
	 */
	private void showDialogDate() {
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();

		View views = View.inflate(this, R.layout.dialog_date, null);

		Button save_btn = (Button) views.findViewById(R.id.save_btn);
		Button cancel_btn = (Button) views.findViewById(R.id.cancel_btn);
		final TextView tv_date = (TextView) views.findViewById(R.id.tv_date);
		tv_date.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Date text inside this dialog is changed only through the nested picker.
				showDatePicker(tv_date);
			}
		});
		final MyDialogTimePicker timePicker = (MyDialogTimePicker) views
				.findViewById(R.id.timePicker); // 拿到时间监听器

		save_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				int hour = timePicker.getCurrentHour();
				int minute = timePicker.getCurrentMinute();

				alertDialog.dismiss();
				et_riqi.setText(String.format(tv_date.getText().toString()
						+ " %02d:%02d:%02d", hour, minute, 0));
			}
		});

		cancel_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				alertDialog.dismiss();
			}
		});

		alertDialog.setView(views, 0, 0, 0, 0);

		alertDialog.show();
	}

	private void showDatePicker(final TextView tvDate) {// 选择日期
		final AlertDialog mDialog = new AlertDialog.Builder(this).create();
		View view = View.inflate(context, R.layout.dialog_date_picker, null);
		final MyDatePicker datePicker = (MyDatePicker) view
				.findViewById(R.id.datepicker);

		final TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
		// Title uses the stored zero-based mMonth plus 1, while the selection listener shows
		// getMonth() as is.
		tvTitle.setText(mYear + UIUtils.getString(R.string.year) + (mMonth + 1)
				+ UIUtils.getString(R.string.month) + mDay
				+ UIUtils.getString(R.string.day));

		datePicker.setCurDate(mYear, mMonth, mDay);
		datePicker
				.setOnSelectingListener(new MyDatePicker.OnSelectingListener() {

					@Override
					public void selected(boolean selected) {
						int y = datePicker.getYear();
						int m = datePicker.getMonth();
						int d = datePicker.getDayOfMonth();
						tvTitle.setText(y + UIUtils.getString(R.string.year) + m
								+ UIUtils.getString(R.string.month) + d
								+ UIUtils.getString(R.string.day));
					}
				});

		Button save_btn = (Button) view.findViewById(R.id.save_btn);
		Button cancel_btn = (Button) view.findViewById(R.id.cancel_btn);

		save_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (datePicker != null) {
					// Picker month minus 1 is stored, keeping mMonth zero-based; the values
					// persist, so the next picker opens on this date.
					mYear = datePicker.getYear();
					mMonth = datePicker.getMonth() - 1;
					mDay = datePicker.getDayOfMonth();
					updateDateDisplay(tvDate);
				}
				mDialog.dismiss();
			}
		});

		cancel_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mDialog.dismiss();
			}
		});

		view.setBackgroundColor(Color.WHITE);

		mDialog.setView(view, 0, 0, 0, 0);

		mDialog.show();
	}

	/**
	 * 初始化时间 日期
	 */
	private void initDateTime() {
		// 获取日历实例： 默认情况下，新的日历时设置为当前日期和时间
		final Calendar calendar = Calendar.getInstance(Locale.CHINA);
		// Default calendar for the current moment; MONTH is zero-based.
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH);
		mDay = calendar.get(Calendar.DAY_OF_MONTH);
		// 获取时间 时／分： Calendar 表示24小时制度
		mHour = calendar.get(Calendar.HOUR_OF_DAY);
		mMinute = calendar.get(Calendar.MINUTE);
	}

	/**
	 * 更新 年月日
	 */
	private void updateDateDisplay(final TextView tvDate) {
		// Builds "year-MM-dd" with zero padding. For example, mMonth 2 and mDay 7 give
		// "...-03-07".
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append(mYear + "-");
		if (mMonth + 1 < 10) {
			sBuffer.append("0" + (mMonth + 1));
		} else {
			String monthStr = String.valueOf(mMonth + 1);
			sBuffer.append(monthStr);
		}
		sBuffer.append("-");
		if (mDay < 10) {
			sBuffer.append("0" + mDay);
		} else {
			sBuffer.append(mDay);
		}
		tvDate.setText(sBuffer.toString());
	}

	/**
	 * true makes every listed field and radio focusable and clickable; false locks them so values
	 * come only from prefill, the intent or the watcher.
	 */
	private void lostFocus(boolean zhiKongMoShi) {
		et_model.setFocusable(zhiKongMoShi);
		et_machine_No.setFocusable(zhiKongMoShi);
		et_shizhiBatchNo.setFocusable(zhiKongMoShi);
		et_pinguanResult.setFocusable(zhiKongMoShi);
		et_pinguanRange.setFocusable(zhiKongMoShi);
		rg_jianceBatchNo.setFocusable(zhiKongMoShi);
		rg_zaiKong.setFocusable(zhiKongMoShi);
		rg_zkLevel.setFocusable(zhiKongMoShi);
		rbn_JianceBatchNo_cancel.setFocusable(zhiKongMoShi);
		rbn_JianceBatchNo_ok.setFocusable(zhiKongMoShi);
		rbn_pinguanBatchNo_cancel.setFocusable(zhiKongMoShi);
		rbn_pinguanBatchNo_ok.setFocusable(zhiKongMoShi);
		rbn_zaiKong_ok.setFocusable(zhiKongMoShi);
		rbn_zaiKong_cancel.setFocusable(zhiKongMoShi);
		rbn_zkLevel_di.setFocusable(zhiKongMoShi);
		rbn_zkLevel_zhong.setFocusable(zhiKongMoShi);
		rbn_zkLevel_gao.setFocusable(zhiKongMoShi);
		et_riqi.setFocusable(zhiKongMoShi);

		et_model.setClickable(zhiKongMoShi);
		et_machine_No.setClickable(zhiKongMoShi);
		et_shizhiBatchNo.setClickable(zhiKongMoShi);
		et_pinguanResult.setClickable(zhiKongMoShi);
		et_pinguanRange.setClickable(zhiKongMoShi);
		rg_jianceBatchNo.setClickable(zhiKongMoShi);
		rg_pinguanBatchNo.setClickable(zhiKongMoShi);
		rg_zaiKong.setClickable(zhiKongMoShi);
		rg_zkLevel.setClickable(zhiKongMoShi);
		rbn_JianceBatchNo_cancel.setClickable(zhiKongMoShi);
		rbn_JianceBatchNo_ok.setClickable(zhiKongMoShi);
		rbn_pinguanBatchNo_cancel.setClickable(zhiKongMoShi);
		rbn_pinguanBatchNo_ok.setClickable(zhiKongMoShi);
		rbn_zaiKong_ok.setClickable(zhiKongMoShi);
		rbn_zaiKong_cancel.setClickable(zhiKongMoShi);
		rbn_zkLevel_di.setClickable(zhiKongMoShi);
		rbn_zkLevel_zhong.setClickable(zhiKongMoShi);
		rbn_zkLevel_gao.setClickable(zhiKongMoShi);
		et_riqi.setClickable(zhiKongMoShi);
	}

	// 弹框多选
	private void showZKJG(Context context2, final TextView zkjg) {

		// Nine fixed checkboxes whose labels are joined into the test result text.
		final AlertDialog mDialog2 = new AlertDialog.Builder(context2).create();
		View view = View.inflate(context2, R.layout.layout_zk_ceshijieguo, null);
		final CheckBox check1 = (CheckBox) view.findViewById(R.id.check1);
		final CheckBox check2 = (CheckBox) view.findViewById(R.id.check2);
		final CheckBox check3 = (CheckBox) view.findViewById(R.id.check3);
		final CheckBox check4 = (CheckBox) view.findViewById(R.id.check4);
		final CheckBox check5 = (CheckBox) view.findViewById(R.id.check5);
		final CheckBox check6 = (CheckBox) view.findViewById(R.id.check6);
		final CheckBox check7 = (CheckBox) view.findViewById(R.id.check7);
		final CheckBox check8 = (CheckBox) view.findViewById(R.id.check8);
		final CheckBox check9 = (CheckBox) view.findViewById(R.id.check9);
		final List<CheckBox> listCheckBox = new ArrayList<>();
		listCheckBox.add(check1);
		listCheckBox.add(check2);
		listCheckBox.add(check3);
		listCheckBox.add(check4);
		listCheckBox.add(check5);
		listCheckBox.add(check6);
		listCheckBox.add(check7);
		listCheckBox.add(check8);
		listCheckBox.add(check9);

		// A box is pre-checked when its label appears anywhere in the current text, so earlier
		// selections reappear when the dialog reopens.
		String zkjgArray = zkjg.getText().toString();
		for (CheckBox list : listCheckBox) {
			if (zkjgArray.contains(list.getText())) {
				list.setChecked(true);
			}

		}

		Button cancel = (Button) view.findViewById(R.id.cancel_btn);
		Button save = (Button) view.findViewById(R.id.save_btn);

		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mDialog2.dismiss();
			}
		});
		// Shared by every save tap in this dialog and emptied first, so unchecked labels from an
		// earlier tap do not remain.
		final StringBuffer sb = new StringBuffer();
		save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!sb.toString().equals("")) {// 清空上次拼接的内容，避免保留未选中的项
					sb.delete(0, sb.length());
				}
				for (CheckBox list : listCheckBox) {
					if (list.isChecked()) {
						sb.append(list.getText().toString() + ";");
					}
				}
				// For example, with zkjgStr set to the pass text and labels A and B checked, the
				// field becomes "pass text;A;B;". With an empty zkjgStr it becomes "A;B;".
				if (zkjgStr.equals("")) {
					zkjg.setText(sb.toString());
				} else {
					zkjg.setText(zkjgStr + ";" + sb.toString());
				}

				mDialog2.dismiss();
			}
		});

		mDialog2.setView(view);

		mDialog2.show();

	}

}
