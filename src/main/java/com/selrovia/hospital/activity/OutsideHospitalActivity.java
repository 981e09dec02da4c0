/*
 * Shows a pageable list of patient referrals for the signed-in department and lets the user act on
 * incoming ones. The radio group picks incoming (type "4", queried by receiving department) or
 * outgoing (type "5", queried by originating department), and the popup selector picks a status
 * code that is sent as zzType. List requests go out through sendGetData and come back in
 * dealResult, which matches the response URL; results are parsed into dataList, which MyAdapter
 * shares by reference, and the main-thread handler then ends the pull-to-refresh and redraws.
 * Long-pressing a pending incoming row opens an accept/refuse popup, then a confirmation dialog
 * whose confirm posts the decision in acceptPatient. The shared field pageNum decides whether
 * results replace the list (page 1) or are appended.
 */
package com.selrovia.hospital.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.adapter.MyBaseAdapter;
import com.selrovia.hospital.bean.OutPatientBean;
import com.selrovia.hospital.bean.PatientBeanList;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.util.AppManager;
import com.selrovia.hospital.util.ConnectionUtils;
import com.selrovia.hospital.util.DensityUtil;
import com.selrovia.hospital.util.LogUtil;
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.ToastShow;
import com.selrovia.hospital.util.UIUtils;
import com.selrovia.hospital.view.DeleteDialog;
import com.selrovia.hospital.view.popupbutton.PopupAdapter;
import com.selrovia.hospital.view.popupbutton.PopupButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Serves as its own click listener for the header views and the popup's accept/refuse items, and
 * as the radio group's listener.
 */
public class OutsideHospitalActivity extends BaseActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener{

    private static final String TAG="OutsideHospitalActivity";
    @ViewInject(R.id.rl_menu)
    private RelativeLayout rl_menu;
    @ViewInject(R.id.iv_home)
    private ImageView iv_home;
    @ViewInject(R.id.rl_home)
    private RelativeLayout rl_home;
    @ViewInject(R.id.tv_top_title)
    private TextView tv_top_title;
    @ViewInject(R.id.iv_msg)
    private ImageView iv_msg;
    @ViewInject(R.id.rel_head)
    private RelativeLayout relHead;
    @ViewInject(R.id.progressBar)
    private ProgressBar progressBar;
    @ViewInject(R.id.iv_photo)
    private ImageView iv_photo;
    @ViewInject(R.id.listview)
    private PullToRefreshListView listview;
    @ViewInject(R.id.rb_show_radio)
    private RadioGroup rb_show_radio;
    /**
     * Its displayed text is the only source of the status filter; getSptype reads it back and maps
     * it to a code.
     */
    @ViewInject(R.id.pbtn_selector)
    private PopupButton pbtn_selector;
    /** 菜单类 */
    private MtitlePopupWindow mtitlePopupWindow;
    /**
     * Inner ListView of the pull-to-refresh widget; its item positions are one higher than
     * dataList indexes, so click handlers subtract one.
     */
    private ListView mListView;
    private String sptext;
    private DeleteDialog deleteDialog;
    private EditText ed_liyou;
    /**
     * Both dialogs reuse these two fields, and each dialog reassigns them when it is built.
     */
    private Button dialog_confirm, dialog_cancel;
    /** 数据适配器*/
    private MyAdapter adapter;
    /**
     * MyAdapter holds this same list object, so clearing or appending here is what the list shows
     * after notifyDataSetChanged.
     */
    private List<OutPatientBean> dataList = new ArrayList<>();
    /**
     * Order matters: getSptype and the selector's item click map index 0 to "3", 1 to "0", 2 to
     * "1" and 3 to "2".
     */
    public String []  dataset = UIUtils.getResources().getStringArray(R.array.out_zhuanzhen);

    private Context context;
    private String getMsgUrl;
    private PopupWindow popupWindow;
    /**
     * 转诊相关类型 4=选择转入，5选择转出
     */
    private String sptype = "3", type = "4";
    /**
     * Stays -1 until accept or refuse is tapped; acceptPatient's success branch reads this field,
     * not its own parameter.
     */
    private int acceptType = -1;//初始化

