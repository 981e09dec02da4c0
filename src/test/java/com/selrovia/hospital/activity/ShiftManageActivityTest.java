package com.selrovia.hospital.activity;

import static com.selrovia.hospital.WardTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;
import com.selrovia.hospital.util.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

/** A handover recorded for a shift shows as a row with its times and glucose count; the next shift starts where it ended. */
@RunWith(RobolectricTestRunner.class)
public class ShiftManageActivityTest {

    @Test
    public void handoverIsListedAndTheNextShiftStartsAtItsEnd() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        String begin = new SimpleDateFormat("yyyy-MM-dd 08:00").format(new Date(System.currentTimeMillis() - 86400000L));
        SharedPreferencesUtils.saveString(RuntimeEnvironment.getApplication(), "shiftdate", begin); // the last handover, yesterday
        ShiftManageActivity shift = Robolectric.buildActivity(ShiftManageActivity.class).setup().get();
        assertEquals(begin, text(shift, R.id.tv_bdate));
        String end = text(shift, R.id.tv_edate); // now

        shift.findViewById(R.id.btn_shift).performClick(); // 交班
        final ListView list = shift.findViewById(R.id.listview);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 1;
            }
        });
        assertEquals("交班记录成功", ShadowToast.getTextOfLatestToast());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(begin + " " + end, text(row, R.id.tv_bdate) + " " + text(row, R.id.tv_edate));
        assertTrue(text(row, R.id.tv_sugar_num).matches("\\d+"));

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
        assertEquals("the row the code sizes", 192, row.getHeight());
        assertTrue("the list starts at y " + rowTop(list), rowTop(list) < 1920 / 2);
        for (int id : new int[] {R.id.tv_bdate, R.id.tv_edate, R.id.tv_sugar_num}) {
            assertShown(row, (TextView) row.findViewById(id));
        }
    }

    private static int rowTop(ListView list) {
        int[] at = new int[2];
        list.getLocationInWindow(at);
        return at[1];
    }

    /** The field has its words and shows whole inside the row: not cut off below or to the right, not shortened. */
    static void assertShown(View row, TextView field) {
        String name = row.getResources().getResourceEntryName(field.getId());
        int[] r = new int[2], f = new int[2];
        row.getLocationInWindow(r);
        field.getLocationInWindow(f);
        assertTrue(name + " has words", field.getText().length() > 0);
        assertTrue(name + " shown", field.isShown() && field.getWidth() > 0 && field.getHeight() > 0);
        assertTrue(name + " ends " + (f[1] + field.getHeight() - r[1]) + " px down a row of " + row.getHeight(),
                f[1] + field.getHeight() <= r[1] + row.getHeight());
        assertTrue(name + " ends at x " + (f[0] + field.getWidth()), f[0] + field.getWidth() <= r[0] + row.getWidth());
        assertTrue(name + " shortened", field.getLayout() != null && field.getLayout().getEllipsisCount(field.getLayout().getLineCount() - 1) == 0);
        assertTrue(name + " needs " + field.getLayout().getHeight() + " px, has " + field.getHeight(),
                field.getLayout().getHeight() + field.getTotalPaddingTop() + field.getTotalPaddingBottom() <= field.getHeight());
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
