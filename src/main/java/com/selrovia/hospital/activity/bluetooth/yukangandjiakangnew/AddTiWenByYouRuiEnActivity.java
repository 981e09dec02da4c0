/*
 * Collects one body-temperature reading from a Bluetooth device and hands it back to the calling
 * screen through setResult. initView builds the header from the paired-device record and the
 * patient extras, starts the device image, and then calls startService. startService either reuses
 * or rebuilds the connection object that is kept in the static
 * TemperatureTestActivity.baseBluetooth field and shared across screens. That object reports back
 * through onBackData as "tag#payload" strings, which are forwarded to sendHandler to show toasts,
 * update the countdown or parse hex. Parsing buffers fragments in blueStr until a full frame
 * arrives, returns the temperature with result code 200, and finishes.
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
import android.widget.Toast;

import com.selrovia.hospital.R;
import com.selrovia.hospital.activity.BaseActivity;
import com.selrovia.hospital.activity.TemperatureTestActivity;
import com.selrovia.hospital.activity.bluetooth.jiakang.BaseBluetoothJiaKang;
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

public class AddTiWenByYouRuiEnActivity extends BaseActivity implements View.OnClickListener {
    String TAG = "bluetoothConnect";
    @ViewInject(R.id.ibtn_back)
    private ImageButton ibtn_back;
    @ViewInject(R.id.rl_back)
    private RelativeLayout rl_back;//返回
    @ViewInject(R.id.tv_back)
    private TextView tv_back;//返回
    @ViewInject(R.id.tv_title_name)
    private TextView tvTitleName;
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
    @ViewInject(R.id.btn_right)
    private Button btnRight;
    @ViewInject(R.id.tv_sugar_data)
    private TextView tvSugarData;
    @ViewInject(R.id.tv_sugar_data_get)
    private TextView tv_sugar_data_get;
    @ViewInject(R.id.tv_waiting)
    private TextView tv_waiting;
    @ViewInject(R.id.zhushi)
    private TextView zhushi;

    private final int FINISH = 7;//完成
    private Intent intent_BloodGlucose = null;
    int deviceType;
    /**
     * The message codes here must match both the what values set in onBackData and the cases in
     * sendHandler.handleMessage.
     */
    private final int ONE = 1;//Toast
    private final int TWO = 2;//等待时间
    private final int THREE = 3;//解析数据
    private final int FOUR = 4;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.layout_yukang);
        x.view().inject(this);
        // Keeps the display on so the screen does not turn off while waiting for the device.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//屏幕常亮
        //设置返回键以及返回键的点击事件
        rl_back.setOnClickListener(this);
        ibtn_back.setOnClickListener(this);
        tv_back.setOnClickListener(this);
        // The version code is shown in red ahead of the grey waiting text in a single HTML string.
        tvSugarData.setText(Html.fromHtml("<font color=#ff0066>v" + LocalUtils.getCurrentVersionCode(this) + "</font>"
                + "<font color=#888E94>正在获取蓝牙数据，请稍后……</font>"));
        BlueDeviceBean design_SugarBlueDeviceBean = NativeMethodUtils.findBlueDevice(3);
        String deviceNum = "";
        // When a paired record is found, its address is shown with the colons removed; with no
        // record only the notes are shown.
        if (design_SugarBlueDeviceBean != null) {//判断对码是否为空
            deviceNum = "配对设备：" + design_SugarBlueDeviceBean.address.replace(":", "") + "\n";
        }
        zhushi.setText(deviceNum+NativeMethodUtils.getNotes(3));//获取注释以及患者信息
        btnRight.setVisibility(View.GONE);
        if (getIntent().hasExtra("patient")) {
            String sexP = getIntent().getStringExtra("sexP");//获取患者的性别
            String ageP = getIntent().getStringExtra("ageP");//获取患者的年龄
            String bednumberP = getIntent().getStringExtra("bednumberP");//获取患者的床号
            String inhosnumberP = getIntent().getStringExtra("inhosnumberP");
            // Only the value "2" selects the pink colour and ♀; any other value gives blue and ♂.
            String colorStr = sexP.equals("2") ? "#F14794" : "#467AB8";
            String genderStr = sexP.equals("2") ? "♀" : "♂";
            // The result is HTML: bed number followed by "床", then the coloured gender symbol and
            // age, then the inpatient number, with &nbsp; pairs as separators.
            String patientInfoStr = StringUtils.getString(bednumberP) + "床&nbsp;&nbsp;<font color='" + colorStr + "'>" + genderStr + StringUtils.getString(ageP) + "</font>&nbsp;&nbsp;"
                    + StringUtils.getString(inhosnumberP);
            TextView tv_patientNum = ((TextView) findViewById(R.id.tv_patientNum));
            tv_patientNum.setText(Html.fromHtml(patientInfoStr));
            LocalUtils.write(TAG, "蓝牙传输页面患者信息:" + StringUtils.getString(bednumberP) + "床," + getIntent().getStringExtra("userName")
                    + ",住院号:" + StringUtils.getString(inhosnumberP));
            LocalUtils.write(TAG, "apk版本号:"+LocalUtils.getCurrentVersionCode(this));
        }
        //设置头部显示患者姓名信息
        String userNameP = getIntent().getStringExtra("userName");//获取患者的姓名
        tvTitleName.setText(TextUtils.isEmpty(userNameP) ? "数据采集" : "数据采集-" + userNameP);
        // Falls back to 0 when the extra is missing. The value picks the image in showAnimation
        // and is passed to the connection in startService.
        deviceType = getIntent().getIntExtra("deviceType", 0);//蓝牙设备唯一标示
        showAnimation();//显示和播放蓝牙连接的图片
        startService();//开启蓝牙连接测量
    }

    private void startService() {
        // An existing connection is reused only when it is both connected and already receiving
        // data. Otherwise the old one is released and a new one is built, replacing the shared
        // static instance.
        if (TemperatureTestActivity.baseBluetooth != null && TemperatureTestActivity.baseBluetooth.isConnectSuccess && TemperatureTestActivity.baseBluetooth.isGetDate) {
            // A reused connection will not report its connection again, so the "连接成功" toast is
            // posted here directly through the ONE path.
            Message msg = sendHandler.obtainMessage();//测试过程中数据传递
            msg.what = ONE;//改变handler
            msg.obj = "连接成功";//设置初始值
            sendHandler.sendMessage(msg); //向Handler发送消息
            // Toasts, help dialogs and data callbacks are redirected to this activity so they
            // reach the screen now being shown.
            TemperatureTestActivity.baseBluetooth.setShowToast(true);//设置提示信息
            TemperatureTestActivity.baseBluetooth.setContextHelpDialog(this);//设置提示的上下文
            TemperatureTestActivity.baseBluetooth.setOnBackInterface(this);//设置回调的对象
            TemperatureTestActivity.baseBluetooth.showTime();//显示时间
            tv_waiting.setText(TemperatureTestActivity.baseBluetooth.getWaitTime() + "");//设置
        } else {
            // Shuts down the previous instance before the static field is overwritten, so two
            // connections are never left open.
            TemperatureTestActivity.closeBluetooth();
            TemperatureTestActivity.baseBluetooth = new BaseBluetoothJiaKang(TemperatureTestActivity.baseBluetooth_context, this);
            // The wait time set here is the value shown in tv_waiting at first. After that,
            // "waiting" callbacks update the display.
            TemperatureTestActivity.baseBluetooth.setWaitTime(30);//设置蓝牙的时间
            TemperatureTestActivity.baseBluetooth.setDelayed(100);//设置延迟的时间
            TemperatureTestActivity.baseBluetooth.setRequestJudgeDelayedTime(4000);//设置连接排队和被连接的时间
            TemperatureTestActivity.baseBluetooth.setRequestOpenBlueToothDelayedTime(15000);//设置连接开启连接的时间
            TemperatureTestActivity.baseBluetooth.setRequestIsGetDateDelayedTime(150000);//设置连接获取数据的时间
            TemperatureTestActivity.baseBluetooth.setShowToast(true);//设置是否需要Toast
            TemperatureTestActivity.baseBluetooth.setContextHelpDialog(this);//设置context
            // Connects with the UUID from OrderUtils.youruien_UUID. Data arrives later through
            // onBackData because `this` was passed to the constructor.
            TemperatureTestActivity.baseBluetooth.startService(OrderUtils.youruien_UUID, deviceType);//开启连接蓝牙的服务
            tv_waiting.setText(TemperatureTestActivity.baseBluetooth.getWaitTime() + "");//设置文字
        }
    }

    /**
     * 显示动画
     */
    private void showAnimation() {
        // Only the third branch casts the drawable. That resource must therefore be an
        // AnimationDrawable, or the cast throws.
        if (deviceType == BluetoothDeviceManager.tiwenyi) {
            ivGetData.setImageResource(R.mipmap.bluetooth_img);
        } else if (deviceType == BluetoothDeviceManager.xueyayi) {
            ivGetData.setImageResource(R.mipmap.bluetooth_img);
        } else {
            ivGetData.setImageResource(R.drawable.ble_sugar_taidoc);
            final AnimationDrawable bluetoothAnimation = (AnimationDrawable) ivGetData.getDrawable();
            // The animation is posted to the UI thread from a separate thread after a 200 ms pause
            // rather than started directly inside initView.
            new Thread() {
                @Override
                public void run() {
                    // The 200 ms pause runs on the worker thread, so the UI thread is not blocked.
                    // The start call itself is then posted back to the view's thread.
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
        // All three back controls close the page without setting a result.
        switch (v.getId()) {
            case R.id.ibtn_back:
            case R.id.rl_back:
            case R.id.tv_back:
                finish();
                break;
        }
    }


    @Override
    public Object onBackData(Object data) {
        // Expects strings such as "waiting#25" or "parseData#fefd…". Only the part after the first
        // "#" is used, so anything after a second "#" is dropped.
        String blueToothData = (String) data;
        Log.d("bluetoothConnect", blueToothData);
        String[] dataTemp = blueToothData.split("#");
        // Work is routed through sendHandler, which is created with the no-argument Handler
        // constructor during activity construction. UI updates and parsing therefore run on the
        // main thread.
        Message msg = sendHandler.obtainMessage();//测试过程中数据传递
        if (dataTemp.length > 1) {
            msg.obj = dataTemp[1];//设置数据
            switch (dataTemp[0]) {
                case "waiting":
                    msg.what = TWO;//改变handler
                    sendHandler.sendMessage(msg); //向Handler发送消息
                    break;
                case "makeText":
                    msg.what = ONE;//改变handler
                    sendHandler.sendMessage(msg); //向Handler发送消息
                    break;
                // "sendOrder" and any unknown tag are ignored. "finish" closes the page directly,
                // whether or not a payload follows.
                case "sendOrder":
                    break;
                case "finish":
                    finish();//关闭当前页面
                    break;
                case "parseData":
                    msg.what = THREE;//改变handler
                    sendHandler.sendMessage(msg); //向Handler发送消息
                    break;
            }
        } else {
            switch (dataTemp[0]) {
                case "finish":
                    finish();//关闭当前页面
                    break;
            }
        }
        // The returned value is always an empty string.
        return "";
    }

    /**
     * Holds hex text across several THREE messages until a complete frame can be cut out of it. It
     * is cleared once a frame has been taken.
     */
    String blueStr = "";

    /**
     * 解析蓝牙体温数据并返回结果
     *
     * @param obj 蓝牙数据
     */
    private void parseData(Object obj) {
        try {
            blueStr += (String) obj;//加上原来的数据
            // Caps the buffer. For example, a 210-character buffer keeps only its last 100
            // characters (indexes 110–209), so an old partial frame cannot grow without limit.
            if(blueStr.length()>200){
                blueStr = blueStr.substring(blueStr.length()-100,blueStr.length());
                Log.d(TAG, "连接字符串：" + StringUtils.getString(blueStr));
            }
            String temperData = "";//体温源数据
            int TH = 0;//体温高数据
            int TL = 0;//体温低数据
            String leixing = "";//体温标识
            // The check for the "fefd" marker is case-sensitive. lastIndexOf picks the newest
            // frame when the buffer holds several.
            if (blueStr.contains("fefd") && blueStr.length() >= 16) {//判断数据的合法性
                int start = blueStr.lastIndexOf("fefd");//获取数据的拼接位置
                // If fewer than 8 characters follow the marker, substring throws. The outer catch
                // logs it and leaves blueStr intact, so the next fragment can complete the frame.
                temperData = blueStr.substring(start + 4, start + 12);//获取真正的数据
                Log.d(TAG, "体温源：" + StringUtils.getString(temperData));
                if (temperData.length() < 8) {//判断字符串的长度
                    return;
                }
                LocalUtils.write(TAG, temperData);
                blueStr = "";
                // The frame's second byte is passed back unchanged as the type code. The third and
                // fourth bytes are the high and low halves of the reading.
                leixing = temperData.substring(2, 4);
                TH = Integer.parseInt(temperData.substring(4, 6), 16);//切割字符串并转换为十进制
                TL = Integer.parseInt(temperData.substring(6, 8), 16);//切割字符串并转换为十进制
            } else {
                return;
            }
            // Worked example: a frame ending in "016d" gives TH = 1 and TL = 109, so (1*256 + 109)
            // / 10.0 = 36.5.
            double jieguo = (TH * 256 + TL) / 10.0;//获取结果
            try {
                Intent resultIntent = new Intent();
                // The result string is the formatted value, then "#", then the two-character type
                // code.
                resultIntent.putExtra("result", StringUtils.changeNumberTypeFLOOR(jieguo, 1) + "#" + leixing);
                Log.d(TAG, "体温：" + "leixing:" + leixing + ";TH:" + TH + ";TL:" + TL + ";jieguo=" + jieguo);
                LocalUtils.write(TAG, "体温：" + "leixing:" + leixing + ";TH:" + TH + ";TL:" + TL + ";jieguo=" + jieguo);
                // The caller must check for result code 200 (2 * 100) to read the "result" extra.
                AddTiWenByYouRuiEnActivity.this.setResult(2 * 100, resultIntent);//用setResult返回数据
                finish();
            } catch (Exception e) {
                LogUtil.d(TAG, "Exception");
                LocalUtils.write(TAG, e);
            }
        } catch (Exception e) {
            LogUtil.d(TAG, "Exception");
            LocalUtils.write(TAG, e);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //蓝牙未连接成功时释放连接
        if (TemperatureTestActivity.baseBluetooth != null && !TemperatureTestActivity.baseBluetooth.isConnectSuccess) {
            TemperatureTestActivity.baseBluetooth.onDestroy();
        }
    }

    // 全局区域Handler
    Handler sendHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Messages still queued after finish(), such as a second frame following a successful
            // parse, are dropped, so setResult and finish run only once.
            if (isFinishing()) return;//页面关闭后不再处理
            String res = (String) msg.obj;
            switch (msg.what) {
                case ONE://Toast
                    // The two known connection-error texts are replaced by a long toast telling
                    // the user to wait for "连接成功". Any other text is shown as-is, and the duration
                    // 0 equals Toast.LENGTH_SHORT.
                    if (res.contains("报133错误")) {
                        ToastUtil.showToast(AddTiWenByYouRuiEnActivity.this, "蓝牙异常，等待\"连接成功\"后重新测量！", Toast.LENGTH_LONG);
                    }else if(res.contains("传输异常，正在重新连接")){
                        ToastUtil.showToast(AddTiWenByYouRuiEnActivity.this, "传输异常，等待\"连接成功\"后重新测量！", Toast.LENGTH_LONG);
                    } else {
                        ToastUtil.showToast(AddTiWenByYouRuiEnActivity.this, res, 0);
                    }
                    break;
                case TWO://等待时间
                    tv_waiting.setText(res);
                    break;
                case THREE://解析数据
                    // Only THREE messages carry hex data. The raw payload is passed on and is
                    // appended to blueStr inside parseData.
                    parseData(msg.obj);
                    break;
            }
        }
    };
}
