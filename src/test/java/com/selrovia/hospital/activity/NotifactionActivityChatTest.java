package com.selrovia.hospital.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;
import com.selrovia.hospital.bean.PatientBeanList;
import com.selrovia.hospital.bean.SugarWarnList;
import com.selrovia.hospital.https.ReqUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

/** 对他说 on a glucose alert opens the chat of the alert's own patient. */
@RunWith(RobolectricTestRunner.class)
public class NotifactionActivityChatTest {

    @Test
    public void chatFromAnAlertIsWithItsPatient() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        final String value = String.format("%.1f", 30 + (System.nanoTime() % 900) / 100.0);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        WardTestSupport.post(ReqUrl.bloodSugarApi_addBloodSugar, "file=" + URLEncoder.encode("[{\"uid\":\"5002\",\"uhid\":\"7002\",\"subtype\":2,\"bloodSugarValue\":\""
                + value + "\",\"testtime\":\"" + time + "\",\"addsf\":2}]", "UTF-8")); // 刘芳, not the ward's first bed

        final Activity alerts = Robolectric.buildActivity(NotifactionActivity.class).setup().get();
        final ListView list = ((PullToRefreshListView) alerts.findViewById(R.id.listview)).getRefreshableView();
        WardTestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rowWith(list, value) >= 0;
            }
        });
        int row = rowWith(list, value);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(row, null, list), row, row);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_chat).performClick();
        WardTestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(alerts).peekNextStartedActivity() != null;
            }
        });
        Intent chat = shadowOf(alerts).getNextStartedActivity();
        PatientBeanList.PatientBean patient = (PatientBeanList.PatientBean) chat.getSerializableExtra("clickPatientBean");
        assertEquals(ChatDetailActivity.class.getName() + " 5002 刘芳", chat.getComponent().getClassName() + " " + patient.uid + " " + patient.name);
    }

    private static int rowWith(ListView list, String value) {
        ListAdapter rows = list.getAdapter();
        for (int i = list.getHeaderViewsCount(); rows != null && i < rows.getCount(); i++) {
            if (rows.getItem(i) != null && value.equals(((SugarWarnList.SugarWarnBean) rows.getItem(i)).value)) {
                return i;
            }
        }
        return -1;
    }
}
