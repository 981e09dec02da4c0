/*
 * Logs in as a doctor, opens the follow-up home screen laid out as a phone, taps its home button,
 * and checks that the next started activity targets HomeActivity.
 */
package com.selrovia.hospital.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** 随访管理's 首页, shown to a doctor whose department has the app service, leads home. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class FollowUpActivityTest {

    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    @Test
    public void homeLeadsToTheHomeScreen() throws Exception {
        WardTestSupport.loginAs("doctor2", "654321");
        Activity followUp = Robolectric.buildActivity(FollowUpActivity.class).setup().get();
        // The screen is laid out before the tap, so the home button has a size and a position for
        // the touch to land on.
        WardTestSupport.layOutPhone(followUp);
        View home = followUp.findViewById(R.id.rl_home);
        WardTestSupport.tap(home);
        // Only the component's class name is compared; extras on the Intent are not checked.
        assertEquals(HomeActivity.class.getName(), shadowOf(followUp).getNextStartedActivity().getComponent().getClassName());
    }
}
