/*
 * Tests the search on HealthRecordActivity. Each test seeds readings with server posts, waits for
 * the list, and opens SearchActivity from the intent that cb_search starts for a result. It fills
 * the search fields, and back() draws the search screen, taps 确定 and passes the search's result
 * code and intent back through receiveResult. The records screen then reloads, and the tests poll
 * column() until the listed rows match the filter. column() binds every adapter position into a
 * fresh view holder, so it reads every row whether or not the row is on screen.
 */
package com.selrovia.hospital.activity;

import static com.selrovia.hospital.WardTestSupport.idleUntil;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PulltoRefreshRecyclerView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;
import com.selrovia.hospital.https.ReqUrl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 健康档案 search: the blood-pressure readings searched by name, and the patients searched by a fasting glucose above a
 * value, come back listed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HealthRecordSearchTest {

    /**
     * JUnit applies this rule around each test method; its behaviour comes from
     * WardTestSupport.screensFinish().
     */
    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    @Test
    public void pressureRecordsSearchedByNameAreListed() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        // Both readings have a systolic value of 150, above the 140 typed into the search. The
        // name filter alone is therefore what must leave only 陈强.
        for (String uhid : new String[] {"7001", "7003"}) { // readings of 张伟 and 陈强
            WardTestSupport.post(ReqUrl.ROOT_URL + "/Imgive/api/bloodPressureApi_addOneBloodPressure.action",
                    "uhid=" + uhid + "&doctid=201&sbpblood=150&dbpblood=95&pulse=70&testtime=2026-12-16+08:00:00");
        }
        final HealthRecordActivity records = Robolectric.buildActivity(HealthRecordActivity.class).setup().get();
        // The test clicks this tab because the 血压 list is not the one the screen opens on.
        records.findViewById(R.id.cons_image).performClick(); // the 血压 tab
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Two or more rows means the list held at least the two readings before the
                // search. The single-name result afterwards then shows the list was narrowed.
                return column(records, R.id.tv_2).size() > 1;
            }
        });

        // The captured intent is kept so the result can be delivered back against that same
        // request.
        Intent open = openSearch(records);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
        ((TextView) search.findViewById(R.id.et_patient_name)).setText("陈强");
        ((Spinner) search.findViewById(R.id.xy_gy)).setSelection(0);
        ((EditText) search.findViewById(R.id.xy_gy_edit)).setText("140");
        back(records, open, search);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<String> names = column(records, R.id.tv_2);
                // Collapsing the names into a set and comparing it with a singleton requires every
                // row to read 陈强, however many readings there are.
                return !names.isEmpty() && new HashSet<>(names).equals(Collections.singleton("陈强"));
            }
        });
    }

    @Test
    public void patientsSearchedByFastingGlucoseAboveAValueAreListed() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        // The time is formatted as "yyyy-MM-dd HH:mm:ss" and then URL-encoded because it contains
        // a space and colons. The space becomes "+" and each colon becomes "%3A".
        WardTestSupport.post(ReqUrl.bloodSugarApi_addBloodSugar, "uhid=7003&doctid=201&subtype=2&bloodSugarValue=5.8&testtime="
                + URLEncoder.encode(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "UTF-8")); // 陈强, 早餐前
        final HealthRecordActivity records = Robolectric.buildActivity(HealthRecordActivity.class).setup().get(); // the 血糖 tab
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !column(records, R.id.tv_2).isEmpty();
            }
        });

        Intent open = openSearch(records);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
        // Each of the three boxes must be shown and carry a non-empty hint. Its resource entry
        // name is the assertion message, so a failure names the box.
        for (int id : new int[] {R.id.et_patient_name, R.id.et_bed, R.id.jkda_xtz}) { // each box says what it takes
            TextView box = search.findViewById(id);
            // isShown needs the box and every ancestor to be visible and attached, so a box inside
            // a hidden section fails here.
            assertTrue(search.getResources().getResourceEntryName(id), box.isShown() && box.getHint() != null && box.getHint().length() > 0);
        }
        ((EditText) search.findViewById(R.id.jkda_xtz)).setText("5"); // 空腹 大于 5
        back(records, open, search);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Every tv_7 value must be above 5, not just 陈强's.
                for (String fasting : column(records, R.id.tv_7)) {
                    // The leading "0" turns an empty cell into "0", which parses as 0.0 and fails
                    // the check. A real value is unchanged, so "5.8" becomes "05.8", which is 5.8.
                    if (!(Double.parseDouble("0" + fasting) > 5)) {
                        return false;
                    }
                }
                // As well as every row passing the filter, the 5.8 reading just posted must be
                // among them.
                return column(records, R.id.tv_2).contains("陈强");
            }
        });
    }

    /**
     * The click must start an activity for result. getNextStartedActivityForResult removes it from
     * the shadow's queue. If nothing was started it returns null, and reading .intent throws.
     */
    private static Intent openSearch(HealthRecordActivity records) {
        records.findViewById(R.id.cb_search).performClick();
        return shadowOf(records).getNextStartedActivityForResult().intent;
    }

    /** Confirms the search and hands its result back to the records, which reload with it. */
    private static void back(HealthRecordActivity records, Intent open, SearchActivity search) throws Exception {
        // Drawing first gives the button a laid-out position. The 1920 bound below is the phone
        // height that the other tests in this package use (1080x1920).
        WardTestSupport.drawPhone(search, "health-record-search");
        View confirm = search.findViewById(R.id.btn_right);
        assertTrue("确定 off the screen", confirm.isShown() && WardTestSupport.middleOf(confirm)[1] < 1920);
        WardTestSupport.tap(confirm); // 确定
        // This delivers the search screen's result to records as onActivityResult for the request
        // that opened it, which is what makes the list reload.
        shadowOf(records).receiveResult(open, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
    }

    /** What one column of the list shows, row by row. */
    private static List<String> column(HealthRecordActivity records, int id) {
        // Fresh holders are bound instead of reading getChildAt, so no layout pass is needed and
        // off-screen rows are counted. A null adapter gives an empty list.
        RecyclerView list = ((PulltoRefreshRecyclerView) records.findViewById(R.id.listview)).getRefreshableView();
        List<String> texts = new ArrayList<>();
        RecyclerView.Adapter rows = list.getAdapter();
        for (int i = 0; rows != null && i < rows.getItemCount(); i++) {
            // The raw adapter is driven directly: one view holder is created for each position's
            // view type and bound to that position.
            RecyclerView.ViewHolder row = rows.createViewHolder(list, rows.getItemViewType(i));
            rows.onBindViewHolder(row, i);
            texts.add(((TextView) row.itemView.findViewById(id)).getText().toString());
        }
        return texts;
    }
}
