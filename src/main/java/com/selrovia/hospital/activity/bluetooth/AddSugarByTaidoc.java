/*
 * Connects over Bluetooth LE to a meter saved for the requested device type, using the TaiDoc
 * PCLink library, reads stored record 0 and returns it to the caller as the activity result.
 * onStart starts a once-a-second countdown, creates a fresh connection and starts connectMeter,
 * whose worker thread registers the saved address and waits in listen mode on its own Looper.
 * Library events arrive through mBTConnectionHandler and mLeConnectedListener. A notify callback
 * starts a worker that detects the meter and runs sendStoredRecord, which posts a Bundle to
 * meterCommuHandler on the UI thread; that handler builds the result intent, disconnects and
 * finishes. If the countdown reaches zero first, the connection is closed and a help dialog offers
 * a retry. mConnection, mTaiDocMeter, mListenLooper and the flag and flag1 booleans are shared
 * between the UI thread and these workers.
 */
package com.selrovia.hospital.activity.bluetooth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selrovia.hospital.R;
import com.selrovia.hospital.activity.HelpActivity;
import com.selrovia.hospital.activity.HomeActivity;
import com.selrovia.hospital.activity.bluetooth.order.BluetoothDeviceManager;
import com.selrovia.hospital.bean.BlueDeviceBean;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.picker.MyTimePicker;
import com.selrovia.hospital.util.AppManager;
import com.selrovia.hospital.util.DensityUtil;
import com.selrovia.hospital.util.LocalUtils;
import com.selrovia.hospital.util.StringUtils;
import com.taidoc.pclinklibrary.android.bluetooth.util.BluetoothUtil;
import com.taidoc.pclinklibrary.connection.AndroidBluetoothConnection;
import com.taidoc.pclinklibrary.connection.util.ConnectionManager;
import com.taidoc.pclinklibrary.constant.PCLinkLibraryEnum;
import com.taidoc.pclinklibrary.exceptions.CommunicationTimeoutException;
import com.taidoc.pclinklibrary.exceptions.ExceedRetryTimesException;
import com.taidoc.pclinklibrary.exceptions.NotConnectSerialPortException;
import com.taidoc.pclinklibrary.exceptions.NotSupportMeterException;
import com.taidoc.pclinklibrary.meter.AbstractMeter;
import com.taidoc.pclinklibrary.meter.record.AbstractRecord;
import com.taidoc.pclinklibrary.meter.record.BloodGlucoseRecord;
import com.taidoc.pclinklibrary.meter.record.BloodPressureRecord;
import com.taidoc.pclinklibrary.meter.record.TemperatureRecord;
import com.taidoc.pclinklibrary.meter.util.MeterManager;

