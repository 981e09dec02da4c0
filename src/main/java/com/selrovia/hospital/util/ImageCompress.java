package com.selrovia.hospital.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an image from a uri at a reduced size and stores bitmaps to files.
 */
public class ImageCompress {

    public static class CompressOptions {
        public Uri uri;
        public int maxWidth = 1000;
        public int maxHeight = 1000;
    }

    /**
     * The image at options.uri, sampled down by powers of two to about maxWidth x maxHeight, or
     * null when it cannot be read.
     */
    public Bitmap compressFromUri(Context context, CompressOptions options) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decode(context, options.uri, bounds);
        int sample = 1;
        while (bounds.outWidth / (sample * 2) >= options.maxWidth
                || bounds.outHeight / (sample * 2) >= options.maxHeight) {
            sample *= 2;
        }
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = sample;
        return decode(context, options.uri, decodeOptions);
    }

    private Bitmap decode(Context context, Uri uri, BitmapFactory.Options opts) {
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in, null, opts);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes bitmap to filePath: PNG when the name ends with ".png", JPEG (quality 90) otherwise.
     */
    public void storeImage(Bitmap bitmap, String filePath) {
        if (bitmap == null) {
            return;
        }
        Bitmap.CompressFormat format = filePath.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(filePath);
            bitmap.compress(format, 90, fos);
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
