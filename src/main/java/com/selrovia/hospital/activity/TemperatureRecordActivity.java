/*
 * Shows one day's temperature readings for a department's patients in two views: a per-patient
 * grid showing each patient's newest reading, and a flat list of all readings, both sorted by bed
 * number. Readings are downloaded page by page into a LitePal table, and every redraw rebuilds
 * both lists from that table in parseData. New readings and cooling edits are first saved locally
 * with updateState 0 and then posted to the server. Rows still at 0 are batch-uploaded at the
 * start of the next getSyncData, before any download, because a first-page download clears the
 * table. Network callbacks mostly report back by posting message codes to the handler, which then
 * parses, redraws or updates sync state.
 */
package com.selrovia.hospital.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.adapter.ListViewBaseAdapter;
import com.selrovia.hospital.adapter.SpinnerAdapterMe;
import com.selrovia.hospital.bean.PatientBean;
import com.selrovia.hospital.bean.TemperatureBean;
import com.selrovia.hospital.bean.TiWenJiLuBean;
import com.selrovia.hospital.constant.MyConstant;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.picker.MyDatePicker;
import com.selrovia.hospital.picker.MyTimePicker;
import com.selrovia.hospital.util.AppManager;
import com.selrovia.hospital.util.ConnectionUtils;
import com.selrovia.hospital.util.DateTimeUtils;
import com.selrovia.hospital.util.DensityUtil;
import com.selrovia.hospital.util.LocalUtils;
import com.selrovia.hospital.util.LogUtil;
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.NativeMethodUtils;
import com.selrovia.hospital.util.ObservableScrollView;
import com.selrovia.hospital.util.ScrollViewListener;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.ToastShow;
import com.selrovia.hospital.util.ToastUtil;
import com.selrovia.hospital.util.UIUtils;
import com.selrovia.hospital.util.WifiUtils;
import com.selrovia.hospital.view.CircularImageView;
import com.selrovia.hospital.view.DeleteDialog;
import com.selrovia.hospital.view.MyListView;
import com.selrovia.hospital.view.popupbutton.PopupButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 体温记录
 */
