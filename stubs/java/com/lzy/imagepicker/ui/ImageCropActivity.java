// Stand-in for the ImagePicker library: crops the selected image's centre to the output size and returns it.
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.view.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ImageCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImagePicker imagePicker = ImagePicker.getInstance();
        ArrayList<ImageItem> images = imagePicker.getSelectedImages();
        if (images.isEmpty() || images.get(0).path == null) {
            finish();
            return;
        }
        ImageItem source = images.get(0);
        int outX = imagePicker.getOutPutX();
        int outY = imagePicker.getOutPutY();
        CropImageView cropImageView = new CropImageView(this);
        setContentView(cropImageView);
        cropImageView.setImageBitmap(decode(source.path, outX, outY));
        // The centre is cut at once with no user input, and the crop style is ignored, whereas the
        // library's crop screen lets the user move and scale the image inside a focus frame before
        // saving.
        Bitmap cropped = cropImageView.getCropBitmap(outX, outY);
        ImageItem result = source;
        if (cropped != null) {
            File file = new File(imagePicker.getCacheFolder(this), "IMG_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                if (cropped.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                    result = new ImageItem();
                    result.name = file.getName();
                    result.path = file.getAbsolutePath();
                    result.size = file.length();
                    result.mimeType = "image/jpeg";
                }
            } catch (IOException e) {
                result = source;
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        imagePicker.clearSelectedImages();
        imagePicker.addSelectedImageItem(0, result, true);
        Intent data = new Intent();
        data.putExtra(ImagePicker.EXTRA_RESULT_ITEMS, new ArrayList<ImageItem>(imagePicker.getSelectedImages()));
        setResult(ImagePicker.RESULT_CODE_ITEMS, data);
        finish();
    }

    /** Decodes the file scaled down by powers of two while it stays at least the output size. */
    private static Bitmap decode(String path, int outX, int outY) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= outX && options.outHeight / (sample * 2) >= outY) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
