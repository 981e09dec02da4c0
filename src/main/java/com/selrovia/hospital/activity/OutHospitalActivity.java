/*
 * Runs the discharge screen for one patient. It shows the PatientInfo passed in the intent, lets
 * the user pick a discharge date and a follow-up doctor, and sends these with three checkbox flags
 * as one GET request. onCreate fills the views and sets the date to today. Tapping the doctor
 * field opens a dialog that requests the department's doctors through url1, and tapping save sends
 * url2. dealResult tells the two replies apart by comparing the reply URL with url1 and url2, then
 * posts a code to the handler, which shows a toast or closes the screen.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selrovia.hospital.R;
import com.selrovia.hospital.bean.DoctorBeanList;
import com.selrovia.hospital.bean.PatientInfo;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.picker.MyDatePicker;
import com.selrovia.hospital.picker.MyDoctorPicker;
import com.selrovia.hospital.util.AppManager;
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.UIUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class OutHospitalActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.ibtn_back)
    private ImageButton ibtnBack;
    @ViewInject(R.id.rl_back)
    private RelativeLayout rl_back;
    @ViewInject(R.id.tv_back)
    private TextView tvBack;
    private TextView tvTitle;
    @ViewInject(R.id.tv_title_name)
    private TextView tvTitleName;
    @ViewInject(R.id.tv_phone)
    private TextView tv_phone;
    @ViewInject(R.id.rl_home)
    private RelativeLayout rl_home;
    @ViewInject(R.id.iv_home)
    private ImageView iv_home;
    @ViewInject(R.id.tv_username)
    private TextView tvUsername;
    @ViewInject(R.id.tv_age)
    private TextView tvAge;
    @ViewInject(R.id.tv_gender)
    private TextView tvGender;
    @ViewInject(R.id.tv_patient_name)
    private TextView tvPatientName;
    @ViewInject(R.id.tv_patient_no)
    private TextView tvPatientNo;
    @ViewInject(R.id.tv_bed_num)
    private TextView tvBedNum;
    @ViewInject(R.id.tv_inhospital_date)
    private TextView tvInhospitalDate;
    @ViewInject(R.id.tv_inhospital_dept)
    private TextView tvInhospitalDept;
    @ViewInject(R.id.tv_follow_doctor)
    private TextView tvFollowDoctor;
    @ViewInject(R.id.type_lnr)
    private CheckBox type_lnr;
    @ViewInject(R.id.type_tnb)
    private CheckBox type_tnb;
    @ViewInject(R.id.type_gxy)
    private CheckBox type_gxy;
    @ViewInject(R.id.btn_right)
    private Button btnRight;
    @ViewInject(R.id.tv_outhospital_date)
    private TextView tvOuthospitalDate;
    @ViewInject(R.id.ll_content)
    private LinearLayout ll_content;
    @ViewInject(R.id.progressBar)
    private ProgressBar progressBar;
    private ProgressBar progressBar2;

    private Context context;
    private PatientInfo patientInfo;
    private AlertDialog mDialog;
    /**
     * docID and ksid must both be non-empty before a save is allowed. initView seeds them, and the
     * doctor dialog's confirm button overwrites them.
     */
    private String docID;
    private String ksid;
    /**
     * The doctor picker dialog. It is closed by cancel, by confirm, and by handler code 800.
     */
    private AlertDialog tempDialog;
    private MyDatePicker datePicker;
    private MyDoctorPicker tempPicker;

    /**
     * curDate is read only by getDate and is moved whenever a new date is saved in the date
     * dialog.
     */
    private Calendar calendar = Calendar.getInstance();
    private Date curDate = new Date();
    /**
     * The two lists share indexes: dataList2 holds the picker's display strings and dataList holds
     * the matching doctor beans, so the picker's selected index picks the bean.
     */
    private List<DoctorBeanList.DoctorBean> dataList = new ArrayList<>();
    private List<String> dataList2 = new ArrayList<>();

    /**
     * getDate indexes this array with Calendar.MONTH, which counts from 0 for January.
     */
    public String[] monthText = UIUtils.getResources()
            .getStringArray(R.array.time);
    /**
     * These hold the most recent request URLs so dealResult can route each reply by string
     * equality.
     */
    private String url1;
    private String url2;
    /**
     * Code 200, which dealResult sends after a doctor list is parsed, has no case here, so it
     * changes nothing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    if (patientInfo != null) {
                        patientInfo.ifinhos = 2;
                    }
                    Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 300:
                    Toast.makeText(context, "获取数据格式有误", Toast.LENGTH_SHORT).show();
                    break;
                case 400:
                    Toast.makeText(context, "网络请求失败，请检查网络", Toast.LENGTH_SHORT).show();
                    break;
                case 500:
                    Toast.makeText(context, "没有可用的网络，请在网络正常的情况下重试", Toast.LENGTH_SHORT).show();
                    break;
                case 600:
                    Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
                    break;
                case 700:
                    Toast.makeText(context, "获取数据失败", Toast.LENGTH_SHORT).show();
                    break;
                case 800:
                    Toast.makeText(context, "该科室没有医生，请在后台添加", Toast.LENGTH_SHORT).show();
                    dialogDismiss(tempDialog);
                    break;

            }
        }
    };

    /**
     * Accepts null and dialogs that are already closed, so callers can use it before a dialog has
     * ever been created.
     */
    private void dialogDismiss(AlertDialog mDialog) {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_right:
                if (TextUtils.isEmpty(ksid) || TextUtils.isEmpty(docID)) {
                    Toast.makeText(context, "请先选择随访医生", Toast.LENGTH_SHORT).show();
                } else {
                    // The shown date text is turned back into a time value here, and saveData
                    // formats it again with MyTime.getDate for the request.
                    patientInfo.outhostime = MyTime.getTime(tvOuthospitalDate.getText().toString()
                            .trim());
                    saveData();
                }
                break;
            case R.id.ibtn_back:
            case R.id.tv_back:
            case R.id.rl_back:
                finish();
                break;
            case R.id.cancel_btn:
                dialogDismiss(tempDialog);
                break;
            case R.id.confirm_btn:
                // With an empty list the confirm button only closes the dialog and keeps the
                // earlier doctor.
                if (dataList.size() > 0) {
                    int selected = tempPicker.getSelected();
                    tvFollowDoctor.setText(dataList.get(selected).doctname);
                    docID = dataList.get(selected).doctid;
                    ksid = dataList.get(selected).ksid;
                }
                dialogDismiss(tempDialog);
                break;
            case R.id.tv_outhospital_date://离院日期
                showDatePicker();
                break;
            case R.id.tv_follow_doctor:
                //弹出框选择随访医生
                showPopupWindow2();
                break;
            case R.id.ll_content:
                hideKeyboard();
                break;
            case R.id.rl_home:
                Intent intent = new Intent(context, HomeActivity.class);
                startActivity(intent);
                finish();
                break;
        }

    }

    /**
     * Hides the keyboard only when the window's soft input mode is not the hidden state and some
     * view has focus.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(
                        getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Every blank text field is shown as an empty string. A sex code of "2" or "1" gets a label,
     * and any other value leaves the gender blank.
     */
    private void initView(PatientInfo patientInfo) {
        String username = "";
        if (!TextUtils.isEmpty(patientInfo.username)) {
            username = patientInfo.username;
        }
        tvUsername.setText(username);
        tv_phone.setText(StringUtils.getString(patientInfo.mobile));

        String name = "";
        if (!TextUtils.isEmpty(patientInfo.name)) {
            name = patientInfo.name;
        }
        tvPatientName.setText(name);

        String sex = "";
        if ("2".equals(patientInfo.sex)) {
            sex = "女";
        } else if ("1".equals(patientInfo.sex)) {
            sex = "男";
        }
        tvGender.setText(sex);
        tvAge.setText(patientInfo.age + "");

        String patientNo = "";
        if (!TextUtils.isEmpty(patientInfo.inhosnumber)) {
            patientNo = patientInfo.inhosnumber;
        }
        tvPatientNo.setText(patientNo);

        String bedNum = "";
        if (!TextUtils.isEmpty(patientInfo.bednumber)) {
            bedNum = patientInfo.bednumber;
        }
        tvBedNum.setText(bedNum);

        String inhosDate = MyTime.getDate(patientInfo.inhostime);
        if (TextUtils.isEmpty(inhosDate)) {
            inhosDate = "";
        }
        tvInhospitalDate.setText(inhosDate);

        String dept = "";
        if (!TextUtils.isEmpty(patientInfo.currDept)) {
            dept = patientInfo.currDept;
        }
        tvInhospitalDept.setText(dept);

        String doctor = "";
        if (!TextUtils.isEmpty(patientInfo.doctor)) {
            doctor = patientInfo.doctor;
        }
        tvFollowDoctor.setText(doctor);
        docID = !TextUtils.isEmpty(patientInfo.doctid) ? patientInfo.doctid : "";
        // ksid comes from the application-wide deptId, not from the patient record.
        ksid = !TextUtils.isEmpty(BaseApplication.deptId) ? BaseApplication.deptId : "";

        // When this flag is 1, the preset doctor is cleared, so the save check at onClick forces
        // the user to pick a doctor in the dialog.
        if (BaseApplication.isHasFollowFunc == 1) {
            tvFollowDoctor.setText("");
            docID = "";
            ksid = "";
        }
        // A flag of "1" checks the matching box, and saveData sends each box back as "1" or "0".
        if (StringUtils.getString(patientInfo.oldtype).equals("1")) {
            type_lnr.setChecked(true);
        }
        if (StringUtils.getString(patientInfo.bloodtype).equals("1")) {
            type_tnb.setChecked(true);
        }
        if (StringUtils.getString(patientInfo.presstype).equals("1")) {
            type_gxy.setChecked(true);
        }
    }

    /**
     * A reply whose URL matches neither url1 nor url2 is ignored here after the base class handles
     * it.
     */
    @Override
    public void dealResult(String requestStrForLog, int isSuccess,
                           String requestStr, String jsonStr, String url) {
        super.dealResult(requestStrForLog, isSuccess, requestStr, jsonStr, url);
        if (url.equals(url1)) {
            if (progressBar2 != null) {
                progressBar2.setVisibility(View.GONE);
            }
            if (1 != isSuccess) {
                handler.sendEmptyMessage(700);
            } else {
                // parseJson is given requestStrForLog. An empty reply posts 800, which shows the
                // no-doctor toast and closes the picker dialog.
                if (jsonStr != null && !"".equals(jsonStr)) {
                    parseJson(requestStrForLog);
                    handler.sendEmptyMessage(200);
                } else {
                    handler.sendEmptyMessage(800);
                }

            }
        } else if (url.equals(url2)) {
            progressBar.setVisibility(View.GONE);
            if (1 == isSuccess) {
                handler.sendEmptyMessage(100);
                // After a successful save, broadcasts the patient's uid under the extra key
                // cancelUid.
                Intent intent = new Intent("com.selrovia.hospital.cancelmsg.receiver");
                intent.putExtra("cancelUid", patientInfo.uid);
                sendBroadcast(intent);

            } else {
                handler.sendEmptyMessage(600);
            }
        }

    }

    /**
     * Replaces dataList with all returned doctors. Only when the list is non-empty does it rebuild
     * dataList2 as department, two tabs, and doctor name, and stamp each bean's ksid and ksname
     * with the app's department. As a result, confirming a doctor copies BaseApplication.deptId
     * into ksid. showPopupWindow2 resets dataList2 before each request, so an empty reply gives
     * the picker an empty list.
     */
    private void parseJson(String requestStrForLog) {
        Gson gson = new Gson();
        DoctorBeanList doctorBeanList = gson.fromJson(requestStrForLog, DoctorBeanList.class);
        dataList.clear();
        dataList.addAll(doctorBeanList.data);
        if (doctorBeanList.data.size() > 0) {
            dataList2.clear();
            for (DoctorBeanList.DoctorBean doctorBean : doctorBeanList.data) {
                dataList2.add(BaseApplication.department + "\t\t" + doctorBean.doctname);
                doctorBean.ksid = BaseApplication.deptId;
                doctorBean.ksname = BaseApplication.department;
            }
        }

        tempPicker.setData(dataList2);
    }

    /**
     * The progress bar shown here is hidden again in dealResult when the reply to url2 arrives.
     * For example, with only the first box checked, the query ends with
     * oldtype=1&bloodtype=0&presstype=0.
     */
    private void saveData() {
        progressBar.setVisibility(View.VISIBLE);
        url2 = ReqUrl.ROOT_URL + "/Imgive/api/doctorApi_editPatientOutHospital.action?"
                + "outhostime=" + MyTime.getDate(patientInfo.outhostime)
                + "&doctid=" + docID
                + "&uhid=" + patientInfo.uhid
                + "&createid=" + BaseApplication.useid
                + "&oldtype=" + ((type_lnr.isChecked()) ? "1" : "0")
                + "&bloodtype=" + ((type_tnb.isChecked()) ? "1" : "0")
                + "&presstype=" + ((type_gxy.isChecked()) ? "1" : "0");
        sendGetData(url2);
    }


    /**
     * The chosen discharge date. mMonth counts from 0, like Calendar.MONTH.
     */
    private int mYear;
    private int mMonth;
    private int mDay;

    private void setDateTime() {
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        updateDateDisplay();
    }

    /**
     * The title adds 1 to mMonth because mMonth counts from 0. The save handler treats the
     * picker's getMonth as counting from 1, so it subtracts 1 to keep mMonth in its 0-based form.
     */
    private void showDatePicker() {
        dialogDismiss(mDialog);
        mDialog = new AlertDialog.Builder(context).create();
        View view = View.inflate(context, R.layout.dialog_date_picker, null);
        datePicker = (MyDatePicker) view.findViewById(R.id.datepicker);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTitle.setText(mYear + " 年 " + (mMonth + 1) + " 月 " + mDay + " 日");
        datePicker.setCurDate(mYear, mMonth, mDay);
        datePicker.setOnSelectingListener(new MyDatePicker.OnSelectingListener() {
            @Override
            public void selected(boolean selected) {
                int year = datePicker.getYear();
                int month = datePicker.getMonth();
                int day = datePicker.getDayOfMonth();
                tvTitle.setText(year + " 年 " + month + " 月 " + day + " 日");
            }
        });
        final Button save_btn = (Button) view.findViewById(R.id.save_btn);
        Button cancel_btn = (Button) view.findViewById(R.id.cancel_btn);

        save_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //confirm
                if (datePicker != null) {
                    mYear = datePicker.getYear();
                    mMonth = datePicker.getMonth() - 1;
                    mDay = datePicker.getDayOfMonth();
                    updateDateDisplay();
                    // Keeps curDate in step with the displayed text, so getDate reports the same
                    // day.
                    curDate.setTime(MyTime.getTime(tvOuthospitalDate.getText().toString()));
                }
                mDialog.dismiss();
            }
        });
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        view.setBackgroundColor(Color.WHITE);
        mDialog.setView(view, 0, 0, 0, 0);
        mDialog.show();
    }


    /**
     * Builds a year-month-day string with two-digit month and day. For example, mMonth 2 and mDay
     * 7 append "-03-07" after the year.
     */
    private void updateDateDisplay() {
        StringBuilder sb = new StringBuilder().append(mYear).append("-");
        if ((mMonth + 1) < 10) {
            sb.append("0" + (mMonth + 1));
        } else {
            sb.append((mMonth + 1));
        }
        if (mDay < 10) {
            sb.append("-0" + mDay);
        } else {
            sb.append("-" + mDay);
        }
        tvOuthospitalDate.setText(sb.toString());
    }

    /**
     * 选择随访医生
     */
    private void showPopupWindow2() {
        // Closes any earlier picker and builds a new one each time. The lists are replaced with
        // empty ones before the request, so entries from an earlier department cannot be
        // confirmed. The confirm and cancel buttons are handled by this activity's onClick.
        dialogDismiss(tempDialog);
        tempDialog = new AlertDialog.Builder(context).create();
        View view = View.inflate(context, R.layout.item_popup2, null);
        progressBar2 = (ProgressBar) view.findViewById(R.id.progressBar);
        tempPicker = (MyDoctorPicker) view.findViewById(R.id.doctorPicker);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        Button confirm_btn = (Button) view.findViewById(R.id.confirm_btn);
        Button cancel_btn = (Button) view.findViewById(R.id.cancel_btn);
        confirm_btn.setOnClickListener(this);
        cancel_btn.setOnClickListener(this);
        tv_title.setText("请选择随访医师");
        progressBar2.setVisibility(View.VISIBLE);
        dataList = new ArrayList<>();
        dataList2 = new ArrayList<>();

        url1 = ReqUrl.ROOT_URL + "/Imgive/api/doctorApi_getDoctorsByBranch.action?"
                + "ksid=" + BaseApplication.deptId;
        sendGetData(url1);

        view.setBackgroundColor(Color.WHITE);
        tempDialog.setView(view, 0, 0, 0, 0);
        tempDialog.show();
    }

    /**
     * Views must be injected before initView uses them. setDateTime runs after initView and
     * overwrites the date field with today. The home button is shown and clickable only when both
     * sugar-management flags are 1 and roled is not "1".
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_out_hospital);
        x.view().inject(this);
        context = this;
        patientInfo = (PatientInfo) getIntent().getSerializableExtra("clickPatientInfo");
        initView(patientInfo);
        setDateTime();
        tvTitleName.setText("办理出院");
        ibtnBack.setOnClickListener(this);
        rl_back.setOnClickListener(this);
        tvBack.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        tvOuthospitalDate.setOnClickListener(this);
        tvFollowDoctor.setOnClickListener(this);
        ll_content.setOnClickListener(this);

        if (BaseApplication.isHasSugarManage == 1) {
            if (BaseApplication.isSugarManageDept == 1 && !"1".equals(BaseApplication.roled)) {
                iv_home.setVisibility(View.VISIBLE);
                rl_home.setOnClickListener(this);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Formats curDate as year, then the monthText entry for the month, then a two-digit day,
     * joined by dashes.
     */
    public String getDate() {
        calendar.setTime(curDate);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        StringBuilder sb = new StringBuilder().append(year).append("-");
        sb.append(monthText[month]).append("-");
        if (day < 10) {
            sb.append("0" + day);
        } else
            sb.append(String.valueOf(day));
        return sb.toString();

    }

    /**
     * The back key closes the screen. The method returns false for every key, so no key event is
     * reported as handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }
}
