package com.selrovia.hospital.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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
import com.quatevia.barcode.SymbologyData;
import com.quatevia.barcode.camera.DecoderLibrary;
import com.selrovia.hospital.R;
import com.selrovia.hospital.activity.bluetooth.yukangandjiakangnew.BloodSugarMeasureActivity;
import com.selrovia.hospital.adapter.ListViewBaseAdapter;
import com.selrovia.hospital.adapter.SpinnerAdapterMe;
import com.selrovia.hospital.bean.BloodOxygenBean;
import com.selrovia.hospital.bean.BloodSugarBean;
import com.selrovia.hospital.bean.BloodSugarBeanIntl;
import com.selrovia.hospital.bean.BlueDeviceBean;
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
import com.selrovia.hospital.picker.MyDatePicker;
import com.selrovia.hospital.picker.MyDialogTimePicker;
import com.selrovia.hospital.picker.ScrollerNumberPicker;
import com.selrovia.hospital.util.AppManager;
import com.selrovia.hospital.util.CharsetUtils;
import com.selrovia.hospital.util.ConnectionUtils;
import com.selrovia.hospital.util.DateTimeUtils;
import com.selrovia.hospital.util.DialogUtils;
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
import com.selrovia.hospital.view.popupbutton.PopupAdapter;
import com.selrovia.hospital.view.popupbutton.PopupButton;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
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

public class PatientManageActivity extends BaseActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, DecoderLibrary.DecoderLibraryCallBack {
    private static final String TAG = "PatientManage-------";
    /**
     * Used in this class only as a handler message code: the department request answered with
     * empty data, and the handler shows a "no more content" toast for it.
     */
    public static final int PATIENTMANAGEACTIVITY2CHATACTIVITY = 1300;
    @ViewInject(R.id.rel_head)
    private RelativeLayout relHead;
    @ViewInject(R.id.tv_bed_num)
    private TextView tvBedNum;
    @ViewInject(R.id.tv_curr_doctor)
    private TextView tvCurrDoctor;
    @ViewInject(R.id.tv_handle_date)
    private TextView tvHandleDate;
    @ViewInject(R.id.cb_search)
    private CheckBox cbSearch;
    @ViewInject(R.id.day_date)
    private TextView day_date;
    @ViewInject(R.id.cb_zhuanzhen)
    private CheckBox cb_zhuanzhen;
    @ViewInject(R.id.cb_baobiao)
    private CheckBox cb_baobiao;
    @ViewInject(R.id.iv_msg)
    private ImageView iv_msg;
    @ViewInject(R.id.iv_home)
    private ImageView iv_home;
    @ViewInject(R.id.tv_username)
    private TextView tv_username;
    @ViewInject(R.id.tv_patient_num)
    private TextView tvPatientNum;
    @ViewInject(R.id.cb_add_patient)
    private CheckBox cbAddPatient;
    @ViewInject(R.id.kenei_image)
    private RadioButton kenei_image;
    @ViewInject(R.id.pbtn_selector)
    private PopupButton pbtn_selector;
    private BaseApplication app = null;
    private PullToRefreshListView listview;
    private ListView mListView;
    /**
     * Message code the handler turns into a reload. It closes the action popup and calls
     * getPatientData with the current type and filter fields, so every path that wants a fresh
     * list posts this code rather than calling getPatientData directly.
     */
    public static final int GETDATA = 10;
    /**
     * First visible ListView position, recorded when scrolling comes to rest and reapplied by
     * setAdapterOrNotify after the adapter is rebuilt, so a reload keeps the user near where they
     * were.
     */
    private int position;
    private MyAdapter adapter;
    /**
     * Index into dataList of the last tapped row, without the header offset. switchActivity3
     * passes it on together with the list of all uids so the target screen knows which patient it
     * starts from.
     */
    private int currPosition;
    // 一次开始时间
    private String b_date = "";
    /**
     * Backing rows for MyAdapter. getView reads this field directly by index, so it must stay the
     * same list object that is handed to the adapter; code replaces its contents with clear and
     * addAll rather than assigning a new list.
     */
    private List<PatientBeanList.PatientBean> dataList = new ArrayList<PatientBeanList.PatientBean>();
    /**
     * Department chosen in the department popup. Position 0 of that popup is the "select
     * department" prompt, and picking it sets this field back to an empty string.
     */
    private String deptName = "";// 科室名称-根据科室筛选
    /**
     * Entries for the department popup. parseDeptJson rebuilds it with the prompt string at index
     * 0, followed by one name per department in server order.
     */
    private List<String> deptsList = new ArrayList<String>();
    /**
     * Doctor-name filter sent as doctorStr in the list query. filterDoctor empties it.
     */
    private String docName = "";// 医生姓名
    private String getMsgUrl;
    private LayoutInflater inflater;
    /**
     * End-date filter from SearchActivity, read for the follow-up view and cleared like b_date
     * after each accepted list answer.
     */
    private String e_date = "";// 一次住院结束时间
    /**
     * Inpatient-number filter from SearchActivity for the follow-up view, sent as inhosnumber in
     * the list query.
     */
    private String h_inHosnumber = "";// 一次住院住院号
    /**
     * Counts the search results that onActivityResult has accepted from SearchActivity.
     */
    private int first = 0;
    /**
     * Patient that the next action works on. The row tap, the long press, a scan and
     * showAddTizhengDialog set it; switchActivity, switchActivity2, switchActivity3 and a
     * successful removal set it back to null, so after one of those an action needs a fresh
     * selection.
     */
    private PatientBeanList.PatientBean clickPatientBean;
    @ViewInject(R.id.rb_type_radio)
    private RadioGroup rbTypeRadio;

    @ViewInject(R.id.kewai_image)
    private RadioButton rbKewai;
    @ViewInject(R.id.suizen_image)
    private RadioButton rbSuizen;
    /**
     * Action popup shown by a long press. dismissPopuWindow closes it and nulls the field, and
     * showPopupWindow always builds a new one.
     */
    private PopupWindow popupWindow;
    /**
     * Copy of BaseApplication.roled. onCreate and onResume refresh it, and onCheckedChanged
     * compares it with "0"; the role values "0", "1" and "2" choose which controls onCreate shows.
     */
    private String roled;

    @ViewInject(R.id.cons_image)
    private RadioButton cons_image;

    // 是否为加载更多
    private boolean addMore;

    @ViewInject(R.id.tv_consultation_status)
    private TextView tv_consultation_status;
    @ViewInject(R.id.tv_inHospital_ks)
    private TextView tv_inHospital_ks;
    @ViewInject(R.id.tv_inHospital_yy)
    private TextView tv_inHospital_yy;
    @ViewInject(R.id.tv_consultation_hospital)
    private TextView tv_consultation_hospital;
    @ViewInject(R.id.tv_top_hospital)
    private TextView tv_top_hospital;

    @ViewInject(R.id.progressBar)
    private ProgressBar progressBar;
    @ViewInject(R.id.tv_curre_status)
    private TextView tv_curre_status;

    // 底部操作栏
    @ViewInject(R.id.ll_func)
    private LinearLayout ll_func;
    @ViewInject(R.id.tv_top_title)
    private TextView tv_top_title;
    @ViewInject(R.id.rl_menu)
    private RelativeLayout rl_menu;
    @ViewInject(R.id.iv_photo)
    private CircularImageView iv_photo;
    @ViewInject(R.id.rl_home)
    private RelativeLayout rl_home;

    /**
     * This activity. onCreate sets it before anything can post to the handler, and the handler's
     * toasts and the adapters' inflations use it.
     */
    private Context context;

    private DeleteDialog deleteDialog;
    private Button mConfirm;
    private Button mCancel;
    private TextView content;
    private EditText ed_reason;
    /**
     * URL of the latest removal request. dealResult compares the answer's URL with it using equals
     * to recognize the removal reply.
     */
    private String urlDelPatient;
    private Button dialog_confirm;
    private Button dialog_cancel;
    /**
     * URL of the latest department-list request, sent when the view type is 4 and matched in
     * dealResult using equals.
     */
    private String urlGetDepartment;
    /**
     * URL of the latest patient-list request. dealResult matches answers to it with endsWith.
     */
    private String urlGetPatientData;
    private MtitlePopupWindow mtitlePopupWindow;
    /**
     * Business type handed to HospitalReferralActivity as "ywtype": starting a consultation sets
     * 1, handling a referral sets 2.
     */
    private int ywtype;
    /**
     * Patient-name filter sent as patientStr; set from the search result and emptied by
     * clearFilter.
     */
    private String patName = "";
    /**
     * Bed-number filter sent as bednumber. onActivityResult runs the search value through
     * StringUtils.getString before storing it.
     */
    private String patBed = "";
    /**
     * Shift filter, taken from the search result only for the follow-up view and passed to
     * getPatientData through the GETDATA handler case.
     */
    private String shift = "";
    /**
     * Current view: 1 in hospital, 2 consultation, 3 follow-up (as noted where it is put into
     * intents). It becomes zystatus in the list query and chooses the popup actions, the row
     * layout and the header texts.
     */
    private int type = 1;
    /**
     * Measurement type for temperature records. The temperature spinner sets it, and
     * showAddTizhengDialog resets it to "1" each time it opens.
     */
    private String testType = "2";


    /**
     * Built with the no-argument constructor while the activity is constructed, so it is tied to
     * the main looper and every message below runs on the UI thread. Each message first hides the
     * progress bar, whatever its code.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressBar.setVisibility(View.GONE);
            switch (msg.what) {
                // Sent by dealResult when a successful list answer has no data. Unless a page was
                // being appended, the lists were already cleared, so redrawing shows an empty
                // list.
                case 100://如果走此分支，说明dataList中没有数据了
                    listview.onRefreshComplete();
                    Toast.makeText(context, "当前没有更多内容了", Toast.LENGTH_SHORT).show();
                    setAdapterOrNotify();
                    break;
                // Sent after parseJson has appended the new rows to dataList; ending the pull
                // animation and redrawing shows them.
                case 200:
                    listview.onRefreshComplete();
                    progressBar.setVisibility(View.GONE);
                    setAdapterOrNotify();
                    break;
                // Reloads with the current type. The query takes status and shift from its
                // arguments but reads docName, patName, patBed and the dates from the fields, so
                // the filter fields must be set before this message is posted.
                case GETDATA:
                    dismissPopuWindow();
                    getPatientData(type, docName, patName, shift);
                    break;

                // Sent when an answer to an end-session, accept or reject request cannot be parsed
                // as the expected JSON.
                case 300:
                    Toast.makeText(context, "获取数据格式有误", Toast.LENGTH_SHORT).show();

                    break;
                // Sent from onError of those requests, meaning the request itself failed.
                case 400:
                    Toast.makeText(context, "网络请求失败，请检查网络", Toast.LENGTH_SHORT).show();
                    break;
                // Sent by endSession when WifiUtils reports no connection, before any request is
                // made.
                case 500:
                    Toast.makeText(context, "没有可用的网络，请在网络正常的情况下重试", Toast.LENGTH_SHORT).show();
                    break;
                // Sent when the list or department answer carries a status code other than 1; the
                // pull animation is ended so the list does not stay in the refreshing state.
                case 600:
                    listview.onRefreshComplete();
                    Toast.makeText(context, "数据请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    break;
                // Removal confirmed by the server. The removed row is dropped from dataList by
                // equals on clickPatientBean before that field is cleared; the order matters,
                // because removing after the clear would look for null and leave the row.
                case 700:
                    listview.onRefreshComplete();
                    Toast.makeText(context, "移除患者成功", Toast.LENGTH_SHORT).show();
                    dataList.remove(clickPatientBean);
                    clickPatientBean = null;
                    setAdapterOrNotify();
                    break;
                // Removal refused by the server; the row stays and clickPatientBean is kept.
                case 800:
                    listview.onRefreshComplete();
                    Toast.makeText(context, "移除患者失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    break;
                // Department list ready. A fresh ListView with a PopupAdapter over deptsList
                // becomes the content of the department button's popup; choosing an item updates
                // the button text, sets deptName (empty for the prompt at index 0) and posts
                // GETDATA.
                case 1200://获取科室列表返回处理界面
                    ListView listView = (ListView) inflater.inflate(R.layout.popup, null).findViewById(R.id.lv);
                    final PopupAdapter popupAdapter = new PopupAdapter(context, R.layout.popup_item,
                            deptsList, R.drawable.selector_pop_select, R.drawable.selector_pop_press);
                    listView.setAdapter(popupAdapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                                long arg3) {
                            popupAdapter.setPressPostion(arg2);
                            popupAdapter.notifyDataSetChanged();
                            // This local copy shadows the field of the same name, which is why the
                            // field is reached through PatientManageActivity.this below.
                            String deptName = deptsList.get(arg2);
                            pbtn_selector.setText(deptName);
                            pbtn_selector.hidePopup();
                            if (arg2 != 0) {
                                PatientManageActivity.this.deptName = deptName;
                            } else {
                                PatientManageActivity.this.deptName = "";
                            }
                            handler.sendEmptyMessage(GETDATA);
                        }
                    });
                    pbtn_selector.setPopupView(listView);
                    break;

                // The department request returned no data, so no popup is built and the user is
                // told there is nothing more.
                case PATIENTMANAGEACTIVITY2CHATACTIVITY://服务端没有数据
                    Toast.makeText(context, "没有更多内容了", Toast.LENGTH_SHORT).show();
                    break;
                case MyConstant.requestSuccess:
                    progressBar.setVisibility(View.GONE);
                    // requestSuccess and requestErr cast msg.obj to String, so any sender using
                    // them must put the text to show in obj.
                    Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case MyConstant.requestErr:
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
        }

    };
    private PatientBeanList patientBeanList;

    /**
     * Builds the removal URL from the selected patient's uhid and the logged-in user id, and keeps
     * it in urlDelPatient so dealResult can recognize the reply, which becomes handler message 700
     * or 800. clickPatientBean must be set before this is called.
     */
    private void delPatient() {
        urlDelPatient = ReqUrl.ROOT_URL + "/Imgive/api/doctorApi_removeCallOnDoctor.action?uhid="
                + clickPatientBean.uhid + "&doctid=" + BaseApplication.useid;
        sendGetData(urlDelPatient);
    }

    //添加虚拟病房
    private String virtualWordApi_shiftToFictitiousbranch;

    /**
     * Sends the add-to-virtual-ward request. The query copies the selected patient's ids, name,
     * bed and department, and adds the current user as the one moving the patient in, with the
     * current time from MyTime and the hospital id. On status 1 dealResult shows a toast and
     * reloads the list.
     */
    private void addVirtualRoom() {
        String query = "uhid=" + clickPatientBean.uhid;
        query += "&uid=" + clickPatientBean.uid;
        String name = clickPatientBean.name;
        query += "&name=" + name;

        String bednumber = clickPatientBean.bednumber;
        query += "&bednumber=" + bednumber;
        query += "&ksid=" + clickPatientBean.ksid;
        query += "&ksname=" + clickPatientBean.ksname;
        query += "&zhuanruName=" + BaseApplication.rolename;
        query += "&zhuanrudoctid=" + BaseApplication.useid;
        query += "&zhuanrutime=" + MyTime.getDateTime();
        query += "&hospitalid=" + BaseApplication.hospitalid;


        // Kept in a field because dealResult recognizes the reply by comparing its URL with this
        // value using equals.
        virtualWordApi_shiftToFictitiousbranch = ReqUrl.virtualWordApi_shiftToFictitiousbranch + "?" + query;
        sendGetData(virtualWordApi_shiftToFictitiousbranch);
    }

