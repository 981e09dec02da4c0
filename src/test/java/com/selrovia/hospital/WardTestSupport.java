package com.selrovia.hospital;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PulltoRefreshRecyclerView;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.util.LocalUtils;
import com.selrovia.hospital.util.SPUtil;
import com.selrovia.hospital.util.SharedPreferencesUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** What the tests share: the server setting of the login screen, and waiting for replies on the main looper. */
public final class WardTestSupport {

    private WardTestSupport() {
    }

    /** Points the app at the server stand-in on this machine, as the login screen's server setting does. */
    public static void pointAtLocalServer(Context context) {
        SPUtil.write(context, "LOCATION", "ip", "127.0.0.1");
        SPUtil.write(context, "LOCATION", "port", "4431");
        SPUtil.write(context, "LOCATION", "nginxport", "3389");
        ReqUrl.initFields();
    }

    /** Runs the main looper until the condition holds (xUtils callbacks land there), or fails after 10 s. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        // Robolectric's clock stands still, so the deadline counts rounds of 20 ms.
        for (int round = 0; !condition.call(); round++) {
            if (round > 500) {
                throw new AssertionError("timed out waiting on the main looper");
            }
            runDueTasks();
            pause();
        }
    }

    /**
     * Runs what is due on the main looper one message at a time, each once the screens' own threads have done their
     * work, as on a phone, where the next frame comes long after a load's thread has filled its list and handed it
     * back: a layout pass never meets a list that such a thread is still filling.
     */
    private static void runDueTasks() {
        while (!shadowOf(Looper.getMainLooper()).isIdle()) {
            for (int round = 0; round < 250 && working(); round++) { // at most 5 s
                pause();
            }
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    /**
     * Waits until the work the screens started on their own threads (server calls, database and file work, images) is
     * done and what it handed back has run on the main thread. Fails after 20 s.
     */
    public static void settle() {
        for (int round = 0; working() || !shadowOf(Looper.getMainLooper()).isIdle(); round++) {
            if (round > 1000) {
                throw new AssertionError("the screens' work still runs after 20 s");
            }
            runDueTasks();
            pause();
        }
    }

    /** Ends each test only once its screens have settled, so that nothing of one test runs in the next one's setup. */
    public static TestRule screensFinish() {
        return new ExternalResource() {
            @Override
            protected void after() {
                settle();
            }
        };
    }

    /** 20 ms of real time: Robolectric's clock stands still. */
    private static void pause() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Whether a thread other than the test's runs code of the app or its libraries, not the JVM's, Android's or the
     * test tools' alone, or has just been started and runs nothing yet.
     */
    public static boolean working() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) {
                continue;
            }
            if (thread.getValue().length == 0 && !thread.getKey().isDaemon()) {
                return true;
            }
            for (StackTraceElement frame : thread.getValue()) {
                if (!frame.getClassName().matches("(java|javax|jdk|sun|android|dalvik|libcore|com\\.android|org\\.robolectric|org\\.junit|junit|org\\.apache\\.maven|com\\.google)\\..*")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Lays a list out on a tall screen, so that its rows exist as views to read. */
    public static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1200, 4000);
    }

    /**
     * Logs in against the server stand-in (first hospital of the account) and stores what LoginActivity
     * stores on success ("loginData", "login"), then restores it as the app's auto-login does.
     */
    public static void loginAs(String user, String pwd) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        pointAtLocalServer(context);
        String auth = "username=" + URLEncoder.encode(user, "UTF-8") + "&password=" + URLEncoder.encode(pwd, "UTF-8");
        JSONObject hospitals = new JSONObject(post(ReqUrl.doctorApi_getHospitallist, auth)).getJSONObject("result");
        String dmid = hospitals.getJSONArray("data").getJSONObject(0).getString("dm_id");
        String result = new JSONObject(post(ReqUrl.doctorApi_login, auth + "&dmid=" + dmid)).getString("result");
        SharedPreferencesUtils.saveString(context, "loginData", result);
        SharedPreferencesUtils.saveBoolean(context, "login", true);
        LocalUtils.resumeInitData(context);
        BaseApplication.isLogin = true;
        BaseApplication.isClick = false; // as the login screen does: an earlier test's tap may still hold the 1.5 s guard
    }

