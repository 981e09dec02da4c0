/*
 * Shows blood-glucose quality-control records in a pull-to-refresh list, one server page at a
 * time, with filters taken from a search screen and deletion limited to the doctor who added a
 * record. init builds a query URL from the shared filter fields (ksid, qualified, start_date,
 * end_date, pageNum) and sends it with sendGetData. The reply arrives in dealResult, which matches
 * its url against the last query or delete URL and posts a numeric code to the handler. The
 * handler then rebuilds or refreshes the adapter, or removes a deleted row. addMore and pageNum
 * link the pull gesture to how a result page is merged into dataList.
 */
package com.selrovia.hospital.activity.controler;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.activity.BaseActivity;
import com.selrovia.hospital.activity.MtitlePopupWindow;
import com.selrovia.hospital.activity.SearchActivity;
import com.selrovia.hospital.adapter.ListViewBaseAdapter;
import com.selrovia.hospital.bean.BlueDeviceBean;
import com.selrovia.hospital.bean.ControlAddBean;
import com.selrovia.hospital.bean.ControlSugarBean;
import com.selrovia.hospital.bean.ZhiKongBean;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.util.AppManager;
import com.selrovia.hospital.util.DateTimeUtils;
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.NativeMethodUtils;
import com.selrovia.hospital.util.SharedPreferencesUtils;
import com.selrovia.hospital.util.ToastShow;
import com.selrovia.hospital.util.UIUtils;
import com.selrovia.hospital.view.DeleteDialog;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 血糖质控管理
 */
