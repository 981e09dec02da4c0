package com.selrovia.hospital.activity;

import static com.selrovia.hospital.WardTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PulltoRefreshRecyclerView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;
import com.selrovia.hospital.https.ReqUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** 健康档案: the blood-pressure list shows each patient's stored readings; 数据分析 counts the patients of each township. */
@RunWith(RobolectricTestRunner.class)
public class HealthRecordActivityTest {

    @Test
    public void pressureListShowsTheStoredReading() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        String sbp = String.valueOf(150 + System.nanoTime() % 20);
        WardTestSupport.post(ReqUrl.ROOT_URL + "/Imgive/api/bloodPressureApi_addOneBloodPressure.action",
                "uhid=7003&doctid=201&sbpblood=" + sbp + "&dbpblood=95&pulse=70&testtime=2026-12-16+08:00:00");
        HealthRecordActivity records = Robolectric.buildActivity(HealthRecordActivity.class).setup().get();
        records.findViewById(R.id.cons_image).performClick(); // 血压
        row(records, R.id.tv_2, "陈强", R.id.tv_8, sbp + "/95 70");
    }

    @Test
    public void analysisCountsThePatientsOfEachTownship() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        HealthRecordActivity records = Robolectric.buildActivity(HealthRecordActivity.class).setup().get();
        records.findViewById(R.id.suizen_image).performClick(); // 数据分析
        View town = row(records, R.id.tv_10_1, "河口乡", R.id.tv_10, "2"); // 陈强 and 周敏
        assertEquals("1", ((TextView) town.findViewById(R.id.tv_11)).getText().toString()); // in hospital: 陈强
    }

    /** Waits for a row whose key column shows key and whose other column shows value. */
    private static View row(HealthRecordActivity screen, final int keyId, final String key, final int valueId, final String value) throws Exception {
        final RecyclerView list = ((PulltoRefreshRecyclerView) screen.findViewById(R.id.listview)).getRefreshableView();
        final View[] found = {null};
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
                    RecyclerView.ViewHolder r = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
                    list.getAdapter().bindViewHolder(r, i);
                    if (key.equals(text(r.itemView, keyId)) && value.equals(text(r.itemView, valueId))) {
                        found[0] = r.itemView;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    private static String text(View row, int id) {
        TextView t = row.findViewById(id);
        return t == null ? "" : t.getText().toString();
    }
}
