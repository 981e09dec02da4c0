package com.selrovia.hospital.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.WardTestSupport;
import com.selrovia.hospital.bean.PatientBeanList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Referring a patient to the partner hospital adds it to the ward's outgoing referrals (转诊管理, 转出). */
@RunWith(RobolectricTestRunner.class)
public class HospitalReferralActivityTest {

    @Test
    public void referralShowsInOutgoingReferrals() throws Exception {
        WardTestSupport.loginAs("nurse1", "123456");
        int before = outgoingReferrals();
        PatientBeanList.PatientBean patient = new PatientBeanList.PatientBean();
        patient.name = "刘芳";
        patient.uid = 5002;
        patient.uhid = 7002;
        Intent refer = new Intent().putExtra("clickPatientInfo", patient).putExtra("ywtype", 2);
        Activity hospitals = Robolectric.buildActivity(HospitalReferralActivity.class, refer).setup().get();
        Activity departments = ConsManageActivityTest.openFirstRow(hospitals, (ListView) hospitals.findViewById(R.id.listview));

        final Dialog earlier = ShadowDialog.getLatestDialog();
        ConsManageActivityTest.tapFirstRow((ListView) departments.findViewById(R.id.listview));
        // The department tap first asks the server whether a referral is open, then asks to confirm.
        WardTestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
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
        assertEquals(before + 1, outgoingReferrals());
    }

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
        return list.getAdapter().getCount() - list.getHeaderViewsCount();
    }
}
