/*
 * Logs in as a nurse and creates a follow-up patient through the server. It then opens
 * HealthRecordActivity and finds that patient's row by its tv_2 text. A long press on the row's
 * xuetangxueya view must show cb_quanxuan and tick the row's xuanze box. A tap on cb_add_patient
 * must end selection mode. A second, fresh HealthRecordActivity must then show "是" in the row's
 * tv_9 column. Every row lookup goes through text(), which needs the row to have a laid-out view
 * holder, so the test calls layOut before reading rows.
 */
package com.selrovia.hospital.activity;

import static com.selrovia.hospital.WardTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PulltoRefreshRecyclerView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.myapplication.BaseApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.concurrent.Callable;

/** 健康档案: the first long-press on a row enters selection mode with that row ticked, which 加急注册 then admits. */
@RunWith(RobolectricTestRunner.class)
public class HealthRecordBatchAdmitTest {

    /**
     * JUnit applies this rule around the test method; its behaviour comes from
     * WardTestSupport.screensFinish().
     */
    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    @Test
    public void longPressSelectsARowForBatchAdmission() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        // The nanoTime remainder gives a suffix of up to six digits, so each run adds a name
        // unlikely to match rows left by earlier runs. For example, 123456789 % 1000000 gives
        // "档案456789". The row searches below match this exact string.
        String name = "档案" + System.nanoTime() % 1000000; // a follow-up patient, not in hospital
        // The Chinese name is URL-encoded because it travels in a form body. The phone is "139"
        // followed by up to eight digits of nanoTime. The hospital and department ids are read
        // from BaseApplication after the login.
        WardTestSupport.post(ReqUrl.doctorApi_addCallOnPatient, "name=" + URLEncoder.encode(name, "UTF-8") + "&sex=1&age=60&mobilePhone=139"
                + System.nanoTime() % 100000000 + "&hospitalId=" + BaseApplication.hospitalid + "&ksid=" + BaseApplication.deptId);
        final HealthRecordActivity screen = Robolectric.buildActivity(HealthRecordActivity.class).setup().get();
        final RecyclerView rows = ((PulltoRefreshRecyclerView) screen.findViewById(R.id.listview)).getRefreshableView();
        // Each poll lays the RecyclerView out again, because it has no child views until layout
        // runs. With no children, findViewHolderForAdapterPosition returns null.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                layOut(rows);
                return rows.getChildCount() > 0;
            }
        });
        final CheckBox all = screen.findViewById(R.id.cb_quanxuan);
        // Outside selection mode the select-all box is hidden; the later checks compare against
        // this state.
        assertEquals(View.GONE, all.getVisibility());
        int row = 0;
        // The walk has no upper bound. If the name never appears, a position with no laid-out
        // holder makes text() throw, and the test fails there.
        while (!name.equals(text(rows, row, R.id.tv_2))) {
            row++;
        }
        // "否" here, before admission, is the value the reopened screen must turn into "是".
        assertEquals("否", text(rows, row, R.id.tv_9));

        // The long press goes to the xuetangxueya child, not to the row view itself. layOut
        // afterwards rebinds the rows so the tick and the select-all box reflect the new state.
        rows.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.xuetangxueya).performLongClick();
        layOut(rows);
        assertEquals(View.VISIBLE, all.getVisibility());
        assertTrue(((CheckBox) rows.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.xuanze)).isChecked());

        screen.findViewById(R.id.cb_add_patient).performClick(); // 加急注册 takes the ticked row
        // This only shows that the latest toast is not "请选择患者", the one shown when no row is
        // ticked.
        assertFalse("请选择患者".equals(ShadowToast.getTextOfLatestToast()));
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return all.getVisibility() == View.GONE; // the batch was taken: selection mode ends
            }
        });

        // Opened again, the record shows the patient in hospital.
        HealthRecordActivity again = Robolectric.buildActivity(HealthRecordActivity.class).setup().get();
        // The second screen is built fresh, so its rows come from a new load and not from the
        // first screen's adapter.
        final RecyclerView fresh = ((PulltoRefreshRecyclerView) again.findViewById(R.id.listview)).getRefreshableView();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                layOut(fresh);
                return fresh.getChildCount() > 0;
            }
        });
        // This is the same unbounded walk as above, run over the new list.
        for (row = 0; !name.equals(text(fresh, row, R.id.tv_2)); row++) {
        }
        assertEquals("是", text(fresh, row, R.id.tv_9));
    }

    /**
     * Reads a column through the row's bound view holder. It works only for rows that are laid
     * out, because findViewHolderForAdapterPosition returns null for the others.
     */
    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    /**
     * Idling the main looper first lets posted callbacks update the adapter.
     * WardTestSupport.layOut then positions the children that reflect those updates.
     */
    private static void layOut(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        WardTestSupport.layOut(list);
    }
}
