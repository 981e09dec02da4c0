/*
 * Shows one patient's blood sugar statistics for a single chosen day. On resume, on
 * pull-to-refresh or when its callback is invoked, getSugarData fetches every reading for the uhid
 * into dataSugar. initData then picks yesterday, and shaiXuanData filters the cached readings to
 * that day to fill the summary texts, the pie chart and the line chart. The date picker only
 * reruns that filter on the cached list and does not fetch again. Counts and chart arrays pass
 * between steps through shared fields, so the steps inside shaiXuanData must run in their current
 * order.
 */
package com.selrovia.hospital.fragment.sugardata.fragment;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.bean.BloodSugarDataListNewBean;
import com.selrovia.hospital.bean.SubTypeBean;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.myinterface.CallBackListener;
import com.selrovia.hospital.picker.MyDatePicker;
import com.selrovia.hospital.util.DateTimeUtils;
import com.selrovia.hospital.util.LocalUtils;
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.MyXFormatter;
import com.selrovia.hospital.util.NativeMethodUtils;
import com.selrovia.hospital.util.SharedPreferencesUtils;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.UIUtils;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 血糖统计
 */

public class SugarBloodStatisticsFragment extends Fragment implements CallBackListener {
    /**
     * The inflated layout is cached across onCreateView calls so widgets and loaded data survive;
     * getSugarData treats null here as "not inflated yet" and does nothing.
     */
    private View view;
    private TextView tv_total, tv_ok, tv_di, tv_gao, tv_dizhi, tv_gaozhi;
    private PullToRefreshScrollView scrollView;
    /**
     * The selected day as Calendar-style fields: mMonth is zero-based. They are set to today by
     * initDateTime and changed only by the picker's save button.
     */
    private int mYear;
    private int mMonth, mDay;
    private TextView riqixuanze;
    private TextView nodata;
    /**
     * The day string used as the filter key in shaiXuanData; updateDateDisplay writes it in
     * yyyy-MM-dd form so it can match the SimpleDateFormat output there.
     */
    private String mDate;
    private PieChart pieChart;
    private LineChart lineChart;
    private ProgressBar sugardata_progressBar;
    private TextView txt_sdbg, txt_ppge, txt_lage, hba1c, xtpjz, tir_dy, tir_db, tir_xy;
    /**
     * Patient id read from the fragment arguments (empty if absent) and sent with each fetch.
     */
    private String uhid;
    /**
     * All readings from the last fetch, across every day. Only the fetch callback rewrites it, so
     * choosing another day filters this list without a network call.
     */
    private List<BloodSugarDataListNewBean> dataSugar = new ArrayList<>();
    private static final String TAG = "SugarBloodStatisticsFra";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first call inflates and binds; later calls return the same view.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_sugar_statistics, container, false);
            initView(view);
        } else {
            // A View can have only one parent, so the cached view is detached from its old
            // container before the framework attaches it again.
            ViewGroup group = (ViewGroup) this.view.getParent();
            if (null != group) {
                group.removeView(view);
            }
        }
        return view;
    }

    /**
     * Line chart input written by setDataSugar and read by initLineChart: values[i] is the reading
     * at x position i, times[i] its label, and count their shared length.
     */
    private float[] values;
    private int count;
    protected String[] times;

    // 设置数据
    private void setDataSugar(List<BloodSugarDataListNewBean> listAll) {
        if (listAll != null || listAll.size() > 0) {
            values = new float[listAll.size()];
            times = new String[listAll.size()];
            count = listAll.size();
            int i = 0;
            while (i < count) {
                // The list arrives sorted newest first by gaozhongDi, and reading index count - i
                // - 1 reverses it, so readings [t3, t2, t1] are plotted as t1, t2, t3 from left to
                // right.
                BloodSugarDataListNewBean dataListNewBean = listAll.get(count - i - 1);
                try {
                    // An unparseable value is plotted as 0 instead of being dropped, which keeps
                    // values and times aligned index by index.
                    values[i] = Float.parseFloat(dataListNewBean.bloodSugarValue);
                } catch (Exception e) {
                    values[i] = 0;
                }
                times[i] = DateTimeUtils.formatTime(dataListNewBean.testtime.getTime());
                i++;
            }
        } else {
            values = new float[0];
            times = new String[0];
            count = 0;
        }
    }

    private void initLineChart() {
        // For a day with no readings the chart is cleared and shows its no-data text instead of
        // getting an empty data set.
        if (values.length == 0) {
            lineChart.setNoDataText("暂无数据");
            lineChart.clear();
            lineChart.invalidate();
            return;
        }
        Description description = lineChart.getDescription();
        description.setEnabled(false);
        MyXFormatter myXFormatter = new MyXFormatter(times);
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        //去掉周围的线
        xAxis.setDrawAxisLine(false);
        //去掉网格线
        xAxis.setDrawGridLines(false);
        xAxis.setLabelRotationAngle(0);
        // One label fewer than the number of points; a single reading gives a label count of 0.
        xAxis.setLabelCount(values.length - 1);
        // The formatter is given the same times array whose indexes match the entry x values built
        // below.
        xAxis.setValueFormatter(myXFormatter);
        List<Entry> entries = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            entries.add(new Entry(i, values[i]));
        }
        LineDataSet lineDataSet = new LineDataSet(entries, "血糖值趋势图");
        lineDataSet.setColor(Color.parseColor("#4CB4FD"));
        // A freshly built data set starts in linear mode, so this ternary selects cubic Bezier
        // smoothing.
        lineDataSet.setMode(lineDataSet.getMode() == LineDataSet.Mode.CUBIC_BEZIER
                ? LineDataSet.Mode.LINEAR
                : LineDataSet.Mode.CUBIC_BEZIER);
        lineDataSet.setCircleColor(Color.parseColor("#f69988"));
        lineDataSet.setValueTextSize(12f);
        // 线宽
        lineDataSet.setLineWidth(2f);
        // 圆的半径
        lineDataSet.setCircleRadius(4f);
        // 设置圆为实心的
        lineDataSet.setDrawCircleHole(false);

        List<ILineDataSet> dataSets = new ArrayList<>();
        //第一组线类容添加
        dataSets.add(lineDataSet);
        LineData lineData = new LineData(dataSets);
        lineChart.setData(lineData);
        lineChart.invalidate();
    }

    /**
     * Binds the widgets, wires refresh and date picking, and reads the uhid; getArguments() is
     * dereferenced, so the fragment must be created with an arguments bundle.
     */
    private void initView(View s) {
        tv_total = (TextView) s.findViewById(R.id.data_fragment_tv_total);
        tv_ok = (TextView) s.findViewById(R.id.data_fragment_tv_ok);
        tv_di = (TextView) s.findViewById(R.id.data_fragment_tv_di);
        tv_gao = (TextView) s.findViewById(R.id.data_fragment_tv_gao);
        tv_dizhi = (TextView) s.findViewById(R.id.dynamics_tv_min);
        tv_gaozhi = (TextView) s.findViewById(R.id.dynamics_tv_max);
        txt_sdbg = (TextView) s.findViewById(R.id.txt_sdbg);
        txt_ppge = (TextView) s.findViewById(R.id.txt_ppge);
        txt_lage = (TextView) s.findViewById(R.id.txt_lage);
        hba1c = (TextView) s.findViewById(R.id.hba1c);
        xtpjz = (TextView) s.findViewById(R.id.xtpjz);
        tir_dy = (TextView) s.findViewById(R.id.tir_dy);
        tir_db = (TextView) s.findViewById(R.id.tir_db);
        tir_xy = (TextView) s.findViewById(R.id.tir_xy);
        riqixuanze = (TextView) s.findViewById(R.id.riqixuanze);
        sugardata_progressBar = (ProgressBar) s.findViewById(R.id.sugardata_progressBar);
        nodata = (TextView) s.findViewById(R.id.nodata);
        scrollView = (PullToRefreshScrollView) s.findViewById(R.id.scrollview);
        // Only a pull down from the top triggers onRefresh, which fetches fresh data from the
        // server.
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                getSugarData(); // 下拉刷新
            }
        });
        initDateTime();
        riqixuanze.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 显示时间选择控件
                showDatePicker(riqixuanze);
            }
        });
        pieChart = (PieChart) s.findViewById(R.id.pieChart);
        lineChart = (LineChart) s.findViewById(R.id.lineChart);
        uhid = getArguments().getString("uhid", "");
    }

    /**
     * Seeds the date fields from the device clock; the date text itself is set later by initData.
     */
    private void initDateTime() {
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * The month is stored zero-based, so 1 is added and single digits are padded: month index 2
     * and day 5 give "-03-05" after the year. The padded text is also stored in mDate so the shown
     * date and the filter key agree.
     */
    private void updateDateDisplay(TextView mTime) {
        StringBuilder time = new StringBuilder();
        time.append(mYear).append("-");
        if ((mMonth + 1) < 10) {
            time.append("0").append(mMonth + 1);
        } else {
            time.append(mMonth + 1);
        }
        time.append("-");
        if (mDay < 10) {
            time.append("0").append(mDay);
        } else {
            time.append(mDay);
        }
        mTime.setText(time.toString());
        mDate = mTime.getText().toString().trim();
    }

    /**
     * The dialog opens on the currently selected fields. Scrolling only updates the title, save
     * commits the pick and refilters, and cancel leaves everything unchanged.
     */
    private void showDatePicker(final TextView mTime) {
        final AlertDialog mDialog = new AlertDialog.Builder(getActivity()).create();
        View view = View.inflate(getActivity(), R.layout.dialog_date_picker, null);
        final MyDatePicker datePicker = (MyDatePicker) view.findViewById(R.id.datepicker);
        final TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText(mYear + UIUtils.getString(R.string.year) + (mMonth + 1) + UIUtils.getString(R.string.month) + mDay + UIUtils.getString(R.string.day));
        datePicker.setCurDate(mYear, mMonth, mDay);
        datePicker.setOnSelectingListener(new MyDatePicker.OnSelectingListener() {
            @Override
            public void selected(boolean selected) {
                // These locals shadow the fields, so scrolling changes only the title text. The
                // month is printed as the picker returns it, while the save handler subtracts 1,
                // so the picker's month is handled as one-based.
                int mYear = datePicker.getYear();
                int mMonth = datePicker.getMonth();
                int mDay = datePicker.getDayOfMonth();
                tv_title.setText(mYear + UIUtils.getString(R.string.year) + mMonth + UIUtils.getString(R.string.month) + mDay + UIUtils.getString(R.string.day));
            }
        });
        Button mTimeBtn = (Button) view.findViewById(R.id.save_btn);
        Button mCancelBtn = (Button) view.findViewById(R.id.cancel_btn);
        mTimeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (datePicker != null) {
                    mYear = datePicker.getYear();
                    // Turns the picker's one-based month back into the zero-based form that
                    // updateDateDisplay and the dialog title add 1 to.
                    mMonth = datePicker.getMonth() - 1;
                    mDay = datePicker.getDayOfMonth();
                    updateDateDisplay(mTime);
                    // Refilters the cached readings for the new day; nothing is fetched.
                    shaiXuanData(mDate);
                }
                mDialog.dismiss();
            }

        });
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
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
     * Keeps readings whose testtime formats to exactly the given day string and skips readings
     * without a testtime, then refreshes every panel from that subset.
     */
    private void shaiXuanData(String string) {
        List<BloodSugarDataListNewBean> bgList = new ArrayList<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        for (BloodSugarDataListNewBean listNewBean : dataSugar) {
            if (listNewBean.testtime != null && sdf.format(listNewBean.testtime).equals(string)) {
                bgList.add(listNewBean);
            }
        }
        Log.d("qqqqqqqqqq", "" + bgList.size());
        // The order matters. getLAGE inside initSMBG sorts bgList by value. gaozhongDi then
        // re-sorts the same list newest first and sets total, gao and di. setPie reads those
        // counts, and setDataSugar relies on the newest-first order to plot chronologically.
        initSMBG(bgList);//自测血糖
        initTIR(bgList);//血糖时间在不同范围内的比例
        gaozhongDi(bgList);//测量总数、高低、最高最低值
        setPie();
        setDataSugar(bgList);
        initLineChart();
    }


    /**
     * With no readings at all, the no-data text replaces the scroll view and the method returns
     * before filtering, so the panels keep their previous contents.
     */
    private void initData() {
        if (dataSugar != null && dataSugar.size() > 0) {
            nodata.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
        } else {
            nodata.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            return;
        }
        // The default day is yesterday: the current time minus 24 * 60 * 60 * 1000 = 86,400,000
        // ms.
        mDate = MyTime.getDate(System.currentTimeMillis() - 24 * 60 * 60 * 1000);
        riqixuanze.setText(mDate);
        shaiXuanData(mDate);
    }

    /**
     * Reading counts for the selected day, written by gaozhongDi and read by setPie; getSugarData
     * and onCallBackListener zero them before a fetch.
     */
    int total, gao, di;

    /**
     * Counts high and low readings, shows the totals, and shows the day's maximum and minimum. It
     * sorts the caller's list in place by time and sorts a copy by value, so both orders are
     * available at once.
     */
    private void gaozhongDi(List<BloodSugarDataListNewBean> dataList) {
        total = 0;
        gao = 0;
        di = 0;
        List<BloodSugarDataListNewBean> lists = new ArrayList<>();
        lists.addAll(dataList);
        //比较器(时间从大到小排序)
        final Comparator<Object> comparatorTestTime = new Comparator<Object>() {
            @Override
            public int compare(Object lhs, Object rhs) {
                BloodSugarDataListNewBean a = null;
                BloodSugarDataListNewBean b = null;
                long result = 0;
                try {
                    a = (BloodSugarDataListNewBean) lhs;
                    b = (BloodSugarDataListNewBean) rhs;
                    // The difference stays a long and only its sign is used, so no cast to int can
                    // overflow. A positive result means lhs is newer, and newer readings sort
                    // first. A null testtime throws and the pair compares as equal.
                    result = a.testtime.getTime() - b.testtime.getTime();
                } catch (Exception e) {
                    return 0;
                }
                if (result == 0) {
                    return 0;
                } else {
                    return result >= 0 ? -1 : 1;
                }
            }
        };
        //比较器(血糖值从大到小排序)
        final Comparator<Object> comparatorBloodSugarValue = new Comparator<Object>() {
            @Override
            public int compare(Object lhs, Object rhs) {
                BloodSugarDataListNewBean a = null;
                BloodSugarDataListNewBean b = null;
                double ad = 0;
                double bd = 0;
                try {
                    a = (BloodSugarDataListNewBean) lhs;
                    b = (BloodSugarDataListNewBean) rhs;
                    String as = a.bloodSugarValue;
                    String bs = b.bloodSugarValue;
                    // A value that does not parse as a double makes the pair compare as equal.
                    ad = Double.parseDouble(as);
                    bd = Double.parseDouble(bs);
                } catch (Exception e) {
                    e.printStackTrace();
                    return 0;
                }
                if (ad == bd) {
                    return 0;
                } else {
                    return ad > bd ? -1 : 1;
                }
            }
        };
        Collections.sort(dataList, comparatorTestTime);
        Collections.sort(lists, comparatorBloodSugarValue);
        total = dataList.size();
        for (int i = 0; i < dataList.size(); i++) {
            int type = 0;
            try {
                // alerttype "1" counts as high and "2" as low. A missing, non-numeric or other
                // value leaves type at 0 and falls into normal. Example: total 10, 2 high and 1
                // low shows 正常：7.
                type = Integer.parseInt(dataList.get(i).alerttype);
            } catch (Exception e) {
            }
            switch (type) {
                case 1:
                    gao++;
                    break;
                case 2:
                    di++;
                    break;
            }
        }
        tv_total.setText("测量总数：" + total);
        tv_ok.setText("正常：" + (total - gao - di));
        tv_di.setText("低：" + di);
        tv_gao.setText("高：" + gao);
        // After the descending value sort the first element is the maximum and the last the
        // minimum; a parse failure leaves both texts as they were.
        if (lists.size() > 0) {
            try {
                BloodSugarDataListNewBean salesReportProductBeanMin = lists.get(lists.size() - 1);
                BloodSugarDataListNewBean salesReportProductBeanMax = lists.get(0);
                tv_gaozhi.setText("最高值：" + StringUtils.changeNumberTypeFLOOR(Double.parseDouble(salesReportProductBeanMax.bloodSugarValue), 1));
                tv_dizhi.setText("最低值：" + StringUtils.changeNumberTypeFLOOR(Double.parseDouble(salesReportProductBeanMin.bloodSugarValue), 1));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            tv_gaozhi.setText("最高值：--");
            tv_dizhi.setText("最低值：--");
        }
    }

    /**
     * Builds the high/low/normal pie from total, gao and di, so it must run after gaozhongDi has
     * set them for the same day.
     */
    private void setPie() {
        pieChart.setRotationEnabled(false);
        pieChart.setRotationAngle(0);
        pieChart.getDescription().setEnabled(false); // 设置描述
        pieChart.setCenterText("血糖统计");
        List<PieEntry> entries = new ArrayList<>();
        // With no readings the chart keeps its settings and center text but its data set is cleared.
        if (total <= 0) {
            pieChart.clear();
            return;
        }
        // Entries end up ordered high, low, normal, and categories with zero readings are left
        // out; each add index depends on which earlier entries exist. Example: gao 2, di 1, total
        // 10 gives [高:20%, 低:10%, 正常:70%]. setColors assigns colours by position in this list.
        if (gao > 0) {
            PieEntry pieEntry = new PieEntry(gao, "高:" + formatString(gao, total)); // 设置Entry,label表示该Entry的说明
            entries.add(0, pieEntry);
        }
        if (gao == 0 && di > 0) {
            PieEntry pieEntry = new PieEntry(di, "低:" + formatString(di, total)); // 设置Entry,label表示该Entry的说明
            entries.add(0, pieEntry);
        } else if (gao > 0 && di > 0) {
            PieEntry pieEntry2 = new PieEntry(di, "低:" + formatString(di, total)); // 设置Entry,label表示该Entry的说明
            entries.add(1, pieEntry2);
        }
        // When exactly one of gao and di is nonzero, one entry already exists, so normal goes to
        // index 1; when both are zero it goes to index 0, and when both are nonzero to index 2.
        if (gao == 0 && di != 0 || gao != 0 && di == 0) {
            if (total - gao - di > 0) {
                PieEntry pieEntry2 = new PieEntry(total - (gao + di), "正常:" + formatString(total - (gao + di), total)); // 设置Entry,label表示该Entry的说明
                entries.add(1, pieEntry2);
            }
        } else if (gao == 0 && di == 0) {
            if (total - gao - di > 0) {
                PieEntry pieEntry2 = new PieEntry(total - (gao + di), "正常:" + formatString(total - (gao + di), total)); // 设置Entry,label表示该Entry的说明
                entries.add(0, pieEntry2);
            }
        } else if (gao > 0 && di > 0) {
            if (total - gao - di > 0) {
                PieEntry pieEntry2 = new PieEntry(total - (gao + di), "正常:" + formatString(total - (gao + di), total)); // 设置Entry,label表示该Entry的说明
                entries.add(2, pieEntry2);
            }
        }
        PieDataSet pieChartDataSet = new PieDataSet(entries, "血糖统计数据"); // 每个Entry对应一个Label
        pieChartDataSet.setSliceSpace(3f); // 每个块之间的间隔
        pieChartDataSet.setSelectionShift(10f); // 选中时，离圆心的距离
        pieChartDataSet.setColors(Color.parseColor("#f69988"), Color.parseColor("#4CB4FD"), Color.parseColor("#72d572")); // 每个Entry的颜色
        PieData pieData = new PieData(pieChartDataSet); // 数据
        pieData.setValueTextColor(getResources().getColor(android.R.color.background_light));
        pieData.setValueTextSize(22);
        pieChart.setData(pieData);
        pieChart.invalidate();
    }

    @Override
    public void onResume() {
        super.onResume();
        getSugarData();
    }

    /**
     * Fetches all readings for the patient and redraws through initData. It does nothing until the
     * view has been inflated.
     */
    public void getSugarData() {
        total = 0;
        di = 0;
        gao = 0;
        if (view == null) return;
        sugardata_progressBar.setVisibility(View.VISIBLE);
        // The "ischeck" preference (default "0") is sent as the inhospital parameter. The URL here
        // is only logged, and NativeMethodUtils builds the request from the same uhid and flag.
        String checkCount = SharedPreferencesUtils.getString(getActivity(), "ischeck", "0");
        String url = ReqUrl.bloodSugarApi_searchBloodSugarByPatientInHospital + "?uhid=" + uhid + "&inhospital=" + checkCount;
        Log.d(TAG, "----getSugarData: url---" + url);

        NativeMethodUtils.getBloodSugarApi_searchBloodSugarByPatientInHospital(getActivity(), uhid, checkCount, new CallBackListener() {
            @Override
            public Object onCallBackListener(Object obj) {
                // The cache is cleared first, so a failed or empty response sends initData to the
                // no-data state instead of keeping stale readings.
                dataSugar.clear();
                if (obj instanceof List) {
                    List<BloodSugarDataListNewBean> mlist = (List<BloodSugarDataListNewBean>) obj;
                    if (mlist != null && mlist.size() > 0) {
                        dataSugar.addAll(NativeMethodUtils.getSpecifiedData(mlist));
                    }
                } else {
                    // Any non-list result is cast to String and then ignored.
                    String error = (String) obj;
                }
                // Ends the pull-to-refresh indicator whatever the response was.
                scrollView.onRefreshComplete();
                initData();
                sugardata_progressBar.setVisibility(View.GONE);
                return null;
            }

        });
    }

    /**
     * 小数转成百分数
     */
    private String formatString(float v1, float v2) {
        // Formats v1 / v2 as a percentage with at most two fraction digits in the default locale:
        // 1 of 3 gives "33.33%" and 2 of 10 gives "20%".
        String result = "";
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(2);  // 小数点后保留几位
        result = numberFormat.format((v1 / v2) * 100) + "%";
        return result;
    }


    //自测血糖
    private void initSMBG(List<BloodSugarDataListNewBean> bgList) {
        // Subtypes come from BaseApplication; when there are none, the whole self-monitoring panel
        // is left unchanged.
        List<SubTypeBean> subTypeBeanList = BaseApplication.getSubTypeList();
        if (subTypeBeanList == null || subTypeBeanList.size() == 0) return;
        //比较器(时间从大到小排序)
        final Comparator<Object> comparatorTestTime = new Comparator<Object>() {
            @Override
            public int compare(Object lhs, Object rhs) {
                BloodSugarDataListNewBean a = null;
                BloodSugarDataListNewBean b = null;
                long result = 0;
                try {
                    a = (BloodSugarDataListNewBean) lhs;
                    b = (BloodSugarDataListNewBean) rhs;
                    result = a.testtime.getTime() - b.testtime.getTime();
                } catch (Exception e) {
                    return 0;
                }
                if (result == 0) {
                    return 0;
                } else {
                    return result >= 0 ? -1 : 1;
                }
            }
        };
        // For each configured subtype, keeps the newest reading of that subtype on the selected
        // day, keyed by the subtype as a string. The newest-first sort puts it at index 0, and
        // subtypes without readings get no key.
        Map<String, BloodSugarDataListNewBean> map = new HashMap<>();
        for (SubTypeBean bean : subTypeBeanList) {
            List<BloodSugarDataListNewBean> tempList = new ArrayList<>();
            for (BloodSugarDataListNewBean listNewBean : bgList) {
                if (String.valueOf(bean.subtype).equals(listNewBean.subtype)) {
                    tempList.add(listNewBean);
                }
            }
            Collections.sort(tempList, comparatorTestTime);
            if (tempList.size() > 0) {
                map.put(bean.subtype + "", tempList.get(0));
            }
        }
        txt_sdbg.setText(getSDBG(map));
        txt_ppge.setText(getPPGE(map, subTypeBeanList));
        // getLAGE re-sorts bgList in place by value, and shaiXuanData re-sorts it afterwards.
        txt_lage.setText(getLAGE(bgList));
        hba1c.setText(getHba1c(bgList));
    }

    /**
     * Computes the day's mean and the shares above 10.0 and below 3.9 mmol/L; values equal to 10.0
     * or 3.9 count as in range. Example: 10 readings, 3 above and 1 below give 30%, 10% and 100 -
     * 30 - 10 = 60%. Taking the in-range share as the remainder keeps the three shares summing to
     * 100.
     */
    private void initTIR(List<BloodSugarDataListNewBean> tirList) {
        if (tirList == null || tirList.size() == 0) {
            xtpjz.setText("平均血糖值：0mmol/L");
            tir_dy.setText("0%大于10.0mmol/L");
            tir_xy.setText("0%小于3.9mmol/L");
            tir_db.setText("0%在达标范围内");
        }
        // One unparseable value throws and aborts this block, leaving the texts as they were
        // before it.
        try {
            double avg = 0;
            int dyCount = 0;
            int xyCount = 0;
            for (BloodSugarDataListNewBean bean : tirList) {
                double value = Double.parseDouble(bean.bloodSugarValue);
                avg += value;
                if (value > 10.0) {
                    dyCount++;
                } else if (value < 3.9) {
                    xyCount++;
                }
            }
            avg = avg / tirList.size();
            int dy = Integer.parseInt(StringUtils.changeNumberTypeHALFUP((double) (dyCount * 100) / tirList.size(), 0));
            int xy = Integer.parseInt(StringUtils.changeNumberTypeHALFUP((double) (xyCount * 100) / tirList.size(), 0));
            xtpjz.setText("平均血糖值：" + StringUtils.changeNumberTypeHALFUP(avg, 1) + "mmol/L");
            tir_dy.setText(dy + "%大于10.0mmol/L");
            tir_xy.setText(xy + "%小于3.9mmol/L");
            tir_db.setText((100 - dy - xy) + "%在达标范围内");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sample standard deviation over the newest reading of each subtype. Example: 5, 7, 9 have
     * mean 7, squared deviations 4 + 0 + 4 = 8, and 8 / (3 - 1) = 4, giving sqrt 2 formatted as
     * "2.00". Fewer than two keys return "0.00", because the n - 1 divisor would be zero.
     */
    public static String getSDBG(Map<String, BloodSugarDataListNewBean> map) {
        Set<String> keySet = map.keySet();
        if (keySet == null || keySet.size() == 0 || keySet.size() == 1) return "0.00";
        try {
            double[] blood_val = new double[keySet.size()];
            int j = 0;
            for (String s : keySet) {
                blood_val[j] = Double.parseDouble(map.get(s).bloodSugarValue);
                j++;
            }
            double sum = 0;
            for (int i = 0; i < blood_val.length; i++) {
                sum += blood_val[i];//求总和
            }
            double ave = sum / blood_val.length; //求平均值

            double sum_2 = 0;

            for (int i = 0; i < blood_val.length; i++) {
                sum_2 += Math.pow((blood_val[i] - ave), 2);//(血糖值-血糖平均值)^2 累加
            }
            double value = Math.sqrt(sum_2 / (blood_val.length - 1));
            return StringUtils.changeNumberTypeFLOOR(value, 2);
        } catch (Exception e) {
            LocalUtils.write(e);
            e.printStackTrace();
            return "0.00";
        }

    }

    /**
     * Mean absolute change across meals for which both a before-meal and an after-meal reading
     * exist, matched by text in each subtype title. Example: breakfast 6 then 9 and dinner 7 then
     * 8, with no lunch pair, give (3 + 1) / 2 = "2.00".
     */
    public static String getPPGE(Map<String, BloodSugarDataListNewBean> map, List<SubTypeBean> subTypeBeanList) {
        Set<String> keySet = map.keySet();
        if (keySet == null || keySet.size() == 0 || keySet.size() == 1) return "0.00";
        try {
            double[] blood_val = new double[3];
            double[] blood_val_after = new double[3];
            for (SubTypeBean bean : subTypeBeanList) {
                if (map.get(bean.subtype + "") == null) continue;
                if (bean.title.contains("早餐前")) {
                    blood_val[0] = Double.parseDouble(map.get(bean.subtype + "").bloodSugarValue);
                }
                if (bean.title.contains("午餐前")) {
                    blood_val[1] = Double.parseDouble(map.get(bean.subtype + "").bloodSugarValue);
                }
                if (bean.title.contains("晚餐前")) {
                    blood_val[2] = Double.parseDouble(map.get(bean.subtype + "").bloodSugarValue);
                }
                if (bean.title.contains("早餐后")) {
                    blood_val_after[0] = Double.parseDouble(map.get(bean.subtype + "").bloodSugarValue);
                }
                if (bean.title.contains("午餐后")) {
                    blood_val_after[1] = Double.parseDouble(map.get(bean.subtype + "").bloodSugarValue);
                }
                if (bean.title.contains("晚餐后")) {
                    blood_val_after[2] = Double.parseDouble(map.get(bean.subtype + "").bloodSugarValue);
                }
            }
            double sum = 0;
            double count = 0;
            for (int i = 0; i < blood_val.length; i++) {
                // A slot still at 0 means no reading of that meal time, so the pair is skipped.
                if (blood_val_after[i] != 0 && blood_val[i] != 0) {
                    count++;
                    sum += Math.abs(blood_val_after[i] - blood_val[i]);
                }
            }
            if (count == 0) return "0.00";
            return StringUtils.changeNumberTypeFLOOR(sum / count, 2);
        } catch (Exception e) {
            LocalUtils.write(e);
            e.printStackTrace();
            return "0.00";
        }

    }

    /**
     * Range of the day's values, maximum minus minimum. Example: 12.3 and 4.1 give 8.2, formatted
     * to two decimals. The list must be non-null, and it is sorted in place.
     */
    public static String getLAGE(List<BloodSugarDataListNewBean> bgList) {
        if (bgList.size() == 0) return "0.00";
        //比较器(血糖值从大到小排序)
        Comparator<Object> comparatorBloodSugarValue = new Comparator<Object>() {
            @Override
            public int compare(Object lhs, Object rhs) {
                BloodSugarDataListNewBean a = null;
                BloodSugarDataListNewBean b = null;
                double ad = 0;
                double bd = 0;
                try {
                    a = (BloodSugarDataListNewBean) lhs;
                    b = (BloodSugarDataListNewBean) rhs;
                    String as = a.bloodSugarValue;
                    String bs = b.bloodSugarValue;
                    ad = Double.parseDouble(as);
                    bd = Double.parseDouble(bs);
                } catch (Exception e) {
                    e.printStackTrace();
                    return 0;
                }
                if (ad == bd) {
                    return 0;
                } else {
                    return ad > bd ? -1 : 1;
                }
            }
        };
        //获取最大值、最小值
        Collections.sort(bgList, comparatorBloodSugarValue);
        BloodSugarDataListNewBean max = bgList.get(0);
        BloodSugarDataListNewBean min = bgList.get(bgList.size() - 1);
        try {
            return StringUtils.changeNumberTypeFLOOR(Double.parseDouble(max.bloodSugarValue) - Double.parseDouble(min.bloodSugarValue), 2);
        } catch (Exception e) {
            LocalUtils.write(e);
            e.printStackTrace();
            return "0.00";
        }
    }


    /**
     * Estimates HbA1c from the mean reading as 6 + (mean - 7.5) / 2, so a mean of 9.5 gives 7.0.
     * Blank or unparseable values are skipped. With no usable values, count is 0, so the result is
     * forced to 0 and "0.0" is returned.
     */
    public static String getHba1c(List<BloodSugarDataListNewBean> bgList) {
        double value = 0;
        if (bgList != null && bgList.size() > 0) {
            double avg = 0;
            int count = 0;
            for (BloodSugarDataListNewBean bean : bgList) {
                if (!StringUtils.getString(bean.bloodSugarValue).equals("")) {
                    try {
                        avg += Double.parseDouble(bean.bloodSugarValue);
                        count++;
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
            double X = avg / count;
            double Y = (X - 7.5) / 2;
            double Z = 6 + Y;
            value = count > 0 ? Z : 0;
        }
        if (value == 0) {
            return "0.0";
        } else {
            return StringUtils.changeNumberTypeFLOOR(value, 1);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public Object onCallBackListener(Object obj) {
        gao = 0;
        di = 0;
        total = 0;
        getSugarData();
        return null;
    }
}
