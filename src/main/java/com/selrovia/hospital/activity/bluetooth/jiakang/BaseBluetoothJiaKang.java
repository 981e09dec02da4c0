/*
 * Runs a repeating connect-and-retry cycle for one Bluetooth measuring device, chosen by a stored
 * MAC address, and reports to an OnBackInterface as tagged strings: "waiting#", "parseData#",
 * "sendOrder#", "makeText#" and "finish#". startService stores the target, registers adapter-state
 * and UART broadcast receivers, creates or reuses UartServiceNew to connect, and starts a
 * countdown. Two handlers share the isConnectSuccess and isGetDate flags: meterCommuHandler
 * schedules scanning, reconnecting and the connection check, and meterTimerHandlerTimer runs the
 * countdown, close-and-retry and adapter toggle. At the countdown cutoff without a link, the
 * service closes and a help dialog offers a restart.
 */
package com.selrovia.hospital.activity.bluetooth.jiakang;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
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
import com.selrovia.hospital.activity.bluetooth.yukangandjiakangnew.UartServiceNew;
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
 * Not tied to an Activity: all output goes through onBackInterface, and a dialog is shown only
 * when setContextHelpDialog has supplied a live Activity.
 */
public class BaseBluetoothJiaKang {

    /**
     * Tag for both the logcat lines and the LocalUtils log file entries written throughout the
     * cycle.
     */
    public static final String TAG = "bluetoothConnect";

    /**
     * 倒计时消息
     */
    public static final int TIME_WAITING = 1000;

    /**
     * 关闭服务后重新开关蓝牙
     */
    public static final int REALOPENBLUETOOTH = 1002;

    /**
     * When true, received payloads are passed on as new String(bytes) in the platform default
     * charset; otherwise they are passed as a lowercase hex string from byteArr2HexStr.
     */
    private boolean isRaw = false;

    /*以下为固定模块延迟参数-开始*/
    /**
     * 请求打开蓝牙的时间，判定是否已经可以接收发来的数据
     */
    public int requestOpenBlueToothDelayedTime = 15000;
    /**
     * 请求判定是否在连接中的时间，判定是否已经可以接收发来的数据
     */
    public int requestJudgeDelayedTime = 4500;
    /**
     * 请求判定是否有获取到数据的时间，判定是否已经可以接收发来的数据
     */
    public int requestIsGetDateDelayedTime = 4500;
    /*以下为固定模块延迟参数-结束*/

    /*以下为关闭和开启服务的正常延迟参数-开始*/
    /**
     * 正常的关闭和连接相应的延迟时间，单位毫秒
     */
    private int CloseDelayed = 500;
    /**
     * 正常的处理信息的延迟时间，单位毫秒
     */
    public int Delayed = 350;
    /*以下为关闭和开启服务的正常延迟参数-结束*/

    /*以下为等待连接的正常时间参数-开始*/
    /**
     * 一个轮回的总时间
     */
    public int waitTime = 30;
    /**
     * 一个轮回的剩余时间
     */
    public int currWaitTime = waitTime;
    /*以下为等待连接的正常时间参数-结束*/

    /**
     * 倒计时剩余到该秒数时不再连接，单位秒
     */
    public int earlyDisconnect = 2;


    public final int ONE = 1;
    public final int TWO = 2;
    public final int THREE = 3;
    /**
     * 关闭服务
     */
    public final int CLOSE = 4;
    /**
     * Second close stage, handled by meterTimerHandlerTimer; CLOSE always reaches it through a
     * delay, while the 133 broadcast sends it directly.
     */
    public final int CLOSE2 = 15;


    /**
     * 确认连接成功
     */
    public final int CONFIRMCONNECTED = 5;
    /**
     * 再次连接的消息
     */
    public final int againConnect = 8;
    /**
     * 该模式下才会关闭蓝牙开启蓝牙<br>
     * 正式开启自动找蓝牙的功能开启蓝牙，扫描出蓝牙设备，根据mac地址连接蓝牙设备
     */
    public final int startScan = 11;

    /**
     * 停止扫描
     */
    public final int stopScan = 12;

    /**
     * 判定是否连接成功
     */
    public final int judgeConnected = 13;
    /**
     * 立刻连接消息
     */
    public final int atOnceStartScan = 14;

    /**
     * 开启蓝牙
     */
    public static final int OPENBLUETOOTH = 1001;

    /**
     * Compared with each scan result through StringUtils.getString, and passed to connect and
     * createBond; startService sets it.
     */
    public String deviceAddress;
    public int deviceType;
    /**
     * Handed to UartServiceNew.initUUID on every bind, so a new startService call changes the
     * UUIDs used by the next connection.
     */
    public String[] uuid;

    /**
     * Created once, only on API 21 and above, by initBluetoothLeScanner; its results come back
     * through MYOnBackInterface into addBluetoothDevice.
     */
    private MyBluetoothLeScanner bluetoothLeScanner = null;

    /**
     * Created on the first bindService and reused afterwards; closeMeter closes it but keeps the
     * reference, so later binds reconnect the same object through connectV17.
     */
    public UartServiceNew mService = null;
    private Context context;

    public OnBackInterface onBackInterface;

    /**
     * Mirrors the last GATT connected or disconnected broadcast; set only in
     * UARTStatusChangeReceiver.
     */
    public int mState = UART_PROFILE_DISCONNECTED;

    public static final int UART_PROFILE_CONNECTED = 20;
    public static final int UART_PROFILE_DISCONNECTED = 21;
    /**
     * Set on GATT connected and services-discovered broadcasts; cleared on disconnect and by
     * doubleIsFalse. While true, startScan messages return at once, scan results only stop
     * scanning, and the countdown restarts instead of ending.
     */
    public boolean isConnectSuccess;

    /**
     * Set when any data broadcast arrives. A CLOSE2 that finds it true returns without closing, so
     * received data ends the retry loop. doubleIsFalse and the 133 broadcast clear it.
     */
    public boolean isGetDate;

    /**
     * When true, status texts such as reconnect notices and the 133 error are forwarded as
     * "makeText#" events.
     */
    private boolean isShowToast;
    /**
     * Tracks whether the last scanLeDevice call started a scan, so a stopScan message only stops a
     * scan this object started.
     */
    private boolean isScan = false;

    /**
     * Activity used to build the help dialog; when it is null or finishing, showHelpDialog does
     * nothing.
     */
    private Activity contextHelpDialog;

