/*
 * Shows one patient's blood-pressure readings in a pull-to-refresh list, loaded from a server when
 * the fragment resumes, when the user pulls down, or when onCallBackListener is called.
 * getSugarData posts the doctor id, the patient uhid and an inpatient flag, then unwraps the
 * "result" envelope and hands it to dealResult. dealResult either parses the readings with
 * parseJson or signals an empty or failed response. Those paths post a numbered message to the
 * handler, which ends the refresh, rebuilds or notifies the adapter through setAdapterOrNotify,
 * and hides the progress bar. The adapter reads the shared bloodPressures field, which parseJson
 * replaces and sorts newest first.
 */
package com.selrovia.hospital.fragment.bloodpressure.fragment;

import android.app.ProgressDialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.activity.PatientInfoActivity;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.model.BloodprerecordEntity;
import com.selrovia.hospital.myinterface.CallBackListener;
import com.selrovia.hospital.util.ConnectionUtils;
import com.selrovia.hospital.util.DensityUtil;
import com.selrovia.hospital.util.JsonBasetoString;
import com.selrovia.hospital.util.LocalUtils;
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.NativeMethodUtils;
import com.selrovia.hospital.util.SharedPreferencesUtils;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.UIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 血压数据列表fragment
 */
public class PressureDataListFragment extends Fragment implements CallBackListener {
    /**
     * Inflated once and kept for the life of this fragment instance, so later onCreateView calls
     * reuse the same views. onCallBackListener also checks it to skip loading before any view
     * exists.
     */
    private View view;
    private static final String TAG = "PressureDataListFragmen";
    private PullToRefreshListView control_listview;
    private ListView data_listview;
    private int pageNum;  //分页下标
    private DataListAdapter adapter;
    /**
     * First visible row, saved when scrolling stops and restored by setAdapterOrNotify after the
     * adapter is replaced.
     */
    private int mPosition;
    private ProgressBar sugardata_progressBar;   //进度条
    private String doctid;  //医生id号
    /**
     * Top-level records from the last parse; only the first record's readings reach the list.
     */
    private List<BloodprerecordEntity> dataSugar;   //血压数据Bean集合
    /**
     * The list the adapter counts and draws. parseJson swaps in a new list object, so the adapter
     * reads this field on every call instead of holding its own reference.
     */
    private List<BloodprerecordEntity.PatientNumberBean.BloodPressuresBean> bloodPressures;//血压数据集合
    private String uhid;
    private boolean flagState = true;
    private ProgressDialog dialog = null;   //进度条

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout, lists and ids are set up only on first creation. uhid and doctid are copied
        // from static fields of PatientInfoActivity at that moment, so later changes there are not
        // seen by this instance.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_bloodpressure_monitor,container,false);       //血压界面显示布局
            initView(view);         //初始化视图
            dataSugar = new ArrayList<>();
            bloodPressures = new ArrayList<>();         //血压数据List集合
            uhid = PatientInfoActivity.p_uhid;      //uhid
            doctid = PatientInfoActivity.p_doctid;      //doctid

        }
        // A kept view may still be attached to its old container, and adding a view that already
        // has a parent throws IllegalStateException. It is detached before being returned.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {                   //已有父布局时先移除
            parent.removeView(view);            //移除布局显示
        }
        return view;
    }

    @Override
    public void onResume(){
        super.onResume();
        // Reloads every time the fragment becomes visible again, for example when returning from
        // another screen.
        getSugarData();         //获取数据
    }

    private void initView(View view) {
        sugardata_progressBar = (ProgressBar) view.findViewById(R.id.sugardata_progressBar);        //加载进度条
        control_listview = (PullToRefreshListView) view.findViewById(R.id.sugardatalist_listview);
        control_listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        data_listview = control_listview.getRefreshableView();
        // The labels go to the header, the only loading layout that a pull from the start shows.
        control_listview.getLoadingLayoutProxy(true, false).setRefreshingLabel(UIUtils.getString(R.string.pull_loading));
        control_listview.getLoadingLayoutProxy(true, false).setReleaseLabel(UIUtils.getString(R.string.pull_putdown));
        // A header pull resets pageNum and reloads. Any other refresh increments pageNum and sets
        // addMore, so dealResult skips its clearing step and setAdapterOrNotify reuses the
        // existing adapter.
        control_listview.setOnRefreshListener(base -> {
            if (control_listview.isHeaderShown()) {
                pageNum = 0;
                getSugarData();
            } else {
                pageNum++;
                addMore = true;
                getSugarData();
            }
        });
    }

    /**
     * Append flag. Set only by a non-header refresh and reset to false at the end of every
     * setAdapterOrNotify call.
     */
    private boolean addMore;

    /**
     * In append mode the adapter is created on first use and otherwise only notified. Otherwise a
     * brand-new adapter is always set, so the ListView re-reads its count from the current
     * bloodPressures list.
     */
    private void setAdapterOrNotify(boolean state) {
        if (addMore) {
            if (adapter == null) {
                adapter = new DataListAdapter();
                data_listview.setAdapter(adapter);
                control_listview.onRefreshComplete();
            } else {
                adapter.notifyDataSetChanged();
                control_listview.onRefreshComplete();
            }
        } else {
            if (adapter != null) {
                adapter = null;
            }
            adapter = new DataListAdapter();
            data_listview.setAdapter(adapter);
        }
        addMore = false;
        // A ListView keeps a single scroll listener, so setting it on each call replaces the
        // previous one.
        data_listview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The first visible row is saved only when scrolling stops.
                if (scrollState == SCROLL_STATE_IDLE) {
                    mPosition = data_listview.getFirstVisiblePosition();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // Restores the saved row, so rebuilding the adapter does not send the user back to the
        // top.
        data_listview.setSelection(mPosition);
    }

    //获取服务器数据
    public void getSugarData() {

        // Shown before the request. It is hidden by the handler, by onError, or by the
        // parse-failure path.
        sugardata_progressBar.setVisibility(View.VISIBLE);
        final String url =  ReqUrl.bloodPressureApi_getBloodPressureList;
        RequestParams params = new RequestParams("UTF-8");
        //设置请求参数
        params.addBodyParameter("doctId", StringUtils.getString(doctid));
        params.addBodyParameter("uhid", StringUtils.getString(uhid));

        //获取是否是住院，默认为"0"
        String ischeck = SharedPreferencesUtils.getString(getActivity(), "ischeck", "0");//是否住院

        params.addBodyParameter("inhospital",ischeck);
        //log 输出URL
        Log.d(TAG, "----getPressureData: url---"+url+"?doctId="+doctid+"&uhid="+uhid);
        ConnectionUtils.getInstance().sendPostRequest(url, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    LogUtil.i("result:---------" + result);
                    String data;
                    int code;
                    String msg;

                    //内层解析
                    JSONObject j = new JSONObject(result).getJSONObject("result");
                    data = j.getString("data"); //成功返回数据
                    JSONObject status = j.getJSONObject("status");
                    code = status.getInt("code");       //状态码
                    msg = status.getString("msg");        //传递msg

                    dealResult(j.toString(), code, msg, data, url);
                } catch (Exception e) {
                    // Any exception while unwrapping, or thrown from dealResult or parseJson,
                    // lands here. The handler has no case for 300, so that message only hides the
                    // progress bar. The data is then pulled out with JsonBasetoString and parsed a
                    // second time.
                    handler.sendEmptyMessage(300);
                    e.printStackTrace();
                    dismissProgressBar();

                    //若报错说明解析没有成功，还有一种方式，只获取Data的值的方式
                    String baseResultToData = JsonBasetoString.getBaseResultToData(result);

                    parseJson(baseResultToData);

                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network error hides the progress bar and ends the refresh. No toast is shown
                // and the list stays as it was.
                dismissProgressBar();
                control_listview.onRefreshComplete();
            }
            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }
            @Override
            public void onFinished() {

            }
        });
    }


    //外层解析在调用parseJson解析真实数据在ui展示
    public void dealResult(String result, int code, String msg, String s, String url) {
        // A status code of 1 is success. Any other code, for example 0, sends 600, which keeps the
        // current rows and shows the failure toast.
        if (1 == (code)) {//网络连接服务器成功
            // Only a fresh load empties the lists before parsing.
            if (!addMore) {
                //若不是添加更多情况，需要清空数据源
                dataSugar.clear();
                bloodPressures.clear();
            }
            if (s != null && !"".equals(s)) {
                //解析结果
                parseJson(s);
            } else {
                // Null or empty data sends 100. On a fresh load the lists were just cleared, so
                // the rebuilt adapter shows zero rows along with the "no more" toast.
                Message msg0 = new Message();
                msg0.what = 100;
                handler.sendMessage(msg0);
            }
        } else {//服务器返回错误码
            handler.sendEmptyMessage(600);
        }
    }

    //JavaBean解析json数据
    private void parseJson(String s) {
        // Both lists are emptied at the start of every parse, so the adapter then shows only this
        // response's readings.
        dataSugar.clear();
        bloodPressures.clear();
        Log.d(TAG, "-------parseJson: "+s);
        // The pattern reads dates written as an abbreviated month name, day, year and a 12-hour
        // time with an AM/PM marker. A date in any other form makes fromJson throw.
        Gson gson = new GsonBuilder().setDateFormat("MMM dd, yyyy hh:mm:ss a").create();
        List<BloodprerecordEntity> list = gson.fromJson(s, new TypeToken<List<BloodprerecordEntity>>() {}.getType());
        // Gson returns null for blank input, so the fallback keeps dataSugar non-null for the log
        // line and later calls.
        dataSugar = list != null ? list : new ArrayList<BloodprerecordEntity>();
        if (list != null&&list.size()>0) {
            //获取血压数据
            bloodPressures = dataSugar.get(0).getPatientNumber().getBloodPressures();
            if (bloodPressures == null) {
                bloodPressures = new ArrayList<>();
            }
            //按测试时间降序排列
            Comparator comparator = new Comparator(){
                public int compare(Object arg0, Object arg1) {
                    long hits0;
                    long hits1;
                    try {
                        hits0 = ((BloodprerecordEntity.PatientNumberBean.BloodPressuresBean)arg0).getTesttime().getTime();
                        hits1 = ((BloodprerecordEntity.PatientNumberBean.BloodPressuresBean)arg1).getTesttime().getTime();
                    }catch (Exception e){
                        return 0;
                    }
                    long num = hits0-hits1;//比较其差值
                    if(num==0){
                        return 0;
                    }else if(num>=0){//时间较晚的排在前面
                        return -1;
                    }else{
                        return 1;
                    }
                }
            };
            // Collections.sort is stable, so readings that compare equal keep the server's order.
            Collections.sort(bloodPressures,comparator);
        }
        Log.d(TAG, "------parseJson:dataSugar "+dataSugar.toString());

        // Posted to the handler, which runs on the Looper of the thread that created this
        // fragment.
        handler.sendEmptyMessage(200);
    }

    /**
     * Draws each reading as a fixed-height row. It uses a holder cached in the row's tag, so
     * recycled rows must have every field overwritten.
     */
    private class DataListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return bloodPressures.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder2 holder = null;
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.item_listview_patient, null);
                holder = new Holder2(convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder2) convertView.getTag();
            }
            BloodprerecordEntity.PatientNumberBean.BloodPressuresBean dataSource = bloodPressures.get(position);

            if (dataSource != null) {
                // A description of 0 marks a real measurement. Any other value is a status code
                // whose text from NativeMethodUtils fills both the pulse and separator fields, and
                // the numbers are blanked.
                if (dataSource.getDescription() == 0){
                    holder.tv_sugar_scope.setText(dataSource.getPulse()+"");
                    // An lrarm of 0 shows "L"; every other value shows "R".
                    if (dataSource.getLrarm() == 0) {
                        holder.tv_left.setText("L");
                    } else {
                        holder.tv_left.setText("R");
                    }
                    holder.gang.setText("/");
                    holder.tv_height.setText(dataSource.getSbpblood()+"");
                    holder.tv_low.setText(dataSource.getDbpblood()+"");
                    //高压处理
                    holder.tv_height.setTextColor(holder.heightColor);
                    if (dataSource.getSbpstatus() == 1){
                        holder.tv_height.setTextColor(getResources().getColor(R.color.color_red));
                    }
                    if (dataSource.getSbpstatus() == 2){
                        holder.tv_height.setTextColor(getResources().getColor(R.color.liangtianlan));
                    }
                    if (dataSource.getSbpstatus() == 3){
                        holder.tv_height.setTextColor(getResources().getColor(R.color.color_999999));
                    }
                    //低压处理
                    holder.tv_low.setTextColor(holder.lowColor);
                    if (dataSource.getDbpstatus() == 1){
                        holder.tv_low.setTextColor(getResources().getColor(R.color.color_red));
                    }
                    if (dataSource.getDbpstatus() == 2){
                        holder.tv_low.setTextColor(getResources().getColor(R.color.liangtianlan));
                    }
                    if (dataSource.getDbpstatus() == 3){
                        holder.tv_low.setTextColor(getResources().getColor(R.color.color_999999));
                    }
                    holder.tv_test_time.setText(MyTime.getDateTime(dataSource.getTesttime()));
                    //备注时间
                    if (dataSource.getBztime() != null){
                        holder.tv_bz_time.setText(MyTime.getDateTime(dataSource.getBztime()));
                    }else {
                        holder.tv_bz_time.setText("");
                    }
                    holder.tv_test_people.setText(dataSource.getAddName() );
                }else {
                    //此为非数据的状态
                    holder.tv_left.setText("");
                    holder.tv_sugar_scope.setText(NativeMethodUtils.getStateSelectDpStr(dataSource.getDescription()));

                    holder.gang.setText(NativeMethodUtils.getStateSelectDpStr(dataSource.getDescription()));
                    holder.tv_height.setText("");
                    holder.tv_low.setText("");
                    holder.tv_test_time.setText("");
                    holder.tv_bz_time.setText("");
                    holder.tv_test_people.setText("");
                }
            } else {
                // A null entry blanks the row's fields instead of drawing stale data from a
                // recycled view.
                holder.tv_sugar_scope.setText("");
                holder.tv_left.setText("");
                holder.tv_height.setText("");
                holder.tv_low.setText("");
                holder.tv_test_time.setText("");
                holder.tv_bz_time.setText("");
                holder.tv_test_people.setText("");
            }
            // Inflating with a null parent drops the XML layout params, so the row height is
            // forced to 62 dp, converted to pixels, on every call.
            convertView.setLayoutParams(new android.widget.AbsListView.LayoutParams(android.widget.AbsListView.LayoutParams.MATCH_PARENT,
                    DensityUtil.dip2px(getActivity(), 62)));
            convertView.setBackgroundColor(Color.WHITE);
            return convertView;
        }
    }

    /**
     * Views are injected by id through xUtils.
     */
    private class Holder2 {
        @ViewInject(R.id.tv_patient)
        private TextView tv_patient;
        @ViewInject(R.id.tv_doctor)
        private TextView tv_doctor;
        @ViewInject(R.id.tv_sugar_scope)
        private TextView tv_sugar_scope;    //脉率
        @ViewInject(R.id.tv_test_time)
        private TextView tv_test_time;      //测试时间
        @ViewInject(R.id.tv_left)
        private TextView tv_left;   //L 左/右R
        @ViewInject(R.id.tv_height)
        private TextView tv_height; //高压
        @ViewInject(R.id.tv_low)
        private TextView tv_low;   //低压
        @ViewInject(R.id.tv_bz_time)  //备注时间
        private TextView tv_bz_time;
        @ViewInject(R.id.tv_test_people)  //添加人
        private TextView tv_test_people;
        @ViewInject(R.id.tv_bed_num)  //床号
        private TextView tv_bed_num;
        @ViewInject(R.id.gang)  //分割符"/"
        private TextView gang;
        private ColorStateList heightColor;
        private ColorStateList lowColor;

        /**
         * The default text colors are captured right after inflation, before any status color is
         * applied, so getView can restore them on reuse.
         */
        public Holder2(View view) {
            x.view().inject(this, view);
            heightColor = tv_height.getTextColors();
            lowColor = tv_low.getTextColors();
        }
    }

    //主线程通过Handle更新UI更新列表
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                    case 200: {
                        control_listview.onRefreshComplete();
                        setAdapterOrNotify(flagState);      //更新视图
                        break;
                    }
                    case 100: {
                        //没有更多数据
                        Toast.makeText(getContext(), "当前没有更多内容了", Toast.LENGTH_SHORT).show();
                        control_listview.onRefreshComplete();
                        // Rebuilds the adapter so rows emptied in dealResult disappear from the
                        // list.
                        setAdapterOrNotify(flagState);
                        break;
                    }
                    case 600: {
                        // Only ends the refresh and shows the toast; the rows from the last
                        // successful load stay on screen.
                        control_listview.onRefreshComplete();
                        Toast.makeText(getContext(), "数据请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                LocalUtils.write(e);
            }
            dismissProgressBar();
        }
    };

    private void dismissProgressBar() {
        sugardata_progressBar.setVisibility(View.GONE);
    }

    @Override
    public Object onCallBackListener(Object data) {
        // A null view means onCreateView has not run and the progress bar reference is still null,
        // so no load starts. The method returns null in both cases.
        if (view == null) {
            return null;
        }
        getSugarData();
        return null;
    }
}
