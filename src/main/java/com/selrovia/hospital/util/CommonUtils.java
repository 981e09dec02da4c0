/*
 * Static helpers for screens: one checks whether the GPS location provider is on and one opens the
 * location settings; the other two hand the SD card check and the jump to the home screen to
 * SdUtilBase and NativeMethodUtils.
 */
package com.selrovia.hospital.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

public class CommonUtils {

    public static boolean isGpsEnable(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // When no LocationManager is returned, GPS counts as off.
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Opens the system location settings.
     */
    public static void toGoGPS(Context context) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // An activity started from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, since
        // there is no task to join.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Same as SdUtilBase.checkSdCanUse.
     */
    public static boolean isExitsSdcard() {
        return SdUtilBase.checkSdCanUse();
    }

    /**
     * 进入桌面, same as NativeMethodUtils.jumpHome.
     */
    public static void jumpHome(Activity activity) {
        NativeMethodUtils.jumpHome(activity);
    }
}
