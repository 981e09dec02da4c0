/*
 * Runs an admission form screen that fills patient fields from Intent extras, lets the user pick a
 * date, a department or a doctor in dialogs, checks the input and sends it as a GET request whose
 * query string is built from the fields. onCreate reads chatType, type, shift and key_flag, then
 * calls InitView and setDateTime to seed the form; chatType decides which fields are editable,
 * which lookup the dialogs run and which endpoint postData calls. Picker responses come back
 * through dealResult, and parseJson turns them into dataList and dataList2, which the confirm
 * button reads. Outcomes become messages to the main-thread handler, which shows a toast, may
 * finish the activity and re-enables btnRight.
 */
package com.selrovia.hospital.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selrovia.hospital.R;
import com.selrovia.hospital.bean.DeptBeanList;
import com.selrovia.hospital.bean.DoctorBeanList;
import com.selrovia.hospital.bean.OutPatientBean;
import com.selrovia.hospital.bean.PatientBeanList;
import com.selrovia.hospital.bean.PatientInfo;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.picker.MyDatePicker;
import com.selrovia.hospital.picker.MyDoctorPicker;
import com.selrovia.hospital.util.AppManager;
import com.selrovia.hospital.util.ConnectionUtils;
import com.selrovia.hospital.util.DateTimeUtils;
import com.selrovia.hospital.util.LocalUtils;
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.ObservableScrollView;
import com.selrovia.hospital.util.ScrollViewListener;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.UIUtils;
import com.selrovia.hospital.util.WifiUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * @ClassName: InHospitalActivity
 * @Description: 门诊办理住院
 */
