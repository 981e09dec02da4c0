/*
 * Tests the referral flow. The first test counts the outgoing rows on OutsideHospitalActivity,
 * then walks HospitalReferralActivity from the first hospital to its departments, using
 * ConsManageActivityTest's row helpers. It checks each screen's title bar, taps the first
 * department, confirms the new dialog, waits for the success toast and counts again, expecting one
 * more row. The second test seeds two referrals by server posts. It checks the long-press popup
 * and the bar on the incoming tab, then switches to 转出 and checks the size and fields of the first
 * row. barOnTopOverTheList and outgoingReferrals are shared steps, and each one builds and
 * inspects its own screen.
 */
package com.selrovia.hospital.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.PixelFormat;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;
import com.selrovia.hospital.bean.PatientBeanList;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.myapplication.BaseApplication;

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

/** Referring a patient to the partner hospital adds it to the ward's outgoing referrals (转诊管理, 转出). */
@RunWith(RobolectricTestRunner.class)
public class HospitalReferralActivityTest {

    /**
     * JUnit applies this rule around each test method; its behaviour comes from
     * WardTestSupport.screensFinish().
     */
    @Rule
    public final TestRule screensFinish = WardTestSupport.screensFinish();

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void referralShowsInOutgoingReferrals() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        // The count is taken before referring, so the final assertion measures exactly the one
        // referral this test makes.
        int before = outgoingReferrals();
        // The patient bean is built by hand with uhid 7002, the same patient the second test
        // refers as 刘芳. It reaches the screen through the intent extra below.
        PatientBeanList.PatientBean patient = new PatientBeanList.PatientBean();
        patient.name = "刘芳";
        patient.uid = 5002;
        patient.uhid = 7002;
        Intent refer = new Intent().putExtra("clickPatientInfo", patient).putExtra("ywtype", 2);
        Activity hospitals = Robolectric.buildActivity(HospitalReferralActivity.class, refer).setup().get();
        // Each screen's rows are awaited before its bar is checked or a row is opened, so the
        // layout checks see a filled list.
        ConsManageActivityTest.waitForRows((ListView) hospitals.findViewById(R.id.listview));
        barOnTopOverTheList(hospitals, "referral_hospitals");
        Activity departments = ConsManageActivityTest.openFirstRow(hospitals, (ListView) hospitals.findViewById(R.id.listview));
        ConsManageActivityTest.waitForRows((ListView) departments.findViewById(R.id.listview));
        barOnTopOverTheList(departments, "referral_departments");

