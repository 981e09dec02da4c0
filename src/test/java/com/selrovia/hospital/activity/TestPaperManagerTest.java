package com.selrovia.hospital.activity;

import static com.selrovia.hospital.WardTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.picker.MyDatePicker;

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
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;

/**
 * 试纸管理 on a 1080x1920 phone: each count says what it counts (手动, 蓝牙, 总数), the date pickers say which end they set,
 * and the counts are of the readings inside the range picked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TestPaperManagerTest {

    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    @Test
    public void aRecordersStripsAreCountedUnderTheirWords() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        final String recorder = "G4记录" + System.nanoTime() % 100000;
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String now = new SimpleDateFormat("HH:mm").format(new Date());
        StringBuilder readings = new StringBuilder();
        String[] values = {"6.1", "7.4", "8.2"};
        for (int i = 0; i < values.length; i++) { // two typed in by hand, one from a bluetooth meter
            readings.append(i > 0 ? "," : "").append("{\"uid\":\"5001\",\"uhid\":\"7001\",\"subtype\":1,\"description\":0,\"valuetype\":")
                    .append(i < 2 ? 0 : 1).append(",\"bloodSugarValue\":\"").append(values[i]).append("\",\"addName\":\"").append(recorder)
                    .append("\",\"testday\":\"").append(day).append("\",\"testtime\":\"").append(day).append(' ').append(now).append(":0").append(i).append("\"}");
        }
        // the recorder's bluetooth reading of three days ago, and another recorder's of today alone
        final Calendar past = Calendar.getInstance();
        past.add(Calendar.DAY_OF_MONTH, -3);
        String pastDay = new SimpleDateFormat("yyyy-MM-dd").format(past.getTime());
        readings.append(",{\"uid\":\"5001\",\"uhid\":\"7001\",\"subtype\":1,\"description\":0,\"valuetype\":1,\"bloodSugarValue\":\"6.6\",\"addName\":\"")
                .append(recorder).append("\",\"testtime\":\"").append(pastDay).append(" 08:00:00\"}");
        readings.append(",{\"uid\":\"5001\",\"uhid\":\"7001\",\"subtype\":1,\"description\":0,\"valuetype\":0,\"bloodSugarValue\":\"5.5\",\"addName\":\"")
                .append(recorder).append("今\",\"testtime\":\"").append(day).append(' ').append(now).append(":05\"}");
        WardTestSupport.post(ReqUrl.bloodSugarApi_addBloodSugar, "file=" + URLEncoder.encode("[" + readings + "]", "UTF-8"));

        final TestPaperManager screen = Robolectric.buildActivity(TestPaperManager.class).setup().get();
        final ListView recorders = ((PullToRefreshListView) screen.findViewById(R.id.listview)).getRefreshableView();
        final int[] position = {-1};
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                for (int i = 0; recorders.getAdapter() != null && i < recorders.getAdapter().getCount(); i++) {
                    View row = recorders.getAdapter().getView(i, null, recorders);
                    if (row.findViewById(R.id.doctorname) != null && recorder.equals(text(row, R.id.doctorname))) {
                        position[0] = i;
                    }
                }
                return screen.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE && position[0] >= 0;
            }
        });
        WardTestSupport.drawPhone(screen, "testpaper");
        recorders.setSelection(position[0]); // the recorder's row scrolled into view
        WardTestSupport.drawPhone(screen, "testpaper");

        View row = null;
        for (int i = 0; i < recorders.getChildCount(); i++) {
            View child = recorders.getChildAt(i);
            if (child.findViewById(R.id.doctorname) != null && recorder.equals(text(child, R.id.doctorname))) {
                row = child;
            }
        }
        assertNotNull("the recorder's row is on screen", row);
        assertTrue("row " + row.getHeight() + " px", row.getHeight() <= 480 && WardTestSupport.middleOf(row)[1] < 1920);
        assertEquals("手动 2 蓝牙 1 总数 3", wordBefore(row, R.id.shoudong) + " " + text(row, R.id.shoudong) + " "
                + wordBefore(row, R.id.lanya) + " " + text(row, R.id.lanya) + " " + wordBefore(row, R.id.zongshu) + " " + text(row, R.id.zongshu));
        View top = screen.getWindow().getDecorView();
        assertEquals("科室: 手动: 蓝牙:", wordBefore(top, R.id.keshi) + " " + wordBefore(top, R.id.shoudong) + " " + wordBefore(top, R.id.lanya));
        int[] menu = WardTestSupport.middleOf(screen.findViewById(R.id.rl_menu));
        int[] title = WardTestSupport.middleOf(screen.findViewById(R.id.tv_top_title));
        assertTrue("菜单 and the title on one line", Math.abs(menu[1] - title[1]) < 60 && menu[0] < title[0]);

        TextView from = screen.findViewById(R.id.tv_date_l);
        TextView to = screen.findViewById(R.id.tv_date_r);
        assertEquals("开始日期 结束日期 " + day + " " + day, from.getHint() + " " + to.getHint() + " " + from.getText() + " " + to.getText());
        // a range that leaves out today counts the recorder's reading of that day alone, and lists no one whose readings are all today
        pick(from, past);
        pick(to, past);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return screen.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE;
            }
        });
        String listed = "";
        for (int i = 0; i < recorders.getAdapter().getCount(); i++) {
            View line = recorders.getAdapter().getView(i, null, recorders);
            if (line.findViewById(R.id.doctorname) != null && text(line, R.id.doctorname).startsWith(recorder)) {
                listed += text(line, R.id.doctorname) + " " + text(line, R.id.shoudong) + "/" + text(line, R.id.lanya) + "/" + text(line, R.id.zongshu);
            }
        }
        assertEquals(pastDay + " " + pastDay + " " + recorder + " 0/1/1", from.getText() + " " + to.getText() + " " + listed);
    }

    /** A finger on the date opens its picker, the wheels are turned to the day, and 确定 sets it. */
    private static void pick(TextView date, Calendar day) {
        WardTestSupport.tap(date);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((MyDatePicker) picker.findViewById(R.id.datepicker)).setCurDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        WardTestSupport.tap(picker.findViewById(R.id.save_btn));
    }

    /** The word standing just before the view in its line. */
    private static String wordBefore(View in, int id) {
        View view = in.findViewById(id);
        ViewGroup line = (ViewGroup) view.getParent();
        return ((TextView) line.getChildAt(line.indexOfChild(view) - 1)).getText().toString().trim();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
