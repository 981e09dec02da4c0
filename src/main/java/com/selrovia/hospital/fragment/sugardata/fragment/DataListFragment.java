/*
 * Shows one patient's blood sugar readings, fetched for the uhid in the fragment arguments, either
 * as a grid with a block of rows per day and one column per subtype, or as a flat list with edit
 * and delete actions. A refresh runs getSugarData, whose callback stores the raw list and starts
 * treatmentPlanApi_details. That request's onFinished passes the list to parseJson, which counts
 * and groups it through shuaiXuan, and then setAdapterOrNotify builds a new adapter for the
 * current mode. The grid adapter fills a position-to-cell map (mapSize) that both the span lookup
 * and binding read. onBackData switches mode or starts a delete, and edited treatment plans are
 * merged into one string and sent to the server.
 */
package com.selrovia.hospital.fragment.sugardata.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PulltoRefreshRecyclerView;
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
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.NativeMethodUtils;
import com.selrovia.hospital.util.SharedPreferencesUtils;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.ToastUtil;
import com.selrovia.hospital.util.UIUtils;
import com.selrovia.hospital.util.WifiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Serves the host as an OnBackInterface, which switches the view mode or deletes the selected
 * reading, and as a CallBackListener, whose callback reloads the data.
 */
public class DataListFragment extends Fragment implements OnBackInterface, CallBackListener {
    private static final String TAG = "DataListFragment";
    private ProgressBar sugardata_progressBar;
    private PullToRefreshListView control_listview;
    private ListView data_listview;
    private PulltoRefreshRecyclerView control_gridview;
    private RecyclerView data_gridview;
    private RecyclerView datalist_head;
    private View datalist_head6;
    private String uid;
    private String uhid;
    private int pageNum;
    private boolean addMore;
    private DataListAdapter adapter;
    private TextView textViewFoot;
    private TextView textfoot;
    private ListAdapter listAdapter;
    /**
     * False selects the list view and true the grid; it starts false, so the first load shows the
     * list.
     */
    private boolean flagState = false;
    private View view;
    /**
     * Raw readings from the last successful fetch, held here until the treatment plan request
     * finishes and parseJson can read them.
     */
    private List<BloodSugarDataListNewBean> dataSugarList;
    /**
     * All per-day plans in one string, segments joined by "||", each segment "date##text". It is
     * replaced only when the details request returns code 1 with at least one entry, and it is
     * updated locally after each edit.
     */
    private String treatmentplan = "";
    /**
     * One representative bean per distinct day, the first reading met for that day. Its map holds
     * that day's readings keyed by subtype, so each entry drives one block of the grid.
     */
    private List<BloodSugarDataListNewBean> dataSugar2 = new ArrayList<>();
    private List<BloodSugarDataListNewBean> dataSugarAll = new ArrayList<>();//血糖成员变量，集合展示用
    /**
     * Keyed by grid adapter position as a string; sizeSum fills one ItemParam for every position
     * from 0 to SIZE - 1.
     */
    private Map<String, ItemParam> mapSize = new HashMap<>();
    /**
     * Number of grid columns: one per subtype plus column 0 for the date.
     */
    private int subTypeSize;
    /**
     * Item count of the grid adapter, set by sizeSum; 0 when there is no day to show.
     */
    private int SIZE = 0;
    /**
     * Count of readings for which NativeMethodUtils.addSugar returns true, kept as text for the
     * footer and the grid total cells.
     */
    private String sumNum = "";
    private ProgressDialog dialog = null;

    /**
     * Chooses what a successful delete does: 1 (delete requested by the host) reports "saveData"
     * to the host, and 0 (delete confirmed from a list row) reloads the data here.
     */
    private int deleteType;
    /**
     * Reading whose edit button was last tapped; a later "delete" message from the host deletes
     * this bean.
     */
    private BloodSugarDataListNewBean beanSelect;
    /**
     * First visible list position, recorded when scrolling stops and restored after each list
     * adapter rebuild.
     */
    private int mPosition;

    /**
     * Host callback: it receives "addSugar" when a row's edit is tapped and "saveData" after a
     * host-requested delete succeeds.
     */
    private OnBackInterface onBackInterfaceDlf;

    public void setOnBackInterfaceDlf(OnBackInterface onBackInterfaceDlf) {
        this.onBackInterfaceDlf = onBackInterfaceDlf;
    }

    /**
     * Returns the live list object, which each parse clears and refills in place rather than
     * replacing.
     */
    public List<BloodSugarDataListNewBean> getDataSugar() {
        return dataSugar2;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and its widgets set up only once; later calls reuse the cached view
        // and its current data.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_sugar_datalist, container, false);
            initData();
            initView(view);
        }
        //防止多次调用onCreateView引起view重复添加
        ViewGroup parent = (ViewGroup) view.getParent();
        // A View can have only one parent, so adding the cached view to a new container while it
        // is still attached would throw.
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    /**
     * getArguments must return a Bundle here. uhid goes into every request, while uid is only
     * logged.
     */
    private void initData() {
        Bundle arguments = getArguments();
        uid = arguments.getString("uid", "");
        uhid = arguments.getString("uhid", "");
        Log.d(TAG, "----->initData: " + uid);
    }

