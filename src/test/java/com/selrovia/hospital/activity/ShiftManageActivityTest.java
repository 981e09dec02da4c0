/*
 * Covers the shift-handover screen in three tests. The first seeds the last handover time in
 * preferences, presses 交班, and checks the new row's times and glucose count. It also checks that a
 * fresh screen starts at the previous end. The second lays the screen out on a 1080x1920 phone and
 * checks that the handover row is exactly a tenth of the height and shows each field whole. The
 * third records handovers over HTTP, picks years with a finger in the date-time dialog, and checks
 * which handovers the reload lists. recordHandover, pickYear and assertShown are shared by these
 * tests, and assertShown is also package-visible.
 */
package com.selrovia.hospital.activity;

import static com.selrovia.hospital.WardTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.util.SharedPreferencesUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

/** A handover recorded for a shift shows as a row with its times and glucose count; the next shift starts where it ended. */
@RunWith(RobolectricTestRunner.class)
public class ShiftManageActivityTest {

    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    @Test
    public void handoverIsListedAndTheNextShiftStartsAtItsEnd() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        // Digits and ':' are not SimpleDateFormat pattern letters, so "08:00" passes through
        // literally, giving yesterday's date at 08:00.
        String begin = new SimpleDateFormat("yyyy-MM-dd 08:00").format(new Date(System.currentTimeMillis() - 86400000L));
        // The screen reads shiftdate as 交班时间 when it opens, which the next assertion checks.
        SharedPreferencesUtils.saveString(RuntimeEnvironment.getApplication(), "shiftdate", begin); // the last handover, yesterday
        ShiftManageActivity shift = Robolectric.buildActivity(ShiftManageActivity.class).setup().get();
        assertEquals(begin, text(shift, R.id.tv_bdate));
        // The end time the screen shows at opening is kept, because it must reappear in the row
        // and as the next shift's start.
        String end = text(shift, R.id.tv_edate); // now

