/*
 * Runs a data-collection screen that waits for a Bluetooth temperature reading and hands it back
 * to the calling screen. initView fills the header, then showAnimation and startService begin a
 * BaseBluetoothNew session, which reports back through onBackData as "key#payload" strings.
 * onBackData routes each key to sendHandler, which shows toasts, updates the countdown text or
 * passes raw chunks to parseData. parseData buffers chunks in blueStr until a framed reading
 * appears, then sets result code 200 with a "result" extra and finishes; onDestroy releases the
 * Bluetooth session.
 */
package com.selrovia.hospital.activity.bluetooth.yukangandjiakangnew;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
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
import com.selrovia.hospital.util.NativeMethodUtils;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.ToastUtil;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * description : 设备数据采集页面
 */
public class AddTiWenByJiaKangNew extends BaseActivity implements View.OnClickListener {

    /**
     * Tag for both Logcat output and the LocalUtils.write log entries of this screen.
     */
    String TAG = "bluetoothConnect";
    @ViewInject(R.id.tv_waiting)
    private TextView tv_waiting;
    @ViewInject(R.id.rl_back)
    private RelativeLayout rl_back;
    @ViewInject(R.id.ibtn_back)
    private ImageButton ibtn_back;
    @ViewInject(R.id.tv_back)
    private TextView tv_back;
    @ViewInject(R.id.tv_title_name)
    private TextView tvTitleName;
    @ViewInject(R.id.btn_right)
    private Button btnRight;

    @ViewInject(R.id.tv_sugar_data_get)
    private TextView tv_sugar_data_get;

    @ViewInject(R.id.tv_sugar_data1)
    private TextView tv_sugar_data1;
    @ViewInject(R.id.tv_sugar_data2)
    private TextView tv_sugar_data2;
    @ViewInject(R.id.tv_sugar_data3)
    private TextView tv_sugar_data3;
    @ViewInject(R.id.tv_sugar_data3_1)
    private TextView tv_sugar_data3_1;
    @ViewInject(R.id.tv_sugar_data4)
    private TextView tv_sugar_data4;
    @ViewInject(R.id.tv_sugar_data4_1)
    private TextView tv_sugar_data4_1;
    @ViewInject(R.id.tv_sugar_data5)
    private TextView tv_sugar_data5;
    @ViewInject(R.id.tv_sugar_data6)
    private TextView tv_sugar_data6;
    @ViewInject(R.id.iv_get_data)
    private ImageView ivGetData;
    @ViewInject(R.id.tv_sugar_data)
    private TextView tvSugarData;
    @ViewInject(R.id.zhushi)
    private TextView zhushi;

    private final int FINISH = 7;
    private Intent intent_BloodGlucose = null;
    private final int ONE = 1, TWO = 2, THREE = 3, FOUR = 4;

