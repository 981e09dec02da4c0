/*
 * Collects one temperature reading over Bluetooth and returns it to the calling screen. initView
 * builds the header from intent extras, picks an image for the device type and hands connection
 * work to a BaseBluetoothJiaKang helper. The helper reports back through onBackData with
 * "id#payload" strings, which become Messages on sendHandler so toasts, the countdown and parsing
 * all run from that handler. parseData buffers hex text until the reading after a "fefd" marker is
 * complete, then sets result code 200 with the value and finishes; onDestroy releases the helper.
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

public class AddTiWenByYouRuiEn2Activity extends BaseActivity implements View.OnClickListener {
    String TAG = "bluetoothConnect";
    @ViewInject(R.id.tv_title_name)
    private TextView tvTitleName;
    @ViewInject(R.id.btn_right)
    private Button btnRight;
    @ViewInject(R.id.ibtn_back)
    private ImageButton ibtn_back;
    @ViewInject(R.id.rl_back)
    private RelativeLayout rl_back;
    @ViewInject(R.id.tv_back)
    private TextView tv_back;
    @ViewInject(R.id.iv_get_data)
    private ImageView ivGetData;
    @ViewInject(R.id.tv_sugar_data)
    private TextView tvSugarData;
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

    @ViewInject(R.id.tv_sugar_data_get)
    private TextView tv_sugar_data_get;
    @ViewInject(R.id.zhushi)
    private TextView zhushi;
    @ViewInject(R.id.tv_waiting)
    private TextView tv_waiting;

    /**
     * Read from the "deviceType" extra, default 0; it picks the image in showAnimation and is
     * passed to the helper's startService.
     */
    private int deviceType;
    private final int FINISH = 7;
    private Intent intent_BloodGlucose = null;
    /**
     * Message codes for sendHandler: ONE shows a toast, TWO updates the countdown text, THREE
     * feeds a data chunk to parseData.
     */
    private final int ONE = 1;
    private final int TWO = 2;
    private final int THREE = 3;
    private final int FOUR = 4;

    /**
     * Created in startService, so it stays null until initView gets that far; onDestroy checks for
     * this.
     */
    private BaseBluetoothJiaKang baseBluetooth;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.layout_yukang);
        x.view().inject(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        rl_back.setOnClickListener(this);
        ibtn_back.setOnClickListener(this);
        tv_back.setOnClickListener(this);
        // Version code in one colour followed by the waiting text, rendered as styled text through
        // Html.fromHtml.
        String version = "<font color=#ff0066>v" + LocalUtils.getCurrentVersionCode(this) + "</font>" +
                "<font color=#888E94>正在获取蓝牙数据，请稍后……</font>";
        tvSugarData.setText(Html.fromHtml(version));
        BlueDeviceBean blueDeviceBean = NativeMethodUtils.findBlueDevice(3);
        String ss = "";
        if (blueDeviceBean != null) {
            // Colons are stripped from the address, e.g. "AA:BB:CC" is shown as "AABBCC"; this
            // line appears only when a paired device record exists, while the notes are always
            // appended.
            ss = "配对设备：" + blueDeviceBean.address.replace(":", "") + "\n";
        }
        ss = ss + NativeMethodUtils.getNotes(3);
        zhushi.setText(ss);
        btnRight.setVisibility(View.GONE);
        // The patient header and its log lines are built only when the "patient" extra is present.
        if (getIntent().hasExtra("patient")) {
            String sexP = getIntent().getStringExtra("sexP");
            String ageP = getIntent().getStringExtra("ageP");
            String bednumberP = getIntent().getStringExtra("bednumberP");
            String inhosnumberP = getIntent().getStringExtra("inhosnumberP");
            String color;
            String sexName;
            // "2" selects the ♀ symbol in pink; any other value selects ♂ in blue.
            if (sexP.equals("2")) {
                color = "#F14794";
                sexName = "♀";
            } else {
                color = "#467AB8";
                sexName = "♂";
            }
            // E.g. bed "12", age "45", number "A1" renders as "12床  ♂45  A1", with the symbol and
            // age coloured and &nbsp; giving the gaps.
            String patient =
                    StringUtils.getString(bednumberP) + "床&nbsp;&nbsp;"
                            + "<font color='" + color + "'>" + sexName + StringUtils.getString(ageP) + "</font>&nbsp;&nbsp;" + StringUtils.getString(inhosnumberP);

            ((TextView) findViewById(R.id.tv_patientNum)).setText(Html.fromHtml(patient));

            LocalUtils.write(TAG, "蓝牙传输页面患者信息:" + StringUtils.getString(bednumberP)
                    + "床," + getIntent().getStringExtra("userName") + "," + "住院号:" + StringUtils.getString(inhosnumberP));
            LocalUtils.write(TAG, "apk版本号:" + LocalUtils.getCurrentVersionCode(this));
        }
        String userNameT = getIntent().getStringExtra("userName");
        String titleN;
        // A missing or empty userName leaves the title as the plain label without a suffix.
        if (TextUtils.isEmpty(userNameT)) {
            titleN = "数据采集";
        } else {
            titleN = "数据采集" + "-" + userNameT;
        }
        tvTitleName.setText(titleN);

        deviceType = getIntent().getIntExtra("deviceType", 0);
        // deviceType must be read before showAnimation, because it decides which image is set.
        showAnimation();

        startService();
    }

    private void startService() {
        baseBluetooth = new BaseBluetoothJiaKang(this, this);
        // This wait time is also the value first shown in tv_waiting below, until "waiting"
        // messages overwrite it.
        baseBluetooth.setWaitTime(30);
        baseBluetooth.setDelayed(100);
        baseBluetooth.setRequestJudgeDelayedTime(4000);
        baseBluetooth.setRequestOpenBlueToothDelayedTime(15000);//15秒判断下是否打开蓝牙
        // 50000 * 3 = 150000, in the same unit as the 15000 above.
        baseBluetooth.setRequestIsGetDateDelayedTime(50000 * 3);
        baseBluetooth.setShowToast(true);
        baseBluetooth.setContextHelpDialog(this);
        // From here the helper drives the connection and delivers everything through onBackData.
        baseBluetooth.startService(OrderUtils.youruien_UUID, deviceType);
        tv_waiting.setText("" + baseBluetooth.getWaitTime());
    }

    private void showAnimation() {
        // Types 2 and 3 show a static image. Any other value uses the animated drawable, started
        // 200 ms later, posted to the UI thread from a separate thread.
        if (deviceType == BluetoothDeviceManager.tiwenyi) {
            ivGetData.setImageResource(R.mipmap.bluetooth_img);
        } else if (deviceType == BluetoothDeviceManager.xueyayi) {
            ivGetData.setImageResource(R.mipmap.bluetooth_img);
        } else {
            ivGetData.setImageResource(R.drawable.ble_sugar_taidoc);
            // The cast relies on ble_sugar_taidoc being an animation drawable; any other resource
            // here would throw ClassCastException.
            final AnimationDrawable bluetoothAnimation = (AnimationDrawable) ivGetData.getDrawable();
            new Thread() {
                @Override
                public void run() {
                    // The delay runs off the UI thread so the screen is not blocked, and post
                    // brings the start call back onto the view's thread.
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
        // All three back controls close the screen without setting a result.
        switch (v.getId()) {
            case R.id.ibtn_back:
            case R.id.rl_back:
            case R.id.tv_back:
                finish();
                break;
        }
    }

    @Override
    public Object onBackData(Object obj) {
        String ss = (String) obj;
        Log.d("bluetoothConnect", ss);
        // E.g. "waiting#29" gives id "waiting" and payload "29", sent as TWO; only the first two
        // parts are used, so text after a second '#' is ignored, and "sendOrder" messages are
        // dropped.
        String[] mags = ss.split("#");
        String idd = mags[0];
        Message message = sendHandler.obtainMessage();
        if (mags.length > 1) {
            message.obj = mags[1];
            switch (idd) {
                case "waiting"://倒计时
                    message.what = TWO;
                    sendHandler.sendMessage(message);
                    break;
                case "makeText":
                    message.what = ONE;
                    sendHandler.sendMessage(message);
                    break;
                case "sendOrder":
                    break;
                case "parseData":
                    message.what = THREE;
                    sendHandler.sendMessage(message);
                    break;
                case "finish":
                    finish();
                    break;
                default:
                    break;
            }
        } else if (mags.length == 1) {
            switch (idd) {
                case "finish":
                    finish();
                    break;
            }
        }
        // The return value is always an empty string.
        return "";
    }

    private Handler sendHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drops messages that arrive after finish, such as chunks following an accepted
            // reading.
            if (isFinishing()) {
                return;
            }
            String data = (String) msg.obj;
            switch (msg.what) {
                case ONE:
                    // Two known error texts are replaced with fixed advice to wait for a
                    // reconnect; any other text is shown unchanged.
                    if (data.contains("报133错误")) {
                        ToastUtil.showToast(AddTiWenByYouRuiEn2Activity.this, "蓝牙异常，等待\"连接成功\"后重新测量！", ONE);
                        break;
                    }
                    if (data.contains("传输异常，正在重新连接")) {
                        ToastUtil.showToast(AddTiWenByYouRuiEn2Activity.this, "传输异常，等待\"连接成功\"后重新测量！", ONE);
                        break;
                    }
                    ToastUtil.showToast(AddTiWenByYouRuiEn2Activity.this, data, 0);
                    break;
                case TWO:
                    tv_waiting.setText(data);
                    break;
                case THREE:
                    parseData(data);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Collects data chunks across calls until a full reading is found; it is cleared only after a
     * reading is taken.
     */
    String blueStr = "";

    private void parseData(String data) {
        try {
            blueStr += data;
            // Once the buffer passes 200 chars only the last 100 are kept, which bounds its size
            // while keeping any recent marker.
            if (blueStr.length() > 200) {
                blueStr = blueStr.substring(blueStr.length() - 100, blueStr.length());
                Log.d(TAG, "连接字符串：" + StringUtils.getString(blueStr));
            }
            if (!blueStr.contains("fefd")) {
                return;
            }
            if (blueStr.length() < 16) return;
            // Takes the 8 chars after the last "fefd"; if fewer than 8 follow, substring throws,
            // the catch below logs it, and the buffer is kept so a later chunk can complete it.
            data = blueStr.substring(blueStr.lastIndexOf("fefd") + 4, blueStr.lastIndexOf("fefd") + 12);
            Log.d(TAG, "体温源：" + StringUtils.getString(data));
            if (data.length() < 8) {
                return;
            }
            LocalUtils.write(TAG, data);
            blueStr = "";
            // Worked example: payload "0101016e" gives cc "01", TH 0x01 = 1 and TL 0x6e = 110, so
            // the result is (1 * 256 + 110) / 10 = 36.6.
            String cc = data.substring(2, 4);
            int TH = Integer.parseInt(data.substring(4, 6), 16);
            int TL = Integer.parseInt(data.substring(6, 8), 16);

            double result = ((double) (TH * 256 + TL)) / 10d;
            Intent intent_result = new Intent();
            // The extra holds the formatted value, then "#", then cc, so the caller receives both
            // the reading and that code.
            intent_result.putExtra("result", StringUtils.changeNumberTypeFLOOR(result, 1) + "#" + cc);
            Log.d(TAG, "体温：" + "leixing:" + cc + ";TH:" + TH + ";TL:" + TL + ";jieguo=" + result);
            LocalUtils.write(TAG, "体温：" + "leixing:" + cc + ";TH:" + TH + ";TL:" + TL + ";jieguo=" + result);
            // Result code 200 together with the "result" extra is what the caller receives; finish
            // then closes the screen.
            setResult(200, intent_result);
            finish();
        } catch (Exception e) {
            LogUtil.d(TAG, "Exception");
            LocalUtils.write(TAG, e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the helper's work with the screen; the null check covers a destroy before
        // startService ran.
        if (baseBluetooth != null) {
            baseBluetooth.onDestroy();
        }
    }
}
