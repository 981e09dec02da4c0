package com.selrovia.hospital.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import com.handmark.pulltorefresh.library.PulltoRefreshRecyclerView;
import com.quatevia.barcode.SymbologyData;
import com.quatevia.barcode.camera.DecoderLibrary;
import com.selrovia.hospital.R;
import com.selrovia.hospital.activity.bluetooth.DeviceScanActivity;
import com.selrovia.hospital.activity.bluetooth.luoshi.AddXueTangByLuoShi;
import com.selrovia.hospital.activity.bluetooth.yijianshi.AddXueTangByYiJianShi;
import com.selrovia.hospital.activity.bluetooth.yukangandjiakangnew.AddSugarByTaidocUnderV17New;
import com.selrovia.hospital.activity.bluetooth.yukangandjiakangnew.AddSugarPD5000BleActivity;
import com.selrovia.hospital.activity.bluetooth.yukangandjiakangnew.BloodSugarMeasureActivity;
import com.selrovia.hospital.activity.controler.ControlManageTestPaperActivity;
import com.selrovia.hospital.adapter.ListViewBaseAdapter;
import com.selrovia.hospital.adapter.SpinnerAdapterMe;
import com.selrovia.hospital.bean.BloodSugarApi_searchDoctorSignByBranchAndDateBean;
import com.selrovia.hospital.bean.BloodSugarBean;
import com.selrovia.hospital.bean.BloodSugarBeanIntl;
import com.selrovia.hospital.bean.BlueDeviceBean;
import com.selrovia.hospital.bean.EattingMsg;
import com.selrovia.hospital.bean.FailData;
import com.selrovia.hospital.bean.SimpleEatMark;
import com.selrovia.hospital.bean.SubTypeBean;
import com.selrovia.hospital.bean.XueTangJiLuBean;
import com.selrovia.hospital.constant.MyConstant;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.myinterface.DoubleClickListener;
import com.selrovia.hospital.myinterface.OnBackInterface;
import com.selrovia.hospital.picker.MyDatePicker;
import com.selrovia.hospital.picker.MyDialogTimePicker;
import com.selrovia.hospital.service.BloodSugarService;
import com.selrovia.hospital.util.AppManager;
import com.selrovia.hospital.util.CharsetUtils;
import com.selrovia.hospital.util.ConnectionUtils;
import com.selrovia.hospital.util.DateTimeUtils;
import com.selrovia.hospital.util.DensityUtil;
import com.selrovia.hospital.util.LocalUtils;
import com.selrovia.hospital.util.LogUtil;
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.NativeMethodUtils;
import com.selrovia.hospital.util.NotificationUtils;
import com.selrovia.hospital.util.ObservableScrollView;
import com.selrovia.hospital.util.ScreenListener;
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
import com.selrovia.hospital.view.MyTextView;
import com.selrovia.hospital.view.popupbutton.PopupAdapter;
import com.selrovia.hospital.view.popupbutton.PopupButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 血糖界面
 */

