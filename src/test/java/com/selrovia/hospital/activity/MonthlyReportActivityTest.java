/*
 * Robolectric tests of the older MonthlyReportActivity. One test reads the under-2.8 count and the
 * total and posts three readings at once. It then reopens the report, compares both counts and
 * checks that the four age-group shares carry a percent sign and add up to at most 100. The phone
 * test checks that each value shares a line with its label. It then swipes with synthetic touch
 * events until the page cannot scroll further and checks each grid's heading and its one row per
 * time slot. fingerOnBackClosesIt is package-visible and is also used by
 * MonthlyReportActivityNewTest.
 */
package com.selrovia.hospital.activity;

import static com.selrovia.hospital.WardTestSupport.bottom;
import static com.selrovia.hospital.WardTestSupport.idleUntil;
import static com.selrovia.hospital.WardTestSupport.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.Callable;

/**
 * The older monthly report (动态监测's 报表) shows the share of each age group among the patients measured this month,
 * and counts under <2.8 only the readings below 2.8.
 */
@RunWith(RobolectricTestRunner.class)
public class MonthlyReportActivityTest {

    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    @Test
    public void ageGroupsOfThePatientsMeasuredThisMonthAndReadingsBelow2Point8() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        Activity first = opened();
        // Both counts are taken before posting, from a report loaded by opened().
        int below = below2Point8(first), all = Integer.parseInt(text(first, R.id.xtzclrs));
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // The prefix ends in a comma, so each entry only appends its value and closing brace. All
        // three entries share one timestamp.
        String reading = "{\"uid\":\"5001\",\"uhid\":\"7001\",\"subtype\":2,\"testtime\":\"" + time + "\",\"addsf\":2,";
        WardTestSupport.post(ReqUrl.bloodSugarApi_addBloodSugar, "file=" + URLEncoder.encode("[" + reading + "\"bloodSugarValue\":\"6.1\"},"
                + reading + "\"bloodSugarValue\":\"2.5\"}," + reading + "\"bloodSugarValue\":\"2.8\"}]", "UTF-8")); // 张伟, 56: the 40-69 group

