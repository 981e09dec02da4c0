/*
 * Loads a patient's screening records from the server and shows them as a seven-column grid of
 * text cells, with a button that opens ChronicDiseaseAddInfoActivity to add a record.
 * setClickPatientBean must be called first, because every resume and every pull on the grid posts
 * that patient's uhid. Gson parses the data array of a success reply, which is then reversed and
 * kept in beanList. setAdapter sets Size to seven cells per record and refreshes the grid, whose
 * adapter splits each cell position into a record and a column.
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

/*筛查记录*/
public class ScreeningForRecordFragment extends Fragment {


    /**
     * Pull-to-refresh grid laid out LIE cells per row, holding one row per record.
     */
    @ViewInject(R.id.refresh_recyclerview)
    PulltoRefreshRecyclerView recyclerview;
    @ViewInject(R.id.tianjia_baocun)
    private TextView tianjia_baocun;
    @ViewInject(R.id.progressBar)
    ProgressBar progressBar;
    /*筛查记录列表的适配器*/
    private MyRecyclerView myRecyclerView;
    /*添加或修改筛查记录时关联的患者*/
    private PatientBeanList.PatientBean clickPatientBean;
    /**
     * Cached root view, so the layout is inflated and injected at most once per fragment instance.
     */
    private View inflate;
    /**
     * Displayed records, with the one the server sent last at the top; each successful load
     * replaces them.
     */
    List<TuberculosisApiGetJiuzhenjianchaBean> beanList = new ArrayList<>();

    /*总共的操作的行数 X 列数----这里只有7列 Size控制文本控件的个数*/
    private int Size = 0;
    /**
     * Seven columns, matching cases 0 to 6 in onBindViewHolder and the span of the grid layout.
     */
    private int LIE = 7;
    /**
     * Call this before the fragment resumes; a null patient makes getData show a toast and skip
     * the request.
     */
    public void setClickPatientBean(PatientBeanList.PatientBean clickPatientBean) {
        this.clickPatientBean = clickPatientBean;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(inflate==null){
            // Only the first call builds the view; later calls reuse it.
            initView();
        }else{
            /*移除根布局 */
            ViewGroup parent = (ViewGroup) inflate.getParent();
            // The cached root may still be attached to the container of an earlier view, and a
            // view that has a parent cannot be added again, so it is removed first.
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
        /*列数X行数*/
        Size = LIE*beanList.size();
        // Created and attached on the first load only; the adapter reads Size and beanList live,
        // so a notify is enough afterwards.
        if(myRecyclerView==null){
            myRecyclerView = new MyRecyclerView();
            recyclerview.getRefreshableView().setAdapter(myRecyclerView);
        }
        myRecyclerView.notifyDataSetChanged();
        recyclerview.getRefreshableView();
    }

    /**
     * 添加或修改数据后返回强制请求数据即数据变换了
     */
    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up a record just added in ChronicDiseaseAddInfoActivity.
        getData();

    }

    /**初始化控件*/
    private void initView() {
        inflate = View.inflate(getContext(), R.layout.layout_fjh_scjl, null);
        // Injects the annotated fields from the inflated layout; the listener and grid setup below
        // depend on it.
        x.view().inject(this,inflate);
        tianjia_baocun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getActivity(), ChronicDiseaseAddInfoActivity.class);
                // Row 1 of MyConstant.fragmentType tells the add activity which form to show, and
                // the patient travels under "patient_key".
                intent.putExtra(MyConstant.fragmentTypeKey,MyConstant.fragmentType[1][0]);/*类型*/
                intent.putExtra("patient_key", clickPatientBean);/*需要关联的患者*/
                startActivity(intent);
            }
        });

        // Both pull directions trigger the same full reload.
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
        // The request's only parameter is the patient's uhid.
        String url = ReqUrl.tuberculosisApi_getScreeningRecord;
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
                    // Success only when result.status.code is 1; other codes show the server's
                    // msg. Missing keys end in the JSONException handler and leave the grid
                    // unchanged.
                    if(1==new JSONObject(result).getJSONObject("result").getJSONObject("status").getInt("code")){
                        String data = new JSONObject(result).getJSONObject("result").getString("data");
                        parseJson(data);
                    }else{
                        ToastShow.toastShow(getActivity(),msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LocalUtils.write(e);
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
            }

            @Override
            public void onFinished() {
                // Runs when the request ends on any path, so the spinner and the pull indicator
                // are reset after errors as well.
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
        // Cleared first, so each load replaces the list instead of growing it.
        beanList.clear();
        List<TuberculosisApiGetJiuzhenjianchaBean> list_bean = new GsonBuilder().setDateFormat("MMM dd,yyyy hh:mm:ss aa").create().fromJson(string,new TypeToken<ArrayList<TuberculosisApiGetJiuzhenjianchaBean>>() {}.getType());
        // A null from Gson, as for an empty data string, becomes an empty list, giving Size 0 and
        // an empty grid.
        if (list_bean == null) list_bean = new ArrayList<>();
        // Shows the server's records in reverse order, with the last one sent on the top row.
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
            holder.tv_1.setVisibility(View.GONE);
            holder.tv_2.setVisibility(View.VISIBLE);
            String string = "";
            // Row-major mapping: with LIE = 7, position 9 is record 1, column 2, which is the fali
            // value of the second row.
            int index = position/LIE;
            int hang = position%LIE;
            TuberculosisApiGetJiuzhenjianchaBean bean = beanList.get(index);
            switch (hang){
                case 0:
                    // A blank time is shown blank rather than being formatted by MyTime.getDate.
                    string = StringUtils.getString(bean.time).equals("")?"":MyTime.getDate(StringUtils.getString(bean.time));
                    break;
                case 1:
                    string = StringUtils.getString(bean.tiwen);
                    break;
                case 2:
                    string = StringUtils.getString(bean.fali);
                    break;
                case 3:
                    string = StringUtils.getString(bean.daohan);
                    break;
                case 4:
                    string = StringUtils.getString(bean.weeks);
                    break;
                case 5:
                    string = StringUtils.getString(bean.kexue);
                    break;
                case 6:
                    string = StringUtils.getString(bean.feibuyinying);
                    break;
            }
            holder.tv_2.setText(string);
        }

        @Override
        public int getItemCount() {
            // Example: four records give 28 cells, and the last position, 27, maps to record 3,
            // column 6.
            return Size;
        }
    }

    /**
     * Holder for the shared item layout; this fragment's adapter hides tv_1 and writes each value
     * into tv_2.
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
