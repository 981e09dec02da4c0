/*
 * Robolectric tests of LoginActivity. Before each test, openLoginScreen grants permissions, writes
 * two preference flags, points the app at a local server and sets up the activity. Each test then
 * types into et_username and et_password and clicks cb_login. logIn chains type and reached, and
 * reached waits for the activity to record a started intent and returns it, so the tests can check
 * which screen comes next. Other tests follow the doctor1 hospital dialog, a relaunch with a
 * rewritten loginData reply, the history popup that refills both fields, and the server-setting
 * dialog that writes the LOCATION preferences and ReqUrl.ROOT_URL.
 */
package com.selrovia.hospital.activity;

import static com.selrovia.hospital.WardTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.util.SPUtil;
import com.selrovia.hospital.util.SharedPreferencesUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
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
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The login screen, driven as a user does, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * JUnit applies the rule around every test method, and it only finds rule fields that are
     * public.
     */
    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    /**
     * Taken in openLoginScreen and used for the preferences, permissions and the shadow lookups of
     * popups and started intents.
     */
    private Application app;
    /**
     * Rebuilt before every test, so no test sees the views or started intents of another; type,
     * reached and the tests all read this instance.
     */
    private LoginActivity login;

    /** A logged-out user who has accepted the terms opens the login screen. */
    @Before
    public void openLoginScreen() {
        app = RuntimeEnvironment.getApplication();
        // These permissions are granted before the activity is built, so its permission checks
        // find them granted from its first start.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // Both flags are written before buildActivity, so they are already stored when setup()
        // creates, starts and resumes the activity.
        SharedPreferencesUtils.saveBoolean(app, "yonghutiaokuan", true);
        SharedPreferencesUtils.saveBoolean(app, "login", false);
        // Called before the activity is built, so whatever it stores is in place when the activity
        // starts.
        WardTestSupport.pointAtLocalServer(app);
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void nurseLogsInAndReachesHerFirstFunction() throws Exception {
        // logIn returns the intent the login screen started, and for nurse1 it must name
        // SugarTestActivity2.
        Intent next = logIn("nurse1", "123456");
        assertEquals(SugarTestActivity2.class.getName(), next.getComponent().getClassName());
        // The board is built from that same intent, so it gets whatever extras the login screen
        // put into it.
        Activity board = Robolectric.buildActivity(SugarTestActivity2.class, next).setup().get();

        // Her title menu (菜单) lists her functions a line each, on a popup that hides the screen below it.
        WardTestSupport.drawPhone(board, "login_first_function");
        // The tap opens a popup window, and Robolectric's latest popup window is taken as the menu
        // to inspect.
        WardTestSupport.tap(board.findViewById(R.id.rl_menu));
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        ListView entries = popup.findViewById(R.id.listview);
        // At least eight rows must be laid out as children, and the first row's tv_menu_title must
        // read 血糖监测.
        assertTrue(entries.getChildCount() + " entries shown", entries.getChildCount() >= 8);
        assertEquals("血糖监测", ((TextView) entries.getChildAt(0).findViewById(R.id.tv_menu_title)).getText().toString());
        // The popup's content view is drawn into an ARGB_8888 bitmap of its own size, and each
        // pixel with alpha below 255 is counted. For example, a 300x400 popup checks 120000
        // pixels, and a single see-through one fails the assertion.
        Bitmap drawn = Bitmap.createBitmap(popup.getWidth(), popup.getHeight(), Bitmap.Config.ARGB_8888);
        popup.draw(new Canvas(drawn));
        int[] pixels = new int[drawn.getWidth() * drawn.getHeight()];
        drawn.getPixels(pixels, 0, drawn.getWidth(), 0, 0, drawn.getWidth(), drawn.getHeight());
        int clear = 0;
        for (int pixel : pixels) {
            clear += Color.alpha(pixel) < 255 ? 1 : 0;
        }
        assertEquals("see-through pixels of the menu", 0, clear);

        // The tap goes to child 1, the second row, and the board must then have started
        // MainActivity.
        WardTestSupport.tap(entries.getChildAt(1)); // 血糖记录
        assertEquals(MainActivity.class.getName(), shadowOf(board).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheServersErrorAndStays() throws Exception {
        // type only clicks and does not wait. The wait ends once the progress bar is no longer
        // VISIBLE, which is taken as the request having finished.
        type("nurse1", "wrong");
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return login.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE;
            }
        });
        // The latest toast is compared as a whole string, so any change to the server's wording
        // breaks this check.
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast()); // the server's words
        // No started intent and an activity that is not finishing together mean the user is still
        // on the login screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void doctorWithTwoHospitalsPicksOneThenReachesTheFirstFunction() throws Exception {
        // The dialog's listview must hold one adapter row per hospital, two for doctor1.
        ListView hospitals = (ListView) hospitalChoiceOfDoctor1().findViewById(R.id.listview);
        assertEquals(2, hospitals.getAdapter().getCount());
        // The row view is built straight from the adapter, and its text view is clicked. The
        // choice is therefore made by a listener on that view, not by an item click on the
        // ListView.
        hospitals.getAdapter().getView(1, null, hospitals).findViewById(R.id.text).performClick();
        assertEquals(MainActivity.class.getName(), reached().getComponent().getClassName());
        // dmid is a static field of BaseApplication, so it keeps the value this login set after
        // the dialog closes.
        assertEquals("102", BaseApplication.dmid); // the second hospital's login
    }

    @Test
    public void hospitalChoiceLeftWithBackLetsTheDoctorLogInAgain() throws Exception {
        // The dialog is kept final so that the anonymous Callable below can tell it apart from any
        // later dialog.
        final AlertDialog first = hospitalChoiceOfDoctor1();
        first.onBackPressed(); // no hospital chosen
        // Idling the main looper runs whatever the back press queued before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.isShowing());
        // This second click must send a fresh request. The wait ends only when a dialog other than
        // the first one is the latest, so the old dialog cannot satisfy it.
        login.findViewById(R.id.cb_login).performClick(); // 登录 again
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != first;
            }
        });
        ListView hospitals = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listview);
        // This time the first hospital is picked, and the login must still go through to
        // MainActivity.
        hospitals.getAdapter().getView(0, null, hospitals).findViewById(R.id.text).performClick();
        assertEquals(MainActivity.class.getName(), reached().getComponent().getClassName());
    }

    @Test
    public void autoLoginOpensTheFirstOfTheMenusTheServerGave() throws Exception {
        // The login stores its reply under loginData. Its data.menus is then replaced, so the
        // stored reply lists menuid 2 (血糖记录) before menuid 5.
        logIn("nurse1", "123456"); // her role's menu starts with 血糖监测
        JSONObject reply = new JSONObject(SharedPreferencesUtils.getString(app, "loginData", ""));
        reply.getJSONObject("data").put("menus", new JSONArray("[{\"menuid\":2,\"menuname\":\"血糖记录\"},{\"menuid\":5,\"menuname\":\"患者管理\"}]"));
        SharedPreferencesUtils.saveString(app, "loginData", reply.toString()); // a login reply that names her menus
        // MtitlePopupWindow keeps this value in a static setting that outlives activities, so it
        // is reset to 0 before the second LoginActivity is built.
        MtitlePopupWindow.setLastViewID(0); // the app starts anew
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Idling runs what the new activity posted while it was starting, so its navigation has
        // happened before its next started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName()); // 血糖记录
    }

    /** doctor1, who works at two hospitals, types his account and taps 登录; the hospital choice that then opens. */
    private AlertDialog hospitalChoiceOfDoctor1() throws Exception {
        // The wait below ends at the first AlertDialog shown, so no other AlertDialog may have
        // been shown earlier in the same test.
        type("doctor1", "123456");
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void loggedInAccountComesBackInTheHistoryMenu() throws Exception {
        // logIn returns only after the next screen has been started, so whatever the login saves
        // is written before the flag below is reset.
        logIn("doctor2", "654321");
        SharedPreferencesUtils.saveBoolean(app, "login", false); // logged out again
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) again.findViewById(R.id.et_username)).setText("");
        ((EditText) again.findViewById(R.id.et_password)).setText("");
        // Both fields were emptied just above, so any text they hold at the end can only have come
        // from the history menu.
        TextView pick = WardTestSupport.byText(WardTestSupport.layOutPhone(again), "选择用户名"); // the word on the shape after 用户名
        WardTestSupport.drawPhone(again, "login_pick_user");
        // The 选择用户名 label must share its place with the down_select arrow, so tapping the label
        // taps where the arrow is drawn.
        assertTrue(WardTestSupport.lies(pick, again.findViewById(R.id.down_select)));
        WardTestSupport.tap(pick);
        PopupMenu history = ShadowPopupMenu.getLatestPopupMenu();
        // The click listener is called directly for the item titled doctor2. If no item has that
        // title, nothing is clicked and the field checks below fail.
        for (int i = 0; i < history.getMenu().size(); i++) {
            if ("doctor2".equals(history.getMenu().getItem(i).getTitle().toString())) {
                shadowOf(history).getOnMenuItemClickListener().onMenuItemClick(history.getMenu().getItem(i));
            }
        }
        // Picking an account from the history must fill in both its username and its saved
        // password.
        assertEquals("doctor2", ((EditText) again.findViewById(R.id.et_username)).getText().toString());
        assertEquals("654321", ((EditText) again.findViewById(R.id.et_password)).getText().toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi") // the window a 1080x1920 phone gives, so taps land where drawPhone lays views out
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void serverSettingIsTypedIntoBoxesThatSayWhatTheyTake() throws Exception {
        // Emptying ip, port and nginxport under LOCATION before the activity starts is what makes
        // the label read 配置ip.
        for (String key : new String[] {"ip", "port", "nginxport"}) {
            SPUtil.write(app, "LOCATION", key, ""); // a phone not set up yet
        }
        // A new activity is built here because the one from openLoginScreen was created before the
        // settings were emptied.
        LoginActivity fresh = Robolectric.buildActivity(LoginActivity.class).setup().get();
        WardTestSupport.drawPhone(fresh, "login");
        TextView setting = fresh.findViewById(R.id.local_ip);
        assertEquals("配置ip", setting.getText().toString());
        WardTestSupport.tap(setting);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The looper is idled after the dialog shows, so its layout and queued work are done
        // before the boxes are looked up by their hints.
        shadowOf(Looper.getMainLooper()).idle();
        View window = dialog.getWindow().getDecorView();
        // Each box is found by its hint, so changing a hint's text breaks the lookup even if the
        // box still works.
        typeInto(window, "ip", "127.0.0.1");
        typeInto(window, "port 端口", "4431");
        typeInto(window, "nginx port 文件端口", "3389");
        WardTestSupport.drawWindow(window, "dialog_ip");
        View save = dialog.findViewById(R.id.save_btn);
        int[] at = WardTestSupport.middleOf(save);
        // The middle of 保存 must fall between y 0 and the window's height, and the window may not
        // be taller than 1920 px, the 1080x1920 screen this config sets.
        assertTrue("保存 inside the dialog", save.isShown() && at[1] > 0 && at[1] < window.getHeight() && window.getHeight() <= 1920);
        WardTestSupport.tap(save);

        // Saving must close the dialog and write all three values. They are joined with spaces
        // here so one comparison covers them all.
        assertFalse(dialog.isShowing());
        assertEquals("127.0.0.1 4431 3389", SPUtil.readString(app, "LOCATION", "ip") + " " + SPUtil.readString(app, "LOCATION", "port")
                + " " + SPUtil.readString(app, "LOCATION", "nginxport"));
        assertEquals("已配置", setting.getText().toString());
        assertTrue(ReqUrl.ROOT_URL, ReqUrl.ROOT_URL.contains("127.0.0.1:4431"));
    }

    /** Taps the box of the window that says what it takes (its hint) and types into it. */
    private static void typeInto(View window, String hint, String text) {
        EditText box = WardTestSupport.byHint(window, hint);
        // A missing box, or one that is not shown, fails here with its hint in the message.
        assertTrue("a box that says " + hint, box != null && box.isShown());
        WardTestSupport.tap(box);
        // The tap must give the box the focus before any text is set, as a finger would.
        assertTrue(hint + " has the focus", box.hasFocus());
        box.setText(text);
    }

    /**
     * Fills both fields and clicks cb_login, then returns at once and leaves any waiting to the
     * caller.
     */
    private void type(String user, String pwd) {
        ((EditText) login.findViewById(R.id.et_username)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(pwd);
        login.findViewById(R.id.cb_login).performClick();
    }

    /** Logs in and gives back the screen the login screen opens. */
    private Intent logIn(String user, String pwd) throws Exception {
        // The intent returned is the one taken by reached, so it is no longer among the activity's
        // started intents.
        type(user, pwd);
        return reached();
    }

    /**
     * The wait only peeks at the next started intent and leaves it in place;
     * getNextStartedActivity then takes and removes it, so each intent is returned once.
     */
    private Intent reached() throws Exception {
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(login).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(login).getNextStartedActivity();
    }
}
