/*
 * Provides a shared base for screens. onCreate sets up the scan-code client, the network helper,
 * the image loader and the bed-ordering object, then calls the initView and initData hooks. It
 * also creates a Bluetooth adapter and scanner when this activity is listed for BLE scanning on
 * API 21 or higher. sendGetData and sendPostData check connectivity, unwrap the response's result
 * object and pass code, msg and data to the dealResult hook. Failures go as codes 300, 400 or 500
 * to a Handler that shows a toast, runs the matching error hooks and then always runs
 * dismissProgressBar and dealError. onResume registers the QR and home-key receivers and sets the
 * log flags, and onPause unregisters those receivers.
 */
package com.selrovia.hospital.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quatevia.barcode.camera.DecoderLibrary;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.selrovia.hospital.R;
import com.selrovia.hospital.activity.bluetooth.taidoc.MyBluetoothLeScanner;
import com.selrovia.hospital.bean.ChuangHaoPaiXu;
import com.selrovia.hospital.constant.MyConstant;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.myinterface.OnBackInterface;
import com.selrovia.hospital.util.CommonUtils;
import com.selrovia.hospital.util.ConnectionUtils;
import com.selrovia.hospital.util.LocalUtils;
import com.selrovia.hospital.util.LogUtil;
import com.selrovia.hospital.util.NativeMethodUtils;
import com.selrovia.hospital.util.NetUtil;
import com.selrovia.hospital.util.SPUtil;
import com.selrovia.hospital.util.ScanXUtils;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.SystemUtil;
import com.selrovia.hospital.util.ThirdPartyQRUtils;
import com.selrovia.hospital.util.ToastShow;
import com.selrovia.hospital.util.UIUtils;
import com.selrovia.hospital.util.WifiUtils;
import com.selrovia.hospital.view.DeleteDialog;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;

/**
 * 这里做错误处理
 *
 */
public class BaseActivity extends Activity implements OnBackInterface{
	/**
	 * Shared by every instance; getOptions rebuilds it and reassigns it on each call.
	 */
	public static DisplayImageOptions options;
	/**
	 * Seeded from the application's loader when the class loads, then reassigned to
	 * ImageLoader.getInstance() in each onCreate.
	 */
	public static ImageLoader imageLoader = BaseApplication.imageLoader;
	/**
	 * Static, so the two-press exit window is shared by every activity; the first back press sets
	 * it and a timer clears it after 2000 ms.
	 */
	private static Boolean isExit = false;
	private NetUtil netUtil;
	public ChuangHaoPaiXu chuangHaoPaiXu;
	/**第三方扫码客户端**/
	private ThirdPartyQRUtils zhongPuDaQRUtils;
	/**
	 * Used when the volume-down key starts decoding on YiTiJi devices; while it is null, that key
	 * is not consumed here.
	 */
	private DecoderLibrary.DecoderLibraryCallBack onDecoderLibraryCallBack;

	/**
	 * Set to this in onCreate; the network methods and the handler's toasts read it, so they must
	 * not run before onCreate.
	 */
	private Context context;
	private String TAG = "BaseActivity";
	private DeleteDialog dialog;
	private String ISCLICK = "PUSHTIME";
	private TextView iv_txt;
	/** 是否显示 状态栏 */
	private boolean isStatusBar = true;
	/**
	 * Created with the instance, driven by onResume, onPause and onDestroy, and used for
	 * volume-key decoding.
	 */
	public ScanXUtils scanXUtils = new ScanXUtils();

