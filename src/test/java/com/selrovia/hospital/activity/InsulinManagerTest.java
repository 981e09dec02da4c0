/*
 * Drives the insulin management screen under Robolectric with native drawing, against the data
 * that WardTestSupport.get reads, and checks both layout geometry and a full save. The test logs
 * in and waits for the grid to hold two patient lines. It checks the title bar and the
 * eight-cells-per-patient grid, then opens and closes the read-only 查看 dialog. It then fills and
 * confirms the add dialog from a 早餐前 cell, polls the day query until the saved remark appears, and
 * finds the patient's cell again to check that its text fits inside it. Each new dialog is
 * detected by comparing it with the latest dialog recorded before the tap, so the steps must run
 * in this order.
 */
package com.selrovia.hospital.activity;

import static com.selrovia.hospital.WardTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.view.DeleteDialog;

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

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

/**
 * 胰岛素管理 on a 1080x1920 phone: one patient to a line of eight labelled cells under a one-line title bar, and a
 * finger saves a breakfast dose with its remark through the add dialog, which draws its own opaque frame.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InsulinManagerTest {

    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    @Test
    public void fingerSavesABreakfastDoseFromTheLabelledGrid() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        // The explicit Intent gives the activity its own component; setup() takes it through
        // create, start, resume and visible before any view is read.
        final InsulinManager screen = Robolectric.buildActivity(InsulinManager.class,
                new Intent(RuntimeEnvironment.getApplication(), InsulinManager.class)).setup().get();
        final GridView grid = ((PullToRefreshGridView) screen.findViewById(R.id.grid)).getRefreshableView();
        // The spinner must be hidden and the adapter must hold at least 16 cells, two full lines
        // of eight. The checks below read child 8 and step through the 早餐前 column in strides of 8.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return screen.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE
                        && grid.getAdapter() != null && grid.getAdapter().getCount() >= 16;
            }
        });
        WardTestSupport.drawPhone(screen, "insulin-manager");

        // the title bar is one line: 菜单, title, 首页 side by side
        int[] menu = WardTestSupport.middleOf(screen.findViewById(R.id.rl_menu));
        int[] title = WardTestSupport.middleOf(screen.findViewById(R.id.tv_top_title));
        int[] home = WardTestSupport.middleOf(screen.findViewById(R.id.rl_home));
        // Allows 40 px of vertical offset between the three middles, and requires the x order menu
        // < title < home.
        assertTrue("菜单 " + menu[1] + " title " + title[1] + " 首页 " + home[1],
                Math.abs(menu[1] - title[1]) < 40 && Math.abs(home[1] - title[1]) < 40 && menu[0] < title[0] && title[0] < home[0]);
        // eight cells to a patient on one line, the next patient on the line below, each slot under its word
        View bed = grid.getChildAt(0);
        // Positions 0 to 7 are the first patient's line: 3 is the 早餐前 column and 7 the last one,
        // which holds 查看; position 8 opens the second line.
        View breakfast = grid.getChildAt(3);
        View view = grid.getChildAt(7);
        assertEquals(bed.getTop(), breakfast.getTop());
        assertEquals(bed.getTop(), view.getTop());
        // The eighth cell's right edge must stay within the 1080 px screen width.
        assertTrue(grid.getChildAt(8).getTop() > bed.getTop() && view.getRight() <= 1080);
        // Only seven headers are checked, one for each of the first seven columns. Each must sit
        // within 30 px horizontally of its column's first cell, and above it.
        String[] words = {"床号", "姓名", "医生", "早餐前", "午餐前", "晚餐前", "睡前"};
        for (int col = 0; col < words.length; col++) {
            TextView label = WardTestSupport.byText(screen.getWindow().getDecorView(), words[col]);
            int[] at = WardTestSupport.middleOf(label);
            int[] cell = WardTestSupport.middleOf(grid.getChildAt(col));
            assertTrue(words[col] + " at x=" + at[0] + ", its cells at x=" + cell[0], Math.abs(at[0] - cell[0]) < 30 && at[1] < cell[1]);
        }
        assertEquals("查看", ((TextView) view.findViewById(R.id.tv_content)).getText().toString());

        // 查看 opens the patient's readings: the dose boxes are hidden with ll_insulin
        final Dialog none = ShadowDialog.getLatestDialog();
        WardTestSupport.tap(view);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != none && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        Dialog readings = ShadowDialog.getLatestDialog();
        WardTestSupport.drawDialog(readings, "insulin-view");
        assertTrue(readings.findViewById(R.id.title).isShown() && readings.findViewById(R.id.tv_bednum_name).isShown());
        // The readings dialog shares the dose dialog's views; every input box and the confirm
        // button must be hidden, while the title and the patient line stay visible.
        for (int box : new int[] {R.id.et_drug_names, R.id.et_dosage, R.id.tv_time, R.id.beizhu, R.id.dialog_confirm}) {
            assertTrue(!readings.findViewById(box).isShown());
        }
        WardTestSupport.tap(readings.findViewById(R.id.dialog_cancel)); // 关闭
        assertTrue(!readings.isShowing());

        // a finger on the first 早餐前 cell that holds nothing yet today (else the first line's), so the cell shows this dose
        View slot = breakfast;
        // Visits indices 3, 11, 19 and so on, only among the children currently laid out, and
        // stops once slot has moved off the first line's cell.
        for (int i = 3; i < grid.getChildCount() && slot == breakfast; i += 8) {
            if (((TextView) grid.getChildAt(i).findViewById(R.id.tv_content)).getText().length() == 0) {
                slot = grid.getChildAt(i);
            }
        }
        // Remembered for the final check: only a cell that was blank will show exactly this dose's
        // text, because a filled cell keeps showing the day's first dose.
        final boolean empty = ((TextView) slot.findViewById(R.id.tv_content)).getText().length() == 0;
        final Dialog before = ShadowDialog.getLatestDialog();
        WardTestSupport.tap(slot);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Requiring a DeleteDialog separates the add dialog from any other dialog shown
                // after the tap.
                return ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof DeleteDialog
                        && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        final Dialog add = ShadowDialog.getLatestDialog();
        View window = WardTestSupport.layOutDialog(add);
        // The frame is radio_title's parent; the pixel 4 px inside its top-left corner must be
        // opaque white once the window is drawn.
        View frame = (View) add.findViewById(R.id.radio_title).getParent();
        int[] corner = new int[2];
        frame.getLocationInWindow(corner);
        int pixel = WardTestSupport.drawWindow(window, "insulin-add").getPixel(corner[0] + 4, corner[1] + 4);
        assertEquals("the dialog's frame is opaque white", Color.WHITE, pixel);
        assertEquals("早餐前:", ((TextView) add.findViewById(R.id.tv_insulin_type)).getText().toString());
        // The line holds bed and name separated by a tab; the last part is the patient name, used
        // below in the query URL and to find the grid line.
        String[] bedAndName = ((TextView) add.findViewById(R.id.tv_bednum_name)).getText().toString().split("\t"); // the patient the dialog is for
        final String patient = bedAndName[bedAndName.length - 1];
        assertEquals("胰岛素值(IU)", ((EditText) add.findViewById(R.id.et_dosage)).getHint().toString());
        assertEquals("备注", ((EditText) add.findViewById(R.id.beizhu)).getHint().toString());

        // the drug: a finger on the picker's second insulin, two rows under its prompt, then 保存
        WardTestSupport.tap(add.findViewById(R.id.et_drug_names));
        final Dialog picker = ShadowAlertDialog.getLatestAlertDialog();
        WardTestSupport.drawDialog(picker, "insulin-drug-picker");
        View drugs = picker.findViewById(R.id.timepicker2);
        int[] at = WardTestSupport.middleOf(drugs);
        // The tap lands 80 dp below the middle of timepicker2. At xxhdpi the density is 3, so that
        // is 240 px down.
        WardTestSupport.fingerTap(drugs.getRootView(), at[0], at[1] + Math.round(80 * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density));
        WardTestSupport.tap(picker.findViewById(R.id.save_btn));
        // Saving the picker returns to the add dialog, so the test waits until that dialog shows
        // again before reading the chosen drug.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return add.isShowing();
            }
        });
        String drug = ((TextView) add.findViewById(R.id.et_drug_names)).getText().toString();
        assertEquals("精蛋白生物合成人胰岛素", drug);

        // nanoTime modulo 1000 gives a suffix from 0 to 999; a value ending in 457 gives "R457".
        // The suffix varies between runs, so the poll can tell this save from earlier ones.
        String remark = "R" + System.nanoTime() % 1000;
        ((EditText) add.findViewById(R.id.et_dosage)).setText("8.0");
        ((EditText) add.findViewById(R.id.beizhu)).setText(remark);
        window = WardTestSupport.drawDialog(add, "insulin-add-filled");
        View confirm = add.findViewById(R.id.dialog_confirm);
        int[] ok = WardTestSupport.middleOf(confirm);
        // The confirm button's middle must lie inside the dialog window's height, so it can be
        // tapped without scrolling.
        assertTrue("确定 at y=" + ok[1] + " of " + window.getHeight(), confirm.isShown() && ok[1] < window.getHeight());
        WardTestSupport.tap(confirm);

        // Queries the department from BaseApplication for today's date formatted as yyyy-MM-dd,
        // with the patient name URL-encoded as UTF-8 and page 1. The same URL is reused for the
        // grid check.
        final String url = ReqUrl.insulinApi_searchInsulinAndBloodSugarByBranch + "?ksid=" + BaseApplication.deptId + "&searchDate="
                + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "&doctorStr=&patientStr=" + URLEncoder.encode(patient, "UTF-8") + "&pageNumber=1";
        final String wanted = remark;
        final JSONObject[] saved = {null};
        // Scans every patient's insulinZao array for a record whose description equals the remark;
        // optJSONArray gives null when the key is absent, hence the null guard. If several records
        // match, the last one is kept.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                JSONArray day = new JSONObject(WardTestSupport.get(url)).getJSONObject("result").getJSONArray("data");
                for (int i = 0; i < day.length(); i++) {
                    JSONArray zao = day.getJSONObject(i).optJSONArray("insulinZao");
                    for (int j = 0; zao != null && j < zao.length(); j++) {
                        if (wanted.equals(zao.getJSONObject(j).optString("description"))) {
                            saved[0] = zao.getJSONObject(j);
                        }
                    }
                }
                return saved[0] != null;
            }
        });
        assertEquals(8.0, saved[0].getDouble("insulinValue"), 0.001);
        assertEquals(drug, saved[0].getString("insulinName"));

        // back on the grid the patient's 早餐前 cell shows the day's first dose (the server's first insulinZao) whole:
        // its drug, value and remark end inside its cell, above the next patient's line
        JSONArray day = new JSONObject(WardTestSupport.get(url)).getJSONObject("result").getJSONArray("data");
        // The grid cell starts with the patient's first insulinZao record: its name and value
        // joined by a newline.
        String first = null;
        for (int i = 0; i < day.length() && first == null; i++) {
            JSONArray zao = day.getJSONObject(i).optJSONArray("insulinZao");
            if (patient.equals(day.getJSONObject(i).optString("patientName")) && zao != null && zao.length() > 0) {
                first = zao.getJSONObject(0).getString("insulinName") + "\n" + zao.getJSONObject(0).getString("insulinValue");
            }
        }
        assertTrue(day.toString(), first != null);
        final String dose = first;
        final int[] cellAt = {-1};
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Reads adapter positions rather than laid-out children, because the patient's
                // line may be off screen. The name sits two positions left of 早餐前 (column 1), and
                // a null convertView makes getView build fresh views.
                for (int i = 3; i < grid.getAdapter().getCount() && cellAt[0] < 0; i += 8) {
                    String name = ((TextView) grid.getAdapter().getView(i - 2, null, grid).findViewById(R.id.tv_content)).getText().toString();
                    String slot = ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_content)).getText().toString();
                    if (patient.equals(name) && slot.startsWith(dose)) {
                        cellAt[0] = i;
                    }
                }
                return cellAt[0] >= 0;
            }
        });
        // Scrolling to the cell lays it out, so child indices are taken relative to
        // getFirstVisiblePosition.
        grid.setSelection(cellAt[0]);
        WardTestSupport.drawPhone(screen, "insulin-manager-saved");
        View cell = grid.getChildAt(cellAt[0] - grid.getFirstVisiblePosition());
        // The next patient's line may not be laid out and then is null; its top is then taken as
        // the grid's bottom edge.
        View next = grid.getChildAt(cellAt[0] + 8 - grid.getFirstVisiblePosition());
        TextView content = (TextView) cell.findViewById(R.id.tv_content);
        String text = content.getText().toString();
        // Every cell must start with the day's first dose. A cell that was blank must read exactly
        // drug, newline, "8.0", two spaces, then 备注: and the remark.
        assertTrue(text, text.startsWith(dose) && (!empty || text.equals(drug + "\n8.0  备注:" + remark)));
        int[] top = new int[2];
        content.getLocationInWindow(top);
        // The text ends at the view's window top, plus its top padding, plus the height of its
        // laid-out lines.
        int doseBottom = top[1] + content.getTotalPaddingTop() + content.getLayout().getHeight(); // where the cell's last line ends
        assertTrue(text + " ends at y=" + doseBottom + ", its cell at y=" + (top[1] + content.getHeight()), doseBottom <= top[1] + content.getHeight());
        int[] gridAt = new int[2];
        grid.getLocationInWindow(gridAt);
        int[] nextAt = new int[2];
        if (next != null) {
            next.getLocationInWindow(nextAt);
        } else {
            nextAt[1] = gridAt[1] + grid.getHeight();
        }
        assertTrue(text.replace('\n', ' ') + " ends at y=" + doseBottom + " (its cell from y=" + top[1] + "), the next line starts at y=" + nextAt[1], doseBottom <= nextAt[1]);
        assertTrue("the cell lies on screen", top[1] >= gridAt[1] && doseBottom <= gridAt[1] + grid.getHeight() && doseBottom <= 1920);
        // the lines stay compact: a patient's line is under a quarter of the screen and several fit
        View firstOfLine = grid.getChildAt(cellAt[0] - 3 - grid.getFirstVisiblePosition());
        int line = firstOfLine.getHeight();
        // A line may be at most 480 px tall, a quarter of 1920, and five lines must fit in the
        // grid's height.
        assertTrue("line height " + line + " of a " + grid.getHeight() + " px grid", line <= 480 && line * 5 <= grid.getHeight());
    }
}
