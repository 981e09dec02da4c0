/*
 * Two Robolectric tests drive the ward's insulin pump list and a patient's pump plan for 张伟
 * against loaded data. Each waits for the patient's row, picks a value different from the one
 * shown so a change is visible, and opens the plan by clicking the row and building the started
 * activity from the captured intent. It then edits a field through its dialog and saves. It waits
 * for the plan to finish, pauses and resumes the list so it reloads, and polls until the row shows
 * the new value. The first test also feeds a made-up day of device readings back as an activity
 * result. The second also checks row sizes and which dialog boxes show.
 */
package com.selrovia.hospital.activity;

import static com.selrovia.hospital.WardTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;
import com.selrovia.hospital.bean.JiChuLv;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * A pump day read from the device (its hourly rates averaged into three-hour segments) and a basal rate set on a
 * patient's pump plan show in that patient's row of the ward's pump list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InsulinPumpActivityTest {

    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    @Test
    public void basalRateSavedInThePlanShowsInTheWardList() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        // The controller is kept so the list can be paused and resumed after the plan saves.
        ActivityController<InsulinPumpActivity> pumps = Robolectric.buildActivity(InsulinPumpActivity.class).setup();
        final ListView list = ((PullToRefreshListView) pumps.get().findViewById(R.id.listview)).getRefreshableView();
        int row = rowOf(list, "张伟");
        // Writes 1.3 if the first segment already shows 1.2, and 1.2 otherwise, so the saved value
        // always differs from the shown one.
        String rate = text(list, row, R.id.basalrate1).equals("0时-3时/1.2u") ? "1.3" : "1.2";

        // Clicks a freshly built row view, with the position also used as the item id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        final InsulinPumpActivity screen = pumps.get();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(screen).peekNextStartedActivity() != null;
            }
        });
        // peekNextStartedActivity in the wait leaves the intent queued; getNextStartedActivity
        // consumes it here to build the plan screen.
        final InsulinPumpDetailsActivity plan = Robolectric.buildActivity(InsulinPumpDetailsActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        TextView save = plan.findViewById(R.id.btn_right);
        // In view mode the right button reads 编辑; clicking it switches to edit mode, where the
        // same button saves.
        if (save.getText().toString().equals("编辑")) {
            save.performClick();
        }
        WardTestSupport.drawPhone(plan, "pump-plan");
        // The device button's grandparent is scrolled by its own height, enough to bring the
        // bottom of the page into view.
        View page = (View) plan.findViewById(R.id.ydsb_ble).getParent().getParent();
        page.scrollTo(0, page.getHeight()); // scrolled down to the device button
        WardTestSupport.drawPhone(plan, "pump-plan-bottom");
        WardTestSupport.tap(plan.findViewById(R.id.ydsb_ble));
        ArrayList<JiChuLv> day = new ArrayList<>();
        // Makes 24 hourly rates named "0时" to "23时": 0.9 for hours 0 to 5 and 1.8 from hour 6. The
        // 3 to 6 segment therefore averages 0.9 and the 6 to 9 segment 1.8.
        for (int h = 0; h < 24; h++) {
            day.add(new JiChuLv(h + "时", h < 6 ? "0.9" : "1.8"));
        }
        // The reading screen was started for a result; the list comes back under request code 1011
        // in the "list" extra.
        Intent reading = shadowOf(plan).getNextStartedActivityForResult().intent;
        shadowOf(plan).receiveResult(reading, 1011, new Intent().putExtra("list", day));
        WardTestSupport.drawPhone(plan, "pump-plan-day");
        assertEquals("3时-6时/0.9u 6时-9时/1.8u", ((TextView) plan.findViewById(R.id.basalrate2)).getText() + " "
                + ((TextView) plan.findViewById(R.id.basalrate3)).getText());
        // The reading screen's 选择设备 lists the devices; a finger on the list's 返回 closes it.
        Activity reader = Robolectric.buildActivity(Class.forName(reading.getComponent().getClassName()).asSubclass(Activity.class), reading).setup().get();
        WardTestSupport.tap(reader.findViewById(R.id.bt_use));
        AlertDialog devices = ShadowAlertDialog.getLatestAlertDialog();
        TextView back = WardTestSupport.byText(WardTestSupport.layOutDialog(devices), "返回");
        WardTestSupport.drawDialog(devices, "pump-device-list");
        assertTrue("返回 on the list's back shape", WardTestSupport.lies(back, devices.findViewById(R.id.ibtn_back)));
        WardTestSupport.tap(back);
        assertTrue("the list closed", !devices.isShowing());
        // Opens the segment dialog: edit1 and edit2 take the start and end hours 0 and 3, and
        // edit3 the rate.
        plan.findViewById(R.id.basalrate1).performClick();
        AlertDialog segment = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) segment.findViewById(R.id.edit1)).setText("0");
        ((EditText) segment.findViewById(R.id.edit2)).setText("3");
        ((EditText) segment.findViewById(R.id.edit3)).setText(rate);
        segment.findViewById(R.id.save_btn).performClick();
        save.performClick(); // 保存
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return plan.isFinishing();
            }
        });
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        // The list and its adapter are reused, and rowOf searches again because the row's position
        // may change after the reload.
        pumps.pause().resume(); // back on the list, which reloads
        final String shown = "0时-3时/" + rate + "u";
        idleUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return shown.equals(text(list, rowOf(list, "张伟"), R.id.basalrate1));
            }
        });
        int saved = rowOf(list, "张伟");
        // The device-derived segments must also survive the save and the reload.
        assertEquals("3时-6时/0.9u 6时-9时/1.8u", text(list, saved, R.id.basalrate2) + " " + text(list, saved, R.id.basalrate3));
    }

    @Test
    public void fingerSetsTheLunchBolusInItsOwnBoxAndTheWardListShowsIt() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        ActivityController<InsulinPumpActivity> pumps = Robolectric.buildActivity(InsulinPumpActivity.class).setup();
        final InsulinPumpActivity screen = pumps.get();
        final ListView list = ((PullToRefreshListView) screen.findViewById(R.id.listview)).getRefreshableView();
        int row = rowOf(list, "张伟");
        // Toggles the lunch dose between 8 and 9, so the saved value always differs from the shown
        // one.
        final String dose = text(list, row, R.id.zhong).equals("9") ? "8" : "9";
        WardTestSupport.drawPhone(screen, "pump-list");
        assertOneLine(screen.findViewById(R.id.rl_menu), screen.findViewById(R.id.tv_top_title), screen.findViewById(R.id.iv_photo));
        View shown = null;
        int onScreen = 0;
        // Only children holding a zhong view count as patient rows, so header views are skipped.
        // Each row must be at most 480 px tall, and rows whose middle is above 1920 are counted.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child.findViewById(R.id.zhong) != null) {
                assertTrue("row " + i + " is " + child.getHeight() + " px", child.getHeight() <= 480);
                onScreen += WardTestSupport.middleOf(child)[1] < 1920 ? 1 : 0;
                if ("张伟".equals(((TextView) child.findViewById(R.id.name)).getText().toString())) {
                    shown = child;
                }
            }
        }
        // At least three rows must be on screen, or every data row when there are fewer than
        // three.
        assertTrue(onScreen + " rows on screen", onScreen >= Math.min(3, list.getAdapter().getCount() - list.getHeaderViewsCount()));
        WardTestSupport.tap(shown);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(screen).peekNextStartedActivity() != null;
            }
        });
        final InsulinPumpDetailsActivity plan = Robolectric.buildActivity(InsulinPumpDetailsActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        WardTestSupport.drawPhone(plan, "pump-plan-open");
        TextView save = plan.findViewById(R.id.btn_right);
        if (save.getText().toString().equals("编辑")) {
            WardTestSupport.tap(save);
        }
        assertEquals("保存", save.getText().toString());
        // Each field's label is the sibling just before it in its line.
        assertEquals("早: 中: 晚: a 时间: 值: c 时间: 值:", wordBefore(plan, R.id.highdosebeforemeal_zao) + " " + wordBefore(plan, R.id.highdosebeforemeal_zhong)
                + " " + wordBefore(plan, R.id.highdosebeforemeal_wan) + " " + wordBefore(plan, R.id.a_shijian) + " " + wordBefore(plan, R.id.a_zhi)
                + " " + wordBefore(plan, R.id.c_shijian) + " " + wordBefore(plan, R.id.c_zhi));

        TextView lunch = plan.findViewById(R.id.highdosebeforemeal_zhong);
        WardTestSupport.tap(lunch);
        AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog window is laid out so isShown and the search below reflect real visibility.
        View window = WardTestSupport.layOutWindow(box.getWindow().getDecorView());
        assertEquals("餐前大剂量-中", ((TextView) box.findViewById(R.id.biaoti)).getText().toString());
        // The time and segment inputs share this dialog; for a dose field only edittextview may
        // show.
        EditText first = firstShownBox(window);
        assertEquals("the one box shown is the field's own", R.id.edittextview, first.getId());
        for (int hidden : new int[] {R.id.edit1, R.id.edit2, R.id.edit3, R.id.shi, R.id.fen}) {
            assertTrue(!box.findViewById(hidden).isShown());
        }
        first.setText(dose);
        WardTestSupport.tap(box.findViewById(R.id.save_btn));
        // The field takes the value as soon as the dialog saves, before the plan itself is saved.
        assertEquals(dose, lunch.getText().toString());
        WardTestSupport.drawPhone(plan, "pump-plan-lunch");

        WardTestSupport.tap(save); // 保存
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return plan.isFinishing();
            }
        });
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        pumps.pause().resume(); // back on the list, which reloads
        idleUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return dose.equals(text(list, rowOf(list, "张伟"), R.id.zhong));
            }
        });
    }

    /** The views stand side by side on one line, left to right. */
    private static void assertOneLine(View... views) {
        // Allows 60 px between neighbouring middles vertically and requires x to rise strictly;
        // fewer than two views pass unchecked.
        for (int i = 1; i < views.length; i++) {
            int[] a = WardTestSupport.middleOf(views[i - 1]);
            int[] b = WardTestSupport.middleOf(views[i]);
            assertTrue("y " + a[1] + " and " + b[1] + ", x " + a[0] + " and " + b[0], Math.abs(a[1] - b[1]) < 60 && a[0] < b[0]);
        }
    }

    /** The word standing just before the field in its line. */
    private static String wordBefore(android.app.Activity screen, int id) {
        View view = screen.findViewById(id);
        ViewGroup line = (ViewGroup) view.getParent();
        // Relies on the label being the field's previous sibling and a TextView.
        return ((TextView) line.getChildAt(line.indexOfChild(view) - 1)).getText().toString();
    }

    /** The first EditText a finger sees in the window, top to bottom. */
    private static EditText firstShownBox(View view) {
        // Searches depth-first in child order, so top to bottom means view order, not screen
        // coordinates; returns null if no shown EditText exists.
        if (view instanceof EditText && view.isShown()) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = firstShownBox(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list position of the patient's row, once the list has loaded. */
    private static int rowOf(final ListView list, final String name) throws Exception {
        final int[] found = {-1};
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Starts after the header views, and treats a null adapter as not loaded yet; the
                // first row whose name matches ends the wait.
                for (int i = list.getHeaderViewsCount(); list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                    if (name.equals(text(list, i, R.id.name))) {
                        found[0] = i;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    private static String text(ListView list, int position, int id) {
        // A null convertView makes the adapter build a new row, so positions that are off screen
        // can be read too.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