    private String virtualWordApi_removeFictitious;

    /**
     * Sends the remove-from-virtual-ward request with the selected patient's uhid and the current
     * user and time as the one moving the patient out; the full URL is stored for matching in
     * dealResult, which reloads the list on success.
     */
    private void removeVirtualRoom() {

        String query = "uhid=" + clickPatientBean.uhid;
        query += "&zhuanchudoctid=" + BaseApplication.useid;
        query += "&zhuanchuName=" + BaseApplication.rolename;
        query += "&zhuanchutime=" + MyTime.getDateTime();

        virtualWordApi_removeFictitious = ReqUrl.virtualWordApi_removeFictitious + "?" + query;
        sendGetData(virtualWordApi_removeFictitious);
    }

    /**
     * Does nothing when no popup is open. Nulling the field after dismissing means a later long
     * press builds a new popup and a repeated call does not dismiss twice.
     */
    private void dismissPopuWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * Builds the patient-list query and sends it; the answer comes back in dealResult. For
     * example, status 1 on the first page gives "zystatus=1&ksid=<dept>&pageNum=1&doctorStr=&..."
     * where every filter that is not set is sent as an empty value.
     */
    private void getPatientData(int status, String DrName, String Patient, String shift) {
        LogUtil.i("", "status=" + status + ",DrName=" + DrName + ",Patient=" + Patient + ",shift=" + shift);
        progressBar.setVisibility(View.VISIBLE);
        String query = "zystatus=" + status
                + "&ksid=" + BaseApplication.deptId
                + "&pageNum=" + pageNum
                + "&doctorStr=" + docName
                + "&inhosnumber=" + h_inHosnumber
                + "&bednumber=" + patBed
                + "&patientStr=" + patName
                + "&startDate=" + b_date
                + "&endDate=" + e_date
                + "&shift=" + shift;
        urlGetPatientData = ReqUrl.doctorApi_searchPatientInHospitalByDoctorAndPatient + "?" + query;
        // A fresh load (not paging) empties the visible list at once, so old rows do not stay on
        // screen while the request is running.
        if (dataList != null && adapter != null && !addMore) {
            //如果是点击加载更多的时候，不适用这段代码
            dataList.clear();
            adapter.notifyDataSetChanged();
        }
        LogUtil.i(TAG, "urlGetPatientData-------->" + urlGetPatientData);
        sendGetData(urlGetPatientData);
    }

    /**
     * Chooses the text of the confirmation in showDelDialog: 1 shows a follow-up prompt and 3 a
     * removal prompt. Cancel resets it to 0.
     */
    private int isType = 0;
    /**
     * Page number for the list query, starting at 1. Tab changes, a header pull and onResume reset
     * it to 1; a footer pull adds one and sets addMore.
     */
    private int pageNum = 1;

