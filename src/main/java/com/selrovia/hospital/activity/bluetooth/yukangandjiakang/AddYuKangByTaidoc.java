/*
 * Runs the same BaseBluetooth waiting-screen flow as the other meter screens, but also drives the
 * meter. When BaseBluetooth reports "sendOrder", onBackData writes the vendor-code command at once
 * and queues START_MEASURE on sendHandler; one second later the handler writes the start-measure
 * command through the same service. Reply frames are only logged. onDestroy clears the handler
 * queue and then tears down BaseBluetooth.
 */
package com.selrovia.hospital.activity.bluetooth.yukangandjiakang;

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
import com.selrovia.hospital.activity.bluetooth.order.OrderUtils;
import com.selrovia.hospital.bean.BlueDeviceBean;
import com.selrovia.hospital.util.LocalUtils;
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.NativeMethodUtils;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.ToastShow;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 誉康血压仪 (CLINKBLOOD) data screen, after AddJiAkangByTaidocNew but on BaseBluetooth and
 * UartService with the yukang UUIDs of OrderUtils. Once the link is confirmed it asks the meter
 * for its vendor code and then starts a measurement. The callers (request code 100) take a reading
 * as int extras sysValue, diaValue and pulseValue with RESULT_OK; the meter's reply frames are not
 * decoded anywhere in this code base, so this screen only logs them.
 */
public class AddYuKangByTaidoc extends BaseActivity implements View.OnClickListener {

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
    @ViewInject(R.id.tv_waiting)
    private TextView tv_waiting;
    @ViewInject(R.id.zhushi)
    private TextView zhushi;

    private static final String TAG = "bluetoothConnect";
    private static final String[] yukang_UUID = {OrderUtils.yukang_CCCD, OrderUtils.yukang_RX_SERVICE_UUID,
            OrderUtils.yukang_RX_CHAR_UUID, OrderUtils.yukang_TX_CHAR_UUID};
    /**
     * The what code of the delayed message, and the only code that sendHandler acts on.
     */
    private static final int START_MEASURE = 2;
    /**
     * Read from the extra in initView (0 when absent) and used both to find the paired device and
     * to start the service.
     */
    private int deviceType;
    private BaseBluetooth baseBluetooth;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.layout_yukang);
        x.view().inject(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        rl_back.setOnClickListener(this);
        ibtn_back.setOnClickListener(this);
        tv_back.setOnClickListener(this);
        btnRight.setVisibility(View.GONE);
        ivGetData.setImageResource(R.mipmap.bluetooth_img);
        deviceType = getIntent().getIntExtra("deviceType", 0);
        BlueDeviceBean blueDeviceBean = NativeMethodUtils.findBlueDevice(deviceType);
        if (blueDeviceBean != null) {
            // Colons are removed from the stored address, and a second line with
            // NativeMethodUtils.getNotes(2) text is appended under the pairing note.
            zhushi.setText("配对设备：" + StringUtils.getString(blueDeviceBean.nickName) + "-"
                    + blueDeviceBean.address.replace(":", "") + "\n" + NativeMethodUtils.getNotes(2));
        }
        tvSugarData.setText(Html.fromHtml("<font color=#ff0066>v" + LocalUtils.getCurrentVersionCode(this)
                + "</font><font color=#888E94>正在获取蓝牙数据，请稍后……</font>"));
        String name = getIntent().getStringExtra("userName");
        tvTitleName.setText(TextUtils.isEmpty(name) ? "数据采集" : "数据采集-" + name);
        baseBluetooth = new BaseBluetooth(this, this);
        baseBluetooth.setWaitTime(30);
        // Started last, once every view is injected, since the reports it sends to onBackData
        // update tv_waiting.
        baseBluetooth.startService(yukang_UUID, deviceType);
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

    /**
     * Messages from BaseBluetooth come as "key#payload".
     */
    @Override
    public Object onBackData(Object o) {
        // ss[0] selects the action and ss[1] is the text up to any second '#'. For example,
        // "makeText#已连接" toasts "已连接".
        String[] ss = ((String) o).split("#");
        switch (ss[0]) {
            case "waiting":
                tv_waiting.setText(ss[1]);
                break;
            case "makeText":
                ToastShow.toastShow(this, ss[1]);
                break;
            case "sendOrder":
                // The vendor-code request is written immediately. Start-measure is not written
                // back to back with it but queued on sendHandler, so the two writes are one second
                // apart.
                OrderUtils.writeRXCharacteristic(baseBluetooth.mService, OrderUtils.yukang_getTheVendorCode);
                // Delay in milliseconds. START_MEASURE is delivered on the main thread about one
                // second after this report.
                sendHandler.sendEmptyMessageDelayed(START_MEASURE, 1000);
                break;
            case "parseData":
                Log.d(TAG, "誉康血压仪:" + ss[1]);
                LocalUtils.write(TAG, MyTime.getDateTime() + "誉康血压仪:" + ss[1]);
                break;
            case "finish":
                finish();
                break;
        }
        return "";
    }

    /**
     * Created without an explicit Looper, so it binds to the looper of the thread that constructs
     * the activity, which the framework does on the main thread.
     */
    private Handler sendHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Checked again at delivery, because a second has passed since queueing. If
            // baseBluetooth or its mService is null by then, the start command is skipped instead
            // of written.
            if (msg.what == START_MEASURE && baseBluetooth != null && baseBluetooth.mService != null) {
                OrderUtils.writeRXCharacteristic(baseBluetooth.mService, OrderUtils.yukang_StartMeasure);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending message and callback, so a queued START_MEASURE
        // cannot write to the meter after the screen has gone.
        sendHandler.removeCallbacksAndMessages(null);
        if (baseBluetooth != null) {
            baseBluetooth.onDestroy();
        }
    }
}
