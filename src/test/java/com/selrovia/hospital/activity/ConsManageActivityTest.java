/*
 * Asks for consultations through the referral screens and checks where the consultation-management
 * screen lists them. askConsultation drives the hospital list, the department screen it opens and
 * the reason dialog, up to the success toast. reasons waits out the screen's loads and reads each
 * row's reason from the adapter. One test follows a new reason across the tabs, the state filter
 * and a second user's login, and another checks that a reason holding an ampersand comes back
 * whole. A third posts a consultation straight to the server and checks the row density and title
 * bar. The row helpers are package-visible for lists that fill asynchronously.
 */
package com.selrovia.hospital.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;
import com.selrovia.hospital.bean.PatientBeanList;
import com.selrovia.hospital.bean.PatientConsBean;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * A consultation asked of the partner hospital shows up in the asking user's 院外会诊 list with its reason; not under
 * 院内会诊, nor under another state, nor for a user of another department.
 */
@Config(qualifiers = "xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class ConsManageActivityTest {

    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    @Test
    public void requestedConsultationIsListedWithItsReason() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        // nanoTime makes the reason unique, so this run's consultation can be told apart from ones
        // left by earlier runs.
        String reason = "请会诊血糖控制" + System.nanoTime();
        askConsultation(reason);

        Activity consultations = Robolectric.buildActivity(ConsManageActivity.class).setup().get();
        final ListView list = ((PullToRefreshListView) consultations.findViewById(R.id.listview)).getRefreshableView();
        assertFalse(reasons(consultations).contains(reason)); // 院内会诊, shown first
        WardTestSupport.tap(consultations.findViewById(R.id.rb_out_shift));
        // The new consultation is expected as the first row of the out-of-hospital list.
        assertEquals(reason, reasons(consultations).get(0));
        WardTestSupport.drawPhone(consultations, "cons-manage-out");
        // The position right after the headers is the first data row, and getView builds it fresh
        // from the adapter.
        View newest = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("张伟", ((TextView) newest.findViewById(R.id.tv_patient_name)).getText().toString());
        // Clicking the row's result button is expected to open a dialog whose yuanyin field shows
        // the reason.
        newest.findViewById(R.id.huizhenjieguo).performClick();
        assertEquals(reason, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.yuanyin)).getText().toString());

        WardTestSupport.tap(consultations.findViewById(R.id.pbtn_selector));
        // The state choices are found in the application's latest popup window, not among the
        // activity's own views.
        ListView states = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv);
        WardTestSupport.tap(states.getChildAt(3)); // 关闭会诊: this one is still 发起会诊
        assertFalse(reasons(consultations).contains(reason));

        // The new login applies to screens built from here on, and the first activity is left as
        // it was.
        WardTestSupport.loginAs("doctor1", "123456"); // 内分泌科 of the asking hospital: neither asked nor asking
        Activity other = Robolectric.buildActivity(ConsManageActivity.class).setup().get();
        WardTestSupport.tap(other.findViewById(R.id.rb_out_shift));
        assertFalse(reasons(other).contains(reason));
    }

    @Test
    public void reasonWithAnAmpersandReachesTheServerWhole() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        // An ampersand separates fields in a form body, so a reason holding one comes back whole
        // only if it was encoded when sent.
        String reason = "空腹血糖高" + System.nanoTime() + "&餐后头晕";
        askConsultation(reason);

        Activity consultations = Robolectric.buildActivity(ConsManageActivity.class).setup().get();
        WardTestSupport.tap(consultations.findViewById(R.id.rb_out_shift));
        assertEquals(reason, reasons(consultations).get(0));
    }

    /** 张伟's consultation asked of the partner hospital's first department, with the reason typed in its dialog. */
    private static void askConsultation(String reason) throws Exception {
        PatientBeanList.PatientBean patient = new PatientBeanList.PatientBean();
        patient.name = "张伟";
        patient.uid = 5001;
        patient.uhid = 7001;
        // The patient goes in under clickPatientInfo, and ywtype is passed as 1.
        Intent ask = new Intent().putExtra("clickPatientInfo", patient).putExtra("ywtype", 1);
        Activity hospitals = Robolectric.buildActivity(HospitalReferralActivity.class, ask).setup().get();
        // Tapping the first hospital starts the department screen, which openFirstRow builds from
        // the started intent.
        Activity departments = openFirstRow(hospitals, (ListView) hospitals.findViewById(R.id.listview));
        tapFirstRow((ListView) departments.findViewById(R.id.listview));
        // Tapping a department is expected to open the reason dialog, taken as the latest dialog
        // shown.
        Dialog reasonDialog = ShadowDialog.getLatestDialog();
        ((EditText) reasonDialog.findViewById(R.id.edit_txt)).setText(reason);
        reasonDialog.findViewById(R.id.dialog_confirm).performClick();
        WardTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only this success toast ends the wait, and any other toast leaves it polling.
                return "会诊发起成功,请等待医院接收".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** The reasons of the consultations 会诊管理 lists, once its request has been answered. */
    static List<String> reasons(Activity consultations) throws Exception {
        // A reply of the tab left, or the failed unread-count call, can hide the bar before this tab's rows land.
        WardTestSupport.settle();
        // The settle call comes first, and then the wait holds until the progress bar is gone.
        final View progress = consultations.findViewById(R.id.progressBar);
        WardTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return progress.getVisibility() == View.GONE;
            }
        });
        ListView list = ((PullToRefreshListView) consultations.findViewById(R.id.listview)).getRefreshableView();
        List<String> reasons = new ArrayList<>();
        // Rows are read from the adapter between the header and footer counts, so rows off screen
        // count too. With no adapter, the list comes back empty.
        for (int i = list.getHeaderViewsCount(); list.getAdapter() != null && i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            reasons.add(((PatientConsBean) list.getAdapter().getItem(i)).reason);
        }
        return reasons;
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void consultationsShowSeveralToAPhoneScreen() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        // The consultation is posted straight to the server, skipping the referral screens,
        // because only its presence in the list matters here.
        WardTestSupport.post(ReqUrl.ROOT_URL + "/Imgive/api/doctorApi_createConsultation.action",
                "uhid=7002&doctid=201&ksid=21&reason=" + System.nanoTime() + "&chatroomId=-1"); // 刘芳's, asked of the partner hospital
        Activity consultations = Robolectric.buildActivity(ConsManageActivity.class).setup().get();
        WardTestSupport.tap(consultations.findViewById(R.id.rb_out_shift));
        ListView list = ((PullToRefreshListView) consultations.findViewById(R.id.listview)).getRefreshableView();
        waitForRows(list);
        WardTestSupport.drawPhone(consultations, "cons_manage");
        View row = list.getChildAt(list.getHeaderViewsCount());
        // Integer division of the list's height by one row's height must be at least 4, so four
        // whole rows fit; for example, a 1500-pixel list with 300-pixel rows gives 5.
        assertTrue(row.getHeight() + " px a row", list.getHeight() / row.getHeight() >= 4);
        int[] menu = WardTestSupport.middleOf(consultations.findViewById(R.id.rl_menu));
        // Equal vertical middles put the menu and home buttons on one bar.
        assertEquals("菜单 and 首页 on one bar", menu[1], WardTestSupport.middleOf(consultations.findViewById(R.id.rl_home))[1]);
    }

    /** Waits for the list's first row, taps it as the user does. */
    static void tapFirstRow(ListView list) throws Exception {
        waitForRows(list);
        int first = list.getHeaderViewsCount();
        // performItemClick calls the list's item listener with the view, position and id of the
        // first data row, as a user's tap would.
        list.performItemClick(list.getAdapter().getView(first, null, list), first, list.getAdapter().getItemId(first));
    }

    /** Taps the first row and opens the screen it starts. */
    static Activity openFirstRow(Activity from, ListView list) throws Exception {
        tapFirstRow(list);
        // The started intent names the screen's class, which is loaded by name and built with that
        // same intent so its extras reach it.
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
    }

    static void waitForRows(final ListView list) throws Exception {
        WardTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Rows have landed once the adapter counts more items than the list has headers.
                return list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount();
            }
        });
    }
}
