package com.selrovia.hospital.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** 个人中心 → 血糖极值: the on/off choice and the limits saved in the dialog show on the row and come back in the dialog. */
@RunWith(RobolectricTestRunner.class)
public class CenterSugarExtremesTest {

    @Test
    public void sugarExtremesTurnOnAndOff() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        CenterActivity center = Robolectric.buildActivity(CenterActivity.class).setup().get();
        TextView state = center.findViewById(R.id.tv_jzsd);

        Dialog dialog = open(center);
        dialog.findViewById(R.id.jizhi_dk).performClick();
        ((EditText) dialog.findViewById(R.id.jizhi_gao)).setText("16.7");
        ((EditText) dialog.findViewById(R.id.jizhi_xiao)).setText("3.9");
        dialog.findViewById(R.id.save_btn).performClick();
        assertEquals("打开", state.getText().toString());

        dialog = open(center); // opens on what was saved
        assertTrue(((RadioButton) dialog.findViewById(R.id.jizhi_dk)).isChecked());
        assertEquals("16.7", ((EditText) dialog.findViewById(R.id.jizhi_gao)).getText().toString());
        dialog.findViewById(R.id.jizhi_gb).performClick();
        dialog.findViewById(R.id.save_btn).performClick();
        assertEquals("关闭", state.getText().toString());
    }

    /** Taps the 血糖极值 row and gives back its dialog. */
    private static Dialog open(CenterActivity center) {
        center.findViewById(R.id.rl_jizhisheding).performClick();
        return ShadowDialog.getLatestDialog();
    }
}
