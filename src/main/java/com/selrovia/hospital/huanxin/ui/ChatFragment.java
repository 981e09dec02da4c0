/*
 * Chat screen that extends the EaseUI chat fragment and acts as its own helper, adding extra data
 * to every outgoing message and deciding which rows to draw for call messages. setUpView reads the
 * fragment arguments into uhid and id, sets up the title bar, and flags robot peers before it
 * hands off to the base setup. The right title button can end the session: endSession sends a GET
 * to the server, and the callback reports back through the handler, which closes the activity or
 * shows a toast.
 */
package com.selrovia.hospital.huanxin.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.selrovia.hospital.R;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.huanxin.HuanXinHelper;
import com.selrovia.hospital.huanxin.domain.RobotUser;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.util.ConnectionUtils;
import com.selrovia.hospital.util.SPUtil;
import com.selrovia.hospital.util.ToastShow;
import com.selrovia.hospital.util.WifiUtils;

import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;

public class ChatFragment extends EaseChatFragment implements EaseChatFragment.EaseChatFragmentHelper {
    //record request code
    private static final int REQUEST_CODE_SELECT_FILE = 12;
    private String id;
    private int uhid;
    private static final int ITEM_VIDEO = 11;
    private static final int ITEM_FILE = 12;
    private static final int ITEM_VOICE_CALL = 13;
    private static final int ITEM_VIDEO_CALL = 14;

    private static final int ITEM_RED_PACKET = 16;
    private static final int ITEM_TRANSFER_PACKET = 17;
    public static final String TITLE = "TITLE";
    public static final String TYPE = "TYPE";

    public static final String TYPE_FINISH_SUIFANG = "jieshusuifang";
    public static final String TYPE_FINISH_HUIZHEN = "jieshuhuizhen";

