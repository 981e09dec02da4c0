/*
 * Shows a dialog that lists nearby Bluetooth devices and returns the one the user taps. On API 21
 * and up, scanning goes through MyBluetoothLeScanner and needs GPS enabled. Below 21, classic
 * discovery results arrive through a broadcast receiver. Both paths feed addBluetoothDevice, which
 * keeps devices with a deviceName in listItem, unique by address, and shown in a RecyclerView.
 * Tapping a row passes its bean to the OnBackInterface, then dismisses the dialog, which
 * unregisters the receiver and stops scanning. The dialog is built once and shown again on later
 * calls.
 */
package com.selrovia.hospital.util;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selrovia.hospital.R;
import com.selrovia.hospital.activity.bluetooth.taidoc.MyBluetoothLeScanner;
import com.selrovia.hospital.bean.BlueDeviceBean;
import com.selrovia.hospital.myinterface.OnBackInterface;

import java.util.ArrayList;

public class BleDeviceSearchUtils {


    private Context context;
    private BluetoothAdapter mBluetoothAdapter;
    private boolean mScanning;
    private AlertDialog mDialogYDSList;
    private RecyclerView unPairedList;
    private MyAdapter adapter;
    private ProgressBar progressBar;
    private ArrayList<BlueDeviceBean> listItem = new ArrayList<>();
    private MyBluetoothLeScanner myBluetoothLeScanner = null;
    private OnBackInterface onBackInterface;

