/*
 * Shows one patient's in-hospital blood-glucose results. onResume and pull-to-refresh both call
 * getSugarData, which fetches readings for the patient's uhid, replaces dataSugar in the callback,
 * and then calls initData to rebuild the screen. initData fills the header text and draws a
 * two-line chart. The chart compares, for each measurement subtype, the latest reading on an early
 * admission day with the latest on a day near discharge or today. initData also sets a grid
 * adapter that draws one pie chart of high, low and normal counts per subtype.
 * BaseApplication.subTypeList drives the x-axis labels, the line points and the grid cell count,
 * so it must be loaded before data arrives.
 */
package com.selrovia.hospital.fragment.sugardata.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.bean.BloodSugarDataListNewBean;
import com.selrovia.hospital.bean.PatientBeanList;
import com.selrovia.hospital.bean.SubTypeBean;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.myinterface.CallBackListener;
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.NativeMethodUtils;
import com.selrovia.hospital.util.SharedPreferencesUtils;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.view.ExpandGridView;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also acts as a CallBackListener, so any code holding it as a callback can make it reload its
 * data.
 */
public class SugarControlFragment extends Fragment implements CallBackListener {
    private View view;
    /**
     * Supplies the uhid for the request, the reference ranges, and the admission and discharge
     * times used to pick the compared days.
     */
    private PatientBeanList.PatientBean patientBean;
    private ExpandGridView gridview;
    private ProgressBar sugardata_progressBar;
    private TextView nodata;
    private PullToRefreshScrollView scrollView;//刷新的scrollView
    private String uhid;
    /**
     * Shared by the fetch callback, the pie counts and the line chart. It is cleared on every
     * fetch and sorted in place by setData.
     */
    private List<BloodSugarDataListNewBean> dataSugar = new ArrayList<>();
    /**
     * Subtype titles in subTypeList order. Index i is both the x position of a line point and its
     * axis label.
     */
    protected String[] values = null;
    private LineChart twoLineChart;
    /**
     * Set by screenDate to the two compared days and used as the legend labels of the two line
     * data sets.
     */
    String zyDateM = "";
    String cyDateM = "";
    private TextView fragment_control_name;
    private TextView fragment_control_sex;
    private TextView fragment_control_zhuyuanhao;
    private TextView fragment_control_chaunghao;
    private TextView fragment_control_buzhengchang;
    private TextView fragment_control_intime;
    private TextView fragment_control_outtime;

