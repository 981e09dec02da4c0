/*
 * Follows one patient through the virtual ward. From patient management, a long press and a menu
 * entry shift the patient in; the virtual ward list then shows them, a tap opens their records,
 * and a second long press and menu entry take them out. Rows are found by the patient name held in
 * each adapter item. longPress and tapMenuAndConfirm drive the row menu popup and its confirm
 * dialog, and each waits until the server's reply shows. The steps depend on this order, since the
 * ward only lists the patient after the shift succeeds, and the removal needs them listed.
 */
package com.selrovia.hospital.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;
import com.selrovia.hospital.bean.PatientBeanList;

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

import java.util.concurrent.Callable;

/** A patient shifted to the virtual ward from patient management is listed there, and goes when removed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VirtualRoomActivityTest {

    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    @Test
    public void shiftedPatientIsListedInVirtualWardUntilRemoved() throws Exception {
        // The login comes before any screen is built, so the list requests go out as this nurse.
        WardTestSupport.loginAs("nurse1", "123456");
        Activity patients = Robolectric.buildActivity(PatientManageActivity.class).setup().get();
        longPress(listOf(patients), "陈强");
        tapMenuAndConfirm("加入虚拟病房", "添加虚拟病房成功");

        Activity ward = Robolectric.buildActivity(VirtualRoomActivity.class).setup().get();
        final ListView wardList = listOf(ward);
        WardTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rowOf(wardList, "陈强") >= 0;
            }
        });
        // The first draw lays out the list so setSelection can scroll to the row; the second lays
        // out the rows now in view, so the child found below is a measured view.
        WardTestSupport.drawPhone(ward, "virtual_ward");
        wardList.setSelection(rowOf(wardList, "陈强"));
        WardTestSupport.drawPhone(ward, "virtual_ward");
        // Adapter position minus the first visible position gives the child index; for example,
        // position 5 with position 3 first visible is child 2.
        WardTestSupport.tap(wardList.getChildAt(rowOf(wardList, "陈强") - wardList.getFirstVisiblePosition())); // the patient's records
        // The records screen is built from the intent the ward started, because Robolectric does
        // not launch it by itself.
        Activity info = Robolectric.buildActivity(VirtualRoomInfoActivity.class, shadowOf(ward).getNextStartedActivity()).setup().get();
        WardTestSupport.drawPhone(info, "virtual_ward_patient");
        RadioGroup tabs = info.findViewById(R.id.fjh);
        for (int i = 0; i < tabs.getChildCount(); i++) { // every tab says what it shows, all on one line above the records
            RadioButton tab = (RadioButton) tabs.getChildAt(i);
            // A tab that is not visible is exempt from the word check, but still has to share the
            // first tab's top.
            assertTrue(tab.getId() + " has no word", tab.getVisibility() != View.VISIBLE || tab.getText().length() > 0);
            assertEquals(tabs.getChildAt(0).getTop(), tab.getTop());
        }
        // 1920 / 2 is 960 px, so the records fragment must be taller than that.
        assertTrue("the records get most of the screen", info.findViewById(R.id.fragment).getHeight() > 1920 / 2);
        // The ward list from before is reused; it is still attached to the ward screen after the
        // records screen was built.
        longPress(wardList, "陈强");
        WardTestSupport.drawPhone(ward, "virtual_ward"); // a phone shows several rows of the ward
        View row = wardList.getChildAt(rowOf(wardList, "陈强") - wardList.getFirstVisiblePosition());
        // Integer division: a 1700 px list with 400 px rows gives 4 and passes, while 450 px rows
        // give 3 and fail.
        assertTrue(row.getHeight() + " px a row", wardList.getHeight() / row.getHeight() >= 4);
        tapMenuAndConfirm("移出虚拟病房", "移出虚拟病房成功");
        WardTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rowOf(wardList, "陈强") < 0; // the ward list reloads without the patient
            }
        });
    }

    private static ListView listOf(Activity screen) {
        // The adapter and listeners sit on the inner ListView, not on the pull-to-refresh wrapper.
        return ((PullToRefreshListView) screen.findViewById(R.id.listview)).getRefreshableView();
    }

    private static int rowOf(ListView list, String name) {
        ListAdapter rows = list.getAdapter();
        // The loop skips header and footer rows, so every item cast here is a patient bean; with
        // no adapter yet, before the first reply, the result is -1.
        for (int i = list.getHeaderViewsCount(); rows != null && i < rows.getCount() - list.getFooterViewsCount(); i++) {
            if (name.equals(((PatientBeanList.PatientBean) rows.getItem(i)).name)) {
                return i;
            }
        }
        return -1;
    }

    /** Long-presses the patient's row once the list shows it. */
    private static void longPress(final ListView list, final String name) throws Exception {
        WardTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rowOf(list, name) >= 0;
            }
        });
        int row = rowOf(list, name);
        // The long-click listener is called directly, with a freshly built row view and the
        // position as the id too, so the list needs no layout or touch.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(row, null, list), row, row);
    }

    /** Taps the row menu's entry, confirms the dialog and waits for the server's answer. */
    private static void tapMenuAndConfirm(String entry, final String done) throws Exception {
        // The row menu is the newest popup window on the application, and its grid holds one view
        // per entry.
        GridView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.grid);
        boolean found = false;
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Each entry's view is built from the grid's adapter, and the click goes to its text
            // view.
            TextView item = menu.getAdapter().getView(i, null, menu).findViewById(R.id.tv_outHospital);
            if (entry.equals(item.getText().toString())) {
                item.performClick();
                found = true;
            }
        }
        assertTrue(entry, found);
        TextView question = ShadowDialog.getLatestDialog().findViewById(R.id.content);
        // The question joins the patient's name with the chosen entry's own words, which ties the
        // dialog to the action tapped.
        assertEquals("是否将陈强" + entry + "？", question.getText().toString());
        assertEquals("the dialog's title", "提示", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
        assertFalse("the question takes no text, so shows no box", ShadowDialog.getLatestDialog().findViewById(R.id.edit_txt).isShown());
        View confirm = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm);
        shadowOf(Looper.getMainLooper()).idle(); // the dialog's window laid out
        int[] at = WardTestSupport.middleOf(confirm);
        View window = confirm.getRootView();
        // The button's middle must fall inside its window, or a finger tap there would miss it.
        assertTrue("确定 outside its window", confirm.getWidth() > 0 && at[0] < window.getWidth() && at[1] < window.getHeight());
        WardTestSupport.tap(confirm); // 确定, by a finger
        WardTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait goes on until the latest toast is exactly the success text; any other
                // toast keeps it waiting.
                return done.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
