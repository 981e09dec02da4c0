/*
 * Checks the warning management screen against the local server in two scenarios. In the first, a
 * glucose reading above a patient's limit appears as an unhandled warning that the row's
 * long-press menu can ignore, and a user from another hospital does not see it. In the second, a
 * newly admitted patient's warnings fit a phone screen and can be handled with chosen reasons and
 * a chosen plan. Each test posts readings, builds the screen, and polls until the wanted row and
 * the pressure data are both present, because the pressure reply resets the list. Rows are found
 * by building adapter views, then scrolled into view, drawn and tapped like a finger would.
 */
package com.selrovia.hospital.activity;

import static com.selrovia.hospital.WardTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;
import com.selrovia.hospital.https.ReqUrl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

/**
 * A new glucose warning is listed as 未处理, and a long press on it offers to handle or ignore it; ignored, it stays
 * listed as 忽略 with who and when. Another hospital's doctor does not see it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi") // the window the app lays out itself is a 1080x1920 phone's too, so a row low on the screen stays under the finger
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WarningManageActivityTest {

    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    @Test
    public void newWarningIsUnhandledThenIgnoredInItsWardOnly() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        // The value comes from nanoTime so each run likely posts a new one, for example 27.3, and
        // the contains() match in rowOf finds this run's warning.
        final String value = "2" + (5 + System.nanoTime() % 5) + "." + System.nanoTime() % 10;
        // The reading is stamped with the current time and posted before the screen is built, so
        // the screen's first load already includes the warning.
        WardTestSupport.post(ReqUrl.bloodSugarApi_addBloodSugar, "uhid=7002&subtype=2&doctid=201&bloodSugarValue=" + value
                + "&testtime=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())); // above 刘芳's limit, from a meter

        final WarningManageActivity warnings = Robolectric.buildActivity(WarningManageActivity.class).setup().get();
        final ListView list = ((PullToRefreshListView) warnings.findViewById(R.id.listview)).getRefreshableView();
        // A one-element array lets the anonymous Callable pass the row it found back to the test.
        final int[] row = {-1};
        idleUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The row is rewritten on every poll, so after the wait it holds the index from
                // the final, successful poll.
                return (row[0] = rowOf(list, value)) >= 0 && bothListsLoaded(warnings);
            }
        });
        WardTestSupport.drawPhone(warnings, "warning-new"); // laid out, the list can be scrolled to the row
        list.setSelection(row[0]);
        WardTestSupport.drawPhone(warnings, "warning-new");
        // The child index is the adapter position minus the first visible position.
        View item = list.getChildAt(row[0] - list.getFirstVisiblePosition());
        assertEquals("未处理", text(item, R.id.tv_dis_jieguo));

        // The long press should open the row menu, with entries for handling and for ignoring.
        WardTestSupport.longPress(item);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no 处理/忽略 menu", menu);
        assertNotNull(menu.getContentView().findViewById(R.id.ll_chuli));

        tap(menu.getContentView().findViewById(R.id.ll_ignore)); // 忽略, with a reason
        assertFalse("ignoring shows no treatment plan", ShadowDialog.getLatestDialog().findViewById(R.id.checkbox2_1).isShown());
        // The first checkbox gives a reason, and saving sends the ignore to the server.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.checkbox1));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.save_btn));
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // A fresh row view is built on every poll, because the list reloads after saving
                // and the old view would still show the earlier state.
                return rowOf(list, value) >= 0 && "忽略".equals(text(list.getAdapter().getView(rowOf(list, value), null, list), R.id.tv_dis_jieguo));
            }
        });
        item = list.getAdapter().getView(rowOf(list, value), null, list);
        // The handler column holds the display name of the logged-in nurse, and the time column
        // must not be empty.
        assertEquals("李护士", text(item, R.id.tv_dis_ren));
        assertFalse(text(item, R.id.tv_dis_time).isEmpty());
        list.setSelection(rowOf(list, value));
        WardTestSupport.drawPhone(warnings, "warning-ignored");

        WardTestSupport.loginAs("doctor2", "654321"); // 示例中心医院
        WarningManageActivity other = Robolectric.buildActivity(WarningManageActivity.class).setup().get();
        final ListView otherList = ((PullToRefreshListView) other.findViewById(R.id.listview)).getRefreshableView();
        // Only the adapter is awaited, not a row, because the check is for absence: once the list
        // has loaded, the value must not be found.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return otherList.getAdapter() != null;
            }
        });
        assertEquals(-1, rowOf(otherList, value));
    }

    @Test
    public void rowsFitAPhoneAndHandlingStoresTheWordsTicked() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        // A nanoTime suffix keeps this run's admitted patient distinct from earlier ones.
        final String name = "预警处理" + System.nanoTime() % 100000;
        // admit returns the server's JSON reply, and its uhid addresses every later post for this
        // patient.
        String uhid = WardTestSupport.admit("bednumber=93&sex=1&age=50&name=" + name).getString("uhid");
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        for (String value : new String[] {"12.1", "13.1", "15.2"}) { // high before breakfast: three warnings of the ward
            WardTestSupport.post(ReqUrl.bloodSugarApi_addBloodSugar, "uhid=" + uhid + "&subtype=2&doctid=201&bloodSugarValue=" + value + "&testtime=" + now);
        }
        // The pressure endpoint gets the time with its space replaced by +, the form-encoded
        // space.
        WardTestSupport.post(ReqUrl.ROOT_URL + "/Imgive/api/bloodPressureApi_addOneBloodPressure.action", "uhid=" + uhid + "&doctid=201&sbpblood=168&dbpblood=98&pulse=70&lrarm=0&testtime="
                + now.replace(' ', '+')); // and one of pressure

        final WarningManageActivity warnings = Robolectric.buildActivity(WarningManageActivity.class).setup().get();
        final ListView list = ((PullToRefreshListView) warnings.findViewById(R.id.listview)).getRefreshableView();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return rowOf(list, name, "15.2") >= 0 && bothListsLoaded(warnings);
            }
        });
        WardTestSupport.drawPhone(warnings, "warning-rows");
        assertTrue("the screen opens on 血糖, checked", ((RadioButton) warnings.findViewById(R.id.radiobutton_xuetang)).isChecked());
        EditText box = warnings.findViewById(R.id.et_pname_pid);
        // The hint's width is measured with the box's own paint and compared with the width left
        // inside its padding.
        assertTrue("the search hint fits its box", box.getPaint().measureText(box.getHint().toString()) <= box.getWidth() - box.getTotalPaddingLeft() - box.getTotalPaddingRight());
        int onScreen = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Only views that have the tv_mold field count, which leaves out any other kind of
            // list child.
            if (row.findViewById(R.id.tv_mold) != null) {
                assertTrue("row of " + row.getHeight() + " px", row.getHeight() <= 480);
                // A row's bottom is its middle y plus half its height, and the row counts only if
                // that is within 1920 px.
                onScreen += WardTestSupport.middleOf(row)[1] + row.getHeight() / 2 <= 1920 ? 1 : 0;
            }
        }
        assertTrue(onScreen + " warnings on screen", onScreen >= 3);
        assertEquals("an open warning has no treatment plan", "", text(list.getAdapter().getView(rowOf(list, name, "15.2"), null, list), R.id.tv_dis_clfa));

        list.setSelection(rowOf(list, name, "15.2"));
        WardTestSupport.drawPhone(warnings, "warning-rows");
        WardTestSupport.longPress(list.getChildAt(rowOf(list, name, "15.2") - list.getFirstVisiblePosition()));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no 处理/忽略 menu", menu);
        // An opaque background means the rows under the menu cannot show through.
        assertEquals("the menu hides the row below it", PixelFormat.OPAQUE, menu.getContentView().getBackground().getOpacity());
        tap(menu.getContentView().findViewById(R.id.ll_chuli)); // 处理, for high sugar

        // The dialog's root view is kept so the following taps look up their boxes in this same
        // dialog.
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.save_btn).getRootView();
        tap(dialog.findViewById(R.id.checkbox1));
        tap(dialog.findViewById(R.id.checkbox3));
        // Two reason boxes and one plan box are ticked; after saving, each ticked word is stored
        // followed by a comma, as the assertions below expect.
        tap(dialog.findViewById(R.id.checkbox2_2));
        assertTrue("保存 within the phone's screen", WardTestSupport.middleOf(dialog.findViewById(R.id.save_btn))[1] < 1920);
        WardTestSupport.drawWindow(dialog, "warning-dialog");
        tap(dialog.findViewById(R.id.save_btn));
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rowOf(list, name, "15.2") >= 0 && "已处理".equals(text(list.getAdapter().getView(rowOf(list, name, "15.2"), null, list), R.id.tv_dis_jieguo));
            }
        });
        View handled = list.getAdapter().getView(rowOf(list, name, "15.2"), null, list);
        assertEquals("饮食不规律,药物剂量不足,", text(handled, R.id.tv_dis_ycyy));
        assertEquals("调整饮食,", text(handled, R.id.tv_dis_clfa));
        list.setSelection(rowOf(list, name, "15.2"));
        WardTestSupport.drawPhone(warnings, "warning-handled");
        View shown = list.getChildAt(rowOf(list, name, "15.2") - list.getFirstVisiblePosition());
        TextView reason = shown.findViewById(R.id.tv_dis_ycyy), plan = shown.findViewById(R.id.tv_dis_clfa);
        int[] r = new int[2], p = new int[2];
        reason.getLocationInWindow(r);
        plan.getLocationInWindow(p);
        // The end of the reason's text (its right edge minus right padding) must lie strictly left
        // of the start of the plan's text (its left edge plus left padding), both measured in
        // window coordinates.
        assertTrue("a gap between 预警原因 and 处理方案", r[0] + reason.getWidth() - reason.getTotalPaddingRight() < p[0] + plan.getTotalPaddingLeft());

        WardTestSupport.tap(warnings.findViewById(R.id.radiobutton_xueya)); // 血压: its rows, a fixed 62 dp, show every field within
        WardTestSupport.drawPhone(warnings, "warning-pressure");
        // Switching tabs hides the glucose header and shows the pressure header.
        assertFalse(warnings.findViewById(R.id.linearlayout_xuetang).isShown());
        assertTrue(warnings.findViewById(R.id.linearlayout_xueya).isShown());
        View row = list.getChildAt(0);
        // The loop runs from the last child to the first and keeps the last match it sees, so row
        // ends up as the topmost pressure row; if no child matches, it stays child 0 and the next
        // assertion fails.
        for (int i = list.getChildCount() - 1; i >= 0; i--) {
            row = list.getChildAt(i).findViewById(R.id.tv_range) != null ? list.getChildAt(i) : row;
        }
        assertTrue("pressure rows on screen", row.findViewById(R.id.tv_range) != null);
        int bottom = WardTestSupport.middleOf(row)[1] + row.getHeight() / 2;
        for (int id : new int[] {R.id.tv_name, R.id.tv_height_value, R.id.tv_range, R.id.tv_warningTime}) {
            View field = row.findViewById(id);
            // Each field's bottom, its middle plus half its height, must not pass the row's
            // bottom.
            assertTrue(WardTestSupport.middleOf(field)[1] + field.getHeight() / 2 <= bottom);
        }
        // The date sent is the first ten characters of now, that is, today's yyyy-MM-dd.
        WardTestSupport.post(ReqUrl.ROOT_URL + "/Imgive/api/doctorApi_editPatientOutHospital.action", "uhid=" + uhid + "&outhostime=" + now.substring(0, 10)); // discharged again
    }

    /**
     * Whether the pressure list, which the screen asks for too, has come in as well: its reply sets the sugar list's
     * adapter again, which would take the row from under a finger.
     */
    private static boolean bothListsLoaded(WarningManageActivity warnings) throws Exception {
        // The private warningEntity field is read by reflection, and a non-null value means the
        // pressure reply has been handled.
        Field pressure = WarningManageActivity.class.getDeclaredField("warningEntity");
        pressure.setAccessible(true);
        return pressure.get(warnings) != null;
    }

    /** The row of 刘芳's warning of this value, or -1. */
    private static int rowOf(ListView list, String value) {
        // This overload searches the seeded patient's rows used by the first test.
        return rowOf(list, "刘芳", value);
    }

    /** The row of the patient's warning of this value, or -1. */
    private static int rowOf(ListView list, String name, String value) {
        // A view is built for every adapter position, and views without a sugar value field are
        // skipped; the value may appear inside a longer text, but the name must match exactly.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (v.findViewById(R.id.tv_suger_value) != null && text(v, R.id.tv_suger_value).contains(value) && name.equals(text(v, R.id.tv_name))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A finger's tap on the middle of a view, in its own window (a popup or dialog laid out within the phone's screen
     * first), scrolled into sight as a finger would scroll a dialog's fields.
     */
    private static void tap(View view) {
        WardTestSupport.layOutWindow(view);
        // Passing true for immediate asks any scrolling parent to scroll at once, so the whole
        // view is in sight before the tap.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        WardTestSupport.tap(view);
    }

    private static String text(View row, int id) {
        // Reads a field's text from a row or dialog view as a plain String.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
