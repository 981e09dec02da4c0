/*
 * Collects one reading from a Bluetooth device chosen earlier and returns three integers to the
 * calling activity. onCreate looks up the stored device for the deviceType extra, bonds with it
 * and posts message 1. The Handler then drives the session: connecting, writing the connect and
 * start commands, writing a close command, showing an error toast, and retrying up to a limit. The
 * same Handler is given to AndroidBluetoothConnectionUtils, and this activity is passed as the
 * CallBackListener, so received data arrives in onCallBackListener. There the reply is split on
 * commas, and three fields are returned as sysValue, diaValue and pulseValue before the activity
 * finishes.
 */
package com.selrovia.hospital.activity.bluetooth.tiantianxueya;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selrovia.hospital.R;
import com.selrovia.hospital.activity.BaseActivity;
import com.selrovia.hospital.activity.bluetooth.connection.AndroidBluetoothConnectionUtils;
import com.selrovia.hospital.activity.bluetooth.order.BluetoothDeviceManager;
import com.selrovia.hospital.activity.bluetooth.order.OrderUtils;
import com.selrovia.hospital.bean.BlueDeviceBean;
import com.selrovia.hospital.myinterface.CallBackListener;
import com.selrovia.hospital.util.LocalUtils;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.ToastUtil;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.util.List;

