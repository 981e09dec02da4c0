/*
 * Shows the inpatient grid for one ward day, with each patient's latest blood-pressure reading,
 * and lets staff add readings in three ways: by hand, through Bluetooth measuring screens, or by
 * scanning a patient code; they can also mark or clear medication times. Every write lands first
 * in the LitePal tables BloodPreercordDb and HospitalRecordDb with a pending flag, updateState 0
 * for readings and medicateId -1 for medication times. getSyncData then runs a chain on a worker
 * thread: it sends pending medication times, then pending readings, then downloads the day's list,
 * and parseJson rewrites the tables. parseData reads the tables back, sorts patients by bed and
 * attaches each patient's readings for mDate; the main-thread handler then refreshes the grid. The
 * visible progress bar doubles as the flag that a sync is already running.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PulltoRefreshRecyclerView;
import com.quatevia.barcode.SymbologyData;
import com.quatevia.barcode.camera.DecoderLibrary;
import com.selrovia.hospital.R;
import com.selrovia.hospital.activity.bluetooth.order.BluetoothDeviceManager;
import com.selrovia.hospital.activity.bluetooth.tiantianxueya.AddXueYaByTianTian;
import com.selrovia.hospital.activity.bluetooth.yukangandjiakang.AddYuKangByTaidoc;
import com.selrovia.hospital.activity.bluetooth.yukangandjiakangnew.AddJiAkangByTaidocNew;
import com.selrovia.hospital.activity.bluetooth.yukangandjiakangnew.AddKangTaiMBBXYYActivity;
import com.selrovia.hospital.activity.bluetooth.yukangandjiakangnew.AddSugarByTaidocUnderV17New;
import com.selrovia.hospital.adapter.SpinnerAdapterMe;
import com.selrovia.hospital.bean.BlueDeviceBean;
import com.selrovia.hospital.bean.MedicationTimeItem;
import com.selrovia.hospital.bean.SubTypeBean;
import com.selrovia.hospital.constant.MyConstant;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.model.BloodCopyEntity;
import com.selrovia.hospital.model.BloodPreercordDb;
import com.selrovia.hospital.model.BloodprerecordEntity;
import com.selrovia.hospital.model.HospitalRecordDb;
import com.selrovia.hospital.model.OneBloodPressEntity;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.myinterface.DoubleClickListener;
import com.selrovia.hospital.myinterface.OnBackInterface;
import com.selrovia.hospital.picker.MyDatePicker;
import com.selrovia.hospital.picker.MyDialogTimePicker;
import com.selrovia.hospital.util.AppManager;
import com.selrovia.hospital.util.CharsetUtils;
import com.selrovia.hospital.util.ConnectionUtils;
import com.selrovia.hospital.util.DateTimeUtils;
import com.selrovia.hospital.util.ListUtils;
import com.selrovia.hospital.util.LitePalUtils;
import com.selrovia.hospital.util.LocalUtils;
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.NativeMethodUtils;
import com.selrovia.hospital.util.SharedPreferencesUtils;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.ToastShow;
import com.selrovia.hospital.util.ToastUtil;
import com.selrovia.hospital.util.UIUtils;
import com.selrovia.hospital.util.WifiUtils;
import com.selrovia.hospital.view.CircularImageView;
import com.selrovia.hospital.view.DeleteDialog;
import com.selrovia.hospital.view.popupbutton.PopupButton;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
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
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Scan results reach this screen along three paths: camera decoding through receivedDecodedData,
 * broadcast or key input through onBackData, and, on the TE5 model, text typed into saoma_edit.
 * All three end in scanScreenData.
 */
public class PressureMeasurementActivity extends BaseActivity implements View.OnClickListener, DecoderLibrary.DecoderLibraryCallBack {
    private final static String TAG = "PressureMeasurement";
    private TextView tv_num, tv_name;

    private Button save_btn, cancel_btn, dialog_confirm;

    AlertDialog bluetoothDialog, addDialog;

    @ViewInject(R.id.iv_surgar_search)
    private CheckBox iv_surgar_search;

    @ViewInject(R.id.pbtn_selector)
    private PopupButton pbtn_selector;

    @ViewInject(R.id.progressBar)
    private ProgressBar progressBar;

    private long markTime;

    @ViewInject(R.id.cb_data_commit)
    TextView cb_data_commit;

    @ViewInject(R.id.tv_top_title)
    TextView tv_top_title;

    @ViewInject(R.id.rl_date_left)
    RelativeLayout rl_date_left;

    @ViewInject(R.id.rl_date_right)
    RelativeLayout rl_date_right;

    @ViewInject(R.id.rl_menu)
    private RelativeLayout rl_menu;

    @ViewInject(R.id.rl_photo_top)
    private RelativeLayout rl_photo_top;

    @ViewInject(R.id.iv_photo)
    private CircularImageView iv_photo;

    private MtitlePopupWindow mtitlePopupWindow;

    @ViewInject(R.id.rel_head)
    private RelativeLayout relHead;

    /**
     * Page of the server list to fetch next. Pull-down and date changes reset it to 1, pull-up
     * adds one, and resultCode 101 sets it to -1, which pull-up then leaves alone. parseJson wipes
     * the local tables only while it is 1 or less, so later pages are added to the rows of earlier
     * ones.
     */
    private int pageNum = 1;

    MyDialogTimePicker timePicker;
    /**
     * Day the left and right arrows step from. The date picker also writes its choice here, so the
     * arrows continue from the picked day.
     */
    private Date curDate = new Date();//获取当前系统时间
    private String mDate, doctor;
    private Calendar calendar = Calendar.getInstance();
    /**
     * mMonth is zero-based like Calendar.MONTH, so January is 0, and updateDateDisplay adds one
     * when building mDate. uid and doctor hold the patient and doctor of the dialog that is open,
     * and the save path passes them to addBloodPress.
     */
    private int mHour, mMinute, mYear, mMonth, mDay, uid;
    @ViewInject(R.id.saoma_edit)
    private EditText saoma_edit;
    private EditText ed_high, ed_low, ed_heart_rate;
    AlertDialog mDialog;
    private TextView tvTitle;
    @ViewInject(R.id.tv_date)
    private TextView tv_date;
    /**
     * Time-slot index, looked up once in onCreate from the hour and minute at startup; see
     * getSubType for the matching rule.
     */
    private int subtype = 1;

    PressureMeasurementAdapter gridViewAdapter;
    @ViewInject(R.id.grid_pressure)
    PulltoRefreshRecyclerView gridView;
    /**
     * Every reading loaded by parseData; it is cleared and refilled from the tables on each call.
     */
    List<BloodPreercordDb> list;
    /**
     * Readings with updateState 0 and medication rows with medicateId -1. searchUnUpload replaces
     * both lists before every upload pass.
     */
    List<BloodPreercordDb> UnUpload = new ArrayList<>();
    List<HospitalRecordDb> UnUploadMedicate = new ArrayList<>();
    /**
     * Rows of the grid, in bed order after parseData. The adapter, scans, double taps and long
     * presses all index into this list by position, so it must not change between binding and a
     * click.
     */
    private List<HospitalRecordDb> hospitalRecordDbList = new ArrayList<>();
    private int numPerPage = 50;
    /**
     * True only while a sync started with pending medication times. It makes dealResult go on to
     * upload pending readings after the medication reply instead of just rereading the tables;
     * dealResult clears it after every medication reply.
     */
    private boolean isUpLoading;

    private ListView dialog_listview;
    private ListViewAdapter dialogAdapter;
    /**
     * 1 ties the date to today: opening a patient resets the date to now, and tapping the date
     * does not open the picker.
     */
    private int sfZD = 0;//是否自动显示当天日期
    /**
     * When true, the hospital system id (patientHISId) replaces the admission number in the grid,
     * in the dialog header and in the extras sent to the measuring screens.
     */
    private boolean isXSJZH;

