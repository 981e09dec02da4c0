/*
 * Logs in as a nurse, searches 入院管理 by a phone-number prefix, and checks the first four result
 * rows as drawn on an xxhdpi phone. The row checks run only after the adapter holds at least four
 * patients and the screen has been drawn again, because rows exist as list children only once they
 * are laid out.
 */
package com.selrovia.hospital.activity;

import static com.selrovia.hospital.WardTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;

/** 入院管理's search on a phone: each patient found is a row whose fields all show inside the 45dp the code gives it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddPatientActivityTest {

    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    @Test
    public void patientsFoundShowAllTheirFieldsInTheirRows() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        final AddPatientActivity add = Robolectric.buildActivity(AddPatientActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.et_pname_pid)).setText("1390000000"); // the seeded patients' phones
        WardTestSupport.drawPhone(add, "add_patient");
        WardTestSupport.tap(add.findViewById(R.id.btn_search));
        final ListView list = add.findViewById(R.id.listview);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The adapter stays null until the search has answered, and four is the number of
                // rows the loop below inspects.
                return list.getAdapter() != null && list.getAdapter().getCount() >= 4;
            }
        });
        WardTestSupport.drawPhone(add, "add_patient");
        // getChildCount counts only rows laid out on screen, so this also requires four rows to
        // fit the phone's height.
        assertTrue(list.getChildCount() + " rows on screen", list.getChildCount() >= 4);
        for (int i = 0; i < 4; i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.tv_patientName), address = row.findViewById(R.id.tv_address);
            assertTrue("row " + i + ": a name", name.getText().length() > 0);
            // Index 1 of middleOf is the vertical middle, so equal values mean the name and the
            // status sit on one line.
            assertEquals("row " + i + ": name and status side by side", WardTestSupport.middleOf(name)[1],
                    WardTestSupport.middleOf(row.findViewById(R.id.tv_currStatus))[1]);
            int[] rowAt = new int[2], addressAt = new int[2];
            row.getLocationInWindow(rowAt);
            address.getLocationInWindow(addressAt);
            // A zero height would pass the bottom check trivially, so it is rejected first. Then
            // the address's bottom edge, in window coordinates, must not pass the row's bottom.
            assertTrue("row " + i + ": the second line inside the " + row.getHeight() + " px row",
                    address.getHeight() > 0 && addressAt[1] + address.getHeight() <= rowAt[1] + row.getHeight());
        }
    }
}
