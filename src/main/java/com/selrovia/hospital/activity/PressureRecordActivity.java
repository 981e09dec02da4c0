/*
 * Shows one chosen day's blood-pressure readings per inpatient, lets staff add or delete readings
 * or start a Bluetooth measurement, and keeps a local LitePal copy in step with the server. A
 * refresh first batch-posts local rows still marked updateState 0, else requests a page for the
 * chosen day, which parseJson stores on a worker thread. The handler then has parseData read the
 * tables back, sort them by bed and feed both adapters. Offline, new readings stay local with
 * updateState 0 for a later upload. mDate, pageNum and the search fields feed every query, so they
 * are set before each refresh.
 */
package com.selrovia.hospital.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.activity.bluetooth.yukangandjiakang.AddYuKangByTaidoc;
import com.selrovia.hospital.activity.bluetooth.yukangandjiakangnew.AddJiAkangByTaidocNew;
import com.selrovia.hospital.activity.bluetooth.yukangandjiakangnew.AddSugarByTaidocUnderV17New;
import com.selrovia.hospital.adapter.SpinnerAdapterMe;
import com.selrovia.hospital.bean.SubTypeBean;
import com.selrovia.hospital.constant.MyConstant;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.model.BloodCopyEntity;
import com.selrovia.hospital.model.BloodPreercordDb;
import com.selrovia.hospital.model.BloodprerecordEntity;
import com.selrovia.hospital.model.HospitalRecordDb;
import com.selrovia.hospital.model.OneBloodPressEntity;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.picker.MyDatePicker;
import com.selrovia.hospital.picker.MyDialogTimePicker;
import com.selrovia.hospital.util.AppManager;
import com.selrovia.hospital.util.ConnectionUtils;
import com.selrovia.hospital.util.DateTimeUtils;
import com.selrovia.hospital.util.DensityUtil;
import com.selrovia.hospital.util.ListUtils;
import com.selrovia.hospital.util.LocalUtils;
import com.selrovia.hospital.util.LogUtil;
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.NativeMethodUtils;
import com.selrovia.hospital.util.SharedPreferencesUtils2;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.ToastShow;
import com.selrovia.hospital.util.ToastUtil;
import com.selrovia.hospital.util.UIUtils;
import com.selrovia.hospital.util.WifiUtils;
import com.selrovia.hospital.view.CircularImageView;
import com.selrovia.hospital.view.DeleteDialog;
import com.selrovia.hospital.view.popupbutton.PopupButton;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.FluentQuery;
import org.litepal.LitePal;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The activity is the click listener for its own buttons and for the buttons inside the add
 * dialog, and its fields hold both the day being shown and the patient the add dialog is open for.
 */
