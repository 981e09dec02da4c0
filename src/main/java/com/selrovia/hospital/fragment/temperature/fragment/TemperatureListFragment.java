/*
 * Shows one patient's temperature records by hosting a child list fragment, and lets the user add
 * a reading or update an existing record through dialogs. The add dialog collects a value, a test
 * type, a date and a time, and its save path builds a TemperatureBean in addTw that goes, with the
 * shared handler, to NativeMethodUtils. Replies come back as handler messages, which hide the
 * progress bar, show the returned text and, on success, make the child list reload. setPatientBean
 * must be called before the add dialog opens, because that dialog reads the patient's fields
 * directly.
 */
package com.selrovia.hospital.fragment.temperature.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selrovia.hospital.R;
import com.selrovia.hospital.bean.PatientBean;
import com.selrovia.hospital.bean.PatientBeanList;
import com.selrovia.hospital.bean.TemperatureBean;
import com.selrovia.hospital.bean.TemperatureItemBean;
import com.selrovia.hospital.constant.MyConstant;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.picker.MyDatePicker;
import com.selrovia.hospital.picker.MyDialogTimePicker;
import com.selrovia.hospital.util.DateTimeUtils;
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.NativeMethodUtils;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.ToastShow;
import com.selrovia.hospital.util.UIUtils;

import java.util.Calendar;
import java.util.Date;

public class TemperatureListFragment extends Fragment {
    private AppCompatButton btn_add;

    /**
     * Value field of the latest update dialog, held as a field so onActivityResult can fill it
     * after the launched activity returns.
     */
    private EditText etBloodSugarwljw;
    /**
     * Progress bar of the most recently opened add or update dialog; every use checks it for null
     * first.
     */
    private ProgressBar add_progressBar;
    private PatientBeanList.PatientBean patientBean;
    private View view;
    private DataListFragmentTW dataListFragmentTW;
    /**
     * Test type sent with a new reading, set by the spinner in the add dialog and reset to "1"
     * whenever that dialog opens.
     */
    private String testType = "1";
    /**
     * Date chosen in the add dialog. mMonth is zero-based like Calendar.MONTH, so display code
     * adds 1.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    /**
     * yyyy-MM-dd text written by updateDateDisplay, used as the date part of the standard time on
     * save.
     */
    private String mDate;

    public void setPatientBean(PatientBeanList.PatientBean patientBean) {
        this.patientBean = patientBean;
    }

