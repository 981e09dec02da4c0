/*
 * Screen for entering one patient's vital signs together: blood pressure with arm and heart rate,
 * temperature, blood oxygen with pulse rate, and respiration. The save button checks every field,
 * then submits the four readings one after another. Each request reports back through the handler
 * to complete(), which records a failure in msg and starts the next submission. After the last
 * one, every failed item gets its own resubmit button, which sends just that item. The shared
 * fields TYPE, msg and controlDirection link each request to its completion, and a visible
 * progress bar means a request is still running.
 */
package com.selrovia.hospital.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selrovia.hospital.R;
import com.selrovia.hospital.adapter.SpinnerAdapterMe;
import com.selrovia.hospital.bean.BloodOxygenBean;
import com.selrovia.hospital.bean.PatientBeanList;
import com.selrovia.hospital.bean.SubTypeBean;
import com.selrovia.hospital.bean.TemperatureBean;
import com.selrovia.hospital.constant.MyConstant;
import com.selrovia.hospital.model.OneBloodPressEntity;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.myinterface.OnBackInterface;
import com.selrovia.hospital.picker.ScrollerNumberPicker;
import com.selrovia.hospital.util.DateTimeUtils;
import com.selrovia.hospital.util.DialogUtils;
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.NativeMethodUtils;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.ToastShow;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class TiZhengPiLiangLURuActivity extends BaseActivity implements View.OnClickListener {


    @ViewInject(R.id.rl_back)
    private RelativeLayout rl_back;
    @ViewInject(R.id.btn_right)
    private Button btn_right;

    @ViewInject(R.id.tv_bed_num)
    private TextView tv_bed_num;
    @ViewInject(R.id.tv_title_name)
    private TextView tv_title;


    /**
     * EditText
     */
    @ViewInject(R.id.et_xueya_gaoya)
    EditText et_xueya_gaoya;
    @ViewInject(R.id.et_xueya_diya)
    EditText et_xueya_diya;
    @ViewInject(R.id.et_xueya_xinlv)
    EditText et_xueya_xinlv;

    @ViewInject(R.id.et_tiwen)
    EditText et_tiwen;

    @ViewInject(R.id.et_xueyang)
    EditText et_xueyang;
    @ViewInject(R.id.et_mailv)
    EditText et_mailv;

    @ViewInject(R.id.et_huxi)
    EditText et_huxi;


    @ViewInject(R.id.tv_date)
    private TextView tv_date;

    @ViewInject(R.id.jcsj)
    private LinearLayout jcsj;

    private PatientBeanList.PatientBean patientBean;
    /**
     * 血糖
     */
    @ViewInject(R.id.et_description)
    private Spinner xt_description;
    @ViewInject(R.id.picker)
    private ScrollerNumberPicker xt_sjd;
    @ViewInject(R.id.et_blood_sugar)
    private EditText et_blood_sugar;

    /**
     * 体温的控件
     */
    @ViewInject(R.id.et_spiner)
    private Spinner et_spiner_tiwen;

    @ViewInject(R.id.rg_arm)
    RadioGroup rg_arm;

    @ViewInject(R.id.tijiao_xueya)
    TextView tijiao_xueya;

    @ViewInject(R.id.tijiao_tiwen)
    TextView tijiao_tiwen;

    @ViewInject(R.id.tijiao_xueyang)
    TextView tijiao_xueyang;

    @ViewInject(R.id.tijiao_huxi)
    TextView tijiao_huxi;


    /**
     * Filled in when the time row is tapped and appended to the picker's minute-level result,
     * because that picker has no seconds.
     */
    private int second = 0;//时间选择器没有秒，取当前秒数
    private int subtype_bluetooth = 0; //亚段
    private int descriptionType = 0;//描述
    /**
     * Arm chosen for blood pressure: -1 until a radio button is checked, then 0 for left and 1 for
     * right; both save paths refuse to submit while it is -1.
     */
    private int lrarm = -1;
    /**
     * Temperature type code sent with the reading; it starts as "2", the same code initTiWen
     * assigns to the spinner's first position.
     */
    private String testType = "2";
    /**
     * Measurement time as text, defaulting to now; all four submissions derive their timestamps
     * from it.
     */
    private String timeNYRSFM;

    /**
     * Which reading the pending request is for (1 blood pressure, 2 temperature, 3 blood oxygen, 4
     * respiration); complete() reads it to credit the result and pick the next step.
     */
    private int TYPE = 1;
    /**
     * Running list of failed readings such as "血压;"; complete() appends on failure and strips the
     * name on success, and the retry buttons follow its contents.
     */
    private String msg = "";
    /**
     * 标志：0：为单个录入方法   1：为数据保存方法
     */
    private int controlDirection = 1;




    /**
     * Its visibility is used as the busy flag: every save path refuses to start while it is
     * visible, and it is hidden only after a failed check or once complete() finishes.
     */
    @ViewInject(R.id.progressBar)
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_piliangluru);
        x.view().inject(this);
        // Everything after this depends on the views injected on the line above.
        initMView();


    }


    private void initMView() {
        tv_title.setText("快速录入");

        // Default measurement time is the moment the screen opens.
        timeNYRSFM = MyTime.getDateTime();
        tv_date.setText(timeNYRSFM);
        Intent intent = getIntent();
        // Without a "patient" extra the method returns here, so no click listeners are attached
        // and patientBean stays null.
        if (intent == null || !intent.hasExtra("patient")) {
            return;
        }
        //床号、姓名、年龄、就诊卡号
        patientBean = (PatientBeanList.PatientBean) getIntent().getSerializableExtra("patient");
        String color;
        String sex = "";
        // Sex code "2" gets a pink ♀ and any other value a blue ♂. For bed 12 the line reads "12床
        // name  ♀age  number", with only the sex symbol and age coloured.
        if (patientBean.sex.equals("2")) {
            color = "#F14794";
            sex = "♀";
        } else {
            color = "#467AB8";
            sex = "♂";
        }
        String str = patientBean.bednumber + "床" + "  " + patientBean.name
                + "  " + "<font color='" + color + "'>" + sex + StringUtils.getString(patientBean.age)
                + "</font>" + "  " + StringUtils.getString(patientBean.inhosnumber);
        // The header string carries a font tag, so it is rendered through Html.fromHtml instead of
        // being set as plain text.
        tv_bed_num.setText(Html.fromHtml(str));
        rl_back.setOnClickListener(this);
        btn_right.setOnClickListener(this);
        jcsj.setOnClickListener(this);
        tijiao_xueya.setOnClickListener(this);
        tijiao_tiwen.setOnClickListener(this);
        tijiao_xueyang.setOnClickListener(this);
        tijiao_huxi.setOnClickListener(this);
        // Only the blood pressure and temperature inputs need listeners; the other readings are
        // read straight from their text fields when submitted.
        initxueya();

        initTiWen();

    }




    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen at once and returns true so the default back handling does not
        // also run.
        if (keyCode == event.KEYCODE_BACK) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.btn_right:
                saveData();
                break;
            case R.id.jcsj:
                // The second is captured when the dialog opens; if the picker returns "2024-01-05
                // 08:30" and second is 7, the time becomes "2024-01-05 08:30:07".
                second = DateTimeUtils.getSecond();
                DialogUtils.showDatePickerNYRSF(this, new OnBackInterface() {
                    @Override
                    public Object onBackData(Object obj) {
                        timeNYRSFM = (String) obj + ":" + String.format("%02d", second);
                        tv_date.setText(timeNYRSFM);
                        return null;
                    }
                });
                break;
            case R.id.tijiao_xueya:
                // Each resubmit button sends only its own reading, in single mode, and shows the
                // progress bar first so another tap during the request only gets the "please wait"
                // toast.
                if (progressBar.getVisibility() == View.VISIBLE) {
                    ToastShow.toastShow(TiZhengPiLiangLURuActivity.this, "正在保存,请稍后");
                } else {
                    controlDirection = 0;
                    progressBar.setVisibility(View.VISIBLE);
                    addXy(et_xueya_gaoya.getText().toString(),et_xueya_diya.getText().toString(),
                            et_xueya_xinlv.getText().toString(),lrarm,0, MyTime.getTimeByStr2(timeNYRSFM));

                }

                break;
            case R.id.tijiao_tiwen:
                if (progressBar.getVisibility() == View.VISIBLE) {
                    ToastShow.toastShow(TiZhengPiLiangLURuActivity.this, "正在保存,请稍后");
                } else {
                    controlDirection = 0;
                    progressBar.setVisibility(View.VISIBLE);
                    // The text time is converted to a long timestamp, and its date part becomes
                    // the test day.
                    addTw(et_tiwen.getText().toString(), testType, MyTime.getTimeByStr2(timeNYRSFM),MyTime.getDate(MyTime.getTimeByStr2(timeNYRSFM)),"0", patientBean);

                }
                break;
            case R.id.tijiao_xueyang:
                if (progressBar.getVisibility() == View.VISIBLE) {
                    ToastShow.toastShow(TiZhengPiLiangLURuActivity.this, "正在保存,请稍后");
                } else {
                    controlDirection = 0;
                    progressBar.setVisibility(View.VISIBLE);
                    addXueYang(et_xueyang.getText().toString(), et_mailv.getText().toString(), MyTime.getTimeByStr2(timeNYRSFM),MyTime.getDate(MyTime.getTimeByStr2(timeNYRSFM)),"0", patientBean);

                }
                break;
            case R.id.tijiao_huxi:
                if (progressBar.getVisibility() == View.VISIBLE) {
                    ToastShow.toastShow(TiZhengPiLiangLURuActivity.this, "正在保存,请稍后");
                } else {
                    controlDirection = 0;
                    progressBar.setVisibility(View.VISIBLE);
                    // Respiration is the one reading sent with the time text itself rather than a
                    // converted timestamp.
                    addHuXi(et_huxi.getText().toString(),timeNYRSFM);

                }
                break;

        }
    }

    /**
     * 血糖的任何控件的初始化
     */
    private void initXueTang() {
        xt_description.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                descriptionType = NativeMethodUtils.getStateSelect(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        String[] items = getResources().getStringArray(R.array.description);
        SpinnerAdapterMe ArrayAdapter = new SpinnerAdapterMe(this, items);
        xt_description.setAdapter(ArrayAdapter);

        xt_sjd.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                subtype_bluetooth = BaseApplication.subTypeList.get(id).getSubtype();

            }

            @Override
            public void selecting(int id, String text) {
            }
        });

        List<String> dataTime = new ArrayList<String>();
        int autoSubtype = NativeMethodUtils.getSubType(DateTimeUtils.getHour(), DateTimeUtils.getMinute());
        int autoSubtypePosition = 0;
        if (BaseApplication.subTypeList != null) {
            for (SubTypeBean data : BaseApplication.subTypeList) {
                dataTime.add(data.getTitle());
            }
            for (SubTypeBean data : BaseApplication.subTypeList) {
                if (data.subtype == autoSubtype) {
                    break;
                } else {
                    autoSubtypePosition++;
                }
            }
        }

        xt_sjd.setData(dataTime);
        xt_sjd.setDefault(autoSubtypePosition);

    }

    /**
     * 血压
     */
    private void initxueya() {
        // Maps the checked radio button to lrarm; any other id leaves the previous value.
        rg_arm.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_left) {
                    lrarm = 0;
                } else if (checkedId == R.id.rb_right) {
                    lrarm = 1;
                }
            }
        });

    }

    /**
     * 体温的下拉框
     */
    private void initTiWen() {
        et_spiner_tiwen.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first two positions are swapped and the rest are offset by one: position 0
                // gives "2", 1 gives "1", and 2 gives "3".
                if (position == 0) {
                    testType = "2";
                } else if (position == 1) {
                    testType = "1";
                } else {
                    testType = "" + (position + 1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Options come from the xuanxiang string array, so its order must match the
        // position-to-code mapping above.
        String[] items = getResources().getStringArray(R.array.xuanxiang);
        SpinnerAdapterMe ArrayAdapter = new SpinnerAdapterMe(TiZhengPiLiangLURuActivity.this, items);
        et_spiner_tiwen.setAdapter(ArrayAdapter);
    }




    /**
     * 保存所有录入的数据
     */
    private void saveData() {
        // A visible resubmit button means an earlier batch left a failure, so a new batch is
        // refused until that item has been resubmitted.
        if (tijiao_xueya.getVisibility() == View.VISIBLE || tijiao_tiwen.getVisibility() == View.VISIBLE || tijiao_xueyang.getVisibility() == View.VISIBLE || tijiao_huxi.getVisibility() == View.VISIBLE) {
            ToastShow.toastShow(TiZhengPiLiangLURuActivity.this, "请先点击“重新保存”");
            return;
        }
        if (progressBar.getVisibility() == View.VISIBLE) {
            ToastShow.toastShow(TiZhengPiLiangLURuActivity.this, "正在保存,请稍后");
            return;
        } else {
            // Every field is checked before anything is sent, so a batch never starts with a
            // reading that its own add method would reject partway through.
            if (lrarm == -1) {
                ToastShow.toastShow(TiZhengPiLiangLURuActivity.this, "请选择血压监测手臂");
                return;
            }
            if (inspectTextIsEmpty(et_xueya_gaoya)){
                ToastShow.toastShow(TiZhengPiLiangLURuActivity.this, "请完整填写血压");
                return;
            }
            if (inspectTextIsEmpty(et_xueya_diya)){
                ToastShow.toastShow(TiZhengPiLiangLURuActivity.this, "请完整填写血压");
                return;
            }
            if (inspectTextIsEmpty(et_xueya_xinlv)){
                ToastShow.toastShow(TiZhengPiLiangLURuActivity.this, "请完整填写血压");
                return;
            }
            if (inspectTextIsEmpty(et_tiwen)) {
                ToastShow.toastShow(TiZhengPiLiangLURuActivity.this, "请完整填写体温");
                return;
            }
            if (inspectTextIsEmpty(et_xueyang)){
                ToastShow.toastShow(TiZhengPiLiangLURuActivity.this, "请完整填写血氧");
                return;
            }
            if (inspectTextIsEmpty(et_mailv)){
                ToastShow.toastShow(TiZhengPiLiangLURuActivity.this, "请完整填写血氧");

                return;
            }
            if (inspectTextIsEmpty(et_huxi)) {
                ToastShow.toastShow(TiZhengPiLiangLURuActivity.this, "请完整填写呼吸");
                return;
            }
            progressBar.setVisibility(View.VISIBLE);
            // Clearing msg starts a fresh failure list; complete() adds to it as each reading
            // reports back.
            msg = "";
            /**
             * 标志：0：为单个录入方法   1：为数据保存方法
             */
            controlDirection=1;
            // 先提交血压，其余各项在 complete() 中依次提交
            addXy(et_xueya_gaoya.getText().toString(),et_xueya_diya.getText().toString(),
                    et_xueya_xinlv.getText().toString(),lrarm,0, MyTime.getTimeByStr2(timeNYRSFM));
        }
    }


    private boolean inspectTextIsEmpty(EditText mEditText){
        // Only an exactly empty string counts as missing; a field holding spaces passes.
        if (mEditText.getText().toString().equals("")){
            return true;
        }
        return false;
    }





    // requestSuccess：保存成功   requestErr：保存失败
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MyConstant.requestErr:
                    complete(MyConstant.requestErr);
                    break;

                case MyConstant.requestSuccess:
                    complete(MyConstant.requestSuccess);
                    break;
            }
        }
    };

    /**
     * 添加血压
     */
    private void addXy(String sbpblood, String dbpblood, String pulse, int lrarm, int valuetype, long curtime) {
        // These checks read the input fields directly, not the string arguments; on failure they
        // hide the progress bar so the screen stops showing busy.
        if (lrarm == -1) {
            ToastShow.toastShow(TiZhengPiLiangLURuActivity.this, "请选择血压监测手臂");
            progressBar.setVisibility(View.GONE);
            return;
        }
        if (inspectTextIsEmpty(et_xueya_gaoya)){
            ToastShow.toastShow(TiZhengPiLiangLURuActivity.this, "请完整填写血压");
            progressBar.setVisibility(View.GONE);
            return;
        }
        if (inspectTextIsEmpty(et_xueya_diya)){
            ToastShow.toastShow(TiZhengPiLiangLURuActivity.this, "请完整填写血压");
            progressBar.setVisibility(View.GONE);
            return;
        }
        if (inspectTextIsEmpty(et_xueya_xinlv)){
            ToastShow.toastShow(TiZhengPiLiangLURuActivity.this, "请完整填写血压");
            progressBar.setVisibility(View.GONE);
            return;
        }
        // Set just before the request so complete() credits this result to blood pressure.
        TYPE = 1;
        OneBloodPressEntity oneBloodPressEntity = new OneBloodPressEntity();
        // The three inputs are parsed as integers, and the upload type is fixed at 1.
        oneBloodPressEntity.setPulse(Integer.parseInt(pulse));
        oneBloodPressEntity.setDbpblood(Integer.parseInt(dbpblood));
        oneBloodPressEntity.setLrarm(lrarm);
        oneBloodPressEntity.setSbpblood(Integer.parseInt(sbpblood));
        oneBloodPressEntity.setUploadtype(1);
        oneBloodPressEntity.setValuetype(valuetype);
        oneBloodPressEntity.setTestdate(MyTime.getDate(curtime));
        // The recorded time is the test date plus a value NativeMethodUtils derives from the first
        // PS_BZTime entry and the hour of curtime.
        oneBloodPressEntity.setBztime(MyTime.getDate(curtime) + " " + NativeMethodUtils.getPS_BZTM(MyConstant.PS_BZTime[0], DateTimeUtils.getHour(curtime)));
        oneBloodPressEntity.setTesttime(MyTime.getDateTime(curtime));
        NativeMethodUtils.addXY(
                handler,
                patientBean.uid,
                patientBean.ksid,
                oneBloodPressEntity);
    }

    /**
     * 添加体温
     */
    private void addTw(String value, String testType, long testtime, String testday, String valuetype, PatientBeanList.PatientBean patientBean) {
        // A failed check returns without sending a request, so no result comes back through the
        // handler.
        if (inspectTextIsEmpty(et_tiwen)) {
            ToastShow.toastShow(TiZhengPiLiangLURuActivity.this, "请完整填写体温");
            progressBar.setVisibility(View.GONE);
            return;
        }
        TYPE = 2;
        TemperatureBean bean = new TemperatureBean();
        // The patient's hospital, user and department ids are copied in; uid and uhid are turned
        // into strings by appending "".
        bean.hospitalid = patientBean.hospitalid;
        bean.uid = patientBean.uid + "";
        bean.uhid = patientBean.uhid + "";
        bean.ksid = patientBean.ksid;
        bean.doctid = BaseApplication.dmid;
        bean.value = value;
        bean.testType = testType;
        bean.valuetype = valuetype;
        bean.uploadtype = "1";
        bean.testtime = new Date(testtime);
        // Built like the blood pressure time: test day plus a value derived from the first
        // TW_BZTime entry and the measurement hour, then parsed back into a Date.
        bean.bztime = MyTime.getTimeByDate(testday + " " + NativeMethodUtils.getTW_BZTM(MyConstant.TW_BZTime[0], DateTimeUtils.getHour(testtime)));
        bean.testday = testday;
        NativeMethodUtils.addTWHuanZhe(handler, bean);
    }

    /**
     * 添加血氧
     */
    private void addXueYang(String value, String heartrateValue, long testtime, String testday, String valuetype, PatientBeanList.PatientBean patientBean) {
        if (inspectTextIsEmpty(et_xueyang)) {
            ToastShow.toastShow(TiZhengPiLiangLURuActivity.this, "请完整填写血氧");
            progressBar.setVisibility(View.GONE);
            return;
        }
        if (inspectTextIsEmpty(et_mailv)) {
            ToastShow.toastShow(TiZhengPiLiangLURuActivity.this, "请完整填写血氧");
            progressBar.setVisibility(View.GONE);
            return;
        }
        // TYPE 3 makes complete() credit the result to blood oxygen; in batch mode respiration
        // follows.
        TYPE = 3;
        BloodOxygenBean bean = new BloodOxygenBean();
        bean.hospitalid = patientBean.hospitalid;
        bean.uid = patientBean.uid + "";
        bean.uhid = patientBean.uhid + "";
        bean.ksid = patientBean.ksid;
        bean.doctid = BaseApplication.dmid;
        bean.value = value;
        bean.heartrateValue = heartrateValue;
        bean.valuetype = valuetype;
        bean.uploadtype = "1";
        bean.testtime = new Date(testtime);
        // addtime is when the record is built, while testtime is the chosen measurement time.
        bean.addtime = new Date(System.currentTimeMillis());
        // Uses the first XUEYANG_BZTime entry and the hour of testtime; testday is sent both as
        // testday and as testdate.
        bean.bztime = MyTime.getTimeByDate(testday + " " + NativeMethodUtils.getXUEYANG_BZTM(MyConstant.XUEYANG_BZTime[0], DateTimeUtils.getHour(testtime)));
        bean.testday = testday;
        bean.testdate = testday;
        NativeMethodUtils.addXueYang(handler, bean);
    }

    /**
     * 添加呼吸
     */
    private void addHuXi(String value,String testtime) {
        if (inspectTextIsEmpty(et_huxi)) {
            ToastShow.toastShow(TiZhengPiLiangLURuActivity.this, "请完整填写呼吸");
            progressBar.setVisibility(View.GONE);
            return;
        }
        // TYPE 4 marks the last reading in the chain, which is where complete() reports the batch
        // result.
        TYPE = 4;
        // Only the patient's uhid, the value and the time text are sent.
        NativeMethodUtils.addHuXi(handler, patientBean.uhid + "", value,testtime);
    }





    /**
     * 标志：0：为单个录入方法   1：为数据保存方法
     */
    private void complete(int code) {

        // On failure the reading's name and a semicolon are appended to msg; in single mode a
        // failure toast is also shown.
        if (code == MyConstant.requestErr) {
            if (TYPE == 0) {
                msg = "血糖;";
            } else if (TYPE == 1) {
                msg += "血压;";
            } else if (TYPE == 2) {
                msg += "体温;";
            } else if (TYPE == 3) {
                msg += "血氧;";
            } else if (TYPE == 4) {
                msg += "呼吸;";
            }
            if (controlDirection == 0) {
                Toast.makeText(TiZhengPiLiangLURuActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
            }
        }
        if (code == MyConstant.requestSuccess) {
            // On success the reading's name is removed from msg and its resubmit button hidden;
            // for example "血压;体温;" becomes ";体温;" after blood pressure succeeds.
            if (TYPE != 0) {
                if (TYPE == 1) {
                    msg = msg.replace("血压", "");
                    tijiao_xueya.setVisibility(View.GONE);
                } else if (TYPE == 2) {
                    msg = msg.replace("体温", "");
                    tijiao_tiwen.setVisibility(View.GONE);
                } else if (TYPE == 3) {
                    msg = msg.replace("血氧", "");
                    tijiao_xueyang.setVisibility(View.GONE);
                } else if (TYPE == 4) {
                    msg = msg.replace("呼吸", "");
                    tijiao_huxi.setVisibility(View.GONE);
                }
            }
            if (controlDirection == 0) {
                Toast.makeText(TiZhengPiLiangLURuActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
            }
        }
        // Single mode stops here without chaining. The screen closes once msg names no reading:
        // after a batch that failed only blood pressure, msg is "血压;保存失败", and a successful retry
        // leaves ";保存失败", so the screen finishes.
        if (controlDirection==0){

            progressBar.setVisibility(View.GONE);

            if (!msg.contains("血压") && !msg.contains("体温") && !msg.contains("血氧") && !msg.contains("呼吸")) {
                finish();
            }
            return;
        }
        // After respiration, the last batch step, each failed reading gets its resubmit button
        // shown and msg becomes the toast. With one failure, for example, that reads "血压;保存失败",
        // and the screen stays open; with none it reads "保存成功" and the screen closes.
        if (TYPE == 4) {
            if (msg.contains("血压")) {
                tijiao_xueya.setVisibility(View.VISIBLE);
            }
            if (msg.contains("体温")) {
                tijiao_tiwen.setVisibility(View.VISIBLE);
            }
            if (msg.contains("血氧")) {
                tijiao_xueyang.setVisibility(View.VISIBLE);
            }
            if (msg.contains("呼吸")) {
                tijiao_huxi.setVisibility(View.VISIBLE);
            }
            if (msg.equals("")) {
                msg = "保存成功";
            } else {
                msg += "保存失败";
            }
            progressBar.setVisibility(View.GONE);
            Toast.makeText(TiZhengPiLiangLURuActivity.this, msg, Toast.LENGTH_SHORT).show();

            if (!msg.contains("血压") && !msg.contains("体温") && !msg.contains("血氧") && !msg.contains("呼吸")) {
                finish();
            }
        }

        // Chains the batch: each completed reading starts the next in the order blood pressure,
        // temperature, blood oxygen, respiration, and the respiration step starts nothing more.
        if (TYPE == 0) {
          //血糖
        } else if (TYPE == 1) {
            //血压之后提交体温
            addTw(et_tiwen.getText().toString(), testType, MyTime.getTimeByStr2(timeNYRSFM), MyTime.getDate(MyTime.getTimeByStr2(timeNYRSFM)), "0", patientBean);

        } else if (TYPE == 2) {
            //体温之后提交血氧
            addXueYang(et_xueyang.getText().toString(), et_mailv.getText().toString(), MyTime.getTimeByStr2(timeNYRSFM), MyTime.getDate(MyTime.getTimeByStr2(timeNYRSFM)), "0", patientBean);

        } else if (TYPE == 3) {
            //血氧之后提交呼吸
            addHuXi(et_huxi.getText().toString(),timeNYRSFM);

        }


    }
}
