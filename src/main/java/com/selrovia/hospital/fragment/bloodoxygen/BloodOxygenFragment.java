/*
 * Hosts a blood-oxygen data list as a child fragment and lets the user add a reading through a
 * dialog. onCreateView inflates the layout once and puts DataListFragmentXueYangNew into
 * R.id.data_fragment on every call. The add button opens a dialog with a patient header,
 * blood-oxygen and heart-rate fields and a time. Save checks the input, builds a BloodOxygenBean
 * and hands it with the handler to NativeMethodUtils.addXueYang. The handler hides the dialog's
 * progress bar, shows the returned text and, on success, asks the list fragment to reload.
 * setPatientBean must be called before the dialog opens, because the header and the bean both read
 * its fields.
 */
package com.selrovia.hospital.fragment.bloodoxygen;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatButton;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selrovia.hospital.R;
import com.selrovia.hospital.bean.BloodOxygenBean;
import com.selrovia.hospital.bean.PatientBeanList;
import com.selrovia.hospital.constant.MyConstant;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.myinterface.OnBackInterface;
import com.selrovia.hospital.picker.MyDialogTimePicker;
import com.selrovia.hospital.util.DateTimeUtils;
import com.selrovia.hospital.util.DialogUtils;
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.NativeMethodUtils;
import com.selrovia.hospital.util.StringUtils;

import java.util.Date;

public class BloodOxygenFragment extends Fragment{
    private View view;
    private AppCompatButton btn_add;

    private ProgressBar add_progressBar;
    /**
     * Kept across view recreation, so the same list fragment instance is put back each time.
     */
    private DataListFragmentXueYangNew dataListFragmentXueYang;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates once; on later calls the kept view is detached from its old parent before being
        // returned again.
        if (view == null){
            initView();
        }else {
            ViewGroup parent = (ViewGroup) view .getParent();
            if (parent != null){
                parent.removeView(view );
            }
        }

