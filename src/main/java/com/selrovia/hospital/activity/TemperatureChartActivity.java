/*
 * Lists inpatients for temperature charting in a pull-to-refresh list, and opens
 * AddTemperatureChartActivity with the patient of a tapped row. Every load goes through
 * getPatientData: it builds a search URL from the list type and the filter fields, clears those
 * fields, and calls sendGetData. dealResult then matches the returned URL against the stored
 * request URLs, parses the JSON and posts a numeric code to handler, and handler ends the refresh
 * and rebinds the adapter. pageNum and addMore together decide whether a response replaces
 * dataList or is appended to it. onCreate must build the list before onResume, which reloads page
 * one on every return. A second path, through date and time dialogs, records a blood-sugar reading
 * for clickPatientBean via NativeMethodUtils.addXt.
 */
package com.selrovia.hospital.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.bean.BloodSugarBean;
import com.selrovia.hospital.bean.BloodSugarBeanIntl;
import com.selrovia.hospital.bean.DeptBeanList;
import com.selrovia.hospital.bean.PatientBeanIntl;
import com.selrovia.hospital.bean.PatientBeanList;
import com.selrovia.hospital.bean.PatientInfo;
import com.selrovia.hospital.bean.SubTypeBean;
import com.selrovia.hospital.constant.MyConstant;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.picker.MyDatePicker;
import com.selrovia.hospital.picker.MyDialogTimePicker;
import com.selrovia.hospital.picker.ScrollerNumberPicker;
import com.selrovia.hospital.util.AppManager;
import com.selrovia.hospital.util.DateTimeUtils;
import com.selrovia.hospital.util.LogUtil;
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.NativeMethodUtils;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.ToastUtil;
import com.selrovia.hospital.util.UIUtils;
import com.selrovia.hospital.view.CircularImageView;
import com.selrovia.hospital.view.DeleteDialog;
import com.selrovia.hospital.view.popupbutton.PopupAdapter;
import com.selrovia.hospital.view.popupbutton.PopupButton;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class TemperatureChartActivity extends BaseActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener {

    /**
     * Reused as a handler message code: dealResult sends it when the department request succeeds
     * but returns an empty body.
     */
    public static final int PATIENTMANAGEACTIVITY2CHATACTIVITY = 1300;
    public static final String PATIENTMANAGER2INHOSPITAL = "key_flag";
    private static final String TAG = "PatientManage-------";
    @ViewInject(R.id.rl_home)
    private RelativeLayout rl_home;
    @ViewInject(R.id.rl_menu)
    private RelativeLayout rl_menu;
    @ViewInject(R.id.tv_top_hospital)
    private TextView tv_top_hospital;
    @ViewInject(R.id.iv_photo)
    private CircularImageView iv_photo;

    //自定义PopupWindow
    private MtitlePopupWindow mtitlePopupWindow;
    @ViewInject(R.id.tv_top_title)
    private TextView tv_top_title;
    //下拉刷新的ListView
    private PullToRefreshListView listview;
    @ViewInject(R.id.progressBar)
    private ProgressBar progressBar;
    //添加患者
    @ViewInject(R.id.cb_add_patient)
    private CheckBox cbAddPatient;
    //转诊病人
    @ViewInject(R.id.cb_zhuanzhen)
    private CheckBox cb_zhuanzhen;
    //搜索病人
    @ViewInject(R.id.cb_search)
    private CheckBox cbSearch;
    //按照条件进行搜索科室的选择条件
    @ViewInject(R.id.pbtn_selector)
    private PopupButton pbtn_selector;
    //按照条件搜索下拉列表的弹出
    private LayoutInflater inflater;
    private String urlGetPatientData;
    private Context context;
    private String urlGetDepartment;
    private String urlDelPatient;
    //承接数据的列表
    private PatientBeanList patientBeanList;
    //患者数据
    private List<PatientBeanList.PatientBean> dataList = new ArrayList<PatientBeanList.PatientBean>();
    //当前的位置
    private int currPosition;
    private PatientBeanList.PatientBean clickPatientBean;
    private ListView mListView;
    private MyAdapter adapter;

    @ViewInject(R.id.tv_consultation_status)
    private TextView tv_consultation_status;
    @ViewInject(R.id.kenei_image)
    private RadioButton kenei_image;
    @ViewInject(R.id.kewai_image)
    private RadioButton rbKewai;
    @ViewInject(R.id.suizen_image)
    private RadioButton rbSuizen;
    @ViewInject(R.id.iv_msg)
    private ImageView iv_msg;
    @ViewInject(R.id.tv_patient_num)
    private TextView tvPatientNum;
    @ViewInject(R.id.tv_handle_date)
    private TextView tvHandleDate;
    @ViewInject(R.id.tv_curr_doctor)
    private TextView tvCurrDoctor;
    @ViewInject(R.id.tv_bed_num)
    private TextView tvBedNum;
    @ViewInject(R.id.cons_image)
    private RadioButton cons_image;
    @ViewInject(R.id.ll_func)
    private LinearLayout ll_func;
    /**
     * b_date and e_date are filled from the search screen only when type is 3; getPatientData
     * sends them once and then resets them to "".
     */
    private String b_date = "";
    /**
     * Set from the department popup (empty when the prompt entry is picked) and from the search
     * result when type is 4.
     */
    private String deptName = "";
    /**
     * Index 0 always holds the "select department" prompt and is followed by department names in
     * response order, so popup position 0 means no department filter.
     */
    private List<String> deptsList = new ArrayList<String>();
    private String docName = "";
    @ViewInject(R.id.iv_home)
    private ImageView iv_home;
    @ViewInject(R.id.tv_username)
    private TextView tv_username;
    @ViewInject(R.id.rb_type_radio)
    private RadioGroup rbTypeRadio;
    @ViewInject(R.id.rel_head)
    private RelativeLayout relHead;
    @ViewInject(R.id.tv_consultation_hospital)
    private TextView tv_consultation_hospital;
    private int ywtype;
    private String e_date = "";
    /**
     * Incremented each time the search screen returns a result.
     */
    private int first = 0;
    private int lrarm = -1;
    private int event_flag = -1;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs it, which is the
     * activity's main thread, so every UI update from dealResult happens here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Hidden before the switch so that every code, including unknown ones, clears the
            // loading indicator.
            progressBar.setVisibility(View.GONE);
            // Codes: 200 page parsed, 100 nothing returned, 600 request failed, 700 or 800 removal
            // result, 1200 department list ready, PATIENTMANAGEACTIVITY2CHATACTIVITY no departments,
            // requestErr and requestSuccess show the String carried in msg.obj.
            switch (msg.what) {
                case 200:
                    listview.onRefreshComplete();
                    progressBar.setVisibility(View.GONE);

                    // dealResult has already parsed the page into dataList before sending 200, so
                    // only the rebind is left to do.
                    setAdapterOrNotify();


                    break;
                case 100:
                    listview.onRefreshComplete();
                    Toast.makeText(context, "当前没有更多内容了", Toast.LENGTH_SHORT).show();

                    // For a fresh load, dealResult has already cleared dataList, so the rebind
                    // shows an empty list; when a page is being appended, the existing rows stay.
                    setAdapterOrNotify();
                    break;

                case 600:
                    listview.onRefreshComplete();
                    Toast.makeText(context, "数据请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    break;
                case 700:
                    listview.onRefreshComplete();
                    Toast.makeText(context, "移除患者成功", Toast.LENGTH_SHORT).show();
                    // List.remove(Object) drops the first element equal to the patient whose
                    // removal was requested; the reference is then nulled so no later action can
                    // reuse it.
                    dataList.remove(clickPatientBean);
                    clickPatientBean = null;

                    setAdapterOrNotify();
                    break;
                case 800:
                    listview.onRefreshComplete();
                    Toast.makeText(context, "移除患者失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    break;
                case 1200:
                    // The popup is rebuilt each time the department list arrives, so it always
                    // matches the latest deptsList.
                    View view = inflater.inflate(R.layout.popup, null);
                    ListView lv = (ListView) view.findViewById(R.id.lv);
                    final PopupAdapter popupAdapter = new PopupAdapter(context, R.layout.popup_item, deptsList, R.drawable.selector_pop_select, R.drawable.selector_pop_press);
                    lv.setAdapter(popupAdapter);
                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                            popupAdapter.setPressPostion(pos);
                            popupAdapter.notifyDataSetChanged();
                            String str = deptsList.get(pos);
                            pbtn_selector.setText(str);
                            pbtn_selector.hidePopup();
                            // Position 0 is the prompt entry, so choosing it clears the department
                            // filter instead of storing the prompt text.
                            if (pos != 0) {
                                deptName = str;
                            } else {
                                deptName = "";
                            }
                            // The reload keeps the current pageNum and addMore, because this
                            // listener does not reset them.
                            getPatientData(type, docName, patName, shift);
                        }
                    });
                    pbtn_selector.setPopupView(lv);

                    break;
                case PATIENTMANAGEACTIVITY2CHATACTIVITY:
                    Toast.makeText(context, "没有更多内容了", Toast.LENGTH_SHORT).show();
                    break;
                case MyConstant.requestErr:
                    progressBar.setVisibility(View.GONE);
                    // requestErr and requestSuccess both carry the text to show as a String in
                    // msg.obj.
                    String str2 = (String) msg.obj;
                    Toast.makeText(context, str2, Toast.LENGTH_SHORT).show();
                    break;
                case MyConstant.requestSuccess:
                    progressBar.setVisibility(View.GONE);
                    String str3 = (String) msg.obj;
                    Toast.makeText(context, str3, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }

        ;
    };
    /**
     * dealResult shows the iv_msg badge when a successful response to this URL has a body that is
     * neither empty nor "0".
     */
    private String getMsgUrl;
    private Button mCancel;
    private Button mConfirm;
    /**
     * True only after a footer pull. While false, getPatientData and dealResult clear dataList,
     * and setAdapterOrNotify installs a new adapter instead of notifying the old one.
     */
    private boolean addMore;
    /**
     * When this is 1 and the chat type passed to switchActivity2 is 2, the patient's rksid is set
     * to the current department.
     */
    private int isReceiverCons = 0;
    private int isType = 0;
    private String roled;
    /**
     * Starts at 1. It is reset to 1 on a header pull, a type change and onResume, and incremented
     * on each footer pull; for example, two footer pulls after a fresh load request page 3.
     */
    private int pageNum = 1;
    private String patName = "";
    private String shift = "";
    /**
     * The value is sent as zystatus. When it is 4, onCheckedChanged also shows the department
     * popup and requests the department list.
     */
    private int type = 1; //1 主治, 2 会诊，3.随珍, 4.科外
    private TextView content;
    private Button dialog_cancel;
    private Button dialog_confirm;
    private List<String> uidList = new ArrayList<String>();
    /**
     * First visible row, recorded when scrolling stops and restored by setAdapterOrNotify.
     */
    private int position;
    private EditText ed_reason;
    @ViewInject(R.id.tv_inHospital_ks)
    private TextView tv_inHospital_ks;
    @ViewInject(R.id.tv_inHospital_yy)
    private TextView tv_inHospital_yy;
    private DeleteDialog deleteDialog;
    /**
     * Set to 13 whenever the search screen returns data.
     */
    private int flag_reqestCode = -1;
    /**
     * Holds the yyyy-MM-dd text written by updateDateDisplay; the blood-sugar save uses it as the
     * test day and as the date part of the test time.
     */
    private String mDate;

    //移除患者
    private void delPatient() {
        // Needs clickPatientBean to be non-null. The URL is stored in urlDelPatient so that
        // dealResult can recognise the response by exact string equality.
        String delUrl = ReqUrl.ROOT_URL + "/Imgive/api/doctorApi_removeCallOnDoctor.action?uhid=" + clickPatientBean.uhid + "&doctid=" + BaseApplication.useid;
        urlDelPatient = delUrl;
        sendGetData(delUrl);
    }

    /**
     * 根据医生姓名或者患者姓名搜索患者
     */
    private void getPatientData(int type, String docName, String patName, String shift) {
        LogUtil.i("", "status=" + type + ",DrName=" + docName + ",Patient=" + patName + ",shift=" + shift);
        progressBar.setVisibility(View.VISIBLE);
        String urlKeyword = ReqUrl.doctorApi_searchPatientInHospitalByDoctorAndPatient + "?zystatus=" + type + "&ksid=" + BaseApplication.deptId + "&pageNum=" + pageNum + "&doctorStr=" + this.docName + "&patientStr=" + this.patName + "&startDate=" + b_date + "&endDate=" + e_date + "&shift=" + this.shift;
        this.docName = "";
        this.patName = "";
        b_date = "";
        e_date = "";
        this.shift = "";

        // For a fresh load, old rows are removed at once so they do not stay visible while the
        // request is in flight.
        if (dataList != null && adapter != null && !addMore) {
            dataList.clear();
            adapter.notifyDataSetChanged();
        }
        LogUtil.i(TAG, "urlGetPatientData-------->" + urlKeyword);
        // dealResult compares incoming URLs with endsWith against this value to route the patient
        // response.
        urlGetPatientData = urlKeyword;
        sendGetData(urlKeyword);
    }

    /**
     * Users with role "1" get the nurse picture as the background. A photo is loaded over it only
     * when imagUrl is non-empty.
     */
    private void initAvator() {
        if ("1".equals(BaseApplication.roled)) {
            iv_photo.setBackgroundDrawable(getResources().getDrawable(R.mipmap.nurse_image));
        }
        if (!TextUtils.isEmpty(BaseApplication.imagUrl))
            imageLoader.displayImage(BaseApplication.imagUrl, iv_photo, getOptions(), animateFirstListener);
    }

    /**
     * Rebuilds deptsList from scratch with the prompt first. When data is null or empty, only the
     * prompt remains, so the popup offers a single entry.
     */
    private void parseDeptJson(String response) {
        Gson gson = new Gson();
        DeptBeanList bean = gson.fromJson(response, DeptBeanList.class);
        deptsList.clear();
        deptsList.add(UIUtils.getString(R.string.SelectDepartmentPlease));
        if (bean.data != null && bean.data.size() > 0) {
            for (int i = 0; i < bean.data.size(); i++) {
                deptsList.add(bean.data.get(i).ksname);
            }
        }
    }

    /**
     * Expects a top-level JSON array of PatientBeanIntl. Dates are read in the form of an
     * abbreviated month, day, year and 12-hour time with an AM/PM marker.
     */
    private void parseJson(String jsonObject) {
        Gson gson = new GsonBuilder()
                .setDateFormat("MMM dd, yyyy h:mm:ss a")
                .create();
        List<PatientBeanIntl> list2 = new ArrayList<PatientBeanIntl>();
        Type type = new TypeToken<ArrayList<PatientBeanIntl>>() {
        }.getType();
        List<PatientBeanIntl> list = gson.fromJson(jsonObject, type);
        if (patientBeanList == null) {
            patientBeanList = new PatientBeanList();
        } else {
            // patientBeanList.data holds only the latest page, while dataList accumulates pages.
            patientBeanList.data.clear();
        }
        for (PatientBeanIntl patientBeanIntl : list) {
            PatientBeanList.PatientBean patientBean = new PatientBeanList.PatientBean(patientBeanIntl);
            patientBeanList.data.add(patientBean);
        }
        // Always appends, so replacing the list relies on dealResult having cleared dataList first
        // when addMore is false.
        dataList.addAll(patientBeanList.data);
    }

    /**
     * When appending, the existing adapter is notified so the rows already loaded stay in place.
     * Otherwise a new adapter is set, which rebinds the whole list.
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
        // setOnScrollListener replaces any earlier listener, so repeated calls do not stack
        // listeners.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    position = mListView.getFirstVisiblePosition();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // Restores the first visible row saved when scrolling stopped; that position already
        // counts the header row. Without it, appending a page would jump back to
        // the top.
        mListView.setSelection(position);
    }

    /**
     * Caches the row's text views once per inflated row, so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView tv_bed_num;
        TextView tv_name;
        TextView tv_gender;
        TextView tv_age;
        TextView tv_in_diagnose;
        TextView tv_inhos_time;

        public ViewHolder(View view) {
            tv_bed_num = view.findViewById(R.id.tv_bed_num);
            tv_name = view.findViewById(R.id.tv_name);
            tv_gender = view.findViewById(R.id.tv_gender);
            tv_age = view.findViewById(R.id.tv_age);
            tv_in_diagnose = view.findViewById(R.id.tv_in_diagnose);
            tv_inhos_time = view.findViewById(R.id.tv_inhos_time);
        }
    }

    /**
     * 设置添加患者按钮的文字和图标
     */
    private void showInhos(int i) {
        Drawable drawable = null;
        if (i == 1) {
            cbAddPatient.setText(R.string.admission);
            drawable = UIUtils.getDrawable(R.mipmap.icon_zhuyuan);
        } else if (i == 2) {
            cbAddPatient.setText(R.string.add_follow);
            drawable = UIUtils.getDrawable(R.mipmap.icon_addsuifang);
        }
        // setCompoundDrawables draws a drawable using the bounds it already has, so the bounds are
        // set to the intrinsic minimum size; without them the icon would have zero size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        cbAddPatient.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * 跳转activity
     */
    private void switchActivity(Class c, int id, String isInhos) {
        Intent i = new Intent(context, c);
        if (clickPatientBean != null) {
            PatientInfo item = new PatientInfo();
            item.uid = "" + clickPatientBean.uid;
            item.username = clickPatientBean.username;
            item.hospitalid = BaseApplication.hospitalid;
            item.mobile = clickPatientBean.mobile;
            item.bednumber = clickPatientBean.bednumber;
            item.inhosnumber = clickPatientBean.inhosnumber;
            item.inhostime = clickPatientBean.inhostime;
            item.outhostime = clickPatientBean.outhostime;
            item.name = clickPatientBean.name;
            item.sex = clickPatientBean.sex;
            try {
                item.age = clickPatientBean.age;
            } catch (Exception e) {
                item.age = "0";
                e.printStackTrace();
            }
            item.province = clickPatientBean.province;
            item.location = clickPatientBean.location;
            item.email = clickPatientBean.email;
            item.doctor = clickPatientBean.doctname;
            item.doctid = clickPatientBean.doctid;
            item.head = clickPatientBean.head;
            item.zyid = clickPatientBean.zyid;
            item.uhid = clickPatientBean.uhid;
            item.currDept = clickPatientBean.ksname;
            item.zystatus = clickPatientBean.zystatus;
            i.putExtra("clickPatientInfo", item);
            clickPatientBean = null;
        }
        i.putExtra("chatType", id);
        i.putExtra("type", type);
        i.putExtra("isInhos", isInhos);
        startActivity(i);
    }

    /**
     * 跳转activity
     */
    private void switchActivity2(Class c, int type) {
        Intent i = new Intent(context, c);
        i.putExtra("clickPatientBean", clickPatientBean);
        i.putExtra("chatType", type);
        if (this.type == 4) {
            i.putExtra("isKeWai", 1);
        } else {
            i.putExtra("isKeWai", 0);
        }
        if (type == 2) {
            // Writing rksid needs clickPatientBean to be non-null whenever the chat type is 2 and
            // isReceiverCons is 1.
            if (isReceiverCons == 1) {
                clickPatientBean.rksid = BaseApplication.deptId;
            }
        }
        if (this.type == 1) {
            i.putExtra("key_flag", 10);
        } else if (this.type == 3) {
            i.putExtra("key_flag", 11);
        }
        i.putExtra("index", 1);
        clickPatientBean = null;
        startActivity(i);
    }

    @Override
    public void dealResult(String response, int code, String error, String path, String url) {
        super.dealResult(response, code, error, path, url);
        if (url.endsWith(urlGetPatientData)) {
            // Code 0 with an empty body is reported as an error and stops here; the handler
            // never runs, so the pull-to-refresh spinner is ended here.
            if (code == 0 && TextUtils.isEmpty(path)) {
                listview.onRefreshComplete();
                progressBar.setVisibility(View.GONE);
                Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
                return;
            }
            // Code 1 is success. The date filters are cleared again, and both lists are emptied
            // for a fresh load before the new page is parsed into them.
            if (1 == code) {
                b_date = "";
                e_date = "";
                if (patientBeanList != null && !addMore) {
                    patientBeanList.data.clear();
                }
                if (dataList != null && !addMore) {
                    dataList.clear();
                }
                if (path != null && !"".equals(path)) {
                    parseJson(path);
                    handler.sendEmptyMessage(200);
                } else {
                    handler.sendEmptyMessage(100);
                }


            } else {
                // Any code other than 0-with-empty-path and 1 is reported through code 600 with a
                // generic failure toast.
                handler.sendEmptyMessage(600);
            }
        } else if (url.equals(urlDelPatient)) {
            if (1 == code) {
                handler.sendEmptyMessage(700);
            } else {
                handler.sendEmptyMessage(800);
            }
        } else if (url.equals(urlGetDepartment)) {
            if (1 == code) {
                if (path != null && !"".equals(path)) {
                    parseDeptJson(response);
                    handler.sendEmptyMessage(1200);
                } else {
                    handler.sendEmptyMessage(PATIENTMANAGEACTIVITY2CHATACTIVITY);
                }

            } else {
                handler.sendEmptyMessage(600);
            }
        } else if (url.equals(getMsgUrl)) {
            if (1 == code) {
                // A body of "0" counts as nothing new, the same as an empty or null body.
                if ("".equals(path) || path == null || "0".equals(path)) {
                    iv_msg.setVisibility(View.GONE);
                } else {
                    iv_msg.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void dismissProgressBar() {
        if (progressBar.isShown()) {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200 && data != null) {
            docName = data.getStringExtra("doc_name");
            patName = data.getStringExtra("pat_name");
            flag_reqestCode = 13;
            Log.d(TAG, "onActivityResult:------data " + data.toString());
            // Type 3 adds a date range and shift, type 4 a department name, and the other types
            // use only the doctor and patient names.
            if (type == 3) {
                b_date = data.getStringExtra("b_date");
                e_date = data.getStringExtra("e_date");
                shift = data.getStringExtra("shift");
            } else if (type == 4) {
                deptName = data.getStringExtra("dept_name");
            }
            first++;

        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            default:
                break;
            case R.id.cons_image:   //会诊
                type = 2;
                if ("0".equals(BaseApplication.roled)) {
                    cbAddPatient.setVisibility(View.GONE);
                }
                showInhos(1);
                tvPatientNum.setVisibility(View.GONE);
                tv_username.setVisibility(View.GONE);
                tv_top_hospital.setVisibility(View.GONE);
                cb_zhuanzhen.setVisibility(View.GONE);

                cbAddPatient.setVisibility(View.GONE);
                cbSearch.setVisibility(View.GONE);
                tvBedNum.setVisibility(View.GONE);
                tv_consultation_status.setText(R.string.huizhenzt);
                tvHandleDate.setText(R.string.zhuyuantime);
                tvCurrDoctor.setText(R.string.zhuzhiyisheng);
                tv_inHospital_ks.setVisibility(View.VISIBLE);
                tv_inHospital_yy.setVisibility(View.VISIBLE);
                tv_consultation_status.setVisibility(View.VISIBLE);
                break;
            case R.id.kenei_image:  //主治
                type = 1;
                cbAddPatient.setVisibility(View.VISIBLE);
                if ("0".equals(BaseApplication.roled))
                    cbAddPatient.setVisibility(View.VISIBLE);

                // roled is copied from BaseApplication in onResume, so it must have run before
                // this comparison.
                if (roled.equals("0")) {
                    cb_zhuanzhen.setVisibility(View.VISIBLE);
                } else {
                    cb_zhuanzhen.setVisibility(View.VISIBLE);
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
            case R.id.suizen_image:   //随珍
                type = 3;
                cb_zhuanzhen.setVisibility(View.GONE);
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
                break;
        }
        if (type == 4) {
            ll_func.setVisibility(View.GONE);
            pbtn_selector.setVisibility(View.VISIBLE);

            String url = ReqUrl.ROOT_URL + "/Imgive/api/branchApi_searchBranch.action?hospitalid=" + BaseApplication.hospitalid;
            urlGetDepartment = url;
            sendGetData(url);

        } else {
            ll_func.setVisibility(View.VISIBLE);
            pbtn_selector.setVisibility(View.GONE);
        }
        // A tab change always starts again from page 1 and replaces the list instead of appending.
        pageNum = 1;
        addMore = false;
        getPatientData(type, docName, patName, shift);
    }

    @ViewInject(R.id.tv_curre_status)
    private TextView tv_curre_status;

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.rl_menu:
                mtitlePopupWindow.showAsDropDown(relHead);
                break;
            case R.id.rl_home:
                startActivity(new Intent(context, HomeActivity.class));
                finish();
                break;
            case R.id.cb_search:
                intent = new Intent(context, SearchActivity.class);
                intent.putExtra("chatType", type);
                // The request code 200 is the one onActivityResult checks to apply the returned
                // search filters.
                startActivityForResult(intent, 200);
                break;
            case R.id.cb_zhuanzhen:
                MtitlePopupWindow.setLastViewID(MtitlePopupWindow.OutsideHospitalActivity_INT);
                intent = new Intent(context, OutsideHospitalActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_photo:
                BaseApplication.getMtitlePopupWindowInstance(TemperatureChartActivity.this).funClick(MtitlePopupWindow.CenterActivity_INT);
                break;
            case R.id.cb_add_patient:
                switchActivity2(AddPatientActivity.class, type);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_temperature_chart);
        x.view().inject(this);
        context = this;
        inflater = LayoutInflater.from(this);
        getIntent().getIntExtra("type", 0);
        tv_top_title.setText("体温单");
        rl_menu.setOnClickListener(this);
        iv_photo.setOnClickListener(this);
        cbSearch.setOnClickListener(this);
        initAvator();
        mtitlePopupWindow = BaseApplication.getMtitlePopupWindowInstance(this);
        listview = (PullToRefreshListView) findViewById(R.id.listview);
        mListView = listview.getRefreshableView();
        // BOTH enables header and footer pulls. The labels set below apply to the footer (end)
        // loading layout only.
        listview.setMode(PullToRefreshBase.Mode.BOTH);
        listview.getLoadingLayoutProxy(false, true).setPullLabel(UIUtils.getString(R.string.pull_refresh));
        listview.getLoadingLayoutProxy(false, true).setRefreshingLabel(UIUtils.getString(R.string.pull_loading));
        listview.getLoadingLayoutProxy(false, true).setReleaseLabel(UIUtils.getString(R.string.pull_putdown));
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A header pull reloads page 1 and replaces the list; a footer pull requests the
                // next page and appends it.
                if (listview.isHeaderShown()) {
                    pageNum = 1;
                    addMore = false;
                } else {
                    pageNum++;
                    addMore = true;
                }
                getPatientData(TemperatureChartActivity.this.type, docName, patName, shift);
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(TemperatureChartActivity.this, AddTemperatureChartActivity.class);
                // The ListView counts the pull-to-refresh header as row 0, so tapping the first
                // patient gives position 1, which maps to dataList index 0.
                intent.putExtra("PatientBean", (Serializable) dataList.get(position - 1));
                startActivity(intent);
            }
        });
        mListView.setHeaderDividersEnabled(false);
        mListView.setFooterDividersEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the shared popup when the activity leaves the foreground, so it does not stay
        // attached to a window that is going away.
        if (mtitlePopupWindow.isShowing()) {
            mtitlePopupWindow.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        roled = BaseApplication.roled;
        if (type == 3) {
            showInhos(2);
        } else {
            showInhos(1);
        }
        pageNum = 1;
        addMore = false;
        getPatientData(type, docName, patName, shift);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        return super.onTouchEvent(event);
    }

    /**
     * 显示添加血糖对话框
     */
    private void showXtDialog() {
        initDateTime();
        AlertDialog addDialog = new AlertDialog.Builder(this).create();
        View dialog_xt = View.inflate(this, R.layout.dialog_xt, null);
        EditText ed_xt = (EditText) dialog_xt.findViewById(R.id.ed_xt);
        MyDialogTimePicker timePicker = (MyDialogTimePicker) dialog_xt.findViewById(R.id.timePicker);
        ScrollerNumberPicker picker = (ScrollerNumberPicker) dialog_xt.findViewById(R.id.picker);

        ArrayList<String> lists = new ArrayList<>();
        if (BaseApplication.subTypeList != null) {
            for (SubTypeBean c : BaseApplication.subTypeList) {
                lists.add(c.getTitle());
            }
        }
        picker.setData(lists);

        dialog_xt.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDialog.dismiss();
            }
        });
        dialog_xt.findViewById(R.id.save_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String blood = ed_xt.getText().toString().trim();
                if (TextUtils.isEmpty(blood)) {
                    ToastUtil.showToast("血糖值不许为空");
                    return;
                }
                // The test time combines mDate with the picker's hour and minute and the current
                // clock second; for example, hour 8, minute 5 and second 3 append " 08:05:03" to
                // the date.
                long currentTime = MyTime.getTimeByStr2(String.format(mDate + " %02d:%02d:%02d", timePicker.getCurrentHour(), timePicker.getCurrentMinute(), DateTimeUtils.getSecond(System.currentTimeMillis())));
                addXT(addDialog, blood, currentTime, picker.getSelected(), 0);
                addDialog.dismiss();
            }
        });
        //日期的展示
        TextView tvDate = (TextView) dialog_xt.findViewById(R.id.tv_date);
        updateDateDisplay(tvDate);
        tvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(tvDate);
            }
        });

        addDialog.setView(dialog_xt);
        addDialog.setCancelable(false);
        addDialog.show();
    }
    /**
     * 添加单个病人的血糖
     */
    private void addXT(AlertDialog addDialog, String countStr, long strTime, int subtype, final int isKewai) {
        String xt = countStr.trim();
        float bloodNum = 0f;
        if (TextUtils.isEmpty(xt)) {
            Toast.makeText(context, UIUtils.getString(R.string.InputGlucoseValuePlease), Toast.LENGTH_SHORT).show();
        } else {
            bloodNum = Float.parseFloat(xt);
            if (bloodNum > 50.0 || bloodNum < 0.1) {
                Toast.makeText(context, UIUtils.getString(R.string.InvalidGlucoseValue), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (addDialog != null) {
            addDialog.dismiss();
        }


        progressBar.setVisibility(View.VISIBLE);
        // Needs clickPatientBean to be non-null and subtype to be a valid index into
        // BaseApplication.subTypeList.
        final BloodSugarBean bloodSugarBean = new BloodSugarBean(clickPatientBean.uid + "", clickPatientBean.bednumber, clickPatientBean.name, clickPatientBean.doctname, clickPatientBean.inhosnumber, clickPatientBean.patientHISId, clickPatientBean.wandaihao, clickPatientBean.subtype, countStr, strTime);
        bloodSugarBean.uhid = clickPatientBean.uhid;
        // Replaces the subtype passed to the constructor with the one chosen in the picker.
        bloodSugarBean.subtype = BaseApplication.subTypeList.get(subtype).getSubtype();
        bloodSugarBean.testtime = strTime;
        bloodSugarBean.addName = BaseApplication.rolename;
        bloodSugarBean.addtime = strTime;
        bloodSugarBean.testday = mDate;
        bloodSugarBean.valuetype = 0;
        bloodSugarBean.ksid = BaseApplication.deptId;
        bloodSugarBean.hospitalid = BaseApplication.hospitalid;
        bloodSugarBean.eatmarkcommit = 0;
        bloodSugarBean.doctid = BaseApplication.useid;
        bloodSugarBean.addsf = 2;
        // Stored rounded to one decimal, while the constructor received the raw text; for example,
        // "5.67" becomes "5.7".
        bloodSugarBean.bloodSugarValue = String.format("%.1f", bloodNum);
        bloodSugarBean.yytime = 0L;
        BloodSugarBeanIntl intl = new BloodSugarBeanIntl(bloodSugarBean);
        // The bean is converted to BloodSugarBeanIntl and passed, together with the handler, to
        // NativeMethodUtils.addXt.
        NativeMethodUtils.addXt(handler, intl);

    }

    /**
     * 日期选择器
     */
    private void showDatePicker(final TextView tv) {
        if (context == null) {
            return;
        }
        final AlertDialog mDialog = new AlertDialog.Builder(this).create();
        View view = View.inflate(context, R.layout.dialog_date_picker, null);
        final MyDatePicker datePicker = (MyDatePicker) view.findViewById(R.id.datepicker);
        final TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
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
        Button sureBtn = (Button) view.findViewById(R.id.save_btn);
        Button cancelBtn = (Button) view.findViewById(R.id.cancel_btn);
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != datePicker) {
                    mYear = datePicker.getYear();
                    mMonth = datePicker.getMonth() - 1;
                    mDay = datePicker.getDayOfMonth();
                    // 更新日期
                    updateDateDisplay(tv);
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

    /**
     * Loads today's date; the month comes from Calendar.MONTH and is zero-based.
     */
    private void initDateTime() {
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR); // 获取当前年份
        mMonth = c.get(Calendar.MONTH);// 获取当前月份
        mDay = c.get(Calendar.DAY_OF_MONTH);// 获取当日期
    }

    private int mYear;
    private int mMonth;
    private int mDay;

    /**
     * Formats the date as yyyy-MM-dd with zero padding; month index 2 becomes "03" and day 7
     * becomes "07". The text is also copied into mDate, which the blood-sugar save reads.
     */
    private void updateDateDisplay(TextView tv) {
        String mDate1 = mYear + "-";
        if ((mMonth + 1) < 10) {
            mDate1 += "0" + (mMonth + 1);
        } else {
            mDate1 += String.valueOf(mMonth + 1);
        }
        mDate1 += "-";
        if (mDay < 10) {
            mDate1 += "0" + mDay;
        } else {
            mDate1 += mDay;
        }
        tv.setText(mDate1);
        mDate = tv.getText().toString().trim();
    }


    /**
     * Reads the activity's dataList field directly, so adding to or clearing that list followed by
     * notifyDataSetChanged updates the rows. getItem returns the position, not the patient.
     */
    private class MyAdapter extends BaseAdapter {
        public MyAdapter(List<PatientBeanList.PatientBean> dataList) {
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when the ListView offers no recycled view; recycled rows
            // reuse the ViewHolder stored in their tag.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_temperature_chart, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();
            }

            PatientBeanList.PatientBean bean = dataList.get(position);

            // 初始化布局View
            holder.tv_bed_num.setText(StringUtils.getString(bean.bednumber));
            holder.tv_name.setText(StringUtils.getString(bean.name));
            // Sex "1" shows 男, and any other value, including an empty one, shows 女.
            holder.tv_gender.setText(StringUtils.getString(bean.sex).equals("1") ? "男" : "女");
            // An empty age shows blank text instead of being passed to getAgeStr.
            holder.tv_age.setText(!StringUtils.getString(bean.age).equals("") ? NativeMethodUtils.getAgeStr(bean.age) : "");
            holder.tv_inhos_time.setText(MyTime.getDate(bean.inhostime));
            return convertView;
        }
    }

}
