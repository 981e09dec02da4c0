/*
 * Shows insulin order records in one of two views: a grid with one row per date and four dose
 * slots, or a flat list with one row per record. A caller passes a response to dealResult, which
 * clears dataList, fills it through parseJson and posts a message to the handler. parseData groups
 * the records by date into dateSet and builds four slot cells per date in insulinBeans, whose
 * order MyAdapter depends on. The shown month is kept in curDate, the shared calendar and
 * mYear/mMonth/mDay, and is moved by the arrow controls and the date picker dialog. btn_qiehuan
 * flips showType, and setAdapterOrNotify then fills and shows the view it selects.
 */
package com.selrovia.hospital.fragment;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.adapter.ListViewBaseAdapter;
import com.selrovia.hospital.bean.InsulinBeanData;
import com.selrovia.hospital.bean.SortByTime2;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.picker.MyDatePicker;
import com.selrovia.hospital.util.DensityUtil;
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.UIUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 说明：医嘱执行
 */

public class DoctorOrderFragment extends Fragment  implements View.OnClickListener {

    private static final String TAG = "DoctorOrderFragment";

    /**
     * Toggles showType between the grid and the list; see onClick.
     */
    @ViewInject(R.id.btn_qiehuan)
    private Button btnQiehuan;
    @ViewInject(R.id.ll_content1)
    private LinearLayout ll_content1;
    @ViewInject(R.id.ll_content2)
    private LinearLayout ll_content2;

