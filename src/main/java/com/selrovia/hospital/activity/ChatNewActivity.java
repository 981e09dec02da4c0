/*
 * Runs a doctor–patient follow-up chat screen: it loads the message history for the patient passed
 * in the Intent, shows it in a pull-to-refresh list, and sends text, image and voice messages.
 * Text goes straight to patientVisitApi_createFollowUpMessage. Images from the picker or camera
 * are compressed on a worker thread, and voice files come back from VoiceRecorderHelper; both are
 * uploaded first, then onBackData turns the upload reply into a message whose type is taken from
 * the shared chat_type field. Every send ends by reloading the history, which replaces listR and
 * refreshes the adapter. The jiahao popup offers a photo, a phone-number lookup with a dial
 * dialog, and closing the visit, while the progress bar is switched through the handler so worker
 * threads can show it.
 */
package com.selrovia.hospital.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.PopupWindowCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PulltoRefreshRecyclerView;
import com.lzy.imagepicker.bean.ImageItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrovia.hospital.R;
import com.selrovia.hospital.bean.PatientBeanList;
import com.selrovia.hospital.bean.ReturnVisitApi_getgetReturnVisitMessages;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.myinterface.OnBackInterface;
import com.selrovia.hospital.util.CameraUtils;
import com.selrovia.hospital.util.ConnectionUtils;
import com.selrovia.hospital.util.FileUtils;
import com.selrovia.hospital.util.ImageCompress;
import com.selrovia.hospital.util.ImageFactory;
import com.selrovia.hospital.util.LocalUtils;
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.ToastShow;
import com.selrovia.hospital.util.UploadFileUtils;
import com.selrovia.hospital.util.VoiceRecorderHelper;
import com.selrovia.hospital.view.CircularImageView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ChatNewActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.rl_menu)
    private RelativeLayout rl_menu;

    @ViewInject(R.id.tv_top_title)
    private TextView tv_top_title;

    @ViewInject(R.id.chart_relative)
    private RelativeLayout chart_relative;

    @ViewInject(R.id.iv_photo)
    private CircularImageView iv_photo;

    @ViewInject(R.id.ibtn_menu)
    private ImageButton ibtn_menu;

    @ViewInject(R.id.progressBar)
    private ProgressBar progressBar;

    @ViewInject(R.id.spinner)
    private Spinner spinner;

    @ViewInject(R.id.chart_recyclerview)
    private PulltoRefreshRecyclerView chart_recyclerview;

    private RecyclerView recyclerview;

    @ViewInject(R.id.yuyin)
    private RelativeLayout yuyin;


    @ViewInject(R.id.edit_txt)
    private EditText edit_txt;

    @ViewInject(R.id.jiahao)
    private RelativeLayout jiahao;

    @ViewInject(R.id.chart_fasong)
    private TextView chart_fasong;

    /**
     * Patient chosen on the previous screen; read from the "PatientBean" extra and needed by every
     * request, by the dialogs and by the list rows, which compare each message's sender with its
     * uid.
     */
    private PatientBeanList.PatientBean clickPatientBean;

    private VoiceRecorderHelper voiceRecorderHelper;
    private MyMsgAdapter myMsgAdapter;

    /**
     * Message rows backing MyMsgAdapter; parseData replaces the whole list on each reload, and the
     * adapter reads it by position.
     */
    private List<ReturnVisitApi_getgetReturnVisitMessages> listR = new ArrayList<ReturnVisitApi_getgetReturnVisitMessages>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatnew);
        // Injection must run before initView2, because initView2 dereferences the @ViewInject
        // fields, which stay null until this call fills them.
        x.view().inject(this);
        initView2();
        initOnListener();
        // The first load runs as soon as the views exist; the same call is reused for the pull-up
        // refresh and ignores its argument.
        getData("");
    }

    public void getData(String data) {
        patientVisitApi_getMessages();
    }

    private void initView2() {
        ibtn_menu.setBackgroundResource(R.mipmap.icon_fh_jt);
        chart_relative.setVisibility(View.VISIBLE);
        String title = "";
        // The patient bean is read only when a "title" extra is present, so a caller must pass
        // both extras together for any request to find a patient.
        if (getIntent() != null
                && getIntent().hasExtra("title")) {
            title = getIntent().getStringExtra("title");
            clickPatientBean = (PatientBeanList.PatientBean) getIntent().getSerializableExtra("PatientBean");
        }
        // This block comes after the bean is read because patientVisitApi_createFollowUpMessage
        // shows a toast and returns when clickPatientBean is null; a "msgStr" extra is sent at
        // once as a text message (type "1").
        if (getIntent() != null
                && getIntent().hasExtra("msgStr")) {
            String msgStr = getIntent().getStringExtra("msgStr");
            patientVisitApi_createFollowUpMessage(msgStr, "1");
        }
        tv_top_title.setText(title);
        initVoiceHelper();
        // Press, drag and release on the yuyin view are each forwarded to the recorder; returning
        // true on ACTION_DOWN is what makes Android deliver the later MOVE and UP events, while
        // any other action such as cancel returns false.
        yuyin.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        voiceRecorderHelper.Action_Down(v, event);
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        voiceRecorderHelper.Action_Move(v, event);
                        return true;
                    case MotionEvent.ACTION_UP:
                        voiceRecorderHelper.Action_Up(v, event);
                        return true;
                }
                return false;
            }
        });
        jiahao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow(jiahao);
            }
        });
        edit_txt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Sends only on a key-down event; an editor action delivered with a null event
                // sends nothing, and returning false leaves the default handling in place.
                if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                    sendContext("1");
                }
                return false;
            }
        });
        chart_fasong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendContext("1");
            }
        });
        // Only pulling from the end of the list triggers a refresh, and that refresh reloads the
        // full history rather than a further page.
        chart_recyclerview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        chart_recyclerview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                //上拉加载
                getData("");
            }
        });
        // The PullToRefresh wrapper owns the real RecyclerView; the layout manager and, later, the
        // adapter are attached to this inner view.
        recyclerview = chart_recyclerview.getRefreshableView();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,
                false);
        recyclerview.setLayoutManager(linearLayoutManager);
    }

    private void initVoiceHelper() {
        //开始录音权限
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
        voiceRecorderHelper = new VoiceRecorderHelper(this, new OnBackInterface() {
            @Override
            public Object onBackData(Object data) {
                // A File result is a finished recording: chat_type is set to "3" before the upload
                // so that onBackData later sends it as a voice message. A String result only
                // refreshes the list.
                if (data instanceof File) {
                    File file = (File) data;
                    chat_type = "3";
                    uploadFile(file.getPath());
                } else if (data instanceof String) {
                    setAdapterOrNotify();
                }
                return null;
            }
        });
    }

    private void initOnListener() {
        rl_menu.setOnClickListener(this);
        iv_photo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.rl_menu:
                finish();
                break;
            case R.id.iv_photo:
                // Opens the shared title popup; the argument 6 is passed through as it stands.
                BaseApplication.getMtitlePopupWindowInstance(this).funClick(6);
                break;
        }
    }

    /**
     * Shared confirm dialog. Type 1 dials the number shown in the content, type 2 closes the
     * visit. It is not cancelable, so only its two buttons close it.
     */
    private void showZhiKongMiMaDialog(final int type, String title, final String content) {
        final AlertDialog talkDialog = new AlertDialog.Builder(this).create();
        View view = View.inflate(this, R.layout.layout_chat_jiahao, null);
        Button cancel_btn = (Button) view.findViewById(R.id.cancel_btn);     //取消
        Button save_btn = (Button) view.findViewById(R.id.save_btn);       //保存
        TextView txt_biaoti = (TextView) view.findViewById(R.id.biaoti);
        TextView txt_context = (TextView) view.findViewById(R.id.txt_context);
        txt_biaoti.setText(title);
        txt_context.setText(content);
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                talkDialog.dismiss();
            }
        });
        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 1) {
                    // Recovers the number by stripping the name-plus-label prefix that
                    // patientVisitApi_getPhone put in front of it; for example, content
                    // "<name>手机号：123" leaves "123".
                    String cellPhone = content.replace(clickPatientBean.name + "手机号：", "");
                    LocalUtils.call(ChatNewActivity.this, cellPhone);
                } else if (type == 2) {
                    patientVisitApi_closeVisit();
                    talkDialog.dismiss();
                }
            }
        });
        talkDialog.setView(view);
        talkDialog.setCancelable(false);
        talkDialog.show();
    }

    /**
     * Values used as Message.what for the handler: 1 shows the progress bar and 2 hides it.
     */
    private final int Message_Visible = 1;
    private final int Message_Gone = 2;
    //拍照或者相册的工具
    private CameraUtils cameraUtils = new CameraUtils();
    private ImageCompress imageCompress = new ImageCompress();


    /**
     * Posts the patient uid and, when the reply's status code is 1 and data is not empty, reads
     * data.mobile and shows it in a type-1 dial dialog; any other code shows the server's msg as a
     * toast.
     */
    private void patientVisitApi_getPhone() {
        String url = ReqUrl.patientVisitApi_getPhone;
        RequestParams params = new RequestParams("UTF-8");
        if (clickPatientBean != null) {
            params.addBodyParameter("uid", clickPatientBean.uid);
        }
        ConnectionUtils connectionUtils = new ConnectionUtils();
        connectionUtils.sendPostRequest(url, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.d("ok----------" + result);
                try {
                    LogUtil.d("result----------" + result);
                    // The reply is nested as result → {status:{code,msg}, data}; each level is
                    // read as a string and parsed again into a JSONObject.
                    String subsresult = new JSONObject(result).getString("result");
                    int codes = new JSONObject(new JSONObject(subsresult).getString("status")).getInt("code");
                    String msgs = new JSONObject(new JSONObject(subsresult).getString("status")).getString("msg");
                    if (1 == codes) {
                        String data = new JSONObject(subsresult).getString("data");
                        if (!StringUtils.getString(data).equals("")) {
                            String mobile = new JSONObject(data).getString("mobile");
                            showZhiKongMiMaDialog(1, "电话随访", clickPatientBean.name + "手机号：" + mobile);
                        } else {
                            ToastShow.toastShow(ChatNewActivity.this, "无法获取手机号");
                        }
                    } else {
                        ToastShow.toastShow(ChatNewActivity.this, StringUtils.getString(msgs));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel alike, so the list is redrawn and any pull
                // indicator is stopped on every path.
                setAdapterOrNotify();
            }
        });
    }

    /**
     * Builds the jiahao menu. Its three entries pick a photo, look up the patient's phone, or ask
     * whether to end the visit, and each entry dismisses the popup after starting its action.
     */
    private void showPopupWindow(View view) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.layout_suifang_view, null);


        final int setWidth = (int) getResources().getDimension(R.dimen.x150);   //设置弹窗的宽度
        // The width comes from a dimension resource, the height wraps the content, and the true
        // flag makes the popup focusable so a tap outside closes it.
        final PopupWindow mPopWindow = new PopupWindow(contentView, setWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        TextView tv_1 = (TextView) contentView.findViewById(R.id.txt_1);
        TextView tv_2 = (TextView) contentView.findViewById(R.id.txt_2);
        TextView tv_3 = (TextView) contentView.findViewById(R.id.txt_3);

        tv_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraUtils.selectPhotoType(ChatNewActivity.this, null);
                mPopWindow.dismiss();

            }
        });
        tv_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                patientVisitApi_getPhone();
                mPopWindow.dismiss();
            }
        });
        tv_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showZhiKongMiMaDialog(2, "结束随访", "是否结束随访？");
                mPopWindow.dismiss();
            }
        });


        // Measuring with UNSPECIFIED gives the content's natural height before it is shown, which
        // the y offset below needs.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popupHeight = contentView.getMeasuredHeight();
        int popupWidth = contentView.getMeasuredWidth();

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int h = popupHeight;


        // showAsDropDown places the popup under the anchor, so this offset lifts it above. For
        // example, a popup 300 px tall on a 50 px anchor gives yoff -400: its top sits 400 px
        // above the anchor's bottom and its bottom 50 px above the anchor's top.
        PopupWindowCompat.showAsDropDown(mPopWindow, view, -10, -h - view.getHeight() * 2, Gravity.END);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 1004 with request code 100 carries the picker's list under
        // "extra_result_items"; only the first picked image is uploaded.
        if (resultCode == 1004) {
            if (data != null && requestCode == 100) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (images != null && images.size() > 0) {
                    //上传图片
                    ImageItem item = images.get(0);
                    String filepath = item.path;
                    shengChengFileThread(new File(filepath));
                }
            }
        } else if (requestCode == CameraUtils.IMAGE_RESULT_CODE) {
            //拍照后上传图片
            File filePhoto = cameraUtils.getUriPhoto();
            if (filePhoto != null && filePhoto.exists()) {
                cameraUtils.galleryAddPic(this, filePhoto);
                shengChengFileThread(filePhoto);
            }
        }
    }

    /**
     * Decoding and compressing the bitmap can be slow, so it runs on a new thread; that is why
     * shengChengFile touches the progress bar only through the handler.
     */
    private void shengChengFileThread(final File filePhoto) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                shengChengFile(filePhoto);
            }
        }).start();
    }

    /**
     * Decodes the chosen image, writes a compressed copy under "/yisheng/file/" with a name built
     * from the current time, marks the send as an image (chat_type "2") and starts the upload.
     */
    private void shengChengFile(File filePhoto) {
        handler.sendEmptyMessage(Message_Visible);
        String filePath = filePhoto.getPath();
        Bitmap bitmap = ImageFactory.getBitmap(filePath);
        Log.d("filePath", "1:" + filePath);
        // Spaces and colons become underscores so the time text is usable as a file name; for
        // example, "a b:c" becomes "a_b_c".
        String imgName = MyTime.getDateTime().replace(" ", "_").replace(":", "_");
        // The extension follows the source name: "photo.png" contains "PNG" once uppercased and
        // keeps ".png", while "a.jpeg" or any other name gets ".jpg".
        if (filePhoto.getName().toUpperCase().contains("PNG")) {
            imgName += ".png";
        } else {
            imgName += ".jpg";
        }
        File file = FileUtils.createFile("/yisheng/file/", imgName);
        ImageFactory.compressBmpToFile(bitmap, file);
        Log.d("filePath", "2:" + filePath);
        chat_type = "2";
        uploadFile(file.getPath());
    }

    /**
     * Shows the progress bar and hands the file to UploadFileUtils together with this activity;
     * onBackData hides the bar again and sends the message, so chat_type must already be set when
     * this is called.
     */
    private void uploadFile(String path) {
        handler.sendEmptyMessage(Message_Visible);
        File file = new File(path);
        String url = ReqUrl.patientVisitApi_sendImg;   //上传图片
        UploadFileUtils uploadImageAsync = new UploadFileUtils(url, file, this);
        uploadImageAsync.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both players are released, since a screen can hold both AAC and WAV voice messages.
        if (voiceRecorderHelper != null) {
            voiceRecorderHelper.releaseWAV();
            voiceRecorderHelper.releaseAAC();
        }
    }

    @Override
    public Object onBackData(Object data) {
        // The bar is hidden first, so the progress bar started by uploadFile disappears on every
        // outcome.
        handler.sendEmptyMessage(Message_Gone);
        String logdata1 = data == null ? "" : (String) data;
        com.selrovia.hospital.util.LogUtil.d("发送消息返回的数据：", ""
                + logdata1);
        try {
            String retval = (String) data;
            // A null result, or "1" with no '#' after it, throws here or at retvals[1]; the catch
            // below turns that into the failure toast.
            String[] retvals = retval.split("#");
            if (retvals[0].equals("1")) {
                String subsresult = retvals[1];
                com.selrovia.hospital.util.LogUtil.d("发送消息返回数据：", subsresult);
                if (subsresult.equals("0")) {
                    Toast.makeText(this, "发送消息失败！", Toast.LENGTH_SHORT).show();
                } else {
                    String result = new JSONObject(subsresult).getString("result");
                    String status = new JSONObject(result).getString("status");
                    String msg = new JSONObject(status).getString("msg");
                    if (msg == null || msg.equals("")) {
                        //没有数据
                        Toast.makeText(this, "发送消息失败", Toast.LENGTH_SHORT).show();
                    } else {
                        // The server's msg becomes the content; for image and voice rows the list
                        // later appends this content to the chat_down_suifang URL to load the
                        // file.
                        patientVisitApi_createFollowUpMessage(msg, chat_type);
                    }
                }
            } else if (retvals[0].equals("2")) {
            }
        } catch (Exception ex) {
            Toast.makeText(this, "发送消息失败！", Toast.LENGTH_SHORT).show();
        }
        return null;
    }

    private void sendContext(String type) {
        // An empty box sends nothing; text made only of spaces is not empty and is sent.
        if (edit_txt.getText().toString().equals("")) {
            return;
        }
        String content = edit_txt.getText().toString();
        patientVisitApi_createFollowUpMessage(content, type);
    }

    /**
     * Posts uid and doctid only when a patient bean exists, otherwise an empty body. A status code
     * of 1 hands data to parseData, and any other code shows msg as a toast.
     */
    private void patientVisitApi_getMessages() {
        String url = ReqUrl.patientVisitApi_getMessages;
        RequestParams params = new RequestParams("UTF-8");
        if (clickPatientBean != null) {
            params.addBodyParameter("uid", clickPatientBean.uid);
            params.addBodyParameter("doctid", BaseApplication.useid);
        }
        ConnectionUtils connectionUtils = new ConnectionUtils();
        connectionUtils.sendPostRequest(url, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.d("ok----------" + result);
                try {
                    LogUtil.d("result----------" + result);
                    String subsresult = new JSONObject(result).getString("result");
                    int codes = new JSONObject(new JSONObject(subsresult).getString("status")).getInt("code");
                    String msgs = new JSONObject(new JSONObject(subsresult).getString("status")).getString("msg");
                    if (1 == codes) {
                        String data = new JSONObject(subsresult).getString("data");
                        parseData(data);
                    } else {
                        ToastShow.toastShow(ChatNewActivity.this, StringUtils.getString(msgs));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                setAdapterOrNotify();
            }
        });


    }


    /**
     * Sends one message for the current patient: doctid comes from the bean, sendid from
     * BaseApplication.useid, and type is "1" for text, "2" for image or "3" for voice.
     */
    private void patientVisitApi_createFollowUpMessage(String contents, String type) {
        if (clickPatientBean == null) {
            Toast.makeText(this, "请选择聊天对象！", Toast.LENGTH_SHORT).show();
            return;
        }
        String url = ReqUrl.patientVisitApi_createFollowUpMessage;
        RequestParams params = new RequestParams("UTF-8");
        params.addBodyParameter("uid", clickPatientBean.uid);
        params.addBodyParameter("doctid", clickPatientBean.doctid);
        params.addBodyParameter("sendid", BaseApplication.useid);
        params.addBodyParameter("pihid", clickPatientBean.uhid);
        params.addBodyParameter("content", contents);
        params.addBodyParameter("type", type);
        ConnectionUtils connectionUtils = new ConnectionUtils();
        connectionUtils.sendPostRequest(url, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.d("ok----------" + result);
                try {
                    String subsresult = new JSONObject(result).getString("result");
                    int codes = new JSONObject(new JSONObject(subsresult).getString("status")).getInt("code");
                    String msgs = new JSONObject(new JSONObject(subsresult).getString("status")).getString("msg");
                    String data = new JSONObject(subsresult).getString("data");
                    if (1 == codes) {
                        // Only a reply with code 1 clears the input box, so text that failed to
                        // send stays for another try.
                        edit_txt.setText("");
                    } else {
                        ToastShow.toastShow(ChatNewActivity.this, StringUtils.getString(msgs));
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // The history is reloaded whether the send succeeded or failed, so the list always
                // reflects the server after a send.
                patientVisitApi_getMessages();
            }
        });
    }

    private void patientVisitApi_closeVisit() {
        if (clickPatientBean == null) {
            Toast.makeText(this, "请选择聊天对象！", Toast.LENGTH_SHORT).show();
            return;
        }
        // Uses GET with the query built by string concatenation; doctid here is
        // BaseApplication.dmid, not the useid used by the POST requests.
        String url = ReqUrl.patientVisitApi_closeVisit + "?doctid=" + BaseApplication.dmid + "&id=" + clickPatientBean.id + "&pihid=" + clickPatientBean.uhid;
        ConnectionUtils connectionUtils = new ConnectionUtils();
        connectionUtils.sendGetRequest(url, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    LogUtil.i("result:---------" + s);
                    JSONObject obj1 = new JSONObject(s);
                    // Here "result" is read directly as a JSON object; the catch covers any
                    // missing key or bad JSON and only logs it.
                    JSONObject obj = obj1.getJSONObject("result");
                    String data = obj.getString("data");
                    JSONObject status = obj.getJSONObject("status");
                    int code = status.getInt("code");
                    String msg = status.getString("msg");
                    if (code == 1) {
                        Toast.makeText(ChatNewActivity.this, "结束随访成功！", Toast.LENGTH_SHORT).show();
                    } else {
                        ToastShow.toastShow(ChatNewActivity.this, msg);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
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
     * Posts uhid, patient uid and doctor useid to end the return visit, then reports the status
     * code as a toast.
     */
    private void returnVisitApi_overVisit() {
        if (clickPatientBean == null) {
            Toast.makeText(this, "请选择聊天对象！", Toast.LENGTH_SHORT).show();
            return;
        }
        String url = ReqUrl.returnVisitApi_overVisit;
        RequestParams params = new RequestParams("UTF-8");
        params.addBodyParameter("uhid", clickPatientBean.uhid);
        params.addBodyParameter("patientid", clickPatientBean.uid);
        params.addBodyParameter("doctid", BaseApplication.useid);
        ConnectionUtils connectionUtils = new ConnectionUtils();
        connectionUtils.sendPostRequest(url, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.d("ok----------" + result);
                try {
                    String subsresult = new JSONObject(result).getString("result");
                    int codes = new JSONObject(new JSONObject(subsresult).getString("status")).getInt("code");
                    String msgs = new JSONObject(new JSONObject(subsresult).getString("status")).getString("msg");
                    String data = new JSONObject(subsresult).getString("data");

                    if (1 == codes) {
                        Toast.makeText(ChatNewActivity.this, "结束复诊成功", Toast.LENGTH_SHORT).show();
                    } else {
                        ToastShow.toastShow(ChatNewActivity.this, StringUtils.getString(msgs));
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Turns the data array into beans, replaces listR, redraws, and scrolls to the newest message.
     */
    private void parseData(String data) {
        // The date pattern tells Gson how to read any Date fields in the message bean from the
        // server's text.
        Gson gson = new GsonBuilder()
                .setDateFormat("MMM dd, yyyy h:mm:ss a").create();
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds message
        // beans instead of plain maps.
        Type listType = new TypeToken<ArrayList<ReturnVisitApi_getgetReturnVisitMessages>>() {
        }.getType();
        List<ReturnVisitApi_getgetReturnVisitMessages> li = gson.fromJson(data, listType);
        // The old rows are cleared before the null check, so a null parse result leaves the list
        // empty.
        listR.clear();
        if (li != null) {
            listR.addAll(li);
            setAdapterOrNotify();
            if (myMsgAdapter != null && recyclerview != null) {
                if (recyclerview != null) {
                    int positon = listR.size();
                }
            }
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerview.getLayoutManager();
            // Scrolls to the last index; with 12 messages this is position 11.
            MoveToPosition(linearLayoutManager, listR.size() - 1);
        }

    }

    /**
     * The first call creates and attaches the adapter, and later calls redraw every row. Both
     * paths end the pull-to-refresh indicator, so each request callback that reaches here stops
     * the spinner.
     */
    private void setAdapterOrNotify() {
        if (myMsgAdapter == null) {
            myMsgAdapter = new MyMsgAdapter();
            recyclerview.setAdapter(myMsgAdapter);
        } else {
            myMsgAdapter.notifyDataSetChanged();
        }
        chart_recyclerview.onRefreshComplete();
    }

    /**
     * Each row holds two name labels, one text bubble and two image slots; the 1 views are the
     * patient side and the 2 views the doctor side.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView msg1;
        TextView msg2;
        TextView msg3;
        ImageView img1;
        ImageView img2;

        public MyViewHolder(View view) {
            super(view);
            msg1 = (TextView) view.findViewById(R.id.msg1);
            msg2 = (TextView) view.findViewById(R.id.msg2);
            msg3 = (TextView) view.findViewById(R.id.msg3);
            img1 = (ImageView) view.findViewById(R.id.img1);
            img2 = (ImageView) view.findViewById(R.id.img2);
        }
    }

    /**
     * Row layout is decided per message in onBindViewHolder, so one view type serves text, image
     * and voice on both sides.
     */
    class MyMsgAdapter extends RecyclerView.Adapter<MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater mLayoutInflater = LayoutInflater.from(ChatNewActivity.this);
            View view = mLayoutInflater.inflate(R.layout.layout_chat_view_item, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            final ReturnVisitApi_getgetReturnVisitMessages bean = listR.get(position);
            // Every view is reset first because rows are recycled; without this, a reused row
            // would still show the image or text of the message it last displayed.
            holder.msg1.setVisibility(View.INVISIBLE);
            holder.msg2.setVisibility(View.INVISIBLE);
            holder.msg3.setVisibility(View.INVISIBLE);
            holder.img1.setVisibility(View.GONE);
            holder.img2.setVisibility(View.GONE);
            // A message whose sendid equals the patient uid is drawn on the patient side under the
            // patient's name; every other sender is drawn on the doctor side under doctname.
            if (bean.getSendid().equals("" + clickPatientBean.uid)) {
                holder.msg1.setVisibility(View.VISIBLE);
                holder.msg1.setText(clickPatientBean.name);
                // Type "2" loads the image from the server and opens it full size on tap, type "3"
                // shows a voice icon that plays on tap, and any other type is shown as text.
                if (bean.getType().equals("2")) {
                    holder.img1.setVisibility(View.VISIBLE);
                    String httpstr = ReqUrl.chat_down_suifang + "/" + bean.getContent();
                    ImageLoader.getInstance().displayImage(httpstr, holder.img1, getOptions2());
                    setOnclick(holder.img1, httpstr);
                } else if (bean.getType().equals("3")) {
                    holder.img1.setVisibility(View.VISIBLE);
                    holder.img1.setImageResource(R.mipmap.yuyin_you);
                    yinYueBoFangImg(holder.img1, bean.getContent());
                    String httpstr = ReqUrl.chat_down_suifang + "/" + bean.getContent();
                    setOnclickYuYin(holder.img1, httpstr, bean.getContent());
                } else {
                    holder.msg3.setVisibility(View.VISIBLE);
                    // Text from the patient is aligned left and text from the doctor right, both
                    // in the shared msg3 bubble.
                    holder.msg3.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    holder.msg3.setText(bean.getContent());
                }

            } else {
                holder.msg2.setVisibility(View.VISIBLE);
                holder.msg2.setText(clickPatientBean.doctname);
                if (bean.getType().equals("2")) {
                    holder.img2.setVisibility(View.VISIBLE);
                    String httpstr = ReqUrl.chat_down_suifang + "/" + bean.getContent();
                    ImageLoader.getInstance().displayImage(httpstr, holder.img2, getOptions2());
                    setOnclick(holder.img2, httpstr);
                } else if (bean.getType().equals("3")) {
                    holder.img2.setVisibility(View.VISIBLE);
                    holder.img2.setImageResource(R.mipmap.yuyin_zuo);
                    yinYueBoFangImg(holder.img2, bean.getContent());
                    String httpstr = ReqUrl.chat_down_suifang + "/" + bean.getContent();
                    setOnclickYuYin(holder.img2, httpstr, bean.getContent());
                } else {
                    holder.msg3.setVisibility(View.VISIBLE);
                    holder.msg3.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    holder.msg3.setText(bean.getContent());
                }

            }
        }

        @Override
        public int getItemCount() {
            return listR.size();
        }
    }

    /**
     * scrollToPosition jumps to the row without animating the scroll.
     */
    public static void MoveToPosition(LinearLayoutManager manager, int n) {
        manager.scrollToPosition(n);
    }


    /**
     * Switches the icon to the playing image only when this file is the helper's current temp file
     * and that player is playing. For example, content "x.aac" with a temp AAC path ending in
     * "/x.aac" while AAC is playing shows the playing icon; otherwise the icon set just before is
     * kept.
     */
    private void yinYueBoFangImg(ImageView imageView, String filepath) {
        if (filepath.contains(".aac")) {
            if (voiceRecorderHelper.getTempAAC().contains(filepath)) {
                if (voiceRecorderHelper.isPlayingAAC()) {
                    imageView.setImageResource(R.mipmap.yinyue_bofang);
                }
            }
        } else {
            if (voiceRecorderHelper.getTempWAV().contains(filepath)) {
                if (voiceRecorderHelper.isPlayingWAV()) {
                    imageView.setImageResource(R.mipmap.yinyue_bofang);
                }
            }
        }
    }

    /**
     * On tap, plays the voice file from the local record folder if it already exists; otherwise
     * downloads it there first and plays it when the download finishes.
     */
    private void setOnclickYuYin(ImageView imageView, final String httpstr, final String imagename) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String rootPath = FileUtils.getRootPath();
                // The double slash is normalised away by the canonical path in isInsideFolder, so
                // "<root>/yisheng/record//a.aac" resolves to "<root>/yisheng/record/a.aac".
                String path = rootPath + "/yisheng/record//" + imagename;
                File file = new File(path);
                // A content value such as "../x" resolves outside the record folder and is
                // ignored, so a message name cannot make the app read or write files elsewhere.
                if (!isInsideFolder(new File(rootPath + "/yisheng/record"), file)) {
                    return;
                }
                if (file.exists()) {
                    // The player is chosen by whether the path contains ".aac"; every other name
                    // is played as WAV.
                    if (file.getAbsolutePath().contains(".aac")) {
                        voiceRecorderHelper.playAAC(file);
                    } else {
                        voiceRecorderHelper.playWAV(file);
                    }
                } else {
                    handler.sendEmptyMessage(Message_Visible);
                    File file1 = FileUtils.createFile("/yisheng/record/", imagename);
                    RequestParams requestParams = new RequestParams(httpstr);
                    // xUtils writes the downloaded body to this path, so the next tap finds the
                    // file and plays it without downloading again.
                    requestParams.setSaveFilePath(file1.getAbsolutePath());
                    x.http().get(requestParams, new Callback.ProgressCallback<File>() {
                        @Override
                        public void onSuccess(File result) {
                            if (result.getAbsolutePath().contains(".aac")) {
                                voiceRecorderHelper.playAAC(result);
                            } else {
                                voiceRecorderHelper.playWAV(result);
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {

                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {
                            // Runs after success, error or cancel, so the progress bar shown
                            // before the download is always hidden.
                            handler.sendEmptyMessage(Message_Gone);
                        }

                        @Override
                        public void onWaiting() {

                        }

                        @Override
                        public void onStarted() {

                        }

                        @Override
                        public void onLoading(long total, long current, boolean isDownloading) {

                        }
                    });
                }
            }
        });

    }

    /**
     * Compares canonical paths, so "." and ".." parts and repeated separators are resolved before
     * the check. The separator added to basePath stops a sibling such as "record2" from passing as
     * inside "record".
     */
    private static boolean isInsideFolder(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Set just before each upload and read in onBackData when the upload answers, so the two steps
     * share this field as the pending message type.
     */
    private String chat_type = "1";  //1文字，2图片，3语音

    private DisplayImageOptions options;

    /**
     * Built once and cached; images are kept on disk but not in memory, and the same options are
     * used for list thumbnails and the full-size view.
     */
    private DisplayImageOptions getOptions2() {
        if (options != null) {
            return options;
        }
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .build();
        return options;
    }

    /**
     * Background threads send Message_Visible and Message_Gone here so the progress bar is
     * changed only on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Both cases also check for a null progressBar, so a message that arrives when there
            // is no bar view does nothing.
            if (msg == null) {
                Log.e("msg", "msg是null");
                return;
            }
            switch (msg.what) {
                case Message_Visible:
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    break;
                case Message_Gone:
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    /**
     * Each tap opens the full-size image for the URL captured when the row was bound.
     */
    private void setOnclick(ImageView imageView, final String enturl) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImg(enturl);
            }
        });
    }

    /**
     * Shows the image at full size in a dialog; tapping the image closes the dialog.
     */
    private void showImg(String str) {
        final AlertDialog mDialog = new AlertDialog.Builder(this).create();
        View view = LayoutInflater.from(this).inflate(R.layout.layout_img_view, null);
        ImageView look_img = (ImageView) view.findViewById(R.id.look_img);
        ImageLoader.getInstance().displayImage(str, look_img, getOptions2());
        look_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.setView(view);
        mDialog.show();
    }

}
