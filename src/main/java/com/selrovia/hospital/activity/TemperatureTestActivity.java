/*
 * Shows one ward's temperature readings for a selected day, either as a patient grid or as a
 * single-column list, and lets staff add, annotate and delete readings by hand, from a bluetooth
 * device or after a barcode scan. Readings live in a local LitePal table of TemperatureBean rows
 * whose updateState is 0 until the server accepts them and 1 afterwards. A sync first
 * batch-uploads rows still at 0, then fetches the day's page from the server, stores it and
 * rebuilds the view lists from the whole table. Network callbacks do not touch views; they post
 * codes to one Handler, which runs each step in order on the main thread. Every dialog works on
 * the shared jilu field, which must hold the chosen patient before a save.
 */
package com.selrovia.hospital.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.handmark.pulltorefresh.library.PulltoRefreshRecyclerView;
import com.quatevia.barcode.SymbologyData;
import com.quatevia.barcode.camera.DecoderLibrary;
import com.selrovia.hospital.R;
import com.selrovia.hospital.activity.bluetooth.jiakang.AddTiWenByJiaKangNew2;
import com.selrovia.hospital.activity.bluetooth.jiakang.BaseBluetoothJiaKang;
import com.selrovia.hospital.activity.bluetooth.order.BluetoothDeviceManager;
import com.selrovia.hospital.activity.bluetooth.yukangandjiakangnew.AddSugarByTaidocUnderV17New;
import com.selrovia.hospital.activity.bluetooth.yukangandjiakangnew.AddTiWenByYouRuiEnActivity;
import com.selrovia.hospital.adapter.ListViewBaseAdapter;
import com.selrovia.hospital.adapter.SpinnerAdapterMe;
import com.selrovia.hospital.bean.BlueDeviceBean;
import com.selrovia.hospital.bean.PatientBean;
import com.selrovia.hospital.bean.TemperatureBean;
import com.selrovia.hospital.bean.TiWenJiLuBean;
import com.selrovia.hospital.constant.MyConstant;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.myinterface.DoubleClickListener;
import com.selrovia.hospital.myinterface.OnBackInterface;
import com.selrovia.hospital.picker.MyDatePicker;
import com.selrovia.hospital.picker.MyTimePicker;
import com.selrovia.hospital.util.AppManager;
import com.selrovia.hospital.util.CharsetUtils;
import com.selrovia.hospital.util.ConnectionUtils;
import com.selrovia.hospital.util.DateTimeUtils;
import com.selrovia.hospital.util.DensityUtil;
import com.selrovia.hospital.util.LocalUtils;
import com.selrovia.hospital.util.LogUtil;
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.NativeMethodUtils;
import com.selrovia.hospital.util.ObservableScrollView;
import com.selrovia.hospital.util.ScrollViewListener;
import com.selrovia.hospital.util.SharedPreferencesUtils;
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
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 体温检测
 */
public class TemperatureTestActivity extends BaseActivity implements View.OnClickListener, DecoderLibrary.DecoderLibraryCallBack {

    /**
     * Grid display with one card per patient from dataListNew, four per row. Pulling from the
     * header clears the search filters and goes back to page 1; pulling from the footer asks for
     * the next page.
     */
    @ViewInject(R.id.grid_pressure)
    private PulltoRefreshRecyclerView gridView;
    /**
     * List display, switched on by btn_qiehuan. It shows the same adapter as the grid in one
     * column and refreshes only from the header, which resets the page but keeps the search
     * filters.
     */
    @ViewInject(R.id.listview)
    private PulltoRefreshRecyclerView listview;

    /**
     * Created on the first redraw; while it is null, neither RecyclerView has an adapter yet.
     */
    private MyGridViewAdapter gridViewAdapter;
    private MListViewAdapter mlistViewAdapter;
    /**
     * At most one add dialog is open at a time: each new add dialog dismisses the previous one,
     * and getSyncData and onPause dismiss it too.
     */
    private AlertDialog addDialog;
    /**
     * calendar is scratch space for the arrow buttons. curDate is the day they step from, and the
     * date picker keeps it in step with mDate when a day is confirmed.
     */
    private Calendar calendar = Calendar.getInstance();
    private Date curDate = new Date();// 获取当前日期Date对象
    /**
     * mMonth is 0-based as in Calendar; updateDateDisplay adds 1 when it formats the month.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;
    /**
     * Selected day in yyyy-MM-dd form. It is sent as the time parameter of the fetch, decides
     * which local rows count as that day's readings in parseData, and forms the date part of new
     * test times.
     */
    private String mDate;
    /**
     * Rows still at updateState 0, reloaded from the table each time showSyncNotify runs; a
     * non-empty list makes a sync start with a batch upload instead of a fetch.
     */
    private List<TemperatureBean> UnUpload = new ArrayList<>();//未上传的数据
    private List<Long> addingIds = new ArrayList<>();// local ids whose single add request is still running
    private int numPerPage = 50;
    /**
     * Starts at 1 and is reset to 1 by header pulls, date changes and the date picker. Footer
     * pulls add 1 only while it is above -1, so the -1 set after result code 101 stays until one
     * of those resets.
     */
    private int pageNum = 1;
    /**
     * Type code sent with a new reading. Both spinners map position 0 to "2", position 1 to "1"
     * and any position n from 2 up to n+1; e.g. position 3 gives "4".
     */
    private String testType = "2";
    private final static String TAG = "TemperatureTestActivity";
    private MtitlePopupWindow mtitlePopupWindow;

    private AlertDialog bluetoothDialog;
    @ViewInject(R.id.iv_surgar_search)
    private CheckBox iv_surgar_search;//标签搜索
    /**
     * When it is 1, tapping tv_date does not open the picker, and opening a patient first resets
     * the date fields to now.
     */
    private int sfZD = 0;
    /**
     * Search filters from SearchActivity, matched as substrings in filterData; an empty string
     * matches every row because String.contains("") is true.
     */
    private String docName = "";
    private String patName = "";
    private String bedNum = "";
    @ViewInject(R.id.rel_head)
    private RelativeLayout relHead;
    @ViewInject(R.id.saoma_edit)
    private EditText saoma_edit;//此页用键盘输入扫描的输入框

    /**
     * Every row of the local table, reloaded by each parseData.
     */
    private List<TemperatureBean> dataList = new ArrayList<>();
    /**
     * One TiWenJiLuBean per uhid, sorted by bed; it backs the grid, its item count and the scan
     * lookup.
     */
    private List<TiWenJiLuBean> dataListNew = new ArrayList<>();
    /**
     * Holds the first row seen for each uhid; that row is used only as the template for the
     * patient's TiWenJiLuBean.
     */
    private HashMap<String, TemperatureBean> dataMapNew = new HashMap<>();
    /**
     * The selected day's readings of all patients, flattened and sorted by bed, read by
     * MListViewAdapter.
     */
    private List<TemperatureBean> listlist = new ArrayList<>();
    /**
     * Message codes for handler. Some cases use bare literals (300, 1400, 1700, 2400, 2700)
     * instead of constants, and a code with no case in handleMessage does nothing.
     */
    private final int DELETE_NO_HINT = 407;//请刷新后再删
    private final int SUCCESS_HINT = 200;//刷新数据
    private final int UnUpload_SUCCESS_HINT = 201;//提交的时候handler
    private final int GETDATA_HINT = 202;//获取数据
    private final int UnUpload_FAIL_HINT = 301;//上传失败
    private final int DELETE_INVALID_HINT = 401;//不能删除
    private final int OPERATION_FAILARE_Hint = 700;//操作失败
    private final int FINISH_Hint = 801;//加载完成
    private final int GETgetSyncData_Hint = 802;//同步数据
    private final int UPDATA_CACHE_STATE_Hint = 804;//更新本地缓存状态

    private final int Submit_Data_Hint = 805;//提交数据
    private final int getTempratureData_Hint = 806;//获取数据
    private final int YITIJI = 6000;//一体机定时刷新
    /**
     * Set when a search result comes back and cleared by initDefaultMember; parseData filters only
     * while it is true.
     */
    private boolean isSearch;
    @ViewInject(R.id.iv_photo)
    private CircularImageView iv_photo;
    @ViewInject(R.id.rl_photo_top)
    private RelativeLayout rl_photo_top;
    @ViewInject(R.id.tv_date)
    private TextView tv_date;
    @ViewInject(R.id.ll_content)
    private LinearLayout ll_content;
    @ViewInject(R.id.ll_content1)
    private LinearLayout ll_content1;