        // The latest dialog may already be a previous one. Keeping it lets the poll tell the
        // confirmation dialog apart by identity.
        final Dialog earlier = ShadowDialog.getLatestDialog();
        ConsManageActivityTest.tapFirstRow((ListView) departments.findViewById(R.id.listview));
        // The department tap first asks the server whether a referral is open, then asks to confirm.
        WardTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The dialog must be a new instance and must also be showing. A new dialog that
                // has already been dismissed does not count.
                return ShadowDialog.getLatestDialog() != earlier && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        WardTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "转诊成功，请等待其他医院接受".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // outgoingReferrals builds a fresh OutsideHospitalActivity, so this count comes from a new
        // load of the 转出 tab.
        assertEquals(before + 1, outgoingReferrals());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi") // a 1080x1920 phone, whose tenth (the row the code sizes) is 192 px
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void outgoingReferralRowShowsAllItsFieldsOnAPhone() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        WardTestSupport.post(ReqUrl.ROOT_URL + "/Imgive/api/patientInHospitalApi_createReferral.action",
                "uhid=7002&doctid=201&ksid=21&hospitalid=2"); // 刘芳, referred to the partner hospital's 内分泌科
        WardTestSupport.post(ReqUrl.ROOT_URL + "/Imgive/api/patientInHospitalApi_createReferral.action",
                "uhid=7002&doctid=201&ksid=" + BaseApplication.deptId); // and one to this ward: 待住院 under 转入
        // The screen opens on its incoming tab, where the second seeded referral lists as 待住院.
        final Activity referrals = Robolectric.buildActivity(OutsideHospitalActivity.class).setup().get();
        final ListView list = ((PullToRefreshListView) referrals.findViewById(R.id.listview)).getRefreshableView();
        WardTestSupport.settle(); // the failed unread-count call hides the bar too, maybe before the rows land
        WardTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return referrals.findViewById(R.id.progressBar).getVisibility() == View.GONE;
            }
        });
        WardTestSupport.drawPhone(referrals, "outside_hospital_in");
        // ListView adapter positions include the header views, so the search starts after them.
        int open = list.getHeaderViewsCount();
        // getView inflates a fresh row for each position to read its status without scrolling. The
        // walk has no bound, so if no row reads 待住院 it runs past the adapter's end and throws.
        while (!"待住院".equals(((TextView) list.getAdapter().getView(open, null, list).findViewById(R.id.tv_shift_status)).getText().toString())) {
            open++;
        }
        // setSelection, followed by a redraw, brings the row on screen. Its child index is its
        // position minus the first visible position.
        list.setSelection(open);
        WardTestSupport.drawPhone(referrals, "outside_hospital_in");
        WardTestSupport.longPress(list.getChildAt(open - list.getFirstVisiblePosition()));
        // The latest popup the application has seen is the one the long press just opened.
        View choices = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's background must exist and report PixelFormat.OPAQUE, so the rows under it
        // cannot show through.
        assertTrue("接受/拒绝 hide the row under them", choices.getBackground() != null && choices.getBackground().getOpacity() == PixelFormat.OPAQUE);
        int[] menu = WardTestSupport.middleOf(referrals.findViewById(R.id.rl_menu));
        // Equal vertical midpoints put the two buttons on one line.
        assertEquals("菜单 and 首页 on one bar", menu[1], WardTestSupport.middleOf(referrals.findViewById(R.id.rl_home))[1]);
        assertEquals("转入 转出 待转诊", word(referrals, R.id.rb_in_shift) + " " + word(referrals, R.id.rb_out_shift) + " " + word(referrals, R.id.rb_stay));

        WardTestSupport.tap(referrals.findViewById(R.id.rb_out_shift)); // 转出
        WardTestSupport.settle();
        WardTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The spinner must be gone and the count must exceed headers plus footers, so at
                // least one 转出 data row has arrived.
                return referrals.findViewById(R.id.progressBar).getVisibility() == View.GONE
                        && list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
            }
        });
        WardTestSupport.drawPhone(referrals, "outside_hospital_out");
        assertTrue("转出 chosen", ((RadioButton) referrals.findViewById(R.id.rb_out_shift)).isChecked());
        // The child at the header count is the first data row while the list sits at its top.
        View row = list.getChildAt(list.getHeaderViewsCount());
        // The height must be exactly 192 px; a row cut shorter or grown taller fails here.
        assertEquals("the row the code sizes", 192, row.getHeight());
        // Nine fields are each checked by ShiftManageActivityTest.assertShown against this row.
        for (int id : new int[] {R.id.tv_name, R.id.tv_gender, R.id.tv_age, R.id.tv_username, R.id.tv_shift_status, R.id.tv_shiftHospital,
                R.id.tv_shift_time, R.id.tv_operator, R.id.tv_operationTime}) {
            ShiftManageActivityTest.assertShown(row, (TextView) row.findViewById(id));
        }
        TextView reason = row.findViewById(R.id.tv_failure); // left empty by the code
        // These are window coordinates of the row and of tv_failure, so the two can be compared.
        // For example, with the row's top at 300 its bottom is 492; a reason at 450 with height 40
        // ends at 490 and passes.
        int[] r = new int[2], f = new int[2];
        row.getLocationInWindow(r);
        reason.getLocationInWindow(f);
        assertTrue("tv_failure inside the row", f[1] + reason.getHeight() <= r[1] + row.getHeight());
    }

    /** 返回, the title and 首页 stand in one row at the top of a phone, left to right, and the list under them. */
    private static void barOnTopOverTheList(Activity screen, String name) throws Exception {
        // layOutPhone returns the laid-out root that byText searches for the 返回 and 首页 labels.
        View phone = WardTestSupport.layOutPhone(screen);
        WardTestSupport.drawPhone(screen, name);
        View title = screen.findViewById(R.id.tv_title_name);
        int[] back = WardTestSupport.middleOf(WardTestSupport.byText(phone, "返回")), middle = WardTestSupport.middleOf(title),
                home = WardTestSupport.middleOf(WardTestSupport.byText(phone, "首页"));
        // Exact equality of the three vertical midpoints is required, and the message carries the
        // three values for a failing run.
        assertTrue("返回 " + back[1] + ", title " + middle[1] + ", 首页 " + home[1] + " in one row", back[1] == middle[1] && middle[1] == home[1]);
        // Comparing the horizontal midpoints fixes the order 返回, title, 首页 from left to right.
        assertTrue("left to right", back[0] < middle[0] && middle[0] < home[0]);
        // The title's top must be within 200 px of the top of the window.
        assertTrue("at the top", WardTestSupport.top(title) < 200);
        // The list's top must not be above the title's bottom, so the bar does not overlap it.
        assertTrue("the list under them", WardTestSupport.top(screen.findViewById(R.id.listview)) >= WardTestSupport.bottom(title));
    }

    private static String word(Activity screen, int id) {
        return ((RadioButton) screen.findViewById(id)).getText().toString();
    }

    /**
     * Opens a fresh referral screen and waits for an adapter to exist. It switches the RadioGroup
     * to 转出, registers an observer on that same adapter, and waits for its onChanged. The count
     * therefore comes from data delivered after the switch, not from the incoming tab. Header
     * views are subtracted and footers are not.
     */
    private static int outgoingReferrals() throws Exception {
        Activity referrals = Robolectric.buildActivity(OutsideHospitalActivity.class).setup().get();
        final ListView list = ((PullToRefreshListView) referrals.findViewById(R.id.listview)).getRefreshableView();
        WardTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null; // the incoming tab, shown first
            }
        });
        ((RadioGroup) referrals.findViewById(R.id.rb_show_radio)).check(R.id.rb_out_shift);
        // A one-element array lets the anonymous observer set a flag that the poll then reads.
        final boolean[] loaded = {false};
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                loaded[0] = true;
            }
        });
        WardTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loaded[0];
            }
        });
        // The result is the adapter count minus the header views only.
        return list.getAdapter().getCount() - list.getHeaderViewsCount();
    }
}
