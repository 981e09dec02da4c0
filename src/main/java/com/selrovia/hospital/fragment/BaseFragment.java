/*
 * Base class for fragments that wires view creation, data loading and network calls into a fixed
 * sequence. onCreateView captures the host activity in act, clears a non-pager container, sets the
 * keyboard resize mode and returns the subclass's initView result. onActivityCreated then calls
 * initData. sendGetData and sendPostData check connectivity, unwrap a JSON envelope into code, msg
 * and data, and pass them to the overridable dealResult hook. Failures post a code to a private
 * handler that shows a toast and calls dismissProgressBar. Static fields hold patient and session
 * values and image options shared by every subclass.
 */
package com.selrovia.hospital.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.util.ConnectionUtils;
import com.selrovia.hospital.util.WifiUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;

public abstract class BaseFragment extends Fragment {

    public static final String TAG = "BaseFragment";

    /**
     * These fields are static, so a value set from one fragment is seen by every other
     * BaseFragment subclass and instance.
     */
    public static int chatType;
    public static int isKeWai;
    public static String uid;
    public static String patientName;
    public static String sex;
    public static String ksid;
    public static FragmentManager fm;
    public static int hztstatus;

    /**
     * Set in onCreateView; the request helpers and the handler's toasts use it, so they must not
     * run before the view is created.
     */
    public Activity act;
    public static int index;

    // ImageLoader
    public static ImageLoader imageLoader = BaseApplication.imageLoader;
    /**
     * Static and overwritten by each getOptions call, so all fragments share whichever options
     * were built last.
     */
    public static DisplayImageOptions options;

    /**
     * Each fragment gets its own listener, but all of them share the static displayedImages list.
     */
    public ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    // ************************************** Picture配置
    public DisplayImageOptions getOptions() {
        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888. Loading waits 1000 ms, and
        // corners are rounded with radius 2. The no-argument Handler binds to the calling thread's
        // Looper, so this must be called on a thread that has one.
        options = new DisplayImageOptions.Builder()
                // 设置图片的解码类型
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                // 设置下载的图片是否缓存在内存中
                .cacheInMemory(true)
                // 设置下载的图片是否缓存在SD卡中
                .cacheOnDisk(true)
                // 设置图片在下载前是否重置，复位
                .resetViewBeforeLoading(false)
                // 设置图片以如何的编码方式显示
                .bitmapConfig(Bitmap.Config.RGB_565)
                // 设置图片下载前的延迟
                .delayBeforeLoading(1000)
                .handler(new Handler())
                .considerExifParams(false).displayer(new RoundedBitmapDisplayer(2))
                .build();// 构建完成
        return options;
    }

    /**
     * Fades an image in over 500 ms only the first time its URI finishes loading in the process;
     * later loads of the same URI appear without animation.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Grows by one entry per distinct URI for the life of the process, and contains is a
         * linear scan; the synchronized wrapper guards concurrent callbacks.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                // Assumes the loader was given an ImageView; any other view type throws
                // ClassCastException here.
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    public void initPatientInfo(FragmentManager fm) {
        // The parameter shadows the static field, hence the class-qualified name; this replaces
        // whatever manager any other fragment stored.
        BaseFragment.fm = fm;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so subclasses can rely on act and the views built in initView.
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        act = getActivity();
        // Clears any views already in a non-null container that is not a pager before the new
        // view is returned.
        if (container != null && !(container instanceof ViewPager)) {
            container.removeAllViews();
        }
        // Resize mode makes the layout shrink instead of being covered when the soft keyboard
        // opens.
        act.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return initView(inflater);
    }

    protected abstract View initView(LayoutInflater inflater);

    public abstract void initData();

    public void dismissProgressBar() {

    }

    /**
     * With no network, posts 500 at once and sends nothing. For a response such as
     * {"result":{"status":{"code":0,"msg":"ok"},"data":[]}}, resultStr is the inner object's text,
     * code is 0, msg is "ok" and data is "[]".
     */
    protected void sendGetData(final String httpUrl) {
        if (WifiUtils.isNetConnected(act)) {
            LogUtil.i("url:" + httpUrl);
            new ConnectionUtils().sendGetRequest(httpUrl, new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    LogUtil.i("result:" + result);
                    try {
                        // getString returns a nested object as its JSON text, so result and status
                        // are reparsed as separate JSON strings; any missing key throws
                        // JSONException.
                        String resultStr = new JSONObject(result).getString("result");
                        String msg = new JSONObject(new JSONObject(resultStr).getString("status")).getString("msg");
                        String data = new JSONObject(resultStr).getString("data");
                        int code = new JSONObject(new JSONObject(resultStr).getString("status")).getInt("code");
                        Log.i(TAG, "result:" + resultStr);
                        dealResult(resultStr, code, msg, data, httpUrl);

                    } catch (JSONException e) {
                        // A malformed body or missing key shows the format-error toast, and
                        // dealResult is not called.
                        handler.sendEmptyMessage(300);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Transport failures of any kind map to the same 400 toast.
                    handler.sendEmptyMessage(400);
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
            // Returning here keeps the no-network 500 message from also being posted.
            return;
        }
        handler.sendEmptyMessage(500);
    }

    /**
     * Same envelope parsing and error codes as sendGetData, with params sent as the POST body; the
     * unwrapped result is not logged here.
     */
    public void sendPostData(final String httpUrl, RequestParams params) {
        if (WifiUtils.isNetConnected(act)) {
            LogUtil.i("url=" + httpUrl);
            new ConnectionUtils().sendPostRequest(httpUrl, params, new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    LogUtil.i("result:" + result);
                    try {
                        String resultStr = new JSONObject(result).getString("result");
                        String msg = new JSONObject(new JSONObject(resultStr).getString("status")).getString("msg");
                        String data = new JSONObject(resultStr).getString("data");
                        int code = new JSONObject(new JSONObject(resultStr).getString("status")).getInt("code");
                        dealResult(resultStr, code, msg, data, httpUrl);

                    } catch (JSONException e) {
                        handler.sendEmptyMessage(300);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    handler.sendEmptyMessage(400);
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
            return;
        }
        handler.sendEmptyMessage(500);
    }

    /**
     * Default ignores the response; the code is passed unchecked, so each subclass decides what
     * counts as success.
     */
    public void dealResult(String result, int code, String msg, String data, String httpUrl) {

    }

    /**
     * Created without a Looper argument, so it binds to the thread that constructs the fragment,
     * and messages are handled there.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int code = msg.what;
            switch (code) {
                case 400:
                    Toast.makeText(act, "网络请求失败，请检查网络", Toast.LENGTH_SHORT).show();
                    break;
                case 300:
                    Toast.makeText(act, "获取数据格式有误", Toast.LENGTH_SHORT).show();
                    break;
                case 500:
                    Toast.makeText(act, "没有可用的网络，请在网络正常的情况下重试", Toast.LENGTH_SHORT).show();
                    break;
            }

            // Runs for every message, including codes the switch does not match.
            dismissProgressBar();
        }

    };

}
