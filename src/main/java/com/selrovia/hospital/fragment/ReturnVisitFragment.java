/*
 * Runs a doctor-side follow-up chat for one selected patient record held in dealBean. It loads the
 * message list from the server, shows it in a pull-to-refresh RecyclerView, and sends text,
 * appointment notices, photos and voice recordings. Text goes straight to
 * returnVisitApi_sendmessage, while photos (compressed on a worker thread) and voice files from
 * VoiceRecorderHelper are uploaded first, and onBackData turns the returned name into a message of
 * type chat_type. Every send reloads the full list in onFinished, and parseData replaces listR and
 * scrolls to the last row. A caller must supply dealBean through setDealBean before sending or
 * ending the visit; setVisibilityChartRelative and a successful end of visit clear it again.
 */
package com.selrovia.hospital.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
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
import com.selrovia.hospital.bean.ReturnVisitApi_getgetReturnVisitMessages;
import com.selrovia.hospital.bean.returnVisitApi_getReturnVisit;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.myinterface.OnBackInterface;
import com.selrovia.hospital.util.CameraUtils;
import com.selrovia.hospital.util.ConnectionUtils;
import com.selrovia.hospital.util.DialogUtils;
import com.selrovia.hospital.util.FileUtils;
import com.selrovia.hospital.util.ImageCompress;
import com.selrovia.hospital.util.ImageFactory;
import com.selrovia.hospital.util.LogUtil;
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.ToastShow;
import com.selrovia.hospital.util.UploadFileUtils;
import com.selrovia.hospital.util.VoiceRecorderHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Implements OnBackInterface so it can hand itself to UploadFileUtils; upload results come back
 * through onBackData.
 */
public class ReturnVisitFragment extends Fragment implements OnBackInterface {
    /**
     * Inflated layout, kept across onCreateView calls so that initView and its listeners run only
     * once per fragment instance.
     */
    View view;
    private RelativeLayout chart_relative;
    private PulltoRefreshRecyclerView chart_recyclerview;
    private TextView chart_fasong;
    private RecyclerView recyclerview;
    private RelativeLayout yuyin;
    private EditText edit_txt;
    private RelativeLayout jiahao;
    private DisplayImageOptions options;
    private MyMsgAdapter myMsgAdapter;
    private OnBackInterface onBackInterface;
    private ImageView img;
    private Spinner spinner;
    private VoiceRecorderHelper voiceRecorderHelper;
    /**
     * Message type recorded when an upload starts ("2" for pictures, "3" for recordings) and read
     * in onBackData when that upload reports back; text sends pass "1" directly and do not read
     * it.
     */
    private String chat_type = "1";
    /**
     * Current conversation. When it is null, sending and ending the visit show a toast and stop,
     * and message loading posts no parameters at all.
     */
    private returnVisitApi_getReturnVisit.DealBean dealBean;

    public void setDealBean(returnVisitApi_getReturnVisit.DealBean dealBean) {
        this.dealBean = dealBean;
    }

    /**
     * The list is cleared and rebound before dealBean is nulled, because onBindViewHolder reads
     * dealBean for every row; with no rows left, nothing is bound against a null dealBean.
     */
    public void setVisibilityChartRelative(int type) {
        listR.clear();
        setAdapterOrNotify();
        chart_relative.setVisibility(type);
        dealBean = null;
    }

    /**
     * Owner callback, called only after a successful end of visit.
     */
    public void setOnBackInterface(OnBackInterface onBackInterface) {
        this.onBackInterface = onBackInterface;
    }