public class AddXueYaByTianTian extends BaseActivity implements View.OnClickListener, CallBackListener {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_yukang);
        x.view().inject(this);
        // requestTimes counts reconnect attempts for message 5 and starts at zero on each
        // creation.
        requestTimes = 0;
        tvSugarData.setText("正在获取蓝牙数据，请稍后……");
        btnRight.setVisibility(View.GONE);
        rl_back.setOnClickListener(this);
        ibtn_back.setOnClickListener(this);
        tv_back.setOnClickListener(this);
        if (getIntent().hasExtra("patient")) {
            String sexP = getIntent().getStringExtra("sexP");
            String ageP = getIntent().getStringExtra("ageP");
            String bednumberP = getIntent().getStringExtra("bednumberP");
            String inhosnumberP = getIntent().getStringExtra("inhosnumberP");
            String color = "";
            String symbol = "";
            // A sexP of "2" gives a pink ♀ marker; any other value gives a blue ♂ marker.
            if (sexP.equals("2")) {
                color = "#F14794";
                symbol = "♀";
            } else {
                color = "#467AB8";
                symbol = "♂";
            }
            // With bed part "12" and age part "45" and a sex other than "2", this builds
            // 12床&nbsp;&nbsp;<font color='#467AB8'>♂45</font>&nbsp;&nbsp; followed by the
            // in-hospital number. It is rendered as HTML so the symbol and age appear in colour.
            String patientNum = StringUtils.getString(bednumberP) + "床&nbsp;&nbsp;<font color='" + color + "'>" + symbol + StringUtils.getString(ageP) + "</font>&nbsp;&nbsp;" + StringUtils.getString(inhosnumberP);
            TextView tv_patientNum = (TextView) findViewById(R.id.tv_patientNum);
            tv_patientNum.setText(Html.fromHtml(patientNum));
        }
        String userName = getIntent().getStringExtra("userName");
        // An empty or missing userName gives the plain title; "A" gives 数据采集-A.
        String name = TextUtils.isEmpty(userName) ? "数据采集" : "数据采集-" + userName;
        tvTitleName.setText(name);
        BlueDeviceBean bean = null;
        try {
            // Only the first stored device for the deviceType extra is used, and a missing extra
            // counts as 0. An empty list or a failed cast ends onCreate here with no connection,
            // and the user is asked to pair again.
            List<?> beans = BluetoothDeviceManager.querySelectDevice(getIntent().getIntExtra("deviceType", 0) + "");
            bean = (BlueDeviceBean) beans.get(0);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast("请重新配对");
            return;
        }
        address = bean.address;
        // If bonding fails, the user is asked to pair again, but the activity stays open with no
        // connection object. This is why onDestroy checks that object for null.
        if (LocalUtils.createBond(address)) {
           BluetoothAdapter b = BluetoothAdapter.getDefaultAdapter();
            selectDevice = b.getRemoteDevice(address);
            androidBluetoothConnectionUtils = new AndroidBluetoothConnectionUtils(handler);
            // Message 1 starts the connection through the handler rather than by a direct call, so
            // the 1000 ms pause in that case applies here too.
            handler.sendEmptyMessage(1);
        } else {
            ToastUtil.showToast("请重新配对");
        }
    }

    @ViewInject(R.id.iv_get_data)
    private ImageView ivGetData;
    @ViewInject(R.id.tv_waiting)
    private TextView tv_waiting;

    @ViewInject(R.id.tv_sugar_data)
    private TextView tvSugarData;

    private BluetoothDevice selectDevice;
    @ViewInject(R.id.rl_back)
    private RelativeLayout rl_back;//返回
    @ViewInject(R.id.tv_back)
    private TextView tv_back; //返回
    @ViewInject(R.id.ibtn_back)
    private ImageButton ibtn_back;
    @ViewInject(R.id.btn_right)
    private Button btnRight;
    @ViewInject(R.id.tv_title_name)
    private TextView tvTitleName;
    private AndroidBluetoothConnectionUtils androidBluetoothConnectionUtils;
    private int requestTimes = 0;
    private String address;
    /**
     * Created without a Looper argument inside an Activity field, so it is bound to the main
     * thread, and every Thread.sleep below pauses that thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            int what = msg.what;
            Object obj = msg.obj;
            switch (what) {
                case 1://连接
                    try {
                        Thread.sleep(1000);
                        startConnect();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    try {
                        Thread.sleep(500);
                        // Commands are sent in this order with 500 ms gaps: connect first, then
                        // start. Each array goes through OrderUtils.convertArrayXor before it is
                        // written.
                        androidBluetoothConnectionUtils.write(OrderUtils.convertArrayXor(OrderUtils.bp88a_connect));
                        Thread.sleep(500);
                        androidBluetoothConnectionUtils.write(OrderUtils.convertArrayXor(OrderUtils.bp88a_start));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    Toast.makeText(AddXueYaByTianTian.this, "数据错误,请重连", Toast.LENGTH_LONG).show();
                    break;
                case 4://操作完成
                    try {
                        Thread.sleep(150);
                        androidBluetoothConnectionUtils.write(OrderUtils.convertArrayXor(OrderUtils.bp88a_close));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    break;
                case 5://失败重连
                    // Retry trace: the first failure raises requestTimes from 0 to 1 and
                    // reconnects, and the second raises it to 2 and reconnects. The third finds 2
                    // and closes the activity, so there are at most two retries.
                    if (requestTimes >= 2) {//重连之后，还是不成功
                        ToastUtil.showToast("请先开启设备蓝牙,再进入");
                        finish();
                    } else {
                        requestTimes++;
                        Toast.makeText(AddXueYaByTianTian.this, "正在尝试重连", Toast.LENGTH_LONG).show();
                        handler.sendEmptyMessage(1);
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_back://退出
            case R.id.ibtn_back:
            case R.id.tv_back:
                finish();
                break;
        }
    }

    private void startConnect() {
        if (selectDevice == null) {
            return;
        }
        // Passing this activity as the listener routes received data to onCallBackListener.
        androidBluetoothConnectionUtils.connect(selectDevice, this);
    }

    private static void removeBond(BluetoothDevice device) {
        try {
            // removeBond is not a public BluetoothDevice method, so it is found and called by
            // reflection; any failure is only printed.
            java.lang.reflect.Method m = device.getClass().getMethod("removeBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (androidBluetoothConnectionUtils != null) {
            androidBluetoothConnectionUtils.cancel();
        }
    }

    @Override
    public Object onCallBackListener(Object object) {
        // Replies without the marker "15,1,6," are ignored, and the method returns null either
        // way.
        String str = (String) object;
        if (str.contains("15,1,6,")) {
            int orderA = str.indexOf("15,1,6,");
            // Text before the marker is cut off, so after splitting, indexes 0 to 2 hold 15, 1 and
            // 6, and the value positions are counted from there.
            str = str.substring(orderA, str.length());
            try {
                String[] split = str.split(",");
                Intent intent = new Intent();
                // Fields 11, 13 and 15 become the three results. Fewer than 16 fields, or a field
                // that is not a number, throws; the catch then posts message 3, so the user sees
                // the data-error toast and the activity stays open.
                intent.putExtra("sysValue", Integer.parseInt(split[11]));
                intent.putExtra("diaValue", Integer.parseInt(split[13]));
                intent.putExtra("pulseValue", Integer.parseInt(split[15]));
                setResult(RESULT_OK, intent);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(3);
            }
        }
        return null;
    }
}
