/*
 * Shows a paged, pull-to-refresh list of patients fetched from the server and lets a long press on
 * a row open a popup for recording blood sugar, blood pressure, temperature, oxygen and pulse, or
 * insulin, or for removing the patient from the virtual ward. A load starts when GETDATA reaches
 * the handler, which calls getPatientData; that method builds the list URL from the filter fields
 * and passes it to sendGetData. Responses arrive in dealResult, which picks a branch by comparing
 * the URL with the stored request URLs, parses rows into dataList, and posts 200 or 100 back so
 * setAdapterOrNotify can rebuild or refresh the adapter. The popup and all dialogs share state
 * through fields: clickPatientBean is the long-pressed patient, index_add is the measurement kind,
 * and mYear, mMonth, mDay and mDate hold the chosen test date. Device readings come back through
 * onActivityResult, which uses index_add and testTime to upload the value with the matching add
 * method.
 */
package com.selrovia.hospital.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quatevia.barcode.SymbologyData;
import com.quatevia.barcode.camera.DecoderLibrary.DecoderLibraryCallBack;
import com.selrovia.hospital.R;
import com.selrovia.hospital.adapter.ListViewBaseAdapter;
import com.selrovia.hospital.adapter.SpinnerAdapterMe;
import com.selrovia.hospital.bean.BloodSugarBean;
import com.selrovia.hospital.bean.BloodSugarBeanIntl;
import com.selrovia.hospital.bean.BlueDeviceBean;
import com.selrovia.hospital.bean.DeptBeanList;
import com.selrovia.hospital.bean.DoctorApi_getYaoPinList;
import com.selrovia.hospital.bean.PatientBean;
import com.selrovia.hospital.bean.PatientBeanList;
import com.selrovia.hospital.bean.PatientInHospitalApi_getFictitiousList;
import com.selrovia.hospital.bean.PatientInfo;
import com.selrovia.hospital.bean.SubTypeBean;
import com.selrovia.hospital.bean.TemperatureBean;
import com.selrovia.hospital.constant.HOSPITAL;
import com.selrovia.hospital.constant.MyConstant;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.model.OneBloodPressEntity;
import com.selrovia.hospital.model.XueYangEntity;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.picker.MyDatePicker;
import com.selrovia.hospital.picker.MyDialogTimePicker;
import com.selrovia.hospital.picker.ScrollerNumberPicker;
import com.selrovia.hospital.util.AppManager;
import com.selrovia.hospital.util.CharsetUtils;
import com.selrovia.hospital.util.ConnectionUtils;
import com.selrovia.hospital.util.DateTimeUtils;
import com.selrovia.hospital.util.JumpUIUtils;
import com.selrovia.hospital.util.LocalUtils;
import com.selrovia.hospital.util.LogUtil;
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.NativeMethodUtils;
import com.selrovia.hospital.util.NotificationUtils;
import com.selrovia.hospital.util.SharedPreferencesUtils2;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.ToastShow;
import com.selrovia.hospital.util.ToastUtil;
import com.selrovia.hospital.util.UIUtils;
import com.selrovia.hospital.util.WifiUtils;
import com.selrovia.hospital.view.CircularImageView;
import com.selrovia.hospital.view.DeleteDialog;
import com.selrovia.hospital.view.MyListView;
import com.selrovia.hospital.view.popupbutton.PopupAdapter;
import com.selrovia.hospital.view.popupbutton.PopupButton;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;
import org.xutils.common.Callback;
import org.xutils.common.Callback.CancelledException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class VirtualRoomActivity extends BaseActivity implements OnClickListener, RadioGroup.OnCheckedChangeListener, DecoderLibraryCallBack {
    /**
     * Message code the handler treats as "reload the list". The refresh listener, onResume, the
     * department popup and several success callbacks send it, so every reload runs through
     * getPatientData on the UI thread.
     */
    public static final int GETDATA = 10;
    private static final String TAG = "PatientManage-------";
    /**
     * Intent extra key that switchActivity2 fills with 10 for the in-department tab (type 1) or 11
     * for the follow-up tab (type 3).
     */
    public static final String PATIENTMANAGER2INHOSPITAL = "key_flag";
    @ViewInject(R.id.cb_zhuanzhen)
    private CheckBox cb_zhuanzhen;
    @ViewInject(R.id.iv_home)
    private ImageView iv_home;
    @ViewInject(R.id.iv_msg)
    private ImageView iv_msg;
    private BaseApplication app = null;
    @ViewInject(R.id.cb_add_patient)
    private CheckBox cbAddPatient;
    @ViewInject(R.id.cb_search)
    private CheckBox cbSearch;
    @ViewInject(R.id.cb_baobiao)
    private CheckBox cb_baobiao;
    @ViewInject(R.id.tv_username)
    private TextView tv_username;
    @ViewInject(R.id.tv_bed_num)
    private TextView tvBedNum;
    @ViewInject(R.id.iv_photo)
    private CircularImageView iv_photo;
    @ViewInject(R.id.rl_home)
    private RelativeLayout rl_home;
    @ViewInject(R.id.tv_patient_num)
    private TextView tvPatientNum;
    @ViewInject(R.id.tv_handle_date)
    private TextView tvHandleDate;
    @ViewInject(R.id.tv_curr_doctor)
    private TextView tvCurrDoctor;
    @ViewInject(R.id.tv_consultation_status)
    private TextView tv_consultation_status;
    @ViewInject(R.id.tv_top_hospital)
    private TextView tv_top_hospital;
    @ViewInject(R.id.tv_inHospital_ks)
    private TextView tv_inHospital_ks;
    @ViewInject(R.id.tv_inHospital_yy)
    private TextView tv_inHospital_yy;
    private String b_date = "";
    private String e_date = "";
    private String h_inHosnumber = "";
    /**
     * Rows shown in the list. MyAdapter.getView reads this field directly, so any change here
     * appears on the next notify. A fresh load clears it and parseJson appends each parsed page to
     * it.
     */
    private List<PatientBeanList.PatientBean> dataList = new ArrayList<>();
    /**
     * Replaced by a new instance on every fresh load; kept and only notified when a page is
     * appended (addMore true).
     */
    private MyAdapter adapter;
    private int first = 0;
    /**
     * Action popup opened by a long press. dismissPopuWindow sets it back to null, so each long
     * press builds a new one.
     */
    private PopupWindow popupWindow;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Holding object that parseJson reuses. Its data list is cleared before each parse, so it only
     * ever holds the most recent page; dealResult also clears it on fresh loads.
     */
    private PatientBeanList patientBeanList;
    /**
     * Full URL of the last list request. dealResult uses endsWith against it to recognise the list
     * response, so it must be set before sendGetData is called.
     */
    private String urlGetPatientData;
    /**
     * Built only in onCheckedChanged when type is 4; dealResult matches the department-list
     * response against it.
     */
    private String urlGetDepartment;
    @ViewInject(R.id.progressBar)
    private ProgressBar progressBar;
    /**
     * Progress bar inside the insulin dialog. isShowProgressBar switches it together with the main
     * bar when both exist.
     */
    private ProgressBar progressBarDialog;
    @ViewInject(R.id.pbtn_selector)
    private PopupButton pbtn_selector;
    /**
     * Department name chosen in the department popup. Position 0 is the placeholder entry and
     * resets this to an empty string.
     */
    private String deptName = "";
    private DeleteDialog deleteDialog;
    @ViewInject(R.id.rel_head)
    private RelativeLayout relHead;
    @ViewInject(R.id.tv_top_title)
    private TextView tv_top_title;
    /**
     * Date field of the insulin dialog. It is kept as a field so the date picker can write the
     * chosen day back into it.
     */
    private TextView tv_date_insulin;
    private TextView tv_tishi;
    @ViewInject(R.id.rl_menu)
    private RelativeLayout rl_menu;
    @ViewInject(R.id.ll_func)
    private LinearLayout ll_func;
    @ViewInject(R.id.rb_type_radio)
    private RadioGroup rbTypeRadio;
    /**
     * Confirm and cancel buttons shared by the insulin dialog and the reason dialog; whichever
     * dialog opens last overwrites them.
     */
    private Button dialog_confirm;
    private Button dialog_cancel;
    private Button mConfirm;
    private Button mCancel;
    private TextView content;
    private EditText ed_reason;
    /**
     * Date text in "yyyy-MM-dd" form, written by updateDateDisplay. Test timestamps are built as
     * mDate plus the picker's hour and minute plus the current second, so it must be set before
     * any save.
     */
    private String mDate;
    /**
     * Time picker of the insulin dialog; saveInsulinData reads its hour and minute.
     */
    private MyDialogTimePicker tv_time;
    /**
     * Department names for the popup. parseDeptJson always puts a "select a department"
     * placeholder first, so the popup's position 0 means no filter.
     */
    private List<String> deptsList = new ArrayList<>();

    /**
     * GETDATA reloads the list. 200 and 100 end a refresh with or without rows. 700 and 800 report
     * a removal, 1200 and PATIENTMANAGEACTIVITY2CHATACTIVITY handle the department list, and the
     * others show a toast. Every message hides the main progress bar first.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressBar.setVisibility(View.GONE);
            switch (msg.what) {
                case GETDATA:
                    // Closes any open popup before reloading. getPatientData builds its URL from
                    // the fields, so the arguments passed here only reach the log line.
                    dismissPopuWindow();
                    getPatientData(type, docName, patName, shift);
                    break;
                // 200 means dealResult parsed at least one row; setAdapterOrNotify then rebuilds
                // or refreshes depending on addMore.
                case 200:
                    listview.onRefreshComplete();
                    progressBar.setVisibility(View.GONE);
                    setAdapterOrNotify();
                    break;

                // 100 means the server returned empty data. The list may already have been
                // cleared, so the adapter is still refreshed to show the empty state.
                case 100:
                    listview.onRefreshComplete();
                    Toast.makeText(context, "当前没有更多内容了", Toast.LENGTH_SHORT).show();
                    setAdapterOrNotify();
                    break;
                case MyConstant.requestSuccess:
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case MyConstant.requestErr:
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case 300:
                    Toast.makeText(context, "获取数据格式有误", Toast.LENGTH_SHORT).show();
                    break;
                case 400:
                    Toast.makeText(context, "网络请求失败，请检查网络", Toast.LENGTH_SHORT).show();
                    break;
                case 500:
                    Toast.makeText(context, "没有可用的网络，请在网络正常的情况下重试", Toast.LENGTH_SHORT).show();
                    break;
                case 600:
                    listview.onRefreshComplete();
                    Toast.makeText(context, "数据请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    break;
                case 700:  //移出患者列表
                    listview.onRefreshComplete();
                    Toast.makeText(context, "移除患者成功", Toast.LENGTH_SHORT).show();
                    // Removes the long-pressed row by object equality. This works only while
                    // clickPatientBean still refers to the instance inside dataList, which holds
                    // until one of the paths that null it runs.
                    dataList.remove(clickPatientBean);
                    clickPatientBean = null;
                    setAdapterOrNotify();
                    break;
                case 800:
                    listview.onRefreshComplete();
                    Toast.makeText(context, "移除患者失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    break;
                case PATIENTMANAGEACTIVITY2CHATACTIVITY:
                    Toast.makeText(context, "没有更多内容了", Toast.LENGTH_SHORT).show();
                    break;
                // Runs when the department list arrives. It builds the dropdown over deptsList and
                // installs it on the selector button.
                case 1200:
                    View contentView = inflater.inflate(R.layout.popup, null);
                    ListView lv = (ListView) contentView.findViewById(R.id.lv);
                    final PopupAdapter popupAdapter = new PopupAdapter(context, R.layout.popup_item, deptsList, R.drawable.selector_pop_select, R.drawable.selector_pop_press);
                    lv.setAdapter(popupAdapter);
                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            popupAdapter.setPressPostion(position);
                            popupAdapter.notifyDataSetChanged();
                            String s = deptsList.get(position);
                            pbtn_selector.setText(s);
                            pbtn_selector.hidePopup();
                            // 第一项为“请选择科室”，不作为筛选条件
                            if (position != 0) {
                                deptName = s;
                            } else {
                                deptName = "";
                            }
                            // Choosing a department changes the filter, so the list is reloaded
                            // through the usual GETDATA path.
                            handler.sendEmptyMessage(GETDATA);
                        }
                    });
                    pbtn_selector.setPopupView(lv);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Pull-to-refresh wrapper. mListView is the ListView inside it, and that list counts a loading
     * header row ahead of the data rows.
     */
    private PullToRefreshListView listview;
    private ListView mListView;
    //右侧菜单
    private MtitlePopupWindow mtitlePopupWindow;
    @ViewInject(R.id.tv_curre_status)
    private TextView tv_curre_status;
    @ViewInject(R.id.tv_consultation_hospital)
    private TextView tv_consultation_hospital;
    @ViewInject(R.id.suizen_image)
    private RadioButton rbSuizen;
    @ViewInject(R.id.kewai_image)
    private RadioButton rbKewai;
    @ViewInject(R.id.kenei_image)
    private RadioButton kenei_image;
    /**
     * Copy of the global role code, refreshed in onResume. onCreate branches on "0", "1" and "2"
     * to show or hide tabs and buttons.
     */
    private String roled;
    private int isReceiverCons = 0;
    /**
     * Chooses the message text in showDelDialog: 1 asks to start follow-up, 3 asks to remove the
     * patient. Cancelling resets it to 0.
     */
    private int isType = 0;
    @ViewInject(R.id.cons_image)
    private RadioButton cons_image;
    /**
     * One-based page number sent as pageNumber. Pulling down resets it to 1, and pulling up adds
     * one before the next request.
     */
    private int pageNum = 1;
    /**
     * List filters sent in the request URL. clearFilter resets all of them, and the search result
     * in onActivityResult sets patName, Ksid and ifmanage.
     */
    private String patName = "";
    private String patBed = "";
    private String docName = "";
    private String Ksid = "";
    private String ifmanage = "";
    /**
     * Current tab: 1 in-department, 2 consultation, 3 follow-up. Value 4 makes onCheckedChanged
     * show the department selector. It also decides the columns MyAdapter fills and which close
     * endpoint overSuifang calls.
     */
    private int type = 1;
    private String shift = "";
    private List<String> uidList = new ArrayList<>();
    /**
     * Zero-based data index of the last tapped row; switchActivity3 passes it along with the full
     * uid list.
     */
    private int currPosition;
    /**
     * First visible row, saved when scrolling stops and restored by setAdapterOrNotify after each
     * load.
     */
    private int position;

    /**
     * URL of the drug-list request. It is also the key dealResult uses to recognise that response.
     */
    String doctorApi_getYaoPinList;
    /**
     * Test timestamp captured when a device reading is started; the request-100 branch of
     * onActivityResult uploads the reading with this time.
     */
    private long testTime;

    /**
     * Patient chosen by a long press. The dialogs and upload methods read it without a null check
     * of their own, apart from the dialog entry checks. The row-click path, the 700 removal
     * message and the switchActivity methods set it back to null after use.
     */
    private PatientBeanList.PatientBean clickPatientBean;
    private int flag_reqestCode = -1;
    /**
     * True while a pull-up is appending the next page. When false, getPatientData and dealResult
     * clear the rows and setAdapterOrNotify builds a new adapter.
     */
    private boolean addMore;
    /**
     * Sent as "ywtype" to HospitalReferralActivity: 1 when starting a consultation, 2 for a
     * referral.
     */
    private int ywtype;
    /**
     * Stored so dealResult can tell the removal response apart from other responses by URL
     * equality.
     */
    private String urlDelPatient;
    private String getMsgUrl;              //新功能点击右上角消息加载此
    /**
     * URL of the last remove-from-ward request; dealResult matches it to report the result and
     * reload.
     */
    private String virtualWordApi_removeFictitious;              //移出虚拟病房

    /**
     * Backs myListAdapter. notifyDataSetChangedXueYang refills it from the local table, newest
     * test time first.
     */
    private List<XueYangEntity> xueYangEntityList = new ArrayList<>();
    private MyListAdapter myListAdapter = new MyListAdapter();

    /**
     * Temperature kind sent with temperature uploads. The spinner in the vital-signs dialog sets
     * it, and opening that dialog resets it to "1".
     */
    private String testType = "2";   //===体温的类型
    /**
     * Selects the action for the start-consultation label: 10 opens the reason dialog, 20 opens
     * the referral screen with the chat room id, and any other value calls sendConsultation.
     */
    private int event_flag = -1;
    //测量手臂，0左1右
    private int lrarm = -1;
    private TextView et_drug_names;
    private EditText et_dosage;
    private ScrollerNumberPicker drugPicker;
    private ScrollerNumberPicker drugPicker3;

    private GridView sugarGrid;
    private MyListView listView;
    /**
     * Description code sent with sugar and insulin records. Sugar dialogs set it through
     * NativeMethodUtils.getStateSelect, while the insulin dialog sets spinner position plus one
     * (for example position 0 gives 1).
     */
    private int descriptionType = 0;
    /**
     * Kind of record being added: 0 sugar, 1 blood pressure, 2 temperature, 3 oxygen and pulse, 5
     * sugar appointment, 6 insulin, 7 insulin appointment. It decides which save branch runs,
     * which device kind is opened, and how onActivityResult uploads a returned reading.
     */
    private int index_add = 0;
    /**
     * Preference file name and keys under which the two drug-picker positions are saved, so the
     * last choice is preselected next time.
     */
    private static String Insulin = "insulin";
    private static String Insulin3 = "insulin3";
    /**
     * Sugar time-slot subtype. It starts from NativeMethodUtils.getSubType for the current hour
     * and minute, the slot picker updates it, and device sugar results are uploaded with it.
     */
    private int subtype_bluetooth = 0;
    /**
     * Insulin dialog. It is dismissed while the drug picker is open and shown again when the
     * picker closes.
     */
    private AlertDialog adb;
    /**
     * Null until the first drug-list response. showAddInsulinDialog treats null as "not loaded
     * yet" and fetches it first.
     */
    private List<DoctorApi_getYaoPinList> insulinDrugList;//胰岛素
    private int flag = 0;
    private int flag_col = 0;
    /**
     * Set before the drug list is fetched, so dealResult reopens the insulin dialog once the list
     * arrives; cleared after each drug-list response.
     */
    private boolean isShowDialog = false;
    private AlertDialog mdrugDialog;
    /**
     * Picker indices for the insulin list and the other-drug list. Index 0 is the placeholder
     * entry, so 0 means nothing chosen.
     */
    private int selectPosition = 0;
    private int selectPosition3 = 0;

    /**
     * Sets up the screen, the role-based tabs and the list listeners. The first load is left to
     * onResume, which Android calls after onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_virtualroom);
        // Binds every @ViewInject field. It must run before any of those views are touched below,
        // or they would still be null.
        x.view().inject(this);
        context = this;
        inflater = LayoutInflater.from(VirtualRoomActivity.this);
        // Requested tab: 1, 2 and 3 select in-department, consultation and follow-up; any other
        // value falls through to the default chosen below.
        int intExtra = getIntent().getIntExtra("type", 0);
        app = BaseApplication.getApplication();
        // Registers this screen as the decoder callback so scanned barcodes arrive in
        // receivedDecodedData.
        setDecoderLibraryCallBack(this);
        tv_top_title.setText(R.string.VirtualRoom);
        rl_menu.setOnClickListener(this);
        iv_photo.setOnClickListener(this);
        // Department and manage flag default to the logged-in user's values; clearFilter restores
        // the same defaults.
        this.Ksid = BaseApplication.deptId;
        this.ifmanage = BaseApplication.ifmanage;
        // Fills mYear, mMonth and mDay with today so the dialogs can format a date before the user
        // picks one.
        initDateTime();
        // When sugar management is on for both the hospital and the department, users whose role
        // is not "1" get the home button and lose the out-of-department tab; role "1" keeps the
        // defaults. When it is on only hospital-wide, the consultation tab is hidden.
        if (BaseApplication.isHasSugarManage == 1 && BaseApplication.isSugarManageDept == 1) {
            if ("1".equals(BaseApplication.roled)) {
            } else {
                rl_home.setOnClickListener(this);
                rbKewai.setVisibility(View.GONE);
            }
        } else if (BaseApplication.isHasSugarManage == 1 && BaseApplication.isSugarManageDept != 1){//全院血糖管理开启，非血糖管理部门无联诊功能
            cons_image.setVisibility(View.GONE);
            Log.d(TAG, "-------onCreate: 全院血糖管理,但非管理部门,无联诊功能");
        }
        // This runs before the role block, so for role "1" the follow-up tab is made visible again
        // further down whatever this flag says.
        if (BaseApplication.isHasFollowFunc == 1)
            rbSuizen.setVisibility(View.GONE);
        cb_zhuanzhen.setOnClickListener(this);
        cb_baobiao.setOnClickListener(this);
        cbSearch.setOnClickListener(this);
        cbAddPatient.setOnClickListener(this);

        // Role "0" shows the add button and role "1" shows the in-department, consultation and
        // follow-up tabs. Role "2" shows the consultation status column here, but the next
        // setVisibility after this block hides that column for every role.
        roled = BaseApplication.roled;
        tv_top_hospital.setVisibility(View.GONE);
        if (roled.equals("0")) {
            cbAddPatient.setVisibility(View.VISIBLE);
        } else if (roled.equals("1")) {
            kenei_image.setVisibility(View.VISIBLE);
            cons_image.setVisibility(View.VISIBLE);
            rbSuizen.setVisibility(View.VISIBLE);
            if ("2".equals(BaseApplication.nursePermission))
                rbSuizen.setVisibility(View.VISIBLE);
            tv_top_hospital.setVisibility(View.GONE);
        } else if (roled.equals("2")) { //前台
            tv_top_hospital.setVisibility(View.GONE);
            tv_curre_status.setVisibility(View.GONE);
            tv_consultation_hospital.setVisibility(View.GONE);
            tv_consultation_status.setVisibility(View.VISIBLE);
        }
        initAvator();
        mtitlePopupWindow = BaseApplication.getMtitlePopupWindowInstance(this);
        // Leaves the consultation status column hidden at start; the consultation and follow-up
        // tab handlers show it again.
        tv_consultation_status.setVisibility(View.GONE);
        // 显示出的列表
        if (intExtra == 1) {
            // The tab is checked before the listener is attached, so no onCheckedChanged fires
            // during setup and type is set by hand. onResume then performs the first load.
            rbTypeRadio.check(R.id.kenei_image);
            type = 1;
        } else if (intExtra == 2) {
            rbTypeRadio.check(R.id.cons_image);
            type = 2;
        } else if (intExtra == 3) {
            rbTypeRadio.check(R.id.suizen_image);
            type = 3;
        } else {
            // With no tab requested, the default depends on whether the server address equals one
            // configured hospital address: that hospital opens on follow-up, all others on
            // in-department.
            if(ReqUrl.getIP().equals(HOSPITAL.YINGDE.IP)){
                // 随访
                rbTypeRadio.check(R.id.suizen_image);
                suiFangItem();
            }else {
                rbTypeRadio.check(R.id.kenei_image);
                type = 1;
            }
        }
        // Sets docName for the initial tab. Only the follow-up tab filters by the user's own name.
        filterDoctor(type);
        // Attached only after the initial check so that setup does not trigger a load.
        rbTypeRadio.setOnCheckedChangeListener(this);
        listview = (PullToRefreshListView) findViewById(R.id.listview);
        mListView = listview.getRefreshableView();
        // BOTH enables pull-down (refresh from page 1) and pull-up (append the next page).
        listview.setMode(Mode.BOTH);
        // The (false, true) proxy targets only the pull-up footer, so these labels apply to
        // loading more rows.
        listview.getLoadingLayoutProxy(false, true).setPullLabel(UIUtils.getString(R.string.pull_refresh));
        listview.getLoadingLayoutProxy(false, true).setRefreshingLabel(UIUtils.getString(R.string.pull_loading));
        listview.getLoadingLayoutProxy(false, true).setReleaseLabel(UIUtils.getString(R.string.pull_putdown));

        listview.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The header is shown only on a pull-down, which clears the filters and restarts
                // at page 1. Any other pull appends the next page.
                if (listview.isHeaderShown()) {
                    clearFilter();
                    pageNum = 1;
                    addMore = false;
                } else {
                    ++pageNum;
                    addMore = true;
                }
                handler.sendEmptyMessage(GETDATA);
            }
        });
        mListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The wrapper's header row sits at position 0, so list position 1 is dataList
                // index 0.
                clickPatientBean = dataList.get(position - 1);
                currPosition = position - 1;
                Intent intent = new Intent(context, VirtualRoomInfoActivity.class);
                intent.putExtra("patient_key", clickPatientBean);
                intent.putExtra("zhenduantype", "6");
                // The bean is already stored in the intent, so the long-press selection is cleared
                // before the detail screen opens.
                clickPatientBean = null;
                startActivity(intent);
            }
        });
        mListView.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                // Closes any earlier popup first. Returning true consumes the long press so the
                // item click does not fire as well.
                dismissPopuWindow();
                clickPatientBean = dataList.get(position - 1);
                showPopupWindow(parent, v, clickPatientBean);
                return true;
            }
        });
        mListView.setHeaderDividersEnabled(false);
        mListView.setFooterDividersEnabled(true);
    }

    /**
     * Nulls the field after dismissing so a later showPopupWindow creates a new window.
     */
    private void dismissPopuWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * The URL is built from the filter fields rather than the arguments; for example pageNum 2
     * with addMore true requests page 2 and keeps the rows already shown.
     */
    private void getPatientData(int status, String doctorName, String patientName, String shiftName) {
        LogUtil.i("", "status=" + status + ",DrName=" + doctorName + ",Patient=" + patientName + ",shift=" + shift);
        progressBar.setVisibility(View.VISIBLE);
        urlGetPatientData = ReqUrl.patientInHospitalApi_getFictitiousList + "?ksid=" + Ksid + "&hospitalid="
                + BaseApplication.hospitalid + "&ifmanage=" + ifmanage + "&pageNumber=" + pageNum + "&doctname="
                + docName + "&bednumber=" + patBed + "&name=" + patName;
        // A fresh load empties the list straight away, so old rows are not shown while the request
        // is running.
        if (dataList != null && adapter != null && !addMore) {
            dataList.clear();
            adapter.notifyDataSetChanged();
        }
        LogUtil.i(TAG, "urlGetPatientData-------->" + urlGetPatientData);
        sendGetData(urlGetPatientData);
    }

    /**
     * Switches the tab: sets type, adjusts the header columns, then resets filters and reloads
     * from page 1.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        dismissPopuWindow();
        // The consultation tab hides the bed number, admission number, user name and action
        // buttons, and shows the department, hospital and status columns.
        if (checkedId == R.id.cons_image) {  // 会诊
            type = 2;
            if ("0".equals(BaseApplication.roled))
                cbAddPatient.setVisibility(View.GONE);
            showInhos(1);
            tvPatientNum.setVisibility(View.GONE);
            tv_username.setVisibility(View.GONE);
            tv_top_hospital.setVisibility(View.GONE);
            cb_zhuanzhen.setVisibility(View.GONE);
            cb_baobiao.setVisibility(View.GONE);
            cbAddPatient.setVisibility(View.GONE);
            cbSearch.setVisibility(View.GONE);
            tvBedNum.setVisibility(View.GONE);
            tv_consultation_status.setText(R.string.huizhenzt);
            tvHandleDate.setText(R.string.zhuyuantime);
            tvCurrDoctor.setText(R.string.zhuzhiyisheng);
            tv_inHospital_ks.setVisibility(View.VISIBLE);
            tv_inHospital_yy.setVisibility(View.VISIBLE);
            tv_consultation_status.setVisibility(View.VISIBLE);
        } else if (checkedId == R.id.kenei_image) {  // 科内
            type = 1;
            cbAddPatient.setVisibility(View.VISIBLE);
            if ("0".equals(BaseApplication.roled))
                cbAddPatient.setVisibility(View.VISIBLE);
            cbSearch.setVisibility(View.VISIBLE);
            showInhos(1);
            tvBedNum.setVisibility(View.VISIBLE);
            tvPatientNum.setVisibility(View.VISIBLE);
            tvHandleDate.setText(R.string.zhuyuantime);
            tvCurrDoctor.setText(R.string.zhuzhiyisheng);
            tv_username.setVisibility(View.VISIBLE);
            tv_inHospital_ks.setVisibility(View.GONE);
            tv_inHospital_yy.setVisibility(View.GONE);
            tv_consultation_status.setVisibility(View.GONE);
            tv_top_hospital.setVisibility(View.GONE);
        } else if (checkedId == R.id.suizen_image) {  // 随访
            suiFangItem();
        }
        // Type 4 replaces the function row with the department selector and asks for the
        // hospital's department list, which dealResult turns into the 1200 message.
        if (type == 4) {
            ll_func.setVisibility(View.GONE);
            pbtn_selector.setVisibility(View.VISIBLE);
            urlGetDepartment = ReqUrl.ROOT_URL + "/Imgive/api/branchApi_searchBranch.action?hospitalid="
                    + BaseApplication.hospitalid;
            sendGetData(urlGetDepartment);
        } else {
            ll_func.setVisibility(View.VISIBLE);
            pbtn_selector.setVisibility(View.GONE);
        }
        // Runs after type has been updated, because clearFilter calls filterDoctor with the new
        // tab.
        clearFilter();
        pageNum = 1;
        addMore = false;
        getPatientData(type, docName, patName, shift);
    }

    /**
     * On the follow-up tab (3), users whose role is not "1" see only their own patients, because
     * docName is set to their name; any other combination leaves it empty and lists all doctors.
     */
    private void filterDoctor(int type) {
        docName = "";
        ///不是医生就是空主治,即查所有
        if (type == 3 && !StringUtils.getString(roled).equals("1"))
            docName = StringUtils.getString(BaseApplication.rolename);
    }

    /**
     * Restores the defaults for every filter. The department and manage flag go back to the
     * logged-in user's values, which undoes a previous search.
     */
    private void clearFilter() {
        filterDoctor(type);
        Ksid = BaseApplication.deptId;
        ifmanage = BaseApplication.ifmanage;
        patName = "";
        patBed = "";
        b_date = "";
        e_date = "";
        shift = "";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Closes both popups so they are not left attached while the screen is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        dismissPopuWindow();
        if (mtitlePopupWindow.isShowing())
            mtitlePopupWindow.dismiss();
    }

    /**
     * Reloads page 1 every time the screen comes back, so changes made in the detail, record or
     * search screens show up. Filters are not cleared here, so a search result set in
     * onActivityResult still applies.
     */
    @Override
    public void onResume() {
        super.onResume();
        roled = BaseApplication.roled;
        if (type == 3)
            showInhos(2);
        else
            showInhos(1);
        // Resets paging so the reload replaces the rows instead of appending to them.
        pageNum = 1;
        addMore = false;
        handler.sendEmptyMessage(GETDATA);
        // initMsg is called only for roles other than "1".
        if (!BaseApplication.roled.equals("1")) {
            initMsg();
        }
    }

    /**
     * Any touch that reaches the activity itself closes the row popup.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dismissPopuWindow();
        return super.onTouchEvent(event);
    }

    /**
     * Makes the chat room button open ChatRoomActivity.
     */
    public void getChatRoom() {
        findViewById(R.id.btn_chatRoom).setOnClickListener(view -> startActivity(new Intent(this, ChatRoomActivity.class)));
    }

    /**
     * Makes the send button open SendChatRoomActivity.
     */
    private void getsendChatRoom() {
        findViewById(R.id.btn_send_chatRoom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(VirtualRoomActivity.this, SendChatRoomActivity.class);
                startActivity(intent);
            }
        });
    }


    /**
     * Accepts a chat room invitation for the selected patient, so clickPatientBean must be set.
     * The reply must have result.status.code 1 and msg "ok" before jumpToChatRoom runs; a missing
     * JSON key throws JSONException, which is only logged.
     */
    private void acceptEnterChatRoom(String chatRoomId, String chatInviteMsgId) {
        Map<String, String> params = new HashMap<>();
        params.put("doctorId", BaseApplication.dmid);
        params.put("id", chatRoomId);
        params.put("chatInviteMsgId", chatInviteMsgId);
        params.put("hzId", "" + clickPatientBean.uhid);
        Log.d(TAG, "---------接受acceptEnterChatRoom: hzId----" + clickPatientBean.uhid);
        // The request goes to an empty URL with the parameters as a map, and the reply is read in
        // onSuccess.
        ConnectionUtils.getInstance().xutilsGet("", params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.d(TAG, "---------接受成功" + result);
                try {
                    // 开始解析
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject jsonResult = jsonObject.getJSONObject("result");
                    String data = jsonResult.getString("data");
                    JSONObject jsonStatus = jsonResult.getJSONObject("status");
                    int code = jsonStatus.getInt("code");
                    String msg = jsonStatus.getString("msg");
                    Log.d(TAG, "onSuccess: 解析完成");
                    // Both the code and the exact "ok" text must match; anything else only shows a
                    // failure toast.
                    if (code == 1 && msg.equals("ok")) {
                        //跳转
                        Toast.makeText(VirtualRoomActivity.this, "接受会诊 ", Toast.LENGTH_SHORT).show();
                        jumpToChatRoom("" + chatRoomId);
                    } else {
                        Toast.makeText(VirtualRoomActivity.this, "数据失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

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
     * Opens the vital-signs dialog with all tabs and sugar selected, which is what flag 0 means.
     */
    private void showAddTizhengDialog(PatientBeanList.PatientBean clickPatientBeanSelect) {
        showAddTizhengDialog(clickPatientBeanSelect, 0);
    }

    //添加体征对话框
    private void showAddTizhengDialog(PatientBeanList.PatientBean clickPatientBeanSelect, int flag_tiwen) {
        // Builds the vital-signs dialog for one patient. Flag 1 locks it to blood pressure, flag 2
        // locks it to temperature, and any other value shows all four tabs. A null patient only
        // shows a toast.
        if (clickPatientBeanSelect == null) {
            ToastUtil.showToast("请选中患者");
            return;
        }
        // Resets the shared entry state so values from a previous dialog do not carry into this
        // one.
        descriptionType = 0;
        index_add = 0;
        lrarm = -1;
        testType = "1";
        AlertDialog addDialog = new AlertDialog.Builder(context).create();
        View view = View.inflate(context, R.layout.patient_manage_view_adds, null);
        view.setBackgroundColor(Color.TRANSPARENT);
        TextView tv_tiitle = view.findViewById(R.id.titile);
        RadioGroup radio_title = view.findViewById(R.id.radio_title);
        Button save_btn = view.findViewById(R.id.save_btn);
        Button cancel_btn = view.findViewById(R.id.cancel_btn);
        LinearLayout linear = view.findViewById(R.id.add_xt_part_view);
        //添加血糖布局
        LinearLayout tv_blood_type = view.findViewById(R.id.tv_blood_type);
        // 添加血压布局
        LinearLayout linear1 = view.findViewById(R.id.add_xy_part_view);
        // 体温布局
        LinearLayout ll_tw_add = view.findViewById(R.id.ll_tw_add);
        LinearLayout ll_xy_add = view.findViewById(R.id.ll_xy_add);
        LinearLayout jcrq = view.findViewById(R.id.jcrq);
        LinearLayout ll_surgar_time = view.findViewById(R.id.ll_surgar_time);
        //血糖时段
        ScrollerNumberPicker picker = (ScrollerNumberPicker) view.findViewById(R.id.picker);
        MyDialogTimePicker timePicker = (MyDialogTimePicker) view.findViewById(R.id.timePicker);
        //获取蓝牙
        ImageView img_bluetooth = view.findViewById(R.id.img_bluetooth);
        TextView tv_date = view.findViewById(R.id.tv_date);
        // Shows the shared mYear, mMonth and mDay. They are not reset here, so a date picked in an
        // earlier dialog is reused.
        updateDateDisplay(tv_date);
        tv_date.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(tv_date);
            }
        });
        // The device button is offered only to roles "1" and "2".
        if (!("1".equals(BaseApplication.roled) || "2".equals(BaseApplication.roled))) {
            img_bluetooth.setVisibility(View.GONE);
        } else {
            img_bluetooth.setVisibility(View.VISIBLE);
        }
        img_bluetooth.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The test time is fixed when the device starts; onActivityResult later uploads
                // the reading with it.
                testTime = MyTime.getTimeByStr2(String.format(mDate + " %02d:%02d:%02d", timePicker.getCurrentHour(), timePicker.getCurrentMinute(), DateTimeUtils.getSecond(System.currentTimeMillis())));
                PatientBean patientBean = new PatientBean();
                patientBean.sex = clickPatientBeanSelect.sex;
                patientBean.age = clickPatientBeanSelect.age;
                patientBean.bednumber = clickPatientBeanSelect.bednumber;
                patientBean.inhosnumber = clickPatientBeanSelect.inhosnumber;
                patientBean.name = clickPatientBeanSelect.name;
                // Device kind 1 to 4 follows index_add 0 to 3. Blood pressure needs an arm first.
                // The oxygen branch returns before the dismiss below, so that dialog stays open.
                switch (index_add) {
                    //添加血糖
                    case 0:
                        NativeMethodUtils.openBlueeActivity(VirtualRoomActivity.this, patientBean, 1);
                        break;
                    // 添加血压
                    case 1:
                        if (lrarm == -1) {
                            ToastUtil.showToast("请选择监测部位");
                            return;
                        }
                        NativeMethodUtils.openBlueeActivity(VirtualRoomActivity.this, patientBean, 2);
                        break;
                    // 添加体温
                    case 2:
                        NativeMethodUtils.openBlueeActivity(VirtualRoomActivity.this, patientBean, 3);
                        break;
                    // 添加血氧脉率
                    case 3:
                        NativeMethodUtils.openBlueeActivity(VirtualRoomActivity.this, patientBean, 4);
                        return;
                }
                addDialog.dismiss();
            }
        });
        linear.setVisibility(View.VISIBLE);
        tv_blood_type.setVisibility(View.VISIBLE);
        linear1.setVisibility(View.GONE);
        ll_tw_add.setVisibility(View.GONE);
        //抽离数据
        String color;
        String sex_;
        // Sex "2" gets the pink female sign and every other value the blue male sign. For example
        // bed "12", age "45" gives "12床  name  <font color='#F14794'>♀45</font>  number", and only
        // the sex and age part is coloured.
        if (clickPatientBeanSelect.sex.equals("2")) {
            color = "#F14794";
            sex_ = "♀";
        } else {
            color = "#467AB8";
            sex_ = "♂";
        }
        String finalBedNumInfo = clickPatientBeanSelect.bednumber + "床" + "  " + clickPatientBeanSelect.name + "  " + "<font color='" + color + "'>" + sex_ + StringUtils.getString(clickPatientBeanSelect.age) + "</font>" + "  " + StringUtils.getString(clickPatientBeanSelect.inhosnumber);

        TextView tv_bed_num = (TextView) view.findViewById(R.id.tv_bed_num);
        tv_bed_num.setText(Html.fromHtml(finalBedNumInfo));
        //共有数据
        int subTypeIndex = 0;
        //非血糖页面数据
        EditText et_temperature = (EditText) view.findViewById(R.id.et_temperature); //体温
        Spinner et_spiner = (Spinner) view.findViewById(R.id.et_spiner);
        et_spiner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps spinner positions to temperature type codes: 0 gives "2", 1 gives "1", and
                // any position n of 2 or more gives n+1 (so position 2 gives "3").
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
        String[] myTest = getResources().getStringArray(R.array.xuanxiang);
        SpinnerAdapterMe spinnerAdapter2 = new SpinnerAdapterMe(this, myTest);
        et_spiner.setAdapter(spinnerAdapter2);

        RadioGroup rg_arm = (RadioGroup) view.findViewById(R.id.rg_arm);
        EditText ed_high = (EditText) view.findViewById(R.id.ed_high);   //这里是高压
        EditText ed_low = (EditText) view.findViewById(R.id.ed_low);      //低压
        EditText ed_heart_rate = (EditText) view.findViewById(R.id.ed_heart_rate);   //脉率
        rg_arm.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_left) {
                    lrarm = 0;
                } else if (checkedId == R.id.rb_right) {
                    lrarm = 1;
                }
            }
        });
        //血糖页面的数据
        picker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                // The picker shows the titles of subTypeList in the same order, so the selected
                // index points at the matching subtype.
                if (BaseApplication.subTypeList != null)
                    subtype_bluetooth = BaseApplication.subTypeList.get(id).getSubtype();
            }

            @Override
            public void selecting(int id, String text) {
            }
        });
        //血氧页面的数据
        EditText et_xy = view.findViewById(R.id.et_xy);
        EditText et_xl = view.findViewById(R.id.et_xl);
        //血氧脉率列表
        MyListView listView = view.findViewById(R.id.listView);
        listView.setAdapter(myListAdapter);

        EditText et_blood_sugar = view.findViewById(R.id.et_blood_sugar);
        ArrayList<String> strs = new ArrayList<>();
        // Preselects the slot matching the current time. For example, if the subtypes are [1, 2,
        // 3] and the current time maps to 2, the loop stops at index 1.
        subtype_bluetooth = NativeMethodUtils.getSubType(DateTimeUtils.getHour(), DateTimeUtils.getMinute());
        if (BaseApplication.subTypeList != null) {
            for (SubTypeBean bean : BaseApplication.subTypeList) {
                strs.add(bean.getTitle());
            }

            for (SubTypeBean subTypeBean : BaseApplication.subTypeList) {
                if (subTypeBean.subtype == subtype_bluetooth)
                    break;
                subTypeIndex++;
            }
        }
        // Loads the titles and preselects the computed slot; the save branch reads the picker
        // index back into subTypeList.
        picker.setData(strs);
        picker.setDefault(subTypeIndex);
        Spinner spinner = view.findViewById(R.id.et_description);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                descriptionType = NativeMethodUtils.getStateSelect(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        String[] pingjia = getResources().getStringArray(R.array.description);
        SpinnerAdapterMe spinnerAdapter3 = new SpinnerAdapterMe(this, pingjia);
        spinner.setAdapter(spinnerAdapter3);
        //单选按钮
        radio_title.check(R.id.rb_surgar_add);
        // Each tab sets index_add and shows only its own input area. The oxygen tab also hides the
        // date and slot rows and loads the patient's earlier records.
        radio_title.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() { //标题列表
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_surgar_add:  // 添加血糖
                        index_add = 0;
                        linear.setVisibility(View.VISIBLE);
                        tv_blood_type.setVisibility(View.VISIBLE);
                        linear1.setVisibility(View.GONE);
                        ll_tw_add.setVisibility(View.GONE);
                        ll_xy_add.setVisibility(View.GONE);
                        ll_surgar_time.setVisibility(View.VISIBLE);
                        jcrq.setVisibility(View.VISIBLE);
                        break;
                    case R.id.rb_surgar_yj:   //添加血压
                        index_add = 1;
                        linear.setVisibility(View.GONE);
                        tv_blood_type.setVisibility(View.GONE);
                        linear1.setVisibility(View.VISIBLE);
                        ll_tw_add.setVisibility(View.GONE);
                        ll_xy_add.setVisibility(View.GONE);
                        ll_surgar_time.setVisibility(View.VISIBLE);
                        jcrq.setVisibility(View.VISIBLE);
                        break;
                    case R.id.rb_surgar_eat:  // 添加体温
                        index_add = 2;
                        linear.setVisibility(View.GONE);
                        tv_blood_type.setVisibility(View.GONE);
                        linear1.setVisibility(View.GONE);
                        ll_tw_add.setVisibility(View.VISIBLE);
                        ll_xy_add.setVisibility(View.GONE);
                        ll_surgar_time.setVisibility(View.VISIBLE);
                        jcrq.setVisibility(View.VISIBLE);
                        break;
                    case R.id.rb_order_xy:  //添加血氧脉率
                        index_add = 3;
                        linear.setVisibility(View.GONE);
                        tv_blood_type.setVisibility(View.GONE);
                        linear1.setVisibility(View.GONE);
                        ll_tw_add.setVisibility(View.GONE);
                        ll_xy_add.setVisibility(View.VISIBLE);
                        ll_surgar_time.setVisibility(View.GONE);
                        jcrq.setVisibility(View.GONE);
                        // Replaces the local oxygen table with this patient's server records and
                        // refreshes the list under the form.
                        getSignApi_getHeartAndOxygen("" + clickPatientBeanSelect.uhid); //从网络获取该患者的血氧脉率记录
                        break;
                }
            }
        });
        save_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The save path is chosen by index_add, which was set by the tab listener or by
                // the flag check further down.
                switch (index_add) {
                    case 0:
                        // Text that does not parse leaves 0.0, which then goes through isAddSugar
                        // like any other value.
                        String data = et_blood_sugar.getText().toString().trim();
                        float netdata = 0.0f;
                        try {
                            netdata = Float.parseFloat(data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // isAddSugar returning true means the value is rejected for the chosen
                        // description; the field is cleared and the dialog stays open.
                        if (NativeMethodUtils.isAddSugar(netdata, descriptionType)) {
                            Toast.makeText(context, UIUtils.getString(R.string.InvalidGlucoseValue), Toast.LENGTH_SHORT).show();
                            et_blood_sugar.setText("");
                            return;
                        }

                        // Built from this dialog's date text plus the chosen hour and minute and
                        // the current second.
                        long millis = MyTime.getTimeByStr2(String.format(tv_date.getText().toString() + " %02d:%02d:%02d", timePicker.getCurrentHour(), timePicker.getCurrentMinute(), DateTimeUtils.getSecond(System.currentTimeMillis())));
                        addXT(addDialog, data, millis, BaseApplication.subTypeList.get(picker.getSelected()).getSubtype(), 0);
                        break;
                    case 1:
                        String high = ed_high.getText().toString().trim();
                        String low = ed_low.getText().toString().trim();
                        String heart_rate = ed_heart_rate.getText().toString().trim();
                        // Checks run in a fixed order (arm, systolic, diastolic, pulse) and stop
                        // at the first failure, keeping the dialog open.
                        if (lrarm == -1) {
                            ToastUtil.showToast("请选择监测部位");
                            return;
                        }
                        if (TextUtils.isEmpty(high)) {
                            ToastUtil.showToast("高压不许为空");
                            return;
                        }
                        if (TextUtils.isEmpty(low)) {
                            ToastUtil.showToast("低压不许为空");
                            return;
                        }
                        if (TextUtils.isEmpty(heart_rate)) {
                            ToastUtil.showToast("心率不许为空");
                            return;
                        }
                        //获取时间戳
                        long millis1 = MyTime.getTimeByStr2(String.format(tv_date.getText().toString() + " %02d:%02d:%02d", timePicker.getCurrentHour(), timePicker.getCurrentMinute(), DateTimeUtils.getSecond(System.currentTimeMillis())));
                        addXy(high, low, heart_rate, lrarm, 0, millis1);
                        addDialog.dismiss();
                        break;
                    case 2:
                        String temperature = et_temperature.getText().toString().trim();
                        if (TextUtils.isEmpty(temperature)) {
                            Toast.makeText(VirtualRoomActivity.this, "请输入体温值", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        float tiwen = 0f;
                        try {
                            tiwen = Float.parseFloat(temperature);
                        } catch (Exception e) {
                            Toast.makeText(VirtualRoomActivity.this, "请输入正确体温值", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                            return;
                        }
                        long millis2 = MyTime.getTimeByStr2(String.format(tv_date.getText().toString() + " %02d:%02d:%02d", timePicker.getCurrentHour(), timePicker.getCurrentMinute(), DateTimeUtils.getSecond(System.currentTimeMillis())));
                        // The parsed float is turned back into text, so "37" is sent as "37.0".
                        // valuetype "0" marks a manual entry.
                        addTw(tiwen + "", testType, millis2, tv_date.getText().toString(), "0", clickPatientBeanSelect);
                        addDialog.dismiss();
                        break;
                    case 3:
                        String xy = et_xy.getText().toString();
                        String xl = et_xl.getText().toString();
                        if (TextUtils.isEmpty(xy)) {
                            Toast.makeText(VirtualRoomActivity.this, "请输入血氧", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        try {
                            Float.parseFloat(xl);
                        } catch (Exception e) {
                            Toast.makeText(VirtualRoomActivity.this, "请输入心率", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                            return;
                        }
                        MyTime.getTimeByStr2(String.format(tv_date.getText().toString() + " %02d:%02d:%02d", timePicker.getCurrentHour(), timePicker.getCurrentMinute(), DateTimeUtils.getSecond(System.currentTimeMillis())));
                        addXueY(xy, xl, tv_date.getText().toString());
                        // Oxygen returns instead of dismissing, so the dialog stays open and the
                        // list refreshed by addXueY shows the new entry.
                        return;
                }
                addDialog.dismiss();
            }
        });
        cancel_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addDialog.dismiss();
            }
        });
        // The listener is attached before this check, so check() also sets index_add and the
        // layouts for the locked tab. The tab bar is then hidden and replaced by a title.
        if (flag_tiwen == 1) {
            radio_title.check(R.id.rb_surgar_yj);
            radio_title.setVisibility(View.GONE);
            tv_tiitle.setVisibility(View.VISIBLE);
            tv_tiitle.setText("血压添加");
        } else if (flag_tiwen == 2) {
            radio_title.check(R.id.rb_surgar_eat);
            radio_title.setVisibility(View.GONE);
            tv_tiitle.setVisibility(View.VISIBLE);
            tv_tiitle.setText("体温添加");
        }
        // The width is set after show() because the dialog's window is sized when it is shown,
        // which would override an earlier value.
        addDialog.setView(view);
        addDialog.show();
        addDialog.getWindow().setLayout((int) getResources().getDimension(R.dimen.x750), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 血压
     */
    private void showXyDialog() {
        // Standalone blood-pressure dialog. It resets the arm choice and the date to today, cannot
        // be cancelled by tapping outside, and saves through addXy for clickPatientBean.
        lrarm = -1;
        initDateTime();
        AlertDialog addDialog = new AlertDialog.Builder(VirtualRoomActivity.this).create();
        View view = View.inflate(VirtualRoomActivity.this, R.layout.dialog_xy, null);
        RadioGroup rg_arm = (RadioGroup) view.findViewById(R.id.rg_arm);
        rg_arm.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_left) {
                    lrarm = 0;
                } else if (checkedId == R.id.rb_right) {
                    lrarm = 1;
                }
            }
        });
        EditText ed_high = (EditText) view.findViewById(R.id.ed_high);
        EditText ed_low = (EditText) view.findViewById(R.id.ed_low);
        EditText ed_heart_rate = (EditText) view.findViewById(R.id.ed_heart_rate);
        MyDialogTimePicker timePicker = (MyDialogTimePicker) view.findViewById(R.id.timePicker);
        view.findViewById(R.id.cancel_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addDialog.dismiss();
            }
        });
        view.findViewById(R.id.save_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String high = ed_high.getText().toString().trim();
                String low = ed_low.getText().toString().trim();
                String heart_rate = ed_heart_rate.getText().toString().trim();
                // The checks run in order (arm, systolic, diastolic, pulse) and stop at the first
                // failure. The time uses mDate, which the date picker updates when this dialog's
                // date is changed.
                if (lrarm == -1) {
                    ToastUtil.showToast("请选择监测部位");
                    return;
                }
                if (TextUtils.isEmpty(high)) {
                    ToastUtil.showToast("高压不许为空");
                    return;
                }
                if (TextUtils.isEmpty(low)) {
                    ToastUtil.showToast("低压不许为空");
                    return;
                }
                if (TextUtils.isEmpty(heart_rate)) {
                    ToastUtil.showToast("心率不许为空");
                    return;
                }
                //获取时间戳
                long millis = MyTime.getTimeByStr2(String.format(mDate + " %02d:%02d:%02d", timePicker.getCurrentHour(), timePicker.getCurrentMinute(), DateTimeUtils.getSecond(System.currentTimeMillis())));
                addXy(high, low, heart_rate, lrarm, 0, millis);
                addDialog.dismiss();
            }
        });
        TextView tv_date = view.findViewById(R.id.tv_date);
        updateDateDisplay(tv_date);
        tv_date.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(tv_date);
            }
        });
        // Only the buttons can close this dialog.
        addDialog.setCancelable(false);
        addDialog.setView(view);
        addDialog.show();
    }


    /**
     * 添加胰岛素对话框
     */
    private void showAddInsulinDialog() {
        // Needs a selected patient. index_add 6 is "add insulin", and the tab bar can switch it to
        // 7, "book insulin". descriptionType starts at 1 to match the first subtype entry.
        if (clickPatientBean == null) {
            ToastShow.toastShow(VirtualRoomActivity.this, "请选择患者");
            return;
        }
        descriptionType = 1;
        index_add = 6;
        //添加胰岛素
        adb = new AlertDialog.Builder(context).create();
        View view = View.inflate(context, R.layout.dialog_addinsulin_virtualroom, null);
        progressBarDialog = (ProgressBar) view.findViewById(R.id.progressBarDialog);
        et_drug_names = (TextView) view.findViewById(R.id.et_drug_names);
        et_dosage = (EditText) view.findViewById(R.id.et_dosage);

        LinearLayout jilaing = view.findViewById(R.id.jilaing);
        RadioGroup radio_title = view.findViewById(R.id.radio_title);
        TextView title = view.findViewById(R.id.title);
        radio_title.check(R.id.rb_surgar_add);
        radio_title.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_surgar_add:
                        index_add = 6;
                        break;
                    case R.id.rb_surgar_yj:  //预约胰岛素
                        index_add = 7;
                        break;
                }
            }
        });
        TextView tv_bednum_name = view.findViewById(R.id.tv_bednum_name);
        tv_tishi = view.findViewById(R.id.tv_tishi);
        tv_time = view.findViewById(R.id.timePicker);

        tv_date_insulin = view.findViewById(R.id.tv_date);
        updateDateDisplay(tv_date_insulin);
        tv_date_insulin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(tv_date_insulin);
            }
        });
        Spinner et_description = view.findViewById(R.id.et_description);
        et_description.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                /**
                 * position 0 即 C==1
                 * position 1 即C==2
                 */
                descriptionType = position + 1;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        String[] descriptions = getResources().getStringArray(R.array.insulin_subtype);
        SpinnerAdapterMe spinnerAdapter = new SpinnerAdapterMe(this, descriptions);
        et_description.setAdapter(spinnerAdapter);
        /**
         * 添加服药时间
         */
        LinearLayout ll_insulin = (LinearLayout) view.findViewById(R.id.ll_insulin);

        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int minute = Calendar.getInstance().get(Calendar.MINUTE);
        StringBuilder sb = new StringBuilder();
        if (hour < 10) {
            sb.append("0" + hour);
        } else {
            sb.append(hour);
        }
        sb.append(":");
        if (minute < 10) {
            sb.append("0" + minute);
        } else {
            sb.append(minute);
        }

        listView = view.findViewById(R.id.listView);
        sugarGrid = view.findViewById(R.id.grid);

        dialog_confirm = (Button) view.findViewById(R.id.dialog_confirm);
        dialog_cancel = (Button) view.findViewById(R.id.dialog_cancel);
        //若处方中胰岛素列表为空，查询数据
        List<String> insulinList = new ArrayList<>();
        List<String> yaopingList = new ArrayList<>();
        // First call with no drug list: it sets isShowDialog, starts the fetch and returns.
        // dealResult calls this method again once the list has arrived, and that second pass
        // builds the real dialog.
        if (insulinDrugList == null) {
            isShowDialog = true;
            getDoctorApi_getYaoPinList(1);
            return;
        }
        tv_bednum_name.setText(clickPatientBean.bednumber + "床" + "\t" + clickPatientBean.name);
        radio_title.setVisibility(View.VISIBLE);
        title.setVisibility(View.GONE);
        sugarGrid.setVisibility(View.GONE);
        dialog_confirm.setVisibility(View.VISIBLE);

        // Index 0 of both lists is a placeholder, so a saved or picked index of 0 means nothing
        // chosen.
        insulinList.add("请选择胰岛素");
        yaopingList.add("请选择药品");
        String cancel = "请选择";
        if (insulinDrugList != null && insulinDrugList.size() > 0) {
            for (DoctorApi_getYaoPinList doctorApi_getYaoPinList : insulinDrugList) {
                // Drug type "1" goes to the insulin list and "0" to the other-drug list; any other
                // type is skipped.
                if (StringUtils.getString(doctorApi_getYaoPinList.type).equals("1")) {    // 胰岛素放入insulinList，其他药品放入yaopingList
                    insulinList.add(StringUtils.getString(doctorApi_getYaoPinList.ypname));
                } else if (StringUtils.getString(doctorApi_getYaoPinList.type).equals("0")) {
                    yaopingList.add(StringUtils.getString(doctorApi_getYaoPinList.ypname));
                }
            }

            // Restores the last picked positions and clamps each one to its list. For example, a
            // saved index of 5 with three insulins plus the placeholder (size 4) becomes 3.
            selectPosition = SharedPreferencesUtils2.getInt(this, Insulin, Insulin, 0);
            selectPosition3 = SharedPreferencesUtils2.getInt(this, Insulin, Insulin3, 0);
            if (selectPosition > insulinList.size() - 1) {
                selectPosition = insulinList.size() - 1;
            }
            if (selectPosition3 > yaopingList.size() - 1) {
                selectPosition3 = yaopingList.size() - 1;
            }
            //滚轮第一项，如果选择有，那就显示否则就是请选择
            if (selectPosition != 0) {
                // Builds the label from the restored choices: insulin A alone gives "A", drug B
                // alone gives "B", both give "A,B", and neither keeps "请选择".
                cancel = insulinList.get(selectPosition);
                if (selectPosition3 != 0) {
                    cancel = cancel + ",";
                }
            }

            if (selectPosition3 != 0) {
                if (selectPosition == 0) {
                    cancel = yaopingList.get(selectPosition3);
                } else {
                    cancel = cancel + yaopingList.get(selectPosition3);
                }
            }
        }

        et_drug_names.setText(cancel);
        // Tapping the drug name hides this dialog and opens the picker; the picker shows adb again
        // when it closes.
        et_drug_names.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                adb.dismiss();
                showDrugPicker(insulinList, yaopingList);
                isShowProgressBar(false);
            }
        });

        tv_time.setOnClickListener(this);
        dialog_confirm.setClickable(true);
        dialog_confirm.setFocusable(true);
        dialog_confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Role "1" may book insulin (7) but may not add it (6).
                if (BaseApplication.roled.equals("1") && index_add == 6) {
                    ToastUtil.showToast("您只可查看医嘱");
                } else {
                    saveInsulinData();
                }
            }
        });
        dialog_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                adb.dismiss();
            }
        });
        adb.setView(view);
        adb.show();
    }
    /**
     * Two-wheel picker for insulin and other drugs. Both lists are created as ArrayList in
     * showAddInsulinDialog, so the casts below hold.
     */
    private void showDrugPicker(List<String> insulinList, List<String> yaopingList) {
        if (mdrugDialog != null && mdrugDialog.isShowing()) {
            mdrugDialog.dismiss();
            mdrugDialog = null;
        }
        mdrugDialog = new AlertDialog.Builder(context).create();
        View view = View.inflate(context, R.layout.dialog_drug_picker, null);
        drugPicker = (ScrollerNumberPicker) view.findViewById(R.id.timepicker2);
        drugPicker3 = (ScrollerNumberPicker) view.findViewById(R.id.timepicker3);

        drugPicker.setData((ArrayList<String>) insulinList);
        drugPicker3.setData((ArrayList<String>) yaopingList);
        drugPicker.setDefault(selectPosition);
        drugPicker3.setDefault(selectPosition3);
        // The wheels write their final index straight into the shared fields, which the save
        // button and the next dialog read.
        drugPicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {    //滚轮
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

        Button save_btn = (Button) view.findViewById(R.id.save_btn);
        Button cancel_btn = (Button) view.findViewById(R.id.cancel_btn);
        save_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // At least one wheel must be off its placeholder. The label is built the same way
                // as in the dialog ("A", "B" or "A,B"), and both positions are saved for next
                // time.
                if (selectPosition == 0 && selectPosition3 == 0) {
                    ToastUtil.showToast("请选择胰岛素或药品！");
                    return;
                }
                String data = "";
                if (drugPicker != null) {   //滚轮
                    if (selectPosition != 0) {
                        data = drugPicker.getSelectedText();
                        if (selectPosition3 != 0) {
                            data = data + ",";
                        }
                    }
                    SharedPreferencesUtils2.setParam(VirtualRoomActivity.this, Insulin, Insulin, selectPosition);
                }
                if (drugPicker3 != null) {
                    if (selectPosition3 != 0) {
                        data = data + drugPicker3.getSelectedText();
                    }
                    SharedPreferencesUtils2.setParam(VirtualRoomActivity.this, Insulin, Insulin3, selectPosition3);
                }
                et_drug_names.setText(data);
                mdrugDialog.dismiss();
                // Shows the insulin dialog again; it was dismissed, not destroyed, when the picker
                // opened.
                adb.show();
            }
        });

        cancel_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mdrugDialog.dismiss();
                adb.show();
            }
        });
        view.setBackgroundColor(Color.WHITE);
        mdrugDialog.setView(view, 0, 0, 0, 0);
        mdrugDialog.show();
    }
    /**
     * 获取药品列表 DoctorApi_getYaoPinList 方法名
     *
     * @param currentPage
     */
    private void getDoctorApi_getYaoPinList(int currentPage) {
        // Routes both success and failure into dealResult with the drug-list URL. On failure the
        // code is 0, so dealResult leaves an empty list and the insulin dialog still opens with
        // placeholders only.
        isShowProgressBar(true);
        doctorApi_getYaoPinList = ReqUrl.doctorApi_getYaoPinList;
        ConnectionUtils connectionUtils = new ConnectionUtils();
        connectionUtils.sendGetRequest(doctorApi_getYaoPinList, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                org.xutils.common.util.LogUtil.i("result:" + result);
                try {
                    // 开始解析
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject jsonResult = jsonObject.getJSONObject("result");
                    String data = jsonResult.getString("data");
                    JSONObject jsonStatus = jsonResult.getJSONObject("status");
                    int code = jsonStatus.getInt("code");
                    String msg = jsonStatus.getString("msg");

                    // Passes the parsed status and data in the same form the base class uses, so
                    // one branch of dealResult handles this reply.
                    dealResult(jsonResult.toString(), code, msg, data, doctorApi_getYaoPinList);
                } catch (JSONException e) {
                    dealResult("", 0, "", "", doctorApi_getYaoPinList);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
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
     * 显示隐藏进度框
     *
     * @param flag
     */
    private void isShowProgressBar(boolean flag) {
        // Either bar may be missing (the dialog bar exists only after the insulin dialog has been
        // built), so each is checked before use.
        if (progressBar != null) {
            if (flag) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
        if (progressBarDialog != null) {
            if (flag) {
                progressBarDialog.setVisibility(View.VISIBLE);
            } else {
                progressBarDialog.setVisibility(View.GONE);
            }
        }
    }
    /**
     * 保存胰岛素数据---通过 netConnecAddData 方法给服务器发送数据
     */
    private void saveInsulinData() {
        // Reads the insulin dialog's fields, so that dialog must have been built first.
        String text = et_drug_names.getText().toString().trim();
        String dosageString = et_dosage.getText().toString().trim();
        //添加时间戳
        long currentTime = MyTime.getTime();
        long time = 0;
        try {
            // If the time cannot be built, time stays 0 and is still sent as testtime.
            time = MyTime.getTimeByStr2(String.format(mDate + " %02d:%02d:%02d", tv_time.getCurrentHour(), tv_time.getCurrentMinute(), DateTimeUtils.getSecond(System.currentTimeMillis())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(text)) {
            ToastShow.toastShow(context, "药品不能为空");
            return;
        }
        // An empty dosage or exactly "0" is rejected with a toast; text that does not parse is
        // rejected separately below.
        if (TextUtils.isEmpty(dosageString) || "0".equalsIgnoreCase(dosageString)) {
            Toast.makeText(context, "请输入胰岛素值", Toast.LENGTH_SHORT).show();
        } else {
            float dosage = 0;
            try {
                dosage = Float.parseFloat(dosageString);
            } catch (Exception e) {
                ToastUtil.t("请输入正确格式的胰岛素值!");
                return;
            }
            isShowProgressBar(true);
            String url = "";
            RequestParams params = new RequestParams();
            params.addBodyParameter("subtype", String.valueOf(descriptionType));
            params.addBodyParameter("insulinName", text);
            // The dosage is sent with one decimal, so "4" becomes "4.0". addsf is always "2" for
            // entries from this screen.
            params.addBodyParameter("insulinValue", String.format("%.1f", dosage));
            params.addBodyParameter("addsf", "2");
            params.addBodyParameter("testtime", MyTime.getDateTime(time));
            params.addBodyParameter("addtime", MyTime.getDateTime(currentTime));
            params.addBodyParameter("uid", "" + clickPatientBean.uid);
            params.addBodyParameter("otherContent", "");
            // The endpoint depends on index_add: 6 posts to the add-insulin URL with "doctid", 7
            // posts to the reservation URL with "Doctid".
            if (index_add == 6) {    // 添加胰岛素
                params.addBodyParameter("doctid", BaseApplication.dmid);
                url = ReqUrl.insulinApi_addInsulinNew;
            } else if (index_add == 7) {   // 预约胰岛素
                params.addBodyParameter("Doctid", BaseApplication.dmid);
                url = ReqUrl.insulinReservationApi_addInsulinReservation;
            }
            Log.d("1111", url);
            netConnecAddData(url, params);
        }
    }

    /**
     * 发送网络请求，添加数据
     *
     * @param url
     * @param params
     */
    private void netConnecAddData(String url, RequestParams params) {
        // Posts the insulin form and reports the server status in a toast. onFinished runs after
        // success, error or cancel, so the progress bars always hide and the insulin dialog always
        // closes.
        ConnectionUtils connectionUtils = new ConnectionUtils();
        connectionUtils.sendPostRequest(url, params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    // 开始解析
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject jsonResult = jsonObject.getJSONObject("result");
                    String data = jsonResult.getString("data");
                    JSONObject jsonStatus = jsonResult.getJSONObject("status");
                    int code = jsonStatus.getInt("code");
                    String msg = jsonStatus.getString("msg");
                    // Code 1 is treated as saved; any other code shows the server's message.
                    if (code == 1) {
                        Toast.makeText(context, UIUtils.getString(R.string.DataSaveOK), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, StringUtils.getString(msg), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A reply that cannot be parsed maps to message 300 and a network error to
                    // 400; both show fixed toasts through the handler.
                    handler.sendEmptyMessage(300);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                handler.sendEmptyMessage(400);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                isShowProgressBar(false);
                if (adb != null) {
                    adb.dismiss();
                }
            }
        });
    }


    /**
     * 添加血糖对话框
     */
    private void showXtDialog() {
        // Sugar dialog with two tabs: record a value (index_add 0) or book a measurement
        // (index_add 5), which hides the value, slot and status rows.
        if (clickPatientBean == null) {
            ToastShow.toastShow(VirtualRoomActivity.this, "请选择患者");
            return;
        }
        descriptionType = 0;
        index_add = 0;
        // Resets the shared date to today before the date row is filled.
        initDateTime();
        AlertDialog addDialog = new AlertDialog.Builder(VirtualRoomActivity.this).create();
        View view = View.inflate(VirtualRoomActivity.this, R.layout.dialog_xt_virtualroom, null);
        LinearLayout layout1 = view.findViewById(R.id.layout1);
        LinearLayout layout2 = view.findViewById(R.id.layout2);
        LinearLayout ll_surgar_status = view.findViewById(R.id.ll_surgar_status);
        String color;
        String sex_;
        // Same header as the vital-signs dialog: sex "2" is shown pink with ♀, anything else blue
        // with ♂.
        if (clickPatientBean.sex.equals("2")) {
            color = "#F14794";
            sex_ = "♀";
        } else {
            color = "#467AB8";
            sex_ = "♂";
        }
        String finalBedNumInfo = clickPatientBean.bednumber + "床" + "  " + clickPatientBean.name + "  " + "<font color='" + color + "'>" + sex_ + StringUtils.getString(clickPatientBean.age) + "</font>" + "  " + StringUtils.getString(clickPatientBean.inhosnumber);
        TextView tv_bed_num = (TextView) view.findViewById(R.id.tv_bed_num);
        tv_bed_num.setText(Html.fromHtml(finalBedNumInfo));

        EditText ed_xt = (EditText) view.findViewById(R.id.ed_xt);
        MyDialogTimePicker timePicker = (MyDialogTimePicker) view.findViewById(R.id.timePicker);
        ScrollerNumberPicker picker = (ScrollerNumberPicker) view.findViewById(R.id.picker);
        //获取蓝牙
        ImageView img_bluetooth = view.findViewById(R.id.img_bluetooth);
        TextView xt_xtz = view.findViewById(R.id.xt_xtz);
        Spinner et_description = view.findViewById(R.id.et_description);
        et_description.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                descriptionType = NativeMethodUtils.getStateSelect(xt_xtz, position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        String[] descriptions = getResources().getStringArray(R.array.description);
        SpinnerAdapterMe spinnerAdapter = new SpinnerAdapterMe(this, descriptions);
        et_description.setAdapter(spinnerAdapter);
        // The picker index matches subTypeList order, so the selected slot maps straight to its
        // subtype.
        picker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                if (BaseApplication.subTypeList != null)
                    subtype_bluetooth = BaseApplication.subTypeList.get(id).getSubtype();
            }

            @Override
            public void selecting(int id, String text) {

            }
        });

        ArrayList<String> strs = new ArrayList<>();
        int subTypeIndex = 0;
        // Preselects the slot for the current time, for example index 1 when the time maps to the
        // second subtype.
        subtype_bluetooth = NativeMethodUtils.getSubType(DateTimeUtils.getHour(), DateTimeUtils.getMinute());
        if (BaseApplication.subTypeList != null) {
            for (SubTypeBean bean : BaseApplication.subTypeList) {
                strs.add(bean.getTitle());
            }

            for (SubTypeBean subTypeBean : BaseApplication.subTypeList) {
                if (subTypeBean.subtype == subtype_bluetooth)
                    break;
                subTypeIndex++;
            }
        }
        picker.setData(strs);
        picker.setDefault(subTypeIndex);

        view.findViewById(R.id.cancel_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addDialog.dismiss();
            }
        });
        view.findViewById(R.id.save_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String data = ed_xt.getText().toString().trim();
                // An empty value is refused only when recording; a booking may be saved with no
                // value.
                if (index_add == 0) {
                    if (TextUtils.isEmpty(data)) {
                        ToastUtil.showToast("血糖值不许为空");
                        return;
                    }
                }
                // The dialog is closed before addXT runs, so a value that addXT rejects only
                // produces a toast with the dialog already gone.
                addDialog.dismiss();
                long millis = MyTime.getTimeByStr2(String.format(mDate + " %02d:%02d:%02d", timePicker.getCurrentHour(), timePicker.getCurrentMinute(), DateTimeUtils.getSecond(System.currentTimeMillis())));
                addXT(addDialog, data, millis, BaseApplication.subTypeList.get(picker.getSelected()).getSubtype(), 0);
            }
        });
        TextView tv_date = view.findViewById(R.id.tv_date);
        updateDateDisplay(tv_date);
        tv_date.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(tv_date);
            }
        });

        img_bluetooth.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Fixes the test time when the device starts. Device kind 1 is sugar, and
                // onActivityResult uploads the reading with subtype_bluetooth.
                testTime = MyTime.getTimeByStr2(String.format(mDate + " %02d:%02d:%02d", timePicker.getCurrentHour(), timePicker.getCurrentMinute(), DateTimeUtils.getSecond(System.currentTimeMillis())));
                PatientBean patientBean = new PatientBean();
                patientBean.sex = clickPatientBean.sex;
                patientBean.age = clickPatientBean.age;
                patientBean.bednumber = clickPatientBean.bednumber;
                patientBean.inhosnumber = clickPatientBean.inhosnumber;
                patientBean.name = clickPatientBean.name;
                NativeMethodUtils.openBlueeActivity(VirtualRoomActivity.this, patientBean, 1);
                addDialog.dismiss();
            }
        });
        RadioGroup radio_title = view.findViewById(R.id.radio_title);
        radio_title.check(R.id.rb_surgar_add);
        // Switching tabs only changes index_add and which rows are visible; the values already
        // typed stay in place.
        radio_title.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_surgar_add:
                        index_add = 0;
                        layout1.setVisibility(View.VISIBLE);
                        layout2.setVisibility(View.VISIBLE);
                        ll_surgar_status.setVisibility(View.VISIBLE);
                        break;
                    case R.id.rb_surgar_yj:
                        index_add = 5;
                        layout1.setVisibility(View.GONE);
                        layout2.setVisibility(View.GONE);
                        ll_surgar_status.setVisibility(View.GONE);
                        break;
                }
            }
        });
        addDialog.setView(view);
        addDialog.show();

    }

    /**
     * Shared chosen date. mMonth is zero-based as in Calendar and is shown plus one.
     */
    private int mYear;
    private int mMonth;
    private int mDay;

    /**
     * Uploads one blood-pressure record for clickPatientBean. Callers pass 0 as itemDialog for
     * manual entry and 1 for a device reading; it is stored as valuetype.
     */
    private void addXy(final String high, final String low, final String heart_rate, final int lr, int itemDialog, long time) {
        progressBar.setVisibility(View.VISIBLE);
        OneBloodPressEntity oneBloodPressEntity = new OneBloodPressEntity();
        // The values are parsed with Integer.parseInt, so callers pass whole-number text; the
        // device path sends -1 for any missing extra.
        oneBloodPressEntity.setPulse(Integer.parseInt(heart_rate));
        oneBloodPressEntity.setDbpblood(Integer.parseInt(low));
        oneBloodPressEntity.setLrarm(lr);
        oneBloodPressEntity.setSbpblood(Integer.parseInt(high));
        oneBloodPressEntity.setUploadtype(1);
        // The record takes mDate as its test date and the given millisecond time as its full test
        // time.
        oneBloodPressEntity.setValuetype(itemDialog);
        oneBloodPressEntity.setTestdate(mDate);
        oneBloodPressEntity.setTesttime(MyTime.getDateTime(time));
        // Sends the record with the patient's uid and department id and gives the utility this
        // screen's handler.
        NativeMethodUtils.addXY(handler, clickPatientBean.uid, clickPatientBean.ksid, oneBloodPressEntity);
    }

    //上传体温参数
    private void addTw(String value, String testType, long millis, String testday, String valuetype, PatientBeanList.PatientBean model) {
        // Uploads one temperature for the given patient. valuetype "0" comes from manual entry and
        // "1" from a device reading; uploadtype is always "1".
        progressBar.setVisibility(View.VISIBLE);
        TemperatureBean temperatureBean = new TemperatureBean();
        temperatureBean.hospitalid = model.hospitalid;
        temperatureBean.uid = model.uid + "";
        temperatureBean.uhid = model.uhid + "";
        temperatureBean.ksid = model.ksid;
        temperatureBean.doctid = BaseApplication.dmid;
        temperatureBean.value = value;   //测量数据
        temperatureBean.testType = testType;
        temperatureBean.valuetype = valuetype;
        temperatureBean.uploadtype = "1";
        temperatureBean.testtime = new Date(millis);
        temperatureBean.testday = testday;
        NativeMethodUtils.addTWHuanZhe(handler, temperatureBean);
    }

    /**
     * 添加血氧+心率记录
     * 当天已有本地记录时更新该记录
     *
     * @param xy         血氧
     * @param xl         心率
     * @param testTiemer
     */
    private void addXueY(String xy, String xl, String testTiemer) {
        // Saves oxygen and pulse locally and uploads them. It reuses the first stored record whose
        // date matches today, otherwise it creates a new one; the local table is refilled with
        // this patient's records by getSignApi_getHeartAndOxygen.
        progressBar.setVisibility(View.VISIBLE);
        XueYangEntity oneBloodPressEntity = null;
        List<XueYangEntity> xueYangEntities = LitePal.findAll(XueYangEntity.class);
        if (xueYangEntities != null && xueYangEntities.size() > 0) {
            //取当时的日期
            String currentDate = MyTime.getDate();
            for (XueYangEntity xueYangEntity : xueYangEntities) {
                String date = MyTime.getDate(xueYangEntity.getTestTime());
                // currentDate and date are both date strings for a day, so a match picks a record
                // from today.
                if (currentDate.contains(date)) {
                    oneBloodPressEntity = xueYangEntity;
                    break;
                }
            }
        }
        if (oneBloodPressEntity == null) {
            oneBloodPressEntity = new XueYangEntity();
        }
        oneBloodPressEntity.setTestTime(new Date());
        oneBloodPressEntity.setBloodOxygenSaturation(xy);
        oneBloodPressEntity.setHeartrateValue(xl);
        oneBloodPressEntity.save();
        notifyDataSetChangedXueYang();
        // Uploads the reading with the given date text after the local list has been refreshed.
        NativeMethodUtils.getTiZheng(handler, clickPatientBean.uhid + "", testTiemer, xy, xl);
    }

    private void notifyDataSetChangedXueYang() {
        // Reloads the whole local table, newest first, and refreshes the list under the oxygen
        // form.
        List<XueYangEntity> xueYangEntities = LitePal.order("testTime desc").find(XueYangEntity.class);
        if (xueYangEntities != null) {
            xueYangEntityList.clear();
            xueYangEntityList.addAll(xueYangEntities);
        }
        myListAdapter.notifyDataSetChanged();
    }

    /**
     * 上传血糖数据，index_add为5时为预约监测
     */
    private void addXT(AlertDialog addDialog, String data, long millis, int xssubtype, int uploadtype) {
        // Builds and uploads one sugar record. Blank data becomes "0". For index_add 0 the value
        // is checked again with isAddSugar; index_add 5 skips the check.
        String value;
        if (data.trim().equals("")) {
            value = "0";
        } else {
            value = data.trim();
        }
        float netdata = 0;
        // netdata stays 0 unless index_add is 0, which is the value the one-decimal format below
        // uses for other kinds.
        if (index_add == 0) {
            netdata = Float.parseFloat(value);
            if (TextUtils.isEmpty(value)) {
                Toast.makeText(context, UIUtils.getString(R.string.InputGlucoseValuePlease), Toast.LENGTH_SHORT).show();
            } else {
                if (NativeMethodUtils.isAddSugar(netdata, descriptionType)) {
                    Toast.makeText(context, UIUtils.getString(R.string.InvalidGlucoseValue), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
        // The dialog is dismissed only after the value check passes; device results pass null
        // here.
        if (addDialog != null)
            addDialog.dismiss();
        progressBar.setVisibility(View.VISIBLE);
        // Starts from the selected patient's fields, then the lines below replace subtype, test
        // time and the other upload fields.
        BloodSugarBean sugarr = new BloodSugarBean(clickPatientBean.uid + "", clickPatientBean.bednumber,
                clickPatientBean.name, clickPatientBean.doctname, clickPatientBean.inhosnumber,
                clickPatientBean.patientHISId
                , clickPatientBean.wandaihao, clickPatientBean.subtype, data, millis, clickPatientBean.dmstatus
        );
        sugarr.uhid = clickPatientBean.uhid;
        sugarr.subtype = xssubtype;
        sugarr.testtime = millis;
        sugarr.addName = BaseApplication.rolename;
        sugarr.addtime = MyTime.getTime();
        sugarr.testday = mDate;
        sugarr.valuetype = uploadtype;
        // The department and hospital come from the logged-in user, not from the patient row.
        sugarr.ksid = BaseApplication.deptId;
        sugarr.hospitalid = BaseApplication.hospitalid;
        sugarr.eatmarkcommit = 0;
        sugarr.doctid = BaseApplication.useid;
        sugarr.addsf = 2;
        sugarr.sex = clickPatientBean.sex;
        sugarr.age = clickPatientBean.age;
        // Sent with one decimal, so "7.04" becomes "7.0".
        sugarr.bloodSugarValue = String.format("%.1f", netdata);
        sugarr.yytime = 0;
        sugarr.description = descriptionType;
        // Device uploads (uploadtype 1) also carry the serial number of the first stored device of
        // kind 1, when one exists.
        if (uploadtype == 1) {   // 蓝牙上传时记录设备序列号
            BlueDeviceBean blueDeviceBean = NativeMethodUtils.findBlueDevice(1);
            if (blueDeviceBean != null)
                sugarr.serialNumber = StringUtils.getString(blueDeviceBean.serial_number);
        }
        // A booking stores the chosen time as yytime, clears the value and schedules a local
        // reminder for that time.
        if (index_add == 5) {
            sugarr.yytime = millis;
            sugarr.bloodSugarValue = "";
            addAlarmNotification(sugarr);
        }
        BloodSugarBeanIntl sinli = new BloodSugarBeanIntl(sugarr);
        NativeMethodUtils.addXt(handler, sinli);
    }

    /**
     * 预约血糖监测的提醒
     */
    private void addAlarmNotification(BloodSugarBean bloodSugarBean) {
        // Schedules a notification at the booked time whose text shows bed, name and the formatted
        // booking time.
        NotificationUtils.addNotification(this, bloodSugarBean.yytime, "血糖监控预约时间已到", bloodSugarBean.bednumber + "床" + bloodSugarBean.name + " " + DateTimeUtils.formatToDate(bloodSugarBean.yytime), bloodSugarBean.yytime);
    }

    /**
     * Date chooser shared by all dialogs. Save writes the choice into mYear, mMonth and mDay, so
     * the next dialog that does not call initDateTime starts on the same date.
     */
    private void showDatePicker(TextView tv_date) {
        if (context == null)
            return;
        final AlertDialog mDialog = new AlertDialog.Builder(this).create();
        View view = View.inflate(context, R.layout.dialog_date_picker, null);
        final MyDatePicker datePicker = (MyDatePicker) view.findViewById(R.id.datepicker);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        // mMonth is zero-based, so it is shown plus one.
        tv_title.setText(mYear + UIUtils.getString(R.string.year) + (mMonth + 1) + UIUtils.getString(R.string.month) + mDay + UIUtils.getString(R.string.day));
        datePicker.setCurDate(mYear, mMonth, mDay);
        datePicker.setOnSelectingListener(new MyDatePicker.OnSelectingListener() {
            @Override
            public void selected(boolean selected) {
                // The picker's month is shown as returned, and the save button subtracts one to
                // store it zero-based.
                int years = datePicker.getYear();
                int month = datePicker.getMonth();
                int day = datePicker.getDayOfMonth();
                tv_title.setText(years + UIUtils.getString(R.string.year) + month + UIUtils.getString(R.string.month) + day + UIUtils.getString(R.string.day));
            }
        });
        Button save_btn = view.findViewById(R.id.save_btn);
        Button cancel_btn = view.findViewById(R.id.cancel_btn);
        save_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (datePicker != null) {
                    mYear = datePicker.getYear();
                    mMonth = datePicker.getMonth() - 1;
                    mDay = datePicker.getDayOfMonth();
                    // Updates both the dialog's date text and mDate, which the later save uses.
                    updateDateDisplay(tv_date);
                }
                mDialog.dismiss();
            }
        });

        cancel_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        view.setBackgroundColor(Color.WHITE);
        mDialog.setView(view, 0, 0, 0, 0);
        mDialog.show();
    }

    private void initDateTime() {
        // 获取当前系统时间
        Calendar calendar = Calendar.getInstance();
        // Today's date; mMonth follows Calendar and is zero-based.
        this.mYear = calendar.get(Calendar.YEAR);
        this.mMonth = calendar.get(Calendar.MONTH);
        this.mDay = calendar.get(Calendar.DAY_OF_MONTH);
    }

    // 更新日期显示
    private void updateDateDisplay(TextView tv_date) {
        // Formats the shared date as yyyy-MM-dd; for example mMonth 2 and mDay 5 give "-03-05"
        // after the year.
        StringBuilder sb = new StringBuilder();
        sb.append(mYear).append("-");
        if (mMonth + 1 < 10) {
            sb.append("0" + (mMonth + 1));
        } else {
            sb.append(String.valueOf(mMonth + 1));
        }
        sb.append("-");
        if (mDay < 10) {
            sb.append("0" + mDay);
        } else {
            sb.append(mDay);
        }
        tv_date.setText(sb.toString());
        // mDate is read back from the text so it always equals what the user sees.
        mDate = tv_date.getText().toString().trim();
    }

    /**
     * Receives each response with its URL and chooses the branch by comparing that URL with the
     * stored request URLs, so a URL field must be assigned before its request is sent.
     */
    @Override
    public void dealResult(String result, int errCode, String errMsg, String data, String url) {
        super.dealResult(result, errCode, errMsg, data, url);
        // The list URL is matched with endsWith; the other requests are matched with equals.
        if (url.endsWith(urlGetPatientData)) {
            // Code 0 with empty data shows the server's message and stops; any other code except 1
            // posts 600.
            if (errCode == 0 && data.equals("")) {
                listview.onRefreshComplete();
                progressBar.setVisibility(View.GONE);
                Toast.makeText(VirtualRoomActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                return;
            } else if (1 != errCode) {
                handler.sendEmptyMessage(600);
                return;
            }
            b_date = "";
            e_date = "";
            // A fresh load (addMore false) empties the rows before parsing; an appended page keeps
            // them.
            if (patientBeanList != null && !addMore)
                patientBeanList.data.clear();
            if (dataList != null && !addMore)
                dataList.clear();
            // Empty data posts 100 (nothing more to show); otherwise the rows are parsed and 200
            // refreshes the list.
            if (data == null || "".equals(data)) {
                handler.sendEmptyMessage(100);
            } else {
                parseJson(data);
                handler.sendEmptyMessage(200);
            }
        } else if (url.equals(urlDelPatient)) {
            if (1 == errCode) {
                handler.sendEmptyMessage(700);
            } else {
                handler.sendEmptyMessage(800);
            }
        }else if (url.equals(virtualWordApi_removeFictitious)){  //移出虚拟病房
            if (1 == errCode) {
                Toast.makeText(VirtualRoomActivity.this, "移出虚拟病房成功", Toast.LENGTH_SHORT).show();
                pageNum = 1;
                addMore = false;
                handler.sendEmptyMessage(GETDATA);
            }else{
                Toast.makeText(VirtualRoomActivity.this, StringUtils.getString(errMsg), Toast.LENGTH_SHORT).show();
            }
        }else if (url.equals(urlGetDepartment)) {
            if (1 != errCode) {
                handler.sendEmptyMessage(600);
                return;
            }
            if (data == null || "".equals(data)) {
                handler.sendEmptyMessage(PATIENTMANAGEACTIVITY2CHATACTIVITY);
            } else {
                parseDeptJson(result);
                handler.sendEmptyMessage(1200);
            }
        } else if (url.equals(getMsgUrl) && 1 == errCode) {
            if (!"".equals(data) && data != null && !data.equals("0")) {
                iv_msg.setVisibility(View.VISIBLE);
            } else {
                iv_msg.setVisibility(View.GONE);
            }
        }
        //药品列表
        else if(url.equals(doctorApi_getYaoPinList)){
            progressBar.setVisibility(View.GONE);
            // Set to a non-null empty list before the code is checked, so a failed fetch still
            // counts as loaded and does not trigger another fetch.
            insulinDrugList  = new ArrayList<>();
            Log.d("药品", data);
            if (errCode == 1) {
                Gson gsona = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                Type listType = new TypeToken<List<DoctorApi_getYaoPinList>>() {
                }.getType();
                List<DoctorApi_getYaoPinList> data2 = gsona.fromJson(data, listType);    //进行解析赋值给data2
                if (data2 != null && data2.size() > 0) {
                    insulinDrugList.clear();
                    insulinDrugList.addAll(data2);
                }
            }
            // Reopens the insulin dialog only when showAddInsulinDialog started this fetch; the
            // flag is cleared either way.
            if (isShowDialog) {
                showAddInsulinDialog();   //获取数据后再显示对话框
            }
            isShowDialog = false;
        }

    }

    /**
     * Hides the main progress bar if it is on screen.
     */
    @Override
    public void dismissProgressBar() {
        if (progressBar.isShown()) {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 弹出PopupWindow
     *
     * @param parent 父view
     * @param v      触发PopupWindow的view
     * @param bean   长按选中的患者
     */
    private void showPopupWindow(AdapterView<?> parent, final View v, PatientBeanList.PatientBean bean) {

        // On the consultation tab, a patient already taken by another doctor, or one whose state
        // is 5, only produces a warning toast; the popup still opens.
        if (type == 2 && bean.todoctid != null && !bean.todoctid.equals(BaseApplication.useid)){
            ToastShow.toastShow(context, "此患者已经有本科室其他医生接受会诊!您不能再次接受");
        }
        if (type == 2 && 5 == bean.nowzt) {
            ToastShow.toastShow(context, "您已经结束本次会诊!");
        }
        // Window coordinates of the pressed row, used to place the popup.
        int[] location = new int[2];
        v.getLocationInWindow(location); //获取在整个屏幕内的绝对坐标
        View view = View.inflate(context, R.layout.item_popup_patient_gridview, null);
        // The popup has five labels, which getPopItemClick matches by text.
        addPopItem(view, new String[]{"血糖", "血压", "体温", "胰岛素", "移出虚拟病房"});
        int width = (int) getResources().getDimension(R.dimen.x140);
        int height = (int) getResources().getDimension(R.dimen.x76);
        // Width is five cells of x140, one per label.
        popupWindow = new PopupWindow(view, width * 5, ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        // Placed a tenth of the row's width from the left and x76 above the row's top, so it sits
        // just above the pressed row.
        popupWindow.showAtLocation(parent, Gravity.LEFT | Gravity.TOP,
                v.getWidth() / 10, location[1] - height);
    }

    /**
     * One column per label puts all actions in a single row.
     */
    private void addPopItem(View view, String[] strings) {
        if (view != null) {
            GridView gridView = (GridView) view.findViewById(R.id.grid);
            gridView.setNumColumns(strings.length);
            GridViewAdapter gridAdapter = new GridViewAdapter(strings);
            gridView.setAdapter(gridAdapter);
        }
    }

    /**
     * Dispatches a popup action by its label text. "血压" and "体温" open the vital-signs dialog
     * locked to that tab (flags 1 and 2), "血糖" opens the sugar dialog, "胰岛素" the insulin dialog,
     * and "移出虚拟病房" asks before removing the patient from the ward.
     */
    private void getPopItemClick(String string) {
        // Most branches read clickPatientBean, so the long-pressed patient must still be set when
        // a label is tapped.
        if (string.equals("办理出院")) {
            switchActivity(OutHospitalActivity.class, 0, "");
        } else if (string.equals("添加体征")) {
            showAddTizhengDialog(clickPatientBean);
        } else if (string.equals("修改住院")) {
            Intent intent = new Intent(context, InHospitalActivity.class);
            if (clickPatientBean != null)
                intent.putExtra("patient", clickPatientBean);
            intent.putExtra("chatType", 4);// 修改住院
            startActivity(intent);
        } else if (string.equals("对他说")) {
            JumpUIUtils.jumpSingleChat(this, clickPatientBean.username, "", null);
        } else if (string.equals("发起会诊")) {
            if (BaseApplication.roled.equals("1")) {
                Toast.makeText(VirtualRoomActivity.this, "您不能发起会诊", Toast.LENGTH_SHORT).show();
                return;
            }
            // event_flag picks the start-consultation route: 10 opens the reason dialog, 20 opens
            // the referral screen with the chat room id, and anything else calls sendConsultation.
            if (event_flag == 10) {
                showReasonDialog();
            } else if (event_flag == 20) {
                Intent intent = new Intent(context, HospitalReferralActivity.class);
                if (clickPatientBean != null)
                    intent.putExtra("clickPatientInfo", clickPatientBean);
                intent.putExtra("chatRoomId", clickPatientBean.id);
                ywtype = 1;
                intent.putExtra("ywtype", ywtype);
                Toast.makeText(VirtualRoomActivity.this, "" + clickPatientBean.id, Toast.LENGTH_SHORT).show();
                startActivity(intent);
            } else {
                sendConsultation();
            }
        } else if (string.equals("继续会诊")) {
            // Continuing a consultation needs the patient's group id; without it only a toast is
            // shown.
            if (clickPatientBean.groupid != null){
                JumpUIUtils.jumpGroupChat(this, clickPatientBean.groupid, "" + clickPatientBean.uhid, "jieshuhuizhen");
                ToastShow.toastShow(VirtualRoomActivity.this, "跳转聊天室");
            }
            else
                ToastShow.toastShow(VirtualRoomActivity.this, "聊天室未知");
        } else if (string.equals("结束会诊")) {
            if (BaseApplication.roled.equals("1")) {
                Toast.makeText(VirtualRoomActivity.this, "您不能发起会诊", Toast.LENGTH_SHORT).show();
                return;
            }
            overSuifang();
        } else if (string.equals("转移患者")) {
            switchActivity(ShiftPatientsActivity.class, type, "");
        } else if (string.equals("办理转诊")) {
            Intent intent = new Intent(context, HospitalReferralActivity.class);
            if (clickPatientBean != null) {
                intent.putExtra("clickPatientInfo", clickPatientBean);
            }
            ywtype = 2;
            intent.putExtra("ywtype", ywtype);
            startActivity(intent);
        } else if (string.equals("接受")) {
            editConsulation(2);
        } else if (string.equals("拒绝")) {
            editConsulation(3);
        } else if (string.equals("发起随访")) {
            // Follow-up actions are allowed when the patient has no assigned caller or when the
            // caller is the current user.
            if (clickPatientBean.callDoctid != null && !BaseApplication.useid.equals(clickPatientBean.callDoctid)) {
                Toast.makeText(context, "仅能对自己的患者进行随访", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(context, SuiFangMsgActivity.class);
            if (clickPatientBean != null) {
                intent.putExtra(SuiFangMsgActivity.SUIFANG_MSG, clickPatientBean);
            }
            startActivity(intent);
        } else if (string.equals("结束随访")) {
            if (clickPatientBean.callDoctid != null && !BaseApplication.useid.equals(clickPatientBean.callDoctid)) {
                Toast.makeText(context, "仅能对自己的患者结束随访", Toast.LENGTH_SHORT).show();
                return;
            }
            overSuifang();
        } else if (string.equals("继续随访")) {
            if (clickPatientBean.callDoctid != null && !BaseApplication.useid.equals(clickPatientBean.callDoctid)) {
                Toast.makeText(context, "仅能对自己的患者继续随访", Toast.LENGTH_SHORT).show();
                return;
            }
            NativeMethodUtils.jumpChatActivity(this, clickPatientBean);
        } else if (string.equals("移除患者")) {  //移除患者
            // Removal is allowed only when the current user is the patient's caller. isType 3
            // selects the removal wording in the confirmation.
            if (!BaseApplication.useid.equals(clickPatientBean.callDoctid)) {
                ToastShow.toastShow(context, "您不是随访医生，不能删除！");
                return;
            }
            isType = 3;
            showDelDialog();

        } else if (string.equals("添加血糖") && type == 3) {
            // This branch needs the follow-up tab; on other tabs the label falls through without
            // any action.
            showXtDialog();
        } else if (string.equals("添加血压")) {
            showXyDialog();

        } else if (string.equals("血糖")) {
            showXtDialog();
        } else if (string.equals("血压")) {
            showAddTizhengDialog(clickPatientBean,1);
        } else if (string.equals("体温")) {
            showAddTizhengDialog(clickPatientBean,2);
        } else if (string.equals("胰岛素")) {
            showAddInsulinDialog(); //增加胰岛素
        } else if (string.equals("移出虚拟病房")) {
            showVirtualRoomDialog(1);  //移出虚拟病房
        }
    }

    //移出/加入虚拟病房确认dialog
    private void showVirtualRoomDialog(int type) {
        // Confirmation for the ward: type 1 asks about removal, any other value about adding. Only
        // type 1 sends a request on confirm; the dialog closes either way.
        DeleteDialog delDialog = new DeleteDialog(this);
        delDialog.setContentView(R.layout.layout_dialog);
        delDialog.setCanceledOnTouchOutside(false);
        Button mConfirm = (Button) delDialog.findViewById(R.id.dialog_confirm);
        Button mCancel = (Button) delDialog.findViewById(R.id.dialog_cancel);
        TextView content = (TextView) delDialog.findViewById(R.id.content);
        if (type == 1) {
            content.setText("是否将" + clickPatientBean.name + "移出虚拟病房？");
        } else {
            content.setText("是否将" + clickPatientBean.name + "加入虚拟病房？");
        }
        mConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //虚拟病房接口
                if (type == 1) {
                    // Removal result arrives in dealResult, which reloads the list on success.
                    removeVirtualRoom();
                }
                delDialog.dismiss();
            }
        });
        mCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                delDialog.dismiss();
            }
        });
        delDialog.show();
    }


    /**
     * 发起会诊
     */
    private void sendConsultation() {
        // Opens the referral screen as a consultation (ywtype 1), passing the patient when one is
        // selected.
        Intent intent = new Intent(context, HospitalReferralActivity.class);
        if (clickPatientBean != null) {
            intent.putExtra("clickPatientInfo", clickPatientBean);
        }
        ywtype = 1;
        intent.putExtra("ywtype", ywtype);
        startActivity(intent);
    }

    // 获取消息id
    private void getMsgId(String chatRoomId) {
        // Looks up the invitation message id for a chat room and, on a code 1 "ok" reply, passes
        // it to acceptEnterChatRoom, so the two calls run as a chain.
        Map<String, String> params = new HashMap<>();
        params.put("chatroomId", chatRoomId);
        params.put("toId", BaseApplication.dmid);
        LogUtil.d(TAG, "----获取msgidchatroomId:" + chatRoomId + "toId:" + BaseApplication.dmid + "hzId:" + clickPatientBean.uhid);
        ConnectionUtils.getInstance().xutilsGet("", params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // 开始解析
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject jsonResult = jsonObject.getJSONObject("result");
                    String data = jsonResult.getString("data");
                    JSONObject jsonStatus = jsonResult.getJSONObject("status");
                    int code = jsonStatus.getInt("code");
                    String msg = jsonStatus.getString("msg");
                    // data holds a JSON object whose integer "id" is the message id.
                    if (code == 1 && msg.equals("ok")) {
                        JSONObject datas = new JSONObject(data);
                        int msgId = datas.getInt("id");
                        Toast.makeText(VirtualRoomActivity.this, msgId + "", Toast.LENGTH_SHORT).show();
                        LogUtil.d(TAG, "---返回chatInviteMsgId");
                        acceptEnterChatRoom(chatRoomId, msgId + "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    // 创建随访
    private void patientVisitApi_createVisit(String uhid) {
        // Creates a follow-up visit for the given admission id and reloads the list when the reply
        // is code 1 with msg "ok"; other replies show the server message.
        progressBar.setVisibility(View.VISIBLE);
        String url = ReqUrl.patientVisitApi_createVisit + "?doctid=" + BaseApplication.useid + "&pihid=" + uhid;
        LogUtil.d(TAG, "----获取patientVisitApi_createVisit:" + url);
        ConnectionUtils.getInstance().sendGetRequest(url, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // 开始解析
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject jsonResult = jsonObject.getJSONObject("result");
                    String data = jsonResult.getString("data");
                    JSONObject jsonStatus = jsonResult.getJSONObject("status");
                    int code = jsonStatus.getInt("code");
                    String msg = jsonStatus.getString("msg");
                    // Only an exact "ok" together with code 1 counts as success.
                    if (code == 1 && msg.equals("ok")) {
                        handler.sendEmptyMessage(GETDATA);
                    } else {
                        ToastShow.toastShow(VirtualRoomActivity.this, msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void showReasonDialog() {
        // Reason dialog. Confirming sends a reject (mtype 3) and then closes the dialog if it is
        // still showing.
        deleteDialog = new DeleteDialog(this);
        deleteDialog.setContentView(R.layout.outside_dialog);
        dialog_confirm = (Button) deleteDialog.findViewById(R.id.dialog_confirm);
        dialog_cancel = (Button) deleteDialog.findViewById(R.id.dialog_cancel);
        ed_reason = (EditText) deleteDialog.findViewById(R.id.ed_liyou);

        dialog_confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                editConsulation(3);
                String reason = ed_reason.getText().toString().trim();
                if (deleteDialog != null && deleteDialog.isShowing()) {
                    deleteDialog.dismiss();
                }
            }
        });

        deleteDialog.show();
    }

    //会诊接受/拒绝
    private void editConsulation(final int mtype) {
        // mtype 2 accepts and 3 rejects a consultation for the selected patient. On success the
        // list reloads; onFinished hides the progress bar in every case.
        String url = ReqUrl.ROOT_URL + "/Imgive/api/doctorApi_editConsultation.action?doctid=" + BaseApplication.dmid + "&uhid=" + clickPatientBean.uhid + "&mtype=" + mtype;
        LogUtil.d(TAG, "editConsulation:----------- " + url);
        progressBar.setVisibility(View.VISIBLE);
        ConnectionUtils.getInstance().sendGetRequest(url, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // 开始解析
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject jsonResult = jsonObject.getJSONObject("result");
                    String data = jsonResult.getString("data");
                    JSONObject jsonStatus = jsonResult.getJSONObject("status");
                    int code = jsonStatus.getInt("code");
                    String msg = jsonStatus.getString("msg");
                    if (code == 1 && msg.equals("ok")) {
                        if (mtype == 2) {
                            ToastShow.toastShow(VirtualRoomActivity.this, "接受成功");
                        } else if (mtype == 3) {
                            ToastShow.toastShow(VirtualRoomActivity.this, "拒绝成功");
                        }
                        handler.sendEmptyMessage(GETDATA);
                    } else {
                        ToastShow.toastShow(VirtualRoomActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                progressBar.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Parses the department reply and rebuilds deptsList with the placeholder first. When data is
     * null or empty, only the placeholder remains.
     */
    private void parseDeptJson(String json) {
        Gson gson = new Gson();
        DeptBeanList deptBeanList = gson.fromJson(json, DeptBeanList.class);
        deptsList.clear();
        deptsList.add(UIUtils.getString(R.string.SelectDepartmentPlease));
        if (deptBeanList.data != null && deptBeanList.data.size() > 0) {
            for (int i = 0; i < deptBeanList.data.size(); i++) {
                deptsList.add(deptBeanList.data.get(i).ksname);
            }
        }
    }

    private void parseJson(String json) {
        // Date fields in this reply use the English "MMM dd, yyyy h:mm:ss a" pattern.
        Gson gson = new GsonBuilder().setDateFormat("MMM dd, yyyy h:mm:ss a").create();
        List<PatientInHospitalApi_getFictitiousList> list = new ArrayList<>();
        Type type = new TypeToken<ArrayList<PatientInHospitalApi_getFictitiousList>>() {
        }.getType();
        list = gson.fromJson(json, type);
        // The holder is created once and reused, emptied before each page.
        if (patientBeanList == null) {
            patientBeanList = new PatientBeanList();
        } else {
            patientBeanList.data.clear();
        }
        for (PatientInHospitalApi_getFictitiousList fictitiousList : list) {
            PatientBeanList.PatientBean bean = new PatientBeanList.PatientBean();
            bean.doctname = fictitiousList.doctname;
            bean.doctid = fictitiousList.doctor;
            bean.username = fictitiousList.username;
            bean.sex = fictitiousList.sex;
            bean.name = fictitiousList.name;
            // Empty admission or transfer times become 0, which getView shows as no date.
            bean.age = fictitiousList.age;
            if (!StringUtils.getString(fictitiousList.inhostime).equals(""))
                bean.inhostime = MyTime.getTimeByStrEng(fictitiousList.inhostime);
            else
                bean.inhostime = 0;
            if (!StringUtils.getString(fictitiousList.zhuanrutime).equals(""))
                bean.zhuanrutime = MyTime.getTimeByStrEng(fictitiousList.zhuanrutime);
            else
                bean.zhuanrutime = 0;
            bean.inhosnumber = fictitiousList.inhosnumber;
            bean.bednumber = fictitiousList.bednumber;
            bean.ksname = fictitiousList.ksname;
            // uid and uhid arrive as text and are parsed to int; other fields are copied as they
            // are.
            bean.uid = Integer.parseInt(fictitiousList.uid);
            bean.uhid = Integer.parseInt(fictitiousList.uhid);
            bean.wandaihao = fictitiousList.wandaihao;
            bean.ksid = fictitiousList.ksid;
            bean.approval = fictitiousList.approval;
            patientBeanList.data.add(bean);
        }
        // Appends to dataList; dealResult has already cleared it when this is a fresh load.
        dataList.addAll(patientBeanList.data);
    }

    // 网络得到数据设置适配器
    private void setAdapterOrNotify() {
        // A pull-up (addMore) refreshes the existing adapter; a fresh load always builds a new
        // adapter over dataList.
        if (addMore) {//上拉加载更多
            if (adapter == null) {
                adapter = new MyAdapter(dataList);
                mListView.setAdapter(adapter);
                listview.onRefreshComplete();
            } else {
                adapter.notifyDataSetChanged();
                listview.onRefreshComplete();
            }
        } else {//下拉刷新
            if (adapter != null)
                adapter = null;
            adapter = new MyAdapter(dataList);
            mListView.setAdapter(adapter);
        }
        progressBar.setVisibility(View.GONE);
        // The scroll listener is replaced on each load. It records the first visible row when
        // scrolling stops and closes the row popup during any scroll.
        mListView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    position = mListView.getFirstVisiblePosition();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                dismissPopuWindow();
            }

        });
        // Restores the first visible row saved when scrolling last stopped; the saved position
        // already counts the header row.
        mListView.setSelection(position);
    }

    /**
     * Removal confirmation. The text depends on isType (1 follow-up, 3 removal), but confirm
     * always calls delPatient; cancel resets isType to 0.
     */
    @SuppressWarnings("deprecation")
    private void showDelDialog() {
        final DeleteDialog delDialog = new DeleteDialog(this);
        delDialog.setContentView(R.layout.layout_dialog);
        delDialog.setCanceledOnTouchOutside(false);
        mConfirm = (Button) delDialog.findViewById(R.id.dialog_confirm);
        mCancel = (Button) delDialog.findViewById(R.id.dialog_cancel);
        content = (TextView) delDialog.findViewById(R.id.content);
        if (isType == 1) {
            content.setText("是否确认对" + clickPatientBean.name + "发起随访");
        } else if (isType == 3) {
            content.setText("是否移除患者-" + clickPatientBean.name);
        }
        mConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                delPatient();
                delDialog.dismiss();

            }
        });
        mCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isType = 0;
                delDialog.dismiss();
            }
        });
        delDialog.show();
    }

    /**
     * 取消随访,移除患者
     */
    private void delPatient() {

        // Stored in urlDelPatient so dealResult can match the reply; the request uses the
        // patient's uhid and the current user's id.
        urlDelPatient = ReqUrl.ROOT_URL + "/Imgive/api/doctorApi_removeCallOnDoctor.action?uhid=" + clickPatientBean.uhid + "&doctid=" + BaseApplication.useid;

        sendGetData(urlDelPatient);
    }

    /**
     * 移出虚拟病房
     */
    private void removeVirtualRoom() {

        // The request carries the patient, the current user's id and name, and the current time as
        // the transfer-out details; the URL is stored for matching in dealResult.
        virtualWordApi_removeFictitious = ReqUrl.virtualWordApi_removeFictitious+"?uhid=" + clickPatientBean.uhid + "&zhuanchudoctid=" + BaseApplication.useid+ "&zhuanchuName=" + BaseApplication.rolename+ "&zhuanchutime=" + MyTime.getDateTime();

        sendGetData(virtualWordApi_removeFictitious);
    }


    /**
     * List adapter. getView reads the outer dataList field rather than the list given to the
     * constructor, and fills columns according to the current tab.
     */
    private class MyAdapter extends ListViewBaseAdapter {

        public MyAdapter(List<PatientBeanList.PatientBean> list) {
            super(list);
        }

        /**
         * Rows are recycled through the ViewHolder tag, so each branch below sets the visibility
         * of the views it relies on.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            String sdate = null;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_patient_list_vitual, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_approval.setVisibility(View.VISIBLE);
            // position here has no header offset, because the adapter sees only data rows.
            PatientBeanList.PatientBean patientBean = dataList.get(position);
            holder.tvUserName.setText(patientBean.username);
            holder.tvBedNum.setText(patientBean.bednumber);
            //住院号(标识号)
            holder.tvPatientNo.setText(patientBean.inhosnumber);

            holder.tvPatientName.setText(patientBean.name);
            holder.tv_inHospital_ks.setText(StringUtils.getString(patientBean.ksname));
            // A dmstatus of "是" turns the name red; every other value uses grey.
            if (patientBean.dmstatus != null && patientBean.dmstatus.equals("是"))
                holder.tvPatientName.setTextColor(getResources().getColor(R.color.red));
            else
                holder.tvPatientName.setTextColor(Color.parseColor("#757575"));
            //性别
            if ("2".equals(patientBean.sex)) {
                holder.tvGender.setText(R.string.female);
            } else if ("1".equals(patientBean.sex)) {
                holder.tvGender.setText(R.string.male);
            } else {
                holder.tvGender.setText("");
            }
            // An age of "0" or empty shows nothing; otherwise NativeMethodUtils.getAgeStr formats
            // it.
            if (StringUtils.getString(patientBean.age).equals("0") || StringUtils.getString(patientBean.age).equals("")) {
                holder.tvAge.setText("");
            } else {
                holder.tvAge.setText(" " + NativeMethodUtils.getAgeStr(patientBean.age));
            }

            // nowzt is used directly as an index into MyConstant.zystatus, so it must fall within
            // that array.
            holder.tvCurrStatus.setText(MyConstant.zystatus[patientBean.nowzt]);
            if (type == 3)
                holder.tvDoctor.setText(patientBean.callDoctname);
            else
                holder.tvDoctor.setText(patientBean.doctname);
            String rdate = null;
            if (patientBean.inhostime != 0)//住院时间
                rdate = MyTime.getDate(patientBean.inhostime);
            if (type == 3 && patientBean.outhostime != 0) { //出院
                sdate = MyTime.getDate(patientBean.outhostime);
            }
            // Consultation rows show the department, hospital and a status for states 3, 4 and 5,
            // with the admission date. The previous doctor's name replaces the doctor when one is
            // present.
            if (type == 2) {   //会诊
                holder.tvUserName.setVisibility(View.GONE);   //微信名
                holder.tvPatientNo.setVisibility(View.GONE);   //住院号
                holder.tvBedNum.setVisibility(View.GONE);  //床号
                holder.tv_consultation_status.setVisibility(View.VISIBLE);   //状态
                holder.tv_inHospital_ks.setVisibility(View.VISIBLE);   //科室
                holder.tv_inHospital_yy.setVisibility(View.VISIBLE);  //医院
                if (patientBean.oldDoctorName != null) {
                    holder.tvDoctor.setText(patientBean.oldDoctorName);
                }
                holder.tv_inHospital_ks.setText(StringUtils.getString(patientBean.ksname));
                holder.tv_inHospital_yy.setText(StringUtils.getString(patientBean.hospitalname));  //hospitalname
                if (patientBean.nowzt == 3) {
                    holder.tv_consultation_status.setText(R.string.daihz);
                } else if (patientBean.nowzt == 4) {
                    holder.tv_consultation_status.setText(R.string.huizhenzhong);
                } else if (patientBean.nowzt == 5) {
                    holder.tv_consultation_status.setText(R.string.huizhenjs);
                }

                holder.tvCreateDate.setText(rdate);
            } else if (type == 3) { // 随访
                // Follow-up rows map states 7, 8, 9 and 6 to status labels, leave other states
                // blank, and show the discharge date.
                holder.tv_consultation_status.setVisibility(View.VISIBLE);
                holder.tvPatientNo.setVisibility(View.GONE);
                holder.tvBedNum.setVisibility(View.GONE);
                if (patientBean.nowzt == 7) {
                    holder.tv_consultation_status.setText(R.string.daisuifang);
                } else if (patientBean.nowzt == 8) {
                    holder.tv_consultation_status.setText(R.string.suifangzhong);
                } else if (patientBean.nowzt == 9) {
                    holder.tv_consultation_status.setText(R.string.suifangjs);
                } else if (patientBean.nowzt == 6) {
                    holder.tv_consultation_status.setText(R.string.weisf);
                } else {
                    holder.tv_consultation_status.setText("");
                }
                holder.tvCreateDate.setText(sdate);
            } else if (type == 1) {   // 科内
                holder.tv_consultation_status.setVisibility(View.GONE);
                holder.tv_inHospital_ks.setVisibility(View.VISIBLE);
                holder.tv_inHospital_yy.setVisibility(View.GONE);
                holder.tvBedNum.setGravity(Gravity.CENTER);
                holder.tvPatientNo.setVisibility(View.VISIBLE);
                holder.tvUserName.setVisibility(View.VISIBLE);
                holder.tvCreateDate.setText(rdate);
            }
            // A transfer-in time of 0 or less leaves the column empty.
            if (patientBean.zhuanrutime > 0) {
                holder.tv_zrsj.setText(MyTime.getDateTime(patientBean.zhuanrutime));
            } else {
                holder.tv_zrsj.setText("");
            }
            // Approval "1" shows "有" on a green row; anything else shows "无" on white.
            if (StringUtils.getString(patientBean.approval).equals("1")) {
                holder.tv_approval.setText("有");
                holder.linear.setBackgroundColor(Color.parseColor("#68C270"));
            } else {
                holder.tv_approval.setText("无");
                holder.linear.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            return convertView;
        }

    }

    /**
     * Row views for MyAdapter, bound by xUtils injection in the constructor.
     */
    class ViewHolder {
        @ViewInject(R.id.tv_username)
        TextView tvUserName;
        @ViewInject(R.id.tv_bedNum)
        TextView tvBedNum;
        @ViewInject(R.id.tv_patientNo)
        TextView tvPatientNo;
        @ViewInject(R.id.tv_patientName)
        TextView tvPatientName;
        @ViewInject(R.id.tv_gender)
        TextView tvGender;
        @ViewInject(R.id.tv_age)
        TextView tvAge;
        @ViewInject(R.id.tv_currStatus)
        TextView tvCurrStatus;
        @ViewInject(R.id.tv_doctor)
        TextView tvDoctor;
        @ViewInject(R.id.tv_createDate)
        TextView tvCreateDate;
        @ViewInject(R.id.tv_approval)
        TextView tv_approval;
        @ViewInject(R.id.tv_consultation_status)
        TextView tv_consultation_status;
        @ViewInject(R.id.linear)
        LinearLayout linear;
        @ViewInject(R.id.tv_inHospital_ks)
        TextView tv_inHospital_ks;
        @ViewInject(R.id.tv_inHospital_yy)
        TextView tv_inHospital_yy;
        @ViewInject(R.id.tv_consultation_hospital)
        TextView tv_consultation_hospital;
        @ViewInject(R.id.tv_zrsj)
        private TextView tv_zrsj;

        public ViewHolder(View convertView) {
            x.view().inject(this, convertView);
        }
    }

    /**
     * @ClassName: GridViewAdapter--GridView中的item点击事件
     * @Description: popup_window中的item
     */
    private class GridViewAdapter extends BaseAdapter {
        String[] item;

        public GridViewAdapter(String[] strings) {
            item = strings;
        }

        @Override
        public int getCount() {
            // One cell per label.
            return item.length;
        }

        @Override
        public Object getItem(int arg0) {
            return item[arg0];
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(final int arg0, View arg1, ViewGroup arg2) {
            // A new cell is inflated for every call; the list is only five labels long.
            View inflate = LayoutInflater.from(VirtualRoomActivity.this).inflate(R.layout.pop_item_huanzheguanli, null);
            TextView textView = (TextView) inflate.findViewById(R.id.tv_outHospital);
            textView.setText(item[arg0]);
            // Tapping the label text runs the matching action for the long-pressed patient.
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getPopItemClick(item[arg0]);
                }
            });
            return inflate;
        }

    }

    /**
     * 跳转转到某个Activity
     *
     * @param classname
     */
    private void switchActivity(Class<?> classname, int chatType, String isInhos) {
        // Copies the selected patient into a PatientInfo extra and then clears the selection.
        // Without a selection the target still gets chatType, type and isInhos.
        Intent intent = new Intent(context, classname);
        if (clickPatientBean != null) {
            PatientInfo clickPatientInfo = new PatientInfo();
            clickPatientInfo.uid = clickPatientBean.uid + "";
            clickPatientInfo.username = clickPatientBean.username;
            clickPatientInfo.hospitalid = BaseApplication.hospitalid;
            clickPatientInfo.mobile = clickPatientBean.mobile;
            clickPatientInfo.bednumber = clickPatientBean.bednumber;  //床号
            clickPatientInfo.inhosnumber = clickPatientBean.inhosnumber;  //标识号
            clickPatientInfo.inhostime = clickPatientBean.inhostime;
            clickPatientInfo.outhostime = clickPatientBean.outhostime;
            clickPatientInfo.name = clickPatientBean.name;
            clickPatientInfo.sex = clickPatientBean.sex;
            try {
                clickPatientInfo.age = clickPatientBean.age;
            } catch (Exception e) {
                e.printStackTrace();
                clickPatientInfo.age = "0";
            }
            clickPatientInfo.province = clickPatientBean.province;
            clickPatientInfo.location = clickPatientBean.location;
            clickPatientInfo.email = clickPatientBean.email;
            clickPatientInfo.doctor = clickPatientBean.doctname;
            clickPatientInfo.doctid = clickPatientBean.doctid;
            clickPatientInfo.head = clickPatientBean.head;  //图像
            clickPatientInfo.zyid = clickPatientBean.zyid;
            clickPatientInfo.uhid = clickPatientBean.uhid;
            clickPatientInfo.currDept = clickPatientBean.ksname;
            clickPatientInfo.zystatus = clickPatientBean.zystatus;
            clickPatientInfo.oldtype = clickPatientBean.oldtype;
            clickPatientInfo.bloodtype = clickPatientBean.bloodtype;
            clickPatientInfo.presstype = clickPatientBean.presstype;
            intent.putExtra("clickPatientInfo", clickPatientInfo);
            // Cleared after copying, so later popup actions need a new long press.
            clickPatientBean = null;
        }
        intent.putExtra("chatType", chatType);
        intent.putExtra("type", type);
        intent.putExtra("isInhos", isInhos);
        startActivity(intent);
    }

    /**
     * 跳转转到某个Activity
     *
     * @param classname
     */
    private void switchActivity2(Class<?> classname, int chatType) {
        // Passes the selected bean itself (null when none is selected) and then clears the
        // selection.
        Intent intent = new Intent(context, classname);
        intent.putExtra("clickPatientBean", clickPatientBean);
        intent.putExtra("chatType", chatType);
        // isKeWai is 1 only on tab 4.
        if (type == 4)
            intent.putExtra("isKeWai", 1);
        else
            intent.putExtra("isKeWai", 0);
        if (chatType == 2 && isReceiverCons == 1) {
            clickPatientBean.rksid = BaseApplication.deptId;
        }
        // The target learns the source tab through PATIENTMANAGER2INHOSPITAL: 10 for in-department
        // and 11 for follow-up; other tabs send no value.
        if (type == 1) {
            intent.putExtra(PATIENTMANAGER2INHOSPITAL, 10);
        } else if (type == 3) {
            intent.putExtra(PATIENTMANAGER2INHOSPITAL, 11);
        }
        intent.putExtra("index", 1);
        clickPatientBean = null;
        startActivity(intent);
    }

    /**
     * Handler code for an empty department list; the handler shows a "no more content" toast for
     * it.
     */
    public static final int PATIENTMANAGEACTIVITY2CHATACTIVITY = 1300;

    /**
     * 携带患者uid列表跳转到某个Activity
     *
     * @param classname
     */
    private void switchActivity3(Class<?> classname) {
        // Sends the uids of every loaded row together with currPosition, so the target can step
        // through the same list; reads the selected patient's name and department before clearing
        // it.
        Intent intent = new Intent(context, classname);
        uidList.clear();
        for (int i = 0; i < dataList.size(); i++) {
            uidList.add(dataList.get(i).uid + "");
        }
        intent.putExtra("uidList", (Serializable) uidList);
        intent.putExtra("currPosition", currPosition);
        intent.putExtra("index", 1);
        intent.putExtra("patientName", clickPatientBean.name);
        intent.putExtra("ksid", clickPatientBean.ksid);
        clickPatientBean = null;
        startActivity(intent);
    }

    /**
     * 切换到随访列表
     */
    private void suiFangItem() {

        // Switches to the follow-up columns: no bed or admission number, a follow-up status
        // column, discharge date and follow-up doctor headings.
        type = 3;//随访    3
        cb_zhuanzhen.setVisibility(View.GONE);
        cb_baobiao.setVisibility(View.GONE);
        cbSearch.setVisibility(View.VISIBLE);
        cbAddPatient.setVisibility(View.VISIBLE);
        showInhos(2);
        tvBedNum.setVisibility(View.GONE);  //床号
        tvPatientNum.setVisibility(View.GONE);//住院号
        tv_consultation_status.setVisibility(View.VISIBLE);
        tv_consultation_status.setText(R.string.suifangzt);
        tv_username.setVisibility(View.VISIBLE);//微信名称
        tvHandleDate.setText(R.string.chuyuantime);
        tvCurrDoctor.setText(R.string.suifangys);//随访医生
        tv_inHospital_ks.setVisibility(View.GONE);
        tv_inHospital_yy.setVisibility(View.GONE);
        tv_top_hospital.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Handles the header buttons and icons.
        switch (v.getId()) {
            case R.id.cb_baobiao://右侧月报
                switchActivity2(MonthlyReportActivityNew.class, type);//页面切换
                break;
            case R.id.cb_zhuanzhen://转诊
                MtitlePopupWindow.setLastViewID(MtitlePopupWindow.OutsideHospitalActivity_INT);
                startActivity(new Intent(context, OutsideHospitalActivity.class));
                break;
            case R.id.cb_search://搜索
                // Request code 200 brings the search result back into onActivityResult, which sets
                // the filters before onResume reloads.
                startActivityForResult(new Intent(context, SearchActivityKs.class), 200);
                break;
            case R.id.cb_add_patient:
                startActivity(new Intent(context, VirtualRoomRecordActivity.class)); //虚拟病房移除记录
                break;
            case R.id.rl_home:
                // Opens the home screen and finishes this one, so going back does not return here.
                Intent intent = new Intent(context, HomeActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.rl_menu:
                // Opens the shared menu below the header bar.
                mtitlePopupWindow.showAsDropDown(relHead);
                break;
            case R.id.iv_photo:
                BaseApplication.getMtitlePopupWindowInstance(this).funClick(MtitlePopupWindow.CenterActivity_INT);
                break;
            default:
                break;
        }
    }

    /**
     * 改变会诊还是随访view&页面显示
     *
     * @param i
     */
    private void showInhos(int i)
    {
    }

    private void initMsg()
    {
    }

    private void jumpToChatRoom(String chatRoomId) {
    }

    /**
     * 初始化当前用户头像
     */
    private void initAvator() {
        // Role "1" gets the nurse picture as background; a stored avatar URL, when present, is
        // then loaded into the same view.
        if ("1".equals(BaseApplication.roled)) {
            iv_photo.setBackgroundDrawable(getResources().getDrawable(R.mipmap.nurse_image));
        }

        if (!TextUtils.isEmpty(BaseApplication.imagUrl)) {
            imageLoader.displayImage(BaseApplication.imagUrl, iv_photo,
                    getOptions(), animateFirstListener);
        }

    }




    /**
     * Android calls this before onResume, so the filters set for request 200 are used by the
     * reload in onResume. Request 100 carries a device reading, uploaded according to index_add.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The search result sets the name and department filters and turns ifmanage off with "0".
        if (requestCode == 200 && null != data) {
            patName = data.getStringExtra("name");
            Ksid = data.getStringExtra("ksid");
            ifmanage = "0";
        } else if (requestCode == 100 && null != data) {
            // index_add still holds the kind chosen in the dialog that started the device;
            // testTime holds the time captured then.
            switch (index_add) {
                case 0:   //添加血糖
                    String xtNum = data.getStringExtra("result");
                    data.getIntExtra("test_time", 0);
                    // Sugar readings are uploaded with the slot chosen in the dialog and
                    // uploadtype 1, which adds the device serial number.
                    addXT(null, xtNum, testTime, subtype_bluetooth, 1);
                    break;
                case 1:
                    // Missing extras become -1 and are sent as "-1". The arm chosen in the dialog
                    // is reused, and valuetype is 1.
                    int xyHigh = data.getIntExtra("sysValue", -1);
                    int xyLow = data.getIntExtra("diaValue", -1);
                    int heartRate = data.getIntExtra("pulseValue", -1);
                    addXy(xyHigh + "", xyLow + "", heartRate + "", lrarm, 1, testTime);

                    break;
                case 2:  //添加体温
                    String tiwen = data.getStringExtra("result");
                    // Temperature uses the type chosen in the dialog, mDate as the day and
                    // valuetype "1".
                    addTw(tiwen, testType, testTime, mDate, "1", clickPatientBean);
                    break;
                case 3:   //添加血氧
                    String oxygen = data.getStringExtra("xyNum");
                    String heart_rate = data.getStringExtra("mlNum");
                    // Oxygen readings use today's date text instead of the dialog's date.
                    String mDate_ = MyTime.getDate();
                    addXueY(oxygen, heart_rate, mDate_);
                    break;
            }
        }
    }

    /**
     * Replaces the local oxygen table with one patient's records from the server.
     */
    public void getSignApi_getHeartAndOxygen(String uhid) {
        // The table is emptied before the request, so if the request fails the list stays empty
        // instead of showing another patient's records.
        LitePal.deleteAll(XueYangEntity.class);
        String url = ReqUrl.signApi_getHeartAndOxygen + "?uhid=" + uhid;
        new ConnectionUtils().sendGetRequest(url, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.d("", "result=" + result);
                try {
                    JSONObject jsonResult = new JSONObject(result).getJSONObject("result");
                    int code = jsonResult.getJSONObject("status").getInt("code");
                    jsonResult.getJSONObject("status").getString("msg");
                    String data = jsonResult.getString("data");
                    if (1 == code) {
                        Type listType = new TypeToken<List<XueYangEntity>>() {
                        }.getType();
                        // Dates in this reply use the "MMM dd, yyyy hh:mm:ss a" pattern, which
                        // Gson needs in order to fill testTime.
                        List<XueYangEntity> list = new GsonBuilder().setDateFormat("MMM dd, yyyy hh:mm:ss a").create().fromJson(data, listType);
                        if (list != null) {
                            LitePal.saveAll(list);
                            notifyDataSetChangedXueYang();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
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
     * 结束会诊(type=2)或随访(type=3)
     */
    public void overSuifang() {
        // Tab 2 closes the consultation by uhid; tab 3 closes the follow-up by the patient's id
        // and uhid; other tabs do nothing.
        if (type == 2) {
            endSession(ReqUrl.doctorApi_closeConsultation + "?doctid=" + BaseApplication.dmid + "&uhid="
                    + clickPatientBean.uhid);
        } else if (type == 3) {
            endSession(ReqUrl.patientVisitApi_closeVisit + "?doctid=" + BaseApplication.dmid + "&id="
                    + clickPatientBean.id + "&pihid=" + clickPatientBean.uhid);
        }
    }

    /**
     * Sends the close request only when a network is available, otherwise posts 500. Code 1
     * reloads the list, other codes show the server message, a parse failure posts 300 and a
     * network error 400.
     */
    private void endSession(String url) {
        org.xutils.common.util.LogUtil.i("url:---------" + url);
        if (WifiUtils.isNetConnected(this)) {
            progressBar.setVisibility(View.VISIBLE);
            new ConnectionUtils().sendGetRequest(url, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        org.xutils.common.util.LogUtil.i("result:---------" + result);
                        JSONObject jsonResult = new JSONObject(result).getJSONObject("result");
                        jsonResult.getString("data");
                        JSONObject jsonStatus = jsonResult.getJSONObject("status");
                        int code = jsonStatus.getInt("code");
                        String msg = jsonStatus.getString("msg");
                        if (code == 1) {
                            handler.sendEmptyMessage(GETDATA);
                        } else {
                            ToastShow.toastShow(VirtualRoomActivity.this, msg);
                        }
                    } catch (Exception e) {
                        handler.sendEmptyMessage(300);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    handler.sendEmptyMessage(400);
                }

                @Override
                public void onCancelled(CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });
            return;
        }
        // Reached only when there is no network, because the connected path returns above.
        handler.sendEmptyMessage(500);
    }


    /**
     * Row views for the oxygen list, bound by xUtils injection.
     */
    class ItemViewHolder {

        @ViewInject(R.id.tv_record_value)
        TextView tvRecordValue;
        @ViewInject(R.id.tv_record_time)
        TextView tvRecordTime;

        @ViewInject(R.id.remove_image)
        ImageView removeImage;

        public ItemViewHolder(View itemView) {
            org.xutils.x.view().inject(this, itemView);
        }
    }

    /**
     * Adapter over xueYangEntityList; notifyDataSetChangedXueYang refills that list before
     * notifying.
     */
    private class MyListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return xueYangEntityList.size();
        }

        @Override
        public Object getItem(int i) {
            return xueYangEntityList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ItemViewHolder itemViewHolder = null;
            if (view == null) {
                view = View.inflate(context, R.layout.item_pm_item, null);
                itemViewHolder = new ItemViewHolder(view);
                view.setTag(itemViewHolder);
            } else {
                itemViewHolder = (ItemViewHolder) view.getTag();
            }
            XueYangEntity xueYangEntity = xueYangEntityList.get(i);
            // Each row reads as date, oxygen with "(%)", then pulse with "(次/分钟)".
            itemViewHolder.tvRecordValue.setText(MyTime.getDate(xueYangEntity.getTestTime()) + "  " + xueYangEntity.getBloodOxygenSaturation() + "(%)" + "  " + xueYangEntity.getHeartrateValue() + "(次/分钟)");
            return view;
        }
    }

    /**
     * Handles decoded barcodes. Only the first symbol is used: it plays a sound, decodes the bytes
     * as UTF-8 when CharsetUtils says they are UTF-8 and as GBK otherwise, and ignores empty
     * results.
     */
    @Override
    public void receivedDecodedData(final ArrayList<SymbologyData> arrayList) {
        if (null != arrayList && arrayList.size() > 0) {
            final SymbologyData oneData = arrayList.get(0);
            scanXUtils.playSound(VirtualRoomActivity.this, 0, 1);
            String scodeString = oneData.getData();
            // If decoding throws, the text from getData() is kept.
            boolean flag = CharsetUtils.isUTF8(oneData.getBytes());
            try {
                if (flag) {
                    scodeString = new String(oneData.getBytes(), "UTF-8");
                } else {
                    scodeString = new String(oneData.getBytes(), "GBK");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.d(TAG, "receivedDecodedData方法扫描的值:" + scodeString);
            if (null == scodeString || scodeString.equals("")) {
                return;
            }
            final String finalScodeString = scodeString.trim();
            // Passes the trimmed text to scanScreenData on the UI thread through runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    scanScreenData(finalScodeString);
                }
            });
        }
    }

    /**
     * 处理扫码广播返回的数据
     */
    @Override
    public Object onBackData(Object val) {
        // Handles scan text that arrives as a broadcast string. Each known action name is removed
        // from the string and the rest is passed on; for example "com.android.action.BARCODEABC"
        // becomes "ABC".
        String str = (String) val;
        String result = "";
        if (str.contains("android.provider.sdlMessage")) {
            result = str.replace("android.provider.sdlMessage", "");
            scanScreenData(StringUtils.getString(result));
        } else if (str.contains("com.android.action.BARCODE")) {
            result = str.replace("com.android.action.BARCODE", "");
            scanScreenData(StringUtils.getString(result));
        } else if (str.contains("android.intent.action.SCANRESULT")) {
            result = str.replace("android.intent.action.SCANRESULT", "");
            scanScreenData(StringUtils.getString(result));
        } else if (str.contains("android.intent.ACTION_DECODE_DATA")) {
            result = str.replace("android.intent.ACTION_DECODE_DATA", "");
            scanScreenData(StringUtils.getString(result));
        } else if (str.contains("com.honeywell.testbroadcast")) {
            result = str.replace("com.honeywell.testbroadcast", "");
            scanScreenData(StringUtils.getString(result));
        } else if (str.contains("com.barcode.sendBroadcast")) {
            result = str.replace("com.barcode.sendBroadcast", "");
            scanScreenData(StringUtils.getString(result));
        } else {
            // A string with no known action name is used as it is only when the device model check
            // passes; otherwise it is dropped.
            if (LocalUtils.judgeMODEL("TE5")) {
                result = str;
                scanScreenData(StringUtils.getString(result));
            }
        }
        // Always returns an empty string.
        return "";
    }

    private void scanScreenData(String v) {
    }

    /**
     * @Description 定位到某个条目
     */

    private void dingWeiItem(final int num) {
        // Scrolls to a row on the UI thread; num must be greater than 0 and less than
        // dataList.size(), so 0 and out-of-range values do nothing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dataList != null && num > 0 && num < dataList.size()) {
                    mListView.setSelection(num);
                }
            }
        });
    }


}
