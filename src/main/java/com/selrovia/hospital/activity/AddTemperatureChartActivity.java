package com.selrovia.hospital.activity;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selrovia.hospital.R;
import com.selrovia.hospital.activity.bluetooth.DeviceScanActivity;
import com.selrovia.hospital.activity.bluetooth.order.BluetoothDeviceManager;
import com.selrovia.hospital.activity.bluetooth.yukangandjiakangnew.AddJiAkangByTaidocNew;
import com.selrovia.hospital.activity.bluetooth.yukangandjiakangnew.AddKangTaiMBBXYYActivity;
import com.selrovia.hospital.activity.bluetooth.yukangandjiakangnew.AddSugarByTaidocUnderV17New;
import com.selrovia.hospital.activity.bluetooth.yukangandjiakangnew.AddTiWenByJiaKangNew;
import com.selrovia.hospital.adapter.SpinnerAdapterMe;
import com.selrovia.hospital.bean.AddTemperatureChartBean;
import com.selrovia.hospital.bean.BlueDeviceBean;
import com.selrovia.hospital.bean.BreathApi_searchBreathByDayBean;
import com.selrovia.hospital.bean.PainScoreApi_getPainScoreByDayBean;
import com.selrovia.hospital.bean.PatientBean;
import com.selrovia.hospital.bean.PatientBeanList;
import com.selrovia.hospital.bean.TemperatureBean;
import com.selrovia.hospital.constant.MyConstant;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.model.BloodprerecordEntity;
import com.selrovia.hospital.model.OneBloodPressEntity;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.picker.MyDatePicker;
import com.selrovia.hospital.picker.MyDatePicker.OnSelectingListener;
import com.selrovia.hospital.picker.MyDialogTimePicker;
import com.selrovia.hospital.picker.MyTimePicker;
import com.selrovia.hospital.util.AppManager;
import com.selrovia.hospital.util.ConnectionUtils;
import com.selrovia.hospital.util.DateTimeUtils;
import com.selrovia.hospital.util.DensityUtil;
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.NativeMethodUtils;
import com.selrovia.hospital.util.ObservableScrollView;
import com.selrovia.hospital.util.ParseDataUtils;
import com.selrovia.hospital.util.ScrollViewListener;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.ToastShow;
import com.selrovia.hospital.util.ToastUtil;
import com.selrovia.hospital.util.UIUtils;
import com.selrovia.hospital.view.DeleteDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Handles clicks for back, the two date arrows and the date text itself; grid tiles and dialog
 * buttons install their own listeners.
 */
