/*
 * Shows one ward's blood-oxygen percentage and pulse readings for a chosen day, as patient tiles
 * in a four-column grid or in a one-column list that uses the same adapter. LitePal is the local
 * store. Rows with updateState 0 are waiting to be uploaded and rows with 1 are in step with the
 * server. A sync first posts the pending rows, then downloads the day's page, then parseData
 * rebuilds the per-patient list from the whole cache and redraws. Each network callback posts a
 * what-code to the Handler at the end, so the next step, the database writes and the UI updates
 * run on the main thread in that order. A new reading is saved locally as pending before it is
 * posted, so a failed post leaves it for the next sync. Readings come from the manual entry dialog
 * or the Bluetooth screen, and a barcode scan can open that dialog for the matching patient;
 * mDate, pageNum, jilu, UnUpload and dataListNew are shared by these paths.
 */
package com.selrovia.hospital.activity;

import android.app.AlertDialog;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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
import com.handmark.pulltorefresh.library.PulltoRefreshRecyclerView;
import com.quatevia.barcode.SymbologyData;
import com.quatevia.barcode.camera.DecoderLibrary;
import com.selrovia.hospital.R;
import com.selrovia.hospital.activity.bluetooth.order.BluetoothDeviceManager;
import com.selrovia.hospital.adapter.ListViewBaseAdapter;
import com.selrovia.hospital.bean.BloodOxygenBean;
import com.selrovia.hospital.bean.BlueDeviceBean;
import com.selrovia.hospital.bean.FailData;
import com.selrovia.hospital.bean.PatientBean;
import com.selrovia.hospital.bean.XueYangJiLuBean;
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
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * @Description 血氧监测电子表格
 */
public class BloodOxygenTestActivity extends BaseActivity implements View.OnClickListener, DecoderLibrary.DecoderLibraryCallBack {
    /**
     * Tag for logcat and for the LocalUtils.write log lines.
     */
    private static final String TAG = "BloodOxygenTestActivity";
    @ViewInject(R.id.iv_photo)
    private CircularImageView iv_photo;// 头像
    @ViewInject(R.id.tv_top_title)
    TextView tv_top_title;// 标题
    @ViewInject(R.id.rl_menu)
    RelativeLayout rl_menu;//菜单
    @ViewInject(R.id.rel_head)
    private RelativeLayout relHead;
    @ViewInject(R.id.ll_content)
    private LinearLayout ll_content;// 上方日期List的RelativeLayout
    @ViewInject(R.id.rl_photo_top)
    RelativeLayout rl_photo_top;// 头像上方区域触发和头像一样的事件
    @ViewInject(R.id.rl_date_left)
    RelativeLayout rl_date_left;// 日期左侧按钮
    @ViewInject(R.id.tv_date)
    TextView tv_date;// 显示日期
    @ViewInject(R.id.rl_date_right)
    RelativeLayout rl_date_right;// 日期右侧按钮
    @ViewInject(R.id.pbtn_selector)
    private PopupButton pbtn_selector;// 标题bar上标签选择的弹框
    /**
     * Used only to show or hide the pending-sync hint; showSyncNotify decides the visibility.
     */
    @ViewInject(R.id.cb_data_commit)
    private CheckBox cbDataCommit;//同步信息提示
    /**
     * Injected from the same view id as cbDataCommit; this reference only gets the click listener,
     * and that click starts a sync through GETgetSyncData_Hint.
     */
    @ViewInject(R.id.cb_data_commit)
    TextView cb_data_commit;// 数据同步
    @ViewInject(R.id.cb_data_look)
    private CheckBox cb_data_look;// 失败查看
    /**
     * On the TE5 model, scanned text is typed into this field and forwarded by the TextWatcher set
     * up in onCreate; on other models the field is hidden.
     */
    @ViewInject(R.id.saoma_edit)
    private EditText saoma_edit;// 隐藏的扫码接收
    @ViewInject(R.id.btn_qiehuan)
    private Button btnQiehuan;// 切换列表
    @ViewInject(R.id.iv_surgar_search)
    private CheckBox iv_surgar_search;// 搜索图标
    /**
     * The tile display; pulling down reloads page 1 and pulling up asks for the next page.
     */
    @ViewInject(R.id.grid_pressure)
    PulltoRefreshRecyclerView gridView;// 显示血氧的GridView
    private MyGridViewAdapter gridViewAdapter;// GridView的适配器
    /**
     * The one-column display, bound to the same gridViewAdapter as gridView, so both always show
     * dataListNew.
     */
    @ViewInject(R.id.listview)
    private PulltoRefreshRecyclerView listview;// 显示血氧的列表
    /**
     * Its visibility also serves as the "sync running" flag: getSyncData refuses to start a second
     * sync while it is VISIBLE.
     */
    @ViewInject(R.id.progressBar)
    private ProgressBar progressBar;// 刷新条
    @ViewInject(R.id.ll_content1)
    private LinearLayout ll_content1;//显示列表布局
    private MtitlePopupWindow mtitlePopupWindow;// 标题多项选择的弹框
    /**
     * The day the left and right arrows step from; the date picker's save writes the chosen day
     * back into it so the arrows continue from there.
     */
    private Date curDate = new Date();// 当前日期
    private Calendar calendar = Calendar.getInstance();// 日历
    /**
     * Starts false, which matches the grid shown by default in onCreate; btn_qiehuan flips it, and
     * true shows the one-column list.
     */
    private boolean showType;// 列表和条目显示切换标识,true 条目,false 列表
    /**
     * Snapshot of cached rows with updateState 0, refilled by searchUnUpload; upLoadTiWen sends
     * this list and the success case marks each of its rows as uploaded.
     */
    private List<BloodOxygenBean> UnUpload = new ArrayList<>();// 未上传数据集合
    private int numPerPage = 50;// 每页数量
    /**
     * 1 is the first page, a pull-up adds one. -1 is set after a 101 result from another screen;
     * the pull handlers never advance -1, and parseJson treats it like page 1.
     */
    private int pageNum = 1;// 当前页数
    private MyDatePicker datePicker;// 自定义日期对话框
    private MyTimePicker timePicker;
    private ListViewAdapter dialogAdapter;
    private Button dialog_confirm;
    private AlertDialog mDialog;
    private TextView tvTitle;
    /**
     * Always "yyyy-MM-dd" as built by updateDateDisplay; it is the query date, the day filter in
     * parseData and the date part of new readings.
     */
    private String mDate;// 当前用户选中的日期
    /**
     * 1 means the date follows today automatically: the date picker is locked and the date is
     * reset to now before each entry.
     */
    private int sfZD = 0;
    /**
     * Search filters for filterData; an empty string matches every row, because
     * String.contains("") is true.
     */
    private String docName = "";
    private String patName = "";
    private String bedNum = "";
    /**
     * Every cached row, reloaded from LitePal by each parseData call.
     */
    private List<BloodOxygenBean> dataList = new ArrayList<BloodOxygenBean>();
    /**
     * One entry per patient (uhid), each holding that patient's readings for mDate; the
     * RecyclerView adapter and the scanner lookup both read this list.
     */
    private List<XueYangJiLuBean> dataListNew = new ArrayList<XueYangJiLuBean>();
    /**
     * uhid to the first cached row seen for it; that row supplies the patient details of the
     * per-patient entry.
     */
    private HashMap<String, BloodOxygenBean> dataMapNew = new HashMap<String, BloodOxygenBean>();
    /**
     * All of the day's readings of all patients in one list, sorted by bed.
     */
    private List<BloodOxygenBean> listlist = new ArrayList<>();
    private Button saveBtn;
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;
    /**
     * When true, the HIS visit id is shown and passed on in place of the inpatient number.
     */
    private boolean isXSJZH;
    private long markTime;
    private MyListView list;
    /**
     * Handler what-codes; they only need to differ from each other and from YITIJI.
     */
    private static final int DELETE_NO_HINT = 407;
    private static final int UnUpload_SUCCESS_HINT = 201;
    private static final int GETDATA_HINT = 202;
    private static final int DataFormatError = 300;
    private static final int UnUpload_FAIL_HINT = 301;
    private static final int DELETE_INVALID_HINT = 401;
    private static final int OPERATION_FAILARE_Hint = 700;
    private static final int FINISH_Hint = 801;
    private static final int GETgetSyncData_Hint = 802;
    private static final int UPDATA_CACHE_STATE_Hint = 804;
    private static final int Submit_Data_Hint = 805;
    private static final int getTempratureData_Hint = 806;
    private static final int showSyncNotify = 807;
    private static final int LOCAL_DATA_SAVED_HONT = 1400;
    private static final int ADD_SUCCESS_HINT = 1700;
    private static final int Operate_Frequent_Hint = 2400;
    private static final int NETWORK_ERROR_LOCAL_SAVED_HINT = 2700;
    private AlertDialog bluetoothDialog;

