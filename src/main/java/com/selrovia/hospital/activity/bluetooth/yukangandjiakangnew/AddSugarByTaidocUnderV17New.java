/*
 * Runs one Bluetooth reading screen for a glucose meter, blood pressure monitor or thermometer,
 * chosen by the "deviceType" extra. initView checks that the adapter is on, then startService
 * opens a BaseBluetoothNew session that reports back through onBackData as "action#payload"
 * strings. A "sendOrder" report makes sendHandler write the first command, and "parseData" reports
 * are decoded by device type. A finished reading is stored with setResult, and then a delayed
 * CLOSE message sends the close command and finishes. Every delayed command step goes through
 * sendHandler with the 650 ms Delayed value, so the order of commands follows the order in which
 * replies arrive.
 */
package com.selrovia.hospital.activity.bluetooth.yukangandjiakangnew;

import android.app.AlertDialog;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrovia.hospital.R;
import com.selrovia.hospital.activity.BaseActivity;
import com.selrovia.hospital.activity.bluetooth.order.BluetoothDeviceManager;
import com.selrovia.hospital.activity.bluetooth.order.OrderUtils;
import com.selrovia.hospital.bean.BlueDeviceBean;
import com.selrovia.hospital.util.LocalUtils;
import com.selrovia.hospital.util.LogUtil;
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.NativeMethodUtils;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.ToastShow;

import java.util.Date;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Also serves as the click listener for the three back controls wired in initView; the result
 * Intent it returns carries the decoded reading.
 */
public class AddSugarByTaidocUnderV17New extends BaseActivity implements OnClickListener {

    public static final String TAG = "bluetoothConnect";
    @ViewInject(R.id.ibtn_back)
    private ImageButton ibtn_back;
    @ViewInject(R.id.rl_back)
    private RelativeLayout rl_back;
    @ViewInject(R.id.btn_right)
    private Button btnRight;
    @ViewInject(R.id.tv_back)
    private TextView tv_back;
    @ViewInject(R.id.tv_title_name)
    private TextView tvTitleName;
    @ViewInject(R.id.tv_sugar_data)
    private TextView tvSugarData;
    @ViewInject(R.id.iv_get_data)
    private ImageView ivGetData;
    @ViewInject(R.id.tv_sugar_data_get)
    private TextView tv_sugar_data_get;
    @ViewInject(R.id.tv_sugar_data1)
    private TextView tv_sugar_data1;
    @ViewInject(R.id.tv_sugar_data2)
    private TextView tv_sugar_data2;

    @ViewInject(R.id.tv_sugar_data3)
    private TextView tv_sugar_data3;
    @ViewInject(R.id.tv_sugar_data4)
    private TextView tv_sugar_data4;
    @ViewInject(R.id.tv_sugar_data5)
    private TextView tv_sugar_data5;
    @ViewInject(R.id.tv_sugar_data6)
    private TextView tv_sugar_data6;
    @ViewInject(R.id.tv_sugar_data3_1)
    private TextView tv_sugar_data3_1;
    @ViewInject(R.id.tv_sugar_data4_1)
    private TextView tv_sugar_data4_1;
    @ViewInject(R.id.zhushi)
    private TextView zhushi;
    @ViewInject(R.id.tv_waiting)
    private TextView tv_waiting;
    AlertDialog dialog;
    //太豆SDK
    private BaseBluetoothNew baseBluetooth;
    private int deviceType;// 1=血糖，2=血压,3=体温
    /**
     * Taken from the stored device record for deviceType and only written into log lines; it stays
     * null when no record is found.
     */
    private String deviceAddress;
    private int msysValue, mdiaValue, mpulseValue;
    //服务状态
    private int mState = UART_PROFILE_DISCONNECTED;
    private static final int UART_PROFILE_DISCONNECTED = 21;
    private static final int UART_PROFILE_CONNECTED = 20;
    public static final int TIME_WAITING = 1000;    //等待时间
    private final int FINISH = 7;
    private Intent intent_BloodGlucose = null;
    public static final int OPENBLUETOOTH = 1001;
    private static final int REQUEST_ENABLE_BT = 2;
    private boolean isFind = false;//标志位设置：判断之前是否找到设备
    private boolean isSendOPENBLUETOOTH = false;//标志位设置：判断是否主动发送开启蓝牙广播

