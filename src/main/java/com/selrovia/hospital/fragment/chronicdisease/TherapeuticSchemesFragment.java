/*
 * Loads one stored text value for a patient from the server into an editable field and posts the
 * edited text back when the save view is tapped. On the first view creation, initView inflates and
 * injects the views, wires the save click to saveData, and calls getData. getData posts uhid; on
 * success the "data" string goes to parseJson, which copies the first record's zhiliaofangan into
 * the field. Both requests read result.status.code, where 1 means success, and show or hide the
 * progress bar around the call. setClickPatientBean must be called before the view is first
 * created, because the load runs only once and stops with a toast when the patient is null.
 */
package com.selrovia.hospital.fragment.chronicdisease;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selrovia.hospital.R;
import com.selrovia.hospital.bean.PatientBeanList;
import com.selrovia.hospital.bean.TuberculosisApiGetJiuzhenjianchaBean;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.util.ConnectionUtils;
import com.selrovia.hospital.util.LocalUtils;
import com.selrovia.hospital.util.LogUtil;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.ToastShow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class TherapeuticSchemesFragment extends Fragment {
    private View inflate;
    /**
     * Holds the records from the latest parseJson call, which clears it first, so it never mixes
     * results from two loads.
     */
    List<TuberculosisApiGetJiuzhenjianchaBean> beanList = new ArrayList<>();
    @ViewInject(R.id.edit)
    private EditText edit;
    @ViewInject(R.id.progressBar)
    ProgressBar progressBar;
    private PatientBeanList.PatientBean clickPatientBean;
    @ViewInject(R.id.tianjia_baocun)
    private TextView tianjia_baocun;

    /**
     * Call this before the first onCreateView; a bean set later is used by saveData but does not
     * trigger a load.
     */
    public void setClickPatientBean(PatientBeanList.PatientBean patientBean) {
        this.clickPatientBean = patientBean;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached for the fragment's lifetime, so getData runs only on first
        // creation. A reused view is detached from its old parent first, because Android refuses
        // to attach a view that already has one.
        if (inflate == null) {
            initView();
        } else {
            ViewGroup viewGroup = (ViewGroup) inflate.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(inflate);
            }
        }
        return inflate;
    }

    private void initView() {
        inflate = View.inflate(getContext(), R.layout.layout_fjh_zlfa, null);
        // Fills the @ViewInject fields from the inflated layout; it has to run before
        // tianjia_baocun is used on the next line.
        x.view().inject(this, inflate);
        tianjia_baocun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveData();
            }
        });
        getData();
    }

    private void saveData() {

        if (clickPatientBean == null) {
            ToastShow.toastShow(getActivity(), "参数为null");
            return;
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        RequestParams params = new RequestParams("UTF-8");
        // Sent as a string here, while getData sends uhid as an Integer.
        params.addBodyParameter("uhid", clickPatientBean.uhid + "");
        params.addBodyParameter("zhiliaofangan", edit.getText().toString());
        ConnectionUtils httpConnected = new ConnectionUtils();
        httpConnected.sendPostRequest(ReqUrl.tuberculosisApi_updateZhiLiaofangan, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.d("", "result=" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Expected reply shape is {"result":{"status":{"code":..,"msg":..}}}; code 1
                    // gives a success toast, and any other code shows the server's msg. A reply
                    // that does not match this shape is only printed.
                    int code = jsonObject.getJSONObject("result").getJSONObject("status").getInt("code");
                    String errmsg = new JSONObject(result).getJSONObject("result").getJSONObject("status").getString("msg");
                    if (1 == code) {
                        ToastShow.toastShow(getActivity(), "添加成功");
                    } else {
                        ToastShow.toastShow(getActivity(), StringUtils.getString(errmsg));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                ToastShow.toastShow(getActivity(), "保存失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after either success or error, so the spinner shown at the start of
                // saveData is always hidden.
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private void getData() {
        if (clickPatientBean == null) {
            ToastShow.toastShow(getActivity(), "参数为null");
            return;
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        String url = ReqUrl.tuberculosisApi_getZhiLiaofangan;
        RequestParams requestParams = new RequestParams("UTF-8");
        requestParams.addBodyParameter("uhid", Integer.valueOf(clickPatientBean.uhid));
        LogUtil.i("", "url=" + url);
        new ConnectionUtils().sendPostRequest(url, requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    LogUtil.i("", "----result" + result);
                    // msg and code are both read before branching, so a reply missing either key
                    // throws into the catch and shows nothing to the user.
                    String msg = new JSONObject(result).getJSONObject("result").getJSONObject("status").getString("msg");
                    int code = new JSONObject(result).getJSONObject("result").getJSONObject("status").getInt("code");
                    if (1 == code) {
                        // The "data" value is taken as raw text and must be a JSON array of
                        // records for parseJson to read.
                        String data = new JSONObject(result).getJSONObject("result").getString("data");
                        parseJson(data);
                    } else {
                        ToastShow.toastShow(getActivity(), msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parse failures are also handed to LocalUtils.write, besides the stack trace.
                    LocalUtils.write(e);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                cex.printStackTrace();
            }

            @Override
            public void onFinished() {
                // Also reached when the early network-error path runs, so the spinner never stays
                // visible after a request ends.
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    private void parseJson(String jsonData) {
        beanList.clear();
        // The pattern lets Gson turn date strings of the form "2020-01-31 08:00:00" into Date
        // fields of the bean.
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();
        List<TuberculosisApiGetJiuzhenjianchaBean> list =
                gson.fromJson(jsonData, new TypeToken<ArrayList<TuberculosisApiGetJiuzhenjianchaBean>>() {
                }.getType());
        beanList.addAll(list);
        // Only the first record counts; with an empty array the field keeps its current text.
        if (beanList.size() > 0) {

            String s = StringUtils.getString(beanList.get(0).zhiliaofangan);
            edit.setText(s);

        }
    }
}
