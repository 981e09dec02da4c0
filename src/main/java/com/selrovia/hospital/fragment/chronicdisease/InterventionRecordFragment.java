/*
 * Loads one patient's intervention records from the server and shows them as a four-column grid
 * under a fixed header row. onResume and pull-to-refresh both call getData, which posts the
 * patient's uhid and, on status code 1, passes the result's data to parseJson. parseJson replaces
 * beanList with the parsed records in reverse order, then setAdapter sets Size to rows times LIE.
 * MyRecyclerView then maps each flat cell position to a record and a column. setClickPatientBean
 * must be called before the fragment resumes, or getData only shows a toast.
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

import com.google.gson.Gson;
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

/**
 * 干预记录
 */

public class InterventionRecordFragment extends Fragment {

    /**
     * Header labels, one per column; MyRecyclerViewTitle reads them by position 0 to LIE-1, so the
     * array needs at least LIE entries.
     */
    String[] title = {"日期", "药物干预", "心理干预", "应急处置"};

    @ViewInject(R.id.tianjia_baocun)
    private TextView tianjia_baocun;

    /**
     * Its uhid is sent with every request, and the object is passed on to the add screen; while it
     * is null, getData stops before any request.
     */
    private PatientBeanList.PatientBean clickPatientBean;

    public void setClickPatientBean(PatientBeanList.PatientBean clickPatientBean) {
        this.clickPatientBean = clickPatientBean;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused; on reuse it is first detached from its old parent,
        // because a view with a parent cannot be added to another one.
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

    private View inflate;

    private void initView() {
        inflate = View.inflate(getContext(), R.layout.fragment_zzjsb_gyjl, null);
        // Fills the @ViewInject fields from the inflated layout, so it has to run before the
        // listener and grid setup below touch those fields.
        x.view().inject(this, inflate);

        tianjia_baocun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(
                        getActivity(), ChronicDiseaseAddInfoActivity.class);
                // The add screen gets a type value from MyConstant.fragmentType and the current
                // patient under "patient_key".
                intent.putExtra(MyConstant.fragmentTypeKey,
                        MyConstant.fragmentType[5][0]);
                intent.putExtra("patient_key", clickPatientBean);
                startActivity(intent);
            }
        });

        // The header grid uses LIE columns like the data grid below, so each label lines up with
        // its column.
        recyclerview1.setMode(PullToRefreshBase.Mode.DISABLED);//锁定
        recyclerview1.getRefreshableView().setLayoutManager(new GridLayoutManager(getActivity(), LIE));
        recyclerview1.getRefreshableView().setAdapter(new MyRecyclerViewTitle());

        // Pulling from either end reloads the whole list through getData; there is no paging.
        recyclerview.setMode(PullToRefreshBase.Mode.BOTH);
        recyclerview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                getData();
            }
        });
        recyclerview.getRefreshableView().setLayoutManager(new GridLayoutManager(getActivity(), LIE));
    }

    private MyRecyclerView myRecyclerView;

    private void setAdapter() {
        // One cell per field of each record; for example, 3 records give 3 * 4 = 12 cells.
        Size = beanList.size() * LIE;

        // The adapter is created and attached only once; later loads reuse it and only notify it
        // of the change.
        if (myRecyclerView == null) {
            myRecyclerView = new MyRecyclerView();
            recyclerview.getRefreshableView().setAdapter(myRecyclerView);
        }
        myRecyclerView.notifyDataSetChanged();

        recyclerview.getRefreshableView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading here also refreshes the list after returning from the add screen.
        getData();
    }

    private void getData() {
        if (null==clickPatientBean){
            ToastShow.toastShow(getActivity(),"参数为null");
            return;
        }

        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        String url = ReqUrl.severeMentalIllnessApi_getInterventionRecord;

        RequestParams params = new RequestParams("UTF-8");
        params.addBodyParameter("uhid", clickPatientBean.uhid);

        LogUtil.i("", "url=" + url);

        new ConnectionUtils().sendPostRequest(url, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    LogUtil.i("", "----result" + result);
                    // The response is read as result.status.msg and result.status.code; only code
                    // 1 leads to parsing result.data, and any other code shows msg. A missing key
                    // throws JSONException, which is logged and leaves the list as it was.
                    String msg = new JSONObject(result).getJSONObject("result").
                            getJSONObject("status").
                            getString("msg");
                    int code = new JSONObject(result).getJSONObject("result").
                            getJSONObject("status").getInt("code");

                    if (1 == code) {
                        String jsonData = new JSONObject(result).getJSONObject("result").getString("data");
                        parseJson(jsonData);
                    } else {
                        ToastShow.toastShow(getActivity(), msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LocalUtils.write(e);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // onError only reports the failure; hiding the progress bar and ending the refresh
                // animation happen in onFinished.
                ex.printStackTrace();
                ToastShow.toastShow(getActivity(), "网络请求失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
            }

            @Override
            public void onFinished() {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (recyclerview != null) {
                    recyclerview.onRefreshComplete();
                }
            }
        });
    }

    private void parseJson(String result) {
        // Clearing first makes each load replace the list instead of adding to it.
        beanList.clear();

        // The pattern tells Gson how to parse any Date fields of the bean.
        Gson gson = new GsonBuilder().setDateFormat("MMM dd,yyyy hh:mm:ss aa").create();

        List<TuberculosisApiGetJiuzhenjianchaBean> adpaterBeanList = gson.fromJson(
                result,
                new TypeToken<ArrayList<TuberculosisApiGetJiuzhenjianchaBean>>() {
                }.getType());

        // Gson gives null when the data is JSON null or empty, and an empty list then shows an
        // empty grid. The reverse puts the last element of the server's array in the first row.
        if (adpaterBeanList == null) adpaterBeanList = new ArrayList<>();
        Collections.reverse(adpaterBeanList);

        beanList.addAll(adpaterBeanList);
        setAdapter();
    }

    List<TuberculosisApiGetJiuzhenjianchaBean> beanList = new ArrayList<>();

    /**
     * Header adapter with exactly LIE cells, each showing one label from title.
     */
    class MyRecyclerViewTitle extends RecyclerView.Adapter<HolderView> {

        @Override
        public HolderView onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = View.inflate(getActivity(), R.layout.adapter_item_manxingbing, null);
            return new HolderView(inflate);
        }

        @Override
        public void onBindViewHolder(HolderView holder, final int position) {
            // Both grids share one item layout, so the header shows only tv_1 and hides tv_2 and
            // the edit field.
            holder.tv_2.setVisibility(View.GONE);
            holder.item_edit.setVisibility(View.GONE);

            holder.tv_1.setVisibility(View.VISIBLE);

            holder.tv_1.setText(title[position]);
        }

        @Override
        public int getItemCount() {
            return LIE;
        }
    }

    class MyRecyclerView extends RecyclerView.Adapter<HolderView> {

        @Override
        public HolderView onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = View.inflate(getActivity(), R.layout.adapter_item_manxingbing, null);
            return new HolderView(inflate);
        }

        @Override
        public void onBindViewHolder(HolderView holder, final int position) {
            // Data cells show only tv_2; tv_1 is kept for the header grid.
            holder.tv_1.setVisibility(View.GONE);

            holder.tv_2.setVisibility(View.VISIBLE);

            // Each record fills one row of LIE cells; for example, position 9 gives row i = 2 and
            // column j = 1, so the third record's yaowuganyu is shown.
            int i = position / LIE;//第几行
            int j = position % LIE;

            TuberculosisApiGetJiuzhenjianchaBean bean = beanList.get(i);

            String s = "";
            switch (j) {
                case 0:
                    // An empty time leaves the cell blank; otherwise the text is formatted by
                    // MyTime.getDate.
                    if (!StringUtils.getString(bean.time).equals("")) {
                        s = MyTime.getDate(StringUtils.getString(bean.time));
                    }
                    break;
                case 1:
                    s = StringUtils.getString(bean.yaowuganyu);
                    break;
                case 2:
                    s = StringUtils.getString(bean.xinliganyu);
                    break;
                case 3:
                    s = StringUtils.getString(bean.yingjichuzhi);
                    break;
            }
            holder.tv_2.setText(s);
        }

        @Override
        public int getItemCount() {
            // Size is only updated in setAdapter, right before notifying, so the count matches
            // beanList when the grid redraws.
            return Size;
        }
    }

    class HolderView extends RecyclerView.ViewHolder {

        /**
         * tv_1 holds a header label and tv_2 holds a data value.
         */
        TextView tv_1, tv_2;

        EditText item_edit;

        public HolderView(View itemView) {
            super(itemView);

            tv_1 = (TextView) itemView.findViewById(R.id.tv_1);
            tv_2 = (TextView) itemView.findViewById(R.id.tv_2);
            item_edit = (EditText) itemView.findViewById(R.id.item_edit);
        }
    }

    @ViewInject(R.id.refresh_recyclerview)
    PulltoRefreshRecyclerView recyclerview;

    @ViewInject(R.id.refresh_recyclerview1)
    PulltoRefreshRecyclerView recyclerview1;

    @ViewInject(R.id.progressBar)
    ProgressBar progressBar;

    /**
     * Total number of data cells, beanList.size() * LIE, updated on each load.
     */
    private int Size = 0;
    /**
     * Column count for both grids and the divisor used to split a cell position into row and
     * column.
     */
    private int LIE = 4;
}
