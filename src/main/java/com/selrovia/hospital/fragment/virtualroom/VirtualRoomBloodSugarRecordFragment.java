/*
 * Shows one patient's blood sugar records in a pull-to-refresh list and lets the user delete a
 * record. onCreateView builds the view once, reads uid and uhid from the arguments, sets up the
 * list and starts getSugarData. The helper call answers with either a list or the string "error".
 * A list goes through parseJson, which sets the footer count, and then shuaiXuan, which fills
 * dataSugarAll with the rows to show. setAdapterOrNotify then binds a fresh adapter and restores
 * the scroll position. A delete asks for confirmation, sends a GET request and reloads the list
 * when the server answers with code 1.
 */
package com.selrovia.hospital.fragment.virtualroom;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.adapter.ListViewBaseAdapter;
import com.selrovia.hospital.bean.BloodSugarDataListNewBean;
import com.selrovia.hospital.bean.SubTypeBean;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.myinterface.CallBackListener;
import com.selrovia.hospital.myinterface.OnBackInterface;
import com.selrovia.hospital.util.ConnectionUtils;
import com.selrovia.hospital.util.DateTimeUtils;
import com.selrovia.hospital.util.LocalUtils;
import com.selrovia.hospital.util.LogUtil;
import com.selrovia.hospital.util.NativeMethodUtils;
import com.selrovia.hospital.util.SharedPreferencesUtils;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.ToastUtil;
import com.selrovia.hospital.util.UIUtils;
import com.selrovia.hospital.util.WifiUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class VirtualRoomBloodSugarRecordFragment extends Fragment implements OnBackInterface,CallBackListener {
    private static final String TAG = "DataListFragment";

    private ProgressBar sugardata_progressBar;
    private PullToRefreshListView control_listview;
    private View view;
    private ListAdapter listAdapter;
    /**
     * First visible row, saved whenever scrolling stops, so it can be selected again after the
     * adapter is replaced.
     */
    private int mPosition;
    private List<BloodSugarDataListNewBean> dataSugar = new ArrayList<>();

    public List<BloodSugarDataListNewBean> getDataSugar() {
        return dataSugar;
    }

    /**
     * The rows the adapter shows, read by index; shuaiXuan clears and refills it on every load.
     */
    private List<BloodSugarDataListNewBean> dataSugarAll = new ArrayList<>();
    private boolean flagState = false;

    private View datalist_head6;

    private ProgressDialog dialog = null;

    private TextView textViewFoot;

    private ListView data_listview;

    private TextView textfoot;

    /**
     * Footer count as text; parseJson resets it to "" on every load and sets it to the number of
     * records that addSugar accepts.
     */
    private String sumNum = "";

    private int pageNum;
    private boolean addMore;
    private String uid ;
    private String uhid;
    private int subTypeSize;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across calls, so inflation, argument reading and the first
        // load happen only once per fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_virtualroom_bloodsugar, container, false);
            initData();
            initView(view);
        }
        // A cached view can still be attached to an earlier container, and Android throws
        // IllegalStateException when a child that already has a parent is added, so it is detached
        // first.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    private void initData() {
        // getArguments() must not be null here or this throws a NullPointerException; a missing
        // key falls back to "".
        Bundle arguments = getArguments();
        uid = arguments.getString("uid","");
        uhid = arguments.getString("uhid","");
        Log.d(TAG, "----->initData: "+uid);
    }

    private void initView(View view) {
        subTypeSize = BaseApplication.subTypeList.size();
        subTypeSize+=1;
        datalist_head6 = view.findViewById(R.id.datalist_head6);
        textViewFoot = (TextView) view.findViewById(R.id.textviewfoot);
        sugardata_progressBar = (ProgressBar) view.findViewById(R.id.sugardata_progressBar);
        control_listview = (PullToRefreshListView) view.findViewById(R.id.sugardatalist_listview);
        // Only pulling from the top is enabled, so a refresh started by the user normally takes
        // the header branch below.
        control_listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        control_listview.setShowIndicator(false);
        data_listview = control_listview.getRefreshableView();
        // The footer row holds the "total count" text and is added before any adapter is set.
        View footView = View.inflate(getActivity(), R.layout.datelistfragment_footitem, null);
        textfoot = (TextView) footView.findViewById(R.id.textfoot);
        data_listview.addFooterView(footView);
        control_listview.getLoadingLayoutProxy(true, false).setRefreshingLabel(UIUtils.getString(R.string.pull_loading));
        control_listview.getLoadingLayoutProxy(true, false).setReleaseLabel(UIUtils.getString(R.string.pull_putdown));
        control_listview.setOnRefreshListener(refreshView -> {
            if (control_listview.isHeaderShown()) {
                pageNum = 0;
                addMore = false;
            } else {
                pageNum++;
                addMore = true;
            }
            getSugarData();
        });
        getSugarData();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "------>onResume: ");
    }

    private void setAdapterOrNotify(boolean flag) {

        // The footer count comes from addSugar while the rows come from the description filter in
        // shuaiXuan, so the two are computed separately and need not match.
        if (dataSugarAll != null && dataSugarAll.size() > 0) {
            textfoot.setText("  血糖共计：" + sumNum + "  条");
        } else {
            if (textfoot != null) {
                textfoot.setText("");
            }
        }


        // A new adapter is made on every refresh instead of notifying the old one, and this is why
        // the saved position has to be restored below.
        listAdapter = new ListAdapter();
        data_listview.setAdapter(listAdapter);

        datalist_head6.setVisibility(View.VISIBLE);
        control_listview.setVisibility(View.VISIBLE);

        // Stops the pull-to-refresh spinner if a pull started this load; otherwise the call has no
        // visible effect.
        control_listview.onRefreshComplete();


        // The scroll listener is replaced on every refresh; only the idle state updates mPosition,
        // so positions during a fling are not recorded.
        data_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    mPosition = data_listview.getFirstVisiblePosition();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // Replacing the adapter sends the list back to the top, so the saved position is selected
        // again.
        data_listview.setSelection(mPosition);


    }

    private void getSugarData() {

        // This can be called from callbacks before the view exists; without this check the
        // progress bar access below would fail.
        if (view == null) {
            return;
        }
        sugardata_progressBar.setVisibility(View.VISIBLE);

        //表明查看患者血糖情况
        String inHospital = SharedPreferencesUtils.getString(getActivity(),"ischeck","0");

        // This URL is only logged; the helper builds the real request from uhid and inHospital.
        String url = ReqUrl.bloodSugarApi_searchBloodSugarByPatientInHospital +"?uhid=" + uhid + "&inhospital=" + inHospital;
        Log.d(TAG, "----getSugarData: url---" + url);
        NativeMethodUtils.getBloodSugarApi_searchBloodSugarByPatientInHospital(getActivity(), uhid,inHospital, new CallBackListener() {
            @Override
            public Object onCallBackListener(Object data) {
                // Callback contract: a List means success, and anything else is cast to String,
                // where "error" ends the refresh spinner. A value that is neither a List nor a
                // String would throw ClassCastException. The progress bar is hidden in both cases.
                if (data instanceof List){
                    List<BloodSugarDataListNewBean> list = (List<BloodSugarDataListNewBean>) data;
                    parseJson(list);
                }else {
                    if (((String) data).equals("error")) {
                        control_listview.onRefreshComplete();
                    }
                }
                dismissProgressBar();
                return null;
            }
        });
    }

    private void parseJson(List<BloodSugarDataListNewBean> list) {
        if (dataSugar != null) {
            dataSugar.clear();
        }

        sumNum = "";

        new GsonBuilder().setDateFormat("MMM dd,yyyy hh:mm:ss a").create();
        if (list != null){
            int howManyData = 0;

            // Each record is passed to addSugar and counted when it returns true. For example,
            // three records giving true, false, true make sumNum "2". A null list leaves sumNum as
            // "".
            for (BloodSugarDataListNewBean bs : list) {
                boolean b = NativeMethodUtils.addSugar(bs.description);
                if (b){
                    howManyData += 1;
                }
            }
            sumNum = howManyData + "";

        }
        shuaiXuan(list);

        Log.d(TAG, "------parseJson:dataSugar " + dataSugar.toString());
        setAdapterOrNotify(flagState);


    }

    /**
     * Rebuilds dataSugarAll from the server list and drops every record whose description is -1; a
     * null or empty list leaves it empty, so the list shows no rows.
     */
    private void shuaiXuan(List<BloodSugarDataListNewBean> list) {
        dataSugar.clear();
        dataSugarAll.clear();

        if (list != null && list.size() > 0){

            for (BloodSugarDataListNewBean bloodSugarDataListNewBean : list) {
                if (bloodSugarDataListNewBean.description != -1){
                    dataSugarAll.add(bloodSugarDataListNewBean);
                }
            }
        }

    }

    private void dismissProgressBar() {
        sugardata_progressBar.setVisibility(View.GONE);
    }

    /**
     * Backed by dataSugarAll, which is why getView indexes that list directly.
     */
    class ListAdapter extends ListViewBaseAdapter {

        public ListAdapter() {
            super(dataSugarAll);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every call inflates a new row and injects a new holder, so convertView is not
            // reused.
            View view = View.inflate(getContext(), R.layout.item_fragment_sugardatalist6, null);
            ViewHolderList vh = new ViewHolderList(view);
            view.setTag(vh);

            BloodSugarDataListNewBean bloodSugarDataListNewBean = dataSugarAll.get(position);


            // If subtype is null or not numeric, it stays 0 and the row is matched against a
            // subtype entry whose value is 0, if there is one.
            int subtype = 0;
            try {
                subtype = Integer.parseInt(bloodSugarDataListNewBean.subtype);
            } catch (Exception e) {
            }

            List<SubTypeBean> subTypeBeanList = BaseApplication.subTypeList;

            // Every subtype entry is checked, and a match sets the title and the target range.
            // When isbefore is "0" the yjch pair is used, otherwise the yjcq pair. When nothing
            // matches, both texts keep their layout defaults.
            for (int i = 0; i < subTypeBeanList.size(); i++) {
                SubTypeBean subTypeBean = subTypeBeanList.get(i);
                if (subTypeBean.getSubtype() == subtype){
                    String title = subTypeBean.getTitle();
                    vh.tv_timetype.setText(title);
                    if (bloodSugarDataListNewBean.patientNumber != null){
                        if (subTypeBean.isbefore.equals("0")){

                            vh.tv_range.setText(StringUtils.getString(bloodSugarDataListNewBean.patientNumber.yjchsmall) + "-" + StringUtils.getString(bloodSugarDataListNewBean.patientNumber.yjchbig));
                        }else {
                            vh.tv_range.setText(bloodSugarDataListNewBean.patientNumber.yjcqsmall + "-" + bloodSugarDataListNewBean.patientNumber.yjcqbig);
                        }
                    }else {
                        vh.tv_range.setText("");
                    }
                }
            }

            //血糖编号
            vh.tv_sugar_no.setText(bloodSugarDataListNewBean.id + "");
            // The record id is still written into the row but is kept hidden.
            vh.tv_sugar_no.setVisibility(View.GONE);
            //血糖时间
            vh.tv_sugar_time.setText(DateTimeUtils.formatToString(bloodSugarDataListNewBean.testtime));
            //血糖结果
            vh.tv_value.setText(NativeMethodUtils.getBloodSugarStringValue(bloodSugarDataListNewBean, NativeMethodUtils.NoUnit));



            if (bloodSugarDataListNewBean.addBloodSugarDoctor != null){
                vh.tv_person.setText(StringUtils.getString(bloodSugarDataListNewBean.addBloodSugarDoctor.doctname));
            }else {
                vh.tv_person.setText("");
            }




            vh.linear1.setVisibility(View.GONE);
            // The lambda captures this row's bean, so the confirmation dialog deletes exactly the
            // record that was tapped.
            vh.tv_caozuo.setOnClickListener(v -> deleteBloodSugar(bloodSugarDataListNewBean));
            return view;
        }


    }

    @Override
    public Object onBackData(Object data) {
        // flagState flips on every call, and both branches rebuild the adapter in the same way.
        flagState = !flagState;
        if (flagState) {
            setAdapterOrNotify(flagState);

        } else {
            setAdapterOrNotify(flagState);
        }
        return null;
    }

    @Override
    public Object onCallBackListener(Object data) {
        // Another component can trigger a full reload of the list through this listener.
        getSugarData();
        return null;
    }

    //删除血糖
    private void deleteBloodSugar(BloodSugarDataListNewBean bloodSugarDataListNewBean) {

        // Only the positive button starts the delete; the negative button just closes the dialog.
        new AlertDialog.Builder(getContext())
                .setTitle("提示!")
                .setMessage("是否删除?")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> {
                    delBloodSugar(bloodSugarDataListNewBean);
                })
                .create().show();
    }

    //删除血糖
    private void delBloodSugar(BloodSugarDataListNewBean bloodSugarDataListNewBean) {
        String blId = bloodSugarDataListNewBean.id;
        // With no network, only a toast is shown and no request is sent.
        if (WifiUtils.isNetConnected(getContext())) {
            sugardata_progressBar.setVisibility(View.VISIBLE);
            String url;
            // The record id is appended to the query string without URL encoding.
            url = ReqUrl.ROOT_URL + "/Imgive/api/bloodSugarApi_removeBloodSugar.action?blId=" + blId;
            LogUtil.i("", "url=" + url);
            new ConnectionUtils().sendGetRequest(url, new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    try {
                        LogUtil.i("", "result=" + result);
                        LocalUtils.write("SugarTestActivity2.class", "url--" + url + "\n" + "result--" + result);

                        // The response is expected to look like
                        // {"result":{"status":{"code":...}}}. Code 1 reloads the list and any
                        // other code shows a failure toast. A missing key throws JSONException,
                        // which is logged without telling the user.
                        JSONObject jsonresult = new JSONObject(result);
                        JSONObject json_result = jsonresult.getJSONObject("result");
                        JSONObject json_status = json_result.getJSONObject("status");
                        int code = json_status.getInt("code");

                        if (1 == code) {
                            getSugarData();
                        } else {
                            ToastUtil.showToast(getContext(), "删除失败!", 1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LocalUtils.write(e);

                    }
                }

                @Override
                public void onError(Throwable arg0, boolean arg1) {
                    // A request failure is only written to the local log; the user sees no message
                    // apart from the progress bar disappearing.
                    LocalUtils.write(arg0);

                }

                @Override
                public void onCancelled(Callback.CancelledException arg0) {

                }

                @Override
                public void onFinished() {
                    // xUtils calls onFinished after success, error or cancel, so the progress bar
                    // shown for the delete is hidden in every case.
                    sugardata_progressBar.setVisibility(View.GONE);

                }

            });
        } else {
        ToastUtil.showToast(getContext(),"暂无网络",Toast.LENGTH_LONG);
        }
    }

    class ViewHolderList {
        @ViewInject(R.id.item_sugar_time)
        TextView tv_sugar_time;

        @ViewInject(R.id.item_sugar_no)
        TextView tv_sugar_no;

        @ViewInject(R.id.item_sugar_value)
        TextView tv_value;

        @ViewInject(R.id.item_caozuo)
        TextView tv_caozuo;

        @ViewInject(R.id.linear1)
        LinearLayout linear1;

        @ViewInject(R.id.item_timetype)
        TextView tv_timetype;

        @ViewInject(R.id.item_range_value)
        TextView tv_range;

        @ViewInject(R.id.item_test_person)
        TextView tv_person;


        public ViewHolderList(View view) {
            x.view().inject(this, view);
        }
    }
}
