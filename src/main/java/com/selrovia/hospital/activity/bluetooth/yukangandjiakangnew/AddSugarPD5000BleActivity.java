/*
 * Runs one data-collection session with a Bluetooth glucose meter: it reads the stored device for
 * the given type, starts a BaseBluetoothNew helper, and handles the text it sends back through
 * onBackData. Received fragments are added to the shared stringBuffer and parsed in one of two
 * modes, chosen by the "tongbushijian" extra: parseBloodGlucose for a reading, or parseDataSynTime
 * for a time-sync exchange. All writes to the meter and the teardown go through sendHandler
 * message codes, so commands can be delayed and ordered. A reading ends in setResult(RESULT_OK)
 * with "result" and "test_time", followed by a delayed FINISH that destroys the helper and closes
 * the screen. Measurement progress lives in isStartM, resualt, resumeN, isGETDATE and orderHex,
 * which the parsers and handler cases share.
 */
package com.selrovia.hospital.activity.bluetooth.yukangandjiakangnew;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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

public class AddSugarPD5000BleActivity extends BaseActivity implements View.OnClickListener {

    public static final int TIME_WAITING=1000;
    /**
     * Intent extra key. When it is present, startService connects with OrderUtils.dm5279_UUID
     * instead of OrderUtils.du2000_UUID.
     */
    public static final String NEW = "new";
    @ViewInject(R.id.rl_back)
    private RelativeLayout rl_back;

    @ViewInject(R.id.ibtn_back)
    private ImageButton ibtn_back;

    @ViewInject(R.id.tv_back)
    private TextView tv_back;

    @ViewInject(R.id.zhushi)
    private TextView zhushi;

    @ViewInject(R.id.btn_right)
    private Button btnRight;

    @ViewInject(R.id.tv_title_name)
    private TextView tvTitleName;

    @ViewInject(R.id.iv_get_data)
    private ImageView ivGetData;

    @ViewInject(R.id.tv_waiting)
    private TextView tv_waiting;

    @ViewInject(R.id.tv_sugar_data)
    private TextView tvSugarData;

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

    @ViewInject(R.id.tv_sugar_data_get)
    private TextView tv_sugar_data_get;

    @ViewInject(R.id.tv_sugar_data3_1)
    private TextView tv_sugar_data3_1;

    @ViewInject(R.id.tv_sugar_data4_1)
    private TextView tv_sugar_data4_1;

    private static final int REQUEST_ENABLE_BT = 2;

    /**
     * Taken from the stored BlueDeviceBean for deviceType and stays null when none is found. In
     * this class it is only written to the logs.
     */
    private String deviceAddress;
    private int msysValue;
    private int mdiaValue;
    private int mpulseValue;

    /**
     * Created by startService and set to null by the FINISH case; sendHandler ignores every
     * message while it is null.
     */
    private BaseBluetoothNew baseBluetooth;
    /**
     * True when the activity is launched with the "tongbushijian" extra. It routes parsed data to
     * parseDataSynTime, turns raw mode off, and makes a "sendOrder" callback reset state instead
     * of sending a command.
     */
    private boolean isSynchronizeTime;
    private int deviceType;

    public static final int OPENBLUETOOTH = 1001;// 申请打开蓝牙设备
    private static final int UART_PROFILE_CONNECTED = 20;
    private static final int UART_PROFILE_DISCONNECTED = 21;
    private int mState = UART_PROFILE_DISCONNECTED;
    AlertDialog dialog;
    public static final String TAG = "bluetoothConnect";
    private final int FINISH = 7;
    private Intent intent_BloodGlucose = null;
    private boolean isFind = false;
    private boolean isSendOPENBLUETOOTH = false;
    /**
     * The date command last written by the SEVEN case. parseDataSynTime finishes once the buffer
     * contains its hex form; null means nothing has been sent yet, and a "sendOrder" in sync mode
     * clears it again.
     */
    private int[] orderHex = null;
    /**
     * Set once "USB" appears in the received text. While it is true, the ONE case shows a toast
     * instead of writing the first command; the FIVE case clears it.
     */
    private boolean isGETDATE = false;
    /**
     * Milliseconds before FINISH after finishOk, and before ONE when the manual fetch view is
     * tapped.
     */
    private final int Delayed = 650;//延时发送时间

