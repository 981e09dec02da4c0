package com.selrovia.hospital.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap loading, scaling and compressing for images that are sent in chats.
 */
public class ImageFactory {

    /**
     * Largest size, in KB, that compressBmpToFile writes.
     */
    private static final int MAX_FILE_KB = 200;

    public static Bitmap getBitmap(String imgPath) {
        return BitmapFactory.decodeFile(imgPath);
    }

    /**
     * Decodes imgPath at a power-of-two sample size, so the bitmap is not much larger than
     * pixelW x pixelH.
     */
    public Bitmap ratio(String imgPath, float pixelW, float pixelH) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= pixelW && options.outHeight / (sample * 2) >= pixelH) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(imgPath, options);
    }

    /**
     * Scales bitmap down, keeping its shape, to fit in maxWidth x maxHeight; a bitmap that fits
     * already is returned as it is.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (w <= maxWidth && h <= maxHeight) {
            return bitmap;
        }
        float scale = Math.min((float) maxWidth / w, (float) maxHeight / h);
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (w * scale)), Math.max(1, (int) (h * scale)), true);
    }

    /**
     * JPEG bytes at the highest quality (steps of 10) that stays within maxSizeKb.
     */
    private static byte[] compress(Bitmap image, int maxSizeKb) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, quality, os);
        while (os.size() / 1024 > maxSizeKb && quality > 10) {
            os.reset();
            quality -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, quality, os);
        }
        return os.toByteArray();
    }

    /**
     * Writes image as JPEG to outPath, at most maxSize KB.
     */
    public void compressAndGenImage(Bitmap image, String outPath, int maxSize) throws IOException {
        FileOutputStream fos = new FileOutputStream(outPath);
        try {
            fos.write(compress(image, maxSize));
            fos.flush();
        } finally {
            fos.close();
        }
    }

    /**
     * Writes bmp as JPEG to file, at most MAX_FILE_KB.
     */
    public static void compressBmpToFile(Bitmap bmp, File file) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(compress(bmp, MAX_FILE_KB));
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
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
