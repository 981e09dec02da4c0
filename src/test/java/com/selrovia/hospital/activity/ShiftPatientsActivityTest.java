/*
 * Opens the 转移患者 screen for a patient passed in the Intent and waits for the ward's doctor list to
 * load. It then lays the screen out as a phone and checks the title row, the title text, and the
 * label and value texts. A finger tap on the first doctor must put that doctor's name in the
 * chosen-doctor field, and after a redraw 保存 must still end above y 1920. label reads the TextView
 * just before a field, so each value is checked together with its caption.
 */
package com.selrovia.hospital.activity;

import static com.selrovia.hospital.WardTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;
import com.selrovia.hospital.bean.PatientInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;

/**
 * 转移患者 on a phone: its title bar holds 返回, the title and 首页 in one row, the patient, bed and chosen doctor each have
 * their label, and a finger on a doctor of the ward's list shows that doctor with 保存 in reach.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShiftPatientsActivityTest {

    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    @Test
    public void aFingerChoosesTheDoctorToShiftThePatientTo() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        // The screen reads this patient from the "clickPatientInfo" extra; only the name and bed
        // number are set.
        PatientInfo patient = new PatientInfo();
        patient.name = "张伟";
        patient.bednumber = "1";
        final ShiftPatientsActivity shift = Robolectric.buildActivity(ShiftPatientsActivity.class,
                new Intent().putExtra("clickPatientInfo", patient)).setup().get();
        final ListView doctors = (ListView) shift.findViewById(R.id.listview);
        // Waits until the doctor list has rows, since the tap below uses the first of them.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return doctors.getAdapter() != null && doctors.getAdapter().getCount() > 0;
            }
        });
        WardTestSupport.drawPhone(shift, "shift_patient");

        int title = WardTestSupport.middleOf(shift.findViewById(R.id.tv_title_name))[1];
        for (int id : new int[] {R.id.ibtn_back, R.id.rl_back, R.id.rl_home}) {
            View control = shift.findViewById(id);
            assertTrue(shift.getResources().getResourceEntryName(id) + " in the title row",
                    control.isShown() && control.getHeight() > 0 && Math.abs(WardTestSupport.middleOf(control)[1] - title) < control.getHeight());
        }
        assertEquals("转移患者-张伟", text(shift, R.id.tv_title_name));
        // Joins label and value for both fields, so the captions 患者： and 床号： are checked together
        // with their values.
        assertEquals("患者：张伟 床号：1", label(shift, R.id.tv_patientName) + text(shift, R.id.tv_patientName) + " " + label(shift, R.id.tv_bed_num) + text(shift, R.id.tv_bed_num));

        // getChildAt needs the layout drawPhone has just done; before that the ListView has no
        // children.
        View doctor = doctors.getChildAt(0);
        WardTestSupport.tap(doctor);
        String chosen = ((TextView) doctor.findViewById(R.id.tv_doctor)).getText().toString();
        // The label is put on both sides, so a failure message shows the caption next to the wrong
        // name.
        assertEquals(label(shift, R.id.tv_docName) + chosen, label(shift, R.id.tv_docName) + text(shift, R.id.tv_docName));
        assertTrue(label(shift, R.id.tv_docName).length() > 0 && chosen.length() > 0);
        // Drawn again after the tap, so 保存 is measured in the layout that follows the choice.
        WardTestSupport.drawPhone(shift, "shift_patient");
        View save = shift.findViewById(R.id.btn_right);
        int[] at = new int[2];
        save.getLocationInWindow(at);
        assertTrue("保存 at " + at[1], save.isShown() && save.getHeight() > 0 && at[1] + save.getHeight() <= 1920);
    }

    /** The words of the TextView just before the view in its row. */
    private static String label(ShiftPatientsActivity shift, int id) {
        // Expects a TextView directly before the view in the same parent; a view that is its
        // parent's first child has nothing before it.
        View view = shift.findViewById(id);
        android.view.ViewGroup row = (android.view.ViewGroup) view.getParent();
        View before = row.getChildAt(row.indexOfChild(view) - 1);
        return ((TextView) before).getText().toString();
    }

    private static String text(ShiftPatientsActivity shift, int id) {
        return ((TextView) shift.findViewById(id)).getText().toString();
    }
}
