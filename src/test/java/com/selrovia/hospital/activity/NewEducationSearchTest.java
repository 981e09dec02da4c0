package com.selrovia.hospital.activity;

import static com.selrovia.hospital.WardTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 健康资讯 filters its articles: 我的 by the hospitals the user follows, the search by title or hospital; driven by finger
 * on a phone, the search box found by the words it shows.
 */
@Config(qualifiers = "w360dp-h640dp-xxhdpi") // the window a 1080x1920 phone gives, so taps land where drawPhone lays views out
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class NewEducationSearchTest {

    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    @Test
    public void articlesAreFilteredByFollowedHospitalsAndSearch() throws Exception {
        WardTestSupport.loginAs("doctor2", "654321"); // follows 示例中心医院, which has no article
        NewEducationActivity news = Robolectric.buildActivity(NewEducationActivity.class).setup().get();
        assertEquals(new ArrayList<String>(), titles(news)); // 我的
        WardTestSupport.drawPhone(news, "education_mine");
        View menu = news.findViewById(R.id.rl_menu);
        assertTrue("菜单 and the title on one bar", onTheLineOf(menu, news.findViewById(R.id.tv_top_title)));
        assertTrue("菜单 and 首页 on one bar", onTheLineOf(menu, news.findViewById(R.id.rl_home)));
        assertTrue("我的 shows the followed hospitals and 添加医院", news.findViewById(R.id.tv_add_hosp).isShown());

        WardTestSupport.tap(news.findViewById(R.id.rb_recent)); // 最近: every hospital
        assertEquals(View.GONE, news.findViewById(R.id.rl_hosptials).getVisibility());
        search(news, "示例中心医院");
        assertEquals(new ArrayList<String>(), titles(news));
        search(news, "饮食");
        assertEquals(java.util.Collections.singletonList("糖尿病患者的饮食管理"), titles(news));

        WardTestSupport.drawPhone(news, "education_search");
        ListView list = ((PullToRefreshListView) news.findViewById(R.id.listview)).getRefreshableView();
        View row = list.getChildAt(list.getHeaderViewsCount());
        assertEquals("糖尿病患者的饮食管理", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(row.getHeight() + " px a row", row.getHeight() <= 1920 / 4);
        for (int id : new int[] {R.id.tv_title, R.id.tv_hospital_name, R.id.tv_description, R.id.tv_date}) {
            assertTrue(row.getResources().getResourceEntryName(id) + " shown", row.findViewById(id).isShown() && row.findViewById(id).getHeight() > 0);
        }
    }

    /** Taps the box that says it takes a title or hospital, types the words, and taps 搜索. */
    private static void search(NewEducationActivity news, String text) throws Exception {
        WardTestSupport.drawPhone(news, "education_now");
        EditText box = WardTestSupport.byHint(news.getWindow().getDecorView(), "请输入标题/医院搜索");
        assertTrue("the search box says what it takes", box != null && box.isShown());
        WardTestSupport.tap(box);
        box.setText(text);
        WardTestSupport.tap(news.findViewById(R.id.btn_search));
    }

    /** Whether the other view's middle lies within the view's height on the screen: one line of a bar. */
    private static boolean onTheLineOf(View view, View other) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int middle = WardTestSupport.middleOf(other)[1];
        return at[1] <= middle && middle < at[1] + view.getHeight();
    }

    /** The titles listed once the request has landed. */
    private static List<String> titles(final NewEducationActivity news) throws Exception {
        final ListView list = ((PullToRefreshListView) news.findViewById(R.id.listview)).getRefreshableView();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return news.findViewById(R.id.progressBar).getVisibility() == View.GONE && list.getAdapter() != null;
            }
        });
        List<String> titles = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_title)).getText().toString());
        }
        return titles;
    }
}
