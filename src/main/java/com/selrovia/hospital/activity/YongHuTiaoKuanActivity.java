/*
 * Shows the user terms from an HTML file bundled in the app's assets inside a WebView, with an
 * agree checkbox. The checkbox starts from the state LocalUtils reports and is ticked before its
 * listener exists, so restoring it neither saves nor closes. After that, each change is saved
 * under "yonghutiaokuan" through SharedPreferencesUtils, and ticking the box or pressing back
 * closes the screen with result code 123.
 */
package com.selrovia.hospital.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrovia.hospital.R;
import com.selrovia.hospital.util.LocalUtils;
import com.selrovia.hospital.util.LogUtil;
import com.selrovia.hospital.util.SharedPreferencesUtils;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

//用户条款
public class YongHuTiaoKuanActivity extends BaseActivity implements View.OnClickListener{
    @ViewInject(R.id.rl_back)
    private RelativeLayout rl_back;//返回键
    @ViewInject(R.id.btn_right)
    private TextView btn_right;//按钮
    @ViewInject(R.id.tv_title_name)
    private TextView tv_title_name;//标题
    @ViewInject(R.id.webview)
    WebView webview;
    @ViewInject(R.id.tongyi)
    CheckBox tongyi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yonghutiaohuan);
        x.view().inject(this);
        initTitle();
        initOnListener();
        initUrl();
    }

    protected void initTitle() {
        btn_right.setVisibility(View.INVISIBLE);
        tv_title_name.setText("用户条款");
        boolean yonghu= LocalUtils.getYongHuTiaoKuanState(YongHuTiaoKuanActivity.this);
        // Restored before initOnListener registers the change listener, so this call does not
        // trigger a save or close the screen.
        tongyi.setChecked(yonghu);
    }

    //监听器的初始化工作
    private void initOnListener() {
        rl_back.setOnClickListener(this);
        tongyi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Every change is saved, unchecking included, but only a check closes the screen.
                SharedPreferencesUtils.saveBoolean(YongHuTiaoKuanActivity.this, "yonghutiaokuan", isChecked);
                if (isChecked) {
                    finish2();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back://返回
                finish2();
                break;
        }
    }

    private void finish2() {
        // The same code 123 is returned whether the user agreed or pressed back, so the caller
        // cannot tell the two apart by result code.
        setResult(123);
        finish();
    }

    protected void initUrl() {
        // 设置webviews
        WebSettings settings = webview.getSettings();
        // 建议缩放比例
        settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        // SINGLE_COLUMN, wide viewport and overview mode fit the terms page to the screen width.
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setJavaScriptEnabled(true);
        // Pinch zoom stays enabled while the on-screen zoom buttons are hidden below.
        settings.setBuiltInZoomControls(true);
        //设置是否支持缩放
        settings.setSupportZoom(true);
        //隐藏webview缩放比例
        settings.setDisplayZoomControls(false);
        // 设置自适应屏幕，两者合用
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAppCacheEnabled(true);
        // 开启 DOM storage API 功能
        settings.setDomStorageEnabled(true);

        // The terms page is read from the APK's assets folder, so no network is needed.
        String url = "file:///android_asset/yinsitioakuan.html";
        LogUtil.d("initUrl", "initUrl-------"+url);
        webview.loadUrl(url);
        webview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded inside this WebView instead of being handed to another app;
                // returning true marks the URL as handled here.
                view.loadUrl(url);
                return true;
            }
        });
    }
}
