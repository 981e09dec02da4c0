/*
 * Opens 个人中心 as a nurse on an xxhdpi phone, brings the 床号排序 row into view if a ScrollView holds
 * it, and taps it to open the dialog. All three of the dialog's text boxes must carry hints. The
 * test then picks 自定义, fills two of the boxes, taps 保存, and reads back the order that LocalUtils
 * stored for the activity.
 */
package com.selrovia.hospital.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.ScrollView;

import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;
import com.selrovia.hospital.bean.ChuangHaoPaiXu;
import com.selrovia.hospital.util.LocalUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.TimeUnit;

/** 个人中心's 床号排序 dialog: each box says what it takes, and a finger picks 自定义 and saves the order with its words. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BedOrderDialogTest {

    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    @Test
    public void aFingerSavesACustomBedOrder() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        CenterActivity center = Robolectric.buildActivity(CenterActivity.class).setup().get();
        // Lets main-looper work queued during setup run for 200 ms of simulated time before the
        // screen is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        View paixu = center.findViewById(R.id.rl_paixu);
        WardTestSupport.drawPhone(center, "bed_order");
        ViewParent parent = paixu.getParent();
        // Walks up the parents to the nearest ScrollView. parent ends up null when there is none,
        // and then no scroll is done.
        while (parent != null && !(parent instanceof ScrollView)) {
            parent = parent.getParent();
        }
        if (parent != null) { // a finger's swipe brings 床号排序 up
            int[] at = new int[2];
            // The scroll below brings the row up to about y=900 and leaves a row that is already
            // higher alone. For example, at[1]=1500 scrolls by 600, but at[1]=700 scrolls by 0.
            paixu.getLocationInWindow(at);
            ((ScrollView) parent).scrollBy(0, Math.max(0, at[1] - 900));
            WardTestSupport.drawPhone(center, "bed_order");
        }
        WardTestSupport.tap(paixu);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog != null && dialog.isShowing());
        // The dialog's window root, once laid out, gives the height that 保存 must fit inside below.
        View root = WardTestSupport.layOutWindow(dialog.findViewById(R.id.str1));
        for (int id : new int[] {R.id.str1, R.id.str2, R.id.str3}) {
            CharSequence hint = ((EditText) dialog.findViewById(id)).getHint();
            assertTrue(center.getResources().getResourceEntryName(id) + " says what it takes", hint != null && hint.length() > 0);
        }
        WardTestSupport.tap(dialog.findViewById(R.id.jizhi_dk)); // 自定义
        ((EditText) dialog.findViewById(R.id.str1)).setText("加");
        ((EditText) dialog.findViewById(R.id.str3)).setText("-");
        View save = dialog.findViewById(R.id.save_btn);
        int[] at = new int[2];
        save.getLocationInWindow(at);
        assertTrue("保存 inside the dialog", save.getHeight() > 0 && at[1] + save.getHeight() <= root.getHeight());
        WardTestSupport.tap(save);

        ChuangHaoPaiXu order = LocalUtils.getChuangHaoPaiXuObj(center);
        // Expects type 1 after 自定义, plus the two typed words. str2 was left empty and is not part
        // of the check.
        assertEquals("1 加 -", order.getType() + " " + order.getStr1() + " " + order.getStr3());
        assertTrue(!dialog.isShowing());
    }
}
