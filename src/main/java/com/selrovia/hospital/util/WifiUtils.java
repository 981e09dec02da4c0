/*
 * Network checks: isNetConnected asks ConnectivityManager for the active network, and getMark maps
 * TelephonyManager's current network type to one of four codes.
 */
package com.selrovia.hospital.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class WifiUtils {

    /**
     * Whether any network (Wi-Fi or mobile) is connected.
     */
    public static boolean isNetConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can return null, and that case is treated as offline.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network, info is null, which is reported as not connected.
        return info != null && info.isConnected();
    }

    /**
     * Kind of mobile network, for reading the signal: 0 GSM/WCDMA family, 1 CDMA, 2 EVDO, -1 other.
     */
    public static int getMark(TelephonyManager tel) {
        // Types not listed, such as LTE or unknown, fall to default and give -1. For example,
        // NETWORK_TYPE_HSPAP gives 0 and NETWORK_TYPE_EVDO_A gives 2.
        switch (tel.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return 0;
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return 1;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return 2;
            default:
                return -1;
        }
    }
}
