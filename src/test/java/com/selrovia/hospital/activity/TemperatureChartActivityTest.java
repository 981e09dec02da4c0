/*
 * Opens the temperature-sheet list with no extras and waits until it shows a row named 张伟. It then
 * checks the toggle labels, the title bar's height and alignment, the row height and the number of
 * rows. Tapping that row must start an activity; the test builds AddTemperatureChartActivity from
 * that intent by hand, since Robolectric records started intents without launching them. Finally
 * it checks that the sheet's button grid holds three buttons per line.
 */
package com.selrovia.hospital.activity;

import static com.selrovia.hospital.WardTestSupport.idleUntil;
import static com.selrovia.hospital.WardTestSupport.bottom;
import static com.selrovia.hospital.WardTestSupport.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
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

/**
 * 体温单 on a phone: a one-line title bar, worded tabs and controls, and the patients' rows two lines each; a finger's
 * tap on a row opens the patient's sheet, whose entry buttons stand three to a line.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemperatureChartActivityTest {

    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    @Test
    public void rowsFitThePhoneAndATapOpensThePatientsSheet() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        final TemperatureChartActivity chart = Robolectric.buildActivity(TemperatureChartActivity.class, new Intent()).setup().get();
        final ListView rows = ((PullToRefreshListView) chart.findViewById(R.id.listview)).getRefreshableView();
        // A one-element array lets the anonymous Callable store the found row, since captured
        // locals must be effectively final.
        final View[] row = {null};
        idleUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Laid out on every poll so the children match the rows loaded so far; the row is
                // reset first so a row from an earlier pass is not kept, and the last match wins.
                WardTestSupport.layOutPhone(chart);
                row[0] = null;
                for (int i = 0; i < rows.getChildCount(); i++) {
                    TextView name = (TextView) rows.getChildAt(i).findViewById(R.id.tv_name);
                    if (name != null && "张伟".equals(name.getText().toString())) {
                        row[0] = rows.getChildAt(i);
                    }
                }
                return row[0] != null;
            }
        });
        WardTestSupport.drawPhone(chart, "temperature_chart");
        assertEquals("转诊", ((CompoundButton) chart.findViewById(R.id.cb_zhuanzhen)).getText().toString());
        assertEquals("科外", ((CompoundButton) chart.findViewById(R.id.kewai_image)).getText().toString());
        assertTrue("title bar ends at " + bottom(chart.findViewById(R.id.rl_home)), bottom(chart.findViewById(R.id.rl_home)) < 250);
        // The int tops widen to double, so this is the delta overload: the two tops may differ by
        // up to 60 px.
        assertEquals(top(chart.findViewById(R.id.rl_menu)), top(chart.findViewById(R.id.rl_home)), 60);
        // 480 px is a quarter of the 1920 px height, in line with the at-least-four-rows check.
        assertTrue("row " + row[0].getHeight() + " px", row[0].getHeight() <= 480);
        assertTrue("rows on screen: " + rows.getChildCount(), rows.getChildCount() >= 4);

        WardTestSupport.tap(row[0]);
        Intent opened = shadowOf(chart).getNextStartedActivity();
        assertNotNull("no sheet opened", opened);
        AddTemperatureChartActivity sheet = Robolectric.buildActivity(AddTemperatureChartActivity.class, opened).setup().get();
        WardTestSupport.drawPhone(sheet, "temperature_chart_sheet");
        GridView grid = sheet.findViewById(R.id.grid);
        assertTrue(grid.getChildCount() >= 4);
        // Children 0 and 2 sharing a top while child 3 sits lower means three buttons per line,
        // e.g. tops 0, 0, 0 and 200.
        assertEquals("three to a line", grid.getChildAt(0).getTop(), grid.getChildAt(2).getTop());
        assertTrue(grid.getChildAt(3).getTop() > grid.getChildAt(0).getTop());
    }
}
