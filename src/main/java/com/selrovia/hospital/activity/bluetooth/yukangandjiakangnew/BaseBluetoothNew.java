/*
 * Drives one Bluetooth connection to a measuring device for a host Activity. It starts a countdown
 * and connects either directly by address or after a scan finds that address. It then reacts to
 * local GATT broadcasts from UartServiceNew and reports progress, data and errors to the
 * OnBackInterface as strings of the form "key#value". Three Handlers share the flags
 * isConnectSuccess, isGetDate, isScan and isFind: timerCountDownHandler ticks the wait time,
 * meterOperateHandler runs the retry state machine, and sendHandler emits the post-connection
 * signal. Recovery escalates from rescanning to closing the service and switching the adapter off
 * and back on. Callers set options first, then call startService, and finally call onDestroy to
 * release the receivers.
 */
package com.selrovia.hospital.activity.bluetooth.yukangandjiakangnew;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.selrovia.hospital.R;
import com.selrovia.hospital.activity.HelpActivity;
import com.selrovia.hospital.activity.bluetooth.order.BluetoothDeviceManager;
import com.selrovia.hospital.activity.bluetooth.taidoc.MyBluetoothLeScanner;
import com.selrovia.hospital.bean.BlueDeviceBean;
import com.selrovia.hospital.myinterface.OnBackInterface;
import com.selrovia.hospital.util.CommonUtils;
import com.selrovia.hospital.util.LocalUtils;
import com.selrovia.hospital.util.LogUtil;
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.NativeMethodUtils;
import com.selrovia.hospital.util.SharedPreferencesUtils;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.SystemUtil;

import java.util.Arrays;

/**
 * 蓝牙连接基类：负责扫描、连接、接收数据，并通过{@link OnBackInterface}回调状态和数据
 */
public class BaseBluetoothNew{
	/**
	 * Values of mState: it becomes CONNECTED on the first GATT connected broadcast of a connection
	 * and DISCONNECTED on a disconnect broadcast.
	 */
	public static final int UART_PROFILE_CONNECTED = 20;
	public static final int UART_PROFILE_DISCONNECTED = 21;
	public static final String TAG = "bluetoothConnect";
	/**
	 * Host Activity, used for preferences, receivers, dialogs and starting HelpActivity; the
	 * receivers registerReceiver puts on it are released only through onDestroy.
	 */
	private Activity context;

	// 打开蓝牙
	public static final int OPENBLUETOOTH = 1001;
	/**
	 * Codes handled by meterOperateHandler. OPENBLUETOOTH is the delayed fallback armed at each
	 * connect attempt, and REALOPENBLUETOOTH performs the close-and-toggle recovery it leads to.
	 * TIME_WAITING is the only code used on timerCountDownHandler.
	 */
	public static final int REALOPENBLUETOOTH = 1002;
	public static final int TIME_WAITING = 1000;

	/**
	 * Created once in initBluetoothLeScanner on API 21 and later; it stays null on older systems,
	 * where classic discovery and mIntentReceiver are used instead.
	 */
	private MyBluetoothLeScanner bluetoothLeScanner = null;
	//蓝牙匹配类型
	private boolean isFilter = false;
	// 蓝牙匹配的过滤字段
	private String filterStr = null;

	// 解析数据的类型：true（原始字符串）、false（十六进制字符串）
	private boolean isRaw = false;
	/**
	 * Created lazily by initUartServiceNew and kept afterwards; closeService closes the connection
	 * but leaves the reference set, so later attempts reuse the same service object.
	 */
	public UartServiceNew mService = null;
	public int mState = UART_PROFILE_DISCONNECTED;

	/**
	 * Set by startService; deviceType selects the help text in showHelpDialog, and deviceAddress
	 * is the MAC that addBluetoothDevice matches and connectV17Delay connects to.
	 */
	public int deviceType;
	public String deviceAddress;
	/**
	 * When true, received bytes are reported in Arrays.toString form and isRaw has no effect on
	 * the report.
	 */
	public boolean isOriginalData;
	public String[] uuid;
	// 是否显示tost信息：true显示；false不显示
	private boolean isShowToast;
	/**
	 * Set by every data broadcast; CLOSE2 reads it to decide whether to reconnect, and
	 * closeService clears it together with isConnectSuccess.
	 */
	public boolean isGetDate;
	// 是否已连接成功
	public boolean isConnectSuccess;

	// 是否不需要连接（不做任何操作）
	private boolean notNeedConnect = false;
	/**
	 * Both use the no-argument Handler constructor, so they bind to the Looper of the thread that
	 * builds this object; the constructor must run on a thread that has one.
	 */
	public Handler timerCountDownHandler, meterOperateHandler;
	// 是否为搜寻模式：true 扫描模式，false非扫描模式
	private boolean isScan = false;
	
	// 是否已扫描到目标设备
	public boolean isFind;
	/** 是否是直接连接，false时先扫描蓝牙再连接 */
	private boolean isDirectConnect = true;
	/** 发现服务之后是否开启TX通知 */
	private boolean isEnableTXNotification = true;
	/** 是否已销毁 */
	private boolean isDestroy = false;

	/** 等待数据时间：默认30s */
	public int waitTime = 30;
	// 当前剩余等待数据的时间
	public int currWaitTime = 30;
	
	/**用户等待连接成功的时间*/
	public int connectTime = 1;
	public int currConnectTime = 1;

	/** 早一些断开通道处理 */
	public int earlyDisconnect = 2;
	/** 关闭之后的延时 */
	private int CloseDelayed = 500;

	/** 通用延时 */
	public int Delayed = 350;
	// 结束
	public final int FINISH = 7;
	/**
	 * Millisecond delays that setParam can override. OPENBLUETOOTH fires this long after an
	 * attempt, judgeConnected fires after the judge delay, and a connected CLOSE waits the third
	 * delay before checking for data. The judge delay also sets the minimum gap between channel
	 * openings in getJianLiLianJieShiJian.
	 */
	public int requestOpenBlueToothDelayedTime = 15000;
	public int requestJudgeDelayedTime = 4500;
	public int requestIsGetDateDelayedTime = 4500;

	public final int ONE = 1;
	public final int TWO = 2;
	public final int THREE = 3;
	/**
	 * These share one switch in meterOperateHandler with FINISH, OPENBLUETOOTH and
	 * REALOPENBLUETOOTH, so every value must stay distinct from the others.
	 */
	public final int CLOSE = 4;
	public final int CLOSE2 = 15;
	public final int DEALWITH_133 = 16;
	public final int NOTSUPPORTUART = 17;
	public final int CONFIRMCONNECTED = 5;
	public final int againConnect = 8;
	public final int startScan = 11;
	public final int stopScan = 12;
	public final int judgeConnected = 13;
	// 立即开始扫描
	public final int atOnceStartScan = 14;
	/**
	 * Lets sendEmptyMessageOPENBLUETOOTH fire at most once per scan; startScanLeDevice clears it.
	 */
	public boolean isSendOPENBLUETOOTH=false;
	protected Handler sendHandler;
	
