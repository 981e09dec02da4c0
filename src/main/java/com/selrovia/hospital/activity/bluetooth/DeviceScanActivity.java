/*
 * Lists Bluetooth measuring devices in two lists: saved devices loaded from
 * BluetoothDeviceManager, and newly found devices not yet saved. Found devices arrive from classic
 * discovery broadcasts or, on API 21 and up, from MyBluetoothLeScanner callbacks. Both sources go
 * through addBluetoothDevice, which turns the advertised name into a device type and display name,
 * then through addItemDevice, which drops duplicates by address. Saving, selecting or deleting a
 * device always ends in setAdapterOrNotify, which reloads the saved list, prunes found devices
 * already saved, and redraws both lists. A separate time-sync path reacts to "event#payload"
 * strings from a BaseBluetoothNew connection in onBackData and drives sendHandler through a fixed
 * command sequence.
 */
package com.selrovia.hospital.activity.bluetooth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selrovia.hospital.R;
import com.selrovia.hospital.activity.bluetooth.order.BluetoothDeviceManager;
import com.selrovia.hospital.activity.bluetooth.order.OrderUtils;
import com.selrovia.hospital.activity.bluetooth.taidoc.MyBluetoothLeScanner;
import com.selrovia.hospital.activity.bluetooth.yukangandjiakangnew.BaseBluetoothNew;
import com.selrovia.hospital.bean.BlueDeviceBean;
import com.selrovia.hospital.bean.BlueDeviceBeanList;
import com.selrovia.hospital.constant.MyConstant;
import com.selrovia.hospital.myinterface.OnBackInterface;
import com.selrovia.hospital.util.AppManager;
import com.selrovia.hospital.util.CommonUtils;
import com.selrovia.hospital.util.LocalUtils;
import com.selrovia.hospital.util.LogUtil;
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.NativeMethodUtils;
import com.selrovia.hospital.util.SharedPreferencesUtils;
import com.selrovia.hospital.util.SharedPreferencesUtils2;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.SystemUtil;
import com.selrovia.hospital.util.ToastShow;
import com.selrovia.hospital.util.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class DeviceScanActivity extends Activity implements OnClickListener,OnBackInterface
{

    /**
     * Views are filled by xUtils when onCreate calls x.view().inject(this), so they are null until
     * that call.
     */
    @ViewInject(R.id.rl_back)
    private RelativeLayout rl_back;
    @ViewInject(R.id.ibtn_back)
    private ImageButton ibtnBack;
    @ViewInject(R.id.tv_back)
    private TextView tvBack;
    @ViewInject(R.id.tv_title_name)
    private TextView tvTitleName;
    @ViewInject(R.id.btn_right)
    private Button btnRight;
    @ViewInject(R.id.list1)
    private RecyclerView pairedList;
    @ViewInject(R.id.list2)
    private RecyclerView unPairedList;
    @ViewInject(R.id.progressBar)
    private ProgressBar progressBar;
    /**
     * BluetoothAdapter  对应硬件的蓝牙
     */
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Checked in onRequestPermissionsResult. REQUEST_CODE_BLUETOOTH_ON has the same value, but it
     * comes back through onActivityResult, so the two never meet.
     */
    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;
    private final String TAG = DeviceScanActivity.class.getSimpleName();
    private Toast ts;
    /**
     * Rebuilt by useDevice from two stored addresses.
     */
    private List<String> mDeviceAddress;
    /**
     * Set by scanLeDevice; onDestroy reads it to decide whether a running scan must be stopped.
     */
    private boolean mScanning;
    private Handler mHandler;
    private final int REQUEST_CODE_BLUETOOTH_ON = 1;
    /**
     * Replaced as a whole by showSugarYiqi on every refresh. PairedAdapter reads it by position.
     */
    private List<BlueDeviceBean> pairDeviceList;//已经配对的设备集合
    /**
     * Found devices that are not saved; backs MyAdapter. addItemDevice keeps each address unique,
     * and showSugarYiqi removes entries whose address is saved.
     */
    private ArrayList<BlueDeviceBean> listItem;//所有的设备集合

    private MyAdapter adapter;
    private PairedAdapter pairedAdapter;
    private Context context;
    /**
     * Acts only on ACTION_FOUND; the discovery-finished branch does nothing. Registered in
     * onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive( Context context, Intent intent )     {
            String action = intent.getAction();
            if( action.equals(BluetoothDevice.ACTION_FOUND) ){
                //获取蓝牙设备
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if( device != null ){
                    // Devices that report no name are dropped before any mapping, so they never
                    // appear in the found list.
                    if (device.getName() == null) {//未知设备
                        return;
                    }
                    addBluetoothDevice(device);
                }
            }
            else if( action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED) ){
            }
        }
    };
    /**
     * Rebuilt from scratch by savePairedDevice before being serialised.
     */
    private BlueDeviceBeanList blueDeviceBeanList;

    /**
     * Maps a found device to a BlueDeviceBean by checking substrings of its name. The first
     * matching branch wins, so order matters. "FORA IR21" is tested before the general "FORA"
     * branch, so that thermometer is not filed as a glucose meter. "RBP" is tested before the
     * startsWith("BP") check. If no branch matches, deviceName keeps the bean's default, and
     * addItemDevice skips beans whose deviceName is null.
     */
    private void addBluetoothDevice(BluetoothDevice device)
    {
      // Upper-casing makes every later contains check case-insensitive.
      String deviceName = StringUtils.getString(device.getName()).toUpperCase();
      BlueDeviceBean temp = new BlueDeviceBean();
      if (deviceName.contains("4279")) {
        temp.type = BluetoothDeviceManager.xuetangyi;
        temp.deviceName = "4279";
      } else if (deviceName.contains("FORA IR21")) {
        temp.type = BluetoothDeviceManager.tiwenyi;
        temp.deviceName = "泰博额温枪";
      } else if (deviceName.contains("TD4255")) {
        temp.type = BluetoothDeviceManager.xuetangyi;
        temp.deviceName = "TD4255";
      } else if ((deviceName.contains("MIN")) || (deviceName.contains("BLE#"))) {
        temp.type = BluetoothDeviceManager.xuetangyi;
        temp.deviceName = "DM5200系列";
      } else {
        // Reached only when none of the earlier tests matched. "FORA MD" is excluded here so it
        // reaches its own branch further down.
        if (deviceName.contains("FORA") && !deviceName.contains("FORA MD")) {
          temp.type = BluetoothDeviceManager.xuetangyi;
          temp.deviceName = "TM4279";
        }
        else if (deviceName.contains("TD3128")) {
          temp.type = BluetoothDeviceManager.xueyayi;
          temp.deviceName = "泰博血压仪";
        }
        else if (deviceName.contains("TD1261")) {
          temp.type = BluetoothDeviceManager.tiwenyi;
          temp.deviceName = "泰博体温仪";
        }
        else if (deviceName.contains("FORA MD")) {
          temp.type = BluetoothDeviceManager.xuetangyi;
          temp.deviceName = "乔阳-4231";
        }
        else if (deviceName.contains("TD4272")) {
          temp.type = BluetoothDeviceManager.xuetangyi;
          temp.deviceName = "乔阳-4231";
        }
        else if (deviceName.contains("BLE TO UART_2")) {
          temp.type = BluetoothDeviceManager.xuetangyi;
          temp.deviceName = "伊健仕";
        }
        else if (deviceName.contains("BLUETOOTH BP")) {
          temp.type = BluetoothDeviceManager.tiwenyi;
          temp.deviceName = "优瑞恩UFR106";
        }
        else if (deviceName.contains("ULTRAVUE")) {
          temp.type = BluetoothDeviceManager.xuetangyi;
          temp.deviceName = "强生稳豪";
        }
        else if (deviceName.contains("CLINKBLOOD")) {
          temp.type = BluetoothDeviceManager.xueyayi;
          temp.deviceName = "誉康血压仪";
        }
        else if (deviceName.contains("SZLSD SPPLE MODULE")) {
          temp.type = BluetoothDeviceManager.xueyayi;
          temp.deviceName = "家康血压仪";
        }
        else if (deviceName.contains("JKBP")) {
          temp.type = BluetoothDeviceManager.xueyayi;
          temp.deviceName = "家康血压仪2";
        }
        else if (deviceName.contains("JKFR")) {
          temp.type = BluetoothDeviceManager.tiwenyi;
          temp.deviceName = "家康体温仪";
        }
        else if (deviceName.contains("RBP")) {
          temp.type = BluetoothDeviceManager.xueyayi;
          temp.deviceName = "脉搏波血压仪";
        }
        else if (deviceName.contains("SPO")) {
          temp.type = BluetoothDeviceManager.xueyangyi;
          temp.deviceName = "脉搏血氧仪";
        }
        else if (deviceName.contains("PC-60F")) {
          temp.type = BluetoothDeviceManager.xueyangyi;
          temp.deviceName = "乐普血氧仪";
        }
        else if (deviceName.contains("SH-ESCALE")) {
          temp.type = BluetoothDeviceManager.tizhongshengaoyi;
          temp.deviceName = "体重身高测量仪";
        }
        else if (deviceName.startsWith("BP")) {
          temp.type = BluetoothDeviceManager.xueyayi;
          temp.deviceName = "脉搏波血压计";
        }
      }

      // nickName starts as the display name and can later be renamed. devicetype keeps the raw
      // upper-cased name, which icons, sync buttons and UUID choice match on.
      temp.nickName = temp.deviceName;
      temp.devicetype = deviceName;
      temp.address = device.getAddress();
        Log.i(TAG, "getAddress:" + device.getAddress());
        Log.i(TAG, "getName:" + device.getName());
        Log.i(TAG, "devicetype:" + StringUtils.getString(device.getName()).toUpperCase());
        Log.i(TAG, "deviceName:" + temp.deviceName);

        addItemDevice(temp);
    }


    /**
     * Order matters. Views are injected before they are touched. The LE scanner and receiver are
     * set up before the adapter null check. The saved list is loaded before bonded devices are
     * added, so their duplicate check sees saved addresses.
     */
    @Override protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_scan_bluetooth);
        x.view().inject(this);
        context = DeviceScanActivity.this;
        // The request is asynchronous; onCreate carries on without waiting for the answer.
        if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M ){
            if( this.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED ){
                this.requestPermissions(new String[] { android.Manifest.permission.ACCESS_COARSE_LOCATION },
                    PERMISSION_REQUEST_COARSE_LOCATION);
            }
        }
        tvTitleName.setText("设备管理");
        btnRight.setText("搜索");
        ibtnBack.setOnClickListener(this);
        rl_back.setOnClickListener(this);
        tvBack.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        progressBar.setVisibility(View.GONE);

        listItem = new ArrayList<>();
        pairDeviceList = new ArrayList<>();
        // Keeps the keyboard hidden on entry and lets the window resize when the edit dialog asks
        // for input.
        getWindow().setSoftInputMode(
        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mHandler = new Handler();
        // Created only on API 21+. startDiscovery and cancelDiscovery use the same version check,
        // so the scanner is always non-null when they use it.
        if( SystemUtil.isVersion21Up() ){
            myBluetoothLeScanner = new MyBluetoothLeScanner(new MYOnBackInterface());
        }
        // Registered before the null-adapter check, so even the finish() path leaves a
        // registration that onDestroy removes.
        registerReceiver();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if( mBluetoothAdapter == null ){
            Toast.makeText(this, "设备不支持蓝牙功能", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        showSugarYiqi();
        addBondedDevice();
        setAdapterOrNotify();
    }
    /**
     *  add bonded device
     **/
    @SuppressLint("NewApi") private void addBondedDevice(  ) {
        if( mBluetoothAdapter == null ){
            return;
        }
        Set< BluetoothDevice > device = mBluetoothAdapter.getBondedDevices(); //绑定的设备蓝牙
        Log.d(TAG, "获取已经配对devices" + device.size());
        for( BluetoothDevice bluetoothDevice : device ){
            String deviceName = StringUtils.getString(bluetoothDevice.getName()).toUpperCase();
            if( (bluetoothDevice != null) && (deviceName.contains("ACCU-CHEK"))  ){
                BlueDeviceBean temp = new BlueDeviceBean();
                temp.type = BluetoothDeviceManager.xuetangyi;
                temp.deviceName = "罗氏血糖仪";
                temp.nickName = temp.deviceName;
                temp.devicetype = deviceName;
                temp.address = bluetoothDevice.getAddress();
                addItemDevice(temp);
            }
        }
    }
    /**
     * Adds a recognised device only if its address is in neither the saved list nor the found
     * list. For example, the same meter reported by both the broadcast and the LE scanner is added
     * once. Each successful add triggers a full refresh of both lists.
     */
    private void addItemDevice( BlueDeviceBean device ){
        if(device.deviceName != null){
            boolean pairingEnabled = false;
            for( int i = 0; i < pairDeviceList.size(); i++ ){
                if( pairDeviceList.get(i).address.equals(device.address) ){
                    pairingEnabled = true;
                    break;
                }
            }
            for( int i = 0; i < listItem.size(); i++ ){
                if( listItem.get(i).address.equals(device.address) ){
                    pairingEnabled = true;
                    break;
                }
            }
            if( !pairingEnabled ){
                listItem.add(device);
                setAdapterOrNotify();
            }
        }
    }
    /**
     * 注册广播接收器,接收搜搜索广播,设置过滤器
     */
    private void registerReceiver(  ) {
        //注册搜索结束状态的广播接收器
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(mIntentReceiver, filter);
        //注册搜寻到设备的广播接收器
        filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        registerReceiver(mIntentReceiver, filter);
    }
    /**
     * 注销广播
     */
    private void unregisterReceiver(  ) {
        // 注销广播
        unregisterReceiver(mIntentReceiver);
    }
    /**
     * Neither outcome changes any state; scanning goes ahead regardless of the answer.
     */
    @Override public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults ) {
        switch( requestCode ){
            case PERMISSION_REQUEST_COARSE_LOCATION:
                if( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ){
                } else{

                }
                break;
            default:
                break;
        }
    }
    /**
     * Pending sendHandler messages are cancelled first, so queued FOUR, FIVE or SIX steps cannot
     * write to a connection after the screen is gone. The time-sync connection is then closed and
     * any scan stopped.
     */
    @Override protected void onDestroy(  ) {
        super.onDestroy();
        if( sendHandler != null ){
            sendHandler.removeCallbacksAndMessages(null);
        }

        if( baseBluetooth != null ){
            baseBluetooth.onDestroy();
        }
        if( mScanning ){
            cancelDiscovery();
            mScanning = false;
        }
        if( ts != null ){
            ts.cancel();
            ts = null;
        }
        unregisterReceiver();
    }
    @Override protected void onPause(  ) {
        super.onPause();
    }
    /**
     * Runs on every resume, so the enable prompt comes back each time the user returns while
     * Bluetooth is off.
     */
    @Override protected void onResume(  ) {
        super.onResume();
        // 蓝牙未打开时请求用户打开
        if( !mBluetoothAdapter.isEnabled() ){
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_CODE_BLUETOOTH_ON);
        }
    }
    /**
     * 重写onActivityResult方法,根据用户选择打开或决绝蓝牙后返回,提示用户并进行相应处理
     */
    @Override protected void onActivityResult( int requestCode, int resultCode, Intent data )     {
        super.onActivityResult(requestCode, resultCode, data);
        if( REQUEST_CODE_BLUETOOTH_ON == requestCode && resultCode == Activity.RESULT_CANCELED ){
            finish();
        }else if( requestCode == 200 && data != null ) {
            String serialNumberHisi = data.getStringExtra("serial_number");
            if (selectBlueDeviceBean != null) {
                selectBlueDeviceBean.setSerial_number(serialNumberHisi);
                selectBlueDeviceBean.save();
                setAdapterOrNotify();
            }
        }else if( requestCode == 201 && data != null )
        {
            if( resultCode == RESULT_OK ){
                ToastShow.toastShow(DeviceScanActivity.this, "同步时间成功");
            }
        }
    }
    /**
     * Search clears the found list, re-adds bonded ACCU-CHEK meters, redraws, then starts
     * scanning. Back sets MyConstant.codeResult only when NativeMethodUtils.findBlueDevice(1)
     * returns non-null, and closes either way.
     */
    @Override public void onClick( View v ) {
        switch( v.getId() ){
            case R.id.btn_right:
                listItem.clear();
                addBondedDevice();
                setAdapterOrNotify();
                scanLeDevice(true);
                break;
            case R.id.tv_back:
            case R.id.ibtn_back:
            case R.id.rl_back:
                if( NativeMethodUtils.findBlueDevice(1) !=null )
                    setResult(MyConstant.codeResult);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Shared by both adapters over the same item_device layout. Each adapter shows or hides
     * different buttons on it.
     */
    class ViewHolder extends RecyclerView.ViewHolder{

        @ViewInject(R.id.iv_device)
        ImageView ivDevice;
        @ViewInject(R.id.ev_device_name)
        TextView evDeviceName;
        @ViewInject(R.id.tv_device_address)
        TextView tvDeviceAddress;
        @ViewInject(R.id.bt_use)
        TextView btUse;
        @ViewInject(R.id.bt_pair)
        TextView btPair;
        @ViewInject(R.id.btn_edit)
        Button btnEdit;
        @ViewInject(R.id.btn_edit_xlh)
        Button btn_edit_xlh;
        @ViewInject(R.id.ev_device_xlh)
        TextView ev_device_xlh;
        @ViewInject(R.id.bt_time)
        TextView bt_time;
        @ViewInject(R.id.xlh_edit)
        LinearLayout xlh_edit;

        public ViewHolder(View itemView)
        {
            super(itemView);
            x.view().inject(this,itemView);
        }
    }

    /**
     * Shows found devices from listItem. The pair button saves a device; the edit button renames
     * it through the dialog.
     */
    private class MyAdapter extends RecyclerView.Adapter<ViewHolder>{
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent,int viewType)
        {
            View view = View.inflate(context,R.layout.item_device,null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position)
        {
            // Found devices are not yet selectable, so the use button is hidden but still takes up
            // space.
            holder.btUse.setVisibility(View.INVISIBLE);
            holder.btPair.setText("配对");
            final BlueDeviceBean blueDeviceBean = listItem.get(position);
            String address = TextUtils.isEmpty(blueDeviceBean.address)?"":blueDeviceBean.address;
            initDeviceImage(blueDeviceBean, holder.ivDevice);
            holder.evDeviceName.setClickable(false);
            holder.evDeviceName.setFocusable(false);
            holder.evDeviceName.setText(blueDeviceBean.nickName);//设备蓝牙
            holder.tvDeviceAddress.setText(address);
            holder.btPair.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // The name view cannot be edited directly, so this text is whatever the rename
                    // dialog last put on the bean. A toast appears whenever it differs from
                    // deviceName at pairing time.
                    String nickName = holder.evDeviceName.getText().toString().trim();
                    if (!TextUtils.isEmpty(nickName))
                    {
                        if(!blueDeviceBean.deviceName.equals(nickName))
                        {
                            blueDeviceBean.nickName = nickName;
                            Toast.makeText(context, "设备别名修改成功", Toast.LENGTH_SHORT)
                                .show();
                        }
                    }

                    // Below API 18 a bond is created explicitly, and the device is saved only if
                    // createBond reports success. From 18 up it is saved straight away.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
                    {//小于18
                        boolean returnValue = LocalUtils.createBond(blueDeviceBean.address);
                        if (returnValue)
                        {
                            startService(blueDeviceBean);
                        } else
                        {
                            ToastUtil.showToast("请重新配对");
                        }
                    } else
                    {//大于等于18
                        startService(blueDeviceBean);
                    }
                }
            });
            holder.btnEdit.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v)
                {
                    showYaChuangShiShiJiLuDialog("别名", MyAdapter.this, holder, blueDeviceBean);

                }
            });
        }

        @Override
        public int getItemCount()
        {
            return listItem.size();
        }
    }

    /**
     * Shows saved devices from pairDeviceList. Here the pair button deletes the device, renaming
     * is hidden, and the serial row appears only for glucose meters.
     */
    private class PairedAdapter extends RecyclerView.Adapter<ViewHolder>{
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent,int viewType)
        {
            View view = View.inflate(context,R.layout.item_device,null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position)
        {

            holder.btnEdit.setVisibility(View.GONE);
            final BlueDeviceBean blueDeviceBean = pairDeviceList.get(position);
            String address = TextUtils.isEmpty(blueDeviceBean.address)?"":blueDeviceBean.address;
            if(blueDeviceBean.type == BluetoothDeviceManager.xuetangyi)
            {
                holder.xlh_edit.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.xlh_edit.setVisibility(View.GONE);
            }
            holder.ev_device_xlh.setText(StringUtils.getString(blueDeviceBean.serial_number));
            initDeviceImage(blueDeviceBean, holder.ivDevice);
            holder.evDeviceName.setClickable(false);
            holder.evDeviceName.setFocusable(false);
            if(!TextUtils.isEmpty(blueDeviceBean.nickName))
                holder.evDeviceName.setText(blueDeviceBean.nickName);
            else
                holder.evDeviceName.setText(blueDeviceBean.deviceName);
            holder.tvDeviceAddress.setText(address);
            holder.btPair.setOnClickListener(new OnClickListener() {

                @Override public void onClick( View v ) {
                    cancelSeletedDevice(blueDeviceBean);
                }
            });
            // isSelect 1 marks the device in use for its type. Other saved devices show a "未使用"
            // button, which selects them.
            if( blueDeviceBean.getIsSelect() == 1 ){
                holder.btUse.setVisibility(View.GONE);
            } else{
                holder.btUse.setVisibility(View.VISIBLE);
                holder.btUse.setText("未使用");
            }
            // The sync button appears only on the selected device, and only when its raw name
            // contains BLE#/MIN (time sync, request 201) or 4279/TD4255 (serial sync, request
            // 200).
            if( (blueDeviceBean.getIsSelect() == 1) && (blueDeviceBean.devicetype.contains("BLE#") || blueDeviceBean.devicetype.contains("MIN")|| blueDeviceBean.devicetype.contains("4279")|| blueDeviceBean.devicetype.contains("TD4255")) ){
                holder.bt_time.setVisibility(View.VISIBLE);
                if( blueDeviceBean.devicetype.contains("4279")||blueDeviceBean.devicetype.contains("TD4255") ){
                    holder.bt_time.setText("同步序号");
                } else {
                    holder.bt_time.setText("同步时间");
                }
            } else{
                holder.bt_time.setVisibility(View.GONE);
            }
            holder.btUse.setOnClickListener(new OnClickListener() {

                @Override public void onClick( View v ) {
                    if( blueDeviceBean.getIsSelect() == 1 ){
                        return;
                    }
                    saveSeletedDevice(blueDeviceBean);
                }
            });
            holder.btn_edit_xlh.setOnClickListener(new OnClickListener() {
                @Override public void onClick( View v )
                {
                    showYaChuangShiShiJiLuDialog("序列号", PairedAdapter.this, holder, blueDeviceBean);
                }
            });
            holder.bt_time.setOnClickListener(new OnClickListener() {
                @Override public void onClick( View v )  {
                    // Remembered so onActivityResult can attach the returned serial number to this
                    // device.
                    selectBlueDeviceBean = blueDeviceBean;
                    Intent intent = NativeMethodUtils.jumpBluetoothActivity(DeviceScanActivity.this, selectBlueDeviceBean, selectBlueDeviceBean.type);
                    intent.putExtra("userName","");
                    intent.putExtra("deviceType",blueDeviceBean.type);
                    if( blueDeviceBean.devicetype.contains("BLE#") || blueDeviceBean.devicetype.contains("MIN") ){
                        intent.putExtra("tongbushijian","");
                        startActivityForResult(intent, 201);
                    }else if( blueDeviceBean.devicetype.contains("4279")||blueDeviceBean.devicetype.contains("TD4255") ) {
                        intent.putExtra("xuliehao","");
                        startActivityForResult(intent, 200);
                    }
                }
            });
        }

        @Override
        public int getItemCount()
        {
            return pairDeviceList.size();
        }
    }

    /**
     * Deletes the record and refreshes. The reload drops the row, and the device returns to the
     * found list only when a later scan finds it.
     */
    private void cancelSeletedDevice( BlueDeviceBean blueDeviceBean ){
        BluetoothDeviceManager.delete(blueDeviceBean);
        setAdapterOrNotify();
    }

    private void dialogDismiss( AlertDialog dialog ){
        if( dialog != null && dialog.isShowing() ){
            dialog.dismiss();
        }
    }

    /**
     * Writes the current saved list as JSON under "pairedDevice" in shared preferences. A fresh
     * wrapper is built on each call, so earlier contents are not carried over.
     */
    private void savePairedDevice( int type )
    {
        Gson gson = new Gson();
        blueDeviceBeanList = null;
        blueDeviceBeanList = new BlueDeviceBeanList();
        blueDeviceBeanList.data.clear();
        blueDeviceBeanList.data.addAll(pairDeviceList);
        String blueToothOBJ = gson.toJson(blueDeviceBeanList);
        SharedPreferencesUtils.saveString(context, "pairedDevice", blueToothOBJ);
        setAdapterOrNotify();
    }
    /**
     * For glucose meters, local data keyed by the serial number is deleted first. The device is
     * then marked selected, BluetoothDeviceManager.updateAll gets a condition built from its type
     * (for example "type = " followed by the type value), and the device is saved. The closing
     * toast varies by type, and only these four types get one.
     */
    private void saveSeletedDevice( BlueDeviceBean device ){
        Log.i(TAG, "device.type:" + device.type);
        Log.i(TAG, "device.address:" + device.address);
        Log.i(TAG, "device.deviceName:" + device.deviceName);
        if( device.type == BluetoothDeviceManager.xuetangyi ){
            NativeMethodUtils.deleteLoacalData(context, device.getSerial_number());
        }
        device.setIsSelect(1);
        BluetoothDeviceManager.updateAll("type = "+device.type);
        BluetoothDeviceManager.save(device);

        setAdapterOrNotify();
        if( device.type == BluetoothDeviceManager.xuetangyi ){
            Toast.makeText(this, "设备选择成功，请进入血糖监测页面获取设备数据",Toast.LENGTH_SHORT).show();
        }else if( device.type == BluetoothDeviceManager.xueyayi ){
            Toast.makeText(this, "设备选择成功，请进入血压监测页面获取设备数据",Toast.LENGTH_SHORT).show();
        }else if( device.type == BluetoothDeviceManager.tiwenyi ){
            Toast.makeText(this, "设备选择成功，请进入体温监测页面获取设备数据",Toast.LENGTH_SHORT).show();
        }else if( device.type == BluetoothDeviceManager.xueyangyi ){
            Toast.makeText(this, "设备选择成功",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Collects the address stored under "deviceAddress" in the default preferences and the one in
     * the "xueya" preferences, then redraws the saved list.
     */
    private void useDevice(){
        if( mDeviceAddress == null ){
            mDeviceAddress = new ArrayList<>();
        }else{
            mDeviceAddress.clear();
        }
        mDeviceAddress.add(SharedPreferencesUtils.getString(context, "deviceAddress", ""));
        mDeviceAddress.add(SharedPreferencesUtils2.getString(context,"xueya","deviceAddress",""));
        if( pairedAdapter != null ){
            pairedAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Keeps the progress bar and mScanning in step with the scan's requested state.
     */
    private void scanLeDevice( boolean enable ){
        if( enable ){
            progressBar.setVisibility(View.VISIBLE);
            mScanning = true;
            startDiscovery();
        } else{
            progressBar.setVisibility(View.GONE);
            mScanning = false;
            cancelDiscovery();
        }
    }
    // 开始查找设备
    private void startDiscovery(  ) {
        Log.d(TAG, "DeviceScanActivity:startDiscovery");
        LocalUtils.write("DeviceScanActivity:startDiscovery");
        if( SystemUtil.isVersion21Up() ){
            if( CommonUtils.isGpsEnable(this) ){
                scanLeDevice21Up(true);
            } else{
                CommonUtils.toGoGPS(this);
                Toast.makeText(this, "请打开GPS定位功能,再进行蓝牙扫描", Toast.LENGTH_LONG).show();
            }
        } else{
            if( mBluetoothAdapter.isDiscovering() ){
                mBluetoothAdapter.cancelDiscovery();
            }
            new android.os.Handler().postDelayed(new Runnable()   {
                @Override public void run(   ) {
                    // 开始查找
                    mBluetoothAdapter.startDiscovery();
                }
            }, 300);
        }
    }

    // 停止查找设备
    private void cancelDiscovery(  ) {
        Log.d(TAG, "DeviceScanActivity:cancelDiscovery");
        LocalUtils.write("DeviceScanActivity:cancelDiscovery");
        if( SystemUtil.isVersion21Up() ){
            scanLeDevice21Up(false);
        } else{
            if( mBluetoothAdapter.isDiscovering() ){
                mBluetoothAdapter.cancelDiscovery();
            }
        }
    }

    private BlueDeviceBean selectBlueDeviceBean = null;  //点击时间的设备
    /**
     * Created in onCreate only on API 21+; found devices come back through MYOnBackInterface.
     */
    private MyBluetoothLeScanner myBluetoothLeScanner = null;

    private void scanLeDevice21Up( final boolean enable ){
        if( enable ){
            Log.d(TAG, "DeviceScanActivity:isVersion21Up-startDiscovery");
            LocalUtils.write("DeviceScanActivity:isVersion21Up-startDiscovery");
            myBluetoothLeScanner.startScan(mBluetoothAdapter);
        } else{
            Log.d(TAG, "DeviceScanActivity:isVersion21Up-cancelDiscovery");
            LocalUtils.write("DeviceScanActivity:isVersion21Up-cancelDiscovery");
            myBluetoothLeScanner.stopScan(mBluetoothAdapter);
        }
    }
    /**
     * Adapters are created and attached once, on first use. Every call first runs showSugarYiqi,
     * so the saved list is reloaded and found duplicates pruned before both lists redraw.
     */
    private void setAdapterOrNotify(){
        showSugarYiqi(); //去除有的设备
        if( pairedAdapter == null ){
            pairedAdapter = new PairedAdapter();
            pairedList.setLayoutManager(new LinearLayoutManager(this));
            pairedList.setAdapter(pairedAdapter);
        }
        pairedAdapter.notifyDataSetChanged();
        if( adapter == null ){
            adapter = new MyAdapter();
            unPairedList.setLayoutManager(new LinearLayoutManager(this));
            unPairedList.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }
    /**
     * Reloads saved devices and removes from listItem every found device whose address is saved.
     * For example, found [A, B] with saved [B] leaves found [A]. Matches are gathered first and
     * removed afterwards, because removing while iterating listItem would throw.
     */
    private void showSugarYiqi(  )  {
        pairDeviceList = BluetoothDeviceManager.queryNotYdsbAll();

        if( pairDeviceList != null ){
            Log.i(TAG, "pairDeviceList:" + pairDeviceList.size());
        } else{
            Log.i(TAG, "pairDeviceList:" + pairDeviceList);
        }
        List< BlueDeviceBean > removeList = new ArrayList<>(); //准备删除的集合
        for( BlueDeviceBean bean : listItem ){     //遍历所有设备
            if( pairDeviceList != null ){
                for( BlueDeviceBean paired : pairDeviceList ){ //遍历配对好的设备
                    if( bean.address.equals(paired.address) ){
                        removeList.add(bean);
                    }
                }
            }
        }
        listItem.removeAll(removeList);
    }

    /**
     * Receives each device found by the LE scanner. Unlike the broadcast receiver, it passes
     * devices to addBluetoothDevice without dropping nameless ones.
     */
    class MYOnBackInterface implements OnBackInterface{
        @Override public Object onBackData( Object object ) {
            BluetoothDevice device = (BluetoothDevice)object;
            addBluetoothDevice(device);
            return null;
        }
    }
    /**
     * One dialog serves both alias and serial editing; whether the title contains "序列号" picks the
     * field. The starting text comes from the row's current view. The builder buttons have empty
     * labels, so btn1 (cancel) and btn2 (confirm) in the custom layout do the work.
     */
    private void showYaChuangShiShiJiLuDialog( final String title, final RecyclerView.Adapter baseAdapter, final ViewHolder viewHolder, final BlueDeviceBean blueDeviceBean ) {
        View dialogView = View.inflate(this,R.layout.layout_device_edit_view,null);
        final EditText text =  ((EditText) dialogView.findViewById(R.id.text));
        TextView btn1 = (TextView) dialogView.findViewById(R.id.btn1);
        TextView btn2 = (TextView) dialogView.findViewById(R.id.btn2);
        TextView item_title = (TextView) dialogView.findViewById(R.id.item_title);
        item_title.setText("修改"+title);
        text.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI| EditorInfo.IME_ACTION_UNSPECIFIED);
        String textOld = StringUtils.getString(viewHolder.evDeviceName.getText().toString());
        if(title.contains("序列号"))
            textOld = StringUtils.getString(viewHolder.ev_device_xlh.getText().toString());
        text.setText(textOld);
        text.setSelection(textOld.length());
        final AlertDialog alertDialog = new AlertDialog.Builder(this)
            .setTitle("")
            .setView(dialogView)
            .setPositiveButton("",null)
            .setNeutralButton("",null).create();
        alertDialog.show();
        btn1.setOnClickListener(new OnClickListener()  {
            @Override
            public void onClick(View v)  {
                alertDialog.dismiss();
            }
        });
        btn2.setOnClickListener(new OnClickListener()  {
            @Override
            public void onClick(View v) {
                String result = text.getText().toString().trim();
                // A serial number is saved at once. An alias only changes the bean in memory until
                // pairing saves it. Empty input keeps the dialog open and replaces any earlier
                // warning toast, so warnings do not queue up.
                if(!TextUtils.isEmpty(result)) {
                    if(title.contains("序列号")) {
                        blueDeviceBean.serial_number = result;
                        blueDeviceBean.save();
                    }else {
                        blueDeviceBean.nickName = result;
                    }
                    baseAdapter.notifyDataSetChanged();
                    Toast.makeText(context,"设备"+title+"修改成功",Toast.LENGTH_SHORT).show();
                    alertDialog.dismiss();
                }else {
                    if(ts != null)  {
                        ts.cancel();
                        ts = null;
                    }
                    ts = Toast.makeText(context,"请输入设备"+title,Toast.LENGTH_SHORT);
                    ts.show();
                }
            }
        });
    }
    /**
     * Chooses an icon by type and then by raw name, with a generic icon as the fallback. When
     * devicetype is null or the type is none of these five, no image is set here.
     */
    private void initDeviceImage(BlueDeviceBean blueDeviceBean, ImageView imageView)
    {
        if((blueDeviceBean.devicetype != null) && (blueDeviceBean.type == BluetoothDeviceManager.xuetangyi))
        {
            if (blueDeviceBean.devicetype.contains("4279"))
            {
                imageView.setImageResource(R.mipmap.xuetangji);
            }
            else if(blueDeviceBean.devicetype.contains("TD4255"))
            {
                imageView.setImageResource(R.mipmap.td4255);
            }
            else if(blueDeviceBean.devicetype.contains("FORA MD")) {
              imageView.setImageResource(R.mipmap.td4231);
          } else if (blueDeviceBean.devicetype.contains("BLE TO UART_2")) {
                imageView.setImageResource(R.mipmap.td4231);
          }
            else
            {
                imageView.setImageResource(R.mipmap.bluetooth_img);
            }
        }
        //TD1261：泰博体温仪（手持）
        //FORA IR21：泰博额温枪
        else if((blueDeviceBean.devicetype != null) && (blueDeviceBean.type == BluetoothDeviceManager.xueyayi))
        {
            if(blueDeviceBean.devicetype.contains("TD3128"))
            {
                imageView.setImageResource(R.mipmap.xueyayi);
            }
            else if(blueDeviceBean.devicetype.contains("CLINKBLOOD"))
            {
                imageView.setImageResource(R.mipmap.yukang811);
            }
            else if(blueDeviceBean.devicetype.contains("JKBP"))
            {
                imageView.setImageResource(R.mipmap.jiakang382);
            }
            else if(blueDeviceBean.devicetype.contains("SZLSD SPPLE MODULE"))
            {
                imageView.setImageResource(R.mipmap.jiakang319);
            }
            else
            {
                imageView.setImageResource(R.mipmap.bluetooth_img);
            }
        }
        else if((blueDeviceBean.devicetype != null) && (blueDeviceBean.type == BluetoothDeviceManager.tiwenyi))
        {
            if(blueDeviceBean.devicetype.contains("JKFR"))
            {
                imageView.setImageResource(R.mipmap.jiakangewenqiang);
            }
            else if (blueDeviceBean.devicetype.contains("TD1261") || blueDeviceBean.devicetype.contains("FORA IR21"))
            {
                imageView.setImageResource(R.mipmap.tderwenqiang);
            }
            else
            {
                imageView.setImageResource(R.mipmap.bluetooth_img);
            }
        }
        else if((blueDeviceBean.devicetype != null) && (blueDeviceBean.type == BluetoothDeviceManager.xueyangyi))
        {
            imageView.setImageResource(R.mipmap.bluetooth_img);
        }
        else if((blueDeviceBean.devicetype != null) && (blueDeviceBean.type == BluetoothDeviceManager.tizhongshengaoyi))
        {
            imageView.setImageResource(R.mipmap.bluetooth_img);
        }
    }

    /**
     * Takes the device out of the found list, then saves it as selected. The refresh inside
     * saveSeletedDevice then shows it among saved devices.
     */
    private void  startService( final BlueDeviceBean blueDeviceBean ){
        listItem.remove(blueDeviceBean);
        saveSeletedDevice(blueDeviceBean);
    }

    /**
     * The connection used for time sync. Created in bleDM5279 and closed by the SIX or GETSERIAL
     * step or by onDestroy.
     */
    private BaseBluetoothNew baseBluetooth;
    private BlueDeviceBean blueDeviceBeanSelect;
    /**
     * Message codes for sendHandler. FOUR sends the first command, FIVE sends the current date and
     * time, SIX ends the sync, and GETSERIAL handles a connection-error report.
     */
    private final int FOUR = 8;
    private final int FIVE = 9;
    private final int SIX = 10;
    private final int GETSERIAL=7;
    /**
     * Blocks a second sync while one is running. Set in bleDM5279 and cleared when the SIX or
     * GETSERIAL step finishes.
     */
    private boolean GetIngSerial = false;
    /**
     * The date and time last sent by FIVE. Its hex form is the reply onBackData waits for before
     * SIX.
     */
    private int[] orderHex=null;
    private StringBuffer stringBuffer = new StringBuffer();//存放所有蓝牙数据

    /**
     * Expects "event#payload". Strings without a "#" give a single part and are ignored. Always
     * returns an empty string.
     */
    @Override public Object onBackData( Object object ){
        String text = (String)object;
        Log.d("bluetoothConnect", text);
        String[] split = text.split("#");
        String substring = split[0];
        if( split.length > 1 ){
            switch( substring ){
                // Turned into GETSERIAL, which aborts the sync with a failure toast for BLE#/MIN
                // glucose meters.
                case "GATT_CONNECTED_133":
                    sendHandler.sendEmptyMessage(GETSERIAL);
                    break;
                case "waiting":
                    break;
                case "makeText":
                    break;
                case "parseData":
                    // Payloads are collected only while syncing a BLE#/MIN glucose meter.
                    if( blueDeviceBeanSelect != null && blueDeviceBeanSelect.type == BluetoothDeviceManager.xuetangyi  && ((blueDeviceBeanSelect.devicetype.contains("BLE#")|| blueDeviceBeanSelect.devicetype.contains("MIN")))){
                        // Keeps only the last 200 characters before appending, so the buffer stays
                        // bounded while a marker split across two chunks can still match. A
                        // 250-character buffer loses its first 50.
                        if( stringBuffer.length() > 200 ){
                            stringBuffer.delete(0, stringBuffer.length() - 200);
                        }
                        stringBuffer.append(split[1]);
                        String stringBufferTemp = stringBuffer.toString();
                        Log.d("bluetoothConnect", "DM5279=" + stringBufferTemp);
                        // Each reply marker schedules the next step: the first marker triggers
                        // FOUR after 1 s, the second triggers FIVE after 1 s, and the echoed date
                        // triggers SIX after 300 ms. The buffer is cleared after each match so the
                        // same marker cannot fire twice.
                        if( stringBufferTemp.contains("5553420d0a") ){
                            sendHandler.sendEmptyMessageDelayed(FOUR, 1000);
                            stringBuffer.delete(0, stringBuffer.length());
                        } else if( stringBufferTemp.contains("5555e1d20d0a") ){
                            sendHandler.sendEmptyMessageDelayed(FIVE, 1000);
                            stringBuffer.delete(0, stringBuffer.length());
                        } else if( orderHex != null ){
                            String hexInt = getHexInt(orderHex);
                            if (stringBufferTemp.contains(hexInt)) {
                                sendHandler.sendEmptyMessageDelayed(SIX, 300);
                                stringBuffer.delete(0, stringBuffer.length());
                            }
                        }
                    }
                    break;
                case "sendOrder":
                    // Clears leftover payload so replies to the new command are matched on their
                    // own.
                    if (stringBuffer.length() > 0){
                        stringBuffer.delete(0, stringBuffer.length());
                    }
                    if (blueDeviceBeanSelect != null && blueDeviceBeanSelect.type == BluetoothDeviceManager.xuetangyi && !blueDeviceBeanSelect.devicetype.contains("BLE#")) {
                        //血糖
                        blueDeviceBeanSelect.devicetype.contains("MIN");
                    }
                    break;
                case "finish":
                    break;
                default:
                    break;
            }
        }
        return "";
    }

    /**
     * Created during field setup on the UI thread, so its steps run there. Messages are ignored
     * once baseBluetooth is null.
     */
    private Handler sendHandler = new Handler(){
        @Override public void handleMessage( Message msg ) {
            super.handleMessage(msg);
            if( baseBluetooth == null ){
                return;
            }
            switch( msg.what ){
                case GETSERIAL:
                    if (blueDeviceBeanSelect != null && blueDeviceBeanSelect.type == BluetoothDeviceManager.xuetangyi && (blueDeviceBeanSelect.devicetype.contains("BLE#")|| blueDeviceBeanSelect.devicetype.contains("MIN"))){
                        sendHandler.removeCallbacksAndMessages(null);
                        baseBluetooth.onDestroy();
                        GetIngSerial = false;
                        Toast.makeText(DeviceScanActivity.this, "同步时间失败，请重新同步时间", Toast.LENGTH_LONG).show();
                    }
                    break;
                case FOUR:
                    OrderUtils.writeRXCharacteristicOriginal(baseBluetooth.mService, OrderUtils.DU2000_buffer2);
                    LogUtil.d(TAG, "FOUR发送第一个命令");
                    LocalUtils.write(TAG, MyTime.getDateTime() + "FOUR发送第一个命令");
                    break;
                case FIVE:
                    orderHex = getYearMonthDay();
                    OrderUtils.writeRXCharacteristicOriginal(baseBluetooth.mService, orderHex);
                    LogUtil.d(TAG, "FIVE发送第二个命令");
                    LocalUtils.write(TAG, MyTime.getDateTime() + "FIVE发送第二个命令");
                    break;
                case SIX:
                    // Pending steps are cancelled and the connection set to null, so any late
                    // message is stopped by the null guard above.
                    sendHandler.removeCallbacksAndMessages(null);
                    Toast.makeText(DeviceScanActivity.this, "同步时间成功", Toast.LENGTH_LONG).show();
                    baseBluetooth.onDestroy();
                    baseBluetooth = null;
                    GetIngSerial = false;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds year, month, day, hour, minute, second. The year is the last two digits of the
     * four-digit year, and the month is shifted by one because Calendar counts months from zero,
     * so every value stays below 100.
     */
    private int[] getYearMonthDay() {
        Calendar c = Calendar.getInstance(Locale.CHINESE);
        c.setTime(new Date());
        String temp = c.get(Calendar.YEAR)+"";
        int year = 0;
        try {
            year = Integer.parseInt(temp.substring
                (2,4));
        } catch (Exception e) {
            e.printStackTrace();
        }
        int month = c.get(Calendar.MONTH)+1;  //月从0开始
        int date = c.get(Calendar.DATE);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);
        return new int[]{year,month,date,hour,minute,second};
    }

    /**
     * Turns each int into lowercase hex padded to two characters and joins them; for example {9,
     * 12, 5} gives "090c05". This is the text compared against received payloads.
     */
    private String getHexInt( int[] arr ){
        StringBuffer orderHexStr = new StringBuffer();
        for( int i = 0; i < arr.length; i++ ){
            String hexString2 = Integer.toHexString(arr[i]);
            if( hexString2.length() < 2 ){
                hexString2 = "0" + hexString2;
            }
            orderHexStr.append(hexString2);
        }
        Log.d("bluetoothConnect", "getHexInt-DM5279=" + orderHexStr.toString());
        return orderHexStr.toString();
    }
    private int deviceType = 0;
    /**
     * Starts a time sync with a saved device. It refuses while another sync runs, clears old
     * payload and records the device, then connects. The service UUID depends on the raw name:
     * "MIN" uses dm5279_UUID and anything else uses du2000_UUID.
     */
    public void bleDM5279( BlueDeviceBean blueDeviceBean ){
        if( GetIngSerial ){
            Toast.makeText(DeviceScanActivity.this, "正在同步时间，请稍候...", Toast.LENGTH_LONG).show();
            return;
        }
        if( stringBuffer != null && stringBuffer.length() > 0 ){
            stringBuffer.delete(0, stringBuffer.length());
        }
        GetIngSerial = true;
        Toast.makeText(DeviceScanActivity.this, "正在同步时间，请稍候...", Toast.LENGTH_LONG).show();
        blueDeviceBeanSelect = blueDeviceBean;
        deviceType = blueDeviceBean.type;
        baseBluetooth = new BaseBluetoothNew(this, this);
        if ( baseBluetooth!= null)  {
            baseBluetooth.setDirectConnect(true);
            baseBluetooth.setWaitTime(8);
            //血糖等待时间与发送时间时差
            baseBluetooth.setDelayed(350);
            baseBluetooth.setRequestJudgeDelayedTime(65*1000);
            baseBluetooth.setRequestIsGetDateDelayedTime(45*1000);
            baseBluetooth.setRequestOpenBlueToothDelayedTime(50*1000);
            if( blueDeviceBean.devicetype.contains("MIN") ){
                baseBluetooth.startService(OrderUtils.dm5279_UUID, deviceType, blueDeviceBean.address);
            }else {
                baseBluetooth.startService(OrderUtils.du2000_UUID, deviceType, blueDeviceBean.address);
            }
        }
    }
}
