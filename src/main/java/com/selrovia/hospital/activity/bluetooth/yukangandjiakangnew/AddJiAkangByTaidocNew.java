/*
 * Runs a screen that waits for readings from a paired Bluetooth device, decodes one three-value
 * record and hands it back to the calling screen. initView shows the device and patient details,
 * starts a waiting animation and configures a BaseBluetoothNew before starting it. Status strings
 * of the form key#value arrive in onBackData, which turns each key into an action: show text, send
 * the device command after a delay, count a failed connection, close, or append hex data to the
 * shared buffer blueStr. parseData looks in that buffer for a fixed header, decodes three one-byte
 * values into the sysValue, diaValue and pulseValue extras, sets RESULT_OK and finishes.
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
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.NativeMethodUtils;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.ToastShow;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AddJiAkangByTaidocNew extends BaseActivity implements View.OnClickListener {

    //返回按钮
    @ViewInject(R.id.rl_back)
    private RelativeLayout rl_back;
    @ViewInject(R.id.ibtn_back)
    private ImageButton ibtn_back;
    @ViewInject(R.id.tv_back)
    private TextView tv_back;
    @ViewInject(R.id.btn_right)
    private Button btnRight;

    @ViewInject(R.id.tv_title_name)
    private TextView tvTitleName;
    @ViewInject(R.id.tv_sugar_data)
    private TextView tvSugarData;
    @ViewInject(R.id.iv_get_data)
    private ImageView ivGetData;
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
    @ViewInject(R.id.zhushi)
    private TextView zhushi;

    /**
     * Read from the "deviceType" extra, with 0 as the default. It picks the paired device to
     * display, the image shown in showAnimation, and is passed to startService.
     */
    int deviceType;
    String TAG = "bluetoothConnect";
    private final int FINISH = 7;

    private Intent intent_BloodGlucose = null;
    BaseBluetoothNew baseBluetooth;

    /**
     * countConnect counts GATT_CONNECTED_133 reports and stays between 0 and 2. ONE is the message
     * code that sendHandler acts on.
     */
    private int countConnect=0,ONE=1,Delayed=350;

    @Override
    protected void initView() {
        super.initView();
        // super.initView runs before the layout is set, and the views are injected only after
        // setContentView, so every @ViewInject field is null until then.
        setContentView(R.layout.layout_yukang);
        //xutils初始化view和id绑定
        x.view().inject(this);
        /* 关闭屏幕锁 */
        //注意放在setContentView后面设置才能生效
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        rl_back.setOnClickListener(this);
        ibtn_back.setOnClickListener(this);
        tv_back.setOnClickListener(this);
        //设备型号
        deviceType = getIntent().getIntExtra("deviceType", 0);
        String name = "";
        String mac = "";
        BlueDeviceBean blueDeviceBean = NativeMethodUtils.findBlueDevice(deviceType);
        if (blueDeviceBean != null) {
            //有连接的设备
            mac = blueDeviceBean.address.replace(":", "");
            name = StringUtils.getString(blueDeviceBean.nickName);
        }
        String text = "配对设备：" + name + "-" + mac + "\n" + NativeMethodUtils.getNotes(2);
        zhushi.setText(text);
        String versionText = "<font color=#ff0066>v" + LocalUtils.getCurrentVersionCode(this)
                + "</font><font color=#888E94>正在获取蓝牙数据，请稍后……</font>";
        tvSugarData.setText(Html.fromHtml(versionText));
        btnRight.setVisibility(View.GONE);
        if (getIntent().hasExtra("patient")) {
            String sexPatient = getIntent().getStringExtra("sexP");
            String agePatient = getIntent().getStringExtra("ageP");
            String bednumberP = getIntent().getStringExtra("bednumberP");
            String inHospNumberP=getIntent().getStringExtra("inhosnumberP");
            String sex = "";
            String color = "";
            // A "sexP" value of "2" gives the pink female symbol, and any other value gives the
            // blue male symbol. The result goes into HTML text where &nbsp; adds the spacing.
            if (sexPatient.equals("2")) {
                sex = "♀";
                color = "#F14794";
            } else {
                sex = "♂";
                color = "#467AB8";
            }
            String patientText = StringUtils.getString(bednumberP) + "床&nbsp;&nbsp;<font color='" + color + "'>" + sex
                    + StringUtils.getString(agePatient) + "</font>&nbsp;&nbsp;"
                    + StringUtils.getString(inHospNumberP);
            ((TextView) findViewById(R.id.tv_patientNum)).setText(Html.fromHtml(patientText));
            String patienName = getIntent().getStringExtra("userName");
            LocalUtils.write(TAG, "蓝牙传输页面患者信息:" + StringUtils.getString(bednumberP) + "床," + patienName + ",住院号:" + StringUtils.getString(inHospNumberP));
            LocalUtils.write(TAG,"apk版本号:"+LocalUtils.getCurrentVersionCode(this));
        }
        String name1 = getIntent().getStringExtra("userName");
        String nameStrDesc;
        // The title is "数据采集" alone when userName is missing or empty, or "数据采集-<name>" otherwise.
        if (TextUtils.isEmpty(name1)) {
            nameStrDesc = "数据采集";
        } else {
            nameStrDesc = "数据采集" + "-" + name1;
        }
        tvTitleName.setText(nameStrDesc);
        showAnimation();
        startService();
    }

    private void startService() {
        // Every setting below is applied before startService, which gets the command UUID and the
        // device type.
        baseBluetooth = new BaseBluetoothNew(this, AddJiAkangByTaidocNew.this);
        baseBluetooth.setWaitTime(30);
        baseBluetooth.setDelayed(500);
        baseBluetooth.setParam(BluetoothDeviceManager.lanyaType[1]);
        //使用过滤数据
        baseBluetooth.setFilter(true);
        baseBluetooth.setFilterStr("FE84");
        baseBluetooth.startService(OrderUtils.jiakang_UUID, deviceType);
    }

    private void showAnimation() {
        // Only the two listed device types get a static image. Any other type loads
        // ble_sugar_taidoc, which must be an animation drawable or the cast below throws
        // ClassCastException.
        if (deviceType == BluetoothDeviceManager.tiwenyi) {
            ivGetData.setImageResource(R.mipmap.bluetooth_img);
        } else if (deviceType == BluetoothDeviceManager.xueyayi) {
            ivGetData.setImageResource(R.mipmap.bluetooth_img);
        } else {
            ivGetData.setImageResource(R.drawable.ble_sugar_taidoc);
            final AnimationDrawable bluetoothAnimation = (AnimationDrawable) ivGetData.getDrawable();
            // The animation is started 200 ms later, posted to the UI thread from a separate thread,
            // so the drawable is already attached when it starts.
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
        // The payload must be a String. split("#") keeps only ss[1] as the value, so in "a#b#c"
        // the "c" is dropped. Trailing empty strings are removed by split, so "waiting#" has
        // length 1 and falls to the single-token branch, where only "finish" does anything.
        String string = (String) o;
        Log.d("bluetoothConnect", string);
        String[] ss = string.split("#");
        if (ss.length > 1) {
            String key = ss[0];
            int position = -1;
            // An unknown key leaves position at -1, which matches no case below, so nothing
            // happens. bleSTATEOFF and bleSTATEON map to cases 2 and 3, which do nothing.
            switch (key) {
                case "makeText":
                    position = 5;
                    break;
                case "bleSTATEOFF":
                    position = 2;
                    break;
                case "sendOrder":
                    position = 6;
                    break;
                case "GATT_CONNECTED_133":
                    position = 4;
                    break;
                case "bleSTATEON":
                    position = 3;
                    break;
                case "waiting":
                    position = 1;
                    break;
                case "finish":
                    position = 0;
                    break;
                case "parseData":

                    // The FINISH case in the next switch handles parseData, not finish.
                    position = FINISH;
                    break;

            }
            switch (position) {
                case FINISH:
                    parseData(ss[1]);
                    break;
                case 1:
                    tv_waiting.setText(ss[1]);
                    break;
                case 2:
                    break;
                case 3:
                    break;
                case 4:
                    zhongzhiceliang();
                    break;
                case 5:
                    ToastShow.toastShow(this, ss[1]);
                    break;
                case 6:
                    // The command is sent after a 1000 ms delay.
                    sendHandler.sendEmptyMessageDelayed(ONE,1000);
                    break;
                case 0:
                    finish();
                    break;
            }
        } else if (ss.length == 1) {
            // A bare "finish" with no value still closes the screen. The method returns "" on
            // every path.
            String key = ss[0];
            int position = -1;
            switch (key) {
                case "finish":
                    position = 0;
                    break;
            }
            switch (position) {
                case 0:
                    finish();
                    break;
            }
        }
        return "";
    }

    /**
     * The Handler is built without a looper while the activity is being constructed, so it uses
     * the main thread's looper, and handleMessage runs on the UI thread.
     */
    private Handler sendHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The command is written only when the service exists when the delayed message
            // arrives. Otherwise the message is logged and dropped. A message whose what is not
            // ONE is ignored.
            if(baseBluetooth!=null&&baseBluetooth.mService!=null){
                if(msg.what==ONE){
                    OrderUtils.writeRXCharacteristicOriginal(baseBluetooth.mService,OrderUtils.jiakang_buffer);
                    LocalUtils.write(TAG,MyTime.getDateTime()+"发送第一个命令");
                }
            }else{
                Log.d("bluetoothConnect","出错了");
            }
        }
    };

    /**
     * Called from parseData when the buffer holds an error code, and from zhongzhiceliang on the
     * third connection failure. It passes a short wait time and a failed-connection flag to
     * baseBluetooth, then clears the buffer.
     */
    private void deviceErr() {
        baseBluetooth.setCurrWaitTime(2);
        baseBluetooth.setConnectSuccess(false);
        qingkongshuju();
    }

    private void zhongzhiceliang() {
        //重试两次后按设备错误处理
        if(baseBluetooth!=null){
            // Trace: the first two reports raise countConnect from 0 to 1 and then 2, and the
            // third calls deviceErr and resets it to 0. The buffer is cleared on every call, so
            // partial data from a failed connection is never joined with the next connection's
            // data.
            if(countConnect<2){
                countConnect++;
            }else{
                deviceErr();
                countConnect=0;
            }
        }
        qingkongshuju();
    }

    private void qingkongshuju(){
        // Deleting every character empties the buffer while keeping the same StringBuffer object.
        if(blueStr.length()>0){
            blueStr.delete(0,blueStr.length());
        }
    }

    /**
     * Holds hex text across onBackData calls, because one record can arrive split over several
     * chunks. It is cleared on a device error, on each connection failure and after a successful
     * decode.
     */
    StringBuffer blueStr=new StringBuffer();
    /**
     * @desc 拼接蓝牙数据，解析出血压值（收缩压、舒张压、脉搏）后返回结果
     * */
    private void parseData(String part) {
        try {
            blueStr.append(part);

            // These four error codes are checked before any trimming or decoding, so a buffer
            // holding both an error code and a valid record is treated as an error.
            if(blueStr.toString().contains("fe8301000003")||blueStr.toString().contains("fe8302000003")||
                    blueStr.toString().contains("fe8303000003")||
                    blueStr.toString().contains("fe8305000003")){
                //数据错误
                deviceErr();
                return;
            }

            // Without a header, a buffer over 200 chars keeps only its last 100 chars, so the newest
            // data, where a split header forms, stays. Once the header is present, nothing is trimmed.
            if(blueStr.length()>200&&!blueStr.toString().contains("ff010100000001000c")){ //数据长度太长 需要切割一部分 保证有效的数据尽量靠前
                // Example: a buffer of 230 characters with no header loses its first 130
                // characters.
                blueStr.delete(0,blueStr.length()-100);
            }
            //数据头之后至少要有26位才解析
            if(blueStr.toString().contains("ff010100000001000c")&&blueStr.length()>=blueStr.lastIndexOf("ff010100000001000c")+26){
                // The header is 18 characters long. The value starts 20 characters after its
                // position, so the two characters right after the header are skipped. lastIndexOf
                // uses the newest header when there are several.
                String str=blueStr.substring(blueStr.lastIndexOf("ff010100000001000c")+20,blueStr.lastIndexOf("ff010100000001000c")+26);
                Log.d(TAG,"血压源："+StringUtils.getString(str));
                if(str.length()>=6){
                    LocalUtils.write(TAG,str);
                    // Each pair of characters is one hex byte, so each value ranges from 0 to 255.
                    // Example: "78504b" gives 120, 80 and 75. A non-hex pair throws
                    // NumberFormatException, which the catch below logs, and the buffer is kept.
                    int sysValue = Integer.parseInt(str.substring(0,2),16);
                    int diaValue = Integer.parseInt(str.substring(2,4),16);
                    int pulseValue = Integer.parseInt(str.substring(4,6),16);
                    Intent intent=new Intent();
                    intent.putExtra("sysValue",sysValue);
                    intent.putExtra("diaValue",diaValue);
                    intent.putExtra("pulseValue",pulseValue);
                    Log.d(TAG,"血压："+"sysValue:"+sysValue +";diaValue:" +diaValue+";pulseValue:"+pulseValue);
                    LocalUtils.write(TAG,"血压："+"sysValue:"+sysValue +";diaValue:" +diaValue+";pulseValue:"+pulseValue);
                    // The result is set before finish, so the calling screen receives the three
                    // values as int extras.
                    setResult(RESULT_OK,intent);
                    qingkongshuju();
                    finish();
                }
            }
        }catch (Exception e){
            LogUtil.d(TAG,"Exception");
            LocalUtils.write(TAG,e);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The Bluetooth helper is released only if startService created it.
        if(baseBluetooth!=null){
            baseBluetooth.onDestroy();
        }
    }
}
