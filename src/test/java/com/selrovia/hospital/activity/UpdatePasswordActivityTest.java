package com.selrovia.hospital.activity;

import static com.selrovia.hospital.WardTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.EditText;

import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.util.SharedPreferencesUtils;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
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
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Changing the password in the personal centre (nurse9 is this test's own account: 123456 when it starts), by finger on
 * a phone: each box is found by the words it shows (its hint), tapped, then typed in.
 */
@Config(qualifiers = "w360dp-h640dp-xxhdpi") // the window a 1080x1920 phone gives, so taps land where drawPhone lays views out
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class UpdatePasswordActivityTest {

    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    private final String newPwd = "n" + System.nanoTime() % 100000000;
    private UpdatePasswordActivity screen;

    @Before
    public void openAsNurse9() throws Exception {
        WardTestSupport.loginAs("nurse9", "123456");
        screen = Robolectric.buildActivity(UpdatePasswordActivity.class).setup().get();
    }

    /** Gives nurse9 her password back, so the next run starts from the same account. */
    @After
    public void restorePassword() throws Exception {
        try (InputStream in = new URL(ReqUrl.ROOT_URL + "/Imgive/api/doctorApi_editPassword.action?doctid=209&password=123456&oldPassword="
                + newPwd).openStream()) {
            in.read();
        }
    }

    @Test
    public void changedPasswordLogsIn() throws Exception {
        change("123456", newPwd, newPwd);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        SharedPreferencesUtils.saveBoolean(app, "yonghutiaokuan", true);
        SharedPreferencesUtils.saveBoolean(app, "login", false);
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        WardTestSupport.drawPhone(login, "login_after_password_change");
        type(login, "请输入用户名", "nurse9");
        type(login, "请输入密码", newPwd);
        WardTestSupport.tap(login.findViewById(R.id.cb_login)); // 登陆
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(login).peekNextStartedActivity() != null;
            }
        });
        assertEquals(SugarTestActivity2.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /** A password with "+" and "&" in it is stored as typed, so it is the one that logs in. */
    @Test
    public void passwordWithPlusAndAmpersandIsStoredAsTyped() throws Exception {
        final String pwd = "a+b&" + newPwd;
        change("123456", pwd, pwd);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        String typed = "username=nurse9&password=" + URLEncoder.encode(pwd, "UTF-8");
        assertEquals(1, new JSONObject(WardTestSupport.post(ReqUrl.doctorApi_getHospitallist, typed)).getJSONObject("result")
                .getJSONObject("status").getInt("code"));
        WardTestSupport.post(ReqUrl.ROOT_URL + "/Imgive/api/doctorApi_editPassword.action", "doctid=209&password=123456&oldPassword="
                + URLEncoder.encode(pwd, "UTF-8")); // nurse9's password back
    }

    /** The passwords go in the request's body, not in its address, which server logs, proxies and caches keep. */
    @Test
    public void passwordsTravelInTheBodyNotTheAddress() throws Exception {
        final List<String> seen = new CopyOnWriteArrayList<>();
        HttpServer server = WardTestSupport.recorder(seen);
        String root = ReqUrl.ROOT_URL;
        ReqUrl.ROOT_URL = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            change("123456", newPwd, newPwd);
            idleUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return screen.isFinishing();
                }
            });
        } finally {
            ReqUrl.ROOT_URL = root;
            server.stop(0);
        }
        String sent = "";
        for (String request : seen) {
            sent += request.contains("doctorApi_editPassword") ? request : "";
        }
        assertTrue(sent, sent.startsWith("POST /Imgive/api/doctorApi_editPassword.action ") && sent.contains("oldPassword=123456")
                && sent.contains("password=" + newPwd) && !sent.split(" ")[1].contains("password="));
    }

    @Test
    public void wrongOldPasswordIsRefusedWithTheServersMessage() throws Exception {
        change("x" + newPwd, newPwd, newPwd);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    /** The confirmation and the 6-20 length rule are checked on the phone (a wrong old password keeps the account safe). */
    @Test
    public void badNewPasswordIsRefusedOnThePhone() throws Exception {
        String wrongOld = "x" + newPwd;
        change(wrongOld, newPwd, newPwd + "1");
        assertEquals("两次密码不一致，从新输入", ShadowToast.getTextOfLatestToast());
        change(wrongOld, "12345", "12345");
        assertEquals("密码长度非法", ShadowToast.getTextOfLatestToast());
        change(wrongOld, "123456789012345678901", "123456789012345678901");
        assertEquals("密码长度非法", ShadowToast.getTextOfLatestToast());
    }

    private void change(String oldPwd, String pwd, String confirm) throws Exception {
        WardTestSupport.drawPhone(screen, "update_password");
        type(screen, "原密码", oldPwd);
        type(screen, "新密码（6-20位）", pwd);
        type(screen, "再次输入新密码", confirm);
        View save = screen.findViewById(R.id.btn_right);
        assertTrue("保存 on the screen", save.isShown() && WardTestSupport.middleOf(save)[1] < 1920);
        WardTestSupport.tap(save); // 保存
    }

    /** Taps the box that says what it takes (its hint) and types into it. */
    private static void type(Activity screen, String hint, String text) {
        EditText box = WardTestSupport.byHint(screen.getWindow().getDecorView(), hint);
        assertTrue("a box that says " + hint, box != null && box.isShown());
        WardTestSupport.tap(box);
        assertTrue(hint + " has the focus", box.hasFocus());
        box.setText(text);
    }

}
