/*
 * Shows the logged-in doctor's server messages in a paged pull-to-refresh list, filtered by a
 * message type chosen from a popup selector. Each request goes out through sendGetData with a URL
 * that is kept in a field; dealResult then tells which request a response belongs to by comparing
 * URLs, and posts a code to the Handler, which redraws or reloads the list on its own thread. A
 * pull on the header reloads page 1, and a pull on the footer appends the next page to dataList.
 * Edit mode adds checkboxes so that checked rows can be deleted as a batch, and outside edit mode
 * a tap on a row marks it read; after either action the list reloads from page 1.
 */
package com.selrovia.hospital.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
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

/**
 * Registered as the click listener for the back area, both edit toggles, the batch-delete button
 * and the select-all button; onClick handles the first four of these.
 */
public class PushNotificationActivityNew extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.rl_menu)
    private RelativeLayout rl_menu;
    @ViewInject(R.id.rl_photo_top)
    private RelativeLayout rl_photo_top;
    @ViewInject(R.id.ibtn_menu)
    private ImageButton ibtn_menu;
    @ViewInject(R.id.pbtn_selector)
    private PopupButton pbtn_selector;
    @ViewInject(R.id.iv_photo)
    private CircularImageView iv_photo;
    @ViewInject(R.id.rel_head)
    private RelativeLayout relHead;
    @ViewInject(R.id.rl_edit)
    private RelativeLayout rl_edit;
    @ViewInject(R.id.rl_edit_top)
    private RelativeLayout rl_edit_top;
    @ViewInject(R.id.listview)
    private PullToRefreshListView listview;
    @ViewInject(R.id.progressBar)
    private ProgressBar progressBar;
    @ViewInject(R.id.btn_all)
    private Button btn_all;
    @ViewInject(R.id.ll_msg_bg)
    private LinearLayout ll_msg_bg;
    @ViewInject(R.id.btn_msg_text)
    private Button btn_msg_text;
    @ViewInject(R.id.btn_cancel)
    private Button btn_cancel;
    @ViewInject(R.id.iv_edit)
    private Button iv_edit;
    @ViewInject(R.id.rl_msg_text)
    private RelativeLayout rl_msg_text;
    @ViewInject(R.id.iv_msg)
    private ImageView iv_msg;

    /**
     * Preference key for the badge in remind; initView writes false to it, so the badge shows
     * after the first load unless the key is set to true somewhere else.
     */
    private final String ISREAD = "isRead";
    /**
     * Rows from every page loaded so far, in order: page 1 clears it and each later page appends
     * to it, and row positions in the adapter and its selection map index into it.
     */
    private List<MessageList2.MsgListsBean> dataList = new ArrayList<>();
    private ListView mListView;
    /**
     * Labels for the type selector; the index of the chosen label is sent as msgType, so the order
     * of the resource array fixes the type codes.
     */
    private String[] dataset = UIUtils.getResources().getStringArray(R.array.push_msglist);
    private MessageList2 msgList;
    private MessageList2.MsgListsBean listData;
    private PatientBeanList patientBeanList;
    private Context context;
    private int curPosition;
    /**
     * Records which action is in flight (5 mark-read, 1 delete), so the 300 branch of the Handler
     * knows which toast to show and whether to leave edit mode.
     */
    private int mType;
    /**
     * The URL fields hold the last request of each kind, and dealResult matches an incoming URL
     * against them exactly, so any change to how a URL is built must still give the same string
     * for request and response.
     */
    private String msgUrl;
    private String getChatUrl;
    private String deleteUrl;
    private String dealUrl;
    private String sptext;
    private MyAdapter adapter;
    /**
     * True while rows show checkboxes; getView and changeState both read it, and it also decides
     * whether the type selector is enabled.
     */
    private boolean editSelect = false;
    private MtitlePopupWindow mtitlePopupWindow;
    @ViewInject(R.id.tv_top_title)
    private TextView tv_top_title;

    /**
     * First visible row, saved whenever scrolling stops, so that redrawing after a reload or a new
     * page returns to the same spot.
     */
    private int mPosition;
    /**
     * Built with the default constructor during activity construction, so messages run on the main
     * thread, where the list and other views may be touched.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Fresh list data is ready: stop the refresh spinner and rebuild or refresh the
                // adapter.
                case 200:
                    listview.onRefreshComplete();
                    setAdapterOrNotify();
                    break;
                // A mark-read or delete call has finished: go back to page 1 so the reload below
                // replaces dataList instead of appending to it.
                case 300:
                    initNum();
                    // After a delete, changeState flips editSelect back off, hiding the checkboxes
                    // and enabling the selector again.
                    if (mType == 1) {
                        changeState();
                        ToastShow.toastShow(context, "删除成功");
                    } else if (mType == 3) {
                        ToastShow.toastShow(context, "已清空所有消息");
                    } else if (mType == 4) {
                        ToastShow.toastShow(context, "已全部标记为已读");
                    } else if (mType == 5) {
                        ToastShow.toastShow(context, "已读");
                    }
                    initData(type);
                    break;
                // Codes 400 and 600 only stop the spinner and show a toast; the current rows stay
                // as they are.
                case 400:
                    listview.onRefreshComplete();
                    Toast.makeText(context, "当前为已读或本次会话已经结束", Toast.LENGTH_SHORT).show();
                    break;
                case 600:
                    listview.onRefreshComplete();
                    Toast.makeText(context, "数据操作失败", Toast.LENGTH_SHORT).show();
                    break;
                case 800:
                    String chatType = (String) msg.obj;
                    Intent intent = new Intent(PushNotificationActivityNew.this, NotifactionActivity.class);
                    intent.putExtra("chatType", chatType);
                    intent.putExtra("patname", "");
                    intent.putExtra("ispush", "1");
                    startActivity(intent);
                    break;
            }
            // Runs for every code, including ones the switch does not handle, so the progress bar
            // always hides after a reply.
            dismissProgressBar();
        }
    };

    /**
     * Sends a per-message action: s "0" marks message id as read, and s "1" deletes the ids, which
     * may be a comma-joined list built in onClick. The URL is saved before sending so that
     * dealResult can recognise the reply.
     */
    private void MsgStatus(String s, String id) {
        progressBar.setVisibility(View.VISIBLE);
        String url = "";
        // With an s other than "0" or "1", mType and the saved URLs are left unchanged and an
        // empty URL is sent.
        if (s.equals("0")) {
            mType = 5;
            url = ReqUrl.messageApi_editMessage + "?id=" + id;
            dealUrl = url;
        } else if (s.equals("1")) {
            mType = 1;
            url = ReqUrl.messageApi_deleteMessage + "?ids=" + id;
            deleteUrl = url;
        }
        LogUtil.d("MsgStatus:" + url);
        sendGetData(url);
    }

    //切换选择与删除的状态
    private void changeState() {
        // Each call flips the mode, so calls must alternate: the 300 handler relies on one call
        // after a delete to leave edit mode.
        editSelect = !editSelect;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_edit.getLayoutParams();
        // In edit mode the selector is disabled so the message type cannot change while rows are
        // checked, and iv_edit is widened to show its text label in place of the icon.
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
        // Redraws the rows so getView can show or hide the checkboxes and action buttons for the
        // new mode.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /**
     * Message type sent as msgType; 0 (the first selector entry) at start and the popup index
     * after a choice.
     */
    private int type = 0;
    private List<PatientBeanList.PatientBean> pDataList = new ArrayList<>();
    /**
     * Page to request next; 1 means replace the list, and anything higher means append to it.
     */
    private int pageNum = 1;
    private List<String> uidList = new ArrayList<>();

    private String url1;
    /**
     * Callers set pageNum before this call: initNum gives a full reload, and pageNum++ asks for
     * the next page.
     */
    private void initData(int type) {
        progressBar.setVisibility(View.VISIBLE);
        // Stored in url1 because dealResult treats a response as list data only if its URL equals
        // this exact string.
        url1 = ReqUrl.messageApi_searchMessageByDoctor + "?doctid=" + BaseApplication.useid + "&msgType=" + type + "&pageNum=" + pageNum;
        sendGetData(url1);

    }

    /**
     * Only challange values 1 and 2 are parsed, and any other value changes nothing.
     */
    private void parseJson(String result, int challange, String total) {
        Gson gson = new Gson();
        // Appends rather than replaces, which is how later pages pile up; dealResult clears
        // dataList itself for page 1.
        if (challange == 1) {
            msgList = gson.fromJson(result, MessageList2.class);
            dataList.addAll(msgList.data);
        } else if (challange == 2) {
            // Patient data replaces the previous set completely instead of being appended.
            patientBeanList = gson.fromJson(result, PatientBeanList.class);
            pDataList.clear();
            pDataList.addAll(patientBeanList.data);
        }
    }

    //消息提醒
    private void remind(String msgtext) {
        LogUtil.i("remind-msg=" + msgtext);
        // A true flag hides the badge whatever the count is.
        if (SharedPreferencesUtils.getBoolean(context, ISREAD, false)) {
            rl_msg_text.setVisibility(View.INVISIBLE);
        } else {
            rl_msg_text.setVisibility(View.VISIBLE);
            // Empty or "0" hides the badge. Otherwise the font shrinks with more digits: "7" shows
            // at size 13, "42" at size 12, and any count of three or more characters, such as
            // "150", becomes "99+" at size 10.
            if (!TextUtils.isEmpty(msgtext) && !"0".equals(msgtext)) {
                if (msgtext.length() >= 3) {
                    btn_msg_text.setTextSize(10);
                    btn_msg_text.setText("99+");
                } else if (msgtext.length() == 2) {
                    btn_msg_text.setTextSize(12);
                    btn_msg_text.setText(msgtext);
                } else if (msgtext.length() == 1) {
                    btn_msg_text.setTextSize(13);
                    btn_msg_text.setText(msgtext);
                }
            } else {
                rl_msg_text.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Page 1 swaps in a new adapter; later pages keep the adapter and notify it, so selections
     * made on earlier pages stay in place.
     */
    private void setAdapterOrNotify() {
        if (pageNum != 1) {
            if (adapter == null) {
                adapter = new MyAdapter(context);
                mListView.setAdapter(adapter);
                listview.onRefreshComplete();
            } else {
                adapter.notifyDataSetChanged();
                listview.onRefreshComplete();
            }
        } else {
            // Page 1 always builds a fresh adapter, so the selection map is reset to the new
            // dataList size. Later pages reuse the adapter, so appended rows have no map entry
            // until they are drawn in edit mode or their checkbox is toggled.
            if (adapter != null) adapter = null;
            adapter = new MyAdapter(context);
            mListView.setAdapter(adapter);
        }

        // A new scroll listener is set on each call and replaces the old one; it only records
        // where scrolling stopped.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {

                if (scrollState == SCROLL_STATE_IDLE) {
                    // 当不滚动时
                    mPosition = mListView.getFirstVisiblePosition(); // 获取当前可视条目的第一个Position
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // Reopens where the user stopped, at the first visible row: with mPosition 4 and 20 rows,
        // row 4 is selected. The bounds check skips this when that row does not exist.
        if (mPosition <= dataList.size()) {
            mListView.setSelection(mPosition);
        }
    }

    @Override
    public void dealResult(String result, int challange, String total, String content, String url) {
        // Any challange other than 1 counts as a failure and goes to code 600, whatever the URL.
        if (1 == challange) {
            // A list response. The old parsed page is cleared first; its rows were already copied
            // into dataList by parseJson.
            if (url.equals(url1)) {
                if (msgList != null) {
                    msgList.data.clear();
                }
                // On page 1 the old rows go, so a refresh or a change of type shows only the new
                // results.
                if (pageNum == 1) {
                    dataList.clear();
                }
                // With empty content nothing is parsed and the badge is left alone, but code 200
                // still redraws; on page 1 that shows an empty list.
                if (content != null && !"".equals(content)) {
                    parseJson(result, 1, total);
                    remind(total);
                }
                handler.sendEmptyMessage(200);
            } else if (url.equals(dealUrl) || url.equals(deleteUrl)) {//处理或删除消息完成
                // A reply to the last mark-read or delete request; the Handler reloads page 1 from
                // this.
                handler.sendEmptyMessage(300);
            } else {
                handler.sendEmptyMessage(600);
            }
        } else {
            handler.sendEmptyMessage(600);
        }
    }


    /**
     * Rows come straight from the outer dataList, and checkbox state is held by position in
     * isSelected, not by message id.
     */
    private class MyAdapter extends MyBaseAdapter {

        /**
         * Row position mapped to checked state; onClick reads it to build the delete list, so keys
         * must stay valid indexes into dataList.
         */
        public HashMap<Integer, Boolean> isSelected;
        private Context mContext;

        public MyAdapter(Context mContext) {
            this.mContext = mContext;
            isSelected = new HashMap<>();
            initDataSelect();
        }

        /**
         * Starts every row unchecked for the dataList size at the time the adapter is built; rows
         * added later get entries in getView.
         */
        private void initDataSelect() {
            isSelected.clear();
            for (int i = 0; i < dataList.size(); i++) {
                getIsSelected().put(i, false);
            }
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_activity_push, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The bean is final so that the row's click listener marks this exact message read,
            // even after the view is recycled for another row.
            final MessageList2.MsgListsBean msgListsBean = dataList.get(position);
            if (editSelect) {
                holder.iv_selector.setVisibility(View.VISIBLE);
                // The listener is replaced before setChecked below. When a recycled checkbox
                // changes state, the new listener runs with this row's position and writes back
                // the value it already has, instead of the old listener writing it under the
                // previous row's position.
                holder.iv_selector.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        isSelected.put(position, isChecked);
                        notifyDataSetChanged();
                    }
                });
                //根据isSelected来设置checkbox的选中状况
                if (getIsSelected().get(position) == null) {
                    // Rows appended by later pages have no entry yet; they start unchecked, and
                    // from here on the lookup below never finds null.
                    getIsSelected().put(position, false);
                }
                if (getIsSelected().get(position) != null) {
                    Boolean mIsSelected = getIsSelected().get(position);
                    holder.iv_selector.setChecked(mIsSelected);
                    if (mIsSelected) {
                        holder.iv_selector.setBackgroundResource(R.mipmap.xiaoxi_gouxuan);
                    } else {
                        holder.iv_selector.setBackgroundResource(R.mipmap.xiaoxiweigouxuan);
                    }
                }
                // The read and delete buttons are hidden and made inert in edit mode, so only the
                // checkbox responds.
                holder.btn_read.setVisibility(View.GONE);
                holder.btn_delete.setVisibility(View.GONE);
                holder.btn_read.setClickable(false);
                holder.btn_read.setFocusable(false);
                holder.btn_delete.setClickable(false);
                holder.btn_delete.setFocusable(false);
                // Called per row so the selector state stays in line with editSelect while the
                // list redraws.
                showFocusableClick(1);
                // The empty listener replaces the mark-read listener from normal mode, so a tap on
                // a recycled row does nothing while rows are being selected.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            } else {
                holder.iv_selector.setVisibility(View.GONE);
                holder.btn_read.setTag(position);
                holder.btn_delete.setTag(position);
                // The read button shows only when isRead is not "1"; StringUtils.getString is used
                // here and below to read the isRead flag.
                if (StringUtils.getString(msgListsBean.isRead).equals("1")) {
                    holder.btn_read.setVisibility(View.GONE);
                } else {
                    holder.btn_read.setVisibility(View.VISIBLE);
                }
                showFocusableClick(2);
                // Tapping a row marks that message read, and the reply brings the list back to
                // page 1.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MsgStatus("0", msgListsBean.id);
                    }
                });
            }
            // The chat area is hidden in every row, in both modes.
            holder.rl_chat.setVisibility(View.GONE);

            String title = "";
            if (!TextUtils.isEmpty(msgListsBean.msg)) {
                title = msgListsBean.msg;
            }
            holder.tv_inhos_content.setText(title);
            // The same saveDate, in the same pattern, fills two text views.
            holder.tv_t_content.setText(MyTime.getDate(msgListsBean.saveDate, "yyyy-MM-dd HH:mm:ss"));

            holder.tv_msg_content.setText(MyTime.getDate(msgListsBean.saveDate, "yyyy-MM-dd HH:mm:ss"));//消息时间

            // Read messages are shown in grey and unread ones in black, using the same isRead test
            // as the button.
            if (StringUtils.getString(msgListsBean.isRead).equals("1")) {
                holder.tv_inhos_content.setTextColor(UIUtils.getColor(R.color.qhui));
            } else {
                holder.tv_inhos_content.setTextColor(UIUtils.getColor(R.color.black1));
            }
            return convertView;
        }

        class ViewHolder {
            @ViewInject(R.id.tv_title_name)
            TextView tv_title_name;
            @ViewInject(R.id.tv_inhos_content)
            TextView tv_inhos_content;
            @ViewInject(R.id.tv_msg_content)
            TextView tv_msg_content;
            @ViewInject(R.id.tv_t_content)
            TextView tv_t_content;
            @ViewInject(R.id.iv_selector)
            CheckBox iv_selector;
            @ViewInject(R.id.rl_chat)
            RelativeLayout rl_chat;
            @ViewInject(R.id.btn_read)
            Button btn_read;
            @ViewInject(R.id.btn_delete)
            Button btn_delete;
            @ViewInject(R.id.iv_photo1)
            ImageView iv_photo1;
            @ViewInject(R.id.iv_photo2)
            ImageView iv_photo2;


            /**
             * xUtils fills the annotated fields from the inflated row view, so each id must exist
             * in item_activity_push.
             */
            public ViewHolder(View view) {
                x.view().inject(this, view);
            }
        }

        public HashMap<Integer, Boolean> getIsSelected() {
            return isSelected;
        }

        public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
            this.isSelected = isSelected;
        }
    }

    @Override
    public void dismissProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void initView() {
        // Content is set and injected before any field is used; every @ViewInject view is null
        // until inject runs.
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_push_notification_new);
        x.view().inject(this);
        context = this;
        // Resets the badge flag on each entry to this screen, so remind shows the count.
        SharedPreferencesUtils.saveBoolean(this, ISREAD, false);

        ibtn_menu.setBackgroundResource(R.mipmap.icon_fh_jt);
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

        mtitlePopupWindow = BaseApplication.getMtitlePopupWindowInstance(this);

        iv_edit.setBackgroundResource(R.mipmap.xiaoxiliebiao_bianji);

        // Without a department id or user id, the request URLs cannot be built for this doctor, so
        // the user is sent to login and this screen closes without setting up the list.
        if (TextUtils.isEmpty(BaseApplication.deptId) || TextUtils.isEmpty(BaseApplication.useid)) {
            Intent intent = new Intent(BaseApplication.getAppContext(), LoginActivity.class);
            intent.putExtra("shift", "2");
            startActivity(intent);
            ToastShow.toastShow(BaseApplication.getAppContext(), "您还没有登录,请先登录!");
            finish();
        } else {
            listview.setMode(PullToRefreshBase.Mode.BOTH);
            mListView = listview.getRefreshableView();
            listview.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载...");
            listview.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在载入...");
            listview.getLoadingLayoutProxy(false, true).setReleaseLabel("放开刷新...");
            listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    // Header pull means refresh from page 1, and footer pull means load the next
                    // page; both then request with the current type.
                    if (listview.isHeaderShown()) {
                        initNum();
                    } else {
                        pageNum++;
                    }
                    initData(type);
                    LogUtil.i("pageNum=" + pageNum);
                }
            });
            mListView.setHeaderDividersEnabled(false);
            mListView.setFooterDividersEnabled(false);

            //设置下拉窗体内容
            pbtn_selector.setText(dataset[0]);
            View popview = LayoutInflater.from(this).inflate(R.layout.popup, null);
            ListView lv = (ListView) popview.findViewById(R.id.lv);
            // The selector keeps its own pressed-row highlight, updated on each choice below.
            final PopupAdapter popupAdapter = new PopupAdapter(this, R.layout.popup_item, dataset, R.drawable.selector_pop_select, R.drawable.selector_pop_press);
            lv.setAdapter(popupAdapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    popupAdapter.setPressPostion(position);
                    popupAdapter.notifyDataSetChanged();
                    pbtn_selector.setText(dataset[position]);
                    pbtn_selector.hidePopup();
                    // The chosen index becomes the msgType, and paging restarts at 1 so the old
                    // type's rows are cleared.
                    type = position;
                    initNum();
                    initData(type);
                }
            });
            pbtn_selector.setPopupView(popview);
            initData(type);
        }
    }

    /**
     * Resets to the first page; dealResult clears dataList and setAdapterOrNotify builds a fresh
     * adapter whenever pageNum is 1.
     */
    private void initNum() {
        pageNum = 1;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_menu:
                finish();
                break;
            case R.id.iv_edit:
            case R.id.rl_edit_top:
                changeState();
                break;
            case R.id.btn_cancel:
                // Before the first list load there is no adapter, so there is nothing to delete.
                if (adapter == null) break;
                HashMap<Integer, Boolean> isSelected = adapter.getIsSelected();
                // Checked rows are turned into one comma-joined id string in HashMap key order:
                // rows 0 and 2 with ids 12 and 15 give "12,15,", with a trailing comma.
                Iterator<Integer> iterator = isSelected.keySet().iterator();
                StringBuffer sf = new StringBuffer();
                while (iterator.hasNext()) {
                    Integer integer = iterator.next();
                    // Positions index into dataList, so this depends on the list not having been
                    // reloaded since the boxes were checked.
                    if (isSelected.get(integer)) {
                        MessageList2.MsgListsBean msgListsBean = dataList.get(integer);
                        if (msgListsBean != null) {
                            sf.append(msgListsBean.id + ",");
                        }
                    }
                }
                Log.d("delete:", sf.toString());
                // The batch goes through the same delete path as a single message, and with
                // nothing checked an empty ids value is sent.
                MsgStatus("1", sf.toString());
                break;
            default:
                break;
        }
    }

    /**
     * 根据状态，启用或禁用下拉选择框
     *
     * @param status 1：不可点击 2：可点击
     */
    public void showFocusableClick(int status) {
        // Values other than 1 and 2 leave the selector unchanged.
        if (status == 1) {
            pbtn_selector.setClickable(false);
            pbtn_selector.setFocusable(false);
        } else if (status == 2) {
            pbtn_selector.setClickable(true);
            pbtn_selector.setFocusable(true);
        }
    }

}