public class ControlManageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Views marked with ViewInject are filled by x.view().inject in onCreate and stay null before
     * that call.
     */
    @ViewInject(R.id.btn_right)
    private Button btn_right;
    @ViewInject(R.id.tv_top_title)
    private TextView tv_title_name;
    @ViewInject(R.id.cb_add)
    private Button cb_add;
    @ViewInject(R.id.cb_search)
    private Button cb_search;
    @ViewInject(R.id.xxskjq)
    private Button xxskjq;
    @ViewInject(R.id.iv_msg)
    private ImageView iv_msg;
    @ViewInject(R.id.rl_home)
    private RelativeLayout rl_home;
    @ViewInject(R.id.iv_home)
    private ImageView iv_home;
    @ViewInject(R.id.rl_menu)
    private RelativeLayout rl_menu;
    @ViewInject(R.id.iv_photo)
    private ImageView iv_photo;
    @ViewInject(R.id.rel_head)
    private RelativeLayout relHead;
    /**
     * 导航栏
     */
    private MtitlePopupWindow mtitlePopupWindow;

    /**
     * Holds the rows on screen. MyAdapter.getView reads this field directly, so swapping the
     * reference in parseJson changes what every row shows.
     */
    private List<ControlSugarBean> dataList = new ArrayList<>();
    private MyAdapter adapter;
    private Context context;
    /**
     * 请求URL
     */
    private String searchControl_Url, delUrl;
    private ListView mListView;
    private PullToRefreshListView listview;
    private Button dialog_confirm, dialog_cancel;
    @ViewInject(R.id.progressBar)
    private ProgressBar progressBar;
    /**
     * 上次第一个可以看见的条目
     */
    private int mPosition;
    /**
     * 标识ListView如果是刷新还是加载更多
     */
    private boolean addMore;
    /**
     * Message codes come from dealResult: 100 means an empty page, 200 a parsed page, 600 a failed
     * query and 1200 a successful delete. Every code, including unknown ones, ends by hiding the
     * progress bar.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    // An empty successful body means there are no more pages. setAdapterOrNotify
                    // still runs so the refresh animation stops and addMore is cleared.
                    Toast.makeText(context, UIUtils.getString(R.string.NoMoreContent), Toast.LENGTH_SHORT).show();
                    setAdapterOrNotify();
                    break;
                case 200:
                    setAdapterOrNotify();
                    break;
                case 600:
                    // Undoes the pageNum++ from a failed pull-up so the next pull-up asks for the
                    // same page again. For example, if page 3 fails, pageNum goes back to 2 and
                    // the next pull-up requests 3.
                    listview.onRefreshComplete();
                    if (addMore) {
                        pageNum--;
                        addMore = false;
                    }
                    Toast.makeText(context, UIUtils.getString(R.string.OperationFailedPleaseRetry), Toast.LENGTH_SHORT).show();
                    break;
                case 1200:
                    ToastShow.toastShow(context, "删除成功");
                    // -1 means no deletion is pending. The cancel button sets this, so the row
                    // removal below is skipped.
                    if (delPosition != -1) {
                        BlueDeviceBean bean = NativeMethodUtils.findBlueDevice(1);
                        if (bean != null) {
                            ControlSugarBean sugarBean = dataList.get(delPosition);
                            // The device serial number is the SharedPreferences key for a JSON
                            // ZhiKongBean. An empty or missing value gives a null bean, and the
                            // time check below is then skipped.
                            String value = SharedPreferencesUtils.getString(context, bean.getSerial_number(), "");
                            Gson gson = new Gson();
                            ZhiKongBean zhiKongBean = gson.fromJson(value, ZhiKongBean.class);
                            Date qualityControlDate = sugarBean.getQualityControlDate();
                            if (qualityControlDate != null && zhiKongBean != null) {
                                // The local entry is cleared only when the deleted record is the
                                // one it stores, compared by exact millisecond time.
                                if (qualityControlDate.getTime() == zhiKongBean.getTime()) {
                                    //清除质控SharedPreferences信息
                                    NativeMethodUtils.deleteLoacalData(context, bean.getSerial_number());
                                }
                            }
                        }
                        // The removal comes after the lookup above, because
                        // dataList.get(delPosition) must still return the deleted record at that
                        // point.
                        dataList.remove(delPosition);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
            dismissProgressBar();
        }
    };
    /**
     * Department filter. It starts as the user's department, a search can replace it, and it falls
     * back to deptId when the search returns it empty.
     */
    private String ksid = BaseApplication.deptId;
    /**
     * 分页参数
     */
    private int pageNum = 1;
    /**
     * 要删除的TEST数据
     */
    private int delPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_control);
        // Must run before any injected view is used in the lines below.
        x.view().inject(this);
        context = this;
        btn_right.setVisibility(View.GONE);
        cb_add.setOnClickListener(this);
        cb_search.setOnClickListener(this);
        xxskjq.setOnClickListener(this);
        rl_menu.setOnClickListener(this);
        iv_photo.setOnClickListener(this);
        mtitlePopupWindow = BaseApplication.getMtitlePopupWindowInstance(this);
        tv_title_name.setText("质控管理");
        listview = (PullToRefreshListView) findViewById(R.id.control_listview);
        // BOTH turns on pull-down for refresh and pull-up for the next page.
        listview.setMode(PullToRefreshBase.Mode.BOTH);
        mListView = listview.getRefreshableView();
        listview.getLoadingLayoutProxy(false, true).setRefreshingLabel(UIUtils.getString(R.string.pull_loading));
        listview.getLoadingLayoutProxy(false, true).setReleaseLabel(UIUtils.getString(R.string.pull_putdown));
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A visible header means pull-down: page 1 replaces the list. Otherwise the footer
                // is pulling, so the next page is appended.
                if (listview.isHeaderShown()) {     // 下拉刷新
                    pageNum = 1;
                    addMore = false; // 标识是否是加载更多
                } else {
                    pageNum++;
                    addMore = true;
                }
                init();
            }
        });
        // 设置ListView条目的点击事件
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pull-to-refresh ListView counts its header as position 0, so list position 1
                // maps to dataList index 0.
                ControlSugarBean bean = dataList.get(position - 1);
                Intent intent = new Intent();
                intent.setClass(context, ControlSugarDetailsActivity.class);
                intent.putExtra("key_bean", bean);
                startActivity(intent);

            }
        });
        // 设置ListView条目的长按事件
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                ControlSugarBean bean = dataList.get(position - 1);
                //记录要删除的血糖数据
                delPosition = position - 1;
                // The record's doctor id is turned into a string and compared with the logged-in
                // user id. Only matching records get the delete dialog.
                if (("" + bean.getQualityControlDoctor().getDoctid()).equals(BaseApplication.useid)) {
                    showDelDialog(bean.getId());
                } else {
                    ToastShow.toastShow(context, "不是您添加的数据,不能删除");
                }
                return true;
            }
        });

        initAvator();
    }

    /**
     * 初始化头像
     */
    private void initAvator() {
        // Role "1" gets the nurse picture as a background. If an image URL is set, the loaded
        // image is drawn into the same view on top of it.
        if ("1".equals(BaseApplication.roled)) {
            iv_photo.setBackgroundDrawable(getResources().getDrawable(
                    R.mipmap.nurse_image));
        }
        if (!TextUtils.isEmpty(BaseApplication.imagUrl)) {
            imageLoader.displayImage(BaseApplication.imagUrl, iv_photo,
                    getOptions(), animateFirstListener);
        }
    }

    /**
     * 分页数据加载
     */
    private void init() {
        // Starts every query from scratch with department, qualified code and page. The date
        // bounds are appended below only when set.
        searchControl_Url = ReqUrl.qualityControlApi_searchQualityControl + "?ksid=" + ksid + "&isZaiKong=" + qualified +
                "&pageNum=" + pageNum;
        LogUtil.e(searchControl_Url);
        /**
         * 起始时间
         */
        if (!TextUtils.isEmpty(start_date)) {
            searchControl_Url = searchControl_Url + "&startTime=" + start_date;
        }
        // When start and end are the same day, end is moved one day later by adding 24*60*60*1000
        // = 86,400,000 ms. Because end_date itself is overwritten, later pages of the same search
        // no longer match, and the range is not shifted again.
        if (start_date.equals(end_date) && !TextUtils.isEmpty(start_date)) {//起始时间与结束时间相同时 + 1天
            Date startDate = null;
            try {
                startDate =  DateTimeUtils.parseDate(start_date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            long time = startDate.getTime() + (24 * 60 * 60 * 1000);
            end_date = DateTimeUtils.formatToDate(time, "yyyy-MM-dd");
        }
        /**
         * 结束时间
         */
        if (!TextUtils.isEmpty(end_date)) {
            // "%20" is an encoded space, so the end bound becomes 23:59:59 on the end day and
            // covers that whole day.
            searchControl_Url = searchControl_Url + "&endTime=" + end_date + "%2023:59:59";
        }

        progressBar.setVisibility(View.VISIBLE);
        Log.d("ControlManageActivity", "----init: 4 五个参数 ---" + searchControl_Url);
        // dealResult recognises the reply only by this exact URL string, so searchControl_Url must
        // not change before the reply arrives.
        sendGetData(searchControl_Url);
    }

    /**
     * 展示删除提示信息
     *
     * @param zkId ：要删除内容（id）
     */
    private void showDelDialog(final int zkId) {
        // Builds a new dialog on every long press. zkId is captured for the confirm button.
        final DeleteDialog deleteDialog = new DeleteDialog(context);
        deleteDialog.setContentView(R.layout.layout_dialog);
        dialog_confirm = (Button) deleteDialog.findViewById(R.id.dialog_confirm);
        dialog_cancel = (Button) deleteDialog.findViewById(R.id.dialog_cancel);
        dialog_confirm.setClickable(true);
        dialog_confirm.setFocusable(true);
        dialog_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is stored in delUrl so dealResult can tell the delete reply apart from a
                // query reply.
                delUrl = ReqUrl.ROOT_URL + "/Imgive/api/qualityControlApi_deleteQualityControl.action" +
                        "?id=" + zkId + "&doctid=" + BaseApplication.dmid;
                sendGetData(delUrl);
                if (!deleteDialog.isShowing() || deleteDialog == null) {
                    return;
                }
                deleteDialog.dismiss();
            }
        });

        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the pending index means a later 1200 message removes no row.
                delPosition = -1;
                if (!deleteDialog.isShowing() || deleteDialog == null) {
                    return;
                }
                deleteDialog.dismiss();
            }
        });
        deleteDialog.show();
    }

    /**
     * 设置ListView的适配器或刷新Adapter
     */
    private void setAdapterOrNotify() {
        // Load-more keeps the adapter, because parseJson appended to the same list. A refresh
        // swapped dataList for a new list, so a new adapter is attached. addMore is cleared
        // afterwards in both cases.
        listview.onRefreshComplete();
        if (addMore) {
            if (adapter == null) {// 只有第一次进入才会是空
                adapter = new MyAdapter(dataList);
                mListView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        } else {
            if (adapter != null) {
                adapter = null;
            }
            adapter = new MyAdapter(dataList);
            mListView.setAdapter(adapter);
        }
        addMore = false;

        // Registered again on each call. It saves the first visible row only when scrolling stops,
        // which setSelection below uses to restore the view.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(
                    AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    mPosition = mListView.getFirstVisiblePosition();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }

        });
        // Goes back to the last saved scroll position after the data changes, instead of jumping
        // to the top.
        mListView.setSelection(mPosition);
    }

    @Override
    public void dealResult(String type, int ret, String error, String strResult,
                           String url) {
        Log.d("ControlManageActivity", "----url: " + strResult);
        // A reply whose url matches neither the current query URL nor the current delete URL is
        // ignored, including replies to older queries.
        if (url.equals(searchControl_Url)) {//查询质控数据
            if (1 == ret) {
                if (strResult == null || "".equals(strResult)) {// 没有更多可以加载了
                    handler.sendEmptyMessage(100);
                    return;
                }
                // Parsing happens before message 200 is posted, so the handler finds dataList
                // already updated.
                parseJson(strResult);
                handler.sendEmptyMessage(200);
            } else {// 操作失败，加载失败
                handler.sendEmptyMessage(600);
            }
        } else if (url.equals(delUrl)) {
            if (ret == 1) {
                handler.sendEmptyMessage(1200);
            } else {
                // On failure only a toast is shown. delPosition keeps its value and the row stays.
                ToastShow.toastShow(context, "操作失败,请稍后再试");
            }
        }
    }


    /**
     * 解析返回的数据
     *
     * @param strResult
     */
    private void parseJson(String strResult) {
        // The date pattern matches text such as an abbreviated month, day, comma, year, then
        // 12-hour time with an AM/PM marker.
        Gson gson = new GsonBuilder().setDateFormat("MMM dd,yyyy hh:mm:ss a")
                .create();
        List<ControlSugarBean> list = gson.fromJson(strResult,
                new TypeToken<List<ControlSugarBean>>() {
                }.getType());
        // Load-more appends to the existing list. A refresh replaces the reference, which is why
        // setAdapterOrNotify then attaches a new adapter.
        if (addMore) {
            dataList.addAll(list);
        } else {
            dataList = list;
        }
    }

    @Override
    public void dismissProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * 改变时间
     */
    private String start_date = "", end_date = "";
    /**
     * Default qualified filter, restored by onResume and when a search returns it empty.
     */
    private String qualified = "3";

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 400 is the request code sent by the search button. Empty extras fall back to the
        // defaults, and the list restarts at page 1.
        switch (requestCode) {
            case 400:
                if (null != data) {
                    start_date = data.getStringExtra("start_date");
                    end_date = data.getStringExtra("end_date");
                    qualified = data.getStringExtra("qualified");
                    ksid = data.getStringExtra("ksid");
                    if (TextUtils.isEmpty(ksid)) {
                        ksid = BaseApplication.deptId;
                    }
                    if (TextUtils.isEmpty(start_date)) {
                        start_date = "";
                    }
                    if (TextUtils.isEmpty(end_date)) {
                        end_date = "";
                    }
                    if (TextUtils.isEmpty(qualified)) {
                        qualified = "3";
                    }
                    pageNum = 1;
                    init();
                }
                break;
        }
    }

    /**
     * Caches the row's child views. They are injected from the inflated row when the holder is
     * created.
     */
    private class ViewHolder {
        public ViewHolder(View view) {
            x.view().inject(this, view);
        }

        @ViewInject(R.id.tv_time)
        TextView tv_time;
        @ViewInject(R.id.tv_jixing)
        TextView tv_jixing;
        @ViewInject(R.id.tv_jqxh)
        TextView tv_jqxh;
        @ViewInject(R.id.tv_szph)
        TextView tv_szph;
        @ViewInject(R.id.tv_jctgq)
        TextView tv_jctgq;
        @ViewInject(R.id.tv_pgygq)
        TextView tv_pgygq;
        @ViewInject(R.id.tv_pgjyjg)
        TextView tv_pgjyjg;
        @ViewInject(R.id.tv_pgzkfw)
        TextView tv_pgzkfw;
        @ViewInject(R.id.tv_sfzk)
        TextView tv_sfzk;
        @ViewInject(R.id.tv_csjg)
        TextView tv_csjg;
        @ViewInject(R.id.tv_czr)
        TextView tv_czr;
        @ViewInject(R.id.tv_ksname)
        TextView tv_ksname;
        @ViewInject(R.id.tv_add)
        TextView tv_add;
        @ViewInject(R.id.zkyjb)
        TextView zkyjb;
        @ViewInject(R.id.v1)
        View v1;

    }

    /**
     * The list given to the constructor goes to the base adapter, but getView reads the activity's
     * dataList field.
     */
    private class MyAdapter extends ListViewBaseAdapter {

        public MyAdapter(List list) {
            super(list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_control, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            LogUtil.i("position=" + position);

            // The top divider v1 is shown only on the first row, and is hidden again when a
            // recycled view is used for another row.
            if (position == 0) {
                holder.v1.setVisibility(View.VISIBLE);
            } else {
                holder.v1.setVisibility(View.GONE);
            }
            ControlSugarBean bean = dataList.get(position);
            String qualityControlContent = bean.getQualityControlContent();
            Gson gson = new Gson();
            // Each time a row is bound, the record's JSON content string is parsed into a
            // ControlAddBean and attached to the record.
            ControlAddBean controlAddBean = gson.fromJson(qualityControlContent, ControlAddBean.class);
            bean.setControlAddBean(controlAddBean);
            controlAddBean = bean.getControlAddBean();

            holder.tv_time.setText(MyTime.getDate(bean.getQualityControlDate()));
            holder.tv_jixing.setText(controlAddBean.getModel());
            holder.tv_jqxh.setText(controlAddBean.getMachineSeq());
            holder.tv_szph.setText(controlAddBean.getShizhiBatchNo());
            // "0" shows not expired and "1" shows expired. Any other value sets no text. The same
            // rule applies to the other batch-number check below.
            if (controlAddBean.getIsJianceBatchNo().equals("0")) {
                holder.tv_jctgq.setText("未过期");
            } else if (controlAddBean.getIsJianceBatchNo().equals("1")) {
                holder.tv_jctgq.setText("过期");
            }
            if (controlAddBean.getIsPinguanBatchNo().equals("0")) {
                holder.tv_pgygq.setText("未过期");
            } else if (controlAddBean.getIsPinguanBatchNo().equals("1")) {
                holder.tv_pgygq.setText("过期");
            }
            holder.tv_pgjyjg.setText(controlAddBean.getPinguanResult());
            holder.tv_pgzkfw.setText(controlAddBean.getPinguanRange());
            // The mapping is inverted on purpose: isZaiKong "1" shows 否 (no) and "0" shows 是
            // (yes).
            if (controlAddBean.getIsZaiKong().equals("1")) {
                holder.tv_sfzk.setText("否");
            } else if (controlAddBean.getIsZaiKong().equals("0")) {
                holder.tv_sfzk.setText("是");
            }
            holder.tv_csjg.setText(controlAddBean.getTestResult());
            // Levels "1", "2" and "3" map to high, medium and low. Other values set no text.
            if (controlAddBean.getZkLevel().equals("1")) {
                holder.zkyjb.setText("高");
            } else if (controlAddBean.getZkLevel().equals("2")) {
                holder.zkyjb.setText("中");
            } else if (controlAddBean.getZkLevel().equals("3")) {
                holder.zkyjb.setText("低");
            }
            ControlSugarBean.QualityControlDoctorBean qualityControlDoctor = bean.getQualityControlDoctor();
            holder.tv_czr.setText(qualityControlDoctor.getDoctname());
            ControlSugarBean.QualityControlBranchBean qualityControlBranch = bean.getQualityControlBranch();
            holder.tv_ksname.setText(qualityControlBranch.getKsname());

            // Every row shows the manual-upload label, whatever the record's content.
            holder.tv_add.setText("手动上传");

            return convertView;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the navigation popup so it is not left open while another screen is in front.
        if (mtitlePopupWindow.isShowing()) {
            mtitlePopupWindow.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onActivityResult runs before onResume. After a search, isSearch makes this call skip the
        // reset so the new filters survive. Any other return, such as from adding or viewing a
        // record, clears the filters and reloads page 1.
        if (!isSearch) {
            start_date = "";
            end_date = "";
            qualified = "3";
            pageNum = 1;
            init();
        } else {
            isSearch = false;
        }
    }

    /**
     * 判断数据展示验证标志
     */
    private boolean isSearch = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.xxskjq:
                startActivity(new Intent(context, ControlLockMachineActivity.class));
                break;
            case R.id.cb_search:
                isSearch = true;
                Intent intent = new Intent(context, SearchActivity.class);
                intent.putExtra("control", 1);
                // Request code 400 is the one onActivityResult handles.
                startActivityForResult(intent, 400);
                break;
            case R.id.cb_add:
                startActivity(new Intent(context, ControlManageTestPaperActivity.class));
                break;
            case R.id.rl_menu:
                mtitlePopupWindow.showAsDropDown(relHead);
                break;
            case R.id.iv_photo:
                BaseApplication.getMtitlePopupWindowInstance(this).funClick(6);
                break;
        }
    }
}
