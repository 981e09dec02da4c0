package com.selrovia.hospital.util;

import android.content.Context;

import java.io.File;

public class SdLocal {
    public static String ENUO_DOCTOR_PATH = "";
    /**
     * This is the same segment as the literal "/prodr" appended in getProDrRootPath, and changing
     * one does not change the other.
     */
    public static final String PRODR_FOLDER = "/prodr";

    /**
     * Deletes the CacheImage folder and everything in it right away.
     */
    public static void ClearCacheImageFolder(Context paramContext) {

        String folderName = StringUtilBase.combinePath(getProDrRootPath(paramContext), "CacheImage");
        // The root path is null when storage is unusable.
        if (null != folderName) {
            File folder = new File(folderName);
            if (folder.exists()) {
                deleteRecursive(folder);
            }
        }

    }

    private static void deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }

    public static String getAccounZhiyetIconPath(Context paramContext ) {
        return (getCacheImageFolder(paramContext) + "/" + "zhiye.png");
    }

    /**
     * Building this path also creates the CacheImage folder.
     */
    public static String getAccountHeadIconPath(Context paramContext ) {
        return (getCacheImageFolder(paramContext) + "/" + "portrait.png");
    }

    /**
     * The folder getters create the folder on demand. The mkdirs result is ignored, so the
     * returned path might not exist.
     */
    public static String getCacheDataFolder(Context paramContext) {
        // 创建文件夹，返回路径
        String str = getProDrRootPath(paramContext);
        String folder = StringUtilBase.combinePath(str, "CacheData");
        File file = new File(folder);
        if (!file.exists()) {
            file.mkdirs();
        }

        return folder;
    }

    public static String getCacheImageFolder(Context paramContext) {
        // 创建文件夹，返回路径
        String str = getProDrRootPath(paramContext);
        String folder = StringUtilBase.combinePath(str, "CacheImage");
        File file = new File(folder);
        if (!file.exists()) {
            file.mkdirs();
        }
        return folder;
    }

    public static String getDownloadApkPath(String paramString, Context paramContext) {
        return StringUtilBase.combinePath(getDownloadFolder(paramContext), paramString + ".apk");
    }

    public static String getDownloadFolder(Context paramContext) {
        // 创建文件夹，返回路径

        String str = getProDrRootPath(paramContext);
        String folder = StringUtilBase.combinePath(str, "Download");

        File file = new File(folder);
        if (!file.exists()) {
            file.mkdirs();
        }
        return folder;
    }

    public static String getIconPath(String paramString, Context paramContext) {
        return StringUtilBase.combinePath(getCacheImageFolder(paramContext), paramString + ".png");
    }

    public static String getJsonUrlPath(String paramString, Context paramContext) {
        // The .txt file goes into the CacheImage folder, next to the icons.
        return StringUtilBase.combinePath(getCacheImageFolder(paramContext), paramString + ".txt");
    }

    public static String getTempFolder(Context paramContext) {
        // 创建文件夹，返回路径

        String str = getProDrRootPath(paramContext);
        String folder = StringUtilBase.combinePath(str, "Temp");

        File file = new File(folder);
        if (!file.exists()) {
            file.mkdirs();
        }
        return folder;
    }

    /**
     * Returns null when storage is not mounted or holds 50 MB or less. Otherwise
     * "/storage/emulated/0" becomes "/storage/emulated/0/prodr", for example.
     */
    public static String getProDrRootPath(Context paramContext) {

        String str = SdUtilBase.getStoragePath(paramContext);
        if (null != str) {
            str += "/prodr";
        }
        return str;
    }

    public static String getYuYinFolder(Context paramContext) {
        // 创建文件夹，返回路径

        String str = getProDrRootPath(paramContext);
        String folder = StringUtilBase.combinePath(str, "YuYin");

        File file = new File(folder);
        if (!file.exists()) {
            file.mkdirs();
        }
        return folder;
    }

}
