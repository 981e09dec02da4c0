package com.selrovia.hospital.activity;

import static com.selrovia.hospital.WardTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;
import com.selrovia.hospital.bean.PatientBeanList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Vital signs saved at once on the quick-entry screen: the breathing rate comes back in the patient's chart. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TiZhengPiLiangLURuActivityTest {

    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    @Test
    public void quickEntrySavesEveryItemAndTheBreathingRateShowsInTheChart() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        PatientBeanList.PatientBean patient = new PatientBeanList.PatientBean();
        patient.uid = 5001;
        patient.uhid = 7001;
        patient.ksid = "11";
        patient.hospitalid = "1";
        patient.name = "张伟";
        patient.sex = "1";
        patient.bednumber = "1";
        String breath = "12";
        for (int rate = 13; breathingRecords(patient).contains("    " + breath + " 次/分"); rate++) {
            breath = String.valueOf(rate); // one the chart does not show yet
        }

        final TiZhengPiLiangLURuActivity entry = Robolectric.buildActivity(TiZhengPiLiangLURuActivity.class,
                new Intent().putExtra("patient", patient)).setup().get();
        entry.findViewById(R.id.rb_left).performClick();
        type(entry, R.id.et_xueya_gaoya, "126");
        type(entry, R.id.et_xueya_diya, "78");
        type(entry, R.id.et_xueya_xinlv, "72");
        type(entry, R.id.et_tiwen, "36.6");
        type(entry, R.id.et_xueyang, "97");
        type(entry, R.id.et_mailv, "73");
        type(entry, R.id.et_huxi, breath);
        WardTestSupport.drawPhone(entry, "piliangluru");
        View decor = entry.getWindow().getDecorView();
        // 保存 sends 血压, 体温, 血氧, 呼吸 only, so the screen offers no sugar box, 时段 wheel or 描述 spinner
        assertTrue(WardTestSupport.byHint(decor, "呼吸").isShown());
        assertFalse(WardTestSupport.byHint(decor, "血糖值").isShown());
        assertFalse(entry.findViewById(R.id.picker).isShown());
        assertFalse(entry.findViewById(R.id.et_description).isShown());
        WardTestSupport.tap(entry.findViewById(R.id.btn_right)); // 保存, by finger
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return entry.isFinishing();
            }
        });
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        List<String> records = breathingRecords(patient);
        assertTrue(breath + " in " + records, records.contains("    " + breath + " 次/分"));
    }

    /** The 呼吸 dialog of the patient's temperature chart, with the records it lists. */
    private static List<String> breathingRecords(PatientBeanList.PatientBean patient) throws Exception {
        AddTemperatureChartActivity chart = Robolectric.buildActivity(AddTemperatureChartActivity.class,
                new Intent().putExtra("PatientBean", patient)).setup().get();
        GridView grid = chart.findViewById(R.id.grid);
        grid.getAdapter().getView(2, null, grid).findViewById(R.id.btn_sign).performClick(); // 呼吸
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        final ListView list = dialog.findViewById(R.id.listView);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        List<String> records = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            records.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_record_value)).getText().toString());
        }
        dialog.dismiss();
        chart.finish();
        return records;
    }

    private static void type(TiZhengPiLiangLURuActivity entry, int id, String text) {
        ((EditText) entry.findViewById(id)).setText(text);
    }
}
