/*
 * The ward's QC records are used to check the search for failed meters. The helper check posts QC
 * records to the server in the same form as the QC entry screen. The first test saves four records
 * under unique serials and searches by one serial. It expects only that meter's recent failed
 * record, shown as its serial and level, so the passed record, the two-day-old one and the other
 * meter's are all excluded. The second test opens the search from the QC management screen and
 * picks the 24-hour time span and the 高 level. It checks the labels beside each filter and the
 * layout of the title bar. It then checks the result row's labels, the row layout and the date
 * within the 1920 px phone height. rows builds each adapter position fresh, so it reads every row
 * whether or not it is on screen.
 */
package com.selrovia.hospital.activity.controler;

import static com.selrovia.hospital.WardTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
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
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/** 查询失控机器: a meter's serial finds that meter's failed QC checks of the chosen hours and level, not passed ones, other meters' nor older ones. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ControlLockMachineActivityTest {

    /**
     * The shared rule from WardTestSupport that handles the screens these tests build.
     */
    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    @Test
    public void searchBySerialListsThatMetersRecentChecks() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        // nanoTime makes the serial unique for each run, so records left on the server by earlier
        // runs never match the search.
        String serial = "LK" + System.nanoTime();
        long now = System.currentTimeMillis();
        check(serial + "A", "2", now, "1");
        check(serial + "A", "3", now, "0"); // 质控通过
        // The subtraction is 2 × 24 × 3600 × 1000 = 172,800,000 ms, two days before now, which is
        // outside the span the search must cover.
        check(serial + "A", "1", now - 2 * 24 * 3600 * 1000L, "1");
        // This record has the same fresh timestamp but belongs to another meter, serial B, which a
        // search for A must not list.
        check(serial + "B", "3", now, "1");

        final Activity screen = Robolectric.buildActivity(ControlLockMachineActivity.class).setup().get();
        final ListView list = ((PullToRefreshListView) screen.findViewById(R.id.control_listview)).getRefreshableView();
        // The test waits for the first load to set an adapter before searching, so the search
        // result is not overwritten by that load.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        ((EditText) screen.findViewById(R.id.jqxh)).setText(serial + "A");
        // performClick runs the click listener without a layout, unlike the finger taps in the
        // second test.
        screen.findViewById(R.id.cb_search).performClick();
        // List.toString gives "[a, b]", so a one-element list of "serial 中" is the only match.
        final String wanted = "[" + serial + "A 中]";
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return wanted.equals(rows(list).toString());
            }
        });
        // Repeating the condition as an assertion reports the expected and actual lists if they
        // differ.
        assertEquals(wanted, rows(list).toString());
    }

    @Test
    public void queryWithChosenFiltersListsTheMachine() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        String serial = "LOCK" + System.nanoTime();
        // This is a single failed record timed now, so it falls inside the 24-hour span.
        check(serial, "1", System.currentTimeMillis(), "1");
        ControlManageActivity manage = Robolectric.buildActivity(ControlManageActivity.class).setup().get();
        WardTestSupport.drawPhone(manage, "control-manage-top");
        WardTestSupport.tap(manage.findViewById(R.id.xxskjq)); // 查询失控机器
        // The search screen is built from the intent that the 查询失控机器 tap started.
        ControlLockMachineActivity lock = Robolectric.buildActivity(ControlLockMachineActivity.class,
                shadowOf(manage).getNextStartedActivity()).setup().get();

        Spinner time = lock.findViewById(R.id.zksj);
        Spinner level = lock.findViewById(R.id.zklx);
        // Position 1 of the time spinner and position 3 of the level spinner are pinned by the
        // text checked in the next assertion.
        time.setSelection(1);
        level.setSelection(3);
        assertEquals("24小时 高", time.getSelectedItem() + " " + level.getSelectedItem());
        ((EditText) lock.findViewById(R.id.jqxh)).setText(serial);
        WardTestSupport.drawPhone(lock, "control-lock");
        // Each filter is labelled by the text view placed just before it in its line, and the
        // serial box by its hint.
        assertEquals("质控时间 质控水平 机器编号", wordBefore(time) + " " + wordBefore(level) + " " + ((EditText) lock.findViewById(R.id.jqxh)).getHint());
        int[] title = WardTestSupport.middleOf(lock.findViewById(R.id.tv_title_name));
        int[] back = WardTestSupport.middleOf(lock.findViewById(R.id.rl_back));
        // The centres must be within 60 px of each other vertically, with 返回 to the left of the
        // title.
        assertTrue("返回 and the title on one line", Math.abs(back[1] - title[1]) < 60 && back[0] < title[0]);
        WardTestSupport.tap(lock.findViewById(R.id.cb_search)); // 查询
        final ListView list = ((PullToRefreshListView) lock.findViewById(R.id.control_listview)).getRefreshableView();
        final String wanted = "[" + serial + " 高]";
        // The adapter check comes first because rows() would throw on a null adapter.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && wanted.equals(rows(list).toString());
            }
        });

        // the row says which value is which: 机器编号 and 质控水平 side by side, 质控时间 below
        WardTestSupport.drawPhone(lock, "control-lock-rows");
        // Children are counted from the first visible position. With one header and position 0
        // visible, child 1 is the first result row.
        View row = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
        TextView machine = row.findViewById(R.id.tv_time);
        TextView levelValue = row.findViewById(R.id.tv_jixing);
        TextView when = row.findViewById(R.id.tv_jqxh);
        assertEquals(serial + " 高", machine.getText() + " " + levelValue.getText());
        assertEquals("机器编号: 质控水平: 质控时间:", wordBefore(machine) + " " + wordBefore(levelValue) + " " + wordBefore(when));
        int[] m = WardTestSupport.middleOf(machine);
        int[] l = WardTestSupport.middleOf(levelValue);
        int[] w = WardTestSupport.middleOf(when);
        // The serial and level must be within 10 px vertically with the serial on the left, and
        // the time must lie lower than both.
        assertTrue("编号 at " + m[0] + "," + m[1] + ", 水平 at " + l[0] + "," + l[1], Math.abs(m[1] - l[1]) < 10 && m[0] < l[0] && w[1] > m[1]);
        // The first four characters of yyyy-MM-dd are the year, so the row's time must start with
        // the current year.
        assertTrue(when.getText().toString(), when.getText().toString().startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new Date()).substring(0, 4)));
        int[] listAt = new int[2];
        list.getLocationInWindow(listAt);
        // The row must be no taller than a quarter of the 1920 px screen, and both the time and
        // the row's bottom must lie on screen.
        assertTrue("row height " + row.getHeight(), row.getHeight() <= 480 && w[1] < 1920 && listAt[1] + row.getBottom() <= 1920);
        assertTrue(machine.isShown() && levelValue.isShown() && when.isShown() && levelValue.getRight() <= row.getWidth());
    }

    /** A QC check of the ward's meter, as the QC screen saves it (ControlSugarActivity): isZaiKong 0 passed, 1 failed. */
    private static void check(String serial, String level, long time, String isZaiKong) throws Exception {
        // isZaiKong is sent both as qualityControlType and as isZaiKong. The date is URL-encoded
        // because its space and colons would otherwise break the form body.
        WardTestSupport.post(ReqUrl.ROOT_URL + "/Imgive/api/qualityControlApi_saveQualityControl.action", "doctid=201&machineSeq=" + serial
                + "&qualityControlLevel=" + level + "&qualityControlType=" + isZaiKong + "&isZaiKong=" + isZaiKong + "&qualityControlContent=" + URLEncoder.encode("{}", "UTF-8")
                + "&qualityControlDate=" + URLEncoder.encode(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time)), "UTF-8"));
    }

    /** The word standing just before the view in its line. */
    private static String wordBefore(View view) {
        // The label is taken to be the previous sibling. A view that is first in its parent gives
        // index -1, then null, and the call fails.
        ViewGroup line = (ViewGroup) view.getParent();
        return ((TextView) line.getChildAt(line.indexOfChild(view) - 1)).getText().toString();
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // Header and footer positions are skipped. Passing null to getView makes the adapter build
        // a new row for each position, even one that is off screen.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.tv_time)).getText() + " " + ((TextView) row.findViewById(R.id.tv_jixing)).getText());
        }
        return rows;
    }
}
