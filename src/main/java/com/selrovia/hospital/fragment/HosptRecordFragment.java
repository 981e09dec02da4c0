/*
 * Loads one patient's inpatient stay records, requested with zystatus=1, and lists them in a
 * pull-to-refresh list; each row can open AuditReportActivity for its stay. onCreateView inflates
 * the view once through initView, which wires the refresh gesture and makes the first request.
 * initData sends the GET, and the callback unwraps the result envelope. dealResult then parses the
 * data array into dataList and posts a message, and the handler refreshes the adapter and hides
 * the progress bar. parseJson assigns dataList a new list on each parse rather than refilling the
 * old one. setPatient_id must be called before the view is created, since the id goes into the
 * first request.
 */
package com.selrovia.hospital.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.activity.AuditReportActivity;
import com.selrovia.hospital.adapter.ListViewBaseAdapter;
import com.selrovia.hospital.bean.PatientHospitalList;
import com.selrovia.hospital.constant.MyConstant;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.util.ConnectionUtils;
import com.selrovia.hospital.util.DateTimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class HosptRecordFragment extends Fragment {

    private static final String TAG = "HosptRecordFragment";
    @ViewInject(R.id.listview_hospt)
    private PullToRefreshListView listview;
    private ListView mListView;
    /**
     * Reassigned by parseJson on each successful parse. getView reads this field, so rows come
     * from the latest list.
     */
    private List<PatientHospitalList> dataList = new ArrayList<>();
    private MyAdapter adapter;
    private View inflate;
    @ViewInject(R.id.progressBar)
    private ProgressBar progressBar;
    private String patient_id;
    private boolean isOne = false;

    public void setPatient_id(String patient_id){
        this.patient_id = patient_id;
    }

    /**
     * Parses the data text, a JSON array of records, into a fresh list that replaces dataList. A
     * malformed array throws, and the catch in initData turns that into ERROR_2.
     */
    private void parseJson(String result) {
        Gson json = new Gson();
        dataList = json.fromJson(result, new TypeToken<List<PatientHospitalList>>() {
        }.getType());
    }

    /**
     * The first call creates the adapter over the current dataList; later calls only notify it.
     * Both paths stop the refresh spinner, and isMore is cleared.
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
    }

    /**
     * Only code 1 counts as success. The old rows are cleared unless isMore is set. A non-empty
     * data text is then parsed and sends OK_10, while an empty one sends OK_100. Any other code
     * sends ERROR_JSON.
     */
    public void dealResult(String result, int code, String desc, String data, String httpUrl) {
        if (1 == code) {
            if(!isMore){
                dataList.clear();
            }
            if (data != null && !"".equals(data)) {
                parseJson(data);
                handler.sendEmptyMessage(OK_10);
            } else {
                handler.sendEmptyMessage(OK_100);
            }
        } else {
            handler.sendEmptyMessage(ERROR_JSON);
        }
    }

    protected static final int OK_100 = 100;
    protected static final int OK_10 = 200;
    protected static final int ERROR_2 = 300;
    protected static final int ERROR_1 = 400;
    protected static final int BAD_NET = 500;
    protected static final int ERROR_JSON = 600;

    /**
     * Bound to the looper of the thread that creates the fragment. The OK codes refresh the list,
     * ERROR_JSON only stops the refresh spinner, and other codes fall through to default. Every
     * message ends with the progress bar hidden.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case OK_10:
                    setAdapterOrNotify();
                    break;
                case OK_100:
                    Toast.makeText(getContext(), "当前没有更多内容了", Toast.LENGTH_SHORT).show();
                    setAdapterOrNotify();
                    break;
                case ERROR_JSON:
                    listview.onRefreshComplete();
                    break;
                default:
                    break;
            }
            dismissProgressBar();
        }
    };

    public void dismissProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Shows the progress bar and requests the stays with zystatus fixed at 1. The response
     * envelope must be {result:{data, status:{code, msg}}}; getString returns data as text even
     * when it is an array.
     */
    public void initData() {
        progressBar.setVisibility(View.VISIBLE);
        String httpUrl = ReqUrl.patientInHospitalApi_searchPatientInHospitalNote + "?uid=" + patient_id + "&zystatus="+"1";
        LogUtil.d("url:---------" + httpUrl);
        ConnectionUtils connectionUtils = ConnectionUtils.getInstance();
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

            // A transport failure posts no message, so the progress bar and the refresh spinner
            // are stopped here directly.
            @Override
            public void onError(Throwable throwable, boolean b) {
                progressBar.setVisibility(View.GONE);
                listview.onRefreshComplete();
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
        // The cached view is detached from any earlier parent, since a View can belong to only one
        // ViewGroup.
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
        inflate = View.inflate(getContext(), R.layout.pager_hospt_record, null);
        x.view().inject(this, inflate);
        this.inflate.setBackgroundColor(Color.WHITE);
        listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView = listview.getRefreshableView();
        // A pull from the top sets isMore, so dealResult keeps the current rows, advances pageNum,
        // and repeats the request. setAdapterOrNotify sets isMore back to false.
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                isMore = true;
                pageNum += 1;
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
     * Set by a pull-to-refresh and reset once the adapter is updated. While it is true, dealResult
     * does not clear dataList.
     */
    private boolean isMore;
    private int pageNum = 1;

    /**
     * 实现BaseAdapter要创建的实现类
     */
    private class MyAdapter extends ListViewBaseAdapter {

        public MyAdapter(List<PatientHospitalList> dataList) {
            super(dataList);
        }

        /**
         * Binds one stay. Hospital name and discharge date fall back to empty text when absent, so
         * a stay with no discharge time shows a blank date.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = View.inflate(getContext(),
                        R.layout.item_pager_hospt_record, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final PatientHospitalList patientHospt =
                    HosptRecordFragment.this.dataList.get(position);

            viewHolder.tvHospitalName.setText(patientHospt.getHospital() == null ? "" : patientHospt.getHospital().getHospitalname());
            viewHolder.tvDoctor.setText(patientHospt.getDoctor().getDoctname());
            String addmissDate = DateTimeUtils.formatToDate(patientHospt.getAddtime());
            Date outhostimeTemp = patientHospt.getOuthostime();
            String dismissDate =  (outhostimeTemp == null ? "" : DateTimeUtils.formatToDate(outhostimeTemp));
            viewHolder.tvAddmissDate.setText(addmissDate);
            viewHolder.tvDismissDate.setText(dismissDate);

            // A new listener is set on every bind and captures this row's record, so a recycled
            // view never opens the stay it showed before.
            viewHolder.tvDeal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), AuditReportActivity.class);
                    // uhid is passed as text. hospitalid is added only when the record has a
                    // hospital.
                    intent.putExtra("patient_id",patient_id);
                    intent.putExtra("uhid",""+patientHospt.getUhid());
                    if(patientHospt.getHospital() != null){
                        intent.putExtra("hospitalid",""+patientHospt.getHospital().getHospitalid());
                    }
                    startActivity(intent);
                }
            });
            // getNowzt is used as an index into MyConstant.zystatus, so it must lie within that
            // array; for example, a value of 0 shows the first label.
            viewHolder.tvCurrStatus.setText(MyConstant.zystatus[patientHospt.getNowzt()]);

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

        @ViewInject(R.id.tv_admiss_date)
        TextView tvAddmissDate;

        @ViewInject(R.id.tv_dismiss_date)
        TextView tvDismissDate;

        @ViewInject(R.id.tv_deal)
        TextView tvDeal;

        @ViewInject(R.id.tv_curr_status)
        TextView tvCurrStatus;

        public ViewHolder(View itemView) {
            x.view().inject(this, itemView);
        }
    }

}