    /**
     * 血糖仪返回数据的延时处理
     */
    private final int Delayed = 650;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.layout_yukang);
        x.view().inject(this);
        // Keeps the screen on for as long as this window is shown, so the display stays awake
        // during the wait for the meter.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        rl_back.setOnClickListener(this);
        ibtn_back.setOnClickListener(this);
        tv_back.setOnClickListener(this);
        String s = "<font color=#ff0066>" + "v" + LocalUtils.getCurrentVersionCode(this) + "</font><font color=#888E94>" + "正在获取蓝牙数据，请稍后……" + "</font>";
        tvSugarData.setText(Html.fromHtml(s));
        deviceType = getIntent().getIntExtra("deviceType", 0);
        // If no paired record exists for deviceType, address and notes stay empty, so the label
        // shows "配对设备：-" followed only by the notes text.
        BlueDeviceBean blueDeviceBean = NativeMethodUtils.findBlueDevice(deviceType);
        String address = "";
        String notes = "";
        if (blueDeviceBean != null) {
            deviceAddress = blueDeviceBean.address;
            // Colons are stripped only for the label; deviceAddress keeps the colon-separated form
            // for logging.
            address = blueDeviceBean.address.replace(":", "");
            notes = StringUtils.getString(blueDeviceBean.nickName);
        }
        zhushi.setText("配对设备：" + notes + "-" + address + "\n" + NativeMethodUtils.getNotes(deviceType));
        initListener();
        btnRight.setVisibility(View.GONE);
        // The patient header is built only when a "patient" extra is present; its parts come from
        // the separate sexP, ageP, bednumberP and inhosnumberP extras.
        if (getIntent().hasExtra("patient")) {
            String sex = getIntent().getStringExtra("sexP");
            String age = getIntent().getStringExtra("ageP");
            String bedNumber = getIntent().getStringExtra("bednumberP");
            String inhospitalNumber = getIntent().getStringExtra("inhosnumberP");
            String sexColor, sexIcon;
            // Only "2" selects the female symbol and pink color; every other value falls through
            // to the male symbol and blue.
            if (sex.equals("2")) {
                sexIcon = "♀";
                sexColor = "#F14794";
            } else {
                sexIcon = "♂";
                sexColor = "#467AB8";
            }
            String str = StringUtils.getString(bedNumber) + "床&nbsp;&nbsp;<font color='" + sexColor + "'>" + sexIcon + StringUtils.getString(age) + "</font>&nbsp;&nbsp;" + StringUtils.getString(inhospitalNumber);
            ((TextView) findViewById(R.id.tv_patientNum)).setText(Html.fromHtml(str));
            LocalUtils.write(TAG, "蓝牙传输页面患者信息:" + StringUtils.getString(bedNumber) + "床," + getIntent().getStringExtra("userName") + ",住院号:" + StringUtils.getString(inhospitalNumber));
            LocalUtils.write(TAG, "apk版本号:" + LocalUtils.getCurrentVersionCode(this));
        }
        String userName = getIntent().getStringExtra("userName");
        String titleName = TextUtils.isEmpty(userName) ? "数据采集" : "数据采集-" + userName;
        tvTitleName.setText(titleName);
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // When the adapter is off the activity finishes before startService, so no session is
        // opened, no animation runs and no callbacks arrive.
        if (!bluetoothManager.getAdapter().isEnabled()) {
            ToastShow.toastShow(this, "请打开蓝牙");
            LocalUtils.write("请打开蓝牙");
            finish();
        } else {
            startService();
            showAnimation();// 开启数据读取动画
            LocalUtils.write(TAG, "蓝牙设备信息-" + "血糖仪蓝牙地址:" + deviceAddress + ",Android版本:" + Build.VERSION.SDK_INT);
        }
    }

    /**
     * 开启数据读取动画
     */
    private void showAnimation() {
        // Thermometer and blood pressure types get a static image; every other type, including the
        // glucose meter and the default 0 when the extra is absent, gets the animated drawable.
        if (deviceType == BluetoothDeviceManager.tiwenyi) {// 体温设备：图片显示
            ivGetData.setImageResource(R.mipmap.tderwenqiang);
        } else if (deviceType == BluetoothDeviceManager.xueyayi) {// 血压设备：图片显示
            ivGetData.setImageResource(R.mipmap.xueyayi);
        } else {// 血糖设备：显示动画
            ivGetData.setImageResource(R.drawable.ble_sugar_taidoc);
            // The cast holds only while R.drawable.ble_sugar_taidoc is an animation-list resource.
            final AnimationDrawable bluetoothAnimation = (AnimationDrawable) ivGetData
                    .getDrawable();
            // Starting the animation is delayed 200 ms off the UI thread and then posted back to
            // the view, because an AnimationDrawable started during initView, before the view is
            // attached to a window, may not play.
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

    private void startService() {
        // Each call destroys any previous session and replaces the baseBluetooth reference.
        if (baseBluetooth != null) {
            baseBluetooth.onDestroy();
        }
        // All three setters run on the new session before its startService, so the connection
        // attempt begins with the 30 wait time, the 350 delay and the first lanyaType parameter
        // already set.
        baseBluetooth = new BaseBluetoothNew(this, this);
        baseBluetooth.setWaitTime(30);// 设置等待连接的等待时间
        baseBluetooth.setDelayed(350);// 设置指令等待回调延时时间
        baseBluetooth.setParam(BluetoothDeviceManager.lanyaType[0]);// 设置其他内部参数
        baseBluetooth.startService(OrderUtils.taidoc_UUID, deviceType);// 设置动作触发类型
    }

    /**
     * 监听回调
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // All three back controls just finish; if finishOk has not run yet, the caller gets the
        // default cancelled result.
        switch (v.getId()) {
            case R.id.ibtn_back:
            case R.id.rl_back:
            case R.id.tv_back:
                finish();
                break;
        }
    }


    /**
     * 基础模块(设备连接等)回调数据在这里处理
     *
     * @param obj
     */
    @Override
    public Object onBackData(Object obj) {
        // Reports are split on "#": the first part is the action and the second, if any, its
        // payload, e.g. "waiting#text" shows text in tv_waiting. A report with no "#" is acted on
        // only when it is "finish"; unknown actions map to -1 and are ignored.
        String value = (String) obj;
        Log.d(TAG, value);
        String[] s = value.split("#");
        String actionType = s[0];
        if (s.length > 1) {
            int type = -1;
            switch (actionType) {
                case "makeText":
                    type = 2;
                    break;
                case "sendOrder":
                    type = 3;
                    break;
                case "finish":
                    type = 0;
                    break;
                case "parseData":
                    type = 4;
                    break;
                case "waiting":
                    type = 1;
                    break;
            }
            switch (type) {
                case 0:
                    finish(); // 结束
                    break;
                case 1:
                    // Only s[1] is shown; any further "#"-separated parts are dropped.
                    tv_waiting.setText(s[1]);    // 等待提示
                    break;
                case 2:
                    // 提示信息不做处理
                    break;
                case 3:
                    // This writes the first command straight away.
                    sendHandler.sendEmptyMessage(ONE);    // 发送指令
                    break;
                case 4:
                    // parseData catches its own exceptions, so a malformed payload is logged
                    // rather than thrown back into the session.
                    parseData(s[1]);    // 解析数据
                    break;
            }
        } else if (s.length == 1) {
            int type = -1;
            switch (actionType) {
                case "finish":
                    type = 0;
                    break;
            }
            switch (type) {
                case 0:
                    finish(); // 结束
                    break;
            }
        }
        // The return value is an empty string for every action.
        return "";
    }


    private final int ONE = 1;
    private final int TWO = 2;
    private final int THREE = 3;
    private final int CLOSE = 4;
    private final int CONFIRMCONNECTED = 5;
    private final int againConnect = 8;
    private final int startScan = 11;
    private final int stopScan = 12;
    private final int judgeConnected = 13;
    private final int GETDATA = 14;
    /**
     * Built with the no-argument Handler constructor while the activity is created, so it runs on
     * the main looper and all command writes and finish calls happen on the UI thread. Messages
     * handled while baseBluetooth is still null are dropped.
     */
    private Handler sendHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (baseBluetooth == null) {
                return;
            }
            switch (msg.what) {
                // ONE, TWO and THREE each write a fixed OrderUtils buffer to the session's
                // mService; in the serial-number path a glucose reply triggers TWO, a 5128 reply
                // triggers THREE, and a 5127 reply ends with finishOk.
                case ONE:// 发送第一个命令
                    OrderUtils.writeRXCharacteristic(baseBluetooth.mService, OrderUtils.taidoc_buffer);
                    LogUtil.d(TAG, "发送第一个命令");
                    LocalUtils.write(TAG, MyTime.getDateTime() + "发送第一个命令");
                    break;
                case TWO:// 发送第二个命令
                    OrderUtils.writeRXCharacteristic(baseBluetooth.mService, OrderUtils.taidoc_buffer_read_device1);
                    LogUtil.d(TAG, "发送第二个命令");
                    LocalUtils.write(TAG, MyTime.getDateTime() + "发送第二个命令");
                    break;
                case THREE:// 读当前血糖仪信息
                    OrderUtils.writeRXCharacteristic(baseBluetooth.mService, OrderUtils.taidoc_buffer_read_device2);
                    LogUtil.d(TAG, "发送第三个命令");
                    LocalUtils.write(TAG, MyTime.getDateTime() + "发送第三个命令");
                    break;
                case CLOSE:// 关闭测量
                    // The thermometer skips the close write but still finishes, so handling CLOSE
                    // always ends the activity.
                    if (deviceType != BluetoothDeviceManager.tiwenyi) {// 体温设备不发送关闭指令
                        OrderUtils.writeRXCharacteristic(baseBluetooth.mService, OrderUtils.taidoc_buffer_close);
                        LogUtil.d(TAG, "发送CLOSE命令");
                        LocalUtils.write(TAG, MyTime.getDateTime() + "发送CLOSE命令");
                    }
                    finish();
                    break;
                case CONFIRMCONNECTED://确认血糖仪连接
                    // This adds a second 650 ms wait, so a tap on tv_sugar_data_get writes the
                    // first command about 1300 ms after the tap.
                    sendHandler.sendEmptyMessageDelayed(ONE, Delayed);
                    break;
                case FINISH:
                    LogUtil.d(TAG, "结束的时间:" + System.currentTimeMillis());
                    finish();
                    break;
            }
        }
    };

    /**
     * 解析返回数据
     *
     * @param data
     */
    private void parseData(String data) {
        try {
            if (deviceType == BluetoothDeviceManager.xuetangyi) {
                parseBloodGlucose(data);
                parseSerialNumber(data);
            } else if (deviceType == BluetoothDeviceManager.xueyayi) {
                parseBloodPressure(data);
            } else if (deviceType == BluetoothDeviceManager.tiwenyi) {
                parseTemperature(data);
            }
            close(data);
        } catch (Exception e) {
            LocalUtils.write("V17New类-" + "parseData()出错了;deviceType=" + deviceType);
            if (getIntent().hasExtra("patient")) {
                String bednumber = getIntent().getStringExtra("bednumberP");
                String inhospitalNumber = getIntent().getStringExtra("inhosnumberP");
                String uesrName = getIntent().getStringExtra("userName");
                String info = StringUtils.getString(bednumber) + "床" + uesrName + "," + "住院号：" + StringUtils.getString(inhospitalNumber);
                LocalUtils.write("V17New类-" + "parseData()出错了;" + info + "；当前时间：" + System.currentTimeMillis());
            }
            LocalUtils.write(TAG, e);
            LogUtil.e(TAG, e.toString());
        }
    }

    /**
     * Built across two replies, first by parseSerialNumber's 5128 branch and then its 5127 branch;
     * this class never clears it.
     */
    private StringBuffer serial_number = null;

    /**
     * 解析血糖
     *
     * @param data
     */
    private void parseBloodGlucose(String data) {
        LocalUtils.write(TAG, MyTime.getDateTime() + "parseBloodGlucose方法解析数值:" + data);
        // The payload is a hex string whose characters 4-5 are the low byte and 6-7 the high byte.
        // For characters 4-7 "7E00": 0x7E + (0x00 << 8) = 126, and 126 / 18.00 = 7.0.
        if (data.contains("5126")) {// sugar_result
            int sugar_sugarValue[] = new int[2];
            sugar_sugarValue[0] = Integer.parseInt(data.substring(4, 6), 16);
            sugar_sugarValue[1] = Integer.parseInt(data.substring(6, 8), 16);
            int sugar_intValue = 0x0000;
            sugar_intValue = ((sugar_sugarValue[1] << 8) + sugar_sugarValue[0]) / 18;
            double sugar_doubleValue = 0.00;
            // 低位在前、高位在后，mg/dL 换算为 mmol/L
            sugar_doubleValue = ((sugar_sugarValue[1] << 8) + sugar_sugarValue[0]) / 18.00;
            LogUtil.d(TAG, "血糖值：" + sugar_doubleValue);
            LocalUtils.write(TAG, "血糖值：" + sugar_doubleValue);
            if (getIntent().hasExtra("patient")) {
                String bedNumber = getIntent().getStringExtra("bednumberP");
                String inhospitalNumber = getIntent().getStringExtra("inhosnumberP");
                String uesrName = getIntent().getStringExtra("userName");
                String info = StringUtils.getString(bedNumber) + "床" + uesrName + "," + "住院号：" + StringUtils.getString(inhospitalNumber) + ",血糖值：" + StringUtils.changeNumberTypeFLOOR(sugar_doubleValue + "", 1);
                LocalUtils.write("", "血糖测试：" + info + "；当前时间：" + System.currentTimeMillis());
            }
            if (intent_BloodGlucose == null) {
                intent_BloodGlucose = new Intent();
            }
            // The reading is kept in the shared intent_BloodGlucose field so that a later
            // serial-number reply can add to the same result Intent.
            intent_BloodGlucose.putExtra("result", StringUtils.changeNumberTypeFLOOR(sugar_doubleValue + "", 1));
            intent_BloodGlucose.putExtra("test_time", new Date().getTime());
            LocalUtils.write(TAG, "parseBloodGlucose血糖监测结果:" +
                    StringUtils.changeNumberTypeFLOOR(sugar_doubleValue + "", 1) + ";血糖仪蓝牙地址:deviceAddress=" + deviceAddress + ";" + "deviceType=" + deviceType +
                    ";手机型号:" + Build.MODEL + ";手机Android版本:" + Build.VERSION.SDK_INT + ";手机序列号:" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
            // A "质控" user name or a "xuliehao" extra means the serial number is also wanted, so
            // command TWO is queued 650 ms later instead of finishing; otherwise only the reading
            // is returned.
            if (getIntent() != null && ("质控".equals(getIntent().getStringExtra("userName")) || getIntent().hasExtra("xuliehao"))) {// 质控等填充数据
                sendHandler.sendEmptyMessageDelayed(TWO, Delayed);
            } else {
                finishOk(intent_BloodGlucose);
            }
        }
    }

    /**
     * Each reply holds four bytes at characters 4-11, appended in reverse byte order: characters
     * 4-11 "11223344" add "44332211". The 5128 reply supplies the first half and queues THREE. The
     * 5127 reply adds the second half, stores the combined text as "serial_number" and returns
     * through finishOk.
     */
    private void parseSerialNumber(String data) {
        if (data.contains("5127")) {
            serial_number.append(data.substring(10, 12));
            serial_number.append(data.substring(8, 10));
            serial_number.append(data.substring(6, 8));
            serial_number.append(data.substring(4, 6));
            LogUtil.d(TAG, "设备号：" + serial_number.toString());

            intent_BloodGlucose.putExtra("serial_number", serial_number.toString());
            finishOk(intent_BloodGlucose);
        } else if (data.contains("5128")) {
            if (serial_number == null) {
                serial_number = new StringBuffer();
            }
            serial_number.append(data.substring(10, 12));
            serial_number.append(data.substring(8, 10));
            serial_number.append(data.substring(6, 8));
            serial_number.append(data.substring(4, 6));
            sendHandler.sendEmptyMessageDelayed(THREE, Delayed);
        }
    }

    /**
     * 解析血压
     *
     * @param data 依次读取 systolicValue、mapValue、diastolicValue、pulseValue
     */
    private void parseBloodPressure(String data) {
        // Characters 4-11 hold four single bytes in the order systolic, mapValue, diastolic,
        // pulse; e.g. "78" in characters 4-5 gives a systolic value of 120. mapValue is only
        // logged and not returned.
        if (data.contains("5126")) {
            int bp_resultValue[] = new int[4];
            bp_resultValue[0] = Integer.parseInt(data.substring(4, 6), 16);
            bp_resultValue[1] = Integer.parseInt(data.substring(6, 8), 16);
            bp_resultValue[2] = Integer.parseInt(data.substring(8, 10), 16);
            bp_resultValue[3] = Integer.parseInt(data.substring(10, 12), 16);
            int systolicValue = bp_resultValue[0];
            int mapValue = bp_resultValue[1];
            int diastolicValue = bp_resultValue[2];
            int pulseValue = bp_resultValue[3];
            LogUtil.d(TAG, "血压值：" +
                    " systolicValue:" + systolicValue +
                    "|mapValue:" + mapValue +
                    "|diastolicValue:" + diastolicValue +
                    "|pulseValue:" + pulseValue
            );
            Intent intent = new Intent();
            intent.putExtra("sysValue", systolicValue);
            intent.putExtra("diaValue", diastolicValue);
            intent.putExtra("pulseValue", pulseValue);
            finishOk(intent);
        }
    }

    /**
     * 解析体温
     *
     * @param data
     */
    private void parseTemperature(String data) {
        // Reads two little-endian 16-bit values in tenths: characters 4-7 hold the body reading
        // and 8-11 the ambient reference. For characters 4-7 "6D01", 0x016D = 365, and multiplying
        // by 0.1 gives about 36.5. Only the body value goes into the result Intent, as a string
        // made from the double.
        if (data.contains("5126")) {
            int bp_resultValue[] = new int[8];
            bp_resultValue[2] = Integer.parseInt(data.substring(4, 6), 16);// 体温值：低位
            bp_resultValue[3] = Integer.parseInt(data.substring(6, 8), 16);// 体温值：高位
            bp_resultValue[4] = Integer.parseInt(data.substring(8, 10), 16);// 环境参考值：低位
            bp_resultValue[5] = Integer.parseInt(data.substring(10, 12), 16);// 环境参考值：高位
            double objectTemperatureValue = ((bp_resultValue[3] << 8) + bp_resultValue[2]) * 0.1;// 体温值
            double ambientTemperatureValue = ((bp_resultValue[5] << 8) + bp_resultValue[4]) * 0.1;// 环境参考值
            LogUtil.d(TAG, "体温值：" +
                    " objectTemperatureValue:" + objectTemperatureValue +// 体温值
                    "|ambientTemperatureValue:" + ambientTemperatureValue// 环境参考值
            );
            Intent intent = new Intent();
            intent.putExtra("result", objectTemperatureValue + "");
            intent.putExtra("test_time", new Date().getTime());
            finishOk(intent);
        }
    }

    /**
     * Runs after every parsed payload, whatever the device type. The isFinishing check keeps a
     * payload that arrives after finish has begun from calling finish again.
     */
    private void close(String data) {// 5150
        LogUtil.d(TAG, "close方法,被调用了");
        LocalUtils.write(TAG, MyTime.getDateTime() + "close方法,被调用了:" + data);
        if (data.contains("5150") && !isFinishing()) {
            finish();
        }
    }

    /**
     * 结束Activity
     */
    private void finishOk(Intent intent) {
        LogUtil.d(TAG, "finishOk方法,被调用了");
        LocalUtils.write(TAG, MyTime.getDateTime() + "finishOk方法,被调用了:");
        setResult(RESULT_OK, intent);
        sendHandler.sendEmptyMessageDelayed(CLOSE, Delayed);
    }


    /**
     * Builds and shows the dialog directly, so it has to be called on the UI thread; a touch
     * outside cancels it. Each call replaces the dialog field, so dissMissDialog can reach only
     * the latest dialog.
     */
    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("处理中");
        builder.setMessage(dialogTxt);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Posts to the UI thread, so it can be called from a callback thread; it does nothing when no
     * dialog is showing.
     */
    public void dissMissDialog() {
        this.runOnUiThread(new Runnable() {
            public void run() {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
            }
        });
    }

    String dialogTxt = "问题处理中，请确保蓝牙已经开启，尽量使血糖仪和PDA靠近，大概10秒钟左右，请留意弹出框提示！";

    @Override
    protected void onDestroy() {
        // Ends the Bluetooth session however the screen closes: through finishOk, a "finish"
        // report, a back control or the system.
        super.onDestroy();
        if (baseBluetooth != null) {
            baseBluetooth.onDestroy();
        }
    }

    /**
     * The text views act as manual controls: tv_sugar_data1 and tv_sugar_data2 call
     * disconnectMeter and closeMeter on the current session, tv_sugar_data5 replaces the session
     * through startService, and tv_sugar_data_get reruns the delayed connect-then-first-command
     * sequence. The null checks cover taps made before startService has run.
     */
    private void initListener() {
        tv_sugar_data1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (baseBluetooth != null) {
                    baseBluetooth.disconnectMeter();
                }
            }
        });
        tv_sugar_data2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (baseBluetooth != null) {
                    baseBluetooth.closeMeter();
                }
            }
        });
        tv_sugar_data3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        tv_sugar_data4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        tv_sugar_data5.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startService();
            }
        });
        tv_sugar_data6.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        tv_sugar_data_get.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendHandler.sendEmptyMessageDelayed(CONFIRMCONNECTED, Delayed);
            }
        });
        tv_sugar_data3_1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        tv_sugar_data4_1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }
}
