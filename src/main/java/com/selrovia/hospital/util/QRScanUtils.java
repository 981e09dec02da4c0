/*
 * Holds the scanning entry points and the rule for when scanning applies. The "SCAN" preference
 * must be on, the device model must be TE5, and MtitlePopupWindow's last view ID must be 1, 3 or
 * 24.
 */
package com.selrovia.hospital.util;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;

import com.selrovia.hospital.activity.MtitlePopupWindow;
import com.selrovia.hospital.myinterface.OnBackInterface;

public class QRScanUtils {
        /**
     * 初始化扫描
     */
    public static void scanInit(final Activity context, final OnBackInterface onBackInterface){
    }

    /**
     * 是否开启扫描且满足扫描条件
     * @param context
     * @return
     */
    private static boolean isLoading(Context context) {

        // The preference is read first, so the model and view checks run only when scanning is
        // enabled.
        return SharedPreferencesUtils.getBoolean(context,"SCAN",false) && QRScanUtils.isLoading();

    }

    /**
     * 只有TE5机型且当前页面ID为1、3或24时才满足条件
     *
     * @return
     */
    private static boolean isLoading() {

        // judgeMODEL upper-cases the device model, so any casing of TE5 matches. On other models
        // the view ID is never read.
        return (LocalUtils.judgeMODEL("TE5")) &&
                (
                MtitlePopupWindow.getLastViewID()==1
                        ||
                        MtitlePopupWindow.getLastViewID()==3
                        ||
                        MtitlePopupWindow.getLastViewID()==24
                );

    }


    public static void clickScanListen(Context context, int keyCode, KeyEvent event){
    }

    public static void closeScan(Context context){
    }

    public static void closeAll(Context context){
    }

    public static void close(Context context){
    }
}
