/*
 * Loads the title menu's function screen, waits for at least five menus and draws it as a phone.
 * It then checks that the back button and the title share a line and that the menus stand four to
 * a row. Last, it taps the label of the 血糖记录 menu and expects MainActivity to start.
 */
package com.selrovia.hospital.activity;

import static com.selrovia.hospital.WardTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;

/** 更多菜单 (the title menu's function screen) on a 1080x1920 phone. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FunctionsActivityTest {

    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    @Test
    public void menusStandFourToARowAndAFingerOnOneOpensItsScreen() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        final FunctionsActivity menus = Robolectric.buildActivity(FunctionsActivity.class).setup().get();
        final GridView all = (GridView) menus.findViewById(R.id.dragGridView2);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Five menus are the minimum the row checks below need, because they read child 4.
                return menus.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE
                        && all.getAdapter() != null && all.getAdapter().getCount() >= 5;
            }
        });
        WardTestSupport.drawPhone(menus, "functions");

        int[] back = WardTestSupport.middleOf(menus.findViewById(R.id.rl_back)), title = WardTestSupport.middleOf(menus.findViewById(R.id.tv_title_name));
        assertEquals("返回 and the title on one line", back[1], title[1]);
        View first = all.getChildAt(0);
        assertTrue(first.getHeight() + " px a menu", first.getHeight() > 0 && first.getHeight() <= 480);
        // Children 1 to 3 must share the first child's top, and child 4 must start at or below the
        // first child's bottom; together these mean exactly four menus to a row.
        for (int i = 1; i < 4; i++) {
            assertEquals("menu " + i + " beside the first", first.getTop(), all.getChildAt(i).getTop());
        }
        assertTrue("the fifth menu starts the next row", all.getChildAt(4).getTop() >= first.getBottom());

        View sugar = null;
        // Only laid-out children are searched. If several carry the label, the last one wins; if
        // none does, sugar stays null and the next assertion fails.
        for (int i = 0; i < all.getChildCount(); i++) {
            if ("血糖记录".equals(((TextView) all.getChildAt(i).findViewById(R.id.item_text)).getText().toString())) {
                sugar = all.getChildAt(i);
            }
        }
        assertNotNull("血糖记录 among the menus", sugar);
        WardTestSupport.tap(sugar.findViewById(R.id.item_text));
        // getNextStartedActivity returns null when nothing started, and the assertNotNull turns
        // that into a readable failure.
        Intent opened = shadowOf(menus).getNextStartedActivity();
        assertNotNull("a screen opened", opened);
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
    }
}