    private ProgressBar progressBar;
    /**
     * Handler what-codes: 1 shows the progress bar and 2 hides it.
     */
    private final int Message_Visible = 1;
    private final int Message_Gone = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // On a repeat call the cached view is detached from its previous parent, because a view
        // can have only one parent and adding it to the new container would otherwise throw.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_chart_fuzhen, container, false);
            initView();
        } else {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        return view;
    }

    /**
     * Binds the views and wires the plus menu, the hold-to-record button, the send triggers and
     * the pull-to-refresh list.
     */
    private void initView() {
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        img = (ImageView) view.findViewById(R.id.img);
        jiahao = (RelativeLayout) view.findViewById(R.id.jiahao);
        chart_relative = (RelativeLayout) view.findViewById(R.id.chart_relative);
        chart_recyclerview = (PulltoRefreshRecyclerView) view.findViewById(R.id.chart_recyclerview);
        chart_fasong = (TextView) view.findViewById(R.id.chart_fasong);
        yuyin = (RelativeLayout) view.findViewById(R.id.yuyin);
        edit_txt = (EditText) view.findViewById(R.id.edit_txt);
        spinner = (Spinner) view.findViewById(R.id.spinner);
        jiahao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupWindow(jiahao);
            }
        });

        // Asks for RECORD_AUDIO with request code 1 before the recorder helper is built.
        initVoiceHelper();

        // Returns true for down, move and up so the view keeps receiving the whole press-and-hold
        // gesture; other actions, such as cancel, return false and are not forwarded to the
        // helper.
        yuyin.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        voiceRecorderHelper.Action_Down(v, event);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        voiceRecorderHelper.Action_Move(v, event);
                        break;
                    case MotionEvent.ACTION_UP:
                        voiceRecorderHelper.Action_Up(v, event);
                        break;
                    default:
                        return false;
                }
                return true;
            }
        });

        edit_txt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Sends only when a key event comes with the action, as with the Enter key; IME
                // actions that arrive with a null event send nothing. Returning false leaves the
                // default editor handling in place.
                if (event != null) {
                    sendContext("1");
                }
                return false;
            }
        });
        chart_fasong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendContext("1");
            }
        });
        // Pulling from the bottom reloads the whole conversation rather than paging; getData
        // ignores its argument.
        chart_recyclerview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        chart_recyclerview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                getData("");
            }
        });
        recyclerview = chart_recyclerview.getRefreshableView();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerview.setLayoutManager(layoutManager);
    }

    private void initVoiceHelper() {
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, 1);
        // The helper reports either a File once a recording is ready, which is uploaded as a voice
        // message, or a String, which only rebinds the list so the play icons from yinYueBoFangImg
        // are re-evaluated.
        voiceRecorderHelper = new VoiceRecorderHelper(getActivity(), new OnBackInterface() {
            @Override
            public Object onBackData(Object data) {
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

    /**
     * Pops up a three-entry menu next to the plus button: pick a photo, book a return date, or end
     * the visit.
     */
    private void showPopupWindow(View v) {
        View iv = LayoutInflater.from(getContext()).inflate(R.layout.layout_fuzhen_view, null);
        int dimension = (int) getResources().getDimension(R.dimen.x150);
        // The popup is focusable, so it takes focus while shown.
        final PopupWindow mPopWindow = new PopupWindow(iv, dimension, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        TextView txt_1 = (TextView) iv.findViewById(R.id.txt_1);
        TextView txt_2 = (TextView) iv.findViewById(R.id.txt_2);
        TextView txt_3 = (TextView) iv.findViewById(R.id.txt_3);
        txt_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the photo source chooser; the chosen picture comes back through
                // onActivityResult of this fragment.
                cameraUtils.selectPhotoType(getActivity(), ReturnVisitFragment.this);
                mPopWindow.dismiss();
            }
        });
        txt_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picked date string is embedded in a fixed appointment notice sent as a text
                // message; the trailing _#_#_#_ marker is removed when a doctor-side bubble is
                // drawn.
                DialogUtils.showDatePickerNYRSF(getActivity(), new OnBackInterface() {
                    @Override
                    public Object onBackData(Object data) {
                        String s = (String) data;
                        returnVisitApi_sendmessage("已为患者成功预约" + s + "复诊时间！_#_#_#_", "1");
                        return null;
                    }
                });
                mPopWindow.dismiss();
            }
        });

        txt_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // TYPE 2 routes the dialog's confirm button to returnVisitApi_overVisit.
                showZhiKongMiMaDialog(2, "结束复诊", "是否结束复诊？");
                mPopWindow.dismiss();
            }
        });
        // Measuring with zero (unspecified) specs gives the popup's natural size before it is
        // shown, so its height can be used in the offset.
        iv.measure(0, 0);
        int height = iv.getMeasuredHeight();
        int width = iv.getMeasuredWidth();
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // A y offset of minus the popup height minus twice the anchor height lifts it above the
        // anchor. Example: anchor 40 px and popup 120 px give -200, so the popup spans from 200 to
        // 80 px above the anchor's bottom edge, ending 40 px above its top.
        PopupWindowCompat.showAsDropDown(mPopWindow, v, -10, -height - v.getHeight() * 2, Gravity.END);
    }

    /**
     * REQUEST_IMAGE is compared with requestCode and REQUEST_CODE with resultCode when recognising
     * an image picker result.
     */
    private int REQUEST_IMAGE = 100;
    private int REQUEST_CODE = 1004;
    private CameraUtils cameraUtils = new CameraUtils();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Picker results need resultCode 1004 together with requestCode 100, and only the first
        // selected item is used. The camera branch does not look at resultCode; it goes on only
        // when the captured file exists.
        if (resultCode == REQUEST_CODE) {
            if (data == null)
                return;
            if (requestCode == REQUEST_IMAGE) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (images != null && images.size() > 0) {
                    String path = images.get(0).path;
                    chat_type = "2";
                    shengChengFileThread(new File(path));
                }
            }
        } else if (requestCode == CameraUtils.IMAGE_RESULT_CODE) {
            File file = cameraUtils.getUriPhoto();
            if (file != null && file.exists()) {
                // Registers the new photo with the gallery before compressing and uploading it.
                cameraUtils.galleryAddPic(getContext(), file);
                chat_type = "2";
                shengChengFileThread(file);
            }
        }
    }

    private void shengChengFileThread(final File files) {
        // Decoding and compression run on a new thread; from there, progress changes are posted
        // through the handler instead of touching views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                shengChengFile(files);
            }
        }).start();
    }


    private ImageCompress imageCompress = new ImageCompress();

    /**
     * Decodes the picture, writes a compressed copy under /yisheng/file/ named after the current
     * time, and uploads that copy. The progress bar shown here is hidden by onBackData once the
     * upload reports back.
     */
    private void shengChengFile(File files) {
        handler.sendEmptyMessage(Message_Visible);
        String filePath = files.getPath();
        Bitmap bm = ImageFactory.getBitmap(filePath);

        Log.d("filePath", "1:" + filePath);
        // Spaces and colons become underscores so the timestamp can serve as a file name.
        String dateTime = MyTime.getDateTime().replace(" ", "_").replace(":", "_");
        String txt = "";
        // The check is case-insensitive. Example: shot.png or IMG.PNG gives a .png name, while any
        // other name, including .jpeg, gets .jpg.
        if (files.getName().toUpperCase().contains("PNG")) {
            txt = dateTime + ".png";
        } else {
            txt = dateTime + ".jpg";
        }
        File fileSave = FileUtils.createFile("/yisheng/file/", txt);
        ImageFactory.compressBmpToFile(bm, fileSave);
        Log.d("filePath", "2:" + filePath);
        uploadFile(fileSave.getPath());

    }

    /**
     * Alternative pipeline that compresses through ImageCompress from a file URI and stores the
     * result, then hides the progress bar; unlike shengChengFile it does not upload anything.
     */
    private void shengChengFileOld(File files) {
        handler.sendEmptyMessage(Message_Visible);
        String filePath = files.getPath();
        ImageFactory.getBitmap(filePath);

        Log.d("filePath", "1:" + filePath);
        ImageCompress.CompressOptions options = new ImageCompress.CompressOptions();
        options.uri = Uri.fromFile(new File(filePath));
        Bitmap bitmap = imageCompress.compressFromUri(getContext(), options);
        String dateTime = MyTime.getDateTime().replace(" ", "_").replace(":", "_");
        String txt = "";
        if (files.getName().toUpperCase().contains("PNG")) {
            txt = dateTime + ".png";
        } else {
            txt = dateTime + ".jpg";
        }
        File file = FileUtils.createFile("/yisheng/file/", txt);
        imageCompress.storeImage(bitmap, file.getPath());
        Log.d("filePath", "2:" + filePath);
        handler.sendEmptyMessage(Message_Gone);

    }

    /**
     * Shared by pictures and recordings. UploadFileUtils reports to onBackData of this fragment,
     * which hides the progress bar shown here.
     */
    private void uploadFile(String filePath) {
        handler.sendEmptyMessage(Message_Visible);
        File file = new File(filePath);
        String urlClick = ReqUrl.returnVisitApi_sendImg;
        UploadFileUtils uploadFileUtils = new UploadFileUtils(urlClick, file, this);
        uploadFileUtils.execute();
    }

    /**
     * Upload result handler. It expects "1#" followed either by "0" for a failure or by JSON whose
     * result.status.msg is the stored name; that name is sent as the message content with
     * chat_type. For example, after a voice upload a msg of a.aac is sent with type "3". A "2"
     * prefix is ignored, and null data or malformed JSON falls into the catch and shows a failure
     * toast.
     */
    @Override
    public Object onBackData(Object data) {
        // Hidden first, so the bar clears on every outcome, including parse failures.
        handler.sendEmptyMessage(Message_Gone);
        LogUtil.d("发送消息返回的数据：", data == null ? "" : (String) data);
        try {
            String[] strings = ((String) data).split("#");
            if (strings[0].equals("1")) {
                String data1 = strings[1];
                LogUtil.d("发送消息返回数据：", data1);
                if (data1.equals("0")) {
                    Toast.makeText(getContext(), "发送消息失败！", Toast.LENGTH_SHORT).show();
                } else {
                    String result = new JSONObject(data1).getString("result");
                    String status = new JSONObject(result).getString("status");
                    String msg = new JSONObject(status).getString("msg");
                    if (msg == null || msg.equals("")) {
                        Toast.makeText(getContext(), "发送消息失败", Toast.LENGTH_SHORT).show();
                    } else {
                        returnVisitApi_sendmessage(msg, chat_type);
                    }
                }
            } else if (strings[0].equals("2")) {
            }
        } catch (Exception e) {
            Toast.makeText(getContext(), "发送消息失败！", Toast.LENGTH_SHORT).show();
        }

        return null;
    }

    /**
     * Confirmation dialog in which TYPE 2 ends the visit on confirm and TYPE 1 only closes it.
     * Because it is not cancelable, one of its two buttons must be used.
     */
    private void showZhiKongMiMaDialog(final int TYPE, String title, String context) {
        final AlertDialog addDialog = new AlertDialog.Builder(getContext()).create();
        View inflate = View.inflate(getContext(), R.layout.layout_chat_jiahao, null);
        Button cancel_btn = (Button) inflate.findViewById(R.id.cancel_btn);
        Button save_btn = (Button) inflate.findViewById(R.id.save_btn);
        TextView biaoti = (TextView) inflate.findViewById(R.id.biaoti);
        TextView txt_context = (TextView) inflate.findViewById(R.id.txt_context);
        biaoti.setText(title);
        txt_context.setText(context);
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addDialog.dismiss();
            }
        });
        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (TYPE) {
                    case 1:
                        break;
                    case 2:
                        returnVisitApi_overVisit();
                        break;
                }
                addDialog.dismiss();
            }
        });
        addDialog.setView(inflate);
        addDialog.setCancelable(false);
        addDialog.show();
    }

    /**
     * Public reload entry; the current dealBean, not the argument, decides which conversation is
     * fetched.
     */
    public void getData(String ks) {
        returnVisitApi_getReturnVisitMessage();
    }

    /**
     * Only exactly empty text is skipped; whitespace-only text is still sent.
     */
    private void sendContext(String type) {
        if (edit_txt.getText().toString().equals("")) {
            return;
        } else {
            returnVisitApi_sendmessage(edit_txt.getText().toString(), type);
        }
    }


    /**
     * Fetches the whole conversation. The reply nests result.status.code, result.status.msg and
     * result.data. getString on a nested object returns its JSON text, which is why each level is
     * parsed again. Code 1 passes data to parseData; any other code shows msg.
     */
    private void returnVisitApi_getReturnVisitMessage() {
        String url = ReqUrl.returnVisitApi_getReturnVisitMessage;
        RequestParams params = new RequestParams("UTF-8");
        if (dealBean != null) {
            params.addBodyParameter("uhid", dealBean.getUhid());
            params.addBodyParameter("patientid", dealBean.getPatientid());
            params.addBodyParameter("doctid", BaseApplication.useid);
            params.addBodyParameter("rtid", dealBean.getRtid());
        }
        ConnectionUtils connectionUtils = new ConnectionUtils();
        connectionUtils.sendPostRequest(url, params,
                new Callback.CommonCallback<String>() {

                    @Override
                    public void onSuccess(String result) {
                        org.xutils.common.util.LogUtil.d("ok----------" + result);
                        try {
                            org.xutils.common.util.LogUtil.d("result----------" + result);
                            String json_statusstring = new JSONObject(result).getString("result");
                            int code = new JSONObject(new JSONObject(json_statusstring).getString("status")).getInt("code");
                            String msg = new JSONObject(new JSONObject(json_statusstring).getString("status")).getString("msg");
                            if (1 == code) {
                                String dataString = new JSONObject(json_statusstring).getString("data");
                                parseData(dataString);
                            } else {
                                ToastShow.toastShow(getContext(), StringUtils.getString(msg));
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

                    // Runs after success, error or cancel alike, so the adapter is refreshed and
                    // the pull-to-refresh indicator always stops.
                    @Override
                    public void onFinished() {
                        setAdapterOrNotify();
                    }
                });
    }

    /**
     * Reached from text input, the appointment picker and upload results. doctid comes from
     * dealBean, while sendid is the logged-in user id from BaseApplication.
     */
    private void returnVisitApi_sendmessage(String context, String type) {
        if (dealBean == null) {
            Toast.makeText(getContext(), "请选择聊天对象！", Toast.LENGTH_SHORT).show();
            return;
        }
        String url = ReqUrl.returnVisitApi_sendmessage;
        RequestParams params = new RequestParams("UTF-8");
        params.addBodyParameter("patientid", dealBean.getPatientid());
        params.addBodyParameter("pantientname", dealBean.getPantientname());
        params.addBodyParameter("doctid", dealBean.getDoctid());
        params.addBodyParameter("doctname", BaseApplication.rolename);
        params.addBodyParameter("state", dealBean.getState());
        params.addBodyParameter("sendid", BaseApplication.useid);
        params.addBodyParameter("uhid", dealBean.getUhid());
        params.addBodyParameter("content", context);
        params.addBodyParameter("type", type);
        params.addBodyParameter("ksid", dealBean.getKsid());
        ConnectionUtils connectionUtils = new ConnectionUtils();
        connectionUtils.sendPostRequest(url, params,
                new Callback.CommonCallback<String>() {

                    @Override
                    public void onSuccess(String result) {
                        org.xutils.common.util.LogUtil.d("ok----------" + result);
                        try {
                            String json_statusstring = new JSONObject(result).getString("result");
                            int code = new JSONObject(new JSONObject(json_statusstring).getString("status")).getInt("code");
                            String msg = new JSONObject(new JSONObject(json_statusstring).getString("status")).getString("msg");
                            String dataString = new JSONObject(json_statusstring).getString("data");
                            // Only a code-1 reply clears the input, so rejected text stays in the
                            // box for another try.
                            if (1 == code) {
                                edit_txt.setText("");
                            } else {
                                ToastShow.toastShow(getContext(), StringUtils.getString(msg));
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

                    // The list is reloaded after every attempt, successful or not; this reload is
                    // how a sent message appears in the chat.
                    @Override
                    public void onFinished() {
                        returnVisitApi_getReturnVisitMessage();
                    }
                });
    }

    /**
     * Ends the follow-up visit for the patient in dealBean.
     */
    private void returnVisitApi_overVisit() {
        if (dealBean == null) {
            Toast.makeText(getContext(), "请选择聊天对象！", Toast.LENGTH_SHORT).show();
            return;
        }
        String url = ReqUrl.returnVisitApi_overVisit;
        RequestParams params = new RequestParams("UTF-8");
        params.addBodyParameter("uhid", dealBean.getUhid());
        params.addBodyParameter("patientid", dealBean.getPatientid());
        params.addBodyParameter("doctid", BaseApplication.useid);
        ConnectionUtils connectionUtils = new ConnectionUtils();
        connectionUtils.sendPostRequest(url, params,
                new Callback.CommonCallback<String>() {

                    @Override
                    public void onSuccess(String result) {
                        org.xutils.common.util.LogUtil.d("ok----------" + result);
                        try {
                            String json_statusstring = new JSONObject(result).getString("result");
                            int code = new JSONObject(new JSONObject(json_statusstring).getString("status")).getInt("code");
                            String msg = new JSONObject(new JSONObject(json_statusstring).getString("status")).getString("msg");
                            String dataString = new JSONObject(json_statusstring).getString("data");
                            // On success the selection is dropped and the owner is told through
                            // onBackInterface with an empty string.
                            if (1 == code) {
                                dealBean = null;
                                if (onBackInterface != null) {
                                    onBackInterface.onBackData("");
                                }
                                Toast.makeText(getContext(), "结束复诊成功", Toast.LENGTH_SHORT).show();
                            } else {
                                ToastShow.toastShow(getContext(), StringUtils.getString(msg));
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
     * Messages of the current conversation; parseData replaces them wholesale and
     * setVisibilityChartRelative empties them.
     */
    private List<ReturnVisitApi_getgetReturnVisitMessages> listR = new ArrayList<>();

    /**
     * Decodes a JSON array with Gson, parsing dates with the pattern "MMM dd, yyyy h:mm:ss a",
     * replaces listR with it and scrolls to the last, newest row. If the JSON decodes to null, the
     * list stays cleared and the rebind comes from the request's onFinished.
     */
    private void parseData(String result) {
        Gson gson = new GsonBuilder().setDateFormat("MMM dd, yyyy h:mm:ss a").create();
        List<ReturnVisitApi_getgetReturnVisitMessages> list = gson.fromJson(result, new TypeToken<ArrayList<ReturnVisitApi_getgetReturnVisitMessages>>() {
        }.getType());
        listR.clear();
        if (list != null) {
            this.listR.addAll(list);
            setAdapterOrNotify();
            if (myMsgAdapter != null && recyclerview != null) {
                int itemCount = listR.size();
            }
            MoveToPosition((LinearLayoutManager) recyclerview.getLayoutManager(), listR.size() - 1);
        }
    }

    /**
     * Creates the adapter on first use and afterwards signals a full data change; it also ends any
     * pull-to-refresh in progress.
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
     * Draws each row as either a patient-side or a doctor-side bubble, with the name taken from
     * dealBean.
     */
    class MyMsgAdapter extends RecyclerView.Adapter<MyViewHolder> {
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(getContext()).inflate(R.layout.layout_chat_view_item, parent, false);
            return new MyViewHolder(inflate);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            ReturnVisitApi_getgetReturnVisitMessages returnVisitApi_getgetReturnVisitMessages = listR.get(position);
            // Holders are recycled, so every view is reset before this row's branch shows the ones
            // it needs; text views become INVISIBLE and keep their space, while images become
            // GONE.
            holder.msg1.setVisibility(View.INVISIBLE);
            holder.msg2.setVisibility(View.INVISIBLE);
            holder.msg3.setVisibility(View.INVISIBLE);
            holder.img1.setVisibility(View.GONE);
            holder.img2.setVisibility(View.GONE);
            // A sendid equal to the patient id puts the row on the patient side (msg1, img1); any
            // other sender goes on the doctor side (msg2, img2).
            if (returnVisitApi_getgetReturnVisitMessages.getSendid().equals(dealBean.getPatientid())) {
                holder.msg1.setVisibility(View.VISIBLE);
                holder.msg1.setText(dealBean.getPantientname());
                // Type "2" loads a picture from chat_down_fuzhen plus "/" plus the content name,
                // which tapping opens full size. Type "3" shows a voice icon that plays the named
                // file. Any other type shows the content as text in msg3.
                if (returnVisitApi_getgetReturnVisitMessages.getType().equals("2")) {
                    holder.img1.setVisibility(View.VISIBLE);
                    String http = ReqUrl.chat_down_fuzhen + "/" + returnVisitApi_getgetReturnVisitMessages.getContent();
                    ImageLoader.getInstance().displayImage(http, holder.img1, getOptions2());
                    setOnclick(holder.img1, http);
                } else if (returnVisitApi_getgetReturnVisitMessages.getType().equals("3")) {
                    holder.img1.setVisibility(View.VISIBLE);
                    holder.img1.setImageResource(R.mipmap.yuyin_you);
                    yinYueBoFangImg(holder.img1, returnVisitApi_getgetReturnVisitMessages.getContent());
                    String http = ReqUrl.chat_down_fuzhen + "/" + returnVisitApi_getgetReturnVisitMessages.getContent();
                    setOnclickYuYin(holder.img1, http, returnVisitApi_getgetReturnVisitMessages.getContent());
                } else {
                    holder.msg3.setVisibility(View.VISIBLE);
                    holder.msg3.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    holder.msg3.setText(returnVisitApi_getgetReturnVisitMessages.getContent());
                }
            } else {
                holder.msg2.setVisibility(View.VISIBLE);
                holder.msg2.setText(dealBean.getDoctname());
                if (returnVisitApi_getgetReturnVisitMessages.getType().equals("2")) {
                    holder.img2.setVisibility(View.VISIBLE);
                    String http = ReqUrl.chat_down_fuzhen + "/" + returnVisitApi_getgetReturnVisitMessages.getContent();
                    ImageLoader.getInstance().displayImage(http, holder.img2, getOptions2());
                    setOnclick(holder.img2, http);
                } else if (returnVisitApi_getgetReturnVisitMessages.getType().equals("3")) {
                    holder.img2.setVisibility(View.VISIBLE);
                    holder.img2.setImageResource(R.mipmap.yuyin_zuo);
                    yinYueBoFangImg(holder.img2, returnVisitApi_getgetReturnVisitMessages.getContent());
                    String http = ReqUrl.chat_down_fuzhen + "/" + returnVisitApi_getgetReturnVisitMessages.getContent();
                    setOnclickYuYin(holder.img2, http, returnVisitApi_getgetReturnVisitMessages.getContent());
                } else {
                    holder.msg3.setVisibility(View.VISIBLE);
                    holder.msg3.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    // Only the doctor side strips the appointment marker added by the date picker
                    // entry.
                    holder.msg3.setText(returnVisitApi_getgetReturnVisitMessages.getContent().replace("_#_#_#_",""));
                }
            }
        }
        @Override
        public int getItemCount() {
            return listR.size();
        }
    }

    /**
     * Caches the five row views, so binding does no repeated lookups.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView msg1, msg2, msg3;
        ImageView img1, img2;

        public MyViewHolder(View itemView) {
            super(itemView);
            msg1 = (TextView) itemView.findViewById(R.id.msg1);
            msg2 = (TextView) itemView.findViewById(R.id.msg2);
            msg3 = (TextView) itemView.findViewById(R.id.msg3);
            img1 = (ImageView) itemView.findViewById(R.id.img1);
            img2 = (ImageView) itemView.findViewById(R.id.img2);
        }
    }

    /**
     * Releases both the WAV and the AAC player of the helper.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (voiceRecorderHelper != null) {
            voiceRecorderHelper.releaseWAV();
            voiceRecorderHelper.releaseAAC();
        }
    }

    // 指定跳转到的行
    public static void MoveToPosition(LinearLayoutManager mLinearLayoutManager, int n) {
        // Jumps without animation; parseData passes size minus one to show the newest message.
        mLinearLayoutManager.scrollToPosition(n);
    }


    /**
     * Bound to the looper of the thread that builds the fragment. Worker threads and callbacks
     * post codes 1 and 2 here, so the progress bar is only touched from that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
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
     * Built once and reused for thumbnails and the full-size dialog; images are cached on disk but
     * not in memory.
     */
    private DisplayImageOptions getOptions2() {
        if (options != null) {
            return options;
        }

        options = new DisplayImageOptions
                .Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .build();
        return options;
    }

    private void setOnclick(ImageView imageView, final String httpStr) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImg(httpStr);
            }
        });
    }

    /**
     * Switches the icon to the playing image only when the helper's current AAC or WAV temp path
     * contains this file name and that player is playing; otherwise the icon set by the caller
     * stays. The player checked follows whether the name contains ".aac".
     */
    private void yinYueBoFangImg(ImageView imageview, String fileName) {
        if (fileName.contains(".aac")) {
            if (voiceRecorderHelper.getTempAAC().contains(fileName)) {
                if (voiceRecorderHelper.isPlayingAAC()) {
                    imageview.setImageResource(R.mipmap.yinyue_bofang);
                }
            }
        } else {
            if (voiceRecorderHelper.getTempWAV().contains(fileName)) {
                if (voiceRecorderHelper.isPlayingWAV()) {
                    imageview.setImageResource(R.mipmap.yinyue_bofang);
                }
            }
        }
    }

    /**
     * Resolves the record directory and the candidate to canonical paths and accepts the name only
     * if it lies strictly below that directory. Example: a.aac passes; ../a.aac resolves outside
     * and fails; "." resolves to the directory itself, lacks the trailing separator and fails. An
     * IOException counts as outside.
     */
    private boolean isInRecordDir(String name) {
        try {
            File base = new File(FileUtils.getRootPath() + "/yisheng/record/").getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Clicking plays a voice message. The name must resolve inside the record directory; a local
     * copy plays at once, otherwise the file is downloaded there first.
     */
    private void setOnclickYuYin(ImageView imageView, final String httpStr, final String fileName_) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fileName_ == null || !isInRecordDir(fileName_)) {
                    return;
                }
                String fileName = FileUtils.getRootPath() + "/yisheng/record//" + fileName_;
                File file = new File(fileName);
                if (file.exists()) {
                    if (file.getAbsolutePath().contains(".aac")) {
                        voiceRecorderHelper.playAAC(file);
                    } else {
                        voiceRecorderHelper.playWAV(file);
                    }
                } else {
                    // Progress is shown for the download and hidden in onFinished whatever the
                    // outcome; playback starts only on success, with the player chosen by ".aac"
                    // in the saved path.
                    handler.sendEmptyMessage(Message_Visible);
                    File fileTemp = FileUtils.createFile("/yisheng/record/", fileName_);
                    RequestParams params = new RequestParams(httpStr);
                    params.setSaveFilePath(fileTemp.getAbsolutePath());
                    x.http().get(params, new Callback.ProgressCallback<File>() {
                        @Override
                        public void onSuccess(File file) {
                            if (file.getAbsolutePath().contains(".aac")) {
                                voiceRecorderHelper.playAAC(file);
                            } else {
                                voiceRecorderHelper.playWAV(file);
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

    // 显示大图片
    private void showImg(String imageUrl) {
        // Shows the picture in a dialog; tapping the picture closes it.
        final AlertDialog mDialog = new AlertDialog.Builder(getActivity()).create();
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_img_view, null);
        ImageView look_img = (ImageView) view.findViewById(R.id.look_img);
        ImageLoader.getInstance().displayImage(imageUrl, look_img, getOptions2());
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
