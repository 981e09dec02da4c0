/*
 * Shows, for one department and one day, a list of inpatients with their insulin pump basal rates,
 * pre-meal doses, supplements, two totals and execution status, sorted by bed number. A load runs
 * in a fixed order. getSyncData requests the insulin and blood sugar rows. When those arrive, a
 * handler message requests the pump records for the same date, and parseData merges the two lists
 * by patient uid before the adapter is refreshed. Tapping a row opens the details screen, first
 * fetching base rates when the row had no pump record. A long press saves an execution status and
 * reloads. The date arrows, the date picker and search results change the query fields and reload.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.bean.InsulinBeanData;
import com.selrovia.hospital.bean.InsulinPumpApi_searchInsulinPumpByDateBean;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.picker.MyDatePicker;
import com.selrovia.hospital.util.AppManager;
import com.selrovia.hospital.util.DateTimeUtils;
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.ToastUtil;
import com.selrovia.hospital.util.UIUtils;
import com.selrovia.hospital.view.CircularImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Requests go out through the inherited sendGetData, and every reply comes back to dealResult.
 * dealResult tells the four request kinds apart only by comparing the reply URL with the last URL
 * built for each kind.
 */
public class InsulinPumpActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    @ViewInject(R.id.iv_photo)//头像
    private CircularImageView iv_photo;
    @ViewInject(R.id.rel_head)//头部控件
    private RelativeLayout relHead;
    @ViewInject(R.id.tv_date)//日期选择器
    private TextView tvDate;
    @ViewInject(R.id.progressBar)//加载进度条
    private ProgressBar progressBar;
    @ViewInject(R.id.listview)
    private PullToRefreshListView listview;
    @ViewInject(R.id.rl_menu)//menu菜单
    private RelativeLayout rl_menu;
    @ViewInject(R.id.rl_date_left)//左键
    private RelativeLayout rl_date_left;
    @ViewInject(R.id.rl_date_right)//右键
    private RelativeLayout rl_date_right;
    @ViewInject(R.id.iv_surgar_search)//搜索 
    private CheckBox iv_surgar_search;
    /**
     * Obtained from BaseApplication in onCreate, shown under relHead from the menu button, and
     * dismissed in onPause.
     */
    private MtitlePopupWindow mtitlePopupWindow;
    @ViewInject(R.id.rl_home)
    private RelativeLayout rl_home;
    /**
     * A yyyy-MM-dd string set only by updateDateDisplay; it is sent as searchDate in both list
     * requests, so it must be set before the first load.
     */
    private String mDate;//选中的时间
    /**
     * Shared scratch calendar for the arrow handlers and getYearAndmonth, which always reload it
     * from curDate before reading or adding.
     */
    private Calendar calendar = Calendar.getInstance();
    private MyDatePicker datePicker;
    private AlertDialog mDialog;
    /**
     * mYear, mMonth and mDay hold the displayed day; mMonth is zero-based like Calendar.MONTH, and
     * every place that shows it adds one.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private TextView tvTitle;
    /**
     * The day the arrows step from; it starts at now and is realigned with the picker's choice on
     * save.
     */
    private Date curDate = new Date();
    @ViewInject(R.id.tv_top_title)
    private TextView tv_top_title;
    /**
     * Each request URL is kept in a field so dealResult can match a reply to its request by exact
     * string equality.
     */
    private String getInsulinUrl;
    private String searchInsulinPumpByDateUrl;
    /**
     * Search filters set from SearchActivity's result; parseData resets both to empty, so a filter
     * applies to a single load only.
     */
    private String docName = "";//医生姓名
    private String patName = "";//病人姓名
    /**
     * listInsulinPump holds the pump records for the date, and listInsulinBeanData holds the
     * insulin rows; both are cleared and refilled on each reply.
     */
    private List<InsulinPumpApi_searchInsulinPumpByDateBean> listInsulinPump = new ArrayList<InsulinPumpApi_searchInsulinPumpByDateBean>();
    private List<InsulinBeanData> listInsulinBeanData = new ArrayList<InsulinBeanData>();
    private MListViewAdapter mlistViewAdapter;
    /**
     * Merged and sorted rows that back the adapter and the click handlers' positions.
     */
    private List<InsulinPumpApi_searchInsulinPumpByDateBean> listAdapter = new ArrayList<InsulinPumpApi_searchInsulinPumpByDateBean>();
    /**
     * Message codes handled by handler: refresh the list, start the pump-record request, and
     * report save success or failure.
     */
    private final int RefreshAdapter_Hint = 1001;
    private final int SearchInsulinPumpByDate_Hint = 1002;
    private String getInsulinPumpById;
    /**
     * The row last tapped; the by-id reply writes base rates into it, and startActivitys hands it
     * to the details screen.
     */
    private InsulinPumpApi_searchInsulinPumpByDateBean selectInsulinP;
    private String insulinPumpApi_saveExecution;
    private final int SAVE_OK = 1003;
    private final int SAVE_NO = 1004;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_insulinpump);
        this.context = this;
        // Injection must run before any annotated view field is used, including tv_top_title on
        // the next line.
        x.view().inject(this);
        tv_top_title.setText("胰岛素泵");
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Only a pull from the top header reloads; a pull from the bottom does nothing.
                if (listview.isHeaderShown()) {
                    getSyncData();
                }
            }
        });
        listview.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int adapterPosition, long id) {
                // Position 0 is the pull-to-refresh header, so data rows are shifted by one. For
                // example, tapping position 3 reads listAdapter index 2.
                if (adapterPosition >= 1) {
                    InsulinPumpApi_searchInsulinPumpByDateBean insulinP = listAdapter.get(adapterPosition - 1);
                    // Rows whose id is null or empty get no dialog.
                    if (insulinP.id != null && !insulinP.id.equals("")) {
                        showExecutionstatusDialog(insulinP.id, insulinP.editDoctor.doctname);
                    }
                }
                // Returning true consumes the long press, so the click listener below does not
                // also fire for it.
                return true;
            }
        });
        listview.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int adapterPosition, long id) {
                if (adapterPosition >= 1) {
                    selectInsulinP = listAdapter.get(adapterPosition - 1);
                    // A value of 0 means parseData found no pump record for this patient, so base
                    // rates are fetched by patient uid before the details screen opens; otherwise
                    // it opens at once.
                    if (selectInsulinP.isInsulinPum == 0) {
                        insulinPumpApi_getInsulinPumpById(selectInsulinP.patientInHospital.patientNumber.uid);
                    } else {
                        startActivitys();
                    }
                }
            }
        });
        mtitlePopupWindow = BaseApplication.getMtitlePopupWindowInstance(this);
        // setDateTime fills mDate with today before onResume makes the first load.
        setDateTime();
        initAvator();
        initListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads whenever the screen comes to the foreground, including the first start and the
        // return from the details screen.
        getSyncData();
    }

    private void initListener() {
        iv_photo.setOnClickListener(this);
        rl_menu.setOnClickListener(this);
        rl_date_left.setOnClickListener(this);
        rl_date_right.setOnClickListener(this);
        tvDate.setOnClickListener(this);
        iv_surgar_search.setOnClickListener(this);
    }

    private void initAvator() {
        if ("1".equals(BaseApplication.roled)) {
            iv_photo.setBackgroundDrawable(getResources().getDrawable(R.mipmap.nurse_image));
        }
        if (!TextUtils.isEmpty(BaseApplication.imagUrl))
            imageLoader.displayImage(BaseApplication.imagUrl, iv_photo,
                    getOptions(), animateFirstListener);
    }

    /**
     * Despite its name, this steps curDate back by one day. Calendar rolls it over, so the first
     * of a month becomes the last day of the previous month.
     */
    public String clickLeftMonth() {
        calendar.setTime(curDate);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        curDate = calendar.getTime();
        return getYearAndmonth();
    }

    /**
     * Steps curDate forward by one day, rolling over month and year ends the same way.
     */
    public String clickRightMonth() {
        calendar.setTime(curDate);
        calendar.add(Calendar.DAY_OF_MONTH, +1);
        curDate = calendar.getTime();
        return getYearAndmonth();
    }

    /**
     * Copies curDate into mYear, mMonth and mDay and refreshes tvDate and mDate through
     * updateDateDisplay. onClick then writes the returned text, built with MainActivity.monthText,
     * over tvDate, while mDate keeps the numeric form.
     */
    public String getYearAndmonth() {
        calendar.setTime(curDate);
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
        updateDateDisplay();
        return mYear + "-" + MainActivity.monthText[mMonth] + "-"
                + (mDay < 10 ? "0" + mDay : mDay);
    }

    /**
     * Builds yyyy-MM-dd with two-digit month and day. For example, mMonth 8 and mDay 7 give the
     * month and day parts "-09-07".
     */
    private void updateDateDisplay() {
        String str = "" + mYear;
        str += "-";
        if ((mMonth + 1) < 10)
            str += "0" + (mMonth + 1);
        else
            str += String.valueOf(mMonth + 1);
        str += "-";
        if (mDay < 10) {
            str += "0" + mDay;
        } else {
            str += mDay;
        }

        tvDate.setText(str);// 填充上去
        // mDate is read back from the view, so the query uses exactly the text just shown.
        mDate = tvDate.getText().toString().trim();
    }

    /**
     * 设置日期
     */
    private void setDateTime() {
        initDateTime();
        updateDateDisplay();
    }

    /**
     * Sets the fields to today from a fresh Calendar; curDate was also set to now when the
     * activity was built, so the arrows and the display start on the same day.
     */
    private void initDateTime() {
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_photo:// 头像
                // The avatar reuses the popup's action number 6 instead of opening the popup.
                BaseApplication.getMtitlePopupWindowInstance(
                        this).funClick(6);
                break;
            case R.id.rl_menu:
                mtitlePopupWindow.showAsDropDown(relHead);
                break;
            case R.id.tv_date:// 点击日期输入框，显示DatePickerDialog
                showDatePicker();
                break;
            case R.id.rl_date_left://左箭头
                // Both arrows replace tvDate's text with getYearAndmonth's result, then reload for
                // the new mDate.
                tvDate.setText(clickLeftMonth());
                getSyncData();
                break;
            case R.id.rl_date_right://右箭头
                tvDate.setText(clickRightMonth());
                getSyncData();
                break;
            case R.id.iv_surgar_search:
                Intent intent = new Intent(context, SearchActivity.class);
                intent.putExtra("chatType", 1);
                // Request code 400 is the one onActivityResult checks for search filters.
                startActivityForResult(intent, 400);
                break;
        }
    }

    /**
     * 时间弹出框
     */
    private void showDatePicker() {
        // Any dialog still showing is closed first, so at most one picker dialog exists at a time.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
        mDialog = new AlertDialog.Builder(context).create();
        View view = View.inflate(context, R.layout.dialog_date_picker, null);
        datePicker = (MyDatePicker) view.findViewById(R.id.datepicker);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        // The title adds one to the zero-based mMonth, so it shows the human month.
        tvTitle.setText(mYear + UIUtils.getString(R.string.year) + (mMonth + 1)
                + UIUtils.getString(R.string.month) + mDay
                + UIUtils.getString(R.string.day));
        // The picker gets the zero-based month, while save below subtracts one from getMonth, so
        // getMonth is handled here as one-based.
        datePicker.setCurDate(mYear, mMonth, mDay);
        datePicker
                .setOnSelectingListener(new MyDatePicker.OnSelectingListener() {

                    @Override
                    public void selected(boolean selected) {
                        // These locals shadow the fields, so moving the picker only changes the
                        // title; the fields change only when save is pressed.
                        int mYear = datePicker.getYear();
                        int mMonth = datePicker.getMonth();
                        int mDay = datePicker.getDayOfMonth();

                        tvTitle.setText(mYear + UIUtils.getString(R.string.year)
                                + mMonth + UIUtils.getString(R.string.month)
                                + mDay + UIUtils.getString(R.string.day));
                    }
                });
        Button save_btn = (Button) view.findViewById(R.id.save_btn);
        Button cancel_btn = (Button) view.findViewById(R.id.cancel_btn);
        save_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (datePicker != null) {
                    mYear = datePicker.getYear();
                    // Converts the picker's one-based month back to the zero-based form that
                    // updateDateDisplay expects.
                    mMonth = datePicker.getMonth() - 1;
                    mDay = datePicker.getDayOfMonth();

                    updateDateDisplay();
                    // Realigns curDate with the picked day through MyTime.getTime on mDate, so the
                    // arrows step from the new day, then reloads.
                    curDate.setTime(MyTime.getTime(mDate));
                    getSyncData();
                }
                mDialog.dismiss();
            }
        });
        cancel_btn.setOnClickListener(new View.OnClickListener() {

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
     * Starts the two-step load; the progress bar stays visible until RefreshAdapter_Hint is
     * handled after the merge.
     */
    private void getSyncData() {
        showProgressBar();
        insulinApi_searchInsulinAndBloodSugarByBranch();
    }

    private void getInsulinPumpApi_searchInsulinPumpByDate() {
        // Pump records are filtered by date, department and hospital; this request runs only after
        // the insulin rows have arrived.
        searchInsulinPumpByDateUrl = ReqUrl.insulinPumpApi_searchInsulinPumpByDate + "?searchDate=" + mDate + "&ksid=" + BaseApplication.deptId + "&hospitalid=" + BaseApplication.hospitalid;
        LogUtil.e(searchInsulinPumpByDateUrl);
        sendGetData(searchInsulinPumpByDateUrl);
    }

    private void insulinApi_searchInsulinAndBloodSugarByBranch() {
        // docName and patName are empty except on the load right after a search returns.
        getInsulinUrl = ReqUrl.insulinApi_searchInsulinAndBloodSugarByBranch
                + "?ksid=" + BaseApplication.deptId + "&searchDate=" + mDate + "&doctorStr=" + docName + "&patientStr=" + patName;
        LogUtil.e(getInsulinUrl);
        sendGetData(getInsulinUrl);
    }

    /**
     * Fetches the pump's base rates for one patient when the tapped row had no pump record; the
     * reply opens the details screen.
     */
    private void insulinPumpApi_getInsulinPumpById(int patientid) {

        showProgressBar();

        getInsulinPumpById = ReqUrl.insulinPumpApi_getInsulinPumpById + "?patientid=" + patientid;
        LogUtil.e(getInsulinPumpById);
        sendGetData(getInsulinPumpById);
    }

    private void insulinPumpApi_saveExecution(String id, String doctname, String executionstatus) {

        showProgressBar();
        // executionstatus is "1" from the dialog's save button and "0" from its cancel button.
        insulinPumpApi_saveExecution = ReqUrl.insulinPumpApi_saveExecution + "?id=" + id + "&doctname=" + doctname + "&executionstatus=" + executionstatus;
        LogUtil.e(insulinPumpApi_saveExecution);
        sendGetData(insulinPumpApi_saveExecution);
    }

    @Override
    public void dealResult(String flag, int statusCode, String errorMsg, String data, String url) {
        if (url.equals(searchInsulinPumpByDateUrl)) {
            // Dates in the reply are parsed with the pattern "MMM dd, yyyy h:mm:ss a", which fills
            // the bean's Date fields such as the supplement times.
            Gson gson = new GsonBuilder().setDateFormat("MMM dd, yyyy h:mm:ss a").create();
            List<InsulinPumpApi_searchInsulinPumpByDateBean> insulinPumps = new ArrayList<InsulinPumpApi_searchInsulinPumpByDateBean>();
            insulinPumps = gson.fromJson(data, new TypeToken<ArrayList<InsulinPumpApi_searchInsulinPumpByDateBean>>() {
            }.getType());
            // The list is cleared before adding, so a null reply leaves it empty, and parseData
            // still runs to rebuild the rows.
            listInsulinPump.clear();
            if (insulinPumps != null) {
                listInsulinPump.addAll(insulinPumps);
            }
            parseData();
        } else if (url.equals(getInsulinUrl)) {
            Gson gson = new GsonBuilder().setDateFormat("MMM dd, yyyy h:mm:ss a").create();
            List<InsulinBeanData> beanDatas = new ArrayList<InsulinBeanData>();
            beanDatas = gson.fromJson(data, new TypeToken<ArrayList<InsulinBeanData>>() {
            }.getType());
            listInsulinBeanData.clear();
            if (beanDatas != null) {
                listInsulinBeanData.addAll(beanDatas);
            }
            // The pump-record request is started from the handler, so it is sent only after the
            // insulin rows are stored.
            handler.sendEmptyMessage(SearchInsulinPumpByDate_Hint);
        } else if (url.equals(getInsulinPumpById)) {
            // The progress bar is hidden first, and startActivitys runs whatever the status or
            // parse outcome; the details screen then gets whatever rates selectInsulinP already
            // held.
            dissmissProgressBar();
            if (statusCode == 1) {
                try {
                    JSONObject obj = new JSONObject(data);
                    String baseRates = obj.getString("baseRates");
                    // The ';'-separated rates fill eight slots. Missing slots become empty
                    // strings, and entries past the eighth are dropped. For example,
                    // "0-6/0.8;6-12/1.0" fills slots 1 and 2 and leaves slots 3 to 8 empty.
                    String[] baseRateStr = baseRates.split(";");
                    String[] baseRateSlots = new String[8];
                    for (int i = 0; i < 8; i++) {
                        try {
                            baseRateSlots[i] = baseRateStr[i];
                        } catch (Exception e) {
                            baseRateSlots[i] = "";
                        }
                    }
                    selectInsulinP.baseRate1 = baseRateSlots[0];
                    selectInsulinP.baseRate2 = baseRateSlots[1];
                    selectInsulinP.baseRate3 = baseRateSlots[2];
                    selectInsulinP.baseRate4 = baseRateSlots[3];
                    selectInsulinP.baseRate5 = baseRateSlots[4];
                    selectInsulinP.baseRate6 = baseRateSlots[5];
                    selectInsulinP.baseRate7 = baseRateSlots[6];
                    selectInsulinP.baseRate8 = baseRateSlots[7];
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            startActivitys();
        } else if (url.equals(insulinPumpApi_saveExecution)) {
            // Both outcomes go through the handler, which hides the progress bar, shows a toast
            // and reloads.
            if (statusCode == 1) {
                handler.sendEmptyMessage(SAVE_OK);
            } else {
                Message msg = handler.obtainMessage();
                msg.obj = errorMsg;
                msg.what = SAVE_NO;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Builds one display row per insulin row. The nested loop takes the first pump record whose
     * patient uid matches, copies it in and sets isInsulinPum to 1. Pump records with no matching
     * insulin row are not shown, and records without patient data are skipped.
     */
    private void parseData() {
        listAdapter.clear();
        for (InsulinBeanData beanData : listInsulinBeanData) {
            InsulinPumpApi_searchInsulinPumpByDateBean searchInsulinP = new InsulinPumpApi_searchInsulinPumpByDateBean(beanData);
            searchInsulinP.isInsulinPum = 0;
            for (InsulinPumpApi_searchInsulinPumpByDateBean insulinP : listInsulinPump) {
                if (insulinP.patientInHospital == null || insulinP.patientInHospital.patientNumber == null) {
                    continue;
                }
                if (beanData.uid == insulinP.patientInHospital.patientNumber.uid) {
                    searchInsulinP.isInsulinPum = 1;
                    searchInsulinP.setInsulinPump(insulinP);
                    break;
                }
            }
            listAdapter.add(searchInsulinP);
        }
        // Sorts numerically by bed number, so "3" comes before "12". A bed number that is missing
        // or not a number counts as -1 and sorts first. For example, beds "12", "3" and "A" order
        // as "A", "3", "12".
        Comparator comparator = new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                InsulinPumpApi_searchInsulinPumpByDateBean p1 = (InsulinPumpApi_searchInsulinPumpByDateBean) o1;
                InsulinPumpApi_searchInsulinPumpByDateBean p2 = (InsulinPumpApi_searchInsulinPumpByDateBean) o2;
                int integer1 = -1, integer2 = -1;
                try {
                    integer1 = Integer.parseInt(StringUtils.getString(p1.patientInHospital.bednumber.trim()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    integer2 = Integer.parseInt(StringUtils.getString(p2.patientInHospital.bednumber.trim()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (integer1 == integer2) {
                    return 0;
                } else if (integer1 > integer2) {
                    return 1;
                } else {
                    return -1;
                }
            }
        };
        Collections.sort(listAdapter, comparator);
        // The search filters are cleared here, so the next reload is unfiltered.
        docName = "";
        patName = "";
        handler.sendEmptyMessage(RefreshAdapter_Hint);
    }

    /**
     * Created when the activity is built, so messages are handled on that thread, where the views
     * are updated and the next requests are sent.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case RefreshAdapter_Hint:
                    setAdapterOrNotify();
                    dissmissProgressBar();
                    break;
                case SearchInsulinPumpByDate_Hint:
                    getInsulinPumpApi_searchInsulinPumpByDate();
                    break;
                case SAVE_OK:
                    dissmissProgressBar();
                    ToastUtil.showToast("保存成功");
                    // A save reloads the list whether or not it succeeded; a failure first shows
                    // the server's errorMsg.
                    getSyncData();
                    break;
                case SAVE_NO:
                    dissmissProgressBar();
                    ToastUtil.showToast(StringUtils.getString((String) msg.obj));
                    getSyncData();
                    break;
            }
        }
    };

    /**
     * The first call creates and attaches the adapter; later calls only notify it. Both end the
     * pull-to-refresh animation.
     */
    public void setAdapterOrNotify() {
        if (mlistViewAdapter == null) {
            mlistViewAdapter = new MListViewAdapter();
            listview.setAdapter(mlistViewAdapter);
            listview.onRefreshComplete();
        } else {
            mlistViewAdapter.notifyDataSetChanged();
            listview.onRefreshComplete();
        }
    }


    /**
     * Reads listAdapter directly, so any change to that list must be followed by
     * setAdapterOrNotify.
     */
    private class MListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listAdapter.size();
        }

        @Override
        public Object getItem(int position) {
            return listAdapter.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are recycled, with each one's Holder kept in its tag so views are injected
            // only once per row view.
            Holder holder = null;
            if (convertView == null) {
                convertView = View
                        .inflate(context, R.layout.adapter_insulinpump, null);
                holder = new Holder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            InsulinPumpApi_searchInsulinPumpByDateBean data = listAdapter.get(position);
            holder.name.setText(StringUtils.getString(data.patientInHospital.patientNumber.name));
            holder.bednumber.setText(StringUtils.getString(data.patientInHospital.bednumber));
            holder.basalrate1.setText(getStringasalrateB(data.baseRate1));
            holder.basalrate2.setText(getStringasalrateB(data.baseRate2));
            holder.basalrate3.setText(getStringasalrateB(data.baseRate3));
            holder.basalrate4.setText(getStringasalrateB(data.baseRate4));
            holder.basalrate5.setText(getStringasalrateB(data.baseRate5));
            holder.basalrate6.setText(getStringasalrateB(data.baseRate6));
            holder.basalrate7.setText(getStringasalrateB(data.baseRate7));
            holder.basalrate8.setText(getStringasalrateB(data.baseRate8));
            // zao, zhong and wan get beforeMorning, beforeNoon and beforedinner.
            holder.zao.setText(StringUtils.getString(data.beforeMorning));
            holder.zhong.setText(StringUtils.getString(data.beforeNoon));
            holder.wan.setText(StringUtils.getString(data.beforedinner));
            // The null checks below overwrite all three supplement texts in every case, so only
            // they decide what is shown.
            holder.supplement1.setText(StringUtils.getString(data.beforedinner));
            holder.supplement2.setText(StringUtils.getString(data.beforedinner));
            holder.supplement3.setText(StringUtils.getString(data.beforedinner));
            if (data.supplementTime1 != null) {
                // A supplement shows its formatted time followed by its value in parentheses.
                holder.supplement1.setText(DateTimeUtils.formatTime(data.supplementTime1.getTime()) + "(" + StringUtils.getString(data.supplementValue1) + ")");
            } else {
                holder.supplement1.setText("");
            }
            if (data.supplementTime2 != null) {
                holder.supplement2.setText(DateTimeUtils.formatTime(data.supplementTime2.getTime()) + "(" + StringUtils.getString(data.supplementValue2) + ")");
            } else {
                holder.supplement2.setText("");
            }
            if (data.supplementTime3 != null) {
                holder.supplement3.setText(DateTimeUtils.formatTime(data.supplementTime3.getTime()) + "(" + StringUtils.getString(data.supplementValue3) + ")");
            } else {
                holder.supplement3.setText("");
            }

            String execute = "";
            // A status of "1" shows as executed, any other non-empty value shows as not executed,
            // and null or empty shows nothing.
            if (data.executionstatus != null && !data.executionstatus.equals("")) {
                if (StringUtils.getString(data.executionstatus).equals("1")) {
                    execute = "已执行";
                } else {
                    execute = "未执行";
                }
            }
            holder.state.setText(execute);
            // The totals cell shows the basal total and the dose total on separate lines.
            holder.zongliang.setText(getZongLiang(data));
            convertView.setBackgroundColor(Color.WHITE);
            return convertView;
        }

    }

    /**
     * Views are injected from a single row view by the constructor.
     */
    static class Holder {
        @ViewInject(R.id.name)
        TextView name;
        @ViewInject(R.id.num)
        TextView bednumber;
        @ViewInject(R.id.basalrate1)
        TextView basalrate1;
        @ViewInject(R.id.basalrate2)
        TextView basalrate2;
        @ViewInject(R.id.basalrate3)
        TextView basalrate3;
        @ViewInject(R.id.basalrate4)
        TextView basalrate4;
        @ViewInject(R.id.basalrate5)
        TextView basalrate5;
        @ViewInject(R.id.basalrate6)
        TextView basalrate6;
        @ViewInject(R.id.basalrate7)
        TextView basalrate7;
        @ViewInject(R.id.basalrate8)
        TextView basalrate8;
        @ViewInject(R.id.zao)
        TextView zao;
        @ViewInject(R.id.zhong)
        TextView zhong;
        @ViewInject(R.id.wan)
        TextView wan;
        @ViewInject(R.id.supplement1)
        TextView supplement1;
        @ViewInject(R.id.supplement2)
        TextView supplement2;
        @ViewInject(R.id.supplement3)
        TextView supplement3;
        @ViewInject(R.id.state)
        TextView state;
        @ViewInject(R.id.zongliang)
        TextView zongliang;

        public Holder(View view) {
            x.view().inject(this, view);
        }
    }

    /**
     * Save records status "1" and cancel records status "0"; each closes the dialog first. Closing
     * it any other way saves nothing.
     */
    private void showExecutionstatusDialog(final String id, final String doctname) {
        final AlertDialog addDialog = new AlertDialog.Builder(context).create();
        View addView = View.inflate(context, R.layout.dialog_save_execution,
                null);
        addView.setBackgroundColor(Color.TRANSPARENT);
        Button save_btn = (Button) addView.findViewById(R.id.save_btn);
        Button cancel_btn = (Button) addView.findViewById(R.id.cancel_btn);
        save_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addDialog.dismiss();
                insulinPumpApi_saveExecution(id, doctname, "1");
            }
        });

        cancel_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addDialog.dismiss();
                insulinPumpApi_saveExecution(id, doctname, "0");
            }
        });
        addDialog.setView(addView);
        addDialog.show();
    }

    /**
     * Hides the bar only when it is shown, so extra calls do nothing.
     */
    private void dissmissProgressBar() {
        if (progressBar != null && progressBar.isShown()) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void showProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The shared popup is closed when the screen pauses, so it does not stay open over another
        // screen.
        if (mtitlePopupWindow.isShowing()) {
            mtitlePopupWindow.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only the search request code with result data applies filters. The cached insulin rows
        // are cleared and the adapter notified before the filtered reload.
        if (requestCode == 400 && data != null) {// 搜索返回
            docName = data.getStringExtra("doc_name");
            patName = data.getStringExtra("pat_name");
            listInsulinBeanData.clear();
            setAdapterOrNotify();
            getSyncData();
        }
    }

    /**
     * Adds "时" after each hour and "u" at the end. For example, "6-12/1.0" becomes "6时-12时/1.0u";
     * null or empty gives "".
     */
    public static String getStringasalrateB(String str) {
        String strs = "";
        if (str != null && !str.equals("")) {
            strs = str.replace("-", "时-").replace("/", "时/") + "u";
        }
        return strs;
    }

    /**
     * The first line is the basal total over all eight slots; the second is the sum of the three
     * pre-meal doses and three supplements. Each is floored to one decimal by StringUtils.
     */
    private String getZongLiang(InsulinPumpApi_searchInsulinPumpByDateBean read) {

        // 基础率的总量
        double zong = sumJCL(read.baseRate1) + sumJCL(read.baseRate2)
                + sumJCL(read.baseRate3) + sumJCL(read.baseRate4)
                + sumJCL(read.baseRate5) + sumJCL(read.baseRate6)
                + sumJCL(read.baseRate7) + sumJCL(read.baseRate8);

        double waiup = sumDJL(read.beforedinner) + sumDJL(read.beforeMorning)
                + sumDJL(read.beforeNoon) + sumDJL(read.supplementValue1)
                + sumDJL(read.supplementValue2) + sumDJL(read.supplementValue3);
        return StringUtils.changeNumberTypeFLOOR(zong, 1) + "\n\n"
                + StringUtils.changeNumberTypeFLOOR(waiup, 1);
    }


    /**
     * Parses "start-end/rate" into hours times rate. For example, "6-12/1.0" gives 6 × 1.0 = 6.0.
     * An end at or before the start, such as "22-2/0.5", gives 0, and any malformed text also
     * gives 0.
     */
    private double sumJCL(String jcl) {
        if (StringUtils.getString(jcl).equals("")) {
            return 0;
        }
        double totolJCL = 0;
        int startHour, endHour;
        // 格式: 开始时-结束时/每小时的量
        double s = 0;// 基础率每个小时的量
        try {
            String[] parts = jcl.split("/");
            s = Double.parseDouble(parts[1]);// 基础率
            String s1 = parts[0];
            String[] s1s = s1.split("-");
            startHour = Integer.parseInt(s1s[0]);// 开始时间
            endHour = Integer.parseInt(s1s[1]);// 结束时间
            if (endHour <= startHour) {
                totolJCL = 0;
            } else {
                totolJCL = (endHour - startHour) * s;
            }
        } catch (Exception e) {
            return 0;
        }
        return totolJCL;
    }

    /**
     * Returns the dose as a number, or 0 when it is null, empty or not numeric, so one bad value
     * does not break the total.
     */
    private double sumDJL(String djl) {
        if (StringUtils.getString(djl).equals("")) {
            return 0;
        }
        double totolDJL = 0;
        try {
            totolDJL = Double.parseDouble(djl);
        } catch (Exception e) {
            return 0;
        }
        return totolDJL;
    }

    /**
     * Stamps the current tvDate text onto the selected row and passes the row as an extra, which
     * putExtra accepts only as Serializable or Parcelable.
     */
    private void startActivitys() {

        Intent intent = new Intent(this, InsulinPumpDetailsActivity.class);
        selectInsulinP.tvDate = tvDate.getText().toString();
        intent.putExtra("insulinP", selectInsulinP);
        startActivity(intent);
    }
}