    private void initView(View view) {
        // Column 0 holds the date, so the column count is the subtype count plus one; for example,
        // four subtypes give five columns.
        subTypeSize = BaseApplication.subTypeList.size() + 1;

        datalist_head = (RecyclerView) view.findViewById(R.id.datalist_head);
        // The header uses the same column count as the grid body so that the subtype titles line
        // up with their columns.
        datalist_head.setLayoutManager(new GridLayoutManager(getContext(), subTypeSize));
        datalist_head.setAdapter(new DataListAdapter2());

        datalist_head6 = view.findViewById(R.id.datalist_head6);

        textViewFoot = (TextView) view.findViewById(R.id.textviewfoot);
        sugardata_progressBar = (ProgressBar) view.findViewById(R.id.sugardata_progressBar);
        //列表视图
        control_listview = (PullToRefreshListView) view.findViewById(R.id.sugardatalist_listview);
        control_listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        data_listview = control_listview.getRefreshableView();
        //添加底部布局
        View view1 = View.inflate(getActivity(), R.layout.datelistfragment_footitem, null);
        textfoot = (TextView) view1.findViewById(R.id.textfoot);
        data_listview.addFooterView(view1);
        control_listview.getLoadingLayoutProxy(true, false).setRefreshingLabel(UIUtils.getString(R.string.pull_loading));
        control_listview.getLoadingLayoutProxy(true, false).setReleaseLabel(UIUtils.getString(R.string.pull_putdown));
        // A pull at the header resets to page 0, any other pull advances the page; both branches
        // end in a full reload through getSugarData.
        control_listview.setOnRefreshListener(base -> {
            if (control_listview.isHeaderShown()) {
                pageNum = 0;
                addMore = false;
            } else {
                pageNum++;
                addMore = true;
            }
            getSugarData();
        });

        //宫格视图
        control_gridview = (PulltoRefreshRecyclerView) view.findViewById(R.id.grid);
        control_gridview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        data_gridview = control_gridview.getRefreshableView();

        GridLayoutManager manager = new GridLayoutManager(getContext(), subTypeSize);

        // Span lookup for each grid position. Note rows carry span subTypeSize and fill a whole
        // row; positions with no entry in mapSize default to one column.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (mapSize == null) {
                    return 1;
                }
                ItemParam param = mapSize.get("" + position);
                if (param != null) {
                    return param.span;
                } else {
                    return 1;
                }
            }
        });
        data_gridview.setLayoutManager(manager);
        control_gridview.getLoadingLayoutProxy(true, false).setRefreshingLabel(UIUtils.getString(R.string.pull_loading));
        control_gridview.getLoadingLayoutProxy(true, false).setReleaseLabel(UIUtils.getString(R.string.pull_putdown));
        // Same refresh handling as the list view, so both modes reload the same data.
        control_gridview.setOnRefreshListener(base -> {
            if (control_gridview.isHeaderShown()) {
                pageNum = 0;
                addMore = false;
            } else {
                pageNum++;
                addMore = true;
            }
            getSugarData();
        });
    }

    /**
     * Reloads the readings each time the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        getSugarData();
        Log.d(TAG, "------>onResume: ");
    }

    /**
     * A new adapter is created on every call. For the grid this reruns sizeSum, so the layout
     * always matches the current dataSugar2. The matching header and pull view are shown, the
     * others hidden, and the pull indicator is stopped.
     */
    private void setAdapterOrNotify(boolean showGrid) {
        if (showGrid) {
            adapter = new DataListAdapter();
            data_gridview.setAdapter(adapter);
            datalist_head.setVisibility(View.VISIBLE);
            datalist_head6.setVisibility(View.GONE);
            control_gridview.setVisibility(View.VISIBLE);
            control_listview.setVisibility(View.GONE);
            control_gridview.onRefreshComplete();
        } else {
            // The footer stays blank with no readings. Otherwise it shows sumNum, which comes from
            // the addSugar test, while the rows come from the description != -1 filter, so the two
            // figures can differ.
            if (dataSugarAll == null || dataSugarAll.size() <= 0) {
                if (textfoot != null) {
                    textfoot.setText("");
                }
            } else {
                textfoot.setText("  血糖共计：" + sumNum + "  条");
            }
            listAdapter = new ListAdapter();
            data_listview.setAdapter(listAdapter);
            datalist_head6.setVisibility(View.VISIBLE);
            datalist_head.setVisibility(View.GONE);
            control_listview.setVisibility(View.VISIBLE);
            control_gridview.setVisibility(View.GONE);
            control_listview.onRefreshComplete();

            /**
             * 滚动停止时记录第一个可见位置，刷新后恢复
             */
            data_listview.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    switch (scrollState) {
                        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                            // Recorded only when scrolling stops; the listener is installed again
                            // on every rebuild.
                            mPosition = data_listview.getFirstVisiblePosition();
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }

            });
            // Restores the saved position after the adapter is swapped, which would otherwise send
            // the list back to the top.
            data_listview.setSelection(mPosition);
        }
    }

    public void getSugarData() {
        // view is null until onCreateView has run, and the widgets used below exist only after
        // initView, so an early call does nothing.
        if (view == null) {
            return;
        }

        sugardata_progressBar.setVisibility(View.VISIBLE);
        // The stored "ischeck" preference, default "0", is sent as the inhospital parameter.
        String inhospital = SharedPreferencesUtils.getString(getActivity(), "ischeck", "0");
        // This URL is only logged; NativeMethodUtils makes the request from the same uhid and
        // inhospital values.
        String url = ReqUrl.bloodSugarApi_searchBloodSugarByPatientInHospital + "?uhid=" + uhid
                + "&inhospital=" + inhospital;
        Log.d(TAG, "----getSugarData: url---" + url);
        NativeMethodUtils.getBloodSugarApi_searchBloodSugarByPatientInHospital(getActivity(), uhid, inhospital, new CallBackListener() {
            @Override
            public Object onCallBackListener(Object data) {
                // A List result is kept and rendering waits for the treatment plan request. A
                // String equal to "error" only stops both pull indicators and leaves the current
                // adapters in place.
                if (data instanceof List) {
                    dataSugarList = (List<BloodSugarDataListNewBean>) data;
                    treatmentPlanApi_details();
                } else {
                    String result = (String) data;
                    if (result.equals("error")) {
                        control_listview.onRefreshComplete();
                        control_gridview.onRefreshComplete();
                    }
                }
                // Hidden on both paths, while the treatment plan request started above may still
                // be running.
                dismissProgressBar();
                return null;
            }
        });
    }

    /**
     * Fetches the plan string for this uhid. The response nests a JSON string under "result",
     * which holds "status" (code and msg) and "data" (an array); only the first element's
     * treatmentplan is kept.
     */
    protected void treatmentPlanApi_details() {
        String url = ReqUrl.treatmentPlanApi_details + "?pihid=" + uhid;
        LogUtil.i("url:" + url);
        ConnectionUtils connectionUtils = new ConnectionUtils();
        connectionUtils.sendGetRequest(url, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                LogUtil.i("result:" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String str = jsonObject.getString("result");
                    JSONObject statusJs = new JSONObject(str);
                    JSONObject json = new JSONObject(statusJs.getString("status"));
                    int code = json.getInt("code");
                    String msg = json.getString("msg");
                    String data = statusJs.getString("data");
                    if (code == 1) {
                        JSONArray jsonArray = new JSONArray(data);
                        // With an empty array the previous treatmentplan stays in place, so a plan
                        // loaded earlier is still shown.
                        if (jsonArray.length() > 0) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                            treatmentplan = jsonObject1.getString("treatmentplan");
                        }
                    } else {
                        // Any code other than 1 shows the server's msg, and the old plan is kept.
                        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
            }

            @Override
            public void onCancelled(CancelledException arg0) {
            }

            // xUtils calls onFinished after success, error or cancellation, so the readings are
            // shown even when the plan request fails, using whatever treatmentplan was already
            // held.
            @Override
            public void onFinished() {
                // Reads the field filled by getSugarData's callback, so this must run after that
                // callback has stored the list.
                parseJson(dataSugarList);
            }
        });
    }

    protected void treatmentPlanApi_editTreatmentPlan(String treatmentplan) {
        sugardata_progressBar.setVisibility(View.VISIBLE);
        // Sends the whole merged plan string, URI-encoded, as one query parameter. The server
        // receives every day's plan, not only the edited one.
        String url = ReqUrl.treatmentPlanApi_editTreatmentPlan + "?pihid=" + uhid + "&treatmentplan=" + Uri.encode(treatmentplan);
        Log.i("", url);
        ConnectionUtils connectionUtils = new ConnectionUtils();
        connectionUtils.sendGetRequest(url, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                LogUtil.i("result:" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String str = jsonObject.getString("result");
                    JSONObject statusJs = new JSONObject(str);
                    JSONObject resultobj = new JSONObject(statusJs.getString("status"));
                    int code = resultobj.getInt("code");
                    String msg = resultobj.getString("msg");
                    String data = statusJs.getString("data");
                    if (code == 1) {
                        Toast.makeText(getContext(), "方案调整成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                Toast.makeText(getContext(), "方案调整失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException arg0) {
            }

            @Override
            public void onFinished() {
                sugardata_progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * @Description 解析数据
     */
    private void parseJson(List<BloodSugarDataListNewBean> dataSugarList) {
        // Starts from an empty day list and an empty total so that no reading from a previous load
        // stays in the figures.
        if (dataSugar2 != null) {
            dataSugar2.clear();
        }
        sumNum = "";
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("MMM dd,yyyy hh:mm:ss a");
        gsonBuilder.create();
        // Counts the readings that NativeMethodUtils.addSugar accepts; for example, 10 readings
        // with 8 accepted give sumNum "8". A null list leaves sumNum empty.
        if (!(dataSugarList == null)) {
            int i = 0;
            for (BloodSugarDataListNewBean data : dataSugarList) {
                if (NativeMethodUtils.addSugar(data.description)) {
                    i++;
                }
            }
            sumNum = i + "";
        }

        // Grouping has to finish before the adapter is rebuilt, because sizeSum and ListAdapter
        // read dataSugar2 and dataSugarAll.
        shuaiXuan(dataSugarList);
        Log.d(TAG, "------parseJson:dataSugar " + dataSugar2.toString());
        setAdapterOrNotify(flagState);
    }

    /**
     * 解析并筛选数据
     */
    private void shuaiXuan(List<BloodSugarDataListNewBean> dataSugarList) {
        // Both result lists are cleared first, and the day map is local, so each call rebuilds the
        // grouping from the given list alone.
        dataSugar2.clear();
        dataSugarAll.clear();
        Map<String, List<BloodSugarDataListNewBean>> data = new HashMap<>();
        if (dataSugarList != null && dataSugarList.size() > 0) {
            for (BloodSugarDataListNewBean bean : dataSugarList) {
                // Readings with description -1 are dropped from both views.
                if (bean.description == -1) {
                    continue;
                } else {
                    dataSugarAll.add(bean);
                }
            }
            // Groups readings by formatted day, in input order. For readings A(day1), B(day2),
            // C(day1), dataSugar2 becomes [A, B] and the map becomes {day1: [A, C], day2: [B]};
            // the representative is also counted in its own day's list.
            for (BloodSugarDataListNewBean listNewBean : dataSugarAll) {
                String str = DateTimeUtils.formatToDate(listNewBean.testtime);
                if (!data.containsKey(str)) {
                    dataSugar2.add(listNewBean);
                    List<BloodSugarDataListNewBean> list = new ArrayList<>();
                    list.add(listNewBean);
                    data.put(str, list);
                } else {
                    List<BloodSugarDataListNewBean> list2 = data.get(str);
                    list2.add(listNewBean);
                }
            }

            String[] tempTreatmentPlan = null;
            // With no plan text tempTreatmentPlan stays null, and no day receives a plan.
            if (!StringUtils.getString(treatmentplan).equals("")) {
                tempTreatmentPlan = treatmentplan.split("\\|\\|");
            }

            for (BloodSugarDataListNewBean item : dataSugar2) {
                String str = DateTimeUtils.formatToDate(item.testtime);
                List<BloodSugarDataListNewBean> list2 = data.get(str);

                // Each "||" segment is "date##text". The segment whose date part equals this day's
                // key is stored whole on the representative, and if several match, the last one
                // wins. For example, "d1##x||d2##y" gives day d2 the plan "d2##y".
                if (tempTreatmentPlan != null && tempTreatmentPlan.length > 0) {
                    for (String s : tempTreatmentPlan) {
                        String[] r = s.split("##");
                        if (r.length > 0 && r[0].equals(str)) {
                            item.treatmentplan = s;
                        }
                    }
                }

                // Puts each of the day's readings into the representative's map under its subtype;
                // this map decides the rows and cells of the grid.
                for (BloodSugarDataListNewBean bds : list2) {
                    if (!item.map.containsKey(bds.subtype)) {
                        List<BloodSugarDataListNewBean> list3 = new ArrayList<>();
                        list3.add(bds);
                        item.map.put(bds.subtype, list3);
                    } else {
                        List<BloodSugarDataListNewBean> list3 = item.map.get(bds.subtype);
                        list3.add(bds);
                    }
                }
                // Only lists whose subtype appears in subTypeList are sorted; any other subtype
                // keeps input order, and the grid never shows it.
                if (BaseApplication.subTypeList != null && BaseApplication.subTypeList.size() > 0) {
                    for (SubTypeBean b : BaseApplication.subTypeList) {
                        if (item.map.containsKey(b.subtype + "")) {
                            List<BloodSugarDataListNewBean> list = item.map.get(b.subtype + "");
                            if (list != null) {
                                Collections.sort(list, sortXueTang);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Orders readings newest first. If arg0 is at 10:00 and arg1 at 08:00, the difference is
     * positive and -1 is returned, so arg0 comes first. A null testtime throws inside the try and
     * counts as equal.
     */
    Comparator sortXueTang = new Comparator() {
        @Override
        public int compare(Object arg0, Object arg1) {
            long time2 = 0;

            long time1 = 0;
            try {
                time2 = ((BloodSugarDataListNewBean) arg0).testtime.getTime();
                time1 = ((BloodSugarDataListNewBean) arg1).testtime.getTime();
            } catch (Exception e) {
                return 0;
            }
            // Only the sign of the long difference is used, so no cast to int can truncate a large
            // gap.
            long result = 0 + (time2 - time1);
            if (result == 0) {
                return 0;
            } else if (result >= 0) {
                return -1;
            } else {
                return 1;
            }
        }
    };

    private void dismissProgressBar() {
        sugardata_progressBar.setVisibility(View.GONE);
    }

    //点击切换视图，或者数据改变
    @Override
    public Object onBackData(Object obj) {
        //点击删除
        if (obj instanceof String) {
            // "delete" with a selected bean starts a delete of type 1 and returns without
            // switching mode. Any other object, or "delete" with nothing selected, falls through
            // and switches mode.
            String s = (String) obj;
            if (s.equals("delete")) {
                if (beanSelect != null) {
                    deleteType = 1;
                    delBloodSugar(beanSelect);
                    return null;
                }
            }
        }

        // Switches mode and rebuilds from data already held, with no new request; both branches
        // pass the new flag to the same method.
        flagState = !flagState;
        if (flagState) {
            /*--------表格视图----------*/
            setAdapterOrNotify(flagState);
        } else {
            /*-------列表视图-----------*/
            setAdapterOrNotify(flagState);
        }
        return null;
    }

    //回调时刷新数据
    @Override
    public Object onCallBackListener(Object obj) {
        // Any callback from the host reloads the readings, whatever object it passes.
        getSugarData();
        return null;
    }

    /**
     * 列表
     */
    class ViewHolderList {
        @ViewInject(R.id.item_caozuo)
        TextView tv_caozuo;
        @ViewInject(R.id.item_test_person)
        TextView tv_person;
        @ViewInject(R.id.item_range_value)
        TextView tv_range;
        @ViewInject(R.id.item_sugar_no)
        TextView tv_sugar_no;
        @ViewInject(R.id.item_sugar_time)
        TextView tv_sugar_time;
        @ViewInject(R.id.item_timetype)
        TextView tv_timetype;
        @ViewInject(R.id.item_sugar_value)
        TextView tv_value;
        @ViewInject(R.id.item_xiugai)
        TextView item_xiugai;

        public ViewHolderList(View view) {
            x.view().inject(this, view);
        }
    }

    /**
     * 根据警报类型显示不同颜色的血糖值和测试时间。
     */
    private void setText(TextView textView, BloodSugarDataListNewBean listNewBean) {
        // A null bean leaves an empty cell.
        if (listNewBean == null) {
            textView.setText("");
            return;
        }
        String fontColor = "#000000";
        // Alert type "1" shows the value in red and "2" in teal; any other value, including none,
        // shows it in black.
        if (StringUtils.getString(listNewBean.alerttype).equals("1")) {
            //警报高
            fontColor = "#dd0707";
        } else if (StringUtils.getString(listNewBean.alerttype).equals("2")) {
            //警报低
            fontColor = "#00A59B";
        } else {
            //不警报
            fontColor = "#000000";
        }
        // The value without unit goes on the first line and the test time in grey on the second,
        // rendered through Html.fromHtml.
        textView.setText(Html.fromHtml("<font color='" + fontColor + "'>" + NativeMethodUtils.getBloodSugarStringValue(listNewBean, NativeMethodUtils.NoUnit) + "</font>"
                + "<br><font color='#cccccc'>" + MyTime.getSFTime(listNewBean.testtime.getTime()) + "</font>"));
    }

    /**
     * Describes one grid position. Ordinary cells have span 1 and a column lie, where column 0
     * shows testTime and the others show bsd. Note rows have span subTypeSize and bsd set to the
     * day's representative. The two total cells have listP -1.
     */
    class ItemParam {
        /**
         * 占的列数
         */
        public int span = 1;
        /**
         * 所占行号
         */
        public int hang;
        /**
         * 占的位置角标
         */
        public int position;
        /**
         * 占的列号
         */
        public int lie;
        /**
         * 所占列表的位置
         */
        public int listP;
        /***
         * 日期列显示的时间
         */
        public String testTime;
        /**
         * 对应的血糖数据
         */
        public BloodSugarDataListNewBean bsd;
    }

    /**
     * 弹窗显示血糖记录列表
     */
    private void showXueTangList(String time, List<BloodSugarDataListNewBean> list) {
        // Builds a dialog titled with the given time that lists the readings through
        // XtjlListAdapter.
        AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
        View view = View.inflate(getContext(), R.layout.view_list_xuetang, null);
        ListView xuetangjilu_list = (ListView) view.findViewById(R.id.xuetangjilu_list);
        //标题
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(StringUtils.getString(time));
        xuetangjilu_list.setAdapter(new XtjlListAdapter(list));
        dialog.setView(view);
        dialog.show();
    }

    /**
     * 血糖记录的适配器
     */
    private class XtjlListAdapter extends BaseAdapter {
        List<BloodSugarDataListNewBean> list;

        /**
         * Keeps the given list as is; getCount and getView read it directly.
         */
        XtjlListAdapter(List<BloodSugarDataListNewBean> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on each call without using convertView, then fills date and hour,
            // value with unit, and the tester's name, which stays empty when no doctor is
            // attached.
            View view = View.inflate(getContext(), R.layout.item_list_xuetangjilu, null);
            TextView riqi = (TextView) view.findViewById(R.id.riqi);
            TextView xuetang = (TextView) view.findViewById(R.id.xuetang);
            TextView jcr = (TextView) view.findViewById(R.id.jcr);
            BloodSugarDataListNewBean bloodSugarDataListNewBean = list.get(position);
            riqi.setText(MyTime.getDateTimeHour(bloodSugarDataListNewBean.testtime));
            xuetang.setText(NativeMethodUtils.getBloodSugarStringValue(bloodSugarDataListNewBean, NativeMethodUtils.HaveUnit));
            if (bloodSugarDataListNewBean.addBloodSugarDoctor != null) {
                jcr.setText(StringUtils.getString(bloodSugarDataListNewBean.addBloodSugarDoctor.doctname));
            } else {
                jcr.setText("");
            }

            // Uses the same alert scheme as setText (1 high, 2 low, else normal), here through
            // color resources on the value text only.
            int textColor = UIUtils.getColor(R.color.black);
            if (StringUtils.getString(bloodSugarDataListNewBean.alerttype).equals("1")) {
                //警报高
                textColor = UIUtils.getColor(R.color.hongse);
            } else if (StringUtils.getString(bloodSugarDataListNewBean.alerttype).equals("2")) {
                //警报低
                textColor = UIUtils.getColor(R.color.liangtianlan);
            } else {
                //不警报
                textColor = UIUtils.getColor(R.color.black);
            }
            xuetang.setTextColor(textColor);
            return view;
        }
    }

    /**
     * Header row: one cell per grid column, with the test time label in column 0 and the title of
     * subTypeList entry n - 1 in column n.
     */
    class DataListAdapter2 extends RecyclerView.Adapter<ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = View.inflate(getContext(), R.layout.adapter_datalistfragment_item, null);
            return new ViewHolder(inflate);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (position != 0) {
                SubTypeBean b = BaseApplication.subTypeList.get(position - 1);
                String subName = StringUtils.getString(b.title);
                holder.item.setText(subName);
            } else {
                holder.item.setText("测试时间");
            }
            holder.item.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.t23));

        }

        @Override
        public int getItemCount() {
            // Matches the column count, so the header is always a single row.
            return subTypeSize;
        }
    }

    class DataListAdapter extends RecyclerView.Adapter<ViewHolder> {
        /**
         * Computes the layout while the adapter is built, so mapSize and SIZE are ready before
         * getItemCount or the span lookup are first called.
         */
        public DataListAdapter() {
            sizeSum();
        }

        /**
         * Lays out each day as hangSum rows of subTypeSize cells, then one full-width note cell,
         * and puts two total cells after the last day. With subTypeSize 3, day 1 (two readings in
         * one subtype) takes cells 0 to 5 with its note at 6, and day 2 takes 7 to 9 with its note
         * at 10. Totals sit at 11 and 12, so SIZE is 13.
         */
        private void sizeSum() {
            mapSize.clear();
            SIZE = 0;
            // With no day to show, SIZE stays 0 and the grid is empty, total cells included.
            if (dataSugar2 == null || dataSugar2.size() == 0) {
                SIZE = 0;
                System.out.println(SIZE + "||" + mapSize.keySet().size());
                return;
            }
            int start = 0;
            int i = 0;
            for (BloodSugarDataListNewBean bean : dataSugar2) {
                // A day needs as many rows as its largest subtype list, and at least one row even
                // when none of its subtypes is listed.
                int hangSum = 1;
                if (BaseApplication.subTypeList != null && BaseApplication.subTypeList.size() > 0) {
                    for (SubTypeBean subTypeBean : BaseApplication.subTypeList) {
                        if (bean.map.containsKey(subTypeBean.subtype + "")) {
                            List<BloodSugarDataListNewBean> list = bean.map.get(subTypeBean.subtype + "");
                            if (list.size() > hangSum) {
                                hangSum = list.size();
                            }
                        }
                    }
                }
                // end is exclusive and is where this day's note cell goes.
                int end = start + hangSum * subTypeSize;

                for (int g = start; g < end; g++) {
                    // Converts the position into a row and a column within the block. For example,
                    // with start 0 and subTypeSize 3, g = 4 gives hang 1 and lie 1, the second
                    // reading of the first subtype.
                    int y = g - start;
                    int hang = y / subTypeSize;
                    int lie = y % (subTypeSize);
                    ItemParam ip = new ItemParam();
                    // Column lie maps to subTypeList entry lie - 1. Where that subtype has fewer
                    // readings than the row index, bsd stays null and the cell is blank.
                    if (lie != 0) {
                        SubTypeBean subTypeBean = BaseApplication.subTypeList.get(lie - 1);
                        if (bean.map.containsKey(subTypeBean.subtype + "")) {
                            List<BloodSugarDataListNewBean> list = bean.map.get(subTypeBean.subtype + "");
                            if (list != null && hang < list.size()) {
                                ip.bsd = list.get(hang);
                            }
                        }
                    } else {
                        String strTime = DateTimeUtils.formatToDate(bean.testtime);
                        if (strTime.length() > 0) {
                            // Breaks the date just after its first hyphen so that it fits on two
                            // lines. Without a hyphen, n is 0 and a newline is put before the
                            // whole text. Every row of the day's block gets this text in column 0.
                            int n = strTime.indexOf("-") + 1;
                            String time1 = strTime.substring(0, n) + "\n";
                            String time2 = strTime.substring(n, strTime.length());
                            ip.testTime = time1 + time2;
                        } else {
                            ip.testTime = strTime;
                        }
                    }

                    ip.listP = i;
                    ip.hang = hang;
                    ip.lie = lie;
                    ip.position = g;
                    ip.span = 1;
                    mapSize.put("" + g, ip);
                }

                // Only the last day adds the two total cells and sets SIZE, so SIZE stays 0 until
                // the loop reaches the end.
                if (i == dataSugar2.size() - 1) {
                    ItemParam ipNote = new ItemParam();
                    ipNote.listP = i;
                    ipNote.hang = 0;
                    ipNote.position = end;
                    ipNote.span = subTypeSize;
                    ipNote.bsd = bean;
                    mapSize.put("" + ipNote.position, ipNote);

                    ItemParam ip1 = new ItemParam();
                    ip1.listP = -1;
                    ip1.hang = 0;
                    ip1.position = end + 1;
                    ip1.span = 1;
                    mapSize.put("" + ip1.position, ip1);

                    ItemParam ip2 = new ItemParam();
                    ip2.listP = -1;
                    ip2.hang = 0;
                    ip2.position = end + 2;
                    ip2.span = 1;
                    mapSize.put("" + ip2.position, ip2);
                    SIZE = ip2.position + 1;
                } else {
                    ItemParam ipNote = new ItemParam();
                    ipNote.listP = i;
                    ipNote.hang = 0;
                    ipNote.position = end;
                    ipNote.span = subTypeSize;
                    ipNote.bsd = bean;
                    mapSize.put("" + ipNote.position, ipNote);

                    // The next day's block starts right after this day's note cell.
                    start = end + 1;
                }
                i++;
            }
            System.out.println(SIZE + "||" + mapSize.keySet().size());
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = View.inflate(getContext(), R.layout.adapter_datalistfragment_item, null);
            return new ViewHolder(inflate);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Holders are recycled, so visibility and the click handler are reset first; otherwise
            // a cell last used as a note row would keep that layout.
            holder.beizhu_item.setVisibility(View.GONE);
            holder.xlanniu.setVisibility(View.GONE);
            holder.item.setVisibility(View.VISIBLE);
            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // All positions from 0 to SIZE - 1 are in mapSize, so this guards only positions
            // beyond the computed layout.
            if (position >= mapSize.size()) {
                return;
            }
            ItemParam itemParam = mapSize.get(position + "");

            if (itemParam == null) {
                return;
            }

            //最后两格显示血糖总数
            if (SIZE - 2 == position) {
                // The total is split over the two one-column cells that follow the last day's note
                // row.
                holder.item.setText("血糖共");
            } else if (SIZE - 1 == position) {
                holder.item.setText("计：" + sumNum + " 条");
            } else if (itemParam.span == subTypeSize) {
                BloodSugarDataListNewBean bsd = itemParam.bsd;
                holder.beizhu_item.setVisibility(View.VISIBLE);
                holder.item.setVisibility(View.GONE);
                if (bsd == null) {
                    holder.item_nr.setText("");
                } else {
                    // A stored segment "date##text" is shown as "date：text".
                    holder.item_nr.setText(StringUtils.getString(bsd.treatmentplan).replace("##", "："));
                    holder.item_nr.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog receives [date, text]; with no plan it receives the day's
                            // date and an empty text.
                            String[] str = {MyTime.getDate(bsd.testtime), ""};
                            if (!StringUtils.getString(bsd.treatmentplan).equals("")) {
                                str = StringUtils.getString(bsd.treatmentplan).split("##");
                            }
                            NativeMethodUtils.showYiLiaoFangAn(getContext(), str, false, new OnBackInterface() {
                                @Override
                                public Object onBackData(Object data) {
                                    // Merges the edited "date##text" into the full plan. With
                                    // "d1##a||d2##b", an edit "d2##c" gives "d1##a||d2##c", and
                                    // "d3##e" gives "d1##a||d2##b||d3##e". An empty plan splits to
                                    // [""], so sbf stays empty and only the new segment is kept.
                                    StringBuffer sbf = new StringBuffer();
                                    String fangAnAll = (String) data;
                                    String[] newstr = fangAnAll.split("##");
                                    String[] tempTreatmentPlan = StringUtils.getString(treatmentplan).split("\\|\\|");

                                    if (tempTreatmentPlan.length > 0) {
                                        for (int i = 0; i < tempTreatmentPlan.length; i++) {

                                            String[] r = tempTreatmentPlan[i].split("##");

                                            // Blanking newstr[0] after a match marks the edit as
                                            // placed, so it is not added again at the end and no
                                            // later segment can match it.
                                            if (r.length > 1 && newstr.length > 1 && r[0].equals(newstr[0])) {
                                                r[1] = newstr[1];
                                                newstr[0] = "";
                                                tempTreatmentPlan[i] = r[0] + "##" + r[1];
                                            }

                                            if (i == tempTreatmentPlan.length - 1) {
                                                sbf.append(tempTreatmentPlan[i]);
                                            } else {
                                                sbf.append(tempTreatmentPlan[i] + "||");
                                            }
                                        }
                                    }

                                    // Added only when no segment had this date and the edit has
                                    // both parts; the "||" separator is left out when it would be
                                    // the first segment.
                                    if (newstr.length > 1 && !newstr[0].equals("")) {
                                        if (sbf.toString().equals("")) {
                                            sbf.append(fangAnAll);
                                        } else {
                                            sbf.append("||" + fangAnAll);
                                        }
                                    }
                                    // This cell's bean and the fragment-wide treatmentplan are
                                    // updated locally, so later edits build on this one.
                                    bsd.treatmentplan = fangAnAll;
                                    treatmentplan = sbf.toString();

                                    // Sends the whole merged string, then rebinds the grid. The
                                    // note cell holds the same bean object that was just updated,
                                    // so it shows the new text without a new layout.
                                    treatmentPlanApi_editTreatmentPlan(sbf.toString());
                                    notifyDataSetChanged();
                                    return null;
                                }
                            });
                        }
                    });
                }
            } else {
                // Column 0 shows the day text built in sizeSum; other columns show the reading or
                // stay blank.
                if (itemParam.lie == 0) {
                    String testTime = StringUtils.getString(itemParam.testTime);
                    holder.item.setText(testTime);
                } else {

                    if (itemParam.bsd != null) {
                        setText(holder.item, itemParam.bsd);
                    } else {
                        holder.item.setText("");
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            // Set by sizeSum when the adapter is built; after a data change a new adapter is
            // needed.
            return SIZE;
        }
    }

    /**
     * Passes dataSugarAll to ListViewBaseAdapter, so the rows are every reading except those with
     * description -1.
     */
    class ListAdapter extends ListViewBaseAdapter {
        public ListAdapter() {
            super(dataSugarAll);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Builds a new row on every call instead of reusing convertView.
            View inflate = View.inflate(getContext(), R.layout.item_fragment_sugardatalist6, null);
            ViewHolderList holder = new ViewHolderList(inflate);
            inflate.setTag(holder);
            BloodSugarDataListNewBean bds = dataSugarAll.get(position);
            int subtype = 0;
            try {
                subtype = Integer.parseInt(bds.subtype);
            } catch (Exception e) {
                //非数字类型时保持为0
            }

            List<SubTypeBean> list = BaseApplication.subTypeList;
            // Finds the subtype's title and target range. Where isbefore is "0", the yjch bounds
            // are shown, and otherwise the yjcq bounds. If no subtype matches, these two fields
            // keep the layout's default text.
            for (int i = 0; i < list.size(); i++) {
                SubTypeBean b = list.get(i);
                if (b.getSubtype() == subtype) {
                    //类型
                    String t = b.getTitle();
                    holder.tv_timetype.setText(t);

                    //范围
                    if (bds.patientNumber != null) {
                        if (b.isbefore.equals("0")) {
                            //餐后
                            String min = StringUtils.getString(bds.patientNumber.yjchsmall);
                            String max = StringUtils.getString(bds.patientNumber.yjchbig);
                            holder.tv_range.setText(min + "-" + max);
                        } else {
                            //餐前
                            String min = bds.patientNumber.yjcqsmall + "";
                            String max = bds.patientNumber.yjcqbig + "";
                            holder.tv_range.setText(min + "-" + max);
                        }
                    } else {
                        holder.tv_range.setText("");
                    }
                }
            }

            //编号
            holder.tv_sugar_no.setText(bds.id + "");

            //时间
            holder.tv_sugar_time.setText(DateTimeUtils.formatToString(bds.testtime));

            //值
            holder.tv_value.setText(NativeMethodUtils.getBloodSugarStringValue(bds, NativeMethodUtils.NoUnit));

            //测试人
            if (bds.addBloodSugarDoctor != null) {
                holder.tv_person.setText(StringUtils.getString(bds.addBloodSugarDoctor.doctname));
            } else {
                holder.tv_person.setText("");
            }

            //修改
            holder.item_xiugai.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the bean before telling the host, because a later "delete" message
                    // from the host acts on beanSelect.
                    beanSelect = bds;
                    onBackInterfaceDlf.onBackData("addSugar");
                }
            });

            //删除
            holder.tv_caozuo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletes only after the user confirms in the dialog.
                    deleteBloodSugar(bds);
                }
            });

            return inflate;
        }
    }

    /**
     * 删除血糖
     */
    private void deleteBloodSugar(BloodSugarDataListNewBean bds) {
        // Confirmation sets deleteType 0, so a successful delete reloads the readings here and
        // does not notify the host.
        AlertDialog dialog = new AlertDialog.Builder(getContext()).setTitle("提示!")
                .setMessage("是否删除?")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteType = 0;
                        delBloodSugar(bds);
                    }
                }).create();
        dialog.show();
    }

    /**
     * 删除血糖测量值
     */
    private void delBloodSugar(BloodSugarDataListNewBean bds) {
        String id = bds.id;
        // With no network no request is made and only a toast is shown.
        if (WifiUtils.isNetConnected(getContext())) {
            sugardata_progressBar.setVisibility(View.VISIBLE);
            String url = ReqUrl.ROOT_URL + "/Imgive/api/bloodSugarApi_removeBloodSugar.action?"
                    + "blId=" + id;
            com.selrovia.hospital.util.LogUtil.i("", "url=" + url);
            new ConnectionUtils().sendGetRequest(url, new Callback.CommonCallback<String>() {
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    LocalUtils.write(ex);
                }

                @Override
                public void onCancelled(CancelledException cex) {
                }

                @Override
                public void onFinished() {
                    sugardata_progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onSuccess(String result) {
                    try {
                        com.selrovia.hospital.util.LogUtil.i("", "result=" + result);
                        LocalUtils.write("SugarTestActivity2.class", "url--" + url + "\nresult--" + result);
                        JSONObject jsonObject = new JSONObject(result);
                        JSONObject js = jsonObject.getJSONObject("result");
                        JSONObject js2 = js.getJSONObject("status");
                        int code = js2.getInt("code");
                        // Code 1 means the delete succeeded. deleteType then decides whether the
                        // host is told or the list reloads, and any other code shows a failure
                        // toast.
                        if (1 == code) {
                            if (deleteType == 1) {
                                // 删除后通知宿主
                                onBackInterfaceDlf.onBackData("saveData");
                            } else {
                                getSugarData();
                            }
                        } else {
                            ToastUtil.showToast(getContext(), "删除失败!", Toast.LENGTH_LONG);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LocalUtils.write(e);
                    }
                }
            });
        } else {
            ToastUtil.showToast(getContext(), "暂无网络", Toast.LENGTH_LONG);
        }
    }

    /**
     * Holder shared by both RecyclerView adapters; beizhu_item and item_nr form the note row, and
     * xlanniu is only ever hidden.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.item)
        TextView item;
        @ViewInject(R.id.beizhu_item)
        LinearLayout beizhu_item;
        @ViewInject(R.id.item_nr)
        TextView item_nr;
        @ViewInject(R.id.xlanniu)
        ImageView xlanniu;

        public ViewHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }

    }
}
