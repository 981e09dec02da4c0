/*
 * Lists locally stored blood sugar or blood oxygen readings that were not uploaded, and lets the
 * user delete or upload them one at a time or all at once. getData reads the unsent rows on a
 * worker thread and posts them to the UI thread, where they replace the contents of the shared
 * data list behind the RecyclerView adapter. Each delete or upload passes through
 * showNoticeDialog, whose confirm action either removes rows and reloads, or calls syncObjectData
 * to post them as JSON and mark them uploaded. The progress bar's visibility doubles as a busy
 * flag that blocks new actions, and TYPE selects the data kind throughout.
 */
package com.selrovia.hospital.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PulltoRefreshRecyclerView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.bean.BloodOxygenBean;
import com.selrovia.hospital.bean.BloodSugarBean;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.service.BloodSugarService;
import com.selrovia.hospital.util.ConnectionUtils;
import com.selrovia.hospital.util.DateTimeUtils;
import com.selrovia.hospital.util.LocalUtils;
import com.selrovia.hospital.util.LogUtil;
import com.selrovia.hospital.util.NativeMethodUtils;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.ToastShow;
import com.selrovia.hospital.util.UIUtils;
import com.selrovia.hospital.util.WifiUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class FailUploadDataActivity extends BaseActivity implements View.OnClickListener{


    @ViewInject(R.id.rl_back)
    private RelativeLayout tvBack;
    @ViewInject(R.id.btn_right)
    private Button btn_right;
    @ViewInject(R.id.tv_title_name)
    private TextView tvTitleName;
    @ViewInject(R.id.progressBar)
    ProgressBar progressBar;
    @ViewInject(R.id.radio_title)
    private RadioGroup radio_title;
    @ViewInject(R.id.recycleview)
    private PulltoRefreshRecyclerView recycleview;
    //全部删除
    @ViewInject(R.id.all_delete)
    private TextView all_delete;
    //全部上传btn
    @ViewInject(R.id.all_upload)
    private TextView all_upload;
    /**
     * The inner RecyclerView taken from the pull-to-refresh wrapper; the layout manager and
     * adapter are attached to it, not to the wrapper.
     */
    private RecyclerView recycle;
    private BloodSugarService impl;
    /**
     * Rows shown by the adapter, a mix of BloodSugarBean and BloodOxygenBean typed as Object. Its
     * contents are only replaced on the UI thread, and getObjList hands out this same list under a
     * cast, not a copy.
     */
    private List<Object> data = new ArrayList<>();
    public static final String TAG = "FailUploadDataActivity";
    /**
     * Selected data kind, set by the radio group: 0 blood sugar, 1 blood pressure, 2 temperature,
     * 3 blood oxygen. Only 0 and 3 have a query, an upload URL and a delete path here, so for 1 or
     * 2 the list loads empty.
     */
    private int TYPE = 0;
    /**
     * True from the start of getData until its rows are applied on the UI thread; onFinished
     * checks it so the end of an upload does not hide the progress bar while a reload that the
     * upload started is still running.
     */
    private boolean loading = false;
    /**
     * 血糖
     */
    public final static String XUETANG = "xuetang";
    /**
     * 血氧
     */
    public final static String XUEYANG = "xueyang";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_failuploaddata);
        // xUtils fills every @ViewInject field from the inflated layout here, so this must come
        // after setContentView and before initView2, which uses those fields.
        x.view().inject(this);
        initView2();
    }
    private void initView2() {
        btn_right.setVisibility(View.GONE);
        // Only the presence of the XUEYANG key is checked, not its value; with it the page opens
        // on blood oxygen (TYPE 3), otherwise on blood sugar with the matching title.
        if(getIntent()!=null&&getIntent().hasExtra(XUEYANG)){
            TYPE=3;
        }else {
            TYPE=0;
            tvTitleName.setText("血糖-未上传数据");
        }
        tvBack.setOnClickListener(this);
        radio_title.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_xuetang:
                        TYPE = 0;
                        break;
                    case R.id.rb_xueya:
                        TYPE = 1;
                        break;
                    case R.id.rb_tiwen:
                        TYPE = 2;
                        break;
                    case R.id.rb_xueyang:
                        TYPE = 3;
                        break;
                }
                // Each checked change reloads the list for the new TYPE.
                getData();
            }
        });
        all_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //检测是否正在上传
                if(progressBar.getVisibility() == View.VISIBLE){
                    return;
                }
                // itemStr only feeds the dialog text; for TYPE 1 or 2 the delete-all action has no
                // matching branch, so confirming just reloads.
                String itemStr = "";
                if(TYPE == 0){
                    //血糖
                    itemStr = "全部血糖";
                }else if(TYPE == 1){
                    //血压
                    itemStr = "全部血压";
                }else if(TYPE == 2){
                    //体温
                    itemStr = "全部体温";
                }else if(TYPE == 3){
                    //血氧
                    itemStr = "全部血氧";
                }
                // Mode 2 is delete-all; showNoticeDialog maps each of its four modes to an action.
                showNoticeDialog(null,2,itemStr);
            }
        });
        all_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //检测是否正在上传
                if(progressBar.getVisibility() == View.VISIBLE){
                    return;
                }
                String itemStr = "";
                if(TYPE == 0){
                    //血糖
                    itemStr = "全部血糖";
                }else if(TYPE == 1){
                    //血压
                    itemStr = "全部血压";
                }else if(TYPE == 2){
                    //体温
                    itemStr = "全部体温";
                }else if(TYPE == 3){
                    //血氧
                    itemStr = "全部血氧";
                }
                // Mode 3 is upload-all, which sends every row currently in data.
                showNoticeDialog(null,3,itemStr);
            }
        });
        recycle = recycleview.getRefreshableView();
        //设置下拉刷新的模式
        recycleview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // These labels go to the start-side loading layout only (first argument true, second
        // false), which fits the PULL_FROM_START mode set above.
        recycleview.getLoadingLayoutProxy(true, false).setPullLabel(UIUtils.getString(R.string.pull_refresh));
        recycleview.getLoadingLayoutProxy(true, false).setRefreshingLabel(UIUtils.getString(R.string.pull_loading));
        recycleview.getLoadingLayoutProxy(true, false).setReleaseLabel(UIUtils.getString(R.string.pull_putdown));
        // A pull reloads from the local store; setAdapterOrNotify later calls onRefreshComplete to
        // end the pull animation.
        recycleview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                getData();
            }
        });
        getData();
    }
    /**
     * Shows the progress bar and raises loading, then reads the unsent rows for TYPE on a new
     * thread. The worker collects them in its own list and never touches data, which is swapped
     * only inside the runnable posted to the UI handler.
     */
    private void getData(){
        progressBar.setVisibility(View.VISIBLE);
        loading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Object> loaded = new ArrayList<>();
                if(TYPE == 0){
                    // 血糖
                    if(impl == null){
                        // The service is fetched on the first blood-sugar load and reused; the
                        // single-delete and delete-all paths for TYPE 0 rely on impl having been
                        // set here.
                        impl = BloodSugarService.getIntance(FailUploadDataActivity.this);
                    }
                    List<BloodSugarBean> sybcData = impl.getSybcData();
                    if (sybcData != null && sybcData.size() > 0) {
                        loaded.addAll(sybcData);
                    }
                } else if(TYPE == 3){
                    //血氧
                    List<BloodOxygenBean> sybcData = LitePal.where("updateState = 0").find(BloodOxygenBean.class);//查询未提交的数据
                    // updateState 0 marks an unsent reading; a successful upload sets it to 1, so
                    // the row drops out of the next query.
                    if (sybcData != null && sybcData.size() > 0) {
                        loaded.addAll(sybcData);
                    }
                }
                // The loaded rows are swapped in on the UI thread, which then refreshes the list.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing and refilling in place keeps the same list object that the
                        // adapter and getObjList read.
                        data.clear();
                        data.addAll(loaded);
                        loading = false;
                        setAdapterOrNotify();
                    }
                });
            }
        }).start();
    }
    /**
     * Asks for confirmation, then runs one of four actions chosen by LeiXing: 0 deletes beanO, 1
     * uploads beanO, 2 deletes all current rows, 3 uploads all. beanO is used only by modes 0 and
     * 1 and is passed as null for 2 and 3; modes 1 and 3 get the upload wording, the others the
     * delete wording.
     */
    private void showNoticeDialog(final Object beanO, final int LeiXing, String itemStr) {
        String messageStr = "是否删除" + StringUtils.getString(itemStr) + "未提交数据?";
        if(LeiXing == 1 || LeiXing == 3){
            //上传数据
            messageStr = "是否尝试上传" + StringUtils.getString(itemStr) + "数据?";
        }
        new AlertDialog.Builder(this)
                .setTitle("未提交数据提醒!")
                .setMessage(messageStr)
                .setNegativeButton("取消",null)//直接使用null
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Blood sugar rows are deleted by baseid through the service, blood oxygen
                        // rows through LitePal's own delete; the list is then reloaded rather than
                        // edited in place.
                        if(LeiXing == 0){
                            //删除数据
                            if(TYPE == 0){
                                //血糖
                                BloodSugarBean bean = (BloodSugarBean) beanO;
                                impl.delete(bean.baseid);
                            } else if(TYPE == 3){
                                //血氧
                                ((BloodOxygenBean)beanO).delete();
                            }
                            getData();
                        }else if(LeiXing == 1){
                            //上传数据
                            //--检查网络是否连通------//
                            if (WifiUtils.isNetConnected(FailUploadDataActivity.this) == false) {
                                // 网络不同咋办
                                Toast.makeText(FailUploadDataActivity.this,
                                        "暂无网络，稍后再试", Toast.LENGTH_SHORT)
                                        .show();
                                return;
                            }
                            // Showing the bar here marks the upload as busy before the request
                            // goes out; onFinished hides it again.
                            progressBar.setVisibility(View.VISIBLE);
                            //设置数据
                            List<Object> tempDataList = new ArrayList<>();
                            // The single row is wrapped in a list so one-row and all-row uploads
                            // share syncObjectData.
                            tempDataList.add(beanO);
                            /**
                             * 同步数据
                             */
                            syncObjectData(tempDataList);
                        }else if(LeiXing == 2){
                            //全部删除
                            if(TYPE == 0){
                                //血糖
                                impl.deleteAllList(FailUploadDataActivity.this.<BloodSugarBean>getObjList());
                            } else if(TYPE == 3){
                                //血氧
                                for(BloodOxygenBean bean:FailUploadDataActivity.this.<BloodOxygenBean>getObjList()){
                                    // Deleting a bean removes its stored row but does not change
                                    // data, so the loop can iterate data directly; getData
                                    // refreshes the list afterwards.
                                    bean.delete();
                                }
                            }
                            getData();
                        }else if(LeiXing == 3){
                            //全部上传
                            //--检查网络是否连通------//
                            if (WifiUtils.isNetConnected(FailUploadDataActivity.this) == false) {
                                // 网络不同咋办
                                Toast.makeText(FailUploadDataActivity.this,
                                        "暂无网络，稍后再试", Toast.LENGTH_SHORT)
                                        .show();
                                return;
                            }
                            progressBar.setVisibility(View.VISIBLE);
                            /**
                             * 同步数据
                             */
                            syncObjectData(FailUploadDataActivity.this.<Object>getObjList());
                        }
                    }
                }).create().show();
    }
    /**
     * Returns data itself under an unchecked cast to List<T>; no element is checked or copied, so
     * a mismatch with T surfaces as ClassCastException only when an element is read as T.
     */
    private <T> List<T> getObjList()
    {
        return (List<T>) data;
    }
    /**
     * Built during activity construction on the main thread, so runnables that getData posts to it
     * run where views and data may be changed.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            setAdapterOrNotify();
        }
    };
    /**
     * Hides the progress bar, then creates the adapter and a vertical layout manager on the first
     * call and only notifies the adapter on later calls; both paths end the pull-to-refresh
     * animation. No list is passed in because the adapter reads data directly.
     */
    public void setAdapterOrNotify() {
        progressBar.setVisibility(View.GONE);
        if(myGridViewAdapter == null){
            myGridViewAdapter = new MyGridViewAdapter();
            recycle.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            recycle.setAdapter(myGridViewAdapter);
        }else {
            myGridViewAdapter.notifyDataSetChanged();
        }
        recycleview.onRefreshComplete();
    }
    //创建屏幕对象，装配器是屏幕与数据之间的桥梁。
    private MyGridViewAdapter myGridViewAdapter;
    /**
     * Binds each row by its runtime class, since data may hold either bean type; the row count is
     * data's size.
     */
    class MyGridViewAdapter extends RecyclerView.Adapter<HolderViewGrid>
    {
        @Override
        public HolderViewGrid onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(FailUploadDataActivity.this).inflate(R.layout.adpter_failuploaddata, parent,false);
            return new HolderViewGrid(view);
        }
        @Override
        public void onBindViewHolder(final HolderViewGrid holder, int position) {
            //取对应的Java数据，赋值到holder中。
            final Object obj = data.get(position);
            if(obj instanceof BloodSugarBean){
                BloodSugarBean bloodSugarBean = ((BloodSugarBean)obj);
                String dateTemp = DateTimeUtils.formatToDate(bloodSugarBean.testtime);
                holder.riqi.setText(dateTemp);
                holder.xuetang.setText(NativeMethodUtils.getBloodSugarStringValue(bloodSugarBean,0));
                holder.sjd.setText(StringUtils.getString(bloodSugarBean.name));
            }else if(obj instanceof BloodOxygenBean){
                BloodOxygenBean bloodOxygenBean = ((BloodOxygenBean)obj);
                // Blood oxygen rows show the value as a percentage plus the heart rate per minute,
                // e.g. value 98 and heartrateValue 72 give "98% 72次/分".
                String dateTemp = DateTimeUtils.formatToString(bloodOxygenBean.testtime);
                holder.riqi.setText(dateTemp);
                holder.xuetang.setText(bloodOxygenBean.value + "% " + bloodOxygenBean.heartrateValue + "次/分");
                holder.sjd.setText(StringUtils.getString(bloodOxygenBean.name));
            }
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //检测是否正在上传
                    if(progressBar.getVisibility() == View.VISIBLE){
                        return;
                    }
                    showNoticeDialog(obj,0,"");
                }
            });
            holder.upload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //检测是否正在上传
                    if(progressBar.getVisibility() == View.VISIBLE){
                        return;
                    }
                    showNoticeDialog(obj,1,"");
                }
            });
            // Text colours are set on every bind, so recycled rows get the same black text each
            // time.
            holder.riqi.setTextColor(Color.parseColor("#000000"));
            holder.xuetang.setTextColor(Color.parseColor("#000000"));
            holder.sjd.setTextColor(Color.parseColor("#000000"));
            holder.delete.setTextColor(Color.parseColor("#000000"));
            holder.upload.setTextColor(Color.parseColor("#000000"));
        }
        //总条目数
        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    /**
     * xUtils injects the five row views from itemView in the constructor, so the fields are set
     * before onBindViewHolder uses them.
     */
    class HolderViewGrid extends RecyclerView.ViewHolder
    {
        @ViewInject(R.id.riqi)
        TextView riqi;
        @ViewInject(R.id.xuetang)
        TextView xuetang;
        @ViewInject(R.id.sjd)
        TextView sjd;
        @ViewInject(R.id.delete)
        TextView delete;
        @ViewInject(R.id.upload)
        TextView upload;

        //构造函数将item根布局的自带的TextView传递进来！
        public HolderViewGrid(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }
    /**
     * Serialises the rows with Gson, posts them as the form field "file" to the blood sugar or
     * blood oxygen endpoint chosen by TYPE, and on an accepted reply marks each sent row as
     * uploaded and reloads. A null or empty list sends nothing and shows a toast instead.
     */
    private void syncObjectData(final List<?> sydcBs) {
        if (sydcBs != null && sydcBs.size() > 0) {
            // TYPE and the rows are captured now, so a radio change during the request cannot
            // change how rows are marked, and because sentList is a new list, getData clearing and
            // refilling data cannot change which rows are marked.
            final int sentType = TYPE;
            final List<Object> sentList = new ArrayList<Object>(sydcBs);
            Toast.makeText(FailUploadDataActivity.this,
                    UIUtils.getString(R.string.Uploading), Toast.LENGTH_SHORT)
                    .show();
            Gson gson = new Gson();
            String jonStr = gson.toJson(sydcBs);
            String url = "";
            if(TYPE == 0){
                //血糖
                url = ReqUrl.bloodSugarApi_addBloodSugar;
            }else if(TYPE == 3) {
                //血氧
                url = ReqUrl.bloodOxygenApi_addBloodOxygenList;
            }
            RequestParams reqParmer = new RequestParams("UTF-8");
            reqParmer.addBodyParameter("file", jonStr);
            final String finalJonStr = jonStr;
            LogUtil.i("", "url=" + url);
            LogUtil.i("", "Body:" + jonStr);
            LocalUtils.write(TAG,"syncBloodSugarData()批量同步TYPE=" + TYPE + "url--" + url + "?file=" + finalJonStr);
            new ConnectionUtils().sendPostRequest(url, reqParmer,
                    new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            LocalUtils.write(TAG,"syncBloodSugarData()批量同步血糖url--result--" + result);
                            try {
                                LogUtil.i("", "----result" + result);
                                // The reply must contain result.status.msg, result.status.code and
                                // result.data; a missing key throws JSONException, which is only
                                // logged, so no toast appears.
                                String msg = new JSONObject(result).getJSONObject("result").getJSONObject("status").getString("msg");
                                // Acceptance needs status code 1 and a data field that
                                // StringUtils.getString turns into an empty string; any other
                                // reply shows the server's msg and leaves the rows unsent.
                                if (1 == new JSONObject(result).getJSONObject("result").getJSONObject("status").getInt("code")
                                        && StringUtils.getString(new JSONObject(result).getJSONObject("result").getString("data")).equals("")) {
                                    if(sentType == 0){
                                        // Blood sugar rows are marked through the service by table
                                        // name and baseid, while blood oxygen rows set updateState
                                        // to 1 and save themselves.
                                        for(BloodSugarBean bloodSugarBean:FailUploadDataActivity.this.<BloodSugarBean>getObjList(sentList)){
                                            //标记为已提交
                                            impl.updateIscommitById("bloodsugar", bloodSugarBean.baseid);
                                        }
                                    } else if(sentType == 3){
                                        for(BloodOxygenBean bloodOxygenBean:FailUploadDataActivity.this.<BloodOxygenBean>getObjList(sentList)){
                                            bloodOxygenBean.setUpdateState(1);//修改状态
                                            bloodOxygenBean.saveThrows();
                                        }
                                    }
                                    ToastShow.toastShow(FailUploadDataActivity.this, "上传成功！");
                                    // getData raises loading before onFinished runs, which keeps
                                    // the progress bar up until the reloaded rows are shown.
                                    getData();
                                } else {
                                    ToastShow.toastShow(FailUploadDataActivity.this, StringUtils.getString(msg));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                LocalUtils.write(e);
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            // Errors are only written to the local log; no message is shown, and
                            // onFinished still hides the progress bar.
                            LocalUtils.write(TAG,"syncBloodSugarData()-onError()");
                            LocalUtils.write(ex);
                        }

                        @Override
                        public void onCancelled(CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {
                            // This runs after success, error or cancel, so the busy flag is
                            // released once the request ends, unless a reload still holds it.
                            if (!loading) {
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    });
        } else {
            Toast.makeText(FailUploadDataActivity.this, "无需上传",
                    Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Casts any list to List<T> without checking elements; used here to iterate sentList as the
     * bean type that matches sentType.
     */
    private <T> List<T> getObjList(List<?> sydcBs)
    {
        return (List<T>)sydcBs;
    }
    /**
     * Only the back area is registered with this listener, and it closes the page.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
        }
    }
}
