/*
 * Drives the dynamic-monitoring screen as a logged-in nurse. Before each test it lays the tile
 * grid out until a tile appears, and keeps that first tile's cell. The tests check the default
 * tab's layout and that tapping a tile opens its detail screen. They add a sugar or pressure
 * reading through the long-press menu's dialog and look for it in the patient's record, read by
 * recordRows. Another test drives the follow-up tab's date search, a pull-up for the next page,
 * and a pause and resume. record keeps the last record screen opened so a test can draw it.
 */
package com.selrovia.hospital.activity;

import static com.selrovia.hospital.WardTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PulltoRefreshRecyclerView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;
import com.selrovia.hospital.picker.ScrollerNumberPicker;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Dynamic monitoring: on a phone it opens on its default tab's tile grid, and a finger's tap on a tile opens the patient;
 * readings entered in a patient's 添加体征 dialog are saved and show in the patient's record.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicMonitoringActivityTest {

    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    /**
     * The monitoring screen built before each test.
     */
    private Activity screen;
    /**
     * The first tile's cell. A long press on it opens the row menu, and a click starts the detail
     * screen.
     */
    private View patientCell;
    private Activity record; // the patient's record the last recordRows opened

    @Before
    public void openFirstPatient() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        screen = Robolectric.buildActivity(DynamicMonitoringActivity.class).setup().get();
        final RecyclerView grid = ((PulltoRefreshRecyclerView) screen.findViewById(R.id.recycleview)).getRefreshableView();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // A RecyclerView adds its children only during layout, so every poll measures and
                // lays the grid out at 1080 by 1920, letting getChildCount see tiles once data is
                // bound.
                grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                grid.layout(0, 0, 1080, 1920);
                return screen.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE && grid.getChildCount() > 0;
            }
        });
        patientCell = grid.getChildAt(0).findViewById(R.id.layout_hzgl);
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void opensOnItsTileGridAndAFingersTapOnATileOpensItsPatient() throws Exception {
        WardTestSupport.drawPhone(screen, "dynamic_monitoring");
        assertFalse(screen.findViewById(R.id.listview).isShown()); // 科内 shows the tiles only
        assertFalse(screen.findViewById(R.id.titlelinerLayout).isShown());
        TextView name = patientCell.findViewById(R.id.tv_patientName);
        WardTestSupport.tap(name);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(DynamicMonitoringDedailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(name.getText().toString(), detail.getStringExtra("patientName"));
    }

    @Test
    public void sugarEnteredForAPatientShowsInTheirSugarList() throws Exception {
        List<String> before = recordRows(R.id.rb_surgar_obs, R.id.item_timetype, R.id.item_sugar_value);
        String value = "13.1";
        // Tries 13.1, 13.2 and so on until no row already shows the value after a space, so the
        // new row cannot be an old one. For example, if 13.1 and 13.2 are both present, value ends
        // as 13.3.
        for (int tenth = 2; before.toString().contains(" " + value); tenth++) {
            value = "13." + tenth; // one this patient has no reading of yet
        }
        Dialog add = openAddDialog();
        ((EditText) add.findViewById(R.id.et_blood_sugar)).setText(value);
        ScrollerNumberPicker slots = add.findViewById(R.id.picker);
        // Tapping 40 dp below the picker's middle selects the slot below; density turns dp into
        // pixels, for example 120 pixels at a density of 3.
        tap(slots, slots.getHeight() / 2f + 40 * screen.getResources().getDisplayMetrics().density); // the slot below the current one
        // The expected row is built from the picker's text after the tap, in the same form
        // recordRows gives: time type, a space, then the value.
        String row = slots.getSelectedText() + " " + value;
        save(add);

        // recordRows builds a fresh record screen, so this list comes from a new load after the
        // save.
        List<String> after = recordRows(R.id.rb_surgar_obs, R.id.item_timetype, R.id.item_sugar_value);
        assertTrue(row + " in " + after, after.contains(row));
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pressureEnteredForAPatientShowsInTheirPressureList() throws Exception {
        List<String> before = recordRows(R.id.rb_blood_press, R.id.tv_left, R.id.tv_height, R.id.gang, R.id.tv_low, R.id.tv_sugar_scope);
        String high = "161";
        // Looks for an unused systolic value the same way, trying 161, 162 and so on until no row
        // reads "L <value> / 87 74", the text built from the five views named.
        for (int n = 2; before.contains("L " + high + " / 87 74"); n++) {
            high = "16" + n; // one this patient has no reading of yet
        }
        Dialog add = openAddDialog();
        // fingerTap first asserts that the view lies inside the dialog's window, then taps it.
        fingerTap(add.findViewById(R.id.rb_surgar_yj)); // the 血压 tab shows the arms and the pressure boxes, not the sugar box
        assertTrue(add.findViewById(R.id.rb_left).isShown() && add.findViewById(R.id.ed_high).isShown());
        assertFalse(add.findViewById(R.id.et_blood_sugar).isShown());
        fingerTap(add.findViewById(R.id.rb_left));
        ((EditText) add.findViewById(R.id.ed_high)).setText(high);
        ((EditText) add.findViewById(R.id.ed_low)).setText("87");
        ((EditText) add.findViewById(R.id.ed_heart_rate)).setText("74");
        fingerTap(add.findViewById(R.id.save_btn));
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "添加成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        List<String> after = recordRows(R.id.rb_blood_press, R.id.tv_left, R.id.tv_height, R.id.gang, R.id.tv_low, R.id.tv_sugar_scope);
        assertTrue(high + " in " + after, after.contains("L " + high + " / 87 74"));
        WardTestSupport.drawPhone(record, "patient_pressure_list");
        ListView list = ((PullToRefreshListView) record.findViewById(R.id.sugardatalist_listview)).getRefreshableView();
        // Only laid-out children holding a tv_height view count as reading rows, and each must be
        // at most 480 pixels tall.
        int rows = 0; // each reading a short row, several to the screen
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.tv_height) != null) {
                assertTrue(row.getHeight() + " px a row", row.getHeight() <= 480);
                rows++;
            }
        }
        // At least two rows must be on screen, or all of them when the list holds fewer than two.
        assertTrue(rows + " rows", rows >= Math.min(2, after.size()));
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theFollowUpListSearchedByDischargeDatesKeepsThemForTheNextPageAndOnReturn() throws Exception {
        ActivityController<DynamicMonitoringActivity> opened = Robolectric.buildActivity(DynamicMonitoringActivity.class,
                new Intent().putExtra("type", 3)).setup(); // on its 随访 tab: 周敏, discharged 2026-12-01
        Activity follow = opened.get();
        final PullToRefreshListView pull = follow.findViewById(R.id.listview);
        assertTrue(followUpNames(follow, pull).contains("周敏"));

        // 搜索 for those discharged in the first half of November, and back on the list.
        WardTestSupport.layOutPhone(follow);
        WardTestSupport.tap(follow.findViewById(R.id.cb_search));
        Intent search = shadowOf(follow).getNextStartedActivityForResult().intent;
        // Pausing before receiveResult and resuming after follows the order in which a screen
        // takes back a result; 100 is the result code handed over with the dates.
        opened.pause();
        shadowOf(follow).receiveResult(search, 100, new Intent().putExtra("b_date", "2026-11-01").putExtra("e_date", "2026-11-15")
                .putExtra("doc_name", "").putExtra("pat_name", "").putExtra("zhuyuanhao", "").putExtra("shift", ""));
        opened.resume();
        assertFalse(followUpNames(follow, pull).contains("周敏"));

        // A finger pulls the list up for the next page; then the user opens something and comes back to the list.
        WardTestSupport.layOutPhone(follow);
        long t = SystemClock.uptimeMillis();
        float x = pull.getWidth() / 2f;
        // The drag starts at y 1205 and moves up in 40-pixel steps to 405, each event one
        // millisecond per pixel after the down; it lifts at 405 at 900 ms. An upward pull is
        // expected to start the next-page load.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 1205, 0));
        for (int y = 1165; y >= 405; y -= 40) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 1205 - y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, x, 405, 0));
        // Refreshing with the header hidden tells the pull-up load apart from a pull-down refresh.
        assertTrue("the next page asked for", pull.isRefreshing() && !pull.isHeaderShown());
        assertFalse(followUpNames(follow, pull).contains("周敏"));
        // Pausing and resuming plays leaving the list and coming back, and the name must stay
        // absent, so the search's dates have to survive the resume.
        opened.pause().resume();
        assertFalse("the search's dates kept", followUpNames(follow, pull).contains("周敏"));
    }

    /** The patients' names on the list, once its load has landed. */
    private static List<String> followUpNames(final Activity follow, final PullToRefreshListView pull) throws Exception {
        // Running the main looper once lets a posted load start, so the wait below cannot pass on
        // the state from before it.
        shadowOf(Looper.getMainLooper()).idle(); // the load asked for starts
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return follow.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE && !pull.isRefreshing()
                        && pull.getRefreshableView().getAdapter() != null;
            }
        });
        ListView list = pull.getRefreshableView();
        List<String> names = new ArrayList<>();
        // Each data row between headers and footers is built through getView, and its
        // tv_patientName text is read.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            names.add(text(list.getAdapter().getView(i, null, list), R.id.tv_patientName));
        }
        return names;
    }

    /** A finger's tap on a view of a dialog, once the dialog's window is laid out on the phone's screen: the view lies inside it. */
    private static void fingerTap(View view) {
        // Idling first lets the dialog's window finish laying out, so the position check below
        // sees its measured size.
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = WardTestSupport.middleOf(view);
        View window = view.getRootView();
        // The view's middle must fall inside the window, and the window must be no taller than the
        // phone's 1920 pixels.
        assertTrue(view.isShown() && at[1] < window.getHeight() && window.getHeight() <= 1920 && at[0] < window.getWidth());
        WardTestSupport.tap(view);
    }

    private static void save(Dialog add) throws Exception {
        add.findViewById(R.id.save_btn).performClick();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "添加成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Long-presses the patient and taps 添加体征 in the row menu. */
    private Dialog openAddDialog() {
        // The long press shows a popup whose grid lists the menu items. Every item titled 添加体征 is
        // clicked through its freshly built view, and the dialog this opens is returned as the
        // latest one shown.
        patientCell.performLongClick();
        GridView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.grid);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            TextView item = menu.getAdapter().getView(i, null, menu).findViewById(R.id.tv_outHospital);
            if ("添加体征".equals(item.getText().toString())) {
                item.performClick();
            }
        }
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Opens the record of the patient the tile carries (the tile's own detail screen shows no readings), as the screen's
     * list opens it, on the tab, and reads its list's rows (the texts of the views, space-separated).
     */
    private List<String> recordRows(int tab, int... ids) throws Exception {
        // Clicking the tile starts the detail screen, but only its patient_key extra is used,
        // passed to a PatientInfoActivity built directly.
        patientCell.performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        final Activity info = record = Robolectric.buildActivity(PatientInfoActivity.class,
                new Intent().putExtra("patient_key", detail.getSerializableExtra("patient_key"))).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS); // the record opens on the sugar tab's data list
        info.findViewById(tab).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS); // and the tab tapped settles on its own
        // The list view is checked for null first, because it may not be found yet right after the
        // tab click.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                View pull = info.findViewById(R.id.sugardatalist_listview);
                return pull != null && info.findViewById(R.id.sugardata_progressBar).getVisibility() != View.VISIBLE
                        && ((PullToRefreshListView) pull).getRefreshableView().getAdapter() != null;
            }
        });
        ListView list = ((PullToRefreshListView) info.findViewById(R.id.sugardatalist_listview)).getRefreshableView();
        List<String> rows = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            View item = list.getAdapter().getView(i, null, list);
            // Each row joins the texts of the given ids with single spaces, in the order passed,
            // so ids must hold at least one id; for example, a time type and 13.1 give "<time>
            // 13.1".
            StringBuilder row = new StringBuilder(text(item, ids[0]));
            for (int k = 1; k < ids.length; k++) {
                row.append(' ').append(text(item, ids[k]));
            }
            rows.add(row.toString());
        }
        return rows;
    }

    private static void tap(View view, float y) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same instant and point, 10 pixels in from the left, make a tap
        // at height y in the view's own coordinates.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, y, 0));
    }

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }
}
