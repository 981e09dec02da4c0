package com.selrovia.hospital.activity;

import static com.selrovia.hospital.WardTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;
import com.selrovia.hospital.https.ReqUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

/** A new glucose warning is listed as 未处理, and a long press on it offers to handle or ignore it. */
@RunWith(RobolectricTestRunner.class)
public class WarningManageActivityTest {

    @Test
    public void newWarningIsUnhandledAndOffersItsMenu() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        final String value = "2" + (5 + System.nanoTime() % 5) + "." + System.nanoTime() % 10;
        WardTestSupport.post(ReqUrl.bloodSugarApi_addBloodSugar, "uhid=7002&subtype=2&doctid=201&bloodSugarValue=" + value
                + "&testtime=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())); // above 刘芳's limit, from a meter

        final WarningManageActivity warnings = Robolectric.buildActivity(WarningManageActivity.class).setup().get();
        final ListView list = ((PullToRefreshListView) warnings.findViewById(R.id.listview)).getRefreshableView();
        final int[] row = {-1};
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                    View v = list.getAdapter().getView(i, null, list);
                    if (v.findViewById(R.id.tv_suger_value) != null && text(v, R.id.tv_suger_value).contains(value) && "刘芳".equals(text(v, R.id.tv_name))) {
                        row[0] = i;
                    }
                }
                return row[0] >= 0;
            }
        });
        View item = list.getAdapter().getView(row[0], null, list);
        assertEquals("未处理", text(item, R.id.tv_dis_jieguo));

        list.getOnItemLongClickListener().onItemLongClick(list, item, row[0], row[0]);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no 处理/忽略 menu", menu);
        assertNotNull(menu.getContentView().findViewById(R.id.ll_chuli));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
