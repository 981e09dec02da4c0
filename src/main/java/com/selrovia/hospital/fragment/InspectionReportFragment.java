/*
 * Loads a patient's inspection report rows from the server and shows them in a pull-to-refresh
 * list. initView injects the views, sets top-only pull refresh and starts the first load through
 * initData, which puts patient_id into the request URL. sendGetData checks the network, unwraps
 * the response's "result" object and passes its status code and "data" string to dealResult.
 * dealResult either parses the rows into dataList or posts a code to the handler. The handler ends
 * the refresh, binds or refreshes the adapter and hides the progress bar. setPatient_id has to be
 * called before the view is first created, because the first request is sent from initView.
 */
package com.selrovia.hospital.fragment;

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
import com.selrovia.hospital.adapter.ListViewBaseAdapter;
import com.selrovia.hospital.bean.PatientBeanList;
import com.selrovia.hospital.bean.PatientNumberApiGetInspectionReportBean;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.util.ConnectionUtils;
import com.selrovia.hospital.util.DensityUtil;
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.WifiUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class InspectionReportFragment extends Fragment {
    private static final String TAG = "FollowRecordFragment";
    @ViewInject(R.id.listview)
    private PullToRefreshListView listview;
    /**
     * Read by dealResult: while false, the old rows are cleared before new data is handled.
     * setAdapterOrNotify sets it back to false after every bind.
     */
    private boolean isMore;
    @ViewInject(R.id.progressBar)
    private ProgressBar progressBar;
    private View inflate;
    private PatientBeanList.PatientBean patient_key;
    /**
     * Backs the adapter and is cleared and refilled in place, never replaced, so the adapter keeps
     * the same instance and notifyDataSetChanged shows the new rows.
     */
    private List<PatientNumberApiGetInspectionReportBean> dataList = new ArrayList<>();

    private String patient_id;

    /**
     * Becomes the uid query parameter in initData; if it is never set, string concatenation makes
     * the URL end in uid=null.
     */
    public void setPatient_id(String patient_id) {
        this.patient_id = patient_id;
    }

    /**
     * The data string is a JSON array that Gson reads into patientFollowList, which is then copied
     * into dataList before message 200 triggers binding. A malformed array throws out through
     * dealResult into the catch in onSuccess, which posts 300.
     */
    private void parseJson(String result) {
        // Any Date fields of the bean are read with this month-name, 12-hour pattern.
        Gson gson = new GsonBuilder().setDateFormat("MMM dd,yyyy hh:mm:ss aa").create();
        patientFollowList = gson.fromJson(result, new TypeToken<ArrayList<PatientNumberApiGetInspectionReportBean>>() {
        }.getType());
        dataList.clear();
        dataList.addAll(patientFollowList);
        // Binding is left to the handler, so the adapter is only touched on the handler's looper.
        handler.sendEmptyMessage(200);
    }

    private List<PatientNumberApiGetInspectionReportBean> patientFollowList;
    /**
     * Created on the first bind and reused afterwards.
     */
    private MyAdapter adapter;
    /**
     * 100 means an empty result, 200 means data is ready, and 400, 500 and 600 mean a failed
     * request, no network or a non-success status. Any other code only hides the progress bar.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Reached when status is 1 but data is empty; dealResult has already cleared
                // dataList, so rebinding shows an empty list.
                case 100:
                    // 没有新数据
                    Toast.makeText(getContext(), "当前没有更多内容了", Toast.LENGTH_SHORT).show();
                    listview.onRefreshComplete();
                    setAdapterOrNotify();
                    break;
                case 200:
                    //初始化数据,并且绑定数据到适配器
                    listview.onRefreshComplete();
                    setAdapterOrNotify();
                    break;
                // Failures leave dataList and the adapter untouched, so the rows from the last
                // successful load stay visible.
                case 400:
                case 500:
                case 600:
                    listview.onRefreshComplete();
                    Toast.makeText(getContext(), "数据请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    break;

            }
            // Runs after every message, matched or not.
            dismissProgressBar();
        }
    };
    private int pageNum = 1;
    private boolean isOne = false;

    /**
     * The plain ListView inside the pull-to-refresh wrapper, assigned in initView.
     */
    private ListView mListView;
    /**
     * First visible row, saved when scrolling stops and restored after each bind.
     */
    private int position;

    /**
     * 设置数据绑定ListView
     */
    private void setAdapterOrNotify() {
        isMore = false;
        if (adapter == null) {
            adapter = new MyAdapter(dataList);
            mListView.setAdapter(adapter);
            listview.onRefreshComplete();
        } else {
            adapter.notifyDataSetChanged();
            listview.onRefreshComplete();
        }
        isMore = false;
        //设置listview的滑动监听,滚动停止时记录当前位置
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 状态停止
                if (scrollState == SCROLL_STATE_IDLE) {
                    // 判断当前滚动到的位置,方便刷新后定位到原来的位置
                    position = mListView.getFirstVisiblePosition();
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        mListView.setSelection(position);
    }


    /**
     * Only status 1 counts as success and any other status posts 600. Of the parameters, only data
     * and url are used here.
     */
    public void dealResult(String result, int status, String msg, String data, String url) {
        Log.i(TAG, "检查报告url=" + url);
        switch (status) {
            case 1://成功
                if (patientFollowList != null) patientFollowList.clear();
                if (!isMore) {
                    dataList.clear();
                }
                // A null or empty data string posts 100 instead of parsing.
                if (data != null && !"".equals(data)) {
                    parseJson(data);
                } else {
                    handler.sendEmptyMessage(100);
                }
                break;

            default:

                handler.sendEmptyMessage(600);
                break;
        }
    }

    public void dismissProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Called both for the first load and for every pull-down. Since isMore stays false, each call
     * replaces the whole list.
     */
    public void initData() {
        sendGetData(ReqUrl.patientNumberApi_getInspectionReport + "?uid=" + patient_id);
    }

    /**
     * With no network, 500 is posted and no request is sent; the progress bar is shown only when a
     * request goes out. The response must hold result.data as a string and result.status with an
     * int code and a msg. A missing key or invalid JSON throws, and 300 is posted, which falls
     * outside the handler's listed codes.
     */
    private void sendGetData(String url) {
        if (WifiUtils.isNetConnected(getActivity())) {///检查系统网络状态
            progressBar.setVisibility(View.VISIBLE);
            LogUtil.d("----------baseactivity-httpUrl:" + url);
            new ConnectionUtils().sendGetRequest(url, new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {

                    try {
                        LogUtil.i("result:---------" + result);
                        JSONObject jb = new JSONObject(result);
                        JSONObject jb1 = jb.getJSONObject("result");
                        String data = jb1.getString("data");
                        JSONObject jsonobject = jb1.getJSONObject("status");
                        int code = jsonobject.getInt("code");    //返回码
                        String msg = jsonobject.getString("msg"); //返回信息
                        dealResult(jb1.toString(), code, msg, data, url);
                    } catch (Exception e) {
                        handler.sendEmptyMessage(300);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // A failed request posts 400. A cancelled one posts nothing, so the handler
                    // does not run for it.
                    handler.sendEmptyMessage(400);
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {
                }
            });
        } else {
            handler.sendEmptyMessage(500);
        }
    }

    /**
     * The inflated view is kept for the fragment's lifetime. On later calls it is first detached
     * from its old parent, because a view can have only one parent. Data is not reloaded here;
     * loading happens only in initView and on pull-down.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (inflate == null) {
            initView();
        } else {
            ViewGroup parent = (ViewGroup) inflate.getParent();
            if (parent != null) {
                parent.removeView(inflate);
            }
        }
        return inflate;
    }

    private void initView() {
        inflate = View.inflate(getContext(), R.layout.inspection_report_fragment, null);
        // Fills the @ViewInject fields from the inflated layout, so it has to run before listview
        // or progressBar is used.
        x.view().inject(this, inflate);
        inflate.setBackgroundColor(Color.WHITE);
        //只允许从顶部下拉刷新
        listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView = listview.getRefreshableView();

        // These labels are set only on the end (bottom) loading layout, because the start flag is
        // false.
        listview.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载...");
        listview.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在载入...");
        listview.getLoadingLayoutProxy(false, true).setReleaseLabel("放开刷新...");

        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                initData();


            }
        });
        initData();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        progressBar.setVisibility(View.GONE);
    }

    /**
     * 适配器
     * 核心逻辑,使用viewholder,
     */
    private class MyAdapter extends ListViewBaseAdapter {

        public MyAdapter(List list) {
            super(list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // New rows are inflated and given a holder as their tag, and recycled rows reuse that
            // holder, so the view lookup runs once per row view.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.item_inspection_report, null);

                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Here position is getView's parameter, which hides the fragment's saved scroll
            // position field.
            PatientNumberApiGetInspectionReportBean parentBean = dataList.get(position);

            // The check time goes to tv_hospital_name after MyTime.getDate formats it. The item
            // name goes to tvDoctor, the test value to tvFollowDate and the range to
            // tvFollowCreate.
            holder.tv_hospital_name.setText(MyTime.getDate(StringUtils.getString(parentBean.getCHECKTIM())));
            holder.tvDoctor.setText(StringUtils.getString(parentBean.getITEM_NAME()));
            holder.tvFollowDate.setText(StringUtils.getString(parentBean.getTEST_VALUE()));

            holder.tvFollowCreate.setText(StringUtils.getString(parentBean.getTEXT_RANGE()));

            // Every row gets full width and the fixed height from DensityUtil.setMHeight;
            // AbsListView.LayoutParams is used because rows are ListView children.
            AbsListView.LayoutParams params2 = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DensityUtil.setMHeight(getActivity()));

            convertView.setLayoutParams(params2);


            return convertView;
        }
    }


    /**
     * 内部类，的viewhold
     */
    class ViewHolder {
        @ViewInject(R.id.tv_doctor)
        TextView tvDoctor;
        @ViewInject(R.id.tv_hospital_name)
        TextView tv_hospital_name;
        @ViewInject(R.id.tv_follow_date)
        TextView tvFollowDate;
        @ViewInject(R.id.tv_follow_create)
        TextView tvFollowCreate;

        public ViewHolder(View view) {
            x.view().inject(this, view);
        }
    }


}
