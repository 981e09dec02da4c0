/*
 * Loads one patient's follow-up visit records from the server and shows them in a pull-to-refresh
 * list. onCreateView builds the view once through initView, which wires the refresh gesture and
 * starts the first load. A load runs initData, then sendGetData, the HTTP callback and dealResult,
 * and ends with a Handler message whose handling updates the list and hides the progress bar.
 * dataList is shared by parsing and MyAdapter: it is cleared and refilled in place, so it stays
 * the same list object the adapter was given. setPatient_id must be called before the view is
 * created, because initView loads at once and the id goes into the request URL.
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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.adapter.ListViewBaseAdapter;
import com.selrovia.hospital.bean.PatientBeanList;
import com.selrovia.hospital.bean.PatientVisitApi_searchVisitByPatientBean;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.util.ConnectionUtils;
import com.selrovia.hospital.util.DateTimeUtils;
import com.selrovia.hospital.util.DensityUtil;
import com.selrovia.hospital.util.WifiUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class FollowRecordFragment extends Fragment {

    private static final String TAG = "FollowRecordFragment";
    @ViewInject(R.id.listview)
    private PullToRefreshListView listview;
    private ListView mListView;
    public static final String[] followCreator = {"患者", "医生", "护士"};
    public static final String[] followStatus = {"随访中", "随访中", "已结束"};
    /**
     * Rows shown by MyAdapter. The field is never reassigned, only cleared and refilled, so the
     * adapter built from it keeps seeing the current rows.
     */
    private List<PatientVisitApi_searchVisitByPatientBean.patientVisitApi_searchVisitByPatient> dataList = new ArrayList<>();
    /**
     * Last parsed response. Its data list is cleared before the next parse, while dataList holds
     * its own references to the elements, added by addAll.
     */
    private PatientVisitApi_searchVisitByPatientBean patientFollowList;
    private MyAdapter adapter;
    /**
     * Root view, inflated once and reused across onCreateView calls.
     */
    private View inflate;
    @ViewInject(R.id.progressBar)
    private ProgressBar progressBar;
    private String patient_id;
    private PatientBeanList.PatientBean patient_key;
    private int pageNum = 1;
    private boolean isOne = false;

    /**
     * Sets the uid sent with every request. It must be set before onCreateView, since initView
     * loads immediately.
     */
    public void setPatient_id(String patient_id) {
        this.patient_id = patient_id;
    }

    /**
     * Parses the whole result object (status and data) into the bean, then replaces dataList's
     * contents with the bean's data list while keeping the same list instance. A Gson failure
     * propagates to the catch in sendGetData and becomes ERROR_2.
     */
    private void parseJson(String result) {
        Gson gson = new Gson();
        patientFollowList = gson.fromJson(result, PatientVisitApi_searchVisitByPatientBean.class);
        dataList.clear();
        dataList.addAll(patientFollowList.data);
    }

    /**
     * The first call creates the adapter over dataList; later calls only notify it. It then
     * installs a scroll listener, replacing any earlier one, that saves the first visible row
     * whenever scrolling stops. Finally it scrolls back to that saved row, so a reload keeps the
     * reader near where they were. position is 0 until the user has scrolled.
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
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //当停止滚动的时候，获取当前显示的第一条的item的位置
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    position = mListView.getFirstVisiblePosition();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        //滚动到当前第一条数据
        mListView.setSelection(position);
    }

    /**
     * Only code 1 counts as success. Old rows are then dropped unless isMore is set. A non-empty
     * data string is parsed and sends OK_10, while an empty one sends OK_100. Any other code sends
     * ERROR_JSON. For example, code 1 with data "" clears the rows, shows the no-more-content
     * toast and refreshes the list as empty.
     */
    public void dealResult(String result, int code, String desc, String data, String httpUrl) {
        Log.i(TAG, "随访url=" + httpUrl);
        if (1 == code) {
            if (patientFollowList != null) {
                patientFollowList.data.clear();
            }
            if(!isMore){
                dataList.clear();
            }
            if (data != null && !"".equals(data)) {
                parseJson(result);
                handler.sendEmptyMessage(OK_10);
            } else {
                handler.sendEmptyMessage(OK_100);
            }
        } else {
            handler.sendEmptyMessage(ERROR_JSON);
        }
    }

    /**
     * Message codes only need to be distinct. BAD_NET, ERROR_1 and ERROR_2 are handled in
     * handleMessage the same way as ERROR_JSON.
     */
    protected static final int OK_100 = 100;
    protected static final int OK_10 = 200;
    protected static final int ERROR_2 = 300;
    protected static final int ERROR_1 = 400;
    protected static final int BAD_NET = 500;
    protected static final int ERROR_JSON = 600;

    /**
     * Default-constructed Handler, bound to the looper of the thread that creates the fragment.
     * The network callbacks post codes here instead of updating views themselves. Every message
     * ends with the progress bar hidden.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case BAD_NET:
                case ERROR_1:
                case ERROR_2:
                case ERROR_JSON:
                    listview.onRefreshComplete();
                    // getContext returns null once the fragment is detached, for example when a
                    // response arrives after the user has left, so the toast is skipped then.
                    if (getContext() != null) {
                        Toast.makeText(getContext(), "数据请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case OK_10:
                    listview.onRefreshComplete();
                    setAdapterOrNotify();
                    break;
                // Success with no data still refreshes the adapter, so the rows cleared in
                // dealResult disappear from the screen.
                case OK_100:
                    if (getContext() != null) {
                        Toast.makeText(getContext(), "当前没有更多内容了", Toast.LENGTH_SHORT).show();
                    }
                    listview.onRefreshComplete();
                    setAdapterOrNotify();
                    break;
            }
            dismissProgressBar();
        }
    };

    public void dismissProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Builds the search URL with the patient uid. It runs for the first load and again on every
     * pull-to-refresh.
     */
    public void initData() {
        String httpUrl = ReqUrl.patientVisitApi_searchVisitByPatient + "?uid=" + patient_id ;
        sendGetData(httpUrl);
    }

    private void sendGetData(final String httpUrl) {
        // Without a network no request is made. The progress bar was never shown, and BAD_NET is
        // handled as a failed request.
        if (WifiUtils.isNetConnected(getActivity())) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            handler.sendEmptyMessage(BAD_NET);
            return;
        }

        LogUtil.d("----------baseactivity-httpUrl:" + httpUrl);

        ConnectionUtils connectionUtils = new ConnectionUtils();
        // The response must have the shape {result:{data, status:{code, msg}}}. A missing key or
        // malformed JSON throws and is reported as ERROR_2, and so is any exception raised inside
        // dealResult.
        connectionUtils.sendGetRequest(httpUrl, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    LogUtil.i("result:---------" + result);
                    JSONObject allResult = new JSONObject(result);
                    JSONObject resObj = allResult.getJSONObject("result");
                    String data = resObj.getString("data");
                    JSONObject status = resObj.getJSONObject("status");
                    int code = status.getInt("code");
                    String desc = status.getString("msg");
                    dealResult(resObj.toString(), code, desc, data, httpUrl);
                } catch (Exception e) {
                    handler.sendEmptyMessage(ERROR_2);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Transport failures arrive here and are shown to the user as a failed request.
                handler.sendEmptyMessage(ERROR_1);
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A cached view may still be attached to the container from an earlier onCreateView call.
        // A View can have only one parent, so it is detached before being returned again.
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
        // xUtils binds the @ViewInject fields from this layout; listview, mListView and
        // progressBar can be used only after this call.
        inflate = View.inflate(getContext(), R.layout.pager_follow_record, null);
        x.view().inject(this, inflate);
        this.inflate.setBackgroundColor(Color.WHITE);
        // Only pulling down from the top of the list triggers onRefresh.
        listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView = listview.getRefreshableView();
        //设置上拉加载
        listview.getLoadingLayoutProxy(false, true).
                setPullLabel("上拉加载...");
        listview.getLoadingLayoutProxy(false, true).
                setRefreshingLabel("正在载入...");
        listview.getLoadingLayoutProxy(false, true).
                setReleaseLabel("放开刷新...");
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                initData();
            }
        });
        //初始化数据
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Index of the first visible row, recorded when scrolling stops; setAdapterOrNotify scrolls
     * back to it after each load.
     */
    private int position;
    /**
     * While false, dealResult drops the old rows before the new response is parsed.
     */
    private boolean isMore;

    /**
     * 实现BaseAdapter要创建的实现类
     */
    private class MyAdapter extends ListViewBaseAdapter {

        public MyAdapter(List<PatientVisitApi_searchVisitByPatientBean.patientVisitApi_searchVisitByPatient> dataList) {
            super(dataList);
        }

        /**
         * Recycles rows by keeping the ViewHolder in the view's tag, then fills the row from
         * dataList at position. The hospital name comes from BaseApplication rather than the
         * record, and the creator text is always the doctor label.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = View.inflate(getContext(),
                        R.layout.item_pager_follow_record, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            PatientVisitApi_searchVisitByPatientBean.patientVisitApi_searchVisitByPatient patientFollow =
                    FollowRecordFragment.this.dataList.get(position);

            viewHolder.tvHospitalName.setText(BaseApplication.hospitalname);
            viewHolder.tvDoctor.setText(patientFollow.startDoctor.doctname);
            viewHolder.tvFollowDate.setText(DateTimeUtils.formatToDate(patientFollow.createDate));
            viewHolder.tvFollowCreate.setText("医生");
            // A visitType of "9" shows the ended label; any other value shows the in-progress
            // label.
            String visitState=patientFollow.visitType;
            String followState = "" ;
            if(visitState.equals("9")){
                followState = "已结束";
            }else{
                followState = "随访中";
            }

            viewHolder.tvFollowStatus.setText(followState);

            // Each row gets full width and the height returned by DensityUtil.setMHeight for this
            // activity.
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.setMHeight(getActivity())));


            return convertView;
        }
    }

    /**
     * Holds one row's text views, bound by xUtils from the item layout when the row is first
     * inflated.
     */
    class ViewHolder {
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

        public ViewHolder(View itemView) {
            x.view().inject(this, itemView);
        }
    }


}