public class TemperatureRecordActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "TemperatureRecord";
    @ViewInject(R.id.progressBar)
    private ProgressBar progressBar;
    public final static String tiwenjilu = "tiwenjilu";
    @ViewInject(R.id.rl_menu)
    RelativeLayout rl_menu;
    @ViewInject(R.id.iv_photo)
    private CircularImageView iv_photo;
    @ViewInject(R.id.rl_photo_top)
    RelativeLayout rl_photo_top;
    @ViewInject(R.id.tv_top_title)
    TextView tv_top_title;
    @ViewInject(R.id.rel_head)
    private RelativeLayout relHead;
    private MtitlePopupWindow mtitlePopupWindow;

    private TextView tvTitle;
    private Button dialog_confirm;
    @ViewInject(R.id.rl_date_left)
    RelativeLayout rl_date_left;
    @ViewInject(R.id.rl_date_right)
    RelativeLayout rl_date_right;
    private MyDatePicker datePicker;
    @ViewInject(R.id.tv_date)
    TextView tv_date;
    private AlertDialog mDialog;

    @ViewInject(R.id.btn_qiehuan)
    private Button btnQiehuan;
    @ViewInject(R.id.grid_pressure)
    PullToRefreshListView gridView;
    @ViewInject(R.id.listview)
    private PullToRefreshListView listview;
    @ViewInject(R.id.ll_content)
    private LinearLayout ll_content;
    @ViewInject(R.id.ll_content1)
    private LinearLayout ll_content1;

    @ViewInject(R.id.cb_data_commit)
    private CheckBox cbDataCommit;
    @ViewInject(R.id.pbtn_selector)
    private PopupButton pbtn_selector;
    /**
     * The add-reading dialog is kept in a field so that getSyncData, the save and cancel buttons,
     * the delete confirmation and onPause can all dismiss whichever one is open.
     */
    private AlertDialog addDialog;
    /**
     * Selected day as zero-padded yyyy-MM-dd, written only by updateDateDisplay. It is the time
     * parameter of the download, the date part of new readings, and the substring parseData looks
     * for in each row's testday.
     */
    private String mDate;

    @ViewInject(R.id.cb_data_commit)
    TextView cb_data_commit;
    @ViewInject(R.id.iv_surgar_search)
    private CheckBox iv_surgar_search;
    /**
     * Day the arrow buttons step from. The date picker's confirm resets it from mDate, so arrows
     * continue from a picked date.
     */
    private Date curDate = new Date();
    private Calendar calendar = Calendar.getInstance();

    /**
     * 未上传的的数据集合。
     */
    private List<TemperatureBean> UnUpload = new ArrayList<>();

    private int numPerPage = 50;
    /**
     * Server page to request. 1 is the first page, and parseJson clears the local table before
     * saving it. Footer pulls increment it. The value -1, set on result code 101, blocks those
     * increments and still counts as a first page under the pageNum <= 1 check.
     */
    private int pageNum = 1;

    /**
     * Type code sent with a new reading, set by the dialog spinner; "2" is what the spinner's
     * first position maps to.
     */
    private String testType = "2";

    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;
    private long markTime;
    private TextView etBloodSugar;
    private EditText etBloodSugarwljw;
    /**
     * Shared current record. Grid clicks point it at a patient copy, and wljw saves point it at
     * the edited reading. Saves act on whatever it holds at that
     * moment.
     */
    private TemperatureBean jilu;
    private String docName = "";
    private String patName = "";
    private String bedNum = "";
    private int blType;

    /**
     * Copy of every local row, reloaded at the start of each parseData.
     */
    private List<TemperatureBean> dataList = new ArrayList<>();

    /**
     * One entry per patient and the grid's data source. Each entry's tiwen holds that patient's
     * qualifying readings for mDate, newest first.
     */
    private List<TiWenJiLuBean> dataListNew = new ArrayList<>();
    /**
     * Maps uhid, as a string, to the first row seen for that patient. It is only used to pick one
     * representative row per patient while building dataListNew.
     */
    private HashMap<String, TemperatureBean> dataMapNew = new HashMap<String, TemperatureBean>();
    private MListViewAdapter mlistViewAdapter;
    /**
     * Every qualifying reading of every patient in one list, used as the flat list view's data
     * source.
     */
    private List<TemperatureBean> listlist = new ArrayList<>();
    /**
     * false shows the grid and true shows the flat list. btn_qiehuan toggles it, and the default
     * false matches the views made visible in onCreate.
     */
    private boolean showType;

    private TextView tvBloodType;

    private MyListView list;

    private ObservableScrollView scrollView;
    private MyTimePicker timePicker;

    /**
     * Message codes for the handler. Request callbacks post these instead of rebuilding lists or
     * views themselves, so that work runs through the handler one message at a time in posting
     * order.
     */
    private final int DELETE_NO_HINT = 407;
    private final int SUCCESS_HINT = 200;
    private final int UnUpload_SUCCESS_HINT = 201;
    private final int GETDATA_HINT = 202;
    private final int UnUpload_FAIL_HINT = 301;
    private final int DELETE_INVALID_HINT = 401;
    private final int OPERATION_FAILARE_Hint = 700;
    private final int FINISH_Hint = 801;
    private final int GETgetSyncData_Hint = 802;
    private final int UPDATA_CACHE_STATE_Hint = 804;
    private final int Submit_Data_Hint = 805;
    private final int getTempratureData_Hint = 806;
    private final int YITIJI = 6000;
    /**
     * Built with the no-argument constructor while the activity is being constructed, so it binds
     * to that thread's looper and runs the cases below in the order they were posted.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                case SUCCESS_HINT:
                    // Redraws both lists, recounts pending rows for the sync button, then hides
                    // the progress bar.
                    setAdapterOrNotify();
                    showSyncNotify();
                    showDialog(false);
                    break;
                case UnUpload_SUCCESS_HINT:
                    ToastUtil.t("数据同步成功");
                    // sent is the snapshot taken in upLoadTiWen, not UnUpload itself.
                    // searchUnUpload clears UnUpload in place, so that list may already be empty.
                    // Each uploaded row is set to updateState 1 and saved, which takes it out of
                    // the pending set.
                    List<TemperatureBean> sent = (List<TemperatureBean>) msg.obj;
                    if (sent != null && sent.size() > 0) {
                        for (TemperatureBean bean : sent) {
                            bean.setUpdateState(1);
                            bean.saveThrows();
                        }
                    }
                    break;
                case UnUpload_FAIL_HINT:
                    ToastUtil.t("数据同步失败");
                    // After a failed batch upload the rows keep updateState 0 and are retried on
                    // the next sync; the screen is redrawn from local data.
                    handler.sendEmptyMessage(GETDATA_HINT);
                    break;
                case GETDATA_HINT:
                    // Rebuilds the lists from the local table only; no request is made.
                    parseData();
                    break;
                case DELETE_INVALID_HINT:
                    ToastUtil.t(UIUtils.getString(R.string.LocalDataOnly));
                    break;
                case FINISH_Hint:
                    // Last step of every parseData and of an empty download page. Hiding the
                    // progress bar here also releases the busy check at the top of getSyncData.
                    showSyncNotify();
                    setAdapterOrNotify();
                    progressBar.setVisibility(View.GONE);
                    break;
                case DELETE_NO_HINT:
                    ToastUtil.t("请刷新后再删");
                    break;
                case OPERATION_FAILARE_Hint:
                    Toast.makeText(TemperatureRecordActivity.this, UIUtils.getString(R.string.OperationFailedPleaseRetry), Toast.LENGTH_SHORT).show();
                    handler.sendEmptyMessage(GETDATA_HINT);
                    break;
                case GETgetSyncData_Hint:
                    getSyncData();
                    break;
                case UPDATA_CACHE_STATE_Hint:
                    // The saved row may no longer exist locally. The state update then does
                    // nothing.
                    TemperatureBean saved = msg.obj == null ? null : LitePal.find(TemperatureBean.class, (Long) msg.obj);
                    if (saved != null) {
                        //更新缓存与服务器的同步状态。
                        saved.setUpdateState(1);
                        saved.saveThrows();
                    }
                    break;
                case Submit_Data_Hint:
                    // Every reply to this upload ends in GETDATA_HINT or 300, both of which only
                    // redraw, so a pending upload is not followed by a download in the same sync.
                    upLoadTiWen();
                    LogUtil.d("UnUpload.size=", "" + UnUpload.size());
                    break;
                case getTempratureData_Hint:
                    getTempratureData();
                    break;
                case 300:
                    // Posted when a reply body cannot be parsed as the expected JSON; it also
                    // clears the progress bar.
                    ToastUtil.t(UIUtils.getString(R.string.ReturnDataFormatError));
                    progressBar.setVisibility(View.GONE);
                    break;
                case 1400:
                    // Shown when an offline delete is refused for a row that has an addtime.
                    Toast.makeText(TemperatureRecordActivity.this, UIUtils.getString(R.string.LocalDataOnly), Toast.LENGTH_LONG).show();
                    break;
                /**
                 * 错误，重复提交
                 */
                case 2400:
                    showDialog(false);
                    // Posted when the server answers a single save with code 0 and its "last mark
                    // samll two hour" message. The local row stays at updateState 0.
                    Toast.makeText(TemperatureRecordActivity.this, UIUtils.getString(R.string.DuplicatedEatMark), Toast.LENGTH_SHORT).show();
                    break;
                /*
                 * 提交成功的返回状态
                 */
                case 1700:
                    Toast.makeText(TemperatureRecordActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                    //网络返回好后在重新获取数据
                    handler.sendEmptyMessage(GETgetSyncData_Hint);
                    break;
                case 2700:
                    ToastUtil.t(UIUtils.getString(R.string.NetworkErrorLocalSaved));
                    break;
                case YITIJI://医体机刷新
                    // Posted with a delay from onBackData; it runs a full sync.
                    getSyncData();
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_temperature_jilu);
        // Injection fills every @ViewInject field, so it has to run before the title text and
        // initListener, which use those fields.
        x.view().inject(this);
        tv_top_title.setText("体温记录");
        initListener();
        // setDateTime fills mDate, which the getSyncData call at the end of onCreate puts into the
        // download URL.
        setDateTime();
        mtitlePopupWindow = BaseApplication.getMtitlePopupWindowInstance(TemperatureRecordActivity.this);

        // Fills pbtn_selector. saveData later turns its label into the standard time sent with a
        // new reading.
        NativeMethodUtils.initBzTime(TemperatureRecordActivity.this, pbtn_selector, MyConstant.TW_BZTime);
        // BOTH lets the grid be pulled from either end: a header pull reloads page 1 and a footer
        // pull asks for the next page.
        gridView.setMode(PullToRefreshBase.Mode.BOTH);
        // 设置下拉刷新文本
        gridView.getLoadingLayoutProxy(false, true)
                .setPullLabel(UIUtils.getString(R.string.pull_refresh));
        gridView.getLoadingLayoutProxy(false, true)
                .setRefreshingLabel(UIUtils.getString(R.string.pull_loading));
        gridView.getLoadingLayoutProxy(false, true)
                .setReleaseLabel(UIUtils.getString(R.string.pull_putdown));
        // 设置下拉刷新监听器
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A header pull clears any search filters and goes back to page 1. A footer pull
                // moves to the next page, except when pageNum is -1, which stays as it is.
                if (gridView.isHeaderShown()) {
                    initDefaultMember();
                    setPageNumOne();
                } else {
                    if(pageNum > -1) {
                        pageNum++;
                    }
                }
                Log.d(TAG, "onRefresh: +++++++");

                getSyncData();
            }
        });
        // The flat list only supports the header pull, and it resyncs with the current page and
        // filters unchanged.
        listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // 设置下拉刷新文本
        listview.getLoadingLayoutProxy(true, false)
                .setPullLabel(UIUtils.getString(R.string.pull_refresh));
        listview.getLoadingLayoutProxy(true, false)
                .setRefreshingLabel(UIUtils.getString(R.string.pull_loading));
        listview.getLoadingLayoutProxy(true, false)
                .setReleaseLabel(UIUtils.getString(R.string.pull_putdown));
        // 设置下拉刷新监听器
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.d(TAG, "onRefresh: +++++++");
                getSyncData();
            }
        });


        // The grid starts visible and the flat list hidden, matching showType false.
        gridView.setVisibility(View.VISIBLE);
        listview.setVisibility(View.GONE);

        initAvator();
        //添加默认的数据
        getSyncData();
    }

    /**
     * 从服务器获取当前体温信息的数据。
     */
    public void getSyncData() {
        // The add dialog shows the old readings list, so it is closed before a sync rebuilds the
        // data behind it.
        dialogDismiss(addDialog);
        if (WifiUtils.isNetConnected(this)) {
            // The visible progress bar serves as the busy flag. A second pull during a request
            // does not start another one; it only ends the pull animation through
            // setAdapterOrNotify.
            if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                ToastShow.toastShow(this, "已经在刷新数据...");
                Log.d(TAG, "已经在刷新数据...");

                setAdapterOrNotify();
                LocalUtils.write(TAG, "已经在刷新数据...");
                return;
            }
            // showSyncNotify reloads UnUpload from the table first, so the choice below sees the
            // current pending rows.
            showDialog(true);
            showSyncNotify();
            // With nothing pending, it downloads. Otherwise it uploads first, because a first-page
            // download deletes every local row, pending ones included.
            if (UnUpload == null || UnUpload.size() <= 0) {
                handler.sendEmptyMessage(getTempratureData_Hint);
            } else {
                handler.sendEmptyMessage(Submit_Data_Hint);
            }
        } else {
            LogUtil.d("没网了", "没网了");
            showDialog(false);
            //没网时显示本地缓存。
            parseData();
        }
    }

    /**
     * 从新获取服务器的体温信息，用来刷新表单。
     */
    private void getTempratureData() {
        Log.d(TAG, "------getTiWenData: ");
        if (WifiUtils.isNetConnected(TemperatureRecordActivity.this)) {
            // Query: department id, selected day, page, and the three search filters, each
            // URL-encoded. The filters are empty strings when no search is active.
            String url = ReqUrl.thermometerApi_getThermometerByTimeAndBranch
                    + "?ksid=" + BaseApplication.deptId + "&time=" + mDate + "&mtype=1&pageNumber=" + pageNum
                    + "&doctname=" + StringUtils.urlEncoder(docName) + "&name=" + StringUtils.urlEncoder(patName) + "&bednumber=" + StringUtils.urlEncoder(bedNum);

            LogUtil.i("", "-------体温数据结果result:" + url);
            LocalUtils.write("TempperatureRecordActivity.class", "体温记录url--" + url);
            new ConnectionUtils().sendGetRequest(url, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(final String result) {
                    try {
                        LogUtil.i("", "-------result" + result);
                        LocalUtils.write("TempperatureRecordActivity.class", "体温记录result2--" + result);
                        JSONObject json = new JSONObject(result);
                        JSONObject jsonObj = json.getJSONObject("result");
                        String data = jsonObj.getString("data");
                        JSONObject status = jsonObj.getJSONObject("status");
                        int code = status.getInt("code");
                        // A status code other than 1 or an empty data string falls back to
                        // redrawing from the cache, without touching the table.
                        if (1 != code) {
                            handler.sendEmptyMessage(GETDATA_HINT);
                            return;
                        }
                        if (data == null || "".equals(data)) {
                            handler.sendEmptyMessage(GETDATA_HINT);

                            return;
                        }
                        // The quoted string "null" becomes a JSON null, and an empty bztime pair
                        // is removed, so Gson does not try to read "" as a Date with the format
                        // set in parseJson.
                        data = data.replace("\"null\"", "null");
                        data = data.replace(",\"bztime\":\"\"", "");
                        parseJson(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(GETDATA_HINT);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Network failure falls back to the cached rows.
                    handler.sendEmptyMessage(GETDATA_HINT);
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });

        } else {
            ToastShow.toastShow(this, "网络出现问题，请重试");
            parseData();
        }
    }

    /**
     * 将体检记录集合数据转换成体温记录实体。
     *
     * @param dataStr
     */
    private void parseJson(String dataStr) {
        Gson gson = new GsonBuilder().setDateFormat("yyyy-M-d H:mm:ss").create();//全局设置Date解析格式
        // The pattern's single-letter M, d and H also accept two digits, so padded and unpadded
        // server dates both parse.
        List<TemperatureBean> sugarBeans = new ArrayList<>();
        sugarBeans = gson.fromJson(dataStr, new TypeToken<ArrayList<TemperatureBean>>() {
        }.getType());
        // A first page, including pageNum -1, replaces the whole table. Later pages are appended.
        if (pageNum <= 1) {
            LitePal.deleteAll(TemperatureBean.class);
        }
        if (sugarBeans != null && sugarBeans.size() > 0) {
            for (TemperatureBean bean : sugarBeans) {
                // Downloaded rows are marked as already synced so searchUnUpload does not queue
                // them for upload.
                bean.setUpdateState(1);
            }
            LitePal.saveAll(sugarBeans);
            parseData();
        } else {
            // An empty page saves nothing and only triggers a redraw.
            handler.sendEmptyMessage(FINISH_Hint);
        }
    }

    /**
     * 解析及排序，查询本地数据。
     */
    public void parseData() {
        dataList.clear();
        dataList.addAll(searchAllData());
        if (dataList.size() == 0) {
            handler.sendEmptyMessage(FINISH_Hint);
            return;
        }
        dataMapNew.clear();
        dataListNew.clear();
        listlist.clear();
        List<TemperatureBean> mList = new ArrayList<>();
        if (dataList != null) {
            mList.addAll(dataList);
        }
        //列出人员
        for (TemperatureBean b : mList) {
            // Grouping by uhid: the first row met for each patient becomes that patient's grid
            // entry; later rows only add readings.
            if (!dataMapNew.containsKey(b.uhid)) {
                dataMapNew.put(b.uhid + "", b);
            }
        }
        // HashMap key order is not defined, so dataListNew starts in arbitrary order until the bed
        // sort near the end of this method.
        for (String uhid : dataMapNew.keySet()) {
            TemperatureBean jilu = dataMapNew.get(uhid);
            TiWenJiLuBean jilu1 = new TiWenJiLuBean(jilu);
            dataListNew.add(jilu1);
        }
        //排序：按时间先后；
        Comparator<TemperatureBean> comparator = new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                int num = 0;
                try {
                    long t1 = ((TemperatureBean) o1).testtime.getTime();
                    long t2 = ((TemperatureBean) o2).testtime.getTime();
                    long sub = t1 - t2;
                    if (sub == 0) {
                        num = 0;
                    } else if (sub >= 0) {
                        num = -1;
                    } else {
                        num = 1;
                    }
                } catch (Exception e) {
                    return num;
                }
                return num;
            }
        };
        for (TiWenJiLuBean p : dataListNew) {
            for (TemperatureBean j : mList) {
                if (p.uhid.equals(j.uhid)) {
                    // A reading qualifies only if its testday contains mDate and its value parses
                    // to a number above zero. Values such as "0", "-1" or "abc" are left out of
                    // both views.
                    if (StringUtils.getString(j.testday).contains(mDate)) {
                        if (j.value != null && !j.value.equals("")) {
                            float afterPrandial = 0;
                            try {
                                afterPrandial = Float.parseFloat(j.value);
                            } catch (Exception e) {

                            }
                            if (afterPrandial > 0) {
                                p.tiwen.add(j);
                            }
                        }
                    }
                }
            }
            // After this sort, index 0 of each patient's tiwen is the newest reading, which the
            // grid row shows.
            Collections.sort(p.tiwen, comparator);
        }
        //排序：按床号排序  数字:  
        final Pattern pattern = Pattern.compile("\\D");
        Comparator comparator2 = new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                int num = 0;
                TemperatureBean b1 = (TemperatureBean) o1;
                TemperatureBean b2 = (TemperatureBean) o2;
                int bednum1 = -1;
                int bednum2 = -1;
                try {
                    bednum1 = Integer.parseInt(pattern.matcher(StringUtils.getString(b1.bednumber).trim()).replaceAll("").trim());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    bednum2 = Integer.parseInt(pattern.matcher(StringUtils.getString(b2.bednumber).trim()).replaceAll("").trim());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (bednum1 == bednum2) {
                    String str1 = StringUtils.getString(b1.bednumber).trim();
                    String str2 = StringUtils.getString(b2.bednumber).trim();
                    if (str1.length() == str2.length()) {
                        num = 0;
                    } else if (str1.length() > str2.length()) {
                        num = -1;
                    } else {
                        num = 1;
                    }
                } else {
                    if (bednum1 > bednum2) {
                        num = 1;
                    } else {
                        num = -1;
                    }
                }
                return num;
            }
        };


        for (TiWenJiLuBean jilu : dataListNew) {
            if (jilu.tiwen != null && jilu.tiwen.size() > 0) {
                listlist.addAll(jilu.tiwen);
            }
        }
        // Only after a search returns (isSearch true) are both lists narrowed to the filter
        // fields.
        if (isSearch) {
            filterData(dataListNew, listlist);
        }

        // Both views are sorted with the same bed comparator, so grid and list follow the same bed
        // order.
        Collections.sort(listlist, comparator2);
        Collections.sort(dataListNew, comparator2);

        handler.sendEmptyMessage(FINISH_Hint);
    }

    /**
     * 对搜索数据进行筛选。
     *
     * @param dataListNew
     * @param listlist
     */
    private void filterData(List<TiWenJiLuBean> dataListNew, List<TemperatureBean> listlist) {
        // The loop runs two passes: pass 0 narrows the patient list and pass 1 the reading list,
        // with the same test. An entry is kept only if its doctname is non-null and contains
        // docName, its name contains patName, and its bednumber contains bedNum. An empty filter
        // matches every string, and bedNum "1" keeps beds "1", "12" and "21".
        for (int x = 0; x < 2; x++) {
            if (x == 0) {
                List<TiWenJiLuBean> removeLater = new ArrayList<>();
                for (TiWenJiLuBean bean : dataListNew) {
                    if (bean.doctname != null && bean.doctname.contains(docName)
                            && bean.name.contains(patName)
                            && bean.bednumber.contains("" + bedNum)) {
                        removeLater.add(bean);
                    }
                }
                dataListNew.clear();
                dataListNew.addAll(removeLater);
            } else if (x == 1) {
                List<TemperatureBean> removeLater1 = new ArrayList<>();
                for (TemperatureBean bean : listlist) {
                    if (bean.doctname != null && bean.doctname.contains(docName)
                            && bean.name.contains(patName)
                            && bean.bednumber.contains("" + bedNum)) {
                        removeLater1.add(bean);
                    }
                }
                listlist.clear();
                listlist.addAll(removeLater1);
            }
        }
    }

    /**
     * 上传未上传的记录到服务器。
     */
    private void upLoadTiWen() {
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        String json = gson.toJson(UnUpload);
        // A copy is taken because showSyncNotify can clear UnUpload in place before the reply
        // arrives. The success message hands this copy to the handler to mark as synced.
        final List<TemperatureBean> sent = new ArrayList<>(UnUpload);
        String baseXueTangSaveUrl = ReqUrl.ROOT_URL + "/Imgive/api/thermometerApi_addBatch.action";
        RequestParams params = new RequestParams("UTF-8");
        // The whole pending set goes as one JSON array in the "file" form field, with dates
        // written as zero-padded yyyy-MM-dd HH:mm:ss.
        params.addBodyParameter("file", json);
        if (WifiUtils.isNetConnected(TemperatureRecordActivity.this)) {
            LogUtil.d("", "url=" + baseXueTangSaveUrl + json.toString());
            new ConnectionUtils().sendPostRequest(baseXueTangSaveUrl, params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtil.d("", "ok----------" + result);
                    try {
                        LogUtil.i("", "result=" + result);
                        JSONObject json = new JSONObject(result);
                        String s1 = json.getString("result");
                        if (TextUtils.isEmpty(s1)) {
                            handler.sendEmptyMessage(GETDATA_HINT);
                            return;
                        }
                        JSONObject jsonObj = json.getJSONObject("result");
                        JSONObject status = jsonObj.getJSONObject("status");
                        int code = status.getInt("code");
                        String msg = status.getString("msg");
                        // The "last mark samll two hour" reply is treated like other non-success
                        // codes: the rows stay pending and the screen is redrawn.
                        if (code == 0 && msg.equals("last mark samll two hour")) {
                            handler.sendEmptyMessage(GETDATA_HINT);
                            return;
                        } else if (1 == code && msg.equals("ok")) {
                            String data = jsonObj.getString("data");
                            //上传成功更改数据，设置更新状态。
                            handler.obtainMessage(UnUpload_SUCCESS_HINT, sent).sendToTarget();
                            handler.sendEmptyMessage(GETDATA_HINT);
                            return;
                        }
                        handler.sendEmptyMessage(GETDATA_HINT);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(300);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    handler.sendEmptyMessage(GETDATA_HINT);
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        } else {
            // Offline: nothing is sent and the screen is redrawn from local rows.
            handler.sendEmptyMessage(GETDATA_HINT);
        }
    }


    private void showAddSugarDialog(TiWenJiLuBean jilu) {
        // Only one add dialog exists at a time. Its save and cancel buttons are routed through the
        // activity's onClick by id, so the previous one is closed first.
        dialogDismiss(addDialog);

        addDialog = new AlertDialog.Builder(this).create();
        View view = View.inflate(this, R.layout.dialog_temperature, null);
        view.setBackgroundColor(Color.TRANSPARENT);
        Spinner et_spiner = (Spinner) view.findViewById(R.id.et_spiner);
        // Spinner position to type code: 0 gives "2", 1 gives "1", and any later position p gives
        // p + 1 (position 2 gives "3"). The list adapters map the code back to a label at index
        // code - 1.
        et_spiner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    testType = "2";
                } else if (position == 1) {
                    testType = "1";
                } else {
                    testType = "" + (position + 1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        String[] strs = getResources().getStringArray(R.array.xuanxiang);
        SpinnerAdapterMe et_spiner_adapter = new SpinnerAdapterMe(this, strs);
        et_spiner.setAdapter(et_spiner_adapter);


        RadioGroup radio_title = (RadioGroup) view.findViewById(R.id.radio_title);
        tvBloodType = (TextView) view.findViewById(R.id.tv_blood_type);
        timePicker = (MyTimePicker) view.findViewById(R.id.timePicker);

        list = (MyListView) view.findViewById(R.id.listView);
        scrollView = (ObservableScrollView) view.findViewById(R.id.scrollView);

        scrollView.setVerticalScrollBarEnabled(false);
        // The scroll bar stays hidden until the dialog's scroll view is first scrolled.
        scrollView.setScrollViewListener(new ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                scrollView.setVerticalScrollBarEnabled(true);
            }
        });

        // The reading list sits inside the scroll view. While a finger is down, the parent is
        // asked not to intercept touches so the list can scroll; on ACTION_UP the parent gets
        // scrolling back. Returning false leaves the touch for the list to handle.
        list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    scrollView.requestDisallowInterceptTouchEvent(false);
                    return false;
                }
                scrollView.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });


        tvTimeName = (TextView) view.findViewById(R.id.tv_time_name);
        LinearLayout ll_surgar_add = (LinearLayout) view.findViewById(R.id.ll_surgar_add);
        etBloodSugar = (EditText) view.findViewById(R.id.et_blood_sugar);


        String color = "#F14794";
        String sex;
        // Sex "2" gets a pink ♀; any other value gets a blue ♂. The colour and symbol go into a
        // font tag rendered by Html.fromHtml.
        if (jilu.sex.equals("2")) {
            //女
            color = "#F14794";
            sex = "♀";
        } else {
            //男
            color = "#467AB8";
            sex = "♂";
        }
        // For example, bed 12, age 45 and sex "1" give "12床  name  <font
        // color='#467AB8'>♂45</font>  " followed by the admission number.
        String text = jilu.bednumber + "床" + "  " + jilu.name + "  <font color='" + color + "'>" + sex + StringUtils.getString(jilu.age) + "</font>  " + StringUtils.getString(jilu.inhosnumber);
        TextView tv_bed_num = (TextView) view.findViewById(R.id.tv_bed_num);
        tv_bed_num.setText(Html.fromHtml(text));
        saveBtn = (Button) view.findViewById(R.id.save_btn);
        Button cancelBtn = (Button) view.findViewById(R.id.cancel_btn);

        //添加点击事件
        saveBtn.setClickable(true);
        saveBtn.setFocusable(true);
        // save_btn and cancel_btn land in the activity's onClick, where save reads the dialog's
        // time picker and calls saveData.
        saveBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        xianshiXueTangTianJia(ll_surgar_add, jilu);

        addDialog.setView(view, 0, 0, 0, 0);
        addDialog.show();
    }

    private TextView tvTimeName;
    private Button saveBtn;
    private ListViewAdapter dialogAdapter;

    /**
     * Edits the cooled temperature (xinvalue) and remark of an existing reading. This dialog uses
     * its own listeners, so it does not go through the activity's save_btn case.
     */
    private void showWuLiJiangWenDialog(TemperatureBean jilu) {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        View view = View.inflate(this, R.layout.dialog_temperature_wljw, null);
        view.setBackgroundColor(Color.TRANSPARENT);
        etBloodSugarwljw = (EditText) view.findViewById(R.id.et_blood_sugar);
        EditText et_beizhu = (EditText) view.findViewById(R.id.et_beizhu);

        // Both fields are pre-filled from the record, so saving without changes resends the
        // current values.
        etBloodSugarwljw.setText(StringUtils.getString(jilu.xinvalue));// xinvalue
        et_beizhu.setText(StringUtils.getString(jilu.beizhu));//beizhu

        String color = "#F14794";
        String sex;
        if (jilu.sex.equals("2")) {
            //女
            color = "#F14794";
            sex = "♀";
        } else {
            //男
            color = "#467AB8";
            sex = "♂";
        }
        String text = jilu.bednumber + "床" + "  " + jilu.name + "  <font color='" + color + "'>" + sex + StringUtils.getString(jilu.age) + "</font>  " + StringUtils.getString(jilu.inhosnumber);
        TextView tv_bed_num = (TextView) view.findViewById(R.id.tv_bed_num);
        tv_bed_num.setText(Html.fromHtml(text));

        Button saveBtn = (Button) view.findViewById(R.id.save_btn);
        Button cancelBtn = (Button) view.findViewById(R.id.cancel_btn);
        ImageView imageView = (ImageView) view.findViewById(R.id.wljw_ble);
        imageView.setVisibility(View.VISIBLE);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the patient's display fields are copied into the PatientBean. A reading
                // returned with request code 109 is written into etBloodSugarwljw, which is why
                // that view is kept in a field.
                PatientBean bean = new PatientBean();
                bean.sex = jilu.sex;
                bean.age = jilu.age;
                bean.bednumber = jilu.bednumber;
                bean.inhosnumber = jilu.inhosnumber;
                bean.name = jilu.name;
                NativeMethodUtils.startActivityBleTiWen(TemperatureRecordActivity.this, bean, 3);
            }
        });

        //添加点击事件
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add dialog is closed too, because saving triggers a redraw of the readings
                // it shows.
                if (TemperatureRecordActivity.this.addDialog != null) {
                    TemperatureRecordActivity.this.addDialog.dismiss();
                }

                saveDataWljw(jilu, etBloodSugarwljw.getText().toString(), et_beizhu.getText().toString());

                dialog.dismiss();

            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setView(view, 0, 0, 0, 0);
        dialog.show();
    }

    @Override
    public Object onBackData(Object data) {
        // A string result that contains MyConstant.YiTiJiModel schedules a resync after
        // MyConstant.YITIJIFRESHTIME; any other data is ignored. The return value is always "".
        boolean isFresh = false;
        if (data instanceof String) {
            String s = (String) data;
            if (s.contains(MyConstant.YiTiJiModel)) {
                isFresh = true;
            }
        }
        if (isFresh) {
            handler.sendEmptyMessageDelayed(YITIJI, MyConstant.YITIJIFRESHTIME);
        }
        return "";
    }

    /**
     * 保存时间选择的体温记录。
     *
     * @param hour
     * @param minute
     */
    private void saveData(int hour, int minute) {
        // jilu is set when a grid row is clicked, so a save with no patient chosen stops here.
        if (jilu == null) {
            ToastShow.toastShow(this, "请选择患者");
            return;
        }
        // jilu is a copy of the patient's row. Clearing LitePal's saved state makes the later
        // saveThrows insert a new row instead of overwriting the row it came from, including on
        // repeat saves from the same dialog.
        jilu.clearSavedState();
        long time = MyTime.getTime();
        String xiutingTime = "";
        try {
            // Keeps the current time of day but moves it to the selected day. If parsing fails,
            // time stays at now, so the date part falls back to today.
            String[] s1 = MyTime.getDateTimeHour(time).split(" ");
            String s = s1[1];
            xiutingTime = mDate + " " + s;
            time = MyTime.getTimeByStr(xiutingTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Date date = new Date(time);
        time = date.getTime();
        String testTimeStr = DateTimeUtils.formatToDate(new Date(time));
        // Only the date comes from the calculation above; hour and minute come from the picker and
        // seconds from the current clock. With the picker at 8:05 and the clock at second 42,
        // testtime is "<selected day> 08:05:42".
        String testTime = String.format(testTimeStr + " %02d:%02d:%02d", hour, minute, DateTimeUtils.getSecond(System.currentTimeMillis()));
        String sugarStr = etBloodSugar.getText().toString().trim();
        if (TextUtils.isEmpty(sugarStr)) {
            Toast.makeText(TemperatureRecordActivity.this, "请输入体温值", Toast.LENGTH_SHORT).show();
        } else {
            float value = 0f;
            try {
                value = Float.parseFloat(sugarStr);
            } catch (Exception e) {
                Toast.makeText(TemperatureRecordActivity.this, "请输入正确体温值", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
                return;
            }
            // bztime joins the selected day with the time derived from the selector's label.
            String bztime = mDate + " " + NativeMethodUtils.getTW_BZTM(pbtn_selector.getText().toString());

            // A non-empty value, valuetype "0", tid 0 and empty cooling fields select the
            // new-reading branch of addTiWenData.
            addTiWenData(value + "", testTime, bztime, mDate, "0", 0l, "", "", "");

        }
    }

    /**
     * 保存物理降温记录值。
     *
     * @param jilu       体温记录实体类
     * @param sugarValue 体温值
     * @param beizhu     备注
     */
    private void saveDataWljw(TemperatureBean jilu, String sugarValue, String beizhu) {
        // The check is on the shared field, which is set once any patient has been clicked in the
        // grid, not on the record being edited.
        if (this.jilu == null) {
            ToastShow.toastShow(this, "请选择患者");
            return;
        }
        long time = MyTime.getTime();
        String xiutingTime = "";
        try {
            String[] s1 = MyTime.getDateTimeHour(time).split(" ");
            String s = s1[1];
            xiutingTime = mDate + " " + s;
            time = MyTime.getTimeByStr(xiutingTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Date date = new Date(time);
        String xintime = MyTime.getDateTime();
        String sugarStr = sugarValue.trim();
        if (TextUtils.isEmpty(sugarStr)) {
            Toast.makeText(TemperatureRecordActivity.this, "请输入体温值", Toast.LENGTH_SHORT).show();
        } else {
            float value = 0f;
            try {
                value = Float.parseFloat(sugarStr);
            } catch (Exception e) {
                Toast.makeText(TemperatureRecordActivity.this, "请输入正确体温值", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
                return;
            }
            // jilu must point at the edited record, because addTiWenData writes the cooling fields
            // into jilu and saves it. Since that record was loaded from the table, the save
            // updates its existing row.
            this.jilu = jilu;
            addTiWenData("", "", "", "", "", jilu.tid, beizhu, "" + value, xintime);
        }
    }

    /**
     * 保存体温记录数据。
     *
     * @param value     体温值，为空时只修改物理降温记录
     * @param testtime  测量时间
     * @param bztime    标准时间
     * @param testdate  测量日期
     * @param valuetype 类型
     * @param tid       记录的服务器id
     * @param beizhu    备注信息
     * @param xinvalue  物理降温后的体温值
     * @param xintime   修改时间
     */
    private void addTiWenData(String value, String testtime, String bztime, String testdate, String valuetype, long tid, String beizhu, String xinvalue, String xintime) {
        String baseXueTangSaveUrl = ReqUrl.thermometerApi_add;
        RequestParams params = new RequestParams("UTF-8");

        // An empty value means a cooling edit: only the remark, cooled value, edit time and
        // operator are sent, keyed by the server id tid. Otherwise a full new reading is built
        // from the patient fields in jilu.
        if (StringUtils.getString(value).equals("")) {
            xinvalue = StringUtils.changeNumberTypeFLOOR(xinvalue);
            params.addBodyParameter("beizhu", beizhu);
            params.addBodyParameter("xinvalue", xinvalue);
            params.addBodyParameter("id", tid);
            params.addBodyParameter("xintime", xintime);
            params.addBodyParameter("caozuoren", BaseApplication.rolename);
            params.addBodyParameter("caozuorenid", BaseApplication.useid);

            // The same fields are copied into jilu so the local row matches what was sent while
            // the request is in flight.
            jilu.beizhu = beizhu;
            jilu.xinvalue = StringUtils.changeNumberTypeFLOOR(xinvalue);
            jilu.xintime = xintime;
            jilu.caozuoren = BaseApplication.rolename;
            jilu.caozuorenid = BaseApplication.useid;
        } else {
            value = StringUtils.changeNumberTypeFLOOR(value);
            params.addBodyParameter("hospitalid", jilu.hospitalid);
            params.addBodyParameter("uid", jilu.uid);
            params.addBodyParameter("uhid", jilu.uhid);
            params.addBodyParameter("ksid", jilu.ksid);
            params.addBodyParameter("doctid", BaseApplication.dmid);
            params.addBodyParameter("value", value);
            params.addBodyParameter("testType", testType);
            params.addBodyParameter("valuetype", valuetype);
            params.addBodyParameter("uploadtype", "1");

            params.addBodyParameter("testtime", testtime);
            // bztime is left out of the request when it is empty, but the local copy still gets
            // whatever MyTime.getTimeByDate returns for it.
            if (!StringUtils.getString(bztime).equals("")) {
                params.addBodyParameter("bztime", bztime);
            }
            params.addBodyParameter("testdate", testdate);
            jilu.doctid = BaseApplication.dmid;
            jilu.addName = BaseApplication.rolename;

            jilu.value = value;
            jilu.testType = testType;
            jilu.valuetype = valuetype;
            jilu.uploadtype = "2";

            jilu.testtime = MyTime.getTimeByDate(testtime);
            jilu.bztime = MyTime.getTimeByDate(bztime);
            jilu.testdate = testdate;
            // Setting testday to the selected day lets parseData list the new reading at once,
            // before any server reload.
            jilu.testday = jilu.testdate;

        }

        // The row is saved as pending before the request goes out. If the request fails, it stays
        // in UnUpload and goes out with the next batch upload in getSyncData.
        jilu.setUpdateState(0);
        jilu.saveThrows();
        // The local id is captured now because jilu can be replaced by another grid click before
        // the reply arrives.
        final long savedId = jilu.getLocalBaseObjId();
        // The screen is redrawn from the table immediately, without waiting for the server.
        handler.sendEmptyMessage(GETDATA_HINT);

        LogUtil.d("", "url=" + baseXueTangSaveUrl + "?uhid=" + jilu.uhid + "&ksid=" + jilu.ksid + "&doctid=" + BaseApplication.dmid + "&value=" + value + "&testType=" + testType
                + "&valuetype=" + valuetype + "&uploadtype=1" + "&testtime=" + testtime + "&testdate=" + testdate);
        new ConnectionUtils().sendPostRequest(baseXueTangSaveUrl, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    LogUtil.i("", "result=" + result);
                    JSONObject json = new JSONObject(result);
                    JSONObject jsonObj = json.getJSONObject("result");
                    JSONObject status = jsonObj.getJSONObject("status");
                    int code = status.getInt("code");
                    String msg = status.getString("msg");
                    if (code == 0 && msg.equals("last mark samll two hour")) {
                        handler.sendEmptyMessage(2400);
                        return;
                    } else if (1 == code) {
                        // Code 1 sends the captured id to the handler, which marks that row
                        // synced. Other codes and unparseable bodies leave it pending.
                        handler.obtainMessage(UPDATA_CACHE_STATE_Hint, savedId).sendToTarget();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On failure only a log line is written; the row keeps updateState 0 for the next
                // batch upload.
                LogUtil.d("addTiWenData()_onFailure", StringUtils.getString(ex.getMessage()));
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    private boolean isSearch = false;
    private int currentPosition = -1;

    private void xianshiXueTangTianJia(LinearLayout ll_surgar_add, TiWenJiLuBean jilu) {
        scrollView.setVisibility(View.VISIBLE);
        ll_surgar_add.setVisibility(View.VISIBLE);
        list.setVisibility(View.VISIBLE);
        tvBloodType.setVisibility(View.VISIBLE);

        dialogAdapter = null;
        // The adapter wraps the patient's own tiwen list, so it shows the qualifying readings for
        // mDate, newest first.
        dialogAdapter = new ListViewAdapter(jilu.tiwen);
        list.setAdapter(dialogAdapter);
    }

    /**
     * 设置当前用户名。
     */
    private void setDocName() {
        if ("0".equals(BaseApplication.roled)) {
            docName = BaseApplication.rolename;
        }
        docName = "";
    }

    private MyGridViewAdapter gridViewAdapter;

    /**
     * Both adapters are created on first use and only notified afterwards. They read dataListNew
     * and listlist directly, so those lists must be rebuilt before this call. onRefreshComplete
     * ends any running pull animation.
     */
    private void setAdapterOrNotify() {
        if (gridViewAdapter == null) {
            gridViewAdapter = new MyGridViewAdapter();
            gridView.setAdapter(gridViewAdapter);
            gridView.onRefreshComplete();
        } else {
            gridViewAdapter.notifyDataSetChanged();
            gridView.onRefreshComplete();
        }

        if (mlistViewAdapter == null) {
            mlistViewAdapter = new MListViewAdapter();
            listview.setAdapter(mlistViewAdapter);
            listview.onRefreshComplete();
        } else {
            mlistViewAdapter.notifyDataSetChanged();
            listview.onRefreshComplete();
        }
    }

    /**
     * 设置同步信息的提示view。
     */
    public void showSyncNotify() {
        // UnUpload is reloaded first. Offline, the sync button is shown. Online, it is hidden only
        // when nothing is pending; otherwise its visibility stays as it was.
        searchUnUpload();
        if (!WifiUtils.isNetConnected(TemperatureRecordActivity.this)) {
            if (cbDataCommit.getVisibility() == View.GONE) {
                cbDataCommit.setVisibility(View.VISIBLE);
            }
        } else {
            if (cbDataCommit.getVisibility() == View.VISIBLE && UnUpload.size() <= 0) {
                cbDataCommit.setVisibility(View.GONE);
            }
        }
    }

    private void searchUnUpload() {
        if (UnUpload != null) {
            // The old list is emptied in place before being replaced. This is why upLoadTiWen
            // keeps its own copy.
            UnUpload.clear();
        }
        UnUpload = searchData("updateState", "0");
    }

    /**
     * 查询数据
     *
     * @param column
     * @param param
     * @return
     */
    private List<TemperatureBean> searchData(String column, String param) {
        List<TemperatureBean> searchBeans = new ArrayList<>();
        List<TemperatureBean> parts;
        StringBuffer buffer = new StringBuffer();
        // Builds an unquoted condition such as "updateState = 0", which suits numeric values like
        // the one searchUnUpload passes.
        parts =
                LitePal.where(
                        buffer.append(column + " = ").append(param).toString()
                ).find(TemperatureBean.class);
        if (parts != null && parts.size() > 0) {
            searchBeans.addAll(parts);
        }
        return searchBeans;
    }

    /**
     * 查询数据
     *
     * @param column
     * @param param
     * @return
     */
    private List<TemperatureBean> searchLikeData(String column, String param) {
        List<TemperatureBean> searchBeans = new ArrayList<>();
        List<TemperatureBean> parts;
        StringBuffer buffer = new StringBuffer();
        parts =
                LitePal.where(
                        buffer.append(column + " like '%" + param + "%'").toString()
                ).find(TemperatureBean.class);
        if (parts != null && parts.size() > 0) {
            searchBeans.addAll(parts);
        }
        return searchBeans;
    }

    /**
     * Returns every local row, or an empty list, never null, so parseData can call size on it.
     */
    private List<TemperatureBean> searchAllData() {
        List<TemperatureBean> searchBeans = new ArrayList<>();
        List<TemperatureBean> parts;
        parts =
                LitePal.findAll(TemperatureBean.class);
        if (parts != null && parts.size() > 0) {
            searchBeans.addAll(parts);
        }
        return searchBeans;
    }

    public void showDialog(boolean isShow) {
        boolean isShow2 = isShow;
        // Offline the bar is always hidden, so the busy check in getSyncData cannot stay stuck
        // while there is no network. The change is posted with runOnUiThread so it is safe to call
        // from request callbacks.
        if (!WifiUtils.isNetConnected(this)) {
            isShow2 = false;
        } else {
            isShow2 = isShow;
        }
        final boolean isShow1 = isShow2;
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (!isShow1) {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                } else {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * 隐藏对话框.
     *
     * @param dialog
     */
    private void dialogDismiss(AlertDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 医生患者信息
     */
    private void initAvator() {
        // Role "1" gets the nurse image as background. A non-empty imagUrl then loads the user's
        // photo into the same view.
        if ("1".equals(BaseApplication.roled)) {
            iv_photo.setBackgroundDrawable(getResources().getDrawable(R.mipmap.nurse_image));
        }
        if (!TextUtils.isEmpty(BaseApplication.imagUrl)) {
            imageLoader.displayImage(BaseApplication.imagUrl, iv_photo, getOptions(), animateFirstListener);
        }
    }

    private void initListener() {
        rl_menu.setOnClickListener(this);
        iv_photo.setOnClickListener(this);
        rl_photo_top.setOnClickListener(this);
        rl_date_left.setOnClickListener(this);
        rl_date_right.setOnClickListener(this);
        tv_date.setOnClickListener(this);
        cb_data_commit.setOnClickListener(this);
        btnQiehuan.setOnClickListener(this);
        iv_surgar_search.setOnClickListener(this);
    }


    private void setDateTime() {
        // 获取当前的年、月、日、小时、分钟
        Calendar c = Calendar.getInstance();
        // The date comes from the current time, so the screen starts on today.
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        this.mHour = c.get(Calendar.HOUR_OF_DAY);
        this.mMinute = c.get(Calendar.MINUTE);
        updateDateDisplay();
    }

    private void updateDateDisplay() {
        // mMonth is 0-based and gets +1; month and day get a leading zero below 10. mMonth 2 and
        // mDay 5 give "-03-05" after the year.
        String dateStr = new StringBuilder().append(mYear).append("-")
                .append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1)).append("-")
                .append((mDay < 10) ? "0" + mDay : mDay).toString();
        tv_date.setText(dateStr);
        mDate = dateStr;
    }


    public String clickLeftMonth() {
        // Despite the name, this moves curDate back one day. The Calendar is lenient, so day 1
        // minus 1 rolls over to the last day of the previous month.
        calendar.setTime(curDate);
        int day = calendar.get(Calendar.DATE);
        calendar.set(Calendar.DATE, day - 1);
        curDate = calendar.getTime();
        new View(TemperatureRecordActivity.this).invalidate();
        return getYearAndmonth();
    }

    public String clickRightMonth() {
        // Moves curDate forward one day, rolling into the next month or year the same way.
        calendar.setTime(curDate);
        int day = calendar.get(Calendar.DATE);
        calendar.set(Calendar.DATE, day + 1);
        curDate = calendar.getTime();
        new View(TemperatureRecordActivity.this).invalidate();
        return getYearAndmonth();
    }

    public String getYearAndmonth() {
        // Copies curDate into the m fields and mDate. The returned text takes its month from
        // SugarTestActivity2.monthText instead of a padded number; the callers put that text into
        // tv_date.
        calendar.setTime(curDate);
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
        updateDateDisplay();
        return new StringBuilder().append(mYear).append("-")
                .append(SugarTestActivity2.monthText[mMonth]).append("-")
                .append((mDay < 10) ? "0" + mDay : mDay).toString();
    }

    /**
     * 时间选择dialog。
     */
    private void showDatePicker() {
        // An open picker dialog is closed and dropped before a new one is built.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
        mDialog = new AlertDialog.Builder(TemperatureRecordActivity.this).create();
        final View view = View.inflate(this, R.layout.dialog_date_picker, null);
        datePicker = (MyDatePicker) view.findViewById(R.id.datepicker);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTitle.setText(mYear + UIUtils.getString(R.string.year) + (mMonth + 1) + UIUtils.getString(R.string.month) + mDay + UIUtils.getString(R.string.day));
        datePicker.setCurDate(mYear, mMonth, mDay);
        datePicker.setOnSelectingListener(new MyDatePicker.OnSelectingListener() {

            @Override
            public void selected(boolean selected) {
                // These locals shadow the activity fields, so browsing in the picker only updates
                // the title. The picker's month is 1-based, which is why it is shown without +1.
                int mYear = datePicker.getYear();
                int mMonth = datePicker.getMonth();
                int mDay = datePicker.getDayOfMonth();
                tvTitle.setText(mYear + UIUtils.getString(R.string.year) + (mMonth) + UIUtils.getString(R.string.month) + mDay + UIUtils.getString(R.string.day));
            }
        });

        Button saveBtn = (Button) view.findViewById(R.id.save_btn);
        Button cancelBtn = (Button) view.findViewById(R.id.cancel_btn);

        //点击确定
        saveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (datePicker != null) {//获取控件的值
                    setPageNumOne();
                    mYear = datePicker.getYear();//年
                    // Subtracting 1 turns the picker's 1-based month into the 0-based Calendar
                    // month that updateDateDisplay expects.
                    mMonth = datePicker.getMonth() - 1;//月
                    mDay = datePicker.getDayOfMonth();//日
                    updateDateDisplay();//更新时间
                    // curDate follows the picked day so the arrow buttons step from it.
                    curDate.setTime(MyTime.getTime(mDate));//设置当前时间
                    getSyncData();
                }
                mDialog.dismiss();
            }
        });
        //点击取消
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        view.setBackgroundColor(Color.WHITE);
        mDialog.setView(view, 0, 0, 0, 0);
        mDialog.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 is the search screen. Its filters are stored, isSearch is set, and the sync
        // goes through the handler.
        if (requestCode == 100 && data != null) {
            isSearch = true;
            docName = data.getStringExtra("doc_name");
            patName = data.getStringExtra("pat_name");
            bedNum = data.getStringExtra("pat_bed");
            blType = data.getIntExtra("testorId", 1);
            handler.sendEmptyMessage(GETgetSyncData_Hint);
        } else if (resultCode == 101) {
            pageNum = -1;
            initDefaultMember();
            getSyncData();
        } else if (requestCode == 109 && data != null) {//设置物理降温的体温值
            String resultStr = data.getStringExtra("result");
            if (!TextUtils.isEmpty(resultStr)) {
                // Only the part before the first "#" is kept, so "36.8#x" fills in 36.8.
                if (resultStr.contains("#")) {
                    resultStr = resultStr.split("#")[0];
                }
                if (etBloodSugarwljw != null) {
                    etBloodSugarwljw.setText(resultStr);
                }
            }
        }
    }

    /**
     * 初始化默认对象。
     */
    private void initDefaultMember() {
        // Clears the search state. The search filter and the download URL then carry empty names
        // and bed, which match everything.
        isSearch = false;
        setDocName();
        patName = "";
        bedNum = "";
        blType = 2;
    }

    /**
     * Row views of the add dialog's readings list, injected from each inflated item.
     */
    class ViewHolder {
        @ViewInject(R.id.tv_record_time)
        TextView tvRecordTime;
        @ViewInject(R.id.tv_record_value)
        TextView tvRecordValue;
        @ViewInject(R.id.remove_image)
        ImageView removeImage;
        @ViewInject(R.id.biji_image)
        ImageView biji_image;

        public ViewHolder(View view) {
            x.view().inject(this, view);
        }
    }

    //自己写的adapter
    private class ListViewAdapter extends ListViewBaseAdapter<TemperatureBean> {
        List<TemperatureBean> listBean;

        /**
         * The list handed in is the patient's tiwen list itself. The delete dialog receives that
         * same list and reads the row from it by position.
         */
        public ListViewAdapter(List<TemperatureBean> listbean) {
            super(listbean, "");
            this.listBean = listbean;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            /**
             * 系统提供convertView，主要为了复用， ListView 在滚动时，需要显示前方用户不可见的item，
             * 但是这个视图已经被用于显示前一个row， 所以，它可以被重新得到。
             */
            if (view == null) {
                view = View.inflate(TemperatureRecordActivity.this, R.layout.item_tiwen_record, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final TemperatureBean temperatureBean = listBean.get(i);

            holder.tvRecordTime.setText(MyTime.getSFTime(temperatureBean.testtime.getTime()));
            if (StringUtils.getString(temperatureBean.beizhu).equals("")) {
                holder.biji_image.setBackgroundResource(R.mipmap.tiwen_bianji);
            } else {
                holder.biji_image.setBackgroundResource(R.mipmap.tiwen_biji);
            }

            holder.tvRecordTime.setText(MyTime.getSFTime(temperatureBean.testtime.getTime()));
            try {
                // The label comes from MyConstant.testType at code - 1, so code "2" uses index 1.
                // A missing or non-numeric code throws, and the catch shows only the value.
                holder.tvRecordValue.setText(MyConstant.testType[Integer.parseInt(temperatureBean.getTestType()) - 1] + "  " +  StringUtils.changeNumberTypeFLOOR(temperatureBean.value) + "℃");
            } catch (Exception e) {
                e.printStackTrace();
                holder.tvRecordValue.setText(StringUtils.changeNumberTypeFLOOR(temperatureBean.value) + "℃");
            }
            //删除
            holder.removeImage.setOnClickListener((View v) -> {
                    // The row index is captured here and resolved against the list when the delete
                    // is confirmed.
                    showDelDialog(listBean, i, this);
            });

            //编辑
            holder.biji_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row is re-read from the table by local id. A row marked synced but still
                    // with tid 0 has no server id for the edit request, so the user is asked to
                    // pull-refresh first.
                    TemperatureBean b = LitePal.find(TemperatureBean.class, temperatureBean.getLocalBaseObjId());
                    if(b.getUpdateState()==1 && b.tid==0){
                        ToastShow.toastShow(TemperatureRecordActivity.this, "请下拉刷新再添加");
                    }else {
                        showWuLiJiangWenDialog(temperatureBean);
                    }
                }
            });
            return view;
        }

    }

    /**
     * 2 row
     */
    private class Holder2 {
        @ViewInject(R.id.tv_doctor)
        TextView tv_doctor;
        @ViewInject(R.id.tv_huanzhe)
        TextView tv_huanzhe;
        @ViewInject(R.id.tv_sugar_scope)
        TextView tv_sugar_scope;
        @ViewInject(R.id.tv_bed_num)
        TextView tv_bed_num;
        @ViewInject(R.id.tv_test_time)
        TextView tv_test_time;
        @ViewInject(R.id.tv_bz_time)
        TextView tv_bz_time;

        @ViewInject(R.id.tv_test_people)
        TextView tv_test_people;
        @ViewInject(R.id.tv_beizhu)
        TextView tv_beizhu;

        public Holder2(View view) {
            x.view().inject(this, view);
        }
    }

    /**
     * Flat list adapter over listlist. getItem returns the position, not the bean.
     */
    private class MListViewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return listlist.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder2 holder;
            if (convertView == null) {
                convertView = View.inflate(TemperatureRecordActivity.this, R.layout.item_tiwen_record_liebiao2, null);
                holder = new Holder2(convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder2) convertView.getTag();
            }
            final TemperatureBean bean = listlist.get(position);

            holder.tv_bed_num.setText(bean.getBednumber());
            holder.tv_huanzhe.setText(bean.getName());
            holder.tv_doctor.setText(bean.getDoctname());
            try {
                // The note line joins the cooled value and the remark. A formatted xinvalue of
                // 37.2 and remark R give "备注:37.2℃;R". Without a cooled value the note is hidden,
                // even when a remark exists.
                String xinvalue = StringUtils.changeNumberTypeFLOOR(StringUtils.getString(bean.xinvalue));
                String beizhu = StringUtils.getString(bean.beizhu);
                String fainal;
                if (xinvalue.equals("")) {
                    fainal = "";
                } else {
                    fainal = "备注:" + xinvalue + "℃;";
                }

                holder.tv_sugar_scope.setText(MyConstant.testType[Integer.parseInt(bean.getTestType()) - 1] + "  " + StringUtils.changeNumberTypeFLOOR(bean.value) + " ℃");
                if (fainal.equals("")) {
                    holder.tv_beizhu.setVisibility(View.GONE);
                } else {
                    holder.tv_beizhu.setVisibility(View.VISIBLE);
                    holder.tv_beizhu.setText(fainal + beizhu);
                }
            } catch (Exception e) {
                e.printStackTrace();
                holder.tv_sugar_scope.setText(bean.value + " ℃");

            }
            holder.tv_test_time.setText(MyTime.getDateTime(bean.getTesttime()));
            // Readings without a standard time show an empty cell.
            if (bean.getBztime() != null) {
                holder.tv_bz_time.setText(MyTime.getDateTime(bean.getBztime()));
            } else {
                holder.tv_bz_time.setText("");
            }
            holder.tv_test_people.setText(bean.getAddName());
            // Each row gets a fixed 62dp height, converted to pixels for the screen density.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(TemperatureRecordActivity.this, 62));
            convertView.setLayoutParams(params);
            convertView.setBackgroundColor(Color.WHITE);
            return convertView;
        }
    }

    /**
     * 1 row
     */
    private class Holder {
        @ViewInject(R.id.tv_doctor)
        TextView tv_doctor;
        @ViewInject(R.id.tv_huanzhe)
        TextView tv_huanzhe;
        @ViewInject(R.id.tv_sugar_scope)
        TextView tv_tiwen;
        @ViewInject(R.id.tv_bed_num)
        TextView tv_bed_num;

        @ViewInject(R.id.tv_beizhu)
        TextView tv_beizhu;

        public Holder(View view) {
            x.view().inject(this, view);
        }
    }



    /**
     * Grid adapter over dataListNew: one row per patient with that patient's newest qualifying
     * reading.
     */
    private class MyGridViewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return dataListNew.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            Holder holder;
            if (view == null) {
                view = View.inflate(TemperatureRecordActivity.this, R.layout.item_tiwen_record_liebiao1, null);
                view.setTag(holder = new Holder(view));
            } else {
                holder = (Holder) view.getTag();
            }
            final TiWenJiLuBean bean = dataListNew.get(position);

            holder.tv_bed_num.setText(bean.bednumber);
            holder.tv_huanzhe.setText(bean.name);
            holder.tv_doctor.setText(bean.doctname);

            // tiwen is sorted newest first, so index 0 is the latest reading. A patient whose
            // readings all fall outside mDate still gets a row with an empty value.
            if (bean.tiwen.size() > 0) {
                try {
                    TemperatureBean b = bean.tiwen.get(0);
                    String xinvalue = StringUtils.changeNumberTypeFLOOR(StringUtils.getString(b.xinvalue));
                    String beizhu = StringUtils.getString(b.beizhu);
                    String fainal;
                    if (xinvalue.equals("")) {
                        fainal = "";
                    } else {
                        fainal = "备注:" + xinvalue + "℃;";
                    }
                    holder.tv_tiwen.setText(MyConstant.testType[Integer.parseInt(b.getTestType()) - 1] + "  " + StringUtils.changeNumberTypeFLOOR(b.value) + " ℃");
                    if (fainal.equals("")) {
                        holder.tv_beizhu.setVisibility(View.GONE);
                    } else {
                        holder.tv_beizhu.setVisibility(View.VISIBLE);
                        holder.tv_beizhu.setText(fainal + beizhu);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    LocalUtils.write(e);
                    holder.tv_tiwen.setText("");
                }

            } else {
                holder.tv_tiwen.setText("");
                holder.tv_beizhu.setVisibility(View.GONE);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // jilu becomes a fresh copy of this patient's row, and saveData works on that
                    // copy. The dialog gets the entry from dataListNew at the clicked position.
                    jilu = new TemperatureBean(bean);
                    showAddSugarDialog(dataListNew.get(position));
                }
            });

            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(TemperatureRecordActivity.this, 62));
            view.setLayoutParams(params);
            view.setBackgroundColor(Color.WHITE);
            return view;
        }

    }

    private void showDelDialog(List<TemperatureBean> listbean,int position,ListViewAdapter adapter) {
        final DeleteDialog deleteDialog = new DeleteDialog(this);
        deleteDialog.setContentView(R.layout.layout_dialog);
        dialog_confirm = ((Button) deleteDialog
                .findViewById(R.id.dialog_confirm));
        Button dialog_cancel = ((Button) deleteDialog
                .findViewById(R.id.dialog_cancel));

        dialog_confirm.setClickable(true);
        dialog_confirm.setFocusable(true);
        dialog_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogDismiss(addDialog);
                // The add dialog is closed before deleting. The row is looked up from the list at
                // confirm time.
                deleteTIWen(listbean, listbean.get(position),adapter);
                if (deleteDialog.isShowing() && deleteDialog != null) {
                    deleteDialog.dismiss();
                }
            }
        });
        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (deleteDialog.isShowing() && deleteDialog != null) {
                    deleteDialog.dismiss();
                }
            }
        });
        deleteDialog.show();
    }


    private void deleteTIWen(List<TemperatureBean> listbean,TemperatureBean bean,ListViewAdapter adapter) {
        // The confirm button is disabled so a second tap cannot send the same delete again.
        dialog_confirm.setClickable(false);
        dialog_confirm.setFocusable(false);

        long id = bean.tid;
        LogUtil.d("", "删除体温记录的id：=" + bean.tid);
        boolean isContect = WifiUtils.isNetConnected(TemperatureRecordActivity.this);
        if (isContect) {//有网
            // The server delete needs tid. Rows added on this device have tid 0 until a reload
            // brings their server id, so they get "refresh first" instead.
            if (id != 0) {
                showDialog(true);
                String url = ReqUrl.ROOT_URL + "/Imgive/api/thermometerApi_delete.action?id=" + id;
                LogUtil.i("", "url=" + url);
                new ConnectionUtils().sendGetRequest(url, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            LogUtil.i("", "result=" + result);
                            JSONObject json = new JSONObject(result);
                            JSONObject jsonObj = json.getJSONObject("result");
                            JSONObject status = jsonObj.getJSONObject("status");
                            int code = status.getInt("code");
                            if (1 == code) {
                                // The local row is deleted only after the server answers code 1.
                                // GETDATA_HINT then rebuilds both views from the table.
                                bean.delete();
                                handler.sendEmptyMessage(GETDATA_HINT);
                            } else {
                                handler.sendEmptyMessage(OPERATION_FAILARE_Hint);
                            }
                        } catch (JSONException e) {
                            handler.sendEmptyMessage(300);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        handler.sendEmptyMessage(OPERATION_FAILARE_Hint);
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {

                    }
                });
            } else {
                handler.sendEmptyMessage(DELETE_NO_HINT);//请下拉刷新再删除；
            }

        } else {//离线
            // Offline, only a row with a null addtime is deleted locally; any other row shows the
            // local-data-only notice.
            if(bean.addtime == null){
                bean.delete();
                handler.sendEmptyMessage(GETDATA_HINT);
            }else {
                handler.sendEmptyMessage(1400);
            }
        }
    }

    /**
     * 从新设置页码。
     */
    private void setPageNumOne() {
        pageNum = 1;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_photo:
                BaseApplication.getMtitlePopupWindowInstance(TemperatureRecordActivity.this).funClick(MtitlePopupWindow.CenterActivity_INT);
                break;
            case R.id.rl_menu:
                mtitlePopupWindow.showAsDropDown(relHead);
                break;
            case R.id.btn_qiehuan:
                // Swaps the visible container and list between the per-patient grid and the flat
                // reading list. Both adapters are refreshed together, so the hidden view's data is
                // already current.
                showType = !showType;
                if (showType) {
                    btnQiehuan.setText(R.string.LieBiaoDisplay);//"列表显示"
                    ll_content.setVisibility(View.GONE);
                    gridView.setVisibility(View.GONE);
                    ll_content1.setVisibility(View.VISIBLE);
                    listview.setVisibility(View.VISIBLE);

                } else {
                    btnQiehuan.setText(R.string.ZhuTiaoDisplay);//"条状显示"
                    ll_content.setVisibility(View.VISIBLE);
                    gridView.setVisibility(View.VISIBLE);
                    ll_content1.setVisibility(View.GONE);
                    listview.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_date:
                showDatePicker();
                break;
            case R.id.date_left:
            case R.id.rl_date_left:
                // Both arrows reset to page 1 and resync. The left arrow calls getSyncData
                // directly, while the right arrow posts GETgetSyncData_Hint so the sync runs later
                // from the handler.
                setPageNumOne();
                tv_date.setText(clickLeftMonth());
                getSyncData();
                break;
            case R.id.date_right:
            case R.id.rl_date_right:
                setPageNumOne();
                tv_date.setText(clickRightMonth());
                handler.sendEmptyMessage(GETgetSyncData_Hint);
                break;
            case R.id.save_btn:

                // Without a time picker the time defaults to 00:00. The dialog is closed before
                // saveData, so a failed check only shows a toast.
                int hour = 0;
                int minute = 0;
                if (timePicker != null) {
                    hour = timePicker.getCurrentHour();
                    minute = timePicker.getCurrentMinute();
                }
                dialogDismiss(addDialog);
                saveData(hour, minute);

                break;
            case R.id.cancel_btn:
                dialogDismiss(addDialog);
                break;
            case R.id.cb_data_commit:
                // The sync button also goes through the handler, which calls getSyncData.
                handler.sendEmptyMessage(GETgetSyncData_Hint);//同步数据
                break;
            case R.id.iv_surgar_search: //跳转到搜索界面
                Intent intent = new Intent(TemperatureRecordActivity.this, SearchActivity.class);
                intent.putExtra("threeactivity", "");
                intent.putExtra("nolook", "");
                intent.putExtra("chatType", 0);
                // Search results come back through onActivityResult with request code 100.
                startActivityForResult(intent, 100);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        // The popup and the add dialog are closed when the screen goes to the background.
        super.onPause();
        if (mtitlePopupWindow != null) {
            mtitlePopupWindow.dismiss();
        }
        if (addDialog != null) {
            addDialog.dismiss();
        }
    }
}
