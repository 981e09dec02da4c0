/*
 * Shows patient records in one of several modes picked by a radio group. It fetches each page from
 * the server and lets staff act on a long-pressed patient or record vital signs for that patient.
 * The mode field type (1 to 4), the filter fields, pageNum and addMore together decide the query
 * that getPatientData sends. dealResult recognises each reply by the URL it stored and posts
 * Handler messages; these parse rows into the shared dataList and refresh both the list adapter
 * and the four-column grid adapter that read it. A long press stores the row in clickPatientBean
 * and opens a popup grid whose labels getPopItemClick turns into dialogs, requests or other
 * screens. The vital-sign dialogs collect a value typed in or returned through onActivityResult
 * and pass the built bean with the Handler to NativeMethodUtils.
 */
package com.selrovia.hospital.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PulltoRefreshRecyclerView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.activity.bluetooth.yukangandjiakangnew.BloodSugarMeasureActivity;
import com.selrovia.hospital.adapter.ListViewBaseAdapter;
import com.selrovia.hospital.adapter.SpinnerAdapterMe;
import com.selrovia.hospital.bean.DeptBeanList;
import com.selrovia.hospital.bean.PatientBean;
import com.selrovia.hospital.bean.PatientBeanIntl;
import com.selrovia.hospital.bean.PatientBeanList;
import com.selrovia.hospital.bean.PatientInfo;
import com.selrovia.hospital.bean.SubTypeBean;
import com.selrovia.hospital.bean.TemperatureBean;
import com.selrovia.hospital.constant.HOSPITAL;
import com.selrovia.hospital.constant.MyConstant;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.model.OneBloodPressEntity;
import com.selrovia.hospital.model.XueYangEntity;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.bean.BloodSugarBean;
import com.selrovia.hospital.bean.BloodSugarBeanIntl;
import com.selrovia.hospital.bean.BlueDeviceBean;
import com.selrovia.hospital.picker.MyDatePicker;
import com.selrovia.hospital.picker.MyDialogTimePicker;
import com.selrovia.hospital.picker.ScrollerNumberPicker;
import com.selrovia.hospital.util.AppManager;
import com.selrovia.hospital.util.ConnectionUtils;
import com.selrovia.hospital.util.DateTimeUtils;
import com.selrovia.hospital.util.JumpUIUtils;
import com.selrovia.hospital.util.LocalUtils;
import com.selrovia.hospital.util.LogUtil;
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.NativeMethodUtils;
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

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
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
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 动态监测页面
 */
public class DynamicMonitoringActivity extends BaseActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener{
    /**
     * Handler message that reloads the patient list.
     */
    public static final int GETDATA = 10;
    /**
     * Handler message code posted by dealResult when the department request succeeds but returns
     * empty data; the handler then only shows a "no more content" toast. Despite its name, it
     * starts no activity in the shown code.
     */
    public static final int PATIENTMANAGEACTIVITY2CHATACTIVITY = 1300;
    /**
     * Intent extra key that switchActivity2 fills with 10 when the mode is 1 and with 11 when the
     * mode is 3; other modes send no value under this key.
     */
    public static final String PATIENTMANAGER2INHOSPITAL = "key_flag";

