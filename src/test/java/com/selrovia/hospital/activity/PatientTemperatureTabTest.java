/*
 * Walks from the patient list to one patient's detail screen, adds a temperature through the 体温
 * tab's dialog, and waits for the server-backed list to show it. Control passes by intent: the row
 * click starts PatientInfoActivity, which is built here from the intent Robolectric recorded.
 * After the save, each poll of idleUntil rebuilds the row texts until the new reading appears,
 * then its time is checked.
 */
package com.selrovia.hospital.activity;

import static com.selrovia.hospital.WardTestSupport.idleUntil;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** A temperature added on the 体温 tab of a patient opened from patient management shows in that tab's list. */
@RunWith(RobolectricTestRunner.class)
public class PatientTemperatureTabTest {

    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    @Test
    public void temperatureAddedOnTheTabIsListed() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        Activity patients = Robolectric.buildActivity(PatientManageActivity.class).setup().get();
        final ListView list = ((PullToRefreshListView) patients.findViewById(R.id.listview)).getRefreshableView();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for at least one data row beyond the headers and footers.
                return list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
            }
        });
        int row = list.getHeaderViewsCount();
        // The first data row's click is handled by the list's own listener, which starts the
        // detail screen with the intent read back on the next line.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        final Activity info = Robolectric.buildActivity(PatientInfoActivity.class, shadowOf(patients).getNextStartedActivity()).setup().get();
        // Each fixed 200 ms idle lets the screen's posted work run before the next click.
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        info.findViewById(R.id.rb_tiwen).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);

        info.findViewById(R.id.btn_add).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.et_temperature)).setText("36.8");
        ((Spinner) add.findViewById(R.id.et_spiner)).setSelection(3); // 腋温
        ((Spinner) add.findViewById(R.id.bzsj_spiner)).setSelection(9); // 08:00
        // Idles so the spinner selections are delivered before 保存 is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        add.findViewById(R.id.save_btn).performClick();

        final List<String> rows = new ArrayList<>();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Cleared on each poll and refilled from freshly built row views, so rows holds
                // only the latest load.
                rows.clear();
                ListView tw = ((PullToRefreshListView) info.findViewById(R.id.sugardatalist_listview)).getRefreshableView();
                for (int i = tw.getHeaderViewsCount(); tw.getAdapter() != null && i < tw.getAdapter().getCount() - tw.getFooterViewsCount(); i++) {
                    View item = tw.getAdapter().getView(i, null, tw);
                    rows.add(text(item, R.id.tv_sugar_scope) + " " + text(item, R.id.tv_bz_time));
                }
                // The trailing space in the expected text is the one added when a row's scope and
                // time are joined.
                return rows.toString().contains("腋温  36.8 ℃ ");
            }
        });
        boolean at8 = false;
        for (String r : rows) {
            // Passes if any row holds the new reading at 08:00:00, so other 36.8 rows at other
            // times don't fail it.
            at8 |= r.startsWith("腋温  36.8 ℃ ") && r.endsWith(" 08:00:00");
        }
        assertTrue(rows.toString(), at8);
    }

    private static String text(View item, int id) {
        // The cast assumes the id names a TextView inside the row.
        return ((TextView) item.findViewById(id)).getText().toString();
    }
}
