/*
 * Lists virtual-ward transfer records page by page, fetched with a GET request and shown in a
 * pull-to-refresh RecyclerView. The query is built from shared filter fields (department id,
 * patient name, page number, transfer-in or transfer-out time) that resetCanShu clears and the
 * search screen sets through onActivityResult. onResume fetches page 1 each time the screen shows,
 * including on return from the search screen. Pulling down resets the filters and reloads; pulling
 * up asks for the next page. The response is parsed with Gson into KsList, which MyAdapter reads;
 * pageNum is stepped back when a later page comes back empty or the request fails.
 */
package com.selrovia.hospital.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PulltoRefreshRecyclerView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.util.ConnectionUtils;
import com.selrovia.hospital.util.LocalUtils;
import com.selrovia.hospital.util.LogUtil;
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.ToastShow;
import com.selrovia.hospital.util.WifiUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class VirtualRoomRecordActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.rl_back)
    private RelativeLayout rl_back;//返回键
    @ViewInject(R.id.btn_right)
    private TextView btn_right;//按钮
    @ViewInject(R.id.tv_title_name)
    private TextView tv_title_name;//标题
    @ViewInject(R.id.cb_search)
    private CheckBox cbSearch;

    @ViewInject(R.id.listview)
    private PulltoRefreshRecyclerView pullRecyclerview;
    private RecyclerView recyclerview;
    @ViewInject(R.id.progressBar)
    private ProgressBar progressBar;
    private MyAdapter myAdapter;
    /**
     * Department filter; resetCanShu leaves it empty when BaseApplication.ifmanage is "1",
     * otherwise sets it to BaseApplication.deptId.
     */
    private String Ksid = "";
    private String patientName = "";//患者的名字
    private String zrtimeHelper = "";
    private String zctimeHelper = "";
    /**
     * Page number sent to the server; page 1 replaces the list and higher pages append to it.
     */
    private int pageNum = 1;//翻页
    /**
     * Also chooses which time filter is sent: 1 sends zrtimeHelper, 2 sends zctimeHelper, 0 sends
     * neither.
     */
    private int cry = 0;//0全部1转入2转出
    /**
     * Backing list for MyAdapter; cleared only when page 1 is loaded.
     */
    private List<VirtualWordPatientList> KsList = new ArrayList<VirtualWordPatientList>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vitualroomrecord);
        x.view().inject(this);
        // Sets the default filters before the first fetch, which happens in onResume, not here.
        resetCanShu();
        initTitle();
        initOnListener();
    }

    protected void initTitle() {
            btn_right.setVisibility(View.GONE);
            tv_title_name.setText("查询记录");

            // BOTH turns on pull-down (refresh) and pull-up (next page) on the same view.
            pullRecyclerview.setMode(PullToRefreshBase.Mode.BOTH);
            pullRecyclerview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
                @Override
                public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                    // A visible header means a pull-down, which drops every search filter and
                    // returns to page 1; otherwise it is a pull-up, which moves on one page.
                    if (pullRecyclerview.isHeaderShown()) {
                        resetCanShu();
                    } else {
                        pageNum = pageNum + 1;
                    }
                    getVirtualData();
                }
            });
            // The adapter is attached later to this inner RecyclerView, so it needs its layout
            // manager now.
            recyclerview = pullRecyclerview.getRefreshableView();
            recyclerview.setLayoutManager(new LinearLayoutManager(this));

    }

    //监听器的初始化工作
    private void initOnListener() {
        rl_back.setOnClickListener(this);
        cbSearch.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back://返回
                finish();
                break;
            case R.id.cb_search://搜索
                //跳转到搜索页面
                Intent intent = new Intent(VirtualRoomRecordActivity.this, SearchActivityKs.class);
                intent.putExtra("time","");
                // Request code 200 is the one onActivityResult checks for.
                startActivityForResult(intent, 200);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the page is reset; filters set by the search screen are kept. onActivityResult runs
        // before onResume, so returning from search reloads page 1 with the new filters.
        pageNum = 1;
        getVirtualData();
    }

    private void resetCanShu() {
        pageNum = 1;
        if(!BaseApplication.ifmanage.equals("1")){
            Ksid = BaseApplication.deptId;
        }else {
            Ksid = "";
        }
        patientName = "";
        zrtimeHelper = "";
        zctimeHelper = "";
        cry = 0;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked; any returned Intent replaces the name and department filters
        // and the time mode.
        if (requestCode == 200 && data != null) {
            patientName = data.getStringExtra("name");
            Ksid = data.getStringExtra("ksid");
            String datetime = data.getStringExtra("datetime");
            cry = data.getIntExtra("cry", 0);
            // Only the helper matching the chosen mode is updated; getVirtualData sends just that
            // one.
            if(cry == 1){
                zrtimeHelper = datetime;
            }else  if(cry == 2){
                zctimeHelper = datetime;
            }
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView chuanghao;//床号
        TextView name;//病人姓名
        TextView ksname;//科室名称
        TextView shenqingren;//申请人
        TextView zhuanchuren;//转出人
        TextView zhuanruren;//转入人
        TextView zhuanrushijian;//转入时间
        TextView zhuanchushijian;//转出时间

        public MyViewHolder(View itemView) {
            super(itemView);
            chuanghao = itemView.findViewById(R.id.chuanghao);
            name = itemView.findViewById(R.id.name);
            ksname = itemView.findViewById(R.id.ksname);
            shenqingren = itemView.findViewById(R.id.shenqingren);
            zhuanchuren =  itemView.findViewById(R.id.zhuanchuren);
            zhuanruren =  itemView.findViewById(R.id.zhuanruren);
            zhuanrushijian = itemView.findViewById(R.id.zhuanrushijian);
            zhuanchushijian = itemView.findViewById(R.id.zhuanchushijian);
        }
    }


    class MyAdapter extends RecyclerView.Adapter<MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row itself.
            View view = LayoutInflater.from(VirtualRoomRecordActivity.this).inflate(R.layout.adapter_virtualroomrecord, parent,
                    false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {

            // Rows read KsList by position, so it must only change on the UI thread before the
            // adapter is notified.
            VirtualWordPatientList item = KsList.get(position);
            holder.chuanghao.setText(StringUtils.getString(item.bednumber));
            holder.name.setText(StringUtils.getString(item.name));
            holder.ksname.setText(StringUtils.getString(item.ksname));
            holder.shenqingren.setText(StringUtils.getString(item.shenqingName));
            holder.zhuanruren.setText(StringUtils.getString(item.zhuanruName));
            holder.zhuanchuren.setText(StringUtils.getString(item.zhuanchuName));
            // A missing transfer time shows as an empty field rather than a formatted date.
            if(item.zhuanrutime!=null){
                holder.zhuanrushijian.setText(MyTime.getDateTime(item.zhuanrutime));
            }else {
                holder.zhuanrushijian.setText("");
            }
            if(item.zhuanchutime!=null){
                holder.zhuanchushijian.setText(MyTime.getDateTime(item.zhuanchutime));
            }else {
                holder.zhuanchushijian.setText("");
            }
        }

        @Override
        public int getItemCount() {
            return KsList.size();
        }

    }


    /**
     * Gson fills these fields by name from the JSON array items, so each field name must match the
     * server's key; the two Date fields are parsed with the date format set in paseDate.
     */
    class VirtualWordPatientList {
        public String name;
        public String ksname;
        public String bednumber;
        public String zhuanruName;
        public Date zhuanrutime;
        public String zhuanchuName;
        public Date zhuanchutime;
        public String shenqingName;
    }

    Comparator<VirtualWordPatientList> comparator = new Comparator<VirtualWordPatientList>() {
        public int compare(VirtualWordPatientList o1, VirtualWordPatientList o2) {
            long longo1 = 0;
            long longo2 = 0;
            long longo3 = 0;
            long longo4 = 0;

            if (o1.zhuanrutime == null) {
                longo1 = 0;
            } else {
                longo1 = o1.zhuanrutime.getTime();
            }
            if (o1.zhuanchutime == null) {
                longo2 = 0;
            } else {
                longo2 = o1.zhuanchutime.getTime();
            }
            if (o2.zhuanrutime == null) {
                longo3 = 0;
            } else {
                longo3 = o2.zhuanrutime.getTime();
            }
            if (o2.zhuanchutime == null) {
                longo4 = 0;
            } else {
                longo4 = o2.zhuanchutime.getTime();
            }

            long datetime1 = Math.max(longo1, longo2);
            long datetime2 = Math.max(longo3, longo4);
            if (datetime1 > datetime2) {
                return -1;
            } else if (datetime1 < datetime2) {
                return 1;
            }
            return 0;
        }

    };


    /**
     * 刷新列表的显示数据
     */
    private void setAdapterOrNotify() {

        // The adapter is built on the first load; later loads only notify it, since it reads
        // KsList directly.
        if (myAdapter == null) {
            myAdapter = new MyAdapter();
            recyclerview.setAdapter(myAdapter);
        } else {
            myAdapter.notifyDataSetChanged();
        }
        // Ends the pull indicator whether the list was refreshed or extended.
        pullRecyclerview.onRefreshComplete();
    }

    /*
    查询所有病人信息
     */
    private void getVirtualData() {
        // Without a network the method returns before the progress bar is shown.
        if (!WifiUtils.isNetConnected(VirtualRoomRecordActivity.this)) {
            ToastShow.toastShow(VirtualRoomRecordActivity.this, "暂无网络");
            return;
        }

        if(progressBar!=null)
            progressBar.setVisibility(View.VISIBLE);

        // Only the name is URL-encoded; the other values go in as they are. With an empty
        // department, empty name and page 2 the query ends "&ksid=&name=&pageNum=2".
        String url =ReqUrl.virtualWordApi_getVirtualWordPatientList+"?hospitalid="+BaseApplication.hospitalid+"&ksid="+Ksid+"&name="+Uri.encode(patientName)+"&pageNum="+pageNum;
        // Mode 1 adds a transfer-in time filter and mode 2 a transfer-out one; mode 0 adds
        // nothing.
        if(cry == 1){
            url += "&zrtimeHelper="+zrtimeHelper;
        }else  if(cry == 2){
            url += "&zctimeHelper="+zctimeHelper;
        }
        LogUtil.i("","-------血糖数据结果result:" + url);
        ConnectionUtils connectionUtils=new ConnectionUtils();
        // xUtils calls exactly one of onSuccess, onError or onCancelled on the UI thread, and
        // onFinished after it.
        connectionUtils.sendGetRequest(url, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    LogUtil.i("","-------result" + result);
                    // Expects an object holding "result", which carries "data" and "status" (with
                    // "code" and "msg"); a missing key throws JSONException and the list is left
                    // unchanged.
                    JSONObject job = new JSONObject(result);
                    JSONObject job1 = job.getJSONObject("result");
                    String data =	job1.getString("data");
                    int code = job1.getJSONObject("status").getInt("code");
                    String msg = job1.getJSONObject("status").getString("msg");
                    // Any code other than 1 leaves the list and pageNum as they are.
                    if (1 == code) {
                        if(data!=null&&!"".equals(data)) {
                            paseDate(data);
                        }else {
                            // An empty first page clears the list so stale rows vanish; an empty
                            // later page steps pageNum back so the next pull-up asks for the same
                            // page again.
                            if (pageNum == 1) {
                                KsList.clear();
                                setAdapterOrNotify();
                            } else {
                                pageNum--;
                            }
                            Toast.makeText(VirtualRoomRecordActivity.this, msg, Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LocalUtils.write(e);
                }
            }

            @Override
            public void onError(Throwable ex, boolean b) {
                LogUtil.d("getBloodData()_onFailure:", StringUtils.getString(ex.getMessage()));
                LocalUtils.write(ex);
                // Undoes the pull-up increment so the failed page is asked for again next time;
                // page 1 is never stepped below 1.
                if (pageNum > 1) pageNum--;

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success or failure alike, so the spinner and pull indicator always
                // stop.
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
                if (pullRecyclerview != null) pullRecyclerview.onRefreshComplete();
            }
        });
    }


    private void paseDate(String result) {
        // On page 1 the old rows are dropped before the new ones are added; later pages are
        // appended.
        if (pageNum == 1) KsList.clear();
        // The pattern must match the date strings the server sends for zhuanrutime and
        // zhuanchutime, which include a month name and an AM/PM marker.
        Gson gson = new GsonBuilder().setDateFormat("MMM dd, yyyy h:mm:ss a").create();
        // The data string must be a JSON array of records.
        List<VirtualWordPatientList> list = gson.fromJson(result, new TypeToken<ArrayList<VirtualWordPatientList>>() {
        }.getType());
        KsList.addAll(list);
        // A later page that parses to no rows also steps pageNum back, as the empty-string case
        // does.
        if (list.isEmpty() && pageNum > 1) pageNum--;
        setAdapterOrNotify();
    }


}
