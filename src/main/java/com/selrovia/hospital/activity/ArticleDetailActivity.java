/*
 * Shows one article in a WebView built in code, loading it from the server by the id passed in the
 * intent extra "wzid", and lets the reader step the text size down or up. onCreate injects the
 * views, wires the click handlers and reads the id; a positive id creates the WebView and runs
 * initUrl, any other value shows a toast and closes the screen. initUrl configures the settings
 * object kept in a field, loads the article and keeps link clicks inside the view. onClick moves
 * fontSize within 1 to 5, and setFontSize applies it through those shared settings. onDestroy
 * tears the WebView down.
 */
package com.selrovia.hospital.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selrovia.hospital.R;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.util.AppManager;
import com.selrovia.hospital.util.LogUtil;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * @Description:资讯详情
 */
public class ArticleDetailActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = "ArticleDetailActivity";

    @ViewInject(R.id.rl_home)
    private RelativeLayout rl_home;
    @ViewInject(R.id.tv_back)
    private TextView tv_back;
    @ViewInject(R.id.rl_back)
    private RelativeLayout rl_back;
    @ViewInject(R.id.tv_title_name)
    private TextView tv_title_name;
    @ViewInject(R.id.iv_home)
    private ImageView iv_home;
    @ViewInject(R.id.ibtn_back)
    private ImageView ibtn_back;
    @ViewInject(R.id.btn_right)
    private Button btn_right;
    @ViewInject(R.id.progressBar)
    private ProgressBar progressBar;

    /**
     * Set to the activity itself in onCreate and used for the error toast.
     */
    private Context context;
    private WebView mWebView;
    /**
     * Filled only by initUrl; setFontSize writes through it, so the size buttons act on the page
     * only after initUrl has run.
     */
    private WebSettings settings;
    /**
     * Read from the intent with a default of 0, so a missing extra takes the error branch in
     * onCreate.
     */
    private int wzid;               //文章ID

    @ViewInject(R.id.ll_fontsize)
    private LinearLayout llFontsize;
    @ViewInject(R.id.ll_webview)
    private LinearLayout llWebview;
    @ViewInject(R.id.iv_narrow)
    private TextView ivNarrow;
    @ViewInject(R.id.iv_boost)
    private TextView ivBoost;
    /**
     * Starts at 3 in onCreate and is kept between 1 and 5 by onClick.
     */
    private int fontSize;   //字体大小 1最小 2较小 3普通 4较大 5最大

    /**
     * Needs mWebView to be created first; it stores the WebView's settings in the settings field
     * for later use by setFontSize.
     */
    protected void initUrl() {
        settings = mWebView.getSettings();
        settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(true);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);


        //加载需要显示的网页
        String articleUrl = ReqUrl.ROOT_URL + "/Imgive/api/articalApi_articalUI.action?id=" + wzid;
        LogUtil.d(TAG, "initUrl-------" + articleUrl);
        mWebView.loadUrl(articleUrl);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the loading indicator once any page, including a followed link, has
                // finished loading.
                progressBar.setVisibility(View.GONE);
            }

            // 覆写shouldOverrideUrlLoading实现内部显示网页
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 设置在webView点击打开的新网页在当前界面显示,而不跳转到新的浏览器中
                view.loadUrl(url);
                // Returning true tells the WebView the navigation is handled here, since the URL
                // was already loaded into this same view.
                return true;
            }
        });
    }


    /**
     * 设置相应的字体大小
     */
    private void setFontSize() {
        // Values outside 1 to 5 match no case and leave the text size unchanged.
        switch (fontSize) {
            case 1:
                settings.setTextSize(WebSettings.TextSize.SMALLEST);
                break;
            case 2:
                settings.setTextSize(WebSettings.TextSize.SMALLER);
                break;
            case 3:
                settings.setTextSize(WebSettings.TextSize.NORMAL);
                break;
            case 4:
                settings.setTextSize(WebSettings.TextSize.LARGER);
                break;
            case 5:
                settings.setTextSize(WebSettings.TextSize.LARGEST);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
            case R.id.rl_back:
            case R.id.ibtn_back:
                // All three back views end the screen the same way.
                finish();
                break;
            case R.id.iv_narrow:
                // Example: at size 1 a tap gives 0, which is clamped back to 1, and SMALLEST is
                // applied again.
                fontSize--;
                if (fontSize < 1) {
                    fontSize = 1;
                }
                setFontSize();
                break;
            case R.id.iv_boost:
                fontSize++;
                if (fontSize > 5) {
                    fontSize = 5;
                }
                setFontSize();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_article_detail);

        // Must run before any field marked with @ViewInject is used below.
        x.view().inject(this);

        this.context = this;
        tv_title_name.setText("文章详情");
        ibtn_back.setOnClickListener(this);
        rl_back.setOnClickListener(this);
        tv_back.setOnClickListener(this);
        ivNarrow.setOnClickListener(this);
        ivBoost.setOnClickListener(this);
        btn_right.setVisibility(View.GONE);

        llFontsize.setVisibility(View.VISIBLE);
        wzid = getIntent().getIntExtra("wzid", 0);
        // 3 maps to NORMAL in setFontSize.
        fontSize = 3;       //默认普通
        if (wzid > 0) {
            // The WebView is created with the application context and replaces anything already
            // held in llWebview.
            mWebView = new WebView(getApplicationContext());
            llWebview.removeAllViews();
            llWebview.addView(mWebView);
            if (mWebView != null) {
                initUrl();
            }
        } else {
            Toast.makeText(context, "文章ID有误，请稍后重试", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Child views are removed before destroy, and the field is cleared so a second call
            // skips the teardown.
            if (mWebView != null) {
                mWebView.removeAllViews();
                mWebView.destroy();
                mWebView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
