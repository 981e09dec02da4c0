/*
 * Shows a waiting screen that collects one blood-oxygen and pulse reading from a paired Bluetooth
 * device and returns it to the caller as an activity result. initView fills the header from the
 * launching intent, then starts BaseBluetoothNew with this activity as its listener. From then on,
 * each event arrives in onBackData as a "tag#payload" string. Payloads tagged parseData are
 * appended to blueStr, which is scanned for a frame that begins with AA550F0801; a frame with
 * nonzero values ends the screen with RESULT_OK. Connection-error events clear the same buffer,
 * and every third one marks the connection as failed.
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

public class AddLePuXueYangActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.tv_title_name)
    private TextView tvTitleName;
    @ViewInject(R.id.tv_sugar_data)
    private TextView tvSugarData;
    @ViewInject(R.id.iv_get_data)
    private ImageView ivGetData;

    @ViewInject(R.id.btn_right)
    private Button btnRight;
    @ViewInject(R.id.rl_back)
    private RelativeLayout rl_back;
    @ViewInject(R.id.ibtn_back)
    private ImageButton ibtn_back;
    @ViewInject(R.id.tv_back)
    private TextView tv_back;
    @ViewInject(R.id.zhushi)
    private TextView zhushi;
    BaseBluetoothNew baseBluetooth;
    /**
     * Taken from the "deviceType" extra, which is 0 when absent. It selects the paired-device
     * record and the image in showAnimation, and it is passed to startService, so it is read
     * before either of those is called.
     */
    int deviceType;
    String TAG="bluetoothConnect";
    @ViewInject(R.id.tv_waiting)
    private TextView tv_waiting;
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
    /**
     * State code for the "parseData" tag in onBackData. The "finish" tag maps to 0, not to this
     * constant.
     */
    private final int FINISH=7;
    private Intent intent_BloodGlucose = null;


    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.layout_yukang);
        x.view().inject(AddLePuXueYangActivity.this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        rl_back.setOnClickListener(this);
        ibtn_back.setOnClickListener(this);
        tv_back.setOnClickListener(this);
        deviceType = getIntent().getIntExtra("deviceType", 0);
        BlueDeviceBean blueDeviceBean = NativeMethodUtils.findBlueDevice(deviceType);
        String address="",nickname="";
        if (blueDeviceBean!=null){
            // Colons are stripped for display, so "AA:BB:CC:DD:EE:FF" shows as "AABBCCDDEEFF".
            // With no device record, both parts stay empty and the note starts "配对设备：-".
            address = blueDeviceBean.address.replace(":","");
            nickname = StringUtils.getString(blueDeviceBean.nickName);
        }
        zhushi.setText("配对设备："+nickname+"-"+address+"\n"+NativeMethodUtils.getNotes(4));
        int versionName = LocalUtils.getCurrentVersionCode(this);
        tvSugarData.setText(Html.fromHtml("<font color=#ff0066>v"+versionName+"</font><font color=#888E94>正在获取蓝牙数据，请稍后……</font>"));
        btnRight.setVisibility(View.GONE);

        //-----------------------------------------------------------------------------------initview初始化数据----------
        if (getIntent().hasExtra("patient")){
            String sexP = getIntent().getStringExtra("sexP");
            String ageP = getIntent().getStringExtra("ageP");
            String bednumberP = getIntent().getStringExtra("bednumberP");
            String inhosnumberP = getIntent().getStringExtra("inhosnumberP");
            String color = "#467AB8";
            String unite = "♂";
            // Only "2" selects the pink colour and ♀; any other value keeps blue and ♂. sexP must
            // be present whenever the "patient" extra is, because equals is called on it.
            if (sexP.equals("2")) {
                color = "#F14794";
                unite = "♀";
            }
            // For bed "12", age "45" and number "A100" on a male patient, this renders as 12床, two
            // spaces, a blue "♂45", two spaces, then A100.
            String patient = StringUtils.getString(bednumberP)+"床&nbsp;&nbsp;<font color='"+color+"'>"+unite+StringUtils.getString(ageP)+"</font>&nbsp;&nbsp;"+StringUtils.getString(inhosnumberP);
            TextView tv_patientNum = findViewById(R.id.tv_patientNum);
            tv_patientNum.setText(Html.fromHtml(patient));
            LocalUtils.write(TAG,"蓝牙传输页面患者信息:"+StringUtils.getString(bednumberP)+"床,"+getIntent().getStringExtra("userName")+",住院号:"+StringUtils.getString(inhosnumberP));
            LocalUtils.write(TAG,"apk版本号:"+LocalUtils.getCurrentVersionCode(this));
        }
        String userName = getIntent().getStringExtra("userName");
        if (TextUtils.isEmpty(userName)){
            userName = "数据采集";
        }else {
            userName = "数据采集-"+userName;
        }
        tvTitleName.setText(userName);//-----------------------------------------------------------------------------------initview初始化数据----------
        showAnimation();
        startService();
    }


    /**
     * Configures the BaseBluetoothNew instance before starting it with the device UUID and
     * deviceType. The meaning and units of 30 and 350 are defined by BaseBluetoothNew.
     */
    private void startService() {
        baseBluetooth=new BaseBluetoothNew(this,this);
        baseBluetooth.setWaitTime(30);
        baseBluetooth.setDelayed(350);
        baseBluetooth.setParam(BluetoothDeviceManager.lanyaType[3]);
        baseBluetooth.startService(OrderUtils.lepu_UUID,deviceType);
    }



    /**
     * Types 2 and 3 show a static image. Every other type needs R.drawable.ble_sugar_taidoc to be
     * an AnimationDrawable, or the cast throws. The animation starts 200 ms later, posted to the UI
     * thread from a separate thread.
     */
    private void showAnimation() {
        if (deviceType==BluetoothDeviceManager.tiwenyi){
            ivGetData.setImageResource(R.mipmap.bluetooth_img);
        }else if (deviceType==BluetoothDeviceManager.xueyayi){
            ivGetData.setImageResource(R.mipmap.bluetooth_img);
        }else {
            ivGetData.setImageResource(R.drawable.ble_sugar_taidoc);
            // The final local lets the background thread and the posted runnable reach the same
            // drawable instance.
            final AnimationDrawable bluetoothAnimation = (AnimationDrawable) ivGetData.getDrawable();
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
        // The back controls close the screen without calling setResult, so the caller receives
        // RESULT_CANCELED.
        switch (v.getId()) {
            case R.id.ibtn_back:
            case R.id.rl_back:
            case R.id.tv_back:
                AddLePuXueYangActivity.this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * Counts GATT_CONNECTED_133 events since the last reset. It cycles 0, 1, 2, and the third
     * event resets it to 0 and triggers deviceErr.
     */
    private int countConnect=0;
    /**
     * The object must be a String of the form "tag" or "tag#payload". The tag is first mapped to a
     * state code, and that code then picks the action, so a new tag needs a case in both switches.
     */
    @Override
    public Object onBackData(Object object) {
        // split drops trailing empty parts, so "waiting#" yields one element and lands in the
        // single-token branch, where only "finish" acts. For "a#b#c", only "b" is used as the
        // payload.
        String[] split = ((String) object).split("#");
        Log.d("bluetoothConnect", (String) object);
        int state=-1;
        if (split.length>1){
            switch (split[0]){
                case "waiting":
                    state=1;
                    break;
                case "bleSTATEOFF":
                    state=2;
                    break;
                case "bleSTATEON":
                    state=3;
                    break;
                case "GATT_CONNECTED_133":
                    state=4;
                    break;
                case "makeText":
                    state=5;
                    break;
                case "sendOrder":
                    state=6;
                    break;
                case "parseData":
                    state=FINISH;
                    break;
                case "finish":
                    state=0;
                    break;
                default:
                    state=-1;
                    break;
            }
            // States 2, 3, 6 and -1 are accepted but do nothing.
            switch (state){
                case 0://finish
                    finish();
                    break;
                case 1://waiting
                    tv_waiting.setText(split[1]);
                    break;
                case 2://bleSTATEOFF
                    break;
                case 3://bleSTATEON
                    break;
                case 4://GATT_CONNECTED_133
                    zhongzhiceliang();
                    break;
                case 5://makeText
                    ToastShow.toastShow(this, split[1]);
                    break;
                case 6://sendOrder
                    break;
                case FINISH://parseData

                        parseData(split[1]);
                    break;
                default:

                    break;
            }
        }else if (split.length==1){
            switch (split[0]){
                case "finish":
                    state=0;
                    break;
                default:
                    state=-1;
                    break;
            }
            if (state==0){
                finish();
            }
        }
        return "";
    }
    private int Delayed= 350;
    /**
     * Sets the current wait time to 2 and clears the connect-success flag on BaseBluetoothNew,
     * then discards any partly received frame.
     */
    private void deviceErr(){
        baseBluetooth.setCurrWaitTime(2);
        baseBluetooth.setConnectSuccess(false);
        qingkongshuju();
    }
    /**
     * Bound to the thread that builds the activity. A message whose what is ONE, arriving while
     * the service exists, only writes a log line; any message without a service logs an error.
     */
    private Handler sendHandler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (baseBluetooth!=null&&baseBluetooth.mService != null) {
                if (msg.what==ONE){
                    LocalUtils.write(TAG,MyTime.getDateTime()+"发送第一个命令");
                }
            }else {
                Log.d("bluetoothConnect","出错了");
            }
        }
    };
    private final int ONE=1;

    /**
     * Trace from 0: the first event makes it 1, the second 2, and the third calls deviceErr and
     * resets it to 0.
     */
    private void zhongzhiceliang(){
        if (baseBluetooth!=null){
            if (countConnect<2){//最多再连接2次
                countConnect++;
            }else {
                deviceErr();
                countConnect=0;
            }
        }
        // Runs on every error event, so bytes received before the error are never joined to bytes
        // received after it.
        qingkongshuju();
    }
    private void qingkongshuju() {
        if (blueStr.length()>0){
            blueStr.delete(0,blueStr.length());
        }
    }
    /**
     * Holds uppercase hex text across parseData calls, so a frame split between notifications can
     * still be read. Only parseData appends to it, and only qingkongshuju empties it.
     */
    StringBuffer blueStr = new StringBuffer();
    private void parseData(String byteStr) {
        try {
            blueStr.append(StringUtils.getString(byteStr).toUpperCase());
            // Caps growth: once the text passes 100 characters, only the last 50 are kept. For
            // example, 120 characters lose their first 70.
            if (blueStr.length()>100){
                blueStr.delete(0,blueStr.length()-50);
            }
            String string = blueStr.toString();
            // lastIndexOf picks the newest header, so an older complete frame is ignored once a
            // newer header has arrived.
            int index = string.toUpperCase().lastIndexOf("AA550F0801");
            // A frame needs 16 characters from the header: 10 for AA550F0801, then three two-digit
            // hex bytes. If fewer have arrived, the text stays buffered for the next call.
            if (index != -1 && string.length() >= index + 16) {
                // Trace with "AA550F0801624800": "62" gives an oxygen value of 98, "48" is the low
                // pulse byte 72 and "00" the high byte, so pulse = 72 + 256*0 = 72.
                int xyData = Integer.parseInt(string.substring(index + 10, index + 12), 16);
                int mlData1 = Integer.parseInt(string.substring(index + 12, index + 14), 16);
                int mlData2 = Integer.parseInt(string.substring(index + 14, index + 16), 16);
                int mlData = mlData1 + 256*mlData2;
                // A zero in either value is not accepted, so the screen keeps waiting.
                if (xyData > 0&&mlData>0){
                    Log.d("结果", "血氧：" + xyData + ";mailv=" + mlData);
                    LocalUtils.write(TAG,"血氧：" + xyData + ";mailv=" + mlData);
                    Intent intent = new Intent();
                    intent.putExtra("xyNum",""+xyData);
                    intent.putExtra("mlNum",""+mlData);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }  catch (Exception e) {
            LogUtil.d(TAG,"Exception");
            LocalUtils.write(TAG,e);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (baseBluetooth!=null){
            baseBluetooth.onDestroy();
        }
    }
}
