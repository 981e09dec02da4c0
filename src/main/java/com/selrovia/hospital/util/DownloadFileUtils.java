/*
 * Downloads one URL into a local file on a background thread and reports through a single
 * OnBackInterface callback. The AsyncTask framework runs doInBackground off the main thread. It
 * calls onProgressUpdate on the main thread each time the whole-number percentage changes, and
 * calls onPostExecute with SUCCESS or FAILURE when the transfer ends. The URL and target file come
 * from the constructor, and arguments passed to execute are not read. The callback therefore
 * receives Integer progress values first and a String status last, and must tell them apart by
 * type.
 */
package com.selrovia.hospital.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.selrovia.hospital.myinterface.OnBackInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadFileUtils extends AsyncTask<String, Integer, String> {
    /**
     * These status strings go to the callback at the end; any exception during the transfer leaves
     * the result at FAILURE.
     */
    public static final String SUCCESS = "1";
    public static final String FAILURE = "0";
    private Context context;
    private File file;
    private OnBackInterface onBackInterface;
    private String RequestURL;
    private static final String TAG = "downloadFile";
    /**
     * Applied in milliseconds both to connecting and to each read.
     */
    private static final int TIME_OUT = 30 * 1000;   //超时时间
    private static final String CHARSET = "utf-8"; //设置编码


    public DownloadFileUtils(Context context, String URL, File file, OnBackInterface onBackInterface) {
        this.onBackInterface = onBackInterface;
        RequestURL = URL;
        this.file = file;
        this.context = context;
    }

    /**
     * Runs on the main thread after doInBackground and forwards its SUCCESS or FAILURE string.
     */
    @Override
    protected void onPostExecute(String result) {
        Log.i("onPostExecute", "最终结果的显示:" + result);
        if (onBackInterface != null) {
            onBackInterface.onBackData(result);
        }
    }

    @Override
    protected void onPreExecute() {
        Log.i("onPreExecute", "开始前的准备工作");
    }


    /**
     * Each publishProgress call carries one value, a whole percentage of the content length.
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
        Log.i("显示进度", values[0] + "");
        if (onBackInterface != null) {
            onBackInterface.onBackData(values[0]);
        }
    }

    @Override
    protected String doInBackground(String... strings) {
        String res = FAILURE;
        String urlStr = RequestURL;
        HttpURLConnection conn = null;
        InputStream is = null;
        long fileSize = 0;
        FileOutputStream fos = null;
        byte[] buffer = new byte[1024 * 10];
        try {
            // The raw URL goes through StringUtils.urlGETEncoder before parsing, and a malformed
            // result throws and ends in FAILURE.
            URL url = new URL(StringUtils.urlGETEncoder(urlStr));
            conn = (HttpURLConnection) url.openConnection();

            conn.setRequestMethod("GET");

            conn.setDoOutput(false);

            conn.setConnectTimeout(TIME_OUT);
            conn.setReadTimeout(TIME_OUT);

            //请求头部，可要可不要
            conn.setRequestProperty("Connection", "Keep-Alive");
            //服务器的编码是什么就设置成什么
            conn.setRequestProperty("Charset", "UTF-8");
            // Asking for an uncompressed body keeps the reported content length equal to the bytes
            // actually read, which the percentage depends on.
            conn.setRequestProperty("Accept-Encoding", "identity");

            conn.connect();

            // getContentLength returns -1 when the length is unknown, and the loop then never
            // publishes progress.
            fileSize = conn.getContentLength();      //总长度
            int percentage = 0;
            // 获取inputstream
            int len = 0;
            is = conn.getInputStream();
            fos = new FileOutputStream(file);
            long downloadByte = 0;
            // 写入文件并在百分比变化时发布进度
            while ((len = is.read(buffer)) != -1) {
                downloadByte += len;
                fos.write(buffer, 0, len);
                // Long arithmetic keeps bytes times 100 from overflowing; for example, 10240 bytes
                // of a 204800-byte file give 5, which is published once, and later reads that stay
                // at 5 publish nothing.
                int p = fileSize > 0 ? (int) (downloadByte * 100 / fileSize) : percentage;
                if (p != percentage) {
                    publishProgress(p);
                }
                percentage = p;
            }
            Log.d("调试", "download apk finish");
            res = SUCCESS;

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "download apk file error");
        } finally {
            // Each stream is closed in its own try, so a failing close does not skip the other.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return res;
    }
}
