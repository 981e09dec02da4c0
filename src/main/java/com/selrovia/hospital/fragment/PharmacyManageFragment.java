/*
 * Loads, shows and saves one patient's treatment-plan record, identified by patientBean.uhid.
 * Every resume sends a GET for the details, and each widget is filled by reflection on the
 * response bean, using the view's tag as the field name. Saving walks the same tagged views to
 * build a GET query string. Both requests go through sendGetData, whose parsed envelope dealResult
 * routes by comparing the URL with the last URL stored for each endpoint. Plan entries live in
 * ylfaStr: they are added or edited through a native dialog, merged by agianStr and listed by
 * MyAdapterYlfa, and setPatientBean must be called before the view is created.
 */
package com.selrovia.hospital.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selrovia.hospital.R;
import com.selrovia.hospital.bean.PatientBeanList;
import com.selrovia.hospital.bean.TreatmentPlanApiDetailsBean;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.picker.MyDatePicker;
import com.selrovia.hospital.picker.MyTimePicker;
import com.selrovia.hospital.util.ArrayUtils;
import com.selrovia.hospital.util.ConnectionUtils;
import com.selrovia.hospital.util.DateTimeUtils;
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.NativeMethodUtils;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.UIUtils;
import com.selrovia.hospital.view.FlowRadioGroup;
import com.selrovia.hospital.view.MyListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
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
 * 药事管理
 */
