/*
 * Shows the usage-instructions web page from ReqUrl.operatingInstructions in a WebView that keeps
 * all navigation inside this activity. onCreate injects the views, sets the title and back
 * behaviour, then initUrl configures the WebView settings and loads the page. A WebViewClient
 * shows the progress bar while a page loads and hides it when the page finishes. Both the
 * title-bar back button and the hardware back key go back in web history first and finish the
 * activity only when there is no history left.
 */
package com.selrovia.hospital.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrovia.hospital.R;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.util.AppManager;
import com.selrovia.hospital.util.LogUtil;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class InstrucActivity2 extends BaseActivity{

    @ViewInject(R.id.rl_back)
    private RelativeLayout rl_back;

    @ViewInject(R.id.tv_title_name)
    private TextView tv_title_name;
    @ViewInject(R.id.btn_right)
    private Button btn_right;
    @ViewInject(R.id.progressBar)
    private ProgressBar progressBar;
    @ViewInject(R.id.webview)
    private WebView webview;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_webview);
        x.view().inject(this);
        btn_right.setVisibility(View.GONE);
        tv_title_name.setText("使用说明");
        // Same rule as onKeyDown: step back through web history while possible, otherwise close.
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webview.canGoBack()) {
                    webview.goBack();
                } else {
                    finish();
                }
            }
        });
        initUrl();
    }

    protected void initUrl() {
        WebSettings settings = webview.getSettings();
        settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // JavaScript and DOM storage are enabled for the page script; the wide viewport with
        // overview mode fits the page to the screen width.
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setJavaScriptEnabled(true);
        // Zoom stays supported, but the built-in controls, and so the on-screen zoom buttons, are
        // turned off.
        settings.setBuiltInZoomControls(false);//设置不支持缩放
        settings.setSupportZoom(true);//支持缩放
        settings.setDisplayZoomControls(false);//不显示缩放控件
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        settings.setAppCacheEnabled(true);//开启应用缓存
        settings.setDomStorageEnabled(true);//开启本地dom模式
        String THE_URL = ReqUrl.operatingInstructions;
        LogUtil.d("initUrl","initUrl-------"+ THE_URL);
        webview.loadUrl(THE_URL);
        // The client is attached after loadUrl is called, and its callbacks then drive the
        // progress bar for this and every later load.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

        });


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks web history first. Back is consumed here; other keys go to the default
        // handler.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (webview.canGoBack()) {
                webview.goBack();
                return true;
            } else {
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
