/*
 * Lists the chat-room invitations addressed to the current doctor and lets the doctor open, accept
 * or refuse one. onCreate starts an HTTP GET (initDatas) whose success response goes to
 * baseJsonParse, which checks the status envelope and hands the data string to parseJson;
 * parseJson fills datas and refreshes MyAdapter. A tap or long press stores the row's item in
 * currentItem. A long press also shows a popup whose two buttons route through onClick to
 * acceptEnterChatRoom or refuseChatRoom, and both of those read currentItem. popupWindow holds the
 * open popup so dismissPopuWindow can close it.
 */
package com.selrovia.hospital.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selrovia.hospital.R;
import com.selrovia.hospital.bean.ChatRoomItem;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.util.ConnectionUtils;
import com.selrovia.hospital.util.DateTimeUtils;
import com.selrovia.hospital.util.LogUtil;
import com.selrovia.hospital.util.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class ChatRoomActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "ChatRoomActivity------";
    public static final int CHATROOMACTIVITY2CHATACTIVITY = 1300;
    private ListView listView;
    /**
     * Backing list for MyAdapter, indexed by list position; it is only ever appended to, by
     * parseJson.
     */
    private List<ChatRoomItem> datas = new ArrayList<>();
    private MyAdapter adapter;
    /**
     * The popup currently on screen, or null once dismissed.
     */
    private PopupWindow popupWindow;
    /**
     * Invitation from the last tapped or long-pressed row; the popup buttons act on whatever this
     * holds when they are clicked.
     */
    private ChatRoomItem currentItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat_room);

        // The request starts before the adapter exists, so parseJson relies on the response
        // arriving after onCreate has assigned adapter.
        initDatas();
        listView = (ListView) findViewById(R.id.chatRoom_listView);

        adapter = new MyAdapter();
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions line up with datas because MyAdapter draws row n from datas.get(n).
                currentItem = datas.get(position);
                jumpToChatRoom();

            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                currentItem = datas.get(position);
                showPopupWindow(parent,view);
                // Returning true consumes the long press so the item click listener does not also
                // fire and open the room.
                return true;
            }
        });
    }

    private void showPopupWindow(AdapterView<?> parent,View l) {
        // Closes any earlier popup first so at most one is showing.
        dismissPopuWindow();
        int[] location = new int[2];
        // Fills location with the row's x and y in the window; only the y value is used below.
        l.getLocationInWindow(location);

        View inflate = View.inflate(this, R.layout.item_popup_patienttest, null);
        LinearLayout refuse = (LinearLayout) inflate.findViewById(R.id.item_chat_ll_refuse);
        LinearLayout accept = (LinearLayout) inflate.findViewById(R.id.item_chat_ll_accept);

        refuse.setOnClickListener(this);
        accept.setOnClickListener(this);

        popupWindow = new PopupWindow(inflate, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // x is a tenth of the row width and y is 38dp above the row's top. Example: a 1080px-wide
        // row whose top is at 500px, at a density where 38dp is 76px, gets its popup at (108,
        // 424).
        popupWindow.showAtLocation(parent, Gravity.TOP| Gravity.LEFT, l.getWidth()/10, location[1]- UIUtils.dip2px(38));
    }

    @Override
    public void onClick(View v) {
        // Both popup buttons share this listener, and the view id picks the action.
        switch (v.getId()){
            case R.id.item_chat_ll_accept:
                acceptEnterChatRoom();
                break;
            case R.id.item_chat_ll_refuse:
                refuseChatRoom();
                break;
        }
        // The popup closes after either button, before the request's response comes back.
        dismissPopuWindow();

    }

    private void refuseChatRoom() {
        Map<String, String> requestParam = new HashMap<>();
        // Refusing sends the invitation's own id plus a fixed message.
        requestParam.put("id", currentItem.getId() + "");
        requestParam.put("errorMsg", "没空");
        String url = "";
        Log.d(TAG, "refuseChatRoom: url" + url);
        ConnectionUtils.getInstance().xutilsGet(url, requestParam, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "onSuccess: refuse"+result);
                try {
                    //解析数据
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject resultJson = jsonObject.getJSONObject("result");
                    String data = resultJson.getString("data");
                    JSONObject statusJson = resultJson.getJSONObject("status");
                    int code = statusJson.getInt("code");
                    String msg = statusJson.getString("msg");
                    Log.d(TAG, "onSuccess: 解析完成");
                    // Only code 1 together with msg "ok" counts as success; any other status shows
                    // the failure toast.
                    if (code == 1 && msg.equals("ok")) {
                        Toast.makeText(ChatRoomActivity.this, "refuse success", Toast.LENGTH_SHORT).show();

                    } else {
                        //请求失败
                        Toast.makeText(ChatRoomActivity.this, "数据失败", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    // A response that does not parse is only printed, and the user sees no toast.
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

    private void acceptEnterChatRoom() {
        String url = "";
        Log.d(TAG, "acceptEnterChatRoom: url----"+url);

        Map<String, String> requestParam = new HashMap<>();
        // Accepting sends the doctor id, the chat room's id and the invitation's id; the last two
        // come from different objects.
        requestParam.put("doctorId",BaseApplication.dmid);
        requestParam.put("id",currentItem.getChatroom().getId()+"");
        requestParam.put("chatInviteMsgId",currentItem.getId()+"");
        ConnectionUtils.getInstance().xutilsGet(url, requestParam, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.d(TAG, "---------"+result);
                try {
                    //解析数据
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject resultJson = jsonObject.getJSONObject("result");
                    String data = resultJson.getString("data");
                    JSONObject statusJson = resultJson.getJSONObject("status");
                    int code = statusJson.getInt("code");
                    String msg = statusJson.getString("msg");
                    Log.d(TAG, "onSuccess: 解析完成");
                    // The room is opened only after the server confirms the acceptance.
                    if (code == 1 && msg.equals("ok")) {
                        Toast.makeText(ChatRoomActivity.this, "接受会诊 ", Toast.LENGTH_SHORT).show();
                        jumpToChatRoom();

                    } else {
                        //请求失败
                        Toast.makeText(ChatRoomActivity.this, "数据失败", Toast.LENGTH_SHORT).show();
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
    private void jumpToChatRoom() {
    }


    private void dismissPopuWindow() {
        // The showing check makes repeat calls harmless, and nulling the field lets the next call
        // skip straight past.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    private void initDatas() {
        Map<String, String> requestParam = new HashMap<>();
        // Asks for invitations whose recipient is the logged-in doctor.
        requestParam.put("toId", BaseApplication.dmid);
        String url = "";
        Log.d(TAG, "initDatas: url" + url);
        ConnectionUtils.getInstance().xutilsGet(url, requestParam, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "onSuccess: response------"+result);
                // Only a successful response reaches parsing; nothing is added to the list on
                // error or cancel.
                baseJsonParse(result);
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
     * json解析
     *
     * @param json
     */
    private void baseJsonParse(String json) {
        // Expects {"result":{"data":...,"status":{"code":...,"msg":...}}}; a missing key throws
        // JSONException, which is caught below, and the list stays as it was.
        try {
            //解析数据
            JSONObject jsonObject = new JSONObject(json);
            JSONObject resultJson = jsonObject.getJSONObject("result");
            String data = resultJson.getString("data");
            JSONObject statusJson = resultJson.getJSONObject("status");
            int code = statusJson.getInt("code");
            String msg = statusJson.getString("msg");

            // All three checks must pass: code 1, non-empty data and msg "ok". For example, code 1
            // with data "" parses nothing.
            if (code == 1) {
                if (!"".equals(data)) {
                    if (msg.equals("ok")) {
                        //解析完成
                        parseJson(data);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void parseJson(String data) {
        // data is itself a JSON array held in a string, so Gson parses it a second time; the
        // anonymous TypeToken subclass keeps the ChatRoomItem element type at runtime.
        List<ChatRoomItem> mDatas = new Gson().fromJson(data, new TypeToken<List<ChatRoomItem>>() {
        }.getType());
        // New items are appended rather than replacing the list, so a second load would show every
        // invitation twice.
        datas.addAll(mDatas);
        adapter.notifyDataSetChanged();
    }


    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id, since items carry no id used by the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;
            // A new row is inflated only when there is no recycled view; its TextViews are looked
            // up once and cached in the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                view = View.inflate(ChatRoomActivity.this, R.layout.item_chatroom_item, null);
                holder.chatroomId = (TextView) view.findViewById(R.id.item_chat_roomId);
                holder.formUsername = (TextView) view.findViewById(R.id.item_chat_username);
                holder.chatMsgId = (TextView) view.findViewById(R.id.item_chat_msgId);
                holder.chatCreateTime = (TextView) view.findViewById(R.id.item_chat_createTime);
                holder.chatState = (TextView) view.findViewById(R.id.item_chat_state);

                view.setTag(holder);
            } else {
                // A recycled row reuses the holder stored in its tag, which saves repeating the
                // findViewById lookups.
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }
            // Every row is re-bound here; getChatroom() and getFrom() must return non-null objects
            // or binding fails.
            ChatRoomItem item = datas.get(position);
            holder.chatroomId.setText(item.getChatroom().getId() + "");
            holder.formUsername.setText(item.getFrom().getUsername());

            holder.chatMsgId.setText(item.getId() + "");
            // createTime is shown as a date only, without the time of day.
            holder.chatCreateTime.setText(DateTimeUtils.formatDate(item.getCreateTime(), "yyyy-MM-dd"));
            // The status value is shown as raw text with no mapping to a label.
            holder.chatState.setText(item.getStatus() + "");

            return view;
        }

        /**
         * Caches one row's five TextViews so that binding a recycled row only sets text.
         */
        class ViewHolder {
            TextView chatroomId;
            TextView formUsername;
            TextView chatMsgId;
            TextView chatCreateTime;
            TextView chatState;
        }
    }
}
