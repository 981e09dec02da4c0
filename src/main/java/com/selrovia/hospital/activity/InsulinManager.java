/*
 * Shows one ward's insulin chart for a chosen date as a grid of eight cells per patient: bed,
 * name, doctor, four dose slots (before breakfast, lunch, dinner, and sleep), and a "view" cell. A
 * reload fetches prescribed orders first and then one page of insulin records; parseData merges
 * the two into one row object per patient, and the grid adapter renders those rows. Tapping a slot
 * opens a dialog that lists that slot's entries and posts a new record or order, and a successful
 * post triggers a full reload. Network callbacks report their outcome as numeric codes to the
 * main-thread handler, which shows toasts and refreshes views. The selected row, clicked position,
 * column and dialog mode are shared fields set by onItemClick and the dialog, and the save, delete
 * and list-building methods read them afterwards.
 */
package com.selrovia.hospital.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.bean.DoctorApi_getYaoPinList;
import com.selrovia.hospital.bean.InsulinBeanData;
import com.selrovia.hospital.bean.InsulinOrderBeanData;
import com.selrovia.hospital.bean.InsulinReservation;
import com.selrovia.hospital.bean.InsulinSugarBean;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.picker.MyDatePicker;
import com.selrovia.hospital.picker.MyTimePicker;
import com.selrovia.hospital.picker.ScrollerNumberPicker;
import com.selrovia.hospital.service.InsulinService;
import com.selrovia.hospital.util.AppManager;
import com.selrovia.hospital.util.ConnectionUtils;
import com.selrovia.hospital.util.LocalUtils;
import com.selrovia.hospital.util.LogUtil;
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.SharedPreferencesUtils2;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.ToastShow;
import com.selrovia.hospital.util.ToastUtil;
import com.selrovia.hospital.util.UIUtils;
import com.selrovia.hospital.util.WifiUtils;
import com.selrovia.hospital.view.CircularImageView;
import com.selrovia.hospital.view.DeleteDialog;
import com.selrovia.hospital.view.MyListView;
import com.selrovia.hospital.view.MyTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Serves as the click listener for the header views and as the item-click listener for the inner
 * grid, so onClick and onItemClick are the entry points for every user action on the screen.
 */
