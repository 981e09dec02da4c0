package com.selrovia.hospital.activity;

import static com.selrovia.hospital.WardTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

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

    /**
     * A refused reply (status code 0) and a reply that is not JSON end the refresh as a failed call does: the bar
     * goes, the pulled header lets go, and the next reload reaches the server instead of being turned away.
     */
    @Test
    public void aRefusedOrGarbledReplyEndsTheRefreshSoTheNextReloadRuns() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        final Replies server = new Replies(reply(0, "\"\""), "<html>502 Bad Gateway</html>",
                reply(1, "[" + sugar("复查记录", "5101", 0, "6.3") + "]"));
        try {
            final TestPaperManager screen = Robolectric.buildActivity(TestPaperManager.class).setup().get();
            final PullToRefreshListView pulled = screen.findViewById(R.id.listview);
            final ListView recorders = pulled.getRefreshableView();
            server.await(1);
            assertEquals("after status code 0: bar, header", "gone, let go", bar(screen) + ", " + (pulled.isRefreshing() ? "refreshing" : "let go"));

            pulled.setRefreshing(); // a pull from the top
            server.await(2);
            assertEquals("after a reply that is not JSON: bar, header", "gone, let go", bar(screen) + ", " + (pulled.isRefreshing() ? "refreshing" : "let go"));
            assertNotEquals("正在刷新，请稍后", ShadowToast.getTextOfLatestToast());

            WardTestSupport.tap(screen.findViewById(R.id.cb_search));
            server.await(3);
            assertEquals("the search after them is answered and shown", "gone 复查记录", bar(screen) + " " + names(recorders));
            assertNotEquals("正在刷新，请稍后", ShadowToast.getTextOfLatestToast());
        } finally {
            server.close();
        }
    }

    /**
     * A reload while rows are shown: between any two steps of the main thread the list holds as many rows as it was
     * last told of, so a layout pass or a scroll there never meets a list changed behind its back.
     */
    @Test
    public void aReloadChangesTheRowsOnlyWhereTheListIsToldOfIt() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        final Replies server = new Replies(
                reply(1, "[" + sugar("甲记录", "5201", 0, "6.1") + "," + sugar("乙记录", "5202", 1, "7.2") + "," + sugar("丙记录", "5203", 0, "8.3") + "]"),
                reply(1, "[" + sugar("丁记录", "5204", 0, "5.9") + "]"));
        try {
            final TestPaperManager screen = Robolectric.buildActivity(TestPaperManager.class).setup().get();
            final ListView recorders = ((PullToRefreshListView) screen.findViewById(R.id.listview)).getRefreshableView();
            final ListView patients = ((PullToRefreshListView) screen.findViewById(R.id.listview2)).getRefreshableView();
            server.await(1);
            assertEquals(3, rows(recorders));
            layOut(recorders);
            layOut(patients);

            ((PullToRefreshListView) screen.findViewById(R.id.listview)).setRefreshing(); // a pull from the top, answered with one recorder
            // The main looper is stepped by hand, and before each step the screen's own threads are let finish: the lists
            // are looked at as a frame drawn at that moment would find them.
            for (int round = 0; round < 500 && !(server.served() == 2 && bar(screen).equals("gone")); round++) {
                for (int wait = 0; wait < 250 && WardTestSupport.working(); wait++) {
                    Thread.sleep(20);
                }
                assertEquals("recorders: rows the list was told of, rows behind it", recorders.getCount(), recorders.getAdapter().getCount());
                assertEquals("patients: rows the list was told of, rows behind it", patients.getCount(), patients.getAdapter().getCount());
                layOut(recorders);
                layOut(patients);
                if (shadowOf(Looper.getMainLooper()).isIdle()) {
                    Thread.sleep(20);
                } else {
                    shadowOf(Looper.getMainLooper()).runOneTask();
                }
            }
            assertEquals("after the reload", "gone 丁记录", bar(screen) + " " + names(recorders));
        } finally {
            server.close();
        }
    }

    /** A reload whose data comes back empty, after a range with readings, empties the lists and zeroes the totals above them. */
    @Test
    public void anEmptyReplyZeroesTheTotalsWithTheLists() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        final Replies server = new Replies(
                reply(1, "[" + sugar("戊记录", "5301", 0, "6.1") + "," + sugar("戊记录", "5301", 0, "7.4") + "," + sugar("戊记录", "5302", 1, "8.2") + "]"),
                reply(1, "\"\""));
        try {
            final TestPaperManager screen = Robolectric.buildActivity(TestPaperManager.class).setup().get();
            final ListView recorders = ((PullToRefreshListView) screen.findViewById(R.id.listview)).getRefreshableView();
            final ListView patients = ((PullToRefreshListView) screen.findViewById(R.id.listview2)).getRefreshableView();
            final View top = screen.getWindow().getDecorView();
            server.await(1);
            assertEquals("first range: recorders, patients, 手动, 蓝牙", "1 2 2 1", rows(recorders) + " " + rows(patients) + " "
                    + text(top, R.id.shoudong) + " " + text(top, R.id.lanya));

            WardTestSupport.tap(screen.findViewById(R.id.cb_search));
            server.await(2);
            assertEquals("empty range: recorders, patients, 手动, 蓝牙", "0 0 0 0", rows(recorders) + " " + rows(patients) + " "
                    + text(top, R.id.shoudong) + " " + text(top, R.id.lanya));
        } finally {
            server.close();
        }
    }

    /** One blood sugar record as the server lists it, with a value above zero so that it counts. */
    private static String sugar(String recorder, String uid, int valuetype, String value) {
        return "{\"uid\":\"" + uid + "\",\"name\":\"患者" + uid + "\",\"bednumber\":\"" + uid.substring(2) + "\",\"subtype\":1,\"description\":0,\"valuetype\":"
                + valuetype + ",\"bloodSugarValue\":\"" + value + "\",\"addName\":\"" + recorder + "\"}";
    }

    /** The reply body, as the server wraps it: status code and data. */
    private static String reply(int code, String data) {
        return "{\"result\":{\"status\":{\"code\":" + code + ",\"msg\":\"" + (code == 1 ? "ok" : "失败") + "\"},\"data\":" + data + "}}";
    }

    /** The list's rows of records, without the pull header. */
    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The names in the list's rows, in order. */
    private static String names(ListView list) {
        String names = "";
        for (int i = 0; i < rows(list); i++) {
            View row = list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
            names += (i > 0 ? " " : "") + text(row, R.id.doctorname);
        }
        return names;
    }

    private static String bar(TestPaperManager screen) {
        return screen.findViewById(R.id.progressBar).getVisibility() == View.VISIBLE ? "shown" : "gone";
    }

    private static void layOut(ListView list) {
        list.requestLayout();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    /**
     * Answers the screen's list requests in place of the server, one reply per request in the order given (the last
     * one again after that), and counts them.
     */
    private static final class Replies {
        private final HttpServer http;
        private final AtomicInteger served = new AtomicInteger();
        private final String saved = ReqUrl.doctorApi_getPaperManagement;

        Replies(final String... bodies) throws Exception {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            http.createContext("/", exchange -> {
                byte[] body = bodies[Math.min(served.get(), bodies.length - 1)].getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
                served.incrementAndGet();
            });
            http.start();
            ReqUrl.doctorApi_getPaperManagement = "http://127.0.0.1:" + http.getAddress().getPort() + "/doctorApi_getPaperManagement.action";
        }

        int served() {
            return served.get();
        }

        /** Waits until the screen has had this many replies and has done all it does with them. */
        void await(final int replies) throws Exception {
            idleUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return served.get() >= replies;
                }
            });
            WardTestSupport.settle();
        }

        void close() {
            http.stop(0);
            ReqUrl.doctorApi_getPaperManagement = saved;
        }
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
