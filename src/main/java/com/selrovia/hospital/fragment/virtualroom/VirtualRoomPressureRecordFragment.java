/*
 * Shows one patient's blood pressure readings in a pull-to-refresh list. onCreateView reads the
 * patient id from the arguments and calls getSugarData, which posts the request; dealResult checks
 * the status code and hands the data string to parseJson, which replaces the shared lists, sorts
 * readings newest first and sends message 200. The handler then completes the refresh, rebuilds or
 * notifies DataListAdapter and hides the progress bar. Failures arrive as message 600 and an empty
 * result as 100. A pull from the top or a call to onCallBackListener repeats the same request.
 */
package com.selrovia.hospital.fragment.virtualroom;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.model.BloodprerecordEntity;
import com.selrovia.hospital.myinterface.CallBackListener;
import com.selrovia.hospital.util.ConnectionUtils;
import com.selrovia.hospital.util.DateTimeUtils;
import com.selrovia.hospital.util.JsonBasetoString;
import com.selrovia.hospital.util.LocalUtils;
import com.selrovia.hospital.util.NativeMethodUtils;
import com.selrovia.hospital.util.SharedPreferencesUtils;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.UIUtils;

import java.lang.reflect.Type;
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
 * Implements CallBackListener so another component can ask it to reload; every UI update after a
 * request goes through the handler below.
 */
