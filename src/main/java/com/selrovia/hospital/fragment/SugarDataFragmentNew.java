/*
 * Shows one patient's blood sugar data in four child screens (data list, tendency, statistics,
 * quality control), switched by a radio group and loaded into one container through the child
 * fragment manager. The patient comes from setPatientBean, or from the host activity's intent, and
 * is copied into a shared argument Bundle by initData. initData runs while the view is built, so
 * the patient must be set before onCreateView. A side panel loads and saves four warning
 * thresholds by HTTP GET. An add dialog turns a typed value, date, time and period into a
 * BloodSugarBean and passes it to NativeMethodUtils.addXt with this fragment's handler, which
 * later reports the result and refreshes the list. The data list child and this fragment call each
 * other through OnBackInterface, with "addSugar" and "saveData" coming in and "" or "delete" going
 * out.
 */
package com.selrovia.hospital.fragment;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatButton;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selrovia.hospital.R;
import com.selrovia.hospital.adapter.SpinnerAdapterMe;
import com.selrovia.hospital.bean.BloodSugarBean;
import com.selrovia.hospital.bean.BloodSugarBeanIntl;
import com.selrovia.hospital.bean.BlueDeviceBean;
import com.selrovia.hospital.bean.PatientBeanList;
import com.selrovia.hospital.bean.SubTypeBean;
import com.selrovia.hospital.constant.MyConstant;
import com.selrovia.hospital.fragment.sugardata.fragment.DataListFragment;
import com.selrovia.hospital.fragment.sugardata.fragment.SugarBloodStatisticsFragment;
import com.selrovia.hospital.fragment.sugardata.fragment.SugarControlFragment;
import com.selrovia.hospital.fragment.sugardata.fragment.SugarDynamicsFragment;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.myinterface.OnBackInterface;
import com.selrovia.hospital.picker.MyDatePicker;
import com.selrovia.hospital.picker.MyDialogTimePicker;
import com.selrovia.hospital.picker.ScrollerNumberPicker;
import com.selrovia.hospital.util.ConnectionUtils;
import com.selrovia.hospital.util.DateTimeUtils;
import com.selrovia.hospital.util.LocalUtils;
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.NativeMethodUtils;
import com.selrovia.hospital.util.SharedPreferencesUtils;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.ToastUtil;
import com.selrovia.hospital.util.UIUtils;
import com.selrovia.hospital.view.ProgressDialogView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;

/**
 * Serves as the radio group listener, the click handler for its buttons and the OnBackInterface
 * that the data list child calls back into.
 */
public class SugarDataFragmentNew extends Fragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, OnBackInterface {
    private static final String TAG = "SugarDataFragment";
    private View view;
    private RadioGroup mainRadio;
    private DataListFragment sugarDateListFragment;
    private ProgressBar add_progressBar;
    /**
     * Subtype that NativeMethodUtils.getSubType derives from the current hour and minute, used to
     * choose the picker's default row each time the add dialog opens.
     */
    private int subtype_bluetooth = 0;
    /**
     * Rebuilt each time the add dialog opens; the "saveData" path in onBackData reads its
     * selection, so the dialog must have been shown at least once before.
     */
    private ScrollerNumberPicker picker;
    /**
     * Holds the most recently built add dialog; the handler dismisses it when a result arrives.
     */
    private AlertDialog addDialog;
    private PatientBeanList.PatientBean patientBean;
    /**
     * Trimmed text from the last save click in the add dialog, kept for a later "saveData" call.
     */
    private String trim;
    /**
     * Time parsed from the dialog's date and time by MyTime.getTimeByStr2, kept alongside trim for
     * the same deferred save.
     */
    private long testtime;
    private SugarBloodStatisticsFragment sbsf;
    private SugarControlFragment sugarControlFragment;
    private SugarDynamicsFragment sdf;
    /**
     * Date text shown in the dialog, sent as the reading's testday, so the two always match.
     */
    private String mDate;
    private int mYear;
    private int mMonth;
    /**
     * Zero-based month, as Calendar.MONTH returns it; every display adds one.
     */
    private int mDay;
    /**
     * 0 when the add button opened the dialog, so save posts the reading at once; 1 when the data
     * list child asked with "addSugar", so save hands "delete" back to that child instead.
     */
    private int addTYpe;
    /**
     * Shared arguments for three of the children; the quality control child receives patientBean
     * directly instead.
     */
    private Bundle bundle;
    /**
     * Set only when the data list child is first created; until then the state, threshold and
     * return buttons do nothing.
     */
    private OnBackInterface onBackInterface;
    private AppCompatButton btn_state;
    private AppCompatButton btn_add;
    /**
     * Set from the spinner position through NativeMethodUtils.getStateSelect; it is never reset,
     * so it carries over between dialogs and is read by both validity checks.
     */
    private int descriptionType = 0;
    private LinearLayout sjlb_szxs;
    private AppCompatButton btn_yujing;
    /**
     * Shown normally; swapped with shezhiyujing, the panel that holds the four threshold fields,
     * by the threshold and return buttons.
     */
    private LinearLayout feishezhiyujing;
    private LinearLayout shezhiyujing;
    private TextView yuing_fanhui;
    private TextView save_btn;

