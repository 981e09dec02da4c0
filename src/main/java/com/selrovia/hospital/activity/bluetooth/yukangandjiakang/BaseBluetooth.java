/*
 * Connects to one selected Bluetooth LE meter through a bound UartService and reports progress to
 * the caller as OnBackInterface strings prefixed "waiting#", "parseData#", "sendOrder#",
 * "makeText#" and "finish#". startService loads the selected device, registers receivers, binds
 * the service and starts a per-second countdown on meterTimerHandlerTimer. Meanwhile
 * meterCommuHandler runs a scan, rebind and reconnect cycle keyed by message codes. Broadcast
 * receivers feed GATT events, adapter state and scan results back into these handlers. The shared
 * state is isConnectSuccess, currWaitTime and two timestamps in SharedPreferences ("jltdsj" and
 * "openBlueTooth"). onDestroy must run last to stop the service and unregister everything.
 */
package com.selrovia.hospital.activity.bluetooth.yukangandjiakang;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selrovia.hospital.R;
import com.selrovia.hospital.activity.HelpActivity;
import com.selrovia.hospital.activity.bluetooth.order.BluetoothDeviceManager;
import com.selrovia.hospital.bean.BlueDeviceBean;
import com.selrovia.hospital.myinterface.OnBackInterface;
import com.selrovia.hospital.util.CommonUtils;
import com.selrovia.hospital.util.LocalUtils;
import com.selrovia.hospital.util.LogUtil;
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.SharedPreferencesUtils;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.SystemUtil;

/**
 * The three Handlers are created with the no-argument constructor, so they post to the looper of
 * the thread that constructs this object.
 */
public class BaseBluetooth {
	public static final int UART_PROFILE_CONNECTED = 20;
	public static final int UART_PROFILE_DISCONNECTED = 21;
	protected UartService mService = null;
	/**
	 * Set to UART_PROFILE_CONNECTED on a GATT connected broadcast and back to
	 * UART_PROFILE_DISCONNECTED on a disconnect broadcast.
	 */
	public int mState = UART_PROFILE_DISCONNECTED;
	private Context context;
	public AlertDialog helpDialog;
	/**
	 * Becomes true on the first data broadcast when isBackData is true, or at service discovery
	 * when it is false. It is reset by closeService, startService, disconnects and error
	 * broadcasts, and it gates the scan cycle, the timeout dialog and adapter resets.
	 */
	public boolean isConnectSuccess;
	public static final String TAG = "bluetoothConnect";
	/**
	 * Message codes on meterCommuHandler (FINISH, againConnect, startScan to atOnceStartScan) must
	 * stay distinct, because one switch dispatches them all.
	 */
	public final int FINISH = 7;
	/**
	 * Chooses which event marks the link as successful: true waits for the first data packet,
	 * false accepts service discovery.
	 */
	private boolean isBackData = true;
	/**
	 * Lets stopScan stop only a scan that scanLeDevice(true) actually started.
	 */
	private boolean isScan = false;
	public static final int TIME_WAITING = 1000;
	public static final int OPENBLUETOOTH = 1001;
	AlertDialog dialog;

