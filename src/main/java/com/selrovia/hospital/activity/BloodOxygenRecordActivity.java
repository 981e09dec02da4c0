/*
 * Shows a department's blood-oxygen and pulse-rate readings for one selected day, and keeps a
 * local LitePal table as the source of every rendered row while syncing that table with the
 * server. Readings entered by hand or taken from a device are first stored with updateState 0 and
 * then posted; rows the server accepts or returns are stored with updateState 1. getSyncData
 * starts each cycle: pending rows are batch-uploaded first, then one page for the day is
 * downloaded, and parseData rebuilds both display lists from the table. Network callbacks report
 * their outcome by posting codes to the handler, whose switch decides the next step. The visible
 * progress bar doubles as the busy flag that blocks a second overlapping cycle.
 */
package com.selrovia.hospital.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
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

import java.lang.reflect.Type;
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
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Title: BloodOxygenRecordActivity
 * <p/>
 * Description: 血氧检测-首页界面
 * <p/>
 */
public class BloodOxygenRecordActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "BloodOxygenTestActivity";
    @ViewInject(R.id.tv_top_title)
    TextView tv_top_title;

    @ViewInject(R.id.tv_date)
    TextView tv_date;

    /**
     * Day currently shown. The arrow buttons step it one day at a time, and saving a date in the
     * picker dialog resets it from mDate. The calendar field below is reused for that arithmetic.
     */
    private Date curDate = new Date();
    @ViewInject(R.id.rl_photo_top)//
            RelativeLayout rl_photo_top;
    @ViewInject(R.id.rl_date_left)
    RelativeLayout rl_date_left;
    @ViewInject(R.id.rl_date_right)
    RelativeLayout rl_date_right;
    @ViewInject(R.id.rl_menu)
    RelativeLayout rl_menu;
    @ViewInject(R.id.iv_photo)
    private CircularImageView iv_photo;
    @ViewInject(R.id.cb_data_commit)//
    private CheckBox cbDataCommit;
    @ViewInject(R.id.cb_data_commit)
    TextView cb_data_commit;
    private AlertDialog addDialog;
    private Calendar calendar = Calendar.getInstance();

    @ViewInject(R.id.grid_pressure)
    PulltoRefreshRecyclerView gridView;
    @ViewInject(R.id.btn_qiehuan)//
    private Button btnQiehuan;
    @ViewInject(R.id.cb_data_look)
    private CheckBox cb_data_look;

    @ViewInject(R.id.progressBar)
    private ProgressBar progressBar;

    private MtitlePopupWindow mtitlePopupWindow;
    @ViewInject(R.id.iv_surgar_search)
    private CheckBox iv_surgar_search;
    /**
     * Rows with updateState 0 as last read by searchUnUpload. getSyncData uses its size to choose
     * between uploading first and downloading, and UnUpload_SUCCESS_HINT marks each of them
     * synced.
     */
    private List<BloodOxygenBean> UnUpload = new ArrayList<BloodOxygenBean>();// 未上传数据
    private int numPerPage = 50;// 每页显示数
    /**
     * Page requested from the server. It is 1 on a fresh day or a pull-down and grows on a
     * pull-up. After result code 101 it is -1, and a pull-up then leaves it at -1 because the
     * increment only runs above -1.
     */
    private int pageNum = 1;

    /**
     * Search filters applied by filterData through String.contains, so the empty string matches
     * every value. getTempratureData also sends them URL-encoded as request parameters.
     */
    private String docName = "";
    private String patName = "";
    private String bedNum = "";

    /**
     * Every local row, refilled from the table by parseData on each render.
     */
    private List<BloodOxygenBean> dataList = new ArrayList<BloodOxygenBean>();//
    /**
     * One entry per patient, keyed by uhid, holding that patient's readings for mDate in its
     * xueyang list. Backs the per-patient grid adapter.
     */
    private List<XueYangJiLuBean> dataListNew = new ArrayList<XueYangJiLuBean>();
    /**
     * The containsKey check keeps the first row met for each uhid as the template for that
     * patient's XueYangJiLuBean.
     */
    private HashMap<String, BloodOxygenBean> dataMapNew = new HashMap<String, BloodOxygenBean>();
    /**
     * Flat list of the day's readings across all patients. Backs the per-reading list view.
     */
    private List<BloodOxygenBean> listlist = new ArrayList<BloodOxygenBean>();
    private MyGridViewAdapter gridViewAdapter;
    private MyDatePicker datePicker;//

    /**
     * Message codes handled by the handler switch below. All values are distinct, so each code
     * reaches exactly one case.
     */
    private final int DELETE_NO_HINT = 407;
    private final int UnUpload_SUCCESS_HINT = 201;
    private final int GETDATA_HINT = 202;
    private final int DataFormatError = 300;
    private final int UnUpload_FAIL_HINT = 301;
    private final int DELETE_INVALID_HINT = 401;

    private final int OPERATION_FAILARE_Hint = 700;
    private final int FINISH_Hint = 801;
    private final int GETgetSyncData_Hint = 802;
    private final int UPDATA_CACHE_STATE_Hint = 804;
    private final int Submit_Data_Hint = 805;
    private final int getTempratureData_Hint = 806;
    private final int showSyncNotify = 807;

    private final int YITIJI = 6000;

    // 服务器返回空数据，按本地数据显示
    private final int NoData_Hint = 1300;
    private final int LocalData_Hint = 1400;
    private final int SubmitSuccess_Hint = 1700;
    private final int DuplicatedEatMark = 2400;
    private final int NetworkErrorLocalSaved = 2700;
    private boolean isSearch = false;// 是否经过查找
    private ObservableScrollView scrollView;

    private MListViewAdapter mListViewAdapter;
    /**
     * Built with the no-argument constructor during activity construction, so every case runs on
     * the main thread even when the message is sent from a network callback. The cases chain into
     * one another to form the sync cycle.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case getTempratureData_Hint:
                    getTempratureData();
                    break;

                case NoData_Hint:
                    parseData();
                    break;

                // Batch upload accepted: marks each pending row synced, hides the progress bar,
                // then restarts getSyncData. Hiding comes first because getSyncData treats a
                // visible bar as a cycle in progress. On this thread runOnUiThread runs at once,
                // so the second pass finds UnUpload empty and goes on to download.
                case UnUpload_SUCCESS_HINT:
                    if (UnUpload != null && UnUpload.size() > 0) {
                        for (BloodOxygenBean blood : UnUpload) {
                            blood.setUpdateState(1);
                            blood.saveThrows();
                        }
                    }
                    ToastUtil.t("数据同步成功");
                    showDialog(false);
                    handler.sendEmptyMessage(GETgetSyncData_Hint);
                    break;

                // Unparseable response: warns, then renders whatever the local table holds.
                case DataFormatError:
                    ToastUtil.t(UIUtils.getString(R.string.ReturnDataFormatError));
                    handler.sendEmptyMessage(GETDATA_HINT);
                    break;

                case GETDATA_HINT:
                    parseData();
                    break;

                case DuplicatedEatMark:
                    showDialog(false);
                    Toast.makeText(BloodOxygenRecordActivity.this, UIUtils.getString(R.string.DuplicatedEatMark), Toast.LENGTH_SHORT).show();
                    break;

                case NetworkErrorLocalSaved:
                    ToastUtil.t(UIUtils.getString(R.string.NetworkErrorLocalSaved));
                    break;

                // End of every render: refreshes or creates both adapters and hides the progress
                // bar, which lets getSyncData run again.
                case FINISH_Hint:
                    setAdapterOrNotify();
                    showDialog(false);
                    break;

                case LocalData_Hint:
                    Toast.makeText(BloodOxygenRecordActivity.this, UIUtils.getString(R.string.LocalDataOnly), Toast.LENGTH_LONG).show();
                    break;

                case SubmitSuccess_Hint:
                    Toast.makeText(BloodOxygenRecordActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                    break;

                case DELETE_INVALID_HINT:
                    ToastUtil.t(UIUtils.getString(R.string.LocalDataOnly));
                    break;

                case DELETE_NO_HINT:
                    ToastUtil.t("请刷新后再删");
                    break;

                // A failed upload renders local data instead of retrying, so a failing server does
                // not start a loop. Rows left at updateState 0 keep the commit button visible for
                // a later attempt.
                case UnUpload_FAIL_HINT:
                    ToastUtil.t("数据同步失败");
                    showDialog(false);
                    handler.sendEmptyMessage(GETDATA_HINT);
                    break;
                case OPERATION_FAILARE_Hint:
                    Toast.makeText(BloodOxygenRecordActivity.this, UIUtils.getString(R.string.OperationFailedPleaseRetry), Toast.LENGTH_SHORT).show();
                    handler.sendEmptyMessage(GETDATA_HINT);
                    break;
                case GETgetSyncData_Hint:
                    getSyncData();
                    break;
                // Marks one cached row synced by its LitePal id, carried in msg.obj as a Long. If
                // the id no longer finds a row, nothing is saved.
                case UPDATA_CACHE_STATE_Hint:
                    BloodOxygenBean cached = LitePal.find(BloodOxygenBean.class, (Long) msg.obj);
                    if (cached != null) {
                        cached.setUpdateState(1);
                        cached.saveThrows();
                    }
                    break;

                // Sends the rows in UnUpload, which getSyncData has just refreshed through
                // showSyncNotify.
                case Submit_Data_Hint:
                    upLoadTiWen();
                    LogUtil.d("UnUpload.size=", UnUpload.size() + "");
                    break;

                case showSyncNotify:
                    showSyncNotify();
                    break;
                case YITIJI:
                    Log.d(TAG, "YITIJI");
                    getSyncData();
                    break;
            }
        }
    };
    private boolean showType;
    private EditText etBloodSugarwljw;
    private int blType;

    /**
     * Injects views before wiring listeners and fixes mDate to today before anything builds a URL.
     * It then configures both pull-to-refresh lists and starts the first sync. Only the
     * per-patient grid starts visible.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_bloodoxygen_record);
        x.view().inject(this);

        tv_top_title.setText("血氧记录");
        initListener();
        setDateTime();
        mtitlePopupWindow = BaseApplication.getMtitlePopupWindowInstance(this);
        NativeMethodUtils.initBzTime(this,pbtn_selector,MyConstant.XUEYANG_BZTime);
        // The grid allows both pull directions. Pull-down reloads page 1 with filters cleared, and
        // pull-up asks for the next page.
        gridView.setMode(PullToRefreshBase.Mode.BOTH);
        gridView.getLoadingLayoutProxy(false, true).setPullLabel(UIUtils.getString(R.string.pull_refresh));
        gridView.getLoadingLayoutProxy(false, true).setRefreshingLabel(UIUtils.getString(R.string.pull_loading));
        gridView.getLoadingLayoutProxy(false, true).setReleaseLabel(UIUtils.getString(R.string.pull_putdown));
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {

            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {

                if (gridView.isHeaderShown()) {
                    // 执行下拉刷新的操作
                    initDefaultMember();
                    setPageNumOne();
                } else {
                    // 执行加载下一页的操作
                    if (pageNum > -1)
                        pageNum++;
                }
                Log.d(TAG, "onRefresh: +++++++");
                getSyncData();
            }
        });


        // The per-reading list only pulls from the start. Its header refresh resets the page but
        // keeps the current search filters, unlike the grid's refresh.
        listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listview.getLoadingLayoutProxy(true, false).setPullLabel(UIUtils.getString(R.string.pull_refresh));
        listview.getLoadingLayoutProxy(true, false).setRefreshingLabel(UIUtils.getString(R.string.pull_loading));
        listview.getLoadingLayoutProxy(true, false).setReleaseLabel(UIUtils.getString(R.string.pull_putdown));
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {

            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {

                if (listview.isHeaderShown()) {
                    // 执行下拉刷新的操作
                    setPageNumOne();
                } else {
                    // 执行加载下一页的操作
                    if (pageNum > -1)
                        pageNum++;
                }
                Log.d(TAG, "listview-onRefresh: +++++++");
                getSyncData();
            }
        });
        gridView.setVisibility(View.VISIBLE);
        listview.setVisibility(View.GONE);

        initAvator();
        Log.d(TAG, "oncreat");
        getSyncData();
    }

    /**
     * 获取同步数据
     */
    public void getSyncData() {
        // showSyncNotify runs first because it reloads UnUpload from the table, and the branch at
        // the end depends on that fresh count. Offline, the local table is rendered and the cycle
        // ends before the busy check.
        dialogDismiss(addDialog);
        showSyncNotify();

        if (!WifiUtils.isNetConnected(this)) {
            LogUtil.d("没网了", "没网了");
            showDialog(false);
            parseData();
            return;
        }

        // A visible progress bar means a cycle is still running, so this call only redraws the
        // current data. showDialog never shows the bar while offline, so the bar state only
        // matters on the online path.
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            ToastShow.toastShow(this, "已经在刷新数据...");
            Log.d(TAG, "已经在刷新数据...");
            setAdapterOrNotify();
            LocalUtils.write("BloodOxygenTestActivity", "已经在刷新数据...");
            return;
        }
        // Shown before the next step is posted, so repeated taps hit the busy check above.
        showDialog(true);

        // 1.upload
        if (UnUpload != null && UnUpload.size() > 0) {
            // Upload runs before download, so the server page fetched next already includes these
            // readings.
            handler.sendEmptyMessage(Submit_Data_Hint);
        } else {
            // 2.get data
            handler.sendEmptyMessage(getTempratureData_Hint);
        }
    }

    /**
     * Downloads one page of readings for mDate with the current filters and hands the JSON data
     * string to parseJson. An empty data string, a status code other than 1, a network error or a
     * malformed response all fall back to rendering the local table.
     */
    private void getTempratureData() {
        Log.d(TAG, "------getTiWenData: ");

        // Checked again because this step arrives through the handler, and the connection may have
        // dropped since getSyncData.
        if (!WifiUtils.isNetConnected(this)) {
            ToastShow.toastShow(this, "网络出现问题，请重试");
            parseData();
            return;
        }
        //血氧的地址
        final String url = ReqUrl.bloodOxygenApi_getBloodOxygen
                + "?ksid=" + BaseApplication.deptId
                + "&time=" + mDate + "&mtype=1"
                + "&pageNumber=" + pageNum + "&doctname=" + StringUtils.urlEncoder(docName)
                + "&name=" + StringUtils.urlEncoder(patName) + "&bednumber=" + StringUtils.urlEncoder(bedNum);
        LogUtil.i("", "-------体温数据结果result:" + url);
        LocalUtils.write("TempperatureRecordActivity.class", "体温监测url--" + url);

        ConnectionUtils connectionUtils = new ConnectionUtils();
        connectionUtils.sendGetRequest(url, new CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                try {

                    LogUtil.i("", "-------result" + result);
                    LocalUtils.write("TempperatureRecordActivity.class", "体温记录result2--" + result);

                    JSONObject json = new JSONObject(result);
                    JSONObject resultJson = json.getJSONObject("result");
                    String data = resultJson.getString("data");
                    int code = resultJson.getJSONObject("status").getInt("code");
                    if (1 == code) {
                        if (data != null && !"".equals(data)) {

                            // Turns quoted "null" strings into JSON null and drops an empty bztime
                            // pair that follows a comma, so those fields stay unset in the parsed
                            // beans.
                            data = data.replace("\"null\"", "null").replace(",\"bztime\":\"\"", "");
                            parseJson(data);
                        } else {
                            handler.sendEmptyMessage(NoData_Hint);
                        }
                    } else {
                        handler.sendEmptyMessage(GETDATA_HINT);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(DataFormatError);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                handler.sendEmptyMessage(GETDATA_HINT);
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
     * 解析Json数据
     *
     * @param data
     */
    private void parseJson(String data) {
        // The Gson pattern accepts unpadded month, day and hour, so server times with single-digit
        // parts still parse into Date fields.
        GsonBuilder gsonb = new GsonBuilder();
        gsonb.setDateFormat("yyyy-M-d H:mm:ss");
        Gson gson = gsonb.create();

        List<BloodOxygenBean> dataList;

        Type listType = new TypeToken<ArrayList<BloodOxygenBean>>() {
        }.getType();
        dataList = gson.fromJson(data, listType);
        // A page number of 1 or below, including the -1 set in onActivityResult, replaces the
        // uploaded rows of the local table and keeps rows still waiting for upload. getSyncData
        // only sends the download message when its local query found no rows with updateState 0.
        if (pageNum <= 1) {
            LitePal.deleteAll(BloodOxygenBean.class, "updateState = ?", "1");
        }
        if (dataList != null && dataList.size() > 0) {
            // Downloaded rows are marked 1 before saving, so searchUnUpload never picks them up
            // for another upload.
            for (BloodOxygenBean bloodOxygenBean : dataList) {
                bloodOxygenBean.setUpdateState(1);
            }
            LitePal.saveAll(dataList);
            parseData();
        } else {
            parseData();
        }
    }

    /**
     * 解析数据-显示数据
     */
    public void parseData() {

        // Rebuilds all three display lists from the table on each call, so earlier content is
        // dropped. With no rows it still posts FINISH_Hint, which leaves both lists empty and ends
        // the refresh.
        dataList.clear();
        dataList.addAll(searchAllData());
        dataMapNew.clear();
        dataListNew.clear();
        listlist.clear();
        if (dataList.size() == 0) {
            handler.sendEmptyMessage(FINISH_Hint);
            return;
        }

        List<BloodOxygenBean> templist = new ArrayList<BloodOxygenBean>();

        if (dataList != null) {
            templist.addAll(dataList);
        }

        // The first row seen for each patient becomes the template. HashMap iteration order is
        // unspecified, which is why dataListNew is sorted by bed afterwards.
        for (BloodOxygenBean xueTangJiLuBean : templist) {
            if (!dataMapNew.containsKey(xueTangJiLuBean.uhid)) {
                dataMapNew.put("" + xueTangJiLuBean.uhid, xueTangJiLuBean);
            }
        }

        for (String key : dataMapNew.keySet()) {
            XueYangJiLuBean xueTangJiLuBean = new XueYangJiLuBean(dataMapNew.get(key));
            dataListNew.add(xueTangJiLuBean);
        }

        // 按照时间排序
        Comparator comp = new Comparator() {
            // Sorts newest first: a positive difference, meaning o1 is later, returns -1. For
            // example, 09:30 against 08:00 gives a positive erCha, so 09:30 sorts before 08:00. A
            // null testtime throws inside the try and counts as equal.
            public int compare(Object o1, Object o2) {
                long erCha;
                try {
                    erCha = ((BloodOxygenBean) o1).testtime.getTime() - ((BloodOxygenBean) o2).testtime.getTime();
                } catch (Exception e) {
                    return 0;
                }

                return erCha == 0 ? 0 : (erCha >= 0 ? -1 : 1);
            }
        };

        for (XueYangJiLuBean xueTangJiLuBean : dataListNew) {
            for (BloodOxygenBean bloodSugarBean : templist) {
                if (xueTangJiLuBean.uhid.equals(bloodSugarBean.uhid)) {

                    // Keeps a reading only if its testday string contains mDate and its value
                    // parses to a number above 0. For example, a value of "0" or "abc" leaves the
                    // number at 0 and the reading is dropped, while "96" is kept.
                    if (StringUtils.getString(bloodSugarBean.testday).contains(mDate)) {
                        if (bloodSugarBean.value != null && !bloodSugarBean.value.equals("")) {
                            float value = 0;
                            try {
                                value = Float.parseFloat(bloodSugarBean.value);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (value > 0) {
                                xueTangJiLuBean.xueyang.add(bloodSugarBean);

                            }
                        }
                    }
                }
            }

            // After this sort, xueyang.get(0) is the latest reading, which itemView shows in the
            // grid row.
            Collections.sort(xueTangJiLuBean.xueyang, comp);
        }

        // 按照床号排序
        Pattern p = Pattern.compile("\\D");
        // Orders by bed. Every non-digit is stripped and the rest is compared as an int,
        // ascending; when parsing fails, for instance with no digits, the value is -1 and sorts
        // first. So "3" comes before "12". "+12" and "12" both give 12, so the longer string comes
        // first.
        Comparator comp2 = new Comparator() {
            public int compare(Object o1, Object o2) {

                BloodOxygenBean m1 = (BloodOxygenBean) o1;
                BloodOxygenBean m2 = (BloodOxygenBean) o2;

                int b1 = -1;
                try {
                    b1 = Integer.parseInt(p.matcher(StringUtils.getString(m1.bednumber).trim()).replaceAll(""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int b2 = -1;
                try {
                    b2 = Integer.parseInt(p.matcher(StringUtils.getString(m2.bednumber).trim()).replaceAll(""));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (b1 == b2) {
                    // 床号数字相同时按床号长度排序
                    String s1 = StringUtils.getString(m1.bednumber).trim();
                    String s2 = StringUtils.getString(m2.bednumber).trim();
                    if (s1.length() == s2.length()) {
                        return 0;
                    } else if (s1.length() > s2.length()) {
                        return -1;
                    } else {
                        return 1;
                    }
                } else {
                    if (b1 > b2) {
                        return 1;
                    } else {
                        return -1;
                    }
                }

            }
        };

        // 汇总所有患者的当天记录，供列表显示
        for (XueYangJiLuBean xueTangJiLuBean : dataListNew) {
            // Only patients with readings on this day add to the flat list. Patients without any
            // still get a grid row with an empty value.
            if (xueTangJiLuBean.xueyang != null && xueTangJiLuBean.xueyang.size() > 0) {
                listlist.addAll(xueTangJiLuBean.xueyang);
            }
        }

        // 根据以下条件筛选
        if (isSearch) {
            // 实现搜索功能
            filterData(dataListNew, listlist);
        }
        // 展开所有
        Collections.sort(listlist, comp2);
        // 收起所有
        Collections.sort(dataListNew, comp2);
        // Both lists are final at this point, so the handler can redraw both adapters together and
        // end the refresh.
        handler.sendEmptyMessage(FINISH_Hint);
    }

    /**
     * 还原默认条件
     */
    private void initDefaultMember() {
        // Clears every search field along with isSearch, so a later search starts from empty
        // values rather than the previous ones.
        isSearch = false;
        setDocName();
        patName = "";
        bedNum = "";
        blType = 2;//搜索未使用

    }

    /**
     * Narrows both lists in place by the same rule: doctname is non-null and contains docName,
     * name contains patName, and bednumber contains bedNum. Because this is a substring match, a
     * search for bed "1" keeps beds 1, 10 and 21. The loop runs twice, one pass per list, and each
     * pass rebuilds its list from a filtered copy.
     */
    private void filterData(List<XueYangJiLuBean> tempList1, List<BloodOxygenBean> tempList2) {

        // 按照相关条件筛选
        for (int k = 0; k < 2; k++) {
            if (k == 0) {
                List<XueYangJiLuBean> list = new ArrayList<XueYangJiLuBean>();
                for (XueYangJiLuBean xueTangJiLuBean : tempList1) {
                    if (xueTangJiLuBean.doctname != null) {
                        if (xueTangJiLuBean.doctname.contains(docName)) {
                            if (xueTangJiLuBean.name.contains(patName)) {
                                if (xueTangJiLuBean.bednumber.contains("" + bedNum)) {
                                    list.add(xueTangJiLuBean);
                                }
                            }
                        }
                    }
                }
                tempList1.clear();
                tempList1.addAll(list);

            } else if (k == 1) {
                List<BloodOxygenBean> list = new ArrayList<BloodOxygenBean>();
                for (BloodOxygenBean xueTangJiLuBean : tempList2) {
                    if (xueTangJiLuBean.doctname != null) {
                        if (xueTangJiLuBean.doctname.contains(docName)) {
                            if (xueTangJiLuBean.name.contains(patName)) {
                                if (xueTangJiLuBean.bednumber.contains("" + bedNum)) {
                                    list.add(xueTangJiLuBean);
                                }
                            }
                        }
                    }
                }
                tempList2.clear();
                tempList2.addAll(list);
            }
        }
    }

    /**
     * Patient template for the next reading. It is set when a grid row is opened, then filled and
     * saved as a new row by addTiWenData.
     */
    private BloodOxygenBean jilu;
    private long markTime;
    private MyListView list;
    private TextView tvTimeName;
    private ListViewAdapter dialogAdapter;
    private Button saveBtn;
    @ViewInject(R.id.listview)
    private PulltoRefreshRecyclerView listview;
    @ViewInject(R.id.ll_content)
    private LinearLayout ll_content;
    @ViewInject(R.id.ll_content1)
    private LinearLayout ll_content1;
    private Button dialog_confirm;

    /**
     * 展示添加血氧对话框
     *
     * @param xueTangJiLuBean
     */
    private void showAddSugarDialog(XueYangJiLuBean xueTangJiLuBean) {
        // Any open entry dialog is closed first, because addDialog holds only one reference and
        // the Save and Cancel handlers dismiss whatever it points to.
        dialogDismiss(addDialog);
        addDialog = new AlertDialog.Builder(this).create();
        View view = View.inflate(this, R.layout.dialog_bloodoxygen, null);
        view.setBackgroundColor(Color.TRANSPARENT);

        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radio_title);
        tvBloodType = (TextView) view.findViewById(R.id.tv_blood_type);

        timePicker = (MyTimePicker) view.findViewById(R.id.timePicker);
        list = (MyListView) view.findViewById(R.id.listView);

        scrollView = (ObservableScrollView) view.findViewById(R.id.scrollView);
        scrollView.setVerticalScrollBarEnabled(false);
        // The scrollbar stays hidden until the first scroll event.
        scrollView.setScrollViewListener(new ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                scrollView.setVerticalScrollBarEnabled(true);
            }
        });
        // While a finger is down on the inner list, the outer scroll view is told not to
        // intercept, so the list scrolls itself; lifting the finger hands touches back. Returning
        // false lets the list still handle the event.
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

        tvTimeName = (TextView) view.findViewById(R.id.tv_time_name);
        LinearLayout llSurgarAdd = (LinearLayout) view.findViewById(R.id.ll_surgar_add);
        etBloodSugar = (EditText) view.findViewById(R.id.et_blood_sugar);

        etHeartrateValue = (TextView) view.findViewById(R.id.et_blood_mailv);
        String color;
        String xingbie;
        // Sex "2" gets the pink ♀ marker and every other value the blue ♂ one.
        if (xueTangJiLuBean.sex.equals("2")) {
            color = "#F14794";
            xingbie = "♀";
        } else {
            color = "#467AB8";
            xingbie = "♂";
        }
        // Html.fromHtml renders the font tag, so only the sex marker and age are coloured.
        String html = xueTangJiLuBean.bednumber + "床"
                + "  " + xueTangJiLuBean.name + "  " + "<font color='" + color + "'>" + xingbie + StringUtils.getString(xueTangJiLuBean.age) + "</font>"
                + "  " + StringUtils.getString(xueTangJiLuBean.inhosnumber);

        TextView tvBedNum = (TextView) view.findViewById(R.id.tv_bed_num);
        tvBedNum.setText((Html.fromHtml(html)));
        saveBtn = (Button) view.findViewById(R.id.save_btn);
        Button cancelBtn = (Button) view.findViewById(R.id.cancel_btn);
        saveBtn.setClickable(true);
        saveBtn.setFocusable(true);
        // Save and Cancel go to the activity's onClick, which reads the time picker and then calls
        // saveData.
        saveBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        xianshiXueTangTianJia(llSurgarAdd, xueTangJiLuBean);
        addDialog.setView(view, 0, 0, 0, 0);
        addDialog.show();

    }

    /**
     * Device readings get the current time of day on the selected day mDate and valuetype "1",
     * while manual entries from saveData use "0". For example, a reading taken at 14:20:05 gets a
     * testtime of mDate followed by 14:20:05.
     */
    private void saveBluetoothData(String xyNum, String mlNum) {
        String dateTime = MyTime.getDateTime(new Date());
        String[] split = dateTime.split(" ");
        String testTime = mDate + " " + split[1];
        String bztm = NativeMethodUtils.getXUEYANG_BZTM(pbtn_selector.getText().toString());
        String bztmDate = mDate + " " + bztm;
        addTiWenData(xyNum, mlNum, testTime, bztmDate, mDate, "1");
    }

    /**
     * 保存记录
     */
    private void saveData(int hour, int minute) {
        // jilu stays null until a patient row opens entry, so a Save without a patient stops here.
        if(jilu==null){
            ToastShow.toastShow(this, "请选择患者");
            return;
        }
        // LitePal's clearSavedState makes the next save insert a new row even if this object was
        // saved before, so each reading gets its own row.
        jilu.clearSavedState();
        long testTimenew = MyTime.getTime();
        //使用所选日期与当前时刻
        try {
            String dateTimeHour = MyTime.getDateTimeHour(testTimenew);
            String[] split = dateTimeHour.split(" ");
            String str = mDate + " " + split[1];
            testTimenew = MyTime.getTimeByStr(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The final time is that day with the picker's hour and minute plus the current second.
        // For example, picker 8:05 at second 37 yields 08:05:37 after the date.
        String formatTimeClock = DateTimeUtils.formatToDate(new Date(testTimenew)) + " " + "%02d:%02d:%02d";
        String testTime = String.format(formatTimeClock, hour, minute, DateTimeUtils.getSecond(System.currentTimeMillis()));
        String suagr = etBloodSugar.getText().toString().trim();// 血氧
        String xueyangType = etHeartrateValue.getText().toString().trim();
        // Both fields must be non-empty whole numbers, so "97.5" fails Integer.parseInt and aborts
        // with a toast. onClick has already closed addDialog, so that toast appears after the
        // dialog is gone.
        if (TextUtils.isEmpty(suagr)) {
            Toast.makeText(this, "请输入血氧", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(xueyangType)) {
            Toast.makeText(this, "请输入脉率", Toast.LENGTH_SHORT).show();
            return;
        }
        int sugarInt = 0;
        try {
            sugarInt = Integer.parseInt(suagr);
        } catch (Exception e) {
            Toast.makeText(this, "请输入正确输入血氧", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            return;
        }
        //脉率的值
        int sugarPulse = 0;
        try {
            sugarPulse = Integer.parseInt(xueyangType);
        } catch (Exception e) {
            Toast.makeText(this, "请输入正确输入脉率", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            return;
        }
        String bztm = NativeMethodUtils.getXUEYANG_BZTM(pbtn_selector.getText().toString());
        String bztmDate = mDate + " " + bztm;
        // Values are passed on in their parsed int form, so "097" is sent as "97".
        addTiWenData(sugarInt + "", sugarPulse + "", testTime, bztmDate, mDate, "0");


    }
    private TextView tvBloodType;
    private TextView etBloodSugar;
    private TextView etHeartrateValue;

    /**
     * Posts all pending rows in one request as a JSON array in the body field "file", with dates
     * written as yyyy-MM-dd HH:mm:ss. A status code of 1 with a non-empty data string means some
     * rows were reported back, and parseFaileData sorts them out. onFinished refreshes the commit
     * buttons whatever the outcome.
     */
    private void upLoadTiWen() {

        GsonBuilder gsonb = new GsonBuilder();
        gsonb.setDateFormat("yyyy-MM-dd HH:mm:ss");
        Gson gson = gsonb.create();

        String data = gson.toJson(UnUpload);
        final String url = ReqUrl.bloodOxygenApi_addBloodOxygenList;
        RequestParams params = new RequestParams("UTF-8");
        params.addBodyParameter("file", data);

        if (WifiUtils.isNetConnected(this)) {

            LogUtil.d("", "url=" + url + data.toString());
            ConnectionUtils connectionUtils = new ConnectionUtils();
            connectionUtils.sendPostRequest(url, params, new CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {

                    LogUtil.d("", "ok----------" + result);

                    try {
                        LogUtil.i("", "result=" + result);
                        JSONObject json = new JSONObject(result);
                        String isData = json.getString("result");
                        // An empty result value counts as a format error before it is parsed as an
                        // object.
                        if (TextUtils.isEmpty(isData)) {
                            handler.sendEmptyMessage(DataFormatError);
                            return;
                        }

                        JSONObject resultjson = json.getJSONObject("result");
                        JSONObject statusjson = resultjson.getJSONObject("status");

                        int code = statusjson.getInt("code");

                        String msg = statusjson.getString("msg");

                        if (code == 1) {
                            JSONObject json2 = json.getJSONObject("result");
                            String data = json2.getString("data");
                            // Success with a data payload still counts as failed if parseFaileData
                            // names any failures, or if rows remain at updateState 0 afterwards.
                            // Only a table with no pending rows reports success.
                            if (!StringUtils.getString(data).equals("")) {
                                if (parseFaileData(UnUpload, data)) {
                                    handler.sendEmptyMessage(UnUpload_FAIL_HINT);
                                } else if (searchData("updateState", "0").isEmpty()) {
                                    handler.sendEmptyMessage(UnUpload_SUCCESS_HINT);
                                } else {
                                    handler.sendEmptyMessage(UnUpload_FAIL_HINT);
                                }
                            } else {
                                // Success with no data means every row sent was accepted.
                                handler.sendEmptyMessage(UnUpload_SUCCESS_HINT);
                            }

                        } else {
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
                    handler.sendEmptyMessage(UnUpload_FAIL_HINT);

                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    // Runs after both success and error, so the commit and view buttons follow the
                    // updated row states.
                    handler.sendEmptyMessage(showSyncNotify);
                }

            });

        } else {
            // No handler message is posted here, so the cycle ends. showDialog never shows the bar
            // offline, so no spinner is left running.
            ToastShow.toastShow(this, "暂无网络");

        }
    }

    /**
     * 解析上传失败数据
     *
     * @param upLoadList
     * @param data
     * @return
     */
    private boolean parseFaileData(List<BloodOxygenBean> upLoadList, String data) {

        // Matches each sent row to the server's failure list by uid plus addtime formatted through
        // MyTime.getDateTime. Rows with no match are saved as synced at once, while matched ones
        // stay at 0 and are named in one toast. For example, sending A and B with only B listed
        // marks A synced, shows "B-95% 80次/分;" and returns true.
        try {
            GsonBuilder gsonb = new GsonBuilder();
            // Failure entries carry dates as a month abbreviation, day, year and 12-hour time with
            // AM/PM, which this pattern reads.
            gsonb.setDateFormat("MMM dd, yyyy h:mm:ss a");
            Gson gson = gsonb.create();

            List<FailData> dataList;

            Type listType = new TypeToken<ArrayList<FailData>>() {
            }.getType();

            dataList = gson.fromJson(data, listType);

            // A null parse result or a null upload list returns false, which upLoadTiWen reads as
            // no failures.
            if (dataList == null || upLoadList == null) {
                return false;
            }

            boolean flag = false;
            StringBuffer failNames = new StringBuffer();

            for (BloodOxygenBean tiWenBean : upLoadList) {

                // Reset for each row: the row starts as accepted, and any matching failure entry
                // clears the flag.
                flag = true;

                for (FailData failData : dataList) {

                    if (StringUtils.getString(tiWenBean.uid).equals(StringUtils.getString(failData.uid)) && failData.addtime != null
                            && MyTime.getDateTime(tiWenBean.addtime).equals(MyTime.getDateTime(failData.addtime))) {

                        failNames.append(tiWenBean.name + "-" + tiWenBean.value + "% " + tiWenBean.heartrateValue + "次/分" + ";");
                        flag = false;//添加标志
                    }

                }

                if (flag) {
                    tiWenBean.setUpdateState(1);
                    tiWenBean.saveThrows();
                }
            }

            if (!failNames.toString().equals("")) {

                ToastShow.toastShow(this, failNames.toString() + "的血氧上传失败，可点击“查看”按钮");
                LocalUtils.write("BloodOxygenTestActivity", failNames.toString() + "的血氧上传失败，可点击“查看”按钮");
                return true;

            }

        } catch (Exception e) {
            // Any parse or save error is swallowed and returns false. upLoadTiWen then decides by
            // querying the table again for rows still at 0.
            e.printStackTrace();

        }
        return false;

    }

    /**
     * 添加血氧记录
     *
     * @param sugar 血氧值
     * @param xueyangType 脉率值
     */
    private void addTiWenData(final String sugar, final String xueyangType, final String testTime, final String bztm, final String testDate, final String type) {

        // Writes the reading in two places. jilu is filled and saved locally with updateState 0
        // before the POST is sent, and GETDATA_HINT redraws from the table at once, so the reading
        // shows and survives even if the request never completes. The body carries the patient ids
        // from jilu, the logged-in user's dmid, the value, pulse rate and times; bztime is sent
        // only when non-empty.
        final String url = ReqUrl.bloodOxygenApi_addBloodOxygen;
        RequestParams params = new RequestParams("UTF-8");
        long currentTimeMillis = System.currentTimeMillis();
        params.addBodyParameter("hospitalid", jilu.hospitalid);
        params.addBodyParameter("uid", jilu.uid);
        params.addBodyParameter("uhid", jilu.uhid);
        params.addBodyParameter("ksid", jilu.ksid);
        params.addBodyParameter("doctid", BaseApplication.dmid);

        params.addBodyParameter("value", sugar);

        //添加血氧的脉率设置input
        params.addBodyParameter("heartrateValue", xueyangType);
        params.addBodyParameter("valuetype", type);
        params.addBodyParameter("uploadtype", "1");

        params.addBodyParameter("testtime", testTime);
        params.addBodyParameter("addtime", MyTime.getDateTime(currentTimeMillis));
        if (!StringUtils.getString(bztm).equals("")) {
            params.addBodyParameter("bztime", bztm);
        }
        params.addBodyParameter("testdate", testDate);

        // The local copy records the entering user's dmid and role name. itemView2 shows addName
        // as the tester.
        jilu.doctid = BaseApplication.dmid;
        jilu.addName = BaseApplication.rolename;

        jilu.value = sugar;
        jilu.heartrateValue = xueyangType;
        jilu.valuetype = type;
        jilu.uploadtype = "2";
        // Times are stored as Date values, parsed by MyTime from the same strings that are sent.
        jilu.testtime = MyTime.getTimeByDate(testTime);
        jilu.addtime = new Date(currentTimeMillis);
        jilu.bztime = MyTime.getTimeByDate(bztm);
        jilu.testdate = testDate;
        // testday copies testdate, so parseData's contains(mDate) test keeps this row on the
        // selected day.
        jilu.testday = jilu.testdate;
        jilu.setUpdateState(0);

        jilu.saveThrows();
        // The id is captured now because jilu can be replaced by another patient before the
        // response arrives.
        final long savedId = jilu.getLocalBaseObjId();

        handler.sendEmptyMessage(GETDATA_HINT);
        LogUtil.d("",
                "url=" + url + "?uhid=" + jilu.uhid + "&ksid=" + jilu.ksid + "&doctid=" + BaseApplication.dmid + "&value=" + sugar + "&heartrateValue=" + xueyangType + "&valuetype=" + type + "&uploadtype=1&testtime=" + testTime
                        + "&testdate=" + testDate);
        ConnectionUtils connectionUtils = new ConnectionUtils();
        connectionUtils.sendPostRequest(url, params, new CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    LogUtil.i("", "result=" + result);

                    JSONObject json = new JSONObject(result);
                    JSONObject resultjson = json.getJSONObject("result");
                    JSONObject statusjson = resultjson.getJSONObject("status");

                    int code = statusjson.getInt("code");
                    String msg = statusjson.getString("msg");

                    // Status code 0 with this exact message is shown as a duplicate-mark toast,
                    // and the row stays pending.
                    if (code == 0 && msg.equals("last mark samll two hour")) {
                        handler.sendEmptyMessage(DuplicatedEatMark);
                    } else if (1 == code) {
                        // Only code 1 marks the cached row as uploaded, through its saved id on the
                        // UI thread. Any other outcome leaves it pending for the next batch upload.
                        handler.obtainMessage(UPDATA_CACHE_STATE_Hint, savedId).sendToTarget();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors are only logged. The row stays at updateState 0, and onFinished shows the
                // commit button, so the next sync sends it in the batch upload.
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

    /**
     * Makes the entry sections visible and lists the patient's readings for mDate in the dialog.
     * The adapter wraps the patient's own xueyang list object.
     */
    private void xianshiXueTangTianJia(LinearLayout llSurgarAdd, XueYangJiLuBean xueTangJiLuBean2) {
        scrollView.setVisibility(View.VISIBLE);
        llSurgarAdd.setVisibility(View.VISIBLE);
        list.setVisibility(View.VISIBLE);
        tvBloodType.setVisibility(View.VISIBLE);

        dialogAdapter = null;
        dialogAdapter = new ListViewAdapter(xueTangJiLuBean2.xueyang);
        list.setAdapter(dialogAdapter);
    }

    /**
     * docName ends as an empty string on every path, because the role check only reads a local
     * variable. After a reset, the doctor filter therefore matches any non-null name.
     */
    private void setDocName() {
        if ("0".equals(BaseApplication.roled)) {
            String rolename = BaseApplication.rolename;
        }
        docName = "";

    }

    /**
     * 为gridview提供adapter
     */
    private void setAdapterOrNotify() {
        // Each adapter is created once, on the first render, together with its layout manager.
        // Later renders only notify, since both adapters read dataListNew and listlist directly.
        // onRefreshComplete ends any pull in progress on either list.
        if (gridViewAdapter == null) {
            gridViewAdapter = new MyGridViewAdapter();
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            gridView.getRefreshableView().setLayoutManager(layoutManager);
            gridView.getRefreshableView().setAdapter(gridViewAdapter);
        } else {
            gridViewAdapter.notifyDataSetChanged();
        }

        if (mListViewAdapter == null) {
            mListViewAdapter = new MListViewAdapter();
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            listview.getRefreshableView().setLayoutManager(layoutManager);
            listview.getRefreshableView().setAdapter(mListViewAdapter);
        } else {
            mListViewAdapter.notifyDataSetChanged();
        }

        gridView.onRefreshComplete();
        listview.onRefreshComplete();
    }

    /**
     * Reloads UnUpload first. Offline, both buttons are shown even when no rows are pending;
     * online, they appear only while rows wait at updateState 0.
     */
    public void showSyncNotify() {
        searchUnUpload();
        if (!WifiUtils.isNetConnected(this)) {
            //无网的情况，也显示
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

    /**
     * 查找未上传的数据
     */
    private void searchUnUpload() {
        // Replaces UnUpload with a fresh list. Any caller still holding the old reference sees it
        // emptied.
        if (UnUpload != null) {
            UnUpload.clear();
        }
        UnUpload = searchData("updateState", "0");
    }

    /**
     * 按字段等值查询本地数据
     */
    private List<BloodOxygenBean> searchData(String field, String value) {
        // Builds the where clause "field = value" from the two arguments; callers pass updateState
        // and 0. Returns a new list, empty when nothing matches and never null.
        List<BloodOxygenBean> result = new ArrayList<BloodOxygenBean>();
        StringBuffer condition = new StringBuffer();
        List<BloodOxygenBean> found = LitePal.where(condition.append(field + " = ").append(value).toString()).find(BloodOxygenBean.class);
        if (found != null && found.size() > 0) {
            result.addAll(found);
        }
        return result;
    }

    /**
     * 按字段模糊查询本地数据
     */
    private List<BloodOxygenBean> searchLikeData(String field, String value) {
        // Passes the pattern as a bound argument wrapped in %, so it matches rows whose field
        // contains value anywhere. An empty value matches every row whose field is non-null.
        List<BloodOxygenBean> result = new ArrayList<BloodOxygenBean>();
        List<BloodOxygenBean> found = LitePal.where(field + " like ?", "%" + value + "%").find(BloodOxygenBean.class);
        if (found != null && found.size() > 0) {
            result.addAll(found);
        }
        return result;
    }

    /**
     * 查询本地全部数据
     */
    private List<BloodOxygenBean> searchAllData() {
        // Returns the whole table, with every patient and day. parseData narrows it to mDate
        // itself.
        List<BloodOxygenBean> result = new ArrayList<BloodOxygenBean>();
        List<BloodOxygenBean> found = LitePal.findAll(BloodOxygenBean.class);
        if (found != null && found.size() > 0) {
            result.addAll(found);
        }
        return result;
    }

    // 适配器
    private class MyGridViewAdapter extends RecyclerView.Adapter<Holder3> {

        /**
         * One row per patient in dataListNew, bound by itemView.
         */
        @Override
        public int getItemCount() {
            return dataListNew.size();
        }

        @Override
        public Holder3 onCreateViewHolder(ViewGroup arg0, int arg1) {
            View view = LayoutInflater.from(BloodOxygenRecordActivity.this).inflate(R.layout.item_xueyang_record_liebiao1, arg0, false);
            return new Holder3(view);// view就是一个子条目
        }

        @Override
        public void onBindViewHolder(Holder3 holder, final int position) {
            itemView(dataListNew, position, holder);
        }
    }

    // 适配器
    private class MListViewAdapter extends RecyclerView.Adapter<Holder> {

        /**
         * One row per reading in listlist, bound by itemView2.
         */
        @Override
        public int getItemCount() {
            return listlist.size();
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup arg0, int arg1) {
            View view = LayoutInflater.from(BloodOxygenRecordActivity.this).inflate(R.layout.item_xueyang_record_liebiao2, arg0, false);
            return new Holder(view);// view就是一个子条目
        }

        @Override
        public void onBindViewHolder(Holder holder, final int position) {
            itemView2(listlist, position, holder);
        }
    }

    // 适配器
    private class ListViewAdapter extends ListViewBaseAdapter {

        /**
         * Readings shown in the entry dialog. The same list object is handed to showDelDialog.
         */
        List<BloodOxygenBean> listBean;

        public ListViewAdapter(List list) {
            super(list, "");
            this.listBean = list;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {
            ViewHolder holder1;
            View view;
            // Usual convertView reuse, with the holder kept in the view's tag.
            if (convertView == null) {
                view = View.inflate(BloodOxygenRecordActivity.this, R.layout.item_xueyang_record, null);
                holder1 = new ViewHolder(view);
                view.setTag(holder1);

            } else {
                view = convertView;
                holder1 = (ViewHolder) view.getTag();
            }

            final BloodOxygenBean bloodSugarBean = listBean.get(position);
            // The time column uses MyTime.getSFTime. The value column joins the oxygen percent and
            // the pulse per minute, as in "97% 72次/分".
            holder1.tvRecordTime.setText(MyTime.getSFTime(bloodSugarBean.testtime.getTime()));
            holder1.tvRecordValue.setText(bloodSugarBean.getValue()+"% "+bloodSugarBean.getHeartrateValue()+"次/分");

            // 删除
            holder1.removeImage.setOnClickListener(v -> {
                // position is captured at each bind, so a reused row deletes the reading it
                // currently shows.
                showDelDialog(listBean, position, this);
            });

            return view;
        }

    }

    /**
     * 显示删除对话框
     *
     * @param listBean
     * @param position
     * @param dialogAdapter
     */
    private void showDelDialog(final List<BloodOxygenBean> listBean, final int position, final ListViewAdapter dialogAdapter) {
        // Confirm closes the entry dialog, deletes the reading at the captured position and closes
        // itself, while Cancel only closes itself. The confirm button is stored in dialog_confirm
        // so deleteTIWen can disable it.
        final DeleteDialog confirmDialog = new DeleteDialog(this);
        confirmDialog.setContentView(R.layout.layout_dialog);
        dialog_confirm = (Button) confirmDialog.findViewById(R.id.dialog_confirm);
        Button dialog_cancel = (Button) confirmDialog.findViewById(R.id.dialog_cancel);
        dialog_confirm.setClickable(true);
        dialog_confirm.setFocusable(true);
        dialog_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogDismiss(addDialog);
                //删除所选记录
                deleteTIWen(listBean, listBean.get(position), dialogAdapter);
                if (confirmDialog.isShowing() && confirmDialog != null) {
                    confirmDialog.dismiss();
                }
            }
        });
        dialog_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (confirmDialog.isShowing() && confirmDialog != null) {
                    confirmDialog.dismiss();
                }

            }
        });
        confirmDialog.show();
    }

    /**
     * Row views for the entry dialog's reading list, filled by xUtils annotation injection in the
     * constructor.
     */
    class ViewHolder {
        @ViewInject(R.id.biji_image)
        ImageView biji_image;
        @ViewInject(R.id.tv_record_time)
        TextView tvRecordTime;
        @ViewInject(R.id.tv_record_value)
        TextView tvRecordValue;
        @ViewInject(R.id.remove_image)
        ImageView removeImage;

        public ViewHolder(View view) {
            x.view().inject(this, view);
        }

    }

    /**
     * Row views for the per-reading list, bound by itemView2 and filled by xUtils injection.
     */
    private class Holder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.linearlayout)
        LinearLayout linearlayout;
        @ViewInject(R.id.tv_bed_num)
        TextView tv_bed_num;
        @ViewInject(R.id.tv_doctor)
        TextView tv_doctor;
        @ViewInject(R.id.tv_huanzhe)
        TextView tv_huanzhe;

        @ViewInject(R.id.tv_sugar_scope)
        TextView tv_sugar_scope;
        @ViewInject(R.id.tv_test_time)
        TextView tv_test_time;
        @ViewInject(R.id.tv_bz_time)
        TextView tv_bz_time;
        @ViewInject(R.id.tv_test_people)
        TextView tv_test_people;
        @ViewInject(R.id.tv_beizhu)
        TextView tv_beizhu;

        public Holder(View arg0) {
            super(arg0);
            x.view().inject(this, arg0);
        }

    }

    /**
     * Row views for the per-patient grid. tv_tiwen is bound to the tv_sugar_scope view and shows
     * the latest reading.
     */
    private class Holder3 extends RecyclerView.ViewHolder {

        @ViewInject(R.id.linearlayout)
        LinearLayout linearlayout;

        @ViewInject(R.id.tv_bed_num)
        TextView tv_bed_num;

        @ViewInject(R.id.tv_doctor)
        TextView tv_doctor;

        @ViewInject(R.id.tv_huanzhe)
        TextView tv_huanzhe;

        @ViewInject(R.id.tv_sugar_scope)
        TextView tv_tiwen;

        @ViewInject(R.id.tv_beizhu)
        TextView tv_beizhu;

        public Holder3(View arg0) {
            super(arg0);
            x.view().inject(this, arg0);
        }

    }

    /**
     * 显示或隐藏等待进度条(非UI线程另一种处理)
     *
     * @param isShow
     */
    public void showDialog(final boolean isShow) {

        // Offline, the bar is always hidden, so a cycle that starts offline never blocks the next
        // getSyncData. The change is posted with runOnUiThread, which runs at once when already on
        // the main thread.
        boolean isShow2 = isShow;

        if (!WifiUtils.isNetConnected(this)) {
            isShow2 = false;
        }

        final boolean _isShow = isShow2;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_isShow) {
                    if (progressBar != null)
                        progressBar.setVisibility(View.VISIBLE);
                } else {
                    if (progressBar != null)
                        progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    private void dialogDismiss(AlertDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


    /**
     * 设置头像
     */
    private void initAvator() {

        // Role "1" gets the nurse picture as its background, and a non-empty imagUrl then loads
        // the user's image over it.
        if ("1".equals(BaseApplication.roled)) {
            iv_photo.setBackgroundDrawable(getResources().getDrawable(R.mipmap.nurse_image));
        }
        if (!TextUtils.isEmpty(BaseApplication.imagUrl)) {
            imageLoader.displayImage(BaseApplication.imagUrl, iv_photo, getOptions(), animateFirstListener);
        }

    }

    private void initListener() {

        // All of these clicks go to onClick. The entry dialog's Save and Cancel join them later,
        // in showAddSugarDialog.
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

    @ViewInject(R.id.rel_head)
    private RelativeLayout relHead;
    @ViewInject(R.id.pbtn_selector)
    private PopupButton pbtn_selector;
    private MyTimePicker timePicker;
    private AlertDialog mDialog;
    private TextView tvTitle;
    /**
     * mYear, mMonth (0-based, as in Calendar) and mDay hold the selected day. mDate is its
     * yyyy-MM-dd text, used in URLs and filters.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private String mDate;
    private int mHour;
    private int mMinute;

    private void setDateTime() {
        // Starts on today. Hour and minute are read, but only the date fields feed mDate.
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);
        updateDateDisplay();
    }


    private void updateDateDisplay() {

        // The month is shifted up from Calendar's 0-based value, and month and day are
        // zero-padded. For example, mMonth 2 and mDay 5 give -03-05, while mMonth 10 and mDay 15
        // give -11-15.
        String str = (new StringBuilder().append(mYear).append("-")
                .append(mMonth + 1 < 10 ? "0" + (mMonth + 1) : mMonth + 1).append("-").append(mDay < 10 ? "0" + (mDay) : mDay))
                .toString();
        tv_date.setText(str);
        mDate = str;
    }

    /**
     * Moves curDate back one calendar day, crossing month and year ends, then syncs mYear, mMonth,
     * mDay and mDate through getYearAndmonth.
     */
    public String clickLeftMonth() {
        // 显示前一天
        calendar.setTime(curDate);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        curDate = calendar.getTime();
        new View(this).invalidate();
        return getYearAndmonth();
    }

    /**
     * Works like clickLeftMonth, but moves one day forward.
     */
    public String clickRightMonth() {
        // 显示后一天
        calendar.setTime(curDate);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        curDate = calendar.getTime();
        new View(this).invalidate();
        return getYearAndmonth();
    }

    /**
     * Sets mDate through updateDateDisplay, then returns a label whose month text comes from
     * SugarTestActivity2.monthText. onClick writes that label into tv_date over the zero-padded
     * text.
     */
    public String getYearAndmonth() {
        calendar.setTime(curDate);
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
        updateDateDisplay();
        return (new StringBuilder().append(mYear).append("-").append(SugarTestActivity2.monthText[mMonth]).append("-").append(mDay < 10 ? "0" + mDay : mDay)).toString();
    }

    /**
     * Shows bed, doctor, name and the first reading, which is the newest after parseData's sort.
     * Patients without readings get an empty value.
     */
    private void itemView(final List<XueYangJiLuBean> dataListNew1, int position, Holder3 holder) {

        final XueYangJiLuBean xueTangJiLuBean = dataListNew1.get(position);
        holder.tv_bed_num.setText("" + xueTangJiLuBean.bednumber);
        holder.tv_doctor.setText(xueTangJiLuBean.doctname);
        holder.tv_huanzhe.setText(xueTangJiLuBean.name + "");
        if (xueTangJiLuBean.xueyang.size() > 0) {
            BloodOxygenBean tiWenBean = xueTangJiLuBean.xueyang.get(0);
            holder.tv_tiwen.setText(tiWenBean.getValue()+"% "+tiWenBean.getHeartrateValue()+"次/分");
        } else {
            holder.tv_tiwen.setText("");
        }

        // Only a double tap opens entry. DoubleClickListener gets the uhid, and isClick receives a
        // callback that builds jilu from the patient and opens the dialog.
        holder.linearlayout.setOnClickListener(new DoubleClickListener(this, StringUtils.getString("" + xueTangJiLuBean.uhid)) {
            @Override
            public void onDoubleClick(View view) {
                isClick(new OnBackInterface() {

                    @Override
                    public Object onBackData(Object object) {
                        jilu = new BloodOxygenBean(xueTangJiLuBean);
                        showAddSugarDialog(xueTangJiLuBean);
                        return null;
                    }
                });
            }
        });

    }

    /**
     * Flat row for one reading. bztime is optional and shows blank when null.
     */
    private void itemView2(final List<BloodOxygenBean> dataListNew1, int position, Holder holder) {

        final BloodOxygenBean xueTangJiLuBean = dataListNew1.get(position);
        holder.tv_bed_num.setText(xueTangJiLuBean.getBednumber());
        holder.tv_huanzhe.setText(xueTangJiLuBean.getName());
        holder.tv_doctor.setText(xueTangJiLuBean.getDoctname());

        holder.tv_sugar_scope.setText(xueTangJiLuBean.getValue()+"% "+xueTangJiLuBean.getHeartrateValue()+"次/分");
        holder.tv_test_time.setText(MyTime.getDateTime(xueTangJiLuBean.getTesttime()));

        if (xueTangJiLuBean.getBztime() != null) {
            holder.tv_bz_time.setText(MyTime.getDateTime(xueTangJiLuBean.getBztime()));
        } else {
            holder.tv_bz_time.setText("");
        }
        holder.tv_test_people.setText(xueTangJiLuBean.getAddName());
    }

    /**
     * Picks the entry method by the saved add_mode. The default, 1, opens the manual dialog. 0
     * uses the first selected device of type "4", and an empty or failing lookup leaves the device
     * null, which falls back to the manual dialog. Any other value only sets jilu.
     */
    private void openDialog(XueYangJiLuBean xueTangJiLuBean) {
        jilu = new BloodOxygenBean(xueTangJiLuBean);

        //根据本地保存的添加模式选择输入方式
        int addMode = SharedPreferencesUtils.getInt(BloodOxygenRecordActivity.this, "add_mode", 1);
        if (addMode == 1) {
            //默认选择为手动+号
            showAddSugarDialog(xueTangJiLuBean);
        } else if (addMode == 0) {
            //选择蓝牙设备
            BlueDeviceBean querySelectBlueDeviceWithType = null;
            try {
                querySelectBlueDeviceWithType = BluetoothDeviceManager.querySelectDevice("4").get(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (querySelectBlueDeviceWithType == null) {
                showAddSugarDialog(xueTangJiLuBean);

            } else {
                startBluetoothActivity(querySelectBlueDeviceWithType);
            }
        }
    }

    /**
     * 开启蓝牙连接输入界面
     */
    private void startBluetoothActivity(BlueDeviceBean querySelectBlueDeviceWithType) {
        // Copies the patient fields from jilu into a PatientBean for the device screen, so jilu
        // must already be set, as openDialog does.
        Log.i(TAG, querySelectBlueDeviceWithType.type + "");
        PatientBean patient = new PatientBean();
        patient.sex = jilu.sex;
        patient.age = jilu.age;
        patient.bednumber = jilu.bednumber;
        patient.inhosnumber = jilu.inhosnumber;
        patient.name = jilu.name;
        NativeMethodUtils.openBlueeActivity(this, patient, 4);
    }

    /**
     * 日期弹框
     */
    private void showDatePicker() {
        // Replaces any open date dialog, so only one exists at a time.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
        mDialog = new AlertDialog.Builder(this).create();
        View view = View.inflate(this, R.layout.dialog_date_picker, null);
        datePicker = (MyDatePicker) view.findViewById(R.id.datepicker);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);

        tvTitle.setText(mYear + UIUtils.getString(R.string.year) + (mMonth + 1) + UIUtils.getString(R.string.month) + mDay + UIUtils.getString(R.string.day));

        // 初始化当前日期
        datePicker.setCurDate(mYear, mMonth, mDay);
        datePicker.setOnSelectingListener(new MyDatePicker.OnSelectingListener() {

            @Override
            public void selected(boolean selected) {
                // 选择变化时刷新标题中的日期
                int year = datePicker.getYear();
                int month = datePicker.getMonth();
                int day = datePicker.getDayOfMonth();
                // Picker months are used as 1-based here, matching the -1 applied on save.
                tvTitle.setText(year + UIUtils.getString(R.string.year) + month + UIUtils.getString(R.string.month) + day + UIUtils.getString(R.string.day));
            }
        });
        Button btnSave = (Button) view.findViewById(R.id.save_btn);
        Button cancelBtn = (Button) view.findViewById(R.id.cancel_btn);
        btnSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (datePicker != null) {
                    // Saving resets to page 1 and converts the picker month back to 0-based for
                    // updateDateDisplay; for example, picker month 3 becomes mMonth 2 and the text
                    // -03-. It then moves curDate to the new mDate so the arrows continue from it,
                    // and syncs.
                    setPageNumOne();
                    mYear = datePicker.getYear();
                    mMonth = datePicker.getMonth() - 1;
                    mDay = datePicker.getDayOfMonth();
                    updateDateDisplay();
                    curDate.setTime(MyTime.getTime(mDate));
                    Log.d(TAG, "btnSave");
                    getSyncData();
                }
                mDialog.dismiss();

            }
        });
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

    private int currentPosition = -1;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cases are checked in order, and each one returns. Request 100 with data saves a device
        // reading, and result code 101 from any request reloads with page -1 and cleared filters.
        // Request 20 applies search filters. Request 109 puts the part before the first '#' into
        // etBloodSugarwljw, so "98#abc" becomes "98".
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult:requestCode=" + requestCode + "-data=" + data);
        LocalUtils.write("BloodOxygenTestActivity-onActivityResult:requestCode=" + requestCode + "-data=" + data);

        if (requestCode == 100 && data != null) {
            String xyNum = data.getStringExtra("xyNum");
            String mlNum = data.getStringExtra("mlNum");
            LocalUtils.write("BloodOxygenTestActivity-xyNum=" + xyNum + "-mlNum=" + mlNum);
            //血氧保存蓝牙的数据
            saveBluetoothData(xyNum, mlNum);
            return;
        }
        if (resultCode == 101) {
            pageNum = -1;
            initDefaultMember();
            handler.sendEmptyMessage(GETgetSyncData_Hint);
            return;
        }

        if (requestCode == 20) {
            // Only extras that are present overwrite a filter, so an omitted one keeps its
            // previous value. isSearch makes parseData run filterData.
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
            return;
        }

        if (requestCode == 109) {
            if (data != null) {
                String stringExtra = data.getStringExtra("result");
                if (!TextUtils.isEmpty(stringExtra)) {
                    if (stringExtra.contains("#")) {
                        stringExtra = stringExtra.split("#")[0];
                    }
                    if (etBloodSugarwljw != null) {
                        etBloodSugarwljw.setText(stringExtra);
                    }
                }
            }
        }
    }


    /**
     * 删除血氧数据
     *
     * @param listBean
     * @param xueTangJiLuBean
     * @param pressureSyncListAdapter
     */
    private void deleteTIWen(final List<BloodOxygenBean> listBean, final BloodOxygenBean xueTangJiLuBean, ListViewAdapter pressureSyncListAdapter) {
        // Disables the confirm button first, so a second tap cannot send another delete. Online, a
        // row whose server id tid is 0 is refused with a prompt to refresh; otherwise the server
        // delete must return code 1 before the local row is removed and the view redrawn. Offline,
        // only rows without addtime are removed locally, and any other gets a local-data toast.
        dialog_confirm.setClickable(false);
        dialog_confirm.setFocusable(false);
        final long id = xueTangJiLuBean.tid;
        LogUtil.d("", "删除体温记录的id：=" + xueTangJiLuBean.tid);

        if (WifiUtils.isNetConnected(this)) {
            if (id != 0) {
                showDialog(true);
                String deleteUrl = ReqUrl.bloodOxygenApi_deleteBloodOxygen;

                deleteUrl = deleteUrl + "?id=" + id;
                LogUtil.i("", "url=" + deleteUrl);

                ConnectionUtils connectionUtils = new ConnectionUtils();
                connectionUtils.sendGetRequest(deleteUrl, new CommonCallback<String>() {

                    @Override
                    public void onSuccess(String result) {
                        try {

                            LogUtil.i("", "result=" + result);

                            JSONObject json = new JSONObject(result);
                            JSONObject resultjson = json.getJSONObject("result");
                            JSONObject statusjson = resultjson.getJSONObject("status");
                            int code = statusjson.getInt("code");
                            if (1 == code) {

                                xueTangJiLuBean.delete();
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

            // addTiWenData always sets addtime, so readings entered on this device take the toast
            // branch when offline.
            if (xueTangJiLuBean.addtime == null) {
                xueTangJiLuBean.delete();
                handler.sendEmptyMessage(GETDATA_HINT);
            } else {

                handler.sendEmptyMessage(LocalData_Hint);
            }
        }

    }


    private void setPageNumOne() {
        pageNum = 1;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_menu:
                mtitlePopupWindow.showAsDropDown(relHead);
                break;
            case R.id.btn_qiehuan:

                // Switches between the per-patient grid with its header block and the per-reading
                // list with its own. The button text alternates between two string resources.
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

            case R.id.tv_date:
                showDatePicker();
                break;
            // The arrow buttons reset to page 1, move one day and sync. The returned label
            // replaces the date text.
            case R.id.rl_date_left:
                setPageNumOne();
                tv_date.setText(clickLeftMonth());
                getSyncData();
                break;
            case R.id.rl_date_right:
                setPageNumOne();
                tv_date.setText(clickRightMonth());
                getSyncData();
                break;
            // A commit tap runs a full sync, which uploads pending rows first.
            case R.id.cb_data_commit:
                handler.sendEmptyMessage(GETgetSyncData_Hint);
                break;
            case R.id.cb_data_look:
                Intent intent = new Intent(BloodOxygenRecordActivity.this, FailUploadDataActivity.class);
                intent.putExtra("xueyang", "xueyang");
                startActivity(intent);
                break;

            case R.id.iv_photo:
                BaseApplication.getMtitlePopupWindowInstance(this).funClick(6);
                break;

            case R.id.iv_surgar_search:
                Intent intent2 = new Intent(this, SearchActivity.class);
                intent2.putExtra("threeactivity", "");
                intent2.putExtra("nolook", "");
                intent2.putExtra("chatType", 0);
                // onActivityResult handles request code 20 by applying the returned search
                // filters.
                startActivityForResult(intent2, 20);
                break;
            case R.id.save_btn:
                // Hour and minute default to 0 when no picker exists. The dialog closes before
                // saveData validates the input.
                int hour = 0, minute = 0;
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
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mtitlePopupWindow != null)
            mtitlePopupWindow.dismiss();
        if (addDialog != null) {
            addDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