	/**显示弹出提示框**/
	private void showSugarDialog() {
		// Builds the dialog on the application context and shows only the close row and the
		// content section. The window type is set to system alert before the dialog is shown.
		dialog = new DeleteDialog(BaseApplication.getAppContext());
		dialog.setContentView(R.layout.addpatient_dialog);
		final Button button = (Button) dialog.findViewById(R.id.dialog_confirm);
		View view = dialog.findViewById(R.id.tv_title);
		TextView tv_sugar_conent = (TextView) dialog.findViewById(R.id.tv_sugar_conent);
		ImageView iv_finsh = (ImageView) dialog.findViewById(R.id.iv_finsh);

		RelativeLayout rl_back_finsh = (RelativeLayout) dialog.findViewById(R.id.rl_back_finsh);
		RelativeLayout rl_addpatient = (RelativeLayout) dialog.findViewById(R.id.rl_addpatient);
		RelativeLayout rl_addpatient1 = (RelativeLayout) dialog.findViewById(R.id.rl_addpatient1);
		LinearLayout ll_addpatient2 = (LinearLayout) dialog.findViewById(R.id.ll_addpatient2);
		LinearLayout ll_addpatient3 = (LinearLayout) dialog.findViewById(R.id.ll_addpatient3);

		((TextView) view).setText("血糖预警");
		button.setText("马上处理");
		ll_addpatient3.setVisibility(View.VISIBLE);
		rl_back_finsh.setVisibility(View.VISIBLE);
		iv_finsh.setVisibility(View.VISIBLE);
		ll_addpatient2.setVisibility(View.GONE);
		rl_addpatient.setVisibility(View.GONE);
		rl_addpatient1.setVisibility(View.GONE);

		String paramname = "发生血糖预警,请立即处理";
		SpannableStringBuilder spannablestrs = new SpannableStringBuilder(paramname);
		// The red span runs from index 0 to 12, which is the whole message: six characters, a
		// comma, then five more.
		spannablestrs.setSpan(new ForegroundColorSpan(UIUtils.getColor(R.color.hongse)), 0, 12, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		tv_sugar_conent.setText(spannablestrs);

		// Confirm opens NotifactionActivity in a new task and then dismisses the dialog.
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(BaseApplication.getAppContext(), NotifactionActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				dialog.dismiss();
			}

		});
		rl_back_finsh.setOnClickListener(new View.OnClickListener() {
			//关闭
			public void onClick(View v) {
				//关闭dialog
				dialog.dismiss();
			}
		});