        if (dataListFragmentXueYang == null){
            dataListFragmentXueYang = new DataListFragmentXueYangNew();
        }
        // The replace runs on every onCreateView call; commit schedules the transaction rather
        // than running it at once.
        replaceFragment(dataListFragmentXueYang);
        return view;
    }

    /**
     * Only the add button is looked up here; the other views belong to the dialog.
     */
    private void initView(){

        view = View.inflate(getContext(), R.layout.view_fragment_xueyang, null);
        btn_add = (AppCompatButton) view.findViewById(R.id.btn_add);
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddTiWenDialog();
            }

        });
    }

    /**
     * Uses the child fragment manager, so the list lives in this fragment's R.id.data_fragment
     * container and follows this fragment's lifecycle.
     */
    private void replaceFragment(Fragment fragment){
        FragmentManager supportFragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.replace(R.id.data_fragment, fragment);
        transaction.commit();
    }

    /**
     * Handles results passed back with this handler to NativeMethodUtils.addXueYang. On
     * requestSuccess the list is reloaded. msg.obj must be a String for both codes.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MyConstant.requestSuccess:
                    dismissDialog();
                    // The result can arrive after the fragment is detached; in that case
                    // getContext is null and the toast is skipped.
                    if (getContext() != null) {
                        Toast.makeText(getContext(), (String)msg.obj, Toast.LENGTH_SHORT).show();
                    }
                    if (dataListFragmentXueYang != null){
                        dataListFragmentXueYang.getData();
                    }
                    break;
                case MyConstant.requestErr:
                    dismissDialog();
                    if (getContext() != null) {
                        Toast.makeText(getContext(), (String)msg.obj, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    /**
     * Builds a new dialog on each tap, and add_progressBar is reassigned to the newest dialog's
     * bar.
     */
    private void showAddTiWenDialog(){
        final AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
        final View AddMeasage = View.inflate(getContext(), R.layout.view_addxueyang_fragment, null);

        final EditText et_xueyang = (EditText) AddMeasage.findViewById(R.id.et_xueyang);
        final EditText et_mailv = (EditText) AddMeasage.findViewById(R.id.et_mailv);

        final TextView tv_date = (TextView) AddMeasage.findViewById(R.id.tv_date);

        MyDialogTimePicker timePicker = (MyDialogTimePicker) AddMeasage.findViewById(R.id.timePicker);

        add_progressBar = (ProgressBar) AddMeasage.findViewById(R.id.add_progressBar);
        Button btn_save = (Button) AddMeasage.findViewById(R.id.save_btn);
        Button btn_cancel = (Button) AddMeasage.findViewById(R.id.cancel_btn);
        String colorStr;
        String sexStr;
        // A sex value of "2" gives the pink colour and ♀; any other value gives the blue colour
        // and ♂.
        if (patientBean.sex.equals("2")) {
            colorStr = "#F14794";
            sexStr = "♀";

        } else {
            colorStr = "#467AB8";
            sexStr = "♂";
        }
        // For bednumber 5, sex "2" and age 40, this gives "5床  <name>  ♀40  <inhosnumber>", and
        // Html.fromHtml colours "♀40" #F14794.
        String nameAgeStr = patientBean.bednumber + "床" + "  " + patientBean.name + "  " + "<font color='" + colorStr + "'>" + sexStr + StringUtils.getString(patientBean.age) + "</font>" + "  " + StringUtils.getString(patientBean.inhosnumber);
        TextView tv_bed_num = (TextView) AddMeasage.findViewById(R.id.tv_bed_num);
        tv_bed_num.setText(Html.fromHtml(nameAgeStr));
        // Starts at the current time, and a tap replaces it with the picker's string. Save appends
        // ":00" before parsing, so both kinds of text are expected to end at minutes.
        tv_date.setText(MyTime.getDateTimeHour(System.currentTimeMillis()));
        tv_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtils.showDatePickerNYRSF(getContext(), new OnBackInterface() {
                    @Override
                    public Object onBackData(Object object) {
                        String date = (String) object;
                        tv_date.setText(date);
                        return null;
                    }
                });
            }
        });

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String xueyang = et_xueyang.getText().toString().trim();
                String mailv = et_mailv.getText().toString().trim();
                // Blood oxygen is only checked for being non-empty. The heart rate must parse as a
                // float, so "72" passes, while "" or "7a" throws and shows the toast.
                if (TextUtils.isEmpty(xueyang)) {
                    Toast.makeText(getContext(), "请输入血氧", Toast.LENGTH_SHORT).show();
                    return;
                }
                // 校验心率是否为数字
                try {
                    Float.parseFloat(mailv);
                }catch (Exception e){
                    Toast.makeText(getContext(), "请输入心率", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                    return;
                }
                // testday is derived from the parsed time, and valuetype is always "0" from this
                // dialog.
                long testtime = MyTime.getTimeByStr2(tv_date.getText().toString() + ":00");
                String testday = MyTime.getDate(testtime);
                addXueYang(xueyang,mailv,testtime,testday,"0",patientBean);
                // The dialog closes as soon as the request starts, and the result comes back later
                // through the handler.
                dialog.dismiss();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setView(AddMeasage);
        dialog.show();

    }

    private PatientBeanList.PatientBean patientBean;
    public void setPatientBean(PatientBeanList.PatientBean patientBean) {
        this.patientBean = patientBean;
    }

    /**
     * Builds the upload bean from the patient's ids, the current doctor id, both values and the
     * times. uid and uhid are turned into strings by concatenation with "". testday is written to
     * both testday and testdate, and addtime is the moment of saving.
     */
    private void addXueYang(String xueyangValue,String mailvValue,long testtime,String testday,String valuetype,PatientBeanList.PatientBean patientBean){
        add_progressBar.setVisibility(View.VISIBLE);
        BloodOxygenBean bloodOxygenBean = new BloodOxygenBean();
        bloodOxygenBean.hospitalid = patientBean.hospitalid;
        bloodOxygenBean.uid = ""+patientBean.uid;
        bloodOxygenBean.uhid = ""+patientBean.uhid;
        bloodOxygenBean.ksid = patientBean.ksid;
        bloodOxygenBean.doctid = BaseApplication.dmid;
        bloodOxygenBean.value = xueyangValue;
        bloodOxygenBean.heartrateValue = mailvValue;
        bloodOxygenBean.valuetype = valuetype;
        bloodOxygenBean.uploadtype = "1";
        bloodOxygenBean.testtime = new Date(testtime);
        bloodOxygenBean.addtime = new Date(System.currentTimeMillis());
        String testDayDate = testday;
        // The first entry of MyConstant.XUEYANG_BZTime and the hour of testtime give a time
        // string. It is joined to testday with a space, and MyTime.getTimeByDate turns the result
        // into bztime.
        String bztime = NativeMethodUtils.getXUEYANG_BZTM(MyConstant.XUEYANG_BZTime[0], DateTimeUtils.getHour(testtime));
        bloodOxygenBean.bztime = MyTime.getTimeByDate(testDayDate + " " + bztime);
        bloodOxygenBean.testday = testday;
        bloodOxygenBean.testdate = testday;
        // The handler receives requestSuccess or requestErr when the call finishes.
        NativeMethodUtils.addXueYang(handler, bloodOxygenBean);

    }

    /**
     * add_progressBar stays null until the first dialog has been opened, which is why it is
     * checked.
     */
    private void dismissDialog(){
        if (add_progressBar != null){
            add_progressBar.setVisibility(View.GONE);
        }

    }
}