public class InsulinManager extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Static, so the popup that initView obtains from BaseApplication outlives this instance;
     * onPause dismisses it if it is showing.
     */
    private static MtitlePopupWindow mtitlePopupWindow;
    @ViewInject(R.id.rl_menu)
    private RelativeLayout rl_menu;
    @ViewInject(R.id.date_left)
    private ImageView dateLeft;
    @ViewInject(R.id.date_right)
    private ImageView dateRight;
    @ViewInject(R.id.tv_date)
    private TextView tvDate;
    @ViewInject(R.id.cb_data_commit)
    private CheckBox cbDataCommit;
    @ViewInject(R.id.iv_surgar_search)
    private CheckBox iv_surgar_search;
    @ViewInject(R.id.rel_head)
    private RelativeLayout relHead;
    private Button dialog_confirm, dialog_cancel;
    /**
     * 统一只保留一个context
     */
    private Context context;
    private List<InsulinBeanData> dialogInsulinList;
    /**
     * Backs SugarGridViewAdapter in the "view" dialog. It is only ever cleared and refilled, never
     * reassigned, so it is never null.
     */
    private List<InsulinSugarBean> bloodSugarBeans = new ArrayList<InsulinSugarBean>();
    /**
     * curDate is the day the arrow buttons step from; calendar is scratch space for that
     * arithmetic. The request date actually sent is mDate, which is derived from these by
     * getYearAndmonth.
     */
    private Calendar calendar = Calendar.getInstance();
    private Date curDate = new Date();
    @ViewInject(R.id.progressBar)
    private ProgressBar progressBar;
    @ViewInject(R.id.tv_no_data)
    private TextView tv_no_data;
    /**
     * 存储正常显示的Grid的数据
     */
    private List<InsulinBeanData> dataList = new ArrayList<InsulinBeanData>();
    /**
     * Orders from the first request of a reload. parseData matches them to insulin records by
     * patient uid and copies them into the record's reservation lists.
     */
    private List<InsulinOrderBeanData> dataOrderList = new ArrayList<InsulinOrderBeanData>();
    /**
     * Maps a patient uid string to one record per patient; a later record with the same uid
     * replaces an earlier one. The stored objects are the same instances held in dataList and
     * dateSet, and maxValueNum is recorded on them.
     */
    private HashMap<String, InsulinBeanData> dataMap = new HashMap<String, InsulinBeanData>();
    /**
     * One row object per patient, sorted by bed, in the order the grid shows them.
     * MyGridViewAdapter reports dateSet.size() * 8 cells.
     */
    private List<InsulinBeanData> dateSet = new ArrayList<InsulinBeanData>();
    /**
     * Bound to the looper of the thread that builds the activity, the main thread, so network
     * callbacks post a code here and views are only touched on that thread. Codes 1200 and 1300
     * break out of the switch and clear the grid. Every other case returns early.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 100 is posted just before 3100 after a bulk upload. The 350 ms sleep blocks the
                // main thread, so the 3100 message waits until it ends.
                case 100:
                    Toast.makeText(context, UIUtils.getString(R.string.UploadOkWaitUpdating), Toast.LENGTH_SHORT).show();
                    SystemClock.sleep(350);
                    return;
                // 200 means a record or order was saved. The reload that follows dismisses the
                // dialog and redraws the grid from the server.
                case 200:
                    Toast.makeText(context, UIUtils.getString(R.string.DataSaveOK), Toast.LENGTH_SHORT).show();
                    getSyncData();
                    return;
                // Unparsable JSON from any request ends here. Only the progress bars are reset;
                // the grid keeps what it showed before.
                case 300:
                    Toast.makeText(context, UIUtils.getString(R.string.ReturnDataFormatError), Toast.LENGTH_SHORT).show();
                    isShowProgressBar(false);
                    return;
                // 400, 500 and 700 cover a server code other than "1", a transport error, or being
                // offline before a post. They share one message and only hide the progress bars.
                case 400:
                case 500:
                case 700:
                    Toast.makeText(context, UIUtils.getString(R.string.OperationFailedPleaseRetry), Toast.LENGTH_SHORT).show();
                    isShowProgressBar(false);
                    return;
                // Calls addCacheData, which reloads, scrolls back to the last clicked cell and
                // closes the dialog.
                case 800:
                    progressBar.setVisibility(View.GONE);
                    addCacheData();
                    Toast.makeText(context, UIUtils.getString(R.string.NetworkErrorLocalSaved), Toast.LENGTH_SHORT).show();
                    return;
                case 900:
                    Toast.makeText(context, UIUtils.getString(R.string.DeleteOK), Toast.LENGTH_SHORT).show();
                    dialogDismiss(adb);
                    return;
                // 1100 refetches the current page of insulin records directly, without the order
                // request that getSyncData makes first.
                case 1000:
                    Toast.makeText(context, UIUtils.getString(R.string.LocalFailRetryAgain), Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                    return;
                case 1100:
                    Toast.makeText(context, UIUtils.getString(R.string.NetworkUnavailable), Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.VISIBLE);
                    getInsulinData(docName, patName);
                    return;
                case 1200:
                    Toast.makeText(context, UIUtils.getString(R.string.UploadFailPleaseRetry), Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                    break;
                case 1300:
                    break;
                case 1400:
                    Toast.makeText(context, UIUtils.getString(R.string.LocalDataOnly), Toast.LENGTH_LONG).show();
                    return;
                // 1500 is sent when the blood sugar reply is empty. It shows the hint text in
                // place of the dialog's grid and rebinds an empty adapter.
                case 1500:
                    bloodSugarBeans.clear();
                    tv_tishi.setVisibility(View.VISIBLE);
                    sugarGrid.setVisibility(View.GONE);
                    setAdapterOrNotify(3);
                    return;
                case 3100:
                    updateDataCommitted();
                    return;
                // Both codes reload only the insulin page and reuse the orders already held in
                // dataOrderList.
                case 2200:
                case 1600:
                    getInsulinData(docName, patName);
                    return;
                default:
                    return;
            }

            // 仅1200、1300走到这里：清空表格并显示无数据
            dataList.clear();
            dataMap.clear();
            dateSet.clear();
            setAdapterOrNotify(1);
            isShowProgressBar(false);
            // getInsulinData's success path reverses these two visibility changes before parsing
            // non-empty data.
            tv_no_data.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        }
    };
    /**
     * Created on the first setAdapterOrNotify(1) and then only notified.
     */
    private MyGridViewAdapter gridViewAdapter;
    /**
     * Kept so dealResult can tell a blood sugar reply apart by comparing its request code with
     * this URL.
     */
    private String sugarUrl;
    /**
     * 正常的GridView
     */
    @ViewInject(R.id.grid)
    private PullToRefreshGridView gridView;
    private GridView mGridView;
    /**
     * 新的Grid数据
     */
    private List<InsulinBeanData> insulinBeans = new ArrayList<InsulinBeanData>();
    /**
     * Indexed by the 0-based Calendar month in getYearAndmonth to build the date label that the
     * arrow buttons show.
     */
    public String[] monthText = UIUtils.getResources().getStringArray(R.array.time);
    /**
     * Page 1 replaces the loaded rows in parseJson; pulling from the footer increments the page so
     * its rows are appended.
     */
    private int pageNum = 1;
    private SugarGridViewAdapter sugarGridViewAdapter;
    /**
     * Reassigned by both GET requests of a reload, so after a reload it holds the insulin-page
     * URL.
     */
    private String getInsulinUrl;
    /**
     * 筛选数据
     */
    private String docName = "";
    /**
     * Together with docName, this is a search filter set from SearchActivity's result. parseData
     * resets both to empty after each successful parse.
     */
    private String patName = "";
    /**
     * sugarGrid and tv_tishi are looked up again from each new dialog. Code that reaches them
     * before the first dialog has opened finds null.
     */
    private GridView sugarGrid;
    private TextView tv_tishi;
    private TextView tvTitle;
    private String getMsgUrl;

    private MyDatePicker datePicker;
    private Calendar c;
    /**
     * mYear, mMonth and mDay hold the selected date; mMonth is 0-based, like Calendar.MONTH. mHour
     * and mMinute are only written by the time picker.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;
    private AlertDialog mDialog;
    private AlertDialog mTimeDialog;
    private AlertDialog mdrugDialog;
    /**
     * The "yyyy-MM-dd" date sent as searchDate on every request and used as the date part of a new
     * entry's testtime. updateDateDisplay is the only place that sets it.
     */
    private String mDate;
    private MyTimePicker timePicker;
    private TextView tv_time;
    private MyListView listView;
    private MyAdapter adapter;
    /**
     * The add/view dialog that is currently in use. getSyncData dismisses it, and the delete
     * dialog and drug picker hide it and then show it again.
     */
    private DeleteDialog adb;
    private EditText beizhu;
    private Button Deldialog_confirm;
    /**
     * Set by addData, so dealResult can recognise a reply to the add-record URL.
     */
    private String addInsulinUrl;

    /**
     * Signal levels from 0 (none or unknown) to 4 (great) that MyPhoneStateListener writes into
     * singleStrengState.
     */
    private static int SIGNAL_STRENGTH_NONE_OR_UNKNOWN = 0;  // 无或未知
    private static int SIGNAL_STRENGTH_POOR = 1;  // 差
    private static int SIGNAL_STRENGTH_MODERATE = 2;  // 中
    private static int SIGNAL_STRENGTH_GOOD = 3;   // 良
    private static int SIGNAL_STRENGTH_GREAT = 4;  // 优
    private TelephonyManager Tel;
    private int singleStrengState;
    private ProgressBar progressBarDialog;
    /**
     * Sent as addsf on every save. It is 2 when newRoled is 2 and 3 when newRoled is 1. For any
     * other role it keeps its previous value, which starts at 0 and lives in a static field.
     */
    private static int addrole;

    /**
     * TYPE 0：正常的胰岛素添加 1 医嘱
     */
    private int TYPE = 0;
    /**
     * Shows the chosen drug names. saveInsulinData reads it back as insulinName and rejects it
     * while it still holds placeholder text.
     */
    private TextView et_drug_names;
    private EditText et_dosage;
    /**
     * The drug picker has two columns: insulin entries (type "1") go to drugPicker and other drugs
     * (type "0") to drugPicker3. Index 0 of each column is a placeholder.
     */
    private ScrollerNumberPicker drugPicker;
    private ScrollerNumberPicker drugPicker3;
    /**
     * The patient row last clicked in the grid. It is the same object held in dateSet, so
     * onItemClick's subtype change and saveInsulinData's name change alter the row the grid shows.
     */
    private InsulinBeanData insulinBeanData1;
    /**
     * Both saved picker positions live in one preference store named by this string; this string
     * and Insulin3 serve as the two keys.
     */
    private static String Insulin = "insulin";
    private static String Insulin3 = "insulin3";
    private InsulinService impl;
    /**
     * The list that synInsulinData serialises. initData starts it empty.
     */
    private List<InsulinBeanData> sydcBs;
    /**
     * The entry built by saveInsulinData. After a successful post, netConnecAddData writes the
     * server id and isCommit = 1 into it.
     */
    private InsulinBeanData newInsulinBeanData1;
    private InsulinReservation insulinZao;
    private InsulinReservation insulinZhong;
    private InsulinReservation insulinWan;
    private InsulinReservation insulinShui;
    @ViewInject(R.id.rl_date_left)
    private RelativeLayout rl_date_left;
    @ViewInject(R.id.rl_date_right)
    private RelativeLayout rl_date_right;
    @ViewInject(R.id.iv_photo)
    private CircularImageView iv_photo;
    @ViewInject(R.id.tv_top_title)
    private TextView tv_top_title;
    @ViewInject(R.id.iv_msg)
    private ImageView iv_msg;
    @ViewInject(R.id.rl_home)
    private RelativeLayout rl_home;
    @ViewInject(R.id.iv_home)
    private ImageView iv_home;
    /**
     * The drug-list URL, which also serves as the request code that dealResult matches.
     */
    String doctorApi_getYaoPinList;
    /**
     * Stays null until the first drug-list reply or failure. While it is null, opening a slot
     * fetches the list before the dialog can be built.
     */
    private List<DoctorApi_getYaoPinList> insulinDrugList;
    /**
     * Set when opening the dialog had to wait for the drug list, so dealResult opens it once the
     * list arrives.
     */
    private boolean isShowDialog = false;
    private Handler handler2;
    /**
     * Posted after a reload or delete. It passes flag, the last clicked grid position, to
     * smoothScrollTo on the pull-to-refresh grid.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            gridView.smoothScrollTo(flag, 1L);
        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.activity_insulinmanager);
        // Registers the activity with AppManager before the fields are injected.
        AppManager.getInstance().addActivity(this);
        this.context = InsulinManager.this;
        // Fills the @ViewInject fields. Every listener setup below dereferences them, so this call
        // must come first.
        x.view().inject(this);
        tv_top_title.setText("胰岛素管理");

        rl_menu.setOnClickListener(this);
        iv_photo.setOnClickListener(this);
        dateLeft.setOnClickListener(this);
        rl_date_left.setOnClickListener(this);
        rl_date_right.setOnClickListener(this);
        dateRight.setOnClickListener(this);
        tvDate.setOnClickListener(this);
        cbDataCommit.setOnClickListener(this);
        iv_surgar_search.setOnClickListener(this);
        if (BaseApplication.isHasSugarManage == 1 && BaseApplication.isSugarManageDept == 1) {
            if ("1".equals(BaseApplication.roled)) {
            }
        }
        // Chooses the addsf value sent with new entries from the user's role.
        if (2 == BaseApplication.newRoled) {
            addrole = 2;
        } else if (1 == BaseApplication.newRoled) {
            addrole = 3;
        }
        // Seeds mYear, mMonth and mDay from today. setDateTime then reads the clock again and
        // writes mDate, which every request needs before initData runs.
        c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);
        setDateTime();
        mtitlePopupWindow = BaseApplication
                .getMtitlePopupWindowInstance(this);
        // BOTH enables pulling from the top (reload page 1) and from the bottom (next page). The
        // labels set below only style the bottom loading layout.
        gridView.setMode(PullToRefreshBase.Mode.BOTH);
        mGridView = gridView.getRefreshableView();
        gridView.getLoadingLayoutProxy(false, true).setPullLabel(
                UIUtils.getString(R.string.pull_refresh));// 刚下拉时，显示的提示
        gridView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
                UIUtils.getString(R.string.pull_loading));// 刷新时
        gridView.getLoadingLayoutProxy(false, true).setReleaseLabel(
                UIUtils.getString(R.string.pull_putdown));// 下来达到一定距离时，显示的提示
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                // A visible header means a pull-down, so the page resets to 1. Otherwise the
                // footer was pulled and the next page is requested. Both go through getSyncData,
                // so the order list is refetched as well.
                if (gridView.isHeaderShown()) {
                    pageNum = 1;
                } else {
                    pageNum++;
                }
                getSyncData();
            }
        });
        // Item clicks go to the inner GridView that the wrapper manages, not to the
        // pull-to-refresh wrapper.
        mGridView.setOnItemClickListener(this);
    }

    private void initAvator() {
        // Role "1" gets the local nurse drawable. A non-empty imagUrl is then loaded into the same
        // view through imageLoader.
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
     * Reads today's date and writes it through updateDateDisplay, which sets both the label and
     * mDate.
     */
    private void setDateTime() {
        // 获取当前日期
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        updateDateDisplay();
    }

    @Override
    protected void initData() {
        initAvator();
        // Calls initMsg for every role other than "1".
        if (!BaseApplication.roled.equals("1")) {
            initMsg();
        }
        // impl and sydcBs are set before the first getSyncData, because later handler codes and
        // the upload rely on them.
        impl = InsulinService.getIntance(context);
        sydcBs = new ArrayList<InsulinBeanData>();
        getSyncData();
    }

    private void initMsg() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void showBloodGlucoseZero() {
    }

    private void showSyncNotify() {

    }

    /**
     * Entry point for every full reload: first the orders, then the insulin page, then the merge.
     * It dismisses the add dialog first. When offline it only refreshes the grid with the data
     * already held, shows no message, and leaves pull-to-refresh completed.
     */
    public void getSyncData() {
        if (adb != null) {
            adb.dismiss();
        }
        final boolean result = WifiUtils.isNetConnected(this);
        if (!result) {
            LogUtil.d("没网了", "没网了");
            setAdapterOrNotify(1);
            return;
        }
        isShowProgressBar(true);
        getInsulinOrderData(docName, patName);
    }

    /**
     * GridView数据联网请求
     *
     * @param docName
     * @param patName
     */
    private void getInsulinOrderData(final String docName, final String patName) {
        // Filter values go into the query string as they are; with no filter they are empty
        // strings, and the server is sent empty doctorStr and patientStr values.
        getInsulinUrl = ReqUrl.insulinReservationApi_searchInsulinReservationByBranch + "?ksid=" + BaseApplication.deptId
                + "&searchDate=" + mDate + "&doctorStr=" + docName + "&patientStr=" + patName;
        LogUtil.e("", getInsulinUrl);
        new ConnectionUtils().sendGetRequest(getInsulinUrl, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    // Expected shape: result → status.code and result → data. Only code "1" counts
                    // as success. Unparsable JSON posts message 300.
                    JSONObject result = new JSONObject(response);
                    String data = result.getString("result");
                    JSONObject status = new JSONObject(new JSONObject(data).getString("status"));
                    String code = status.getString("code");
                    String data1 = new JSONObject(data).getString("data");
                    if ("1".equals(code)) {
                        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                        List<InsulinOrderBeanData> returnData = gson.fromJson(data1, new TypeToken<List<InsulinOrderBeanData>>() {
                        }.getType());
                        // Cleared before adding, so an empty or null reply removes orders left
                        // over from a previous date or filter.
                        dataOrderList.clear();
                        if (returnData != null && returnData.size() > 0) {
                            dataOrderList.addAll(returnData);
                        }
                        // The insulin page is requested only after the orders are stored, so
                        // parseData always merges against the orders for the same date and filter.
                        getInsulinData(docName, patName);
                    } else {
                        handler.sendEmptyMessage(700);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Ends the refresh animation here because the 300 handler only hides the
                    // progress bars.
                    gridView.onRefreshComplete();
                    handler.sendEmptyMessage(300);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                handler.sendEmptyMessage(700);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Requests one page of insulin and blood sugar records for mDate, the current filters and
     * pageNum. When offline it refreshes the grid from the current data without any message.
     */
    private void getInsulinData(String docName, String patName) {
        final boolean result = WifiUtils.isNetConnected(context);
        if (!result) {
            setAdapterOrNotify(1);
            return;
        }
        getInsulinUrl = ReqUrl.insulinApi_searchInsulinAndBloodSugarByBranch + "?ksid=" + BaseApplication.deptId
                + "&searchDate=" + mDate + "&doctorStr=" + docName + "&patientStr=" + patName + "&pageNumber=" + pageNum;
        LogUtil.e("", getInsulinUrl);

        new ConnectionUtils().sendGetRequest(getInsulinUrl, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject result1 = new JSONObject(response);
                    String result = result1.getString("result");
                    String status = new JSONObject(result).getString("status");
                    String code = new JSONObject(status).getString("code");
                    String data = new JSONObject(result).getString("data");

                    if ("1".equals(code)) {
                        // getString never yields null, so only an empty string reaches the 1300
                        // branch, which clears the grid and shows the empty text.
                        if (data == null || "".equals(data)) {
                            handler.sendEmptyMessage(1300);
                        } else {
                            tv_no_data.setVisibility(View.GONE);
                            gridView.setVisibility(View.VISIBLE);
                            // Mode 1 parses the reply as insulin records for the main grid.
                            parseJson(data, 1);
                        }
                    } else {
                        handler.sendEmptyMessage(700);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    gridView.onRefreshComplete();
                    handler.sendEmptyMessage(300);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                handler.sendEmptyMessage(700);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Stores the add-record URL for dealResult and posts only when online. Offline, code 500 shows
     * a failure toast and nothing is queued.
     */
    private void addData(RequestParams params) {
        LogUtil.e("", addInsulinUrl = ReqUrl.insulinApi_addInsulinNew);
        final boolean result = WifiUtils.isNetConnected(InsulinManager.this);
        if (result) {
            netConnecAddData(addInsulinUrl, params);
        } else {
            handler.sendEmptyMessage(500);
        }
    }

    /**
     * Orders show progress before the connectivity check; when offline, code 700 hides it again.
     */
    private void addOrderData(RequestParams params) {
        isShowProgressBar(true);
        String url;
        url = ReqUrl.insulinReservationApi_addInsulinReservation;
        final boolean result = WifiUtils.isNetConnected(InsulinManager.this);
        if (result) {
            netConnecAddData(url, params);
        } else {
            handler.sendEmptyMessage(700);
        }
    }

    /**
     * Shared POST path for new records and orders. The reply needs a result whose status code is
     * "1" and a data object with an id. The id and isCommit = 1 are written into
     * newInsulinBeanData1, and code 200 starts a reload.
     */
    private void netConnecAddData(String url, RequestParams params) {
        new ConnectionUtils().sendPostRequest(url, params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject result1 = new JSONObject(response);
                    String result = result1.getString("result");
                    JSONObject status = new JSONObject(result);
                    String code = new JSONObject(status.getString("status")).getString("code");
                    if ("1".equals(code)) {
                        String data = new JSONObject(result).getString("data");
                        // getString throws when the data key is missing, and the catch below turns
                        // that into 300. A data value that is not an object with a numeric id
                        // throws on the next line in the same way.
                        if (data != null) {
                            newInsulinBeanData1.id = new JSONObject(data).getLong("id");
                            newInsulinBeanData1.isCommit = 1;
                            handler.sendEmptyMessage(200);
                        } else {
                            handler.sendEmptyMessage(700);
                        }
                    } else {
                        handler.sendEmptyMessage(700);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(300);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                handler.sendEmptyMessage(700);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Reloads, then scrolls back to the last clicked cell and closes the dialog. The scroll is
     * posted to a new main-thread Handler, so it runs after this method returns, not after the
     * reload's network replies.
     */
    private void addCacheData() {
        getSyncData();
        // flag is a cell index, e.g. 17 for row 2, column 1; the scroll is posted only while it
        // does not exceed the number of loaded records.
        if (flag <= dataList.size()) {
            handler2 = new Handler();
            handler2.post(runnable);
        }
        dialogDismiss(adb);
    }

    /**
     * Dismisses only a dialog that is non-null and showing, so it is safe to call before any
     * dialog exists.
     */
    private void dialogDismiss(DeleteDialog deleteDialog) {
        if (deleteDialog != null) {
            if (deleteDialog.isShowing()) {
                deleteDialog.dismiss();
            }
        }
        showSyncNotify();
    }

    /**
     * Mode 1 parses insulin records for the grid, and mode 3 parses blood sugar readings for the
     * dialog. Each mode uses its own date format when parsing.
     */
    private void parseJson(String data, int i) {
        if (i == 1) {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            List<InsulinBeanData> returnData = gson.fromJson(data, new TypeToken<List<InsulinBeanData>>() {
            }.getType());

            // Page 1 replaces the loaded rows; later pages append to them.
            if (pageNum == 1) {
                dataList.clear();
                dateSet.clear();
            }
            // An empty later page leaves the previously loaded rows in place and only refreshes the
            // grid.
            if (returnData != null && returnData.size() >= 1) {
                dataList.addAll(returnData);
                // parseData rebuilds everything from the whole dataList, so rows from every page
                // loaded so far are merged again.
                parseData();
            } else {
                progressBar.setVisibility(View.GONE);
                setAdapterOrNotify(1);
            }
        } else if (i == 3) {
            // 血糖
            Gson gson = new GsonBuilder().setDateFormat("MMM dd,yyyy h:mm:ss a").create();
            List<InsulinSugarBean> returnData = gson.fromJson(data, new TypeToken<List<InsulinSugarBean>>() {
            }.getType());
            // Each blood sugar reply fully replaces the previous patient's readings before the
            // sugar adapter is rebound.
            bloodSugarBeans.clear();
            if (returnData != null) {
                bloodSugarBeans.addAll(returnData);
            }
            setAdapterOrNotify(3);
        }
    }

    /**
     * Turns the flat record list into one row per patient and attaches that patient's orders per
     * slot, then redraws the grid. The merge depends on dataOrderList already holding the orders
     * for the same date and filter.
     */
    private void parseData() {
        // On page 1 with no records it clears every derived collection and redraws, which leaves
        // an empty grid.
        if (dataList.size() == 0 && pageNum == 1) {
            dataMap.clear();
            dateSet.clear();
            insulinBeans.clear();
            setAdapterOrNotify(1);
            return;
        }
        dataMap.clear();
        // dataMap is filled from the server order, before sorting, so for each uid the record that
        // comes last in the reply becomes the patient's row.
        for (int i = 0; i < dataList.size(); i++) {
            dataMap.put(dataList.get(i).uid + "", dataList.get(i));
        }
        dateSet.clear();

        Collections.sort(dataList, new ArrayComparar());
        for (String uidtext : dataMap.keySet()) {
            dateSet.add(dataMap.get(uidtext));
        }
        // 生成适配器所需的数据源list
        insulinBeans.clear();

        // Sorted by numeric bed ascending and, within a bed, by newest testtime first; see
        // ArrayComparar.
        Collections.sort(dateSet, new ArrayComparar());
        for (InsulinBeanData insulinBeanData : dateSet) {
            // Builds four entries per patient, for subtypes 1 to 4, e.g. 3 patients give 12
            // entries that the loop below fills with dose text.
            for (int typesub = 1; typesub < 5; typesub++){
                InsulinBeanData insulinBean = new InsulinBeanData(insulinBeanData.uid, insulinBeanData.bednumber, insulinBeanData.patientName,
                        insulinBeanData.doctname, typesub, insulinBeanData.insulinName, insulinBeanData.bloodSugar,insulinBeanData.insulinZao,
                        insulinBeanData.insulinZhong,insulinBeanData.insulinWan,insulinBeanData.insulinShui);
                insulinBeans.add(insulinBean);
            }
        }

        // 填充insulinBeans胰岛素值
        for (InsulinBeanData insulinBeanData2 : dataList) {

            String insulinValue = insulinBeanData2.insulinValue;
            String insulinName = insulinBeanData2.insulinName;
            // Treats a missing value or "0.0" as no dose, so that record adds no text and no
            // count.
            if (insulinValue == null || "0.0".equals(insulinValue)) {
                insulinValue = "";
            }

            for (InsulinOrderBeanData insulinOrderBeanData2 : dataOrderList) {
                // 新增医嘱数据
                if (insulinOrderBeanData2.uid != null && insulinOrderBeanData2.uid.equals(insulinBeanData2.uid + "")) {
                    if (insulinOrderBeanData2.insulinZao != null && insulinOrderBeanData2.insulinZao.size() > 0) {
                        insulinBeanData2.insulinReservationZao = new ArrayList<>();
                        insulinBeanData2.insulinReservationZao.addAll(insulinOrderBeanData2.insulinZao);
                    }
                    if (insulinOrderBeanData2.insulinZhong != null && insulinOrderBeanData2.insulinZhong.size() > 0) {
                        insulinBeanData2.insulinReservationZhong = new ArrayList<>();
                        insulinBeanData2.insulinReservationZhong.addAll(insulinOrderBeanData2.insulinZhong);
                    }
                    if (insulinOrderBeanData2.insulinWan != null && insulinOrderBeanData2.insulinWan.size() > 0) {
                        insulinBeanData2.insulinReservationWan = new ArrayList<>();
                        insulinBeanData2.insulinReservationWan.addAll(insulinOrderBeanData2.insulinWan);
                    }
                    if (insulinOrderBeanData2.insulinShui != null && insulinOrderBeanData2.insulinShui.size() > 0) {
                        insulinBeanData2.insulinReservationShui = new ArrayList<>();
                        insulinBeanData2.insulinReservationShui.addAll(insulinOrderBeanData2.insulinShui);
                    }


                }
            }

            for (InsulinBeanData insulinBeanData3 : insulinBeans) {
                String uidtext = insulinBeanData3.uid + "";
                int typesub = insulinBeanData3.subtype;
                // Only the entry for the same patient and the same subtype collects this record's
                // text, one "name value" line per record.
                if (uidtext.equals(insulinBeanData2.uid) && typesub == insulinBeanData2.subtype) {

                    if (!"".equals(insulinValue)) {
                        // Counts the doses collected in this slot and keeps the largest count per
                        // patient in maxValueNum. For example, two breakfast doses give a valueNum
                        // of 2 and a maxValueNum of at least 2.
                        insulinBeanData3.valueNum++;
                        // 主数据中记录最大值
                        if (dataMap.containsKey(uidtext)) {
                            if (dataMap.get(uidtext).maxValueNum < insulinBeanData3.valueNum) {
                                dataMap.get(uidtext).maxValueNum = insulinBeanData3.valueNum;
                            }
                        }
                        // Starting from an empty value, records "A" 4.0 and "B" 6.0 build "A 4.0",
                        // then "A 4.0\nB 6.0".
                        if (!"".equals(insulinBeanData3.insulinValue)) {
                            insulinBeanData3.insulinValue = insulinBeanData3.insulinValue
                                    + "\n" + insulinName + " " + insulinValue;
                        } else {
                            insulinBeanData3.insulinValue = insulinName + " " + insulinValue;
                        }
                        if (TextUtils.isEmpty(insulinBeanData3.insulinName)) {
                            insulinBeanData3.insulinName = insulinName;
                        }
                    }
                }
            }
        }
        // Filters are dropped after a successful merge, so later reloads and pages are unfiltered
        // until a new search result sets them again.
        docName = "";
        patName = "";
        setAdapterOrNotify(1);
    }

    /**
     * Type 1 refreshes the main grid and ends pull-to-refresh. Type 3 binds the blood sugar grid
     * of the current dialog. The progress bars are hidden first in both cases.
     */
    private void setAdapterOrNotify(int type) {
        isShowProgressBar(false);
        if (type == 1) {
            if (gridViewAdapter == null) {
                gridViewAdapter = new MyGridViewAdapter();
                mGridView.setAdapter(gridViewAdapter);
                gridView.onRefreshComplete();
            } else {
                gridViewAdapter.notifyDataSetChanged();
                gridView.onRefreshComplete();
            }
        } else if (type == 3) {
            // A new sugar adapter is set on every type 3 call, because sugarGrid is looked up
            // again from each new dialog and must get an adapter of its own.
            if (sugarGridViewAdapter == null) {
                sugarGridViewAdapter = new SugarGridViewAdapter();
                sugarGrid.setAdapter(sugarGridViewAdapter);
            } else {
                if (sugarGridViewAdapter != null) {
                    sugarGridViewAdapter = null;
                }
                sugarGridViewAdapter = new SugarGridViewAdapter();
                sugarGrid.setAdapter(sugarGridViewAdapter);
                sugarGridViewAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Toggles both the page bar and the dialog bar. Either may be null: the dialog bar exists only
     * after a dialog has been built.
     */
    private void isShowProgressBar(boolean b) {
        if (progressBar != null) {
            if (b) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
        if (progressBarDialog != null) {
            if (b) {
                progressBarDialog.setVisibility(View.VISIBLE);
            } else {
                progressBarDialog.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 血糖
     *
     * @param insulinBeanData
     */
    private void initSugarData(InsulinBeanData insulinBeanData) {
        // Asks for the readings of the row's patient on mDate. dealResult matches the reply to
        // sugarUrl and hands it to parseJson mode 3, or to code 1500 if it is empty.
        isShowProgressBar(true);
        String url = ReqUrl.bloodSugarApi_searchBloodSugarByDateAndUidNew + "?uid="
                + insulinBeanData.uid + "&searchDate=" + mDate;
        LogUtil.e("", sugarUrl = url);
        sendGetData(url);
    }

    /**
     * Deletes one record (TYPE 0) or one order (TYPE 1) by id on behalf of the current doctor. The
     * confirm button is disabled first so a second tap cannot send the delete twice; showDelDialog
     * enables it again for the next dialog.
     */
    private void delInsulin(int del_id, final List listOrder, final InsulinReservation insulin) {
        Deldialog_confirm.setClickable(false);
        Deldialog_confirm.setFocusable(false);
        isShowProgressBar(true);
        String url;
        if (TYPE == 0) {
            url = ReqUrl.ROOT_URL + "/Imgive/api/insulinApi_removeInsulin.action?id=" + del_id + "&doctid=" + BaseApplication.dmid;
        } else {
            url = ReqUrl.ROOT_URL + "/Imgive/api/insulinReservationApi_removeInsulinReservation.action?id=" + del_id + "&doctid=" + BaseApplication.dmid;
        }
        LogUtil.e("", url);
        new ConnectionUtils().sendGetRequest(url, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    // Only a status code of "1" counts as success. A missing result or status
                    // object throws and is reported as 300.
                    String status = result.getJSONObject("result").getJSONObject("status").getString("code");
                    if ("1".equals(status)) {
                        delCacheData(insulin, listOrder);
                    } else {
                        handler.sendEmptyMessage(700);
                    }
                } catch (JSONException e) {
                    handler.sendEmptyMessage(300);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                handler.sendEmptyMessage(700);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Removes the entry from the dialog's list at once so the dialog reflects the delete, then
     * reloads. getSyncData dismisses the dialog, and the grid scrolls back to the last clicked
     * cell.
     */
    private void delCacheData(InsulinReservation insulin, List listOrder){
        listOrder.remove(insulin);
        adapter.notifyDataSetChanged();
        getSyncData();
        if (flag <= dataList.size()) {
            handler2 = new Handler();
            handler2.post(runnable);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 400:
                if (data != null) {
                    docName = data.getStringExtra("doc_name");
                    patName = data.getStringExtra("pat_name");
                    pageNum = 1;
                    getSyncData();

                }
                break;
            default:
                break;
        }
    }

    /**
     * Dispatches clicks for the header, the date arrows and label, and the views that the dialog
     * routes back through this listener (cancel and time).
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_menu:
                mtitlePopupWindow.showAsDropDown(relHead);
                break;
            case R.id.iv_photo:
                BaseApplication.getMtitlePopupWindowInstance(this).funClick(6);
                break;
            case R.id.cb_data_commit:
                getSyncData();
                break;
            case R.id.tv_date:
                showDatePicker();
                break;
            case R.id.iv_surgar_search:
                Intent searchData = new Intent(context, SearchActivity.class);
                searchData.putExtra("chatType", 1);
                startActivityForResult(searchData, 400);
                break;
            // Each arrow moves the date by one day; a new date always starts again from page 1.
            case R.id.rl_date_left:
            case R.id.date_left:
                tvDate.setText(clickLeftMonth());
                pageNum = 1;
                getSyncData();
                break;
            case R.id.rl_date_right:
            case R.id.date_right:
                tvDate.setText(clickRightMonth());
                pageNum = 1;
                getSyncData();
                break;
            case R.id.rl_home:
                startActivity(new Intent(context, HomeActivity.class));
                finish();
                break;
            // The dialog's cancel button only closes the dialog; it refreshes nothing.
            case R.id.dialog_cancel:
                dialogDismiss(adb);
                break;
            case R.id.tv_time:
                showTimePicker();
                break;
        }
    }

    /**
     * type 1 添加胰岛素，type 2 查看血糖
     *
     * @param type
     */
    private void showAddInsulinDialog( int type) {
        // Every dialog starts in record mode, matching the radio button checked below, whatever
        // mode the last dialog ended in.
        TYPE = 0;
        // A new dialog is built on every open, and each view field below is looked up again from
        // it.
        adb = new DeleteDialog(context);
        adb.setContentView(R.layout.dialog_addinsulin);
        progressBarDialog = (ProgressBar) adb.findViewById(R.id.progressBarDialog);
        et_drug_names = (TextView) adb.findViewById(R.id.et_drug_names);
        et_dosage = (EditText) adb.findViewById(R.id.et_dosage);
        beizhu = (EditText) adb.findViewById(R.id.beizhu);
        final LinearLayout layout_beizhu = (LinearLayout) adb.findViewById(R.id.layout_beizhu);
        RadioGroup radio_title = (RadioGroup) adb.findViewById(R.id.radio_title);
        TextView title = (TextView) adb.findViewById(R.id.title);
        radio_title.check(R.id.rb_surgar_add);
        // Switching mode changes which list initAdapter shows (recorded doses or orders) and hides
        // the remark field for orders.
        radio_title.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_surgar_add:
                        TYPE = 0;
                        layout_beizhu.setVisibility(View.VISIBLE);
                        initAdapter();
                        break;
                    case R.id.rb_surgar_yj:
                        TYPE = 1;
                        layout_beizhu.setVisibility(View.GONE);
                        initAdapter();
                        break;
                }
            }
        });
        TextView tv_insulin_type = (TextView) adb.findViewById(R.id.tv_insulin_type);
        TextView tv_bednum_name = (TextView) adb.findViewById(R.id.tv_bednum_name);
        tv_tishi = (TextView) adb.findViewById(R.id.tv_tishi);
        tv_time = (TextView) adb.findViewById(R.id.tv_time);
        LinearLayout ll_insulin = (LinearLayout) adb.findViewById(R.id.ll_insulin);

        // Pre-fills the time as zero-padded HH:mm, e.g. 9:05 gives "09:05". saveInsulinData joins
        // this text to mDate to get the testtime.
        int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int m = Calendar.getInstance().get(Calendar.MINUTE);
        StringBuilder sb = new StringBuilder();
        if (h < 10)
            sb.append("0" + h);
        else
            sb.append(h);
        sb.append(":");
        if (m < 10)
            sb.append("0" + m);
        else
            sb.append(m + "");
        tv_time.setText(sb.toString());

        listView = (MyListView) adb.findViewById(R.id.listView);
        sugarGrid = (GridView) adb.findViewById(R.id.grid);
        dialog_confirm = (Button) adb.findViewById(R.id.dialog_confirm);
        dialog_cancel = (Button) adb.findViewById(R.id.dialog_cancel);

        if (type == 1) {

            // Without the drug list the dialog cannot offer choices, so it fetches the list and
            // returns before showing anything. dealResult calls this method again when the reply
            // or a failure arrives.
            if (insulinDrugList == null){
                isShowDialog = true;
                getDoctorApi_getYaoPinList(1);
                return;
            }

            tv_bednum_name.setText(insulinBeanData1.bednumber + "床\t" + insulinBeanData1.patientName);
            radio_title.setVisibility(View.VISIBLE);
            title.setVisibility(View.GONE);
            sugarGrid.setVisibility(View.GONE);
            dialog_confirm.setVisibility(View.VISIBLE);
            initAdapter();
            // subtype was set by onItemClick from the clicked column: 1 before breakfast, 2 before
            // lunch, 3 before dinner, 4 before sleep.
            if (insulinBeanData1.subtype ==1 ){
                tv_insulin_type.setText("早餐前:");
            }else if (insulinBeanData1.subtype ==2 ){
                tv_insulin_type.setText("午餐前:");
            }else if (insulinBeanData1.subtype ==3 ){
                tv_insulin_type.setText("晚餐前:");
            }else if (insulinBeanData1.subtype ==4 ){
                tv_insulin_type.setText("睡前:");
            }
            String drugNames = "请选择";
            final List<String> dragList = new ArrayList<>();
            final List<String> dragList3 = new ArrayList<>();
            // Index 0 of each list is a placeholder. A selection of 0 means nothing was chosen
            // from that list.
            dragList.add("请选择胰岛素");
            dragList3.add("请选择药品");
            if (insulinDrugList != null && insulinDrugList.size() > 0) {
                for (DoctorApi_getYaoPinList Data : insulinDrugList){
                    if (StringUtils.getString(Data.type).equals("1")){
                        dragList.add(StringUtils.getString(Data.ypname));
                    }else if (StringUtils.getString(Data.type).equals("0")){
                        dragList3.add(StringUtils.getString(Data.ypname));
                    }
                }
                // Restores the last saved picker positions and clamps them to the current lists,
                // e.g. a saved 7 with only 5 entries becomes 4.
                selectPosition = SharedPreferencesUtils2.getInt(InsulinManager.this, Insulin, Insulin, 0);
                selectPosition3 = SharedPreferencesUtils2.getInt(InsulinManager.this, Insulin, Insulin3, 0);
                if (selectPosition > dragList.size() - 1) {
                    selectPosition = dragList.size() - 1;
                }
                if (selectPosition3 > dragList3.size() - 1) {
                    selectPosition3 = dragList3.size() - 1;
                }
                // Joins the chosen names with a comma: insulin "X" at 2 and drug "Y" at 1 give
                // "X,Y"; only one choice gives just that name; none leaves "请选择".
                if (selectPosition != 0){
                    drugNames = dragList.get(selectPosition);
                    if (selectPosition3 != 0){
                        drugNames = drugNames + ",";
                    }
                }
                if (selectPosition3!= 0) {
                    if (selectPosition == 0){
                        drugNames = dragList3.get(selectPosition3);
                    }else {
                        drugNames = drugNames + dragList3.get(selectPosition3);
                    }
                }
            }
            String dosage = "";
            //1早餐 2午餐 3晚餐 4睡眠
            if (insulinBeanData1.subtype == 1) {
                if (insulinBeanData1.insulinReservationZao != null && insulinBeanData1.insulinReservationZao.size() > 0) {
                    drugNames = insulinBeanData1.insulinReservationZao.get(0).getInsulinName();
                    dosage = insulinBeanData1.insulinReservationZao.get(0).getInsulinValue() + "";
                }
            } else if (insulinBeanData1.subtype == 2) {
                if (insulinBeanData1.insulinReservationZhong != null && insulinBeanData1.insulinReservationZhong.size() > 0) {
                    drugNames = insulinBeanData1.insulinReservationZhong.get(0).getInsulinName();
                    dosage = insulinBeanData1.insulinReservationZhong.get(0).getInsulinValue() + "";
                }
            } else if (insulinBeanData1.subtype == 3) {
                if (insulinBeanData1.insulinReservationWan != null && insulinBeanData1.insulinReservationWan.size() > 0) {
                    drugNames = insulinBeanData1.insulinReservationWan.get(0).getInsulinName();
                    dosage = insulinBeanData1.insulinReservationWan.get(0).getInsulinValue() + "";
                }
            } else if (insulinBeanData1.subtype == 4) {
                if (insulinBeanData1.insulinReservationShui != null && insulinBeanData1.insulinReservationShui.size() > 0) {
                    drugNames = insulinBeanData1.insulinReservationShui.get(0).getInsulinName();
                    dosage = insulinBeanData1.insulinReservationShui.get(0).getInsulinValue() + "";
                }
            }
            et_drug_names.setText(drugNames);
            et_dosage.setText(dosage);
            // The drug field hides this dialog while the picker is open; the picker's buttons show
            // it again.
            et_drug_names.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    adb.dismiss();
                    showDrugPicker(dragList,dragList3);
                    isShowProgressBar(false);
                }
            });

            // The time label routes through the activity's onClick, which opens the time picker.
            tv_time.setOnClickListener(this);
            dialog_confirm.setClickable(true);
            dialog_confirm.setFocusable(true);
            dialog_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Role "1" may not add orders. Recorded doses can still be saved in that role.
                    if (BaseApplication.roled.equals("1")&&TYPE == 1) {
                        ToastUtil.showToast("您只可查看医嘱");
                    } else {
                        saveInsulinData();
                    }
                }
            });
        } else if (type == 2) {
            dialog_cancel.setText("关闭");
            radio_title.setVisibility(View.GONE);
            title.setVisibility(View.VISIBLE);
            ll_insulin.setVisibility(View.GONE);
            dialog_confirm.setVisibility(View.GONE);
            tv_bednum_name.setText(insulinBeanData1.bednumber + "床\t" + insulinBeanData1.patientName
                    + "\t" + mDate);
            tv_tishi.setVisibility(View.GONE);
            sugarGrid.setVisibility(View.VISIBLE);
            initSugarData(insulinBeanData1);
            // Because bloodSugarBeans is never reassigned, this always runs; the grid stays
            // visible until an empty reply makes code 1500 show the hint instead.
            if (bloodSugarBeans != null) {
                tv_tishi.setVisibility(View.GONE);
                sugarGrid.setVisibility(View.VISIBLE);
            }
        }
        dialog_cancel.setOnClickListener(this);
        adb.show();
    }

    /**
     * selectPosition and selectPosition3 are indices into the insulin and other-drug lists. The
     * picker updates them as it scrolls, and its save button persists them.
     */
    private int selectPosition = 0; //胰岛素
    private int selectPosition3 = 0;
    /**
     * Fills the dialog's list with the clicked slot's recorded doses (TYPE 0) or orders (TYPE 1).
     * flag_col holds grid column 3 to 6. For any other column it returns early, leaving adapter
     * null and the list unchanged.
     */
    private void initAdapter() {

        try {
            adapter = null;
            List<InsulinReservation> listOrder = new ArrayList<>();
            if (flag_col == 3) {//早餐前
                if (TYPE == 0) {
                    addInsulinReservation(insulinBeanData1.insulinZao,listOrder);
                } else if (TYPE == 1) {
                    addInsulinReservation(insulinBeanData1.insulinReservationZao,listOrder);
                }
            } else if (flag_col == 4) {//午餐前
                if (TYPE == 0) {
                    addInsulinReservation(insulinBeanData1.insulinZhong,listOrder);
                } else if (TYPE == 1) {
                    addInsulinReservation(insulinBeanData1.insulinReservationZhong,listOrder);
                }
            } else if (flag_col == 5) {//晚餐前
                if (TYPE == 0) {
                    addInsulinReservation(insulinBeanData1.insulinWan,listOrder);
                } else if (TYPE == 1) {
                    addInsulinReservation(insulinBeanData1.insulinReservationWan,listOrder);
                }
            } else if (flag_col == 6) {//睡前
                if (TYPE == 0) {
                    addInsulinReservation(insulinBeanData1.insulinShui,listOrder);
                } else if (TYPE == 1) {
                    addInsulinReservation(insulinBeanData1.insulinReservationShui,listOrder);
                }
            } else {
                return;
            }
            adapter = new MyAdapter(listOrder);
            listView.setAdapter(adapter);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * A null slot list adds nothing, so a slot without entries shows an empty list.
     */
    private void addInsulinReservation(List<InsulinReservation> insulinReservation,List<InsulinReservation> listOrder) {
        if (insulinReservation == null){
            return;
        }
        listOrder.addAll(insulinReservation);
    }

    /**
     * Checks the form, builds newInsulinBeanData1, and posts either a dose record (TYPE 0) or an
     * order (TYPE 1). The reply's id is then written back into newInsulinBeanData1.
     */
    private void saveInsulinData() {
        String insulinName = et_drug_names.getText().toString().trim();
        String s_input_insulin_value = et_dosage.getText().toString().trim();
        String timeStr = tv_time.getText().toString();
        String s_dialog_insulin_zhu = beizhu.getText().toString();

        double insulinValue = 0.0;
        long testTimeLong = MyTime.getTime();
        long testtimeLong2 = 0;
        try {
            // mDate "yyyy-MM-dd" and a time "08:30" are joined without a separator, which matches
            // this pattern. If parsing fails, testtime stays 0.
            testtimeLong2 = new SimpleDateFormat("yyyy-MM-ddHH:mm").parse(mDate + timeStr).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The placeholder text contains "请选择", so a form where no drug was picked is rejected the
        // same way as an empty one.
        if (insulinName.contains("请选择") || TextUtils.isEmpty(insulinName)) {
            ToastShow.toastShow(context, "药品不能为空");
            return;
        }

        // A dose is required only when the remark is empty, and "0" counts as missing. With a
        // remark, an empty dose is accepted and is sent as 0.0.
        if (s_dialog_insulin_zhu.equals("") && (TextUtils.isEmpty(s_input_insulin_value) || "0".equalsIgnoreCase(s_input_insulin_value))) {
            Toast.makeText(context, "请输入胰岛素值", Toast.LENGTH_SHORT).show();
            return;
        }
        // An unparsable dose is tolerated when a remark exists; insulinValue then stays 0.0.
        try {
            insulinValue = Double.parseDouble(s_input_insulin_value);
        } catch (Exception e) {
            if (s_dialog_insulin_zhu.equals("")) {
                ToastUtil.t("请输入正确格式的胰岛素值!");
                return;
            }
        }

        isShowProgressBar(true);

        newInsulinBeanData1 = new InsulinBeanData();
        newInsulinBeanData1.uid = insulinBeanData1.uid;
        newInsulinBeanData1.testtimeLong = testtimeLong2;
        newInsulinBeanData1.subtype = insulinBeanData1.subtype;
        newInsulinBeanData1.addsf = addrole;
        newInsulinBeanData1.createId = BaseApplication.useid;
        newInsulinBeanData1.createName = BaseApplication.rolename;
        newInsulinBeanData1.patientName = insulinBeanData1.patientName;
        newInsulinBeanData1.bednumber = insulinBeanData1.bednumber;
        newInsulinBeanData1.doctname = insulinBeanData1.doctname;
        newInsulinBeanData1.isCommit = 0;
        // Doses go out with one decimal, e.g. 4 becomes "4.0".
        newInsulinBeanData1.insulinValue = String.format("%.1f", insulinValue);
        newInsulinBeanData1.insulinName = insulinName;
        // The chosen name is also written onto the clicked row, which the grid shares.
        insulinBeanData1.insulinName = insulinName;
        newInsulinBeanData1.addtimeLong = testTimeLong;
        RequestParams params = new RequestParams();

        // Records carry a description field and the key "doctid"; orders send "Doctid" and no
        // description. The log lines only echo the parameters.
        if (TYPE == 0) {//胰岛素
            params.addBodyParameter("subtype",String.valueOf(insulinBeanData1.subtype));
            params.addBodyParameter("insulinName", insulinName);
            params.addBodyParameter("insulinValue",String.format("%.1f",insulinValue));
            params.addBodyParameter("addsf", String.valueOf(addrole));
            params.addBodyParameter("testtime", MyTime.getDateTime(testtimeLong2));
            params.addBodyParameter("addtime", MyTime.getDateTime(testTimeLong));
            params.addBodyParameter("uid", insulinBeanData1.uid + "");
            params.addBodyParameter("doctid", BaseApplication.dmid);
            params.addBodyParameter("otherContent", "");
            params.addBodyParameter("description", s_dialog_insulin_zhu);
            LogUtil.d("", ReqUrl.insulinApi_addInsulinNew + "?uid=" + insulinBeanData1.uid + "&doctid=" + BaseApplication.dmid
                    + "&addsf="+String.valueOf(addrole)+"&testtime="+MyTime.getDateTime(testtimeLong2)+"&addtime="+MyTime.getDateTime(testTimeLong)
                    + "&insulinValue="+String.format("%.1f",insulinValue)+"&insulinName="+insulinName+"&subtype="+String.valueOf(insulinBeanData1.subtype)
                    +"&otherContent=&description="+s_dialog_insulin_zhu);
            addData(params);

        } else if (TYPE == 1) {
            params.addBodyParameter("subtype",String.valueOf(insulinBeanData1.subtype));
            params.addBodyParameter("insulinName", insulinName);
            params.addBodyParameter("insulinValue",String.format("%.1f",insulinValue));
            params.addBodyParameter("addsf", String.valueOf(addrole));
            params.addBodyParameter("testtime", MyTime.getDateTime(testtimeLong2));
            params.addBodyParameter("addtime", MyTime.getDateTime(testTimeLong));
            params.addBodyParameter("uid", insulinBeanData1.uid + "");
            params.addBodyParameter("Doctid", BaseApplication.dmid);
            params.addBodyParameter("otherContent", "");
            LogUtil.d("", ReqUrl.insulinReservationApi_addInsulinReservation + "?uid=" + insulinBeanData1.uid + "&Doctid=" + BaseApplication.dmid
                    + "&addsf="+String.valueOf(addrole)+"&testtime="+MyTime.getDateTime(testtimeLong2)+"&addtime="+MyTime.getDateTime(testTimeLong)
                    + "&insulinValue="+String.format("%.1f",insulinValue)+"&insulinName="+insulinName+"&subtype="+String.valueOf(insulinBeanData1.subtype)
                    +"&otherContent=");
            addOrderData(params);
        }
    }

    /**
     * The grid column of the last slot click, from 3 to 6. initAdapter uses it to choose the
     * slot's list.
     */
    private int flag_col = 0;

    /**
     * Uploads sydcBs as JSON in one "file" form field. A status code of "1" posts 100 and then
     * 3100, which marks local data as synced. Any other code, or an error, posts 1200, which
     * clears the grid.
     */
    private void synInsulinData() {
        Toast.makeText(context, "开始上传胰岛素数据，请稍后……", Toast.LENGTH_SHORT).show();
        String json = new Gson().toJson(sydcBs);
        RequestParams params = new RequestParams("UTF-8");
        params.addBodyParameter("file", json);
        new ConnectionUtils().sendPostRequest("http://insulin.example/index.php?app=insulin&checkcode=CHECK_CODE&method=insulinDataSubmit",
                params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    String code = result.getJSONObject("result").getJSONObject("status").getString("code");
                    if ("1".equals(code)) {
                        handler.sendEmptyMessage(100);
                        handler.sendEmptyMessage(3100);
                    } else {
                        handler.sendEmptyMessage(1200);
                    }
                } catch (JSONException e) {
                    handler.sendEmptyMessage(300);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                handler.sendEmptyMessage(1200);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Runs impl.updateSyncData on a new background thread; the main thread does not wait for it.
     */
    private void updateDataCommitted() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                impl.updateSyncData();
            }
        }.start();
    }

    /**
     * Rates the current radio signal from 0 to 4 into singleStrengState. On LTE it reads the
     * signal from the text form of SignalStrength; otherwise it uses the reading for the network
     * family.
     */
    private class MyPhoneStateListener extends PhoneStateListener {

        /**
         * 重写onSignalStrengthsChanged()方法来更新我们的信号的强度
         */
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            String signalinfo = signalStrength.toString();
            String[] parts = signalinfo.split(" ");
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Takes the 9th space-separated token of the text form, e.g. 20 gives 20 * 2 - 113 =
            // -73, which rates GREAT. A non-numeric token throws NumberFormatException.
            if (telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE && parts.length > 8) {
                int Itedbm = Integer.parseInt(parts[8]);
                int asu = Itedbm * 2 - 113;
                if (asu >= -75) singleStrengState = SIGNAL_STRENGTH_GREAT;
                else if (asu >= -85) singleStrengState = SIGNAL_STRENGTH_GOOD;
                else if (asu >= -95) singleStrengState = SIGNAL_STRENGTH_MODERATE;
                else if (asu >= -100) singleStrengState = SIGNAL_STRENGTH_POOR;
                else singleStrengState = SIGNAL_STRENGTH_NONE_OR_UNKNOWN;
            } else {
                if (signalStrength.isGsm()) {
                    int dbm;
                    // A reading of 20 becomes -73 and rates GREAT. A reading of 99 is kept as 99,
                    // which also passes the first test and rates GREAT.
                    if (signalStrength.getGsmSignalStrength() != 99)
                        dbm = signalStrength.getGsmSignalStrength() * 2 - 113;
                    else
                        dbm = signalStrength.getGsmSignalStrength();
                    if (dbm >= -75) singleStrengState = SIGNAL_STRENGTH_GREAT;
                    else if (dbm >= -85) singleStrengState = SIGNAL_STRENGTH_GOOD;
                    else if (dbm >= -90) singleStrengState = SIGNAL_STRENGTH_MODERATE;
                    else if (dbm >= -100) singleStrengState = SIGNAL_STRENGTH_POOR;
                    else singleStrengState = SIGNAL_STRENGTH_NONE_OR_UNKNOWN;
                } else if (WifiUtils.getMark(Tel) == 0) {
                    int rssi = signalStrength.getGsmSignalStrength();
                    // In this branch the raw reading is rated directly: 16 or more is great, 8
                    // good, 4 moderate, below 4 poor, and anything outside 0 to 98 none.
                    if (rssi >= 0 && rssi < 99) {
                        if (rssi >= 16) singleStrengState = SIGNAL_STRENGTH_GREAT;
                        else if (rssi >= 8) singleStrengState = SIGNAL_STRENGTH_GOOD;
                        else if (rssi >= 4) singleStrengState = SIGNAL_STRENGTH_MODERATE;
                        else singleStrengState = SIGNAL_STRENGTH_POOR;
                    } else
                        singleStrengState = SIGNAL_STRENGTH_NONE_OR_UNKNOWN;
                } else if (WifiUtils.getMark(Tel) == 1) {
                    int dbm = signalStrength.getCdmaDbm();
                    if (dbm >= -75) singleStrengState = SIGNAL_STRENGTH_GREAT;
                    else if (dbm >= -85) singleStrengState = SIGNAL_STRENGTH_GOOD;
                    else if (dbm >= -90) singleStrengState = SIGNAL_STRENGTH_MODERATE;
                    else if (dbm >= -100) singleStrengState = SIGNAL_STRENGTH_POOR;
                    else singleStrengState = SIGNAL_STRENGTH_NONE_OR_UNKNOWN;
                } else if (WifiUtils.getMark(Tel) == 2){
                    // EVDO信号
                    int evdoDbm = signalStrength.getEvdoDbm();
                    if (evdoDbm >= -65) singleStrengState = SIGNAL_STRENGTH_GREAT;
                    else if (evdoDbm >= -75) singleStrengState = SIGNAL_STRENGTH_GOOD;
                    else if (evdoDbm >= -80) singleStrengState = SIGNAL_STRENGTH_MODERATE;
                    else if (evdoDbm >= -95) singleStrengState = SIGNAL_STRENGTH_POOR;
                    else singleStrengState = SIGNAL_STRENGTH_NONE_OR_UNKNOWN;
                }
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the shared popup so it is not left attached when the activity is paused.
        if (mtitlePopupWindow.isShowing()) {
            mtitlePopupWindow.dismiss();
        }
    }

    /**
     * Builds a zero-padded "yyyy-MM-dd" from mYear, the 0-based mMonth and mDay, e.g. mMonth 2 and
     * mDay 5 give "-03-05". mDate is read back from the label, so this is the only writer of
     * mDate.
     */
    private void updateDateDisplay() {
        StringBuilder sb = new StringBuilder();
        sb.append(mYear).append("-");
        if ((mMonth + 1) < 10) {
            sb.append("0" + (mMonth + 1));
        } else {
            sb.append(mMonth + 1);
        }
        if (mDay < 10) {
            sb.append("-0" + mDay);
        } else {
            sb.append("-" + mDay);
        }
        tvDate.setText(sb.toString());
        mDate = tvDate.getText().toString().trim();
    }

    /**
     * 日期前移一天
     */
    public String clickLeftMonth() {

        // Steps curDate back one day. The returned label then replaces the numeric text in
        // onClick, but mDate was already set inside getYearAndmonth.
        calendar.setTime(curDate);
        calendar.add(Calendar.DATE, -1);
        curDate = calendar.getTime();

        View view = new View(this);
        view.invalidate();
        return getYearAndmonth();
    }

    /**
     * 日期后移一天
     */
    public String clickRightMonth() {
        // Steps curDate forward one day and returns the new label, exactly as the left arrow does
        // in the other direction.
        calendar.setTime(curDate);
        calendar.add(Calendar.DATE, 1);
        curDate = calendar.getTime();
        View view = new View(this);
        view.invalidate();
        return getYearAndmonth();
    }

    /**
     * 获取当前的日期
     *
     * @return
     */
    public String getYearAndmonth() {
        // Copies curDate into the date fields and updates mDate through updateDateDisplay. It then
        // returns a label whose month comes from monthText, which onClick writes over the label
        // that updateDateDisplay set.
        calendar.setTime(curDate);
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
        updateDateDisplay();
        StringBuilder sb = new StringBuilder();
        sb.append(mYear).append("-");
        sb.append(monthText[mMonth]).append("-");  //得到跳转到的月份
        if (mDay < 10) {
            sb.append("0" + mDay);
        } else {
            sb.append(mDay);
        }
        return sb.toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears both the memory and the disk image caches, so avatar images are loaded again on
        // the next launch.
        imageLoader.clearMemoryCache();
        imageLoader.clearDiskCache();
    }

    /**
     * The grid position last clicked, which the posted scroll returns to after a reload or delete.
     */
    private int flag = 0;

    /**
     * Renders dateSet as 8 cells per row: bed, name, doctor, four dose slots and "view". A slot
     * shows the first recorded dose and its remark. If there is none, it shows the first order in
     * red with a clock icon, or stays empty and red.
     */
    private class MyGridViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dateSet.size() * 8;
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
                convertView = View.inflate(context, R.layout.item_insulin_manager, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // For example, position 19 gives row 2, column 3, the before-breakfast cell of the
            // third patient.
            int index_row = position / 8;
            int index_col = position % 8;
            InsulinBeanData insulinBeanData = dateSet.get(index_row);
            if (insulinBeanData.maxValueNum != 0) {
                int n = insulinBeanData.maxValueNum;
            }
            // Recycled cells may still carry the red slot colour, so the default grey is set again
            // before each bind.
            holder.tvContent.setTextColor(Color.parseColor("#666666"));
            String text = "";
            boolean isShow = false;
            switch (index_col) {
                case 0:// 床号
                    text = String.valueOf(insulinBeanData.bednumber);
                    holder.tvContent.setText(text);
                    break;
                case 1:// 姓名
                    text = "";
                    if (!TextUtils.isEmpty(insulinBeanData.patientName)) {
                        text = insulinBeanData.patientName;
                    }
                    holder.tvContent.setText(text);
                    break;
                case 2:// 医生
                    if (!TextUtils.isEmpty(insulinBeanData.doctname)) {
                        text = insulinBeanData.doctname;
                    }
                    holder.tvContent.setText(text);
                    break;
                case 3:// 早餐前
                    if (insulinBeanData.insulinZao != null && insulinBeanData.insulinZao.size() > 0 && !TextUtils.isEmpty(insulinBeanData.insulinZao.get(0).getInsulinName())) {
                        text = insulinBeanData.insulinZao.get(0).getInsulinName() + "\n" + insulinBeanData.insulinZao.get(0).getInsulinValue();
                        text += !StringUtils.getString(insulinBeanData.insulinZao.get(0).getDescription()).equals("")?"  备注:" + insulinBeanData.insulinZao.get(0).getDescription():"";
                    } else {
                        if (insulinBeanData.insulinReservationZao != null && insulinBeanData.insulinReservationZao.size() > 0) {
                            text = insulinBeanData.insulinReservationZao.get(0).getInsulinName() + "\n" + insulinBeanData.insulinReservationZao.get(0).getInsulinValue();
                        }
                        // Red marks a slot with no recorded dose, whether or not an order exists
                        // for it.
                        holder.tvContent.setTextColor(Color.parseColor("#d90126"));
                    }
                    holder.tvContent.setText(text);
                    break;
                case 4:// 午餐前
                    if (insulinBeanData.insulinZhong != null && insulinBeanData.insulinZhong.size() > 0 && !TextUtils.isEmpty(insulinBeanData.insulinZhong.get(0).getInsulinName())) {
                        text = insulinBeanData.insulinZhong.get(0).getInsulinName() + "\n" + insulinBeanData.insulinZhong.get(0).getInsulinValue();
                        text += !StringUtils.getString(insulinBeanData.insulinZhong.get(0).getDescription()).equals("")?"  备注:" + insulinBeanData.insulinZhong.get(0).getDescription():"";
                    } else {
                        if (insulinBeanData.insulinReservationZhong != null && insulinBeanData.insulinReservationZhong.size() > 0) {
                            text = insulinBeanData.insulinReservationZhong.get(0).getInsulinName() + "\n" + insulinBeanData.insulinReservationZhong.get(0).getInsulinValue();
                        }
                        holder.tvContent.setTextColor(Color.parseColor("#d90126"));
                    }
                    holder.tvContent.setText(text);
                    break;
                case 5:// 晚餐前
                    if (insulinBeanData.insulinWan != null && insulinBeanData.insulinWan.size() > 0 && !TextUtils.isEmpty(insulinBeanData.insulinWan.get(0).getInsulinName())) {
                        text = insulinBeanData.insulinWan.get(0).getInsulinName() + "\n" + insulinBeanData.insulinWan.get(0).getInsulinValue();
                        text += !StringUtils.getString(insulinBeanData.insulinWan.get(0).getDescription()).equals("")?"  备注:" + insulinBeanData.insulinWan.get(0).getDescription():"";
                    } else {
                        if (insulinBeanData.insulinReservationWan != null && insulinBeanData.insulinReservationWan.size() > 0) {
                            text = insulinBeanData.insulinReservationWan.get(0).getInsulinName() + "\n" + insulinBeanData.insulinReservationWan.get(0).getInsulinValue();
                        }
                        holder.tvContent.setTextColor(Color.parseColor("#d90126"));
                    }
                    holder.tvContent.setText(text);
                    break;
                case 6:// 睡前
                    if (insulinBeanData.insulinShui != null && insulinBeanData.insulinShui.size() > 0 && !TextUtils.isEmpty(insulinBeanData.insulinShui.get(0).getInsulinName())) {
                        text = insulinBeanData.insulinShui.get(0).getInsulinName() + "\n" + insulinBeanData.insulinShui.get(0).getInsulinValue();
                        text += !StringUtils.getString(insulinBeanData.insulinShui.get(0).getDescription()).equals("")?"  备注:" + insulinBeanData.insulinShui.get(0).getDescription():"";
                    } else {
                        if (insulinBeanData.insulinReservationShui != null && insulinBeanData.insulinReservationShui.size() > 0) {
                            text = insulinBeanData.insulinReservationShui.get(0).getInsulinName() + "\n" + insulinBeanData.insulinReservationShui.get(0).getInsulinValue();
                        }
                        holder.tvContent.setTextColor(Color.parseColor("#d90126"));
                    }
                    holder.tvContent.setText(text);
                    break;
                case 7:
                    text = "查看";
                    holder.tvContent.setText(text);
                    break;
            }
            // The clock icon shows only when the slot has no recorded dose but does have an order;
            // every other cell hides it, so a recycled view never keeps a stale icon.
            switch (index_col) {
                case 3:
                    if ((insulinBeanData.insulinZao == null || insulinBeanData.insulinZao.size() <= 0) && insulinBeanData.insulinReservationZao != null && insulinBeanData.insulinReservationZao.size() > 0) {
                        isShow = true;
                    }
                    isVisible(holder.iv_clock, isShow);
                    break;
                case 4:
                    if ((insulinBeanData.insulinZhong == null || insulinBeanData.insulinZhong.size() <= 0) && insulinBeanData.insulinReservationZhong != null && insulinBeanData.insulinReservationZhong.size() > 0) {
                        isShow = true;
                    }
                    isVisible(holder.iv_clock, isShow);
                    break;
                case 5:
                    if ((insulinBeanData.insulinWan == null || insulinBeanData.insulinWan.size() <= 0) && insulinBeanData.insulinReservationWan != null && insulinBeanData.insulinReservationWan.size() > 0) {
                        isShow = true;
                    }
                    isVisible(holder.iv_clock, isShow);
                    break;
                case 6:
                    if ((insulinBeanData.insulinShui == null || insulinBeanData.insulinShui.size() <= 0) && insulinBeanData.insulinReservationShui != null && insulinBeanData.insulinReservationShui.size() > 0) {
                        isShow = true;
                    }
                    isVisible(holder.iv_clock, isShow);
                    break;
                default:
                    isVisible(holder.iv_clock, false);
                    break;
            }
            convertView.setBackgroundColor(Color.WHITE);
            return convertView;
        }
    }

    /**
     * Binds the dialog's list of recorded doses or orders for one slot. It holds the same list
     * object as initAdapter, so delCacheData's removal shows up on the next notify.
     */
    private class MyAdapter extends BaseAdapter {
        private List listOrder;

        public MyAdapter(List listOrder) {
            this.listOrder = listOrder;
        }

        @Override
        public int getCount() {
            return listOrder.size();
        }

        @Override
        public Object getItem(int i) {
            return listOrder.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolderListView viewHolderListView = null;
            if (view == null) {
                view = View.inflate(context, R.layout.item_insulindetails, null);
                viewHolderListView = new ViewHolderListView(view);
                view.setTag(viewHolderListView);
            } else {
                viewHolderListView = (ViewHolderListView) view.getTag();
            }

            final InsulinReservation insulin = (InsulinReservation) listOrder.get(position);
            String addtime = insulin.getAddtime();
            // When addtime is non-empty the row shows the testtime as hours and minutes; otherwise
            // the time is blank.
            if (!addtime.equals("")) {
                String hm = MyTime.getHm(insulin.getTesttime());
                viewHolderListView.tv_time.setText(hm);
            } else {
                viewHolderListView.tv_time.setText("");
            }
            // A dose of 0 is hidden, 4.0 shows as "4.0 IU", and a non-empty remark is appended
            // after it.
            String xungyinzhu = (insulin.getInsulinValue() == 0.0f ? "" : insulin.getInsulinValue() + " IU") + (StringUtils.getString(insulin.getDescription()).equals("") ? "" : "  备注:" + insulin.getDescription());
            viewHolderListView.tv_ydsname_dosage.setText(StringUtils.getString(insulin.getInsulinName()) + "\n" + xungyinzhu);
            String doctName = "";
            if (!TextUtils.isEmpty(insulin.getAddBloodSugarDoctor().getDoctname())) {
                doctName = insulin.getAddBloodSugarDoctor().getDoctname();
            }
            viewHolderListView.tv_add_name.setText(doctName);
            viewHolderListView.rl_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only entries whose adding doctor's id matches the logged-in user id can be
                    // deleted; other users' entries get a toast instead.
                    if (TextUtils.isEmpty(insulin.getAddBloodSugarDoctor().getDoctid() + "")) {
                        return;
                    }
                    if ((insulin.getAddBloodSugarDoctor().getDoctid() + "").equals(BaseApplication.useid)) {
                        showDelDialog(insulin, listOrder);
                    } else {
                        ToastShow.toastShow(context, "只能删除自己添加的胰岛素数据");
                    }
                }
            });
            return view;
        }
    }

    /**
     * Hides the add dialog while the confirmation is up. Confirm shows the add dialog again and
     * starts the delete; cancel just shows the add dialog again.
     */
    private void showDelDialog(final InsulinReservation insulin, final List listOrder) {
        if (adb != null) {
            adb.dismiss();
        }
        final DeleteDialog deleteDialog = new DeleteDialog(this);
        deleteDialog.setContentView(R.layout.layout_dialog);
        Deldialog_confirm = (Button) deleteDialog.findViewById(R.id.dialog_confirm);
        Button btn_dialog_cancel = (Button) deleteDialog.findViewById(R.id.dialog_cancel);
        Deldialog_confirm.setClickable(true);
        Deldialog_confirm.setFocusable(true);
        Deldialog_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id of the entry is read from the row that was tapped, so the right entry is
                // deleted even though the dialog object is shared.
                int delId = insulin.getId();
                if (adb != null) {
                    adb.show();
                }
                delInsulin(delId, listOrder, insulin);
                if (deleteDialog.isShowing() && deleteDialog != null) {
                    deleteDialog.dismiss();
                }
            }
        });
        btn_dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (deleteDialog.isShowing() && deleteDialog != null) {
                    deleteDialog.dismiss();
                }
                if (adb != null) {
                    adb.show();
                }
            }
        });
        deleteDialog.show();
    }

    /**
     * Fields are filled by xUtils injection against the inflated row view.
     */
    private class ViewHolderListView {
        @ViewInject(R.id.tv_time)
        TextView tv_time;
        @ViewInject(R.id.tv_ydsname_dosage)
        TextView tv_ydsname_dosage;
        @ViewInject(R.id.tv_add_name)
        TextView tv_add_name;
        @ViewInject(R.id.rl_delete)
        RelativeLayout rl_delete;

        public ViewHolderListView(View view) {
            x.view().inject(this, view);
        }
    }

    /**
     * Shared by the main grid and the blood sugar grid, which inflate the same cell layout.
     */
    private class ViewHolder {
        MyTextView tvContent;
        ImageView iv_clock;

        public ViewHolder(View view) {
            tvContent = (MyTextView) view.findViewById(R.id.tv_content);
            iv_clock = (ImageView) view.findViewById(R.id.iv_clock);
        }
    }

    /**
     * One cell per blood sugar reading, labelled with the subtype name, the value and, if there is
     * one, the test time. alerttype 1 and 2 select the hongse and liangtianlan colours; every
     * other value uses black.
     */
    private class SugarGridViewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return bloodSugarBeans.size();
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
                convertView = View.inflate(context, R.layout.item_insulin_manager, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            InsulinSugarBean insulinSugarBean = bloodSugarBeans.get(position);
            // 如果血糖是过高 过低 则颜色要变一变
            if (insulinSugarBean.alerttype == 1) {
                holder.tvContent.setTextColor(UIUtils.getColor(R.color.hongse));
            } else if (insulinSugarBean.alerttype == 2) {
                holder.tvContent.setTextColor(UIUtils.getColor(R.color.liangtianlan));
            } else {
                holder.tvContent.setTextColor(UIUtils.getColor(R.color.black));
            }
            String text;
            Date day = insulinSugarBean.testtime;
            if (day != null) {
                text = BaseApplication.getSubTypeName(bloodSugarBeans.get(position).subtype) + ": "+"  " +bloodSugarBeans.get(position).bloodSugarValue + "("+ MyTime.getSFTime(insulinSugarBean.testtime)+")";
            }else
                text = BaseApplication.getSubTypeName(bloodSugarBeans.get(position).subtype) + ": "+"  " +bloodSugarBeans.get(position).bloodSugarValue;
            holder.tvContent.setText(text);
            // Every reading cell gets the same fixed height from the insulindp111 dimension.
            convertView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, UIUtils.getDimens(R.dimen.insulindp111)));

            convertView.setBackgroundColor(Color.WHITE);
            return convertView;
        }
    }

    /**
     * 设置闹钟图标是否显示
     */
    private void isVisible(ImageView iv_clock, boolean isVisible) {
        if (isVisible) {
            iv_clock.setVisibility(View.VISIBLE);
        } else {
            iv_clock.setVisibility(View.GONE);
        }
    }

    /**
     * Remembers the row, the position and, for slot columns, the column and subtype. Slot columns
     * 3 to 6 set subtypes 1 to 4 on the shared row and open the add dialog, and column 7 opens the
     * blood sugar view. Columns 0 to 2 only change the selection.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // For example, position 21 gives row 2, column 5, so subtype 3 (before dinner) is set.
        int index_row = position / 8;
        int index_col = position % 8;

        insulinBeanData1 = dateSet.get(index_row);
        flag = position;
        if (index_col >= 3 && index_col <= 6) {
            flag_col = index_col;
            if (index_col == 3) {
                insulinBeanData1.subtype = 1;
            } else if (index_col == 4) {
                insulinBeanData1.subtype = 2;
            } else if (index_col == 5) {
                insulinBeanData1.subtype = 3;
            } else if (index_col == 6) {
                insulinBeanData1.subtype = 4;
            }
            showAddInsulinDialog( 1);
        } else if (index_col == 7) {
            showAddInsulinDialog( 2);
        }
    }

    /**
     * Sorts records by bed number ascending, e.g. "3" before "12", and records in the same bed
     * newest testtime first. A bed that is null or not a number counts as -1 and sorts first.
     */
    class ArrayComparar implements Comparator {
        public ArrayComparar() {
        }

        public int compare(Object o1, Object o2) {
            InsulinBeanData information1 = (InsulinBeanData) o1;
            InsulinBeanData information2 = (InsulinBeanData) o2;
            int bednumber1 = -1;
            int bednumber2 = -1;
            try {
                bednumber1 = Integer.parseInt(StringUtils.getString(information1.bednumber.trim()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                bednumber2 = Integer.parseInt(StringUtils.getString(information2.bednumber.trim()));
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (bednumber1 == bednumber2) {
                long i1 = information1.testtimeLong;
                long i2 = information2.testtimeLong;
                if (i1 == i2) {
                    return 0;
                }
                if (i1 > i2) {
                    return -1;
                } else {
                    return 1;
                }
            }
            if (bednumber1 > bednumber2) {
                return 1;
            } else {
                return -1;
            }
        }
    }

    /**
     * Routes replies by request code: the add-record URL, the blood sugar URL, or the drug-list
     * URL. Success needs resultCode 1, and for the first two also the message "ok".
     */
    @Override
    public void dealResult(String type, int resultCode, String msg, String data,
                           String requestCode) {
        super.dealResult(type, resultCode, msg, data, requestCode);
        if (requestCode.equals(addInsulinUrl)) {
            if (1 == resultCode && "ok".equals(msg)) {
                adb.dismiss();
                ToastShow.toastShow(context, "保存成功");
                getSyncData();
            } else {
                ToastShow.toastShow(context, "获取数据失败");
            }
        } else if (requestCode.equals(sugarUrl)) {
            if (1 == resultCode && "ok".equals(msg)) {
                if (bloodSugarBeans != null) {
                    bloodSugarBeans.clear();
                }
                if (data == null || "".equals(data) || "[]".equals(data)) {
                    handler.sendEmptyMessage(1500);
                } else {
                    parseJson(data, 3);
                }
            } else {
                ToastShow.toastShow(context, "获取数据失败");
            }
        }else if (requestCode.equals(doctorApi_getYaoPinList)) {
            progressBar.setVisibility(View.GONE);
            // The list becomes non-null even when the request failed, so a failure leads to a
            // dialog with only the placeholders rather than an endless refetch.
            insulinDrugList = new ArrayList<>();
            Log.d("药品", data);
            if (resultCode == 1) {
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                List<DoctorApi_getYaoPinList> returnData = gson.fromJson(data, new TypeToken<List<DoctorApi_getYaoPinList>>() {
                }.getType());
                if (returnData != null && returnData.size() > 0) {
                    insulinDrugList.clear();
                    insulinDrugList.addAll(returnData);
                }
            }
            // Reopens the dialog that showAddInsulinDialog deferred, then clears the flag so later
            // replies do not open it again.
            if (isShowDialog){
                showAddInsulinDialog( 1);
            }
            isShowDialog = false;
        }
    }

    /**
     * Fetches the drug list and always reports to dealResult with this URL as request code. Parse
     * and transport failures pass code 0 and empty data, so a dialog waiting for the list still
     * opens.
     */
    private void getDoctorApi_getYaoPinList(final int flag ) {
        isShowProgressBar(true);
        doctorApi_getYaoPinList = ReqUrl.doctorApi_getYaoPinList;
        new ConnectionUtils().sendGetRequest(doctorApi_getYaoPinList, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String response) {
                org.xutils.common.util.LogUtil.i("result:" + response);
                LocalUtils.write(response);
                try {
                    JSONObject object = new JSONObject(response);
                    JSONObject object1 = object.getJSONObject("result");
                    String data = object1.getString("data");
                    JSONObject object2 = object1.getJSONObject("status");
                    int code = object2.getInt("code");
                    String msg = object2.getString("msg");
                    // The serialised result object is passed as dealResult's type argument.
                    String url = object1.toString();
                    dealResult(url, code, msg, data, doctorApi_getYaoPinList);
                } catch (JSONException e) {
                    LocalUtils.write(e);
                    dealResult("", 0, "", "", doctorApi_getYaoPinList);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LocalUtils.write(ex);
                dealResult("", 0, "", "", doctorApi_getYaoPinList);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 显示日期选择器
     */
    private void showDatePicker() {
        // Any picker still showing is dismissed and dropped before a new one is built.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
        mDialog = new AlertDialog.Builder(context).create();
        View view = View.inflate(context, R.layout.dialog_date_picker, null);
        datePicker = (MyDatePicker) view.findViewById(R.id.datepicker);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        // The title shows a 1-based month, so it adds 1 to the stored mMonth.
        tvTitle.setText(mYear + UIUtils.getString(R.string.year) + (mMonth + 1) + UIUtils.getString(R.string.month) + mDay + UIUtils.getString(R.string.day));

        datePicker.setCurDate(mYear, mMonth, mDay);// 初始化
        datePicker.setOnSelectingListener(new MyDatePicker.OnSelectingListener() {
            @Override
            public void selected(boolean selected) {

                int selYear = datePicker.getYear();
                int selMonth = datePicker.getMonth();
                int selDay = datePicker.getDayOfMonth();
                tvTitle.setText(selYear + UIUtils.getString(R.string.year) + selMonth + UIUtils.getString(R.string.month) + selDay + UIUtils.getString(R.string.day));
            }
        });

        Button btnCancel = (Button) view.findViewById(R.id.cancel_btn);
        Button btnSave = (Button) view.findViewById(R.id.save_btn);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (datePicker != null) {
                    mYear = datePicker.getYear();
                    // The save button subtracts 1 from the picker's month to get the 0-based month
                    // that updateDateDisplay adds 1 back to.
                    mMonth = datePicker.getMonth() - 1;
                    mDay = datePicker.getDayOfMonth();
                    updateDateDisplay();
                    // curDate is synced from the new mDate so the arrow buttons continue from the
                    // picked day; the reload then starts at page 1.
                    curDate.setTime(MyTime.getTime(mDate));
                    pageNum = 1;
                    getSyncData();
                }
                mDialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        view.setBackgroundColor(Color.WHITE);
        mDialog.setView(view, 0, 0, 0, 0);
        mDialog.show();
    }

    /**
     * 显示时间选择器
     */
    private void showTimePicker() {
        if (mTimeDialog != null && mTimeDialog.isShowing()) {
            mTimeDialog.dismiss();
            mTimeDialog = null;
        }
        mTimeDialog = new AlertDialog.Builder(context).create();
        View view = View.inflate(context, R.layout.dialog_time_picker, null);

        timePicker = (MyTimePicker) view.findViewById(R.id.timepicker);
        final TextView textView = (TextView) view.findViewById(R.id.tv_title);
        // The title starts at the current clock time, not at the time in the form. Cancel writes
        // this opening time back into the form.
        final int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        final int m = Calendar.getInstance().get(Calendar.MINUTE);
        StringBuilder sb = new StringBuilder();
        if (h < 10)
            sb.append("0" + h);
        else
            sb.append(h + "");
        if (m < 10)
            sb.append(":0" + m);
        else
            sb.append(":" + m);
        textView.setText(sb.toString());
        timePicker.setCurrDate(h, m);
        timePicker.setOnSelectingListener(new MyTimePicker.OnSelectingListener() {
            @Override
            public void selected(boolean selected) {

                int selHour = timePicker.getCurrentHour();
                int selM = timePicker.getCurrentMinute();
                StringBuilder sb = new StringBuilder();
                if (selHour < 10)
                    sb.append("0" + selHour);
                else
                    sb.append(selHour + "");
                if (selM < 10)
                    sb.append(":0" + selM);
                else
                    sb.append(":" + selM);
                textView.setText(sb.toString());
            }
        });

        Button btnCancel = (Button) view.findViewById(R.id.cancel_btn);
        Button btnSave = (Button) view.findViewById(R.id.save_btn);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen time is zero-padded into the dialog's time label, e.g. 7:04 gives
                // "07:04". saveInsulinData reads this label.
                if (timePicker != null) {
                    mHour = timePicker.getCurrentHour();
                    mMinute = timePicker.getCurrentMinute();
                    StringBuilder sb = new StringBuilder();
                    if (mHour < 10)
                        sb.append("0" + mHour);
                    else
                        sb.append(mHour + "");
                    if (mMinute < 10)
                        sb.append(":0" + mMinute);
                    else
                        sb.append(":" + mMinute);
                    tv_time.setText(sb.toString());
                }
                mTimeDialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTimeDialog.dismiss();
                StringBuilder sb = new StringBuilder();
                if (h < 10)
                    sb.append("0" + h + ":");
                else
                    sb.append(h + ":");
                if (m < 10)
                    sb.append("0" + m);
                else
                    sb.append(m + "");
                tv_time.setText(sb.toString());
            }
        });
        view.setBackgroundColor(Color.WHITE);
        mTimeDialog.setView(view, 0, 0, 0, 0);
        mTimeDialog.show();
    }

    /**
     * 显示药品选择器
     */
    private void showDrugPicker(final List<String> dragList,final List<String> dragList3) {
        if (mdrugDialog != null && mdrugDialog.isShowing()) {
            mdrugDialog.dismiss();
            mdrugDialog = null;
        }
        mdrugDialog = new AlertDialog.Builder(context).create();
        final View view = View.inflate(context, R.layout.dialog_drug_picker, null);

        drugPicker = (ScrollerNumberPicker) view.findViewById(R.id.timepicker2);
        drugPicker3 = (ScrollerNumberPicker) view.findViewById(R.id.timepicker3);
        // Each column starts at the remembered index. endSelect updates that index as soon as
        // scrolling stops, so cancelling keeps the new index in memory without saving it.
        drugPicker.setData((ArrayList<String>) dragList);
        drugPicker3.setData((ArrayList<String>) dragList3);
        drugPicker.setDefault(selectPosition);
        drugPicker3.setDefault(selectPosition3);
        drugPicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                selectPosition = id;
            }
            @Override
            public void selecting(int id, String text) {

            }
        });
        drugPicker3.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                selectPosition3 = id;
            }
            @Override
            public void selecting(int id, String text) {

            }
        });

        Button btnCancel = (Button) view.findViewById(R.id.cancel_btn);
        final Button btnSave = (Button) view.findViewById(R.id.save_btn);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At least one real entry must be chosen; a placeholder in both columns keeps the
                // picker open.
                if (selectPosition == 0 && selectPosition3 == 0){
                    ToastUtil.showToast("请选择胰岛素或药品！");
                    return;
                }
                String druges = "";
                if (drugPicker!= null) {
                    // Builds the same comma-joined text as the dialog's default, e.g. "X,Y", and
                    // saves both indices for the next dialog.
                    if (selectPosition != 0){
                        druges = drugPicker.getSelectedText();
                        if (selectPosition3!= 0){
                            druges = druges + ",";
                        }
                    }
                    SharedPreferencesUtils2.setParam(InsulinManager.this, Insulin, Insulin, selectPosition);
                }
                if (drugPicker3 != null) {
                    if (selectPosition3!= 0) {
                        druges = druges + drugPicker3.getSelectedText();
                    }
                    SharedPreferencesUtils2.setParam(InsulinManager.this, Insulin, Insulin3, selectPosition3);
                }
                et_drug_names.setText(druges);
                mdrugDialog.dismiss();
                // Shows the add dialog again with its form intact, because et_drug_names belongs
                // to that dialog.
                adb.show();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling returns to the add dialog and leaves the drug text unchanged.
                mdrugDialog.dismiss();
                adb.show();
            }
        });
        view.setBackgroundColor(Color.WHITE);
        mdrugDialog.setView(view, 0, 0, 0, 0);
        mdrugDialog.show();
    }
}
