/*
 * Saves a bitmap as a JPEG file in one call, making the parent folders first and reporting failure
 * as false instead of throwing.
 */
package com.selrovia.hospital.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtilBase {

    /**
     * Writes bitmap as JPEG at quality to path, creating the folder. Returns false when it cannot
     * be written.
     */
    public static boolean SaveImage(Bitmap bitmap, String path, int quality) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        // For a bare file name with no folder part, getParentFile gives null and no folder is
        // made.
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
            fos.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // The stream is closed on every path, also after a failed write; a failure while
            // closing is only logged and does not change the result.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