public class VirtualRoomPressureRecordFragment extends Fragment implements CallBackListener {
    private final static String TAG = "PressureDataListFragmen";
    private ListView data_listview;
    private PullToRefreshListView control_listview;
    private ProgressBar sugardata_progressBar;
    /**
     * First visible row, recorded when scrolling stops and restored by setAdapterOrNotify after
     * each result so the list does not jump back to the top.
     */
    private int mPosition;
    /**
     * True while a load-more request is pending; it decides whether setAdapterOrNotify reuses the
     * adapter, and is reset to false after each result.
     */
    private boolean addMore;
    private String uhid;
    private String doctid = "";
    private boolean flagState = true;
    /**
     * Set to 0 on a pull from the top and advanced by one on the other branch of the refresh
     * listener.
     */
    private int pageNum;
    private DataListAdapter adapter;
    private List<BloodprerecordEntity> dataSugar;
    private View view;
    /**
     * Rows actually shown by the adapter; parseJson replaces it with the first record's reading
     * list, so it always refers to whichever list the last successful parse produced.
     */
    private List<BloodprerecordEntity.PatientNumberBean.BloodPressuresBean> bloodPressures;
    @SuppressLint("HandlerLeak")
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
                    // A failure does not touch the adapter; only the refresh spinner is stopped
                    // and a retry toast shown.
                    case 600:
                        control_listview.onRefreshComplete();
                        Toast.makeText(getContext(), "数据请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        break;
                    // An empty result still rebuilds the adapter, and because dealResult cleared
                    // the lists for a fresh load, the list ends up empty.
                    case 100:
                        Toast.makeText(getContext(), "当前没有更多内容了", Toast.LENGTH_SHORT).show();
                        control_listview.onRefreshComplete();
                        setAdapterOrNotify(flagState);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                LocalUtils.write(e);
            }
            // Runs after every message, including unknown codes and caught exceptions, so the
            // progress bar shown by getSugarData is hidden once a result arrives.
            dismissProgressBar();
        }
    };
    private ProgressDialog dialog = null;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, so the lists are built and the first
        // request made only once per fragment instance; later calls return the same view with its
        // data.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_virtualroom_bloodpressure, container, false);
            initView(view);
            dataSugar = new ArrayList<>();
            bloodPressures = new ArrayList<>();
            uhid = getArguments().getString("uhid", "");
            getSugarData(uhid, doctid);

        }
        // A cached view may still be attached to the container from the previous creation; it must
        // be detached before returning, or adding it to the new container throws because a view
        // can have only one parent.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "------>onResume: ");
    }

    private void initView(View view) {
        sugardata_progressBar = (ProgressBar) view.findViewById(R.id.sugardata_progressBar);
        control_listview = (PullToRefreshListView) view.findViewById(R.id.sugardatalist_listview);
        //只允许下拉显示
        control_listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        data_listview = control_listview.getRefreshableView();
        control_listview.getLoadingLayoutProxy(true, false).setRefreshingLabel(UIUtils.getString(R.string.pull_loading));
        control_listview.getLoadingLayoutProxy(true, false).setReleaseLabel(UIUtils.getString(R.string.pull_putdown));
        control_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull from the top starts over at page 0; otherwise the request is marked as
                // load-more so setAdapterOrNotify keeps the existing adapter.
                if (control_listview.isHeaderShown()) {
                    pageNum = 0;
                    getSugarData(uhid, doctid);
                } else {
                    pageNum++;
                    addMore = true;
                    getSugarData(uhid, doctid);
                }
            }
        });

    }

    /**
     * Called only from the handler. For load-more it creates the adapter if absent or notifies the
     * existing one; for a fresh load it always builds a new adapter, which also discards the
     * ListView's recycled rows.
     */
    private void setAdapterOrNotify(boolean flag) {
        if (addMore) {
            //加载更多就更新数据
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
        // Cleared here so the next request counts as a fresh load unless the refresh listener sets
        // it again.
        addMore = false;
        data_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    //当滑动停止以后获取当前的条目到mPostion,当获取数据完成以后定位位置
                    mPosition = data_listview.getFirstVisiblePosition();

                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
        //获取数据了以后让listview 定位到mPosition，mPosition默认为0
        data_listview.setSelection(mPosition);
    }

    /**
     * Shows the progress bar and posts the patient id plus the in-hospital flag to the blood
     * pressure list endpoint. A reply with the expected result, status and data shape goes to
     * dealResult; if that shape cannot be read, the raw reply is unwrapped with JsonBasetoString
     * and parsed directly, and only if that also fails is 600 sent.
     */
    private void getSugarData(String uhid, String doctid) {

        sugardata_progressBar.setVisibility(View.VISIBLE);
        String url = ReqUrl.bloodPressureApi_getBloodPressureList;
        RequestParams params = new RequestParams("UTF-8");
        params.addBodyParameter("uhid", StringUtils.getString(uhid));
        // The in-hospital flag comes from the "ischeck" shared preference, defaulting to "0" when
        // never saved.
        params.addBodyParameter("inhospital", SharedPreferencesUtils.getString(getActivity(), "ischeck", "0"));

        Log.d(TAG, "----getPressureData: url---" + url + "?doctId=" + doctid + "&uhid=" + uhid);

        ConnectionUtils.getInstance().sendPostRequest(url, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    LogUtil.i("result:---------" + result);
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject jsonObject1 = jsonObject.getJSONObject("result");
                    String data = jsonObject1.getString("data");
                    JSONObject status = jsonObject1.getJSONObject("status");
                    int code = status.getInt("code");
                    String msg = status.getString("msg");
                    dealResult(jsonObject1.toString(), code, msg, data, url);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The progress bar is hidden here before the fallback parse; a successful
                    // fallback hides it again through message 200.
                    dismissProgressBar();
                    try {
                        String baseResultToData = JsonBasetoString.getBaseResultToData(result);
                        parseJson(baseResultToData);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        handler.sendEmptyMessage(600);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dismissProgressBar();
                handler.sendEmptyMessage(600);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Status code 1 is success. For a fresh load the old rows are cleared first, so an empty data
     * string followed by message 100 leaves an empty list; any other code reports 600 and keeps
     * the old rows.
     */
    public void dealResult(String result, int code, String msg, String data, String url) {
        if (1 == code) {
            // 不是加载更多时清空旧数据
            if (!addMore) {
                dataSugar.clear();
                bloodPressures.clear();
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

    /**
     * Clears both lists regardless of addMore, so each parsed response replaces the shown rows
     * rather than appending. A null parse result, as Gson returns for empty input, becomes an
     * empty list so the size check and toString below do not throw.
     */
    private void parseJson(String data) {
        dataSugar.clear();
        bloodPressures.clear();
        Log.d(TAG, "-------parseJson: " + data);
        // Date fields such as testtime are read with this pattern of month abbreviation, 12-hour
        // clock and AM/PM marker; dates in another format make fromJson throw, which sends the
        // request down the fallback or failure path.
        Gson gson = new GsonBuilder().setDateFormat("MMM dd, yyyy hh:mm:ss a").create();
        Type t = new TypeToken<List<BloodprerecordEntity>>() {
        }.getType();
        List<BloodprerecordEntity> parsed = gson.fromJson(data, t);
        dataSugar = parsed != null ? parsed : new ArrayList<BloodprerecordEntity>();
        if (dataSugar != null && dataSugar.size() > 0) {
            // Only the first record's readings are shown; any further records in the array stay in
            // dataSugar but are not displayed.
            bloodPressures = dataSugar.get(0).getPatientNumber().getBloodPressures();
            if (bloodPressures == null) {
                bloodPressures = new ArrayList<>();
            }
            // Sorts newest first. Example: o1 at 2000 ms and o2 at 1000 ms give sub = 1000, so
            // compare returns -1 and o1 comes first. A reading without a test time throws inside
            // the try and is treated as equal to anything it is compared with.
            Comparator<BloodprerecordEntity.PatientNumberBean.BloodPressuresBean> comparators = new Comparator<BloodprerecordEntity.PatientNumberBean.BloodPressuresBean>() {
                @Override
                public int compare(BloodprerecordEntity.PatientNumberBean.BloodPressuresBean o1, BloodprerecordEntity.PatientNumberBean.BloodPressuresBean o2) {
                    //按测量时间倒序排列
                    long t1 = 0;
                    long t2 = 0;
                    try {
                        t1 = o1.getTesttime().getTime();
                        t2 = o2.getTesttime().getTime();
                    } catch (Exception e) {
                        return 0;
                    }
                    long sub = t1 - t2;
                    if (sub == 0) {
                        return 0;
                    }
                    return sub >= 0 ? -1 : 1;
                }
            };
            Collections.sort(bloodPressures, comparators);
        }
        Log.d(TAG, "------parseJson:dataSugar " + dataSugar.toString());
        handler.sendEmptyMessage(200);
    }

    private void dismissProgressBar() {
        sugardata_progressBar.setVisibility(View.GONE);
    }

    @Override
    public Object onCallBackListener(Object o) {
        // Before the first onCreateView the progress bar and list do not exist, so a reload
        // request is ignored until then.
        if (view == null) return null;
        //重新加载数据
        getSugarData(uhid, doctid);
        return null;
    }

    /**
     * Binds bloodPressures directly, so the row count follows whichever list parseJson last
     * assigned; getItem and getItemId return placeholders.
     */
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
            Holder2 holder;
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.item_listview_patient, null);
                holder = new Holder2(convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder2) convertView.getTag();
            }
            BloodprerecordEntity.PatientNumberBean.BloodPressuresBean bloodSugarDataEntity = bloodPressures.get(position);
            // The extra time field is hidden on every row, including recycled ones.
            holder.tv_bz_time.setVisibility(View.GONE);
            if (bloodSugarDataEntity != null) {
                // Description 0 marks a regular measurement: pulse goes in the first field, arm 0
                // shows "L" and any other value "R", then systolic and diastolic sit on either
                // side of the slash.
                if (bloodSugarDataEntity.getDescription() == 0) {
                    holder.tv_sugar_scope.setText(""+bloodSugarDataEntity.getPulse());
                    if( bloodSugarDataEntity.getLrarm()==0){
                        holder.tv_left.setText("L");
                    }else{
                        holder.tv_left.setText("R");
                    }

                    holder.gang.setText("/");
                    holder.tv_height.setText(""+bloodSugarDataEntity.getSbpblood());
                    holder.tv_low.setText(""+bloodSugarDataEntity.getDbpblood());
                    holder.tv_test_time.setText(DateTimeUtils.formatToString(bloodSugarDataEntity.getTesttime()));
                    holder.tv_test_people.setText(bloodSugarDataEntity.getAddName());
                } else {
                    // Time and recorder fields are cleared here as well, so a recycled row does
                    // not keep the previous row's values.
                    holder.tv_left.setText("");
                    holder.tv_test_time.setText("");
                    holder.tv_test_people.setText("");
                    // A non-zero description is a state code; its text from NativeMethodUtils
                    // fills both the first field and the slash field, and the measurement fields
                    // are blanked.
                    holder.tv_sugar_scope.setText(NativeMethodUtils.getStateSelectDpStr(bloodSugarDataEntity.getDescription()));
                    holder.gang.setText(NativeMethodUtils.getStateSelectDpStr(bloodSugarDataEntity.getDescription()));
                    holder.tv_height.setText("");
                    holder.tv_low.setText("");
                }
            } else {
                // A null element blanks every field so a recycled row shows nothing stale.
                holder.tv_sugar_scope.setText("");
                holder.tv_left.setText("");
                holder.tv_height.setText("");
                holder.tv_low.setText("");
                holder.tv_test_time.setText("");
                holder.tv_bz_time.setText("");
                holder.tv_test_people.setText("");
            }
            return convertView;
        }
    }

    /**
     * View holder whose fields xUtils fills by resource id when constructed; it is stored as the
     * row's tag so recycled rows skip the lookups.
     */
    private class Holder2 {
        @ViewInject(R.id.tv_sugar_scope)
        private TextView tv_sugar_scope;
        @ViewInject(R.id.tv_left)
        private TextView tv_left;
        @ViewInject(R.id.gang)
        private TextView gang;
        @ViewInject(R.id.tv_height)
        private TextView tv_height;
        @ViewInject(R.id.tv_low)
        private TextView tv_low;
        @ViewInject(R.id.tv_test_time)
        private TextView tv_test_time;
        @ViewInject(R.id.tv_test_people)
        private TextView tv_test_people;
        @ViewInject(R.id.tv_patient)
        TextView tv_patient;
        @ViewInject(R.id.tv_bed_num)
        TextView tv_bed_num;
        @ViewInject(R.id.tv_bz_time)
        TextView tv_bz_time;
        @ViewInject(R.id.tv_doctor)
        TextView tv_doctor;

        public Holder2(View convertView) {
            x.view().inject(this, convertView);
        }
    }
}
