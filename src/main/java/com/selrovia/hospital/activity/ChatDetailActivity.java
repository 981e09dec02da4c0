/*
 * Shows one patient's chat thread for three conversation kinds chosen by chatType, and lets the
 * logged-in doctor send text, image and voice messages. initView reads the launch extras, then
 * opens a record, accepts a consultation or simply loads messages, and every reply to those
 * requests comes back through dealResult, which tells them apart by comparing the reply URL with
 * url1 to url4. A Handler loop polls for messages every 15 seconds and turns failure codes into
 * toasts. hindllSend decides which controls appear from patientBean and the logged-in doctor.
 * MyAdapter renders dataList through the shared viewHolder field.
 */
package com.selrovia.hospital.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrovia.hospital.R;
import com.selrovia.hospital.adapter.MyBaseAdapter;
import com.selrovia.hospital.bean.ChatMsg;
import com.selrovia.hospital.bean.ChatMsgList;
import com.selrovia.hospital.bean.PatientBeanList;
import com.selrovia.hospital.manager.MediaManager;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.util.AppManager;
import com.selrovia.hospital.util.CommonUtils;
import com.selrovia.hospital.util.ConnectionUtils;
import com.selrovia.hospital.util.ImageFactory;
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.SdLocal;
import com.selrovia.hospital.util.SharedPreferencesUtils;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.ToastShow;
import com.selrovia.hospital.util.UIUtils;
import com.selrovia.hospital.util.WifiUtils;
import com.selrovia.hospital.view.AudioRecordButton;
import com.selrovia.hospital.view.CircularImageView;
import com.selrovia.hospital.view.DeleteDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 聊天界面
 */