    /**
     * Each threshold field maps to one server key, the same way for loading and saving:
     * pre_meal_less to yjcqbig, pre_meal_more to yjcqsmall, after_dinner_less to yjchbig,
     * lasttime_after_more to yjchsmall.
     */
    private EditText pre_meal_less;
    private EditText pre_meal_more;
    private EditText after_dinner_less;
    private EditText lasttime_after_more;
    private String patient_id;
    private ProgressDialogView progressDialogView;
    private CheckBox checkbox;

    //设置患者ID
    public void setPatient_id(String patient_id) {
        // The id goes straight into both threshold URLs; initData fills it only when patientBean
        // was not set beforehand.
        this.patient_id = patient_id;
    }

    /**
     * Must run before onCreateView, because initData reads the bean while the view is built.
     */
    public void setPatientBean(PatientBeanList.PatientBean patientBean) {
        this.patientBean = patientBean;
    }

    //设置监听
    private void initListening() {
        // Called from initView, after every view below has been looked up.
        mainRadio.setOnCheckedChangeListener(this);
        btn_state.setOnClickListener(this);
        btn_add.setOnClickListener(this);
        btn_yujing.setOnClickListener(this);
        yuing_fanhui.setOnClickListener(this);
        save_btn.setOnClickListener(this);
        // Stores the checkbox state as "1" or "0" under "ischeck", then asks the child that
        // matches the checked tab to reload; a child not yet created is skipped.
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SharedPreferencesUtils.saveString(getActivity(), "ischeck", "1");
                } else {
                    SharedPreferencesUtils.saveString(getActivity(), "ischeck", "0");
                }

