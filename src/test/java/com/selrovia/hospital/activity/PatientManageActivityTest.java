/*
 * Drives the patient-management screen under Robolectric against the server reached through
 * WardTestSupport. One test posts two consultation requests as one user and answers them as
 * another from the screen's consultation list. It then checks the statuses the requesting side
 * sees in ConsManageActivity. Two phone-sized tests measure list rows, the long-press menu, the
 * add-sign dialog and the quick-entry form. The helpers share one pattern: post or tap, then hand
 * idleUntil a condition to wait for. Consultation rows are found by their reason text, which each
 * test makes unique with System.nanoTime so rows left by earlier runs are never matched.
 */
package com.selrovia.hospital.activity;

import static com.selrovia.hospital.WardTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;
import com.selrovia.hospital.bean.PatientBeanList;
import com.selrovia.hospital.bean.PatientConsBean;
import com.selrovia.hospital.https.ReqUrl;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.concurrent.Callable;

/** Consultations asked of a department wait in its 会诊 tab; accepting or refusing one there is what the asking side then sees. */
@RunWith(RobolectricTestRunner.class)
public class PatientManageActivityTest {

    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    /**
     * Application context used to read the expected status strings and to reach Robolectric's
     * record of the latest popup window.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void consultationAcceptedOrRefusedByTheAskedDepartment() throws Exception {
        // Requests are created as the ward user, so they later appear among that user's sent
        // consultations in ConsManageActivity.
        WardTestSupport.loginAs("nurse1", "123456");
        // Two reasons, each ending in its own nanoTime reading, so row() and sentStatus() can tell
        // the two requests apart from each other and from older ones.
        String accepted = "请会诊" + System.nanoTime(), refused = "请会诊" + System.nanoTime();
        // Posted straight to the server rather than through the screens; see ask().
        ask("7001", accepted); // 张伟
        ask("7002", refused); // 刘芳

        // After switching user, the list below is the asked department's view of the same two
        // requests.
        WardTestSupport.loginAs("doctor2", "654321"); // 内分泌科 of the hospital asked
        // The "type" extra of 2 opens the screen on its 会诊 list, whose rows carry a reason and a
        // status. Without it the screen lists ward patients, as the later tests use it.
        Activity manage = Robolectric.buildActivity(PatientManageActivity.class, new Intent().putExtra("type", 2)).setup().get();
        final ListView list = ((PullToRefreshListView) manage.findViewById(R.id.listview)).getRefreshableView();
        // Both new requests start in the waiting state shown by the daihz string.
        assertEquals(app.getString(R.string.daihz), status(list, accepted));
        assertEquals(app.getString(R.string.daihz), status(list, refused));

        // Menu item 0 accepts and item 1 refuses; each call waits for its own success toast and
        // the reloaded list.
        answer(list, accepted, 0, "接受成功");
        answer(list, refused, 1, "拒绝成功");
        assertEquals(app.getString(R.string.huizhenzhong), status(list, accepted));
        // A refused request drops out of the asked side's list, so status() finds no row and
        // returns null.
        assertEquals(null, status(list, refused));

        WardTestSupport.loginAs("nurse1", "123456");
        Activity asked = Robolectric.buildActivity(ConsManageActivity.class).setup().get();
        // rb_out_shift selects requests sent to the other hospital, which is where ask() addressed
        // both.
        WardTestSupport.tap(asked.findViewById(R.id.rb_out_shift)); // 院外会诊: the other hospital was asked
        ConsManageActivityTest.reasons(asked);
        ListView sent = ((PullToRefreshListView) asked.findViewById(R.id.listview)).getRefreshableView();
        // Joined into one string so that a failure shows both statuses at once.
        assertEquals("接受会诊 拒接会诊", sentStatus(sent, accepted) + " " + sentStatus(sent, refused));
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void wardListShowsSeveralPatientsOnAPhone() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        Activity manage = Robolectric.buildActivity(PatientManageActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) manage.findViewById(R.id.listview)).getRefreshableView();
        waitForRows(list);
        // drawPhone lays out and draws the activity at the xxhdpi phone size, so the list and row
        // heights read below are real measurements.
        WardTestSupport.drawPhone(manage, "patient_manage");
        // getChildAt counts on-screen children including headers, so skipping the header count
        // lands on the first patient row while the list is at its top.
        View row = list.getChildAt(list.getHeaderViewsCount());
        // At least four rows must fit by integer division. For example, a 1600 px list passes with
        // 400 px rows (1600/400 = 4) but fails with 401 px rows (1600/401 = 3).
        assertTrue(row.getHeight() + " px a row", list.getHeight() / row.getHeight() >= 4);
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fingerSavesASugarFromAddSignAndQuickEntryBoxesAreReachable() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        final Activity manage = Robolectric.buildActivity(PatientManageActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) manage.findViewById(R.id.listview)).getRefreshableView();
        waitForRows(list);
        WardTestSupport.drawPhone(manage, "patient_manage");
        // first is the adapter position of the first patient row.
        int first = list.getHeaderViewsCount();
        PatientBeanList.PatientBean patient = (PatientBeanList.PatientBean) list.getAdapter().getItem(first);
        // Existing 9.1 readings are counted first, so the save is detected as growth in that count
        // even if the value was stored in an earlier run.
        int before = sugarsOf(patient.uhid, "9.1");

        // getChildAt indexes only views on screen, so the adapter position minus the first visible
        // position gives the child index.
        WardTestSupport.longPress(list.getChildAt(first - list.getFirstVisiblePosition()));
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        View menu = popup.getContentView();
        // The popup's content must have an opaque ColorDrawable (alpha 255), so the menu words
        // don't show the list through them.
        assertTrue("the menu has nothing behind its words", menu.getBackground() instanceof ColorDrawable
                && ((ColorDrawable) menu.getBackground()).getAlpha() == 255);
        GridView grid = menu.findViewById(R.id.grid);
        // The popup content is laid out explicitly so the grid's cells have sizes and line counts
        // to check.
        WardTestSupport.layOutWindow(menu);
        View addSign = null;
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView word = grid.getChildAt(i).findViewById(R.id.tv_outHospital);
            // Every label must wrap to at most two lines, and its cell must end inside the grid's
            // width.
            assertTrue(word.getText() + " in " + word.getLineCount() + " lines", word.getLineCount() <= 2
                    && grid.getChildAt(i).getRight() <= grid.getWidth());
            if ("添加体征".equals(word.getText().toString())) {
                addSign = word;
            }
        }
        // The label TextView itself is tapped, the same tv_outHospital view that answer() clicks
        // to reach a menu item's handler.
        tap(addSign);

        // The dialog opened by 添加体征 must be a sugar-only form: the temperature box and arm choice
        // are hidden, and the sugar box is shown with a nonzero height.
        Dialog add = ShadowDialog.getLatestDialog();
        View window = add.getWindow().getDecorView();
        WardTestSupport.layOutWindow(window);
        assertFalse("添加血糖 shows no temperature box", add.findViewById(R.id.et_temperature).isShown());
        assertFalse("添加血糖 shows no arms", add.findViewById(R.id.rb_left).isShown());
        EditText sugar = add.findViewById(R.id.et_blood_sugar);
        assertTrue(sugar.isShown() && sugar.getHeight() > 0);
        assertEquals("请输入血糖值", sugar.getHint().toString());
        View save = add.findViewById(R.id.save_btn);
        // The middle of 保存 must lie above the window's bottom, and the window may be no taller
        // than the 1920 px phone screen used throughout.
        assertTrue("保存 below the screen", WardTestSupport.middleOf(save)[1] < window.getHeight() && window.getHeight() <= 1920);
        WardTestSupport.drawWindow(window, "patient_manage_add_sign");
        tap(sugar);
        // Text is set after the tap, which focuses the box as a finger would.
        sugar.setText("9.1");
        tap(save);
        // Copied into finals because the anonymous Callable can capture only final locals; uhid
        // travels as a String and is parsed back to int inside it.
        final String uhid = patient.uhid + "";
        final int stored = before + 1;
        // Waits until the server holds one more 9.1 reading than before; for example, 2 before
        // means 3 or more.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return sugarsOf(Integer.parseInt(uhid), "9.1") >= stored;
            }
        });

        // The quick-entry screen receives the same patient bean through its "patient" extra.
        TiZhengPiLiangLURuActivity entry = Robolectric.buildActivity(TiZhengPiLiangLURuActivity.class,
                new Intent().putExtra("patient", patient)).setup().get();
        WardTestSupport.drawPhone(entry, "quick_entry");
        // Boxes run from the top of the form downward. Each is scrolled into view, checked to lie
        // within the 1920 px screen, and tapped.
        int[] boxes = {R.id.rb_left, R.id.et_xueya_gaoya, R.id.et_tiwen, R.id.et_xueyang, R.id.et_huxi};
        for (int id : boxes) {
            View box = entry.findViewById(id);
            // requestRectangleOnScreen with immediate set to true asks the enclosing scroll
            // container to bring the whole box into view at once, without animation.
            box.requestRectangleOnScreen(new Rect(0, 0, box.getWidth(), box.getHeight()), true);
            WardTestSupport.drawPhone(entry, "quick_entry");
            int y = WardTestSupport.middleOf(box)[1];
            assertTrue(entry.getResources().getResourceEntryName(id) + " at " + y, y > 0 && y < 1920);
            WardTestSupport.tap(box);
            // A radio button counts as reached when it is checked; any other box counts when it
            // has focus.
            assertTrue(entry.getResources().getResourceEntryName(id) + " not reached", box instanceof RadioButton
                    ? ((RadioButton) box).isChecked() : box.isFocused());
        }
        WardTestSupport.drawPhone(entry, "quick_entry_sugar");
    }

    /** How many sugar readings of this value the server holds for the stay. */
    private static int sugarsOf(int uhid, String value) throws Exception {
        // The query asks for in-hospital readings of the stay (inhospital=1). A response lacking
        // result or data throws a JSONException and fails the test.
        JSONArray rows = new JSONObject(WardTestSupport.post(ReqUrl.bloodSugarApi_searchBloodSugarByPatientInHospital,
                "uhid=" + uhid + "&inhospital=1")).getJSONObject("result").getJSONArray("data");
        int n = 0;
        for (int i = 0; i < rows.length(); i++) {
            // optString returns an empty string for a row without bloodSugarValue, so such a row
            // never matches the value sought.
            if (value.equals(rows.getJSONObject(i).optString("bloodSugarValue"))) {
                n++;
            }
        }
        return n;
    }

