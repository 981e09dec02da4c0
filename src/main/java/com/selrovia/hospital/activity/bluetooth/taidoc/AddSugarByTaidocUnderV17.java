/*
 * Runs one measurement session against a single saved Bluetooth LE meter: it binds UartService,
 * connects to the stored address, sends read commands and turns the reply into an activity result.
 * Three main-thread handlers share the work. meterTimerHandlerTimer runs a 30 second countdown and
 * the adapter off/on cycle, meterCommuHandler drives scanning, connection checks and reconnects,
 * and sendHandler paces the command writes 650 ms apart. Broadcast receivers feed them: GATT
 * events from the service set isConnectSuccess and start command sending, adapter state changes
 * restart scanning, and scan hits matching deviceAddress trigger a reconnect. Parsed glucose,
 * blood pressure or temperature values go to setResult, then a close command is written and the
 * screen finishes; if the countdown runs out unconnected, a help dialog offers to start it again.
 */
package com.selrovia.hospital.activity.bluetooth.taidoc;

import android.app.Activity;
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
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrovia.hospital.R;
import com.selrovia.hospital.activity.BaseActivity;
import com.selrovia.hospital.activity.HelpActivity;
import com.selrovia.hospital.activity.bluetooth.order.BluetoothDeviceManager;
import com.selrovia.hospital.activity.bluetooth.order.OrderUtils;
import com.selrovia.hospital.activity.bluetooth.yukangandjiakang.UartService;
import com.selrovia.hospital.bean.BlueDeviceBean;
import com.selrovia.hospital.myinterface.OnBackInterface;
import com.selrovia.hospital.util.CommonUtils;
import com.selrovia.hospital.util.LocalUtils;
import com.selrovia.hospital.util.LogUtil;
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.SharedPreferencesUtils;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.SystemUtil;

