/*
 * Shows one chronic-disease patient's details as tabbed fragments inside the R.id.fragment
 * container. onCreate reads the patient bean and a type code from the launching Intent. A code of
 * "7" opens the rbn_manbingguanli2 group, and any other code opens the rbn_manbingguanli1 group.
 * The outer group only changes which buttons of the single inner fjh group are visible, then
 * checks the first button of that set. fjh's listener then builds the fragment for the checked
 * button on demand, hands it the patient bean and swaps it in, and each built fragment stays in
 * its field for reuse.
 */
package com.selrovia.hospital.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrovia.hospital.R;
import com.selrovia.hospital.bean.PatientBeanList;
import com.selrovia.hospital.fragment.chronicdisease.CloseExposureFragment;
import com.selrovia.hospital.fragment.chronicdisease.InspectionItemFragment;
import com.selrovia.hospital.fragment.chronicdisease.InterventionRecordFragment;
import com.selrovia.hospital.fragment.chronicdisease.MedicalRecordFragment;
import com.selrovia.hospital.fragment.chronicdisease.PsychosisPatientInfoFragment;
import com.selrovia.hospital.fragment.chronicdisease.ScreeningForRecordFragment;
import com.selrovia.hospital.fragment.chronicdisease.TherapeuticSchemesFragment;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.ToastShow;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * @ClassName: ChronicDiseasePatientInfoActivity
 * @Description: 慢病患者详情
 */
public class ChronicDiseasePatientInfoActivity extends BaseFragmentActivity implements View.OnClickListener{

    @ViewInject(R.id.rl_back)
    private RelativeLayout rl_back;
    @ViewInject(R.id.tv_title_name)
    private TextView tv_title_name;

    @ViewInject(R.id.rg_manbingguanli)
    private RadioGroup rg_manbingguanli;
    @ViewInject(R.id.btn_right)
    private Button btn_right;
    @ViewInject(R.id.fjh)
    private RadioGroup fjh;

    @ViewInject(R.id.rb_fjh1)
    private RadioButton rb_fjh1;
    @ViewInject(R.id.rb_fjh2)
    private RadioButton rb_fjh2;
    @ViewInject(R.id.rb_fjh3)
    private RadioButton rb_fjh3;
    @ViewInject(R.id.rb_fjh4)
    private RadioButton rb_fjh4;
    @ViewInject(R.id.rb_fjh5)
    private RadioButton rb_fjh5;
    @ViewInject(R.id.rb_zzjsb1)
    private RadioButton rb_zzjsb1;
    @ViewInject(R.id.rb_zzjsb2)
    private RadioButton rb_zzjsb2;

    /**
     * onCreate overwrites this with the "zhenduantype" extra whenever "patient_key" is present, so
     * it can become null; null, like this default, is not "7" and selects the rbn_manbingguanli1
     * group.
     */
    private String zhenduantype = "6";//默认6

    /**
     * Without it onCreate sets nothing up; it is handed to each fragment once, when that fragment
     * is first built.
     */
    private PatientBeanList.PatientBean clickPatientBean;