public class AddTemperatureChartActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for AddSignActivity; onActivityResult only acts on request code 100, so results
     * returned under this code are not processed here.
     */
    private static final int SIGN_REQUEST = 0;
    @ViewInject(R.id.btn_right)
    private TextView btn_right;
    /**
     * One GridItemModel per row of MyConstant.addTemperatureChart, built in init; a tile's
     * position in this list decides which entry flow MyGridViewAdapter opens.
     */
    private List<GridItemModel> dataListNew;
    private MyDatePicker datePicker;
    /**
     * dialog中的记录列表
     */
    private ListView dialog_listview;
    private ListViewAdapter dialog_listview_adapter;
    /**
     * Set by showXyDialog; onActivityResult writes Bluetooth blood-pressure readings into these
     * three fields before clicking save_btn_xy.
     */
    EditText ed_heart_rate;
    EditText ed_high;
    EditText ed_low;
    @ViewInject(R.id.grid)
    private GridView gridView;
    private MyGridViewAdapter gridViewAdapter;
    /**
     * Selected day as year-month-day text with month and day padded to two digits, written by
     * updateDateDisplay; every query and save uses it as the record's day.
     */
    private String mDate;
    private int mDay;
    private AlertDialog mDialog;
    /**
     * mMonth is zero-based like Calendar.MONTH; the display and the date picker add or subtract
     * one when turning it into a shown month.
     */
    private int mMonth;
    private int mYear;
    private PatientBeanList.PatientBean patientBean;
    /**
     * Progress bar of the open temperature dialog, kept in a field so delete and edit requests
     * started from list rows can show and hide it.
     */
    ProgressBar progressBarTiwen;
    @ViewInject(R.id.rl_back)
    private RelativeLayout rl_back;
    @ViewInject(R.id.rl_date_left)
    private RelativeLayout rl_date_left;
    @ViewInject(R.id.rl_date_right)
    private RelativeLayout rl_date_right;
    @ViewInject(R.id.tv_date)
    private TextView tvDate;
    private TextView tvTitle;
    @ViewInject(R.id.tv_title_name)
    private TextView tv_title_name;
    /**
     * clickLeftMonth, clickRightMonth and getYearAndmonth reload this shared calendar from curDate
     * before reading it, so its earlier state does not leak into their results.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Day the arrows step from; the picker's save button also updates it, so the arrows continue
     * from a picked day.
     */
    private Date curDate = new Date(); // 当前日期

    /**
     * Temperature type code sent by addTiwen. The spinner maps position 0 to "2", 1 to "1" and any
     * position n of 2 or more to n + 1; the value persists between dialogs.
     */
    private String testType = "2";
    /**
     * Measured arm for blood pressure: -1 until a radio button is chosen, 0 left, 1 right.
     * showXyDialog resets it, so each dialog needs a fresh choice before saving or using
     * Bluetooth.
     */
    private int lrarm =-1;
    /**
     * Rows of whichever dialog list is open; each query branch in dealResult clears and refills it
     * before posting message 800.
     */
    List<AddTemperatureChartBean> addTemperatureChartBeanList = new ArrayList<>();
    /**
     * URL of the last request of each kind, set right before sending; dealResult and isSaveUrl
     * identify a response by string equality with these, and a kind never sent keeps the empty
     * string.
     */
    private String urlAddTiWen = "", urlAddTiWenDelete = "", urlAddXueYa = "", urlAddHuXi = "", urlAddTTPF = "", urlAddXL = "";
    private String urlGetTiWen = "", urlGetXueYa = "", urlGetHuXi = "", urlGetTTPF = "", urlGetXL = "";
    /**
     * Built in a field initializer, so it uses the looper of the thread constructing the activity.
     * 200 shows the success toast, 600 refreshes the grid and shows the failure toast, 800
     * attaches a new adapter over addTemperatureChartBeanList to dialog_listview.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 200:
                    Toast.makeText(AddTemperatureChartActivity.this, "保存成功!", Toast.LENGTH_SHORT).show();
                    break;
                case 600:
                    setAdapterOrNotify();
                    Toast.makeText(AddTemperatureChartActivity.this, "保存失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    break;
                case 800:
                    setAdapterDialog();
                    break;
            }
        }
    };
    /**
     * Save button, input field and dialog of the temperature dialog, kept so onActivityResult can
     * fill in a Bluetooth reading and press save, and so row edit and delete can pass the dialog
     * along.
     */
    Button saveBtn = null;
    EditText etBloodSugar = null;
    AlertDialog addDialogTiWen = null;
    /**
     * Blood-pressure save button; stays null until showXyDialog runs, and onActivityResult checks
     * that before auto-saving.
     */
    Button save_btn_xy =null;

    /**
     * Injection must run before init, which writes to tv_title_name and gridView, and setDateTime
     * must run before any dialog so mDate holds today's date.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_add_temp_chart);
        x.view().inject(this);
        init();
        setDateTime();
        initOnListener();
    }

    protected void init() {
        // The PatientBean extra is required; the title and every later request read bednumber,
        // name, uid, uhid and other fields from it.
        patientBean = (PatientBeanList.PatientBean) getIntent().getSerializableExtra("PatientBean");
        tv_title_name.setText(StringUtils.getString(patientBean.bednumber) + " 床 " + StringUtils.getString(patientBean.name));
        dataListNew = new ArrayList();
        // Each row supplies name, text colour, fill colour and stroke colour in that order,
        // matching the GridItemModel constructor.
        for (int i = 0; i < MyConstant.addTemperatureChart.length; i++) {
            GridItemModel gridItemModel = new GridItemModel(MyConstant.addTemperatureChart[i][0], MyConstant.addTemperatureChart[i][1], MyConstant.addTemperatureChart[i][2], MyConstant.addTemperatureChart[i][3]);

            dataListNew.add(gridItemModel);
        }

        setAdapterOrNotify();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.rl_date_left:
                // tvDate ends up showing the string returned by getYearAndmonth, while mDate keeps
                // the padded text that updateDateDisplay set during that call.
                tvDate.setText(clickLeftMonth());
                break;
            case R.id.rl_date_right:
                tvDate.setText(clickRightMonth());
                break;
            case R.id.tv_date:
                showDatePicker(tvDate);
                break;
            default:
                break;
        }
    }

    /**
     * Creates and attaches the grid adapter on the first call and only notifies it afterwards;
     * message 600 calls it again after a failed save.
     */
    private void setAdapterOrNotify() {
        if (gridViewAdapter == null) {
            gridViewAdapter = new MyGridViewAdapter();
            gridView.setAdapter(gridViewAdapter);
        } else {
            gridViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A fresh adapter is attached each time because dialog_listview may now point to the list of a
     * newly opened dialog.
     */
    private void setAdapterDialog() {
        dialog_listview_adapter = new ListViewAdapter();
        dialog_listview.setAdapter(dialog_listview_adapter);
    }

    /**
     * Both progress helpers accept null, so a caller may pass a missing bar without a check of its
     * own.
     */
    private void showProgressBar(ProgressBar progressBar) {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void dismissProgressBar(ProgressBar progressBar) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Starts on today's date; curDate also starts as now, so the arrows and the shown text agree.
     */
    private void setDateTime() {
        initDateTime();
        updateDateDisplay(tvDate);
    }

    private void initOnListener() {
        // INVISIBLE hides the title bar's right button while keeping its space in the layout.
        btn_right.setVisibility(View.INVISIBLE);
        rl_back.setOnClickListener(this);
        rl_date_left.setOnClickListener(this);
        rl_date_right.setOnClickListener(this);
        tvDate.setOnClickListener(this);
    }

    /**
     * A picker dialog that is still open is closed first, so at most one picker is shown and
     * mDialog always refers to the visible one.
     */
    private void showDatePicker(TextView textView) {
        View inflate;
        if (this.mDialog != null && this.mDialog.isShowing()) {
            this.mDialog.dismiss();
            this.mDialog = null;
        }
        this.mDialog = new Builder(this).create();
        inflate = View.inflate(this, R.layout.dialog_date_picker, null);
        this.datePicker = (MyDatePicker) inflate.findViewById(R.id.datepicker);
        this.tvTitle = (TextView) inflate.findViewById(R.id.tv_title);

        // mMonth is zero-based, so one is added for the title; the listener below shows
        // datePicker.getMonth() unchanged, so the picker reports months one-based.
        tvTitle.setText(mYear + UIUtils.getString(R.string.year) + (this.mMonth + 1) + UIUtils.getString(R.string.month) + mDay + UIUtils.getString(R.string.day));
        datePicker.setCurDate(mYear, mMonth, mDay);
        datePicker.setOnSelectingListener(new OnSelectingListener() {
            public void selected(boolean isSelected) {
                AddTemperatureChartActivity.this.tvTitle
                        .setText(AddTemperatureChartActivity.this.datePicker.getYear() + UIUtils.getString(R.string.year) + AddTemperatureChartActivity.this.datePicker.getMonth() + UIUtils.getString(R.string.month) + AddTemperatureChartActivity.this.datePicker.getDayOfMonth() + UIUtils.getString(R.string.day));
            }
        });

        Button saveBtn = (Button) inflate.findViewById(R.id.save_btn);
        Button cancelBtn = (Button) inflate.findViewById(R.id.cancel_btn);

        saveBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (AddTemperatureChartActivity.this.datePicker != null) {
                    AddTemperatureChartActivity.this.mYear = AddTemperatureChartActivity.this.datePicker.getYear();
                    // Converts the picker's one-based month back to the zero-based form mMonth and
                    // Calendar use; without the -1 the stored day would land one month late.
                    AddTemperatureChartActivity.this.mMonth = AddTemperatureChartActivity.this.datePicker.getMonth() - 1;
                    AddTemperatureChartActivity.this.mDay = AddTemperatureChartActivity.this.datePicker.getDayOfMonth();
                    AddTemperatureChartActivity.this.updateDateDisplay(textView);
                    // calendar.set changes only year, month and day and keeps the time of day
                    // already in calendar; curDate then lets the arrows step on from the picked
                    // day.
                    calendar.set(AddTemperatureChartActivity.this.mYear, AddTemperatureChartActivity.this.mMonth, AddTemperatureChartActivity.this.mDay);
                    curDate = calendar.getTime();
                }
                AddTemperatureChartActivity.this.mDialog.dismiss();
            }
        });

        cancelBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                AddTemperatureChartActivity.this.mDialog.dismiss();
            }
        });

        inflate.setBackgroundColor(Color.WHITE);
        this.mDialog.setView(inflate, 0, 0, 0, 0);
        this.mDialog.show();
    }

    // 点击左移，日期荣单前一天。
    public String clickLeftMonth() {
        // Reloading from curDate first matters because calendar is shared; Calendar.add rolls over
        // month and year, so stepping back from the 1st lands on the previous month's last day.
        calendar.setTime(curDate);
        calendar.add(Calendar.DATE, -1);
        curDate = calendar.getTime();
        View view = new View(this);
        view.invalidate();
        return getYearAndmonth();
    }

    // 点击右移，日期荣单后一天
    public String clickRightMonth() {
        // Stepping forward from the last day of a month gives the 1st of the next month, and from
        // the year's last day the first day of the next year.
        calendar.setTime(curDate);
        calendar.add(Calendar.DATE, 1);
        curDate = calendar.getTime();
        View view = new View(this);
        view.invalidate();
        return getYearAndmonth();
    }

    /**
     * Reads calendar fields 1, 2 and 5, which are Calendar.YEAR, Calendar.MONTH (zero-based) and
     * Calendar.DAY_OF_MONTH, stores them, and refreshes tvDate and mDate through updateDateDisplay
     * before building its own string.
     */
    public String getYearAndmonth() {
        calendar.setTime(curDate);
        this.mYear = this.calendar.get(1);
        this.mMonth = this.calendar.get(2);
        this.mDay = this.calendar.get(5);
        updateDateDisplay(this.tvDate);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(this.mYear);
        stringBuilder.append("-");
        // MainActivity.monthText is indexed by the zero-based month; the day is padded by hand, so
        // day 7 appends the String "07" while day 17 appends the Integer 17.
        stringBuilder.append(MainActivity.monthText[this.mMonth]);
        stringBuilder.append("-");
        int day = this.mDay;
        Object obj = day < 10 ? "0" + this.mDay : Integer.valueOf(day);
        stringBuilder.append(obj);
        return stringBuilder.toString();
    }

    /**
     * Only the three date fields are reset to today; mDate, tvDate and curDate keep whatever day
     * was chosen before.
     */
    private void initDateTime() {
        Calendar now = Calendar.getInstance();
        this.mYear = now.get(1);
        this.mMonth = now.get(2);
        this.mDay = now.get(5);
    }

    private void updateDateDisplay(TextView textView) {
        String yearPart = this.mYear + "-";
        // Pads month and day to two digits, so mMonth 8 becomes "09" and mDay 5 becomes "05",
        // joined with hyphens after the year; the text is read back into mDate so mDate always
        // equals what the view shows.
        String monthPart = (this.mMonth + 1 < 10 ? yearPart + "0" + (this.mMonth + 1) : yearPart + String.valueOf(this.mMonth + 1)) + "-";
        textView.setText(this.mDay < 10 ? monthPart + "0" + this.mDay : monthPart + this.mDay);
        String str = textView.getText().toString().trim();
        this.mDate = str;
    }

    private void addTiZheng() {
        addTiZheng("", "");
    }

    /**
     * Hands the patient and day to AddSignActivity; height and weight are empty for a tile tap and
     * carry values when a device result arrives through onActivityResult.
     */
    private void addTiZheng(String shengao, String tizhong) {
        Intent intent = new Intent(this, AddSignActivity.class);

        intent.putExtra("PatientBean", patientBean);
        intent.putExtra("mdata", mDate);
        intent.putExtra("shengao", shengao);
        intent.putExtra("tizhong", tizhong);
        startActivityForResult(intent, SIGN_REQUEST);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from getLanYa's request code 100 are handled. A blood-pressure result is
        // recognised by sysValue; a missing diastolic or pulse extra writes "-1". performClick
        // runs the normal save handler, including its arm and empty-field checks.
        if ((requestCode == 100) && (data != null)) {

            if((data!=null)&&(data.hasExtra("sysValue"))&&(save_btn_xy!=null)){
                int sysValue = data.getIntExtra("sysValue", -1);
                int diaValue = data.getIntExtra("diaValue", -1);
                int pulseValue =data.getIntExtra("pulseValue", -1);
                setEditText(ed_high,""+sysValue);
                setEditText(ed_low,""+diaValue);
                setEditText(ed_heart_rate,""+pulseValue);
                save_btn_xy.performClick();
            }

            // Temperature results carry only result; the sysValue test keeps a blood-pressure
            // result from also landing in the temperature field.
            if ((data.hasExtra("result")) && (!data.hasExtra("sysValue")) && (saveBtn != null)) {
                String resultSugar = data.getStringExtra("result");
                setEditText(etBloodSugar, resultSugar);
                saveBtn.performClick();
            }
            // A result carrying shengao and tizhong reopens AddSignActivity with those values
            // prefilled.
            if (data.hasExtra("shengao") && data.hasExtra("tizhong")) {
                String shengao = data.getStringExtra("shengao"); //身高
                String tizhong = data.getStringExtra("tizhong");//体重
                addTiZheng(shengao, tizhong);
            }
        }
    }

    /**
     * The null check covers a dialog that was never opened, whose field is still null.
     */
    private void setEditText(EditText etBloodSugar, String resultSugar) {
        if (etBloodSugar != null) {
            etBloodSugar.setText(resultSugar);
        }
    }

    /**
     * Holds the views of one record row; xUtils injection binds the annotated fields against the
     * given row view.
     */
    class ViewHolder {
        @ViewInject(R.id.biji_image)
        ImageView biji_image;
        @ViewInject(R.id.remove_image)
        ImageView removeImage;
        @ViewInject(R.id.tv_record_time)
        TextView tvRecordTime;
        @ViewInject(R.id.tv_record_value)
        TextView tvRecordValue;

        public ViewHolder(View view) {
            x.view().inject(this, view);
        }
    }


    /**
     * Shows addTemperatureChartBeanList in whichever dialog list dialog_listview currently points
     * to.
     */
    private class ListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return addTemperatureChartBeanList.size();
        }

        @Override
        public Object getItem(int position) {
            return addTemperatureChartBeanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(AddTemperatureChartActivity.this, R.layout.item_tiwen_record, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final AddTemperatureChartBean temperatureBean = addTemperatureChartBeanList.get(position);
            // TYPE 3 is set only for temperature records in dealResult, so only those rows get the
            // edit and delete icons.
            if (temperatureBean.TYPE == 3) {
                holder.biji_image.setVisibility(View.VISIBLE);
                holder.removeImage.setVisibility(View.VISIBLE);
                // The edit icon's image differs by whether the record's xinvalue is empty.
                if (StringUtils.getString(temperatureBean.xinvalue).equals("")) {
                    holder.biji_image.setBackgroundResource(R.mipmap.tiwen_bianji);
                } else {
                    holder.biji_image.setBackgroundResource(R.mipmap.tiwen_biji);
                }
                holder.biji_image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showWuLiJiangWenDialog(temperatureBean);
                    }
                });
                holder.removeImage.setOnClickListener(v -> showDelDialog(temperatureBean));
            } else {
                // Recycled rows may still hold listeners from a temperature row, so both icons are
                // hidden and their listeners replaced with no-ops.
                holder.removeImage.setVisibility(View.INVISIBLE);
                holder.biji_image.setVisibility(View.INVISIBLE);
                holder.biji_image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                holder.removeImage.setOnClickListener(v -> {});
            }
            // The label beside the delete icon follows the icon's visibility.
            convertView.findViewById(R.id.remove_image_word).setVisibility(holder.removeImage.getVisibility());
            holder.tvRecordTime.setText(MyTime.getSFTime(addTemperatureChartBeanList.get(position).testtime.getTime()));
            holder.tvRecordValue.setText(StringUtils.getString(addTemperatureChartBeanList.get(position).value));
            return convertView;
        }
    }

    /**
     * Fields set here (saveBtn, etBloodSugar, progressBarTiwen, dialog_listview, addDialogTiWen)
     * are what onActivityResult, row edit and row delete act on, so opening a newer temperature
     * dialog replaces them.
     */
    private void showAddTiWenDialog() {
        AlertDialog addDialog = new AlertDialog.Builder(this).create();
        View view = View.inflate(this, R.layout.dialog_temperature, null);
        view.setBackgroundColor(Color.TRANSPARENT);
        ImageView bluetoothBtn = (ImageView) view.findViewById(R.id.tw_bluetooth_btn);
        bluetoothBtn.setVisibility(View.VISIBLE);
        bluetoothBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Category 3 selects a temperature device in getLanYa.
                getLanYa("体温", 3);
            }
        });
        Spinner spineritem = (Spinner) view.findViewById(R.id.et_spiner);
        spineritem.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Worked mapping: position 0 sends "2", 1 sends "1", 2 sends "3", 3 sends "4";
                // only the first two differ from position + 1.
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
        String[] str = getResources().getStringArray(R.array.xuanxiang);
        SpinnerAdapterMe adapter = new SpinnerAdapterMe(AddTemperatureChartActivity.this, str);
        spineritem.setAdapter(adapter);
        progressBarTiwen = (ProgressBar) view.findViewById(R.id.progressBar);
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radio_title); //体温类型
        TextView tv_blood_type = (TextView) view.findViewById(R.id.tv_blood_type);
        MyTimePicker timePicker = (MyTimePicker) view.findViewById(R.id.timePicker);
        dialog_listview = (ListView) view.findViewById(R.id.listView);
        ObservableScrollView scrollView = (ObservableScrollView) view.findViewById(R.id.scrollView);
        scrollView.setVerticalScrollBarEnabled(false);
        // The scroll bar stays hidden until the first scroll, then remains enabled.
        scrollView.setScrollViewListener(new ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                scrollView.setVerticalScrollBarEnabled(true);
            }
        });
        // While the finger is down the ScrollView is told not to intercept, so the inner list can
        // scroll; ACTION_UP releases that. Returning false lets the list handle the event itself.
        dialog_listview.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    scrollView.requestDisallowInterceptTouchEvent(false);
                    return false;
                }
                scrollView.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        TextView tv_time_name = (TextView) view.findViewById(R.id.tv_time_name);
        LinearLayout ll_surgar_add = (LinearLayout) view.findViewById(R.id.ll_surgar_add);
        etBloodSugar = (EditText) view.findViewById(R.id.et_blood_sugar);
        TextView tv_bed_num = (TextView) view.findViewById(R.id.tv_bed_num);
        tv_bed_num.setText(this.patientBean.bednumber + "床" + "\t\t" + this.patientBean.name);
        saveBtn = (Button) view.findViewById(R.id.save_btn);
        Button cancelBtn = (Button) view.findViewById(R.id.cancel_btn);
        saveBtn.setClickable(true);
        saveBtn.setFocusable(true);

        saveBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a picker the record time falls back to hour 0 and minute 0, plus the
                // current second.
                int hour = 0, minute = 0;
                if (timePicker != null) {
                    hour = timePicker.getCurrentHour();
                    minute = timePicker.getCurrentMinute();
                }
                // "0" is sent as valuetype, and addDialogTiWen is the dialog closed when the save
                // succeeds.
                addTiwen(hour, minute, "0", progressBarTiwen, etBloodSugar, addDialogTiWen);
            }
        });

        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                addDialogTiWen.dismiss();
            }
        });
        // Stored before show so the cancel, save, delete and edit callbacks all reach this dialog.
        addDialogTiWen = addDialog;
        addDialog.setView(view, 0, 0, 0, 0);
        addDialog.show();
        // The query runs after show so its progress bar is visible; the day's records arrive
        // through dealResult and message 800.
        getTiwen(progressBarTiwen, addDialog);
    }

    /**
     * 体温录入的弹出框录入
     */
    private void showWuLiJiangWenDialog(AddTemperatureChartBean temperatureBean) {
        // Prefills the chosen record's xinvalue and beizhu, so an existing entry can be changed.
        AlertDialog addDialog = new AlertDialog.Builder(this).create();
        View view = View.inflate(this, R.layout.dialog_temperature_wljw, null);
        view.setBackgroundColor(Color.TRANSPARENT);
        EditText et_blood_sugar = (EditText) view.findViewById(R.id.et_blood_sugar);
        EditText et_beizhu = (EditText) view.findViewById(R.id.et_beizhu);
        et_blood_sugar.setText(StringUtils.getString(temperatureBean.xinvalue));
        et_beizhu.setText(StringUtils.getString(temperatureBean.beizhu));
        TextView tv_bed_num = (TextView) view.findViewById(R.id.tv_bed_num);
        tv_bed_num.setVisibility(View.GONE);
        Button saveBtn = (Button) view.findViewById(R.id.save_btn);
        Button cancelBtn = (Button) view.findViewById(R.id.cancel_btn);


        saveBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This dialog closes right after sending, before the response; the temperature
                // dialog's progressBarTiwen and addDialogTiWen receive the result, so a success
                // closes that dialog too.
                saveDataWljw(temperatureBean, et_blood_sugar.getText().toString(), et_beizhu.getText().toString(), progressBarTiwen, addDialogTiWen);
                addDialog.dismiss();
            }
        });

        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                addDialog.dismiss();
            }
        });
        addDialog.setView(view, 0, 0, 0, 0);
        addDialog.show();
    }

    /**
     * 删除体温记录的确认框
     */
    private void showDelDialog(AddTemperatureChartBean temperatureBean) {
        // DeleteDialog is given the generic confirm layout; deleteTIWen runs only on confirm.
        DeleteDialog dialog = new DeleteDialog(this);
        dialog.setContentView(R.layout.layout_dialog);
        Button delete_confirm = (Button) dialog.findViewById(R.id.dialog_confirm);
        Button delete_cancel = (Button) dialog.findViewById(R.id.dialog_cancel);
        delete_confirm.setClickable(true);
        delete_confirm.setFocusable(true);
        delete_confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteTIWen(temperatureBean);
                if (dialog.isShowing()&&dialog!=null){
                    dialog.dismiss();
                }
            }
        });
        delete_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()&&dialog!=null){
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    private void deleteTIWen(AddTemperatureChartBean temperatureBean) {
        // Delete posts only the record id. Because urlAddTiWenDelete counts as a save URL, the
        // outcome shows the save toasts and a success closes the temperature dialog.
        urlAddTiWenDelete = ReqUrl.ROOT_URL + "/Imgive/api/thermometerApi_delete.action";
        RequestParams rp = new RequestParams("UTF-8");
        rp.addBodyParameter("id", "" + temperatureBean.id);
        sendPostData(urlAddTiWenDelete, rp, progressBarTiwen, addDialogTiWen);
    }

    /**
     * contect is passed on as userName; pateType picks the device category, 2 for blood pressure
     * and 3 for temperature.
     */
    private void getLanYa(String contect, int pateType) {
        BlueDeviceBean selectBlue = null;
        try {
            // An empty list makes get(0) throw; the catch leaves selectBlue null, which leads to
            // the pairing prompt.
            List<BlueDeviceBean> list = BluetoothDeviceManager.querySelectDevice(pateType + "");
            selectBlue = list.get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (selectBlue == null) {
            ToastUtil.showToast("请在个人中心配对蓝牙设备");
        } else {
            Intent intent = null;
            // The device type string picks the reading activity; a type matching no rule leaves
            // intent null and nothing starts.
            if (pateType == 2) {
                if ((selectBlue.devicetype.contains("TD3128")) || (selectBlue.devicetype.contains("TD4255"))) {
                    intent = new Intent(this, AddSugarByTaidocUnderV17New.class);
                } else if ((selectBlue.devicetype.contains("SZLSD SPPLE MODULE")) || (selectBlue.devicetype.contains("JKBP"))) {
                    intent = new Intent(this, AddJiAkangByTaidocNew.class);
                } else if ((selectBlue.devicetype.startsWith("BP"))) {
                    intent = new Intent(this, AddKangTaiMBBXYYActivity.class);
                }
            } else if (pateType == 3) {
                if ((selectBlue.devicetype.contains("TD1261")) || (selectBlue.devicetype.contains("FORA IR21"))) {
                    intent = new Intent(this, AddSugarByTaidocUnderV17New.class);
                } else if (selectBlue.devicetype.contains("JKFR")) {
                    intent = new Intent(this, AddTiWenByJiaKangNew.class);
                }
            }

            if (intent != null) {
                intent.putExtra("userName", contect);
                intent.putExtra("deviceType", selectBlue.type);
                // Request code 100 routes the reading back through onActivityResult.
                startActivityForResult(intent, 100);
            }
        }
    }

    /**
     * Builds the temperature record time: the date part from mDate (or from now if parsing fails),
     * then the picker's hour and minute and the current second. For hour 8, minute 5 and second 7
     * the tail is " 08:05:07".
     */
    private String getYYTime(int hour, int minute) {
        long timeMillis = MyTime.getTime();
        try {
            String dateTime = MyTime.getDateTimeHour(timeMillis);
            // The current clock time is joined to mDate so formatToDate below yields mDate's day;
            // any exception keeps the current time instead.
            timeMillis = MyTime.getTimeByStr(mDate + " " + dateTime.split(" ")[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Date date = new Date(timeMillis);
        String str1 = DateTimeUtils.formatToDate(date);
        int second = DateTimeUtils.getSecond(System.currentTimeMillis());
        return String.format(str1 + " %02d:%02d:%02d", hour, minute, second);
    }

    /**
     * Lists the patient's temperature records for mDate; the response lands in dealResult's
     * urlGetTiWen branch.
     */
    private void getTiwen(ProgressBar progressBar, AlertDialog addBloodSureDialog) {
        urlGetTiWen = ReqUrl.thermometerApi_searchThermometerByDateAndUid;
        RequestParams rp = new RequestParams("UTF-8");
        rp.addBodyParameter("uid", "" + patientBean.uid);
        rp.addBodyParameter("time", mDate);
        sendPostData(urlGetTiWen, rp, progressBar, addBloodSureDialog);
    }

    /**
     * Edits an existing temperature record: only the new value is checked to parse as a number,
     * and the request carries the record id, the new xinvalue and beizhu, the time of editing and
     * the logged-in operator.
     */
    private void saveDataWljw(AddTemperatureChartBean temperatureBean, String toString, String beizhu, ProgressBar progressBar, AlertDialog addDialogXueYa) {
        String str;
        long timeMillis = MyTime.getTime();
        try {
            str = MyTime.getDateTimeHour(timeMillis);
            timeMillis = MyTime.getTimeByStr(mDate + " " + str.split(" ")[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Date date = new Date(timeMillis);
        str = MyTime.getDateTime();
        str = toString.trim();
        if (TextUtils.isEmpty(str)) {
            Toast.makeText(this, "请输入体温值", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            Float.parseFloat(str);
        } catch (Exception e) {
            Toast.makeText(this, "请输入正确体温值", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            return;
        }
        // Uses the same URL as addTiwen, so dealResult reports the edit like any save.
        urlAddTiWen = ReqUrl.thermometerApi_add;
        RequestParams rp = new RequestParams("UTF-8");
        rp.addBodyParameter("beizhu", beizhu);
        rp.addBodyParameter("xinvalue", toString);
        rp.addBodyParameter("id", temperatureBean.id);

        rp.addBodyParameter("xintime", MyTime.getDateTime());
        rp.addBodyParameter("caozuoren", BaseApplication.rolename);
        rp.addBodyParameter("caozuorenid", BaseApplication.useid);
        sendPostData(urlAddTiWen, rp, progressBar, addDialogXueYa);
    }

    /**
     * Validates the typed temperature, then posts it with the patient's hospital and ward ids, the
     * chosen testType and the day in mDate.
     */
    private void addTiwen(int hour, int minute, String modeReqBean, ProgressBar progressBar, EditText recordValue, AlertDialog addDialogTw) {
        String testTime = getYYTime(hour, minute);
        String toString = recordValue.getText().toString().trim();
        if (TextUtils.isEmpty(toString)) {
            Toast.makeText(this, "请输入体温值", Toast.LENGTH_SHORT).show();
            return;
        }
        float inputValue = 2.0F;
        try {
            // The parsed float is sent back as text, so input "36" is sent as "36.0" and "36.50"
            // as "36.5".
            inputValue = Float.parseFloat(toString);
        } catch (Exception e) {
            Toast.makeText(this, "请输入正确体温值", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            return;
        }
        urlAddTiWen = ReqUrl.thermometerApi_add;
        RequestParams rp = new RequestParams("UTF-8");
        rp.addBodyParameter("hospitalid", patientBean.hospitalid);
        rp.addBodyParameter("uid", "" + patientBean.uid);
        rp.addBodyParameter("uhid", "" + patientBean.uhid);
        rp.addBodyParameter("ksid", patientBean.ksid);
        rp.addBodyParameter("doctid", BaseApplication.dmid);
        rp.addBodyParameter("value", "" + inputValue);
        rp.addBodyParameter("testType", testType);
        rp.addBodyParameter("valuetype", modeReqBean);
        rp.addBodyParameter("uploadtype", "1");
        rp.addBodyParameter("testtime", testTime);
        rp.addBodyParameter("testdate", mDate);
        sendPostData(urlAddTiWen, rp, progressBar, addDialogTw);
    }

    /**
     * 添加血压
     */
    private void showXyDialog() {
        // Each blood-pressure dialog starts with no arm chosen.
        lrarm =-1;
        initDateTime();
        AlertDialog addDialog = new AlertDialog.Builder(this).create();
        View view = View.inflate(this, R.layout.dialog_pressure, null);
        ImageView bluetoothBtn = (ImageView) view.findViewById(R.id.bluetooth_btn);
        RadioGroup rg_arm = view.findViewById(R.id.rg_arm);
        rg_arm.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId== R.id.rb_left){
                    lrarm=0;
                }else if (checkedId == R.id.rb_right){
                    lrarm=1;
                }
            }
        });
        TextView tv_num = (TextView) view.findViewById(R.id.tv_num);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_num.setText(patientBean.bednumber + "床");
        tv_name.setText(patientBean.name);
        ed_high = (EditText) view.findViewById(R.id.ed_high);
        ed_low = (EditText) view.findViewById(R.id.ed_low);
        ed_heart_rate = (EditText) view.findViewById(R.id.ed_heart_rate);
        MyDialogTimePicker timePicker = (MyDialogTimePicker) view.findViewById(R.id.timePicker);
        dialog_listview = (ListView) view.findViewById(R.id.dialog_listview);
        bluetoothBtn.setVisibility(View.VISIBLE);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        Button cancelBtn = (Button) view.findViewById(R.id.cancel_btn);
            save_btn_xy = (Button) view.findViewById(R.id.save_btn);
        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                addDialog.dismiss();
            }
        });
        save_btn_xy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                String high = ed_high.getText().toString().trim();
                String low = ed_low.getText().toString().trim();
                String pulse = ed_heart_rate.getText().toString().trim();
                int hour = timePicker.getCurrentHour();
                int minute = timePicker.getCurrentMinute();
                // Checks run in this order and stop at the first failure: arm, systolic,
                // diastolic, pulse. Values are only checked for emptiness here; addXy parses them
                // with Integer.parseInt.
                if (lrarm==-1){
                    ToastUtil.showToast("请选择监测部位");
                    return;
                }
                if (TextUtils.isEmpty(high)) {
                    ToastUtil.showToast("高压不许为空");
                    return;
                }
                if (TextUtils.isEmpty(low)) {
                    ToastUtil.showToast("低压不许为空");
                    return;
                }
                if (TextUtils.isEmpty(pulse)) {
                    ToastUtil.showToast("心率不许为空");
                    return;
                }
                // Record time is mDate plus the picker's hour and minute and the current second,
                // turned into milliseconds for addXy.
                long testTime = MyTime.getTimeByStr2(String.format(mDate + " %02d:%02d:%02d", hour, minute, DateTimeUtils.getSecond(System.currentTimeMillis())));
                addXy(lrarm, high, low, pulse, testTime, progressBar, addDialog);
            }
        });
        bluetoothBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Bluetooth also needs an arm first, since the auto-save in onActivityResult goes
                // through the same save handler.
                if (lrarm==-1){
                    ToastUtil.showToast("请选择监测部位");
                    return;
                }
                getLanYa("血压", 2);
            }
        });
        // Not cancelable, so the dialog closes only through cancel or a successful save.
        addDialog.setCancelable(false);
        addDialog.setView(view);
        addDialog.show();
        getXy(progressBar, addDialog);
    }

    /**
     * Sends one reading wrapped in a one-element JSON array in the file parameter. high, low and
     * pulse must be integer strings; lrarm 0 or 1 comes from the radio group.
     */
    private void addXy(int lrarm, String high, String low, String pulse, long testTime, ProgressBar progressBar, AlertDialog addSuregSureDialog) {
        showProgressBar(progressBar);
        List<OneBloodPressEntity> bloodPressEntityList = new ArrayList();
        OneBloodPressEntity opb = new OneBloodPressEntity();
        opb.setPulse(Integer.parseInt(pulse));
        opb.setDbpblood(Integer.parseInt(low));
        opb.setLrarm(lrarm);
        opb.setSbpblood(Integer.parseInt(high));
        opb.setUploadtype(1);
        opb.setValuetype(0);
        opb.setTestdate(mDate);
        opb.setTesttime(DateTimeUtils.formatToDate(testTime));
        bloodPressEntityList.add(opb);
        urlAddXueYa = ReqUrl.bloodPressureApi_addOneBloodPressure;
        String testData = new Gson().toJson(bloodPressEntityList);
        RequestParams requestParams = new RequestParams("UTF-8");
        requestParams.addBodyParameter("file", testData);
        requestParams.addBodyParameter("addRole", BaseApplication.newRoled + "");
        requestParams.addBodyParameter("uid", patientBean.uid + "");
        requestParams.addBodyParameter("ksId", BaseApplication.deptId);
        requestParams.addBodyParameter("doctId", BaseApplication.dmid);
        sendPostData(urlAddXueYa, requestParams, progressBar, addSuregSureDialog);
    }

    /**
     * Asks for page 1 with up to 50 entries for mDate and the patient's uhid; the other filters
     * are sent empty.
     */
    private void getXy(ProgressBar progressBar, AlertDialog addBloodSureDialog) {
        urlGetXueYa = ReqUrl.patientInHospitalApi_searchBloodPressureList;
        RequestParams requestParams = new RequestParams("UTF-8");
        requestParams.addBodyParameter("searchDate", mDate);
        requestParams.addBodyParameter("uhid", "" + patientBean.uhid);
        requestParams.addBodyParameter("ksid", BaseApplication.deptId);
        requestParams.addBodyParameter("numPerPage", "50");
        requestParams.addBodyParameter("pageNum", "1");
        requestParams.addBodyParameter("doctid", "");
        requestParams.addBodyParameter("uid", "");
        requestParams.addBodyParameter("doctname", "");
        requestParams.addBodyParameter("name", "");
        requestParams.addBodyParameter("bednumber", "");
        sendPostData(urlGetXueYa, requestParams, progressBar, addBloodSureDialog);
    }

    /**
     * 呼吸频率、疼痛评分、心率的录入框
     */
    private void showAddMoreDialog(String rb_surgar_add1, String tv_bed_num1, String mingcheng1, String danwei1, String tv_time_name1, String tv_blood_type1) {
        // The first argument picks the mode by substring: "疼痛评分" gives pain score, "心率添加-" gives
        // heart rate, and anything else, such as the "呼吸添加-" label of grid tile 2, gives breathing
        // rate.
        AlertDialog addDialog = new AlertDialog.Builder(this).create();
        View view = View.inflate(this, R.layout.dialog_add_more, null);
        view.setBackgroundColor(Color.TRANSPARENT);
        RadioButton rb_surgar_add = (RadioButton) view.findViewById(R.id.rb_surgar_add);
        LinearLayout ll_surgar_add = (LinearLayout) view.findViewById(R.id.ll_surgar_add);
        TextView tv_bed_num = (TextView) view.findViewById(R.id.tv_bed_num);
        TextView mingcheng = (TextView) view.findViewById(R.id.mingcheng);
        EditText et_data = (EditText) view.findViewById(R.id.et_data);
        TextView danwei = (TextView) view.findViewById(R.id.danwei);
        TextView tv_time_name = (TextView) view.findViewById(R.id.tv_time_name);
        LinearLayout ll_dtjb = (LinearLayout) view.findViewById(R.id.ll_dtjb);
        Spinner spiner = (Spinner) view.findViewById(R.id.et_spiner);
        // Pain levels come from the ttjb array; the selected item's text is what addTTPF sends.
        String[] str = getResources().getStringArray(R.array.ttjb);
        SpinnerAdapterMe adapter = new SpinnerAdapterMe(AddTemperatureChartActivity.this, str);
        spiner.setAdapter(adapter);

        //疼痛评分的选择

        MyTimePicker timePicker = (MyTimePicker) view.findViewById(R.id.timePicker);
        TextView tv_blood_type = (TextView) view.findViewById(R.id.tv_blood_type);
        dialog_listview = (ListView) view.findViewById(R.id.listView);
        ObservableScrollView scrollView = (ObservableScrollView) view.findViewById(R.id.scrollView);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setScrollViewListener(new ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                scrollView.setVerticalScrollBarEnabled(true);
            }
        });
        dialog_listview.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    scrollView.requestDisallowInterceptTouchEvent(false);
                    return false;
                }
                scrollView.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        // Pain score shows the bed line and the spinner row and hides the numeric row; the other
        // modes do the reverse.
        if (rb_surgar_add1.contains("疼痛评分")) { //是疼痛评分，
            tv_bed_num.setVisibility(View.VISIBLE);
            ll_surgar_add.setVisibility(View.GONE);
            ll_dtjb.setVisibility(View.VISIBLE);
        } else {
            tv_bed_num.setVisibility(View.GONE);
            ll_surgar_add.setVisibility(View.VISIBLE);
            ll_dtjb.setVisibility(View.GONE);
        }
        rb_surgar_add.setText(rb_surgar_add1);
        tv_bed_num.setText(tv_bed_num1);
        mingcheng.setText(mingcheng1);
        danwei.setText(danwei1);
        tv_time_name.setText(tv_time_name1);
        tv_blood_type.setText(tv_blood_type1);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        Button saveBtn = (Button) view.findViewById(R.id.save_btn);
        Button cancelBtn = (Button) view.findViewById(R.id.cancel_btn);

        saveBtn.setClickable(true);
        saveBtn.setFocusable(true);
        saveBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int hour = timePicker.getCurrentHour();
                int minute = timePicker.getCurrentMinute();
                int second = DateTimeUtils.getSecond(System.currentTimeMillis());
                String time = String.format(mDate + " %02d:%02d:%02d", hour, minute, second);
                // Pain score sends the spinner's selected item. Heart rate and breathing rate
                // read et_data; only the breathing-rate branch rejects an empty value.
                if (rb_surgar_add1.contains("疼痛评分")) { //是疼痛评分，
                    addTTPF(spiner.getSelectedItem().toString(), time, progressBar, addDialog); //疼痛评分 的 时间
                } else if (rb_surgar_add1.contains("心率添加-")) {
                    addXL(et_data.getText().toString(), time, progressBar, addDialog);
                } else {
                    String data = et_data.getText().toString();
                    if (data.equals("")) {
                        ToastUtil.showToast("呼吸频率不能为空");
                        return;
                    }
                    addHuXi(et_data.getText().toString(), time, progressBar, addDialog);
                }
            }
        });

        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                addDialog.dismiss();
            }
        });
        addDialog.setView(view, 0, 0, 0, 0);
        addDialog.show();
        // Loads the matching day's records after show, using the same mode test as the save
        // button.
        if (rb_surgar_add1.contains("疼痛评分")) { //是疼痛评分，
            getTTPF(progressBar, addDialog);
        } else if (rb_surgar_add1.contains("心率添加-")) { //是心率
            getXL(progressBar, addDialog);
        } else {
            getHuXi(progressBar, addDialog);
        }
    }

    /**
     * 添加呼吸频率
     */

    private void addHuXi(String data, String time, ProgressBar progressBar, AlertDialog addBloodSureDialog) {
        // Sends data as typed, without the trim that addTTPF and addXL apply.
        urlAddHuXi = ReqUrl.breathApi_addBreath;
        RequestParams rp = new RequestParams("UTF-8");
        rp.addBodyParameter("uhid", "" + patientBean.uhid);
        rp.addBodyParameter("breathValue", data);
        rp.addBodyParameter("addTime", time);
        sendPostData(urlAddHuXi, rp, progressBar, addBloodSureDialog);
    }

    /**
     * 获取呼吸频率
     */
    private void getHuXi(ProgressBar progressBar, AlertDialog addBloodSureDialog) {
        // Queries pass mDate under addTime, the same key the add calls use for the full time
        // stamp.
        urlGetHuXi = ReqUrl.breathApi_searchBreathByDay;
        RequestParams rp = new RequestParams("UTF-8");
        rp.addBodyParameter("uhid", "" + patientBean.uhid);
        rp.addBodyParameter("addTime", mDate);
        sendPostData(urlGetHuXi, rp, progressBar, addBloodSureDialog);
    }


    /**
     * 添加疼痛评分
     */
    private void addTTPF(String data, String time, ProgressBar progressBar, AlertDialog addBloodSureDialog) {
        urlAddTTPF = ReqUrl.painScoreApi_addPainScore;
        RequestParams rp = new RequestParams("UTF-8");
        rp.addBodyParameter("uhid", "" + patientBean.uhid);
        rp.addBodyParameter("painValue", data.trim());
        rp.addBodyParameter("addTime", time);
        sendPostData(urlAddTTPF, rp, progressBar, addBloodSureDialog);
    }

    /**
     * 添加心率
     */
    private void addXL(String data, String time, ProgressBar progressBar, AlertDialog addBloodSureDialog) {
        urlAddXL = ReqUrl.heartRateApi_addBreathNew;
        RequestParams rp = new RequestParams("UTF-8");
        rp.addBodyParameter("uhid", "" + patientBean.uhid);
        rp.addBodyParameter("heartrateValue", data.trim());
        rp.addBodyParameter("addTime", time);
        sendPostData(urlAddXL, rp, progressBar, addBloodSureDialog);
    }

    /**
     * 获取疼痛评分
     */
    private void getTTPF(ProgressBar progressBar, AlertDialog addBloodSureDialog) {
        urlGetTTPF = ReqUrl.painScoreApi_getPainScoreByDay;
        RequestParams rp = new RequestParams("UTF-8");
        rp.addBodyParameter("uhid", "" + patientBean.uhid);
        rp.addBodyParameter("addTime", mDate);
        sendPostData(urlGetTTPF, rp, progressBar, addBloodSureDialog);
    }

    /**
     * 获取心率
     */
    private void getXL(ProgressBar progressBar, AlertDialog addBloodSureDialog) {
        urlGetXL = ReqUrl.heartRateApi_searchBreathByDayNew;
        RequestParams rp = new RequestParams("UTF-8");
        rp.addBodyParameter("uhid", "" + patientBean.uhid);
        rp.addBodyParameter("addTime", mDate);
        sendPostData(urlGetXL, rp, progressBar, addBloodSureDialog);
    }

    /**
     * Save URLs all go to sendEmptyMessage with the status code; query URLs parse data into
     * addTemperatureChartBeanList and post 800. If two fields held the same URL, the earlier
     * branch would win.
     */
    public void dealResult(String resultJson, int code, String msg, String data, String url, ProgressBar progressBar, AlertDialog addSuregSureDialog) {
        if (url.equals(this.urlAddTiWen)) { //添加体温
            sendEmptyMessage(code, progressBar, addSuregSureDialog);
        } else if (url.equals(this.urlAddTiWenDelete)) { //删除体温
            sendEmptyMessage(code, progressBar, addSuregSureDialog);
        } else if (url.equals(this.urlAddXueYa)) { //添加血压
            sendEmptyMessage(code, progressBar, addSuregSureDialog);
        } else if (url.equals(this.urlAddHuXi)) { //添加呼吸
            sendEmptyMessage(code, progressBar, addSuregSureDialog);
        } else if (url.equals(this.urlAddTTPF)) { //添加疼痛
            sendEmptyMessage(code, progressBar, addSuregSureDialog);
        } else if (url.equals(this.urlAddXL)) { //添加心率
            sendEmptyMessage(code, progressBar, addSuregSureDialog);
        }

        /**
         * 查詢
         */
        else if (url.equals(this.urlGetTiWen)) {
            // A null parse leaves the old rows in place; an empty list clears them.
            List<TemperatureBean> temperatureBeanList = ParseDataUtils.parse(data, TemperatureBean.class);
            if (temperatureBeanList != null) {
                addTemperatureChartBeanList.clear();
                for (TemperatureBean temperatureBean : temperatureBeanList) {
                    // Label is the type name, the floored value and ℃; testType "2" reads
                    // MyConstant.testType[1], so testType must be a number from 1 up to the array
                    // length.
                    AddTemperatureChartBean addTemperatureChartBean = new AddTemperatureChartBean(temperatureBean.getTesttime(), MyConstant.testType[Integer.parseInt(temperatureBean.getTestType()) - 1] + "  " + StringUtils.changeNumberTypeFLOOR(temperatureBean.value) + "℃");
                    addTemperatureChartBean.xinvalue = temperatureBean.xinvalue;
                    addTemperatureChartBean.xintime = temperatureBean.xintime;
                    addTemperatureChartBean.beizhu = temperatureBean.beizhu;
                    addTemperatureChartBean.caozuoren = temperatureBean.caozuoren;
                    addTemperatureChartBean.id = temperatureBean.id;
                    // TYPE 3 switches on the edit and delete icons in ListViewAdapter.
                    addTemperatureChartBean.TYPE = 3;
                    addTemperatureChartBeanList.add(addTemperatureChartBean);
                }
            }
            handler.sendEmptyMessage(800);
            dismissProgressBar(progressBar);
        } else if (url.equals(this.urlGetXueYa)) { //血压查詢
            List<BloodprerecordEntity> bloodprerecordEntities = ParseDataUtils.parse(data, BloodprerecordEntity.class);
            // Only the first entity's patient record is read; when there is none the list is
            // cleared so the dialog shows no rows.
            if (bloodprerecordEntities != null && bloodprerecordEntities.size() > 0 && bloodprerecordEntities.get(0).getPatientNumber().getBloodPressures() != null) {
                addTemperatureChartBeanList.clear();
                List<BloodprerecordEntity.PatientNumberBean.BloodPressuresBean> bloodPressuresBeanList = bloodprerecordEntities.get(0).getPatientNumber().getBloodPressures();
                for (BloodprerecordEntity.PatientNumberBean.BloodPressuresBean bloodPressuresBean : bloodPressuresBeanList) {
                    // Row text is systolic/diastolic followed by pulse, for example "120/80   72".
                    AddTemperatureChartBean addTemperatureChartBean = new AddTemperatureChartBean(bloodPressuresBean.getTesttime(), bloodPressuresBean.getSbpblood() + "/" + bloodPressuresBean.getDbpblood() + "   " + bloodPressuresBean.getPulse());
                    addTemperatureChartBeanList.add(addTemperatureChartBean);
                }
            } else {
                addTemperatureChartBeanList.clear();
            }
            handler.sendEmptyMessage(800);
            dismissProgressBar(progressBar);
        } else if (url.equals(this.urlGetHuXi)) {//呼吸频率
            List<BreathApi_searchBreathByDayBean> breathApiSearchBreathByDayBeanList = ParseDataUtils.parse(data, BreathApi_searchBreathByDayBean.class);
            if (breathApiSearchBreathByDayBeanList != null) {
                addTemperatureChartBeanList.clear();
                for (BreathApi_searchBreathByDayBean breathApiSearchBreathByDayBean : breathApiSearchBreathByDayBeanList) {
                    // breathValue 16 is shown as "    16 次/分".
                    AddTemperatureChartBean addTemperatureChartBean = new AddTemperatureChartBean(breathApiSearchBreathByDayBean.addTime, "    " + breathApiSearchBreathByDayBean.breathValue + " 次/分");
                    addTemperatureChartBeanList.add(addTemperatureChartBean);
                }

            }
            handler.sendEmptyMessage(800);
            dismissProgressBar(progressBar);
        } else if (url.equals(this.urlGetTTPF)) {//疼痛评分
            List<PainScoreApi_getPainScoreByDayBean> painScoreApi_getPainScoreByDayBeanList = ParseDataUtils.parse(data, PainScoreApi_getPainScoreByDayBean.class);
            if (painScoreApi_getPainScoreByDayBeanList != null) {
                addTemperatureChartBeanList.clear();
                for (PainScoreApi_getPainScoreByDayBean painScoreApi_getPainScoreByDayBean : painScoreApi_getPainScoreByDayBeanList) {
                    AddTemperatureChartBean addTemperatureChartBean = new AddTemperatureChartBean(painScoreApi_getPainScoreByDayBean.addTime, "    " + painScoreApi_getPainScoreByDayBean.painValue);
                    addTemperatureChartBeanList.add(addTemperatureChartBean);
                }
            }
            handler.sendEmptyMessage(800);
            dismissProgressBar(progressBar);
        } else if (url.equals(this.urlGetXL)) {//心率
            // Heart-rate records reuse the pain-score bean type and read its heartrateValue field.
            List<PainScoreApi_getPainScoreByDayBean> painScoreApi_getPainScoreByDayBeanList = ParseDataUtils.parse(data, PainScoreApi_getPainScoreByDayBean.class);
            if (painScoreApi_getPainScoreByDayBeanList != null) {
                addTemperatureChartBeanList.clear();
                for (PainScoreApi_getPainScoreByDayBean painScoreApi_getPainScoreByDayBean : painScoreApi_getPainScoreByDayBeanList) {
                    AddTemperatureChartBean addTemperatureChartBean = new AddTemperatureChartBean(painScoreApi_getPainScoreByDayBean.addTime, "    " + painScoreApi_getPainScoreByDayBean.heartrateValue);
                    addTemperatureChartBeanList.add(addTemperatureChartBean);
                }
            }
            handler.sendEmptyMessage(800);
            dismissProgressBar(progressBar);
        }

        else {
            // A URL matching no field only hides the progress bar.
            dismissProgressBar(progressBar);
        }
    }

    /**
     * Success (code 1) closes the dialog, which also removes its progress bar, and posts 200; any
     * other code hides the bar and posts 600, which refreshes the grid and shows the failure
     * toast.
     */
    private void sendEmptyMessage(int code, ProgressBar progressBar, AlertDialog addSuregSureDialog) {
        if (code == 1) {
            if (addSuregSureDialog != null) {
                addSuregSureDialog.dismiss();
            }
        } else {
            dismissProgressBar(progressBar);
        }
        if (code == 1) {
            this.handler.sendEmptyMessage(200);
        } else {
            this.handler.sendEmptyMessage(600);
        }
    }

    /**
     * Same response envelope as sendPostData, but on code 1 it closes the dialog itself before
     * dealResult; JSON and network errors post 600 for every URL and leave the progress bar shown.
     */
    protected void sendGetData(final String url, final ProgressBar progressBar, final AlertDialog dialog) {
        showProgressBar(progressBar);
        LogUtil.i("url=" + url);
        new ConnectionUtils().sendGetRequest(url, new CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.i("result:" + result);
                try {
                    JSONObject js = new JSONObject(result);
                    JSONObject resultJO = js.getJSONObject("result");
                    String data = resultJO.getString("data");
                    JSONObject statsJO = resultJO.getJSONObject("status");
                    int code = statsJO.getInt("code");
                    String msg = statsJO.getString("msg");
                    if ((code == 1)&&(dialog!=null)) {
                        dialog.dismiss(); //关闭dialog
                    }
                    dealResult(resultJO.toString(), code, msg, data, url, progressBar, dialog);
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
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * All saves, deletes and queries go through here. The response must look like
     * {"result":{"data":…,"status":{"code":…,"msg":…}}}. Any missing key raises JSONException,
     * which hides the progress bar and, for saves and deletes, is reported as a failed save (600).
     */
    protected void sendPostData(String url, RequestParams rp, final ProgressBar progressBar, final AlertDialog addSuregSureDialog) {
        showProgressBar(progressBar);
        LogUtil.i("url=" + url);
        new ConnectionUtils().sendPostRequest(url, rp, new CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.i("result:" + result);
                try {
                    JSONObject js = new JSONObject(result);
                    JSONObject resultJO = js.getJSONObject("result");
                    // org.json's getString turns an array or object value into its JSON text,
                    // which ParseDataUtils then parses per bean type.
                    String data = resultJO.getString("data");
                    JSONObject statsJO = resultJO.getJSONObject("status");
                    int code = statsJO.getInt("code");
                    String msg = statsJO.getString("msg");
                    dealResult(resultJO.toString(), code, msg, data, url, progressBar, addSuregSureDialog);
                } catch (JSONException e) {
                    dismissProgressBar(progressBar);
                    if (isSaveUrl(url)) {
                        handler.sendEmptyMessage(600);
                    }
                    e.printStackTrace();
                }
            }

            // Network errors hide the progress bar shown for this request; saves and deletes
            // also post 600.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dismissProgressBar(progressBar);
                if (isSaveUrl(url)) {
                    handler.sendEmptyMessage(600);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Compares against the six save URL fields; a field still holding the empty string never
     * matches a real request URL.
     */
    private boolean isSaveUrl(String url) {
        return url.equals(urlAddTiWen) || url.equals(urlAddTiWenDelete) || url.equals(urlAddXueYa)
                || url.equals(urlAddHuXi) || url.equals(urlAddTTPF) || url.equals(urlAddXL);
    }

    /**
     * Views of one grid tile: its label and the button whose background gets recoloured.
     */
    public class Holder {
        Button btn_sign;
        TextView tv;

        public Holder(View view) {
            this.tv = (TextView) view.findViewById(R.id.tv);
            this.btn_sign = (Button) view.findViewById(R.id.btn_sign);
        }
    }

    /**
     * Colour strings go through Color.parseColor, which accepts forms like #RRGGBB and #AARRGGBB
     * and throws IllegalArgumentException otherwise, so a bad row fails during init.
     */
    public class GridItemModel {
        String name;
        int solidColor;
        int strokeColor;
        int textColor;

        public GridItemModel(String name, String textColor, String solidColor, String strokeColor) {
            this.name = name;
            this.textColor = Color.parseColor(textColor);
            this.solidColor = Color.parseColor(solidColor);
            this.strokeColor = Color.parseColor(strokeColor);
        }
    }

    private class MyGridViewAdapter extends BaseAdapter {

        public int getCount() {
            return dataListNew.size();
        }

        public long getItemId(int i) {
            return i;
        }

        public Object getItem(int i) {
            return dataListNew.get(i);
        }

        public View getView(final int i, View viewHide, ViewGroup viewGroup) {
            View view;
            Holder holder;
            if (viewHide == null) {
                view = View.inflate(AddTemperatureChartActivity.this, R.layout.item_addtemperature_chart, null);
                holder = new Holder(view);
                view.setTag(holder);
            } else {
                view = viewHide;
                holder = (Holder) viewHide.getTag();
            }
            GridItemModel mIcon = dataListNew.get(i);
            holder.tv.setText(mIcon.name);
            holder.tv.setTextColor(mIcon.textColor);

            // The tile background must be a StateListDrawable whose current state drawable is a
            // GradientDrawable, or the casts throw. Only the current state's drawable is
            // recoloured, with a 1 dp stroke converted to pixels.
            GradientDrawable gradientDrawable = (GradientDrawable) ((StateListDrawable) holder.btn_sign.getBackground()).getCurrent();
            gradientDrawable.setColor(mIcon.solidColor);
            gradientDrawable.setStroke(DensityUtil.dip2px(AddTemperatureChartActivity.this, 1), mIcon.strokeColor);

            holder.btn_sign.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tile position picks the flow: 0 temperature, 1 blood pressure, 2 breathing
                    // rate, 3 pain score, 4 height and weight, 5 blood oxygen, 6 heart rate.
                    switch (i) {
                        case 0: //体温录入
                            showAddTiWenDialog();
                            break;
                        case 1: //血压录入
                            showXyDialog();
                            break;
                        case 2: //呼吸频率
                            showAddMoreDialog("呼吸添加-" + patientBean.bednumber + "床" + patientBean.name, "", "呼吸频率:", "次/分", "时        间:", "数据记录:");
                            break;
                        case 3: //疼痛评分
                            showAddMoreDialog("疼痛评分", patientBean.bednumber + "床" + patientBean.name, "", "", "监控时间:", "记        录:");
                            break;
                        case 4: //身高体重
                            addTiZheng();
                            break;
                        case 5:  //血氧录入
                        {
                            // Device category 6 is looked up; when none is paired the user is sent
                            // to device scanning.
                            BlueDeviceBean blueDeviceBean = NativeMethodUtils.findBlueDevice(6);
                            if (blueDeviceBean == null) {
                                Toast.makeText(AddTemperatureChartActivity.this, "请先配对设备", Toast.LENGTH_SHORT).show();
                                startActivity(new Intent(AddTemperatureChartActivity.this, DeviceScanActivity.class));
                            } else {
                                // openBlueeActivity takes the other PatientBean type, so the five
                                // fields it needs are copied over.
                                PatientBean patientCopy = new PatientBean();
                                patientCopy.sex = patientBean.sex;
                                patientCopy.age = patientBean.age;
                                patientCopy.bednumber = patientBean.bednumber;
                                patientCopy.inhosnumber = patientBean.inhosnumber;
                                patientCopy.name = patientBean.name;
                                NativeMethodUtils.openBlueeActivity(AddTemperatureChartActivity.this, patientCopy, blueDeviceBean.type);
                            }
                        }

                        break;
                        case 6: //心率添加
                        {
                            // Add mode 1 goes straight to manual entry; otherwise a selected
                            // category-4 device opens its reading screen, and without one the
                            // manual dialog opens after a pairing hint.
                            if (NativeMethodUtils.getBluetoothAddMode(AddTemperatureChartActivity.this, 1) == 1) {
                                showAddMoreDialog("心率添加-" + patientBean.bednumber + "床" + patientBean.name, "", "心率:", "次/分", "时        间:", "数据记录:");
                                break;
                            }

                            BlueDeviceBean blueDeviceBean = null;
                            try {
                                // An empty result throws on get(0); the catch shows the hint and
                                // blueDeviceBean stays null, which selects manual entry below.
                                blueDeviceBean = BluetoothDeviceManager.querySelectDevice("4").get(0); //查询已经选择的
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastShow.toastShow(AddTemperatureChartActivity.this, "配对蓝牙设备可蓝牙传输");
                            }
                            if (blueDeviceBean == null) {
                                showAddMoreDialog("心率添加-" + patientBean.bednumber + "床" + patientBean.name, "", "心率:", "次/分", "时        间:", "数据记录:");
                                break;
                            }

                            PatientBean patientCopy = new PatientBean();
                            patientCopy.sex = patientBean.sex;
                            patientCopy.age = patientBean.age;
                            patientCopy.bednumber = patientBean.bednumber;
                            patientCopy.inhosnumber = patientBean.inhosnumber;
                            patientCopy.name = patientBean.name;
                            NativeMethodUtils.openBlueeActivity(AddTemperatureChartActivity.this, patientCopy, blueDeviceBean.type);
                        }

                        break;
                        default:
                            break;
                    }
                }
            });
            return view;

        }
    }
}