import java.util.Date;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AddSugarByTaidocUnderV17 extends BaseActivity implements View.OnClickListener {

    /**
     * Message code for meterTimerHandlerTimer that tears down the link and cycles the adapter;
     * sent by sendEmptyMessageOPENBLUETOOTH.
     */
    public static final int OPENBLUETOOTH = 1001;//打开蓝牙
    /**
     * Message code for the once-a-second countdown tick on meterTimerHandlerTimer.
     */
    public static final int TIME_WAITING = 1000;//等待倒计时
    /**
     * Tag shared by LogUtil output and the LocalUtils.write file log.
     */
    public static final String TAG = "bluetoothConnect";

    @ViewInject(R.id.ibtn_back)
    private ImageButton ibtn_back;
    @ViewInject(R.id.rl_back)
    private RelativeLayout rl_back;
    @ViewInject(R.id.iv_get_data)
    private ImageView ivGetData;

    /**
     * Bound UartService; null until onServiceConnected and again after teardown, and most helpers
     * below skip their work while it is null.
     */
    private UartService mService = null;
    private static final int REQUEST_ENABLE_BT = 2;
    private static final int UART_PROFILE_CONNECTED = 20;
    private static final int UART_PROFILE_DISCONNECTED = 21;
    /**
     * Set by the GATT receiver alongside isConnectSuccess; the branching below uses
     * isConnectSuccess.
     */
    private int mState = UART_PROFILE_DISCONNECTED;
    @ViewInject(R.id.tv_sugar_data)
    private TextView tvSugarData;
    private String blueStr;
    private Context context;
    private AlertDialog helpDialog;
    /**
     * meterCommuHandler code that ends the activity; queued 650 ms after the close command is
     * written.
     */
    private final int FINISH = 7;
    private String deviceAddress;
    /**
     * Meter kind from the selected BluetoothDeviceManager entry; picks the parser in the data
     * receiver and the picture in showAnimation.
     */
    private int deviceType;
    private int mdiaValue;
    private int mpulseValue;
    private int msysValue;
    /**
     * Result intent for a glucose reading; created lazily in parseBloodGlucose and reused by
     * parseSerialNumber to add the serial number when userName is 质控.
     */
    private Intent intent_BloodGlucose = null;//血糖
    /**
     * Countdown and adapter-cycle handler. The TIME_WAITING chain reposts itself every second, so
     * only one chain should run; showTime starts one and the expiry branch removes all of its
     * messages before showing help.
     */
    private Handler meterTimerHandlerTimer = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Worked example: showTime sets currWaitTime to 30; ticks show 30, 29 down to 3
                // and decrement, then the tick that shows 2 falls through to the expiry check,
                // about 28 seconds in.
                case TIME_WAITING:
                    tvWaiting.setText(currWaitTime + "");
                    if (currWaitTime > earlyDisconnect) {
                        currWaitTime--;//waiting time
                        meterTimerHandlerTimer.sendEmptyMessageDelayed(TIME_WAITING, 1000);
                        return;
                    }
                    // Expired and still unconnected: stop scanning, drop pending ticks, release
                    // the GATT link without rescanning and ask the user. When a connection exists
                    // instead, the countdown restarts from 30 rather than stopping.
                    if (getCountDown()) {
                        meterCommuHandler.sendEmptyMessage(stopScan);
                        meterTimerHandlerTimer.removeCallbacksAndMessages(null);
                        disconnectAndCloseMeter(false);
                        showHelpDialog();
                    } else {
                        showTime();
                    }
                    break;
                // All queued scan and reconnect messages are cleared first; stopScan is queued
                // after the clear so it survives. Mode 0 then turns the adapter off if it is on
                // (the STATE_OFF broadcast turns it back on and STATE_ON rescans), or turns it on
                // if it is off.
                case OPENBLUETOOTH:
                    meterCommuHandler.removeCallbacksAndMessages(null);
                    meterCommuHandler.sendEmptyMessage(stopScan);
                    disconnectAndCloseMeter(true, 0);
                    break;
            }
        }
    };
    /**
     * Drives scanning and connection checks on the main thread. The message codes are distinct
     * ints, so removeMessages cancels one kind without touching the others.
     */
    private Handler meterCommuHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case stopScan:
                    scanLeDevice(false);
                    break;
                // Reached from judgeConnected and from its own reschedule. An existing connection
                // short-circuits to the command sequence.
                case startScan:
                    if (senCONFIRMCONNECTED()) {
                        return;
                    }
                    // Within 3 seconds of expiry (currWaitTime 5 or less with earlyDisconnect 2)
                    // it stops scanning and cancels the next check instead of starting another
                    // attempt.
                    boolean isg = currWaitTime <= earlyDisconnect + 3;
                    LogUtil.d(TAG, "走了startScan；isg=" + isg);
                    if (isg) {
                        meterCommuHandler.removeMessages(judgeConnected);
                        scanLeDevice(false);
                    } else {
                        // Waits until 4500 ms have passed since the last ACTION_GATT_CONNECTING
                        // before tearing the link down and rescanning through mode 1. Example:
                        // connecting stamped 1200 ms ago gives timeD 3300, so startScan is checked
                        // again 3300 ms later; a negative timeD is clamped to 0.
                        boolean isJLLJSJ = judgeJianLiTongDaoShiJian();
                        if (isJLLJSJ) {
                            disconnectAndCloseMeter(true);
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
                // Last step of a successful read, queued after the close command.
                case FINISH:
                    LogUtil.d(TAG, "结束的时间:" + System.currentTimeMillis());
                    finish();
                    break;
                // Periodic connection check: unconnected goes straight to the startScan logic,
                // connected lets senCONFIRMCONNECTED start the command sequence.
                case judgeConnected:
                    LogUtil.d(TAG, "judgeConnected=13;isConnectSuccess=" + isConnectSuccess);
                    LocalUtils.write(TAG, MyTime.getDateTime() + "judgeConnected=13;isConnectSuccess=" + isConnectSuccess);
                    boolean isc = senCONFIRMCONNECTED();
                    if (!isc) {
                        sendStartScanMessage(0);
                    }
                    break;
                // Polled every 4500 ms once connected, see sendGETDATA. Unconnected: a check is
                // queued 650 ms out and the poll stops. Connected: connect is reissued and the
                // poll rearmed, so it repeats until the screen finishes or the link drops.
                case GETDATA:
                    boolean finishing = isFinishing();
                    LogUtil.d(TAG, "走了isGetData");
                    LocalUtils.write(TAG, MyTime.getDateTime() + "走了isGetData;isConnectSuccess=" + isConnectSuccess);
                    if (!finishing && !isConnectSuccess) {
                        sendEmptyMessageJudgeConnected(Delayed);
                        break;
                    }
                    if (!finishing && isConnectSuccess) {
                        connectV17();
                        sendGETDATA();
                    }
                    LogUtil.d(TAG, "走了isGetData的else");
                    LocalUtils.write(TAG, MyTime.getDateTime() + "走了isGetData的else,isfinish=" + finishing);
                    break;
                // Cancels a pending startScan and stops scanning before bindService reconnects or
                // rebinds 650 ms later.
                case againConnect:
                    removeMessagesMy();
                    meterCommuHandler.sendEmptyMessage(stopScan);
                    meterCommuHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bindService();
                        }
                    }, 650);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Set true only by the GATT connected broadcast and cleared by the disconnected broadcast,
     * startService and againConnect; nearly every retry path checks it so retries stop once
     * connected.
     */
    private boolean isConnectSuccess;
    private boolean isConnecting;
    @ViewInject(R.id.tv_title_name)
    private TextView tvTitleName;
    @ViewInject(R.id.tv_sugar_data1)
    private TextView tvSugarData1;
    @ViewInject(R.id.tv_sugar_data2)
    private TextView tvSugarData2;
    @ViewInject(R.id.tv_sugar_data3)
    private TextView tvSugarData3;
    @ViewInject(R.id.tv_sugar_data4)
    private TextView tvSugarData4;
    @ViewInject(R.id.tv_sugar_data5)
    private TextView tvSugarData5;
    @ViewInject(R.id.tv_sugar_data6)
    private TextView tvSugarData6;
    @ViewInject(R.id.tv_sugar_data_get)
    private TextView tvSugarDataGet;
    @ViewInject(R.id.tv_sugar_data3_1)
    private TextView tvSugarData31;
    @ViewInject(R.id.tv_sugar_data4_1)
    private TextView tvSugarData41;
    @ViewInject(R.id.tv_waiting)
    private TextView tvWaiting;//剩余等待时间
    private int againConnectDelayedTime = 300;
    private int requestExitDelayedTime = 13000;
    private int requestScanDelayedTime = 6500;
    private int requestScanDelayedTime2 = 3500;
    /**
     * Minimum time since the scan start stored under openBlueTooth before a non-matching scan hit
     * may trigger the adapter cycle.
     */
    private int requestOpenBlueToothDelayedTime = 10000;
    /**
     * Doubles as the default judgeConnected delay and as the window after ACTION_GATT_CONNECTING
     * that startScan waits out before resetting the link.
     */
    private int requestJudgeDelayedTime = 4500;
    /**
     * Period of the GETDATA poll while connected.
     */
    private int getDataDelayedTime = 4500;
    private int startOrstop = 300;
    private boolean startRecord = false;
    /**
     * Set when a scan hit matches deviceAddress and reset on each new scan, so a
     * discovery-finished broadcast without a match triggers a quick recheck.
     */
    private boolean isFind = false;
    @ViewInject(R.id.tv_back)
    private TextView tvBack;
    /**
     * Limits the adapter cycle to one request per scan start; cleared in startScanLeDevice.
     */
    private boolean isSendOPENBLUETOOTH = false;
    @ViewInject(R.id.btn_right)
    private Button btnRight;

    /**
     * Set only in parseBloodGlucose and not cleared afterwards, so outside 质控 mode only the first
     * glucose reply of this screen counts.
     */
    private boolean isGotData = false;//是否拿到数据，防止一直连接

    /**
     * Common 650 ms spacing for command writes, rebinds and short rechecks.
     */
    private final int Delayed = 650;

    /**
     * sendHandler codes: ONE, TWO and THREE write read commands, CLOSE writes the close command,
     * CONFIRMCONNECTED leads to ONE.
     */
    private final int ONE = 1;
    private final int TWO = 2;
    private final int THREE = 3;
    private final int CLOSE = 4;
    private final int CONFIRMCONNECTED = 5;
    private final int againConnect = 8;

    /**
     * meterCommuHandler codes; they must stay distinct from FINISH and againConnect, since
     * removeMessages matches on the code alone.
     */
    private final int startScan = 11;
    private final int stopScan = 12;
    private final int judgeConnected = 13;
    private final int GETDATA = 14;

    /**
     * Cancels only a pending startScan; other queued checks stay.
     */
    private void removeMessagesMy() {
        meterCommuHandler.removeMessages(startScan);
    }

    /**
     * Replaces any pending startScan, so at most one is queued at a time.
     */
    private void sendStartScanMessage(long delayed) {
        meterCommuHandler.removeMessages(startScan);
        meterCommuHandler.sendEmptyMessageDelayed(startScan, delayed);
    }

    /**
     * 连接成功的时候发送
     */
    private boolean senCONFIRMCONNECTED() {
        LogUtil.d(TAG, "senCONFIRMCONNECTED" + ";isConnectSuccess=" + isConnectSuccess);
        LocalUtils.write(TAG, MyTime.getDateTime() + "senCONFIRMCONNECTED" + ";isConnectSuccess=" + isConnectSuccess);
        // When connected, queues CONFIRMCONNECTED, which queues ONE another 650 ms later, so the
        // first read command goes out about 1300 ms after this call. Returning the flag lets
        // callers skip their own reconnect step.
        if (isConnectSuccess) {
            sendHandler.sendEmptyMessageDelayed(CONFIRMCONNECTED, Delayed);
        }
        return isConnectSuccess;
    }

    /**
     * True once the countdown reached earlyDisconnect without a connection while the screen is
     * live. Example: currWaitTime 2, not finishing, unconnected gives true, which blocks the
     * adapter-cycle and rescan paths until showTime resets the count.
     */
    private boolean getCountDown() {
        return currWaitTime <= earlyDisconnect && !isFinishing() && !isConnectSuccess;
    }

    /**
     * 判断建立通道后是否已超过等待时间
     *
     * @return
     */
    private boolean judgeJianLiTongDaoShiJian() {
        // True once the remaining time is zero or below. With no stored connecting time the
        // default 0 makes the remaining time hugely negative, so the result is true.
        long jianLiLianJieShiJian = getJianLiLianJieShiJian();
        boolean isJLLJSJ = jianLiLianJieShiJian <= 0;
        LogUtil.d(TAG, "isJLLJSJ:" + isJLLJSJ);
        LocalUtils.write(TAG, "isJLLJSJ:" + isJLLJSJ);
        return isJLLJSJ ? true : false;
    }

    /**
     * 计算建立通道后剩余的等待时间
     *
     * @return
     */
    private long getJianLiLianJieShiJian() {
        // Remaining time is 4500 ms minus the time since the last ACTION_GATT_CONNECTING stored
        // under jltdsj. Example: a stamp 5000 ms old gives -500.
        long curentTime = System.currentTimeMillis();
        long jianLiTongDaoShiJian = SharedPreferencesUtils.getLong(this, "jltdsj", 0);
        LogUtil.d(TAG, "curentTime:" + curentTime + ";jianLiTongDaoShiJian:" + jianLiTongDaoShiJian);
        LocalUtils.write(TAG, "curentTime:" + curentTime + ";jianLiTongDaoShiJian:" + jianLiTongDaoShiJian);
        return requestJudgeDelayedTime - (curentTime - jianLiTongDaoShiJian);
    }

    /**
     * Full stop used on teardown: clears the timer and communication queues first so nothing
     * rearms a scan, then stops scanning and releases the link without rescanning.
     */
    private void disconnectMeter(boolean isServiceDisConnect) {
        meterTimerHandlerTimer.removeCallbacksAndMessages(null);
        meterCommuHandler.removeCallbacksAndMessages(null);
        LogUtil.d(TAG, "disconnectMeter()");
        LocalUtils.write(TAG, "disconnectMeter()");
        scanLeDevice(false);
        disconnectAndCloseMeter(false);
    }

    /**
     * Mode 1: rescan after close when isScan is true.
     */
    private void disconnectAndCloseMeter(Boolean isScan) {
        disconnectAndCloseMeter(isScan, 1);
    }

    /**
     * Disconnects, then closes; the follow-up runs in the callback handed to UartService.close, so
     * it waits for close to call back and does not run at all while mService is null. Mode 0 is
     * the adapter cycle, mode 1 the rescan.
     */
    private void disconnectAndCloseMeter(Boolean isScan, int mode) {
        servicedDisconnectMeter();
        serviceCloseMeter(new OnBackInterface() {
            @Override
            public Object onBackData(Object param) {
                if (mode == 0) {
                    if (isScan) {
                        // Adapter on: turn it off unless the countdown has expired; the STATE_OFF
                        // and STATE_ON broadcasts then turn it back on and rescan.
                        if (AddSugarByTaidocUnderV17.this.isEnabled()) {
                            if (!getCountDown()) {
                                closeBlueTooth();
                            }
                        } else {
                            openBlueTooth();
                        }
                    }
                } else if (mode == 1) {
                    if (isScan) {
                        startScanLeDevice();
                    }
                }
                return null;
            }

        });
    }

    /**
     * Starts a fresh scan: resets the match and adapter-cycle flags, drops every queued
     * meterCommuHandler message and stores the start time under openBlueTooth for
     * isGapOPENBLUETOOTH.
     */
    private void startScanLeDevice() {
        isFind = false;
        isSendOPENBLUETOOTH = false;
        meterCommuHandler.removeCallbacksAndMessages(null);
        SharedPreferencesUtils.saveLong(this, "openBlueTooth", System.currentTimeMillis());
        scanLeDevice(true);
    }

    /**
     * Asks the service to drop the GATT link; does nothing while no service is bound.
     */
    private void servicedDisconnectMeter() {
        LogUtil.d(TAG, "是否已经连接:" + isConnectSuccess);
        LocalUtils.write(TAG, MyTime.getDateTime() + "是否已经连接:" + isConnectSuccess + ";mService=" + mService);
        if (mService != null) {
            LogUtil.d(TAG, "servicedDisconnectMeter()");
            LocalUtils.write(TAG, MyTime.getDateTime() + "servicedDisconnectMeter()");
            mService.disconnect();
        }
    }

    private void serviceCloseMeter(OnBackInterface onBackInterface) {
        LogUtil.d(TAG, "serviceCloseMeter();mService=" + mService);
        if (mService != null) {
            mService.close(onBackInterface);
        }
    }

    /**
     * Starting uses the API 21+ scanner only when the GPS check also passes, otherwise the legacy
     * scan. Stopping on API 21+ stops both, since either may have been started.
     */
    private void scanLeDevice(boolean enable) {
        if (mService != null) {
            if (enable) {
                if (SystemUtil.isVersion21Up() && CommonUtils.isGpsEnable(this)) {
                    mService.scanLeDevice21Up(enable);
                } else {
                    mService.scanLeDevice(enable);
                }
            } else {
                if (SystemUtil.isVersion21Up()) {
                    mService.scanLeDevice21Up(enable);
                }
                mService.scanLeDevice(enable);
            }
        } else {
            LogUtil.d(TAG, "scanLeDevice的else；mService=" + mService);
            LocalUtils.write(TAG, MyTime.getDateTime() + "scanLeDevice的else");
        }
    }

    private void createBond() {
        LogUtil.d(TAG, "createBond()");
        LocalUtils.write(TAG, "createBond()");
        if (mService != null) {
            mService.createBond(deviceAddress);
        }
    }

    private void refreshDeviceCache() {
        if (mService != null) {
            mService.refreshDeviceCache();
        }
    }

    /**
     * Writes the meter commands 650 ms apart and ignores every message while no service is bound.
     * Normal order is CONFIRMCONNECTED then ONE; in 质控 mode the glucose reply leads to TWO and the
     * first serial reply to THREE; CLOSE writes the close command and schedules FINISH.
     */
    private Handler sendHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mService == null) {
                return;
            }
            switch (msg.what) {
                case ONE:
                    writeBloodGlucose(OrderUtils.taidoc_buffer, "发送第一个命令");
                    break;
                case TWO:
                    writeBloodGlucose(OrderUtils.taidoc_buffer_read_device1, "发送第二个命令");
                    break;
                case THREE:
                    writeBloodGlucose(OrderUtils.taidoc_buffer_read_device2, "发送第三个命令");
                    break;
                case CLOSE:
                    writeBloodGlucose(OrderUtils.taidoc_buffer_close, "发送CLOSE命令");
                    meterCommuHandler.sendEmptyMessageDelayed(FINISH, Delayed);
                    break;
                case CONFIRMCONNECTED:
                    sendHandler.sendEmptyMessageDelayed(ONE, Delayed);
                    break;
            }

        }
    };

    /**
     * Writes one OrderUtils command buffer through the service's RX characteristic, then logs it.
     */
    private void writeBloodGlucose(int[] buffer, String logMsg) {
        OrderUtils.writeRXCharacteristic(mService, buffer);
        LogUtil.d(TAG, logMsg);
        LocalUtils.write(TAG, MyTime.getDateTime() + logMsg);
    }


    /**
     * Stores the bound service, initializes it and registers the scan callback.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            mService = ((UartService.LocalBinder) rawBinder).getService();
            LogUtil.d(TAG, "onServiceConnected mService= " + mService);
            LocalUtils.write(TAG, MyTime.getDateTime() + "onServiceConnected mService= " + mService);
            if (!mService.initialize()) {
                LogUtil.e(TAG, "Unable to initialize Bluetooth");
                LocalUtils.write(TAG, MyTime.getDateTime() + "Unable to initialize Bluetooth");
                finish();//退出本界面
            }
            // Each LE scan result from the service comes back through MYOnBackInterface into
            // addBluetoothDevice.
            mService.initBluetoothLeScanner(new MYOnBackInterface());
        }

        public void onServiceDisconnected(ComponentName classname) {
            LogUtil.d(TAG, "onServiceDisconnected()");
            LocalUtils.write(TAG, MyTime.getDateTime() + "onServiceDisconnected()");
        }
    };

    /**
     * Casts the scan result to BluetoothDevice and hands it to addBluetoothDevice, which ignores
     * null.
     */
    class MYOnBackInterface implements OnBackInterface {
        @Override
        public Object onBackData(Object param) {
            BluetoothDevice bluetoothDevice = (BluetoothDevice) param;
            addBluetoothDevice(bluetoothDevice);
            return null;
        }
    }


    /**
     * Reacts to adapter power changes. STATE_ON waits 650 ms and rescans unless the countdown has
     * expired; STATE_OFF turns the adapter back on under the same condition. Together with mode 0
     * of disconnectAndCloseMeter this forms the off/on cycle.
     */
    public final BroadcastReceiver BluetoothStatusChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    LogUtil.w(TAG, "BluetoothAdapter.ACTION_STATE_CHANGED");
                    final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                    switch (state) {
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
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            LogUtil.w(TAG, "BluetoothAdapter.STATE_TURNING_OFF");
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            LogUtil.w(TAG, "BluetoothAdapter.STATE_OFF");
                            boolean isCountDonw = getCountDown();
                            if (!isCountDonw) {
                                openBlueTooth();
                            }
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON:
                            LogUtil.w(TAG, "BluetoothAdapter.STATE_TURNING_ON");
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * Handles GATT events from UartService delivered through LocalBroadcastManager. The actions
     * differ, so each intent runs one branch; any EXTRA_DATA is logged as hex first.
     */
    private final BroadcastReceiver UARTStatusChangeReceiver = new BroadcastReceiver() {

        private byte[] txValue;

        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            LogUtil.w(TAG, action);
            LocalUtils.write(TAG, MyTime.getDateTime() + "BroadcastReceiver: " + action);
            if (intent != null) {
                if (intent.hasExtra("com.nordicsemi.nrfUART.EXTRA_DATA")) {
                    byte[] txValue = intent.getByteArrayExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
                    String logTxValue = byteArr2HexStr(txValue);
                    LogUtil.d(TAG, logTxValue);
                }
            }

            // Stamps jltdsj with now; startScan and judgeJianLiTongDaoShiJian measure their 4500
            // ms window from this point. A full-length judgeConnected check is also queued.
            if (action.equals("com.nordicsemi.nrfUART.ACTION_GATT_CONNECTING")) {
                SharedPreferencesUtils.saveLong(AddSugarByTaidocUnderV17.this, "jltdsj", System.currentTimeMillis());
                sendEmptyMessageJudgeConnected(null);
                LogUtil.d(TAG, "ACTION_GATT_CONNECTING");
                LogUtil.d(TAG, "建立通道");
                LocalUtils.write(TAG, MyTime.getDateTime() + "建立通道");
                isConnecting = true;
            }

            // Status 133 path: check again after only 650 ms.
            if (action.equals("com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED_133")) {
                LogUtil.d(TAG, "ACTION_GATT_CONNECTED_133_257");
                LogUtil.d(TAG, "报133错误");
                LocalUtils.write(TAG, MyTime.getDateTime() + "报133错误");
                sendEmptyMessageJudgeConnected(Delayed);
            }
            // First connect only: sets the flag and starts the GETDATA poll; repeats are just
            // logged.
            if (action.equals("com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED")) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (isConnectSuccess) {
                            LogUtil.d(TAG, "已经连接成功");
                            LocalUtils.write(TAG, MyTime.getDateTime() + "已经连接成功");
                        } else {
                            LogUtil.d(TAG, "连接成功");
                            LogUtil.d(TAG, "连接成功的时间:" + System.currentTimeMillis());
                            LocalUtils.write(TAG, MyTime.getDateTime() + "连接成功");
                            isConnectSuccess = true;
                            mState = UART_PROFILE_CONNECTED;
                            sendGETDATA();
                        }
                    }
                });
            }
            // Clearing the flag sends the next GETDATA or judgeConnected back to reconnecting.
            if (action.equals("com.nordicsemi.nrfUART.ACTION_GATT_DISCONNECTED")) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        isConnectSuccess = false;
                        LogUtil.d(TAG, "UART_DISCONNECT_MSG;isConnectSuccess=" + isConnectSuccess);
                        LocalUtils.write(TAG, MyTime.getDateTime() + "连接取消");

                        mState = UART_PROFILE_DISCONNECTED;
                    }
                });
            }

            // Services are ready: TX notifications are enabled and, when connected, the command
            // sequence starts; the GETDATA poll is rearmed either way.
            if (action.equals("com.nordicsemi.nrfUART.ACTION_GATT_SERVICES_DISCOVERED")) {
                LogUtil.d(TAG, "可以发送命令了");
                LocalUtils.write(TAG, MyTime.getDateTime() + "可以发送命令了");
                if (mService != null) {
                    mService.enableTXNotification();
                    senCONFIRMCONNECTED();
                } else {
                    LocalUtils.write(TAG, MyTime.getDateTime() + "mService为null");
                    LogUtil.d(TAG, "mService为null");
                }
                sendGETDATA();

            }

            // Reply bytes become lowercase hex and go to the parser for deviceType on the main
            // thread. close runs after parsing each reply; a parse exception is logged and
            // swallowed, so a bad reply ends nothing.
            if (action.equals("com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE")) {
                byte[] txValue = intent.getByteArrayExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
                final String temp = byteArr2HexStr(txValue);
                LogUtil.d(TAG, temp);
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            if (deviceType == BluetoothDeviceManager.xuetangyi) {
                                parseBloodGlucose(temp);//血糖
                                parseSerialNumber(temp);//仪器序列号
                            } else if (deviceType == BluetoothDeviceManager.xueyayi) {
                                parseBloodPressure(temp);//血压
                            } else if (deviceType == BluetoothDeviceManager.tiwenyi) {
                                parseTemperature(temp);//温度
                            }
                            close(temp);
                        } catch (Exception e) {
                            LocalUtils.write(TAG, e);
                            LogUtil.e(TAG, e.toString());
                        }
                    }
                });
            }
            // Unsupported device: check again after 650 ms.
            if (action.equals("com.nordicsemi.nrfUART.DEVICE_DOES_NOT_SUPPORT_UART")) {
                LogUtil.d(TAG, "Device doesn't support UART. Disconnecting");
                LocalUtils.write(TAG, MyTime.getDateTime() + "Device doesn't support UART. Disconnecting");
                sendEmptyMessageJudgeConnected(Delayed);
            }


        }
    };//广播

    /**
     * Countdown start value in seconds; currWaitTime holds the running value that the timer and
     * startScan read.
     */
    private int waitTime = 30;
    private int currWaitTime = 30;
    private int connectTime = 1;
    private int currConnectTime = 1;
    /**
     * Tick value where the countdown stops; startScan also gives up within 3 ticks of it.
     */
    private int earlyDisconnect = 2;//提前2秒

    /**
     * Sets up a session: clears the flag and queued messages, registers the classic discovery
     * receiver, sets the GATT UUIDs and loads the selected device before binding and starting the
     * countdown. The lookup must come before service_init, since connecting reads deviceAddress.
     */
    protected void startService() {
        isConnectSuccess = false;
        meterCommuHandler.removeCallbacksAndMessages(null);
        sendHandler.removeCallbacksAndMessages(null);
        registerReceiver();

        UartService.initUUID("00002902-0000-1000-8000-00805f9b34fb", "00001523-1212-EFDE-1523-785FEABCD123",
                "00001524-1212-EFDE-1523-785FEABCD123", "00001524-1212-EFDE-1523-785FEABCD123");

        BlueDeviceBean blueDeviceBean;
        try {
            // A missing or empty selection throws and finishes the screen here. In that case the
            // UART and adapter receivers are not registered, the service is not bound and the
            // countdown never starts. deviceType stays 0.
            blueDeviceBean = BluetoothDeviceManager.querySelectDevice(getIntent().getIntExtra("deviceType", 0) + "").get(0);
        } catch (Exception e) {
            LocalUtils.write(TAG, e);
            e.printStackTrace();
            finish();
            return;
        }
        deviceType = blueDeviceBean.type;
        deviceAddress = blueDeviceBean.address;
        service_init();
        showTime();
    }

    /**
     * Restart after the help dialog: clears the scan and command queues and restarts the 30 second
     * countdown; the timer queue was already emptied by the expiry branch.
     */
    protected void reStartService() {
        meterCommuHandler.removeCallbacksAndMessages(null);
        sendHandler.removeCallbacksAndMessages(null);
        showTime();
    }

    /**
     * Registers the GATT receiver on LocalBroadcastManager and the adapter receiver on the
     * context, binds, and queues the first connection check 4500 ms out. duankailianjie undoes
     * each registration the same way.
     */
    private void service_init() {
        Intent bindIntent = new Intent(this, UartService.class);

        LocalBroadcastManager.getInstance(this).registerReceiver(UARTStatusChangeReceiver, makeGattUpdateIntentFilter());
        registerReceiver(BluetoothStatusChangeReceiver, makeFilterBlueToothStatus());
        initService(bindIntent);
        sendEmptyMessageJudgeConnected(null);
    }

    /**
     * Binding is asynchronous, so the connectV17 650 ms later may still see a null service; then
     * isEnabled reports false and openBlueTooth skips, nothing happens and the queued
     * judgeConnected check takes over.
     */
    private void initService(Intent bindIntent) {
        bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                connectV17();
            }
        }, Delayed);
    }

    /**
     * Reconnect step reached from the againConnect message. Returns early when finishing or
     * already connected; otherwise it reconnects after 650 ms, rebinding if the service is gone,
     * and queues a check 4500 ms out.
     */
    private synchronized void bindService() {
        LogUtil.d(TAG, "bindService方法;isConnectSuccess=" + isConnectSuccess);
        LocalUtils.write(TAG, MyTime.getDateTime() + "bindService方法;isConnectSuccess=" + isConnectSuccess);
        if (isFinishing()) {
            return;
        }
        boolean can = senCONFIRMCONNECTED();
        if (can) {
            LogUtil.d(TAG, "bindService已连接isConnectSuccess=" + isConnectSuccess);
            LocalUtils.write(TAG, MyTime.getDateTime() + "bindService已连接isConnectSuccess=" + isConnectSuccess);
            return;
        }

        meterCommuHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mService == null) {
                    initService(new Intent(AddSugarByTaidocUnderV17.this, UartService.class));
                } else {
                    connectV17();

                }
            }
        }, Delayed);
        sendEmptyMessageJudgeConnected(null);
    }

    /**
     * Replaces any pending judgeConnected; null means the 4500 ms default, otherwise the given
     * delay in ms.
     */
    private void sendEmptyMessageJudgeConnected(Integer delayed) {
        meterCommuHandler.removeMessages(judgeConnected);
        if (delayed == null) {
            meterCommuHandler.sendEmptyMessageDelayed(judgeConnected, requestJudgeDelayedTime);
        } else {
            meterCommuHandler.sendEmptyMessageDelayed(judgeConnected, delayed);
        }
    }

    /**
     * Sends the adapter cycle only when at least 10000 ms have passed since the scan start, no
     * connection exists and no cycle was sent since that scan.
     */
    private void sendEmptyMessageOPENBLUETOOTH() {
        boolean isGUDA = isGapOPENBLUETOOTH();
        boolean isOpen = isGUDA && !isConnectSuccess;
        LogUtil.d(TAG, "isOpen=" + isOpen);
        LocalUtils.write(TAG, "isOpen=" + isOpen);
        if (isOpen && !isSendOPENBLUETOOTH) {
            isSendOPENBLUETOOTH = true;
            meterCommuHandler.removeMessages(OPENBLUETOOTH);
            meterTimerHandlerTimer.sendEmptyMessage(OPENBLUETOOTH);
        }
    }

    /**
     * The default is the current time, so with no stored scan start the gap is 0 and the result
     * false. Example: a scan stored 12000 ms ago gives 12000, which is at least 10000, so true.
     */
    private boolean isGapOPENBLUETOOTH() {
        long currentTime = System.currentTimeMillis();
        long timeScan = SharedPreferencesUtils.getLong(this, "openBlueTooth", currentTime);
        long isOpenBlueTooth = currentTime - timeScan;
        LogUtil.d(TAG, "currentTime=" + currentTime + ";timeScan=" + timeScan + ";currentTime-timeScan=" + isOpenBlueTooth);
        LocalUtils.write(TAG, "currentTime=" + currentTime + ";timeScan=" + timeScan + ";currentTime-timeScan=" + isOpenBlueTooth);

        return isOpenBlueTooth >= requestOpenBlueToothDelayedTime;
    }

    /**
     * 重新连接
     */
    private synchronized void againConnect() {
        // Guarded reconnect used by the debug views: skips when finishing, connected or the count
        // is at zero, then resets the flags and hands off to the againConnect message.
        LocalUtils.write(TAG, MyTime.getDateTime() + "走了againConnect" + ",isConnectSuccess=" + isConnectSuccess);
        if (isFinishing()) {
            LogUtil.d(TAG, "已经finish");
            LocalUtils.write(TAG, MyTime.getDateTime() + "已经finish");
            return;
        }
        if (isConnectSuccess) {
            LogUtil.d(TAG, "againConnect已连接" + "isConnectSuccess=" + isConnectSuccess);
            LocalUtils.write(TAG, MyTime.getDateTime() + "againConnect已连接" + "isConnectSuccess=" + isConnectSuccess);
            return;
        }
        if (currWaitTime <= 0 || isFinishing()) {
            return;
        }
        LogUtil.d(TAG, "尝试重新连接");
        LocalUtils.write(TAG, MyTime.getDateTime() + "尝试重新连接");
        isConnectSuccess = false;
        isConnecting = false;
        removeMessagesMy();
        meterCommuHandler.sendEmptyMessage(againConnect);
    }


    /**
     * Asks the service to connect to deviceAddress; when that fails or no service is bound, and
     * the adapter is off, it asks to turn the adapter on.
     */
    private void connectV17() {
        LogUtil.w(TAG, "connectV17()" + deviceAddress);
        LocalUtils.write(TAG, MyTime.getDateTime() + "connectV17()" + deviceAddress + ";mService=" + mService);
        if (mService != null && mService.connect(deviceAddress)) {
            LogUtil.i(TAG, "service初始化成功!");
        } else if (!isEnabled()) {
            // 判断蓝牙是否开启
            openBlueTooth();
        }
    }

    /**
     * Action strings must match those UartService broadcasts and the receiver compares against.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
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

    private static IntentFilter makeFilterBlueToothStatus() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return intentFilter;
    }

    /**
     * 判断蓝牙是否已经打开
     *
     * @return
     */
    public boolean isEnabled() {
        // With no bound service the adapter counts as off.
        if (mService != null) {
            return mService.isEnabled();
        }
        return false;
    }

    /**
     * 打开蓝牙
     */
    public void openBlueTooth() {
        if (mService != null) {
            mService.openBlueTooth();
        }
    }

    /**
     * 关闭蓝牙
     */
    public void closeBlueTooth() {
        if (mService != null) {
            mService.closeBlueTooth();
        }
    }

    /**
     * Two lowercase hex digits per byte, zero-padded. Example: bytes 0x51, 0x26, -1, 0x05 become
     * "5126ff05". The reply checks below match these strings with contains, anywhere in the
     * string.
     */
    public String byteArr2HexStr(byte[] input) {
        int len = input.length;
        StringBuffer out = new StringBuffer(2 * len);
        for (int i = 0; i < len; i++) {
            int lower = input[i];
            // Adds 256 to a negative byte, giving its unsigned value 0 to 255.
            while (lower < 0) {
                lower = lower + 256;
            }
            if (lower < 16) {
                out.append("0");
            }
            out.append(Integer.toString(lower, 16));
        }
        return out.toString();
    }


    /**
     * Builds the screen, then starts the session; startService must run before showAnimation
     * because it sets deviceType. The tvSugarData views are wired to single steps (disconnect,
     * close, scan on or off, reconnect, send commands, adapter on or off) for manual control.
     */
    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.layout_yukang);
        x.view().inject(this);
        context = this;

        rl_back.setOnClickListener(this);
        ibtn_back.setOnClickListener(this);
        tvBack.setOnClickListener(this);

        int versionCode = LocalUtils.getCurrentVersionCode(this);
        // Shows the app version code in front of the waiting text.
        String string = "<font color=#ff0066>v" + versionCode + "</font><font color=#888E94>正在获取蓝牙数据，请稍后……</font>";
        tvSugarData.setText(Html.fromHtml(string));

        tvSugarData1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                servicedDisconnectMeter();
            }
        });
        tvSugarData2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                serviceCloseMeter(null);
            }
        });
        tvSugarData3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scanLeDevice(true);
            }
        });
        tvSugarData4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scanLeDevice(false);
            }
        });
        tvSugarData5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                againConnect();
            }
        });
        tvSugarData6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scanLeDevice(true);
                againConnect();
            }
        });
        tvSugarDataGet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendHandler.sendEmptyMessageDelayed(CONFIRMCONNECTED, Delayed);
            }
        });
        tvSugarData31.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openBlueTooth();
            }
        });
        tvSugarData41.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeBlueTooth();
            }
        });

        btnRight.setVisibility(View.GONE);


        // Patient header: sexP equal to 2 shows a pink female sign, anything else a blue male
        // sign; the other fields go through StringUtils.getString.
        if (getIntent().hasExtra("patient")) {
            String sexP = getIntent().getStringExtra("sexP");
            String ageP = getIntent().getStringExtra("ageP");
            String bednumberP = getIntent().getStringExtra("bednumberP");
            String inhosnumberP = getIntent().getStringExtra("inhosnumberP");
            String colorStr;
            String sexStr;
            if (sexP.equals("2")) {
                colorStr = "#F14794";
                sexStr = "\u2640";
            } else {
                colorStr = "#467AB8";
                sexStr = "\u2642";
            }
            String patientInfo = StringUtils.getString(bednumberP) + "床&nbsp;&nbsp;" + "<font color='" + colorStr + "'>" + sexStr + StringUtils.getString(ageP) + "</font>" + "&nbsp;&nbsp;" + StringUtils.getString(inhosnumberP);
            TextView tv_patientNum = (TextView) findViewById(R.id.tv_patientNum);
            tv_patientNum.setText(Html.fromHtml(patientInfo));
            //保存手持仪页面病患信息
            LocalUtils.write(TAG, "蓝牙传输页面患者信息:" + StringUtils.getString(bednumberP) + "床," + getIntent().getStringExtra("userName") + ",住院号:" + StringUtils.getString(inhosnumberP));
            LocalUtils.write(TAG, "apk版本号:" + LocalUtils.getCurrentVersionCode(this));
        }

        // Title is 数据采集, with the userName appended when given; userName 质控 also switches the
        // glucose flow to reading the serial number.
        String userName = getIntent().getStringExtra("userName");
        String titleName;
        if (TextUtils.isEmpty(userName)) {
            titleName = "数据采集";
        } else {
            titleName = "数据采集-" + userName;
        }
        tvTitleName.setText(titleName);

        startService();

        showAnimation();
        LocalUtils.write(TAG, "蓝牙设备信息-血糖仪蓝牙地址:" + deviceAddress + ",Android版本:" + Build.VERSION.SDK_INT);
    }

    /**
     * 显示动画
     */
    private void showAnimation() {

        // Thermometer and blood-pressure types get a still picture; every other type, glucose
        // included, gets the frame animation, started 200 ms later by posting from a background
        // thread to the view.
        if (deviceType == BluetoothDeviceManager.tiwenyi) {
            ivGetData.setImageResource(R.mipmap.tderwenqiang);
        } else if (deviceType == BluetoothDeviceManager.xueyayi) {
            ivGetData.setImageResource(R.mipmap.xueyayi);
        } else {

            ivGetData.setImageResource(R.drawable.ble_sugar_taidoc);
            final AnimationDrawable bluetoothAnimation = (AnimationDrawable) ivGetData.getDrawable();
            new Thread() {
                @Override
                public void run() {
                    SystemClock.sleep(200);
                    ivGetData.post(new Runnable() {
                        @Override
                        public void run() {
                            bluetoothAnimation.start();
                        }
                    });
                }
            }.start();
        }

    }

    /**
     * Rearms the GETDATA poll 4500 ms out, replacing any pending one.
     */
    private void sendGETDATA() {
        meterCommuHandler.removeMessages(GETDATA);
        meterCommuHandler.sendEmptyMessageDelayed(GETDATA, getDataDelayedTime);
    }

    /**
     * Built from the two serial replies in 质控 mode; the 5128 reply creates it, so it must arrive
     * before 5127.
     */
    StringBuffer serial_number;


    /**
     * 接收血糖传回的监测结果进行解析
     *
     * @param result
     */
    private void parseBloodGlucose(String result) {
        LocalUtils.write(TAG, MyTime.getDateTime() + "parseBloodGlucose方法解析数值:"
                + result);
        // The reply must contain 5126 in its hex. Bytes 2 and 3 form a little-endian 16-bit value
        // divided by 18. Example: "51267800" gives 0x78 = 120 and 0x00 = 0, so gluValue 120 and
        // glucose 6.666…, passed to changeNumberTypeFLOOR with 1.
        if (result.contains("5126")) {
            //非质控时只处理第一次拿到的数值
            boolean isZhiKong = false;
            if (getIntent() != null && "质控".equals(getIntent().getStringExtra("userName"))) {
                isZhiKong = true;
            }
            // Outside 质控 mode later readings are ignored after the first.
            if (isGotData && !isZhiKong) {
                return;
            }
            isGotData = true;
            String[] value = new String[2];
            value[0] = result.substring(4, 6);
            value[1] = result.substring(6, 8);
            int[] array = new int[2];
            for (int i = 0; i < 2; i++) {
                array[i] = Integer.parseInt(value[i], 16);
            }
            int gluValue = (array[1] << 8) + array[0];

            int gl = gluValue / 18;
            double glucose = gluValue / 18d;
            StringBuilder sb = new StringBuilder();
            sb.append("血");
            sb.append("糖");
            sb.append("值：");
            LogUtil.d(TAG, sb.toString() + glucose);
            LocalUtils.write(TAG, sb.toString() + glucose);
            if (intent_BloodGlucose == null) {
                intent_BloodGlucose = new Intent();
            }
            intent_BloodGlucose.putExtra("result", StringUtils.changeNumberTypeFLOOR("" + glucose, 1));//血糖
            intent_BloodGlucose.putExtra("test_time", new Date().getTime());//获取测试时间
            LocalUtils.write(TAG, "parseBloodGlucose血糖监测结果:" + StringUtils.changeNumberTypeFLOOR("" + glucose, 1) + ";" +
                    "血糖仪蓝牙地址:deviceAddress=" + deviceAddress + ";" +
                    "deviceType=" + deviceType + ";" +
                    "手机型号:" + Build.MODEL + ";" +
                    "手机Android版本:" + Build.VERSION.SDK_INT + ";" +
                    "手机序列号:" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
            // 质控 mode goes on to read the serial number with TWO instead of finishing;
            // parseSerialNumber finishes later.
            if (getIntent() != null && "质控".equals(getIntent().getStringExtra("userName"))) {
                // 质控时继续读取设备号
                sendHandler.sendEmptyMessageDelayed(TWO, Delayed);
            } else {
                finishOk(intent_BloodGlucose);
            }
        }
    }

    /**
     * 接收语音血糖传回的仪器序列号
     *
     * @param result
     */
    private void parseSerialNumber(String result) {
        // Each reply carries four bytes at hex offsets 4 to 11, appended in reverse byte order.
        // Example: "51280a0b0c0d" appends "0d0c0b0a". The 5128 reply comes first, creates the
        // buffer and requests THREE; the 5127 reply completes it and finishes with
        // intent_BloodGlucose from parseBloodGlucose.
        if (result.contains("5127")) {
            serial_number.append(result.substring(10, 12));
            serial_number.append(result.substring(8, 10));
            serial_number.append(result.substring(6, 8));
            serial_number.append(result.substring(4, 6));
            LogUtil.d(TAG, "设备号：" + serial_number.toString());
            intent_BloodGlucose.putExtra("serial_number", serial_number.toString());
            finishOk(intent_BloodGlucose);

        } else if (result.contains("5128")) {
            if (null == serial_number) {
                serial_number = new StringBuffer();
            }
            serial_number.append(result.substring(10, 12));
            serial_number.append(result.substring(8, 10));
            serial_number.append(result.substring(6, 8));
            serial_number.append(result.substring(4, 6));
            sendHandler.sendEmptyMessageDelayed(THREE, Delayed);
        }
    }

    /**
     * 接收血压传回的监测结果进行解析
     *
     * @param result
     */
    private void parseBloodPressure(String result) {
        // Bytes 2 to 5 are single unsigned values: systolic, mean, diastolic, pulse. Example:
        // "5126785a5048" gives 120, 90, 80 and 72; the mean is logged but not returned.
        if (result.contains("5126")) {
            String[] value = new String[4];
            value[0] = result.substring(4, 6);
            value[1] = result.substring(6, 8);
            value[2] = result.substring(8, 10);
            value[3] = result.substring(10, 12);
            int[] array = new int[4];
            for (int i = 0; i < 4; i++) {
                array[i] = Integer.parseInt(value[i], 16);

            }

            int systolicValue = array[0];//收缩压
            int mapValue = array[1];
            int diastolicValue = array[2];//舒张压
            int pulseValue = array[3];//心跳值
            StringBuilder sb = new StringBuilder();
            sb.append("血");
            sb.append("压");
            sb.append("值：");

            LogUtil.d(TAG, sb.toString() + " systolicValue:" + systolicValue + "|mapValue:" + mapValue + "|diastolicValue:" + diastolicValue + "|pulseValue:" + pulseValue);
            Intent intent = new Intent();
            intent.putExtra("sysValue", systolicValue);
            intent.putExtra("diaValue", diastolicValue);
            intent.putExtra("pulseValue", pulseValue);
            finishOk(intent);
        }
    }

    /**
     * 接收温度传回的监测结果进行解析
     *
     * @param result
     */
    private void parseTemperature(String result) {

        // Bytes 2–3 and 4–5 are little-endian 16-bit values in tenths. Example: "51266d01" gives
        // 0x016d = 365, so result "36.5"; the ambient value is only logged. Only slots 2 to 5 of
        // the 8-slot arrays are used.
        if (result.contains("5126")) {
            String[] value = new String[8];
            value[2] = result.substring(4, 6);
            value[3] = result.substring(6, 8);
            value[4] = result.substring(8, 10);
            value[5] = result.substring(10, 12);
            int[] array = new int[8];
            for (int i = 2; i < 6; i++) {
                array[i] = Integer.parseInt(value[i], 16);
            }

            double objectTemperatureValue = ((array[3] << 8) + array[2]) * 0.1;//体温
            double ambientTemperatureValue = ((array[5] << 8) + array[4]) * 0.1;//环境温度
            StringBuilder sb = new StringBuilder();
            sb.append("体");
            sb.append("温");
            sb.append("值：");

            LogUtil.d(TAG, sb.toString() + " objectTemperatureValue:" + objectTemperatureValue + "|ambientTemperatureValue:" + ambientTemperatureValue);
            Intent intent = new Intent();
            intent.putExtra("result", objectTemperatureValue + "");//体温
            intent.putExtra("test_time", new Date().getTime());//获取测试时间
            finishOk(intent);

        }

    }


    /**
     * A reply containing 5150 ends the screen at once; it is checked after every parse.
     */
    private void close(String result) {
        LogUtil.d(TAG, "close方法,被调用了");
        LocalUtils.write(TAG, MyTime.getDateTime() + "close方法,被调用了:" + result);
        if (result.contains("5150")) {
            if (!isFinishing()) {
                finish();
            }
        }
    }

    /**
     * Sets RESULT_OK with the reading, then the close command goes out 650 ms later and FINISH
     * another 650 ms after that, so the screen closes about 1.3 s after the result.
     */
    private void finishOk(Intent intent) {
        LogUtil.d(TAG, "finishOk方法,被调用了");
        LocalUtils.write(TAG, MyTime.getDateTime() + "finishOk方法,被调用了:");
        setResult(Activity.RESULT_OK, intent);
        sendHandler.sendEmptyMessageDelayed(CLOSE, Delayed);

    }

    AlertDialog dialog;
    /**
     * Handles every scan hit from both the LE callback and classic ACTION_FOUND. Null or unnamed
     * devices are ignored; once connected, any hit just stops scanning. A hit whose address equals
     * deviceAddress cancels the pending check and reconnects; any other hit may trigger the
     * adapter cycle.
     */
    private void addBluetoothDevice(BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice == null || bluetoothDevice.getName() == null || isConnectSuccess) {
            if (isConnectSuccess) {
                LogUtil.d(TAG, "addBluetoothDevice();isConnectSuccess=" + isConnectSuccess);
                LocalUtils.write(TAG, "addBluetoothDevice();isConnectSuccess=" + isConnectSuccess);
                meterCommuHandler.sendEmptyMessage(stopScan);
            }
            return;
        }
        String isConnectSuccessDesc = "是否连接isConnectSuccess:" + isConnectSuccess + ";";
        LogUtil.d(TAG, isConnectSuccessDesc + "搜索到的设备mac地址：" + bluetoothDevice.getAddress() + ";name：" + bluetoothDevice.getName() + ";deviceAddress=" + StringUtils.getString(deviceAddress));
        LocalUtils.write(TAG, isConnectSuccessDesc + "搜索到的设备mac地址：" + bluetoothDevice.getAddress() + ";name：" + bluetoothDevice.getName() + ";deviceAddress=" + StringUtils.getString(deviceAddress));
        if (!isConnectSuccess && StringUtils.getString(deviceAddress).equals(bluetoothDevice.getAddress())) {
            LogUtil.d(TAG, "已匹配的mac地址：" + bluetoothDevice.getAddress() + ";name：" + bluetoothDevice.getName());
            isFind = true;
            meterCommuHandler.removeMessages(judgeConnected);
            meterCommuHandler.sendEmptyMessage(againConnect);
        } else {
            sendEmptyMessageOPENBLUETOOTH();
            LogUtil.d(TAG, "走了addBluetoothDevice的else" + "搜索到的设备mac地址：" + bluetoothDevice.getAddress() + ";name：" + bluetoothDevice.getName());
        }
    }

    /**
     * The same receiver is registered for two actions; one unregisterReceiver call removes both
     * registrations.
     */
    private void registerReceiver() {
        IntentFilter discoveryFilter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(mIntentReceiver, discoveryFilter);

        IntentFilter foundFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        registerReceiver(mIntentReceiver, foundFilter);
    }

    private void unregisterReceiver() {
        unregisterReceiver(mIntentReceiver);
    }

    /**
     * Classic discovery results: found devices go to addBluetoothDevice; any other action, here
     * discovery finished, rechecks in 650 ms unless the target was already seen.
     */
    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (action.equals(BluetoothDevice.ACTION_FOUND)) {
                BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                addBluetoothDevice(bluetoothDevice);

            } else {
                LogUtil.d(TAG, "onReceive:" + "未扫描到" + ";isFind=" + isFind);
                LocalUtils.write(TAG, "onReceive:" + "未扫描到" + ";isFind=" + isFind + ";action=" + action);
                if (!isFind) {
                    sendEmptyMessageJudgeConnected(Delayed);
                }
            }


        }
    };

    /**
     * 等待接收血糖值数据弹窗提示
     */
    public void showDialog() {
        // Builds a new dialog on each call and keeps it in dialog for dissMissDialog; tapping
        // outside closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("处理中");
        builder.setMessage(dialogTxt);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Dismisses on the UI thread so it can be called from any thread; does nothing if the dialog
     * is not showing.
     */
    public void dissMissDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    String dialogTxt = "问题处理中，请确保蓝牙已经开启，尽量使血糖仪和PDA靠近，大概10秒钟左右，请留意弹出框提示！";


    /**
     * Teardown runs before super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        duankailianjie();
        super.onDestroy();
    }

    /**
     * Stops timers, scanning and the link first so no queued message acts on a released service,
     * then stops the service, unregisters the three receivers and unbinds. One try covers every
     * step, so an exception from any step skips the rest and is only logged.
     */
    protected void duankailianjie() {
        try {
            disconnectMeter(true);
            dialogDismiss(helpDialog);
            unregisterReceiver();
            // After this, helpers see a null service and skip their work.
            if (mService != null) {
                mService.stopSelf();
                mService = null;
            }
            LocalBroadcastManager.getInstance(this).unregisterReceiver(UARTStatusChangeReceiver);
            unregisterReceiver(BluetoothStatusChangeReceiver);
            unbindService(mServiceConnection);
        } catch (Exception e) {
            LocalUtils.write(TAG, e);
            LogUtil.e(TAG, e.toString());
        }
    }

    /**
     * 移除设备
     */
    private void removeDevice() {

    }

    /**
     * Replaces any open help dialog. The help text opens HelpActivity; the close button reconnects
     * and restarts the countdown, giving the user another 30 seconds.
     */
    private void showHelpDialog() {
        dialogDismiss(helpDialog);
        helpDialog = new AlertDialog.Builder(context).create();
        helpDialog.setCanceledOnTouchOutside(false);
        View view = View.inflate(context, R.layout.dialog_help, null);

        TextView tv_help = (TextView) view.findViewById(R.id.tv_help);
        Button bt_close = (Button) view.findViewById(R.id.bt_close);
        view.setBackgroundColor(Color.TRANSPARENT);
        tv_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HelpActivity.class);
                startActivity(intent);
            }
        });

        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogDismiss(helpDialog);

                connectV17();
                reStartService();

            }
        });
        helpDialog.setView(view, 0, 0, 0, 0);
        helpDialog.show();

    }

    /**
     * Resets the count to waitTime and sends the first tick at once; later ticks follow one second
     * apart.
     */
    private void showTime() {
        currWaitTime = waitTime;
        meterTimerHandlerTimer.sendEmptyMessage(TIME_WAITING);
        connectTime();
    }

    private void connectTime() {
        currConnectTime = connectTime;
    }

    /**
     * Null-safe dismiss used for helpDialog.
     */
    private void dialogDismiss(AlertDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * All three back controls just finish; onDestroy does the teardown.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_back:
            case R.id.rl_back:
            case R.id.tv_back:
                finish();
                break;
        }
    }
}