    /**
     * Registers the receiver on every call; the dismiss listener unregisters it, so each show
     * should end with a dismiss.
     */
    public void showDeviceList(Context baseActivity, BluetoothAdapter mBluetoothAdapter, OnBackInterface onBackInterface) {
        this.context = baseActivity;
        this.mBluetoothAdapter = mBluetoothAdapter;
        this.onBackInterface = onBackInterface;
        registerReceiver();
        // On reuse, context, adapter and callback are replaced, but the dialog and its views still
        // belong to the Context of the first call.
        if (mDialogYDSList != null) {
            mDialogYDSList.show();
            scanDevice();
            return;
        }
        mDialogYDSList = new AlertDialog.Builder(baseActivity).create();
        View view = View.inflate(baseActivity, R.layout.dialog_ydsb_devicelist, null);
        TextView sousuoTxt = (TextView) view.findViewById(R.id.sousuo);
        ImageView backImg = (ImageView) view.findViewById(R.id.ibtn_back);
        unPairedList = (RecyclerView) view.findViewById(R.id.list2);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        sousuoTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanDevice();
            }
        });
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogYDSList.dismiss();
            }
        });
        mDialogYDSList.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                unregisterReceiver();
                scanLeDevice(false);
            }
        });
        view.setBackgroundColor(Color.WHITE);
        // Not cancelable, so the back key does not close it; only the back image or a pair tap
        // dismisses it.
        mDialogYDSList.setCancelable(false);
        mDialogYDSList.setView(view, 0, 0, 0, 0);
        mDialogYDSList.show();
        scanDevice();
    }

    /**
     * Both actions are delivered to mIntentReceiver, and the single unregisterReceiver call on
     * dismiss removes both filters.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter(
                BluetoothAdapter.ACTION_DISCOVERY_FINISHED);// 搜寻结束时发送此广播
        context.registerReceiver(mIntentReceiver, filter);
        filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        context.registerReceiver(mIntentReceiver, filter);
    }

    private void unregisterReceiver() {
        context.unregisterReceiver(mIntentReceiver);
    }

    /**
     * 搜索蓝牙设备
     */
    private void scanDevice() {
        // The LE scanner is built only once, and only on API 21 and up; its callback sends each
        // device to addBluetoothDevice.
        if (myBluetoothLeScanner == null && SystemUtil.isVersion21Up()) {
            myBluetoothLeScanner = new MyBluetoothLeScanner(new MYOnBackInterface());
        }
        // Clears the previous results so that each search starts from an empty list.
        listItem.clear();
        setAdapterOrNotify();
        scanLeDevice(true);
    }

    private void scanLeDevice(boolean enable) {
        if (enable) {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            mScanning = true;
            startDiscovery();
        } else {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            mScanning = false;
            cancelDiscovery();
        }
    }

    private void startDiscovery() {
        if (SystemUtil.isVersion21Up()) {
            // Without GPS, the progress bar is hidden and CommonUtils.toGoGPS is called with a
            // toast instead of scanning.
            if (CommonUtils.isGpsEnable(context)) {
                scanLeDevice21Up(true);
            } else {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                CommonUtils.toGoGPS(context);
                Toast.makeText(context, "请打开GPS定位功能,再进行蓝牙扫描", Toast.LENGTH_LONG).show();
            }
        } else {
            // Any running discovery is cancelled, then restarted 300 ms later on a Handler bound
            // to the calling thread's Looper.
            if (mBluetoothAdapter.isDiscovering()) {
                mBluetoothAdapter.cancelDiscovery();
            }
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    mBluetoothAdapter.startDiscovery();
                }
            }, 300);
        }
    }

    private void cancelDiscovery() {
        if (SystemUtil.isVersion21Up()) {
            scanLeDevice21Up(false);
        } else {
            if (mBluetoothAdapter.isDiscovering()) {
                mBluetoothAdapter.cancelDiscovery();
            }
        }
    }

    /**
     * Relies on scanDevice having created myBluetoothLeScanner; both callers reach this only when
     * isVersion21Up holds, the same condition used to create it.
     */
    private void scanLeDevice21Up(boolean enable) {
        if (enable) {
            myBluetoothLeScanner.startScan(mBluetoothAdapter);
        } else {
            myBluetoothLeScanner.stopScan(mBluetoothAdapter);
        }

    }

    /**
     * Adapts the scanner's untyped callback: casts the result to BluetoothDevice and returns null.
     */
    class MYOnBackInterface implements OnBackInterface {
        @Override
        public Object onBackData(Object deviceObj) {
            BluetoothDevice device = (BluetoothDevice) deviceObj;
            addBluetoothDevice(device);
            return null;
        }
    }


    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Discovery results with no device or no name are dropped; the discovery-finished
            // branch does nothing.
            if (action.equals(BluetoothDevice.ACTION_FOUND)) {
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device == null) {
                    return;
                }
                if (device.getName() == null) {
                    return;
                }
                addBluetoothDevice(device);
            } else if (action
                    .equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
            }
        }
    };

    private void setAdapterOrNotify() {
        // When the list view has not been built, the dialog is dismissed instead.
        if (unPairedList == null) {
            if (mDialogYDSList != null) mDialogYDSList.dismiss();
            return;
        }
        // The adapter and layout manager are attached on first use; later calls only refresh.
        if (adapter == null) {
            adapter = new MyAdapter();
            unPairedList.setLayoutManager(new LinearLayoutManager(context));
            unPairedList.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }

    private void addBluetoothDevice(BluetoothDevice device) {
        // Names are upper-cased before matching, so "abc-p-02" becomes "ABC-P-02" and gets type 5.
        // Names without "P-02" keep BlueDeviceBean's initial deviceName, and addItemDevice drops
        // them if that is null.
        String deviceName = StringUtils.getString(device.getName()).toUpperCase();
        BlueDeviceBean beand = new BlueDeviceBean();
        if (deviceName.contains("P-02"))
        {
            beand.type = 5;
            beand.deviceName = deviceName;
        }
        beand.nickName = beand.deviceName;
        beand.devicetype = deviceName;
        beand.address = device.getAddress();
        addItemDevice(beand);
    }

    /**
     * Beans without a deviceName are ignored; a linear scan on address keeps any device from being
     * listed twice.
     */
    private void addItemDevice(BlueDeviceBean blue) {
        if (blue.deviceName != null) {
            boolean isExit = false;
            for (int i = 0; i < listItem.size(); i++) {
                if (listItem.get(i).address.equals(blue.address)) {// 判断列表中是否包含此蓝牙设备
                    isExit = true;
                    break;
                }
            }
            if (!isExit) {
                listItem.add(blue);
                setAdapterOrNotify();
            }
        }
    }


    private class MyAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_device_yds, viewGroup, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            // Final so that the click listener below can capture this row's bean.
            final BlueDeviceBean blueDeviceBean = listItem.get(position);
            String uuid = TextUtils.isEmpty(blueDeviceBean.address) ? "" : blueDeviceBean.address;
            viewHolder.evDeviceName.setClickable(false);
            viewHolder.evDeviceName.setFocusable(false);
            viewHolder.evDeviceName.setText(blueDeviceBean.nickName);
            viewHolder.tvDeviceAddress.setText(uuid);
            viewHolder.btPair.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chosen bean goes to the callback before the dismiss, and the dismiss
                    // also stops scanning.
                    if (onBackInterface != null) {
                        onBackInterface.onBackData(blueDeviceBean);
                    }
                    if (mDialogYDSList != null) {
                        mDialogYDSList.dismiss();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return listItem.size();
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView ivDevice;
        TextView btPair;
        TextView tvDeviceAddress;
        TextView evDeviceName;

        public ViewHolder(View itemView) {
            super(itemView);
            btPair = (TextView) itemView.findViewById(R.id.bt_pair);
            evDeviceName = (TextView) itemView.findViewById(R.id.ev_device_name);
            ivDevice = (ImageView) itemView.findViewById(R.id.iv_device);
            tvDeviceAddress = (TextView) itemView.findViewById(R.id.tv_device_address);
        }
    }
}
