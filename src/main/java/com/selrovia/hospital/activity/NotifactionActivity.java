/*
 * Shows a paged list of blood-glucose alerts for the logged-in user, which the radio group
 * switches between four alert types. From a row the user can open a patient, mark an alert handled
 * or ignored, or jump to a chat. Every server call goes through sendGetData, and the reply comes
 * back to dealResult, which picks its meaning by comparing the returned url with the last url
 * stored in url1, url2, url3, deptUrl or getMsgUrl. dealResult parses the data and posts a numeric
 * code to the handler, which hides the progress bar and updates the list, toasts or popups. The
 * shared fields type, docName, patName, deptName and pageNum are read by every reload, so they
 * must be set before initData is called.
 */
package com.selrovia.hospital.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.adapter.ListViewBaseAdapter;
import com.selrovia.hospital.bean.DeptBeanList;
import com.selrovia.hospital.bean.PatientBeanList;
import com.selrovia.hospital.bean.SugarWarnList;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.util.AppManager;
import com.selrovia.hospital.util.DensityUtil;
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.NativeMethodUtils;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.ToastShow;
import com.selrovia.hospital.util.UIUtils;
import com.selrovia.hospital.util.ViewHolder;
import com.selrovia.hospital.util.WifiUtils;
import com.selrovia.hospital.view.CircularImageView;
import com.selrovia.hospital.view.DeleteDialog;
import com.selrovia.hospital.view.popupbutton.PopupAdapter;
import com.selrovia.hospital.view.popupbutton.PopupButton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/***
 * @className NotifactionActivity
 * @package com.selrovia.hospital.activity
 * @description 血糖预警界面
 */
