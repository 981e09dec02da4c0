/*
 * Lets the user pick a department, a date, a name and a time type, then hands them back to the
 * caller as a filter. onCreate seeds the date from today, sets the department id from
 * BaseApplication.deptId and requests the hospital's department list, which paseDate and
 * initSpring turn into the department spinner. Pressing shaixuan packs ksid, the formatted date,
 * the typed name and a cry flag into an Intent with result code 100, then finishes. The date row
 * is shown only when the launching intent carries a time extra.
 */
package com.selrovia.hospital.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selrovia.hospital.R;
import com.selrovia.hospital.adapter.SpinnerAdapterMe;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.picker.MyDatePicker;
import com.selrovia.hospital.util.ConnectionUtils;
import com.selrovia.hospital.util.LocalUtils;
import com.selrovia.hospital.util.LogUtil;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.UIUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 科室搜索页面
 */
public class SearchActivityKs extends BaseActivity implements View.OnClickListener{
    @ViewInject(R.id.rl_back)
    private RelativeLayout rl_back;
    @ViewInject(R.id.tv_title_name)
    private TextView tv_title_name;
    @ViewInject(R.id.tv_date)
    private TextView tv_date;
    @ViewInject(R.id.datetime)
    private LinearLayout datetime;
    @ViewInject(R.id.btn_right)
    private TextView btn_right;
    @ViewInject(R.id.spring_ks)
    private Spinner spring_ks;
    @ViewInject(R.id.shaixuan)
    private TextView shaixuan;
    @ViewInject(R.id.time_sprinner)
    private Spinner time_sprinner;
    @ViewInject(R.id.edit)
    private EditText edit;
    @ViewInject(R.id.ll_time)
    private LinearLayout ll_time;

