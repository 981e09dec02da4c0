/*
 * Collects one temperature reading over Bluetooth for a patient and returns it to the calling
 * screen. initView() builds the header from Intent extras. It then reuses the shared
 * BaseBluetoothJiaKang held by TemperatureTestActivity if that is already connected, or replaces
 * it with a newly configured one. That object reports back through onBackData() as
 * "command#payload" strings, which become messages on sendHandler so the countdown, toasts and
 * parsing run on the handler's thread. parseData() buffers payload text until a reading after the
 * marker can be decoded, then sets result code 200 with the value and finishes.
 */
package com.selrovia.hospital.activity.bluetooth.jiakang;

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
import com.selrovia.hospital.activity.TemperatureTestActivity;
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

public class AddTiWenByJiaKangNew2 extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.rl_back)
    private RelativeLayout rl_back;
    @ViewInject(R.id.ibtn_back)
    private ImageButton ibtn_back;
    @ViewInject(R.id.tv_back)
    private TextView tv_back;
    @ViewInject(R.id.tv_title_name)
    private TextView tvTitleName;
    @ViewInject(R.id.zhushi)
    private TextView zhushi;

    @ViewInject(R.id.btn_right)
    private Button btnRight;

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
    @ViewInject(R.id.tv_waiting)
    private TextView tv_waiting;

    @ViewInject(R.id.iv_get_data)
    private ImageView ivGetData;
    @Override
    protected void initView() {
        super.initView();

        // The content view must be set and injected before any @ViewInject field is used below.
        this.setContentView(R.layout.layout_yukang);
        x.view().inject(this);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        rl_back.setOnClickListener(this);
        ibtn_back.setOnClickListener(this);
        tv_back.setOnClickListener(this);
        // The header mixes the version code and a waiting prompt in two colours, rendered through
        // Html.fromHtml.
        String version="<font color=#ff0066>v"+LocalUtils.getCurrentVersionCode(this)+"</font>";
        version+="<font color=#888E94>正在获取蓝牙数据，请稍后……</font>";
        tvSugarData.setText(Html.fromHtml(version));

        String notes="";
        BlueDeviceBean blueDeviceBean = NativeMethodUtils.findBlueDevice(3);
        if (blueDeviceBean!=null)
            notes = "配对设备："+blueDeviceBean.address.replace(":","")+"\n";

        notes+= NativeMethodUtils.getNotes(3);
        zhushi.setText(notes);
        btnRight.setVisibility(View.GONE);

        if (getIntent().hasExtra("patient")) {
            String sex = getIntent().getStringExtra("sexP");
            String age = getIntent().getStringExtra("ageP");
            String bednumber = getIntent().getStringExtra("bednumberP");
            String inhosnumber = getIntent().getStringExtra("inhosnumberP");

            String sexColor="#467AB8";
            String sexSign="♂";
            // Assumes sexP is present whenever patient is, since a missing extra throws here. The
            // value "2" selects the pink colour and female sign, and anything else keeps the blue
            // male one.
            if (sex.equals("2")){
                sexColor="#F14794";
                sexSign="♀";
            }

            String patChamberTag = StringUtils.getString(bednumber) + "床&nbsp;&nbsp;<font color='"+sexColor+"'>" + sexSign + StringUtils.getString(age) + "</font>&nbsp;&nbsp;" + StringUtils.getString(inhosnumber);
            TextView tvPatientNum = (TextView) findViewById(R.id.tv_patientNum);
            tvPatientNum.setText(Html.fromHtml(patChamberTag));

            LocalUtils.write(TAG,"蓝牙传输页面患者信息:" + StringUtils.getString(bednumber) + "床," + getIntent().getStringExtra("userName") + ",住院号:" + StringUtils.getString(inhosnumber));
            LocalUtils.write(TAG,"apk版本号:" + LocalUtils.getCurrentVersionCode(this));
        }

        String userName = getIntent().getStringExtra("userName");
        String title="数据采集";
        if (!TextUtils.isEmpty(userName))
            title+="-"+userName;
        tvTitleName.setText(title);

        // deviceType is read before showAnimation() and startService(), because the first branches
        // on it and the second passes it on.
        deviceType = getIntent().getIntExtra("deviceType", 0);
        showAnimation();
        startService();
    }



    private void startService() {
        // The connection object is static on TemperatureTestActivity, so it can outlive this
        // screen. When it is already connected, it is only re-pointed at this activity for
        // callbacks, dialogs and the countdown.
        if (TemperatureTestActivity.baseBluetooth != null && TemperatureTestActivity.baseBluetooth.isConnectSuccess) {
            Message m = sendHandler.obtainMessage();
            m.what = ONE;
            m.obj = "连接成功";
            sendHandler.sendMessage(m);

            TemperatureTestActivity.baseBluetooth.setShowToast(true);
            TemperatureTestActivity.baseBluetooth.setContextHelpDialog(this);

            TemperatureTestActivity.baseBluetooth.setOnBackInterface(this);
            TemperatureTestActivity.baseBluetooth.showTime();

            tv_waiting.setText(TemperatureTestActivity.baseBluetooth.getWaitTime() + "");
        } else {
            // Otherwise any old link is closed and a new one is built with this activity as its
            // callback target, and its wait time and delays are set before startService() runs it.
            TemperatureTestActivity.closeBluetooth();
            TemperatureTestActivity.baseBluetooth = new BaseBluetoothJiaKang(TemperatureTestActivity.baseBluetooth_context, AddTiWenByJiaKangNew2.this);
            TemperatureTestActivity.baseBluetooth.setWaitTime(30);
            TemperatureTestActivity.baseBluetooth.setDelayed(100);

            TemperatureTestActivity.baseBluetooth.setRequestJudgeDelayedTime(4000);

            TemperatureTestActivity.baseBluetooth.setRequestOpenBlueToothDelayedTime(15000);

            TemperatureTestActivity.baseBluetooth.setRequestIsGetDateDelayedTime(150000);

            TemperatureTestActivity.baseBluetooth.setShowToast(true);
            TemperatureTestActivity.baseBluetooth.setContextHelpDialog(AddTiWenByJiaKangNew2.this);

            TemperatureTestActivity.baseBluetooth.startService(OrderUtils.jiakang_UUID, deviceType);

            tv_waiting.setText(TemperatureTestActivity.baseBluetooth.getWaitTime() + "");
        }
    }

    private void showAnimation() {
        // Temperature and blood-pressure devices show a static image, and other types get an
        // animation.
        if(deviceType==BluetoothDeviceManager.tiwenyi){
            ivGetData.setImageResource(R.mipmap.bluetooth_img);
        }else if(deviceType==BluetoothDeviceManager.xueyayi){
            ivGetData.setImageResource(R.mipmap.bluetooth_img);
        }else{
            ivGetData.setImageResource(R.drawable.ble_sugar_taidoc);
            final AnimationDrawable bluetoothAnimation = (AnimationDrawable) ivGetData.getDrawable();
            // The animation starts 200 ms later through ivGetData.post, so start() runs on the
            // view's UI thread rather than on this background thread.
            new Thread() {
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

    String TAG="bluetoothConnect";
    int deviceType;
    private final int FINISH = 7;


    private Intent intent_BloodGlucose = null;
    private final int ONE = 1;
    private final int TWO = 2;

    private final int THREE = 3;
    private final int FOUR = 4;
    /**
     * The Handler is created without a Looper, so it is bound to the thread that constructs the
     * activity and runs each handled case there.
     */
    private Handler sendHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Drops messages that arrive after finish(), so no view or toast is touched on a
            // closing screen.
            if(AddTiWenByJiaKangNew2.this.isFinishing()){
                return;
            }

            // Every message posted in this class carries a String payload.
            String str = (String) msg.obj;
            switch (msg.what) {
                case TWO:
                    tv_waiting.setText(str);
                    break;
                case ONE:
                    // Two specific error texts get a fixed retry prompt with flag 1, and any other
                    // text is shown as given with flag 0.
                    if (str.contains("报133错误")) {
                        ToastUtil.showToast(AddTiWenByJiaKangNew2.this, "蓝牙异常，等待\"连接成功\"后重新测量！", 1);
                    } else if (str.contains("传输异常，正在重新连接")) {
                        ToastUtil.showToast(AddTiWenByJiaKangNew2.this, "传输异常，等待\"连接成功\"后重新测量！", 1);
                    } else {
                        ToastUtil.showToast(AddTiWenByJiaKangNew2.this, str, 0);
                    }
                    break;
                case THREE:
                    parseData(str);
                    break;
            }
        }
    };


    @Override
    public Object onBackData(Object data) {
        String str = (String) data;
        Log.d("bluetoothConnect",str);

        String order ="";
        // String.split drops trailing empty pieces, so "finish#" yields one piece and goes to the
        // single-word branch; pieces after the second are ignored.
        String[] s = str.split("#");
        if (s.length > 1) {
            order = s[0];

            Message m = sendHandler.obtainMessage();

            String string = s[1];

            m.obj = string;

            // Command words map to local codes, and the second switch maps those to handler codes.
            // waiting goes to TWO (countdown text), makeText to ONE (toast) and parseData to THREE
            // (parse), while finish closes the screen directly.
            int intOrder = -1;
            switch (order) {
                case "waiting":
                    intOrder = ONE;
                    break;
                case "makeText":
                    intOrder = TWO;
                    break;
                case "parseData":
                    intOrder = FOUR;
                    break;
                case "finish":
                    intOrder = FINISH;
                    break;
                case "sendOrder":
                    intOrder = THREE;
                    break;
            }
            switch (intOrder){
                case FINISH:
                    finish();
                    break;
                case TWO:
                    m.what = ONE;
                    sendHandler.sendMessage(m);
                    break;
                case ONE:
                    m.what = TWO;
                    sendHandler.sendMessage(m);
                    break;
                case FOUR:
                    m.what = THREE;

                    sendHandler.sendMessage(m);
                    break;
            }
        } else if (s.length == 1) {
            order = s[0];

            switch (order){
                case "finish":

                    finish();
                    break;
            }
        }
        // The return value carries no data, since results go through sendHandler or finish().
        return "";
    }

    /**
     * Accumulates payload text across callbacks, so a reading split over several messages can
     * still be matched.
     */
    String blueStr="";
    private void parseData(String str) {
        try {
            blueStr+=str;
            // Bounds the buffer: past 200 characters only the last 100 are kept, so 230 characters
            // become characters 130..229.
            if (blueStr.length()>200) {
                blueStr = blueStr.substring(blueStr.length()-100,blueStr.length());
                Log.d(TAG,"连接字符串："+StringUtils.getString(blueStr));
            }

                // after the header: 4 hex digits of temperature, then 2 more hex digits
                if (blueStr.contains("af6a725a") && blueStr.length()>=16) {
                    // Uses the last marker and takes the 6 characters after its 8. If fewer than 6
                    // follow it, substring throws into the catch, and blueStr keeps growing until
                    // a full reading arrives.
                    String tiwen = blueStr.substring(blueStr.lastIndexOf("af6a725a")+8, blueStr.lastIndexOf("af6a725a")+14);

                    Log.d(TAG,"体温源："+StringUtils.getString(tiwen));

                    if (tiwen.length()>=6) {

                        LocalUtils.write(TAG,tiwen);
                        // The buffer is cleared before decoding, so a reading that then fails to
                        // parse is dropped rather than retried.
                        blueStr = "";

                        // The first 4 hex digits give a number whose first two decimal digits are
                        // the whole part and whose third is the tenth, so "016d" is 365, shown as
                        // "36.5". A value below 100 has too few digits and throws into the catch.
                        int num = Integer.parseInt(tiwen.substring(0, 4), 16);
                        String numStr = ""+num;
                        String pointLeft = numStr.substring(0, 2);
                        String pointRight = numStr.substring(2, 3);
                        int danwei = Integer.parseInt(tiwen.substring(4, 6), 16);

                        Intent intent = new Intent();
                        intent.putExtra("result", pointLeft + "." + pointRight);
                        Log.d(TAG,"体温："+"num:"+numStr+";pointLeft:"+pointLeft+";pointRight:"+pointRight);
                        LocalUtils.write(TAG,"体温："+"num:"+numStr+";pointLeft:"+pointLeft+";pointRight:"+pointRight);
                        // Returns the reading to the caller under result code 200 and closes this
                        // screen.
                        setResult(200, intent);
                        finish();
                    }
                }
        } catch (Exception e) {
            // Any parse error is only logged, and the screen keeps waiting for further data.
            LogUtil.d(TAG, "Exception");
            LocalUtils.write(TAG,e);
        }
    }
}