        shift.findViewById(R.id.btn_shift).performClick(); // 交班
        final ListView list = shift.findViewById(R.id.listview);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for exactly one row, so this handover must be the only one the list holds.
                return list.getAdapter() != null && list.getAdapter().getCount() == 1;
            }
        });
        assertEquals("交班记录成功", ShadowToast.getTextOfLatestToast());
        // getView with a null convertView builds a fresh row from the adapter, so no on-screen
        // layout is needed to read it.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(begin + " " + end, text(row, R.id.tv_bdate) + " " + text(row, R.id.tv_edate));
        // The glucose count must be all digits, and an empty text fails because \d+ needs at least
        // one.
        assertTrue(text(row, R.id.tv_sugar_num).matches("\\d+"));

        // A new screen must pick up the saved end of the handover just made as its 交班时间.
        ShiftManageActivity next = Robolectric.buildActivity(ShiftManageActivity.class).setup().get();
        assertEquals(end, text(next, R.id.tv_bdate));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi") // a 1080x1920 phone, whose tenth (the row the code sizes) is 192 px
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void handoverRowShowsItsTimesAndCountInATenthOfAPhoneScreen() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        ShiftManageActivity shift = Robolectric.buildActivity(ShiftManageActivity.class).setup().get();
        WardTestSupport.drawPhone(shift, "shift_manage_empty");
        // Exact equality of the vertical middles: the menu and the title must be centred on the
        // same y.
        int[] menu = WardTestSupport.middleOf(shift.findViewById(R.id.rl_menu));
        assertEquals("菜单 and the title share one bar", menu[1], WardTestSupport.middleOf(shift.findViewById(R.id.tv_top_title))[1]);

        WardTestSupport.tap(shift.findViewById(R.id.btn_shift)); // 交班
        final ListView list = shift.findViewById(R.id.listview);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 1;
            }
        });
        WardTestSupport.drawPhone(shift, "shift_manage");
        View row = list.getChildAt(0);
        // 1920 px / 10 = 192 px, the height the row is given on this screen.
        assertEquals("the row the code sizes", 192, row.getHeight());
        // The list must start in the top half of the screen, above y 960.
        assertTrue("the list starts at y " + rowTop(list), rowTop(list) < 1920 / 2);
        for (int id : new int[] {R.id.tv_bdate, R.id.tv_edate, R.id.tv_sugar_num}) {
            assertShown(row, (TextView) row.findViewById(id));
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void timePickedByFingerInTheDateTimeDialogLoadsTheHandovers() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        // Seconds rather than milliseconds, which is the unit recordHandover sends as time01 and
        // time02.
        long now = System.currentTimeMillis() / 1000; // a handover the ward recorded, from another device
        recordHandover(now - 86400, now);
        ShiftManageActivity shift = Robolectric.buildActivity(ShiftManageActivity.class).setup().get();
        WardTestSupport.drawPhone(shift, "shift_manage_before_pick");
        // Saved after the screen opened: one of the last hour up to its 接班时间, and one of two years ago.
        long end = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text(shift, R.id.tv_edate)).getTime() / 1000;
        // Formatted to the minute, like tv_bdate, so it can be matched against the rows' start
        // texts.
        String lastHour = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date((end - 3600) * 1000));
        // The first handover ends exactly at the screen's end time; the second starts 732 days
        // earlier.
        for (long from : new long[] {end - 3600, end - 2 * 366 * 86400L}) {
            recordHandover(from, from + 3600);
        }
        // A tap on 交班时间 opens the date-time dialog, which is read back as the latest AlertDialog.
        WardTestSupport.tap(shift.findViewById(R.id.tv_bdate)); // 交班时间
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        View window = WardTestSupport.drawDialog(picker, "shift_datetime_picker");
        ViewGroup time = picker.findViewById(R.id.timepicker);
        // Five wheels: year, month and day, then the first two children of the time picker.
        View[] wheels = {picker.findViewById(R.id.year), picker.findViewById(R.id.month), picker.findViewById(R.id.day), time.getChildAt(0), time.getChildAt(1)};
        for (int i = 1; i < wheels.length; i++) {
            int[] a = WardTestSupport.middleOf(wheels[i - 1]), b = WardTestSupport.middleOf(wheels[i]);
            // Every wheel must sit to the right of the one before it, with exactly the same middle
            // y, so all five form one row.
            assertTrue("wheel " + i + " beside the one before it", a[0] < b[0] && a[1] == b[1]);
        }
        assertTrue("window " + window.getHeight() + " px high", window.getHeight() <= 1920);
        for (int id : new int[] {R.id.save_btn, R.id.cancel_btn}) {
            View button = picker.findViewById(id);
            int[] at = WardTestSupport.middleOf(button);
            // Middle plus half the size is the far edge, so each button must end inside the window
            // both below and to the right.
            assertTrue("button " + button.getHeight() + " px at y=" + at[1], button.getHeight() > 0 && at[1] + button.getHeight() / 2 <= window.getHeight()
                    && at[0] + button.getWidth() / 2 <= window.getWidth());
        }

        // Moves the year wheel up one row and saves, so 交班时间 becomes last year, as the next
        // assertion checks.
        pickYear(picker, -1); // a finger on last year, one row above
        int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
        assertTrue(text(shift, R.id.tv_bdate), text(shift, R.id.tv_bdate).startsWith((year - 1) + "-"));
        final ListView list = shift.findViewById(R.id.listview);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Any row will do here; which rows came back is checked from the adapter below.
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        WardTestSupport.drawPhone(shift, "shift_manage_picked");
        assertTrue("rows shown", list.getChildCount() > 0 && list.getChildAt(0).getHeight() > 0);
        // Each start ends in a comma, so contains(lastHour + ",") only matches a whole entry.
        String starts = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            starts += text(list.getAdapter().getView(i, null, list), R.id.tv_bdate) + ",";
        }
        // Recorded only after the screen opened, so it can only be listed if the pick caused a
        // fresh load.
        assertTrue("the last hour's handover listed: " + starts, starts.contains(lastHour + ","));
        assertTrue("none of two years ago listed: " + starts, !starts.contains((year - 2) + "-"));

        // With the end next year and 交班时间 picked after the handover, the server lists nothing in that range.
        WardTestSupport.tap(shift.findViewById(R.id.tv_edate));
        // Each tap opens a new dialog, so each pick reads the latest one; the end is moved to next
        // year before 交班时间 is.
        pickYear(ShadowAlertDialog.getLatestAlertDialog(), 1);
        WardTestSupport.tap(shift.findViewById(R.id.tv_bdate));
        pickYear(ShadowAlertDialog.getLatestAlertDialog(), 1);
        assertTrue(text(shift, R.id.tv_bdate), text(shift, R.id.tv_bdate).startsWith((year + 1) + "-"));
        // With both times in the coming year, the reload finds no rows and shows this toast, which
        // ends the wait.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "当前没有更多内容了".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** A handover of the ward from time01 to time02 (seconds), recorded from another device. */
    private static void recordHandover(long time01, long time02) throws Exception {
        // Uses the hospital, department and dmid values that BaseApplication holds after login;
        // time01 and time02 are epoch seconds.
        WardTestSupport.get("http://api.hospital.example/index.php?app=c&checkcode=ylt&method=addShiftWorkRecord&hospitalid=" + BaseApplication.hospitalid
                + "&ksid=" + BaseApplication.deptId + "&id=" + BaseApplication.dmid + "&time01=" + time01 + "&time02=" + time02);
    }

    /** A finger on the year ROWS rows below (above, when negative) the picked one, then on 保存. */
    private static void pickYear(AlertDialog picker, int rows) {
        // Lays out the dialog and returns its window view, whose coordinates fingerTap works in.
        View window = WardTestSupport.layOutDialog(picker);
        int[] year = WardTestSupport.middleOf(picker.findViewById(R.id.year));
        // Treats one wheel row as 40 dp; at xxhdpi the density is 3, so rows = -1 taps 120 px
        // above the year wheel's middle.
        WardTestSupport.fingerTap(window, year[0], year[1] + rows * (int) (40 * window.getResources().getDisplayMetrics().density));
        int[] save = WardTestSupport.middleOf(picker.findViewById(R.id.save_btn));
        WardTestSupport.fingerTap(window, save[0], save[1]); // 保存
    }

    /**
     * Gives the list's top as a y in window coordinates, the same frame the row heights are
     * compared in.
     */
    private static int rowTop(ListView list) {
        int[] at = new int[2];
        list.getLocationInWindow(at);
        return at[1];
    }

    /** The field has its words and shows whole inside the row: not cut off below or to the right, not shortened. */
    static void assertShown(View row, TextView field) {
        // The resource entry name labels each failure message.
        String name = row.getResources().getResourceEntryName(field.getId());
        int[] r = new int[2], f = new int[2];
        row.getLocationInWindow(r);
        field.getLocationInWindow(f);
        assertTrue(name + " has words", field.getText().length() > 0);
        assertTrue(name + " shown", field.isShown() && field.getWidth() > 0 && field.getHeight() > 0);
        // The field's bottom must not pass the row's bottom.
        assertTrue(name + " ends " + (f[1] + field.getHeight() - r[1]) + " px down a row of " + row.getHeight(),
                f[1] + field.getHeight() <= r[1] + row.getHeight());
        assertTrue(name + " ends at x " + (f[0] + field.getWidth()), f[0] + field.getWidth() <= r[0] + row.getWidth());
        // A null layout fails, and any ellipsized characters on the last line count as shortened.
        assertTrue(name + " shortened", field.getLayout() != null && field.getLayout().getEllipsisCount(field.getLayout().getLineCount() - 1) == 0);
        // The text's laid-out height plus top and bottom padding must fit the view, or the lines
        // are clipped vertically.
        assertTrue(name + " needs " + field.getLayout().getHeight() + " px, has " + field.getHeight(),
                field.getLayout().getHeight() + field.getTotalPaddingTop() + field.getTotalPaddingBottom() <= field.getHeight());
    }

    /**
     * Reads a TextView's text from the whole screen; the overload below reads from a single row.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