    /**
     * Shared by the month arrows, the picker's save button and getYearAndmonth, which each set or
     * read it around curDate, so its value between calls is whatever the last of them left.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Anchor of month navigation: clickLeftMonth and clickRightMonth move it by one month, and the
     * picker's save sets it to the chosen day.
     */
    private Date curDate = new Date();
    private int pageNum;
    /**
     * Raw records of the latest load; dealResult clears it on success before parseJson appends,
     * and the list view reads it directly by position.
     */
    private List<InsulinBeanData> dataList = new ArrayList<>();
    /**
     * Date string from MyTime.getDate mapped to one record of that date; a later record with the
     * same date replaces the earlier one, and the record that remains carries maxValueNum for its
     * grid row.
     */
    private HashMap<String, InsulinBeanData> dataMap = new HashMap<>();
    /**
     * One record per date, sorted by SortByTime2; each entry is the same object held in dataMap,
     * so maxValueNum written through dataMap is what MyAdapter reads.
     */
    private List<InsulinBeanData> dateSet = new ArrayList<>();
    @ViewInject(R.id.date_left)
    private ImageView dateLeft;
    @ViewInject(R.id.tv_date)
    private TextView tvDate;
    @ViewInject(R.id.date_right)
    private ImageView dateRight;
    @ViewInject(R.id.grid)
    private PullToRefreshGridView gridView;
    /**
     * Inner grid of the pull-to-refresh wrapper, set in onCreateView; setAdapterOrNotify uses it,
     * so it cannot run before the view is created.
     */
    private GridView mGridView;
    @ViewInject(R.id.progressBar)
    private ProgressBar progressBar;
    /**
     * Holds the zero-padded year-month text written by updateDateDisplay, even after tvDate is
     * overwritten with the monthText form.
     */
    private String mDate;
    private MyAdapter adapter;
    /**
     * Message 100 means an empty load with dataList already cleared, 200 a parsed load, and 600 a
     * failed request; each ends the list's pull-to-refresh state first.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 100:
                    Toast.makeText(getContext(), "当前没有更多内容了", Toast.LENGTH_SHORT).show();
                    listview.onRefreshComplete();
                    // dataList is empty here, so parseData takes its early branch and clears every
                    // derived collection.
                    parseData();
                    break;
                case 200:
                    listview.onRefreshComplete();
                    // parseJson has already rebuilt the data; this only refreshes whichever view
                    // showType selects.
                    setAdapterOrNotify();
                    break;

                case 600:
                    listview.onRefreshComplete();
                    dismissProgressBar();
                    Toast.makeText(getContext(), "数据请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Four cells per date in dateSet order, slots 1 to 4, so the cells for dateSet index n sit at
     * 4n to 4n+3; MyAdapter relies on that layout.
     */
    private List<InsulinBeanData> insulinBeans = new ArrayList<>();
    /**
     * Rebuilds dataMap, dateSet and insulinBeans from dataList, then refreshes the visible view
     * and hides the progress bar. Each slot cell collects every record with its date and subtype
     * and a non-blank value.
     */
    private void parseData() {
        // With no records, all derived collections are cleared so neither adapter keeps showing
        // data from an earlier load.
        if (dataList.size() == 0) {
            dataMap.clear();
            dateSet.clear();
            insulinBeans.clear();
            setAdapterOrNotify();
            progressBar.setVisibility(View.GONE);
            return;
        }
        // The map is filled before dataList is sorted, so for a date with several records the one
        // kept is the last in arrival order.
        dataMap.clear();
        for (int i = 0; i < dataList.size(); i++) {

            dataMap.put(MyTime.getDate(dataList.get(i).testtimeLong), dataList.get(i));
        }

        dateSet.clear();
        // Sorting in place also reorders the rows of the list view, which reads dataList.
        Collections.sort(dataList, new SortByTime2());
        Iterator iterator = dataMap.keySet().iterator();
        while (iterator.hasNext()) {
            dateSet.add(dataMap.get(iterator.next()));
        }

        insulinBeans.clear();
        // dateSet must be sorted before the cells are built, because the cell order follows it.
        Collections.sort(dateSet, new SortByTime2());
        for (InsulinBeanData data : dateSet) {
            // i runs from 1 to 4 and is passed as the slot number; the matching below compares
            // each cell's subtype with each record's subtype.
            for (int i = 1; i < 5; i++) {
                insulinBeans.add(new InsulinBeanData(data.uid, data.bednumber, data.patientName, data.doctname, i
                        , data.insulinName, data.bloodSugar, data.insulinZao, data.insulinZhong, data.insulinWan, data.insulinShui));
            }
        }

        for (InsulinBeanData data : dataList) {
            String value = data.insulinValue;
            String name = data.insulinName;
            // A null or "0.0" value becomes blank, and blank values fail the match below, so they
            // add no text and do not count toward row height.
            if (value == null || "0.0".equals(value)) {
                value = "";
            }
            // Every record is checked against every cell, so the work grows with records times
            // dates times four.
            for (InsulinBeanData bean : insulinBeans) {
                String date = MyTime.getDate(bean.testtimeLong);
                int subType = bean.subtype;
                if (date.equals(MyTime.getDate(data.testtimeLong))
                        && subType == data.subtype&&!"".equals(value)) {
                    // valueNum counts the lines in this cell, and the largest count among a date's
                    // cells is kept as maxValueNum on the dataMap record. Example: two non-blank
                    // records for one date in slot 1 and one in slot 3 give counts 2 and 1, so
                    // maxValueNum becomes 2.
                    bean.valueNum++;
                    if (dataMap.containsKey(date)&& dataMap.get(date).maxValueNum < bean.valueNum) {
                        dataMap.get(date).maxValueNum = bean.valueNum;
                    }
                    // Lines are joined by a newline: records A with 4 and then B with 6 in the
                    // same slot give "A 4" and "B 6" on two lines.
                    if (!"".equals(bean.insulinValue)) {
                        bean.insulinValue += "\n" + name + " " + value;
                    } else {
                        bean.insulinValue = name + " " + value;
                    }
                }
            }
        }


        progressBar.setVisibility(View.GONE);
        setAdapterOrNotify();
    }