    /**
     * The reading being entered, built from the selected patient's bean when the entry dialog or
     * the Bluetooth screen opens; addTiWenData fills in the values, saves it and posts it.
     */
    private BloodOxygenBean jilu;
    private int blType;
    private AlertDialog addDialog;
    /**
     * Posted with a delay after a scan string carrying MyConstant.YiTiJiModel; handling it starts
     * a fresh sync.
     */
    private final int YITIJI = 6000;
    private EditText etBloodSugarwljw;
    private TextView etBloodSugar, etHeartrateValue;
    private TextView tvTimeName, tvBloodType;
    private ObservableScrollView scrollView;
    /**
     * Set by a search result (requestCode 20) so parseData applies filterData; a pull-down on the
     * grid clears it again.
     */
    private boolean isSearch = false;
    private int currentPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the screen with AppManager.
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_bloodoxygen);
        // Fills every @ViewInject field; it must run before initListener and any other use of
        // those views.
        x.view().inject(this);
        tv_top_title.setText("血氧监测");
        initListener();
        // Makes this screen the receiver of the decoder's results in receivedDecodedData.
        setDecoderLibraryCallBack(this);
        // Sets mDate to today before the first getSyncData, whose request URL includes mDate.
        setDateTime();
        sfZD = LocalUtils.getJianCeRiQiZiDongStatus(this);
        isXSJZH = LocalUtils.getXSJZHStatus(this);
        mtitlePopupWindow = BaseApplication.getMtitlePopupWindowInstance(this);
        // Fills the label selector in the title bar with the time labels for blood oxygen;
        // saveData and saveBluetoothData turn its current text into the mark time.
        NativeMethodUtils.initBzTime(this, pbtn_selector, MyConstant.XUEYANG_BZTime);
        // BOTH lets the header reload and the footer load more. The loading labels below are set
        // only on the footer proxy (false, true).
        gridView.setMode(PullToRefreshBase.Mode.BOTH);
        gridView.getLoadingLayoutProxy(false, true).setPullLabel(UIUtils.getString(R.string.pull_refresh));
        gridView.getLoadingLayoutProxy(false, true).setRefreshingLabel(UIUtils.getString(R.string.pull_loading));
        gridView.getLoadingLayoutProxy(false, true).setReleaseLabel(UIUtils.getString(R.string.pull_putdown));
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // A header pull also clears search filters, so the reload shows the whole ward;
                // the footer branch leaves the filters and advances the page, e.g. 3 becomes 4.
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
        // The list only supports pull-down, so its footer branch below is not reached by a pull-up
        // gesture.
        listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listview.getLoadingLayoutProxy(true, false).setPullLabel(UIUtils.getString(R.string.pull_refresh));
        listview.getLoadingLayoutProxy(true, false).setRefreshingLabel(UIUtils.getString(R.string.pull_loading));
        listview.getLoadingLayoutProxy(true, false).setReleaseLabel(UIUtils.getString(R.string.pull_putdown));
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {

            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Unlike the grid's header pull, this one keeps the current search filters.
                if (listview.isHeaderShown()) {
                    setPageNumOne();
                } else {
                    if (pageNum > -1) {
                        pageNum++;
                    }
                }
                Log.d(TAG, "listview-onRefresh: +++++++");
                getSyncData();
            }
        });
        // 设置默认显示方式
        gridView.setVisibility(View.VISIBLE);
        listview.setVisibility(View.GONE);
        // Only the TE5 model delivers scans as typed text into the hidden field.
        if (LocalUtils.judgeMODEL("TE5")) {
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
                    // Clearing the field below fires this watcher again with "", which returns
                    // here, so each scan reaches onBackData once.
                    if (str.equals("")) {
                        return;
                    }
                    saoma_edit.setText("");
                    onBackData(str);
                }
            });
        } else {
            saoma_edit.setVisibility(View.GONE);
        }
        // Shows the user's avatar.
        initAvator();
        Log.d(TAG, "oncreat");
        // First load of the current day.
        getSyncData();

    }

    public void getSyncData() {
        // Closes any open entry dialog so it does not stay over data that is about to be redrawn.
        dialogDismiss(addDialog);
        // Besides updating the sync buttons, this refreshes UnUpload from the cache, and the
        // branch at the end of this method depends on that fresh list.
        showSyncNotify();
        // Offline, nothing is sent; the progress bar is hidden and the screen is redrawn from the
        // local cache only.
        if (!WifiUtils.isNetConnected(this)) {
            LogUtil.d("没网了", "没网了");
            showDialog(false);
            parseData();
            return;
        }
        // A sync already in progress is not restarted; the current data is simply rebound or
        // notified.
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            ToastShow.toastShow(BloodOxygenTestActivity.this, "已经在刷新数据...");
            Log.d(TAG, "已经在刷新数据...");
            setAdapterOrNotify();
            LocalUtils.write(TAG, "已经在刷新数据...");
            return;
        }
        showDialog(true);
        // Pending local rows go up first. The download runs after UnUpload_SUCCESS_HINT
        // re-enters this method with an empty pending list, or after a failed upload, whose rows
        // stay pending.
        if (UnUpload != null && UnUpload.size() > 0) {
            handler.sendEmptyMessage(Submit_Data_Hint);
        } else {
            handler.sendEmptyMessage(getTempratureData_Hint);
        }
    }


    /**
     * @Description 获取血氧记录
     */
    private void getTempratureData() {
        Log.d(TAG, "------getTiWenData: ");
        if (WifiUtils.isNetConnected(this)) {
            // GET query for the selected department and day. Doctor, patient name and bed filters
            // are URL-encoded, mtype is fixed at 1, and pageNum may be -1 after a 101 result.
            String url = ReqUrl.bloodOxygenApi_getBloodOxygen + "?ksid=" + BaseApplication.deptId + "&time=" + mDate + "&mtype=1&pageNumber=" + pageNum + "&doctname=" + StringUtils.urlEncoder(docName) + "&name=" + StringUtils.urlEncoder(patName) + "&bednumber=" + StringUtils.urlEncoder(bedNum);
            LogUtil.i("", "-------体温数据结果result:" + url);
            LocalUtils.write("TempperatureRecordActivity.class", "体温监测url--" + url);
            new ConnectionUtils().sendGetRequest(url, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        LogUtil.i("", "-------result" + result);
                        LocalUtils.write("TempperatureRecordActivity.class", "体温记录result2--" + result);
                        JSONObject json = new JSONObject(result);
                        JSONObject resultJson = json.getJSONObject("result");
                        String data = resultJson.getString("data");
                        int responseCode = resultJson.getJSONObject("status").getInt("code");
                        // Only status code 1 counts as success. Empty data ends the refresh
                        // without touching the cache; any other code redraws from the cache
                        // through GETDATA_HINT.
                        if (1 == responseCode) {
                            if (data != null && !"".equals(data)) {
                                // The quoted string "null" becomes JSON null, so Gson leaves those
                                // fields null. An empty bztime pair is cut out so Gson never
                                // parses "" as a date; the cut needs the pair's leading comma, so
                                // it does not match when bztime is the first key.
                                data = data.replace("\"null\"", "null");
                                data = data.replace(",\"bztime\":\"\"", "");
                                parseJson(data);
                            } else {
                                handler.sendEmptyMessage(FINISH_Hint);
                            }
                        } else {
                            handler.sendEmptyMessage(GETDATA_HINT);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed body shows a format error toast and then redraws from the
                        // cache.
                        handler.sendEmptyMessage(DataFormatError);
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // A network failure during the download still redraws whatever is cached.
                    handler.sendEmptyMessage(GETDATA_HINT);
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });

        } else {
            // Offline fallback: a retry toast, then the cached data.
            ToastShow.toastShow(this, "网络出现问题，请重试");
            parseData();
        }
    }

    /**
     * 血氧记录json的解析
     *
     * @param data
     */
    private void parseJson(String data) {
        // The pattern accepts one-digit month, day and hour, as well as two-digit ones.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-M-d H:mm:ss").create();
        List<BloodOxygenBean> datas = gson.fromJson(data, new TypeToken<ArrayList<BloodOxygenBean>>() {
        }.getType());
        // Page 1 (and the page -1 set from onActivityResult) replaces the uploaded rows of the
        // cache and keeps rows still at updateState 0, so a download after a failed upload keeps
        // the rows it could not send.
        if (pageNum <= 1) {
            //第一页进来的话先清空一遍
            LitePal.deleteAll(BloodOxygenBean.class, "updateState = ?", "1");
        }
        // Downloaded rows are marked uploaded so a later sync never posts them back to the server.
        if (datas != null && datas.size() > 0) {
            for (BloodOxygenBean bean : datas) {
                bean.setUpdateState(1);
            }
            // Inserts the page's rows. Only page 1 (or -1) clears old uploaded rows first, so
            // later pages are added to what is already cached.
            LitePal.saveAll(datas);
            parseData();
        } else {
            parseData();
        }
    }/**
     * @Description 更新UI
     */
    public void parseData() {
        // Rebuilt from the whole cache rather than the last response, so readings saved offline
        // (updateState 0) appear next to downloaded ones.
        dataList.clear();
        List<BloodOxygenBean> bloodSugars = searchAllData();
        dataList.addAll(bloodSugars);
        dataMapNew.clear();
        dataListNew.clear();
        listlist.clear();
        // An empty cache still sends FINISH_Hint, so the adapter is bound or notified and the pull
        // animation and progress bar stop.
        if (dataList.size() == 0) {
            handler.sendEmptyMessage(FINISH_Hint);
            return;
        }
        List<BloodOxygenBean> xueTangJiLuS = new ArrayList<BloodOxygenBean>();
        if (dataList != null) {
            xueTangJiLuS.addAll(dataList);
        }
        //归并病人：用uhid归并
        for (BloodOxygenBean xueTangJiLu : xueTangJiLuS) {
            if (!dataMapNew.containsKey(xueTangJiLu.uhid)) {
                dataMapNew.put("" + xueTangJiLu.uhid, xueTangJiLu);
            }
        }

        // 保存data中的每一个患者到dataListNew中
        for (String key : dataMapNew.keySet()) {
            XueYangJiLuBean xueTangJiLuBeanNew = new XueYangJiLuBean(dataMapNew.get(key));
            dataListNew.add(xueTangJiLuBeanNew);
        }

        // Newest testtime first: 10:00 against 08:00 gives temp > 0 and returns -1, so 10:00 comes
        // first. Any exception, such as a null testtime, counts as a tie.
        Comparator comparator = new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                try {
                    long temp = ((BloodOxygenBean) lhs).testtime.getTime() - ((BloodOxygenBean) rhs).testtime.getTime();
                    if (temp == 0) {
                        return 0;
                    } else if (temp < 0) {
                        return 1;
                    } else {
                        return -1;
                    }
                } catch (Exception e) {
                    return 0;
                }
            }
        };

        // 获取数据中的具体数据
        for (XueYangJiLuBean bloodSugarBeanNew : dataListNew) {
            for (BloodOxygenBean bloodSugarBean : xueTangJiLuS) {
                if (bloodSugarBeanNew.uhid.equals(bloodSugarBean.uhid)) {
                    // Keeps only readings whose testday contains mDate and whose value parses to a
                    // number above 0; "98" is kept, while "0" or "abc" (parsed as 0) is dropped. A
                    // patient with no such reading keeps an entry with an empty list.
                    if (StringUtils.getString(bloodSugarBean.testday).contains(mDate)) {
                        if (bloodSugarBean.value != null && !bloodSugarBean.value.equals("")) {
                            float value = 0;
                            try {
                                value = Float.parseFloat(bloodSugarBean.value);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (value > 0)
                                bloodSugarBeanNew.xueyang.add(bloodSugarBean);
                        }
                    }
                }
            }
            Collections.sort(bloodSugarBeanNew.xueyang, comparator);
        }

        // \D strips every non-digit, so bed "12+" sorts as 12 and "A3" as 3; a label without
        // digits fails to parse and stays -1, which puts it before every numbered bed.
        final Pattern pattern = Pattern.compile("\\D");
        // 按床号排序
        Comparator comparator1 = new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                BloodOxygenBean bloodOxygenBean1 = (BloodOxygenBean) o1;
                BloodOxygenBean bloodOxygenBean2 = (BloodOxygenBean) o2;

                int bedNum1 = -1;
                int bedNum2 = -1;
                try {
                    bedNum1 = Integer.parseInt(pattern.matcher(StringUtils.getString(bloodOxygenBean1.bednumber).trim()).replaceAll(""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    bedNum2 = Integer.parseInt(pattern.matcher(StringUtils.getString(bloodOxygenBean2.bednumber).trim()).replaceAll(""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Equal numbers fall back to label length, longest first, so "12+" comes before
                // "12".
                if (bedNum1 == bedNum2) {
                    String patientBed1 = StringUtils.getString(bloodOxygenBean1.bednumber).trim();
                    String patientBed2 = StringUtils.getString(bloodOxygenBean2.bednumber).trim();
                    if (patientBed1.length() == patientBed2.length()) {
                        return 0;
                    } else if (patientBed1.length() > patientBed2.length()) {
                        return -1;
                    } else {
                        return 1;
                    }
                } else if (bedNum1 > bedNum2) {
                    return 1;
                } else {
                    return -1;
                }
            }
        };

        // Flattens the day's readings of all patients for listlist.
        for (XueYangJiLuBean bloodSugarBeanNew : dataListNew) {
            if (bloodSugarBeanNew.xueyang != null && bloodSugarBeanNew.xueyang.size() > 0) {
                listlist.addAll(bloodSugarBeanNew.xueyang);
            }
        }

        // Search mode filters both lists before they are sorted by bed.
        if (isSearch) {
            filterData(dataListNew, listlist);
        }
        Collections.sort(listlist, comparator1);
        Collections.sort(dataListNew, comparator1);

        // Binding happens in the Handler, so parseData may be called from any message path and the
        // UI is still touched on the main thread.
        handler.sendEmptyMessage(FINISH_Hint);
    }

    // 当切换了搜索条件后,需要将一些默认选中条件重置,方便后面查询无判断是否正处于搜索模式中
    private void initDefaultMember() {
        isSearch = false;
        setDocName();
        patName = "";
        bedNum = "";
        // blType is reset to 2 here; a search result may set it from the testorId extra.
        blType = 2;
    }

    /**
     * 数据过滤
     *
     * @param data
     */
    private void filterData(List<XueYangJiLuBean> data, List<BloodOxygenBean> data1) {
        // The loop runs twice: pass 0 filters the patient list and pass 1 filters the readings,
        // each in place. A row stays only if doctname is non-null and contains docName, name
        // contains patName and bednumber contains bedNum; bed filter "1" keeps "1", "11" and "21".
        for (int i = 0; i < 2; i++) {
            if (i == 0) {
                List<XueYangJiLuBean> dataBean = new ArrayList<>();
                for (XueYangJiLuBean bloodSugarBeanNew : data) {
                    if (bloodSugarBeanNew.doctname == null || (!bloodSugarBeanNew.doctname.contains(docName)) || (!bloodSugarBeanNew.name.contains(patName)) || (!bloodSugarBeanNew.bednumber.contains("" + bedNum))) {
                        continue;
                    }
                    dataBean.add(bloodSugarBeanNew);
                }
                data.clear();
                data.addAll(dataBean);
            } else if (i == 1) {
                List<BloodOxygenBean> dataBean = new ArrayList<>();
                for (BloodOxygenBean bloodSugarBeanNew : data1) {
                    if (bloodSugarBeanNew.doctname == null || (!bloodSugarBeanNew.doctname.contains(docName)) || (!bloodSugarBeanNew.name.contains(patName)) || (!bloodSugarBeanNew.bednumber.contains("" + bedNum))) {
                        continue;
                    }
                    dataBean.add(bloodSugarBeanNew);
                }
                data1.clear();
                data1.addAll(dataBean);
            }
        }
    }

    /**
     * Shows the history list inside the entry dialog. The new adapter is built on the patient's
     * own xueyang list, so a delete from that list acts on the same data the tile shows.
     */
    private void xianshiXueTangTianJia(LinearLayout mBloodGlucoseDrug, XueYangJiLuBean bloodSugarBeanNew) {
        scrollView.setVisibility(View.VISIBLE);
        mBloodGlucoseDrug.setVisibility(View.VISIBLE);
        list.setVisibility(View.VISIBLE);
        tvBloodType.setVisibility(View.VISIBLE);
        dialogAdapter = null;
        dialogAdapter = new ListViewAdapter(bloodSugarBeanNew.xueyang);
        list.setAdapter(dialogAdapter);
    }

    private void setDocName() {
        if ("0".equals(BaseApplication.roled)) {
            docName = BaseApplication.rolename;
        }
        docName = "";
    }

    private void setAdapterOrNotify() {
        if (gridViewAdapter == null) {
            // Only the first call creates and attaches the adapter.
            gridViewAdapter = new MyGridViewAdapter();
            // Created once, with four columns; the list display shows the same adapter in one
            // column. Later calls only notify.
            gridView.getRefreshableView().setLayoutManager(new GridLayoutManager(this, 4));
            gridView.getRefreshableView().setAdapter(gridViewAdapter);
            listview.getRefreshableView().setLayoutManager(new GridLayoutManager(this, 1));
            listview.getRefreshableView().setAdapter(gridViewAdapter);
            // Ends the pull animation of the grid in both branches.
            gridView.onRefreshComplete();
        } else {
            gridViewAdapter.notifyDataSetChanged();
            gridView.onRefreshComplete();
        }
        // The list's pull animation is ended as well, whichever view started the refresh.
        listview.onRefreshComplete();
    }


    /**
     * @Description 弹出已提交未同步的条数, 如果没有就不弹
     */
    public void showSyncNotify() {
        // Must run first: both the offline and online branches below read UnUpload or depend on
        // its refresh.
        searchUnUpload();
        if (!WifiUtils.isNetConnected(this)) {
            // Offline, the sync and failed-data buttons are shown whatever the pending count is;
            // online, they appear only while pending rows exist.
            if (cbDataCommit.getVisibility() == View.GONE) {
                cbDataCommit.setVisibility(View.VISIBLE);
                cb_data_look.setVisibility(View.VISIBLE);
            }
        } else {
            if (UnUpload.size() <= 0) {
                cbDataCommit.setVisibility(View.GONE);
                cb_data_look.setVisibility(View.GONE);
            } else {
                cbDataCommit.setVisibility(View.VISIBLE);
                cb_data_look.setVisibility(View.VISIBLE);
            }
        }
    }

    private void searchUnUpload() {
        if (UnUpload != null) {
            UnUpload.clear();
        }
        // Replaces the list reference with a fresh query result; upLoadTiWen and the success case
        // use this new list.
        UnUpload = searchData("updateState", "0");
    }

    /**
     * @param colun  字段
     * @param strVar 值
     * @return
     */
    private List<BloodOxygenBean> searchData(String colun, String strVar) {
        List<BloodOxygenBean> data = new ArrayList<>();
        StringBuffer sb = new StringBuffer();
        List<BloodOxygenBean> dataList = LitePal.where().where(sb.append(colun + " = ?").toString(), strVar).find(BloodOxygenBean.class);
        if (dataList != null && dataList.size() > 0)
            data.addAll(dataList);
        return data;
    }

    /**
     * Same as searchData but matches the value anywhere in the column, by wrapping it in % signs.
     */
    private List<BloodOxygenBean> searchLikeData(String colun, String strVar) {
        List<BloodOxygenBean> data = new ArrayList<>();
        StringBuffer sb = new StringBuffer();
        List<BloodOxygenBean> dataList = LitePal.where().where(sb.append(colun + " like ?").toString(), "%" + strVar + "%").find(BloodOxygenBean.class);
        if (dataList != null && dataList.size() > 0)
            data.addAll(dataList);
        return data;
    }

    /**
     * Returns every cached row in a new, non-null list.
     */
    private List<BloodOxygenBean> searchAllData() {
        List<BloodOxygenBean> data = new ArrayList<>();
        List<BloodOxygenBean> dataList = LitePal.findAll(BloodOxygenBean.class);
        if (dataList != null && dataList.size() > 0)
            data.addAll(dataList);
        return data;
    }

    /**
     * Offline, the bar is always hidden even if isShow is true, which keeps getSyncData's "already
     * refreshing" check from blocking later syncs. The change is posted to the UI thread because
     * network callbacks call this too.
     */
    public void showDialog(final boolean isShow) {
        boolean isShow2 = isShow;
        if (WifiUtils.isNetConnected(this) == false) {
            isShow2 = false;

        }
        final boolean finalIsShow = isShow2;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!finalIsShow) {
                    if (progressBar != null)
                        progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar != null)
                        progressBar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Null-safe and only dismisses a dialog that is showing.
     */
    private void dialogDismiss(AlertDialog dialog) {
        if (dialog != null)
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
    }

    private void initAvator() {
        // Role "1" gets the nurse picture as background; a non-empty image URL then loads the
        // user's own photo over it.
        if ("1".equals(BaseApplication.roled)) {
            iv_photo.setBackgroundDrawable(getResources().getDrawable(R.mipmap.nurse_image));
        }
        if (!TextUtils.isEmpty(BaseApplication.imagUrl))
            imageLoader.displayImage(BaseApplication.imagUrl, this.iv_photo, getOptions(), this.animateFirstListener);
    }

    private void initListener() {
        rl_menu.setOnClickListener(this);
        iv_photo.setOnClickListener(this);
        rl_photo_top.setOnClickListener(this);
        rl_date_left.setOnClickListener(this);
        rl_date_right.setOnClickListener(this);
        tv_date.setOnClickListener(this);
        cb_data_commit.setOnClickListener(this);
        cb_data_look.setOnClickListener(this);
        btnQiehuan.setOnClickListener(this);
        iv_surgar_search.setOnClickListener(this);
    }

    /**
     * @Description 设置当前日期
     */
    private void setDateTime() {
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);
        updateDateDisplay();
    }

    /**
     * @Description 更新日期显示
     */
    private void updateDateDisplay() {
        // Calendar months start at 0, so month index 2 with day 5 gives "yyyy-03-05" after adding
        // 1 and zero-padding both parts.
        String date = new StringBuilder().append(mYear).append("-")
                .append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1)).append("-")
                .append((mDay < 10) ? "0" + mDay : mDay).toString();
        tv_date.setText(date);
        mDate = date;
    }

    public String clickLeftMonth() { // 切换到前一天
        // Calendar.add rolls across month and year ends, so stepping back from the first of a
        // month lands on the last day of the previous one.
        calendar.setTime(curDate);
        calendar.add(Calendar.DATE, -1);
        curDate = calendar.getTime();
        View calendarView = new View(this);
        calendarView.invalidate();
        // getYearAndmonth also rewrites mDate through updateDateDisplay, so the next query uses
        // the new day.
        return getYearAndmonth();
    }

    public String clickRightMonth() { // 切换到后一天
        // Same as clickLeftMonth, one day forward.
        calendar.setTime(curDate);
        calendar.add(Calendar.DATE, 1);
        curDate = calendar.getTime();
        View calendarView = new View(this);
        calendarView.invalidate();
        return getYearAndmonth();
    }

    /**
     * 获得年月日
     */
    public String getYearAndmonth() {
        calendar.setTime(curDate);
        // Copies curDate into mYear, mMonth and mDay and refreshes mDate; the returned label uses
        // SugarTestActivity2.monthText, indexed by the 0-based month.
        mYear = calendar.get(Calendar.YEAR);
        int month = mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DATE);
        updateDateDisplay();
        return new StringBuilder().append(mYear).append("-")
                .append(SugarTestActivity2.monthText[month]).append("-").append((mDay < 10) ? "0" + mDay : mDay)
                .toString();
    }

    /**
     * View references for a patient row filled by xUtils injection.
     */
    private class Holder {
        @ViewInject(R.id.tv_bed_num)
        TextView tv_bed_num;// 床号
        @ViewInject(R.id.tv_huanzhe)
        TextView tv_huanzhe;// 患者姓名
        @ViewInject(R.id.tv_doctor)
        TextView tv_doctor;// 医生
        @ViewInject(R.id.tv_sugar_scope)
        TextView tv_tiwen;

        public Holder(View view) {
            x.view().inject(this, view);
        }
    }

    /**
     * Both RecyclerViews share this adapter; its rows are the per-patient entries of dataListNew.
     */
    private class MyGridViewAdapter extends
            RecyclerView.Adapter<Holder3> {
        @Override
        public Holder3 onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(BloodOxygenTestActivity.this, R.layout.item_gridview_patient2, null);
            return new Holder3(view);
        }

        @Override
        public void onBindViewHolder(Holder3 holder, int position) {
            itemView(dataListNew, position, holder);
        }

        @Override
        public int getItemCount() {
            // Follows dataListNew, which parseData clears and refills before each FINISH_Hint
            // notify.
            return dataListNew.size();
        }
    }

    private void itemView(List<XueYangJiLuBean> dataListNew, int i, Holder3 holder) {
        // Draws one patient tile; the click listeners are set again on every bind, so they always
        // refer to the patient now at this position.
        XueYangJiLuBean xueTangJiLuBeanNew = dataListNew.get(i);
        holder.tvBenNum.setText(xueTangJiLuBeanNew.bednumber + "");
        String patientNum = StringUtils.getString(xueTangJiLuBeanNew.inhosnumber);
        if (isXSJZH) {
            patientNum = StringUtils.getString(xueTangJiLuBeanNew.patientHISId);
        }
        // Numbers longer than six characters show only their last six after an ellipsis:
        // "1234567890" becomes "…567890".
        if (patientNum.length() > 6) {
            holder.tvPatientNum.setText("…"
                    + patientNum.substring(
                    patientNum.length() - 6,
                    patientNum.length()));
        } else {
            holder.tvPatientNum.setText(patientNum);
        }
        holder.tvPatientName.setText(xueTangJiLuBeanNew.name + "");
        // Sex "2" is shown pink with the female sign; any other value gets the male sign in blue.
        if (xueTangJiLuBeanNew.getSex().equals("2")) {
            holder.tvAge.setTextColor(Color.parseColor("#F14794"));
            holder.tvAge.setText("♀" + StringUtils.getString(xueTangJiLuBeanNew.getAge()));
        } else {
            holder.tvAge.setTextColor(Color.parseColor("#467AB8"));
            holder.tvAge.setText("♂" + StringUtils.getString(xueTangJiLuBeanNew.getAge()));
        }

        // These tile elements are not used for blood oxygen and are always hidden.
        holder.clock.setVisibility(View.GONE);
        holder.doctor.setVisibility(View.GONE);
        holder.iv_eat.setVisibility(View.GONE);
        holder.tvMarkEat.setVisibility(View.GONE);
        // xueyang is sorted newest first, so index 0 is the latest reading, e.g. "98% 72次/分".
        if (xueTangJiLuBeanNew.xueyang.size() > 0) {
            BloodOxygenBean generalBloodValueDaySugarDB = xueTangJiLuBeanNew.xueyang.get(0);
            holder.tvContent.setText(generalBloodValueDaySugarDB.getValue() + "% " + generalBloodValueDaySugarDB.getHeartrateValue() + "次/分");
        } else {
            holder.tvContent.setText("");
        }

        // A double tap (keyed by uhid) opens entry by the configured mode, once the base class's
        // isClick calls back.
        holder.linearlayout.setOnClickListener(new DoubleClickListener(this, StringUtils.getString(xueTangJiLuBeanNew.uhid + "")) {
            @Override
            public void onDoubleClick(View v) {
                isClick(new OnBackInterface() {
                    @Override
                    public Object onBackData(Object result) {
                        openDialog(xueTangJiLuBeanNew);
                        return null;
                    }
                });
            }
        });
        // 记录录入
        holder.linearlayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //高级功能打开,自动带出当前日期
                if (sfZD == 1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setDateTime();
                        }
                    });
                }
                // A long press always opens the manual entry dialog, whatever add_mode says.
                jilu = new BloodOxygenBean(xueTangJiLuBeanNew);
                showAddSugarDialog(xueTangJiLuBeanNew);
                return true;
            }
        });
    }

    /**
     * 按录入方式打开手动录入对话框或蓝牙设备
     *
     * @param xueTangJiLuBeanNew
     */
    private void openDialog(final XueYangJiLuBean xueTangJiLuBeanNew) {
        // Same date reset as the long press.
        if (sfZD == 1) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setDateTime();
                }
            });
        }
        // jilu is replaced before either entry path, so the value later saved belongs to this
        // patient.
        jilu = new BloodOxygenBean(xueTangJiLuBeanNew);
        // add_mode 1, the default, opens manual entry. 0 uses the selected device of type "4", and
        // falls back to manual entry if there is none or the lookup throws. Any other value opens
        // nothing.
        int addMode = SharedPreferencesUtils.getInt(this, "add_mode", 1);
        if (addMode == 1) {
            showAddSugarDialog(xueTangJiLuBeanNew);
        } else if (addMode == 0) {
            BlueDeviceBean blueDeviceBean = null;
            try {
                blueDeviceBean = BluetoothDeviceManager.querySelectDevice("4").get(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (blueDeviceBean == null) {
                showAddSugarDialog(xueTangJiLuBeanNew);
            } else {
                startBluetoothActivity(blueDeviceBean);
            }
        }
    }

    /**
     * 启动蓝牙模块界面
     *
     * @param blueDeviceBean
     */
    private void startBluetoothActivity(BlueDeviceBean blueDeviceBean) {
        // Copies the patient's display fields into a PatientBean for the Bluetooth screen; the HIS
        // visit id goes in as inhosnumber when isXSJZH is set.
        Log.i(TAG, "" + blueDeviceBean.type);
        PatientBean patientBean = new PatientBean();
        patientBean.sex = jilu.sex;
        patientBean.age = jilu.age;
        patientBean.bednumber = jilu.bednumber;
        if (isXSJZH) {
            patientBean.inhosnumber = jilu.patientHISId;//显示就诊号
        } else {
            patientBean.inhosnumber = jilu.inhosnumber;
        }
        patientBean.name = jilu.name;
        NativeMethodUtils.openBlueeActivity(this, patientBean, 4);
    }

    /**
     * @Description 弹出自定义日期选择框
     */
    private void showDatePicker() {
        // Only one date dialog at a time: an open one is closed and dropped first.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
        mDialog = new AlertDialog.Builder(this).create();
        View view = View.inflate(this, R.layout.dialog_date_picker, null);
        datePicker = (MyDatePicker) view.findViewById(R.id.datepicker);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        // mMonth is 0-based, so one is added for the title.
        tvTitle.setText(mYear + UIUtils.getString(R.string.year)
                + (mMonth + 1) + UIUtils.getString(R.string.month) + mDay + UIUtils.getString(R.string.day));
        datePicker.setCurDate(mYear, mMonth, mDay);
        datePicker.setOnSelectingListener(new MyDatePicker.OnSelectingListener() {
            @Override
            public void selected(boolean selected) {
                // The picker's month is used as is for the title, and the save below subtracts 1
                // from it to get the Calendar month.
                int year1 = datePicker.getYear();
                int month1 = datePicker.getMonth();
                int day1 = datePicker.getDayOfMonth();
                tvTitle.setText(year1 + UIUtils.getString(R.string.year) + month1 + UIUtils.getString(R.string.month) + day1 + UIUtils.getString(R.string.day));
            }
        });

        Button btnSave = (Button) view.findViewById(R.id.save_btn);
        Button btnCancel = (Button) view.findViewById(R.id.cancel_btn);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (datePicker != null) {
                    // A new day always starts again from the first page.
                    setPageNumOne();
                    mYear = datePicker.getYear();
                    mMonth = (datePicker.getMonth()) - 1;
                    mDay = datePicker.getDayOfMonth();
                    updateDateDisplay();
                    // curDate follows the chosen day so the arrow buttons step from it.
                    curDate.setTime(MyTime.getTime(mDate));
                    Log.d(TAG, "btnSave");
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The 101 check below tests resultCode for any request, including the search request, and
        // it comes before the requestCode 20 branch.
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult:requestCode=" + requestCode + "-data=" + data);
        LocalUtils.write(TAG + "-onActivityResult:requestCode=" + requestCode + "-data=" + data);
        // The Bluetooth screen's result: blood-oxygen and pulse strings saved for the current
        // jilu.
        if (requestCode == 100 && data != null) {
            String xyNum = data.getStringExtra("xyNum");
            String mlNum = data.getStringExtra("mlNum");
            LocalUtils.write(TAG + "-xyNum=" + xyNum + "-mlNum=" + mlNum);
            saveBluetoothData(xyNum, mlNum);

        } else if (resultCode == 101) {
            // -1 makes parseJson clear the uploaded rows just as page 1 does, and the filters are
            // reset before the sync.
            pageNum = -1;
            initDefaultMember();
            handler.sendEmptyMessage(GETgetSyncData_Hint);
        } else if (requestCode == 20) {
            // Search result: extras that are missing keep their previous filter values, and
            // testorId defaults to 1.
            isSearch = true;
            if (data != null && data.hasExtra("doc_name")) {
                docName = data.getStringExtra("doc_name");
            }
            if (data != null && data.hasExtra("pat_name")) {
                patName = data.getStringExtra("pat_name");
            }
            if (data != null && data.hasExtra("pat_bed")) {
                bedNum = data.getStringExtra("pat_bed");
            }
            if (data != null && data.hasExtra("testorId")) {
                blType = data.getIntExtra("testorId", 1);
            }
            handler.sendEmptyMessage(GETgetSyncData_Hint);
        } else if (requestCode == 109) {
            if (data != null) {
                String smText = data.getStringExtra("result");
                if (!TextUtils.isEmpty(smText)) {
                    // Only the text before the first "#" is used: "123#abc" gives "123".
                    if (smText.contains("#")) {
                        String[] smTexts = smText.split("#");
                        smText = smTexts[0];
                    }
                    if (etBloodSugarwljw != null) {
                        etBloodSugarwljw.setText(smText);
                    }
                }
            }
        }
    }

    private void saveBluetoothData(String xyNum, String mlNum) {
        // The date comes from mDate and the time of day from now: with now at "... 14:05:09", the
        // test time becomes "<mDate> 14:05:09".
        String time = MyTime.getDateTime(new Date());
        String mDateTime = mDate + " " + time.split(" ")[1];
        String markTestTime = mDate + " " + NativeMethodUtils.getXUEYANG_BZTM(pbtn_selector.getText().toString());
        // valuetype "1" marks a device reading, where saveData sends "0".
        addTiWenData(xyNum, mlNum, mDateTime, markTestTime, mDate, "1");
    }

    /**
     * @Description 添加血氧记录到服务器
     */
    private void saveData(int hour, int minute) {
        // Guards against saving before any patient was chosen.
        if (jilu == null) {
            ToastShow.toastShow(this, "请选择患者");
            return;
        }
        // LitePal forgets jilu's saved id here, so the saveThrows in addTiWenData inserts a new
        // row instead of updating the row saved last time.
        jilu.clearSavedState();

        // Builds a timestamp on mDate at the current hour; only its date part is used below. If
        // parsing fails, the timestamp stays at today.
        long timeByStr = MyTime.getTime();
        try {
            String hourTime = MyTime.getDateTimeHour(timeByStr);
            timeByStr = MyTime.getTimeByStr(mDate + " " + hourTime.split(" ")[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The picked hour and minute plus the current second: picker 9:05 with the clock at second
        // 7 gives "<date> 09:05:07".
        String time = String.format(DateTimeUtils.formatToDate(new Date(timeByStr)) + " %02d:%02d:%02d", hour, minute, DateTimeUtils.getSecond(System.currentTimeMillis()));
        String etXueYang = etBloodSugar.getText().toString().trim();
        String etMaiLv = etHeartrateValue.getText().toString().trim();
        // Both fields are required, and each must be a whole number: "97.5" fails Integer.parseInt
        // and stops with a toast. No range is checked.
        if (TextUtils.isEmpty(etXueYang)) {
            Toast.makeText(this, "请输入血氧", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(etMaiLv)) {
            Toast.makeText(this, "请输入脉率", Toast.LENGTH_SHORT).show();
            return;
        }

        //将字符串转换为int类型
        int xueyang = 0;
        try {
            xueyang = Integer.parseInt(etXueYang);
        } catch (Exception e) {
            Toast.makeText(this, "请输入正确输入血氧", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            return;
        }

        int mailv = 0;
        try {
            mailv = Integer.parseInt(etMaiLv);
        } catch (Exception e) {
            Toast.makeText(this, "请输入正确输入脉率", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            return;
        }

        String markTestTime = mDate + " " + NativeMethodUtils.getXUEYANG_BZTM(pbtn_selector.getText().toString());
        // valuetype "0" marks a manual reading.
        addTiWenData(xueyang + "", mailv + "", time, markTestTime, mDate, "0");
    }

    /**
     * @Description 上传未同步的血氧记录数据
     */
    private void upLoadTiWen() {
        // Sends every pending row as one JSON array in the "file" body field, with dates written
        // as "yyyy-MM-dd HH:mm:ss".
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        String strTemp = gson.toJson(UnUpload);
        String url = ReqUrl.bloodOxygenApi_addBloodOxygenList;
        RequestParams params = new RequestParams("UTF-8");
        params.addBodyParameter("file", strTemp);
        if (WifiUtils.isNetConnected(this)) {
            LogUtil.d("", "url=" + url + strTemp.toString());
            new ConnectionUtils().sendPostRequest(url, params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtil.d("", "ok----------" + result);
                    try {
                        LogUtil.i("", "result=" + result);
                        JSONObject json = new JSONObject(result);
                        //判断服务器返回为空时
                        if (TextUtils.isEmpty(json.getString("result"))) {
                            // DataFormatError ends in a redraw of the cache.
                            handler.sendEmptyMessage(DataFormatError);
                            return;
                        }
                        JSONObject responseJson = json.getJSONObject("result").getJSONObject("status");
                        int responseCode = responseJson.getInt("code");
                        String msg = responseJson.getString("msg");
                        // Code 1 with empty data means every row was accepted. Non-empty data
                        // lists the rejected rows, and parseFaileData marks the others as
                        // uploaded.
                        if (responseCode == 1) {
                            String data = json.getJSONObject("result").getString("data");
                            if (StringUtils.getString(data).equals("")) {
                                handler.sendEmptyMessage(UnUpload_SUCCESS_HINT);
                            } else {
                                if (parseFaileData(UnUpload, data)) {
                                    handler.sendEmptyMessage(UnUpload_FAIL_HINT);
                                } else if (searchData("updateState", "0").isEmpty()) {
                                    handler.sendEmptyMessage(UnUpload_SUCCESS_HINT);
                                } else {
                                    handler.sendEmptyMessage(UnUpload_FAIL_HINT);
                                }
                            }
                        } else {
                            // Any other status code leaves all rows pending.
                            handler.sendEmptyMessage(UnUpload_FAIL_HINT);
                        }
                    } catch (JSONException e) {
                        LocalUtils.write(e);
                        e.printStackTrace();
                        handler.sendEmptyMessage(DataFormatError);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    LocalUtils.write(ex);
                    // A network failure keeps every row pending and goes on to download the day
                    // anyway.
                    handler.sendEmptyMessage(UnUpload_FAIL_HINT);
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    // Runs after success or failure so the sync buttons reflect the new pending
                    // count.
                    handler.sendEmptyMessage(showSyncNotify);
                }
            });
        } else {
            // Offline this only shows a toast and posts no Handler message.
            ToastShow.toastShow(this, "暂无网络");
        }
    }

    /**
     * @param data
     * @return
     */
    private boolean parseFaileData(List<BloodOxygenBean> tts, String data) {
        // The rejected rows' dates are read in a month-name pattern such as "Jan 05, 2020 3:04:05
        // PM".
        Gson gson = new GsonBuilder().setDateFormat("MMM dd, yyyy h:mm:ss a").create();
        List<FailData> list = null;
        try {
            list = gson.fromJson(data, new TypeToken<ArrayList<FailData>>() {
            }.getType());
            if (list == null) {
                return false;
            }
            if (tts == null) {
                return false;
            }
            StringBuffer names = new StringBuffer();
            for (BloodOxygenBean bloodOxygenBean : tts) {
                boolean isSucc = true;
                for (FailData failData : list) {
                    // A pending row counts as rejected when its uid matches and both addtimes
                    // format to the same string; a rejected entry with a null addtime matches
                    // nothing.
                    if (StringUtils.getString(bloodOxygenBean.uid).equals(StringUtils.getString(failData.uid))
                            && failData.addtime != null
                            && MyTime.getDateTime(bloodOxygenBean.addtime).equals(MyTime.getDateTime(failData.addtime))) {
                        names.append(bloodOxygenBean.name + "-" + bloodOxygenBean.value + "% " + bloodOxygenBean.heartrateValue + "次/分;");
                        isSucc = false;
                    }
                }
                // Rows not listed as rejected are marked uploaded one by one. With three pending
                // rows and one rejected, two are set to 1 and one stays 0 and is named in the
                // toast.
                if (isSucc) {
                    bloodOxygenBean.setUpdateState(1);
                    bloodOxygenBean.saveThrows();
                }
            }
            if (!names.toString().equals("")) {
                ToastShow.toastShow(this, names.toString() + "的血氧上传失败，可点击“查看”按钮");
                LocalUtils.write(TAG, names.toString() + "的血氧上传失败，可点击“查看”按钮");
                // true makes upLoadTiWen report a failed sync. false, which includes any parse
                // error, leaves upLoadTiWen to check for rows still pending.
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Saves the reading locally as pending first and posts it afterwards, so the new reading shows
     * at once and survives a failed post.
     */
    private void addTiWenData(final String xueyang, final String maixinnum, final String dateTime, String timeMark, String date, final String saveType) {

        String url = ReqUrl.bloodOxygenApi_addBloodOxygen;
        RequestParams params = new RequestParams("UTF-8");
        final long addTime = System.currentTimeMillis();
        params.addBodyParameter("hospitalid", jilu.hospitalid);
        params.addBodyParameter("uid", jilu.uid);
        params.addBodyParameter("uhid", jilu.uhid);
        params.addBodyParameter("ksid", jilu.ksid);
        params.addBodyParameter("doctid", BaseApplication.dmid);
        params.addBodyParameter("value", xueyang);
        params.addBodyParameter("heartrateValue", maixinnum);
        params.addBodyParameter("valuetype", saveType);
        params.addBodyParameter("uploadtype", "1");
        params.addBodyParameter("testtime", dateTime);
        params.addBodyParameter("addtime", MyTime.getDateTime(addTime));
        // bztime is sent only when a mark time exists.
        if (!StringUtils.getString(timeMark).equals("")) {
            params.addBodyParameter("bztime", timeMark);
        }
        params.addBodyParameter("testdate", date);
        jilu.doctid = BaseApplication.dmid;
        jilu.addName = BaseApplication.rolename;
        jilu.value = xueyang;
        jilu.heartrateValue = maixinnum;
        jilu.valuetype = saveType;
        // Locally the row gets uploadtype "2", while the request above sends "1".
        jilu.uploadtype = "2";
        jilu.testtime = MyTime.getTimeByDate(dateTime);
        jilu.addtime = new Date(addTime);
        jilu.bztime = MyTime.getTimeByDate(timeMark);
        jilu.testdate = date;
        jilu.testday = jilu.testdate;
        jilu.setUpdateState(0);
        // saveThrows throws if the insert fails, and then nothing is posted.
        jilu.saveThrows();
        // Captures the new row's id now, so the callback marks exactly this row even if jilu is
        // replaced by the next entry before the reply.
        final long savedId = jilu.getLocalBaseObjId();
        // Redraws right away so the new pending reading shows before the server answers.
        handler.sendEmptyMessage(GETDATA_HINT);
        LogUtil.d("", "url=" + url + "?uhid=" + jilu.uhid + "&ksid=" + jilu.ksid + "&doctid=" + BaseApplication.dmid + "&value=" + xueyang + "&heartrateValue=" + maixinnum + "&valuetype=" + saveType + "&uploadtype=1&testtime=" + dateTime + "&testdate=" + date);

        new ConnectionUtils().sendPostRequest(url, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    LogUtil.i("", "result=" + result);
                    JSONObject json = new JSONObject(result);
                    JSONObject responseJson = json.getJSONObject("result").getJSONObject("status");
                    int responseCode = responseJson.getInt("code");
                    String msg = responseJson.getString("msg");
                    if (1 == responseCode) {
                        // The row id travels in the message, and the update runs on the main
                        // thread.
                        handler.obtainMessage(UPDATA_CACHE_STATE_Hint, savedId).sendToTarget();
                    } else if ((0 == responseCode) && msg.equals("last mark samll two hour")) {
                        handler.sendEmptyMessage(Operate_Frequent_Hint);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network failure only logs; the row stays pending and the next sync sends it with
                // the other pending rows.
                LogUtil.d("addTiWenData()_onFailure", StringUtils.getString(ex.getMessage()));
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                handler.sendEmptyMessage(showSyncNotify);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the popup and entry dialog when the screen leaves the foreground, so neither
        // stays open over a paused activity.
        if (mtitlePopupWindow != null) {
            mtitlePopupWindow.dismiss();
        }
        if (addDialog != null) {
            addDialog.dismiss();
        }

    }

    // 显示录入对话框
    private void showAddSugarDialog(XueYangJiLuBean xueTangJiLuBeanNew) {
        // Only one entry dialog exists at a time; the fields below are rebound to the new dialog's
        // views, which saveData and onClick then read.
        dialogDismiss(addDialog);
        addDialog = new AlertDialog.Builder(this).create();
        View view = View.inflate(this, R.layout.dialog_bloodoxygen, null);
        view.setBackgroundColor(Color.TRANSPARENT);
        RadioGroup radio_title = (RadioGroup) view.findViewById(R.id.radio_title);
        tvBloodType = (TextView) view.findViewById(R.id.tv_blood_type);
        timePicker = (MyTimePicker) view.findViewById(R.id.timePicker);

        list = (MyListView) view.findViewById(R.id.listView);
        scrollView = (ObservableScrollView) view.findViewById(R.id.scrollView);
        scrollView.setVerticalScrollBarEnabled(false);
        // The scrollbar stays hidden until the first scroll.
        scrollView.setScrollViewListener(new ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                scrollView.setVerticalScrollBarEnabled(true);
            }
        });
        // While a finger is on the history list the outer scroll view may not take the gesture;
        // ACTION_UP hands it back. Returning false lets the list still handle the touch.
        list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    scrollView.requestDisallowInterceptTouchEvent(false);
                } else {
                    scrollView.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
        tvTimeName = (TextView) view.findViewById(R.id.tv_time_name);
        LinearLayout mBloodGlucoseDrug = (LinearLayout) view.findViewById(R.id.ll_surgar_add);
        etBloodSugar = (TextView) view.findViewById(R.id.et_blood_sugar);
        etHeartrateValue = (TextView) view.findViewById(R.id.et_blood_mailv);
        String colorStr = "#467AB8";
        String sex = "♂";
        // Sex "2" gets the pink female sign, any other value the blue male sign.
        if (xueTangJiLuBeanNew.sex.equals("2")) {
            colorStr = "#F14794";
            sex = "♀";
        }
        String inhosnumber = StringUtils.getString(xueTangJiLuBeanNew.inhosnumber);
        if (isXSJZH) {
            inhosnumber = StringUtils.getString(xueTangJiLuBeanNew.patientHISId);
        }
        // HTML title: bed, name, coloured sex and age, then the inpatient number or HIS visit id.
        String bedNum = xueTangJiLuBeanNew.bednumber + "床" + "  " + xueTangJiLuBeanNew.name + "  <font color='" + colorStr + "'>" + sex + StringUtils.getString(xueTangJiLuBeanNew.age) + "</font>" + "  " + inhosnumber;
        TextView etTitle = (TextView) view.findViewById(R.id.tv_bed_num);
        etTitle.setText(Html.fromHtml(bedNum));
        saveBtn = (Button) view.findViewById(R.id.save_btn);
        Button cancelBtn = (Button) view.findViewById(R.id.cancel_btn);
        saveBtn.setClickable(true);
        saveBtn.setFocusable(true);
        // Save and cancel are handled in onClick through the save_btn and cancel_btn ids.
        saveBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        xianshiXueTangTianJia(mBloodGlucoseDrug, xueTangJiLuBeanNew);
        addDialog.setView(view, 0, 0, 0, 0);
        addDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_menu:
                mtitlePopupWindow.showAsDropDown(relHead);
                break;
            case R.id.iv_photo:
                BaseApplication.getMtitlePopupWindowInstance(this).funClick(6);
                break;
            case R.id.tv_date:// 显示日期
                // With the auto-date option the date cannot be picked.
                if (sfZD == 1) {
                } else {
                    showDatePicker();
                }
                break;
            case R.id.rl_date_left:
                // Each arrow step resets to the first page before loading the new day.
                setPageNumOne();
                // The label is overwritten with the getYearAndmonth text after updateDateDisplay
                // already set it.
                tv_date.setText(clickLeftMonth());
                getSyncData();
                break;
            case R.id.rl_date_right:
                setPageNumOne();
                tv_date.setText(clickRightMonth());
                getSyncData();
                break;
            // Manual sync: uploads the pending rows, then downloads.
            case R.id.cb_data_commit:// 同步
                handler.sendEmptyMessage(GETgetSyncData_Hint);
                break;
            case R.id.cb_data_look:// 查看失败数据
                Intent cfjl = new Intent(this, FailUploadDataActivity.class);
                cfjl.putExtra("xueyang", "xueyang");
                startActivity(cfjl);
                break;
            case R.id.btn_qiehuan:// 切换列表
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
            case R.id.iv_surgar_search:// 查询患者
                Intent intent = new Intent(this, SearchActivity.class);
                intent.putExtra("threeactivity", "");
                intent.putExtra("nolook", "");
                intent.putExtra("chatType", 0);
                // Request 20 brings the filters back to onActivityResult.
                startActivityForResult(intent, 20);
                break;
            case R.id.save_btn:
                // Without a time picker the time falls back to 00:00.
                int hour = 0;
                int minute = 0;
                if (timePicker != null) {
                    hour = timePicker.getCurrentHour();
                    minute = timePicker.getCurrentMinute();
                }
                // The dialog closes before the input is checked, so a validation toast shows over
                // the main screen.
                dialogDismiss(addDialog);
                saveData(hour, minute);
                break;
            case R.id.cancel_btn:
                dialogDismiss(addDialog);
                break;
        }
    }


    @Override
    public void receivedDecodedData(final ArrayList<SymbologyData> list) {
        if (list != null && list.size() > 0) {
            // Only the first decoded symbol is used.
            SymbologyData symbologyData = list.get(0);
            // 扫描成功后的声音
            scanXUtils.playSound(this, 0, 1);
            String temp = symbologyData.getData();
            // The raw bytes are decoded again as UTF-8 when they are valid UTF-8 and as GBK
            // otherwise; if that throws, the decoder's own text is kept.
            boolean isUtf8 = CharsetUtils.isUTF8(symbologyData.getBytes());
            try {
                if (isUtf8) {
                    temp = new String(symbologyData.getBytes(), "UTF-8");
                } else {
                    temp = new String(symbologyData.getBytes(), "GBK");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.d(TAG, "receivedDecodedData方法扫描的值:" + temp);
            if (temp != null && !temp.equals("")) {
                final String uS = temp.trim();
                // scanScreenData opens dialogs and shows toasts, so it is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        scanScreenData(uS);
                    }
                });
            }
        }
    }

    @Override
    public Object onBackData(Object result) {
        // A scan carrying the YiTiJiModel marker also schedules a full reload after
        // MyConstant.YITIJIFRESHTIME.
        boolean isSpecial = result instanceof String && ((String) result).contains(MyConstant.YiTiJiModel);
        if (isSpecial) {
            handler.sendEmptyMessageDelayed(YITIJI, MyConstant.YITIJIFRESHTIME);
        }
        String iNumber = (String) result;
        // Broadcast scanners deliver the action name joined to the code; the known action is cut
        // out, e.g. "com.android.action.BARCODE12345" gives "12345". Text with no known action is
        // used only on TE5 and ignored elsewhere.
        if (iNumber.contains("android.provider.sdlMessage")) {
            scanScreenData(StringUtils.getString(iNumber).replace("android.provider.sdlMessage", ""));
        } else if (iNumber.contains("com.android.action.BARCODE")) {
            scanScreenData(StringUtils.getString(iNumber).replace("com.android.action.BARCODE", ""));
        } else if (iNumber.contains("android.intent.action.SCANRESULT")) {
            scanScreenData(StringUtils.getString(iNumber).replace("android.intent.action.SCANRESULT", ""));
        } else if (iNumber.contains("android.intent.ACTION_DECODE_DATA")) {
            scanScreenData(StringUtils.getString(iNumber).replace("android.intent.ACTION_DECODE_DATA", ""));
        } else if (iNumber.contains("com.honeywell.testbroadcast")) {
            scanScreenData(StringUtils.getString(iNumber).replace("com.honeywell.testbroadcast", ""));
        } else if (iNumber.contains("com.android.server.scannerservice.broadcast")) {
            scanScreenData(StringUtils.getString(iNumber).replace("com.android.server.scannerservice.broadcast", ""));
        } else if (iNumber.contains("android.intent.action.BARCODEDATA")) {
            scanScreenData(StringUtils.getString(iNumber).replace("android.intent.action.BARCODEDATA", ""));
        } else if (iNumber.contains("lachesis_barcode_value_notice_broadcast")) {
            scanScreenData(StringUtils.getString(iNumber).replace("lachesis_barcode_value_notice_broadcast", ""));
        } else if (iNumber.contains("com.barcode.sendBroadcast")) {
            scanScreenData(StringUtils.getString(iNumber).replace("com.barcode.sendBroadcast", ""));
        } else if (LocalUtils.judgeMODEL("TE5")) {
            scanScreenData(StringUtils.getString(iNumber));
        }
        return "";
    }


    /**
     * Rows of one patient's readings for the day in the entry dialog, each with a delete icon.
     */
    private class ListViewAdapter extends ListViewBaseAdapter {
        List<BloodOxygenBean> listBean;

        public ListViewAdapter(List listBean) {
            super(listBean, "");
            this.listBean = listBean;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(BloodOxygenTestActivity.this, R.layout.item_xueyang_record, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final BloodOxygenBean bloodSugarRecordBeen = listBean.get(position);
            // Shows testtime through MyTime.getSFTime, then the value as "98% 72次/分".
            holder.tvRecordTime.setText(MyTime.getSFTime(bloodSugarRecordBeen.testtime.getTime()));
            holder.tvRecordValue.setText(bloodSugarRecordBeen.getValue() + "% " + bloodSugarRecordBeen.getHeartrateValue() + "次/分");

            // The captured position deletes the row at that index of the list backing this
            // adapter.
            holder.removeImage.setOnClickListener(v -> showDelDialog(listBean, position, this));
            return convertView;
        }
    }

    /**
     * View references for one history row, filled by xUtils injection.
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

    private void dingWeiItem(final int position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dataListNew != null) {
                    // Scrolls only for positions 1 to size-1; position 0 and out-of-range indexes
                    // are ignored.
                    if (gridView != null && position > 0 && position < dataListNew.size()) {
                        gridView.getRefreshableView().scrollToPosition(position);
                    }
                }
            }

        });
    }


    private void scanScreenData(String inhosnumber) {
        // With no patients loaded a scan does nothing, not even the "no such patient" toast.
        if (dataListNew == null || dataListNew.size() <= 0) {
            return;
        }
        boolean isContain = false;
        String inhosnumber2 = null;
        // With the "numbers only" setting the scanned text is reduced to its digits before
        // matching.
        if (LocalUtils.getSaoMaSheZhiOnlyNumber(this)) {
            inhosnumber2 = StringUtils.getNumberString(StringUtils.getString(inhosnumber));
        } else {
            inhosnumber2 = inhosnumber;
        }
        final String[] smsz = LocalUtils.getSaoMaSheZhi(this);
        int sumLenth = LocalUtils.getSaoMaBWLenth(this);
        String str = LocalUtils.getSaoMaBWStr(this);
        LogUtil.d(TAG, "onBackData方法扫描的值:" + "inhosnumber1=" + inhosnumber + ";inhosnumber2=" + inhosnumber2 + ";smsz=" + Arrays.toString(smsz) + ";sumLenth=" + sumLenth + ";str=" + str);
        LocalUtils.write(TAG, "血氧scanScreenData方法中inhosnumber值:" + "inhosnumber1=" + inhosnumber + ";inhosnumber2=" + inhosnumber2 + ";smsz=" + Arrays.toString(smsz) + ";sumLenth=" + sumLenth + ";str=" + str);
        outloop:
        for (int i = 0; i < dataListNew.size(); i++) {
            final XueYangJiLuBean xt = dataListNew.get(i);
            // matchPatient compares the scan with the inpatient number, HIS visit id and wristband
            // number using the scan settings (rules, length and fill text).
            boolean flag = NativeMethodUtils.matchPatient(inhosnumber2, StringUtils.getString(xt.getInhosnumber()), StringUtils.getString(xt.getPatientHISId()),
                    smsz, sumLenth, str, StringUtils.getString(xt.getWandaihao()));
            if (!flag) {
                continue;
            }
            // The first match in bed order wins: a toast names the bed and patient, the grid
            // scrolls to the tile and entry opens in the configured mode.
            isContain = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(BloodOxygenTestActivity.this, "请注意正在测" + StringUtils.getString(xt.getBednumber()) + "床" +
                            StringUtils.getString(xt.getName()), Toast.LENGTH_SHORT);
                }
            });
            dingWeiItem(i);
            openDialog(xt);
            break outloop;
        }
        // Only reached when no patient in dataListNew matched.
        if (!isContain) {
            ToastShow.toastShow(this, "无此患者");
        }
    }

    /**
     * 单体数据dialog
     *
     * @param adapter
     */
    private void showDelDialog(final List<BloodOxygenBean> listBean, final int position, final ListViewAdapter adapter) {
        final DeleteDialog deleteDialog = new DeleteDialog(this);
        deleteDialog.setContentView(R.layout.layout_dialog);
        dialog_confirm = (Button) deleteDialog.findViewById(R.id.dialog_confirm);
        Button dialog_cancel = (Button) deleteDialog.findViewById(R.id.dialog_cancel);
        dialog_confirm.setClickable(true);
        dialog_confirm.setFocusable(true);
        dialog_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming also closes the entry dialog, so the history list is not left showing
                // the deleted row.
                dialogDismiss(addDialog);
                deleteTIWen(listBean, listBean.get(position), adapter);
                if (deleteDialog.isShowing() && deleteDialog != null)
                    deleteDialog.dismiss();

            }
        });
        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteDialog.isShowing() && deleteDialog != null)
                    deleteDialog.dismiss();
            }
        });
        deleteDialog.show();
    }

    /**
     * 血氧记录数据的删除
     *
     * @param tempertures
     * @param bloodOxygenBean
     */
    private void deleteTIWen(final List<BloodOxygenBean> tempertures, final BloodOxygenBean bloodOxygenBean, final ListViewAdapter adapter) {
        // Confirm is disabled at once so a second tap cannot send a second delete.
        dialog_confirm.setClickable(false);
        dialog_confirm.setFocusable(false);
        long id = bloodOxygenBean.tid;
        LogUtil.d("", "删除体温记录的id：=" + bloodOxygenBean.tid);
        if (WifiUtils.isNetConnected(this)) {
            // Online, only rows that have a server id are deleted on the server; a row with id 0
            // only shows a "refresh before deleting" toast.
            if (id != 0) {// 表示查出来的,没有提交的都是0
                showDialog(true);
                String url = ReqUrl.bloodOxygenApi_deleteBloodOxygen + "?id=" + id;
                LogUtil.i("", "url=" + url);
                new ConnectionUtils().sendGetRequest(url, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            LogUtil.i("", "result=" + result);
                            JSONObject json = new JSONObject(result);
                            JSONObject responseJson = json.getJSONObject("result").getJSONObject("status");
                            int responseCode = responseJson.getInt("code");
                            // The local row is removed only after the server confirms, then the
                            // screen is redrawn.
                            if (1 == responseCode) {
                                bloodOxygenBean.delete();
                                handler.sendEmptyMessage(GETDATA_HINT);
                            } else {
                                handler.sendEmptyMessage(OPERATION_FAILARE_Hint);
                            }
                        } catch (JSONException e) {

                            handler.sendEmptyMessage(DataFormatError);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        handler.sendEmptyMessage(OPERATION_FAILARE_Hint);
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            } else {
                handler.sendEmptyMessage(DELETE_NO_HINT);
            }
        } else {
            // Offline, only rows with no addtime are deleted locally; others get the "local data
            // only" toast.
            if (bloodOxygenBean.addtime == null) {
                bloodOxygenBean.delete();

                handler.sendEmptyMessage(GETDATA_HINT);
            } else {
                handler.sendEmptyMessage(LOCAL_DATA_SAVED_HONT);
            }

        }
    }

    private void setPageNumOne() {
        pageNum = 1;

    }

    /**
     * 血氧单体
     */
    private class Holder3 extends RecyclerView.ViewHolder {
        /**
         * View references for one patient tile; itemView hides the clock, doctor and meal views
         * for blood oxygen.
         */
        @ViewInject(R.id.tv_benNum)
        TextView tvBenNum;
        @ViewInject(R.id.iv_doctor)
        ImageView doctor;
        @ViewInject(R.id.tv_patientNum)
        TextView tvPatientNum;
        @ViewInject(R.id.iv_clock)
        ImageView clock;
        @ViewInject(R.id.tv_patientName)
        TextView tvPatientName;
        @ViewInject(R.id.tv_age)
        TextView tvAge;
        @ViewInject(R.id.iv_eat)
        ImageView iv_eat;
        @ViewInject(R.id.tv_mark_eat)
        TextView tvMarkEat;
        @ViewInject(R.id.tv_beizhu)
        TextView tv_beizhu;
        @ViewInject(R.id.tv_content)
        TextView tvContent;
        @ViewInject(R.id.linearlayout)
        LinearLayout linearlayout;

        public Holder3(View view) {
            super(view);
            x.view().inject(this, view);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Created on the main thread, so every step posted by a network callback runs there in the
     * order the messages arrive.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UnUpload_SUCCESS_HINT:
                    // Marks every row of the upload snapshot as uploaded, then starts getSyncData
                    // again.
                    if (UnUpload != null && UnUpload.size() > 0) {
                        for (BloodOxygenBean tt : UnUpload) {
                            tt.setUpdateState(1);
                            tt.saveThrows();
                        }
                    }
                    ToastUtil.t("数据同步成功");
                    showDialog(false);
                    handler.sendEmptyMessage(GETgetSyncData_Hint);
                    break;
                case GETDATA_HINT:
                    parseData();
                    break;
                case DataFormatError:
                    ToastUtil.t(UIUtils.getString(R.string.ReturnDataFormatError));
                    // DataFormatError and operation failure end in a redraw from the local cache;
                    // an upload failure fetches the day first.
                    handler.sendEmptyMessage(GETDATA_HINT);
                    break;
                // Failed rows stay pending; the day is downloaded anyway so the screen is current.
                case UnUpload_FAIL_HINT:
                    ToastUtil.t("数据同步失败");
                    showDialog(false);
                    handler.sendEmptyMessage(getTempratureData_Hint);
                    break;
                case DELETE_INVALID_HINT:
                    ToastUtil.t(UIUtils.getString(R.string.LocalDataOnly));
                    break;
                case DELETE_NO_HINT:
                    ToastUtil.t("请刷新后再删");
                    break;
                case OPERATION_FAILARE_Hint:
                    Toast.makeText(BloodOxygenTestActivity.this, UIUtils.getString(R.string.OperationFailedPleaseRetry), Toast.LENGTH_SHORT).show();
                    handler.sendEmptyMessage(GETDATA_HINT);
                    break;
                case Operate_Frequent_Hint:
                    showDialog(false);
                    Toast.makeText(BloodOxygenTestActivity.this, UIUtils.getString(R.string.DuplicatedEatMark), Toast.LENGTH_SHORT).show();
                    break;
                case ADD_SUCCESS_HINT:
                    Toast.makeText(BloodOxygenTestActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                    break;
                case LOCAL_DATA_SAVED_HONT:
                    Toast.makeText(BloodOxygenTestActivity.this, UIUtils.getString(R.string.LocalDataOnly), Toast.LENGTH_LONG).show();
                    break;
                case NETWORK_ERROR_LOCAL_SAVED_HINT:
                    ToastUtil.t(UIUtils.getString(R.string.NetworkErrorLocalSaved));
                    break;
                // Binds or notifies the adapter, ends the pull animations and hides the progress
                // bar, which also frees getSyncData for the next sync.
                case FINISH_Hint:
                    setAdapterOrNotify();
                    showDialog(false);
                    break;
                case GETgetSyncData_Hint:
                    getSyncData();
                    break;

                case UPDATA_CACHE_STATE_Hint:
                    // Marks the one row from addTiWenData as uploaded; a row deleted in the
                    // meantime is not found and skipped.
                    BloodOxygenBean savedBean = LitePal.find(BloodOxygenBean.class, (Long) msg.obj);
                    if (savedBean != null) {
                        savedBean.setUpdateState(1);
                        savedBean.saveThrows();
                    }
                    break;
                case Submit_Data_Hint:
                    // Uploads the pending rows; its callback posts the next step.
                    upLoadTiWen();
                    LogUtil.d("UnUpload.size=", UnUpload.size() + "");
                    break;
                case getTempratureData_Hint:
                    getTempratureData();
                    break;
                case showSyncNotify:
                    showSyncNotify();
                    break;
                // Delayed reload after a scan carrying the YiTiJiModel marker.
                case YITIJI:
                    Log.d(TAG, "YITIJI");
                    getSyncData();
                    break;
                default:
                    break;
            }
        }

    };

}
