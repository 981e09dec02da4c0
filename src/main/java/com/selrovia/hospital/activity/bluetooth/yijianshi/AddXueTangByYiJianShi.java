/*
 * Shows a waiting screen for one paired meter while BaseBluetooth, started in initView with the
 * four yijianshi UUIDs and the deviceType extra, runs the link and reports back through
 * onBackData. Each report is split on '#' and dispatched: status text, a toast, raw meter data
 * written to logcat and the local log file, or closing the screen. The back controls close the
 * screen, and onDestroy hands teardown to BaseBluetooth.
 */
package com.selrovia.hospital.activity.bluetooth.yijianshi;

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
import com.selrovia.hospital.activity.bluetooth.yukangandjiakang.BaseBluetooth;
import com.selrovia.hospital.bean.BlueDeviceBean;
import com.selrovia.hospital.util.LocalUtils;
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.NativeMethodUtils;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.ToastShow;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 伊健仕血糖仪 ("BLE TO UART_2") data screen, after AddXueTangByLuoShi: BaseBluetooth connects
 * through UartService with the yijianshi UUIDs of OrderUtils and listens. The callers take a
 * reading as extras "result" (mmol/L text) and "test_time" with RESULT_OK; the meter's frames are
 * not decoded anywhere in this code base, so this screen only logs them.
 */
public class AddXueTangByYiJianShi extends BaseActivity implements View.OnClickListener {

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
    /**
     * Kept in the order UartService.initUUID reads its arguments: CCCD, service, write (RX)
     * characteristic, notify (TX) characteristic.
     */
    private static final String[] yijianshi_UUID = {OrderUtils.yijianshi_CCCD, OrderUtils.yijianshi_RX_SERVICE_UUID,
            OrderUtils.yijianshi_RX_CHAR_UUID, OrderUtils.yijianshi_TX_CHAR_UUID};
    private BaseBluetooth baseBluetooth;

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.layout_yukang);
        // Must follow setContentView, because the @ViewInject fields are looked up in the layout
        // just set, and every listener and setText call below uses them.
        x.view().inject(this);
        // Keeps the display awake for the whole wait, since the screen stays open until a reading
        // arrives or the user leaves.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        rl_back.setOnClickListener(this);
        ibtn_back.setOnClickListener(this);
        tv_back.setOnClickListener(this);
        btnRight.setVisibility(View.GONE);
        ivGetData.setImageResource(R.mipmap.bluetooth_img);
        // Defaults to 0 when the extra is missing. The same value picks the paired-device record
        // for the note and is passed on to startService.
        int deviceType = getIntent().getIntExtra("deviceType", 0);
        BlueDeviceBean blueDeviceBean = NativeMethodUtils.findBlueDevice(deviceType);
        // With no paired record for this type, the note keeps its layout text.
        if (blueDeviceBean != null) {
            zhushi.setText("配对设备：" + StringUtils.getString(blueDeviceBean.nickName) + "-"
                    + blueDeviceBean.address.replace(":", ""));
        }
        tvSugarData.setText(Html.fromHtml("<font color=#ff0066>v" + LocalUtils.getCurrentVersionCode(this)
                + "</font><font color=#888E94>正在获取蓝牙数据，请稍后……</font>"));
        String name = getIntent().getStringExtra("userName");
        // An empty or missing userName gives "数据采集"; a name such as "Li" gives "数据采集-Li".
        tvTitleName.setText(TextUtils.isEmpty(name) ? "数据采集" : "数据采集-" + name);
        baseBluetooth = new BaseBluetooth(this, this);
        baseBluetooth.setWaitTime(30);
        // Started only after the views are injected, because the reports it sends to onBackData
        // write into tv_waiting.
        baseBluetooth.startService(yijianshi_UUID, deviceType);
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
        // Split on every '#'. ss[0] picks the case and ss[1] is the text up to any second '#', so
        // "waiting#连接中" puts "连接中" into tv_waiting.
        String[] ss = ((String) o).split("#");
        switch (ss[0]) {
            case "waiting":
                tv_waiting.setText(ss[1]);
                break;
            case "makeText":
                ToastShow.toastShow(this, ss[1]);
                break;
            case "parseData":
                // Meter frames only go to logcat and the file log. Nothing is set as a result for
                // the caller.
                Log.d(TAG, "伊健仕血糖仪:" + ss[1]);
                LocalUtils.write(TAG, MyTime.getDateTime() + "伊健仕血糖仪:" + ss[1]);
                break;
            case "finish":
                finish();
                break;
        }
        return "";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // baseBluetooth is assigned only in initView, so it is still null if the screen ends
        // before that ran.
        if (baseBluetooth != null) {
            baseBluetooth.onDestroy();
        }
    }
}
