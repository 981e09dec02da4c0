/*
 * Shows a patient's blood sugar readings as charts and counts, and refetches them on every resume,
 * pull-to-refresh or callback. getSugarData loads readings for the uhid from the arguments into
 * dataSugar. initData then fills the all-readings line and scatter charts through setDataSugar,
 * and the one-day line chart through setDataSugar2, which also updates the high/low/normal counts
 * in gaozhongDi. The date picker changes mDate and reruns setDataSugar2 on the cached dataSugar
 * without a new request. initView must have run before any fetch callback arrives, since every
 * later step writes to the views it binds.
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
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.bean.BloodSugarDataListNewBean;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.myinterface.CallBackListener;
import com.selrovia.hospital.picker.MyDatePicker;
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.MyXFormatter;
import com.selrovia.hospital.util.NativeMethodUtils;
import com.selrovia.hospital.util.SharedPreferencesUtils;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.UIUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class SugarDynamicsFragment extends Fragment implements CallBackListener {

    /**
     * Readings from the last List result; cleared and refilled on each such result, and reused by
     * the date picker to filter one day.
     */
    private List<BloodSugarDataListNewBean> dataSugar =new ArrayList<>();
     private LineChart lineChart;
     private LineChart lineChart2;
    private ScatterChart scatterChart;
    private TextView tv_total;
    private TextView tv_max;
    private TextView tv_min;
    private TextView tv_maxM;
    private TextView tv_minM;
    private ProgressBar sugardata_progressBar;
    private TextView nodata;
    private PullToRefreshScrollView scrollView;
    private TextView riqixuanze;
    /**
     * Day shown in the day chart; it is compared against each reading's testtime formatted as
     * yyyy-MM-dd, so it must use that same zero-padded form.
     */
    private String mDate;

    /**
     * Picker state; mMonth follows Calendar and is 0-based, while mDay is the day of the month.
     */
    private int mYear;
    private int mMonth;
    private int mDay;

    private TextView data_fragment_tv_total;
    private TextView data_fragment_tv_ok;
    private TextView data_fragment_tv_di;
    private TextView data_fragment_tv_gao;
    private TextView cankaofw;
    /**
     * Normal-range bounds for before and after meals, read from the arguments; they only feed the
     * reference text built in gaozhongDi and play no part in classifying readings.
     */
    private String yjcqsmall;
    private String yjcqbig;
    private String yjchsmall;
    private String yjchbig;
    private String uhid;
    /**
     * Inflated once and kept across onCreateView calls; getSugarData checks it so nothing loads
     * before the layout exists.
     */
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout and its bindings are built only the first time. Later calls return the same
        // view, detaching it from its old parent first, because a view that still has a parent
        // cannot be added to a new container.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_sugar_dynamics, container, false);
            initView(view);
        } else {
            // 移除parent中view
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here means that returning to the fragment always shows fresh data, in addition
        // to pull-to-refresh.
        getSugarData();
    }

    /**
     * Requests readings for uhid with the stored "ischeck" preference (default "0"). The callback
     * either replaces dataSugar with the result passed through NativeMethodUtils.getSpecifiedData
     * or toasts a String message. In both cases it then ends the pull-to-refresh, redraws with
     * initData and hides the progress bar.
     */
    public void getSugarData() {
        if(view==null) return;
        sugardata_progressBar.setVisibility(View.VISIBLE);
        String ischeck= SharedPreferencesUtils.getString(getActivity(),"ischeck","0");
        String bloodSugarApi_searchBloodSugarByPatientInHospital = ReqUrl.bloodSugarApi_searchBloodSugarByPatientInHospital;
        NativeMethodUtils.getBloodSugarApi_searchBloodSugarByPatientInHospital(getActivity(),uhid,ischeck, new CallBackListener() {
            @Override
            public Object onCallBackListener(Object object) {
                if(object instanceof List){
                    // Cleared on any List result, so an empty list leaves dataSugar empty and
                    // initData shows the no-data view.
                    dataSugar.clear();
                    List<BloodSugarDataListNewBean> bloodSugarDataListNewBeens= (List<BloodSugarDataListNewBean>) object;
                    if(bloodSugarDataListNewBeens!=null&&bloodSugarDataListNewBeens.size()>0) {
                        dataSugar.addAll(NativeMethodUtils.getSpecifiedData(bloodSugarDataListNewBeens));
                    }
                }else{
                    // Anything other than a List is taken as a message; getActivity() is checked
                    // because the fragment may be detached by the time the reply arrives.
                    String message = (String) object;
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                }
                // Runs after both branches, so the refresh spinner stops and the charts reflect
                // the current dataSugar even when a message was shown.
                scrollView.onRefreshComplete();
                initData();
                sugardata_progressBar.setVisibility(View.GONE);
                return null;
            }
        });
    }

    protected  String[] times;
    protected  String[] times2;
    private float[] values;
    private float[] values2;

    /**
     * Fills values and times for the all-readings charts in reverse list order: index i reads
     * element size-1-i, so readings [a, b, c] become c, b, a. A bloodSugarValue that is not a
     * number plots as 0, and the labels carry the full date and time.
     */
    private void setDataSugar(List<BloodSugarDataListNewBean> bloodSugarDataListNewBeens) {
        values = new float[bloodSugarDataListNewBeens.size()];
        times = new String[bloodSugarDataListNewBeens.size()];
        int y = bloodSugarDataListNewBeens.size();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (int i = 0; i < bloodSugarDataListNewBeens.size(); i++) {
            BloodSugarDataListNewBean entivity = bloodSugarDataListNewBeens.get(y - 1 - i);
            try {
                values[i] = Float.parseFloat(entivity.bloodSugarValue);
            }catch (Exception e){
                values[i] = 0;
            }
            times[i] = sdf.format(entivity.testtime);
        }

    }

    /**
     * Keeps the readings whose testtime formats to the same yyyy-MM-dd as date and skips those
     * with no testtime. It then fills values2 and times2 reversed, as in setDataSugar but with
     * HH:mm labels, updates the counts and redraws lineChart2 with unrotated labels. When nothing
     * matches, the chart shows its no-data text.
     */
    private void setDataSugar2(List<BloodSugarDataListNewBean> bloodSugarDataListNewBeens ,String date) {
        List<BloodSugarDataListNewBean> list =new ArrayList<>();
        if(bloodSugarDataListNewBeens!=null){
            SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
            for (BloodSugarDataListNewBean data:bloodSugarDataListNewBeens) {
                if(data.testtime!=null) {
                    String format = format1.format(data.testtime);
                    if (format.equals(date)) {
                        list.add(data);
                    }
                }
            }
        }
        values2 = new float[list.size()];
        times2 = new String[list.size()];
        int size=list.size();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        for (int i = 0; i < size; i++) {
            BloodSugarDataListNewBean entivity = list.get(size-1-i);
            try {
                values2[i] = Float.parseFloat(entivity.bloodSugarValue);
            }catch (Exception e){
                values2[i]=0;
            }
            times2[i] = sdf.format(entivity.testtime.getTime());
        }
        // values2 and times2 are already filled at this point, so the value sort that gaozhongDi
        // applies to list does not change the chart's order.
        gaozhongDi(list);
        initLineChart(values2, lineChart2, times2,0);
    }

    /**
     * Per-day counts, reset at the start of every gaozhongDi call.
     */
    int total=0;
    int gao=0;
    int di=0;

    /**
     * Counts the given day's readings by alerttype: 1 is high, 2 is low, and anything else,
     * including text that does not parse, counts as normal. For types 1, 2, 0, 1 and "x", the
     * labels read total 5, normal 2, low 1 and high 2. It also sorts the caller's list by value to
     * find the highest and lowest readings, and writes the reference range text.
     */
    private void gaozhongDi(List<BloodSugarDataListNewBean> bloodSugarDataListNewBeens2) {
        total=0;
        gao=0;
        di=0;
        List<BloodSugarDataListNewBean> bloodSugarDataListNewBeens =new ArrayList<BloodSugarDataListNewBean>();
        bloodSugarDataListNewBeens.addAll(bloodSugarDataListNewBeens2);
        //按时间排序
        Comparator tComparator=new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                try {
                    long l =((BloodSugarDataListNewBean) lhs).testtime.getTime() - ((BloodSugarDataListNewBean) rhs).testtime.getTime();
                    return l == 0 ? 0 : (l >= 0 ? -1 : 1);
                } catch (Exception e) {
                }
                return 0;
            }
        };
        // Orders by parsed bloodSugarValue, highest first; a value that does not parse makes the
        // pair compare equal, so such readings are not placed by value.
        Comparator tComparator2=new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                try {
                    String s = ((BloodSugarDataListNewBean) lhs).bloodSugarValue;
                    String s1 = ((BloodSugarDataListNewBean) rhs).bloodSugarValue;
                    double v1 = Double.parseDouble(s);
                    double v2 = Double.parseDouble(s1);
                    return v1 == v2 ? 0 : (v1 > v2 ? -1 : 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 0;
            }
        };

        Collections.sort(bloodSugarDataListNewBeens, tComparator);
        // Sorts the list that was passed in, not the copy, so afterwards index 0 holds the highest
        // reading and the last index holds the lowest.
        Collections.sort(bloodSugarDataListNewBeens2, tComparator2);

        total=bloodSugarDataListNewBeens.size();
        for (int i = 0; i < bloodSugarDataListNewBeens.size(); i++) {
            int flag=0;
            try {
                flag=Integer.parseInt(bloodSugarDataListNewBeens.get(i).alerttype);
            } catch (Exception e) {
            }
            switch (flag) {
                case 0:
                    break;
                case 1:
                    gao++;
                    break;
                case 2:
                    di++;
                    break;
            }
        }
        data_fragment_tv_total.setText("测量总数：" + total);
        data_fragment_tv_ok.setText("正常：" + (total-gao-di));
        data_fragment_tv_di.setText("低：" + di);
        data_fragment_tv_gao.setText("高：" + gao);
        if(bloodSugarDataListNewBeens2.size()>0){
            try {
                // Taken from the value-sorted list, where the last entry is the lowest and the
                // first is the highest. A parse failure skips the remaining label updates and is
                // only logged.
                BloodSugarDataListNewBean oneLow = bloodSugarDataListNewBeens2.get(bloodSugarDataListNewBeens2.size() - 1);
                BloodSugarDataListNewBean oneHigh = bloodSugarDataListNewBeens2.get(0);
                tv_maxM.setText("最高值：" + StringUtils.changeNumberTypeFLOOR(Double.parseDouble(oneHigh.bloodSugarValue), 1) + "mmol/L");
                tv_minM.setText("最低值：" +StringUtils.changeNumberTypeFLOOR(Double.parseDouble(oneLow.bloodSugarValue), 1) + "mmol/L");
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            tv_maxM.setText("最高值：" +"--");
            tv_minM.setText("最低值：" + "--");
        }
        // Built from the argument strings as given, so a missing argument appears as empty text.
        cankaofw.setText("正常值范围：(餐前 " + yjcqsmall + "mmol/L - " + yjcqbig + "mmol/L,餐后 " + yjchsmall + "mmol/L - " + yjchbig + "mmol/L)");
    }


    /**
     * Binds every view, sets up pull-to-refresh and the date picker, and starts both the picker
     * and mDate at today. It also reads uhid and the range bounds from the arguments, which must
     * be set because getArguments() is dereferenced without a check.
     */
    private void initView(View view) {
        lineChart = (LineChart) view.findViewById(R.id.lineChart);
        lineChart2 = (LineChart) view.findViewById(R.id.lineChart2);
        scatterChart = (ScatterChart) view.findViewById(R.id.lineChart3);
         tv_total = (TextView) view.findViewById(R.id.dynamics_tv_total);
         tv_max = (TextView) view.findViewById(R.id.dynamics_tv_max);
         tv_min = (TextView) view.findViewById(R.id.dynamics_tv_min);
        sugardata_progressBar = (ProgressBar) view.findViewById(R.id.sugardata_progressBar);
        nodata = (TextView) view.findViewById(R.id.nodata);
        scrollView = (PullToRefreshScrollView) view.findViewById(R.id.scrollview);
        riqixuanze = (TextView) view.findViewById(R.id.riqixuanze);
        //详细的状态
        data_fragment_tv_total = (TextView) view.findViewById(R.id.data_fragment_tv_total);
        data_fragment_tv_ok = (TextView) view.findViewById(R.id.data_fragment_tv_ok);
        data_fragment_tv_di = (TextView) view.findViewById(R.id.data_fragment_tv_di);
        data_fragment_tv_gao = (TextView) view.findViewById(R.id.data_fragment_tv_gao);
        tv_maxM = (TextView) view.findViewById(R.id.tv_max);
        tv_minM = (TextView) view.findViewById(R.id.tv_min);
        cankaofw = (TextView) view.findViewById(R.id.cankaofw);

        // Only pulling down from the top triggers a refresh.
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                getSugarData();
            }
        });
        initDateTime();
        riqixuanze.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(riqixuanze);
            }
        });
        // mDate comes from MyTime.getDate rather than from updateDateDisplay. It must still match
        // the yyyy-MM-dd form that setDataSugar2 compares against, or today's readings will not
        // appear.
        mDate= MyTime.getDate(System.currentTimeMillis());
        riqixuanze.setText(mDate);

        Bundle arguments = getArguments();
        uhid= arguments.getString("uhid","");
        yjcqsmall= arguments.getString("yjcqsmall","");
        yjcqbig= arguments.getString("yjcqbig","");
        yjchsmall= arguments.getString("yjchsmall","");
        yjchbig= arguments.getString("yjchbig","");
    }


    /**
     * Seeds the picker state with today's date from the default Calendar.
     */
    private void initDateTime() {
        Calendar calender = Calendar.getInstance();
        mYear = calender.get(Calendar.YEAR);
        mMonth = calender.get(Calendar.MONTH);
        mDay = calender.get(Calendar.DATE);
    }


    /**
     * Writes mYear, mMonth and mDay as zero-padded yyyy-MM-dd, adding one to the 0-based month:
     * mMonth 2 and mDay 7 give "-03-07" after the year. The text is read back into mDate, so the
     * day filter uses exactly what is shown.
     */
    private void updateDateDisplay(TextView textView) {
        String replace = mYear + "-";
        if(mMonth+1<10){
            replace = replace + "0"  + (mMonth+1)+"-";
        }else {
            replace = replace + String.valueOf(mMonth+1)+"-";
        }
        if(mDay<10){
            replace = replace + "0"  + mDay;
        }else {
            replace = replace + String.valueOf(mDay);
        }
        textView.setText(replace);
        mDate = textView.getText().toString().trim();
    }

    /**
     * Opens a custom dialog with MyDatePicker preset to the current picker state, and the title
     * follows the selection. Confirming stores the new date, updates the label and refilters the
     * cached dataSugar for that day without a new request.
     */
    private void showDatePicker(final TextView textDate) {
        final AlertDialog mDialog = new AlertDialog.Builder(getActivity()).create();
        View view = View.inflate(getActivity(), R.layout.dialog_date_picker, null);
        final MyDatePicker datePicker = (MyDatePicker) view.findViewById(R.id.datepicker);
        final TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);

        // Shows the month 1-based, so one is added to the 0-based mMonth.
        tvTitle.setText(mYear + UIUtils.getString(R.string.year) +(mMonth+1) + UIUtils.getString(R.string.month) + mDay + UIUtils.getString(R.string.day));

        datePicker.setCurDate(mYear, mMonth, mDay);

        datePicker.setOnSelectingListener(new MyDatePicker.OnSelectingListener() {
            @Override
            public void selected(boolean selected) {
                int year = datePicker.getYear();
                int month = datePicker.getMonth();
                int day = datePicker.getDayOfMonth();
                // The picker's month is already 1-based here, so it is shown as is.
                tvTitle.setText(year + UIUtils.getString(R.string.year) + month + UIUtils.getString(R.string.month) + day + UIUtils.getString(R.string.day));
            }
        });
        Button btnSure = (Button) view.findViewById(R.id.save_btn);
        Button btnCancel = (Button) view.findViewById(R.id.cancel_btn);
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (datePicker != null) {
                    mYear = datePicker.getYear();
                    // Converted back to the 0-based form that mMonth holds; updateDateDisplay adds
                    // the one back, and setCurDate receives this value the next time the dialog
                    // opens.
                    mMonth = datePicker.getMonth()-1;
                    mDay = datePicker.getDayOfMonth();
                    updateDateDisplay(textDate);
                    setDataSugar2(dataSugar, mDate);
                }
                mDialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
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
     * With readings present, fills the all-readings summary and charts (labels rotated 90 degrees)
     * and then the day chart for mDate. With none, it hides the scroll view, which also hides the
     * day chart, and shows the no-data text.
     */
    private void initData() {
        if (dataSugar != null&&dataSugar.size()>0) {
            nodata.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            setDataSugar(dataSugar);
            float maxSugarValue = getMaxSugarValue(values);
            float minSugarValue = getMinSugarValue(values);
            // times.length equals the number of readings in dataSugar.
            tv_total.setText("测量总数为：" + times.length);
            tv_max.setText("最高值：" + maxSugarValue + "mmol/L");
            tv_min.setText("最低值：" + minSugarValue + "mmol/L");
            initLineChart(values, lineChart, times, 90);
            initScatterChart(values, scatterChart, times, 90);
            setDataSugar2(dataSugar, mDate);
        }else{
            nodata.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
        }
    }


    /**
     * Uses the same axis setup and empty-data handling as initLineChart, but draws circles with
     * point values turned off.
     */
    private void initScatterChart(float[] initDatas, final ScatterChart lineChart, String[] times, float rotationAngle) {
        if (initDatas == null || initDatas.length == 0) {
            lineChart.setNoDataText("暂无数据");
            lineChart.clear();
            lineChart.invalidate();
            return;
        }
        lineChart.getDescription().setEnabled(false);
        //设置x轴所显示的时间并且设置x轴的显示效果
        MyXFormatter myXFormatter = new MyXFormatter(times);
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);
        xAxis.setLabelRotationAngle(rotationAngle);
        // With n points at x = 0 to n-1, asking for n-1 labels aims at one label per point;
        // MyXFormatter is built from times, which shares the entries' indices.
        xAxis.setLabelCount(initDatas.length - 1);
        xAxis.setValueFormatter(myXFormatter);

        ArrayList<Entry> values1 = new ArrayList<>();
        for (int i = 0; i < initDatas.length; i++) {
            // Each x is the reading's index, not its time, so points are evenly spaced whatever
            // the gaps between measurements.
            values1.add(new Entry(i, initDatas[i]));
        }

        ScatterDataSet set1 = new ScatterDataSet(values1, "血糖值趋势图");
        set1.setColor(Color.parseColor("#4CB4FD"));
        set1.setScatterShape(ScatterChart.ScatterShape.CIRCLE);
        //设置颜色
        set1.setColor(Color.parseColor("#f69988"));
        //设置字
        set1.setValueTextSize(12f);
        ArrayList<IScatterDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);
        ScatterData lineData = new ScatterData(dataSets);
        lineData.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return StringUtils.changeNumberTypeFLOOR(value, 1);
            }
        });
        lineData.setDrawValues(false);
        lineChart.getLegend().setEnabled(false);
        lineChart.setData(lineData);
        lineChart.invalidate();
    }

    /**
     * Redraws the given chart from parallel value and time-label arrays; a null or empty array
     * clears the chart and shows the no-data text instead.
     */
    private void initLineChart(float[] initDatas, final LineChart lineChart, String[] times, float rotationAngle) {
        if (initDatas == null || initDatas.length == 0) {
            lineChart.setNoDataText("暂无数据");
            lineChart.clear();
            lineChart.invalidate();
            return;
        }
        lineChart.getDescription().setEnabled(false);
        //设置x轴所显示的时间并且设置x轴的显示效果
        MyXFormatter myXFormatter = new MyXFormatter(times);
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);
        xAxis.setLabelRotationAngle(rotationAngle);
        xAxis.setLabelCount(initDatas.length - 1);
        xAxis.setValueFormatter(myXFormatter);

        ArrayList<Entry> values1 = new ArrayList<>();
        for (int i = 0; i < initDatas.length; i++) {
            values1.add(new Entry(i, initDatas[i]));
        }

        LineDataSet set1 = new LineDataSet(values1, "血糖值趋势图");
        set1.setColor(Color.parseColor("#4CB4FD"));
        // A new LineDataSet starts in LINEAR mode, so this switches it to smooth CUBIC_BEZIER
        // curves.
        set1.setMode(set1.getMode() == LineDataSet.Mode.CUBIC_BEZIER ? LineDataSet.Mode.LINEAR : LineDataSet.Mode.CUBIC_BEZIER);
        set1.setCircleColor(Color.parseColor("#f69988"));
        set1.setValueTextSize(12f);
        set1.setLineWidth(2f);
        set1.setCircleRadius(4f);
        set1.setDrawCircleHole(false);
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);
        LineData lineData = new LineData(dataSets);
        // Point labels pass through StringUtils.changeNumberTypeFLOOR with 1 as the digit
        // argument.
        lineData.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return StringUtils.changeNumberTypeFLOOR(value, 1);
            }
        });
        lineChart.getLegend().setEnabled(false);
        lineChart.setData(lineData);
        lineChart.invalidate();

    }

    /**
     * Returns 0 for a null or empty array; otherwise it scans from the first element, so an
     * all-negative array still yields its true maximum.
     */
    private float getMaxSugarValue(float[] values) {
        float maxvalue = 0;
        if (values != null && values.length > 0) {
            maxvalue = values[0];
            for (int i = 0; i < values.length; i++) {
                if (maxvalue < values[i]) {
                    maxvalue = values[i];
                }
            }
        }
        return maxvalue;
    }

    /**
     * Returns 0 for a null or empty array; otherwise it returns the smallest value, and readings
     * already stored as 0 because they did not parse can be that minimum.
     */
    private float getMinSugarValue(float[] values) {
        float minvalue = 0;
        if (values != null && values.length > 0) {
            minvalue = values[0];
            for (int i = 0; i < values.length; i++) {
                if (minvalue > values[i]) {
                    minvalue = values[i];
                }
            }
        }
        return minvalue;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("----", "onDestroy: -------SugarDynamicsFragment");
    }

    @Override
    public Object onCallBackListener(Object object) {
        getSugarData();
        return null;
    }
}
