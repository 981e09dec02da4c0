/*
 * Shows one day of blood-glucose work for a ward as a grid with bed, patient and doctor columns
 * plus one column per measurement period, or as a flat list, and lets staff add readings,
 * appointments, meal marks and doctor orders. A refresh (getSyncData) first uploads rows the local
 * BloodSugarService database holds as uncommitted, then fetches the day's doctor orders, then the
 * day's readings, which replace the local cache on page one. Every render is rebuilt by
 * parseDataNew from the database plus the cached doctor orders. Worker threads and network
 * callbacks report back through the single handler by message code, so the order of steps is set
 * by which code each step posts. Background work fills the *Temp lists and only
 * setAdapterOrNotify, on the main thread, copies them into the lists the adapters read; the
 * progress bar's visibility doubles as the busy flag that blocks a second refresh or a cell tap.
 */
package com.selrovia.hospital.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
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
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.activity.bluetooth.DeviceScanActivity;
import com.selrovia.hospital.activity.controler.ControlManageTestPaperActivity;
import com.selrovia.hospital.adapter.ListViewBaseAdapter;
import com.selrovia.hospital.adapter.SpinnerAdapterMe;
import com.selrovia.hospital.bean.BloodSugarApi_searchDoctorSignByBranchAndDateBean;
import com.selrovia.hospital.bean.BloodSugarBean;
import com.selrovia.hospital.bean.BloodSugarBeanIntl;
import com.selrovia.hospital.bean.EattingMsg;
import com.selrovia.hospital.bean.FailData;
import com.selrovia.hospital.bean.PatientBeanList;
import com.selrovia.hospital.bean.SimpleEatMark;
import com.selrovia.hospital.bean.SubTypeBean;
import com.selrovia.hospital.bean.XueTangJiLuBean;
import com.selrovia.hospital.constant.MyConstant;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.picker.MyDatePicker;
import com.selrovia.hospital.picker.MyDialogTimePicker;
import com.selrovia.hospital.service.BloodSugarService;
import com.selrovia.hospital.util.AppManager;
import com.selrovia.hospital.util.ConnectionUtils;
import com.selrovia.hospital.util.DateTimeUtils;
import com.selrovia.hospital.util.DensityUtil;
import com.selrovia.hospital.util.LocalUtils;
import com.selrovia.hospital.util.LogUtil;
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.NativeMethodUtils;
import com.selrovia.hospital.util.NotificationUtils;
import com.selrovia.hospital.util.ObservableScrollView;
import com.selrovia.hospital.util.ScrollViewListener;
import com.selrovia.hospital.util.SharedPreferencesUtils;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.ToastShow;
import com.selrovia.hospital.util.UIUtils;
import com.selrovia.hospital.util.WifiUtils;
import com.selrovia.hospital.view.CircularImageView;
import com.selrovia.hospital.view.DeleteDialog;
import com.selrovia.hospital.view.MyListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Also acts as the click listener for the header controls and for the add dialogs' save and cancel
 * buttons, which onClick tells apart by view id.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {


    public static final String TAG = "MainActivity------";
    /**
     * Month labels used by getYearAndmonth, indexed by Calendar's 0-based month, so the array
     * needs at least twelve entries; being static, it is read from resources once when the class
     * is loaded.
     */
    public static String[] monthText = UIUtils.getResources().getStringArray(R.array.time);
    /**
     * Grid column count: three fixed columns (bed, patient, doctor) plus one per entry of
     * BaseApplication.subTypeList. onCreate replaces the default 8 before dealShuJu builds the
     * header, and both grid adapters divide or count cells by it.
     */
    private static int subTypeSize = 8;
    private Context context;
    @ViewInject(R.id.tv_top_title)
    private TextView tv_top_title;
    @ViewInject(R.id.progressBar)
    private ProgressBar progressBar;
    @ViewInject(R.id.rel_head)
    private RelativeLayout relHead;
    @ViewInject(R.id.rl_menu)
    private RelativeLayout rl_menu;
    //头像图片
    @ViewInject(R.id.iv_photo)
    private CircularImageView iv_photo;
    @ViewInject(R.id.iv_msg)
    private ImageView iv_msg;
    @ViewInject(R.id.iv_home)
    private ImageView iv_home;
    @ViewInject(R.id.rl_home)
    private RelativeLayout rl_home;

    @ViewInject(R.id.date_left)
    private ImageView dateLeft;
    @ViewInject(R.id.rl_date_left)
    private RelativeLayout rl_date_left;
    @ViewInject(R.id.tv_date)
    private TextView tvDate;
    @ViewInject(R.id.date_right)
    private ImageView dateRight;
    @ViewInject(R.id.rl_date_right)
    private RelativeLayout rl_date_right;
    @ViewInject(R.id.iv_result)
    private ImageView ivResult;
    @ViewInject(R.id.iv_surgar_search)
    private CheckBox cbSearch;//搜索功能图标
    @ViewInject(R.id.cb_data_commit)
    private CheckBox cbDataCommit;//数据提交图标
    @ViewInject(R.id.cb_data_look)
    private CheckBox cb_data_look;//查看数据提交结果
    @ViewInject(R.id.title_grid)
    private RecyclerView title_grid;
    /**
     * Pull-to-refresh grid; pulling the header resets the filters and loads page one, pulling the
     * footer loads the next page (see the listener in onCreate).
     */
    @ViewInject(R.id.grid)
    private PullToRefreshGridView gridView;
    private GridView mGridView;
    /**
     * calendar and curDate drive the day arrows: clickLeftMonth and clickRightMonth move curDate
     * by one day, and getYearAndmonth copies it into mYear, mMonth, mDay and mDate.
     */
    private Calendar calendar = Calendar.getInstance();
    private TelephonyManager Tel;
    // 获取当前时间
    private Date curDate = new Date();
    //数据库的list数据
    private List<BloodSugarBean> bloodSugars = new ArrayList<>();
    /**
     * Scratch list reused by parseJson for converted server rows and by parseDataNew for every
     * cached row; both run on worker threads.
     */
    private List<BloodSugarBean> dataList = new ArrayList<>();
    private HashMap<String, BloodSugarBean> dataMap = new HashMap<>();
    /**
     * One representative row per patient, keyed by uhid as a string; parseDataNew builds one
     * XueTangJiLuBean per key.
     */
    private HashMap<String, BloodSugarBean> dataMapNew = new HashMap<>();
    private XueTangJiLuBean bloodSugarBean;
    private BloodSugarBean newSugarBean;
    /**
     * dataListTemp and listviewdataListTemp are filled on a worker thread by parseDataNew;
     * setAdapterOrNotify copies them into dataListNew and listviewdataList, which are the only
     * lists the grid and list adapters read.
     */
    private List<XueTangJiLuBean> dataListNew = new ArrayList<>();
    private List<XueTangJiLuBean> dataListTemp = new ArrayList<>();
    private List<BloodSugarBean> listviewdataList = new ArrayList<>();
    private List<BloodSugarBean> listviewdataListTemp = new ArrayList<>();
    /**
     * Filled by findUnuploadedBsData; created in onCreate before the first getSyncData, because
     * findUnuploadedBsData clears and refills the existing lists instead of creating them.
     */
    private List<BloodSugarBean> sydcBs;//待同步的血糖集合
    private List<EattingMsg> syncEm;//待同步的标记集合
    private List<String> uidList; //uid的集合，用于快速查找使用
    /**
     * Doctor orders for mDate, rebuilt by syncyiZhuList and cleared when the order request fails
     * or returns "[]"; parseDataNew copies the matching order into each patient bean.
     */
    private List<BloodSugarApi_searchDoctorSignByBranchAndDateBean> yiZhuList;

    /**
     * State chosen in the add dialog's spinner through NativeMethodUtils.getStateSelect; reset to
     * 0 whenever the dialog opens and checked together with the typed value by
     * NativeMethodUtils.isAddSugar in saveData.
     */
    private int descriptionType = 0;


    private ProgressBar markProgressBar;
    /**
     * Last level computed by MyPhoneStateListener, one of the SIGNAL_STRENGTH values 0 to 4; left
     * unchanged when no branch of the listener applies.
     */
    private int singleStrengState;

    /**
     * true while the flat list is shown instead of the grid; toggled by btn_qiehuan and read by
     * REFRESHADAPTER so that a refresh does not bring the grid back in list mode.
     */
    private boolean showType;
    /**
     * Stored isHomeFirst flag: 0 shows the guide overlay in onCreate, and tapping the overlay
     * stores 1.
     */
    private int isFirst;
    private Bitmap mBgBitmap;
    /**
     * Count of local changes not yet uploaded: findUnuploadedBsData sets it to pending readings
     * plus pending meal marks, offline adds and deletes move it by one, and a finished upload or a
     * parsed fetch resets it to 0. showSyncNotify shows the upload buttons offline when it is
     * positive.
     */
    private int hasCommit = 0;
    /**
     * Search state set from SearchActivity's result in onActivityResult and reset by
     * initDefaultMember; docName, patName and bedNum are also sent URL-encoded to the server,
     * while filterData applies them locally only when isSearch is true.
     */
    private boolean isSearch = false;
    private String docName;
    private String patName;
    private String bedNum;
    /**
     * Which records filterData keeps: 1 only those whose doctid equals BaseApplication.useid, 2
     * those whose addsf is not 1, 3 all of them; any other value keeps none.
     */
    private int blType = 2;
    /**
     * Grid cell position last tapped; setAdapterOrNotify scrolls back to it after a notify when it
     * is still inside the grid, and a header pull sets it to -1 so nothing is restored.
     */
    private int selectItem = -1;

    /**
     * Last URL built for each request kind; dealResult tells the answers apart by comparing reqUrl
     * with these fields by equality, so a field must hold exactly the string that was sent until
     * its answer arrives.
     */
    private String getDoctorsignUrl;
    private String saveDoctorsignUrl;
    private String saveMarkUrl;
    private String cancleMarkUrl;
    private String getMarkUrl;
    private String getMsgUrl;

    private EditText et_mark;
    private boolean hasMark;
    private TextView tv_marked;
    private TextView tv_unmarked;
    private int clickPosition;
    private HashMap<String, Long> yyDataMap = new HashMap<>();


    /**
     * Levels from none-or-unknown (0) to great (4), written into singleStrengState by
     * MyPhoneStateListener.
     */
    private static final int SIGNAL_STRENGTH_NONE_OR_UNKNOWN = 0;
    private static final int SIGNAL_STRENGTH_POOR = 1;
    private static final int SIGNAL_STRENGTH_MODERATE = 2;
    // signal strength is good
    private static final int SIGNAL_STRENGTH_GOOD = 3;
    // signal strength is great
    private static final int SIGNAL_STRENGTH_GREAT = 4;

    @ViewInject(R.id.tv_no_data)
    private TextView tv_no_data;

    /**
     * addsf value stored on every reading, appointment and meal mark built in saveData.
     */
    private static int addsf = 2;

    /**
     * Local database service, fetched in onCreate; being static, it is shared by every instance of
     * the activity and by all worker threads started here.
     */
    private static BloodSugarService impl;
    /**
     * Handler message codes; they share one switch with the static codes declared near the grid
     * adapter, so every value must be distinct, and the compiler rejects a duplicate case value.
     */
    private final int syncData_Hint = 1600;
    private final int XueTangJiLu_Hint = 2200;
    private final int RefreshAdapter_Hint = 5100;
    private final int DeleteFaile_Hint = 5101;

    private final int OPERATION_FAILARE_Hint = 700;
    private final int ADD_CACHE_BS_Hint = 800;
    private final int ADD_CACHE_EAT_Hint = 2500;
    private final int SHOW_DIALOG_Hint = 5300;

    /**
     * Posted with a delay by onBackData.
     */
    private final int YITIJI = 6000;//收到一体机回传数据后刷新
    private final int REFRESHADAPTER = 6001;//用于刷新适配器
    private final int CONTROLPROGRESS = 6002;//控制转圈的消失
    private final int PARSEDATA = 6003;

    /**
     * Main-thread dispatcher created with the activity, so its messages run on the UI thread;
     * worker threads and network callbacks post a code here rather than touching views, and each
     * case either updates the screen or starts the next step of the refresh chain.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Reached when uploads are finished; continues with the doctor orders, after which
                // the readings are fetched.
                case SYNC_FINISHED:
                    syncData2();
                    break;
                // Full refresh requested from elsewhere by code.
                case GET_SYNC_DATA:
                    getSyncData();
                    break;
                case SAVE_OK_ABNORMAL:
                    Toast.makeText(context, UIUtils.getString(R.string.SaveOkGlucoseAbnormal), Toast.LENGTH_SHORT).show();
                    break;
                // First step of a network refresh, posted only by getSyncData after it has shown
                // the spinner.
                case syncData_Hint:
                    syncData();
                    break;
                // Posted after the doctor-order answer is handled, whether it succeeded or not, so
                // the readings fetch always comes last.
                case XueTangJiLu_Hint:
                    //获取血糖结果
                    getBloodData();
                    break;
                // Re-renders from the database without parseData's busy check; the spinner, if
                // shown, is hidden by the CONTROLPROGRESS that parseDataNew posts when it ends.
                case RefreshAdapter_Hint://刷新数据
                    dismissDialog();
                    parseDataNewThread();
                    break;
                // Posted when a delete is tried on a record that has no server id yet while
                // online.
                case DeleteFaile_Hint:
                    Toast.makeText(context, "删除失败，请刷新后再删！", Toast.LENGTH_SHORT).show();
                    break;

                case OPERATION_FAILARE_Hint:
                    Toast.makeText(context, UIUtils.getString(R.string.OperationFailedPleaseRetry), Toast.LENGTH_SHORT).show();
                    break;

                // A single uploaded reading was accepted by the server; its row is now flagged
                // committed.
                case ADD_CACHE_BS_Hint:
                    BloodSugarBean obj = (BloodSugarBean) msg.obj;
                    updataCacheData(obj);
                    break;
                // Reports the delete and resyncs so the grid shows the server's state.
                case DEL_SUCCESS:
                    Toast.makeText(context, UIUtils.getString(R.string.DeleteOK), Toast.LENGTH_SHORT).show();
                    getSyncData();
                    break;
                // Posted by delCacheData when no row was updated while offline; the resync
                // re-reads everything.
                case DEL_FAILURE:
                    Toast.makeText(context, UIUtils.getString(R.string.LocalFailRetryAgain), Toast.LENGTH_SHORT).show();
                    getSyncData();
                    break;


                // Skips the upload and doctor-order steps and fetches the readings directly, with
                // the spinner shown.
                case NET_ERROR:
                    Toast.makeText(context, UIUtils.getString(R.string.NetworkUnavailable), Toast.LENGTH_SHORT).show();
                    showDialog(true);
                    getBloodData();
                    break;

                // The server answered code 1 with empty data: the cached lists are cleared and the
                // no-data label replaces the grid; the local database is not touched.
                case HAVE_NDOATA:

                    dataList.clear();
                    dataMap.clear();


                    bloodSugars.clear();
                    listviewdataListTemp.clear();
                    setAdapterOrNotify();
                    progressBar.setVisibility(View.GONE);
                    tv_no_data.setVisibility(View.VISIBLE);
                    gridView.setVisibility(View.GONE);
                    break;
                // Offline delete of a record that already exists on the server, or of an uploaded
                // meal mark: only a message is shown.
                case Add_BS_FAILARE:
                    Toast.makeText(context, UIUtils.getString(R.string.LocalDataOnly), Toast.LENGTH_LONG).show();
                    break;

                case SyncMarkCollectionData:

                    // The wording depends on the add dialog's mode: index "2" is appointment mode,
                    // anything else uses the self-measurement text.
                    if ("2".equals(index)) {
                        Toast.makeText(context, UIUtils.getString(R.string.SelfMonitorAppoitmentOnly), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(context, UIUtils.getString(R.string.SelfMeasurementOnly), Toast.LENGTH_LONG).show();
                    }
                    break;

                case SUCCESS_Mark:

                    Toast.makeText(context, UIUtils.getString(R.string.MarkOK), Toast.LENGTH_SHORT).show();
                    getSyncData();
                    break;
                case CancleMark_Success:
                    dialogDismiss(markdialog);
                    break;
                case FAILURE_Mark:
                    Toast.makeText(context, UIUtils.getString(R.string.FailPleaseRetry), Toast.LENGTH_LONG).show();
                    break;
                case CANCEL_Mark:

                    dialogDismiss(markdialog);
                    Toast.makeText(context, UIUtils.getString(R.string.MarkAfterGlucoseMeasurement), Toast.LENGTH_LONG).show();
                    break;
                // A doctor order was saved; the resync runs before the add dialog is closed.
                case SUCCESS_ADD:
                    Toast.makeText(context, UIUtils.getString(R.string.DataSaveOK), Toast.LENGTH_SHORT).show();
                    getSyncData();
                    dialogDismiss(addDialog);
                    break;

                case OLD_DATA_MARK:
                    Toast.makeText(context, "无法对新版本以前添加的血糖纪录进行标记", Toast.LENGTH_LONG).show();
                    break;

                // The server refused a meal mark too close to the previous one; addNetEatMartData
                // has already removed the local row.
                case DUPLICATED_EAT_MARK:
                    showDialog(false);
                    Toast.makeText(context, UIUtils.getString(R.string.DuplicatedEatMark), Toast.LENGTH_SHORT).show();
                    break;

                // The server accepted a meal mark; its row's eatmarkcommit flag is set in the
                // database on a worker thread, followed by a re-render.
                case ADD_CACHE_EAT_Hint:
                    hasCommit++;
                    obj = (BloodSugarBean) msg.obj;
                    updataCacheEatMarData(obj);
                    break;
                case SyncEatMarkCollection:
                    syncEatMarkData();
                    break;
                // Bulk commit after a batch upload: 1 flags every pending reading, 2 every pending
                // meal mark.
                case updateSyncData:
                    updateDataCommitted(1);
                    break;
                case updateerEatmarkSyncData:
                    updateDataCommitted(2);
                    break;

                // Self-rescheduling check that stays alive while offline, re-posting itself every
                // 15 × 60 × 1000 ms, that is 15 minutes; once the network is back the chain ends,
                // and parseDataNew and both add dialogs remove any pending instance.
                case NET_UNCONNETED:
                    if (!WifiUtils.isNetConnected(context)) {
                        handler.removeMessages(NET_UNCONNETED);
                        handler.sendEmptyMessageDelayed(NET_UNCONNETED, 15 * 60 * 1000);
                    }
                    break;


                // Resync requested by onBackData after its delay.
                case YITIJI:
                    getSyncData();
                    break;
                // Runs on the main thread so setAdapterOrNotify can publish the worker-built
                // lists; the grid stays hidden in list mode.
                case REFRESHADAPTER:
                    tv_no_data.setVisibility(View.GONE);
                    gridView.setVisibility(showType ? View.GONE : View.VISIBLE);
                    setAdapterOrNotify();
                    break;
                // Closing step of every refresh path: recounts pending rows for the upload buttons
                // and hides the spinner, which clears the busy flag.
                case CONTROLPROGRESS:
                    showSyncNotify();
                    showDialog(false);
                    break;

                // Posted by addData and addNetEatMartData right after the local insert; goes
                // through parseData's busy check, so nothing is rendered while the spinner shows.
                case PARSEDATA:
                    parseData();
                    break;
            }
        }
    };


    private void cancleMarkData() {
    }

    /**
     * Runs the database update off the main thread and posts the re-render only after it, so the
     * next render reads the updated iscommit flag.
     */
    private void updataCacheData(final BloodSugarBean bs) {
        new Thread() {
            @Override
            public void run() {
                super.run();


                impl.updateIscommitById("bloodsugar", bs.baseid);

                handler.sendEmptyMessage(RefreshAdapter_Hint);
            }
        }.start();
    }

    /**
     * Same pattern for a meal mark: sets eatmarkcommit for the row's baseid, then posts the
     * re-render.
     */
    private void updataCacheEatMarData(final BloodSugarBean bs) {
        //这个是数据库操作，放到子线程
        new Thread() {
            @Override
            public void run() {
                super.run();

                impl.updateEatmarkcommitById("bloodsugar", bs.baseid);
                handler.sendEmptyMessage(RefreshAdapter_Hint);
            }
        }.start();
    }

    private String mDate;

    /**
     * 动态加入GridView
     */
    private void dealShuJu() {
        //标题行：床号、患者、医生及各血糖时段
        title_grid.setLayoutManager(new GridLayoutManager(this, subTypeSize));
        // The header needs subTypeSize to already hold its final value; onCreate sets it before
        // calling here, and GridViewTitleAdapter reports that many cells.
        title_grid.setAdapter(new GridViewTitleAdapter());
    }

    /**
     * Treats the first character of value as a colour code and shows the rest: "1abc" shows "abc"
     * in hongse, "2abc" in liangtianlan, anything else in black; value must have at least one
     * character, since substring(1) is taken first.
     */
    private void addChildView2(String value, LinearLayout titleLL) {
        TextView text = new TextView(context);
        String substring = value.substring(1, value.length());
        text.setText(substring);
        if (value.startsWith("1")) {
            text.setTextColor(UIUtils.getColor(R.color.hongse));
        } else if (value.startsWith("2")) {
            text.setTextColor(UIUtils.getColor(R.color.liangtianlan));
        } else {
            text.setTextColor(UIUtils.getColor(R.color.black));
        }
        text.setTextSize(UIUtils.getDimens(R.dimen.mysp16));
        text.setGravity(Gravity.CENTER);
        text.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        titleLL.addView(text);
    }

    /**
     * 向数据库添加数据，若成功，再向网络服务器同步数据
     */
    private void addData() {
        //默认设成未标记
        newSugarBean.status = 1;
        // iscommit 0 keeps the row marked as not uploaded until updataCacheData sets it after the
        // server accepts the reading.
        newSugarBean.iscommit = 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                //保证数据在网络或数据库操作前一致
                BloodSugarBean bs = null;
                try {
                    // The clone is what gets written and uploaded, so later changes to
                    // newSugarBean, which netConnecAddData sets to null on success, do not reach
                    // this row.
                    bs = newSugarBean.cloneBs();
                    // Only appointment mode (index "2") schedules a reminder; see
                    // addAlarmNotification.
                    addAlarmNotification(bs);
                    // The insert returns the local baseid, which the later commit update is keyed
                    // on.
                    bs.baseid = impl.add(bs, 0);
                    LocalUtils.write("bs.baseid=" + bs.baseid + ";addData()-bs:" + bs.toString());
                    // Re-renders from the database at once, before the upload result is known.
                    handler.sendEmptyMessage(PARSEDATA);
                    if (WifiUtils.isNetConnected(MainActivity.this)) {
                        //联网插入
                        netConnecAddData(bs);
                    } else {
                        // Offline: counted as pending, and the row keeps iscommit 0.
                        hasCommit++;
                    }
                } catch (Exception e) {
                    // bs is still null when cloneBs itself failed, so the log writes the text null
                    // instead.
                    String text = bs == null ? "null" : bs.toString();
                    LocalUtils.write("addData()方法线程出错了,bs=" + bs + ";addData()-bs:" + text);
                    LocalUtils.write(e);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Passes bs.yytime both as the reminder's trigger time and as its first argument;
     * deleteAlarmNotification later removes it by the same yytime. The text joins bed, name and
     * the formatted appointment time.
     */
    private void addAlarmNotification(BloodSugarBean bs) {
        if ("2".equals(index)) {
            NotificationUtils.addNotification(MainActivity.this, bs.yytime, "血糖监控预约时间已到", bs.bednumber + "床" + bs.name + " " + DateTimeUtils.formatToDate(bs.yytime), bs.yytime);
        }
    }

    private void deleteAlarmNotification(BloodSugarBean bs) {
        if ("2".equals(index)) {
            NotificationUtils.deleteNotification(MainActivity.this, bs.yytime);
        }
    }

    /**
     * 向新增的血糖值发送hint
     */
    private void sendADD_CACHE_BS_Hint(BloodSugarBean
                                               obj) {
        // Hands the bean to the main-thread handler in msg.obj so the commit update starts from
        // ADD_CACHE_BS_Hint.
        Message msg = handler.obtainMessage();
        msg.what = ADD_CACHE_BS_Hint;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    /**
     * 向新增的进餐标记发送hint
     */
    private void sendADD_CACHE_EAT_Hint(BloodSugarBean
                                                obj) {
        // Same hand-off for a meal mark accepted by the server.
        Message msg = handler.obtainMessage();
        msg.what = ADD_CACHE_EAT_Hint;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    /**
     * 有网时联网同步添加进餐标记时间的数据
     *
     * @param eatTime 进餐时间
     */
    private void addNetEatMartData(long eatTime) {
        // Runs on the main thread from saveData: the mark is written locally first and then
        // posted; the request is sent even offline, and on error only the log is written, so the
        // row keeps eatmarkcommit 0.
        newSugarBean.eatmarkcommit = 0;
        final BloodSugarBean bs = newSugarBean.cloneBs();
        // remindertime is the meal time plus a fixed 6900000 ms; this stored value is what the
        // dialog list shows and what saveData compares with the current time before accepting
        // another mark.
        bs.remindertime = eatTime + 6900000L;
        bs.baseid = impl.add(bs, 1);
        handler.sendEmptyMessage(PARSEDATA);

        String url = ReqUrl.ROOT_URL + "/Imgive/api/bloodSugarApi_saveEatTime.action";


        RequestParams params = new RequestParams("UTF-8");
        params.addBodyParameter("uhid", String.valueOf(newSugarBean.uhid));
        params.addBodyParameter("addsf", EatMarkAddsf);
        params.addBodyParameter("doctId", BaseApplication.dmid);
        // The meal time goes to the server formatted by MyTime.getDateTimeHour; doctId is
        // BaseApplication.dmid.
        params.addBodyParameter("eatTime", MyTime.getDateTimeHour(eatTime));

        LogUtil.d("", "url=" + url+"?uhid="+String.valueOf(newSugarBean.uhid + "&addsf=" + BaseApplication.roled
                + "&doctId=" + BaseApplication.dmid + "&eatTime=" + MyTime.getDateTimeHour(eatTime)));

        new ConnectionUtils().sendPostRequest(url, params, new Callback.CommonCallback<String>() {
            @Override
            public void onError(Throwable e, boolean isOnCallback) {
                LocalUtils.write(e);
            }

            @Override
            public void onSuccess(String result) {
                LocalUtils.write("MainActivity.class", "url--" + url + "\nresult--" + result);
                try {
                    LogUtil.i("", "result=" + result);
                    JSONObject jsonObject = new JSONObject(result).getJSONObject("result").getJSONObject("status");
                    int code = jsonObject.getInt("code");
                    String msg = jsonObject.getString("msg");

                    // Code 0 with this exact message means the server rejected a mark too close to
                    // the previous one; the local row written above is deleted so the database and
                    // server agree.
                    if (0 == code && msg.equals("last mark samll two hour")) {

                        //前一次距离本次不超过两小时，
                        impl.delete(bs.baseid);

                        handler.sendEmptyMessage(DUPLICATED_EAT_MARK);
                    } else if (1 == code) {
                        newSugarBean.eatmarkcommit = 1;
                        sendADD_CACHE_EAT_Hint(bs);
                        handler.sendEmptyMessage(RefreshAdapter_Hint);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    LocalUtils.write(e);
                }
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
     * 删除血糖或预约记录
     */
    private void delBloodSugar(final List<BloodSugarBean> listBl, final BloodSugarBean bloodSugar, final ListViewAdapter adapter) {
        // The confirm button is disabled first so a second tap cannot start another delete while
        // this one runs; showDelDialog re-enables it on every new delete dialog.
        dialog_confirm.setClickable(false);
        dialog_confirm.setFocusable(false);
        // id is the server id; -1 means the record has no server copy yet.
        final int id = bloodSugar.id;
        LogUtil.i("", "删除血糖记录的id：=" + bloodSugar.id);
        if (WifiUtils.isNetConnected(context)) {
            // Online with a server id: the record is removed on the server first, and the local
            // row is cleared only after code 1.
            if (-1 != id) {

                showDialog(true);

                // blId carries the server id as the only request parameter.
                String delBlSugarUrl = ReqUrl.ROOT_URL + "/Imgive/api/bloodSugarApi_removeBloodSugar.action?blId=" + id;
                LogUtil.i("", "url=" + delBlSugarUrl);

                new ConnectionUtils().sendGetRequest(delBlSugarUrl, new Callback.CommonCallback<String>() {
                    @Override
                    public void onError(Throwable e, boolean isOnCallback) {
                        handler.sendEmptyMessage(OPERATION_FAILARE_Hint);
                        LocalUtils.write(e);
                    }

                    @Override
                    public void onSuccess(String s) {
                        LocalUtils.write("MainActivity.class", "url--" + delBlSugarUrl + "\nresult--" + s);
                        try {
                            LogUtil.i("", "result=" + s);
                            JSONObject jsonObject = new JSONObject(s).getJSONObject("result").getJSONObject("status");
                            int code = jsonObject.getInt("code");
                            if (1 == code) {
                                // The appointment reminder is cancelled before the local row is
                                // cleared, while bloodSugar still holds its yytime.
                                deleteAlarmNotification(bloodSugar);
                                delCacheData(listBl, bloodSugar, adapter);
                            } else {
                                handler.sendEmptyMessage(OPERATION_FAILARE_Hint);
                            }

                        } catch (JSONException e) {
                            handler.sendEmptyMessage(SYSTEM_ERROR);
                            e.printStackTrace();
                            LocalUtils.write(e);
                        }
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {
                        showDialog(false);
                    }
                });

            } else {
                //数据尚未上传到服务器
                handler.sendEmptyMessage(DeleteFaile_Hint);
                return;
            }
        } else {
            // Offline only never-uploaded rows (id -1) can go: they are cleared locally and the
            // pending count drops by one; uploaded ones are refused with a message.
            if (id == -1) {//数据还没同步
                hasCommit--;
                delCacheData(listBl, bloodSugar, adapter);
            } else {
                //如果无网络，就提示数据错误
                handler.sendEmptyMessage(Add_BS_FAILARE);
            }
        }
    }

    /**
     * Clears rather than deletes the local row: in meal-mark mode (index "3") remindertime becomes
     * 0 and eatmarkcommit 1, keyed by uid; in the other modes value, addtime, subtype, yytime and
     * tjtime are blanked and iscommit set to 1, keyed by baseid.
     */
    private void delCacheData(List<BloodSugarBean> listBl, BloodSugarBean bloodSugar, ListViewAdapter adapter) {
        dismissDialog();
        List<BloodSugarService.FieldValues> field = new ArrayList<>();
        //修改状态，返回值影响行数，为0修改失败
        int num = 0;
        if ("3".equals(index)) {
            field.add(new BloodSugarService.FieldValues("remindertime", 0L));
            field.add(new BloodSugarService.FieldValues("eatmarkcommit", 1));
            num = impl.updateEatmarkcommitById("bloodsugar", field, bloodSugar.uid);
        } else {
            field.add(new BloodSugarService.FieldValues("value", ""));
            field.add(new BloodSugarService.FieldValues("addtime", 0L));
            field.add(new BloodSugarService.FieldValues("subtype", 0));
            field.add(new BloodSugarService.FieldValues("yytime", 0L));
            field.add(new BloodSugarService.FieldValues("tjtime", 0L));
            field.add(new BloodSugarService.FieldValues("iscommit", 1));
            num = impl.updateIscommitById("bloodsugar", field, bloodSugar.baseid);
        }
        // A non-zero row count means the update hit: the bean is removed from the dialog's list,
        // its in-memory fields are zeroed to match the database, and the dialog adapter is
        // notified.
        if (num != 0) {

            if ("1".equals(index)) {
                listBl.remove(bloodSugar);
            } else if ("2".equals(index)) {
                listBl.remove(bloodSugar);
            } else if ("3".equals(index)) {
                listBl.remove(bloodSugar);
            }
            bloodSugar.bloodSugarValue = "";
            bloodSugar.addtime = 0L;
            bloodSugar.subtype = 0;
            bloodSugar.ismark = 0;
            bloodSugar.yytime = 0L;
            bloodSugar.remindertime = 0L;
            bloodSugar.tjtime = 0L;
            adapter.notifyDataSetChanged();
        } else if (!WifiUtils.isNetConnected(MainActivity.this)) {
            handler.sendEmptyMessage(DEL_FAILURE);
        }
        // The re-render runs in every case, so the grid reflects the database whether or not the
        // update hit.
        handler.sendEmptyMessage(RefreshAdapter_Hint);
        // Appointment deletes also send a broadcast with action com.selrovia.hospital.sugar.yyqx
        // carrying the server id as surgarYyId.
        if ("2".equals(index)) {
            //广播通知取消预约
            Intent intent = new Intent("com.selrovia.hospital.sugar.yyqx");
            intent.putExtra("surgarYyId", bloodSugar.id);
            sendBroadcast(intent);
        }
    }

    /**
     * Null-tolerant dismiss used for every dialog here; only a dialog that is showing is
     * dismissed.
     */
    private void dialogDismiss(AlertDialog dialog) {
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void dialogDismiss() {
        if (null != addDialog && addDialog.isShowing()) {
            addDialog.dismiss();
        }
    }

    /**
     * Used by result and delete paths to close the add dialog before the screen changes.
     */
    private void dismissDialog() {
        dialogDismiss(addDialog);
    }

    /**
     * 从服务器获取当天的血糖数据
     */
    private void getBloodData() {
        // Last step of a refresh: fetches readings for mDate and page pageNum for the department
        // in BaseApplication.deptId, filtered on the server by doctor, patient and bed; the answer
        // is parsed and stored on a worker thread.
        Log.d(TAG, "------getBloodData: ");
        // The filter fields are URL-encoded; mDate goes into the URL as plain text.
        final String url = ReqUrl.doctorApi_getBloodSugerByTimeAndBranch + "?ksid=" + BaseApplication.deptId + "&time="
                + mDate + "&mtype=1&starttimeHelper=&endtimeHelper=&pageNumber=" + pageNum + "&doctname=" + Uri.encode(docName)
                + "&name=" + Uri.encode(patName) + "&bednumber=" + Uri.encode(bedNum) + "&pd=2";
        LogUtil.i("", "-------血糖数据结果result:" + url);
        new ConnectionUtils().sendGetRequest(url, new Callback.CommonCallback<String>() {
            @Override
            public void onError(Throwable e, boolean isOnCallback) {
                LogUtil.d("getBloodData()_onFailure:", StringUtils.getString(e.getMessage()));
                LocalUtils.write(e);
                handler.sendEmptyMessage(CONTROLPROGRESS);
            }

            @Override
            public void onSuccess(final String result) {
                //解析和存库放到子线程
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            LogUtil.i("", "-------result" + result);
                            LocalUtils.write("MainActivity.class", "获取血糖url--" + url + "\nresult--" + result);
                            JSONObject jsonObject = new JSONObject(result).getJSONObject("result");
                            String data = jsonObject.getString("data");
                            int code = jsonObject.getJSONObject("status").getInt("code");
                            if (1 == code) {
                                // Code 1 with data: the quoted text "null" is turned into JSON
                                // null before Gson reads it, so those fields arrive as null rather
                                // than as the four-letter string.
                                if (data != null && !"".equals(data)) {
                                    String json = data.replace("\"null\"", "null");
                                    parseJson(json);
                                    // Reset after parseJson has rewritten the cache.
                                    hasCommit = 0;
                                    return;
                                }
                                // Code 1 with empty data: HAVE_NDOATA clears the screen, and the
                                // local database is left untouched because parseJson never runs.
                                handler.sendEmptyMessage(HAVE_NDOATA);
                                return;
                            }
                            // Any other code: the spinner stops and the current screen stays.
                            handler.sendEmptyMessage(CONTROLPROGRESS);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LocalUtils.write(e);
                            handler.sendEmptyMessage(CONTROLPROGRESS);
                        }
                    }
                }).start();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                handler.sendEmptyMessage(CONTROLPROGRESS);
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 获取科室当天的医嘱
     */
    private void getDoctorSignData() {
        // Clears doctorSignData and keeps the URL in getDoctorsignUrl, which is how dealResult
        // recognises the order list when it arrives.
        doctorSignData = null;
        getDoctorsignUrl = ReqUrl.bloodSugarApi_searchDoctorSignByBranchAndDate + "?ksId="
                + BaseApplication.deptId + "&signDate=" + mDate;
        sendGetData(getDoctorsignUrl);
    }

    /**
     * 联网上传单条新增的血糖数据
     */
    private void netConnecAddData(final BloodSugarBean sugarBean) {
        // Dates are written as yyyy-MM-dd HH:mm:ss, and the single record is wrapped in brackets
        // because the endpoint is the same batch endpoint that syncBloodSugarData sends a JSON
        // array to in the file field.
        final String body = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()
                .toJson(new BloodSugarBeanIntl(sugarBean));
        final String url = ReqUrl.bloodSugarApi_addBloodSugar;
        RequestParams params = new RequestParams("UTF-8");
        params.addBodyParameter("file", "[" + body + "]");
        LogUtil.i("", "url:" + url);
        LogUtil.i("", "body:" + body);
        new ConnectionUtils().sendPostRequest(url, params, new Callback.CommonCallback<String>() {
            @Override
            public void onError(Throwable e, boolean isOnCallback) {
                LocalUtils.write(e);
            }

            @Override
            public void onSuccess(String result) {
                LogUtil.d("", "result=" + result);
                LocalUtils.write("MainActivity.class", "单个添加血糖url--" + url + "?file=[" + body + "]\nresult--" + result);
                try {
                    int code = new JSONObject(result).getJSONObject("result").getJSONObject("status").getInt("code");
                    String data = new JSONObject(result).getJSONObject("result").getString("data");
                    // Success needs code 1 and an empty data field; in the batch path a non-empty
                    // data field lists failed records, and here it leaves the row uncommitted.
                    if (1 == code && StringUtils.getString(data).equals("")) {
                        // Only now is newSugarBean released; the row is then flagged committed
                        // through ADD_CACHE_BS_Hint.
                        newSugarBean = null;
                        sendADD_CACHE_BS_Hint(sugarBean);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LocalUtils.write(e);
                }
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
     * 解析服务器返回的血糖数据并存入本地数据库
     */
    private void parseJson(String data) {
        // Runs on getBloodData's worker thread; dates in the server JSON use yyyy-MM-dd HH:mm:ss.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        List<BloodSugarBeanIntl> intlList = gson.fromJson(data, new TypeToken<ArrayList<BloodSugarBeanIntl>>() {
        }.getType());
        // Any page number up to 1, including the -1 a 101 result sets, empties the local table
        // through impl.deleteAll before inserting; later pages only add rows.
        if (pageNum <= 1) {
            impl.deleteAll();
        }
        // Non-empty page: rows are converted to local beans, inserted together and rendered
        // through RefreshAdapter_Hint.
        if (intlList != null && intlList.size() > 0) {
            dataList.clear();
            for (BloodSugarBeanIntl intl : intlList) {
                dataList.add(new BloodSugarBean(intl));
            }
            impl.addAll(dataList);
            handler.sendEmptyMessage(RefreshAdapter_Hint);
            return;
        }
        // Empty page: the in-memory map and list are cleared, the adapters are refreshed and the
        // spinner stops, without re-reading the database.
        dataMap.clear();
        bloodSugars.clear();
        handler.sendEmptyMessage(REFRESHADAPTER);
        handler.sendEmptyMessage(CONTROLPROGRESS);
    }

    private int mYear;
    private int mMonth;
    private int mDay;

    /**
     * Today's year, 0-based month and day, as read from a fresh Calendar.
     */
    private void initDateTime() {
        Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Sets the working day to today and shows it; onCreate calls it before the first fetch builds
     * its URL from mDate.
     */
    private void setDateTime() {
        initDateTime();
        updateDateDisplay();
    }

    /**
     * Builds mDate as year-MM-dd with zero padding: Calendar's 0-based mMonth 0 becomes "01" and
     * mDay 9 becomes "09". mDate is both the day sent to the server and the text that parseDataNew
     * looks for in each row's testday.
     */
    private void updateDateDisplay() {
        String dateText = "";
        dateText += mYear + "-";
        if ((mMonth + 1) < 10) {
            dateText += "0" + (mMonth + 1);
        } else {
            dateText += String.valueOf(mMonth + 1);
        }
        dateText += "-";
        if ((mDay) < 10) {
            dateText += "0" + mDay;
        } else {
            dateText += mDay;
        }
        tvDate.setText(dateText);
        mDate = dateText;
    }

    private MtitlePopupWindow mtitlePopupWindow;

    /**
     * Removes every pending handler message so no queued step runs against a destroyed activity,
     * clears the image loader's caches and recycles the guide bitmap.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        imageLoader.clearMemoryCache();
        imageLoader.clearDiskCache();
        if (mBgBitmap != null && !mBgBitmap.isRecycled()) {
            mBgBitmap.recycle();
            mBgBitmap = null;
        }
    }

    /**
     * Closes the popup and the add dialog, then starts the offline check, which only keeps
     * re-posting itself while the network is down.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mtitlePopupWindow != null) {
            mtitlePopupWindow.dismiss();
        }
        if (addDialog != null)
            addDialog.dismiss();

        handler.sendEmptyMessage(NET_UNCONNETED);
    }

    /**
     * Recounts pending rows so the upload buttons match the database after returning from another
     * screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        showSyncNotify();

        if (!BaseApplication.roled.equals("1")) {
            initMsg();
        }
    }

    /**
     * Local-only render behind the busy flag: while the spinner shows it only reports that a
     * refresh is running; otherwise it shows the spinner, which CONTROLPROGRESS at the end of
     * parseDataNew hides.
     */
    public void parseData() {
        if (null != progressBar && progressBar.getVisibility() == View.VISIBLE) {
            ToastShow.toastShow(this, "已经在刷新数据...");
            Log.d(TAG, "已经在刷新数据...");
            LocalUtils.write(TAG, "已经在刷新数据...");
            return;
        }
        showDialog(true);
        parseDataNewThread();
    }

    /**
     * Moves the database read and grouping off the main thread.
     */
    public void parseDataNewThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                parseDataNew();
            }
        }).start();
    }

    /**
     * Synchronized on the activity, so two renders started close together run one after another on
     * the shared lists. Reads every cached row, builds one patient bean per uhid, orders patients
     * by bed, groups each patient's rows for mDate into appointments, meal marks and readings per
     * period, attaches the doctor order, flattens the readings for the list view, then posts
     * REFRESHADAPTER and CONTROLPROGRESS.
     */
    public synchronized void parseDataNew() {

        dataList.clear();
        dataList.addAll(impl.getAll());

        // Cancels any pending offline check; onPause starts a new one.
        handler.removeMessages(NET_UNCONNETED);
        // Empty cache: every derived list is cleared so both views show nothing, and the spinner
        // is released.
        if (dataList.size() == 0) {
            dataListTemp.clear();
            dataMap.clear();
            bloodSugars.clear();
            listviewdataListTemp.clear();
            handler.sendEmptyMessage(REFRESHADAPTER);
            handler.sendEmptyMessage(CONTROLPROGRESS);
            return;
        }
        dataMapNew.clear();
        dataListTemp.clear();
        listviewdataListTemp.clear();

        List<BloodSugarBean> listBlood = new ArrayList<>();
        listBlood.addAll(dataList);

        // Rows are keyed by uhid as a string, so dataMapNew ends with exactly one row per patient,
        // which only supplies the patient's header fields.
        for (BloodSugarBean blood : listBlood) {
            if (!dataMapNew.containsKey(blood.uhid)) {
                dataMapNew.put(blood.uhid + "", blood);
            }
        }

        Set<String> keys = dataMapNew.keySet();

        List<XueTangJiLuBean> data1 = new ArrayList<>();
        List<XueTangJiLuBean> data2 = new ArrayList<>();
        List<XueTangJiLuBean> data3 = new ArrayList<>();
        List<XueTangJiLuBean> data4 = new ArrayList<>();
        for (String key : keys) {
            BloodSugarBean blood = dataMapNew.get(key);
            XueTangJiLuBean bean = new XueTangJiLuBean(blood);
            // sortBed removes spaces, hyphens, CJK characters and plus signs so the rest can be
            // parsed as a number: "+12", "1-2" and a CJK-prefixed "12" all become "12".
            bean.sortBed = StringUtils.getString(bean.bednumber).replaceAll(" ", "").replaceAll("-", "").replaceAll("[\\u4E00-\\u9FA5]+", "").replaceAll("\\+", "");

            // Buckets beds by format: a run of CJK characters then digits goes to data1, one or
            // more plus signs then digits to data2, digits only to data3, anything else to data4.
            if (StringUtils.getString(blood.bednumber).matches("[\\u4E00-\\u9FA5]+[0-9]+")) {
                data1.add(bean);
            } else if (StringUtils.getString(blood.bednumber).matches("\\++[0-9]+")) {
                data2.add(bean);
            } else if (StringUtils.getString(blood.bednumber).matches("[0-9]+")) {
                data3.add(bean);
            } else {
                data4.add(bean);
            }
        }

        // Numeric order on sortBed, so "9" sorts before "10" unlike string order; a value that
        // does not parse counts as -1 and sorts first. The same comparator is repeated for data2
        // and data1.
        Collections.sort(data3, new Comparator<BloodSugarBean>() {
            @Override
            public int compare(BloodSugarBean bloodSugarBean, BloodSugarBean t1) {
                int int1 = -1;
                int int2 = -1;
                try {
                    int1 = Integer.parseInt(bloodSugarBean.sortBed);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    int2 = Integer.parseInt(t1.sortBed);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (int1 < int2) {
                    return -1;
                }
                if (int1 > int2) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        Collections.sort(data2, new Comparator<BloodSugarBean>() {
            @Override
            public int compare(BloodSugarBean bloodSugarBean, BloodSugarBean t1) {
                int int1 = -1;
                int int2 = -1;
                try {
                    int1 = Integer.parseInt(bloodSugarBean.sortBed);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    int2 = Integer.parseInt(t1.sortBed);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (int1 < int2) {
                    return -1;
                }
                if (int1 > int2) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        Collections.sort(data1, new Comparator<BloodSugarBean>() {
            @Override
            public int compare(BloodSugarBean bloodSugarBean, BloodSugarBean t1) {
                int int1 = -1;
                int int2 = -1;
                try {
                    int1 = Integer.parseInt(bloodSugarBean.sortBed);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    int2 = Integer.parseInt(t1.sortBed);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (int1 < int2) {
                    return -1;
                }
                if (int1 > int2) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        // data4 compares only the digits left after removing every non-digit: "3A" and "3" both
        // give 3, and on a tie the longer bed string comes first, so "3A" precedes "3". No digits
        // at all, or more digits than an int holds, falls back to -1.
        Pattern p = Pattern.compile("\\D");
        Collections.sort(data4, new Comparator<BloodSugarBean>() {
            @Override
            public int compare(BloodSugarBean bloodSugarBean, BloodSugarBean t1) {
                int int1 = -1;
                int int2 = -1;
                try {
                    int1 = Integer.parseInt(p.matcher(StringUtils.getString(bloodSugarBean.bednumber).trim()).replaceAll(""));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    int2 = Integer.parseInt(p.matcher(StringUtils.getString(t1.bednumber).trim()).replaceAll(""));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (int1 == int2) {
                    String bednumber1 = StringUtils.getString(bloodSugarBean.bednumber).trim();
                    String bednumber2 = StringUtils.getString(t1.bednumber).trim();
                    if (bednumber1.length() == bednumber2.length()) {
                        return 0;
                    } else if (bednumber1.length() > bednumber2.length()) {
                        return -1;
                    } else {
                        return 1;
                    }
                } else if (int1 > int2) {
                    return 1;
                } else {
                    return -1;
                }

            }
        });
        // Final patient order: digit-only beds, then plus-prefixed, then CJK-prefixed, then all
        // others.
        dataListTemp.addAll(data3);
        dataListTemp.addAll(data2);
        dataListTemp.addAll(data1);
        dataListTemp.addAll(data4);

        // Newest test first, so index 0 of each period's reading list is the latest, which is what
        // the grid cell shows first; testTimeComparator2 below is the ascending mirror used for
        // the flat list.
        Comparator<BloodSugarBean> testTimeComparator = new Comparator<BloodSugarBean>() {
            @Override
            public int compare(BloodSugarBean lhs, BloodSugarBean rhs) {
                long l1 = 0;
                long l2 = 0;
                try {
                    l1 = lhs.testtime;
                    l2 = rhs.testtime;
                } catch (Exception e) {
                    return 0;
                }
                long i = l1 - l2;
                if (i == 0) {
                    return 0;
                }
                return i >= 0 ? -1 : 1;
            }
        };
        Comparator<BloodSugarBean> testTimeComparator2 = new Comparator<BloodSugarBean>() {
            @Override
            public int compare(BloodSugarBean lhs, BloodSugarBean rhs) {
                long l1 = 0;
                long l2 = 0;
                try {
                    l1 = lhs.testtime;
                    l2 = rhs.testtime;
                } catch (Exception e) {
                    return 0;
                }
                long i = l1 - l2;
                if (i == 0) {
                    return 0;
                }
                return i >= 0 ? 1 : -1;
            }
        };
        // Appointments and meal marks are also kept newest first; saveData treats chifan index 0,
        // sorted by tjtime, as the latest mark.
        Comparator<BloodSugarBean> yyTimeComparator = new Comparator<BloodSugarBean>() {
            @Override
            public int compare(BloodSugarBean lhs, BloodSugarBean rhs) {
                long l1 = 0;
                long l2 = 0;
                try {
                    l1 = lhs.yytime;
                    l2 = rhs.yytime;
                } catch (Exception e) {
                    return 0;
                }
                long i = l1 - l2;
                if (i == 0) {
                    return 0;
                }
                return i >= 0 ? -1 : 1;
            }
        };


        Comparator<BloodSugarBean> tjTimeComparator = new Comparator<BloodSugarBean>() {
            @Override
            public int compare(BloodSugarBean lhs, BloodSugarBean rhs) {
                long l1 = 0;
                long l2 = 0;
                try {
                    l1 = lhs.tjtime;
                    l2 = rhs.tjtime;
                } catch (Exception e) {
                    return 0;
                }
                long i = l1 - l2;
                if (i == 0) {
                    return 0;
                }
                return i >= 0 ? -1 : 1;
            }
        };

        //根据uhid归类数据
        for (XueTangJiLuBean bean : dataListTemp) {
            for (BloodSugarBean b : listBlood) {
                // A row joins a patient by uhid and must have a testday containing mDate; one row
                // can enter several groups, for example a reading that also carries an appointment
                // time.
                if (bean.uhid == b.uhid) {//确定病人，根据uhid归类


                    if (StringUtils.getString(b.testday).contains(mDate)) {//确定是当天的
                        if (b.yytime > 0) {
                            // Appointments and readings are only added under subtype keys the bean
                            // already has, so a row whose subtype has no list is dropped; the
                            // contains check keeps a row from being added twice.
                            if (bean.yuyue.containsKey(b.subtype + "") && !bean.yuyue.get(b.subtype + "").contains(b)) {
                                bean.yuyue.get(b.subtype + "").add(b);
                            }
                        }
                        if (b.remindertime > 0) {
                            if (!bean.chifan.contains(b)) {
                                bean.chifan.add(b);
                            }
                        }
                        // A reading counts if it has a value or if its description matches
                        // NativeMethodUtils.matchesBS, so entries recorded only by description
                        // still appear.
                        if ((b.bloodSugarValue != null && !b.bloodSugarValue.equals(""))
                                || (b.description + "").matches(NativeMethodUtils.matchesBS)) {
                            if (bean.xuetang.containsKey(b.subtype + "") && !bean.xuetang.get(b.subtype + "").contains(b)) {
                                bean.xuetang.get(b.subtype + "").add(b);
                            }
                        }
                    }

                }
            }


            for (int i = 0; i < MyConstant.subtype.length; i++) {
                List<BloodSugarBean> beanList = bean.yuyue.get(MyConstant.subtype[i]);
                if (beanList != null && beanList.size() > 0) {
                    Collections.sort(beanList, yyTimeComparator);
                }
                beanList = bean.xuetang.get(MyConstant.subtype[i]);
                if (beanList != null && beanList.size() > 0) {
                    Collections.sort(beanList, testTimeComparator);
                }
            }
            if (bean.chifan != null && bean.chifan.size() > 0) {
                Collections.sort(bean.chifan, tjTimeComparator);
            }
            // Attaches a copy of the first order whose patientInHospital.uhid equals this
            // patient's uhid as a string; yiZhuList was rebuilt by syncyiZhuList before the
            // readings were fetched.
            if (yiZhuList != null && yiZhuList.size() > 0) {
                for (BloodSugarApi_searchDoctorSignByBranchAndDateBean yiZhu : yiZhuList) {
                    if ((bean.uhid + "").equals(yiZhu.patientInHospital.uhid)) {
                        bean.yizhu = new BloodSugarApi_searchDoctorSignByBranchAndDateBean(yiZhu);
                        break;
                    }
                }
            }

        }


        // Flattens every reading into the list-view data; this loop expects xuetang to hold a list
        // for every key in MyConstant.subtype.
        for (XueTangJiLuBean bean : dataListTemp) {

            for (int i = 0; i < MyConstant.subtype.length; i++) {
                if (bean.xuetang.get(MyConstant.subtype[i]).size() > 0) {
                    for (BloodSugarBean bl : bean.xuetang.get(MyConstant.subtype[i])) {
                        listviewdataListTemp.add(bl);
                    }
                }
            }
        }

        // Filtering happens after grouping, so the grid's patients and the list's records obey the
        // same search filters.
        if (isSearch) {
            filterData(dataListTemp, listviewdataListTemp);
        }
        // Two passes: ascending by test time, then by bed. Collections.sort is stable, so records
        // of the same bed keep their oldest-first order after the second pass.
        Collections.sort(listviewdataListTemp, testTimeComparator2);


        Collections.sort(listviewdataListTemp, new Comparator<BloodSugarBean>() {
            @Override
            public int compare(BloodSugarBean bloodSugarBean, BloodSugarBean t1) {
                int int1 = -1;
                int int2 = -1;
                try {
                    int1 = Integer.parseInt(p.matcher(StringUtils.getString(bloodSugarBean.bednumber).trim()).replaceAll(""));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    int2 = Integer.parseInt(p.matcher(StringUtils.getString(t1.bednumber).trim()).replaceAll(""));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (int1 == int2) {
                    String bednumber1 = StringUtils.getString(bloodSugarBean.bednumber).trim();
                    String bednumber2 = StringUtils.getString(t1.bednumber).trim();
                    if (bednumber1.length() == bednumber2.length()) {
                        return 0;
                    } else if (bednumber1.length() > bednumber2.length()) {
                        return -1;
                    } else {
                        return 1;
                    }
                } else if (int1 > int2) {
                    return 1;
                } else {
                    return -1;
                }
            }
        });

        handler.sendEmptyMessage(REFRESHADAPTER);
        handler.sendEmptyMessage(CONTROLPROGRESS);
    }

    /**
     * The first pass filters patient beans and the second flat records with the same rules:
     * doctname must be non-null and contain docName, name must contain patName, bednumber must
     * contain bedNum, then blType decides. An empty filter string is contained in every string, so
     * cleared filters keep everything that passes blType.
     */
    private void filterData(List<XueTangJiLuBean> beds, List<BloodSugarBean> beds2) {
        for (int i = 0; i < 2; i++) {
            if (i == 0) {
                List<XueTangJiLuBean> beansTemp = new ArrayList<>();
                for (XueTangJiLuBean bean : beds) {
                    if (null != bean.doctname) {
                        if (bean.doctname.contains(docName) && bean.name.contains(patName) && bean.bednumber.contains("" + bedNum)) {
                            if (blType == 1) {
                                if (null != bean.doctid && bean.doctid.equals(BaseApplication.useid)) {
                                    beansTemp.add(bean);
                                }
                            } else if (blType == 2) {
                                if (bean.addsf != 1) {
                                    beansTemp.add(bean);
                                }
                            } else if (blType == 3) {
                                beansTemp.add(bean);
                            }
                        }
                    }
                }
                // The lists are replaced in place, so the caller's own lists change.
                beds.clear();
                beds.addAll(beansTemp);
            } else if (i == 1) {
                List<BloodSugarBean> beansTemp = new ArrayList<>();
                for (BloodSugarBean bean : beds2) {
                    if (null != bean.doctname) {
                        if (bean.doctname.contains(docName) && bean.name.contains(patName) && bean.bednumber.contains("" + bedNum)) {

                            if (blType == 1) {
                                if (null != bean.doctid && bean.doctid.equals(BaseApplication.useid)) {
                                    beansTemp.add(bean);
                                }
                            } else if (blType == 2) {
                                if (bean.addsf != 1) {
                                    beansTemp.add(bean);
                                }
                            } else if (blType == 3) {
                                beansTemp.add(bean);
                            }
                        }
                    }
                }
                beds2.clear();
                beds2.addAll(beansTemp);
            }
        }
    }


    /**
     * Recounts pending rows from the database first. Offline, the commit and look buttons are
     * shown whenever the commit button is hidden or hasCommit is positive, so they end up visible;
     * online they are hidden once neither pending list has entries and otherwise left as they are.
     */
    public void showSyncNotify() {
        findUnuploadedBsData();
        if (!WifiUtils.isNetConnected(this)) {
            if ((null != cbDataCommit && null != cb_data_look && cbDataCommit.getVisibility() == View.GONE)
                    || hasCommit > 0) {//数据没有提交就显示数据提交
                cbDataCommit.setVisibility(View.VISIBLE);
                cb_data_look.setVisibility(View.VISIBLE);
            }
        } else {
            if (null != cbDataCommit && null != cb_data_look && null != sydcBs && sydcBs.size() <= 0
                    && null != syncEm && syncEm.size() <= 0) {//没有待同步的数据
                cbDataCommit.setVisibility(View.GONE);
                cb_data_look.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Posts to the UI thread, so workers may call it. true shows the spinner and disables the
     * commit button, false reverses both; spinner visibility is the busy flag read by parseData,
     * getSyncData and grid taps.
     */
    public void showDialog(final boolean isShow) {
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isShow && progressBar != null) {
                    if (cbDataCommit != null) {
                        cbDataCommit.setClickable(true);
                        cbDataCommit.setFocusable(true);
                    }
                    progressBar.setVisibility(View.GONE);
                } else if (progressBar != null) {
                    if (cbDataCommit != null) {
                        cbDataCommit.setClickable(false);
                        cbDataCommit.setFocusable(false);
                    }
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Callback from the base class: a string containing MyConstant.YiTiJiModel schedules a resync
     * after MyConstant.YITIJIFRESHTIME ms. It always returns an empty string.
     */
    @Override
    public Object onBackData(Object object) {
        boolean status = object instanceof String && ((String) object).contains(MyConstant.YiTiJiModel);
        if (status) {
            handler.sendEmptyMessageDelayed(YITIJI, MyConstant.YITIJIFRESHTIME);
        }
        return "";
    }

    private void initMsg() {
    }

    /**
     * Header row of the grid: cells 0 to 2 are fixed labels, and each cell from 3 on shows
     * subTypeList entry position - 3, so header and body line up as long as both use subTypeSize.
     */
    private class GridViewTitleAdapter extends
            RecyclerView.Adapter<ViewHolderGrid> {


        public GridViewTitleAdapter() {
        }

        // 创建新View，被LayoutManager所调用
        @Override
        public ViewHolderGrid onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View v = View.inflate(context, R.layout.adapter_mainactivity_item, null);
            return new ViewHolderGrid(v);
        }

        // 将数据与界面进行绑定的操作
        @Override
        public void onBindViewHolder(ViewHolderGrid viewHolder, int position) {
            TextView textview = viewHolder.text;
            switch (position) {
                case 0:
                    textview.setText("床号");
                    break;
                case 1:
                    textview.setText("患者");
                    break;
                case 2:
                    textview.setText("医生");
                    break;
                default:
                    // With five periods subTypeSize is 8, and cell 7 shows subTypeList entry 4.
                    SubTypeBean subTypeBean = BaseApplication.subTypeList.get(position - 3);
                    textview.setText(subTypeBean.getTitle());
                    break;
            }
        }


        @Override
        public int getItemCount() {
            return subTypeSize;
        }
    }

    class ViewHolderGrid extends RecyclerView.ViewHolder {

        TextView text;

        public ViewHolderGrid(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.textview);
        }
    }

    /**
     * Maps a signal reading to one of the five SIGNAL_STRENGTH levels and stores it in
     * singleStrengState. LTE is tried first, then GSM, then the branches chosen by
     * WifiUtils.getMark; when none applies the previous level is kept.
     */
    private class MyPhoneStateListener extends PhoneStateListener {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            String str = signalStrength.toString();
            String[] parts = str.split(" ");
            int asu = 0;
            int dbm = 0;
            // 无法识别的网络类型保持原有信号等级
            int level = singleStrengState;
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // On LTE the ninth space-separated token of SignalStrength.toString() is read as asu
            // and converted as 2 × asu − 113: asu 20 gives −73, GREAT; asu 10 gives −93, MODERATE.
            if (telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE && parts.length > 8) {
                // LTE 下从信号描述字符串的第 9 项读取 asu
                asu = Integer.parseInt(parts[8]);
                dbm = asu * 2 - 113;
                if (dbm >= -75) {
                    level = SIGNAL_STRENGTH_GREAT;
                } else if (dbm >= -85) {
                    level = SIGNAL_STRENGTH_GOOD;
                } else if (dbm >= -95) {
                    level = SIGNAL_STRENGTH_MODERATE;
                } else if (dbm >= -100) {
                    level = SIGNAL_STRENGTH_POOR;
                } else {
                    level = SIGNAL_STRENGTH_NONE_OR_UNKNOWN;
                }
            } else if (signalStrength.isGsm()) {
                // getGsmSignalStrength reports asu 0 to 31, or 99 when unknown; known values use
                // the same 2 × asu − 113 conversion, so asu 12 gives −89, which is MODERATE.
                if (signalStrength.getGsmSignalStrength() != 99) {
                    asu = signalStrength.getGsmSignalStrength() * 2 - 113;
                } else {
                    asu = signalStrength.getGsmSignalStrength();
                }

                if (asu >= -75) {
                    level = SIGNAL_STRENGTH_GREAT;
                } else if (asu >= -85) {
                    level = SIGNAL_STRENGTH_GOOD;
                } else if (asu >= -90) {
                    level = SIGNAL_STRENGTH_MODERATE;
                } else if (asu >= -100) {
                    level = SIGNAL_STRENGTH_POOR;
                } else {
                    level = SIGNAL_STRENGTH_NONE_OR_UNKNOWN;
                }
            } else if (WifiUtils.getMark(Tel) == 0) {
                asu = signalStrength.getGsmSignalStrength();
                if (asu < 0 || asu >= 99) {
                    level = SIGNAL_STRENGTH_NONE_OR_UNKNOWN;
                } else {
                    if (asu >= 16) {
                        level = SIGNAL_STRENGTH_GREAT;
                    } else if (asu >= 8) {
                        level = SIGNAL_STRENGTH_GOOD;
                    } else if (asu >= 4) {
                        level = SIGNAL_STRENGTH_MODERATE;
                    } else {
                        level = SIGNAL_STRENGTH_POOR;
                    }
                }
            } else if (WifiUtils.getMark(Tel) == 1) {
                dbm = signalStrength.getCdmaDbm();
                if (dbm >= -75) {
                    level = SIGNAL_STRENGTH_GREAT;
                } else if (dbm >= -85) {
                    level = SIGNAL_STRENGTH_GOOD;
                } else if (dbm >= -90) {
                    level = SIGNAL_STRENGTH_MODERATE;
                } else if (dbm >= -100) {
                    level = SIGNAL_STRENGTH_POOR;
                } else {
                    level = SIGNAL_STRENGTH_NONE_OR_UNKNOWN;
                }
            } else if (WifiUtils.getMark(Tel) == 2) {
                dbm = signalStrength.getEvdoDbm();
                if (dbm >= -65) {
                    level = SIGNAL_STRENGTH_GREAT;
                } else if (dbm >= -75) {
                    level = SIGNAL_STRENGTH_GOOD;
                } else if (dbm >= -80) {
                    level = SIGNAL_STRENGTH_MODERATE;
                } else if (dbm >= -95) {
                    level = SIGNAL_STRENGTH_POOR;
                } else {
                    level = SIGNAL_STRENGTH_NONE_OR_UNKNOWN;
                }
            }
            singleStrengState = level;
        }
    }

    /**
     * 点击弹出对话框
     */
    private AlertDialog addDialog;
    /**
     * Period checkbox grid, shown only in the doctor-order mode of the add dialog.
     */
    private GridView addGrid;

    /**
     * Builds the four-mode add dialog for one patient and period. The radio group sets index: "1"
     * readings, "2" appointments, "3" meal marks, "4" doctor-order periods, and each mode rebinds
     * the shared list to the matching group of xueTangJiLuBean. Save goes to onClick, which reads
     * the time picker and calls saveData with the current index. Opening cancels the offline check
     * and resets descriptionType.
     */
    private void showAddSugarDialog(int subType, final XueTangJiLuBean xueTangJiLuBean) {
        dialogDismiss(addDialog);
        handler.removeMessages(NET_UNCONNETED);
        descriptionType = 0;
        addDialog = new AlertDialog.Builder(context).create();
        View dialogView = View.inflate(context, R.layout.dialog_blood_sugar_add, null);
        dialogView.setBackgroundColor(Color.TRANSPARENT);
        final LinearLayout ll_surgar_status = (LinearLayout) dialogView.findViewById(R.id.ll_surgar_status);
        final TextView xt_xtz = (TextView) dialogView.findViewById(R.id.xt_xtz);
        Spinner et_description = (Spinner) dialogView.findViewById(R.id.et_description);
        et_description.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The spinner choice is turned into descriptionType by
                // NativeMethodUtils.getStateSelect, which also receives the value field.
                descriptionType = NativeMethodUtils.getStateSelect(xt_xtz, i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        String[] mItems = getResources().getStringArray(R.array.description);
        et_description.setAdapter(new SpinnerAdapterMe(this, mItems));

        final RadioGroup rg_title = (RadioGroup) dialogView.findViewById(R.id.radio_title);
        tvBloodType = (TextView) dialogView.findViewById(R.id.tv_blood_type);
        tvBloodType.setText(BaseApplication.getSubTypeName(subType) + "血糖:");

        //添加标记或预约用
        timePicker = (MyDialogTimePicker) dialogView.findViewById(R.id.timePicker);
        list = (MyListView) dialogView.findViewById(R.id.listView);
        scrollView = (ObservableScrollView) dialogView.findViewById(R.id.scrollView);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setScrollViewListener(new ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                //scrollview滑动状态时显示滚动条
                scrollView.setVerticalScrollBarEnabled(true);
            }
        });
        list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {//抬起时允许ScrollView拦截事件，其余时候由listView自身处理滑动
                    scrollView.requestDisallowInterceptTouchEvent(false);
                } else {
                    scrollView.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
        tvTimeName = (TextView) dialogView.findViewById(R.id.tv_time_name);
        LinearLayout ll_surgar_add = (LinearLayout) dialogView.findViewById(R.id.ll_surgar_add);

        etBloodSugar = (EditText) dialogView.findViewById(R.id.et_blood_sugar);
        // sex "2" selects the pink ♀ markup, anything else the blue ♂; the header is rendered
        // through Html.fromHtml.
        if (xueTangJiLuBean.sex.equals("2")) {
            TextView textView = (TextView) dialogView.findViewById(R.id.tv_bed_num);

            String content = xueTangJiLuBean.bednumber + "床  " + xueTangJiLuBean.name + ("  <font color='#F14794'>" + "♀") + StringUtils.getString(xueTangJiLuBean.age) + "</font>  " + StringUtils.getString(xueTangJiLuBean.inhosnumber);
            textView.setText(Html.fromHtml(content));
        } else {
            TextView textView = (TextView) dialogView.findViewById(R.id.tv_bed_num);
            String content = xueTangJiLuBean.bednumber + "床  " + xueTangJiLuBean.name + ("  <font color='#467AB8'>" + "♂") + StringUtils.getString(xueTangJiLuBean.age) + "</font>  " + StringUtils.getString(xueTangJiLuBean.inhosnumber);
            textView.setText(Html.fromHtml(content));
        }
        saveBtn = (Button) dialogView.findViewById(R.id.save_btn);
        Button cancleBtn = (Button) dialogView.findViewById(R.id.cancel_btn);
        addGrid = (GridView) dialogView.findViewById(R.id.grid);
        addGrid.setSelector(new ColorDrawable(0));
        saveBtn.setClickable(true);
        saveBtn.setFocusable(true);
        saveBtn.setOnClickListener(this);
        cancleBtn.setOnClickListener(this);
        // The dialog opens in reading mode; index must be set before a ListViewAdapter is built,
        // because its constructor passes the current index to the base adapter.
        index = "1";
        rg_title.check(R.id.rb_surgar_add);
        xianshiXueTangTianJia(ll_surgar_add, subType, xueTangJiLuBean);
        rg_title.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.rb_surgar_add) {//血糖添加开始
                    ll_surgar_status.setVisibility(View.VISIBLE);
                } else {
                    ll_surgar_status.setVisibility(View.GONE);
                }
                switch (i) {
                    case R.id.rb_surgar_add:
                        xianshiXueTangTianJia(ll_surgar_add, subType, xueTangJiLuBean);
                        break;
                    case R.id.rb_surgar_yj://预约

                        scrollView.setVisibility(View.VISIBLE);
                        ll_surgar_add.setVisibility(View.INVISIBLE);
                        list.setVisibility(View.VISIBLE);
                        tvTimeName.setText(UIUtils.getString(R.string.AppointmentTime));

                        tvBloodType.setVisibility(View.VISIBLE);
                        tvBloodType.setText(UIUtils.getString(R.string.AppointmentSettle));
                        addGrid.setVisibility(View.GONE);

                        index = "2";
                        dialogAdapter = null;
                        // ListViewAdapter binds rows from bloodSugarBean and subtype_item rather
                        // than from the list it is given, so the list passed here must be the same
                        // group it will read.
                        dialogAdapter = new ListViewAdapter(xueTangJiLuBean.yuyue.get(subType + ""));
                        list.setAdapter(dialogAdapter);
                        break;

                    case R.id.rb_surgar_eat://进餐标记开始
                        scrollView.setVisibility(View.VISIBLE);
                        ll_surgar_add.setVisibility(View.INVISIBLE);
                        list.setVisibility(View.VISIBLE);
                        addGrid.setVisibility(View.GONE);
                        tvTimeName.setText(UIUtils.getString(R.string.eatTime));
                        tvBloodType.setVisibility(View.VISIBLE);
                        tvBloodType.setText("已标时间:");

                        index = "3";
                        dialogAdapter = null;
                        dialogAdapter = new ListViewAdapter(xueTangJiLuBean.chifan);
                        list.setAdapter(dialogAdapter);
                        break;
                    case R.id.rb_order_yy:
                        scrollView.setVisibility(View.GONE);
                        addGrid.setVisibility(View.VISIBLE);

                        // yySubtypes is rebuilt from the patient's current order, whose content is
                        // a comma-separated list of period codes; empty items are skipped, so
                        // "1,,3" gives [1, 3].
                        if (yySubtypes == null) {
                            yySubtypes = new ArrayList<>();
                        } else {
                            yySubtypes.clear();
                        }

                        if (!(xueTangJiLuBean.yizhu == null) && !StringUtils.getString(xueTangJiLuBean.yizhu.content).equals("")) {
                            String[] split = xueTangJiLuBean.yizhu.content.split(",");
                            for (String str : split) {
                                if (!StringUtils.getString(str).equals("")) {
                                    yySubtypes.add(str);
                                }
                            }
                        }
                        Log.i(TAG, "------yySubtypes:" + yySubtypes.size());


                        addGrid.setAdapter(null);
                        MyGridViewAdapter2 myGridViewAdapter2 = new MyGridViewAdapter2(BaseApplication.subTypeList);
                        addGrid.setAdapter(myGridViewAdapter2);
                        index = "4";
                        break;
                }
            }
        });

        addDialog.setView(dialogView, 0, 0, 0, 0);
        addDialog.show();
        addDialog.getWindow().setLayout((int) getResources().getDimension(R.dimen.x750), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 显示血糖添加
     */
    private void xianshiXueTangTianJia(LinearLayout ll_surgar_add, int subType, XueTangJiLuBean bloodSugarBean) {
        // Puts the dialog into reading mode: shows the entry row, sets index "1" and binds the
        // period's readings.
        scrollView.setVisibility(View.VISIBLE);
        ll_surgar_add.setVisibility(View.VISIBLE);
        list.setVisibility(View.VISIBLE);
        tvBloodType.setVisibility(View.VISIBLE);
        tvBloodType.setText(BaseApplication.getSubTypeName(subType) + "血糖:");

        addGrid.setVisibility(View.GONE);
        tvTimeName.setText(UIUtils.getString(R.string.MonitorTime));
        index = "1";
        dialogAdapter = null;
        dialogAdapter = new ListViewAdapter(bloodSugarBean.xuetang.get(subType + ""));
        list.setAdapter(dialogAdapter);
    }


    /**
     * 删除进餐标记，无网时只能删除尚未上传的标记
     */
    private void delEatMarkTime(final List<BloodSugarBean> listBl, final BloodSugarBean bloodSugar, final ListViewAdapter adapter) {

        // Online: asks the server to delete the meal mark by the patient's uhid and clears the
        // local row on code 1. Offline: the pending count drops by one; marks already uploaded
        // (eatmarkcommit not 0) are refused and unsent ones are cleared locally.
        String url = ReqUrl.ROOT_URL + "/Imgive/api/bloodSugarApi_deleteEatTime.action?uhid=" + bloodSugar.uhid;
        LogUtil.i("", "url=" + url);

        if (WifiUtils.isNetConnected(context)) {
            showDialog(true);

            new ConnectionUtils().sendGetRequest(url, new Callback.CommonCallback<String>() {
                @Override
                public void onError(Throwable e, boolean isOnCallback) {
                    handler.sendEmptyMessage(OPERATION_FAILARE_Hint);
                    LocalUtils.write(e);
                }

                @Override
                public void onSuccess(String s) {
                    LocalUtils.write("MainActivity.class", "url--" + url + "\nresult--" + s);
                    try {
                        LogUtil.i("", "result=" + s);
                        JSONObject jsonObject = new JSONObject(s).getJSONObject("result").getJSONObject("status");
                        int code = jsonObject.getInt("code");
                        if (1 == code) {
                            delCacheData(listBl, bloodSugar, adapter);
                        } else {
                            handler.sendEmptyMessage(OPERATION_FAILARE_Hint);
                        }

                    } catch (JSONException e) {
                        handler.sendEmptyMessage(SYSTEM_ERROR);
                        e.printStackTrace();
                        LocalUtils.write(e);
                    }
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });
        } else {
            hasCommit--;
            if (bloodSugar.eatmarkcommit != 0) {
                //已上传的标记无网时不能删除
                handler.sendEmptyMessage(Add_BS_FAILARE);
            } else {
                delCacheData(listBl, bloodSugar, adapter);
            }
        }
    }

    /**
     * 显示医嘱血糖时段选择对话框
     */
    private void showAddSugarDialog2() {
        // Dialog for role "0": a period checkbox grid prefilled from the patient's current order.
        // Saving joins the checked codes with commas and sends them with the order id, or an empty
        // dsId when the patient has no order; dealResult handles the answer under
        // saveDoctorsignUrl.
        dialogDismiss(addDialog);
        handler.removeMessages(NET_UNCONNETED);
        addDialog = new AlertDialog.Builder(context).create();
        View dialogView = View.inflate(context, R.layout.dialog_doctor_sign_add, null);
        dialogView.setBackgroundColor(Color.TRANSPARENT);

        saveBtn = (Button) dialogView.findViewById(R.id.save_btn);
        Button cancleBtn = (Button) dialogView.findViewById(R.id.cancel_btn);
        orderSignGrid = (GridView) dialogView.findViewById(R.id.grid);
        saveBtn.setClickable(true);
        saveBtn.setFocusable(true);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                content = "";
                // Joins in checkbox order: yySubtypes [1, 3, 5] becomes "1,3,5", and nothing
                // checked sends an empty content.
                if (null != yySubtypes && yySubtypes.size() > 0) {
                    content = yySubtypes.get(0);
                    for (int i = 1; i < yySubtypes.size(); i++) {
                        content += "," + yySubtypes.get(i);
                    }
                }
                //没有医嘱时 dsId 传空
                String dsId = bloodSugarBean.yizhu != null ? StringUtils.getString(bloodSugarBean.yizhu.id) : "";
                saveDoctorsignUrl = ReqUrl.ROOT_URL + "/Imgive/api/bloodSugarApi_saveDoctorSign.action?uhid=" + bloodSugarBean.uhid + "&doctId=" + BaseApplication.dmid + "&signDate=" + mDate +
                        "&content=" + content + "&dsId=" + dsId;
                sendGetData(saveDoctorsignUrl);
            }
        });
        cancleBtn.setOnClickListener(this);
        index = "4";

        if (yySubtypes == null) {
            yySubtypes = new ArrayList<>();
        } else {
            yySubtypes.clear();
        }

        if (!(bloodSugarBean.yizhu == null) && !StringUtils.getString(bloodSugarBean.yizhu.content).equals("")) {
            String[] split = bloodSugarBean.yizhu.content.split(",");
            for (String str : split) {
                if (!StringUtils.getString(str).equals("")) {
                    yySubtypes.add(str);
                }
            }
        }


        orderSignGrid.setAdapter(null);
        MyGridViewAdapter2 myGridViewAdapter2 = new MyGridViewAdapter2(BaseApplication.subTypeList);
        orderSignGrid.setAdapter(myGridViewAdapter2);
        addDialog.setView(dialogView, 0, 0, 0, 0);
        addDialog.show();
        addDialog.getWindow().setLayout((int) getResources().getDimension(R.dimen.x750), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Pads the dialog window top and bottom by DensityUtil.setMHeight2 and lets it wrap its
     * content.
     */
    private void setDialogHeight(AlertDialog addDialog) {
        Window window = addDialog.getWindow();
        int height = DensityUtil.setMHeight2(this);
        window.getDecorView().setPadding(0, height, 0, height);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    private TextView tvBloodType;

    private AlertDialog mDialog;
    private MyDatePicker datePicker;
    private TextView tvTitle;

    /**
     * 日期选择
     */
    private void showDatePicker() {
        // Replaces any open picker. The picker's month is shown as it comes while mMonth is
        // 0-based, so the initial title adds 1 and the save handler subtracts 1.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
        mDialog = new AlertDialog.Builder(context).create();
        View dialogView = View.inflate(context, R.layout.dialog_date_picker, null);
        datePicker = (MyDatePicker) dialogView.findViewById(R.id.datepicker);
        tvTitle = (TextView) dialogView.findViewById(R.id.tv_title);
        tvTitle.setText(mYear + UIUtils.getString(R.string.year) + (mMonth + 1) + UIUtils.getString(R.string.month) + mDay + UIUtils.getString(R.string.day));
        datePicker.setCurDate(mYear, mMonth, mDay);
        datePicker.setOnSelectingListener(new MyDatePicker.OnSelectingListener() {
            @Override
            public void selected(boolean selected) {
                int y = datePicker.getYear();
                int m = datePicker.getMonth();
                int d = datePicker.getDayOfMonth();
                tvTitle.setText(y + UIUtils.getString(R.string.year) + m + UIUtils.getString(R.string.month) + d + UIUtils.getString(R.string.day));
            }
        });
        Button saveBtn = (Button) dialogView.findViewById(R.id.save_btn);
        Button cancleBtn = (Button) dialogView.findViewById(R.id.cancel_btn);

        saveBtn.setOnClickListener(new View.OnClickListener() {

            /**
             * 确定按钮
             * */
            @Override
            public void onClick(View v) {
                if (null != datePicker) {
                    // A chosen day resets paging, updates mDate, aligns curDate with it so the
                    // arrows step from the chosen day, then resyncs.
                    setPageNumOne();
                    mYear = datePicker.getYear();
                    mMonth = datePicker.getMonth() - 1;
                    mDay = datePicker.getDayOfMonth();
                    updateDateDisplay();
                    curDate.setTime(MyTime.getTime(mDate));
                    getSyncData();
                }
                mDialog.dismiss();
            }

        });
        cancleBtn.setOnClickListener(new View.OnClickListener() {
            /**
             * 取消按钮
             * */
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }

        });
        dialogView.setBackgroundColor(Color.WHITE);
        mDialog.setView(dialogView, 0, 0, 0, 0);
        mDialog.show();
    }

    /**
     * 血糖记录列表项
     */
    class ViewHolder {
        @ViewInject(value = R.id.tv_record_time)
        TextView tvRecordTime;
        @ViewInject(value = R.id.tv_record_value)
        TextView tvRecordValue;
        @ViewInject(value = R.id.remove_image)
        ImageView removeImage;

        public ViewHolder(View view) {
            x.view().inject(this, view);
        }
    }

    /**
     * Confirm button of the latest delete dialog; delBloodSugar disables it while a delete runs.
     */
    private Button dialog_confirm;

    /**
     * 点击弹出对话框，删除消息记录
     *
     * @param position 列表中的位置
     */
    private void showDelDialog(final int position, final ListViewAdapter adapter) {
        // position indexes the group the dialog list shows for the current index and subtype_item.
        // Confirm closes the add dialog and routes to delBloodSugar for readings and appointments
        // or delEatMarkTime for meal marks; other modes delete nothing.
        final DeleteDialog deleteDialog = new DeleteDialog(this);
        deleteDialog.setContentView(R.layout.layout_dialog);
        dialog_confirm = (Button) deleteDialog.findViewById(R.id.dialog_confirm);
        Button dialog_cancel = (Button) deleteDialog.findViewById(R.id.dialog_cancel);
        dialog_confirm.setClickable(true);
        dialog_confirm.setFocusable(true);
        dialog_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogDismiss(addDialog);
                if ("1".equals(index)) {
                    delBloodSugar(bloodSugarBean.xuetang.get(subtype_item + ""), bloodSugarBean.xuetang.get(subtype_item + "").get(position), adapter);
                } else if ("2".equals(index)) {
                    delBloodSugar(bloodSugarBean.yuyue.get(subtype_item + ""), bloodSugarBean.yuyue.get(subtype_item + "").get(position), adapter);
                } else if ("3".equals(index)) {
                    delEatMarkTime(bloodSugarBean.chifan, bloodSugarBean.chifan.get(position), adapter);
                }

                if (deleteDialog.isShowing() && null != deleteDialog) {
                    deleteDialog.dismiss();
                }
            }
        });
        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteDialog.isShowing() && null != deleteDialog) {
                    deleteDialog.dismiss();
                }

            }
        });
        deleteDialog.show();
    }


    /**
     * 批量上传本地未同步的血糖数据
     */
    private void syncBloodSugarData() {
        // Uploads every pending reading as one JSON array in the file field; duplicates are sent
        // once and removed from the database. Afterwards pending meal marks are synced next if
        // there are any; otherwise the chain continues with SYNC_FINISHED on success or a local
        // re-render on failure.
        Toast.makeText(context, UIUtils.getString(R.string.Uploading), Toast.LENGTH_SHORT).show();

        List<BloodSugarBean> itemSydcBs = new ArrayList<>();
        //重复的待同步数据，需要从本地数据库删除
        List<BloodSugarBean> repeat = new ArrayList<>();
        // Duplicate detection uses List.contains, so it depends on BloodSugarBean.equals; of two
        // equal entries the first is uploaded and the later one goes to impl.deleteAllList.
        for (BloodSugarBean bs : sydcBs) {
            if (!itemSydcBs.contains(bs)) {
                itemSydcBs.add(bs);
            } else {
                repeat.add(bs);
            }
        }
        if (repeat.size() > 0) {
            impl.deleteAllList(repeat);
        }


        String str = new Gson().toJson(itemSydcBs);

        String addBloodSugarUrl = ReqUrl.bloodSugarApi_addBloodSugar;

        RequestParams params = new RequestParams("UTF-8");
        params.addBodyParameter("file", str);

        LogUtil.i("", "url=" + addBloodSugarUrl);
        LogUtil.i("", "Body:" + str);
        LocalUtils.write(TAG, "MainActivity-syncBloodSugarData()批量同步血糖url--" + addBloodSugarUrl + "?file=" + str);

        new ConnectionUtils().sendPostRequest(addBloodSugarUrl, params, new Callback.CommonCallback<String>() {
            @Override
            public void onError(Throwable e, boolean isOnCallback) {
                isSyncEatMarkData(RefreshAdapter_Hint);
                LocalUtils.write(TAG, "syncBloodSugarData()-onError()");
                LocalUtils.write(e);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    LogUtil.i("", "----result" + result);
                    JSONObject jsonObject = new JSONObject(result).getJSONObject("result");
                    int code = jsonObject.getJSONObject("status").getInt("code");
                    if (1 == code) {
                        String data = jsonObject.getString("data");
                        if (!StringUtils.getString(data).equals("")) {
                            // If parseFaileData reports failures, the look button is shown and the
                            // chain stops after a local re-render, skipping meal marks and the
                            // fetch.
                            if (parseFaileData(itemSydcBs, data)) {
                                cb_data_look.setVisibility(View.VISIBLE);
                                handler.sendEmptyMessage(RefreshAdapter_Hint);
                                return;
                            }
                        } else {
                            // Empty data means every record was accepted, so all pending readings
                            // are flagged committed in bulk.
                            handler.sendEmptyMessage(updateSyncData);
                        }
                        isSyncEatMarkData(SYNC_FINISHED);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LocalUtils.write(TAG, "MainActivity-syncBloodSugarData(),批量同步血糖出错了,str=" + str);
                    LocalUtils.write(e);
                }
                // Reached on a code other than 1 or after a JSON error.
                isSyncEatMarkData(RefreshAdapter_Hint);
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
     * 有待同步的进餐标记时先同步标记，否则发送指定的消息
     */
    private void isSyncEatMarkData(int addHint) {
        // When meal marks are pending their upload picks the next step itself, so addHint is
        // posted only when there are none.
        if (syncEm.size() > 0) {
            handler.sendEmptyMessage(SyncEatMarkCollection);
        } else {
            handler.sendEmptyMessage(addHint);
        }
    }

    /**
     * Returns true when at least one uploaded record is in the failure list. A record fails
     * when both its uid and its addtime, formatted by MyTime.getDateTime, match a failure entry.
     * Every other record is marked committed individually. A parse error commits nothing and
     * returns true, so the caller stops before the fetch.
     */
    private boolean parseFaileData(List<BloodSugarBean> bloods, String str) {
        try {
            Gson gson = new GsonBuilder().setDateFormat("MMM dd, yyyy h:mm:ss a").create();
            List<FailData> intlList = gson.fromJson(str, new TypeToken<ArrayList<FailData>>() {
            }.getType());
            if (null != intlList && null != bloods) {
                StringBuffer buffer = new StringBuffer();
                for (BloodSugarBean blod : bloods) {
                    boolean flag = true;
                    for (FailData fail : intlList) {//判断将要上传的数据和返回的失败数据是否相等
                        if (StringUtils.getString(blod.uid).equals(StringUtils.getString(fail.uid))) {
                            if (fail.addtime != null && MyTime.getDateTime(blod.addtime).equals(MyTime.getDateTime(fail.addtime))) {
                                buffer.append(blod.name + "-" + StringUtils.changeNumberTypeFLOOR(blod.bloodSugarValue, 1) + ";");
                                flag = false;
                            }
                        }
                    }
                    if (flag) {
                        impl.updateIscommitById("bloodsugar", blod.baseid);
                    }
                }
                if (!buffer.toString().equals("")) {
                    ToastShow.toastShow(this, buffer.toString() + "的血糖上传失败，可点击“查看”按钮");
                    LocalUtils.write(TAG, buffer.toString() + "的血糖上传失败，可点击“查看”按钮");
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * 先同步本地未上传的数据，没有待同步数据时获取医嘱
     */
    private void syncData() {
        // Readings are uploaded before meal marks, and only SYNC_FINISHED or an empty queue
        // reaches the doctor-order fetch; every other ending is a local re-render.
        if (sydcBs.size() > 0 || syncEm.size() > 0) {
            if (sydcBs.size() > 0) {
                syncBloodSugarData();//先同步血糖
            } else if (syncEm.size() > 0) {
                syncEatMarkData();//后同步进餐标注
            }
        } else {
            getDoctorSignData();
        }
    }

    /**
     * The uploads are done, so the pending count is cleared before the orders are fetched.
     */
    private void syncData2() {
        hasCommit = 0;
        getDoctorSignData();
    }


    /**
     * 批量上传本地未同步的进餐标记
     */
    private void syncEatMarkData() {
        // Sends every pending meal mark as SimpleEatMark entries (uhid, EatMarkAddsf,
        // BaseApplication.dmid, meal time) with dates as yyyy-MM-dd HH:mm:ss. Code 1 flags all
        // marks committed in bulk and continues with SYNC_FINISHED; any other outcome re-renders
        // locally and ends the chain.
        Toast.makeText(context, UIUtils.getString(R.string.UploadintEatMark), Toast.LENGTH_SHORT).show();

        List<SimpleEatMark> simpleEatMarks = new ArrayList<>();
        for (EattingMsg e : syncEm) {
            simpleEatMarks.add(new SimpleEatMark(e.uhid, EatMarkAddsf, BaseApplication.dmid, e.eattime));
        }

        String eatMarkStr = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().toJson(simpleEatMarks);
        simpleEatMarks.clear();

        String url = ReqUrl.ROOT_URL + "/Imgive/api/bloodSugarApi_saveEatTimes.action";


        RequestParams params = new RequestParams("UTF-8");
        params.addBodyParameter("file", eatMarkStr);


        LogUtil.i("", "url=" + url);
        LogUtil.i("", "body:" + eatMarkStr);

        new ConnectionUtils().sendPostRequest(url, params, new Callback.CommonCallback<String>() {
            @Override
            public void onError(Throwable e, boolean isOnCallback) {
                LogUtil.d("syncEatMarkData()_onFailure:", e.getMessage());
                handler.sendEmptyMessage(RefreshAdapter_Hint);

                LocalUtils.write(e);
            }

            @Override
            public void onSuccess(String result) {
                LocalUtils.write("MainActivity.class", "url--" + eatMarkStr + "\nresult--" + result);
                try {
                    LogUtil.d("", "result=" + result);
                    JSONObject jsonObject = new JSONObject(result).getJSONObject("result");
                    int code = jsonObject.getJSONObject("status").getInt("code");
                    if (1 == code) {
                        handler.sendEmptyMessage(updateerEatmarkSyncData);
                        handler.sendEmptyMessage(SYNC_FINISHED);
                    } else {
                        handler.sendEmptyMessage(RefreshAdapter_Hint);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(RefreshAdapter_Hint);
                    LocalUtils.write(e);
                }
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
     * 修改全部数据为已提交，1-血糖，2-进餐标记
     */
    private void updateDataCommitted(final int TYPE) {
        // Runs on its own thread and posts nothing when done; any value other than 1 or 2 does
        // nothing.
        new Thread() {
            @Override
            public void run() {
                super.run();

                if (TYPE == 1) {
                    impl.updateSyncData();
                } else if (TYPE == 2) {
                    impl.updateEatmarkSyncData();
                }
            }
        }.start();
    }

    /**
     * Posting XueTangJiLu_Hint means a failed request still moves on to the blood-sugar fetch.
     */
    @Override
    public void dealError1() {
        super.dealError();
        handler.sendEmptyMessage(XueTangJiLu_Hint);
    }

    @Override
    public void dealResult(String method, int code, String msg, final String data, String reqUrl) {
        dismissDialog();
        if (reqUrl.equals(saveMarkUrl)) {
            if (1 != code) {
                handler.sendEmptyMessage(FAILURE_Mark);
                return;
            }
            handler.sendEmptyMessage(CancleMark_Success);
        } else if (reqUrl.equals(cancleMarkUrl)) {
            if (1 == code) {
                handler.sendEmptyMessage(CancleMark_Success);
            } else {
                handler.sendEmptyMessage(FAILURE_Mark);
            }
        } else if (reqUrl.equals(getMarkUrl)) {
            // 获取标记的结果不做处理
        } else if (reqUrl.equals(saveDoctorsignUrl)) {
            if (1 == code) {
                handler.sendEmptyMessage(SUCCESS_ADD);
            } else {
                handler.sendEmptyMessage(FAILURE_Mark);
            }
        } else {
            if (reqUrl.equals(getDoctorsignUrl)) {
                //医嘱
                if (1 == code && !("[]").equals(data)) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            syncyiZhuList(data);
                        }
                    }).start();

                } else {
                    if (null != yiZhuList) {
                        yiZhuList.clear();
                    }
                    handler.sendEmptyMessage(XueTangJiLu_Hint);
                    return;
                }

            }

            if (reqUrl.equals(getMsgUrl)) {
                if (1 == code) {
                    // The icon shows only when data is non-null, non-empty and not "0".
                    if (!"".equals(data) && null != data && !"0".equals(data)) {
                        iv_msg.setVisibility(View.VISIBLE);
                    } else {
                        iv_msg.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Filled by syncyiZhuList: key uhid maps to the order content and key "#" + uhid to the order
     * id; getDoctorSignData resets it to null.
     */
    private JSONObject doctorSignData;

    /**
     * Parses the orders into yiZhuList, sorts them newest saveTime first, lets
     * NativeMethodUtils.filterSignDate reduce them for mDate and rebuilds the list from the
     * returned map's values. Any exception is only printed, and the method still posts
     * XueTangJiLu_Hint, so the readings fetch runs either way.
     */
    private synchronized void syncyiZhuList(String data) {
        try {
            JSONArray jsonArray = new JSONArray(data);

            Gson gson = new GsonBuilder().setDateFormat("MMM dd, yyyy h:mm:ss a").create();
            yiZhuList = gson.fromJson(data, new TypeToken<ArrayList<BloodSugarApi_searchDoctorSignByBranchAndDateBean>>() {
            }.getType());

            Comparator comparator = new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    long l1 = 0;
                    long l2 = 0;
                    try {
                        l1 = ((BloodSugarApi_searchDoctorSignByBranchAndDateBean) lhs).saveTime.getTime();
                        l2 = ((BloodSugarApi_searchDoctorSignByBranchAndDateBean) rhs).saveTime.getTime();
                    } catch (Exception e) {
                        return 0;
                    }
                    long i = l1 - l2;
                    if (i == 0) {
                        return 0;
                    }
                    // An order without saveTime throws inside the try and compares as equal.
                    return i >= 0 ? -1 : 1;
                }
            };

            Collections.sort(yiZhuList, comparator);

            Map stringObjectMap = NativeMethodUtils.filterSignDate(this, mDate, yiZhuList);
            yiZhuList.clear();
            Set strings = stringObjectMap.keySet();

            for (Object key : strings) {
                yiZhuList.add((BloodSugarApi_searchDoctorSignByBranchAndDateBean) stringObjectMap.get(key));
            }
            // For an order with uhid 42, content "1,3" and id 7, the object gets "42" → "1,3" and
            // "#42" → "7".
            doctorSignData = new JSONObject();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = (JSONObject) jsonArray.get(i);
                doctorSignData.put(object.getJSONObject("patientInHospital").getLong("uhid") + "", object.getString("content"));
                doctorSignData.put("#" + object.getJSONObject("patientInHospital").getLong("uhid"), object.getString("id"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        handler.sendEmptyMessage(XueTangJiLu_Hint);
    }

    /**
     * 同步数据 点击刷新时重设置参数
     */

    public void getSyncData() {
        // Entry point of every refresh: queries quality control, recounts pending rows and closes
        // the add dialog. Offline it renders from the database only; while the spinner shows it
        // refuses; otherwise it shows the spinner and posts syncData_Hint, which uploads, then
        // fetches orders, then readings.
        NativeMethodUtils.qualityControlApi_searchQualityControl(MainActivity.this, zksj);
        findUnuploadedBsData();
        dialogDismiss(addDialog);
        if (!WifiUtils.isNetConnected(this)) {
            LogUtil.d("没网了", "没网了");
            ToastShow.toastShow(this, "暂无网络");
            parseData();
        } else if (null != progressBar && progressBar.getVisibility() == View.VISIBLE) {
            ToastShow.toastShow(this, "已经在刷新数据...");
            Log.d(TAG, "已经在刷新数据...");
            LocalUtils.write(TAG, "已经在刷新数据...");
        } else {
            showDialog(true);
            LogUtil.d(TAG, "-----getSyncData: ");
            handler.sendEmptyMessage(syncData_Hint);
        }
    }

    /**
     * 从本地数据库读取未上传的血糖和进餐标记
     */
    private void findUnuploadedBsData() {
        // Copies into the lists created in onCreate rather than replacing them; hasCommit becomes
        // the total, so 3 pending readings and 2 pending marks give 5.
        List<BloodSugarBean> sybcData = impl.getSybcData();
        sydcBs.clear();
        sydcBs.addAll(sybcData);
        List<EattingMsg> sybcEatMarkData = impl.getSybcEatMarkData();
        syncEm.clear();
        syncEm.addAll(sybcEatMarkData);
        hasCommit = sydcBs.size() + syncEm.size();
    }

    /**
     * Role "1" first gets the built-in nurse picture as background; a non-empty
     * BaseApplication.imagUrl is then loaded into the avatar through imageLoader.
     */
    private void initAvator() {
        if ("1".equals(BaseApplication.roled)) {
            iv_photo.setBackgroundDrawable(getResources().getDrawable(R.mipmap.nurse_image));
        }
        if (!TextUtils.isEmpty(BaseApplication.imagUrl))
            imageLoader.displayImage(BaseApplication.imagUrl, iv_photo, getOptions(), animateFirstListener);
    }

    /**
     * addsf value sent with every meal mark, single or batch.
     */
    private static String EatMarkAddsf = "2";

    private void setDocName() {
        docName = "";
    }

    private void saveMarkData(String s) {
        "1".equals(BaseApplication.roled);
    }

    /**
     * Clears the search: isSearch off, every text filter empty and blType 2. Also runs from the
     * instance initializer, before onCreate.
     */
    private void initDefaultMember() {
        isSearch = false;
        setDocName();
        patName = "";
        bedNum = "";
        blType = 2;
    }

    private void setPageNumOne() {
        pageNum = 1;
    }

    /**
     * Besides the header controls, handles the save and cancel buttons that showAddSugarDialog
     * wires to this activity and the cancel button of showAddSugarDialog2.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_photo:
                BaseApplication.getMtitlePopupWindowInstance(this).funClick(MtitlePopupWindow.CenterActivity_INT);
                break;
            case R.id.rl_home:
                startActivity(new Intent(context, HomeActivity.class));
                finish();
                break;
            case R.id.iv_surgar_search:
                Intent intent = new Intent(context, SearchActivity.class);
                intent.putExtra("threeactivity", "");
                intent.putExtra("chatType", 0);
                startActivityForResult(intent, 100);
                break;
            case R.id.rl_menu:
                mtitlePopupWindow.showAsDropDown(relHead);
                break;

            case R.id.date_left:
            case R.id.rl_date_left:
                // The day arrows reset paging, move curDate by one day, show the label returned by
                // getYearAndmonth and resync.
                setPageNumOne();
                tvDate.setText(clickLeftMonth());
                getSyncData();
                break;
            case R.id.tv_date:
                showDatePicker();
                break;
            case R.id.date_right:
            case R.id.rl_date_right:
                setPageNumOne();
                tvDate.setText(clickRightMonth());
                getSyncData();
                break;

            case R.id.cancel_btn:
                dialogDismiss(addDialog);
                break;
            case R.id.save_btn:
                // hour and minute stay 0 when no time picker has been bound yet; the dialog is
                // closed before saveData runs.
                int hour = 0;
                int minute = 0;
                if (timePicker != null) {
                    hour = timePicker.getCurrentHour();
                    minute = timePicker.getCurrentMinute();
                }

                dialogDismiss(addDialog);
                saveData(hour, minute);

                break;
            case R.id.cb_data_commit:
                //上传
                getSyncData();
                break;
            case R.id.cb_data_look:
                //查看
                startActivity(new Intent(this, FailUploadDataActivity.class));
                break;
            // showType true shows the flat list and hides the grid; false restores the grid.
            case R.id.btn_qiehuan:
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
            case R.id.iv_result:

                // Storing 1 under isHomeFirst keeps the guide overlay hidden later, since onCreate
                // shows it only when the stored value is 0.
                SharedPreferencesUtils.saveInt(context, "isHomeFirst", 1);
                ivResult.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Builds newSugarBean from the selected patient bean and saves it according to index. The
     * record time is assembled from a day, the picked hour and minute, and the current second; the
     * day is mDate, except in meal-mark mode, where it is today.
     */
    private void saveData(int hour, int minute) {

        long now = MyTime.getTime();
        long datemill;
        try {
            if ("3".equals(index)) {
                datemill = now;
            } else {
                // Keeps the current clock time but moves it onto mDate; only the date part is used
                // below, and a parse failure falls back to now.
                String dateTimes = MyTime.getDateTimeHour(now);
                String[] split = dateTimes.split(" ");
                String date = mDate + " " + split[1];
                datemill = MyTime.getTimeByStr(date);
            }
        } catch (Exception e) {
            e.printStackTrace();
            datemill = now;
        }
        String dateTimeData = DateTimeUtils.formatToDate(new Date(datemill));
        // Hour 8, minute 5 and current second 30 give the date followed by "08:05:30".
        String timeSting = String.format(dateTimeData + " %02d:%02d:%02d", hour, minute, DateTimeUtils.getSecond(System.currentTimeMillis()));
        long dateM = MyTime.getTimeByStr2(timeSting);

        newSugarBean = new BloodSugarBean(bloodSugarBean.uid, bloodSugarBean.bednumber, bloodSugarBean.name, bloodSugarBean.doctname, bloodSugarBean.inhosnumber,
                bloodSugarBean.patientHISId, bloodSugarBean.wandaihao, bloodSugarBean.subtype, bloodSugarBean.bloodSugarValue, bloodSugarBean.yytime, bloodSugarBean.dmstatus);
        newSugarBean.uhid = bloodSugarBean.uhid;
        newSugarBean.counts = bloodSugarBean.counts;
        // subtype_item is the period of the tapped grid cell, set by the cell's click handler.
        newSugarBean.subtype = Integer.parseInt(subtype_item);
        newSugarBean.testtime = dateM;
        newSugarBean.addName = BaseApplication.rolename;
        newSugarBean.addtime = now;
        newSugarBean.testday = mDate;
        newSugarBean.valuetype = 0;
        newSugarBean.ksid = BaseApplication.deptId;
        newSugarBean.hospitalid = BaseApplication.hospitalid;
        newSugarBean.eatmarkcommit = 0;

        newSugarBean.doctid = BaseApplication.useid;
        newSugarBean.addsf = addsf;
        // A value that does not parse becomes 0 and still goes to validation;
        // NativeMethodUtils.isAddSugar returning true rejects it and empties the field, otherwise
        // the value goes through StringUtils.changeNumberTypeFLOOR with 1 before it is stored.
        if ("1".equals(index)) {
            String edStr = etBloodSugar.getText().toString().trim();
            float sugar = 0;
            try {
                sugar = Float.parseFloat(edStr);

            } catch (Exception e) {
                e.printStackTrace();
            }
            if (NativeMethodUtils.isAddSugar(sugar, descriptionType)) {
                Toast.makeText(context, UIUtils.getString(R.string.InvalidGlucoseValue), Toast.LENGTH_SHORT).show();
                etBloodSugar.setText("");
                return;
            }
            newSugarBean.bloodSugarValue = StringUtils.changeNumberTypeFLOOR(sugar + "", 1);
            newSugarBean.yytime = 0;
            newSugarBean.description = descriptionType;
            addData();
        } else if ("2".equals(index)) {
            //预约血糖记录
            if (bloodSugarBean.yuyue.get(subtype_item).size() <= 0) {
                newSugarBean.yytime = dateM;
                newSugarBean.bloodSugarValue = "";
                addData();
            } else {
                Toast.makeText(context, UIUtils.getString(R.string.DuplicatedAppoinment), Toast.LENGTH_SHORT).show();
            }
        } else if ("3".equals(index)) {
            //进餐标记
            if (bloodSugarBean.chifan.size() > 0) {
                BloodSugarBean bloodSugarBean1 = bloodSugarBean.chifan.get(0);
                long l = MyTime.getTime() - bloodSugarBean1.remindertime;
                if (l < 0) {
                    Toast.makeText(context, UIUtils.getString(R.string.DuplicatedEatMark), Toast.LENGTH_SHORT).show();
                    return;
                } else if (bloodSugarBean1.eatid > 0) {
                    Toast.makeText(context, UIUtils.getString(R.string.AlreadyMarked), Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            newSugarBean.yytime = 0;
            newSugarBean.bloodSugarValue = "";
            // tjtime is the save moment and remindertime the picked time; addNetEatMartData then
            // sets the stored copy's remindertime to the picked time plus 6900000 ms.
            newSugarBean.tjtime = datemill;
            newSugarBean.remindertime = dateM;
            addNetEatMartData(dateM);
        } else if ("4".equals(index)) {
            // Doctor-order mode saves the checked periods the same way as the save button of
            // showAddSugarDialog2.
            content = "";
            if (null != yySubtypes && yySubtypes.size() > 0) {
                content = yySubtypes.get(0);
                for (int i = 1; i < yySubtypes.size(); i++) {
                    content += "," + yySubtypes.get(i);
                }
            }

            //没有医嘱时 dsId 传空
            String dsId = bloodSugarBean.yizhu != null ? StringUtils.getString(bloodSugarBean.yizhu.id) : "";
            saveDoctorsignUrl = ReqUrl.ROOT_URL + "/Imgive/api/bloodSugarApi_saveDoctorSign.action?uhid=" + bloodSugarBean.uhid + "&doctId=" + BaseApplication.dmid + "&signDate=" + mDate +
                    "&content=" + content + "&dsId=" + dsId;
            sendGetData(saveDoctorsignUrl);
        }
    }

    /**
     * Current add-dialog mode shared by saving, deleting, list binding and reminders: "1" reading,
     * "2" appointment, "3" meal mark, "4" doctor-order periods.
     */
    private String index = "1";
    /**
     * Page sent to the server: 1 after a header pull or a date change, incremented by footer
     * pulls, and -1 after a 101 result, which footer pulls leave unchanged; parseJson empties the
     * cache for any value up to 1.
     */
    private int pageNum = 1;

    {
        // Instance initializer: the search filters start cleared before onCreate runs.
        initDefaultMember();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 returns the search filters, with testorId defaulting to 1 (own records) when
        // absent; result 101 clears the filters with page -1; MyConstant.codeResult reruns the
        // quality-control query.
        if (requestCode == 100 && null != data) {
            //搜索返回
            isSearch = true;
            docName = data.getStringExtra("doc_name");
            patName = data.getStringExtra("pat_name");
            bedNum = data.getStringExtra("pat_bed");

            blType = data.getIntExtra("testorId", 1);
            //查询
            getSyncData();
        } else if (resultCode == 101) {
            pageNum = -1;
            initDefaultMember();
            getSyncData();
        } else if (resultCode == MyConstant.codeResult) {
            NativeMethodUtils.qualityControlApi_searchQualityControl(MainActivity.this, zksj);
        }
    }

    /**
     * Two quality-control flags handed to
     * NativeMethodUtils.qualityControlApi_searchQualityControl; value-cell taps are blocked while
     * zksj[0] is true and go to test-paper management while zksj[1] is false.
     */
    private Boolean[] zksj;

    /**
     * With the initial [true, false], a value-cell tap asks for a paired meter or reports that
     * quality-control info is loading instead of opening the add dialog.
     */
    private void initZhikongsuoji() {
        zksj = new Boolean[2];
        zksj[0] = true;
        zksj[1] = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: views are injected before use, the date is set before the first fetch
        // builds its URL, subTypeSize gets its final value before the header and grid columns use
        // it, and sydcBs and syncEm exist before getSyncData recounts pending rows.
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);

        setContentView(R.layout.activity_main);

        context = this;

        initZhikongsuoji();

        x.view().inject(this);
        tv_top_title.setText("血糖记录");
        // The home button appears only when both sugar-management flags are 1 and the role is not
        // "1".
        if (BaseApplication.isHasSugarManage == 1 && BaseApplication.isSugarManageDept == 1 && !"1".equals(BaseApplication.roled)) {
            iv_home.setVisibility(View.VISIBLE);
            rl_home.setOnClickListener(this);
        }
        setDateTime();

        mtitlePopupWindow = BaseApplication.getMtitlePopupWindowInstance(this);

        impl = BloodSugarService.getIntance(context);

        subTypeSize = BaseApplication.subTypeList.size();
        gridView.setMode(PullToRefreshBase.Mode.BOTH);
        // Three fixed columns plus one per period, so five periods give 8.
        subTypeSize = BaseApplication.subTypeList.size() + 3;
        mGridView = gridView.getRefreshableView();
        mGridView.setNumColumns(subTypeSize);
        gridView.getLoadingLayoutProxy(false, true).setPullLabel(UIUtils.getString(R.string.pull_refresh));
        gridView.getLoadingLayoutProxy(false, true).setRefreshingLabel(UIUtils.getString(R.string.pull_loading));
        gridView.getLoadingLayoutProxy(false, true).setReleaseLabel(UIUtils.getString(R.string.pull_putdown));
        dealShuJu();
        // 设置下拉刷新监听
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                //下拉重置查询条件，上拉加载下一页
                if (gridView.isHeaderShown()) {
                    initDefaultMember();
                    setPageNumOne();
                    selectItem = -1;
                } else {
                    // Page -1 stays -1 on footer pulls.
                    if (pageNum > -1) {
                        pageNum++;
                    }
                }
                getSyncData();
                LogUtil.d(TAG, "-----getSyncData: ");
            }
        });

        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {


                return false;
            }
        });
        rl_menu.setOnClickListener(this);
        iv_photo.setOnClickListener(this);
        dateLeft.setOnClickListener(this);
        rl_date_left.setOnClickListener(this);
        dateRight.setOnClickListener(this);
        rl_date_right.setOnClickListener(this);
        tvDate.setOnClickListener(this);
        cbSearch.setOnClickListener(this);
        cbDataCommit.setOnClickListener(this);
        cb_data_look.setOnClickListener(this);
        btnQiehuan.setOnClickListener(this);
        ll_content1.setVisibility(View.GONE);
        gridView.setVisibility(View.VISIBLE);
        ll_content.setVisibility(View.VISIBLE);
        listview.setVisibility(View.GONE);

        isFirst = SharedPreferencesUtils.getInt(context, "isHomeFirst", 0);
        // The guide overlay shows only on first use, when ispg is "1" and the role is not "1".
        if (isFirst == 0 && "1".equals(BaseApplication.ispg) && !"1".equals(BaseApplication.roled)) {
            ivResult.setVisibility(View.VISIBLE);
            mBgBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.img_pgb_caidan);
            Drawable drawable = new BitmapDrawable(mBgBitmap);
            ivResult.setBackgroundDrawable(drawable);
            ivResult.setOnClickListener(this);
        } else {
            ivResult.setVisibility(View.GONE);
        }
        initAvator();

        sydcBs = new ArrayList<>();
        syncEm = new ArrayList<>();

        uidList = new ArrayList<>();
        getSyncData();
    }

    class ViewHolder2 {

        @ViewInject(value = R.id.cb_subtype_title)
        CheckBox cb_subtype_title;

        public ViewHolder2(View view) {
            x.view().inject(this, view);
        }
    }

    /**
     * Checkbox grid of measurement periods for doctor orders: each box is checked when its period
     * code is in yySubtypes, and toggling adds or removes the code there, which the save handlers
     * join with commas.
     */
    private class MyGridViewAdapter2 extends ListViewBaseAdapter {

        public MyGridViewAdapter2(List list) {
            super(list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder2 holder;
            if (convertView == null) {
                convertView = View.inflate(MainActivity.this.context, R.layout.item_dialog_yy, null);
                holder = new ViewHolder2(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder2) convertView.getTag();
            }


            holder.cb_subtype_title.setText(BaseApplication.subTypeList.get(position).title);

            final String subtype_item = BaseApplication.subTypeList.get(position).subtype + "";
            if (yySubtypes.contains(subtype_item)) {
                holder.cb_subtype_title.setChecked(true);
                holder.cb_subtype_title.setTextColor(UIUtils.getColor(R.color.white));
            } else {
                holder.cb_subtype_title.setChecked(false);
                holder.cb_subtype_title.setTextColor(UIUtils.getColor(R.color.hui1));
            }
            holder.cb_subtype_title.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        yySubtypes.add(subtype_item);
                        compoundButton.setTextColor(UIUtils.getColor(R.color.white));
                    } else {
                        yySubtypes.remove(subtype_item);
                        compoundButton.setTextColor(UIUtils.getColor(R.color.hui1));
                    }
                }
            });

            return convertView;
        }
    }

    private List<String> yySubtypes;
    private GridView orderSignGrid;
    private String content;

    /**
     * Moves curDate back one day and returns the header label; getYearAndmonth also updates mDate.
     */
    public String clickLeftMonth() {// 点击左键触发的事件，日期减一天
        calendar.setTime(curDate);
        calendar.add(Calendar.DATE, -1);
        curDate = calendar.getTime();
        View v = new View(this);
        v.invalidate();
        return getYearAndmonth();
    }

    /**
     * Moves curDate forward one day, with the same updates as clickLeftMonth.
     */
    public String clickRightMonth() {// 点击右键触发的事件，日期加一天
        calendar.setTime(curDate);
        calendar.add(Calendar.DATE, 1);
        curDate = calendar.getTime();
        View v = new View(this);
        v.invalidate();
        return getYearAndmonth();
    }

    private TextView etBloodSugar;
    private TextView tv_sugar_num;

    private TextView tvTimeName;

    private Button saveBtn;
    /**
     * Period code of the tapped grid cell as a string; the dialog's list binding, saving and
     * deleting look up groups with it.
     */
    private String subtype_item;

    /**
     * 对话框中记录列表的适配器
     */
    private ListViewAdapter dialogAdapter;

    private MyListView list;
    private MyDialogTimePicker timePicker;
    private ObservableScrollView scrollView;
    /**
     * 标记
     */
    private AlertDialog markdialog;

    /**
     * Main-thread step that publishes the worker-built lists: copies dataListTemp into dataListNew
     * and listviewdataListTemp into listviewdataList, creates the adapters on first use or
     * notifies them, and ends both pull-to-refresh animations.
     */
    private void setAdapterOrNotify() {
        dataListNew.clear();
        dataListNew.addAll(dataListTemp);

        if (gridViewAdapter == null) {
            gridViewAdapter = new MyGridViewAdapter();
            mGridView.setAdapter(null);
            mGridView.setAdapter(gridViewAdapter);
            gridView.onRefreshComplete();
        } else {
            gridViewAdapter.notifyDataSetChanged();
            gridView.onRefreshComplete();
            //定位到上次点击的位置
            if (null != dataListNew && null != mGridView && selectItem > 0 && selectItem < dataListNew.size() * subTypeSize) {
                mGridView.setSelection(selectItem);
            }
        }


        listviewdataList.clear();
        listviewdataList.addAll(listviewdataListTemp);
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
     * 加载主界面gridview数据
     */
    private MyGridViewAdapter gridViewAdapter;
    private MListViewAdapter mlistViewAdapter;
    /**
     * Handler codes used alongside the instance codes declared near the top; SYNC_FINISHED and
     * GET_SYNC_DATA drive the refresh chain.
     */
    private static final int SYNC_FINISHED = 100;
    private static final int GET_SYNC_DATA = 200;
    private static final int SYSTEM_ERROR = 300;
    private static final int SAVE_OK_ABNORMAL = 600;
    private final static int SUCCESS_Mark = 1700;
    private final static int DUPLICATED_EAT_MARK = 2400;
    private final static int Add_BS_FAILARE = 1400;
    private static final int NET_ERROR = 1100;
    private static final int HAVE_NDOATA = 1300;
    private static final int DEL_SUCCESS = 900;
    private static final int DEL_FAILURE = 1000;
    private static final int SUCCESS_ADD = 2100;
    private static final int FAILURE_Mark = 1900;
    private static final int CANCEL_Mark = 2000;
    private static final int OLD_DATA_MARK = 2300;
    private static final int CancleMark_Success = 1800;
    private static final int SyncMarkCollectionData = 1500;
    private static final int SyncEatMarkCollection = 3000;
    private static final int updateSyncData = 3100;
    private static final int updateerEatmarkSyncData = 3200;
    private static final int NET_UNCONNETED = 5000;

    /**
     * One cell per patient and column, laid out row by row: cell p belongs to patient p /
     * subTypeSize and column p % subTypeSize, so with subTypeSize 8 cell 19 is patient 2, column
     * 3, the first period.
     */
    private class MyGridViewAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return dataListNew.size() * subTypeSize;
        }

        @Override
        public Object getItem(int i) {
            return dataListNew.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            Holder holder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.adapter_mainactivity_item_two, null);
                holder = new Holder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            final int pos = position / subTypeSize;
            final int position1 = position % subTypeSize;
            final XueTangJiLuBean xueTangJiLuBean = dataListNew.get(pos);

            switch (position1) {
                case 0:
                    holder.tv.setText("" + xueTangJiLuBean.bednumber);
                    holder.tv.setTextColor(getResources().getColor(R.color.black1));
                    holder.tv.setVisibility(View.VISIBLE);
                    holder.tv2.setVisibility(View.GONE);
                    holder.yizhu.setVisibility(View.GONE);
                    holder.yuyue.setVisibility(View.GONE);
                    break;
                case 1:
                    holder.tv.setText("" + xueTangJiLuBean.name);
                    // A dmstatus of exactly "是" shows the patient's name in red.
                    if (null != xueTangJiLuBean.dmstatus && xueTangJiLuBean.dmstatus.equals("是")) {
                        holder.tv.setTextColor(getResources().getColor(R.color.red));
                    } else {
                        holder.tv.setTextColor(getResources().getColor(R.color.black1));
                    }
                    holder.tv.setVisibility(View.VISIBLE);
                    holder.tv2.setVisibility(View.GONE);
                    holder.yizhu.setVisibility(View.GONE);
                    holder.yuyue.setVisibility(View.GONE);
                    break;
                case 2:
                    holder.tv.setText("" + xueTangJiLuBean.doctname);
                    holder.tv.setTextColor(getResources().getColor(R.color.black1));
                    holder.tv.setVisibility(View.VISIBLE);
                    holder.tv2.setVisibility(View.GONE);
                    holder.yizhu.setVisibility(View.GONE);
                    holder.yuyue.setVisibility(View.GONE);
                    break;
                default:
                    SubTypeBean subTypeBean = BaseApplication.subTypeList.get(position1 - 3);
                    visibilityData(xueTangJiLuBean, holder.yuyue, holder.yizhu, holder.tv, holder.tv2, subTypeBean.subtype + "");
                    break;
            }

            // Role "0" opens the doctor-order dialog from any cell; other roles open patient
            // details from the first three columns and the add dialog from a period cell.
            if (BaseApplication.roled.equals("0")) {

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectItem = position;
                        bloodSugarBean = xueTangJiLuBean;
                        showAddSugarDialog2();
                    }
                });
            } else {

                if (position1 == 0 || position1 == 1 || position1 == 2) {

                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PatientBeanList.PatientBean pBean = NativeMethodUtils.initPBean(xueTangJiLuBean);
                            pBean.jumpPage = 1;
                            Intent intent = new Intent(MainActivity.this, PatientInfoActivity.class);
                            intent.putExtra("patient_key", pBean);
                            intent.putExtra("index", 1);
                            intent.putExtra("patientName", pBean.name);
                            intent.putExtra("ksid", pBean.ksid);
                            startActivity(intent);
                        }
                    });
                } else {
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Taps are ignored while a refresh is running, so the dialog never
                            // opens on half-built data.
                            if (null != progressBar && progressBar.getVisibility() == View.VISIBLE) {
                                Toast.makeText(MainActivity.this, "正在刷新，请稍后", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            selectItem = position;
                            SubTypeBean subTypeBean = BaseApplication.subTypeList.get(position1 - 3);

                            if (!"0".equals(BaseApplication.roled)) {
                                // While zksj[0] is set, the tap only opens the scan screen when
                                // NativeMethodUtils.findBlueDevice(1) finds no meter, or reports
                                // that quality-control info is loading.
                                if (zksj[0]) {
                                    if (null == NativeMethodUtils.findBlueDevice(1)) {
                                        Intent intent = new Intent(context, DeviceScanActivity.class);
                                        startActivityForResult(intent, MyConstant.codeResult);
                                        Toast.makeText(context, "质控模式下，请先配对血糖仪", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(context, "正在获取质控信息，请稍后...", Toast.LENGTH_SHORT).show();
                                    }
                                    return;
                                }
                                // While zksj[1] is clear, online taps open test-paper management
                                // and report which expired control level blocks entry; offline
                                // they are asked to update online. The add dialog stays closed
                                // either way.
                                if (!zksj[1]) {

                                    if (WifiUtils.isNetConnected(context)) {
                                        Intent intent = new Intent(MainActivity.this, ControlManageTestPaperActivity.class);
                                        intent.putExtra(MyConstant.zhikong, "");
                                        startActivityForResult(intent, MyConstant.codeResult);
                                        boolean[] zhikongDate = NativeMethodUtils.getCheckBoxLeiXing(context);
                                        long[] zhikongDateTime = NativeMethodUtils.getCheckBoxTime(context);
                                        // A control level counts as expired when it is selected
                                        // and its stored time is 0.
                                        if (zhikongDate[0] && zhikongDateTime[0] == 0) {
                                            Toast.makeText(context, "高值质控已失效", Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        if (zhikongDate[1] && zhikongDateTime[1] == 0) {
                                            Toast.makeText(context, "中值质控已失效", Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        if (zhikongDate[2]) {
                                            if (zhikongDateTime[2] == 0) {
                                                Toast.makeText(context, "低值质控已失效", Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                        } else {
                                            Toast.makeText(context, "质控模式下，请添加质控", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(context, "暂无网络，质控已过期请在有网状态下更新质控", Toast.LENGTH_SHORT).show();
                                    }
                                    return;
                                }
                                showAddSugarDialog(subTypeBean.subtype, xueTangJiLuBean);
                            }
                            // Assigned after the dialog is built; its save, delete and list
                            // binding read these later.
                            subtype_item = subTypeBean.subtype + "";
                            bloodSugarBean = xueTangJiLuBean;
                        }
                    });
                }
            }
            return convertView;
        }

        /**
         * Fills one period cell: the appointment icon when the period has appointments; the order
         * icon when it has no readings and NativeMethodUtils.isYiZhuEquel matches the order
         * content to this period; the first text shows the newest reading and the second text the
         * next one only when there are no appointments. alerttype 1 and 2 pick the two warning
         * colours, anything else black.
         */
        private void visibilityData(XueTangJiLuBean xueTangJiLuBean, ImageView yuyue, ImageView yizhu, TextView tv, TextView tv2, String subType) {
            //显示是否有预约血糖
            if (xueTangJiLuBean.yuyue.get(subType) != null && xueTangJiLuBean.yuyue.get(subType).size() > 0) {
                yuyue.setVisibility(View.VISIBLE);
            } else {
                yuyue.setVisibility(View.GONE);
            }
            //显示医嘱，需要医嘱的key与血糖的key一致
            if (xueTangJiLuBean.xuetang.get(subType) != null && xueTangJiLuBean.xuetang.get(subType).size() == 0 && xueTangJiLuBean.yizhu != null && NativeMethodUtils.isYiZhuEquel(StringUtils.getString(xueTangJiLuBean.yizhu.content), subType)) {
                yizhu.setVisibility(View.VISIBLE);
            } else {
                yizhu.setVisibility(View.GONE);
            }
            //最多显示两条血糖值
            if (xueTangJiLuBean.xuetang.get(subType) != null && xueTangJiLuBean.xuetang.get(subType).size() > 0) {
                //第0行的情况
                BloodSugarBean bloodSugarBean = xueTangJiLuBean.xuetang.get(subType).get(0);
                tv.setVisibility(View.VISIBLE);
                if (bloodSugarBean.alerttype == 1) {
                    tv.setTextColor(UIUtils.getColor(R.color.hongse));
                } else if (bloodSugarBean.alerttype == 2) {
                    tv.setTextColor(UIUtils.getColor(R.color.liangtianlan));
                } else {
                    tv.setTextColor(UIUtils.getColor(R.color.black));
                }

                tv.setText(NativeMethodUtils.getBloodSugarStringValue(bloodSugarBean, 0));

                //有两条以上血糖且没有预约时才显示第二条
                if (xueTangJiLuBean.xuetang.get(subType).size() > 1 && ((xueTangJiLuBean.yuyue.get(subType) == null || xueTangJiLuBean.yuyue.get(subType).size() == 0))) {
                    BloodSugarBean bloodSugarBean1 = xueTangJiLuBean.xuetang.get(subType).get(1);
                    tv2.setVisibility(View.VISIBLE);
                    if (bloodSugarBean1.alerttype == 1) {
                        tv2.setTextColor(UIUtils.getColor(R.color.hongse));
                    } else if (bloodSugarBean1.alerttype == 2) {
                        tv2.setTextColor(UIUtils.getColor(R.color.liangtianlan));
                    } else {
                        tv2.setTextColor(UIUtils.getColor(R.color.black));
                    }

                    tv2.setText(NativeMethodUtils.getBloodSugarStringValue(bloodSugarBean1, 0));
                } else {
                    tv2.setVisibility(View.GONE);
                }
            } else {
                tv.setVisibility(View.GONE);
                tv2.setVisibility(View.GONE);
                tv.setText("");
                tv2.setText("");
            }

        }
    }

    /**
     * View holder for a grid cell, bound by xUtils injection.
     */
    private class Holder {
        //血糖值
        @ViewInject(value = R.id.tv)
        TextView tv;
        @ViewInject(value = R.id.tv2)
        TextView tv2;
        //预约时间示意图
        @ViewInject(value = R.id.yuyue)
        ImageView yuyue;
        //医嘱
        @ViewInject(value = R.id.yizhu)
        ImageView yizhu;

        public Holder(View convertView) {
            x.view().inject(this, convertView);
        }

        public void update() {
        }
    }

    /**
     * Flat list mode: one row per reading from listviewdataList, ordered by bed and then oldest
     * test first.
     */
    private class MListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listviewdataList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View convertView, ViewGroup viewGroup) {

            Holder2 holder2;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_listview_xuetangjilu, null);
                holder2 = new Holder2(convertView);
                convertView.setTag(holder2);
            } else {
                holder2 = (Holder2) convertView.getTag();
            }

            BloodSugarBean bloodSugarBean1 = listviewdataList.get(i);

            holder2.tv_bed_num.setText(bloodSugarBean1.bednumber + "");
            String name = StringUtils.getString(bloodSugarBean1.name);
            holder2.tv_patient.setText(name);
            if (null != bloodSugarBean1.dmstatus && bloodSugarBean1.dmstatus.equals("是")) {
                holder2.tv_patient.setTextColor(getResources().getColor(R.color.red));
            } else {
                holder2.tv_patient.setTextColor(Color.parseColor("#757575"));
            }
            // A positive ismark shows the mark tag.
            if (bloodSugarBean1.ismark > 0) {
                holder2.tv_mark.setVisibility(View.VISIBLE);
            } else {
                holder2.tv_mark.setVisibility(View.GONE);
            }
            holder2.tv_doctor.setText(bloodSugarBean1.doctname);
            holder2.tv_sugar_scope.setText(BaseApplication.getSubTypeName(bloodSugarBean1.subtype));
            holder2.tv_sugar_data.setText(NativeMethodUtils.getBloodSugarStringValue(bloodSugarBean1, 0));
            holder2.tv_sugar_height.setVisibility(View.GONE);
            holder2.tv_sugar_gang.setVisibility(View.GONE);
            holder2.tv_sugar_low.setVisibility(View.GONE);

            if (bloodSugarBean1.alerttype == 1) {
                holder2.tv_sugar_data.setTextColor(UIUtils.getColor(R.color.hongse));
            } else if (bloodSugarBean1.alerttype == 2) {
                holder2.tv_sugar_data.setTextColor(UIUtils.getColor(R.color.shentianlan));
            } else {
                holder2.tv_sugar_data.setTextColor(UIUtils.getColor(R.color.black));
            }

            holder2.tv_test_time.setText(MyTime.getDateTime(bloodSugarBean1.testtime));
            // addsf 6 shows the fixed label 自测 instead of the adding user's name.
            if (6 == bloodSugarBean1.addsf) {
                holder2.tv_test_people.setText("自测");
            } else {
                holder2.tv_test_people.setText(StringUtils.getString(bloodSugarBean1.addName));
            }
            convertView.setBackgroundColor(Color.WHITE);

            return convertView;
        }
    }

    /**
     * 对话框中已添加的血糖、预约或进餐标记列表
     */
    private class ListViewAdapter extends ListViewBaseAdapter {

        /**
         * Rows of the add dialog's list; getView reads each entry from MainActivity's
         * bloodSugarBean and subtype_item for the current index, not from the list given to the
         * constructor, so both must describe the same group.
         */
        public ListViewAdapter(List list) {
            super(list, MainActivity.this.index);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(MainActivity.this.context, R.layout.item_blood_sugar_record, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if ("1".equals(MainActivity.this.index)) {
                holder.tvRecordTime.setText(MyTime.getSFTime(MainActivity.this.bloodSugarBean.xuetang.get("" + MainActivity.this.subtype_item).get(position).testtime));
                holder.tvRecordValue.setText(NativeMethodUtils.getBloodSugarStringValue(MainActivity.this.bloodSugarBean.xuetang.get("" + MainActivity.this.subtype_item).get(position), 0));
            } else if ("2".equals(MainActivity.this.index)) {
                holder.tvRecordTime.setText(MyTime.getSFTime(MainActivity.this.bloodSugarBean.yuyue.get("" + MainActivity.this.subtype_item).get(position).yytime));
                holder.tvRecordValue.setText("");
            } else if ("3".equals(MainActivity.this.index)) {
                //无网且未上传的标记，存储的提醒时间已含提醒间隔
                if (!WifiUtils.isNetConnected(MainActivity.this) && MainActivity.this.bloodSugarBean.chifan.get(position).eatmarkcommit == 0) {
                    holder.tvRecordTime.setText(MyTime.getSFTime(MainActivity.this.bloodSugarBean.chifan.get(position).remindertime));
                } else {
                    holder.tvRecordTime.setText(MyTime.getSFTime(MainActivity.this.bloodSugarBean.chifan.get(position).remindertime));
                }
                holder.tvRecordValue.setText("");
            }
            // Passes this adapter along so delCacheData can notify it after the row is removed.
            holder.removeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDelDialog(position, ListViewAdapter.this);
                }
            });
            return convertView;
        }
    }

    /**
     * Flat list mode views; btn_qiehuan switches between ll_content with the grid and ll_content1
     * with this list.
     */
    @ViewInject(value = R.id.listview)
    private PullToRefreshListView listview;
    @ViewInject(value = R.id.ll_content)
    private LinearLayout ll_content;
    @ViewInject(value = R.id.ll_content1)
    private LinearLayout ll_content1;
    @ViewInject(value = R.id.btn_qiehuan)
    private Button btnQiehuan;

    /**
     * View holder for a flat-list row; the high, dash and low fields are always hidden by
     * MListViewAdapter.
     */
    private class Holder2 {
        @ViewInject(value = R.id.tv_bed_num)
        TextView tv_bed_num;
        @ViewInject(value = R.id.tv_patient)
        TextView tv_patient;
        @ViewInject(value = R.id.tv_mark)
        TextView tv_mark;
        @ViewInject(value = R.id.tv_doctor)
        TextView tv_doctor;
        @ViewInject(value = R.id.tv_sugar_scope)
        TextView tv_sugar_scope;

        @ViewInject(value = R.id.tv_left)
        TextView tv_sugar_data;
        @ViewInject(value = R.id.tv_height)
        TextView tv_sugar_height;
        @ViewInject(value = R.id.gang)
        TextView tv_sugar_gang;
        @ViewInject(value = R.id.tv_low)
        TextView tv_sugar_low;
        @ViewInject(value = R.id.tv_test_time)
        TextView tv_test_time;
        @ViewInject(value = R.id.tv_test_people)
        TextView tv_test_people;


        public Holder2(View convertView) {
            x.view().inject(this, convertView);
        }
    }


    /**
     * Copies curDate into mYear, mMonth and mDay, refreshes mDate and the date view, and returns a
     * label built with monthText: month index 0 and day 7 give the year, then monthText[0], then
     * 07, joined by hyphens.
     */
    public String getYearAndmonth() {
        calendar.setTime(curDate);
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH);
        mYear = currentYear;
        mMonth = currentMonth;
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
        updateDateDisplay();
        int day = mDay;
        return currentYear + "-" + monthText[currentMonth] + "-" + (day < 10 ? "0" + day : day);
    }
}
