/*
 * Shows a patient's inspection report results in a pull-to-refresh list fetched from the server.
 * onCreate injects views and calls initMview, which reads the patient_id, uhid and hospitalid
 * extras, sets up the list and calls initData2; that builds the query URL and sendGetData2 issues
 * the GET. The reply's "result" object is unpacked and handed to dealResult2, which clears the
 * shared dataList and has parseJson fill it with Gson, then posts a code to the handler. The
 * handler finishes the refresh, creates or notifies the adapter over dataList and hides the
 * progress bar. Pulling the list down runs the same request again.
 */
package com.selrovia.hospital.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AuditReportActivity extends BaseActivity{
    @ViewInject(R.id.progressBar)
    private ProgressBar progressBar;
    @ViewInject(R.id.listview)
    private PullToRefreshListView listview;

    private RelativeLayout rl_back;
    private Button btn_right;
    private TextView tv_title;
    private ListView mListView;

    /**
     * Saved from the first visible row when scrolling stops and restored after each reload.
     */
    private int position;          //ListView位置
    /**
     * While false, dealResult2 empties dataList before new rows arrive, so a reload replaces
     * rather than appends; setAdapterOrNotify sets it back to false.
     */
    private boolean isMore;        //是否是加载更多

    private MyAdapter adapter;
    /**
     * Holds the latest parsed reply before its rows are copied into dataList.
     */
    private List<PatientNumberApiGetInspectionReportBean> patientFollowList;        //数据
    /**
     * The adapter is built over this same list object, so it is cleared and refilled in place
     * rather than replaced.
     */
    private List<PatientNumberApiGetInspectionReportBean> dataList = new ArrayList<>();        //数据

    private static final String TAG = "FollowRecordFragment";
    private PatientBeanList.PatientBean patient_key;
    private int pageNum = 1;
    private String  patient_id = "";
    private String  uhid = "";
    private String  hospitalId = "";


    /**
     * Message codes: 200 means data was parsed, 100 a success with empty data, and 600 a server
     * status other than 1. Any other code, such as 300, 400 or 500 from sendGetData2, ends the
     * refresh and shows a failure message. Every message ends by hiding the progress bar.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case 200:
                    listview.onRefreshComplete();
                    setAdapterOrNotify();
                    break;
                case 100:// 当前没有更多内容了
                    Toast.makeText(AuditReportActivity.this, "当前没有更多内容了", Toast.LENGTH_SHORT).show();
                    listview.onRefreshComplete();
                    // The adapter is still bound or notified here so the list shows the now empty
                    // dataList.
                    setAdapterOrNotify();
                    break;

                // A status other than 1 clears nothing and rebinds nothing, so the rows from the
                // previous load stay on screen.
                case 600:
                    listview.onRefreshComplete();
                    Toast.makeText(AuditReportActivity.this, "数据请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    listview.onRefreshComplete();
                    Toast.makeText(AuditReportActivity.this, "数据请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    break;
            }
            dismissProgressBar();
        }
    };

    /**
     * Expects data to be JSON array text of report rows; for example an array of two objects
     * yields two beans, dataList then holds exactly those two and code 200 is posted.
     */
    private void parseJson(String data) {
        // The date pattern applies to any Date-typed fields of the bean.
        Gson gsonBuilder = new GsonBuilder().setDateFormat("MMM dd,yyyy hh:mm:ss aa").create();
        Type type = new TypeToken<ArrayList<PatientNumberApiGetInspectionReportBean>>() {
        }.getType();
        patientFollowList = gsonBuilder.fromJson(data, type);
        dataList.clear();
        dataList.addAll(patientFollowList);
        handler.sendEmptyMessage(200);
    }
    private void setAdapterOrNotify() {
        isMore = false;
        // The first successful reply creates the adapter over dataList; later replies only notify
        // it, which works because dataList keeps its identity.
        if (adapter == null){
            adapter = new MyAdapter(dataList);
            mListView.setAdapter(adapter);
            listview.onRefreshComplete();
        }else {
            adapter.notifyDataSetChanged();
            listview.onRefreshComplete();
        }

        isMore = false;
        // A fresh listener is set on each reload, replacing the previous one.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    position = mListView.getFirstVisiblePosition();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

            }
        });
        // Jumps back to the first item that was visible when scrolling last stopped. position
        // stays 0 until the user scrolls.
        mListView.setSelection(position);
    }

    public void dealResult2(String result, int status, String message, String data, String httpUrl) {
        Log.i(TAG,"检查报告url="+httpUrl);
        // Only status 1 counts as success; data that is null or the empty string is treated as a
        // successful empty reply and posts 100 instead of parsing.
        if (1 == status) {
            if (patientFollowList != null) {
                patientFollowList.clear();
            }
            // Outside a load-more, old rows are dropped before the reply is parsed.
            if (!isMore) {
                dataList.clear();
            }
            if (data != null && !"".equals(data)) {
                parseJson(data);
            } else {
                handler.sendEmptyMessage(100);
            }
        } else {
            handler.sendEmptyMessage(600);
        }
    }

    @Override
    public void dismissProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    class ViewHolder {

        @ViewInject(R.id.tv_hospital_name)
        TextView tv_hospital_name;
        @ViewInject(R.id.tv_doctor)
        TextView tvDoctor;
        @ViewInject(R.id.tv_follow_date)
        TextView tvFollowDate;
        @ViewInject(R.id.tv_follow_create)
        TextView tvFollowCreate;

        public ViewHolder(View view) {
            x.view().inject(this, view);
        }
    }

    public void initData2(){
        // Example: extras "p1", "u2" and "h3" give the endpoint followed by
        // "?uid=p1&uh_id=u2&hospitalid=h3".
        sendGetData2(ReqUrl.patientNumberApi_getInspectionReport + "?uid=" + patient_id + "&uh_id=" + uhid + "&hospitalid=" + hospitalId);
    }

    protected void sendGetData2(final String url) {
        // Without a network connection no request is made and code 500 is posted straight away.
        if (WifiUtils.isNetConnected(this)) {
            progressBar.setVisibility(View.VISIBLE);
            LogUtil.d("----------baseactivity-httpUrl:"+url);
            new ConnectionUtils().sendGetRequest(url, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        LogUtil.i("result:---------"+result);
                        // The reply must have the shape {"result":{"data":...,
                        // "status":{"code":..., "msg":...}}}; a missing key throws, as does any
                        // failure inside dealResult2 or parseJson, and all of these post code 300.
                        JSONObject obj = new JSONObject(result);
                        JSONObject data_obj = obj.getJSONObject("result");
                        // getString returns the JSON text of the data value, which parseJson then
                        // reads as an array.
                        String Data = data_obj.getString("data");
                        JSONObject status_obj = data_obj.getJSONObject("status");
                        int code = status_obj.getInt("code");
                        String msg = status_obj.getString("msg");
                        dealResult2(data_obj.toString(), code, msg, Data, url);
                    } catch (Exception e) {
                        handler.sendEmptyMessage(300);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Transport or server errors post code 400, which the handler reports as a
                    // failure.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inspection_report_fragment);
        // Injection has to come first because initMview uses the injected list and progress bar.
        x.view().inject(this);
        initMview();
    }

    private void initMview() {
        // The header views are looked up directly rather than through @ViewInject.
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        btn_right = (Button) findViewById(R.id.btn_right);
        tv_title = (TextView) findViewById(R.id.tv_title_name);
        btn_right.setVisibility(View.GONE);
        tv_title.setText("检查报告");
        try {
            patient_id = getIntent().getStringExtra("patient_id");
            uhid = getIntent().getStringExtra("uhid");
            hospitalId = getIntent().getStringExtra("hospitalid");
        }catch (Exception e){

        }
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Only pulling down from the top triggers a refresh.
        listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);// 设置下拉刷新
        mListView = listview.getRefreshableView();
        // 设置刷新监听
        listview.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载...");
        listview.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在载入...");
        listview.getLoadingLayoutProxy(false, true).setReleaseLabel("放开刷新...");
        // A pull re-sends the same query; isMore is false, so the reply replaces the list.
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                initData2();
            }
        });

        initData2();
    }

    private class MyAdapter extends ListViewBaseAdapter{
        public MyAdapter(List dataList) {
            super(dataList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AuditReportActivity.ViewHolder holder;
            if (convertView == null) {
                // A row view is inflated only when there is none to reuse; reused rows get their
                // holder back from the tag.
                convertView = View.inflate(AuditReportActivity.this, R.layout.item_inspection_report, null);
                holder = new AuditReportActivity.ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (AuditReportActivity.ViewHolder) convertView.getTag();
            }
            // Reads from the activity's dataList, the same object that was given to the adapter.
            final PatientNumberApiGetInspectionReportBean bean = AuditReportActivity.this.dataList.get(position);
            // The view ids do not match the data: the check time goes into tv_hospital_name, the
            // item name into tv_doctor, the test value into tv_follow_date and the range into
            // tv_follow_create.
            holder.tv_hospital_name.setText((MyTime.getDate(StringUtils.getString(bean.getCHECKTIM()))));
            holder.tvDoctor.setText(StringUtils.getString(bean.getITEM_NAME()));
            holder.tvFollowDate.setText(StringUtils.getString(bean.getTEST_VALUE()));
            holder.tvFollowCreate.setText(StringUtils.getString(bean.getTEXT_RANGE()));

            // Every row gets full width and the height returned by DensityUtil.setMHeight.
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.setMHeight(AuditReportActivity.this)));

            return convertView;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        progressBar.setVisibility(View.GONE);
    }
}