	/**
	 * Countdown. With waitTime 30 and earlyDisconnect 2, it reports waiting#30 down to waiting#3,
	 * decrementing once per second, then reports waiting#2 and reaches the else branch.
	 */
	public Handler meterTimerHandlerTimer = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TIME_WAITING:
				onBackInterface.onBackData("waiting#" + currWaitTime);
				if (currWaitTime > earlyDisconnect) {
					currWaitTime--;
					meterTimerHandlerTimer.sendEmptyMessageDelayed(TIME_WAITING, 1000);
				} else {
					// At the end of the countdown without a connection, scanning and the link are
					// torn down and the help dialog is shown. Otherwise the countdown simply
					// restarts from waitTime.
					if (getCountDown()) {
						meterCommuHandler.sendEmptyMessage(stopScan);
						// Clears any pending tick so the countdown stops until showTime or
						// reStartService restarts it.
						meterTimerHandlerTimer.removeCallbacksAndMessages(null);
						closeService();
						showHelpDialog();
					} else {
						showTime();
					}
				}
				break;
			// Resets the link. Flag 0 turns the adapter off if it is on, and the STATE_OFF and
			// STATE_ON broadcasts then turn it back on and start a fresh scan. The saved time
			// throttles the next reset through isGapOPENBLUETOOTH.
			case OPENBLUETOOTH:
				meterCommuHandler.removeCallbacksAndMessages(null);
				meterCommuHandler.sendEmptyMessage(stopScan);
				closeService();
				startScan(0);
				saveopenBlueToothCurrentTime();
				break;
			}
		}
	};
	/**
	 * Runs the scan and reconnect cycle. judgeConnected leads to startScan, which waits or leads
	 * to atOnceStartScan, which scans; a matching scan result posts againConnect, which rebinds.
	 */
	public Handler meterCommuHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FINISH:
				LogUtil.d(TAG, "结束的时间:" + System.currentTimeMillis());
				finish();
				break;
			case startScan:
				LogUtil.d(TAG, "startScan=" + startScan + ";isConnectSuccess=" + isConnectSuccess);
				LocalUtils.write(TAG, MyTime.getDateTime() + "startScan=" + startScan + ";isConnectSuccess=" + isConnectSuccess);
				// True in the last three seconds before the countdown ends. With earlyDisconnect
				// 2, that is any currWaitTime of 5 or less; then scanning is stopped rather than
				// restarted, leaving the timeout path to act.
				boolean isg = currWaitTime <= (earlyDisconnect + 3);
				LogUtil.d(TAG, "走了startScan；isg=" + isg);
				if (!isConnectSuccess) {
					if (isg) {
						meterCommuHandler.removeMessages(judgeConnected);
						meterCommuHandler.sendEmptyMessage(stopScan);
					} else if (judgeJianLiTongDaoShiJian()) {
						meterCommuHandler.sendEmptyMessage(atOnceStartScan);
					} else {
						long timeD = getJianLiLianJieShiJian();
						LogUtil.d(TAG, "timeD=" + timeD);
						LocalUtils.write(TAG, "timeD=" + timeD);
						if (timeD >= 0) {
							sendStartScanMessage(timeD);
						} else {
							sendStartScanMessage(0);
						}
					}
				}
				break;
			case stopScan:
				LogUtil.d(TAG, "stopScan=" + stopScan + ";isScan=" + isScan + ";isConnectSuccess=" + isConnectSuccess);
				LocalUtils.write(TAG, MyTime.getDateTime() + "stopScan=" + stopScan + ";isScan=" + isScan + ";isConnectSuccess=" + isConnectSuccess);
				if (isScan) {
					scanLeDevice(false);
				}
				break;
			case judgeConnected:
				LogUtil.d(TAG, "judgeConnected=" + judgeConnected + ";isConnectSuccess=" + isConnectSuccess);
				LocalUtils.write(TAG, MyTime.getDateTime() + "judgeConnected=" + judgeConnected + ";isConnectSuccess=" + isConnectSuccess);
				sendStartScanMessage(0);
				break;
			// Fired when the saved device shows up in a scan: it cancels a pending startScan,
			// stops scanning and, after Delayed ms, reuses or rebinds the service and connects.
			case againConnect:
				removeMessagesMy();
				meterCommuHandler.sendEmptyMessage(stopScan);
				meterCommuHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						bindService();
					}
				}, Delayed);
				break;
			// closeService queues a stopScan, but startScanLeDevice clears the queue again before
			// scanning, so the new scan is not stopped by it.
			case atOnceStartScan:
				meterCommuHandler.removeCallbacksAndMessages(null);
				closeService();
				saveopenBlueToothCurrentTime();
				startScan(1);
				break;
			}
		}
	};
	/**
	 * Ignores messages while the service is unbound; otherwise it tells the caller, as
	 * sendOrder#5, to send its confirm command.
	 */
	protected Handler sendHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mService == null) {
				return;
			}
			switch (msg.what) {
			case CONFIRMCONNECTED:
				onBackInterface.onBackData("sendOrder#" + CONFIRMCONNECTED);
				break;
			}
		}
	};
	/**
	 * Minimum gap in ms between two adapter resets triggered from scan results.
	 */
	public int requestOpenBlueToothDelayedTime = 10 * 1000;
	/**
	 * Used both as the first judgeConnected delay after binding and as the minimum gap after a
	 * GATT connecting broadcast before a new scan.
	 */
	public int requestJudgeDelayedTime = 4500;//默认时间为4.5秒钟
	public boolean isFind = false;
	public boolean isSendOPENBLUETOOTH = false;
	public String deviceAddress;
	public int deviceType;
	/**
	 * Delay in ms used before connecting after a bind, before the confirm message, before
	 * rescanning after STATE_ON, before rebinding in againConnect and before judgeConnected after
	 * discovery finishes.
	 */
	public int Delayed = 650;
	public OnBackInterface onBackInterface;
	/**
	 * Countdown length in seconds; currWaitTime only picks up a new value at the next showTime
	 * call.
	 */
	public int waitTime = 30;
	public int currWaitTime = waitTime;
	public int connectTime = 1;
	public int currConnectTime = connectTime;
	/**
	 * Countdown value at which the waiting ends and the timeout or restart decision is made.
	 */
	public int earlyDisconnect = 2;

	public final int ONE = 1;
	public final int TWO = 2;
	public final int THREE = 3;
	public final int CLOSE = 4;
	public final int CONFIRMCONNECTED = 5;
	public final int againConnect = 8;
	public final int startScan = 11;
	public final int stopScan = 12;
	public final int judgeConnected = 13;
	public final int atOnceStartScan = 14;

	/**
	 * Receivers, binding, preferences and dialogs all use this context, so it must be able to show
	 * dialog windows.
	 */
	public BaseBluetooth(Context context, OnBackInterface onBackInterface) {
		this.context = context;
		this.onBackInterface = onBackInterface;
	}

	public void setBackData(boolean isBackData) {
		this.isBackData = isBackData;
	}

	public void setDelayed(int delayed) {
		this.Delayed = delayed;
	}

	/**
	 * Scan callback handed to UartService; it casts its argument to BluetoothDevice, so the
	 * scanner must pass devices.
	 */
	class MYOnBackInterface implements OnBackInterface {

		@Override
		public Object onBackData(Object object) {
			BluetoothDevice device = (BluetoothDevice) object;
			addBluetoothDevice(device);
			return null;
		}
	}

	public void setWaitTime(int waitTime) {
		this.waitTime = waitTime;
	}

	public int getWaitTime() {
		return waitTime;
	}

	public void setRequestJudgeDelayedTime(int requestJudgeDelayedTime) {
		this.requestJudgeDelayedTime = requestJudgeDelayedTime;
	}

	/**
	 * Cancels only a pending startScan, leaving judgeConnected and other messages in place.
	 */
	public void removeMessagesMy() {
		meterCommuHandler.removeMessages(startScan);
	}

	public void sendStartScanMessage(long delayedTime) {
		// Removing first keeps at most one startScan pending, so repeated calls reschedule rather
		// than stack.
		meterCommuHandler.removeMessages(startScan);
		meterCommuHandler.sendEmptyMessageDelayed(startScan, delayedTime);
	}

	public void senCONFIRMCONNECTED() {
		LogUtil.d(TAG, "刚走到mService.enableTXNotification()，isConnectSuccess还未获取到数据所以是false；senCONFIRMCONNECTED;isConnectSuccess=" + isConnectSuccess);
		LocalUtils.write(TAG, MyTime.getDateTime() + "刚走到mService.enableTXNotification()，isConnectSuccess还未获取到数据所以是false；senCONFIRMCONNECTED;isConnectSuccess=" + isConnectSuccess);
		// Delayed by Delayed ms after notifications are enabled, so the confirm request reaches
		// the caller after the device can answer.
		sendHandler.sendEmptyMessageDelayed(CONFIRMCONNECTED, Delayed);
	}

	public boolean getCountDown() {
		// True only once the countdown has reached its end without a connection. It suppresses
		// adapter toggles and new scans during the timeout.
		return currWaitTime <= earlyDisconnect && !isConnectSuccess;
	}

	public boolean judgeJianLiTongDaoShiJian() {
		// True when requestJudgeDelayedTime has elapsed since the saved connecting time. With
		// nothing saved, the default 0 makes the elapsed time very large, so it returns true.
		boolean isJLLJSJ = getJianLiLianJieShiJian() <= 0;
		LogUtil.d(TAG, "isJLLJSJ:" + isJLLJSJ);
		LocalUtils.write(TAG, "isJLLJSJ:" + isJLLJSJ);
		return isJLLJSJ;
	}

	/**
	 * Remaining wait in ms. With the saved time 10000, now 12000 and the delay 4500, it returns
	 * 2500; a negative result means the wait is already over.
	 */
	public long getJianLiLianJieShiJian() {
		long curentTime = System.currentTimeMillis();
		long jianLiTongDaoShiJian = SharedPreferencesUtils.getLong(context, "jltdsj", 0);
		LogUtil.d(TAG, "curentTime:" + curentTime + ";jianLiTongDaoShiJian:" + jianLiTongDaoShiJian);
		LocalUtils.write(TAG, "curentTime:" + curentTime + ";jianLiTongDaoShiJian:" + jianLiTongDaoShiJian);
		long time = (curentTime - jianLiTongDaoShiJian);
		return requestJudgeDelayedTime - time;
	}

	public void offMeter() {
		meterTimerHandlerTimer.removeCallbacksAndMessages(null);
		closeService();
	}

	private void closeService() {
		// All pending cycle messages are cleared before the stopScan is queued, so only the stop
		// runs from the old cycle.
		meterCommuHandler.removeCallbacksAndMessages(null);
		LogUtil.d(TAG, "closeService()");
		LocalUtils.write(TAG, "closeService()");
		meterCommuHandler.sendEmptyMessage(stopScan);
		closeMeter();
		isConnectSuccess = false;
	}

	public void closeMeter() {
		LogUtil.d(TAG, "serviceCloseMeter();mService=" + mService);
		if (mService != null) {
			mService.close();
		}
	}

	public void disconnectMeter() {
		LogUtil.d(TAG, "是否已经连接:" + isConnectSuccess);
		LocalUtils.write(TAG, MyTime.getDateTime() + "是否已经连接:" + isConnectSuccess + ";mService=" + mService);
		if (mService != null) {
			LogUtil.d(TAG, "servicedDisconnectMeter()");
			LocalUtils.write(TAG, MyTime.getDateTime() + "servicedDisconnectMeter()");
			mService.disconnect();
		}
	}

	/**
	 * Flag 0 resets the adapter (off only if it is on and the countdown is not at its end; on if
	 * it is off), and flag 1 scans directly.
	 */
	private void startScan(int flag) {
		if (flag == 0) {//直接关闭蓝牙
			if (isEnabled()) {
				if (!getCountDown()) {
					closeBlueTooth();
				}
			} else {
				openBlueTooth();
			}
		} else if (flag == 1) {
			startScanLeDevice();
		}
	}

	private void startScanLeDevice() {
		// Resetting both flags lets this scan both find the target and trigger at most one adapter
		// reset.
		isFind = false;
		isSendOPENBLUETOOTH = false;
		meterCommuHandler.removeCallbacksAndMessages(null);
		scanLeDevice(true);
	}

	/**
	 * Does nothing while the service is unbound. Enabling uses the API 21 scanner only with GPS
	 * on, and otherwise the legacy one; disabling stops both scanners on API 21 and above, since
	 * either may be running.
	 */
	public void scanLeDevice(boolean enable) {
		LogUtil.d(TAG, "scanLeDevice；mService=" + mService + ";isConnectSuccess=" + isConnectSuccess);
		LocalUtils.write(TAG, MyTime.getDateTime() + "scanLeDevice；mService=" + mService + ";isConnectSuccess=" + isConnectSuccess);
		if (mService != null) {
			if (enable) {
				isScan = true;
				if (SystemUtil.isVersion21Up() && CommonUtils.isGpsEnable(context))// 系统版本大于5.0的时候使用
				{
					mService.scanLeDevice21Up(enable);
				} else {
					mService.scanLeDevice(enable);
				}
			} else {
				isScan = false;
				if (SystemUtil.isVersion21Up())// 系统版本大于5.0的时候使用
				{
					mService.scanLeDevice21Up(enable);
				}
				mService.scanLeDevice(enable);
			}
		}
	}

	public void createBond() {
		LogUtil.d(TAG, "createBond()");
		LocalUtils.write(TAG, "createBond()");
		if (mService != null) {
			// deviceAddress is only set by startService, so this needs a successful startService
			// first.
			mService.createBond(deviceAddress);
		}
	}

	public void refreshDeviceCache() {
		if (mService != null) {
			mService.refreshDeviceCache();
		}
	}

	/**
	 * 依赖于 initUUID
	 */
	public void startService(String[] uuids, int deviceType) {
		// Clears the connected flag and pending messages of both handlers so that state from an
		// earlier session does not carry over.
		isConnectSuccess = false;
		meterCommuHandler.removeCallbacksAndMessages(null);
		sendHandler.removeCallbacksAndMessages(null);
		registerReceiver();
		// UUIDs must be set before the service is bound and connects, because service_init
		// follows.
		UartService.initUUID(uuids);
		BlueDeviceBean blueDeviceBean;
		// With no selected device of this type, get(0) throws. The method then asks the caller to
		// finish and returns with mIntentReceiver registered but no service bound and no countdown
		// started.
		try {
			blueDeviceBean = BluetoothDeviceManager.querySelectDevice(deviceType + "").get(0);
		} catch (Exception e) {
			LocalUtils.write(TAG, e);
			e.printStackTrace();
			finish();
			return;
		}
		// The device type and address from the stored selection override the argument; connectV17
		// and scan matching use this address.
		this.deviceType = blueDeviceBean.type;
		this.deviceAddress = blueDeviceBean.address;
		service_init();
		// Starts the countdown only after the bind and the delayed connect are scheduled.
		showTime();
	}

	/**
	 * Clears pending cycle and confirm messages, then restarts the countdown; it does not rebind
	 * or reconnect on its own.
	 */
	protected void reStartService() {
		meterCommuHandler.removeCallbacksAndMessages(null);
		sendHandler.removeCallbacksAndMessages(null);
		showTime();
	}

	public void service_init() {
		// GATT events arrive as local broadcasts, while adapter state comes as a system broadcast,
		// hence the two registration calls.
		LocalBroadcastManager.getInstance(context).registerReceiver(UARTStatusChangeReceiver, makeGattUpdateIntentFilter());
		context.registerReceiver(BluetoothStatusChangeReceiver, makeFilterBlueToothStatus());
		initUartService();
		sendEmptyMessageJudgeConnected(null);
	}

	public void initUartService() {
		Intent bindIntent = new Intent(context, UartService.class);
		// Binding completes asynchronously in onServiceConnected, so the connect waits Delayed ms.
		// If mService is still null then, connectV17 reports finish#.
		context.bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				connectV17();
			}
		}, Delayed);
	}

	public synchronized void bindService() {
		LogUtil.d(TAG, "bindService方法;isConnectSuccess=" + isConnectSuccess);
		LocalUtils.write(TAG, MyTime.getDateTime() + "bindService方法;isConnectSuccess=" + isConnectSuccess);
		// Reuses the bound service when it exists and binds again otherwise, then re-arms
		// judgeConnected so the cycle continues if the connection does not come up.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mService == null) {
					initUartService();
				} else {
					connectV17();
				}
			}
		}, Delayed);
		sendEmptyMessageJudgeConnected(null);
	}

	public ServiceConnection mServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder rawBinder) {
			// The binder is cast to UartService.LocalBinder, so this connection only works with
			// that service's local binder.
			mService = ((UartService.LocalBinder) rawBinder).getService();
			LogUtil.d(TAG, "onServiceConnected mService= " + mService);
			LocalUtils.write(TAG, MyTime.getDateTime() + "onServiceConnected mService= " + mService);

			if (!mService.initialize()) {
				LogUtil.e(TAG, "Unable to initialize Bluetooth");
				LocalUtils.write(TAG, MyTime.getDateTime() + "Unable to initialize Bluetooth");
				// finish() only sends finish# to the caller, so scanner setup below still runs.
				finish();
			}
			mService.initBluetoothLeScanner(new MYOnBackInterface());
		}
		public void onServiceDisconnected(ComponentName classname) {
			LogUtil.d(TAG, "onServiceDisconnected()");
			LocalUtils.write(TAG, MyTime.getDateTime() + "onServiceDisconnected()");
		}
	};
	/**
	 * Keeps the adapter cycling during a reset: when it turns off it is turned back on, and when
	 * it is on a fresh scan starts after Delayed ms. Both steps are skipped once the countdown has
	 * reached its end.
	 */
	public final BroadcastReceiver BluetoothStatusChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			switch (action) {
			case BluetoothAdapter.ACTION_STATE_CHANGED:
				LogUtil.w(TAG, "BluetoothAdapter.ACTION_STATE_CHANGED");
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
				switch (state) {
				case BluetoothAdapter.STATE_OFF:
					LogUtil.w(TAG, "BluetoothAdapter.STATE_OFF");
					if (!getCountDown()) {
						openBlueTooth();
					}
					break;
				case BluetoothAdapter.STATE_TURNING_OFF:
					LogUtil.w(TAG, "BluetoothAdapter.STATE_TURNING_OFF");
					break;
				case BluetoothAdapter.STATE_ON:
					LogUtil.w(TAG, "BluetoothAdapter.STATE_ON");
					meterCommuHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!getCountDown()) {
								startScanLeDevice();
							}
						}
					}, Delayed);
					break;
				case BluetoothAdapter.STATE_TURNING_ON:
					LogUtil.w(TAG, "BluetoothAdapter.STATE_TURNING_ON");
					break;
				}
				break;
			}
		}
	};
	public final BroadcastReceiver UARTStatusChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtil.w(TAG, action);
			LocalUtils.write(TAG, MyTime.getDateTime() + "BroadcastReceiver: " + action);
			// Any payload extra is logged in hex for every action, not just data broadcasts.
			if (intent != null && intent.hasExtra("com.nordicsemi.nrfUART.EXTRA_DATA")) {
				byte[] txValue = intent.getByteArrayExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
				LogUtil.d(TAG, byteArr2HexStr(txValue));
			}

			if (action.equals("com.nordicsemi.nrfUART.ACTION_GATT_CONNECTING")) {
				String key = "jltdsj";
				// This timestamp drives getJianLiLianJieShiJian, which holds off new scans for
				// requestJudgeDelayedTime ms after each connecting attempt.
				SharedPreferencesUtils.saveLong(context, key, System.currentTimeMillis());
				LogUtil.d(TAG, "ACTION_GATT_CONNECTING");
				LogUtil.d(TAG, "建立通道");
				LocalUtils.write(TAG, MyTime.getDateTime() + "建立通道");
			}
			if (action.equals("com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED_133")) {
				LogUtil.d(TAG, "ACTION_GATT_CONNECTED_133_257");
				LogUtil.d(TAG, "报133错误");
				LocalUtils.write(TAG, MyTime.getDateTime() + "报133错误");
				isConnectSuccess = false;
				// Treated like an unsupported device: the link is reset through the adapter-toggle
				// path.
				meterTimerHandlerTimer.sendEmptyMessage(OPENBLUETOOTH);
			}
			if (action.equals("com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED")) {
				if (isConnectSuccess) {
					LogUtil.d(TAG, "已经连接成功");
					LocalUtils.write(TAG, MyTime.getDateTime() + "已经连接成功");
					// Duplicate connected broadcasts return here, which also skips the later
					// checks for this intent.
					return;
				}
				LogUtil.d(TAG, "连接成功");
				LogUtil.d(TAG, "连接成功的时间:" + System.currentTimeMillis());
				LocalUtils.write(TAG, MyTime.getDateTime() + "连接成功");
				mState = UART_PROFILE_CONNECTED;
			}

			if (action.equals("com.nordicsemi.nrfUART.ACTION_GATT_DISCONNECTED")) {
				isConnectSuccess = false;
				LogUtil.d(TAG, "UART_DISCONNECT_MSG;isConnectSuccess=" + isConnectSuccess);
				LocalUtils.write(TAG, MyTime.getDateTime() + "连接取消");
				mState = UART_PROFILE_DISCONNECTED;
			}

			if (action.equals("com.nordicsemi.nrfUART.ACTION_GATT_SERVICES_DISCOVERED")) {
				LogUtil.d(TAG, "可以发送命令了");
				LocalUtils.write(TAG, MyTime.getDateTime() + "可以发送命令了");
				if (mService != null) {
					// Notifications are enabled before the confirm message is scheduled, so the
					// device's answer can arrive as ACTION_DATA_AVAILABLE.
					mService.enableTXNotification();
					if (!isConnectSuccess) {
						// The toast is shown only before the link counts as successful, so
						// rediscovery on a live link stays quiet.
						makeText("连接成功");
					}
					if (!isBackData) {
						isConnectSuccess = true;
					}
					senCONFIRMCONNECTED();
				} else {
					LocalUtils.write(TAG, MyTime.getDateTime() + "mService为null");
					LogUtil.d(TAG, "mService为null");
				}

			}
			if (action.equals("com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE")) {
				if (isBackData) {
					isConnectSuccess = true;
				}
				byte[] data = intent.getByteArrayExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
				String dataBack = byteArr2HexStr(data);
				LogUtil.d(TAG, dataBack);
				// The payload is forwarded as lowercase hex after the "parseData#" prefix; parsing
				// is left to the caller.
				onBackInterface.onBackData("parseData#" + dataBack);
			}

			if (action.equals("com.nordicsemi.nrfUART.DEVICE_DOES_NOT_SUPPORT_UART")) {
				LogUtil.d(TAG, "Device doesn't support UART. Disconnecting");
				LocalUtils.write(TAG, MyTime.getDateTime() + "Device doesn't support UART. Disconnecting");
				isConnectSuccess = false;
				meterTimerHandlerTimer.sendEmptyMessage(OPENBLUETOOTH);
			}
		}
	};
	public boolean isEnabled() {
		// Reports false while no service is bound, which makes connectV17 and startScan(0) try to
		// turn the adapter on.
		if (mService != null) {
			return mService.isEnabled();
		}
		return false;
	}

	public void openBlueTooth() {
		if (mService != null) {
			mService.openBlueTooth();
		}
	}

	public void closeBlueTooth() {
		if (mService != null) {
			mService.closeBlueTooth();
		}
	}

	/**
	 * Converts each byte to two lowercase hex digits. For example {0x0A, -13} gives "0af3": -13
	 * plus 256 is 243, which is "f3", and 10 is padded to "0a".
	 */
	public String byteArr2HexStr(byte[] arrB) {
		int iLen = arrB.length;
		StringBuffer sb = new StringBuffer(iLen * 2);
		for (int i = 0; i < iLen; i++) {
			int intTmp = arrB[i];
			while (intTmp < 0) {
				intTmp = intTmp + 256;
			}
			if (intTmp < 16) {
				sb.append("0");
			}
			sb.append(Integer.toString(intTmp, 16));
		}
		return sb.toString();
	}
	public static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_CONNECTING");
		intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE");
		intentFilter.addAction("com.nordicsemi.nrfUART.DEVICE_DOES_NOT_SUPPORT_UART");

		intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED_133");
		// This action is registered, but no branch in UARTStatusChangeReceiver matches it, so it
		// is only logged.
		intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_RESETGETSERVICE");
		return intentFilter;
	}
	public static IntentFilter makeFilterBlueToothStatus() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		return intentFilter;
	}

	public void showHelpDialog() {
		// Any help dialog already showing is dismissed first, so repeated timeouts do not stack
		// dialogs.
		dialogDismiss(helpDialog);
		helpDialog = new AlertDialog.Builder(context).create();
		helpDialog.setCanceledOnTouchOutside(false);
		View view = View.inflate(context, R.layout.dialog_help, null);
		TextView tv_help = (TextView) view.findViewById(R.id.tv_help);
		Button bt_close = (Button) view.findViewById(R.id.bt_close);
		view.setBackgroundColor(Color.TRANSPARENT);
		tv_help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, HelpActivity.class);
				context.startActivity(intent);
			}
		});
		bt_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Closing the dialog reconnects with the still-bound service and restarts the
				// countdown; the scan cycle restarts only through later broadcasts or rebinds.
				dialogDismiss(helpDialog);
				connectV17();
				reStartService();
			}
		});
		helpDialog.setView(view, 0, 0, 0, 0);
		helpDialog.show();
	}

	public void showTime() {
		// Resets the countdown and sends the first tick immediately; each tick then schedules the
		// next one a second later.
		currWaitTime = waitTime;
		meterTimerHandlerTimer.sendEmptyMessage(TIME_WAITING);
		connectTime();
	}

	public void connectTime() {
		currConnectTime = connectTime;
	}

	public void dialogDismiss(AlertDialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public void saveopenBlueToothCurrentTime() {
		String key = "openBlueTooth";
		// isGapOPENBLUETOOTH reads this time to space adapter resets at least
		// requestOpenBlueToothDelayedTime apart.
		SharedPreferencesUtils.saveLong(context, key, System.currentTimeMillis());
	}

	public void addBluetoothDevice(BluetoothDevice device) {
		// Unnamed devices are ignored. While connected, any scan result just stops scanning.
		if (device != null && (device.getName() != null) && !isConnectSuccess) {
			LogUtil.d(TAG, "是否连接isConnectSuccess:" + isConnectSuccess + ";搜索到的设备mac地址：" + device.getAddress() + ";name：" + device.getName() + ";deviceAddress=" + StringUtils.getString(deviceAddress));
			LocalUtils.write(TAG, "是否连接isConnectSuccess:" + isConnectSuccess + ";搜索到的设备mac地址：" + device.getAddress() + ";name：" + device.getName() + ";deviceAddress=" + StringUtils.getString(deviceAddress));
			boolean isConn = !isConnectSuccess;
			// A match on the saved address ends the scan and rebinds. Any other named device may
			// trigger an adapter reset, subject to the time gap and the once-per-scan flag.
			if (isConn && StringUtils.getString(deviceAddress).equals(device.getAddress())) {
				LogUtil.d(TAG, "已匹配的mac地址：" + device.getAddress() + ";name：" + device.getName());
				isFind = true;
				meterCommuHandler.removeCallbacksAndMessages(null);
				meterCommuHandler.sendEmptyMessage(againConnect);
			} else {
				sendEmptyMessageOPENBLUETOOTH();
				LogUtil.d(TAG, "走了addBluetoothDevice的else搜索到的设备mac地址：" + device.getAddress() + ";name：" + device.getName());
			}
		} else {
			if (isConnectSuccess) {
				LogUtil.d(TAG, "addBluetoothDevice();isConnectSuccess=" + isConnectSuccess);
				LocalUtils.write(TAG, "addBluetoothDevice();isConnectSuccess=" + isConnectSuccess);
				meterCommuHandler.sendEmptyMessage(stopScan);
			}
		}
	}
	/**
	 * The same receiver is registered under two filters. A single unregisterReceiver call removes
	 * both, since Android drops all filters of a receiver at once.
	 */
	public void registerReceiver() {
		//注册蓝牙搜索广播接收者，接收并处理搜索结果  
		IntentFilter intent = new IntentFilter("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
		context.registerReceiver(mIntentReceiver, intent);
		IntentFilter intent2 = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		context.registerReceiver(mIntentReceiver, intent2);
	}

	public void unregisterReceiver() {
		context.unregisterReceiver(mIntentReceiver);
	}

	public void removeDevice() {
	}
	public BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// 当有一个device被发现时，
			if (action.equals(BluetoothDevice.ACTION_FOUND)) {
				// 从intent中获取设备
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				addBluetoothDevice(device);
			} else {
				LogUtil.d(TAG, "onReceive:未扫描到;isFind=" + isFind);
				LocalUtils.write(TAG, "onReceive:未扫描到;isFind=" + isFind + ";action=" + action);
				// When discovery ends without the target, the cycle restarts through
				// judgeConnected after Delayed ms.
				if (!isFind) {
					sendEmptyMessageJudgeConnected(Delayed);
				}
			}
		}
	};

	public void sendEmptyMessageJudgeConnected(Integer time) {
		// Removing first keeps a single pending judgeConnected. A null time uses
		// requestJudgeDelayedTime; otherwise the given milliseconds are used.
		meterCommuHandler.removeMessages(judgeConnected);// 移除循环搜索的消息
		if (time == null) {
			meterCommuHandler.sendEmptyMessageDelayed(judgeConnected, requestJudgeDelayedTime);//计算间隔时间去执行之后的操作
		} else {
			meterCommuHandler.sendEmptyMessageDelayed(judgeConnected, time);
		}
	}

	public void sendEmptyMessageOPENBLUETOOTH() {
		boolean isOPENBLUETOOTH = false;
		if (isGapOPENBLUETOOTH() && !isConnectSuccess) {
			isOPENBLUETOOTH = true;
		}
		LogUtil.d(TAG, "isOpen=" + isOPENBLUETOOTH);
		LocalUtils.write(TAG, "isOpen=" + isOPENBLUETOOTH);
		// isSendOPENBLUETOOTH is reset only by startScanLeDevice, so a scan can request at most
		// one adapter reset, and only when the gap has elapsed and the link is down.
		if (isOPENBLUETOOTH && !isSendOPENBLUETOOTH) {
			isSendOPENBLUETOOTH = true;
			meterCommuHandler.removeMessages(OPENBLUETOOTH);
			meterTimerHandlerTimer.sendEmptyMessage(OPENBLUETOOTH);
		}
	}

	public boolean isGapOPENBLUETOOTH() {
		long currentTime = System.currentTimeMillis();
		// With no saved time the default is now, giving an elapsed 0 and false. Likewise, a reset
		// 3 s ago against a 10000 ms gap returns false.
		long timeScan = SharedPreferencesUtils.getLong(context, "openBlueTooth", currentTime);
		LogUtil.d(TAG, "currentTime=" + currentTime + ";timeScan=" + timeScan + ";currentTime-timeScan=" + (currentTime - timeScan));
		LocalUtils.write(TAG, "currentTime=" + currentTime + ";timeScan=" + timeScan + ";currentTime-timeScan=" + (currentTime - timeScan));
		return (currentTime - timeScan) >= requestOpenBlueToothDelayedTime;
	}

	public void connectV17() {
		LogUtil.d(TAG, "connectV17()" + deviceAddress);
		LocalUtils.write(TAG, MyTime.getDateTime() + "connectV17()" + deviceAddress + ";mService=" + mService);
		// A null service or a failed connect attempt ends the session with finish#, after first
		// trying to turn the adapter on if it is off.
		if (mService != null && mService.connect(deviceAddress)) {
			LogUtil.d(TAG, "service初始化成功!");
		} else {
			if (!isEnabled()) {
				openBlueTooth();
			}
			LogUtil.d(TAG, "service初始化失败!");
			finish();
		}
	}

	String dialogTxt = "问题处理中，请确保蓝牙已经开启，尽量使血糖仪和PDA靠近，大概10秒钟左右，请留意弹出框提示！";

	public void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("处理中");
		builder.setMessage(dialogTxt);
		dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	public void dissMissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	public void onDestroy() {
		duankailianjie();
	}
	/**
	 * The steps run in order inside one try, so the first exception skips the rest.
	 * Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
	 * registered, for example after startService returned early.
	 */
	protected void duankailianjie() {
		try {
			offMeter();
			if (mService != null) {
				mService.stopSelf();
				mService = null;
			}
			dialogDismiss(helpDialog);
			unregisterReceiver();
			LocalBroadcastManager.getInstance(context).unregisterReceiver(UARTStatusChangeReceiver);
			context.unregisterReceiver(BluetoothStatusChangeReceiver);
			context.unbindService(mServiceConnection);
		} catch (Exception e) {
			LocalUtils.write(TAG, e);
			LogUtil.e(TAG, e.toString());
		}
	}
	public void finish() {
		onBackInterface.onBackData("finish#");
	}
	public void makeText(String toast) {
		onBackInterface.onBackData("makeText#" + toast);
	}
}
