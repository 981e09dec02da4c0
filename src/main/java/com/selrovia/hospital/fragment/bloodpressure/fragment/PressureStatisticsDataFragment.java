/*
 * Fetches the same blood pressure list as the chart fragment and sorts each reading into high, low
 * or normal. The counts are shown as text and as a pie chart with percentage labels. The counters
 * gao, di and total are fields that persist across refreshes; setDataSugar zeroes and recounts
 * them, and initData reads them. Requests go out on first creation, on each onResume, and from
 * onCallBackListener once the view exists. A failure while handling the response, or an empty
 * list, shows the no-data text.
 */
package com.selrovia.hospital.fragment.bloodpressure.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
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
import com.selrovia.hospital.util.SharedPreferencesUtils;
import com.selrovia.hospital.util.StringUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;

/**
 * description:血压统计图
 */
public class PressureStatisticsDataFragment extends Fragment implements CallBackListener {
    private static final String TAG = "SugarBloodStatisticsFra";
    private TextView tv_total;
    private TextView tv_ok;
    private TextView tv_di;
    private TextView tv_gao;
    /**
     * gao, di and total survive between responses, so setDataSugar and onCallBackListener reset
     * them before a new count.
     */
    int gao;
    int di;
    private ProgressBar sugardata_progressBar;
    private PieChart pieChart;
    private List<BloodprerecordEntity> dataSugar = new ArrayList<>();
    private View view;
    private PullToRefreshScrollView scrollView;
    private TextView nodata;
    private List<BloodprerecordEntity.PatientNumberBean.BloodPressuresBean> bloodPressures = new ArrayList<>();
    int total;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is reused on later calls, so initView and the first request run only
        // once. A reused view is detached from any previous parent because a view can have only
        // one parent.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_pressure_statistics, container, false);

            initView();

