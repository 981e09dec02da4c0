/*
 * Checks that a glucose value typed in while uploads fail is kept on the not-uploaded screen, and
 * reaches the server once it is uploaded from there. The server setting first points at a closed
 * port, so the save cannot upload. It is then pointed back at the local server before the
 * upload-all button is confirmed. A second board, built afterwards, must show the value. The
 * @Before step clears a static singleton so the sugar store is rebuilt against each test's
 * application. The reads go through firstCell, firstNumber and text.
 */
package com.selrovia.hospital.activity;

import static com.selrovia.hospital.WardTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PulltoRefreshRecyclerView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.service.BloodSugarService;
import com.selrovia.hospital.util.SPUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A sugar value entered while the server is down is kept, listed as not uploaded, and reaches the board once uploaded. */
@RunWith(RobolectricTestRunner.class)
public class FailUploadDataActivityTest {

    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    /** Each test gets a fresh application, which one app process never does: drop the sugar store bound to an earlier one. */
    @Before
    public void forgetEarlierSugarStore() throws Exception {
        // Reflection reaches the private static field; a static field is set by passing null as
        // the target. If the field is renamed, every test here fails with NoSuchFieldException.
        Field instance = BloodSugarService.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void sugarKeptWhileServerIsDownShowsOnTheBoardOnceUploaded() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        Activity board = Robolectric.buildActivity(SugarTestActivity2.class).setup().get();
        View cell = firstCell(board, R.id.grid);
        // Picks a value the board's first cell does not already show, so the last assertion cannot
        // pass on an old reading. A cell reading 14.1 leads to entering 14.2; any other reading
        // leads to 14.1.
        String value = firstNumber(text(cell, R.id.tv_content)).equals("14.1") ? "14.2" : "14.1";

        // This must come before the save below, so that the save's upload attempt finds nothing
        // listening and the value stays local.
        pointAtClosedPort();
        View patient = cell.findViewById(R.id.linearlayout);
        patient.performClick();
        patient.performClick(); // a double tap opens manual entry
        // The latest dialog is the manual-entry dialog that the double tap opened.
        AlertDialog entry = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) entry.findViewById(R.id.et_blood_sugar)).setText(value);
        entry.findViewById(R.id.save_btn).performClick();

        board.findViewById(R.id.cb_data_look).performClick();
        // The started Intent is reused to build the next screen, so whatever extras the board put
        // on it reach the failed-upload screen.
        Intent look = shadowOf(board).getNextStartedActivity();
        Activity failed = Robolectric.buildActivity(FailUploadDataActivity.class, look).setup().get();
        assertEquals(value, text(firstCell(failed, R.id.recycleview), R.id.xuetang));

        // Restores the local server before uploading; otherwise the retry would meet the same
        // closed port as the first save.
        WardTestSupport.pointAtLocalServer(failed);
        failed.findViewById(R.id.all_upload).performClick();
        // The upload button asks for confirmation, and its positive button starts the upload.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final RecyclerView list = ((PulltoRefreshRecyclerView) failed.findViewById(R.id.recycleview)).getRefreshableView();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == 0; // uploaded rows leave the list
            }
        });

        // A newly built board is used, not the first one, so the value shown comes from a fresh
        // load rather than the first board's rows.
        String shown = text(firstCell(Robolectric.buildActivity(SugarTestActivity2.class).setup().get(), R.id.grid), R.id.tv_content);
        assertEquals(value, firstNumber(shown));
    }

    /** The login screen's server setting, with a port nothing listens on. */
    private static void pointAtClosedPort() throws Exception {
        int port;
        // Port 0 lets the system choose a free port. Try-with-resources closes the socket before
        // the port is stored, leaving the port with no listener.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The port is stored before ReqUrl.initFields, so that call builds its fields from the new
        // value.
        SPUtil.write(RuntimeEnvironment.getApplication(), "LOCATION", "port", String.valueOf(port));
        ReqUrl.initFields();
    }

    /** Waits until the screen's load has landed (its progress bar gone) and returns the first row of its list. */
    private static View firstCell(final Activity screen, int listId) throws Exception {
        final RecyclerView grid = ((PulltoRefreshRecyclerView) screen.findViewById(listId)).getRefreshableView();
        // Each poll measures and lays out the grid at a fixed 1080x1920, so the RecyclerView
        // creates child views for whatever the adapter now holds. The wait ends only when the
        // progress bar is not visible and at least one row exists.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                grid.layout(0, 0, 1080, 1920);
                return screen.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE && grid.getChildCount() > 0;
            }
        });
        return grid.getChildAt(0);
    }

    private static String firstNumber(String shown) {
        // Takes the first integer or decimal in the text. A cell showing 14.1 followed by a unit
        // gives 14.1; text with no digits gives an empty string.
        Matcher number = Pattern.compile("[0-9]+(\\.[0-9]+)?").matcher(shown);
        return number.find() ? number.group() : "";
    }

    /**
     * Throws a ClassCastException if the view with this id is not a TextView, and a
     * NullPointerException if the item has no such view.
     */
    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }
}
