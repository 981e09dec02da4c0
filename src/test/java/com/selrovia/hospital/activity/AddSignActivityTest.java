/*
 * Drives the temperature chart's vital-signs sheet the way a nurse opens it: a chart for a fixed
 * patient is built, the sign button of one grid cell is clicked, and the Intent that click starts
 * is used to build the sheet. One test types a weight, saves, waits for the sheet to finish, and
 * reopens it to read the weight back. The other lays the sheet out at phone size, checks which
 * rows show a visible 蓝牙 word, and checks what tapping it says when no meter is chosen.
 */
package com.selrovia.hospital.activity;

import static com.selrovia.hospital.WardTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.selrovia.hospital.R;
import com.selrovia.hospital.activity.bluetooth.order.BluetoothDeviceManager;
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
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The vital-signs sheet of the temperature chart lists the signs the hospital's settings show; a weight saved on it is there when it opens again. */
@RunWith(RobolectricTestRunner.class)
public class AddSignActivityTest {

    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    @Test
    public void sheetShowsTheSetSignsAndKeepsASavedWeight() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        // The weight changes from run to run, so a value left by an earlier run cannot satisfy the
        // read-back. For example, a nanoTime ending in 123 gives 123 % 40 = 3, and so "53".
        String weight = String.valueOf(50 + System.nanoTime() % 40);
        final AddSignActivity sheet = openSheet();
        RecyclerView rows = sheet.findViewById(R.id.recyclerview);
        assertEquals(8, rows.getAdapter().getItemCount()); // the seed's "true" flags, less 血压 and 呼吸 (never rows)
        ((EditText) row(rows, "体重(kg) ：").findViewById(R.id.et_sign)).setText(weight);
        sheet.findViewById(R.id.btn_right).performClick(); // 保存
        // The save counts as done once the sheet is finishing, and only then is the second sheet
        // opened to read it back.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return sheet.isFinishing();
            }
        });

        RecyclerView again = openSheet().findViewById(R.id.recyclerview);
        assertEquals(weight, ((EditText) row(again, "体重(kg) ：").findViewById(R.id.et_sign)).getText().toString());
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bluetoothWordShowsOnTheOxygenRowOnlyAndAFingerOnItAsksForAMeter() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        BluetoothDeviceManager.updateDeviceAll("4"); // no meter chosen, whatever an earlier test paired
        AddSignActivity sheet = openSheet();
        View phone = WardTestSupport.layOutPhone(sheet);
        WardTestSupport.drawWindow(phone, "add-sign-bluetooth-word");
        RecyclerView rows = sheet.findViewById(R.id.recyclerview);
        String withWord = "";
        TextView word = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView inRow = WardTestSupport.byText(rows.getChildAt(i), "蓝牙");
            // Where the shape is gone its word is still a shown view, but its box is 0 px wide: nothing of it is on screen.
            if (inRow != null && inRow.getGlobalVisibleRect(new Rect())) {
                withWord += ((TextView) rows.getChildAt(i).findViewById(R.id.tv_name)).getText();
                word = inRow;
            }
        }
        // withWord joins the label of every row that has a visible 蓝牙, so matching a single label
        // means that row shows it and no other row does.
        assertEquals("of " + rows.getChildCount() + " rows", "血氧饱和度 ：", withWord);

        View shape = ((View) word.getParent()).findViewById(R.id.img);
        // The word checked here is the visible one found in the loop; it could be null only if the
        // assertion above had failed.
        assertTrue("the word on its shape", WardTestSupport.lies(word, shape));
        WardTestSupport.tap(word); // no oxygen meter paired
        assertEquals("请配对蓝牙设备可蓝牙传输", ShadowToast.getTextOfLatestToast());
    }

    /** 体温单 of 张伟, row 4 (体征), as the nurse opens it; waits for its rows. */
    private static AddSignActivity openSheet() throws Exception {
        PatientBeanList.PatientBean patient = new PatientBeanList.PatientBean();
        patient.uid = 5001;
        patient.uhid = 7001;
        patient.name = "张伟";
        patient.bednumber = "1";
        AddTemperatureChartActivity chart = Robolectric.buildActivity(AddTemperatureChartActivity.class,
                new Intent().putExtra("PatientBean", patient)).setup().get();
        GridView grid = chart.findViewById(R.id.grid);
        grid.getAdapter().getView(4, null, grid).findViewById(R.id.btn_sign).performClick();
        // Robolectric records the Intent a click starts instead of launching it, so the sheet is
        // built from that recorded Intent.
        final AddSignActivity sheet = Robolectric.buildActivity(AddSignActivity.class, shadowOf(chart).getNextStartedActivity()).setup().get();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((RecyclerView) sheet.findViewById(R.id.recyclerview)).getAdapter() != null;
            }
        });
        return sheet;
    }

    private static View row(RecyclerView rows, String label) {
        // RecyclerView creates its child rows only during layout, so the list is measured and laid
        // out at a fixed 1080 by 4000 px before its children are searched.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 4000);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (label.equals(((TextView) rows.getChildAt(i).findViewById(R.id.tv_name)).getText().toString())) {
                return rows.getChildAt(i);
            }
        }
        // Failing with the label names the row that was not found, rather than leaving a null
        // pointer to fail later.
        throw new AssertionError("no row " + label);
    }
}
