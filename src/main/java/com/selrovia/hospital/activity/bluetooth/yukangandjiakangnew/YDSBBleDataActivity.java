/*
 * Reads stored data from a paired Bluetooth pump for one patient and shows it as a 24-hour
 * basal-rate grid, three dose values, five history counts and line charts. The patient comes from
 * the "insulinP" intent extra, and the paired device is looked up and saved through
 * BluetoothDeviceManager. The pair button opens a waiting dialog and starts a BaseBluetoothNew
 * session, which reports back to onBackData as "type#payload" strings. On "sendOrder", sendHandler
 * sends commands one to six in turn, each 650 ms after the previous step. Reply chunks pile up in
 * a shared buffer until they form a frame that starts with AA plus the command byte and ends with
 * 0D0A; parseingType picks the parser for each chunk. The basal list and dose values go back to
 * the caller with result code 1011.
 */
package com.selrovia.hospital.activity.bluetooth.yukangandjiakangnew;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.selrovia.hospital.R;
import com.selrovia.hospital.activity.BaseActivity;
import com.selrovia.hospital.activity.bluetooth.order.BluetoothDeviceManager;
import com.selrovia.hospital.activity.bluetooth.order.OrderUtils;
import com.selrovia.hospital.bean.BlueDeviceBean;
import com.selrovia.hospital.bean.InsulinPumpApi_searchInsulinPumpByDateBean;
import com.selrovia.hospital.bean.JiChuLv;
import com.selrovia.hospital.myinterface.OnBackInterface;
import com.selrovia.hospital.util.BleDeviceSearchUtils;
import com.selrovia.hospital.util.LocalUtils;
import com.selrovia.hospital.util.LogUtil;
import com.selrovia.hospital.util.MyXFormatter;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.view.MyGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The activity is passed twice to BaseBluetoothNew in startService, and onBackData overrides a
 * callback from the base type to receive the session's status and data strings.
 */
