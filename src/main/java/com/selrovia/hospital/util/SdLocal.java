/*
 * Builds the app's folder paths under external storage: a root made of the storage path plus
 * "/prodr", with CacheData, CacheImage, Download, Temp and YuYin below it. Each folder getter
 * creates its directory with mkdirs when it is absent and returns the path. The file-path getters
 * go through getCacheImageFolder or getDownloadFolder, so they create those folders as a side
 * effect. The root is null when SdUtilBase finds no mounted storage or too little of it.
 */
package com.selrovia.hospital.util;

import android.content.Context;

import java.io.File;

public class SdLocal {
    public static String ENUO_DOCTOR_PATH = "";
    public static final String PRODR_FOLDER = "/prodr";

    /**
     * Deletes the CacheImage folder and everything in it right away.
     */
    public static void ClearCacheImageFolder(Context context) {

        // The recursive delete also removes the CacheImage folder itself, so getCacheImageFolder
        // recreates it on next use.
        String folderName = StringUtilBase.combinePath(getProDrRootPath(context), "CacheImage");
        if (null != folderName) {
            File folder = new File(folderName);
            if (folder.exists()) {
                deleteRecursive(folder);
            }
        }

    }

    /**
     * Children go before the parent because File.delete fails on a non-empty directory; listFiles
     * returns null for a plain file, which ends the recursion. Failed deletes are not reported.
     */
    private static void deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }

    public static String getAccounZhiyetIconPath(Context context ) {
        // Joins with a literal "/" rather than combinePath.
        return (getCacheImageFolder(context) + "/" + "zhiye.png");
    }

    public static String getAccountHeadIconPath(Context context ) {
        return (getCacheImageFolder(context) + "/" + "portrait.png");
    }

    public static String getCacheDataFolder(Context context) {
        // 创建文件夹，返回路径
        String str = getProDrRootPath(context);
        String folder = StringUtilBase.combinePath(str, "CacheData");
        File file = new File(folder);
        if (!file.exists()) {
            file.mkdirs();
        }

        return folder;
    }

    public static String getCacheImageFolder(Context context) {
        // 创建文件夹，返回路径
        String str = getProDrRootPath(context);
        String folder = StringUtilBase.combinePath(str, "CacheImage");
        File file = new File(folder);
        if (!file.exists()) {
            file.mkdirs();
        }
        return folder;
    }

    public static String getDownloadApkPath(String apkName, Context context) {
        // For example, apkName "app" names app.apk inside the Download folder.
        return StringUtilBase.combinePath(getDownloadFolder(context), apkName + ".apk");
    }

    public static String getDownloadFolder(Context context) {
        // 创建文件夹，返回路径

        String str = getProDrRootPath(context);
        String folder = StringUtilBase.combinePath(str, "Download");

        File file = new File(folder);
        if (!file.exists()) {
            file.mkdirs();
        }
        return folder;
    }

    public static String getIconPath(String iconName, Context context) {
        return StringUtilBase.combinePath(getCacheImageFolder(context), iconName + ".png");
    }

    public static String getJsonUrlPath(String fileName, Context context) {
        return StringUtilBase.combinePath(getCacheImageFolder(context), fileName + ".txt");
    }

    public static String getTempFolder(Context context) {
        // 创建文件夹，返回路径

        String str = getProDrRootPath(context);
        String folder = StringUtilBase.combinePath(str, "Temp");

        File file = new File(folder);
        if (!file.exists()) {
            file.mkdirs();
        }
        return folder;
    }

    public static String getProDrRootPath(Context context) {

        String str = SdUtilBase.getStoragePath(context);
        if (null != str) {
            // Same text as PRODR_FOLDER, written inline; a null storage path stays null.
            str += "/prodr";
        }
        return str;
    }

    public static String getYuYinFolder(Context context) {
        // 创建文件夹，返回路径

        String str = getProDrRootPath(context);
        String folder = StringUtilBase.combinePath(str, "YuYin");

        File file = new File(folder);
        if (!file.exists()) {
            file.mkdirs();
        }
        return folder;
    }

}
