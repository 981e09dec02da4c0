package com.selrovia.hospital.activity;

import static com.selrovia.hospital.WardTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** 健康资讯 filters its articles: 我的 by the hospitals the user follows, the search by title or hospital. */
@RunWith(RobolectricTestRunner.class)
public class NewEducationSearchTest {

    @Test
    public void articlesAreFilteredByFollowedHospitalsAndSearch() throws Exception {
        WardTestSupport.loginAs("doctor2", "654321"); // follows 示例中心医院, which has no article
        NewEducationActivity news = Robolectric.buildActivity(NewEducationActivity.class).setup().get();
        assertEquals(new ArrayList<String>(), titles(news)); // 我的

        news.findViewById(R.id.rb_recent).performClick(); // 最近: every hospital
        search(news, "示例中心医院");
        assertEquals(new ArrayList<String>(), titles(news));
        search(news, "饮食");
        assertEquals(java.util.Collections.singletonList("糖尿病患者的饮食管理"), titles(news));
    }

    private static void search(NewEducationActivity news, String text) {
        ((EditText) news.findViewById(R.id.et_search)).setText(text);
        news.findViewById(R.id.btn_search).performClick();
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
