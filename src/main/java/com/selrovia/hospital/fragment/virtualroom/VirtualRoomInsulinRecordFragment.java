/*
 * Shows one patient's insulin records in a pull-to-refresh list. A POST request sends the
 * department, manage flag and hospital ID taken from BaseApplication, and the reply is parsed on
 * the callback. Only entries whose uid matches this fragment's uid are kept, with their four
 * period lists merged and sorted newest first. Outcomes go to a Handler as message codes: 600
 * means a failed status, 100 means empty data and 200 means the list is ready. The Handler then
 * stops the refresh animation, binds or refreshes the adapter and hides the progress bar.
 * onCallBackListener lets other code start a reload.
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
import com.selrovia.hospital.bean.InsulinBeanData;
import com.selrovia.hospital.bean.InsulinReservation;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.myinterface.CallBackListener;
import com.selrovia.hospital.util.ConnectionUtils;
import com.selrovia.hospital.util.JsonBasetoString;
import com.selrovia.hospital.util.LocalUtils;
import com.selrovia.hospital.util.MyTime;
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
 *  胰岛素纪录
 *
 */
public class VirtualRoomInsulinRecordFragment extends Fragment implements CallBackListener{
    private static final String TAG = "PressureDataListFragmen";
    private View view;
    private ProgressBar sugardata_progressBar;
    private PullToRefreshListView control_listview;
    private ListView data_listview;
    /**
     * Backing list shared by the adapter, dealResult and parseJson. It is filled only on the
     * callback and Handler path, so the adapter always reads it from that same thread.
     */
    private List< InsulinReservation> bloodPressures;
    private DataListAdapter adapter;
    /**
     * First visible row, saved when scrolling stops and restored after each adapter rebind so the
     * list does not jump back to the top.
     */
    private int mPosition;
    private String doctid = "";
    private int pageNum;
    private String uid;
    /**
     * Set before a load-more request. dealResult then skips clearing the list, and
     * setAdapterOrNotify notifies the adapter instead of replacing it. setAdapterOrNotify resets
     * it to false.
     */
    private boolean addMore;
    private boolean flagState = true;
    private ProgressDialog dialog = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so the first load runs only once per fragment instance.
        // When the view is recreated, the same widgets and data are returned.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_virtualroom_bloodpressure, container, false);
            initView(view);
            bloodPressures = new ArrayList<>();
            Bundle arguments = getArguments();
                // Defaults to an empty string when the key is absent. In that case parseJson
                // matches no record, because it compares this string to each bean's uid.
                uid = arguments.getString("uid", "");
            getSugarData(uid,doctid);
        }
        // A cached view can still be attached to the container it had before. It must be detached
        // first, or adding it again throws.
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
        // Pulling is enabled only from the top, so the header labels are the only ones set below.
        control_listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        data_listview = control_listview.getRefreshableView();

        control_listview.getLoadingLayoutProxy(true, false).setRefreshingLabel(UIUtils.getString(R.string.pull_loading));
        control_listview.getLoadingLayoutProxy(true, false).setReleaseLabel(UIUtils.getString(R.string.pull_putdown));
        control_listview.setOnRefreshListener(refreshView -> {
                   //判断当前是下拉还是 上拉
                   if (control_listview.isHeaderShown()) {
                       // A pull-down refresh restarts from page 0 and leaves addMore false, so the
                       // list is cleared and rebuilt.
                       pageNum = 0;
                       getSugarData(uid,doctid);
                   } else {
                       pageNum++;
                       addMore = true;
                       getSugarData(uid,doctid);
                   }

               }
        );
        // The shared header layout is re-labelled so its columns read as time period and dose.
        TextView tv_sugar_scope = (TextView) view.findViewById(R.id.item_sugar_testtime);
        tv_sugar_scope.setText("时段");
        TextView gang = (TextView) view.findViewById(R.id.item_lingcheng);
        gang.setText("剂量(IU)");
    }

    /**
     * Holds one row's views. The xUtils injector fills each annotated field by its view ID in the
     * constructor, which replaces manual findViewById calls.
     */
    private class ViewHolder {

        @ViewInject(R.id.tv_test_people)
        TextView tv_test_people;

        @ViewInject(R.id.tv_sugar_scope)
        TextView tv_sugar_scope;

        @ViewInject(R.id.tv_doctor)
        TextView tv_doctor;

        @ViewInject(R.id.tv_patient)
        TextView tv_patient;

        @ViewInject(R.id.tv_bz_time)
        TextView tv_bz_time;

        @ViewInject(R.id.tv_left)
        TextView tv_left;

        @ViewInject(R.id.tv_height)
        TextView tv_height;

        @ViewInject(R.id.tv_low)
        TextView tv_low;

        @ViewInject(R.id.tv_test_time)
        TextView tv_test_time;

        @ViewInject(R.id.gang)
        TextView gang;
        @ViewInject(R.id.tv_bed_num)
        TextView tv_bed_num;

        public ViewHolder(View view) {
            // 替代findViewById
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

            ViewHolder holder = null;
            if (convertView == null) {

                convertView = View.inflate(getActivity(), R.layout.item_listview_patient, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();// 取出ViewHolder对象
            }


            InsulinReservation bean = bloodPressures.get(position);
            // These columns never apply to insulin rows. They are hidden on every bind because a
            // recycled row may carry any earlier state.
            holder.tv_bz_time.setVisibility(View.GONE);
            holder.tv_left.setVisibility(View.GONE);
            holder.tv_height.setVisibility(View.GONE);
            holder.tv_low.setVisibility(View.GONE);
            if (bean != null) {
                String subtype = "";
                // Subtypes 1 to 4 map to the four period labels. Any other value leaves the column
                // blank.
                if (bean.subtype==1) {
                    subtype = "早";
                } else if (bean.subtype==2) {
                    subtype = "中";
                }else if (bean.subtype==3) {
                    subtype = "晚";
                }else if (bean.subtype==4) {
                    subtype = "睡前";
                }
                holder.tv_sugar_scope.setText(""+subtype);
                // Name and dose share one cell, separated by four spaces.
                String text = bean.getInsulinName()+"    "+bean.getInsulinValue();
                holder.gang.setText(text);
                holder.tv_test_time.setText(MyTime.getDate2(bean.getTesttime()));
                // The recording doctor is optional. Without one, the cell is cleared so a recycled
                // row does not keep an older name.
                if (bean.getAddBloodSugarDoctor()!=null) {
                    holder.tv_test_people.setText(bean.getAddBloodSugarDoctor().doctname);
                }else {
                    holder.tv_test_people.setText("");
                }
            }else {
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
     * With addMore set, an existing adapter is only notified, so the rows already loaded stay in
     * place. Otherwise a new adapter is always created and attached. In both cases addMore is
     * cleared and the saved scroll position is applied again. The flagState parameter is not read.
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
            if(adapter !=null){
                adapter =null;
            }
            adapter = new DataListAdapter();
            data_listview.setAdapter(adapter);
        }
        addMore = false;

        // This listener is registered again on every call, replacing the previous one. It records
        // the first visible row only when scrolling reaches SCROLL_STATE_IDLE.
        data_listview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //获得第一个可见条目的索引
                if (scrollState == SCROLL_STATE_IDLE) {
                    mPosition = data_listview.getFirstVisiblePosition();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // Restores the stored position. For example, a stored 5 selects row 5.
        data_listview.setSelection(mPosition);

    }

    /**
     * Shows the progress bar, then posts to the branch search endpoint. The uid and doctor
     * arguments appear only in the log line, not in the request body.
     */
    private  void getSugarData(String uid, String doctor) {
        sugardata_progressBar.setVisibility(View.VISIBLE);
        String url = "";
        url = ReqUrl.insulinApi_searchInsulinAndBloodSugarByBranch ;
        RequestParams params = new RequestParams("UTF-8");
        params.addBodyParameter("ksid", BaseApplication.deptId);
        params.addBodyParameter("ifmanage", BaseApplication.ifmanage);
        params.addBodyParameter("hospitalid", BaseApplication.hospitalid);
        Log.d(TAG, "----getPressureData: url---"+url+ "?doctId=" + doctor +"&uid="+uid);
        final String finalUrl = url;
        ConnectionUtils.getInstance().sendPostRequest(url, params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    LogUtil.i("result:---------" + result);
                    // Expects a body shaped like
                    // {"result":{"data":...,"status":{"code":n,"msg":s}}}. Any missing key throws
                    // and falls into the catch below.
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject result1 = jsonObject.getJSONObject("result");

                    String data;

                    // getString also returns the text of a JSON array, which is the form parseJson
                    // expects.
                    data = result1.getString("data");

                JSONObject status = result1.getJSONObject("status");
                int code = status.getInt("code");
                String msg = status.getString("msg");

                String resultJson = result1.toString();

                // finalUrl is passed along, but dealResult does not read it.
                dealResult(resultJson, code, msg, data, finalUrl);
                } catch (Exception e) {
                    handler.sendEmptyMessage(300);
                    e.printStackTrace();
                    dismissProgressBar();

                    // After a parse failure, the raw reply goes through JsonBasetoString and is
                    // handed to parseJson directly. This bypasses the status check in dealResult.
                    String json = JsonBasetoString.getBaseResultToData(result);
                    parseJson(json);

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network error stops the pull animation and the progress bar but leaves the
                // current list as it is.
                control_listview.onRefreshComplete();
                dismissProgressBar();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
    public void dealResult(String result, int status, String msg, String data, String url){

        // A status other than 1 returns before the list is cleared, so the rows already shown stay
        // visible.
        if (1 != status) {
            handler.sendEmptyMessage(600);
            return;
        }
        if(!addMore){
            bloodPressures.clear();
        }

        //返回的结果为无
        if (data == null || "".equals(data)) {
            // The empty-data path still reaches setAdapterOrNotify through code 100. With addMore
            // false the list was just cleared, so the user sees an empty list.
            handler.sendEmptyMessage(100);

        } else {//数据获取成功

            parseJson(data);

        }
    }
    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment. Every
     * message, including one whose handling throws, ends with the progress bar hidden.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                    case 600:
                        control_listview.onRefreshComplete();
                        Toast.makeText(getContext(),"数据请求失败，请稍后重试",Toast.LENGTH_SHORT).show();
                        break;

                    case 100://当前没有更多了
                        Toast.makeText(getContext(),"当前没有更多内容了",Toast.LENGTH_SHORT).show();
                        control_listview.onRefreshComplete();
                        setAdapterOrNotify(flagState);
                        break;
                    case 200:
                        control_listview.onRefreshComplete();
                        setAdapterOrNotify(flagState);
                        break;

                }
            } catch (Exception e) {
                e.printStackTrace();
               LocalUtils.write(e);
            }
            dismissProgressBar();
        }
    };

    private void dismissProgressBar() {
        sugardata_progressBar.setVisibility(View.GONE);
    }
    private void parseJson( String json) {

            // The list is cleared here on every call, regardless of addMore.
            bloodPressures.clear();
            Log.d(TAG, "-------parseJson: "+json);
            Gson gson = new GsonBuilder().setDateFormat("MMM dd, yyyy h:mm:ss a").create();
            Type type = new TypeToken<ArrayList<InsulinBeanData>>(){}.getType();
            List<InsulinBeanData> dataSugar = gson.fromJson(json,type);
            if (dataSugar != null && dataSugar.size() > 0) {
                for (InsulinBeanData bean:dataSugar) {
                    // The match is done as text: a uid of "42" matches a bean whose uid is 42.
                    // Each match adds its morning, noon, evening and bedtime lists in that order
                    // before the sort.
                    if(uid.equals(bean.uid+"")){
                        bloodPressures.addAll(bean.insulinZao);
                        bloodPressures.addAll(bean.insulinZhong);
                        bloodPressures.addAll(bean.insulinWan);
                        bloodPressures.addAll(bean.insulinShui);
                    }
                }
                final Comparator comparator = new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        long dateDifference1 = 0;
                        try {
                            long time1 = MyTime.getTimeByStrEng(((InsulinReservation)o1).getTesttime());
                            long time2 = MyTime.getTimeByStrEng(((InsulinReservation)o2).getTesttime());
                            dateDifference1 = time1 - time2;

                        } catch (Exception e) {
                            return 0;
                        }

                        if (dateDifference1 == 0)
                            return 0;
                        else if (dateDifference1 >= 0)
                            return -1;
                        else
                            return 1;
                    }
                };
                Collections.sort(bloodPressures, comparator);
            }
            Log.d(TAG, "------parseJson:dataSugar "+String.valueOf(dataSugar));
            // Code 200 is sent even when nothing matched. The Handler then binds the adapter to
            // whatever the list now holds.
            handler.sendEmptyMessage(200);


    }

    @Override
    public Object onCallBackListener(Object obj) {

        // Requests that arrive before onCreateView has built the widgets are ignored, since
        // getSugarData would use views that do not exist yet.
        if (view == null) {
            return null;
        }
        getSugarData(uid,doctid);
        return null;
    }
}
