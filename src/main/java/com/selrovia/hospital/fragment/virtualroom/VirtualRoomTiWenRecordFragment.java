/*
 * Shows a patient's temperature readings in a pull-to-refresh list. onCreateView builds the layout
 * once, reads the uid argument and starts getSugarData. onSuccess unwraps result.data and
 * result.status from the JSON reply and passes them to dealResult, which cleans the data string
 * and hands it to parseJson. parseJson refills the shared bloodPressures list with entries that
 * have a test time, sorts them newest first and posts message 200. The handler then closes the
 * refresh header, rebuilds or notifies the adapter and hides the progress bar. The addMore flag,
 * set by a non-header pull and cleared in setAdapterOrNotify, chooses between a new adapter and
 * notifyDataSetChanged.
 */
package com.selrovia.hospital.fragment.virtualroom;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.bean.TemperatureBean;
import com.selrovia.hospital.constant.MyConstant;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.myinterface.CallBackListener;
import com.selrovia.hospital.util.ConnectionUtils;
import com.selrovia.hospital.util.DateTimeUtils;
import com.selrovia.hospital.util.JsonBasetoString;
import com.selrovia.hospital.util.LocalUtils;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.UIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 体温记录
 */
public class VirtualRoomTiWenRecordFragment extends Fragment implements CallBackListener{

    /**
     * Shared between parseJson, which clears and refills it, and the adapter, which reads it
     * directly by position for both the row count and each row's contents.
     */
    private List<TemperatureBean> bloodPressures;
    private PullToRefreshListView control_listview;
    private ListView data_listview;
    private DataListAdapter adapter;
    private ProgressBar sugardata_progressBar;
    private static final String TAG = "PressureDataListFragmen";

    /**
     * Reset to 0 on a header pull and incremented on any other pull.
     */
    private int pageNum;// 数据请求的起始页,从0开始
    /**
     * True while a non-header pull is loading; dealResult then skips its clear, and
     * setAdapterOrNotify notifies the existing adapter and then resets the flag to false.
     */
    private boolean addMore;//添加更多
    private String uid ;
    private String doctid = "";// 医生编号
    private boolean flagState=true;
    private int mPosition;// 列表首个可见位置
    private ProgressDialog dialog = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The root view is cached, so inflating, view setup and the first request happen once per
        // fragment instance; later calls reuse the same view.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_virtualroom_bloodpressure, container, false);
            initView(view);
            bloodPressures = new ArrayList<>();
            // The fragment must have been given arguments, or getArguments returns null here; a
            // missing uid key becomes an empty string.
            uid = getArguments().getString("uid","");

