/*
 * Robolectric tests of MonthlyReportActivityNew that post blood glucose readings and then read the
 * counts the report shows. Each count helper opens a fresh report and waits until the progress bar
 * is gone and the totals table has the expected number of rows. It then parses the cell texts as
 * ints and finishes the activity, so counts taken before and after a posting can be compared. The
 * phone test lays out and draws the page at 1080x1920. It scrolls each table's heading to the top,
 * checks the positions of headings, tables and cells, and ends with the back-button check shared
 * with MonthlyReportActivityTest. Every test logs in as nurse1 before it opens a screen or posts.
 */
package com.selrovia.hospital.activity;

import static com.selrovia.hospital.WardTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;

/**
 * Very low glucose readings entered are counted in this month's report (total, low, under 3.9), under 2.8 only below it;
 * on a phone the report is one page that scrolls, each table under its word, the totals' cells side by side.
 */
@RunWith(RobolectricTestRunner.class)
public class MonthlyReportActivityNewTest {

    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    @Test
    public void lowReadingsEnteredAreCountedInThisMonthsReportAndUnder2Point8OnlyBelowIt() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        int[] before = readingCounts();

        // The patient board is opened only to enter a reading by hand. The wait lays the grid out
        // on each poll, since its children exist only after a layout pass.
        final SugarTestActivity2 board = Robolectric.buildActivity(SugarTestActivity2.class).setup().get();
        final RecyclerView grid = ((PulltoRefreshRecyclerView) board.findViewById(R.id.grid)).getRefreshableView();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                WardTestSupport.layOut(grid);
                return board.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE && grid.getChildCount() > 0;
            }
        });
        // The dialog read below is the latest one shown after both clicks on the first patient's
        // row.
        View patient = grid.getChildAt(0).findViewById(R.id.linearlayout);
        patient.performClick();
        patient.performClick();
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) add.findViewById(R.id.et_blood_sugar)).setText("2.5");
        add.findViewById(R.id.save_btn).performClick();
        meterReading("2.8", new Date());

        // `after` starts equal to `before`, so the loop reads the report at least once. It stops
        // as soon as the total has risen by two, or after five reads.
        int[] after = before;
        for (int attempt = 0; attempt < 5 && after[0] < before[0] + 2; attempt++) {
            after = readingCounts();
        }
        String change = Arrays.toString(before) + " -> " + Arrays.toString(after);
        // The low count must rise, but its exact step is not fixed, so the expected array copies
        // after[1]. For example, with before {10,4,3,1} the expected array is {12, after[1], 5,
        // 2}: the under-2.8 count rises by one because 2.8 is not below 2.8.
        assertTrue(change, after[1] > before[1]);
        assertEquals(change, Arrays.toString(new int[] {before[0] + 2, after[1], before[2] + 2, before[3] + 1}), Arrays.toString(after));
    }

    @Test
    public void highReadingOfLastMonthIsCountedInTheLastMonthTab() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        int[] before = lastMonthHighReadings();
        Calendar monthAgo = Calendar.getInstance();
        // Calendar.add clamps the day to the length of the previous month, so on 31 March the
        // reading falls on the last day of February.
        monthAgo.add(Calendar.MONTH, -1);
        meterReading("25.0", monthAgo.getTime());
        int[] after = lastMonthHighReadings();
        // Both the grid's slot sum and the totals table's high count must rise.
        for (int i = 0; i < after.length; i++) {
            assertTrue(Arrays.toString(before) + " -> " + Arrays.toString(after), after[i] > before[i]);
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi") // a 1080x1920 phone
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void reportScrollsToEveryTableUnderItsWordOnAPhone() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        // This low reading guarantees that the low count checked at the end is at least one.
        meterReading("2.5", new Date()); // a low reading this month
        final MonthlyReportActivityNew report = Robolectric.buildActivity(MonthlyReportActivityNew.class).setup().get();
        final RecyclerView totals = report.findViewById(R.id.recycleview_xuetangzs);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                WardTestSupport.layOutPhone(report);
                return report.findViewById(R.id.progressBar).getVisibility() == View.GONE && totals.getChildCount() == 4;
            }
        });
        WardTestSupport.drawPhone(report, "monthly_report");
        ScrollView page = report.findViewById(R.id.scroll_view);
        assertEquals("the page opens at its top", 0, page.getScrollY());

        // The words follow the order of the tables array. Each table must be headed by its own
        // word, not merely by some word of the list.
        String[] words = {"血糖总量", "低血糖", "高血糖", "年龄", "性别"};
        int[] tables = {R.id.recycleview_xuetangzs, R.id.recycleview_dixuetangfbbl, R.id.recycleview_gaoxuetangfbbl,
                R.id.recycleview_nianlingfbbl, R.id.recycleview_xingbiefbbl};
        for (int i = 0; i < words.length; i++) {
            RecyclerView table = report.findViewById(tables[i]);
            TextView word = wordOver(table, words);
            assertNotNull("a word over table " + i, word);
            assertEquals(words[i], word.getText().toString());
            // The page's scroll position changes here, so every check that follows is made after
            // the word has been brought to the top.
            WardTestSupport.scrollUpTo(word, 0); // a finger's swipe brings the word to the top
            WardTestSupport.drawPhone(report, "monthly_report_" + i);
            assertOnScreen(word);
            assertOnScreen(table);
            assertTrue(words[i] + " stands over its table", WardTestSupport.bottom(word) <= WardTestSupport.top(table));
            // A RecyclerView creates child views only for rows it lays out, so child count equal
            // to item count means that the whole table is shown.
            assertTrue(words[i] + "'s table shows its rows", table.getChildCount() > 0 && table.getChildCount() == table.getAdapter().getItemCount());
        }
        assertTrue("the last table is reached by scrolling", page.getScrollY() > 0);

        WardTestSupport.scrollUpTo(wordOver(totals, words), 0); // back up to 血糖总量 and its column words
        WardTestSupport.drawPhone(report, "monthly_report_totals");
        // Position 1 of the four-row totals table holds the 测量数 row, the same row that
        // readingCounts reads.
        View row = totals.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("测量数", ((TextView) row.findViewById(R.id.t1)).getText().toString());
        int[] cells = {R.id.t1, R.id.t2, R.id.t3, R.id.t4, R.id.t5, R.id.t6};
        for (int i = 0; i < cells.length; i++) {
            TextView cell = row.findViewById(cells[i]);
            assertOnScreen(cell);
            // The cell's vertical middle must fall inside the row's bounds; a cell pushed onto
            // another line would fail this.
            int middle = WardTestSupport.middleOf(cell)[1];
            assertTrue("the 测量数 cells stand in one line", middle > WardTestSupport.top(row) && middle < WardTestSupport.bottom(row));
            // A layout of one line means that the cell's text did not wrap.
            assertTrue("cell " + i + " is wide enough to read " + cell.getText(), cell.getLayout().getLineCount() == 1);
            if (i > 0) {
                int[] left = new int[2], right = new int[2];
                row.findViewById(cells[i - 1]).getLocationInWindow(left);
                cell.getLocationInWindow(right);
                // Each cell must start at or after the right edge of the cell before it, so that
                // no two cells overlap.
                assertTrue("cell " + i + " stands right of cell " + (i - 1), right[0] >= left[0] + row.findViewById(cells[i - 1]).getWidth());
            }
        }
        // Cell t2 holds the total, t3 the high count and t4 the low count.
        int all = number(row, R.id.t2), high = number(row, R.id.t3), low = number(row, R.id.t4);
        assertTrue(all + " readings, " + high + " high, " + low + " low", low >= 1 && all >= high + low);
        MonthlyReportActivityTest.fingerOnBackClosesIt(report);
    }

    /** The word nearest above a table in the report's page (no other table between them), or null. */
    private static TextView wordOver(View table, String[] words) {
        // Climbs from the table until the box's grandparent is a ScrollView, so that the box is a
        // direct child of the scroll view's content layout.
        View box = table;
        while (!(box.getParent().getParent() instanceof ScrollView)) {
            box = (View) box.getParent();
        }
        ViewGroup page = (ViewGroup) box.getParent();
        // Walks back through the earlier siblings and returns the first TextView whose text is one
        // of the words. It gives up at a group whose first child is a RecyclerView, which is
        // another table's box.
        for (int i = page.indexOfChild(box) - 1; i >= 0; i--) {
            View v = page.getChildAt(i);
            if (v instanceof TextView && Arrays.asList(words).contains(((TextView) v).getText().toString())) {
                return (TextView) v;
            }
            if (v instanceof ViewGroup && ((ViewGroup) v).getChildAt(0) instanceof RecyclerView) {
                return null;
            }
        }
        return null;
    }

    private static void assertOnScreen(View view) {
        int top = WardTestSupport.top(view);
        // 1920 is the screen height in pixels for the 640dp-tall xxhdpi qualifier (640 × 3). The
        // view must be shown and must lie wholly within it.
        assertTrue(view + " at " + top + " height " + view.getHeight(), view.isShown() && view.getHeight() > 0 && top >= 0 && top + view.getHeight() <= 1920);
    }

    private static int number(View row, int cell) {
        // Integer.parseInt throws if the cell's text is not a plain integer.
        return Integer.parseInt(((TextView) row.findViewById(cell)).getText().toString());
    }

    /** The 上月 tab's high readings: the 测量数 row of its high-glucose grid summed over the time slots, and of its totals table. */
    private static int[] lastMonthHighReadings() throws Exception {
        final MonthlyReportActivityNew report = Robolectric.buildActivity(MonthlyReportActivityNew.class).setup().get();
        final RecyclerView totals = report.findViewById(R.id.recycleview_xuetangzs);
        // A click on this tab switches the report to last month; the totals table then has two
        // rows, not four.
        report.findViewById(R.id.ydbb_sy).performClick();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                WardTestSupport.layOut(totals);
                return report.findViewById(R.id.progressBar).getVisibility() == View.GONE && totals.getChildCount() == 2;
            }
        });
        RecyclerView grid = report.findViewById(R.id.recycleview_gaoxuetangfbbl);
        RecyclerView.Adapter cells = grid.getAdapter();
        // Treats the grid as five rows with equal columns and sums the third row, skipping its
        // first column. For example, 35 items give 7 columns and indices 15 to 20.
        int columns = cells.getItemCount() / 5, sum = 0;
        for (int i = 2 * columns + 1; i < 3 * columns; i++) {
            // Holders are created and bound directly from the adapter, so cells that are not on
            // screen are read too.
            RecyclerView.ViewHolder cell = cells.createViewHolder(grid, 0);
            cells.bindViewHolder(cell, i);
            sum += Integer.parseInt(((TextView) cell.itemView.findViewById(R.id.t2)).getText().toString());
        }
        // In the two-row table of this tab the row is at position 0.
        View row = totals.findViewHolderForAdapterPosition(0).itemView; // 测量数
        int high = Integer.parseInt(((TextView) row.findViewById(R.id.t3)).getText().toString());
        report.finish();
        return new int[]{sum, high};
    }

    /** A reading of 张伟's (before breakfast) at the time given, as the ward's meters send it. */
    private static void meterReading(String value, Date time) throws Exception {
        // The value is placed verbatim inside a JSON string. The time is formatted in the default
        // time zone.
        String reading = "[{\"uid\":\"5001\",\"uhid\":\"7001\",\"subtype\":2,\"bloodSugarValue\":\"" + value + "\",\"testtime\":\""
                + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time) + "\",\"addsf\":2}]";
        // The JSON array is URL-encoded as the form field "file".
        WardTestSupport.post(ReqUrl.bloodSugarApi_addBloodSugar, "file=" + URLEncoder.encode(reading, "UTF-8"));
    }

    /** The report's 测量数 row as the month's report shows it: total, low, under 3.9, under 2.8. */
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
        // t3, the high count, is skipped. The array order is total, low, under 3.9, under 2.8.
        int[] cells = {R.id.t2, R.id.t4, R.id.t5, R.id.t6};
        for (int i = 0; i < cells.length; i++) {
            counts[i] = Integer.parseInt(((TextView) row.findViewById(cells[i])).getText().toString());
        }
        // Finishing the activity means the next read opens a fresh report that loads the counts
        // again.
        report.finish();
        return counts;
    }
}
