/*
 * Shows a paged, pull-to-refresh list of the current doctor's consultation records, filtered by an
 * in/out radio choice and a status drop-down. Radio changes, drop-down picks and pull gestures set
 * type, sptype and pageNum, then call initData, which builds a search URL and sends it. dealResult
 * matches each response to the URL it came from, parseJson fills dataList, and a handler message
 * finishes the refresh and rebinds the adapter. Page 1 replaces dataList, while later pages append
 * to it; addMore decides whether the adapter is reused or rebuilt. Tapping a record in status 1 or
 * 2 opens its group chat.
 */
package com.selrovia.hospital.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.selrovia.hospital.adapter.ListViewBaseAdapter;
import com.selrovia.hospital.bean.PatientConsBean;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.util.AppManager;
import com.selrovia.hospital.util.DateTimeUtils;
import com.selrovia.hospital.util.DialogUtils;
import com.selrovia.hospital.util.JumpUIUtils;
import com.selrovia.hospital.util.LogUtil;
import com.selrovia.hospital.util.NativeMethodUtils;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.ToastShow;
import com.selrovia.hospital.util.UIUtils;
import com.selrovia.hospital.view.popupbutton.PopupAdapter;
import com.selrovia.hospital.view.popupbutton.PopupButton;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 会诊管理
 */

public class ConsManageActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener {

    /**
     * Put under "flag_key" in the chat intent built by onItemClickd2, so the started screen can
     * tell which screen launched it.
     */
    public static final int CONSMANAGEACTIVITY2CHATACTIVITY = 1200;
    private static final String TAG = "ConsManageActivity";
    private static final int REQUESTPERMISSIONS_CODE_WAKE_LOCK = 35;
    @ViewInject(R.id.tv_top_title)
    private TextView tv_top_title;
    @ViewInject(R.id.rl_menu)
    private RelativeLayout rl_menu;
    @ViewInject(R.id.rl_home)
    private RelativeLayout rl_home;
    @ViewInject(R.id.iv_msg)
    private ImageView iv_msg;
    @ViewInject(R.id.iv_photo)
    private ImageView iv_photo;
    @ViewInject(R.id.listview)
    private PullToRefreshListView listview;
    @ViewInject(R.id.rb_show_radio)
    private RadioGroup rb_show_radio;
    @ViewInject(R.id.progressBar)
    private ProgressBar progressBar;
    @ViewInject(R.id.rel_head)
    private RelativeLayout relHead;
    @ViewInject(R.id.pbtn_selector)
    private PopupButton pbtn_selector;
    @ViewInject(R.id.iv_home)
    private ImageView iv_home;

    private ListView mListView;
    private MyAdapter adapter;
    private Context context;
    private MtitlePopupWindow mtitlePopupWindow;
    /**
     * The last unread-count URL and the last search URL are kept so dealResult can route a
     * response by comparing its address. Each new search overwrites url1, so only the response to
     * the latest search is handled.
     */
    private String getMsgUrl;
    private String url1;
    /**
     * First visible row, saved when scrolling stops and restored by setSelection after each
     * rebind.
     */
    private int position;