public class ChatDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Views filled by x.view().inject(this) in initView; they are null until that call runs.
     */
    @ViewInject(R.id.ibtn_back) private ImageButton ibtnBack;
    @ViewInject(R.id.tv_back) private TextView tvBack;
    @ViewInject(R.id.tv_title_name) private TextView tvTitleName;
    @ViewInject(R.id.rl_back) private RelativeLayout rl_back;
    @ViewInject(R.id.btn_right) private Button btnRight;
    @ViewInject(R.id.btn_send) private Button btnSend;
    @ViewInject(R.id.iv_notify) private ImageView ivNotify;
    @ViewInject(R.id.et_chat) private EditText etChat;
    @ViewInject(R.id.iv_home) private ImageView iv_home;
    @ViewInject(R.id.rl_home) private RelativeLayout rl_home;

    /**
     * Title prefixes indexed by chatType; initView sets the title only in its branches for 1, 2
     * and 3, so any other chatType leaves the title unset.
     */
    private String[] chatTypes = {"自由聊天","对他说","会诊","随访"};//聊天类型的数据

    private ChatMsgList chatMsgList;
    /**
     * Holder of the row currently being bound. getView reassigns it before calling setInMessage,
     * setOutMessage and the voice helpers, which all read this field, so those helpers only work
     * when called from inside getView.
     */
    private ViewHolder viewHolder;
    /**
     * Created by setAdapterOrNotify on its first call and reused afterwards; null until then.
     */
    private MyAdapter adapter;
    /**
     * Request codes matched in onActivityResult: 18 for a camera capture, 19 for a gallery pick.
     */
    public static final int REQUEST_CODE_CAMERA = 18;
    public static final int REQUEST_CODE_LOCAL = 19;
    private InputMethodManager manager;
    /**
     * Record id used as gtid in message requests and as fromid on sent messages when chatType is
     * 1; copied from patientBean.zyid in initView.
     */
    private int zyid;
    /**
     * Parsed from patientBean.groupid in the chatType 2 branch and left 0 otherwise; compared with
     * recordId in hindllSend and updateRecord to decide the doctor's role in a consultation.
     */
    private int groupid;
    /**
     * 1, 2 or 3 from the launch intent, -1 when the extra is missing; selects the title, the
     * request URLs, the visible controls and the fromid of sent messages.
     */
    private int chatType;
    /**
     * Starts as patientBean.gtid and is replaced by the id the open-record request returns; used
     * as gtid for consultations and follow-ups.
     */
    private int recordId ;
    /**
     * Caller marker from the intent, -1 if absent; values 1 and 5 enable the auto-open and
     * auto-accept paths and pick the confirmation text in showOKDialog.
     */
    private int index;
    private PatientBeanList.PatientBean patientBean;
    /**
     * Backing list shared by reference with MyAdapter; every change to it must be followed by
     * setAdapterOrNotify so the list view matches.
     */
    private List<ChatMsg> dataList = new ArrayList<ChatMsg>();
    /**
     * Each field holds the last URL sent for one request kind: url1 opens a record, url2 starts or
     * ends a chat, url3 fetches messages, url4 saves a message, url queries status. dealResult
     * dispatches by comparing against url1 to url4, so a field must be assigned before its request
     * is sent.
     */
    private String url,url1,url2,url3,url4;
    /**
     * Poll interval in milliseconds: 15 * 1000 = 15000, so pending messages are fetched every 15
     * seconds.
     */
    private static long time = 15 * 1000;
    /**
     * Message code of the poll; case 100 in the handler has the same value, and
     * removeMessages(what) cancels a poll that is waiting.
     */
    private static int what = 100;
    private Context context;
    /**
     * Set to 1 by getCurrStatus when the status query succeeds with empty data.
     */
    private int isNull = 0;//页面显示加载数据的时候判断是否为空
    @ViewInject(R.id.bar_bottom) private LinearLayout llSend;//会话发送控制器
    private ListView mListView;
    /**
     * Page number sent with the message request; starts at 1 and is only ever increased, by one
     * for each pull from the top.
     */
    private int pageNum = 1;
    private Button dialog_confirm;
    private Button dialog_cancel;
    /**
     * jump == 1 blocks the auto-accept in initView and turns an open-record failure into a waiting
     * notice instead of closing the screen.
     */
    private int jump;//跳转标识
    /**
     * 1 makes the status query use status=1 and the patient's own department instead of chatType
     * and the doctor's department; also forwarded to the patient detail screen.
     */
    private int isKeWai;//是否是科外随访
    /**
     * Set true when the end-session button is pressed; dealResult and handler code 700 read it to
     * tell an end request from an accept request.
     */
    private boolean isOver;//是否会诊结束
    /**
     * hindllSend shows controls only when this is 0.
     */
    private int isMyHos;//该患者是否是自己医院的患者
    private int record;
    /**
     * With chatType 1, the value 3 keeps the send bar hidden.
     */
    private int zystatus;


    /**
     * Display size in pixels, filled at the end of onCreate; image bubbles and the rescaled
     * outgoing bitmap are sized from these values.
     */
    private int screenWidth, screenHeight;
    /**
     * Orientation of the last image prepared by sendMsg; it is copied onto every outgoing message
     * and passed to MagnifyActivity.
     */
    private int screen = 0; // 1为宽，2为高
    @ViewInject(R.id.list_chat) private PullToRefreshListView listView;

    private List<String> uidList = new ArrayList<String>(); // 传给患者详情页的用户id
    /**
     * Created during activity construction, so it runs on the main thread and its cases may touch
     * views. Code 100 is the poll; the other codes are results posted by dealResult and
     * getCurrStatus.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 100:
                    // Without a network the poll is not dropped but rescheduled 15 seconds later,
                    // so polling resumes once connectivity returns.
                    if(WifiUtils.isNetConnected(context)){
                        // No next poll is posted here; dealResult schedules it when the message
                        // reply arrives.
                        getMsgData();
                    }else {
                        listView.onRefreshComplete();
                        Toast.makeText(context,"没有可用的网络，请稍后重试",Toast.LENGTH_SHORT).show();
                        handler.sendEmptyMessageDelayed(what, time);
                    }
                    break;
                case 300://解析数据出错
                    // Posted by getCurrStatus when the reply cannot be parsed as the expected
                    // JSON.
                    Toast.makeText(context,"获取数据格式有误",Toast.LENGTH_SHORT).show();
                    break;
                case 400: //网络请求失败
                    Toast.makeText(context,"网络请求失败，请检查网络",Toast.LENGTH_SHORT).show();
                    break;
                case 500: //创建聊天记录失败
                    // Reached when the open-record request returns no id with resultState "100";
                    // the screen closes.
                    listView.onRefreshComplete();
                    Toast.makeText(context,"创建聊天记录失败，已经有别的医生对其进行聊天操作了",Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 600: //创建聊天记录失败
                    listView.onRefreshComplete();
                    // With jump == 1 the failure is shown as waiting for the other hospital's
                    // doctor and the screen stays open; otherwise it closes.
                    if(jump == 1){
                        ToastShow.toastShow(context,"请等待对方医院医生接受");
                    }else {
                        Toast.makeText(context,"创建聊天记录失败，请稍后重试",Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    break;
                case 700: //接受或结束会话失败
                    // isOver separates an end request, where the screen stays open and the flag is
                    // cleared, from an accept request, where the screen closes.
                    if(isOver){
                        Toast.makeText(context,"结束会话失败，请稍后重试",Toast.LENGTH_SHORT).show();
                        isOver = false;
                    }else {
                        Toast.makeText(context,"接受会诊失败，请稍后重试",Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    break;
                case 800: //发送消息失败

                    // sendMsg appends the outgoing message before uploading it, so a failed upload
                    // drops the last item, redraws and clears the input.
                    dataList.remove(dataList.size() -1);
                    setAdapterOrNotify();
                    etChat.setText("");
                    listView.onRefreshComplete();
                    Toast.makeText(context,"消息发送失败，请稍后重试",Toast.LENGTH_SHORT).show();
                    break;
                case 1400://没有数据
                    // Only the spinner stops; no poll is scheduled from this case, and the next
                    // one is posted when the user lifts a finger from the list.
                    listView.onRefreshComplete();

                    break;
                case 1700://获取数据失败
                    Toast.makeText(context,"获取数据失败",Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };
    private RelativeLayout edittext_layout;
    private Button btnMore;
    private View buttonSetModeKeyboard;
    private View buttonSetModeVoice;
    private View buttonSend;
    private View buttonPressToSpeak;
    private LinearLayout btnContainer;
    private View more;
    private AudioRecordButton btnRecord;
    private AnimationDrawable animation;
    private View iv_voice_outgoing;
    private View iv_voice_incoming;
    /**
     * Size of dataList when a top pull started; a non-zero value tells setAdapterOrNotify not to
     * jump to the bottom after that page loads.
     */
    private int previousSize = 0;

    /**
     * Reads the launch extras, sets the title and starts at most one of createRecord,
     * updateRecord(1) or getMsgData depending on chatType and the patient's state, then wires the
     * refresh list, the input bar and the recorder. It assigns mListView and the input views that
     * setUpView uses, so it must run before setUpView.
     */
    @Override
    protected void initView() {

        setContentView(R.layout.activity_chat);
        context = this;
        // Fills the @ViewInject fields; every view access below depends on it.
        x.view().inject(this);

        chatType = getIntent().getIntExtra("chatType",-1);
        index = getIntent().getIntExtra("index",-1);
        isKeWai = getIntent().getIntExtra("isKeWai",-1);
        jump = getIntent().getIntExtra("jump", -1);
        isMyHos = getIntent().getIntExtra("isMyHos", 0);
        record = getIntent().getIntExtra("record",-1);
        zystatus = getIntent().getIntExtra("zystatus", 0);
        // clickPatientBean must be present, because its fields are read on the following lines.
        patientBean = (PatientBeanList.PatientBean) getIntent().getSerializableExtra("clickPatientBean");
        recordId = 0;
        recordId = patientBean.gtid;

        // Free chat only loads messages; zyid serves as its record id.
        if (chatType == 1) {
            zyid = patientBean.zyid;
            tvTitleName.setText(chatTypes[chatType] + "—" + patientBean.name);
            getMsgData();
        }else if (chatType == 2){
            groupid = 0;
            // A null or empty groupid stays 0; a non-numeric value makes parseInt throw.
            if (null != patientBean.groupid && !"".equals(patientBean.groupid)) groupid = Integer.parseInt(patientBean.groupid);
            tvTitleName.setText(chatTypes[chatType] + "—" + patientBean.name);
            if(index == 1){
                // Auto-accepts a pending consultation (smalltype 1) sent to this doctor's
                // department, not exited, with a group, not opened with jump 1 and not set up by
                // this doctor; dealResult then marks the acceptance and starts polling.
                if(1 == patientBean.smalltype && BaseApplication.deptId.equals(patientBean.rksid) && patientBean.fromexit==0 && 0 != groupid && jump != 1 && !BaseApplication.useid.equals(patientBean.setdoctid)) {
                    isOver = false;
                    updateRecord(1);
                }else{
                    getMsgData();
                }
            }else {
                getMsgData();
            }
        } else if (chatType == 3){
            tvTitleName.setText(chatTypes[chatType] + "详情" + "—" + patientBean.name);
            // A follow-up opened from index 1 or 5 while nowzt is 6 or 9 first creates a chat
            // record; dealResult stores the returned id and schedules the first poll.
            if((index == 1 || index == 5) && (6 == patientBean.nowzt || 9 == patientBean.nowzt)){
                createRecord();
            }else {
                getMsgData();
            }
        }

        // Runs after the branches above because it reads groupid, which only the chatType 2 branch
        // sets.
        hindllSend();
        ibtnBack.setOnClickListener(this);
        rl_back.setOnClickListener(this);
        tvBack.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        ivNotify.setOnClickListener(this);
        // The home shortcut appears only when both sugar-management flags are 1 and roled is not
        // "1".
        if (BaseApplication.isHasSugarManage == 1 &&
                BaseApplication.isSugarManageDept == 1){
            if (!"1".equals(BaseApplication.roled)){
                iv_home.setVisibility(View.VISIBLE);
                rl_home.setOnClickListener(this);
            }
        }

        // 上下拉刷新
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView = listView.getRefreshableView();
        // getLoadingLayoutProxy(false, true) addresses only the bottom loading layout, so these
        // labels apply to pulling up; the top layout is not changed here.
        listView.getLoadingLayoutProxy(false, true).setPullLabel(UIUtils.getString(R.string.pull_refresh));// 下拉时
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel(UIUtils.getString(R.string.pull_loading));// 刷新时
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel(UIUtils.getString(R.string.pull_putdown));// 松开时

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A top pull requests the next page and cancels the waiting poll so none fires
                // while the page loads; previousSize keeps setAdapterOrNotify from jumping to the
                // end. Example: with 20 rows shown, pageNum 1 becomes 2 and previousSize becomes
                // 20.
                if(listView.isHeaderShown()){
                    pageNum++;
                    handler.removeMessages(what);
                    getMsgData();
                    previousSize = dataList.size();
                }else{
                    listView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载...");
                    listView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在载入...");
                    listView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开刷新...");
                    handler.removeMessages(what);
                    getMsgData();
                }
            }
        });

        // Finished recordings go to MyAudioRecordFinishListener, which sends each one as a voice
        // message.
        btnRecord = (AudioRecordButton) findViewById(R.id.btnRecord);
        btnRecord.setContext(context);
        btnRecord.setAudioRecordFinishListener(new MyAudioRecordFinishListener());
        buttonSetModeKeyboard = findViewById(R.id.btn_set_mode_keyboard);
        edittext_layout = (RelativeLayout) findViewById(R.id.edittext_layout);
        buttonSetModeVoice = findViewById(R.id.btn_set_mode_voice);
        buttonSend = findViewById(R.id.btn_send);
        buttonPressToSpeak = findViewById(R.id.btn_press_to_speak);
        btnContainer = (LinearLayout) findViewById(R.id.ll_btn_container);

        btnMore = (Button) findViewById(R.id.btn_more);
        more = findViewById(R.id.more);


        edittext_layout.setBackgroundResource(R.mipmap.input_bar_bg_normal);
        edittext_layout.requestFocus();

        // The input bar background follows the text field's focus: active while focused, normal
        // otherwise.
        etChat.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    edittext_layout.setBackgroundResource(R.mipmap.input_bar_bg_active);
                } else {
                    edittext_layout.setBackgroundResource(R.mipmap.input_bar_bg_normal);
                }

            }
        });

        // A tap on the text field collapses the more panel and the button container, then scrolls
        // to the newest row; the scroll is posted 185 ms later instead of run at once, so it acts
        // on the list after this click's layout changes.
        etChat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                edittext_layout.setBackgroundResource(R.mipmap.input_bar_bg_active);
                more.setVisibility(View.GONE);
                btnContainer.setVisibility(View.GONE);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int count = mListView.getCount();
                        // An empty list has no last row, so the scroll is skipped.
                        if (count > 0) {
                            mListView.setSelection(count - 1);
                        }
                    }
                }, 185);
            }
        });

        // 监听文字框
        etChat.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty text swaps the more button for the send button, and clearing the text
                // swaps them back.
                if (!TextUtils.isEmpty(s)) {
                    btnMore.setVisibility(View.GONE);
                    buttonSend.setVisibility(View.VISIBLE);
                } else {
                    btnMore.setVisibility(View.VISIBLE);
                    buttonSend.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
    //判断操作按钮的隐藏和显示
    private void hindllSend() {
        btnRight.setVisibility(View.GONE);
        btnRight.setClickable(false);
        btnRight.setFocusable(false);
        llSend.setVisibility(View.GONE);

        // Free chat shows the send bar unless zystatus is 3, and has no end button.
        if (chatType == 1 && isMyHos == 0 && zystatus != 3) {
            btnRight.setVisibility(View.GONE);
            llSend.setVisibility(View.VISIBLE);
        }else if(chatType == 2 && isMyHos == 0) {//会诊的时候 同一医院的医生可以在患者进行中可以操作
            // Consultation, set-up doctor: when the record id equals the group id and this doctor
            // set it up, the doctor may send and end.
            if((patientBean.smalltype == 1 || patientBean.smalltype == 2) && (groupid == recordId)  && BaseApplication.useid.equals(patientBean.setdoctid)){
                btnRight.setVisibility(View.VISIBLE);
                btnRight.setClickable(true);
                btnRight.setFocusable(true);
                btnRight.setText("结束会话");
                btnRight.setOnClickListener(this);
                llSend.setVisibility(View.VISIBLE);
            }else if(patientBean.smalltype == 2 && BaseApplication.useid.equals(patientBean.rdoctid) && patientBean.exittype == 0){
                btnRight.setVisibility(View.VISIBLE);
                btnRight.setClickable(true);
                btnRight.setFocusable(true);
                btnRight.setText("结束会话");
                btnRight.setOnClickListener(this);
                llSend.setVisibility(View.VISIBLE);
            }else if((patientBean.smalltype == 1 || patientBean.smalltype == 2) && (groupid != recordId) && null == patientBean.setdoctid  && BaseApplication.useid.equals(patientBean.doctid) && patientBean.fromexit == 0){
                btnRight.setVisibility(View.VISIBLE);
                btnRight.setClickable(true);
                btnRight.setFocusable(true);
                btnRight.setText("结束会话");
                btnRight.setOnClickListener(this);
                llSend.setVisibility(View.VISIBLE);
            }else {
                btnRight.setVisibility(View.GONE);
                llSend.setVisibility(View.GONE);
            }
        }else if(chatType == 3 && isMyHos == 0) {
            // Follow-up: the owning doctor may send and end unless nowzt is 9.
            if(patientBean.nowzt != 9 && BaseApplication.useid.equals(patientBean.doctid)) {
                btnRight.setVisibility(View.VISIBLE);
                btnRight.setClickable(true);
                btnRight.setFocusable(true);
                btnRight.setText("结束会话");
                btnRight.setOnClickListener(this);
                llSend.setVisibility(View.VISIBLE);
            } else {
                btnRight.setVisibility(View.GONE);
                llSend.setVisibility(View.GONE);
            }
        }else {
            btnRight.setVisibility(View.GONE);
            llSend.setVisibility(View.GONE);
        }
    }


    /**
     * 创建聊天记录
     */
    private void createRecord() {

        url1 = "http://app.hospital.example/index.php?app=c&checkcode=CHECK_CODE&method=openChat&hospitalid="+BaseApplication.hospitalid + "&ksid=" + BaseApplication.deptId + "&status="+ chatType +"&uid="+ patientBean.uid +"&doctid="+ BaseApplication.useid+"&whoset=2";
        sendGetData(url1);

    }

    /**
     * 查询患者当前状态
     */
    private void getCurrStatus() {

        // An out-of-department follow-up uses status=1 and the patient's ksid, all other cases
        // chatType and the doctor's department; under index 5 the out-of-department form also
        // needs chatType 1.
        if (index == 5){
            if (chatType == 1 && isKeWai ==1){
                url = "http://app.hospital.example/index.php?app=c&checkcode=CHECK_CODE&method=soAllPatientNew&hospitalid="+BaseApplication.hospitalid+"&status=1&uid=" + patientBean.uid + "&roleid=" + BaseApplication.roled + "&ksid=" + patientBean.ksid + "&page=" +1;
            } else {
                url = "http://app.hospital.example/index.php?app=c&checkcode=CHECK_CODE&method=soAllPatientNew&hospitalid="+BaseApplication.hospitalid+"&status=" + chatType + "&uid=" + patientBean.uid + "&roleid=" + BaseApplication.roled + "&ksid=" + BaseApplication.deptId + "&page=" +1;
            }
        } else {
            if (isKeWai ==1){
                url = "http://app.hospital.example/index.php?app=c&checkcode=CHECK_CODE&method=soAllPatientNew&hospitalid="+BaseApplication.hospitalid+"&status=1&uid=" + patientBean.uid + "&roleid=" + BaseApplication.roled + "&ksid=" + patientBean.ksid + "&page=" +1;
            } else {
                url = "http://app.hospital.example/index.php?app=c&checkcode=CHECK_CODE&method=soAllPatientNew&hospitalid="+BaseApplication.hospitalid+"&status=" + chatType + "&uid=" + patientBean.uid + "&roleid=" + BaseApplication.roled + "&ksid=" + BaseApplication.deptId + "&page=" +1;
            }
        }


        if (WifiUtils.isNetConnected(context)) {
            LogUtil.i("患者详情--" + url);
            new ConnectionUtils().sendGetRequest(url,new  org.xutils.common.Callback.CommonCallback<String>()
                    {

                        @Override
                        public void onCancelled(org.xutils.common.Callback.CancelledException cancelledException) {

                        }

                        @Override
                        public void onError(Throwable throwable, boolean isOnCallback) {
                            handler.sendEmptyMessage(400);
                        }

                        @Override
                        public void onFinished() {

                        }

                        @Override
                        public void onSuccess(String s) {
                            LogUtil.i("responseInfo:" + s);
                            try {
                                // The reply nests JSON inside strings: result is a JSON string
                                // whose status field is another JSON string holding code, so each
                                // level is parsed again.
                                String result = new JSONObject(s).getString("result");
                                JSONObject resultinfo = new JSONObject(result);
                                int code = new JSONObject(resultinfo.getString("status")).getInt("code");
                                String data = new JSONObject(result).getString("data");
                                if (1 == code) {
                                    // Code 1 with null or empty data only sets the flag; code 1
                                    // with data does nothing further here.
                                    if (null == data || "".equals(data)) {
                                        isNull = 1;
                                    }
                                } else {
                                    handler.sendEmptyMessage(1700);
                                }
                            } catch (JSONException e) {
                                handler.sendEmptyMessage(300);
                                e.printStackTrace();
                            }
                        }

                    }
            );
        }else{
            handler.sendEmptyMessage(400);
        }
    }

    @Override
    public void dealResult(String result, int returncode, String resultState, String data, String urlStr) {

        if (urlStr.equals(url1)) {
            // Open-record success with an id: the id is parsed from data, so non-numeric data
            // would throw; patientBean is updated so hindllSend sees this doctor as owner, and the
            // first poll is scheduled 15 seconds later.
            if(1 == returncode ){
                if(null != data && !"".equals(data)) {
                    recordId = Integer.parseInt(data);
                    patientBean.gtid = recordId;
                    // A consultation makes this doctor the set-up doctor with smalltype 1; a
                    // follow-up makes this doctor its owner with nowzt 8.
                    if(chatType == 2){
                        patientBean.setdoctid = BaseApplication.useid;
                        patientBean.smalltype = 1;
                    }else if (chatType == 3){
                        patientBean.doctid = BaseApplication.useid;
                        patientBean.nowzt = 8;
                    }

                    hindllSend();
                    handler.sendEmptyMessageDelayed(what, time);
                }else {
                    // Without an id, resultState "100" posts 500, which closes the screen because
                    // another doctor holds the chat; any other state posts 600.
                    if("100".equals(resultState)){
                        handler.sendEmptyMessage(500);
                    }else {
                        handler.sendEmptyMessage(600);
                    }
                }
            } else {
                handler.sendEmptyMessage(600);
            }

        } else if (urlStr.equals(url2)){
            // Start/end success: an end (isOver) closes the screen; an accepted consultation marks
            // this doctor as rdoctid with smalltype 2 and refreshes the controls. In both cases
            // the poll is then triggered at once.
            if(1 == returncode ){
                if(isOver){
                    finish();
                    isOver = false;
                }else {
                    if (chatType == 2) {
                        patientBean.rdoctid = BaseApplication.useid;
                        patientBean.smalltype = 2;
                        hindllSend();
                    }
                }
                handler.sendEmptyMessage(what);
            } else {
                handler.sendEmptyMessage(700);
            }

        } else if (urlStr.equals(url3)){
            // Message success: the previous parse's list is cleared. Empty data leaves dataList
            // unchanged and retries in 15 seconds; otherwise parseJson replaces the rows and
            // schedules the next poll.
            if(1 == returncode  && resultState.equals("ok") ){
                if(null != chatMsgList) {
                    chatMsgList.data.clear();
                }
                if(null == data || "".equals(data)) {
                    handler.sendEmptyMessageDelayed(what, time);
                }else {
                    parseJson(result);
                }

            }else if(1 == returncode  && resultState.equals("nodata")){
                handler.sendEmptyMessage(1400);
            }else {
                // Any other reply ends the refresh spinner and retries in 15 seconds.
                listView.onRefreshComplete();
                handler.sendEmptyMessageDelayed(what, time);
            }

        } else if (urlStr.equals(url4)){
            // Save success only clears the input, since the message is already in dataList;
            // failure posts 800, which removes it.
            if(1 == returncode ){

                etChat.setText("");
            } else {
                handler.sendEmptyMessage(800);
            }
        }
    }

    @Override
    public void dismissProgressBar() {
        finish();
    }

    /**
     * 获取消息集合
     */
    private void getMsgData(){

        if(chatType == 2){
            url3= "http://app.hospital.example/index.php?app=c&checkcode=CHECK_CODE&method=getChatRecord&gtid="+ recordId+"&type=2&doctid="+BaseApplication.useid+"&status="+chatType+"&groupid="+groupid + "&page="+pageNum;
        }else if(chatType == 1){
            if(index == 5){
                url3= "http://app.hospital.example/index.php?app=c&checkcode=CHECK_CODE&method=getChatRecord&gtid="+ zyid+"&type=2&doctid="+BaseApplication.useid+"&status="+chatType + "&page="+pageNum;
            }else {
                url3= "http://app.hospital.example/index.php?app=c&checkcode=CHECK_CODE&method=getChatRecord&gtid="+ zyid+"&type=2&doctid="+BaseApplication.useid+"&status="+chatType + "&page="+pageNum;
            }
        }else {
            url3= "http://app.hospital.example/index.php?app=c&checkcode=CHECK_CODE&method=getChatRecord&gtid="+ recordId+"&type=2&doctid="+BaseApplication.useid+"&status="+chatType + "&page="+pageNum;
        }
        sendGetData(url3);
    }

    /**
     *解析列表
     * @param result
     */
    private void parseJson(String result) {

        chatMsgList = new Gson().fromJson(result, ChatMsgList.class);
        dataList.clear();
        // addAll copies the references, so clearing chatMsgList.data on the next reply leaves
        // dataList intact.
        dataList.addAll(chatMsgList.data);

        setAdapterOrNotify();

        handler.sendEmptyMessageDelayed(what, time);
    }

    /**
     * 聊天界面的ListView适配器
     */
    class MyAdapter extends MyBaseAdapter {

        private Context context;
        private List<ChatMsg> dataList;

        public MyAdapter(Context context, List<ChatMsg> dataList) {
            this.context = context;
            this.dataList = dataList;
        }

        @Override
        public int getCount() {

            return dataList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final View view;

            if (convertView == null) {
                view = View.inflate(context, R.layout.item_chat, null);
                // The holder goes into the shared viewHolder field, which the helpers called below
                // read.
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }
            final ChatMsg msg = dataList.get(position);
            // dateline is in seconds, hence * 1000 for milliseconds; a dateline of 0 shows the
            // current time instead. Example: 1,000,000 s becomes 1,000,000,000 ms.
            if(msg.dateline == 0){
                viewHolder.time.setText(MyTime.getDateTime(System.currentTimeMillis()));
            }else {
                viewHolder.time.setText(MyTime.getDateTime(msg.dateline * 1000));
            }

            if (msg.doctid.equals(BaseApplication.useid) && (2 == msg.type || 1 == msg.type)) {

                viewHolder.rl_outgoing.setVisibility(View.VISIBLE);
                viewHolder.rl_incoming.setVisibility(View.GONE);
                viewHolder.ivCreateDoctor1.setVisibility(View.GONE);
                viewHolder.tvCreateDoctor1.setVisibility(View.GONE);
                viewHolder.ivCreateDoctor2.setVisibility(View.GONE);
                viewHolder.tvCreateDoctor2.setVisibility(View.GONE);

                // The label is department then doctor name; without a head URL the default doctor
                // picture is used.
                viewHolder.outgoingDesc.setText(msg.ksname + " " + msg.doctname);

                if (!TextUtils.isEmpty(msg.docthead))
                    imageLoader.displayImage(msg.docthead, viewHolder.outgoingHeader, getOptions(),
                            animateFirstListener);
                else
                    viewHolder.outgoingHeader.setBackgroundDrawable(getResources().getDrawable(
                            R.mipmap.doctor_image));

                setOutMessage(msg,view);

            } else {

                viewHolder.rl_outgoing.setVisibility(View.GONE);
                viewHolder.rl_incoming.setVisibility(View.VISIBLE);
                viewHolder.ivCreateDoctor1.setVisibility(View.GONE);
                viewHolder.tvCreateDoctor1.setVisibility(View.GONE);
                viewHolder.ivCreateDoctor2.setVisibility(View.GONE);
                viewHolder.tvCreateDoctor2.setVisibility(View.GONE);

                // Doctor messages show department, doctor name and doctor head; type 0 shows the
                // patient's name and head, falling back to the patient picture.
                if (2 == msg.type || 1 == msg.type) {

                    viewHolder.incomingDesc.setText(msg.ksname + " " + msg.doctname);
                    if (!TextUtils.isEmpty(msg.docthead))
                        imageLoader.displayImage(msg.docthead, viewHolder.incomingHeader, getOptions(),
                                animateFirstListener);
                    else
                        viewHolder.incomingHeader.setBackgroundDrawable(getResources().getDrawable(R.mipmap.doctor_image));
                } else if (0 == msg.type) {
                    viewHolder.incomingDesc.setText(msg.name);
                    if (!TextUtils.isEmpty(msg.head))
                        imageLoader.displayImage(msg.head, viewHolder.incomingHeader, getOptions(), animateFirstListener);
                    else
                        viewHolder.incomingHeader.setBackgroundDrawable(getResources().getDrawable(
                                R.mipmap.patient_image));
                }

                // Content depends on fromtype and is filled into the incoming bubble.
                setInMessage(msg,view);
            }
            return view;
        }
    }

    /**
     * **************************************   3种消息类型
     * ************************************************
     *
     * @param msg
     */
    private void setInMessage(final ChatMsg msg,View view) {

        if (msg.fromtype == 1) {    //文字消息
            viewHolder.tv_vocie_right_length.setVisibility(View.GONE);
            viewHolder.tv_vocie_left_length.setVisibility(View.GONE);
            viewHolder.rl_voice_incoming.setVisibility(View.GONE);
            viewHolder.rl_voice_outgoing.setVisibility(View.GONE);

            viewHolder.incomingContent.setVisibility(View.VISIBLE);
            viewHolder.incomingContent.setText(msg.message);
            viewHolder.rl_content_incoming.setVisibility(View.GONE);

        } else if (msg.fromtype == 2) { //图片消息

            viewHolder.incomingContent.setVisibility(View.GONE);
            viewHolder.rl_content_incoming.setVisibility(View.VISIBLE);
            viewHolder.tv_vocie_right_length.setVisibility(View.GONE);
            viewHolder.tv_vocie_left_length.setVisibility(View.GONE);
            viewHolder.rl_voice_incoming.setVisibility(View.GONE);
            viewHolder.rl_voice_outgoing.setVisibility(View.GONE);

            if (null != msg.message) {
                // 修改图片大小
                RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) viewHolder.iv_content_incoming.getLayoutParams();
                // Landscape (screen 0 or 1) and portrait (2) swap the two sides. Example at 1080 x
                // 1920: short side (int)((1080 / 2.6 + 0.5) / 2) = (int)(415.88 / 2) = 207, long
                // side 1920 / 2 = 960, so landscape is 960 wide by 207 high. Other screen values
                // keep the view's current size.
                if (msg.screen == 1 || msg.screen == 0) {// 图片为横向
                    params3.height = (int) ((screenWidth / 2.6+0.5)/2);
                    params3.width = screenHeight / 2;
                } else if (msg.screen == 2) {
                    params3.height = screenHeight / 2;
                    params3.width = (int) ((screenWidth / 2.6+0.5)/2);
                }
                viewHolder.iv_content_incoming.setLayoutParams(params3);
                // An address containing http goes through the activity's loader with its options;
                // anything else, such as a local file path, goes through the default ImageLoader
                // instance.
                if (msg.message.contains("http"))
                    imageLoader.displayImage(msg.message, viewHolder.iv_content_incoming, getOptions(), animateFirstListener);
                else {
                    Log.i("test", "msg.message------" + msg.message);
                    ImageLoader.getInstance().displayImage(msg.message, viewHolder.iv_content_incoming);
                }

                // 打开大图
                viewHolder.iv_content_incoming.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, MagnifyActivity.class);
                        intent.putExtra("path", msg.message);
                        intent.putExtra("netscreen", msg.screen);
                        startActivity(intent);
                    }
                });
            }


        } else if (msg.fromtype == 3) { //语音消息
            viewHolder.tv_vocie_right_length.setVisibility(View.GONE);
            viewHolder.tv_vocie_left_length.setVisibility(View.VISIBLE);
            viewHolder.rl_voice_incoming.setVisibility(View.VISIBLE);
            viewHolder.rl_voice_outgoing.setVisibility(View.GONE);
            // A non-positive length shows no label and keeps the bubble's width. Otherwise the
            // width steps up in 10-second bands to 60, and longer clips use the widest size.
            // Example: 15.4 s falls in (10, 20], takes dp210 and is labelled 15" by Math.round.
            if (msg.audioLength <= 0){
                viewHolder.tv_vocie_left_length.setText("");
            }else{
                RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) viewHolder.rl_voice_incoming.getLayoutParams();
                if (msg.audioLength > 0 && msg.audioLength <= 10){
                    params2.width = (int) UIUtils.getResources().getDimension(R.dimen.dp160);
                } else if (msg.audioLength > 10 && msg.audioLength <= 20){
                    params2.width = (int) UIUtils.getResources().getDimension(R.dimen.dp210);
                } else if (msg.audioLength > 20 && msg.audioLength <= 30){
                    params2.width = (int) UIUtils.getResources().getDimension(R.dimen.dp260);
                } else if (msg.audioLength > 30 && msg.audioLength <= 40){
                    params2.width = (int) UIUtils.getResources().getDimension(R.dimen.dp310);
                } else if (msg.audioLength > 40 && msg.audioLength <= 50){
                    params2.width = (int) UIUtils.getResources().getDimension(R.dimen.dp360);
                } else if (msg.audioLength > 50 && msg.audioLength <= 60){
                    params2.width = (int) UIUtils.getResources().getDimension(R.dimen.dp410);
                } else {
                    params2.width = (int) UIUtils.getResources().getDimension(R.dimen.dp460);
                }

                viewHolder.rl_voice_incoming.setLayoutParams(params2);
                viewHolder.tv_vocie_left_length.setText((Math.round(msg.audioLength)) + "\"");
            }
            // Hides the text and image parts and attaches the play handler for this row.
            showVoiceLeft(msg.message,view);
        } else {
            viewHolder.incomingContent.setText(msg.message);
            viewHolder.incomingContent.setVisibility(View.VISIBLE);
            viewHolder.rl_content_incoming.setVisibility(View.GONE);
            viewHolder.rl_voice_incoming.setVisibility(View.GONE);
            viewHolder.rl_voice_outgoing.setVisibility(View.GONE);
            viewHolder.tv_vocie_right_length.setVisibility(View.GONE);
            viewHolder.tv_vocie_left_length.setVisibility(View.GONE);
            viewHolder.rl_voice_incoming.setVisibility(View.GONE);
            viewHolder.rl_voice_outgoing.setVisibility(View.GONE);
        }
    }

    /**
     * Mirrors setInMessage for the doctor's own messages. A portrait image is 80% of half the
     * screen height here, and the magnify intent also carries screen.
     */
    private void setOutMessage(final ChatMsg msg,View view) {

        if (msg.fromtype == 1) {
            viewHolder.tv_vocie_right_length.setVisibility(View.GONE);
            viewHolder.tv_vocie_left_length.setVisibility(View.GONE);
            viewHolder.rl_voice_incoming.setVisibility(View.GONE);
            viewHolder.rl_voice_outgoing.setVisibility(View.GONE);
            viewHolder.outgoingContent.setText(msg.message);
            viewHolder.outgoingContent.setVisibility(View.VISIBLE);
            viewHolder.rl_content_outgoing.setVisibility(View.GONE);

        } else if (msg.fromtype == 2) {

            viewHolder.outgoingContent.setVisibility(View.GONE);
            viewHolder.rl_content_outgoing.setVisibility(View.VISIBLE);
            viewHolder.tv_vocie_right_length.setVisibility(View.GONE);
            viewHolder.tv_vocie_left_length.setVisibility(View.GONE);
            viewHolder.rl_voice_incoming.setVisibility(View.GONE);
            viewHolder.rl_voice_outgoing.setVisibility(View.GONE);

            if (null != msg.message) {
                // 修改图片大小
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.iv_content_outgoing.getLayoutParams();
                if (msg.screen == 1 || msg.screen == 0) {// 图片为横向
                    params.height = (int) ((screenWidth / 2.6+0.5)/2);
                    params.width = screenHeight / 2;
                } else if (msg.screen == 2) {
                    // Integer division comes first: 1920 / 2 = 960, then 960 * 0.8 = 768.
                    params.height = (int) (screenHeight / 2 * 0.8);
                    params.width = (int) ((screenWidth / 2.6+0.5)/2);
                }
                viewHolder.iv_content_outgoing.setLayoutParams(params);

                if (msg.message.contains("http"))
                    imageLoader.displayImage(msg.message, viewHolder.iv_content_outgoing, getOptions(), animateFirstListener);
                else {
                    Log.i("test", "msg.message------" + msg.message);
                    ImageLoader.getInstance().displayImage(msg.message, viewHolder.iv_content_outgoing);
                }
                // 打开大图
                viewHolder.iv_content_outgoing.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, MagnifyActivity.class);
                        intent.putExtra("path", msg.message);
                        // screen is the activity field, the orientation of the last image
                        // prepared; the message's own orientation goes as netscreen.
                        intent.putExtra("screen", screen);
                        intent.putExtra("netscreen", msg.screen);
                        startActivity(intent);
                    }
                });
            }

        } else if (msg.fromtype == 3) {
            viewHolder.tv_vocie_right_length.setVisibility(View.VISIBLE);
            viewHolder.tv_vocie_left_length.setVisibility(View.GONE);
            viewHolder.rl_voice_incoming.setVisibility(View.GONE);
            viewHolder.rl_voice_outgoing.setVisibility(View.VISIBLE);
            if (msg.audioLength <= 0){
                viewHolder.tv_vocie_right_length.setText("");
            }else{
                RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) viewHolder.rl_voice_outgoing.getLayoutParams();
                if (msg.audioLength > 0 && msg.audioLength <= 10){
                    params2.width = (int) UIUtils.getResources().getDimension(R.dimen.dp160);
                } else if (msg.audioLength > 10 && msg.audioLength <= 20){
                    params2.width = (int) UIUtils.getResources().getDimension(R.dimen.dp210);
                } else if (msg.audioLength > 20 && msg.audioLength <= 30){
                    params2.width = (int) UIUtils.getResources().getDimension(R.dimen.dp260);
                } else if (msg.audioLength > 30 && msg.audioLength <= 40){
                    params2.width = (int) UIUtils.getResources().getDimension(R.dimen.dp310);
                } else if (msg.audioLength > 40 && msg.audioLength <= 50){
                    params2.width = (int) UIUtils.getResources().getDimension(R.dimen.dp360);
                } else if (msg.audioLength > 50 && msg.audioLength <= 60){
                    params2.width = (int) UIUtils.getResources().getDimension(R.dimen.dp410);
                } else {
                    params2.width = (int) UIUtils.getResources().getDimension(R.dimen.dp460);
                }

                viewHolder.rl_voice_outgoing.setLayoutParams(params2);
                viewHolder.tv_vocie_right_length.setText((Math.round(msg.audioLength)) + "\"");
            }

                // Attaches the play handler for this outgoing voice row.
                showVoiceRight(msg.message,view);


        } else {
            viewHolder.outgoingContent.setText(msg.message);
            viewHolder.outgoingContent.setVisibility(View.VISIBLE);
            viewHolder.rl_content_outgoing.setVisibility(View.GONE);
            viewHolder.tv_vocie_right_length.setVisibility(View.GONE);
            viewHolder.tv_vocie_left_length.setVisibility(View.GONE);
            viewHolder.rl_voice_incoming.setVisibility(View.GONE);
            viewHolder.rl_voice_outgoing.setVisibility(View.GONE);
        }
    }


    /****************************
     * 头像、文字、图片ViewHolder
     ****************************************************************/
    /* 头像、文字处理、图片 */
    class ViewHolder {
        @ViewInject(R.id.rl_incoming) RelativeLayout rl_incoming;
        @ViewInject(R.id.head_incoming) CircularImageView incomingHeader;
        @ViewInject(R.id.desc_incoming) TextView incomingDesc;
        @ViewInject(R.id.content_incoming) TextView incomingContent;
        @ViewInject(R.id.iv_content_incoming) ImageView iv_content_incoming;
        @ViewInject(R.id.rl_outgoing) RelativeLayout rl_outgoing;
        @ViewInject(R.id.head_outgoing) CircularImageView outgoingHeader;
        @ViewInject(R.id.desc_outgoing) TextView outgoingDesc;
        @ViewInject(R.id.iv_content_outgoing) ImageView iv_content_outgoing;
        @ViewInject(R.id.content_outgoing) TextView outgoingContent;
        @ViewInject(R.id.time) TextView time;
        @ViewInject(R.id.rl_content_incoming) RelativeLayout rl_content_incoming;
        @ViewInject(R.id.rl_content_outgoing) RelativeLayout rl_content_outgoing;
        @ViewInject(R.id.iv_create_doctor1) CircularImageView ivCreateDoctor1;
        @ViewInject(R.id.tv_create_doctor1) TextView tvCreateDoctor1;
        @ViewInject(R.id.iv_create_doctor2) CircularImageView ivCreateDoctor2;
        @ViewInject(R.id.tv_create_doctor2) TextView tvCreateDoctor2;
        @ViewInject(R.id.tv_vocie_left_length)
        TextView tv_vocie_left_length;
        @ViewInject(R.id.tv_vocie_right_length)
        TextView tv_vocie_right_length;
        @ViewInject(R.id.rl_voice_outgoing)
        RelativeLayout rl_voice_outgoing;
        @ViewInject(R.id.rl_voice_incoming)
        RelativeLayout rl_voice_incoming;

        public ViewHolder(View root) {
            x.view().inject(this, root);
        }
    }

    /**
     * 更新聊天记录
     * @param type 1 为接受会诊，2 为结束会诊，3 为结束随访
     */

    private void updateRecord(int type){


        if( type == 1 && chatType== 2 ){

            url2 = "http://app.hospital.example/index.php?app=c&checkcode=CHECK_CODE&method=startAndEndChat&gtid="
                    + recordId +"&hospitalid="+BaseApplication.hospitalid+"&rksid="+ BaseApplication.deptId+"&type="+type+"&status="+chatType+"&uid="+patientBean.uid+"&rdoctid="+ BaseApplication.useid+"&enddoctid="+ BaseApplication.useid+"&groupid="+groupid + "&todoctname=" + BaseApplication.rolename;
        }else if(type == 3){//随访

            url2 = "http://app.hospital.example/index.php?app=c&checkcode=CHECK_CODE&method=startAndEndChat&gtid="
                    + recordId +"&groupid="+groupid+"&hospitalid="+BaseApplication.hospitalid+"&rksid="+ BaseApplication.deptId+"&type=2&status="+chatType+"&uid="+patientBean.uid+"&rdoctid="+ BaseApplication.useid+"&enddoctid="+ BaseApplication.useid+"&endtype=3";

        } else if(type == 2){
            // When ending a consultation, endtype follows the role tests of hindllSend: 1 for the
            // set-up doctor when record and group ids match, 2 for the accepting doctor, 1 for the
            // original doctor of a separate record, and 2 in every other case.
            if ((patientBean.smalltype == 1 || patientBean.smalltype == 2) && (groupid == recordId) && BaseApplication.useid.equals(patientBean.setdoctid)) {
                url2 = "http://app.hospital.example/index.php?app=c&checkcode=CHECK_CODE&method=startAndEndChat&gtid="
                        + recordId +"&groupid="+groupid+"&hospitalid="+BaseApplication.hospitalid+"&rksid="+ BaseApplication.deptId+"&type="+type+"&status="+chatType+"&uid="+patientBean.uid+"&rdoctid="+ BaseApplication.useid+"&enddoctid="+ BaseApplication.useid+"&endtype=1";
            }else if (patientBean.smalltype == 2 && BaseApplication.useid.equals(patientBean.rdoctid)){
                url2 = "http://app.hospital.example/index.php?app=c&checkcode=CHECK_CODE&method=startAndEndChat&gtid="
                        + recordId +"&groupid="+groupid+"&hospitalid="+BaseApplication.hospitalid+"&rksid="+ BaseApplication.deptId+"&type="+type+"&status="+chatType+"&uid="+patientBean.uid+"&rdoctid="+ BaseApplication.useid+"&enddoctid="+ BaseApplication.useid+"&endtype=2";
            }else if((patientBean.smalltype == 1 || patientBean.smalltype == 2) && (groupid != recordId) && null == patientBean.setdoctid  && BaseApplication.useid.equals(patientBean.doctid)){
                url2 = "http://app.hospital.example/index.php?app=c&checkcode=CHECK_CODE&method=startAndEndChat&gtid="
                        + recordId +"&groupid="+groupid+"&hospitalid="+BaseApplication.hospitalid+"&rksid="+ BaseApplication.deptId+"&type="+type+"&status="+chatType+"&uid="+patientBean.uid+"&rdoctid="+ BaseApplication.useid+"&enddoctid="+ BaseApplication.useid+"&endtype=1";
            } else {
                url2 = "http://app.hospital.example/index.php?app=c&checkcode=CHECK_CODE&method=startAndEndChat&gtid="
                        + recordId +"&groupid="+groupid+"&hospitalid="+BaseApplication.hospitalid+"&rksid="+ BaseApplication.deptId+"&type="+type+"&status="+chatType+"&uid="+patientBean.uid+"&rdoctid="+ BaseApplication.useid+"&enddoctid="+ BaseApplication.useid+"&endtype=2";
            }
        }
        sendGetData(url2);
    }

    /* 更新聊天适配器或更新数据显示 */
    private void setAdapterOrNotify() {
        if (adapter == null) {
            adapter = new MyAdapter(context, dataList);
            mListView.setAdapter(adapter);
            listView.onRefreshComplete();
        } else {
            adapter.notifyDataSetChanged();
            listView.onRefreshComplete();
        }
        // With previousSize 0 and rows present, the list jumps to the newest row; an empty list is
        // left alone.
        if (previousSize == 0 && dataList.size()>0) {
            mListView.setSelection(dataList.size() - 1);
        }else {
            // After a top pull this branch runs once and resets previousSize, so later redraws
            // scroll to the end again.
            mListView.setSelection(20);
            previousSize = 0;
            int first = mListView.getFirstVisiblePosition();
            // The poll is restarted at 15 seconds only when the first visible row is 0 or 1,
            // meaning the view sits at the top.
            if(first == 0 || first == 1){
                handler.removeMessages(what);
                handler.sendEmptyMessageDelayed(what,time);
            }
        }
    }


    /**
     * 发送消息
     *
     * @param content
     *            消息的内容
     *
     */
    private void sendMsg(int fromType, String content,float audioLength) {
        FileInputStream fis = null;
        String path = "";
        String message ="";

        if(fromType == 1){
            message = etChat.getText().toString().trim();
        } else if(fromType == 2){
            Log.i("test","content" + content);

            ImageFactory factory = new ImageFactory();

            // The bitmap is loaded scaled to half the screen in each dimension, and its shape sets
            // screen: wider than tall gives 1, square or taller gives 2. Example: 800 x 600 gives
            // 1.
            Bitmap bitmap = factory.ratio(content, screenWidth / 2, screenHeight / 2);
            int bitmapWidth= bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            try {
                Bitmap bp;
                if (bitmapWidth > bitmapHeight) {
                    screen = 1;
                }  else {
                    screen = 2;
                }

                bp = ImageFactory.scaleBitmap(bitmap, screenWidth, screenHeight);
                // The copy goes to the external cache directory, or the internal one when external
                // is unavailable, named from the user name and current millis, compressed at
                // quality 100.
                File scaledDir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
                File scaledFile = new File(scaledDir, BaseApplication.username + System.currentTimeMillis() + ".jpg");
                factory.compressAndGenImage(bp, scaledFile.getAbsolutePath(), 100);
                content = scaledFile.getAbsolutePath();
                path = content;
                // Opening a stream only checks that the copy now exists; it is closed below
                // without being read.
                if (path != null) {
                    File file = new File(path);
                    fis = new FileInputStream(file);
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // If the copy could not be written or opened, nothing is sent and a toast reports the
            // picture missing.
            if (null == fis) {
                Toast.makeText(context, "您选择的图片不存在", Toast.LENGTH_SHORT).show();
                return;
            }
        } else if(fromType == 3){

            // A voice message needs a readable file at content; a null path or a missing file
            // stops the send.
            if (null != content) {
                try {
                    File file = new File(content);
                    fis = new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }

            if (null == fis) {
                Toast.makeText(context, "没有需要发送的语音消息", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // The check stream is closed before the request is built.
        if (fis != null) {
            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Text messages carry no file: content becomes null and the request is sent without
        // multipart.
        if(fromType == 1){
            message = etChat.getText().toString().trim();
            content = null ;
        }else if(fromType == 2){
            Log.i("test","content" + content);
            // An image or voice message with an empty path is rejected before anything is added to
            // the list.
            if (StringUtils.getString(content).equals("")) {
                Toast.makeText(context, "您选择的图片不存在", Toast.LENGTH_SHORT).show();
                return;
            }
        }else if(fromType == 3){

            if (StringUtils.getString(content).equals("")) {
                Toast.makeText(context, "没有需要发送的语音消息", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        ChatMsg msgSend = new ChatMsg();
            // fromid names the record for this chat kind: groupid for consultations, zyid for free
            // chat, recordId for follow-ups.
            if(chatType == 2){
                msgSend.fromid = groupid;
            }else if(chatType == 1){
                msgSend.fromid = zyid;
            }else if(chatType == 3){
                msgSend.fromid = recordId;
            }

        msgSend.ksid = BaseApplication.deptId;
        // Sender type is 2 by default and 1 when roled is "2" or "0"; getView treats both as
        // doctor messages, so the new row renders as outgoing.
        msgSend.type = 2;
        if("2".equals(BaseApplication.roled) || "0".equals(BaseApplication.roled)){
            msgSend.type = 1;
        }
        msgSend.hospitalid = BaseApplication.hospitalid;
        msgSend.doctid = BaseApplication.useid;
        msgSend.uid = patientBean.uid +"";
        msgSend.message = message;
        msgSend.doctname = BaseApplication.rolename;
        msgSend.name = patientBean.name;
        msgSend.ksid = BaseApplication.deptId;
        msgSend.audioLength = audioLength;
        msgSend.ksname = BaseApplication.department;
        msgSend.docthead  = BaseApplication.imagUrl;
        msgSend.status = chatType  +"";
        msgSend.fromtype = fromType;
        // screen still holds the orientation of the last image prepared, so text and voice
        // messages carry that value too.
        msgSend.screen = screen;


        /**
         * 将消息存入定义的集合之中
         */
        dataList.add(msgSend);
        // Shown before the upload finishes; a failed upload removes it again through handler code
        // 800.
        setAdapterOrNotify();

        String json = new Gson().toJson(msgSend);
        Log.i("test","json:"+json);
        url4 = "http://app.hospital.example/index.php?app=c&checkcode=CHECK_CODE&method=saveChatMsg";
        // The message JSON goes in the file field and the media in files; multipart is off only
        // for text.
        RequestParams params = new RequestParams("UTF-8");
        params.setMultipart(fromType != 1);//文字消息不带文件
        params.addBodyParameter("file", json);
        params.addBodyParameter("files", new File(StringUtils.getString(content)));//语音或图片
        sendPostData(url4, params);
    }

    /**
     * Scrolls to the last row and hides the more panel if it is showing.
     */
    public void editclick(View vies){

        mListView.setSelection(mListView.getCount() - 1);

        if (more.getVisibility() == View.VISIBLE) {
            more.setVisibility(View.GONE);
        }

    }

    /**
     * Needs manager from setUpView. Hides the keyboard of the focused view unless the window's
     * soft-input mode equals STATE_HIDDEN, and does nothing when no view has focus.
     */
    private void hideKeyboard() {
        if(getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), // 输入法关闭
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Gets the input method service, starts with the keyboard hidden, scrolls to the end and
     * installs the list's touch handler. It uses mListView and more, so it must run after initView
     * has assigned them.
     */
    private void setUpView() {
        manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        int count = mListView.getCount();
        if (count > 0) {
            mListView.setSelection(count - 1);
        }

        mListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the list closes the keyboard, the more panel and the button
                // container.
                hideKeyboard();
                more.setVisibility(View.GONE);
                btnContainer.setVisibility(View.GONE);
                // A finger down cancels the waiting poll and lifting it schedules a new one in 15
                // seconds, so parseJson does not replace the rows while the user scrolls.
                // Returning false lets the list still handle the touch.
                if(event.getAction() == MotionEvent.ACTION_MOVE){

                }else if(event.getAction() == MotionEvent.ACTION_UP){
                    handler.sendEmptyMessageDelayed(what, time);
                }else if(event.getAction() == MotionEvent.ACTION_DOWN){
                    handler.removeMessages(what);
                }
                return false;
            }
        });
    }

    /**
     * 显示下面按钮页面点击聊天按钮的弹出框
     */
    private void showOKDialog() {

        final DeleteDialog deleteDialog = new DeleteDialog(this);
        deleteDialog.setContentView(R.layout.layout_dialog);
        dialog_confirm = (Button) deleteDialog.findViewById(R.id.dialog_confirm);
        dialog_cancel = (Button) deleteDialog.findViewById(R.id.dialog_cancel);

        TextView hinttText = (TextView) deleteDialog.findViewById(R.id.content);

        if(chatType == 2 && (index == 1 || index == 2)){
            hinttText.setText("是否退出会诊?");
        }else if(chatType == 3 && (index == 1 || index == 3)) {
            hinttText.setText("是否结束随访?");
        }
        dialog_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatType == 2) {
                    updateRecord(2);
                }else if (chatType == 3) {
                    updateRecord(3);
                }
                if (deleteDialog != null && deleteDialog.isShowing()) {
                    deleteDialog.dismiss();
                }
            }
        });

        dialog_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (deleteDialog != null && deleteDialog.isShowing()) {
                    deleteDialog.dismiss();
                }
            }
        });
        deleteDialog.show();
    }

    //录音结束的回调
    class MyAudioRecordFinishListener implements AudioRecordButton.AudioRecordFinishListener {

        @Override
        public void onFinish(float seconds, String filePath) {
            Log.i("test","录音时长" + seconds + "录音的路径" + filePath);
            sendMsg(3,filePath,seconds);
        }
    }

    /**
     * Binds playback to an incoming voice row. animation and iv_voice_incoming are activity fields
     * shared by all rows: a tap while audio plays stops it and restores the icon; otherwise it
     * takes this row's icon, starts the left-hand animation and plays playMsg on a new thread, and
     * completion restores the static icon.
     */
    private void showVoiceLeft(final String playMsg, final  View view) {

        viewHolder.incomingContent.setVisibility(View.GONE);
        viewHolder.rl_content_incoming.setVisibility(View.GONE);
        viewHolder.rl_voice_incoming.setVisibility(View.VISIBLE);
        viewHolder.rl_voice_incoming.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Both fields are set only by an earlier playback; if audio is still playing, this
                // tap acts as stop and returns.
                if (animation != null && iv_voice_incoming != null) {
                    if (animation.isRunning()) {
                        animation.stop();
                    }
                    if (MediaManager.isPlaying()) {
                        MediaManager.release();
                        animation = null;
                        if (iv_voice_incoming != null) {
                            iv_voice_incoming.setBackgroundResource(R.mipmap.chatfrom_voice_playing);
                        }
                        return;
                    } else {
                        iv_voice_incoming.setBackgroundResource(R.mipmap.chatfrom_voice_playing);
                        animation = null;
                    }
                }

                // Looked up in the row view captured when the listener was attached.
                iv_voice_incoming = view.findViewById(R.id.iv_voice_incoming);

                if (iv_voice_incoming != null && animation == null) {
                    iv_voice_incoming.setBackgroundResource(R.drawable.anim_play_audio_left);
                    animation = (AnimationDrawable) iv_voice_incoming.getBackground();
                    animation.start();
                }
                // MediaManager.playSound runs on a background thread; the completion listener
                // resets the icon.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        MediaManager.playSound(playMsg,
                                new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(
                                            MediaPlayer mp) {
                                        if (iv_voice_incoming != null) {
                                            iv_voice_incoming.setBackgroundResource(R.mipmap.chatfrom_voice_playing);
                                        }
                                    }
                                });
                    }
                }).start();

            }
        });

    }

    /**
     * Same flow as showVoiceLeft for outgoing rows, with the right-hand animation and icon and the
     * shared iv_voice_outgoing field.
     */
    private void showVoiceRight(final String playMsg, final  View view) {

        viewHolder.outgoingContent.setVisibility(View.GONE);
        viewHolder.rl_content_outgoing.setVisibility(View.GONE);
        viewHolder.rl_voice_outgoing.setVisibility(View.VISIBLE);
        viewHolder.rl_voice_outgoing.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Only an earlier playback leaves both set; a tap during playback releases the
                // player and returns without starting again.
                if (animation != null && iv_voice_outgoing != null) {
                    if (animation.isRunning()) {
                        animation.stop();
                    }
                    if (MediaManager.isPlaying()) {
                        MediaManager.release();
                        animation = null;
                        if (iv_voice_outgoing != null) {
                            iv_voice_outgoing.setBackgroundResource(R.mipmap.chatto_voice_playing);
                        }
                        return;
                    } else {
                        iv_voice_outgoing.setBackgroundResource(R.mipmap.chatto_voice_playing);
                        animation = null;
                    }
                }

                // Looked up in the row view captured when the listener was attached.
                iv_voice_outgoing = view.findViewById(R.id.iv_voice_outgoing);

                if (iv_voice_outgoing != null && animation == null) {
                    iv_voice_outgoing.setBackgroundResource(R.drawable.anim_play_audio_right);
                    animation = (AnimationDrawable) iv_voice_outgoing.getBackground();
                    animation.start();
                }

                Log.i("test","finalMsg3---"+playMsg);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        MediaManager.playSound(playMsg,
                                new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        if (iv_voice_outgoing != null) {
                                            iv_voice_outgoing.setBackgroundResource(R.mipmap.chatto_voice_playing);

                                        }
                                    }
                                });
                    }
                }).start();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        MediaManager.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        MediaManager.resume();
    }
    @Override
    protected void onDestroy() {
        if (BaseApplication.chatMap.get("chatDeail") == this) {
            BaseApplication.chatMap.remove("chatDeail");
        }
        super.onDestroy();
        MediaManager.release();
        handler.removeMessages(what);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)
            finish();
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btn_right:
                //结束会诊的接口调用
                isOver = true;
                showOKDialog();
                break;

            case R.id.btn_send://点击发送按钮
                // sendMsg reads the text from etChat itself; the empty content and zero length
                // play no part for type 1.
                sendMsg(1,"",0);
                break;

            case R.id.iv_notify://  患者详情
                switchActivity3(PatientInfoActivity.class, chatType);
                break;
            case R.id.rl_home://  首页
                // Opens the home screen and closes this chat.
                Intent intent = new Intent(context,HomeActivity.class);
                startActivity(intent);
                finish();
                break;

            case R.id.btn_take_picture:// 点击照相图标
                selectPicFromCamera();
                break;
            case R.id.btn_picture: // 点击图片图标
                selectPicFromLocal();
                break;
            default:
                finish();
                break;
        }
    }


    /**
     * Opens the given screen for this one patient: uidList is cleared and refilled with the single
     * uid, with position 0 and index 5, plus name, department, the out-of-department flag and the
     * whole patientBean.
     */
    private void switchActivity3(Class activityClass, int chatType) {
        Intent intent = new Intent(context, activityClass);
        uidList.clear();
        uidList.add(patientBean.uid + "");
        intent.putExtra("uidList", (Serializable) uidList); // 患者id集合
        intent.putExtra("currPosition", 0);
        intent.putExtra("chatType", chatType);
        intent.putExtra("index", 5);
        intent.putExtra("patientName", patientBean.name);
        intent.putExtra("ksid", patientBean.ksid);
        intent.putExtra("isKeWai", isKeWai);
        intent.putExtra("patient_key", patientBean);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        if(BaseApplication.chatMap.containsKey("chatDeail")){
            BaseApplication.chatMap.get("chatDeail").finish();
        }
        BaseApplication.chatMap.remove("chatDeail");
        BaseApplication.chatMap.put("chatDeail", this);

        setUpView();

        // These sizes feed the image bubble sizes in getView and the bitmap scaling in sendMsg.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        String login = SharedPreferencesUtils.getString(context, "loginData", "");
        BaseApplication.initData(login);

    }

    // 拍照
    private File cameraFile;
    /**
     * Toggles the more panel. Opening it hides the keyboard and shows the button container;
     * closing it leaves the container as it is.
     */
    public void more(View view) {
        if (more.getVisibility() == View.GONE) {
            hideKeyboard();
            more.setVisibility(View.VISIBLE);
            btnContainer.setVisibility(View.VISIBLE);
        } else {
            more.setVisibility(View.GONE);

        }

    }

    /**
     * Switches the bar to voice input: hides the text field, the more panel and the tapped button,
     * and shows the keyboard toggle, press-to-speak, the more button and the button container.
     */
    public void setModeVoice(View view) {
        // 隐藏键盘
        hideKeyboard();
        edittext_layout.setVisibility(View.GONE);
        more.setVisibility(View.GONE);
        view.setVisibility(View.GONE);
        buttonSetModeKeyboard.setVisibility(View.VISIBLE);
        buttonSend.setVisibility(View.GONE);
        btnMore.setVisibility(View.VISIBLE);
        buttonPressToSpeak.setVisibility(View.VISIBLE);
        btnContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Switches back to text input and picks send or more from whether etChat already holds text,
     * the same rule the text watcher applies.
     */
    public void setModeKeyboard(View view) {
        // 隐藏语音框
        edittext_layout.setVisibility(View.VISIBLE);
        more.setVisibility(View.GONE);
        view.setVisibility(View.GONE);
        buttonSetModeVoice.setVisibility(View.VISIBLE);
        // 显示键盘
        etChat.requestFocus();
        buttonPressToSpeak.setVisibility(View.GONE);
        if (TextUtils.isEmpty(etChat.getText())) {
            btnMore.setVisibility(View.VISIBLE);
            buttonSend.setVisibility(View.GONE);
        } else {
            btnMore.setVisibility(View.GONE);
            buttonSend.setVisibility(View.VISIBLE);
        }

    }


    /**
     * 照相获取图片
     */
    public void selectPicFromCamera() {
        if (!CommonUtils.isExitsSdcard()) {
            Toast.makeText(getApplicationContext(), "SD卡不存在，不能拍照", Toast.LENGTH_SHORT).show();
            return;
        }

        String tempFolder = SdLocal.getTempFolder(this);

        cameraFile = new File(tempFolder, BaseApplication.username + System.currentTimeMillis()
                + ".jpg");
        // Creates the folder first so the camera app can write the file.
        cameraFile.getParentFile().mkdirs();
        startActivityForResult(
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)),
                REQUEST_CODE_CAMERA);
    }

    /**
     * 从图库获取图片
     */
    public void selectPicFromLocal() {
        // Before KitKat it uses GET_CONTENT for any image type, and from KitKat on it uses PICK on
        // external images; both return a Uri handled by sendPicByUri.
        Intent intent;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");

        } else {
            intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        }
        startActivityForResult(intent, REQUEST_CODE_LOCAL);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_CAMERA) { // 拍照
                // cameraFile was set by selectPicFromCamera; the file must exist for the photo to
                // be sent.
                if (cameraFile != null && cameraFile.exists()){
                    sendPicture(cameraFile.getAbsolutePath());
                }
            } else if (requestCode == REQUEST_CODE_LOCAL) { //图库中选取
                if (data != null) {
                    Uri selectedImage = data.getData();
                    if (selectedImage != null)
                        sendPicByUri(selectedImage);
                }
            }
        }
    }

    /**
     * 发送图片消息
     *
     * @param imagePath
     */
    private void sendPicture(final String imagePath) {

        sendMsg(2, imagePath,0);
        mListView.setAdapter(adapter);
        mListView.setSelection(mListView.getCount() - 1);
        setResult(RESULT_OK);
    }

    /**
     * 发送图片
     *
     * @param selectedImage
     */
    private void sendPicByUri(Uri selectedImage) {

        Cursor cursor = getContentResolver().query(selectedImage, null, null, null,
                null);
        if (cursor != null) {
            // Only the first row of the result is read.
            cursor.moveToFirst();
            String picturePath = cursor.getString(cursor.getColumnIndex("_data"));
            cursor.close();

            if (picturePath == null || picturePath.equals("null")) {
                Toast toast = Toast.makeText(this, "找不到图片", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            sendMsg(2, picturePath,0);

        } else {
            File file = new File(selectedImage.getPath());
            if (!file.exists()) {
                Toast toast = Toast.makeText(this, "找不到图片", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }

            sendMsg(2, file.getAbsolutePath(),0);
        }

    }
    /**
     * 获取表情id集合
     * @param size
     * @return
     */
    public List<String> getExpressionRes(int size) {
        List<String> list = new ArrayList<String>();
        for (int x = 1; x <= size; x++) {
            String filename = "ee_" + x;
            list.add(filename);
        }

        return list;
    }

    /**
     * 获取表情的gridview
     */
    private View getGridChildView(int i) {
        return View.inflate(this, R.layout.expression_gridview, null);
    }
}
