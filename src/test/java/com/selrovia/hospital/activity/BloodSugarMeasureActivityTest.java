/*
 * A Robolectric test of the built-in meter path on the all-in-one device model. A logged-in nurse
 * long-presses the first patient, picks 添加体征 from the popup and taps the meter button in the
 * dialog. The intent that the patient screen starts for a result then builds the measure activity.
 * The serial port is pointed at a temp file holding a meter reply. The test waits for the shown
 * result and for the result dialog to close, hands the result back to the patient screen, and
 * waits for the 添加成功 toast. The After hook clears the port override.
 */
package com.selrovia.hospital.activity;

import static com.selrovia.hospital.WardTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradezo.androidserialport.SerialPort;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;
import com.selrovia.hospital.activity.bluetooth.yukangandjiakangnew.BloodSugarMeasureActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

/** On the all-in-one device, a reading of the built-in meter taken from patient management is saved for the patient. */
@RunWith(RobolectricTestRunner.class)
public class BloodSugarMeasureActivityTest {

    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void restoreDevice() {
        // Clears the static override, so the temp file set in a test does not carry over into
        // later tests in the same JVM.
        SerialPort.setDeviceOverride(null);
    }

    @Test
    public void meterReadingTakenFromPatientManagementIsSaved() throws Exception {
        // Set before any activity is built, so every screen in the test sees this model.
        ShadowBuild.setModel("k39tv"); // the all-in-one device's model, which has the meter built in
        WardTestSupport.loginAs("nurse1", "123456");
        Activity patients = Robolectric.buildActivity(PatientManageActivity.class).setup().get();
        final ListView list = ((PullToRefreshListView) patients.findViewById(R.id.listview)).getRefreshableView();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter counts header and footer views, so a count above their sum means at
                // least one patient row has loaded.
                return list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
            }
        });
        // The first patient row comes right after the header views in adapter positions.
        int row = list.getHeaderViewsCount();
        // Calls the long-press listener directly, with a freshly built row view as the clicked
        // view.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(row, null, list), row, row);
        GridView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.grid);
        // Clicks every item whose text is 添加体征; if none matches, nothing is clicked and the dialog
        // lookup below fails.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            TextView item = menu.getAdapter().getView(i, null, menu).findViewById(R.id.tv_outHospital);
            if ("添加体征".equals(item.getText().toString())) {
                item.performClick();
            }
        }
        View meter = ShadowDialog.getLatestDialog().findViewById(R.id.img_bluetooth);
        assertEquals(View.VISIBLE, meter.getVisibility());
        meter.performClick();
        // The captured intent is used twice: to build the measure activity, and to match the
        // result sent back to the patient screen.
        ShadowActivity.IntentForResult started = shadowOf(patients).getNextStartedActivityForResult();

        File device = tmp.newFile("ttyMT1");
        // The reading 99 mg/dL divided by 18 gives 5.5, the value the wait below expects to see on
        // screen.
        Files.write(device.toPath(), "GLU_I\r\nGLU=99MG/DL\r\n".getBytes(StandardCharsets.US_ASCII));
        // Set only after the file has its bytes, so the activity finds the full reply when it
        // opens the port.
        SerialPort.setDeviceOverride(device);
        ActivityController<BloodSugarMeasureActivity> controller = Robolectric.buildActivity(BloodSugarMeasureActivity.class, started.intent).setup();
        final BloodSugarMeasureActivity measure = controller.get();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "测量结果：5.5".equals(((TextView) measure.findViewById(R.id.xianshijieguo)).getText().toString());
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the result dialog closes itself
        // The activity must be finishing after the dialog closes, so a result intent has been set.
        assertTrue(measure.isFinishing());
        Intent result = shadowOf(measure).getResultIntent();
        assertEquals("5.5", result.getStringExtra("result"));
        controller.destroy();

        // Feeds the measure activity's result code and intent back as the answer to the request
        // captured above.
        shadowOf(patients).receiveResult(started.intent, shadowOf(measure).getResultCode(), result);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "添加成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