import java.util.Calendar;
import java.util.HashMap;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AddSugarByTaidoc extends Activity implements View.OnClickListener {
    private static final String TAG = "AddSugarByTaidoc";
    private static final boolean DEBUG = true;

    public static final int MESSAGE_STATE_CONNECTING = 1;
    public static final int MESSAGE_STATE_CONNECT_FAIL = 2;
    public static final int MESSAGE_STATE_CONNECT_DONE = 3;
    public static final int MESSAGE_STATE_CONNECT_NONE = 4;
    public static final int MESSAGE_STATE_CONNECT_METER_SUCCESS = 5;
    public static final int MESSAGE_STATE_CHECK_METER_INFORMATION = 6;
    public static final int MESSAGE_STATE_CHECK_METER_BT_DISTENCE = 7;
    public static final int MESSAGE_STATE_CHECK_METER_BT_DISTENCE_FAIL = 8;
    public static final int MESSAGE_STATE_NOT_SUPPORT_METER = 9;
    public static final int MESSAGE_STATE_NOT_CONNECT_SERIAL_PORT = 10;
    public static final int MESSAGE_STATE_SCANED_DEVICE = 11;
    public static final int MESSAGE_STATE_DISCONNECT_METER_SUCCESS = 2000;
    public static final int MESSAGE_STATE_SUCCESS = 200;
    public static final int MESSAGE_STATE_ERROR = 100;
    /**
     * Used as a Message.what code for the countdown tick, not as a delay; the one-second delay
     * between ticks is a separate literal in meterCommuHandler.
     */
    public static final int TIME_WAITING = 1000;
    /**
     * Starting countdown value. The first tick runs at once and shows 30, and the tick that finds
     * 0 comes about 31 seconds after the start; that tick disconnects and shows the help dialog.
     */
    public static final int TIMEBEGIN = 31;

    @ViewInject(R.id.tv_back)
    private TextView tvBack;
    @ViewInject(R.id.tv_title_name)
    private TextView tvTitleName;

    @ViewInject(R.id.btn_right)
    private Button btnRight;
    @ViewInject(R.id.ibtn_back)
    private ImageButton ibtnBack;
    @ViewInject(R.id.iv_get_data)
    private ImageView ivGetData;
    private AnimationDrawable bluetoothAnimation;
    @ViewInject(R.id.tv_sugar_data)
    private TextView tvSugarData;
    @ViewInject(R.id.btn_testtime)
    private Button btn_testtime;

    @ViewInject(R.id.iv_home)
    private ImageView iv_home;
    @ViewInject(R.id.rl_home)
    private RelativeLayout rl_home;

    @ViewInject(R.id.rl_back)
    private RelativeLayout rl_back;

    /**
     * Filled by sendStoredRecord on a worker thread with the temperature or glucose reading, and
     * read by the btn_right branch of onClick. An empty string there means no reading arrived.
     */
    private String bgValue = "";
    /**
     * Copied from the saved device. Values other than BluetoothDeviceManager.tiwenyi and xueyayi
     * are treated as a glucose meter by showAnimation, sendStoredRecord and the
     * MESSAGE_STATE_SUCCESS branch.
     */
    private int deviceType;
    private BluetoothAdapter mBluetoothAdapter;

    private String mDeviceAddress;
    private String mDeviceName;

    /**
     * Replaced by a new object on each setupAndroidBluetoothConnection call. It is set to null
     * only by meterCommuHandler after a disconnect of that same object.
     */
    private com.taidoc.pclinklibrary.connection.AndroidBluetoothConnection mConnection;

    @ViewInject(R.id.tv_testtime)
    private TextView tv_testtime;
    /**
     * Set only when the time picker is saved; they stay 0 until then and feed the testTime extra
     * in onClick.
     */
    private int tempHour1;
    private int tempMinute1;


    @ViewInject(R.id.ll_testtime)
    private LinearLayout ll_testtime;

    @ViewInject(R.id.tv_nick_name)
    private TextView tv_nick_name;
    private String mNickName;
    @ViewInject(R.id.radio_title)
    private RadioGroup radio_title;
    /**
     * Becomes 6 only when rb_test_self is checked. Otherwise it keeps its last value, which starts
     * at 0.
     */
    private int testType;
    @ViewInject(R.id.tv_waiting)
    private TextView tv_waiting;
    /**
     * waitTime is the reset value; currWaitTime is the live countdown. onStart does not reset
     * currWaitTime; only the help dialog's close button does.
     */
    private int waitTime = TIMEBEGIN;
    private int currWaitTime = TIMEBEGIN;
    private Context context;


    /**
     * Passed to ConnectionManager when a connection is created, so the library reports its state
     * here. The activity creates this Handler, so it runs on the main thread.
     */
    private Handler mBTConnectionHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            try {
                // Only what 1 is handled, and within it only arg1 4 and 6; any other message is
                // ignored.
                switch (message.what) {

                    case 1:
                        switch (message.arg1) {
                            // Meter detection here runs on the main thread. A null result is
                            // thrown as NotSupportMeterException so the catch below shows the
                            // alert, which finishes the activity when OK is pressed.
                            case 4:
                                // meter connected, detect its type
                                mTaiDocMeter = MeterManager.detectConnectedMeter(mConnection);
                                dimissProcessDialog();

                                if (mTaiDocMeter == null) {
                                    throw new com.taidoc.pclinklibrary.exceptions.NotSupportMeterException();
                                }
                                break;

                            case 6:
                                // Hands off to meterCommuHandler, which calls LeConnect again for
                                // the device address the connection reports.
                                meterCommuHandler.sendEmptyMessage(AddSugarByTaidoc.MESSAGE_STATE_SCANED_DEVICE);
                                break;
                        }
                        break;
                }
            } catch (NotSupportMeterException ex) {
                LocalUtils.write(ex);
                Log.e(TAG, "not support meter", ex);
                showAlertDialog(R.string.MeterUnsupportedOrDisconnected, true);

            }
        }
    };

    /**
     * Callbacks from the library for the LE link. A timeout goes to
     * MESSAGE_STATE_NOT_SUPPORT_METER, which finishes the activity with no dialog.
     */
    private AndroidBluetoothConnection.LeConnectedListener mLeConnectedListener = new AndroidBluetoothConnection.LeConnectedListener() {
        @Override
        public void onConnectionTimeout() {
            dimissProcessDialog();
            meterCommuHandler.sendEmptyMessage(MESSAGE_STATE_NOT_SUPPORT_METER);
        }

        @Override
        public void onCharacteristicChanged_Notify(BluetoothGatt gatt,
                                                   BluetoothGattCharacteristic characteristic) {
            // Each notification starts its own worker, so meter detection and record reading do
            // not run on the thread that delivered the callback.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    // This worker gets its own Looper. It is quit before Looper.loop() below, so
                    // the thread ends once the result work is done.
                    Looper.prepare();
                    try {
                        mTaiDocMeter = MeterManager.detectConnectedMeter(mConnection);

                        // Record reading and unpacking run on this worker, so exceptions thrown
                        // there are caught by the catch below.
                        sendStoredRecord();
                        Looper.myLooper().quitSafely();
                        Looper.loop();
                    } catch (Exception e) {
                        LocalUtils.write(e);
                        // Any failure in detection or record reading, including a record of the
                        // wrong class for deviceType, ends the activity through
                        // MESSAGE_STATE_ERROR.
                        meterCommuHandler.sendEmptyMessage(MESSAGE_STATE_ERROR);
                    }
                }
            }).start();
        }

        @Override
        public void onConnectionStateChange_Disconnect(BluetoothGatt gatt, int status, int newState) {
            try {
                // A reported disconnect closes the link and shows an alert whose OK button
                // finishes the activity.
                mConnection.LeDisconnect();
                showAlertDialog(R.string.MeterUnsupportedOrDisconnected, true);
            } catch (Exception e) {
                LocalUtils.write(e);
                Log.e(TAG, e.getMessage(), e);
            }
        }

        @Override
        public void onDescriptorWrite_Complete(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
                                               int status) {
            try {
                // Once the descriptor write completes, the connection is told that this GATT
                // device is connected.
                mConnection.LeConnected(gatt.getDevice());
            } catch (Exception e) {
                LocalUtils.write(e);
                Log.e(TAG, e.getMessage(), e);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

        }
    };
    private ProgressDialog mProcessDialog = null;
    /**
     * Written by detection on either the main thread (arg1 4) or a notify worker. Read by
     * sendStoredRecord and by disconnectMeter, which powers the meter off only when it is
     * non-null.
     */
    private AbstractMeter mTaiDocMeter = null;
    /**
     * Volatile because connectMeter's worker writes it and disconnectMeter reads it on the calling
     * thread, so the write must be visible across threads.
     */
    private volatile Looper mListenLooper = null;

    /**
     * Runs on a new thread with a Looper. Looper.loop() is reached only when the connection is in
     * state 0 and LeListen succeeds, and it then keeps this thread alive in listen mode until
     * disconnectMeter quits the Looper.
     */
    private void connectMeter() {

        new Thread(new Runnable() {

            @Override
            public void run() {
                Looper.prepare();
                // Exceptions from LeListen or the loop are caught and only logged by the inner
                // catch. The outer catches handle those from the earlier calls: a timeout gives a
                // failure alert, an unsupported meter or too many retries finishes at once, and a
                // serial-port error gives its own alert.
                try {
                    // Shows the app version and a waiting message in tvSugarData.
                    meterCommuHandler.sendEmptyMessage(MESSAGE_STATE_CONNECTING);
                    // Registers the saved address as paired entry 0 before the listener is
                    // attached and listen mode starts.
                    updatePairedList();

                    // The listener is attached before LeListen, so callbacks raised during listen
                    // mode reach mLeConnectedListener.
                    mConnection.setLeConnectedListener(mLeConnectedListener);

                    // If the connection is not in state 0, nothing more happens and this thread
                    // ends without entering its loop.
                    if (mConnection.getState() == 0) {
                        try {
                            mConnection.LeListen();
                            Log.i(TAG, "into listen mode");
                            mListenLooper = Looper.myLooper();
                            Looper.loop();
                        } catch (Exception e) {
                            LocalUtils.write(e);
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }
                } catch (CommunicationTimeoutException ex) {
                    LocalUtils.write(ex);
                    Log.e(TAG, ex.getMessage(), ex);
                    meterCommuHandler.sendEmptyMessage(MESSAGE_STATE_CONNECT_FAIL);
                } catch (NotSupportMeterException ex) {
                    LocalUtils.write(ex);
                    Log.e(TAG, "not support meter", ex);
                    meterCommuHandler.sendEmptyMessage(MESSAGE_STATE_NOT_SUPPORT_METER);
                } catch (NotConnectSerialPortException ex) {
                    LocalUtils.write(ex);
                    meterCommuHandler.sendEmptyMessage(MESSAGE_STATE_NOT_CONNECT_SERIAL_PORT);
                } catch (ExceedRetryTimesException ex) {
                    LocalUtils.write(ex);
                    meterCommuHandler.sendEmptyMessage(MESSAGE_STATE_NOT_SUPPORT_METER);
                }


            }
        }).start();
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // Every call resets a fresh Configuration to defaults, which sets fontScale to 1, and
        // applies it. The system font-size setting therefore does not scale this screen's text.
        Configuration config = new Configuration();
        config.setToDefaults();//设置默认
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_addsugarbyble);
        x.view().inject(this);
        context = this;
        // Fills the test-time label with the current time. Minutes always get two digits, so 7
        // minutes becomes ":07".
        Calendar c = Calendar.getInstance();
        int tempTime1 = c.get(Calendar.HOUR_OF_DAY);
        int tempTime2 = c.get(Calendar.MINUTE);
        String hour = "";
        if (tempTime1 < 10) {
            hour = hour + tempTime1;
        } else {
            hour = hour + tempTime1;
        }
        String minute;
        if (tempTime2 < 10) {
            minute = ":0" + tempTime2;
        } else {
            minute = ":" + tempTime2;
        }
        tv_testtime.setText(hour + minute);
        BlueDeviceBean bean;
        try {
            // Uses the first saved device for the requested type. If the query throws or comes
            // back empty, onCreate finishes the activity and returns.
            bean = BluetoothDeviceManager.querySelectDevice(getIntent().getIntExtra("deviceType", 0) + "").get(0);
        } catch (Exception e) {
            LocalUtils.write(e);
            e.printStackTrace();
            finish();
            return;
        }
        // deviceType, address, name and nickname all come from that first saved bean.
        deviceType = bean.type;
        mDeviceAddress = bean.address;
        mDeviceName = bean.deviceName;
        mNickName = bean.nickName;

        // The home shortcut is shown and clickable only when both BaseApplication flags are 1 and
        // roled is not "1"; otherwise rl_home has no click listener.
        if (BaseApplication.isHasSugarManage == 1 && BaseApplication.isSugarManageDept == 1 && !"1".equals(BaseApplication.roled)) {
            iv_home.setVisibility(View.VISIBLE);
            rl_home.setOnClickListener(this);
        }

        if (getIntent().hasExtra("patient")) {
            String sex = getIntent().getStringExtra("sexP");
            String age = getIntent().getStringExtra("ageP");
            String bednumberP = getIntent().getStringExtra("bednumberP");
            String inhosnumberP = getIntent().getStringExtra("inhosnumberP");
            String color = "#467AB8";
            String male = "♂";
            // Sex "2" selects the pink colour and female sign; any other value keeps blue and the
            // male sign.
            if (sex.equals("2")) {
                color = "#F14794";
                male = "♀";
            }
            // Builds HTML for the header. For bed "12" and age "45" it gives "12床", two
            // non-breaking spaces, a coloured sign with 45, two more spaces, then the inpatient
            // number.
            String result = StringUtils.getString(bednumberP) + "床&nbsp;&nbsp;<font color='" + color + "'>"
                    + male + StringUtils.getString(age) + "</font>&nbsp;&nbsp;" +
                    StringUtils.getString(inhosnumberP);

            TextView tv_patientNum = (TextView) this.findViewById(R.id.tv_patientNum);
            tv_patientNum.setText(Html.fromHtml(result));
        }
        // The title gets "-" and the user name appended only when the userName extra is non-empty.
        String userName = getIntent().getStringExtra("userName");
        if (TextUtils.isEmpty(userName)) {
            tvTitleName.setText("数据采集");
        } else {
            tvTitleName.setText("数据采集" + "-" + userName);
        }

        ibtnBack.setOnClickListener(this);
        rl_back.setOnClickListener(this);
        tvBack.setOnClickListener(this);
        // The right button is hidden, so the result normally comes through the
        // MESSAGE_STATE_SUCCESS path.
        btnRight.setVisibility(View.GONE);


        // 设备必须支持蓝牙低耗,否则不起作用
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            // Each failed check shows a toast and finishes 2 seconds later through
            // MESSAGE_STATE_ERROR. An early return skips the radio listener and animation, but
            // onStart still runs and starts the countdown and connection.
            Toast.makeText(this, "此设备不支持蓝牙4.0", Toast.LENGTH_SHORT).show();
            meterCommuHandler.sendEmptyMessageDelayed(MESSAGE_STATE_ERROR, 2000);
            return;
        }
        // 初始化蓝牙适配器.
        //Bluetooth is not supported by this device
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(
                Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "此设备不支持蓝牙功能", Toast.LENGTH_SHORT).show();
            meterCommuHandler.sendEmptyMessageDelayed(MESSAGE_STATE_ERROR, 2000);
            return;
        }

        // An empty address or name means no usable saved device, and the activity ends.
        if (TextUtils.isEmpty(mDeviceAddress) || TextUtils.isEmpty(mDeviceName)) {
            Toast.makeText(this, "您没有选择任何蓝牙设备，请先选择后进行操作", Toast.LENGTH_SHORT).show();
            meterCommuHandler.sendEmptyMessageDelayed(MESSAGE_STATE_ERROR, 2000);
            return;
        }
        if (!TextUtils.isEmpty(mNickName)) {
            tv_nick_name.setText(mNickName);
        }
        // Only rb_test_self is handled; choosing any other button leaves testType unchanged.
        radio_title.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {

                    case R.id.rb_test_self:
                        testType = 6;
                        break;
                }
            }
        });
        showAnimation();
    }

    /**
     * The map holds one entry, keyed with suffix 0, and the count of 1 passed to updatePairedList
     * matches it.
     */
    private void updatePairedList() {
        HashMap<String, String> hmPairedDevInfo = new HashMap<String, String>();
        hmPairedDevInfo.put(
                "BLE_PAIRED_METER_ADDR_" + String.valueOf(0),
                mDeviceAddress);
        Log.d(TAG, "updatePairedList:mDeviceAddress--- " + mDeviceAddress);
        mConnection.updatePairedList(hmPairedDevInfo, 1);
    }


    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // Opens the home screen and finishes. The disconnect then happens in onStop.
            case R.id.rl_home:
                intent = new Intent(context, HomeActivity.class);
                startActivity(intent);
                finish();
                break;
            // 返回
            case R.id.rl_back:
            case R.id.tv_back:
            case R.id.ibtn_back:
                // Setting flag stops the countdown before the meter is disconnected with power-off
                // and the help dialog is closed.
                flag = true;
                disconnectMeter(true);
                dialogDismiss(helpDialog);
                finish();
                break;
            case R.id.btn_testtime:
                showTimePicker();
                break;

            case R.id.btn_right:
                if (TextUtils.isEmpty(bgValue)) {
                    Toast.makeText(context, "没有获取到蓝牙数据", Toast.LENGTH_SHORT).show();
                    return;
                }
                intent = new Intent();
                intent.putExtra("result", bgValue);
                intent.putExtra("deviceType", deviceType);
                intent.putExtra("testType", testType);
                // Converts the picked time to milliseconds; 8:30 gives 8*3,600,000 + 30*60,000 =
                // 30,600,000. The result code is the literal 200.
                intent.putExtra("testTime", tempHour1 * 60 * 60 * 1000 + tempMinute1 * 60 * 1000);
                setResult(200, intent);
                finish();
                break;

        }
    }

    private void showAnimation() {
        // Temperature and blood pressure meters get a static image; every other type uses the
        // animated glucose drawable.
        if (deviceType == BluetoothDeviceManager.tiwenyi) {
            ivGetData.setImageResource(R.mipmap.bluetooth_img);
        } else if (deviceType == BluetoothDeviceManager.xueyayi) {
            ivGetData.setImageResource(R.mipmap.bluetooth_img);
        } else {
            ivGetData.setImageResource(R.drawable.ble_sugar_taidoc);
            bluetoothAnimation = (AnimationDrawable) ivGetData.getDrawable();
            // The frame animation starts about 200 ms after the image is set, posted to the UI
            // thread from a background thread. Only the glucose image is animated.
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

    // 弹出时间选择Picker
    private AlertDialog timerDialog;

    private void showTimePicker() {
        // Any earlier picker is dismissed first, so only one time dialog is on screen at a time.
        dialogDismiss(timerDialog);
        timerDialog = new AlertDialog.Builder(context).create();

        View view = View.inflate(context, R.layout.tow_timer_picker, null);
        final MyTimePicker timePicker = (MyTimePicker) view
                .findViewById(R.id.timePicker1);
        Button save_btn = (Button) view.findViewById(R.id.save_btn);
        Button cancel_btn = (Button) view.findViewById(R.id.cancel_btn);

        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timePicker != null) {
                    tempHour1 = timePicker.getCurrentHour();
                    tempMinute1 = timePicker.getCurrentMinute();

                    String hour = "";
                    // Unlike onCreate's label, both hour and minute are zero-padded here, so 7:05
                    // is shown as "07:05".
                    if (tempHour1 < 10) {
                        hour = hour + "0" + tempHour1;
                    } else {
                        hour = hour + tempHour1;
                    }
                    String minute;
                    if (tempMinute1 < 10) {
                        minute = ":0" + tempMinute1;
                        minute = hour + minute;
                    } else {
                        minute = ":" + tempMinute1;
                        minute = hour + minute;
                    }

                    tv_testtime.setText(minute);
                }
                // Cancel and save both close the dialog; cancel leaves tempHour1, tempMinute1 and
                // the label unchanged.
                timerDialog.dismiss();
            }
        });
        cancel_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                timerDialog.dismiss();
            }
        });
        view.setBackgroundColor(Color.WHITE);

        timerDialog.setView(view, 0, 0, 0, 0);
        windowAnim(timerDialog);

        timerDialog.show();
    }

    public void windowAnim(AlertDialog dialog) {
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.dialogWindowAnim);
    }


    private void dialogDismiss(AlertDialog dialog) {
        // Null-safe, so callers can pass a dialog that was never created.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void setDialogHeight(AlertDialog dialog) {
        Window dialogWindow = dialog.getWindow();
        // Uses the height value from DensityUtil as equal top and bottom padding, and lets the
        // window wrap its content.
        int num = DensityUtil.setMHeight2(this);
        dialogWindow.getDecorView().setPadding(0, num, 0, num);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT; //宽高可设置具体大小
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 确保蓝牙在设备上可用,就是是否打开了蓝牙功能
        if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
            // On every resume while Bluetooth is off, the user is asked to turn it on, with
            // request code 1.
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 1);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // flag1 is true only while the help dialog is open. In that case flag keeps the true value
        // set by onStop and nothing restarts; otherwise flag is cleared and the countdown and a
        // new connection start again.
        if (!flag1) {
            flag = false;
        }
        if (!flag) {
            showTime();
            setupAndroidBluetoothConnection();
            connectMeter();
        }
    }


    private void setupAndroidBluetoothConnection() {
        // The log line appears only for the first connection, but a new connection object is
        // created on every call.
        if (mConnection == null) {
            Log.i(TAG, "setupAndroidBluetoothConnection()");
        }

        try {
            // The connection reports through mBTConnectionHandler. If creation throws, the
            // activity finishes.
            mConnection = ConnectionManager.createAndroidBluetoothConnection(mBTConnectionHandler);
        } catch (Exception ex) {
            LocalUtils.write(ex);
            finish();
        }
    }

    private AlertDialog helpDialog;
    /**
     * When true, the countdown stops at its next tick and onStart does not reconnect. It is set by
     * the back actions and onStop, and cleared by onStart or the help dialog's close button.
     */
    private boolean flag;
    /**
     * Marks that the help dialog is showing; onStart uses it to avoid restarting behind the
     * dialog.
     */
    private boolean flag1;

    private void showTime() {
        // Sends the first tick at once; each later tick is scheduled by the tick before it.
        meterCommuHandler.sendEmptyMessage(TIME_WAITING);
    }


    /**
     * Created on the main thread, this handler carries worker results, countdown ticks and
     * disconnect confirmations back to the UI.
     */
    private Handler meterCommuHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIME_WAITING:

                    Log.i("AddSugarByTaidoc", "走数");
                    // Each tick decrements and shows the count, then reschedules itself one second
                    // later. Once flag is set, neither branch runs and the ticks stop.
                    if (currWaitTime > 0 && !flag) {
                        currWaitTime--;
                        tv_waiting.setText(currWaitTime + "");
                        meterCommuHandler.sendEmptyMessageDelayed(TIME_WAITING, 1000);
                    } else if (currWaitTime <= 0 && !flag) {
                        // Count exhausted: the meter is disconnected, and the help dialog is shown
                        // only if the activity is not already finishing.
                        disconnectMeter(true);
                        if (!isFinishing()) {
                            showHelpDialog();
                        }
                        //超时提示
                    }
                    break;
                // The connection reference is cleared only here, on the UI thread, after the
                // worker in disconnectMeter has finished LeDisconnect, and only if it is still
                // the connection that was closed.
                case MESSAGE_STATE_DISCONNECT_METER_SUCCESS:
                    //断开成功
                    if (msg.obj == mConnection) {
                        mConnection = null;
                    }
                    break;
                // Used by the device checks in onCreate and by any exception on the notify worker.
                case MESSAGE_STATE_ERROR:
                    finish();
                    break;
                // Copies the reading into result extras for the device type, returns RESULT_OK,
                // then disconnects with power-off and finishes. Only the glucose branch adds a
                // serial number.
                case MESSAGE_STATE_SUCCESS:
                    Intent intent = new Intent();
                    Bundle bundle = (Bundle) msg.obj;
                    if (deviceType == BluetoothDeviceManager.tiwenyi) {
                        String result = bundle.getString("key_value");
                        long testTime = bundle.getLong("key_time");
                        intent.putExtra("result", result);
                        intent.putExtra("test_time", testTime);
                        Log.d(TAG, "---handler: result--------- " + result);
                    } else if (deviceType == BluetoothDeviceManager.xueyayi) {
                        intent.putExtra("sysValue", bundle.getInt("sysValue"));
                        intent.putExtra("diaValue", bundle.getInt("diaValue"));
                        intent.putExtra("pulseValue", bundle.getInt("pulseValue"));
                    } else {
                        String result = bundle.getString("key_value");
                        long testTime = bundle.getLong("key_time");
                        String serialNumber = bundle.getString("serial_number");
                        intent.putExtra("result", result);
                        intent.putExtra("test_time", testTime);
                        intent.putExtra("serial_number", serialNumber);
                        Log.d(TAG, "---handler: result--------- " + result);
                    }
                    setResult(RESULT_OK, intent);
                    disconnectMeter(true);
                    finish();
                    break;
                case MESSAGE_STATE_CONNECTING:
                    String currVer = "v" + LocalUtils.getCurrentVersionCode(AddSugarByTaidoc.this);
                    String versionColor = "<font color=#CECECE>" + currVer + "</font>";
                    String textData = "<font color=#888E94>正在获取蓝牙数据，请稍后……</font>";
                    tvSugarData.setText(Html.fromHtml(versionColor + textData));
                    break;
                // Connection timeout: shows an alert that finishes the activity when OK is
                // pressed.
                case MESSAGE_STATE_CONNECT_FAIL:
                    dimissProcessDialog();
                    showAlertDialog(R.string.MeterConnectFailed, true);
                    break;

                case MESSAGE_STATE_CONNECT_DONE:
                    dimissProcessDialog();
                    break;

                case MESSAGE_STATE_CHECK_METER_BT_DISTENCE_FAIL:
                    //弹出提示信息
                    showAlertDialog(R.string.MeterConnectFailed, true);
                    break;

                // Ends the activity at once, with no dialog.
                case MESSAGE_STATE_NOT_SUPPORT_METER:
                    finish();
                    break;
                case MESSAGE_STATE_NOT_CONNECT_SERIAL_PORT:
                    //弹出屏幕 提示信息
                    showAlertDialog(R.string.SerialPortNotConnected, true);
                    break;
                case MESSAGE_STATE_CONNECT_METER_SUCCESS:
                    showAlertDialog(R.string.MeterConnected, false);
                    break;
                case MESSAGE_STATE_SCANED_DEVICE:
                    //蓝牙链路延迟，重新连接
                    BluetoothDevice device = BluetoothUtil.getPairedDevice(mConnection.getConnectedDeviceAddress());
                    // Reconnects using the device that BluetoothUtil finds among the paired
                    // devices for the connection's reported address. Failures are only logged.
                    try {
                        mConnection.LeConnect(context, device);
                    } catch (Exception e) {
                        LocalUtils.write(e);
                        Log.e(TAG, e.getMessage(), e);
                    }
                    break;
                case MESSAGE_STATE_CHECK_METER_BT_DISTENCE:
                    // This dialog lives only in a local variable, not in mProcessDialog, so
                    // dimissProcessDialog never closes it; only its cancel button does.
                    ProgressDialog progressDialog = new ProgressDialog(context);
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage("send ba command");
                    progressDialog.setButton(ProgressDialog.BUTTON_POSITIVE, "cancel",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    progressDialog.show();
                    break;

                case MESSAGE_STATE_CONNECT_NONE:

                    // Closes any progress dialog and ends the activity.
                    dimissProcessDialog();
                    finish();
                    break;

            }
        }
    };

    private void showHelpDialog() {
        // Closes any earlier help dialog first, so the new one replaces it.
        dialogDismiss(helpDialog);
        // Setting flag1 before showing the dialog stops onStart from reconnecting while the dialog
        // is up.
        flag1 = true;
        helpDialog = new AlertDialog.Builder(context).create();
        // Touching outside does not close the dialog, so the user must choose close or open help.
        helpDialog.setCanceledOnTouchOutside(false);
        View view = View.inflate(context, R.layout.dialog_help, null);
        TextView tv_help = (TextView) view.findViewById(R.id.tv_help);
        Button bt_close = (Button) view.findViewById(R.id.bt_close);
        view.setBackgroundColor(Color.TRANSPARENT);
        // Opens the help screen on top of this one; the dialog stays open.
        tv_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到帮助页面
                Intent intent = new Intent(context, HelpActivity.class);
                startActivity(intent);
            }
        });

        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flag = false;
                flag1 = false;
                dialogDismiss(helpDialog);
                // Restarts from the full countdown of 31 and builds a new connection before
                // listening again.
                currWaitTime = waitTime;
                showTime();
                setupAndroidBluetoothConnection();
                connectMeter();
            }
        });
        helpDialog.setView(view, 0, 0, 0, 0);
        helpDialog.show();

    }


    @Override
    protected void onStop() {
        super.onStop();
        // flag is set and pending ticks are removed, so the countdown cannot fire again while
        // stopped. The meter is then powered off and disconnected.
        flag = true;
        meterCommuHandler.removeMessages(TIME_WAITING);
        disconnectMeter(true);
        dimissProcessDialog();
    }


    /**
     * disconnect meter
     */
    private void disconnectMeter(final boolean isNeedPowerOff) {
        // Copies the current connection and listen Looper on the calling thread, so a new
        // connection created later cannot be closed by this worker.
        final AndroidBluetoothConnection connection = mConnection;
        final Looper listenLooper = mListenLooper;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Tries to power off the meter only when one was detected; an exception here
                    // skips the disconnect, but the finally block still runs.
                    if (isNeedPowerOff && mTaiDocMeter != null) {
                        mTaiDocMeter.turnOffMeterOrBluetooth(0);
                    }
                    if (connection != null) {
                        // The listener is removed before LeDisconnect, so the closing link does
                        // not trigger onConnectionStateChange_Disconnect and its alert.
                        connection.setLeConnectedListener(null);
                        connection.LeDisconnect();
                        // The closed connection travels as msg.obj, and the handler clears
                        // mConnection only if it still refers to that object.
                        meterCommuHandler.obtainMessage(MESSAGE_STATE_DISCONNECT_METER_SUCCESS, connection).sendToTarget();
                    }
                } catch (Exception ex) {
                    LocalUtils.write(ex);
                    Log.e(TAG, ex.getMessage(), ex);
                } finally {
                    // Quitting the listen Looper lets connectMeter's thread return from
                    // Looper.loop() and end, even when powering off or disconnecting threw.
                    if (listenLooper != null) {
                        listenLooper.quitSafely();
                    }
                }
            }
        }).start();
    }

    /**
     * Reads stored record 0 of the detected meter and sends it to meterCommuHandler. It runs on
     * the meter worker, whose catch reports any exception.
     */
    private void sendStoredRecord() {
        dimissProcessDialog();

        // No detected meter: the activity finishes without reading anything.
        if (mTaiDocMeter == null) {
            meterCommuHandler.sendEmptyMessage(MESSAGE_STATE_NOT_SUPPORT_METER);
            return;
        }

        AbstractRecord record;

        // Reads record index 0 for the current user. The casts below assume the record class
        // matches deviceType; a mismatch throws and the worker reports MESSAGE_STATE_ERROR.
        record = mTaiDocMeter.getStorageDataRecord(0, PCLinkLibraryEnum.User.CurrentUser);

        Message msg = meterCommuHandler.obtainMessage();
        Bundle bundle = new Bundle();

        if (deviceType == BluetoothDeviceManager.tiwenyi) {
            long time;
            TemperatureRecord temperatureRecord = (TemperatureRecord) record;
            time = temperatureRecord.getMeasureTime().getTime();
            bgValue = temperatureRecord.getObjectTemperatureValue() + "";
            bundle.putLong("key_time", time);
            bundle.putString("key_value", bgValue);
        } else if (deviceType == BluetoothDeviceManager.xueyayi) {

            BloodPressureRecord bloodPressureRecord = (BloodPressureRecord) record;

            int sysValue = bloodPressureRecord.getSystolicValue();
            int diaValue = bloodPressureRecord.getDiastolicValue();
            int pulseValue = bloodPressureRecord.getPulseValue();
            bundle.putInt("sysValue", sysValue);
            bundle.putInt("diaValue", diaValue);
            bundle.putInt("pulseValue", pulseValue);
        } else {
            long time;
            // Both the temperature and glucose branches send the measure time as epoch
            // milliseconds under key_time.
            BloodGlucoseRecord bloodGlucoseRecord = (BloodGlucoseRecord) record;
            time = bloodGlucoseRecord.getMeasureTime().getTime();
            // mg/dL to mmol/L, keep one decimal
            bgValue = (bloodGlucoseRecord.getGlucoseValue() / 18.0 + "").toString();
            Log.d(TAG, "run: -----" + bgValue);
            // Keeps the text up to one digit after the point by cutting, not rounding. A reading
            // of 100 gives 5.555555555555555, the point is at index 1, and substring(0, 3) yields
            // "5.5"; a reading of 126 gives "7.0".
            int start = 0;
            if (bgValue.indexOf(".") > 0) {
                start = bgValue.indexOf(".");
            }

            bgValue = bgValue.substring(0, start + 2);
            bundle.putLong("key_time", time);
            bundle.putString("key_value", bgValue);
            // The serial number is read from the meter in a separate call and is added only for
            // glucose readings.
            bundle.putString("serial_number", mTaiDocMeter.getSerialNumberRecord().getSerialNumber());
        }
        msg.obj = bundle;
        msg.what = MESSAGE_STATE_SUCCESS;
        meterCommuHandler.sendMessage(msg);
    }

    private void dimissProcessDialog() {
        if (mProcessDialog != null) {
            mProcessDialog.dismiss();
            // Cleared after dismissing, so repeated calls do nothing.
            mProcessDialog = null;
        }
    }

    private void showAlertDialog(final int textresid, final boolean finishOnOk) {
        // Any exception while building or showing the alert is logged and the activity finishes.
        try {
            new AlertDialog.Builder(context)
                    .setMessage(textresid)
                    .setPositiveButton(
                            "ok",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int whichButton) {
                                    // With finishOnOk false, OK only closes the alert and the
                                    // activity stays open.
                                    if (finishOnOk) {
                                        finish();
                                    }
                                }
                            }
                    ).show();
        } catch (Exception ex) {
            LocalUtils.write(ex);
            finish();
        }
    }
}
