/*
 * Edits a patient's account (phone, password, email) and electronic record (name, sex, address,
 * birthday, body measures, insurance type and card, contacts) in one fragment, with an avatar
 * taken by camera or gallery and then cropped. onCreateView inflates the layout once and injects
 * the annotated view fields, and onClick routes each tap to the address picker, the date picker,
 * the photo popup or a save method. Results come back either as handler messages 200 and 600 or
 * through dealResult, which picks a branch by comparing the response URL with saveUrl, url1 and
 * url2. The shared mYear, mMonth and mDay fields hold a 0-based month and feed both the date
 * dialog and the birthday text.
 */
package com.selrovia.hospital.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selrovia.hospital.R;
import com.selrovia.hospital.bean.PatientElecRecord1;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.picker.CityPicker;
import com.selrovia.hospital.picker.MyDatePicker;
import com.selrovia.hospital.util.ConnectionUtils;
import com.selrovia.hospital.util.ImageUtilBase;
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.SdLocal;
import com.selrovia.hospital.util.SdUtilBase;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.WifiUtils;
import com.selrovia.hospital.view.CircularImageView;
import com.selrovia.hospital.view.SelectPicPopupWindow;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Acts as the click listener for the section titles, avatar, address, birthday, both save buttons
 * and the address dialog buttons, and as the focus listener for the three account fields, so both
 * callbacks switch on the view id.
 */
public class ElecRecordFragment extends Fragment implements View.OnClickListener, View.OnFocusChangeListener {

    private static final String TAG = "ElecRecordFragment";
    /**
     * Root view, inflated once in initView and kept so that onCreateView can hand back the same
     * tree on later calls.
     */
    private View inflate;

    @ViewInject(R.id.ll_info_account)
    private LinearLayout llInfoAccount;
    @ViewInject(R.id.ll_account_details)
    private LinearLayout llAccountDetails;
    @ViewInject(R.id.ll_info_title)
    private LinearLayout llInfoTitle;
    @ViewInject(R.id.ll_info_details)
    private LinearLayout llInfoDetails;
    @ViewInject(R.id.save_btn0)
    private Button saveBtn0;
    @ViewInject(R.id.save_btn1)
    private Button saveBtn1;

    @ViewInject(R.id.tv_birthday)
    private TextView tvBirthday;
    @ViewInject(R.id.et_patientName)
    private EditText etPatientName;
    @ViewInject(R.id.et_height)
    private EditText etHeight;
    @ViewInject(R.id.et_weight)
    private EditText etWeight;
    @ViewInject(R.id.et_width1)
    private EditText etWidth1;
    @ViewInject(R.id.et_width2)
    private EditText etWidth2;
    @ViewInject(R.id.et_yb_num)
    private EditText etYbNum;
    @ViewInject(R.id.et_home_tel)
    private EditText etHomeTel;
    @ViewInject(R.id.et_contact)
    private EditText etContact;
    @ViewInject(R.id.et_contact_tel)
    private EditText etContactTel;

    @ViewInject(R.id.et_phone)
    private EditText etPhont;
    @ViewInject(R.id.et_password)
    private EditText etPassword;
    @ViewInject(R.id.et_email)
    private EditText etEmail;

    @ViewInject(R.id.tv_email)
    private TextView tvEmail;
    @ViewInject(R.id.tv_phone)
    private TextView tvPhone;
    @ViewInject(R.id.tv_password)
    private TextView tvPassword;
    @ViewInject(R.id.tv_address)
    private TextView tvAddress;

    @ViewInject(R.id.radio_gender)
    private RadioGroup radioGender;
    @ViewInject(R.id.radio_yb_type)
    private RadioGroup radioYbType;


    @ViewInject(R.id.iv_avator)
    private CircularImageView ivAvator;

    /**
     * Path where onActivityResult last wrote the cropped avatar bitmap.
     */
    private String headSavePath;

    /**
     * Set from the chosen birthday when the date dialog's save button is pressed.
     */
    private Date curDate = new Date();
    /**
     * Track whether the account section (flag1) and the info section (flag2) are shown; both start
     * true, so the first tap on a title hides its section.
     */
    private boolean flag1 = true;
    private boolean flag2 = true;