    public void setPatientBean(PatientBeanList.PatientBean patientBean) {
        this.patientBean = patientBean;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so inflation and initView run only once per fragment
        // instance even when onCreateView is called again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_sugar_control, container, false);
            initView(view);
        }
        // A cached view may still be attached to the previous container. A view can have only one
        // parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches on every resume, so the data is current whenever the screen comes back into
        // view.
        getSugarData();
    }

    public void getSugarData() {
        // Before the first onCreateView, the widgets used below are not bound yet, so the fetch is
        // skipped.
        if (view == null) {
            return;
        }
        sugardata_progressBar.setVisibility(View.VISIBLE);
        // Stored flag, defaulting to "0" when never set, passed through unchanged to the request.
        String ischeck = SharedPreferencesUtils.getString(getActivity(), "ischeck", "0");
        String url = ReqUrl.bloodSugarApi_searchBloodSugarByPatientInHospital;
        NativeMethodUtils.getBloodSugarApi_searchBloodSugarByPatientInHospital(getActivity(),
                uhid, ischeck, new CallBackListener() {
                    @Override
                    public Object onCallBackListener(Object flag) {
                        // Cleared before the result type is checked. A non-list result therefore
                        // leaves dataSugar empty, and initData shows the no-data view.
                        dataSugar.clear();
                        if (flag instanceof List) {
                            List<BloodSugarDataListNewBean> list = (List<BloodSugarDataListNewBean>) flag;
                            if (list != null && list.size() > 0) {
                                // Only the subset returned by getSpecifiedData is kept, not the
                                // raw list.
                                dataSugar.addAll(NativeMethodUtils.getSpecifiedData(list));
                            }
                        } else {
                            String message = (String) flag;
                        }
                        // Runs on success and on failure alike, so the pull-to-refresh indicator
                        // always stops.
                        scrollView.onRefreshComplete();
                        initData();
                        sugardata_progressBar.setVisibility(View.GONE);
                        return null;
                    }
                });
    }

    private void initView(View view) {
        gridview = (ExpandGridView) view.findViewById(R.id.fragment_gridview);
        fragment_control_name = (TextView) view.findViewById(R.id.fragment_control_name);
        fragment_control_sex = (TextView) view.findViewById(R.id.fragment_control_sex);
        fragment_control_zhuyuanhao = (TextView) view.findViewById(R.id.fragment_control_zhuyuanhao);
        fragment_control_chaunghao = (TextView) view.findViewById(R.id.fragment_control_chaunghao);
        fragment_control_buzhengchang = (TextView) view.findViewById(R.id.fragment_control_buzhengchang);
        fragment_control_intime = (TextView) view.findViewById(R.id.fragment_control_intime);
        fragment_control_outtime = (TextView) view.findViewById(R.id.fragment_control_outtime);
        sugardata_progressBar = (ProgressBar) view.findViewById(R.id.sugardata_progressBar);
        nodata = (TextView) view.findViewById(R.id.nodata);
        scrollView = (PullToRefreshScrollView) view.findViewById(R.id.scrollview);
        ckfw = (TextView) view.findViewById(R.id.ckfw);
        // Only a pull from the top starts a refresh.
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                getSugarData();
            }
        });
        twoLineChart = (LineChart) view.findViewById(R.id.twoLineChart);
        Bundle bundle = getArguments();
        // patientBean is read here. A fragment the system recreated never got setPatientBean, so it
        // takes the patient the host screen was opened with.
        if (patientBean == null) {
            patientBean = (PatientBeanList.PatientBean) getActivity().getIntent().getSerializableExtra("patient_key");
        }
        // uhid is stored as a string because the request takes it in that form.
        uhid = patientBean.uhid + "";
        // Reference range text built from the patient's four pre-meal and post-meal limits.
        ckfw.setText("正常值范围：(餐前 " + patientBean.yjcqsmall + "mmol/L - " + patientBean.yjcqbig + "mmol/L," + "餐后 " + patientBean.yjchsmall + "mmol/L - " + patientBean.yjchbig + "mmol/L)");
    }

    private void initData() {
        // The scroll view holds the pull-to-refresh. With no data it is hidden, so a new load can
        // only come from getSugarData's other callers, such as onResume. The early return leaves
        // the charts untouched.
        if (dataSugar != null && dataSugar.size() > 0) {
            nodata.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
        } else {
            nodata.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            return;
        }
        // Rebuilt on every load from subTypeList in iteration order. It keeps its old contents if
        // subTypeList is null.
        int i = 0;
        if (BaseApplication.subTypeList != null) {
            values = new String[BaseApplication.subTypeList.size()];
            for (SubTypeBean s : BaseApplication.subTypeList) {
                values[i] = s.title;
                i++;
            }
        }

        if (patientBean != null) {
            fragment_control_name.setText("姓名:" + StringUtils.getString(patientBean.name));
            // A sex value of "1" shows 男, any other non-empty value shows 女, and an empty value
            // clears the field.
            if (!StringUtils.getString(patientBean.sex).equals("")) {
                fragment_control_sex.setText("性别:" + ((patientBean.sex.equals("1")) ? "男" : "女"));
            } else {
                fragment_control_sex.setText("");
            }
            fragment_control_zhuyuanhao.setText("住院号:" + StringUtils.getString(patientBean.inhosnumber));
            fragment_control_chaunghao.setText("床号:" + StringUtils.getString(patientBean.bednumber));
        }

        // Must run after values is filled, because the axis label count and the formatter read it.
        initTwoLine();
        // A new adapter is set on each load, so every pie cell recounts from the current
        // dataSugar.
        ChartDataAdapter cd = new ChartDataAdapter();
        gridview.setAdapter(cd);
    }

    private class ChartDataAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // One grid cell per subtype, in the same order as values.
            return BaseApplication.subTypeList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_xuetangzhikong_piechat_item, null);
                holder.chart = (PieChart) convertView.findViewById(R.id.pieChart);
                holder.zongliang = (TextView) convertView.findViewById(R.id.zongliang);
                holder.zhengchang = (TextView) convertView.findViewById(R.id.zhengchang);
                holder.di = (TextView) convertView.findViewById(R.id.di);
                holder.gao = (TextView) convertView.findViewById(R.id.gao);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The numeric subtype is turned into a string so it can be compared with each
            // reading's subtype field.
            initPieChart(holder.chart, holder, BaseApplication.subTypeList.get(position).getTitle() + "血糖分析", BaseApplication.subTypeList.get(position).getSubtype() + "");
            return convertView;
        }

        private class ViewHolder {
            PieChart chart;
            TextView di;
            TextView gao;
            TextView zhengchang;
            TextView zongliang;
        }
    }

    /**
     * counts are positional: total, normal, low, high.
     */
    private void initCan(TextView zongliang, TextView zhengchang, TextView di, TextView gao, String... counts) {
        zongliang.setText("总测量数：" + counts[0]);
        zhengchang.setText("正常：" + counts[1]);
        di.setText("低：" + counts[2]);
        gao.setText("高：" + counts[3]);
    }

    private void initPieChart(PieChart temp, ChartDataAdapter.ViewHolder holder, String title, String subtype) {
        temp.setNoDataText("暂无数据");
        temp.setRotationEnabled(true);
        temp.setRotationAngle(0);
        temp.getDescription().setEnabled(false);
        temp.setCenterText(title);
        int gao = 0, di = 0, normal = 0;
        // alerttype "1" counts as high, "2" as low and "3" as normal; any other value is not
        // counted. Example: readings of one subtype with alerttypes 1, 1, 2, 3, 3 give gao=2,
        // di=1, normal=2.
        for (BloodSugarDataListNewBean s : dataSugar) {
            if (subtype.equals(s.subtype)) {
                if (s.alerttype.equals("1")) {
                    gao++;
                } else if (s.alerttype.equals("2")) {
                    di++;
                } else if (s.alerttype.equals("3")) {
                    normal++;
                }
            }
        }

        // The total is the sum of the three counted kinds only. In the example above it is 5, and
        // the labels read 总测量数：5, 正常：2, 低：1, 高：2.
        int s = gao + di + normal;
        initCan(holder.zongliang, holder.zhengchang, holder.di, holder.gao, s + "", normal + "", di + "", gao + "");

        // With no counted readings the text still shows zeros, but the chart is given no new data.
        if (s == 0) {
            return;
        }
        // Zero slices get an empty label so no 0% text is drawn. Example: gao=2 of s=5 gives
        // "高:40%".
        String string1 = gao == 0 ? "" : ("高" + ":" + formatString(gao, s));
        String string2 = di == 0 ? "" : ("低" + ":" + formatString(di, s));
        String string3 = normal == 0 ? "" : ("正常" + ":" + formatString(normal, s));
        ArrayList<PieEntry> entries = new ArrayList<PieEntry>();
        // Entry order high, low, normal matches the three colors set below, in the same order.
        entries.add(new PieEntry(gao, string1));
        entries.add(new PieEntry(di, string2));
        entries.add(new PieEntry(normal, string3));

        PieDataSet set = new PieDataSet(entries, "");
        set.setSliceSpace(3f);
        set.setSelectionShift(10f);
        // 把这些颜色传递到 PieDataSet 即可
        set.setColors(Color.parseColor("#f69988"), Color.parseColor("#4CB4FD"), Color.parseColor("#72d572"));
        PieData data = new PieData(set);
        data.setValueTextColor(getResources().getColor(android.R.color.background_dark));
        data.setValueTextSize(22f);
        temp.setData(data);
    }

    /**
     * setData runs before the legend and axis are styled, so both reflect the new data sets.
     */
    private void initTwoLine() {
        twoLineChart.getDescription().setEnabled(false);
        twoLineChart.setDragEnabled(true); // //设置是否可以拖拽
        twoLineChart.setScaleEnabled(true);
        twoLineChart.setDrawGridBackground(false);
        twoLineChart.setHighlightPerDragEnabled(true);
        twoLineChart.setExtraBottomOffset(30);
        setData();
        Legend l = twoLineChart.getLegend();
        l.setForm(Legend.LegendForm.LINE);
        l.setTextSize(11f);
        l.setTextColor(Color.parseColor("#616161"));
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        XAxis xAxis = twoLineChart.getXAxis();
        xAxis.setTextSize(11f);
        xAxis.setTextColor(Color.parseColor("#616161"));
        xAxis.setGranularity(1.0f);//最小的轴刻度
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Maps an x position back to its subtype title; negative positions get no label.
                if (value >= 0)
                    return values[(int) value];
                else
                    return "";
            }
        });
        xAxis.setLabelRotationAngle(-45f);//轴上的标签旋转45度
        // With granularity 1, this gives one label per subtype index.
        xAxis.setLabelCount(values.length);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);
        twoLineChart.invalidate();
    }

    private void setData() {
        // Without subtypes there is no x mapping, so the chart gets no data.
        if (BaseApplication.subTypeList == null) {
            return;
        }
        ArrayComparator myComparator = new ArrayComparator();
        // Sorts the shared list in place, ascending by test time.
        Collections.sort(dataSugar, myComparator);
        List<BloodSugarDataListNewBean> cyDatas = new ArrayList<>();
        List<BloodSugarDataListNewBean> zyDatas = new ArrayList<>();
        // Fills both lists with one slot per subtype, in subTypeList order. A slot is null where
        // that day has no reading.
        screenDate(zyDatas, cyDatas);
        ArrayList<Entry> zhongyan = new ArrayList<>();
        ArrayList<Entry> ruyuan = new ArrayList<>();
        // Each index i stands for subtype i. A null slot, an index past the list end, or a value
        // Float.parseFloat rejects leaves no point at x=i; the exception is only logged.
        for (int i = 0; i < values.length; i++) {
            try {
                // ruyuan is built from the admission-side day and zhongyan from the later day.
                BloodSugarDataListNewBean data1 = zyDatas.get(i);
                if (data1 != null)
                    ruyuan.add(new Entry(i, Float.parseFloat(data1.bloodSugarValue)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                BloodSugarDataListNewBean data2 = cyDatas.get(i);
                if (data2 != null)
                    zhongyan.add(new Entry(i, Float.parseFloat(data2.bloodSugarValue)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // An outhostime of 0 or less means not yet discharged, so the discharge date shows "--".
        // Dashes in the dates are shown as slashes.
        String outTime = patientBean.outhostime > 0 ? MyTime.getDate(patientBean.outhostime).replace("-", "/") : "--";
        fragment_control_intime.setText("住院日期:" + MyTime.getDate(patientBean.inhostime).replace("-", "/"));
        fragment_control_outtime.setText("出院日期:" + outTime);

        // An empty data set gets a single point at (0,0), so both lines and both legend entries
        // still exist.
        if (ruyuan.size() == 0) {
            ruyuan.add(new Entry(0, 0));
        }

        if (zhongyan.size() == 0) {
            zhongyan.add(new Entry(0, 0));
        }

        LineDataSet set1, set2;
        // Each line's legend label is the date string chosen in screenDate.
        set1 = new LineDataSet(ruyuan, zyDateM);
        set2 = new LineDataSet(zhongyan, cyDateM);
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        set1.setColor(ColorTemplate.getHoloBlue());
        set1.setCircleColor(Color.parseColor("#9575cd"));
        set1.setLineWidth(2f);
        set1.setCircleRadius(3f);
        set1.setFillAlpha(65);
        set1.setFillColor(ColorTemplate.getHoloBlue());
        set1.setHighLightColor(Color.rgb(244, 117, 117));
        set1.setDrawCircleHole(false);
        set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);


        set2.setAxisDependency(YAxis.AxisDependency.LEFT);
        set2.setColor(Color.parseColor("#f36c60"));
        set2.setCircleColor(Color.parseColor("#e51c23"));
        set2.setLineWidth(2f);
        set2.setCircleRadius(3f);
        set2.setFillAlpha(65);
        set2.setFillColor(Color.RED);
        set2.setDrawCircleHole(false);
        set2.setHighLightColor(Color.rgb(244, 117, 117));
        set2.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        LineData data = new LineData(set1, set2);
        data.setValueTextColor(Color.parseColor("#616161"));
        data.setValueTextSize(9f);
        data.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // Values on the points are formatted by StringUtils.changeNumberTypeFLOOR with 1
                // as its second argument.
                return StringUtils.changeNumberTypeFLOOR(value,1);
            }
        });
        twoLineChart.setData(data);
    }

    /**
     * 自定义的比较器，按测量时间升序排列
     */
    class ArrayComparator implements Comparator<BloodSugarDataListNewBean> {
        @Override
        public int compare(BloodSugarDataListNewBean bloodSugarBean1, BloodSugarDataListNewBean bloodSugarBean2) {
            // Orders by test time in milliseconds. The difference is only compared and never
            // narrowed to int, so large gaps keep their sign.
            Date t1 = bloodSugarBean1.testtime;
            Date t2 = bloodSugarBean2.testtime;
            int flag = 0;
            boolean b = false;
            try {
                b = (t1.getTime() - t2.getTime() == 0);
                if (b) {
                    flag = 0;
                } else {
                    b = (t1.getTime() - t2.getTime() > 0);
                    if (b) {
                        flag = 1;
                    } else {
                        flag = -1;
                    }
                }
            } catch (Exception e) {
                flag = 0;
            }
            return flag;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lifecycle log only.
        Log.d("-----", "onDestroy: -------SugarControlFragment");
    }

    /**
     * Returns a as a percentage of b, with at most two fraction digits in the default locale's
     * number format. Example: formatString(1, 3) gives "33.33%".
     */
    private String formatString(float a, float b) {
        // 创建一个数值格式化对象
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(2);
        String format = numberFormat.format(a / b * 100);
        return format + "%";
    }

    private TextView ckfw;

    /**
     * Picks the two days to compare and collects, for each subtype, the latest reading on each
     * day.
     */
    private void screenDate(List<BloodSugarDataListNewBean> zyDatas, List<BloodSugarDataListNewBean> cyDatas) {
        String zyDate = MyTime.getDate(patientBean.inhostime);
        String dangqian = MyTime.getDate(System.currentTimeMillis());

        // The end point is today, or the discharge day if outhostime is positive. Both times are
        // rebuilt from date strings rather than taken as raw milliseconds.
        long zysj = MyTime.getTime(zyDate);
        long dangqiansj = MyTime.getTime(dangqian);
        if (patientBean.outhostime > 0) {
            dangqiansj = MyTime.getTime(MyTime.getDate(patientBean.outhostime));
        }
        // 12h × 4 = 48 hours, so zy is two days after the admission date. cy below is 12h × 2 = 24
        // hours, one day before the end date.
        long zy = zysj + (long) 12 * 60 * 60 * 1000 * 4;
        String zyLaterDate = MyTime.getDate(zy);
        long cy = dangqiansj - (long) 12 * 60 * 60 * 1000 * 2;
        String cyDate = MyTime.getDate(cy);

        // Example: admitted on day A and ending on A+10 gives A+2 against A+9. Ending on A+2 makes
        // zy equal the end date, so both days become A+1. Ending on A+1 keeps the admission day A
        // for both.
        if (zy < dangqiansj) {
            zyDate = zyLaterDate;
        } else {
            // 住院时间太短时两条曲线使用同一天
            if (MyTime.getDate(zy).equals(MyTime.getDate(dangqiansj))) {
                zyDate = MyTime.getDate(cy);
            }
            cyDate = zyDate;
        }
        // Kept in fields for the legend labels in setData.
        zyDateM = zyDate;
        cyDateM = cyDate;
        Log.d("wwwwwww", "zyDate=" + zyDate + ";cyDate=" + cyDate);
        List<BloodSugarDataListNewBean> list = new ArrayList<>();
        // A sorted copy ensures the last matching reading per subtype is the latest one that day.
        ArrayComparator myComparator2 = new ArrayComparator();
        list.addAll(dataSugar);
        Collections.sort(list, myComparator2);

        // Each known subtype starts with an empty list. Readings whose subtype is not a key are
        // dropped.
        Map<String, List<BloodSugarDataListNewBean>> mapzy = new HashMap<>();
        Map<String, List<BloodSugarDataListNewBean>> mapcy = new HashMap<>();

        for (SubTypeBean s : BaseApplication.subTypeList) {
            mapzy.put(s.subtype + "", new ArrayList<BloodSugarDataListNewBean>());
            mapcy.put(s.subtype + "", new ArrayList<BloodSugarDataListNewBean>());
        }

        // Each reading's test time is formatted as yyyy-MM-dd and compared as text with the two
        // chosen date strings.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        for (BloodSugarDataListNewBean s : list) {
            String format = dateFormat.format(s.testtime);

            // When the two dates are equal, one reading can land in both maps.
            if (mapzy.containsKey(s.subtype)) {
                if (format.equals(zyDate)) {
                    List<BloodSugarDataListNewBean> list1 = mapzy.get(s.subtype);
                    list1.add(s);
                }
            }

            if (mapcy.containsKey(s.subtype)) {
                if (format.equals(cyDate)) {
                    List<BloodSugarDataListNewBean> list1 = mapcy.get(s.subtype);
                    list1.add(s);
                }
            }
        }

        // Takes the last element, which is the latest reading of that day. A null is added for an
        // empty list so indexes stay aligned with values.
        for (SubTypeBean s : BaseApplication.subTypeList) {
            List<BloodSugarDataListNewBean> list1 = mapzy.get(s.subtype + "");
            if (list1.size() > 0) {
                zyDatas.add(list1.get(list1.size() - 1));
            } else {
                zyDatas.add(null);
            }

            List<BloodSugarDataListNewBean> list2 = mapcy.get(s.subtype + "");
            if (list2.size() > 0) {
                cyDatas.add(list2.get(list2.size() - 1));
            } else {
                cyDatas.add(null);
            }
        }
    }

    @Override
    public Object onCallBackListener(Object t) {
        getSugarData();
        return null;
    }
}
