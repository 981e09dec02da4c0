/*
 * By finger taps on a 1080x1920 xxhdpi layout, the test enters a quality-control check by hand for
 * a test-strip batch and checks that it appears as the newest row of the ward's QC list. The flow
 * goes from the list to the batch grid, then a level dialog, then the entry form. Each next screen
 * is built from the intent the previous tap started. After the form saves and finishes, pausing
 * and resuming the list reloads it. The first data row must then carry the batch, result, range,
 * verdict, level, operator and ward, and each value must have its label. The second test taps the
 * 蓝牙测量质控 text with no meter selected and expects a toast and the device setup screen. The helpers
 * oneLine, wordBefore and text read layout positions, label siblings and text.
 */
package com.selrovia.hospital.activity.controler;

import static com.selrovia.hospital.WardTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.activity.bluetooth.order.BluetoothDeviceManager;
import com.selrovia.hospital.WardTestSupport;
import com.selrovia.hospital.activity.bluetooth.DeviceScanActivity;
import com.selrovia.hospital.util.SharedPreferencesUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * A meter quality-control check entered by hand, by finger on a 1080x1920 phone, for a strip batch shows as the newest row
 * of the ward's QC list; the form says what each row of choices answers and each box takes, the list says what each value is.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ControlManageActivityTest {

    /**
     * The shared rule from WardTestSupport that handles the screens these tests build.
     */
    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    @Test
    public void checkEnteredForABatchIsListedWithItsVerdict() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        SharedPreferencesUtils.saveInt(RuntimeEnvironment.getApplication(), "zhikongmoshi", 1); // manual entry allowed
        // The controller is kept so the list screen can be paused and resumed later to make it
        // reload.
        ActivityController<ControlManageActivity> manage = Robolectric.buildActivity(ControlManageActivity.class).setup();
        final ListView list = ((PullToRefreshListView) manage.get().findViewById(R.id.control_listview)).getRefreshableView();
        WardTestSupport.drawPhone(manage.get(), "control-manage-before");
        // The menu, title and photo must share one line, from left to right.
        oneLine(manage.get().findViewById(R.id.rl_menu), manage.get().findViewById(R.id.tv_top_title), manage.get().findViewById(R.id.iv_photo));

        WardTestSupport.tap(manage.get().findViewById(R.id.cb_add)); // 添加
        // The batch grid is built from the intent that the 添加 tap started.
        final ControlManageTestPaperActivity batches = Robolectric.buildActivity(ControlManageTestPaperActivity.class,
                shadowOf(manage.get()).getNextStartedActivity()).setup().get();
        final GridView grid = batches.findViewById(R.id.gridview);
        // The wait needs more than one cell because the side-by-side check below reads cells 0 and
        // 1.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter() != null && grid.getAdapter().getCount() > 1;
            }
        });
        WardTestSupport.drawPhone(batches, "control-batches");
        assertEquals("试纸批号", ((EditText) batches.findViewById(R.id.et_doc_name)).getHint().toString());
        assertEquals("TP20261201", text(grid.getChildAt(0), R.id.testpaper));
        oneLine(grid.getChildAt(0), grid.getChildAt(1)); // batches side by side
        WardTestSupport.tap(grid.getChildAt(0));
        // The wait is for the level dialog in particular, found by its zhong view, and not for any
        // dialog.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.zhong) != null;
            }
        });
        AlertDialog level = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog window is laid out so that its buttons have positions the finger taps can
        // hit.
        WardTestSupport.layOutWindow(level.getWindow().getDecorView());
        WardTestSupport.tap(level.findViewById(R.id.zhong)); // 中 level
        WardTestSupport.tap(level.findViewById(R.id.save_btn));

        final ControlSugarActivity form = Robolectric.buildActivity(ControlSugarActivity.class,
                shadowOf(batches).getNextStartedActivity()).setup().get();
        WardTestSupport.drawPhone(form, "control-form");
        // Choosing the 中 level in the dialog fills the batch's range for that level into the form.
        assertEquals("5.6-8.4", ((EditText) form.findViewById(R.id.et_pinguanRange)).getText().toString()); // the batch's 中 range
        assertEquals("质控液是否过期 试纸是否过期 是否在控 质控水平", wordBefore(form, R.id.rg_pinguanBatchNo) + " " + wordBefore(form, R.id.rg_jianceBatchNo)
                + " " + wordBefore(form, R.id.rg_zaiKong) + " " + wordBefore(form, R.id.rg_zkLevel));
        // Each of the six input boxes must carry a non-empty hint.
        for (int box : new int[] {R.id.et_model, R.id.et_machine_No, R.id.et_shizhiBatchNo, R.id.et_pinguanResult, R.id.et_pinguanRange, R.id.et_testResult}) {
            assertTrue("a hint says what the box takes", ((EditText) form.findViewById(box)).getHint().length() > 0);
        }
        // The serial comes from the current time, so it is unique enough that this run's row can
        // be found in the list.
        String serial = "SN" + System.currentTimeMillis();
        ((EditText) form.findViewById(R.id.et_model)).setText("GM-1");
        ((EditText) form.findViewById(R.id.et_machine_No)).setText(serial);
        WardTestSupport.tap(form.findViewById(R.id.rbn_pinguanBatchNo_cancel)); // 质控液 未过期
        ((EditText) form.findViewById(R.id.et_pinguanResult)).setText("6.5");
        // The result 6.5 lies within 5.6 to 8.4, so the form fills in 质控通过 by itself.
        assertEquals("质控通过", ((EditText) form.findViewById(R.id.et_testResult)).getText().toString());
        WardTestSupport.drawPhone(form, "control-form-filled");
        int[] save = WardTestSupport.middleOf(form.findViewById(R.id.btn_save));
        // The save button's centre must be above 1920, on screen without scrolling.
        assertTrue("保存 at y=" + save[1], save[1] < 1920);
        WardTestSupport.tap(form.findViewById(R.id.btn_save));
        // Saving runs asynchronously, so the test waits until the form finishes before reading its
        // toast.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return form.isFinishing();
            }
        });
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        // Pausing and resuming the list screen makes it load the QC list again.
        manage.pause().resume(); // back on the list, which reloads
        final String row = serial;
        // Position 0 is taken to be the list's header, so position 1 is the newest row. The wait
        // ends once that row shows this run's serial.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 1
                        && row.equals(text(list.getAdapter().getView(1, null, list), R.id.tv_jqxh));
            }
        });
        View first = list.getAdapter().getView(1, null, list);
        // 李护士 and 内分泌科 are the operator and ward of the nurse1 login, and 是 is the 在控 verdict for
        // the passed result.
        assertEquals("TP20261201 6.5 5.6-8.4 是 中 李护士 内分泌科", text(first, R.id.tv_szph) + " " + text(first, R.id.tv_pgjyjg) + " "
                + text(first, R.id.tv_pgzkfw) + " " + text(first, R.id.tv_sfzk) + " " + text(first, R.id.zkyjb) + " "
                + text(first, R.id.tv_czr) + " " + text(first, R.id.tv_ksname));
        WardTestSupport.drawPhone(manage.get(), "control-manage");
        int rows = 0;
        // Only children that have tv_jqxh are data rows, so the header and footer views are
        // skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child.findViewById(R.id.tv_jqxh) != null) {
                assertTrue("row " + child.getHeight() + " px", child.getHeight() <= 480);
                // A row counts as on screen when its centre lies above the 1920 px bottom edge.
                rows += WardTestSupport.middleOf(child)[1] < 1920 ? 1 : 0;
                if (row.equals(text(child, R.id.tv_jqxh))) {
                    assertEquals("机器编号: 试纸批号: 质控结果: 范围: 在控: 质控水平: 操作人: 科室:", wordBefore(child, R.id.tv_jqxh) + " "
                            + wordBefore(child, R.id.tv_szph) + " " + wordBefore(child, R.id.tv_pgjyjg) + " " + wordBefore(child, R.id.tv_pgzkfw)
                            + " " + wordBefore(child, R.id.tv_sfzk) + " " + wordBefore(child, R.id.zkyjb) + " " + wordBefore(child, R.id.tv_czr)
                            + " " + wordBefore(child, R.id.tv_ksname));
                }
            }
        }
        // At least three rows must be on screen, or all of them when there are fewer. For example,
        // with one data row besides the header, min(3, 1) = 1.
        assertTrue(rows + " rows on screen", rows >= Math.min(3, list.getAdapter().getCount() - 1));
    }

    @Test
    public void fingerOnTheWordBluetoothMeasureGoesToDeviceSetupWithNoMeterPaired() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        BluetoothDeviceManager.updateDeviceAll("1"); // no meter chosen, whatever an earlier test paired
        ControlSugarActivity form = Robolectric.buildActivity(ControlSugarActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.et_pinguanRange)).setText("4.0-6.0");
        View phone = WardTestSupport.layOutPhone(form);
        TextView word = WardTestSupport.byText(phone, "蓝牙测量质控");
        assertNotNull("蓝牙测量质控 shown", word);
        WardTestSupport.drawWindow(phone, "control-form-bluetooth-word");
        View shape = form.findViewById(R.id.bluetooth_btn);
        // The text must lie over the button's shape, so a finger on the words lands on the button.
        assertTrue("the word on its shape", WardTestSupport.lies(word, shape));

        WardTestSupport.tap(word); // the range parses and no meter is paired: off to pair one
        assertEquals("请对蓝牙设备进行设置", ShadowToast.getTextOfLatestToast());
        // The started intent must name the device scan screen, so that the nurse can pair a meter.
        assertEquals(DeviceScanActivity.class.getName(),
                shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }

    /** The views stand side by side on one line, left to right. */
    private static void oneLine(View... views) {
        // Views are compared in pairs, each with the one before it: centres within 60 px
        // vertically and strictly increasing x. With fewer than two views nothing is checked.
        for (int i = 1; i < views.length; i++) {
            int[] a = WardTestSupport.middleOf(views[i - 1]);
            int[] b = WardTestSupport.middleOf(views[i]);
            assertTrue("y " + a[1] + " and " + b[1] + ", x " + a[0] + " and " + b[0], Math.abs(a[1] - b[1]) < 60 && a[0] < b[0]);
        }
    }

    /** The word standing just before the view in its line. */
    private static String wordBefore(Object in, int id) {
        // A View or an Activity is accepted. Anything else is cast to Activity and throws
        // ClassCastException.
        View view = in instanceof View ? ((View) in).findViewById(id) : ((android.app.Activity) in).findViewById(id);
        // As in the other QC test, the label is the previous sibling in the same parent.
        ViewGroup line = (ViewGroup) view.getParent();
        return ((TextView) line.getChildAt(line.indexOfChild(view) - 1)).getText().toString();
    }

    private static String text(View parent, int id) {
        // This throws if the id is missing from the parent or is not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
