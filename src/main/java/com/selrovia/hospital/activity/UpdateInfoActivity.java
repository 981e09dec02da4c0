/*
 * Lets the current user change the role name shown on the profile and the head portrait. The
 * screen is filled from values cached in BaseApplication. Saving the name sends a GET request and,
 * when the code is "1", writes the new name back to BaseApplication.rolename. A new portrait comes
 * either from the gallery grid or from the camera. The camera path passes a permission check and
 * then sends the shot to the crop screen, so both paths end in onActivityResult with request code
 * 100, which uploads the first image. onBackData parses the '#'-separated upload reply and, on
 * success, rewrites BaseApplication.imagUrl.
 */
package com.selrovia.hospital.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.Utils;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageCropActivity;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrovia.hospital.R;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.myinterface.OnBackInterface;
import com.selrovia.hospital.util.ConnectionUtils;
import com.selrovia.hospital.util.FileUtils;
import com.selrovia.hospital.util.GlideImageLoader;
import com.selrovia.hospital.util.LogUtil;
import com.selrovia.hospital.util.UploadFileUtils;
import com.selrovia.hospital.view.CircularImageView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class UpdateInfoActivity extends BaseActivity implements OnClickListener, OnBackInterface {
    private Button btn_right;
    private EditText et_updata_name;
    private TextView tv_title;
    private LinearLayout ll_updata_head;
    private CircularImageView head_pic;
    private EditText username;
    private TextView userphone;
    private RelativeLayout rl_back;
    private ProgressBar progressBar;
    /**
     * Content URI of the photo file handed to the camera app. It is set in openCamra and read back
     * when the capture result arrives, so it must still hold the same file when onActivityResult
     * sees IMAGE_RESULT_CODE.
     */
    private Uri uriPhoto;

    /**
     * Request code for the runtime permission request made in checkPermission, matched again in
     * onRequestPermissionsResult.
     */
    public static final int CAMERA_HINT = 0x000c;
    /**
     * Request code for the camera capture intent. It is kept distinct from 100, the code used by
     * both the gallery grid and the crop screen.
     */
    private int IMAGE_RESULT_CODE = 1212;

    public static final String WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    public static final String CAMERA = Manifest.permission.CAMERA;
    public static final String READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    /**
     * Shared ImagePicker singleton. It is configured in initImagePicker and used in
     * onActivityResult to show the chosen image and to seed the crop screen.
     */
    private ImagePicker imagePicker;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updata_info);
        // The picker is configured before the views are bound, so its crop style and output size
        // are in place before any gallery or crop screen can be opened.
        initImagePicker();
        initMview();
    }

    /**
     * 初始化布局view
     */
    private void initMview() {
        ll_updata_head = (LinearLayout) findViewById(R.id.ll_updata_head);
        ll_updata_head.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        username = (EditText) findViewById(R.id.username);
        userphone = (TextView) findViewById(R.id.userphone);
        head_pic = (CircularImageView) findViewById(R.id.head_pic);
        et_updata_name = (EditText) findViewById(R.id.et_updata_name);
        username = (EditText) findViewById(R.id.username);
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        btn_right = (Button) findViewById(R.id.btn_right);
        btn_right.setOnClickListener(this);
        tv_title = (TextView) findViewById(R.id.tv_title_name);
        tv_title.setText("修改头像");
        rl_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        // Every field is pre-filled from the values cached in BaseApplication rather than fetched
        // here, so it shows whatever was last stored there.
        ImageLoader.getInstance().displayImage(BaseApplication.imagUrl, head_pic);
        et_updata_name.setText(BaseApplication.rolename);
        username.setText(BaseApplication.username);
        userphone.setText(BaseApplication.mobile);
        username.setFocusable(false); //不可修改
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_updata_head:
                String s = et_updata_name.getText().toString().trim();
                selectPhotoType();
                break;
            case R.id.btn_right:
                saveInfo();
                break;
        }
    }

    /**
     * 选择头像类型
     */
    private void selectPhotoType() {

        // Declared final so the three button listeners below can dismiss this same dialog
        // instance.
        final AlertDialog photoDialog;
        View dialogview = LayoutInflater.from(this).inflate(R.layout.dialog_select_photo, null);
        TextView xiangcexuanze = (TextView) dialogview.findViewById(R.id.xiangcexuanze);
        TextView shoujipaizhao = (TextView) dialogview.findViewById(R.id.shoujipaizhao);
        TextView quxiao = (TextView) dialogview.findViewById(R.id.quxiao);
        photoDialog = new AlertDialog.Builder(this)
                .setTitle("")
                .setView(dialogview)
                .create();
        Window dialogWindow = photoDialog.getWindow();
        Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // The window is sized from the display. On a 1080 by 1920 screen it becomes 864 wide and
        // 960 high, and it is then pinned to the bottom edge.
        p.height = (int) (d.getHeight() * 0.5); // 高度设置为屏幕的0.5
        p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
        dialogWindow.setAttributes(p);
        dialogWindow.setGravity(Gravity.BOTTOM); // 设置生效
        // Listeners are attached after show(). Each option dismisses the dialog before acting, so
        // the chooser is gone when the next screen or permission prompt appears.
        photoDialog.show();
        //相册选择
        xiangcexuanze.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoDialog != null) {
                    photoDialog.dismiss();
                }
                // The gallery choice skips the permission check and goes straight to the picker
                // grid.
                choosePicture();
            }
        });
        //手机拍照
        shoujipaizhao.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoDialog != null) {
                    photoDialog.dismiss();
                }
                // The camera choice goes through the permission check, which opens the camera
                // directly when access is already granted.
                checkPermission();
            }
        });
        //取消按钮
        quxiao.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoDialog != null) {
                    photoDialog.dismiss();
                }
            }
        });

    }



    /**
     * 修改名称
     */
    private void saveInfo() {
        // The bar is hidden again in both onSuccess and onError.
        progressBar.setVisibility(View.VISIBLE);
        final String name = et_updata_name.getText().toString().trim();
        // The name is percent-encoded with Uri.encode so that spaces and Chinese characters
        // survive in the query string. For example, "Li Ming" is sent as Li%20Ming.
        String urlUpdataName = ReqUrl.doctorApi_editName + "?doctid=" + BaseApplication.dmid + "&name=" + Uri.encode(name);
        ConnectionUtils.getInstance().sendGetRequest(urlUpdataName, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                progressBar.setVisibility(View.GONE);
                String msg = "";
                // The reply nests JSON inside strings. "result" holds a JSON string whose "status"
                // is another JSON string carrying "code" and "msg", so each level is parsed again
                // with new JSONObject.
                try {
                    JSONObject jsb = new JSONObject(result);
                    String string1 = jsb.getString("result");
                    jsb = new JSONObject(string1);
                    string1 = jsb.getString("status");
                    jsb = new JSONObject(string1);
                    msg = jsb.getString("msg");
                    // Only code "1" counts as success. The new name is cached in BaseApplication
                    // before the toast, and the early return keeps the server message from being
                    // shown as well.
                    if (jsb.getString("code").equals("1")) {
                        BaseApplication.rolename = name;
                        Toast.makeText(UpdateInfoActivity.this, "保存成功！", Toast.LENGTH_LONG).show();
                        return;
                    }
                    Toast.makeText(UpdateInfoActivity.this, msg, Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(UpdateInfoActivity.this, msg, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(UpdateInfoActivity.this, ex.getMessage(), Toast.LENGTH_LONG).show();

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * 选择相册照片
     */
    public void choosePicture() {
        // Request code 100 is shared with the crop screen started after a camera shot, so
        // onActivityResult handles both results the same way.
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, 100);  //单选需要裁剪，进入裁剪界面
    }


    //    选择相册回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1004 is checked before the request code, so any result carrying it is
        // treated as a picker result. Only request 100 with non-null data goes on to the upload;
        // everything else shows the "no data" toast.
        if (resultCode == 1004) {
            if (data != null && requestCode == 100) {
                // Only the first item is used, matching the single-select mode set in
                // initImagePicker. The upload starts before the image is shown locally and does
                // not wait for the server reply.
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                uploadFile(images.get(0).path);
                imagePicker.getImageLoader().displayImage(this, images.get(0).path, head_pic, 200, 200);
            } else {
                Toast.makeText(this, "没有数据", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == IMAGE_RESULT_CODE) {
            // Camera path: the captured photo is registered with the media scanner, becomes the
            // only selected picker item, and is sent to the crop screen under request code 100.
            // Its cropped result then returns through the branch above.
            if (uriPhoto != null && resultCode == RESULT_OK) {
                LogUtil.d("照片绝对路径：", uriPhoto.getPath());
                galleryAddPic(this, new File(uriPhoto.getPath()));
                ImageItem imageItem = new ImageItem();
                imageItem.path = uriPhoto.getPath();
                // The selection is cleared first so the new photo is the only selected item, at
                // index 0.
                imagePicker.clearSelectedImages();
                imagePicker.addSelectedImageItem(0, imageItem, true);
                Intent intent = new Intent(this, ImageCropActivity.class);
                startActivityForResult(intent, 100);
            } else {
                Toast.makeText(this, "没有数据", Toast.LENGTH_SHORT).show();
            }
        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case CAMERA_HINT:
                // Only the first result is checked. It belongs to CAMERA, the first permission
                // requested in checkPermission, so a storage denial alone does not stop the camera
                // from opening.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamra();
                } else {
                    Toast.makeText(UpdateInfoActivity.this, "请开启相机权限享受我们提供的服务", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    private void uploadFile(String path) {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        File file = new File(path);
        String filename = file.getName();
        String name = filename.lastIndexOf(".") < 0 ? "" : filename.substring(filename.lastIndexOf("."), filename.length() - 1);
        // The upload URL carries only dmid. The file goes to UploadFileUtils together with this
        // activity, which implements OnBackInterface; its onBackData parses the upload reply.
        String uploadUrl = ReqUrl.doctorApi_updateHeadImg + "?dmid=" + BaseApplication.dmid;
        UploadFileUtils uploadFileUtils = new UploadFileUtils(uploadUrl,
                file,
                this);
        uploadFileUtils.execute();
    }

    /**
     * 检查手机权限
     */
    private void checkPermission() {
        // Below Android 6.0 permissions are granted at install time, so the camera opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int state = ContextCompat.checkSelfPermission(UpdateInfoActivity.this, Manifest.permission.CAMERA);
            int state1 = ContextCompat.checkSelfPermission(UpdateInfoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Camera and write access must both be granted to skip the prompt. Otherwise camera,
            // read and write storage are requested together under CAMERA_HINT, and the camera
            // opens from onRequestPermissionsResult once camera access is granted.
            if (state != PackageManager.PERMISSION_GRANTED || state1 != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(UpdateInfoActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE
                        , Manifest.permission.WRITE_EXTERNAL_STORAGE}, CAMERA_HINT);
            } else {
                openCamra();
            }
        } else {
            openCamra();
        }
    }

    /**
     * 拍照
     */
    private void openCamra() {
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        camera.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // If no app can handle image capture, nothing happens and no message is shown.
        if (camera.resolveActivity(UpdateInfoActivity.this.getPackageManager()) != null) {
            File photoFile = null;
            // Photos go to DCIM/camera on external storage when a card is present, otherwise to
            // the data directory.
            File file = Utils.existSDCard() ?
                    new File(Environment.getExternalStorageDirectory(), "/DCIM/camera/") :
                    Environment.getDataDirectory();
            photoFile = FileUtils.createFile(file, "IMG_", ".jpg");
            // If the file could not be created, the camera still starts without EXTRA_OUTPUT, and
            // uriPhoto keeps its earlier value.
            if (photoFile != null) {
                // The URI comes from a FileProvider whose authority is the package name plus
                // ".fileprovider". That authority must match the provider registered for the app,
                // or the URI cannot be built.
                uriPhoto = FileUtils.getUri(this, getPackageName() + ".fileprovider", photoFile);
                camera.putExtra(MediaStore.EXTRA_OUTPUT, uriPhoto);
            }
            startActivityForResult(camera, IMAGE_RESULT_CODE);
        }
    }

    /**
     * 照片添加到媒体库
     * 使用系统媒体扫描其扫描的图片
     *
     * @param context
     * @param photoFile
     */
    private void galleryAddPic(Context context, File photoFile) {
        // The broadcast uses a plain file URI rather than the FileProvider URI, so the media
        // scanner can index the new photo by its path.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(photoFile);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    private void initImagePicker() {
        imagePicker = ImagePicker.getInstance();
        imagePicker.setStyle(CropImageView.Style.CIRCLE);//圆形
        // The crop frame is 130 dp doubled, in pixels. At a density of 3.0, 130 dp is 390 px, so
        // the frame is 780 by 780 px, and the cropped output is saved at 800 by 800.
        int mImageSize = Integer.valueOf("130");
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mImageSize, getResources().getDisplayMetrics());
        imagePicker.setFocusWidth(size * 2);
        imagePicker.setFocusHeight(size * 2);
        imagePicker.setImageLoader(new GlideImageLoader());
        imagePicker.setMultiMode(false);
        imagePicker.setOutPutX(800);
        imagePicker.setOutPutY(800);
    }



    @Override
    public Object onBackData(Object data) {
        // Hides the progress bar that uploadFile showed.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        LogUtil.d("上传头像返回的数据：", data == null ? "" : (String) data);
        try {
            // The reply is a flag and a body joined by '#'. Flag "1" with body "0" means the
            // server refused; any other body is the same triple-nested JSON that saveInfo parses.
            String[] split = ((String) data).split("#");
            if (split[0].equals("1")) {
                String string = split[1];
                LogUtil.d("上传头像返回数据：", string);
                if (string.equals("0")) {
                    Toast.makeText(UpdateInfoActivity.this, "设置失败！", Toast.LENGTH_SHORT).show();
                } else {
                    JSONObject jsb = new JSONObject(string);
                    string = jsb.getString("result");
                    jsb = new JSONObject(string);
                    string = jsb.getString("status");
                    jsb = new JSONObject(string);
                    // Here msg holds the stored file name, which is used to rebuild the portrait
                    // URL. With username doc01 and msg a.jpg, the URL becomes
                    // headImgUrl/doc01/a.jpg.
                    string = jsb.getString("msg");
                    if (string != null && !string.equals("")) {
                        BaseApplication.imagUrl = ReqUrl.headImgUrl + "/" + BaseApplication.username + "/" + string;
                        Toast.makeText(UpdateInfoActivity.this, "设置成功！", Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (split[0].equals("2")) {
            }


        } catch (Exception e) {
            // A null reply, a missing part after '#', or malformed JSON all end here as a failure
            // toast.
            Toast.makeText(UpdateInfoActivity.this, "设置失败！", Toast.LENGTH_SHORT).show();
        }
        return null;
    }
}
