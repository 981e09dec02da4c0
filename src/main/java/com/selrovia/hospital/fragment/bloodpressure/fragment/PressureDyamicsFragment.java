/*
 * Fetches the current patient's blood pressure readings from the server, sorts them by test time
 * and plots systolic and diastolic values as two lines, with text showing the total and the high
 * and low counts. onCreateView inflates the layout once and caches it. A request is sent on first
 * creation, on every onResume, and whenever onCallBackListener runs after the view exists. Its
 * success callback passes the data string to parseJson, which sorts the list and then calls
 * setDataSugar to fill the parallel arrays. initData then draws from those arrays. An empty or
 * missing list shows the no-data text instead of the scroll view.
 */
package com.selrovia.hospital.fragment.bloodpressure.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.activity.PatientInfoActivity;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.model.BloodprerecordEntity;
import com.selrovia.hospital.myinterface.CallBackListener;
import com.selrovia.hospital.util.ConnectionUtils;
import com.selrovia.hospital.util.DateTimeUtils;
import com.selrovia.hospital.util.SharedPreferencesUtils;
import com.selrovia.hospital.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;

/**
 * description:血压的波动
 */
public class PressureDyamicsFragment extends Fragment implements CallBackListener {
    private TextView tv_total;
    private TextView tv_max;
    private TextView tv_min;
    private TextView nodata;
    /**
     * times, valuesSbpstatus and valuesDbpstatus are parallel arrays rebuilt by setDataSugar, so
     * index i in each describes the i-th reading after sorting; count holds their shared length.
     */
    protected String[] times;
    private int count;
    private float[] valuesDbpstatus;
    private float[] valuesSbpstatus;

    @Override
    public Object onCallBackListener(Object obj) {
        // Skips the refresh until onCreateView has inflated the layout, since parseJson writes
        // into views found there.
        if (view == null)
            return null;
        getSugarData();
        return null;
    }

    private LineChart lineChart;
    private List<BloodprerecordEntity> dataPressure = new ArrayList<>();
    private View view;
    private PullToRefreshScrollView scrollView;
    private List<BloodprerecordEntity.PatientNumberBean.BloodPressuresBean> bloodPressures = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field and reused when the fragment's view is recreated,
        // so initView and the first request run only on the first inflation.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_pressure_dynamics, container, false);

            initView();