                // getCheckedRadioButtonId returns -1 when nothing is checked, which matches no
                // case, so nothing reloads.
                int checkedRadioButtonId = mainRadio.getCheckedRadioButtonId();
                switch (checkedRadioButtonId) {
                    case R.id.rb_data_list:
                        if (sugarDateListFragment != null) {
                            sugarDateListFragment.getSugarData();
                        }

                        break;
                    case R.id.rb_bloodglucose_tendency:
                        if (sdf != null) {
                            sdf.getSugarData();
                        }
                        break;
                    case R.id.rb_bloodglucose_statistics:
                        if (sbsf != null) {
                            sbsf.getSugarData();
                        }
                        break;
                    case R.id.rb_bloodglucose_qualitycontrol:
                        if (sugarControlFragment != null) {
                            sugarControlFragment.getSugarData();
                        }
                        break;

                }
            }
        });

        // Resets the stored flag every time the view is built, so a value from an earlier screen
        // does not carry over.
        SharedPreferencesUtils.saveString(getActivity(), "ischeck", "0");
    }

    /**
     * Lets other code post to this handler; any message code other than the two add results
     * switches the screen to the data list tab.
     */
    public Handler getHandler() {
        return handler;
    }

    /**
     * Created without a Looper argument, so it runs messages on the thread that constructs the
     * fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // requestSuccess and requestErr are the results of an add request. Any other code
            // switches back to the data list tab. The guard drops the result if the fragment has
            // no context or the add dialog was never built.
            if (msg.what == MyConstant.requestSuccess || msg.what == MyConstant.requestErr) {
                if (getContext() == null || add_progressBar == null || addDialog == null) {
                    return;
                }
                add_progressBar.setVisibility(View.GONE);
                addDialog.dismiss();

                String resultInfo = (msg.what == MyConstant.requestErr) ? "失败" : "成功";
                Toast.makeText(getContext(), resultInfo, Toast.LENGTH_SHORT).show();

                // Reloads the list after either result so that a newly added reading appears.
                if (sugarDateListFragment != null) {
                    sugarDateListFragment.getSugarData();
                }
            } else {
                // check() does not fire the listener when this tab is already checked, so
                // replaceFragment below shows the list anyway; when the list child does not exist
                // yet, check() creates it through onCheckedChanged.
                mainRadio.check(R.id.rb_data_list);
                if (sugarDateListFragment != null) {
                    replaceFragment(sugarDateListFragment);
                }
            }
        }
    };

    //设置点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Hands an empty string to the data list child.
            case R.id.btn_state:
                if (onBackInterface != null) {
                    onBackInterface.onBackData("");
                }
                break;
            // The threshold panel opens only after the data list child exists; the fetch starts
            // first, and the fields fill in when its response arrives.
            case R.id.btn_yujing:
                if (onBackInterface != null) {
                    getYuJingInFoData();
                    feishezhiyujing.setVisibility(View.GONE);
                    shezhiyujing.setVisibility(View.VISIBLE);

                }
                break;
            // Unlike the other panel buttons, saving does not depend on the data list child.
            case R.id.save_btn:   //保存数据
                settingYuJingInFoData();

                break;
            case R.id.yuing_fanhui:
                if (onBackInterface != null) {
                    // Also hides a progress dialog left by a threshold request that is still
                    // pending.
                    dismissDialog();
                    feishezhiyujing.setVisibility(View.VISIBLE);
                    shezhiyujing.setVisibility(View.GONE);
                }
                break;
            case R.id.btn_add:
                // Marks the dialog as opened from this fragment, so its save button posts the
                // reading directly.
                addTYpe = 0;
                showAddXueTangDialog();

                break;

        }
    }

    //初始化数据
    public void initData() {
        // patientBean is set before the view is created, because initView calls this method. A
        // fragment the system recreated never got it, so it takes the patient the host screen was
        // opened with.
        if (patientBean == null) {
            // Casts the serialized "patient_key" extra; patient_id is then rebuilt from that
            // bean's uid.
            patientBean = (PatientBeanList.PatientBean) getActivity().getIntent().getSerializableExtra("patient_key");
            patient_id = "" + patientBean.uid;
        }
        // Concatenating with "" turns every field into a string, including a null one, which
        // becomes "null".
        bundle = new Bundle();
        // The children read these keys from their arguments; the four warning values are copies
        // taken at this moment.
        bundle.putString("uid", patientBean.uid + "");
        bundle.putString("uhid", patientBean.uhid + "");
        //预警信息
        bundle.putString("yjcqsmall", patientBean.yjcqsmall + "");
        bundle.putString("yjcqbig", patientBean.yjcqbig + "");
        bundle.putString("yjchsmall", patientBean.yjchsmall + "");
        bundle.putString("yjchbig", patientBean.yjchbig + "");
    }

    //获取预警信息
    private void getYuJingInFoData() {
        // The progress dialog is dismissed in both onSuccess and onError.
        showDialog();
        String url = ReqUrl.patientNumberApi_getPatientWarning + "?uid=" + patient_id;
        ConnectionUtils.getInstance().sendGetRequest(url, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                dismissDialog();
                try {
                    LogUtil.d("result----------" + result);
                    //最外层的json转换
                    JSONObject rootJo = new JSONObject(result);
                    String jsonresult = rootJo.getString("result");
                    //状态值
                    JSONObject status = new JSONObject(jsonresult);
                    String statusCode = status.getString("status");
                    JSONObject jsonObject = new JSONObject(statusCode);
                    if (1 == jsonObject.getInt("code")) {
                        // Parses jsonresult again to reach its "data" string.
                        JSONObject jsonObject1 = new JSONObject(new JSONObject(jsonresult).getString("data"));
                        pre_meal_less.setText(jsonObject1.getString("yjcqbig"));
                        pre_meal_more.setText(jsonObject1.getString("yjcqsmall"));
                        after_dinner_less.setText(jsonObject1.getString("yjchbig"));
                        lasttime_after_more.setText(jsonObject1.getString("yjchsmall"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dismissDialog();
                ToastUtil.showToast("获取失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    //设置预警信息
    private void settingYuJingInFoData() {
        // Each field's current text goes into the query string exactly as typed, with the
        // logged-in id BaseApplication.dmid as setdoctid.
        showDialog();
        String aftermoreText = pre_meal_less.getText().toString();
        String aftermmoreText = pre_meal_more.getText().toString();
        String afterlessText = after_dinner_less.getText().toString();
        String lastLessText = lasttime_after_more.getText().toString();
        String url = ReqUrl.patientNumberApi_setPatientWarning + "?uid=" + patient_id
                + "&yjcqsmall=" + aftermmoreText + "&yjcqbig=" + aftermoreText + "&yjchsmall=" + lastLessText + "&yjchbig=" + afterlessText
                + "&setdoctid=" + BaseApplication.dmid;
        ConnectionUtils.getInstance().sendGetRequest(url, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                dismissDialog();
                try {
                    LogUtil.d("result----------" + result);
                    //最外层的json转换
                    JSONObject rootJo = new JSONObject(result);
                    String jsonresult = rootJo.getString("result");
                    //状态值
                    JSONObject status = new JSONObject(jsonresult);
                    String statusCode = status.getString("status");
                    JSONObject jsonObject = new JSONObject(statusCode);

                    // Code 1 shows a success toast and any other code a failure toast; the reply
                    // is parsed the same way as in getYuJingInFoData.
                    if (1 == jsonObject.getInt("code")) {
                        Toast.makeText(getActivity(), "设置成功", Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(getActivity(), "设置失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A reply that cannot be parsed is only logged, so no toast appears.
                    Log.e("错误信息", e.toString());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dismissDialog();
                ToastUtil.showToast("设置失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void showDialog() {
        // Creates one ProgressDialogView lazily and reuses it for every later request.
        if (progressDialogView != null) {
            progressDialogView.showDialog();
        } else {
            progressDialogView = new ProgressDialogView(getActivity());
            progressDialogView.showDialog();
        }
    }

    private void dismissDialog() {
        // Does nothing when no progress dialog has been created yet.
        if (progressDialogView != null) {
            progressDialogView.dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field and reused across onCreateView calls. On reuse it
        // is detached from its old parent first, because Android refuses to add a view that still
        // has a parent.
        if (view == null) {
            initView();
        } else {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        return view;
    }

    private void initView() {
        // Inflated with no parent, so the root's layout parameters come from the container it is
        // returned to.
        view = View.inflate(getContext(), R.layout.sugardata_main_new, null);
        mainRadio = (RadioGroup) view.findViewById(R.id.main_radio);
        btn_state = (AppCompatButton) view.findViewById(R.id.btn_state);
        btn_add = (AppCompatButton) view.findViewById(R.id.btn_add);
        btn_yujing = (AppCompatButton) view.findViewById(R.id.btn_yujing);
        sjlb_szxs = (LinearLayout) view.findViewById(R.id.sjlb_szxs);
        feishezhiyujing = (LinearLayout) view.findViewById(R.id.feishezhiyujing);
        shezhiyujing = (LinearLayout) view.findViewById(R.id.shezhiyujing);
        yuing_fanhui = (TextView) view.findViewById(R.id.yuing_fanhui);
        save_btn = (TextView) view.findViewById(R.id.save_btn);
        pre_meal_less = (EditText) view.findViewById(R.id.pre_meal_less);
        pre_meal_more = (EditText) view.findViewById(R.id.pre_meal_more);
        after_dinner_less = (EditText) view.findViewById(R.id.after_dinner_less);
        lasttime_after_more = (EditText) view.findViewById(R.id.lasttime_after_more);
        checkbox = (CheckBox) view.findViewById(R.id.checkbox);
        // Listeners are attached before initData, so the "ischeck" reset in initListening runs on
        // every view build.
        initListening();
        initData();

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // INVISIBLE rather than GONE keeps the list-only controls' space, so the layout does not
        // shift between tabs.
        if (checkedId == R.id.rb_data_list) {
            sjlb_szxs.setVisibility(View.VISIBLE);
        } else {
            sjlb_szxs.setVisibility(View.INVISIBLE);
        }
        switch (checkedId) {
            case R.id.rb_data_list:
                // Each child is created once, on its first selection, and cached; later selections
                // reuse that instance with the Bundle it was given at creation.
                if (sugarDateListFragment == null) {
                    sugarDateListFragment = new DataListFragment();
                    // Links both ways: the child calls back into this fragment, and this
                    // fragment's buttons call into the child.
                    sugarDateListFragment.setOnBackInterfaceDlf(this);
                    onBackInterface = sugarDateListFragment;
                    sugarDateListFragment.setArguments(bundle);
                }
                replaceFragment(sugarDateListFragment);
                break;
            case R.id.rb_bloodglucose_tendency:
                if (sdf == null) {
                    sdf = new SugarDynamicsFragment();
                    sdf.setArguments(bundle);
                }
                replaceFragment(sdf);
                break;
            case R.id.rb_bloodglucose_statistics:
                if (sbsf == null) {
                    sbsf = new SugarBloodStatisticsFragment();
                    sbsf.setArguments(bundle);
                }
                replaceFragment(sbsf);
                break;
            case R.id.rb_bloodglucose_qualitycontrol:
                if (sugarControlFragment == null) {
                    sugarControlFragment = new SugarControlFragment();
                    // This child gets the bean itself rather than the shared Bundle.
                    sugarControlFragment.setPatientBean(patientBean);
                }
                replaceFragment(sugarControlFragment);
                break;
        }
    }

    private void replaceFragment(Fragment fragment) {
        // Uses the child fragment manager, so the children live inside this fragment's
        // data_fragment container. The commit runs asynchronously and must happen before the host
        // saves its state, or commit() throws.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.data_fragment, fragment);
        transaction.commit();
    }

    //显示添加血糖的对话框
    private void showAddXueTangDialog() {
        // Without a patient no dialog is built, so addDialog, picker and add_progressBar keep
        // their previous values.
        if (patientBean == null) {
            ToastUtil.showToast("请选中患者");
            return;
        }
        // A new dialog is built on every call, replacing addDialog, picker and add_progressBar.
        addDialog = new AlertDialog.Builder(getContext()).create();
        View addView = View.inflate(getContext(), R.layout.patient_xuetang_add, null);
        picker = addView.findViewById(R.id.picker);
        MyDialogTimePicker timePicker = addView.findViewById(R.id.timePicker);
        TextView tvDate = addView.findViewById(R.id.tv_date);
        Button save_btn = addView.findViewById(R.id.save_btn);
        Button cancel_btn = addView.findViewById(R.id.cancel_btn);
        add_progressBar = addView.findViewById(R.id.add_progressBar);
        //获取当前日期
        initDateTime();
        updateDateDisplay(tvDate);
        tvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(tvDate);
            }
        });
        String patientInfo;
        String sex;
        String sexColor;
        // Sex "2" gives the female symbol in pink; any other value gives the male symbol in blue.
        if (patientBean.sex.equals("2")) {
            sex = "♀";
            sexColor = "#F14794";
        } else {
            sex = "♂";
            sexColor = "#467AB8";
        }
        // Html markup colours only the sex symbol and age; for example, sex "2" wraps "♀" plus the
        // age text in a font tag with color '#F14794'.
        patientInfo = patientBean.bednumber + "床  " + patientBean.name + "  <font color='" + sexColor + "'>" + sex + StringUtils.getString(patientBean.age) +
                "</font>  " + StringUtils.getString(patientBean.inhosnumber);

        TextView tv_bed_num = addView.findViewById(R.id.tv_bed_num);
        tv_bed_num.setText(Html.fromHtml(patientInfo));

        final EditText et_blood_sugar = addView.findViewById(R.id.et_blood_sugar);
        //默认时间段
        List<String> subtypesString = new ArrayList<>();
        //默认时间点
        subtype_bluetooth = NativeMethodUtils.getSubType(DateTimeUtils.getHour(), DateTimeUtils.getMinute());

        //默认的时间段index
        int select = 0;
        // With no subtype list the picker gets an empty list and default row 0.
        if (BaseApplication.subTypeList != null) {
            for (SubTypeBean st : BaseApplication.subTypeList) {
                subtypesString.add(st.getTitle());
            }
            //计算默认血糖值时间点
            for (SubTypeBean st : BaseApplication.subTypeList) {
                if (st.subtype != subtype_bluetooth) {
                    select++;

                } else {
                    break;
                }

            }

        }

        picker.setData(subtypesString);
        picker.setDefault(select);
        // 备注
        final Spinner et_description = addView.findViewById(R.id.et_description);
        et_description.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                descriptionType = NativeMethodUtils.getStateSelect(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        String[] strings = getResources().getStringArray(R.array.description);
        SpinnerAdapterMe myAdapter = new SpinnerAdapterMe(getContext(), strings);
        et_description.setAdapter(myAdapter);

        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                {

                    // Kept in the trim field, not a local variable, so onBackData's "saveData" can
                    // post it later.
                    trim = et_blood_sugar.getText().toString().trim();

                    // Empty or non-numeric text fails the parse and is checked as 0.
                    float sugarValue = 0;

                    try {
                        sugarValue = Float.parseFloat(trim);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    if (NativeMethodUtils.isAddSugar(sugarValue, descriptionType)) {
                        Toast.makeText(getContext(), UIUtils.getString(R.string.InvalidGlucoseValue), Toast.LENGTH_SHORT).show();
                        // Clears the field and keeps the dialog open, so the user can type again.
                        et_blood_sugar.setText("");
                        return;
                    }


                    //获取时间
                    String timetest = String.format(
                            tvDate.getText().toString() + " %02d:%02d:%02d", timePicker.getCurrentHour(), timePicker.getCurrentMinute(), DateTimeUtils.getSecond(System.currentTimeMillis()));
                    testtime = MyTime.getTimeByStr2(timetest);
                    // Posts nothing here; the reading is saved only if the child later calls
                    // onBackData with "saveData", which reuses the trim and testtime stored above.
                    if (addTYpe == 1) {
                        onBackInterface.onBackData("delete");

                    } else {
                        // The subtype is the one at the picker's selected index in
                        // BaseApplication.subTypeList, and valuetype 0 marks a value entered by
                        // hand in this dialog.
                        addXT(addDialog, trim, testtime, BaseApplication.subTypeList.get(picker.getSelected()).getSubtype(), 0);
                    }
                }
            }
        });


        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without sending anything.
                addDialog.dismiss();
            }
        });

        addDialog.setView(addView);
        addDialog.show();
        // Set after show() so the width from dimension x750 applies to the window that is showing;
        // the height wraps its content.
        addDialog.getWindow().setLayout((int) getResources().getDimension(R.dimen.x750), ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    private void initDateTime() {
        // Calendar.MONTH is zero-based, which is why every display of mMonth adds one.
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR); //获取当前年份
        mMonth = c.get(Calendar.MONTH);//获取当前月份
        mDay = c.get(Calendar.DAY_OF_MONTH);//获取当前月份的日期号码
    }

    private void updateDateDisplay(TextView tvDate) {
        String dateStr = "";
        dateStr = dateStr + mYear + "-";
        // Pads month and day to two digits; mMonth 2 and mDay 7 give "-03-07" after the year.
        if ((mMonth + 1) < 10) {
            dateStr = dateStr + "0" + (mMonth + 1) + "-";
        } else {
            dateStr = dateStr + String.valueOf(mMonth + 1) + "-";
        }
        if (mDay < 10) {
            dateStr = dateStr + "0" + mDay;
        } else {
            dateStr = dateStr + mDay;
        }
        tvDate.setText(dateStr);
        // Stored so addXT sends the same text as testday.
        mDate = dateStr;
    }

    private void showDatePicker(TextView tvDate) {
        if (getContext() == null) {
            return;
        }
        final AlertDialog mDialog = new AlertDialog.Builder(getContext()).create();
        View view = View.inflate(getContext(), R.layout.dialog_date_picker, null);
        final MyDatePicker mDatePicker = view.findViewById(R.id.datepicker);
        final TextView tv_title = view.findViewById(R.id.tv_title);
        String year = UIUtils.getString(R.string.year);
        String month = UIUtils.getString(R.string.month);
        String day = UIUtils.getString(R.string.day);
        // The title shows a one-based month built from the current fields.
        tv_title.setText(mYear + year + (mMonth + 1) + month + mDay + day);
        mDatePicker.setCurDate(mYear, mMonth, mDay);
        mDatePicker.setOnSelectingListener(new MyDatePicker.OnSelectingListener() {

            @Override
            public void selected(boolean selected) {
                // MyDatePicker's month is treated as one-based: the title shows it unchanged, and
                // the save button subtracts one to return to Calendar's zero-based month.
                int tv_yearStr = mDatePicker.getYear();
                int tv_monthStr = mDatePicker.getMonth();
                int tv_dayStr = mDatePicker.getDayOfMonth();
                String info = UIUtils.getString(R.string.year);
                String month2 = UIUtils.getString(R.string.month);
                String day2 = UIUtils.getString(R.string.day);
                String msgInfo = tv_yearStr + info + tv_monthStr + month2 + tv_dayStr + day2;
                // Only the title follows the wheel; mYear, mMonth and mDay change only when save
                // is pressed.
                tv_title.setText(msgInfo);
            }
        });
        Button save_btn = view.findViewById(R.id.save_btn);
        Button cancel_btn = view.findViewById(R.id.cancel_btn);
        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDatePicker != null) {
                    mYear = mDatePicker.getYear();
                    mMonth = mDatePicker.getMonth() - 1;
                    mDay = mDatePicker.getDayOfMonth();
                    updateDateDisplay(tvDate);
                }

                mDialog.dismiss();
            }
        });
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling leaves the date fields and the date text unchanged.
                mDialog.dismiss();
            }
        });

        view.setBackgroundColor(Color.WHITE);
        // Zero spacing and the white background make the picker layout fill the dialog.
        mDialog.setView(view, 0, 0, 0, 0);
        mDialog.show();
    }

    //添加血糖
    private void addXT(AlertDialog addDialog, String trim, long testtime, int subtype, int valuetype) {
        if (patientBean == null) {
            ToastUtil.showToast("请选中患者");
            return;
        }
        String valueText = "";
        // A blank value becomes "0", so valueText is never empty and the isEmpty branch is never
        // taken.
        if (trim.trim().equals("")) {
            valueText = "0";
        } else {
            valueText = trim.trim();
        }
        float valueOf = Float.parseFloat(valueText);
        if (TextUtils.isEmpty(valueText)) {
            Toast.makeText(getContext(), UIUtils.getString(R.string.InputGlucoseValuePlease), Toast.LENGTH_SHORT).show();
        } else {
            //判断血糖值是否合理
            if (NativeMethodUtils.isAddSugar(valueOf, descriptionType)) {
                Toast.makeText(getContext(), UIUtils.getString(R.string.InvalidGlucoseValue), Toast.LENGTH_SHORT).show();
                return;
            }

        }
        if (addDialog != null) {
            // The dialog closes before the request is sent; the handler dismisses addDialog again
            // when the result arrives.
            addDialog.dismiss();
        }

        add_progressBar.setVisibility(View.VISIBLE);

        // The constructor takes the patient's own subtype and the raw text; the lines below
        // overwrite subtype and testtime with the values chosen in the dialog.
        BloodSugarBean bloodSugarBean = new BloodSugarBean(patientBean.uid + "", patientBean.bednumber, patientBean.name, patientBean.doctname, patientBean.inhosnumber, patientBean.patientHISId, patientBean.wandaihao, patientBean.subtype, trim, testtime, patientBean.dmstatus);
        bloodSugarBean.uhid = patientBean.uhid;
        bloodSugarBean.subtype = subtype;
        bloodSugarBean.testtime = testtime;
        // The role name, department, hospital and user id come from BaseApplication and describe
        // the logged-in user.
        bloodSugarBean.addName = BaseApplication.rolename;
        bloodSugarBean.addtime = MyTime.getTime();
        bloodSugarBean.testday = mDate;
        bloodSugarBean.valuetype = valuetype;
        bloodSugarBean.ksid = BaseApplication.deptId;
        bloodSugarBean.hospitalid = BaseApplication.hospitalid;
        bloodSugarBean.eatmarkcommit = 0;
        bloodSugarBean.doctid = BaseApplication.useid;
        bloodSugarBean.addsf = 2;
        //性别
        bloodSugarBean.sex = patientBean.sex;
        //年龄
        bloodSugarBean.age = patientBean.age;

        // Rounds to one decimal in the default locale, so 5.66 becomes "5.7", while the raw text
        // passed to the constructor stays as typed.
        bloodSugarBean.bloodSugarValue = String.format("%.1f", Float.valueOf(valueOf));
        bloodSugarBean.yytime = 0L;
        bloodSugarBean.description = descriptionType;
        // Only valuetype 1 looks up device 1 and copies its serial number; when no device is found
        // the serial number stays unset.
        if (valuetype == 1) {
            BlueDeviceBean blueDeviceBean = NativeMethodUtils.findBlueDevice(1);

            if (blueDeviceBean != null) {
                bloodSugarBean.serialNumber = StringUtils.getString(blueDeviceBean.serial_number);
            }
        }

        BloodSugarBeanIntl bloodSugarBeanIntl = new BloodSugarBeanIntl(bloodSugarBean);
        // The result comes back through handler as MyConstant.requestSuccess or requestErr.
        NativeMethodUtils.addXt(handler, bloodSugarBeanIntl);

    }

    @Override
    public Object onBackData(Object s) {
        // "addSugar" opens the dialog in mode 1. "saveData" posts using the stored trim and
        // testtime and the picker's current row. Any exception, such as no picker having been
        // built yet, is printed and passed to LocalUtils.write. Other values are ignored, and null
        // is always returned.
        if (s instanceof String && s.equals("addSugar")) {
            addTYpe = 1;
            showAddXueTangDialog();
        } else if (s instanceof String && s.equals("saveData")) {
            try {

                addXT(addDialog, trim, testtime, BaseApplication.subTypeList.get(picker.getSelected()).getSubtype(), 0);
            } catch (Exception e) {
                e.printStackTrace();
                LocalUtils.write(e);
            }
        }
        return null;
    }
}