    /**
     * 处理定时
     */
    public Handler meterTimerHandlerTimer = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // This handler carries the countdown (TIME_WAITING), the close and retry steps
            // (CLOSE, CLOSE2) and the adapter toggle (OPENBLUETOOTH, REALOPENBLUETOOTH). Its
            // messages survive closeService(), which clears only meterCommuHandler.
            switch (msg.what) {
                // First close stage. With a live link it waits requestIsGetDateDelayedTime (4500
                // ms by default) for data before CLOSE2. Without a link it waits only Delayed (350
                // ms).
                case CLOSE://已经获取到数据
                    LogUtil.d(TAG, "已经获取到数据;isGetDate=" + isGetDate + ";isConnectSuccess=" + isConnectSuccess);
                    LocalUtils.write(TAG, MyTime.getDateTime() + "已经获取到数据;isGetDate=" + isGetDate + ";isConnectSuccess=" + isConnectSuccess);
                    if (isConnectSuccess) {
                        meterTimerHandlerTimer.sendEmptyMessageDelayed(CLOSE2, requestIsGetDateDelayedTime);
                    } else {
                        meterTimerHandlerTimer.sendEmptyMessageDelayed(CLOSE2, Delayed);
                    }
                    break;
                case CLOSE2://正常关闭服务-一般是执行完毕后的
                    LogUtil.d(TAG, "CLOSE2已经获取到数据;isGetDate=" + isGetDate + ";isConnectSuccess=" + isConnectSuccess);
                    LocalUtils.write(TAG, MyTime.getDateTime() + "CLOSE2已经获取到数据;isGetDate=" + isGetDate + ";isConnectSuccess=" + isConnectSuccess);
                    // Data arrived during the wait, so the session is kept and no reconnect is
                    // made.
                    if (isGetDate) {
                        return;
                    }
                    if (isShowToast) {
                        makeText("传输异常，正在重新连接");
                    }
                    // closeService clears meterCommuHandler and resets both flags. The rescan is
                    // posted after that clear so it survives, and it fires after CloseDelayed (500
                    // ms).
                    closeService();
                    //连接蓝牙
                    meterCommuHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendStartScanMessage(0);
                        }
                    }, CloseDelayed);
                    break;
                // Fallback toggle, queued requestOpenBlueToothDelayedTime (15000 ms by default)
                // after each bindService. Pending scan and check work is dropped first. The
                // adapter is restarted only if no data has come and the countdown is not at its
                // cutoff without a link.
                case OPENBLUETOOTH:
                    LogUtil.d(TAG, "OPENBLUETOOTH;isGetDate=" + isGetDate + ";isConnectSuccess=" + isConnectSuccess);
                    LocalUtils.write(TAG, MyTime.getDateTime() + "OPENBLUETOOTH;isGetDate=" + isGetDate + ";isConnectSuccess=" + isConnectSuccess);
                    meterCommuHandler.removeCallbacksAndMessages(null);
                    meterCommuHandler.sendEmptyMessage(stopScan);
                    if (!isGetDate && !getCountDown()) {
                        meterTimerHandlerTimer.removeMessages(REALOPENBLUETOOTH);
                        meterTimerHandlerTimer.sendEmptyMessage(REALOPENBLUETOOTH);
                    }
                    break;
                // startScan(0) after the close turns the adapter off if it is on, or on if it is
                // off. BluetoothStatusChangeReceiver then reopens it and starts a scan.
                case REALOPENBLUETOOTH:
                    closeService();
                    meterCommuHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //开启连接蓝牙
                            startScan(0);
                        }
                    }, CloseDelayed);
                    break;
                //判断显示倒计时文本
                case TIME_WAITING:
                    // Reports the seconds left before decrementing, so the client sees the full
                    // value first.
                    if (onBackInterface != null) {
                        onBackInterface.onBackData("waiting#" + (currWaitTime));
                    }
                    // Ticks once a second. With waitTime 30 and earlyDisconnect 2, the client sees
                    // 30 down to 2. The tick showing 2 arrives about 28 s after showTime and falls
                    // through to the cutoff checks below.
                    if (currWaitTime > earlyDisconnect) {
                        currWaitTime--;
                        meterTimerHandlerTimer.sendEmptyMessageDelayed(TIME_WAITING, 1000);
                        return;
                    }
                    // At the cutoff with no link and no data: stop scanning, drop every pending timer message
                    // (OPENBLUETOOTH, CLOSE2 and the rest), then close and show help 100 ms later.
                    // The clear must come before the post, or the post would be removed too.
                    if (getCountDown() && !isGetDate) {
                        meterCommuHandler.sendEmptyMessage(stopScan);
                        meterTimerHandlerTimer.removeCallbacksAndMessages(null);
                        meterTimerHandlerTimer.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                closeService();
                                showHelpDialog();
                            }
                        }, 100);
                        return;
                    }
                    // If a link exists or data has come at the cutoff, the countdown restarts from
                    // waitTime, so a connected session keeps cycling.
                    showTime();
                    break;
                default:
            }
        }
    };

    /**
     * 处理时间
     */
    public Handler meterCommuHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Scan request. It is rescheduled until enough time has passed since the last GATT
                // connecting broadcast.
                case startScan:
                    // True within three seconds of the cutoff. With earlyDisconnect 2, any
                    // currWaitTime of 5 or less stops new attempts.
                    boolean isg = currWaitTime <= (earlyDisconnect + 3);
                    LogUtil.d(TAG, "startScan=" + startScan + ";isConnectSuccess=" + isConnectSuccess);
                    LocalUtils.write(TAG, MyTime.getDateTime() + "startScan=" + startScan + ";isConnectSuccess=" + isConnectSuccess);
                    LogUtil.d(TAG, "走了startScan；isg=" + isg);
                    if (isConnectSuccess) {
                        return;
                    }
                    // Near the cutoff, the pending connection check is cancelled and scanning
                    // stops, leaving the countdown to end the session.
                    if (isg) {
                        meterCommuHandler.removeMessages(judgeConnected);
                        meterCommuHandler.sendEmptyMessage(stopScan);
                    } else {
                        // Scans at once when at least requestJudgeDelayedTime has passed since the
                        // last connecting broadcast. Otherwise it retries after the remainder:
                        // with 4500 ms and a connect 1200 ms ago, timeD is 3300 and this case runs
                        // again then.
                        if (judgeJianLiTongDaoShiJian()) {
                            meterCommuHandler.sendEmptyMessage(atOnceStartScan);
                        } else {
                            long timeD = getJianLiLianJieShiJian();
                            LogUtil.d(TAG, "timeD=" + timeD);
                            LocalUtils.write(TAG, "timeD=" + timeD);
                            // The remaining time is read again, so it may have reached zero or
                            // below since the check. A negative delay becomes 0.
                            if (timeD >= 0) {
                                sendStartScanMessage(timeD);
                            } else {
                                sendStartScanMessage(0);
                            }
                        }
                    }
                    break;
                // Only stops a scan this object started, per isScan.
                case stopScan:
                    LogUtil.d(TAG, "stopScan=" + stopScan + ";isScan=" + isScan + ";isConnectSuccess=" + isConnectSuccess);
                    LocalUtils.write(TAG, MyTime.getDateTime() + "stopScan=" + stopScan + ";isScan=" + isScan + ";isConnectSuccess=" + isConnectSuccess);
                    if (isScan) {
                        scanLeDevice(false);
                    }
                    break;
                // Clears every queued scan, check and posted task before scanning, so an older
                // retry cannot fire mid-scan.
                case atOnceStartScan:
                    meterCommuHandler.removeCallbacksAndMessages(null);
                    startScan(1);
                    break;
                // Target found. Queued startScan messages are dropped and stopScan is queued at
                // once, before the rebind posted Delayed (350 ms) later, so scanning has ended
                // when bindService connects.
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
                // Scheduled requestJudgeDelayedTime after each bindService, or Delayed after a
                // classic discovery ends without the target. It passes to the CLOSE stage, which
                // keeps the link if data follows.
                case judgeConnected://判断是否已经连接成功了，否则就断开服务，然后重新连接
                    LogUtil.d(TAG, "judgeConnected=" + judgeConnected + ";isConnectSuccess=" + isConnectSuccess);
                    LocalUtils.write(TAG, MyTime.getDateTime() + "judgeConnected=" + judgeConnected + ";isConnectSuccess=" + isConnectSuccess);
                    meterTimerHandlerTimer.sendEmptyMessage(CLOSE);
                    break;
                // Forwards "finish#" to the client through finish().
                case FINISH:
                    LogUtil.d(TAG, "结束的时间:" + System.currentTimeMillis());
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    public final int FINISH = 7;

    /**
     * Only the latest callback receives events; the earlier one is just dropped.
     */
    public void setOnBackInterface(OnBackInterface onBackInterface) {
        if (this.onBackInterface != null) {
            this.onBackInterface = null;
        }
        this.onBackInterface = onBackInterface;
    }

    public boolean isFind = false;

    /**
     * Affects only payloads that arrive after the call.
     */
    public void setRaw(boolean raw) {
        isRaw = raw;
    }

    public void setRequestIsGetDateDelayedTime(int requestIsGetDateDelayedTime) {
        this.requestIsGetDateDelayedTime = requestIsGetDateDelayedTime;
    }

    public void setRequestOpenBlueToothDelayedTime(int requestOpenBlueToothDelayedTime) {
        this.requestOpenBlueToothDelayedTime = requestOpenBlueToothDelayedTime;
    }

    public void setDelayed(int delayed) {
        Delayed = delayed;
    }

    /**
     * Takes effect at the next showTime, the only place currWaitTime is reset from waitTime.
     */
    public void setWaitTime(int waitTime) {
        this.waitTime = waitTime;
    }

    public int getWaitTime() {
        return waitTime;
    }

    public void setRequestJudgeDelayedTime(int requestJudgeDelayedTime) {
        this.requestJudgeDelayedTime = requestJudgeDelayedTime;
    }

    public void setShowToast(boolean showToast) {
        isShowToast = showToast;
    }

    /**
     * Setting true makes a pending CLOSE2 return without closing; setting false lets it close and
     * rescan.
     */
    public void setGetDate(boolean getDate) {
        isGetDate = getDate;
    }

    /**
     * Stores only the context and callback; no receiver, service or timer starts until
     * startService.
     */
    public BaseBluetoothJiaKang(Context context, OnBackInterface onBackInterface) {
        this.context = context;
        this.onBackInterface = onBackInterface;
    }

    /**
     * Cancels queued scan requests only; judgeConnected and other messages stay queued.
     */
    public void removeMessagesMy() {
        meterCommuHandler.removeMessages(startScan);
    }

    /**
     * Removing first keeps at most one pending startScan, so repeated calls reschedule instead of
     * stacking scans.
     */
    public void sendStartScanMessage(long delayed) {
        meterCommuHandler.removeMessages(startScan);
        meterCommuHandler.sendEmptyMessageDelayed(startScan, delayed);
    }


    /**
     * 是否已经发送过开启蓝牙的消息
     */
    public boolean isSendOPENBLUETOOTH = false;

    /**
     * 从广播接收到了成功的EnableNotification结果-立马发送一个可以传输的状态
     */
    public void senCONFIRMCONNECTED() {
        // Runs only with a live link. The services-discovered handler sets isConnectSuccess just
        // before calling it, so the guard passes there. The confirmation goes out on sendHandler
        // after Delayed.
        LogUtil.d(TAG, "刚走到mService.enableTXNotification()，isConnectSuccess还未获取到数据所以是false；senCONFIRMCONNECTED;isConnectSuccess=" + isConnectSuccess);
        LocalUtils.write(TAG, MyTime.getDateTime() + "刚走到mService.enableTXNotification()，isConnectSuccess还未获取到数据所以是false；senCONFIRMCONNECTED;isConnectSuccess=" + isConnectSuccess);
        if (!isConnectSuccess) {
            return;
        }
        sendHandler.sendEmptyMessageDelayed(CONFIRMCONNECTED, Delayed);
    }

    /**
     * 判断血压仪连接是否接近断开-且没有连接成功
     */
    public boolean getCountDown() {
        // True at or below the cutoff with no link. OPENBLUETOOTH, TIME_WAITING and the STATE_ON
        // scan use it to stop retrying.
        return countDown() && !isConnectSuccess;
    }

    /**
     * 判断血压仪连接是否接近断开
     */
    public boolean countDown() {
        // Ignores the link state. startScan(0) uses it to avoid toggling the adapter near the
        // cutoff even when connected.
        return currWaitTime <= earlyDisconnect;
    }

    /**
     * Separate queue for the connection confirmation. startService and reStartService clear it.
     * Delivery is dropped when mService is null.
     */
    protected Handler sendHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //判断是否处于正常的退出状态
            if (mService == null) {
                return;
            }

            switch (msg.what) {
                case CONFIRMCONNECTED:
                    if (onBackInterface != null) {
                        onBackInterface.onBackData("sendOrder#" + CONFIRMCONNECTED);
                    }
                    break;
                default:
            }
        }
    };

    /**
     * True when the wait after the last connecting broadcast has run out, or when no connecting
     * time was ever saved.
     */
    public boolean judgeJianLiTongDaoShiJian() {

        boolean isJLLJSJ = getJianLiLianJieShiJian() <= 0;
        LogUtil.d(TAG, "isJLLJSJ:" + isJLLJSJ);
        LocalUtils.write(TAG, "isJLLJSJ:" + isJLLJSJ);
        return isJLLJSJ;
    }

    /**
     * "jltdsj" is written on each GATT connecting broadcast; the default is 0 when absent.
     * Example: 4500 ms delay, saved 1000 ms ago, gives 3500. With no saved time the result is
     * hugely negative.
     */
    public long getJianLiLianJieShiJian() {
        // 当前系统时间
        long curentTime = System.currentTimeMillis();
        long jianLiTongDaoShiJian = SharedPreferencesUtils.getLong(context, "jltdsj", 0);
        LogUtil.d(TAG, "curentTime:" + curentTime + ";jianLiTongDaoShiJian:" + jianLiTongDaoShiJian);
        LocalUtils.write(TAG, "curentTime:" + curentTime + ";jianLiTongDaoShiJian:" + jianLiTongDaoShiJian);
        return (requestJudgeDelayedTime - (curentTime - jianLiTongDaoShiJian));
    }

    /**
     * Clears the timer queue first so no countdown tick, retry or toggle can run after the close.
     * closeService then clears the other queue.
     */
    public void offMeter() {
        meterTimerHandlerTimer.removeCallbacksAndMessages(null);
        closeService();
    }

    /**
     * Clears only meterCommuHandler. Timer messages still run, which is why CLOSE2 and
     * REALOPENBLUETOOTH can post their rescans after calling it.
     */
    private void closeService() {
        meterCommuHandler.removeCallbacksAndMessages(null);

        LogUtil.d(TAG, "closeService()");
        LocalUtils.write(TAG, "closeService()");
        closeMeter();
        doubleIsFalse();
    }

    /**
     * Resets both flags together, so CLOSE2 will retry and scanning is allowed again after a close
     * or rebind.
     */
    private void doubleIsFalse() {
        isConnectSuccess = false;
        isGetDate = false;
    }

    /**
     * Closes the connection but keeps mService, so isEnabled, openBlueTooth and the next bind
     * still have a service object.
     */
    public void closeMeter() {
        LogUtil.d(TAG, "serviceCloseMeter();mService=" + mService);
        if (mService != null) {
            mService.close();
        }
    }

    /**
     * Asks the service to disconnect without clearing flags or queues; the disconnect broadcast
     * then drives CLOSE.
     */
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
     * @param type 0重新开关蓝牙，1开始扫描设备
     */
    private void startScan(int type) {
        if (type == 0) {
            LogUtil.d(TAG, "startScan-1;isConnectSuccess=" + isConnectSuccess);
            //打开蓝牙
            if (isEnabled()) {
                LogUtil.d(TAG, "startScan-2;isConnectSuccess=" + isConnectSuccess);
                // Near the cutoff the adapter is left as it is, avoiding a toggle that could not
                // finish before the countdown ends.
                if (countDown()) {
                    //倒计时将尽时不再关闭蓝牙
                    return;
                }
                LogUtil.d(TAG, "startScan-3;isConnectSuccess=" + isConnectSuccess);
                // Turning the adapter off triggers STATE_OFF in BluetoothStatusChangeReceiver.
                // That reopens the adapter, and STATE_ON then starts a scan, so the call works as
                // a restart.
                closeBlueTooth();
            } else {
                LogUtil.d(TAG, "startScan-4;isConnectSuccess=" + isConnectSuccess);
                // With the adapter off, STATE_ON from this call leads to the scan.
                openBlueTooth();
            }
        } else if (type == 1) {
            LogUtil.d(TAG, "startScan-5;isConnectSuccess=" + isConnectSuccess);
            //进入自动连接模式
            startScanLeDevice();
        }
    }

    /**
     * Resets isFind so the target can match again, and isSendOPENBLUETOOTH so
     * sendEmptyMessageOPENBLUETOOTH may fire once more during this scan.
     */
    private void startScanLeDevice() {
        isFind = false;
        isSendOPENBLUETOOTH = false;
        meterCommuHandler.removeCallbacksAndMessages(null);
        scanLeDevice(true);
    }

    /**
     * Depends on mService for the adapter, so it does nothing before the first bind. On API 21 and
     * above a scan requires location to be on; otherwise the client gets "finish#" and a toast.
     */
    public void scanLeDevice(boolean enable) {
        LogUtil.d(TAG, "scanLeDevice；mService=" + mService + ";isConnectSuccess=" + isConnectSuccess);
        LocalUtils.write(TAG, MyTime.getDateTime() + "scanLeDevice；mService=" + mService + ";isConnectSuccess=" + isConnectSuccess);
        if (mService == null) {
            return;
        }
        if (enable) {
            isScan = true;
            if (SystemUtil.isVersion21Up()) {
                if (!CommonUtils.isGpsEnable(context)) {
                    finish();
                    Toast.makeText(context, "请打开GPS定位功能,再进行蓝牙传输", Toast.LENGTH_LONG).show();
                    return;
                }
                scanLeDevice21Up(mService.getmBluetoothAdapter(), enable);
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

    /**
     * Bonds with the stored deviceAddress through the service; no-op without a service.
     */
    public void createBond() {
        LogUtil.d(TAG, "createBond()");
        LocalUtils.write(TAG, "createBond()");
        if (mService != null) {
            mService.createBond(deviceAddress);
        }
    }

    public void refreshDeviceCache() {
        if (mService != null) {
            mService.refreshDeviceCache();
        }
    }

    /**
     * All three queues are cleared first so timers from an earlier session cannot fire. The target
     * is stored before service_init because bindService reads uuid and connectV17 reads
     * deviceAddress. The countdown starts last.
     */
    public void startService(String[] uuid, int deviceType, String address) {
        meterTimerHandlerTimer.removeCallbacksAndMessages(null);
        meterCommuHandler.removeCallbacksAndMessages(null);
        sendHandler.removeCallbacksAndMessages(null);
        LogUtil.d(TAG, "startService方法;uuid[]=" + Arrays.toString(uuid) + ";deviceTypeIntent=" + deviceType + ";address=" + address);
        LocalUtils.write(TAG, MyTime.getDateTime() + "startService方法;uuid[]=" + Arrays.toString(uuid) + ";deviceTypeIntent=" + deviceType + ";address=" + address);
        this.uuid = uuid;
        this.deviceType = deviceType;
        deviceAddress = address;
        service_init();
        showTime();
    }

    /**
     * Address comes from the stored device for this type. With no stored device it returns without
     * starting anything.
     */
    public void startService(String[] strings, int deviceType) {
        BlueDeviceBean blueDeviceBean = NativeMethodUtils.findBlueDevice(deviceType);
        if (blueDeviceBean == null) {
            return;
        }
        startService(strings, deviceType, blueDeviceBean.address);
    }

    /**
     * Leaves the timer queue untouched; showTime only replaces the pending countdown tick. The
     * help dialog's close button follows it with bindService.
     */
    protected void reStartService() {
        meterCommuHandler.removeCallbacksAndMessages(null);
        sendHandler.removeCallbacksAndMessages(null);
        showTime();
    }


    /**
     * Receivers come before the bind so broadcasts from the first connection attempt are not
     * missed.
     */
    public void service_init() {
        registerReceiver();
        bindService();
    }

    /**
     * Creates the service and sets its UUIDs before initialize and connect. A failed initialize
     * sends "finish#" to the client.
     */
    public void initUartServiceNew() {
        mService = new UartServiceNew(context);
        mService.initUUID(uuid);
        LogUtil.d(TAG, "onServiceConnected mService= " + mService);
        LocalUtils.write(TAG, MyTime.getDateTime() + "onServiceConnected mService= " + mService);
        if (!mService.initialize()) {
            LogUtil.e(TAG, "Unable to initialize Bluetooth");
            LocalUtils.write(TAG, MyTime.getDateTime() + "Unable to initialize Bluetooth");
            finish();
        }
        connectV17();
    }

    /**
     * 获取服务连接
     */
    public synchronized void bindService() {
        // Each bind resets the flags, connects, then schedules the connection check after
        // requestJudgeDelayedTime (4500 ms by default) and the fallback toggle after
        // requestOpenBlueToothDelayedTime (15000 ms). Each call replaces earlier pending ones.
        LogUtil.d(TAG, "bindService方法;isConnectSuccess=" + isConnectSuccess + ";isGetDate=" + isGetDate);
        LocalUtils.write(TAG, MyTime.getDateTime() + "bindService方法;isConnectSuccess=" + isConnectSuccess + ";isGetDate=" + isGetDate);
        doubleIsFalse();
        if (mService == null) {
            initUartServiceNew();
        } else {
            mService.initUUID(uuid);
            connectV17();
        }
        sendEmptyMessageJudgeConnected(null);
        sendOPENBLUETOOTH();
    }

    /**
     * Null means the default requestJudgeDelayedTime. The classic-discovery receiver passes
     * Delayed for a faster check.
     */
    public void sendEmptyMessageJudgeConnected(Integer time) {
        meterCommuHandler.removeMessages(judgeConnected);
        if (time == null) {
            meterCommuHandler.sendEmptyMessageDelayed(judgeConnected, requestJudgeDelayedTime);
        } else {
            meterCommuHandler.sendEmptyMessageDelayed(judgeConnected, time);
        }
    }

    /**
     * Replaces any pending toggle, so the 15 s fallback always counts from the latest bind.
     */
    private void sendOPENBLUETOOTH() {
        LogUtil.d(TAG, "sendOPENBLUETOOTH()-isGetDate=" + isGetDate + ";isConnectSuccess=" + isConnectSuccess);
        LocalUtils.write(TAG, "sendOPENBLUETOOTH()-isGetDate=" + isGetDate + ";isConnectSuccess=" + isConnectSuccess);
        meterTimerHandlerTimer.removeMessages(OPENBLUETOOTH);
        meterTimerHandlerTimer.sendEmptyMessageDelayed(OPENBLUETOOTH, requestOpenBlueToothDelayedTime);
    }

    public void sendEmptyMessageOPENBLUETOOTH() {
        // Immediate toggle, used only when the gap since the last saved toggle time has passed and
        // no link exists. isSendOPENBLUETOOTH limits it to once per scan started by
        // startScanLeDevice.
        boolean isOpen = isGapOPENBLUETOOTH() && !isConnectSuccess;
        LogUtil.d(TAG, "isOpen=" + isOpen);
        LocalUtils.write(TAG, "isOpen=" + isOpen);
        if (isOpen) {
            if (!isSendOPENBLUETOOTH) {
                isSendOPENBLUETOOTH = true;
                meterTimerHandlerTimer.removeMessages(OPENBLUETOOTH);
                meterTimerHandlerTimer.sendEmptyMessage(OPENBLUETOOTH);
            }
        }
    }

    public boolean isGapOPENBLUETOOTH() {
        long currentTime = System.currentTimeMillis();
        // Defaults to now when never saved, giving a gap of 0 and false. Example: with 15000 ms
        // and a save 16 s ago, the gap is 16000 and the result is true.
        long timeScan = SharedPreferencesUtils.getLong(context, "openBlueTooth", currentTime);
        boolean isOpen = (currentTime - timeScan) >= requestOpenBlueToothDelayedTime;
        LogUtil.d(TAG, "currentTime=" + currentTime + ";timeScan=" + timeScan + ";currentTime-timeScan=" + (currentTime - timeScan));
        LocalUtils.write(TAG, "currentTime=" + currentTime + ";timeScan=" + timeScan + ";currentTime-timeScan=" + (currentTime - timeScan));
        return isOpen;
    }

    /**
     * 连接到设备上。在成功连接到蓝牙后完成初始化动作
     */
    public void connectV17() {
        LogUtil.d(TAG, "connectV17()" + deviceAddress);
        LocalUtils.write(TAG, MyTime.getDateTime() + "connectV17()" + deviceAddress + ";mService=" + mService);
        // On a failed or impossible connect, a disabled adapter is switched on, then "finish#" is
        // sent to the client.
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

    /**
     * @return 返回intentFilter
     * @function 初始化UART广播
     */
    public static IntentFilter makeGattUpdateIntentFilter() {
        // Actions sent by UartServiceNew through LocalBroadcastManager; registerReceiver attaches
        // them to UARTStatusChangeReceiver.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_CONNECTING");
        intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.nordicsemi.nrfUART.DEVICE_DOES_NOT_SUPPORT_UART");
        intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED_133");
        intentFilter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_RESETGETSERVICE");
        return intentFilter;
    }

    /**
     * @return 返回intentFilter
     * @function 初始化蓝牙状态广播
     */
    public static IntentFilter makeFilterBlueToothStatus() {
        // System broadcast of adapter power changes, registered on the context rather than
        // locally.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return intentFilter;
    }

    /**
     * @return 返回蓝牙状态
     * @function 蓝牙是否已开启
     */
    public boolean isEnabled() {
        // Reports false when no service exists yet, so startScan(0) then tries to open the
        // adapter, which also does nothing without a service.
        if (mService != null) {
            return mService.isEnabled();
        }
        return false;
    }

    /**
     * @function 开启蓝牙
     */
    public void openBlueTooth() {
        if (mService != null) {
            mService.openBlueTooth();
        }
    }

    /**
     * @function 关闭蓝牙
     */
    public void closeBlueTooth() {
        if (mService != null) {
            mService.closeBlueTooth();
        }
    }

    /**
     * @param bytes 要转换的字节数组
     * @return 实际16进制串
     */
    public String byteArr2HexStr(byte[] bytes) {
        // Two lowercase hex digits per byte. Example: bytes 0x0A and (byte)0xFF give "0aff": 10 is
        // padded to "0a", and -1 plus 256 is 255, "ff".
        int iLen = bytes.length;
        StringBuffer sb = new StringBuffer(iLen * 2);
        for (int i = 0; i < iLen; i++) {
            int intTmp = bytes[i];
            // A Java byte is at least -128, so one addition of 256 brings it into 0 to 255.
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

    public void setContextHelpDialog(Activity contextHelpDialog) {
        this.contextHelpDialog = contextHelpDialog;
    }

    /**
     * 正常显示帮助弹窗
     */
    public AlertDialog helpDialog;

    /**
     * Any earlier help dialog is dismissed before a new one is built, so repeated cutoffs show
     * only one.
     */
    public void showHelpDialog() {
        if (contextHelpDialog == null || contextHelpDialog.isFinishing()) {
            return;
        }
        //防止重复调用
        dialogDismiss(helpDialog);
        // Touches outside do not dismiss it; the close button is the way out and it restarts the
        // cycle.
        helpDialog = new AlertDialog.Builder(contextHelpDialog).create();
        helpDialog.setCanceledOnTouchOutside(false);
        View view = View.inflate(contextHelpDialog, R.layout.dialog_help, null);
        TextView tvHelp = (TextView) view.findViewById(R.id.tv_help);

        TextView txt = (TextView) view.findViewById(R.id.txt);
        Button btClose = (Button) view.findViewById(R.id.bt_close);
        view.setBackgroundColor(Color.TRANSPARENT);
        tvHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(contextHelpDialog, HelpActivity.class);
                contextHelpDialog.startActivity(intent);
            }
        });
        // Closing restarts the session: comm and send queues are cleared, the countdown resets,
        // and bindService reconnects with fresh scheduled checks.
        btClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogDismiss(helpDialog);
                reStartService();
                bindService();
            }
        });

        // Device types without a branch keep the layout's default text and the visible help link.
        if (deviceType == BluetoothDeviceManager.yidaosubeng) {
            tvHelp.setVisibility(View.INVISIBLE);
            txt.setText("1.请检查胰岛素泵屏幕显示是否正常;\n" +
                    "2.请检查已配对的胰岛素泵是否是该设备;\n" +
                    "3.点击“关闭”，重新获取数据;");
        } else if (deviceType == BluetoothDeviceManager.xueyayi) {
            tvHelp.setVisibility(View.INVISIBLE);
            txt.setText("1.请检查配对设备蓝牙是否正确;\n" +
                    "2.请检查血压仪显示是否正常;\n" +
                    "3.点击“关闭”，重新获取数据;");
        } else if (deviceType == BluetoothDeviceManager.tiwenyi) {
            tvHelp.setVisibility(View.INVISIBLE);
            txt.setText("1.请检查配对设备蓝牙是否正确;\n" +
                    "2.请检查体温仪显示是否正常;\n" +
                    "3.点击“关闭”，重新获取数据;");
        } else if (deviceType == BluetoothDeviceManager.xueyangyi) {
            tvHelp.setVisibility(View.INVISIBLE);
            txt.setText("1.请检查配对设备蓝牙是否正确;\n" +
                    "2.请检查血氧仪显示是否正常;\n" +
                    "3.点击“关闭”，重新获取数据;");
        }
        helpDialog.setView(view, 0, 0, 0, 0);
        helpDialog.show();
    }

    /**
     * Removing first keeps a single countdown chain even when called while one is running.
     */
    public void showTime() {
        // 发请求，开始倒计时
        currWaitTime = waitTime;
        meterTimerHandlerTimer.removeMessages(TIME_WAITING);
        meterTimerHandlerTimer.sendEmptyMessage(TIME_WAITING);

        connectTime();
    }

    /**
     * 一般指连接返回结果的次数
     */
    public int connectTime = 1;
    /**
     * Reset to connectTime by each showTime through connectTime().
     */
    public int currConnectTime = connectTime;

    public void connectTime() {
        currConnectTime = connectTime;
    }

    public void removeDevice() {

    }

    public void dialogDismiss(AlertDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Saved under the same key that isGapOPENBLUETOOTH reads, so the toggle gap counts from this
     * moment.
     */
    public void saveopenBlueToothCurrentTime() {
        long currentTime = System.currentTimeMillis();
        SharedPreferencesUtils.saveLong(context, "openBlueTooth", currentTime);
    }

    /**
     * Unnamed devices are ignored even when their address matches. A match while unlinked triggers
     * a rebind. A result after a link only stops scanning.
     */
    public void addBluetoothDevice(BluetoothDevice device) {
        if ((device != null && device.getName() != null && !isConnectSuccess)) {
            LogUtil.d(TAG, "是否连接isConnectSuccess:" + isConnectSuccess + ";搜索到的设备mac地址：" + device.getAddress() + ";name：" + device.getName() + ";deviceAddress=" + StringUtils.getString(deviceAddress));
            LocalUtils.write(TAG, "是否连接isConnectSuccess:" + isConnectSuccess + ";搜索到的设备mac地址：" + device.getAddress() + ";name：" + device.getName() + ";deviceAddress=" + StringUtils.getString(deviceAddress));
            //判定是否是要连接的设备
            boolean isfn = !isConnectSuccess && StringUtils.getString(deviceAddress).equals(device.getAddress());
            if (isfn) {
                LogUtil.d(TAG, "已匹配的mac地址：" + device.getAddress() + ";name：" + device.getName());

                //解决再次获取到了设备的问题
                isFind = true;
                //发送开启连接服务
                meterCommuHandler.removeCallbacksAndMessages(null);
                // The queue is cleared first so pending scans and checks cannot race the rebind;
                // isFind keeps a finished classic discovery from scheduling a check.
                meterCommuHandler.sendEmptyMessage(againConnect);
            }
        } else if (isConnectSuccess) {
            //立马结束自动扫描蓝牙
            LogUtil.d(TAG, "addBluetoothDevice();isConnectSuccess=" + isConnectSuccess);
            LocalUtils.write(TAG, "addBluetoothDevice();isConnectSuccess=" + isConnectSuccess);
            meterCommuHandler.sendEmptyMessage(stopScan);
        }
    }

    /**
     * On API 21 and above scan results come through the scanner callback. Below that, classic
     * discovery results come through mIntentReceiver.
     */
    public void initBluetoothLeScanner() {
        if (SystemUtil.isVersion21Up()) {
            if (bluetoothLeScanner == null) {
                bluetoothLeScanner = new MyBluetoothLeScanner(new MYOnBackInterface());
            }
        } else {
            IntentFilter perFilter = new IntentFilter();
            perFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            perFilter.addAction(BluetoothDevice.ACTION_FOUND);
            context.registerReceiver(mIntentReceiver, perFilter);
        }
    }

    private boolean isReceiverRegistered = false;

    /**
     * The flag makes repeated startService calls register each receiver once.
     */
    public void registerReceiver() {
        if (isReceiverRegistered) {
            return;
        }
        isReceiverRegistered = true;
        initBluetoothLeScanner();
        context.registerReceiver(BluetoothStatusChangeReceiver, makeFilterBlueToothStatus());
        LocalBroadcastManager.getInstance(context).registerReceiver(UARTStatusChangeReceiver, makeGattUpdateIntentFilter());
    }

    /**
     * On API 21 and above scanning stops through a queued stopScan. Below that, the discovery
     * receiver is unregistered instead.
     */
    public void unregisterReceiver() {
        isReceiverRegistered = false;
        if (SystemUtil.isVersion21Up()) {
            meterCommuHandler.sendEmptyMessage(stopScan);
        } else {
            context.unregisterReceiver(mIntentReceiver);
        }
        context.unregisterReceiver(BluetoothStatusChangeReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(UARTStatusChangeReceiver);
    }

    AlertDialog dialog;

    /**
     * Shows dialogTxt in a dismissable dialog on the stored context, independent of the help
     * dialog.
     */
    public void showDialog() {
        AlertDialog.Builder builder3 = new AlertDialog.Builder(context);
        builder3.setTitle("处理中");
        builder3.setMessage(dialogTxt);
        dialog = builder3.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    public void dissMissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    String dialogTxt = "问题处理中，请确保蓝牙已经开启，尽量使血糖仪和PDA靠近，大概10秒钟左右，请留意弹出框提示！";


    /**
     * 销毁操作
     */
    public void onDestroy() {
        // Teardown: timers cleared, service closed, help dialog dismissed, receivers unregistered.
        duankailianjie();
    }

    /**
     * 断开连接-血糖仪地服务
     */
    protected void duankailianjie() {
        // The try catches Android's IllegalArgumentException for an unregistered receiver and logs
        // it, so teardown does not throw.
        try {
            offMeter();
            dialogDismiss(helpDialog);
            unregisterReceiver();
        } catch (Exception e) {
            LocalUtils.write(TAG, e);
            LogUtil.e(TAG, e.toString());
        }
    }


    /**
     * 监听蓝牙开关状态
     */
    public final BroadcastReceiver BluetoothStatusChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Keeps the adapter on: STATE_OFF reopens it at once, and STATE_ON starts a scan after
            // Delayed unless the countdown is at its cutoff without a link.
            final String action = intent.getAction();
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    LogUtil.w(TAG, "BluetoothAdapter.ACTION_STATE_CHANGED");
                    final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                    switch (state) {
                        case BluetoothAdapter.STATE_OFF:
                            LogUtil.w(TAG, "BluetoothAdapter.STATE_OFF");
                            openBlueTooth();
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON:
                            LogUtil.w(TAG, "BluetoothAdapter.STATE_TURNING_ON");
                            break;
                        case BluetoothAdapter.STATE_ON:
                            LogUtil.w(TAG, "BluetoothAdapter.STATE_ON");
                            meterCommuHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    //开启连接蓝牙
                                    if (!getCountDown()) {
                                        startScanLeDevice();
                                    }
                                }
                            }, Delayed);
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            LogUtil.w(TAG, "BluetoothAdapter.STATE_TURNING_OFF");
                            break;
                        default:
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles various events fired by the Service. ACTION_GATT_CONNECTED: 与GATT服务器连接<br>
     * ACTION_GATT_DISCONNECTED: 与GATT服务器断开连接<br>
     * ACTION_GATT_SERVICES_DISCOVERED: 发现GATT服务器的服务<br>
     * ACTION_DATA_AVAILABLE: 从设备接收数据。这可以是结果读操作或通知操作。
     */
    public final BroadcastReceiver UARTStatusChangeReceiver = new BroadcastReceiver() {
        public byte[] txValue;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.w(TAG, action);
            LocalUtils.write(TAG, MyTime.getDateTime() + "BroadcastReceiver: " + action);

            // Logs the hex of any payload, whichever action carried it.
            if (intent != null) {
                if (intent.hasExtra("com.nordicsemi.nrfUART.EXTRA_DATA")) {
                    byte[] txValue = intent.getByteArrayExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
                    LogUtil.d(TAG, byteArr2HexStr(txValue));
                }
            }
            if (action.equals("com.nordicsemi.nrfUART.ACTION_GATT_CONNECTING")) {
                // Records the connecting time that getJianLiLianJieShiJian measures scan delays
                // from.
                SharedPreferencesUtils.saveLong(context, "jltdsj", System.currentTimeMillis());
                LogUtil.d(TAG, "ACTION_GATT_CONNECTING");
                LogUtil.d(TAG, "建立通道");
                LocalUtils.write(TAG, MyTime.getDateTime() + "建立通道");

            }
            // Error 133 skips CLOSE's wait. Clearing isGetDate makes CLOSE2 close and rescan
            // instead of keeping the session.
            if (action.equals("com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED_133")) {
                LogUtil.d(TAG, "ACTION_GATT_CONNECTED_133_257");
                LogUtil.d(TAG, "报133错误");
                LocalUtils.write(TAG, MyTime.getDateTime() + "报133错误");
                if (isShowToast) {
                    makeText("报133错误");
                }
                isGetDate = false;
                meterTimerHandlerTimer.sendEmptyMessage(CLOSE2);
            }
            // A repeat broadcast is only logged. The first one sets the link and starts service
            // discovery.
            if (action.equals("com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED")) {
                if (isConnectSuccess) {
                    LogUtil.d(TAG, "已经连接成功");
                    LocalUtils.write(TAG, MyTime.getDateTime() + "已经连接成功");
                } else {
                    LogUtil.d(TAG, "连接成功");
                    LogUtil.d(TAG, "连接成功的时间:" + System.currentTimeMillis());
                    LocalUtils.write(TAG, MyTime.getDateTime() + "连接成功");
                    isConnectSuccess = true;
                    mState = UART_PROFILE_CONNECTED;
                    if (mService != null) {
                        mService.discoverServices2();
                    }
                }
            }
            // Sets the disconnected state after queuing CLOSE, while CLOSE's branch depends only
            // on the cleared link flag.
            if (action.equals("com.nordicsemi.nrfUART.ACTION_GATT_DISCONNECTED")) {
                // The link flag is cleared before CLOSE is sent. CLOSE then sees no link and moves to
                // CLOSE2 after Delayed, not after requestIsGetDateDelayedTime.
                isConnectSuccess = false;
                meterTimerHandlerTimer.sendEmptyMessage(CLOSE);
                LogUtil.d(TAG, "UART_DISCONNECT_MSG;isConnectSuccess=" + isConnectSuccess);
                LocalUtils.write(TAG, MyTime.getDateTime() + "连接取消");
                mState = UART_PROFILE_DISCONNECTED;
            }
            // Notifications are enabled and the link flag is set before senCONFIRMCONNECTED, whose
            // guard needs it true.
            if (action.equals("com.nordicsemi.nrfUART.ACTION_GATT_SERVICES_DISCOVERED")) {
                LogUtil.d(TAG, "可以发送命令了");
                LocalUtils.write(TAG, MyTime.getDateTime() + "可以发送命令了");
                if (mService != null) {
                    mService.enableTXNotification();
                    if (isShowToast) {
                        makeText("连接成功");
                    }
                    isConnectSuccess = true;
                    //立刻发送一个确认连接成功的命令
                    senCONFIRMCONNECTED();
                } else {
                    LocalUtils.write(TAG, MyTime.getDateTime() + "mService为null");
                    LogUtil.d(TAG, "mService为null");
                }
            }
            // Marks data as received before forwarding, so any close stage that follows keeps the
            // session.
            if (action.equals("com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE")) {
                final byte[] txValue = intent.getByteArrayExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
                String data = "";
                if (isRaw) {
                    data = new String(txValue);
                } else {
                    data = byteArr2HexStr(txValue);
                }
                LogUtil.d(TAG, data);
                isGetDate = true;
                if (onBackInterface != null) {
                    onBackInterface.onBackData("parseData#" + data);
                }
            }

            // Treated like a disconnect: CLOSE then checks the link flag and moves to CLOSE2.
            if (action.equals("com.nordicsemi.nrfUART.DEVICE_DOES_NOT_SUPPORT_UART")) {
                LogUtil.d(TAG, "Device doesn't support UART. Disconnecting");
                LocalUtils.write(TAG, MyTime.getDateTime() + "Device doesn't support UART. Disconnecting");
                meterTimerHandlerTimer.sendEmptyMessage(CLOSE);
            }
        }
    };

    /**
     * Only notifies the client; no state here is changed.
     */
    public void finish() {
        if (onBackInterface != null) {
            onBackInterface.onBackData("finish#");
        }
    }

    /**
     * Toasts are shown by the client; this only forwards the text.
     */
    public void makeText(String text) {
        if (onBackInterface != null) {
            onBackInterface.onBackData("makeText#" + text);
        }
    }


    /**
     * 扫描得到的结果
     */
    class MYOnBackInterface implements OnBackInterface {
        /**
         * The scanner delivers a BluetoothDevice as the callback data; it is cast and handed to
         * addBluetoothDevice.
         */
        @Override
        public Object onBackData(Object data) {
            BluetoothDevice device = (BluetoothDevice) data;
            addBluetoothDevice(device);
            return null;
        }
    }

    /**
     * 扫描得到的结果
     */
    public BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only ACTION_FOUND and ACTION_DISCOVERY_FINISHED are registered, so the else branch
            // is the end of discovery.
            if (action.equals(BluetoothDevice.ACTION_FOUND)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                addBluetoothDevice(device);
            } else {
                // 扫描结束仍未发现设备的处理
                LogUtil.d(TAG, "onReceive:未扫描到;isFind=" + isFind);
                LocalUtils.write(TAG, "onReceive:未扫描到;isFind=" + isFind + ";action=" + action);
                // Discovery ended without a match, so the connection check runs after Delayed
                // instead of the full requestJudgeDelayedTime.
                if (!isFind) {
                    sendEmptyMessageJudgeConnected(Delayed);
                }
            }
        }
    };

    /**
     * 扫描设备
     *
     * @param adapter
     * @param enable
     */
    public void scanLeDevice(final BluetoothAdapter adapter, final boolean enable) {
        // Classic discovery for pre-21 devices. Start and cancel are skipped when already in the
        // wanted state.
        Log.d(TAG, "scanLeDevice:" + enable);
        LocalUtils.write(TAG, "scanLeDevice:" + enable);

        if (adapter == null) {
            Log.d(TAG, "scanLeDevice时mBluetoothAdapter为null");
            LocalUtils.write(TAG, "scanLeDevice时mBluetoothAdapter为null");
            return;
        }
        if (enable) {
            if (!adapter.isDiscovering()) {
                adapter.startDiscovery();
            }
        } else {
            if (adapter.isDiscovering()) {
                adapter.cancelDiscovery();
            }
        }
    }

    /**
     * 5.0以上扫描设备
     *
     * @param adapter
     * @param enable
     */
    public void scanLeDevice21Up(final BluetoothAdapter adapter, final boolean enable) {
        // Does nothing below API 21, where initBluetoothLeScanner never creates the scanner.
        Log.d(TAG, "scanLeDevice21Up:" + enable + ";bluetoothLeScanner=" + bluetoothLeScanner);
        LocalUtils.write(TAG, "scanLeDevice21Up:" + enable + ";bluetoothLeScanner=" + bluetoothLeScanner);
        if (adapter == null) {
            Log.d(TAG, "scanLeDevice时mBluetoothAdapter为null");
            LocalUtils.write(TAG, "scanLeDevice时mBluetoothAdapter为null");
            return;
        }
        if (enable) {
            if (bluetoothLeScanner != null) {
                bluetoothLeScanner.startScan(adapter);
            }
        } else {
            if (bluetoothLeScanner != null) {
                bluetoothLeScanner.stopScan(adapter);
            }
        }
    }
}