    /**
     * A single shared instance, so setAdapterOrNotifyRecycleView can remove it and add it again on
     * every refresh without stacking duplicate listeners on the RecyclerView.
     */
    MyOnScrollListener myOnScrollListener = new MyOnScrollListener();
    /**
     * Full timestamp pattern that countDay uses to parse a midnight string back into milliseconds.
     */
    SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Date-only pattern that countDay uses to cut a timestamp down to its calendar day before
     * appending " 00:00:00".
     */
    SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Closes the row action popup whenever the grid scrolls, because the popup is placed at a
     * fixed screen position and would no longer sit over the row it belongs to.
     */
    class MyOnScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            dismissPopuWindow();
        }
    }

    private BaseApplication app = null;
    @ViewInject(R.id.progressBar)
    private ProgressBar progressBar;
    private PullToRefreshListView listview;
    private ListView mListView;
    private RecyclerView mRecyclerView;
    @ViewInject(R.id.tv_top_title)
    private TextView tv_top_title;
    @ViewInject(R.id.iv_msg)
    private ImageView iv_msg;
    @ViewInject(R.id.rl_menu)
    private RelativeLayout rl_menu;
    @ViewInject(R.id.rl_home)
    private RelativeLayout rl_home;
    @ViewInject(R.id.iv_home)
    private ImageView iv_home;
    @ViewInject(R.id.day_date)
    private TextView day_date;
    @ViewInject(R.id.ll_func)
    private LinearLayout ll_func;
    @ViewInject(R.id.pbtn_selector)
    private PopupButton pbtn_selector;
    private EditText ed_reason;
    /**
     * Start-date filter sent as startDate in getPatientData. It is filled from the search screen's
     * result only in mode 3 and reset to empty by clearFilter.
     */
    private String b_date = "";
    /**
     * List adapter over dataList. setAdapterOrNotify replaces it on every first-page load and
     * keeps it when a further page is appended.
     */
    private MyAdapter adapter;
    /**
     * Single backing list shared by the list adapter, the grid adapter and the click handlers,
     * which index into it directly. Any clear or addAll here must be followed by a notify, or the
     * views fall out of step with it.
     */
    private List<PatientBeanList.PatientBean> dataList = new ArrayList<PatientBeanList.PatientBean>();

    /**
     * Holder reused across parses. parseJson empties its data list and refills it with the latest
     * page before appending those rows to dataList.
     */
    private PatientBeanList patientBeanList;
    @ViewInject(R.id.rel_head)
    private RelativeLayout relHead;
    @ViewInject(R.id.tv_bed_num)
    private TextView tvBedNum;
    @ViewInject(R.id.tv_patient_num)
    private TextView tvPatientNum;
    @ViewInject(R.id.tv_handle_date)
    private TextView tvHandleDate;
    @ViewInject(R.id.tv_curr_doctor)
    private TextView tvCurrDoctor;
    /**
     * Department chosen in the mode-4 popup or returned by the search screen. Choosing the popup's
     * first entry, the placeholder, sets it back to empty.
     */
    private String deptName = "";
    /**
     * Entries for the mode-4 department popup; parseDeptJson always puts the localized placeholder
     * at index 0, ahead of the server's department names.
     */
    private List<String> deptsList = new ArrayList<String>();
    @ViewInject(R.id.tv_top_hospital)
    private TextView tv_top_hospital;
    @ViewInject(R.id.tv_curre_status)
    private TextView tv_curre_status;
    @ViewInject(R.id.tv_username)
    private TextView tv_username;
    private LinearLayout titlelinerLayout;
    @ViewInject(R.id.tv_consultation_status)
    private TextView tv_consultation_status;
    @ViewInject(R.id.tv_consultation_hospital)
    private TextView tv_consultation_hospital;
    @ViewInject(R.id.tv_inHospital_yy)
    private TextView tv_inHospital_yy;
    @ViewInject(R.id.tv_inHospital_ks)
    private TextView tv_inHospital_ks;
    @ViewInject(R.id.iv_photo)
    private CircularImageView iv_photo;
    @ViewInject(R.id.rb_type_radio)
    private RadioGroup rbTypeRadio;
    @ViewInject(R.id.kenei_image)
    private RadioButton kenei_image;
    @ViewInject(R.id.cons_image)
    private RadioButton cons_image;
    @ViewInject(R.id.suizen_image)
    private RadioButton rbSuizen;
    @ViewInject(R.id.kewai_image)
    private RadioButton rbKewai;
    /**
     * Doctor filter sent URL-encoded as doctorStr. filterDoctor resets it and pre-fills the user's
     * own name in mode 3 unless the role is "1".
     */
    private String docName = "";
    private PulltoRefreshRecyclerView recycleview;
    private MyAdapterRecycleView adapterRecycleView;
    /**
     * Counter bumped each time the search screen returns a result with request code 200.
     */
    private int first = 0;
    private MtitlePopupWindow mtitlePopupWindow;
    /**
     * Local copy of BaseApplication.roled, refreshed in onCreate and on every onResume.
     */
    private String roled;
    private LayoutInflater inflater;
    /**
     * The currently shown row action popup, or null. dismissPopuWindow nulls it only when it was
     * actually showing.
     */
    private PopupWindow popupWindow;
    private DeleteDialog deleteDialog;
    private String e_date = "";
    private Button dialog_confirm;
    private Button dialog_cancel;
    /**
     * Admission-number filter sent URL-encoded as inhosnumber. It is only filled from the search
     * result in mode 3 and cleared by clearFilter.
     */
    private String h_inHosnumber = "";
    @ViewInject(R.id.cb_search)
    private CheckBox cb_search;
    @ViewInject(R.id.cb_add_patient)
    private CheckBox cb_add_patient;
    @ViewInject(R.id.cb_zhuanzhen)
    private CheckBox cb_zhuanzhen;
    @ViewInject(R.id.cb_baobiao)
    private CheckBox cb_baobiao;

    /**
     * Main-thread dispatcher for request outcomes and reload requests. Every message hides the
     * progress bar before the switch, so a case that shows a toast without touching the bar still
     * ends any spinner.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressBar.setVisibility(View.GONE);
            switch (msg.what) {
                case GETDATA:
                    // 刷新患者列表
                    dismissPopuWindow();
                    // Reloads with the current mode and filter fields; pageNum and addMore, set by
                    // the caller beforehand, decide whether the result replaces or extends the
                    // list.
                    getPatientData(type, docName, patName, shift);
                    break;
                // Reached when a patient query succeeds with empty data. It stops both pull
                // indicators' list side and rebinds so a cleared first page shows as empty.
                case 100:
                    listview.onRefreshComplete();
                    Toast.makeText(context, "当前没有更多内容了", Toast.LENGTH_SHORT).show();
                    setAdapterOrNotify();
                    break;
                // Reached after parseJson has already filled dataList; rebinding here runs on the
                // main thread, where adapter changes must happen.
                case 200:
                    listview.onRefreshComplete();
                    progressBar.setVisibility(View.GONE);
                    setAdapterOrNotify();
                    break;
                // Posted by endSession when a reply cannot be parsed as the expected JSON.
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
                    recycleview.onRefreshComplete();
                    Toast.makeText(context, "数据请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    break;
                // Removal succeeded: the removed patient is taken out of dataList by object
                // equality. clickPatientBean is then cleared so a later action cannot reuse the
                // stale row.
                case 700:
                    // 删除病人成功
                    listview.onRefreshComplete();
                    Toast.makeText(context, "移除患者成功", Toast.LENGTH_SHORT).show();
                    dataList.remove(clickPatientBean);
                    clickPatientBean = null;
                    setAdapterOrNotify();
                    break;
                case 800:
                    // 删除病人失败
                    listview.onRefreshComplete();
                    Toast.makeText(context, "移除患者失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    break;
                // The department names were parsed into deptsList before this message, so the
                // popup list built here reflects the latest server reply.
                case 1200:// 从服务器获取科室，更新科室选择
                    final ListView fLv = (ListView) inflater.inflate(R.layout.popup, null).findViewById(R.id.lv);
                    final PopupAdapter popupAdapter = new PopupAdapter(context, R.layout.popup_item,
                            deptsList, R.drawable.selector_pop_select, R.drawable.selector_pop_press);
                    fLv.setAdapter(popupAdapter);
                    fLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                                long arg3) {
                            popupAdapter.setPressPostion(position);
                            popupAdapter.notifyDataSetChanged();
                            String item = deptsList.get(position);
                            pbtn_selector.setText(item);
                            pbtn_selector.hidePopup();
                            // Index 0 is the placeholder entry, so picking it clears the
                            // department choice instead of storing the placeholder text.
                            if (position != 0)
                                deptName = item;
                            else
                                deptName = "";
                            // GETDATA reloads the list through the handler, so the reload runs
                            // after the popup is hidden.
                            reloadFirstPage();
                        }
                    });
                    pbtn_selector.setPopupView(fLv);
                    break;
                case PATIENTMANAGEACTIVITY2CHATACTIVITY:
                    Toast.makeText(context, "没有更多内容了", Toast.LENGTH_SHORT).show();
                    break;
                // Both this case and the next cast msg.obj to String, so any sender of these codes
                // must put a String message in obj.
                case MyConstant.requestErr:
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;

                case MyConstant.requestSuccess:
                    progressBar.setVisibility(View.GONE);
                    String message = (String) msg.obj;
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    break;

            }
        }
    };
    private Context context;
    private TextView content;
    private Button mCancel;
    private Button mConfirm;
    /**
     * Patient the current action applies to. Long presses set it, and several actions clear it
     * after copying it into an Intent, so later code must not assume it is still set.
     */
    private PatientBeanList.PatientBean clickPatientBean;
    /**
     * Stored add-to-virtual-ward URL; dealResult compares the reply URL against it with equals to
     * pick the matching branch.
     */
    private String virtualWordApi_shiftToFictitiousbranch;
    private String virtualWordApi_removeFictitious;
    private String getMsgUrl;
    /**
     * Current mode. Mode 1 shows the grid, modes 2 and 3 show the list with different columns and
     * popup actions, and mode 4 shows the department selector. Adapters, popups and URLs all
     * branch on it.
     */
    private int type = 1;
    private int ywtype;
    /**
     * True while a pull-up is loading the next page. getPatientData, dealResult and
     * setAdapterOrNotify then keep existing rows and append instead of replacing.
     */
    private boolean addMore;
    /**
     * Checked by switchActivity2; when 1 and the chat type is 2, the clicked patient's rksid is
     * overwritten with the current department id.
     */
    private int isReceiverCons = 0;
    /**
     * Chooses the confirmation text in showDelDialog: 1 asks to start follow-up, 3 asks to remove
     * the patient; cancelling resets it to 0.
     */
    private int isType = 0;
    /**
     * Server page number, starting at 1. A pull-up increments it; a pull-down, mode change, resume
     * or reload sets it back to 1.
     */
    private int pageNum = 1;
    private String patName = "";
    private String patBed = "";
    private String shift = "";
    /**
     * First visible list row recorded when scrolling stops; setAdapterOrNotify restores it after
     * each rebind.
     */
    private int position;
    private String urlGetPatientData;
    private String urlDelPatient;
    private String urlGetDepartment;
    /**
     * Index in dataList of the last clicked row, passed on by switchActivity3 as currPosition.
     */
    private int currPosition;
    private List<String> uidList = new ArrayList<String>();
    /**
     * Set to 13 when the search screen returns a result.
     */
    private int flag_reqestCode = -1;
    /**
     * Rows of locally stored blood oxygen readings shown in the vital-sign dialog;
     * notifyDataSetChangedXueYang refills it from the database, newest first.
     */
    private List<XueYangEntity> xueYangEntityList = new ArrayList<>();
    private MyListAdapter myListAdapter = new MyListAdapter();
    /**
     * Meal or state description code for a blood sugar reading, set from the description spinner
     * and checked by NativeMethodUtils.isAddSugar. Each sugar dialog resets it to 0.
     */
    private int descriptionType = 0;

    /**
     * Selects both the save branch and the bluetooth branch in showAddTizhengDialog, and how
     * onActivityResult reads a measurement returned with request code 100.
     */
    private int index_add = 0;  // 0 血糖  1 血压  2 体温  3 血氧
    /**
     * Blood sugar subtype sent with bluetooth readings. It starts at the subtype for the current
     * time of day and follows the picker's last selection.
     */
    private int subtype_bluetooth = 0;

    /**
     * The URL is stored in urlDelPatient before sending so dealResult can recognise the reply by
     * equals and post 700 or 800. Requires clickPatientBean to be set.
     */
    private void delPatient() {
        urlDelPatient = ReqUrl.ROOT_URL + "/Imgive/api/doctorApi_removeCallOnDoctor.action?uhid="
                + clickPatientBean.uhid + "&doctid=" + BaseApplication.useid;
        sendGetData(urlDelPatient);
    }

    /**
     * Builds the move-to-virtual-ward request from the clicked patient and the current user. The
     * string is kept in a field so dealResult can match the reply; success reloads page one.
     */
    private void addVirtualRoom() {
        // 添加虚拟病房
        virtualWordApi_shiftToFictitiousbranch = ReqUrl.virtualWordApi_shiftToFictitiousbranch
                + "?uhid=" + clickPatientBean.uhid + "&uid=" + clickPatientBean.uid + "&name="
                + clickPatientBean.name + "&bednumber=" + clickPatientBean.bednumber + "&ksid="
                + clickPatientBean.ksid + "&ksname=" + clickPatientBean.ksname + "&zhuanruName="
                + BaseApplication.rolename + "&zhuanrudoctid=" + BaseApplication.useid
                + "&zhuanrutime=" + MyTime.getDateTime() + "&hospitalid=" + BaseApplication.hospitalid;
        sendGetData(virtualWordApi_shiftToFictitiousbranch);
    }

    /**
     * Builds the remove-from-virtual-ward request; as with adding, the stored URL lets dealResult
     * match the reply and reload page one on success.
     */
    private void removeVirtualRoom() {
        // 移除虚拟病房
        virtualWordApi_removeFictitious = ReqUrl.virtualWordApi_removeFictitious + "?uhid="
                + clickPatientBean.uhid + "&zhuanchudoctid=" + BaseApplication.useid
                + "&zhuanchuName=" + BaseApplication.rolename + "&zhuanchutime="
                + MyTime.getDateTime();
        sendGetData(virtualWordApi_removeFictitious);
    }

    /**
     * Safe to call at any time, including when no popup exists; many scroll, touch and lifecycle
     * paths call it so a stale menu never stays on screen.
     */
    private void dismissPopuWindow() {
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        }
    }

    /**
     * Resets paging and reloads through a GETDATA message rather than a direct call, so the reload
     * runs after the current callback or popup handling has finished.
     */
    private void reloadFirstPage() {
        pageNum = 1;
        addMore = false;
        handler.sendEmptyMessage(GETDATA);
    }

    /**
     * Only status, Patient and shift come from the arguments. The doctor, bed, admission number
     * and date filters are read from fields, and DrName is only logged.
     */
    private void getPatientData(int status, String DrName, String Patient,
                                String shift) {
        LogUtil.i("", "status=" + status + ",DrName=" + DrName
                + ",Patient=" + Patient + ",shift=" + shift);
        progressBar.setVisibility(View.VISIBLE);
        // The built URL is kept in urlGetPatientData because dealResult identifies the patient
        // reply by checking that the reply URL ends with it.
        urlGetPatientData = ReqUrl.doctorApi_searchPatientInHospitalByDoctorAndPatient + "?zystatus="
                + status + "&ksid=" + BaseApplication.deptId + "&pageNum=" + pageNum
                + "&doctorStr=" + StringUtils.urlEncoder(docName) + "&inhosnumber=" + StringUtils.urlEncoder(h_inHosnumber) + "&bednumber="
                + StringUtils.urlEncoder(patBed) + "&patientStr=" + StringUtils.urlEncoder(Patient) + "&startDate=" + b_date + "&endDate="
                + e_date + "&shift=" + shift;
        // For a first-page load, the old rows are cleared at once so the screen does not show the
        // previous mode's patients while the request is pending; appends keep them.
        if (dataList != null
                && adapter != null
                && !addMore) {
            dataList.clear();
            adapter.notifyDataSetChanged();
        }
        LogUtil.i(TAG, "urlGetPatientData-------->" + urlGetPatientData);
        sendGetData(urlGetPatientData);
    }

    /**
     * Role "1" gets the nurse image as the background. A non-empty image URL is then loaded on top
     * through the shared image loader.
     */
    private void initAvator() {
        if ("1".equals(BaseApplication.roled)) {
            iv_photo.setBackgroundDrawable(getResources().getDrawable(
                    R.mipmap.nurse_image));
        }
        if (!TextUtils.isEmpty(BaseApplication.imagUrl)) {
            imageLoader.displayImage(BaseApplication.imagUrl,
                    iv_photo, getOptions(), animateFirstListener);
        }
    }

    /**
     * Parses the whole reply body, not just the data field, into a DeptBeanList. The list is
     * rebuilt from scratch with the placeholder first, so an empty or missing data array leaves
     * only the placeholder.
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

    private static final String TAG = "PatientManage-------";
    private int lrarm = -1;
    private String mDate;
    private long testTime;
    private String testType = "2";
    private long bztime;
    private int mYear;
    private int mMonth;
    private int mDay;
    private int event_flag = -1;

    /**
     * Deserialises one page of PatientBeanIntl objects, using the date pattern the server sends,
     * and wraps each in a PatientBean. The rows are then appended to dataList; callers clear
     * dataList first when the page should replace the list.
     */
    private void parseJson(String json) {
        GsonBuilder gb = new GsonBuilder();
        gb.setDateFormat("MMM dd, yyyy h:mm:ss a");
        Gson gson = gb.create();
        List<PatientBeanIntl> patientBeanIntlList = new ArrayList<PatientBeanIntl>();
        Type listType = new TypeToken<ArrayList<PatientBeanIntl>>() {
        }.getType();
        patientBeanIntlList = gson.fromJson(json, listType);

        // The holder is created on the first parse and emptied on later ones, so it only ever
        // holds the latest page, while dataList accumulates pages.
        if (patientBeanList == null) {
            patientBeanList = new PatientBeanList();
        } else {
            patientBeanList.data.clear();
        }
        for (PatientBeanIntl bean : patientBeanIntlList) {
            PatientBeanList.PatientBean newData = new PatientBeanList.PatientBean(bean);
            patientBeanList.data.add(newData);
        }
        dataList.addAll(patientBeanList.data);
    }

    /**
     * On an append, the existing adapter is kept and notified. Otherwise a fresh adapter is bound,
     * which resets the list, so the saved scroll position is restored afterwards. The grid is
     * refreshed at the end from the same dataList.
     */
    private void setAdapterOrNotify() {
        if (addMore) {
            if (adapter == null) {
                adapter = new MyAdapter(dataList);
                mListView.setAdapter(adapter);
                listview.onRefreshComplete();
            } else {
                adapter.notifyDataSetChanged();
                listview.onRefreshComplete();
            }
        } else {
            if (adapter != null) {
                adapter = null;
            }
            adapter = new MyAdapter(dataList);
            mListView.setAdapter(adapter);
        }
        progressBar.setVisibility(View.GONE);
        // Replaces any earlier scroll listener, so repeated rebinds leave exactly one: it records
        // the row when scrolling stops and closes the popup on any scroll.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // State 0 is the idle state, so the recorded row is where the user stopped, not a
                // position mid-fling.
                if (scrollState == 0) {
                    position = mListView.getFirstVisiblePosition();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                dismissPopuWindow();
            }
        });
        // Restores the first visible row that was recorded when scrolling last stopped; that
        // position already counts the header row. A fresh adapter set above would otherwise leave the list at the
        // top after every reload.
        mListView.setSelection(position);

        setAdapterOrNotifyRecycleView();
    }

    /**
     * The grid adapter is created once with a four-column layout; because it holds the same
     * dataList reference, later loads only need a notify. Both branches end the grid's pull
     * indicator.
     */
    private void setAdapterOrNotifyRecycleView() {
        if (adapterRecycleView == null) {
            adapterRecycleView = new MyAdapterRecycleView(dataList);
            mRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
            mRecyclerView.setAdapter(adapterRecycleView);
            recycleview.onRefreshComplete();
        } else {
            adapterRecycleView.notifyDataSetChanged();
            recycleview.onRefreshComplete();
        }
        // Removing before adding keeps exactly one instance of the shared scroll listener, however
        // many times this runs.
        mRecyclerView.removeOnScrollListener(myOnScrollListener);
        mRecyclerView.addOnScrollListener(myOnScrollListener);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Routes every reply from sendGetData by comparing its URL with the URLs stored when each
     * request was sent. The patient query is matched by suffix and the others by equality, so a
     * URL field that was never built cannot match.
     */
    @Override
    public void dealResult(String result, int resultCode, String message,
                           String data, String urlString) {
        super.dealResult(result, resultCode, message, data, urlString);
        if (urlString.endsWith(urlGetPatientData)) {
            // Code 0 with empty data is treated as a server-side message, shown as-is after
            // stopping both pull indicators.
            if (resultCode == 0 && data.equals("")) {
                progressBar.setVisibility(View.GONE);
                listview.onRefreshComplete();
                recycleview.onRefreshComplete();
                Toast.makeText(DynamicMonitoringActivity.this, message,
                        Toast.LENGTH_SHORT).show();
            } else if (1 == resultCode) {
                if (patientBeanList != null && !addMore) {
                    patientBeanList.data.clear();
                }
                if (dataList != null && !addMore) {
                    dataList.clear();
                }
                // Non-empty data is parsed into dataList now, and message 200 rebinds on the
                // handler. Empty data posts 100, which toasts and rebinds the (possibly cleared)
                // list.
                if (data != null && !"".equals(data)) {
                    parseJson(data);
                    handler.sendEmptyMessage(200);
                } else
                    handler.sendEmptyMessage(100);
            } else {
                handler.sendEmptyMessage(600);
            }
        } else if (urlString.equals(virtualWordApi_shiftToFictitiousbranch)) {
            if (1 == resultCode) {
                Toast.makeText(context, "添加虚拟病房成功", Toast.LENGTH_SHORT).show();
                reloadFirstPage();
            } else {
                Toast.makeText(context, StringUtils.getString(message),
                        Toast.LENGTH_SHORT).show();
            }
        } else if (urlString.equals(virtualWordApi_removeFictitious)) {
            if (1 == resultCode) {
                Toast.makeText(context, "移出虚拟病房成功", Toast.LENGTH_SHORT).show();
                reloadFirstPage();
            } else {
                Toast.makeText(context, StringUtils.getString(message),
                        Toast.LENGTH_SHORT).show();
            }
        } else if (urlString.equals(urlDelPatient)) {
            if (1 == resultCode) {
                handler.sendEmptyMessage(700);
            } else {
                handler.sendEmptyMessage(800);
            }
        } else if (urlString.equals(urlGetDepartment)) {
            if (1 == resultCode) {
                if (null == data || "".equals(data))
                    handler.sendEmptyMessage(PATIENTMANAGEACTIVITY2CHATACTIVITY);
                else {
                    parseDeptJson(result);
                    handler.sendEmptyMessage(1200);
                }
            } else {
                handler.sendEmptyMessage(600);
            }
        } else if (urlString.equals(getMsgUrl)) {
            if (1 == resultCode) {
                if ("".equals(data) || null == data || "0".equals(data)) {
                    iv_msg.setVisibility(View.GONE);
                } else {
                    iv_msg.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Hides the bar only if it is currently shown.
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
     * Request code 200 carries filters back from the search screen. Code 100 carries a measurement
     * back from a device screen, read according to index_add. Neither branch reloads here;
     * onResume, which runs after this, posts GETDATA with the new filters.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200) {
            if (null == data)
                return;
            docName = data.getStringExtra("doc_name");
            patName = data.getStringExtra("pat_name");
            // The bed filter is passed through StringUtils.getString, unlike the doctor and
            // patient names, which are stored as returned.
            patBed = StringUtils.getString(data.getStringExtra("pat_bed"));
            flag_reqestCode = 13;
            Log.d(TAG, "onActivityResult:------data " + data.toString());
            // Only mode 3 takes the date range, admission number and shift from the result, and
            // only mode 4 takes the department; other modes keep whatever those fields held.
            if (type == 3) {
                b_date = data.getStringExtra("b_date");
                e_date = data.getStringExtra("e_date");
                h_inHosnumber = data.getStringExtra("zhuyuanhao");
                shift = data.getStringExtra("shift");
            } else if (type == 4) {
                deptName = data.getStringExtra("dept_name");
            }
            // onResume runs after this callback and reloads page one without clearing filters, so
            // the values stored above take effect there.
            first++;
        } else if (requestCode == 100) {
            if (null == data) {
                return;
            }
            // The branch must match the tab that was selected when the device screen was opened,
            // since index_add is not reset in between.
            switch (index_add) {
                case 0: {
                    String sugarValue = data.getStringExtra("result");
                    int mode = data.getIntExtra("test_time", 0);
                    // Uses the testTime captured when the bluetooth icon was tapped and the
                    // picker's subtype, with value type 1 marking a device reading.
                    addXT(null, sugarValue, testTime, subtype_bluetooth, 1);
                }
                break;
                case 1: {
                    int sbpblood = data.getIntExtra("sysValue", -1);
                    int dbpblood = data.getIntExtra("diaValue", -1);
                    int pulse = data.getIntExtra("pulseValue", -1);
                    // Missing extras arrive as -1 and are sent on as the string "-1", so addXy's
                    // parseInt still succeeds.
                    addXy("" + sbpblood, "" + dbpblood, "" + pulse, lrarm, 1, testTime);
                }
                break;
                case 2: {
                    String value = data.getStringExtra("result");
                    if (!TextUtils.isEmpty(value)) {
                        // A value of the form "a#b" is reduced before upload. When b is "81" the
                        // value becomes "99", when b is "82" it becomes "1", otherwise it keeps a.
                        // For example "36.5#10" becomes "36.5".
                        if (value.contains("#")) {
                            String[] split = value.split("#");
                            String subtype = split[1];
                            if (subtype.equals("81")) {
                                value = "99";
                            } else if (subtype.equals("82")) {
                                value = "1";
                            } else {
                                value = split[0];
                            }
                        }
                        addTw(value, testType, testTime, bztime, mDate, "1", clickPatientBean);
                    }
                }
                break;
                case 3: {
                    String xyNum = data.getStringExtra("xyNum");
                    String mlNum = data.getStringExtra("mlNum");
                    // Blood oxygen from a device is saved with today's date rather than a date
                    // picked in the dialog.
                    addXueY(xyNum, mlNum, MyTime.getDate());
                }
                break;
            }
        }
    }

    /**
     * Runs for every radio change after onCreate attaches the listener, and is called directly
     * from onCreate for modes 2 and 3. It sets the mode and the views it needs, then always clears
     * filters and loads page one of the new mode.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        dismissPopuWindow();
        switch (checkedId) {
            case R.id.kenei_image:
            type = 1;
            cb_add_patient.setVisibility(View.VISIBLE);
            day_date.setVisibility(View.VISIBLE);
            // Both role branches below set the same visibility, so in mode 1 the transfer and
            // report buttons show for every role.
            if ("0".equals(BaseApplication.roled)) {
            cb_add_patient.setVisibility(View.VISIBLE);
        }
            if (roled.equals("0")) {
                cb_zhuanzhen.setVisibility(View.VISIBLE);
                cb_baobiao.setVisibility(View.VISIBLE);
            } else {
                cb_zhuanzhen.setVisibility(View.VISIBLE);
                cb_baobiao.setVisibility(View.VISIBLE);
            }
            cb_search.setVisibility(View.VISIBLE);
            // Argument 1 sets the add button to the admission text and icon; mode 3 uses 2
            // instead.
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
            titlelinerLayout.setVisibility(View.GONE);
            recycleview.setVisibility(View.VISIBLE);
            listview.setVisibility(View.GONE);
            break;
            case R.id.cons_image:
            type = 2;
            if ("0".equals(BaseApplication.roled)) {
                cb_add_patient.setVisibility(View.GONE);
            }
            showInhos(1);
            day_date.setVisibility(View.GONE);
            tvPatientNum.setVisibility(View.GONE);
            tv_username.setVisibility(View.GONE);
            tv_top_hospital.setVisibility(View.GONE);
            cb_zhuanzhen.setVisibility(View.GONE);
            cb_baobiao.setVisibility(View.GONE);
            cb_add_patient.setVisibility(View.GONE);
            cb_search.setVisibility(View.GONE);
            tvBedNum.setVisibility(View.GONE);
            tv_consultation_status.setText(R.string.huizhenzt);
            tvHandleDate.setText(R.string.zhuyuantime);
            tvCurrDoctor.setText(R.string.zhuzhiyisheng);
            tv_inHospital_ks.setVisibility(View.VISIBLE);
            tv_inHospital_yy.setVisibility(View.VISIBLE);
            tv_consultation_status.setVisibility(View.VISIBLE);
            titlelinerLayout.setVisibility(View.VISIBLE);
            recycleview.setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);
            break;
            case R.id.suizen_image:
            suiFangItem();
            titlelinerLayout.setVisibility(View.VISIBLE);
            recycleview.setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);
            break;
            // Only the mode changes here; the department-selector visibility and request follow in
            // the check after the switch.
            case R.id.kewai_image:
            type = 4;
            break;
            default:
            break;
        }
        // Mode 4 replaces the function bar with the department selector and requests the
        // hospital's departments; dealResult then fills deptsList and posts 1200 to build the
        // popup.
        if (type == 4) {
            ll_func.setVisibility(View.GONE);
            pbtn_selector.setVisibility(View.VISIBLE);
            urlGetDepartment = ReqUrl.ROOT_URL
                    + "/Imgive/api/branchApi_searchBranch.action?hospitalid="
                    + BaseApplication.hospitalid;
            sendGetData(urlGetDepartment);
        } else {
            ll_func.setVisibility(View.VISIBLE);
            pbtn_selector.setVisibility(View.GONE);
        }
        // Filters are cleared before loading so the new mode starts unfiltered, except that mode 3
        // gets the user's own name as the doctor filter for roles other than "1".
        clearFilter();
        pageNum = 1;
        addMore = false;
        getPatientData(type, docName, patName, shift);
    }

    /**
     * Shared by the radio callback and onCreate, so both paths leave mode 3 with the same
     * visibility and the same follow-up column titles.
     */
    private void suiFangItem() {
        type = 3;
        day_date.setVisibility(View.GONE);
        cb_zhuanzhen.setVisibility(View.GONE);
        cb_baobiao.setVisibility(View.GONE);
        cb_search.setVisibility(View.VISIBLE);
        cb_add_patient.setVisibility(View.VISIBLE);
        showInhos(2);
        tvBedNum.setVisibility(View.GONE);
        tvPatientNum.setVisibility(View.GONE);
        tv_consultation_status.setVisibility(View.VISIBLE);
        tv_consultation_status.setText(R.string.suifangzt);
        tv_username.setVisibility(View.VISIBLE);
        tvHandleDate.setText(R.string.chuyuantime);
        tvCurrDoctor.setText(R.string.suifangys);
        tv_inHospital_ks.setVisibility(View.GONE);
        tv_inHospital_yy.setVisibility(View.GONE);
        tv_top_hospital.setVisibility(View.GONE);
    }

    /**
     * For example, in mode 3 with a role other than "1", docName becomes the user's role name; in
     * every other case it ends up empty.
     */
    private void filterDoctor(int type) {
        docName = "";
        if (type == 3) { // 随访时医生自动填充
            if (!StringUtils.getString(roled).equals("1")) {
                docName = StringUtils.getString(BaseApplication.rolename);
            }
        }
    }

    /**
     * Filters are reset together so the next query cannot combine a new mode with an old date
     * range, bed or admission number.
     */
    private void clearFilter() {
        filterDoctor(type);
        patName = "";
        patBed = "";
        h_inHosnumber = "";
        b_date = "";
        e_date = "";
        shift = "";
    }

    /**
     * Handles the function-bar buttons, the avatar and the menu. The home button only reaches here
     * when onCreate registered it, which depends on the sugar-management flags and the role.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cb_add_patient:
                switchActivity2(AddPatientActivity.class, type);
                break;
            case R.id.cb_baobiao:
                switchActivity2(MonthlyReportActivity.class, type);
                break;
            case R.id.cb_search:
                // Opened for a result with request code 200; onActivityResult stores the returned
                // filters and onResume reloads with them.
                Intent intent = new Intent(context, SearchActivity.class);
                if (type == 1) {
                    intent
                            .putExtra("showBad", "");
                    intent.putExtra(
                            "showInHospital", "");
                }
                intent.putExtra("chatType", type);
                startActivityForResult(intent, 200);
                break;
            case R.id.cb_zhuanzhen:
                // Marks the menu entry for the outside-hospital screen before opening it.
                MtitlePopupWindow.setLastViewID(8);
                intent = new Intent(context, OutsideHospitalActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_photo:
                BaseApplication.getMtitlePopupWindowInstance(this).funClick(6);
                break;
            case R.id.rl_home:
                intent = new Intent(context, HomeActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.rl_menu:
                mtitlePopupWindow.showAsDropDown(relHead);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the referral screen with business type 1. The patient extra is only added when a row
     * is selected, so the target must cope with its absence.
     */
    private void sendConsultation() {
        Intent intent = new Intent(context, HospitalReferralActivity.class);
        if (clickPatientBean != null) {
            intent.putExtra("clickPatientInfo", clickPatientBean);
        }
        ywtype = 1;
        intent.putExtra("ywtype", 1);
        startActivity(intent);
    }

    /**
     * Requests the chat message id for a room. On a reply with code 1 and "ok", the data string is
     * itself parsed as JSON for its integer id, which is shown and passed to acceptEnterChatRoom.
     * Error and cancel callbacks do nothing.
     */
    private void getMsgId(String chatRoomId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("chatroomId", chatRoomId);
        params.put("toId", BaseApplication.dmid);
        LogUtil.d(TAG, "----\u83b7\u53d6msgidchatroomId:" + chatRoomId + "toId:"
                + BaseApplication.dmid + "hzId:"
                + clickPatientBean.uhid);
        ConnectionUtils.getInstance().xutilsGet("", params,
                new Callback.CommonCallback<String>() {

                    @Override
                    public void onCancelled(Callback.CancelledException arg0) {

                    }

                    @Override
                    public void onError(Throwable arg0, boolean arg1) {

                    }

                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject jsonObjectGetMsgId = new JSONObject(
                                    result).getJSONObject("result");
                            String chatInviteMsgId = jsonObjectGetMsgId
                                    .getString("data");

                            JSONObject jOStatus = jsonObjectGetMsgId.getJSONObject("status");

                            int code = jOStatus.getInt("code");
                            String msg = jOStatus.getString("msg");

                            // Both the numeric code and the literal "ok" must match; anything else
                            // is silently ignored.
                            if (code == 1 && msg.equals("ok")) {
                                JSONObject jsonObject = new JSONObject(
                                        chatInviteMsgId);
                                int chatInviteMsgId1 = jsonObject
                                        .getInt("id");
                                Toast.makeText(DynamicMonitoringActivity.this, ""
                                        + chatInviteMsgId1, Toast.LENGTH_SHORT).show();
                                LogUtil.d(TAG, "---\u8fd4\u56dechatInviteMsgId");
                                acceptEnterChatRoom(chatRoomId, ""
                                        + chatInviteMsgId1);// 接受进入聊天室
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                });
    }

    /**
     * Creates a follow-up visit for the given patient id. A successful reply reloads the list
     * through GETDATA; other codes toast the server's message; network errors only hide the
     * progress bar.
     */
    private void patientVisitApi_createVisit(String uhID) {
        progressBar.setVisibility(View.VISIBLE);
        String urlString = ReqUrl.patientVisitApi_createVisit + "?doctid="
                + BaseApplication.useid + "&pihid=" + uhID;
        LogUtil.d(TAG, "----\u83b7\u53d6patientVisitApi_createVisit:"
                + urlString);
        ConnectionUtils.getInstance().sendGetRequest(urlString,
                new Callback.CommonCallback<String>() {

                    @Override
                    public void onCancelled(Callback.CancelledException arg0) {
                    }

                    @Override
                    public void onError(Throwable arg0, boolean arg1) {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onSuccess(String result) {
                        progressBar.setVisibility(View.GONE);
                        try {
                            JSONObject jsonObject = new JSONObject(result)
                                    .getJSONObject("result");
                            String data = jsonObject.getString("data");
                            JSONObject jOStatus = jsonObject
                                    .getJSONObject("status");

                            int code = jOStatus.getInt("code");
                            String msg = jOStatus.getString("msg");
                            // Success reloads the list through GETDATA, while other codes show
                            // the server message.
                            if (code == 1 && msg.equals("ok")) {
                                handler.sendEmptyMessage(GETDATA);
                            } else {
                                ToastShow.toastShow(DynamicMonitoringActivity.this, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                });
    }

    /**
     * The dialog is kept in a field so the confirm handler can check and dismiss it. Confirm sends
     * the refusal through editConsulation(3); the typed reason is read after the request has been
     * started.
     */
    private void showReasonDialog() {
        deleteDialog = new DeleteDialog(DynamicMonitoringActivity.this);
        deleteDialog.setContentView(R.layout.outside_dialog);
        dialog_confirm = (Button) deleteDialog.findViewById(R.id.dialog_confirm);
        dialog_cancel = (Button) deleteDialog.findViewById(R.id.dialog_cancel);
        ed_reason = (EditText) deleteDialog.findViewById(R.id.ed_liyou);
        dialog_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 拒绝
                editConsulation(3);
                String s = ed_reason.getText().toString().trim();
                if (deleteDialog != null) {
                    if (deleteDialog.isShowing()) {
                        deleteDialog.dismiss();
                    }
                }
            }
        });
        deleteDialog.show();
    }

    /**
     * The int parameter shadows the mode field: 2 accepts and 3 refuses the consultation for
     * clickPatientBean. On code 1 and "ok" it toasts and reloads page one; network errors post
     * 400; onFinished hides the progress bar in every case.
     */
    private void editConsulation(final int type) {
        // 接受会诊type = 2,拒绝会诊type = 3
        String urlString1 = ReqUrl.ROOT_URL + "/Imgive/api/doctorApi_editConsultation.action?doctid="
                + BaseApplication.dmid + "&" + "uhid=" + clickPatientBean.uhid + "&mtype=" + type;
        LogUtil.d(TAG, "editConsulation:----------- " + urlString1);
        progressBar.setVisibility(View.VISIBLE);
        ConnectionUtils.getInstance().sendGetRequest(urlString1,
                new Callback.CommonCallback<String>() {

                    @Override
                    public void onCancelled(Callback.CancelledException arg0) {
                    }

                    @Override
                    public void onError(Throwable arg0, boolean arg1) {
                        handler.sendEmptyMessage(400);
                    }

                    @Override
                    public void onFinished() {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result).getJSONObject("result");
                            String data = jsonObject.getString("data");
                            JSONObject jOStatus = jsonObject.getJSONObject("status");

                            int code = jOStatus.getInt("code");
                            String msg = jOStatus.getString("msg");
                            if (code == 1 && msg.equals("ok")) {
                                if (type == 2) {
                                    ToastShow.toastShow(DynamicMonitoringActivity.this, "接受成功");
                                } else if (type == 3) {
                                    ToastShow.toastShow(DynamicMonitoringActivity.this, "拒绝成功");
                                }
                                reloadFirstPage();
                            } else {
                                ToastShow.toastShow(DynamicMonitoringActivity.this, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                });
    }

    /**
     * Wires the views, applies hospital and role feature flags, selects the starting mode from the
     * "type" extra, then sets up both pull-to-refresh views. The order matters: the radio listener
     * is attached only after the initial check so that onCheckedChanged cannot run before its
     * views are found.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_dongtaijiance);
        x.view().inject(this);
        context = DynamicMonitoringActivity.this;
        inflater = LayoutInflater.from(DynamicMonitoringActivity.this);
        int comingType = getIntent().getIntExtra("type", 0);
        app = BaseApplication.getApplication();
        tv_top_title.setText("动态监测");
        rl_menu.setOnClickListener(this);
        iv_photo.setOnClickListener(this);
        initDateTime();
        // With sugar management on, a sugar-management department enables the home button and
        // hides the fourth mode for roles other than "1"; other departments hide the consultation
        // mode instead.
        if (BaseApplication.isHasSugarManage == 1) { //该医院有血糖管理功能
            if (BaseApplication.isSugarManageDept == 1) { //该科室是血糖管理科室
                if (!"1".equals(BaseApplication.roled)) {
                    rl_home.setOnClickListener(this);
                    rbKewai.setVisibility(View.GONE);
                }
            } else {
                cons_image.setVisibility(View.GONE);//设置联诊隐藏
                Log.d(TAG, "-------onCreate: 全院血糖管理,但非管理部门,无联诊功能");
            }
        }
        if (BaseApplication.isHasFollowFunc == 1) {
            rbSuizen.setVisibility(View.GONE);
        }
        cb_zhuanzhen.setOnClickListener(this);
        cb_baobiao.setOnClickListener(this);
        cb_search.setOnClickListener(this);
        cb_add_patient.setOnClickListener(this);

        roled = BaseApplication.roled;
        tv_top_hospital.setVisibility(View.GONE);
        initAvator();
        mtitlePopupWindow = BaseApplication
                .getMtitlePopupWindowInstance(DynamicMonitoringActivity.this);
        tv_consultation_status.setVisibility(View.GONE);
        // The extra maps 1, 2 and 3 to the same-numbered modes; any other value picks mode 3 only
        // for one configured server IP and mode 1 otherwise.
        if (comingType == 1) {
            rbTypeRadio.check(R.id.kenei_image);
            type = 1;
        } else if (comingType == 2) {
            rbTypeRadio.check(R.id.cons_image);
            type = 2;
        } else if (comingType == 3) {
            rbTypeRadio.check(R.id.suizen_image);
            type = 3;
        } else {
            if (ReqUrl.getIP().equals(HOSPITAL.YINGDE.IP)) {
                rbTypeRadio.check(R.id.suizen_image);
                suiFangItem();
            } else {
                rbTypeRadio.check(R.id.kenei_image);
                type = 1;
            }
        }
        // Pre-fills the doctor filter for the starting mode, since no mode-change callback has run
        // yet.
        filterDoctor(type);
        // The change listener is attached only after the initial rbTypeRadio.check calls above.
        // Those calls therefore do not run onCheckedChanged, which touches titlelinerLayout,
        // recycleview and listview before they are looked up below. Types 2 and 3 are configured
        // at the end of onCreate instead.
        rbTypeRadio.setOnCheckedChangeListener(this);
        titlelinerLayout = (LinearLayout) findViewById(R.id.titlelinerLayout);
        listview = (PullToRefreshListView) findViewById(R.id.listview);
        mListView = listview.getRefreshableView();
        // Both directions are enabled: pulling down reloads page one, pulling up fetches the next
        // page.
        listview.setMode(PullToRefreshBase.Mode.BOTH);
        // 下拉提示语句
        listview.getLoadingLayoutProxy(false, true).setPullLabel(
                UIUtils.getString(R.string.pull_refresh));
        listview.getLoadingLayoutProxy(false, true).setRefreshingLabel(
                UIUtils.getString(R.string.pull_loading));
        listview.getLoadingLayoutProxy(false, true).setReleaseLabel(
                UIUtils.getString(R.string.pull_putdown));
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
                // The header being shown means a pull-down: filters are cleared and paging
                // restarts. Otherwise the footer was pulled and the next page is appended. Both
                // paths reload through GETDATA.
                if (listview.isHeaderShown()) {
                    // 刷新时时获取最新数据，并清除查询条件
                    clearFilter();
                    pageNum = 1;
                    addMore = false;
                } else {
                    pageNum++;
                    addMore = true;
                }
                handler.sendEmptyMessage(GETDATA);

            }
        });
        recycleview = (PulltoRefreshRecyclerView) findViewById(R.id.recycleview);
        mRecyclerView = recycleview.getRefreshableView();
        recycleview.setMode(PullToRefreshBase.Mode.BOTH);
        // 下拉提示语句
        recycleview.getLoadingLayoutProxy(false, true).setPullLabel(
                UIUtils.getString(R.string.pull_refresh));
        recycleview.getLoadingLayoutProxy(false, true).setRefreshingLabel(
                UIUtils.getString(R.string.pull_loading));
        recycleview.getLoadingLayoutProxy(false, true).setReleaseLabel(
                UIUtils.getString(R.string.pull_putdown));
        recycleview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(final PullToRefreshBase<RecyclerView> refreshView) {

                // The popup is closed first because the grid's rows move during a refresh.
                dismissPopuWindow();
                if (recycleview.isHeaderShown()) {
                    // 刷新时时获取最新数据，并清除查询条件
                    clearFilter();
                    pageNum = 1;
                    addMore = false;
                } else {
                    pageNum++;
                    addMore = true;
                }
                handler.sendEmptyMessage(GETDATA);


            }
        });


        // The pull-to-refresh list adds a header row, so list position 1 maps to dataList index 0;
        // the grid adapter needs no such offset.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                clickPatientBean = dataList.get(position - 1);
                currPosition = position - 1;
                Intent intent = new Intent(context, PatientInfoActivity.class);
                intent.putExtra("patient_key",
                        clickPatientBean);
                intent.putExtra("index", 1);
                intent.putExtra("patientName", clickPatientBean.name);
                intent.putExtra("ksid", clickPatientBean.ksid);
                // The patient has already been copied into the Intent, so the selection is cleared
                // and later actions cannot act on this row by accident.
                clickPatientBean = null;
                startActivity(intent);
            }

        });
        // Returning true consumes the long press, so the normal item click does not also open the
        // patient screen.
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                dismissPopuWindow();
                clickPatientBean = dataList.get(position - 1);
                showPopupWindow(parent, view, clickPatientBean);
                return true;
            }
        });
        mListView.setHeaderDividersEnabled(false);
        mListView.setFooterDividersEnabled(true);
        // Modes 2 and 3 need the layout changes of onCheckedChanged, which did not run for the
        // initial check; mode 1 relies on the layout's default visibility and on onResume's
        // reload.
        if (comingType == 2 || comingType == 3) {
            onCheckedChanged(rbTypeRadio, rbTypeRadio.getCheckedRadioButtonId());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Closes both the row popup and the title menu so neither stays attached to a window that is
     * leaving the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        dismissPopuWindow();
        if (mtitlePopupWindow.isShowing()) {
            mtitlePopupWindow.dismiss();
        }
    }

    /**
     * Every return to the screen refreshes the add-button style and reloads page one with the
     * current filters, so changes made on other screens show up without a manual pull.
     */
    @Override
    public void onResume() {
        super.onResume();
        roled = BaseApplication.roled;
        if (type == 3) {
            showInhos(2);
        } else
            showInhos(1);
        pageNum = 1;
        addMore = false;
        handler.sendEmptyMessage(GETDATA);
        if (!BaseApplication.roled.equals("1"))
            initMsg();
    }

    private void initMsg() {
    }

    /**
     * Binds the chat-room button to open the chat-room list; it must be called before the button
     * responds.
     */
    public void getChatRoom() {
        findViewById(R.id.btn_chatRoom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(DynamicMonitoringActivity.this,
                        ChatRoomActivity.class));
            }
        });
    }

    /**
     * Binds the send-chat-room button to open the screen for sending to a chat room.
     */
    private void getsendChatRoom() {
        findViewById(R.id.btn_send_chatRoom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(DynamicMonitoringActivity.this,
                        SendChatRoomActivity.class));
            }
        });
    }

    /**
     * Receives scanner broadcasts as one string made of an action name followed by the scanned
     * text. Each branch strips its known action name and passes the rest to scanScreenData. On the
     * TE5 model an unmatched string is passed whole, and the result is always the empty string.
     */
    @Override
    public Object onBackData(Object messageScan) {
        // 去掉扫描广播的动作前缀后交给 scanScreenData 处理
        if (((String) messageScan).contains("android.provider.sdlMessage")) {
            messageScan = StringUtils.getString((String) messageScan).replace(
                    "android.provider.sdlMessage", "");
            scanScreenData((String) messageScan);
        } else if (((String) messageScan).contains("com.android.action.BARCODE")) {
            messageScan = StringUtils.getString((String) messageScan).replace(
                    "com.android.action.BARCODE", "");
            scanScreenData((String) messageScan);
        } else if (((String) messageScan).contains("android.intent.action.SCANRESULT")) {
            messageScan = StringUtils.getString((String) messageScan).replace(
                    "android.intent.action.SCANRESULT", "");
            scanScreenData((String) messageScan);
        } else if (((String) messageScan).contains("android.intent.ACTION_DECODE_DATA")) {
            messageScan = StringUtils.getString((String) messageScan).replace(
                    "android.intent.ACTION_DECODE_DATA", "");
            scanScreenData((String) messageScan);
        } else if (((String) messageScan).contains("com.honeywell.testbroadcast")) {
            messageScan = StringUtils.getString((String) messageScan).replace(
                    "com.honeywell.testbroadcast", "");
            scanScreenData((String) messageScan);
        } else if (((String) messageScan).contains("com.android.server.scannerservice.broadcast")) {
            messageScan = StringUtils.getString((String) messageScan).replace(
                    "com.android.server.scannerservice.broadcast", "");
            scanScreenData((String) messageScan);
        } else if (((String) messageScan).contains("android.intent.action.BARCODEDATA")) {
            messageScan = StringUtils.getString((String) messageScan).replace(
                    "android.intent.action.BARCODEDATA", "");
            scanScreenData((String) messageScan);
        } else if (((String) messageScan).contains("lachesis_barcode_value_notice_broadcast")) {
            messageScan = StringUtils.getString((String) messageScan).replace(
                    "lachesis_barcode_value_notice_broadcast", "");
            scanScreenData((String) messageScan);
        } else if (((String) messageScan).contains("com.barcode.sendBroadcast")) {
            messageScan = StringUtils.getString((String) messageScan).replace(
                    "com.barcode.sendBroadcast", "");
            scanScreenData((String) messageScan);
        } else if (LocalUtils.judgeMODEL("TE5")) {
            scanScreenData(StringUtils.getString((String) messageScan));
        }
        return "";
    }

    private void scanScreenData(final String data) {
    }

    private void jumpToChatRoom(String chatRoomId) {
    }

    /**
     * Scrolls the list to a row on the UI thread. Positions of 0 or less, and any at or beyond
     * dataList's size, are ignored.
     */
    private void dingWeiItem(final int mPosition) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (dataList != null) {
                    if (mPosition > 0) {
                        if (mPosition < dataList.size())
                            mListView.setSelection(mPosition);
                    }
                }
            }
        });
    }

    /**
     * Grid cell views, bound by xUtils injection from the item layout passed in.
     */
    private class Holder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.layout_hzgl)
        LinearLayout layout_hzgl;
        @ViewInject(R.id.tv_patientName)
        TextView tvPatientName;
        @ViewInject(R.id.tv_benNum)
        MyTextView tvBenNum;
        @ViewInject(R.id.tv_patientNum)
        TextView tvPatientNum;
        @ViewInject(R.id.tv_age)
        TextView tvAge;

        public Holder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

    /**
     * Grid adapter holding the same list object as dataList. Click handlers read dataList with the
     * position captured at bind time, which stays correct because every change to dataList is
     * followed by a notify that rebinds cells.
     */
    private class MyAdapterRecycleView extends RecyclerView.Adapter<Holder> {

        List list;

        MyAdapterRecycleView(List list) {
            this.list = list;
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(DynamicMonitoringActivity.this).inflate(R.layout.adapter_item_huanzheguanli, parent, false);

            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(Holder holder, final int position) {
            PatientBeanList.PatientBean bean = (PatientBeanList.PatientBean) list.get(position);
            // Sex "2" gets the female symbol and pink text; every other value, including null,
            // gets the male symbol and blue text.
            if ("2".equals(bean.sex)) {
                holder.tvAge.setTextColor(Color.parseColor("#F14794"));
                holder.tvAge.setText("\u2640" + StringUtils.getString(bean.age));
            } else {
                holder.tvAge.setTextColor(Color.parseColor("#467AB8"));
                holder.tvAge.setText("\u2642" + StringUtils.getString(bean.age));
            }
            holder.tvPatientName.setText(StringUtils.getString(bean.name));
            holder.tvBenNum.setText(StringUtils.getString(bean.bednumber));
            holder.tvPatientNum.setText(StringUtils.getString(bean.inhosnumber));

            holder.layout_hzgl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // A tap opens the detail screen for this row, unlike the list, whose tap opens
                    // the patient info screen.
                    clickPatientBean = dataList.get(position);
                    currPosition = (position);
                    Intent intent = new Intent(context, DynamicMonitoringDedailActivity.class);
                    intent.putExtra("patient_key",
                            clickPatientBean);
                    intent.putExtra("index", 1);
                    intent.putExtra("patientName", clickPatientBean.name);
                    intent.putExtra("ksid", clickPatientBean.ksid);
                    clickPatientBean = null;
                    startActivity(intent);
                }
            });

            holder.layout_hzgl.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View arg0) {
                    dismissPopuWindow();
                    // Long press passes a null parent, which makes showPopupWindow centre the
                    // popup over the grid instead of placing it above a list row.
                    clickPatientBean = dataList.get(position);
                    showPopupWindow(null, arg0, clickPatientBean);
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }

    /**
     * List row adapter. Which columns appear and what the status column says depend on the
     * activity's current mode, so a mode change must be followed by a rebind.
     */
    private class MyAdapter extends ListViewBaseAdapter {
        public MyAdapter(List dataList) {
            super(dataList);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            DynamicMonitoringActivity.ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_patient_list, null);
                viewHolder = new DynamicMonitoringActivity.ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (DynamicMonitoringActivity.ViewHolder) convertView.getTag();
            }
            // Reads the activity's dataList, which is the same list that setAdapterOrNotify passes
            // to the constructor.
            PatientBeanList.PatientBean dataBean = dataList.get(position);
            viewHolder.tvUserName.setText(dataBean.username);
            viewHolder.tvBedNum.setText(dataBean.bednumber);
            viewHolder.tvPatientNo.setText(dataBean.inhosnumber);
            viewHolder.tvPatientName.setText(dataBean.name);
            // A dmstatus of the exact text compared here colours the name red; anything else,
            // including null, uses grey.
            if (dataBean.dmstatus != null
                    && dataBean.dmstatus.equals("是")) {
                viewHolder.tvPatientName.setTextColor(getResources()
                        .getColor(R.color.red));
            } else {
                viewHolder.tvPatientName.setTextColor(Color
                        .parseColor("#757575"));
            }
            if ("2".equals(dataBean.sex)) {
                viewHolder.tvGender.setText(R.string.female);
            } else if ("1".equals(dataBean.sex)) {
                viewHolder.tvGender.setText(R.string.male);
            } else {
                viewHolder.tvGender.setText("");
            }
            // An age of "0" or empty is hidden rather than shown as zero.
            if (StringUtils.getString(dataBean.age).equals("0")
                    || StringUtils.getString(dataBean.age).equals("")) {
                viewHolder.tvAge.setText("");
            } else {
                viewHolder.tvAge.setText(" " + NativeMethodUtils.getAgeStr(dataBean.age));
            }
            // nowzt is used directly as an array index, so the server must send a value inside
            // MyConstant.zystatus's bounds.
            viewHolder.tvCurrStatus.setText(MyConstant.zystatus[dataBean.nowzt]);
            if (type == 3) {
                viewHolder.tvDoctor.setText(dataBean.callDoctname);
            } else {
                viewHolder.tvDoctor.setText(dataBean.doctname);
            }
            String createDate = null;
            String closeDate = null;
            // A timestamp of 0 means no date, leaving the string null so the date column shows
            // nothing.
            if (dataBean.inhostime != 0)
                createDate = MyTime.getDate(dataBean.inhostime);
            if (type == 3 && dataBean.outhostime != 0)
                closeDate = MyTime.getDate(dataBean.outhostime);
            // Consultation rows hide the user, admission number, bed and day-count columns and
            // show the originating department and hospital, plus a status text for nowzt 3, 4 or
            // 5.
            if (type == 2) {
                viewHolder.tvUserName.setVisibility(View.GONE);
                viewHolder.tvPatientNo.setVisibility(View.GONE);
                viewHolder.tvBedNum.setVisibility(View.GONE);
                viewHolder.tv_consultation_status
                        .setVisibility(View.VISIBLE);
                viewHolder.tv_inHospital_ks.setVisibility(View.VISIBLE);
                viewHolder.tv_inHospital_yy.setVisibility(View.VISIBLE);
                viewHolder.day_date.setVisibility(View.GONE);
                if (dataBean.oldDoctorName != null) {
                    viewHolder.tvDoctor
                            .setText(dataBean.oldDoctorName);
                }
                viewHolder.tv_inHospital_ks
                        .setText(StringUtils.getString(dataBean.ksname));
                viewHolder.tv_inHospital_yy
                        .setText(StringUtils.getString(dataBean.hospitalname));
                if (dataBean.nowzt == 3) {
                    viewHolder.tv_consultation_status
                            .setText(R.string.daihz);
                } else if (dataBean.nowzt == 4) {
                    viewHolder.tv_consultation_status
                            .setText(R.string.huizhenzhong);
                } else if (dataBean.nowzt == 5) {
                    viewHolder.tv_consultation_status
                            .setText(R.string.huizhenjs);
                }
                viewHolder.tvCreateDate.setText(createDate);
            } else if (type == 3) {// 随访
                viewHolder.tv_consultation_status.setVisibility(View.VISIBLE);
                viewHolder.tvPatientNo.setVisibility(View.GONE);
                viewHolder.tvBedNum.setVisibility(View.GONE);
                viewHolder.day_date.setVisibility(View.GONE);
                if (dataBean.nowzt == 7) {
                    viewHolder.tv_consultation_status
                            .setText(R.string.daisuifang);
                } else if (dataBean.nowzt == 8) {
                    viewHolder.tv_consultation_status
                            .setText(R.string.suifangzhong);
                } else if (dataBean.nowzt == 9) {
                    viewHolder.tv_consultation_status
                            .setText(R.string.suifangjs);
                } else if (dataBean.nowzt == 6) {
                    viewHolder.tv_consultation_status
                            .setText(R.string.weisf);
                } else {
                    viewHolder.tv_consultation_status
                            .setText("");
                }
                viewHolder.tvCreateDate.setText(closeDate);
            } else if (type == 1) {
                viewHolder.tv_consultation_status.setVisibility(View.GONE);
                viewHolder.tv_inHospital_ks.setVisibility(View.GONE);
                viewHolder.tv_inHospital_yy.setVisibility(View.GONE);
                viewHolder.tvBedNum.setGravity(Gravity.CENTER);
                viewHolder.tvPatientNo.setVisibility(View.VISIBLE);
                viewHolder.tvUserName.setVisibility(View.VISIBLE);
                viewHolder.tvCreateDate.setText(createDate);
                viewHolder.day_date.setVisibility(View.VISIBLE);
                int day = countDay(dataBean.inhostime);
                viewHolder.day_date.setText("" + day);
            }
            // Only mode-1 rows with approval "1" get the green background; every other row is
            // reset to white, which matters because row views are recycled.
            if (type == 1
                    && StringUtils.getString(dataBean.approval).equals(
                    "1")) {
                viewHolder.linear.setBackgroundColor(Color.parseColor("#68C270"));
            } else {
                viewHolder.linear.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            return convertView;
        }
    }

    /**
     * List row views bound by xUtils injection; the adapter stores it in the row's tag so recycled
     * rows skip the lookups.
     */
    class ViewHolder {
        @ViewInject(R.id.linear)
        LinearLayout linear;
        @ViewInject(R.id.day_date)
        TextView day_date;
        @ViewInject(R.id.tv_patientName)
        TextView tvPatientName;
        @ViewInject(R.id.tv_age)
        TextView tvAge;
        @ViewInject(R.id.tv_bedNum)
        TextView tvBedNum;
        @ViewInject(R.id.tv_patientNo)
        TextView tvPatientNo;
        @ViewInject(R.id.tv_doctor)
        TextView tvDoctor;
        @ViewInject(R.id.tv_createDate)
        TextView tvCreateDate;
        @ViewInject(R.id.tv_currStatus)
        TextView tvCurrStatus;
        @ViewInject(R.id.tv_gender)
        TextView tvGender;
        @ViewInject(R.id.tv_username)
        TextView tvUserName;
        @ViewInject(R.id.tv_consultation_status)
        TextView tv_consultation_status;
        @ViewInject(R.id.tv_consultation_hospital)
        TextView tv_consultation_hospital;
        @ViewInject(R.id.tv_inHospital_yy)
        TextView tv_inHospital_yy;
        @ViewInject(R.id.tv_inHospital_ks)
        TextView tv_inHospital_ks;

        public ViewHolder(View convertView) {
            x.view().inject(this, convertView);
        }
    }

    /**
     * Builds the label set for the current mode and the clicked row, then sizes the popup to one
     * button width per label. For example, 7 labels give 7 times the x140 dimension. Mode 4 builds
     * no labels, so its width is 0.
     */
    private void showPopupWindow(AdapterView<?> parent, final View view,
                                 PatientBeanList.PatientBean clickPatientBean) {

        // These two checks only show a toast; the popup is still built and shown afterwards.
        if ((type == 2) && (clickPatientBean.todoctid != null) && (!clickPatientBean.todoctid.equals(BaseApplication.useid)))
            ToastShow.toastShow(context, "此患者已经有本科室其他医生接受会诊!您不能再次接受");
        if ((type == 2) && (5 == clickPatientBean.nowzt))
            ToastShow.toastShow(context, "您已经结束本次会诊!");

        int[] arrayOfInt = new int[2];
        // The row's window position gives the y coordinate used to place the popup just above the
        // row in the list case.
        view.getLocationInWindow(arrayOfInt);
        View popupView = View.inflate(context, R.layout.item_popup_patient_gridview, null);
        int length;
        if (type == 1) {
            String[] arrayOfString1 = null;

            // The two mode-1 arrays differ only in their last label; getPopItemClick routes one to
            // showVirtualRoomDialog(0) and the other to showVirtualRoomDialog(1), depending on
            // whether the patient's fictitiousbranch is "1".
            if (!((clickPatientBean != null) && (StringUtils.getString(clickPatientBean.fictitiousbranch).equals("1"))))
                arrayOfString1 = new String[]{"\u529e\u7406\u51fa\u9662", "\u6dfb\u52a0\u4f53\u5f81", "\u4fee\u6539\u4f4f\u9662",
                        "\u53d1\u8d77\u4f1a\u8bca", "\u8f6c\u79fb\u60a3\u8005", "\u529e\u7406\u8f6c\u8bca", "\u52a0\u5165\u865a\u62df\u75c5\u623f"};
            else
                arrayOfString1 = new String[]{"\u529e\u7406\u51fa\u9662", "\u6dfb\u52a0\u4f53\u5f81", "\u4fee\u6539\u4f4f\u9662",
                        "\u53d1\u8d77\u4f1a\u8bca", "\u8f6c\u79fb\u60a3\u8005", "\u529e\u7406\u8f6c\u8bca", "\u79fb\u51fa\u865a\u62df\u75c5\u623f"};
            length = arrayOfString1.length;
            addPopItem(popupView, arrayOfString1);
        } else if (type == 2) {
            String[] arrayOfString2 = null;
            // A row with nowzt 4 gets the single label that getPopItemClick sends to overSuifang;
            // other rows get the two labels sent to editConsulation(2) and editConsulation(3).
            if ((clickPatientBean != null) && (clickPatientBean.nowzt == 4)) // 会诊中
                arrayOfString2 = new String[]{"\u7ed3\u675f\u4f1a\u8bca"};
            else
                // 非会诊中
                arrayOfString2 = new String[]{"\u63a5\u53d7", "\u62d2\u7edd"};
            length = arrayOfString2.length;
            addPopItem(popupView, arrayOfString2);
        } else if (type == 3) {
            String followUpLabel = null;
            String[] arrayOfString3 = null;
            // For nowzt 8 the first label is the one getPopItemClick routes to
            // NativeMethodUtils.jumpChatActivity; otherwise it routes to SuiFangMsgActivity. The
            // rest of the array also depends on nowzt 8.
            if (clickPatientBean.nowzt == 8) {
                followUpLabel = "\u7ee7\u7eed\u968f\u8bbf";
            } else {
                followUpLabel = "\u53d1\u8d77\u968f\u8bbf";
            }

            if ((clickPatientBean != null)
                    && clickPatientBean.nowzt == 8) {
                arrayOfString3 = new String[]{followUpLabel, "\u6dfb\u52a0\u4f53\u5f81", "\u529e\u7406\u8f6c\u8bca"};
                length = arrayOfString3.length;
                addPopItem(popupView, arrayOfString3);
            } else {
                arrayOfString3 = new String[]{followUpLabel,
                        "\u8f6c\u79fb\u60a3\u8005",
                        "\u79fb\u9664\u60a3\u8005",
                        "\u6dfb\u52a0\u4f53\u5f81",
                        "\u529e\u7406\u8f6c\u8bca"};
                length = arrayOfString3.length;
                addPopItem(popupView, arrayOfString3);
            }
        } else {
            length = 0;
        }
        int i1 = (int) getResources().getDimension(R.dimen.x140); // 每个按钮宽度
        int i2 = (int) getResources().getDimension(R.dimen.x76);  // 按钮高度
        this.popupWindow = new PopupWindow(popupView, length * i1, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A null parent means the grid: the popup is centred over it. For the list, it is placed a
        // tenth of the row width from the left and one button height above the row, e.g. row top
        // 600 and height 76 give y 524.
        if (parent == null) {
            this.popupWindow.showAtLocation(this.recycleview, Gravity.CENTER, 0,
                    0);
            return;
        } else {
            // 计算屏幕位置
            this.popupWindow.showAtLocation(parent, Gravity.LEFT | Gravity.TOP,
                    view.getWidth() / 10, arrayOfInt[1] - i2);
            return;
        }
    }

    /**
     * Copies the clicked patient field by field into a PatientInfo, because the target screens
     * take that type. The selection is then cleared; with no selection, the target still receives
     * the chat type, mode and isInhos extras.
     */
    private void switchActivity(Class<?> cls, int chatType, String isInhos) {
        Intent intent = new Intent(context, cls);
        if (clickPatientBean != null) {
            PatientInfo patientInfo = new PatientInfo();
            patientInfo.uid = ("" + clickPatientBean.uid);
            patientInfo.username = clickPatientBean.username;
            patientInfo.hospitalid = BaseApplication.hospitalid;
            patientInfo.mobile = clickPatientBean.mobile;
            patientInfo.bednumber = clickPatientBean.bednumber;
            patientInfo.inhosnumber = clickPatientBean.inhosnumber;
            patientInfo.inhostime = clickPatientBean.inhostime;
            patientInfo.outhostime = clickPatientBean.outhostime;
            patientInfo.name = clickPatientBean.name;
            patientInfo.sex = clickPatientBean.sex;

            // Falls back to "0" for the age if the copy throws.
            try {
                patientInfo.age = clickPatientBean.age;
            } catch (Exception e) {
                e.printStackTrace();
                patientInfo.age = "0";
            }

            patientInfo.province = clickPatientBean.province;
            patientInfo.location = clickPatientBean.location;
            patientInfo.email = clickPatientBean.email;
            patientInfo.doctor = clickPatientBean.doctname;
            patientInfo.doctid = clickPatientBean.doctid;
            patientInfo.head = clickPatientBean.head;
            patientInfo.zyid = clickPatientBean.zyid;
            patientInfo.uhid = clickPatientBean.uhid;
            patientInfo.currDept = clickPatientBean.ksname;
            patientInfo.zystatus = clickPatientBean.zystatus;
            patientInfo.oldtype = clickPatientBean.oldtype;
            patientInfo.bloodtype = clickPatientBean.bloodtype;
            patientInfo.presstype = clickPatientBean.presstype;
            intent.putExtra("clickPatientInfo", patientInfo);
            clickPatientBean = null;
        }
        intent.putExtra("chatType", chatType);
        intent.putExtra("type", type);
        intent.putExtra("isInhos", isInhos);
        startActivity(intent);
    }

    /**
     * Passes the clicked patient, even when null, along with the chat type, a flag that is 1 only
     * in mode 4, and the 10/11 origin code for modes 1 and 3. The selection is cleared just before
     * starting.
     */
    private void switchActivity2(final Class<?> cls, final int chatType) {
        Intent intent = new Intent(context, cls);
        intent.putExtra("clickPatientBean", clickPatientBean);
        intent.putExtra("chatType", chatType);
        if(type == 4){
            intent.putExtra("isKeWai", 1);
        }else {
            intent.putExtra("isKeWai", 0);
        }
        // This dereferences clickPatientBean, so the branch is only valid when a patient is
        // selected.
        if (chatType == 2 && isReceiverCons == 1)
            clickPatientBean.rksid = BaseApplication.deptId;
        if (type == 1)
            intent.putExtra(PATIENTMANAGER2INHOSPITAL, 10);
        else if (type == 3)
            intent.putExtra(PATIENTMANAGER2INHOSPITAL, 11);
        intent.putExtra("index", 1);
        clickPatientBean = null;
        startActivity(intent);
    }

    /**
     * Sends the uid of every loaded row plus the clicked index, so the target can page through all
     * patients currently in the list. Requires a selected patient.
     */
    private void switchActivity3(final Class<?> cls) {
        Intent intent = new Intent(context, cls);
        uidList.clear();
        for (int i = 0; i < dataList.size(); i++) {
            uidList.add("" + dataList.get(i).uid);
        }
        intent.putExtra("uidList", (Serializable) uidList);
        intent.putExtra("currPosition", currPosition);
        intent.putExtra("index", 1);
        intent.putExtra("patientName", clickPatientBean.name);
        intent.putExtra("ksid", clickPatientBean.ksid);
        clickPatientBean = null;
        startActivity(intent);
    }

    // 弹出菜单各项的点击事件
    private void getPopItemClick(final String items) {
        // Dispatches a popup label by exact string match, so labels here must be identical to
        // those built in showPopupWindow. Most branches act on clickPatientBean.
        if (items.equals("\u529e\u7406\u51fa\u9662")) { // 办理出院
            switchActivity(OutHospitalActivity.class, 0, "");
        } else if (items.equals("\u6dfb\u52a0\u4f53\u5f81")) { // 添加体征
            showAddTizhengDialog(clickPatientBean);
        } else if (items.equals("\u4fee\u6539\u4f4f\u9662")) { // 修改住院
            Intent intent = new Intent(context, InHospitalActivity.class);
            if (clickPatientBean != null) {
                PatientBeanList.PatientBean patient = clickPatientBean;
                intent.putExtra("patient", patient);
            }
            intent.putExtra("chatType", 4);
            startActivity(intent);
        } else if (items.equals("\u5bf9\u4ed6\u8bf4")) { // 对他说
            JumpUIUtils.jumpSingleChat(DynamicMonitoringActivity.this, clickPatientBean.username, "", null);
        } else if (items.equals("\u53d1\u8d77\u4f1a\u8bca")) { // 发起会诊
            // Role "1" cannot start a consultation. Otherwise event_flag picks the refusal dialog
            // for 10, a referral screen carrying the chat room id for 20, or sendConsultation for
            // any other value; event_flag starts at -1.
            if (BaseApplication.roled.equals("1")) {
                Toast.makeText(this, "您不能发起会诊", Toast.LENGTH_SHORT).show();
            } else {
                if (event_flag == 10) {
                    showReasonDialog();
                } else if (event_flag == 20) {
                    Intent intent = new Intent(context,
                            HospitalReferralActivity.class);
                    if (clickPatientBean != null) {
                        PatientBeanList.PatientBean patient = clickPatientBean;
                        intent.putExtra("clickPatientInfo", patient);
                    }
                        intent.putExtra("chatRoomId", clickPatientBean.id);
                    ywtype = 1;
                    intent.putExtra("ywtype", 1);
                    Toast.makeText(DynamicMonitoringActivity.this, clickPatientBean.id + "", Toast.LENGTH_SHORT).show();
                    startActivity(intent);
                } else
                    sendConsultation();
            }
        } else if (items.equals("\u7ee7\u7eed\u4f1a\u8bca")) { // 继续会诊
            if (clickPatientBean.groupid != null) {
                JumpUIUtils.jumpGroupChat(DynamicMonitoringActivity.this, clickPatientBean.groupid, ""
                        + clickPatientBean.uhid, "jieshuhuizhen");
                ToastShow.toastShow(DynamicMonitoringActivity.this, "跳转聊天室");
            } else
                ToastShow.toastShow(DynamicMonitoringActivity.this, "聊天室未知");
        } else if (items.equals("\u7ed3\u675f\u4f1a\u8bca")) { // 结束会诊
            if (BaseApplication.roled.equals("1")) {
                Toast.makeText(this, "您不能发起会诊", Toast.LENGTH_SHORT).show();
            } else {
                overSuifang();
            }
        } else if (items.equals("\u8f6c\u79fb\u60a3\u8005")) { // 转移
            switchActivity(ShiftPatientsActivity.class, type, "");
        } else if (items.equals("\u529e\u7406\u8f6c\u8bca")) { // 转诊
            Intent intent = new Intent(context, HospitalReferralActivity.class);
            if (clickPatientBean != null) {
                PatientBeanList.PatientBean patient = clickPatientBean;
                intent.putExtra("clickPatientInfo", patient);
            }
            ywtype = 2;
            intent.putExtra("ywtype", 2);
            startActivity(intent);
        } else if (items.equals("\u63a5\u53d7")) { // 接受
            final int mType = 2;
            editConsulation(mType);
        } else if (items.equals("\u62d2\u7edd")) { // 拒绝
            final int mType = 3;
            editConsulation(mType);
        } else if (items.equals("\u53d1\u8d77\u968f\u8bbf")) { // 发起随访
            // A null callDoctid passes this ownership check, so follow-up can start on a patient
            // with no assigned follow-up doctor.
            if ((clickPatientBean.callDoctid != null)
                    && !BaseApplication.useid.equals(clickPatientBean.callDoctid)) {
                Toast.makeText(context, "仅能对自己的患者进行随访",
                        Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(context, SuiFangMsgActivity.class);
            if (clickPatientBean != null) {
                PatientBeanList.PatientBean patient = clickPatientBean;
                intent.putExtra(SuiFangMsgActivity.SUIFANG_MSG, patient);
            }
            startActivity(intent);
        } else if (items.equals("\u79fb\u9664\u60a3\u8005")) { // 移除患者
            // Unlike the follow-up checks, a null callDoctid fails here, because equals against
            // null is false, so removal needs an exact match with the current user.
            if (!BaseApplication.useid.equals(clickPatientBean.callDoctid)) {
                ToastShow.toastShow(context, "您不是随访医生，不能删除！");
                return;
            } else {
                isType = 3;
                showDelDialog();
            }
        } else if (items.equals("\u7ed3\u675f\u968f\u8bbf")) { // 结束随访
            if ((clickPatientBean.callDoctid != null)
                    && !BaseApplication.useid.equals(clickPatientBean.callDoctid)) {
                Toast.makeText(context, "仅能对自己的患者结束随访",
                        Toast.LENGTH_SHORT).show();
                return;
            } else {
                overSuifang();
            }
        } else if (items.equals("\u7ee7\u7eed\u968f\u8bbf")) {// 继续随访
            if ((clickPatientBean.callDoctid != null)
                    && !BaseApplication.useid.equals(clickPatientBean.callDoctid)) {
                Toast.makeText(context, "仅能对自己的患者继续随访",
                        Toast.LENGTH_SHORT).show();
                return;
            } else {
                NativeMethodUtils.jumpChatActivity(this, clickPatientBean);
            }
        } else if (items.equals("\u52a0\u5165\u865a\u62df\u75c5\u623f")) { // 加入虚拟病房
            showVirtualRoomDialog(0);
        } else if (items.equals("\u79fb\u51fa\u865a\u62df\u75c5\u623f")) { // 移除虚拟病房
            showVirtualRoomDialog(1);
        } else if (items.equals("\u6dfb\u52a0\u8840\u7cd6") && type == 3) { // 添加血糖
            showXtDialog();
        } else if (items.equals("\u6dfb\u52a0\u8840\u538b")) { // 添加血压
            showXyDialog();
        }
    }

    /**
     * Joins a chat room with the message id from getMsgId and the clicked patient's id. On code 1
     * and "ok" it toasts and calls jumpToChatRoom; error callbacks do nothing.
     */
    private void acceptEnterChatRoom(String chatRoomId, String
            chatInviteMsgId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("doctorId", BaseApplication.dmid);

        params.put("id", chatRoomId);
        params.put("chatInviteMsgId", chatInviteMsgId);
        params.put("hzId", "" + clickPatientBean.uhid);
        Log.d(TAG, "---------接受acceptEnterChatRoom: hzId----" +  clickPatientBean.uhid);
        ConnectionUtils.getInstance().xutilsGet("", params,
                new Callback.CommonCallback<String>() {

                    @Override
                    public void onCancelled(Callback.CancelledException arg0) {

                    }

                    @Override
                    public void onError(Throwable arg0, boolean arg1) {

                    }

                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onSuccess(String result) {
                        LogUtil.d(TAG, "---------接受成功" + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result).getJSONObject("result");
                            String data = jsonObject.getString("data");
                            JSONObject jOStatus = jsonObject.getJSONObject("status");

                            int code = jOStatus.getInt("code");
                            String msg = jOStatus.getString("msg");

                            Log.d(TAG, "onSuccess: 解析完成");
                            if (code == 1 && msg.equals("ok")) {
                                Toast.makeText(DynamicMonitoringActivity.this, "接受会诊 ",
                                        Toast.LENGTH_SHORT).show();

                                jumpToChatRoom(chatRoomId + "");// 跳转到聊天室

                            } else {
                                Toast.makeText(DynamicMonitoringActivity.this, "数据失败",
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Local blood oxygen rows are deleted before the request, so after a successful reply the
     * table holds exactly the server's list for this patient. On failure the table stays empty.
     */
    public void getSignApi_getHeartAndOxygen(String uhid) {
        LitePal.deleteAll(XueYangEntity.class);
        String url = ReqUrl.signApi_getHeartAndOxygen + "?uhid=" + uhid;
        ConnectionUtils cUtils = new ConnectionUtils();
        cUtils.sendGetRequest(url, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException arg0) {

            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String result) {
                LogUtil.d("", "result=" + result);
                try {
                    // Each value re-parses the full reply; any missing key throws and is swallowed
                    // by the catch below, leaving the list untouched.
                    int code = new JSONObject(result).getJSONObject("result").getJSONObject("status").getInt("code");
                    String msg2 = new JSONObject(result).getJSONObject("result").getJSONObject("status").getString("msg");
                    String data = new JSONObject(result).getJSONObject("result").getString("data");
                    if (1 == code) {
                        Type listType = new TypeToken<List<XueYangEntity>>() {
                        }.getType();
                        GsonBuilder gb = new GsonBuilder();
                        // This pattern uses "hh" where parseJson uses "h"; both parse the server's
                        // 12-hour time with an AM/PM marker.
                        gb.setDateFormat("MMM dd, yyyy hh:mm:ss a");
                        Gson gson = gb.create();
                        List<XueYangEntity> dataList = gson.fromJson(data, listType);
                        if (dataList != null) {
                            LitePal.saveAll(dataList);
                            notifyDataSetChangedXueYang();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });


    }

    class ItemViewHolder {
        @ViewInject(R.id.tv_record_value)
        TextView tvRecordValue;
        @ViewInject(R.id.tv_record_time)
        TextView tvRecordTime;
        @ViewInject(R.id.remove_image)
        ImageView removeImage;

        public ItemViewHolder(View convertView) {
            x.view().inject(this, convertView);
        }
    }

    /**
     * Adapter for the blood oxygen history shown in the vital-sign dialog, reading
     * xueYangEntityList, which notifyDataSetChangedXueYang keeps in sync with the database.
     */
    private class MyListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return xueYangEntityList.size();
        }

        @Override
        public Object getItem(int position) {
            return xueYangEntityList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ItemViewHolder itemViewHolder = null;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_pm_item, null);
                itemViewHolder = new ItemViewHolder(convertView);
                convertView.setTag(itemViewHolder);
            } else {
                itemViewHolder = (ItemViewHolder) convertView.getTag();
            }

            XueYangEntity xueYangEntity = xueYangEntityList.get(position);
            // Each row shows the test date, the saturation with a percent unit and the heart rate
            // with a per-minute unit.
            itemViewHolder.tvRecordValue.setText(MyTime.getDate(xueYangEntity.getTestTime()) + "  " +
                    xueYangEntity.getBloodOxygenSaturation() + "(%)" + "  " + xueYangEntity.getHeartrateValue() + "(次/分钟)");

            return convertView;
        }

    }

    /**
     * Keeps at most one local reading per calendar day: a stored entry dated today is overwritten,
     * otherwise a new one is made. The dialog list then refreshes and the values are uploaded with
     * the given date through NativeMethodUtils.getTiZheng.
     */
    private void addXueY(String mySpo2, String pulseRate, String testDate) {
        progressBar.setVisibility(View.VISIBLE);
        List<XueYangEntity> list = LitePal.findAll(XueYangEntity.class);
        XueYangEntity xueYangEntity = null;
        // 当天已有记录则更新该记录
        if (list != null && list.size() > 0) {
            String curDate = MyTime.getDate();
            for (XueYangEntity xueYangEntity1 : list) {
                String testDate1 = MyTime.getDate(xueYangEntity1.getTestTime());
                // Both dates come from MyTime.getDate, so they share a format, and equal dates
                // match.
                if (curDate.contains(testDate1)) {
                    xueYangEntity = xueYangEntity1;
                    break;
                }
            }
        }
        if (xueYangEntity == null) {
            xueYangEntity = new XueYangEntity();
        }
        // The stored time is always now, even when testDate names another day; only the uploaded
        // request carries testDate.
        xueYangEntity.setTestTime(new Date());
        xueYangEntity.setBloodOxygenSaturation(mySpo2);
        xueYangEntity.setHeartrateValue(pulseRate);
        xueYangEntity.save();
        notifyDataSetChangedXueYang();
        NativeMethodUtils.getTiZheng(handler, "" + clickPatientBean.uhid, testDate, mySpo2, pulseRate);
    }

    /**
     * Reads all rows newest first and replaces the list contents. A null result keeps the old rows
     * but still notifies.
     */
    private void notifyDataSetChangedXueYang() {
        List<XueYangEntity> list = LitePal.order("testTime desc").find(XueYangEntity.class);
        if (list != null) {
            xueYangEntityList.clear();
            xueYangEntityList.addAll(list);
        }
        myListAdapter.notifyDataSetChanged();
    }

    /**
     * Closes the consultation in mode 2 or the follow-up visit in mode 3 for clickPatientBean; in
     * any other mode it sends nothing.
     */
    public void overSuifang() {
        String urlString = "";
        if (type == 2) {// 会诊
            urlString = ReqUrl.doctorApi_closeConsultation + "?doctid="
                    + BaseApplication.dmid + "&uhid=" + clickPatientBean.uhid;
            endSession(urlString);
        } else if (type == 3) {// 随访
            urlString = ReqUrl.patientVisitApi_closeVisit + "?doctid="
                    + BaseApplication.dmid + "&id=" + clickPatientBean.id
                    + "&pihid=" + clickPatientBean.uhid;
            endSession(urlString);
        }
    }

    /**
     * Without a network connection it posts 500 and sends nothing. On a reply, code 1 reloads the
     * list via GETDATA, other codes toast the server message, and a parse failure posts 300.
     */
    private void endSession(String url) {
        org.xutils.common.util.LogUtil.i("url:---------" + url);

        if (WifiUtils.isNetConnected(this)) {

            progressBar.setVisibility(View.VISIBLE);
            new ConnectionUtils().sendGetRequest(url,
                    new Callback.CommonCallback<String>() {

                        @Override
                        public void onCancelled(Callback.CancelledException arg0) {

                        }

                        @Override
                        public void onError(Throwable ex,
                                            boolean isOnCallback) {
                            handler.sendEmptyMessage(400);
                        }

                        @Override
                        public void onFinished() {

                        }

                        @Override
                        public void onSuccess(String result) {
                            try {
                                org.xutils.common.util.LogUtil.i("result:---------"
                                        + result);
                                JSONObject jsonObjectImg = new JSONObject(
                                        result)
                                        .getJSONObject("result");
                                String data = jsonObjectImg
                                        .getString("data");

                                JSONObject jOStatus = jsonObjectImg
                                        .getJSONObject("status");

                                int code = jOStatus.getInt("code");
                                String msg = jOStatus.getString("msg");
                                if (code == 1) {
                                    handler.sendEmptyMessage(GETDATA);
                                } else {
                                    ToastShow.toastShow(DynamicMonitoringActivity.this, msg);
                                }
                            } catch (Exception e) {
                                handler.sendEmptyMessage(300);
                                e.printStackTrace();
                                return;
                            }
                        }
                    }

            );
        } else {
            handler.sendEmptyMessage(500);
        }
    }

    /**
     * Builds the confirmation dialog into shared fields. Confirm always runs delPatient, whatever
     * isType is; isType only changes the wording.
     */
    private void showDelDialog() {
        final DeleteDialog dialog = new DeleteDialog(context);
        dialog.setContentView(R.layout.layout_dialog);
        dialog.setCanceledOnTouchOutside(false);
        mConfirm = (Button) dialog.findViewById(R.id.dialog_confirm);
        mCancel = (Button) dialog.findViewById(R.id.dialog_cancel);
        content = (TextView) dialog.findViewById(R.id.content);
        if (isType == 1) {
            content.setText("是否确认对" + clickPatientBean.name + "发起随访");
        } else if (isType == 3) {
            content.setText("是否移除患者-" + clickPatientBean.name);
        }

        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delPatient();
                dialog.dismiss();
            }
        });
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isType = 0;
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Confirm calls removeVirtualRoom when roomType is 1 and addVirtualRoom otherwise; the reply
     * is handled in dealResult.
     */
    private void showVirtualRoomDialog(final int roomType) {
        final DeleteDialog dialog = new DeleteDialog(context);
        dialog.setContentView(R.layout.layout_dialog);
        dialog.setCanceledOnTouchOutside(false);
        final Button mConfirm = (Button) dialog
                .findViewById(R.id.dialog_confirm);
        final Button mCancel = (Button) dialog
                .findViewById(R.id.dialog_cancel);
        final TextView content = (TextView) dialog
                .findViewById(R.id.content);
        if (roomType == 1) {
            content.setText("是否将" + clickPatientBean.name + "移出虚拟病房？");
        } else {
            content.setText("是否将" + clickPatientBean.name + "加入虚拟病房？");
        }

        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (roomType == 1) {
                    removeVirtualRoom();
                } else {
                    addVirtualRoom();
                }
                dialog.dismiss();
            }
        });
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Callers pass only 1 (admission) or 2 (add follow-up), the only values that assign a
     * drawable.
     */
    private void showInhos(int type) {
        Drawable drawable = null;
        if (type == 1) {
            cb_add_patient.setText(R.string.admission);
            drawable = UIUtils.getDrawable(R.mipmap.icon_zhuyuan);
        } else if (type == 2) {
            cb_add_patient.setText(R.string.add_follow);
            drawable = UIUtils.getDrawable(R.mipmap.icon_addsuifang);
        }
        // setCompoundDrawables does not size the drawable itself, so bounds must be set from its
        // intrinsic minimum size first, or the icon draws with empty bounds.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        cb_add_patient.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Any touch that reaches the activity closes the row popup before normal handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dismissPopuWindow();
        return super.onTouchEvent(event);
    }

    /**
     * The column count equals the label count, so all actions sit in one row whose width
     * showPopupWindow matches.
     */
    private void addPopItem(View rootView, final String[] item) {
        if (rootView != null) {
            GridView gridView = (GridView) rootView.findViewById(R.id.grid);
            gridView.setNumColumns(item.length);
            GridViewAdapter adapter = new GridViewAdapter(item);
            gridView.setAdapter(adapter);

        }
    }

    /**
     * Inflates a fresh cell for every position without reusing views; with at most seven labels
     * this keeps each click listener tied to its own label.
     */
    private class GridViewAdapter extends BaseAdapter {
        String[] item;

        public GridViewAdapter(String[] item) {
            this.item = item;
        }

        @Override
        public int getCount() {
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
        public View getView(final int position, View rootView, ViewGroup arg2) {
            rootView = LayoutInflater.from(DynamicMonitoringActivity.this).inflate(R.layout.pop_item_huanzheguanli, null);
            TextView tvOutHospital = (TextView) rootView.findViewById(R.id.tv_outHospital);
            tvOutHospital.setText(item[position]);
            tvOutHospital.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getPopItemClick(item[position]);
                }
            });
            return rootView;
        }

    }

    /**
     * Builds a temperature record from the given patient and the current doctor and sends it
     * through NativeMethodUtils.addTWHuanZhe with the Handler; the progress bar stays visible
     * until a handler message hides it.
     */
    private void addTw(String value, String testType, long testTime, long bztime, String testday, String valuetype, PatientBeanList.PatientBean clickPatientBean) {
        progressBar.setVisibility(View.VISIBLE);
        TemperatureBean temperatureBean = new TemperatureBean();
        temperatureBean.hospitalid = clickPatientBean.hospitalid;
        temperatureBean.uid = "" + clickPatientBean.uid;
        temperatureBean.uhid = "" + clickPatientBean.uhid;
        temperatureBean.ksid = clickPatientBean.ksid;
        temperatureBean.doctid = BaseApplication.dmid;
        temperatureBean.value = value;
        temperatureBean.testType = testType;
        temperatureBean.valuetype = valuetype;
        temperatureBean.uploadtype = "1";
        temperatureBean.testtime = new Date(testTime);
        temperatureBean.bztime = new Date(bztime);
        temperatureBean.testday = testday;
        NativeMethodUtils.addTWHuanZhe(handler, temperatureBean);
    }

    /**
     * 添加血压信息
     */
    private void addXy(String sbpblood, String dbpblood, String pulse, int lrarm, int uploadType, long testTime) {
        // The three values go through Integer.parseInt, so they must be whole numbers. The
        // uploadType argument is stored as valuetype, while uploadtype is fixed at 1; the test
        // date comes from mDate.
        progressBar.setVisibility(View.VISIBLE);
        OneBloodPressEntity oneBloodPressEntity = new OneBloodPressEntity();
        oneBloodPressEntity.setPulse(Integer.parseInt(pulse));
        oneBloodPressEntity.setDbpblood(Integer.parseInt(dbpblood));
        oneBloodPressEntity.setLrarm(lrarm);  // 左右手
        oneBloodPressEntity.setSbpblood(Integer.parseInt(sbpblood));
        oneBloodPressEntity.setUploadtype(1);
        oneBloodPressEntity.setValuetype(uploadType);
        oneBloodPressEntity.setTestdate(mDate);
        oneBloodPressEntity.setTesttime(MyTime.getDateTime(testTime));
        NativeMethodUtils.addXY(handler, clickPatientBean.uid, clickPatientBean.ksid, oneBloodPressEntity);
    }

    /**
     * The parameter names do not match their use: isMode is the test time and type is the value
     * type (0 manual, 1 device). An empty value becomes "0" before the range check, and an
     * out-of-range value stops with a toast before any upload.
     */
    private void addXT(final AlertDialog addDialog, final String referred,
                       final long isMode, final int subtype, final int type) {
        String value = referred;
        long testtime = isMode;
        int subType = subtype;
        int valuetype = type;
        String valueStr;
        if (TextUtils.isEmpty(value.trim()))
            valueStr = "0";
        else
            valueStr = value.trim();
        float aFloat = Float.parseFloat(valueStr);
        if (!TextUtils.isEmpty(valueStr)) {
            if (NativeMethodUtils.isAddSugar(aFloat, descriptionType)) {
                Toast.makeText(context, UIUtils.getString(R.string.InvalidGlucoseValue), Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            Toast.makeText(context, UIUtils.getString(R.string.InputGlucoseValuePlease), Toast.LENGTH_SHORT).show();
        }
        if (addDialog != null)
            addDialog.dismiss();

        progressBar.setVisibility(View.VISIBLE);
        // The constructor receives the raw text. bloodSugarValue is overwritten below with the
        // parsed number at one decimal, so "5.67" is sent as "5.7".
        BloodSugarBean bean = new BloodSugarBean(clickPatientBean.uid + "", clickPatientBean.bednumber, clickPatientBean.name, clickPatientBean.doctname, clickPatientBean.inhosnumber, clickPatientBean.patientHISId, clickPatientBean.wandaihao, clickPatientBean.subtype, value, testtime, clickPatientBean.dmstatus);
        bean.uhid = clickPatientBean.uhid;
        bean.subtype = subType;
        bean.testtime = testtime;
        bean.addName = BaseApplication.rolename;
        bean.addtime = MyTime.getTime();
        bean.testday = mDate;
        bean.valuetype = valuetype;
        bean.ksid = BaseApplication.deptId;
        bean.hospitalid = BaseApplication.hospitalid;
        bean.eatmarkcommit = 0;
        bean.doctid = BaseApplication.useid;
        bean.addsf = 2;
        bean.sex = clickPatientBean.sex;
        bean.age = clickPatientBean.age;

        bean.bloodSugarValue = String.format("%.1f", aFloat);

        bean.yytime = 0;
        bean.description = descriptionType;

        // Device readings also carry the serial number of the first registered device of kind 1,
        // when one is found.
        if (valuetype == 1) {
            BlueDeviceBean itemSelect = NativeMethodUtils.findBlueDevice(1);
            if (itemSelect != null) {
                bean.serialNumber = StringUtils.getString(itemSelect.serial_number);
            }

        }

        BloodSugarBeanIntl beanIntl = new BloodSugarBeanIntl(bean);

        NativeMethodUtils.addXt(DynamicMonitoringActivity.this.handler, beanIntl);

    }

    /**
     * Stand-alone blood pressure dialog. It resets the arm choice and date, then requires an arm
     * and all three values before calling addXy with value type 0.
     */
    private void showXyDialog() {
        lrarm = -1;
        initDateTime();
        final android.app.AlertDialog addDialog = new android.app.AlertDialog.Builder(this).create();
        final View view = View.inflate(this, R.layout.dialog_xy, null);
        RadioGroup rg_arm = (RadioGroup) view.findViewById(R.id.rg_arm);
        rg_arm.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId == R.id.rb_left) {
                    lrarm = 0;
                } else if (checkedId == R.id.rb_right) {
                    lrarm = 1;
                }
            }
        });
        final EditText ed_high = (EditText) view.findViewById(R.id.ed_high);
        final EditText ed_low = (EditText) view.findViewById(R.id.ed_low);
        final EditText ed_heart_rate = (EditText) view.findViewById(R.id.ed_heart_rate);
        final MyDialogTimePicker timePicker = (MyDialogTimePicker) view.findViewById(R.id.timePicker);
        //取消数据
        view.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addDialog.dismiss();
            }
        });
        view.findViewById(R.id.save_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String high = ed_high.getText().toString().trim();
                String low = ed_low.getText().toString().trim();
                String heart_rate = ed_heart_rate.getText().toString().trim();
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
                // The timestamp is mDate plus the picker's hour and minute and the current second,
                // formatted like "yyyy-MM-dd 08:05:17".
                long testTime = MyTime.getTimeByStr2(String.format(mDate + " %02d:%02d:%02d", timePicker.getCurrentHour(),
                        timePicker.getCurrentMinute(), DateTimeUtils.getSecond(System.currentTimeMillis())));

                addXy(high, low, heart_rate, lrarm, 0, testTime);
                addDialog.dismiss();
            }
        });
        final TextView tvDate = (TextView) view.findViewById(R.id.tv_date);
        updateDateDisplay(tvDate);
        tvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(tvDate);
            }
        });
        addDialog.setCancelable(false);
        addDialog.setView(view);
        addDialog.show();
    }

    /**
     * Stand-alone blood sugar dialog. The subtype picker lists the titles of
     * BaseApplication.subTypeList, and saving maps the selected index back into that same list.
     */
    private void showXtDialog() {
        descriptionType = 0;
        initDateTime();
        final android.app.AlertDialog addDialog = new android.app.AlertDialog.Builder(this).create();
        final View view = View.inflate(this, R.layout.dialog_xt, null);
        final EditText ed_xt = view.findViewById(R.id.ed_xt);
        final MyDialogTimePicker timePicker = view.findViewById(R.id.timePicker);
        final ScrollerNumberPicker picker = view.findViewById(R.id.picker);
        final TextView xt_xtz = view.findViewById(R.id.xt_xtz);
        Spinner et_decription = view.findViewById(R.id.et_description);
        et_decription.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                descriptionType = NativeMethodUtils.getStateSelect(xt_xtz, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        String[] mDescription = getResources().getStringArray(R.array.description);
        SpinnerAdapterMe adapter = new SpinnerAdapterMe(this, mDescription);
        et_decription.setAdapter(adapter);
        ArrayList<String> dataList = new ArrayList<>();
        if (BaseApplication.subTypeList != null) {
            for (SubTypeBean subTypeBean : BaseApplication.subTypeList) {
                dataList.add(subTypeBean.getTitle());
            }
        }
        picker.setData(dataList);
        //取消数据
        view.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addDialog.dismiss();
            }
        });
        view.findViewById(R.id.save_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String sugar = ed_xt.getText().toString().trim();
                if (TextUtils.isEmpty(sugar)) {
                    ToastUtil.showToast("血糖值不许为空");
                    return;
                }
                long testTime = MyTime.getTimeByStr2(String.format(mDate + " %02d:%02d:%02d", timePicker.getCurrentHour(),
                        timePicker.getCurrentMinute(), DateTimeUtils.getSecond(System.currentTimeMillis())));
                // picker.getSelected indexes BaseApplication.subTypeList directly, so that list
                // must be loaded before saving.
                addXT(addDialog, sugar, testTime, BaseApplication.subTypeList.get(picker.getSelected()).getSubtype(), 0);

                addDialog.dismiss();
            }
        });
        final TextView tvDate = (TextView) view.findViewById(R.id.tv_date);
        updateDateDisplay(tvDate);
        tvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(tvDate);
            }
        });
        addDialog.setView(view);
        addDialog.show();
    }

    /**
     * 添加体征
     */
    private void showAddTizhengDialog(final PatientBeanList.PatientBean clickPatientBeanSelect) {
        // Opens a tabbed dialog for blood sugar, blood pressure, temperature and blood oxygen for
        // one patient; without a selected patient it only shows a toast.
        if (clickPatientBeanSelect == null) {
            ToastUtil.showToast("请选中患者");
            return;
        }
        // Each opening starts on the blood sugar tab with no arm chosen and default description
        // and temperature type, matching the radio check made further down.
        descriptionType = 0;
        index_add = 0;
        lrarm = -1;
        testType = "1";

        final android.app.AlertDialog addDialog = new android.app.AlertDialog.Builder(context).create();
        final View view = View.inflate(context, R.layout.patient_manage_view_adds, null);
        view.setBackgroundColor(Color.TRANSPARENT);
        RadioGroup radio_title = (RadioGroup) view.findViewById(R.id.radio_title);
        Button save_btn = (Button) view.findViewById(R.id.save_btn);
        Button cancel_btn = (Button) view.findViewById(R.id.cancel_btn);
        LinearLayout add_sugar_part_view = (LinearLayout) view.findViewById(R.id.add_xt_part_view);
        LinearLayout tv_blood_type = (LinearLayout) view.findViewById(R.id.tv_blood_type);
        LinearLayout add_xy_part_view = (LinearLayout) view.findViewById(R.id.add_xy_part_view);
        LinearLayout ll_tw_add = (LinearLayout) view.findViewById(R.id.ll_tw_add);
        LinearLayout ll_xy_add = (LinearLayout) view.findViewById(R.id.ll_xy_add);
        LinearLayout jcrq = (LinearLayout) view.findViewById(R.id.jcrq);
        LinearLayout ll_surgar_time = (LinearLayout) view.findViewById(R.id.ll_surgar_time);
        final ScrollerNumberPicker picker = view.findViewById(R.id.picker);
        final MyDialogTimePicker timePicker = (MyDialogTimePicker) view.findViewById(R.id.timePicker);

        final ImageView img_bluetooth = (ImageView) view.findViewById(R.id.img_bluetooth);
        final TextView tvDate = (TextView) view.findViewById(R.id.tv_date);

        updateDateDisplay(tvDate);
        tvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(tvDate);
            }
        });
        // Only roles "1" and "2" see the bluetooth icon.
        if ("1".equals(BaseApplication.roled) || "2".equals(BaseApplication.roled)) {
            img_bluetooth.setVisibility(View.VISIBLE);
        } else {
            img_bluetooth.setVisibility(View.GONE);
        }

        img_bluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // testTime and bztime are written to fields, not locals, because onActivityResult
                // reads them when the device screen returns a measurement.
                testTime = MyTime.getTimeByStr2(String.format(mDate + " %02d:%02d:%02d", timePicker.getCurrentHour(),
                        timePicker.getCurrentMinute(), DateTimeUtils.getSecond(System.currentTimeMillis())));
                String mDatetim = mDate + " " + NativeMethodUtils.getTW_BZTM(MyConstant.TW_BZTime[0], timePicker.getCurrentHour());
                bztime = MyTime.getTimeByStr2(mDatetim);
                PatientBean patientBean = new PatientBean();
                patientBean.sex = clickPatientBeanSelect.sex;
                patientBean.age = clickPatientBeanSelect.age;
                patientBean.bednumber = clickPatientBeanSelect.bednumber;
                patientBean.inhosnumber = clickPatientBeanSelect.inhosnumber;
                patientBean.name = clickPatientBeanSelect.name;
                // For sugar with no registered device, a one-piece unit opens the measurement
                // screen for request 100, otherwise a toast is shown. The other tabs open the
                // device screen by kind. The oxygen branch returns, so this dialog stays open.
                switch (index_add) {
                    case 0: {   //血糖
                        if (NativeMethodUtils.findBlueDevice(1) == null) {
                            if (NativeMethodUtils.isYiTiJi()) {
                                Intent intent = new Intent(DynamicMonitoringActivity.this, BloodSugarMeasureActivity.class);
                                intent.putExtra("patient", "");
                                intent.putExtra("sexP", patientBean.sex);
                                intent.putExtra("ageP", patientBean.age);
                                intent.putExtra("bednumberP", patientBean.bednumber);
                                intent.putExtra("inhosnumberP", patientBean.inhosnumber);
                                intent.putExtra("userName", patientBean.name);
                                intent.putExtra("subtype", subtype_bluetooth);
                                intent.putExtra("deviceType", 1);
                                startActivityForResult(intent, 100);

                            } else {
                                ToastUtil.showToast(getResources().getString(R.string.noBluetooth));
                            }
                        } else {
                            NativeMethodUtils.openBlueeActivity(DynamicMonitoringActivity.this, patientBean, 1);
                        }
                    }
                    break;
                    case 1:     //血压
                        if (lrarm == -1) {
                            ToastUtil.showToast("请选择监测部位");
                            return;
                        }
                        NativeMethodUtils.openBlueeActivity(DynamicMonitoringActivity.this, patientBean, 2);

                        break;
                    case 2: //体温
                        NativeMethodUtils.openBlueeActivity(DynamicMonitoringActivity.this, patientBean, 3);
                        break;
                    case 3: //血氧
                        NativeMethodUtils.openBlueeActivity(DynamicMonitoringActivity.this, patientBean, 4);
                        return;
                }
                addDialog.dismiss();
            }
        });

        add_sugar_part_view.setVisibility(View.VISIBLE);
        tv_blood_type.setVisibility(View.VISIBLE);
        add_xy_part_view.setVisibility(View.GONE);
        ll_tw_add.setVisibility(View.GONE);

        // The symbol and colour are wrapped in an HTML font tag below so Html.fromHtml colours
        // just the sex and age inside the patient summary.
        String sex = clickPatientBeanSelect.sex.equals("2") ? "\u2640" : "\u2642";
        String color = clickPatientBeanSelect.sex.equals("2") ? "#F14794" : "#467AB8";
        String hzdesc = clickPatientBeanSelect.bednumber + "床" + "  " +
                clickPatientBeanSelect.name + "  " +
                "<font color='" + color + "'>" + sex + StringUtils.getString(clickPatientBeanSelect.age) + "</font>"
                + "  " + StringUtils.getString(clickPatientBeanSelect.inhosnumber);
        TextView tv_patient_info = (TextView) view.findViewById(R.id.tv_bed_num);
        tv_patient_info.setText(Html.fromHtml(hzdesc));

        final EditText et_temperature = (EditText) view.findViewById(R.id.et_temperature);
        final Spinner et_spiner = (Spinner) view.findViewById(R.id.et_spiner);
        et_spiner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps spinner position to the temperature test type: 0 gives "2", 1 gives "1",
                // and any higher position p gives p + 1, so position 3 gives "4".
                if (position == 0) {
                    testType = "2";
                } else if (position == 1) {
                    testType = "1";
                } else {
                    testType = (position + 1) + "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        String[] xuanxiang = getResources().getStringArray(R.array.xuanxiang);
        SpinnerAdapterMe adapter = new SpinnerAdapterMe(this, xuanxiang);
        et_spiner.setAdapter(adapter);


        final RadioGroup rg_arm = (RadioGroup) view.findViewById(R.id.rg_arm);
        final EditText ed_high = (EditText) view.findViewById(R.id.ed_high);
        final EditText ed_low = (EditText) view.findViewById(R.id.ed_low);
        final EditText ed_heart_rate = (EditText) view.findViewById(R.id.ed_heart_rate);
        rg_arm.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId == R.id.rb_left) {
                    lrarm = 0;
                } else if (checkedId == R.id.rb_right) {
                    lrarm = 1;
                }
            }
        });
        picker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                subtype_bluetooth = BaseApplication.subTypeList.get(id).getSubtype();
            }

            @Override
            public void selecting(int id, String text) {

            }
        });
        // 血氧
        final EditText et_xy = (EditText) view.findViewById(R.id.et_xy);
        final EditText et_xl = (EditText) view.findViewById(R.id.et_xl);

        MyListView myListView = (MyListView) view.findViewById(R.id.listView);
        myListView.setAdapter(myListAdapter);
        // 血糖
        final EditText et_blood_sugar = (EditText) view.findViewById(R.id.et_blood_sugar);

        ArrayList<String> dataList = new ArrayList<>();
        // The default subtype comes from the current time. The loop finds its index in
        // subTypeList; if none matches, position ends equal to the list size.
        subtype_bluetooth = NativeMethodUtils.getSubType(DateTimeUtils.getHour(), DateTimeUtils.getMinute());
        int position = 0; // 当前时段在选择器中的位置
        if (BaseApplication.subTypeList != null) {
            for (SubTypeBean subTypeBean : BaseApplication.subTypeList) {
                dataList.add(subTypeBean.getTitle());
            }
            for (SubTypeBean subTypeBean : BaseApplication.subTypeList) {
                if (subTypeBean.subtype == subtype_bluetooth) {
                    break;
                }
                position++;
            }
        }
        picker.setData(dataList);
        picker.setDefault(position);



        Spinner et_decription = (Spinner) view.findViewById(R.id.et_description);
        et_decription.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // This dialog uses the one-argument getStateSelect, while showXtDialog uses the
                // overload that also takes the value label.
                descriptionType = NativeMethodUtils.getStateSelect(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        String[] mDescription = getResources().getStringArray(R.array.description);
        SpinnerAdapterMe adapter1 = new SpinnerAdapterMe(this, mDescription);
        et_decription.setAdapter(adapter1);

        // The sugar tab is checked before the listener is attached, so this does not fire the
        // listener; the visibility set earlier already matches the sugar tab.
        radio_title.check(R.id.rb_surgar_add);
        radio_title.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    // 血糖
                    case R.id.rb_surgar_add:
                        index_add = 0;
                        add_sugar_part_view.setVisibility(View.VISIBLE);
                        tv_blood_type.setVisibility(View.VISIBLE);
                        add_xy_part_view.setVisibility(View.GONE);
                        ll_tw_add.setVisibility(View.GONE);
                        ll_xy_add.setVisibility(View.GONE);
                        ll_surgar_time.setVisibility(View.VISIBLE);
                        jcrq.setVisibility(View.VISIBLE);
                        break;
                    // 血压
                    case R.id.rb_surgar_yj:
                        index_add = 1;
                        add_sugar_part_view.setVisibility(View.GONE);
                        tv_blood_type.setVisibility(View.GONE);
                        add_xy_part_view.setVisibility(View.VISIBLE);
                        ll_tw_add.setVisibility(View.GONE);
                        ll_xy_add.setVisibility(View.GONE);
                        ll_surgar_time.setVisibility(View.VISIBLE);
                        jcrq.setVisibility(View.VISIBLE);
                        break;
                    // 体温
                    case R.id.rb_surgar_eat:
                        index_add = 2;
                        add_sugar_part_view.setVisibility(View.GONE);
                        tv_blood_type.setVisibility(View.GONE);
                        add_xy_part_view.setVisibility(View.GONE);
                        ll_tw_add.setVisibility(View.VISIBLE);
                        ll_xy_add.setVisibility(View.GONE);
                        ll_surgar_time.setVisibility(View.VISIBLE);
                        jcrq.setVisibility(View.VISIBLE);
                        break;
                    // 血氧
                    case R.id.rb_order_xy:
                        index_add = 3;
                        add_sugar_part_view.setVisibility(View.GONE);
                        tv_blood_type.setVisibility(View.GONE);
                        add_xy_part_view.setVisibility(View.GONE);
                        ll_tw_add.setVisibility(View.GONE);
                        ll_xy_add.setVisibility(View.VISIBLE);
                        ll_surgar_time.setVisibility(View.GONE);
                        jcrq.setVisibility(View.GONE);
                        //查找血氧 获取血氧相关数据
                        getSignApi_getHeartAndOxygen("" + clickPatientBeanSelect.uhid);
                        break;

                }
            }
        });


        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tab validates its own inputs and returns early on a problem, keeping the
                // dialog open. The sugar, pressure and temperature branches end up dismissing it;
                // oxygen returns without dismissing.
                switch (index_add) {
                    case 0: {   //血糖
                        String sugar = et_blood_sugar.getText().toString().trim();
                        float fSugar = 0f;
                        try {
                            // A value that fails to parse stays 0, and isAddSugar then decides
                            // whether 0 is accepted.
                            fSugar = Float.parseFloat(sugar);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (NativeMethodUtils.isAddSugar(fSugar, descriptionType)) {
                            Toast.makeText(context, UIUtils.getString(R.string.InvalidGlucoseValue), Toast.LENGTH_SHORT).show();
                            et_blood_sugar.setText("");
                            return;
                        }
                        // The date text is the same string that updateDateDisplay wrote into
                        // mDate, so it matches the "yyyy-MM-dd" part of the timestamp.
                        long testTime = MyTime.getTimeByStr2(String.format(tvDate.getText().toString() + " %02d:%02d:%02d", timePicker.getCurrentHour(),
                                timePicker.getCurrentMinute(), DateTimeUtils.getSecond(System.currentTimeMillis())));
                        addXT(addDialog, sugar, testTime, BaseApplication.subTypeList.get(picker.getSelected()).getSubtype(), 0);
                    }
                    break;
                    case 1: {   //血压
                        String highText = ed_high.getText().toString().trim();
                        String lowText = ed_low.getText().toString().trim();
                        String rateText = ed_heart_rate.getText().toString().trim();
                        if (lrarm == -1) {
                            ToastUtil.showToast("请选择监测部位");
                            return;
                        }
                        if (TextUtils.isEmpty(highText)) {
                            ToastUtil.showToast("高压不许为空");
                            return;
                        }
                        if (TextUtils.isEmpty(lowText)) {
                            ToastUtil.showToast("低压不许为空");
                            return;
                        }
                        if (TextUtils.isEmpty(rateText)) {
                            ToastUtil.showToast("心率不许为空");
                            return;
                        }
                        long testTime = MyTime.getTimeByStr2(String.format(tvDate.getText().toString() + " %02d:%02d:%02d", timePicker.getCurrentHour(),
                                timePicker.getCurrentMinute(), DateTimeUtils.getSecond(System.currentTimeMillis())));
                        addXy(highText, lowText, rateText, lrarm, 0, testTime);
                        addDialog.dismiss();
                    }
                    break;
                    case 2: { // 体温
                        String tm = et_temperature.getText().toString().trim();
                        if (TextUtils.isEmpty(tm)) {
                            Toast.makeText(DynamicMonitoringActivity.this, "请输入体温值", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        float tmFloat;
                        try {
                            tmFloat = Float.parseFloat(tm);
                        } catch (Exception e) {
                            Toast.makeText(DynamicMonitoringActivity.this, "请输入正确体温值", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                            return;
                        }
                        long testTime = MyTime.getTimeByStr2(String.format(tvDate.getText().toString() + " %02d:%02d:%02d", timePicker.getCurrentHour(),
                                timePicker.getCurrentMinute(), DateTimeUtils.getSecond(System.currentTimeMillis())));
                        // The scheduled time uses mDate plus a slot time that
                        // NativeMethodUtils.getTW_BZTM derives from the first configured slot and
                        // the picked hour.
                        String mDatetim = mDate + " " + NativeMethodUtils.getTW_BZTM(MyConstant.TW_BZTime[0], timePicker.getCurrentHour());
                        long bztime = MyTime.getTimeByStr2(mDatetim);
                        addTw("" + tmFloat, testType, testTime, bztime, tvDate.getText().toString(), "0", clickPatientBeanSelect);
                        addDialog.dismiss();
                    }
                    break;
                    case 3: { //血氧
                        String xy_text = et_xy.getText().toString();
                        String xl_text = et_xl.getText().toString();
                        if (TextUtils.isEmpty(xy_text)) {
                            Toast.makeText(DynamicMonitoringActivity.this, "请输入血氧", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The heart rate is parsed only to reject non-numeric text; the original
                        // strings are what addXueY stores and uploads.
                        try {
                            float xlNum = Float.parseFloat(xl_text);
                        } catch (Exception e) {
                            Toast.makeText(DynamicMonitoringActivity.this, "请输入心率", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                            return;
                        }
                        long testTime = MyTime.getTimeByStr2(String.format(tvDate.getText().toString() + " %02d:%02d:%02d", timePicker.getCurrentHour(),
                                timePicker.getCurrentMinute(), DateTimeUtils.getSecond(System.currentTimeMillis())));
                        addXueY(xy_text, xl_text, tvDate.getText().toString());
                    }
                    // Returning keeps the dialog open so the refreshed oxygen history from addXueY
                    // stays in view.
                    return;
                }
                addDialog.dismiss();
            }
        });
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addDialog.dismiss();
            }
        });
        // Closing the dialog also closes the row popup that led to it.
        addDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dismissPopuWindow();
            }
        });
        addDialog.setView(view);
        addDialog.show();
        // The width is set after show because the dialog window only takes its final layout once
        // shown.
        addDialog.getWindow().setLayout((int) getResources().getDimension(R.dimen.x750), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The picker's month is 1-based while mMonth is 0-based: the title adds 1 to mMonth, and
     * saving subtracts 1. Picking March gives getMonth 3, stored as 2 and shown as "03".
     */
    private void showDatePicker(final TextView textDate) {
        if (context == null)
            return;
        final AlertDialog mDialog = new AlertDialog.Builder(this).create();
        final View datePickerView = View.inflate(context, R.layout.dialog_date_picker, null);
        final MyDatePicker datePicker = (MyDatePicker) datePickerView.findViewById(R.id.datepicker);

        final TextView tvTitle = (TextView) datePickerView.findViewById(R.id.tv_title);
        tvTitle.setText(mYear + UIUtils.getString(R.string.year) +
                (mMonth + 1) + UIUtils.getString(R.string.month) + mDay + UIUtils.getString(R.string.day));
        datePicker.setCurDate(mYear, mMonth, mDay);

        datePicker.setOnSelectingListener(new MyDatePicker.OnSelectingListener() {
            @Override
            public void selected(boolean selected) {
                int yearP = datePicker.getYear();
                int monthp = datePicker.getMonth();
                int dayp = datePicker.getDayOfMonth();
                tvTitle.setText(yearP + UIUtils.getString(R.string.year) +
                        monthp + UIUtils.getString(R.string.month) + dayp + UIUtils.getString(R.string.day));

            }
        });
        final Button saveBtn = (Button) datePickerView.findViewById(R.id.save_btn);
        Button cancelBtn = (Button) datePickerView.findViewById(R.id.cancel_btn);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (datePicker != null) {
                    mYear = datePicker.getYear();
                    mMonth = datePicker.getMonth() - 1;
                    mDay = datePicker.getDayOfMonth();
                    updateDateDisplay(textDate);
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
        datePickerView.setBackgroundColor(Color.WHITE);
        mDialog.setView(datePickerView, 0, 0, 0, 0);
        mDialog.show();
    }

    /**
     * Resets the chosen date to today; mMonth follows Calendar's 0-based months.
     */
    private void initDateTime() {
        // 获取当前时间
        Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Zero-pads month and day and also stores the result in mDate. For example, mMonth 2 and mDay
     * 5 give "-03-05".
     */
    private void updateDateDisplay(TextView textDate) {
        StringBuilder mDateBuilder = new StringBuilder();
        mDateBuilder.append(mYear).append("-");
        mDateBuilder.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1)).append("-");
        mDateBuilder.append((mDay < 10) ? "0" + mDay : mDay);
        textDate.setText(mDateBuilder.toString());
        mDate = textDate.getText().toString().trim();
    }


    // 计算住院天数(系统当前日期-入院日期+1)
    private int countDay(long addTime) {
        // Cuts both times to midnight, then divides the gap by one day in milliseconds and adds 1.
        // inHost actually holds today and nowhost the admission day, so admission today gives 1. A
        // parse failure returns 0.
        int days = 0;
        String inHost = simpleDateFormat2.format(System.currentTimeMillis()) + " 00:00:00";
        String nowhost = simpleDateFormat2.format(addTime) + " 00:00:00";
        try {
            days = (int) ((simpleDateFormat1.parse(inHost).getTime() - simpleDateFormat1.parse(nowhost).getTime()) / (1000 * 3600 * 24));
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
        return days + 1;
    }
}
