/*
 * Offers a bottom dialog for picking a photo either from the gallery or from the camera, and
 * starts the matching activity for a result. The gallery path first configures the ImagePicker
 * object, then starts ImageGridActivity with request code 100. The camera path checks permissions
 * on Android 6.0 and later. When they are granted it creates an empty JPEG file, wraps it in a URI
 * that the camera app can write to, and starts the capture Intent with IMAGE_RESULT_CODE. That
 * file is kept in uriPhoto, so a caller can read it back with getUriPhoto once the result arrives
 * and then pass it to galleryAddPic.
 */
package com.selrovia.hospital.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.Utils;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.selrovia.hospital.R;

import java.io.File;

public class CameraUtils {

    /**
     * Request code passed to ActivityCompat.requestPermissions. The grant result is delivered to
     * the activity's onRequestPermissionsResult with this code. On that path the camera is not
     * opened from this class.
     */
    public static final int CAMERA_HINT        = 12;
    /**
     * Request code for the capture Intent. It is static and not final, so reassigning it changes
     * the code used by every instance from then on, and result handlers must compare against the
     * current value.
     */
    public static       int IMAGE_RESULT_CODE  = 1212;
    public static final String CAMERA                 = Manifest.permission.CAMERA;
    public static final String READ_EXTERNAL_STORAGE  = Manifest.permission.READ_EXTERNAL_STORAGE;
    public static final String WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * File the camera was last told to write into. It is set only after the capture activity has
     * been started. It keeps its previous value when no camera app is found or the file could not
     * be created.
     */
    private File uriPhoto;


    public File getUriPhoto() {
        return uriPhoto;
    }

    public void setUriPhoto(File uriPhoto) {
        this.uriPhoto = uriPhoto;
    }

    /**
     * 弹出选择框 选择图片和照片
     */
    public void selectPhotoType(final Activity context, final Fragment fragment) {
        // 自定义dialog
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.dialog_select_photo, null);
        TextView xiangcexuanze = (TextView) contentView.findViewById(R.id.xiangcexuanze);
        TextView shoujipaizhao = (TextView) contentView.findViewById(R.id.shoujipaizhao);
        TextView quxiao =  (TextView) contentView.findViewById(R.id.quxiao);
        // The empty title and custom view leave all visible content to the inflated layout; the
        // three TextViews found above come from that layout.
        final AlertDialog alertDialog = new AlertDialog.Builder(context).setTitle("").setView(contentView).create();

