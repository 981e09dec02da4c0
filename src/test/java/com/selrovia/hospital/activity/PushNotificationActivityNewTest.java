package com.selrovia.hospital.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.myapplication.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

/** The nurse's inbox shows her messages; tapping one marks it read, and a deleted one leaves the inbox. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationActivityNewTest {

    @Test
    public void tappedMessageIsReadAndDeletedMessageLeaves() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        final String msg = "随访提醒 " + System.nanoTime();
        message(msg);
        Activity inbox = Robolectric.buildActivity(PushNotificationActivityNew.class).setup().get();
        final ListView list = ((PullToRefreshListView) inbox.findViewById(R.id.listview)).getRefreshableView();
        WardTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(list, msg) != null;
            }
        });
        assertNotNull("the seeded message shows", row(list, "陈强 睡前血糖 3.2 mmol/L，低于下限"));
        assertEquals(View.VISIBLE, row(list, msg).findViewById(R.id.btn_read).getVisibility());

        row(list, msg).performClick(); // 标记已读
        WardTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View r = row(list, msg);
                return "已读".equals(ShadowToast.getTextOfLatestToast()) && r != null && r.findViewById(R.id.btn_read).getVisibility() == View.GONE;
            }
        });

        inbox.findViewById(R.id.iv_edit).performClick(); // 编辑
        ((CheckBox) row(list, msg).findViewById(R.id.iv_selector)).setChecked(true);
        inbox.findViewById(R.id.btn_cancel).performClick(); // 删除
        WardTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "删除成功".equals(ShadowToast.getTextOfLatestToast()) && row(list, msg) == null;
            }
        });
    }

    /** An unread message for the logged-in user, as the server files one. */
    private static void message(String msg) throws Exception {
        String form = "doctid=" + BaseApplication.useid + "&msgType=3&isRead=0&msg=" + URLEncoder.encode(msg, "UTF-8")
                + "&saveDate=" + URLEncoder.encode(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "UTF-8");
        WardTestSupport.post(ReqUrl.messageApi_addMessage, form);
    }

    /** The row that shows the message, as the list draws it now. */
    private static View row(ListView list, String msg) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            TextView text = v.findViewById(R.id.tv_inhos_content);
            if (text != null && msg.equals(text.getText().toString())) {
                return v;
            }
        }
        return null;
    }
}
