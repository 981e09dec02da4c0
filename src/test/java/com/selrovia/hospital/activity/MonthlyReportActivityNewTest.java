package com.selrovia.hospital.activity;

import static com.selrovia.hospital.WardTestSupport.idleUntil;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PulltoRefreshRecyclerView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;
import com.selrovia.hospital.https.ReqUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;

/** A very low glucose reading entered on the board is counted in this month's report (total, low, under 3.9, under 2.9). */
@RunWith(RobolectricTestRunner.class)
public class MonthlyReportActivityNewTest {

    @Test
    public void lowReadingEnteredIsCountedInThisMonthsReport() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        int[] before = readingCounts();

        final SugarTestActivity2 board = Robolectric.buildActivity(SugarTestActivity2.class).setup().get();
        final RecyclerView grid = ((PulltoRefreshRecyclerView) board.findViewById(R.id.grid)).getRefreshableView();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                WardTestSupport.layOut(grid);
                return board.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE && grid.getChildCount() > 0;
            }
        });
        View patient = grid.getChildAt(0).findViewById(R.id.linearlayout);
        patient.performClick();
        patient.performClick();
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) add.findViewById(R.id.et_blood_sugar)).setText("2.5");
        add.findViewById(R.id.save_btn).performClick();

        int[] after = before;
        for (int attempt = 0; attempt < 5 && after[0] == before[0]; attempt++) {
            after = readingCounts();
        }
        for (int i = 0; i < after.length; i++) {
            assertTrue(Arrays.toString(before) + " -> " + Arrays.toString(after), after[i] > before[i]);
        }
    }

    @Test
    public void highReadingOfLastMonthIsCountedInTheLastMonthTab() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        int[] before = lastMonthHighReadings();
        Calendar monthAgo = Calendar.getInstance();
        monthAgo.add(Calendar.MONTH, -1);
        String reading = "[{\"uid\":\"5001\",\"uhid\":\"7001\",\"subtype\":2,\"bloodSugarValue\":\"25.0\",\"testtime\":\""
                + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(monthAgo.getTime()) + "\",\"addsf\":2}]";
        WardTestSupport.post(ReqUrl.bloodSugarApi_addBloodSugar, "file=" + URLEncoder.encode(reading, "UTF-8")); // as the ward's meters send it
        int[] after = lastMonthHighReadings();
        for (int i = 0; i < after.length; i++) {
            assertTrue(Arrays.toString(before) + " -> " + Arrays.toString(after), after[i] > before[i]);
        }
    }

    /** The 上月 tab's high readings: the 测量数 row of its high-glucose grid summed over the time slots, and of its totals table. */
    private static int[] lastMonthHighReadings() throws Exception {
        final MonthlyReportActivityNew report = Robolectric.buildActivity(MonthlyReportActivityNew.class).setup().get();
        final RecyclerView totals = report.findViewById(R.id.recycleview_xuetangzs);
        report.findViewById(R.id.ydbb_sy).performClick();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                WardTestSupport.layOut(totals);
                return report.findViewById(R.id.progressBar).getVisibility() == View.GONE && totals.getChildCount() == 2;
            }
        });
        RecyclerView grid = report.findViewById(R.id.recycleview_gaoxuetangfbbl);
        RecyclerView.Adapter cells = grid.getAdapter();
        int columns = cells.getItemCount() / 5, sum = 0;
        for (int i = 2 * columns + 1; i < 3 * columns; i++) {
            RecyclerView.ViewHolder cell = cells.createViewHolder(grid, 0);
            cells.bindViewHolder(cell, i);
            sum += Integer.parseInt(((TextView) cell.itemView.findViewById(R.id.t2)).getText().toString());
        }
        View row = totals.findViewHolderForAdapterPosition(0).itemView; // 测量数
        int high = Integer.parseInt(((TextView) row.findViewById(R.id.t3)).getText().toString());
        report.finish();
        return new int[]{sum, high};
    }

    /** The report's 测量数 row as the month's report shows it: total, low, under 3.9, under 2.9. */
    private static int[] readingCounts() throws Exception {
        final MonthlyReportActivityNew report = Robolectric.buildActivity(MonthlyReportActivityNew.class).setup().get();
        final RecyclerView totals = report.findViewById(R.id.recycleview_xuetangzs);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                WardTestSupport.layOut(totals);
                return report.findViewById(R.id.progressBar).getVisibility() == View.GONE && totals.getChildCount() == 4;
            }
        });
        View row = totals.findViewHolderForAdapterPosition(1).itemView; // 测量数
        int[] counts = new int[4];
        int[] cells = {R.id.t2, R.id.t4, R.id.t5, R.id.t6};
        for (int i = 0; i < cells.length; i++) {
            counts[i] = Integer.parseInt(((TextView) row.findViewById(cells[i])).getText().toString());
        }
        report.finish();
        return counts;
    }
}
