/*
 * Shows a waiting screen that reads one weight and height pair from a paired Bluetooth device and
 * returns both to the caller as an activity result. initView fills the header from the launching
 * intent and then starts BaseBluetoothNew with this activity as its listener. Events arrive in
 * onBackData as "tag#payload" strings. Each parseData payload is decoded on its own, with nothing
 * carried over between calls, and text such as "W:65.3 H:172.5" ends the screen with RESULT_OK.
 * Connection-error events are only counted, and every third one marks the connection as failed.
 */
package com.selrovia.hospital.activity.bluetooth.yukangandjiakangnew;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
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

public class AddShangHeTZSGYActivity extends BaseActivity implements View.OnClickListener {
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
    private final int FINISH=7;
    private Intent intent_BloodGlucose = null;


    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.layout_yukang);
        x.view().inject(AddShangHeTZSGYActivity.this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        rl_back.setOnClickListener(this);
        ibtn_back.setOnClickListener(this);
        tv_back.setOnClickListener(this);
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
            // be present whenever the "patient" extra is.
            if (sexP.equals("2")) {
                color = "#F14794";
                unite = "♀";
            }
            String patient = StringUtils.getString(bednumberP)+"床&nbsp;&nbsp;<font color='"+color+"'>"+unite+StringUtils.getString(ageP)+"</font>&nbsp;&nbsp;"+StringUtils.getString(inhosnumberP);
            TextView tv_patientNum = findViewById(R.id.tv_patientNum);
            tv_patientNum.setText(Html.fromHtml(patient));
            LocalUtils.write(TAG,"蓝牙传输页面患者信息:"+StringUtils.getString(bednumberP)+"床,"+getIntent().getStringExtra("userName")+",住院号:"+StringUtils.getString(inhosnumberP));
            LocalUtils.write(TAG,"apk版本号:"+LocalUtils.getCurrentVersionCode(this));
        }
        // The title is "数据采集" alone for a null or empty name; otherwise it is "数据采集-" followed by
        // the name.
        String userName = getIntent().getStringExtra("userName");
        if (TextUtils.isEmpty(userName)){
            userName = "数据采集";
        }else {
            userName = "数据采集-"+userName;
        }
        tvTitleName.setText(userName);//-----------------------------------------------------------------------------------initview初始化数据----------
        // Read here, after the header is built but before startService, which needs it; 0 when the
        // extra is absent.
        deviceType = getIntent().getIntExtra("deviceType", 0);
        BlueDeviceBean blueDeviceBean = NativeMethodUtils.findBlueDevice(deviceType);
        String address="",nickname="";
        if (blueDeviceBean!=null){
            // Colons are stripped for display. With no device record, the note starts "配对设备：-".
            address = blueDeviceBean.address.replace(":","");
            nickname = StringUtils.getString(blueDeviceBean.nickName);
        }
        zhushi.setText("配对设备："+nickname+"-"+address+"\n"+NativeMethodUtils.getNotes(6));

        showAnimation();
        startService();
    }


    /**
     * Same start-up sequence as a plain session, but with toasts and the raw flag turned on before
     * startService. parseData expects the payloads to be readable text, not hex.
     */
    private void startService() {
        baseBluetooth=new BaseBluetoothNew(this,this);
        baseBluetooth.setWaitTime(30);
        baseBluetooth.setDelayed(500);
        baseBluetooth.setParam(BluetoothDeviceManager.lanyaType[5]);
        baseBluetooth.setShowToast(true);
        baseBluetooth.setRaw(true);
        baseBluetooth.startService(OrderUtils.shtzsgcey_UUID,deviceType);
    }



    /**
     * Sets a static image only; no animation is started for any device type.
     */
    private void showAnimation() {
        ivGetData.setImageResource(R.mipmap.bluetooth_img);
        }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_back:
            case R.id.rl_back:
            case R.id.tv_back:
                // Closes without calling setResult, so the caller receives RESULT_CANCELED.
                AddShangHeTZSGYActivity.this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * Counts GATT_CONNECTED_133 events; it cycles 0, 1, 2, and the third event resets it to 0 and
     * calls deviceErr.
     */
    private int countConnect=0;
    @Override
    public Object onBackData(Object object) {
        // split drops trailing empty parts, so "waiting#" becomes a single token, and "a#b#c"
        // passes only "b" on as the payload.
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

                    // trim removes surrounding whitespace, so "W:65.3 H:172.5\r\n" arrives as
                    // "W:65.3 H:172.5".
                    parseData(split[1].trim());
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
            // A bare "finish" closes the screen; any other lone tag is ignored, and the method
            // always returns an empty string.
            if (state==0){
                finish();
            }
        }
        return "";
    }

    /**
     * Sets the current wait time to 2 and clears the connect-success flag. Unlike a buffered
     * parser, there is no partial data here to discard.
     */
    private void deviceErr(){
        baseBluetooth.setCurrWaitTime(2);
        baseBluetooth.setConnectSuccess(false);
    }
    private final int ONE=1;

    private void zhongzhiceliang(){
        if (baseBluetooth!=null){
            if (countConnect<2){//最多再连接2次
                // Trace from 0: the first event makes it 1, the second 2, and the third calls
                // deviceErr and resets it to 0.
                countConnect++;
            }else {
                deviceErr();
                countConnect=0;
            }
        }
    }
    private int Delayed= 350;
    /**
     * On a message whose what is ONE while the service exists, writes OrderUtils.jiakang_buffer
     * through writeRXCharacteristicOriginal and then logs; any message without a service only logs
     * an error.
     */
    private Handler sendHandler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (baseBluetooth!=null&&baseBluetooth.mService != null) {
                if (msg.what==ONE){
                    OrderUtils.writeRXCharacteristicOriginal(baseBluetooth.mService,OrderUtils.jiakang_buffer);
                    LocalUtils.write(TAG,MyTime.getDateTime()+"发送第一个命令");
                }
            }else {
                Log.d("bluetoothConnect","出错了");
            }
        }
    };

    private void parseData(String byteStr) {
        try {
            // Both markers must appear somewhere in the payload, or the call does nothing and the
            // screen keeps waiting.
            if (byteStr.contains("W:")&&byteStr.contains("H:")){
                Log.d(TAG, "身高体重："+ StringUtils.getString(byteStr));
                // Only the first line is decoded. A payload such as "W:65\nH:172" passes the
                // marker check but leaves "65" alone, which fails the two-part test below.
                String[] splitStr = byteStr.split("\n");
                if (splitStr.length>1){
                    byteStr = splitStr[0];
                }
                // "W:65.3 H:172.5" becomes "65.3 172.5" and splits into two parts. A double space
                // would give three parts, so nothing is returned.
                String[] split = byteStr.replace("W:", "").replace("H:", "").split(" ");
                if (split.length == 2) {
                    LocalUtils.write(TAG,"身高体重："+StringUtils.getString(byteStr));
                    // Text that is not a number throws NumberFormatException, which the catch
                    // below logs before waiting continues.
                    double tizhong = Double.parseDouble(split[0]);
                    double shengao = Double.parseDouble(split[1]);
                    Intent intent = new Intent();
                    // Each value is passed through StringUtils.changeNumberTypeFLOOR with 1 before
                    // being stored under "tizhong" and "shengao".
                    intent.putExtra("tizhong",StringUtils.changeNumberTypeFLOOR(tizhong,1));
                    intent.putExtra("shengao",StringUtils.changeNumberTypeFLOOR(shengao,1));
                    Log.d(TAG, "身高体重："+"tizhong:"+tizhong+";shengao:"+shengao);
                    LocalUtils.write(TAG,"身高体重："+"tizhong:"+tizhong+";shengao:"+shengao);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(TAG,"Exception");
            LocalUtils.write(TAG,e);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the Bluetooth session only if startService created it.
        if (baseBluetooth!=null){
            baseBluetooth.onDestroy();
        }
    }
}