    private AlertDialog mDialog;
    /**
     * Compared with the response URL in dealResult; only saveAccountData2 assigns this field.
     */
    private String saveUrl;
    private ProgressDialog dialog;
    private PatientElecRecord1 patientElecRecord1;
    /**
     * url1 and url2 are set by getElecData1 and postData and are the keys dealResult uses to tell
     * the load response from the edit response.
     */
    private String url1;
    private String url2;

    private TextView tvTitle;

    //************************地址选择器*****************************
    private AlertDialog addDialog;
    /**
     * Picker inside the current address dialog; read when that dialog's save button reaches
     * onClick.
     */
    private CityPicker cityPicker;
    /**
     * Last province and city saved from the address dialog; null until then, and preferred by
     * saveElecRecord1 over the record's own values.
     */
    private String city;
    private String province;

    //************************日期picker*****************************
    private MyDatePicker datePicker;
    /**
     * Birthday as shown: year, 0-based month as Calendar uses it, and day; mDate holds the same
     * date formatted by updateDateDisplay.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private String mDate;

    //************************图片选择*****************************
    private SelectPicPopupWindow menuWindow; //自定义的头像编辑弹出框
    private String username;
    /**
     * Runs on the looper of the thread that constructs the fragment. The save paths post 200 for
     * success and 600 for failure, and each message first closes the progress dialog, so both
     * outcomes end the spinner.
     */
    private Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            dismissProgressDialog();
            super.handleMessage(msg);
            switch (msg.what) {
                case 200:
                    // A successful save empties the password field, so the next save needs the
                    // password typed again.
                    etPassword.setText("");
                    Toast.makeText(getContext(), "修改成功", Toast.LENGTH_SHORT).show();
                    break;

                case 600:
                    Toast.makeText(getContext(), "信息修改失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    /**
     * Sent as uid by saveAccountData and copied into the record by saveElecRecord1, so it must be
     * set before a save.
     */
    private String patient_id;

    //为弹出窗口实现监听类
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.btn_take_photo:
                    // 拍照
                    if (SdUtilBase.checkSdCanUse()) {
                        Intent in = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera writes the full picture to temp.png in the temp folder;
                        // onActivityResult falls back to this file when the result intent carries
                        // no URI.
                        in.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(SdLocal.getTempFolder(getActivity()) + "/temp.png")));
                        // 201 (camera) and 203 (gallery) are answered in onActivityResult by
                        // cropping, whose result returns as 202.
                        startActivityForResult(in, 201);

                    } else {
                        Toast.makeText(getContext(), "没有挂载SD卡", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.btn_pick_photo:
                    // 相册选择图片
                    Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
                    pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(pickIntent, 203);
                    break;
                default:
                    menuWindow.dismiss();
                    break;
            }
        }
    };

    public void setPatient_id(String patient_id) {
        this.patient_id = patient_id;
    }

    /**
     * The username reaches the phone field only if it is set before initView runs, and
     * saveElecRecord1 copies it into the record, using an empty string when it is empty.
     */
    public void setUsername(String username) {
        this.username = username;
    }


    /**
     * Deletes the stored avatar file once dealResult sees a successful account save; a null path
     * or a missing file is skipped.
     */
    private void clearPhoto() {
        String headPath = SdLocal.getAccountHeadIconPath(getActivity());
        if (headPath != null) {
            File file = new File(headPath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * 隐藏dialog
     *
     * @param alertDialog 要隐藏的dialog
     */
    private void dialogDimiss(AlertDialog alertDialog) {
        // Checks for null and showing state, so both address buttons can call it even when no
        // dialog exists.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    private void dismissProgressDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


    /**
     * Only records the load URL; dealResult treats a response as the record load when its URL
     * equals url1.
     */
    private void getElecData1() {
        url1 = "http://records.example/index.php?app=c&checkcode=YOUR_CHECK_CODE&method=getElectronicRecords&uid=55";
    }


    /**
     * 解析电子档案数据
     *
     * @param gson 返回的json字符串
     */
    private void parseJson(String gson, int index) {
        // Only index 1 is handled, and any other index leaves patientElecRecord1 unchanged. The
        // parsed object replaces the old record, and dealResult checks it for null before filling
        // the form.
        Gson json = new Gson();
        if (index == 1) {
            if (patientElecRecord1 != null) {
                patientElecRecord1 = null;
            }
            patientElecRecord1 = json.fromJson(gson, PatientElecRecord1.class);
        }
    }


    /**
     * Serializes the whole record with Gson into a 'file' body parameter of a UTF-8 request; url2
     * is the value dealResult matches to show the success toast.
     */
    private void postData(PatientElecRecord1 patientElecRecord1) {
        url2 = "http://records.example/index.php?app=c&checkcode=YOUR_CHECK_CODE&method=editElectronicRecords";
        Gson json = new Gson();
        RequestParams params = new RequestParams("UTF-8");
        params.addBodyParameter("file", json.toJson(patientElecRecord1));
    }


    private void saveElecRecord1() {
        // Builds a new record from the form alone; fields not set below, such as email, keep
        // whatever a new PatientElecRecord1 starts with.
        PatientElecRecord1 patientElecRecord1 = new PatientElecRecord1();

        //登录账号
        patientElecRecord1.uid = patient_id;
        patientElecRecord1.username = !TextUtils.isEmpty(username) ? username : "";

        patientElecRecord1.name = etPatientName.getText().toString().trim();
        // Any gender state other than the women button, including no selection, is sent as '1'.
        if (radioGender.getCheckedRadioButtonId() == R.id.rb_gender_women) {
            patientElecRecord1.sex = "2";//女
        } else {
            patientElecRecord1.sex = "1";//男
        }

        // Prefers the province and city saved from the address dialog, then the record's own
        // value, then the empty string, so these two fields are never left null.
        patientElecRecord1.province = !TextUtils.isEmpty(province) ? province : !TextUtils.isEmpty(patientElecRecord1.province) ? patientElecRecord1.province : "";
        patientElecRecord1.location = !TextUtils.isEmpty(city) ? city : !TextUtils.isEmpty(patientElecRecord1.location) ? patientElecRecord1.location : "";
        //生日
        patientElecRecord1.birthday = MyTime.getTime(tvBirthday.getText().toString().trim()) / 1000L;
        patientElecRecord1.height = etHeight.getText().toString().trim();
        patientElecRecord1.weight = etWeight.getText().toString().trim();
        patientElecRecord1.waistline = etWidth1.getText().toString().trim();
        patientElecRecord1.hip = etWidth2.getText().toString().trim();

        // If neither insurance button is checked, medicalType is left unset.
        if (radioYbType.getCheckedRadioButtonId() == R.id.rb_yb) {
            patientElecRecord1.medicalType = "0";//医保
        } else if (radioYbType.getCheckedRadioButtonId() == R.id.rb_zf) {
            patientElecRecord1.medicalType = "1";//自费
        }

        patientElecRecord1.medicalCard = etYbNum.getText().toString().trim();
        patientElecRecord1.hometel = etHomeTel.getText().toString().trim();
        patientElecRecord1.contact = etContact.getText().toString().trim();
        patientElecRecord1.contacttel = etContactTel.getText().toString().trim();

        postData(patientElecRecord1);

    }

    private void setData1() {
        // Mirrors saveElecRecord1: only '2' checks the women button, while '1', null or any other
        // value checks men.
        if (!"2".equals(patientElecRecord1.sex)) {
            radioGender.check(R.id.rb_gender_men);
        } else {
            radioGender.check(R.id.rb_gender_women);
        }

        // Null province or location become empty strings, since concatenating null into the
        // address line would show the text 'null'.
        patientElecRecord1.province = patientElecRecord1.province == null ? "" : patientElecRecord1.province;
        patientElecRecord1.location = patientElecRecord1.location == null ? "" : patientElecRecord1.location;

        String showPhone = patientElecRecord1.username;
        // The account username is what is shown as the phone number.
        etPhont.setText(showPhone);

        String showEmail = !TextUtils.isEmpty(patientElecRecord1.email) ? patientElecRecord1.email : "";
        etEmail.setText(showEmail);

        Log.i(TAG, "patientElecRecord1.province=" + patientElecRecord1.province + "----patientElecRecord1.location=" + patientElecRecord1.location);
        tvAddress.setText(patientElecRecord1.province + patientElecRecord1.location);

        // Birthday is stored in seconds, so times 1000 gives milliseconds. setDateTime loads the
        // picker fields and writes its own yyyy-MM-dd text, which the next line then replaces with
        // MyTime.getDate's text.
        String strTime = MyTime.getDate(patientElecRecord1.birthday * 1000L);
        setDateTime(patientElecRecord1.birthday * 1000L);
        tvBirthday.setText(strTime);

        String height = !TextUtils.isEmpty(patientElecRecord1.height) ? patientElecRecord1.height : "";
        etHeight.setText(height);

        String weight = !TextUtils.isEmpty(patientElecRecord1.weight) ? patientElecRecord1.weight : "";
        etWeight.setText(weight);

        String width1 = !TextUtils.isEmpty(patientElecRecord1.waistline) ? patientElecRecord1.waistline : "";
        etWidth1.setText(width1);

        String width2 = !TextUtils.isEmpty(patientElecRecord1.hip) ? patientElecRecord1.hip : "";
        etWidth2.setText(width2);

        // Values other than '0' and '1' leave the insurance buttons as they were.
        if ("0".equals(patientElecRecord1.medicalType)) {
            radioYbType.check(R.id.rb_yb);//医保
        } else if ("1".equals(patientElecRecord1.medicalType)) {
            radioYbType.check(R.id.rb_zf);//自费
        }

        String medicalCard = !TextUtils.isEmpty(patientElecRecord1.medicalCard) ? patientElecRecord1.medicalCard : "";
        etYbNum.setText(medicalCard);

        String homeTel = !TextUtils.isEmpty(patientElecRecord1.hometel) ? patientElecRecord1.hometel : "";
        etHomeTel.setText(homeTel);

        String contact = !TextUtils.isEmpty(patientElecRecord1.contact) ? patientElecRecord1.contact : "";
        etContact.setText(contact);

        String contactTel = !TextUtils.isEmpty(patientElecRecord1.contacttel) ? patientElecRecord1.contacttel : "";
        etContactTel.setText(contactTel);

    }

    /**
     * 根据毫秒时间设置年月日并刷新显示
     */
    private void setDateTime(long longStr) {
        // Splits a millisecond time into year, 0-based month and day in the default time zone,
        // then rewrites mDate and the birthday text through updateDateDisplay.
        Calendar cal = Calendar.getInstance();
        Date date = new Date(longStr);
        cal.setTime(date);
        mYear = cal.get(Calendar.YEAR);
        mMonth = cal.get(Calendar.MONTH);
        mDay = cal.get(Calendar.DAY_OF_MONTH);
        updateDateDisplay();
    }

    /**
     * 显示地址选择对话框
     */
    private void showAddressPicker() {
        // A new dialog and picker are made on each open. Its save and cancel buttons are routed to
        // this fragment's onClick, where their ids select the address branches.
        addDialog = new AlertDialog.Builder(getContext()).create();
        View view = View.inflate(getContext(), R.layout.dialog_picker, null);
        cityPicker = (CityPicker) view.findViewById(R.id.citypicker);
        Button saveBtn = (Button) view.findViewById(R.id.save_btn);
        Button cancelBtn = (Button) view.findViewById(R.id.cancel_btn);

        saveBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        view.setBackgroundColor(Color.WHITE);
        addDialog.setView(view, 0, 0, 0, 0);
        addDialog.show();
    }

    /**
     * 初始化时间选择控件与参数
     */
    private void showDatePickerDialog() {
        // Closes a dialog still on screen before building a new one.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
        mDialog = new AlertDialog.Builder(getContext()).create();
        View view = View.inflate(getContext(), R.layout.dialog_date_picker, null);
        datePicker = (MyDatePicker) view.findViewById(R.id.datepicker);

        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        // mMonth is 0-based, so 1 is added for display: for year 1970, month 0 and day 1 the title
        // reads 1970 年 1 月 1 日.
        tvTitle.setText(mYear + " 年 " + String.valueOf(mMonth + 1) + " 月 " + mDay + " 日");
        datePicker.setCurDate(mYear, mMonth, mDay);
        datePicker.setOnSelectingListener(new MyDatePicker.OnSelectingListener() {

            @Override
            public void selected(boolean selected) {
                int year = datePicker.getYear();
                int month = datePicker.getMonth();
                int day = datePicker.getDayOfMonth();
                // The picker's month is shown as is here, and the save handler subtracts 1 from
                // it, so the code treats the picker's month as counting from 1.
                tvTitle.setText(year + " 年 " + month + " 月 " + day + " 日");
            }
        });
        Button saveBtn = (Button) view.findViewById(R.id.save_btn);
        Button cancelBtn = (Button) view.findViewById(R.id.cancel_btn);
        // These buttons get their own listeners, which replace any other, so their clicks do not
        // reach onClick even though their ids match the address dialog's buttons.
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (datePicker != null) {
                    mYear = datePicker.getYear();
                    mMonth = datePicker.getMonth() - 1;
                    mDay = datePicker.getDayOfMonth();
                    updateDateDisplay();
                    // updateDateDisplay has to run first, because curDate is parsed from the mDate
                    // it writes.
                    curDate.setTime(MyTime.getTime(mDate));
                }
                mDialog.dismiss();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        view.setBackgroundColor(Color.WHITE);
        mDialog.setView(view, 0, 0, 0, 0);
        mDialog.show();

    }


    /**
     * A new ProgressDialog is made for each save; the handler or dismissProgressDialog closes
     * whichever one is current.
     */
    private void showProgressDialog() {
        dialog = new ProgressDialog(getContext());
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMessage("正在保存，请稍后……");
        dialog.show();
    }

    /**
     * Builds yyyy-MM-dd with zero padding and moves the month from 0-based to 1-based: mYear 1985,
     * mMonth 2 and mDay 7 give 1985-03-07.
     */
    private void updateDateDisplay() {
        String sb = String.valueOf(mYear);
        if ((mMonth + 1) < 10) {
            sb = sb + "-0" + (mMonth + 1);
        } else {
            sb = sb + "-" + (mMonth + 1);
        }
        if (mDay < 10) {
            sb = sb + "-0" + mDay;
        } else {
            sb = sb + "-" + mDay;
        }
        mDate = sb;
        tvBirthday.setText(sb);
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        // Dims or restores the whole activity window; onClick uses 0.5 while the avatar popup is
        // open, and 1 restores full opacity.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getActivity().getWindow().setAttributes(lp);
    }
    /**
     * 图片编辑窗口关闭事件
     */
    class poponDismissListener implements PopupWindow.OnDismissListener {

        public poponDismissListener() {
        }

        public void backgroundAlpha(float bgAlpha) {
            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            lp.alpha = bgAlpha;
            getActivity().getWindow().setAttributes(lp);
        }

        //在dismiss中恢复透明度
        public void onDismiss() {
            // Brings the window back to full opacity each time the avatar popup closes, undoing
            // the 0.5 dimming set in onClick.
            backgroundAlpha(1f);
        }
    }


    /**
     * Routes a response by exact URL match, so url must not be null. A save with code 1 and a
     * non-null msg posts 200 and deletes the local avatar file, and any other save code posts 600.
     * A load with code 1 parses data and fills the form. An edit with code 1 shows a toast at
     * once. A failed load or edit does nothing.
     */
    public void dealResult(String method, int code, String data, String msg, String url) {
        if (url.equals(saveUrl)) {
            if (1 == code) {
                if (msg != null) {
                    handler.sendEmptyMessage(200);
                    clearPhoto();
                }
            } else {
                handler.sendEmptyMessage(600);
            }
        } else if (url.equals(url1)) {
            if (1 == code) {
                parseJson(data, 1);
                if (patientElecRecord1 != null) {
                    setData1();
                }
            }
        } else if (url.equals(url2)) {
            if (1 == code) {
                Toast.makeText(getContext(), "修改成功", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Puts a fixed name in the name field and '######' in the password field; saveAccountData
     * rejects that mask, so the user has to type a real password. It then records the load URL.
     */
    public void initData() {
        etPatientName.setText("张三");
        etPassword.setText("######");
        etEmail.setText("");
        getElecData1();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built only once; later calls detach it from its old parent, since a view
        // that already has a parent cannot be added to a new container.
        if (inflate == null) {
            initView();
        } else {
            ViewGroup parent = (ViewGroup) inflate.getParent();
            if (parent != null) {
                parent.removeView(inflate);
            }
        }
        return inflate;
    }

    private void initView() {
        inflate = View.inflate(getContext(), R.layout.pager_elec_record, null);
        inflate.setBackgroundColor(Color.WHITE);

        // Binds every @ViewInject field to its view in the inflated layout, so the listener setup
        // below has to come after it.
        x.view().inject(this, inflate);

        llInfoAccount.setOnClickListener(this);
        llInfoTitle.setOnClickListener(this);
        tvAddress.setOnClickListener(this);
        tvBirthday.setOnClickListener(this);
        saveBtn0.setOnClickListener(this);
        saveBtn1.setOnClickListener(this);
        etPhont.setOnFocusChangeListener(this);
        etPassword.setOnFocusChangeListener(this);
        etEmail.setOnFocusChangeListener(this);

        ivAvator.setOnClickListener(this);

        //手机号
        if (username != null) {
            etPhont.setText(username);
        }

        //日历作始
        mYear = 1970;
        mMonth = 0;
        mDay = 1;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 结果码不等于取消时候
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored. The flow is 201 (camera) or 203 (gallery) into trimImage,
        // whose crop result comes back as 202.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 201) {//拍照
                // Uses the URI returned by the camera if there is one, otherwise the temp.png file
                // the camera was told to write.
                trimImage(data != null && data.getData() != null ? data.getData() : Uri.fromFile(new File(SdLocal.getTempFolder(getContext()) + "/temp.png")), 202);

            } else if (data != null && requestCode == 203) {//相册选择
                trimImage(data.getData(), 202);
            } else if (data != null && requestCode == 202) {
                Bundle extras = data.getExtras();
                if (extras == null) {
                    Toast.makeText(getContext(), "选择图片出错", Toast.LENGTH_SHORT).show();
                    return;
                }
                // trimImage asks for return-data, so the cropped 200×200 bitmap arrives in the
                // 'data' extra; it is saved to the head icon path at quality 75 and then shown.
                Bitmap photo = extras.getParcelable("data");
                headSavePath = SdLocal.getAccountHeadIconPath(getContext());

                if (photo != null) {
                    ImageUtilBase.SaveImage(photo, headSavePath, 75);
                    setAvator(photo, headSavePath);
                }
            }

        }
    }

    @Override
    public void onClick(View v) {
        // Clicks from the layout, the address dialog buttons and the avatar all arrive here and
        // are told apart by view id.
        switch (v.getId()) {
            case R.id.ll_info_account:
                flag1 = !flag1;
                if (flag1) {
                    llAccountDetails.setVisibility(View.VISIBLE);
                } else {
                    llAccountDetails.setVisibility(View.GONE);
                }
                break;
            case R.id.ll_info_title:

                flag2 = !flag2;
                if (flag2) {
                    llInfoDetails.setVisibility(View.VISIBLE);
                } else {
                    llInfoDetails.setVisibility(View.GONE);
                }
                break;
            case R.id.save_btn:

                // cityPicker is null until showAddressPicker has run; the chosen province and city
                // are kept for saveElecRecord1 and shown joined in the address view.
                if (cityPicker != null) {
                    city = cityPicker.getCity_string();
                    province = cityPicker.getProvince_string();
                    tvAddress.setText(province + city);
                }
                dialogDimiss(addDialog);
                break;
            case R.id.cancel_btn:
                dialogDimiss(addDialog);
                break;
            case R.id.tv_address:
                showAddressPicker();
                break;

            case R.id.tv_birthday:
                showDatePickerDialog();
                break;
            case R.id.save_btn0:
                saveAccountData();
                break;
            case R.id.iv_avator:
                //实例化SelectPicPopupWindow
                menuWindow = new SelectPicPopupWindow(getActivity(), itemsOnClick);
                //显示窗口
                backgroundAlpha(0.5f);//0.0-1.0
                // Anchors to the activity's view with id main, so the hosting activity's layout
                // must contain that id.
                menuWindow.showAtLocation(getActivity().findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
                //关闭事件
                menuWindow.setOnDismissListener(new poponDismissListener());
                break;
            case R.id.save_btn1:
                saveElecRecord1();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Checks each account field when it loses focus and writes the message in the text view
        // beside it; gaining focus does nothing.
        if (!hasFocus) {
            if (v.getId() == R.id.et_phone) {
                String showPhone = etPhont.getText().toString().trim();
                if (TextUtils.isEmpty(showPhone)) {
                    tvPhone.setText("(手机号码不能为空,请重新输入)");
                }

            } else if (v.getId() == R.id.et_password) {
                String password = etPassword.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    tvPassword.setText("(密码不能为空,请重新输入)");
                } else if (!Pattern.matches("^[a-z0-9_-]{6,20}$", password)) {
                    tvPassword.setText("(请重新输入6-20位密码)");
                } else {
                    tvPassword.setText("");
                }
            } else if (v.getId() == R.id.et_email) {
                String email = etEmail.getText().toString().trim();
                String str = "^([a-zA-Z0-9_\\.\\-])+\\@(([a-zA-Z0-9\\-])+\\.)+([a-zA-Z0-9]{2,4})+$";
                if (!TextUtils.isEmpty(email) && !Pattern.matches(str, email)) {
                    tvEmail.setText("(邮箱格式不正确,请重新输入)");
                } else {
                    tvEmail.setText("");
                }
            }
        }

    }


    /**
     * Checks the phone first and then the password, stopping at the first failure with a toast. It
     * then posts uid, password and mobile to the account API and reports the outcome through
     * handler messages.
     */
    public void saveAccountData() {
        String strPhone = etPhont.getText().toString().trim();
        String strPassword = etPassword.getText().toString().trim();
        String strEmail = etEmail.getText().toString().trim();
        if (TextUtils.isEmpty(strPhone)) {
            Toast.makeText(getContext(), "手机号码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(strPassword)) {
            Toast.makeText(getContext(), "密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        } else {
            // '######', the mask set by initData, never passes; a rejected password is cleared
            // from the field.
            if (!Pattern.matches("^[a-z0-9_-]{6,20}$", strPassword) || "######".equals(strPassword)) {
                Toast.makeText(getContext(), "请重新输入6-20位密码", Toast.LENGTH_SHORT).show();
                etPassword.setText("");
                return;
            }
        }

        // The success, error and no-network paths below each post 200 or 600 to the handler, which
        // closes this dialog.
        showProgressDialog();

        String saveUrl = ReqUrl.patientNumberApi_editPatientNumber;
        // 密码放在请求体中，不放在地址里
        RequestParams params = new RequestParams("UTF-8");
        params.addBodyParameter("uid", patient_id);
        params.addBodyParameter("password", strPassword);
        params.addBodyParameter("mobile", strPhone);

        if(WifiUtils.isNetConnected(getContext())){
            LogUtil.i("url="+ReqUrl.patientNumberApi_editPatientNumber);
            new ConnectionUtils().sendPostRequest(saveUrl, params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        LogUtil.i("result="+result);
                        // The body is read as result, then status inside it, then code inside
                        // that, with each level fetched by getString and parsed again. Code 1
                        // posts 200, any other code posts 600, and malformed JSON also posts 600.
                        JSONObject jsonObject1 = new JSONObject(result);
                        String json = jsonObject1.getString("result");

                        JSONObject jsonObject = new JSONObject(json);
                        String status = jsonObject.getString("status");

                        JSONObject jsonObject2 = new JSONObject(status);
                        int code = jsonObject2.getInt("code");

                        JSONObject jsonObject3 = new JSONObject(json);
                        String data = jsonObject3.getString("data");

                        if(1==code){
                            handler.sendEmptyMessage(200);
                        } else {
                            handler.sendEmptyMessage(600);
                        }
                    } catch (JSONException e) {
                        handler.sendEmptyMessage(600);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    handler.sendEmptyMessage(600);
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });

        } else {
            // With no network, 600 is posted at once, which also closes the progress dialog just
            // opened.
            handler.sendEmptyMessage(600);
        }


    }
    /**
     * Validates phone, password and email in that order and clears the field that fails. It needs
     * patientElecRecord1 already loaded, because the email is written into it.
     */
    public void saveAccountData2() {
        String strPhone = etPhont.getText().toString().trim();
        String strPassword = etPassword.getText().toString().trim();
        String strEmail = etEmail.getText().toString().trim();
        if (TextUtils.isEmpty(strPhone)) {
            Toast.makeText(getContext(), "手机号码不能为空", Toast.LENGTH_SHORT).show();
            return;
        } else {
            // Accepts 11 digits starting with 1 and then 3, 4, 5, 7 or 8, such as 13812345678, or
            // 09 plus two digits, an optional hyphen and six digits, such as 0912-345678.
            if (!Pattern.matches("(^1[34587]{1}[\\d]{9}$)|(^09[0-9]{2}\\-?[0-9]{6}$)", strPhone)) {
                Toast.makeText(getContext(), "手机号码格式不正确", Toast.LENGTH_SHORT).show();
                etPhont.setText("");
                return;
            }
        }
        if (TextUtils.isEmpty(strPassword)) {
            Toast.makeText(getContext(), "密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        } else {
            if (!Pattern.matches("^[a-z0-9_-]{6,20}$", strPassword) || "######".equals(strPassword)) {
                Toast.makeText(getContext(), "请重新输入6-20位密码", Toast.LENGTH_SHORT).show();
                etPassword.setText("");
                return;
            }
        }

        if (!TextUtils.isEmpty(strEmail)) {
            String str = "^([a-zA-Z0-9_\\.\\-])+\\@(([a-zA-Z0-9\\-])+\\.)+([a-zA-Z0-9]{2,4})+$";
            if (!Pattern.matches(str, strEmail)) {
                Toast.makeText(getContext(), "邮箱格式不正确", Toast.LENGTH_SHORT).show();
                etEmail.setText("");
                return;
            }
        }
        patientElecRecord1.email = strEmail;
        showProgressDialog();
        if (WifiUtils.isNetConnected(getContext())) {

            saveUrl = "http://records.example/index.php?app=c&checkcode=YOUR_CHECK_CODE&method=editUserAccount";
            String headPath = SdLocal.getAccountHeadIconPath(getActivity());
            if (StringUtils.getString(headPath).equals("")) {
                headPath = "assets://c.png";
            }

            RequestParams params = new RequestParams("UTF-8");
            params.addBodyParameter("uid", "55");
            params.addBodyParameter("mobile", strPhone);
            params.addBodyParameter("password", strPassword);
            params.addBodyParameter("email", strEmail);

            try {
                params.addBodyParameter("files", new File(headPath));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        dismissProgressDialog();
    }


    /**
     * Does nothing before injection, since ivAvator is null until initView runs.
     */
    public void setAvator(Bitmap mBitmap, String filePath) {
        if (ivAvator != null) {
            ivAvator.setImageBitmap(mBitmap);
        }
    }

    /**
     * Starts the crop activity with a 1:1 ratio, 200×200 PNG output and return-data set, so the
     * result comes back to onActivityResult under requestCode with the bitmap in the 'data' extra.
     */
    public void trimImage(Uri uri, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        //宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        //裁剪后输出图片的宽高
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("outputFormat", "PNG");// 图片格式
        intent.putExtra("noFaceDetection", true);// 关闭人脸识别
        intent.putExtra("return-data", true);
        startActivityForResult(intent, requestCode);
    }


}