		dialog.setCanceledOnTouchOutside(false); //设置点击其他地方窗体不消失
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	}

	//定义连续按两次返回按钮退出应用程序
	public void exitBy2Click() {
		// The first call shows a toast and opens a 2000 ms window. A second call inside that
		// window goes to the launcher: through jumpHome on YiTiJi devices, or through a HOME
		// intent otherwise. The activity is not finished in either case.
		if(!isExit){
			isExit = true;
			Toast.makeText(this, "再按一次返回桌面", Toast.LENGTH_SHORT).show();
			//用timer延迟重置状态
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 2000);
		}else{
			//从应用中跳转到系统主界面
			if(NativeMethodUtils.isYiTiJi()){
				NativeMethodUtils.jumpHome(this);
			} else {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addCategory(Intent.CATEGORY_HOME);
				startActivity(intent);
			}
		}
	}

	public DisplayImageOptions getOptions() {
		// Builds options with no memory or disk cache, RGB_565 bitmaps, a 1000 ms load delay and a
		// 2-pixel corner radius. new Handler() binds to the calling thread's looper, so call this
		// method from a thread that has one, such as the main thread.
		return options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(false).cacheOnDisk(false)
				.resetViewBeforeLoading(false)
				.bitmapConfig(Bitmap.Config.RGB_565).delayBeforeLoading(1000)
				.handler(new Handler()).considerExifParams(false)
				.displayer(new RoundedBitmapDisplayer(2))
				.build();

	}

	/**
	 * 每次取资源时重置为默认配置
	 */
	@Override
	public Resources getResources() {
		// Every call overwrites the resource configuration with defaults, so system settings such
		// as font scale do not reach this activity's resources.
		Resources res = super.getResources();
		Configuration config =new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//默认软键盘不弹出控件
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// These helpers must exist before onResume registers their receivers and before the
		// initView and initData hooks run.
		zhongPuDaQRUtils = new ThirdPartyQRUtils(this);
		netUtil = new NetUtil(this);
		imageLoader = ImageLoader.getInstance();
		chuangHaoPaiXu = LocalUtils.getChuangHaoPaiXuObj(this);
		context = this;

		// The Bluetooth objects are created at most once per instance, and only for activities
		// listed under SCANBLE on API 21 or higher. If BluetoothManager is unavailable, the
		// adapter stays null.
		if(NativeMethodUtils.containActivity(this, MyConstant.SCANBLE)){ //扫描蓝牙
			if (SystemUtil.isVersion21Up()){
				if (mBluetoothAdapter == null) {
					final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
					if (bluetoothManager != null){
						mBluetoothAdapter = bluetoothManager.getAdapter();
					}
				}
				if (myBluetoothLeScanner == null){
					myBluetoothLeScanner = new MyBluetoothLeScanner();
				}
			}
		}
		// The hooks run last, so subclasses can use the helpers, context and chuangHaoPaiXu inside
		// them.
		initView();
		initData();
	}
	/**
	 * Empty hooks for subclasses, called at the end of onCreate.
	 */
	protected void initView(){

	}
	protected void initData(){

	}
	public void setDecoderLibraryCallBack(DecoderLibrary.DecoderLibraryCallBack onDecoderLibraryCallBack){
		// Replaces any previous callback; passing null turns off volume-down decoding.
		if (this.onDecoderLibraryCallBack != null){
			this.onDecoderLibraryCallBack = null;
		}
		
		this.onDecoderLibraryCallBack = onDecoderLibraryCallBack;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		scanXUtils.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back takes the default path only when the stored otherAppJump value under LOCATION is
		// "1"; otherwise it runs the two-press exit and returns false without calling super, so
		// the activity is not closed. Volume-down is consumed only on YiTiJi devices that have a
		// callback set. All other keys also return false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(SPUtil.readString(BaseApplication.getAppContext(), "LOCATION",MyConstant.otherAppJump).equals("1")){
				return super.onKeyDown(keyCode, event);
			} else {
				exitBy2Click();
			}
		}else if (keyCode==KeyEvent.KEYCODE_VOLUME_DOWN){
			if (NativeMethodUtils.isYiTiJi()){
				if (onDecoderLibraryCallBack!=null){
					scanXUtils.startDecoding(this,onDecoderLibraryCallBack);
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * 显示backHome dialog
	 */
	public void showBackHomePw() {
		// Save goes home only when the field is visible and holds the fixed code. Any other text
		// shows an error toast, and a hidden field does nothing. The dialog cannot be dismissed
		// with back.
		final AlertDialog addDialog;
		addDialog = new AlertDialog.Builder(this).create();
		View v = View.inflate(this, R.layout.dialog_home_view, null);

		// 获取密码输入框及取消、确认按键
		final EditText edittextview = (EditText) v.findViewById(R.id.edittextview);
		Button btnCancel = (Button) v.findViewById(R.id.cancel_btn);
		Button btnSave = (Button) v.findViewById(R.id.save_btn);

		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addDialog.dismiss();

			}
		});



		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (edittextview.getVisibility() == View.VISIBLE&&edittextview.getText().toString().equals("*#88*#")) {
					addDialog.dismiss();
					CommonUtils.jumpHome(BaseActivity.this);
				} else if (edittextview.getVisibility() == View.VISIBLE) {
					ToastShow.toastShow(BaseActivity.this, "密码输入有误");
				}
			}
		});
		addDialog.setView(v);
		addDialog.setCancelable(false);
		addDialog.show();
		// 显示输入法
		addDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	@Override
	public void onPause() {
		// Unregisters the QR and home-key receivers that onResume registered.
		super.onPause();
		scanXUtils.onPause();
		zhongPuDaQRUtils.unregisterReceiver(this);
		netUtil.unregisterHomeKeyReceiver(this);
	}


	@Override
	public void onResume() {
		// Refreshes shared data and functions from LocalUtils and registers the receivers that
		// onPause removes. Both global log flags follow the output status: 1 turns logging and
		// saving on, and any other value turns them off. Finally it shows the role name if this
		// activity is listed.
		super.onResume();
		scanXUtils.onResume();
		LocalUtils.resumeInitData(this);
		LocalUtils.resumeinitFuncs(this);
		zhongPuDaQRUtils.registerReceiver(this);
		netUtil.registerHomeKeyReceiver(this);
		if (LocalUtils.getOutPutStatus(this) == 1) {
			LogUtil.isSaveRiZhi = true;
			LogUtil.isDebugModel = true;
		} else {
			LogUtil.isSaveRiZhi = false;
			LogUtil.isDebugModel = false;
		}
		findTxtName();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}



	/**
	 * Created on the thread that constructs the activity, so posted messages run the toasts and
	 * hooks there. Code 300 means a JSON parse failure, 400 a request error and 500 no connection.
	 * Every code, known or not, ends with dismissProgressBar and then dealError.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 400://连接失败
					Toast.makeText(context, "网络请求失败，请检查网络", Toast.LENGTH_SHORT).show();
					dealError1();
					break;
				case 500://网没连接
					Toast.makeText(context, "没有可用的网络，请在网络正常的情况下重试", Toast.LENGTH_SHORT).show();
					dealError2();
					break;
				case 300: //转换json异常
					Toast.makeText(context, "获取数据格式有误", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
			dismissProgressBar();
			dealError();
		};
	};


	/**
	 * Empty hook that the handler calls after every error message.
	 */
	public void dismissProgressBar(){

	}

	/**
	 * 回调函数之后的操作
	 * @param position
	 */
	public Object onBackData(Object position) {
		// The default OnBackInterface reply is an empty string.
		return "";
	}

	/**
	 * 反馈结果
	 *
	 * @param result
	 *            json反馈值
	 * @param code
	 * @param msg
	 * @param data
	 * @param url
	 */
	public void dealResult(String result, int code, String msg, String data, String url) {
	}

	/**
	 * 错误调用
	 */
	public void dealError() {

	}
	/**
	 * Runs before dealError, for code 400 only.
	 */
	public void dealError1() {

	}
	/**
	 * Runs before dealError, for code 500 only.
	 */
	public void dealError2() {

	}





	/**
	 * 发送GET请求，解析result中的data和status后交给dealResult
	 */
	protected void sendGetData(final String url) {
		// With no network, this posts 500 at once and sends nothing. On success the URL and body
		// are written to the local log and then parsed. For example,
		// {"result":{"data":..,"status":{"code":0,"msg":"ok"}}} calls dealResult with code 0 and
		// msg "ok". A missing key, bad JSON, or a JSONException thrown from dealResult posts 300
		// instead. Request errors post 400, and a cancelled request posts nothing.
		org.xutils.common.util.LogUtil.i("url="+url);
		if (WifiUtils.isNetConnected(context)){
			ConnectionUtils connectionUtils = new ConnectionUtils();
			connectionUtils.sendGetRequest(url, new Callback.CommonCallback<String>() {
				@Override
				public void onSuccess(String result) {
					LocalUtils.write("url--" + url + "\nresult--" + result);
					org.xutils.common.util.LogUtil.i("result:" + result);
					try {
						JSONObject resultObj = new JSONObject(result);
						JSONObject jsonObject1 = resultObj.getJSONObject("result");
						String strDate = jsonObject1.getString("data");
						JSONObject jsonObject3 = jsonObject1.getJSONObject("status");
						int code = jsonObject3.getInt("code");
						String message = jsonObject3.getString("msg");
						dealResult(jsonObject1.toString(),code,message,strDate,url);
					} catch (JSONException e) {
						e.printStackTrace();
						//错误
						handler.sendEmptyMessage(300);
						LocalUtils.write(e);
					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					//错误
					handler.sendEmptyMessage(400);
					ex.printStackTrace();
					LocalUtils.write(ex);
				}

				@Override
				public void onCancelled(Callback.CancelledException cex) {

				}

				@Override
				public void onFinished() {

				}
			});
		}
		else{
			handler.sendEmptyMessage(500);
		}
	}

	/**
	 * 发送POST请求，解析result中的data和status后交给dealResult
	 */
	public void sendPostData(final String url, final RequestParams params) {
		// Follows the same flow as sendGetData but sends params by POST. The log entry has the
		// query-string parameters appended to the URL.
		org.xutils.common.util.LogUtil.i("url="+url);
		if (WifiUtils.isNetConnected(context)){
			ConnectionUtils connectionUtils = new ConnectionUtils();
			connectionUtils.sendPostRequest(url, params, new Callback.CommonCallback<String>() {
				@Override
				public void onSuccess(String result) {
					LocalUtils.write("url--" + url + "?"+ getRequestParamsString(params)+ "\nresult--" + result);
					org.xutils.common.util.LogUtil.i("result:" + result);
					try {
						JSONObject resultObj = new JSONObject(result);
						JSONObject jsonObject1 = resultObj.getJSONObject("result");
						String strDate = jsonObject1.getString("data");
						JSONObject jsonObject3 = jsonObject1.getJSONObject("status");
						int code = jsonObject3.getInt("code");
						String message = jsonObject3.getString("msg");
						dealResult(jsonObject1.toString(),code,message,strDate,url);
					} catch (JSONException e) {
						e.printStackTrace();
						//错误
						handler.sendEmptyMessage(300);
						LocalUtils.write(e);
					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					//错误
					handler.sendEmptyMessage(400);
					LocalUtils.write(ex);
				}

				@Override
				public void onCancelled(Callback.CancelledException cex) {

				}

				@Override
				public void onFinished() {

				}
			});
		}
		else{
			handler.sendEmptyMessage(500);
		}
	}

	/**
	 * Joins the query-string parameters as key=value& pairs, so a trailing ampersand remains: a=1
	 * and b=2 give "a=1&b=2&". Null params or a null list give an empty string.
	 */
	private String getRequestParamsString(RequestParams requestParams){
		StringBuffer stringBuffer = new StringBuffer();
		if (requestParams != null) {
			List<KeyValue> keyValueList = requestParams.getQueryStringParams();
			if (keyValueList!=null) {
				for (KeyValue keyValue : keyValueList) {
					stringBuffer.append(keyValue.key + "=" + keyValue.value + "&");
				}
			}
		}
		return stringBuffer.toString();
	}

	/**
	 * 图片加载界面
	 *
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so each URI fades in only on its first display in the process.
		 * URIs are only added, never removed.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 200);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	/**
	 * Each activity has its own listener, but the record of shown URIs is shared through the
	 * static list.
	 */
	public ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * 防止在短时间内多次点击
	 *
	 */
	public void isClick(OnBackInterface onBackInterface){
		// Runs the callback only when the application-wide flag is clear, then blocks any call
		// from any activity for 1500 ms. A call inside that window is dropped, not queued.
		if (!BaseApplication.isClick) {
			BaseApplication.isClick = true;
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					BaseApplication.isClick = false;
				}
			}, 1500);
			onBackInterface.onBackData("");
		}
	}

	private void findTxtName(){
		// When the layout lacks iv_txt, findViewById returns null and setVisibility throws. The
		// catch turns this into a null field, so the label setup is skipped. A click opens
		// function 6 of the shared title popup.
		if (NativeMethodUtils.containActivity(this, MyConstant.ACTIVITYNAME)) {
			try {
				iv_txt = (TextView) findViewById(R.id.iv_txt);
				iv_txt.setVisibility(View.VISIBLE);
			}catch (Exception e){
				iv_txt = null;
			}

			if (iv_txt != null) {
				iv_txt.setText(StringUtils.getString(BaseApplication.rolename));
				iv_txt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						BaseApplication.getMtitlePopupWindowInstance(BaseActivity.this).funClick(6);
					}
				});
			}
		}
	}
	/**
	 * Set in onCreate only for SCANBLE-listed activities on API 21 or higher; otherwise both stay
	 * null.
	 */
	private MyBluetoothLeScanner myBluetoothLeScanner;
	private BluetoothAdapter mBluetoothAdapter;
}
