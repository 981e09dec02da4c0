/*
 * Builds a one-row add-record form for the patient passed in the launching Intent and posts what
 * the user enters to a server endpoint. The form type comes from an Intent extra and is stored in
 * TYPE. TYPE indexes the MyConstant tables for the title, column labels and field keys, and it
 * also picks the upload method. Two RecyclerViews share the HolderView layout: the first shows
 * column labels and the second shows the inputs, each tagged with its server key. When the right
 * button is pressed, the matching save method walks the second list's item views and sends
 * key/value pairs with the patient ids and the current time. On status code 1 the activity closes.
 */
package com.selrovia.hospital.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PulltoRefreshRecyclerView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.bean.PatientBeanList;
import com.selrovia.hospital.constant.MyConstant;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.util.ConnectionUtils;
import com.selrovia.hospital.util.LogUtil;
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.ToastShow;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 *  慢性病模块的添加信息
 */
public class ChronicDiseaseAddInfoActivity extends BaseActivity {

    /**
     * Found by id in initMview, not injected, so they are only set, and only get listeners, once a
     * patient has been read from the Intent.
     */
    private RelativeLayout rl_back;
    private Button btn_right;
    private TextView tv_title;

    /**
     * Injected by x.view().inject in onCreate. saveDate makes it visible, and each request's
     * onFinished hides it again.
     */
    @ViewInject(R.id.progressBar)
    ProgressBar progressBar;