    /**
     * if it is chatBot
     */
    private boolean isRobot;
    /**
     * Status codes used by endSession and its callback: 1200 means the server confirmed the close,
     * 400 means the request failed, 500 means there was no network, and 300 means the reply could
     * not be parsed. The handler is bound to the looper of the thread that builds the fragment. It
     * ignores any message that arrives after the fragment has lost its activity.
     */
    private Handler handlers = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case 1200:
                    getActivity().finish();
                    break;
                case 400:
                    Toast.makeText(getActivity(), "网络请求失败，请检查网络", Toast.LENGTH_SHORT).show();
                    break;
                case 500:
                    Toast.makeText(getActivity(), "没有可用的网络，请在网络正常的情况下重试", Toast.LENGTH_SHORT).show();
                    break;
                case 300:
                    Toast.makeText(getActivity(), "获取数据格式有误", Toast.LENGTH_SHORT).show();
                    break;

            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void setUpView() {
        try {
            // The uhid argument arrives as a string, and -1 is the marker for "no uhid" that
            // onSetMessageAttributes checks. If the value is not numeric, the exception is
            // swallowed and uhid keeps its previous value.
            uhid = Integer.parseInt(fragmentArgs.getString("uhid", "-1"));
        } catch (Exception e) {

        }
        if (fragmentArgs.containsKey("ids")) {
            id = fragmentArgs.getString("ids", "");
        }
        titleBar.setLeftImageResource(R.mipmap.icon_fh_jt);
        titleBar.setBackgroundColor(getResources().getColor(R.color.liangtianlan));
        setChatFragmentListener(this);

        // The right title button only appears when a TITLE argument is present, and its text is
        // that title. TYPE decides which close request a click sends.
        if (fragmentArgs.containsKey("TITLE")) {
            String type = fragmentArgs.getString("TYPE", "");

            String title = fragmentArgs.getString("TITLE", "");

            titleBar.setRightLayoutVisibility(View.VISIBLE);
            titleBar.setRightImageVisibility(View.GONE);
            titleBar.setRightTitle(title);

            // The follow-up close needs an id, and the click handler does nothing without one, so
            // the button is hidden in that case.
            if ((id == null || id.equals("")) && type.equals(TYPE_FINISH_SUIFANG)) {
                titleBar.setRightLayoutVisibility(View.GONE);
            }

            titleBar.setRightTitleClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String name = title;
                    Log.e("tag", name);
                    if (fragmentArgs.containsKey(TYPE)) {
                        // Example: with TYPE jieshuhuizhen, dmid D and uhid 5, the request goes to
                        // closeConsultation?doctid=D&uhid=5. Any other TYPE value makes the click
                        // do nothing.
                        if (type.equals(TYPE_FINISH_HUIZHEN)) {
                            String url = ReqUrl.doctorApi_closeConsultation + "?doctid=" + BaseApplication.dmid + "&uhid=" + uhid;
                            endSession(url);
                        } else if (type.equals(TYPE_FINISH_SUIFANG)) {
                            if (id != null && !id.equals("")) {
                                String url = ReqUrl.patientVisitApi_closeVisit + "?doctid=" + BaseApplication.dmid + "&id=" + id;
                                endSession(url);
                            }
                        }
                    }

                }
            });
        } else {
            titleBar.setRightLayoutVisibility(View.GONE);
        }

        //single chat: check whether the other side is a robot
        if (chatType == 1) {
            // isRobot is set only when toChatUsername is a key in the helper's robot map.
            // Otherwise it keeps its default of false.
            Map<String, RobotUser> robotMap = HuanXinHelper.getInstance().getRobotList();
            if (robotMap != null && robotMap.containsKey(toChatUsername)) {
                isRobot = true;
            }
        }

        // Everything above is filled in before the base class setup is invoked.
        super.setUpView();
    }

    private void endSession(String url) {
        LogUtil.i("url:---------" + url);
        // With no network, no request is made and the handler shows code 500 instead.
        if (WifiUtils.isNetConnected(getActivity())) {
            new ConnectionUtils().sendGetRequest(url, new



                    Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String s) {
                            try {
                                LogUtil.i("result:---------" + s);
                                // The reply is expected to look like
                                // {"result":{"data":...,"status":{"code":n,"msg":"..."}}}. If
                                // data, status, code or msg is missing, getString or getInt
                                // throws, and the catch block turns that into code 300.
                                JSONObject jsonObject_result = new JSONObject(s).
                                        getJSONObject("result");
                                jsonObject_result.getString("data");
                                JSONObject jsonObject = jsonObject_result.getJSONObject("status");
                                int code = jsonObject.getInt("code");
                                String msg = jsonObject.getString("msg");
                                // Only status code 1 counts as success and finishes the activity.
                                // Any other code shows the server's msg text as a toast.
                                if (code == 1) {
                                    handlers.sendEmptyMessage(1200);
                                } else {
                                    ToastShow.toastShow(getActivity(),msg);
                                }

                            } catch (Exception e) {
                                handlers.sendEmptyMessage(300);
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onError(Throwable throwable, boolean b) {
                            handlers.sendEmptyMessage(400);

                        }

                        @Override
                        public void onCancelled(Callback.CancelledException e) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    });
        } else {
            handlers.sendEmptyMessage(500);

        }

    }

    @Override
    public void onAvatarClick(String username) {
    }

    @Override
    public void onAvatarLongClick(String username) {
        // A long press on an avatar puts that user's name into the input box as a mention.
        inputAtUsername(username);
    }

    @Override
    public boolean onMessageBubbleClick(EMMessage message) {
        //消息框点击事件
        return false;
    }

    @Override
    public void onMessageBubbleLongClick(EMMessage message) {
        //消息框长按
    }

    @Override
    public void onSetMessageAttributes(EMMessage message) {
        // The robot flag is attached only when the peer is in the robot map, so ordinary chats do
        // not carry this attribute.
        if (isRobot) {
            //设置消息extension属性
            message.setAttribute("em_robot_message", isRobot);
        }
        //设置昵称和头像（设成自己的昵称和头像）
        message.setAttribute("username", SPUtil.readString(getActivity().getApplicationContext(), "hx_user", "userName"));
        message.setAttribute("headImageUrl", SPUtil.readString(getActivity().getApplicationContext(), "hx_user", "userHeadImg"));
        // uhid and ids are added only when they were supplied: uhid when it is not -1, and ids
        // when it is not null or empty.
        if (uhid != -1) {
            message.setAttribute("uhid", uhid);
        }
        if (!TextUtils.isEmpty(id)) {
            message.setAttribute("ids", id);
        }
    }

    @Override
    public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
        return new CustomChatRowProvider();
    }

    @Override
    public void onEnterToChatDetails() {
    }

    @Override
    public boolean onExtendMenuItemClick(int itemId, View view) {
        // Only the file item has its own action here. Every other extend-menu id falls through to
        // the default case.
        switch (itemId) {
            case ITEM_FILE: //file
                selectFileFromLocal();
                break;
            default:
                break;
        }

        //不覆盖已有的点击事件
        return false;
    }

    /**
     * select file
     */
    protected void selectFileFromLocal() {
        Intent intent = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { //below api 19 pick any file, otherwise pick from images
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);

        } else {
            intent = new Intent(Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        }
        // The chosen file comes back later as an activity result tagged with
        // REQUEST_CODE_SELECT_FILE.
        startActivityForResult(intent, REQUEST_CODE_SELECT_FILE);
    }

    /**
     * Maps call messages to their own row types, numbered 1 to 4.
     */
    private final class CustomChatRowProvider implements EaseCustomChatRowProvider {
        @Override
        public int getCustomChatRowTypeCount() {
            // Reports twelve custom row types, enough to cover the call type ids 1 to 4.
            return 10 + 2;
        }

        @Override
        public int getCustomChatRowType(EMMessage message) {
            // Only text messages can be call rows. The voice flag is checked first, so a message
            // flagged as both voice and video is treated as a voice call. Example: a received text
            // message with is_voice_call set to true returns 2.
            if (message.getType() == EMMessage.Type.TXT) {
                //voice call
                if (message.getBooleanAttribute("is_voice_call", false)) {
                    return message.direct() == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_VOICE_CALL : MESSAGE_TYPE_SENT_VOICE_CALL;
                }
                //video call
                if (message.getBooleanAttribute("is_video_call", false)) {
                    return message.direct() == EMMessage.Direct.RECEIVE ? MESSAGE_TYPE_RECV_VIDEO_CALL : MESSAGE_TYPE_SENT_VIDEO_CALL;
                }

            }

            // Zero is returned for every non-call message, including all non-text messages.
            return 0;
        }

        @Override
        public EaseChatRow getCustomChatRow(EMMessage message, int position, BaseAdapter adapter) {
            return null;
        }

    }

    /**
     * Row type ids: odd numbers are sent messages and even numbers are received ones, with voice
     * calls using 1 and 2 and video calls using 3 and 4.
     */
    private static final int MESSAGE_TYPE_RECV_VOICE_CALL = 2;
    private static final int MESSAGE_TYPE_SENT_VOICE_CALL = 1;
    private static final int MESSAGE_TYPE_RECV_VIDEO_CALL = 4;
    private static final int MESSAGE_TYPE_SENT_VIDEO_CALL = 3;
}
