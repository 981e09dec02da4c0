package com.selrovia.hospital.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;
import com.selrovia.hospital.util.SharedPreferencesUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.Scanner;

/** Ticking the terms box on the login screen opens the terms (用户条款) page, which shows the app's own terms text. */
@RunWith(RobolectricTestRunner.class)
public class YongHuTiaoKuanActivityTest {

    /**
     * Each test here uses this shared rule, whose cleanup of the screens it builds lives in
     * WardTestSupport.
     */
    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    @Test
    public void termsOpenedFromTheLoginScreenShowTheirText() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permissions are granted on the shadow application before any screen is built, so
        // checks made while the login screen sets up find them granted.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        SharedPreferencesUtils.saveBoolean(app, "login", false); // a logged-out user
        WardTestSupport.pointAtLocalServer(app);
        // setup() takes the activity through create, start and resume, so its views exist and can
        // be ticked.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CheckBox) login.findViewById(R.id.login_cb_ystk)).setChecked(true);
        // This is the intent the tick started, or null if nothing was started, in which case
        // building the page below fails.
        Intent terms = shadowOf(login).getNextStartedActivity();

        // The page is built from that same intent, so any extras the login screen put on it reach
        // the page.
        YongHuTiaoKuanActivity page = Robolectric.buildActivity(YongHuTiaoKuanActivity.class, terms).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        // Removing the asset URL prefix leaves the path that AssetManager.open expects. A URL
        // outside the assets is left unchanged and makes open throw.
        try (InputStream in = page.getAssets().open(url.replace("file:///android_asset/", ""));
             Scanner sc = new Scanner(in, "UTF-8")) {
            // The delimiter "\A" matches only at the start of input, so next() returns the whole
            // file as one token. An empty file makes next() throw instead.
            String html = sc.useDelimiter("\\A").next();
            // Passing the html as the message prints the whole page when the check fails.
            assertTrue(html, html.contains("<title>用户条款</title>") && html.contains("<p>"));
        }
    }
}