        //获取对话框所在的窗体
        Window dialogWindow = alertDialog.getWindow();
        // Display.getWidth/getHeight are read in pixels and used only to size the dialog window
        // below.
        Display d = context.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // On a 1080 x 1920 pixel display this gives a window 960 px high and 864 px wide, anchored
        // to the bottom of the screen.
        p.height = (int) (d.getHeight() * 0.5); // 高度设置为屏幕的0.5
        p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
        dialogWindow.setAttributes(p);
        dialogWindow.setGravity(Gravity.BOTTOM);
        alertDialog.show();
        xiangcexuanze.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog!=null){
                    alertDialog.dismiss();
                }
                // The gallery result arrives with request code 100 while the camera result uses
                // IMAGE_RESULT_CODE, so one onActivityResult can tell the two paths apart.
                choosePicture(context, fragment, ImageGridActivity.class);
            }
        });
        shoujipaizhao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog!=null){
                    alertDialog.dismiss();
                }
                // The camera may not open here: if a permission is missing, the request dialog is
                // shown instead and the user must choose again after granting.
                checkPermission(context, fragment);
            }
        });
        quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog!=null){
                    alertDialog.dismiss();
                }
            }
        });
    }



    /**
     * 选择图片
     *
     * @param activity     该页面
     * @param activityName 要启动的Activity
     */
    public void choosePicture(Activity activity, Fragment fragment, Class activityName) {
        // The picker is configured before the Intent is started, so the grid activity opens with
        // single selection, no cropping and no camera tile.
        initImagePicker(activity);
        Intent intent = new Intent(activity, activityName);
        if (fragment != null) {
            // With a fragment, the result is delivered to the fragment's onActivityResult;
            // otherwise it goes to the activity's.
            fragment.startActivityForResult(intent, 100);
        } else {
            activity.startActivityForResult(intent, 100);
        }
    }

    /**
     * 初始化
     *
     * @param activity 该页面
     */
    private void initImagePicker(Activity activity) {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框形状
        Integer width = 130;
        // Converts 130 dp to pixels for the current screen density. For example, at density 3.0
        // this gives 390 px, so the focus box below is 780 x 780 px.
        Integer intWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, activity.getResources().getDisplayMetrics());
        imagePicker.setFocusWidth(intWidth * 2);    //裁剪框大小 px
        imagePicker.setFocusHeight(intWidth * 2);    //裁剪框大小 px
        imagePicker.setImageLoader(new GlideImageLoader());
        imagePicker.setMultiMode(false);              //单选模式
        imagePicker.setCrop(false);                  //不裁剪
        imagePicker.setShowCamera(false);           //不显示相机
        // Output width and height are both 800 px.
        Integer out = 800;
        imagePicker.setOutPutX(out);  //保存文件的宽度。
        imagePicker.setOutPutY(out);  //保存文件的高度。
    }


    /**
     * 检查相机权限，已授权则打开相机
     */

    private void checkPermission(Activity activity, Fragment fragment) {
        // 需要请求的权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Both the camera and write-storage permissions must be granted for the camera to open
            // directly.
            int p1 = ContextCompat.checkSelfPermission(activity, CAMERA);
            int p2 = ContextCompat.checkSelfPermission(activity, WRITE_EXTERNAL_STORAGE);
            // Read storage is requested below but not checked here.
            if (p1 == PackageManager.PERMISSION_GRANTED && p2 == PackageManager.PERMISSION_GRANTED) {
                openCamra(activity, fragment);
            } else {
                // The request is asynchronous and the method returns without opening the camera.
                // The answer goes to the activity's permission callback with CAMERA_HINT, even
                // when a fragment was passed.
                ActivityCompat.requestPermissions(activity,
                        new String[]{CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE},
                        CAMERA_HINT);
            }
        } else {
            // Below Android 6.0, permissions are granted at install time, so no runtime check is
            // made.
            openCamra(activity, fragment);
        }
    }

    /**
     * 启动相机拍照
     *
     * @param activity 该页面
     * @return uri
     */
    private Uri openCamra(Activity activity, Fragment fragment) {
        Uri imgUrl = null;
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        openCameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // resolveActivity returns null when no installed app handles ACTION_IMAGE_CAPTURE. In that
        // case nothing is started and null is returned.
        if (openCameraIntent.resolveActivity(activity.getPackageManager()) != null) {
            // Create the File where the photo should go.
            //创建一个file，用来存储拍照后的照片
            File dir = Utils.existSDCard() ? new File(Environment.getExternalStorageDirectory().getPath(), "/DCIM/Camera/") : Environment.getDataDirectory();
            File tempFile = FileUtils.createFile(dir, "IMG_", ".jpg");
            if (tempFile != null) {
                // The URI form depends on the Android version (see getUriForFile). The camera app
                // writes the full-size photo to this URI given as EXTRA_OUTPUT.
                imgUrl = getUriForFile(activity, tempFile);
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imgUrl);
                // 启动相机程序
                if (fragment != null) {
                    fragment.startActivityForResult(openCameraIntent, IMAGE_RESULT_CODE);
                } else {
                    activity.startActivityForResult(openCameraIntent, IMAGE_RESULT_CODE);
                }
                // Stored after the launch; the launch is asynchronous, so the file is already
                // recorded when the result comes back.
                setUriPhoto(tempFile);
            }
        }
        // Null when no camera app was found or no file was created. checkPermission ignores this
        // value.
        return imgUrl;
    }


    /**
     * 兼容 android 7.0
     *
     * @param context
     * @param file
     * @return
     */
    private Uri getUriForFile(Context context, File file) {
        Uri fileUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } else {
            fileUri = Uri.fromFile(file);
        }
        return fileUri;
    }

    /**
     * 把图片 保存到系统相册
     */
    public void galleryAddPic(Context context, File tempFile) {
        // Asks the media scanner to index the file so that it shows up in gallery apps; the file
        // itself is not copied or moved.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(tempFile);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }




}
