/*
 * Decides whether external storage is usable: getStoragePath returns its absolute path only when
 * it is mounted and its total size exceeds 50 MB, and null otherwise.
 */
package com.selrovia.hospital.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class SdUtilBase {

    private static final int STORGE_VALUE = 50;// 50M

    // 是否允许写入SD卡
    public static boolean checkIfFreeSpace(String path) {
        StatFs stats = null;
        int availaleSize = 0;
        try {
            stats = new StatFs(path);
            // 计算Sdcard的总空间（MB）
            availaleSize = (int) (stats.getBlockSizeLong() * stats.getBlockCountLong() / 1024 / 1024);
            if (availaleSize > STORGE_VALUE) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // 判断sd卡是否存在
    public static boolean checkSdCanUse() {
        String sdStatus = Environment.getExternalStorageState();
        if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }

    }

    // 判断SD卡是否可读可写
    public static boolean checkSdReadWrite(File file) {
        return checkSdCanUse() && file.canRead() && file.canWrite();
    }

    // 返回SD卡路径，如果SD卡不存在，返回NULL
    public static String getStoragePath(Context context) {

        if (checkSdCanUse()) {
            String strSDPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            if (checkIfFreeSpace(strSDPath)) {
                return strSDPath;
            } else {
                return null;
            }
        }

        return null;
    }
}
