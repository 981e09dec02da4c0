package com.selrovia.hospital.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PulltoRefreshRecyclerView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** 健康档案 search: the blood-pressure records searched by name and a pressure range come back listed. */
@RunWith(RobolectricTestRunner.class)
public class HealthRecordSearchTest {

    @Test
    public void pressureRecordsSearchedByNameAreListed() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        HealthRecordActivity records = Robolectric.buildActivity(HealthRecordActivity.class).setup().get();
        final RecyclerView list = ((PulltoRefreshRecyclerView) records.findViewById(R.id.listview)).getRefreshableView();
        records.findViewById(R.id.cons_image).performClick(); // the 血压 tab
        WardTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return names(list).size() > 1;
            }
        });

        records.findViewById(R.id.cb_search).performClick();
        Intent open = shadowOf(records).getNextStartedActivityForResult().intent;
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
        ((TextView) search.findViewById(R.id.et_patient_name)).setText("陈强");
        ((Spinner) search.findViewById(R.id.xy_gy)).setSelection(0);
        ((EditText) search.findViewById(R.id.xy_gy_edit)).setText("140");
        search.findViewById(R.id.btn_right).performClick();
        shadowOf(records).receiveResult(open, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());

        WardTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return names(list).size() == 1;
            }
        });
        assertEquals("陈强", names(list).get(0));
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        RecyclerView.Adapter rows = list.getAdapter();
        for (int i = 0; rows != null && i < rows.getItemCount(); i++) {
            RecyclerView.ViewHolder row = rows.createViewHolder(list, rows.getItemViewType(i));
            rows.onBindViewHolder(row, i);
            names.add(((TextView) row.itemView.findViewById(R.id.tv_2)).getText().toString());
        }
        return names;
    }
}