    /**
     * Kept so dealResult can recognise a response by exact string equality with the URL that was
     * sent.
     */
    private String url_getData;
    private String url_refuse;
    /**
     * switchActivity puts the value 12 under this key.
     */
    public static final String OUTSIDEHOSPITAL2ADDPATIENT = "key_flag_ac";//跳转添加患者传值
    /**
     * Created in a field initializer, so it is bound to the looper of the thread that builds the
     * activity. Every message first hides the progress bar; what 100 = no more data, 200 = redraw
     * list, 300 = failure toast, 600 = stop refresh only, 700 = success and close popup, 800 =
     * chat-status failure; any other value only hides the bar.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissProgressBar();
            switch (msg.what) {
                case 100:
                    Toast.makeText(context, "当前没有更多内容了", Toast.LENGTH_SHORT).show();
                    listview.onRefreshComplete();
                    setAdapterOrNotify();
                    break;
                case 200:
                    listview.onRefreshComplete();
                    setAdapterOrNotify();
                    break;
                case 300:
                    listview.onRefreshComplete();
                    Toast.makeText(context, "数据处理失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    break;
                case 600:
                    listview.onRefreshComplete();
                    break;
                case 700:
                    listview.onRefreshComplete();
                    Toast.makeText(context, "数据处理成功", Toast.LENGTH_SHORT).show();
                    dismissPopuWindow();
                    break;
                case 800:
                    listview.onRefreshComplete();
                    Toast.makeText(context, "获取患者聊天状态失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }

        }
    };
    /**
     * 1 means a fresh query that replaces the list; pull-up raises it by one and appends.
     */
    private int pageNum = 1;
    /**
     * Set on pull-up and cleared in setAdapterOrNotify after each redraw.
     */
    private boolean addMore;
    /**
     * Row chosen by the last long-press; the dialogs, acceptPatient and switchActivity all read
     * it.
     */
    private OutPatientBean clickPatientBean;
    /**
     * Static, so shared by all instances; initView sets 1 when newRoled is 2 and 2 when newRoled
     * is 1, otherwise it keeps its last value.
     */
    private static int addsf;