    private RadioButton rb_left, rb_right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_measurement);
        x.view().inject(this);
        tv_top_title.setText("血压监测");
        initListener();
        // Registers this activity for camera decoder results, which then arrive in
        // receivedDecodedData.
        setDecoderLibraryCallBack(this);
        setDateTime();
        sfZD = LocalUtils.getJianCeRiQiZiDongStatus(this);//1自动0不自动
        isXSJZH = LocalUtils.getXSJZHStatus(this);
        // setDateTime must run before this line, since it fills mHour and mMinute.
        subtype = getSubType(mHour, mMinute);
        list = new ArrayList<>();
        mtitlePopupWindow = BaseApplication.getMtitlePopupWindowInstance(this);
        NativeMethodUtils.initBzTime(this, pbtn_selector, MyConstant.PS_BZTime);
        // BOTH enables pull-down to reload page 1 and pull-up to fetch the next page. The listener
        // below tells them apart by whether the header loading layout is shown.
        gridView.setMode(PullToRefreshBase.Mode.BOTH);
        mGridView = gridView.getRefreshableView();
        // Four patient cards per row.
        mGridView.setLayoutManager(new GridLayoutManager(this, 4));
        //上拉加载
        gridView.getLoadingLayoutProxy(false, true).setPullLabel(UIUtils.getString(R.string.pull_refresh));
        gridView.getLoadingLayoutProxy(false, true).setRefreshingLabel(UIUtils.getString(R.string.pull_loading));
        gridView.getLoadingLayoutProxy(false, true).setReleaseLabel(UIUtils.getString(R.string.pull_putdown));
        Log.e(TAG, "subtype=" + subtype);
        //刷新
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Pull-down also drops any search filter, so the reload shows the whole ward
                // again.
                if (gridView.isHeaderShown()) {//下拉刷新
                    initDefaultMember();
                    pageNum = 1;
                } else {
                    // A pageNum of -1, set after resultCode 101, stays -1 here, so parseJson keeps
                    // clearing the tables on every later load.
                    if (pageNum > -1) {
                        pageNum++;
                    }
                }
                Log.d(TAG, "onRefresh: +++++++");
                getSyncData();
            }
        });


        // On the TE5 model scans arrive as typed text in saoma_edit, so the field is kept enabled
        // and focused to catch them; other models hide the field.
        if (LocalUtils.judgeMODEL("TE5")) {
            saoma_edit.setEnabled(true);
            saoma_edit.setFocusable(true);//可获取焦点
            saoma_edit.setFocusableInTouchMode(true);
            //requestFocus( )方法与FocusableInTouchMode()一起使用,可以强制索取焦点
            saoma_edit.requestFocus();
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
                    // Clearing the field below fires afterTextChanged again with empty text. This
                    // return stops that second pass from handling a blank scan.
                    if (str.equals("")) {
                        return;
                    }
                    // Clearing the field before handling the code leaves it empty for the next
                    // scan, so successive codes are not appended to each other.
                    saoma_edit.setText("");
                    // Typed codes carry none of the broadcast action names that onBackData strips,
                    // so they fall through to its TE5 branch and reach scanScreenData unchanged.
                    onBackData(str);
                }

            });
        } else {
            saoma_edit.setVisibility(View.GONE);
        }

        initAvator();
        // First load of the screen. When online it runs the full upload-then-download chain;
        // offline it shows the local tables.
        getSyncData();

    }

    /**
     * Opens the entry path for the patient at this grid position; it is reached from a matched
     * scan or a double tap. The add_mode setting picks the path. 0 opens the Bluetooth arm choice,
     * unless the stored deviceType is 1, 4, 5 or 6, in which case nothing opens. 2 opens nothing,
     * and any other value opens the manual dialog.
     */
    private void onItemClickListener(int position) {
        // With the auto-date setting, the date and clock fields return to now before entry, so a
        // new reading is stamped with today and not with a day picked earlier. The work is posted
        // to the UI thread because it writes tv_date.
        if (sfZD == 1) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setDateTime();
                }
            });
        }

        int addType = SharedPreferencesUtils.getInt(PressureMeasurementActivity.this, "add_mode", MyConstant.ADDMODEDEFAULT);
        selectItemPosition = position;
        if (addType == 0) {
            int deviceType = SharedPreferencesUtils.getInt(PressureMeasurementActivity.this, "deviceType", 0);
            Log.i(TAG, deviceType + "");
            if (deviceType == 1) {
                return;
            }
            if (deviceType == 4) {
                return;
            }
            if (deviceType == 5 || deviceType == 6) {
                return;
            }
            // The selected row is kept in a field because addIntentExtra and addMedicatin read it
            // later, after the dialog has closed or a measuring screen has returned.
            selectItemBloodPreercordDb = hospitalRecordDbList.get(position);

            showBluetoothAddDialog(selectItemBloodPreercordDb);

        } else if (addType != 2) {
            selectItemBloodPreercordDb = hospitalRecordDbList.get(position);
            showAddDialog(selectItemBloodPreercordDb);
        }
    }

    /**
     * A role of "1" gets the nurse drawable as the background. A stored image address, if present,
     * is then loaded into the same view on top of it.
     */
    private void initAvator() {

        if ("1".equals(BaseApplication.roled)) {
            iv_photo.setBackgroundDrawable(getResources().getDrawable(R.mipmap.nurse_image));
        }
        if (!TextUtils.isEmpty(BaseApplication.imagUrl)) {
            imageLoader.displayImage(BaseApplication.imagUrl, iv_photo, getOptions(), animateFirstListener);
        }
    }

    private TextView tv_right, tv_left;
    private HospitalRecordDb selectItemBloodPreercordDb;
    private int selectItemPosition;
    private String lanya_bedroom;
    private String lanya_name;

    /**
     * Stores bed, name, uid and doctor in fields because the reading comes back later in
     * onActivityResult with requestCode 100, and the addBloodPress call there needs them. The left
     * and right labels route through onClick to lanya with arm 0 or 1.
     */
    private void showBluetoothAddDialog(HospitalRecordDb bloodPreercordDb) {
        lanya_bedroom = bloodPreercordDb.getBednumber();
        lanya_name = bloodPreercordDb.getName();
        uid = bloodPreercordDb.getUid();
        doctor = bloodPreercordDb.getDoctname();
        bluetoothDialog = new AlertDialog.Builder(this).create();
        View view = View.inflate(this, R.layout.dialog_bluetooth, null);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTitle.setText(StringUtils.getString(bloodPreercordDb.getBednumber()) + "床" + "-" + StringUtils.getString(bloodPreercordDb.getName()));
        tv_left = (TextView) view.findViewById(R.id.tv_left);
        tv_left.setOnClickListener(this);
        tv_right = (TextView) view.findViewById(R.id.tv_right);
        tv_right.setOnClickListener(this);
        view.setBackgroundColor(Color.TRANSPARENT);
        bluetoothDialog.setView(view);
        bluetoothDialog.show();

    }

    /**
     * tempList holds the rows of the open dialog's list; it holds readings or one medication row,
     * depending on the tab.
     */
    int add_mode = 0;
    private TextView tv_inhosnumber;
    List<Object> tempList = new ArrayList<>();
    /**
     * Description code of the reading being entered; 0 is a normal reading with values.
     */
    private int descriptionType = 0;

    /**
     * Returning while a dialog is showing stops a second scan or tap from stacking another dialog
     * on the first. Each new dialog starts on the reading tab with description 0, because both
     * fields keep their values from the previous dialog.
     */
    private void showAddDialog(final HospitalRecordDb bloodPreercordDb) {
        if (addDialog != null) {
            if (addDialog.isShowing()) {
                return;
            }
        }
        selectRadioButton = 0;
        descriptionType = 0;
        addDialog = new AlertDialog.Builder(this).create();
        uid = bloodPreercordDb.getUid();
        doctor = bloodPreercordDb.getDoctname();
        View view = View.inflate(this, R.layout.dialog_pressure, null);

        RadioGroup group = (RadioGroup) view.findViewById(R.id.radio_title);
        final RadioGroup rg_arm = (RadioGroup) view.findViewById(R.id.rg_arm);
        RadioButton rb_medicine_tag = (RadioButton) view.findViewById(R.id.rb_medicine_tag);
        rb_medicine_tag.setVisibility(View.VISIBLE);
        final LinearLayout description_dp_view = (LinearLayout) view.findViewById(R.id.description_dp_view);
        description_dp_view.setVisibility(View.VISIBLE);
        Spinner et_description = (Spinner) view.findViewById(R.id.et_description);
        et_description.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // NativeMethodUtils maps the spinner position to a description code. Any code
                // other than 0 lets save skip the arm and value checks, and the saved row then
                // shows that state's label instead of numbers.
                descriptionType = NativeMethodUtils.getStateSelectDp(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        String[] dpDatas = getResources().getStringArray(R.array.description_dp);
        SpinnerAdapterMe adapterMe = new SpinnerAdapterMe(this, dpDatas);
        et_description.setAdapter(adapterMe);
        final LinearLayout shousuoya, shuzhangya, layout3, xinlv;
        shousuoya = (LinearLayout) view.findViewById(R.id.shousuoya);
        shuzhangya = (LinearLayout) view.findViewById(R.id.shuzhangya);
        final TextView jianceshijian, sjjl;
        jianceshijian = (TextView) view.findViewById(R.id.jianceshijian);
        sjjl = (TextView) view.findViewById(R.id.sjjl);
        xinlv = (LinearLayout) view.findViewById(R.id.xinlv);
        layout3 = (LinearLayout) view.findViewById(R.id.shujujilu);
        dialog_listview = (ListView) view.findViewById(R.id.dialog_listview);
        // setListAdapterNotify reads selectRadioButton, which was just reset to 0, so the list
        // first shows the patient's readings for mDate.
        dialogAdapter = null;
        setListAdapterNotify(bloodPreercordDb);
        timePicker = (MyDialogTimePicker) view.findViewById(R.id.timePicker);
        rb_left = (RadioButton) view.findViewById(R.id.rb_left);
        rb_right = (RadioButton) view.findViewById(R.id.rb_right);
        tv_num = (TextView) view.findViewById(R.id.tv_num);
        tv_num.setText(bloodPreercordDb.getBednumber() + "床");
        tv_inhosnumber = (TextView) view.findViewById(R.id.inhosnumber);
        String number = StringUtils.getString(bloodPreercordDb.getInhosnumber());
        if (isXSJZH) {
            number = StringUtils.getString(bloodPreercordDb.getPatientHISId());
        }
        tv_inhosnumber.setText(number);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        String str = "";
        String ageAgo = "";
        // Sex "2" gets the pink female sign; every other value, null included, gets the blue male
        // sign. For example, sex "2" with age "45" renders the name followed by a pink ♀45.
        if ("2".equals(bloodPreercordDb.getSex())) {
            str = "#F14794";
            ageAgo = "♀";
        } else {
            str = "#467AB8";
            ageAgo = "♂";
        }
        String age = "<font color='" + str + "'>" + ageAgo + StringUtils.getString(bloodPreercordDb.getAge()) + "</font>";
        age = bloodPreercordDb.getName() + "  " + age;
        tv_name.setText(Html.fromHtml(age));
        ed_high = (EditText) view.findViewById(R.id.ed_high);
        ed_low = (EditText) view.findViewById(R.id.ed_low);
        ed_heart_rate = (EditText) view.findViewById(R.id.ed_heart_rate);

        cancel_btn = (Button) view.findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(this);
        save_btn = (Button) view.findViewById(R.id.save_btn);
        save_btn.setOnClickListener(this);
        // The reading tab is checked before the listener is attached, so this initial check does
        // not run the listener.
        group.check(R.id.rb_pressure_add);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_pressure_add:
                        selectRadioButton = 0;
                        rg_arm.setVisibility(View.VISIBLE);
                        shousuoya.setVisibility(View.VISIBLE);
                        shuzhangya.setVisibility(View.VISIBLE);
                        xinlv.setVisibility(View.VISIBLE);
                        jianceshijian.setText("监测时间::");
                        sjjl.setText("数据记录:");
                        break;
                    case R.id.rb_medicine_tag:
                        selectRadioButton = 1;
                        rg_arm.setVisibility(View.GONE);
                        shousuoya.setVisibility(View.GONE);
                        shuzhangya.setVisibility(View.GONE);
                        xinlv.setVisibility(View.GONE);
                        jianceshijian.setText("用药时间:");
                        sjjl.setText("已标时间:");
                        break;
                }
                // Refilling the list on each tab change swaps between the day's readings and the
                // stored medication time.
                setListAdapterNotify(bloodPreercordDb);
            }
        });
        view.setBackgroundColor(Color.TRANSPARENT);
        addDialog.setView(view);
        addDialog.show();
        // Width wraps the content, and the height is fixed at the x600 dimension.
        addDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, (int) getResources().getDimension(R.dimen.x600));

    }

    /**
     * The first call creates the adapter; later calls only notify it, because it reads
     * hospitalRecordDbList directly. Both paths end the pull-to-refresh animation, so every load,
     * including the busy case in getSyncData, releases the pull indicator.
     */
    private void setAdapterOrNotify() {
        if (gridViewAdapter == null) {
            gridViewAdapter = new PressureMeasurementAdapter();
            mGridView.setAdapter(null);
            mGridView.setAdapter(gridViewAdapter);
            gridView.onRefreshComplete();
        } else {
            gridViewAdapter.notifyDataSetChanged();
            gridView.onRefreshComplete();
        }
    }


    /**
     * Fills tempList, which ListViewAdapter reads and delBloodPress edits, for the active tab. On
     * the medication tab it lists only the first HospitalRecordDb with the patient's uhid, and
     * only if that row's medication time is not empty. On the reading tab it lists the patient's
     * readings whose testtime falls from 00:00:00 to 23:59:59 of mDate, newest first.
     */
    private void setListAdapterNotify(HospitalRecordDb selectItemBloodPreercordDb) {
        tempList.clear();
        if (selectRadioButton == 1) {
            List<HospitalRecordDb> users = LitePalUtils.searchAllData("uhid=" + selectItemBloodPreercordDb
                    .getUhid(), HospitalRecordDb.class);
            if (users != null && users.size() > 0) {
                if (!users.get(0).getMedicationTime().equals("")) {
                    tempList.add(users.get(0));
                }
            }
        } else {
            List<BloodPreercordDb> users = LitePalUtils.searchAllData(" uid = " + selectItemBloodPreercordDb
                    .getUid() + " and " + "testtime" + " between '" + mDate + " 00:00:00" +
                    "' and '" + mDate + " 23:59:59'" + " ORDER BY testtime DESC  ", BloodPreercordDb.class);
            if (users != null && users.size() > 0) {
                tempList.addAll(users);
            }
        }
        dialogAdapter = new ListViewAdapter(tempList);
        dialog_listview.setAdapter(dialogAdapter);

    }

    private final int SUCCESS_HINT = 200;
    private final int UnUpload_SUCCESS_HINT = 201;
    private final int GETDATA_HINT = 202;
    private final int UnUpload_FAIL_HINT = 301;
    private final int GETSYNC = 203;
    private final int DELETE_INVALID_HINT = 401;
    private final int DELETE_NO_HINT = 407;
    private final int YITIJI = 6000;

    /**
     * Main-thread hub. Network callbacks, worker threads and click handlers post codes here, so
     * view work and the next step of the sync chain run on the looper the activity was built on.
     * SUCCESS_HINT ends a load, UnUpload_SUCCESS_HINT moves on to the download, and GETDATA_HINT
     * rereads the local tables.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SUCCESS_HINT:
                    setAdapterOrNotify();
                    showSyncNotify();
                    showDialog(false);
                    break;
                // A finished batch upload goes on to download the day's list, which in turn
                // rewrites the local tables.
                case UnUpload_SUCCESS_HINT:
                    ToastUtil.t("数据同步成功");
                    getPressureData();
                    break;
                case GETDATA_HINT:
                    parseData();
                    break;
                // After a failed upload the local tables are still shown, so rows saved offline
                // stay visible and remain pending.
                case UnUpload_FAIL_HINT:
                    ToastUtil.t("数据同步失败");
                    handler.sendEmptyMessage(GETDATA_HINT);
                    break;
                case GETSYNC:
                    getSyncData();
                    break;
                // Code 300 also hides the progress bar, which clears the busy flag that
                // getSyncData checks; 700 and 2700 only show a toast.
                case 300://数据返回格式错误
                    ToastUtil.t(UIUtils.getString(R.string.ReturnDataFormatError));
                    progressBar.setVisibility(View.GONE);
                    break;
                case 700://操作失败
                    ToastUtil.t(UIUtils.getString(R.string.OperationFailedPleaseRetry));
                    break;
                case 2700://网络错误，数据保存本地！
                    ToastUtil.t(UIUtils.getString(R.string.NetworkErrorLocalSaved));
                    break;
                case DELETE_INVALID_HINT://数据保存在本地，无法删除
                    ToastUtil.t(UIUtils.getString(R.string.LocalDataOnly));
                    break;
                case DELETE_NO_HINT://请刷新后再删
                    ToastUtil.t("请刷新后再删");
                    break;
                // Resync that onBackData schedules after a delay.
                case YITIJI:
                    getSyncData();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 页面UI及监听初始化
     */
    private void initListener() {
        // Buttons inside the dialogs are wired when each dialog is inflated, not here.
        rl_menu.setOnClickListener(this);
        rl_photo_top.setOnClickListener(this);
        rl_date_left.setOnClickListener(this);
        rl_date_right.setOnClickListener(this);
        tv_date.setOnClickListener(this);
        cb_data_commit.setOnClickListener(this);
        iv_surgar_search.setOnClickListener(this);
    }

    private void setPageNumOne() {
        pageNum = 1;
    }

    /**
     * One handler serves the screen's own views and the buttons of the add and Bluetooth dialogs,
     * which register this activity as their listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_menu:
                mtitlePopupWindow.showAsDropDown(relHead);
                break;
            case R.id.rl_photo_top:
                BaseApplication.getMtitlePopupWindowInstance(this).
                        funClick(MtitlePopupWindow.CenterActivity_INT);
                break;
            case R.id.tv_date:
                // With the auto-date setting the date stays on today, so the picker is not
                // offered.
                if (sfZD != 1) {
                    showDatePicker();
                }
                break;
            case R.id.rl_date_left:
                // A date change starts again at page 1. The sync goes through the handler, so it
                // runs after this click returns.
                setPageNumOne();
                tv_date.setText(clickLeftMonth());
                handler.sendEmptyMessage(GETSYNC);
                break;
            case R.id.rl_date_right:
                setPageNumOne();
                tv_date.setText(clickRightMonth());
                handler.sendEmptyMessage(GETSYNC);
                break;
            case R.id.cb_data_commit:
                getSyncData();
                break;
            case R.id.iv_surgar_search:
                // Request code 20 brings the search filters back in onActivityResult.
                Intent intent_search = new Intent(this, BloodPressureSearchActivity.class);
                intent_search.putExtra("threeactivity", "");
                startActivityForResult(intent_search, 20);
                break;
            case R.id.cancel_btn:
                if (addDialog != null) {
                    addDialog.dismiss();
                }

                break;
            case R.id.save_btn:
                // The time is the picker's hour and minute plus the seconds of the current clock.
                // For example, 08:05 picked while the clock is at second 7 gives "08:05:07".
                int hourA, minteA, secondA;
                hourA = timePicker.getCurrentHour();
                minteA = timePicker.getCurrentMinute();
                secondA = DateTimeUtils.getSecond(System.currentTimeMillis());
                String hourStrA = String.format("%02d", hourA);
                String minuteStrA = String.format("%02d", minteA);
                String secondStrA = String.format("%02d", secondA);
                String timeStrA = hourStrA + ":" + minuteStrA + ":" + secondStrA;
                // On the medication tab the dialog closes and the time is stored for the selected
                // patient; no value checks apply.
                if (selectRadioButton == 1) {//提交用药信息
                    showDialog(true);
                    if (addDialog != null) {
                        addDialog.dismiss();
                    }
                    addMedicatin(tv_date.getText().toString().trim() + " " + timeStrA);
                    return;
                }
                String bedNumber = tv_num.getText().toString().trim();
                String patientName = tv_name.getText().toString().trim();
                String sbpblood = ed_high.getText().toString().trim();
                String dbpblood = ed_low.getText().toString().trim();
                String pulse = ed_heart_rate.getText().toString().trim();
                // Left gives 0, right gives 1 and neither gives -1; the right check runs last.
                int lrarm = rb_left.isChecked() ? 0 : -1;
                lrarm = rb_right.isChecked() ? 1 : lrarm;
                // Only a normal reading (description 0) needs an arm and all three values. For
                // other descriptions, empty values reach addBloodPress and are stored as 0.
                if (descriptionType == 0) {
                    if (!rb_left.isChecked() && !rb_right.isChecked()) {
                        ToastUtil.t("请选择左右臂");
                        return;
                    }
                    if (TextUtils.isEmpty(sbpblood)) {
                        ToastUtil.t("请输入高压");
                        return;
                    }
                    if (TextUtils.isEmpty(dbpblood)) {
                        ToastUtil.t("请输入低压");
                        return;
                    }
                    if (TextUtils.isEmpty(pulse)) {
                        ToastUtil.t("请输入脉搏次数");
                        return;
                    }
                }
                // Resets the date fields to today without touching mDate or the date shown, so the
                // save below still uses the date on screen.
                Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);
                showDialog(true);
                // NativeMethodUtils derives the mark time from the selector text and the picked
                // hour. The date passed is the one on screen, not necessarily today.
                addBloodPress(bedNumber, patientName, sbpblood, dbpblood, pulse, timeStrA,
                        NativeMethodUtils.getPS_BZTM(pbtn_selector.getText().toString(), timePicker.getCurrentHour()),
                        lrarm, tv_date.getText().toString().trim(), uid, doctor);
                if (addDialog != null) {
                    addDialog.dismiss();
                }
                break;
            // Arm choice in the Bluetooth dialog: 0 is left and 1 is right. lanya keeps it in
            // lanyalrarm for the reading that comes back.
            case R.id.tv_left:
                lanya(0);
                break;
            case R.id.tv_right:
                lanya(1);
                break;
            default:
                break;
        }
    }

    /**
     * Handles three cases. Request 100 brings a reading from a Bluetooth screen, request 20 brings
     * search filters, and any other request that ends with resultCode 101 resets paging and
     * reloads everything.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LocalUtils.write("PressureMeasurement-onActivityResult:requestCode=" + requestCode + "-data=" + data);
        Log.d(TAG, "onActivityResult: ");
        if (requestCode == 100) {
            if (data != null) {
                // Missing extras read as 0, so a result without values still passes the check
                // below and saves a 0 reading.
                int gaoYa = data.getIntExtra("sysValue", 0);
                int diYa = data.getIntExtra("diaValue", 0);
                int mb = data.getIntExtra("pulseValue", 0);
                String month = (mMonth + 1) + "";
                String day = mDay + "";
                Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);
                month = month.length() == 2 ? month : "0" + month;
                day = day.length() == 2 ? day : "0" + day;
                // The reading is stamped with the current time of day, taken from the part after
                // the space in MyTime.getDateTime.
                String time = MyTime.getDateTime().split(" ")[1];
                Log.d(TAG, TAG + "-" + "时间:" + time + "--" + "sysValue=" + gaoYa + ";diaValue=" + diYa + ";pulseValue=" + mb);
                LocalUtils.write(TAG + "-" + "时间:" + time + "--" + "sysValue=" + gaoYa + ";diaValue=" + diYa + ";pulseValue=" + mb);
                // Only a negative diastolic value is dropped. The patient fields come from
                // showBluetoothAddDialog and the arm comes from lanya.
                if (diYa >= 0) {
                    String ps_BZTM = NativeMethodUtils.getPS_BZTM(pbtn_selector.getText().toString(), DateTimeUtils.getHour());
                    addBloodPress(lanya_bedroom, lanya_name, gaoYa + "", diYa + "", mb + "", time, ps_BZTM, lanyalrarm, tv_date.getText().toString(), uid, doctor);
                }
            }
        } else if (requestCode == 20 && data != null) {//搜索
            // isSearch makes parseData call search with these three filters instead of loading
            // every row.
            isSearch = true;
            docName = data.getStringExtra("doc_name");
            patName = data.getStringExtra("pat_name");
            bedNum = data.getStringExtra("pat_bed");
            getSyncData();
        } else if (resultCode == 101) {
            // With pageNum -1, parseJson clears the tables and pull-up no longer changes the page.
            pageNum = -1;
            initDefaultMember();
            getSyncData();
        }
    }

    /**
     * Clears the search, so the next parseData loads every row again.
     */
    private void initDefaultMember() {
        isSearch = false;
        docName = "";
        patName = "";
        bedNum = "";

    }

    /**
     * 0 is the reading tab and 1 is the medication tab of the add dialog. Save and
     * setListAdapterNotify both branch on it.
     */
    private int selectRadioButton = 0;
    /**
     * Arm of the Bluetooth reading: 0 is left, 1 is right, and -1 holds until an arm is chosen.
     */
    private int lanyalrarm = -1;

    /**
     * Picks the measuring screen from the name of the selected device of category "2"; any failure
     * to get that device, such as an empty result, ends with a toast. Names are tested in order
     * and the first match wins, so a name containing "RBP" opens AddXueYaByTianTian before the
     * later test for names starting with "BP". Every branch uses request code 100, so the value
     * returns to onActivityResult.
     */
    private void lanya(int b) {
        lanyalrarm = b;
        BlueDeviceBean deviceBean = null;
        try {
            deviceBean = BluetoothDeviceManager.querySelectDevice("2").get(0);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.t("请链接血压蓝牙!");
            return;
        }
        if (deviceBean.devicetype.contains("TD3128") || deviceBean.devicetype.contains("TD4255")) {
            Intent bloodIntent = new Intent(PressureMeasurementActivity.this, AddSugarByTaidocUnderV17New.class);
            addIntentExtra(bloodIntent);
            bloodIntent.putExtra("deviceType", deviceBean.type);
            startActivityForResult(bloodIntent, 100);
            bluetoothDialog.dismiss();

        } else if (deviceBean.devicetype.contains("SZLSD SPPLE MODULE") || deviceBean.devicetype.contains("JKBP")) {
            Intent bloodIntent = new Intent(PressureMeasurementActivity.this, AddJiAkangByTaidocNew.class);
            addIntentExtra(bloodIntent);
            bloodIntent.putExtra("deviceType", deviceBean.type);
            startActivityForResult(bloodIntent, 100);
            bluetoothDialog.dismiss();

        } else if (deviceBean.devicetype.contains("CLINKBLOOD")) {
            Intent bloodIntent = new Intent(PressureMeasurementActivity.this, AddYuKangByTaidoc.class);
            addIntentExtra(bloodIntent);
            bloodIntent.putExtra("deviceType", deviceBean.type);
            startActivityForResult(bloodIntent, 100);
            bluetoothDialog.dismiss();

        } else if (deviceBean.devicetype.contains("RBP")) {
            Intent bloodIntent = new Intent(PressureMeasurementActivity.this, AddXueYaByTianTian.class);
            addIntentExtra(bloodIntent);
            bloodIntent.putExtra("deviceType", deviceBean.type);
            startActivityForResult(bloodIntent, 100);
            bluetoothDialog.dismiss();
        } else if (deviceBean.devicetype.startsWith("BP")) {
            Intent bloodIntent = new Intent(PressureMeasurementActivity.this, AddKangTaiMBBXYYActivity.class);
            addIntentExtra(bloodIntent);
            bloodIntent.putExtra("deviceType", deviceBean.type);
            startActivityForResult(bloodIntent, 100);
            bluetoothDialog.dismiss();
        } else {
            ToastUtil.t("请链接血压蓝牙!");
        }
    }


    /**
     * With a network, the reply is read as result.status.code and msg plus result.data, and all of
     * them go to dealResult; a reply not in that shape gives code 700. Without a network,
     * dealResult gets code 0 at once, and dealResult treats that as a failure.
     */
    @Override
    public void sendPostData(final String url, RequestParams params) {
        if (WifiUtils.isNetConnected(this)) {
            ConnectionUtils cu = new ConnectionUtils();
            cu.sendPostRequest(url, params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtil.i("result:" + result);
                    try {
                        JSONObject json = new JSONObject(result);
                        JSONObject rel = json.getJSONObject("result");
                        String data = rel.getString("data");
                        JSONObject status = rel.getJSONObject("status");
                        int code = status.getInt("code");
                        String msg = status.getString("msg");
                        dealResult(rel.toString(), code, msg, data, url);
                    } catch (JSONException e) {
                        handler.sendEmptyMessage(700);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    handler.sendEmptyMessage(700);
                }

                @Override
                public void onCancelled(CancelledException e) {

                }

                @Override
                public void onFinished() {

                }
            });
        } else {
            dealResult("", 0, "", "", url);
        }

    }

    /**
     * selectItemBloodPreercordDb must already be set; onItemClickListener sets it before the
     * Bluetooth dialog opens. The number sent follows the same isXSJZH choice as the dialog
     * header.
     */
    private void addIntentExtra(Intent intent) {
        intent.putExtra("patient", "");
        intent.putExtra("sexP", selectItemBloodPreercordDb.getSex());
        intent.putExtra("ageP", selectItemBloodPreercordDb.getAge());
        intent.putExtra("bednumberP", selectItemBloodPreercordDb.getBednumber());
        if (isXSJZH) {
            intent.putExtra("inhosnumberP", selectItemBloodPreercordDb.getPatientHISId());
        } else {
            intent.putExtra("inhosnumberP", selectItemBloodPreercordDb.getInhosnumber());
        }
        intent.putExtra("userName", selectItemBloodPreercordDb.getName());
    }

    /**
     * A null or empty list only shows a toast and sends nothing, so dealResult is not reached.
     */
    private void addMedicatin(List<MedicationTimeItem> medicationTimeItems) {
        if (medicationTimeItems != null && medicationTimeItems.size() > 0) {
            String file = new Gson().toJson(medicationTimeItems);
            RequestParams params = new RequestParams();
            params.addBodyParameter("file", file);
            sendPostData(ReqUrl.bloodPressureApi_saveMedicatinTimes, params);
        } else {
            ToastUtil.showToast("用药标记为0");
        }
    }

    //用药时间先存本地再提交
    private void addMedicatin(String time) {
        if (selectItemBloodPreercordDb == null) {
            ToastUtil.showToast("请选择目标");
            return;
        }
        selectItemBloodPreercordDb.setMedicateId(-1);
        selectItemBloodPreercordDb.setMedicationTime(time);
        selectItemBloodPreercordDb.update(selectItemBloodPreercordDb.getId());
        List<MedicationTimeItem> temp = new ArrayList<>();
        MedicationTimeItem medicationTimeItem = new MedicationTimeItem();
        medicationTimeItem.setDoctId(BaseApplication.useid);
        medicationTimeItem.setUhid(selectItemBloodPreercordDb.getUhid());
        medicationTimeItem.setMedicationTime(time);
        temp.add(medicationTimeItem);
        addMedicatin(temp);
    }

    /**
     * Sends every pending medication row from the last searchUnUpload in one request, tagged with
     * the logged-in user's id.
     */
    private void upLoadMedicatins() {
        List<MedicationTimeItem> temp = new ArrayList<>();
        for (HospitalRecordDb db : UnUploadMedicate) {
            MedicationTimeItem medicationTimeItem = new MedicationTimeItem();
            medicationTimeItem.setDoctId(BaseApplication.useid);
            medicationTimeItem.setUhid(db.getUhid());
            medicationTimeItem.setMedicationTime(db.getMedicationTime());
            temp.add(medicationTimeItem);
        }
        addMedicatin(temp);
    }

    /**
     * Only the medication-time reply is handled here. On code 1, every row still at -1 becomes -2,
     * meaning sent; a sync with isUpLoading set then goes on to the readings, while a single save
     * just rereads the tables. On failure the bar hides and, during a sync, the failure message
     * also rereads the tables. For example, a sync with two pending times and one pending reading
     * sends the times, flips both to -2 here, then uploads the reading.
     */
    @Override
    public void dealResult(String result, int code, String msg, String data, String url) {
        if (url.contains(ReqUrl.bloodPressureApi_saveMedicatinTimes)) {
            if (1 == code) {
                LitePalUtils.updateAll(HospitalRecordDb.class, "medicateId", -2, "medicateId=-1");
                if (isUpLoading) {
                    upLosdPressure();
                } else {
                    handler.sendEmptyMessage(GETDATA_HINT);
                }
            } else {
                showDialog(false);
                if (isUpLoading) {
                    handler.sendEmptyMessage(UnUpload_FAIL_HINT);
                }
            }
            isUpLoading = false;
        }

    }

    /**
     * Saves one reading locally with updateState 0 and, when online, posts it as a one-element
     * JSON list. Empty values become "0" first, so a non-normal description with blank fields
     * stores 0/0/0. Only code 1 with msg "ok" marks the local row as uploaded. A parse or network
     * error shows a toast and rereads the tables, and the row stays pending for the next sync.
     */
    public void addBloodPress(String bedNumber, String patientName, String sbpblood, String dbpblood,
                              String pulse, String timeStr, String bztime, int lrarm, String mDate, final int uid, String doctor) {

        List<OneBloodPressEntity> list = new ArrayList<>();
        sbpblood = StringUtils.getString(sbpblood).equals("") ? "0" : sbpblood;
        dbpblood = StringUtils.getString(dbpblood).equals("") ? "0" : dbpblood;
        pulse = StringUtils.getString(pulse).equals("") ? "0" : pulse;
        OneBloodPressEntity entity = new OneBloodPressEntity();
        entity.setPulse(Integer.parseInt(pulse));
        entity.setDbpblood(Integer.parseInt(dbpblood));
        entity.setLrarm(lrarm);
        entity.setSbpblood(Integer.parseInt(sbpblood));
        // Entries made on this screen always carry these two fixed type values.
        entity.setUploadtype(1);
        entity.setValuetype(0);
        entity.setDescription(descriptionType);
        entity.setTestdate(mDate);
        entity.setTesttime(mDate + " " + timeStr);
        entity.setBztime(mDate + " " + bztime);
        list.add(entity);
        // The local save comes before the request, so the reading is kept even if the request
        // fails. The save also refreshes the grid at once.
        final BloodPreercordDb bloodPreercordDb = saveLocalDataBase(bedNumber, patientName, sbpblood, dbpblood, pulse, timeStr, bztime, lrarm,
                mDate, uid, doctor, descriptionType);
        final String url = ReqUrl.bloodPressureApi_addOneBloodPressure;

        String file = new Gson().toJson(list);
        Calendar c = new GregorianCalendar();
        // Offline, the reading stays pending and only the grid is reread.
        if (!WifiUtils.isNetConnected(PressureMeasurementActivity.this)) {
            handler.sendEmptyMessage(GETDATA_HINT);
        } else {
            com.selrovia.hospital.util.LogUtil.i("", "url=" + url);
            final RequestParams requestParams = new RequestParams("UTF-8");

            requestParams.addBodyParameter("file", file);
            requestParams.addBodyParameter("addRole", BaseApplication.newRoled + "");
            requestParams.addBodyParameter("uid", uid + "");
            requestParams.addBodyParameter("ksId", BaseApplication.deptId);
            requestParams.addBodyParameter("hospitalid", BaseApplication.hospitalid);
            requestParams.addBodyParameter("doctId", BaseApplication.dmid);
            com.selrovia.hospital.util.LogUtil.e("", requestParams.toString());
            ConnectionUtils cu = new ConnectionUtils();
            cu.sendPostRequest(url, requestParams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    com.selrovia.hospital.util.LogUtil.d("", "ok----------" + result);
                    try {
                        cb_data_commit.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        com.selrovia.hospital.util.LogUtil.i("", "result=" + result);
                        LocalUtils.write("PressureMeasurementActivity.class", "添加血压url--" + url + "?" + requestParams.toString() + "\nresult--" + result);
                        JSONObject json = new JSONObject(result);
                        JSONObject rel = json.getJSONObject("result");
                        JSONObject status = rel.getJSONObject("status");
                        int code = status.getInt("code");
                        String msg = status.getString("msg");
                        if (code == 0 && msg.equals("last mark samll two hour")) {
                            //该病人两小时有过标记，无法更改
                            handler.sendEmptyMessage(2400);
                        } else if (1 == code && msg.equals("ok")) {
                            JSONObject jsonObject = new JSONObject(result);
                            String json1 = jsonObject.getJSONObject("result").getString("data");
                            // The row object saved above is marked uploaded directly, so no query
                            // is needed to find it.
                            bloodPreercordDb.setUpdateState(1);
                            bloodPreercordDb.update(bloodPreercordDb.getId());
                            handler.sendEmptyMessage(GETDATA_HINT);
                        } else {
                            handler.sendEmptyMessage(2500);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(2700);
                        handler.sendEmptyMessage(GETDATA_HINT);
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    handler.sendEmptyMessage(2700);
                    handler.sendEmptyMessage(GETDATA_HINT);
                }

                @Override
                public void onCancelled(CancelledException e) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    /**
     * Builds the pending row and saves it. The test date and times come from the date shown on
     * screen, not from the testDate argument, and DateTimeUtils converts them to the stored
     * formats. The am flag follows the current clock, not the test time. parseData runs at the
     * end, so the grid shows the new reading before any network reply.
     */
    private BloodPreercordDb saveLocalDataBase(String bedNumber, String patientName, String sbpblood, String dbpblood, String pulse, String testTime, String bztime, int lrarm, String testDate, int uid, String doctName, int description) {
        Calendar c = new GregorianCalendar();
        BloodPreercordDb bloodPreercordDb = new BloodPreercordDb();
        // The dialog shows beds as "12床", so the suffix is removed and "12" is stored.
        bloodPreercordDb.setBednumber(StringUtils.getString(bedNumber).replace("床", ""));
        bloodPreercordDb.setName(patientName);
        bloodPreercordDb.setUid(uid);
        bloodPreercordDb.setSbpblood(Integer.parseInt(sbpblood));
        bloodPreercordDb.setDbpblood(Integer.parseInt(dbpblood));
        // The doctor id is the logged-in user's, parsed from BaseApplication.dmid.
        bloodPreercordDb.setDoctid(Integer.parseInt(BaseApplication.dmid));
        bloodPreercordDb.setDoctname(doctName);
        bloodPreercordDb.setPulse(Integer.parseInt(pulse));
        bloodPreercordDb.setTesttime(DateTimeUtils.dateTimeString2String(tv_date.getText().toString().trim() + " " + testTime, "yyyy-MM-dd HH:mm:ss"));
        bloodPreercordDb.setBztime(DateTimeUtils.dateTimeString2String(tv_date.getText().toString().trim() + " " + bztime, "yyyy-MM-dd HH:mm:ss"));
        bloodPreercordDb.setTestdate(DateTimeUtils.dateTimeString2String(tv_date.getText().toString().trim(), "yyyy-MM-dd"));
        bloodPreercordDb.setLrarm(lrarm);
        bloodPreercordDb.setDescription(description);
        if (c.get(Calendar.AM_PM) == Calendar.AM) {
            bloodPreercordDb.setAm(0);
        } else {
            bloodPreercordDb.setAm(1);
        }
        // 0 marks the row as not yet on the server; searchUnUpload and delBloodPress both rely on
        // this value.
        bloodPreercordDb.setUpdateState(0);
        bloodPreercordDb.save();
        parseData();
        return bloodPreercordDb;

    }

    /**
     * 根据时分找出所在的时间段
     */
    private int getSubType(int hour, int minute) {
        // The clock time is placed on 1970-01-01 so it can be compared in milliseconds with each
        // slot's time1 and time2. Slots are half-open, so a time equal to time2 belongs to the
        // next slot. Null entries are skipped, the first matching slot wins, and no match gives 0.
        // For example, 07:30 against a slot from 06:00 to 09:00 returns that slot's subtype.
        int subtype = 0;
        long time_now = MyTime.getTimeByStr(String.format("1970-01-01 %02d:%02d", hour, minute));
        for (int i = 0; i < BaseApplication.subTypeList.size(); i++) {
            SubTypeBean subTypeBean = BaseApplication.subTypeList.get(i);
            if (subTypeBean == null) {
                continue;
            }
            long time1 = (subTypeBean.time1).getTime();
            long time2 = (subTypeBean.time2).getTime();
            if (time_now >= time1 && time_now < time2) {
                subtype = subTypeBean.subtype;
                break;
            }
        }
        return subtype;
    }

    private RecyclerView mGridView;

    private void showDatePicker() {
        // Any picker already showing is closed first, so only one exists at a time.
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
                mDialog = null;
            }
        }
        mDialog = new AlertDialog.Builder(this).create();
        View view = View.inflate(this, R.layout.dialog_date_picker, null);
        datePicker = (MyDatePicker) view.findViewById(R.id.datepicker);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        // mMonth is zero-based here, while the picker's getMonth in the listener below is
        // one-based; that is why save subtracts one.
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
        Button save_btn = (Button) view.findViewById(R.id.save_btn);
        Button cancel_btn = (Button) view.findViewById(R.id.cancel_btn);
        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (datePicker != null) {
                    setPageNumOne();
                    mYear = datePicker.getYear();
                    // The picker month is one-based: choosing March gives 3, stored as 2, and
                    // updateDateDisplay turns it back into "03".
                    mMonth = datePicker.getMonth() - 1;
                    mDay = datePicker.getDayOfMonth();
                    updateDateDisplay();
                    // curDate follows the picked day so the arrows step from it; GETSYNC then
                    // loads that day.
                    curDate.setTime(MyTime.getTime(mDate));
                    handler.sendEmptyMessage(GETSYNC);
                }
                mDialog.dismiss();
            }
        });
        cancel_btn.setOnClickListener(new View.OnClickListener() {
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
     * Confirm deletes the item at this position in tempList. delBloodPress disables the confirm
     * button before any network step, so a second tap does nothing.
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
            public void onClick(View v) {
                delBloodPress(tempList.get(position), adapter);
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
            public void onClick(View v) {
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

    private MyDatePicker datePicker;

    /**
     * 根据系统时间初始化年月日
     */
    private void setDateTime() {
        // 获取系统时间
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR); // 获取当前年份
        mMonth = c.get(Calendar.MONTH);// 获取当前月份
        mDay = c.get(Calendar.DAY_OF_MONTH);// 获取当日期
        mHour = c.get(Calendar.HOUR_OF_DAY);// 获取当前小时
        mMinute = c.get(Calendar.MINUTE);// 获取当前分钟
        updateDateDisplay();
    }

    /**
     * 更新日期显示
     */
    private void updateDateDisplay() {
        // Pads month and day to two digits; for example, mMonth 2 and mDay 5 give "-03-05" after
        // the year.
        mDate = mYear + "-"
                + (((mMonth + 1) < 10) ? ("0" + (mMonth + 1)) : (mMonth + 1))
                + "-" + ((mDay < 10) ? ("0" + mDay) : mDay);
        tv_date.setText(mDate);

    }

    /**
     * 左日期点击事件
     */
    public String clickLeftMonth() {
        // Steps back one day, despite the method name. The shared calendar field is reset from
        // curDate on each call.
        calendar.setTime(curDate);//设置当前日期
        calendar.add(Calendar.DATE, -1);// 日减
        curDate = calendar.getTime(); //得到前一天的时间
        View view = new View(this);
        view.invalidate();
        return getYearAndmonth();
    }

    /**
     * 右日期点击事件
     */
    public String clickRightMonth() {
        // Steps forward one day in the same way as clickLeftMonth.
        calendar.setTime(curDate);//设置当前日期
        calendar.add(Calendar.DATE, 1); //日加
        curDate = calendar.getTime();  //得到后一天的时间
        View view = new View(this);
        view.invalidate();
        return getYearAndmonth();
    }

    /**
     * 设置日期
     */
    public String getYearAndmonth() {
        // Updating the fields here also sets mDate and the date shown. The caller then writes the
        // returned string, built with SugarTestActivity2.monthText, over the date shown.
        calendar.setTime(curDate);
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
        updateDateDisplay();
        return mYear + "-"
                + SugarTestActivity2.monthText[mMonth] + "-"
                + ((mDay < 10) ? ("0" + mDay) : mDay);
    }

    /**
     * Asks the server for page pageNum of the department's list for mDate, passing the search
     * filters as doctname, name and bednumber. Code 1 with msg "ok" hands result.data to
     * parseJson, and other codes hide the bar. A reply that is not valid JSON posts 300, which
     * also hides the bar. Offline, only a toast is shown.
     */
    private void initdatas() {
        if (WifiUtils.isNetConnected(this)) {
            String url = ReqUrl.searchBloodPressureByDateAndDoctid;

            final RequestParams requestParams = new RequestParams("UTF-8");

            requestParams.addBodyParameter("searchDate", mDate);
            requestParams.addBodyParameter("ksid", BaseApplication.deptId);
            requestParams.addBodyParameter("pageNumber", pageNum + "");
            requestParams.addBodyParameter("uhid", "");
            requestParams.addBodyParameter("doctid", "");
            requestParams.addBodyParameter("uid", "");
            requestParams.addBodyParameter("doctname", docName + "");
            requestParams.addBodyParameter("name", patName + "");
            requestParams.addBodyParameter("bednumber", bedNum + "");
            com.selrovia.hospital.util.LogUtil.i("", "url=" + url);
            ConnectionUtils cu = new ConnectionUtils();
            cu.sendPostRequest(url, requestParams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    com.selrovia.hospital.util.LogUtil.d("", "ok----------" + result);
                    try {
                        com.selrovia.hospital.util.LogUtil.i("", "result=" + result);
                        LocalUtils.write("PressureMeasurementActivity.class", "获取血压url--" + url + "?" + requestParams.toString() + "\nresult--" + result);
                        JSONObject json = new JSONObject(result);
                        JSONObject rel = json.getJSONObject("result");
                        JSONObject status = rel.getJSONObject("status");
                        int code = status.getInt("code");
                        String msg = status.getString("msg");
                        if (code == 0 && msg.equals("last mark samll two hour")) {
                            //该病人两小时有过标记，无法更改
                            showDialog(false);
                            handler.sendEmptyMessage(2400);
                        } else if (1 == code && msg.equals("ok")) {
                            JSONObject jsonObject = new JSONObject(result);
                            String json2 = jsonObject.getJSONObject("result").getString("data");
                            parseJson(json2);
                        } else {
                            showDialog(false);
                            handler.sendEmptyMessage(2500);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(300);
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    showDialog(false);
                    handler.sendEmptyMessage(700);
                }

                @Override
                public void onCancelled(CancelledException e) {

                }

                @Override
                public void onFinished() {

                }
            });
        } else {
            handler.sendEmptyMessage(2700);
        }
    }

    /**
     * Runs on its own thread so the table rewrite does not block the UI. The lock on
     * HospitalRecordDb.class keeps two loads from interleaving their deletes and saves. On page 1
     * or less, both tables are emptied first; getSyncData uploads pending rows before it gets
     * here, and the server copy then replaces the local one. Each patient becomes one
     * HospitalRecordDb, and each reading not flagged as deleted becomes a BloodPreercordDb with
     * updateState 1.
     */
    private void parseJson(final String json) {
        new Thread() {
            @Override
            public void run() {
                synchronized (HospitalRecordDb.class) {

                    if (pageNum <= 1) {
                        LitePal.deleteAll(BloodPreercordDb.class);
                        LitePal.deleteAll(HospitalRecordDb.class);
                    }
                    List<BloodprerecordEntity> entities = new ArrayList<BloodprerecordEntity>();
                    // Date fields in the reply are parsed with this pattern: month name first,
                    // then a 12-hour clock with an AM/PM marker.
                    Gson gson = new GsonBuilder().setDateFormat("MMM dd, yyyy h:mm:ss a").create();
                    Type type = new TypeToken<ArrayList<BloodprerecordEntity>>() {
                    }.getType();
                    entities = gson.fromJson(json, type);
                    List<HospitalRecordDb> hospitalRecordDbs = new ArrayList<>();
                    List<BloodPreercordDb> bloodPreercordDs = new ArrayList<>();
                    for (int i = 0; i < entities.size(); i++) {
                        BloodprerecordEntity bloodprerecordEntity = entities.get(i);
                        HospitalRecordDb hospitalRecordDb = new HospitalRecordDb();
                        List<BloodprerecordEntity.PatientNumberBean.BloodPressuresBean> bloodList = bloodprerecordEntity.getPatientNumber().getBloodPressures();
                        hospitalRecordDb.setBednumber(bloodprerecordEntity.getBednumber());
                        if (bloodprerecordEntity.getDoctor() != null) {
                            hospitalRecordDb.setDoctname(bloodprerecordEntity.getDoctor().getDoctname());
                            hospitalRecordDb.setDoctid(bloodprerecordEntity.getDoctor().getDoctid());
                        }

                        hospitalRecordDb.setName(bloodprerecordEntity.getPatientNumber().getName());
                        hospitalRecordDb.setPatientHISId(bloodprerecordEntity.getPatientNumber().getPatientHISId());
                        hospitalRecordDb.setInhosnumber(bloodprerecordEntity.getInhosnumber());
                        hospitalRecordDb.setUid(bloodprerecordEntity.getPatientNumber().getUid());
                        hospitalRecordDb.setSex(bloodprerecordEntity.getPatientNumber().getSex());
                        hospitalRecordDb.setAge(bloodprerecordEntity.getPatientNumber().getAge());
                        hospitalRecordDb.setUhid(bloodprerecordEntity.getUhid());
                        hospitalRecordDb.setWandaihao(bloodprerecordEntity.getWandaihao());
                        if (bloodprerecordEntity.getMedicationTime() != null) {
                            // A medication time from the server keeps the server's id, so it is
                            // not taken for a pending -1 row and sent again.
                            hospitalRecordDb.setMedicateId(bloodprerecordEntity.getMedicationTime().getId());
                            hospitalRecordDb.setMedicateSaveTime(bloodprerecordEntity.getMedicationTime().getSaveTime());
                            hospitalRecordDb.setMedicationTime(bloodprerecordEntity.getMedicationTime().getMedicationTime());
                        }

                        hospitalRecordDbs.add(hospitalRecordDb);

                        for (int j = 0; j < bloodList.size(); j++) {
                            BloodprerecordEntity.PatientNumberBean.BloodPressuresBean bloodPressuresBean = bloodList.get(j);
                            // Readings with delflag 2 are skipped, so deleted readings do not
                            // reach the local table.
                            if (bloodPressuresBean.getDelflag() != 2) {
                                // 把没删的插入数据库
                                BloodPreercordDb bloodPreercordDb = new BloodPreercordDb();
                                bloodPreercordDb.setUpdateState(1);
                                if (bloodprerecordEntity.getDoctor() != null) {
                                    bloodPreercordDb.setDoctname(bloodprerecordEntity.getDoctor().getDoctname());
                                    bloodPreercordDb.setDoctname(bloodprerecordEntity.getDoctor().getDoctname());
                                    bloodPreercordDb.setDoctrole(bloodprerecordEntity.getDoctor().getDoctrole());
                                }
                                bloodPreercordDb.setBednumber(bloodprerecordEntity.getBednumber());
                                bloodPreercordDb.setBpid(bloodPressuresBean.getBpid());
                                bloodPreercordDb.setName(bloodprerecordEntity.getPatientNumber().getName());
                                bloodPreercordDb.setDbpblood(bloodPressuresBean.getDbpblood());
                                bloodPreercordDb.setUhid(bloodprerecordEntity.getUhid());
                                bloodPreercordDb.setWandaihao(bloodprerecordEntity.getWandaihao());
                                bloodPreercordDb.setDbpcankao(bloodPressuresBean.getDbpcankao());
                                bloodPreercordDb.setUid(bloodprerecordEntity.getPatientNumber().getUid());
                                bloodPreercordDb.setDbpstatus(bloodPressuresBean.getDbpstatus());
                                bloodPreercordDb.setLrarm(bloodPressuresBean.getLrarm());
                                bloodPreercordDb.setPulse(bloodPressuresBean.getPulse());
                                bloodPreercordDb.setSbpblood(bloodPressuresBean.getSbpblood());
                                bloodPreercordDb.setSbpcankao(bloodPressuresBean.getSbpcankao());
                                bloodPreercordDb.setSbpstatus(bloodPressuresBean.getSbpstatus());
                                bloodPreercordDb.setDescription(bloodPressuresBean.getDescription());
                                bloodPreercordDb.setTestdate(MyTime.getDate(bloodPressuresBean.getTestdate(), "yyyy-MM-dd"));
                                bloodPreercordDb.setTesttime(MyTime.getDate(bloodPressuresBean.getTesttime(), "yyyy-MM-dd HH:mm:ss"));
                                bloodPreercordDb.setBztime(MyTime.getDate(bloodPressuresBean.getBztime(), "yyyy-MM-dd HH:mm:ss"));
                                bloodPreercordDs.add(bloodPreercordDb);
                            }

                        }

                    }
                    // Patients and readings are saved in two batches after the loop, while the
                    // lock is still held.
                    LitePal.saveAll(hospitalRecordDbs);
                    LitePal.saveAll(bloodPreercordDs);
                    // GETDATA_HINT runs parseData on the main thread, which then updates the
                    // views.
                    handler.sendEmptyMessage(GETDATA_HINT);

                }
            }
        }.start();
    }

    /**
     * Rebuilds list and hospitalRecordDbList from the tables and posts SUCCESS_HINT, which redraws
     * the grid; with a search active, only matching rows are loaded. Patients are sorted by the
     * digits in their bed number. Each patient gets its readings for mDate in listBP, newest
     * first, which is why the adapter shows listBP.get(0).
     */
    public void parseData() {
        list.clear();
        hospitalRecordDbList.clear();
        //名称模糊查找
        if (isSearch) {
            search(docName, patName, bedNum);
        } else {
            list.addAll(LitePal.findAll(BloodPreercordDb.class));
            hospitalRecordDbList.addAll(LitePal.findAll(HospitalRecordDb.class));
        }
        // An empty result still posts SUCCESS_HINT, so the grid clears and the progress bar hides.
        if (hospitalRecordDbList.size() == 0) {
            handler.sendEmptyMessage(SUCCESS_HINT);
            return;
        }

        // The pattern matches any non-digit, so removing every match leaves only the digits; "A12"
        // becomes "12".
        final Pattern pattern = Pattern.compile("\\D");
        // 按床号中的数字从小到大排序，数字相同时床号长的排在前边
        Comparator<HospitalRecordDb> pinyinComparator = new Comparator<HospitalRecordDb>() {

            @Override
            public int compare(HospitalRecordDb o1, HospitalRecordDb o2) {
                // A bed with no digits, or with digits too large for an int, parses to -1 and
                // sorts before every numbered bed.
                int hao1 = -1;
                try {
                    hao1 = Integer.parseInt(pattern.matcher(StringUtils.getString(o1.getBednumber()).trim()).replaceAll(""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int hao2 = -1;
                try {
                    hao2 = Integer.parseInt(pattern.matcher(StringUtils.getString(o2.getBednumber()).trim()).replaceAll(""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Equal numbers put the longer bed text first, so "12A" comes before "12"; equal
                // lengths count as equal.
                if (hao1 == hao2) {
                    String bedNum1 = StringUtils.getString(o1.getBednumber()).trim();
                    String bedNum2 = StringUtils.getString(o2.getBednumber()).trim();
                    int length = bedNum1.length();
                    int length2 = bedNum2.length();
                    if (length == length2) {
                        return 0;
                    }
                    return (length > length2 ? -1 : 1);
                }
                return (hao1 > hao2 ? 1 : -1);
            }
        };
        Collections.sort(hospitalRecordDbList, pinyinComparator);
        // One query builder is reused, and its condition is replaced for each patient.
        FluentQuery con = LitePal.where();
        for (HospitalRecordDb recordDb : hospitalRecordDbList) {
            recordDb.listBP = new ArrayList<>();

            recordDb.listBP = con.where(" uid = " + recordDb.getUid() + " and " + "testtime" + " between '" + mDate + " 00:00:00" +
                    "' and '" + mDate + " 23:59:59'" + " ORDER BY testtime DESC  ").find(BloodPreercordDb.class);
        }
        handler.sendEmptyMessage(SUCCESS_HINT);
    }

    /**
     * Builds a where clause with LIKE on the doctor and patient names and an exact match on the
     * bed number. The full set and each pair of filters get their own branch, so the last branch
     * only ever sees one filter and needs no "and". The result replaces hospitalRecordDbList
     * instead of adding to it.
     */
    private void search2(String docName, String patName, String bedNum) {
        StringBuffer where = new StringBuffer();
        if (!TextUtils.isEmpty(docName) && !TextUtils.isEmpty(patName) && !TextUtils.isEmpty(bedNum)) {
            where.append("doctname like '%");
            where.append(docName);
            where.append("%'");
            where.append(" and name like '%");
            where.append(patName);
            where.append("%'");
            where.append(" and bednumber = '");
            where.append(bedNum);
            where.append("'");

        } else if (!TextUtils.isEmpty(docName) && !TextUtils.isEmpty(patName)) {
            where.append("doctname like '%");
            where.append(docName);
            where.append("%'");
            where.append(" and name like '%");
            where.append(patName);
            where.append("%'");
        } else if (!TextUtils.isEmpty(patName) && !TextUtils.isEmpty(bedNum)) {
            where.append("  bednumber = '");
            where.append(bedNum);
            where.append("'");
            where.append(" and name like '%");
            where.append(patName);
            where.append("%'");
        } else if (!TextUtils.isEmpty(docName) && !TextUtils.isEmpty(bedNum)) {
            where.append("  bednumber = '");
            where.append(bedNum);
            where.append("'");
            where.append(" and doctname like '%");
            where.append(docName);
            where.append("%'");
        } else {
            if (!TextUtils.isEmpty(docName)) {
                where.append("doctname like '%");
                where.append(docName);
                where.append("%'");
            }
            if (!TextUtils.isEmpty(patName)) {
                where.append(" name like '%");
                where.append(patName);
                where.append("%'");
            }
            if (!TextUtils.isEmpty(bedNum)) {
                where.append(" bednumber = '");
                where.append(bedNum);
                where.append("'");

            }
        }
        hospitalRecordDbList = LitePal.where().where(where.toString()).find(HospitalRecordDb.class);
    }

    /**
     * Search filters from the search screen; initDefaultMember clears them on pull-down and on
     * resultCode 101.
     */
    private boolean isSearch;
    private String docName = "";
    private String patName = "";
    private String bedNum = "";

    /**
     * Filters are passed as bound arguments, and each becomes %value%, so an empty filter matches
     * any non-null value. In SQL a null column fails LIKE, so such rows are left out even when the
     * filter is empty. Readings and patients are filtered the same way.
     */
    private void search(String docName, String patName, String bedNum) {
        // 搜索条件作为参数传入，避免拼接到SQL中
        String where = "doctname like ? and name like ? and bednumber like ?";
        String docArg = "%" + docName + "%";
        String patArg = "%" + patName + "%";
        String bedArg = "%" + bedNum + "%";
        List<BloodPreercordDb> sub = LitePal.where(where, docArg, patArg, bedArg).find(BloodPreercordDb.class);
        list.addAll(sub);
        List<HospitalRecordDb> sub2 = LitePal.where(where, docArg, patArg, bedArg).find(HospitalRecordDb.class);
        hospitalRecordDbList.addAll(sub2);
    }


    /**
     * 数据同步功能
     */
    public void getSyncData() {
        // Open add and Bluetooth dialogs are closed first, since the rows they show are about to
        // be reloaded. Offline, the tables are read as they are. Online, a visible progress bar
        // means a sync is already running, so this call only ends the pull animation. Otherwise a
        // worker thread looks up pending rows and starts the chain: medication times first, then
        // readings, then the download, with each step posting the next.
        dialogDismiss(addDialog);
        dialogDismiss(bluetoothDialog);
        if (!WifiUtils.isNetConnected(this)) {
            com.selrovia.hospital.util.LogUtil.d("没网了", "没网了");
            showDialog(false);
            parseData();
        } else {
            if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                ToastShow.toastShow(PressureMeasurementActivity.this, "已经在刷新数据...");
                Log.d(TAG, "已经在刷新数据...");
                setAdapterOrNotify();
                LocalUtils.write(TAG, "已经在刷新数据...");
            } else {
                showDialog(true);
                new Thread() {
                    @Override
                    public void run() {

                        searchUnUpload();
                        if (UnUploadMedicate != null && UnUploadMedicate.size() > 0) {
                            // dealResult checks this flag and continues with the readings after
                            // the medication reply.
                            isUpLoading = true;
                            upLoadMedicatins();
                        } else {
                            if (UnUpload != null && UnUpload.size() > 0) {//有未上传的血压数据，先上传
                                upLosdPressure();
                            } else {
                                // With nothing pending the chain goes straight to the download.
                                getPressureData();

                            }

                        }
                    }
                }.start();
            }
        }
    }

    private void getPressureData() {
        initdatas();
    }

    private void dialogDismiss(AlertDialog dialog) {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();

            }
        }
    }

    /**
     * Shows the upload button whenever the device is offline. Online, it only hides the button,
     * and only once no pending readings remain; pending medication times are not counted.
     */
    public void showSyncNotify() {
        if (!WifiUtils.isNetConnected(this)) {
            if (cb_data_commit.getVisibility() == View.GONE) {
                cb_data_commit.setVisibility(View.VISIBLE);
            }
        } else {
            searchUnUpload();
            if (cb_data_commit.getVisibility() == View.VISIBLE) {
                if (UnUpload == null || UnUpload.size() <= 0) {
                    cb_data_commit.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        showSyncNotify();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mtitlePopupWindow != null) {
            mtitlePopupWindow.dismiss();
        }
        if (addDialog != null) {
            addDialog.dismiss();
        }
    }

    public void showDialog(boolean b) {

        // Offline the bar is always hidden, whatever b is. The change is posted to the UI thread
        // because worker threads and network callbacks also call this method.
        final boolean showNow = WifiUtils.isNetConnected(this) ? b : false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (showNow) {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * 搜索没有上传的数据
     */
    private void searchUnUpload() {
        // updateState 0 marks readings not yet on the server; medicateId -1 marks medication times
        // not yet sent.
        if (UnUpload != null) {
            UnUpload = new ArrayList<>();
        }
        if (UnUploadMedicate != null) {
            UnUploadMedicate = new ArrayList<>();
        }
        UnUpload = LitePalUtils.searchAllData("updateState = 0", BloodPreercordDb.class);
        UnUploadMedicate = LitePalUtils.searchAllData("medicateId=-1", HospitalRecordDb.class);
    }

    //把没同步的数据批量上传至服务器
    List<BloodCopyEntity> bloodAddEntities = new ArrayList<>();

    /**
     * Sends every pending reading in one batch request. The list is held in pending, so the rows
     * marked uploaded are exactly the ones sent, even if UnUpload is replaced meanwhile. Success
     * sets each of them to updateState 1 and goes on to the download. An empty result, a refusal
     * or any other code keeps them pending and rereads the tables. Offline, the tables are reread
     * and the failure toast is shown.
     */
    private void upLosdPressure() {
        if (UnUpload != null && UnUpload.size() > 0) {
            bloodAddEntities.clear();
            final List<BloodPreercordDb> pending = UnUpload;
            for (int i = 0; i < pending.size(); i++) {
                BloodPreercordDb bloodPreercordDb = pending.get(i);
                BloodCopyEntity pressureEntity = new BloodCopyEntity();
                pressureEntity.setDbpblood(bloodPreercordDb.getDbpblood());
                pressureEntity.setLrarm(bloodPreercordDb.getLrarm());
                pressureEntity.setPulse(bloodPreercordDb.getPulse());
                pressureEntity.setDescription(bloodPreercordDb.getDescription());
                pressureEntity.setSbpblood(bloodPreercordDb.getSbpblood());
                pressureEntity.setTestdate(bloodPreercordDb.getTestdate());
                pressureEntity.setTesttime(bloodPreercordDb.getTesttime());
                pressureEntity.setBztime(bloodPreercordDb.getBztime());
                BloodCopyEntity.DoctorBean doctor = new BloodCopyEntity.DoctorBean();
                doctor.setDoctid(bloodPreercordDb.getDoctid());
                pressureEntity.setDoctor(doctor);
                BloodCopyEntity.PatientNumberBean patientNumber = new BloodCopyEntity.PatientNumberBean();
                patientNumber.setUid(bloodPreercordDb.getUid());
                pressureEntity.setPatientNumber(patientNumber);
                BloodCopyEntity.BranchBean branchBean = new BloodCopyEntity.BranchBean();
                // The department id is parsed from the stored string for each entry.
                branchBean.setKsid(Integer.parseInt(BaseApplication.deptId));
                pressureEntity.setBranch(branchBean);

                bloodAddEntities.add(pressureEntity);
            }
            if (WifiUtils.isNetConnected(PressureMeasurementActivity.this)) {
                final String file = new Gson().toJson(bloodAddEntities);
                final String url = ReqUrl.bloodPressureApi_addBloodPressure;
                final RequestParams requestParams = new RequestParams("UTF-8");


                requestParams.addBodyParameter("file", file);
                requestParams.addBodyParameter("hospitalid", BaseApplication.hospitalid);
                com.selrovia.hospital.util.LogUtil.i("", "url=" + url + file.toString());
                ConnectionUtils cu = new ConnectionUtils();
                cu.sendPostRequest(url, requestParams, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        com.selrovia.hospital.util.LogUtil.d("", "ok----------" + result);
                        try {
                            com.selrovia.hospital.util.LogUtil.i("", "result=" + result);
                            LocalUtils.write("PressureMeasurementActivity.class", "批量上传血压url--" + url + "?file=" + file + "\nresult--" + result);
                            JSONObject json = new JSONObject(result);
                            if (TextUtils.isEmpty(json.getString("result"))) {
                                handler.sendEmptyMessage(UnUpload_FAIL_HINT);
                                return;
                            }
                            JSONObject rel = json.getJSONObject("result");
                            JSONObject status = rel.getJSONObject("status");
                            int code = status.getInt("code");
                            String msg = status.getString("msg");
                            if (code == 0 && msg.equals("last mark samll two hour")) {
                                //该病人两小时有过标记，无法更改
                                handler.sendEmptyMessage(UnUpload_FAIL_HINT);
                            } else if (1 == code && msg.equals("ok")) {
                                JSONObject jsonObject = new JSONObject(result);
                                String json1 = jsonObject.getJSONObject("result").getString("data");
                                // Marks only the rows that were in this batch.
                                for (BloodPreercordDb uploaded : pending) {
                                    uploaded.setUpdateState(1);
                                    uploaded.update(uploaded.getId());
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
                    public void onError(Throwable throwable, boolean b) {
                        showDialog(false);
                        handler.sendEmptyMessage(700);
                    }

                    @Override
                    public void onCancelled(CancelledException e) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            } else {
                parseData();
                handler.sendEmptyMessage(UnUpload_FAIL_HINT);
            }
        } else {
            // With nothing pending, the chain re-enters getSyncData, which then goes on to the
            // download. The bar is hidden first, or getSyncData would take this sync's own bar
            // for another one and stop.
            showDialog(false);
            handler.sendEmptyMessage(GETSYNC);
        }

    }

    @Override
    public void receivedDecodedData(ArrayList<SymbologyData> decodedData) {
        if (decodedData == null || decodedData.size() <= 0) {
            return;
        }
        SymbologyData symbologyData = decodedData.get(0);
        scanXUtils.playSound(this, 0, 1);
        String str = symbologyData.getData();
        boolean isutf8 = CharsetUtils.isUTF8(symbologyData.getBytes());
        try {
            str = isutf8 ? new String(symbologyData.getBytes(), "UTF-8") : new String(symbologyData.getBytes(), "GBK");
        } catch (Exception e) {
            e.printStackTrace();
        }
        com.selrovia.hospital.util.LogUtil.d(TAG, "receivedDecodedData方法扫描的值:" + str);
        if (str == null || str.equals("")) {
            return;
        }
        final String scanValue = str.trim();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                scanScreenData(scanValue);
            }
        });
    }


    @Override
    public Object onBackData(Object obj) {
        boolean isYiTiJi = false;
        if (obj instanceof String) {
            String str = (String) obj;
            isYiTiJi = str.contains(MyConstant.YiTiJiModel);
        }
        if (isYiTiJi) {
            handler.sendEmptyMessageDelayed(YITIJI, MyConstant.YITIJIFRESHTIME);
        }
        String string = (String) obj;
        if (string.contains("android.provider.sdlMessage")) {
            scanScreenData(StringUtils.getString(string).replace("android.provider.sdlMessage", ""));
        } else if (string.contains("com.android.action.BARCODE")) {
            scanScreenData(StringUtils.getString(string).replace("com.android.action.BARCODE", ""));
        } else if (string.contains("android.intent.action.SCANRESULT")) {
            scanScreenData(StringUtils.getString(string).replace("android.intent.action.SCANRESULT", ""));
        } else if (string.contains("android.intent.ACTION_DECODE_DATA")) {
            scanScreenData(StringUtils.getString(string).replace("android.intent.ACTION_DECODE_DATA", ""));
        } else if (string.contains("com.honeywell.testbroadcast")) {
            scanScreenData(StringUtils.getString(string).replace("com.honeywell.testbroadcast", ""));
        } else if (string.contains("com.android.server.scannerservice.broadcast")) {
            scanScreenData(StringUtils.getString(string).replace("com.android.server.scannerservice.broadcast", ""));
        } else if (string.contains("android.intent.action.BARCODEDATA")) {
            scanScreenData(StringUtils.getString(string).replace("android.intent.action.BARCODEDATA", ""));
        } else if (string.contains("lachesis_barcode_value_notice_broadcast")) {
            scanScreenData(StringUtils.getString(string).replace("lachesis_barcode_value_notice_broadcast", ""));
        } else if (string.contains("com.barcode.sendBroadcast")) {
            scanScreenData(StringUtils.getString(string).replace("com.barcode.sendBroadcast", ""));
        } else if (LocalUtils.judgeMODEL("TE5")) {
            scanScreenData(StringUtils.getString(string));
        }
        return "";
    }

    /**
     * 提示患者位置
     */
    private void dingWeiItem(final int i) {
        runOnUiThread(new Runnable() {//触发控件需要在主线程执行
            @Override
            public void run() {
                if (hospitalRecordDbList != null && mGridView != null) {
                    if (i > 0 && i < hospitalRecordDbList.size()) {
                        mGridView.scrollToPosition(i);
                    }
                }
            }
        });
    }

    /**
     * 根据扫码结果定位患者
     */
    private void scanScreenData(String inhosnumber) {
        // Finds the patient for a scanned code and opens entry. With the digits-only setting,
        // non-digits are removed first. NativeMethodUtils.matchPatient tests each row against its
        // admission number, system id and wristband number, using the stored scan settings. The
        // first match shows a toast, scrolls to the row and goes through onItemClickListener. An
        // empty grid ends with no message at all.
        String inhosnumber2 = inhosnumber;
        if (hospitalRecordDbList != null && hospitalRecordDbList.size() > 0) {
            if (LocalUtils.getSaoMaSheZhiOnlyNumber(PressureMeasurementActivity.this)) {
                inhosnumber2 = StringUtils.getNumberString(StringUtils.getString(inhosnumber));
            }

            String[] smsz = LocalUtils.getSaoMaSheZhi(this);

            int sumLenth = LocalUtils.getSaoMaBWLenth(this);
            String str = LocalUtils.getSaoMaBWStr(this);

            com.selrovia.hospital.util.LogUtil.d(TAG, "onBackData方法扫描的值:inhosnumber1=" + inhosnumber + ";inhosnumber2=" + inhosnumber2 + ";smsz=" + Arrays.toString(smsz) + ";sumLenth=" + sumLenth + ";str=" + str);
            LocalUtils.write(TAG, "血压scanScreenData方法中inhosnumber值:inhosnumber1=" + inhosnumber + ";inhosnumber2=" + inhosnumber2 + ";smsz=" + Arrays.toString(smsz) + ";sumLenth=" + sumLenth + ";str=" + str);

            boolean isEquals = false;

            for (int i = 0; i < hospitalRecordDbList.size(); i++) {
                final HospitalRecordDb xy = hospitalRecordDbList.get(i);

                boolean isMatch = NativeMethodUtils.matchPatient(inhosnumber2, StringUtils
                        .getString(xy.getInhosnumber()), StringUtils.getString(xy.getPatientHISId()), smsz, sumLenth, str, StringUtils.getString(xy.getWandaihao()));
                if (isMatch) {
                    isEquals = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(PressureMeasurementActivity.this, "请注意正在测" + StringUtils.getString(xy.getBednumber()) + "床" + StringUtils.getString(xy.getName()), 0);
                        }
                    });
                    dingWeiItem(i);
                    onItemClickListener(i);
                    break;

                }
            }
            if (!isEquals) {

                ToastShow.toastShow(PressureMeasurementActivity.this, "无此患者");


            }
        }
    }

    /**
     * Returns the current device time formatted as yyyy-MM-dd HH:mm:ss.
     */
    private String getTime(String key, String format) {

        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        return df.format(c.getTime());//当前时间

    }

    /**
     * Pressure删除数据
     *
     * @param obj
     */
    private void delBloodPress(final Object obj, final ListViewAdapter dapter) {
        // Deletes a reading or a medication time from the open dialog. Offline, only rows that
        // were never sent can be removed, and only locally. Online, a reading still at bpid -1 or
        // a medication time at -2 is refused with a request to refresh. Otherwise the server
        // delete runs, and the local copy is removed only on code 1.
        if (obj instanceof BloodPreercordDb) {
            final BloodPreercordDb bloodPreercordDb = (BloodPreercordDb) obj;
            // Offline, a reading already sent (updateState not 0) is refused, because the server
            // copy would remain.
            if (!WifiUtils.isNetConnected(this) && bloodPreercordDb.getUpdateState() != 0) {
                handler.sendEmptyMessage(DELETE_INVALID_HINT);
                return;
            }
            // The confirm button is disabled before any request, so repeated taps cannot send the
            // delete twice.
            dialog_confirm.setClickable(false);
            dialog_confirm.setFocusable(false);
            if (WifiUtils.isNetConnected(this)) {

                if (bloodPreercordDb.getBpid() == -1) {
                    handler.sendEmptyMessage(DELETE_NO_HINT);
                } else {
                    final String url = ReqUrl.bloodPressureApi_removeBloodPressure + "?bpId=" + bloodPreercordDb.getBpid();
                    com.selrovia.hospital.util.LogUtil.i("", "url=" + url);
                    ConnectionUtils cu = new ConnectionUtils();
                    cu.sendGetRequest(url, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            com.selrovia.hospital.util.LogUtil.d("", "ok----------" + result);
                            try {
                                com.selrovia.hospital.util.LogUtil.i("", "result=" + result);
                                JSONObject json = new JSONObject(result);
                                JSONObject rel = json.getJSONObject("result");
                                JSONObject status = rel.getJSONObject("status");
                                int code = status.getInt("code");
                                if (1 == code) {
                                    // The deleted reading is dropped from the dialog list by its
                                    // server id before the tables are reread.
                                    for (int i = 0; i < tempList.size(); i++) {
                                        BloodPreercordDb bloodPreercordDb1 = (BloodPreercordDb) tempList.get(i);
                                        if (bloodPreercordDb1.getBpid() == bloodPreercordDb.getBpid()) {
                                            tempList.remove(i);
                                        }
                                    }

                                    LitePal.delete(BloodPreercordDb.class, bloodPreercordDb.getId());
                                    dialogAdapter.notifyDataSetChanged();
                                    handler.sendEmptyMessage(GETDATA_HINT);
                                } else {
                                    handler.sendEmptyMessage(700);
                                }

                            } catch (JSONException e) {
                                handler.sendEmptyMessage(300);
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable throwable, boolean b) {
                            handler.sendEmptyMessage(800);
                        }

                        @Override
                        public void onCancelled(CancelledException e) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                }
            } else {
                // Offline only pending rows reach here, so removing the local row is the whole
                // deletion.
                for (int i = 0; i < tempList.size(); i++) {
                    BloodPreercordDb bloodPreercordDb1 = (BloodPreercordDb) tempList.get(i);
                    if (bloodPreercordDb1.getId() == bloodPreercordDb.getId()) {
                        tempList.remove(i);
                    }
                }

                LitePal.delete(BloodPreercordDb.class, bloodPreercordDb.getId());

                // A new adapter and a height recalculation resize the dialog list to the remaining
                // rows.
                dialogAdapter = new ListViewAdapter(tempList);
                dialog_listview.setAdapter(dialogAdapter);
                ListUtils.setListViewHeight(dialog_listview);
                handler.sendEmptyMessage(GETDATA_HINT);
            }


        } else if (obj instanceof HospitalRecordDb) {
            final HospitalRecordDb bloodPreercordDb = (HospitalRecordDb) obj;
            // Offline, a medication time is refused unless it is still pending at -1.
            if (!WifiUtils.isNetConnected(this) && bloodPreercordDb.getMedicateId() != -1) {
                handler.sendEmptyMessage(DELETE_INVALID_HINT);
                return;
            }
            dialog_confirm.setClickable(false);
            dialog_confirm.setFocusable(false);
            if (WifiUtils.isNetConnected(this)) {

                if (bloodPreercordDb.getMedicateId() == -2) {
                    handler.sendEmptyMessage(DELETE_NO_HINT);
                } else {
                    final String url = ReqUrl.bloodPressureApi_deleteMedicationTime + "?uhid=" + bloodPreercordDb.getUhid();
                    com.selrovia.hospital.util.LogUtil.i("", "url=" + url);
                    ConnectionUtils cu = new ConnectionUtils();
                    cu.sendGetRequest(url, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            com.selrovia.hospital.util.LogUtil.d("", "ok----------" + result);
                            try {
                                com.selrovia.hospital.util.LogUtil.i("", "result=" + result);
                                JSONObject json = new JSONObject(result);
                                JSONObject rel = json.getJSONObject("result");
                                JSONObject status = rel.getJSONObject("status");
                                int code = status.getInt("code");
                                if (1 == code) {
                                    for (int i = 0; i < tempList.size(); i++) {
                                        HospitalRecordDb bloodPreercordDb1 = (HospitalRecordDb) tempList.get(i);
                                        if (bloodPreercordDb1.getUhid() == bloodPreercordDb.getUhid()) {
                                            tempList.remove(i);
                                        }
                                    }
                                    // Setting -2 and clearing the time leaves the row as one with
                                    // no mark, so it is neither shown nor sent again.
                                    LitePalUtils.updateAll(HospitalRecordDb.class, "medicateId", -2, "uhid=" + bloodPreercordDb.getUhid());
                                    LitePalUtils.updateAll(HospitalRecordDb.class, "medicationTime", "", "uhid=" + bloodPreercordDb.getUhid());
                                    dialogAdapter = new ListViewAdapter(tempList);
                                    dialog_listview.setAdapter(dialogAdapter);
                                    ListUtils.setListViewHeight(dialog_listview);
                                    handler.sendEmptyMessage(GETDATA_HINT);
                                } else {
                                    handler.sendEmptyMessage(700);
                                }

                            } catch (JSONException e) {
                                handler.sendEmptyMessage(300);
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable throwable, boolean b) {
                            handler.sendEmptyMessage(800);
                        }

                        @Override
                        public void onCancelled(CancelledException e) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                }

            } else {
                for (int i = 0; i < tempList.size(); i++) {
                    HospitalRecordDb bloodPreercordDb1 = (HospitalRecordDb) tempList.get(i);
                    if (bloodPreercordDb1.getUhid() == bloodPreercordDb.getUhid()) {
                        tempList.remove(i);
                    }
                }

                LitePalUtils.updateAll(HospitalRecordDb.class, "medicateId", -2, "uhid=" + bloodPreercordDb.getUhid());
                LitePalUtils.updateAll(HospitalRecordDb.class, "medicationTime", "", "uhid=" + bloodPreercordDb.getUhid());
                dialogAdapter = new ListViewAdapter(tempList);
                dialog_listview.setAdapter(dialogAdapter);
                ListUtils.setListViewHeight(dialog_listview);
                handler.sendEmptyMessage(GETDATA_HINT);
            }


        }

    }


    /**
     * Holds the views of one dialog list row; xUtils fills the fields from the annotations.
     */
    class DialogViewHolder {
        @ViewInject(R.id.tv_record_time)
        TextView tvRecordTime;
        @ViewInject(R.id.tv_law_value)
        TextView tv_law_value;
        @ViewInject(R.id.tv_height_value)
        TextView tv_height_value;

        @ViewInject(R.id.tv_rate)
        TextView tv_rate;
        @ViewInject(R.id.xiegang)
        TextView xiegang;
        @ViewInject(R.id.remove_image)
        ImageView removeImage;

        public DialogViewHolder(View convertView) {
            x.view().inject(this, convertView);
        }
    }

    /**
     * Every count and item comes from the activity's tempList field, so the adapter shows whatever
     * tempList holds when it is asked.
     */
    private class ListViewAdapter extends BaseAdapter {

        public ListViewAdapter(List list) {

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
        public View getView(final int position, View view, ViewGroup parent) {
            DialogViewHolder holder;
            if (view == null) {
                view = View.inflate(PressureMeasurementActivity.this, R.layout.item_pressuredialog, null);
                holder = new DialogViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (DialogViewHolder) view.getTag();
            }
            Object obj = tempList.get(position);
            if (obj instanceof BloodPreercordDb) {
                final BloodPreercordDb db = (BloodPreercordDb) obj;
                // For a "yyyy-MM-dd HH:mm:ss" value, index 10 is the space, so the text shown is "
                // HH:mm" with a leading space. The length check keeps index 16 in range.
                if (!TextUtils.isEmpty(db.getTesttime()) && db.getTesttime().length() >= 18) {

                    holder.tvRecordTime.setText(db.getTesttime().substring(10, 16));
                }
                // A normal reading shows high/low and pulse; any other description shows only its
                // state label in the slash view.
                if (db.getDescription() == 0) {
                    holder.tv_height_value.setText(db.getSbpblood() + "");
                    holder.tv_law_value.setText(db.getDbpblood() + "");
                    holder.xiegang.setText("/");
                    holder.tv_rate.setText(db.getPulse() + "");
                } else {
                    holder.tv_height_value.setText("");
                    holder.tv_law_value.setText("");
                    holder.xiegang.setText(NativeMethodUtils.getStateSelectDpStr(db.getDescription()));
                    holder.tv_rate.setText("");
                }
                holder.removeImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showDelDialog(position, ListViewAdapter.this);
                    }
                });

            } else if (obj instanceof HospitalRecordDb) {
                final HospitalRecordDb bloodPreercordDb = (HospitalRecordDb) obj;
                if (!bloodPreercordDb.getMedicationTime().equals("")) {
                    // A medication time containing "-" is taken as a full date and time; otherwise
                    // it is formatted as hours and minutes.
                    if (bloodPreercordDb.getMedicationTime().contains("-")) {
                        holder.xiegang.setText(MyTime.getSFTime(MyTime.getTimeByDate(bloodPreercordDb.getMedicationTime())));
                    } else {
                        holder.xiegang.setText(MyTime.getHm(bloodPreercordDb.getMedicationTime()));
                    }
                } else {
                    holder.xiegang.setText("");
                }
                holder.tvRecordTime.setText("");
                holder.tv_height_value.setText("");
                holder.tv_law_value.setText("");
                holder.tv_rate.setText("");
                holder.removeImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showDelDialog(position, ListViewAdapter.this);
                    }
                });
            }

            return view;
        }
    }

    /**
     * Holds the views of one patient card and keeps the root view for the click handlers.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tv_benNum)
        TextView tv_benNum;
        @ViewInject(R.id.tv_patientName)
        TextView tv_patientName;
        @ViewInject(R.id.tv_patientNum)
        TextView tv_patientNum;
        @ViewInject(R.id.tv_site)
        TextView tv_site;
        @ViewInject(R.id.tv_gy)
        TextView tv_gy;
        @ViewInject(R.id.tv_dy)
        TextView tv_dy;
        @ViewInject(R.id.tv_xl)
        TextView tv_xl;
        @ViewInject(R.id.tv_time)
        TextView tv_time;
        @ViewInject(R.id.tv_age)
        TextView tv_age;
        @ViewInject(R.id.ll_data)
        LinearLayout ll_data;
        @ViewInject(R.id.layout_ll)
        LinearLayout layout_ll;
        @ViewInject(R.id.iv_clock)
        ImageView iv_clock;
        @ViewInject(R.id.tv_clock)
        TextView tv_clock;

        private View view;

        public ViewHolder(View view) {
            super(view);
            x.view().inject(this, view);
            this.view = view;
        }
    }

    /**
     * Binds one card per row of hospitalRecordDbList, showing bed, name, number, age, the
     * medication clock and the latest reading of mDate.
     */
    public class PressureMeasurementAdapter extends RecyclerView.Adapter<ViewHolder> {


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = View.inflate(PressureMeasurementActivity.this, R.layout.item_pressure, null);
            return new ViewHolder(inflate);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            HospitalRecordDb hospitalRecordDb = hospitalRecordDbList.get(position);
            holder.tv_benNum.setText(StringUtils.getString(hospitalRecordDb.getBednumber()));
            holder.tv_patientName.setText(StringUtils.getString(hospitalRecordDb.getName()));

            // The clock icon appears only when a medication time is stored.
            if (!hospitalRecordDb.getMedicationTime().equals("")) {
                holder.iv_clock.setVisibility(View.VISIBLE);
                if (hospitalRecordDb.getMedicationTime().contains("-")) {
                    holder.tv_clock.setText(MyTime.getSFTime(MyTime.getTimeByDate(hospitalRecordDb.getMedicationTime())));
                } else {
                    holder.tv_clock.setText(MyTime.getHm(hospitalRecordDb.getMedicationTime()));
                }
            } else {
                holder.iv_clock.setVisibility(View.GONE);
                holder.tv_clock.setText("");
            }
            String onlyInhosNumber = StringUtils.getString(hospitalRecordDb.getInhosnumber());

            if (isXSJZH) {
                onlyInhosNumber = StringUtils.getString(hospitalRecordDb.getPatientHISId());
            }
            // Long numbers show only their last six characters after an ellipsis: "123456789"
            // shows as "…456789".
            if (onlyInhosNumber.length() > 6) {
                holder.tv_patientNum.setText("…" + onlyInhosNumber.substring(onlyInhosNumber.length() - 6, onlyInhosNumber.length()));
            } else {
                holder.tv_patientNum.setText(onlyInhosNumber);
            }
            if ("2".equals(hospitalRecordDb.getSex())) {
                holder.tv_age.setTextColor(Color.parseColor("#F14794"));
                holder.tv_age.setText("♀" + StringUtils.getString(hospitalRecordDb.getAge()));
            } else {
                holder.tv_age.setTextColor(Color.parseColor("#467AB8"));
                holder.tv_age.setText("♂" + StringUtils.getString(hospitalRecordDb.getAge()));
            }
            BloodPreercordDb bloodPreercordDb = null;
            // listBP is newest first, so its first entry is the latest reading of mDate.
            if (hospitalRecordDb.listBP != null && hospitalRecordDb.listBP.size() > 0) {
                bloodPreercordDb = hospitalRecordDb.listBP.get(0);
            }
            if (bloodPreercordDb == null) {
                holder.ll_data.setVisibility(View.GONE);
            } else {
                holder.ll_data.setVisibility(View.VISIBLE);
                if (bloodPreercordDb.getDescription() == 0) {
                    holder.layout_ll.setVisibility(View.VISIBLE);
                    // 0 shows L and 1 shows R.
                    if (bloodPreercordDb.getLrarm() == 0) {
                        holder.tv_site.setText("L");
                    } else if (bloodPreercordDb.getLrarm() == 1) {
                        holder.tv_site.setText("R");
                    }
                    // Status 1 is shown in red, 2 in light blue and 3 in gray.
                    if (bloodPreercordDb.getSbpstatus() == 1) {
                        holder.tv_gy.setTextColor(getResources().getColor(R.color.red));
                    } else if (bloodPreercordDb.getSbpstatus() == 2) {
                        holder.tv_gy.setTextColor(getResources().getColor(R.color.qianlan));
                    } else if (bloodPreercordDb.getSbpstatus() == 3) {
                        holder.tv_gy.setTextColor(getResources().getColor(R.color.gray_666666));
                    }
                    holder.tv_gy.setText(bloodPreercordDb.getSbpblood() + "");

                    if (bloodPreercordDb.getDbpstatus() == 1) {
                        holder.tv_dy.setTextColor(getResources().getColor(R.color.red));
                    } else if (bloodPreercordDb.getDbpstatus() == 2) {
                        holder.tv_dy.setTextColor(getResources().getColor(R.color.qianlan));
                    } else if (bloodPreercordDb.getDbpstatus() == 3) {
                        holder.tv_dy.setTextColor(getResources().getColor(R.color.gray_666666));
                    }
                    holder.tv_dy.setText(bloodPreercordDb.getDbpblood() + "");
                    holder.tv_xl.setText(bloodPreercordDb.getPulse() + "");
                } else {
                    holder.layout_ll.setVisibility(View.GONE);
                    holder.tv_site.setText(NativeMethodUtils.getStateSelectDpStr(bloodPreercordDb.getDescription()));
                }
                if (bloodPreercordDb.getAm() == 0) {
                    holder.tv_time.setText(MyTime.getWantDate(bloodPreercordDb.getTesttime(), "HH:mm"));
                } else {

                    String wantDate = MyTime.getWantDate(bloodPreercordDb.getTesttime(), "HH:mm");
                    holder.tv_time.setText(wantDate);
                }
            }

            // A double tap, keyed on the patient's uhid, opens entry through the isClick callback.
            holder.view.setOnClickListener(new DoubleClickListener(PressureMeasurementActivity.this, StringUtils.getString(hospitalRecordDb.getUhid() + "")) {
                @Override
                public void onDoubleClick(View v) {
                    isClick(new OnBackInterface() {
                        @Override
                        public Object onBackData(Object obj) {
                            onItemClickListener(position);
                            return null;
                        }
                    });
                }
            });
            holder.view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press opens the manual dialog, whatever add_mode is set to.
                    selectItemBloodPreercordDb = hospitalRecordDbList.get(position);
                    if (sfZD == 1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setDateTime();
                            }
                        });
                    }
                    showAddDialog(selectItemBloodPreercordDb);
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            return hospitalRecordDbList.size();
        }
    }
}
