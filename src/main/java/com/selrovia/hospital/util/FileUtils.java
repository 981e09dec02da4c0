package com.selrovia.hospital.util;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.selrovia.hospital.myapplication.BaseApplication;

import java.io.File;
import java.io.IOException;

public class FileUtils {

    /**
     * External storage when it is mounted, otherwise the app's own files folder.
     */
    public static String getRootPath() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return BaseApplication.getAppContext().getFilesDir().getAbsolutePath();
    }

    /**
     * Root path plus folder (e.g. "/yisheng/Log/"), creating the folder. A file name is appended
     * by the caller, so folder should end with "/".
     */
    public static String getApkFile(String folder) {
        String path = getRootPath() + folder;
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }

    /**
     * The File fileName in folder under the root path (e.g. "/yisheng/file/"). The folder is
     * created; the file itself is left to the writer.
     */
    public static File createFile(String folder, String fileName) {
        return new File(getApkFile(folder), fileName);
    }

    /**
     * A new empty file named prefix + digits + suffix in dir, or null when it cannot be made.
     */
    public static File createFile(File dir, String prefix, String suffix) {
        try {
            if (!dir.exists()) {
                dir.mkdirs();
            }
            return File.createTempFile(prefix, suffix, dir);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A content uri through the FileProvider on Android 7.0 and later, a file uri before.
     */
    public static Uri getUri(Activity activity, String authority, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(activity, authority, file);
        }
        return Uri.fromFile(file);
    }
}