    /**
     * The date fields hold the month in Calendar's 0-based form, so March is 2; every display adds
     * one.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    /**
     * Department id sent back when filtering; it starts from BaseApplication.deptId and then
     * follows the spinner selection.
     */
    private String ksid = "";
    /**
     * Last yyyy-MM-dd string written by updateDateDisplay; this is the value the result Intent
     * carries.
     */
    private String mDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_ks);
        x.view().inject(this);
        // initDateTime must run before updateDateDisplay so the first date shown is today's rather
        // than zeroes.
        initDateTime();
        updateDateDisplay(tv_date);
        initTitle();
        initOnListener();
        getKsData();
    }


    protected void initTitle() {
        btn_right.setVisibility(View.GONE);
        tv_title_name.setText("搜索");
        ksid=BaseApplication.deptId;
        // Only the presence of the time extra matters; its value is never read.
        if (getIntent()!=null&&getIntent().hasExtra("time")){
            ll_time.setVisibility(View.VISIBLE);
        } else {
            ll_time.setVisibility(View.GONE);
        }
    }

    private void initOnListener() {
        rl_back.setOnClickListener(this);
        datetime.setOnClickListener(this);
        shaixuan.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.datetime://日期选择
                showDatePicker(tv_date);
                break;
            case R.id.shaixuan:
                Intent intent = new Intent();
                intent.putExtra("ksid", ksid);
                intent.putExtra("datetime", mDate);
                intent.putExtra("name", edit.getText().toString());
                // cry is 1 when the selected time type reads 转入时间 and 2 for any other choice.
                if (time_sprinner.getSelectedItem().toString().equals("转入时间")) {
                    intent.putExtra("cry", 1);
                } else {
                    intent.putExtra("cry", 2);
                }
                // The caller receives result code 100 with these four extras; the back button
                // finishes without setting a result.
                setResult(100, intent);
                finish();
                break;


        }
    }

    private void showDatePicker(final TextView textDate) {
        final AlertDialog mDialog = new AlertDialog.Builder(this).create();
        View view = View.inflate(this, R.layout.dialog_date_picker, null);
        final MyDatePicker datePicker = (MyDatePicker) view.findViewById(R.id.datepicker);
        final TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTitle.setText(mYear + UIUtils.getString(R.string.year)
                + (mMonth + 1) + UIUtils.getString(R.string.month)
                + mDay + UIUtils.getString(R.string.day));
        // The picker is seeded with the stored 0-based month.
        datePicker.setCurDate(mYear, mMonth, mDay);
        datePicker.setOnSelectingListener(new MyDatePicker.OnSelectingListener() {
                    public void selected(boolean selected) {
                        int year = datePicker.getYear();
                        int month = datePicker.getMonth();
                        int day = datePicker.getDayOfMonth();
                        // This live title prints the picker's month as it is, whereas the opening
                        // title adds one to mMonth.
                        tvTitle.setText(year + UIUtils.getString(R.string.year)
                                + (month) + UIUtils.getString(R.string.month)
                                + day + UIUtils.getString(R.string.day));
                    }
                }
        );
        Button btnSave = (Button) view.findViewById(R.id.save_btn);
        Button btnCancel = (Button) view.findViewById(R.id.cancel_btn);

        btnSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (datePicker != null) {
                    mYear = datePicker.getYear();
                    // Subtracting one puts the picker month back in the 0-based form that
                    // updateDateDisplay and the next dialog expect.
                    mMonth = datePicker.getMonth() - 1;
                    mDay = datePicker.getDayOfMonth();

                    updateDateDisplay(textDate);
                }
                // Save and cancel both dismiss the dialog; only save changes the stored date and
                // the text view.
                mDialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        view.setBackgroundColor(Color.WHITE);
        mDialog.setView(view, 0, 0, 0, 0);
        mDialog.show();
    }


    private void initDateTime() {

        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
    }


    // updates the date in the TextView
    private void updateDateDisplay(TextView textDate) {
        String text = "";
        text = mYear + "-";
        // Month and day are zero-padded to two digits: mMonth 2 and mDay 5 give -03- and 05.
        text = (mMonth + 1 < 10) ? text + "0" + (mMonth + 1) : text + String.valueOf(mMonth + 1);
        text = text + "-";
        text = (mDay < 10) ? text + "0" + (mDay) : text + (mDay);
        textDate.setText(text);
        mDate = text;
    }


    private void getKsData() {
        // The hospital id goes in the query string of a GET request; no body is sent.
        String url = ReqUrl.branchApi_getBranchlist + "?hospitalid=" + BaseApplication.hospitalid;
        LogUtil.i("", "-------血糖数据结果result:" + url);
        new ConnectionUtils().sendGetRequest(url, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    LogUtil.i("", "-------result" + result);
                    JSONObject json = new JSONObject(result);
                    // Unlike the follow-up list, result and status are read here as nested objects
                    // rather than as strings.
                    json = json.getJSONObject("result");
                    String data = json.getString("data");
                    int code = json.getJSONObject("status").getInt("code");
                    String msg = json.getJSONObject("status").getString("msg");
                    // KsList is cleared before the code is checked, so a failed reply also empties
                    // the stored departments, while the spinner keeps its previous adapter.
                    KsList.clear();
                    if (1 == code) {

                        // With code 1, an empty data string shows msg instead of building the
                        // spinner; any other code shows nothing.
                        if (data == null || "".equals(data)) {
                            Toast.makeText(SearchActivityKs.this, msg, Toast.LENGTH_LONG).show();
                        } else {
                            paseDate(data);
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parse errors are also written out through LocalUtils, as request errors are
                    // below.
                    LocalUtils.write(e);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

                LogUtil.d("getBloodData()_onFailure:", StringUtils
                        .getString(ex.getMessage()));
                LocalUtils.write(ex);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    private List<Ks> KsList = new ArrayList<>();

    private void paseDate(String data) {
        Gson gson = new GsonBuilder().setDateFormat("yyyy-M-d H:mm:ss")
                .create();
        List<Ks> list = new ArrayList<>();
        // Gson fills each Ks from its ksid and ksname keys; the new items are appended to KsList.
        list = gson.fromJson(data, new TypeToken<ArrayList<Ks>>() {
        }.getType());
        KsList.addAll(list);
        initSpring();
    }

    private void initSpring() {
        if (null == KsList || KsList.size() <= 0)
            return;
        // Stays 0, the first department, unless some ksid equals deptId; with several matches the
        // last one wins, since the loop does not stop early.
        int selectPiton = 0;
        int size = KsList.size();
        final String[] texts = new String[size];
        for (int i = 0; i < size; i++) {
            Ks mKs = KsList.get(i);
            texts[i] = mKs.ksname;
            if (mKs.ksid.equals(BaseApplication.deptId)) {
                selectPiton = i;
            }
        }
        spring_ks.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // The guard keeps position inside KsList before its ksid is read.
                if (position < KsList.size()) {
                    ksid = KsList.get(position).ksid;
                }

            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        SpinnerAdapterMe spAdapter = new SpinnerAdapterMe(this, texts);
        spring_ks.setAdapter(spAdapter);
        spring_ks.setSelection(selectPiton);// 默认选中当前科室
        // Only users whose ifmanage is 1 may change the department; for others the spinner stays
        // on the preselected entry.
        if (BaseApplication.ifmanage.equals("1")) {
            spring_ks.setEnabled(true);
            spring_ks.setFocusable(true);
        } else {
            spring_ks.setEnabled(false);
            spring_ks.setFocusable(false);
        }
    }

    /**
     * One department as decoded by Gson, with both fields filled from same-named JSON keys.
     */
    class Ks {
        public String ksid;
        public String ksname;
    }
}