public class PressureRecordActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Only used as the anchor the menu popup drops down from.
     */
    @ViewInject(R.id.rel_head)
    private RelativeLayout relHead;
    @ViewInject(R.id.rl_menu)
    RelativeLayout rl_menu;
    @ViewInject(R.id.rl_photo_top)
    RelativeLayout rl_photo_top;
    @ViewInject(R.id.iv_photo)
    private CircularImageView iv_photo;
    /**
     * Tapping it runs getSyncData; showSyncNotify and the add-request callback decide its
     * visibility, and it is hidden once no local row is waiting for upload.
     */
    @ViewInject(R.id.cb_data_commit)
    TextView cb_data_commit;

    /**
     * Shared popup menu taken from BaseApplication; onPause dismisses it so it does not stay open
     * over another screen.
     */
    private MtitlePopupWindow mtitlePopupWindow;
    /**
     * Working calendar for day stepping; each user resets it from curDate with setTime before
     * adding days, so its earlier state never leaks into a result.
     */
    private Calendar calendar;

    @ViewInject(R.id.rl_date_left)
    RelativeLayout rl_date_left;

    @ViewInject(R.id.rl_date_right)
    RelativeLayout rl_date_right;
    @ViewInject(R.id.btn_qiehuan)
    private Button btnQiehuan;
    /**
     * Toggled by the switch button; false, the start state, matches the grid being made visible in
     * onCreate.
     */
    private boolean showType;//true 时以列表显示
    /**
     * Selected day as yyyy-MM-dd, written only by updateDateDisplay; it bounds every per-day
     * database query and is sent to the server as searchDate.
     */
    private String mDate;
    @ViewInject(R.id.pbtn_selector)
    private PopupButton pbtn_selector;
    @ViewInject(R.id.tv_date)
    TextView tv_date;
    @ViewInject(R.id.ll_content)
    private LinearLayout ll_content;
    @ViewInject(R.id.ll_content1)
    private LinearLayout ll_content1;

    private int mYear;
    /**
     * Zero-based month as Calendar returns it; updateDateDisplay and the date-picker title add 1
     * for display.
     */
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;
    /**
     * Day the previous/next arrows step from; saving in the date picker resets it from mDate so
     * both routes agree.
     */
    private Date curDate = new Date();
    //记录点击是几床
    private int currentPosition;
    /**
     * Patient uid and doctor name of the bed whose add dialog is open; the save button passes them
     * to addBloodPress.
     */
    private int uid;
    private String doctor;
    private int deviceType;
    private String lanya_bedroom;
    private String lanya_name;
    private long markTime;
    int add_mode = 0;

    private MyDatePicker datePicker;
    private AlertDialog mDialog;
    private TextView tvTitle;

    private GridView mGridView;
    private MyGridViewAdapter gridViewAdapter;

    private static final String TAG = "PressureMeasurement";

    @ViewInject(R.id.grid_pressure)
    PullToRefreshGridView gridView;

    @ViewInject(R.id.progressBar)
    private ProgressBar progressBar;

    /**
     * Every reading loaded by parseData, either all rows or the search hits; parseData only checks
     * whether it is empty before filling listlist.
     */
    private List<BloodPreercordDb> list = new ArrayList<BloodPreercordDb>();

    /**
     * Local rows whose updateState is 0; searchUnUpload replaces this list with a fresh query
     * result on every call.
     */
    private List<BloodPreercordDb> UnUpload = new ArrayList<BloodPreercordDb>();

    @ViewInject(R.id.tv_top_title)
    TextView tv_top_title;

    /**
     * Time-of-day slot worked out from the current clock in onCreate through getSubType.
     */
    private int subtype = 1;
    private int numPerPage = 50;
    /**
     * Page sent to the server. 1 is the first page and makes parseJson wipe the local tables; a
     * footer pull adds one; cancelling a search sets -1, which also counts as a first page there
     * and stops footer pulls from incrementing.
     */
    private int pageNum = 1;
    /**
     * Add/delete dialog for one bed; only one is shown at a time, and its dismissal reloads the
     * grid.
     */
    AlertDialog addDialog;
    private TextView tv_name;

    private EditText ed_low;
    private EditText ed_high;
    private EditText ed_heart_rate;
    private Button cancel_btn;
    private Button save_btn;
    private TextView tv_num;
    private TextView tv_inhosnumber;

    /**
     * Readings of mDate across all patients, sorted by bed, backing the list view mode.
     */
    private List<BloodPreercordDb> listlist = new ArrayList<>();
    /**
     * Codes the handler reacts to; any code not listed in its switch is ignored.
     */
    private final int SUCCESS_HINT = 200, UnUpload_SUCCESS_HINT = 201,
            GETDATA_HINT = 202, GETSYNC = 203,
            UnUpload_FAIL_HINT = 301;
    private final int DELETE_INVALID_HINT = 401,
            DELETE_NO_HINT = 407, YITIJI = 6000;

    /**
     * Created on the main thread as an activity field, so every branch runs there; worker threads
     * and network callbacks post codes here instead of touching views themselves.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case SUCCESS_HINT:
                    setAdapterOrNotify();
                    showSyncNotify();
                    showDialog(false);
                    break;

                // JSON parse failure in a fetch, upload or delete response; also hides the
                // progress bar so a new refresh can start.
                case 300:
                    ToastUtil.t(UIUtils.getString(R.string.ReturnDataFormatError));
                    progressBar.setVisibility(View.GONE);
                    break;

                // Sent by parseJson after the tables are rebuilt, so the database reads in
                // parseData happen back on the main thread.
                case GETDATA_HINT:
                    parseData();
                    break;
                case 2700:
                    ToastUtil.t(UIUtils.getString(R.string.NetworkErrorLocalSaved));
                    break;
                // After a successful batch upload the day is fetched again so server values
                // replace the local copies.
                case UnUpload_SUCCESS_HINT:
                    ToastUtil.t("数据同步成功");
                    getPressureData();
                    break;
                // A failed upload still reloads what the local tables hold so the screen is not
                // left empty.
                case UnUpload_FAIL_HINT:
                    ToastUtil.t("数据同步失败");
                    handler.sendEmptyMessage(GETDATA_HINT);
                    break;
                case GETSYNC:
                    getSyncData();
                    break;
                case DELETE_INVALID_HINT:
                    ToastUtil.t(UIUtils.getString(R.string.LocalDataOnly));
                    break;
                // Delayed refresh queued by onBackData; handled the same way as GETSYNC.
                case YITIJI:
                    getSyncData();
                    break;

                case 700:
                    ToastUtil.t(UIUtils.getString(R.string.OperationFailedPleaseRetry));
                    break;
                case DELETE_NO_HINT:
                    ToastUtil.t("请刷新后再删");
                    break;
            }
        }
    };

    private MListViewAdapter mlistViewAdapter;

    @ViewInject(R.id.listview)
    private PullToRefreshListView listview;

    @ViewInject(R.id.iv_surgar_search)
    private CheckBox iv_surgar_search;

    /**
     * Order matters here: views must be injected before initListener uses them, and setDateTime
     * fills mHour and mMinute before getSubType reads them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);

        setContentView(R.layout.activity_pressurerecord);
        x.view().inject(this);
        tv_top_title.setText("血压记录");
        // 初始化calendar
        calendar = Calendar.getInstance();
        initListener();
        setDateTime();
        subtype = getSubType(mHour, mMinute);
        mtitlePopupWindow = BaseApplication.getMtitlePopupWindowInstance(PressureRecordActivity.this);
        // Fills the slot selector button from the preset times stored under PS_BZTime.
        NativeMethodUtils.initBzTime(PressureRecordActivity.this, pbtn_selector, MyConstant.PS_BZTime);

        // BOTH enables pull-down and pull-up; the refresh listener tells them apart with
        // isHeaderShown.
        gridView.setMode(PullToRefreshBase.Mode.BOTH);
        mGridView = gridView.getRefreshableView();
        gridView.getLoadingLayoutProxy(false, true).setPullLabel(UIUtils.getString(R.string.pull_refresh));
        gridView.getLoadingLayoutProxy(false, true).setRefreshingLabel(UIUtils.getString(R.string.pull_loading));
        gridView.getLoadingLayoutProxy(false, true).setReleaseLabel(UIUtils.getString(R.string.pull_putdown));
        Log.e(TAG, "subtype=" + subtype);
        //下啦刷新上拉刷新监听
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                // Pull-down starts over: search filters are cleared and the first page is
                // requested. Pull-up asks for the next page, except after a cancelled search left
                // pageNum at -1.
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

        //点击事件
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Remembered so setAdapterOrNotify can scroll back to this cell after a reload.
                currentPosition = position;
                if ("0".equals(BaseApplication.roled)) {
                    // Each patient occupies four consecutive cells, so integer division gives the
                    // patient: tapping cell 9 opens patient 2 (zero-based), whichever of the four
                    // cells was hit. Both role branches do the same thing.
                    int pos = position / 4;
                    HospitalRecordDb hospitalRecordDb = hospitalRecordDbList.get(pos);
                    showAddDialog(hospitalRecordDb);
                } else {
                    HospitalRecordDb hospitalRecordDb;
                    int pos = position / 4;
                    hospitalRecordDb = hospitalRecordDbList.get(pos);
                    showAddDialog(hospitalRecordDb);
                }
            }
        });

        //默认显示方式-逐条显示
        gridView.setVisibility(View.VISIBLE);
        // Start in grid mode, matching showType false.
        listview.setVisibility(View.GONE);

        //需要进行头像加载的

        initAvator();
        // The first load runs the full sync path: upload pending rows, then fetch the day.
        getSyncData();
    }

    /**
     * Role "1" gets the nurse placeholder first; if an image URL is known, the shared image loader
     * then loads it over the placeholder.
     */
    private void initAvator() {
        if ("1".equals(BaseApplication.roled)) {
            iv_photo.setBackgroundDrawable(getResources().getDrawable(R.mipmap.nurse_image));
        }
        if (!TextUtils.isEmpty(BaseApplication.imagUrl)) {
            imageLoader.displayImage(BaseApplication.imagUrl,
                    iv_photo,
                    getOptions(),
                    animateFirstListener);
        }
    }

    List<BloodPreercordDb> tempList = new ArrayList<>();
    private ListViewAdapter dialogAdapter;
    private ListView dialog_listview;
    private Button dialog_confirm;
    AlertDialog bluetoothDialog;


    /**
     * Builds the add dialog for one patient: header with bed, number and name, entry fields, arm
     * choice, time picker, and that patient's readings for mDate with a delete button each.
     * Returns at once if the dialog is already open so a double tap does not stack two.
     */
    private void showAddDialog(HospitalRecordDb db) {
        if (addDialog != null && addDialog.isShowing()) {
            return;
        }
        // Empties the list object the previous dialog showed before the field is pointed at a new
        // query result.
        tempList.clear();
        addDialog = new AlertDialog.Builder(this).create();
        uid = db.getUid();
        doctor = db.getDoctname();
        // Readings of this patient between 00:00:00 and 23:59:59 of mDate, newest first; the
        // dialog list and showDelDialog both read this same field by position.
        tempList = LitePal.where()
                .where(new StringBuffer()
                        .append(" uid = ").append(db.getUid())
                        .append(" and testtime between '").append(mDate).append(" 00:00:00").append("' and '").append(mDate).append(" 23:59:59'")
                        .append(" ORDER BY testtime DESC  ")
                        .toString()).find(BloodPreercordDb.class);
        View view = View.inflate(this, R.layout.dialog_pressure, null);
        view.findViewById(R.id.ge_xian).setVisibility(View.GONE);
        LinearLayout descriptionDpView = (LinearLayout) view.findViewById(R.id.description_dp_view);
        descriptionDpView.setVisibility(View.VISIBLE);
        Spinner spinner = (Spinner) view.findViewById(R.id.et_description);
        // Each pick maps the spinner position to a description code; 0 stands for an ordinary
        // numeric reading and is the only value for which save demands arm, both pressures and
        // pulse.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                descriptionType = NativeMethodUtils.getStateSelectDp(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        String[] languages = getResources().getStringArray(R.array.description_dp);
        SpinnerAdapterMe spinnerAdapter = new SpinnerAdapterMe(this, languages);
        spinner.setAdapter(spinnerAdapter);
        //手工输入血压值
        RadioButton ruGong = (RadioButton) view.findViewById(R.id.rb_pressure_add);
        ruGong.setChecked(false);
        dialog_listview = (ListView) view.findViewById(R.id.dialog_listview);
        dialogAdapter = null;
        // The adapter reads the tempList field directly, so it always shows whatever list that
        // field holds.
        dialogAdapter = new ListViewAdapter(tempList);
        dialog_listview.setAdapter(dialogAdapter);
        timePicker = (MyDialogTimePicker) view.findViewById(R.id.timePicker);
        rb_left = (RadioButton) view.findViewById(R.id.rb_left);
        rb_right = (RadioButton) view.findViewById(R.id.rb_right);

        tv_num = (TextView) view.findViewById(R.id.tv_num);
        // Shown with the 床 suffix; saveLocalDataBase strips it again, so "12床" is stored as bed
        // "12".
        tv_num.setText(db.getBednumber() + "床");
        tv_inhosnumber = (TextView) view.findViewById(R.id.inhosnumber);
        tv_inhosnumber.setText(db.getInhosnumber());
        tv_name = (TextView) view.findViewById(R.id.tv_name);

        String color, b;
        // Sex "2" gets a pink female sign, anything else a blue male sign; the age follows in the
        // same colour through Html.fromHtml.
        if ("2".equals(db.getSex())) {
            color = "#F14794";
            b = "\u2640";
        } else {
            color = "#467AB8";
            b = "\u2642";
        }
        String str = db.getName() + "  <font color='" + color + "'>" + b + StringUtils.getString(db.getAge()) + "</font>";
        tv_name.setText(Html.fromHtml(str));
        // The plain name is kept as a tag because the visible text also carries the sign and the
        // age; save reads the tag.
        tv_name.setTag(StringUtils.getString(db.getName()));

        ed_high = (EditText) view.findViewById(R.id.ed_high);
        ed_low = (EditText) view.findViewById(R.id.ed_low);
        ed_heart_rate = (EditText) view.findViewById(R.id.ed_heart_rate);
        cancel_btn = (Button) view.findViewById(R.id.cancel_btn);
        // Both buttons go to the activity's onClick, which reaches the dialog fields through the
        // members set in this method.
        cancel_btn.setOnClickListener(this);
        save_btn = (Button) view.findViewById(R.id.save_btn);
        save_btn.setOnClickListener(this);
        view.setBackgroundColor(Color.TRANSPARENT);
        addDialog.setView(view);
        addDialog.show();

        // Every close, whether by save, cancel or onPause, reloads the grid from the database so
        // added or deleted readings show up.
        addDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                parseData();
            }
        });

        // Width wraps the content and height comes from the x600 dimension; the window is sized
        // after the dialog has been shown.
        Window window = addDialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, (int) getResources().getDimension(R.dimen.x600));
    }

    /**
     * Posts to the UI thread because parseData can also run on the sync worker thread. The first
     * call creates both adapters; later calls only notify them.
     */
    private void setAdapterOrNotify() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (gridViewAdapter == null) {
                    gridViewAdapter = new MyGridViewAdapter();
                    //需要先将空adapter添加何界面,在填充数据
                    mGridView.setAdapter(null);
                    mGridView.setAdapter(gridViewAdapter);
                    gridView.onRefreshComplete();
                } else {
                    gridViewAdapter.notifyDataSetChanged();
                    gridView.onRefreshComplete();
                    // Restores the tapped cell only while it still exists: with 3 patients there
                    // are 12 cells, so positions 1 to 11 qualify; position 0 needs no scroll.
                    if (hospitalRecordDbList != null && mGridView != null && currentPosition > 0 && currentPosition < hospitalRecordDbList.size() * 4) {
                        mGridView.setSelection(currentPosition);
                    }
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
        });

    }

    /**
     * Arm buttons and dialog buttons are wired where their views are created, not here.
     */
    private void initListener() {
        rl_menu.setOnClickListener(this);
        rl_photo_top.setOnClickListener(this);

        rl_date_left.setOnClickListener(this);
        rl_date_right.setOnClickListener(this);
        tv_date.setOnClickListener(this);
        cb_data_commit.setOnClickListener(this);
        btnQiehuan.setOnClickListener(this);
        iv_surgar_search.setOnClickListener(this);
    }


    /**
     * 采用mDate查询数据设置为第一页
     */
    private void setPageNumOne() {
        pageNum = 1;
    }


    /**
     * Callback payload from elsewhere in the app; a string containing the YiTiJiModel marker
     * schedules a refresh after YITIJIFRESHTIME. Always returns an empty string.
     */
    @Override
    public Object onBackData(Object o) {
        boolean notifyData = false;
        if (o instanceof String) {
            String data = (String) o;
            if (data.contains(MyConstant.YiTiJiModel)) {
                notifyData = true;
            }
        }
        if (notifyData) {
            //延时后再发消息
            handler.sendEmptyMessageDelayed(YITIJI, MyConstant.YITIJIFRESHTIME);
        }
        return "";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_qiehuan:
                // Swaps the visible container pair: list mode shows ll_content1 and the list view,
                // grid mode ll_content and the grid. Both adapters are kept filled, so nothing is
                // reloaded on a switch.
                showType = !showType;
                if (showType) {
                    btnQiehuan.setText("列表显示");
                    ll_content.setVisibility(View.GONE);
                    gridView.setVisibility(View.GONE);
                    ll_content1.setVisibility(View.VISIBLE);
                    listview.setVisibility(View.VISIBLE);
                } else {
                    btnQiehuan.setText("逐条显示");
                    ll_content.setVisibility(View.VISIBLE);
                    gridView.setVisibility(View.VISIBLE);
                    ll_content1.setVisibility(View.GONE);
                    listview.setVisibility(View.GONE);
                }

                break;
            case R.id.cb_data_commit:
                getSyncData();
                break;

            // Request code 20 marks a search; onActivityResult reads the filters from the returned
            // intent.
            case R.id.iv_surgar_search:
                Intent sugar_search = new Intent(this, BloodPressureSearchActivity.class);
                sugar_search.putExtra("threeactivity", "");
                startActivityForResult(sugar_search, 20);
                break;
            case R.id.rl_date_left:
                // A new day always starts at page 1; the refresh goes through the handler as
                // GETSYNC.
                setPageNumOne();
                tv_date.setText(clickLeftMonth());
                handler.sendEmptyMessage(GETSYNC);
                break;
            case R.id.rl_date_right:
                setPageNumOne();
                tv_date.setText(clickRightMonth());
                handler.sendEmptyMessage(GETSYNC);
                break;
            case R.id.rl_menu:
                mtitlePopupWindow.showAsDropDown(relHead);

                break;

            // Opens the personal-centre entry of the shared popup menu directly.
            case R.id.rl_photo_top:
                MtitlePopupWindow popupWindow = BaseApplication.getMtitlePopupWindowInstance(PressureRecordActivity.this);
                popupWindow.funClick(MtitlePopupWindow.CenterActivity_INT);
                break;
            case R.id.cancel_btn:
                if (addDialog != null) {
                    addDialog.dismiss();
                }
                break;
            case R.id.save_btn:
                // Asks for the progress bar before validation; the bar only appears when the
                // network is up.
                showDialog(true);
                String bednum = tv_num.getText().toString().trim();
                String name = ((String) tv_name.getTag()).trim();
                String sbp = ed_high.getText().toString().trim();
                String dbp = ed_low.getText().toString().trim();
                String pluse = ed_heart_rate.getText().toString().trim();
                // Hour and minute come from the dialog picker, seconds from the current clock,
                // each padded to two digits: 8, 5 and 3 give "08:05:03".
                String time = String.format("%02d", timePicker.getCurrentHour()) + ":" + String.format("%02d", timePicker.getCurrentMinute()) + ":" + String.format("%02d", DateTimeUtils.getSecond(System.currentTimeMillis()));
                // -1 means no arm was chosen; 0 is left, 1 is right.
                int leftOrRight = -1;
                if (rb_left.isChecked()) {
                    leftOrRight = 0;
                }
                if (rb_right.isChecked()) {
                    leftOrRight = 1;
                }
                // Only an ordinary reading (description 0) needs values; for other descriptions
                // empty fields are later replaced by "0".
                if (descriptionType == 0) {
                    if ((!rb_left.isChecked()) && (!rb_right.isChecked())) {
                        ToastUtil.t("请选择左右臂");
                        return;
                    }
                    if (TextUtils.isEmpty(sbp)) {
                        ToastUtil.t("请输入高压");
                        return;
                    }
                    if (TextUtils.isEmpty(dbp)) {
                        ToastUtil.t("请输入低压");
                        return;
                    }
                    if (TextUtils.isEmpty(pluse)) {
                        ToastUtil.t("请输入脉搏次数");
                        return;
                    }
                }
                // Resets the remembered date parts to today; the day stored with the reading still
                // comes from tv_date.
                Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);//获取年份
                mMonth = c.get(Calendar.MONTH);//获取月份
                mDay = c.get(Calendar.DAY_OF_MONTH);//获取日期
                // The slot time is derived from the selector text and the picked hour through
                // getPS_BZTM, and the reading is stored under the day shown in tv_date.
                addBloodPress(bednum, name, sbp, dbp, pluse, time,
                        NativeMethodUtils.getPS_BZTM(pbtn_selector.getText().toString(), timePicker.getCurrentHour()),
                        leftOrRight,
                        tv_date.getText().toString().trim(),
                        uid,
                        doctor);
                // Dismissing runs the dialog's dismiss listener, which reloads the grid.
                if (addDialog != null) {
                    addDialog.dismiss();
                }
                break;
            case R.id.tv_date:
                showDatePicker();
                break;
            case R.id.tv_left:
                // Arm buttons start a Bluetooth measurement for the left (0) or right (1) arm.
                lanya(0);
                break;
            case R.id.tv_right:
                lanya(1);
                break;
            default:
                break;
        }
    }

    // 新增文本框显示
    private RadioButton rb_left, rb_right;
    private TextView tv_left;
    private TextView tv_right;
    private int lanyalrarm = -1; //0左臂，1右臂
    /**
     * Description code from the dialog spinner; 0 is an ordinary reading with numbers, and
     * addBloodPress stores whatever value is here.
     */
    private int descriptionType = 0;
    /**
     * Time picker of the open add dialog; save reads hour and minute from it.
     */
    MyDialogTimePicker timePicker;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: ");

        // Request 20 with data is checked first, so a search result always turns search mode on; a
        // 101 result otherwise means the search was cancelled.
        if (requestCode == 20 && data != null) {
            // Search mode makes parseData query the tables with these filters, and initdatas sends
            // the same filters to the server.
            isSearch = true;
            //则为查询结果
            docName = data.getStringExtra("doc_name");
            patName = data.getStringExtra("pat_name");
            bedNum = data.getStringExtra("pat_bed");
            getSyncData();
        } else if (resultCode == 101) {
            //取消查询
            pageNum = -1;
            // With pageNum at -1 the next fetch still counts as a first page in parseJson, and
            // footer pulls stop paging until a pull-down sets it back to 1.
            initDefaultMember();
            getSyncData();
        }
    }

    /**
     * Empty strings switch every filter off; the server also receives them as empty parameters.
     */
    private void initDefaultMember() {
        isSearch = false;
        docName = "";
        patName = "";
        bedNum = "";
    }

    private void lanya(int lanyalrarm) {
        // Arm code kept for the Bluetooth result; the device type is read from the "xueya"
        // preferences with 0 as default, and an unknown type only shows the connect prompt.
        this.lanyalrarm = lanyalrarm;
        //蓝牙连接
        int deviceType = SharedPreferencesUtils2.getInt(this, "xueya", "deviceType", 0);
        // Each known type opens its own connect screen with request code 100; types 9 and 8 first
        // store their service and characteristic UUIDs on the application object.
        if (deviceType == 7) {
            Intent intent = new Intent(this, AddSugarByTaidocUnderV17New.class);
            intent.putExtra("deviceType", deviceType);
            startActivityForResult(intent, 100);
            bluetoothDialog.dismiss();
        } else if (deviceType == 9) {
            // The first value is the standard Bluetooth client configuration descriptor UUID; the
            // other three differ per device type.
            BaseApplication.getAppContext().setCCCD("00002902-0000-1000-8000-00805f9b34fb");
            BaseApplication.getAppContext().setRX_CHAR_UUID("0000fff1-0000-1000-8000-00805f9b34fb");
            BaseApplication.getAppContext().setRX_SERVICE_UUID("0000fff0-0000-1000-8000-00805f9b34fb");
            BaseApplication.getAppContext().setTX_CHAR_UUID("0000fff2-0000-1000-8000-00805f9b34fb");
            Intent intent = new Intent(this, AddJiAkangByTaidocNew.class);
            intent.putExtra("deviceType", deviceType);
            startActivityForResult(intent, 100);
            bluetoothDialog.dismiss();
        } else if (deviceType == 8) {
            BaseApplication.getAppContext().setCCCD("00002902-0000-1000-8000-00805f9b34fb");
            BaseApplication.getAppContext().setRX_CHAR_UUID("0000fca0-0000-1000-8000-00805f9b34fb");
            BaseApplication.getAppContext().setRX_SERVICE_UUID("0000fc00-0000-1000-8000-00805f9b34fb");
            BaseApplication.getAppContext().setTX_CHAR_UUID("0000fca1-0000-1000-8000-00805f9b34fb");
            Intent intent = new Intent(this, AddYuKangByTaidoc.class);
            intent.putExtra("deviceType", deviceType);
            startActivityForResult(intent, 100);
            bluetoothDialog.dismiss();
        } else {
            ToastUtil.t("请链接血压蓝牙!");
        }
    }

    //用以展示的HospitalRecordDb
    private List<HospitalRecordDb> hospitalRecordDbList = new ArrayList<>();

    /**
     * Builds a one-element upload from the dialog values, saves it locally with updateState 0
     * first, then posts it if the network is up. Empty values become "0"; any other non-numeric
     * text makes Integer.parseInt throw.
     */
    public void addBloodPress(final String bedditi, final String name, String sbp, String dbp, String pluse,
                              String time, String bz, int leftOrRight, String date, int uid, String doctor) {
        if (StringUtils.getString(sbp).equals("")) {
            sbp = "0";
        }
        if (StringUtils.getString(dbp).equals("")) {
            dbp = "0";
        }
        if (StringUtils.getString(pluse).equals("")) {
            pluse = "0";
        }
        final String sbpblood = sbp;
        final String dbpblood = dbp;
        final String pulse1 = pluse;
        final String testdate = date;
        List<OneBloodPressEntity> list = new ArrayList<OneBloodPressEntity>();
        OneBloodPressEntity bloodPressEntity = new OneBloodPressEntity();
        // Wrapped in a list because the endpoint takes a JSON array in the file field.
        bloodPressEntity.setPulse(Integer.parseInt(pulse1));
        bloodPressEntity.setDbpblood(Integer.parseInt(dbpblood));
        bloodPressEntity.setLrarm(leftOrRight);
        bloodPressEntity.setSbpblood(Integer.parseInt(sbpblood));
        bloodPressEntity.setUploadtype(1);
        bloodPressEntity.setValuetype(0);
        bloodPressEntity.setDescription(descriptionType);
        bloodPressEntity.setTestdate(testdate);
        // Test and slot times are sent as "date time", the shown day followed by a time such as
        // "08:05:03".
        bloodPressEntity.setTesttime(date + " " + time);
        bloodPressEntity.setBztime(date + " " + bz);
        list.add(bloodPressEntity);
        // Saved before any network call so the reading survives a failed or missing connection;
        // the same row object is updated when the server accepts it.
        final BloodPreercordDb offline = saveLocalDataBase(bedditi, name, sbpblood, dbpblood, pulse1, time, bz, leftOrRight, date, uid, doctor, descriptionType);
        String url = ReqUrl.bloodPressureApi_addOneBloodPressure;
        final String str = new Gson().toJson(list);
        GregorianCalendar cal = new GregorianCalendar();
        // Without a network nothing more happens here; the row keeps updateState 0 and the next
        // getSyncData uploads it in a batch.
        if (WifiUtils.isNetConnected(PressureRecordActivity.this)) {
            LogUtil.i("", "url=" + url);

            // Role, patient, department, hospital and doctor ids go as form fields next to the
            // JSON file.
            RequestParams params = new RequestParams("UTF-8");
            params.addBodyParameter("file", str);
            params.addBodyParameter("addRole", BaseApplication.newRoled + "");
            params.addBodyParameter("uid", uid + "");//
            params.addBodyParameter("ksId", BaseApplication.deptId);//科室id
            params.addBodyParameter("hospitalid", BaseApplication.hospitalid);//医院id
            params.addBodyParameter("doctId", BaseApplication.dmid);//医生id
            LogUtil.e("", params.toString());
            ConnectionUtils connectionUtils = new ConnectionUtils();
            connectionUtils.sendPostRequest(url, params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtil.d("", "ok----------" + result);
                    try {
                        // Hides the commit button and progress bar as soon as any response
                        // arrives, before the status is checked.
                        cb_data_commit.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);

                        LogUtil.i("", "result=" + result);

                        // Request and response are written to the local log file.
                        LocalUtils.write("PressureRecordActivity.class", "添加血压url--" + url + "?" + params.toString() + "\nresult--" + result);

                        JSONObject all = new JSONObject(result);
                        JSONObject result1 = all.getJSONObject("result");
                        JSONObject status = result1.getJSONObject("status");
                        int code = status.getInt("code");
                        String msg = status.getString("msg");
                        // Status code 0 with that exact message, and every other non-ok status, go
                        // to handler codes; only code 1 with "ok" marks the row as uploaded.
                        if (0 == code && msg.equals("last mark samll two hour")) {
                            handler.sendEmptyMessage(2400);
                        } else if (1 == code && msg.equals("ok")) {
                            String data = result1.getString("data");
                            // Flagging the row 1 keeps the next batch upload from sending it
                            // again.
                            offline.setUpdateState(1);
                            offline.update(offline.getId());
                        } else {
                            handler.sendEmptyMessage(2500);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // An unreadable response is reported with the network-error toast; the row
                        // stays 0 for a later upload.
                        handler.sendEmptyMessage(2700);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    handler.sendEmptyMessage(2700);
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });
        }
    }

    /**
     * Creates the local row for a reading. Test time, slot time and test date are rebuilt from
     * tv_date plus the given times through dateTimeString2String. dmid must be numeric. saveThrows
     * throws rather than returning false when the insert fails.
     */
    private BloodPreercordDb saveLocalDataBase(String bedditi, String name, String sbpblood, String dbpblood, String pulse1, String time,
                                               String bz, int leftOrRight, String date, int uid, String doctor, int description) {
        GregorianCalendar cal = new GregorianCalendar();
        BloodPreercordDb offline = new BloodPreercordDb();
        // Removes the 床 suffix the dialog header adds, so "12床" becomes "12".
        offline.setBednumber(bedditi.replace("床", ""));
        offline.setName(name);
        offline.setUid(uid);
        offline.setSbpblood(Integer.parseInt(sbpblood));
        offline.setDbpblood(Integer.parseInt(dbpblood));
        offline.setDoctid(Integer.parseInt(BaseApplication.dmid));
        offline.setDoctname(doctor);
        offline.setPulse(Integer.parseInt(pulse1));
        offline.setDescription(description);
        offline.setTesttime(DateTimeUtils.dateTimeString2String(tv_date.getText().toString().trim() + " " + time, "yyyy-MM-dd HH:mm:ss"));
        offline.setBztime(DateTimeUtils.dateTimeString2String(tv_date.getText().toString().trim() + " " + bz, "yyyy-MM-dd HH:mm:ss"));
        offline.setTestdate(DateTimeUtils.dateTimeString2String(tv_date.getText().toString().trim(), "yyyy-MM-dd"));
        offline.setLrarm(leftOrRight);
        // AM_PM is read from the current clock, not from the test time: 0 means before noon and is
        // stored as 0, otherwise 1.
        if (cal.get(Calendar.AM_PM) == 0) {
            offline.setAm(0);// 0上午
        } else {
            offline.setAm(1);
        }
        offline.setUpdateState(0);// 此处为 尚未提交到服务器的血压数据
        offline.saveThrows();
        return offline;
    }

    // 获取subtype
    private int getSubType(int hour, int minute) {
        // Builds a time of day on 1970-01-01 and returns the subtype of the first non-null slot
        // whose [time1, time2) range holds it; slots are compared by raw millis, so they must sit
        // on the same base day. No match gives 0. For 07:30 and a slot from 07:00 to 09:00, that
        // slot's subtype is returned.
        int subType = 0;
        long nowTime = MyTime.getTimeByStr(String.format("1970-01-01 %02d:%02d", hour, minute));
        for (int i = 0; i < BaseApplication.subTypeList.size(); i++) {
            SubTypeBean subTypeBean = BaseApplication.subTypeList.get(i);
            if (subTypeBean == null) {
                continue;
            }
            long sT = subTypeBean.time1.getTime();
            long eT = subTypeBean.time2.getTime();
            if (nowTime >= sT && nowTime < eT) {
                subType = subTypeBean.subtype;
                break;
            }
        }
        return subType;
    }

    private void showDatePicker() {
        // 隐藏dialog 展示DatePicker
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }

        mDialog = new AlertDialog.Builder(this).create();
        View dialogView = View.inflate(this, R.layout.dialog_date_picker, null);

        datePicker = (MyDatePicker) dialogView.findViewById(R.id.datepicker);
        tvTitle = (TextView) dialogView.findViewById(R.id.tv_title);
        // The title starts from the remembered date, adding 1 to the zero-based month.
        tvTitle.setText(mYear + UIUtils.getString(R.string.year) + (mMonth + 1) + UIUtils.getString(R.string.month) + mDay + UIUtils.getString(R.string.day));
        datePicker.setCurDate(mYear, mMonth, mDay);
        datePicker.setOnSelectingListener(new MyDatePicker.OnSelectingListener() {
            @Override
            public void selected(boolean selected) {
                // The title follows the wheel while it scrolls; the picker's month is shown as it
                // comes.
                int y = datePicker.getYear();
                int m = datePicker.getMonth();
                int d = datePicker.getDayOfMonth();
                tvTitle.setText(y + UIUtils.getString(R.string.year) + m + UIUtils.getString(R.string.month) + d + UIUtils.getString(R.string.day));
            }
        });

        Button save = (Button) dialogView.findViewById(R.id.save_btn);
        Button cancel = (Button) dialogView.findViewById(R.id.cancel_btn);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (datePicker != null) {
                    // Save subtracts 1 from the picker's month, so the picker counts months from
                    // 1. The new day resets paging, rewrites mDate, moves curDate to it so the
                    // arrows continue from there, and queues GETSYNC.
                    setPageNumOne();
                    mYear = datePicker.getYear();
                    mMonth = datePicker.getMonth() - 1;
                    mDay = datePicker.getDayOfMonth();
                    updateDateDisplay();

                    //更新adapter
                    curDate.setTime(MyTime.getTime(mDate));
                    handler.sendEmptyMessage(GETSYNC);
                }
                mDialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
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
     * Confirm deletes tempList's row at the given position; dialog_confirm is kept as a field so
     * delBloodPress can disable it while a delete runs.
     */
    private void showDelDialog(final int position, final ListViewAdapter adapter) {
        final DeleteDialog deleteDialog = new DeleteDialog(this);
        deleteDialog.setContentView(R.layout.layout_dialog);
        dialog_confirm = (Button) deleteDialog.findViewById(R.id.dialog_confirm);
        Button dialog_cancel = (Button) deleteDialog.findViewById(R.id.dialog_cancel);
        dialog_confirm.setClickable(true);
        dialog_confirm.setFocusable(true);
        dialog_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row is looked up when confirm is pressed, not when the dialog opened.
                final BloodPreercordDb bloodDb = tempList.get(position);
                delBloodPress(bloodDb, adapter);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (deleteDialog.isShowing() && deleteDialog != null) {
                            deleteDialog.dismiss();
                        }
                    }
                });
            }
        });

        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (deleteDialog.isShowing() && deleteDialog != null) {
                            deleteDialog.dismiss();
                        }
                    }
                });
            }
        });
        deleteDialog.show();
    }

    private String docName = "", patName = "", bedNum = "";
    private boolean isSearch = false;//标记是否是查询结果,是则查询数据库

    //从数据库查询
    private void search(String doctName, String patientName, String bedNumber) {
        // 参数化查询,输入内容不拼接进语句
        String condition = "doctname like ? and name like ? and bednumber like ?";
        // Wraps each filter in % so it matches anywhere; an empty filter becomes "%%" and matches
        // any non-null value. The same condition runs on readings and on patients, and the hits
        // are appended, so the caller clears both lists first.
        String doctLike = "%" + doctName + "%";
        String nameLike = "%" + patientName + "%";
        String bedLike = "%" + bedNumber + "%";
        list.addAll(LitePal.where(condition, doctLike, nameLike, bedLike).find(BloodPreercordDb.class));
        hospitalRecordDbList.addAll(LitePal.where(condition, doctLike, nameLike, bedLike).find(HospitalRecordDb.class));
    }

    private void search2(String doctName, String patientName, String bedNumber) {
        // Picks one clause from which filters are non-empty: names match partially, the bed number
        // must match exactly. With all three empty the condition string is empty.
        StringBuffer sb = new StringBuffer();
        List<String> args = new ArrayList<>();
        if (!TextUtils.isEmpty(doctName) && !TextUtils.isEmpty(patientName) && !TextUtils.isEmpty(bedNumber)) {
            sb.append("doctname like ?")
                    .append(" and name like ?")
                    .append(" and bednumber = ?");
            args.add("%" + doctName + "%");
            args.add("%" + patientName + "%");
            args.add(bedNumber);
        } else if (!TextUtils.isEmpty(doctName) && !TextUtils.isEmpty(patientName)) {
            sb.append("doctname like ?")
                    .append(" and name like ?");
            args.add("%" + doctName + "%");
            args.add("%" + patientName + "%");
        } else if (!TextUtils.isEmpty(patientName) && !TextUtils.isEmpty(bedNumber)) {
            sb.append("  bednumber = ?")
                    .append(" and name like ?");
            args.add(bedNumber);
            args.add("%" + patientName + "%");

        } else if (!TextUtils.isEmpty(doctName) && !TextUtils.isEmpty(bedNumber)) {
            sb.append("  bednumber = ?")
                    .append(" and doctname like ?");
            args.add(bedNumber);
            args.add("%" + doctName + "%");
        } else if (!TextUtils.isEmpty(doctName)) {
            sb.append("doctname like ?");
            args.add("%" + doctName + "%");
        } else if (!TextUtils.isEmpty(patientName)) {
            sb.append(" name like ?");
            args.add("%" + patientName + "%");
        } else if (!TextUtils.isEmpty(bedNumber)) {
            sb.append(" bednumber = ?");
            args.add(bedNumber);
        }
        // LitePal.where takes the condition first and its arguments after it, so the clause goes
        // in front of the values.
        args.add(0, sb.toString());

        // Queries patients only and appends the result to hospitalRecordDbList.
        hospitalRecordDbList.addAll(LitePal.where(args.toArray(new String[0])).find(HospitalRecordDb.class));
    }

    private void setDateTime() {
        // Fills year, month, day, hour and minute from the current clock; mHour and mMinute only
        // feed the subtype at start.
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);//获取年份
        mMonth = c.get(Calendar.MONTH);//获取月份
        mDay = c.get(Calendar.DAY_OF_MONTH);//获取日期
        mHour = c.get(Calendar.HOUR_OF_DAY);    //获取系统时间的24小时制
        mMinute = c.get(Calendar.MINUTE);   //分钟
        updateDateDisplay();

    }

    private void updateDateDisplay() {
        // Pads month and day to two digits: mMonth 2 and mDay 5 give "-03-05". The same text goes
        // to tv_date and mDate, so the label and every query use one day.
        String str = new StringBuilder().append(mYear).append("-")
                .append((mMonth + 1) < 10 ? ("0" + (mMonth + 1)) : (mMonth + 1)).append("-")
                .append((mDay < 10) ? ("0" + mDay) : mDay).toString();
        tv_date.setText(str);
        mDate = str;
    }

    /**
     * 前一天
     */
    public String clickLeftMonth() {
        // Steps curDate back one day; Calendar handles month and year borders, so the first of a
        // month goes to the last day of the previous month.
        calendar.setTime(curDate);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        curDate = calendar.getTime();
        View view = new View(this);
        view.invalidate();
        return getYearAndmonth();
    }

    /**
     * 后一天
     */
    public String clickRightMonth() {
        // Steps curDate forward one day, rolling into the next month or year when needed.
        calendar.setTime(curDate);
        calendar.add(Calendar.DAY_OF_MONTH, +1);
        curDate = calendar.getTime();
        View view = new View(this);
        view.invalidate();
        return getYearAndmonth();
    }


    /**
     * 返回当前日期的年月日字符串
     */
    public String getYearAndmonth() {
        // Copies curDate into the date fields and mDate; the caller then puts the returned text
        // into tv_date, over what updateDateDisplay set. The month part comes from
        // SugarTestActivity2.monthText indexed by the zero-based month.
        calendar.setTime(curDate);
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
        updateDateDisplay();
        return mYear + "-" + SugarTestActivity2.monthText[mMonth] + "-" + (mDay < 10 ? ("0" + mDay) : mDay);
    }

    /**
     * 采用ksid,#{searchDate} 查询数据
     */
    private void initdatas() {
        // Without a network only the error toast is shown. Otherwise posts the day, department,
        // page and the three search filters; the id fields are sent as empty strings.
        if (!WifiUtils.isNetConnected(PressureRecordActivity.this)) {
            handler.sendEmptyMessage(2700);
            return;
        }
        String url = ReqUrl.searchBloodPressureByDateAndDoctid;
        RequestParams params = new RequestParams("UTF-8");
        params.addBodyParameter("searchDate", mDate);//日期
        params.addBodyParameter("ksid", BaseApplication.deptId);//科室id
        params.addBodyParameter("pageNumber", "" + pageNum);//页码
        params.addBodyParameter("uhid", "");//uhid
        params.addBodyParameter("doctid", "");//医生id
        params.addBodyParameter("uid", "");//uid
        params.addBodyParameter("doctname", "" + docName);//医生姓名
        params.addBodyParameter("name", "" + patName);//患者姓名
        params.addBodyParameter("bednumber", "" + bedNum);//床号
        LogUtil.i("", "url=" + url);

        ConnectionUtils connectionUtils = new ConnectionUtils();
        connectionUtils.sendPostRequest(url, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(final String result) {
                LogUtil.d("", "ok----------" + result);
                try {
                    final JSONObject obj = new JSONObject(result);
                    LogUtil.i("", "result=" + obj.getString("result"));

                    LocalUtils.write("PressureRecordActivity.class", "获取血压url--" + url + "?" + params.toString() + "\nresult--" + result);

                    JSONObject result1 = obj.getJSONObject("result");
                    JSONObject status = result1.getJSONObject("status");
                    int code = status.getInt("code");
                    String msg = status.getString("msg");
                    // Same status handling as the add request: only code 1 with "ok" carries
                    // usable data, which goes to parseJson; the progress bar then stays until the
                    // reload finishes.
                    if (0 == code && msg.equals("last mark samll two hour")) {
                        showDialog(false);
                        handler.sendEmptyMessage(2400);
                    } else if (1 == code && msg.equals("ok")) {
                        String data = result1.getString("data");
                        parseJson(data);
                    } else {
                        showDialog(false);
                        handler.sendEmptyMessage(2500);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Code 300 shows the format error and hides the progress bar.
                    handler.sendEmptyMessage(300);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Hiding the bar here matters because getSyncData only redraws while the bar is
                // visible.
                showDialog(false);
                handler.sendEmptyMessage(700);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    // 在子线程中解析服务器数据并保存到本地数据库
    private void parseJson(final String data) {

        // Parses and stores off the main thread. The lock on HospitalRecordDb.class keeps two
        // overlapping fetches from interleaving their deletes and saves.
        new Thread() {
            @Override
            public void run() {
                synchronized (HospitalRecordDb.class) {
                    // Page 1 or below, including the -1 left by a cancelled search, deletes every
                    // row of both tables before the new page is saved; later pages are added on
                    // top.
                    if (pageNum <= 1) {
                        // 第一页时先清空本地数据
                        LitePal.deleteAll(BloodPreercordDb.class);
                        LitePal.deleteAll(HospitalRecordDb.class);
                    }
                    List<BloodprerecordEntity> bloodprerecordEntities = new ArrayList<BloodprerecordEntity>();
                    // Dates in the payload are read with this pattern; test date, test time and
                    // slot time are then stored as text through MyTime.getDate with the formats
                    // given below.
                    Gson gson = new GsonBuilder().setDateFormat("MMM dd, yyyy h:mm:ss a").create();
                    Type type = new TypeToken<ArrayList<BloodprerecordEntity>>() {
                    }.getType();
                    bloodprerecordEntities = gson.fromJson(data, type);
                    List<HospitalRecordDb> hospitalRecordDbList = new ArrayList<HospitalRecordDb>();
                    List<BloodPreercordDb> bloodPreercordDbs = new ArrayList<BloodPreercordDb>();
                    // One patient row per entry, and one reading row per measurement whose delflag
                    // is not 2. Each entry must carry patientNumber and its reading list, or the
                    // worker thread throws.
                    for (int i = 0; i < bloodprerecordEntities.size(); i++) {
                        BloodprerecordEntity bloodprerecordEntity = bloodprerecordEntities.get(i);
                        HospitalRecordDb hospitalRecordDb = new HospitalRecordDb();
                        List<BloodprerecordEntity.PatientNumberBean.BloodPressuresBean> bloodPressuress = bloodprerecordEntity.getPatientNumber().getBloodPressures();
                        hospitalRecordDb.setBednumber(bloodprerecordEntity.getBednumber());
                        if (bloodprerecordEntity.getDoctor() != null) {
                            hospitalRecordDb.setDoctname(bloodprerecordEntity.getDoctor().getDoctname());
                            hospitalRecordDb.setDoctid(bloodprerecordEntity.getDoctor().getDoctid());
                        }
                        hospitalRecordDb.setName(bloodprerecordEntity.getPatientNumber().getName());
                        hospitalRecordDb.setInhosnumber(bloodprerecordEntity.getInhosnumber());
                        hospitalRecordDb.setUid(bloodprerecordEntity.getPatientNumber().getUid());
                        hospitalRecordDb.setAge(bloodprerecordEntity.getPatientNumber().getAge());
                        hospitalRecordDbList.add(hospitalRecordDb);
                        for (int j = 0; j < bloodPressuress.size(); j++) {
                            BloodprerecordEntity.PatientNumberBean.BloodPressuresBean bloodPressuress1 = bloodPressuress.get(j);
                            if (bloodPressuress1.getDelflag() == 2) {
                                continue;
                            }
                            BloodPreercordDb bloodPreercordDb = new BloodPreercordDb();
                            // Server readings are stored as already uploaded (1), so the batch
                            // upload never sends them back.
                            bloodPreercordDb.setUpdateState(1);
                            if (bloodprerecordEntity.getDoctor() != null) {
                                bloodPreercordDb.setDoctname(bloodprerecordEntity.getDoctor().getDoctname());
                                bloodPreercordDb.setDoctname(bloodprerecordEntity.getDoctor().getDoctname());
                                bloodPreercordDb.setDoctrole(bloodprerecordEntity.getDoctor().getDoctrole());
                            }
                            bloodPreercordDb.setBednumber(bloodprerecordEntity.getBednumber());
                            bloodPreercordDb.setBpid(bloodPressuress1.getBpid());
                            bloodPreercordDb.setName(bloodprerecordEntity.getPatientNumber().getName());
                            bloodPreercordDb.setDbpblood(bloodPressuress1.getDbpblood());
                            bloodPreercordDb.setUhid(bloodprerecordEntity.getUhid());
                            bloodPreercordDb.setDbpcankao(bloodPressuress1.getDbpcankao());
                            bloodPreercordDb.setUid(bloodprerecordEntity.getPatientNumber().getUid());
                            bloodPreercordDb.setDbpstatus(bloodPressuress1.getDbpstatus());
                            bloodPreercordDb.setLrarm(bloodPressuress1.getLrarm());
                            bloodPreercordDb.setPulse(bloodPressuress1.getPulse());
                            bloodPreercordDb.setDescription(bloodPressuress1.getDescription());
                            bloodPreercordDb.setSbpblood(bloodPressuress1.getSbpblood());
                            bloodPreercordDb.setSbpcankao(bloodPressuress1.getSbpcankao());
                            bloodPreercordDb.setSbpstatus(bloodPressuress1.getSbpstatus());
                            bloodPreercordDb.setAddName(bloodPressuress1.getAddName());
                            bloodPreercordDb.setTestdate(MyTime.getDate(bloodPressuress1.getTestdate(), "yyyy-MM-dd"));
                            bloodPreercordDb.setTesttime(MyTime.getDate(bloodPressuress1.getTesttime(), "yyyy-MM-dd HH:mm:ss"));
                            bloodPreercordDb.setBztime(MyTime.getDate(bloodPressuress1.getBztime(), "yyyy-MM-dd HH:mm:ss"));
                            bloodPreercordDbs.add(bloodPreercordDb);
                        }
                    }
                    // Both tables are saved before the handler is told, so parseData sees the
                    // whole page.
                    LitePal.saveAll(hospitalRecordDbList);
                    LitePal.saveAll(bloodPreercordDbs);
                    // The lists read by the adapters are rebuilt on the UI thread through
                    // GETDATA_HINT.
                    handler.sendEmptyMessage(GETDATA_HINT);

                }
            }
        }.start();
    }

    public void parseData() {
        //先从数据库中取出数据,放到listView中
        list.clear();
        // Readings, list rows and patients are all rebuilt from the database on each call; search
        // mode uses the filters, otherwise every stored row is taken.
        listlist.clear();
        hospitalRecordDbList.clear();
        if (isSearch) {
            search(docName, patName, bedNum);
        } else {
            list.addAll(LitePal.findAll(BloodPreercordDb.class));
            hospitalRecordDbList.addAll(LitePal.findAll(HospitalRecordDb.class));
        }
        //返回数据长度0  呈现给用户的是没有数据
        if (hospitalRecordDbList.size() == 0) {
            showDialog(false);
            setAdapterOrNotify();
            return;
        }
        // The list-mode rows are all readings of mDate, without the search filters, newest first
        // before the bed sort below.
        if (list.size() > 0) {
            FluentQuery where = LitePal.where();
            StringBuffer sb = new StringBuffer();
            sb.append(" testtime between '").append(mDate).append(" 00:00:00").append("' and '").append(mDate).append(" 23:59:59' order by testtime desc");
            listlist.addAll(where.where(sb.toString()).find(BloodPreercordDb.class));
        }
        //床号排序
        Pattern p = Pattern.compile("\\D");
        // Sorts by the digits of the bed number: "3" comes before "12". If the digits are equal,
        // as for "A12" and "12", the longer text comes first. Text without digits cannot be parsed
        // and counts as -1, so such beds sort ahead of all numbered ones.
        Comparator<HospitalRecordDb> comparator = new Comparator<HospitalRecordDb>() {
            @Override
            public int compare(HospitalRecordDb lhs, HospitalRecordDb rhs) {
                int res;
                int lhsInt = -1, rhsInt = -1;
                String lhsBedNumber = StringUtils.getString(lhs.getBednumber()).trim();
                String rhsBedNumber = StringUtils.getString(rhs.getBednumber()).trim();
                try {
                    lhsInt = Integer.parseInt(p.matcher(lhsBedNumber).replaceAll(""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    rhsInt = Integer.parseInt(p.matcher(rhsBedNumber).replaceAll(""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (lhsInt == rhsInt) {
                    lhsBedNumber = StringUtils.getString(lhs.getBednumber()).trim();
                    rhsBedNumber = StringUtils.getString(rhs.getBednumber()).trim();
                    if (lhsBedNumber.length() == rhsBedNumber.length()) {
                        res = 0;
                    } else if (lhsBedNumber.length() > rhsBedNumber.length()) {
                        res = -1;
                    } else {
                        res = 1;
                    }
                } else if (lhsInt > rhsInt) {
                    res = 1;
                } else {
                    res = -1;
                }
                return res;
            }
        };

        // Same bed order as the patient comparator, applied to the list-mode readings.
        Comparator<BloodPreercordDb> blood_comparator = new Comparator<BloodPreercordDb>() {
            @Override
            public int compare(BloodPreercordDb lhs, BloodPreercordDb rhs) {
                int res;
                int lhsInt = -1, rhsInt = -1;
                String lhsBedNumber = StringUtils.getString(lhs.getBednumber()).trim();
                String rhsBedNumber = StringUtils.getString(rhs.getBednumber()).trim();
                try {
                    lhsInt = Integer.parseInt(p.matcher(lhsBedNumber).replaceAll(""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    rhsInt = Integer.parseInt(p.matcher(rhsBedNumber).replaceAll(""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (lhsInt == rhsInt) {
                    lhsBedNumber = StringUtils.getString(lhs.getBednumber()).trim();
                    rhsBedNumber = StringUtils.getString(rhs.getBednumber()).trim();
                    if (lhsBedNumber.length() == rhsBedNumber.length()) {
                        res = 0;
                    } else if (lhsBedNumber.length() > rhsBedNumber.length()) {
                        res = -1;
                    } else {
                        res = 1;
                    }
                } else if (lhsInt > rhsInt) {
                    res = 1;
                } else {
                    res = -1;
                }
                return res;
            }
        };
        Collections.sort(hospitalRecordDbList, comparator);
        FluentQuery where = LitePal.where();
        // Attaches to each patient the readings of mDate, newest first; the grid's fourth cell
        // shows the first two.
        for (HospitalRecordDb hospitalRecordDb : hospitalRecordDbList) {
            hospitalRecordDb.listBP = new ArrayList<>();
            StringBuffer sb = new StringBuffer();
            sb.append(" uid = ").append(hospitalRecordDb.getUid())
                    .append(" and testtime between '").append(mDate).append(" 00:00:00").append("' and '").append(mDate).append(" 23:59:59'")
                    .append(" ORDER BY testtime DESC  ");
            hospitalRecordDb.listBP = where.where(sb.toString()).find(BloodPreercordDb.class);
        }
        Collections.sort(listlist, blood_comparator);
        // Posted rather than called so the adapters and the sync button are updated on the main
        // thread.
        handler.sendEmptyMessage(SUCCESS_HINT);
    }

    /**
     * Entry point for every refresh. Open dialogs are closed first. Offline it only reloads local
     * data. A visible progress bar means a refresh is running, so it just redraws. Otherwise the
     * pending-row check and the network calls start on a new thread.
     */
    public void getSyncData() {
        dialogDismiss(addDialog);
        dialogDismiss(bluetoothDialog);
        if (!WifiUtils.isNetConnected(PressureRecordActivity.this)) {
            LogUtil.d("没网了", "没网了");
            showDialog(false);
            parseData();
            return;
        }
        if (null != progressBar && progressBar.getVisibility() == View.VISIBLE) {
            ToastShow.toastShow(this, "已经在刷新数据...");
            Log.d("PressureMeasurement", "已经在刷新数据...");
            setAdapterOrNotify();
            LocalUtils.write("PressureMeasurement", "已经在刷新数据...");
            return;
        }
        showDialog(true);
        new Thread() {
            @Override
            public void run() {
                searchUnUpload();
                // Pending rows are uploaded first; a successful upload queues the fetch itself, so
                // the fetch is skipped here.
                if (UnUpload != null && UnUpload.size() > 0) {
                    upLosdPressure();
                    return;
                }
                getPressureData();
            }
        }.start();
    }

    private void getPressureData() {
        initdatas();
    }


    /**
     * Null-safe close that skips dialogs that are not showing.
     */
    private void dialogDismiss(AlertDialog alertDialog) {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    /**
     * Offline the commit button is always shown. Online it is only hidden, and only when no row
     * has updateState 0; it is never shown here while online.
     */
    public void showSyncNotify() {
        if (!WifiUtils.isNetConnected(PressureRecordActivity.this)) {
            if (cb_data_commit.getVisibility() == View.GONE)
                cb_data_commit.setVisibility(View.VISIBLE);
        } else {
            searchUnUpload();
            if (cb_data_commit.getVisibility() == View.VISIBLE) {
                if (null == UnUpload || UnUpload.size() <= 0) {
                    cb_data_commit.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecks pending rows whenever the screen comes back.
        showSyncNotify();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mtitlePopupWindow != null) {
            mtitlePopupWindow.dismiss();
        }
        // Closing the add dialog here also runs its dismiss listener and reloads the grid.
        if (addDialog != null) {
            addDialog.dismiss();
        }
    }


    /**
     * 显示刷新进度条
     */
    public void showDialog(final boolean show) {
        // Offline the bar is always hidden, whatever the caller asks for.
        boolean show2 = WifiUtils.isNetConnected(this) && show;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!show2) {
                    if (null != progressBar) {
                        progressBar.setVisibility(View.GONE);
                    }
                } else {
                    if (null != progressBar) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

    }

    /**
     * 查询尚未上传到服务器的数据 (updateState = 0)
     */
    private void searchUnUpload() {
        // The query result replaces the list; the list is shared by the sync thread and
        // showSyncNotify.
        if (UnUpload == null) {
            UnUpload.clear();
        }
        StringBuffer sb = new StringBuffer();
        sb.append("updateState = ").append(0);
        FluentQuery where = LitePal.where();
        UnUpload = where.where(sb.toString()).find(BloodPreercordDb.class);
    }


    /**
     * Reused buffer for the batch upload, cleared at the start of each upload.
     */
    List<BloodCopyEntity> bloodAddEntities = new ArrayList<BloodCopyEntity>();

    /**
     * 批量上传
     */
    private void upLosdPressure() {
        // Copies each pending row into the upload shape with the doctor id, patient uid and the
        // department id, which must parse as an int. Online it posts the batch; offline it reloads
        // local data and reports a failed sync.
        if (UnUpload == null) {
            return;
        }
        bloodAddEntities.clear();
        for (int i = 0; i < UnUpload.size(); i++) {
            BloodPreercordDb bloodPreercordDb = UnUpload.get(i);
            BloodCopyEntity copyEntity = new BloodCopyEntity();
            copyEntity.setDbpblood(bloodPreercordDb.getDbpblood());
            copyEntity.setLrarm(bloodPreercordDb.getLrarm());
            copyEntity.setPulse(bloodPreercordDb.getPulse());
            copyEntity.setSbpblood(bloodPreercordDb.getSbpblood());
            copyEntity.setDescription(bloodPreercordDb.getDescription());

            copyEntity.setTestdate(bloodPreercordDb.getTestdate());
            copyEntity.setTesttime(bloodPreercordDb.getTesttime());
            copyEntity.setBztime(bloodPreercordDb.getBztime());
            BloodCopyEntity.DoctorBean doctorBean = new BloodCopyEntity.DoctorBean();
            doctorBean.setDoctid(bloodPreercordDb.getDoctid());
            copyEntity.setDoctor(doctorBean);
            BloodCopyEntity.PatientNumberBean patientNumberBean = new BloodCopyEntity.PatientNumberBean();
            patientNumberBean.setUid(bloodPreercordDb.getUid());
            copyEntity.setPatientNumber(patientNumberBean);
            BloodCopyEntity.BranchBean branchBean = new BloodCopyEntity.BranchBean();
            branchBean.setKsid(Integer.parseInt(BaseApplication.deptId));
            copyEntity.setBranch(branchBean);
            bloodAddEntities.add(copyEntity);
        }

        if (WifiUtils.isNetConnected(PressureRecordActivity.this)) {
            final String str = new Gson().toJson(bloodAddEntities);
            final String url = ReqUrl.bloodPressureApi_addBloodPressure;
            RequestParams params = new RequestParams("UTF-8");
            params.addBodyParameter("file", str);
            params.addBodyParameter("hospitalid", BaseApplication.hospitalid);//医院id
            LogUtil.i("", "url=" + url + str.toString());
            // Keeps the exact rows that were sent, so marking them later is not affected by
            // searchUnUpload replacing UnUpload meanwhile.
            final List<BloodPreercordDb> uploaded = UnUpload;

            ConnectionUtils connectionUtils = new ConnectionUtils();
            connectionUtils.sendPostRequest(url, params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtil.d("", "ok----------" + result);
                    try {
                        LogUtil.i("", "result=" + result);
                        LocalUtils.write("PressureRecordActivity.class", "批量上传血压url--" + url + "?file=" + str + "\nresult--" + result);
                        JSONObject all = new JSONObject(result);
                        // getString throws when result is missing, which lands in the JSON error
                        // branch; an empty result counts as a failed sync.
                        if(TextUtils.isEmpty(all.getString("result"))){
                            handler.sendEmptyMessage(UnUpload_FAIL_HINT);
                            return;
                        }
                        JSONObject result1 = all.getJSONObject("result");
                        JSONObject status = result1.getJSONObject("status");
                        int code = status.getInt("code");
                        String msg = status.getString("msg");
                        if (0 == code && msg.equals("last mark samll two hour")) {
                            handler.sendEmptyMessage(UnUpload_FAIL_HINT);
                        } else if (1 == code && msg.equals("ok")) {
                            String data = result1.getString("data");
                            // The uploaded rows are marked so they are not sent again. The follow-up
                            // fetch wipes and refills the local tables when pageNum is 1 or below.
                            for (BloodPreercordDb uploadedDb : uploaded) {
                                // Each sent row is flagged 1 in the database before the refetch is
                                // queued.
                                uploadedDb.setUpdateState(1);
                                uploadedDb.update(uploadedDb.getId());
                            }
                            handler.sendEmptyMessage(UnUpload_SUCCESS_HINT);
                        } else {
                            handler.sendEmptyMessage(UnUpload_FAIL_HINT);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(300);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    handler.sendEmptyMessage(700);
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });
        } else {
            // Runs on the sync worker thread here; the failure code then reloads once more through
            // GETDATA_HINT.
            parseData();
            handler.sendEmptyMessage(UnUpload_FAIL_HINT);
        }
    }

    /**
     * Fills one reading slot of a grid cell. Arm 0 shows L, any other value R. For an ordinary
     * reading (description 0) it shows systolic/diastolic and pulse and colours each pressure by
     * its status: 1 red, 2 liangtianlan, 3 grey. For other descriptions only the description text
     * is shown, in the divider's place.
     */
    private void setItemView(BloodPreercordDb bphDb, TextView lfet_tv, TextView sgbp, TextView dh, TextView szbp, TextView mbc) {

        if (bphDb.getLrarm() == 0) {
            lfet_tv.setText("L");
        } else {
            lfet_tv.setText("R");
        }

        if (bphDb.getDescription() == 0) {
            sgbp.setText("" + bphDb.getSbpblood());
            dh.setText("/");
            szbp.setText("" + bphDb.getDbpblood());
            mbc.setText(" " + bphDb.getPulse());
            if (bphDb.getSbpstatus() == 1) {
                sgbp.setTextColor(getResources().getColor(R.color.color_red));
            }
            if (bphDb.getSbpstatus() == 2) {
                sgbp.setTextColor(getResources().getColor(R.color.liangtianlan));
            }
            if (bphDb.getSbpstatus() == 3) {
                sgbp.setTextColor(getResources().getColor(R.color.color_999999));
            }

            if (bphDb.getDbpstatus() == 1) {
                szbp.setTextColor(getResources().getColor(R.color.color_red));
            }
            if (bphDb.getDbpstatus() == 2) {
                szbp.setTextColor(getResources().getColor(R.color.liangtianlan));
            }
            if (bphDb.getDbpstatus() == 3) {
                szbp.setTextColor(getResources().getColor(R.color.color_999999));
            }
        } else {
            lfet_tv.setText("");
            sgbp.setText("");
            dh.setText(NativeMethodUtils.getStateSelectDpStr(bphDb.getDescription()));
            szbp.setText("");
            mbc.setText("");
        }
    }

    /**
     * List-mode rows, one per reading in listlist.
     */
    private class MListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listlist.size();
        }

        @Override
        public Object getItem(int position) {
            // The item is just the position; getView reads the row from listlist by index.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Holder2 listHolder;
            if (convertView == null) {
                convertView = View.inflate(PressureRecordActivity.this, R.layout.item_press_record_patient, null);
                listHolder = new Holder2(convertView);
                convertView.setTag(listHolder);
            } else {
                listHolder = (Holder2) convertView.getTag();
            }

            BloodPreercordDb bloodPreercordDb = listlist.get(position);

            listHolder.tv_bed_num.setText(bloodPreercordDb.getBednumber());
            listHolder.tv_huanzhe.setText(bloodPreercordDb.getName());
            listHolder.tv_doctor.setText(bloodPreercordDb.getDoctname());
            // Ordinary readings show pulse in the scope column and the two pressures with status
            // colours as in setItemView; other descriptions show the description text instead.
            if (bloodPreercordDb.getDescription() == 0) {
                listHolder.tv_sugar_scope.setText("" + bloodPreercordDb.getPulse());
                listHolder.gang.setText("/");
                if (bloodPreercordDb.getLrarm() == 0) {
                    listHolder.tv_left.setText("L");
                } else {
                    listHolder.tv_left.setText("R");
                }
                listHolder.tv_height.setText("" + bloodPreercordDb.getSbpblood());
                listHolder.tv_low.setText("" + bloodPreercordDb.getDbpblood());

                if (bloodPreercordDb.getSbpstatus() == 1) {
                    listHolder.tv_height.setTextColor(getResources().getColor(R.color.color_red));
                }
                if (bloodPreercordDb.getSbpstatus() == 2) {
                    listHolder.tv_height.setTextColor(getResources().getColor(R.color.liangtianlan));
                }
                if (bloodPreercordDb.getSbpstatus() == 3) {
                    listHolder.tv_height.setTextColor(getResources().getColor(R.color.color_999999));
                }

                if (bloodPreercordDb.getDbpstatus() == 1) {
                    listHolder.tv_low.setTextColor(getResources().getColor(R.color.color_red));
                }
                if (bloodPreercordDb.getDbpstatus() == 2) {
                    listHolder.tv_low.setTextColor(getResources().getColor(R.color.liangtianlan));
                }
                if (bloodPreercordDb.getDbpstatus() == 3) {
                    listHolder.tv_low.setTextColor(getResources().getColor(R.color.color_999999));
                }
            } else {
                listHolder.tv_sugar_scope.setText(NativeMethodUtils.getStateSelectDpStr(bloodPreercordDb.getDescription()));
                listHolder.tv_left.setText("");
                listHolder.gang.setText(NativeMethodUtils.getStateSelectDpStr(bloodPreercordDb.getDescription()));
                listHolder.tv_height.setText("");
                listHolder.tv_low.setText("");
            }

            listHolder.tv_test_time.setText(bloodPreercordDb.getTesttime());
            listHolder.tv_bz_time.setText(bloodPreercordDb.getBztime());
            listHolder.tv_test_people.setText(bloodPreercordDb.getAddName());
            // Every row is forced to a 62dp height, converted to pixels for the device.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(PressureRecordActivity.this, 62));
            convertView.setLayoutParams(params);
            convertView.setBackgroundColor(Color.WHITE);


            return convertView;
        }
    }

    /**
     * Grid of four cells per patient, left to right: bed number, name, doctor and the day's
     * readings. Position 7 is patient 1, cell 3, which shows that patient's readings.
     */
    private class MyGridViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return hospitalRecordDbList.size() * 4;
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
            Holder holder;
            if (convertView == null) {
                convertView = View.inflate(PressureRecordActivity.this, R.layout.item_gridview_patient, null);
                holder = new Holder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // mod picks the cell kind and pos the patient, matching the tap handler's position /
            // 4.
            int mod = position % 4;
            int pos = position / 4;
            HospitalRecordDb hospitalRecordDb = hospitalRecordDbList.get(pos);
            switch (mod) {
                case 0:
                    // Cells are recycled between kinds, so each case sets the visibility of every
                    // container it relies on.
                    holder.resultText.setVisibility(View.VISIBLE);
                    holder.ll_s_content.setVisibility(View.GONE);
                    holder.resultText.setSingleLine(false);
                    holder.resultText.setText("" + hospitalRecordDb.getBednumber());
                    holder.resultText.setTextColor(UIUtils.getColor(R.color.hui1));
                    holder.rlContent.setVisibility(View.VISIBLE);
                    holder.tvMark.setVisibility(View.GONE);
                    holder.imageView.setVisibility(View.GONE);
                    holder.llContent.setVisibility(View.GONE);
                    holder.imageView1.setVisibility(View.GONE);
                    holder.ll_s_content.setVisibility(View.GONE);
                    holder.ll_ss_content.setVisibility(View.GONE);
                    break;
                case 1:
                    holder.resultText.setVisibility(View.VISIBLE);
                    holder.ll_s_content.setVisibility(View.GONE);
                    holder.ll_ss_content.setVisibility(View.GONE);
                    holder.resultText.setSingleLine(false);
                    holder.resultText.setText(hospitalRecordDb.getName());
                    holder.resultText.setTextColor(UIUtils.getColor(R.color.hui1));
                    holder.imageView.setVisibility(View.GONE);
                    holder.rlContent.setVisibility(View.VISIBLE);
                    holder.llContent.setVisibility(View.GONE);
                    holder.imageView1.setVisibility(View.GONE);

                    break;
                case 2:
                    holder.resultText.setVisibility(View.VISIBLE);
                    holder.ll_s_content.setVisibility(View.GONE);
                    holder.ll_ss_content.setVisibility(View.GONE);
                    holder.resultText.setSingleLine(false);
                    holder.resultText.setText(hospitalRecordDb.getDoctname());
                    holder.resultText.setTextColor(UIUtils.getColor(R.color.hui1));
                    holder.rlContent.setVisibility(View.VISIBLE);
                    holder.tvMark.setVisibility(View.GONE);
                    holder.imageView.setVisibility(View.GONE);
                    holder.llContent.setVisibility(View.GONE);
                    holder.imageView1.setVisibility(View.GONE);
                    break;
                case 3:
                    // listBP is filled by parseData for each patient, newest first. No readings
                    // leave the cell blank, one fills the upper row, two or more fill both rows
                    // with the two newest.
                    List<BloodPreercordDb> list2 = hospitalRecordDb.listBP;
                    int listSize = list2.size();
                    if (listSize == 0) {
                        holder.ll_s_content.setVisibility(View.GONE);
                        holder.ll_ss_content.setVisibility(View.GONE);
                    } else if (listSize == 1) {
                        holder.ll_s_content.setVisibility(View.VISIBLE);
                        holder.ll_ss_content.setVisibility(View.GONE);
                    } else {
                        holder.ll_s_content.setVisibility(View.VISIBLE);
                        holder.ll_ss_content.setVisibility(View.VISIBLE);
                    }
                    if (listSize == 1) {
                        holder.resultText.setVisibility(View.GONE);
                        holder.ll_s_content.setVisibility(View.VISIBLE);
                        holder.ll_ss_content.setVisibility(View.GONE);
                        for (int i = 0; i < 1; i++) {
                            BloodPreercordDb bphDb = list2.get(i);
                            setItemView(bphDb, holder.tv_s_left, holder.tv_s_content1, holder.tv_s_content2, holder.tv_s_content3, holder.tv_s_content4);

                        }
                    }
                    if (listSize >= 2) {
                        // 最多显示两条
                        holder.resultText.setVisibility(View.GONE);
                        holder.ll_s_content.setVisibility(View.VISIBLE);
                        holder.ll_ss_content.setVisibility(View.VISIBLE);
                        for (int i = 0; i < 2; i++) {
                            if (i == 0) {
                                BloodPreercordDb bphDb = list2.get(i);
                                setItemView(bphDb, holder.tv_s_left, holder.tv_s_content1, holder.tv_s_content2, holder.tv_s_content3, holder.tv_s_content4);

                            } else if (i == 1) {
                                BloodPreercordDb bphDb = list2.get(i);
                                setItemView(bphDb, holder.tv_ss_left, holder.tv_ss_content1, holder.tv_ss_content2, holder.tv_ss_content3, holder.tv_ss_content4);
                            }
                        }
                    }
                    // Hides the text containers used by the other cell kinds, resultText included,
                    // so only the reading rows remain.
                    holder.llContent.setVisibility(View.GONE);
                    holder.rlContent2.setVisibility(View.GONE);
                    holder.rlContent.setVisibility(View.GONE);
                    holder.resultText.setVisibility(View.GONE);
                    holder.tvMark.setVisibility(View.GONE);
                    holder.imageView.setVisibility(View.GONE);
                    holder.llContent.setVisibility(View.GONE);
                    holder.imageView1.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
            convertView.setBackgroundColor(Color.WHITE);
            return convertView;
        }

        /**
         * View holder filled by xUtils injection from the cell layout.
         */
        private class Holder {
            @ViewInject(R.id.tv_result)
            TextView resultText;
            @ViewInject(R.id.clock)
            ImageView imageView;
            @ViewInject(R.id.ll_content)
            LinearLayout llContent;
            @ViewInject(R.id.rl_content2)
            RelativeLayout rlContent2;
            @ViewInject(R.id.rl_content)
            RelativeLayout rlContent;
            @ViewInject(R.id.tv_mark)
            TextView tvMark;
            @ViewInject(R.id.clock1)
            ImageView imageView1;
            @ViewInject(R.id.tv_clock1_num)
            TextView tvClock1Num;

            @ViewInject(R.id.ll_s_content)
            LinearLayout ll_s_content;
            @ViewInject(R.id.ll_ss_content)
            LinearLayout ll_ss_content;
            @ViewInject(R.id.tv_s_content1)
            TextView tv_s_content1;
            @ViewInject(R.id.tv_s_content2)
            TextView tv_s_content2;
            @ViewInject(R.id.tv_s_content3)
            TextView tv_s_content3;
            @ViewInject(R.id.tv_s_content4)
            TextView tv_s_content4;
            @ViewInject(R.id.tv_ss_content1)
            TextView tv_ss_content1;
            @ViewInject(R.id.tv_ss_content2)
            TextView tv_ss_content2;
            @ViewInject(R.id.tv_ss_content3)
            TextView tv_ss_content3;
            @ViewInject(R.id.tv_ss_content4)
            TextView tv_ss_content4;
            @ViewInject(R.id.tv_s_left)
            TextView tv_s_left;
            @ViewInject(R.id.tv_ss_left)
            TextView tv_ss_left;
            @ViewInject(R.id.layout_ll)
            LinearLayout layout_ll;

            public Holder(View view) {
                x.view().inject(this, view);
            }
        }
    }

    /**
     * Rows of the add dialog's reading list; it reads the activity's tempList field, so
     * reassigning that field changes what it lists.
     */
    private class ListViewAdapter extends BaseAdapter {

        public ListViewAdapter(List<BloodPreercordDb> list) {
        }

        @Override
        public int getCount() {
            return tempList.size();
        }

        @Override
        public Object getItem(int position) {
            return tempList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final DialogViewHolder dialogViewHolder;
            if (convertView == null) {
                convertView = View.inflate(PressureRecordActivity.this, R.layout.item_pressuredialog, null);
                dialogViewHolder = new DialogViewHolder(convertView);
                convertView.setTag(dialogViewHolder);
            } else {
                dialogViewHolder = (DialogViewHolder) convertView.getTag();
            }


            BloodPreercordDb bloodPreercordDb = tempList.get(position);
            // Testtime is "yyyy-MM-dd HH:mm:ss"; characters 10 to 15 are the space plus hour and
            // minute, so a time ending in "08:05:03" shows " 08:05". Shorter or empty times leave
            // the old text in place.
            if (!TextUtils.isEmpty(bloodPreercordDb.getTesttime()) && bloodPreercordDb.getTesttime().length() >= 18) {
                dialogViewHolder.tvRecordTime.setText(tempList.get(position).getTesttime().substring(10, 16));
            }
            // Ordinary readings show systolic, slash, diastolic and pulse; others show only the
            // description text.
            if (bloodPreercordDb.getDescription() == 0) {
                dialogViewHolder.tv_height_value.setText("" + bloodPreercordDb.getSbpblood());
                dialogViewHolder.tv_law_value.setText("" + bloodPreercordDb.getDbpblood());
                dialogViewHolder.xiegang.setText("/");
                dialogViewHolder.tv_rate.setText("" + bloodPreercordDb.getPulse());
            } else {
                dialogViewHolder.tv_height_value.setText("");
                dialogViewHolder.tv_law_value.setText("");
                dialogViewHolder.xiegang.setText(NativeMethodUtils.getStateSelectDpStr(bloodPreercordDb.getDescription()));
                dialogViewHolder.tv_rate.setText("");
            }
            // Set on every bind so a recycled row deletes the position it now shows.
            dialogViewHolder.removeImage.setOnClickListener(view -> {
                showDelDialog(position, ListViewAdapter.this);
            });
            return convertView;
        }
    }

    /**
     * Holder for one reading row in the add dialog.
     */
    class DialogViewHolder {
        @ViewInject(R.id.tv_rate)
        TextView tv_rate;
        @ViewInject(R.id.tv_height_value)
        TextView tv_height_value;
        @ViewInject(R.id.xiegang)
        TextView xiegang;
        @ViewInject(R.id.tv_law_value)
        TextView tv_law_value;
        @ViewInject(R.id.tv_record_time)
        TextView tvRecordTime;
        @ViewInject(R.id.remove_image)
        ImageView removeImage;

        public DialogViewHolder(View view) {
            x.view().inject(DialogViewHolder.this, view);
        }
    }


    /**
     * Offline, only rows not yet uploaded can go: they are removed from tempList by identity and
     * deleted locally, and the dialog list is rebuilt and resized. Online, rows without a server
     * id (bpid -1) are refused; others are removed on the server, and only status code 1 removes
     * them from tempList and the database.
     */
    private void delBloodPress(final BloodPreercordDb bloodPreercordDb, final ListViewAdapter adapter) {
        if (!WifiUtils.isNetConnected(PressureRecordActivity.this)) {
            if (bloodPreercordDb.getUpdateState() != 0) {//已上传到服务器的数据无网时不能删除
                handler.sendEmptyMessage(DELETE_INVALID_HINT);
                return;
            }
        }

        // Disables confirm so a second tap cannot start another delete.
        dialog_confirm.setClickable(false);
        dialog_confirm.setFocusable(false);

        if (!WifiUtils.isNetConnected(PressureRecordActivity.this)) {
            for (int i = 0; i < tempList.size(); i++) {
                if (tempList.get(i) == bloodPreercordDb) {
                    tempList.remove(i);
                }
            }
            LitePal.delete(BloodPreercordDb.class, bloodPreercordDb.getId());
            // A new adapter and a height recalculation make the dialog list shrink to the
            // remaining rows.
            dialogAdapter = new ListViewAdapter(tempList);
            dialog_listview.setAdapter(dialogAdapter);
            ListUtils.setListViewHeight(dialog_listview);
            return;
        }
        if (bloodPreercordDb.getBpid() == -1) {
            handler.sendEmptyMessage(DELETE_NO_HINT);
            return;
        }
        // The server id goes as the bpId query parameter of a GET request.
        String url = ReqUrl.bloodPressureApi_removeBloodPressure + "?bpId=" + bloodPreercordDb.getBpid();
        LogUtil.i("", "url=" + url);
        ConnectionUtils connectionUtils = new ConnectionUtils();
        connectionUtils.sendGetRequest(url, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                LogUtil.d("", "ok----------" + result);
                try {
                    LogUtil.i("", "result=" + result);
                    JSONObject obj = new JSONObject(result);
                    JSONObject result1 = obj.getJSONObject("result");
                    JSONObject status = result1.getJSONObject("status");
                    int code = status.getInt("code");
                    if (1 == code) {//成功
                        for (int i = 0; i < tempList.size(); i++) {
                            // Matches by server id rather than by object identity.
                            if (tempList.get(i).getBpid() == bloodPreercordDb.getBpid()) {
                                tempList.remove(i);
                            }
                        }
                        LitePal.delete(BloodPreercordDb.class, bloodPreercordDb.getId());
                        // The local row is deleted by its LitePal id, then the dialog list is
                        // notified.
                        dialogAdapter.notifyDataSetChanged();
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
                handler.sendEmptyMessage(800);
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
     * Holder for one list-mode row.
     */
    private class Holder2 {
        @ViewInject(R.id.tv_bed_num)
        TextView tv_bed_num;
        @ViewInject(R.id.tv_huanzhe)
        TextView tv_huanzhe;
        @ViewInject(R.id.tv_doctor)
        TextView tv_doctor;
        @ViewInject(R.id.tv_sugar_scope)
        TextView tv_sugar_scope;
        @ViewInject(R.id.tv_left)
        TextView tv_left;
        @ViewInject(R.id.gang)
        TextView gang;
        @ViewInject(R.id.tv_height)
        TextView tv_height;
        @ViewInject(R.id.tv_low)
        TextView tv_low;
        @ViewInject(R.id.tv_bz_time)
        TextView tv_bz_time;
        @ViewInject(R.id.tv_test_time)
        TextView tv_test_time;
        @ViewInject(R.id.tv_test_people)
        TextView tv_test_people;

        public Holder2(View view) {
            x.view().inject(this, view);
        }
    }

}