    @Override
    public void dismissProgressBar() {
        if (progressBar.isShown()) {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Arm picked for a blood-pressure reading: 0 left, 1 right, -1 not chosen. Both the manual
     * save and the Bluetooth button stop with a toast while it is -1, and each pressure dialog
     * resets it when it opens.
     */
    private int lrarm = -1;

    /**
     * Every sendGetData answer lands here and is routed by comparing url with the URL
     * field that issued the request: endsWith for the patient list, equals for the rest. Each
     * field keeps only the latest URL, so an answer to an older URL of the same kind matches
     * nothing and falls through unhandled.
     */
    @Override
    public void dealResult(String result, int status_code, String msg,
                           String data, String url) {
        super.dealResult(result, status_code, msg, data, url);
        if (url.endsWith(urlGetPatientData)) {
            // Status 0 with empty data means the server sent only a message: it is shown as a
            // toast and the method returns before any list or filter is changed.
            if (status_code == 0 && data.equals("")) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(PatientManageActivity.this, msg, Toast.LENGTH_SHORT).show();
                return;
            }
            // Any other status that is not 1 is reported through handler message 600, which ends
            // the pull animation.
            if (1 != status_code) {
                handler.sendEmptyMessage(600);
                return;
            }
            // The date filters are used for one load only; emptying them here means the next
            // reload is not limited to the last searched range.
            b_date = "";
            e_date = "";
            // Only a fresh load discards earlier rows. When paging, both lists keep the earlier
            // pages and parseJson appends the new one.
            if (patientBeanList != null && !addMore) {
                patientBeanList.data.clear();
            }
            if (dataList != null && !addMore) {
                dataList.clear();
            }
            // An accepted answer without data ends the load through message 100, which shows "no
            // more content" and redraws whatever dataList holds.
            if (null == data || "".equals(data)) {
                handler.sendEmptyMessage(100);
                return;
            }
            // Parsing happens on the callback before the UI message is posted, so the handler's
            // redraw already sees the new rows.
            parseJson(data);
            handler.sendEmptyMessage(200);
        } else if (url.equals(virtualWordApi_shiftToFictitiousbranch)) {
            // Success shows a toast and reloads, so the patient's action label changes to the
            // opposite virtual-ward action on the next long press.
            if (1 == status_code) {
                Toast.makeText(context, "添加虚拟病房成功", Toast.LENGTH_SHORT).show();
                handler.sendEmptyMessage(GETDATA);
            } else {
                Toast.makeText(context, StringUtils.getString(msg), Toast.LENGTH_SHORT).show();
            }
        } else if (url.equals(virtualWordApi_removeFictitious)) {
            if (1 == status_code) {
                Toast.makeText(context, "移出虚拟病房成功", Toast.LENGTH_SHORT).show();
                handler.sendEmptyMessage(GETDATA);
            } else {
                Toast.makeText(context, StringUtils.getString(msg), Toast.LENGTH_SHORT).show();
            }
        } else if (url.equals(urlDelPatient)) {
            // The handler does the list change for 700, so dataList is changed only on the UI
            // thread.
            if (1 == status_code) {
                handler.sendEmptyMessage(700);
            } else {
                handler.sendEmptyMessage(800);
            }
        } else if (url.equals(urlGetDepartment)) {
            // A status other than 1 is treated like a failed list load.
            if (1 != status_code) {
                handler.sendEmptyMessage(600);
                return;
            }
            if (null == data || "".equals(data)) {
                handler.sendEmptyMessage(PATIENTMANAGEACTIVITY2CHATACTIVITY);
                return;
            }
            // The department list is parsed from the whole response body, not from data;
            // DeptBeanList is expected to carry its own data field with the departments.
            parseDeptJson(result);
            handler.sendEmptyMessage(1200);

        } else if (url.equals(getMsgUrl)) {

            if (1 != status_code) {

                return;
            }

            // A blank or "0" data value hides the message icon; any other value shows it.
            if ("".equals(data) || data == null || "0".equals(data)) {

                iv_msg.setVisibility(View.GONE);
            } else {

                iv_msg.setVisibility(View.VISIBLE);
            }


        }
    }

    /**
     * Role "1" gets the nurse picture as the avatar background. When a picture URL is set,
     * imageLoader from the base class loads it into the same view, on top of that background.
     */
    private void initAvator() {
        if ("1".equals(BaseApplication.roled)) {
            iv_photo.setBackgroundDrawable(getResources().getDrawable(R.mipmap.nurse_image));
        }
        if (!TextUtils.isEmpty(BaseApplication.imagUrl)) {
            imageLoader.displayImage(BaseApplication.imagUrl, iv_photo, getOptions(),
                    animateFirstListener);
        }
    }

    /**
     * Rebuilds deptsList for the popup. For example, an answer with two departments gives three
     * entries: the prompt at index 0, then the two names in server order. When data is null or
     * empty, only the prompt remains.
     */
    private void parseDeptJson(String jsonData) {
        DeptBeanList deptBeanList = new Gson().fromJson(jsonData, DeptBeanList.class);
        deptsList.clear();
        deptsList.add(UIUtils.getString(R.string.SelectDepartmentPlease));
        if (deptBeanList.data != null && deptBeanList.data.size() > 0) {
            for (int i = 0; i < deptBeanList.data.size(); i++) {
                deptsList.add(deptBeanList.data.get(i).ksname);
            }
        }
    }

    /**
     * Parses data as a JSON array of PatientBeanIntl. The Gson date pattern expects an English
     * month abbreviation, a day, a year and a 12-hour time with an AM/PM marker. Each item is
     * converted to a PatientBeanList.PatientBean and appended to dataList.
     */
    private void parseJson(String jsonStr) {
        Gson gson = new GsonBuilder().setDateFormat("MMM dd, yyyy h:mm:ss a").create();
        List<PatientBeanIntl> beanIntlList = gson.fromJson(jsonStr, new TypeToken<ArrayList<PatientBeanIntl>>() {
        }.getType());
        // patientBeanList only ever holds the latest page, because its data is cleared here;
        // dataList is where pages build up while addMore is true.
        if (this.patientBeanList == null) {
            this.patientBeanList = new PatientBeanList();
        } else {
            this.patientBeanList.data.clear();
        }
        for (PatientBeanIntl patientBeanIntl : beanIntlList) {
            this.patientBeanList.data.add(new PatientBeanList.PatientBean(patientBeanIntl));
        }
        dataList.addAll(this.patientBeanList.data);
    }

    /**
     * When paging, the existing adapter is kept and only notified, so the list does not jump back
     * to the top; a fresh load always builds a new adapter over dataList. In both cases the
     * progress bar is hidden and the saved position is restored.
     */
    private void setAdapterOrNotify() {
        if (addMore) {
            if (null == adapter) {
                adapter = new MyAdapter(dataList);
                mListView.setAdapter(adapter);
                listview.onRefreshComplete();
            } else {
                adapter.notifyDataSetChanged();
                listview.onRefreshComplete();
            }
        } else {
            if (null != adapter) {
                adapter = null;
            }
            adapter = new MyAdapter(dataList);
            mListView.setAdapter(adapter);
        }
        progressBar.setVisibility(View.GONE);
        // A new scroll listener replaces the old one on every call. Any scroll closes the action
        // popup, because the popup was placed at the pressed row's position and would no longer
        // line up with it.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView listView, int i) {
                // State 0 is SCROLL_STATE_IDLE, so the position is only recorded once the list has
                // come to rest.
                if (i == 0) {
                    position = mListView.getFirstVisiblePosition();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                dismissPopuWindow();
            }
        });
        // position is a ListView position that already counts the header row, so it is selected
        // as it is.
        mListView.setSelection(position);
    }

    /**
     * Confirmation dialog for removing a patient. The message depends on isType, but confirming
     * always calls delPatient; cancelling only resets isType. The local dialog shadows the
     * deleteDialog field, while the buttons and text view are stored in fields.
     */
    private void showDelDialog() {
        final DeleteDialog deleteDialog = new DeleteDialog(this);
        deleteDialog.setContentView(R.layout.layout_dialog);
        deleteDialog.setCanceledOnTouchOutside(false);
        mConfirm = (Button) deleteDialog.findViewById(R.id.dialog_confirm);
        mCancel = (Button) deleteDialog.findViewById(R.id.dialog_cancel);
        content = (TextView) deleteDialog.findViewById(R.id.content);
        // clickPatientBean must not be null here, because its name is read for the message.
        if (isType == 1) {
            content.setText("是否确认对" + clickPatientBean.name + "发起随访");
        } else if (isType == 3) {
            content.setText("是否移除患者-" + clickPatientBean.name);
        }
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delPatient();
                deleteDialog.dismiss();
            }
        });
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isType = 0;
                deleteDialog.dismiss();
            }
        });
        deleteDialog.show();
    }

    /**
     * @param dailyType 0添加虚拟病房,1移出虚拟病房
     */
    private void showVirtualRoomDialog(final int dailyType) {
        final DeleteDialog deleteDialog = new DeleteDialog(this);
        deleteDialog.setContentView(R.layout.layout_dialog);
        deleteDialog.setCanceledOnTouchOutside(false);
        Button dialog_confirm = (Button) deleteDialog.findViewById(R.id.dialog_confirm);
        Button dialog_cancel = (Button) deleteDialog.findViewById(R.id.dialog_cancel);
        TextView content = (TextView) deleteDialog.findViewById(R.id.content);
        // dailyType 1 asks about moving the patient out of the virtual ward; any other value asks
        // about adding.
        if (dailyType == 1) {
            content.setText("是否将" + clickPatientBean.name + "移出虚拟病房？");
        } else {
            content.setText("是否将" + clickPatientBean.name + "加入虚拟病房？");
        }


        dialog_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same dailyType decides the request sent on confirm, so the text and the
                // action always match.
                if (dailyType == 1) {
                    removeVirtualRoom();
                } else {
                    addVirtualRoom();
                }
                deleteDialog.dismiss();
            }
        });
        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteDialog.dismiss();
            }
        });
        deleteDialog.show();
    }

    //1 为住院2为随访
    private void showInhos(int i) {
        Drawable dra = null;
        if (i == 1) {
            cbAddPatient.setText(R.string.admission);
            dra = UIUtils.getDrawable(R.mipmap.icon_zhuyuan);
        } else if (i == 2) {
            cbAddPatient.setText(R.string.add_follow);
            dra = UIUtils.getDrawable(R.mipmap.icon_addsuifang);
        }
        // setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum size
        // first; without this the icon would have empty bounds and not appear.
        dra.setBounds(0, 0, dra.getMinimumWidth(), dra.getMinimumHeight());
        cbAddPatient.setCompoundDrawables(dra, null, null, null);
    }

    /**
     * Chooses how "start consultation" behaves in getPopItemClick: 10 opens the reason dialog, 20
     * opens the referral screen with the chat room id, and any other value, including the initial
     * -1, calls sendConsultation.
     */
    private int event_flag = -1;

    /**
     * 长按弹框
     *
     * @param adapterView
     * @param view
     * @param clickPatientBean
     */

    private void showPopupWindow(AdapterView<?> adapterView, View view, PatientBeanList.PatientBean clickPatientBean) {

        // For consultation patients these checks only show warnings: another doctor already
        // accepted, or the consultation has ended. The popup still opens after them.
        if (type == 2) {
            if (clickPatientBean.todoctid != null && !clickPatientBean.todoctid.equals(BaseApplication.useid)) {
                ToastShow.toastShow(context, "此患者已经有本科室其他医生接受会诊!您不能再次接受");
            }
            if (type == 2) {
                if (5 == clickPatientBean.nowzt) {
                    ToastShow.toastShow(context, "您已经结束本次会诊!");
                }
            }

        }

        // The pressed row's window coordinates; the popup is placed yOffset above the row's top.
        int[] location = new int[2];
        view.getLocationInWindow(location);
        View inflatedView = View.inflate(context, R.layout.item_popup_patient_gridview, null);

        int length = 0;
        // Every label below must match a string compared in getPopItemClick exactly, since that is
        // how a tap is dispatched; a label that matches nothing does nothing.
        if (type == 1) {//在院
            String[] item = null;
            // A fictitiousbranch of "1" marks a patient already in the virtual ward, so the last
            // action offers moving them out; otherwise it offers adding them.
            if (clickPatientBean != null && StringUtils.getString(clickPatientBean.fictitiousbranch).equals("1"))
            //是虚拟病房的患者
            {
                item = new String[]{"办理出院", "添加体征", "快速录入", "修改住院", "发起会诊", "转移患者", "办理转诊", "移出虚拟病房"};
            } else {
                item = new String[]{"办理出院", "添加体征", "快速录入", "修改住院", "发起会诊", "转移患者", "办理转诊", "加入虚拟病房"};
            }
            length = item.length;
            addPopItem(inflatedView, item);
        } else if (type == 2) {//会诊患者
            String[] item = null;
            // Status 4 is shown in the row as "consultation in progress", and only then is ending
            // it offered; any other status offers accept and reject.
            if (clickPatientBean != null && clickPatientBean.nowzt == 4) {
                item = new String[]{"结束会诊"};
            } else {
                item = new String[]{"接受", "拒绝"};
            }
            length = item.length;
            addPopItem(inflatedView, item);
        } else if (type == 3) {//随访患者

            String suifangStart = "";
            // Status 8 is shown in the row as "follow-up in progress"; the first action then
            // continues the follow-up, otherwise it starts one.
            if (clickPatientBean.nowzt == 8) {
                suifangStart = "继续随访";
            } else {
                suifangStart = "发起随访";
            }
            String[] item = null;
            // A follow-up in progress loses the transfer and remove actions, leaving five items
            // instead of seven.
            if (clickPatientBean != null && clickPatientBean.nowzt == 8) {
                item = new String[]{suifangStart, "添加体征", "快速录入", "办理转诊", "修改信息"};
            } else {
                item = new String[]{suifangStart, "转移患者", "移除患者", "添加体征", "快速录入", "办理转诊", "修改信息"};
            }
            length = item.length;
            addPopItem(inflatedView, item);
        }
        // The popup is one x140 cell wide per action, matching the one-row grid from addPopItem;
        // for example, the eight in-hospital actions give a width of eight cells.
        int width = (int) getResources().getDimension(R.dimen.x140);
        int yOffset = (int) getResources().getDimension(R.dimen.x76);
        popupWindow = new PopupWindow(inflatedView, width * length, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The popup starts a tenth of the row width from the left and yOffset above the row;
        // TOP|LEFT makes these offsets count from the window's top-left corner.
        popupWindow.showAtLocation(adapterView, Gravity.TOP | Gravity.LEFT, view.getWidth() / 10, location[1] - yOffset);

    }

    /**
     * Starts cls with a PatientInfo copied field by field from the selected patient, then clears
     * the selection. The current type goes in as "type" and stype as "isInhos"; used for discharge
     * and for transferring a patient.
     */
    private void switchActivity(Class<?> cls, int chatType, String stype) {
        Intent intent = new Intent(context, cls);


        if (clickPatientBean != null) {
            PatientInfo pInfo = new PatientInfo();


            pInfo.uid = clickPatientBean.uid + "";
            pInfo.username = clickPatientBean.username;
            pInfo.hospitalid = BaseApplication.hospitalid;
            pInfo.mobile = clickPatientBean.mobile;
            pInfo.bednumber = clickPatientBean.bednumber;


            pInfo.inhosnumber = clickPatientBean.inhosnumber;
            pInfo.inhostime = clickPatientBean.inhostime;

            pInfo.outhostime = clickPatientBean.outhostime;
            pInfo.name = clickPatientBean.name;


            pInfo.sex = clickPatientBean.sex;
            try {
                pInfo.age = clickPatientBean.age;
            } catch (Exception e) {
                e.printStackTrace();
                // This fallback records age as "0" when copying it throws.
                pInfo.age = "0";
            }
            pInfo.province = clickPatientBean.province;
            pInfo.location = clickPatientBean.location;

            pInfo.email = clickPatientBean.email;
            // The doctor name from the row goes into PatientInfo.doctor, and ksname becomes
            // currDept.
            pInfo.doctor = clickPatientBean.doctname;
            pInfo.doctid = clickPatientBean.doctid;

            pInfo.head = clickPatientBean.head;
            pInfo.zyid = clickPatientBean.zyid;
            pInfo.uhid = clickPatientBean.uhid;
            pInfo.currDept = clickPatientBean.ksname;

            pInfo.zystatus = clickPatientBean.zystatus;
            pInfo.oldtype = clickPatientBean.oldtype;
            pInfo.bloodtype = clickPatientBean.bloodtype;
            pInfo.presstype = clickPatientBean.presstype;
            intent.putExtra("clickPatientInfo", pInfo);
            // Cleared once the intent holds the copy, so a later action on this screen needs a new
            // selection.
            clickPatientBean = null;

        }
        intent.putExtra("chatType", chatType);
        // This is the screen's view type, not the chatType argument; the target gets both.
        intent.putExtra("type", type); // 1代表住院 2代表会诊 3代表随访
        intent.putExtra("isInhos", stype);

        startActivity(intent);
    }


    /**
     * @param cls
     * @param chatType
     */

    private void switchActivity2(Class<?> cls, int chatType) {
        // Passes the selected patient as it is, not a copy. isKeWai is 1 only for view type 4, and
        // key_flag is 10 for in-hospital and 11 for follow-up; no key_flag is added for other
        // types. The selection is cleared before the activity starts.
        Intent intent = new Intent(context, cls);
        intent.putExtra("clickPatientBean", clickPatientBean);
        intent.putExtra("chatType", chatType);
        if (type == 4)
            intent.putExtra("isKeWai", 1);
        else
            intent.putExtra("isKeWai", 0);
        // When a consultation is being received, the patient's rksid is set to the user's own
        // department.
        if (chatType == 2 && isReceiverCons == 1) {
            clickPatientBean.rksid = BaseApplication.deptId;
        }
        if (type == 1) {
            intent.putExtra("key_flag", 10);
        } else if (type == 3) {
            intent.putExtra("key_flag", 11);
        }
        intent.putExtra("index", 1);

        clickPatientBean = null;
        startActivity(intent);
    }

    /**
     * Reused buffer filled by switchActivity3 with the uid of every loaded row, in list order.
     */
    private List<String> uidList = new ArrayList<String>();

    /**
     * @param cls
     */
    private void switchActivity3(Class<?> cls) {
        // Passes the uid of every loaded row, the tapped index and the index extra 1, so the
        // target can step through the same patients; the tapped patient's name and department go
        // in as separate extras.
        Intent intent = new Intent(context, cls);
        uidList.clear();
        for (int i = 0; i < dataList.size(); i++) {
            uidList.add(dataList.get(i).uid + "");
        }


        // Cast to Serializable because putExtra needs a concrete extra type; ArrayList is
        // Serializable.
        intent.putExtra("uidList", (Serializable) uidList);
        intent.putExtra("currPosition", currPosition);
        intent.putExtra("index", 1);
        intent.putExtra("patientName", clickPatientBean.name);
        intent.putExtra("ksid", clickPatientBean.ksid);
        clickPatientBean = null;
        startActivity(intent);
    }

    /**
     * Set to 13 when a search result arrives.
     */
    private int flag_reqestCode = -1;

    /**
     * 返回值的处理
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Turns off the toasts of any open temperature Bluetooth connection when control returns
        // here.
        offToast();
        // Request 200 comes from the search button. Android calls this before onResume, and
        // onResume posts GETDATA for page 1, so the filters stored here are applied by that reload
        // without a request of their own.
        if (requestCode == 200 && null != data) {
            docName = data.getStringExtra("doc_name");
            patName = data.getStringExtra("pat_name");
            patBed = StringUtils.getString(data.getStringExtra("pat_bed"));
            flag_reqestCode = 13;
            Log.d(TAG, "onActivityResult:------data " + data.toString());
            // Only the follow-up view takes the date range, inpatient number and shift from the
            // search; view type 4 takes the department instead.
            if (type == 3) {//如果是随访
                b_date = data.getStringExtra("b_date");
                e_date = data.getStringExtra("e_date");
                h_inHosnumber = data.getStringExtra("zhuyuanhao");
                shift = data.getStringExtra("shift");

            } else if (type == 4) {
                deptName = data.getStringExtra("dept_name");
            }
            first++;

        } else if (requestCode == 100) {//获取蓝牙数据
            if (null != data) {
                switch (index_add) {
                    case 0://血糖试纸
                        String result = data.getStringExtra("result");
                        addXT(null, result, testTime, subtype_bluetooth, 1);
                        break;
                    case 1://血压
                        // A missing extra becomes -1, which reaches addXy as the text "-1".
                        int high = data.getIntExtra("sysValue", -1);
                        int low = data.getIntExtra("diaValue", -1);
                        int heartRate = data.getIntExtra("pulseValue", -1);
                        addXy("" + high, "" + low, "" + heartRate, lrarm, 1, testTime);
                        break;
                    case 2://体温
                        String sTiWen = data.getStringExtra("result");
                        if (!TextUtils.isEmpty(sTiWen)) {
                            // A result of the form value#code is reduced to a single value: code
                            // "81" gives "99", code "82" gives "1", and any other code keeps the
                            // part before "#". For example, "36.5#00" becomes "36.5".
                            if (sTiWen.contains("#")) {
                                String[] tempS = sTiWen.split("#");
                                if (tempS[1].equals("81")) {
                                    sTiWen = "99";
                                } else if (tempS[1].equals("82")) {
                                    sTiWen = "1";
                                } else {
                                    sTiWen = tempS[0];
                                }
                            }
                            // Device readings pass valuetype "1", while the manual save passes
                            // "0".
                            addTw(sTiWen, testType, testTime, mDate, "1", clickPatientBean);
                        }
                        break;
                    case 3://血氧
                        // Both values come straight from the extras without checking.
                        addXueYang(data.getStringExtra("xyNum"), data.getStringExtra("mlNum"), testTime, mDate,
                                "1", clickPatientBean);
                        break;
                }
            }

        }

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Changing tabs first closes the action popup, since it belongs to a row of the old list.
        dismissPopuWindow();
        switch (checkedId) {
            // In-hospital view: shows the add-admission, report, transfer and search controls and
            // the bed, number and days-in-hospital columns, and hides the consultation and
            // follow-up columns.
            case R.id.kenei_image:
                type = 1;
                cbAddPatient.setVisibility(View.VISIBLE);
                day_date.setVisibility(View.VISIBLE);
                if ("0".equals(BaseApplication.roled)) {
                    cbAddPatient.setVisibility(View.VISIBLE);

                }


                if (roled.equals("0")) {
                    cb_zhuanzhen.setVisibility(View.VISIBLE);
                    cb_baobiao.setVisibility(View.VISIBLE);
                } else {
                    cb_zhuanzhen.setVisibility(View.VISIBLE);
                    cb_baobiao.setVisibility(View.VISIBLE);
                }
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

                break;

            case R.id.cons_image:
                consItem();
                break;

            case R.id.suizen_image:
                suiFangItem();
                break;
        }

        // View type 4 hides the bottom bar, shows the department button and requests the
        // department list, which handler message 1200 turns into the button's popup.
        if (type == 4) {
            ll_func.setVisibility(View.GONE);
            pbtn_selector.setVisibility(View.VISIBLE);

            urlGetDepartment = ReqUrl.ROOT_URL + "/Imgive/api/branchApi_searchBranch.action?hospitalid=" + BaseApplication.hospitalid;
            sendGetData(urlGetDepartment);

        } else {
            ll_func.setVisibility(View.VISIBLE);
            pbtn_selector.setVisibility(View.GONE);
        }
        // A new tab always starts unfiltered on page 1, with a fresh adapter.
        clearFilter();
        pageNum = 1;
        addMore = false;
        getPatientData(type, docName, patName, shift);
    }


    /**
     * Switches the header to the consultation layout: the add, report, transfer and search
     * controls and the bed and number columns are hidden, and the department, hospital and
     * consultation-status columns are shown. onCreate calls it directly because the radio listener
     * is not attached yet at that point.
     */
    private void consItem() {
        type = 2;
        if ("0".equals(BaseApplication.roled)) {
            cbAddPatient.setVisibility(View.GONE);
        }
        showInhos(1);
        day_date.setVisibility(View.GONE);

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
    }

    /**
     * Switches the header to the follow-up layout: search and add-follow-up are shown, the date
     * column becomes the discharge date and the doctor column the follow-up doctor. Like consItem,
     * it only sets type and views and does not load.
     */
    private void suiFangItem() {
        type = 3;
        day_date.setVisibility(View.GONE);
        cb_zhuanzhen.setVisibility(View.GONE);
        cb_baobiao.setVisibility(View.GONE);
        cbSearch.setVisibility(View.VISIBLE);
        cbAddPatient.setVisibility(View.VISIBLE);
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

    // 不走接口，重置条件为默认
    private void filterDoctor(int type) {
        docName = "";
    }

    /**
     * Resets every search filter except deptName, and calls filterDoctor for the doctor name.
     */
    private void clearFilter() {
        filterDoctor(type);
        patName = "";
        patBed = "";
        b_date = "";
        e_date = "";
        shift = "";
    }

    /**
     * Handles the header buttons; each id is registered with this listener in onCreate, except
     * rl_home, which is registered only in the blood-sugar-management branch.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_photo:
                // A tap on the avatar reuses the shared title menu and runs its entry for the
                // center screen.
                BaseApplication.getMtitlePopupWindowInstance(this).funClick(MtitlePopupWindow.CenterActivity_INT);
                break;
            case R.id.rl_menu:
                mtitlePopupWindow.showAsDropDown(relHead);
                break;
            case R.id.rl_home:
                // Going home finishes this activity, so Back from the home screen does not return
                // here.
                startActivity(new Intent(context, HomeActivity.class));
                finish();
                break;
            // The search screen answers through onActivityResult with request code 200.
            case R.id.cb_search:
                Intent intent = new Intent(context, SearchActivity.class);
                if (type == 1) {
                    // For the in-hospital view these keys are added with empty values; the search
                    // screen receives them only in that case.
                    intent.putExtra("showBad", "");
                    intent.putExtra("showInHospital", "");
                }
                intent.putExtra("chatType", type);
                startActivityForResult(intent, 200);
                break;
            case R.id.cb_add_patient:
                // The current view type goes in as chatType, so the add screen knows whether it is
                // an admission or a new follow-up.
                switchActivity2(AddPatientActivity.class, type);
                break;
            case R.id.cb_baobiao:
                switchActivity2(MonthlyReportActivityNew.class, type);
                break;

            case R.id.cb_zhuanzhen:
                // The last-view id is recorded before the screen starts, so the title menu can
                // tell which entry is current.
                MtitlePopupWindow.setLastViewID(MtitlePopupWindow.OutsideHospitalActivity_INT);
                startActivity(new Intent(context, OutsideHospitalActivity.class));
                break;
            default:
                break;
        }
    }

    //发起会诊
    private void sendConsultation() {


        // Opens the referral screen in consultation mode (ywtype 1), with the selected patient
        // when there is one.
        Intent intent = new Intent(context, HospitalReferralActivity.class);
        if (clickPatientBean != null) {
            intent.putExtra("clickPatientInfo", clickPatientBean);
        }
        ywtype = 1;
        intent.putExtra("ywtype", 1);

        startActivity(intent);
    }

    /**
     * Asks for the invite message id of a chat room. Only a reply with code 1 and msg "ok"
     * continues: the id from data is shown as a toast and passed to acceptEnterChatRoom with the
     * same room id. A JSON error is only printed, and the error and cancel callbacks do nothing.
     */
    private void getMsgId(String roomId) {
        Map<String, String> map = new HashMap<>();
        map.put("chatroomId", roomId);
        map.put("toId", BaseApplication.dmid);
        LogUtil.d(TAG, "----获取msgidchatroomId:" + roomId + "toId:" + BaseApplication.dmid + "hzId:" + clickPatientBean.uhid);

        ConnectionUtils.getInstance().xutilsGet("", map, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    JSONObject jsonObjResult = jsonObject.getJSONObject("result");
                    String data = jsonObjResult.getString("data");
                    JSONObject status = jsonObjResult.getJSONObject("status");
                    int code = status.getInt("code");
                    String msg = status.getString("msg");
                    if (code == 1 && msg.equals("ok")) {
                        JSONObject jsonDate = new JSONObject(data);
                        int chatInviteMsgId = jsonDate.getInt("id");
                        Toast.makeText(PatientManageActivity.this, "" + chatInviteMsgId, Toast.LENGTH_SHORT).show();
                        LogUtil.d(TAG, "---返回chatInviteMsgId");
                        acceptEnterChatRoom(roomId, "" + chatInviteMsgId);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Asks the server to create a follow-up visit for pihid on behalf of the current user. Code 1
     * with "ok" reloads the list; any other answer shows the server's msg; a JSON error is only
     * printed, and a request error just hides the progress bar.
     */
    private void patientVisitApi_createVisit(String pihid) {
        progressBar.setVisibility(View.VISIBLE);
        String url = ReqUrl.patientVisitApi_createVisit + "?"
                + "doctid=" + BaseApplication.useid
                + "&pihid=" + pihid;
        LogUtil.d(TAG, "----获取patientVisitApi_createVisit:" + url);

        ConnectionUtils.getInstance().sendGetRequest(url, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    JSONObject jsonObjResult = jsonObject.getJSONObject("result");
                    jsonObjResult.getString("data");
                    JSONObject status = jsonObjResult.getJSONObject("status");
                    int code = status.getInt("code");
                    String msg = status.getString("msg");
                    if (code == 1 && msg.equals("ok")) {
                        // A created visit reloads the list.
                        handler.sendEmptyMessage(GETDATA);
                    } else {
                        ToastShow.toastShow(PatientManageActivity.this, msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    //发起会诊原因
    private void showReasonDialog() {
        // Reason dialog for a consultation. Confirm sends editConsulation with mtype 3, the same
        // code the reject action uses, then closes the dialog; the view is stored in the
        // deleteDialog field.
        deleteDialog = new DeleteDialog(this);
        deleteDialog.setContentView(R.layout.outside_dialog);
        dialog_confirm = (Button) deleteDialog.findViewById(R.id.dialog_confirm);
        dialog_cancel = (Button) deleteDialog.findViewById(R.id.dialog_cancel);
        ed_reason = (EditText) deleteDialog.findViewById(R.id.ed_liyou);
        dialog_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                editConsulation(3);
                ed_reason.getText().toString().trim();

                if (deleteDialog != null && deleteDialog.isShowing()) {
                    deleteDialog.dismiss();
                }
            }
        });
        deleteDialog.show();
    }

    /**
     * Sends a consultation state change for the selected patient as the current user: mtype 2
     * accepts and 3 rejects. Success shows the matching toast and reloads, an unparsable answer
     * gives message 300, a failed request 400, and onFinished hides the progress bar in every
     * case.
     */
    private void editConsulation(int mtype) {

        String url = ReqUrl.ROOT_URL + "/Imgive/api/doctorApi_editConsultation.action?doctid=" + BaseApplication.dmid +
                "&uhid=" + clickPatientBean.uhid +
                "&mtype=" + mtype;
        LogUtil.d(TAG, "editConsulation:----------- " + url);
        progressBar.setVisibility(View.VISIBLE);
        ConnectionUtils.getInstance().sendGetRequest(url, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    JSONObject jsonObjResult = jsonObject.getJSONObject("result");
                    jsonObjResult.getString("data");
                    JSONObject status = jsonObjResult.getJSONObject("status");
                    int code = status.getInt("code");
                    String msg = status.getString("msg");
                    if (code == 1 && msg.equals("ok")) {
                        // Only 2 and 3 have their own toast; another mtype still reloads on
                        // success, without a toast.
                        if (mtype == 2) {
                            ToastShow.toastShow(PatientManageActivity.this, "接受成功");
                        } else if (mtype == 3) {
                            ToastShow.toastShow(PatientManageActivity.this, "拒绝成功");
                        }

                        // The list reloads after the change.
                        handler.sendEmptyMessage(GETDATA);
                    } else {
                        ToastShow.toastShow(PatientManageActivity.this, msg);
                    }

                } catch (JSONException e) {
                    handler.sendEmptyMessage(300);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                handler.sendEmptyMessage(400);
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
                progressBar.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Wires up the screen. The order matters: the layout and annotated views come first, then
     * role-dependent visibility, the starting tab, and only then the radio listener and the list
     * callbacks. The first data load does not happen here but in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(PatientManageActivity.this);
        setContentView(R.layout.activity_patient_manage);
        x.view().inject(this);
        context = this;

        // Releases any Bluetooth connection left in TemperatureTestActivity's static field, then
        // registers this activity as the context for the next connection.
        closeBluetooth();
        TemperatureTestActivity.baseBluetooth_context = this;
        inflater = LayoutInflater.from(this);
        // This local shadows the type field. A missing extra gives 0, which leads to the
        // server-based default at the end of the tab selection.
        int type = getIntent().getIntExtra("type", 0);
        // 入口：1：在院；2：会诊；3：随访
        app = BaseApplication.getApplication();
        setDecoderLibraryCallBack(this);
        tv_top_title.setText(R.string.PatientManagment);

        rl_menu.setOnClickListener(this);
        iv_photo.setOnClickListener(this);


        initDateTime();

        // With hospital-wide blood-sugar management, a managing department hides the
        // other-department tab and, for any role except "1", enables the home button; a
        // non-managing department loses the consultation tab.
        if (BaseApplication.isHasSugarManage == 1 && BaseApplication.isSugarManageDept == 1) {
            //全院血糖管理，且为管理部门
            if (!"1".equals(BaseApplication.roled)) {
                rl_home.setOnClickListener(this);
                rbKewai.setVisibility(View.GONE);
            }
        } else if (BaseApplication.isHasSugarManage == 1 && BaseApplication.isSugarManageDept != 1) {
            //全院血糖管理，但非管理部门不能看到联诊
            cons_image.setVisibility(View.GONE);
            Log.d(TAG, "-------onCreate: 全院血糖管理,但非管理部门,无联诊功能");
        }

        // A follow-up flag of 1 hides the follow-up tab.
        if (BaseApplication.isHasFollowFunc == 1) {
            rbSuizen.setVisibility(View.GONE);
        }


        cb_zhuanzhen.setOnClickListener(this);
        cb_baobiao.setOnClickListener(this);
        cbSearch.setOnClickListener(this);
        cbAddPatient.setOnClickListener(this);

        roled = BaseApplication.roled;
        tv_top_hospital.setVisibility(View.GONE);
        // Each role shows its own set of tabs and buttons; role "2" also hides the status and
        // consultation-hospital header columns.
        if (roled.equals("0")) {
            rbTypeRadio.setVisibility(View.VISIBLE);
            cb_zhuanzhen.setVisibility(View.VISIBLE);
            cb_baobiao.setVisibility(View.VISIBLE);
            cbAddPatient.setVisibility(View.VISIBLE);
        } else if (roled.equals("1")) {
            rbTypeRadio.setVisibility(View.VISIBLE);
            kenei_image.setVisibility(View.VISIBLE);
            cons_image.setVisibility(View.VISIBLE); //护士联诊
            rbSuizen.setVisibility(View.VISIBLE); // 随诊

            if ("2".equals(BaseApplication.nursePermission)) {
                rbSuizen.setVisibility(View.VISIBLE); // 随诊
            }

            cb_zhuanzhen.setVisibility(View.VISIBLE);
            cb_baobiao.setVisibility(View.VISIBLE);

            tv_top_hospital.setVisibility(View.GONE);

        } else if (roled.equals("2")) {

            rbTypeRadio.setVisibility(View.VISIBLE);

            cb_zhuanzhen.setVisibility(View.VISIBLE);
            cb_baobiao.setVisibility(View.VISIBLE);

            tv_top_hospital.setVisibility(View.GONE);
            tv_curre_status.setVisibility(View.GONE);
            tv_consultation_hospital.setVisibility(View.GONE);
            tv_consultation_status.setVisibility(View.VISIBLE);
        }

        initAvator();
        mtitlePopupWindow = BaseApplication.getMtitlePopupWindowInstance(this);
        // The status column starts hidden; consItem and suiFangItem show it again for their views.
        tv_consultation_status.setVisibility(View.GONE);
        // check runs before setOnCheckedChangeListener below, so it does not call
        // onCheckedChanged. That is why type and the header layout are set by hand in each branch,
        // and why nothing is loaded until onResume posts GETDATA.
        if (type == 1) {
            rbTypeRadio.check(R.id.kenei_image);
            this.type = 1;
        } else if (type == 2) {
            rbTypeRadio.check(R.id.cons_image);
            consItem();
        } else if (type == 3) {
            rbTypeRadio.check(R.id.suizen_image);
            suiFangItem();
        } else {
            // When the configured server IP equals this constant, a start without a type opens on
            // follow-up; otherwise it opens on in-hospital.
            if (ReqUrl.getIP().equals(HOSPITAL.YINGDE.IP)) {
                rbTypeRadio.check(R.id.suizen_image);
                suiFangItem();
            } else {
                rbTypeRadio.check(R.id.kenei_image);
                this.type = 1;
            }
        }
        filterDoctor(this.type);
        rbTypeRadio.setOnCheckedChangeListener(this);

        listview = (PullToRefreshListView) findViewById(R.id.listview);
        mListView = listview.getRefreshableView();
        // BOTH enables a header pull and a footer pull; onRefresh below uses isHeaderShown to tell
        // them apart.
        listview.setMode(PullToRefreshBase.Mode.BOTH);
        // The labels are set on the proxy for the footer only (start false, end true).
        listview.getLoadingLayoutProxy(false, true).setPullLabel(UIUtils.getString(R.string.pull_refresh));// 刚下拉时，显示的提示
        listview.getLoadingLayoutProxy(false, true).setRefreshingLabel(UIUtils.getString(R.string.pull_loading));// 刷新时
        listview.getLoadingLayoutProxy(false, true).setReleaseLabel(UIUtils.getString(R.string.pull_putdown));// 下来达到一定距离时，显示的提示
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // A header pull reloads page 1 and drops every search filter. A footer pull asks
                // for the next page and keeps the rows already loaded.
                if (listview.isHeaderShown()) {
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
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The pull-to-refresh list places a header row at position 0, so the data index is
                // one less than the ListView position; a tap on the first patient arrives as 1 and
                // reads dataList.get(0).
                clickPatientBean = dataList.get(i - 1);
                currPosition = i - 1;
                Intent intent = new Intent(context, PatientInfoActivity.class);
                intent.putExtra("patient_key", clickPatientBean);
                intent.putExtra("index", 1);
                intent.putExtra("patientName", clickPatientBean.name);
                intent.putExtra("ksid", clickPatientBean.ksid);
                // Cleared right after the intent is built; the detail screen gets the patient
                // through the extra, not through this field.
                clickPatientBean = null;
                startActivity(intent);
            }
        });

        mListView.setOnItemLongClickListener(new onItemLongClickListener());
        mListView.setHeaderDividersEnabled(false); // 设置头部没有分割线
        // Header dividers are off and footer dividers on, so the pull header shows no line under
        // it.
        mListView.setFooterDividersEnabled(true);   // 设置底部有分割线
    }


    /**
     * Long press: closes any open popup, selects the pressed patient with the same header offset
     * as a tap, and opens the action popup. Returning true marks the press as handled, so the item
     * click does not also fire and open the detail screen.
     */
    private class onItemLongClickListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
            dismissPopuWindow();
            clickPatientBean = dataList.get(i - 1);
            showPopupWindow(adapterView, view, clickPatientBean);
            return true;
        }
    }

    /**
     * Static so other screens can call it. It closes the shared temperature Bluetooth connection
     * and nulls the field, and does nothing when there is none.
     */
    public static void closeBluetooth() {
        if (TemperatureTestActivity.baseBluetooth != null) {
            TemperatureTestActivity.baseBluetooth.onDestroy();
            TemperatureTestActivity.baseBluetooth = null;
        }
    }

    /**
     * Silences the toasts of an open temperature connection, without closing the connection.
     */
    private void offToast() {
        if (TemperatureTestActivity.baseBluetooth != null)
            TemperatureTestActivity.baseBluetooth.setShowToast(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared Bluetooth connection is closed when this screen is destroyed.
        closeBluetooth();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the action popup, the title menu and the vital-sign dialog, so none of them stays
        // attached after the activity leaves the screen.
        dismissPopuWindow();
        if (mtitlePopupWindow != null)
            mtitlePopupWindow.dismiss();
        if (addDialogTizheng != null)
            addDialogTizheng.dismiss();
    }

    @Override
    public void onResume() {
        // Every return to this screen reloads page 1 with the current filters, replacing the
        // adapter; this load also applies filters that onActivityResult has just stored.
        super.onResume();

        roled = BaseApplication.roled;
        // The add button is relabelled for the current view, follow-up or admission.
        if (type == 3) {
            showInhos(2);
        } else {
            showInhos(1);
        }

        pageNum = 1;
        addMore = false;
        handler.sendEmptyMessage(GETDATA);

        if (!BaseApplication.roled.equals("1"))
            initMsg();
    }

    /**
     * Time for a Bluetooth reading, taken when the Bluetooth button is pressed from mDate, the
     * time picker and the current second, and used when the result arrives in onActivityResult.
     */
    private long testTime;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity itself closes the action popup.
        dismissPopuWindow();
        return super.onTouchEvent(event);
    }


    /**
     * Binds the chat-room button so a tap opens ChatRoomActivity.
     */
    public void getChatRoom() {
        View btnChatRoom = findViewById(R.id.btn_chatRoom);
        btnChatRoom.setOnClickListener(v -> {
            Intent intent = new Intent(this, ChatRoomActivity.class);
            startActivity(intent);
        });
    }

    /**
     * Binds the send-chat-room button so a tap opens SendChatRoomActivity.
     */
    private void getsendChatRoom() {
        View btnChatRoom = findViewById(R.id.btn_send_chatRoom);
        btnChatRoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SendChatRoomActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initMsg() {
    }

    private void jumpToChatRoom(String roomId) {
    }


    /**
     * Accepts a chat-room invite for the selected patient, sending the current user, the room id,
     * the invite message id and the patient's uhid. Code 1 with "ok" shows a toast and calls
     * jumpToChatRoom with the room id; any other code shows a failure toast. clickPatientBean must
     * still be set when this runs.
     */
    private void acceptEnterChatRoom(String chatRoomId, String inviteMsgId) {
        Map<String, String> map = new HashMap<>();
        map.put("doctorId", BaseApplication.dmid);
        map.put("id", chatRoomId);
        map.put("chatInviteMsgId", inviteMsgId);
        map.put("hzId", "" + clickPatientBean.uhid);
        Log.d(TAG, "---------接受acceptEnterChatRoom: hzId----" + clickPatientBean.uhid);
        ConnectionUtils.getInstance().xutilsGet("", map, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                LogUtil.d(TAG, "---------接受成功" + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    JSONObject jsonObjResult = jsonObject.getJSONObject("result");
                    jsonObjResult.getString("data");
                    JSONObject status = jsonObjResult.getJSONObject("status");
                    int code = status.getInt("code");
                    String msg = status.getString("msg");
                    Log.d(TAG, "onSuccess: 解析完成");
                    if (code == 1 && msg.equals("ok")) {
                        Toast.makeText(PatientManageActivity.this, "接受会诊 ", Toast.LENGTH_SHORT).show();
                        jumpToChatRoom("" + chatRoomId);
                    } else {
                        Toast.makeText(PatientManageActivity.this, "数据失败", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });

    }

    /**
     * Row views bound once per inflated row; MyAdapter keeps the holder in the view's tag so
     * recycled rows skip the lookups.
     */
    class ViewHolder {
        @ViewInject(R.id.tv_patientName)
        TextView tvPatientName;     // 用户姓名
        @ViewInject(R.id.tv_patientNo)
        TextView tvPatientNo;       // 住院序号
        @ViewInject(R.id.tv_gender)
        TextView tvGender;          // 性别
        @ViewInject(R.id.tv_age)
        TextView tvAge;             // 年龄
        @ViewInject(R.id.tv_doctor)
        TextView tvDoctor;          // 住院医生
        @ViewInject(R.id.tv_currStatus)
        TextView tvCurrStatus;      // 当前状态
        @ViewInject(R.id.tv_createDate)
        TextView tvCreateDate;      // 入院时间
        @ViewInject(R.id.tv_bedNum)
        TextView tvBedNum;
        @ViewInject(R.id.tv_username)
        TextView tvUserName;
        @ViewInject(R.id.huizhen)
        LinearLayout huizhen;
        @ViewInject(R.id.huizhenjieguo)
        TextView huizhenjieguo;
        @ViewInject(R.id.huizhenyuanyin)
        TextView huizhenyuanyin;
        @ViewInject(R.id.tv_consultation_status)
        TextView tv_consultation_status;
        @ViewInject(R.id.tv_inHospital_ks)
        TextView tv_inHospital_ks;
        @ViewInject(R.id.tv_inHospital_yy)
        TextView tv_inHospital_yy;
        @ViewInject(R.id.day_date)
        TextView day_date;
        @ViewInject(R.id.linear)
        LinearLayout linear;

        public ViewHolder(View view) {
            x.view().inject(this, view);

        }
    }

    /**
     * Renders patient rows. Every call reads the row from dataList and sets both visibility and
     * text for the current type, because a recycled view may still carry the layout of another
     * view type.
     */
    private class MyAdapter extends ListViewBaseAdapter {
        public MyAdapter(List<?> list) {
            super(list);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if (view == null) {
                view = View.inflate(context, R.layout.item_patient_list, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // The index here has no header offset; the ListView subtracts its header before asking
            // the adapter.
            final PatientBeanList.PatientBean patientBean = dataList.get(i);
            holder.tvUserName.setText(patientBean.username);
            holder.tvBedNum.setText(patientBean.bednumber);
            holder.tvPatientNo.setText(patientBean.inhosnumber);
            holder.tvPatientName.setText(patientBean.name);
            // A dmstatus of "是" (yes) colours the name red; anything else, including null, gives
            // grey.
            if (patientBean.dmstatus != null && patientBean.dmstatus.equals("是"))
                holder.tvPatientName.setTextColor(getResources().getColor(R.color.red));
            else
                holder.tvPatientName.setTextColor(Color.parseColor("#757575"));
            // Sex "2" shows female and "1" male; any other value leaves the column blank.
            if ("2".equals(patientBean.sex)) {
                holder.tvGender.setText(R.string.female);
            } else if ("1".equals(patientBean.sex)) {
                holder.tvGender.setText(R.string.male);
            } else {
                holder.tvGender.setText("");
            }

            // An age of "0" or blank shows nothing; otherwise NativeMethodUtils formats it, after
            // a leading space.
            if (!StringUtils.getString(patientBean.age).equals("0") && !StringUtils.getString(patientBean.age).equals("")) {
                holder.tvAge.setText(" " + NativeMethodUtils.getAgeStr(patientBean.age));
            } else {
                holder.tvAge.setText("");
            }

            // nowzt is used directly as an index into MyConstant.zystatus, so every row must carry
            // a status inside that array's bounds.
            holder.tvCurrStatus.setText(MyConstant.zystatus[patientBean.nowzt]);

            if (type == 3) {
                holder.tvDoctor.setText(patientBean.callDoctname);
            } else {
                holder.tvDoctor.setText(patientBean.doctname);
            }
            String s1 = null;
            String s2 = null;
            // A time of 0 means the date is missing, and the date column is then set to null text.
            if (patientBean.inhostime != 0) {
                s1 = MyTime.getDate(patientBean.inhostime);
            }
            if (type == 3) {
                if (patientBean.outhostime != 0) {
                    s2 = MyTime.getDate(patientBean.outhostime);
                }
            }


            // Consultation rows hide the account, number and bed columns and show department,
            // hospital and status; the result button opens a dialog with the consultation reason
            // and result.
            if (type == 2) {
                holder.tvUserName.setVisibility(View.GONE);
                holder.tvPatientNo.setVisibility(View.GONE);
                holder.tvBedNum.setVisibility(View.GONE);
                holder.huizhen.setVisibility(View.VISIBLE);
                holder.huizhenjieguo.setVisibility(View.VISIBLE);
                holder.huizhenyuanyin.setVisibility(View.GONE);
                holder.tv_consultation_status.setVisibility(View.VISIBLE);
                holder.tv_inHospital_ks.setVisibility(View.VISIBLE);
                holder.tv_inHospital_yy.setVisibility(View.VISIBLE);
                holder.day_date.setVisibility(View.GONE);
                // The original doctor's name replaces the one set above when the server sends it.
                if (null != patientBean.oldDoctorName)
                    holder.tvDoctor.setText(patientBean.oldDoctorName);
                holder.tv_inHospital_ks.setText(StringUtils.getString(patientBean.ksname));
                holder.tv_inHospital_yy.setText(StringUtils.getString(patientBean.hospitalname));
                // Status 3 shows "waiting", 4 "in progress" and 5 "ended".
                if (patientBean.nowzt == 3) {
                    holder.tv_consultation_status.setText(R.string.daihz);
                } else if (patientBean.nowzt == 4) {
                    holder.tv_consultation_status.setText(R.string.huizhenzhong);
                } else if (patientBean.nowzt == 5) {
                    holder.tv_consultation_status.setText(R.string.huizhenjs);
                }
                holder.tvCreateDate.setText(s1);
                holder.huizhenjieguo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.showDianLiangDialog(PatientManageActivity.this,
                                StringUtils.getString(patientBean.reason), StringUtils.getString(patientBean.result));
                    }
                });
            } else if (type == 3) {
                holder.huizhen.setVisibility(View.VISIBLE);
                holder.huizhenjieguo.setVisibility(View.GONE);
                holder.huizhenyuanyin.setVisibility(View.GONE);
                holder.tv_consultation_status.setVisibility(View.VISIBLE);
                holder.tvPatientNo.setVisibility(View.GONE);
                holder.tvBedNum.setVisibility(View.GONE);
                holder.day_date.setVisibility(View.GONE);
                // Status 7 shows "waiting", 8 "in progress", 9 "ended" and 6 "not followed up";
                // any other status clears the text.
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


                // The follow-up date column shows the discharge date, not the admission date.
                holder.tvCreateDate.setText(s2);
            } else if (type == 1) {
                holder.huizhen.setVisibility(View.GONE);
                holder.huizhenjieguo.setVisibility(View.GONE);
                holder.huizhenyuanyin.setVisibility(View.GONE);
                holder.tv_consultation_status.setVisibility(View.GONE);
                holder.tv_inHospital_ks.setVisibility(View.GONE);
                holder.tv_inHospital_yy.setVisibility(View.GONE);
                holder.tvBedNum.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                holder.tvPatientNo.setVisibility(View.VISIBLE);
                holder.tvUserName.setVisibility(View.VISIBLE);
                holder.tvCreateDate.setText(s1);
                holder.day_date.setVisibility(View.VISIBLE);
                // The days column counts calendar days in hospital, including the admission day.
                int i1 = countDay(patientBean.inhostime);
                holder.day_date.setText("" + i1);
            }

            // In-hospital rows with approval "1" get a green background; every other row is reset
            // to white, which also clears the colour of a recycled view.
            if (type == 1 && StringUtils.getString(patientBean.approval).equals("1")) {
                holder.linear.setBackgroundColor(Color.parseColor("#68C270"));
            } else {
                holder.linear.setBackgroundColor(Color.parseColor("#ffffff"));
            }

            return view;
        }
    }

    /**
     * Same key as the key_flag extra in switchActivity2.
     */
    public static final String PATIENTMANAGER2INHOSPITAL = "key_flag";

    /**
     * Meal-state code for the blood-sugar reading, set from the description spinner through
     * NativeMethodUtils.getStateSelect and passed to the range check.
     */
    private int descriptionType = 0;
    /**
     * Tab of the vital-sign dialog: 0 blood sugar, 1 blood pressure, 2 temperature, 3 blood
     * oxygen. The save button and the Bluetooth button both branch on it.
     */
    private int index_add = 0;
    /**
     * Time-slot subtype for a blood-sugar reading: first derived from the current hour and minute,
     * then replaced when the slot picker stops on an entry.
     */
    private int subtype_bluetooth = 0;
    private AlertDialog addDialogTizheng = null;

    /**
     * Opens the combined vital-sign dialog for one patient and makes that patient the selection,
     * so Bluetooth results and the add helpers, which read clickPatientBean, save to the same
     * person. Without a patient it only shows a toast. The dialog starts on the blood-sugar tab
     * with the arm, meal state and temperature type reset.
     */
    private void showAddTizhengDialog(final PatientBeanList.PatientBean clickPatientBeanSelect) {
        if (clickPatientBeanSelect == null) {
            ToastUtil.showToast("请选中患者");
            return;
        }
        // 血糖、血压及蓝牙回传的数据都按当前选中的患者保存
        clickPatientBean = clickPatientBeanSelect;

        descriptionType = 0;
        index_add = 0;
        lrarm = -1;
        testType = "1";
        addDialogTizheng = new AlertDialog.Builder(context).create();
        final View view = View.inflate(context, R.layout.patient_manage_view_adds, null);
        view.setBackgroundColor(Color.TRANSPARENT);
        RadioGroup group = view.findViewById(R.id.radio_title);
        Button btnSave = view.findViewById(R.id.save_btn);
        Button btnCancel = view.findViewById(R.id.cancel_btn);
        final LinearLayout add_sugar_part_view = view.findViewById(R.id.add_xt_part_view);
        final LinearLayout tv_blood_type = view.findViewById(R.id.tv_blood_type);
        final LinearLayout add_xy_part_view = view.findViewById(R.id.add_xy_part_view);
        final LinearLayout ll_tw_add = view.findViewById(R.id.ll_tw_add);
        final LinearLayout ll_xy_add = view.findViewById(R.id.ll_xy_add);
        LinearLayout jcrq = view.findViewById(R.id.jcrq);
        LinearLayout ll_surgar_time = view.findViewById(R.id.ll_surgar_time);
        ScrollerNumberPicker picker = (ScrollerNumberPicker) view.findViewById(R.id.picker);
        final MyDialogTimePicker timePicker = view.findViewById(R.id.timePicker);

        ImageView imgBluetooth = view.findViewById(R.id.img_bluetooth);
        TextView tvDate = view.findViewById(R.id.tv_date);
        // The date field shows mYear, mMonth and mDay as they are, so a date picked in an earlier
        // dialog carries over until initDateTime runs again.
        updateDateDisplay(tvDate);
        tvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(tvDate);
            }
        });

        // The Bluetooth button is shown only for roles "1" and "2".
        if ("1".equals(BaseApplication.roled) || "2".equals(BaseApplication.roled)) {
            imgBluetooth.setVisibility(View.VISIBLE);
        } else {
            imgBluetooth.setVisibility(View.GONE);
        }
        imgBluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The time string is mDate, a space, then hour, minute and second as two digits
                // each; for example hour 8, minute 5 and second 3 give " 08:05:03" after the date.
                testTime = MyTime.getTimeByStr2(String.format(mDate + " %02d:%02d:%02d", timePicker.getCurrentHour(),
                        timePicker.getCurrentMinute(), DateTimeUtils.getSecond(System.currentTimeMillis())));
                PatientBean bean = new PatientBean();
                bean.sex = clickPatientBeanSelect.sex;
                bean.age = clickPatientBeanSelect.age;
                bean.bednumber = clickPatientBeanSelect.bednumber;
                bean.inhosnumber = clickPatientBeanSelect.inhosnumber;
                bean.name = clickPatientBeanSelect.name;
                switch (index_add) {
                    // With no stored type-1 device and an all-in-one unit, the blood-sugar
                    // activity starts for result 100; the break inside the if leaves the switch
                    // before openBlueeActivity, so only one screen opens. Otherwise the generic
                    // Bluetooth screen opens for type 1.
                    case 0:
                        if (NativeMethodUtils.findBlueDevice(1) == null) {
                            if (NativeMethodUtils.isYiTiJi()) {
                                Intent intent = new Intent(PatientManageActivity.this, BloodSugarMeasureActivity.class);
                                intent.putExtra("patient", "");
                                intent.putExtra("sexP", bean.sex);
                                intent.putExtra("ageP", bean.age);
                                intent.putExtra("bednumberP", bean.bednumber);
                                intent.putExtra("inhosnumberP", bean.inhosnumber);
                                intent.putExtra("userName", bean.name);
                                intent.putExtra("subtype", subtype_bluetooth);
                                intent.putExtra("deviceType", 1);
                                startActivityForResult(intent, 100);
                                break;
                            }
                        }
                        NativeMethodUtils.openBlueeActivity(PatientManageActivity.this, bean, 1);
                        break;
                    case 1:
                        // A blood-pressure measurement needs the arm first; returning keeps the
                        // dialog open.
                        if (lrarm == -1) {
                            ToastUtil.showToast("请选择监测部位");
                            return;
                        }
                        NativeMethodUtils.openBlueeActivity(PatientManageActivity.this, bean, 2);
                        break;
                    case 2:
                        NativeMethodUtils.openBlueeActivity(PatientManageActivity.this, bean, 3);
                        break;
                    // Blood oxygen returns here, so this dialog stays open while the device screen
                    // is shown; the other tabs fall through to the dismiss below.
                    case 3://血氧
                        NativeMethodUtils.openBlueeActivity(PatientManageActivity.this, bean, 4);
                        return;
                }
                addDialogTizheng.dismiss();
            }
        });

        add_sugar_part_view.setVisibility(View.VISIBLE);
        tv_blood_type.setVisibility(View.VISIBLE);
        add_xy_part_view.setVisibility(View.GONE);
        ll_tw_add.setVisibility(View.GONE);


        // 设置患者信息
        String genderStr = "♂";
        String sexColor = "#467AB8";
        if ("2".equals(clickPatientBeanSelect.sex)) {
            genderStr = "♀";
            sexColor = "#F14794";
        }
        // Bed, name, coloured sex symbol with age, then inpatient number, as HTML so the font tag
        // colours only the sex and age part.
        String info = clickPatientBeanSelect.bednumber + "床  " + clickPatientBeanSelect.name + "  <font color='" + sexColor + "'>" + genderStr + StringUtils.getString(clickPatientBeanSelect.age) + "</font>" + "  " + StringUtils.getString(clickPatientBeanSelect.inhosnumber);
        ((TextView) view.findViewById(R.id.tv_bed_num)).setText(Html.fromHtml(info));

        final EditText et_temperature = (EditText) view.findViewById(R.id.et_temperature);  // 体温
        final Spinner spinner2 = (Spinner) view.findViewById(R.id.et_spiner);

        // Spinner position 0 maps to type "2", position 1 to "1", and any later position n to n+1;
        // for example position 2 gives "3".
        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int ip, long l) {
                if (ip == 0) {
                    testType = "2";
                } else if (ip == 1) {
                    testType = "1";
                } else {
                    testType = "" + (ip + 1);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        String[] spinnerValues = PatientManageActivity.this.getResources().getStringArray(R.array.xuanxiang);

        spinner2.setAdapter(new SpinnerAdapterMe(PatientManageActivity.this, spinnerValues));

        RadioGroup rg_arm = (RadioGroup) view.findViewById(R.id.rg_arm);
        final EditText ed_high = (EditText) view.findViewById(R.id.ed_high);
        final EditText ed_low = (EditText) view.findViewById(R.id.ed_low);
        final EditText ed_heart_rate = (EditText) view.findViewById(R.id.ed_heart_rate);
        rg_arm.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_left) {   //左臂
                    lrarm = 0;
                } else if (checkedId == R.id.rb_right) {      //右臂
                    lrarm = 1;
                }
            }
        });

        // 血糖
        picker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                //在选完之后告诉我id和text
                subtype_bluetooth = BaseApplication.subTypeList.get(id).getSubtype();
            }

            @Override
            public void selecting(int id, String text) {

            }
        });

        final EditText et_xy = (EditText) view.findViewById(R.id.et_xy);
        final EditText et_xl = (EditText) view.findViewById(R.id.et_xl);

        MyListView listView = (MyListView) view.findViewById(R.id.listView);
        // Shows the stored blood-oxygen history through the shared myListAdapter.
        listView.setAdapter(myListAdapter);


        final EditText etBloodSugar = view.findViewById(R.id.et_blood_sugar);
        List<String> data = new ArrayList<String>();
        int hour = DateTimeUtils.getHour();
        int minute = DateTimeUtils.getMinute();


        // Preselects the slot that matches the current time: the loop counts entries until it
        // reaches the subtype equal to subtype_bluetooth. For example, with subtypes [1, 2, 3] and
        // a current subtype of 2, selected ends at 1.
        subtype_bluetooth = NativeMethodUtils.getSubType(hour, minute);


        int selected = 0;
        if (BaseApplication.subTypeList != null) {
            for (SubTypeBean bean : BaseApplication.subTypeList) {
                data.add(bean.getTitle());

            }

            for (SubTypeBean bean1 : BaseApplication.subTypeList) {
                if (bean1.subtype == subtype_bluetooth) {
                    break;
                }
                selected += 1;
            }
        }


        picker.setData(data);
        picker.setDefault(selected);

        Spinner spinner = view.findViewById(R.id.et_description);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int ip, long l) {

                // The position is turned into a meal-state code that the blood-sugar range check
                // uses.
                descriptionType = NativeMethodUtils.getStateSelect(ip);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        String[] spinnerValuess = PatientManageActivity.this.getResources().getStringArray(R.array.description);

        spinner.setAdapter(new SpinnerAdapterMe(PatientManageActivity.this, spinnerValuess));

        // Checked before the listener is attached, so the listener does not run for the first tab;
        // the visibility for the blood-sugar tab was set earlier for that reason.
        group.check(R.id.rb_surgar_add);

        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup arg0, int arg1) {
                // Each tab sets index_add and shows only its own input section; the time and date
                // rows stay visible on every tab.
                switch (arg1) {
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
                    case R.id.rb_surgar_yj:
                        // 血压
                        index_add = 1;
                        add_sugar_part_view.setVisibility(View.GONE);
                        tv_blood_type.setVisibility(View.GONE);
                        add_xy_part_view.setVisibility(View.VISIBLE);
                        ll_tw_add.setVisibility(View.GONE);
                        ll_xy_add.setVisibility(View.GONE);
                        ll_surgar_time.setVisibility(View.VISIBLE);
                        jcrq.setVisibility(View.VISIBLE);
                        break;
                    case R.id.rb_surgar_eat:
                        // 体温
                        index_add = 2;
                        add_sugar_part_view.setVisibility(View.GONE);
                        tv_blood_type.setVisibility(View.GONE);
                        add_xy_part_view.setVisibility(View.GONE);
                        ll_tw_add.setVisibility(View.VISIBLE);
                        ll_xy_add.setVisibility(View.GONE);
                        ll_surgar_time.setVisibility(View.VISIBLE);
                        jcrq.setVisibility(View.VISIBLE);
                        break;
                    case R.id.rb_order_xy:
                        // 血氧
                        index_add = 3;
                        add_sugar_part_view.setVisibility(View.GONE);
                        tv_blood_type.setVisibility(View.GONE);
                        add_xy_part_view.setVisibility(View.GONE);
                        ll_tw_add.setVisibility(View.GONE);
                        ll_xy_add.setVisibility(View.VISIBLE);
                        ll_surgar_time.setVisibility(View.VISIBLE);
                        jcrq.setVisibility(View.VISIBLE);
                        break;

                    default:
                        break;
                }
            }

        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (index_add) {
                    case 0://血糖值
                        String value = etBloodSugar.getText().toString().trim();

                        // Text that cannot be parsed counts as 0.0 for the range check below.
                        float valueFloat = 0.0f;
                        try {
                            valueFloat = Float.parseFloat(value);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (NativeMethodUtils.isAddSugar(valueFloat, descriptionType)) {//血糖
                            Toast.makeText(context, UIUtils.getString(R.string.InvalidGlucoseValue), Toast.LENGTH_SHORT).show();
                            etBloodSugar.setText("");
                            return;
                        }
                        // The record time uses the date shown in this dialog, with the picker's
                        // hour and minute and the current second.
                        long testime = MyTime.getTimeByStr2(String.format(tvDate.getText().toString() + " %02d:%02d:%02d", timePicker.getCurrentHour(), timePicker.getCurrentMinute(), DateTimeUtils.getSecond(System.currentTimeMillis())));
                        // addXT repeats the check and gets the dialog to dismiss; the subtype
                        // comes from the picker's current position in BaseApplication.subTypeList.
                        addXT(addDialogTizheng, value, testime, BaseApplication.subTypeList.get(picker.getSelected()).getSubtype(), 0);
                        break;
                    case 1://血压
                        // The high-pressure field is read into diaValue and passed first, so addXy
                        // receives it as pressureHigh; the names of these locals do not match
                        // their order.
                        String diaValue = ed_high.getText().toString().trim();
                        String sysValue = ed_low.getText().toString().trim();
                        String pluseValue = ed_heart_rate.getText().toString().trim();
                        // Arm, high, low and heart rate are required in that order; the first one
                        // missing stops the save with its toast and leaves the dialog open.
                        if (lrarm == -1) {
                            ToastUtil.showToast("请选择监测部位");
                            return;
                        }
                        if (TextUtils.isEmpty(diaValue)) {
                            ToastUtil.showToast("高压不许为空");
                            return;
                        }
                        if (TextUtils.isEmpty(sysValue)) {
                            ToastUtil.showToast("低压不许为空");
                            return;
                        }
                        if (TextUtils.isEmpty(pluseValue)) {
                            ToastUtil.showToast("心率不许为空");
                            return;
                        }
                        long testimeL = MyTime.getTimeByStr2(String.format(tvDate.getText().toString() + " %02d:%02d:%02d", timePicker.getCurrentHour(), timePicker.getCurrentMinute(), DateTimeUtils.getSecond(System.currentTimeMillis())));
                        addXy(diaValue, sysValue, pluseValue, lrarm, 0, testimeL);
                        addDialogTizheng.dismiss();
                        break;
                    case 2:

                        String value1 = et_temperature.getText().toString().trim();
                        if (TextUtils.isEmpty(value1)) {
                            Toast.makeText(PatientManageActivity.this, "请输入体温值", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Text that is not a number stops the save with a toast; a valid value is
                        // sent in Float form, so "36.50" is saved as "36.5".
                        float tw = 0;
                        try {
                            tw = Float.parseFloat(value1);
                        } catch (Exception e) {
                            Toast.makeText(PatientManageActivity.this, "请输入正确体温值", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                            return;
                        }
                        String time = String.format(tvDate.getText().toString() + " %02d:%02d:%02d", timePicker.getCurrentHour(), timePicker.getCurrentMinute(), DateTimeUtils.getSecond(System.currentTimeMillis()));
                        long timeInRecord = MyTime.getTimeByStr2(time);
                        addTw(tw + "", testType, timeInRecord, tvDate.getText().toString(), "0", clickPatientBeanSelect);
                        addDialogTizheng.dismiss();
                        break;
                    case 3://血氧
                        // Blood oxygen must not be empty and the heart rate must parse as a
                        // number; the saturation itself is not parsed. The time is built from
                        // mDate rather than from the date field.
                        String xySave = et_xy.getText().toString();
                        String xyLevel = et_xl.getText().toString();
                        if (!TextUtils.isEmpty(xySave)) {
                            try {
                                Float.parseFloat(xyLevel);
                            } catch (Exception e1) {
                                Toast.makeText(PatientManageActivity.this, "请输入心率", Toast.LENGTH_SHORT).show();
                                e1.printStackTrace();
                                return;
                            }

                            long timeInRecord1 = MyTime.getTimeByStr2(String.format(mDate + " %02d:%02d:%02d", timePicker.getCurrentHour(), timePicker.getCurrentMinute(), DateTimeUtils.getSecond(System.currentTimeMillis())));
                            addXueYang(xySave, xyLevel, timeInRecord1, mDate, "0", clickPatientBeanSelect);
                            addDialogTizheng.dismiss();
                            return;
                        } else {
                            Toast.makeText(PatientManageActivity.this, "请输入血氧", Toast.LENGTH_SHORT).show();
                            return;
                        }
                }
                addDialogTizheng.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDialogTizheng.dismiss();
            }
        });

        addDialogTizheng.setView(view);
        addDialogTizheng.show();
        // The width is set after show, once the dialog's window has its layout; a size set before
        // show would not hold.
        addDialogTizheng.getWindow().setLayout((int) getResources().getDimension(R.dimen.x750), ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    /**
     * Standalone blood-pressure dialog: it resets the arm and the date to today, requires every
     * field, and saves with valuetype 0 at mDate plus the picked time. It cannot be cancelled by
     * Back or an outside touch.
     */
    private void showXyDialog() {
        lrarm = -1;

        initDateTime();
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        View view = View.inflate(this, R.layout.dialog_xy, null);

        RadioGroup rg_arm = (RadioGroup) view.findViewById(R.id.rg_arm);
        rg_arm.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (checkedId == R.id.rb_left) {   //左臂
                    lrarm = 0;

                } else if (checkedId == R.id.rb_right) {      //右臂
                    lrarm = 1;

                }
            }
        });

        final EditText ed_high = (EditText) view.findViewById(R.id.ed_high);
        final EditText ed_low = (EditText) view.findViewById(R.id.ed_low);
        final EditText ed_heart_rate = (EditText) view.findViewById(R.id.ed_heart_rate);
        final MyDialogTimePicker timePicker = view.findViewById(R.id.timePicker);
        view.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        view.findViewById(R.id.save_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String high = ed_high.getText().toString().trim();
                String low = ed_low.getText().toString().trim();
                String heartRate = ed_heart_rate.getText().toString().trim();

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

                if (TextUtils.isEmpty(heartRate)) {
                    ToastUtil.showToast("心率不许为空");
                    return;
                }

                String time = String.format(mDate + " %02d:%02d:%02d", timePicker.getCurrentHour(), timePicker.getCurrentMinute(), DateTimeUtils.getSecond(System.currentTimeMillis()));
                long timeInRecord = MyTime.getTimeByStr2(time);

                addXy(high, low, heartRate, lrarm, 0, timeInRecord);

                alertDialog.dismiss();
            }
        });

        TextView tvDate = (TextView) view.findViewById(R.id.tv_date);
        updateDateDisplay(tvDate);
        tvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(tvDate);
            }
        });
        alertDialog.setCancelable(false);
        alertDialog.setView(view);
        alertDialog.show();
    }


    /**
     * Standalone blood-sugar dialog: it resets the meal state and the date to today, fills the
     * slot picker from BaseApplication.subTypeList and saves through addXT with valuetype 0. Empty
     * input stops the save with a toast.
     */
    private void showXtDialog() {
        descriptionType = 0;
        initDateTime();
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        View view = View.inflate(this, R.layout.dialog_xt, null);
        final EditText ed_xt = (EditText) view.findViewById(R.id.ed_xt);

        final MyDialogTimePicker timePicker = view.findViewById(R.id.timePicker);
        ScrollerNumberPicker picker = (ScrollerNumberPicker) view.findViewById(R.id.picker);
        final TextView xt_xtz = (TextView) view.findViewById(R.id.xt_xtz);
        Spinner spinner = view.findViewById(R.id.et_description);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int ip, long l) {
                // This form of getStateSelect also receives the xt_xtz label with the position.
                descriptionType = NativeMethodUtils.getStateSelect(xt_xtz, ip);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        String[] spinnerValuess = PatientManageActivity.this.getResources().getStringArray(R.array.description);
        spinner.setAdapter(new SpinnerAdapterMe(PatientManageActivity.this, spinnerValuess));

        List<String> data = new ArrayList<String>();
        if (BaseApplication.subTypeList != null) {
            for (SubTypeBean bean : BaseApplication.subTypeList) {
                data.add(bean.getTitle());
            }
        }
        picker.setData(data);

        view.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        view.findViewById(R.id.save_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = ed_xt.getText().toString().trim();
                if (TextUtils.isEmpty(value)) {
                    ToastUtil.showToast("血糖值不许为空");
                    return;
                }

                String time = String.format(mDate + " %02d:%02d:%02d", timePicker.getCurrentHour(), timePicker.getCurrentMinute(), DateTimeUtils.getSecond(System.currentTimeMillis()));
                long timeInRecord = MyTime.getTimeByStr2(time);

                // The picker position indexes BaseApplication.subTypeList, the same list its
                // entries were built from.
                addXT(alertDialog, value, timeInRecord, BaseApplication.subTypeList.get(picker.getSelected()).getSubtype(), 0);
                alertDialog.dismiss();
            }

        });

        TextView tvDate = (TextView) view.findViewById(R.id.tv_date);
        updateDateDisplay(tvDate);
        tvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(tvDate);
            }
        });

        alertDialog.setView(view);
        alertDialog.show();
    }


    /**
     * Builds a blood-pressure entity for the selected patient and hands it with the handler to
     * NativeMethodUtils.addXY. Each of the three strings must hold an integer, since
     * Integer.parseInt throws on anything else; a missing Bluetooth extra arrives as "-1".
     */
    private void addXy(String pressureHigh, String pressureLow, String heartrate, int lrarm, int valueType, long time) {
        progressBar.setVisibility(View.VISIBLE);

        OneBloodPressEntity oneBloodPressEntity = new OneBloodPressEntity();
        oneBloodPressEntity.setPulse(Integer.parseInt(heartrate));
        oneBloodPressEntity.setDbpblood(Integer.parseInt(pressureLow));
        oneBloodPressEntity.setLrarm(lrarm);
        oneBloodPressEntity.setSbpblood(Integer.parseInt(pressureHigh));
        oneBloodPressEntity.setUploadtype(1);
        oneBloodPressEntity.setValuetype(valueType);
        oneBloodPressEntity.setTestdate(mDate);
        // The standard time is mDate followed by the slot NativeMethodUtils picks for the
        // reading's hour.
        oneBloodPressEntity.setBztime(mDate + " " + NativeMethodUtils.getPS_BZTM(MyConstant.PS_BZTime[0], DateTimeUtils.getHour(time)));
        oneBloodPressEntity.setTesttime(MyTime.getDateTime(time));

        NativeMethodUtils.addXY(handler, clickPatientBean.uid, clickPatientBean.ksid, oneBloodPressEntity);
    }

    /**
     * Builds a temperature record for the given patient and current user and sends it through
     * NativeMethodUtils.addTWHuanZhe with the handler. The test time is a Date from the
     * millisecond value, and the standard time is testday plus the slot for the reading's hour.
     */
    private void addTw(String value, String testType, long testime, String testday, String valuetype, PatientBeanList.PatientBean clickPatientBeanSelect) {
        progressBar.setVisibility(View.VISIBLE);
        TemperatureBean temperatureBean = new TemperatureBean();
        temperatureBean.hospitalid = clickPatientBeanSelect.hospitalid;
        temperatureBean.uid = clickPatientBeanSelect.uid + "";
        temperatureBean.uhid = clickPatientBeanSelect.uhid + "";

        temperatureBean.ksid = clickPatientBeanSelect.ksid;
        temperatureBean.doctid = BaseApplication.dmid;
        temperatureBean.value = value;
        temperatureBean.testType = testType;
        temperatureBean.valuetype = valuetype;
        temperatureBean.uploadtype = "1";
        temperatureBean.testtime = new Date(testime);

        temperatureBean.bztime = MyTime.getTimeByDate(testday + " " + NativeMethodUtils.getTW_BZTM(MyConstant.TW_BZTime[0], DateTimeUtils.getHour(testime)));
        temperatureBean.testday = testday;

        NativeMethodUtils.addTWHuanZhe(handler, temperatureBean);
    }

    /**
     * Builds a blood-oxygen record for the given patient, with the saturation in value and the
     * heart rate alongside, and sends it through NativeMethodUtils.addXueYang with the handler.
     * addtime is the moment the record is built, and testday and testdate both carry the given
     * day.
     */
    private void addXueYang(String bloodOxygenSaturation, String heartrateValue, long testime, String testday, String valuetype, PatientBeanList.PatientBean clickPatientBeanSelect) {
        progressBar.setVisibility(View.VISIBLE);
        BloodOxygenBean bloodOxygenBean = new BloodOxygenBean();
        bloodOxygenBean.hospitalid = clickPatientBeanSelect.hospitalid;
        bloodOxygenBean.uid = clickPatientBeanSelect.uid + "";
        bloodOxygenBean.uhid = clickPatientBeanSelect.uhid + "";

        bloodOxygenBean.ksid = clickPatientBeanSelect.ksid;
        bloodOxygenBean.doctid = BaseApplication.dmid;
        bloodOxygenBean.value = bloodOxygenSaturation;
        bloodOxygenBean.heartrateValue = heartrateValue;
        bloodOxygenBean.valuetype = valuetype;
        bloodOxygenBean.uploadtype = "1";
        bloodOxygenBean.testtime = new Date(testime);
        bloodOxygenBean.addtime = new Date(System.currentTimeMillis());

        bloodOxygenBean.bztime = MyTime.getTimeByDate(testday + " " + NativeMethodUtils.getXUEYANG_BZTM(MyConstant.XUEYANG_BZTime[0], DateTimeUtils.getHour(testime)));
        bloodOxygenBean.testday = testday;
        bloodOxygenBean.testdate = testday;

        NativeMethodUtils.addXueYang(handler, bloodOxygenBean);
    }


    /**
     * Rows shown by MyListAdapter, newest first, refilled by notifyDataSetChangedXueYang.
     */
    private List<XueYangEntity> xueYangEntityList = new ArrayList<>();

    /**
     * Stores a blood-oxygen reading in the local LitePal table: the first record whose date
     * appears within today's date string is updated, otherwise a new one is made. The record gets
     * the current time, the list is refreshed, and the reading is then sent for the selected
     * patient through NativeMethodUtils.getTiZheng.
     */
    private void addXueY(String saturation, String heartRate, String arm) {
        progressBar.setVisibility(View.VISIBLE);

        List<XueYangEntity> xueYangEntities = LitePal.findAll(XueYangEntity.class);
        XueYangEntity xueYangEntity = null;
        if (xueYangEntities != null && xueYangEntities.size() > 0) {
            String dateT = MyTime.getDate();
            for (XueYangEntity xueYangEntityT : xueYangEntities) {
                if (dateT.contains(MyTime.getDate(xueYangEntityT.getTestTime()))) {
                    xueYangEntity = xueYangEntityT;
                    break;
                }
            }
        }
        if (xueYangEntity == null) {
            xueYangEntity = new XueYangEntity();
        }
        xueYangEntity.setTestTime(new Date());
        xueYangEntity.setBloodOxygenSaturation(saturation);    //血氧
        xueYangEntity.setHeartrateValue(heartRate);

        xueYangEntity.save();

        notifyDataSetChangedXueYang();

        NativeMethodUtils.getTiZheng(handler, clickPatientBean.uhid + "", arm, saturation, heartRate);
    }

    /**
     * Reloads the local records ordered by testTime descending and notifies the adapter; when
     * LitePal returns null, the old rows stay.
     */
    private void notifyDataSetChangedXueYang() {
        List<XueYangEntity> xueYangEntities = LitePal.order("testTime desc").find(XueYangEntity.class);
        if (xueYangEntities != null) {
            xueYangEntityList.clear();
            xueYangEntityList.addAll(xueYangEntities);
        }

        myListAdapter.notifyDataSetChanged();
    }


    /**
     * Adapter over xueYangEntityList; getItemId returns the position, since the records have no
     * other id used here.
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_pm_item, null);
                viewHolder = new ItemViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ItemViewHolder) convertView.getTag();
            }

            XueYangEntity xueYangEntity = xueYangEntityList.get(position);
            // Each row reads: date, saturation with "(%)", then heart rate per minute.
            viewHolder.tvRecordValue.setText(MyTime.getDate(xueYangEntity.getTestTime()) + "  " + xueYangEntity.getBloodOxygenSaturation() + "(%)  " + xueYangEntity.getHeartrateValue() + "(次/分钟)");

            return convertView;
        }
    }

    /**
     * Views of one blood-oxygen row; only tvRecordValue is filled by getView.
     */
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
     * Created with the activity, so showAddTizhengDialog and notifyDataSetChangedXueYang always
     * find an adapter.
     */
    private MyListAdapter myListAdapter = new MyListAdapter();

    /**
     * Saves a blood-sugar reading for the selected patient. Blank input counts as "0", and any
     * other text must parse as a float, since Float.parseFloat throws otherwise. A value outside
     * the range for the meal state shows a toast and keeps the dialog; otherwise the dialog is
     * dismissed and the record is sent through NativeMethodUtils.addXt.
     */
    private void addXT(AlertDialog addDialog, String value, long testtime, int subType, int valuetype) {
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
        // The constructor receives the raw text, while bloodSugarValue below gets the formatted
        // number.
        BloodSugarBean bean = new BloodSugarBean(clickPatientBean.uid + "", clickPatientBean.bednumber, clickPatientBean.name, clickPatientBean.doctname, clickPatientBean.inhosnumber, clickPatientBean.patientHISId, clickPatientBean.wandaihao, clickPatientBean.subtype, value, testtime, clickPatientBean.dmstatus);
        bean.uhid = clickPatientBean.uhid;
        bean.subtype = subType;
        bean.testtime = testtime;
        bean.addName = BaseApplication.rolename;
        bean.addtime = MyTime.getTime();
        bean.testday = mDate;
        bean.valuetype = valuetype;
        // The department and doctor fields come from the logged-in user, not from the patient row.
        bean.ksid = BaseApplication.deptId;
        bean.hospitalid = BaseApplication.hospitalid;
        bean.eatmarkcommit = 0;
        bean.doctid = BaseApplication.useid;
        bean.addsf = 2;
        bean.sex = clickPatientBean.sex;
        bean.age = clickPatientBean.age;

        // One decimal place: "6" becomes "6.0" and "7.25" becomes "7.3".
        bean.bloodSugarValue = String.format("%.1f", aFloat);

        bean.yytime = 0;
        bean.description = descriptionType;

        // A device reading (valuetype 1) also records the serial number of the stored type-1
        // device, when there is one.
        if (valuetype == 1) {
            BlueDeviceBean itemSelect = NativeMethodUtils.findBlueDevice(1);
            if (itemSelect != null) {
                bean.serialNumber = StringUtils.getString(itemSelect.serial_number);
            }

        }

        BloodSugarBeanIntl beanIntl = new BloodSugarBeanIntl(bean);

        NativeMethodUtils.addXt(PatientManageActivity.this.handler, beanIntl);

    }

    /**
     * Date used by the vital-sign dialogs. mMonth is zero-based, as Calendar gives it, and mDate
     * holds the same date as yyyy-MM-dd text.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private String mDate;

    /**
     * Date dialog for a vital-sign form. The title follows the picker as it moves, and Save writes
     * the picked date into mYear, mMonth and mDay and redraws textDate, which also updates mDate
     * for every later save.
     */
    private void showDatePicker(final TextView textDate) {
        if (context == null) return;
        final AlertDialog mDialog = new AlertDialog.Builder(this).create();

        View view2 = View.inflate(context, R.layout.dialog_date_picker, null);
        final MyDatePicker datePicker = (MyDatePicker) view2.findViewById(R.id.datepicker);
        final TextView tvTitle = (TextView) view2.findViewById(R.id.tv_title);
        tvTitle.setText(mYear + UIUtils.getString(R.string.year) + (mMonth + 1) + UIUtils.getString(R.string.month) + mDay + UIUtils.getString(R.string.day));
        datePicker.setCurDate(mYear, mMonth, mDay);
        datePicker.setOnSelectingListener(new MyDatePicker.OnSelectingListener() {

            @Override
            public void selected(boolean selected) {
                int curYear = datePicker.getYear();
                int curMonth = datePicker.getMonth();
                int curDay = datePicker.getDayOfMonth();
                String curTime = curYear + UIUtils.getString(R.string.year) + curMonth + UIUtils.getString(R.string.month) + curDay + UIUtils.getString(R.string.day);
                tvTitle.setText(curTime);
            }

        });
        Button btnSave = (Button) view2.findViewById(R.id.save_btn);
        Button btnCancel = (Button) view2.findViewById(R.id.cancel_btn);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (datePicker != null) {
                    mYear = datePicker.getYear();
                    // The picker's month is one more than the zero-based value kept here; for
                    // example, picker month 3 is stored as 2 and shown again as "03".
                    mMonth = datePicker.getMonth() - 1;
                    mDay = datePicker.getDayOfMonth();
                    updateDateDisplay(textDate);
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
        view2.setBackgroundColor(Color.WHITE);

        mDialog.setView(view2, 0, 0, 0, 0);
        mDialog.show();
    }

    /**
     * Sets the date fields to today, with the month zero-based.
     */
    private void initDateTime() {
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR); // 获取当前年份
        mMonth = c.get(Calendar.MONTH);// 获取当前月份
        mDay = c.get(Calendar.DAY_OF_MONTH);// 获取当日期
    }

    /**
     * Formats the date as yyyy-MM-dd with zero padding, for example month index 0 and day 7 give
     * "-01-07" after the year, and copies the shown text into mDate for the save methods.
     */
    private void updateDateDisplay(TextView textDate) {
        String date = mYear + "-";
        if (mMonth + 1 < 10) {
            date = date + "0" + (mMonth + 1) + "-";
        } else {
            date = date + (mMonth + 1) + "-";
        }
        if (mDay < 10) {
            date = date + "0" + mDay;
        } else {
            date = date + mDay;
        }
        textDate.setText(date);
        mDate = textDate.getText().toString().trim();
    }

    /**
     * Both formats use the default time zone, so day boundaries in countDay follow the device's
     * local midnight.
     */
    SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Counts calendar days from the admission day to today, both included: both timestamps are cut
     * to local midnight, the difference is divided by one day, and 1 is added. Admitted today
     * gives 1, admitted yesterday gives 2; a parse failure gives 0.
     */
    private int countDay(long value) {
        String time = simpleDateFormat2.format(System.currentTimeMillis()) + " 00:00:00";
        String time1 = simpleDateFormat2.format(value) + " 00:00:00";
        long diff = 0;
        try {
            diff = (simpleDateFormat1.parse(time).getTime() - simpleDateFormat1.parse(time1).getTime()) / (24 * 60 * 60 * 1000);
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
        return (int) diff + 1;
    }

    /**
     * When 1 and chatType is 2, switchActivity2 sets the patient's rksid to the user's department.
     */
    private int isReceiverCons = 0;

    /**
     * One grid column per label, so all actions sit on a single row of the popup.
     */
    private void addPopItem(View convertView, String[] item) {
        if (convertView != null) {
            GridView grid = (GridView) convertView.findViewById(R.id.grid);
            grid.setNumColumns(item.length);
            GridViewAdapter adapter = new GridViewAdapter(item);
            grid.setAdapter(adapter);
        }
    }

    /**
     * Dispatches a popup label by exact string comparison; a label with no branch does nothing.
     * Most branches read clickPatientBean, so the patient selected by the long press must still be
     * set.
     */
    private void getPopItemClick(String tag) {
        if (tag.equals("办理出院")) {//在院患者
            // Discharge goes through switchActivity with chatType 0, which also clears the
            // selection.
            switchActivity(OutHospitalActivity.class, 0, "");
        } else if (tag.equals("添加体征")) {
            // The selected patient is passed in, and the dialog sets it again as the selection.
            showAddTizhengDialog(clickPatientBean);

        } else if (tag.equals("快速录入")) {
            if (clickPatientBean != null) {
                Intent intent = new Intent(context, TiZhengPiLiangLURuActivity.class);
                intent.putExtra("patient", clickPatientBean);
                startActivity(intent);
            } else {
                ToastShow.toastShow(this, "请选择患者");
            }
        } else if (tag.equals("修改住院")) {
            Intent intent = new Intent(context, InHospitalActivity.class);
            if (clickPatientBean != null)
                intent.putExtra("patient", clickPatientBean);
            intent.putExtra("chatType", 4);
            startActivity(intent);
        } else if (tag.equals("修改信息")) {
            Intent intent = new Intent(context, InHospitalActivity.class);
            if (clickPatientBean != null)
                intent.putExtra("patient", clickPatientBean);
            intent.putExtra("type", type);
            intent.putExtra("chatType", 5);//为随访修改信息显示
            startActivity(intent);
        } else if (tag.equals("对他说")) {
            JumpUIUtils.jumpSingleChat(PatientManageActivity.this, clickPatientBean.username, "", null);
        } else if (tag.equals("发起会诊")) {
            // event_flag chooses among the reason dialog, the referral screen with the chat room
            // id, and sendConsultation.
            if (event_flag == 10) {
                showReasonDialog();
            } else if (event_flag == 20) {
                Intent intent = new Intent(context, HospitalReferralActivity.class);
                if (clickPatientBean != null) {
                    intent.putExtra("clickPatientInfo", clickPatientBean);
                }
                intent.putExtra("chatRoomId", clickPatientBean.id);
                ywtype = 1;
                intent.putExtra("ywtype", 1);
                Toast.makeText(PatientManageActivity.this, "" + clickPatientBean.id, Toast.LENGTH_SHORT).show();
                startActivity(intent);
            } else sendConsultation();

        } else if (tag.equals("继续会诊")) {
            // Without a group id there is no chat to open, and only a toast is shown.
            if (clickPatientBean.groupid != null) {
                JumpUIUtils.jumpGroupChat(PatientManageActivity.this, clickPatientBean.groupid, clickPatientBean.uhid + "", "jieshuhuizhen");
                ToastShow.toastShow(PatientManageActivity.this, "跳转聊天室");
            } else {
                ToastShow.toastShow(PatientManageActivity.this, "聊天室未知");
            }
        } else if (tag.equals("结束会诊")) {
            // 结束会诊，填写结果
            showJieShuHuiZhenDialog();
        } else if (tag.equals("转移患者")) {
            // Transfer copies the patient into PatientInfo and passes the current view type as
            // chatType.
            switchActivity(ShiftPatientsActivity.class, type, "");
        } else if (tag.equals("办理转诊")) {
            Intent intent = new Intent(context, HospitalReferralActivity.class);
            if (clickPatientBean != null) {
                intent.putExtra("clickPatientInfo", clickPatientBean);
            }
            ywtype = 2;
            intent.putExtra("ywtype", 2);
            startActivity(intent);
        } else if (tag.equals("接受")) {
            // Accept and reject send mtype 2 and 3, and editConsulation reloads the list after a
            // success.
            editConsulation(2);
        } else if (tag.equals("拒绝")) {
            editConsulation(3);
        } else if (tag.equals("发起随访")) {
            // A patient whose callDoctid is null passes this check; only another doctor's patient
            // is refused.
            if (clickPatientBean.callDoctid != null && !BaseApplication.useid.equals(clickPatientBean.callDoctid)) {
                Toast.makeText(context, "仅能对自己的患者进行随访", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(context, SuiFangMsgActivity.class);
            if (clickPatientBean != null) {
                intent.putExtra(SuiFangMsgActivity.SUIFANG_MSG, clickPatientBean);
            }
            startActivity(intent);

        } else if (tag.equals("结束随访")) {
            if (clickPatientBean.callDoctid != null && !BaseApplication.useid.equals(clickPatientBean.callDoctid)) {
                Toast.makeText(context, "仅能对自己的患者结束随访", Toast.LENGTH_SHORT).show();
                return;
            }
            overSuifang();
        } else if (tag.equals("继续随访")) {
            if (clickPatientBean.callDoctid != null && !BaseApplication.useid.equals(clickPatientBean.callDoctid)) {
                Toast.makeText(context, "仅能对自己的患者继续随访", Toast.LENGTH_SHORT).show();
                return;
            }
            NativeMethodUtils.jumpChatActivity(this, clickPatientBean);
        } else if (tag.equals("移除患者")) {
            // Unlike the checks above, a null callDoctid fails here, since equals returns false
            // for null, so removal needs an exact match with the user id.
            if (!BaseApplication.useid.equals(clickPatientBean.callDoctid)) {
                ToastShow.toastShow(context, "您不是随访医生，不能删除！");
                return;
            }
            isType = 3;
            showDelDialog();

        } else if (tag.equals("添加血糖") && type == 3) {

            showXtDialog();


        } else if (tag.equals("添加血压")) {
            showXyDialog();

        } else if (tag.equals("加入虚拟病房")) {
            // Argument 0 asks about adding the patient to the virtual ward and 1 about moving them
            // out.
            showVirtualRoomDialog(0);
        } else if (tag.equals("移出虚拟病房")) {
            showVirtualRoomDialog(1);
        }
    }

    /**
     * One cell per action label. getView inflates a new cell each time and forwards a tap on its
     * text to getPopItemClick with that label.
     */
    private class GridViewAdapter extends BaseAdapter {
        String[] item;

        public GridViewAdapter(String[] item) {
            this.item = item;
        }

        @Override
        public int getCount() {// 返回popView gridview的数量
            return item.length;
        }

        @Override
        public Object getItem(int position) {// 返回popView gridview的每一项数据
            return item[position];
        }

        @Override
        public long getItemId(int position) {// 返回popView gridview的数量的index
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            convertView = LayoutInflater.from(PatientManageActivity.this).inflate(R.layout.pop_item_huanzheguanli, null);

            TextView textView = (TextView) convertView.findViewById(R.id.tv_outHospital);
            textView.setText(item[position]);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 判断 选中项
                    getPopItemClick(item[position]);
                }
            });
            return convertView;
        }
    }

    /**
     * Clears the local blood-oxygen table before asking the server for this patient's heart-rate
     * and oxygen history. With code 1 the list is parsed with a 12-hour English date pattern,
     * saved and shown; any other code or a parse error leaves the table empty.
     */
    public void getSignApi_getHeartAndOxygen(String uhid) {
        LitePal.deleteAll(XueYangEntity.class);
        String url = ReqUrl.signApi_getHeartAndOxygen + "?uhid=" + uhid;
        new ConnectionUtils().sendGetRequest(url, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.d("", "result=" + result);
                try {
                    int code = new JSONObject(result).getJSONObject("result").getJSONObject("status").getInt("code");
                    new JSONObject(result).getJSONObject("result").getJSONObject("status").getString("msg");
                    String data = new JSONObject(result).getJSONObject("result").getString("data");
                    if (1 == code) {
                        Type listType = new TypeToken<List<XueYangEntity>>() {
                        }.getType();
                        List<XueYangEntity> list = new GsonBuilder().setDateFormat("MMM dd, yyyy hh:mm:ss a").create()
                                .fromJson(data, listType);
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
            public void onError(Throwable throwable, boolean b) {
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Ends the session without a result text.
     */
    public void overSuifang() {
        overSuifang("");
    }

    /**
     * 结束会诊或随访
     */
    public void overSuifang(String result) {
        // Consultations close with the result text encoded by Uri.encode; follow-ups close by
        // visit id, with pihid set to the patient's uhid. Any other view type sends nothing.
        if (type == 2) {
            endSession(ReqUrl.doctorApi_closeConsultation + "?doctid=" + BaseApplication.dmid + "&uhid=" + clickPatientBean.uhid + "&result=" + Uri.encode(result));
        } else if (type == 3) {
            endSession(ReqUrl.patientVisitApi_closeVisit + "?doctid=" + BaseApplication.dmid + "&id=" + clickPatientBean.id + "&pihid=" + clickPatientBean.uhid);
        }
    }


    /**
     * Sends a session-closing request after a connectivity check: with no network, message 500 is
     * posted and no request is made. Code 1 reloads the list, another code shows the server's msg,
     * and a parse error or failed request gives 300 or 400.
     */
    private void endSession(final String url) {
        org.xutils.common.util.LogUtil.i("url:---------" + url);
        if (!WifiUtils.isNetConnected(this)) {
            handler.sendEmptyMessage(500);
        } else {
            progressBar.setVisibility(View.VISIBLE);

            new ConnectionUtils().sendGetRequest(url, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    try {
                        org.xutils.common.util.LogUtil.i("result:---------" + s);
                        JSONObject jsonObject = new JSONObject(s);
                        JSONObject jsonObjResult = jsonObject.getJSONObject("result");
                        jsonObjResult.getString("data");
                        JSONObject status = jsonObjResult.getJSONObject("status");
                        int code = status.getInt("code");
                        String msg = status.getString("msg");

                        if (code == 1) {
                            handler.sendEmptyMessage(GETDATA);


                        } else {
                            ToastShow.toastShow(PatientManageActivity.this, msg);
                        }
                    } catch (Exception e) {
                        handler.sendEmptyMessage(300);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    handler.sendEmptyMessage(400);
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {

                }

                @Override
                public void onFinished() {

                }
            });


        }
    }

    @Override
    public void receivedDecodedData(ArrayList<SymbologyData> symbologyDataList) {

        // Only the first decoded symbol is used; a null or empty list is ignored.
        if (symbologyDataList != null && symbologyDataList.size() > 0) {
            SymbologyData symData = symbologyDataList.get(0);

            // The scan sound plays before the data is decoded.
            scanXUtils.playSound(this, 0, 1);
            String symdataString = symData.getData();
            // Bytes that are valid UTF-8 are decoded as UTF-8, anything else as GBK; if decoding
            // throws, the library's own getData string is kept.
            boolean isUTF8 = CharsetUtils.isUTF8(symData.getBytes());
            try {
                symdataString = isUTF8 ? new String(symData.getBytes(),
                        "UTF-8") : new String(symData.getBytes(), "GBK");
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.d(TAG, "receivedDecodedData方法扫描的值:" + symdataString);
            if (symdataString != null && !symdataString.equals("")) {

                final String finalSymData = symdataString.trim();
                // The trimmed value is posted with runOnUiThread, so scanScreenData and the dialog
                // it opens run on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        scanScreenData(finalSymData);

                    }
                });
            }
        }
    }

    /**
     * Scanner broadcasts arrive as one string holding the broadcast action name with the code;
     * each known action name is removed, and the rest goes to scanScreenData. On a TE5 model an
     * unmatched string is used as it is. The return value is an empty string in every case.
     */
    @Override
    public Object onBackData(Object object) {
        String str = (String) object;

        if (str.contains("android.provider.sdlMessage")) {
            str = StringUtils.getString(str).replace("android.provider.sdlMessage", "");
            scanScreenData(str);
        } else if (str.contains("com.android.action.BARCODE")) {
            str = StringUtils.getString(str).replace("com.android.action.BARCODE", "");
            scanScreenData(str);
        } else if (str.contains("android.intent.action.SCANRESULT")) {
            str = StringUtils.getString(str).replace("android.intent.action.SCANRESULT", "");
            scanScreenData(str);
        } else if (str.contains("android.intent.ACTION_DECODE_DATA")) {
            str = StringUtils.getString(str).replace("android.intent.ACTION_DECODE_DATA", "");
            scanScreenData(str);
        } else if (str.contains("com.honeywell.testbroadcast")) {
            str = StringUtils.getString(str).replace("com.honeywell.testbroadcast", "");
            scanScreenData(str);
        } else if (str.contains("com.android.server.scannerservice.broadcast")) {
            str = StringUtils.getString(str).replace("com.android.server.scannerservice.broadcast", "");
            scanScreenData(str);
        } else if (str.contains("android.intent.action.BARCODEDATA")) {
            str = StringUtils.getString(str).replace("android.intent.action.BARCODEDATA", "");
            scanScreenData(str);
        } else if (str.contains("lachesis_barcode_value_notice_broadcast")) {
            str = StringUtils.getString(str).replace("lachesis_barcode_value_notice_broadcast", "");
            scanScreenData(str);
        } else if (str.contains("com.barcode.sendBroadcast")) {
            str = StringUtils.getString(str).replace("com.barcode.sendBroadcast", "");
            scanScreenData(str);
        } else if (LocalUtils.judgeMODEL("TE5")) {
            scanScreenData(StringUtils.getString(str));
        }


        return "";
    }

    /**
     * Finds the first loaded patient the scanned code matches, using the user's scan settings:
     * optional digits-only, the rule switches, a length and a rule string, checked against
     * inpatient number, HIS id and wristband number. A match warns which bed is being measured,
     * opens the vital-sign dialog for that patient and scrolls to the row; no match shows "no such
     * patient". Nothing happens while the list is empty.
     */
    private void scanScreenData(String inhosnumber) {

        if (dataList != null && dataList.size() > 0) {
            String inhosnumber2 = inhosnumber;
            // With the digits-only setting, everything except digits is removed from the scanned
            // text before matching.
            if (LocalUtils.getSaoMaSheZhiOnlyNumber(PatientManageActivity.this)) {//扫描NUmber
                inhosnumber2 = StringUtils.getNumberString(StringUtils.getString(inhosnumber));
            }

            String[] smsz = LocalUtils.getSaoMaSheZhi(PatientManageActivity.this);//1-6种规则，是否开启
            int sumLenth = LocalUtils.getSaoMaBWLenth(PatientManageActivity.this);//位数长度
            String str = LocalUtils.getSaoMaBWStr(PatientManageActivity.this);//规则

            LogUtil.d(TAG, "onBackData方法扫描的值:" + "inhosnumber1=" + inhosnumber + ";inhosnumber2=" + inhosnumber2 + ";smsz=" + Arrays.toString(smsz) + ";sumLenth=" + sumLenth + ";str=" + str);
            LocalUtils.write(TAG, "患者管理scanScreenData方法中inhosnumber值:" + "inhosnumber1=" + inhosnumber + ";inhosnumber2=" + inhosnumber2 + ";smsz=" + Arrays.toString(smsz) + ";sumLenth=" + sumLenth + ";str=" + str);
            boolean isFind = false;
            PatientBeanList.PatientBean patientB;
            for (int i = 0; i < dataList.size(); i++) {
                final PatientBeanList.PatientBean patientBean = dataList.get(i);
                if (NativeMethodUtils.matchPatient(inhosnumber2, StringUtils.getString(patientBean.inhosnumber), StringUtils.getString(patientBean.patientHISId), smsz, sumLenth, str, StringUtils.getString(patientBean.wandaihao))) {
                    isFind = true;
                    patientB = patientBean;
                    LocalUtils.write(TAG, "scanScreenData方法匹配的对象:" + StringUtils.getString(patientBean.bednumber) + "床" + StringUtils.getString(patientBean.name));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(PatientManageActivity.this, "请注意正在测" + StringUtils.getString(patientBean.bednumber) + "床" + StringUtils.getString(patientBean.name), 0);
                        }
                    });
                    showAddTizhengDialog(patientB);
                    dingWeiItem(i);
                    break;
                }
            }
            if (!isFind) {
                ToastShow.toastShow(this, "无此患者");
            }
        }
    }

    /**
     * Scrolls to the matched row. Because the header takes ListView position 0, selecting data
     * index i puts the row before the match at the top, with the match just under it; index 0 and
     * out-of-range values are ignored.
     */
    private void dingWeiItem(final int i) {
        PatientManageActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dataList != null && i > 0 && i < dataList.size()) {
                    mListView.setSelection(i);
                }
            }
        });

    }


    /**
     * Dialog for ending a consultation: the usual message is hidden and a text box for the result
     * is shown. Confirm shows the progress bar and passes the typed text to overSuifang, which
     * sends it encoded when the view is a consultation.
     */
    private void showJieShuHuiZhenDialog() {
        final DeleteDialog deleteDialog = new DeleteDialog(this);
        deleteDialog.setContentView(R.layout.layout_dialog);
        Button mConfirm2 = (Button) deleteDialog.findViewById(R.id.dialog_confirm);
        Button mCancel2 = (Button) deleteDialog.findViewById(R.id.dialog_cancel);
        TextView content2 = (TextView) deleteDialog.findViewById(R.id.content);
        TextView title = (TextView) deleteDialog.findViewById(R.id.title);
        final EditText edit_txt = deleteDialog.findViewById(R.id.edit_txt);
        title.setText("会诊结果");
        content2.setVisibility(View.GONE);
        edit_txt.setVisibility(View.VISIBLE);

        mConfirm2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                overSuifang(edit_txt.getText().toString());
                if (deleteDialog != null)
                    deleteDialog.dismiss();
            }
        });
        mCancel2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteDialog != null && deleteDialog.isShowing()) {
                    deleteDialog.dismiss();
                }
            }
        });

        deleteDialog.show();
    }
}