	/**
	 * Message shown by showDialog; it is separate from the help dialog in helpDialog.
	 */
	String dialogTxt = "问题处理中，请确保蓝牙已经开启，尽量使血糖仪和PDA靠近，" + "大概10秒钟左右，请留意弹出框提示！";
	public AlertDialog helpDialog;
	AlertDialog dialog;

	/**
	 * Only builds the handlers; nothing connects until startService. A null onBackInterface is
	 * accepted, and reports then go to the logs only.
	 */
	public BaseBluetoothNew(Activity context, OnBackInterface onBackInterface) {
		this.context = context;
		this.onBackInterface = onBackInterface;
		
		// Ticks once per second. Example with waitTime 30 and earlyDisconnect 2: it reports
		// waiting#30 at once, then 29, 28 and so on, and reports waiting#2 after 28 seconds. At
		// that point 2 > 2 is false, so the give-up check runs.
		timerCountDownHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == TIME_WAITING) {
					onBackInterfaceMessages("waiting#" + currWaitTime);
					if (currWaitTime > earlyDisconnect) {
						currWaitTime=currWaitTime-1;
						timerCountDownHandler.sendEmptyMessageDelayed(TIME_WAITING, 1000);
					} else if (getCountDown()) {
						onBackInterfaceMessages("waitTimeOver#" + currWaitTime);
						meterOperateHandler.sendEmptyMessage(stopScan);
						timerCountDownHandler.removeCallbacksAndMessages(null);
						// Posted after the clear above, so that clear cannot cancel it. The
						// Runnable drops pending retries, closes the service and shows the help
						// dialog, whose close button can start a new attempt.
						timerCountDownHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								removeMeterOperateHandlerMessages();
								closeService();
								showHelpDialog();
							}
						}, 100);
					} else {
						// Floor reached while connected: the countdown restarts from waitTime, so
						// a connected session keeps ticking instead of timing out.
						showTime();
					}
				}
			}

		};

		// Retry state machine. A direct attempt from bindService arms judgeConnected, which leads
		// to CLOSE and then CLOSE2; CLOSE2 rescans if no data arrived. It also arms OPENBLUETOOTH,
		// which escalates to REALOPENBLUETOOTH if the device is still unconnected.
		meterOperateHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case FINISH:
					LogUtil.d(TAG, "结束的时间:" + System.currentTimeMillis());
					finish();
					break;
				// Sent when a scan finds the target address. Scanning is stopped first, and
				// bindService runs Delayed ms later.
				case againConnect:
					meterOperateHandler.sendEmptyMessage(stopScan);
					meterOperateHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							bindService();
						}
					}, Delayed);
					break;
				case DEALWITH_133:
					dealWith_133();
					break;
				case NOTSUPPORTUART:
					dealWith_NOTSUPPORTUART();
					break;
				// Closes the service, then after CloseDelayed toggles the adapter through
				// startScan(0). The STATE_OFF and STATE_ON branches of
				// BluetoothStatusChangeReceiver then switch it back on and rescan.
				case REALOPENBLUETOOTH:
					closeService();
					meterOperateHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							startScan(0);
						}
					}, CloseDelayed);
					break;
				case OPENBLUETOOTH:
					LogUtil.d(TAG, "OPENBLUETOOTH;isGetDate=" + isGetDate
							+ ";isConnectSuccess=" + isConnectSuccess);
					LocalUtils.write(TAG,
							MyTime.getDateTime() + "OPENBLUETOOTH;isGetDate="
									+ isGetDate + ";isConnectSuccess="
									+ isConnectSuccess);
					// While unconnected, getCountDown() is false only when currWaitTime is above
					// earlyDisconnect, so the adapter is never toggled in the final seconds of the
					// countdown.
					if (!isConnectSuccess) {
						if(!getCountDown()){
							removeMeterOperateHandlerMessages();
							meterOperateHandler.sendEmptyMessage(stopScan);
							sendREALOPENBLUETOOTH();
						}
					}
					break;
				case CLOSE:
					LogUtil.d(TAG, "CLOSE已经获取到数据;isGetDate=" + isGetDate
							+ ";isConnectSuccess=" + isConnectSuccess);
					LocalUtils.write(TAG,
							MyTime.getDateTime() + "已经获取到数据;isGetDate=" + isGetDate
									+ ";isConnectSuccess=" + isConnectSuccess);
					// An unconnected attempt gets only Delayed ms before CLOSE2 checks for data; a
					// connected one gets requestIsGetDateDelayedTime for data to arrive.
					if (!isConnectSuccess) {
						meterOperateHandler.sendEmptyMessageDelayed(CLOSE2, Delayed);
					} else {
						meterOperateHandler.sendEmptyMessageDelayed(CLOSE2, requestIsGetDateDelayedTime);
					}
					break;
				// 没有收到数据则重新连接
				case CLOSE2:
					LogUtil.d(TAG, "CLOSE2已经获取到数据;isGetDate=" + isGetDate
							+ ";isConnectSuccess=" + isConnectSuccess);
					LocalUtils.write(TAG,
							MyTime.getDateTime() + "CLOSE2已经获取到数据;isGetDate="
									+ isGetDate + ";isConnectSuccess="
									+ isConnectSuccess);

					// Any data received since the last reset ends this chain. Otherwise the
					// service is closed and startScan is scheduled after CloseDelayed, which
					// re-enters the scan path.
					if (!isGetDate) {
						if (isShowToast) {
							makeText("传输异常，正在重新连接");
						}
						closeService();
						sendStartScanMessage(CloseDelayed);
					}
					break;
				// 开始扫描
				case startScan:
					LogUtil.d(TAG, "startScan=11;isConnectSuccess="
							+ isConnectSuccess);
					LocalUtils.write(TAG,
							MyTime.getDateTime() + "startScan=11;isConnectSuccess="
									+ isConnectSuccess);

					// True near the end of the countdown; with earlyDisconnect 2 this holds from
					// currWaitTime 5 downward. In that range scanning stops rather than restarts,
					// and the timeout takes over.
					boolean isg = currWaitTime <= earlyDisconnect + 3 ? true : false;
					LogUtil.d(TAG, "走了startScan；isg=" + isg);
					if (!isConnectSuccess) {
						if (isg) {
							meterOperateHandler.removeMessages(judgeConnected);
							meterOperateHandler.sendEmptyMessage(stopScan);
						} else {
							// Channel openings are kept at least requestJudgeDelayedTime apart:
							// scan now if that gap has passed, otherwise re-send startScan after
							// the remainder. Example: a delay of 4500 with the last opening 1000
							// ms ago gives timeD 3500, so startScan is retried in 3.5 s.
							if (judgeJianLiTongDaoShiJian()) {
								meterOperateHandler.sendEmptyMessage(atOnceStartScan);
							} else {
								// 间隔上次连接时间
								long timeD = getJianLiLianJieShiJian();
								LogUtil.d(TAG, "timeD=" + timeD);
								LocalUtils.write(TAG, "timeD=" + timeD);
								if (timeD < 0) {
									sendStartScanMessage(0);
								} else {
									sendStartScanMessage(timeD);
								}
							}
						}
					}
					break;
				// 结束扫描
				case stopScan:
					LogUtil.d(TAG, "stopScan=12;isScan=" + isScan
							+ ";isConnectSuccess=" + isConnectSuccess);
					LocalUtils.write(TAG,
							MyTime.getDateTime() + "stopScan=12;isScan=" + isScan
							+ ";isConnectSuccess=" + isConnectSuccess);
					// Stops only a scan this object started, because isScan is set by
					// scanLeDevice(true).
					if (isScan) {
						scanLeDevice(false);
					}
					break;
				case judgeConnected:
					LogUtil.d(TAG, "judgeConnected=13;isConnectSuccess="
							+ isConnectSuccess);
					LocalUtils.write(TAG,
							MyTime.getDateTime() + "judgeConnected=13;isConnectSuccess="
							+ isConnectSuccess);
					// judgeConnected only forwards to CLOSE, which chooses how long to wait before
					// the data check.
					meterOperateHandler.sendEmptyMessage(CLOSE);
					break;
				// 立即开始扫描
				case atOnceStartScan:
					startScan(1);
					break;
				}
			}
		};
		
		// Cleared together with meterOperateHandler by removeMeterOperateHandlerMessages, so a
		// teardown also cancels a pending sendOrder#5. The message is dropped if no service
		// exists.
		sendHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if (mService == null) {
					return;
				}
				if (msg.what ==CONFIRMCONNECTED) {
					onBackInterfaceMessages("sendOrder#5");
				}
			}
		};
	}

	/**
	 * LocalUtils.getLYSSZ may replace param, and the result needs four entries. Entry 0 is
	 * inverted: "true" (any case) selects scan-then-connect, and anything else selects direct
	 * connection. Entries 1 to 3 must be decimal integers, or Integer.parseInt throws
	 * NumberFormatException.
	 */
	public void setParam(String[] param) {
		param = LocalUtils.getLYSSZ(context, param);
		setDirectConnect(!Boolean.parseBoolean(param[0]));
		setRequestJudgeDelayedTime(Integer.parseInt(param[1]));
		setRequestIsGetDateDelayedTime(Integer.parseInt(param[2]));
		setRequestOpenBlueToothDelayedTime(Integer.parseInt(param[3]));
	}
	
	public void setRaw(boolean isRaw) {
		this.isRaw = isRaw;
	}

	public void setFilter(boolean isFilter) {
		this.isFilter = isFilter;
	}

	public void setFilterStr(String filterStr) {
		this.filterStr = filterStr;
	}
	
	public UartServiceNew getUartServiceNew(){
		return mService;
	}

	public void setNotNeedConnect(boolean notNeedConnect) {
		this.notNeedConnect = notNeedConnect;
	}

	public void setDirectConnect(boolean isDirectConnect) {
		this.isDirectConnect = isDirectConnect;
	}

	public void setCurrWaitTime(int currWaitTime) {
		this.currWaitTime = currWaitTime;
	}

	public void setRequestIsGetDateDelayedTime(int requestIsGetDateDelayedTime) {
		this.requestIsGetDateDelayedTime = requestIsGetDateDelayedTime;
	}

	public void setRequestOpenBlueToothDelayedTime(int requestOpenBlueToothDelayedTime) {
		this.requestOpenBlueToothDelayedTime = requestOpenBlueToothDelayedTime;
	}

	/**
	 * Delayed is the shared short delay used by againConnect, disconnect recovery, the STATE_ON
	 * rescan, CLOSE for unconnected attempts, sendOrder#5 and the no-device judge.
	 */
	public void setDelayed(int delayed) {
		Delayed = delayed;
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

	public void enableTXNotification() {
		if (mService != null) {
			mService.enableTXNotification();
		}
	}

	public void setShowToast(boolean isShowToast) {
		this.isShowToast = isShowToast;
	}

	public void setGetDate(boolean isGetDate) {
		this.isGetDate = isGetDate;
	}

	public void setEnableTXNotification(boolean isEnableTXNotification) {
		this.isEnableTXNotification = isEnableTXNotification;
	}

	public void setConnectSuccess(boolean isConnectSuccess) {
		this.isConnectSuccess = isConnectSuccess;
	}

	public void setOriginalData(boolean isOriginalData) {
		this.isOriginalData = isOriginalData;
	}
	
	/** 开始扫描 */
	public void sendStartScanMessage(long Delayed) {
		// Removing the pending startScan first keeps at most one scheduled, and the latest delay
		// wins. The parameter shadows the Delayed field.
		meterOperateHandler.removeMessages(startScan);
		meterOperateHandler.sendEmptyMessageDelayed(startScan, Delayed);
	}

	/**
	 * Every report to the host passes through here as a "key#value" string, for example
	 * "waiting#12"; with no listener the string is only logged.
	 */
	private void onBackInterfaceMessages(String obj) {
		if (onBackInterface != null) {
			onBackInterface.onBackData(obj);
		} else {
			Log.d(TAG, "onBackInterfaceMessages-null:" + obj);
			LocalUtils.write(TAG, "onBackInterfaceMessages-null:" + obj);
		}
	}
	
	public void sendREALOPENBLUETOOTH() {
		meterOperateHandler.removeMessages(REALOPENBLUETOOTH);
		// Removing first collapses repeated requests into one pending REALOPENBLUETOOTH.
		meterOperateHandler.sendEmptyMessage(REALOPENBLUETOOTH);
	}
	
	// sendHandler发送相应的信息
	public void senCONFIRMCONNECTED() {
		LogUtil.d(
				TAG,
				"刚走到mService.enableTXNotification()，isConnectSuccess还未获取到数据所以是false；senCONFIRMCONNECTED;isConnectSuccess="
						+ isConnectSuccess);
		LocalUtils
				.write(TAG,
						MyTime.getDateTime()
								+ "刚走到mService.enableTXNotification()，isConnectSuccess还未获取到数据所以是false；senCONFIRMCONNECTED;isConnectSuccess="
								+ isConnectSuccess);

		// Proceeds only after NOTIFICATION_SUCCESS has set isConnectSuccess; the sendOrder#5
		// signal then goes out Delayed ms later through sendHandler.
		if (!isConnectSuccess) {
			return;
		}
		sendHandler.sendEmptyMessageDelayed(CONFIRMCONNECTED,Delayed);
	}

	/** 倒計時實現，是否放棄連接，true放弃连接，false继续等待 */
	public boolean getCountDown() {
		// True once the countdown has reached earlyDisconnect without a connection; a connected
		// session never gives up through this check.
		return countDown() && !isConnectSuccess;
	}

	public boolean countDown() {
		return currWaitTime <= earlyDisconnect;
	}

	public boolean judgeJianLiTongDaoShiJian() {
		// Zero or less means requestJudgeDelayedTime has passed since the opening time that
		// connectV17Delay stored under jltdsj.
		boolean isJLLJSJ = getJianLiLianJieShiJian() <= 0;
		LogUtil.d(TAG, "isJLLJSJ:" + isJLLJSJ);
		LocalUtils.write(TAG, "isJLLJSJ:" + isJLLJSJ);
		return isJLLJSJ;
	}

	/** 距离上次建立连接后还需等待的时间（毫秒），小于等于零表示可以立即连接 */
	public long getJianLiLianJieShiJian() {
		long curentTime = System.currentTimeMillis();
		long jianLiTongDaoShiJian = SharedPreferencesUtils.getLong(context,
				"jltdsj", 0L);
		LogUtil.d(TAG, "curentTime:" + curentTime + ";jianLiTongDaoShiJian:"
				+ jianLiTongDaoShiJian);
		LocalUtils.write(TAG, "curentTime:" + curentTime
				+ ";jianLiTongDaoShiJian:" + jianLiTongDaoShiJian);
		// Example: a delay of 4500 with the opening saved 1000 ms ago leaves 3500 ms to wait. With
		// nothing saved, the default 0 makes the result hugely negative, so the first connection
		// is never delayed.
		return requestJudgeDelayedTime
				- (curentTime - jianLiTongDaoShiJian);
	}

	/** 關閉血糖儀連接 */
	private void offMeter() {
		// Clears the countdown and both operation handlers before closing, so no delayed retry or
		// posted Runnable reopens the connection after teardown.
		timerCountDownHandler.removeCallbacksAndMessages(null);
		removeMeterOperateHandlerMessages();
		closeService();
	}

	/** 关闭服务并重置连接状态 */
	private void closeService() {
		LogUtil.d(TAG, "closeService()");
		LocalUtils.write(TAG, "closeService()");
		// The flags are reset after closing, so the next attempt starts with neither connection
		// nor data recorded.
		closeMeter();
		doubleIsFalse();
	}

	public void doubleIsFalse() {
		 isConnectSuccess = false;
		 isGetDate = false;
	}

	/** 关闭血糖仪蓝牙连接 */
	public void closeMeter() {
		LogUtil.d(TAG, "serviceCloseMeter();mService=" + mService);
		if (mService != null) {
			mService.close();
		}
	}

	/** 断开连接 */
	public void disconnectMeter() {
		LogUtil.d(TAG, "是否已经连接:" + isConnectSuccess);
		LocalUtils.write(TAG, MyTime.getDateTime() + "是否已经连接:" + isConnectSuccess
				+ ";mService=" + mService);
		if (mService != null) {
			LogUtil.d(TAG, "servicedDisconnectMeter()");
			LocalUtils.write(TAG, MyTime.getDateTime()
					+ "servicedDisconnectMeter()");
			mService.disconnect();
		}
	}

	// 开始扫描。mode: 0:蓝牙开关 1：扫描蓝牙
	public void startScan(int mode) {
		// Mode 0 toggles the adapter. If it is on and the countdown is above its floor, it is
		// switched off and the STATE_OFF broadcast switches it on again; if it is off, it is
		// switched on and STATE_ON starts a scan. With mService null, isEnabled() is false and
		// openBlueTooth does nothing. Modes other than 0 and 1 are ignored.
		if (mode == 0) {
			LogUtil.d(TAG, "startScan-1;isConnectSuccess=" + isConnectSuccess);
			if (isEnabled()) {
				LogUtil.d(TAG, "startScan-2;isConnectSuccess=" + isConnectSuccess);
				if (!countDown()) {
					LogUtil.d(TAG, "startScan-3;isConnectSuccess=" + isConnectSuccess);
					closeBlueTooth();
				}
			} else {
				LogUtil.d(TAG, "startScan-4;isConnectSuccess=" + isConnectSuccess);
				openBlueTooth();
			}
		} else if (mode == 1) {
			LogUtil.d(TAG, "startScan-5;isConnectSuccess=" + isConnectSuccess);
			startScanLeDevice();
		}
	}

	private void startScanLeDevice() {
		// A fresh scan forgets any earlier match and allows one more immediate OPENBLUETOOTH.
		isFind=false;
		isSendOPENBLUETOOTH = false;
		scanLeDevice(true);
	}

	/**
	 * 扫描蓝牙设备
	 * @param enable 开启(true)/关闭(false)
	 */
	public void scanLeDevice(boolean enable) {
		LogUtil.d(TAG, "scanLeDevice；mService=" + mService
				+ ";isConnectSuccess=" + isConnectSuccess);
		LocalUtils.write(TAG,
				MyTime.getDateTime() + "scanLeDevice；mService=" + mService
						+ ";isConnectSuccess=" + isConnectSuccess);
		// Nothing happens without a service, because the adapter is taken from it.
		if (mService != null) {
			if (enable) {
				isScan = true;
				// On API 21 and later this code requires GPS; without it the attempt ends with
				// finish# and a toast instead of a scan.
				if (SystemUtil.isVersion21Up()) {
					if (CommonUtils.isGpsEnable(context)) {
						scanLeDevice21Up(mService.getmBluetoothAdapter(), enable);
					} else {
						finish();
						Toast.makeText(context, "请打开GPS定位功能,再进行蓝牙传输",
								Toast.LENGTH_LONG).show();
					}
				} else {
					scanLeDevice(mService.getmBluetoothAdapter(), enable);
				}
			} else {
				isScan = false;
				if (SystemUtil.isVersion21Up()) {
					scanLeDevice21Up(mService.getmBluetoothAdapter(), enable);
				} else {
					scanLeDevice(mService.getmBluetoothAdapter(), enable);
				}
			}
		}
	}

	/** 建立聯繫 */
	public void createBond() {
		LogUtil.d(TAG, "createBond()");
		LocalUtils.write(TAG, "createBond()");
		if (mService != null) {
			mService.createBond(deviceAddress);
		}
	}

	/** 清除设备缓存GATT */
	public void refreshDeviceCache() {
		if (mService != null) {
			mService.refreshDeviceCache();
		}
	}

	/** 初始化 */
	public void startService(String[] uuid, int deviceType, String deviceAddress) {
		LogUtil.d(TAG, "startService方法;uuid[]=" + Arrays.toString(uuid)
				+ ";deviceTypeIntent=" + deviceType + ";address=" + deviceAddress);
		LocalUtils.write(TAG, MyTime.getDateTime() + "startService方法;uuid[]="
				+ Arrays.toString(uuid) + ";deviceTypeIntent=" + deviceType
				+ ";address=" + deviceAddress);
		this.uuid = uuid;
		this.deviceType = deviceType;
		this.deviceAddress = deviceAddress;

		service_init();
	}

	public void startService(String[] uuid, int deviceType) {
		// Looks up the saved device for this type and returns silently if there is none. This
		// overload also clears isDestroy, so disconnect recovery works again after an earlier
		// onDestroy.
		BlueDeviceBean blueDevice = NativeMethodUtils.findBlueDevice(deviceType);
		if (blueDevice == null) {
			return;
		}
		isDestroy = false;
		startService(uuid, deviceType, blueDevice.address);
	}

	/**
	 * 初始化 startService(String[] uuid, int deviceType, String address)
	 * 
	 * @param uuid
	 * @param blueDevice
	 */
	public void startService(String[] uuid, BlueDeviceBean blueDevice) {
		// blueDevice must not be null; its type and address replace the stored ones.
		startService(uuid, blueDevice.type, blueDevice.address);
	}

	private void dealWith_133() {
		dealWith_133(true);
	}

	/**
	 * Drops pending retries and closes the service. After CloseDelayed it either toggles the
	 * adapter (true) or reconnects the way the first attempt did (false). The error broadcast and
	 * the unsupported-UART broadcast both take the toggle path.
	 */
	public void dealWith_133(boolean isRestartBle) {
		removeMeterOperateHandlerMessages();
		closeService();
		meterOperateHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isRestartBle) {
					startScan(0);
				} else {
					service_connect();
				}
			}
		}, CloseDelayed);
	}
	
	public void dealWith_NOTSUPPORTUART() {
		dealWith_133(true);
	}

	/**
	 * Performs the same teardown as closeService, but recovery always goes through bindServiceScan
	 * after Delayed, whatever isDirectConnect says.
	 */
	public void dealWith_DISCONNECTED() {
		removeMeterOperateHandlerMessages();
		closeMeter();
		doubleIsFalse();
		meterOperateHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				bindServiceScan();
			}
		}, Delayed);
	}

	/**
	 * Receivers are registered before connecting so broadcasts from the first attempt are
	 * received, and the countdown starts before that attempt.
	 */
	public void service_init() {
		registerReceiver();
		showTime();
		service_connect();
	}

	private void service_connect() {
		Log.d(TAG, "isDirectConnect=" + isDirectConnect
				+ ";requestJudgeDelayedTime=" + requestJudgeDelayedTime
				+ ";requestIsGetDateDelayedTime=" + requestIsGetDateDelayedTime
				+ ";requestOpenBlueToothDelayedTime="+ requestOpenBlueToothDelayedTime);
		LocalUtils.write("isDirectConnect=" + isDirectConnect
				+ ";requestJudgeDelayedTime=" + requestJudgeDelayedTime
				+ ";requestIsGetDateDelayedTime=" + requestIsGetDateDelayedTime
				+ ";requestOpenBlueToothDelayedTime="+ requestOpenBlueToothDelayedTime);
		if (isDirectConnect) {
			bindService();
		} else {
			bindServiceScan();
		}
	}

	/** 非直连：先扫描蓝牙，找到设备后再连接 */
	private void bindServiceScan() {
		// The scan starts immediately. OPENBLUETOOTH is armed as a fallback that toggles the
		// adapter if no connection exists after requestOpenBlueToothDelayedTime.
		removeMeterOperateHandlerMessages();
		initUartServiceNew();
		meterOperateHandler.sendEmptyMessage(atOnceStartScan);
		sendOPENBLUETOOTH();
	}

	public void initUartServiceNew() {
		// The flags are handed to the service only at creation; changing isRaw, isFilter or the
		// others later does not reach an existing service.
		if (mService == null) {
			mService = new UartServiceNew(context);
			mService.setOriginalData(isOriginalData);
			mService.setRaw(isRaw); 
			mService.setFilter(isFilter);
			mService.setFilterStr(filterStr);
			mService.initUUID(uuid);

			LogUtil.d(TAG, "onServiceConnected mService= " + mService);
			LocalUtils.write(TAG, MyTime.getDateTime() + "onServiceConnected mService= " + mService);
			// On failure the host receives finish#, but mService stays set.
			if (!mService.initialize()) {
				LogUtil.e(TAG, "Unable to initialize Bluetooth");
				LocalUtils.write(TAG, MyTime.getDateTime() + "Unable to initialize Bluetooth");
				finish();
			}
		}
	}

	/** 直接连接设备 */
	public synchronized void bindService() {
		// Clears pending work and both flags, then closes and reconnects after CloseDelayed. It
		// arms judgeConnected (requestJudgeDelayedTime) and OPENBLUETOOTH
		// (requestOpenBlueToothDelayedTime) as follow-ups.
		removeMeterOperateHandlerMessages();

		LogUtil.d(TAG, "bindService方法;isConnectSuccess=" + isConnectSuccess
				+ ";isGetDate=" + isGetDate);
		LocalUtils.write(TAG, MyTime.getDateTime() + "bindService方法;isConnectSuccess="
				+ isConnectSuccess + ";isGetDate=" + isGetDate);
		doubleIsFalse();
		initUartServiceNew();
		connectV17();
		sendEmptyMessageJudgeConnected(null);
		sendOPENBLUETOOTH();
	}

	/**
	 * Leaves timerCountDownHandler alone, so the countdown keeps running through retries.
	 */
	private void removeMeterOperateHandlerMessages() {
		meterOperateHandler.removeCallbacksAndMessages(null);
		sendHandler.removeCallbacksAndMessages(null);
	}

	/** 延时判断是否连接成功，Delayed为null时使用requestJudgeDelayedTime */
	public void sendEmptyMessageJudgeConnected(Integer Delayed) {
		// Null selects requestJudgeDelayedTime; any earlier pending judge is replaced.
		meterOperateHandler.removeMessages(judgeConnected);
		if (Delayed == null) {
			meterOperateHandler.sendEmptyMessageDelayed(judgeConnected,
					requestJudgeDelayedTime);
		} else {
			meterOperateHandler.sendEmptyMessageDelayed(judgeConnected,Delayed);
		}
	}
	
	private void sendOPENBLUETOOTH(){
		sendOPENBLUETOOTH(requestOpenBlueToothDelayedTime);
	}
	
	private void sendOPENBLUETOOTH(int requestOpenBlueToothDelayedTime) {
		LogUtil.d(TAG, "sendOPENBLUETOOTH()-isGetDate=" + isGetDate
				+ ";isConnectSuccess=" + isConnectSuccess);
		LocalUtils.write(TAG, "sendOPENBLUETOOTH()-isGetDate=" + isGetDate
				+ ";isConnectSuccess=" + isConnectSuccess);
		// Replacing any pending fallback makes each attempt wait the full delay again.
		meterOperateHandler.removeMessages(OPENBLUETOOTH);
		meterOperateHandler.sendEmptyMessageDelayed(OPENBLUETOOTH,
				requestOpenBlueToothDelayedTime);
	}

	public void sendEmptyMessageOPENBLUETOOTH() {
		// Fires the fallback at once, at most once per scan, when the stored open time is old
		// enough and no connection exists.
		boolean isOpen = (isGapOPENBLUETOOTH() && !isConnectSuccess);
		LogUtil.d(TAG, "isOpen=" + isOpen);
		LocalUtils.write(TAG, "isOpen=" + isOpen);
		if (isOpen && !isSendOPENBLUETOOTH) {
			isSendOPENBLUETOOTH = true;
			meterOperateHandler.removeMessages(OPENBLUETOOTH);
			meterOperateHandler.sendEmptyMessage(OPENBLUETOOTH);
		}
	}

	/** 距上次打开蓝牙是否已超过间隔时间 */
	public boolean isGapOPENBLUETOOTH() {
		long currentTime = System.currentTimeMillis();
		// The default equals now, so with nothing saved under openBlueTooth by
		// saveopenBlueToothCurrentTime the gap is 0 and the result is false unless the delay is 0
		// or less. Example: a delay of 15000 with the time saved 20000 ms ago returns true.
		long timeScan = SharedPreferencesUtils.getLong(context,
				"openBlueTooth", currentTime);
		long difference = currentTime - timeScan;
		LogUtil.d(TAG, "currentTime=" + currentTime + ";timeScan=" + timeScan
				+ ";currentTime-timeScan=" + difference);
		LocalUtils.write(TAG, "currentTime=" + currentTime + ";timeScan="
				+ timeScan + ";currentTime-timeScan=" + difference);
		return difference >= requestOpenBlueToothDelayedTime;
	}

	public void connectV17() {
		// Closes any earlier connection first and waits CloseDelayed before connecting.
		closeMeter();
		meterOperateHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				connectV17Delay();
			}
		}, CloseDelayed);

	}

	public void connectV17Delay() {
		LogUtil.d(TAG, "connectV17Delay()" + deviceAddress);
		LocalUtils.write(TAG, MyTime.getDateTime() + "connectV17Delay()" + deviceAddress+";mService="+mService);
		// A successful start stores its time under jltdsj, which spaces later openings through
		// getJianLiLianJieShiJian.
		if (mService != null && mService.connect(deviceAddress)) {
			// 记录建立通道的时间
			SharedPreferencesUtils.saveLong(context, "jltdsj",
					System.currentTimeMillis());
			LogUtil.d(TAG, "service初始化成功!");
			return;
		}
		// On failure the adapter is switched on if it is off, and finish# is reported in every
		// failure case.
		if (!isEnabled()) {
			openBlueTooth();
		}

		LogUtil.d(TAG, "service初始化失败!");
		finish();
	}

	/** UartServiceNew发出的本地广播 */
	public static IntentFilter makeGattUpdateIntentFilter() {
		// Each action is matched by string in UARTStatusChangeReceiver; an action with no branch
		// there is only logged.
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_CONNECTING");
		intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE");
		intentFilter.addAction("com.nordicsemi.nrfUART.DEVICE_DOES_NOT_SUPPORT_UART");
		intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED_133");
		intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_RESETGETSERVICE");
		intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_NOTIFICATION_SUCCESS");
		return intentFilter;
	}

	public static IntentFilter makeFilterBlueToothStatus() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		return intentFilter;
	}

	/* 接收蓝牙开关状态的广播信息。 */
	public final BroadcastReceiver BluetoothStatusChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch (action) {
			// 接收ACTION_STATE_CHANGED广播信息
			case BluetoothAdapter.ACTION_STATE_CHANGED:
				LogUtil.w(TAG, "BluetoothAdapter.ACTION_STATE_CHANGED");
				int bluetoothState = intent.getIntExtra(
						BluetoothAdapter.EXTRA_STATE, -1);
				switch (bluetoothState) {
				/** 关闭时响应 */
				case BluetoothAdapter.STATE_OFF:
					onBackInterfaceMessages("bleSTATEOFF#" + "BLEOFF");
					LogUtil.w(TAG, "BluetoothAdapter.STATE_OFF");
					// Whenever the adapter goes off, whether through startScan(0) or otherwise, it
					// is switched back on.
					openBlueTooth();
					break;
				case BluetoothAdapter.STATE_TURNING_ON:
					LogUtil.w(TAG, "BluetoothAdapter.STATE_TURNING_ON");
					break;
				/** 打开蓝牙时响应 */
				case BluetoothAdapter.STATE_ON:
					onBackInterfaceMessages("bleSTATEON#" + "BLEON");
					LogUtil.w(TAG, "BluetoothAdapter.STATE_ON");
					meterOperateHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// Rescans only if the countdown has not given up.
							if (!getCountDown()) {
								bindServiceScan();
							}
						}
					}, Delayed);
					break;
				case BluetoothAdapter.STATE_TURNING_OFF:
					LogUtil.w(TAG, "BluetoothAdapter.STATE_TURNING_OFF");
					break;
				}
			}
		}
	};

	public boolean isEnabled() {
		if (mService != null) {
			return mService.isEnabled();
		}
		return false;
	}

	/** 打开蓝牙 */
	public void openBlueTooth() {
		if (mService != null) {
			mService.openBlueTooth();
		}
	}

	/** 关闭蓝牙 */
	public void closeBlueTooth() {
		if (mService != null) {
			mService.closeBlueTooth();
		}
	}

	/**
	 * Registered through LocalBroadcastManager, so it receives only broadcasts sent inside this
	 * app's process. Any EXTRA_DATA payload is logged as hex before the action branches run.
	 */
	public final BroadcastReceiver UARTStatusChangeReceiver = new BroadcastReceiver() {
		public byte[] txValue;

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtil.w(TAG, action);
			LocalUtils.write(TAG, MyTime.getDateTime() + "BroadcastReceiver: " + action);

			if (intent != null) {
				if (intent
						.hasExtra("com.nordicsemi.nrfUART.EXTRA_DATA")) {
					byte[] data = intent
							.getByteArrayExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
			        LogUtil.d(TAG, byteArr2HexStr(data));
				}
			}

			if (action.equals("com.nordicsemi.nrfUART.ACTION_GATT_CONNECTING")) {
				LogUtil.d(TAG, "ACTION_GATT_CONNECTING");
				LogUtil.d(TAG, "建立通道");
				LocalUtils.write(TAG, MyTime.getDateTime() + "建立通道");
			}

			if (action.equals("com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED_133")) {
				onBackInterfaceMessages("GATT_CONNECTED_133#" + "GATT_CONNECTED_133");
				LogUtil.d(TAG, "ACTION_GATT_CONNECTED_133_257");
				LogUtil.d(TAG, "报133错误");
				LocalUtils.write(TAG, MyTime.getDateTime() + "报133错误");
				if (isShowToast) {
					makeText("报133，尝试重连，请重新测量");
				}
				meterOperateHandler.sendEmptyMessage(DEALWITH_133);
			}
			if (action.equals("com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED")) {
				// Repeated connected broadcasts are ignored once connected, so service discovery
				// starts once per connection.
				if(isConnectSuccess){
					LogUtil.d(TAG, "已经连接成功");
					LocalUtils.write(TAG, MyTime.getDateTime() + "已经连接成功");
				}else{
				LogUtil.d(TAG, "连接成功");
				LogUtil.d(TAG, "连接成功的时间:" + System.currentTimeMillis());
				LocalUtils.write(TAG, MyTime.getDateTime() + "连接成功");

				isConnectSuccess = true;
				// 设置连接状态
				mState = UART_PROFILE_CONNECTED;
				if (mService != null) {
					mService.discoverServices2();
				}
				}
			}

			if (action.equals("com.nordicsemi.nrfUART.ACTION_GATT_DISCONNECTED")) {
				// After onDestroy has set isDestroy, a disconnect is only logged, so teardown does
				// not set off a rescan.
				if (!isDestroy) {
					dealWith_DISCONNECTED();
				}
				LogUtil.d(TAG, "UART_DISCONNECT_MSG;isConnectSuccess="
						+ isConnectSuccess + ";isDestroy=" + isDestroy);
				LocalUtils.write(TAG, MyTime.getDateTime() + "连接取消");
				mState = UART_PROFILE_DISCONNECTED;
			}

			if (action.equals("com.nordicsemi.nrfUART.ACTION_GATT_SERVICES_DISCOVERED")) {
				LogUtil.d(TAG, "可以发送命令了");
				LocalUtils.write(TAG, MyTime.getDateTime() + "可以发送命令了");
				if (mService != null) {
					// With TX notification enabled, success arrives later as NOTIFICATION_SUCCESS;
					// otherwise the host is told servicesDiconvered# right away.
					if (isEnableTXNotification) {
						mService.enableTXNotification();
					} else {
						onBackInterfaceMessages("servicesDiconvered#"+ "servicesDiconvered");
					}
				} else {
					LocalUtils.write(TAG, MyTime.getDateTime() + "mService为null");
					LogUtil.d(TAG, "mService为null");
				}
			}

			if (action.equals("com.nordicsemi.nrfUART.ACTION_NOTIFICATION_SUCCESS")) {
				// Marks the connection as usable and schedules the sendOrder#5 signal.
				isConnectSuccess = true;
				if (isShowToast) {
					makeText("连接成功");
				}
				senCONFIRMCONNECTED();
			}

			if (action.equals("com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE")) {
				// Example: the bytes 0x0A and 0xFF are reported as "parseData#[10, -1]" when
				// isOriginalData is set and as "parseData#0aff" by default. With isRaw they are
				// decoded as a String in the platform charset.
				final byte[] txValue = intent
						.getByteArrayExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
				isGetDate = true;
				if (isOriginalData) {
					LogUtil.d(TAG, Arrays.toString(txValue));
					// 字节传输
					onBackInterfaceMessages("parseData#" + Arrays.toString(txValue));
				} else {
					String bytesString = !isRaw ? byteArr2HexStr(txValue)
							: new String(txValue);
					LogUtil.d(TAG, bytesString);
					onBackInterfaceMessages("parseData#" + bytesString);
				}
			}

			if (action.equals("com.nordicsemi.nrfUART.DEVICE_DOES_NOT_SUPPORT_UART")) {
				LogUtil.d(TAG, "Device doesn't support UART.");
				LocalUtils.write(TAG, MyTime.getDateTime() + "Device doesn't support UART.");
				if (isShowToast) {
					makeText("内部出错，尝试重连，请重新测量");
				}
				meterOperateHandler.sendEmptyMessage(NOTSUPPORTUART);
			}
		}
	};

	/**
	 * Produces lower-case hex, two digits per byte, with no separators; txValue must not be null.
	 * The loop adds 256 to a negative byte, so -1 becomes 255 and prints as "ff", and 10 gets a
	 * leading zero and prints as "0a".
	 */
	public String byteArr2HexStr(final byte[] txValue) {
		final int txLength = txValue.length;
		final StringBuffer bf = new StringBuffer(txLength * 2);
		for (int i = 0; i < txLength; i++) {
			int ti = txValue[i];
			while (ti < 0) {
				ti += 256;
			}
			if (ti < 16) {
				bf.append("0");
			}
			bf.append(Integer.toString(ti, 16));
		}
		return bf.toString();
	}

	/** 弹出帮助对话框 */
	public void showHelpDialog() {
		// Any earlier help dialog is dismissed first, so at most one is showing.
		dialogDismiss();
		helpDialog = new AlertDialog.Builder(context).create();
		helpDialog.setCanceledOnTouchOutside(false);
		View view = View.inflate(context, R.layout.dialog_help, null);
		TextView tv_help = (TextView) view.findViewById(R.id.tv_help);
		TextView txt = (TextView) view.findViewById(R.id.txt);
		Button bt_close = (Button) view.findViewById(R.id.bt_close);

		view.setBackgroundColor(Color.TRANSPARENT);

		tv_help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent helpIntent = new Intent(context, HelpActivity.class);
				context.startActivity(helpIntent);
			}
		});

		bt_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing restarts the countdown and starts a new connection attempt, unless
				// setNotNeedConnect(true) was called.
				dialogDismiss();
				if (notNeedConnect) {
					return;
				}
				showTime();
				service_connect();
			}
		});

		// For these four device types the help link is hidden and device-specific checks are
		// shown; other types keep the layout's own text.
		if (deviceType == BluetoothDeviceManager.yidaosubeng) {
			tv_help.setVisibility(View.INVISIBLE);
			txt.setText("1.请检查胰岛素泵屏幕显示是否正常;\n"
					+ "2.请检查已配对的胰岛素泵是否是该设备;\n"
					+ "3.待仪器回到初始状态，点击“关闭”重新获取数据;");
		} else if (deviceType == BluetoothDeviceManager.xueyayi) {
			tv_help.setVisibility(View.INVISIBLE);
			txt.setText("1.请检查配对设备蓝牙是否正确;\n" + "2.请检查血压仪显示是否正常;\n" + "3.待仪器回到初始状态，点击“关闭”重新获取数据;");
		} else if (deviceType == BluetoothDeviceManager.tiwenyi) {
			tv_help.setVisibility(View.INVISIBLE);
			txt.setText("1.请检查配对设备蓝牙是否正确;\n" + "2.请检查体温仪显示是否正常;\n" + "3.待仪器回到初始状态，点击“关闭”重新获取数据;");
		} else if (deviceType == BluetoothDeviceManager.xueyangyi) {
			tv_help.setVisibility(View.INVISIBLE);
			txt.setText("1.请检查配对设备蓝牙是否正确;\n" + "2.请检查血氧仪显示是否正常;\n" + "3.待仪器回到初始状态，点击“关闭”重新获取数据;");
		}

		helpDialog.setView(view, 0, 0, 0, 0);

		// Every dismissal, including the one dialogDismiss performs, is reported as
		// dialogDismiss#.
		helpDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				onBackInterfaceMessages("dialogDismiss#" + "dismiss");
			}
		});

		// A failing show() is logged and does not propagate to the caller.
		try {
			helpDialog.show();
		} catch (Exception e) {
			LocalUtils.write(e);
			e.printStackTrace();
		}
	}

	public void showTime() {
		// Restarts the countdown from waitTime with an immediate first tick and cancels any
		// running one.
		currWaitTime = waitTime;

		timerCountDownHandler.removeCallbacksAndMessages(null);
		timerCountDownHandler.sendEmptyMessage(TIME_WAITING);
		connectTime();
	}
	
	public void connectTime(){
		currConnectTime = connectTime;
	}

	public void dialogDismiss() {
		if (helpDialog != null && helpDialog.isShowing()) {
			helpDialog.dismiss();
		}
	}

	public void saveopenBlueToothCurrentTime() {
		SharedPreferencesUtils.saveLong(context,
				"openBlueTooth",
				System.currentTimeMillis());
	}

	/** 扫描找到符合条件的蓝牙设备 */
	public void addBluetoothDevice(BluetoothDevice device) {
		// Unnamed devices are skipped, and only an exact match on deviceAddress counts; isFind
		// makes the first match the only one that triggers againConnect.
		if (device != null && device.getName() != null&& !isConnectSuccess) {
			LogUtil.d(TAG, "是否连接isConnectSuccess:" + isConnectSuccess + ";搜索到的设备mac地址：" + device.getAddress() + ";name："+ device.getName()
					+ ";deviceAddress=" + StringUtils.getString(deviceAddress));
			LocalUtils.write(TAG, "是否连接isConnectSuccess:" + isConnectSuccess
					+ ";搜索到的设备mac地址：" + device.getAddress() + ";name："
					+ device.getName() + ";deviceAddress="
					+ StringUtils.getString(deviceAddress));
			if (!isFind && !isConnectSuccess && StringUtils.getString(deviceAddress).equals(device.getAddress())) {
				LogUtil.d(TAG, "已匹配的mac地址：" + device.getAddress()+ ";name："+ device.getName());
				isFind=true;
				meterOperateHandler.sendEmptyMessage(againConnect);
			}
		} else {
			// A result that arrives after connection is used only to stop the scan that is still
			// running.
			if (isConnectSuccess) {
				LogUtil.d(TAG, "addBluetoothDevice();isConnectSuccess="+ isConnectSuccess);
				LocalUtils.write(TAG,"addBluetoothDevice();isConnectSuccess="+ isConnectSuccess);
				meterOperateHandler.sendEmptyMessage(stopScan);	
				}
		}
	}

	public BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// When discovery finds a device
			if (action.equals(BluetoothDevice.ACTION_FOUND)) {
				// Get the BluetoothDevice object from the Intent
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				addBluetoothDevice(device);
			}
			// 扫描结束仍未找到设备
			else {
				// Apart from ACTION_FOUND, only ACTION_DISCOVERY_FINISHED is registered, so this
				// branch handles the end of a classic discovery. With no match, judgeConnected
				// after Delayed leads through CLOSE and CLOSE2 to another attempt.
				LogUtil.d(TAG, "onReceive:未扫描到;isFind=" + isFind);
				LocalUtils.write(TAG, "onReceive:未扫描到;isFind=" + isFind
						+ ";action=" + action);
						if(!isFind){
							sendEmptyMessageJudgeConnected(Delayed);
						}
			}
		}
	};

	public void initBluetoothLeScanner() {
		// API 21 and later use MyBluetoothLeScanner, whose results reach addBluetoothDevice
		// through MYOnBackInterface. Older systems register mIntentReceiver for classic discovery,
		// which unregisterReceiver must release.
		if(SystemUtil.isVersion21Up()){
			if (bluetoothLeScanner == null) {
				bluetoothLeScanner = new MyBluetoothLeScanner(
						new MYOnBackInterface());
			}
		}else{
			//Register the BroadcastReceiver
			IntentFilter filter = new IntentFilter();
			filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			// Register for broadcasts when a device is discovered
			filter.addAction(BluetoothDevice.ACTION_FOUND);
			context.registerReceiver(mIntentReceiver, filter);
		}

	}

	public void removeDevice() {
	}

	public void registerReceiver() {
		initBluetoothLeScanner();

		// BluetoothStatusChangeReceiver goes on the Activity for system broadcasts, while
		// UARTStatusChangeReceiver goes on the local manager that UartServiceNew broadcasts
		// through.
		context.registerReceiver(BluetoothStatusChangeReceiver,
				makeFilterBlueToothStatus());
		LocalBroadcastManager.getInstance(context).registerReceiver(
				UARTStatusChangeReceiver, makeGattUpdateIntentFilter());
	}

	public void unregisterReceiver() {
		// Mirrors registerReceiver: on the scanner path only the scan needs stopping.
		// Unregistering a receiver that was never registered throws IllegalArgumentException,
		// which duankailianjie catches.
		if(SystemUtil.isVersion21Up()){
			meterOperateHandler.sendEmptyMessage(stopScan);
		}else{
			context.unregisterReceiver(mIntentReceiver);
		}
		context.unregisterReceiver(BluetoothStatusChangeReceiver);
		LocalBroadcastManager.getInstance(context).unregisterReceiver(
				UARTStatusChangeReceiver);
	}

	public void showDialog() {
		// This dialog is independent of helpDialog, and only dissMissDialog closes it.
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

	public void onDestroy(){
		duankailianjie();
	}
	
	/** 断开连接 */
	protected void duankailianjie() {
		// isDestroy is set first, so a disconnect broadcast caused by closing does not restart
		// scanning. Because one try covers all steps, a failure in one step skips the steps after
		// it.
		try {
			isDestroy = true;
			offMeter();
			dialogDismiss();
			unregisterReceiver();
		} catch (Exception e) {
			LocalUtils.write(TAG, e);
			LogUtil.e(TAG, e.toString());
		}
	}
	
	/**
	 * Receiver of all "key#value" reports; it may be null.
	 */
	public OnBackInterface onBackInterface;

	public void finish() {
		onBackInterfaceMessages("finish#");
	}

	public void makeText(String txt) {
		onBackInterfaceMessages("makeText#" + txt);
	}
	
	class MYOnBackInterface implements OnBackInterface {
		@Override
		public Object onBackData(Object object) {
			// Expects a BluetoothDevice; any other object would throw ClassCastException here.
			BluetoothDevice device = (BluetoothDevice) object;
			addBluetoothDevice(device);
			return null;
		}
	}
	
	/**
	 * Classic discovery; the isDiscovering checks avoid restarting a discovery that is already
	 * running and cancelling one that is not.
	 */
	public void scanLeDevice(android.bluetooth.BluetoothAdapter mBluetoothAdapter, boolean enable){
		Log.d("bluetoothConnect", "scanLeDevice:" + enable);
		LocalUtils.write("bluetoothConnect", "scanLeDevice:" + enable);

		if (mBluetoothAdapter == null) {
			Log.d("bluetoothConnect", "scanLeDevice时mBluetoothAdapter为null");
			LocalUtils.write("bluetoothConnect", "scanLeDevice时mBluetoothAdapter为null");
			return;
		}
		if (enable) {
			if (!mBluetoothAdapter.isDiscovering()) {
				mBluetoothAdapter.startDiscovery();
			}
		} else {
			if (mBluetoothAdapter.isDiscovering()) {
				mBluetoothAdapter.cancelDiscovery();
			}
		}
	}

	/**
	 * BLE scan through the scanner created by initBluetoothLeScanner; if that scanner was never
	 * created, both start and stop do nothing.
	 */
	public void scanLeDevice21Up(android.bluetooth.BluetoothAdapter mBluetoothAdapter, boolean enable) {
		Log.d("bluetoothConnect", "scanLeDevice21Up:" + enable + ";bluetoothLeScanner=" + bluetoothLeScanner);
		LocalUtils.write("bluetoothConnect", "scanLeDevice21Up:" + enable + ";bluetoothLeScanner=" + bluetoothLeScanner);
		if (mBluetoothAdapter == null) {
			Log.d("bluetoothConnect", "scanLeDevice时mBluetoothAdapter为null");
			LocalUtils.write("bluetoothConnect", "scanLeDevice时mBluetoothAdapter为null");
			return;
		}
		if (enable) {
			if (bluetoothLeScanner != null) {
				bluetoothLeScanner.startScan(mBluetoothAdapter);
			}
		} else {
			if (bluetoothLeScanner != null) {
				bluetoothLeScanner.stopScan(mBluetoothAdapter);
			}
		}
	}
}