    /**
     * 取消popwindow，先判断是否存在
     */
    private void dismissPopuWindow() {
        // Nulling the field after dismiss lets later checks see no popup, so calling this twice or
        // before any popup exists does nothing.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }


    /**
     * 加载头像
     */
    private void initAvator() {
        //如果是护士，设置护士头像
        if ("1".equals(BaseApplication.roled)) {
            // Nurses (role "1") get the built-in nurse image as a background; if a remote avatar
            // URL is set it is then loaded into the same view.
            iv_photo.setBackgroundDrawable(this.getResources().getDrawable(R.mipmap.nurse_image));
        }

        if (!TextUtils.isEmpty(BaseApplication.imagUrl)) {
            imageLoader.displayImage(BaseApplication.imagUrl, iv_photo, getOptions(), animateFirstListener);
        }

    }

    /**
     * 从后台获取数据，保存在dataList中
     */
    private void initData(String type, String servType) {
        // Shown for every list request; a handler message or dismissProgressBar hides it.
        progressBar.setVisibility(View.VISIBLE);
        // Any type other than "4" or "5" (the stay tab sets "3") leaves url_getData unchanged, so
        // the previous query is sent again. Example: type "4", servType "1", pageNum 2 builds
        // ...zzType=1&zzStatus=1&pageNum=2&reksid=<deptId>.
        if (type.equals("4")) {
            //转入：按接收科室查询
            url_getData = ReqUrl.ROOT_URL + "/Imgive/api/patientInHospitalApi_searchReferral.action?zzType=" + servType + "&zzStatus=1&pageNum=" + pageNum + "&reksid=" + BaseApplication.deptId;
        } else if (type.equals("5")) {
            //转出：按发起科室查询
            url_getData = ReqUrl.ROOT_URL + "/Imgive/api/patientInHospitalApi_searchReferral.action?zzType=" + servType+ "&zzStatus=1&pageNum="+ pageNum+ "&orksid=" + BaseApplication.deptId;
        }
        LogUtil.e("",url_getData);
        sendGetData(url_getData);
    }

    private void initMsg() {
        // Unread-message count request; dealResult recognises its response by getMsgUrl.
        getMsgUrl = "http://msg.example/index.php?app=msglist&checkcode=YOUR_CHECK_CODE"
                + "&method=getNoReadMsgNumber&usesf=1&useid=" + BaseApplication.useid;
        sendGetData(getMsgUrl);
    }

    /**
     * 当页等于1的时候，清空列表
     */
    private void clearList() {
        // On later pages the list is kept so new results are appended after it.
        if (pageNum == 1) {
            dataList.clear();
        }
    }

    /**
     * 自定义解析json
     *
     * @param json
     */
    private void parseJson(String json) {
        // A null body still empties the list on page 1, so stale rows do not remain.
        if (json == null) {
            clearList();
            Toast.makeText(context, "暂无数据", Toast.LENGTH_SHORT).show();
            return;
        }

        Gson gson = new Gson();
        //封装数据
        List<OutPatientBean> beanList = gson.fromJson(json, new TypeToken<List<OutPatientBean>>() {}.getType());
        // Clearing after parsing means old page-1 rows are replaced only once the new body has
        // been read.
        clearList();
        // An empty page past the first keeps the rows already shown and only shows the toast.
        if (beanList == null || beanList.size() == 0) {
            Toast.makeText(context, "暂无数据", Toast.LENGTH_SHORT).show();
        } else if (beanList != null && beanList.size() != 0) {
            dataList.addAll(beanList);
            // The redraw is posted to the handler instead of done here, so setAdapterOrNotify runs
            // on the handler's thread.
            handler.sendEmptyMessage(200);
        }
        Log.d(TAG, "parseJson: dataList.size------------"+dataList.size());
    }


    /**
     * 创建或刷新适配器
     */
    private void setAdapterOrNotify() {
        // The adapter is created on the first redraw with the shared list; later redraws only
        // notify it.
        if (adapter == null) {
            adapter = new MyAdapter(context, dataList);
            mListView.setAdapter(adapter);
            listview.onRefreshComplete();
        } else {
            adapter.notifyDataSetChanged();
            listview.onRefreshComplete();
        }
        addMore = false;
    }

    /**
     * 办理住院、拒绝住院、点击后弹出Dialog
     * @param contentStr 内容
     */
    private void showHospitalDialog(String contentStr) {
        // A new dialog is built on each call, and the dialog-button fields point at its buttons.
        DeleteDialog hospitalDialog = new DeleteDialog(this);
        hospitalDialog.setContentView(R.layout.layout_dialog);
        dialog_confirm = (Button) hospitalDialog.findViewById(R.id.dialog_confirm);
        dialog_cancel = (Button) hospitalDialog.findViewById(R.id.dialog_cancel);

        TextView tvDialog = (TextView) hospitalDialog.findViewById(R.id.content);
        // A referral whose zzStatus is 2 always gets the transfer-department question, whatever
        // text was passed in.
        if (2 == clickPatientBean.getZzStatus()) {

            tvDialog.setText("是否办理转科?");
        } else
            tvDialog.setText(contentStr);


        dialog_confirm.setOnClickListener(new View.OnClickListener() {//确认
            @Override
            public void onClick(View v) {
                // Uses acceptType as set by the accept or refuse tap that opened this dialog.
                acceptPatient(acceptType);
                if (hospitalDialog != null && hospitalDialog.isShowing()) {
                    hospitalDialog.dismiss();
                }
            }
        });

        dialog_cancel.setOnClickListener(new View.OnClickListener() {//取消

            @Override
            public void onClick(View v) {
                if (hospitalDialog != null && hospitalDialog.isShowing()) {
                    hospitalDialog.dismiss();
                }
            }
        });
        hospitalDialog.show();
    }

    /**
     * 弹出接收/拒绝选择popwindow
     *
     * @param parent
     * @param view
     */
    private void showPopupWindow(final AdapterView<?> parent, final View view) {
         /*测量控件的位置*/
        int[] location = new int[2];
        // Screen position of the long-pressed row; its y coordinate places the popup.
        view.getLocationOnScreen(location);
        View contentView = View.inflate(context, R.layout.item_popup_outside, null);
        TextView tvAccept = (TextView) contentView.findViewById(R.id.tv_accept);
        TextView tvRefuse = (TextView) contentView.findViewById(R.id.tv_refuse);

        // Both options go to this activity's onClick, which tells them apart by view id.
        tvAccept.setOnClickListener(this);
        tvRefuse.setOnClickListener(this);

        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //设置popupWindow的显示坐标，将popupwindow显示在view的上方
        int yPos = location[1] - UIUtils.dip2px(38);
        // x is half the row's width, measured from the left edge of the screen.
        popupWindow.showAtLocation(parent, Gravity.LEFT | Gravity.TOP, view.getWidth() / 2, yPos);

    }
    /**
     * 弹出拒绝理由
     */
    private void showReasonDialog() {
        // Builds a refusal dialog with a reason field; confirm sends a GET with zzStatus=2, and
        // dealResult handles the response under url_refuse by reloading page 1.
        deleteDialog = new DeleteDialog(this);
        deleteDialog.setContentView(R.layout.outside_dialog);
        dialog_confirm = (Button) deleteDialog.findViewById(R.id.dialog_confirm);
        dialog_cancel = (Button) deleteDialog.findViewById(R.id.dialog_cancel);
        ed_liyou = (EditText) deleteDialog.findViewById(R.id.ed_liyou);

        dialog_confirm.setOnClickListener(new View.OnClickListener() {//确认
            @Override
            public void onClick(View v) {
                String content = ed_liyou.getText().toString().trim();
                url_refuse = ReqUrl.ROOT_URL + "/Imgive/api/doctorApi_dealReferral.action"
                        + "?id=" + clickPatientBean.getId() + "&doctid=" + BaseApplication.dmid
                        + "&zzStatus=2" + "&dealMsg=" + Uri.encode(content);
                sendGetData(url_refuse);
                Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
                deleteDialog.dismiss();

                // The guard makes the second dismiss call do nothing once the dialog is already
                // closed.
                if (deleteDialog != null && deleteDialog.isShowing()) {
                    deleteDialog.dismiss();
                }
            }
        });
        deleteDialog.show();
    }
    /**
     * 跳转
     *
     * @param claz
     */
    private void switchActivity(Class claz, int chatType) {
        // Passes the last long-pressed referral when there is one, plus chatType, the value 12
        // under OUTSIDEHOSPITAL2ADDPATIENT, and shift 1.
        Intent intent = new Intent(context, claz);
        if (clickPatientBean != null) {
            intent.putExtra("patient_key", clickPatientBean);
        }
        intent.putExtra("chatType", chatType);
        intent.putExtra(OUTSIDEHOSPITAL2ADDPATIENT, 12);
        intent.putExtra("shift", 1);
        startActivity(intent);
    }

    /**
     * Dispatches each response by comparing its URL with the three stored request URLs; code 1
     * means success for each of them.
     */
    @Override
    public void dealResult(String key, int code, String msg,
                           String result, String response_url) {
        //汇总请求
        if (response_url.equals(url_getData)) {
            // On page 1 the old rows are cleared and redrawn before the result is checked, so a
            // failed reload shows an empty list rather than stale rows.
            if (dataList != null) {
                clearList();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            // On failure only the refresh indicator is stopped; on later pages the rows already
            // loaded stay.
            if (1 != code) {
                handler.sendEmptyMessage(600);
                return;
            }
            // A non-empty body is parsed and redrawn; an empty body shows the no-more-content
            // toast through message 100.
            if (result != null && !"".equals(result)) {//请求成功，返回的数据不为空，
                parseJson(result);
                handler.sendEmptyMessage(200);
            } else {
                handler.sendEmptyMessage(100);
            }

        } else if (response_url.equals(url_refuse)) {
            if (1 == code) {
                // After a successful refusal the list reloads from page 1 with the current tab and
                // selector filter, so the row's new state appears.
                pageNum = 1;
                initData(type, getSptype());
                ToastShow.toastShow(context, "拒绝成功");
            } else {
                handler.sendEmptyMessage(600);
            }
        } else if (response_url.equals(getMsgUrl)) {
            if (1 == code) {
                // The unread badge is hidden only for a successful empty, null or "0" result; any
                // other count leaves it as it is.
                if ("".equals(result) || result == null || "0".equals(result))//隐藏未读消息
                    iv_msg.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void dismissProgressBar() {
        progressBar.setVisibility(View.GONE);
    }
    /**
     * Reads the selector text and compares it with the dataset entries; text that matches none
     * gives "3". Example: text equal to dataset[3] returns "2". Also stores the result in sptype
     * and the text in sptext.
     */
    public  String getSptype() {
        sptext = pbtn_selector.getText().toString().trim();
        sptype = "3";//默认
        if (sptext.equals(dataset[0])) {

            sptype = "3";
        } else if (sptext.equals(dataset[1])) {

            sptype = "0";
        } else if (sptext.equals(dataset[2])) {
            sptype = "1";

        } else if (sptext.equals(dataset[3])) {
            sptype = "2";
        }
        return  sptype;
    }
    @Override
    protected void initView() {
        // Registers the activity with AppManager before its content is set.
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_outside_hospital);
        // Fills every @ViewInject field, so it must come after setContentView and before any of
        // those fields are used.
        x.view().inject(this);
        context = this;

        tv_top_title.setText("转诊管理");
        rl_menu.setOnClickListener(this);
        iv_photo.setOnClickListener(this);
        rb_show_radio.setOnCheckedChangeListener(this);

        // The home shortcut shows only when both sugar-management flags are 1 and the user is not
        // role "1".
        if (BaseApplication.isHasSugarManage == 1 && BaseApplication.isSugarManageDept == 1
                && !"1".equals(BaseApplication.roled)) {
            iv_home.setVisibility(View.VISIBLE);
            rl_home.setOnClickListener(this);
        }
        // The listener is set above, so this runs onCheckedChanged whenever it changes the checked
        // button.
        rb_show_radio.check(R.id.rb_in_shift);
        //初始化菜单类
        mtitlePopupWindow = BaseApplication.getMtitlePopupWindowInstance(this);
        // Both ends are active: pull-down reloads page 1 and pull-up fetches the next page.
        listview.setMode(PullToRefreshBase.Mode.BOTH);
        mListView = listview.getRefreshableView();
        listview.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载...");
        listview.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在载入...");
        listview.getLoadingLayoutProxy(false, true).setReleaseLabel("放开刷新...");
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A visible header means pull-down, so the page resets; otherwise the page goes
                // up, e.g. from 2 to 3, and results are appended.
                if (listview.isHeaderShown()) {
                    pageNum = 1;
                } else {
                    pageNum++;// 上拉刷新
                    addMore = true;
                }
                LogUtil.d(TAG, "onRefresh:pageNum----------- " + pageNum);
                // The filter is read from the selector on every refresh, so it follows the current
                // selection.
                sptype = getSptype();
                initData(type, sptype);
            }
        });

        initAvator();

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Closes any popup left from an earlier long-press before a new one may open.
                dismissPopuWindow();

                // Outgoing referrals cannot be acted on; long-pressing them only closes the popup.
                if (!type.equals("5")) {
                    clickPatientBean = dataList.get(position - 1);
                    // zzType 0 (pending) opens the accept/refuse popup; 1 and 2 only show their
                    // status toast; other values do nothing.
                    int code = clickPatientBean.getZzType();
                    if (code == 0) {//待转诊
                        showPopupWindow(parent, view);
                    } else if (code == 1) {//接受转诊
                        ToastShow.toastShow(context, "该患者转诊成功");
                    } else if (code == 2) {//拒绝接受
                        ToastShow.toastShow(context, "该患者已拒绝接收");
                    }
                }


                //true后，不能点击
                return true;
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //将点击的病人信息传递到下一个页面

                OutPatientBean outPatientBean = dataList.get(position - 1);
                // Copies fields from the referral's nested department, doctor, patient and stay
                // objects into the PatientBean shape PatientInfoActivity takes; numeric ids become
                // strings by concatenation.
                PatientBeanList.PatientBean patientBean = new PatientBeanList.PatientBean();
                patientBean.ksid = outPatientBean.getOriginateBranch().getKsid() + "";
                patientBean.ksname = outPatientBean.getOriginateBranch().getKsname();
                patientBean.doctid = outPatientBean.getOriginateDoctor().getDoctid() + "";
                patientBean.doctname = outPatientBean.getOriginateDoctor().getDoctname();
                patientBean.uid = outPatientBean.getPatientNumber().getUid();
                patientBean.name = outPatientBean.getPatientNumber().getName();
                patientBean.username = outPatientBean.getPatientNumber().getUsername();
                patientBean.inhosnumber = outPatientBean.getPatientInHospital().getInhosnumber();
                patientBean.bednumber = outPatientBean.getPatientInHospital().getBednumber();
                patientBean.uhid = outPatientBean.getPatientInHospital().getUhid();
                patientBean.mobile = outPatientBean.getPatientNumber().getMobile();
                patientBean.zhuZhi = outPatientBean.getPatientNumber().getZhuZhi();
                patientBean.shenFenZheng = outPatientBean.getPatientNumber().getShenFenZheng();
                patientBean.jinJiLianXiRen = outPatientBean.getPatientNumber().getJinJiLianXiRen();
                patientBean.age = outPatientBean.getPatientNumber().getAge();
                // When the referral has no admission time, inhostime keeps its default value.
                if(outPatientBean.getInhostime()!=null)
                    patientBean.inhostime = outPatientBean.getInhostime().getTime();

                // Opens patient details with index 1 and the originating department's ksid.
                Intent intent = new Intent(OutsideHospitalActivity.this, PatientInfoActivity.class);
                intent.putExtra("patient_key", patientBean);
                intent.putExtra("index", 1);
                intent.putExtra("patientName", patientBean.name);
                intent.putExtra("ksid", patientBean.ksid);
                startActivity(intent);

            }
        });

        // Starts on the first status entry, which matches the default sptype "3".
        pbtn_selector.setText(dataset[0]);
        // 设置下拉列表
        final   View contentView = LayoutInflater.from(this).inflate(
                R.layout.popup, null);
        final   ListView lv = (ListView) contentView.findViewById(R.id.lv);
        // This local adapter shadows the list adapter field inside this method.
        final   PopupAdapter adapter = new PopupAdapter(this, R.layout.popup_item,
                dataset, R.drawable.selector_pop_select,
                R.drawable.selector_pop_press);
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Marks the tapped entry as pressed so the popup list shows the selection.
                adapter.setPressPostion(position);
                adapter.notifyDataSetChanged();
                pbtn_selector.setText(dataset[position]);
                String selectStr = dataset[position];
                pbtn_selector.hidePopup();
                // Type is re-read from the radio group so the query matches the visible tab; the
                // stay tab leaves type unchanged.
                if (rb_show_radio.getCheckedRadioButtonId() == R.id.rb_in_shift) {
                    type = "4";
                } else if (rb_show_radio.getCheckedRadioButtonId() == R.id.rb_out_shift) {
                    type = "5";
                }
                // Resets to page 1 so results replace the list. The codes here match getSptype's
                // mapping; e.g. position 2 sends "1".
                pageNum = 1;
                if (position == 0) {
                    initData(type, "3");
                } else if (position == 1) {
                    initData(type, "0");
                } else if (position == 2) {
                    initData(type, "1");
                } else if (position == 3) {
                    initData(type, "2");
                }

            }
        });

        // Makes this list the dropdown content of the selector button.
        pbtn_selector.setPopupView(contentView);

        //滑动Listview隐藏popWindow
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Scrolling closes the row popup so it does not float over a row that has moved.
                dismissPopuWindow();

            }
        });
        // Hides the dividers next to header and footer rows, such as the refresh header.
        mListView.setHeaderDividersEnabled(false);
        mListView.setFooterDividersEnabled(false);
        // newRoled 2 gives addsf 1 and newRoled 1 gives addsf 2; any other value leaves addsf
        // unchanged.
        if (2 == BaseApplication.newRoled) {
            addsf = 1;
        }
        if (1 == BaseApplication.newRoled) {
            addsf = 2;
        }
    }


    /**
     * Sets type from the chosen tab, resets to page 1, clears the rows once an adapter exists,
     * then queries. The incoming and outgoing tabs re-read the filter; the stay tab sets "3" and
     * keeps the current filter.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        /*
        转诊相关类型 4=选择转入，5选择转出
         */
        switch (checkedId) {
            case R.id.rb_in_shift:
                type = "4";
                sptype=  getSptype();
                break;
            case R.id.rb_out_shift:
                type = "5";
                sptype=  getSptype();
                break;
            case R.id.rb_stay:
                type = "3";
                break;
        }
        //每个新请求中改变数据
        pageNum = 1;
        // Before the first adapter exists there is nothing drawn to clear; dealResult clears
        // dataList when the response arrives.
        if (dataList != null && adapter != null) {
            clearList();
            adapter.notifyDataSetChanged();
        }
        initData(type, sptype);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_menu:
                // Drops the shared menu down below the header bar.
                mtitlePopupWindow.showAsDropDown(relHead);//菜单
                break;

            case R.id.iv_photo:
                // Tapping the avatar runs the menu's center action without opening the menu.
                BaseApplication.getMtitlePopupWindowInstance(this).funClick(MtitlePopupWindow.CenterActivity_INT);
                break;
            case R.id.tv_accept:
                // acceptType must be set before the dialog opens, because its confirm button reads
                // it; the row popup is closed afterwards.
                acceptType = 1;
                String ad = "是否办理住院?";
                showHospitalDialog(ad);
                dismissPopuWindow();
                break;
            case R.id.tv_refuse:
                acceptType = 2;
                ad = "是否拒绝住院?";
                showHospitalDialog(ad);
                dismissPopuWindow();
                break;
            case R.id.rl_home:
                // finish after starting the home screen removes this activity from the back stack.
                startActivity(new Intent(context, HomeActivity.class));
                finish();
                break;
        }
    }

    /**
     * @param type 1=办理住院 2=拒绝住院
     */
    private void acceptPatient(int type) {
        // Sends the decision as form parameters to dealReferral; the callback below handles the
        // response.
        String urlPa = ReqUrl.ROOT_URL + "/Imgive/api/doctorApi_dealReferral.action";
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("id", clickPatientBean.getId() + "");
        paramsMap.put("doctid", BaseApplication.dmid);
        paramsMap.put("dealMsg", "");
        // The decision (1 or 2, from acceptType) goes as zzType, with an empty dealMsg.
        paramsMap.put("zzType", type + "");
        LogUtil.d("", "doctorApi_dealReferral----------" + urlPa + "?id=" + clickPatientBean.getId() + "&doctid=" + BaseApplication.dmid + "&zzType=" + type + "&dealMsg=");
        ConnectionUtils.getInstance().xutilsPost(urlPa, paramsMap, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    LogUtil.i("", "result:---------" + result);

                    // Expects {"result":{"data":...,"status":{"code":...,"msg":...}}}; a missing
                    // key or non-JSON body throws and the catch below shows the failure toast.
                    JSONObject jsonObject = new JSONObject(result).getJSONObject("result");
                    jsonObject.getString("data");
                    JSONObject st = jsonObject.getJSONObject("status");
                    int code = st.getInt("code");
                    String msg = st.getString("msg");

                    // Success needs both code 1 and msg "ok"; otherwise the server's msg is shown
                    // as the toast.
                    if (code == 1 && msg.equals("ok")) {
                        if (acceptType == 1) {
                            // Accepting opens the admission screen with the referral bean, isEdit
                            // 0, chatType 0, key_flag 10 and shift 1.
                            Intent intent = new Intent(context, InHospitalActivity.class);
                            if (clickPatientBean != null) {
                                intent.putExtra("patient_key", clickPatientBean);
                            }
                            intent.putExtra("isEdit", 0);
                            intent.putExtra("chatType", 0);
                            intent.putExtra("key_flag", 10);
                            intent.putExtra("shift", 1);//1代表转诊
                            startActivity(intent);
                        } else if (acceptType == 2) {
                            Toast.makeText(context, "拒绝成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "请求成功", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    handler.sendEmptyMessage(300);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or server errors show the generic failure toast through message 300.
                handler.sendEmptyMessage(300);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
        // Posted right after the request is queued, before any reply; the handler has no case for
        // 500, so it only hides the progress bar.
        handler.sendEmptyMessage(500);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity; every key, back included, returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both popups are closed on pause so none stays open after the screen is hidden.
        dismissPopuWindow();
        if (mtitlePopupWindow.isShowing())
            mtitlePopupWindow.dismiss();//页面暂停时关闭菜单
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume, the first one included, reloads page 1 with the current tab and filter, so
        // changes made on other screens show up.
        pageNum = 1;
        initData(type, sptype);
        // Users not in role "1" also fetch the unread-message count.
        if (!BaseApplication.roled.equals("1")) {//如果是医生，处理消息
            initMsg();
        }

    }

    /**
     * 自定义adapter
     */
    private class MyAdapter  extends MyBaseAdapter {

        /**
         * The same list object the activity fills, so no copy is kept.
         */
        private List<OutPatientBean> dataList;
        private Context context;

        /*** 构造函数*/
        public MyAdapter(Context context, List<OutPatientBean> dataList) {
            this.context = context;
            this.dataList = dataList;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row and its ViewHolder when there is one, so findViewById runs
            // only when a row is first inflated.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_outside_hospital_list, null);

                holder = new ViewHolder();
                holder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_gender = (TextView) convertView.findViewById(R.id.tv_gender);
                holder.tv_age = (TextView) convertView.findViewById(R.id.tv_age);

                holder.tv_inHospital = (TextView) convertView.findViewById(R.id.tv_shiftHospital);
                holder.tv_inTime = (TextView) convertView.findViewById(R.id.tv_shift_time);
                holder.tv_state = (TextView) convertView.findViewById(R.id.tv_shift_status);

                holder.tv_reason = (TextView) convertView.findViewById(R.id.tv_failure);

                holder.tv_reason = (TextView) convertView.findViewById(R.id.tv_failure);
                holder.tv_opeating = (TextView) convertView.findViewById(R.id.tv_operator);
                holder.tv_opeatingTime = (TextView) convertView.findViewById(R.id.tv_operationTime);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            //赋值
            OutPatientBean outPatientBean = dataList.get(position);

            OutPatientBean.OriginateHospitalBean originateHospitalBean = outPatientBean.getOriginateHospital();
            OutPatientBean.PatientNumberBean patientBean = outPatientBean.getPatientNumber();


            if (outPatientBean == null) {
                return convertView;
            }

            holder.tv_username.setText(StringUtils.getString(patientBean.getUsername()));
            holder.tv_name.setText(StringUtils.getString(patientBean.getName()));
            String sex = StringUtils.getString(patientBean.getSex());
            String sexText = "";
            // Sex "1" shows the male label; any other value, empty included, shows the female
            // label.
            if (sex.equals("1")) {
                sexText = "男";
            } else {
                sexText = "女";
            }
            holder.tv_gender.setText(sexText);
            holder.tv_age.setText(StringUtils.getString(patientBean.getAge()));
            String transferHospitalNmae = "";
            try {
                // Reads the activity's current type: incoming rows show the originating hospital
                // and others show the receiving one; an exception here, e.g. a null nested object,
                // leaves the name empty.
                if(type.equals("4")){
                    //收到转诊
                    transferHospitalNmae =  originateHospitalBean.getHospitalname();
                }else{
                    //发出转诊
                    transferHospitalNmae =  outPatientBean.getReceiveHospital().getHospitalname();
                }



            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.tv_inHospital.setText(transferHospitalNmae);
            outPatientBean.getOriginateBranch();

            int zzType = outPatientBean.getZzType();

            // Only codes 0 to 2 set the status label; any other code keeps the text left by the
            // recycled row.
            if (zzType == 0) {
                holder.tv_state.setText("待住院");
            } else if (zzType == 1) {
                holder.tv_state.setText("接受转诊");
            } else if (zzType == 2) {
                holder.tv_state.setText("拒绝转诊");
            }
            // Cleared on every bind so a recycled row does not show an earlier reason.
            holder.tv_reason.setText("");
            // Add time and deal time are formatted through MyTime.getDate.
            holder.tv_inTime.setText(MyTime.getDate(outPatientBean.getAddTime().getTime()));

            OutPatientBean.OriginateDoctorBean recDoctor = outPatientBean.getOriginateDoctor();
            holder.tv_opeating.setText(recDoctor.getDoctname());
            holder.tv_opeatingTime.setText(MyTime.getDate(outPatientBean.getDealTime()));

            // Each row's height comes from DensityUtil.setMHeight for this activity.
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.setMHeight(OutsideHospitalActivity.this)));
            return convertView;
        }

        class ViewHolder {
            TextView tv_username, tv_name, tv_gender, tv_age, tv_inHospital, tv_inTime, tv_state, tv_reason, tv_opeating,tv_opeatingTime;

        }
    }

    /**
     * Receives touches that no view handled and closes the row popup; the field is nulled so later
     * checks see it as gone.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //让popupWindow弹框随着touch消失
        if (popupWindow != null && popupWindow.isShowing()) {
            //消失
            popupWindow.dismiss();
            popupWindow = null;
        }
        return super.onTouchEvent(event);
    }
}
