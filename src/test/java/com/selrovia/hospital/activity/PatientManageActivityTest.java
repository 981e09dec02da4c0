package com.selrovia.hospital.activity;

import static com.selrovia.hospital.WardTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;
import com.selrovia.hospital.bean.PatientBeanList;
import com.selrovia.hospital.bean.PatientConsBean;
import com.selrovia.hospital.https.ReqUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.concurrent.Callable;

/** Consultations asked of a department wait in its 会诊 tab; accepting or refusing one there is what the asking side then sees. */
@RunWith(RobolectricTestRunner.class)
public class PatientManageActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void consultationAcceptedOrRefusedByTheAskedDepartment() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        String accepted = "请会诊" + System.nanoTime(), refused = "请会诊" + System.nanoTime();
        ask("7001", accepted); // 张伟
        ask("7002", refused); // 刘芳

        WardTestSupport.loginAs("doctor2", "654321"); // 内分泌科 of the hospital asked
        Activity manage = Robolectric.buildActivity(PatientManageActivity.class, new Intent().putExtra("type", 2)).setup().get();
        final ListView list = ((PullToRefreshListView) manage.findViewById(R.id.listview)).getRefreshableView();
        assertEquals(app.getString(R.string.daihz), status(list, accepted));
        assertEquals(app.getString(R.string.daihz), status(list, refused));

        answer(list, accepted, 0, "接受成功");
        answer(list, refused, 1, "拒绝成功");
        assertEquals(app.getString(R.string.huizhenzhong), status(list, accepted));
        assertEquals(null, status(list, refused));

        WardTestSupport.loginAs("nurse1", "123456");
        Activity asked = Robolectric.buildActivity(ConsManageActivity.class).setup().get();
        WardTestSupport.tap(asked.findViewById(R.id.rb_out_shift)); // 院外会诊: the other hospital was asked
        ConsManageActivityTest.reasons(asked);
        ListView sent = ((PullToRefreshListView) asked.findViewById(R.id.listview)).getRefreshableView();
        assertEquals("接受会诊 拒接会诊", sentStatus(sent, accepted) + " " + sentStatus(sent, refused));
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void wardListShowsSeveralPatientsOnAPhone() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        Activity manage = Robolectric.buildActivity(PatientManageActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) manage.findViewById(R.id.listview)).getRefreshableView();
        waitForRows(list);
        WardTestSupport.drawPhone(manage, "patient_manage");
        View row = list.getChildAt(list.getHeaderViewsCount());
        assertTrue(row.getHeight() + " px a row", list.getHeight() / row.getHeight() >= 4);
    }

    /** The request a ward sends for its patient to the other hospital's 内分泌科 (ksid 21), as DepartmentsActivity does. */
    private static void ask(String uhid, String reason) throws Exception {
        WardTestSupport.post(ReqUrl.ROOT_URL + "/Imgive/api/doctorApi_createConsultation.action",
                "uhid=" + uhid + "&doctid=201&ksid=21&reason=" + URLEncoder.encode(reason, "UTF-8") + "&chatroomId=-1");
    }

    /** Long-presses the consultation's row and taps the popup's item (接受 0, 拒绝 1); waits for the toast and the reloaded list. */
    private void answer(final ListView list, String reason, int item, final String toast) throws Exception {
        int row = row(list, reason);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(row, null, list), row, row);
        GridView menu = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.grid);
        menu.getAdapter().getView(item, null, menu).findViewById(R.id.tv_outHospital).performClick();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return toast.equals(ShadowToast.getTextOfLatestToast()) && list.getAdapter().getCount() > list.getHeaderViewsCount();
            }
        });
    }

    /** The 会诊状态 the row of this consultation shows, or null when the list has none. */
    private static String status(final ListView list, String reason) throws Exception {
        waitForRows(list);
        int row = row(list, reason);
        return row < 0 ? null : ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tv_consultation_status)).getText().toString();
    }

    private static void waitForRows(final ListView list) throws Exception {
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount();
            }
        });
    }

    private static int row(ListView list, String reason) {
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            if (reason.equals(((PatientBeanList.PatientBean) list.getAdapter().getItem(i)).reason)) {
                return i;
            }
        }
        return -1;
    }

    private static String sentStatus(ListView list, String reason) {
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            if (reason.equals(((PatientConsBean) list.getAdapter().getItem(i)).reason)) {
                View row = list.getAdapter().getView(i, null, list);
                return ((TextView) row.findViewById(R.id.tv_consultation_status)).getText().toString();
            }
        }
        return null;
    }
}
