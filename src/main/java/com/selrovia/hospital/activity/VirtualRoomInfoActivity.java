/*
 * Shows one patient's virtual-ward records as switchable fragments under a row of five radio
 * buttons. onCreate reads the patient from the intent; if none arrives it shows a toast and stops,
 * so no title, fragment or listener is set. Otherwise initView fills the title, checks the first
 * button and shows the blood-sugar fragment directly. Each later radio change runs initFragment,
 * which lazily builds the fragment for the checked button and caches it in a field, and then
 * replaceFragment swaps it into the container.
 */
package com.selrovia.hospital.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrovia.hospital.R;
import com.selrovia.hospital.bean.PatientBeanList;
import com.selrovia.hospital.fragment.PharmacyManageFragment;
import com.selrovia.hospital.fragment.virtualroom.VirtualRoomBloodSugarRecordFragment;
import com.selrovia.hospital.fragment.virtualroom.VirtualRoomInsulinRecordFragment;
import com.selrovia.hospital.fragment.virtualroom.VirtualRoomPressureRecordFragment;
import com.selrovia.hospital.fragment.virtualroom.VirtualRoomTiWenRecordFragment;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.ToastShow;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class VirtualRoomInfoActivity extends BaseFragmentActivity implements View.OnClickListener  {

    @ViewInject(R.id.rl_back)
    private RelativeLayout rl_back;//返回键
    @ViewInject(R.id.btn_right)
    private Button btn_right;
    @ViewInject(R.id.tv_title_name)
    private TextView tv_title_name;//标题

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
    private VirtualRoomBloodSugarRecordFragment fragment1;
    private VirtualRoomPressureRecordFragment fragment2;
    private VirtualRoomTiWenRecordFragment fragment3;
    private VirtualRoomInsulinRecordFragment fragment4;
    private PharmacyManageFragment fragment5;

    private PatientBeanList.PatientBean clickPatientBean;
    private String zhenduantype="6";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_virtualroom_patientinfo);
        x.view().inject(this);
        //获取到传递过来的数据
        if(getIntent()!=null&&getIntent().hasExtra("patient_key")){
            // The patient object arrives serialized under "patient_key" and is shared by every
            // fragment built later.
            clickPatientBean = (PatientBeanList.PatientBean)getIntent().getSerializableExtra("patient_key");
            zhenduantype = getIntent().getStringExtra("zhenduantype");
        }
        // With no patient the method returns without calling finish, so the screen stays open on
        // the bare layout with no working back button.
        if(clickPatientBean == null){
            ToastShow.toastShow(VirtualRoomInfoActivity.this,"信息有误");
            return;
        }

        // initView runs before initListener, so the check made inside it does not reach the
        // listener; that is why initView builds and shows fragment1 itself.
        initView();
        initListener();
    }

    private void initListener() {
        rl_back.setOnClickListener(this);
        // initFragment must run before the switch: it creates the fragment for the newly checked
        // id, and without it replaceFragment would get null the first time each tab is picked. For
        // example, the first tap on rb_fjh3 builds fragment3 with the uid and uhid arguments, then
        // swaps it in; a later tap reuses the same instance.
        fjh.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                initFragment();
                switch (checkedId){
                    case R.id.rb_fjh1://血糖记录
                        replaceFragment(fragment1);
                        break;
                    case R.id.rb_fjh2://血压记录
                        replaceFragment(fragment2);
                        break;
                    case R.id.rb_fjh3://体温记录
                        replaceFragment(fragment3);
                        break;
                    case R.id.rb_fjh4://胰岛素记录
                        replaceFragment(fragment4);
                        break;
                    case R.id.rb_fjh5:
                        replaceFragment(fragment5);
                        break;
                }
            }
        });
    }

    /*
    选择非胶囊诊断
     */
    private void radioFJH() {
        rb_fjh1.setVisibility(View.VISIBLE);
        rb_fjh2.setVisibility(View.VISIBLE);
        rb_fjh3.setVisibility(View.VISIBLE);
        rb_fjh4.setVisibility(View.VISIBLE);
        rb_fjh5.setVisibility(View.VISIBLE);
        // check() only triggers the radio listener when one is registered; at this point none is.
        fjh.check(R.id.rb_fjh1);
    }
    /*
    选择自我监测版诊断
     */
    private void radioZZJSB() {
        rb_fjh1.setVisibility(View.GONE);
        rb_fjh2.setVisibility(View.GONE);
        rb_fjh3.setVisibility(View.GONE);
        rb_fjh4.setVisibility(View.GONE);
        rb_fjh5.setVisibility(View.GONE);
        fjh.check(R.id.rb_zzjsb1);
    }


    private void initView() {
        // The right-hand title button is not used on this screen.
        btn_right.setVisibility(View.GONE);
        tv_title_name.setText("虚拟病房-"+ StringUtils.getString(clickPatientBean.name));

        radioFJH();

        initFragment();
        replaceFragment(fragment1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_back:
                finish();
                break;
        }
    }

    private void initFragment() {
        // Keys off the button checked right now, which inside onCheckedChanged is already the new
        // checkedId, and only builds a fragment whose field is still null.
        switch (fjh.getCheckedRadioButtonId()){
            case R.id.rb_fjh1://血糖记录
                if(fragment1==null){
                    fragment1 = new VirtualRoomBloodSugarRecordFragment();
                    Bundle bundle1 = new Bundle();
                    // Concatenating with an empty string stores uid in its string form, for
                    // example 42 becomes "42"; the four record fragments get the same two keys.
                    bundle1.putString("uid", ""+clickPatientBean.uid);
                    bundle1.putString("uhid", ""+clickPatientBean.uhid);
                    fragment1.setArguments(bundle1);
                }
                break;
            case R.id.rb_fjh2://血压记录
                if(fragment2==null){
                    fragment2 = new VirtualRoomPressureRecordFragment();
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("uid", ""+clickPatientBean.uid);
                    bundle1.putString("uhid", ""+clickPatientBean.uhid);
                    fragment2.setArguments(bundle1);
                }
                break;
            case R.id.rb_fjh3://体温记录
                if(fragment3==null){
                    fragment3 = new VirtualRoomTiWenRecordFragment();
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("uid", ""+clickPatientBean.uid);
                    bundle1.putString("uhid", ""+clickPatientBean.uhid);
                    fragment3.setArguments(bundle1);
                }
                break;
            case R.id.rb_fjh4://胰岛素记录
                if(fragment4==null){
                    fragment4 = new VirtualRoomInsulinRecordFragment();
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("uid", ""+clickPatientBean.uid);
                    bundle1.putString("uhid", ""+clickPatientBean.uhid);
                    fragment4.setArguments(bundle1);
                }
                break;
            case R.id.rb_fjh5:
                // This fragment gets no argument Bundle; it is configured through setters with the
                // virtual-room flag and the whole patient object.
                if(fragment5==null){
                    fragment5 = new PharmacyManageFragment();
                    fragment5 = new PharmacyManageFragment();
                    fragment5.setVirtuaRoom(true);
                    fragment5.setPatientBean(clickPatientBean);
                }
                break;
        }
    }

    /*
     * 开启fragment
     */
    private void replaceFragment(Fragment fragment) {
        // replace removes whatever is in the R.id.fragment container and adds the given fragment;
        // commit schedules the change rather than running it at once.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment, fragment);
        ft.commit();
    }
}
