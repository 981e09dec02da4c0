/*
 * Drives the health-article screen under Robolectric as a logged-in nurse. The first test waits
 * until the server's list holds the seeded article, checks the row's hospital and description
 * texts, and clicks the row. The click must start ArticleDetailActivity, and the page that
 * screen's WebView loads is fetched to confirm it holds the article. The second test lays both
 * screens out at phone size, opens the article with a finger tap, and works the text-size and back
 * buttons. Both tests wait for the list through rowOf, which scans the adapter for the title, and
 * row texts are read through text.
 */
package com.selrovia.hospital.activity;

import static com.selrovia.hospital.WardTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** 健康资讯 lists the server's articles; opening one shows its page (seed: 糖尿病患者的饮食管理). */
@RunWith(RobolectricTestRunner.class)
public class NewEducationActivityTest {

    /**
     * Rule from WardTestSupport, wrapped around each test of the class.
     */
    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    /**
     * Matched against tv_title in rowOf and in the on-screen row scan, and looked for in the
     * detail page's HTML.
     */
    private static final String TITLE = "糖尿病患者的饮食管理";

    @Test
    public void articleFromTheServerIsListedAndOpensItsDetail() throws Exception {
        // Logs in first, so whatever session the login sets up is in place when the screen is
        // built.
        WardTestSupport.loginAs("nurse1", "123456");
        // setup() takes the activity through create, start, resume and visible; the list fills
        // only after background work lands, hence the wait below.
        NewEducationActivity news = Robolectric.buildActivity(NewEducationActivity.class).setup().get();
        // getRefreshableView gives the inner ListView, whose adapter and item clicks the test
        // uses.
        final ListView list = ((PullToRefreshListView) news.findViewById(R.id.listview)).getRefreshableView();
        // Polls until the article's row appears; rowOf gives -1 while the adapter is absent or
        // lacks the title.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rowOf(list) > 0;
            }
        });
        int row = rowOf(list);
        // A fresh row view built from the adapter, not one laid out on screen, so its texts can be
        // read without drawing.
        View item = list.getAdapter().getView(row, null, list);
        assertEquals("示例人民医院", text(item, R.id.tv_hospital_name));
        assertEquals("合理控制碳水化合物摄入", text(item, R.id.tv_description));

        // performItemClick calls the list's item-click listener with this view, position and id;
        // the row index is given for both.
        list.performItemClick(item, row, row);
        // Robolectric records started intents instead of launching them; this takes the one the
        // click fired.
        Intent open = shadowOf(news).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), open.getComponent().getClassName());
        // The detail screen is built from that intent, so it sees the extras the list put in it.
        ArticleDetailActivity detail = Robolectric.buildActivity(ArticleDetailActivity.class, open).setup().get();
        // The WebView is the first child of the ll_webview container, not a view with its own id.
        WebView page = (WebView) ((ViewGroup) detail.findViewById(R.id.ll_webview)).getChildAt(0);
        String html;
        // The shadow records the last URL passed to loadUrl; Robolectric's WebView renders
        // nothing, so the URL is opened over the network to read the page.
        try (InputStream in = new URL(shadowOf(page).getLastLoadedUrl()).openStream(); Scanner sc = new Scanner(in, "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // stream as one token.
            html = sc.useDelimiter("\\A").next();
        }
        // The HTML is the failure message, so a miss shows what the page did hold.
        assertTrue(html, html.contains(TITLE) && html.contains("每日定时定量进餐"));
    }

    /**
     * Native graphics with the phone-sized window let drawPhone produce real heights, which the
     * size checks below rely on.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi") // the window a 1080x1920 phone gives, so taps land where drawPhone lays views out
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void articleTappedOnAPhoneOpensWithItsTextSizeButtons() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        NewEducationActivity news = Robolectric.buildActivity(NewEducationActivity.class).setup().get();
        final ListView list = ((PullToRefreshListView) news.findViewById(R.id.listview)).getRefreshableView();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rowOf(list) > 0;
            }
        });
        // Scrolls the article's row into view so that, once drawn, it is among the list's child
        // views; only laid-out children are searched below.
        list.setSelection(rowOf(list));
        WardTestSupport.drawPhone(news, "education_list");
        // Stays null if the article's row is not on screen, which the assert below reports.
        View shown = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tv_title);
            // Children without tv_title, such as the pull header, give null and are skipped; if
            // several rows match, the last one wins.
            if (title != null && TITLE.equals(title.getText().toString())) {
                shown = list.getChildAt(i);
            }
        }
        // A quarter of the 1920 px screen is 480 px, the most a row may take.
        assertTrue("the article's row on the screen", shown != null && shown.getHeight() <= 1920 / 4);
        // A tap through WardTestSupport instead of performItemClick, so the click has to land
        // where the row was drawn.
        WardTestSupport.tap(shown);
        Intent open = shadowOf(news).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), open.getComponent().getClassName());

        ArticleDetailActivity detail = Robolectric.buildActivity(ArticleDetailActivity.class, open).setup().get();
        WardTestSupport.drawPhone(detail, "article_detail");
        WebView page = (WebView) ((ViewGroup) detail.findViewById(R.id.ll_webview)).getChildAt(0);
        // Half of 1920 px is 960 px; a shorter frame fails.
        assertTrue("the page's frame fills the screen below the bar", detail.findViewById(R.id.ll_webview).getHeight() > 1920 / 2);
        View boost = detail.findViewById(R.id.iv_boost);
        assertTrue("放大 on the screen", boost.isShown() && boost.getHeight() > 0);
        WardTestSupport.tap(boost); // 放大
        assertEquals(WebSettings.TextSize.LARGER, page.getSettings().getTextSize());
        // Two taps down from LARGER end at SMALLER, two steps down the TextSize scale past NORMAL.
        WardTestSupport.tap(detail.findViewById(R.id.iv_narrow)); // 缩小
        WardTestSupport.tap(detail.findViewById(R.id.iv_narrow));
        assertEquals(WebSettings.TextSize.SMALLER, page.getSettings().getTextSize());
        // 返回 must finish the detail screen; isFinishing is true once finish() has been called.
        WardTestSupport.tap(detail.findViewById(R.id.tv_back)); // 返回
        assertTrue(detail.isFinishing());
    }

    /** The list row that shows the seeded article, or -1 (row 0 is the pull header). */
    private static int rowOf(ListView list) {
        // Starts at 1 and re-checks the adapter on each pass, so a missing adapter, or one holding
        // only the header, gives -1.
        for (int i = 1; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Builds each row's view to read its title; the first match is returned.
            if (TITLE.equals(text(list.getAdapter().getView(i, null, list), R.id.tv_title))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the row
     * lacks it.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
