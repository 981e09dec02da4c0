/*
 * Runs one Bluetooth pulse-oximeter reading and returns oxygen saturation and pulse to the calling
 * screen as a result. initView shows patient and paired-device details, then startService opens
 * the connection through BaseBluetoothNew. onBackData takes status strings of the form
 * "command#payload" and turns them into messages for sendHandler, except service discovery, which
 * calls findUUID directly. findUUID sets the shared TYPE_DEVICE flag, which later picks the
 * command sequence in sendHandler, the packet parser, and the stop command in onDestroy. The first
 * valid packet sets RESULT_OK with "xyNum" and "mlNum" and finishes the activity; onDestroy sends
 * the stop command, clears pending messages and releases the Bluetooth helper.
 */
package com.selrovia.hospital.activity.bluetooth.yukangandjiakangnew;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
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

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AddXueYangActivity extends BaseActivity implements View.OnClickListener {
    String TAG = "bluetoothConnect";
    @ViewInject(R.id.rl_back)
    private RelativeLayout rl_back;
    @ViewInject(R.id.ibtn_back)
    private ImageButton ibtn_back;
    @ViewInject(R.id.tv_back)
    private TextView tv_back;
    @ViewInject(R.id.iv_get_data)
    private ImageView ivGetData;
    @ViewInject(R.id.tv_sugar_data)
    private TextView tvSugarData;
    @ViewInject(R.id.btn_right)
    private Button btnRight;
    @ViewInject(R.id.tv_title_name)
    private TextView tvTitleName;
    @ViewInject(R.id.zhushi)
    private TextView zhushi;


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

    private final int FINISH = 7;
    private Intent intent_BloodGlucose = null;
    /**
     * Message codes for sendHandler; its switch handles ONE through SIVEN, and any other what
     * value passes through with no effect.
     */
    private final int ONE = 1, TWO = 2, THREE = 3, FOUR = 4, FIVE = 5, SIX = 6, SIVEN = 7, NINE = 9, TEN = 10;
    /**
     * Device kind from the "deviceType" extra, 0 when absent; it selects the paired device record
     * here and is passed on to startService.
     */
    int deviceType;
    /**
     * Created in startService and null until then; sendHandler and onDestroy read its mService and
     * isConnectSuccess.
     */
    BaseBluetoothNew baseBluetooth;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.layout_yukang);
        x.view().inject(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.tv_back.setOnClickListener(this);
        this.rl_back.setOnClickListener(this);
        this.ibtn_back.setOnClickListener(this);
        // Header text: the app version code in pink, then the grey waiting message, rendered
        // through Html.fromHtml.
        String content = "<font color=#ff0066>v" + LocalUtils.getCurrentVersionCode(this)
                + "</font><font color=#888E94>正在获取蓝牙数据，请稍后……</font>";
        tvSugarData.setText(Html.fromHtml(content));
        deviceType = getIntent().getIntExtra("deviceType", 0);
        BlueDeviceBean bean = NativeMethodUtils.findBlueDevice(deviceType);
        String address = "";
        String name="";
        if (bean != null) {
            // Colons are stripped for display, so "AA:BB:CC" shows as "AABBCC"; with no stored
            // device, name and address stay empty and the note starts "配对设备：-".
            address = bean.address.replace(":", "");
            name = StringUtils.getString(bean.nickName);
        }
        zhushi.setText("配对设备："+name+"-"+address+"\n"+ NativeMethodUtils.getNotes(4));
        btnRight.setVisibility(View.GONE);
        if (getIntent().hasExtra("patient")) {
            String sexP = getIntent().getStringExtra("sexP");
            String ageP = getIntent().getStringExtra("ageP");
            String bednumberP = getIntent().getStringExtra("bednumberP");
            String inhosnumberP = getIntent().getStringExtra("inhosnumberP");
            String sex = "#467AB8", s = "♂";
            // Only the value "2" switches to the pink colour and the ♀ sign; every other value
            // keeps blue and ♂.
            if (sexP.equals("2")) {
                sex = "#F14794";
                s = "♀";
            }
            // Example: bed "12", age "65", number "H001" gives "12床  ♂65  H001", with the sign and
            // age coloured.
            String pateint = StringUtils.getString(bednumberP) + "床&nbsp;&nbsp;<font color='" + sex + "'>"
                    + s + StringUtils.getString(ageP) + "</font>&nbsp;&nbsp;" + StringUtils.getString(inhosnumberP);
            ((TextView) findViewById(R.id.tv_patientNum)).setText(Html.fromHtml(pateint));
            LocalUtils.write(TAG, "蓝牙传输页面患者信息:" + StringUtils.getString(bednumberP) + "床,"
                    + getIntent().getStringExtra("userName") + ",住院号:" + StringUtils.getString(inhosnumberP));
            LocalUtils.write(TAG, "apk版本号:" + LocalUtils.getCurrentVersionCode(this));
        }
        String userName = getIntent().getStringExtra("userName");
        String signName = "数据采集";
        // The title falls back to plain "数据采集" when userName is missing or empty.
        if (!TextUtils.isEmpty(userName)) {
            signName = "数据采集-" + userName;
        }
        tvTitleName.setText(signName);
        showAnimation();
        // The connection starts last, so the views are already injected before any Bluetooth work
        // begins.
        startService();
    }

    /**
     * 开始连接蓝牙
     */
    private void startService() {
        baseBluetooth = new BaseBluetoothNew(this, this);
        baseBluetooth.setWaitTime(30);
        baseBluetooth.setDelayed(350);
        baseBluetooth.setParam(BluetoothDeviceManager.lanyaType[3]);
        // Automatic notification enabling is switched off here; findUUID enables it itself once it
        // has chosen the characteristic set.
        baseBluetooth.setEnableTXNotification(false);
        baseBluetooth.startService(OrderUtils.xueyangyi_UUID, deviceType);
    }

    private void showAnimation() {
        ivGetData.setImageResource(R.mipmap.bluetooth_img);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibtn_back:
            case R.id.rl_back:
            case R.id.tv_back:
                finish();
                break;
        }
    }

    @Override
    public Object onBackData(Object data) {
        // The text before the first "#" names the event and the second part, if any, becomes
        // msg.obj; later parts are ignored. Example: "makeText#连接成功" sets index 2 and posts ONE
        // with "连接成功", which is shown as a toast.
        String temp1 = (String) data;
        Log.d("bluetoothConnect", temp1);
        String[] temp = temp1.split("#");
        int index = 0;
        String temp2 = temp[0];
        Message msg = sendHandler.obtainMessage();
        if (temp.length > 1) {
            msg.obj = temp[1];
            switch (temp2) {
                case "finish"://        调用finish
                    index = 0;
                    break;
                case "sendOrder"://        发送命令
                    index = 4;
                    break;
                case "makeText"://        显示蓝牙提示信息
                    index = 2;
                    break;
                case "servicesDiconvered"://        发现服务
                    index = 3;
                    break;
                case "waiting"://        获取服务状态
                    index = 1;
                    break;
                case "parseData"://        解析数据
                    index = 5;
                    break;
                default:
                    index = -1;
                    break;
            }
            switch (index) {
                case 0:
                    finish();
                    break;
                case 1:
                    msg.what = TWO;
                    sendHandler.sendMessage(msg);
                    break;
                case 2:
                    msg.what = ONE;
                    sendHandler.sendMessage(msg);
                    break;
                case 3:
                    // Service discovery runs on the calling thread, not through the handler, and
                    // only when the helper, its UART service and its GATT all exist; otherwise
                    // findUUID never runs and never enables notifications.
                    if (baseBluetooth != null && baseBluetooth.getUartServiceNew() != null && baseBluetooth.getUartServiceNew().getmBluetoothGatt() != null) {
                        findUUID(baseBluetooth.getUartServiceNew().getmBluetoothGatt());
                    }
                    break;
                case 4:
                    // TYPE_DEVICE must already be set by findUUID, so servicesDiconvered has to
                    // arrive before sendOrder for the CMS50D sequence to be chosen. Timing from
                    // this call: CMS50D gets SIX at 300 ms; the default device gets FOUR at 1000
                    // ms and FIVE at 2500 ms, then FIVE every 4000 ms.
                    if(TYPE_DEVICE==1){
                        sendHandler.sendEmptyMessageDelayed(SIX, 300);
                    }else {
                        sendHandler.sendEmptyMessageDelayed(FOUR, 1000);
                        sendHandler.sendEmptyMessageDelayed(FIVE, 2500);
                    }
                    break;
                case 5:
                    msg.what = THREE;
                    sendHandler.sendMessage(msg);
                    break;
            }
        } else if (temp.length == 1) {
            switch (temp2.hashCode()) {
                case -1274442605:
                    if (temp2.equals("finish")) {
                        index = 0;
                        break;
                    }
                default:
                    index = -1;
            }
            switch (index) {
                case 0:
                    finish();
                    break;
            }
        }
        // The return value is an empty string for every event.
        return "";
    }


    /**
     * Device variant flag: 0 by default, and set to 1 only by findUUID when the alternate
     * characteristic is present. Nothing sets it back to 0 while the activity lives.
     */
    int TYPE_DEVICE = 0;

    /**
     * 查询UUID
     */
    private void findUUID(BluetoothGatt mBluetoothGatt) {
        // The scan looks for a service whose UUID string equals xueyangyi_UUID2[1] and, inside it,
        // a characteristic equal to xueyangyi_UUID2[3]; the labelled break stops both loops at the
        // first match. Matching is exact string equality on UUID.toString(), so letter case must
        // match.
        List<BluetoothGattService> list = mBluetoothGatt.getServices();
        outer:
        for (BluetoothGattService bluetoothGattService : list) {
            Log.d(TAG, "BluetoothGattService:" + bluetoothGattService.getUuid().toString());
            if (bluetoothGattService != null && bluetoothGattService.getUuid().toString().equals
                    (OrderUtils.xueyangyi_UUID2[1])) {
                List<BluetoothGattCharacteristic> list1 = bluetoothGattService
                        .getCharacteristics();
                for (BluetoothGattCharacteristic bluetoothGattCharacteristic : list1) {
                    Log.d(TAG, "BluetoothGattCharacteristic:" + bluetoothGattCharacteristic
                            .getUuid().toString());
                    if (bluetoothGattService != null && bluetoothGattCharacteristic
                            .getUuid().toString().equals(
                                    OrderUtils.xueyangyi_UUID2[3])) {
                        TYPE_DEVICE = 1;
                        break outer;
                    } else {
                        continue;
                    }
                }
            } else {
                continue;
            }
        }
        // On a match, the UART service switches to the xueyangyi_UUID2 set before notifications
        // are enabled, so the enable always comes after any UUID switch. With no match, the UUIDs
        // given to startService stay in use.
        if (TYPE_DEVICE == 1) {
            if (baseBluetooth != null && baseBluetooth.getUartServiceNew() != null) {
                baseBluetooth.getUartServiceNew().initUUID(OrderUtils
                        .xueyangyi_UUID2);
            }
        }
        //最后在允许
        baseBluetooth.enableTXNotification();
    }

    /**
     * 解析数据
     */
    private void parseData(String temp) {
        LogUtil.d(TAG, "temp=" + temp);
        try {
            // Default-device packet: 16 hex characters starting "eb01", with pulse in characters
            // 6–7 and oxygen in 8–9. Example: "eb010048620000ee" gives pulse 0x48 = 72 and oxygen
            // 0x62 = 98.
            if (temp.startsWith("eb01") && temp.length() == 16) {
                String yaStr = temp.substring(6, 8);
                String xueStr = temp.substring(8, 10);
                // A zero byte in either field counts as no reading yet, so the packet is dropped
                // and the activity waits for the next one.
                if (yaStr.equals("00") || xueStr.equals("00")) {

                } else {
                    // The isFinishing check lets only the first valid packet set the result;
                    // packets still queued after finish are ignored.
                    if (!isFinishing()) {
                        int xueyang = Integer.parseInt(xueStr, 16);
                        int maibo = Integer.parseInt(yaStr, 16);
                        LogUtil.d(TAG, xueStr + "|" + yaStr);
                        Intent intent = new Intent();
                        intent.putExtra("xyNum", "" + xueyang);
                        intent.putExtra("mlNum", "" + maibo);
                        // Both values travel as decimal strings, oxygen under "xyNum" and pulse
                        // under "mlNum".
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.d(TAG, "Exception");
            LocalUtils.write(TAG, e);
        }
    }

    /**
     * 解析数据
     */
    private void parseData2(String temp) {
        LogUtil.d(TAG, "temp=" + temp);
        try {
            // CMS50D packet: 22 hex characters starting "938e08", with the type in characters
            // 10–11, oxygen in 12–13 and pulse in 14–15. Example: "938e080000" + "15" + "61" +
            // "4b" + "000000" gives type 0x15 = 21, oxygen 97 and pulse 75, which is accepted.
            if (temp.startsWith("938e08") && temp.length() == 22) {
                String xueStr = temp.substring(12, 14);//血氧
                String yaStr = temp.substring(14, 16);//脉率
                String type = temp.substring(10, 12);//类型
                int type1 = Integer.parseInt(type, 16);
                int xueyang = Integer.parseInt(xueStr, 16);
                int maibo = Integer.parseInt(yaStr, 16);
                // Only type 21 with both values above zero is taken; other types and zero readings
                // are skipped without a result.
                if (xueyang > 0 && maibo > 0 && type1 == 21) {
                    if (!isFinishing()) {
                        LogUtil.d(TAG, xueyang + "|" + maibo);
                        Intent intent = new Intent();
                        intent.putExtra("xyNum", "" + xueyang);
                        intent.putExtra("mlNum", "" + maibo);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.d(TAG, "Exception");
            LocalUtils.write(TAG, e);
        }
    }

    /**
     * This handler is created on the main thread, so UI work posted from Bluetooth callbacks runs
     * there. Message codes: ONE shows a toast, TWO sets the waiting text, THREE parses a packet,
     * FOUR and FIVE drive the default device, SIX and SIVEN drive the CMS50D device.
     */
    private Handler sendHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // obj is null for the empty messages FOUR to SIVEN; only ONE, TWO and THREE read it.
            String obj = (String) msg.obj;
            switch (msg.what) {
                case ONE:
                    ToastShow.toastShow(AddXueYangActivity.this, obj);
                    break;
                case TWO:
                    tv_waiting.setText(obj);
                    break;
                case THREE:
                    // The parser follows TYPE_DEVICE at handling time, so a packet handled before
                    // findUUID has run is read in the default format.
                    if (TYPE_DEVICE == 1) {
                        parseData2(obj);
                    } else {
                        parseData(obj);
                    }
                    break;
                case FOUR:
                    if(baseBluetooth!=null&&baseBluetooth.mService!=null) {
                        baseBluetooth.mService.writeRXCharacteristic(OrderUtils
                                .convertToArray(OrderUtils.xyy_ssxj));
                        // xyy_ssxj is written twice, the second copy 350 ms later; the delayed
                        // write does not recheck baseBluetooth or mService.
                        sendHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                baseBluetooth.mService.writeRXCharacteristic
                                        (OrderUtils.convertToArray(OrderUtils.xyy_ssxj));
                            }
                        }, 350);
                        LocalUtils.write(TAG, MyTime.getDateTime() + "发送第一个命令");
                    }
                    break;
                case FIVE:
                    // FIVE re-queues itself every 4000 ms and stops only when the activity is
                    // finishing, when isConnectSuccess is false, or when onDestroy removes pending
                    // messages.
                    if (AddXueYangActivity.this.isFinishing()) {
                        return;
                    }
                    if (baseBluetooth != null && baseBluetooth.mService != null && baseBluetooth.isConnectSuccess) {
                        baseBluetooth.mService.writeRXCharacteristic(OrderUtils.convertToArray(OrderUtils.xyy_lj));
                        LocalUtils.write(TAG, MyTime.getDateTime() + "发送命令1");
                        sendEmptyMessageDelayed(FIVE, 4000);
                    }
                    break;
                case SIX:
                    if(baseBluetooth!=null&&baseBluetooth.mService!=null) {
                        baseBluetooth.mService.writeRXCharacteristic(OrderUtils
                                .convertToArray(OrderUtils.CMS50D_buffer1));
                        sendHandler.sendEmptyMessageDelayed(SIVEN, 4000);
                        // CMS50D_buffer2 follows buffer1 after 350 ms. SIVEN starts after 4000 ms
                        // and then resends buffer4 every 4000 ms while connected.
                        sendHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                baseBluetooth.mService.writeRXCharacteristic
                                        (OrderUtils.convertToArray(OrderUtils.CMS50D_buffer2));
                            }
                        }, 350);
                        LocalUtils.write(TAG, MyTime.getDateTime() + "发送第SIX个命令");
                    }
                    break;
                case SIVEN:
                    if (baseBluetooth != null && baseBluetooth.mService != null &&
                            baseBluetooth.isConnectSuccess) {
                        baseBluetooth.mService.writeRXCharacteristic(OrderUtils.convertToArray(OrderUtils.CMS50D_buffer4));
                        LocalUtils.write(TAG, MyTime.getDateTime() + "发送第SIVEN个命令");
                        sendHandler.sendEmptyMessageDelayed(SIVEN, 4000);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (baseBluetooth != null) {
            if (baseBluetooth != null && baseBluetooth.mService != null) {
                // The stop command matches the sequence that was started, CMS50D_buffer3 for the
                // CMS50D path and xyy_jsssxj otherwise. It is written before
                // baseBluetooth.onDestroy, while mService still exists.
                if(TYPE_DEVICE == 1){
                    baseBluetooth.mService.writeRXCharacteristic(OrderUtils.convertToArray(OrderUtils
                            .CMS50D_buffer3));
                }else {
                    baseBluetooth.mService.writeRXCharacteristic(OrderUtils.convertToArray(OrderUtils
                            .xyy_jsssxj));
                }
                LocalUtils.write(TAG, MyTime.getDateTime() + "发送命令2");
            }
            // This clears the repeating messages FIVE and SIVEN and the delayed writes. Those would
            // otherwise keep using baseBluetooth.mService after it is torn down.
            sendHandler.removeCallbacksAndMessages(null);
            baseBluetooth.onDestroy();
        }
    }
}