        Activity report = opened();
        // Only 2.5 falls below 2.8, so the count rises by one while the total rises by three; for
        // example, "4 of 20" becomes "5 of 23". The comparison is made as one string, so a failure
        // shows both numbers.
        assertEquals("<2.8 of 测量数, before " + below + " of " + all, (below + 1) + " of " + (all + 3), below2Point8(report) + " of " + text(report, R.id.xtzclrs));
        String[] ages = {text(report, R.id.ldsj), text(report, R.id.esdsj), text(report, R.id.ssdlj), text(report, R.id.dyq)};
        double sum = 0;
        for (String age : ages) {
            assertTrue(Arrays.toString(ages), age.endsWith("%"));
            // Strips the trailing percent sign before parsing.
            sum += Double.parseDouble(age.substring(0, age.length() - 1));
        }
        // ages[2] is ldsj's neighbour ssdlj, the third age group. The limit of 100.01 leaves room
        // for rounding.
        assertTrue(Arrays.toString(ages), Double.parseDouble(ages[2].replace("%", "")) > 0 && sum <= 100.01);
    }

    /**
     * On a phone, each of the report's values stands on one line after the word that names it (in the newer report's
     * words), and a swipe up brings the high and low grids, each under its word, onto the screen.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void everyValueAndGridCarriesItsWordAndIsReachedByScrolling() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        String reading = "{\"uid\":\"5001\",\"uhid\":\"7001\",\"addsf\":2,\"testtime\":\"" + time + "\",";
        // Subtype 3 carries the high reading and subtype 2 the low one, so each grid gets a
        // counted slot.
        WardTestSupport.post(ReqUrl.bloodSugarApi_addBloodSugar, "file=" + URLEncoder.encode("[" + reading + "\"subtype\":3,\"bloodSugarValue\":\"12.5\"},"
                + reading + "\"subtype\":2,\"bloodSugarValue\":\"3.2\"}]", "UTF-8")); // 张伟: high after breakfast, low before it

        final Activity report = Robolectric.buildActivity(MonthlyReportActivity.class).setup().get();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The wait ends when the progress bar is gone and gxtrs shows a percentage.
                return report.findViewById(R.id.progressBar).getVisibility() == View.GONE && text(report, R.id.gxtrs).contains("%");
            }
        });
        // The root view returned here is used both for text lookups and for the touch events.
        View phone = WardTestSupport.layOutPhone(report);
        WardTestSupport.drawPhone(report, "monthly_report_top");

        int[] ids = {R.id.xtzclrs, R.id.gxtrs, R.id.dxtrs, R.id.dxtrs_3_9, R.id.dxtrs_2_8, R.id.ldsj, R.id.esdsj, R.id.ssdlj, R.id.dyq, R.id.nxbl, R.id.nvxbl};
        String[] words = {"测量数", "高血糖", "低血糖", "<3.9", "<2.8", "0-19岁", "20-39岁", "40-69岁", ">70岁", "男", "女"};
        for (int i = 0; i < ids.length; i++) {
            View value = report.findViewById(ids[i]);
            // Each label is looked up by its word followed by a full-width colon.
            TextView word = WardTestSupport.byText(phone, words[i] + "：");
            assertNotNull(words[i], word);
            assertTrue(words[i] + " has a value", text(report, ids[i]).length() > 0);
            // The vertical ranges of the word and its value overlap, so they share a line. The
            // horizontal middles below put the word first.
            assertTrue(words[i] + " and its value share a line", top(word) < bottom(value) && top(value) < bottom(word));
            assertTrue(words[i] + " stands just before its value", WardTestSupport.middleOf(word)[0] < WardTestSupport.middleOf(value)[0]);
        }

        View scroll = report.findViewById(R.id.scroll_view);
        RecyclerView high = (RecyclerView) report.findViewById(R.id.recycleview_gxt);
        RecyclerView low = (RecyclerView) report.findViewById(R.id.recycleview_dxt);
        // The first swipe always runs. Further swipes run while the page can still scroll down,
        // with at most five in all.
        for (int swipe = 0; swipe < 5 && (swipe == 0 || scroll.canScrollVertically(1)); swipe++) {
            swipeUp(phone);
            WardTestSupport.layOutPhone(report);
        }
        assertTrue("the swipes reach the end of the page", !scroll.canScrollVertically(1));
        WardTestSupport.drawPhone(report, "monthly_report_grids");
        // Each grid must show one child per time slot, in the order of the slot list, with the
        // slot title in t1.
        int slots = BaseApplication.getSubTypeList().size();
        for (RecyclerView grid : new RecyclerView[] {high, low}) {
            TextView word = WardTestSupport.byText(phone, grid == high ? "高血糖分布" : "低血糖分布");
            assertNotNull(word);
            assertTrue("the grid's word is on screen just above it", top(word) >= top(scroll) && bottom(word) <= top(grid));
            assertEquals(slots, grid.getChildCount());
            boolean counted = false;
            for (int i = 0; i < slots; i++) {
                ViewGroup cell = (ViewGroup) grid.getChildAt(i);
                assertTrue("row on screen", top(cell) >= top(scroll) && bottom(cell) <= bottom(scroll));
                assertEquals(BaseApplication.getSubTypeList().get(i).title, ((TextView) cell.findViewById(R.id.t1)).getText().toString());
                // One slot ending in a percent sign is enough to show that the posted reading was
                // counted.
                counted |= ((TextView) cell.findViewById(R.id.t2)).getText().toString().endsWith("%");
            }
            assertTrue("the grid shows the slot of this month's reading", counted);
        }
        fingerOnBackClosesIt(report);
    }

    /** 返回 stands on the report's back shape at the top left, before the title, and a finger on it closes the report. */
    static void fingerOnBackClosesIt(Activity report) {
        TextView back = WardTestSupport.byText(WardTestSupport.layOutPhone(report), "返回");
        assertNotNull("返回 shown", back);
        // The 返回 label must lie on the back button view.
        assertTrue("返回 on the back shape", WardTestSupport.lies(back, report.findViewById(R.id.ibtn_back)));
        assertTrue("at the top left, before the title", bottom(back) <= top(report.findViewById(R.id.scroll_view))
                && WardTestSupport.middleOf(back)[0] < WardTestSupport.middleOf(report.findViewById(R.id.tv_title_name))[0]);
        WardTestSupport.tap(back);
        // The tap must start finishing the activity.
        assertTrue("closed", report.isFinishing());
    }

    /** A finger's slow swipe up the middle of the screen, from low down to near the top. */
    private static void swipeUp(View phone) {
        long down = SystemClock.uptimeMillis();
        // x 540 is the horizontal middle of the 1080-pixel-wide screen.
        phone.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 540, 1700, 0));
        // There are 26 move events from 1650 up to 400, 50 px apart with 40 ms of looper time
        // between them, about one second in all.
        for (int y = 1650; y >= 400; y -= 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            phone.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 540, y, 0));
        }
        // The finger rests 300 ms before it lifts. After the lift, the looper runs for 1000 ms so
        // any scrolling the lift started can settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        phone.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 540, 400, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /** The report opened and loaded. */
    private static Activity opened() throws Exception {
        final Activity report = Robolectric.buildActivity(MonthlyReportActivity.class).setup().get();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The wait ends when the progress bar is gone and the total count shows text.
                return report.findViewById(R.id.progressBar).getVisibility() == View.GONE && text(report, R.id.xtzclrs).length() > 0;
            }
        });
        return report;
    }

    /** The count under <2.8: "n/share%", or "0" while there is none. */
    private static int below2Point8(Activity report) {
        // Takes the part before the slash, so "3/12.5%" gives 3 and "0" gives 0.
        return Integer.parseInt(text(report, R.id.dxtrs_2_8).split("/")[0]);
    }

    private static String text(Activity screen, int id) {
        // The cast fails if the id does not belong to a TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
