/*
 * Checks at phone density that the return-visit chat bar is really on screen. ＋, 语音, the message
 * box and 发送 must each be shown, have height, end above y 1920, and have a vertical middle within
 * their own height of ＋'s. The message box must also carry a hint. A finger tap on ＋ must then
 * show a popup that contains its first item, and the popup is closed before the test ends.
 */
package com.selrovia.hospital.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.TimeUnit;

/** 复诊's chat bar on a phone: ＋, 语音, the message box and 发送 stand in one row on the screen, and a finger on ＋ opens its menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReturnVisitChatBarTest {

    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    @Test
    public void chatBarStandsOnTheScreenAndPlusOpensItsMenu() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        ReturnVisitActivity visits = Robolectric.buildActivity(ReturnVisitActivity.class).setup().get();
        // Lets the main looper run the work posted during the first 200 ms of the screen's life
        // before it is drawn and measured.
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        WardTestSupport.drawPhone(visits, "return_visit_chat");

        // The chart_relative container must have been given height by the layout, or none of the
        // positions below would mean anything.
        assertTrue(visits.findViewById(R.id.chart_relative).getHeight() > 0);
        int[] plus = WardTestSupport.middleOf(visits.findViewById(R.id.jiahao));
        for (int id : new int[] {R.id.jiahao, R.id.yuyin, R.id.edit_txt, R.id.chart_fasong}) {
            View control = visits.findViewById(id);
            int[] at = new int[2];
            control.getLocationInWindow(at);
            // 1920 px is taken as the bottom edge of the screen; the message names the control and
            // gives its y and height when this fails.
            assertTrue(visits.getResources().getResourceEntryName(id) + " at " + at[1] + " height " + control.getHeight(),
                    control.isShown() && control.getHeight() > 0 && at[1] + control.getHeight() <= 1920);
            // Same-row check: with ＋'s middle at y 1800 and a control 120 px high, that control's
            // middle must lie strictly between 1680 and 1920.
            assertTrue("one row", Math.abs(WardTestSupport.middleOf(control)[1] - plus[1]) < control.getHeight());
        }
        CharSequence hint = ((EditText) visits.findViewById(R.id.edit_txt)).getHint();
        assertTrue(hint != null && hint.length() > 0);

        // Uses tap rather than performClick so the touch goes through the view's touch handling,
        // as a finger would.
        WardTestSupport.tap(visits.findViewById(R.id.jiahao)); // ＋
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("a finger on ＋ opens its menu", menu);
        assertTrue(menu.isShowing() && menu.getContentView().findViewById(R.id.txt_1) != null);
        // Dismissed so the popup does not stay showing once the test has finished.
        menu.dismiss();
    }
}