    /**
     * sendHandler message codes. All values differ from each other and from FINISH = 7, so each
     * what value reaches exactly one switch case.
     */
    private final int ONE = 1, TWO = 2, FOUR = 4, FIVE = 15, SIX = 16, SEVEN = 17,
            CLOSE = 6, CONFIRMCONNECTED = 5, againConnect = 8, startScan = 11, stopScan = 12,
            judgeConnected = 13, GETDATA = 14;

    @Override
    protected void initView() {
        super.initView();
        // The layout must be set before x.view().inject fills the @ViewInject fields. Those fields
        // stay null until then, so the listener setup must come after injection.
        setContentView(R.layout.layout_yukang);
        x.view().inject(this);
        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        rl_back.setOnClickListener(this);
        ibtn_back.setOnClickListener(this);
        tv_back.setOnClickListener(this);
        // Shows the app version code in one colour, followed by the waiting text in grey, until
        // "waiting" callbacks replace the status line.
        tvSugarData.setText(Html.fromHtml("<font color=" + "#" + "ff0066" + ">v" + LocalUtils.getCurrentVersionCode(this) + "</font>" + "<font color=" + "#" + "888E94" + ">正在获取蓝牙数据，请稍后……</font>"));

        if (getIntent() != null && getIntent().hasExtra("tongbushijian")) {//判断是不是"同步时间"
            isSynchronizeTime = true;
        }
        // Defaults to 0 when the extra is absent. It selects the stored device, the notes text,
        // the icon, and whether parseData does anything at all.
        deviceType = getIntent().getIntExtra("deviceType", 0);

        BlueDeviceBean blueDeviceBean = NativeMethodUtils.findBlueDevice(deviceType);
        String f_code = "";
        if (blueDeviceBean != null) {
            deviceAddress = blueDeviceBean.address;
            // The colons are removed for display, so "00:11:22:33:44:55" is shown as
            // "001122334455". f_code stays empty when no device is stored.
            f_code = blueDeviceBean.address.replace(":", "");
        }

        zhushi.setText("配对设备：" + f_code + "\n" + NativeMethodUtils.getNotes(deviceType));

        initListener();
        btnRight.setVisibility(View.GONE);

        if (getIntent().hasExtra("patient")) {
            String sex = getIntent().getStringExtra("sexP");
            String age = getIntent().getStringExtra("ageP");
            String bedNum = getIntent().getStringExtra("bednumberP");
            String inhosNum = getIntent().getStringExtra("inhosnumberP");
            String gender_color;//性别颜色
            String gender_gendersba;//性别标志

            //性别(2=女，其他=男)
            if (sex.equals("2")) {
                gender_color = "#F14794";
                gender_gendersba = "\u2640";
            } else {
                gender_color = "#467AB8";
                gender_gendersba = "\u2642";
            }

            // For bed "12", age "45" and number "A1" with a male patient, this builds
            // "12床&nbsp;&nbsp;<font color='#467AB8'>♂45</font>&nbsp;&nbsp;A1", which Html.fromHtml
            // renders with coloured text.
            String gender_string = StringUtils.getString(bedNum) + "床" +
                    "&nbsp;&nbsp;<font color='" + gender_color + "'>"
                    + gender_gendersba + StringUtils.getString(age)
                    + "</font>&nbsp;&nbsp;" + StringUtils.getString(inhosNum);
            TextView tv_patientNum = (TextView) findViewById(R.id.tv_patientNum);
            tv_patientNum.setText(Html.fromHtml(gender_string));
            LocalUtils.write("bluetoothConnect", "蓝牙传输页面患者信息:" + StringUtils.getString(bedNum) + "床," + getIntent().getStringExtra("userName") + ",住院号:" + StringUtils.getString(inhosNum));
            LocalUtils.write("bluetoothConnect", "apk版本号:" + LocalUtils.getCurrentVersionCode(this));

        }

        String n = getIntent().getStringExtra("userName");
        String titleName = "数据采集";
        // The title gets "-" plus the user name only when the name is non-empty; otherwise it
        // stays "数据采集".
        if (!TextUtils.isEmpty(n)) {
            titleName += "-" + n;
        }
        tvTitleName.setText(titleName);

        startService();
        showAnimation();
        LocalUtils.write("bluetoothConnect", "蓝牙设备信息-" + "血糖仪蓝牙地址:" + deviceAddress + ",Android版本:" + Build.VERSION.SDK_INT);
    }