public class SugarTestActivity2 extends BaseActivity
        implements View.OnClickListener, DecoderLibrary.DecoderLibraryCallBack {

    /**
     * Shown by message 1300 when the server returns no data for the day; the grid is hidden at the
     * same time.
     */
    @ViewInject(R.id.tv_no_data)
    private TextView tv_no_data;
    @ViewInject(R.id.progressBar)
    private ProgressBar progressBar;
    /**
     * Pull-to-refresh wrapper around the main grid; mGridView is its inner RecyclerView, and
     * onCreate sets Mode.BOTH so header and footer pulls both reach onRefreshListener.
     */
    @ViewInject(R.id.grid)
    private PulltoRefreshRecyclerView gridView;

    private List<BloodSugarBean> bloodSugars = new ArrayList<BloodSugarBean>();
    /**
     * Raw readings: parseJson fills it with the downloaded page before storing it, and
     * parseDataNew refills it with everything in the store before building rows. Both run on
     * worker threads under the activity lock.
     */
    private List<BloodSugarBean> dataList = new ArrayList<>(); //表格里显示的数据源
    private HashMap<String, BloodSugarBean> dataMap = new HashMap<>();
    /**
     * Staging rows for the appointment view, built by parseDataNew and copied into
     * listviewdataList by setAdapterOrNotify.
     */
    private List<XueTangJiLuBean> listviewdataListTemp = new ArrayList<XueTangJiLuBean>();
    /**
     * The record being saved. The saveData variants build it from the selected row; addData and
     * addNetEatMartData hand a cloneBs result to background work, and netConnecAddData sets it to
     * null after a successful upload.
     */
    private BloodSugarBean newSugarBean;
    /**
     * Dialog built by showAddSugarDialog; many paths close it through dialogDismiss, and onPause
     * dismisses it as well.
     */
    private AlertDialog addDialog;


    private Context context;

    /**
     * Static, so every instance of this activity shares it; onCreate assigns it before any data
     * access, and all local store reads and writes go through it.
     */
    private static BloodSugarService impl;

    /**
     * hint同步数据
     */
    private final int syncData_Hint = 1600;

    /**
     * hint血糖记录
     */
    private final int XueTangJiLu_Hint = 2200;


    /**
     * hint刷新Adapter
     */
    private final int RefreshAdapter_Hint = 5100;

    /**
     * hint删除失败
     */
    private final int DeleteFaile_Hint = 5101;
    /**
     * hint更新缓存数据的提交状态
     */
    private final int ADD_CACHE_BS_Hint = 800;
    /**
     * hint更新缓存数据的饭前饭后标记提交状态
     */
    private final int ADD_CACHE_EAT_Hint = 2500;

    private final int SHOW_DIALOG_Hint = 5300;
    private AlertDialog markdialog;
    private String docName;
    /**
     * YITIJI reruns the refresh after a delay, REFRESHADAPTER pushes staging lists to the
     * adapters, CONTROLPROGRESS refreshes the upload buttons and hides the spinner, and PARSEDATA
     * rebuilds rows from the store.
     */
    private final int YITIJI = 6000;
    private final int REFRESHADAPTER = 6001;
    private final int CONTROLPROGRESS = 6002;
    private final int PARSEDATA = 6003;
    /**
     * Created without a Looper argument, so it is bound to the thread that constructs the
     * activity, the main thread. Background threads and network callbacks post integer codes here
     * so toasts, dialogs and adapter updates run on that thread. Several codes continue the
     * refresh chain started by getSyncData (syncData_Hint, 3000, 100, XueTangJiLu_Hint), and
     * CONTROLPROGRESS ends it by hiding the spinner. Codes without a case fall to default and are
     * ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                //同步数据的回调
                case 100:
                    // Posted after a successful meal-mark upload (following 3200), or after
                    // readings were uploaded and no meal marks wait; syncData2 zeroes hasCommit
                    // and moves on to the doctor-order fetch that precedes the download.
                    syncData2();
                    break;
                //添加成功
                case 200:
                    // Reports the save and restarts the whole refresh through getSyncData, so
                    // pending items upload and the screen is rebuilt.
                    Toast.makeText(context,
                            UIUtils.getString(R.string.DataSaveOK),
                            Toast.LENGTH_SHORT).show();
                    getSyncData();
                    break;
                case 600:
                    Toast.makeText(context,
                            UIUtils.getString(R.string.SaveOkGlucoseAbnormal),
                            Toast.LENGTH_SHORT).show();
                    break;
                // Posted by sendADD_CACHE_BS_Hint after the server accepted a single reading in
                // netConnecAddData; the bean in msg.obj carries the baseid of the local row whose
                // commit flag updataCacheData sets on a worker thread.
                case ADD_CACHE_BS_Hint:
                    BloodSugarBean obj = (BloodSugarBean) msg.obj;
                    updataCacheData(obj);
                    break;
                //删除成功
                case 900:
                    Toast.makeText(context,
                            UIUtils.getString(R.string.DeleteOK),
                            Toast.LENGTH_SHORT).show();
                    getSyncData();
                    break;
                //本地添加失败
                case 1000:
                    // Posted by delCacheData when, offline, the local update changed no row; the
                    // reload redraws from the store.
                    Toast.makeText(context,
                            UIUtils.getString(R.string.LocalFailRetryAgain),
                            Toast.LENGTH_SHORT).show();
                    getSyncData();
                    break;
                // The spinner is shown before the download so the busy checks in getSyncData,
                // parseData and openDialog block new starts until CONTROLPROGRESS hides it.
                case 1100:
                    Toast.makeText(context,
                            UIUtils.getString(R.string.NetworkUnavailable),
                            Toast.LENGTH_SHORT).show();
                    showDialog(true);
                    getBloodData();
                    break;
                //清空数据并显示无数据提示
                case 1300:
                    // Posted by getBloodData when the server answers status 1 with empty data:
                    // every in-memory source is emptied and pushed to the adapters, then the grid
                    // is swapped for the no-data text.
                    dataList.clear();
                    dataMap.clear();
                    bloodSugars.clear();
                    listviewdataListTemp.clear();
                    setAdapterOrNotify();
                    progressBar.setVisibility(View.GONE);
                    tv_no_data.setVisibility(View.VISIBLE);
                    gridView.setVisibility(View.GONE);
                    break;
                //网络失败，本地添加成功
                case 1400:
                    // Posted when an offline delete targets a record already on the server
                    // (delBloodSugar) or an already committed meal mark (delEatMarkTime); nothing
                    // is deleted in that case.
                    Toast.makeText(context,
                            UIUtils.getString(R.string.LocalDataOnly),
                            Toast.LENGTH_LONG).show();
                    break;
                case 1500:
                    // Mode "2" gets a different string resource; the break inside the if keeps the
                    // second toast from also showing.
                    if ("2".equals(index)) {
                        Toast.makeText(context,
                                UIUtils.getString(R.string.SelfMonitorAppoitmentOnly),
                                Toast.LENGTH_LONG).show();
                        break;
                    }
                    Toast.makeText(context,
                            UIUtils.getString(R.string.SelfMeasurementOnly),
                            Toast.LENGTH_LONG).show();
                    break;
                case syncData_Hint:
                    // First step of the refresh chain, posted by getSyncData once it has shown the
                    // spinner; syncData decides whether readings, meal marks or only doctor orders
                    // come next.
                    syncData();
                    break;
                case 1800:
                    // Posted by dealResult when a mark save or cancel succeeds; markdialog is
                    // closed only if it exists and is showing.
                    dialogDismiss(markdialog);
                    break;
                case 1900:
                    // Generic failure reported by dealResult for a rejected mark or doctor-order
                    // save.
                    Toast.makeText(context,
                            UIUtils.getString(R.string.FailPleaseRetry),
                            Toast.LENGTH_LONG).show();
                    break;
                case 2000:
                    dialogDismiss(markdialog);
                    Toast.makeText(context, UIUtils.getString(R.string.MarkAfterGlucoseMeasurement), Toast.LENGTH_LONG).show();
                    break;
                case 2100:
                    // Posted by dealResult when the doctor-order save (index "4") returns code 1:
                    // the reload starts first, then the add dialog that sent it closes.
                    Toast.makeText(context,
                            UIUtils.getString(R.string.DataSaveOK),
                            Toast.LENGTH_SHORT).show();
                    getSyncData();
                    dialogDismiss(addDialog);
                    break;
                case XueTangJiLu_Hint:
                    // Reached after the doctor-order step whether it filled yiZhuList, found
                    // nothing, or failed through dealError1; it starts the paged download for
                    // mDate.
                    getBloodData();
                    break;
                case 2300:
                    Toast.makeText(context,
                            "无法对新版本以前添加的血糖纪录进行标记",
                            Toast.LENGTH_LONG).show();
                    break;
                case 2400:
                    // Posted by addNetEatMartData after the server rejected a meal mark as a
                    // duplicate and the local copy was deleted; the spinner is cleared as well.
                    showDialog(false);
                    Toast.makeText(context,
                            UIUtils.getString(R.string.DuplicatedEatMark),
                            Toast.LENGTH_SHORT).show();
                    break;
                case ADD_CACHE_EAT_Hint:
                    // The counter is raised before the flag is written; the bean in msg.obj is the
                    // stored clone whose baseid identifies the meal-mark row.
                    hasCommit++;
                    BloodSugarBean bs = (BloodSugarBean) msg.obj;
                    updataCacheEatMarData(bs);
                    break;
                case 3000:
                    // Posted by isSyncEatMarkData while syncEm still holds unsent meal marks.
                    syncEatMarkData();
                    break;
                case 3100:
                    // 3100 follows a fully accepted reading upload and 3200 a successful meal-mark
                    // upload; each marks the local rows synced on a worker thread.
                    updateDataCommitted(1);
                    break;
                case 3200:
                    updateDataCommitted(2);
                    break;
                //无网络时每15分钟重新检查一次
                case 5000:
                    // Offline check loop started by onPause. Once the network is back the message
                    // returns without reposting, which ends the loop. Otherwise queued copies are
                    // removed before reposting, so a pass does not stack another timer on top of
                    // them; 15*60*1000 is 900000 ms. showAddSugarDialog, parseDataNew and
                    // onDestroy also remove it.
                    if (WifiUtils.isNetConnected(context)) {
                        return;
                    }
                    handler.removeMessages(5000);
                    handler.sendEmptyMessageDelayed(5000, 15 * 60 * 1000L);
                    break;
                case RefreshAdapter_Hint:
                    // Closes the add dialog and rebuilds rows on a worker thread; unlike parseData
                    // it does not check the busy flag, so it runs even while the spinner is up.
                    dismissDialog();
                    parseDataNewThread();
                    break;
                case DeleteFaile_Hint:
                    Toast.makeText(context, "删除失败，请刷新后再删！", Toast.LENGTH_SHORT).show();
                    break;
                case YITIJI:
                    // Posted with a delay by onBackData when the payload contains
                    // MyConstant.YiTiJiModel; it reruns the full refresh.
                    getSyncData();
                    break;
                case REFRESHADAPTER:
                    // Posted by parseJson and parseDataNew after they refill the staging lists;
                    // the copy into the display lists happens here on the main thread.
                    setAdapterOrNotify();
                    break;
                case CONTROLPROGRESS:
                    // Last message of every parseDataNew run and of a failed download: it
                    // recomputes the upload buttons from the store and hides the spinner, which
                    // clears the busy flag.
                    showSyncNotify();
                    showDialog(false);
                    break;
                case PARSEDATA:
                    // Posted by addData and addNetEatMartData after a local insert so the new
                    // record appears; parseData skips the rebuild while the spinner is visible.
                    parseData();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 检测是否有数据补充到缓存的累加器
     */
    private int hasCommit = 0;
    /**
     * Set when the search screen returns (request 20) and cleared by initDefaultMember; while
     * true, parseDataNew passes both row lists through filterData.
     */
    private boolean isSearch = false;
    /**
     * 记录哪个监控界面
     */
    private int blType = 2;
    /**
     * index 值 1 我的监控，2预约监控
     */
    private String index;
    private HashMap<String, Long> yyDataMap = new HashMap<String, Long>();
    /**
     * Regex for the literal "||" separator between annotations; the pipes are escaped because
     * String.split takes a regex, so "a||b" splits into "a" and "b".
     */
    private String pizhusSplit = "\\|\\|";

    /**
     * Page requested by getBloodData. Date changes and header pulls set it to 1, footer pulls add
     * 1 while it is above -1, and result code 101 sets -1, which stops footer increments.
     * parseJson wipes the local store whenever it is 1 or less, so only later pages append.
     */
    private int pageNum = 1;
    /**
     * One hour in milliseconds (60*60*1000 = 3600000). Subtracted from
     * DateTimeUtils.getHourAndMinute() it gives the cut-off that parseDataNew and itemView use: an
     * appointment or meal mark stays listed while its own getHourAndMinute value is at least that
     * cut-off.
     */
    private long yuYueVisibleTimeControl = 60 * 60 * 1000;


    /**
     * Runs before onCreate: initDefaultMember puts the search filters at their neutral values
     * (empty docName, patName and bedNum, blType 2), so the first getBloodData URL is built from
     * empty strings, and index starts in reading mode "1".
     */
    public SugarTestActivity2() {
        if ("0".equals(BaseApplication.roled)) {
            String rolename = BaseApplication.rolename;
        }
        initDefaultMember();
        index = "1";
    }

    /**
     * docName ends as an empty string on every path, so filterData's doctor-name test accepts any
     * row with a non-null doctname.
     */
    private void setDocName() {
        if ("0".equals(BaseApplication.roled)) {
            String rolename = BaseApplication.rolename;
        }
        docName = "";
    }


    private void updataCacheData(final BloodSugarBean bs) {
        // The update runs off the main thread, and RefreshAdapter_Hint is posted only after it
        // returns, so the rebuilt rows and upload buttons see the committed flag.
        new Thread() {
            @Override
            public void run() {
                super.run();
                impl.updateIscommitById("bloodsugar", bs.baseid);
                handler.sendEmptyMessage(RefreshAdapter_Hint);
            }
        }.start();

    }

    private void updataCacheEatMarData(final BloodSugarBean bs) {
        // Same pattern as updataCacheData for the meal-mark commit flag: write first on a worker
        // thread, then ask the handler to rebuild.
        new Thread() {
            @Override
            public void run() {
                super.run();
                impl.updateEatmarkcommitById("bloodsugar", bs.baseid);
                handler.sendEmptyMessage(RefreshAdapter_Hint);
            }
        }.start();
    }

    private void addChildView2(String str, LinearLayout llChild) {
        // The first character of str is a colour code and the rest is the text: "1" gives hongse,
        // "2" gives liangtianlan, anything else black. For "2abc" the view shows "abc" in
        // liangtianlan. str needs at least one character, because substring(1, 0) on an empty
        // string throws.
        TextView tvChild = new TextView(context);
        tvChild.setText(str.substring(1, str.length()));
        if (str.startsWith("1")) {
            tvChild.setTextColor(UIUtils.getColor(R.color.hongse));
        } else if (str.startsWith("2")) {
            tvChild.setTextColor(UIUtils.getColor(R.color.liangtianlan));
        } else {
            tvChild.setTextColor(UIUtils.getColor(R.color.black));
        }
        tvChild.setTextSize(UIUtils.getDimens(R.dimen.mysp16));
        tvChild.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout
                .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        tvChild.setLayoutParams(layoutParams);
        llChild.addView(tvChild);
    }

    /**
     * 血糖数据排序标准
     */
    Comparator sortBed = new Comparator() {
        @Override
        public int compare(Object a, Object b) {
            // Numeric compare of sortBed, ascending. A null or non-numeric value becomes -1 and so
            // sorts before every real bed number. Parsing as int puts "3" before "12", where
            // string order would put "12" first.
            int previous;
            int next;
            try {
                previous = Integer.parseInt(((BloodSugarBean) a).sortBed);
            } catch (Exception e) {
                previous = -1;
                e.printStackTrace();
            }
            try {
                next = Integer.parseInt(((BloodSugarBean) b).sortBed);
            } catch (Exception e) {
                next = -1;
                e.printStackTrace();
            }
            if (previous < next) {
                return -1;
            } else if (previous > next) {
                return 1;
            } else {
                return 0;
            }
        }
    };


    /**
     * 血糖数据排序标准
     */
    Pattern pattern = Pattern.compile("\\D");
    /**
     * pattern deletes each non-digit, and sortByBedNo compares the digits left in each bed number,
     * ascending. A value with no digits, or with more digits than an int holds, counts as -1. On
     * equal numbers the longer trimmed string comes first: "+12" and "12" both give 12, and "+12"
     * (3 characters) sorts before "12".
     */
    Comparator sortByBedNo = new Comparator() {
        @Override
        public int compare(Object a, Object b) {
            int previous;
            int next;


            try {
                Matcher matcher = pattern.matcher(StringUtils.getString(((BloodSugarBean) a).bednumber).trim());
                previous = Integer.parseInt(matcher.replaceAll(""));
            } catch (Exception e) {
                previous = -1;
                e.printStackTrace();
            }
            try {
                Matcher matcher = pattern.matcher(StringUtils.getString(((BloodSugarBean) b).bednumber).trim());
                next = Integer.parseInt(matcher.replaceAll(""));
            } catch (Exception e) {
                next = -1;
                e.printStackTrace();
            }
            if (previous == next) {
                String previousBedNo = StringUtils.getString(((BloodSugarBean) a).bednumber).trim();
                String nextBedNo = StringUtils.getString(((BloodSugarBean) b).bednumber).trim();
                if (previousBedNo.length() == nextBedNo.length()) {
                    return 0;
                } else if (previousBedNo.length() > nextBedNo.length()) {
                    return -1;
                } else {
                    return 1;
                }
            } else if (previous > next) {
                return 1;
            } else {
                return -1;
            }
        }
    };
    /**
     * Newest addtime first. The sign of the long difference is returned instead of casting it to
     * int, so far-apart times cannot overflow into the wrong sign. For a.addtime 2000 and
     * b.addtime 1000, gap is 1000 and a comes first.
     */
    Comparator sortXueTangAddTime = new Comparator() {
        @Override
        public int compare(Object a, Object b) {
            long gap = 0;
            try {
                gap = ((BloodSugarBean) a).addtime - ((BloodSugarBean) b).addtime;
            } catch (Exception e) {
                return 0;
            }
            if (gap == 0) {
                return 0;
            }
            return gap >= 0 ? -1 : 1;
        }
    };
    /**
     * Same newest-first rule on testtime; parseDataNew sorts each xuetang list with it, so get(0)
     * is the latest reading of a slot.
     */
    Comparator sortXueTang = new Comparator() {
        @Override
        public int compare(Object a, Object b) {
            long gap = 0;
            try {
                gap = ((BloodSugarBean) a).testtime - ((BloodSugarBean) b).testtime;
            } catch (Exception e) {
                return 0;
            }
            if (gap == 0) {
                return 0;
            }
            return gap >= 0 ? -1 : 1;
        }
    };

    /**
     * Newest yytime first, applied to each yuyue list so get(0) is the latest appointment.
     */
    Comparator sortYuYue = new Comparator() {
        @Override
        public int compare(Object a, Object b) {
            long gap = 0;
            try {
                gap = ((BloodSugarBean) a).yytime - ((BloodSugarBean) b).yytime;
            } catch (Exception e) {
                return 0;
            }
            if (gap == 0) {

                return 0;
            }
            return gap >= 0 ? -1 : 1;
        }
    };

    /**
     * Newest tjtime first for chifan lists; saveData relies on chifan.get(0) being the latest meal
     * mark.
     */
    Comparator chifanPaiXu = new Comparator() {
        @Override
        public int compare(Object a, Object b) {
            long gap = 0;
            try {
                gap = ((BloodSugarBean) a).tjtime - ((BloodSugarBean) b).tjtime;
            } catch (Exception e) {
                return 0;
            }
            if (gap == 0) {
                return 0;
            }
            return gap >= 0 ? -1 : 1;
        }
    };
    /**
     * Regex for runs of non-digits; replaceAll with it keeps only the digits of a bed-number part.
     */
    String matchesNum = "\\D+";
    /**
     * Bed order used when chuangHaoPaiXu's type is "1". Each bed number is split on
     * chuangHaoPaiXu.getStr3(), read as a regex by String.split. The digits of the first parts
     * decide first, a part without digits sorting before one with digits; equal numbers fall back
     * to the second parts, then to the markers getStr2() and getStr1(). Any exception, such as a
     * number too long for int, makes the pair equal. With a separator of "-", "3-2" sorts before
     * "3-10" because the second parts compare 2 with 10.
     */
    Comparator sortBedPX = new Comparator() {
        @Override
        public int compare(Object a, Object b) {
            int previous;
            int next;
            try {
                String previousStr = StringUtils.getString(((BloodSugarBean) a).bednumber);
                String nextStr = StringUtils.getString(((BloodSugarBean) b).bednumber);

                String[] split = previousStr.split(chuangHaoPaiXu.getStr3());
                String[] split1 = nextStr.split(chuangHaoPaiXu.getStr3());

                String prefirst = split[0].replaceAll(matchesNum, "");
                String netfirst = split1[0].replaceAll(matchesNum, "");

                if (StringUtils.getString(prefirst).equals("") && !StringUtils.getString(netfirst).equals("")) {
                    return -1;
                } else if (!StringUtils.getString(prefirst).equals("") && StringUtils.getString(netfirst).equals("")) {
                    return 1;
                } else if (StringUtils.getString(prefirst).equals("") && StringUtils.getString(netfirst).equals("")) {
                    return 0;
                }
                previous = Integer.parseInt(prefirst);
                next = Integer.parseInt(netfirst);
                // Equal first numbers: the second parts decide, but only when both bed numbers
                // have one.
                if (previous == next) {//前半部分数字相同
                    if (split.length > 1 && split1.length > 1) {//都有后半部分
                        String presecond = split[1].replaceAll(matchesNum, "");
                        String netsecond = split1[1].replaceAll(matchesNum, "");
                        if (StringUtils.getString(presecond).equals("") && !StringUtils.getString(netsecond).equals("")) {
                            return -1;
                        } else if (!StringUtils.getString(presecond).equals("") && StringUtils.getString(netsecond).equals("")) {
                            return 1;
                        } else if (StringUtils.getString(presecond).equals("") && StringUtils.getString(netsecond).equals("")) {
                            return 0;
                        }

                        int presecondInt = Integer.parseInt(presecond);
                        int netsecondInt = Integer.parseInt(netsecond);

                        // Same digits in the second part: a part containing getStr2() sorts after
                        // one that lacks it; every other case returns 0.
                        if (presecondInt == netsecondInt) {//数字相同
                            if (split[1].contains(chuangHaoPaiXu.getStr2())) {
                                if (!split1[1].contains(chuangHaoPaiXu.getStr2())) {
                                    return 1;
                                }
                            } else {
                                if (split1[1].contains(chuangHaoPaiXu.getStr2())) {
                                    return -1;
                                } else {
                                    if (split[1].contains(chuangHaoPaiXu.getStr2())) {

                                    } else {
                                        if (split1[1].contains(chuangHaoPaiXu.getStr2())) {

                                        }
                                    }
                                }
                            }
                            return 0;
                        } else {
                            return presecondInt - netsecondInt;
                        }
                    } else {//只有前半部分
                        // Reached when at most one bed number has a second part: the one with
                        // fewer parts comes first, e.g. 1 - 2 = -1 puts a single-part bed before a
                        // two-part one.
                        if (split.length != split1.length) {
                            return split.length - split1.length;
                        }
                        // Both have a single part with the same digits: one containing getStr1()
                        // sorts after one without it.
                        if (split[0].contains(chuangHaoPaiXu.getStr1())) {
                            if (!split1[0].contains(chuangHaoPaiXu.getStr1())) {
                                return 1;
                            }
                        } else {
                            if (split1[0].contains(chuangHaoPaiXu.getStr1())) {
                                return -1;
                            } else {
                                if (split[0].contains(chuangHaoPaiXu.getStr1())) {

                                } else {
                                    if (split1[0].contains(chuangHaoPaiXu.getStr1())) {

                                    }
                                }
                            }
                        }
                        return 0;
                    }
                } else {
                    // Different first numbers decide by their difference, so 3 against 12 returns
                    // -9 and bed 3 comes first.
                    return previous - next;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
    };

    /**
     * 添加新数据
     */
    private void addData() {
        // status 1 with iscommit 0 marks a saved reading that is not yet on the server. The worker
        // thread uses the bean returned by cloneBs rather than newSugarBean, which the next save
        // replaces.
        newSugarBean.status = 1;
        newSugarBean.iscommit = 0;
        final BloodSugarBean cloned = newSugarBean.cloneBs();

        new Thread(new Runnable() {
            public void run() {
                BloodSugarBean bs = null;
                try {
                    bs = cloned;
                    addAlarmNotification(bs);
                    // The local insert comes before any upload, so the reading survives a failed
                    // or missing network and is picked up later by findUnuploadedBsData. The id
                    // returned by impl.add becomes baseid, which updataCacheData later uses to set
                    // the commit flag.
                    long baseId = impl.add(bs, 0);
                    bs.baseid = baseId;
                    LocalUtils.write("bs.baseid=" + bs.baseid + ";addData()-bs:" + bs.toString());
                    // Redraws from the store right away, before the upload result is known.
                    handler.sendEmptyMessage(PARSEDATA);
                    if (WifiUtils.isNetConnected(SugarTestActivity2.this)) {//网络可用
                        netConnecAddData(bs);
                    } else {//网络不可用,只保存到本地
                        // Offline: one more pending item for showSyncNotify to report.
                        hasCommit++;
                    }
                } catch (Exception e) {
                    // Logs the bean with the exception so a failed save can be traced; no handler
                    // message is sent on this path.
                    String bsString = null;
                    if (null == bs) {
                        bsString = "null";
                    } else {
                        bsString = bs.toString();
                    }
                    LocalUtils.write("addData()方法线程出错了,bs=" + bs + ";addData()-bs:" + bsString);
                    LocalUtils.write(e);
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * 添加相应的通知
     * @param bs
     */
    private void addAlarmNotification(BloodSugarBean bs) {
        // Appointment mode only. yytime is both the trigger time and the value passed to identify
        // the notification, and deleteAlarmNotification passes the same yytime to remove it.
        if ("2".equals(index)) {
            NotificationUtils.addNotification(this, bs.yytime, "血糖监控预约时间已到", bs.bednumber + "床" + bs.name + " " + DateTimeUtils.formatToDate(bs.yytime), bs.yytime);
        }
    }

    /**
     * 删除相应的通知
     * @param bs
     */
    private void deleteAlarmNotification(BloodSugarBean bs) {
        if ("2".equals(index)) {
            NotificationUtils.deleteNotification(this, bs.yytime);
        }
    }

    private void sendADD_CACHE_BS_Hint(BloodSugarBean bs) {
        // Carries the accepted bean in msg.obj so the main thread can pass its baseid to
        // updataCacheData.
        Message msg = handler.obtainMessage();
        msg.what = ADD_CACHE_BS_Hint;
        msg.obj = bs;
        handler.sendMessage(msg);
    }


	public static final String TAG = SugarTestActivity2.class.getSimpleName();
	private String content;//备注文本内容

	/**
	 * Built by syncyiZhuList from the raw order array: key uhid holds the order content and key
	 * "#" + uhid its id. getDoctorSignData resets it to null before each fetch.
	 */
	private JSONObject doctorSignData;//医生签名内容

	private XueTangJiLuBean bloodSugarBean;

	private TextView etBloodSugar;//测试血糖时，输入病人的血糖值
	/**
	 * Current time slot. The row maps xuetang, yuyue and pizhu are keyed by its string form
	 * (subtype + ""), so changing it changes what every cell shows. onCreate and
	 * againSelectSubtype set it from the clock, the slot popup from the user's choice.
	 */
	private int subtype = 1;// 0--其他,1--空腹,2--早餐前,3--早餐后,4--午餐前,5--午餐后,6--晚餐前,7--晚餐后,8--睡眠前
	/**
	 * Filled from the spinner through NativeMethodUtils.getStateSelect and passed with the value
	 * to isAddSugar; showAddSugarDialog resets it to 0 each time it opens.
	 */
	private int descriptionType = 0; // 血糖描述类型 (0:无;1:饭前;2:饭后)

	@ViewInject(R.id.iv_photo)
	private CircularImageView iv_photo;// 头像

	/**
	 * Filled from the comma-separated yizhu.content when mode "4" is picked and edited by the
	 * checkboxes of MyGridViewAdapter2; saveData joins it back with commas for the doctor-order
	 * request.
	 */
	private List<String> yySubtypes;// 医嘱checkbox选择的值
	private List<EattingMsg> syncEm;// 用于存放是否有需要同步添加的吃饭标记数据，有则需要页面弹出提示框
	/**
	 * Delete dialogs share this field, so it holds the confirm button of the most recent one;
	 * delBloodSugar disables it while the request runs.
	 */
	private Button dialog_confirm; // 删除时的提示框
	private MyListView list;
	/**
	 * mDate is the selected day as yyyy-MM-dd text from updateDateDisplay, used in URLs and
	 * matched against testday; bedNum and patName hold search filters.
	 */
	private String mDate,bedNum,patName;

	/**
	 * Saves a meal mark locally, then posts it to the server; storing first lets the mark show
	 * even when the request fails.
	 */
	private void addNetEatMartData(final long remindertime) {
		newSugarBean.eatmarkcommit = 0;
		final BloodSugarBean bs = newSugarBean.cloneBs();
		// The stored reminder is 115 minutes after the meal time: 1000*60*115 = 6900000 ms, so a
		// meal marked at 12:00 gets a 13:55 reminder. The request below sends the meal time
		// itself.
		bs.remindertime = 1000 * 60 * 115 + remindertime;
		// impl.add runs on the calling thread, which for saveData is the main thread; its result
		// becomes the baseid used later to delete or commit this row.
		bs.baseid = impl.add(bs,1);
		handler.sendEmptyMessage(PARSEDATA);// 为了界面数据刷新

		String url = ReqUrl.ROOT_URL + "/Imgive/api/bloodSugarApi_saveEatTime.action";
		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("uhid", String.valueOf(newSugarBean.uhid));
		params.addBodyParameter("addsf", EatMarkAddsf);
		params.addBodyParameter("doctId", BaseApplication.dmid);
		params.addBodyParameter("eatTime", MyTime.getDateTimeHour(remindertime));
		LogUtil.d("", "url=" + url + "?uhid=" + String.valueOf(newSugarBean.uhid + "&addsf=" + BaseApplication.roled + "&doctId=" + BaseApplication.dmid + "&eatTime=" + MyTime.getDateTimeHour(remindertime)));
		new ConnectionUtils().sendPostRequest(url, params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				try {
					LogUtil.i("", "result=" + result);
					LocalUtils.write("SugarTestActivity2.class", "url--" + url + "\nresult--" + result);
					JSONObject json = new JSONObject(result).getJSONObject("result").getJSONObject("status");
					int code = json.getInt("code");
					String msg = json.getString("msg");
					// A code-0 reply with this message means the server already holds a recent
					// mark: the local copy is removed and 2400 tells the user. Other code-0
					// replies leave the local row pending.
					if (0 == code && msg.equals("last mark samll two hour")) {// 是否已经添加过了
						impl.delete(bs.baseid);
						handler.sendEmptyMessage(2400);
					} else if (1 == code) {
						// Only newSugarBean is flagged as committed here. The clone bs keeps
						// eatmarkcommit 0 and is handed to the handler in message ADD_CACHE_EAT_Hint.
						newSugarBean.eatmarkcommit = 1;
						sendADD_CACHE_EAT_Hint(bs);
					}
				} catch (JSONException e1) {
					LocalUtils.write(e1);
					e1.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				LocalUtils.write(ex);
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}

	private void sendADD_CACHE_EAT_Hint(BloodSugarBean bs) {
		Message msg = handler.obtainMessage();
		msg.what = ADD_CACHE_EAT_Hint;
		msg.obj = bs;
		handler.sendMessage(msg);
	}

	/**
	 * 删除记录
	 */
	private void delBloodSugar(final List<BloodSugarBean> listBl, final BloodSugarBean bean, final ListViewAdapter adapter) {
		// Disabling confirm keeps a second tap from sending another delete; showDelDialog
		// re-enables it for the next dialog.
		dialog_confirm.setClickable(false);
		dialog_confirm.setFocusable(false);

		// An id of -1 means the record never reached the server. Online such a record cannot be
		// deleted remotely and DeleteFaile_Hint is shown; offline it is cleared locally and
		// hasCommit drops by one. A record with a server id is deleted remotely when online and
		// refused offline (1400).
		final int blid = bean.id;
		LogUtil.i("", "删除血糖记录的id：=" + bean.id);
		if (WifiUtils.isNetConnected(context)) {
			if (blid == -1) {
				handler.sendEmptyMessage(DeleteFaile_Hint);
			} else {
				// Busy flag on during the request; onFinished turns it off whatever the outcome.
				showDialog(true);
				String urlStr = ReqUrl.ROOT_URL + "/Imgive/api/bloodSugarApi_removeBloodSugar.action?blId=" + blid;
				LogUtil.i("", "url=" + urlStr);
				new ConnectionUtils().sendGetRequest(urlStr, new Callback.CommonCallback<String>() {
					@Override
					public void onSuccess(String result) {
						try {
							LogUtil.i("", "result=" + result);
							LocalUtils.write("SugarTestActivity2.class", "url--" + urlStr + "\nresult--" + result);
							JSONObject json = new JSONObject(result).getJSONObject("result").getJSONObject("status");
							int code = json.getInt("code");
							// Only a code-1 reply removes the notification and clears the local
							// row; other codes leave both in place.
							if (1 == code) {
								deleteAlarmNotification(bean);
								delCacheData(listBl, bean, adapter);
							}
						} catch (JSONException e) {
							handler.sendEmptyMessage(300);
							e.printStackTrace();
							LocalUtils.write(e);
						}
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						LocalUtils.write(ex);
					}

					@Override
					public void onCancelled(Callback.CancelledException cex) {
					}

					@Override
					public void onFinished() {
						showDialog(false);
					}
				});
			}
		} else {
			if (blid == -1) {// 没网时删除本地数据
				hasCommit--;
				delCacheData(listBl, bean, adapter);
			} else {// 没网时删除本地后台数据（已添加到后台的数据）
				handler.sendEmptyMessage(1400);
			}
		}
	}

	/**
	 * Does not remove the row from the store: it blanks the fields that make it a reading,
	 * appointment or meal mark and sets its commit flag to 1. Meal marks (index "3") are updated
	 * by patient uid, everything else by baseid. cnt is the count the update reports, and 0 means
	 * nothing changed.
	 */
	private void delCacheData(List<BloodSugarBean> listBl, BloodSugarBean bean, ListViewAdapter adapter) {
		dismissDialog();
		List<BloodSugarService.FieldValues> fvs = new ArrayList<>();
		int cnt = 0;
		if ("3".equals(index)) {
			fvs.add(new BloodSugarService.FieldValues("remindertime", 0L));
			fvs.add(new BloodSugarService.FieldValues("eatmarkcommit", 1));
			cnt =  impl.updateEatmarkcommitById("bloodsugar",fvs,bean.uid);
		}else{
			fvs.add(new BloodSugarService.FieldValues("value", ""));
			fvs.add(new BloodSugarService.FieldValues("addtime", 0L));
			fvs.add(new BloodSugarService.FieldValues("subtype", 0));
			fvs.add(new BloodSugarService.FieldValues("yytime", 0L));
			fvs.add(new BloodSugarService.FieldValues("tjtime", 0L));
			fvs.add(new BloodSugarService.FieldValues("iscommit", 1));
			cnt =  impl.updateIscommitById("bloodsugar",fvs,bean.baseid);
		}
		// A non-zero count removes the bean from the list the dialog shows and resets its fields
		// in memory, so any other list holding the same bean stops showing it before the rebuild.
		if (cnt != 0) {
			// 删除成功
			if ("1".equals(index)) {// 测试血糖
				listBl.remove(bean);

			} else if ("2".equals(index)) {// 预约血糖
				listBl.remove(bean);

			} else if ("3".equals(index)) {// 餐后标记
				listBl.remove(bean);
			}
			bean.bloodSugarValue = "";
			bean.addtime = 0;
			bean.subtype = 0;
			bean.ismark = 0;
			bean.yytime = 0;
			bean.remindertime = 0;
			bean.tjtime = 0;
			adapter.notifyDataSetChanged();
		} else {
			// A zero count offline posts 1000; online nothing is reported.
			if (!WifiUtils.isNetConnected(this)) {
				handler.sendEmptyMessage(1000);
			}
		}
		// Rows are rebuilt whether or not the update changed anything.
		handler.sendEmptyMessage(RefreshAdapter_Hint);

		// In appointment mode a broadcast carries the server id so a receiver can cancel the
		// matching alarm.
		if ("2".equals(index)) {// 发广播取消报警
			Intent intent2 = new Intent("com.selrovia.hospital.sugar.yyqx");
			intent2.putExtra("surgarYyId", bean.id);
			sendBroadcast(intent2);
		}

	}

	/**
	 * Dismisses only a dialog that exists and is showing, so callers need no checks of their own.
	 */
	private void dialogDismiss(AlertDialog dialog) {
		if (dialog != null) {
			boolean showing = dialog.isShowing();
			if (showing) {
				dialog.dismiss();
			}
		}
	}

	private void dialogDismiss() {
		if (addDialog != null) {
			boolean showing = addDialog.isShowing();
			if (showing) {
				addDialog.dismiss();
			}
		}
	}

	private void dismissDialog() {
		dialogDismiss(addDialog);
	}

	/**
	 * Downloads page pageNum of readings for the ward and day, with the search filters
	 * URL-encoded. The response is parsed on a new thread because parseJson writes the local
	 * store. Status 1 with data goes to parseJson, status 1 without data to 1300, and any other
	 * status, parse error, network error or cancel to CONTROLPROGRESS, which hides the spinner.
	 */
	private void getBloodData() {
		LogUtil.d(TAG, "------getBloodData: ");
		final String url = ReqUrl.doctorApi_getBloodSugerByTimeAndBranch + "?ksid=" + BaseApplication.deptId + "&time=" + mDate + "&mtype=1" + "&starttimeHelper=&endtimeHelper="
				+ "&pageNumber=" + pageNum + "&doctname=" + StringUtils.urlEncoder(docName) + "&name=" + StringUtils.urlEncoder(patName) + "&bednumber=" + StringUtils.urlEncoder(bedNum) + "&pd=2";
		LogUtil.i("", "-------血糖数据结果result:" + url);
		new ConnectionUtils().sendGetRequest(url, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(final String result) {

				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							LogUtil.i("", "-------result" + result);
							LocalUtils.write("SugarTestActivity2.class", "获取血糖url--" + url + "\nresult--" + result);
							JSONObject jsonObj = new JSONObject(result).getJSONObject("result");
							String data = jsonObj.getString("data");
							JSONObject jsonStatus = jsonObj.getJSONObject("status");
							int code = jsonStatus.getInt("code");
							if (1 == code) {
								if (data != null && !"".equals(data)) {
									// Quoted "null" strings become JSON nulls, so {"age":"null"}
									// turns into {"age":null} and Gson leaves the field null
									// instead of storing the text.
									String data2 = data.replace("\"null\"", "null");
									parseJson(data2);
									// Uploads ran before this download in the refresh chain, so
									// the pending counter restarts at zero.
									hasCommit = 0;
								} else {
									handler.sendEmptyMessage(1300);
								}
							}else{
								handler.sendEmptyMessage(CONTROLPROGRESS);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							LocalUtils.write(e);
							handler.sendEmptyMessage(CONTROLPROGRESS);
						}
					}
				}).start();

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				LogUtil.d("getBloodData()_onFailure:", StringUtils.getString(ex.getMessage()));
				LocalUtils.write(ex);
				handler.sendEmptyMessage(CONTROLPROGRESS);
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

	private void getDoctorSignData() {
		// The URL is kept in getDoctorsignUrl because dealResult recognises the reply by comparing
		// URLs.
		doctorSignData = null;
		getDoctorsignUrl = ReqUrl.bloodSugarApi_searchDoctorSignByBranchAndDate + "?ksId=" + BaseApplication.deptId + "&signDate=" + mDate;
		sendGetData(getDoctorsignUrl);
	}

	private void initAvator() {
		// Role "1" gets a default image as background; a non-empty imagUrl is then loaded into the
		// same view.
		if ("1".equals(BaseApplication.roled)) {// 护士
			iv_photo.setBackgroundDrawable(getResources().getDrawable(R.mipmap.nurse_image));
		}
		// 用户的头像
		String imagUrl = BaseApplication.imagUrl;
		if (!TextUtils.isEmpty(imagUrl)) {
			imageLoader.displayImage(imagUrl, iv_photo, getOptions(), animateFirstListener);
		}
	}

	private void isSyncEatMarkData(int noSyncHintWhat) {
		// Chooses the step after readings: pending meal marks go to 3000, otherwise the caller's
		// code continues the chain (100 leads to the doctor-order step, RefreshAdapter_Hint only
		// rebuilds).
		if (syncEm.size() > 0) {
			handler.sendEmptyMessage(3000);
		} else {
			handler.sendEmptyMessage(noSyncHintWhat);
		}
	}

	/**
	 * Uploads one reading. The bean is wrapped in BloodSugarBeanIntl, serialized with dates as
	 * yyyy-MM-dd HH:mm:ss, and sent as a one-element JSON array in the file field, the same shape
	 * syncBloodSugarData sends for a batch.
	 */
	private void netConnecAddData(final BloodSugarBean sugarBean) {
		// 提交服务器更改后再本地更改
		final String body = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().toJson(new BloodSugarBeanIntl(sugarBean));

		String url = ReqUrl.bloodSugarApi_addBloodSugar;
		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("file", "[" + body + "]");
		LogUtil.i("", "url:" + url);
		LogUtil.i("", "body:" + body);
		LocalUtils.write(TAG, "单个添加血糖url--" + url + "?file=[" + body + "]");
		new ConnectionUtils().sendPostRequest(url, params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				LogUtil.d("", "result=" + result);
				LocalUtils.write(TAG, "单个添加血糖url--result--" + result);
				try {
					int code = new JSONObject(result).getJSONObject("result").getJSONObject("status").getInt("code");
					String data = new JSONObject(result).getJSONObject("result").getString("data");
					// Success needs status 1 and an empty data field; a non-empty data field lists
					// rejected records, so the local row stays uncommitted and goes out with the
					// next batch.
					if (1 == code) {
						if (StringUtils.getString(data).equals("")) {
							// 提交成功的处理
							newSugarBean = null;
							sendADD_CACHE_BS_Hint(sugarBean);
						}
					}

				} catch (Exception e) {
					LocalUtils.write("BloodSugarActivityBloodSugar-netConnecAddData():" + (newSugarBean == null ? "newSugarBean=null" : newSugarBean.toString()));
					LocalUtils.write(TAG, e);
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				LocalUtils.write(TAG, "单个添加血糖url--result--onError()");
				LocalUtils.write(TAG, ex);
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
	 * Synchronized on the activity, the same lock parseDataNew and setAdapterOrNotify use, so
	 * writing a page, rebuilding rows and copying to the display lists do not interleave. It runs
	 * on the worker thread started in getBloodData.
	 */
	private synchronized void parseJson(String jsonstr) {
		Gson gson  = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		List<BloodSugarBeanIntl> dataBsIntl = new ArrayList<>();
		dataBsIntl = gson.fromJson(jsonstr, new TypeToken<ArrayList<BloodSugarBeanIntl>>() {}.getType());
		// The first page (or pageNum -1) replaces the whole store, so it mirrors the server for
		// the day; later pages are added to it.
		if(pageNum<=1){
			impl.deleteAll();
		}
		// Each page replaces dataList; impl.addAll stores it, and RefreshAdapter_Hint rebuilds
		// rows from the full store, which holds every page received so far.
		if (dataBsIntl != null && dataBsIntl.size() > 0) {

			dataList.clear();
			for (BloodSugarBeanIntl temp : dataBsIntl) {
				dataList.add(new BloodSugarBean(temp));
			}
			impl.addAll(dataList);

			handler.sendEmptyMessage(RefreshAdapter_Hint);
		} else {

			dataMap.clear();
			bloodSugars.clear();
			// An empty later page keeps the staging lists so earlier pages stay on screen; an
			// empty first page clears them.
			if (pageNum <= 1) {
				dataListTemp.clear();
				listviewdataListTemp.clear();
			}
			handler.sendEmptyMessage(REFRESHADAPTER);
			handler.sendEmptyMessage(CONTROLPROGRESS);// 刷新界面
		}
	}

	/**
	 * Saves from the add dialog at the picked hour and minute, dispatching on index: "1" a typed
	 * reading, "2" an appointment, "3" a meal mark, "4" a doctor order.
	 */
	private void saveData(int hour, int min) {

		long currentTime = MyTime.getTime();
		long time = currentTime;
		try {
			// Except for meal marks, the current time of day is moved onto the selected mDate, so
			// a save while another day is shown lands on that day; a meal mark keeps the real
			// current time. On a parse failure time stays the current time.
			if (!"3".equals(index)) {
				String dateTimeHour = MyTime.getDateTimeHour(currentTime);
				String[] dateTimeParts = dateTimeHour.split(" ");
				String selectedDateTime = mDate + " " + dateTimeParts[1];
				time = MyTime.getTimeByStr(selectedDateTime);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// testTime is the date of time with the picked hour and minute and the current second:
		// picking 08:30 when the clock second is 41 gives that day at 08:30:41.
		String timeStr = String.format(DateTimeUtils.formatToDate(new Date(time)) + " %02d:%02d:%02d", hour, min, DateTimeUtils.getSecond(System.currentTimeMillis()));
		long testTime = MyTime.getTimeByStr2(timeStr);

		// Patient fields come from bloodSugarBean, the row last opened through openDialog.
		newSugarBean = new BloodSugarBean(bloodSugarBean.uid, bloodSugarBean.bednumber, bloodSugarBean.name, bloodSugarBean.doctname,
				bloodSugarBean.inhosnumber, bloodSugarBean.patientHISId, bloodSugarBean.wandaihao, bloodSugarBean.subtype, bloodSugarBean.bloodSugarValue,
				bloodSugarBean.yytime,bloodSugarBean.dmstatus);
		newSugarBean.uhid = bloodSugarBean.uhid;
		newSugarBean.counts = bloodSugarBean.counts;
		newSugarBean.subtype = subtype;
		newSugarBean.testtime = testTime;
		newSugarBean.addName = BaseApplication.rolename;// 谁添加的
		newSugarBean.addtime = currentTime;// 添加时间
		newSugarBean.testday = mDate;// 测量日期
		newSugarBean.valuetype = 0;// 血糖值的来源 0：表示护士添加 1：表示计步器数据
		newSugarBean.ksid = BaseApplication.deptId;// 病人所在科室id和ksName必须设置（不然有可能出现提交失败的情况）
		newSugarBean.hospitalid = BaseApplication.hospitalid;// 必须设置，不然提交失败出错
		newSugarBean.eatmarkcommit = 0;// 什么都不是时.设置为0,其他设置为1
		newSugarBean.doctid = BaseApplication.useid;
		newSugarBean.addsf = addsf;// 护士添加1，医生添加2
		newSugarBean.sex = bloodSugarBean.sex;
		newSugarBean.age = bloodSugarBean.age;
		if ("1".equals(index)) {// 测试血糖
			String valueBloodSugar = etBloodSugar.getText().toString().trim();
			float valueBloodSugarFloat = 0.0f;
			try {
				valueBloodSugarFloat = Float.parseFloat(valueBloodSugar);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Unparsable text becomes 0.0f and is judged by isAddSugar with the chosen
			// description; true means rejected, and the field is cleared for a new entry.
			boolean addSugar = NativeMethodUtils.isAddSugar(valueBloodSugarFloat, descriptionType);// true代表血糖值无效
			if (addSugar) {
				Toast.makeText(context, UIUtils.getString(R.string.InvalidGlucoseValue), Toast.LENGTH_SHORT).show();
				etBloodSugar.setText("");
				return;
			} else {
				newSugarBean.bloodSugarValue = StringUtils.changeNumberTypeFLOOR(valueBloodSugarFloat + "", 1);
				newSugarBean.yytime = 0;
				newSugarBean.description = descriptionType;
				addData();
			}
		} else if ("2".equals(index)) {// 预约血糖
			// One appointment per slot: the save goes ahead only when the slot's yuyue list is
			// empty. The map must hold a list for that key, as get is used without a null check.
			if (bloodSugarBean.yuyue.get(subtype + "").size() <= 0) {
				newSugarBean.yytime = testTime;
				newSugarBean.bloodSugarValue = "";
				addData();
			} else {
				Toast.makeText(context, UIUtils.getString(R.string.DuplicatedAppoinment), Toast.LENGTH_SHORT).show();
			}
		} else if ("3".equals(index)) {// 餐后标记
			// chifan is sorted newest tjtime first, so get(0) is the latest mark. A new mark is
			// refused while that mark's reminder is still ahead of now, or when it already has an
			// eatid.
			if (bloodSugarBean.chifan.size() > 0) {
				BloodSugarBean indexChiFan = bloodSugarBean.chifan.get(0);
				if ((MyTime.getTime() - (indexChiFan.remindertime)) < 0) {
					Toast.makeText(context, UIUtils.getString(R.string.DuplicatedEatMark), Toast.LENGTH_SHORT).show();
					return;
				} else if (indexChiFan.eatid > 0) {
					Toast.makeText(context, UIUtils.getString(R.string.AlreadyMarked), Toast.LENGTH_SHORT).show();
					return;
				}
			}
			newSugarBean.yytime = 0;
			newSugarBean.bloodSugarValue = "";
			// tjtime records when the mark was made and remindertime the picked meal time;
			// addNetEatMartData adds the 115-minute interval to the stored copy.
			newSugarBean.tjtime = time;
			newSugarBean.remindertime = testTime;
			addNetEatMartData(testTime);
		} else if ("4".equals(index)) {// 记录备注(其实是医生签字)
			// The doctor-order reply comes back through dealResult, which posts 2100 on code 1 and
			// 1900 otherwise.
			showDialog(true);

			// The checked slots are joined with commas, e.g. "1" and "3" become "1,3"; dsId is the
			// existing order id, or empty when the row has none.
			content = "";
			if (yySubtypes != null && yySubtypes.size() > 0) {
				content = yySubtypes.get(0);
				for (int i = 1; i < yySubtypes.size(); i++) {
					content += "," + yySubtypes.get(i);
				}
			}
			String yizhuid = "";
			if (bloodSugarBean.yizhu != null) {
				yizhuid = StringUtils.getString(bloodSugarBean.yizhu.id);
			}
			saveDoctorsignUrl = ReqUrl.ROOT_URL + "/Imgive/api/bloodSugarApi_saveDoctorSign.action?uhid=" + bloodSugarBean.uhid + "&doctId=" + BaseApplication.dmid + "&signDate=" + mDate
					+ "&content=" + content + "&dsId=" + yizhuid;
			sendGetData(saveDoctorsignUrl);
		}
	}

    /**
     * Inner RecyclerView of gridView, taken in onCreate; adapters and scrolling act on it.
     */
    private RecyclerView mGridView;
    @ViewInject(R.id.listview)
    private PulltoRefreshRecyclerView listview;
    @ViewInject(R.id.pbtn_selector)
    private PopupButton pbtn_selector;
    /**
     * Copied into the addsf of each new record.
     */
    private static int addsf = 2;
    private MyGridViewAdapter gridViewAdapter;

    private MListViewAdapter mlistViewAdapter;

    /**
     * Time picker of the open add dialog; onClick reads hour and minute from it on save, using
     * 0:00 when it is null.
     */
    private MyDialogTimePicker timePicker;
    /**
     * Staging rows built by parseDataNew; setAdapterOrNotify copies them into dataListNew under
     * the activity lock.
     */
    private List<XueTangJiLuBean> dataListTemp = new ArrayList<>();
    /**
     * Position of the cell last opened; after a refresh the grid scrolls back to it when it is
     * above 0 and inside the list. A header pull resets it to -1.
     */
    private int selectItem = -1;

    /**
     * Saves a reading entered from the annotation view. Day and slot come from bean, the annotated
     * record, but patient fields come from bloodSugarBean, the row last opened. addtime is the
     * current time, so the stored reading is normally newer than the annotation under the rule in
     * isShowPiZhu.
     */
    private void saveDataPiZhu(int hour, int minute, float sugar,BloodSugarBean bean) {
        LocalUtils.write("添加批注：" + bean.toString());
        //保存数据
        long currentTimeMillis = MyTime.getTime();

        long pizhuPositionTime;
        String keyDateStr = bean.testday;
        String str = String.format(keyDateStr + " %02d:%02d:%02d", hour, minute, DateTimeUtils.getSecond(System.currentTimeMillis()));
        // Date text from testday plus the picked time and the current second, parsed by
        // getTimeByStr2.
        pizhuPositionTime = MyTime.getTimeByStr2(str);

        newSugarBean = new BloodSugarBean(bloodSugarBean.uid, bloodSugarBean.bednumber, bloodSugarBean.name, bloodSugarBean.doctname, bloodSugarBean.inhosnumber, bloodSugarBean.patientHISId, bloodSugarBean.wandaihao, bloodSugarBean.subtype, bloodSugarBean.bloodSugarValue, bloodSugarBean.yytime, bloodSugarBean.dmstatus);
        newSugarBean.uhid = bloodSugarBean.uhid;
        newSugarBean.counts = bloodSugarBean.counts;

        newSugarBean.subtype = bean.subtype;
        newSugarBean.testtime = pizhuPositionTime;
        newSugarBean.addName = BaseApplication.rolename;
        newSugarBean.addtime = currentTimeMillis;
        newSugarBean.testday = keyDateStr;
        newSugarBean.valuetype = 0;
        newSugarBean.ksid = BaseApplication.deptId;
        newSugarBean.hospitalid = BaseApplication.hospitalid;
        newSugarBean.eatmarkcommit = 0;
        newSugarBean.doctid = BaseApplication.useid;
        newSugarBean.addsf = addsf;
        newSugarBean.sex = bloodSugarBean.sex;
        newSugarBean.age = bloodSugarBean.age;
        newSugarBean.bloodSugarValue = StringUtils.changeNumberTypeFLOOR(sugar + "", 1);
        newSugarBean.yytime = 0;
        newSugarBean.description = descriptionPiZhu;
        addData();
    }

    /**
     * Description chosen in the annotation dialog; reset to 0 each time that dialog opens.
     */
    private int descriptionPiZhu = 0;

    /**
     * 保存数据,封装时间
     */
    private void saveData(float sugar, int testType, long testTime) {
        // Saves a reading from a meter or scan. Values above 50 or below 0.1 are refused. The time
        // of day of testTime is moved onto mDate; if that fails testTime is kept. valuetype 1 here
        // marks a device value, where the manual saveData sets 0. testType is only logged.
        LogUtil.d(TAG, "saveData: ");
        LogUtil.i(TAG, "testType:" + testType);
        LogUtil.i(TAG, "testTime:" + testTime);
        if (sugar > 50 || sugar < 0.1) {
            Toast.makeText(context, UIUtils.getString(R.string.InvalidGlucoseValue), Toast.LENGTH_SHORT).show();
            etBloodSugar.setText("");
            return;
        }
        long timeByStr2;
        try {
            String timeYMDHNS = MyTime.getDateTime(testTime);
            String[] split1 = timeYMDHNS.split(" ");
            String HNSStr = split1[1];
            String timeStr = mDate + " " + HNSStr;
            timeByStr2 = MyTime.getTimeByStr2(timeStr);
        } catch (Exception e) {
            e.printStackTrace();
            timeByStr2 = testTime;
        }
        newSugarBean = new BloodSugarBean(bloodSugarBean.uid, bloodSugarBean.bednumber, bloodSugarBean.name, bloodSugarBean.doctname, bloodSugarBean.inhosnumber, bloodSugarBean.patientHISId, bloodSugarBean.wandaihao, bloodSugarBean.subtype, bloodSugarBean.bloodSugarValue, bloodSugarBean.yytime, bloodSugarBean.dmstatus);
        newSugarBean.uhid = bloodSugarBean.uhid;
        newSugarBean.counts = bloodSugarBean.counts;


        newSugarBean.subtype = subtype;
        newSugarBean.sex = bloodSugarBean.sex;
        newSugarBean.age = bloodSugarBean.age;
        newSugarBean.testtime = timeByStr2;
        newSugarBean.addName = BaseApplication.rolename;
        newSugarBean.addtime = testTime;
        newSugarBean.testday = mDate;
        newSugarBean.valuetype = 1;
        newSugarBean.ksid = BaseApplication.deptId;
        newSugarBean.hospitalid = BaseApplication.hospitalid;
        newSugarBean.eatmarkcommit = 0;
        newSugarBean.doctid = BaseApplication.useid;
        newSugarBean.addsf = addsf;
        newSugarBean.devicetype = "";
        newSugarBean.bloodSugarValue = StringUtils.changeNumberTypeFLOOR(sugar + "", 1);
        newSugarBean.yytime = 0;
        // The serial number is taken from the paired device of type 1 when one exists.
        BlueDeviceBean blueDevice = NativeMethodUtils.findBlueDevice(1);
        if (blueDevice != null)
            newSugarBean.serialNumber = StringUtils.getString(blueDevice.serial_number);
        addData();

        //重新查找该病人血糖的有效性时间范围及类型
        againSelectSubtype();
        // After the save the slot may follow the clock, and parseData redraws unless the spinner
        // is up.
        parseData();
    }

    /**
     * 重新查找该病人血糖的有效性时间范围及类型
     */
    private void againSelectSubtype() {
        // Only when the setting read by getXTSDZDStatus is on is the slot recomputed from the
        // current hour and minute, with the button text following; with it off the user's choice
        // stays.
        if (LocalUtils.getXTSDZDStatus(this)) {
            Calendar calendar = Calendar.getInstance(Locale.CHINA);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            int subType = NativeMethodUtils.getSubType(hour, minute);
            if (subtype != subType) {
                subtype = subType;
                pbtn_selector.setText(BaseApplication.getSubTypeName(subType));
            }
        }
    }

    /**
     * 设置适配器
     */
    private void setAdapterOrNotify() {
        // Copies the staging lists into the display lists inside the activity lock, the one
        // parseJson and parseDataNew hold, so a rebuild on a worker thread never changes them
        // mid-copy. The adapters read only the display lists. The first call creates the adapters,
        // later calls notify them.
        synchronized (this) {
            dataListNew.clear();
            dataListNew.addAll(dataListTemp);
        }
        if (gridViewAdapter == null) {
            gridViewAdapter = new MyGridViewAdapter();
            mGridView.setAdapter(null);
            mGridView.setAdapter(gridViewAdapter);
            gridView.onRefreshComplete();
        } else {
            gridView.onRefreshComplete();
            // The notify is posted so it runs after the current message; then the grid scrolls
            // back to selectItem when that position is still in range.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    gridViewAdapter.notifyDataSetChanged();
                    if (dataListNew != null && mGridView != null
                            && selectItem > 0 && selectItem < dataListNew.size()) {
                        mGridView.scrollToPosition(selectItem);
                    }
                }
            });
        }

        // ListView
        synchronized (this) {
            listviewdataList.clear();
            listviewdataList.addAll(listviewdataListTemp);
        }
        if (mlistViewAdapter == null) {
            mlistViewAdapter = new MListViewAdapter();
            // The appointment view gets its 4-column layout manager only on the first call.
            listview.getRefreshableView().setLayoutManager(new GridLayoutManager(this, 4));
            listview.getRefreshableView().setAdapter(mlistViewAdapter);
            listview.onRefreshComplete();
        } else {
            mlistViewAdapter.notifyDataSetChanged();
            listview.onRefreshComplete();
        }
    }

    /**
     * 设置日期和时间
     */
    private void setDateTime() {
        // Resets the date fields to now and rewrites mDate and tvDate; openDialog calls this when
        // sfZD is 1 so entries follow today.
        initDateTime();
        updateDateDisplay();
    }

    /**
     * 设置弹框的高度
     */
    private void setDialogHeight(AlertDialog customiseDialog) {
        // 取得窗口属性
        Window dialogWindow = customiseDialog.getWindow();
        // Pads the dialog's decor view above and below by DensityUtil.setMHeight2 and lets the
        // window wrap its content.
        int mHeight = DensityUtil.setMHeight2(this);
        // 设置上下内边距
        dialogWindow.getDecorView().setPadding(0, mHeight, 0, mHeight);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // 设置宽度
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // 设置高度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // 将属性设置给窗体
        dialogWindow.setAttributes(lp);
    }

    /**
     * Asks for a measurement time when a scanned value is outside the configured limits or the
     * slot button shows Q. The picked hour and minute go onto mDate with the current second, and
     * saveData(sugar, -1, keyTime) stores the reading. Back cannot close the dialog; cancel drops
     * the reading.
     */
    private void showXueTangJiZhiSettingDialog(final float sugar) {
        final AlertDialog customiseDialog = new AlertDialog.Builder(this).create();
        View view1 = View.inflate(this, R.layout.layout_jizhitime, null);
        Button cancelButton = (Button) view1.findViewById(R.id.cancel_btn);
        Button saveBtn = (Button) view1.findViewById(R.id.save_btn);
        final MyDialogTimePicker timePicker_JiZhi = (MyDialogTimePicker) view1.findViewById(R.id.timePicker);


        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                customiseDialog.dismiss();
            }
        });
        saveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                int hour = timePicker_JiZhi.getCurrentHour();
                int minute = timePicker_JiZhi.getCurrentMinute();
                long keyTime;
                String keyDateStr = mDate;
                String str = String.format(keyDateStr + " %02d:%02d:%02d", hour, minute, DateTimeUtils.getSecond(System.currentTimeMillis()));
                keyTime = MyTime.getTimeByStr2(str);
                saveData(sugar, -1, keyTime);
                customiseDialog.dismiss();
            }
        });
        customiseDialog.setView(view1);
        customiseDialog.setCancelable(false);
        customiseDialog.show();
        customiseDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

	private AlertDialog mDialog;
	private TextView tvBloodType;
	private MyDatePicker datePicker;
	private TextView tvTitle;
	/**
	 * Day being viewed; clickLeftMonth and clickRightMonth move it by one day, and the date picker
	 * sets it from mDate.
	 */
	private Date curDate = new Date();
	/**
	 * mMonth is zero-based as in Calendar.MONTH, hence the +1 wherever it is shown or formatted.
	 */
	private int mYear, mMonth, mDay;
	private Button saveBtn;
	private GridView addGrid;
	private TextView tvTimeName;
	private ListViewAdapter dialogAdapter;
	private ObservableScrollView scrollView;

	/**
	 * Builds the dialog for one patient and slot. Each radio choice sets index, which decides what
	 * save_btn (handled in onClick) and the delete icons do: reading "1", meal mark "3",
	 * appointment "2", doctor order "4", annotation "5". The dialog opens in reading mode.
	 */
	private void showAddSugarDialog(final int subTypeId, final XueTangJiLuBean mBean) {

		dialogDismiss(addDialog);
		// Stops the offline check loop while the dialog is open.
		handler.removeMessages(5000);
		// Reset so a value typed now is judged with no description until the spinner changes it.
		descriptionType = 0;
		addDialog =	new AlertDialog.Builder(context).create();

		View view = View.inflate(context, R.layout.dialog_blood_sugar_add, null);

		view.setBackgroundColor(Color.TRANSPARENT);
		final LinearLayout ll_surgar_status = (LinearLayout) view.findViewById(R.id.ll_surgar_status);
		final TextView xt_xtz = (TextView) view.findViewById(R.id.xt_xtz);
		final Spinner spinner = (Spinner)  view.findViewById(R.id.et_description);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				descriptionType = NativeMethodUtils.getStateSelect(xt_xtz,i);
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
		String[] description = getResources().getStringArray(R.array.description);
		spinner.setAdapter(new SpinnerAdapterMe(this,description));
		RadioGroup group = (RadioGroup) view.findViewById(R.id.radio_title);
		tvBloodType = (TextView) view.findViewById(R.id.tv_blood_type);
		tvBloodType.setText(BaseApplication.getSubTypeName(subTypeId) + "血糖:");
		timePicker = (MyDialogTimePicker) view.findViewById(R.id.timePicker);
		list = (MyListView) view.findViewById(R.id.listView);
		scrollView = (ObservableScrollView) view.findViewById(R.id.scrollView);
		scrollView.setVerticalScrollBarEnabled(false);
		scrollView.setScrollViewListener(new ScrollViewListener() {
			@Override
			public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
				scrollView.setVerticalScrollBarEnabled(true);
			}
		});
		// While a finger is down the list keeps the ScrollView from taking the touch; ACTION_UP
		// releases it, so the inner list scrolls on its own. Returning false leaves the event to
		// the list.
		list.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_UP) {
					scrollView.requestDisallowInterceptTouchEvent(false);
				} else {
					scrollView.requestDisallowInterceptTouchEvent(true);
				}
				return false;
			}
		});
		final LinearLayout addLayout = (LinearLayout) view.findViewById(R.id.ll_surgar_add);
		tvTimeName = (TextView) view.findViewById(R.id.tv_time_name);
		etBloodSugar = (EditText) view.findViewById(R.id.et_blood_sugar);
		String sexColorStr;
		String sexStr;
		// sex must be non-null. "2" gets the pink colour and its symbol; any other value, unknown
		// ones included, gets the blue style.
		if (mBean.sex.equals("2")) {
			sexColorStr = "#F14794";
			sexStr = "♀";
		} else {
			sexColorStr = "#467AB8";
			sexStr = "♂";
		}
		String InnberNum = StringUtils.getString(mBean.inhosnumber);
		// isXSJZH swaps inhosnumber for patientHISId in the header.
		if (isXSJZH) {
			InnberNum = StringUtils.getString(mBean.patientHISId);
		}
		String content = mBean.bednumber + "床  " + mBean.name + "  <font color='" + sexColorStr + "'>" + sexStr + StringUtils.getString(mBean.age) + "</font>  " + InnberNum;
		((TextView) view.findViewById(R.id.tv_bed_num)).setText(Html.fromHtml(content));
		saveBtn = (Button) view.findViewById(R.id.save_btn);
		Button cancelBtn = (Button) view.findViewById(R.id.cancel_btn);
		View yyShow = view.findViewById(R.id.rb_order_yy);
		// The appointment-order option and its divider are hidden, the annotation option shown.
		yyShow.setVisibility(View.GONE);
		View line = view.findViewById(R.id.view1);
		line.setVisibility(View.GONE);
		View view3 = view.findViewById(R.id.rb_order_pizhu);
		view3.setVisibility(View.VISIBLE);
		line = view.findViewById(R.id.view2);
		line.setVisibility(View.VISIBLE);
		addGrid = (GridView) view.findViewById(R.id.grid);
		addGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		addGrid.setNumColumns(2);
		saveBtn.setClickable(true);
		saveBtn.setFocusable(true);
		saveBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		// Set here as well as in xianshiXueTangTianJia, so a save before any radio change stores a
		// reading.
		index = "1";
		group.check(R.id.rb_surgar_add);
		xianshiXueTangTianJia(addLayout, subTypeId, mBean);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup checkedGroup, int checkedId) {
				// The description row is shown only in reading mode.
				if (checkedId == R.id.rb_surgar_add){
					ll_surgar_status.setVisibility(View.VISIBLE);
				}else {
					ll_surgar_status.setVisibility(View.GONE);
				}
				switch (checkedId) {
					case R.id.rb_surgar_add:
						xianshiXueTangTianJia(addLayout, subTypeId, mBean);
						break;
					case R.id.rb_surgar_eat:
						scrollView.setVisibility(View.VISIBLE);
						addLayout.setVisibility(View.INVISIBLE);
						list.setVisibility(View.VISIBLE);
						addGrid.setVisibility(View.GONE);
						tvTimeName.setText(UIUtils.getString(R.string.eatTime));
						tvBloodType.setVisibility(View.VISIBLE);
						tvBloodType.setText("已标时间:");
						index = "3";
						dialogAdapter = null;
						dialogAdapter = new ListViewAdapter(mBean.chifan);
						list.setAdapter(dialogAdapter);
						break;
					case R.id.rb_surgar_yj:
						scrollView.setVisibility(View.VISIBLE);
						addLayout.setVisibility(View.INVISIBLE);
						list.setVisibility(View.VISIBLE);
						tvTimeName.setText(UIUtils.getString(R.string.AppointmentTime));
						tvBloodType.setVisibility(View.VISIBLE);
						tvBloodType.setText(UIUtils.getString(R.string.AppointmentSettle));
						addGrid.setVisibility(View.GONE);
						index = "2";
						dialogAdapter = null;
						dialogAdapter = new ListViewAdapter(mBean.yuyue.get(subTypeId + ""));
						list.setAdapter(dialogAdapter);
						break;
					case R.id.rb_order_yy:
						scrollView.setVisibility(View.GONE);
						addGrid.setVisibility(View.VISIBLE);
						// yySubtypes is reused across dialogs and refilled from the patient's
						// existing order, so the checkboxes start with its current slots.
						if (yySubtypes == null) {
							yySubtypes = new ArrayList<>();
						}
						else yySubtypes.clear();
						if (mBean.yizhu != null) {
							if (!StringUtils.getString(mBean.yizhu.content).equals("")) {
								String[] subtypes = mBean.yizhu.content.split(",");
								for (String str : subtypes) {
									if (!StringUtils.getString(str).equals("")) yySubtypes.add(str);
								}
							}
						}
						LogUtil.i(TAG, "------yySubtypes:"+yySubtypes.size());
						addGrid.setAdapter(null);
						addGrid.setAdapter(new MyGridViewAdapter2(BaseApplication.subTypeList));
						index = "4";
						break;
					case R.id.rb_order_pizhu:
						scrollView.setVisibility(View.GONE);
						addGrid.setVisibility(View.VISIBLE);
						index = "5";
						addGrid.setAdapter(new MyGridViewAdapter3(mBean));
						break;
				}
			}
		});
		addDialog.setView(view);
		addDialog.show();
		//设置宽高必须在show方法后
		addDialog.getWindow().setLayout((int) getResources().getDimension(R.dimen.x750), ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Dialog for entering a reading on an annotated record. The value is checked with isAddSugar
	 * and descriptionPiZhu, the picked time is used (0:00 without a picker), and the dialog closes
	 * before saveDataPiZhu runs.
	 */
	private void showAddPiZhiXueTangDialog(final BloodSugarBean bean) {
		final AlertDialog addDialogPZ =	new AlertDialog.Builder(this).create();
		View view = View.inflate(this, R.layout.dialog_pizhu_xuetang, null);
		Button saveButton = (Button) view.findViewById(R.id.save_btn);
		Button cancelButton = (Button) view.findViewById(R.id.cancel_btn);
		final EditText et_blood_sugar = (EditText) view.findViewById(R.id.et_blood_sugar);
		TextView tv_date = (TextView) view.findViewById(R.id.tv_date);
		final MyDialogTimePicker timePicker = (MyDialogTimePicker) view.findViewById(R.id.timePicker);
		tv_date.setText(MyTime.getDate(bean.testtime));
		descriptionPiZhu = 0;
		String sexColorStr;
		String sexStr;
		if (bean.sex.equals("2")) {
			sexColorStr = "#F14794";
			sexStr = "♀";
		} else {
			sexColorStr = "#467AB8";
			sexStr = "♂";
		}
		String content = bean.bednumber + "床  " + bean.name +
				"  <font color='" + sexColorStr + "'>" + sexStr + StringUtils.getString(bean.age) + "</font>  " + StringUtils.getString(bean.inhosnumber);
		((TextView) view.findViewById(R.id.tv_bed_num)).setText(Html.fromHtml(content));
		final TextView xt_xtz = (TextView) view.findViewById(R.id.xt_xtz);
		final Spinner spinner = (Spinner)  view.findViewById(R.id.et_description);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				descriptionPiZhu = NativeMethodUtils.getStateSelect(xt_xtz,i);
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
		String[] description = getResources().getStringArray(R.array.description);
		spinner.setAdapter(new SpinnerAdapterMe(this,description));
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				float sugerValue = 0.0f;
				String bloodsugarStr = et_blood_sugar.getText().toString().trim();
				try {
					sugerValue = Float.parseFloat(bloodsugarStr);
				}catch (Exception e){
					e.printStackTrace();
				}

				if (NativeMethodUtils.isAddSugar(sugerValue,descriptionPiZhu)){
					Toast.makeText(context, UIUtils.getString(R.string.InvalidGlucoseValue), Toast.LENGTH_SHORT).show();
					et_blood_sugar.setText("");
					return;
				}
				int hour = 0;
				int minute = 0;
				if (timePicker != null) {
					hour = timePicker.getCurrentHour();
					minute = timePicker.getCurrentMinute();
				}
				dialogDismiss(addDialogPZ);
				saveDataPiZhu(hour, minute, sugerValue, bean);
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addDialogPZ.dismiss();
			}
		});

		addDialogPZ.setView(view);
		addDialogPZ.show();
	}

	/**
	 * Restores reading mode: index "1" and a list of the slot's readings from mBean.xuetang.
	 */
	private void xianshiXueTangTianJia(LinearLayout addLayout, int subTypeId, XueTangJiLuBean mBean) {
		scrollView.setVisibility(View.VISIBLE);
		addLayout.setVisibility(View.VISIBLE);
		list.setVisibility(View.VISIBLE);
		tvBloodType.setVisibility(View.VISIBLE);
		tvBloodType.setText(BaseApplication.getSubTypeName(subTypeId) + "血糖:");
		addGrid.setVisibility(View.GONE);
		tvTimeName.setText(UIUtils.getString(R.string.MonitorTime));
		index = "1";
		dialogAdapter = null;
		dialogAdapter = new ListViewAdapter(mBean.xuetang.get(subTypeId + ""));
		list.setAdapter(dialogAdapter);
	}

	private void delEatMarkTime(final List<BloodSugarBean> listBl, final BloodSugarBean bean, final ListViewAdapter adapter) {
		// Online, the server deletes meal marks by the patient's uhid and a code-1 reply clears
		// the local copy through delCacheData. Offline, hasCommit is lowered, then an uncommitted
		// mark is cleared locally and a committed one is refused with 1400.
		final String delMarkEatUrl = ReqUrl.ROOT_URL + "/Imgive/api/bloodSugarApi_deleteEatTime.action?uhid=" + bean.uhid;
		LogUtil.i("", "url=" + delMarkEatUrl);
		if (WifiUtils.isNetConnected(context)) {
			showDialog(true);
			ConnectionUtils connectionUtils = new ConnectionUtils();
			connectionUtils.sendGetRequest(delMarkEatUrl, new Callback.CommonCallback<String>() {
				public void onCancelled(Callback.CancelledException cex) {}

				public void onError(Throwable ex, boolean isOnCallback) {
					LogUtil.d("delEatMarkTime()_onFailure:", StringUtils.getString(ex.getMessage()));
					LocalUtils.write(ex);
				}

				public void onFinished() {}

				public void onSuccess(String result) {
					LocalUtils.write("SugarTestActivity2.class", "url--" + delMarkEatUrl + "\n" + "result--" + result);
					try {
						LogUtil.i("", "result=" + result);
						JSONObject json = new JSONObject(result);
						if (1 == json.getJSONObject("result").getJSONObject("status").getInt("code")) {
							delCacheData(listBl, bean, adapter);
						}
					} catch (JSONException e) {
						handler.sendEmptyMessage(300);
						LocalUtils.write(e);
						e.printStackTrace();
					}
				}
			});
			return;
		}
		hasCommit--;
		// 离线状态下，未提交，直接删除，已提交，不能删除
		if (bean.eatmarkcommit != 0) {
			handler.sendEmptyMessage(1400);
		} else {
				delCacheData(listBl, bean, adapter);
		}
	}

	private void showDatePicker() {
		// A dialog still showing is closed first, so one date dialog exists at a time.
		if (mDialog != null && mDialog.isShowing()){
			mDialog.dismiss();
			mDialog = null;
		}
		mDialog = new AlertDialog.Builder(context).create();
		View view = View.inflate(context, R.layout.dialog_date_picker, null);
		datePicker = (MyDatePicker) view.findViewById(R.id.datepicker);
		tvTitle = (TextView) view.findViewById(R.id.tv_title);
		tvTitle.setText(mYear + UIUtils.getString(R.string.year) + (mMonth + 1) + UIUtils.getString(R.string.month) + mDay + UIUtils.getString(R.string.day));
		datePicker.setCurDate(mYear, mMonth, mDay);
		datePicker.setOnSelectingListener(new MyDatePicker.OnSelectingListener() {
			@Override
			public void selected(boolean selected) {
				int year = datePicker.getYear();
				int month = datePicker.getMonth();
				int day = datePicker.getDayOfMonth();
				tvTitle.setText(year + UIUtils.getString(R.string.year) + month + UIUtils.getString(R.string.month) + day + UIUtils.getString(R.string.day));
			}
		});

		final Button button = (Button) view.findViewById(R.id.save_btn);
		Button cancelButton = (Button) view.findViewById(R.id.cancel_btn);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (datePicker != null) {
					// Back to page 1, then mDate and curDate follow the picked day before the
					// refresh.
					setPageNumOne();
					mYear = datePicker.getYear();
					// The picker's month is one-based (the title shows it without +1), so 1 is
					// subtracted to match Calendar.
					mMonth = datePicker.getMonth() - 1;
					mDay = datePicker.getDayOfMonth();
					updateDateDisplay();
					curDate.setTime(MyTime.getTime(mDate));
					getSyncData();
				}
				mDialog.dismiss();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

		view.setBackgroundColor(Color.WHITE);
		mDialog.setView(view, 0, 0, 0, 0);
		mDialog.show();
	}

	/**
	 * Shared by clickLeftMonth, clickRightMonth and getYearAndmonth.
	 */
	private Calendar calendar = Calendar.getInstance();
	@ViewInject(R.id.iv_msg)
	private ImageView iv_msg;
	/**
	 * dealResult routes replies by comparing the request URL with these fields.
	 */
	private String saveMarkUrl,cancleMarkUrl,getMarkUrl, getDoctorsignUrl,
	 saveDoctorsignUrl ,getMsgUrl;
	/** 医生嘱托列表 */
	private List<BloodSugarApi_searchDoctorSignByBranchAndDateBean> yiZhuList;
	/**
	 * Sent as addsf with every meal mark.
	 */
	private static String EatMarkAddsf = "2";
	 
	/**
	 * position indexes the list the dialog showed. Confirm closes the add dialog, then by index
	 * deletes a reading or appointment through delBloodSugar or a meal mark through
	 * delEatMarkTime; other modes delete nothing.
	 */
	private void showDelDialog(final int position,
			final ListViewAdapter adapter) {
		final DeleteDialog deleteDialog = new DeleteDialog(this);
		deleteDialog.setContentView(R.layout.layout_dialog);
		dialog_confirm = (Button) deleteDialog
				.findViewById(R.id.dialog_confirm);
		Button cancelButton = (Button) deleteDialog
				.findViewById(R.id.dialog_cancel);
		dialog_confirm.setClickable(true);
		dialog_confirm.setFocusable(true);
		dialog_confirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialogDismiss(addDialog);
				if ("1".equals(index)) {
					delBloodSugar(
							bloodSugarBean.xuetang.get(subtype + ""), bloodSugarBean.xuetang.get(subtype + "")
									.get(position),
							adapter);
				} else if ("2".equals(index)) {
					delBloodSugar(
							bloodSugarBean.yuyue.get(subtype + ""), bloodSugarBean.yuyue.get(subtype + "")
									.get(position),
							adapter);
				}else if ("3".equals(index)) {
					delEatMarkTime(bloodSugarBean.chifan
							, bloodSugarBean.chifan
									.get(position),
							adapter);
				}
			
				if (deleteDialog.isShowing() && deleteDialog != null) {
					deleteDialog.dismiss();
				}
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (deleteDialog.isShowing() && deleteDialog != null) {
					deleteDialog.dismiss();
				}
			}
		});
		deleteDialog.show();
	}
	/**
	 * pizhus is the annotation text left after removing one item; confirm sends it to replace the
	 * stored text.
	 */
	private void showDelPiZhuDialog(final BloodSugarBean bloodSugarBean,
			final MyGridViewAdapterPiZhu adapter ,final String pizhus) {
		final DeleteDialog deleteDialog = new DeleteDialog(this);
		deleteDialog.setContentView(R.layout.layout_dialog);
		Button confirmButton = (Button) deleteDialog
				.findViewById(R.id.dialog_confirm);
		Button cancelButton = (Button) deleteDialog
				.findViewById(R.id.dialog_cancel);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (deleteDialog.isShowing() && deleteDialog != null) {
					deleteDialog.dismiss();
				}
				bloodSugarApi_editPizhus(bloodSugarBean, adapter, pizhus);
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (deleteDialog.isShowing() && deleteDialog != null) {
					deleteDialog.dismiss();
				}
			}
		});
		deleteDialog.show();
	}

	/** 将血糖数据同步到服务器（重复项从本地删除），然后开始同步吃饭数据 */
	private void syncBloodSugarData() {
		Toast.makeText(context, UIUtils.getString(R.string.Uploading),
				Toast.LENGTH_SHORT).show();
		// Readings are de-duplicated with List.contains, which uses BloodSugarBean.equals; extra
		// copies are deleted from the store and only the first of each is sent. The server's data
		// field lists rejected records.
		final List<BloodSugarBean> dataToServer = new ArrayList<BloodSugarBean>();
		List<BloodSugarBean> dataToComplex = new ArrayList<BloodSugarBean>();
		for (BloodSugarBean bloodSugarBean : sydcBs) {
			if (!dataToServer.contains(bloodSugarBean)) {
				dataToServer.add(bloodSugarBean);
			} else {
				dataToComplex.add(bloodSugarBean);
			}
		}
		if (dataToComplex.size() > 0) {
			impl.deleteAllList(dataToComplex);
		}
		String str = new Gson().toJson(dataToServer);
		String url = ReqUrl.bloodSugarApi_addBloodSugar;
		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("file", str);
		LogUtil.i("",  "url=" + url);
		LogUtil.i("", "Body:" + str);
		LocalUtils.write(TAG, "syncBloodSugarData()批量同步血糖url--" + url + "?file="
				+ str);
		ConnectionUtils conn = new ConnectionUtils();
		conn.sendPostRequest(url, params, new org.xutils.common.Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				LocalUtils.write(TAG, "syncBloodSugarData()批量同步血糖url--result--"
						+ result);
				try {
					LogUtil.i("", "----result" + result);
					JSONObject mainResultJson = new JSONObject(result)
							.getJSONObject("result");
					int code = mainResultJson.getJSONObject("status").getInt(
							"code");
					if (1 == code) {
						String data = mainResultJson.getString("data");
						if (!StringUtils.getString(data).equals("")) {
			
							// Some records rejected: the look button appears, rows rebuild, and
							// the chain stops without meal marks or the download.
							if (parseFaileData(dataToServer,data)) {
								cb_data_look.setVisibility(View.VISIBLE);
								handler.sendEmptyMessage(RefreshAdapter_Hint);
								return;
							}
						} else {// 全部上传成功
							handler.sendEmptyMessage(3100);
						}
						// All accepted, or the data listed none of the sent records: meal marks
						// next if any wait, otherwise 100 continues to the doctor orders.
						isSyncEatMarkData(100);// 开始同步 吃饭数据
						return;
					}
				} catch (JSONException e) {
					LocalUtils.write(
							"SugarTestActivity2-syncBloodSugarData(),批量同步血糖出错了,str="
									+ str);
					LocalUtils.write(e);
					e.printStackTrace();
				}
				// A non-1 status or an unreadable reply still moves on to meal marks, but then
				// only rebuilds instead of downloading.
				isSyncEatMarkData(RefreshAdapter_Hint);// 开始同步 吃饭数据
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// A network failure takes the same route as an unreadable reply.
				isSyncEatMarkData(RefreshAdapter_Hint);// 开始同步 吃饭数据
				LocalUtils.write(TAG, "syncBloodSugarData()-onError()");
				LocalUtils.write(ex);
			}

			@Override
			public void onCancelled(org.xutils.common.Callback.CancelledException cex) {}

			@Override
			public void onFinished() {}
		});

	}

	/**
	 * Matches rejected entries to sent records by uid and by addtime as formatted by
	 * MyTime.getDateTime. Records without a match get their commit flag set; matched ones are
	 * named in a toast. Returns true only when some record matched. With A (uid u1) and B (uid u2)
	 * sent and a failure for u1 at A's addtime, B is committed, A is named, and true is returned.
	 * Any exception returns false.
	 */
	private boolean parseFaileData(final List<BloodSugarBean> dataToServer,String data) {
		try {
			// Dates in the failure list are read with the "MMM dd, yyyy h:mm:ss a" pattern, not
			// the pattern used when sending.
			List<FailData> failDatas = new GsonBuilder().setDateFormat("MMM dd, yyyy h:mm:ss a")
					.create().fromJson(
					data, new TypeToken<ArrayList<FailData>>() {
					}.getType());
			if (failDatas == null || dataToServer == null) {
				return false;
			}
			boolean allUploaded;
			StringBuffer failUser = new StringBuffer();
			for (BloodSugarBean bloodSugarBean : dataToServer) {
				allUploaded = true;
				for (FailData failData : failDatas) {
					String userUuid = StringUtils.getString(failData.uid);
					if (StringUtils.getString(bloodSugarBean.uid).equals(
							StringUtils.getString(userUuid))
							&& failData.addtime != null) {
						if (MyTime.getDateTime(bloodSugarBean.addtime).equals(
								MyTime.getDateTime(failData.addtime))) {
							allUploaded = false;
							failUser.append(bloodSugarBean.name
									+ "-"
									+ StringUtils.changeNumberTypeFLOOR(
											bloodSugarBean.bloodSugarValue, 1)
									+ ";");
						}
					}
				}
				if (allUploaded) {// 已上传数据 改变上传状态
					impl.updateIscommitById("bloodsugar",
							bloodSugarBean.baseid);
				}
			}
			if (!failUser.toString().equals("")) {
				ToastShow.toastShow(SugarTestActivity2.this,
						failUser.toString()+ "的血糖上传失败，可点击“查看”按钮");
				LocalUtils.write(TAG,failUser.toString()+ "的血糖上传失败，可点击“查看”按钮");
				return true;
			} else {
				return false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}

	private void syncData() {
		// Order: pending readings first; meal marks only when no readings wait; with nothing
		// pending it goes straight to the doctor-order fetch.
		if (sydcBs.size() <= 0 && syncEm.size() <= 0) {// 如果没有要同步的血糖和吃饭数据,就检测是否有医嘱数据
			getDoctorSignData();
		} else {
			if (sydcBs.size() > 0) {// 首先同步血糖数据
				syncBloodSugarData();
			} else if (syncEm.size() > 0) {// 血糖数据没数据 才同步吃饭数据
				syncEatMarkData();
			} else {
				getDoctorSignData();
			}
		}
	}
	/** 重置提交标记后获取医嘱数据 */
	private void syncData2() {
		// The counter is zeroed before the doctor-order step.
		hasCommit = 0;
		getDoctorSignData();
	}
	
	private void syncEatMarkData() {
		Toast.makeText(context, UIUtils.getString(R.string.UploadintEatMark),
				Toast.LENGTH_SHORT).show();
		// Each pending mark becomes a SimpleEatMark with EatMarkAddsf and the current doctor id;
		// the list is cleared once serialized, as the JSON string already holds it.
		List<SimpleEatMark> list = new ArrayList<SimpleEatMark>();
		for (EattingMsg eattingMsg : syncEm) {
			SimpleEatMark mark = new SimpleEatMark(eattingMsg.uhid, EatMarkAddsf,
					BaseApplication.dmid, eattingMsg.eattime);
			list.add(mark);
		}
		String str = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
				.create().toJson(list);
		list.clear();
		String url = ReqUrl.ROOT_URL + "/Imgive/api/bloodSugarApi_saveEatTimes.action";
		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("file", str);
		LogUtil.i("",  "url=" + url);
		LogUtil.i("", "body:" + str);
		LocalUtils.write(TAG, "syncEatMarkData()批量同步血糖url--" + url + "?file="
				+ str);
		ConnectionUtils conn = new ConnectionUtils();
		conn.sendPostRequest(url, params, new org.xutils.common.Callback.CommonCallback<String>() {
			public void onSuccess(String result) {
				LocalUtils
						.write(TAG, "syncEatMarkData()批量同步血糖result2--" + result);
				try {
					LogUtil.d("", "result=" + result);
					int code = new JSONObject(result).getJSONObject("result").getJSONObject(
							"status").getInt("code");
					// On success 3200 is posted, then 100. Any other code, a parse error or a
					// network error posts RefreshAdapter_Hint.
					if (1 == code) {
						handler.sendEmptyMessage(3200);
						handler.sendEmptyMessage(100);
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
			public void onError(Throwable ex, boolean isOnCallback) {
				LocalUtils.write(TAG, "onError()批量同步血糖");
				LocalUtils.write(TAG, ex);
				LogUtil.d("syncEatMarkData()_onFailure:", ex.getMessage());
				handler.sendEmptyMessage(RefreshAdapter_Hint);
				LocalUtils.write(ex);
			}
			@Override
			public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

			}
			@Override
			public void onFinished() {

			}
		});
	}
	private void updateDataCommitted(final int type) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				// 1 marks readings synced, 2 meal marks; other values do nothing.
				if (type == 1) {
					impl.updateSyncData();
				} else if (type == 2) {
					impl.updateEatmarkSyncData();
				}
			}
		}.start();

	}

	/**
	 * 更新时间项
	 */
	private void updateDateDisplay() {
		// Pads month and day to two digits: mMonth 2 and mDay 5 give "-03-05" after the year. The
		// local mDate shadows the field until the last line stores it.
		String mDate = mYear + "-";
		if (mMonth + 1 < 10) {
			mDate += "0" + (mMonth + 1);
		} else {
			mDate += String.valueOf(mMonth + 1);
		}
		mDate += "-";
		if (mDay < 10) {
			mDate += "0" + mDay;
		} else {
			mDate += mDay;
		}
		tvDate.setText(mDate);
		this.mDate = mDate;
	}

	/** 切换到前一天 */
	public String clickLeftMonth() {
		// Moves one day back (clickRightMonth moves one forward) and returns the text from
		// getYearAndmonth, which also refreshes the date fields and mDate.
		calendar.setTime(curDate);
		calendar.add(Calendar.DATE, -1);
		curDate = calendar.getTime();
		new View(this).invalidate();
		return getYearAndmonth();
	}
	/** 切换到后一天 */
	public String clickRightMonth() {
		calendar.setTime(curDate);
		calendar.add(Calendar.DATE, 1);
		curDate = calendar.getTime();
		new View(this).invalidate();
		return getYearAndmonth();
	}
	@Override
	public void dealError1() {
		// The download still runs after a doctor-order error, so the screen fills without orders.
		super.dealError();
		handler.sendEmptyMessage(XueTangJiLu_Hint);
	}
	@Override
	public void dealResult(String type, int code, String param, final String data,
			String url) {
		// Replies are told apart by URL after the add dialog is closed; url must be non-null, as
		// equals is called on it.
		this.dismissDialog();
		if (url.equals(saveMarkUrl)) {
			if (1 != code) {
				handler.sendEmptyMessage(1900);
				return;
			}
			handler.sendEmptyMessage(1800);
		} else if (url.equals(cancleMarkUrl)) {
			if (1 == code) {
				handler.sendEmptyMessage(1800);
				return;
			}
			handler.sendEmptyMessage(1900); 
		} else if (url.equals(getMarkUrl)) {  
		} else if (url.equals(saveDoctorsignUrl)) {
			if (1 == code) {
				handler.sendEmptyMessage(2100);
				return;
			}
			handler.sendEmptyMessage(1900);
		} else {
			if (url.equals(getDoctorsignUrl)) {
				// A failed or empty order reply clears yiZhuList and continues to the download.
				if (1 != code || "[]".equals(data)) {
					if (yiZhuList != null) {
						yiZhuList.clear();
					}
					handler.sendEmptyMessage(XueTangJiLu_Hint);
					return;
				}
				// Parsing runs off the UI thread. syncyiZhuList posts XueTangJiLu_Hint itself when it
				// finishes.
				new Thread(new Runnable() {
					public void run() {
						syncyiZhuList(data);
					}
				}).start();
			}
			if (url.equals(getMsgUrl)) {  
				if (1 == code) {
					// A missing, empty or "0" count hides the message icon.
					if ("".equals(data) || data == null || "0".equals(data)) {
						iv_msg.setVisibility(View.GONE);
					} else {
						iv_msg.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	/**
	 * 同步当前医生用户自己当天的医嘱
	 * 
	 * @param dataString
	 */
	private synchronized void syncyiZhuList(String dataString) {
		// Gson builds yiZhuList, sorted newest saveTime first; NativeMethodUtils.filterSignDate
		// reduces it to a map whose values become the new yiZhuList, and the raw JSONArray fills
		// doctorSignData. Errors are caught, so XueTangJiLu_Hint at the end is posted on every
		// path and the download still starts.
		try {
			JSONArray ja = new JSONArray(dataString);
			yiZhuList = new GsonBuilder().setDateFormat("MMM dd, yyyy h:mm:ss a")
					.create().fromJson(dataString,
							new TypeToken<ArrayList<BloodSugarApi_searchDoctorSignByBranchAndDateBean>>() {
							}.getType());
			Comparator cmp = new Comparator() {
				public int compare(Object o1, Object o2) {
					try {
						long l1 = ((BloodSugarApi_searchDoctorSignByBranchAndDateBean) o1).saveTime
								.getTime();
						long l2 = ((BloodSugarApi_searchDoctorSignByBranchAndDateBean) o2).saveTime
								.getTime();
						long time = l1 - l2;
						if (time == 0)
							return 0;
						// Newest first; a null saveTime makes the pair equal instead of throwing
						// out of the sort.
						return time >= 0 ? -1 : 1;
					} catch (Exception e) {
						return 0;
					}
				}
			};
			Collections.sort(yiZhuList, cmp);
			Map<String, BloodSugarApi_searchDoctorSignByBranchAndDateBean> yy = NativeMethodUtils
					.filterSignDate(SugarTestActivity2.this, mDate, yiZhuList);
			yiZhuList.clear();
			Set<String> keys = yy.keySet();
			for (String key : keys) {
				yiZhuList.add(yy.get(key));
			}
			doctorSignData = new JSONObject();
			for (int i = 0; i < ja.length(); i++) {
				JSONObject json = (JSONObject) ja.get(i);
				doctorSignData
						.put(String.valueOf(json.getJSONObject("patientInHospital").getLong("uhid")),
								json.getString("content"));
				doctorSignData.put(
						"#"
								+ String.valueOf(json.getJSONObject(
										"patientInHospital").getLong("uhid")),
						json.getString("id"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		handler.sendEmptyMessage(XueTangJiLu_Hint);
	}
	/**
	 * Replaces the record's annotation text with pizhus, the text left after a removal. On code 1
	 * the bean, the store row (by baseid) and the nested adapter are updated and rows redrawn.
	 * Offline the change is refused.
	 */
	private void bloodSugarApi_editPizhus(final BloodSugarBean bloodSugarBean,final MyGridViewAdapterPiZhu adapter ,final String pizhus) {
		String url =  ReqUrl.bloodSugarApi_editPizhus +"?id="+bloodSugarBean.id +"&pizhus="+StringUtils.urlEncoder(pizhus) 
				+"&testtime="+ MyTime.getDateTime(bloodSugarBean.testtime);
		LogUtil.i("","url="+url);
		if(WifiUtils.isNetConnected(context)){
			ConnectionUtils conn = new ConnectionUtils();
			conn.sendGetRequest(url, new org.xutils.common.Callback.CommonCallback<String>() {
				public void onSuccess(String result) {
					LocalUtils.write("SugarTestActivity2.class", "url--"+url+"\nresult--"+result);
					try {
						LogUtil.i("","result="+result);
						int code = new JSONObject(result).getJSONObject("result")
								.getJSONObject("status").getInt("code");
						if (bloodSugarBean != null && 1 == code) {
							bloodSugarBean.pizhus = StringUtils.getString(pizhus);
							impl.updatePiZhus(bloodSugarBean.baseid,bloodSugarBean.pizhus);
							adapter.update();
							parseData();
							ToastShow.toastShow(SugarTestActivity2.this, "删除成功");
						} else {
							ToastShow.toastShow(SugarTestActivity2.this, "删除失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						LocalUtils.write(e);
					}
				} 
				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					LogUtil.d("bloodSugarApi_editPizhus()_onFailure:", StringUtils.getString(ex.getMessage()));
					LocalUtils.write(ex);
				}
				@Override
				public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
				}
				@Override
				public void onFinished() {
				}
			});
		}else{
			ToastShow.toastShow(this, "请在有网状态下删除");
		}
	}

    /**
     * Month names indexed by zero-based mMonth in getYearAndmonth, so the array needs twelve
     * entries; loaded once when the class initializes.
     */
    public static String[] monthText = UIUtils.getResources().getStringArray(R.array.time);

    @ViewInject(R.id.ll_content1)
    private Bitmap mBgBitmap;                                     //背景
    
    @ViewInject(R.id.iv_result)
    private ImageView ivResult;
    @ViewInject(R.id.rl_home)
    private RelativeLayout rl_home;
    @ViewInject(R.id.iv_home)
    private ImageView iv_home;

    @ViewInject(R.id.saoma_edit)
    private EditText saoma_edit;

    @ViewInject(R.id.cb_all)
    private CheckBox cbAll;
    @ViewInject(R.id.cb_data_commit)
    private CheckBox cbDataCommit;
    @ViewInject(R.id.iv_surgar_search)
    private CheckBox cbSearch;
    @ViewInject(R.id.cb_yuyue)
    private CheckBox cbYuyue;
    @ViewInject(R.id.cb_data_look)
    private CheckBox cb_data_look;
    @ViewInject(R.id.date_left)
    private ImageView dateLeft;
    @ViewInject(R.id.date_right)
    private ImageView dateRight;
    @ViewInject(R.id.rel_head)
    private RelativeLayout relHead;
    @ViewInject(R.id.rl_date_left)
    private RelativeLayout rl_date_left;
    @ViewInject(R.id.rl_date_right)
    private RelativeLayout rl_date_right;
    @ViewInject(R.id.rl_menu)
    private RelativeLayout rl_menu;
    @ViewInject(R.id.tv_date)
    private TextView tvDate;
    @ViewInject(R.id.tv_top_title)
    private TextView tv_top_title;
    private int isFirst;
    private MtitlePopupWindow mtitlePopupWindow;

    private List<String> uidList;

    private  void  initZhikongsuoji(){

        // openDialog refuses to open while zksj[0] is true and also while zksj[1] is false; the
        // array is passed to NativeMethodUtils.qualityControlApi_searchQualityControl in
        // getSyncData and onActivityResult.
        zksj = new Boolean[2];
        zksj[0] = true;
        zksj[1] = false;
    }

    /**
     * 同步本地没有上传的检测数据
     */
    public void getSyncData() {

        // Entry point of every refresh. The quality-control query and the reload of pending lists
        // run first, online or not. Offline it only rebuilds from the store. While the spinner is
        // up a second refresh is refused. Otherwise it turns the busy flag on and posts
        // syncData_Hint to start uploads.
        NativeMethodUtils.qualityControlApi_searchQualityControl(this,zksj);

        // Also recomputes hasCommit from the store.
        findUnuploadedBsData();                                    //没上传的数据
        dialogDismiss(addDialog);

        if (!WifiUtils.isNetConnected(SugarTestActivity2.this)) {
            LogUtil.d("没网了", "没网了");
            ToastShow.toastShow(this, "暂无网络");

            parseData();//解析数据,显示到主页面
            return;
        }
        if (progressBar != null && progressBar.getVisibility()==View.VISIBLE) {
            ToastShow.toastShow(this, "已经在刷新数据...");
            Log.d(TAG, "已经在刷新数据...");
            LocalUtils.write(TAG, "已经在刷新数据...");
            return;
        }
        showDialog(true);
        LogUtil.d(TAG, "-----getSyncData: ");
        handler.sendEmptyMessage(syncData_Hint);
    }


    /**
     * Request 100 returns a reading as the "result" extra from a meter screen; request 20 returns
     * search filters; result code 101 resets to page -1 with no filters; MyConstant.codeResult
     * reruns the quality-control query.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d(TAG, "onActivityResult: ");
        LocalUtils.write(TAG + "-onActivityResult:requestCode=" + requestCode + "-data=" + data);

        if (requestCode == 100) {//扫描血糖试纸返回结果
            index = "1";
            // index is set to "1" before the null check, so a cancelled meter screen also leaves
            // reading mode.
            if (data == null) {
                return;
            }
            String result = data.getStringExtra("result");
            LocalUtils.write(TAG + "-result=" + result);
            long addtime = MyTime.getTime();
            if (!TextUtils.isEmpty(result)) {

                try {
                    LocalUtils.write(TAG, "saveData(方法前:" + bloodSugarBean.toString());

                     int int_temp_switch=  LocalUtils.getXueTangJiZhiStatus(SugarTestActivity2.this);

                    float xuetang = Float.parseFloat(result);

                    // With the setting at 1, a value above the high limit, below the low limit, or
                    // a slot text containing Q (any case, through toUpperCase) asks for the time
                    // first; other values save with the current time. A non-numeric result throws
                    // and is only logged.
                    if(int_temp_switch==1) {//1显示
                          float xueTangJiZhiGaoZhi = LocalUtils.getXueTangJiZhiGaoZhi(SugarTestActivity2.this);
                        float xueTangJiZhiDiZhi=  LocalUtils.getXueTangJiZhiDiZhi(SugarTestActivity2.this);

                         if(pbtn_selector.getText().toString().toUpperCase().contains("Q")||xuetang>xueTangJiZhiGaoZhi||xuetang<xueTangJiZhiDiZhi){
                             showXueTangJiZhiSettingDialog(xuetang);
                         }else {
                             saveData(xuetang, requestCode, addtime);
                         }

                    }else {
                        saveData(xuetang, requestCode, addtime);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LocalUtils.write(TAG, e);
                }
            }

        } else if (requestCode == 20 && data != null) {//查询页面返回
            //血糖查询意思为查询
            isSearch = true;
            docName = data.getStringExtra("doc_name");
            patName = data.getStringExtra("pat_name");
            bedNum = data.getStringExtra("pat_bed");
            // blType defaults to 1 when the extra is absent.
            blType = data.getIntExtra("testorId", 1);
            getSyncData();
        } else if (resultCode == 101) {

            // -1 makes parseJson replace the store and keeps footer pulls from moving the page.
            pageNum = -1;
            initDefaultMember();
            getSyncData();
        } else if (resultCode == MyConstant.codeResult) {

            NativeMethodUtils.qualityControlApi_searchQualityControl(this,zksj);

        }
    }

    private void setPageNumOne() {
        pageNum = 1;
    }

    /**
     * 从数据库中查询没上传的数据
     */
    private void findUnuploadedBsData() {

        // Reloads the pending readings and meal marks into sydcBs and syncEm, then hasCommit
        // becomes their total, e.g. 3 readings and 1 mark give 4.
        List<BloodSugarBean> sybcData = impl.getSybcData();
        sydcBs.clear();
        sydcBs.addAll(sybcData);
        List<EattingMsg> sybcEatMarkData = impl.getSybcEatMarkData();

        syncEm.clear();
        syncEm.addAll(sybcEatMarkData);

        //记录有多少没上传
        hasCommit = sydcBs.size() + syncEm.size();
    }

    /**
     * 更新日期显示，并返回年-月-日
     */
    public String getYearAndmonth() {
        // Reads year, month and day from curDate, refreshes mDate, and returns year-month-day with
        // the month from monthText and the day zero-padded, so day 7 becomes "07".
        calendar.setTime(curDate);
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
        updateDateDisplay();
        return mYear + "-" + monthText[mMonth] + "-" + ((mDay < 10) ? ("0" + mDay) : mDay);
    }
    /**
     * Handles the header, date arrows, filter checkboxes and the add dialog's save and cancel
     * buttons.
     */
    @Override
    public void onClick(View v) {

        int minute = 0;
        switch (v.getId()) {
            case R.id.rl_menu:
                mtitlePopupWindow.showAsDropDown(relHead); // 标题弹窗移动到向下滚动
                break;
            case R.id.iv_photo:
                BaseApplication.getMtitlePopupWindowInstance(SugarTestActivity2.this).funClick(MtitlePopupWindow.CenterActivity_INT);
                break;

            case R.id.tv_date:
                // The date picker is offered only when automatic date (sfZD 1) is off.
                if (sfZD != 1) {
                    showDatePicker();
                }
                break;
            case R.id.date_left:
            case R.id.rl_date_left:
                // Each arrow resets to page 1, moves one day and refreshes.
                setPageNumOne();
                tvDate.setText(clickLeftMonth());
                getSyncData();
                break;
            case R.id.date_right:
            case R.id.rl_date_right:
                setPageNumOne();
                tvDate.setText(clickRightMonth());
                getSyncData();
                break;
            case R.id.cb_data_commit:
                //1.先上传。
                getSyncData();
                break;
            case R.id.cb_data_look:
                //查看上传失败数据。
                Intent look = new Intent(this, FailUploadDataActivity.class);
                startActivity(look);

                break;
            case R.id.iv_surgar_search:
                //2.查询
                Intent intent = new Intent(context, SearchActivity.class);
                intent.putExtra("threeactivity", "");
                intent.putExtra("yuyuepaixu", "");
                intent.putExtra("nolook", "");
                intent.putExtra("chatType", 0);
                startActivityForResult(intent, 20);

                break;
            case R.id.cb_all:
                cbYuyue.setChecked(false);
                cbAll.setChecked(true);
                gridView.setVisibility(View.VISIBLE);
                listview.setVisibility(View.GONE);
                break;
            case R.id.cb_yuyue:
                // The appointment view opens only when it has rows; otherwise both checkboxes
                // return to the full grid.
                if (listviewdataList.size() <= 0) {
                    cbYuyue.setChecked(false);
                    cbAll.setChecked(true);

                    Toast.makeText(context, "当前没有预约信息，显示全部患者", Toast.LENGTH_SHORT).show();
                } else {
                    cbYuyue.setChecked(true);
                    cbAll.setChecked(false);
                    gridView.setVisibility(View.GONE);
                    listview.setVisibility(View.VISIBLE);
                }
                break;


            case R.id.iv_result:
                // Storing 1 keeps the guide image from showing on later starts.
                SharedPreferencesUtils.saveInt(context, "isHomeFirst", 1);
                ivResult.setVisibility(View.GONE);
                break;


            case R.id.rl_home:
                Intent intenthome = new Intent(context,HomeActivity.class);
                startActivity(intenthome);
                finish();
                break;
            case R.id.save_btn:
                int hour = 0;
                // The dialog closes before saveData, which acts on the index set by the dialog's
                // radio group.
                if (timePicker!=null){
                    hour = timePicker.getCurrentHour();
                    minute = timePicker.getCurrentMinute();
                }
                dialogDismiss(addDialog);
                saveData(hour,minute);
                break;
            case R.id.cancel_btn:
                dialogDismiss(addDialog);
                break;
        }
    }
    /**
     * Set by initDateTime and used in onCreate to pick the starting slot.
     */
    private int mHour;                //小时
    private int mMinute;              //分钟

    /**
     * 检测日期自动开关状态
     */
    private int sfZD = 0;

    /**
     * Setup order matters: views are injected before any is touched, the date fields are set
     * before getSubType reads mHour and mMinute, impl is obtained before any store access, and
     * sydcBs and syncEm are created just before getSyncData, whose findUnuploadedBsData clears and
     * fills them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);

        setContentView(R.layout.activity_sugar_test2);
        LocalUtils.write(TAG, "当前APK版本号:" + LocalUtils.getCurrentVersionCode(this));
        context = this;

        // 屏幕锁屏监听器
        if (screenListener != null) {
            screenListener.registerListener();
        }
        initZhikongsuoji();
        //条形码回调
        setDecoderLibraryCallBack(this);
        x.view().inject(this);
        tv_top_title.setText("血糖监测");

        // The home button appears only when both sugar-management flags are 1 and the role is not
        // "1".
        if (BaseApplication.isHasSugarManage == 1&&BaseApplication.isSugarManageDept==1&&!"1".equals(BaseApplication.roled)){
            iv_home.setVisibility(View.VISIBLE);
            rl_home.setOnClickListener(this);
        }
        //检测日期
        setDateTime();
        // sfZD and isXSJZH are read once here, at creation.
        sfZD = LocalUtils.getJianCeRiQiZiDongStatus(this);
        isXSJZH = LocalUtils.getXSJZHStatus(this);

        subtype = NativeMethodUtils.getSubType(mHour, mMinute);


        mtitlePopupWindow = BaseApplication.getMtitlePopupWindowInstance(this);
        pbtn_selector.setText(BaseApplication.getSubTypeName(subtype));

        View view = LayoutInflater.from(this).inflate(R.layout.popup, null);
        final ListView lv = (ListView) view.findViewById(R.id.lv);
        final PopupAdapter popupAdapter = new PopupAdapter(this, R.layout.popup_item, BaseApplication.getBooldTypeList(), R.drawable.selector_pop_select, R.drawable.selector_pop_press);
        lv.setAdapter(popupAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Changing the slot while a refresh runs is refused.
                if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                    Toast.makeText(SugarTestActivity2.this, "正在刷新,请稍后再试", Toast.LENGTH_SHORT).show();
                    return;
                }
                popupAdapter.setPressPostion(position);
                popupAdapter.notifyDataSetChanged();
                // The popup list and BaseApplication.subTypeList are matched by position.
                subtype = BaseApplication.subTypeList.get(position).subtype;
                pbtn_selector.setText(BaseApplication.getSubTypeName(subtype));
                parseData();
                pbtn_selector.hidePopup();
            }
        });
        pbtn_selector.setPopupView(view);
        impl = BloodSugarService.getIntance(context);

        // BOTH enables the header pull (reload from page 1) and the footer pull (next page); both
        // land in onRefreshListener.
        gridView.setMode(PullToRefreshBase.Mode.BOTH);
        mGridView = gridView.getRefreshableView();           //拿到gridview
        //设置LayoutManager
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this,4);                       //一行四列
        mGridView.setLayoutManager(gridLayoutManager);
        gridView.getLoadingLayoutProxy(false, true).setPullLabel(UIUtils.getString(R.string.pull_refresh));                        //设置下拉刷新标签
        gridView.getLoadingLayoutProxy(false, true).setRefreshingLabel(UIUtils.getString(R.string.pull_loading));                    //设置正在刷新标签
        gridView.getLoadingLayoutProxy(false, true).setReleaseLabel(UIUtils.getString(R.string.pull_putdown));                        //设置松开刷新标签

        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                onRefreshListener(gridView);
            }
        });

        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                onRefreshListener(listview);
            }
        });

        //标题栏中的头像点击监听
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

        cbAll.setOnClickListener(this);
        cbYuyue.setOnClickListener(this);

        cbAll.setChecked(true);
        cbYuyue.setChecked(false);

        gridView.setVisibility(View.VISIBLE);
        listview.setVisibility(View.GONE);



        isFirst = SharedPreferencesUtils.getInt(context,"isHomeFirst",0);

        // The guide image shows only until dismissed once, and only when ispg is "1" and the role
        // is not "1".
        if(isFirst==0&&"1".equals(BaseApplication.ispg)&&!"1".equals(BaseApplication.roled)){
            ivResult.setVisibility(View.VISIBLE);
            mBgBitmap = BitmapFactory.decodeResource(context.getResources(),R.mipmap.img_pgb_caidan);
            ivResult.setBackgroundDrawable(new BitmapDrawable(mBgBitmap));
            ivResult.setOnClickListener(this);


        }else{
            ivResult.setVisibility(View.GONE);

        }
        // On TE5 devices scanner text arrives typed into saoma_edit. Clearing the field fires
        // afterTextChanged again with an empty string, which returns at once, so each scan is
        // handled once through onBackData.
        if (LocalUtils.judgeMODEL("TE5")){
            saoma_edit.setVisibility(View.VISIBLE);
            saoma_edit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                  String result =  s.toString();

                  if (result.equals("")){
                      return;
                  }
                  saoma_edit.setText("");

                  onBackData(result);
                }
            });

        }else {
            saoma_edit.setVisibility(View.GONE);
        }

        initAvator();
        sydcBs = new ArrayList<>();
        syncEm = new ArrayList<>();
        uidList = new ArrayList<>();
        getSyncData();
    }

    private void onRefreshListener(final PulltoRefreshRecyclerView pullToRefreshView) {
        // Header pull: the slot may follow the clock, filters reset, page 1, no scroll target.
        // Footer pull: next page, e.g. 2 becomes 3, unless pageNum is -1. Either way the full
        // refresh runs.
        if (pullToRefreshView.isHeaderShown()) {//下拉刷新
            againSelectSubtype();
            initDefaultMember();
            setPageNumOne();
            selectItem = -1;

        } else if (pageNum > -1) {
            pageNum += 1;
        }

        getSyncData();
        LogUtil.d(TAG, "-----getSyncData: ");
    }

    /**
     * 初始化日期和时间
     */
    private void initDateTime() {
        // The fields read are the device's current date and time in its default time zone; the
        // locale only configures the Calendar.
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
        mHour = calendar.get(Calendar.HOUR_OF_DAY);
        mMinute = calendar.get(Calendar.MINUTE);

    }

    /**
     * 锁屏监听器
     */
    public ScreenListener screenListener = new ScreenListener(this, this);


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the offline check loop, clears the image loader caches, and recycles the guide
        // bitmap once.
        handler.removeMessages(5000);


        imageLoader.clearMemoryCache();
        imageLoader.clearDiskCache();



        if (mBgBitmap!=null&&!mBgBitmap.isRecycled()){
            mBgBitmap.recycle();
            mBgBitmap = null;
        }
        if (screenListener != null) {
            // 解锁屏监听
            screenListener.unregisterListener();
        }

    }

    @Override
    public void onPause() {
        // Closes the popup and the add dialog and starts the offline check loop (message 5000).
        super.onPause();
        if (mtitlePopupWindow != null) {
            mtitlePopupWindow.dismiss();
        }
        if (addDialog != null) {
            addDialog.dismiss();
        }
        handler.sendEmptyMessage(5000);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Upload buttons are brought up to date with pending data when the screen returns.
        showSyncNotify();
    }

    /**
     * 解析数据
     */
    public void parseData() {
        // Guarded rebuild: refused while the spinner is up; otherwise the spinner goes on and
        // CONTROLPROGRESS at the end of parseDataNew turns it off.
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            ToastShow.toastShow(this, "已经在刷新数据...");
            Log.d(TAG, "已经在刷新数据...");
            LocalUtils.write(TAG, "已经在刷新数据...");
            return;
        }
        showDialog(true);
        parseDataNewThread();
    }

    /**
     * 在子线程中解析数据
     */
    public void parseDataNewThread() {
        // Unguarded rebuild on a new thread, used by RefreshAdapter_Hint and the cache-update
        // paths.
        new Thread(new Runnable() {
            @Override
            public void run() {
                parseDataNew();
            }
        }).start();
    }

    /**
     * Pending readings loaded by findUnuploadedBsData and sent by syncBloodSugarData.
     */
    private List<BloodSugarBean> sydcBs;                //未上传的数据

    /**
     * One seed record per patient, keyed by uhid text, supplying the row's patient fields.
     */
    private HashMap<String, BloodSugarBean> dataMapNew = new HashMap<>();

    /**
     * Rebuilds the patient rows from the stored readings for the day in mDate. It is synchronized
     * because it clears and refills shared lists and maps. Every path ends by sending REFRESHADAPTER
     * and CONTROLPROGRESS.
     */
    public synchronized void parseDataNew() {
        dataList.clear();
        // Reads the whole store, so rows come from every stored page, not only the last download.
        dataList.addAll(impl.getAll());
        handler.removeMessages(5000);
        // An empty store empties every staging list and still ends with the two closing messages.
        if (0 == dataList.size()) {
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
        List<BloodSugarBean> bloodSugarAll = new ArrayList<>();
        bloodSugarAll.addAll(dataList);
        List<BloodSugarBean> bloodSugarPizhu = new ArrayList<>();
        for (BloodSugarBean bs : bloodSugarAll) {
            if (!dataMapNew.containsKey(bs.uhid)) {
                dataMapNew.put(bs.uhid + "", bs);
            }
            if (!StringUtils.getString(bs.pizhus).equals("")) {
                bloodSugarPizhu.add(bs);
            }
        }
        // Newest annotation first, so the first one kept per slot in step 2 is the latest.
        if (bloodSugarPizhu.size() > 0) {
            Collections.sort(bloodSugarPizhu, sortXueTangAddTime);
        }

        //1,排重,按床号排序。
        Set<String> keys = dataMapNew.keySet();
        List<XueTangJiLuBean> digital_mds = new ArrayList<>();  //数字
        List<XueTangJiLuBean> char_mds = new ArrayList<>();       //加号
        List<XueTangJiLuBean> HZ_md = new ArrayList<>();
        List<XueTangJiLuBean> notDigital_mds = new ArrayList<>();   //病床上的文本
        // With a chuangHaoPaiXu of type "1" rows use sortBedPX; otherwise they are bucketed by
        // bed-number format.
        if (null != chuangHaoPaiXu && chuangHaoPaiXu.getType().equals("1")) {
            for (String key : keys) {
                BloodSugarBean value = dataMapNew.get(key);
                XueTangJiLuBean md = new XueTangJiLuBean(value);
                // sortBed is the bed number without spaces, hyphens, runs of CJK characters and
                // plus signs: "+12" becomes "12" and "1-2" becomes "12".
                md.sortBed = StringUtils.getString(md.bednumber).replaceAll(" ", "").replaceAll("-", "")
                        .replaceAll("[\\u4E00-\\u9FA5]+", "").replaceAll("\\+", "");
                dataListTemp.add(md);
            }
            Collections.sort(dataListTemp, sortBedPX);      //按床号排序
        } else {
            for (String key : keys) {
                BloodSugarBean value = dataMapNew.get(key);
                XueTangJiLuBean md = new XueTangJiLuBean(value);
                md.sortBed = StringUtils.getString(md.bednumber).replaceAll(" ", "").replaceAll("-", "")
                        .replaceAll("[\\u4E00-\\u9FA5]+", "").replaceAll("\\+", "");
                // Buckets in final order: digits only, then plus signs with digits, then CJK
                // characters with digits, then anything else; the first three sort by sortBed, the
                // last by sortByBedNo.
                if (StringUtils.getString(value.bednumber).matches("[\\u4E00-\\u9FA5]+[0-9]+")) {//汉字
                    HZ_md.add(md);
                } else if (StringUtils.getString(value.bednumber).matches("\\++[0-9]+")) {//加号
                    char_mds.add(md);
                } else if (StringUtils.getString(value.bednumber).matches("[0-9]+")) {//数字
                    digital_mds.add(md);
                } else {
                    notDigital_mds.add(md);
                }
            }
            Collections.sort(digital_mds, sortBed);     //数字病床号排序
            Collections.sort(char_mds, sortBed);        //加号
            Collections.sort(HZ_md, sortBed);           //中文
            Collections.sort(notDigital_mds, sortByBedNo);
            dataListTemp.addAll(digital_mds);
            dataListTemp.addAll(char_mds);
            dataListTemp.addAll(HZ_md);
            dataListTemp.addAll(notDigital_mds);            //其他床号
        }

        //2,获取空腹，餐前，餐后。
        for (XueTangJiLuBean item : dataListTemp) {
            for (BloodSugarBean bs : bloodSugarAll) {
                // Only records whose testday contains mDate are attached, so other days in the
                // store are ignored.
                if (item.uhid == bs.uhid && StringUtils.getString(bs.testday).contains(mDate)) {
                    //判断是否挂预约了
                    if (bs.yytime > 0 && item.yuyue.containsKey(bs.subtype + "")) {
                        // Appointments and readings go only into slot keys already present in the
                        // row's maps, and contains keeps the same bean from being added twice.
                        if (!item.yuyue.get(bs.subtype + "").contains(bs)) {
                            item.yuyue.get(bs.subtype + "").add(bs);
                        }
                    }

                    //判断是否吃饭了
                    if (bs.remindertime > 0) {
                        // Meal marks are not split by slot; every mark of the day is attached.
                        if (!item.chifan.contains(bs)) {
                            item.chifan.add(bs);
                        }
                    }

                    //判断是否测了血糖 并且判断血糖是否为所需要的类型
                    if ((null != bs.bloodSugarValue && !bs.bloodSugarValue.equals("")) || ((bs.description + "").matches(NativeMethodUtils.matchesBS))) {
                        // A record counts as a reading when it has a value or its description
                        // matches NativeMethodUtils.matchesBS.
                        if (item.xuetang.containsKey(bs.subtype + "")) {
                            if (!item.xuetang.get(bs.subtype + "").contains(bs)) {
                                item.xuetang.get(bs.subtype + "").add(bs);
                            }
                        }
                    }

                }
            }
            for (BloodSugarBean bs : bloodSugarPizhu) {
                if (item.uhid == bs.uhid && StringUtils.getString(bs.testday).contains(mDate)) {
                    // Keeps the first, so the newest, annotation per slot.
                    if (item.pizhu.get(bs.subtype + "") == null && !StringUtils.getString(bs.pizhus).equals("")) {
                        item.pizhu.put(bs.subtype + "", bs);
                    }
                }
            }
            //3,排序
            for (int i = 0; i < MyConstant.subtype.length; i++) {
                // Each slot's appointments and readings go newest first, so get(0) is the latest
                // in itemView and saveData.
                List<BloodSugarBean> yy = item.yuyue.get(MyConstant.subtype[i]);
                if (yy != null && yy.size() > 0) {
                    Collections.sort(yy, sortYuYue);         //预约排序
                }
                List<BloodSugarBean> xt = item.xuetang.get(MyConstant.subtype[i]);
                if (xt != null && xt.size() > 0) {
                    Collections.sort(xt, sortXueTang);        //血糖排序
                }
            }
            if (item.chifan != null && item.chifan.size() > 0) {
                Collections.sort(item.chifan, chifanPaiXu);
            }

            if (yiZhuList != null && yiZhuList.size() > 0) {
                for (BloodSugarApi_searchDoctorSignByBranchAndDateBean bean : yiZhuList) {
                    // The first order whose patient uhid equals the row's uhid as text is copied
                    // onto the row.
                    if (("" + item.uhid).equals(bean.patientInHospital.uhid)) {
                        item.yizhu = new BloodSugarApi_searchDoctorSignByBranchAndDateBean(bean);
                        break;
                    }
                }
            }
        }

        //4,重新排序。
        List<XueTangJiLuBean> yuyueList = new ArrayList<>(); //有预约且预约时间未过
        List<XueTangJiLuBean> chifanList = new ArrayList<>();//未预约、吃过饭且吃饭时间未过
        List<XueTangJiLuBean> ziyouList = new ArrayList<>();  //其他（仅有医嘱或时间已过）
        // Cut-off: the current getHourAndMinute value minus one hour (3600000).
        long tMillis = DateTimeUtils.getHourAndMinute() - yuYueVisibleTimeControl;
        // Rows with a reading in the current slot never enter the appointment view. A row with an
        // appointment at or after the cut-off goes to yuyueList, one with only such a meal mark to
        // chifanList, and one whose times are past but which has an order for the slot to
        // ziyouList.
        for (XueTangJiLuBean bean : dataListTemp) {
            boolean isYuyue = null != bean.yuyue && null != bean.yuyue.get(subtype + "") && bean.yuyue.get(subtype + "").size() > 0;
            boolean isTangYes = null != bean.xuetang && null != bean.xuetang.get(subtype + "") && bean.xuetang.get(subtype + "").size() > 0;
            boolean isChifanYes = null != bean.chifan && bean.chifan.size() > 0;
            boolean isYiZhuYes = null != bean.yizhu && NativeMethodUtils.isYiZhuEquel(StringUtils.getString(bean.yizhu.content), subtype + "");
            long yuyueTime = (isYuyue ? DateTimeUtils.getHourAndMinute(bean.yuyue.get(subtype + "").get(0).yytime) : 0);
            long chifanTime = (isChifanYes ? DateTimeUtils.getHourAndMinute(bean.chifan.get(0).remindertime) : 0);
            //判断预约时间或者吃饭时间是否未过（当前时间减去提前显示时间）
            boolean isCompareTime = (isYuyue || isChifanYes) && ((isChifanYes && (tMillis <= chifanTime)) || (isYuyue && (tMillis <= yuyueTime)));

            // isCompareTime is true when the first meal mark or the first appointment is at or
            // after the cut-off; a matching order alone also lets a row in.
            if (!isTangYes && (isCompareTime || isYiZhuYes)) {//未测血糖并且时间未过或者有医嘱
                if (!isYuyue && !isChifanYes && isYiZhuYes) {//未预约未吃饭但有医嘱
                    ziyouList.add(bean);
                } else if (!isYuyue && isChifanYes) {//未预约但吃过饭
                    if (isCompareTime) chifanList.add(bean);
                    else ziyouList.add(bean);
                } else if (isYuyue) {//预约
                    if (isCompareTime) yuyueList.add(bean);
                    else ziyouList.add(bean);
                }
            }
        }
        // Default order (yuyuepaixu 0): each group by its first time, earliest first, then
        // appended in the order appointments, meal marks, others; MyComparator(3) compares equal,
        // and Collections.sort is stable, so ziyouList keeps bed order. Otherwise the three groups
        // are merged and sorted by bed.
        if (SharedPreferencesUtils.getInt(SugarTestActivity2.this, "yuyuepaixu", 0) == 0) {
            Collections.sort(yuyueList, new MyComparator(1));
            Collections.sort(chifanList, new MyComparator(2));
            Collections.sort(ziyouList, new MyComparator(3));
            listviewdataListTemp.addAll(yuyueList);
            listviewdataListTemp.addAll(chifanList);
            listviewdataListTemp.addAll(ziyouList);
        } else {
            listviewdataListTemp.addAll(yuyueList);
            listviewdataListTemp.addAll(chifanList);
            listviewdataListTemp.addAll(ziyouList);
            Collections.sort(listviewdataListTemp, sortByBedNo);  //按床号排序
        }


        //根据搜索条件过滤病人
        if (isSearch) {
            // Filters the full row list and listviewdataListTemp in place.
            filterData(dataListTemp, listviewdataListTemp);
        }

        // The handler processes messages in order, so REFRESHADAPTER fills the adapters before
        // CONTROLPROGRESS clears the busy flag.
        handler.sendEmptyMessage(REFRESHADAPTER);
        handler.sendEmptyMessage(CONTROLPROGRESS);
    }

    /**
     * Neutral search state: no doctor, name or bed filter, blType 2.
     */
    private void initDefaultMember() {
        isSearch = false;
        setDocName();
        patName = "";
        bedNum = "";
        blType = 2;
    }


    private void filterData(List<XueTangJiLuBean> dataTemp, List<XueTangJiLuBean> listData) {
        // The same filter runs over both lists. A row passes when doctname is non-null and
        // contains docName, name contains patName and bednumber contains bedNum; empty filters
        // accept such rows since every string contains "". blType then keeps rows of the current
        // user (1), rows whose addsf is not 1 (2), or all (3); any other value keeps none.
        for (int i = 0; i < 2; i++) {
            if (i == 0) {
                List<XueTangJiLuBean> desLists = new ArrayList<XueTangJiLuBean>();
                for (XueTangJiLuBean mody : dataTemp) {
                    if (mody.doctname != null && mody.doctname.contains(docName)
                            && mody.name.contains(patName)
                            && mody.bednumber.contains(bedNum + "")) {
                        if (blType == 1) {
                            if (mody.doctid != null
                                    && mody.doctid.equals(BaseApplication.useid)) {
                                desLists.add(mody);
                            }
                        } else if (blType == 2) {
                            if (mody.addsf != 1) {
                                desLists.add(mody);
                            }
                        } else if (blType == 3) {
                            desLists.add(mody);
                        }
                    }
                }
                dataTemp.clear();
                dataTemp.addAll(desLists);
            } else if (i == 1) {
                List<XueTangJiLuBean> desLists = new ArrayList<XueTangJiLuBean>();
                for (XueTangJiLuBean mody : listData) {
                    if (mody.doctname != null && mody.doctname.contains(docName)
                            && mody.name.contains(patName)
                            && mody.bednumber.contains(bedNum + "")) {
                        if (blType == 1) {
                            if (mody.doctid != null
                                    && mody.doctid.equals(BaseApplication.useid)) {
                                desLists.add(mody);
                            }
                        } else if (blType == 2) {
                            if (mody.addsf != 1) {
                                desLists.add(mody);
                            }
                        } else if (blType == 3) {
                            desLists.add(mody);
                        }
                    }
                }
                listData.clear();
                listData.addAll(desLists);
            }
        }
    }

    public void showSyncNotify() {
        // Refreshes sydcBs, syncEm and hasCommit first.
        findUnuploadedBsData();
        if (!WifiUtils.isNetConnected(this)) {
            // && binds tighter than ||, so offline the buttons appear when both views exist and
            // the commit button is hidden, or when hasCommit is above 0. Online they are hidden
            // only when nothing is pending.
            if (null != cbDataCommit && null != cb_data_look && cbDataCommit.getVisibility() == View.GONE
                    || hasCommit > 0) {
                cbDataCommit.setVisibility(View.VISIBLE);
                cb_data_look.setVisibility(View.VISIBLE);
            }
        } else {
            if (null != cbDataCommit && null != cb_data_look && null != sydcBs && sydcBs.size() <= 0 && syncEm != null && syncEm.size() <= 0) {
                cbDataCommit.setVisibility(View.GONE);
                cb_data_look.setVisibility(View.GONE);
            }
        }
    }

    public void showDialog(final boolean isShow) {
        // The progressBar's visibility is the busy flag, and this changes it on the main thread.
        // Showing disables the commit checkbox and the slot button; hiding re-enables them and
        // ends any pull-to-refresh animation.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isShow && null != progressBar) {
                    if (null != cbDataCommit) {
                        cbDataCommit.setClickable(true);
                        cbDataCommit.setFocusable(true);
                    }
                    pbtn_selector.setEnabled(true);
                    progressBar.setVisibility(View.GONE);
                    gridView.onRefreshComplete();
                } else {
                    if (null != progressBar) {
                        if (null != cbDataCommit) {
                            cbDataCommit.setClickable(false);
                            cbDataCommit.setFocusable(false);
                        }
                        pbtn_selector.setEnabled(false);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }


    @Override
    public void receivedDecodedData(ArrayList<SymbologyData> results) {
        // Only the first decode result is used. Its bytes are read as UTF-8 when
        // CharsetUtils.isUTF8 says so, otherwise as GBK; a decoding error keeps getData(). A
        // non-empty trimmed value is matched on the main thread.
        if (null != results && results.size() > 0) {
            SymbologyData code = results.get(0);
            scanXUtils.playSound(SugarTestActivity2.this, 0, 1);
            String notegb = code.getData();
            boolean isGb = CharsetUtils.isUTF8(code.getBytes());
            try {
                if (isGb) {
                    notegb = new String(code.getBytes(), "UTF-8");
                } else {
                    notegb = new String(code.getBytes(), "GBK");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.d(TAG, "receivedDecodedData方法扫描的值:" + notegb);
            LocalUtils.write(TAG, "receivedDecodedData方法扫描的值:" + notegb);
            if (notegb != null && !notegb.equals("")) {
                final String data = notegb.trim();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        scanScreenData(data);
                    }
                });
            }
        }
    }

    @Override
    public Object onBackData(Object obj) {
        // A payload containing MyConstant.YiTiJiModel schedules message YITIJI after
        // MyConstant.YITIJIFRESHTIME.
        boolean isYitijiIsReady = (obj instanceof String) ? ((String) obj)
                .contains(MyConstant.YiTiJiModel) : false;
        if (isYitijiIsReady) {
            handler.sendEmptyMessageDelayed(YITIJI,
                    MyConstant.YITIJIFRESHTIME);
        }
        LogUtil.d(TAG, "onBackData方法扫描的值:" + StringUtils.getString((String) obj));
        LocalUtils.write(TAG, "onBackData方法扫描的值:" + StringUtils.getString((String) obj));
        // Scanner broadcasts arrive as the action name followed by the data; the first action
        // found is stripped and the rest matched against patients. TE5 devices pass the raw text,
        // and a USER_PRESENT payload redraws with the slot following the clock. obj must be a
        // String, as it is cast without a check.
        if (((String) obj).contains("android.provider.sdlMessage")) {
            scanScreenData(StringUtils.getString((String) obj).replace(
                    "android.provider.sdlMessage", ""));
        } else if (((String) obj).contains("com.android.action.BARCODE")) {
            scanScreenData(StringUtils.getString((String) obj).replace(
                    "com.android.action.BARCODE", ""));
        } else if (((String) obj).contains("android.intent.action.SCANRESULT")) {
            scanScreenData(StringUtils.getString((String) obj).replace(
                    "android.intent.action.SCANRESULT", ""));
        } else if (((String) obj).contains("android.intent.ACTION_DECODE_DATA")) {
            scanScreenData(StringUtils.getString((String) obj).replace(
                    "android.intent.ACTION_DECODE_DATA",""));
        } else if (((String) obj).contains("com.honeywell.testbroadcast")) {
            scanScreenData(StringUtils.getString((String) obj).replace(
                    "com.honeywell.testbroadcast", ""));
        } else if (((String) obj).contains("com.android.server.scannerservice.broadcast")) {
            scanScreenData(StringUtils.getString((String) obj).replace(
                    "com.android.server.scannerservice.broadcast", ""));
        } else if (((String) obj).contains("android.intent.action.BARCODEDATA")) {
            scanScreenData(StringUtils.getString((String) obj).replace(
                    "android.intent.action.BARCODEDATA", ""));
        } else if (((String) obj).contains("lachesis_barcode_value_notice_broadcast")) {
            scanScreenData(StringUtils.getString((String) obj).replace(
                    "lachesis_barcode_value_notice_broadcast", ""));
        } else if (((String) obj).contains("com.barcode.sendBroadcast")) {
            scanScreenData(StringUtils.getString((String) obj).replace(
                    "com.barcode.sendBroadcast", ""));
        } else if (LocalUtils.judgeMODEL("TE5")) {
            scanScreenData(StringUtils.getString((String) obj));
        } else if (((String) obj).contains("android.intent.action.USER_PRESENT")) {
            againSelectSubtype();
            parseData();
        }
        return "";
    }

    private Boolean[] zksj;//标记是否是质控数据,是否有内置的质控仪
    private boolean isXSJZH;//显示就诊号

    /**
     * 血糖界面扫码后匹配患者
     *
     * @param inhosnumber
     */
    private void scanScreenData(String inhosnumber) {
        // Matches against the full grid list, not the appointment view, optionally on digits only.
        // The first patient accepted by NativeMethodUtils.matchPatient wins; its dialog opens and
        // the grid scrolls to it. No match shows a toast.
        if (null == dataListNew || dataListNew.size() <= 0) {
            return;
        }
        int position = -1;//当前扫码匹配的item的position
        String inhosnumber1 = inhosnumber;
        if (LocalUtils.getSaoMaSheZhiOnlyNumber(this)) {
            String numberString = StringUtils.getNumberString(StringUtils.getString(inhosnumber));
            inhosnumber1 = numberString;
        }
        final String inhosnumber2 = inhosnumber1;
        final String[] saoMaSheZhi = LocalUtils.getSaoMaSheZhi(this);
        final int saoMaBWLenth = LocalUtils.getSaoMaBWLenth(this);
        final String saoMaBWStr = LocalUtils.getSaoMaBWStr(this);
        LogUtil.d(TAG, "onBackData方法扫描的值:inhosnumber1=" + inhosnumber + ";inhosnumber2=" + inhosnumber2 + ";smsz=" + Arrays.toString(saoMaSheZhi) + ";sumLenth=" + saoMaBWLenth + ";str=" + saoMaBWStr);
        LocalUtils.write(TAG, "血糖scanScreenData方法中inhosnumber值:inhosnumber1=" + inhosnumber + ";inhosnumber2=" + inhosnumber2 + ";smsz=" + Arrays.toString(saoMaSheZhi) + ";sumLenth=" + saoMaBWLenth + ";str=" + saoMaBWStr);
        boolean sfCP = false;//是否匹配
        for (int i = 0; i < dataListNew.size(); i++) {
            final XueTangJiLuBean xt = dataListNew.get(i);
            if (NativeMethodUtils.matchPatient(inhosnumber2, StringUtils.getString(xt.inhosnumber), StringUtils.getString(xt.patientHISId), saoMaSheZhi, saoMaBWLenth, saoMaBWStr, StringUtils.getString(xt.wandaihao))) {
                position = i;
                sfCP = true;
                LocalUtils.write(TAG, "scanScreenData方法匹配的对象:" + StringUtils.getString(xt.bednumber) + "床" + StringUtils.getString(xt.name));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(SugarTestActivity2.this, "请注意正在测" + StringUtils.getString(xt.bednumber) + "床" + StringUtils.getString(xt.name), 0);
                    }
                });
                break;
            }
        }
        if (sfCP) {
            openDialog(position, dataListNew.get(position));
            dingWeiItem(position);
        } else {
            ToastShow.toastShow(this, "无此患者");
        }
    }

    /**
     * 滑动列表使某个position的item可见
     *
     * @param position
     */
    private void dingWeiItem(int position) {
        // Position 0 is never scrolled to, because the check requires a position above 0.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != dataListNew && null != mGridView && position > 0 && position < dataListNew.size()) {
                    mGridView.scrollToPosition(position);
                }
            }
        });
    }

    /**
     * Binds one patient cell. flag 1 is the full grid, which lights the meal and appointment icons
     * whenever such records exist; flag 2 is the appointment view, which hides them once their
     * time is older than the one-hour cut-off.
     */
    private void itemView(final List<XueTangJiLuBean> dataList, final int position, Holder holder, int flag) {
        XueTangJiLuBean xueTangJiLuBean = dataList.get(position);
        holder.tvBenNum.setText(StringUtils.getString(xueTangJiLuBean.bednumber).trim());

        String inhosnumber = StringUtils.getString(xueTangJiLuBean.inhosnumber);
        if (isXSJZH) {
            inhosnumber = StringUtils.getString(xueTangJiLuBean.patientHISId);
        }
        // Long numbers show only their last six characters after an ellipsis: "1234567890" shows
        // "…567890".
        if (inhosnumber.length() > 6)
            holder.tvPatientNum.setText("…" + inhosnumber.substring(inhosnumber.length() - 6, inhosnumber.length()));//显示固定位数的住院号
        else
            holder.tvPatientNum.setText(inhosnumber);
        holder.tvPatientName.setText(xueTangJiLuBean.name + "");
        //dmstatus 非空并且为“是”则显示红色
        if ((xueTangJiLuBean.dmstatus != null && xueTangJiLuBean.dmstatus.equals("是"))) {
            holder.tvPatientName.setTextColor(getResources().getColor(R.color.red));
        } else {
            holder.tvPatientName.setTextColor(Color.parseColor("#000000"));
        }

        if (xueTangJiLuBean.sex.equals("2")) {
            holder.tvAge.setTextColor(Color.parseColor("#F14794"));
            holder.tvAge.setText("♀" + StringUtils.getString(xueTangJiLuBean.age));
        } else {
            holder.tvAge.setTextColor(Color.parseColor("#467AB8"));
            holder.tvAge.setText("♂" + StringUtils.getString(xueTangJiLuBean.age));
        }
        //判断吃饭标记
        long hourAndMinute = DateTimeUtils.getHourAndMinute() - yuYueVisibleTimeControl;
        if (xueTangJiLuBean.chifan.size() > 0 && flag == 2) {
            if (hourAndMinute <= DateTimeUtils.getHourAndMinute(xueTangJiLuBean.chifan.get(0).remindertime)) {
                isVisibleChiFan(xueTangJiLuBean, holder);
            } else {
                holder.iv_eat.setVisibility(View.GONE);
                holder.tvMarkEat.setVisibility(View.GONE);
            }
        } else if (xueTangJiLuBean.chifan.size() > 0 && flag == 1) {
            isVisibleChiFan(xueTangJiLuBean, holder);
        } else {
            holder.iv_eat.setVisibility(View.GONE);
            holder.tvMarkEat.setVisibility(View.GONE);
        }
        //判断闹钟
        boolean isYY = (xueTangJiLuBean.yuyue != null && xueTangJiLuBean.yuyue.get("" + subtype) != null && xueTangJiLuBean.yuyue.get("" + subtype).size() > 0);
        if (isYY && flag == 2) {
            if (hourAndMinute <= DateTimeUtils.getHourAndMinute(xueTangJiLuBean.yuyue.get("" + subtype).get(0).yytime)) {
                isVisibleYuYue(xueTangJiLuBean, holder);
            } else {
                holder.clock.setVisibility(View.GONE);
                holder.tv_clock.setText("");
            }
        } else if (isYY && flag == 1) {
            isVisibleYuYue(xueTangJiLuBean, holder);
        } else {
            holder.clock.setVisibility(View.GONE);
            holder.tv_clock.setText("");
        }
        //判断血糖值
        if (xueTangJiLuBean.xuetang != null && xueTangJiLuBean.xuetang.get("" + subtype) != null && xueTangJiLuBean.xuetang.get("" + subtype).size() > 0) {
            //取一个血糖值
            BloodSugarBean bloodSugarBean = xueTangJiLuBean.xuetang.get("" + subtype).get(0);
            // Shows the slot's newest reading (lists are sorted by testtime) with its time;
            // alerttype 1 and 2 pick the two alert colours.
            holder.tvContent.setVisibility(View.VISIBLE);
            holder.tvContent.setText(NativeMethodUtils.getBloodSugarStringValue(bloodSugarBean, 1) + "\n" + MyTime.getSFTime(bloodSugarBean.testtime));//显示保存时间即测量时间
            if (bloodSugarBean.alerttype == 1) {
                holder.tvContent.setTextColor(UIUtils.getColor(R.color.hongse));
            } else if (bloodSugarBean.alerttype == 2) {
                holder.tvContent.setTextColor(UIUtils.getColor(R.color.liangtianlan));
            } else {
                holder.tvContent.setTextColor(UIUtils.getColor(R.color.black));
            }
        } else {
            holder.tvContent.setText("");
        }
        if (isShowPiZhu(xueTangJiLuBean)) {
            holder.pizhu.setVisibility(View.VISIBLE);
        } else
            holder.pizhu.setVisibility(View.GONE);
        //是否显示医嘱图标
        if (xueTangJiLuBean.yizhu != null && NativeMethodUtils.isYiZhuEquel(StringUtils.getString(xueTangJiLuBean.yizhu.content), subtype + "")) {
            holder.doctor.setVisibility(View.VISIBLE);
        } else
            holder.doctor.setVisibility(View.GONE);

        // A double tap, through DoubleClickListener keyed by uhid and the isClick guard, opens the
        // normal dialog; a long press opens it with sfChang true, which with add_mode 0 means
        // manual entry.
        holder.linearlayout.setOnClickListener(new DoubleClickListener(this, StringUtils.getString(xueTangJiLuBean.uhid + "")) {
            @Override
            public void onDoubleClick(View v) {
                SugarTestActivity2.this.isClick(new OnBackInterface() {
                    @Override
                    public Object onBackData(Object data) {
                        openDialog(position, dataList.get(position));
                        return null;
                    }
                });
            }
        });

        /**
         * 长按事件用来编辑
         */
        holder.linearlayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                openDialog(position, dataList.get(position), true);
                return true;
            }
        });
    }

    /*
     * 是否点亮吃饭图标
     */
    private void isVisibleChiFan(XueTangJiLuBean xueTangJiLuBean, Holder holder) {
        // Shows the meal icon with the newest mark's reminder time.
        holder.iv_eat.setVisibility(View.VISIBLE);
        holder.tvMarkEat.setVisibility(View.VISIBLE);
        // Offline, a meal mark not yet committed shows its stored reminder time, which already
        // holds the 115-minute interval added in addNetEatMartData.
        if (!WifiUtils.isNetConnected(this) && xueTangJiLuBean.chifan.get(0).eatmarkcommit == 0) {//无网络且eatmarkcommit为0时，存储的提醒时间已含提醒间隔
            holder.tvMarkEat.setText(MyTime.getSFTime(xueTangJiLuBean.chifan.get(0).remindertime));
        } else {
            holder.tvMarkEat.setText(MyTime.getSFTime(xueTangJiLuBean.chifan.get(0).remindertime));
        }
    }

    /*
     * 是否点亮预约时间
     */
    private void isVisibleYuYue(XueTangJiLuBean xueTangJiLuBean, Holder holder) {
        // Shows the clock with the newest appointment time of the current slot.
        holder.clock.setVisibility(View.VISIBLE);
        holder.tv_clock.setText(MyTime.getSFTime(xueTangJiLuBean.yuyue.get("" + subtype).get(0).yytime));
    }

    /**
     * 看有没有批注
     *
     * @param xueTangJiLuBean
     * @return
     */
    private boolean isShowPiZhu(XueTangJiLuBean xueTangJiLuBean) {
        // For each slot with an annotation: true when the slot has no reading, or when the
        // annotation's addtime is later than the newest reading's addtime. An annotation added at
        // 500 with a newest reading at 400 shows; a reading at 600 hides it.
        Set<String> keys = xueTangJiLuBean.pizhu.keySet();
        for (String key : keys) {
            BloodSugarBean pzb = xueTangJiLuBean.pizhu.get(key);
            BloodSugarBean xtnewjm = null;
            if (xueTangJiLuBean.xuetang != null && xueTangJiLuBean.xuetang.get(key) != null && xueTangJiLuBean.xuetang.get(key).size() > 0) {
                List<BloodSugarBean> xtjmList = new ArrayList<>();
                xtjmList.addAll(xueTangJiLuBean.xuetang.get(key));
                Collections.sort(xtjmList, sortXueTangAddTime);
                xtnewjm = xtjmList.get(0);
            }
            if (pzb == null || xtnewjm == null) {
                if (pzb != null) return true;
            } else if (pzb.addtime > xtnewjm.addtime) return true;
        }
        return false;
    }

    /**
     * 点击弹出框
     *
     * @param selectItem
     * @param bloodSugarBean
     */
    private void openDialog(final int selectItem, final XueTangJiLuBean bloodSugarBean) {
        // Short-tap form, with sfChang false.
        openDialog(selectItem, bloodSugarBean, false);
    }

    /**
     * 点击弹出框
     *
     * @param selectItem
     * @param bloodSugarBean
     * @param sfChang 是否长按
     */
    private void openDialog(final int selectItem, final XueTangJiLuBean bloodSugarBean, boolean sfChang) {
        // Guards in order: a refresh in progress, the automatic date, then quality control. While
        // zksj[0] is true the dialog never opens, and without a paired type-1 meter the device
        // scan screen starts. While zksj[1] is false it never opens either; online the test-paper
        // screen starts and expired or missing levels are reported. Only roles "1" and "2" reach a
        // dialog.
        if (null != progressBar && progressBar.getVisibility() == View.VISIBLE) {
            Toast.makeText(this, "正在刷新，请稍后", Toast.LENGTH_SHORT).show();
            return;
        }
        if(sfZD==1){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setDateTime();
                }
            });
        }
        if (zksj[0]) {
            BlueDeviceBean blueDeviceBean = NativeMethodUtils.findBlueDevice(1);
            if (null == blueDeviceBean) {
                Intent intent = new Intent(context, DeviceScanActivity.class);
                startActivityForResult(intent, MyConstant.codeResult);
                Toast.makeText(context, "质控模式下，请先配对血糖仪", Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(context, "正在获取质控信息，请稍后...", Toast.LENGTH_SHORT).show();
            return;
        } else if (!zksj[1]) {
            //有网络时跳转刷新有效质控纸页面并检查质控是否失效
            if (WifiUtils.isNetConnected(context)) {
                Intent intent = new Intent(this, ControlManageTestPaperActivity.class);
                intent.putExtra(MyConstant.zhikong, "");
                startActivityForResult(intent, MyConstant.codeResult);
                boolean[] checkBoxLeiXing = NativeMethodUtils.getCheckBoxLeiXing(context);
                long[] checkBoxTime = NativeMethodUtils.getCheckBoxTime(context);
                // checkBoxLeiXing and checkBoxTime are read at indexes 0, 1 and 2; a selected
                // level with time 0 is reported as expired, and an unselected third level is
                // reported as not added.
                if (checkBoxLeiXing[0] && checkBoxTime[0] == 0) {
                    Toast.makeText(context, "高值质控已失效", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (checkBoxLeiXing[1] && checkBoxTime[1] == 0) {
                    Toast.makeText(context, "中值质控已失效", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (checkBoxLeiXing[2]) {
                    if (checkBoxTime[2] == 0) {
                        Toast.makeText(context, "低值质控已失效", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    Toast.makeText(context, "质控模式下，请添加质控", Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                Toast.makeText(context, "暂无网络，质控已过期请在有网状态下更新质控", Toast.LENGTH_SHORT).show();
                return;
            }
            return;
        }
        LocalUtils.write(TAG, "openDialog()方法-点击的患者:" + StringUtils.getString(bloodSugarBean.bednumber) + "床" + StringUtils.getString(bloodSugarBean.name) + "\n详细:" + bloodSugarBean.toString());
        if ("1".equals(BaseApplication.roled) || "2".equals(BaseApplication.roled)) {
            this.selectItem = selectItem;
            this.bloodSugarBean = bloodSugarBean;
            // add_mode 0: a tap measures with a device and a long press types a value; add_mode 1:
            // a tap types a value and a long press does nothing.
            int writeZengQiangXueTang = SharedPreferencesUtils.getInt(context, "add_mode", MyConstant.ADDMODEDEFAULT);//0:单击测量、长按手动输入；1:单击手动输入
            if (writeZengQiangXueTang == 0 && sfChang) {//手动输入
                showAddSugarDialog(subtype, this.bloodSugarBean);
            } else if (writeZengQiangXueTang == 1 && !sfChang) {
                showAddSugarDialog(subtype, this.bloodSugarBean);
            } else if (writeZengQiangXueTang == 0 && !sfChang) {
                BlueDeviceBean blueDeviceBean = NativeMethodUtils.findBlueDevice(1);
                if (null == blueDeviceBean) {
                    // Without a paired meter, an all-in-one device (isYiTiJi) opens the built-in
                    // measuring screen; otherwise the manual dialog opens.
                    if (NativeMethodUtils.isYiTiJi()) {
                        Intent intent = new Intent(this, BloodSugarMeasureActivity.class);
                        intent.putExtra("patient", "");
                        intent.putExtra("sexP", this.bloodSugarBean.sex);
                        intent.putExtra("ageP", this.bloodSugarBean.age);
                        intent.putExtra("bednumberP", this.bloodSugarBean.bednumber);
                        if (isXSJZH)
                            intent.putExtra("inhosnumberP", StringUtils.getString(this.bloodSugarBean.patientHISId));
                        else
                            intent.putExtra("inhosnumberP", this.bloodSugarBean.inhosnumber);
                        intent.putExtra("userName", this.bloodSugarBean.name);
                        intent.putExtra("subtype", subtype);
                        intent.putExtra("deviceType", 1);
                        startActivityForResult(intent, 100);
                    } else {
                        showAddSugarDialog(subtype, this.bloodSugarBean);
                    }
                } else {
                    LogUtil.i(TAG, blueDeviceBean.type + "");
                    Intent intent;
                    // The meter screen is chosen by substrings of devicetype, first match wins,
                    // with a fallback screen; a "MIN" device also gets the "new" extra. Every
                    // screen returns through request 100.
                    if (blueDeviceBean.devicetype.contains("BLE TO UART_2")) {
                        intent = new Intent(context, AddXueTangByYiJianShi.class);
                    } else if (blueDeviceBean.devicetype.contains("ACCU-CHEK")) {
                        intent = new Intent(context, AddXueTangByLuoShi.class);
                    } else if (blueDeviceBean.devicetype.contains("ULTRAVUE")) {
                        intent = new Intent(context, AddXueTangByLuoShi.class);
                    } else if (blueDeviceBean.devicetype.contains("BLE#") || blueDeviceBean.devicetype.contains("MIN")) {
                        intent = new Intent(context, AddSugarPD5000BleActivity.class);
                        if (blueDeviceBean.devicetype.contains("MIN")) {
                            intent.putExtra("new", "DM5279");
                        }
                    } else {
                        LocalUtils.write(TAG, "走了AddSugarByTaidocUnderV17New.class");
                        intent = new Intent(context, AddSugarByTaidocUnderV17New.class);
                    }
                    intent.putExtra(TAG, "");
                    intent.putExtra("patient", "");
                    intent.putExtra("sexP", this.bloodSugarBean.sex);
                    intent.putExtra("ageP", this.bloodSugarBean.age);
                    intent.putExtra("bednumberP", this.bloodSugarBean.bednumber);
                    if (isXSJZH)
                        intent.putExtra("inhosnumberP", StringUtils.getString(this.bloodSugarBean.patientHISId));
                    else
                        intent.putExtra("inhosnumberP", this.bloodSugarBean.inhosnumber);
                    intent.putExtra("userName", this.bloodSugarBean.name);
                    intent.putExtra("subtype", subtype);
                    intent.putExtra("deviceType", 1);
                    startActivityForResult(intent, 100);
                }
            }

        }
    }

    /**
     * Display lists read by the two adapters and by scanScreenData; setAdapterOrNotify replaces
     * their contents under the activity lock.
     */
    private List<XueTangJiLuBean> dataListNew = new ArrayList<>(); //显示的数据源
    private List<XueTangJiLuBean> listviewdataList = new ArrayList<>(); //显示的数据源

    /**
     * Signal level 0 to 4 written by MyPhoneStateListener.
     */
    private int singleStrengState;
    private TelephonyManager Tel;

    class ViewHolder4{
        @ViewInject(R.id.tv_record_time) TextView tv;
        @ViewInject(R.id.remove_image) ImageView remove_image;
        public ViewHolder4(View view) {
            x.view().inject(this, view);
        }
    }
    class ViewHolder3{
        @ViewInject(R.id.tv_date) TextView tv_date;
        @ViewInject(R.id.shiduan) TextView shiduan;
        @ViewInject(R.id.add_xuetang) TextView add_xuetang;
        @ViewInject(R.id.listView_pizhu) MyListView listView_pizhu;
        public ViewHolder3(View view) {
            x.view().inject(this, view);
        }
    }
    class ViewHolder2{
        @ViewInject(R.id.cb_subtype_title) CheckBox cb_subtype_title;
        public ViewHolder2(View view) {
            x.view().inject(this, view);
        }
    }
    class ViewHolder{
        @ViewInject(R.id.remove_image) ImageView removeImage;
        @ViewInject(R.id.tv_record_time) TextView tvRecordTime;
        @ViewInject(R.id.tv_record_value) TextView tvRecordValue;

        public ViewHolder(View view) {
            x.view().inject(this, view);
        }
    }
    private class ListViewAdapter extends ListViewBaseAdapter {
        /**
         * index is handed to the base adapter at creation. getView reads rows from bloodSugarBean
         * for the current index and subtype, so the list passed in must belong to the same mode
         * and slot.
         */
        public ListViewAdapter(List list) {
            super(list,index);
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                view = View.inflate(context, R.layout.item_blood_sugar_record, null);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            if ("1".equals(index)){
                //血糖时间
                viewHolder.tvRecordTime.setText(MyTime.getSFTime(bloodSugarBean.xuetang.get("" + subtype).get(i).testtime));
                viewHolder.tvRecordValue.setText(NativeMethodUtils.getBloodSugarStringValue(bloodSugarBean.xuetang.get("" + subtype).get(i),1));
            }else if ("2".equals(index)){
                //预约血糖时间
                viewHolder.tvRecordTime.setText(MyTime.getSFTime(bloodSugarBean.yuyue.get("" + subtype).get(i).yytime));
                viewHolder.tvRecordValue.setText("");
            }else if ("3".equals(index)){
                //提醒吃饭时间，离线且未提交时显示加上115分钟后的时间
                if (!WifiUtils.isNetConnected(SugarTestActivity2.this)&&bloodSugarBean.chifan.get(i).eatmarkcommit ==0){
                    viewHolder.tvRecordTime.setText(MyTime.getSFTime(bloodSugarBean.chifan.get(i).remindertime+115*60*1000L));
                }else {
                    viewHolder.tvRecordTime.setText(MyTime.getSFTime(bloodSugarBean.chifan.get(i).remindertime));
                }
                viewHolder.tvRecordValue.setText("");
            }
            // The delete icon opens the confirm dialog for row i.
            viewHolder.removeImage.setOnClickListener(view1 -> showDelDialog(i, ListViewAdapter.this));
            return view;
        }


    }

    private class MyPhoneStateListener extends PhoneStateListener {

        /*
         * 信号强度改变时调用
         */
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            // Maps the signal to singleStrengState 0 to 4. LTE reads the ninth space-separated
            // token of SignalStrength.toString() and converts it with x*2-113, so 20 gives -73 and
            // level 4. GSM converts the same way unless the value is 99, which is kept as is;
            // getMark values 0, 1 and 2 use raw GSM, CDMA dBm and EVDO dBm thresholds.
            super.onSignalStrengthsChanged(signalStrength);
            int signalMum = 0;//信号强度值
            String signalInfo = signalStrength.toString();
            String[] params = signalInfo.split(" ");
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            int networkType = tm.getNetworkType();
            if (networkType == TelephonyManager.NETWORK_TYPE_LTE && params.length >= 9) {
                signalMum =  Integer.parseInt(params[8])*2-113;
                if (signalMum>=-75){
                    singleStrengState =4;
                }else if (signalMum>=-85){
                    singleStrengState =3;
                }else if (signalMum>=-95){
                    singleStrengState =2;
                }else if (signalMum>=-100){
                    singleStrengState =1;
                }else {
                    singleStrengState =0;
                }
            } else if (signalStrength.isGsm()) {
                if (signalStrength.getGsmSignalStrength() != 99)
                    signalMum =  signalStrength.getGsmSignalStrength() * 2 - 113;
                else
                    signalMum =  signalStrength.getGsmSignalStrength();
                if (signalMum>=-75){
                    singleStrengState =4;
                }else if (signalMum>=-85){
                    singleStrengState =3;
                }else if (signalMum>=-90){
                    singleStrengState =2;
                }else if (signalMum>=-100){
                    singleStrengState =1;
                }else {
                    singleStrengState =0;
                }
            } else if (WifiUtils.getMark(Tel) == 0) {
                signalMum =  signalStrength.getGsmSignalStrength();
                if (signalMum<0||signalMum>=99)
                {
                    singleStrengState =0;
                }else if (signalMum>=16){
                    singleStrengState =4;
                }else if (signalMum>=8){
                    singleStrengState =3;
                }else if (signalMum>=4){
                    singleStrengState =2;
                }else {
                    singleStrengState =1;
                }
            } else if (WifiUtils.getMark(Tel) == 1) {
                signalMum =  signalStrength.getCdmaDbm();
                if (signalMum>=-75){
                    singleStrengState =4;
                }else if (signalMum>=-85){
                    singleStrengState =3;
                }else if (signalMum>=-90){
                    singleStrengState =2;
                }else if (signalMum>=-100){
                    singleStrengState =1;
                }else {
                    singleStrengState =0;
                }
            } else if (WifiUtils.getMark(Tel) == 2) {
                signalMum =  signalStrength.getEvdoDbm();
                if (signalMum>=-65){
                    singleStrengState =4;
                }else if (signalMum>=-75){
                    singleStrengState =3;
                }else if (signalMum>=-80){
                    singleStrengState =2;
                }else if (signalMum>=-95){
                    singleStrengState =1;
                }else {
                    singleStrengState =0;
                }
            }
        }
    }

    //按第一条预约或提醒吃饭的时分排序
    class MyComparator implements Comparator {
        /**
         * Orders rows by the time of their first appointment (TYPE 1) or first meal mark (TYPE 2),
         * earliest first; a row without one counts as 0 and so comes first. Any other TYPE treats
         * rows as equal.
         */
        int TYPE;

        MyComparator(int TYPE) {
            this.TYPE = TYPE;
        }

        @Override
        public int compare(Object o1, Object o2) {
            int o=0;
            XueTangJiLuBean b1 = (XueTangJiLuBean) o1;
            XueTangJiLuBean b2 = (XueTangJiLuBean) o2;
            boolean yy = false;
            boolean chifan = false;
            boolean yy2 = false;
            boolean chifan2 = false;
            yy = (b1.yuyue!=null&&b1.yuyue.get(subtype + "") != null && b1.yuyue.get(subtype + "").size() > 0);
            chifan = (b1.chifan != null && b1.chifan.size() > 0);

            yy2 = (b2.yuyue!=null&&b2.yuyue.get(subtype + "") != null && b2.yuyue.get(subtype + "").size() > 0);
            chifan2 = (b2.chifan != null && b2.chifan.size() > 0);

            long y1 = 0;
            if (yy){
                y1 = DateTimeUtils.getHourAndMinute(b1.yuyue.get(subtype + "").get(0).yytime);
            }
            long y2 = 0;
            if (yy2){
                y2 = DateTimeUtils.getHourAndMinute(b2.yuyue.get(subtype + "").get(0).yytime);
            }
            long c1 = 0;
            if (chifan){
                c1 = DateTimeUtils.getHourAndMinute(b1.chifan.get(0).remindertime);
            }
            long c2 = 0;
            if (chifan2){
                c2 = DateTimeUtils.getHourAndMinute(b2.chifan.get(0).remindertime);
            }
            if (TYPE == 1) {
                //预约
                o = (int)y1 - (int)y2;
                if (o != 0) return o > 0 ? 1 : -1;
            } else if (TYPE == 2) {
                //吃饭
                o = (int)c1 -(int)c2;
                if (o != 0) return o > 0 ? 1 : -1;
            }
            return 0;
        }

    }

    private class Holder2{
        @ViewInject(R.id.tv_left) TextView tv_sugar_data;
        @ViewInject(R.id.gang) TextView tv_sugar_gang;
        @ViewInject(R.id.tv_height) TextView tv_sugar_height;
        @ViewInject(R.id.tv_bed_num) TextView tv_bed_num;
        @ViewInject(R.id.tv_patient) TextView tv_patient;
        @ViewInject(R.id.tv_test_people) TextView tv_test_people;
        @ViewInject(R.id.tv_test_time) TextView tv_test_time;
        @ViewInject(R.id.tv_doctor) TextView tv_doctor;
        @ViewInject(R.id.tv_mark) TextView tv_mark;
        @ViewInject(R.id.tv_low) TextView tv_sugar_low;
        @ViewInject(R.id.tv_sugar_scope) TextView tv_sugar_scope;
        public Holder2(View view) {
            x.view().inject(this, view);
        }
    }

    /**
     * One checkbox per slot for the doctor order; checking adds the slot key to yySubtypes and
     * unchecking removes it, with white or grey text to match.
     */
    private class MyGridViewAdapter2 extends ListViewBaseAdapter {
        public MyGridViewAdapter2(List list) {
            super(list);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder2 viewHolder;
            if (view == null) {
                view = View.inflate(context, R.layout.item_dialog_yy,null);
                viewHolder = new ViewHolder2(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder2) view.getTag();
            }
            viewHolder.cb_subtype_title.setText(BaseApplication.subTypeList.get(i).title);
            String subtypeKey = BaseApplication.subTypeList.get(i).subtype+"";
            if (yySubtypes.contains(subtypeKey)){
                viewHolder.cb_subtype_title.setChecked(true);
                viewHolder.cb_subtype_title.setTextColor(UIUtils.getColor(R.color.white));
            }else {
                viewHolder.cb_subtype_title.setChecked(false);
                viewHolder.cb_subtype_title.setTextColor(UIUtils.getColor(R.color.hui1));
            }
            viewHolder.cb_subtype_title.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked){
                        yySubtypes.add(subtypeKey);
                        buttonView.setTextColor(UIUtils.getColor(R.color.white));
                    }else {
                        yySubtypes.remove(subtypeKey);
                        buttonView.setTextColor(UIUtils.getColor(R.color.hui1));
                    }
                }
            });

            return view;
        }
    }
    /**
     * Full grid over dataListNew, bound with flag 1.
     */
    private class MyGridViewAdapter extends RecyclerView.Adapter<Holder> {

        @Override
        public Holder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = View.inflate(context, R.layout.item_gridview_patient2, null);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(Holder holder, int i) {
            itemView(dataListNew,i, holder, 1);
        }


        @Override
        public int getItemCount() {
            return dataListNew.size();
        }
    }

    /**
     * Appointment view over listviewdataList, bound with flag 2.
     */
    private class MListViewAdapter extends RecyclerView.Adapter<Holder> {

        @Override
        public Holder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = View.inflate(context, R.layout.item_gridview_patient2, null);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(Holder holder, int i) {
            itemView(listviewdataList,i, holder, 2);
        }


        @Override
        public int getItemCount() {
            return listviewdataList.size();
        }
    }

    private class Holder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.iv_clock) ImageView clock;
        @ViewInject(R.id.tv_clock) TextView tv_clock;
        @ViewInject(R.id.tv_age) TextView tvAge;
        @ViewInject(R.id.tv_content) TextView tvContent;

        @ViewInject(R.id.tv_benNum) MyTextView tvBenNum;

        @ViewInject(R.id.iv_doctor) ImageView doctor;
        @ViewInject(R.id.iv_eat) ImageView iv_eat;
        @ViewInject(R.id.tv_mark_eat) TextView tvMarkEat;
        @ViewInject(R.id.linearlayout) LinearLayout linearlayout;
        @ViewInject(R.id.tv_patientNum) TextView tvPatientNum;
        @ViewInject(R.id.tv_patientName) TextView tvPatientName;
        @ViewInject(R.id.pizhu) TextView pizhu;
        public Holder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

    /**
     * Lists one record's annotations, split on "||". Removing one builds the remaining text and
     * asks for confirmation; the server update then calls update().
     */
    private class MyGridViewAdapterPiZhu extends BaseAdapter{
        MyGridViewAdapter3 myGridViewAdapter3;
        BloodSugarBean bloodSugarBean;
        String [] pizhuItems;
        public MyGridViewAdapterPiZhu(MyGridViewAdapter3 myGridViewAdapter3, BloodSugarBean bloodSugarBean) {
            this.myGridViewAdapter3 = myGridViewAdapter3;
            this.bloodSugarBean = bloodSugarBean;
            if (bloodSugarBean != null) {
                if (StringUtils.getString(bloodSugarBean.pizhus).equals("")) {
                    pizhuItems = new String[]{};
                } else {
                    pizhuItems = StringUtils.getString(bloodSugarBean.pizhus).split(pizhusSplit);
                }
                notifyDataSetChanged();
            }
        }
        public void update(){
            // An empty text also removes the record from the parent list in MyGridViewAdapter3.
            if (bloodSugarBean != null) {
                if (StringUtils.getString(bloodSugarBean.pizhus).equals("")){
                    pizhuItems = new String[]{};
                    myGridViewAdapter3.update(bloodSugarBean);
                }else{
                    pizhuItems = StringUtils.getString(bloodSugarBean.pizhus).split(pizhusSplit);
                }
                notifyDataSetChanged();
            }
        }
        @Override
        public int getCount() {
            return pizhuItems.length;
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
            ViewHolder4 viewHolder4 = null;
            if (view == null){
                view = View.inflate(context,R.layout.item_pizhu_neirong,null);
                viewHolder4 = new ViewHolder4(view);
                view.setTag(viewHolder4);
            }else {
                viewHolder4 = (ViewHolder4) view.getTag();
            }
            final String item = pizhuItems[position];//游泳||跑步
            viewHolder4.tv.setText(item);
            viewHolder4.remove_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String pizhuStr = "";
                    // Rebuilds the text without the item at position, with "||" between kept
                    // items: from a, b, c, removing b gives "a||c" and removing c gives "a||b". A
                    // single item leaves an empty string.
                    if (pizhuItems.length>1){
                        for (int i = 0; i < pizhuItems.length; i++) {
                            if (i != position){
                                if (i == pizhuItems.length-1 || (position == pizhuItems.length-1 && i == pizhuItems.length-2)){
                                    pizhuStr = pizhuStr+pizhuItems[i];
                                }else{
                                    pizhuStr = pizhuStr+pizhuItems[i]+ "||";
                                }
                            }
                        }
                    }
                    showDelPiZhuDialog(bloodSugarBean, MyGridViewAdapterPiZhu.this, pizhuStr);
                }
            });
            return view;
        }
    }
    /**
     * One entry per slot whose annotation passes the isShowPiZhu rule: no reading in its slot, or
     * newer than the slot's newest reading. Each entry nests a MyGridViewAdapterPiZhu and offers
     * adding a reading.
     */
    private class MyGridViewAdapter3 extends BaseAdapter{
        List<BloodSugarBean>list;
        public MyGridViewAdapter3(XueTangJiLuBean xueTangJiLuBean){
            list = new ArrayList<>();
            list.clear();
            if (BaseApplication.subTypeList != null) {
                for (SubTypeBean subTypeBean : BaseApplication.subTypeList) {
                    BloodSugarBean pizhus2 = xueTangJiLuBean.pizhu.get(subTypeBean.subtype + "");
                    //有血糖时，批注的添加时间晚于排序后第一条血糖才显示
                    List<BloodSugarBean> bloodSugarBeans2 = xueTangJiLuBean.xuetang.get(subTypeBean.subtype + "");
                    if ((pizhus2 != null && !StringUtils.getString(pizhus2.pizhus).equals("")) ){
                          if (bloodSugarBeans2!=null&&bloodSugarBeans2.size()>0){
                              List<BloodSugarBean> bloodSugarBeans = new ArrayList<>();
                              bloodSugarBeans.addAll(bloodSugarBeans2);
                              Collections.sort(bloodSugarBeans, sortXueTangAddTime);
                              if (pizhus2.addtime > bloodSugarBeans.get(0).addtime) {
                                  list.add(pizhus2);
                              }
                          }else {
                              list.add(pizhus2);
                          }
                    }
                }
            }
        }
        private void update(BloodSugarBean bloodSugarBean){
            // Drops the record whose annotations were all removed.
            list.remove(bloodSugarBean);
            notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder3 viewHolder3 = null;
            if (view == null){
                view = View.inflate(context,R.layout.item_pizhu,null);
                viewHolder3 = new ViewHolder3(view);
                view.setTag(viewHolder3);
            }else {
                viewHolder3 = (ViewHolder3) view.getTag();
            }
            BloodSugarBean pizhuBean = list.get(position);
            String xuetangTime = StringUtils.getString(pizhuBean.testday);
            viewHolder3.tv_date.setText(xuetangTime);
            String yyTimeSubType = BaseApplication.getSubTypeName(pizhuBean.subtype);
            viewHolder3.shiduan.setText(yyTimeSubType);
            // A new nested adapter per bind, built from the record's current text.
            MyGridViewAdapterPiZhu myGridViewAdapterPiZhu = new MyGridViewAdapterPiZhu(this , pizhuBean);
            viewHolder3.listView_pizhu.setAdapter(myGridViewAdapterPiZhu);
            viewHolder3.add_xuetang.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showAddPiZhiXueTangDialog(pizhuBean);
                }
            });
            return view;
        }
    }
}
