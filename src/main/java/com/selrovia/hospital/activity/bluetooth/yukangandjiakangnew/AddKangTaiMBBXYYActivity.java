/*
 * Runs a data-capture screen that connects to a Bluetooth device through BaseBluetoothNew and
 * returns three measured values to the calling screen. The screen shows the paired device and
 * patient details, then starts the connection at the end of initView. The connection object
 * reports back through onBackData as "key#payload" strings, which either update the UI, schedule a
 * command write on sendHandler, or feed hex text into parseData. parseData collects that text in
 * the shared blueStr buffer. When an acknowledgment marker arrives it schedules the second
 * command, and when a result frame is complete it decodes the values, sets the activity result and
 * finishes.
 */
package com.selrovia.hospital.activity.bluetooth.yukangandjiakangnew;

import android.annotation.SuppressLint;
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
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.NativeMethodUtils;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.ToastShow;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AddKangTaiMBBXYYActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.iv_get_data)
    private ImageView ivGetData;
    @ViewInject(R.id.ibtn_back)
    private ImageButton ibtn_back;
    @org.xutils.view.annotation.ViewInject(R.id.tv_sugar_data)
    private TextView tvSugarData;

    @org.xutils.view.annotation.ViewInject(R.id.zhushi)
    private TextView zhushi;

    @org.xutils.view.annotation.ViewInject(R.id.rl_back)
    private RelativeLayout rl_back;

    @org.xutils.view.annotation.ViewInject(R.id.tv_back)
    private TextView tv_back;

    @org.xutils.view.annotation.ViewInject(R.id.btn_right)
    private Button btnRight;

    @org.xutils.view.annotation.ViewInject(R.id.tv_sugar_data_get)
    private TextView tv_sugar_data_get;

    @org.xutils.view.annotation.ViewInject(R.id.tv_title_name)
    private TextView tvTitleName;

    @org.xutils.view.annotation.ViewInject(R.id.tv_sugar_data1)
    private TextView tv_sugar_data1;
    @org.xutils.view.annotation.ViewInject(R.id.tv_sugar_data2)
    private TextView tv_sugar_data2;
    @org.xutils.view.annotation.ViewInject(R.id.tv_sugar_data3)
    private TextView tv_sugar_data3;
    @org.xutils.view.annotation.ViewInject(R.id.tv_sugar_data3_1)
    private TextView tv_sugar_data3_1;
    @org.xutils.view.annotation.ViewInject(R.id.tv_sugar_data4)
    private TextView tv_sugar_data4;
    @org.xutils.view.annotation.ViewInject(R.id.tv_sugar_data4_1)
    private TextView tv_sugar_data4_1;
    @org.xutils.view.annotation.ViewInject(R.id.tv_sugar_data5)
    private TextView tv_sugar_data5;
    @org.xutils.view.annotation.ViewInject(R.id.tv_sugar_data6)
    private TextView tv_sugar_data6;

    @org.xutils.view.annotation.ViewInject(R.id.tv_waiting)
    private TextView tv_waiting;

    /**
     * Created only in startService, so it stays null until initView has run; sendHandler,
     * zhongzhiceliang and onDestroy all check for null before using it.
     */
    BaseBluetoothNew baseBluetooth;

    String TAG = "bluetoothConnect";

    /**
     * Type code for "parseData" messages in onBackData, kept apart from the codes 0 to 6 used for
     * the other message keys.
     */
    private final int FINISH = 7;

    private Intent intent_BloodGlucose = null;

    /**
     * Counts "GATT_CONNECTED_133" reports: the first two raise it to 1 and 2, the third calls
     * deviceErr and resets it to 0, so every third report triggers the error path.
     */
    private int countConnect = 0;

    private final int ONE = 1;
    private final int TWO = 2;
    /**
     * Milliseconds, given to baseBluetooth and also used as the delay before each command write on
     * sendHandler.
     */
    private int Delayed = 650;
    /**
     * Read from the launching intent with a default of 0; it selects the stored device and the
     * animation image.
     */
    int deviceType;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.layout_yukang);
        // Injection fills every @ViewInject field, so it must run before any of those views get
        // listeners or text below.
        x.view().inject(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        rl_back.setOnClickListener(this);
        ibtn_back.setOnClickListener(this);
        tv_back.setOnClickListener(this);

        deviceType = getIntent().getIntExtra("deviceType", 0);
        BlueDeviceBean deviceBean = NativeMethodUtils.findBlueDevice(deviceType);
        String address = "";
        String nickname = "";
        // If no device is stored for this type, address and nickname stay empty and the label
        // shows only "-".
        if (deviceBean != null) {
            address = deviceBean.address.replace(":", "");
            nickname = StringUtils.getString(deviceBean.nickName);
        }
        zhushi.setText("配对设备：" + nickname + "-" + address + "\n" + NativeMethodUtils.getNotes(2));
        String content = "<font color=#ff0066>v" + LocalUtils.getCurrentVersionCode(this) + "</font><font color=#888E94>正在获取蓝牙数据，请稍后……</font>";
        tvSugarData.setText(Html.fromHtml(content));
        btnRight.setVisibility(View.GONE);
        // The patient line is built only when a "patient" extra exists; sexP "2" gives the female
        // symbol in pink, and any other value, null included, gives the male symbol in blue.
        if (getIntent().hasExtra("patient")) {
            String sexP = getIntent().getStringExtra("sexP");
            String ageP = getIntent().getStringExtra("ageP");
            String bednumberP = getIntent().getStringExtra("bednumberP");
            String inhosnumberP = getIntent().getStringExtra("inhosnumberP");
            String sex;
            String color;
            if ("2".equals(sexP)) {
                sex = "♀";
                color = "#F14794";
            } else {
                sex = "♂";
                color = "#467AB8";
            }
            // The closing font tag here ends the colour tag opened in content on the next line, so
            // only the symbol and age are coloured.
            String sex_age = sex + StringUtils.getString(ageP) + "</font>&nbsp;&nbsp;";
            content = StringUtils.getString(bednumberP) + "床" + "&nbsp;&nbsp;<font color='" + color + "'>" + sex_age + StringUtils.getString(inhosnumberP);
            TextView tv_patientNum = (TextView) findViewById(R.id.tv_patientNum);
            tv_patientNum.setText(Html.fromHtml(content));

            LocalUtils.write(TAG, "蓝牙传输页面患者信息:" + StringUtils.getString(bednumberP) + "床," +
                    getIntent().getStringExtra("userName") + ",住院号:" + StringUtils.getString(inhosnumberP));
            LocalUtils.write(TAG, "apk版本号:" + LocalUtils.getCurrentVersionCode(this));
        }
        String name = getIntent().getStringExtra("userName");
        String title_name = "数据采集";
        if (!TextUtils.isEmpty(name)) {
            title_name += "-" + name;
        }
        tvTitleName.setText(title_name);
        // The connection starts only after the views and animation are ready, so callbacks into
        // onBackData find every view already injected.
        showAnimation();
        startService();
    }
    private void startService() {
        baseBluetooth = new BaseBluetoothNew(this, this);
        baseBluetooth.setWaitTime(30);
        baseBluetooth.setDelayed(Delayed);
        baseBluetooth.setParam(BluetoothDeviceManager.lanyaType[1]);
        //#kangtai
        baseBluetooth.startService(OrderUtils.kangtai_UUID, deviceType);
    }

    /**
     * The two named device types get a static image; any other type gets a frame animation that is
     * started from a background thread after a 200 ms sleep, posted back to the view's thread so
     * the UI thread is not blocked by the wait.
     */
    private void showAnimation() {
        if (deviceType == BluetoothDeviceManager.tiwenyi) {
            ivGetData.setImageResource(R.mipmap.bluetooth_img);
        } else if (deviceType == BluetoothDeviceManager.xueyayi) {
            ivGetData.setImageResource(R.mipmap.bluetooth_img);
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

    @Override
    public Object onBackData(Object o) {
        String resultData = (String) o;
        Log.d("bluetoothConnect", resultData);
        String[] results = resultData.split("#");
        String string = results[0];
         if (results.length > 1) {
            int type = -1;
            switch (string) {
                case "waiting":
                    type = 1;
                    break;
                case "finish":
                    type = 0;
                    break;
                case "makeText":
                    type = 5;
                    break;
                case "bleSTATEOFF":
                    type = 2;
                    break;
                case "bleSTATEON":
                    type = 3;
                    break;
                case "GATT_CONNECTED_133":
                    type = 4;
                    break;
                case "parseData":
                    type = FINISH;
                    break;
                case "sendOrder":
                    type = 6;
                    break;
            }
            switch (type) {
                case 1:
                    tv_waiting.setText(results[1]);
                    break;
                case 0:
                    finish();
                    break;
                case 2:
                    break;
                case 3:
                    break;
                case 4:
                    zhongzhiceliang();
                    break;
                case 5:
                    ToastShow.toastShow(this, results[1]);
                    break;
                case 6:
                    // The first command is not written here; message ONE makes sendHandler write
                    // it after Delayed milliseconds.
                    sendHandler.sendEmptyMessageDelayed(ONE, Delayed);
                    break;
                case FINISH:
                    parseData(results[1]);
                    break;
            }

        } else if (results.length == 1) {
            int type = -1;
            if ("finish".equals(string)) {
                type = 0;
            }
            switch (type) {
                case 0:
                    finish();
                    break;
            }

        }

        return "";
    }

    /**
     * Shortens the connection object's remaining wait to 2, marks it as not connected and drops
     * any partial data.
     */
    private void deviceErr() {
        baseBluetooth.setCurrWaitTime(2);
        baseBluetooth.setConnectSuccess(false);
        qingkongshuju();
    }

    //重置测量
    private void zhongzhiceliang() {
        if (baseBluetooth != null) {
            if (countConnect < 2) {
                countConnect = countConnect + 1;
            } else {
                deviceErr();
                countConnect = 0;
            }
        }

        qingkongshuju();
    }

    //清空数据
    private void qingkongshuju() {
        // Emptying the buffer keeps markers already matched from being found again in later
        // chunks.
        if (blueStr.length() > 0) {
            blueStr.delete(0, blueStr.length());
        }
    }


    StringBuffer blueStr = new StringBuffer();

    @SuppressLint("HandlerLeak")
    private Handler sendHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (baseBluetooth == null || baseBluetooth.mService == null) {
                Log.d("bluetoothConnect", "出错了");
                return;
            }
            switch (msg.what) {
                case ONE:
                    OrderUtils.writeRXCharacteristicOriginal(baseBluetooth.mService, OrderUtils.kangtai_buffer1);
                    LocalUtils.write(TAG, MyTime.getDateTime() + "发送第一个命令");
                    break;
                case TWO:
                    OrderUtils.writeRXCharacteristicOriginal(baseBluetooth.mService, OrderUtils.kangtai_buffer2);
                    LocalUtils.write(TAG, MyTime.getDateTime() + "发送第一个命令");
                    break;
            }
        }
    };

    private void parseData(String str) {
        try {
            // A chunk containing this marker is dropped whole and never reaches the buffer.
            if (str.toUpperCase().contains("AA8002040105")) return;
            // Uppercasing every chunk lets all marker checks below match hex text sent in either
            // case.
            blueStr.append(str.toUpperCase());
            //设备错误代码：aa8002030107
            if (blueStr.toString().contains("AA8002030107")) {
                deviceErr();
                return;
            }
            // Once the buffer passes 200 characters, only its last 100 characters are kept and the
            // earlier part is removed.
            if (blueStr.length() > 200) {
                blueStr.delete(0, blueStr.length() - 100);
            }
            // When the acknowledgment marker appears, the second command is scheduled and the
            // buffer cleared, so the same acknowledgment does not schedule it twice.
            if (blueStr.toString().contains("AA800203010100")) {
                //发送第二个命令
                if (sendHandler != null)
                    sendHandler.sendEmptyMessageDelayed(TWO, Delayed);
                qingkongshuju();
            } else if (blueStr.toString().contains("AA80020F010600") && blueStr.length() >= blueStr.lastIndexOf("AA80020F010600") + 38) {
                String result = blueStr.substring(blueStr.lastIndexOf("AA80020F010600") + 26, blueStr.lastIndexOf("AA80020F010600") + 38);
                Log.d(TAG, "血压源：" + StringUtils.getString(result));
                if (result.length() >= 12) {
                    LocalUtils.write(TAG, result);
                    String sysbh = result.substring(0, 2);
                    String sysbl = result.substring(2, 4);
                    String diabh = result.substring(4, 6);
                    String diabl = result.substring(6, 8);
                    String xlbh = result.substring(8, 10);
                    String xlbl = result.substring(10, 12);

                    // Each value is two bytes, high byte first: "00" and "78" give 0*256+120 =
                    // 120, and "01" and "2C" give 1*256+44 = 300.
                    int sysValue = Integer.parseInt(sysbh, 16) * 256 + Integer.parseInt(sysbl, 16);
                    int diaValue = Integer.parseInt(diabh, 16) * 256 + Integer.parseInt(diabl, 16);
                    int pulseValue = Integer.parseInt(xlbh, 16) * 256 + Integer.parseInt(xlbl, 16);

                    Intent intent = new Intent();
                    intent.putExtra("sysValue", sysValue);
                    intent.putExtra("diaValue", diaValue);
                    intent.putExtra("pulseValue", pulseValue);
                    Log.d(TAG, "血压：sysValue:" + sysValue + ";diaValue:" + diaValue + ";pulseValue:" + pulseValue);
                    LocalUtils.write(TAG, "血压：sysValue:" + sysValue + ";diaValue:" + diaValue + ";pulseValue:" + pulseValue);
                    // The caller reads the three values from the result intent under the keys
                    // sysValue, diaValue and pulseValue once this activity finishes.
                    AddKangTaiMBBXYYActivity.this.setResult(RESULT_OK, intent);

                    qingkongshuju();
                    finish();
                }

            }
        } catch (Exception e) {
            LogUtil.d(TAG, "Exception");
            LocalUtils.write(TAG, e);
        }
    }



    private void parseValue(String xuetangData, String saoyisao) {

    }


    @Override
    protected void onDestroy() {
        // The connection object gets its own onDestroy call so its connection work ends with the
        // screen.
        super.onDestroy();
        if (baseBluetooth != null)
            baseBluetooth.onDestroy();
    }
}