    /**
     * Chooses the static icon for deviceType. Any type other than the two named cases gets the
     * generic Bluetooth image.
     */
    private void showAnimation() {
        switch (deviceType) {
            case BluetoothDeviceManager.tiwenyi:
                ivGetData.setImageResource(R.mipmap.tderwenqiang);
                break;
            case BluetoothDeviceManager.xueyayi:
                ivGetData.setImageResource(R.mipmap.xueyayi);
                break;
            default:
                ivGetData.setImageResource(R.mipmap.bluetooth_img);
                break;
        }
    }

    /**
     * Builds a fresh BaseBluetoothNew on every call and configures it before startService. Raw
     * mode is off only for time sync, and the "new" extra picks the UUID. The tv_sugar_data5 view
     * calls this again after destroying the old helper.
     */
    private void startService() {
        baseBluetooth = new BaseBluetoothNew(AddSugarPD5000BleActivity.this, AddSugarPD5000BleActivity.this);
        if (isSynchronizeTime) {
            baseBluetooth.setRaw(false);
        } else {
            baseBluetooth.setRaw(true);
        }
        baseBluetooth.setWaitTime(30);
        baseBluetooth.setDelayed(350);
        baseBluetooth.setParam(BluetoothDeviceManager.lanyaType[0]);
        if (getIntent() != null && getIntent().hasExtra(NEW)) {
            baseBluetooth.startService(OrderUtils.dm5279_UUID, deviceType);
        } else {
            baseBluetooth.startService(OrderUtils.du2000_UUID, deviceType);
        }
    }

