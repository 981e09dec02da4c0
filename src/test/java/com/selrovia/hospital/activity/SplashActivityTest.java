/*
 * Launches the app the way the launcher does: it reads the launch Intent from the manifest, builds
 * that activity, and follows the first screen it starts. With isFirstRunning set the app must
 * reach the guide; once it is cleared, the same launch must reach login. reached is
 * package-visible so other tests can use it.
 */
package com.selrovia.hospital.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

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

/** Starts the app as a user does: the launcher activity from the manifest, with the real Application. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    @Test
    public void launcherOpensGuideOnFirstRunAndLoginAfter() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The Robolectric application must be the app's own class, so its start-up code has run.
        assertTrue(app instanceof BaseApplication);
        // Points the app at the local server before any screen loads.
        WardTestSupport.pointAtLocalServer(app);
        SharedPreferencesUtils.saveBoolean(app, "login", false); // a fresh install: nobody logged in, guide not seen
        SharedPreferencesUtils.saveBoolean(app, "isFirstRunning", true);
        // The Intent comes from the manifest, so the launcher activity is not named in this test.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());

        assertEquals(GuideActivity.class, reached(launch).getClass());
        SharedPreferencesUtils.saveBoolean(app, "isFirstRunning", false);
        assertEquals(LoginActivity.class, reached(launch).getClass());
    }

    /** Launches the launcher activity, follows the screen it opens and prints it. */
    static Activity reached(Intent launch) throws Exception {
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs the main looper's pending work, so a start the splash posts there has happened
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The first activity the splash started; with none, next is null and the lookup below
        // throws.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Class<? extends Activity> screen =
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity reached = Robolectric.buildActivity(screen, next).setup().get();
        // Printed so the run log shows which screen was reached.
        System.out.println("reached: " + reached.getClass().getName());
        return reached;
    }
}
