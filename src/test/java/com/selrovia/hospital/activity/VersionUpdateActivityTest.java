/*
 * Drives the version update screen against the local server in three cases: an installed build
 * older than the server's is offered a download, the current build is told it is up to date, and a
 * tap on the check icon asks again. Each test builds the activity and then polls with idleUntil
 * until the asynchronous reply shows in a dialog, a toast or the status text, and only then
 * asserts. The before-method must run before any activity is built, so that the request the screen
 * sends during setup goes to the local server.
 */
package com.selrovia.hospital.activity;

import static com.selrovia.hospital.WardTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;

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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** 版本更新 asks the server stand-in for the newest version (its seed: code 1, hospital.apk). */
@RunWith(RobolectricTestRunner.class)
public class VersionUpdateActivityTest {

    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    private Application app;

    @Before
    public void pointAtServer() {
        // The application is kept so that the package manager and package name can be reached from
        // the tests.
        app = RuntimeEnvironment.getApplication();
        WardTestSupport.pointAtLocalServer(app);
    }

    @Test
    public void olderAppIsOfferedTheNewVersionAndAStandInDownloadIsNotInstalled() throws Exception {
        // An older build of the app (versionCode 0) is installed, on a phone with storage for the download.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers external storage with 100000 blocks, 50000 free and 50000 available, so a
        // free-space check on that path finds room for the download.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        // A versionCode of 0 makes the installed build compare lower than the server's 1, and that
        // is what makes the screen offer the update; the second test leaves the code alone and
        // gets the up-to-date text.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        final VersionUpdateActivity screen = Robolectric.buildActivity(VersionUpdateActivity.class).setup().get();
        // The version reply arrives after setup, so asserting straight away would find no dialog.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        // The status text puts the installed code (0) and the server's code (1) on two lines.
        assertEquals("当前版本:0\n发现新版本：1", text(screen, R.id.version_check_str));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("监测到有最新版本，是否更新？", shadowOf(offer).getMessage().toString());

        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 下载更新
        // The download and its check finish asynchronously, and the toast is the first sign that
        // they are done.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        // The server's file lands, but it is no APK signed like this app: nothing goes to the installer.
        assertEquals("安装包校验失败", ShadowToast.getTextOfLatestToast());
        // No activity was started, so no install intent went out after the check failed.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void currentAppIsToldItIsUpToDate() throws Exception {
        final VersionUpdateActivity screen = Robolectric.buildActivity(VersionUpdateActivity.class).setup().get();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The test waits on the text rather than on a dialog, because matching codes show
                // no dialog; the next assertion then checks that none appeared.
                return !text(screen, R.id.version_check_str).isEmpty();
            }
        });
        assertEquals("已是新版本：1", text(screen, R.id.version_check_str));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi") // the window a 1080x1920 phone gives, so taps land where drawPhone lays views out
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aFingerOnTheCheckIconAsksAgain() throws Exception {
        final VersionUpdateActivity screen = Robolectric.buildActivity(VersionUpdateActivity.class).setup().get();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !text(screen, R.id.version_check_str).isEmpty();
            }
        });
        // The screen is laid out at phone size so the icon has real bounds for the visibility
        // check and for the tap.
        WardTestSupport.drawPhone(screen, "version_update");
        View check = screen.findViewById(R.id.iv_updata);
        assertTrue("检查更新 shows", check.isShown() && check.getWidth() > 0 && check.getHeight() > 0);
        ((TextView) screen.findViewById(R.id.version_check_str)).setText("");
        WardTestSupport.tap(check);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !text(screen, R.id.version_check_str).isEmpty();
            }
        });
        assertEquals("已是新版本：1", text(screen, R.id.version_check_str));
    }

    /**
     * Reads the text of a TextView by id as a plain String.
     */
    private static String text(VersionUpdateActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
