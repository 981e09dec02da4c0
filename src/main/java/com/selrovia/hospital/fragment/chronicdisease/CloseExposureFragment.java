/*
 * Shows one patient's close-contact records as an eight-column grid, with a fixed header grid
 * above a pull-to-refresh content grid. Each time the fragment resumes, or the list is pulled,
 * getData posts the patient's uhid to the close-contact endpoint. On a success code it hands the
 * "data" array to parseJson, which refills beanList in reverse order and calls setAdapter.
 * MyRecyclerView then maps each flat cell position to a record (row) and a field (column). The add
 * button opens ChronicDiseaseAddInfoActivity for the same patient, and returning from it resumes
 * the fragment, which reloads the grid.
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
 * 法定传染病--密切接触
 */

public class CloseExposureFragment extends Fragment {
    @ViewInject(R.id.progressBar) ProgressBar progressBar;
    @ViewInject(R.id.tianjia_baocun) private TextView tianjia_baocun;
    @ViewInject(R.id.refresh_recyclerview1) PulltoRefreshRecyclerView recyclerview1;
    @ViewInject(R.id.refresh_recyclerview) PulltoRefreshRecyclerView recyclerview;
    /**
     * Root view is built once and cached, so that later onCreateView calls return the same view
     * with its grids and data intact.
     */
    private View inflate;
    /**
     * Header labels, one per column. The array needs at least LIE entries, because the header
     * adapter binds title[pos] for pos 0 to LIE-1.
     */
    String[] title = {"姓名","与患者关系","体温","乏力","盗汗","咳嗽咳痰\n两周以上","咳血","肺部阴影"};
    List<TuberculosisApiGetJiuzhenjianchaBean> beanList = new ArrayList<>();
    private PatientBeanList.PatientBean clickPatientBean;
    /**
     * Number of cells in the content grid, set to beanList.size() * LIE in setAdapter and returned
     * by MyRecyclerView.getItemCount.
     */
    private int Size = 0;
    /**
     * Column count for both GridLayoutManagers and the number of cells each record fills. Sharing
     * one value keeps the header cells aligned above the data columns.
     */
    private int LIE = 8;
    private MyRecyclerView myRecyclerView;