            getSugarData();

        } else {

            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);

            }
        }

        return view;
    }

    // 统计高低次数（状态1为高，2为低）
    private void setDataSugar(List<BloodprerecordEntity.PatientNumberBean.BloodPressuresBean> infos) {
        gao = 0;
        di = 0;
        total = 0;

        // Every reading counts toward total, including ones whose status cannot be read.
        total = infos.size();
        int tempgao;
        int tempdi;
        for (int i = 0; i < infos.size(); i++) {

            try {
                tempgao = infos.get(i).getSbpstatus();
            } catch (Exception e) {
                // A failed status read becomes 0, which matches neither high nor low, so that
                // reading falls into the normal share.
                tempgao = 0;
                Log.e("血压统计图","setDataSugar方法出错");
            }

            try {
                tempdi = infos.get(i).getDbpstatus();
            } catch (Exception e) {
                tempdi = 0;
                Log.e("血压统计图","setDataSugar出错");
            }

            // High when either status is 1, low only when both are 2. The two cases cannot both
            // hold for one reading, so gao plus di never exceeds total; a (1,2) reading counts as
            // high only.
            if (tempgao == 1 || tempdi == 1) gao++;
            if (tempgao == 2 && tempdi == 2) di++;
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        getSugarData();
    }


    public void getSugarData() {

        String uhid = StringUtils.getString(PatientInfoActivity.p_uhid);
        String doctId = StringUtils.getString(PatientInfoActivity.p_doctid);

        String url = ReqUrl.bloodPressureApi_getBloodPressureList;
        RequestParams params = new RequestParams("UTF-8");
        params.addBodyParameter("doctId", doctId);
        params.addBodyParameter("uhid", uhid);
        // inhospital comes from the stored ischeck preference, defaulting to "0".
        params.addBodyParameter("inhospital", SharedPreferencesUtils.getString(getActivity(), "ischeck", "0"));

        //连接服务器，加载内容
        Log.d(TAG, "----getPressureData: url---" + url);
        ConnectionUtils.getInstance().sendPostRequest(url, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    LogUtil.i("result:---------" + result);
                    // Any exception here or in parseJson, such as a test time that does not match
                    // the date pattern, is caught below and shows the no-data view.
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
                    nodata.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.GONE);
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

        dataSugar.clear();
        bloodPressures.clear();

        Log.d(TAG, "-------parseJson: " + result);

        // The date pattern is locale-sensitive: abbreviated month, day, year, 12-hour time and
        // AM/PM marker.
        Gson gson = new GsonBuilder().setDateFormat("MMM dd, yyyy hh:mm:ss a").create();
        List<BloodprerecordEntity> data = gson.fromJson(result, new TypeToken<List<BloodprerecordEntity>>() {
        }.getType());

        dataSugar = data != null ? data : new ArrayList<BloodprerecordEntity>();
        if (dataSugar != null && dataSugar.size() > 0) {
            // Only the first record's list is used; a null result or a missing list becomes empty
            // and leads to the no-data view.
            bloodPressures = dataSugar.get(0).getPatientNumber().getBloodPressures();
        }
        if (bloodPressures == null) {
            bloodPressures = new ArrayList<>();
        }

        if (bloodPressures != null && bloodPressures.size() > 0) {

            nodata.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);

            // setDataSugar fills the counters that initData displays, so it must run first.
            setDataSugar(bloodPressures);

            initData();
        } else {
            nodata.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
        }

    }

    private void initView() {
        tv_total = (TextView) view.findViewById(R.id.data_fragment_tv_total);
        tv_ok = (TextView) view.findViewById(R.id.data_fragment_tv_ok);
        tv_di = (TextView) view.findViewById(R.id.data_fragment_tv_di);
        tv_gao = (TextView) view.findViewById(R.id.data_fragment_tv_gao);
        nodata = (TextView) view.findViewById(R.id.nodata);
        sugardata_progressBar = (ProgressBar) view.findViewById(R.id.sugardata_progressBar);
        // The progress bar is hidden during setup, and no step in this class shows it again.
        sugardata_progressBar.setVisibility(View.GONE);
        scrollView = (PullToRefreshScrollView) view.findViewById(R.id.scrollview);
        scrollView.setMode(PullToRefreshBase.Mode.DISABLED);
        pieChart = (PieChart) view.findViewById(R.id.pieChart);
    }


    private void initData() {

        tv_total.setText("测量总数：" + total);
        // Normal is whatever is neither high nor low; for example, total 10 with gao 3 and di 2
        // gives 5.
        tv_ok.setText("正常：" + (total - gao - di));
        tv_di.setText("低：" + di);
        tv_gao.setText("高：" + gao);

        pieChart.setRotationEnabled(false);//设置是否能通过触摸表盘转动

        pieChart.setRotationAngle(0);//设置表盘的旋转角度

        Description description1 = pieChart.getDescription();
        description1.setEnabled(false);

        pieChart.setCenterText("血压统计");//设置表盘中间的文本

        ArrayList<PieEntry> yValues = new ArrayList<PieEntry>();//表盘内容

        // parseJson calls this only with a non-empty list, so total is positive there; the guard
        // still keeps formatString from dividing by zero.
        if (total <= 0) return;

        // Slices are added as high, low and normal, matching the order of the three colors set
        // below.
        yValues.add(0, new PieEntry(gao, "高:" + formatString(gao, total)));
        yValues.add(1, new PieEntry(di, "低:" + formatString(di, total)));
        yValues.add(2, new PieEntry(total - (gao + di), "正常:" + formatString(total - (gao + di), total)));

        //设置表盘内容
        PieDataSet dataSet = new PieDataSet(yValues, "血压统计数据");
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(10f);
        dataSet.setColors(Color.parseColor("#F69988"), Color.parseColor("#48ABF0"), Color.parseColor("#71D572"));

        PieData data = new PieData(dataSet);
        data.setValueTextColor(getResources().getColor(android.R.color.background_light));
        data.setValueTextSize(22f);

        pieChart.setData(data);//填充数据
        pieChart.invalidate();

    }

    /**
     * Formats a as a percentage of b with at most two fraction digits in the default locale. For
     * example, 1 of 3 gives 33.333…, shown as "33.33%", and 5 of 10 gives "50%".
     */
    private String formatString(float a, float b) {
        //获取一个数字格式化工具
        NumberFormat numberFormat = NumberFormat.getInstance();
        // 设置精确到小数点后2位
        numberFormat.setMaximumFractionDigits(2);
        // 模拟除法并格式化
        return numberFormat.format(a / b * 100) + "%";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public Object onCallBackListener(Object obj) {
        // Skipped until the view exists; otherwise the counters are cleared and a new request is
        // sent.
        if (view == null)
            return null;
        gao = 0;
        di = 0;
        total = 0;
        getSugarData();
        return null;
    }
}