    /**
     * Filled on demand by initFragment, one per inner button, and kept so that returning to a tab
     * reuses the same instance.
     */
    private MedicalRecordFragment fragment1;
    private ScreeningForRecordFragment fragment2;
    private InspectionItemFragment fragment3;
    private TherapeuticSchemesFragment fragment4;
    private CloseExposureFragment fragment5;
    private PsychosisPatientInfoFragment fragment6;
    private InterventionRecordFragment fragment7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chronic_patientinfo);
        x.view().inject(this);
        // Both extras are read only when "patient_key" is present; if "zhenduantype" is missing,
        // the field becomes null.
        if (getIntent() != null && getIntent().hasExtra("patient_key")) {
            clickPatientBean = (PatientBeanList.PatientBean) getIntent().getSerializableExtra("patient_key");
            zhenduantype = getIntent().getStringExtra("zhenduantype");
        }
        // Without a patient, nothing is initialized: there is no tab content and no listeners,
        // including the back button's, only a toast.
        if (clickPatientBean != null) {
            initView();
            initListener();
        } else {
            ToastShow.toastShow(this, "信息有误");
        }
    }

    /**
     * Must run after initView, because initView checks buttons in code; with these listeners
     * already attached, those checks would fire them and cause a duplicate fragment transaction.
     */
    private void initListener() {
        rl_back.setOnClickListener(this);
        // Switching the outer group never shows a fragment directly; radioFJH or radioZZJSB checks
        // a button in fjh, and fjh's listener below does the swap.
        rg_manbingguanli.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbn_manbingguanli1:
                        radioFJH();
                        break;
                    case R.id.rbn_manbingguanli2:
                        radioZZJSB();
                        break;
                    default:
                        break;
                }
            }
        });

        fjh.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // initFragment reads fjh's checked id, which already equals checkedId here, so it
                // builds this tab's fragment before the replace; otherwise a tab opened for the
                // first time would pass null.
                initFragment();
                switch (checkedId) {
                    case R.id.rb_fjh1:
                        replaceFragment(fragment1);
                        break;
                    case R.id.rb_fjh2:
                        replaceFragment(fragment2);
                        break;
                    case R.id.rb_fjh3:
                        replaceFragment(fragment3);
                        break;
                    case R.id.rb_fjh4:
                        replaceFragment(fragment4);
                        break;
                    case R.id.rb_fjh5:
                        replaceFragment(fragment5);
                        break;
                    default:
                        // The rb_zzjsb ids sit in a nested switch but act as further cases of the
                        // outer one; any other id changes nothing.
                        switch (checkedId) {
                            case R.id.rb_zzjsb1:
                                replaceFragment(fragment6);
                                break;
                            case R.id.rb_zzjsb2:
                                replaceFragment(fragment7);
                                break;
                            default:
                                break;
                        }
                        break;
                }
            }
        });
    }

    /**
     * Both button sets live in the one fjh group, and only visibility separates them. Checking
     * rb_fjh1 fires fjh's listener once it is attached, which shows the first fragment of this
     * set.
     */
    private void radioFJH() {
        rb_fjh1.setVisibility(View.VISIBLE);
        rb_fjh2.setVisibility(View.VISIBLE);
        rb_fjh3.setVisibility(View.VISIBLE);
        rb_fjh4.setVisibility(View.VISIBLE);
        rb_fjh5.setVisibility(View.VISIBLE);
        rb_zzjsb1.setVisibility(View.GONE);
        rb_zzjsb2.setVisibility(View.GONE);
        fjh.check(R.id.rb_fjh1);
    }

    /**
     * Mirrors radioFJH for the second set: it hides the five rb_fjh buttons, shows the two
     * rb_zzjsb buttons and checks rb_zzjsb1.
     */
    private void radioZZJSB() {
        rb_fjh1.setVisibility(View.GONE);
        rb_fjh2.setVisibility(View.GONE);
        rb_fjh3.setVisibility(View.GONE);
        rb_fjh4.setVisibility(View.GONE);
        rb_fjh5.setVisibility(View.GONE);
        rb_zzjsb1.setVisibility(View.VISIBLE);
        rb_zzjsb2.setVisibility(View.VISIBLE);
        fjh.check(R.id.rb_zzjsb1);
    }

    /**
     * Runs before initListener, so its check calls fire no listener and the steps are done by
     * hand, in order. The outer button is picked first, then the inner visibility is set and the
     * first inner button checked, and only then initFragment runs, since it depends on that
     * checked id. Example: zhenduantype "7" leads to rb_zzjsb1 being checked, so fragment6 is
     * built and shown.
     */
    private void initView() {
        btn_right.setVisibility(View.GONE);
        tv_title_name.setText("慢病患者详情-" + StringUtils.getString(clickPatientBean.name));

        if ("7".equals(zhenduantype)) {
            rg_manbingguanli.check(R.id.rbn_manbingguanli2);
            radioZZJSB();
            initFragment();
            replaceFragment(fragment6);
        } else {
            rg_manbingguanli.check(R.id.rbn_manbingguanli1);
            radioFJH();
            initFragment();
            replaceFragment(fragment1);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Builds only the fragment for fjh's currently checked button, and only while its field is
     * still null. With no button checked (id -1), nothing is built.
     */
    private void initFragment() {
        int checkedRadioButtonId = fjh.getCheckedRadioButtonId();
        switch (checkedRadioButtonId) {
            case R.id.rb_fjh1:
                if (fragment1 == null) {
                    fragment1 = new MedicalRecordFragment();
                    fragment1.setClickPatientBean(clickPatientBean);
                }
                break;
            case R.id.rb_fjh2:
                if (fragment2 == null) {
                    fragment2 = new ScreeningForRecordFragment();
                    fragment2.setClickPatientBean(clickPatientBean);
                }
                break;
            case R.id.rb_fjh3:
                if (fragment3 == null) {
                    fragment3 = new InspectionItemFragment();
                    fragment3.setClickPatientBean(clickPatientBean);
                }
                break;
            case R.id.rb_fjh4:
                if (fragment4 == null) {
                    fragment4 = new TherapeuticSchemesFragment();
                    fragment4.setClickPatientBean(clickPatientBean);
                }
                break;
            case R.id.rb_fjh5:
                if (fragment5 == null) {
                    fragment5 = new CloseExposureFragment();
                    fragment5.setClickPatientBean(clickPatientBean);
                }
                break;
            default:
                switch (checkedRadioButtonId) {
                    case R.id.rb_zzjsb1:
                        if (fragment6 == null) {
                            fragment6 = new PsychosisPatientInfoFragment();
                            fragment6.setClickPatientBean(clickPatientBean);
                        }
                        break;
                    case R.id.rb_zzjsb2:
                        if (fragment7 == null) {
                            fragment7 = new InterventionRecordFragment();
                            fragment7.setClickPatientBean(clickPatientBean);
                        }
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * replace removes whatever fragment is in R.id.fragment, and commit() runs the swap later on
     * the main thread. Nothing is added to the back stack, so Back leaves the activity instead of
     * returning to an earlier tab.
     */
    private void replaceFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment, fragment);
        transaction.commit();
    }
}