    private void dismissDialog(){
        if (add_progressBar != null) {
            add_progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        // The inflated view is cached across onCreateView calls. A reused view is first removed
        // from its old parent, since a view that already has a parent cannot be added to another
        // one.
        if (view == null) {
            initView();
        } else {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }

        // The same child list instance is kept and handed a back reference, so the handler can
        // later call getData on it.
        if (dataListFragmentTW == null) {
            dataListFragmentTW= new DataListFragmentTW();
            dataListFragmentTW.setTemperatureListFragment(this);
        }
        replaceFragment(dataListFragmentTW);

        return view;
    }

    private void initView() {
        view = View.inflate(getContext(), R.layout.view_fragment_tiwen, null);
        btn_add = (AppCompatButton)view.findViewById(R.id.btn_add);
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddTiWenDialog();
            }
        });
    }
    /**
     * The child manager places the list inside this fragment's own layout, in the data_fragment
     * container.
     */
    private void replaceFragment(Fragment fragment) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.data_fragment, fragment);
        transaction.commit();
    }

    private void showAddTiWenDialog() {
        // Resets the type so a choice from an earlier dialog does not carry over; the spinner
        // listener overwrites it when a selection is reported.
        testType = "1";
        final AlertDialog mDialog = new AlertDialog.Builder(getContext()).create();
        View dialog = View.inflate(getContext(), R.layout.view_addtiwen_fragment, null);
        final EditText et_temperature =(EditText) dialog.findViewById(R.id.et_temperature);
        final Spinner spinner =(Spinner) dialog.findViewById(R.id.et_spiner);
        final TextView tv_date =(TextView) dialog.findViewById(R.id.tv_date);
        final Spinner bzsj_spiner =(Spinner) dialog.findViewById(R.id.bzsj_spiner);
        final MyDialogTimePicker timePicker =(MyDialogTimePicker) dialog.findViewById(R.id.timePicker);
        // Rebinds the shared progress bar to this dialog's bar, which dismissDialog later hides.
        add_progressBar = (ProgressBar)dialog.findViewById(R.id.add_progressBar);
        Button btn_save = (Button)dialog.findViewById(R.id.save_btn);
        Button btn_cancel = (Button)dialog.findViewById(R.id.cancel_btn);

        String sexhtml;
        String sexstr;
        // Sex code "2" gets the pink colour and the female symbol; any other value gets the blue
        // colour and the male symbol.
        if(patientBean.sex.equals("2")){
            sexhtml = "#F14794";
            sexstr = "♀";
        }else{
            sexhtml = "#467AB8";
            sexstr = "♂";
        }
        // Builds the header: bed number, name, then sex symbol and age in the chosen colour, then
        // the inpatient number, all rendered by Html.fromHtml.
        String htmlStr = patientBean.bednumber + "床" + "  " + patientBean.name + "  <font color='" + sexhtml + "'>" + sexstr + StringUtils.getString(patientBean.age)+  "</font>" + "  " + StringUtils.getString(patientBean.inhosnumber);
        TextView tv_bed_num = (TextView)dialog.findViewById(R.id.tv_bed_num);
        tv_bed_num.setText(Html.fromHtml(htmlStr));


        // Resets the date to today each time the dialog opens, so the displayed date and mDate
        // start in step.
        initDateTime();
        updateDateDisplay(tv_date);


        tv_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(tv_date);
            }
        });


        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // 当在Spinner中选中某一项之后该方法会被回调，position就是当前的选项的位置下标。
                if (position == 0) {
                    // Position 0 maps to type "2" and position 1 to type "1"; any later position p
                    // maps to p + 1, so position 3 gives "4".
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
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or non-numeric entry shows a toast and returns, leaving the dialog
                // open; a parsed value is sent as its float string, so "37" becomes "37.0".
                String str = et_temperature.getText().toString().trim();
                if (TextUtils.isEmpty(str)) {
                    Toast.makeText(getContext(), "请输入体温值", Toast.LENGTH_SHORT).show();
                    return;
                }
                float value;
                try {
                    value = Float.parseFloat(str);
                } catch (Exception e) {
                    Toast.makeText(getContext(), "请输入正确体温值", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                    return;
                }
                // The date text is used as the format prefix, followed by " HH:mm:ss" with hour
                // and minute from the picker and seconds taken from the current clock.
                String s = String.format(tv_date.getText().toString()
                        + " %02d:%02d:%02d", timePicker.getCurrentHour(),
                        timePicker.getCurrentMinute(), DateTimeUtils
                                .getSecond(System.currentTimeMillis()));
                long time2 = MyTime.getTimeByStr2(s);

                // The text returned for the selected spinner item and picked hour is appended to
                // mDate and parsed into the standard time sent as bztime.
                String bztime = NativeMethodUtils.getTW_BZTM(bzsj_spiner.getSelectedItem().toString(), timePicker.getCurrentHour());
                long time3 = MyTime.getTimeByStr2((mDate + " " + bztime));

                if (patientBean != null) {
                    addTw(value + "", testType, time2, time3, tv_date.getText().toString(), "0", patientBean);
                } else {
                    ToastShow.toastShow(getContext(), "数据有误");
                }
                // The dialog closes right after the request is sent, whether or not it succeeds;
                // the handler reports the outcome with a toast.
                mDialog.dismiss();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        mDialog.setView(dialog);
        mDialog.show();
    }
    /**
     * 显示日期选择对话框
     */
    private void showDatePicker(final TextView textDate) {
        final AlertDialog mDialog = new AlertDialog.Builder(getContext()).create();
        View picker_dialog = View.inflate(getContext(), R.layout.dialog_date_picker, null);
        final MyDatePicker datePicker = (MyDatePicker)picker_dialog.findViewById(R.id.datepicker);
        final TextView tvTitle = (TextView)picker_dialog.findViewById(R.id.tv_title);

        // The title adds 1 to the zero-based mMonth, while the selection listener below shows the
        // picker's month as returned.
        tvTitle.setText(mYear + UIUtils.getString(R.string.year) + (mMonth + 1) + UIUtils.getString(R.string.month) + mDay + UIUtils.getString(R.string.day));
        datePicker.setCurDate(mYear, mMonth, mDay);
        datePicker.setOnSelectingListener(new MyDatePicker.OnSelectingListener() {
            @Override
            public void selected(boolean selected) {
                int year = datePicker.getYear();
                int month = datePicker.getMonth();
                int day = datePicker.getDayOfMonth();
                tvTitle.setText(year + UIUtils.getString(R.string.year) + month + UIUtils.getString(R.string.month) + day + UIUtils.getString(R.string.day));
            }
        });
        Button btn_save = (Button)picker_dialog.findViewById(R.id.save_btn);
        Button btn_cancel = (Button)picker_dialog.findViewById(R.id.cancel_btn);

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != datePicker) {
                    mYear = datePicker.getYear();
                    // The picker's month is stored minus 1 to keep mMonth zero-based, matching
                    // initDateTime and the +1 in updateDateDisplay.
                    mMonth = datePicker.getMonth() - 1;
                    mDay = datePicker.getDayOfMonth();
                    updateDateDisplay(textDate);
                }
                mDialog.dismiss();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        picker_dialog.setBackgroundColor(Color.WHITE);
        // Zero spacing lets the white picker layout fill the dialog.
        mDialog.setView(picker_dialog, 0, 0, 0, 0);
        mDialog.show();
    }

    private void initDateTime() {
        Calendar mycalendar = Calendar.getInstance();
        mYear = mycalendar.get(Calendar.YEAR);
        mMonth = mycalendar.get(Calendar.MONTH);// 获取当前月份
        mDay = mycalendar.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
    }

    /**
     * Zero-pads month and day, so mMonth 2 and mDay 7 give the parts "-03-07" after the year.
     */
    private void updateDateDisplay(TextView tv) {
        String str = mYear + "-";
        if (mMonth + 1 < 10) {
            str += "0" + (mMonth + 1);
        } else {
            str += (mMonth + 1);
        }
        str += "-";
        if (mDay < 10) {
            str += "0" + mDay;
        } else {
            str += mDay;
        }
        tv.setText(str);
        // Keeps mDate equal to the displayed text, so the standard time always uses the same day
        // as the test date.
        mDate = str;
    }

    /**
     * str is the value text, time2 becomes testtime, bzTime becomes bztime, date becomes testday
     * and pos becomes valuetype. The reply arrives later through the handler.
     */
    private void addTw(String str, String testType, long time2, long bzTime, String date, String pos, PatientBeanList.PatientBean bean) {
        if (add_progressBar != null) {
            add_progressBar.setVisibility(View.VISIBLE);
        }
        TemperatureBean temperatureBean2 = new TemperatureBean();

        temperatureBean2.hospitalid = bean.hospitalid;
        temperatureBean2.uid = bean.uid +"";
        temperatureBean2.uhid = bean.uhid+"";
        temperatureBean2.ksid = bean.ksid;
        // The doctor id comes from the application-wide BaseApplication value, not from the
        // patient bean.
        temperatureBean2.doctid = BaseApplication.dmid;

        temperatureBean2.value = str;
        temperatureBean2.testType = testType;
        temperatureBean2.valuetype = pos;

        temperatureBean2.uploadtype = "1";
        temperatureBean2.testtime = new Date(time2);
        temperatureBean2.bztime = new Date(bzTime);
        temperatureBean2.testday = date;
        NativeMethodUtils.addTWHuanZhe(handler, temperatureBean2);
    }

    /**
     * Receives replies for both add and update requests. Both outcomes hide the progress bar and
     * toast the message text.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Skips replies that arrive while the fragment has no context, since toasts and views
            // need one.
            if (getContext() == null) {
                return;
            }
            // msg.obj is expected to be a String in both cases. requestSuccess also reloads the
            // child list, while requestErr only hides the bar and shows the text.
            switch (msg.what) {
                case MyConstant.requestSuccess:
                    dismissDialog();
                    Toast.makeText(getContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    if (dataListFragmentTW!=null){
                        dataListFragmentTW.getData();
                    }
                    break;
                case MyConstant.requestErr:
                    dismissDialog();
                    String result = (String) msg.obj;
                    Toast.makeText(getContext(), result, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Sends an update for an existing record: its id, the new value, a note, the current time text
     * and the role name. The reply comes through the same handler, so success also reloads the
     * list.
     */
    private void addTwWljw(TemperatureItemBean tw, String value, String beizhu) {
        if (add_progressBar != null) {
            add_progressBar.setVisibility(View.VISIBLE);
        }
        TemperatureBean temperatureBean2 = new TemperatureBean();
        temperatureBean2.tid = tw.getId();
        temperatureBean2.beizhu = beizhu;
        temperatureBean2.xinvalue = value;
        temperatureBean2.xintime = MyTime.getDateTime();
        temperatureBean2.caozuoren = BaseApplication.rolename;
        NativeMethodUtils.addTWHuanZheWljw(handler, temperatureBean2);
    }

    /**
     * Opens the update dialog for one record, prefilled with its current value and note. It can
     * launch a separate activity whose result fills the value field.
     */
    public void showWuLiJiangWenDialog(final TemperatureItemBean temperatureBean) {
        final AlertDialog mDialog = new AlertDialog.Builder(getContext()).create();
        View dialog = View.inflate(getContext(), R.layout.dialog_temperature_wljw, null);
        dialog.setBackgroundColor(Color.TRANSPARENT);
        etBloodSugarwljw = (EditText)dialog.findViewById(R.id.et_blood_sugar);
        final EditText et_beizhu = (EditText)dialog.findViewById(R.id.et_beizhu);
        etBloodSugarwljw.setText(StringUtils.getString(temperatureBean.getXinvalue()));
        et_beizhu.setText(StringUtils.getString(temperatureBean.getBeizhu()));

        TextView tv_bed_num = (TextView)dialog.findViewById(R.id.tv_bed_num);
        // INVISIBLE rather than GONE hides the header but keeps its space in the layout.
        tv_bed_num.setVisibility(View.INVISIBLE);

        Button btn_save = (Button)dialog.findViewById(R.id.save_btn);
        Button btn_cancel = (Button)dialog.findViewById(R.id.cancel_btn);
        ImageView wjljw_ble = (ImageView)dialog.findViewById(R.id.wljw_ble);
        wjljw_ble.setVisibility(View.VISIBLE);
        wjljw_ble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies only the display fields of the current patient into a PatientBean for the
                // launched activity, so patientBean must already be set.
                PatientBean bean = new PatientBean();
                bean.sex = patientBean.sex;
                bean.age = patientBean.age;
                bean.bednumber = patientBean.bednumber;
                bean.inhosnumber = patientBean.inhosnumber;
                bean.name = patientBean.name;
                NativeMethodUtils.startActivityBleTiWen(TemperatureListFragment.this, bean, 3);
            }
        });

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value and note are sent as typed, with no check like the one in the add
                // dialog.
                addTwWljw(temperatureBean, etBloodSugarwljw.getText().toString(), et_beizhu.getText().toString());
                mDialog.dismiss();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.setView(dialog, 0, 0, 0, 0);
        mDialog.show();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Keeps the text before the first '#', so a result of "37.2#abc" puts "37.2" into the
        // value field. Empty results are ignored.
        if (requestCode == 109) {
            if (data != null) {
                String result = data.getStringExtra("result");
                if (!TextUtils.isEmpty(result)) {
                    if (result.contains("#")) {
                        result = result.split("#")[0];
                    }
                    if (etBloodSugarwljw != null) {
                        etBloodSugarwljw.setText(result);
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Drops pending replies so that none are handled after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
