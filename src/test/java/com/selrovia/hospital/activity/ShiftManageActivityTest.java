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

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