    /**
     * Switches a measuring round (体温, 血氧) to its list display, pulls the list down as a finger does, and waits until
     * the list shows PATIENT's tile and the pull has ended; then draws the phone as NAME.
     */
    public static void listDisplayPulledDownShows(final Activity round, final String patient, String name) throws Exception {
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return round.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE;
            }
        });
        layOutPhone(round);
        tap(round.findViewById(R.id.btn_qiehuan));
        final PulltoRefreshRecyclerView pull = (PulltoRefreshRecyclerView) round.findViewById(R.id.listview);
        assertEquals(View.VISIBLE, pull.getVisibility());
        pull.setRefreshing(); // as a pull from the top fires it
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                layOutPhone(round);
                RecyclerView list = pull.getRefreshableView();
                for (int i = 0; i < list.getChildCount(); i++) {
                    if (patient.equals(((TextView) list.getChildAt(i).findViewById(R.id.tv_patientName)).getText().toString())) {
                        return !pull.isRefreshing();
                    }
                }
                return false;
            }
        });
        drawPhone(round, name);
    }

    /** Asks the server stand-in for a URL, as another device would, and gives back the reply. */
    public static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner sc = new Scanner(in, "UTF-8")) {
            return sc.useDelimiter("\\A").next();
        }
    }

    /**
     * Stands for the server at an address of its own, answering every request as done (code 1, "ok"), and adds each
     * request to SEEN as the server gets it: "METHOD path?query body". Stop it when done.
     */
    public static HttpServer recorder(final List<String> seen) throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            try (Scanner sc = new Scanner(exchange.getRequestBody(), "UTF-8")) {
                seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + (sc.useDelimiter("\\A").hasNext() ? sc.next() : ""));
            }
            byte[] reply = "{\"result\":{\"data\":\"\",\"status\":{\"code\":1,\"msg\":\"ok\"}}}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        http.start();
        return http;
    }

    /** Posts a form to the server stand-in, as another device or the server's own side would, and gives back the reply. */
    public static String post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream(); Scanner sc = new Scanner(in, "UTF-8")) {
            return sc.useDelimiter("\\A").next();
        }
    }

    /** Admits a new patient to ward 11 as 办理住院 sends it, with the form's own fields (name, bed …); gives back the stay (uid, uhid). */
    public static JSONObject admit(String form) throws Exception {
        return new JSONObject(post(ReqUrl.ROOT_URL + "/Imgive/api/doctorApi_addPatientInHospital.action", "ksid=11&hospitalId=1&doctid=101&" + form
                + "&mobilePhone=137" + System.nanoTime() % 100000000)).getJSONObject("result").getJSONObject("data");
    }

    /** Today's blood-pressure readings that the server holds for the patients the query names ("uid=…" or "ksid=…"). */
    public static List<JSONObject> pressuresToday(String query) throws Exception {
        JSONArray patients = new JSONObject(get(ReqUrl.bloodPressureApi_getBloodPressureList + "?" + query + "&searchDate="
                + new SimpleDateFormat("yyyy-MM-dd").format(new Date()))).getJSONObject("result").getJSONArray("data");
        List<JSONObject> out = new ArrayList<>();
        for (int p = 0; p < patients.length(); p++) {
            JSONArray readings = patients.getJSONObject(p).getJSONObject("patientNumber").getJSONArray("bloodPressures");
            for (int i = 0; i < readings.length(); i++) {
                out.add(readings.getJSONObject(i));
            }
        }
        return out;
    }

    /** How many of today's blood-pressure readings of the patients the query names have these values. */
    public static int storedPressures(String query, String high, String low, String pulse) throws Exception {
        int n = 0;
        for (JSONObject r : pressuresToday(query)) {
            if (high.equals(r.optString("sbpblood")) && low.equals(r.optString("dbpblood")) && pulse.equals(r.optString("pulse"))) {
                n++;
            }
        }
        return n;
    }

    /** How many of today's oxygen readings of the patient the server holds with this value and pulse. */
    public static int storedOxygens(String uid, String oxygen, String pulse) throws Exception {
        JSONArray readings = new JSONObject(get(ReqUrl.bloodOxygenApi_getBloodOxygen + "?uid=" + uid + "&time="
                + new SimpleDateFormat("yyyy-MM-dd").format(new Date()))).getJSONObject("result").getJSONArray("data");
        int n = 0;
        for (int i = 0; i < readings.length(); i++) {
            JSONObject r = readings.getJSONObject(i);
            if (oxygen.equals(r.optString("value")) && pulse.equals(r.optString("heartrateValue"))) {
                n++;
            }
        }
        return n;
    }

    /**
     * Lays the activity's window out as a 1080x1920 phone shows it (run under @Config(qualifiers = "xxhdpi") and
     * @GraphicsMode(NATIVE)), draws it and saves it as target/screens/NAME.png to look at.
     */
    public static Bitmap drawPhone(Activity activity, String name) throws Exception {
        return drawWindow(layOutPhone(activity), name);
    }

    /** Lays the activity's window out as a 1080x1920 phone shows it, without drawing it; gives back the window. */
    public static View layOutPhone(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        return decor;
    }

    /**
     * Lays a dialog's window out as a phone does (its own width and height where it sets them, the screen's where it
     * fills it, else at most the screen's), draws it and saves it as target/screens/NAME.png; gives back the window.
     */
    public static View drawDialog(Dialog dialog, String name) throws Exception {
        View window = layOutDialog(dialog);
        drawWindow(window, name);
        return window;
    }

    /** Lays a dialog's window out as drawDialog does, without drawing it; gives back the window. */
    public static View layOutDialog(Dialog dialog) {
        View window = dialog.getWindow().getDecorView();
        WindowManager.LayoutParams at = dialog.getWindow().getAttributes();
        window.measure(side(at.width, 1080), side(at.height, 1920));
        window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
        return window;
    }

    private static int side(int set, int screen) {
        return set > 0 ? View.MeasureSpec.makeMeasureSpec(set, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(screen, set == ViewGroup.LayoutParams.MATCH_PARENT ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST);
    }

    /** Lays out the window (popup or dialog) a view stands in within the phone's 1080x1920 screen; gives back the window. */
    public static View layOutWindow(View view) {
        View root = view.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        return root;
    }

    /** Draws a window as it is laid out and saves it as target/screens/NAME.png to look at. */
    public static Bitmap drawWindow(View window, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return bitmap;
    }

    /**
     * Scrolls the ScrollView that holds the view, as a finger's swipe does, until the view stands the given pixels
     * below the scroll view's top (or the scroll view is at its top).
     */
    public static void scrollUpTo(View view, int below) {
        ViewParent parent = view.getParent();
        while (!(parent instanceof ScrollView)) {
            parent = parent.getParent();
        }
        ScrollView scroll = (ScrollView) parent;
        scroll.scrollTo(0, Math.max(0, scroll.getScrollY() + top(view) - top(scroll) - below));
    }

    /** How far down its window a view starts, in pixels. */
    public static int top(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1];
    }

    /** How far down its window a view ends, in pixels. */
    public static int bottom(View view) {
        return top(view) + view.getHeight();
    }

    /** The box under a view that says HINT, as a user finds it, or null. */
    public static EditText byHint(View view, String hint) {
        if (view instanceof EditText && ((TextView) view).getHint() != null && hint.equals(((TextView) view).getHint().toString())) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = byHint(((ViewGroup) view).getChildAt(i), hint);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The shown TextView with exactly this text. */
    public static TextView byText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = byText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Where a view's middle lies in its window, in pixels. */
    public static int[] middleOf(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new int[] {at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2};
    }

    /** Whether a view's middle lies on another view (a word on the shape it names), in their window. */
    public static boolean lies(View word, View on) {
        int[] middle = middleOf(word), corner = new int[2];
        on.getLocationInWindow(corner);
        return middle[0] > corner[0] && middle[0] < corner[0] + on.getWidth() && middle[1] > corner[1] && middle[1] < corner[1] + on.getHeight();
    }

    /**
     * A finger's tap at a point of the window: DOWN, 50 ms, UP through the decor view, as a touch screen sends it;
     * then 150 ms pass, so that a list row's click (after its 125 ms pressed state) has run and a second tap makes a
     * double tap.
     */
    public static void fingerTap(View decor, int x, int y) {
        long down = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
        decor.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
        decor.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
    }

    /** A finger held on the middle of a view until it counts as a long press. */
    public static void longPress(View view) {
        int[] at = middleOf(view);
        long down = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2 * ViewConfiguration.getLongPressTimeout()));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[0], at[1], 0));
    }

    /** A finger's tap on the middle of a view, in its own window (the screen, or a popup or dialog over it). */
    public static void tap(View view) {
        int[] at = middleOf(view);
        fingerTap(view.getRootView(), at[0], at[1]);
    }
}