    /**
     * Must be called before the fragment resumes. Otherwise getData shows a toast and sends no
     * request.
     */
    public void setClickPatientBean(PatientBeanList.PatientBean clickPatientBean) {
        this.clickPatientBean = clickPatientBean;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first call builds the view. Later calls reuse the cached view, which must first be
        // detached from its previous parent because Android does not allow a view to be added to a
        // second parent.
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
        inflate = View.inflate(getContext(), R.layout.layout_fjh_mqjc, null);
        // xUtils fills the @ViewInject fields from the inflated layout, so this must run before
        // any of those fields is used below.
        x.view().inject(this, inflate);

        tianjia_baocun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), ChronicDiseaseAddInfoActivity.class);
                // Tells ChronicDiseaseAddInfoActivity which form to open (row 3 of
                // MyConstant.fragmentType here, row 2 in InspectionItemFragment) and which patient
                // it is for.
                i.putExtra(MyConstant.fragmentTypeKey, MyConstant.fragmentType[3][0]);
                i.putExtra("patient_key", clickPatientBean);
                startActivity(i);
            }
        });

        // Header grid never refreshes and has a fixed LIE cells.
        recyclerview1.setMode(PullToRefreshBase.Mode.DISABLED);
        recyclerview1.getRefreshableView().setLayoutManager(new GridLayoutManager(getActivity(), LIE));
        recyclerview1.getRefreshableView().setAdapter(new MyRecyclerViewTitle());

        // Pulling from either end reloads the whole list, and onFinished later ends the refresh
        // indicator.
        recyclerview.setMode(PullToRefreshBase.Mode.BOTH);
        recyclerview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                getData();
            }
        });
        // No content adapter is attached yet; setAdapter attaches one after the first parsed
        // response.
        recyclerview.getRefreshableView().setLayoutManager(new GridLayoutManager(getActivity(), LIE));
    }

    private void setAdapter() {
        // For example, 3 records give Size = 3 * 8 = 24 cells. Size must be updated before
        // notifyDataSetChanged, because the adapter reads it for its item count.
        Size = beanList.size() * LIE;
        // The adapter is created and attached only once; later loads only notify it to rebind.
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
        // Reloads on every resume, which includes returning from the add screen.
        getData();
    }

    private void getData() {
        if (clickPatientBean == null) {
            ToastShow.toastShow(getActivity(), "参数为null");
            return;
        }
        if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
        String url = ReqUrl.tuberculosisApi_getCloseContact;
        RequestParams params = new RequestParams("UTF-8");
        params.addBodyParameter("uhid", Integer.valueOf(clickPatientBean.uhid));
        LogUtil.i("", "url="+ url);
        new ConnectionUtils().sendPostRequest(url, params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    LogUtil.i("", "----result" + result);
                    // The message is read before the code is checked, so it can be shown in a
                    // toast when the code is not 1.
                    String msg = new JSONObject(result).getJSONObject("result").getJSONObject("status").getString("msg");
                    // Only code 1 counts as success. Any other code leaves the grid as it was.
                    if (1 == new JSONObject(result).getJSONObject("result").getJSONObject("status").getInt("code")) {
                        String data = new JSONObject(result).getJSONObject("result").getString("data");
                        parseJson(data);
                    } else {
                        ToastShow.toastShow(getActivity(), msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // On malformed JSON the error is logged and the grid keeps its previous
                    // contents.
                    LocalUtils.write(e);

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                cex.printStackTrace();
            }

            @Override
            public void onFinished() {
                // Runs after the other callbacks, so the spinner and pull indicator are cleared
                // whether the request succeeded or not.
                if (progressBar != null) progressBar.setVisibility(View.GONE);
                if (recyclerview != null) recyclerview.onRefreshComplete();
            }
        });
    }

    private void parseJson(String data) {
        // Cleared first, so each load replaces the rows instead of appending to them.
        beanList.clear();
        // Any Date fields in the bean are parsed with this pattern.
        Gson gson = new GsonBuilder().setDateFormat("MMM dd,yyyy hh:mm:ss aa").create();
        java.lang.reflect.Type type = new TypeToken<ArrayList<TuberculosisApiGetJiuzhenjianchaBean>>() {
        }.getType();
        List<TuberculosisApiGetJiuzhenjianchaBean> ChronicDiseaseBeans = gson.fromJson(data, type);
        if (ChronicDiseaseBeans != null) {
            // Shows records in the reverse of the server's order. For example, a response of [A,
            // B, C] is displayed as rows C, B, A.
            Collections.reverse(ChronicDiseaseBeans);
            beanList.addAll(ChronicDiseaseBeans);
        }
        // Still called when Gson returns null. Size then becomes 0 and the grid is emptied.
        setAdapter();
    }


    /****************************************设置标题********************************************/
    class MyRecyclerViewTitle extends RecyclerView.Adapter<HolderView> {

        @Override
        public HolderView onCreateViewHolder(ViewGroup parent, int viewType) {
            // Header and content cells share one item layout, and each adapter shows only the
            // views it needs.
            View inflate = View.inflate(getActivity(), R.layout.adapter_item_manxingbing, null);
            return new HolderView(inflate);
        }

        @Override
        public void onBindViewHolder(HolderView holder, int pos) {
            // The header uses tv_1 only and hides the other two views, because holders from this
            // layout contain all three.
            holder.tv_2.setVisibility(View.GONE);
            holder.item_edit.setVisibility(View.GONE);
            holder.tv_1.setVisibility(View.VISIBLE);
            holder.tv_1.setText(title[pos]);
        }

        @Override
        public int getItemCount() {
            // Fixed at one row of LIE header cells.
            return LIE;
        }
    }

    class HolderView extends RecyclerView.ViewHolder {
        TextView tv_1;
        TextView tv_2;
        EditText item_edit;

        /**
         * Looks up the three child views once per holder so binding does not repeat the search.
         */
        public HolderView(View itemView) {
            super(itemView);
            tv_1 = (TextView) itemView.findViewById(R.id.tv_1);
            tv_2 = (TextView) itemView.findViewById(R.id.tv_2);
            item_edit = (EditText) itemView.findViewById(R.id.item_edit);
        }

    }

    /**********************************设置内容***************************************/
    class MyRecyclerView extends RecyclerView.Adapter<HolderView> {

        @Override
        public HolderView onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = View.inflate(getActivity(), R.layout.adapter_item_manxingbing, null);
            return new HolderView(inflate);
        }

        @Override
        public void onBindViewHolder(HolderView holder, int pos) {
            // Content cells use tv_2. Visibility is set on every bind because recycled holders are
            // reused.
            holder.tv_1.setVisibility(View.GONE);
            holder.tv_2.setVisibility(View.VISIBLE);
            String str = "";
            // Splits a flat position into a record and a column. For example, pos 10 with LIE 8
            // gives row 1 and item 2, so the cell shows beanList.get(1).tiwen.
            int row = pos / LIE;
            int item = pos % LIE;
            TuberculosisApiGetJiuzhenjianchaBean bean = beanList.get(row);
            // Each column index 0 to 7 matches the title entry at the same index.
            // StringUtils.getString builds the text shown for each field.
            switch (item) {
                case 0:
                    str = StringUtils.getString(bean.name);
                    break;
                case 1:
                    str = StringUtils.getString(bean.guanxi);
                    break;
                case 2:
                    str = StringUtils.getString(bean.tiwen);
                    break;
                case 3:
                    str = StringUtils.getString(bean.fali);
                    break;
                case 4:
                    str = StringUtils.getString(bean.daohan);
                    break;
                case 5:
                    str = StringUtils.getString(bean.weeks);
                    break;
                case 6:
                    str = StringUtils.getString(bean.kexue);
                    break;
                case 7:
                    str = StringUtils.getString(bean.feibuyinying);
                    break;
            }
            holder.tv_2.setText(str);
        }

        @Override
        public int getItemCount() {
            // Returns Size rather than beanList.size(), because each record occupies LIE cells.
            return Size;
        }
    }
}