    /**
     * Read from the "deviceType" extra, defaulting to 0; it picks the waiting image and is passed
     * to the Bluetooth session.
     */
    int deviceType;
    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.layout_yukang);
        x.view().inject(this);
        // Keeps the display on while this window is visible, so the screen does not sleep while
        // waiting for a reading.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        rl_back.setOnClickListener(this);
        ibtn_back.setOnClickListener(this);
        tv_back.setOnClickListener(this);

        // The version code is shown in its own colour ahead of the waiting message, rendered
        // through Html.fromHtml.
        String sugarData = "<font color=#ff0066>v" + LocalUtils.getCurrentVersionCode(this) + "</font>" +
                "<font color=#888E94>正在获取蓝牙数据，请稍后……" + "</font>";
        tvSugarData.setText(Html.fromHtml(sugarData));

        BlueDeviceBean blueDeviceBean = NativeMethodUtils.findBlueDevice(3);
        String deviceNumber = "";
        // With no paired device record, deviceNumber stays empty and the label shows only its
        // prefix.
        if (blueDeviceBean != null) {
            // Colons are stripped from the address, e.g. "AA:BB:CC:DD:EE:FF" becomes
            // "AABBCCDDEEFF".
            deviceNumber = blueDeviceBean.address.replace(":", "");
        }
        zhushi.setText("配对设备：" + deviceNumber + "\n"+NativeMethodUtils.getNotes(3));
        btnRight.setVisibility(View.GONE);


        // The patient header is filled only when the intent carries a "patient" extra; otherwise
        // tv_patientNum keeps its layout content.
        if (getIntent().hasExtra("patient")) {
            String sex = getIntent().getStringExtra("sexP");//2女，其余男
            String age = getIntent().getStringExtra("ageP");
            String bedNumber = getIntent().getStringExtra("bednumberP");
            String inHosNumber = getIntent().getStringExtra("inhosnumberP");
            String color; //颜色
            String sexStr;  //性别符号
            if (sex.equals("2")) {
                color = "#F14794";
                sexStr = "♀";
            } else {
                color = "#467AB8";
                sexStr = "♂";
            }

            // The sex symbol and age share one coloured font tag, so both take the colour chosen
            // above.
            sexStr = "<font color='" + color + "'>" + sexStr + StringUtils.getString(age) + "</font>";

            // Non-breaking space entities keep visible gaps between bed number, sex/age and
            // admission number once the text is rendered as HTML.
            String text = StringUtils.getString(bedNumber) + "床&nbsp;&nbsp;"
                    + sexStr + "&nbsp;&nbsp;"
                    + StringUtils.getString(inHosNumber);

            TextView tv_patientNum = (TextView) findViewById(R.id.tv_patientNum);
            tv_patientNum.setText(Html.fromHtml(text));
            LocalUtils.write(TAG, "蓝牙传输页面患者信息:" + StringUtils.getString(bedNumber) + "床,"
                    + getIntent().getStringExtra("userName") + ",住院号:" + StringUtils.getString(inHosNumber));
            LocalUtils.write(TAG, "apk版本号:" + LocalUtils.getCurrentVersionCode(this));
        }

        //姓名
        String userName = getIntent().getStringExtra("userName");
        // TextUtils.isEmpty treats null and "" alike, so a missing name falls back to the plain
        // label.
        String patientName = TextUtils.isEmpty(userName) ? "数据采集" : "数据采集-" + userName;
        tvTitleName.setText(patientName);

        deviceType = getIntent().getIntExtra("deviceType", 0);

        showAnimation();
        startService();
    }

    private void startService() {
        // Passed to setWaitTime; getWaitTime then supplies the first value in tv_waiting, which
        // later "waiting" callbacks replace.
        int receiveOverTime = 30;
        int sendOrderInterval = 100;

        // Kept in a field so onDestroy can release the session.
        baseBluetooth = new BaseBluetoothNew(this, this);
        baseBluetooth.setWaitTime(receiveOverTime);
        baseBluetooth.setDelayed(sendOrderInterval);
        baseBluetooth.setParam(BluetoothDeviceManager.lanyaType[2]);
        baseBluetooth.setShowToast(true);

        baseBluetooth.startService(OrderUtils.jiakang_UUID, deviceType);

        tv_waiting.setText("" + baseBluetooth.getWaitTime());
    }

    BaseBluetoothNew baseBluetooth;


    private void showAnimation() {
        // Thermometer and blood-pressure types show a static image; any other type gets the
        // animated drawable.
        if (deviceType == BluetoothDeviceManager.tiwenyi) {
            ivGetData.setImageResource(R.mipmap.bluetooth_img);
        } else if (deviceType == BluetoothDeviceManager.xueyayi) {
            ivGetData.setImageResource(R.mipmap.bluetooth_img);
        } else {
            ivGetData.setImageResource(R.drawable.ble_sugar_taidoc);
            // The cast holds only while this drawable resource is an AnimationDrawable; any other
            // type throws ClassCastException here.
            final AnimationDrawable bluetoothAnimation = (AnimationDrawable) ivGetData.getDrawable();
            // A background thread waits 200 ms, then post runs start on the view's UI thread,
            // since views may only be touched there.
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

    @Override
    public void onClick(View v) {
        // All three back controls finish without setResult, so the caller receives the default
        // cancelled result.
        switch (v.getId()) {
            case R.id.rl_back:
            case R.id.ibtn_back:
            case R.id.tv_back:
                finish();
                break;
        }
    }

    /**
     * Built as a field initializer, so it binds to the looper of the thread that constructs the
     * activity, letting handleMessage touch views even when onBackData is called from another
     * thread.
     */
    Handler sendHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // obj is always the String payload placed by onBackData.
            String message = (String) msg.obj;
            int what = msg.what;
            switch (what) {
                case ONE:
                    // Two known failure texts are replaced by a fixed prompt to wait for
                    // reconnection; any other text is shown as received.
                    if (message.contains("报133错误")) {
                        ToastUtil.showToast(AddTiWenByJiaKangNew.this, "蓝牙异常，等待\"连接成功\"后重新测量！", ONE);
                    } else if (message.contains("传输异常，正在重新连接")) {
                        ToastUtil.showToast(AddTiWenByJiaKangNew.this, "传输异常，等待\"连接成功\"后重新测量！", ONE);
                    } else {
                        ToastUtil.showToast(AddTiWenByJiaKangNew.this, message, 0);
                    }
                    break;

                case TWO:
                    tv_waiting.setText(message);
                    break;

                case THREE:
                    parseData(message);
                    break;
            }
        }
    };


    @Override
    public Object onBackData(Object object) {
        // Expects "key#payload"; e.g. "waiting#25" posts what TWO with obj "25", and tv_waiting
        // then shows 25. Only split[1] is kept, so text after a second '#' is dropped.
        String str = (String) object;
        Log.d("bluetoothConnect", str);

        String[] split = str.split("#");
        String back = split[0];
        Message message = sendHandler.obtainMessage();
        if (split.length > 1) {
            message.obj = split[1];
            switch (back) {
                case "waiting":
                    message.what = TWO;
                    sendHandler.sendMessage(message);
                    break;
                case "makeText":
                    message.what = ONE;
                    sendHandler.sendMessage(message);
                    break;
                case "parseData":
                    message.what = THREE;
                    sendHandler.sendMessage(message);
                    break;
                // Acknowledged but ignored on this screen.
                case "sendOrder":
                    break;
                // finish is called directly here rather than through sendHandler.
                case "finish":
                    finish();
                    break;
            }
        } else if (split.length == 1) {
            switch (back) {
                case "finish":
                    finish();
                    break;
            }
        }
        // The return value is always an empty string.
        return "";
    }


    private void parseData(String result) {
        try {
            // Chunks may split a frame, so they are joined across calls.
            blueStr = blueStr + result;
            // Past 200 characters only the last 100 are kept, which bounds the buffer but can cut
            // a partial frame.
            if (blueStr.length() > 200) {
                blueStr = blueStr.substring(blueStr.length() - 100, blueStr.length());
                Log.d(TAG, "连接字符串：" + StringUtils.getString(blueStr));
            }
            // lastIndexOf makes the most recent marker win, and the six characters after it are
            // taken. If fewer than six follow, substring throws, the catch logs it and blueStr is
            // kept, so the next chunk can complete the frame.
            if (blueStr.contains("af6a725a") && blueStr.length() >= 16) {
                String tiwenyuan = blueStr.substring(blueStr.lastIndexOf("af6a725a") + 8, blueStr.lastIndexOf("af6a725a") + 14);
                Log.d(TAG, "体温源：" + StringUtils.getString(tiwenyuan));
                if (tiwenyuan.length() >= 6) {
                    LocalUtils.write(TAG, tiwenyuan);
                    blueStr = "";
                    // The first four hex digits become an integer whose decimal digits are split
                    // as two digits and one tenth, e.g. "0170" is 368, giving "36.8". Digits past
                    // the third are ignored, e.g. 1000 gives "10.0", and a value with fewer than
                    // three digits makes substring throw into the catch.
                    int num = Integer.parseInt(tiwenyuan.substring(0, 4), 16);
                    String string = num + "";
                    String pointLeft = string.substring(0, 2);  //小数点左边
                    String pointRight = string.substring(2, 3); //小数点右边
                    int state = Integer.parseInt(tiwenyuan.substring(4, 6), 16);
                    Intent intent = new Intent();
                    intent.putExtra("result", pointLeft + "." + pointRight);
                    Log.d(TAG, "体温：" + "num:" + num + ";pointLeft:" + pointLeft + ";pointRight:" + pointRight);
                    LocalUtils.write(TAG, "体温：" + "num:" + num + ";pointLeft:" + pointLeft + ";pointRight:" + pointRight);
                    // The result code is 200, not RESULT_OK, so the caller must test for 200.
                    setResult(200, intent);
                    finish();
                }
            }

        } catch (Exception e) {
            LogUtil.d(TAG, "Exception");
            LocalUtils.write(TAG, e);
        }
    }

    /**
     * Cleared only after a reading is parsed, so unparsed chunks persist between calls.
     */
    String blueStr = "";

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when startService never ran, e.g. if initView threw before reaching it.
        if (baseBluetooth != null) {
            baseBluetooth.onDestroy();
        }
    }
}