public class InHospitalActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "InHospitalActivity----";

    /**
     * Save button. Its focusable flag also works as an in-flight guard: postData returns early
     * while it is cleared, and the handler sets it again after any message.
     */
    @ViewInject(R.id.btn_right)
    private Button btnRight;
    @ViewInject(R.id.ibtn_back)
    private ImageButton ibtnBack;
    @ViewInject(R.id.iv_home)
    private ImageView iv_home;
    @ViewInject(R.id.tv_back)
    private TextView tvBack;
    @ViewInject(R.id.et_age)
    private EditText etAge;
    @ViewInject(R.id.et_bed_num)
    private EditText etBedNum;
    @ViewInject(R.id.et_patient_no)
    private EditText etPatientNo;
    @ViewInject(R.id.et_wandaihao_no)
    private EditText etWandaihaoNo;
    @ViewInject(R.id.et_patient_name)
    private EditText etPatientName;
    @ViewInject(R.id.rl_back)
    private RelativeLayout rl_back;
    @ViewInject(R.id.rl_home)
    private RelativeLayout rl_home;
    @ViewInject(R.id.radio_title)
    private RadioGroup radioTitle;
    @ViewInject(R.id.tv_inhospital_date)
    private TextView tvInhospitalDate;
    @ViewInject(R.id.tv_inhospital_dept)
    private TextView tvInhospitalDept;
    @ViewInject(R.id.tv_inhospital_doctor)
    private TextView tvInhospitalDoctor;

    /**
     * An EditText despite the tv prefix; onCreate disables it for chatType 4 and 5, or when the
     * isEdit extra is present, so the account cannot be changed while editing.
     */
    @ViewInject(R.id.tv_username)
    private EditText tvUsername;
    @ViewInject(R.id.tv_phone)
    private EditText tv_phone;//手机号

    @ViewInject(R.id.tv_title_name)
    private TextView tvTitleName;
    @ViewInject(R.id.ll_sf)
    private LinearLayout ll_sf;
    @ViewInject(R.id.ll_other)
    private LinearLayout ll_other;
    @ViewInject(R.id.ll_other2)
    private LinearLayout ll_other2;

    @ViewInject(R.id.ll_content)
    private LinearLayout ll_content;

    /**
     * Hidden together with ll_other2 when type is 3 and chatType is not 5.
     */
    @ViewInject(R.id.teype_sflx)
    private LinearLayout teype_sflx;
    @ViewInject(R.id.type_lnr)
    private CheckBox type_lnr;
    @ViewInject(R.id.type_tnb)
    private CheckBox type_tnb;
    @ViewInject(R.id.type_gxy)
    private CheckBox type_gxy;

    @ViewInject(R.id.tv_sf_doctor)
    private TextView tv_sf_doctor;
    /**
     * Shown by postData while the save request runs and hidden by the handler when any message
     * arrives.
     */
    @ViewInject(R.id.progressBar2)
    private ProgressBar progressBar2;

    private Context context;

    private MyDatePicker datePicker;
    private TextView tvTitle;
    /**
     * Belongs to the picker dialog's layout and is reassigned each time showPopupWindow2 inflates
     * a new dialog, so it refers only to the most recent dialog.
     */
    private ProgressBar progressBar;
    /**
     * Also reassigned for each new picker dialog; parseJson pushes the display names into
     * whichever picker is current.
     */
    private MyDoctorPicker myDoctorPicker;

    /**
     * Selects the active picker: "1" departments, "2" the responsible doctor, "3" the doctor shown
     * in tv_sf_doctor. onClick sets it before showPopupWindow2, and parseJson and the confirm
     * button read it again later, so it must not change while a dialog is open.
     */
    private String index;
    /**
     * Last lookup URL sent by showPopupWindow2. dealResult compares the returned methodType with
     * it to recognise a picker response, so each new dialog overwrites it.
     */
    private String getDeptUrl; //获取科室/医生列表
    /**
     * dealResult compares methodType with this value to report the outcome through the ARRIVED
     * message codes.
     */
    private String transAcceptUrl;
    private AlertDialog tempDialog;
    private AlertDialog mDialog;

    /**
     * Raw list holding DeptBean or DoctorBean objects depending on index. Its positions match
     * dataList2, so the picker's selected position also indexes the bean that the confirm button
     * casts.
     */
    private List dataList;
    /**
     * Display names shown in the picker, in the same order as dataList.
     */
    private List<String> dataList2;


    /**
     * Department id. It comes from BaseApplication.deptId, the receive branch, patientBean.ksid or
     * the picker. Outside type 3, saveData refuses to submit while it is empty, and
     * showPopupWindow2 passes it as ksid when loading doctors.
     */
    private String deptID;
    /**
     * Doctor id, taken from patientBean.doctid or from the confirm button; sent as doctid by
     * postData and required by saveData outside type 3.
     */
    private String docID;

    /**
     * Message codes for the handler. Codes 2000 and 3000 carry a server text in msg.obj, and the
     * others pick a fixed toast.
     */
    public static final int HANDLER_MSG_EMPTY = 2000;// 返回码0且无错误信息
    public static final int HANDLER_MSG_FAILURE = 3000;// 返回码0的提示信息
    /**
     * Sent after a successful save; the handler shows a toast and finishes the activity.
     */
    private static final int HANDLER_MSG_SUCESS = 100;
    /**
     * Sent after picker data is parsed. The handler has no case for it, so it only reaches the
     * shared cleanup that hides progress bars and re-enables btnRight.
     */
    private static final int HANDLER_MSG_SUCCESS = 200;
    private static final int HANDLER_MSG_RESPONSE_BAD = 300;
    private static final int HANDLER_MSG_ERROR = 400;
    private static final int HANDLER_MSG_NO_NETWORK = 500;
    private static final int HANDLER_MSG_FAILED = 600;
    private static final int HANDLER_MSG_CONTINUE = 1300;
    private static final int HANDLER_MSG_ARRIVED_RESPONSE_CORRECT = 1400;
    private static final int HANDLER_MSG_ARRIVED_RESPONSE_ERROR = 1500;
    /**
     * Read from the chatType extra, default 0. In the code, 0 and 2 make the department pickable,
     * 1 takes the department from the receive branch, and 4 and 5 edit an existing patientBean
     * record and post to the edit endpoint.
     */
    private int chatType;//不同身份
    /**
     * Read from the type extra. Value 3 switches saveData to the shorter required-field check and,
     * unless chatType is 5, hides ll_other2 and teype_sflx.
     */
    private int type; //3 随访
    private String isInhos;// 是否住院
    /**
     * When it is 1 with chatType 0, InitView restores the three checkboxes from the patient bean.
     */
    private int shift;

    /**
     * mDate holds the text form built by updateDateDisplay; mMonth is zero-based like
     * Calendar.MONTH, while mYear and mDay are as shown.
     */
    private String mDate;
    private int mYear;
    private int mMonth;
    private int mDay;
    /**
     * getDate reads the date from curDate; the date dialog's save button moves curDate to the
     * newly chosen mDate.
     */
    private Calendar calendar = Calendar.getInstance();
    private Date curDate = new Date();
    /**
     * Read from the key_flag extra. For chatType 0, 10 posts to the add-in-hospital endpoint and
     * 11 to ReqUrl.doctorApi_addCallOnPatient; any other value leaves url null, which postData
     * reports as HANDLER_MSG_NO_NETWORK.
     */
    private int value_flag_ac = -1;

    //住院办理信息
    private OutPatientBean patientInfo;
    /**
     * Existing record from the "patient" extra, loaded only for chatType 4 and 5. Those paths read
     * from it and write to it without a null check.
     */
    private PatientBeanList.PatientBean patientBean;

    /**
     * Copies patient data into the form. It relies on patientInfo, chatType, patientBean and
     * shift, so onCreate calls it only after reading them; the patient bean falls back to a new
     * empty one so the later getter calls have an object.
     */
    private void InitView() {
        // 病人信息
        patient = patientInfo.getPatientNumber();
        if (patient == null) {
            patient = new OutPatientBean.PatientNumberBean();
        }
        // For chatType 4 and 5 the record's values are written into the patient bean first, so the
        // text fields and checkboxes below show the record's data.
        if (patientBean != null) {
            if (chatType ==4 || chatType ==5) {
                patient.setAge(String.valueOf(StringUtils.getString(patientBean.age)));
                patient.setName(StringUtils.getString(patientBean.name));
                patient.setUsername(StringUtils.getString(patientBean.username));
                patient.setMobile(StringUtils.getString(patientBean.mobile));
                patient.setSex(StringUtils.getString(patientBean.sex));
                patient.setOldtype(StringUtils.getString(patientBean.oldtype));
                patient.setBloodtype(StringUtils.getString(patientBean.bloodtype));
                patient.setPresstype(StringUtils.getString(patientBean.presstype));
            }
        }
        // 账号、手机号、姓名
        String username = "";
        if (patient != null) {
            username = patient.getUsername();
        }
        tvUsername.setText(username);
        String mobile = "";
        if (patient != null) {
            mobile = patient.getMobile();
        }
        tv_phone.setText(mobile);
        String name = "";
        if (patient != null) {
            name = patient.getName();
        }
        etPatientName.setText(name);

        // 住院科室
        if (chatType == 0) {//自己科室
            // chatType 0 and 2 show the logged-in user's department and use its id.
            tvInhospitalDept.setText(BaseApplication.department);
            deptID = BaseApplication.deptId;
        } else if ( chatType == 1) {//接收科室
            // chatType 1 takes the department from the receive branch and falls back to the app
            // department when ksname is empty.
            OutPatientBean.ReceiveBranchBean pb = patientInfo.getReceiveBranch();
            String ksname = "";
            if (!TextUtils.isEmpty(pb.getKsname())) {
                ksname = pb.getKsname();
            } else {
                ksname = BaseApplication.department;
            }
            tvInhospitalDept.setText(ksname);
            // Appending "" turns the id into text before the emptiness test.
            if (!TextUtils.isEmpty(pb.getKsid() + "")) {
                deptID = pb.getKsid() + "";
            } else {
                deptID = BaseApplication.deptId;
            }
        } else if (chatType == 2) {//办理转科
            tvInhospitalDept.setText(BaseApplication.department);
            deptID = BaseApplication.deptId;
        }

        // Only "2" selects the women button; any other value, including null or empty, selects
        // men.
        if (patient != null) {
            String sex = patient.getSex();
            if ("2".equals(sex)) {
                radioTitle.check(R.id.rb_gender_women);
            } else {
                radioTitle.check(R.id.rb_gender_men);
            }
        }

        // A null or empty age becomes "", so setText gets a string.
        String age = "";
        if (patient != null) {
            age = patient.getAge();
            if (age == null || age.equals("")) {
                age = "";
            } else {
                age = String.valueOf(age);
            }
        }

        etAge.setText(age);

        //住院编号
        String inhosnumber = "";
        // The admission number comes from patientInHospital when present; otherwise chatType 4 and
        // 5 use the record's inhosnumber, and other chat types leave it "".
        OutPatientBean.PatientInHospitalBean patientInHospitalBean = patientInfo.getPatientInHospital();
        if (patientInHospitalBean != null) {
            inhosnumber = patientInHospitalBean.getInhosnumber();
        } else {
            if (chatType ==4 || chatType ==5) {
                inhosnumber = StringUtils.getString(patientBean.inhosnumber);
            }
        }
        etPatientNo.setText(inhosnumber);

        // 住院床号
        String bednumber = "";
        // Only chatType 4 and 5 fill the bed number. They also overwrite the department and doctor
        // text set above, so the record's ksname wins over the department chosen earlier.
        if (chatType ==4 || chatType ==5) {
            bednumber = StringUtils.getString(patientBean.bednumber);
            tvInhospitalDept.setText(StringUtils.getString(patientBean.ksname));//住院科室
            tvInhospitalDoctor.setText(StringUtils.getString(patientBean.doctname));//责任医生
            //属性
            if (StringUtils.getString(patient.getOldtype()).equals("1")) {
                // The checkboxes are only ever set to checked here; a value other than "1" leaves
                // them as they were.
                type_lnr.setChecked(true);
            }
            if (StringUtils.getString(patient.getBloodtype()).equals("1")) {
                type_tnb.setChecked(true);
            }
            if (StringUtils.getString(patient.getPresstype()).equals("1")) {
                type_gxy.setChecked(true);
            }
        }

        // chatType 0 with shift 1 restores the same three checkboxes from the patient bean.
        if ( (chatType ==0 && shift ==1)) {
            if (StringUtils.getString(patient.getOldtype()).equals("1")) {
                type_lnr.setChecked(true);
            }
            if (StringUtils.getString(patient.getBloodtype()).equals("1")) {
                type_tnb.setChecked(true);
            }
            if (StringUtils.getString(patient.getPresstype()).equals("1")) {
                type_gxy.setChecked(true);
            }
        }
        etBedNum.setText(bednumber);

        // 腕带号
        if (patientBean != null) {
            // Filled from the record when one exists, otherwise cleared.
            etWandaihaoNo.setText(StringUtils.getString(patientBean.wandaihao));
        } else {
            etWandaihaoNo.setText("");
        }
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        // Does nothing when the window's soft input mode is SOFT_INPUT_STATE_HIDDEN or no view has
        // focus, because the focused view supplies the window token.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }


    /**
     * Dismisses only a dialog that exists and is showing, so it can be called before a dialog is
     * created or after it closes.
     */
    private void dialogDismiss(AlertDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    //解析数据
    private void parseJson(String result) {

        // Picks the response type by index: "1" parses departments and takes ksname; "2" and "3"
        // parse doctors and take doctname. With two departments A and B, dataList becomes [beanA,
        // beanB] and dataList2 ["A", "B"], and selecting position 1 later picks beanB.
        Gson gson = new Gson();
        if ("1".equals(index)) {
            DeptBeanList bean = gson.fromJson(result, DeptBeanList.class);
            dataList.clear();
            dataList.addAll(bean.data);

            // dataList2 is refilled only when the response has entries; otherwise it keeps what it
            // held, which is the empty list created when the dialog opened.
            if (bean.data.size() > 0) {
                dataList2.clear();
                for (int i = 0; i < bean.data.size(); i++) {
                    dataList2.add(bean.data.get(i).ksname);
                }
            }

        } else if ("2".equals(index)) {
            DoctorBeanList bean = gson.fromJson(result, DoctorBeanList.class);
            dataList.clear();
            dataList.addAll(bean.data);

            if (bean.data.size() > 0) {
                dataList2.clear();
                for (int i = 0; i < bean.data.size(); i++) {
                    dataList2.add(bean.data.get(i).doctname);
                }
            }
        } else if ("3".equals(index)) {
            DoctorBeanList bean = gson.fromJson(result, DoctorBeanList.class);
            dataList.clear();
            dataList.addAll(bean.data);

            if (bean.data.size() > 0) {
                dataList2.clear();
                for (int i = 0; i < bean.data.size(); i++) {
                    dataList2.add(bean.data.get(i).doctname);
                }
            }
        }

        // Sends the names to the picker of the dialog opened last.
        myDoctorPicker.setData(dataList2);
    }

    private void postData(){
        // Blocks a second submit while a request is running; the handler makes the button
        // focusable again.
        if (!btnRight.isFocusable()) {
            return;
        }
        progressBar2.setVisibility(View.VISIBLE);
        btnRight.setFocusable(false);

        // For chatType 0 these beans were just rebuilt by saveData from the form, so the add
        // endpoints send the freshly typed values.
        OutPatientBean.PatientNumberBean bean = patientInfo.getPatientNumber();

        OutPatientBean.PatientInHospitalBean bean2 = patientInfo.getPatientInHospital();
        String url  = null;
        // chatType 4 and 5 call the same edit endpoint with the same parameters, only ordered
        // differently. Phone, mobile, uhid, sex and age come from patientBean, which saveData has
        // just updated, and the other values come from the form.
        if (chatType == 4) {//编辑住院信息
            url = ReqUrl.ROOT_URL
                    + "/Imgive/api/doctorApi_editPatientInHospital.action?"
                     + "phone=" + encodeParam(StringUtils.getString(patientBean.username)) + "&mobilePhone="
                     + encodeParam(StringUtils.getString(patientBean.mobile))
                    + "&uhid=" + encodeParam(patientBean.uhid)
                    + "&name="
                    + encodeParam(etPatientName.getText().toString().trim()) + "&sex="
                    + encodeParam(StringUtils.getString(patientBean.sex))
                    + "&age=" + encodeParam(StringUtils.getString(patientBean.age))
                    + "&inhosnumber=" + encodeParam(etPatientNo.getText().toString().trim())
                    + "&wandaihao=" + encodeParam(etWandaihaoNo.getText().toString().trim())
                    + "&bednumber=" + encodeParam(etBedNum.getText().toString().trim())
                    + "&inhostime="+ encodeParam(tvInhospitalDate.getText().toString().trim())
                    + "&doctid=" + encodeParam(docID)
                    + "&oldtype="+(type_lnr.isChecked() ? "1" : "0")
                    +"&bloodtype=" + (type_tnb.isChecked() ? "1" : "0")
                    +"&presstype="+(type_gxy.isChecked() ? "1" : "0");
        } else if (chatType == 5) {//修改住院信息
            url = ReqUrl.ROOT_URL
                    + "/Imgive/api/doctorApi_editPatientInHospital.action?"
                    + "phone=" + encodeParam(StringUtils.getString(patientBean.username)) + "&mobilePhone="
                    + encodeParam(StringUtils.getString(patientBean.mobile))
                    + "&uhid=" + encodeParam(patientBean.uhid)
                    + "&name="
                    + encodeParam(etPatientName.getText().toString().trim()) + "&sex="
                    + encodeParam(StringUtils.getString(patientBean.sex))
                    + "&age=" + encodeParam(StringUtils.getString(patientBean.age))
                    + "&wandaihao=" + encodeParam(etWandaihaoNo.getText().toString().trim())
                    + "&inhosnumber=" + encodeParam(etPatientNo.getText().toString().trim())
                    + "&bednumber=" + encodeParam(etBedNum.getText().toString().trim())
                    + "&inhostime="+ encodeParam(tvInhospitalDate.getText().toString().trim())
                    + "&doctid=" + encodeParam(docID)
                    + "&oldtype="+(type_lnr.isChecked() ? "1" : "0")
                    +"&bloodtype=" + (type_tnb.isChecked() ? "1" : "0")
                    +"&presstype="+(type_gxy.isChecked() ? "1" : "0");
        }  else if (chatType == 0) {//办理住院
            // Only key_flag 10 sends wandaihao and the three checkbox flags; the key_flag 11
            // branch omits them. hospitalId and createid are appended without encodeParam.
            if (value_flag_ac == 10) {
                url = ReqUrl.ROOT_URL
                        + "/Imgive/api/doctorApi_addPatientInHospital.action?"
                        + "phone=" + encodeParam(bean.getUsername()) + "&mobilePhone=" + encodeParam(bean.getMobile())
                        + "&name="
                        + encodeParam(bean.getName()) + "&sex=" + encodeParam(bean.getSex())
                        + "&age=" + encodeParam(bean.getAge()) + "&inhosnumber=" + encodeParam(bean2.getInhosnumber())
                        + "&wandaihao=" + encodeParam(etWandaihaoNo.getText().toString().trim())
                        + "&bednumber=" + encodeParam(bean2.getBednumber()) + "&inhostime="
                        + encodeParam(DateTimeUtils.formatToDate(patientInfo.getAddTime())) + "&doctid=" + encodeParam(docID)
                        +"&ksid="+ encodeParam(deptID)
                        + "&hospitalId=" + BaseApplication.hospitalid + "&createid=" +  BaseApplication.useid
                        +"&cjsource=1"
                        + "&oldtype="+(type_lnr.isChecked() ? "1" : "0")
                        +"&bloodtype=" + (type_tnb.isChecked() ? "1" : "0")
                        +"&presstype="+(type_gxy.isChecked() ? "1" : "0");

            } else if (value_flag_ac == 11) {//住院随访办理住院
                // Uses a full endpoint constant from ReqUrl with "?" appended, instead of ROOT_URL
                // plus a path.
                url = ReqUrl.doctorApi_addCallOnPatient
                        + "?"
                        + "phone=" + encodeParam(bean.getUsername()) + "&mobilePhone=" + encodeParam(bean.getMobile()) + "&name="
                        + encodeParam(bean.getName()) + "&sex=" + encodeParam(bean.getSex())
                        + "&age=" + encodeParam(bean.getAge()) + "&inhosnumber=" + encodeParam(bean2.getInhosnumber())
                        + "&bednumber=" + encodeParam(bean2.getBednumber()) + "&inhostime="
                        + encodeParam(DateTimeUtils.formatToDate(patientInfo.getAddTime())) + "&doctid=" + encodeParam(docID)
                        +"&ksid="+ encodeParam(deptID)
                        + "&hospitalId=" + BaseApplication.hospitalid + "&createid=" +  BaseApplication.useid
                        +"&cjsource=1";
            }
        }

        LogUtil.d(" 办理住院信息------------" + url);
        LocalUtils.write("InHospitalActivity.class", "办理住院信息url--" + url);

        // An empty url, such as a chatType other than 0, 4 or 5, or a key_flag other than 10 or
        // 11, is reported the same way as a missing connection, and the handler then releases
        // btnRight.
        if (TextUtils.isEmpty(url) || !WifiUtils.isNetConnected(context)) {
            handler.sendEmptyMessage(HANDLER_MSG_NO_NETWORK);
            return;
        }

        ConnectionUtils connectionUtils = new ConnectionUtils();
        connectionUtils.sendGetRequest(url, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                try {
                    LogUtil.i("result-------" + result);
                    LocalUtils.write("result-------" + result);
                    JSONObject object = new JSONObject(result);
                    // The response nests status inside result. getString returns the JSON text of
                    // a nested object as well as a plain string, so both levels parse whether they
                    // are objects or JSON-encoded strings.
                    String ret = object.getString("result");

                    JSONObject object2 = new JSONObject(ret);
                    String ret2 = object2.getString("status");

                    JSONObject object3 = new JSONObject(ret2);
                    int code = object3.getInt("code");
                    String msg = object3.getString("msg");
                    // Code 1 means saved; code 0 passes the server's msg text to the handler for a
                    // toast; any other code shows the generic save failure.
                    if (1 == code) {
                        handler.sendEmptyMessage(HANDLER_MSG_SUCESS);
                    } else if( code == 0){
                        Message msg2 = handler.obtainMessage();
                        msg2.obj = msg;
                        msg2.what = HANDLER_MSG_FAILURE;
                        handler.sendMessage(msg2);
                    } else {
                        handler.sendEmptyMessage(HANDLER_MSG_FAILED);
                    }
                } catch (JSONException e) {
                    // Missing keys or invalid JSON at any of the three levels end here and produce
                    // the bad-format toast.
                    LocalUtils.write(e);
                    // 数据格式有误
                    handler.sendEmptyMessage(HANDLER_MSG_RESPONSE_BAD);
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Transport errors are logged and shown as a network failure.
                Log.d(TAG, "onFailure:string " + ex.getMessage());

                LocalUtils.write(ex);
                handler.sendEmptyMessage(HANDLER_MSG_ERROR);
            }

            // Cancellation and completion send no message.
            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Built without a Looper argument, so it binds to the thread that constructs the activity, the
     * main thread; toasts and finish run there even though the callbacks produce the messages.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);


            // Messages are sent by postData's callbacks and by dealResult.
            switch (msg.what) {
                case HANDLER_MSG_SUCESS:
                    Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case HANDLER_MSG_FAILED:
                    Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
                    break;
                case HANDLER_MSG_ERROR:
                    Toast.makeText(context, "网络请求失败，请检查网络", Toast.LENGTH_SHORT).show();
                    break;
                case HANDLER_MSG_NO_NETWORK:
                    Toast.makeText(context, "没有可用的网络，请在网络正常的情况下重试", Toast.LENGTH_SHORT).show();
                    break;
                case HANDLER_MSG_EMPTY:
                    // Both this case and HANDLER_MSG_FAILURE show the server text carried in
                    // msg.obj.
                    String err = (String)msg.obj;
                    Toast.makeText(context, err, Toast.LENGTH_SHORT).show();
                    break;
                // Also closes the picker and date dialogs, since no list is coming for the picker.
                case HANDLER_MSG_CONTINUE: // 没有更多页了
                    Toast.makeText(context, "没有更多内容了", Toast.LENGTH_SHORT).show();
                    dialogDimiss(tempDialog);
                    dialogDimiss(mDialog);
                    break;
                case HANDLER_MSG_FAILURE:
                    String errMsg = (String)msg.obj;
                    Toast.makeText(InHospitalActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                    break;
                case HANDLER_MSG_RESPONSE_BAD:// 获取数据格式有误
                    Toast.makeText(context, "获取数据格式有误", Toast.LENGTH_SHORT).show();
                    break;
                case HANDLER_MSG_ARRIVED_RESPONSE_CORRECT:
                    Toast.makeText(context, "转科接受成功", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case HANDLER_MSG_ARRIVED_RESPONSE_ERROR:
                    Toast.makeText(context, "转科接受失败,请稍后重试", Toast.LENGTH_SHORT).show();
                    break;
                default:

                    break;
            }

            // Runs after every case, including unknown codes, so any message stops both spinners
            // and re-enables the save button.
            if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }

            if (progressBar2 != null && progressBar2.getVisibility() == View.VISIBLE) {
                progressBar2.setVisibility(View.GONE);
            }
            btnRight.setFocusable(true);
        }
    };


    /**
     * Same behaviour as dialogDismiss: it dismisses only a dialog that exists and is showing.
     */
    private void dialogDimiss(AlertDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Converts any value to text and URL-encodes it as UTF-8: "A B&C" becomes "A+B%26C".
     * String.valueOf turns null into the four letters "null", so a null field is sent as that
     * text. The checked encoding exception is rethrown unchecked.
     */
    private static String encodeParam(Object value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Receives responses to requests made through sendGetData; methodType is the requested URL,
     * and comparing it with getDeptUrl or transAcceptUrl routes the result.
     */
    @Override
    public void dealResult(String result, int code, String msg, String error, String methodType){
        super.dealResult(result, code, msg, error, methodType);
        LocalUtils.write("InHospitalActivity.class",
                "获取血压url--" + methodType + "\n" + "result--" + result);

       if (methodType.equals(getDeptUrl)) {
           // Code 0 with an empty error shows the server msg and stops.
           if (code == 0 && error.equals("")) {
               // 返回码0的提示信息
               Message msg2 = handler.obtainMessage();
               msg2.obj = msg;
               msg2.what = HANDLER_MSG_EMPTY;
               handler.sendMessage(msg2);
               return;
           }

           if (1 == code) {
               // With code 1, an empty or null error means there is nothing to list and both
               // dialogs close; a non-empty error is the case that parses result into the picker.
               if (error== null || "".equals(error)) {
                   // 没有更多内容
                   handler.sendEmptyMessage(HANDLER_MSG_CONTINUE);
               } else {
                   parseJson(result);
                   handler.sendEmptyMessage(HANDLER_MSG_SUCCESS);
               }
           } else {
               // 请求失败
               handler.sendEmptyMessage(HANDLER_MSG_FAILED);
           }
       } else if (methodType.equals(transAcceptUrl)) {//转科接受
           // Code 1 reports success and finishes the activity; any other code shows a retry
           // message.
           if (1 == code) {
               handler.sendEmptyMessage(HANDLER_MSG_ARRIVED_RESPONSE_CORRECT);
           } else {
               handler.sendEmptyMessage(HANDLER_MSG_ARRIVED_RESPONSE_ERROR);
           }
       }
    }

    /**
     * Formats curDate as year, the entry of monthText for the zero-based month, and a zero-padded
     * day.
     */
    public String getDate() {

        calendar.setTime(curDate);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int mDate = calendar.get(Calendar.DATE);

        String data = year + "-" + monthText[month];
        if (mDate < 10) {
            data += "-0" + mDate;
        } else {
            data += "-" + mDate;
        }
        return data;
    }

    /**
     * Loaded when the activity object is constructed, from R.array.time; getDate indexes it with
     * Calendar.MONTH (0 to 11), so it needs twelve entries.
     */
    public String[] monthText = UIUtils.getResources().getStringArray(R.array.time);

    /**
     * One listener serves the screen's views and the buttons inside both dialogs; the dialogs
     * register this activity on their buttons each time they are built.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_inhospital_date:
                showDatePicker();
                break;
            case R.id.ll_content:
                hideKeyboard();
                break;
            case R.id.rl_back:
            case R.id.ibtn_back:
            case R.id.tv_back:
                finish();
                break;
            case R.id.rl_home:
                startActivity(new Intent(context, HomeActivity.class));
                finish();
                break;
            case R.id.tv_inhospital_dept:
                index = "1";
                // The department picker opens only for chatType 0 and 2; for other chat types the
                // click just sets index.
                if (chatType ==0 || chatType ==2) {
                    showPopupWindow2();
                }
                break;
            case R.id.tv_inhospital_doctor:
                index = "2";
                showPopupWindow2();
                break;
            case R.id.tv_sf_doctor://选择随访医生
                index = "3";
                showPopupWindow2();
                break;
            // Save runs validation in saveData, which then calls postData.
            case R.id.btn_right:
                saveData();
                break;
            // Both dialogs use the cancel_btn id, so cancel closes whichever one is open.
            case R.id.cancel_btn:
                dialogDimiss(tempDialog);
                dialogDimiss(mDialog);
                break;
            case R.id.confirm_btn:
                // With an empty list nothing is assigned and the dialog just closes. The selected
                // position indexes dataList, which matches the names shown in the picker.
                if (dataList.size() > 0) {
                    int selectedIndex = myDoctorPicker.getSelected();
                    if ("1".equals(index)) {
                        deptID = ((DeptBeanList.DeptBean) dataList.get(selectedIndex)).ksid;
                        tvInhospitalDept.setText(((DeptBeanList.DeptBean) dataList.get(selectedIndex)).ksname);
                    } else if ("2".equals(index)) {
                        docID = ((DoctorBeanList.DoctorBean) dataList.get(selectedIndex)).doctid;
                        tvInhospitalDoctor.setText(((DoctorBeanList.DoctorBean) dataList.get(selectedIndex)).doctname);
                    } else if ("3".equals(index)) {
                        // 设置随访医生
                        docID = ((DoctorBeanList.DoctorBean) dataList.get(selectedIndex)).doctid;
                        tv_sf_doctor.setText(((DoctorBeanList.DoctorBean) dataList.get(selectedIndex)).doctname);
                        Log.i(TAG, "docID=" + docID);
                        Log.i(TAG, "docIdNAME=" + ((DoctorBeanList.DoctorBean) dataList.get(selectedIndex)).doctname);
                    } else if (chatType == 4) {
                        docID = ((DoctorBeanList.DoctorBean) dataList.get(selectedIndex)).doctid;
                    }
                }
                dialogDimiss(tempDialog);
                break;
            case R.id.save_btn:
                // The picker's month is one-based, so 1 is subtracted to store mMonth zero-based.
                // Picker month 3, day 5 gives mMonth 2, and updateDateDisplay writes year-03-05;
                // curDate then follows the new text.
                if (datePicker != null) {
                    mYear = datePicker.getYear();
                    mMonth = datePicker.getMonth() - 1;
                    mDay = datePicker.getDayOfMonth();
                    updateDateDisplay();
                    curDate.setTime(MyTime.getTime(mDate));
                }
                dialogDimiss(tempDialog);
                dialogDimiss(mDialog);
                break;
        }
    }

    /**
     * Validates the form, writes it into patientInfo (and patientBean for chatType 4 and 5), then
     * calls postData; chatType 2 stops before any request.
     */
    private void saveData() {

        String username = tvUsername.getText().toString().trim();
        String phone = tv_phone.getText().toString().trim();

        String realName = etPatientName.getText().toString().trim();
        String age = etAge.getText().toString().trim();
        String patientNo = etPatientNo.getText().toString().trim();
        String wandaihao = etWandaihaoNo.getText().toString().trim();
        String bedNo = etBedNum.getText().toString().trim();
        String deptName = tvInhospitalDept.getText().toString().trim();
        String doctName = tvInhospitalDoctor.getText().toString().trim();
        String doctName1 = tv_sf_doctor.getText().toString().trim();

        OutPatientBean.PatientNumberBean patientNumberBean = new OutPatientBean.PatientNumberBean();
        // Only the women button maps to "2"; anything else, including no selection, maps to "1".
        int id = radioTitle.getCheckedRadioButtonId();
        String sex = "";
        if (id == R.id.rb_gender_women) {
            sex = "2";
        } else {
            sex = "1";
        }
        patientNumberBean.setSex(sex);// 性别
        if (chatType ==4 || chatType ==5) {
            // Edits always post with the logged-in user's department, replacing any id set
            // earlier.
            deptID = BaseApplication.deptId;
        }
        if (type == 3) {
            // Type 3 requires name, account, age and doctor text only; the other path also needs
            // admission number, bed, department text and both ids.
            if (TextUtils.isEmpty(realName) || TextUtils.isEmpty(username)
                    || TextUtils.isEmpty(age)
                    || TextUtils.isEmpty(doctName) ) {
                Toast.makeText(context, "信息填写不完整，请填写完整后保存", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            if (TextUtils.isEmpty(realName) || TextUtils.isEmpty(age)
                    || TextUtils.isEmpty(patientNo)
                    || TextUtils.isEmpty(bedNo) || TextUtils.isEmpty(deptName) || TextUtils.isEmpty(doctName)) {
                Toast.makeText(context, "信息填写不完整，请填写完整后保存", Toast.LENGTH_SHORT).show();
                return;
            }

            if (TextUtils.isEmpty(deptID)) {
                Toast.makeText(context, "住院科室选择有误，请重新选择", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(docID)) {
                Toast.makeText(context, "责任医师选择有误，请重新选择", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // patientInfo gets fresh patient and in-hospital beans, which replace earlier ones, so
        // postData's chatType 0 branch reads these values.
        patientNumberBean.setName(realName);
        patientNumberBean.setUsername(username);
        patientNumberBean.setMobile(phone);
        patientNumberBean.setAge(age);
        patientInfo.setPatientNumber(patientNumberBean);// 病人信息
        // Parses the date text shown on screen into addTime, which postData formats back for
        // inhostime.
        Date date2 = DateTimeUtils.stringToDate(tvInhospitalDate.getText().toString().trim(), "yy-MM-dd");
        patientInfo.setAddTime(date2);

        OutPatientBean.PatientInHospitalBean patientInHospitalBean = new OutPatientBean.PatientInHospitalBean();
        patientInHospitalBean.setBednumber(bedNo);
        patientInHospitalBean.setInhosnumber(patientNo);
        patientInfo.setPatientInHospital(patientInHospitalBean);// 住院信息

        // The transfer case saves the beans into patientInfo but returns before postData.
        if (2 == chatType) {
            // 转科
            return;
        } else if (chatType ==4 || chatType ==5) {
            // For edits the record is updated too, because postData reads age and sex from
            // patientBean rather than from the form.
            patientBean.addtime = DateTimeUtils.stringToDate(tvInhospitalDate.getText().toString().trim(), "yy-MM-dd").getTime();
            // An empty age is stored as "0".
            if (StringUtils.getString(age).equals("")) {
                age = "0";
            }
            patientBean.age = age;
            patientBean.inhosnumber = patientNo;
            patientBean.bednumber = bedNo;

            if (id == R.id.rb_gender_women) {
                patientBean.sex = "2";
            } else {
                patientBean.sex = "1";
            }
        }

        postData();
    }
    /**
     * Patient bean filled by InitView from patientInfo, or a new empty bean when patientInfo has
     * none.
     */
    OutPatientBean.PatientNumberBean patient = null;

    /**
     * 展示科室/医生选择框
     */
    private void showPopupWindow2() {

        // Closes any earlier picker dialog before building a new one, so only one tempDialog
        // exists at a time.
        dialogDismiss(tempDialog);
        tempDialog = new AlertDialog.Builder(context)
                .create();

        View contentView = View.inflate(context, R.layout.item_popup2, null);

        progressBar = (ProgressBar) contentView.findViewById(R.id.progressBar);
        myDoctorPicker = (MyDoctorPicker) contentView.findViewById(R.id.doctorPicker);

        TextView textView = (TextView) contentView.findViewById(R.id.tv_title);

        Button btnConfirm = (Button) contentView.findViewById(R.id.confirm_btn);
        Button btnCancel = (Button) contentView.findViewById(R.id.cancel_btn);

        btnConfirm.setOnClickListener(this);
        btnCancel.setOnClickListener(this);


        // Title follows index; index "3" is checked separately and would override the others.
        if ("1".equals(index)) {
            textView.setText("请选择科室");
        } else if ("2".equals(index)) {
            textView.setText("请选择责任医师");
        }
        if ("3".equals(index)) {
            textView.setText("请选择随访医师");
        }
        progressBar.setVisibility(View.VISIBLE);

        // Fresh lists for each dialog, so a response cannot mix with names from an earlier dialog.
        dataList = new ArrayList();
        dataList2 = new ArrayList<>();
        // Departments load by hospital id; both chatType branches build the same URL.
        if ("1".equals(index)) {//获取科室
            if (chatType ==2) {
                getDeptUrl = ReqUrl.ROOT_URL
                        + "/Imgive/api/branchApi_searchBranch.action?hospitalid="
                        + BaseApplication.hospitalid;
            } else {
                getDeptUrl = ReqUrl.ROOT_URL
                        + "/Imgive/api/branchApi_searchBranch.action?hospitalid="
                        + BaseApplication.hospitalid;
            }
            sendGetData(getDeptUrl);
        } else if (chatType ==4 || chatType ==5) {//获取本科室医生列表
            // For chatType 4 and 5 any non-department picker loads doctors of the user's own
            // department, before the index "2" and "3" branches are reached.
            getDeptUrl = ReqUrl.ROOT_URL
                    + "/Imgive/api/doctorApi_getDoctorsByBranch.action?ksid="
                    + BaseApplication.deptId;
            sendGetData(getDeptUrl);
        } else if ("2".equals(index)) {//获取科室下医生列表
            // Without a department there is no ksid to query, so the method returns before the
            // dialog is shown.
            if (TextUtils.isEmpty(deptID)) {
                Toast.makeText(context, "请先选择科室", Toast.LENGTH_SHORT).show();
                return;
            }

            getDeptUrl = ReqUrl.ROOT_URL
                    + "/Imgive/api/doctorApi_getDoctorsByBranch.action?ksid="
                    + deptID;
            sendGetData(getDeptUrl);
        } else if ("3".equals(index)) {//获取科室下医生列表
            // Index "3" queries with deptID without the emptiness check used for "2".
            getDeptUrl = ReqUrl.ROOT_URL
                    + "/Imgive/api/doctorApi_getDoctorsByBranch.action?ksid="
                    + deptID;
            sendGetData(getDeptUrl);
        }

        contentView.setBackgroundColor(Color.WHITE);

        // Zero padding lets the white content fill the dialog.
        tempDialog.setView(contentView, 0, 0, 0, 0);
        tempDialog.show();
    }

    /**
     * 展示日期选择框
     */
    private void showDatePicker() {

        dialogDimiss(mDialog);
        mDialog = new AlertDialog.Builder(context)
                .create();
        View contentView = View.inflate(context, R.layout.dialog_date_picker, null);

        datePicker = (MyDatePicker) contentView.findViewById(R.id.datepicker);
        tvTitle = (TextView) contentView.findViewById(R.id.tv_title);

        // mMonth is zero-based here, so one is added for the title.
        tvTitle.setText(mYear + " 年 " + (mMonth +1) + " 月 " + mDay + " 日");

        datePicker.setCurDate(mYear, mMonth, mDay);
        datePicker.setOnSelectingListener(new MyDatePicker.OnSelectingListener() {
            @Override
            public void selected(boolean selected) {
                int newYear = datePicker.getYear();
                int newMonth = datePicker.getMonth();
                int newDay = datePicker.getDayOfMonth();
                // The picker's month is already one-based, so it is shown as is.
                tvTitle.setText(newYear + " 年 " + newMonth + " 月 " + newDay + " 日");
            }
        });

        // The save_btn button sets the date through onClick; cancel_btn closes both dialogs there.
        Button btnToday = (Button) contentView.findViewById(R.id.save_btn);
        Button btnCancel = (Button) contentView.findViewById(R.id.cancel_btn);

        btnToday.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        contentView.setBackgroundColor(Color.WHITE);

        mDialog.setView(contentView, 0, 0, 0, 0);
        mDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back finishes the screen directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        // Returns false for every key, so the event is not marked as consumed even after finish.
        return false;
    }

    private void updateDateDisplay() {
        String data = "";
        // Builds year-MM-dd with zero padding: mMonth 0 and mDay 7 give year-01-07, and mMonth 10
        // and mDay 12 give year-11-12. The result goes to both mDate and the date view.
        if (mMonth + 1 < 10) {
            data = mYear + "-0" + (mMonth + 1);
        } else {
            data = String.valueOf(mYear) + "-" + String.valueOf(mMonth + 1);
        }

        if (mDay < 10) {
            data += "-0" + mDay;
        } else {
            data += "-" + mDay;
        }

        mDate = data;
        tvInhospitalDate.setText(data);
    }

    private void setDateTime() {
        // Seeds the date fields with today; onCreate may then overwrite the shown date with
        // addTime or inhostime.
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        updateDateDisplay();
    }

    /**
     * Static, so it is shared by all instances: newRoled 2 sets 1, 1 sets 2, and any other role
     * keeps the previous value.
     */
    private static int addsf;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registered with AppManager first, and the layout is set before x.view().inject, which
        // fills the @ViewInject fields used by everything below.
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_in_hospital);
        x.view().inject(this);
        context = InHospitalActivity.this;
        ObservableScrollView scrollView = (ObservableScrollView) findViewById(R.id.scrollView);
        scrollView.setVerticalScrollBarEnabled(false);
        // The scroll bar stays hidden until the first scroll event turns it on.
        scrollView.setScrollViewListener(new ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                scrollView.setVerticalScrollBarEnabled(true);
            }
        });
        Intent intent = getIntent();
            // 病人信息
            if (intent!= null && intent.hasExtra("patient_key")) {
                // Uses the serialized bean from patient_key when present, otherwise an empty
                // OutPatientBean, so InitView can call its getters.
                patientInfo = (OutPatientBean) intent.getSerializableExtra("patient_key");
            }
            if (patientInfo == null) {
                patientInfo = new OutPatientBean();
            }
        // Default 0 when the extra is missing.
        chatType =intent.getIntExtra("chatType", 0);
        //初始赋值
        if (chatType ==4 || chatType ==5) {
            // Edit modes take the record from the "patient" extra and seed deptID and docID from
            // it before the form is filled.
            if (chatType ==5) {
                tvTitleName.setText("修改信息");
            } else {
                tvTitleName.setText("修改住院");
            }
            patientBean = (PatientBeanList.PatientBean) intent.getSerializableExtra("patient");
            deptID = StringUtils.getString(patientBean.ksid);
            docID = StringUtils.getString(patientBean.doctid);

            // Account and phone are locked while editing a record.
            tvUsername.setEnabled(false);
            tvUsername.setFocusable(false);
            tv_phone.setEnabled(false);
            tv_phone.setFocusable(false);
        } else {
            tvUsername.setEnabled(true);
            tvUsername.setFocusable(true);
            tv_phone.setEnabled(true);
            tv_phone.setFocusable(true);

            etPatientName.setEnabled(true);
            etPatientName.setFocusable(true);
            // 科室ID
            deptID = BaseApplication.deptId;

            // The isEdit extra locks account and phone in the other modes too.
            if (intent!= null && intent.hasExtra("isEdit")) {
                tvUsername.setEnabled(false);
                tvUsername.setFocusable(false);
                tv_phone.setEnabled(false);
                tv_phone.setFocusable(false);
            }
        }

        // These extras must be read before InitView, which depends on chatType, shift and the
        // record.
        type = intent.getIntExtra("type", 0);
        isInhos = intent.getStringExtra("isInhos");
        shift =intent.getIntExtra("shift", 0);
        value_flag_ac = intent.getIntExtra("key_flag", 0);
        InitView();
        // setDateTime runs after InitView, so the date view starts as today.
        setDateTime();

        // addTime, then the record's inhostime when positive, replace today's date; the later one
        // wins.
        if (patientInfo != null && patientInfo.getAddTime() != null) {
            tvInhospitalDate.setText(MyTime.getDate(patientInfo.getAddTime().getTime()));
        }

        if (patientBean != null) {
            if ( patientBean.inhostime > 0) {
                tvInhospitalDate.setText(MyTime.getDate(patientBean.inhostime));
            }
        }

        ibtnBack.setOnClickListener(this);
        rl_back.setOnClickListener(this);
        tvBack.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        tvInhospitalDate.setOnClickListener(this);
        ll_content.setOnClickListener(this);

        // Only newRoled 1 or 2 change addsf.
        if(2 == BaseApplication.newRoled ){
            addsf = 1;
        }else if(1 == BaseApplication.newRoled){
            addsf = 2;
        }
        // The home button appears only when all three app flags match.
        if (BaseApplication.isHasSugarManage == 1
                && BaseApplication.isSugarManageDept == 1
                && !"1".equals(BaseApplication.roled)) {
            iv_home.setVisibility(View.VISIBLE);
            rl_home.setOnClickListener(this);
        }

        // Only chatType 0 and 2 attach a listener to the department view.
        if (chatType ==0) {//住院信息录入
            tvTitleName.setText("录入患者");
            tvInhospitalDept.setOnClickListener(this);
        } else if (chatType ==2) {//办理转科
            tvTitleName.setText("办理转科");
            tvInhospitalDept.setOnClickListener(this);
        }
        tvInhospitalDoctor.setOnClickListener(this);

        // The ll_sf section is hidden and ll_other shown in every mode.
        ll_sf.setVisibility(View.GONE);
        ll_other.setVisibility(View.VISIBLE);
        //随访
        if (type == 3) {
            // For type 3, chatType 5 only retitles the screen; other chat types also hide
            // ll_other2 and teype_sflx.
            if (chatType ==5) {
                tvTitleName.setText("修改信息");
            }else{
                tvTitleName.setText("添加随访");
                ll_other2.setVisibility(View.GONE);
                teype_sflx.setVisibility(View.GONE);
            }

        }

        //选择住院病人赋值
        if (intent!= null && intent.hasExtra("clickPatientInfo")) {
            // Applied last, so these values override whatever InitView and the date logic put in
            // the fields; the checkboxes can only be turned on here.
            clickPatientInfo = (PatientInfo) intent.getSerializableExtra("clickPatientInfo");
            tvUsername.setText(clickPatientInfo.username);
            tv_phone.setText(clickPatientInfo.mobile);
            etPatientName.setText(clickPatientInfo.name);
            if (clickPatientInfo.inhostime > 0) {
                tvInhospitalDate.setText(MyTime.getDate(clickPatientInfo.inhostime));
            }
            if ("2".equals(clickPatientInfo.sex)) {
                radioTitle.check(R.id.rb_gender_women);
            } else {
                radioTitle.check(R.id.rb_gender_men);
            }
            etAge.setText(clickPatientInfo.age+"");

            //属性
            if (StringUtils.getString(clickPatientInfo.oldtype).equals("1")) {
                type_lnr.setChecked(true);
            }
            if (StringUtils.getString(clickPatientInfo.bloodtype).equals("1")) {
                type_tnb.setChecked(true);
            }
            if (StringUtils.getString(clickPatientInfo.presstype).equals("1")) {
                type_gxy.setChecked(true);
            }
        }
    }
    /**
     * Patient chosen before this screen opened, from the clickPatientInfo extra.
     */
    private PatientInfo clickPatientInfo;
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