    private AlertDialog mDialog;
    private ListViewAdapter dialogAdapter;
    private int currentPosition = -1;
    /**
     * Reading being added or edited. openDialog and the long-press listener set it to a new
     * TemperatureBean built from the patient's group, and saveDataWljw points it at an existing
     * reading. addTiWenData and startBluetoothActivity read it; saveData and saveDataWljw stop
     * with a toast while it is null.
     */
    private TemperatureBean jilu;
    @ViewInject(R.id.rl_date_left)
    private RelativeLayout rl_date_left;
    @ViewInject(R.id.rl_date_right)
    private RelativeLayout rl_date_right;
    @ViewInject(R.id.pbtn_selector)
    private PopupButton pbtn_selector;
    @ViewInject(R.id.cb_data_commit)
    private TextView cb_data_commit;
    private EditText etBloodSugar;
    private EditText etBloodSugarwljw;
    private TextView tvBloodType;
    private MyDatePicker datePicker;
    private ObservableScrollView scrollView;
    private TextView tvTitle;
    @ViewInject(R.id.rl_menu)
    private RelativeLayout rl_menu;
    private Button dialog_confirm;
    private MyTimePicker timePicker;
    private MyListView list;
    @ViewInject(R.id.progressBar)
    private ProgressBar progressBar;
    private Button saveBtn;
    @ViewInject(R.id.btn_qiehuan)
    private Button btnQiehuan;//切换列表栏标和主条显示按钮
    /**
     * false shows the grid and true the list; btn_qiehuan flips it.
     */
    private boolean showType;//显示类型值//列表显示和主条显示
    private long markTime;
    private TextView tvTimeName;
    /**
     * Static so the static closeBluetooth can release it from both onCreate and onDestroy;
     * offToast mutes its toasts when a device result returns.
     */
    public static BaseBluetoothJiaKang baseBluetooth;
    public static Context baseBluetooth_context;
    @ViewInject(R.id.tv_top_title)
    private TextView tv_top_title;
    @ViewInject(R.id.cb_data_commit)
    private CheckBox cbDataCommit;
    /**
     * Set to 2 by initDefaultMember, and to the testorId extra of a search result, which defaults
     * to 1 when the extra is absent.
     */
    private int blType;
    /**
     * When true, patientHISId is shown and passed on in place of inhosnumber.
     */
    private boolean isXSJZH;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_temperature);
        x.view().inject(this);
        // Releases any device helper still held in the static field before this activity registers
        // itself as baseBluetooth_context.
        closeBluetooth();
        baseBluetooth_context = this;
        tv_top_title.setText("体温监测");

        initListener();//初始化监听器
        setDecoderLibraryCallBack(this);
        // Sets the date fields and mDate to today, which the first getSyncData below needs for its
        // query.
        setDateTime();
        sfZD = LocalUtils.getJianCeRiQiZiDongStatus(this);
        isXSJZH = LocalUtils.getXSJZHStatus(this);
        mtitlePopupWindow = BaseApplication.getMtitlePopupWindowInstance(this);
        NativeMethodUtils.initBzTime(this, pbtn_selector, MyConstant.TW_BZTime);

        // The grid accepts pulls from both ends; only the footer loading labels are customised
        // here.
        gridView.setMode(PullToRefreshBase.Mode.BOTH);
        gridView.getLoadingLayoutProxy(false, true).setPullLabel(UIUtils.getString(R.string.pull_refresh));
        gridView.getLoadingLayoutProxy(false, true).setRefreshingLabel(UIUtils.getString(R.string.pull_loading));
        gridView.getLoadingLayoutProxy(false, true).setReleaseLabel(UIUtils.getString(R.string.pull_putdown));

        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Header pull: fresh start, with search filters cleared and page 1. Footer pull:
                // next page, unless pageNum is -1.
                if (gridView.isHeaderShown()) {

                    initDefaultMember();
                    setPageNumOne();

                } else {
                    if (pageNum > -1) {
                        pageNum++;
                    }
                }
                Log.d(TAG, "onRefresh: +++++++");
                getSyncData();
            }
        });
        listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listview.getLoadingLayoutProxy(true, false).setPullLabel(UIUtils.getString(R.string.pull_refresh));
        listview.getLoadingLayoutProxy(true, false).setRefreshingLabel(UIUtils.getString(R.string.pull_loading));
        listview.getLoadingLayoutProxy(true, false).setReleaseLabel(UIUtils.getString(R.string.pull_putdown));
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Unlike the grid, a header pull here keeps the current search filters.
                if (listview.isHeaderShown()) {
                    setPageNumOne();
                } else {
                    if (pageNum > -1) {
                        pageNum++;
                    }
                }
                Log.d(TAG, "onRefresh: +++++++");
                getSyncData();
            }

        });
        gridView.setVisibility(View.VISIBLE);
        listview.setVisibility(View.GONE);
        // On this model, scans arrive as typed text in saoma_edit; on other models the field is
        // hidden.
        if (LocalUtils.judgeMODEL("TE5")) {
            //为TE5设置键盘直接输的内容
            saoma_edit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String str = s.toString();
                    if (str.equals("")) {
                        return;
                    }
                    // Clearing the field fires afterTextChanged again with an empty string, which
                    // the check above returns from. So each scan is handled once and the field is
                    // empty for the next one.
                    saoma_edit.setText("");
                    onBackData(str);
                }
            });
        } else {
            saoma_edit.setVisibility(View.GONE);
        }
        initAvator();
        // The first sync runs at once; when offline it falls back to drawing the local rows.
        getSyncData();

    }

    /**
     * Entry point of every refresh. Offline it only redraws from the local table; online it starts
     * the upload-then-fetch chain through the Handler. Both pulls, the date controls, the commit
     * button, search results and the YITIJI timer all call it.
     */
    public void getSyncData() {
        // Closes any open add dialog before the rows under it are reloaded.
        dialogDismiss(addDialog);
        if (!WifiUtils.isNetConnected(this)) {
            LogUtil.d("没网了", "没网了");
            showDialog(false);
            parseData();
            return;
        }
        // The visible progress bar doubles as the busy flag. It is shown just below and hidden by
        // FINISH_Hint or the 300 case, so a second call while a request runs only redraws.
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            ToastShow.toastShow(this, "已经在刷新数据...");
            Log.d("TemperatureTestActivity", "已经在刷新数据...");
            setAdapterOrNotify();
            LocalUtils.write("TemperatureTestActivity", "已经在刷新数据...");
            return;
        }
        // Called here on the main thread, so showDialog's runOnUiThread runs at once and the bar
        // is visible before any message is posted.
        showDialog(true);

        // Reloads UnUpload from the table, so the choice below sees the current count of pending
        // rows.
        showSyncNotify();
        // Pending rows are uploaded before any fetch. The upload's callbacks post GETDATA_HINT,
        // which redraws from the local table, except when the server rejects the rows: they stay
        // at updateState 0 and the day is fetched, which parseJson does without deleting them.
        if (UnUpload != null && UnUpload.size() > 0) {
            handler.sendEmptyMessage(Submit_Data_Hint);
        } else {
            handler.sendEmptyMessage(getTempratureData_Hint);
        }
    }

    /**
     * 获得体温数据的方法（请求网络数据）
     */
    private void getTempratureData() {
        Log.d(TAG, "------getTiWenData: ");
        if (WifiUtils.isNetConnected(this)) {
            StringBuffer sb = new StringBuffer();
            // The query carries the department, the selected day, the page number and the three
            // search filters, URL-encoded; mtype is always 1.
            String url = sb.append(ReqUrl.thermometerApi_getThermometerByTimeAndBranch)
                    .append("?ksid=").append(BaseApplication.deptId)
                    .append("&time=").append(mDate)
                    .append("&mtype=1")
                    .append("&pageNumber=").append(pageNum)
                    .append("&doctname=").append(StringUtils.urlEncoder(docName))
                    .append("&name=").append(StringUtils.urlEncoder(patName))
                    .append("&bednumber=").append(StringUtils.urlEncoder(bedNum))
                    .toString();
            LogUtil.i("", "-------体温数据结果result:" + url);
            LocalUtils.write("TempperatureRecordActivity.class", "体温监测url--" + url);
            ConnectionUtils util = new ConnectionUtils();
            // Every outcome except cancellation ends in parseJson or a Handler message that
            // reaches FINISH_Hint or the 300 case, so the progress bar is hidden. A status code
            // other than 1 falls through to the GETDATA_HINT after the try and only redraws the
            // local rows.
            util.sendGetRequest(url, new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    try {
                        LogUtil.i("", "-------result" + result);
                        LocalUtils.write("TempperatureRecordActivity.class", "体温记录result2--" + result);
                        JSONObject json = new JSONObject(result);
                        JSONObject results = json.getJSONObject("result");
                        String data = results.getString("data");
                        JSONObject statusObj = results.getJSONObject("status");
                        int code = statusObj.getInt("code");
                        if (1 == code) {
                            // An empty data string keeps the local rows and redraws them.
                            if (data == null || "".equals(data)) {
                                handler.sendEmptyMessage(GETDATA_HINT);
                                return;
                            }
                            // Quoted "null" strings become JSON nulls and an empty bztime pair is
                            // removed, so Gson's date format is never applied to an empty string.
                            // The pair is matched only when a comma comes before it.
                            data = data.replace("\"null\"", "null").replace(",\"bztime\":\"\"", "");
                            parseJson(data);
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(300);
                        return;
                    }
                    handler.sendEmptyMessage(GETDATA_HINT);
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
            ToastShow.toastShow(this, "网络出现问题，请重试");
            parseData();

        }
    }

    //解析数据方法
    private void parseJson(String data1) {
        // Single-letter M, d and H also parse two-digit fields, so both padded and unpadded server
        // dates are read.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-M-d H:mm:ss").create();
        List<TemperatureBean> list = new ArrayList<>();
        list = gson.fromJson(data1, new TypeToken<ArrayList<TemperatureBean>>() {
        }.getType());
        // Page 1 (or the -1 set after result code 101) replaces the uploaded rows of the local
        // table; later pages only append. Rows still at updateState 0 are kept.
        if (pageNum <= 1) {
            LitePal.deleteAll(TemperatureBean.class, "updateState = ?", "1");
        }
        // Server rows are stored as already uploaded, so upLoadTiWen never sends them back.
        if (list != null && list.size() > 0) {
            for (TemperatureBean bean : list) {
                bean.setUpdateState(1);
            }
            LitePal.saveAll(list);
            parseData();
        } else {
            // An empty page, e.g. a footer pull past the last page, skips parseData and only
            // redraws the lists as they are.
            handler.sendEmptyMessage(FINISH_Hint);
        }
    }

    /**
     * Rebuilds the display lists from the whole local table, not only the selected day. Every
     * patient found in any row gets a card, but only rows whose testday contains mDate and whose
     * value parses above 0 become that card's readings. The method ends by posting FINISH_Hint,
     * which redraws.
     */
    public void parseData() {
        dataList.clear();
        listlist.clear();
        dataList.addAll(searchAllData());
        // With an empty table the grouping is skipped, and FINISH_Hint redraws straight away.
        if (dataList.size() == 0) {
            handler.sendEmptyMessage(FINISH_Hint);
            return;
        }
        dataMapNew.clear();
        dataListNew.clear();
        List<TemperatureBean> list = new ArrayList<>();
        if (dataList != null) {
            list.addAll(dataList);
        }
        //规整成dataListNew
        for (TemperatureBean bean : list) {
            // The first row seen for a uhid becomes the template; later rows of the same patient
            // only add readings in the loop below.
            if (!dataMapNew.containsKey(bean.uhid)) {
                dataMapNew.put(bean.uhid + "", bean);
            }
        }

        for (String uhid : dataMapNew.keySet()) {
            TiWenJiLuBean jilu = new TiWenJiLuBean(dataMapNew.get(uhid));
            dataListNew.add(jilu);
        }

        // Sorts newest first: a positive time difference returns -1. A null testtime throws inside
        // the try and is treated as equal.
        Comparator<TemperatureBean> comparator = new Comparator<TemperatureBean>() {
            @Override
            public int compare(TemperatureBean o1, TemperatureBean o2) {
                try {
                    long l = o1.testtime.getTime() - o2.testtime.getTime();
                    if (l == 0) {
                        return 0;
                    }
                    return l >= 0 ? -1 : 1;
                } catch (Exception e) {
                    return 0;
                }
            }
        };
        for (TiWenJiLuBean tiwen : dataListNew) {
            for (TemperatureBean leishu : list) {
                if (tiwen.uhid.equals(leishu.uhid)) {//uhid相等
                    // Matched as a substring, so a testday that also carries a time part still
                    // counts for mDate.
                    if (StringUtils.getString(leishu.testday).contains(mDate)) {//且是当前日期的数据
                        float value = 0;
                        String v = leishu.value;
                        // A value that is empty, fails to parse, or is 0 or below is left out of
                        // the card.
                        if (v != null && !v.equals("")) {
                            try {

                                value = Float.parseFloat(v);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (value > 0) {
                                tiwen.tiwen.add(leishu);
                            }
                        }

                    }

                }
            }
            //为测量记录列表排序
            Collections.sort(tiwen.tiwen, comparator);
        }
        // Non-digit characters are removed before parsing, so "12A" and "A12" both sort as bed 12.
        // A bed with no digits fails to parse and keeps -1, so it sorts before every numbered bed.
        final Pattern pattern = Pattern.compile("\\D");
        Comparator<TemperatureBean> comp = new Comparator<TemperatureBean>() {
            @Override
            public int compare(TemperatureBean o1, TemperatureBean o2) {
                int str1 = -1;
                int str2 = -1;
                try {
                    String bednumber = StringUtils.getString(o1.bednumber).trim();
                    Matcher matcher = pattern.matcher(bednumber);
                    str1 = Integer.parseInt(matcher.replaceAll(""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    String bednumber = StringUtils.getString(o2.bednumber).trim();
                    Matcher matcher = pattern.matcher(bednumber);
                    str2 = Integer.parseInt(matcher.replaceAll(""));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Equal numbers fall back to length, longer first: "12A" comes before "12". Equal
                // lengths return 0, and Collections.sort is stable, so such items keep their
                // current order.
                if (str1 == str2) {
                    String bednumber1 = StringUtils.getString(o1.bednumber).trim();
                    String bednumber2 = StringUtils.getString(o2.bednumber).trim();
                    if (bednumber1.length() == bednumber2.length()) {
                        return 0;
                    } else {
                        return bednumber1.length() > bednumber2.length() ? -1 : 1;
                    }

                } else {
                    // Otherwise beds sort ascending by number; e.g. bed 3 comes before bed 12,
                    // which a plain string compare would reverse.
                    return str1 > str2 ? 1 : -1;
                }
            }
        };
        // Each patient's readings are already newest first. Because the bed sort below is stable,
        // the readings of one bed stay newest first after it.
        for (TiWenJiLuBean tiwen : dataListNew) {
            if (tiwen.tiwen != null && tiwen.tiwen.size() > 0) {
                listlist.addAll(tiwen.tiwen);
            }
        }
        // 按搜索条件筛选数据
        if (isSearch) {
            filterData(dataListNew, listlist);
        }
        // 按床号排序
        Collections.sort(listlist, comp);
        Collections.sort(dataListNew, comp);
        handler.sendEmptyMessage(FINISH_Hint);
    }

    /**
     * Resets the search state, so the next fetch and parseData show every patient. Called on grid
     * header pulls and after result code 101.
     */
    private void initDefaultMember() {
        isSearch = false;
        setDocName();
        patName = "";
        bedNum = "";
        blType = 2;
    }

    /**
     * Keeps only entries whose doctname, name and bednumber all contain the current filters. The
     * first pass filters the patient cards and the second the flat reading list. Entries with a
     * null doctname are dropped even when every filter is empty.
     */
    private void filterData(List<TiWenJiLuBean> dataListNew, List<TemperatureBean> listlist) {
        for (int i = 0; i < 2; i++) {
            if (i == 0) {

                List<TiWenJiLuBean> nbs = new ArrayList<>();
                for (TiWenJiLuBean temper : dataListNew) {
                    if (temper.doctname != null) {
                        if (temper.doctname.contains(docName) && temper.name.contains(patName) && temper.bednumber.contains(bedNum + "")) {
                            nbs.add(temper);
                        }
                    }
                }
                dataListNew.clear();
                dataListNew.addAll(nbs);
            } else if (i == 1) {
                List<TemperatureBean> ns = new ArrayList<>();
                for (TemperatureBean leishu : listlist) {
                    if (leishu.doctname != null) {
                        if (leishu.doctname.contains(docName) && leishu.name.contains(patName) && leishu.bednumber.contains(bedNum + "")) {
                            ns.add(leishu);
                        }
                    }
                }
                listlist.clear();
                listlist.addAll(ns);
            }
        }
    }

    //添加体温的dialog
    private void showAddSugarDialog(final TiWenJiLuBean bean) {
        // Dismisses the previous add dialog before addDialog is replaced.
        dialogDismiss(addDialog);
        addDialog = new AlertDialog.Builder(this).create();
        @SuppressLint("InflateParams") View inflate = View.inflate(this, R.layout.dialog_temperature, null);
        inflate.setBackgroundColor(Color.TRANSPARENT);
        Spinner spinner = (Spinner) inflate.findViewById(R.id.et_spiner);
        // testType changes only when the spinner reports a selection; until then it keeps its last
        // value, which starts as "2".
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == 0) {
                    testType = 2 + "";
                } else if (i == 1) {
                    testType = 1 + "";
                } else {
                    int type = i + 1;
                    testType = type + "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        String[] option = getResources().getStringArray(R.array.xuanxiang);
        spinner.setAdapter(new SpinnerAdapterMe(this, option));
        RadioGroup radioGroup = (RadioGroup) inflate.findViewById(R.id.radio_title);
        tvBloodType = (TextView) inflate.findViewById(R.id.tv_blood_type);
        timePicker = (MyTimePicker) inflate.findViewById(R.id.timePicker);
        list = (MyListView) inflate.findViewById(R.id.listView);
        scrollView = (ObservableScrollView) inflate.findViewById(R.id.scrollView);
        scrollView.setVerticalScrollBarEnabled(false);
        // The scroll bar stays hidden until the first scroll.
        scrollView.setScrollViewListener(new ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                scrollView.setVerticalScrollBarEnabled(true);
            }
        });
        // While a finger is down on the nested list, the outer scroll view may not take over the
        // gesture; on ACTION_UP it may again. Returning false lets the list handle the touch
        // itself.
        list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    scrollView.requestDisallowInterceptTouchEvent(false);
                } else {
                    scrollView.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
        tvTimeName = (TextView) inflate.findViewById(R.id.tv_time_name);
        LinearLayout llSurgarAdd = (LinearLayout) inflate.findViewById(R.id.ll_surgar_add);
        etBloodSugar = (EditText) inflate.findViewById(R.id.et_blood_sugar);

        TextView tvBedNum = (TextView) inflate.findViewById(R.id.tv_bed_num);
        String sexColor;
        String shenBie;
        // Sex "2" gets the pink female sign; any other value gets the blue male sign.
        if(bean.sex.equals("2")){
            sexColor = "#F14794";
            shenBie = "\u2640";
        } else{
            sexColor = "#467AB8";
            shenBie = "\u2642";
        }
        final String inhosNumber = StringUtils.getString(bean.inhosnumber);
        // isXSJZH chooses which identifier follows the name.
        String patientNum = isXSJZH?StringUtils.getString(bean.patientHISId):inhosNumber;
        StringBuilder sb = new StringBuilder();
        // Html.fromHtml turns the font tag into a coloured span, so only the sign and the age are
        // coloured.
        sb.append(bean.bednumber).append("床  ").append(bean.name).append("  ")
                .append("<font color='").append(sexColor)
                .append("'>").append(shenBie).append(StringUtils.getString(bean.age)).append("</font>").append("  ")
                .append(patientNum);
        tvBedNum.setText(Html.fromHtml(sb.toString()));
        saveBtn = (Button) inflate.findViewById(R.id.save_btn);
        Button cancelBtn = (Button) inflate.findViewById(R.id.cancel_btn);
        // Save and cancel go to the activity's onClick: save_btn reads timePicker and calls
        // saveData, and cancel_btn closes addDialog.
        saveBtn.setClickable(true);
        saveBtn.setFocusable(true);
        saveBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        //显示体温添加区域和记录列表
        xianshiXueTangTianJia(llSurgarAdd, bean);
        addDialog.setView(inflate, 0, 0, 0, 0);
        addDialog.show();
    }

    //物理降温的dialog
    private void showWuLiJiangWenDialog(final TemperatureBean temperatureBean) {
        // This dialog is held in a local variable, not in addDialog, so the add dialog stays open
        // beneath it; save then closes both.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        @SuppressLint("InflateParams") View inflate = View.inflate(this, R.layout.dialog_temperature_wljw, null);
        inflate.setBackgroundColor(Color.TRANSPARENT);
        etBloodSugarwljw = (EditText) inflate.findViewById(R.id.et_blood_sugar);
        final EditText et_beizhu = (EditText) inflate.findViewById(R.id.et_beizhu);
        // Prefilled with the reading's current xinvalue and beizhu, so saving again replaces them.
        etBloodSugarwljw.setText(StringUtils.getString(temperatureBean.xinvalue));
        et_beizhu.setText(StringUtils.getString(temperatureBean.beizhu));
        TextView tvBedNum = (TextView) inflate.findViewById(R.id.tv_bed_num);
        String sexColor;
        String shenBie;
        if(temperatureBean.sex.equals("2")){
            sexColor = "#F14794";
            shenBie = "\u2640";
        } else{
            sexColor = "#467AB8";
            shenBie = "\u2642";
        }
        final String inhosNumber = StringUtils.getString(temperatureBean.inhosnumber);
        String patientNum = isXSJZH?StringUtils.getString(temperatureBean.patientHISId):inhosNumber;
        StringBuilder sb = new StringBuilder();
        sb.append(temperatureBean.bednumber).append("床  ").append(temperatureBean.name).append("  ")
                .append("<font color='").append(sexColor)
                .append("'>").append(shenBie).append(StringUtils.getString(temperatureBean.age)).append("</font>").append("  ")
                .append(patientNum);
        tvBedNum.setText(Html.fromHtml(sb.toString()));
        Button saveBtn = (Button) inflate.findViewById(R.id.save_btn);
        Button cancelBtn = (Button) inflate.findViewById(R.id.cancel_btn);
        ImageView wljw_ble = (ImageView) inflate.findViewById(R.id.wljw_ble);
        wljw_ble.setVisibility(View.VISIBLE);
        // Opens a device screen for request 109. onActivityResult puts the part of the result
        // before any '#' into etBloodSugarwljw, which is why that field is a member and not a
        // local.
        wljw_ble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PatientBean patient = new PatientBean();
                patient.sex = temperatureBean.sex;
                patient.age = temperatureBean.age;
                patient.bednumber = temperatureBean.bednumber;
                if (isXSJZH) {
                    patient.inhosnumber = StringUtils.getString(temperatureBean.patientHISId);
                } else {
                    patient.inhosnumber = temperatureBean.inhosnumber;
                }
                patient.name = temperatureBean.name;
                NativeMethodUtils.openBlueeActivity(TemperatureTestActivity.this,patient,3,109);
            }
        });
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (addDialog != null) {
                    addDialog.dismiss();
                }
                String s = etBloodSugarwljw.getText().toString();
                // saveDataWljw sends an update for this existing reading, not a new reading.
                saveDataWljw(temperatureBean,s,et_beizhu.getText().toString());
                dialog.dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setView(inflate, 0, 0, 0, 0);
        dialog.show();
    }

    /**
     * Bluetooth variant of the add dialog: it shows the patient's readings for the day and a type
     * spinner. Save closes it and launches the device activity for request 100, and that result
     * returns through onActivityResult to saveBluetoothData. jilu has already been set by
     * openDialog.
     */
    private void showAddBluetoothSugarDialog(final TiWenJiLuBean bean,final BlueDeviceBean bluetoothDevice) {
        dialogDismiss(addDialog);
        addDialog = new AlertDialog.Builder(this).create();
        @SuppressLint("InflateParams") View inflate = View.inflate(this, R.layout.dialog_bluetooth_tiwen, null);
        inflate.setBackgroundColor(Color.TRANSPARENT);
        TextView tv_title = (TextView) inflate.findViewById(R.id.tv_title);
        tv_title.setText(StringUtils.getString(bean.bednumber) + "床-" + bean.name);

        Spinner spinner = (Spinner) inflate.findViewById(R.id.et_bluetooth_spiner);
        Button cancel_btn = (Button) inflate.findViewById(R.id.cancel_btn);
        Button save_btn = (Button) inflate.findViewById(R.id.save_btn);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == 0) {
                    testType = 2 + "";
                } else if (i == 1) {
                    testType = 1 + "";
                } else {
                    int type = i + 1;
                    testType = type + "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        String[] option = getResources().getStringArray(R.array.xuanxiang);
        spinner.setAdapter(new SpinnerAdapterMe(this, option));
        list = (MyListView) inflate.findViewById(R.id.listView);
        dialogAdapter = null;
        dialogAdapter = new ListViewAdapter(bean.tiwen);
        list.setAdapter(dialogAdapter);
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDialog.dismiss();
            }
        });
        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDialog.dismiss();
                startBluetoothActivity(bluetoothDevice);
            }
        });
        addDialog.setView(inflate, 0, 0, 0, 0);
        addDialog.show();
    }

    /**
     * Stores a device reading for jilu, using the selected day plus the clock time of now.
     * valuetype is "1" here and "0" in saveData.
     */
    private void saveBluetoothData(String s) {
        String dateTime = MyTime.getDateTime(new Date());
        // Keeps the part after the space in the formatted now, i.e. a date and a time separated by
        // one space.
        String testtime = mDate + " " + dateTime.split(" ")[1];
        String bzTime = mDate + " " + NativeMethodUtils.getTW_BZTM(pbtn_selector.getText().toString());
        addTiWenData(s, testtime, bzTime, mDate, "1", 0, "", "","");
    }

    /**
     * Builds a manual reading from the dialog's hour and minute and the selected day, then hands
     * it to addTiWenData.
     */
    private void saveData(int hour, int minute) {
        if (jilu == null) {
            ToastShow.toastShow(this, "请选择患者");
            return;
        }
        // clearSavedState makes LitePal treat jilu as unsaved, so the save in addTiWenData inserts
        // a new row instead of updating one saved earlier from the same object.
        jilu.clearSavedState();
        long currentTimeMillis = MyTime.getTime();
        // Joins mDate with the time part of now and parses it back; if that throws, the real
        // current time stays.
        try {
            String dateTime = MyTime.getDateTimeHour(currentTimeMillis);
            String time = dateTime.split(" ")[1];
            String s1 = mDate + " " + time;
            currentTimeMillis = MyTime.getTimeByStr(s1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String s = DateTimeUtils.formatToDate(new Date(currentTimeMillis));
        // The seconds come from the real clock. E.g. hour 8 and minute 5 at 9 seconds past the
        // minute give the date followed by " 08:05:09".
        String t = String.format(s + " %02d:%02d:%02d", hour, minute, DateTimeUtils.getSecond(System.currentTimeMillis()));
        String testtime = t;
        String bzTime = mDate + " " + NativeMethodUtils.getTW_BZTM(pbtn_selector.getText().toString());
        String testdate = mDate;

        String s1 = etBloodSugar.getText().toString().trim();
        float value = 0;
        // An empty value only shows a warning and sends nothing; a value that does not parse shows
        // a warning and returns.
        if (TextUtils.isEmpty(s1)) {
            Toast.makeText(TemperatureTestActivity.this, "请输入体温值", Toast.LENGTH_SHORT).show();
        } else {
            try {
                value = Float.parseFloat(s1);
            } catch (Exception ex) {
                Toast.makeText(this, "请输入正确体温值", Toast.LENGTH_SHORT).show();
                ex.printStackTrace();
                return;
            }
            // The parsed float is turned back into text, e.g. "36.50" becomes "36.5".
            addTiWenData(value + "", testtime, bzTime, testdate, "0", 0, "", "","");

        }
    }

    /**
     * Sends an update to an existing reading. It points jilu at that reading and calls
     * addTiWenData with an empty value, which selects the update branch; s is the new xinvalue and
     * s1 the note.
     */
    private void saveDataWljw(TemperatureBean temperatureBean, String s, String s1) {
        if (jilu == null) {
            ToastShow.toastShow(this, "请选择患者");
            return;
        }
        long currentTimeMillis = MyTime.getTime();
        try {
            String dateTime = MyTime.getDateTimeHour(currentTimeMillis);
            String time = dateTime.split(" ")[1];
            String s2 = mDate + " " + time;
            currentTimeMillis = MyTime.getTimeByStr(s2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Date date = new Date(currentTimeMillis);
        // The current date-time string is sent as xintime.
        String testdate = MyTime.getDateTime();
        String s2 = s.trim();

        float value = 0;
        if (TextUtils.isEmpty(s2)) {
            Toast.makeText(TemperatureTestActivity.this, "请输入体温值", Toast.LENGTH_SHORT).show();
        } else {
            try {
                value = Float.parseFloat(s2);
            } catch (Exception ex) {
                Toast.makeText(this, "请输入正确体温值", Toast.LENGTH_SHORT).show();
                ex.printStackTrace();
                return;
            }
            jilu = temperatureBean;
            addTiWenData("", "", "", "", "", temperatureBean.tid, s1,value + "", testdate);

        }
    }


    //提交体温

    private void upLoadTiWen() {
        // Dates in the batch JSON are written zero-padded, e.g. 08:05:09.
        Gson gsonBuilder = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        // Rows whose single add request is still running are left out of the batch.
        final List<TemperatureBean> sent = new ArrayList<>();
        for (TemperatureBean bean : UnUpload) {
            if (!addingIds.contains(bean.getLocalBaseObjId())) sent.add(bean);
        }
        String json = gsonBuilder.toJson(sent);
        StringBuffer sb = new StringBuffer();
        String url = sb.append(ReqUrl.thermometerApi_addBatch).toString();
        RequestParams params = new RequestParams("UTF-8");
        // The whole batch goes as one form field named file that holds the JSON array.
        params.addBodyParameter("file", json);

        if (WifiUtils.isNetConnected(this)) {
            LogUtil.d("", "url=" + url + json.toString());
            new ConnectionUtils().sendPostRequest(url, params, new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    LogUtil.d("", "ok----------" + result);
                    try {
                        LogUtil.i("", "result=" + result);
                        JSONObject json = new JSONObject(result);
                        // An empty result field skips the rest of the parsing and redraws the
                        // local rows.
                        if (TextUtils.isEmpty(json.getString("result"))) {
                            handler.sendEmptyMessage(GETDATA_HINT);
                            return;
                        }
                        JSONObject results = json.getJSONObject("result");
                        JSONObject statusObj = results.getJSONObject("status");
                        int code = statusObj.getInt("code");
                        String msg = statusObj.getString("msg");
                        if (code == 0 && msg.equals("last mark samll two hour")) {
                            handler.sendEmptyMessage(getTempratureData_Hint);
                            return;
                        }
                        // Only code 1 with msg "ok" counts as success. UnUpload_SUCCESS_HINT is
                        // posted before GETDATA_HINT, and the Handler runs them in that order, so
                        // rows are marked uploaded before the redraw. Every other code leaves the
                        // rows at 0 and fetches the day, which keeps them.
                        if (1 == code && msg.equals("ok")) {
                            String data1 = results.getString("data");
                            handler.obtainMessage(UnUpload_SUCCESS_HINT, sent).sendToTarget();
                            handler.sendEmptyMessage(GETDATA_HINT);
                            return;
                        }
                        handler.sendEmptyMessage(getTempratureData_Hint);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse error shows the format toast and hides the bar; nothing is
                        // fetched.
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
            // Offline, the batch is skipped and the local rows are redrawn.
            handler.sendEmptyMessage(GETDATA_HINT);
        }
    }


    //新增体温记录
    private void addTiWenData(final String value, String testtime, String bztime, final String testdate, String valuetype, long tid, String beizhu, String xinvalue,String xintime) {
        // Two modes, chosen by value. An empty value sends an update of record tid with xinvalue,
        // note, xintime and operator; any other value sends a new reading with patient,
        // department, type and times. In both modes jilu is first saved locally at updateState 0
        // and redrawn, and only then posted, so the entry survives a failed request and joins the
        // next batch upload.
        final StringBuffer sb = new StringBuffer();
        String url = sb.append(ReqUrl.thermometerApi_add).toString();
        RequestParams params = new RequestParams("UTF-8");
        String newValue = value;
        if (StringUtils.getString(value).equals("")) {
            params.addBodyParameter("beizhu", beizhu);
            params.addBodyParameter("xinvalue", xinvalue);
            params.addBodyParameter("id", tid);
            params.addBodyParameter("xintime",xintime);
            params.addBodyParameter("caozuoren", BaseApplication.rolename);
            params.addBodyParameter("caozuorenid", BaseApplication.useid);
            jilu.beizhu = beizhu;
            jilu.xinvalue = StringUtils.changeNumberTypeFLOOR(xinvalue);
            jilu.xintime = xintime;
            jilu.caozuoren = BaseApplication.rolename;
            jilu.caozuorenid = BaseApplication.useid;
        } else {
            newValue = StringUtils.changeNumberTypeFLOOR("" + newValue, 1);
            params.addBodyParameter("hospitalid", jilu.hospitalid);
            params.addBodyParameter("uid", jilu.uid);
            params.addBodyParameter("uhid", jilu.uhid);
            params.addBodyParameter("ksid", jilu.ksid);

            params.addBodyParameter("doctid", BaseApplication.dmid);
            params.addBodyParameter("value", StringUtils.changeNumberTypeFLOOR(newValue));
            params.addBodyParameter("testType", testType);
            params.addBodyParameter("valuetype", valuetype);
            params.addBodyParameter("uploadtype", "1");
            params.addBodyParameter("testtime", testtime);
            // bztime is left out when empty; saveData and saveBluetoothData always build a
            // non-empty one from mDate.
            if (!StringUtils.getString(bztime).equals("")) {
                params.addBodyParameter("bztime", bztime);

            }
            params.addBodyParameter("testdate", testdate);
            jilu.doctid = BaseApplication.dmid;
            jilu.addName = BaseApplication.rolename;
            jilu.value = StringUtils.changeNumberTypeFLOOR(newValue);
            jilu.testType = testType;
            jilu.valuetype = valuetype;
            jilu.uploadtype = "2";
            jilu.testtime = MyTime.getTimeByDate(testtime);
            jilu.bztime = MyTime.getTimeByDate(bztime);
            jilu.testdate = testdate;
            jilu.testday = jilu.testdate;
        }
        jilu.setUpdateState(0);
        // saveThrows raises an exception when the insert fails, so nothing is sent for a row that
        // was not stored.
        jilu.saveThrows();
        final TemperatureBean saved = jilu;
        addingIds.add(saved.getLocalBaseObjId());
        // The redraw is posted before the request, so the new reading shows at once, even when the
        // request later fails.
        handler.sendEmptyMessage(GETDATA_HINT);
        LogUtil.d("", "url=" + url + "?uhid=" + jilu.uhid + "&ksid=" + jilu.ksid + "&doctid=" + BaseApplication.dmid + "&value=" + newValue + "&testType=" + testType
                + "&valuetype=" + valuetype + "&uploadtype=1&testtime=" + testtime + "&testdate=" + testdate);
        new ConnectionUtils().sendPostRequest(url, params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    LogUtil.i("", "result=" + result);
                    JSONObject json = new JSONObject(result);
                    JSONObject results = json.getJSONObject("result");
                    JSONObject statusObj = results.getJSONObject("status");
                    int code = statusObj.getInt("code");
                    String msg = statusObj.getString("msg");
                    // A duplicate-mark reply shows a toast; the row stays at 0 and is sent again
                    // with the next batch upload.
                    if (code == 0 && msg.equals("last mark samll two hour")) {
                        handler.sendEmptyMessage(2400);
                    } else if (1 == code) {
                        // The handler marks the row saved for this request, even if jilu has
                        // been reassigned in between.
                        handler.obtainMessage(UPDATA_CACHE_STATE_Hint, saved).sendToTarget();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.d("addTiWenData()_onFailure", StringUtils.getString(ex.getMessage()));
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Long.valueOf makes List.remove(Object) run; a primitive long would not match the
                // remove(int index) overload. This runs after success, error or cancel, so the row
                // is then free to join a batch.
                addingIds.remove(Long.valueOf(saved.getLocalBaseObjId()));
            }
        });
    }

    //显示体温添加区域和记录列表
    private void xianshiXueTangTianJia(LinearLayout llSurgarAdd, TiWenJiLuBean bean) {
        // Makes the dialog's input views visible and binds a new ListViewAdapter over bean.tiwen
        // itself, not a copy.
        scrollView.setVisibility(View.VISIBLE);
        llSurgarAdd.setVisibility(View.VISIBLE);
        list.setVisibility(View.VISIBLE);
        tvBloodType.setVisibility(View.VISIBLE);
        dialogAdapter = null;
        dialogAdapter = new ListViewAdapter(bean.tiwen);
        list.setAdapter(dialogAdapter);
    }


    /**
     * docName always ends empty whatever the role, so after a reset the fetch and the filter never
     * narrow by doctor.
     */
    private void setDocName() {
        if ("0".equals(BaseApplication.roled)) {
            String rolename = BaseApplication.rolename;
        }
        docName = "";
    }

    private void setAdapterOrNotify() {
        if (gridViewAdapter == null) {
            gridViewAdapter = new MyGridViewAdapter();
            // The adapter and its 4-column layout are created once; the list display shows the
            // same adapter in one column. Both paths end the pull-to-refresh animation.
            gridView.getRefreshableView().setLayoutManager(new GridLayoutManager(this,4));
            gridView.getRefreshableView().setAdapter(gridViewAdapter);
            listview.getRefreshableView().setLayoutManager(new GridLayoutManager(this,1));
            listview.getRefreshableView().setAdapter(gridViewAdapter);
            gridView.onRefreshComplete();
        } else {
            // Later redraws reuse the adapter; getItemCount reads dataListNew each time.
            gridViewAdapter.notifyDataSetChanged();
            gridView.onRefreshComplete();
        }
        listview.onRefreshComplete();

    }

    /**
     * Offline, the commit button is always shown. Online, it is hidden only when nothing is
     * pending; otherwise its visibility is left as it is.
     */
    public void showSyncNotify() {
        searchUnUpload();
        if (!WifiUtils.isNetConnected(this)) {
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
            UnUpload.clear();
        }
        UnUpload = searchData("updateState", "0");
    }

    //根据某列某个值查询数据
    private List<TemperatureBean> searchData(String string, String s) {
        // Builds a raw where clause by concatenation, e.g. ("updateState", "0") gives updateState
        // = 0. The value is not quoted, so the method suits numeric columns.
        List<TemperatureBean> beans = new ArrayList<>();
        StringBuffer sb = new StringBuffer();
        List<TemperatureBean> list = LitePal.where()
                .where(sb.append(string + " = ").append(s).toString())
                .find(TemperatureBean.class);
        if (list != null && list.size() > 0) {
            beans.addAll(list);
        }
        return beans;
    }

    //根据某列某个值‘模糊’查询数据
    private List<TemperatureBean> searchLikeData(String string, String s) {
        // Builds a clause of the form column like '%value%', e.g. ("name", "li") matches any name
        // containing li.
        List<TemperatureBean> beans = new ArrayList<>();
        StringBuffer sb = new StringBuffer();
        List<TemperatureBean> list = LitePal.where()
                .where(sb.append(string + " like '%" + s + "%'").toString())
                .find(TemperatureBean.class);
        if (list != null && list.size() > 0) {
            beans.addAll(list);
        }
        return beans;
    }

    /**
     * Returns every row in the table, for all days and all patients.
     */
    private List<TemperatureBean> searchAllData() {
        List<TemperatureBean> beans = new ArrayList<>();
        List<TemperatureBean> list = LitePal.findAll(TemperatureBean.class);
        if (list != null && list.size() > 0)
            beans.addAll(list);
        return beans;
    }

    /**
     * Shows or hides the progress bar on the main thread; offline it always hides the bar,
     * whatever showSign says. Because the bar is getSyncData's busy flag, hiding it also lets the
     * next refresh go ahead.
     */
    @SuppressWarnings("unused")
    public void showDialog(boolean showSign) {
        if (!WifiUtils.isNetConnected(this)) {
            showSign = false;

        }
        final boolean finalShowSign = showSign;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!finalShowSign) {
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

    private void dialogDismiss(AlertDialog dialog) {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Role "1" gets the nurse picture as the background; an image URL, when present, is then
     * loaded into the view over it.
     */
    private void initAvator() {
        if ("1".equals(BaseApplication.roled)) {//护士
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

    // 日期
    private void setDateTime() {
        // Resets the date and time fields to now, then rewrites tv_date and mDate.
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);
        updateDateDisplay();
    }

    private void updateDateDisplay() {
        // Zero-pads month and day; e.g. mMonth 2 and mDay 7 give "-03-07" after the year, because
        // 1 is added to the 0-based month first.
        String dateString = new StringBuilder().append(mYear).append("-")
                .append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
                .append("-")
                .append((mDay < 10) ? "0" + mDay : mDay)
                .toString();
        tv_date.setText(dateString);
        mDate = dateString;
    }

    @Override
    public void onClick(View v) {
        // Shared by the header controls and by the manual add dialog's save and cancel buttons,
        // which reach here because showAddSugarDialog registers this activity as their listener.
        switch (v.getId()) {
            case R.id.iv_photo:
                BaseApplication.getMtitlePopupWindowInstance(this).funClick(MtitlePopupWindow.CenterActivity_INT);
                break;
            case R.id.rl_menu:
                mtitlePopupWindow.showAsDropDown(relHead);
                break;
            case R.id.iv_surgar_search:
                Intent intentSearch = new Intent(this, SearchActivity.class);
                intentSearch.putExtra("threeactivity", "");
                intentSearch.putExtra("nolook", "");
                intentSearch.putExtra("chatType", 0);
                startActivityForResult(intentSearch, 20);
                break;
            case R.id.tv_date:
                // Picking a day by hand is blocked while sfZD is 1.
                if (sfZD != 1) {
                    showDatePicker();
                }
                break;
            case R.id.rl_date_left:
                // Each arrow moves one day from curDate, goes back to page 1 and syncs; the search
                // filters stay.
                setPageNumOne();
                tv_date.setText(clickLeftMonth());
                getSyncData();
                break;
            case R.id.rl_date_right:
                setPageNumOne();
                tv_date.setText(clickRightMonth());
                getSyncData();
                break;
            case R.id.save_btn:
                int hour = 0;
                int minte = 0;
                // Without a time picker, hour and minute stay 0.
                if (timePicker != null) {
                    hour = timePicker.getCurrentHour();
                    minte = timePicker.getCurrentMinute();
                }
                // The dialog is dismissed before saveData, which still reads etBloodSugar from the
                // dismissed view.
                dialogDismiss(addDialog);
                saveData(hour, minte);
                break;
            case R.id.cancel_btn:
                dialogDismiss(addDialog);
                break;
            case R.id.btn_qiehuan:
                // Toggles which pull view and which header row are visible; both views show the
                // same adapter.
                showType = !showType;
                if (showType) {
                    btnQiehuan.setText(R.string.LieBiaoDisplay);
                    ll_content.setVisibility(View.GONE);
                    gridView.setVisibility(View.GONE);
                    ll_content1.setVisibility(View.VISIBLE);
                    listview.setVisibility(View.VISIBLE);
                } else {
                    btnQiehuan.setText(R.string.ZhuTiaoDisplay);
                    ll_content.setVisibility(View.VISIBLE);
                    gridView.setVisibility(View.VISIBLE);
                    ll_content1.setVisibility(View.GONE);
                    listview.setVisibility(View.GONE);
                }
                break;
            case R.id.cb_data_commit:
                // The commit button runs a full sync, which uploads pending rows first.
                handler.sendEmptyMessage(GETgetSyncData_Hint);
                break;
            default:
                break;
        }
    }

    /**
     * Static so it can run before this activity registers itself as the context; it calls
     * onDestroy on the helper and clears the field.
     */
    public static void closeBluetooth() {
        if (baseBluetooth != null) {
            baseBluetooth.onDestroy();
            baseBluetooth = null;
        }
    }

    private void offToast() {
        if (baseBluetooth != null) {
            baseBluetooth.setShowToast(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mtitlePopupWindow != null) {
            mtitlePopupWindow.dismiss();
        }
        // Closes addDialog when paused; the device helper keeps running until onDestroy.
        if (addDialog != null) {
            addDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.d("TemperatureTestActivity", "super.onDestroy()");
        closeBluetooth();
    }

    /**
     * Created on the main thread with the default constructor, so it is bound to the main Looper.
     * Network callbacks post codes here, and each step then runs in posting order on the thread
     * that owns the views.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SUCCESS_HINT:
                    setAdapterOrNotify();//刷新界面数据
                    showSyncNotify();//检测如果有未上传的数据，显示提交按钮
                    showDialog(false);
                    break;
                case UnUpload_SUCCESS_HINT:
                    ToastUtil.t("数据同步成功");
                    // This marks the rows that were sent in the batch.
                    List<TemperatureBean> sent = (List<TemperatureBean>) msg.obj;
                    if (sent != null && sent.size() > 0) {//将本地上传过的数据状态置为已上传
                        for (TemperatureBean leishu : sent) {
                            leishu.setUpdateState(1);
                            leishu.saveThrows();
                        }
                    }
                    break;
                // Always ends in FINISH_Hint through parseData, which hides the progress bar.
                case GETDATA_HINT:
                    parseData();
                    break;
                case UnUpload_FAIL_HINT:
                    ToastUtil.t("数据同步失败");
                    handler.sendEmptyMessage(GETDATA_HINT);
                    break;
                // Hides the bar without redrawing.
                case 300://返回数据格式错误
                    ToastUtil.t(UIUtils.getString(R.string.ReturnDataFormatError));
                    progressBar.setVisibility(View.GONE);
                    break;
                case DELETE_NO_HINT:
                    ToastUtil.t("请刷新后再删");
                    break;
                case DELETE_INVALID_HINT:
                    ToastUtil.t(UIUtils.getString(R.string.LocalDataOnly));
                    break;
                case OPERATION_FAILARE_Hint:
                    Toast.makeText(TemperatureTestActivity.this, UIUtils.getString(R.string.OperationFailedPleaseRetry), Toast.LENGTH_SHORT).show();
                    handler.sendEmptyMessage(GETDATA_HINT);
                    break;
                // Hides the bar after a duplicate-mark reply; the row is already drawn and stays
                // pending.
                case 2400://重复标记
                    showDialog(false);
                    Toast.makeText(TemperatureTestActivity.this, UIUtils.getString(R.string.DuplicatedEatMark), Toast.LENGTH_SHORT).show();
                    break;
                case 1400://离线时只能删除本地数据
                    Toast.makeText(TemperatureTestActivity.this, UIUtils.getString(R.string.LocalDataOnly), Toast.LENGTH_LONG).show();
                    break;
                case 2700://网络异常，已保存到本地
                    ToastUtil.t(UIUtils.getString(R.string.NetworkErrorLocalSaved));
                    break;
                case 1700://提交成功
                    Toast.makeText(TemperatureTestActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                    break;
                // The timer scheduled by onBackData runs a full sync.
                case YITIJI:
                    getSyncData();
                    break;
                // Last step of each refresh path: recounts pending rows for the commit button,
                // redraws, and clears the busy flag.
                case FINISH_Hint:
                    showSyncNotify();
                    setAdapterOrNotify();
                    progressBar.setVisibility(View.GONE);
                    break;
                case GETgetSyncData_Hint:
                    getSyncData();
                    break;
                // Marks the row from a single add as uploaded; it was already drawn while it was
                // pending.
                case UPDATA_CACHE_STATE_Hint:
                    if (msg.obj != null) {
                        ((TemperatureBean) msg.obj).setUpdateState(1);
                        ((TemperatureBean) msg.obj).saveThrows();
                    }
                    break;
                case Submit_Data_Hint:
                    upLoadTiWen();
                    LogUtil.d("UnUpload.size=", UnUpload.size() + "");
                    break;
                case getTempratureData_Hint:
                    getTempratureData();
                    break;

            }
        }
    };

    /**
     * Date dialog preset to the current day. The title follows the wheels as they move, and only
     * confirm changes the day.
     */
    @SuppressWarnings("deprecation")
    private void showDatePicker() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
        mDialog = new AlertDialog.Builder(this).create();
        View rlAccountPicker = View.inflate(this, R.layout.dialog_date_picker,
                null);
        datePicker = (MyDatePicker) rlAccountPicker
                .findViewById(R.id.datepicker);
        tvTitle = (TextView) rlAccountPicker.findViewById(R.id.tv_title);
        tvTitle.setText(mYear + UIUtils.getString(R.string.year) + (mMonth + 1) + UIUtils.getString(R.string.month) + mDay + UIUtils.getString(R.string.day));
        datePicker.setCurDate(mYear, mMonth, mDay);
        datePicker.setOnSelectingListener(new MyDatePicker.OnSelectingListener() {

            @Override
            public void selected(boolean selected) {
                int theyear = datePicker.getYear();
                int themonth = datePicker.getMonth();
                int daynum = datePicker.getDayOfMonth();
                tvTitle.setText(theyear + UIUtils.getString(R.string.year) + themonth + UIUtils.getString(R.string.month) + daynum + UIUtils.getString(R.string.day));
            }
        });

        Button bt_confirm = (Button) rlAccountPicker
                .findViewById(R.id.save_btn);
        Button btn_return = (Button) rlAccountPicker
                .findViewById(R.id.cancel_btn);

        bt_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (datePicker != null) {
                    setPageNumOne();
                    mYear = datePicker.getYear();
                    // getMonth is treated as 1-based, e.g. 3 becomes Calendar's 2.
                    mMonth = datePicker.getMonth() - 1;
                    mDay = datePicker.getDayOfMonth();
                    updateDateDisplay();
                    // curDate follows the picked day, so the arrow buttons step from it.
                    curDate.setTime(MyTime.getTime(mDate));
                    getSyncData();
                }
                mDialog.dismiss();

            }
        });
        btn_return.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        rlAccountPicker.setBackgroundColor(Color.WHITE);
        mDialog.setView(rlAccountPicker, 0, 0, 0, 0);
        mDialog.show();
    }

    private void setPageNumOne() {
        pageNum = 1;
    }


    //左右滑动改变日期的方法
    public String clickLeftMonth() {
        // Steps curDate back one day through the Calendar, which rolls over month and year ends,
        // e.g. the first of a month becomes the last day of the month before.
        calendar.setTime(curDate);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        curDate = calendar.getTime();
        View v = new View(this);
        v.invalidate();
        return getYearAndmonth();
    }

    public String clickRightMonth() {
        calendar.setTime(curDate);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        curDate = calendar.getTime();
        View v = new View(this);
        v.invalidate();
        return getYearAndmonth();
    }

    /**
     * Copies curDate into the date fields and, through updateDateDisplay, into mDate. onClick then
     * puts the returned text, whose month comes from SugarTestActivity2.monthText, on tv_date.
     */
    public String getYearAndmonth() {
        calendar.setTime(curDate);
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
        updateDateDisplay();
        StringBuilder sb = new StringBuilder();
        return sb.append(mYear).append("-").append(SugarTestActivity2.monthText[mMonth]).append("-").append((mDay < 10) ? "0" + mDay : mDay).toString();
    }

    /**
     * Row views for the reading list in the add dialogs, filled by ListViewAdapter.
     */
    class ViewHolder {
        @ViewInject(R.id.tv_record_time)//时间
                TextView tvRecordTime;
        @ViewInject(R.id.tv_record_value)//值
                TextView tvRecordValue;
        @ViewInject(R.id.remove_image)//删除
                ImageView removeImage;
        @ViewInject(R.id.biji_image)//物理降温
                ImageView biji_image;

        public ViewHolder(View itemView) {
            x.view().inject(this, itemView);
        }
    }


    private class Holder {
        @ViewInject(R.id.tv_bed_num)
        private TextView tv_bed_num;//床号
        @ViewInject(R.id.tv_huanzhe)
        private TextView tv_huanzhe;//病人姓名
        @ViewInject(R.id.tv_doctor)
        private TextView tv_doctor;//医生
        @ViewInject(R.id.tv_sugar_scope)
        private TextView tv_tiwen;//体温数据

        public Holder(View itemView) {
            x.view().inject(this, itemView);
        }
    }

    /**
     * Row views for MListViewAdapter.
     */
    private class Holder2 {
        @ViewInject(R.id.tv_bed_num)
        private TextView tv_bed_num;//床号
        @ViewInject(R.id.tv_huanzhe)
        private TextView tv_huanzhe;//病人姓名
        @ViewInject(R.id.tv_doctor)
        private TextView tv_doctor;//医生
        @ViewInject(R.id.tv_sugar_scope)
        private TextView tv_sugar_scope;//体温数据
        @ViewInject(R.id.tv_test_time)
        private TextView tv_test_time;//测量时间
        @ViewInject(R.id.tv_test_people)
        private TextView tv_test_people;//测量人员

        public Holder2(View itemView) {
            x.view().inject(this, itemView);
        }
    }

    /**
     * Card views for the patient grid, filled by itemView; clock, doctor, iv_eat and tvMarkEat are
     * always hidden there.
     */
    private class Holder3 extends RecyclerView.ViewHolder {
        @ViewInject(R.id.iv_clock)
        ImageView clock;
        @ViewInject(R.id.iv_doctor)
        ImageView doctor;
        @ViewInject(R.id.iv_eat)
        ImageView iv_eat;
        @ViewInject(R.id.linearlayout)
        LinearLayout linearlayout;
        @ViewInject(R.id.tv_age)
        TextView tvAge;//性别和年龄
        @ViewInject(R.id.tv_benNum)
        TextView tvBenNum;//床号
        @ViewInject(R.id.tv_content)
        TextView tvContent;//体温数据
        @ViewInject(R.id.tv_mark_eat)
        TextView tvMarkEat;
        @ViewInject(R.id.tv_patientName)
        TextView tvPatientName;//病人姓名
        @ViewInject(R.id.tv_patientNum)
        TextView tvPatientNum;//住院号
        @ViewInject(R.id.tv_beizhu)
        TextView tv_beizhu;//备注

        public Holder3(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

    /**
     * Lists one patient's readings for the day in the add dialogs, in list order, which parseData
     * sorted newest first.
     */
    private class ListViewAdapter extends ListViewBaseAdapter {
        List<TemperatureBean> listBean;

        public ListViewAdapter(List list) {
            super(list, "");
            this.listBean = list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = View.inflate(TemperatureTestActivity.this, R.layout.item_tiwen_record, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final TemperatureBean temperatureBean = listBean.get(position);
            String s = MyTime.getSFTime(temperatureBean.testtime.getTime());
            viewHolder.tvRecordTime.setText(s);
            String beizhu = StringUtils.getString(temperatureBean.beizhu);
            // The edit icon differs when the reading has a note.
            if(beizhu.equals("")){
                viewHolder.biji_image.setBackgroundResource(R.mipmap.tiwen_bianji);
            } else{
                viewHolder.biji_image.setBackgroundResource(R.mipmap.tiwen_biji);
            }
            try {
                // testType "1" maps to testType[0], "2" to testType[1] and so on; a missing or
                // out-of-range type falls into the catch, which shows only the value.
                String type = MyConstant.testType[Integer.parseInt(temperatureBean.getTestType()) - 1];
                String value = StringUtils.changeNumberTypeFLOOR(temperatureBean.value);
                viewHolder.tvRecordValue.setText(type+"  "+value+"℃");
            } catch (Exception e) {
                e.printStackTrace();
                viewHolder.tvRecordValue.setText(StringUtils.changeNumberTypeFLOOR(temperatureBean.value)+"℃");
            }

            viewHolder.removeImage.setOnClickListener((v)->{
                // On confirm, showDelDialog closes the add dialog, so a deleted reading is gone by
                // the next redraw of the grid.
                showDelDialog(listBean, position, this);//删除体温记录
            });
            viewHolder.biji_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the row again by local id, because its state may have changed since
                    // the list was bound. A row that is uploaded but has no server id yet, as
                    // after a batch or single add that set only updateState, cannot be updated by
                    // tid until a refresh replaces it with the server's copy.
                    TemperatureBean findLast = LitePal.find(TemperatureBean.class, temperatureBean.getLocalBaseObjId());
                    int updateState = findLast.getUpdateState();
                    long sugarid = findLast.tid;
                    if (updateState == 1&&sugarid == 0) {
                        ToastShow.toastShow(TemperatureTestActivity.this, "请下拉刷新再添加");
                        return;
                    }
                    showWuLiJiangWenDialog(temperatureBean);
                }
            });
            return convertView;
        }


    }

    /**
     * Backs both pull views; each item binds dataListNew at that position through itemView.
     */
    private class MyGridViewAdapter extends RecyclerView.Adapter<Holder3> {
        @Override
        public Holder3 onCreateViewHolder(ViewGroup parent, int i) {
            View inflate = View.inflate(TemperatureTestActivity.this, R.layout.item_gridview_patient2, null);
            return new Holder3(inflate);
        }

        @Override
        public void onBindViewHolder(Holder3 holder, int position) {
            itemView(dataListNew, position, holder);
        }

        @Override
        public int getItemCount() {
            return dataListNew.size();
        }
    }

    /**
     * Reads the flat listlist. getItem returns the position itself, not the row, and each row gets
     * a fixed 62dp height and a white background.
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
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder2 holder2;
            if (convertView == null) {
                convertView = View.inflate(TemperatureTestActivity.this, R.layout.item_tiwen_record_liebiao2, null);
                holder2 = new Holder2(convertView);
                convertView.setTag(holder2);
            } else {
                holder2 = (Holder2) convertView.getTag();
            }
            //找到对应的 TemperatureBean 对象
            TemperatureBean tiwen = listlist.get(position);
            //设置床号
            holder2.tv_bed_num.setText(tiwen.getBednumber());
            //设置病人姓名
            holder2.tv_huanzhe.setText(tiwen.getName());
            //设置医生姓名
            holder2.tv_doctor.setText(tiwen.getDoctname());
            try {
                // When the type is missing or out of range, only the bare value is shown.
                String type = MyConstant.testType[Integer.parseInt(tiwen.getTestType())-1];
                String value = tiwen.getValue();
                holder2.tv_sugar_scope.setText(type+"  "+value+"℃");
            } catch (Exception e) {
                e.printStackTrace();
                holder2.tv_sugar_scope.setText(tiwen.getValue()+"℃");
            }
            //设置测量时间
            holder2.tv_test_time.setText(MyTime.getDateTime(tiwen.getTesttime()));
            //设置测量人
            holder2.tv_test_people.setText(tiwen.getDoctname());
            convertView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.FILL_PARENT, DensityUtil.dip2px(TemperatureTestActivity.this, 62)));
            convertView.setBackgroundColor(Color.WHITE);
            return convertView;
        }
    }

    /**
     * Fills one patient card and wires its gestures. A double click goes through isClick to
     * openDialog, which picks manual or bluetooth entry; a long press always opens the manual
     * dialog.
     */
    private void itemView(List<TiWenJiLuBean> dataListNew, int position, Holder3 holder) {
        final TiWenJiLuBean xueTangJiLuBean = dataListNew.get(position);
        holder.tvBenNum.setText(xueTangJiLuBean.bednumber + "");

        String patientNum = StringUtils.getString(xueTangJiLuBean.inhosnumber);
        if(isXSJZH){
            patientNum = StringUtils.getString(xueTangJiLuBean.patientHISId);
        }

        // Long numbers show only their last six characters behind an ellipsis, e.g. "12345678"
        // shows as "…345678"; numbers of six characters or fewer show in full.
        if (patientNum.length() > 6) {
            holder.tvPatientNum.setText("…" + patientNum.substring(patientNum.length() - 6, patientNum.length()));
        } else {
            holder.tvPatientNum.setText(patientNum);
        }
        holder.tvPatientName.setText(xueTangJiLuBean.name + "");
        if (xueTangJiLuBean.getSex().equals("2")) {
            holder.tvAge.setTextColor(Color.parseColor("#F14794"));
            holder.tvAge.setText("\u2640" + StringUtils.getString(xueTangJiLuBean.getAge()));

        } else {
            holder.tvAge.setTextColor(Color.parseColor("#467AB8"));
            holder.tvAge.setText("\u2642" + StringUtils.getString(xueTangJiLuBean.getAge()));

        }
        holder.clock.setVisibility(View.GONE);
        holder.doctor.setVisibility(View.GONE);
        holder.iv_eat.setVisibility(View.GONE);
        holder.tvMarkEat.setVisibility(View.GONE);
        // tiwen.get(0) is the newest reading of the day because of the sort in parseData; a
        // patient with no reading that day gets an empty card.
        if (xueTangJiLuBean.tiwen.size() > 0) {
            TemperatureBean tiwen = xueTangJiLuBean.tiwen.get(0);
            holder.tvContent.setVisibility(View.VISIBLE);
            holder.tv_beizhu.setVisibility(View.VISIBLE);
            try {
                String xinvalue = StringUtils.changeNumberTypeFLOOR(StringUtils.getString(tiwen.xinvalue));
                String beizhu = StringUtils.getString(tiwen.beizhu);
                // The note line appears only when there is an xinvalue; it shows that value with ℃
                // followed by beizhu, so a beizhu on its own is not shown on the card.
                if (!xinvalue.equals("")) {
                    xinvalue = "备注:" + xinvalue + "℃;";
                }
                holder.tvContent.setText(MyConstant.testType[Integer.parseInt(tiwen.getTestType())-1]+"  "+StringUtils.changeNumberTypeFLOOR(tiwen.value)+ " ℃");
                if (xinvalue.equals("")){
                    holder.tv_beizhu.setVisibility(View.GONE);
                } else{
                    holder.tv_beizhu.setVisibility(View.VISIBLE);
                    holder.tv_beizhu.setText(xinvalue+beizhu);
                }
            } catch (Exception e) {
                e.printStackTrace();
                holder.tvContent.setText(tiwen.value + " ℃");
            }

            holder.tvContent.setTextColor(UIUtils.getColor(R.color.black));

        } else {
            holder.tvContent.setText("");
            holder.tv_beizhu.setVisibility(View.GONE);
        }
        holder.linearlayout.setOnClickListener(new DoubleClickListener(this, StringUtils.getString(xueTangJiLuBean.uhid + "")) {
            @Override
            public void onDoubleClick(View v) {

                isClick(new OnBackInterface() {
                    @Override
                    public Object onBackData(Object o) {
                        openDialog(xueTangJiLuBean);
                        return null;
                    }
                });
            }
        });
        holder.linearlayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // With sfZD 1 the date is reset to now first; runOnUiThread runs at once because
                // the listener is already on the main thread.
                if(sfZD == 1) {
                    TemperatureTestActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setDateTime();
                        }
                    });
                }
                // A new copy on each press means each save starts from the patient's fields, not
                // from an earlier reading.
                jilu=new TemperatureBean(xueTangJiLuBean);
                showAddSugarDialog(xueTangJiLuBean);
                return true;
            }
        });
    }

    /**
     * Chooses the entry mode from the add_mode preference: 1 opens manual entry; 0 uses the first
     * selected device of type "3" and falls back to manual entry when none is found; any other
     * value opens nothing. jilu is set first because both dialogs and startBluetoothActivity read
     * it.
     */
    private void openDialog(TiWenJiLuBean xueTangJiLuBean) {
        if(sfZD == 1) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setDateTime();
                }
            });
        }
        jilu=new TemperatureBean(xueTangJiLuBean);
        int addMode = SharedPreferencesUtils.getInt(this, "add_mode", MyConstant.ADDMODEDEFAULT);
        //addMode为1时为手动添加，为0时为蓝牙添加模式
        if(addMode==1){
            showAddSugarDialog(xueTangJiLuBean);
        }else if(addMode==0){
            BlueDeviceBean bluetoothDevice = null;
            try {
                // An empty device list makes get(0) throw; the exception is caught and the device
                // stays null.
                bluetoothDevice=BluetoothDeviceManager.querySelectDevice("3").get(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(bluetoothDevice==null){
                showAddSugarDialog(xueTangJiLuBean);
            }else{
                showAddBluetoothSugarDialog(xueTangJiLuBean,bluetoothDevice);
            }
        }
    }

    /**
     * Picks the device activity by substrings of devicetype; a type that matches none launches
     * nothing. The patient's fields go along as extras, and the reading returns for request 100.
     */
    private void startBluetoothActivity(BlueDeviceBean bluetoothDevice) {
        Intent intent = null;
        Log.i(TAG, bluetoothDevice.type+"");
        if(bluetoothDevice.devicetype.contains("TD1261") || bluetoothDevice.devicetype.contains("FORA IR21")){
            intent = new Intent(this,AddSugarByTaidocUnderV17New.class);
        }else if(bluetoothDevice.devicetype.contains("JKFR")){
            intent = new Intent(this,AddTiWenByJiaKangNew2.class);
        }else if(bluetoothDevice.devicetype.contains("BLUETOOTH BP")){
            intent = new Intent(this,AddTiWenByYouRuiEnActivity.class);
        }
        if (intent == null) {
            return;
        }
        intent.putExtra("patient", "");
        intent.putExtra("sexP", jilu.sex);
        intent.putExtra("ageP", jilu.age);
        intent.putExtra("bednumberP", jilu.bednumber);
        if (isXSJZH) {
            intent.putExtra("inhosnumberP", StringUtils.getString(jilu.patientHISId));
        } else {
            intent.putExtra("inhosnumberP", jilu.inhosnumber);
        }
        intent.putExtra("userName", jilu.name);
        intent.putExtra("deviceType", 3);
        startActivityForResult(intent,100);
    }

    /**
     * Branches are tried in order: request 100 with data, result code 101 from any request, search
     * results for request 20, then the cooling device for request 109. Request 100 without data
     * falls through to the later checks.
     */
    @SuppressLint("InflateParams")
    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        offToast();
        LocalUtils.write("TemperatureTestActivity-onActivityResult:requestCode=" + requestCode + "-data=" + data);
        if (requestCode == 100 && data != null) {
            String stringExtra = data.getStringExtra("result");
            LocalUtils.write("TemperatureTestActivity-result=" + stringExtra);
            if (!TextUtils.isEmpty(stringExtra)) {
                // Handles a result of the form value#code: code 81 becomes 99, code 82 becomes 1,
                // and any other code keeps the value before '#', e.g. "36.5#00" gives "36.5".
                if (stringExtra.contains("#")) {
                    String[] strings = stringExtra.split("#");
                    if (strings[1].equals("81")) {
                        stringExtra = "99";
                    } else if (strings[1].equals("82")) {
                        stringExtra = "1";
                    } else {
                        stringExtra = strings[0];
                    }
                }
                saveBluetoothData(stringExtra);

            }

        } else if (resultCode == 101) {
            pageNum = -1;
            // Clears the search filters and syncs from scratch.
            initDefaultMember();
            getSyncData();

        } else if (requestCode == 20) {
            // Search mode starts even when data is null; only extras that are present replace the
            // old filter values.
            isSearch = true;
            if (data != null) {
                if (data.hasExtra("doc_name")) {
                    docName = data.getStringExtra("doc_name");
                }
                if (data.hasExtra("pat_name")) {
                    patName = data.getStringExtra("pat_name");
                }
                if (data.hasExtra("pat_bed")) {
                    bedNum = data.getStringExtra("pat_bed");
                }
                if (data.hasExtra("testorId")) {
                    blType = data.getIntExtra("testorId", 1);
                }
            }
            // Posted instead of called, so the sync runs after this callback returns.
            handler.sendEmptyMessage(GETgetSyncData_Hint);
        }else if (requestCode == 109 && data != null) {
            String result = data.getStringExtra("result");
            if (!TextUtils.isEmpty(result)){
                if (result.contains("#")){
                    String[] str = result.split("#");
                    result = str[0];
                }
                if (etBloodSugarwljw != null) {
                    etBloodSugarwljw.setText(result);
                }
            }
        }
    }

    /**
     * Takes the first decoded symbol and decodes its bytes again as UTF-8 when CharsetUtils
     * detects UTF-8, and as GBK otherwise; if decoding throws, getData's text is kept. Empty
     * results are dropped, and the lookup runs on the main thread because it opens dialogs.
     */
    @Override
    public void receivedDecodedData(ArrayList<SymbologyData> symbologyDataList) {
        if (symbologyDataList != null && symbologyDataList.size() > 0) {
            SymbologyData symbologyData = symbologyDataList.get(0);
            scanXUtils.playSound(this, 0, 1);
            String s = symbologyData.getData();
            boolean isUTF = CharsetUtils.isUTF8(symbologyData.getBytes());
            try {
                if (isUTF) {
                    s = new String(symbologyData.getBytes(), "UTF-8");
                } else {
                    s = new String(symbologyData.getBytes(), "GBK");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.d("TemperatureTestActivity", "receivedDecodedData方法扫描的值:" + s);
            if (s == null || s.equals("")) return;
            final String uS = s.trim();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    scanScreenData(uS);
                }
            });


        }
    }

    /**
     * Receives scanner broadcast payloads as one string that contains the action name. The first
     * known action found is stripped, and the rest is treated as the scanned code; on the model
     * checked last, the raw text is used. A payload containing YiTiJiModel also schedules a full
     * sync after YITIJIFRESHTIME.
     */
    @Override
    public Object onBackData(Object o) {//判断是否是扫描的值或者其他的数据
        if(o instanceof String){
            String s = (String) o;
            boolean isYItiji = s.contains(MyConstant.YiTiJiModel);
            if(isYItiji){
                handler.sendEmptyMessageDelayed(YITIJI,MyConstant.YITIJIFRESHTIME);
            }
        }
        String s1 = (String) o;
        if (s1.contains("android.provider.sdlMessage")) {
            String scanStr = StringUtils.getString(s1).replace("android.provider.sdlMessage", "");
            scanScreenData(scanStr);
        } else if (s1.contains("com.android.action.BARCODE")) {
            String scanStr = StringUtils.getString(s1).replace("com.android.action.BARCODE", "");
            scanScreenData(scanStr);
        } else if (s1.contains("android.intent.action.SCANRESULT")) {
            String scanStr = StringUtils.getString(s1).replace("android.intent.action.SCANRESULT", "");
            scanScreenData(scanStr);
        } else if (s1.contains("android.intent.ACTION_DECODE_DATA")) {
            String scanStr = StringUtils.getString(s1).replace("android.intent.ACTION_DECODE_DATA", "");
            scanScreenData(scanStr);
        } else if (s1.contains("com.honeywell.testbroadcast")) {
            String scanStr = StringUtils.getString(s1).replace("com.honeywell.testbroadcast", "");
            scanScreenData(scanStr);
        } else if (s1.contains("com.android.server.scannerservice.broadcast")) {
            String scanStr = StringUtils.getString(s1).replace("com.android.server.scannerservice.broadcast", "");
            scanScreenData(scanStr);
        } else if (s1.contains("android.intent.action.BARCODEDATA")) {
            String scanStr = StringUtils.getString(s1).replace("android.intent.action.BARCODEDATA", "");
            scanScreenData(scanStr);
        } else if (s1.contains("lachesis_barcode_value_notice_broadcast")) {
            String scanStr = StringUtils.getString(s1).replace("lachesis_barcode_value_notice_broadcast", "");
            scanScreenData(scanStr);
        } else if (s1.contains("com.barcode.sendBroadcast")) {
            String scanStr = StringUtils.getString(s1).replace("com.barcode.sendBroadcast", "");
            scanScreenData(scanStr);
        }else if(LocalUtils.judgeMODEL("TE5")){
            String scanStr = StringUtils.getString(s1);
            scanScreenData(scanStr);
        }
        return "";
    }

    /**
     * Scrolls the grid to a matched patient; position 0 and out-of-range positions are not
     * scrolled to.
     */
    private void dingWeiItem(final int i) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dataListNew != null && gridView != null) {
                    if (i > 0 && i < dataListNew.size()) {
                        gridView.getRefreshableView().scrollToPosition(i);
                    }
                }
            }
        });
    }

    /**
     * Finds the first patient whose identifiers match the scanned code under the scan settings,
     * scrolls to that card and opens entry for it. With no patients loaded nothing happens, not
     * even the no-such-patient toast.
     */
    private void scanScreenData(String uS) {
        if (dataListNew != null && dataListNew.size() > 0) {
            final String inhosnumber1;
            // With the digits-only setting, only the numeric characters of the scan are compared.
            if (LocalUtils.getSaoMaSheZhiOnlyNumber(TemperatureTestActivity.this)) {
                inhosnumber1 = StringUtils.getNumberString(StringUtils.getString(uS));
            } else {
                inhosnumber1 = uS;
            }
            String[] smsz = LocalUtils.getSaoMaSheZhi(TemperatureTestActivity.this);
            int sumLenth = LocalUtils.getSaoMaBWLenth(TemperatureTestActivity.this);
            String str = LocalUtils.getSaoMaBWStr(TemperatureTestActivity.this);
            LogUtil.d("TemperatureTestActivity", "onBackData方法扫描的值:inhosnumber1=" + uS + ";inhosnumber2=" + inhosnumber1 + ";smsz=" + Arrays.toString(smsz) + ";sumLenth=" + sumLenth + ";str=" + str);
            LocalUtils.write("TemperatureTestActivity", "体温scanScreenData方法中inhosnumber值:inhosnumber1=" + uS + ";inhosnumber2=" + inhosnumber1 + ";smsz=" + Arrays.toString(smsz) + ";sumLenth=" + sumLenth + ";str=" + str);
            boolean isFaXian = false;
            for (int i = 0; i < dataListNew.size(); i++) {
                final TiWenJiLuBean tiWenJiLuBean = dataListNew.get(i);
                String inhosnumber = StringUtils.getString(tiWenJiLuBean.getInhosnumber());
                String HISid = StringUtils.getString(tiWenJiLuBean.getPatientHISId());
                String wandaihao = StringUtils.getString(tiWenJiLuBean.getWandaihao());
                // The match itself is done by NativeMethodUtils.matchPatient, which gets the scan,
                // the patient's inhosnumber, HIS id and wandaihao, and the scan settings.
                if(NativeMethodUtils.matchPatient(inhosnumber1,inhosnumber,HISid,smsz,sumLenth,str,wandaihao)){
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            ToastUtil.showToast(TemperatureTestActivity.this,"请注意正在测"+ StringUtils.getString(tiWenJiLuBean.getBednumber()) + "床" + StringUtils.getString(tiWenJiLuBean.getName()),Toast.LENGTH_SHORT);
                        }
                    });
                    dingWeiItem(i);
                    openDialog(tiWenJiLuBean);
                    isFaXian = true;
                    break;
                }
            }
            if (!isFaXian) {
                ToastShow.toastShow(TemperatureTestActivity.this, "无此患者");
            }
        }
    }

    //删除体温记录
    private void showDelDialog(final List list, final int position,final ListViewAdapter listViewAdapter) {
        // Confirm closes the add dialog and deletes list[position]. The confirm button is kept in
        // a field so deleteTIWen can disable it.
        final DeleteDialog dialog = new DeleteDialog(this);
        dialog.setContentView(R.layout.layout_dialog);
        dialog_confirm = (Button) dialog.findViewById(R.id.dialog_confirm);
        Button dialog_cancel = (Button) dialog.findViewById(R.id.dialog_cancel);
        dialog_confirm.setClickable(true);
        dialog_confirm.setFocusable(true);

        dialog_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogDismiss(addDialog);
                deleteTIWen(list, (TemperatureBean) list.get(position),listViewAdapter);
                if (dialog.isShowing() && dialog != null) {
                    dialog.dismiss();
                }

            }
        });

        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing() && dialog != null) {
                    dialog.dismiss();
                }
            }

        });
        dialog.show();
    }

    private void deleteTIWen(final List list, final TemperatureBean bean, final ListViewAdapter adapter) {
        // Once a delete starts, confirm stays disabled for the rest of this dialog's life.
        dialog_confirm.setClickable(false);
        dialog_confirm.setFocusable(false);
        final long id = bean.tid;
        LogUtil.d("", "删除体温记录的id：="+bean.tid);
        if (WifiUtils.isNetConnected(this)) {
            // Online, only rows with a server id are deleted. A tid of 0 means the row has no
            // server copy yet, so the user is asked to refresh first.
            if (id != 0) {
                showDialog(true);
                String url = ReqUrl.ROOT_URL + "/Imgive/api/thermometerApi_delete.action?id=" + id;
                LogUtil.i("", "url=" + url);
                ConnectionUtils util = new ConnectionUtils();
                util.sendGetRequest(url, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            LogUtil.i("", "result=" + result);
                            JSONObject json = new JSONObject(result);
                            JSONObject results = json.getJSONObject("result");
                            JSONObject statusObj = results.getJSONObject("status");
                            int code = statusObj.getInt("code");
                            // The local row is deleted only after the server confirms; any failure
                            // keeps the row and redraws.
                            if (1 == code) {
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
                handler.sendEmptyMessage(DELETE_NO_HINT);
            }

        } else {
            // Offline, only rows whose addtime is null are deleted locally; rows with an addtime
            // show the local-only message and stay.
            if(bean.addtime==null){
                bean.delete();
                handler.sendEmptyMessage(GETDATA_HINT);
            }else {
                handler.sendEmptyMessage(1400);
            }
        }
    }
}
