/*
 * Listens for scan broadcasts from several models of handheld barcode and RFID scanners and hands
 * each scan to an OnBackInterface callback. registerReceiver builds one filter holding all eleven
 * action strings and registers a single inner receiver for them. unregisterReceiver removes that
 * receiver and clears the field, so a later registerReceiver creates a fresh one. onReceive
 * chooses a branch by action and reads the extra that scanner model uses. It trims and logs the
 * value, drops it if it is empty, and otherwise passes it on prefixed by an action string so the
 * callback can tell the source.
 */
package com.selrovia.hospital.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.selrovia.hospital.myinterface.OnBackInterface;

public class ThirdPartyQRUtils {
    /**
     * These three extra keys are used only by the ACTION_DECODE_EA600_EA700 branch, which needs
     * all three to be present.
     */
    private final String BARCODE_TYPE_TAG = "barcodeType";
    private final String BARCODE_LENGTH_TAG = "length";
    private final String DECODE_DATA_TAG = "barcode";
    public static final String HAIXINEXTRANAME = "android.provider.sdlMessage";
    public static final String ZHONGPUDANAME = "com.android.action.BARCODE";
    public static final String BayNexus_BAR = "SYSTEM_BAR_READ";
    public static final String BayNexus_RFID = "SYSTEM_RFID_READ";
    public static final String IData_50 = "android.intent.action.SCANRESULT";
    public static final String ACTION_DECODE_EA600_EA700 = "android.intent.ACTION_DECODE_DATA";
    public static final String ACTION_BARCODE_DATA = "com.honeywell.testbroadcast";
    public static final String DONGJIPDA = "com.android.server.scannerservice.broadcast";
    public static final String JOYREE_Z7 = "android.intent.action.BARCODEDATA";
    public static final String NR510 = "lachesis_barcode_value_notice_broadcast";
    public static final String CILICO_V5 = "com.barcode.sendBroadcast";

    /**
     * The receiver calls this without a null check, so it must be set before any scan arrives.
     */
    OnBackInterface onBackInterface;
    public ThirdPartyQRBroadcastReceiver thirdPartyQRBroadcastReceiver;

    public ThirdPartyQRUtils(OnBackInterface onBackInterface) {
        this.onBackInterface = onBackInterface;
    }