public class YDSBBleDataActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Every ViewInject field is filled by x.view().inject(this) in onCreate, so these views are
     * null until that call has run after setContentView.
     */
    @ViewInject(R.id.rl_back)
    private RelativeLayout rl_back;
    @ViewInject(R.id.tv_title_name)
    private TextView tv_title;
    @ViewInject(R.id.btn_right)
    private Button btn_right;
    @ViewInject(R.id.bt_use)
    private TextView bt_use;
    @ViewInject(R.id.tv_device_address)
    private TextView tv_device_address;
    @ViewInject(R.id.ev_device_name)
    private TextView ev_device_name;
    @ViewInject(R.id.bt_pair)
    private TextView bt_pair;
    @ViewInject(R.id.gridview)
    private MyGridView gridview;
    /**
     * Filled from the frame of command three; lineChart_bjjl takes command five, lineChart_paiqi
     * command six, lineChart_rzrjl command four, and lineChart_jczljl only frames with code F7.
     */
    @ViewInject(R.id.lineChart_dsjjl)
    LineChart lineChart_dsjjl;
    @ViewInject(R.id.zao)
    TextView txt_zao;
    @ViewInject(R.id.zhong)
    TextView txt_zhong;
    @ViewInject(R.id.wan)
    TextView txt_wan;

    /**
     * These five views show the single-byte counts read from the command-two frame, written as
     * whole numbers by initLssj.
     */
    @ViewInject(R.id.djl)
    TextView djl;
    @ViewInject(R.id.baojing)
    TextView baojing;
    @ViewInject(R.id.paiqi)
    TextView paiqi;
    @ViewInject(R.id.rizhuliang)
    TextView rizhuliang;
    @ViewInject(R.id.jczl)
    TextView jczl;
    @ViewInject(R.id.lineChart_bjjl)
    LineChart lineChart_bjjl;
    @ViewInject(R.id.lineChart_paiqi)
    LineChart lineChart_paiqi;
    @ViewInject(R.id.lineChart_rzrjl)
    LineChart lineChart_rzrjl;
    @ViewInject(R.id.lineChart_jczljl)
    LineChart lineChart_jczljl;

    @ViewInject(R.id.iv_device)
    private ImageView iv_device;
    private AlertDialog dialogBle;
    private TextView tv_waiting;
    private BlueDeviceBean blueDeviceBean;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Dose strings with one decimal, taken from the command-one frame. They stay null until that
     * frame arrives, show as "" through getString, and are put in the result intent as they are.
     */
    private String zao, zhong, wan;
    /**
     * Twenty-four hourly entries shared by the grid adapter and the result intent. They start as
     * "0.0" placeholders and are replaced in place by parseXTCS.
     */
    private List<JiChuLv> listJCL = new ArrayList<JiChuLv>();
    private MyAdapter myAdapter;
    private BleDeviceSearchUtils bleDeviceSearchUtils;
    /**
     * Created in startService. Until then sendHandler ignores every message, so no command can be
     * written without a session.
     */
    private BaseBluetoothNew baseBluetooth;
    /**
     * Patient id from the intent. It is also written into the saved device's devicetype, which
     * ties the device record to this patient.
     */
    private int uid;
    private String deviceAddress;
    /**
     * parseData only decodes chunks when this equals BluetoothDeviceManager.yidaosubeng. It is set
     * only after a successful save in initDevice, or in moniData.
     */
    private int deviceType;
    private int mdiaValue;
    private int mpulseValue;
    private int msysValue;
    public String TAG = "bluetoothConnect";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ydsbledata_activity);
        x.view().inject(this);
        // The intent must carry the patient bean under "insulinP"; initMview dereferences its
        // patientInHospital.patientNumber chain right away.
        selectInsulinP = (InsulinPumpApi_searchInsulinPumpByDateBean) getIntent().getSerializableExtra("insulinP");
        initMview();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the activity resumes with Bluetooth off, the system enable-Bluetooth screen is
        // started with request code 1.
        if (!mBluetoothAdapter.isEnabled()) {
            if (!mBluetoothAdapter.isEnabled()) {
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(intent, 1);
            }
        }
    }

    private void initMview() {
        uid = selectInsulinP.patientInHospital.patientNumber.uid;
        tv_title.setText("数据采集-" + selectInsulinP.patientInHospital.patientNumber.name);
        bt_pair.setVisibility(View.INVISIBLE);
        // Without an adapter the activity finishes and returns before any listener or device is
        // set up.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "设备不支持蓝牙功能", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The coarse-location permission is requested only at runtime on API 23 and above, with
        // request code 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //校验定位权限
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }
        bleDeviceSearchUtils = new BleDeviceSearchUtils();
        // Loads the device stored for this patient. On null, initDevice returns at once, so the
        // pair button stays invisible until a device is picked through bt_use.
        blueDeviceBean = BluetoothDeviceManager.findYdsbDevice(uid);
        initDevice(blueDeviceBean);
        rl_back.setOnClickListener(this);
        btn_right.setOnClickListener(this);
        bt_use.setOnClickListener(this);
        bt_pair.setOnClickListener(this);
        initjclAndDjl();
    }

    //使用新蓝牙
    private void initDevice(BlueDeviceBean blueDeviceBean) {
        // The old field values are saved first so that a failed save can restore them. When called
        // from initMview, previous is the same object as the argument, so the copy below changes
        // nothing except devicetype.
        if (blueDeviceBean == null) return;
        BlueDeviceBean previous = this.blueDeviceBean;
        int oldType = previous == null ? 0 : previous.type;
        String oldAddress = previous == null ? null : previous.address;
        String oldDeviceName = previous == null ? null : previous.deviceName;
        String oldNickName = previous == null ? null : previous.nickName;
        String oldDevicetype = previous == null ? null : previous.devicetype;
        // With no current device, the new bean becomes the current one. Otherwise its fields are
        // copied onto the existing object, which keeps that object's identity.
        if (this.blueDeviceBean == null) this.blueDeviceBean = blueDeviceBean;
        else {
            this.blueDeviceBean.type = blueDeviceBean.type;
            this.blueDeviceBean.address = blueDeviceBean.address;
            this.blueDeviceBean.deviceName = blueDeviceBean.deviceName;
            this.blueDeviceBean.nickName = blueDeviceBean.nickName;
        }
        this.blueDeviceBean.devicetype = uid + "";
        // Only a successful save updates deviceType and deviceAddress, shows the pair button and
        // the name and MAC, and relabels bt_use.
        if (BluetoothDeviceManager.save(this.blueDeviceBean)) {
            deviceType = this.blueDeviceBean.type;
            deviceAddress = this.blueDeviceBean.address;
            bt_pair.setVisibility(View.VISIBLE);
            ev_device_name.setText("名称：" + this.blueDeviceBean.deviceName);
            tv_device_address.setText("MAC：" + this.blueDeviceBean.address);
            bt_use.setText("重新配对");
        } else {
            // On failure a new bean is dropped entirely, or the previous bean gets back all five
            // fields saved above.
            if (previous == null) this.blueDeviceBean = null;
            else {
                previous.type = oldType;
                previous.address = oldAddress;
                previous.deviceName = oldDeviceName;
                previous.nickName = oldNickName;
                previous.devicetype = oldDevicetype;
            }
            toastShow(YDSBBleDataActivity.this, "配对失败");
        }
    }

    /**
     * Only runs when no device is stored and uid is one of the three listed. It fills a fixed
     * device and feeds fixed sample frames through all six parsers. Their sendOrder calls reach
     * sendHandler, which does nothing while baseBluetooth is null.
     */
    private void moniData() {
        if (blueDeviceBean != null) return;
        if (uid == 1306640 || uid == 1306534 || uid == 7091) {
            if (blueDeviceBean == null) blueDeviceBean = new BlueDeviceBean();
            blueDeviceBean.type = BluetoothDeviceManager.yidaosubeng;
            blueDeviceBean.address = "20:21:07:29:17:03";
            blueDeviceBean.deviceName = "P-02_20190203068";
            blueDeviceBean.nickName = "P-02_20190203068";
            blueDeviceBean.devicetype = uid + "";
            deviceType = blueDeviceBean.type;
            deviceAddress = blueDeviceBean.address;
            bt_pair.setVisibility(View.VISIBLE);
            ev_device_name.setText("名称：" + blueDeviceBean.deviceName);
            tv_device_address.setText("MAC：" + blueDeviceBean.address);
            bt_use.setText("重新配对");
            // Each sample is one complete frame. isParse therefore matches it at once and empties
            // the shared buffer before the next parser appends.
            parseXTCS("AAF11E00005A00000000000B0D0D0D0D0D0D0D0D0D0D0D0D0D0D0D0D0D0D0D0D0D0D0D9F0D0A");
            parseLSJLGS("AAF20500003232121506880D0A");
            parseDjljlsj("AAF3A000011105230151000500110523014900050011052222500009001103052312000F001103051717003200110305170600640011030218460078001103012219001B001103012135004300110228184100640011022722590032001102270201001900110227020000160011022616590064001102240042002B001102232146001E001102231930006400110222232100230011022217000064001102220105001400440D0A");
            parseRzel("AAF4A000011105302357003100110522235700730211030423570097011103032357009701110302235700BD02110301235700BC02110228235700FB01110227235900020011022723580001001102272357005902110226235700FA011102252357009701110224235700C10111022323570015021102222357002C02110221235700E7011102202357002600110219235700E30011021823570078001102172357007600020D0A");
            parseBJJL("AAF5A0000122030315000008002203031455000800220303145000080022030314450008002203031440000800220303143500080022030314300008002203031105000800220303110000080022030310450006002203030950000800220302171500080022030215100006002203021125000800220302105500080022030210450008002203021040000800220302103500060022030210300008002203021025000800830D0A");
            parsePqJL("AAF6900001110305170200230011030122170014001103012215000100110301221400810C1103012213000100110301221200810C1102270158002800110227015600BD02110227015400C4091102220235000000110222005900F1011102220058007A00110221224400F6011102211757004A001102211750001504110216233400B000110207191600ED00110202230400B201640D0A");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_pair:
                // Opens the waiting dialog, which also starts the Bluetooth session and the
                // command sequence.
                showBleDialog();
                break;
            case R.id.bt_use:
                // While data is being read, device selection is blocked so the session is not
                // replaced mid-read.
                if (dialogBle != null && dialogBle.isShowing()) {
                    toastShow(YDSBBleDataActivity.this, "获取数据中");
                    return;
                }
                // The picked device comes back through the callback and goes to initDevice, which
                // saves it and updates the screen.
                bleDeviceSearchUtils.showDeviceList(this, mBluetoothAdapter, new OnBackInterface() {
                    @Override
                    public Object onBackData(Object obj) {
                        initDevice((BlueDeviceBean) obj);
                        return null;
                    }
                });
                break;
            case R.id.btn_right:
                Intent intent = new Intent();
                // listJCL is an ArrayList, so the Serializable cast holds. The caller receives the
                // hourly list and the three dose strings under result code 1011.
                intent.putExtra("list", (Serializable) listJCL);
                intent.putExtra("zao", zao);
                intent.putExtra("zhong", zhong);
                intent.putExtra("wan", wan);
                setResult(1011, intent);
                finish2();
                break;
            case R.id.rl_back:
                finish();
                break;
        }
    }

    /**
     * The first call seeds 24 placeholder hours and attaches the adapter. Later calls only refresh
     * the grid, so callers must have replaced listJCL's contents before calling.
     */
    private void initjclAndDjl() {
        if (myAdapter == null) {
            // i runs 1 to 24, giving labels "1时" to "24时", each with value "0.0".
            for (int i = 1; i < 25; i++) {
                listJCL.add(new JiChuLv(i + "时", "0.0"));
            }
            myAdapter = new MyAdapter();
            gridview.setAdapter(myAdapter);
        } else {
            myAdapter.notifyDataSetChanged();
        }
        // getString turns null doses into empty text, so a refresh before any command-one frame
        // shows blanks.
        txt_zao.setText(getString(zao));
        txt_zhong.setText(getString(zhong));
        txt_wan.setText(getString(wan));

        lineChart_dsjjl.setNoDataText("暂无数据");
        lineChart_bjjl.setNoDataText("暂无数据");
        lineChart_paiqi.setNoDataText("暂无数据");
        lineChart_rzrjl.setNoDataText("暂无数据");
        lineChart_jczljl.setNoDataText("暂无数据");
    }

    private void initLssj(int djl, int baojing, int paiqi, int rizhuliang, int jczl) {
        this.djl.setText(djl + "");
        this.baojing.setText(baojing + "");
        this.paiqi.setText(paiqi + "");
        this.rizhuliang.setText(rizhuliang + "");
        this.jczl.setText(jczl + "");
    }

    /**
     * Appends the unit "u" to a value, so "2.5" becomes "2.5u". Null becomes "" rather than
     * "nullu".
     */
    public static String getString(String str) {
        if (str == null) return "";
        return str + "u";
    }

    /**
     * View holder stored in each grid cell's tag, so recycled cells skip findViewById.
     */
    class MyHoldView {
        TextView shi;
        TextView zhi;
    }

    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return listJCL.size();
        }

        @Override
        public Object getItem(int position) {
            return listJCL.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyHoldView myHoldView;
            if (convertView == null) {
                convertView = View.inflate(YDSBBleDataActivity.this, R.layout.layout_ydsb_item_jcl, null);
                myHoldView = new MyHoldView();
                myHoldView.shi = (TextView) convertView.findViewById(R.id.shi);
                myHoldView.zhi = (TextView) convertView.findViewById(R.id.zhi);
                convertView.setTag(myHoldView);
            } else {
                myHoldView = (MyHoldView) convertView.getTag();
            }
            JiChuLv jiChuLv = listJCL.get(position);
            myHoldView.shi.setText(jiChuLv.shi);
            myHoldView.zhi.setText(jiChuLv.zhi + "u");
            return convertView;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1 && grantResults.length > 0) {
            int grantResult = grantResults[0];
        }
    }

    /**
     * A null or empty array clears the chart and shows the no-data text. Otherwise entry x is the
     * array index, and sj gives the matching time labels through MyXFormatter.
     */
    private void initLineChart(final int type, LineChart lineChart, Float[] fk, String[] sj, float angle) {
        if (fk == null || fk.length == 0) {
            lineChart.setNoDataText("暂无数据");
            lineChart.clear();
            lineChart.invalidate();
            return;
        }
        lineChart.getDescription().setEnabled(false);
        final MyXFormatter myXFormatter = new MyXFormatter(sj);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);
        xAxis.setLabelRotationAngle(angle);// 数字倾斜角度
        // With n points, n - 1 x-axis labels are requested.
        xAxis.setLabelCount(fk.length - 1); // 数字最大坐标
        xAxis.setValueFormatter(myXFormatter);

        ArrayList<Entry> values = new ArrayList<>();
        for (int i = 0; i < fk.length; i++) {
            values.add(new Entry(i, fk[i]));
        }

        LineDataSet set1 = new LineDataSet(values, "血糖值趋势图");
        set1.setColor(Color.parseColor("#4CB4FD"));
        // A new data set is switched to cubic Bezier unless it is already cubic, in which case it
        // becomes linear.
        set1.setMode(set1.getMode() == LineDataSet.Mode.CUBIC_BEZIER ? LineDataSet.Mode.LINEAR
                : LineDataSet.Mode.CUBIC_BEZIER);
        set1.setCircleColor(Color.parseColor("#f69988"));
        set1.setValueTextSize(12f);
        set1.setLineWidth(2f); //折线宽度
        set1.setCircleRadius(4f);//坐标点大小
        set1.setDrawCircleHole(false);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);
        LineData lineData = new LineData(dataSets);

        // Type 5 values are whole counts and are labelled with no decimals. Every other type was
        // divided by 10 and is labelled with one decimal.
        lineData.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                if (type == 5) return StringUtils.changeNumberTypeFLOOR(value, 0);
                return StringUtils.changeNumberTypeFLOOR(value, 1);
            }
        });

        lineChart.getLegend().setEnabled(false); //不显示图例

        lineChart.setData(lineData);
    }

    private void showBleDialog() {
        // A second tap while the dialog is showing does nothing, so only one session is started.
        if (dialogBle != null && dialogBle.isShowing()) return;
        dialogBle = new AlertDialog.Builder(this).create();
        View dialogView = View.inflate(this, R.layout.layout_ydsb_ble_dialog, null);
        tv_waiting = (TextView) dialogView.findViewById(R.id.tv_waiting);
        // The dialog cannot be cancelled by back or an outside tap. The cancel button is the only
        // manual exit, and it both dismisses the dialog and destroys the session.
        dialogView.findViewById(R.id.quxiao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeBle();
            }
        });
        dialogBle.setView(dialogView);
        dialogBle.setCancelable(false);
        dialogBle.show();
        // The session starts after the dialog is shown, so the "waiting" messages have a visible
        // tv_waiting to write into.
        startService();
    }

    private void closeBle() {
        dismissBleDialog();
        bleDestroy();
    }

    private void dismissBleDialog() {
        if (dialogBle != null) dialogBle.dismiss();
    }

    private void bleDestroy() {
        if (baseBluetooth != null) baseBluetooth.onDestroy();
    }

    /**
     * Configures a fresh session with the values below, device parameter lanyaType[4] and the ydsb
     * UUID, then starts it with the current device.
     */
    private void startService() {
        //使用新的蓝牙连接
        int delayed = 500;      //读取数据间隔时间
        int waitTime = 30;      //超时时间
        baseBluetooth = new BaseBluetoothNew(this, this);
        baseBluetooth.setNotNeedConnect(true);
        baseBluetooth.setWaitTime(waitTime);
        baseBluetooth.setDelayed(delayed);
        baseBluetooth.setParam(BluetoothDeviceManager.lanyaType[4]);
        baseBluetooth.startService(OrderUtils.ydsb_UUID, blueDeviceBean);
    }

    /**
     * Messages are "type#payload". String.split drops trailing empty parts, so "finish#" gives one
     * part and is handled by the second switch, while "finish#x" is handled by the first. Only
     * split[1] is used, so any text after a second '#' is ignored.
     */
    @Override
    public Object onBackData(Object obj) {
        String str = (String) obj;
        Log.d(TAG, str);
        String[] split = str.split("#");
        String type = split[0];
        if (split.length > 1) {
            switch (type) {
                case "dialogDismiss":
                    closeBle();
                    break;
                case "waiting":
                    // tv_waiting exists only after showBleDialog has inflated the dialog layout.
                    tv_waiting.setText(split[1]);
                    break;
                case "finish":
                    finish();
                    break;
                case "GATT_CONNECTED_133":
                    // Cancels every pending command and timeout, then empties the buffer.
                    zhongzhiceliang();
                    break;
                case "makeText":
                    break;
                case "sendOrder":
                    // Drops any stale buffered chunks before command one is scheduled 650 ms
                    // later.
                    qingkongshuju();
                    sendOrder(ONE);
                    break;
                case "parseData":
                    parseData(split[1]);
                    break;
            }
        } else if (split.length == 1) {
            switch (type) {
                case "finish":
                    finish();
                    break;
            }
        }
        return "";
    }

    private void zhongzhiceliang() {
        removeCallbacksAndMessages();
        qingkongshuju();
    }

    private void qingkongshuju() {
        // Empties the shared reply buffer; an empty buffer is left as it is.
        if (stringBuffer != null && stringBuffer.length() > 0) stringBuffer.delete(0, stringBuffer.length());
    }

    /**
     * Holds the chunks of the current reply across parseData calls. It is emptied when a command
     * sequence starts, when a full frame is recognised in isParse, and on GATT_CONNECTED_133.
     */
    private StringBuffer stringBuffer = new StringBuffer();

    private final int FINISH = 7;
    /**
     * Set by sendHandler when a command is written. It decides which parser receives each incoming
     * chunk.
     */
    private int parseingType = 1; //正在解析第几项数据

    /**
     * Each flag is set false when its command is sent and true when its frame is parsed. GETDATA
     * reads the flags to decide whether to warn and skip ahead.
     */
    private boolean parseOk1, parseOk2, parseOk3, parseOk4, parseOk5, parseOk6, parseOk7;

    private InsulinPumpApi_searchInsulinPumpByDateBean selectInsulinP;

    private boolean isFind = false;

    /**
     * Every step of the sequence goes through this method, so each command runs at least Delayed
     * ms after the event that scheduled it.
     */
    private void sendOrder(int what) {
        sendHandler.sendEmptyMessageDelayed(what, Delayed);
    }

    private boolean isSendOPENBLUETOOTH = false;
    private final int Delayed = 650; // 延时时间
    private final int ONE = 1;
    private final int TWO = 2;
    private final int THREE = 3;
    private final int FOUR = 4;
    private final int FIVE = 5;
    private final int SIX = 6;
    private final int SEVEN = 7;

    /**
     * Each parser removes any pending GETDATA once its frame is parsed, so the fallback runs only
     * for a step that got no complete frame.
     */
    private final int GETDATA = 14; //获取数据

    /**
     * Every chunk is logged with writeYds before routing. A malformed frame throws inside a
     * parser; the exception is logged and swallowed, and because isParse has already emptied the
     * buffer, that step's flag stays false and no next command is scheduled from it.
     */
    private void parseData(String str) {
        try {
            if (deviceType == BluetoothDeviceManager.yidaosubeng) {
                LocalUtils.writeYds(str);
                if (parseingType == ONE) {
                    parseXTCS(str);
                } else if (parseingType == TWO) {
                    parseLSJLGS(str);
                } else if (parseingType == THREE) {
                    parseDjljlsj(str);
                } else if (parseingType == FOUR) {
                    parseRzel(str);
                } else if (parseingType == FIVE) {
                    parseBJJL(str);
                } else if (parseingType == SIX) {
                    parsePqJL(str);
                }
            }
        } catch (Exception e) {
            LocalUtils.write(TAG, e);
            LogUtil.e(TAG, e.toString());
        }
    }

    //AAF1 1E00005A00000000000B0D0D0D0D0D0D0D0D0D0D0D0D0D0D0D0D0D0D0D0D0D0D0D9F0D0A
    private void parseXTCS(String str) {
        str = str.toUpperCase();
        stringBuffer.append(str);
        String string = stringBuffer.toString();
        if (isParse("F1", string)) {
            double zao = Integer.parseInt(string.substring(12, 14)
                    + string.substring(10, 12), 16);
            zao = zao / 10;

            double zhong = Integer.parseInt(string.substring(16, 18)
                    + string.substring(14, 16), 16);
            zhong = zhong / 10;

            double wan = Integer.parseInt(string.substring(20, 22)
                    + string.substring(18, 20), 16);
            wan = wan / 10;

            String jiChu = string.substring(22, 70);
            List<String> rates = new ArrayList<String>();
            for (int i = 0; i < jiChu.length(); ) {
                double rate = Integer.parseInt(jiChu.substring(i, i + 2), 16);
                i += 2;
                rates.add(StringUtils.changeNumberTypeFLOOR(rate / 10, 1));
            }
            this.zao = StringUtils.changeNumberTypeFLOOR(zao, 1);
            this.zhong = StringUtils.changeNumberTypeFLOOR(zhong, 1);
            this.wan = StringUtils.changeNumberTypeFLOOR(wan, 1);

            // The list is rebuilt in place, so the adapter's data and the result intent both see
            // the new hours 1 to 24.
            listJCL.clear();
            int n = 1;
            for (String str1 : rates) {
                listJCL.add(new JiChuLv(n + "时", str1));
                n++;
            }
            initjclAndDjl();
            parseOk1 = true;
            // Cancels the pending timeout for this step, then chains to command two.
            sendHandler.removeMessages(GETDATA);
            sendOrder(TWO);
        }
    }

    //AAF2 0500003232121506880D0A
    private void parseLSJLGS(String str) {
        str = str.toUpperCase();
        stringBuffer.append(str);
        String string = stringBuffer.toString();
        if (isParse("F2", string)) {
            int djlhls = Integer.parseInt(string.substring(10, 12), 16);
            int baojinghls = Integer.parseInt(string.substring(12, 14), 16);
            int paiqihls = Integer.parseInt(string.substring(14, 16), 16);
            int rizhuliang = Integer.parseInt(string.substring(16, 18), 16);
            int jczlhls = Integer.parseInt(string.substring(18, 20), 16);
            initLssj(djlhls, baojinghls, paiqihls, rizhuliang, jczlhls);
            parseOk2 = true;
            sendHandler.removeMessages(GETDATA);
            sendOrder(THREE);
        }
    }

    /**
     * Command-three frames go to the lineChart_dsjjl chart, then command four is scheduled.
     */
    private void parseDjljlsj(String str) {
        str = str.toUpperCase();
        stringBuffer.append(str);
        String string = stringBuffer.toString();
        if (isParse("F3", string)) {
            parseChartData(3, string, lineChart_dsjjl);
            parseOk3 = true;
            sendHandler.removeMessages(GETDATA);
            sendOrder(FOUR);
        }
    }

    /**
     * Command-four frames go to lineChart_rzrjl, then command five is scheduled.
     */
    private void parseRzel(String str) {
        str = str.toUpperCase();
        stringBuffer.append(str);
        String string = stringBuffer.toString();
        if (isParse("F4", string)) {
            parseChartData(4, string, lineChart_rzrjl);
            parseOk4 = true;
            sendHandler.removeMessages(GETDATA);
            sendOrder(FIVE);
        }
    }

    /**
     * Command-five frames go to lineChart_bjjl with unscaled values, then command six is
     * scheduled.
     */
    private void parseBJJL(String str) {
        str = str.toUpperCase();
        stringBuffer.append(str);
        String string = stringBuffer.toString();
        if (isParse("F5", string)) {
            parseChartData(5, string, lineChart_bjjl);
            parseOk5 = true;
            sendHandler.removeMessages(GETDATA);
            sendOrder(SIX);
        }
    }

    /**
     * Command six is the last step. Instead of chaining further, it closes the dialog and the
     * session.
     */
    private void parsePqJL(String str) {
        str = str.toUpperCase();
        stringBuffer.append(str);
        String string = stringBuffer.toString();
        if (isParse("F6", string)) {
            parseChartData(6, string, lineChart_paiqi);
            parseOk6 = true;
            sendHandler.removeMessages(GETDATA);
            closeBle();
        }
    }

    /**
     * Frames with code F7 go to lineChart_jczljl and then close the session, like the last step.
     */
    private void parseJczlJL(String str) {
        str = str.toUpperCase();
        stringBuffer.append(str);
        String string = stringBuffer.toString();
        if (isParse("F7", string)) {
            parseChartData(7, string, lineChart_jczljl);
            parseOk7 = true;
            sendHandler.removeMessages(GETDATA);
            closeBle();
        }
    }

    /**
     * Removes the 10-char header and the last 6 chars, the last four being 0D0A, then splits the
     * rest into 16-char records. Leftover chars are ignored by the integer division; for example,
     * a 36-char body gives 2 records and drops 4 chars.
     */
    private void parseChartData(int type, String str, LineChart lineChart) {
        int index = 10;
        String s = str.substring(index, str.length() - 6);
        int datalen = 16;
        int len = s.length() / datalen;
        Float[] data = new Float[len];
        String[] time = new String[len];
        for (int i = 0; i < len; i++) {
            String s1 = s.substring(i * datalen, (i + 1) * datalen);
            parseDjljlsjData(type, s1, i, data, time);
        }
        initLineChart(type, lineChart, data, time, 45);
    }

    // 每条记录：年月日时分秒各两位十进制数字，随后是低字节在前的十六进制数值
    private void parseDjljlsjData(int type, String str, int indexI, Float[] data, String[] time) {
        int year = Integer.parseInt(str.substring(0, 2));
        int month = Integer.parseInt(str.substring(2, 4));
        int day = Integer.parseInt(str.substring(4, 6));
        int s = Integer.parseInt(str.substring(6, 8));
        int f = Integer.parseInt(str.substring(8, 10));
        int m = Integer.parseInt(str.substring(10, 12));
        String value = str.substring(14, 16) + str.substring(12, 14);
        float number = type == 5 ? 1 : 10;
        float v = Integer.parseInt(value, 16) / number;
        data[indexI] = v;
        // Month, day and time fields are zero-padded to two digits for the x-axis label.
        time[indexI] = "20" + year + "-" + String.format("%02d", month) + "-" + String.format("%02d", day) + " "
                + String.format("%02d", s) + ":" + String.format("%02d", f) + ":" + String.format("%02d", m);
        System.out.println("时间：20" + year + "-" + String.format("%02d", month) + "-" + String.format("%02d", day) + " "
                + String.format("%02d", s) + ":" + String.format("%02d", f) + ":" + String.format("%02d", m)
                + " 值：" + StringUtils.changeNumberTypeFLOOR(v, 1));
    }

    private void finish2() {
        finish();
    }

    /**
     * A frame counts only when the whole buffer starts with "AA" plus the code and ends with
     * "0D0A". On a match the buffer is emptied; callers have already copied its contents into a
     * local string.
     */
    private boolean isParse(String text, String str) {
        boolean b = str.startsWith("AA" + text) && str.endsWith("0D0A");
        if (b) qingkongshuju();
        return b;
    }

    /**
     * Runs on the thread that creates the activity. Each command case records the step in
     * parseingType, resets that step's flag, writes the fixed command through the session's
     * mService, and logs it.
     */
    private Handler sendHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (baseBluetooth == null) return;
            switch (msg.what) {
                case ONE:
                    parseingType = ONE;
                    parseOk1 = false;
                    OrderUtils.writeRXCharacteristic(baseBluetooth.mService, "55F101000000F20D0A");
                    LogUtil.d(TAG, "发送第一个命令");
                    LocalUtils.writeYds("55F101000000F20D0A");
                    break;
                case TWO:
                    parseingType = TWO;
                    parseOk2 = false;
                    OrderUtils.writeRXCharacteristic(baseBluetooth.mService, "55F201000000F30D0A");
                    LogUtil.d(TAG, "发送第二个命令");
                    LocalUtils.writeYds("55F201000000F30D0A");
                    break;
                case THREE:
                    parseingType = THREE;
                    parseOk3 = false;
                    OrderUtils.writeRXCharacteristic(baseBluetooth.mService, "55F301000114090D0A");
                    LogUtil.d(TAG, "发送第三个命令");
                    LocalUtils.writeYds("55F301000114090D0A");
                    break;
                case FOUR:
                    parseingType = FOUR;
                    parseOk4 = false;
                    OrderUtils.writeRXCharacteristic(baseBluetooth.mService, "55F4010001140A0D0A");
                    LogUtil.d(TAG, "发送第四个命令");
                    LocalUtils.writeYds("55F4010001140A0D0A");
                    break;
                case FIVE:
                    parseingType = FIVE;
                    parseOk5 = false;
                    OrderUtils.writeRXCharacteristic(baseBluetooth.mService, "55F5010001140B0D0A");
                    LogUtil.d(TAG, "发送第五个命令");
                    LocalUtils.writeYds("55F5010001140B0D0A");
                    break;
                case SIX:
                    parseingType = SIX;
                    parseOk6 = false;
                    OrderUtils.writeRXCharacteristic(baseBluetooth.mService, "55F6010001140C0D0A");
                    LogUtil.d(TAG, "发送第六个命令");
                    LocalUtils.writeYds("55F6010001140C0D0A");
                    break;
                case SEVEN:
                    parseingType = SEVEN;
                    parseOk7 = false;
                    OrderUtils.writeRXCharacteristic(baseBluetooth.mService, "55F7010001140D0D0A");
                    LogUtil.d(TAG, "发送第七个命令");
                    LocalUtils.writeYds("55F7010001140D0D0A");
                    break;
                // For the step still in progress without a parsed frame, this warns the user and
                // moves on to the next command. At step six the session is closed whether or not
                // its frame arrived.
                case GETDATA:
                    if (!parseOk1 && parseingType == ONE) {
                        sendOrder(TWO);
                        toastShow(YDSBBleDataActivity.this, "基础率、大剂量获取失败，稍后请重新获取数据");
                    }
                    if (!parseOk2 && parseingType == TWO) {
                        sendOrder(THREE);
                        toastShow(YDSBBleDataActivity.this, "历史数据记录获取失败，稍后请重新获取数据");
                    }
                    if (!parseOk3 && parseingType == THREE) {
                        sendOrder(FOUR);
                        toastShow(YDSBBleDataActivity.this, "大剂量记录数据获取失败，稍后请重新获取数据");
                    }
                    if (!parseOk4 && parseingType == FOUR) {
                        sendOrder(FIVE);
                        toastShow(YDSBBleDataActivity.this, "日输注记录数据获取失败，稍后请重新获取数据");
                    }
                    if (!parseOk5 && parseingType == FIVE) {
                        sendOrder(SIX);
                        toastShow(YDSBBleDataActivity.this, "报警记录数据获取失败，稍后请重新获取数据");
                    }
                    if (!parseOk6 && parseingType == SIX) {
                        toastShow(YDSBBleDataActivity.this, "排气记录数据获取失败，稍后请重新获取数据");
                    }
                    if (parseingType == SIX) closeBle();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Passing null removes every pending command and GETDATA message at once.
     */
    private void removeCallbacksAndMessages() {
        if (sendHandler != null) sendHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending messages are removed before the session is destroyed, so no delayed command
        // reaches a session that has been torn down.
        removeCallbacksAndMessages();
        if (baseBluetooth != null) baseBluetooth.onDestroy();
    }

    /**
     * Short toast on the given context; the activity passes itself.
     */
    public void toastShow(Context context, String str) {
        Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
    }
}
