/*
 * Robolectric tests of the 个人中心 settings for sugar limits and sugar deletion. The first test saves
 * the on choice with two limits, checks the row's state text, reopens the dialog to see the saved
 * choice and high limit, then saves off. The second test draws at xxhdpi and scrolls the 血糖删除控制
 * row onto the screen. It taps the row, gives the password and saves, which reveals the switch. It
 * then flips the switch, saves, checks that the new value is stored in shared preferences, and
 * checks the labels beside the two limit boxes. Every dialog is read back as the latest shown
 * dialog.
 */
package com.selrovia.hospital.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowDialog;

import com.selrovia.hospital.util.SharedPreferencesUtils;

/** 个人中心 → 血糖极值: the on/off choice and the limits saved in the dialog show on the row and come back in the dialog. */
@RunWith(RobolectricTestRunner.class)
public class CenterSugarExtremesTest {

    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    @Test
    public void sugarExtremesTurnOnAndOff() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        CenterActivity center = Robolectric.buildActivity(CenterActivity.class).setup().get();
        TextView state = center.findViewById(R.id.tv_jzsd);

        Dialog dialog = open(center);
        // Chooses on before the limits are typed and saved.
        dialog.findViewById(R.id.jizhi_dk).performClick();
        ((EditText) dialog.findViewById(R.id.jizhi_gao)).setText("16.7");
        ((EditText) dialog.findViewById(R.id.jizhi_xiao)).setText("3.9");
        dialog.findViewById(R.id.save_btn).performClick();
        assertEquals("打开", state.getText().toString());

        // open returns the newest dialog, so this is a fresh dialog filled from the saved values,
        // not the one used above.
        dialog = open(center); // opens on what was saved
        assertTrue(((RadioButton) dialog.findViewById(R.id.jizhi_dk)).isChecked());
        assertEquals("16.7", ((EditText) dialog.findViewById(R.id.jizhi_gao)).getText().toString());
        // Chooses off; the limit boxes are left as they were.
        dialog.findViewById(R.id.jizhi_gb).performClick();
        dialog.findViewById(R.id.save_btn).performClick();
        assertEquals("关闭", state.getText().toString());
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sugarDeletionSwitchShowsBehindThePasswordAndAFingerSavesIt() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        CenterActivity center = Robolectric.buildActivity(CenterActivity.class).setup().get();
        WardTestSupport.drawPhone(center, "center");

        View row = center.findViewById(R.id.layout_xtsckz); // 血糖删除控制
        onScreen(center, row);
        WardTestSupport.tap(row);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText password = (EditText) dialog.findViewById(R.id.edittextview);
        assertEquals("请输入密码", password.getHint().toString());
        // Before the password is given, the switch row is gone, not just hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.layout_xtsckz).getVisibility()); // the switch waits for the password
        password.setText("hyxb");
        WardTestSupport.tap(dialog.findViewById(R.id.save_btn));

        // Running the main looper lets the window lay out the switch it just showed, so the switch
        // has a height.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); // the window lays the shown switch out
        Switch deletion = (Switch) dialog.findViewById(R.id.switch_xtsckz);
        WardTestSupport.drawWindow(dialog.getWindow().getDecorView(), "center_sugar_deletion");
        assertTrue(deletion.getHeight() + " px the switch", deletion.isShown() && deletion.getHeight() > 0);
        // Read from the switch as the dialog set it, which is the stored value or the dialog's
        // default.
        boolean before = deletion.isChecked(); // as stored
        WardTestSupport.tap(deletion);
        assertEquals(!before, deletion.isChecked());
        WardTestSupport.tap(dialog.findViewById(R.id.save_btn));
        // The default passed is the old value, so a key that was never written would return the
        // old value and fail; the test passes only if the flipped value was stored.
        assertEquals(!before, SharedPreferencesUtils.getBoolean(center, "XueTangShanChu", before)); // what the switch now shows is stored

        Dialog limits = open(center); // 血糖极值: each limit box stands behind its word
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        WardTestSupport.drawWindow(limits.getWindow().getDecorView(), "center_sugar_limits");
        // The label is the first child of the box's parent row.
        assertEquals("血糖极值高值", ((TextView) ((android.view.ViewGroup) limits.findViewById(R.id.jizhi_gao).getParent()).getChildAt(0)).getText().toString());
        assertEquals("血糖极值低值", ((TextView) ((android.view.ViewGroup) limits.findViewById(R.id.jizhi_xiao).getParent()).getChildAt(0)).getText().toString());
    }

    /** Scrolls the settings list as a finger would, so the row stands on the 1920 px screen. */
    private static void onScreen(CenterActivity center, View row) throws Exception {
        // Walks up from the row; for each ScrollView ancestor it scrolls by the row's middle minus
        // 1500 px. A middle at 2300 scrolls by 800, which puts it near 1500. A middle above 1500
        // gives a negative difference, so max leaves the view where it is.
        for (View v = row; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.getParent() instanceof ScrollView) {
                int[] at = WardTestSupport.middleOf(row);
                ((ScrollView) v.getParent()).scrollBy(0, Math.max(0, at[1] - 1500));
            }
        }
        WardTestSupport.drawPhone(center, "center_scrolled");
    }

    /** Taps the 血糖极值 row and gives back its dialog. */
    private static Dialog open(CenterActivity center) {
        // performClick runs the row's handler without hit testing; the newest dialog is then the
        // one it showed.
        center.findViewById(R.id.rl_jizhisheding).performClick();
        return ShadowDialog.getLatestDialog();
    }
}
