/*
 * Wraps one multipart POST through xUtils. The constructor stores url, file and callback, and
 * execute sends the request and returns at once, with the outcome arriving later through the
 * anonymous callback. Each call of execute starts a new upload of the same file.
 */
package com.selrovia.hospital.util;

import com.selrovia.hospital.myinterface.OnBackInterface;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;

/**
 * Posts one file (multipart field "file") to url. The reply goes to back.onBackData on the main
 * thread as "1#" + reply body, or "1#0" when the upload fails.
 */
public class UploadFileUtils {

    private final String url;
    private final File file;
    private final OnBackInterface back;

    public UploadFileUtils(String url, File file, OnBackInterface back) {
        this.url = url;
        this.file = file;
        this.back = back;
    }

    public void execute() {
        RequestParams params = new RequestParams(url);
        params.setMultipart(true);
        params.addBodyParameter("file", file);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The "1#" prefix tags the reply, so a null body gives just "1#".
                back.onBackData("1#" + StringUtils.getString(result));
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.e("UploadFileUtils", url + " " + ex);
                // Failure is reported as body "0", so a server reply whose body is itself "0"
                // looks the same to back.
                back.onBackData("1#0");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                back.onBackData("1#0");
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