    //注册广播
    public void registerReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(HAIXINEXTRANAME);//海鑫
        filter.addAction(ZHONGPUDANAME);//中普达
        filter.addAction(BayNexus_BAR);
        filter.addAction(BayNexus_RFID);
        filter.addAction(IData_50);
        filter.addAction(ACTION_DECODE_EA600_EA700);
        filter.addAction(ACTION_BARCODE_DATA);
        filter.addAction(DONGJIPDA);
        filter.addAction(JOYREE_Z7);
        filter.addAction(NR510);
        filter.addAction(CILICO_V5);//希利克斯V5手持机
        if (thirdPartyQRBroadcastReceiver == null) {
            thirdPartyQRBroadcastReceiver = new ThirdPartyQRBroadcastReceiver();
        }
        // The broadcast is registered on the given context, so the same context should later be
        // passed to unregisterReceiver.
        context.registerReceiver(thirdPartyQRBroadcastReceiver, filter);
    }

    public void unregisterReceiver(Context context) {
        if (thirdPartyQRBroadcastReceiver != null) {
            context.unregisterReceiver(thirdPartyQRBroadcastReceiver);
            // Clearing the field makes a second unregister call do nothing rather than unregister
            // again.
            thirdPartyQRBroadcastReceiver = null;
        }
    }

    //内部广播类
    class ThirdPartyQRBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions are tested in order and only the first match runs; an action outside the
            // eleven registered ones falls through without any effect.
            if (intent != null && StringUtils.getString(intent.getAction()).equals(ZHONGPUDANAME)) {
                // This branch and the next read their extra through StringUtils.getString without
                // a hasExtra check. The branches after them only proceed when the extra is
                // present.
                String data = StringUtils.getString(intent.getStringExtra("data")).trim();
                LocalUtils.write("intent.getStringExtra(\"data\"):" + data);
                // A value that is empty after trimming is still logged, but no callback is made.
                if (data.equals("")) return;
                onBackInterface.onBackData(ZHONGPUDANAME + data);
            } else if (intent != null && StringUtils.getString(intent.getAction()).equals(HAIXINEXTRANAME)) {
                String data = StringUtils.getString(intent.getStringExtra("msg")).trim();
                LocalUtils.write("intent.getStringExtra(\"msg\"):" + data);
                if (data.equals("")) return;
                onBackInterface.onBackData(HAIXINEXTRANAME + data);
            } else if (intent != null && StringUtils.getString(intent.getAction()).equals(BayNexus_BAR)) {
                if (intent.hasExtra("BAR_VALUE")) {//第三方条码槽数据
                    String data = intent.getStringExtra("BAR_VALUE").trim();
                    LocalUtils.write("intent.getStringExtra(\"BAR_VALUE\"):" + data);
                    if (data.equals("")) return;
                    // Both BayNexus branches forward data with the HAIXINEXTRANAME prefix rather
                    // than their own action, so the callback sees them as that source.
                    onBackInterface.onBackData(HAIXINEXTRANAME + data);
                }
            } else if (intent != null && StringUtils.getString(intent.getAction()).equals(BayNexus_RFID)) {
                if (intent.hasExtra("RFID_VALUE")) {//第三方RFID槽数据
                    String data = intent.getStringExtra("RFID_VALUE").trim();
                    LocalUtils.write("intent.getStringExtra(\"RFID_VALUE\"):" + data);
                    if (data.equals("")) return;
                    onBackInterface.onBackData(HAIXINEXTRANAME + data);
                }
            } else if (intent != null && StringUtils.getString(intent.getAction()).equals(IData_50)) {
                if (intent.hasExtra("value")) {
                    String data = intent.getStringExtra("value").trim();
                    LocalUtils.write("intent.getStringExtra(\"value\"):" + data);
                    if (data.equals("")) return;
                    onBackInterface.onBackData(IData_50 + data);
                }
            } else if (intent != null && StringUtils.getString(intent.getAction()).equals(ACTION_DECODE_EA600_EA700)) {
                if (intent.hasExtra(DECODE_DATA_TAG) && intent.hasExtra(BARCODE_LENGTH_TAG) && intent.hasExtra(BARCODE_TYPE_TAG)) {
                    // Only the first barcodelen bytes are decoded, using the platform default
                    // charset. For example, a 12-byte array with length 10 yields the first 10
                    // bytes. A missing array or a length of 0 leaves data empty, and the scan is
                    // dropped.
                    byte[] barcode = intent.getByteArrayExtra(DECODE_DATA_TAG);
                    int barcodelen = intent.getIntExtra(BARCODE_LENGTH_TAG, 0);
                    intent.getByteExtra(BARCODE_TYPE_TAG, (byte) 0);
                    String data = "";
                    if (barcode != null && barcodelen > 0)
                        data = new String(barcode, 0, barcodelen).trim();
                    LocalUtils.write("intent.getStringExtra(\"value\"):" + data);
                    if (data.equals("")) return;
                    onBackInterface.onBackData(ACTION_DECODE_EA600_EA700 + data);
                }
            } else if (intent != null && StringUtils.getString(intent.getAction()).equals(ACTION_BARCODE_DATA)) {
                if (intent.hasExtra("data")) {
                    String data = intent.getStringExtra("data").trim();
                    LocalUtils.write("intent.getStringExtra(\"value\"):" + data);
                    if (data.equals("")) return;
                    //霍尼韦尔扫码枪：取第一段，并从"ZY"处开始截取
                    String[] strings = data.split("\\|");
                    if (strings.length > 0) {
                        data = strings[0];
                        String firstPart = strings[0];
                        int index = firstPart.indexOf("ZY");
                        if (index > -1 && index < firstPart.length()) {
                            data = firstPart.substring(index, firstPart.length());
                        }
                    }
                    onBackInterface.onBackData(ACTION_BARCODE_DATA + data);
                }
            } else if (intent != null && StringUtils.getString(intent.getAction()).equals(DONGJIPDA)) {
                if (intent.hasExtra("scannerdata")) {
                    String data = intent.getStringExtra("scannerdata").trim();
                    LocalUtils.write("intent.getStringExtra(\"scannerdata\"):" + data);
                    if (data.equals("")) return;
                    onBackInterface.onBackData(DONGJIPDA + data.trim());
                }
            } else if (intent != null && StringUtils.getString(intent.getAction()).equals(JOYREE_Z7)) {
                if (intent.hasExtra("barcode_result")) {
                    String data = intent.getStringExtra("barcode_result").trim();
                    LocalUtils.write("intent.getStringExtra(\"scannerdata\"):" + data);
                    if (data.equals("")) return;
                    onBackInterface.onBackData(JOYREE_Z7 + data);
                }
            } else if (intent != null && StringUtils.getString(intent.getAction()).equals(NR510)) {
                // The NR510 action string doubles as the start of its own extra key.
                if (intent.hasExtra("lachesis_barcode_value_notice_broadcast_data_string")) {
                    String data = intent.getStringExtra("lachesis_barcode_value_notice_broadcast_data_string").trim();
                    LocalUtils.write("intent.getStringExtra(\"NR510\"):" + data);
                    if (data.equals("")) return;
                    onBackInterface.onBackData(NR510 + data);
                }
            } else if (intent != null && StringUtils.getString(intent.getAction()).equals(CILICO_V5)) {
                if (intent.hasExtra("BARCODE")) {
                    String data = intent.getStringExtra("BARCODE").trim();
                    LocalUtils.write("intent.getStringExtra(\"BARCODE\"):" + data);
                    if (data.equals("")) return;
                    onBackInterface.onBackData(CILICO_V5 + data);
                }
            }
        }
    }
}
