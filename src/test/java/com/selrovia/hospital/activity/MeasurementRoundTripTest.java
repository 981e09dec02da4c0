/*
 * Round-trip tests for the blood-sugar, pressure, temperature, oxygen and insulin screens, plus
 * the warnings list. logIn in @Before signs nurse1 in through LoginActivity and waits for the next
 * screen, so every test starts logged in. Most tests open a screen with open, take a patient item
 * with cell or firstCell, and enter a value that differs from the one shown. assertReopened then
 * opens the screen afresh, up to five times, until the first number in that item's view equals the
 * value. The other two tests check the warnings list and an insulin slot's records. cell waits for
 * the load and reads AdapterView grids and RecyclerView grids alike.
 */
package com.selrovia.hospital.activity;

import static com.selrovia.hospital.WardTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PulltoRefreshRecyclerView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;
import com.selrovia.hospital.util.SharedPreferencesUtils;
import com.selrovia.hospital.view.DeleteDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Each measurement screen: a value entered in its add dialog comes back from the server in its list. */
@RunWith(RobolectricTestRunner.class)
public class MeasurementRoundTripTest {

    /**
     * JUnit only applies rules held in public fields, and this one wraps every test.
     */
    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    /**
     * Set in logIn; open uses it as the Context for each screen's intent.
     */
    private Application app;