    private List<PatientConsBean> dataList = new ArrayList<>();
    /**
     * When true, the next rebind keeps the current adapter and only notifies it; when false, a new
     * adapter is built. setAdapterOrNotify resets it to false after every rebind.
     */
    private boolean addMore;
    /**
     * Message codes: 100 means an empty response body, 200 a parsed page, 600 a failed request,
     * and 700 a page with no records. The progress bar is hidden after every code.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 100:
                    Toast.makeText(ConsManageActivity.this.context, UIUtils.getString(R.string.NoMoreContent), Toast.LENGTH_SHORT).show();
                    listview.onRefreshComplete();
                    setAdapterOrNotify();

                    break;
                case 600:
                    listview.onRefreshComplete();
                    Toast.makeText(ConsManageActivity.this.context, UIUtils.getString(R.string.OperationFailedPleaseRetry), Toast.LENGTH_SHORT).show();

                    break;
                case 200:
                    listview.onRefreshComplete();
                    setAdapterOrNotify();
                    break;

                case 700://暂无会诊记录
                    listview.onRefreshComplete();
                    Toast.makeText(ConsManageActivity.this.context, "暂无会诊记录", Toast.LENGTH_SHORT).show();
                    break;
            }
            dismissProgressBar();

        }
    };

    /**
     * Drop-down status labels. Indexes 1, 2 and 3 map to subType "1", "2" and "4", and any other
     * label maps to "0" (see getSptype).
     */
    public String[] lists = UIUtils.getResources().getStringArray(R.array.cons_huizhen);
    /**
     * Indexed by a record's consultationType from 1 to 4 in statuChangeConsultationType; index 0
     * is not used there.
     */
    String[] consultationType = new String[]{"全部", "发起会诊", "接受会诊", "拒接会诊", "关闭会诊"};
    /**
     * Page 1 clears dataList in parseJson; each pull-up adds one.
     */
    private int pageNum = 1;
    private String sptype = "0";
    /**
     * 4 searches with search=0 and 5 with search=1; the rb_stay choice sets 3, which gives
     * search=-1 in initData.
     */
    private int type = 4;//内诊默认是4
    private String sptext;
    AlertDialog dialog;
    TextView tv_message;
    EditText ed_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_cons_manage);
        x.view().inject(ConsManageActivity.this);
        context = this;

        // The home shortcut is shown and clickable only when both application flags equal 1 and
        // the role is not "1".
        if (BaseApplication.isHasSugarManage == 1 && BaseApplication.isSugarManageDept == 1 && !"1".equals(BaseApplication.roled)) {
            iv_home.setVisibility(View.VISIBLE);
            rl_home.setOnClickListener(this);
        }

        tv_top_title.setText(UIUtils.getString(R.string.huizhengl));
        rl_menu.setOnClickListener(this);
        iv_photo.setOnClickListener(this);
        rb_show_radio.setOnCheckedChangeListener(this);
        // The listener is registered before this call, so if the call changes the selection,
        // onCheckedChanged runs and sends the first search.
        rb_show_radio.check(R.id.rb_in_shift);

        LogUtil.d(TAG, "-----------initData--initData");

        mtitlePopupWindow = BaseApplication.getMtitlePopupWindowInstance(this);
        // BOTH enables pull-down to reload page 1 and pull-up to load the next page.
        listview.setMode(PullToRefreshBase.Mode.BOTH);
        mListView = listview.getRefreshableView();
        // The proxy for (false, true) is the end loading layout, so these labels apply only to the
        // pull-up footer.
        listview.getLoadingLayoutProxy(false, true)
                .setPullLabel(UIUtils.getString(R.string.pull_refresh));

        listview.getLoadingLayoutProxy(false, true).setRefreshingLabel(
                UIUtils.getString(R.string.pull_loading));

        listview.getLoadingLayoutProxy(false, true).setReleaseLabel(
                UIUtils.getString(R.string.pull_putdown));
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A visible header means a pull-down, which restarts at page 1. Otherwise it is a
                // pull-up, which requests the next page and sets addMore so the current adapter is
                // notified instead of replaced.
                if (listview.isHeaderShown()) {
                    pageNum = 1;
                    sptype = getSptype();
                    initData(type, sptype);
                } else {
                    pageNum++;
                    addMore = true;
                    sptype = getSptype();
                    initData(type, sptype);
                }
                LogUtil.d(TAG, "-----------listview--initData");
            }
        });
        mListView.setOnItemClickListener(this);


        initAvator();
        mListView.setHeaderDividersEnabled(false);
        mListView.setFooterDividersEnabled(false);

        // 初始化会诊下拉选框
        View view = LayoutInflater.from(this).inflate(R.layout.popup, null);
        ListView lv = (ListView) view.findViewById(R.id.lv);

        // The adapter keeps the pressed position so the picked row stays highlighted after the
        // popup reopens.
        final PopupAdapter popupAdapter = new PopupAdapter(this, R.layout.popup_item, lists, R.drawable.selector_pop_select, R.drawable.selector_pop_press);
        lv.setAdapter(popupAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                popupAdapter.setPressPostion(pos);
                popupAdapter.notifyDataSetChanged();

                pbtn_selector.setText(lists[pos]);
                String te = lists[pos];
                pbtn_selector.hidePopup();    //控件的方法
                // A new filter always starts again from the first page.
                pageNum = 1;

                //根据subType获得内/外诊数据
                LogUtil.i("", "te--" + te);
                // Each branch reads type from the radio group again and sends a fixed subType. For
                // example, picking lists[3] with the out button checked gives type 5, search=1 and
                // consultationType=4. With rb_stay checked, type keeps its current value.
                if (te.equals(lists[1])) {
                    if (rb_show_radio.getCheckedRadioButtonId() == R.id.rb_in_shift) {
                        type = 4;
                    } else if (rb_show_radio.getCheckedRadioButtonId() == R.id.rb_out_shift) {
                        type = 5;
                    }
                    initData(type, "1");
                } else if (te.equals(lists[2])) {

                    if (rb_show_radio.getCheckedRadioButtonId() == R.id.rb_in_shift) {
                        type = 4;
                    } else if (rb_show_radio.getCheckedRadioButtonId() == R.id.rb_out_shift) {
                        type = 5;
                    }
                    initData(type, "2");
                } else if (te.equals(lists[3])) {

                    if (rb_show_radio.getCheckedRadioButtonId() == R.id.rb_in_shift) {
                        type = 4;
                    } else if (rb_show_radio.getCheckedRadioButtonId() == R.id.rb_out_shift) {
                        type = 5;
                    }
                    initData(type, "4");
                } else {

                    if (rb_show_radio.getCheckedRadioButtonId() == R.id.rb_in_shift) {
                        type = 4;
                    } else if (rb_show_radio.getCheckedRadioButtonId() == R.id.rb_out_shift) {
                        type = 5;
                    }
                    initData(type, "0");
                }
                LogUtil.d(TAG, "-----------setOnItemClickListener--initData");
            }
        });

        pbtn_selector.setPopupView(view);
        // Handles a push intent on first launch; onNewIntent handles intents that arrive while the
        // activity exists.
        showPushDialog(getIntent());
    }

    private void showPushDialog(Intent intent) {
        int isPush = intent.getIntExtra("isPush", 0);
        // The dialog is built only when the extra equals 1; a missing extra reads as 0, so nothing
        // is shown.
        if (isPush == 1) {
            dialog = new AlertDialog.Builder(this).create();
            View inflate = View.inflate(this, R.layout.dialog_select, null);
            tv_message = (TextView) inflate.findViewById(R.id.tv_message);
            ed_data = (EditText) inflate.findViewById(R.id.ed_data);
            inflate.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            inflate.findViewById(R.id.save_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            inflate.setBackgroundColor(Color.TRANSPARENT);
            dialog.setView(inflate);
            dialog.show();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        showPushDialog(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only records in status 1 or 2 open a chat, and only when groupid is non-empty. The uhid is
     * turned into a string by concatenation before it is passed on.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List view positions run one ahead of dataList because of the pull-to-refresh header row,
        // so position 1 is dataList[0].
        PatientConsBean bean = dataList.get(position - 1);
        if (bean.getConsultationType() == 1 || bean.getConsultationType() == 2) {
            if (bean.groupid != null && !bean.groupid.equals("")) {
                JumpUIUtils.jumpGroupChat(context, bean.groupid, bean.getPatientInHospital().getUhid() + "", "jieshuhuizhen");
            } else {
                ToastShow.toastShow(context, "暂无聊天室");
            }
        }
    }

    /**
     * Builds a chat intent carrying the flag, the starting doctor's id and the uhid. chatroomId
     * stays -1 when the record has no chatroom. Status 3 shows an ended toast and returns, and
     * status 4 adds finish_key 400.
     */
    public void onItemClickd2(AdapterView<?> parent, View view, int position, long id) {
        PatientConsBean bean = dataList.get(position - 1);
        PatientConsBean.Chatroom chatroom = null;
        int consultationType;
        int chatroomId = -1;
        if (bean != null) {
            consultationType = bean.getConsultationType();
            chatroom = bean.getChatroom();
        } else {
            consultationType = -1;
        }

        if (chatroom != null) {
            chatroomId = chatroom.getId();
        }

        Intent intent = new Intent();
        intent.putExtra("flag_key", CONSMANAGEACTIVITY2CHATACTIVITY);
        intent.putExtra("startDoctorId", bean.getStartDoctor().getDoctid());
        intent.putExtra("uhid", bean.getPatientInHospital().getUhid());
        if (type == 4) {//内诊

            if (consultationType == 2) {
                // The chatroom id is passed as a string, so a missing chatroom arrives as "-1".
                intent.putExtra("chatRoomId", chatroomId + "");
            }

            if (consultationType == 3) {

                Toast.makeText(ConsManageActivity.this, "您已结束会诊", Toast.LENGTH_SHORT).show();
                return;

            }

            if (consultationType == 4) {

                intent.putExtra("finish_key", 400);

            }

        } else if (type == 5) {//外诊

            if (consultationType == 1) {
                Toast.makeText(ConsManageActivity.this, "还未接诊，请稍候" + chatroomId, Toast.LENGTH_SHORT).show();
                return;
            }

            if (consultationType == 2) {

                intent.putExtra("chatRoomId", chatroomId + "");

            }

            if (consultationType == 3) {

                Toast.makeText(ConsManageActivity.this, "您已结束会诊", Toast.LENGTH_SHORT).show();
                return;

            }
            if (consultationType == 4) {

                intent.putExtra("finish_key", 400);

            }
            startActivity(intent);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // The shared title popup is closed when the activity pauses, so it is not left showing
        // over another screen.
        if (mtitlePopupWindow.isShowing()) {
            mtitlePopupWindow.dismiss();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the next rebind to reuse the current adapter, and reads the drop-down again so
        // sptype matches its text.
        addMore = true;
        sptype = getSptype();
        SystemClock.sleep(100);

        LogUtil.d(TAG, "-----------onResume--initData");

    }

    public void jumpToChat(View v) {
    }

    @Override
    public void onClick(View v) {
        // Home opens HomeActivity and finishes this screen. The menu shows the shared popup below
        // the header bar. The photo calls the shared popup's action 6.
        switch (v.getId()) {
            case R.id.rl_home:
                Intent it1 = new Intent(context, HomeActivity.class);
                startActivity(it1);
                finish();
                break;
            case R.id.rl_menu:
                mtitlePopupWindow.showAsDropDown(relHead);
                break;
            case R.id.iv_photo:
                BaseApplication.getMtitlePopupWindowInstance(this).funClick(6);
                break;
        }

    }

    private void initAvator() {

        // Role "1" gets the nurse image as a background; a stored image URL, when present, is then
        // loaded into the same view.
        if ("1".equals(BaseApplication.roled)) {
            iv_photo.setBackgroundDrawable(getResources().getDrawable(R.mipmap.nurse_image));

        }
        if (!TextUtils.isEmpty(BaseApplication.imagUrl)) {
            imageLoader.displayImage(BaseApplication.imagUrl, iv_photo,
                    getOptions(), animateFirstListener);
        }
    }

    private void initMsg() {
        // The unread-message count request is keyed by the user id; dealResult recognises the
        // reply by comparing it with getMsgUrl.
        getMsgUrl = "http://msg.example/index.php?app=msglist&checkcode=YOUR_CHECKCODE&method=getNoReadMsgNumber&usesf=1&useid=" + BaseApplication.useid;

        sendGetData(getMsgUrl);
    }

    private void initData(int type, String subType) {
        progressBar.setVisibility(View.VISIBLE);
        // Stays -1 for any type other than 4 or 5, such as 3 from rb_stay.
        int search = -1;
        // 4 内诊
        if (type == 4) {
            search = 0;
        } else if (type == 5) {
            search = 1;
        }
        // For example, type 4, subType "2" and pageNum 3 give
        // search=0&consultationType=2&pageNum=3. The URL is stored in url1 so dealResult can match
        // the reply.
        url1 = ReqUrl.ROOT_URL + "/Imgive/api/consultationApi_searchConsultation.action?doctid=" + BaseApplication.dmid + "&search=" + search + "&consultationType=" + subType + "&pageNum=" + pageNum;
        LogUtil.d(TAG, "searchConsultation  ---->" + url1);
        sendGetData(url1);
    }

    /**
     * Row views are bound by xUtils injection on the inflated row and cached in the row's tag.
     */
    class ViewHolder {

        @ViewInject(R.id.tv_username)
        TextView tvUsername;
        @ViewInject(R.id.tv_address)
        TextView tvAddress;
        @ViewInject(R.id.tv_patient_name)
        TextView tvPatientName;
        @ViewInject(R.id.tv_consultation_hospital)
        TextView tvConsHospital;
        @ViewInject(R.id.tv_gender)
        TextView tvGender;
        @ViewInject(R.id.tv_age)
        TextView tvAge;
        @ViewInject(R.id.tv_doctor)
        TextView tvDoctor;
        @ViewInject(R.id.tv_consultation_status)
        TextView tv_consultation_status;
        @ViewInject(R.id.tv_cons_btime)
        TextView tvConsBtime;
        @ViewInject(R.id.tv_cons_etime)
        TextView tvConsEtime;
        //会诊结果
        @ViewInject(R.id.huizhenjieguo)
        TextView huizhenjieguo;

        public ViewHolder(View view) {

            x.view().inject(this, view);

        }

    }

    /**
     * A search reply whose rcode is not 1 posts 600. An empty body posts 100, and any other body
     * is parsed and then posts 200. An unread-count reply with rcode 1 shows the badge unless the
     * body is empty or "0"; with any other rcode the badge is left as it was.
     */
    @Override
    public void dealResult(String url, int rcode, String filePath, String json, String address) {
        if (address.equals(url1)) {

            Log.d(TAG, "dealResult: --------");
            if (1 != rcode) {
                handler.sendEmptyMessage(600);
                return;
            }
            if (json == null || "".equals(json)) {
                // An empty body still rebinds through code 100, so a first page that comes back
                // empty leaves the cleared list shown.
                handler.sendEmptyMessage(100);
            } else {

                parseJson(json);
                // 200 is posted even when parseJson has already posted 700, so both messages are
                // handled in order.
                handler.sendEmptyMessage(200);

            }
        } else if (address.equals(getMsgUrl)) {
            if (1 == rcode) {
                if (!"".equals(json) && json != null) {
                    if (!"0".equals(json)) {
                        iv_msg.setVisibility(View.VISIBLE);
                    } else {
                        iv_msg.setVisibility(View.GONE);
                    }
                } else {
                    iv_msg.setVisibility(View.GONE);
                }


            }
        }
    }

    /**
     * Counts empty pages, for the log line only.
     */
    int emptyParseCount;

    private void parseJson(String json) {
        Log.d(TAG, "parseJson:--------" + json);
        // Clearing before parsing makes a page-1 load replace the list instead of adding to it.
        if (pageNum == 1) {
            dataList.clear();
        }
        // Gson expects the body to be a JSON array of consultation records.
        List<PatientConsBean> list = new Gson().fromJson(json,
                new TypeToken<List<PatientConsBean>>() {
                }.getType());
        // An empty page posts 700 for the no-records toast and adds nothing to dataList.
        if (list.size() == 0) {
            handler.sendEmptyMessage(700);
            Log.d(TAG, "parseJson:--------" + emptyParseCount++);
        } else {
            if (list != null && list.size() != 0) // 集合不为空添加
            {
                dataList.addAll(list);

            }
        }
    }

    /**
     * With addMore set, the existing adapter is notified, or one is created if none exists yet;
     * otherwise a new adapter replaces the old one. Both paths show the same dataList instance.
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
        addMore = false;
        // The listener is set again on each rebind. It records the first visible row whenever
        // scrolling settles.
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

        // Returns to the last saved row. For example, a saved position of 12 keeps the view near
        // row 12 after another page is appended.
        mListView.setSelection(position);
    }


    /**
     * The list goes to the base adapter, but getView reads dataList directly.
     */
    private class MyAdapter extends ListViewBaseAdapter {
        public MyAdapter(List list) {
            super(list);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Recycled rows reuse their cached holder; only a new row is inflated and injected.
            if (view == null) {
                view = View.inflate(context, R.layout.item_activity_cons_record, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();

            }
            final PatientConsBean patientCons = dataList.get(i);
            PatientConsBean.PatientBean patient = patientCons.getPatient();
            holder.tvUsername.setText(patient.getUsername());
            holder.tvPatientName.setText(patient.getName());
            // Only "2" shows female; every other value, including null, shows male.
            if ("2".equals(patient.getSex())) {
                holder.tvGender.setText(UIUtils.getString(R.string.female));
            } else {
                holder.tvGender.setText(UIUtils.getString(R.string.male));
            }
            holder.tvAge.setText(NativeMethodUtils.getAgeStr(patient.getAge()));
            PatientConsBean.StartBranchBean.HospitalBeanX hospital = patientCons.getStartBranch().getHospital();
            // Empty text keeps a recycled row from showing a previous record's hospital.
            if (hospital != null) {
                holder.tvConsHospital.setText(hospital.getHospitalname());
            } else {
                holder.tvConsHospital.setText("");
            }
            PatientConsBean.StartDoctorBean startDoctor = patientCons.getStartDoctor();
            if (startDoctor != null) {
                holder.tvDoctor.setText(startDoctor.getDoctname());
            } else {
                holder.tvDoctor.setText("");
            }
            // Both types set the status label the same way.
            if (type == 4) {//内诊
                statuChangeConsultationType(holder, patientCons);
            } else if (type == 5) {//外诊
                statuChangeConsultationType(holder, patientCons);
            }
            // Shows the record's reason and result in a dialog; both pass through
            // StringUtils.getString first.
            holder.huizhenjieguo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    DialogUtils.showDianLiangDialog(ConsManageActivity.this, StringUtils.getString(patientCons.reason), StringUtils.getString(patientCons.result));

                }
            });

            // A missing creation date is blanked so a recycled row does not keep an old date.
            if (patientCons.getCreateDate() != null) {
                holder.tvConsBtime.setText(DateTimeUtils.formatToDate(patientCons.getCreateDate()));
            }else {
                holder.tvConsBtime.setText("");
            }

            return view;
        }
    }

    /**
     * Maps status 1 to 4 onto the consultationType labels and blanks any other value. For example,
     * status 3 shows "拒接会诊".
     */
    private void statuChangeConsultationType(ViewHolder holder, PatientConsBean patientCons) {

        int consultationType = patientCons.getConsultationType();

        if (consultationType == 1) {
            holder.tv_consultation_status.setText(this.consultationType[1]);
        } else if (consultationType == 2) {
            holder.tv_consultation_status.setText(this.consultationType[2]);
        } else if (consultationType == 3) {
            holder.tv_consultation_status.setText(this.consultationType[3]);
        } else if (consultationType == 4) {
            holder.tv_consultation_status.setText(this.consultationType[4]);
        } else {
            holder.tv_consultation_status.setText("");
        }
    }

    @Override
    public void dismissProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * The in and out buttons read the drop-down status again; rb_stay sets type 3 and keeps the
     * previous sptype. Each change restarts at page 1. When an adapter exists, the visible list is
     * cleared before the new search is sent.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        switch (i) {
            case R.id.rb_in_shift:
                type = 4;
                sptype = getSptype();
                break;
            case R.id.rb_out_shift:
                type = 5;
                sptype = getSptype();
                break;
            case R.id.rb_stay:
                type = 3;
                break;

        }
        pageNum = 1;
        if (dataList != null) {
            if (adapter != null) {
                dataList.clear();
                adapter.notifyDataSetChanged();
            }
        }
        initData(type, sptype);
        LogUtil.d(TAG, "-------onCheckedChanged---initData");

    }

    /**
     * Reads the trimmed drop-down button text, stores the matching subType in sptype and returns
     * it. For example, text equal to lists[3] gives "4", and text matching none of lists 1 to 3
     * gives "0".
     */
    public String getSptype() {
        sptext = pbtn_selector.getText().toString().trim();
        LogUtil.i("", "sptext=" + sptext);

        if (sptext.equals(lists[1])) {
            sptype = "1";
        } else if (sptext.equals(lists[2])) {
            sptype = "2";
        } else if (sptext.equals(lists[3])) {
            sptype = "4";
        } else {
            sptype = "0";
        }

        return sptype;
    }
}
