/*
 * Runs the update check as a chain of asynchronous steps on one activity. execute checks
 * connectivity and sends the GET; dealResult parses the reply and compares version codes. A dialog
 * or a forced update leads to download, and a finished download passes a signature check before
 * the installer is launched. Failures up to the comparison go through checkFailed, which stays
 * silent when quiet is set, while download errors always toast. showUpdateDialog decides whether
 * an optional update is offered at all.
 */
package com.selrovia.hospital.apk_update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.selrovia.hospital.apk_update.update_interface.UpdateInterFace;
import com.selrovia.hospital.bean.VersionApi_getInfoBean;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.util.ConnectionUtils;
import com.selrovia.hospital.util.FileUtils;
import com.selrovia.hospital.util.LocalUtils;
import com.selrovia.hospital.util.LogUtil;
import com.selrovia.hospital.util.SdLocal;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.ToastShow;
import com.selrovia.hospital.util.WifiUtils;

import java.io.File;
import java.util.Arrays;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 检查更新: asks ReqUrl.APK_Update_url for the newest version. When its code is higher than this
 * app's versionCode, updateInterFace (if any) gets (true, code, description) and the user is asked
 * to download it from ReqUrl.APK_Down_url + appUrl (ifmust "1": the download starts at once);
 * otherwise updateInterFace gets (false, current versionCode). A downloaded APK goes to the
 * installer only when it is signed like this app, as in SplashActivity.
 */
public class CheckVersionInfoTask {
    private static final String TAG = "CheckVersionInfoTask";
    private Activity activity;
    private boolean showUpdateDialog;// 有新版本时提示下载
    private boolean quiet;// 自动检查（登录页）：检查失败不提示
    private UpdateInterFace updateInterFace;

    public CheckVersionInfoTask(Activity activity, boolean showUpdateDialog, boolean quiet, UpdateInterFace updateInterFace) {
        this.activity = activity;
        this.showUpdateDialog = showUpdateDialog;
        this.quiet = quiet;
        this.updateInterFace = updateInterFace;
    }

    public void execute() {
        // Without a network no request is sent and the same failure path as a failed request is
        // taken.
        if (!WifiUtils.isNetConnected(activity)) {
            checkFailed();
            return;
        }
        new ConnectionUtils().sendGetRequest(ReqUrl.APK_Update_url, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                dealResult(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                checkFailed();
            }

            // A cancelled request shows nothing, even when quiet is false.
            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void checkFailed() {
        if (!quiet) {
            ToastShow.toastShow(activity, "检查更新失败，请检查网络");
        }
    }

    private void dealResult(String result) {
        VersionApi_getInfoBean bean = null;
        int newCode = -1;
        try {
            // The reply is a JSON object whose "result" field is read as text and parsed a second
            // time, by Gson, into the bean.
            bean = new Gson().fromJson(new JSONObject(result).getString("result"), VersionApi_getInfoBean.class);
            // Surrounding spaces are trimmed, so " 12 " gives 12. Non-numeric text throws and is
            // caught, leaving newCode at -1.
            newCode = Integer.parseInt(bean.data.code.trim());
        } catch (Exception e) {
            LogUtil.e(TAG, "version info unreadable: " + result);
        }
        // newCode is checked first because it stays -1 whenever parsing failed, which also keeps
        // bean.status from being read on a null bean. The status code must then be exactly "1".
        if (newCode < 0 || bean.status == null || !"1".equals(bean.status.code)) {
            checkFailed();
            return;
        }
        int currentCode = LocalUtils.getCurrentVersionCode(activity);
        // With this app at versionCode 12, a server code of 12 or 11 reports (false, "12") and
        // stops, while 13 goes on to the update.
        if (newCode <= currentCode) {
            if (updateInterFace != null) {
                updateInterFace.onBackUpdateString(false, currentCode + "");
            }
            return;
        }
        final VersionApi_getInfoBean.VersionApi_getInfo info = bean.data;
        if (updateInterFace != null) {
            // Reported before the finishing check, so the caller hears of the update even when no
            // dialog or download follows.
            updateInterFace.onBackUpdateString(true, info.code, StringUtils.getString(info.description));
        }
        // No dialog or download is started for an activity that is finishing, because there would
        // be no window to show it in.
        if (activity.isFinishing()) {
            return;
        }
        // A forced update skips the dialog and ignores showUpdateDialog. When neither branch
        // applies, nothing is shown.
        if ("1".equals(info.ifmust)) {// 强制更新,直接下载
            download(info.appUrl);
        } else if (showUpdateDialog) {
            new AlertDialog.Builder(activity)
                    .setTitle("更新提示：")
                    .setMessage("监测到有最新版本，是否更新？")
                    .setPositiveButton("下载更新", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            download(info.appUrl);
                        }
                    })
                    .setNegativeButton("以后再说", null)
                    .show();
        }
    }

    private void download(String appUrl) {
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("正在下载新版本");
        // The user cannot dismiss it; it closes in onFinished.
        progressDialog.setCancelable(false);
        progressDialog.show();
        RequestParams params = new RequestParams(ReqUrl.APK_Down_url + StringUtils.getString(appUrl));
        params.setSaveFilePath(SdLocal.getDownloadApkPath("tempDoctor", activity));
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // total is not positive when the length is unknown, and the guard avoids dividing
                // by zero. The long math does not overflow: 3,000,000 of 6,000,000 bytes gives 50.
                if (total > 0) {
                    progressDialog.setProgress((int) (current * 100 / total));
                }
            }

            @Override
            public void onSuccess(File file) {
                install(file);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastShow.toastShow(activity, "下载失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Closed here rather than in onSuccess or onError, so one place handles both
                // outcomes.
                progressDialog.dismiss();
            }
        });
    }

    private void install(File file) {
        // A file that fails the check is deleted before returning, so it is not left behind for a
        // later install.
        if (!isSignedLikeThisApp(file)) {
            file.delete();
            ToastShow.toastShow(activity, "安装包校验失败");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The APK is offered as a content Uri from the app's FileProvider authority, package name
        // plus ".fileprovider". The read grant below lets the installer open it.
        intent.setDataAndType(FileUtils.getUri(activity, activity.getPackageName() + ".fileprovider", file),
                "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }

    private boolean isSignedLikeThisApp(File apk) {
        PackageManager pm = activity.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        // The archive must parse, carry signatures and have this app's package name. An APK for
        // any other package is refused before signatures are compared.
        if (archive == null || archive.signatures == null || !activity.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the two signature arrays element by element, so their count
            // and order must match as well as their contents.
            return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