    /**
     * Form index used as the first index into MyConstant.fragmentType and MyConstant.fragmentItem,
     * and as the switch key in saveDate. It stays 0 when the extra is missing or not an integer.
     */
    private int TYPE = 0;
    /**
     * Label row, filled by MyRecyclerViewTitle.
     */
    @ViewInject(R.id.refresh_recyclerview1)
    PulltoRefreshRecyclerView recyclerview1;
    /**
     * Input row, filled by MyRecyclerView. Every save method reads its values from this list's
     * attached item views.
     */
    @ViewInject(R.id.refresh_recyclerview2)
    PulltoRefreshRecyclerView recyclerview2;
    /**
     * Patient from the "patient_key" extra. Supplies uhid and uid to every request and the name
     * shown in the title.
     */
    private PatientBeanList.PatientBean clickPatientBean;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chronicdiseaseaddinfo);
        // Injection must follow setContentView, because the annotated views are looked up in the
        // layout just set and initMview uses them right away.
        x.view().inject(this);
        initMview();
    }

    private void initMview() {
        //获取类型  type 标记
        if (getIntent()!=null && getIntent().hasExtra(MyConstant.fragmentTypeKey) && getIntent().hasExtra("patient_key")){
            // Both extras must be present before either is read. If only one is present,
            // clickPatientBean stays null and the method returns below.
            clickPatientBean = (PatientBeanList.PatientBean) getIntent().getSerializableExtra("patient_key");
            String stringExtra = getIntent().getStringExtra(MyConstant.fragmentTypeKey);
            try{
                // A non-numeric extra such as "abc" throws here. The stack trace is printed and
                // TYPE keeps its default 0, so the first form is shown.
                TYPE=Integer.parseInt(stringExtra);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // Without a patient the method returns before the title, listeners and adapters are set
        // up, so the back and save buttons do nothing.
        if (clickPatientBean==null)
        {
            return;
        }



        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        btn_right = (Button) findViewById(R.id.btn_right);
        tv_title = (TextView) findViewById(R.id.tv_title_name);


        // Title is the form label from fragmentType[TYPE][1] followed directly by the patient's
        // name.
        tv_title.setText(MyConstant.fragmentType[TYPE][1]+clickPatientBean.name);

        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the upload for the current TYPE, using whatever is in the input row at
                // the moment of the tap.
                saveDate();  //保存数据到服务器
            }
        });

        // Pull-to-refresh is turned off, so the wrapper acts as a plain RecyclerView.
        recyclerview1.setMode(PullToRefreshBase.Mode.DISABLED);
        recyclerview1.getRefreshableView().setLayoutManager(new GridLayoutManager(ChronicDiseaseAddInfoActivity.this, MyConstant.fragmentItem[TYPE].length));
        recyclerview1.getRefreshableView().setAdapter(new MyRecyclerViewTitle());


        recyclerview2.setMode(PullToRefreshBase.Mode.DISABLED);
        recyclerview2.getRefreshableView().setLayoutManager(new GridLayoutManager(ChronicDiseaseAddInfoActivity.this, MyConstant.fragmentItem[TYPE].length));
        recyclerview2.getRefreshableView().setAdapter(new MyRecyclerView());

    }
    //数据保存
    private void saveDate() {
        // Shown before dispatch. Each save method hides it again in its callback's onFinished.
        progressBar.setVisibility(View.VISIBLE);
        // Maps each form index to its upload method. Values outside 0–5 match no case and send
        // nothing.
        switch (TYPE){
            case 0://就诊检查
                saveJiuZhenJianCha();
                break;
            case 1://筛查记录
                saveShaiChaJiLu();
                break;
            case 2://检验项目
                saveJianYanXiangMu();
                break;
            case 3://密切接触者
                saveMiQieJieChuZhe();
                break;
            case 4://基本信息
                saveJiBenXinXi();
                break;
            case 5://干预记录
                saveGanYuJiLu();
                break;
        }

    }

    private void saveShaiChaJiLu() {
        // Request body is encoded as UTF-8, so Chinese text in the fields is sent intact.
        RequestParams requestParams=new RequestParams("UTF-8");
        // Patient ids and the current time from MyTime.getDateTime are added before the form
        // fields. String concatenation turns the ids into text.
        requestParams.addBodyParameter("uhid", ""+clickPatientBean.uhid);
        requestParams.addBodyParameter("uid", ""+clickPatientBean.uid);
        requestParams.addBodyParameter("time", MyTime.getDateTime()); //时间
        // Values are read from the item views themselves, not from an adapter-held model.
        // getChildCount counts only the item views currently attached to the RecyclerView.
        RecyclerView mCurRecyclerView = recyclerview2.getRefreshableView();
        for (int i = 0; i < mCurRecyclerView.getChildCount(); i++) {
            // The cast requires the root of adapter_item_manxingbing to be a LinearLayout. Any
            // other root type throws ClassCastException here.
            LinearLayout child = (LinearLayout) mCurRecyclerView.getChildAt(i);
            for (int j = 0; j < child.getChildCount(); j++) {
                View view = child.getChildAt(j);
                // Takes only the first EditText in each item, whether visible or not. Its tag, set
                // in MyRecyclerView.onBindViewHolder, becomes the parameter key, and the typed
                // text becomes the value.
                if (view instanceof EditText) {
                    EditText editText = (EditText) view;
                    String TagVg = (String) editText.getTag(); //服务器上传要求key
                    String contentStr = editText.getText().toString();
                    requestParams.addBodyParameter(TagVg, contentStr);
                    break;
                }//end if
            }//end for
        }//end for

        //上传数据到服务器
        ConnectionUtils connectionUtils=new ConnectionUtils();
        // Posts to the screening-record endpoint. The callback runs later, after this method has
        // already returned.
        connectionUtils.sendPostRequest(ReqUrl.tuberculosisApi_insertScreeningRecord, requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.d("","result="+result);
                //解析返回值
                try{
                    // Expects a response shaped like {"result":{"status":{"code":..,"msg":..}}}. A
                    // missing key or non-JSON body throws JSONException, which the catch below
                    // only prints.
                    int code=new JSONObject(result).getJSONObject("result").getJSONObject("status").getInt("code");
                    String msg=new JSONObject(result).getJSONObject("result").getJSONObject("status").getString("msg");
                    // Code 1 means success: a toast is shown and the form closes. Any other code
                    // keeps the form open and shows the server's msg through
                    // StringUtils.getString. Only this method shows that message.
                    if (1==code){
                        ToastShow.toastShow(ChronicDiseaseAddInfoActivity.this,"添加成功");
                        finish();
                    }else {
                        ToastShow.toastShow(ChronicDiseaseAddInfoActivity.this, StringUtils.getString(msg));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Shown for network or HTTP failures. The progress bar is still hidden, because
                // xUtils calls onFinished after success, error or cancellation.
                ToastShow.toastShow(ChronicDiseaseAddInfoActivity.this,"添加失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after every outcome, so it is the single place the progress bar is hidden.
                progressBar.setVisibility(View.GONE);
            }
        });


    }

    /**
     * Differs from the other save methods. It does not stop at the first EditText, it also reads
     * Spinners, and it skips hidden views. This suits the "statue" item, whose EditText is hidden
     * and replaced by a Spinner.
     */
    private void saveJiuZhenJianCha() {
        RequestParams requestParams=new RequestParams("UTF-8");
        requestParams.addBodyParameter("uhid", ""+clickPatientBean.uhid);
        requestParams.addBodyParameter("uid", ""+clickPatientBean.uid);
        requestParams.addBodyParameter("time", MyTime.getDateTime()); //时间
        RecyclerView mCurRecyclerView = recyclerview2.getRefreshableView();


        for (int i = 0; i < mCurRecyclerView.getChildCount(); i++) {
            LinearLayout child = (LinearLayout) mCurRecyclerView.getChildAt(i);
            for (int j = 0; j < child.getChildCount(); j++) {
                View view = child.getChildAt(j);
                if (view instanceof Spinner) {
                    Spinner editText = (Spinner) view;
                    // The selected item's text is read before the visibility check, but it is only
                    // added when the Spinner is visible. For the "statue" item it is sent under
                    // the fixed key "statue".
                    String contentStr = editText.getSelectedItem().toString();
                    if (editText.getVisibility()==View.VISIBLE)
                        requestParams.addBodyParameter("statue", contentStr);
                }//end if
                else if (view instanceof EditText) {
                    EditText editText = (EditText) view;
                    String TagVg = (String) editText.getTag(); //服务器上传要求key
                    // Hidden EditTexts are skipped. Without this, the "statue" item's hidden
                    // EditText would also send a "statue" value taken from its empty text.
                    if (editText.getVisibility()==View.VISIBLE)
                    {
                        String contentStr = editText.getText().toString();
                        requestParams.addBodyParameter(TagVg, contentStr);
                    }
                }//end if
            }//end for
        }//end for

        //上传数据到服务器
        ConnectionUtils connectionUtils=new ConnectionUtils();
        // Posts to the visit-examination endpoint. The response is handled like the screening
        // upload, except for non-1 codes.
        connectionUtils.sendPostRequest(ReqUrl.tuberculosisApi_insertJiuzhenjiancha, requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.d("","result="+result);
                //解析返回值
                try{
                    int code=new JSONObject(result).getJSONObject("result").getJSONObject("status").getInt("code");
                    // A code other than 1 shows nothing and leaves the form open. Only the
                    // progress bar changes, through onFinished.
                    if (1==code){
                        ToastShow.toastShow(ChronicDiseaseAddInfoActivity.this,"添加成功");
                        finish();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastShow.toastShow(ChronicDiseaseAddInfoActivity.this,"添加失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Collects fields the same way as saveShaiChaJiLu, one EditText per item, and posts them to
     * the inspection-item endpoint.
     */
    private void saveJianYanXiangMu() {
        RequestParams requestParams=new RequestParams("UTF-8");
        requestParams.addBodyParameter("uhid", ""+clickPatientBean.uhid);
        requestParams.addBodyParameter("uid", ""+clickPatientBean.uid);
        requestParams.addBodyParameter("time", MyTime.getDateTime()); //时间
        RecyclerView mCurRecyclerView = recyclerview2.getRefreshableView();
        for (int i = 0; i < mCurRecyclerView.getChildCount(); i++) {
            LinearLayout child = (LinearLayout) mCurRecyclerView.getChildAt(i);
            for (int j = 0; j < child.getChildCount(); j++) {
                View view = child.getChildAt(j);
                if (view instanceof EditText) {
                    EditText editText = (EditText) view;
                    String TagVg = (String) editText.getTag(); //服务器上传要求key
                    String contentStr = editText.getText().toString();
                    requestParams.addBodyParameter(TagVg, contentStr);
                    break;
                }//end if
            }//end for
        }//end for

        //上传数据到服务器
        ConnectionUtils connectionUtils=new ConnectionUtils();
        connectionUtils.sendPostRequest(ReqUrl.inspectionItemApi_insertInspectionItem, requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.d("","result="+result);
                //解析返回值
                try{
                    // A code other than 1, or a parse error, leaves the form open with no message.
                    int code=new JSONObject(result).getJSONObject("result").getJSONObject("status").getInt("code");
                    if (1==code){
                        ToastShow.toastShow(ChronicDiseaseAddInfoActivity.this,"添加成功");
                        finish();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastShow.toastShow(ChronicDiseaseAddInfoActivity.this,"添加失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Same first-EditText collection, posted to the close-contact endpoint.
     */
    private void saveMiQieJieChuZhe() {
        RequestParams requestParams=new RequestParams("UTF-8");
        requestParams.addBodyParameter("uhid", ""+clickPatientBean.uhid);
        requestParams.addBodyParameter("uid", ""+clickPatientBean.uid);
        requestParams.addBodyParameter("time", MyTime.getDateTime()); //时间
        RecyclerView mCurRecyclerView = recyclerview2.getRefreshableView();
        for (int i = 0; i < mCurRecyclerView.getChildCount(); i++) {
            LinearLayout child = (LinearLayout) mCurRecyclerView.getChildAt(i);
            for (int j = 0; j < child.getChildCount(); j++) {
                View view = child.getChildAt(j);
                if (view instanceof EditText) {
                    EditText editText = (EditText) view;
                    String TagVg = (String) editText.getTag(); //服务器上传要求key
                    String contentStr = editText.getText().toString();
                    requestParams.addBodyParameter(TagVg, contentStr);
                    break;
                }//end if
            }//end for
        }//end for

        //上传数据到服务器
        ConnectionUtils connectionUtils=new ConnectionUtils();
        // Success closes the form. Other codes are ignored, as in saveJianYanXiangMu.
        connectionUtils.sendPostRequest(ReqUrl.tuberculosisApi_insertCloseContact, requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.d("","result="+result);
                //解析返回值
                try{
                    int code=new JSONObject(result).getJSONObject("result").getJSONObject("status").getInt("code");
                    if (1==code){
                        ToastShow.toastShow(ChronicDiseaseAddInfoActivity.this,"添加成功");
                        finish();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastShow.toastShow(ChronicDiseaseAddInfoActivity.this,"添加失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Same first-EditText collection, posted to the basic-information endpoint.
     */
    private void saveJiBenXinXi() {
        RequestParams requestParams=new RequestParams("UTF-8");
        requestParams.addBodyParameter("uhid", ""+clickPatientBean.uhid);
        requestParams.addBodyParameter("uid", ""+clickPatientBean.uid);
        requestParams.addBodyParameter("time", MyTime.getDateTime()); //时间
        RecyclerView mCurRecyclerView = recyclerview2.getRefreshableView();
        for (int i = 0; i < mCurRecyclerView.getChildCount(); i++) {
            LinearLayout child = (LinearLayout) mCurRecyclerView.getChildAt(i);
            for (int j = 0; j < child.getChildCount(); j++) {
                View view = child.getChildAt(j);
                if (view instanceof EditText) {
                    EditText editText = (EditText) view;
                    String TagVg = (String) editText.getTag(); //服务器上传要求key
                    String contentStr = editText.getText().toString();
                    requestParams.addBodyParameter(TagVg, contentStr);
                    break;
                }//end if
            }//end for
        }//end for

        //上传数据到服务器
        ConnectionUtils connectionUtils=new ConnectionUtils();
        // Success is detected the same way, by status code 1.
        connectionUtils.sendPostRequest(ReqUrl.severeMentalIllnessApi_insertBasicInformation, requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.d("","result="+result);
                //解析返回值
                try{
                    int code=new JSONObject(result).getJSONObject("result").getJSONObject("status").getInt("code");
                    if (1==code){
                        ToastShow.toastShow(ChronicDiseaseAddInfoActivity.this,"添加成功");
                        finish();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastShow.toastShow(ChronicDiseaseAddInfoActivity.this,"添加失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                progressBar.setVisibility(View.GONE);
            }
        });
    }



    /**
     * Same first-EditText collection, posted to the intervention-record endpoint.
     */
    private void saveGanYuJiLu() {
        RequestParams requestParams=new RequestParams("UTF-8");
        requestParams.addBodyParameter("uhid", ""+clickPatientBean.uhid);
        requestParams.addBodyParameter("uid", ""+clickPatientBean.uid);
        requestParams.addBodyParameter("time", MyTime.getDateTime()); //时间
        RecyclerView mCurRecyclerView = recyclerview2.getRefreshableView();
        for (int i = 0; i < mCurRecyclerView.getChildCount(); i++) {
            LinearLayout child = (LinearLayout) mCurRecyclerView.getChildAt(i);
            for (int j = 0; j < child.getChildCount(); j++) {
                View view = child.getChildAt(j);
                if (view instanceof EditText) {
                    EditText editText = (EditText) view;
                    String TagVg = (String) editText.getTag(); //服务器上传要求key
                    String contentStr = editText.getText().toString();
                    requestParams.addBodyParameter(TagVg, contentStr);
                    break;
                }//end if
            }//end for
        }//end for

        //上传数据到服务器
        ConnectionUtils connectionUtils=new ConnectionUtils();
        // The callback mirrors the other save methods: a toast and finish on code 1, and the
        // progress bar hidden in onFinished.
        connectionUtils.sendPostRequest(ReqUrl.severeMentalIllnessApi_insertInterventionRecord, requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.d("","result="+result);
                //解析返回值
                try{
                    int code=new JSONObject(result).getJSONObject("result").getJSONObject("status").getInt("code");
                    if (1==code){
                        ToastShow.toastShow(ChronicDiseaseAddInfoActivity.this,"添加成功");
                        finish();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastShow.toastShow(ChronicDiseaseAddInfoActivity.this,"添加失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                progressBar.setVisibility(View.GONE);
            }
        });
    }


    /***
     * recyclerview  item 标题适配器
     */
    class MyRecyclerViewTitle extends RecyclerView.Adapter<HolderView> {
        @Override
        public HolderView onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflating with a null parent means the layout_ attributes on the item's root view
            // are not applied.
            View bookView = View.inflate(ChronicDiseaseAddInfoActivity.this, R.layout.adapter_item_manxingbing, null);
            return new HolderView(bookView);
        }

        @Override
        public void onBindViewHolder(HolderView holder, int position) {
            // A label cell shows only tv_1. The second text view and the input are hidden.
            holder.tv_2.setVisibility(View.GONE);
            holder.item_edit.setVisibility(View.GONE);
            holder.tv_1.setVisibility(View.VISIBLE);
            // Column label is the second entry, index 1, of the field descriptor at this position.
            holder.tv_1.setText(MyConstant.fragmentItem[TYPE][position][1]);
        }

        @Override
        public int getItemCount() {
            // One label per field of the current form, matching the input adapter's count.
            return MyConstant.fragmentItem[TYPE].length;
        }
    }


    /***
     * recyclerview  item 内容适配器
     */
    class MyRecyclerView extends RecyclerView.Adapter<HolderView> {
        @Override
        public HolderView onCreateViewHolder(ViewGroup viewGroup, int i) {
            View bookView = View.inflate(ChronicDiseaseAddInfoActivity.this, R.layout.adapter_item_manxingbing, null);
            return new HolderView(bookView);
        }

        @Override
        public void onBindViewHolder(HolderView holder, int position) {
            // Visibility and input type are reset on every bind, because RecyclerView reuses
            // holders. Otherwise a holder that showed the spinner or a numeric field would keep
            // that state.
            holder.tv_2.setVisibility(View.GONE);
            holder.item_edit.setVisibility(View.VISIBLE);
            holder.tv_1.setVisibility(View.GONE);
            holder.et_spinner.setVisibility(View.GONE);
            // Plain text is the default, set before the special cases so a reused "tiwen" holder
            // does not stay numeric.
            holder.item_edit.setInputType(InputType.TYPE_CLASS_TEXT);
            // Index 0 of the field descriptor is the server key. The save methods later read it
            // back from the EditText's tag.
            String tag = MyConstant.fragmentItem[TYPE][position][0];
            holder.item_edit.setTag(tag);
            if (tag.equals("tiwen")) {
                // The "tiwen" field accepts decimal numbers only.
                holder.item_edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            }else if (tag.equals("statue")){
                // The "statue" field uses the Spinner instead of the EditText. Only
                // saveJiuZhenJianCha reads the Spinner's value.
                holder.item_edit.setVisibility(View.GONE);
                holder.et_spinner.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return MyConstant.fragmentItem[TYPE].length;
        }
    }


    /**
     * Holds the four views from adapter_item_manxingbing. Both adapters use the same layout and
     * toggle visibility to show either a label or an input.
     */
    class HolderView extends RecyclerView.ViewHolder {
        TextView tv_1;
        TextView tv_2;
        EditText item_edit;
        Spinner et_spinner;
        public HolderView(View itemView) {
            super(itemView);
            // Each view is looked up once per holder and reused on every later bind.
            tv_1 = (TextView) itemView.findViewById(R.id.tv_1);
            tv_2 = (TextView) itemView.findViewById(R.id.tv_2);
            item_edit = (EditText) itemView.findViewById(R.id.item_edit);
            et_spinner = (Spinner) itemView.findViewById(R.id.et_spinner);
        }
    }

}
