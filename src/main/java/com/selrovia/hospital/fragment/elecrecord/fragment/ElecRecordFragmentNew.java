/*
 * Hosts three child fragments behind a RadioGroup and swaps them into R.id.data_fragment through
 * the child fragment manager. Each child is created on its first selection, given the patient,
 * kept in a field, and reused on later selections. The Handler returned by getHandler lets other
 * code switch the group to rb_data_list and show the record list, if that list already exists.
 * setPatientBean must be called before any tab is chosen, since the children copy the patient when
 * they are created.
 */
package com.selrovia.hospital.fragment.elecrecord.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.selrovia.hospital.R;
import com.selrovia.hospital.bean.PatientBeanList;
import com.selrovia.hospital.fragment.ElecRecordFragment;

public class ElecRecordFragmentNew extends Fragment implements RadioGroup.OnCheckedChangeListener{
    private static final String TAG = "BloodPressureFragment";
    private RadioGroup mainRadio;
    private ElecDm6011Fragment elecDm6011Fragment;
    private ElecRecordFragment elecRecordFragment;//病历列表

    private LinearLayout feishezhiyujing;
    private PatientPersonalInfoFragment patientPersonalInfoFragment;
    private PatientBeanList.PatientBean patientBean;

    public Handler getHandler() {
        return handler;
    }

    /**
     * Any message triggers the switch, whatever its contents; the handler is bound to the looper
     * of the thread that constructs this fragment.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // rb_data_list has no case in onCheckedChanged, so checking it replaces nothing by
            // itself; the explicit replaceFragment below shows the list.
            mainRadio.check(R.id.rb_data_list);
            if (elecRecordFragment!=null){
                replaceFragment(elecRecordFragment);
            }
        }
    };
    public void setPatientBean(PatientBeanList.PatientBean patientBean) {
        this.patientBean = patientBean;
    }

    private View view;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated once and reused; later creations only detach it from its previous
        // parent.
        if(view == null){
            initView();
        }else{
            ViewGroup viewGroup = (ViewGroup) view.getParent();
            if(viewGroup!=null){
                viewGroup.removeView(view);
            }
        }
        return view;
    }

    private void initView() {
        this.view = View.inflate(getContext(), R.layout.pager_elec_record_new, null);
        mainRadio = (RadioGroup)this.view.findViewById(R.id.main_radio);
        feishezhiyujing=(LinearLayout) this.view.findViewById(R.id.feishezhiyujing);
        feishezhiyujing.setVisibility( View.VISIBLE );
        // The listener is attached after inflation, so a button checked in the layout itself loads
        // no child; content appears on the first selection.
        mainRadio.setOnCheckedChangeListener(this);
    }



    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.pd_elec_record:
                //病情首页
                if(elecDm6011Fragment == null){
                    elecDm6011Fragment = new ElecDm6011Fragment();
                    // The patient is copied only when the child is created, so a later
                    // setPatientBean call does not reach an existing child.
                    elecDm6011Fragment.setPatientBean(patientBean);
                }
                replaceFragment(elecDm6011Fragment);
                break;
            case R.id.rb_elec_record:
                //个人信息
                if(patientPersonalInfoFragment == null){
                    patientPersonalInfoFragment = new PatientPersonalInfoFragment();
                    patientPersonalInfoFragment.setPatientBean(patientBean);
                }
                replaceFragment(patientPersonalInfoFragment);
                break;
            case R.id.rb_doctor_order:
                //历史记录
                if(elecRecordFragment == null){
                    elecRecordFragment = new ElecRecordFragment();
                    // Dereferences patientBean, so selecting this tab with no patient set throws a
                    // NullPointerException.
                    elecRecordFragment.setPatient_id(patientBean.uid+"");
                    elecRecordFragment.setUsername(patientBean.username);
                }
                replaceFragment(elecRecordFragment);
                break;
        }
    }
    //替换fragment
    private void replaceFragment(Fragment fragment) {
        FragmentManager fragmentManager = this.getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace removes whatever child is in the container; because the instances are kept in
        // fields, a reshown child is the same object with its cached view.
        fragmentTransaction.replace(R.id.data_fragment, fragment);
        fragmentTransaction.commit();
    }
}
