/*
 * Wraps xUtils HTTP calls behind one shared instance. Each public method fills a RequestParams
 * with the same connect and read timeouts, cache age, retry count and charset. All except
 * sendFormServer then write the request URL and parameters through LocalUtils.write. Each call
 * finally hands the request to x.http(), which reports through the supplied callback. GET and POST
 * variants accept either a ready RequestParams or a map of key-value pairs.
 */
package com.selrovia.hospital.util;

import android.util.Log;

import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * @Title: ConnectionUtils.java
 */

public class ConnectionUtils {

    /**
     * Passed to RequestParams.setCacheMaxAge for every request.
     */
    private static final long CACHE_TIME = 10;// 缓存保存时间

    private static final int ReadTimeOut = 60 * 1000;// 读超时60秒
    private static final int TimeOut = 60 * 1000;//连接超时时间
    /**
     * Passed to setMaxRetryCount on every request. Because the instance is shared, it applies to
     * all callers.
     */
    private int maxRetryCount = 0;

    private static final String TAG = "ConnectionUtils";

    /**
     * Created when the class loads, so getInstance always returns the same object.
     */
    private static ConnectionUtils conn = new ConnectionUtils();

    public static ConnectionUtils getInstance() {
        return conn;
    }

    /**
     * 设置RequestParams的请求参数
     *
     * @param url
     * @param params
     */
    private void setRequestParamsParam(String url, RequestParams params) {
        // A null params object is left alone, so no URI or settings are applied.
        if (params != null) {
            params.setUri(url);
            setRequestParamsParam(params);
        }
    }

    /**
     * 设置RequestParams的请求参数
     *
     * @param params
     */
    private void setRequestParamsParam(RequestParams params) {
        if (params != null) {
            params.setConnectTimeout(TimeOut);
            params.setCacheMaxAge(CACHE_TIME);
            params.setReadTimeout(ReadTimeOut);
            params.setMaxRetryCount(maxRetryCount);
            params.setCharset("UTF-8");// 设置请求的编码格式
        }
    }

    /**
     * 发送Get请求
     *
     * @param urlInput       请求地址
     * @param commonCallback 请求回调
     */
    public void sendGetRequest(String urlInput, final org.xutils.common.Callback.CommonCallback<String> commonCallback) {
        // The URL is encoded through StringUtils.urlGETEncoder before the request is built, but
        // the log receives the unencoded urlInput.
        String url = StringUtils.urlGETEncoder(urlInput);
        RequestParams params = new RequestParams(url);
        setRequestParamsParam(params);
        LocalUtils.write(urlInput);
        x.http().request(HttpMethod.GET, params, commonCallback);

    }

    /**
     * 发送post请求
     *
     * @param url            请求地址
     * @param commonCallback 请求回调
     */
    public void sendPostRequest(String url, RequestParams Rparams, final org.xutils.common.Callback.CommonCallback<String> commonCallback) {
        setRequestParamsParam(url, Rparams);
        // Logs the URL followed by RequestParams.toString(); getRequestParamsString turns a null
        // params object into an empty string.
        LocalUtils.write(url + "?" + getRequestParamsString(Rparams));
        x.http().request(HttpMethod.POST, Rparams, commonCallback);
    }

    /**
     * 获取所有请求参数
     *
     * @param params
     * @return
     */
    private String getRequestParamsString(RequestParams params) {
        String paramsStr = "";
        if (params != null) {
            paramsStr = params.toString();
        }
        return paramsStr;
    }

    /**
     * get请求
     *
     * @param Purl           请求地址
     * @param param          map 存请求key-value
     * @param commonCallback 请求回调
     */
    public void xutilsGet(String Purl, Map<String, String> param, final org.xutils.common.Callback.CommonCallback<String> commonCallback) {

        // The URI and shared settings are applied to a new RequestParams before headers and
        // parameters are added.
        RequestParams rp = new RequestParams();
        setRequestParamsParam(Purl, rp);

        // 设置请求头
        rp.addHeader("Content-Type", "text/html");
        rp.addHeader("charset", "UTF-8");
        StringBuffer sBstring = new StringBuffer();
        // param must not be null, because the loop dereferences it. Each value is encoded through
        // StringUtils.urlEncoder before it is added, while the log keeps the raw value and a
        // trailing "&". For example, {"a":"1"} logs Purl?a=1&.
        for (String key : param.keySet()) {
            String value = param.get(key);
            rp.addQueryStringParameter(key, StringUtils.urlEncoder(value));
            sBstring.append(StringUtils.getString(key) + "=" + value + "&");
        }
        LocalUtils.write(Purl + "?" + sBstring.toString());
        x.http().request(HttpMethod.GET, rp, commonCallback);
    }

    /**
     * 请求传数据
     *
     * @param Purl           请求地址
     * @param param          map 存请求key-value
     * @param commonCallback 请求回调
     */
    public void xutilsPost(String Purl, Map<String, String> param, final org.xutils.common.Callback.CommonCallback<String> commonCallback) {

        RequestParams rp = new RequestParams();
        setRequestParamsParam(Purl, rp);
        rp.addHeader("Content-Type", "text/html;charset=utf-8");
        Log.d(TAG, "----xutilsPost: " + rp.getCharset());
        StringBuffer sBstring = new StringBuffer();
        for (String key : param.keySet()) {
            String value = param.get(key);
            // Values are added as given here, with no urlEncoder step as in xutilsGet. The log
            // line is built the same way.
            rp.addQueryStringParameter(key, value);
            sBstring.append(StringUtils.getString(key) + "=" + value + "&");
        }
        LocalUtils.write(Purl + "?" + sBstring.toString());
        x.http().request(HttpMethod.POST, rp, commonCallback);
    }

    /**
     * 访问后台服务器
     *
     * @param Purl      访问地址
     * @param params    post 参数
     * @param callBack  callback
     */
    public void sendFormServer(String Purl, RequestParams params, org.xutils.common.Callback.CommonCallback<String> callBack) {
        // Applies the shared settings and sends the request directly, with nothing written to
        // LocalUtils.
        setRequestParamsParam(Purl, params);
        x.http().request(HttpMethod.POST, params, callBack);
    }
}