public class NotifactionActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    //血糖预警信息列表及其邻接器
    private MyAdapter adapter;//适配器，用作血糖预警信息列表界面的展示适配
    /**
     * Set true only by a pull from the bottom. When set, the next page is appended to dataList
     * instead of replacing it, and setAdapterOrNotify sets it back to false after each list reply.
     */
    private boolean addMore;//是否拼接数据，默认为不拼接
    @ViewInject(R.id.cb_search)
    private Button cb_search;
    /**
     * The alert row last tapped or long-pressed. sendDealData reads its wid and getCurrStatus
     * reads its uid, so a row must be pressed before either runs.
     */
    private SugarWarnList.SugarWarnBean clickPatientBean;//点击的病患实体对象

    private TextView content;
    private Context context;//临时上下文对象
    private LayoutInflater inflater;//布局扩展组件
    private String deptUrl;
    /**
     * Set to 1 by the chat entry of the row popup; when the patient-status reply is parsed with
     * this value, the chat screen is opened.
     */
    private int fromClick;//判断切换到聊天界面还是另外一个页面
    private String getMsgUrl;
    /**
     * Holds the "ispush" extra; when it equals "1", initData always builds the name-filtered alert
     * query.
     */
    private String ispush; //是否是推送过来的
    @ViewInject(R.id.cons_image)
    private RadioButton cons_image;
    @ViewInject(R.id.kewai_image)
    private RadioButton rbKewai;
    @ViewInject(R.id.suizen_image)
    private RadioButton rbSuizen;
    @ViewInject(R.id.rb_type_radio)
    private RadioGroup rbTypeRadio;
    /**
     * Holds the "chatType" extra; onCreate uses the values "1", "2" and "3" to pick the starting
     * radio button.
     */
    private String status; //判断是哪个状态消息进入的聊天界面,如：1：科内，2：会诊，3：随诊
    private String name;
    @ViewInject(R.id.pbtn_selector)
    private PopupButton pbtn_selector;//科别选择器
    private PopupWindow popupWindow;
    /**
     * First visible list row, saved when scrolling stops and restored with setSelection after each
     * list reply.
     */
    private int position;
    @ViewInject(R.id.progressBar)
    private ProgressBar progressBar;
    @ViewInject(R.id.iv_photo)
    private CircularImageView iv_photo;//头像
    @ViewInject(R.id.iv_msg)
    private ImageView iv_msg;//消息
    @ViewInject(R.id.tv_bed_num)
    private TextView tv_bed_num;
    @ViewInject(R.id.tv_dept)
    private TextView tv_dept;
    @ViewInject(R.id.tv_top_title)
    private TextView tv_top_title;//标题名称
    @ViewInject(R.id.rl_home)
    private RelativeLayout rl_home;//返回首页按钮
    @ViewInject(R.id.rl_menu)
    private RelativeLayout rl_menu;//显示消息列表的视图
    @ViewInject(R.id.rel_head)
    private RelativeLayout relHead;
    /**
     * Last parsed alert reply. dealResult empties its data list before the next parse, which does
     * not touch dataList because parseJson copies the beans into dataList with addAll.
     */
    private SugarWarnList sugerWarnList;
    /**
     * Rows shown by MyAdapter; the list listeners index it with position - 1, so list position 1
     * is dataList item 0.
     */
    private List<SugarWarnList.SugarWarnBean> dataList = new ArrayList<>();
    @ViewInject(R.id.iv_home)
    private ImageView iv_home;//返回主页
    private MtitlePopupWindow mtitlePopupWindow;
    @ViewInject(R.id.listview)
    private PullToRefreshListView listview;
    private ListView mListView;
    private Button mCancel;
    private Button mConfirm;
    private String benNum = "";
    private String deptName = "";
    /**
     * Department names for the type-4 selector. Index 0 is always the prompt entry added by
     * parseDeptJson, and real names start at index 1.
     */
    private List<String> deptsList = new ArrayList<>();
    private String docName = "";
    /**
     * Counts search results returned from SearchActivity. While it is 0 and no name filter is set,
     * the non-push query filters by the logged-in user's rolename and useid instead of by names.
     */
    private int first = 0;
    /* 消息处理实体对象 */
    private Handler handler = new Handler() {
        // Receives the codes posted by dealResult and switchActivity on the main thread. 100 and
        // 200 refresh the list, 600 and 800 report failures, 700 follows a successful handled or
        // ignored request, 1200 builds the department popup and 1300 reports an empty department
        // list.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every code hides the progress bar, including codes for requests that never showed
            // it.
            dismissProgressBar();
            switch (msg.what) {
                case 1300:
                    Toast.makeText(context, "没有更多内容了", Toast.LENGTH_SHORT).show();
                    break;
                case 1200:
                    // Builds a fresh popup list from deptsList each time the department reply
                    // arrives, replacing the selector's previous popup view.
                    View view = inflater.inflate(R.layout.popup, null);
                    ListView mListView = (ListView) view.findViewById(R.id.lv);
                    final PopupAdapter popupAdapter = new PopupAdapter(NotifactionActivity.this, R.layout.popup_item, deptsList, R.drawable.selector_pop_select, R.drawable.selector_pop_press);
                    mListView.setAdapter(popupAdapter);
                    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            popupAdapter.setPressPostion(position);
                            popupAdapter.notifyDataSetChanged();
                            String dept = deptsList.get(position);
                            pbtn_selector.setText(dept);
                            pbtn_selector.hidePopup();
                            // Index 0 is the prompt entry, so choosing it clears deptName, and the
                            // type-4 query then carries an empty ksname.
                            if (position != 0) {
                                deptName = dept;
                            } else {
                                deptName = "";
                            }
                            // A new department restarts at page 1. The names passed here are
                            // empty, but the type-4 query reads only deptName and pageNum.
                            pageNum = 1;
                            initData(type, "", "");
                        }
                    });
                    pbtn_selector.setPopupView(view);
                    break;
                case 800:
                    listview.onRefreshComplete();
                    Toast.makeText(context, "获取患者聊天状态失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    break;
                case 700:
                    listview.onRefreshComplete();
                    Toast.makeText(context, "数据处理成功", Toast.LENGTH_SHORT).show();
                    // On success the row popup is closed here, then the list is reloaded with the
                    // same filters so the handled or ignored alert shows its new state.
                    dismissPopuWindow();
                    initData(type, docName, patName);
                    break;
                case 600:
                    Toast.makeText(context, "操作失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    break;
                case 200:
                    listview.onRefreshComplete();
                    // Stops the pull animation and shows the rows parsed into dataList.
                    setAdapterOrNotify();
                    break;
                case 100:
                    // With addMore false, dataList was already cleared in dealResult, so the list
                    // is rebuilt empty; with addMore true, the rows already loaded stay and the
                    // adapter is only notified.
                    Toast.makeText(context, "当前没有更多内容了", Toast.LENGTH_SHORT).show();
                    listview.onRefreshComplete();
                    setAdapterOrNotify();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Each url field keeps the last request of its kind so that dealResult can recognise the reply
     * by equality. A newer request of the same kind overwrites the field, so a reply to the older
     * url no longer matches it.
     */
    private String url1;//获取该医生患者的记录列表
    private String url2;//请求一系列动作时候返回的接口：参数为wtype==忽略或者已处理的接口地址
    private String url3;//获取点击病患的当前状态
    /**
     * One-based page number. It is reset to 1 on a pull from the top, a type change, a department
     * choice or a new search, and incremented on a pull from the bottom.
     */
    private int pageNum = 1;//页码
    private String patName = "";
    private List<PatientBeanList.PatientBean> pbList = new ArrayList<>();
    private PatientBeanList patientBeanList;//重新解析返回的实体对象
    /**
     * Alert category. The values 1, 2 and 3 are sent as the status parameter, while 4 switches to
     * the out-of-department query and is mapped to chat type 1 with isKeWai 1 when other screens
     * are opened.
     */
    private int type = 1;//默认是科内
    /**
     * Rebuilt on each row tap with the uid of every loaded row, in list order, so the patient
     * screen can page through them starting at currPosition.
     */
    private List<String> uidList = new ArrayList<>();

    /* 获取每个点击病患的状态 */
    private void getCurrStatus() {
        // Type 4 has no status of its own here, so the lookup asks for status 1; for the other
        // types the current type is the status. Only page 1 is requested, and dealResult hands the
        // reply to parseJson with index 2.
        if (type == 4) {
            url3 = "http://hospital.example/index.php?app=c&checkcode=YOUR_CHECK_CODE&method=soAllPatientNew&hospitalid=" + BaseApplication.hospitalid + "&status=" + 1 + "&uid=" + clickPatientBean.uid + "&roleid=" + BaseApplication.roled + "&page=" + 1;
        } else {
            //拿到点击病患的当前所在的type进行请求
            url3 = "http://hospital.example/index.php?app=c&checkcode=YOUR_CHECK_CODE&method=soAllPatientNew&hospitalid=" + BaseApplication.hospitalid + "&status=" + type + "&uid=" + clickPatientBean.uid + "&roleid=" + BaseApplication.roled + "&page=" + 1;
        }
        sendGetData(url3);
    }

    /* 头像初始化以及获取功能 */
    private void initAvator() {
        // Role "1" first gets the nurse picture as its background; a non-empty image URL then
        // loads over it.
        if ("1".equals(BaseApplication.roled)) {
            iv_photo.setBackgroundDrawable(getResources().getDrawable(R.mipmap.nurse_image));
        }
        /* 加载图片显示 */
        if (!TextUtils.isEmpty(BaseApplication.imagUrl)) {
            imageLoader.displayImage(BaseApplication.imagUrl, iv_photo, getOptions(), animateFirstListener);
        }
    }

    /* 根据请求参数的不同获取不同的数据 */
    private void initData(int type, String docName, String patName) {
        // Shown here and hidden by the handler once any reply code is posted.
        progressBar.setVisibility(View.VISIBLE);
        // How the query is chosen. A pushed entry always uses the name-filtered bloodAlert query.
        // Otherwise, type 4 uses kewaibloodAlert with deptName. Otherwise, a non-empty docName or
        // patName gives the name-filtered query. Otherwise, first above 0 gives the same query
        // with empty names, and first equal to 0 gives the query filtered by rolename and useid.
        if (!"1".equals(ispush)) {/* 非推送过来 */
            if (type == 4) {
                // deptName and pageNum come from the fields, while type, docName and patName are
                // the parameters, which shadow the fields of the same names.
                url1 = "http://hospital.example/index.php?app=c&checkcode=YOUR_CHECK_CODE&method=kewaibloodAlert&hospitalid=" + BaseApplication.hospitalid + "&ksid=" + BaseApplication.deptId + "&ksname=" + deptName + "&page=" + pageNum;
            } else {
                if ((docName != null && !"".equals(docName)) || (patName != null && !"".equals(patName))) {//拿着医生姓名和病患姓名获取血糖预警的信息列表
                    url1 = "http://hospital.example/index.php?app=c&checkcode=YOUR_CHECK_CODE&method=bloodAlert&hospitalid=" + BaseApplication.hospitalid + "&status=" + type + "&name=" + StringUtils.urlEncoder(patName) + "&doctname=" + StringUtils.urlEncoder(docName) + "&roleid=" + BaseApplication.roled + "&page=" + pageNum + "&ksid=" + BaseApplication.deptId;
                } else {
                    if (first > 0) {
                        url1 = "http://hospital.example/index.php?app=c&checkcode=YOUR_CHECK_CODE&method=bloodAlert&hospitalid=" + BaseApplication.hospitalid + "&status=" + type + "&ksid=" + BaseApplication.deptId + "&page=" + pageNum + "&roleid=" + BaseApplication.roled + "&name=" + StringUtils.urlEncoder(patName) + "&doctname=" + StringUtils.urlEncoder(docName);
                    } else if (first == 0) {
                        if (type != 4) {
                            url1 = "http://hospital.example/index.php?app=c&checkcode=YOUR_CHECK_CODE&method=bloodAlert&hospitalid=" + BaseApplication.hospitalid + "&ksid=" + BaseApplication.deptId + "&doctname=" + BaseApplication.rolename + "&status=" + type + "&page=" + pageNum + "&roleid=" + BaseApplication.roled + "&useid=" + BaseApplication.useid;
                        } else if (type == 4) {
                            url1 = "http://hospital.example/index.php?app=c&checkcode=YOUR_CHECK_CODE&method=kewaibloodAlert&hospitalid=" + BaseApplication.hospitalid + "&ksid=" + BaseApplication.deptId + "&ksname=" + deptName + "&page=" + pageNum;
                        }
                    }
                }
            }
        } else if ("1".equals(ispush)) {
            url1 = "http://hospital.example/index.php?app=c&checkcode=YOUR_CHECK_CODE&method=bloodAlert&hospitalid=" + BaseApplication.hospitalid + "&status=" + type + "&name=" + StringUtils.urlEncoder(patName) + "&doctname=" + StringUtils.urlEncoder(docName) + "&roleid=" + BaseApplication.roled + "&page=" + pageNum + "&ksid=" + BaseApplication.deptId;
        }
        // The reply is recognised in dealResult because url1 now equals this request's url.
        sendGetData(url1);
    }

    /* 获得所有未读消息的数目 */
    private void initMsg() {
        // The unread count is fetched only when a network is connected; with no connection the
        // marker keeps its last state.
        getMsgUrl = "http://hospital.example/index.php?app=msglist&checkcode=YOUR_CHECK_CODE&method=getNoReadMsgNumber&usesf=1&useid=" + BaseApplication.useid;
        if (WifiUtils.isNetConnected(context)) {
            sendGetData(getMsgUrl);
        }
    }

    /* 科室选择器 */
    private void parseDeptJson(String result) {
        Gson gson = new Gson();
        // Gson fills DeptBeanList from the raw reply. The name list is rebuilt from scratch, so
        // repeated type-4 selections do not duplicate names.
        DeptBeanList deptBeanList = gson.fromJson(result, DeptBeanList.class);
        deptsList.clear();
        deptsList.add("请选择科室");
        // A null or empty data array leaves only the prompt entry.
        if (deptBeanList.data != null && deptBeanList.data.size() > 0) {
            for (int i = 0; i < deptBeanList.data.size(); i++) {
                deptsList.add(deptBeanList.data.get(i).ksname);
            }
        }
    }

    /* 解析返回请求的json数据 */
    private void parseJson(int pindex, String result) {
        Gson gson = new Gson();
        if (pindex == 1) {
            // Index 1 is an alert-list reply and index 2 a patient-status reply, as routed by
            // dealResult.
            sugerWarnList = gson.fromJson(result, SugarWarnList.class);
            // Without addMore the new page replaces the old rows; with it the beans are appended,
            // so 20 loaded rows plus a 20-row page give 40.
            if (!addMore) {
                dataList.clear();
            }
            dataList.addAll(sugerWarnList.data);
        } else if (pindex == 2) {
            if (patientBeanList != null) {
                patientBeanList = null;
            }
            patientBeanList = gson.fromJson(result, PatientBeanList.class);
            // The list is replaced on every status reply; switchActivity passes on only its first
            // patient.
            pbList.clear();
            pbList.addAll(patientBeanList.data);
            // Only fromClick 1 leads anywhere; it opens the chat screen with index 5.
            switch (fromClick) {
                case 1:
                    /* 界面跳转 */
                    switchActivity(ChatDetailActivity.class, 5);
                    break;
            }
        }
    }

    /* 发送已忽略或已处理的请求 */
    private void sendDealData(String wtype) {
        // The popup's handled entry sends wtype "1" and the confirmed ignore dialog sends "2". The
        // alert is chosen by clickPatientBean.wid and the actor by the stored role, user id and
        // user name.
        url2 = "http://hospital.example/index.php?app=c&checkcode=YOUR_CHECK_CODE&method=doctorKillAlert&wtype=" + wtype + "&roleid=" + BaseApplication.roled + "&useid=" + BaseApplication.useid + "&rolename=" + BaseApplication.username + "&wid=" + clickPatientBean.wid;
        sendGetData(url2);
    }

    /* 设置适配器或刷新某一项 */
    private void setAdapterOrNotify() {
        // Appending keeps the adapter and only notifies it, so the scroll stays where it was; a
        // replacing load builds a new adapter over the same dataList.
        if (addMore) {
            if (adapter == null) {
                adapter = new MyAdapter(dataList);
                mListView.setAdapter(adapter);
                listview.onRefreshComplete();
            } else {
                adapter.notifyDataSetChanged();
                listview.onRefreshComplete();
            }
        } else {/* 换source */
            if (adapter != null) {
                adapter = null;
            }
            adapter = new MyAdapter(dataList);
            mListView.setAdapter(adapter);
        }
        // Cleared after every list reply, so the next load replaces rows unless another bottom
        // pull sets it again.
        addMore = false;
        // Set again on each reply, replacing the previous listener. Any scroll closes the row
        // popup, because the popup is placed at fixed screen coordinates.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    position = mListView.getFirstVisiblePosition();
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                dismissPopuWindow();
            }
        });
        // Restores the last idle scroll position, which matters after a new adapter is set, since
        // the list would otherwise start at the top.
        mListView.setSelection(position);
    }

    /* 删除确定对话框 */
    private void showDelDialog() {
        // Only the ignore action asks for confirmation. Confirming sends wtype "2" and closes the
        // dialog; touches outside do not close it.
        final DeleteDialog deleteDialog = new DeleteDialog(context);
        deleteDialog.setContentView(R.layout.layout_dialog);
        deleteDialog.setCanceledOnTouchOutside(false);
        mConfirm = (Button) deleteDialog.findViewById(R.id.dialog_confirm);
        mCancel = (Button) deleteDialog.findViewById(R.id.dialog_cancel);
        content = (TextView) deleteDialog.findViewById(R.id.content);
        content.setText("患者出现异常血糖，是否确认忽略");
        mConfirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                sendDealData("2");
                deleteDialog.dismiss();
            }
        });
        mCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                deleteDialog.dismiss();
            }
        });
        deleteDialog.show();
    }

    /* 显示PopuWindow */
    private void showPopupWindow(AdapterView<?> parent, View view) {
        // The pressed row's screen coordinates place the popup: x is half the row width and y is
        // the row's top minus 38 dp. For a row 600 px wide whose top is at 900 px, on a screen
        // where 38 dp is 114 px, the popup sits at (300, 786).
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        View contentView = View.inflate(context, R.layout.item_popup3, null);
        TextView tv_deal = (TextView) contentView.findViewById(R.id.tv_deal);
        TextView tv_undeal = (TextView) contentView.findViewById(R.id.tv_undeal);
        TextView tv_chat = (TextView) contentView.findViewById(R.id.tv_chat);
        LinearLayout ll_chat = (LinearLayout) contentView.findViewById(R.id.ll_chat);
        // The third entry's label depends on type. For consultations it appears only when the row
        // has smalltype 2 and exittype 0; otherwise the entry and its container are hidden.
        if (type == 1 || type == 4) {
            tv_chat.setText("对他说");
        } else if (type == 2) {
            if (clickPatientBean.smalltype == 2 && clickPatientBean.exittype == 0) {
                tv_chat.setVisibility(View.VISIBLE);
                ll_chat.setVisibility(View.VISIBLE);
                tv_chat.setText("继续会诊");//显示会诊
            } else {
                tv_chat.setVisibility(View.GONE);
                ll_chat.setVisibility(View.GONE);
            }
        } else if (type == 3) {
            tv_chat.setText("开始随访");
        }
        // The activity's onClick handles all three entries, acting on clickPatientBean.
        tv_deal.setOnClickListener(this);
        tv_undeal.setOnClickListener(this);
        tv_chat.setOnClickListener(this);
        // -2 is the wrap-content size, for both width and height.
        popupWindow = new PopupWindow(contentView, -2, -2);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.showAtLocation(parent, Gravity.LEFT | Gravity.TOP, view.getWidth() / 2, location[1] - UIUtils.dip2px(38));
    }

    /* 界面传参跳转 */
    private void switchActivity(Class<?> clazz, int sign) {
        // Code 800 reports a failed status lookup when the reply held no patient.
        if (pbList.isEmpty()) {
            handler.sendEmptyMessage(800);
            return;
        }
        Intent intent = new Intent(context, clazz);
        // Only the first patient of the status reply is sent.
        intent.putExtra("clickPatientBean", pbList.get(0));
        // Type 4 opens the next screen as chat type 1 flagged as out-of-department; the other
        // types pass through unchanged with the flag 0.
        if (type == 4) {
            intent.putExtra("chatType", 1);
            intent.putExtra("isKeWai", 1);
        } else {
            intent.putExtra("chatType", type);
            intent.putExtra("isKeWai", 0);
        }
        intent.putExtra("index", sign);
        startActivity(intent);
    }

    /* 处理返回成功的结果 */
    @Override
    public void dealResult(String result, int requestId, String message, String data, String url) {
        // requestId 1 means the request succeeded. Any other value leads to a failure code, except
        // for the unread count, whose failures are ignored.
        if (url1.equals(url)) {
            if (1 == requestId) {
                // Clearing the previous reply's list leaves dataList alone, since dataList holds
                // its own list of the references.
                if (sugerWarnList != null) {
                    sugerWarnList.data.clear();
                }
                if (!addMore) {
                    dataList.clear();
                }
                // An empty data field means no alerts for this page, and code 100 shows a toast.
                if (data != null && !"".equals(data)) {
                    parseJson(1, result);
                    handler.sendEmptyMessage(200);
                } else {
                    handler.sendEmptyMessage(100);
                }
            } else {
                handler.sendEmptyMessage(600);
            }
        } else if (url.equals(url2)) {
            if (1 == requestId) {
                handler.sendEmptyMessage(700);
            } else {
                handler.sendEmptyMessage(600);
            }
        } else if (url.equals(url3)) {
            // Success with data goes to parseJson with index 2, which may open the chat screen;
            // empty data or a failure gives code 800.
            if (1 == requestId) {
                if (data != null && !"".equals(data)) {
                    parseJson(2, result);
                } else {
                    handler.sendEmptyMessage(800);
                }
            } else {
                handler.sendEmptyMessage(800);
            }
        } else if (url.equals(deptUrl)) {
            // A department reply with data fills deptsList before code 1200 builds the popup from
            // it; an empty reply gives code 1300.
            if (1 == requestId) {
                if (data != null && !"".equals(data)) {
                    parseDeptJson(result);
                    handler.sendEmptyMessage(1200);
                } else {
                    handler.sendEmptyMessage(1300);
                }
            } else {
                handler.sendEmptyMessage(600);
            }
        } else if (url.equals(getMsgUrl)) {
            if (1 == requestId) {
                // Empty, null or "0" hides the unread marker; any other value, such as "3", shows
                // it.
                if ("".equals(data) || data == null || "0".equals(data)) {
                    iv_msg.setVisibility(View.GONE);
                } else {
                    iv_msg.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * The field is cleared after dismissing, so later checks see no popup.
     */
    public void dismissPopuWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    @Override
    public void dismissProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 300 is the search started from onClick. A search that returns no data
        // leaves the filters unchanged.
        if (requestCode == 300 && data != null) {
            // Example: after a search for a patient name, patName is set, first rises to 1 and
            // pageNum is reset to 1. onResume, which runs after this method on return, then calls
            // initData, and the non-empty patName selects the name-filtered query.
            docName = data.getStringExtra("doc_name");
            patName = data.getStringExtra("pat_name");
            if (type == 1) {
                // benNum is stored only for type 1 and deptName only for type 4.
                benNum = data.getStringExtra("pat_bed");
            }
            if (type == 4) {
                deptName = data.getStringExtra("dept_name");
            }
            first++;
            pageNum = 1;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup arg0, int id) {
        // Each case sets type and which header columns show, matching the columns MyAdapter shows
        // in each row.
        switch (id) {
            case R.id.suizen_image:
                type = 3;//随诊
                tv_bed_num.setVisibility(View.GONE);
                tv_dept.setVisibility(View.GONE);
                break;
            case R.id.kenei_image:
                tv_bed_num.setVisibility(View.VISIBLE);
                tv_dept.setVisibility(View.VISIBLE);
                type = 1;
                break;
            case R.id.cons_image:
                type = 2;//会诊
                tv_bed_num.setVisibility(View.GONE);
                tv_dept.setVisibility(View.VISIBLE);
                break;
            case R.id.kewai_image:
                type = 4;//普通科室
                tv_bed_num.setVisibility(View.GONE);
                tv_dept.setVisibility(View.VISIBLE);
                break;
        }
        // Type 4 swaps the search button for the department selector and requests the department
        // list; that reply reaches code 1200 through dealResult.
        if (type == 4) {
            cb_search.setVisibility(View.GONE);
            pbtn_selector.setVisibility(View.VISIBLE);
            // The char '1' is appended as the text "1".
            deptUrl = "http://hospital.example/index.php?app=c&checkcode=YOUR_CHECK_CODE&method=getDepartment&hospitalid=" + BaseApplication.hospitalid + "&type=" + '1';
            sendGetData(deptUrl);
        } else {
            cb_search.setVisibility(View.VISIBLE);
            pbtn_selector.setVisibility(View.GONE);
        }
        // Any type change starts again at page 1 with the current name filters.
        pageNum = 1;
        initData(type, docName, patName);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.cb_search://搜索框
                intent = new Intent(context, SearchActivity.class);
                intent.putExtra("chatType", type);
                intent.putExtra("sugar", 1);
                startActivityForResult(intent, 300);
                break;
            case R.id.iv_photo://获取头像
                BaseApplication.getMtitlePopupWindowInstance(this).funClick(MtitlePopupWindow.CenterActivity_INT);
                break;
            case R.id.rl_home:
                startActivity(new Intent(context, HomeActivity.class));
                finish();
                break;
            case R.id.rl_menu:
                // mtitlePopupWindow is the shared instance fetched in onCreate.
                mtitlePopupWindow.showAsDropDown(relHead);
                break;
            case R.id.tv_chat://继续会诊
                fromClick = 1;
                getCurrStatus();
                break;
            case R.id.tv_deal:
                sendDealData("1");
                break;
            case R.id.tv_undeal:
                showDelDialog();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_notifaction);
        context = this;
        // Fills every @ViewInject field, so it must run before any of those views is used.
        x.view().inject(this);
        inflater = LayoutInflater.from(this);
        status = getIntent().getStringExtra("chatType");
        name = getIntent().getStringExtra("patname");
        ispush = getIntent().getStringExtra("ispush");
        // The consultation tab is hidden when isHasSugarManage is 1 but isSugarManageDept is not
        // 1.
        if (BaseApplication.isHasSugarManage == 1 && BaseApplication.isSugarManageDept != 1) {
            //当医院有会诊功能和不具有该会诊权限;
            cons_image.setVisibility(View.GONE);
        }
        // isHasFollowFunc equal to 1 hides the follow-up tab.
        if (BaseApplication.isHasFollowFunc == 1) {
            rbSuizen.setVisibility(View.GONE);
        }
        tv_top_title.setText("血糖预警");
        rl_menu.setOnClickListener(this);
        iv_photo.setOnClickListener(this);
        mtitlePopupWindow = BaseApplication.getMtitlePopupWindowInstance(this);
        // Without a department id or a user id, the screen sends the user to login and finishes,
        // and none of the list setup below runs.
        if (TextUtils.isEmpty(BaseApplication.deptId) || TextUtils.isEmpty(BaseApplication.useid)) {
            Intent intent = new Intent(BaseApplication.getAppContext(), LoginActivity.class);
            intent.putExtra("shift", "1");
            startActivity(intent);
            ToastShow.toastShow(BaseApplication.getAppContext(), "您还没有登录,请先登录!");
            finish();
        } else {
            mListView = listview.getRefreshableView();
            // Both ends can be pulled; the getLoadingLayoutProxy(false, true) calls relabel only
            // the bottom end.
            listview.setMode(PullToRefreshBase.Mode.BOTH);
            listview.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载...");
            listview.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在载入...");
            listview.getLoadingLayoutProxy(false, true).setReleaseLabel("放开刷新...");
            listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    // A top pull reloads page 1 and replaces the rows; a bottom pull asks for the
                    // next page and appends it.
                    if (listview.isHeaderShown()) {
                        pageNum = 1;
                        initData(type, docName, patName);
                    } else {
                        pageNum++;
                        addMore = true;
                        initData(type, docName, patName);
                    }
                }
            });
            mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    dismissPopuWindow();
                    // Position 1 is the first data row, hence the - 1. The previous popup is
                    // closed first so that only one is shown, and returning true stops the normal
                    // item click from also firing.
                    clickPatientBean = dataList.get(position - 1);
                    showPopupWindow(parent, view);
                    return true;
                }
            });
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    clickPatientBean = dataList.get(position - 1);
                    Intent intent = new Intent(context, PatientInfoActivity.class);
                    // Every tap rebuilds the uid list. Each uid must be a numeric string, since
                    // Integer.parseInt below throws otherwise.
                    uidList.clear();
                    for (int i = 0; i < dataList.size(); i++) {
                        uidList.add(dataList.get(i).uid);
                    }
                    intent.putExtra("uidList", (Serializable) uidList);
                    intent.putExtra("currPosition", position - 1);
                    if (type == 4) {
                        intent.putExtra("chatType", 1);
                        intent.putExtra("isKeWai", 1);
                    } else {
                        intent.putExtra("chatType", type);
                        intent.putExtra("isKeWai", 0);
                    }
                    intent.putExtra("index", 3);
                    intent.putExtra("patientName", clickPatientBean.name);
                    intent.putExtra("ksid", clickPatientBean.ksid);
                    // Builds a patient object from the alert row for the patient screen, mapping
                    // zyid to uhid.
                    PatientBeanList.PatientBean pBean = new PatientBeanList.PatientBean();
                    pBean.name = clickPatientBean.name;
                    pBean.sex = clickPatientBean.sex;
                    pBean.uid = Integer.parseInt(clickPatientBean.uid);
                    pBean.uhid = clickPatientBean.zyid;
                    pBean.age = clickPatientBean.age;
                    pBean.doctid = clickPatientBean.doctid;
                    pBean.username = clickPatientBean.username;
                    pBean.ksid = clickPatientBean.ksid;
                    pBean.bednumber = clickPatientBean.bednumber;
                    intent.putExtra("patient_key", pBean);
                    startActivity(intent);
                }
            });
            cb_search.setOnClickListener(this);
            rbTypeRadio.setOnCheckedChangeListener(this);
            // Checking the default tab fires onCheckedChanged, and with it the first load, if that
            // tab was not already checked; onResume then loads again.
            rbTypeRadio.check(R.id.kenei_image);
            type = 1;
            // The "chatType" extra picks the starting tab. patName is set after the check, so a
            // load fired by the check uses the earlier patName, and the onResume load that follows
            // uses the passed name.
            if (!TextUtils.isEmpty(status)) {
                if ("1".equals(status)) {
                    rbTypeRadio.check(R.id.kenei_image);
                    patName = name;
                } else if ("2".equals(status)) {
                    rbTypeRadio.check(R.id.cons_image);
                    patName = name;
                } else if ("3".equals(status)) {
                    rbTypeRadio.check(R.id.suizen_image);
                    patName = name;
                }
            }
            //自动加载头像
            initAvator();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the shared menu popup when the screen is left.
        if (mtitlePopupWindow.isShowing()) {
            mtitlePopupWindow.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Role "1" skips the unread count. The list is reloaded on every resume with the current
        // filters and page.
        if (!BaseApplication.roled.equals("1")) {//护士不进行消息显示
            initMsg();
        }
        initData(type, docName, patName);
    }

    /* 时时关闭PopupWindow */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the activity without being consumed by a view close the row popup.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        return super.onTouchEvent(event);
    }

    /* 自定义适配器 */
    private class MyAdapter extends ListViewBaseAdapter {
        /**
         * Hands dataList to the base adapter, while getView reads rows from the activity's
         * dataList directly.
         */
        public MyAdapter(List list) {
            super(list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is, and its child views are found through
            // ViewHolder.get.
            if (convertView == null) {/* 代表是第一次加载，直接解析布局即可 */
                convertView = View.inflate(context, R.layout.item_keneiwai_list, null);
            }
            TextView tv_mold = (TextView) ViewHolder.get(convertView, R.id.tv_mold);
            TextView tv_name = (TextView) ViewHolder.get(convertView, R.id.tv_name);
            TextView tv_dept = (TextView) ViewHolder.get(convertView, R.id.tv_dept);
            TextView tv_bed_num = (TextView) ViewHolder.get(convertView, R.id.tv_bed_num);
            TextView tv_gender = (TextView) ViewHolder.get(convertView, R.id.tv_gender);
            TextView tv_age = (TextView) ViewHolder.get(convertView, R.id.tv_age);
            TextView tv_monTimePeriod = (TextView) ViewHolder.get(convertView, R.id.tv_mon_time_period);
            TextView tv_suger_value = (TextView) ViewHolder.get(convertView, R.id.tv_suger_value);
            TextView tv_suger_scope = (TextView) ViewHolder.get(convertView, R.id.tv_suger_scope);
            TextView tv_warning_time = (TextView) ViewHolder.get(convertView, R.id.tv_warning_time);
            SugarWarnList.SugarWarnBean bean = NotifactionActivity.this.dataList.get(position);
            // Alert type "1" shows high in red, "2" low and "0" normal; any other value leaves the
            // label as the recycled row had it.
            if ("1".equals(bean.alerttype)) {
                tv_mold.setText("高");
                tv_mold.setTextColor(UIUtils.getColor(R.color.hongse));
            } else if ("2".equals(bean.alerttype)) {
                tv_mold.setText("低");
                tv_mold.setTextColor(UIUtils.getColor(R.color.shentianlan));
            } else if ("0".equals(bean.alerttype)) {
                tv_mold.setText("正常");
                tv_mold.setTextColor(UIUtils.getColor(R.color.qlv));
            }
            tv_name.setText(bean.name);
            // Only sex "2" shows female; anything else, including null, shows male.
            if ("2".equals(bean.sex)) {
                tv_gender.setText("女");
            } else {
                tv_gender.setText("男");
            }
            tv_age.setText((NativeMethodUtils.getAgeStr(bean.age)));
            /* 根据病人的时段值展示不同的信息 */
            String subType = BaseApplication.getSubTypeName(bean.subtype);
            tv_monTimePeriod.setText(subType);
            tv_suger_value.setText(bean.value);
            tv_suger_scope.setText(bean.cankao);
            // wtime is in seconds and is multiplied by 1000 to give milliseconds, so 1,700 s
            // becomes 1,700,000 ms.
            long warnTime = bean.wtime;
            tv_warning_time.setText(MyTime.getDate(warnTime * 1000L));
            LogUtil.i("type=" + type);
            // The columns follow the activity's current type rather than the bean, so switching
            // type changes how every row is drawn.
            if (type == 3) {//表示随诊
                tv_bed_num.setVisibility(View.GONE);
                tv_dept.setVisibility(View.GONE);
            } else if (type == 2) {//表示会诊
                tv_bed_num.setVisibility(View.GONE);
                tv_dept.setVisibility(View.VISIBLE);
                tv_dept.setText(bean.ksname);
            } else if (type == 1) {
                tv_bed_num.setVisibility(View.VISIBLE);
                tv_dept.setVisibility(View.VISIBLE);
                tv_dept.setText(bean.ksname);
                tv_bed_num.setText(bean.bednumber);
            } else if (type == 4) {//表示普通科室
                tv_bed_num.setVisibility(View.GONE);
                tv_dept.setVisibility(View.VISIBLE);
                tv_dept.setText(bean.ksname);
            }
            //动态设置item的高度
            convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.setMHeight(NotifactionActivity.this)));
            return convertView;
        }
    }
}
