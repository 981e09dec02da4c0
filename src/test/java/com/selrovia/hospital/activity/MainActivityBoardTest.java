/*
 * Robolectric tests of MainActivity's blood-sugar grid on an xxhdpi screen with native graphics.
 * Each test logs in through WardTestSupport and opens the board with openBoard, which waits until
 * the progress bar is gone and the grid holds at least two rows of cells. The test then acts with
 * taps on laid-out views. The grid is read as rows of getNumColumns cells: column 1 holds the
 * patient, and columns from 3 on are slots in the order of BaseApplication.subTypeList. Results
 * are checked against the server: holders lists today's ward readings with a given value, and
 * unusedValue picks a value no reading has yet.
 */
package com.selrovia.hospital.activity;

import static com.selrovia.hospital.WardTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.myapplication.BaseApplication;

import org.json.JSONArray;
import org.json.JSONObject;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/** The 血糖记录 board (title menu) on a 1080x1920 phone: a finger on a patient's slot cell, and on the day to show. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityBoardTest {

    /**
     * The rule wraps every test method, and JUnit only finds rule fields that are public.
     */
    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void readingEnteredOnAnEmptySlotCellIsStoredForThatCellsPatient() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        MainActivity board = openBoard();
        GridView grid = ((PullToRefreshGridView) board.findViewById(R.id.grid)).getRefreshableView();
        WardTestSupport.drawPhone(board, "main_board");
        // The middles of 菜单, the title and 首页 must share one y and run from left to right, which
        // puts them on a single title-bar line.
        int[] menu = WardTestSupport.middleOf(board.findViewById(R.id.rl_menu)), title = WardTestSupport.middleOf(board.findViewById(R.id.tv_top_title)),
                home = WardTestSupport.middleOf(board.findViewById(R.id.rl_home));
        assertTrue("菜单, title and 首页 on one line", menu[1] == title[1] && title[1] == home[1] && menu[0] < title[0] && title[0] < home[0]);
        int columns = grid.getNumColumns();
        // Rows are the laid-out children divided by the column count. For example, 24 children in
        // 8 columns give 3 patient rows, and integer division drops an incomplete last row.
        int rows = grid.getChildCount() / columns;
        assertTrue(rows + " patients on the screen", rows >= 2);
        for (int row = 0; row + 1 < rows; row++) { // each patient's cells stand below the one before, none of them 0 px
            for (int c = 0; c < columns; c++) {
                View cell = grid.getChildAt(row * columns + c);
                // A cell shorter than 100 px counts as collapsed and fails.
                assertTrue("cell " + row + "/" + c + " " + cell.getHeight() + " px", cell.getHeight() >= 100);
                assertTrue("row " + (row + 1) + " below row " + row, grid.getChildAt((row + 1) * columns + c).getTop() >= cell.getBottom());
            }
        }

        int row = 1;
        // Starting at row 1, the loop moves on while the next row exists among the children and
        // its bottom lies within the grid's height. For example, with rows ending at 600, 1200 and
        // 1800 px in a 1500 px grid, it stops at row 1.
        while ((row + 1) * columns < grid.getChildCount() && grid.getChildAt((row + 1) * columns).getBottom() <= grid.getHeight()) {
            row++; // the last patient wholly on the screen, below the others
        }
        int column = 3; // the first slot; an empty one if the patient has one
        // The loop runs from the last column down to 3, so when several slots have a hidden tv the
        // leftmost one wins. If every tv is visible, the column stays at 3.
        for (int c = columns - 1; c >= 3; c--) {
            if (grid.getChildAt(row * columns + c).findViewById(R.id.tv).getVisibility() != View.VISIBLE) {
                column = c;
            }
        }
        // Column 1 holds the patient's text, and the entry dialog's bed line must contain it.
        String patient = text(grid.getChildAt(row * columns + 1), R.id.tv);
        // Slot columns start at 3, so column c maps to subTypeList entry c - 3. For example,
        // column 5 is the third subtype.
        int subtype = BaseApplication.subTypeList.get(column - 3).subtype;
        // The value is chosen before the tap, so the server check at the end can only find this
        // test's reading.
        String value = unusedValue();

        // The cell is tapped by its place on the screen, and the entry dialog it opens is taken as
        // the latest AlertDialog.
        WardTestSupport.tap(grid.getChildAt(row * columns + column));
        AlertDialog entry = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(text(entry.findViewById(R.id.tv_bed_num)) + " for " + patient, text(entry.findViewById(R.id.tv_bed_num)).contains(patient));
        ((EditText) entry.findViewById(R.id.et_blood_sugar)).setText(value);
        View window = WardTestSupport.layOutWindow(entry.getWindow().getDecorView()); // the dialog's window as a phone lays it out
        WardTestSupport.drawWindow(window, "main_sugar_entry");
        // The save button is tapped by its coordinates in the laid-out window, so its middle must
        // lie between y 0 and the window's height.
        int[] save = WardTestSupport.middleOf(entry.findViewById(R.id.save_btn));
        assertTrue("保存 at y=" + save[1] + " of " + window.getHeight(), save[1] > 0 && save[1] < window.getHeight());
        WardTestSupport.fingerTap(window, save[0], save[1]);

        // Copied into a final local so the anonymous Callable can read it.
        final String stored = value;
        // The save finishes asynchronously, so the wait ends once the server lists any reading
        // with this value.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return !holders(stored).isEmpty();
            }
        });
        // The server must list exactly one reading with this value, and it must belong to this
        // row's patient and this column's subtype. For example, patient P in a subtype-8 column
        // gives [P 8].
        assertEquals("[" + patient + " " + subtype + "]", holders(value).toString());
    }

    @Test
    public void readingListedInItsCellsEntryDialogIsDeletedByAFingerOnItsWord() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new java.util.Date());
        final String value = unusedValue();
        // The reading is posted straight to the add endpoint as URL-encoded JSON in the file
        // parameter, so it already exists when the board loads. Its testday and testtime carry
        // today's date.
        WardTestSupport.post(ReqUrl.bloodSugarApi_addBloodSugar, "file=" + java.net.URLEncoder.encode("[{\"uid\":\"5001\",\"uhid\":\"7001\",\"subtype\":"
                + BaseApplication.subTypeList.get(0).subtype + ",\"bloodSugarValue\":\"" + value + "\",\"testday\":\"" + day
                + "\",\"testtime\":\"" + day + " 07:40:00\"}]", "UTF-8")); // 张伟's reading in the first slot
        MainActivity board = openBoard();
        GridView grid = ((PullToRefreshGridView) board.findViewById(R.id.grid)).getRefreshableView();
        int columns = grid.getNumColumns(), row = 0;
        // The search relies on 张伟 being among the laid-out rows. Past the last child, getChildAt
        // gives null and the text lookup throws.
        while (!text(grid.getChildAt(row * columns + 1), R.id.tv).contains("张伟")) {
            row++;
        }
        // Column 3 is the first slot, the one the reading was posted to with subTypeList.get(0).
        WardTestSupport.tap(grid.getChildAt(row * columns + 3));
        AlertDialog entry = ShadowAlertDialog.getLatestAlertDialog();
        View window = WardTestSupport.layOutWindow(entry.getWindow().getDecorView());
        WardTestSupport.drawWindow(window, "main_sugar_entry_listed");
        ViewGroup listed = entry.findViewById(R.id.listView);
        View reading = null;
        // Rows of the dialog's listView are scanned for the one whose tv_record_value equals the
        // value. If none matches, reading stays null and byText below fails.
        for (int i = 0; i < listed.getChildCount(); i++) {
            if (value.equals(text(listed.getChildAt(i), R.id.tv_record_value))) {
                reading = listed.getChildAt(i);
            }
        }
        TextView delete = WardTestSupport.byText(reading, "删除");
        // The 删除 label must share its place with the row's remove_image, so the tap lands on the
        // delete mark.
        assertTrue("删除 on the row's delete mark", WardTestSupport.lies(delete, reading.findViewById(R.id.remove_image)));
        WardTestSupport.tap(delete);
        // The confirmation is a plain Dialog rather than an AlertDialog, so it is taken from
        // ShadowDialog and laid out before its content text is read.
        Dialog ask = ShadowDialog.getLatestDialog();
        View askWindow = WardTestSupport.layOutDialog(ask);
        assertEquals("是否删除?", text(askWindow, R.id.content));
        WardTestSupport.tap(ask.findViewById(R.id.dialog_confirm)); // 确定
        // The test ends once the server no longer lists the value, so this wait is the test's
        // final check.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return holders(value).isEmpty();
            }
        });
    }

    @Test
    public void dayPickedByFingerOnTheDateWheelsIsTheDayTheBoardShows() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        MainActivity board = openBoard();
        WardTestSupport.drawPhone(board, "main_board_date");
        // Tapping tv_date opens the date picker, taken as the latest AlertDialog and laid out as a
        // phone window.
        WardTestSupport.tap(board.findViewById(R.id.tv_date));
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        View window = WardTestSupport.layOutWindow(picker.getWindow().getDecorView());
        WardTestSupport.drawWindow(window, "main_date_picker");

        View year = picker.findViewById(R.id.year), month = picker.findViewById(R.id.month), day = picker.findViewById(R.id.day);
        int[] y = WardTestSupport.middleOf(year), m = WardTestSupport.middleOf(month), d = WardTestSupport.middleOf(day);
        // The three wheels must share one y and run year, month, day from left to right.
        assertTrue("wheels side by side", y[0] < m[0] && m[0] < d[0] && y[1] == m[1] && m[1] == d[1]);
        // The day wheel's right edge, its middle plus half its width, must lie within the window.
        assertTrue("day wheel inside the dialog", d[0] + day.getWidth() / 2 <= window.getWidth());
        View save = picker.findViewById(R.id.save_btn);
        int[] s = WardTestSupport.middleOf(save);
        // 保存数据 must have a height and its middle must lie above the window's bottom, or the
        // coordinate tap below would miss it.
        assertTrue("保存数据 " + save.getHeight() + " px at y=" + s[1], save.getHeight() > 0 && s[1] < window.getHeight());

        Calendar today = Calendar.getInstance();
        // On the 1st, the day before would fall in the previous month, so the step goes forward
        // instead. For example, on the 1st step is +1, and on the 15th it is -1.
        int step = today.get(Calendar.DAY_OF_MONTH) > 1 ? -1 : 1; // a finger on the row above (or below) the day's middle
        // The tap lands 40 dp from the day wheel's middle, converted to pixels by density. At
        // xxhdpi, with density 3, that is 120 px.
        WardTestSupport.fingerTap(window, d[0], d[1] + step * (int) (40 * app.getResources().getDisplayMetrics().density));
        WardTestSupport.fingerTap(window, s[0], s[1]);
        // The same step is applied to a Calendar to get the expected day, which is formatted the
        // way tv_date shows it.
        today.add(Calendar.DAY_OF_MONTH, step);
        String picked = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(today.getTime());
        assertEquals(picked, text(board.findViewById(R.id.tv_date)));
    }

    @Test
    public void listModeShowsSeveralReadingsToAScreen() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new java.util.Date());
        StringBuilder readings = new StringBuilder();
        // Builds four subtype-8 readings, valued 5.1 to 5.4 at 02:01 to 02:04 today, joined into a
        // single JSON array that one request posts.
        for (int i = 1; i <= 4; i++) { // 张伟's 凌晨 readings today, so the day has several
            readings.append(i > 1 ? "," : "").append("{\"uid\":\"5001\",\"uhid\":\"7001\",\"subtype\":8,\"bloodSugarValue\":\"5.").append(i)
                    .append("\",\"testday\":\"").append(day).append("\",\"testtime\":\"").append(day).append(" 02:0").append(i).append(":00\"}");
        }
        WardTestSupport.post(ReqUrl.bloodSugarApi_addBloodSugar, "file=" + java.net.URLEncoder.encode("[" + readings + "]", "UTF-8"));
        MainActivity board = openBoard();
        WardTestSupport.drawPhone(board, "main_board_grid");
        // After the switch, the wait counts adapter rows minus header and footer views until at
        // least four readings are in.
        WardTestSupport.tap(board.findViewById(R.id.btn_qiehuan)); // 柱条显示: the day's readings as a list
        final android.widget.ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) board.findViewById(R.id.listview)).getRefreshableView();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() >= 4;
            }
        });
        WardTestSupport.drawPhone(board, "main_board_list");
        assertEquals(View.VISIBLE, board.findViewById(R.id.ll_content1).getVisibility());
        // The first row after the headers may be at most 480 px tall, a quarter of 1920, and at
        // least four reading rows must be laid out at once.
        View row = list.getChildAt(list.getHeaderViewsCount());
        assertTrue(row.getHeight() + " px a row", row.getHeight() > 0 && row.getHeight() <= 480);
        assertTrue(list.getChildCount() + " rows on screen", list.getChildCount() - list.getHeaderViewsCount() >= 4);
    }

    private MainActivity openBoard() throws Exception {
        final MainActivity board = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        final GridView grid = ((PullToRefreshGridView) board.findViewById(R.id.grid)).getRefreshableView();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Besides the progress bar being gone, at least two rows' worth of cells must be
                // in the adapter, since the board test compares each row with the next.
                return board.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE
                        && grid.getAdapter() != null && grid.getAdapter().getCount() >= 2 * grid.getNumColumns();
            }
        });
        return board;
    }

    /** A reading no patient of the ward has today. */
    private static String unusedValue() throws Exception {
        // The start is taken as System.nanoTime modulo 50 and counts upward from there. Each
        // candidate costs one server request, until one that no reading has is found.
        for (int tenth = (int) (System.nanoTime() % 50); ; tenth++) {
            // The whole part is 12 plus tenth / 10 and the decimal is tenth % 10. For example,
            // tenth 23 gives 14.3 and tenth 7 gives 12.7.
            String value = (12 + tenth / 10) + "." + tenth % 10;
            if (holders(value).isEmpty()) {
                return value;
            }
        }
    }

    /** "name subtype" of every reading the server holds today, for the ward, with this value. */
    private static List<String> holders(String value) throws Exception {
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new java.util.Date());
        // The query sends mtype=1, the department id held in BaseApplication.deptId and today's
        // date, and the readings are read from result.data.
        JSONArray ward = new JSONObject(WardTestSupport.get(ReqUrl.doctorApi_getBloodSugerByTimeAndBranch + "?mtype=1&ksid=" + BaseApplication.deptId
                + "&time=" + day)).getJSONObject("result").getJSONArray("data");
        List<String> out = new ArrayList<>();
        for (int i = 0; i < ward.length(); i++) {
            JSONObject r = ward.getJSONObject(i);
            // Values are compared as strings, so 12.3 does not match 12.30.
            if (value.equals(r.optString("bloodSugarValue"))) {
                out.add(r.optString("name") + " " + r.optString("subtype"));
            }
        }
        return out;
    }

    private static String text(View item, int id) {
        // Throws if the id is not found in the item or if the view found is not a TextView.
        return text(item.findViewById(id));
    }

    private static String text(View view) {
        // The cast throws ClassCastException for any view that is not a TextView.
        return ((TextView) view).getText().toString();
    }
}