    @Override
    public void onClick(View v) {
        // All three back views post FINISH instead of calling finish(), so the helper is destroyed
        // before the screen closes.
        switch (v.getId()) {
            case R.id.ibtn_back:
            case R.id.rl_back:
            case R.id.tv_back:
                sendHandler.sendEmptyMessage(FINISH);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After a FINISH that already ran, baseBluetooth is null and this message is dropped by
        // the handler's null check. In other cases it destroys the helper.
        sendHandler.sendEmptyMessage(FINISH);
    }

    @Override
    public Object onBackData(Object data) {
        String msg = (String) data;
        Log.d(TAG, msg);
        String[] warnArr = msg.split("#");
        String backDataName = warnArr[0].split("#")[0];
        if (warnArr != null && warnArr.length > 1) {
            switch (backDataName) {
                case "parseData":
                    parseData(warnArr[1]);
                    break;
                case "sendOrder":
                    //发送命令
                    if (isSynchronizeTime) {
                        orderHex = null;
                        if (stringBuffer != null && stringBuffer.length() > 0) {
                            stringBuffer.delete(0, stringBuffer.length());
                        }
                    } else {
                        if (baseBluetooth != null) {
                            baseBluetooth.setGetDate(true);
                        }
                        sendHandler.sendEmptyMessageDelayed(ONE, 2000);
                    }
                    break;
                case "makeText":
                    break;
                case "waiting":
                    tv_waiting.setText(warnArr[1]);
                    break;
                case "finish":
                    finish();
                    break;
            }
        } else if (warnArr != null && warnArr.length == 1) {
            switch (backDataName) {
                case "finish":
                    finish();
                    break;
            }
        }
        return "";
    }

    /**
     * Only the glucose meter type is parsed; other types are ignored. Any exception from parsing,
     * such as a bad number or index, is caught and logged, with patient details when present,
     * instead of reaching onBackData.
     */
    private void parseData(String msg) {
        try {
            switch (deviceType) {
                case BluetoothDeviceManager.xuetangyi:
                    if (isSynchronizeTime) {
                        parseDataSynTime(msg);
                    } else {
                        parseBloodGlucose(msg);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            LocalUtils.write("PD5000Ble类-parseData()出错了;deviceType=" + deviceType);
            if (getIntent().hasExtra("patient")) {
                String bedNum = getIntent().getStringExtra("bednumberP");
                String inhosNum = getIntent().getStringExtra("inhosnumberP");
                String sickName = getIntent().getStringExtra("userName");
                StringBuffer sbuffer = new StringBuffer();
                sbuffer.append(StringUtils.getString(bedNum));
                sbuffer.append("床");
                sbuffer.append(sickName);
                sbuffer.append(",");
                sbuffer.append("住院号：");
                sbuffer.append(StringUtils.getString(inhosNum));
                LocalUtils.write("PD5000Ble类-parseData()出错了;" + sbuffer.toString() + "；当前时间：" + System.currentTimeMillis());
            }
            LocalUtils.write(TAG, e);
            LogUtil.e(TAG, e.toString());
        }
    }

    private void parseBloodGlucose(String msg) {
        // Keeps the buffer bounded: at 250 characters the first 50 are deleted, leaving the last
        // 200, before the new fragment is added.
        if (stringBuffer.length() > 200) {
            stringBuffer.delete(0, stringBuffer.length() - 200);
        }
        // Text is uppercased and the whole buffer is re-parsed on every call, so markers split
        // across fragments are still found.
        stringBuffer.append(msg.toUpperCase());
        msg = stringBuffer.toString();
        Log.i(TAG, "date-" + msg);
        if (msg.contains("USB")) {
            isGETDATE = true;
        }
        if (!isStartM) {
            // "GLU_I" starts a measurement and resets the result and retry count. It is ignored
            // while a measurement is already running.
            if (msg.contains("GLU_I")) {

                isStartM = true;
                resualt = null;
                resumeN = 0;
                Log.i(TAG, "正在测量");
            }
        }

        if (msg.contains("CODE=") && msg.contains("#")) {
            // String.matches must cover the whole buffer, and '.' here does not cross line
            // terminators. For "XCODE=12#GLU..." the text from the last "CODE=" is kept without
            // the prefix, so msg and the buffer both become "12#GLU...".
            boolean contains = msg.matches(".*CODE=\\d+#+.*");
            if (contains) {
                String code = msg.substring(msg.lastIndexOf("CODE="), msg.length());
                String c = code.substring(0, code.indexOf("#"));
                Log.i(TAG, "Code:" + c.replace("CODE=", ""));
                msg = code.replace("CODE=", "");
                stringBuffer.delete(0, stringBuffer.length());
                stringBuffer.append(msg);
            }
        }

        // The temperature is the text before the first C after the '.': taken after the first #
        // when that C comes later, and from the start otherwise. The message is then cut to begin
        // at that C, and the buffer is replaced only while no measurement is running.
        if (msg.contains(".") && msg.indexOf("C", msg.indexOf(".")) >= 0) {
            int firstIndex = msg.indexOf("#");

            int c = msg.indexOf("C", msg.indexOf("."));

            String wendu;
            // For "A#36.5C", '#' is at 1 and the C after '.' is at 6, so the value is substring(2,
            // 6) = "36.5". For "36.5C#..." the C comes before '#', and the value is read from
            // index 0.
            if (c < firstIndex) {
                wendu = msg.substring(0, c);
            } else {
                wendu = msg.substring(firstIndex + 1, c);
            }
            Log.i(TAG, "温度：" + wendu + "C");
            msg = msg.substring(c, msg.length());
            //结束测量之前，数据清空
            if (!isStartM) {
                stringBuffer.delete(0, stringBuffer.length());
                stringBuffer.append(msg);
            }
        }
        // Ends the measurement and empties the buffer. The local msg still holds the text, so the
        // checks below still see it in this call.
        if (msg.contains("WAIT_BLOOD")) {

            isStartM = false;

            Log.i(TAG, "等待滴入血液");
            stringBuffer.delete(0, stringBuffer.length());
        }

        // Only the first GLU= after a reset is used. Text containing HI or LO maps to the fixed
        // strings "33.4" and "0.4".
        if (resualt == null && msg.contains("GLU=")) {
            if (msg.contains("HI")) {
                resualt = "33.4";
            } else if (msg.contains("LO")) {
                resualt = "0.4";
            } else {
                if (msg.contains("MG/DL")) {
                    // The number between the last "GLU=" and the last "MG/DL" is divided by 18 to
                    // give mmol/L, so "GLU=126MG/DL" gives 7.0. Without "MG/DL", resualt stays
                    // null and nothing is sent.
                    String code = msg.substring(msg.lastIndexOf("GLU="), msg.lastIndexOf("MG/DL"));
                    double glu = Double.parseDouble(code.replace("GLU=", ""));
                    double new_glu = glu / 18;
                    resualt = StringUtils.changeNumberTypeFLOOR(new_glu, 1);
                    Log.i(TAG, "测量结果：" + resualt + "mmol/L");
                    if (getIntent().hasExtra("patient")) {
                        String bedNum = getIntent().getStringExtra("bednumberP");
                        String inhosNum = getIntent().getStringExtra("inhosnumberP");
                        String sickName = getIntent().getStringExtra("userName");
                        StringBuffer sbuffer = new StringBuffer();
                        sbuffer.append(StringUtils.getString(bedNum));
                        sbuffer.append("床");
                        sbuffer.append(sickName);
                        sbuffer.append(",");
                        sbuffer.append("住院号：");
                        sbuffer.append(StringUtils.getString(inhosNum));
                        sbuffer.append(",");
                        sbuffer.append("血糖值：");
                        sbuffer.append(resualt);
                        LocalUtils.write("", "血糖测试：" + sbuffer.toString() + "；当前时间：" + System.currentTimeMillis());
                    }
                }
            }
            // The one-decimal HALF_UP form and the ANDROID_ID are used only in the log line.
            // sendResult returns resualt itself.
            if (resualt != null) {
                stringBuffer.delete(0, stringBuffer.length());
                String result = StringUtils.changeNumberTypeHALFUP(Double.parseDouble(resualt), 1);
                String serialNumber = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                LocalUtils.write(TAG, "parseBloodGlucose血糖监测结果:" + result
                        + ";血糖仪蓝牙地址:deviceAddress=" + deviceAddress
                        + ";deviceType=" + deviceType
                        + ";手机型号:" + android.os.Build.MODEL
                        + ";手机Android版本:" + android.os.Build.VERSION.SDK_INT
                        + ";手机序列号:" + serialNumber);
                sendResult();
            }
        }
        // Each device error marker clears the buffer and returns, so END handling is skipped for
        // that call.
        if (msg.contains("E-B")) {
            Log.i(TAG, "电池电量不足，请更换电池");
            stringBuffer.delete(0, stringBuffer.length());
            return;
        }
        if (msg.contains("E-U")) {
            Log.i(TAG, "试纸已使用过，请更换试纸");
            stringBuffer.delete(0, stringBuffer.length());
            return;
        }
        if (msg.contains("E-T")) {
            Log.i(TAG, "温度超出范围");
            stringBuffer.delete(0, stringBuffer.length());
            return;
        }
        if (msg.contains("E-C")) {
            Log.i(TAG, "密码卡错误");
            stringBuffer.delete(0, stringBuffer.length());
            return;
        }
        if (msg.contains("E-8")) {
            Log.i(TAG, "血样不足");
            stringBuffer.delete(0, stringBuffer.length());
            return;
        }
        if (msg.contains("MB_END")) {
            Log.i(TAG, "试纸已拔出");
            stringBuffer.delete(0, stringBuffer.length());
            return;
        }
        if (msg.contains("CODE_END")) {
            Log.i(TAG, "Code已拔出");
            stringBuffer.delete(0, stringBuffer.length());
            return;

        }


        // While measuring without a result, each END re-sends the first command after 350 ms.
        // resumeN goes 0→1→2→3 over three END markers, and the fourth END resets the measurement
        // and returns without clearing the buffer.
        if (msg.contains("END")) {
            Log.i(TAG, "END-" + isStartM + "||" + resualt);
            if (isStartM && resualt == null) {
                if (resumeN > 2) {
                    Log.i(TAG, "测量出现错误");
                    isStartM = false;
                    resualt = null;
                    resumeN = 0;
                    return;
                }
                sendHandler.sendEmptyMessageDelayed(ONE, 350);

                resumeN++;
            }
            stringBuffer.delete(0, stringBuffer.length());
        }
    }

    /**
     * 处理同步时间时返回的数据
     *
     * @param msg 收到的数据
     */
    private void parseDataSynTime(String msg) {
        // Uses the same 200-character bound as the glucose parser, but the text is not uppercased,
        // so the lowercase hex markers and the echo match as received.
        if (stringBuffer.length() > 200) {
            stringBuffer.delete(0, stringBuffer.length() - 200);
        }
        stringBuffer.append(msg);
        msg = stringBuffer.toString();
        Log.d(TAG, "DM5279=" + msg);
        // The first marker queues the SIX command and the second queues SEVEN, each after 350 ms.
        // The buffer is cleared so a marker triggers once.
        if (msg.contains("5553420d0a")) {
            sendHandler.sendEmptyMessageDelayed(SIX, 350);
            stringBuffer.delete(0, stringBuffer.length());
        } else if (msg.contains("5555e1d20d0a")) {
            sendHandler.sendEmptyMessageDelayed(SEVEN, 350);
            stringBuffer.delete(0, stringBuffer.length());
        } else if (orderHex == null) {

        } else if (msg.contains(OrderUtils.getHexInt(orderHex))) {
            finishOk(new Intent());
        }
    }

    /**
     * Reads the 19 characters ending one character before "GLU=" and expects six dot-separated
     * fields in the pattern yyyy.MM.dd.HH.mm.ss, with a four-digit year. It returns 0 when "GLU="
     * is missing or sits before index 20, when the layout differs, or when parsing throws;
     * otherwise it returns MyTime.getTimeByStr2 of the rebuilt date.
     */
    public static long getStr(String data) {

        String str = null;

        int index = data.indexOf("GLU=");
        Log.i(TAG, index + "");
        if (index < 20) {
            return 0;
        } else {
            str = data.substring(index - 20, index - 1);
            try {
                String[] str1 = str.split("\\.");
                Log.i(TAG, str);
                Log.i(TAG, str1.length + "");
                if (str1 == null || str1.length != 6) {
                    return 0;
                }
                String yyyy = str1[0];
                String MM = str1[1];
                String dd = str1[2];
                String HH = str1[3];
                String mm = str1[4];
                String ss = str1[5];
                if (yyyy.length() != 4) {
                    return 0;
                }
                String d = yyyy + "-" + MM + "-" + dd + " " + HH + ":" + mm + ":" + ss;
                Log.i(TAG, d);
                return MyTime.getTimeByStr2(d);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return 0;

        }


    }


    /**
     * Receives every fragment. Both parsers read and clear it, and a "sendOrder" callback in sync
     * mode clears it too.
     */
    private StringBuffer stringBuffer = new StringBuffer();
    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that built
     * the activity. Every meter write and the teardown pass through it, and all cases do nothing
     * once baseBluetooth is null.
     */
    private Handler sendHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (baseBluetooth == null) {
                return;
            }

            switch (msg.what) {
                case ONE:
                    // The first command is written only while no "USB" marker has been seen. After
                    // that the user is asked to insert a test strip.
                    if (!isGETDATE) {
                        OrderUtils.writeRXCharacteristicOriginal(baseBluetooth.mService,
                                OrderUtils.DU2000_buffer);
                    } else {
                        ToastShow.toastShow(AddSugarPD5000BleActivity.this, "请插入试纸进行血糖测量");
                    }
                    LogUtil.d(TAG, "发送第一个命令,isGETDATE=" + isGETDATE);
                    LocalUtils.write(TAG, MyTime.getDateTime() + "发送第一个命令,isGETDATE=" + isGETDATE);
                    break;
                case TWO:
                    ToastShow.toastShow(AddSugarPD5000BleActivity.this, "蓝牙获取失败，请退出手动录入数据");
                    break;
                case FOUR:
                    // Shows the notice and at once queues FINISH, so the screen closes right after
                    // showing it.
                    showNotice("血糖获取有误，请手动录入血糖值");
                    sendHandler.sendEmptyMessage(FINISH);
                    break;
                // Writes the fourth buffer, clears isGETDATE, and queues ONE after 1000 ms, so the
                // first command can be written again.
                case FIVE:
                    OrderUtils.writeRXCharacteristicOriginal(baseBluetooth.mService, OrderUtils.DU2000_buffer4);
                    isGETDATE = false;
                    LogUtil.d(TAG, "发送第FIVE个命令");
                    LocalUtils.write(TAG, MyTime.getDateTime() + "发送第FIVE个命令");
                    sendHandler.sendEmptyMessageDelayed(ONE, 1000);
                    break;
                case SIX:
                    OrderUtils.writeRXCharacteristicOriginal(baseBluetooth.mService, OrderUtils.DU2000_buffer2);
                    LogUtil.d(TAG, "发送第SIX个命令");
                    LocalUtils.write(TAG, MyTime.getDateTime() + "发送第SIX个命令");
                    break;
                case SEVEN:
                    // orderHex is stored before the write, so parseDataSynTime can recognise the
                    // device's echo of this command.
                    orderHex = OrderUtils.getYearMonthDay();
                    OrderUtils.writeRXCharacteristicOriginal(baseBluetooth.mService, orderHex);
                    LogUtil.d(TAG, "发送第SEVEN个命令");
                    LocalUtils.write(TAG, MyTime.getDateTime() + "发送第SEVEN个命令");
                    break;
                case FINISH:
                    LogUtil.d(TAG, "结束的时间:" + System.currentTimeMillis());
                    // The helper is destroyed and dropped before finish(), so later handler
                    // messages return early.
                    if (baseBluetooth != null) {
                        baseBluetooth.onDestroy();
                        baseBluetooth = null;
                    }
                    finish();
                    break;
            }
        }
    };

    /**
     * Measurement state: isStartM runs from "GLU_I" until WAIT_BLOOD, a sent result, or the retry
     * limit. resualt holds the mmol/L string, and resumeN counts END retries.
     */
    boolean isStartM = false;
    String resualt = null;
    int resumeN = 0;

    /**
     * The reply intent is reused. It carries "result" as a string and "test_time" as epoch
     * milliseconds, and the state is reset afterwards so a new GLU= can be parsed.
     */
    private void sendResult() {
        if (intent_BloodGlucose == null) {
            intent_BloodGlucose = new Intent();
        }
        intent_BloodGlucose.putExtra("result", resualt);
        intent_BloodGlucose.putExtra("test_time", new Date().getTime());
        finishOk(intent_BloodGlucose);
        resualt = null;
        isStartM = false;
    }

    /**
     * Sets the result now but delays FINISH by Delayed, so the Bluetooth helper is destroyed on
     * the handler before the activity closes.
     */
    private void finishOk(Intent intent) {
        LogUtil.d(TAG, "finishOk方法,被调用了");
        LocalUtils.write(TAG, MyTime.getDateTime() + "finishOk方法,被调用了:");
        setResult(RESULT_OK, intent);
        sendHandler.sendEmptyMessageDelayed(FINISH, Delayed);

    }

    /**
     * Shows dialogTxt in a dialog that closes on an outside touch, and keeps it in the dialog
     * field for dissMissDialog.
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
     * Dismissal is posted to the UI thread, so this can be called from any thread; it does nothing
     * when no dialog is showing.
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
     * The single confirm button has no listener and only closes the dialog.
     */
    private void showNotice(String msg) {
        new AlertDialog.Builder(this)
                .setTitle("注意！")
                .setMessage(msg)
                .setPositiveButton("确定", null)
                .create().show();
    }

    /**
     * Shows the message and closes without calling setResult.
     */
    private void finishOver(String msg) {
        ToastShow.toastShow(this, msg);
        finish();
    }

    private void initListener() {
        tv_sugar_data1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Asks the meter to close through the helper.
        tv_sugar_data2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseBluetooth.closeMeter();
            }
        });

        tv_sugar_data3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        tv_sugar_data4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Restarts the connection: the current helper is destroyed and startService builds and
        // configures a new one.
        tv_sugar_data5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (baseBluetooth != null) {
                    baseBluetooth.onDestroy();
                }
                startService();
            }
        });

        tv_sugar_data6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Sends the first command again after Delayed, following the same ONE path as the
        // automatic request.
        tv_sugar_data_get.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendHandler.sendEmptyMessageDelayed(ONE, Delayed);
            }
        });

        tv_sugar_data3_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        tv_sugar_data4_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }
}