    /** Logs in as nurse1 through the login screen, so the screens find what the login reply stores. */
    @Before
    public void logIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Granted before LoginActivity is built, so its permission checks find these permissions
        // granted from its first start.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        SharedPreferencesUtils.saveBoolean(app, "yonghutiaokuan", true); // terms accepted on their screen
        SharedPreferencesUtils.saveBoolean(app, "login", false); // no auto-login from an earlier test
        WardTestSupport.pointAtLocalServer(app);
        // Final so the anonymous Callable below can reach it.
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText("nurse1");
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        // The click starts the request. The wait below peeks at the started intent without
        // consuming it.
        login.findViewById(R.id.cb_login).performClick();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(login).peekNextStartedActivity() != null; // the login opens the first function
            }
        });
    }

    @Test
    public void sugarEnteredOnTheBoardShowsInThePatientsCell() throws Exception {
        View cell = firstCell(open(SugarTestActivity2.class), R.id.grid);
        // The first number of cell 0's tv_content is read. If it already shows 12.3, the test
        // enters 12.4, otherwise 12.3, so the entered value always differs from what was shown.
        String value = firstNumber(text(cell, R.id.tv_content)).equals("12.3") ? "12.4" : "12.3";
        enterSugar(cell, value);

        assertReopened(SugarTestActivity2.class, R.id.grid, R.id.tv_content, value);
    }

    @Test
    public void sugarAboveThePatientsLimitShowsAsHighWarning() throws Exception {
        List<String> before = sugarWarnings();
        String value = "20.1";
        // Candidates start at 20.1 and step up by a tenth while the list already shows one. For
        // example, with 20.1 and 20.2 listed, the loop passes 20.2 and stops at 20.3.
        for (int tenth = 2; before.toString().contains(" " + value); tenth++) {
            value = "2" + tenth / 10 + "." + tenth % 10; // one no warning shows yet
        }
        View cell = firstCell(open(SugarTestActivity2.class), R.id.grid);
        // The expected row joins the patient name, 高 and the value, in the same format
        // sugarWarnings builds.
        String warning = text(cell, R.id.tv_patientName) + " 高 " + value; // above every seeded limit
        enterSugar(cell, value);

        List<String> after = before;
        // Polls up to 50 times at 100 ms apart, about five seconds in all, reopening the warnings
        // screen each time.
        for (int attempt = 0; attempt < 50 && !after.contains(warning); attempt++) {
            Thread.sleep(100); // the save and the warning list are two requests: give the save time to land
            after = sugarWarnings();
        }
        assertTrue(warning + " in " + after, after.contains(warning));
    }

    @Test
    public void pressureEnteredOnTheWardRoundShowsInThePatientsCell() throws Exception {
        View cell = firstCell(open(PressureMeasurementActivity.class), R.id.grid_pressure);
        // enterPressure takes the latest AlertDialog, so the long click on the cell must have
        // opened the entry dialog.
        String high = text(cell, R.id.tv_gy).equals("151") ? "152" : "151";
        cell.performLongClick();
        enterPressure(high);

        assertReopened(PressureMeasurementActivity.class, R.id.grid_pressure, R.id.tv_gy, high);
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pressureRoundTitleBarIsOneLineAboveThePatients() throws Exception {
        Activity round = open(PressureMeasurementActivity.class);
        firstCell(round, R.id.grid_pressure);
        WardTestSupport.drawPhone(round, "pressure_round");
        int[] menu = WardTestSupport.middleOf(round.findViewById(R.id.rl_menu)), title = WardTestSupport.middleOf(round.findViewById(R.id.tv_top_title)),
                center = WardTestSupport.middleOf(round.findViewById(R.id.rl_photo_top));
        // The middles of 菜单, the title and rl_photo_top must share one y and run from left to
        // right.
        assertTrue("菜单, title and 个人中心 on one line", menu[1] == title[1] && title[1] == center[1] && menu[0] < title[0] && title[0] < center[0]);
        int[] grid = new int[2];
        round.findViewById(R.id.grid_pressure).getLocationInWindow(grid);
        // The grid must start within the top third of a 1920 px tall screen, below y 640.
        assertTrue("patients from y=" + grid[1], grid[1] < 1920 / 3);
    }

    @Test
    public void pressureEnteredOnTheRecordSheetShowsInThePatientsReadings() throws Exception {
        Activity sheet = open(PressureRecordActivity.class);
        // Position 3 is the fourth item of the grid.
        View readings = cell(sheet, R.id.grid_pressure, 3); // first patient: bed, name, doctor, readings
        String high = text(readings, R.id.tv_s_content1).equals("153") ? "154" : "153";
        GridView grid = ((PullToRefreshGridView) sheet.findViewById(R.id.grid_pressure)).getRefreshableView();
        // performItemClick with position 3 and id 3 calls the grid's item click listener directly,
        // with no touch involved.
        grid.performItemClick(readings, 3, 3);
        enterPressure(high);

        assertReopened(PressureRecordActivity.class, R.id.grid_pressure, 3, R.id.tv_s_content1, high);
    }

    @Test
    public void temperatureEnteredOnTheWardRoundShowsInThePatientsCell() throws Exception {
        View cell = firstCell(open(TemperatureTestActivity.class), R.id.grid_pressure);
        String value = firstNumber(text(cell, R.id.tv_content)).equals("38.6") ? "38.7" : "38.6";
        // The long click goes to the inner linearlayout rather than to the cell itself.
        cell.findViewById(R.id.linearlayout).performLongClick();
        enterTemperature(value);

        assertReopened(TemperatureTestActivity.class, R.id.grid_pressure, R.id.tv_content, value);
    }

    @Test
    public void temperatureEnteredOnTheRecordSheetShowsInThePatientsRow() throws Exception {
        View row = firstCell(open(TemperatureRecordActivity.class), R.id.grid_pressure);
        String value = firstNumber(text(row, R.id.tv_sugar_scope)).equals("37.6") ? "37.7" : "37.6";
        // A single click on the row opens the temperature entry, unlike the long click on the
        // ward-round screen.
        row.performClick();
        enterTemperature(value);

        assertReopened(TemperatureRecordActivity.class, R.id.grid_pressure, R.id.tv_sugar_scope, value);
    }

    @Test
    public void oxygenEnteredOnTheWardRoundShowsInThePatientsCell() throws Exception {
        View cell = firstCell(open(BloodOxygenTestActivity.class), R.id.grid_pressure);
        String value = firstNumber(text(cell, R.id.tv_content)).equals("93") ? "94" : "93";
        cell.findViewById(R.id.linearlayout).performLongClick();
        enterOxygen(value);

        assertReopened(BloodOxygenTestActivity.class, R.id.grid_pressure, R.id.tv_content, value);
    }

    @Test
    public void oxygenEnteredOnTheRecordSheetShowsInThePatientsRow() throws Exception {
        View row = firstCell(open(BloodOxygenRecordActivity.class), R.id.grid_pressure);
        String value = firstNumber(text(row, R.id.tv_sugar_scope)).equals("95") ? "96" : "95";
        row.findViewById(R.id.linearlayout).performClick();
        row.findViewById(R.id.linearlayout).performClick(); // a double tap opens the entry
        enterOxygen(value);

        assertReopened(BloodOxygenRecordActivity.class, R.id.grid_pressure, R.id.tv_sugar_scope, value);
    }

    @Test
    public void insulinRecordedInABreakfastSlotShowsInThatSlotsRecords() throws Exception {
        Dialog add = openInsulinSlot(3); // first patient, 早餐前
        String dosage = "4.5";
        // Dosages start at 4.5 and go up a whole unit while the slot already lists them. For
        // example, with 4.5 IU listed, the next candidate is 5.5.
        for (int units = 5; slotRecords(add).toString().contains("\n" + dosage + " IU"); units++) {
            dosage = units + ".5"; // one this slot has no record of yet
        }
        // Clicking the drug name opens a picker. A touch 40 dp below the middle of timepicker2
        // lands on the row below the centre, and the picker's save_btn then closes it.
        add.findViewById(R.id.et_drug_names).performClick();
        View drugs = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.timepicker2);
        tap(drugs, drugs.getHeight() / 2f + 40 * app.getResources().getDisplayMetrics().density); // first insulin, under the prompt
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.save_btn).performClick();
        // The expected record joins the drug name shown after the pick, a newline and the dosage
        // with IU, matching the text of tv_ydsname_dosage.
        String record = text(add, R.id.et_drug_names) + "\n" + dosage + " IU";
        ((EditText) add.findViewById(R.id.et_dosage)).setText(dosage);
        add.findViewById(R.id.dialog_confirm).performClick();

        List<String> records = null;
        // Up to five fresh opens of the same slot, stopping once its records include the new one.
        for (int attempt = 0; attempt < 5 && (records == null || !records.contains(record)); attempt++) {
            records = slotRecords(openInsulinSlot(3));
        }
        assertTrue(record + " in " + records, records.contains(record));
    }

    /** Opens the insulin screen and taps a grid cell; the add dialog shows once the drug list is in. */
    private Dialog openInsulinSlot(int position) throws Exception {
        final Activity screen = open(InsulinManager.class);
        final GridView grid = ((PullToRefreshGridView) screen.findViewById(R.id.grid)).getRefreshableView();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // At least eight cells must be in the adapter before the click, so that position 3
                // exists.
                return screen.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE
                        && grid.getAdapter() != null && grid.getAdapter().getCount() >= 8;
            }
        });
        // The dialog that was latest before the click is kept, so the wait below only accepts a
        // new DeleteDialog.
        final Dialog before = ShadowDialog.getLatestDialog();
        // The cell view is built from the adapter and passed to performItemClick, which fires the
        // listener without a layout pass.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof DeleteDialog;
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    private static List<String> slotRecords(Dialog add) {
        ListView list = (ListView) add.findViewById(R.id.listView);
        List<String> records = new ArrayList<>();
        // Rows come from the adapter's getView rather than the ListView's children, so rows that
        // are not laid out are read too. A null adapter gives an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            records.add(text(list.getAdapter().getView(i, null, list), R.id.tv_ydsname_dosage));
        }
        return records;
    }

    private static void tap(View view, float y) {
        long now = SystemClock.uptimeMillis();
        // A down and an up are sent at x 10 and the given y with the same timestamp. Both go
        // through this view's dispatchTouchEvent, so y is measured from the view's top.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, y, 0));
    }

    /** Double-taps the patient's cell (manual entry, add_mode 1), types the value and saves. */
    private static void enterSugar(View cell, String value) {
        View patient = cell.findViewById(R.id.linearlayout);
        patient.performClick();
        patient.performClick();
        // The entry dialog is taken as the latest AlertDialog straight after the two clicks, with
        // no idling in between.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_blood_sugar)).setText(value);
        dialog.findViewById(R.id.save_btn).performClick();
    }

    /** The rows of the warnings screen's sugar tab, as "name type value". */
    private List<String> sugarWarnings() throws Exception {
        final Activity screen = open(WarningManageActivity.class);
        final ListView list = ((PullToRefreshListView) screen.findViewById(R.id.listview)).getRefreshableView();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return screen.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE && list.getAdapter() != null;
            }
        });
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Only rows with a tv_suger_value are kept, and other rows of the list are skipped.
            // Each kept row becomes its name, its tv_mold text and the first number of its value.
            if (row.findViewById(R.id.tv_suger_value) != null) {
                rows.add(text(row, R.id.tv_name) + " " + text(row, R.id.tv_mold) + " " + firstNumber(text(row, R.id.tv_suger_value)));
            }
        }
        return rows;
    }

    private static void enterPressure(String high) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // rb_left is clicked before the numbers are typed. Low 85 and heart rate 72 are the same
        // in every pressure test; only the high value varies.
        dialog.findViewById(R.id.rb_left).performClick();
        ((EditText) dialog.findViewById(R.id.ed_high)).setText(high);
        ((EditText) dialog.findViewById(R.id.ed_low)).setText("85");
        ((EditText) dialog.findViewById(R.id.ed_heart_rate)).setText("72");
        dialog.findViewById(R.id.save_btn).performClick();
    }

    private static void enterTemperature(String value) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_blood_sugar)).setText(value);
        dialog.findViewById(R.id.save_btn).performClick();
    }

    private static void enterOxygen(String value) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(R.id.et_blood_sugar)).setText(value);
        ((TextView) dialog.findViewById(R.id.et_blood_mailv)).setText("76");
        dialog.findViewById(R.id.save_btn).performClick();
    }

    private Activity open(Class<? extends Activity> screen) {
        // as the function menu opens it: no extras
        return Robolectric.buildActivity(screen, new Intent(app, screen)).setup().get();
    }

    /** Waits until the screen's load has landed (its progress bar gone) and returns the first patient of its grid or list. */
    private static View firstCell(Activity screen, int gridId) throws Exception {
        return cell(screen, gridId, 0);
    }

    private static View cell(final Activity screen, int gridId, final int position) throws Exception {
        View pull = screen.findViewById(gridId);
        // Grids that are a PulltoRefreshRecyclerView take the second path; every other pull view
        // is read as an AdapterView.
        if (!(pull instanceof PulltoRefreshRecyclerView)) {
            final AdapterView<?> list = (AdapterView<?>) ((PullToRefreshBase<?>) pull).getRefreshableView();
            idleUntil(new Callable<Boolean>() {
                public Boolean call() {
                    // Waits until the progress bar is gone and the unwrapped adapter has more than
                    // position rows, then builds that row's view from the adapter.
                    return screen.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE
                            && list.getAdapter() != null && patients(list).getCount() > position;
                }
            });
            return patients(list).getView(position, null, list);
        }
        final RecyclerView grid = ((PulltoRefreshRecyclerView) pull).getRefreshableView();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // A RecyclerView only creates children during layout, so each check measures it
                // and lays it out at exactly 1080 by 1920 px before counting its children.
                grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                grid.layout(0, 0, 1080, 1920);
                return screen.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE && grid.getChildCount() > position;
            }
        });
        return grid.getChildAt(position);
    }

    private static Adapter patients(AdapterView<?> list) {
        Adapter rows = list.getAdapter();
        // Lists with header or footer views wrap their adapter in HeaderViewListAdapter.
        // Unwrapping keeps position 0 on the first patient rather than on a header.
        return rows instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) rows).getWrappedAdapter() : rows;
    }

    /** Once the add's reply has landed, a freshly opened screen loads the list from the server and shows the value. */
    private void assertReopened(Class<? extends Activity> screen, int gridId, int valueId, String value) throws Exception {
        assertReopened(screen, gridId, 0, valueId, value);
    }

    private void assertReopened(Class<? extends Activity> screen, int gridId, int position, int valueId, String value) throws Exception {
        String shown = null;
        // Up to five attempts, each opening a new screen that loads from the server again. shown
        // starts as null, so the first attempt always runs.
        for (int attempt = 0; attempt < 5 && !value.equals(shown); attempt++) {
            shown = firstNumber(text(cell(open(screen), gridId, position), valueId));
        }
        assertEquals(value, shown);
    }

    private static String firstNumber(String shown) {
        // Takes the first run of digits with an optional decimal part. For example, 12.3mmol/L
        // gives 12.3, 120/80 gives 120, and text with no digit gives the empty string.
        Matcher number = Pattern.compile("[0-9]+(\\.[0-9]+)?").matcher(shown);
        return number.find() ? number.group() : "";
    }

    private static String text(Dialog dialog, int id) {
        // The id is looked up on the dialog and cast to TextView, so an id that is missing or not
        // a TextView throws.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String text(View item, int id) {
        // Same lookup as the dialog version, but within a single grid cell or list row.
        return ((TextView) item.findViewById(id)).getText().toString();
    }
}
