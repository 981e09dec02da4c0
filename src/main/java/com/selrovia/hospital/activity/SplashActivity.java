/*
 * Shows the splash screen, then moves on to the guide screen on the first run or to the login
 * screen afterwards; message 88 on handler decides which. onCreate reads the current version from
 * a string resource and posts 88 straight away. The version check in sendGetData and dealResult
 * can instead post 200, which shows a dialog offering the update, or 300, which starts the
 * download at once. Every refusal and failure, and every return from the installer, ends in 88.
 * downloadAndInstallAPK saves the package, keeps it only if its package name and signatures match
 * the installed app, and hands it to the system installer.
 */
package com.selrovia.hospital.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selrovia.hospital.R;
import com.selrovia.hospital.util.ConnectionUtils;
import com.selrovia.hospital.util.SdLocal;
import com.selrovia.hospital.util.SharedPreferencesUtils;
import com.selrovia.hospital.util.WifiUtils;

import java.io.File;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SplashActivity extends BaseActivity {
    @ViewInject(R.id.proBar)
    private ProgressBar proBar;
    @ViewInject(R.id.tv_progress) private TextView tv_progress;

    private Context context;
    /**
     * Current version as a number, parsed from R.string.app_versionName; for example "2.1" becomes
     * 2.1 and is compared with the server's version.
     */
    private double versionCode;//版本号
    /**
     * Download address of the newer package, set by dealResult before message 200 or 300 is
     * posted.
     */
    private String versonurl;//更新地址
    final String TAG="SplashActivity";
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what){

                // Leaves the splash: the isFirstRunning preference, true when unset, picks the
                // guide screen, otherwise the login screen; each branch pauses 500 ms on the
                // handler's thread, then this activity finishes.
                case 88:
                    boolean booleans=SharedPreferencesUtils.getBoolean(context, "isFirstRunning", true);
                    if (booleans==true){
                        //首次跳到引导页面
                        SystemClock.sleep(500);
                        proBar.setVisibility(View.INVISIBLE);
                        Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
                        startActivity(intent);
                    }else {
                        //不是第一次跳转到登录界面
                        proBar.setVisibility(View.INVISIBLE);
                        SystemClock.sleep(500);
                        Intent intent1 = new Intent(SplashActivity.this, LoginActivity.class);
                        startActivity(intent1);
                    }
                    SplashActivity.this.finish();
                    break;

                case 200:      //有更新版本,非强制更新,弹出提示
                    showUpdateDialog();
                    break;

                case 300: //有更新版本,强制更新,直接下载
                    downloadAndInstallAPK();
                    break;

            }
        }
    };



    public static String getVerName(Context context) {

        return context.getResources().getText(R.string.app_versionName).toString();

    }

    /**
     * 对话框提示软件需要更新
     */
    private void showUpdateDialog() {
        // Cancelling the dialog and pressing 以后再说 both continue with 88; only 下载更新 starts the
        // download.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("更新提示：");
        builder.setMessage("监测到有最新版本，是否更新？");
        //取消事件
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override

            public void onCancel(DialogInterface dialog) {

               handler.sendEmptyMessage(88);            }

        });
        builder.setPositiveButton("下载更新", new DialogInterface.OnClickListener() {

            @Override

            public void onClick(DialogInterface dialog, int which) {

               downloadAndInstallAPK();
            }

        });
        builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {

            @Override

            public void onClick(DialogInterface dialog, int which) {

                handler.sendEmptyMessage(88);
            }

        });
        builder.show();
    }


    //下载更新的APK文件
    protected void downloadAndInstallAPK() {
    /*1.下载apk文件到sdcard*/

        RequestParams params = new RequestParams(versonurl);
        params.setSaveFilePath(SdLocal.getDownloadApkPath("tempDoctor", SplashActivity.this));
        params.setAutoRename(true);
        x.http().post(params, new Callback.ProgressCallback<File>() {


            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long l, long l1, boolean b) {
                proBar.setVisibility(View.VISIBLE);
                // l is the total size and l1 the amount received so far, so 512 of 2048 shows 25%;
                // integer division drops the fraction.
                tv_progress.setText(l1*100/l+"%");

            }


            @Override
            public void onSuccess(File file) {
                // A package whose name or signatures differ from the installed app is deleted, and
                // startup continues through 88.
                if (!isSignedLikeThisApp(file)) {
                    file.delete();
                    handler.sendEmptyMessage(88);
                    return;
                }
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);

                intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
                // The installer is started for a result so that returning from it, whatever
                // happened, reaches onActivityResult and continues through 88.
                startActivityForResult(intent , 88);

            }


            public void onError(Throwable throwable, boolean b) {
                throwable.printStackTrace();
                handler.sendEmptyMessage(88);
                /*下载出错,继续进入应用*/
            }


            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });


    }

    /**
     * Returns true only when the archive can be read, declares this app's package name and has a
     * signature array equal, element by element in order, to the installed one; any missing
     * information gives false.
     */
    private boolean isSignedLikeThisApp(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    /*activity处理*/
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code is not checked, so any returning activity leads on to the next screen.
        handler.sendEmptyMessage(88);

    }



    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_splash);
        x.view().inject(this);
        this.context=this;

        // Double.parseDouble throws if the version name is not a plain number such as "1.2.3".
        versionCode = Double.parseDouble(getVerName(this));//当前版本号
        /*初始化*/
        proBar.setVisibility(View.INVISIBLE);

        /*初始化完成*/
        handler.sendEmptyMessage(88);
    }

    /**
     * Requests the latest version information; the reply reaches dealResult through sendGetData.
     */
    private void checkNewVersion() {
        proBar.setVisibility(View.INVISIBLE);
        String url = "http://a.update-host.example/index.php?app=c&checkcode=CHECK_CODE&method=getAppVersion&type=3";
        sendGetData(url);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private JSONObject js=null;
    @Override
    protected void sendGetData(final String url) {
        if (WifiUtils.isNetConnected(context)){
            LogUtil.i("url="+url);
            ConnectionUtils connectionUtils = new ConnectionUtils();
            connectionUtils.sendGetRequest(url, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    LogUtil.i("result:"+s);
                    try {
                        String result = new JSONObject(s).getString("result");
                        int resultCode = new JSONObject(new JSONObject(result).getString("status")).getInt("code");
                        String message = new JSONObject(new JSONObject(result).getString("status")).getString("msg");
                        String data = new JSONObject(result).getString("data");
                        dealResult(result, resultCode, message, data, url);

                    }  catch (JSONException e) {
                        handler.sendEmptyMessageDelayed(88, 500);
                        e.printStackTrace();
                    }

                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                   handler.sendEmptyMessageDelayed(88, 500);
                }

                @Override
                public void onCancelled(CancelledException e) {

                }

                @Override
                public void onFinished() {

                }
            });

        }else {
           handler.sendEmptyMessageDelayed(88, 500);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key without calling the superclass; the splash does no key
        // handling of its own.
        return false;
    }

    @Override
    public void dealResult(String result, int resultcode, String msg, String data1, String req) {
        // Only the first entry of the data array is read. For example, with current version 1.2
        // and server version 1.3, ifmust 0 posts 200 for the dialog, 1 posts 300 for a forced
        // download and any other value continues with 88. A server version of 1.2 or lower
        // continues after 500 ms.
        if (1==resultcode){
            try {
                JSONArray data = new JSONArray(new JSONObject(result).getString("data"));
                js = data.getJSONObject(0);
                double newVersion = js.getDouble("version");
                versonurl = js.getString("versionurl");
                int ifmust = js.getInt("ifmust");

                if (newVersion <= versionCode) {
                    handler.sendEmptyMessageDelayed(88, 500);
                    return;
                } else {
                    if (ifmust==0){ //不强更
                        handler.sendEmptyMessage(200);
                    }else if (ifmust==1){//强更
                        handler.sendEmptyMessage(300);
                    }else {
                        handler.sendEmptyMessage(88);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(88);
            }
        }else {
            handler.sendEmptyMessage(88);
        }
    }
}
