package com.selrovia.hospital.activity.controler;

import static com.selrovia.hospital.WardTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;
import com.selrovia.hospital.util.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** A meter quality-control check entered by hand for a strip batch shows as the newest row of the ward's QC list. */
@RunWith(RobolectricTestRunner.class)
public class ControlManageActivityTest {

    @Test
    public void checkEnteredForABatchIsListedWithItsVerdict() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        SharedPreferencesUtils.saveInt(RuntimeEnvironment.getApplication(), "zhikongmoshi", 1); // manual entry allowed
        ActivityController<ControlManageActivity> manage = Robolectric.buildActivity(ControlManageActivity.class).setup();
        final ListView list = ((PullToRefreshListView) manage.get().findViewById(R.id.control_listview)).getRefreshableView();

        manage.get().findViewById(R.id.cb_add).performClick();
        final ControlManageTestPaperActivity batches = Robolectric.buildActivity(ControlManageTestPaperActivity.class,
                shadowOf(manage.get()).getNextStartedActivity()).setup().get();
        final GridView grid = batches.findViewById(R.id.gridview);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter() != null && grid.getAdapter().getCount() > 1;
            }
        });
        assertEquals("TP20261201", text(grid.getAdapter().getView(0, null, grid), R.id.testpaper));
        grid.getAdapter().getView(0, null, grid).performClick();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.zhong) != null;
            }
        });
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.zhong).performClick(); // 中 level
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.save_btn).performClick();

        final ControlSugarActivity form = Robolectric.buildActivity(ControlSugarActivity.class,
                shadowOf(batches).getNextStartedActivity()).setup().get();
        assertEquals("5.6-8.4", ((EditText) form.findViewById(R.id.et_pinguanRange)).getText().toString()); // the batch's 中 range
        String serial = "SN" + System.currentTimeMillis();
        ((EditText) form.findViewById(R.id.et_model)).setText("GM-1");
        ((EditText) form.findViewById(R.id.et_machine_No)).setText(serial);
        form.findViewById(R.id.rbn_pinguanBatchNo_cancel).performClick();
        ((EditText) form.findViewById(R.id.et_pinguanResult)).setText("6.5");
        assertEquals("质控通过", ((EditText) form.findViewById(R.id.et_testResult)).getText().toString());
        form.findViewById(R.id.btn_save).performClick();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return form.isFinishing();
            }
        });
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        manage.pause().resume(); // back on the list, which reloads
        final String row = serial;
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 1
                        && row.equals(text(list.getAdapter().getView(1, null, list), R.id.tv_jqxh));
            }
        });
        View first = list.getAdapter().getView(1, null, list);
        assertEquals("TP20261201 6.5 5.6-8.4 是 中 李护士 内分泌科", text(first, R.id.tv_szph) + " " + text(first, R.id.tv_pgjyjg) + " "
                + text(first, R.id.tv_pgzkfw) + " " + text(first, R.id.tv_sfzk) + " " + text(first, R.id.zkyjb) + " "
                + text(first, R.id.tv_czr) + " " + text(first, R.id.tv_ksname));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
