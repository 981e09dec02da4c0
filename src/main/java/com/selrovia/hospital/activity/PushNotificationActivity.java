/*
 * Shows a signed-in doctor's push messages in a pull-to-refresh list, fetched page by page and
 * filtered by a message type picked from a popup button. initView checks the login ids, wires the
 * widgets and starts the first fetch. initData builds the list URL and sendGetData sends it.
 * Replies come back through dealResult, which sorts them by URL and posts a code to the handler.
 * The handler rebuilds or refreshes the adapter, or reloads page one after a mark-read or delete
 * call made by MsgStatus. editSelect, toggled by changeState, switches rows between tap-to-read
 * mode and checkbox mode, where checked rows are deleted together.
 */
package com.selrovia.hospital.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.adapter.MyBaseAdapter;
import com.selrovia.hospital.bean.MessageList2;
import com.selrovia.hospital.bean.PatientBeanList;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.util.AppManager;
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.SharedPreferencesUtils;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.ToastShow;
import com.selrovia.hospital.util.UIUtils;
import com.selrovia.hospital.view.CircularImageView;
import com.selrovia.hospital.view.popupbutton.PopupAdapter;
import com.selrovia.hospital.view.popupbutton.PopupButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PushNotificationActivity extends BaseActivity implements View.OnClickListener {
    /**
     * SharedPreferences key whose stored flag, when true, hides the unread badge in remind;
     * initView stores false on every start.
     */
    private final String ISREAD = "isRead";
    @ViewInject(R.id.listview)
    private PullToRefreshListView listview;
    @ViewInject(R.id.rel_head)
    private RelativeLayout relHead;
    @ViewInject(R.id.iv_photo)
    private CircularImageView iv_photo;
    @ViewInject(R.id.tv_top_title)
    private TextView tv_top_title;
    @ViewInject(R.id.rl_menu)
    private RelativeLayout rl_menu;
    @ViewInject(R.id.iv_edit)
    private Button iv_edit;
    @ViewInject(R.id.rl_edit_top)
    private RelativeLayout rl_edit_top;
    @ViewInject(R.id.rl_photo_top)
    private RelativeLayout rl_photo_top;

    @ViewInject(R.id.btn_all)
    private Button btn_all;
    @ViewInject(R.id.btn_cancel)
    private Button btn_cancel;

    @ViewInject(R.id.progressBar)
    private ProgressBar progressBar;

    @ViewInject(R.id.pbtn_selector)
    private PopupButton pbtn_selector;

    @ViewInject(R.id.ll_msg_bg)
    private LinearLayout ll_msg_bg;

    @ViewInject(R.id.iv_msg)
    private ImageView iv_msg;

    private Context context;
    private MessageList2 msgList;
    private MessageList2.MsgListsBean listData;
    private android.widget.ListView mListView;
    private int mPosition;
    private MtitlePopupWindow mtitlePopupWindow;
    /**
     * Shared with the adapter, which holds this same list, so clearing or appending here changes
     * what the list shows once the adapter is notified or rebuilt.
     */
    private List<MessageList2.MsgListsBean> dataList = new ArrayList<>();
    private PatientBeanList patientBeanList;

    /**
     * Popup entries; the index of the chosen entry becomes type and is sent as msgType.
     */
    private String[] dataset = UIUtils.getResources().getStringArray(R.array.push_msglist);
    private String msgUrl;
    private String getChatUrl;

    /**
     * True while the list is in checkbox mode; getView reads it for every row it draws.
     */
    private boolean editSelect = false;

    /**
     * Index of the chosen popup entry, sent as msgType; it stays 0 until the user picks another
     * entry.
     */
    private int type = 0;
    /**
     * Last list URL sent. dealResult treats a reply as list data only when its URL equals this, so
     * a reply to an earlier filter or page that arrives after a newer request falls through to
     * code 600.
     */
    private String url1;
    private MyAdapter adapter;
    private int curPosition;

    /**
     * Last delete and mark-read URLs built by MsgStatus; a reply for either leads to the reload in
     * handler code 300.
     */
    private String deleteUrl;
    private String dealUrl;

    private List<PatientBeanList.PatientBean> pDataList = new ArrayList<>();
    private List<String> uidList = new ArrayList<>();

    @ViewInject(R.id.rb_show_radio)
    private RadioGroup rb_show_radio;
    @ViewInject(R.id.rb_stay)
    private RadioButton rb_stay;

    @ViewInject(R.id.rl_edit)
    private RelativeLayout rl_edit;
    @ViewInject(R.id.rb_in_shift)
    private RadioButton rb_in_shift;
    @ViewInject(R.id.rb_out_shift)
    private RadioButton rb_out_shift;

    @ViewInject(R.id.btn_msg_text)
    private Button btn_msg_text;

    @ViewInject(R.id.rl_msg_text)
    private RelativeLayout rl_msg_text;

    private String sptext;
    /**
     * Bound to the looper of the thread that constructed the activity, so list and widget updates
     * posted from dealResult run there. Codes 100 and 200 come from list replies, 300 from a
     * finished mark-read or delete, and 600 from any other reply; every code ends by hiding the
     * progress bar.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Code 100 means the hint message was empty. dataList was already cleared unless
                // paging, so a page-one reply like this shows an empty list.
                case 100:
                    listview.onRefreshComplete();
                    setAdapterOrNotify();
                    break;
                case 200:
                    listview.onRefreshComplete();
                    setAdapterOrNotify();
                    break;
                case 300:

                    // mType tells which call finished: 1 after MsgStatus("1") deletes, 5 after a
                    // row tap marked a message read.
                    if (mType == 1) {
                        // A batch delete is started from checkbox mode, so this toggle takes the
                        // list back to normal mode.
                        changeState();
                        ToastShow.toastShow(context, "删除成功");
                    } else if (mType == 3) {
                        ToastShow.toastShow(context, "已清空所有消息");
                    } else if (mType == 4) {
                        ToastShow.toastShow(context, "已全部标记为已读");
                    } else if (mType == 5) {
                        ToastShow.toastShow(context, "已读");
                    }
                    // Whatever was on screen, the list reloads from page one so read state and
                    // removed rows match the server.
                    addMore = false;
                    pageNum = 1;
                    initData(type);
                    break;
                case 400:
                    listview.onRefreshComplete();
                    Toast.makeText(context, "当前为已读或本次会话已经结束", Toast.LENGTH_SHORT).show();
                    break;
                case 600:
                    listview.onRefreshComplete();
                    Toast.makeText(context, "数据操作失败", Toast.LENGTH_SHORT).show();
                    break;
                case 700:
                    listview.onRefreshComplete();
                    Toast.makeText(context, "数据操作失败", Toast.LENGTH_SHORT).show();
                    break;
                case 800:
                    // msg.obj must be a String here, or the cast throws.
                    String chatType = (String) msg.obj;
                    Intent intent1 = new Intent(PushNotificationActivity.this, NotifactionActivity.class);
                    intent1.putExtra("chatType", chatType);
                    intent1.putExtra("patname", "");
                    intent1.putExtra("ispush", "1");
                    startActivity(intent1);
                    break;
            }
            dismissProgressBar();
        }
    };
    /**
     * 1 for delete and 5 for mark-read, set by MsgStatus and read by handler code 300 to choose
     * its toast.
     */
    private int mType;

    //标记位   boolean型
    private boolean addMore = false;
    /**
     * One-based page sent with each list request. A footer pull adds one, and any full reload sets
     * it back to 1. A failed append leaves it advanced.
     */
    private int pageNum = 1;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * While appending, the existing adapter is only notified, so checkbox flags survive. A full
     * reload replaces it with a fresh adapter, which resets every flag to unchecked. Both paths
     * end by restoring the remembered scroll row.
     */
    private void setAdapterOrNotify() {


        if (addMore) {

            if (adapter == null) {
                adapter = new MyAdapter(dataList, context);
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
            adapter = new MyAdapter(dataList, context);
            mListView.setAdapter(adapter);
        }

        // mPosition changes only when scrolling comes to rest. It therefore holds the first
        // visible row from the last idle moment, header row included, and the selection below
        // restores that row.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    mPosition = mListView.getFirstVisiblePosition();

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        mListView.setSelection(mPosition);


    }

    /**
     * Opens panientClass for the first patient in pDataList, which must hold at least one entry or
     * get(0) throws. type is passed as chatType, and only type 4 sets isKeWai to 1; for example,
     * type 2 sends isKeWai 0.
     */
    private void switchActivity(Class panientClass, int type) {
        Intent intent = new Intent(context, panientClass);
        intent.putExtra("clickPatientBean", pDataList.get(0));
        intent.putExtra("chatType", type);

        if (type == 4) {

            intent.putExtra("isKeWai", 1);
        } else {
            intent.putExtra("isKeWai", 0);
        }
        intent.putExtra("index", 1);
        startActivity(intent);

    }

    /**
     * Sorts each network reply by comparing its URL with url1, dealUrl and deleteUrl. For a list
     * reply (type 1 and URL equal to url1), a page-one load empties dataList first, while an
     * append keeps it. A non-empty hint message is then parsed into dataList and the badge is
     * updated from delem. A type other than 1, or an unknown URL, posts 600.
     */
    @Override
    public void dealResult(String result, int type, String delem, String hintmessage, String httpType1) {
        if (1 == type) {
            if (httpType1.equals(url1)) {
                // Clears the previous reply's list. dataList keeps its rows because
                // ArrayList.addAll copied the references into dataList's own storage.
                if (msgList != null) {
                    msgList.data.clear();
                }
                if (!addMore) {
                    dataList.clear();
                }

                if (hintmessage == null || "".equals(hintmessage)) {
                    handler.sendEmptyMessage(100);
                    return;
                } else {
                    parseJson(result, 1, delem);
                    remind(delem);
                    handler.sendEmptyMessage(200);
                    return;
                }
            } else if (httpType1.equals(dealUrl) || httpType1.equals(deleteUrl)) {
                handler.sendEmptyMessage(300);
                return;
            }
        }
        handler.sendEmptyMessage(600);
    }

    @Override
    public void dismissProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void initView() {
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_push_notification);
        x.view().inject(this);
        context = this;
        // Storing false on each start means remind shows the badge on this screen unless something
        // later stores true.
        SharedPreferencesUtils.saveBoolean(this, ISREAD, false);
        iv_msg.setVisibility(View.GONE);
        rl_photo_top.setVisibility(View.GONE);
        iv_photo.setVisibility(View.GONE);

        rl_edit_top.setVisibility(View.VISIBLE);

        tv_top_title.setText("消息列表");
        rl_menu.setOnClickListener(this);
        rl_edit_top.setOnClickListener(this);
        iv_edit.setOnClickListener(this);

        btn_cancel.setOnClickListener(this);
        btn_all.setOnClickListener(this);
        rb_show_radio.check(R.id.rb_stay);

        mtitlePopupWindow = BaseApplication.getMtitlePopupWindowInstance(this);
        iv_edit.setBackgroundResource(R.mipmap.xiaoxiliebiao_bianji);

        // Without both ids stored, the screen opens LoginActivity with shift "2" and finishes
        // without fetching anything.
        if (TextUtils.isEmpty(BaseApplication.deptId) || TextUtils.isEmpty(BaseApplication.useid)) {
            Intent intent = new Intent(BaseApplication.getAppContext(), LoginActivity.class);
            intent.putExtra("shift", "2");
            startActivity(intent);
            ToastShow.toastShow(BaseApplication.getAppContext(), "您还没有登录,请先登录!");
            finish();
            return;
        }
        // This only starts the request. The list widgets are touched when the reply's handler
        // message runs, after mListView has been set below.
        initData(type);
        // BOTH enables the pull-down header and the pull-up footer.
        listview.setMode(PullToRefreshBase.Mode.BOTH);
        mListView = listview.getRefreshableView();
        listview.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载...");
        listview.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在载入...");
        listview.getLoadingLayoutProxy(false, true).setReleaseLabel("放开刷新...");
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (listview.isHeaderShown()) {//如果刷新显示的是头部
                    pageNum = 1;
                    addMore = false;
                    initData(type);
                    LogUtil.i("pageNum=" + pageNum);
                } else {
                    // A footer pull asks for the next page and appends it. For example, two footer
                    // pulls after a fresh load request pageNum=3.
                    pageNum += 1;
                    //更新标记位为Add模式
                    addMore = true;
                    initData(type);
                }
            }
        });
        mListView.setHeaderDividersEnabled(false);
        mListView.setFooterDividersEnabled(false);
        pbtn_selector.setText(dataset[0]);

        //弹出选择框
        View contentView = LayoutInflater.from(this).inflate(R.layout.popup, null);
        ListView lv = (ListView) contentView.findViewById(R.id.lv);
        final PopupAdapter popupAdapter = new PopupAdapter(this, R.layout.popup_item, dataset, R.drawable.selector_pop_select, R.drawable.selector_pop_press);
        lv.setAdapter(popupAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen entry is both highlighted in the popup and made the filter. For
                // example, picking the third entry sends msgType=2 with pageNum=1 and replaces the
                // list.
                popupAdapter.setPressPostion(position);
                popupAdapter.notifyDataSetChanged();
                pbtn_selector.setText(dataset[position]);
                pbtn_selector.hidePopup();
                type = position;
                addMore = false;
                pageNum = 1;
                initData(type);
            }
        });
        pbtn_selector.setPopupView(contentView);

    }

    /**
     * Builds the list URL from the user id, the type index and the current pageNum; type 2 on page
     * 3 ends with msgType=2&pageNum=3. Overwriting url1 makes dealResult stop accepting replies to
     * earlier URLs as list data.
     */
    private void initData(int position) {
        progressBar.setVisibility(View.VISIBLE);
        url1 = ReqUrl.messageApi_searchMessageByDoctor + "?doctid=" + BaseApplication.useid + "&msgType=" + position + "&pageNum=" + pageNum;
        sendGetData(url1);
    }

    private class MyAdapter extends MyBaseAdapter {
        private List<MessageList2.MsgListsBean> list = new ArrayList<>();
        /**
         * Checkbox state per row, keyed by position in dataList; the delete action in onClick
         * looks rows up by these keys.
         */
        public HashMap<Integer, Boolean> isSelected;
        private Context mContext;

        /**
         * The adapter keeps the caller's list reference rather than a copy, so rows appended to
         * dataList show after notifyDataSetChanged. Selection flags are created for rows present
         * at construction. Rows appended later get an unchecked entry when getView first draws
         * them in edit mode.
         */
        public MyAdapter(List<MessageList2.MsgListsBean> list, Context mContext) {
            this.mContext = mContext;
            this.list = list;
            isSelected = new HashMap<>();
            initDataSelect();
        }

        /**
         * Every row present at construction starts unchecked.
         */
        private void initDataSelect() {
            for (int i = 0; i < list.size(); i++) {
                getIsSelected().put(i, false);
            }
        }

        @Override
        public int getCount() {
            return list.size();
        }

        public HashMap<Integer, Boolean> getIsSelected() {
            return isSelected;
        }

        public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
            this.isSelected = isSelected;
        }


        /**
         * Reuses recycled row views through ViewHolder. In checkbox mode a tap only toggles the
         * box, and in normal mode a tap marks the message read through MsgStatus. Both modes then
         * fill the same message layout, with grey text for read rows and black for unread.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_activity_push, null);
                vh = new ViewHolder(convertView);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            final MessageList2.MsgListsBean msgListsBean = list.get(position);

            if (editSelect) {
                //编辑时显示复选框
                vh.iv_selector.setVisibility(View.VISIBLE);
                // The listener is attached before setChecked below. When a recycled box changes
                // state, it records this row's stored value under this row's position, so the map
                // stays as it was.
                vh.iv_selector
                        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView,
                                                         boolean isChecked) {
                                isSelected.put(position, isChecked);
                                notifyDataSetChanged();
                            }
                        });
                // Rows appended by paging after construction have no entry yet, so they start
                // unchecked.
                if (getIsSelected().get(position) == null) {
                    getIsSelected().put(position, false);
                }
                if (getIsSelected().get(position) != null) {
                    Boolean select = getIsSelected().get(position);
                    vh.iv_selector.setChecked(select);
                    if (select == true) {
                        vh.iv_selector.setBackgroundResource(R.mipmap.xiaoxi_gouxuan);
                    } else {
                        vh.iv_selector.setBackgroundResource(R.mipmap.xiaoxiweigouxuan);
                    }
                }
                vh.btn_read.setVisibility(View.GONE);

                vh.btn_delete.setVisibility(View.GONE);
                vh.btn_read.setClickable(false);
                vh.btn_read.setFocusable(false);
                vh.btn_delete.setClickable(false);
                vh.btn_delete.setFocusable(false);
                // Called for every drawn row, which keeps the filter controls locked while rows
                // are in checkbox mode.
                showFocusableClick(1);

                // Replaces the recycled view's normal-mode listener, so a row tap in checkbox mode
                // does not mark the message read.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                    }
                });

            } else {
                //非编辑时隐藏复选框
                vh.iv_selector.setVisibility(View.GONE);

                // The tags carry the row position; no click listeners are set on these buttons
                // here.
                vh.btn_read.setTag(position);

                vh.btn_delete.setTag(position);
                // Only "1" counts as read, and any other value, null included, shows the read
                // button.
                if (!StringUtils.getString(msgListsBean.isRead).equals("1")) {
                    vh.btn_read.setVisibility(View.VISIBLE);
                } else {
                    vh.btn_read.setVisibility(View.GONE);
                }
                showFocusableClick(2);


                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Status "0" is the mark-read call, and its reply triggers a reload
                        // through handler code 300.
                        MsgStatus("0", msgListsBean.id);


                    }
                });
            }
            //设置聊天、住院布局显示与隐藏


            RelativeLayout.LayoutParams params_check = (RelativeLayout.LayoutParams) vh.rl_check.getLayoutParams();
            // Every row gets the same height, with the chat section hidden and the message section
            // shown.
            params_check.height = UIUtils.getDimens(R.dimen.dp160);


            vh.rl_chat.setVisibility(View.GONE);

            vh.rl_inhos_patient.setVisibility(View.VISIBLE);

            // A null or empty message shows as blank text.
            String textStr = "";
            if (!TextUtils.isEmpty(msgListsBean.msg)) {
                textStr = msgListsBean.msg;
            }
            vh.tv_inhos_content.setText(textStr);
            // saveDate is formatted twice: into the time view of the message section and into the
            // content view of the chat section, which stays hidden.
            vh.tv_t_content.setText(MyTime.getDate(msgListsBean.saveDate, "yyyy-MM-dd HH:mm:ss"));
            vh.tv_msg_content.setText(MyTime.getDate(msgListsBean.saveDate, "yyyy-MM-dd HH:mm:ss"));
            if (StringUtils.getString(msgListsBean.isRead).equals("1")) {
                vh.tv_inhos_content.setTextColor(UIUtils.getColor(R.color.qhui));
            } else {

                vh.tv_inhos_content.setTextColor(UIUtils.getColor(R.color.black1));
            }

            vh.rl_check.setLayoutParams(params_check);
            return convertView;
        }
    }


    /**
     * Maps status to a server call. "0" marks msgId read (mType 5), and "1" deletes the
     * comma-separated ids in msgId (mType 1). The URL is kept in dealUrl or deleteUrl so that
     * dealResult can recognise the reply. Any other status sends an empty URL.
     */
    private void MsgStatus(String status, String msgId) {
        progressBar.setVisibility(View.VISIBLE);
        String url = "";
        if (status.equals("0")) {
            mType = 5;
            url = ReqUrl.messageApi_editMessage + "?id=" + msgId;
            dealUrl = url;
        } else if (status.equals("1")) {

            mType = 1;
            url = ReqUrl.messageApi_deleteMessage + "?ids=" + msgId;
            deleteUrl = url;
        }
        LogUtil.d("MsgStatus:" + url);
        sendGetData(url);
    }


    /**
     * Holds one row's views, filled by xUtils injection from the inflated item layout.
     */
    private class ViewHolder {
        public ViewHolder(View v) {
            x.view().inject(this, v);
        }

        //患者会话通知
        @ViewInject(R.id.iv_photo1)
        ImageView iv_photo1;
        @ViewInject(R.id.tv_title_name)
        TextView tv_title_name;
        @ViewInject(R.id.tv_msg_content)
        TextView tv_msg_content;
        @ViewInject(R.id.iv_photo2)
        ImageView iv_photo2;
        @ViewInject(R.id.rl_chat)
        RelativeLayout rl_chat;


        @ViewInject(R.id.rl_inhos_patient)
        RelativeLayout rl_inhos_patient;
        @ViewInject(R.id.tv_inhos_content)
        TextView tv_inhos_content;

        @ViewInject(R.id.btn_read)
        Button btn_read;
        @ViewInject(R.id.btn_delete)
        Button btn_delete;

        @ViewInject(R.id.tv_t_content)
        TextView tv_t_content;

        @ViewInject(R.id.rl_check)
        RelativeLayout rl_check;
        @ViewInject(R.id.iv_selector)
        CheckBox iv_selector;
    }

    /**
     * 解析json
     */
    private void parseJson(String result, int posType, String mis) {
        // posType 1 appends a page of messages to dataList, and posType 2 replaces pDataList with
        // a patient list. Any other value parses nothing.
        Gson gson = new Gson();
        if (posType == 1) {
            //json to bean
            msgList = gson.fromJson(result, MessageList2.class);
            dataList.addAll(msgList.data);
        } else if (posType == 2) {
            //json to bean
            patientBeanList = gson.fromJson(result, PatientBeanList.class);
            pDataList.clear();
            pDataList.addAll(patientBeanList.data);
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Shows the shared title popup anchored below the header bar.
            case R.id.rl_menu://显示popupwindow
                mtitlePopupWindow.showAsDropDown(relHead);
                break;
            case R.id.rl_edit_top:
            case R.id.iv_edit:
                changeState();
                break;

            case R.id.btn_cancel:
                // Builds a comma-separated id list with a trailing comma, e.g. selected rows
                // holding ids 7 and 9 give "7,9,". HashMap key order is not row order, so ids
                // appear in no fixed order. With nothing checked, an empty id string is still
                // sent. Nothing is sent before the adapter exists.
                if (adapter == null) break;
                HashMap<Integer, Boolean> selectMap = adapter.getIsSelected();
                Iterator<Integer> it = selectMap.keySet()
                        .iterator();
                StringBuffer idBuf = new StringBuffer();
                while (it.hasNext()) {
                    Integer val = it.next();
                    Boolean change = selectMap.get(val);
                    if (change) {
                        MessageList2.MsgListsBean bean = dataList.get(val);
                        if (bean != null) {
                            idBuf.append(bean.id + ",");
                        }
                    }
                }
                Log.d("delete:", idBuf.toString());
                MsgStatus("1", idBuf.toString());
                break;

        }

    }


    //切换编辑状态
    private void changeState() {
        // Flipping the flag and notifying the adapter redraws every row with or without
        // checkboxes. The checked flags are not cleared, so leaving and re-entering checkbox mode
        // keeps earlier ticks until a full reload builds a new adapter. Entering gives the edit
        // button the dp300 width and the text 取消; leaving restores its icon and the dp79 width.
        editSelect = !editSelect;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_edit.getLayoutParams();
        if (editSelect) {
            rl_edit.setVisibility(View.VISIBLE);
            showFocusableClick(1);
            iv_edit.setBackgroundResource(UIUtils.getColor(R.color.transparent));
            params.width = UIUtils.getDimens(R.dimen.dp300);
            iv_edit.setText("取消");
        } else {
            rl_edit.setVisibility(View.GONE);
            showFocusableClick(2);
            iv_edit.setBackgroundResource(R.mipmap.xiaoxiliebiao_bianji);
            params.width = UIUtils.getDimens(R.dimen.dp79);
            iv_edit.setText("");
        }
        iv_edit.setLayoutParams(params);
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while the edit bar is shown only leaves checkbox mode; otherwise exitBy2Click
        // handles it. False is returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (rl_edit.isShown()) {
                changeState();
            } else {
                exitBy2Click();
            }
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the title popup so that it is not left showing when the screen leaves the
        // foreground.
        if (mtitlePopupWindow.isShowing()) {
            mtitlePopupWindow.dismiss();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // On return the reload starts again from the first page and replaces the list.
        addMore = false;
        pageNum = 1;
        // Blocks the calling thread for 100 ms before the request is sent.
        SystemClock.sleep(100);
        initData(type);
    }

    /**
     * 编辑状态中心标签栏不可点击
     */

    public void showFocusableClick(int whatSatus) {
        // 1 locks and 2 unlocks the filter radio group, its three buttons and the popup selector;
        // any other value changes nothing. changeState and getView both call it.
        if (whatSatus == 1) {


            rb_show_radio.setFocusable(false);
            rb_show_radio.setClickable(false);
            pbtn_selector.setClickable(false);
            pbtn_selector.setFocusable(false);
            rb_stay.setClickable(false);
            rb_stay.setFocusable(false);
            rb_in_shift.setClickable(false);
            rb_in_shift.setFocusable(false);
            rb_out_shift.setClickable(false);
            rb_out_shift.setFocusable(false);
        } else if (whatSatus == 2) {

            rb_show_radio.setFocusable(true);
            rb_show_radio.setClickable(true);

            rb_stay.setClickable(true);
            rb_stay.setFocusable(true);
            rb_in_shift.setClickable(true);
            rb_in_shift.setFocusable(true);
            rb_out_shift.setClickable(true);
            rb_out_shift.setFocusable(true);
            pbtn_selector.setClickable(true);
            pbtn_selector.setFocusable(true);


        }


    }

    /**
     * Shows the unread-count badge from delem. Nothing shows when the stored flag is true or delem
     * is empty or "0". One or two characters show as they are, at sizes 13 and 12. Three or more
     * collapse to "99+" at size 10, so "150" shows "99+" while "42" shows "42".
     */
    private void remind(String delem) {
        LogUtil.i("remind-msg=" + delem);
        boolean resetd = SharedPreferencesUtils.getBoolean(context, ISREAD, false);
        if (resetd) {
            rl_msg_text.setVisibility(View.INVISIBLE);

        } else {
            rl_msg_text.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(delem) || "0".equals(delem)) {
                rl_msg_text.setVisibility(View.INVISIBLE);
            } else {
                if (delem.length() >= 3) {
                    btn_msg_text.setTextSize(10);
                    btn_msg_text.setText("99+");
                } else if (delem.length() == 2) {
                    btn_msg_text.setTextSize(12);
                    btn_msg_text.setText(delem);
                } else if (delem.length() == 1) {
                    btn_msg_text.setTextSize(13);
                    btn_msg_text.setText(delem);
                }

            }
        }
    }
}