            getSugarData();

        } else {

            // A cached view may still be attached to its previous container, and a view can have
            // only one parent, so it is detached before being returned.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);

            }
        }

        return view;
    }

    private void initView() {
        lineChart = (LineChart) view.findViewById(R.id.lineChart);
        tv_total = (TextView) view.findViewById(R.id.dynamics_tv_total);
        tv_max = (TextView) view.findViewById(R.id.dynamics_tv_max);
        tv_min = (TextView) view.findViewById(R.id.dynamics_tv_min);
        nodata = (TextView) view.findViewById(R.id.nodata);
        scrollView = (PullToRefreshScrollView) view.findViewById(R.id.scrollview);
        // Pull-to-refresh is turned off; refreshes come from onResume and onCallBackListener
        // instead.
        scrollView.setMode(PullToRefreshBase.Mode.DISABLED);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Because onResume follows onCreateView, the first display sends two requests.
        getSugarData();
    }


    /**
     * Posts the doctor and patient ids read from PatientInfoActivity's static fields, plus the
     * stored ischeck preference (default "0") as inhospital, and hands the response's data string
     * to parseJson.
     */
    public void getSugarData() {

        String uhid = StringUtils.getString(PatientInfoActivity.p_uhid);
        String doctId = StringUtils.getString(PatientInfoActivity.p_doctid);

        String url = ReqUrl.bloodPressureApi_getBloodPressureList;
        RequestParams params = new RequestParams("UTF-8");
        params.addBodyParameter("doctId", doctId);
        params.addBodyParameter("uhid", uhid);
        params.addBodyParameter("inhospital", SharedPreferencesUtils.getString(getActivity(), "ischeck", "0"));

        //连接服务器，加载内容
        ConnectionUtils.getInstance().sendPostRequest(url, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    LogUtil.i("result:---------" + result);
                    // code and msg are read but nothing branches on them; a missing key or any
                    // parse error is only printed, leaving the chart and texts as they were.
                    JSONObject obj = new JSONObject(result);
                    JSONObject resultObj = obj.getJSONObject("result");
                    String data = resultObj.getString("data");
                    JSONObject status = resultObj.getJSONObject("status");
                    int code = status.getInt("code");
                    String msg = status.getString("msg");
                    //解析json数据
                    parseJson(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Network errors and cancellation are ignored, so the previous display stays in place.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void parseJson(String result) {

        dataPressure.clear();
        bloodPressures.clear();

        // Test times are parsed with a locale-sensitive pattern of abbreviated month, day, year,
        // 12-hour time and AM/PM marker; a value that does not match makes fromJson throw, which
        // onSuccess catches.
        Gson gson = new GsonBuilder().setDateFormat("MMM dd, yyyy hh:mm:ss a").create();
        List<BloodprerecordEntity> data = gson.fromJson(result, new TypeToken<List<BloodprerecordEntity>>() {
        }.getType());
        dataPressure = data != null ? data : new ArrayList<BloodprerecordEntity>();
        if (dataPressure != null && dataPressure.size() > 0) {
            // Only the first record's blood pressure list is used; a null result or a missing list
            // becomes an empty list and leads to the no-data view.
            bloodPressures = dataPressure.get(0).getPatientNumber().getBloodPressures();
        }
        if (bloodPressures == null) {
            bloodPressures = new ArrayList<>();
        }

        if (bloodPressures != null && bloodPressures.size() > 0) {

            nodata.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);

            // Orders readings by test time, oldest first, so x index 0 on the chart is the
            // earliest reading.
            Comparator comp = new Comparator() {

                public int compare(Object first, Object second) {

                    long time = -1;

                    try {
                        time = ((BloodprerecordEntity.PatientNumberBean.BloodPressuresBean) first).getTesttime().getTime() -
                                ((BloodprerecordEntity.PatientNumberBean.BloodPressuresBean) second).getTesttime().getTime();
                        Log.d("", "time:" + time);
                    } catch (Exception e) {
                        // A failed cast or a null test time makes the pair compare equal rather
                        // than aborting the sort.
                        return 0;
                    }

                    if (time == 0) {
                        return 0;
                    }

                    // The long difference is reduced to its sign rather than cast to int. Two
                    // readings 30 days apart differ by 2,592,000,000 ms, which is above
                    // Integer.MAX_VALUE, and a cast would wrap that to a negative value.
                    return time >= 0 ? 1 : -1;
                }
            };
            Collections.sort(bloodPressures, comp);

            // setDataSugar must run before initData, which reads the arrays and count that it
            // fills.
            setDataSugar();//填充数据

            initData();//画图
        } else {
            nodata.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
        }

    }

    private void setDataSugar() {

        //=================测量出来的血压数值===========
        valuesSbpstatus = new float[bloodPressures.size()];

        valuesDbpstatus = new float[bloodPressures.size()];

        times = new String[bloodPressures.size()];
        count = bloodPressures.size();

        // A reading whose value or time cannot be read is kept with 0 or an empty label, so the
        // three arrays stay aligned with the sorted list.
        for (int i = 0; i < count; i++) {
            BloodprerecordEntity.PatientNumberBean.BloodPressuresBean item = bloodPressures.get(i);
            try {
                valuesSbpstatus[i] = item.getSbpblood();
            } catch (Exception e) {
                valuesSbpstatus[i] = 0;
            }

            try {
                valuesDbpstatus[i] = item.getDbpblood();
            } catch (Exception e) {
                valuesDbpstatus[i] = 0;
            }

            try {
                times[i] = DateTimeUtils.formatToString(item.getTesttime());
            } catch (Exception e) {
                times[i] = "";
            }

        }

    }


    private void initData() {

        // times.length equals count, the number of sorted readings.
        tv_total.setText("测量总数为：" + times.length);

        // The high and low counts come from each reading's status flags, not from the plotted
        // values.
        int[] gaoDiYaCiShu = getGaoDiYaCiShu(bloodPressures);
        tv_max.setText("高压次数：" + gaoDiYaCiShu[0]);
        tv_min.setText("低压次数：" + gaoDiYaCiShu[1]);

        Description description = lineChart.getDescription();
        description.setEnabled(false);

        // X轴设定
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        // Labels are rotated vertically and one is requested per reading; granularity 1 keeps
        // labels from being placed between whole indices.
        xAxis.setLabelRotationAngle(90);
        xAxis.setGranularity(1);
        xAxis.setLabelCount(bloodPressures.size());

        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {

                try {
                    // The axis value is an entry's x index, truncated to int to look up its
                    // formatted time; values outside times give an empty label.
                    return times[(int) value];
                } catch (Exception e) {
                }
                return "";
            }
        });

        List<Entry> entriesGreen = new ArrayList<Entry>();
        List<Entry> entriesGreen2 = new ArrayList<Entry>();

        // Entry x is the reading's index, not its time, so readings are evenly spaced whatever the
        // gap between them.
        for (int i = 0; i < count; i++) {
            entriesGreen.add(new Entry(i, valuesSbpstatus[i]));
            entriesGreen2.add(new Entry(i, valuesDbpstatus[i]));
        }

        // 高压部分
        LineDataSet lineDataSetRed = new LineDataSet(entriesGreen, "高压");
        lineDataSetRed.setColor(Color.parseColor("#4CB4FD"));
        // Flips the set's current mode between cubic Bézier and linear.
        lineDataSetRed.setMode(lineDataSetRed.getMode() ==
                LineDataSet.Mode.CUBIC_BEZIER ? LineDataSet.Mode.LINEAR
                : LineDataSet.Mode.CUBIC_BEZIER);
        lineDataSetRed.setCircleColor(Color.parseColor("#f69988"));
        lineDataSetRed.setValueTextSize(12);
        lineDataSetRed.setLineWidth(2);
        lineDataSetRed.setCircleRadius(4f);
        lineDataSetRed.setDrawCircleHole(false);

// 低压部分
        LineDataSet lineDataSetBlack = new LineDataSet(entriesGreen2, "低压");
        lineDataSetBlack.setColor(Color.parseColor("#F25F51"));
        lineDataSetBlack.setMode(lineDataSetBlack.getMode() ==
                LineDataSet.Mode.CUBIC_BEZIER ? LineDataSet.Mode.LINEAR
                : LineDataSet.Mode.CUBIC_BEZIER);
        lineDataSetBlack.setCircleColor(Color.parseColor("#f69988"));
        lineDataSetBlack.setValueTextSize(12);
        lineDataSetBlack.setLineWidth(2);
        lineDataSetBlack.setCircleRadius(4f);
        lineDataSetBlack.setDrawCircleHole(false);


// 创建数据集
        List<ILineDataSet> sets = new ArrayList<>();
        // The systolic set is added first and the diastolic set second; both use the same x
        // indices.
        sets.add(lineDataSetRed);
        sets.add(lineDataSetBlack);

        LineData lineData = new LineData(sets);
        lineChart.animateXY(2000, 3000);
        lineChart.setData(lineData);
    }


    //统计该血压高低次数（状态1为高，2为低）
    private int[] getGaoDiYaCiShu(List<BloodprerecordEntity.PatientNumberBean.BloodPressuresBean> pressures) {
        // Returns {high, low}. A reading counts as high when either status is 1, and as low only
        // when both are 2. Statuses (1,2) count as high only, (2,2) as low, and (2,0) as neither.
        // A null list returns {0, 0}, and null items are skipped.
        int[] gaoDiCiShu = {0, 0};

        if (pressures == null) return gaoDiCiShu;

        int gao = 0, di = 0;
        for (BloodprerecordEntity.PatientNumberBean.BloodPressuresBean item : pressures) {
            if (item == null) continue;
            if (item.getSbpstatus() == 1 || item.getDbpstatus() == 1) gao++;
            if (item.getSbpstatus() == 2 && item.getDbpstatus() == 2) di++;
        }

        gaoDiCiShu[0] = gao;
        gaoDiCiShu[1] = di;
        return gaoDiCiShu;
    }

    //找到最高值
    private float getMaxSugarValue(float[] values2) {
        // The first element seeds the search, so the array must be non-empty; an empty array
        // throws.
        float max = values2[0];
        for (int i = 0; i < values2.length; i++) {
            if (max < values2[i]) {
                max = values2[i];
            }
        }
        return max;
    }

    //    找到最低值
    private float getMinSugarValue(float[] values2) {
        // Needs a non-empty array for the same reason as getMaxSugarValue.
        float min = values2[0];
        for (int i = 0; i < values2.length; i++) {
            if (min > values2[i]) {
                min = values2[i];
            }
        }
        return min;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("----", "onDestroy: -------SugarDynamicsFragment");
    }
}
