/*
 * Loads a patient's consultation records from the server and shows them in a pull-to-refresh list.
 * initData sends a GET request built from patient_id. Its callback unwraps the JSON envelope and
 * passes it to dealResult, which parses and filters rows into dataList and posts code 100, 200 or
 * 600 to the handler. The handler ends the refresh, shows toasts and calls setAdapterOrNotify to
 * bind or refresh the adapter. Loading runs on every onResume and on each pull from the top, so
 * patient_id must be set before the fragment resumes.
 */
package com.selrovia.hospital.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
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
import com.selrovia.hospital.bean.ConsultationApi_searchConsultationByPatientBean;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.util.ConnectionUtils;
import com.selrovia.hospital.util.DateTimeUtils;
import com.selrovia.hospital.util.DensityUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ConsRecordFragment extends Fragment {
    private static final String TAG = "ConsRecordFragment";
    @ViewInject(R.id.listview)
    private PullToRefreshListView listview;
    @ViewInject(R.id.progressBar)
    private ProgressBar progressBar;
    /**
     * Rows currently shown. The adapter is built over this list, so it is cleared and refilled in
     * place rather than replaced; assigning a new list would leave the adapter on the old one.
     */
    private List<ConsultationApi_searchConsultationByPatientBean.ConsultationApi_searchConsultationByPatient> dataList = new ArrayList<>();
    private ConsultationApi_searchConsultationByPatientBean patientConsList;
    private ListView mListView;
    private MyAdapter adapter;
    public final static String[] consStatus = {"待会诊", "会诊中", "已结束"};
    /**
     * Indexed by the integer parsed from each row's consultationType in getView.
     */
    public final static String[] consStatus2 = {"全部", "发起会诊", "接受会诊", "拒绝会诊", "结束会诊"};
    private int pageNum = 1;
    private View inflate;
    private boolean isOne = false;
    /**
     * Set by a pull-to-refresh and reset in setAdapterOrNotify; while it is true, dealResult skips
     * its own clear of dataList.
     */
    private boolean isMore;
    private int hztype;
    private int hztstatus;
    /**
     * Receives codes from dealResult and the request callback: 100 is success with empty data, 200
     * success with rows, 600 a failed or unparsable reply. Each of these ends by hiding the
     * progress bar, while any other code returns before that.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    if (getContext() != null) {
                        Toast.makeText(getContext(), "当前没有更多内容了", Toast.LENGTH_SHORT).show();
                    }
                    listview.onRefreshComplete();
                    // dealResult may already have cleared dataList, so the adapter is still
                    // refreshed even though there is nothing new.
                    setAdapterOrNotify();
                    break;
                case 200:
                    listview.onRefreshComplete();
                    setAdapterOrNotify();
                    break;
                case 600:
                    // A failure leaves the adapter untouched, so rows from the last good load stay
                    // on screen.
                    listview.onRefreshComplete();
                    if (getContext() != null) {
                        Toast.makeText(getContext(), "数据请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    return;
            }
            progressBar.setVisibility(View.GONE);
        }
    };
    /**
     * First visible row, saved when scrolling stops and restored after each data refresh so a
     * reload keeps the scroll place.
     */
    private int position;

    /**
     * Must be called before the fragment resumes; otherwise initData concatenates null and
     * requests uid=null.
     */
    public void setPatient_id(String patient_id) {
        this.patient_id = patient_id;
    }

    private String patient_id;

    /**
     * 解析json
     *
     * @param result
     */
    private void parseJson(String result) {
        Gson gson = new Gson();
        // result is the inner "result" object, so Gson maps its "data" array onto the bean's data
        // field.
        patientConsList = gson.fromJson(result, ConsultationApi_searchConsultationByPatientBean.class);
        // Cleared here regardless of isMore, so each successful parse replaces the whole list.
        dataList.clear();
        List<ConsultationApi_searchConsultationByPatientBean.ConsultationApi_searchConsultationByPatient> temp = new ArrayList<>();
        if (null != patientConsList && null != patientConsList.data) {
            for (ConsultationApi_searchConsultationByPatientBean.ConsultationApi_searchConsultationByPatient data : patientConsList.data) {
                // Keeps only consultations started from the hospital and department held in
                // BaseApplication. An entry missing startBranch, its hospital or an id throws
                // here, and the catch in onSuccess turns that into message 600.
                if (data.startBranch.hospital.hospitalid.equals(BaseApplication.hospitalid) && data.startBranch.ksid.equals(BaseApplication.deptId)){
                    temp.add(data);
                }
            }
        }
        dataList.addAll(temp);
    }


    /**
     * 设置填充视图数据
     */
    private void setAdapterOrNotify() {
        isMore = false;
        // The first call binds a new adapter; later calls only notify, since the adapter already
        // holds the same dataList.
        if (adapter == null) {
            adapter = new MyAdapter(dataList);
            mListView.setAdapter(adapter);
            listview.onRefreshComplete();
        } else {
            adapter.notifyDataSetChanged();
            listview.onRefreshComplete();
        }
        isMore = false;
        // Each call replaces the previous scroll listener. It stores the first visible row when
        // scrolling goes idle, and setSelection below jumps back to that row after the data
        // changes.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 滑动停止时记录第一个可见条目的位置
                if (SCROLL_STATE_IDLE == scrollState) {
                    position = mListView.getFirstVisiblePosition();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        mListView.setSelection(position);
        progressBar.setVisibility(View.GONE);

    }

    /**
     * 处理返回的数据
     *
     * @param result 返回的数据
     * @param code   状态码
     * @param msg    状态结果
     * @param data   返回数据
     * @param url    请求地址
     */
    public void dealResult(String result, int code, String msg, String data, String url) {
        // Code 1 is the success value in the reply's status; every other value goes to message
        // 600.
        if (1 == code) { // 请求成功
            if (patientConsList != null && patientConsList.data != null) {
                patientConsList.data.clear();
            }
            if (!isMore) {
                dataList.clear();
            }
            // Only a null or empty data string counts as no records. A data value of "[]" is not
            // empty, so it is parsed into an empty list and posted as 200 instead of showing the
            // toast.
            if (data == null || "".equals(data)) {
                handler.sendEmptyMessage(100);
                return;
            }
            parseJson(result);
            handler.sendEmptyMessage(200);
        } else {
            handler.sendEmptyMessage(600);
        }
    }

    /**
     * 取消当前的Progress进度条
     */
    public void dismissProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * 返回数据初始化
     */
    public void initData() {
        // Stays visible until the handler or onError hides it.
        progressBar.setVisibility(View.VISIBLE);
        String url = ReqUrl.consultationApi_searchConsultationByPatient + "?uid=" + patient_id;// 根据患者id查询会诊列表
        Log.i(TAG, "url--会诊记录:" + url);
        ConnectionUtils.getInstance().sendGetRequest(url, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String stringJsonBeanReturnDetailedResult) {
                try {
                    LogUtil.i("result:---------" + stringJsonBeanReturnDetailedResult);
                    // The payload sits under "result", with "data" beside "status" {code, msg}. A
                    // missing key throws and is reported as message 600.
                    JSONObject jsonObject = new JSONObject(stringJsonBeanReturnDetailedResult).getJSONObject("result");  //解析第一层
                    String data = jsonObject.getString("data");
                    JSONObject status = jsonObject.getJSONObject("status");
                    int code = status.getInt("code");
                    String msg = status.getString("msg");
                    // dealResult receives the inner result object as text, not the full reply, so
                    // parseJson sees data at its top level.
                    dealResult(jsonObject.toString(), code, msg, data, url);
                } catch (Exception e) {
                    handler.sendEmptyMessage(600);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // A network error only ends the refresh and hides the progress bar; no toast is
                // shown and the list keeps its rows.
                listview.onRefreshComplete();
                progressBar.setVisibility(View.GONE);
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is built once and reused when the view is recreated. A reused view is
        // first detached from its old parent, because adding a view that already has a parent
        // throws IllegalStateException.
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

    /**
     * 界面初始化
     */
    private void initView() {

        inflate = View.inflate(getContext(), R.layout.pager_cons_record, null);
        // xUtils fills the @ViewInject fields from this layout; listview and progressBar are null
        // until it runs, so initData cannot be called before initView.
        x.view().inject(this, inflate);
        inflate.setBackgroundColor(Color.WHITE);
        hztype = BaseFragment.chatType;
        hztstatus = BaseFragment.hztstatus;
        // Only a pull down from the top triggers refresh. The labels below are set on the end
        // loading layout, because the proxy is requested with includeStart false and includeEnd
        // true.
        listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView = listview.getRefreshableView();
        listview.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载...");
        listview.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在载入...");
        listview.getLoadingLayoutProxy(false, true).setReleaseLabel("放开刷新...");
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull sets isMore so dealResult keeps dataList, increments pageNum and reloads.
                isMore = true;
                pageNum++;
                initData();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads every time the fragment returns to the foreground, not only on first display.
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        progressBar.setVisibility(View.GONE);
    }

    /**
     * 适配器
     */
    private class MyAdapter extends ListViewBaseAdapter {

        public MyAdapter(List dataList) {
            super(dataList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a new item view and holder are made only when convertView is
            // null; otherwise the holder stored in its tag is reused.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.item_pager_cons_record, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ConsultationApi_searchConsultationByPatientBean.ConsultationApi_searchConsultationByPatient data = dataList.get(position);
            ConsultationApi_searchConsultationByPatientBean.hospital hospital = data.startBranch.hospital;
            if (null != data.startBranch) {
                holder.tvHospitalName.setText(hospital.hospitalname);
                holder.tvConsDept.setText(data.startBranch.ksname);
            }
            // Defaults to empty so a recycled row never keeps the previous row's doctor; the date
            // and status fields below are likewise always set, even to empty text.
            String name = "";
            ConsultationApi_searchConsultationByPatientBean.startDoctor doctor = data.startDoctor;
            if (doctor != null) {
                name = doctor.doctname;
            }
            holder.tvDoctor.setText(name);
            Date createDate = data.createDate;
            if (null != createDate) {
                holder.tvConsBtime.setText(DateTimeUtils.formatToDate(createDate));
            } else {
                holder.tvConsBtime.setText("");
            }
            Date closeDate = data.closeDate;
            if (null != closeDate) {
                holder.tvConsEtime.setText(DateTimeUtils.formatToDate(closeDate));
            } else {
                holder.tvConsEtime.setText("");

            }
            // consultationType is a numeric index into consStatus2: "2" shows consStatus2[2],
            // while "7" is out of range and "abc" fails to parse, and both are caught and leave
            // the label blank.
            try {
                if (!TextUtils.isEmpty(data.consultationType)) {
                    int type = Integer.parseInt(data.consultationType);
                    holder.tvConsStatus.setText(consStatus2[type]);
                } else {
                    holder.tvConsStatus.setText("");
                }
            } catch (Exception e) {
                holder.tvConsStatus.setText("");
            }


            // Each row fills the width and takes its height from DensityUtil.setMHeight for the
            // host activity.
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    DensityUtil.setMHeight(getActivity())
            ));
            return convertView;
        }
    }

    /**
     * 优化类
     */
    class ViewHolder {
        @ViewInject(R.id.tv_hospital_name)
        TextView tvHospitalName;
        @ViewInject(R.id.tv_cons_dept)
        TextView tvConsDept;
        @ViewInject(R.id.tv_doctor)
        TextView tvDoctor;
        @ViewInject(R.id.tv_cons_btime)
        TextView tvConsBtime;
        @ViewInject(R.id.tv_cons_etime)
        TextView tvConsEtime;
        @ViewInject(R.id.tv_cons_status)
        TextView tvConsStatus;

        /**
         * Binds the six TextViews of one item layout through the same xUtils injection the
         * fragment uses.
         */
        public ViewHolder(View inflate) {
            x.view().inject(this, inflate);
        }
    }
}
