/*
 * Displays one patient's details in text views and sends the user's edits back to the server. The
 * caller hands in the patient through setPatientBean before the view is first created. When the
 * view is built, initView either shows that bean at once or, when jumpPage is 1, first fetches
 * extra details with getInfo and shows them once that request ends. initData fills the views and
 * wires the save button, whose handler builds an encoded GET query in saveData and submits it
 * through sendGetData.
 */
package com.selrovia.hospital.fragment.elecrecord.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selrovia.hospital.R;
import com.selrovia.hospital.bean.PatientBeanList;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.util.ConnectionUtils;
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.ToastUtil;
import com.selrovia.hospital.util.WifiUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PatientPersonalInfoFragment extends Fragment {

    /**
     * Each of these text views is assigned by findViewById in initView, and saveData reads their
     * current text back as the values to submit.
     */
    @ViewInject(R.id.huanzhexingming)
    TextView huanzhexingming;
    @ViewInject(R.id.xxzz)
    TextView xxzz;
    @ViewInject(R.id.sfzxx)
    TextView sfzxx;
    @ViewInject(R.id.jjlxr)
    TextView jjlxr;
    @ViewInject(R.id.nianling)
    TextView nianling;
    @ViewInject(R.id.chuanghao)
    TextView chuanghao;
    @ViewInject(R.id.zysj)
    TextView zysj;
    @ViewInject(R.id.lianxidianhua)
    TextView lianxidianhua;
    /**
     * Inflated once and kept across onCreateView calls, so the text and listener already set on it
     * survive when the fragment's view is requested again.
     */
    private View view;
    /**
     * Its visibility also works as an in-flight flag: saveData refuses to start while it is
     * visible.
     */
    ProgressBar progressBar;
    Button save_btn;
    private PatientBeanList.PatientBean patientBean;//一个病人

    /**
     * Must be called before the view is first created, because initView reads jumpPage from this
     * bean and initData does nothing while it is null.
     */
    public void setPatientBean(PatientBeanList.PatientBean patientBean) {
        this.patientBean = patientBean;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView assigns the view field itself, and the null argument passed here is overwritten
        // inside it.
        if (view == null) {
            initView(view);
        }
        // A reused view may still be attached to the container from an earlier call. Detaching it
        // here avoids adding a child that already has a parent, which Android rejects with an
        // IllegalStateException.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }

        return view;
    }

    /**
     * Called only from initView when jumpPage is 1, so patientBean and progressBar are already set
     * by then.
     */
    protected void getInfo() {
        progressBar.setVisibility(View.VISIBLE);
        String url = ReqUrl.patientNumberApi_getPatientInfo + "?uh_id=" + patientBean.uhid;
        LogUtil.i("url:" + url);
        new ConnectionUtils().sendGetRequest(url, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.i("result:" + result);
                try {
                    // The expected shape is
                    // {"result":{"status":{"code":1,"msg":"..."},"data":[{...}]}}. Any missing key
                    // throws a JSONException, which the catch swallows, leaving the bean
                    // unchanged.
                    String jsonObject = new JSONObject(result).getString("result");
                    int code = new JSONObject(new JSONObject(jsonObject).getString("status")).getInt("code");
                    String msg = new JSONObject(new JSONObject(jsonObject).getString("status")).getString("msg");
                    String data = new JSONObject(jsonObject).getString("data");
                    if (code == 1) {
                        JSONArray jsonArray = new JSONArray(data);
                        // Only the first record is used, and an empty array leaves the bean as it
                        // was.
                        if (jsonArray.length() > 0) {
                            JSONObject jsonObjectdata = jsonArray.getJSONObject(0);
                            String shenFenZheng = jsonObjectdata.getString("shenFenZheng");
                            String jinJiLianXiRen = jsonObjectdata.getString("jinJiLianXiRen");
                            String inhostime = jsonObjectdata.getString("inhostime");
                            String zhuZhi = jsonObjectdata.getString("zhuZhi");
                            String mobile = jsonObjectdata.getString("mobile");

                            patientBean.shenFenZheng = StringUtils.getString(shenFenZheng);
                            patientBean.jinJiLianXiRen = StringUtils.getString(jinJiLianXiRen);
                            // inhostime is parsed with getDate2 and reformatted with getTimeByStr2
                            // before it is stored. initData formats it once more for display with
                            // getDateTimeHour.
                            patientBean.inhostime = MyTime.getTimeByStr2(MyTime.getDate2(inhostime));
                            patientBean.zhuZhi = StringUtils.getString(zhuZhi);
                            patientBean.mobile = StringUtils.getString(mobile);

                        }
                    } else {
                        // Any code other than 1 is treated as a failure, and the server's msg is
                        // shown as is.
                        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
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

            // Runs once the request ends, whether it succeeded or failed, so the bean is always
            // shown; only the fields filled in by a successful parse are new.
            @Override
            public void onFinished() {
                progressBar.setVisibility(View.GONE);
                initData(patientBean);
            }
        });
    }

    private void initView(View view) {
        // Inflated without a parent, so onCreateView can return it and the fragment manager
        // attaches it.
        view = this.view = View.inflate(getContext(), R.layout.fragment_patient_personal_info, null);

        huanzhexingming = view.findViewById(R.id.huanzhexingming);
        xxzz = view.findViewById(R.id.xxzz);
        sfzxx = view.findViewById(R.id.sfzxx);
        jjlxr = view.findViewById(R.id.jjlxr);
        nianling = view.findViewById(R.id.nianling);
        chuanghao = view.findViewById(R.id.chuanghao);
        zysj = view.findViewById(R.id.zysj);
        save_btn = view.findViewById(R.id.save_btn);
        progressBar = view.findViewById(R.id.progressBar);
        lianxidianhua = view.findViewById(R.id.lianxidianhua);
        // A jumpPage of 1 makes the display wait for getInfo's onFinished. Any other value, or a
        // null bean, goes straight to initData.
        if (patientBean != null && patientBean.jumpPage == 1) {
            getInfo();
        } else {
            initData(patientBean);
        }
    }

    /**
     * The save listener is attached only here, so a null bean leaves the button with no handler.
     */
    private void initData(PatientBeanList.PatientBean patientBean) {
        if (patientBean == null) {
            return;
        }
        huanzhexingming.setText(StringUtils.getString(patientBean.name));
        lianxidianhua.setText(StringUtils.getString(patientBean.mobile));
        xxzz.setText(StringUtils.getString(patientBean.zhuZhi));
        sfzxx.setText(StringUtils.getString(patientBean.shenFenZheng));
        jjlxr.setText(StringUtils.getString(patientBean.jinJiLianXiRen));
        nianling.setText(StringUtils.getString(patientBean.age));
        chuanghao.setText(StringUtils.getString(patientBean.bednumber));
        zysj.setText(MyTime.getDateTimeHour(patientBean.inhostime));
        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveData();
            }
        });
    }

    private void saveData() {
        // Stops a second tap from sending a duplicate request while one is still pending.
        if (progressBar.getVisibility() == View.VISIBLE) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        // Values are taken from the current text of the views, not from patientBean, so the fields
        // are sent exactly as the user typed them.
        String url = ReqUrl.patientInHospitalApi_editPatientInHospital
                + "?uhid=" + encodeParam(String.valueOf(patientBean.uhid))
                + "&mobile=" + encodeParam(lianxidianhua.getText().toString())
                + "&bednumber=" + encodeParam(chuanghao.getText().toString())
                + "&name=" + encodeParam(huanzhexingming.getText().toString())
                + "&age=" + encodeParam(nianling.getText().toString())
                + "&shenFenZheng=" + encodeParam(sfzxx.getText().toString())
                + "&zhuzhi=" + encodeParam(xxzz.getText().toString())
                + "&jinJiLianXiRen=" + encodeParam(jjlxr.getText().toString());
        sendGetData(url);
    }

    /**
     * Uses form encoding, so "A B&C" becomes "A+B%26C". UTF-8 is always supported on the platform,
     * so the fallback to the raw value should not be reached.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * With no network connection, no request is made: the progress bar is hidden and a failure
     * toast is shown instead.
     */
    protected void sendGetData(String url) {
        LogUtil.i("url=" + url);
        if (WifiUtils.isNetConnected(getActivity())) {
            new ConnectionUtils().sendGetRequest(url, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtil.i("result:" + result);
                    try {
                        // getString needs a data key, so a response without one lands in the catch
                        // and shows the failure toast even if its status reports success.
                        String jsonObject = new JSONObject(result).getJSONObject("result").getString("data");
                        JSONObject jsonObjectstatus = new JSONObject(result).getJSONObject("result").getJSONObject("status");
                        int code = jsonObjectstatus.getInt("code");
                        String msg = jsonObjectstatus.getString("msg");
                        // A code of 1 shows the success toast, and anything else shows the
                        // server's msg.
                        if (code == 1) {
                            ToastUtil.showToast("修改成功");
                        } else {
                            ToastUtil.showToast(StringUtils.getString(msg));
                        }
                        progressBar.setVisibility(View.GONE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.showToast("修改失败");
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ToastUtil.showToast("修改失败");
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                // Runs after every outcome, so the busy flag is cleared and another save can
                // start.
                @Override
                public void onFinished() {
                    progressBar.setVisibility(View.GONE);
                }
            });
        } else {
            progressBar.setVisibility(View.GONE);
            ToastUtil.showToast("修改失败");
        }
    }
}
