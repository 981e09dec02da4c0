/*
 * Shows a patient's severe-mental-illness basic-information records as a seven-column text grid
 * under a fixed header grid, and opens ChronicDiseaseAddInfoActivity to add a record. The patient
 * must be set through setClickPatientBean before the fragment resumes, because every resume and
 * every pull on the data grid posts that patient's uhid to the server. The data array of a success
 * reply is parsed with Gson, reversed and stored in beanList. setAdapter then sets Size to seven
 * cells per record and refreshes the grid, which splits each cell position into a record index and
 * a column.
 */
package com.selrovia.hospital.fragment.chronicdisease;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PulltoRefreshRecyclerView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.activity.ChronicDiseaseAddInfoActivity;
import com.selrovia.hospital.bean.PatientBeanList;
import com.selrovia.hospital.bean.TuberculosisApiGetJiuzhenjianchaBean;
import com.selrovia.hospital.constant.MyConstant;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.util.ConnectionUtils;
import com.selrovia.hospital.util.LocalUtils;
import com.selrovia.hospital.util.LogUtil;
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.ToastShow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PsychosisPatientInfoFragment extends Fragment {

    /**
     * Data grid laid out LIE cells per row, one row per record; pulling it from either end reloads
     * the records.
     */
    @ViewInject(R.id.refresh_recyclerview)
    PulltoRefreshRecyclerView recyclerview;
    /**
     * Header grid that shows the seven column titles once, with pulling turned off.
     */
    @ViewInject(R.id.refresh_recyclerview1)
    PulltoRefreshRecyclerView recyclerview1;
    @ViewInject(R.id.tianjia_baocun)
    private TextView tianjia_baocun;
    @ViewInject(R.id.progressBar)
    ProgressBar progressBar;
    /**
     * Column labels in the same order as cases 0 to 6 in MyRecyclerView.onBindViewHolder, so a new
     * column needs this array, LIE and the switch changed together.
     */
    String[] title = {"日期","体重","血压","血常规","转氨酶","血糖","心电图"};
    private MyRecyclerView myRecyclerView;
    /*添加或修改重症精神病信息时关联的患者*/
    private PatientBeanList.PatientBean clickPatientBean;
    /**
     * Root view kept across onCreateView calls, so the layout is inflated and injected only once
     * per fragment instance.
     */
    private View inflate;
    /**
     * Records in display order; parseJson replaces them on each successful load, and grid row r
     * shows beanList.get(r).
     */
    List<TuberculosisApiGetJiuzhenjianchaBean> beanList = new ArrayList<>();

    /*Size为文本控件的个数：记录条数 X 列数LIE*/
    private int Size = 0;
    /**
     * Column count: the span of both grids, the header item count and the divisor that maps a cell
     * position to its record.
     */
    private int LIE = 7;
    /**
     * Must be called before the fragment resumes; with no patient, getData only shows a toast, and
     * the add button passes null as the patient.
     */
    public void setClickPatientBean(PatientBeanList.PatientBean clickPatientBean) {
        this.clickPatientBean = clickPatientBean;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /*布局只加载一次，之后复用已加载的布局*/
        if(inflate==null){
            // First call: inflate the layout, inject the views and set up both grids.
            initView();
        }else{
            /*移除根布局 */
            ViewGroup parent = (ViewGroup) inflate.getParent();
            // A view can have only one parent, so the cached root is detached from its old
            // container first; if it were returned still attached, adding it to the new container
            // would throw IllegalStateException.
            if(parent!=null){
                parent.removeView(inflate);
            }
        }
        return inflate;
    }
    
    /**
     * 按数据条数刷新列表
     */
    private void setAdapter() {
        // Example: three records give 7 × 3 = 21 cells, which getItemCount reports; an empty list
        // gives 0 and clears the grid.
        Size = LIE*beanList.size();
        // The adapter is attached on the first load only; later loads just reset Size and notify,
        // because the adapter reads beanList and Size directly.
        if(myRecyclerView==null){
            myRecyclerView = new MyRecyclerView();
            recyclerview.getRefreshableView().setAdapter(myRecyclerView);
        }
        myRecyclerView.notifyDataSetChanged();
        recyclerview.getRefreshableView();
    }

    /**添加或修改数据后返回强制请求数据即数据变换了*/
    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so a record added in ChronicDiseaseAddInfoActivity appears when
        // the user comes back.
        getData();
    }

    /**初始化控件*/
    private void initView() {
        inflate = View.inflate(getContext(), R.layout.fragment_zzjsb_jbxx, null);
        // Fills the @ViewInject fields from the inflated layout; it must run before any of them is
        // used below, or they are still null.
        x.view().inject(this,inflate);
        tianjia_baocun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ChronicDiseaseAddInfoActivity.class);
                // Row 4 of MyConstant.fragmentType tells the add activity which form to open.
                intent.putExtra(MyConstant.fragmentTypeKey,MyConstant.fragmentType[4][0]);/*类型*/
                intent.putExtra("patient_key", clickPatientBean);/*需要关联的患者*/
                startActivity(intent);
            }
        });
        recyclerview1.setMode(PullToRefreshBase.Mode.DISABLED);
        // Same span as the data grid, so each header cell sits above its column.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), LIE);
        recyclerview1.getRefreshableView().setLayoutManager(gridLayoutManager);
        recyclerview1.getRefreshableView().setAdapter(new MyRecyclerViewTitle());
        // Pulling from either end runs the same full reload; there is no paging.
        recyclerview.setMode(PullToRefreshBase.Mode.BOTH);
        recyclerview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                getData();
            }
        });
        recyclerview.getRefreshableView().setLayoutManager(new GridLayoutManager(getActivity(),LIE));
    }

    /*请求数据*/
    private void getData() {
        if(clickPatientBean==null){
            ToastShow.toastShow(getActivity(),"参数为null");
            return;
        }
        if(progressBar!=null){
            progressBar.setVisibility(View.VISIBLE);
        }
        String url = ReqUrl.severeMentalIllnessApi_getBasicInformation;
        RequestParams requestParams = new RequestParams("UTF-8");
        requestParams.addBodyParameter("uhid",clickPatientBean.uhid);
        LogUtil.i("","url="+url);
        ConnectionUtils connectionUtils = new ConnectionUtils();
        connectionUtils.sendPostRequest(url,requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    LogUtil.i("","----result"+result);
                    JSONObject root = new JSONObject(result);
                    JSONObject object_result = root.getJSONObject("result");
                    JSONObject object_status = object_result.getJSONObject("status");
                    String msg = object_status.getString("msg");
                    // The reply must have the shape
                    // {"result":{"status":{"code","msg"},"data":[...]}}. Only code 1 counts as
                    // success, and any other code shows msg. A missing key throws JSONException,
                    // which the catch below handles.
                    if(1==new JSONObject(result).getJSONObject("result").getJSONObject("status").getInt("code")){
                        String data = new JSONObject(result).getJSONObject("result").getString("data");
                        // data is taken as a raw JSON string so that Gson can map the array to
                        // beans.
                        parseJson(data);
                    }else{
                        ToastShow.toastShow(getActivity(),msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed reply leaves beanList and the grid as they were after the
                    // previous load.
                    LocalUtils.write(e);
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                ToastShow.toastShow(getActivity(),"网络请求失败");
            }
            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
            }
            @Override
            public void onFinished() {
                // Under the xUtils callback contract this runs after success, error or
                // cancellation, so the spinner and the pull indicator are also reset on failures.
                if(progressBar!=null){
                    progressBar.setVisibility(View.GONE);
                }
                if(recyclerview!=null) {
                    recyclerview.onRefreshComplete();
                }
            }
        });
    }

    /*json解析*/
    private void parseJson(String string) {
        // Cleared first, so a reload replaces the records instead of appending to them.
        beanList.clear();
        List<TuberculosisApiGetJiuzhenjianchaBean> list_bean = new GsonBuilder().setDateFormat("MMM dd,yyyy hh:mm:ss aa").create().fromJson(string,new TypeToken<ArrayList<TuberculosisApiGetJiuzhenjianchaBean>>() {}.getType());
        // Gson returns null for an empty data string; using an empty list instead sets Size to 0
        // rather than failing later.
        if (list_bean == null) list_bean = new ArrayList<>();
        // Reverses the server's order, so the record it sent last becomes the top row.
        Collections.reverse(list_bean);
        beanList.addAll(list_bean);
        setAdapter();
    }
    /*显示适配器*/
    class MyRecyclerView extends RecyclerView.Adapter<HolderView>{
        @Override
        public HolderView onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(getActivity(), R.layout.adapter_item_manxingbing, null);
            return new HolderView(view);
        }

        @Override
        public void onBindViewHolder(HolderView holder, int position) {
            // Data cells hide the header text of the shared item layout and show the value text.
            holder.tv_1.setVisibility(View.GONE);
            holder.tv_2.setVisibility(View.VISIBLE);
            String string = "";
            // Cells fill row by row. With LIE = 7, position 15 gives index 2 and column 1, which
            // is the weight of the third record.
            int index = position/LIE;
            int hang = position%LIE;
            TuberculosisApiGetJiuzhenjianchaBean bean = beanList.get(index);
            switch (hang){
                case 0:
                    // An empty time stays blank and is not passed to MyTime.getDate.
                    string = StringUtils.getString(bean.time).equals("")?"":MyTime.getDate(StringUtils.getString(bean.time));
                    break;
                case 1:
                    string = StringUtils.getString(bean.tizhong);
                    break;
                case 2:
                    string = StringUtils.getString(bean.xueya);
                    break;
                case 3:
                    string = StringUtils.getString(bean.xuechanggui);
                    break;
                case 4:
                    string = StringUtils.getString(bean.zhuananmei);
                    break;
                case 5:
                    string = StringUtils.getString(bean.xuetang);
                    break;
                case 6:
                    string = StringUtils.getString(bean.xindiantu);
                    break;
            }
            holder.tv_2.setText(string);
        }

        @Override
        public int getItemCount() {
            return Size;
        }
    }
    /*显示适配器*/
    class MyRecyclerViewTitle extends RecyclerView.Adapter<HolderView>{
        @Override
        public HolderView onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(getActivity(), R.layout.adapter_item_manxingbing, null);
            return new HolderView(view);
        }

        @Override
        public void onBindViewHolder(HolderView holder, int position) {
            // Header cells show only tv_1 and hide the data text and the edit box of the shared
            // layout.
            holder.tv_2.setVisibility(View.GONE);
            holder.item_edit.setVisibility(View.GONE);
            holder.tv_1.setVisibility(View.VISIBLE);
            holder.tv_1.setText(title[position]);
        }

        @Override
        public int getItemCount() {
            // Reads title[position] for positions 0 to LIE − 1, so title needs at least LIE
            // entries.
            return LIE;
        }
    }

    /**
     * Holder shared by both adapters; each adapter decides which of the three views is visible.
     */
    class HolderView extends RecyclerView.ViewHolder{
        TextView tv_1;
        TextView tv_2;
        EditText item_edit;

        public HolderView(View itemView) {
            super(itemView);
            tv_1 = itemView.findViewById(R.id.tv_1);
            tv_2 = itemView.findViewById(R.id.tv_2);
            item_edit = itemView.findViewById(R.id.item_edit);
        }
    }

}