            getSugarData(uid, doctid);
        }
        // A reused view may still be attached to its previous container, and adding a view that
        // already has a parent throws, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }
    /**
     * Null until the first onCreateView; onCallBackListener checks this null to skip reloads
     * before the list exists.
     */
    private View view;
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "------>onResume: ");
    }

    /**
     * findViewbyId就在这里干，其实也就是说在这里初始化
     *
     * @param view
     */
    private void initView(View view) {
        sugardata_progressBar = (ProgressBar) view.findViewById(R.id.sugardata_progressBar);
        control_listview = (PullToRefreshListView) view.findViewById(R.id.sugardatalist_listview);

        // 设置模式为只允许下拉刷新
        control_listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // 设置刷新时textview上面显示的文字
        data_listview = control_listview.getRefreshableView();
        control_listview.getLoadingLayoutProxy(true, false).setRefreshingLabel(UIUtils.getString(R.string.pull_loading));
        // 松开时显示的文字
        control_listview.getLoadingLayoutProxy(true, false).setReleaseLabel(UIUtils.getString(R.string.pull_putdown));
        // 下拉或者上来的监听
        control_listview.setOnRefreshListener((PullToRefreshBase.OnRefreshListener<ListView>)  refreshView -> {
            // A header pull restarts at page 0, while any other pull increments pageNum and sets
            // addMore so the result is treated as an append.
            if (control_listview.isHeaderShown()) {
                pageNum = 0;
                getSugarData(uid,doctid);
            } else {
                pageNum++;
                addMore = true;
                getSugarData(uid, doctid);
            }
        });

        // The shared layout's column headers are relabelled for this screen as the test method and
        // temperature value columns.
        TextView tv_sugar_testtime = (TextView) view.findViewById(R.id.item_sugar_testtime);
        tv_sugar_testtime.setText("测量方式");
        TextView tv_gang = (TextView) view.findViewById(R.id.item_lingcheng);
        tv_gang.setText("体温值");

    }

    private class ViewHolder {
        @ViewInject(R.id.tv_patient)
        TextView tv_patient;// 患者信息
        @ViewInject(R.id.tv_doctor)
        TextView tv_doctor;
        @ViewInject(R.id.tv_sugar_scope)
        TextView tv_sugar_scope;// 测量方式
        @ViewInject(R.id.gang)
        TextView gang;// 体温值
        @ViewInject(R.id.tv_left)
        TextView tv_left;
        @ViewInject(R.id.tv_height)
        TextView tv_height;
        @ViewInject(R.id.tv_low)
        TextView tv_low;
        @ViewInject(R.id.tv_bz_time)
        TextView tv_bz_time;
        @ViewInject(R.id.tv_test_time)
        TextView tv_test_time; // 测试时间
        @ViewInject(R.id.tv_test_people)
        TextView tv_test_people;// 测试人
        @ViewInject(R.id.tv_bed_num)
        TextView tv_bed_num; // 病床号

        public ViewHolder(View view) {
            x.view().inject(this, view);
        }
    }
    private class DataListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return bloodPressures.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A recycled row reuses the holder kept in its tag; a new row is inflated and given a
            // fresh holder.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.item_listview_patient, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final TemperatureBean bean = bloodPressures.get(position);
            // The blood-pressure columns of the shared row layout are hidden for every row, so
            // only method, value, time and tester are shown.
            viewHolder.tv_bz_time.setVisibility(View.GONE);
            viewHolder.tv_left.setVisibility(View.GONE);
            viewHolder.tv_height.setVisibility(View.GONE);
            viewHolder.tv_low.setVisibility(View.GONE);
            if (bean != null) {
                // testType is a 1-based code held as a string and is shifted to a 0-based index,
                // e.g. "2" selects testType[1]; a non-numeric or out-of-range code throws here.
                viewHolder.tv_sugar_scope.setText(MyConstant.testType[Integer.parseInt(bean.getTestType())-1]);
                // For example, a value of 36.5 is shown as "36.5 ℃".
                viewHolder.gang.setText(bean.value+" ℃");
                viewHolder.tv_test_time.setText(DateTimeUtils.formatToString(bean.getTesttime()));
                // The tester column prefers addName and falls back to name when addName is empty.
                if(StringUtils.getString(bean.getAddName()).equals("")){
                    viewHolder.tv_test_people.setText(StringUtils.getString(bean.getName()));
                }else{
                    viewHolder.tv_test_people.setText(StringUtils.getString(bean.getAddName()));
                }

            } else {
                // A null entry gets its text fields blanked so a recycled row does not keep a
                // previous row's text.
                viewHolder.tv_sugar_scope.setText("");
                viewHolder.tv_left.setText("");
                viewHolder.tv_height.setText("");
                viewHolder.tv_low.setText("");
                viewHolder.tv_test_time.setText("");
                viewHolder.tv_bz_time.setText("");
                viewHolder.tv_test_people.setText("");
            }
            return convertView;
        }

    }

    /**
     * In append mode the existing adapter is notified, or created on first use, and the header is
     * closed. Otherwise a new adapter replaces the old one, which resets the list's scroll, so
     * setSelection restores the saved row at the end.
     */
    private void setAdapterOrNotify(boolean flagState) {
        if (addMore) {
            if (adapter == null) {
                adapter = new DataListAdapter();
                data_listview.setAdapter(adapter);
                control_listview.onRefreshComplete();
            } else {
                adapter.notifyDataSetChanged();
                control_listview.onRefreshComplete();
            }
        } else {
            if (adapter != null) {
                adapter = null;
            }
            adapter = new DataListAdapter();
            data_listview.setAdapter(adapter);
        }
        // addMore is consumed here, so the next load replaces the adapter unless a pull sets the
        // flag again.
        addMore = false;
        // The listener is attached again on every call and records the first visible row each time
        // scrolling stops.
        data_listview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 当不滚动时
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // 获取第一个可见的ItemPosition
                    mPosition = data_listview.getFirstVisiblePosition();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

        });
        // Restores scroll to the last settled position, e.g. mPosition 3 selects row 3.
        data_listview.setSelection(mPosition);
    }

    /**
     * 体温的记录
     * @param uid
     * @param doctorId
     */
    private void getSugarData(String uid, String doctorId) {
        sugardata_progressBar.setVisibility(View.VISIBLE);
        String url = ReqUrl.thermometerApi_getThermometerByTimeAndBranch;
        // Parameters come from the session values held in BaseApplication; mtype is fixed at "1".
        RequestParams params = new RequestParams("UTF-8");
        params.addBodyParameter("uid", StringUtils.getString(uid));
        params.addBodyParameter("mtype", "1");
        params.addBodyParameter("ksid", BaseApplication.deptId);//科室id
        params.addBodyParameter("ifmanage", BaseApplication.ifmanage);
        params.addBodyParameter("hospitalid", BaseApplication.hospitalid);
        Log.d(TAG, "----getPressureData: url---" + url + "?doctId=" + doctorId + "&uid=" + uid);
        ConnectionUtils.getInstance().sendPostRequest(url, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    LogUtil.i("result:---------" + result);
                    // The reply must have the shape {result:{data, status:{code, msg}}}; any
                    // missing key throws into the catch below.
                    JSONObject baseBean = new JSONObject(result).getJSONObject("result");
                    String data = baseBean.getString("data");
                    JSONObject status = baseBean.getJSONObject("status");
                    int code = status.getInt("code");
                    String msg = status.getString("msg");
                    // dealResult receives the text of the inner result object, not the raw reply.
                    dealResult(baseBean.toString(), code, msg, data, url);
                } catch (Exception e) {
                    // On a parse failure, message 300 is posted; the handler does nothing for it
                    // except hide the progress bar. The data is then extracted with
                    // JsonBasetoString and parsed directly.
                    handler.sendEmptyMessage(300);
                    e.printStackTrace();
                    dismissProgressBar();
                    String result2 = JsonBasetoString.getBaseResultToData(result);
                    parseJson(result2);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a network error only the spinner and refresh header are closed; the list
                // keeps its current rows.
                dismissProgressBar();
                control_listview.onRefreshComplete();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    public void dealResult(String result, int code, String msg, String data, String url) {
        // Code 1 is treated as success; any other code, e.g. 0, posts 600, which shows a failure
        // toast and leaves the list unchanged.
        if (1 == code) {
            // A replacing load clears the list first, so empty data then posts 100, which shows
            // the "no more content" toast and sets an adapter on the empty list.
            if (!addMore) {
                bloodPressures.clear();
            }
            if (data == null || "".equals(data)) {
                handler.sendEmptyMessage(100);
                return;
            }
            // For example, {"a":"null","bztime":""} becomes {"a":null}; the bztime pattern
            // includes its leading comma, so it only matches when bztime is not the first key.
            data = data.replace("\"null\"", "null");
            data = data.replace(",\"bztime\":\"\"", "");
            parseJson(data);
        } else {
            // 数据加载失败
            handler.sendEmptyMessage(600);
        }
    }

    /**
     * The list is cleared first, so each parse replaces its contents even when addMore is set.
     */
    private void parseJson(String data) {
        bloodPressures.clear();
        List<TemperatureBean> dataSugar = null;
        Log.d(TAG, "-------parseJson: " + data);
        // Date fields are read with the pattern yyyy-MM-dd HH:mm:ss; text in another format makes
        // fromJson throw.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        dataSugar = gson.fromJson(data, new TypeToken<ArrayList<TemperatureBean>>() {
        }.getType());
        if (dataSugar != null && dataSugar.size() > 0) {
            for (TemperatureBean bloodPressureNew : dataSugar) {
                // Entries with no test time are dropped, so the comparator normally sees only
                // non-null times.
                if(bloodPressureNew.getTesttime() != null){
                    bloodPressures.add(bloodPressureNew);
                }
            }
            // 按测试时间倒序排列
            Comparator<TemperatureBean> comparator1 = new Comparator<TemperatureBean>() {
                @Override
                public int compare(TemperatureBean o1, TemperatureBean o2) {
                    try {
                        // 测试时间
                        long i = o1.getTesttime().getTime()
                                - o2.getTesttime().getTime();

                        if (i == 0) {
                            return 0;
                        }
                        return i >= 0 ? -1 : 1;
                    } catch (Exception e) {
                        return 0;
                    }
                }
            };
            Collections.sort(bloodPressures,comparator1);
        }
        Log.d(TAG, "------parseJson:dataSugar " + String.valueOf(dataSugar));
        // 200 is posted even when the parsed list is null or empty, so the adapter is set again
        // and the header closed in those cases too.
        handler.sendEmptyMessage(200);
    }

    /**
     * 隐藏progressBar
     */
    private void dismissProgressBar() {
        sugardata_progressBar.setVisibility(View.GONE);
    }

    @Override
    public Object onCallBackListener(Object object) {
        if(view == null){
            return null;
        }
        getSugarData(uid, doctid);
        return null;
    }
    /**
     * Message codes: 200 means parsed, 100 means empty data, 300 means the parse fallback was
     * used, and 600 means a server error. Every message, including unknown ones, ends with the
     * progress bar hidden.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                    case 200:
                        control_listview.onRefreshComplete();
                        setAdapterOrNotify(flagState);
                        break;
                    case 100:
                        Toast.makeText(getContext(), "当前没有更多内容了", Toast.LENGTH_SHORT).show();
                        control_listview.onRefreshComplete();
                        setAdapterOrNotify(flagState);
                        break;
                    case 300:
                        break;
                    case 600:
                        control_listview.onRefreshComplete();
                        Toast.makeText(getContext(), "数据请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                LocalUtils.write(e);
            }

            dismissProgressBar();
        }
    };
}
