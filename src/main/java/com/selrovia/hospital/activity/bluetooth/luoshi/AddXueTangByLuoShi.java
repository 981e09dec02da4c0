/*
 * Reads one blood glucose value from a stored Bluetooth meter through UartService and hands it
 * back to the calling screen as the activity result. initView picks the device, registers a local
 * broadcast receiver and binds the service. Once bound, the service connects to the device and a
 * once-per-second countdown starts. The receiver turns the first usable data packet into a value,
 * sets the result, disconnects and finishes. If the countdown reaches zero first, a help dialog
 * offers a restart that resets the countdown and binds again; onDestroy releases the connection,
 * receiver, timer and service.
 */
package com.selrovia.hospital.activity.bluetooth.luoshi;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrovia.hospital.R;
import com.selrovia.hospital.activity.BaseActivity;
import com.selrovia.hospital.activity.HelpActivity;
import com.selrovia.hospital.activity.bluetooth.order.BluetoothDeviceManager;
import com.selrovia.hospital.activity.bluetooth.yukangandjiakang.UartService;
import com.selrovia.hospital.bean.BlueDeviceBean;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.ToastUtil;

import java.util.Date;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AddXueTangByLuoShi extends BaseActivity implements View.OnClickListener {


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

    @ViewInject(R.id.iv_get_data)
    private ImageView ivGetData;
    @ViewInject(R.id.tv_waiting)
    private TextView tv_waiting;
    @ViewInject(R.id.tv_sugar_data)
    private TextView tvSugarData;

    private int deviceType;
    private String deviceAddress;
    private Context context;

    public final static String TAG = "bluetoothConnect";
    private static final int REQUEST_ENABLE_BT = 2;
    /**
     * Used both as the Handler message code and as the delay in milliseconds (0x3E8 = 1000), so
     * each countdown tick is one second apart.
     */
    public static final int TIME_WAITING = 0x3E8;
    private AlertDialog helpDialog;
    /**
     * While false, the countdown keeps running and may open the help dialog; the close button
     * resets it to false.
     */
    private boolean flag;
    private boolean flag1;

    private String blueStr;
    private static final int UART_PROFILE_CONNECTED = 20;
    private static final int UART_PROFILE_DISCONNECTED = 21;
    private int mState = UART_PROFILE_DISCONNECTED;
    private UartService mService = null;

    @Override
    protected void initView() {
        super.initView();
        //1.设置界面
        setContentView(R.layout.layout_yukang);
        //2.注入控件
        x.view().inject(AddXueTangByLuoShi.this);
        //3.修改UUID
        UartService.initUUID("00002902-0000-1000-8000-00805f9b34fb", "00001808-0000-1000-8000-00805f9b34fb", "0000fff2-0000-1000-8000-00805f9b34fb", "00002a18-0000-1000-8000-00805f9b34fb");
        //4.赋值
        context = AddXueTangByLuoShi.this;
        //获取蓝牙设备的类型和地址
        BlueDeviceBean bean;
        try {
            // Uses the first stored device of the requested type, with deviceType defaulting to 0.
            // Any failure, such as an empty list, finishes the screen here, so no receiver is
            // registered and the service is not bound.
            bean = BluetoothDeviceManager.querySelectDevice(getIntent().getIntExtra("deviceType", 0) + "").get(0);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }
        // Both values come from the stored device record; deviceAddress is what the service
        // connects to once bound.
        deviceType = bean.type;
        deviceAddress = bean.address;
        //5.开启服务
        service_init();
        //6.设置点击事件
        rl_back.setOnClickListener(this);
        ibtn_back.setOnClickListener(this);
        tv_back.setOnClickListener(this);
        // The placeholder stays until a packet is parsed; the activity then finishes rather than
        // updating this text.
        tvSugarData.setText("正在获取蓝牙数据，请稍后……");
        //7.右上角按钮隐藏
        btnRight.setVisibility(View.GONE);
        //8.显示病人信息
        if (getIntent().hasExtra("patient")) {
            //性别
            String sex = getIntent().getStringExtra("sexP");
            //年龄
            String age = getIntent().getStringExtra("ageP");
            //床号
            String bedNum = getIntent().getStringExtra("bednumberP");
            //住院号
            String hosNum = getIntent().getStringExtra("inhosnumberP");
            //文本内容
            String patientMsg;
            // sexP must be present whenever patient is; any value other than "2" gets the blue ♂
            // style.
            if (sex.equals("2")) {
                patientMsg = StringUtils.getString(bedNum) + "床&nbsp;&nbsp;<font color='#F14794'>" + "♀" + StringUtils.getString(age) + "</font>&nbsp;&nbsp;" + StringUtils.getString(hosNum);
            } else {
                patientMsg = StringUtils.getString(bedNum) + "床&nbsp;&nbsp;<font color='#467AB8'>" + "♂" + StringUtils.getString(age) + "</font>&nbsp;&nbsp;" + StringUtils.getString(hosNum);
            }
            ((TextView) findViewById(R.id.tv_patientNum)).setText(Html.fromHtml(patientMsg));
        }
        //9.修改文本标题
        String titleName = getIntent().getStringExtra("userName");
        String name;
        // A null or empty userName gives just "数据采集"; "张三" would give "数据采集-张三".
        if (TextUtils.isEmpty(titleName)) {
            name = "数据采集";
        } else {
            name = "数据采集" + "-" + titleName;
        }
        tvTitleName.setText(name);
        //10.显示动画
        showAnimation();
    }

    private void showAnimation() {
        // Only the blood pressure device type swaps the image; other types keep the layout's
        // default.
        if (deviceType == BluetoothDeviceManager.xueyayi) ivGetData.setImageResource(R.mipmap.bluetooth_img);
    }

    private void service_init() {
        // The receiver is registered before binding, so broadcasts sent as soon as the service
        // connects are not missed.
        LocalBroadcastManager.getInstance(AddXueTangByLuoShi.this).registerReceiver(UARTStatusChangeReceiver, makeGattUpdateIntentFilter());
        bindService();
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            // The binding is released as soon as the binder arrives; only the service reference is
            // kept for later calls.
            unbindService(mServiceConnection);
            mService = ((UartService.LocalBinder) rawBinder).getService();
            Log.d(TAG, "onServiceConnected mService= " + mService);
            // If initialisation fails, the screen finishes before connecting or starting the
            // countdown.
            if (!mService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
                finish();
                return;
            }
            mService.connect(deviceAddress);
            LogUtil.e("service初始化成功!");
            // The countdown starts only after the connect request, so the wait is measured from
            // the connection attempt.
            showTime();
        }

        public void onServiceDisconnected(ComponentName classname) {
            mService = null;
        }
    };

    private void bindService() {
        Intent bindIntent = new Intent(AddXueTangByLuoShi.this, UartService.class);
        bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Lists the five service actions the receiver reacts to; broadcasts with any other action are
     * not delivered to it.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED");
        filter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_DISCONNECTED");
        filter.addAction("com.nordicsemi.nrfUART.ACTION_GATT_SERVICES_DISCOVERED");
        filter.addAction("com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE");
        filter.addAction("com.nordicsemi.nrfUART.DEVICE_DOES_NOT_SUPPORT_UART");
        return filter;
    }

    private boolean begin = false;
    private boolean startRecord = false;
    /**
     * Handles every service broadcast: connection state changes, service discovery and incoming
     * data.
     */
    private final BroadcastReceiver UARTStatusChangeReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            byte[] txValue;

            // 接收到了数据
            if (intent != null && intent.hasExtra("com.nordicsemi.nrfUART.EXTRA_DATA")) {
                byte[] valueByte = intent.getByteArrayExtra("com.nordicsemi.nrfUART.EXTRA_DATA");

                // Any broadcast carrying EXTRA_DATA is logged as hex, whatever its action.
                String hexStr = byteArr2HexStr(valueByte);

                Log.d(TAG, hexStr);
            }

            if (action.equals("com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED")) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Log.d(TAG, "UART_CONNECT_MSG");
                        LogUtil.e("连接成功");
                        ToastUtil.t("连接成功");
                        mState = UART_PROFILE_CONNECTED;
                    }
                });
            }

            if (action.equals("com.nordicsemi.nrfUART.ACTION_GATT_DISCONNECTED")) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Log.d(TAG, "UART_DISCONNECT_MSG");
                        LogUtil.e("连接断开");
                        mState = UART_PROFILE_DISCONNECTED;
                    }
                });
            }

            if (action.equals("com.nordicsemi.nrfUART.ACTION_GATT_SERVICES_DISCOVERED")) {
                // Notifications are enabled only after discovery; the result is parsed later, when
                // a DATA_AVAILABLE broadcast arrives.
                mService.enableTXNotification();
            }
            if (action.equals("com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE")) {

                txValue = intent.getByteArrayExtra("com.nordicsemi.nrfUART.EXTRA_DATA");

                // Upper case is needed because the marker checks below compare against upper-case
                // hex.
                String text = byteArr2HexStr(txValue).toUpperCase();
                Log.d(TAG, text);

                // Once finishing, later packets are dropped so the result is set at most once.
                if (isFinishing()) {
                    return;
                }
                // 忽略不含血糖值的报文
                if (text.contains("542D50D10D0A") || text.contains("4D2D42BC0D0A") || text.contains("5A040D0A") || text.contains("5A030D0A") || text.contains("5A020D0A")) {

                    return;
                }
                // 从字符串中取出真正的数据
                String heightB = text.substring(2, 4);
                String lowB = text.substring(0, 2);

                // The first two bytes are read in swapped order: text "7E00..." gives heightB "00"
                // and lowB "7E", so "007E" parses to 126. The packet must hold at least two bytes
                // or substring throws.
                int int_num = Integer.parseInt(heightB + lowB, 16);

                // 计算血糖值
                float result = int_num / 18f;
                // For 126 this is 126 / 18 = 7.0.
                Log.d(TAG, result + "");

                // The received broadcast intent itself is reused as the result, with the value
                // passed through StringUtils.changeNumberTypeFLOOR with 1 and stored under
                // "result".
                intent.putExtra("result", StringUtils.changeNumberTypeFLOOR(result + "", 1));
                intent.putExtra("test_time", new Date().getTime());

                // test_time holds the epoch milliseconds at parse time; the caller gets both
                // extras with RESULT_OK.
                AddXueTangByLuoShi.this.setResult(RESULT_OK, intent);
                mService.disconnect();
                finish();
            }
        }
    };

    private int waitTime = 31;
    private int currWaitTime = 31;

    private Handler meterCommuHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case TIME_WAITING:
                    // Starting from 31, the first tick shows 30; the tick that shows 0 schedules
                    // one more, and that one opens the help dialog, about 31 seconds after
                    // showTime.
                    if (currWaitTime > 0 && !flag) {
                        // 等待中，继续倒计时
                        currWaitTime--;
                        tv_waiting.setText(String.valueOf(currWaitTime));
                        meterCommuHandler.sendEmptyMessageDelayed(TIME_WAITING, TIME_WAITING);
                    } else if (currWaitTime <= 0 && !flag) {
                        // Skipped once finishing, so no dialog is shown over a closing screen.
                        if (!isFinishing()) {
                            // 超时，显示帮助弹框
                            showHelpDialog();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 断开血糖仪连接
     */
    private void disconnectMeter(final boolean isFinsh) {
        new Thread(new Runnable() {
            public void run() {
                if (mService != null) {
                    mService.disconnect();
                }
            }
        }).start();
    }

    /**
     * 根据字节数组生成十六进制字符串
     *
     * @param b 字节数组
     * @return 十六进制字符串
     */
    public String byteArr2HexStr(byte[] b) {
        // 字节数组长度
        int len = b.length;
        // 用于容纳字节数组转换为十六进制后的赋值
        StringBuffer sb = new StringBuffer(len * 2);
        // Each byte becomes exactly two lowercase hex digits, so the string is twice the array
        // length.
        for (int i = 0; i < len; i++) {
            // byte转int赋值
            int j = b[i];
            // 当数值为负数时，转为无符号整形数值
            while (j < 0) {
                // A negative byte such as -1 becomes 255 and prints as "ff".
                j = j + 256;
            }
            // Values below 16 get a leading zero: 5 prints as "05" rather than "5".
            if (j < 16) {
                sb.append("0");
            }
            // 十进制转换为十六进制字符串
            sb.append(Integer.toString(j, 16));
        }
        return sb.toString();
    }

    private void showHelpDialog() {
        //如果弹框正在显示，关闭显示
        dialogDismiss(helpDialog);
        // Marks the dialog as open; the close button clears it again.
        flag1 = true;
        helpDialog = new AlertDialog.Builder(context).create();
        helpDialog.setCanceledOnTouchOutside(false);
        View lyDailogRoot = View.inflate(context, R.layout.dialog_help, null);
        TextView tvHelp = (TextView) lyDailogRoot.findViewById(R.id.tv_help);
        Button btnClose = (Button) lyDailogRoot.findViewById(R.id.bt_close);
        lyDailogRoot.setBackgroundColor(Color.TRANSPARENT);

        tvHelp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, HelpActivity.class);
                startActivity(intent);
            }
        });
        // Closing restarts the whole attempt: countdown back to 31 seconds and a new bind, which
        // connects again.
        btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                flag = false;
                flag1 = false;
                dialogDismiss(helpDialog);
                currWaitTime = waitTime;
                showTime();
                bindService();
            }
        });
        helpDialog.setView(lyDailogRoot, 0, 0, 0, 0);
        helpDialog.show();
    }

    /**
     * Removing pending ticks first keeps restarts from running two countdowns at once, which would
     * count down twice as fast.
     */
    private void showTime() {
        // 清除已有的计时消息
        meterCommuHandler.removeMessages(TIME_WAITING);
        // 启动超时计时
        meterCommuHandler.sendEmptyMessage(TIME_WAITING);
    }

    /**
     * Accepts null or an already hidden dialog and does nothing in those cases.
     */
    private void dialogDismiss(AlertDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * The back views finish without setResult, so the caller gets the default cancelled result.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回键
            case R.id.ibtn_back:
            case R.id.rl_back:
            case R.id.tv_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The disconnect runs on a worker thread and only if the service was obtained.
        disconnectMeter(true);
        dialogDismiss(helpDialog);
        finish();
        // Pending ticks are dropped so no help dialog is opened after destruction.
        if (meterCommuHandler != null) {
            meterCommuHandler.removeMessages(TIME_WAITING);
        }
        // Wrapped because initView can finish before registering the receiver, and unregistering
        // it then would throw.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(UARTStatusChangeReceiver);
        } catch (Exception ignore) {
            Log.e(TAG, ignore.toString());
        }
        // Stops the service directly, since the binding was already released in
        // onServiceConnected.
        if (mService != null) {
            mService.stopSelf();
            mService = null;
        }
    }
}
