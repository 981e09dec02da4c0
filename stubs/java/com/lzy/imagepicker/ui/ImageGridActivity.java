// Stand-in for the ImagePicker library: picks images via the system picker, copies them to files, returns ImageItems.
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.widget.Toast;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ImageGridActivity extends Activity {

    private static final int REQUEST_PICK = 1001;

    private ImagePicker imagePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imagePicker = ImagePicker.getInstance();
        if (savedInstanceState != null) {
            return;
        }
        // Instead of the library's own grid of device images with a camera cell and preview, the
        // system picker is launched, with single or multiple choice following isMultiMode.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, imagePicker.isMultiMode());
        if (intent.resolveActivity(getPackageManager()) == null) {
            Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            if (pick.resolveActivity(getPackageManager()) != null) {
                intent = pick;
            }
        }
        try {
            startActivityForResult(intent, REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "没有可用的相册", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ImagePicker.REQUEST_CODE_CROP) {
            if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null) {
                setResult(ImagePicker.RESULT_CODE_ITEMS, data);
            }
            finish();
            return;
        }
        if (requestCode != REQUEST_PICK) {
            return;
        }
        if (resultCode != RESULT_OK || data == null) {
            finish();
            return;
        }
        List<Uri> uris = new ArrayList<Uri>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        imagePicker.clearSelectedImages();
        for (Uri uri : uris) {
            ImageItem item = toImageItem(uri);
            if (item != null) {
                imagePicker.addSelectedImageItem(0, item, true);
                // No selection limit is applied here, whereas the library caps multiple choice at
                // its select limit.
                if (!imagePicker.isMultiMode()) {
                    break;
                }
            }
        }
        if (imagePicker.getSelectedImages().isEmpty()) {
            Toast.makeText(this, "没有数据", Toast.LENGTH_SHORT).show();
            finish();
        } else if (imagePicker.isCrop() && !imagePicker.isMultiMode()) {
            startActivityForResult(new Intent(this, ImageCropActivity.class), ImagePicker.REQUEST_CODE_CROP);
        } else {
            Intent result = new Intent();
            result.putExtra(ImagePicker.EXTRA_RESULT_ITEMS, new ArrayList<ImageItem>(imagePicker.getSelectedImages()));
            setResult(ImagePicker.RESULT_CODE_ITEMS, result);
            finish();
        }
    }

    /** A file uri is used as it is; any other uri is copied into the picker's cache folder. Null if unreadable. */
    private ImageItem toImageItem(Uri uri) {
        if (uri == null) {
            return null;
        }
        File file;
        // Content uris are copied into the cache folder so callers always get a file path, which
        // the library reads directly from the media store instead.
        if ("file".equals(uri.getScheme())) {
            file = new File(uri.getPath());
        } else {
            String name = null;
            Cursor cursor = null;
            try {
                cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    name = cursor.getString(0);
                }
            } catch (RuntimeException e) {
                name = null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            if (name == null || name.length() == 0) {
                name = "image.jpg";
            }
            name = name.substring(name.lastIndexOf('/') + 1);
            file = new File(imagePicker.getCacheFolder(this), System.currentTimeMillis() + "_" + name);
            InputStream in = null;
            OutputStream out = null;
            try {
                in = getContentResolver().openInputStream(uri);
                if (in == null) {
                    return null;
                }
                out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                file.delete();
                return null;
            } finally {
                closeQuietly(in);
                closeQuietly(out);
            }
        }
        if (!file.isFile()) {
            return null;
        }
        ImageItem item = new ImageItem();
        item.name = file.getName();
        item.path = file.getAbsolutePath();
        item.size = file.length();
        item.mimeType = getContentResolver().getType(uri);
        return item;
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
