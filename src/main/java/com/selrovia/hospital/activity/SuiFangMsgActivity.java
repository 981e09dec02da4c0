/*
 * Lets a doctor start a follow-up with a patient by picking one of the preset messages in
 * MyConstant.SUIFANG_MSG. The patient comes in as a serializable extra. Tapping a list row sends
 * that text through sendGetData. dealResult receives the outcome and, on success, calls the
 * create-visit endpoint with the patient's uhid. When that succeeds, it opens ChatNewActivity with
 * the patient and the chosen message, and this screen closes.
 */
package com.selrovia.hospital.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrovia.hospital.R;
import com.selrovia.hospital.bean.PatientBeanList;
import com.selrovia.hospital.constant.MyConstant;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.util.ConnectionUtils;
import com.selrovia.hospital.util.DateTimeUtils;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.ToastShow;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class SuiFangMsgActivity extends BaseActivity {

    /**
     * Intent extra key under which callers put the PatientBeanList.PatientBean to follow up.
     */
    public static String SUIFANG_MSG = "suifang_msg";

    private RecyclerView recyclerview;
    private RelativeLayout rl_back,rl_home;
    private TextView tv_title_name;
    private Button btn_sava;
    private ProgressBar progressBar;

    /**
     * Patient read from the intent; it supplies uid for the message request and uhid and name for
     * the visit and chat screen.
     */
    private PatientBeanList.PatientBean clickPatientBean;
    /**
     * Last message chosen in sendMsg, kept so the create-visit success handler can forward it to
     * the chat screen.
     */
    private String msgStr;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.suifang_msg_activity);

        if (getIntent() != null) {
            clickPatientBean = (PatientBeanList.PatientBean) getIntent().getSerializableExtra(SUIFANG_MSG);
        }

        // finish() only schedules closing, so execution still goes on into initMview.
        if (clickPatientBean == null) {
            finish();
        }

        initMview();
    }

    @Override
    public void dismissProgressBar() {
        // Only hides a visible bar, so calling it from several callbacks is harmless.
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }

    }

    @Override
    public void dealResult(String request, int status, String prompt, String data, String data2) {
        // Status 1 means the message was stored; only then is the visit created, keeping the
        // progress bar shown through both requests. Any other status hides the bar and shows the
        // server prompt.
        if (status ==1) {
            // 创建随访
            patientVisitApi_createVisit(""+clickPatientBean.uhid);
        }else {
            dismissProgressBar();
            ToastShow.toastShow(SuiFangMsgActivity.this, StringUtils.getString(prompt));
        }
    }



    private void sendMsg(String msgStr) {
        // Must be saved before the request, because the chat screen later reads this field, not
        // the argument.
        this.msgStr = msgStr;
        progressBar.setVisibility(View.VISIBLE);
        // Builds the query with msgType=1 and isRead=0, the current time as saveDate, and the
        // message text as passed.
        sendGetData(ReqUrl.messageApi_addMessage+"?uid="+clickPatientBean.uid+"&msgType=1&isRead=0&saveDate="+
                DateTimeUtils.formatToString(new Date())+"&msg="+msgStr);
    }

    private void initMview() {

        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);

        rl_back=(RelativeLayout)findViewById(R.id.rl_back);
        rl_home = (RelativeLayout) findViewById(R.id.rl_home);
        tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        btn_sava = (Button) findViewById(R.id.btn_right);
        // The title bar's right button is not used on this screen.
        btn_sava.setVisibility(View.GONE);
        tv_title_name.setText("发起随访");
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        recyclerview.setLayoutManager(layoutManager);
        // The adapter reads the constant array directly, so the list has exactly one row per
        // preset message.
        recyclerview.setAdapter(new SuiFangMsgActivity.MyMsgAdapter());

    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView msg;

        public MyViewHolder(View itemView) {
            super(itemView);
            msg = (TextView) itemView.findViewById(R.id.msg);
        }
    }

    class MyMsgAdapter extends RecyclerView.Adapter<SuiFangMsgActivity.MyViewHolder> {
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(SuiFangMsgActivity.this).inflate(R.layout.suifang_msg_layout, parent,false);
            return new SuiFangMsgActivity.MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(SuiFangMsgActivity.MyViewHolder holder, final int position) {
            holder.msg.setText(MyConstant.SUIFANG_MSG[position]);
            holder.msg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendMsg(MyConstant.SUIFANG_MSG[position]);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Row count matches the array length, so every bound position is a valid index into
            // it.
            return MyConstant.SUIFANG_MSG.length;
        }
    }


    private void patientVisitApi_createVisit(String pihId) {
       progressBar.setVisibility(View.VISIBLE);
        // The doctor comes from the application-wide user id and the patient from the uhid passed
        // in as pihid.
        String url = ReqUrl.patientVisitApi_createVisit+"?doctid=" + BaseApplication.useid + "&pihid=" + pihId;
        ConnectionUtils.getInstance().sendGetRequest(url, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                progressBar.setVisibility(View.GONE);
                try {
                    // Expects {"result":{"data":...,"status":{"code":...,"msg":...}}}; any missing
                    // key throws and goes to the catch below.
                    JSONObject object = new JSONObject(result);
                    JSONObject resultObj = object.getJSONObject("result");
                    String data = resultObj.getString("data");
                    JSONObject stateObj = resultObj.getJSONObject("status");
                    int code = stateObj.getInt("code");
                    String msg = stateObj.getString("msg");
                    // Success requires both code 1 and the exact text "ok"; otherwise the server's
                    // msg is shown.
                    if (code == 1 && msg.equals("ok")){
                        ToastShow.toastShow(SuiFangMsgActivity.this, "发送成功！");
                        Intent intent = new Intent(SuiFangMsgActivity.this, ChatNewActivity.class);
                        intent.putExtra("title","随访-"+clickPatientBean.name);
                        intent.putExtra("PatientBean", clickPatientBean);
                        intent.putExtra("msgStr", msgStr);
                        startActivity(intent);
                        finish();
                    }else {
                        ToastShow.toastShow(SuiFangMsgActivity.this,msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastShow.toastShow(SuiFangMsgActivity.this, "发送失败！");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network errors only hide the bar and show no message to the user.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success or error, and the visibility check in dismissProgressBar
                // makes the repeat hide a no-op.
                dismissProgressBar();
            }
        });
    }

    private void showDialog(){

    }
}