    /**
     * The view's window is laid out first, so the tap lands on a view with real bounds.
     */
    private static void tap(View view) {
        WardTestSupport.layOutWindow(view);
        WardTestSupport.tap(view);
    }

    /** The request a ward sends for its patient to the other hospital's 内分泌科 (ksid 21), as DepartmentsActivity does. */
    private static void ask(String uhid, String reason) throws Exception {
        // The reason is URL-encoded as UTF-8 because it carries Chinese text; it is also the key
        // that row() and sentStatus() match on.
        WardTestSupport.post(ReqUrl.ROOT_URL + "/Imgive/api/doctorApi_createConsultation.action",
                "uhid=" + uhid + "&doctid=201&ksid=21&reason=" + URLEncoder.encode(reason, "UTF-8") + "&chatroomId=-1");
    }

    /** Long-presses the consultation's row and taps the popup's item (接受 0, 拒绝 1); waits for the toast and the reloaded list. */
    private void answer(final ListView list, String reason, int item, final String toast) throws Exception {
        int row = row(list, reason);
        // The long-click listener is called directly with a freshly built row view, so the row
        // need not be on screen. Both the position and the id passed are the adapter position.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(row, null, list), row, row);
        // The latest popup Robolectric recorded is the menu that the long-press just opened.
        GridView menu = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.grid);
        menu.getAdapter().getView(item, null, menu).findViewById(R.id.tv_outHospital).performClick();
        // The wait ends only when the expected toast is showing and the reloaded list again holds
        // items beyond its headers.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return toast.equals(ShadowToast.getTextOfLatestToast()) && list.getAdapter().getCount() > list.getHeaderViewsCount();
            }
        });
    }

    /** The 会诊状态 the row of this consultation shows, or null when the list has none. */
    private static String status(final ListView list, String reason) throws Exception {
        // The screen loads its list asynchronously, so rows are waited for before any search.
        waitForRows(list);
        int row = row(list, reason);
        // The row view is built fresh from the adapter with no recycled view, so its status text
        // reflects the item's current state.
        return row < 0 ? null : ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tv_consultation_status)).getText().toString();
    }

    private static void waitForRows(final ListView list) throws Exception {
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The adapter may still be null before the first load, hence the null check before
                // counting.
                return list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount();
            }
        });
    }

    private static int row(ListView list, String reason) {
        // Only data positions are scanned, between the headers and the footers. The first item
        // whose PatientBean reason equals the given text wins; otherwise the result is -1.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            if (reason.equals(((PatientBeanList.PatientBean) list.getAdapter().getItem(i)).reason)) {
                return i;
            }
        }
        return -1;
    }

    private static String sentStatus(ListView list, String reason) {
        // Same scan as row(), but over the sent list, whose items are PatientConsBean; with no
        // match the result is null.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            if (reason.equals(((PatientConsBean) list.getAdapter().getItem(i)).reason)) {
                View row = list.getAdapter().getView(i, null, list);
                return ((TextView) row.findViewById(R.id.tv_consultation_status)).getText().toString();
            }
        }
        return null;
    }
}
