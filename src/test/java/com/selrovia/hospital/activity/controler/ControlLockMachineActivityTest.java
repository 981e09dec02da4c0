package com.selrovia.hospital.activity.controler;

import static com.selrovia.hospital.WardTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;
import com.selrovia.hospital.https.ReqUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

/** 质控 → 查询失控机器: with 24小时 and 高 chosen, a query lists a machine whose check the ward stored as high level. */
@RunWith(RobolectricTestRunner.class)
public class ControlLockMachineActivityTest {

    @Test
    public void queryWithChosenFiltersListsTheMachine() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        final String serial = "LOCK" + System.currentTimeMillis();
        String check = "{\"model\":\"GM-1\",\"machineSeq\":\"" + serial + "\",\"shizhiBatchNo\":\"TP20261201\",\"isJianceBatchNo\":\"0\","
                + "\"isPinguanBatchNo\":\"0\",\"pinguanResult\":\"9.9\",\"pinguanRange\":\"5.6-8.4\",\"isZaiKong\":\"1\",\"testResult\":\"质控失控\",\"zkLevel\":\"1\"}";
        WardTestSupport.post(ReqUrl.qualityControlApi_SearchQualityControl.replace("SearchQualityControl", "saveQualityControl"), // as a meter on the ward sends it
                "doctid=201&machineSeq=" + serial + "&qualityControlLevel=1&qualityControlType=1&isZaiKong=1&qualityControlDate="
                        + URLEncoder.encode(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "UTF-8") + "&qualityControlContent=" + URLEncoder.encode(check, "UTF-8"));
        ControlManageActivity manage = Robolectric.buildActivity(ControlManageActivity.class).setup().get();
        manage.findViewById(R.id.xxskjq).performClick();
        ControlLockMachineActivity lock = Robolectric.buildActivity(ControlLockMachineActivity.class,
                shadowOf(manage).getNextStartedActivity()).setup().get();

        Spinner time = lock.findViewById(R.id.zksj);
        Spinner level = lock.findViewById(R.id.zklx);
        time.setSelection(1);
        level.setSelection(3);
        assertEquals("24小时 高", time.getSelectedItem() + " " + level.getSelectedItem());
        ((EditText) lock.findViewById(R.id.jqxh)).setText(serial);
        lock.findViewById(R.id.cb_search).performClick(); // 查询
        final ListView list = ((PullToRefreshListView) lock.findViewById(R.id.control_listview)).getRefreshableView();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                for (int i = list.getHeaderViewsCount(); list.getAdapter() != null && i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
                    View row = list.getAdapter().getView(i, null, list);
                    if (serial.equals(text(row, R.id.tv_time)) && "高".equals(text(row, R.id.tv_jixing))) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