public class PharmacyManageFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "PharmacyManageFragment";
    @ViewInject(R.id.chuanghao)
    private TextView chuanghao;
    @ViewInject(R.id.zhuyuanhao)
    private TextView zhuyuanhao;
    @ViewInject(R.id.ruyuanshijian)
    private TextView ruyuanshijian;
    @ViewInject(R.id.tnblx)
    private EditText tnblx;
    @ViewInject(R.id.zdsj)
    private TextView zdsj;
    @ViewInject(R.id.shengao)
    private EditText shengao;
    @ViewInject(R.id.tizhong)
    private EditText tizhong;
    @ViewInject(R.id.bmi)
    private EditText bmi;
    @ViewInject(R.id.yaowei)
    private EditText yaowei;
    @ViewInject(R.id.tunwei)
    private EditText tunwei;
    @ViewInject(R.id.check_shenbing)
    private CheckBox check_shenbing;
    @ViewInject(R.id.check_shiwangmo)
    private CheckBox check_shiwangmo;
    @ViewInject(R.id.check_shenjingbing)
    private CheckBox check_shenjingbing;
    @ViewInject(R.id.check_xueguanbing)
    private CheckBox check_xueguanbing;
    @ViewInject(R.id.check_zu)
    private CheckBox check_zu;
    @ViewInject(R.id.check_gxb)
    private CheckBox check_gxb;
    @ViewInject(R.id.check_nxs)
    private CheckBox check_nxs;
    @ViewInject(R.id.check_xlsj)
    private CheckBox check_xlsj;
    @ViewInject(R.id.check_ssj)
    private CheckBox check_ssj;
    @ViewInject(R.id.check_ncx)
    private CheckBox check_ncx;
    @ViewInject(R.id.check_tnbzwxgbb)
    private CheckBox check_tnbzwxgbb;
    @ViewInject(R.id.check_nss)
    private CheckBox check_nss;
    @ViewInject(R.id.check_gr)
    private CheckBox check_gr;
    @ViewInject(R.id.check_ngs)
    private CheckBox check_ngs;
    @ViewInject(R.id.check_nzz)
    private CheckBox check_nzz;
    @ViewInject(R.id.check_gxyxzb)
    private CheckBox check_gxyxzb;
    @ViewInject(R.id.check_gxynb)
    private CheckBox check_gxynb;
    @ViewInject(R.id.check_mxsgnsj)
    private CheckBox check_mxsgnsj;
    @ViewInject(R.id.check_gxywx)
    private CheckBox check_gxywx;
    @ViewInject(R.id.check_qita)
    private CheckBox check_qita;
    @ViewInject(R.id.check_gaoxueya)
    private CheckBox check_gaoxueya;
    @ViewInject(R.id.check_gaozhigaoya)
    private CheckBox check_gaozhigaoya;
    @ViewInject(R.id.check_xinxueguan)
    private CheckBox check_xinxueguan;
    @ViewInject(R.id.check_naoxueguan)
    private CheckBox check_naoxueguan;
    @ViewInject(R.id.rb_you)
    private RadioButton rb_you;
    @ViewInject(R.id.rb_wu)
    private RadioButton rb_wu;
    @ViewInject(R.id.phone)
    private EditText phone;
    @ViewInject(R.id.zdle_group)
    private RadioGroup zdle_group;
    @ViewInject(R.id.chuyuanxiaojie)
    private EditText chuyuanxiaojie;
    @ViewInject(R.id.ylfan)
    private EditText ylfan;
    @ViewInject(R.id.save)
    private TextView save;
    @ViewInject(R.id.progressBar)
    private ProgressBar progressBar;
    @ViewInject(R.id.listview_ylfa)
    private MyListView listview_ylfa;
    @ViewInject(R.id.tjzlfa)
    private TextView tjzlfa;

    /**
     * Holds every plan entry joined by "||", each written as "key##content" (the adapter shows the
     * key as the date). It is mirrored into ylfan and rebuilt by agianStr and setText.
     */
    private StringBuffer ylfaStr = new StringBuffer();

    /**
     * Read by addViewList and by every URL builder with no null check, so it must be set before
     * the view is created.
     */
    private PatientBeanList.PatientBean patientBean;
    /**
     * Holds the last details URL that was sent; dealResult recognises a details response only
     * while the response URL still equals this value.
     */
    private String treatmentPlanApi_details = "";
    /**
     * Holds the last save URL that was sent. Because it carries a timestamp in virtual-room mode,
     * a response counts as a save result only if no later save has replaced it.
     */
    private String treatmentPlanApi_update = "";

    /**
     * The inflated root is cached across onCreateView calls, so the widgets, tags and listeners
     * are set up only once per fragment instance.
     */
    private View view;
    private boolean isOne = false;
    /**
     * Read once, in initListening, to choose the save button label. Read again on each save, to
     * append temp/time/doctid/doctname.
     */
    private boolean isVirtuaRoom;
    /**
     * The bound views, in order. setText reads values into them and save writes them out, each
     * keyed by the view's String tag.
     */
    private List<View> listView = new ArrayList<>();

    /**
     * Created with no explicit Looper, so it runs on the thread that constructs the fragment.
     * Codes 300, 400 and 500 show error toasts; 600 unlocks ylfan.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 300:
                    Toast.makeText(getContext(), "获取数据格式有误", Toast.LENGTH_SHORT).show();
                    break;
                case 400:
                    Toast.makeText(getContext(), "网络请求失败，请检查网络", Toast.LENGTH_SHORT).show();
                    break;
                case 500:
                    Toast.makeText(getContext(), "没有可用的网络，请在网络正常的情况下重试", Toast.LENGTH_SHORT).show();
                    break;
                case 600:
                    // Sent 1000 ms after addViewList, which makes the plan text field focusable
                    // and editable by touch.
                    ylfan.setFocusable(true);
                    ylfan.setFocusableInTouchMode(true);
                    break;
            }
            // Runs for every message, known code or not, so each error report also hides the
            // progress bar.
            progressBar.setVisibility(View.GONE);
        }
    };

    /**
     * Must be called before onCreateView, because initListening reads the flag only once when the
     * view is first built.
     */
    public void setVirtuaRoom(boolean isVirtuaRoom) {
        this.isVirtuaRoom = isVirtuaRoom;
    }

    /**
     * Must be called before onCreateView, because addViewList reads bednumber, inhosnumber and
     * inhostime straight away.
     */
    public void setPatientBean(PatientBeanList.PatientBean patientBean) {
        this.patientBean = patientBean;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The first call inflates and binds everything. Later calls return the same view and keep
        // its state.
        if (view == null) {
            initView();
        } else {
            // A View can have only one parent, so the cached root is detached from its old
            // container before it is returned again.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }

        return view;
    }


    private void initView() {
        view = View.inflate(getContext(), R.layout.fragment_pharmacy_manage, null);
        // Injection has to come before addViewList and initListening, because both use the
        // injected fields.
        x.view().inject(this, view);
        addViewList();
        initListening();
    }

    private void initListening() {
        save.setOnClickListener(this);
        zdsj.setOnClickListener(this);

        // Outside virtual-room mode the button keeps its layout text. Inside it, ifmanage "1"
        // shows a submit-request label and any other value shows a confirm label.
        if (isVirtuaRoom) {
            if (StringUtils.getString(BaseApplication.ifmanage).equals("1")) {
                save.setText("提交申请");
            } else {
                save.setText("确认");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so the form is reloaded from the server each
        // time the fragment comes back.
        getTreatmentPlanApi_details();
    }


    private void addViewList() {

        chuanghao.setText(StringUtils.getString(patientBean.bednumber));
        zhuyuanhao.setText(StringUtils.getString(patientBean.inhosnumber));
        ruyuanshijian.setText(DateTimeUtils.formatbutDate(patientBean.inhostime));

        // Clears any earlier list so that the views are not added twice.
        listView.clear();
        // Each tag plays two roles: it is the name of a field in TreatmentPlanApiDetailsBean that
        // getValue reads, and the query key that save writes.
        tnblx.setTag("bloodSugerType");//糖尿病类型
        listView.add(tnblx);

        zdsj.setTag("visitTime");//诊断时间
        listView.add(zdsj);

        shengao.setTag("height");//身高
        listView.add(shengao);

        tizhong.setTag("weight");//体重
        listView.add(tizhong);

        yaowei.setTag("bust");//腰围
        listView.add(yaowei);

        tunwei.setTag("hipline");//臀围
        listView.add(tunwei);

        check_shenbing.setTag("diabeticNephropathy");//糖尿病肾病
        listView.add(check_shenbing);

        check_shiwangmo.setTag("diabeticRetinopathy");//糖尿病视网膜病
        listView.add(check_shiwangmo);

        check_shenjingbing.setTag("diabeticNeurodegeneration");//糖尿病神经病变
        listView.add(check_shenjingbing);

        check_xueguanbing.setTag("diabeticXinxueguan");//糖尿病心血管病
        listView.add(check_xueguanbing);

        check_zu.setTag("dmfoot");//糖尿病足
        listView.add(check_zu);

        check_gxb.setTag("guanxinbing");//冠心病
        listView.add(check_gxb);

        check_nxs.setTag("naoxueshuan");//脑血栓
        listView.add(check_nxs);

        check_xlsj.setTag("xinlishuaijie");//心力衰竭
        listView.add(check_xlsj);

        check_ssj.setTag("shenshuaijie");//肾衰竭
        listView.add(check_ssj);

        check_ncx.setTag("naochuxue");//脑出血
        listView.add(check_ncx);

        check_tnbzwxgbb.setTag("lesion");//糖尿病致外周血管病变
        listView.add(check_tnbzwxgbb);

        check_nss.setTag("naoshuanse");//脑栓塞
        listView.add(check_nss);

        check_gr.setTag("infected");//感染
        listView.add(check_gr);

        check_ngs.setTag("naogengse");//脑梗塞
        listView.add(check_ngs);

        check_nzz.setTag("naocuzhong");//脑卒中
        listView.add(check_nzz);

        check_gxyxzb.setTag("gxyxinzangbing");//高血压心脏病
        listView.add(check_gxyxzb);

        check_gxynb.setTag("gxynaobing");//高血压脑病
        listView.add(check_gxynb);

        check_mxsgnsj.setTag("mxshengongneng");//慢性肾功能衰竭
        listView.add(check_mxsgnsj);

        check_gxywx.setTag("gxyweixiang");//高血压危象
        listView.add(check_gxywx);

        check_qita.setTag("other");//其他
        listView.add(check_qita);

        check_gaoxueya.setTag("hypertension");//高血压
        listView.add(check_gaoxueya);

        check_gaozhigaoya.setTag("highfatbloodpressure");//高血脂
        listView.add(check_gaozhigaoya);

        check_xinxueguan.setTag("angiocardiopathy");//心血管病
        listView.add(check_xinxueguan);

        check_naoxueguan.setTag("cerebrovasculardisease");//脑血管病
        listView.add(check_naoxueguan);

        // Only rb_you goes into the list. setText and save set or derive rb_wu from the same
        // famhis value.
        rb_you.setTag("famhis");//是否有家族史
        listView.add(rb_you);

        // From here on the click listeners reuse the group's tag to track the selected child
        // index, so setText and save use the literal key "zhenduantype" instead of this tag.
        zdle_group.setTag("zhenduantype");//诊断类型
        listView.add(zdle_group);
        // clicking the checked option again clears the selection
        for (int i = 0; i < zdle_group.getChildCount(); i++) {
            // A new String is built for each child, and that same object is stored as the tag. So
            // the identity check below matches only when the child clicked last is clicked again.
            final String position = i + "";
            View childAt = zdle_group.getChildAt(i);
            childAt.setOnClickListener(view -> {
                RadioGroup main = zdle_group;
                String tag = (String) main.getTag();
                // After a clear, the next click selects its child. The first click of all finds
                // the tag still set to "zhenduantype" and goes to the last branch. Example: tap
                // child 2 and it is checked with tag "2"; tap child 2 again and the selection
                // clears with tag "-1"; tap child 3 and it is checked with tag "3".
                if (tag != null && tag.equals("-1")) {
                    main.clearCheck();
                    main.check(view.getId());
                    main.setTag(position);
                } else if (tag == position) {
                    main.clearCheck();
                    main.setTag("-1");
                } else {
                    main.check(view.getId());
                    main.setTag(position);
                }
            });
        }

        phone.setTag("familyPhone");//家庭联系电话
        listView.add(phone);

        chuyuanxiaojie.setTag("chuyuanxiaojie");//出院小结
        listView.add(chuyuanxiaojie);

        ylfan.setTag("treatmentplan");//治疗方案
        listView.add(ylfan);

        // Both height and weight watchers call initBMI after every edit, so the bmi field is
        // always derived from the current text of the two fields.
        shengao.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                initBMI();
            }
        });
        tizhong.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                initBMI();
            }
        });


        // A null array with isNew true opens the native editor for a new entry. An existing row
        // opens it with its split entry and isNew false.
        tjzlfa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showYiLiaoFangAn(null, true);
            }
        });
        // The delayed 600 message also hides the progress bar when it arrives.
        handler.sendEmptyMessageDelayed(600, 1000);
    }

    private void showYiLiaoFangAn(String[] str, boolean isNew) {

        // The dialog returns the edited entry as a "key##content" string, and it is merged into
        // ylfaStr.
        NativeMethodUtils.showYiLiaoFangAn(getActivity(), str, isNew, data -> {

            agianStr(((String) data));
            return null;
        });
    }

    /**
     * 重新赋值
     *
     * @param string
     */
    private void agianStr(String string) {


        // Merges one entry into ylfaStr by key. Example: ylfaStr "a##x||b##y" and string "b##z"
        // give "a##x||b##z". Passing "" adds nothing and only drops entries that have no content.
        String[] newS = string.split("##");
        String[] oldS = ylfaStr.toString().split("\\|\\|");

        int length = ylfaStr.length();
        if (length > 0) {
            ylfaStr.delete(0, length);
        }

        if (oldS.length > 0) {
            for (int i = 0; i < oldS.length; i++) {

                String[] old = oldS[i].split("##");

                // An old entry with the same key as the new one takes over the new content in
                // place, so the entry keeps its position.
                if (old.length > 1 && newS.length > 1) {
                    if (old[0].equals(newS[0])) {
                        old[1] = newS[1];
                        // Blanking the new key marks it as merged, so the check after the loop
                        // does not append it a second time.
                        newS[0] = "";
                        oldS[i] = old[0] + "##" + old[1];
                    }
                }
                // Old entries with no "##" or with blank content are dropped while ylfaStr is
                // rebuilt.
                String[] sONE = oldS[i].split("##");
                if (sONE.length > 1) {

                    if (!sONE[1].trim().equals("")) {
                        if (i == oldS.length - 1) {
                            ylfaStr.append(oldS[i]);
                        } else {
                            ylfaStr.append(oldS[i] + "||");
                        }
                    }
                }
            }
        }


        // Only an entry that matched no existing key is appended, joined with "||" unless ylfaStr
        // is empty.
        if (newS.length > 1 && !newS[0].equals("")) {

            if (ylfaStr.toString().equals("")) {
                ylfaStr.append(string);
            } else {
                ylfaStr.append("||" + string);

            }
        }
        // The text field and the list are both refreshed from the merged string.
        ylfan.setText(ylfaStr.toString());
        setAdapterNotify();
    }

    /**
     * 修改治疗方案
     */
    protected void treatmentPlanApi_editTreatmentPlan(final String s) {
        progressBar.setVisibility(View.VISIBLE);
        // The plan text goes into the query as it is, keyed by treatmentplan, next to the
        // patient's uhid.
        String url = ReqUrl.treatmentPlanApi_editTreatmentPlan + "?pihid=" + patientBean.uhid + "&"
                + "treatmentplan" + "=" + s;
        Log.i("", url);

        new ConnectionUtils().sendGetRequest(url, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.i("result:" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String result1 = jsonObject.getString("result");
                    // "result" and "status" are JSON strings inside JSON, so each is parsed again.
                    // A missing key throws JSONException, which reports code 300.
                    int code = new JSONObject(new JSONObject(result1).getString("status")).getInt("code");
                    String msg = new JSONObject(new JSONObject(result1).getString("status")).getString("msg");
                    // The value is not kept, but the "data" key must still be present, or the
                    // response is treated as badly formed.
                    new JSONObject(result1).getString("data");
                    if (code == 1) {
                        Toast.makeText(getContext(), "方案调整成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    handler.sendEmptyMessage(300);
                    e.printStackTrace();

                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                handler.sendEmptyMessage(400);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // The progress bar shown at the start is hidden here, whether the request
                // succeeded or failed.
                progressBar.setVisibility(View.GONE);

            }
        });
    }

    /**
     * 获取bmi
     */
    private void initBMI() {
        // BMI is weight in kg divided by the square of height in metres. Example: 170 and 65 give
        // 65 / 1.7² = 65 / 2.89, shown as "22.49". Text that is not an integer, such as empty text
        // or a decimal, shows "0".
        int she = 0;
        int tizhongInt = 0;
        try {
            she = Integer.parseInt(shengao.getText().toString());
        } catch (Exception e) {

            bmi.setText("0");
            return;
        }
        try {
            tizhongInt = Integer.parseInt(tizhong.getText().toString());

        } catch (Exception e) {
            bmi.setText("0");
            return;
        }


        // The division is in double arithmetic, so a height of 0 does not throw here.
        double shengaoM = she / 100.00;
        double shengao2 = 0.0;
        try {
            shengao2 = Math.pow(shengaoM, 2);
        } catch (Exception e) {
            bmi.setText("0");
            return;
        }
        double bmiShu = tizhongInt / shengao2;
        try {
            bmi.setText(StringUtils.changeNumberTypeHALFUP(bmiShu, 2));

        } catch (Exception e) {
            bmi.setText("0");

        }


    }


    private void showDatePicker() {
        final Context context = getContext();
        // The title and the date picker both start at today's date.
        final Calendar c = Calendar.getInstance();
        final int mYear = c.get(Calendar.YEAR); //获取当前年份
        final int mMonth = c.get(Calendar.MONTH);//获取当前月份
        final int mDay = c.get(Calendar.DAY_OF_MONTH);//获取当前月份的日期号码
        final int mHour = c.get(Calendar.HOUR_OF_DAY);
        final int mMinute = c.get(Calendar.MINUTE);

        final AlertDialog mDialog = new AlertDialog.Builder(context)
                .create();
        View inflate = View.inflate(context, R.layout.dialog_date_time_picker, null);
        final MyDatePicker datePicker = (MyDatePicker) inflate.findViewById(R.id.datepicker);
        final MyTimePicker timePicker = (MyTimePicker) inflate.findViewById(R.id.timepicker);
        final TextView tvTitle = (TextView) inflate.findViewById(R.id.tv_title);
        // 1 is added here because Calendar.MONTH counts from zero.
        tvTitle.setText(mYear + UIUtils.getString(R.string.year) + (mMonth + 1) + UIUtils.getString(R.string.month) + mDay + UIUtils.getString(R.string.day));


        datePicker.setCurDate(mYear, mMonth, mDay);
        datePicker.setOnSelectingListener(new MyDatePicker.OnSelectingListener() {
            @Override
            public void selected(boolean selected) {
                tvTitle.setText(datePicker.getYear() + UIUtils.getString(R.string.year) + datePicker.getMonth()
                        + UIUtils.getString(R.string.month) + datePicker.getDayOfMonth() + UIUtils.getString(R.string.day));
            }
        });


        Button btnSure = (Button) inflate.findViewById(R.id.save_btn);
        Button btnCancle = (Button) inflate.findViewById(R.id.cancel_btn);

        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming writes the chosen date and time into zdsj, padding month, day, hour
                // and minute to two digits.
                if (datePicker != null) {
                    // 日期格式为yyyy-MM-dd HH:mm
                    zdsj.setText(datePicker.getYear() + "-"
                            + String.format("%02d",
                            datePicker.getMonth())
                            + "-"
                            + String.format("%02d",
                            datePicker.getDayOfMonth())
                            + " "
                            + String.format("%02d", timePicker.getCurrentHour())
                            + ":" + String.format("%02d", timePicker.getCurrentMinute()));
                }
                mDialog.dismiss();
            }
        });
        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        inflate.setBackgroundColor(Color.WHITE);
        // The custom layout is set with no padding, and its white background fills the dialog.
        mDialog.setView(inflate, 0, 0, 0, 0);
        mDialog.show();
    }

    protected void sendGetData(final String url) {
        LogUtil.i("url:" + url);
        // Shared by the details load and by save. The envelope is unpacked the same way as in the
        // edit request, and routing by URL is left to dealResult.
        new ConnectionUtils().sendGetRequest(url, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.i("result:" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String result1 = jsonObject.getString("result");
                    int code = new JSONObject(new JSONObject(result1).getString("status")).getInt("code");
                    String msg = new JSONObject(new JSONObject(result1).getString("status")).getString("msg");
                    String data = new JSONObject(result1).getString("data");
                    Log.i(TAG, "result:" + result1);
                    // The original URL is passed on so that dealResult can tell which request this
                    // response answers.
                    dealResult(result1, code, msg, data, url);
                } catch (JSONException e) {
                    handler.sendEmptyMessage(300);
                    e.printStackTrace();

                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                handler.sendEmptyMessage(400);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    public void dealResult(String result, int code, String msg, String data, String url) {

        // Matching is by string equality with the stored URLs. A URL that matches neither only
        // hides the progress bar.
        if (url.equals(treatmentPlanApi_details)) {

            // This date pattern lets Gson fill the bean's Date fields from the server's text form
            // of dates.
            GsonBuilder gsonBuilder = new GsonBuilder().setDateFormat("MMM dd, yyyy h:mm:ss a");
            Gson gson = gsonBuilder.create();
            List<TreatmentPlanApiDetailsBean> detailsBeans = gson.fromJson(data, new TypeToken<List<TreatmentPlanApiDetailsBean>>() {
            }.getType());
            // Only the first record is used. A null or empty list leaves the form as it is.
            if (detailsBeans != null && detailsBeans.size() > 0) {
                setText(detailsBeans.get(0));
            }
        } else if (url.equals(treatmentPlanApi_update)) {
            if (code == 1) {
                Toast.makeText(getContext(), "保存成功", Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }

        }
        progressBar.setVisibility(View.GONE);
    }

    /**
     * 设置text信息
     *
     * @param bean
     */
    private void setText(TreatmentPlanApiDetailsBean bean) {

        // CheckBox, RadioButton and EditText are all subclasses of TextView, so they are tested
        // before the final TextView branch. Otherwise they would be handled as plain text.
        for (View view : listView) {
            String tag = (String) view.getTag();
            if (view instanceof CheckBox) {
                CheckBox view1 = (CheckBox) view;
                // Boolean(String) is true only for "true" in any case, so an empty or missing
                // field leaves the box unchecked.
                Boolean value = new Boolean(getValue(tag, bean));
                view1.setChecked(value.booleanValue());
            } else if (view instanceof RadioButton) {
                Boolean radioButton = new Boolean(getValue(tag, bean));
                if (radioButton) {
                    rb_you.setChecked(true);
                    rb_wu.setChecked(false);
                } else {
                    rb_you.setChecked(false);
                    rb_wu.setChecked(true);
                }
            } else if (view instanceof RadioGroup) {
                // The group's tag may by now hold a click index, so the field name is written out
                // here.
                String value = StringUtils.getString(getValue("zhenduantype", bean));

                // Any value outside "0" to "10", the empty string included, leaves the current
                // selection unchanged.
                switch (value) {
                    case "1":
                        zdle_group.check(R.id.radio_1);
                        break;
                    case "2":
                        zdle_group.check(R.id.radio_2);

                        break;
                    case "3":
                        zdle_group.check(R.id.radio_3);

                        break;
                    case "4":
                        zdle_group.check(R.id.radio_4);

                        break;
                    case "5":
                        zdle_group.check(R.id.radio_5);

                        break;
                    case "6":
                        zdle_group.check(R.id.radio_6);

                        break;
                    case "7":
                        zdle_group.check(R.id.radio_7);

                        break;
                    case "8":
                        zdle_group.check(R.id.radio_8);

                        break;
                    case "9":
                        zdle_group.check(R.id.radio_9);

                        break;
                    case "10":
                        zdle_group.check(R.id.radio_10);

                        break;
                    case "0":
                        zdle_group.check(R.id.radio_0);

                        break;


                }
            } else if (view instanceof EditText) {
                EditText editText = (EditText) view;
                editText.setText(getValue(tag, bean));
            } else if (view instanceof TextView) {
                TextView editText = (TextView) view;
                editText.setText(getValue(tag, bean));
            }
        }


        // The plan text field has just been filled from the server, so ylfaStr is rebuilt from it.
        String trim = ylfan.getText().toString();
        if (ylfaStr != null && ylfaStr.length() > 0) {
            ylfaStr.delete(0, ylfaStr.length());
        }
        ylfaStr.append(trim);
        // Merging "" drops entries without content and rebuilds the list from ylfaStr.
        agianStr("");
    }

    /**
     * 获取字段
     *
     * @param fieldName
     * @return
     */
    private String getValue(final String fieldName, TreatmentPlanApiDetailsBean bean) {
        String value = "";
        // Looks up the field named by the tag. Only fields declared directly on the bean class are
        // found.
        Class aClass = bean.getClass();
        try {
            Field field = aClass.getDeclaredField(fieldName);
            field.setAccessible(true);
            // Date fields are turned into text by DateTimeUtils. If formatting fails, the result
            // is "".
            if (field.getType().isAssignableFrom(Date.class)) {
                try {
                    value = DateTimeUtils.formatYMDHMToString((Date) field.get(bean));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return value;
            }
            return (String) field.get(bean);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();


        } catch (IllegalAccessException e) {

            e.printStackTrace();
        }
        // A tag with no matching field gives "", so that view is shown empty.
        return "";
    }

    private void save() {
        progressBar.setVisibility(View.VISIBLE);

        // Every bound view adds one "&key=value" pair, in list order, after the pihid parameter.
        StringBuffer sb = new StringBuffer();
        for (View view : listView) {

            if (view instanceof CheckBox) {

                // Checkboxes are sent as true or false.
                sb.append("&" + (String) view.getTag() + "=" + ((CheckBox) view).isChecked());
            } else if (view instanceof RadioButton) {
                String famhis = rb_you.isChecked() ? "true" : "false";
                sb.append("&" + (String) view.getTag() + "=" + famhis);
            } else if (view instanceof RadioGroup) {
                String type;
                switch (zdle_group.getCheckedRadioButtonId()) {
                    case R.id.radio_0:
                        type = "0";
                        break;
                    case R.id.radio_1:
                        type = "1";
                        break;
                    case R.id.radio_10:
                        type = "10";
                        break;
                    case R.id.radio_2:
                        type = "2";
                        break;
                    case R.id.radio_3:
                        type = "3";
                        break;
                    case R.id.radio_4:
                        type = "4";
                        break;
                    case R.id.radio_5:
                        type = "5";
                        break;
                    case R.id.radio_6:
                        type = "6";
                        break;
                    case R.id.radio_7:
                        type = "7";
                        break;
                    case R.id.radio_8:
                        type = "8";
                        break;
                    case R.id.radio_9:
                        type = "9";
                        break;
                    default:
                        // If nothing is selected, for example after the second tap cleared the
                        // group, the value is sent empty.
                        type = "";
                        break;
                }
                // FlowRadioGroup uses the literal key, because the group's tag may hold a click
                // index at this point.
                if (view instanceof FlowRadioGroup) {
                    sb.append("&zhenduantype=" + type);
                } else {
                    sb.append("&" + (String) view.getTag() + "=" + type);
                }
            } else if (view instanceof TextView) {
                // This branch also covers EditText, since it is a subclass of TextView. Each text
                // value is URL-encoded through StringUtils.urlEncoder.
                sb.append("&" + (String) view.getTag() + "=" + StringUtils.urlEncoder(((TextView) view).getText().toString()));
            } else if (view instanceof EditText) {
                sb.append("&" + (String) view.getTag() + "=" + ((EditText) view).getText().toString());
            }
        }

        // The URL is stored before it is sent so that dealResult can recognise the save response.
        treatmentPlanApi_update = ReqUrl.treatmentPlanApi_update + "?pihid=" + patientBean.uhid + sb.toString();
        // Virtual-room saves also send temp ("1" when ifmanage is "1", otherwise "0"), the current
        // time and the signed-in user's id and role name.
        if (isVirtuaRoom) {
            treatmentPlanApi_update = treatmentPlanApi_update
                    + "&temp=" + (StringUtils.getString(BaseApplication.ifmanage).equals("1") ? "1" : "0")
                    + "&time=" + MyTime.getDateTime()
                    + "&doctid=" + BaseApplication.useid
                    + "&doctname=" + BaseApplication.rolename;
        }
        sendGetData(treatmentPlanApi_update);
    }

    private void getTreatmentPlanApi_details() {
        progressBar.setVisibility(View.VISIBLE);
        // The URL is stored first so that dealResult can route the response to setText.
        treatmentPlanApi_details = ReqUrl.treatmentPlanApi_details + "?pihid=" + patientBean.uhid;
        sendGetData(treatmentPlanApi_details);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save:
                save();
                break;
            case R.id.zdsj:
                showDatePicker();
                break;
        }
    }

    private void setAdapterNotify() {
        // A new adapter is built from the current ylfaStr each time, instead of the old one being
        // updated.
        listview_ylfa.setAdapter(new MyAdapterYlfa(getContext(), ylfaStr.toString()));
    }

    /**
     * Shows the entries in ylfaStr, one row per "||" part, with the key and the content in
     * separate text views.
     */
    class MyAdapterYlfa extends BaseAdapter {
        String[] str = null;
        Context context;

        public MyAdapterYlfa(Context context, String string) {
            this.context = context;
            // An empty ylfaStr splits into one empty part, so the list then shows one blank row.
            String[] split = string.split("\\|\\|");
            if (split != null && split.length > 1) {
                ArrayUtils.quickSort(split, 0, split.length - 1);
                ArrayUtils.quickSort(split, 0, split.length - 1);
            }
            Log.d("sdsdsd", Arrays.toString(split));
            // newest entries first
            if (split != null && split.length > 0) {
                // After ArrayUtils.quickSort, the array is copied in reverse, so the last element
                // after sorting is shown first.
                str = new String[split.length];
                for (int i = 0; i < split.length; i++) {
                    str[i] = split[split.length - 1 - i];
                }
            } else {
                str = new String[0];
            }
            Log.d("sdsdsd", Arrays.toString(str));
        }

        @Override
        public int getCount() {
            if (str != null) {
                return str.length;
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the entry text.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored, so every call inflates a new row.
            View inflate = View.inflate(context, R.layout.item_ylfa, null);
            TextView riqi = (TextView) inflate.findViewById(R.id.riqi_item);
            TextView neirong = (TextView) inflate.findViewById(R.id.neirong_item);
            if (str != null) {
                final String[] item = str[position].split("##");
                // The text before "##" goes into the date view. A part with no "##" is shown whole
                // as content, with an empty date.
                if (item.length > 1) {
                    riqi.setText(item[0]);
                    neirong.setText(item[1]);
                } else {
                    riqi.setText("");
                    neirong.setText(item[0]);
                }
                // Tapping the content opens the editor with that entry's parts. The edited entry
                // comes back through agianStr, which replaces the entry with the same key.
                neirong.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showYiLiaoFangAn(item, false);
                    }
                });
            } else {
                riqi.setText("");
                neirong.setText("");
                neirong.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
            return inflate;
        }
    }
}
