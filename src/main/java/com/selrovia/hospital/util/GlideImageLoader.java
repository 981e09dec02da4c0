/*
 * Adapts the image picker's loader calls to the universal-image-loader singleton, turning each
 * local path into a file uri string.
 */
package com.selrovia.hospital.util;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;

import com.lzy.imagepicker.loader.ImageLoader;

import java.io.File;

/**
 * Image loader for the image picker, showing local files through universal-image-loader.
 */
public class GlideImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        // The width and height the picker asks for are not passed on.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance()
                .displayImage(Uri.fromFile(new File(path)).toString(), imageView);
    }

    @Override
    public void clearMemoryCache() {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearMemoryCache();
    }
}