    /**
     * Appends the parsed records to dataList; dealResult clears the list first on a fresh load. A
     * null or empty array adds nothing and parseData rebuilds the views from dataList.
     */
    private void parseJson(String dealResult) {
        // Date fields in the response are parsed with this pattern.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        List<InsulinBeanData> temp = gson.fromJson(dealResult,
                new TypeToken<List<InsulinBeanData>>() {
                }.getType());
        // Both branches call parseData, so a null or empty result still rebuilds the views from
        // whatever dataList holds.
        if (temp != null && temp.size() > 0) {
            dataList.addAll(temp);
            parseData();
        } else {
            parseData();
        }

    }

    /**
     * Made anew on every list refresh; see setAdapterOrNotify.
     */
    private MListViewAdapter mlistViewAdapter;

    /**
     * Shows the grid or the list as showType says, gives it the current data, ends its
     * pull-to-refresh and hides the progress bar. The grid adapter is made once and then notified,
     * while the list adapter is rebuilt around dataList each time.
     */
    private void setAdapterOrNotify() {

        if (!showType) {
            gridView.setVisibility(View.VISIBLE);
            mGridView.setVisibility(View.VISIBLE);
            listview.setVisibility(View.GONE);
            mlistView.setVisibility(View.GONE);
            if (adapter == null) {
                adapter = new MyAdapter();
                mGridView.setAdapter(adapter);
                gridView.onRefreshComplete();
            } else {
                adapter.notifyDataSetChanged();
                gridView.onRefreshComplete();
            }
        } else {
            gridView.setVisibility(View.GONE);
            mGridView.setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);
            mlistView.setVisibility(View.VISIBLE);

            if (mlistViewAdapter == null) {

                mlistViewAdapter = new MListViewAdapter(dataList);
                mlistView.setAdapter(mlistViewAdapter);
                listview.onRefreshComplete();
            } else if (mlistViewAdapter != null) {
                mlistViewAdapter = null;

                mlistViewAdapter = new MListViewAdapter(dataList);
                mlistView.setAdapter(mlistViewAdapter);
                //刷新数据
                mlistViewAdapter.notifyDataSetChanged();
                listview.onRefreshComplete();
            }
        }
        progressBar.setVisibility(View.GONE);
    }

    private MyDatePicker datePicker;
    private TextView tvTitle;
    private AlertDialog mDialog;
    /**
     * Selected year, month and day; mMonth is 0-based as in Calendar, so every display adds 1.
     */
    private int mYear, mMonth, mDay;

    /**
     * 设置初始化时间
     */
    private void setDateTime() {
        // Starts from today and writes the year-month label, which also sets mDate.
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        updateDateDisplay();
    }

    /**
     * 设置提示框显示日期
     */
    private void showDatePicker() {
        // Only one picker dialog is kept; a dialog that is still showing is closed before the new
        // one is built.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }

        mDialog = new AlertDialog.Builder(getContext()).create();

        View view = View.inflate(getActivity(), R.layout.dialog_date_picker, null);
        datePicker = (MyDatePicker) view.findViewById(R.id.datepicker);

        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        // mMonth is 0-based, so 1 is added for the title; the listener below prints the picker's
        // month as it is.
        tvTitle.setText(mYear + " 年 " + (mMonth + 1) + " 月 " + mDay + " 日");
        datePicker.setCurDate(mYear, mMonth, mDay);
        datePicker.setOnSelectingListener(new MyDatePicker.OnSelectingListener() {
            @Override
            public void selected(boolean selected) {

                int year = datePicker.getYear();
                int month = datePicker.getMonth();
                int day = datePicker.getDayOfMonth() != 0 ? datePicker.getDayOfMonth() : 0;
                tvTitle.setText(year + " 年 " + (month) + " 月 " + (day) + " 日");
            }
        });
        Button save_btn = (Button) view.findViewById(R.id.save_btn);
        Button cancel_btn = (Button) view.findViewById(R.id.cancel_btn);
        save_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (datePicker != null) {
                    // the picker reports a 1-based month
                    mYear = datePicker.getYear();
                    mMonth = datePicker.getMonth() - 1;
                    mDay = datePicker.getDayOfMonth();
                    // calendar.set changes only the date fields and keeps the time of day already
                    // in the calendar.
                    calendar.set(mYear, mMonth, mDay);
                    curDate = calendar.getTime();
                    updateDateDisplay();
                    // initData only shows the progress bar; the data itself arrives through
                    // dealResult.
                    initData();

                }
                mDialog.dismiss();
            }
        });
        cancel_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });

        view.setBackgroundColor(Color.WHITE);
        mDialog.setView(view, 0, 0, 0, 0);
        mDialog.show();
    }

    /**
     * 获取提示框显示日期
     */
    private void updateDateDisplay() {
        // Builds a yyyy-MM label with a padded month: mMonth 2 gives "-03", and mMonth 10 gives
        // "-11".
        String str = mYear+"-";
        if ((mMonth + 1) < 10) {
            str += "0" + (mMonth + 1);
        } else {
            str += String.valueOf(mMonth + 1);
        }

        tvDate.setText(str);
        // mDate is read back from the label, so it matches the padded text written here.
        mDate = tvDate.getText().toString().trim();
    }

    /***
     * 日期切换 后一月
     */
    public String clickRightMonth() {
        // Calendar.add clamps the day: moving from the 31st into a 30-day month lands on the 30th,
        // and curDate keeps that day afterwards.
        calendar.setTime(curDate);
        calendar.add(Calendar.MONTH, 1);

        curDate = calendar.getTime();
        View itemView = new View(BaseApplication.getAppContext());
        itemView.invalidate();
        // Returns getYearAndmonth's label, which also refreshes mYear, mMonth, mDay and mDate from
        // curDate.
        return getYearAndmonth();

    }

    /***
     * 日期切换 前一月
     */
    public String clickLeftMonth() {
        // Same as clickRightMonth, one month back.
        calendar.setTime(curDate);
        calendar.add(Calendar.MONTH, -1);
        curDate = calendar.getTime();
        View itemView = new View(BaseApplication.getAppContext());
        itemView.invalidate();
        return getYearAndmonth();
    }

    /**
     * Holds the single text cell of a grid item; xUtils injects tvContent from the item layout.
     */
    private class ViewHolder {
        @ViewInject(R.id.tv_content)
        TextView tvContent;

        public ViewHolder(View rootView) {
            x.view().inject(this, rootView);
        }
    }

    /**
     * Lays out the grid as five cells per date: the date, then the four slot texts from
     * insulinBeans.
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Five cells for each entry of dateSet; with no dates the grid is empty.
            return dateSet.size() * 5;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.item_insulin_manager, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // five cells per date: the date itself, then the four dose slots
            int index = position / 5;
            // Example: position 7 gives index 1 and indexChild 2, so the cell shows
            // insulinBeans[1*4+2-1], which is insulinBeans[5], slot 2 of the second date.
            int indexChild = position % 5;
            // A maxValueNum of 0, meaning the date has no non-blank value, counts as one line.
            int valueNum = dateSet.get(index).maxValueNum!=0? dateSet.get(index).maxValueNum:1;
            if (indexChild == 0) {
                holder.tvContent.setText(MyTime.getDate(dateSet.get(index).testtimeLong));
            } else if (indexChild == 1 || indexChild == 2 || indexChild == 3 || indexChild == 4) {

                holder.tvContent.setText(insulinBeans.get(index * 4 + indexChild - 1).insulinValue);

            } else {
                holder.tvContent.setText("");
            }
            // Rows with up to two lines use the fixed insulindp185 height; more lines scale
            // insulindp36 by the count, so 4 lines give four times insulindp36. All five cells of
            // a date get the same height because it comes from the date's record.
            int height = UIUtils.getDimens(R.dimen.insulindp185);
            if (valueNum > 2 ) {

                height = UIUtils.getDimens(R.dimen.insulindp36)*valueNum;
            }

            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
            return convertView;
        }
    }

    /**
     * Indexed by the 0-based month in getYearAndmonth, so the array needs at least twelve entries.
     */
    public String[] monthText = UIUtils.getResources().getStringArray(R.array.time);

    /**
     * Copies the fields out of curDate, refreshes the padded label and mDate, then returns the
     * year joined to the monthText entry, which onClick writes over the label.
     */
    public String getYearAndmonth() {

        calendar.setTime(curDate);
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
        updateDateDisplay();

        return mYear + "-" + monthText[mMonth];
    }

    /**
     * Only shows the progress bar; setAdapterOrNotify, parseData or message 600 hides it again.
     */
    public void initData() {

        progressBar.setVisibility(View.VISIBLE);

    }

    /**
     * initBool 1 marks a successful response, and dataList is cleared before anything else. An
     * empty or null parm posts message 100 without parsing; otherwise the response is parsed and
     * message 200 is posted. Any other initBool posts 600 and leaves dataList as it was.
     */
    public void dealResult(String response, int initBool, String Url, String parm, String Msg) {
        if (1 == initBool) {
            dataList.clear();
            if (parm == null || "".equals(parm)) {
                handler.sendEmptyMessage(100);
                return;
            }
            parseJson(response);
            handler.sendEmptyMessage(200);
        } else {
            handler.sendEmptyMessage(600);
        }

    }

    public void dismissProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    @ViewInject(R.id.listview)
    private PullToRefreshListView listview;

    /**
     * Inner list of listview, set in onCreateView before any adapter is attached.
     */
    private ListView mlistView;

    /**
     * Draws one row per record, reading the fragment's dataList by position.
     */
    private class MListViewAdapter extends ListViewBaseAdapter {

        public MListViewAdapter(List mTieziData) {
            super(mTieziData);

        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder2 holder = null;
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.item_pager_follow_record, null);
                holder = new Holder2(convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder2) convertView.getTag();
            }

            holder.tvHospitalName.setText(MyTime.getDateTimeHour(dataList.get(position).testtimeLong));
            // Subtypes 1 to 4 are labelled morning, noon, evening and bedtime; any other subtype
            // shows an empty label.
            if (1 == dataList.get(position).subtype) {
                holder.tvDoctor.setText("早");
            } else if (2 == dataList.get(position).subtype) {
                holder.tvDoctor.setText("中");
            } else if (3 == dataList.get(position).subtype) {
                holder.tvDoctor.setText("晚");
            } else if (4 == dataList.get(position).subtype) {
                holder.tvDoctor.setText("睡前");
            } else {
                holder.tvDoctor.setText("");
            }
            String followDate = "";
            if( !TextUtils.isEmpty(dataList.get(position).insulinName)){
                followDate = dataList.get(position).insulinName;
            }
            holder.tvFollowDate.setText(followDate);
            String followContent = "";
            if ( !TextUtils.isEmpty(dataList.get(position).insulinValue)) {
                followContent =  dataList.get(position).insulinValue;
            }
            holder.tvFollowCreate.setText(followContent);
            String unitId = "";
            if ( !TextUtils.isEmpty(dataList.get(position).createName)) {
                unitId =  dataList.get(position).createName;
            }
            holder.tvFollowStatus.setText(unitId);
            // Every row gets the same height, taken from DensityUtil.setMHeight.
            convertView.setLayoutParams(
                    new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                            DensityUtil.setMHeight(getActivity())));
            return convertView;
        }
    }

    /**
     * Row holder for the list view; its five fields show the time, slot label, insulin name, value
     * and creator.
     */
    class Holder2 {
        @ViewInject(R.id.tv_hospital_name)
        TextView tvHospitalName;
        @ViewInject(R.id.tv_doctor)
        TextView tvDoctor;

        @ViewInject(R.id.tv_follow_date)
        TextView tvFollowDate;
        @ViewInject(R.id.tv_follow_create)
        TextView tvFollowCreate;
        @ViewInject(R.id.tv_follow_status)
        TextView tvFollowStatus;

        public Holder2(View view) {
            x.view().inject(this, view);
        }
    }

    /**
     * false shows the grid and true the list; only btn_qiehuan flips it.
     */
    private boolean showType = false;
    @ViewInject(R.id.rl_date_left)
    private RelativeLayout rl_date_left;
    @ViewInject (R.id.rl_date_right)
    private  RelativeLayout rl_date_right;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = View.inflate(getContext(), R.layout.pager_medical_orders, null);
        x.view().inject(this, rootView);
        Time t = new Time("GMT+8");
        t.setToNow();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
        Date date = new Date();
        // setDateTime below sets the year, month and day again from a fresh Calendar and rewrites
        // mDate from the label.
        mDate = format.format(date);
        Log.i("test", mDate);
        Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        setDateTime();


        dateLeft.setOnClickListener(this);
        dateRight.setOnClickListener(this);
        rl_date_right.setOnClickListener(this);
        rl_date_left.setOnClickListener(this);
        tvDate.setOnClickListener(this);
        btnQiehuan.setOnClickListener(this);
        // The grid panel starts visible, matching showType false.
        ll_content1.setVisibility(View.VISIBLE);
        ll_content2.setVisibility(View.GONE);
        // Only a pull from the top triggers a refresh; the pull labels come from string resources.
        gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // mGridView must be set here before anything calls setAdapterOrNotify.
        mGridView = gridView.getRefreshableView();
        gridView.getLoadingLayoutProxy(true, false).setPullLabel(UIUtils.getString(R.string.pull_refresh));
        gridView.getLoadingLayoutProxy(true, false).setRefreshingLabel(UIUtils.getString(R.string.pull_loading));
        gridView.getLoadingLayoutProxy(true, false).setReleaseLabel(UIUtils.getString(R.string.pull_putdown));

        listview.setVisibility(View.GONE);
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                // A refresh from the header calls initData; any other refresh is ended at once.
                if (gridView.isHeaderShown()) {

                    initData();
                } else {
                    gridView.onRefreshComplete();
                }
            }
        });
        listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mlistView = listview.getRefreshableView();
        listview.getLoadingLayoutProxy(true, false).setPullLabel(UIUtils.getString(R.string.pull_refresh));
        listview.getLoadingLayoutProxy(true, false).setRefreshingLabel(UIUtils.getString(R.string.pull_loading));
        listview.getLoadingLayoutProxy(true, false).setReleaseLabel(UIUtils.getString(R.string.pull_putdown));
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (listview.isHeaderShown()) {

                    initData();
                } else {
                    listview.onRefreshComplete();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // date_left shares the default branch, so any id not listed also steps back a month.
        switch (v.getId()) {
            case R.id.rl_date_right:
            case R.id.date_right:
              // The label is replaced with getYearAndmonth's monthText form, while mDate keeps the
              // padded yyyy-MM that updateDateDisplay wrote just before.
              tvDate.setText(clickRightMonth());
                initData();

                break;
            case R.id.tv_date:
                showDatePicker();
                break;
            case R.id.btn_qiehuan:
                // Flipping showType and then calling setAdapterOrNotify shows the chosen view with
                // the current data.
                showType = !showType;
                if (showType) {
                    Log.i(TAG,"显示lsitview");
                    ll_content1.setVisibility(View.GONE);
                    gridView.setVisibility(View.GONE);
                    ll_content2.setVisibility(View.VISIBLE);
                    listview.setVisibility(View.VISIBLE);
                } else {
                    Log.i(TAG,"显示gridView");
                    ll_content1.setVisibility(View.VISIBLE);
                    gridView.setVisibility(View.VISIBLE);
                    ll_content2.setVisibility(View.GONE);
                    listview.setVisibility(View.GONE);
                }
                setAdapterOrNotify();
                break;
            case R.id.date_left:
            default:
                tvDate.setText(clickLeftMonth());

                initData();
                break;

        }
    }
}
