/*
 * Shows a number stored for a patient's uid and lets the user save a new one or unbind the current
 * one. On first creation, initView finds the views and initData wires the button and calls
 * getData, whose GET reply fills the field and sets the button label. The button label works as
 * the screen's state: when it equals jieBang a click unbinds, and otherwise a click saves. Each
 * successful save or load that finds a number sets the label to jieBang, and each successful
 * unbind resets it. Every request is a GET built by string concatenation, skipped with the spinner
 * hidden when WifiUtils reports no network, and judged by result.status.code == 1. setPatientBean
 * must run before the view is first created; with a null bean no click handler is set and nothing
 * loads.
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

import com.selrovia.hospital.R;
import com.selrovia.hospital.bean.PatientBeanList;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.util.ConnectionUtils;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.ToastUtil;
import com.selrovia.hospital.util.WifiUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;

public class ElecDm6011Fragment extends Fragment {
    @ViewInject(R.id.huanzhexingming)
    TextView huanzhexingming;
    Button save_btn;
    ProgressBar progressBar;
    private PatientBeanList.PatientBean patientBean;
    private View view;
    /**
     * Compared by value with the button text in the click handler, so the label shown and this
     * field must match exactly for unbinding to be chosen.
     */
    private String jieBang="解绑";
    /**
     * Read only during the first view creation and by later requests, so it must be set before the
     * fragment is shown.
     */
    public void setPatientBean(PatientBeanList.PatientBean patientBean) {
        this.patientBean = patientBean;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initView ignores its argument and assigns this.view itself, so after this check view is
        // never null.
        if (view == null) {
            initView(view);
        }
        // Runs on every creation, including the first, to free a cached view from the container it
        // was last attached to.
        ViewGroup viewGroup = (ViewGroup) view.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(view);

        }
        return view;
    }

    private void initView(View view) {
        this.view = View.inflate(getContext(), R.layout.fragment_elec_dm6001, null);

        huanzhexingming=(TextView)this.view.findViewById(R.id.huanzhexingming);
        save_btn=(Button) this.view.findViewById(R.id.save_btn);
        progressBar=(ProgressBar) this.view.findViewById(R.id.progressBar);
        // This is the only path that sets the click handler and starts the first load.
        initData(patientBean);
    }



    private void initData(PatientBeanList.PatientBean patientBean) {
        if (patientBean == null) {
            return;
        }
        save_btn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current label chooses the action, e.g. after getData finds a stored number
                // the label is jieBang, so the next click unbinds.
                if (save_btn.getText().toString().equals(jieBang)){
                    jiebangDate();
                } else {
                    saveData();
                }
            }
        } );
        getData();
    }



    private void saveData() {
        // Blocks saving an empty number; the toast is shown and no request or spinner starts.
        if (huanzhexingming.getText().toString().equals( "" )){
            ToastUtil.showToast( "请正确输入" );
            return;
        }
        progressBar.setVisibility( View.VISIBLE );
        // Builds e.g. "<addsimnumber url>?uid=12&simnumber=<typed text>" from the current field
        // text.
        String url= ReqUrl.patientNumberApi_addsimnumber+"?uid="+patientBean.uid+
                "&simnumber="+huanzhexingming.getText().toString();
        sendGetData( url );
    }

    private void jiebangDate() {
        // The field must hold text before unbinding, though the request below carries only uid.
        if (huanzhexingming.getText().toString().equals( "" )){
            ToastUtil.showToast( "请正确输入" );
            return;
        }
        progressBar.setVisibility( View.VISIBLE );
        String url= ReqUrl.patientNumberApi_deletesimnumber+"?uid="+patientBean.uid;
        sendGetDataJieBang( url );
    }

    private void getData() {
        progressBar.setVisibility( View.VISIBLE );
        String url= ReqUrl.patientNumberApi_getsimnumber+"?uid="+patientBean.uid;
        GetData( url );
    }


    //保存
    protected void sendGetData(String url) {
        LogUtil.i("url=" + url);
        // Without a connection no request is sent; the spinner is hidden and a failure toast
        // shown.
        if(WifiUtils.isNetConnected(getActivity())){
            ConnectionUtils connectionUtils = new ConnectionUtils();
            connectionUtils.sendGetRequest(url, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtil.i("result:" +result);
                    try {
                        JSONObject object=new JSONObject(result).getJSONObject("result");
                        object.getString("data");
                        JSONObject status1 = object.getJSONObject("status");
                        int code1 = status1.getInt("code");
                        String errmsg1 = status1.getString("msg");
                        // After a successful save the label switches to jieBang, so the next click
                        // on the same button unbinds.
                        if (code1==1){
                            save_btn.setText(jieBang);

                            ToastUtil.showToast( "保存成功" );
                        } else {
                            ToastUtil.showToast(StringUtils.getString(errmsg1));
                        }

                        // Hidden here after status handling, and again in onFinished, which also
                        // covers replies that fail to parse.
                        progressBar.setVisibility( View.GONE );
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Request failures show a toast; the typed number and the button label stay as
                    // they were.
                    ToastUtil.showToast( "保存失败" );
                    progressBar.setVisibility( View.GONE );
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    progressBar.setVisibility( View.GONE );
                }
            });
        }else{
            progressBar.setVisibility( View.GONE );
            ToastUtil.showToast("修改失败");
        }

    }

    //解绑
    protected void sendGetDataJieBang(String url) {
        LogUtil.i("url=" + url);
        if(WifiUtils.isNetConnected(getActivity())){
            ConnectionUtils connectionUtils = new ConnectionUtils();
            connectionUtils.sendGetRequest(url, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtil.i("result:" +result);
                    try {
                        JSONObject object=new JSONObject(result).getJSONObject("result");
                        object.getString("data");
                        JSONObject status1 = object.getJSONObject("status");
                        int code1 = status1.getInt("code");
                        String errmsg1 = status1.getString("msg");
                        // On success the label goes back to the save text and the field is
                        // cleared, so the next click saves a new number.
                        if (code1==1){
                            ToastUtil.showToast( "解绑成功" );
                            save_btn.setText( "保存" );
                            huanzhexingming.setText( "" );
                        } else {
                            ToastUtil.showToast(StringUtils.getString(errmsg1));
                        }

                        progressBar.setVisibility( View.GONE );
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // The label is left unchanged on failure, so the next click tries to unbind
                    // again.
                    ToastUtil.showToast( "解绑失败" );
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    progressBar.setVisibility( View.GONE );
                }
            });
        }else{
            progressBar.setVisibility( View.GONE );
            // No request is made while offline; only a toast and the hidden spinner result.
            ToastUtil.showToast("暂无网络");
        }

    }
    //请求数据
    protected void GetData(String url) {
        LogUtil.i("url=" + url);
        if(WifiUtils.isNetConnected(getActivity())){
            ConnectionUtils connectionUtils = new ConnectionUtils();
            connectionUtils.sendGetRequest(url, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    LogUtil.i("result:" +result);
                    try {
                        JSONObject object=new JSONObject(result).getJSONObject("result");
                        JSONObject status1 = object.getJSONObject("status");
                        int code1 = status1.getInt("code");
                        String errmsg1 = status1.getString("msg");
                        if (code1==1){
                            // On success "data" must be an object with a "simnumber" key; a
                            // missing key throws into the catch and leaves the label unset.
                            JSONObject data1=object.getJSONObject("data");
                            String  simnumber1=data1.getString("simnumber");
                            // A non-empty number is shown and turns the button into the unbind
                            // action; an empty one leaves the field as it is and labels the button
                            // for saving.
                            if (!StringUtils.getString(simnumber1).equals( "" )){
                                huanzhexingming.setText( StringUtils.getString(simnumber1) );
                                save_btn.setText( jieBang );
                            } else {
                                save_btn.setText( "保存" );
                            }
                        }else {
                            // Error codes only show the server message, and the button keeps
                            // whatever label the layout gave it.
                            ToastUtil.showToast(StringUtils.getString(errmsg1));
                        }

                        progressBar.setVisibility( View.GONE );
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    progressBar.setVisibility( View.GONE );
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    progressBar.setVisibility( View.GONE );
                }
            });
        }else{
            // When offline the load is skipped silently, with no toast, and the button keeps its
            // layout label.
            progressBar.setVisibility( View.GONE );
        }

    }
}
