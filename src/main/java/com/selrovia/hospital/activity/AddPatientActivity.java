/*
 * Lets the user search patients by name or account and then start an admission or follow-up for
 * one of them. A search from the button or the Enter key goes through getDataByNameOrId, which
 * shows the progress bar and sends a GET request through the base class. The reply comes back in
 * dealResult, which either parses it into dataList and refreshes the list, or posts a message to
 * handler. The handler shows a failure toast, or a dialog offering to register the searched
 * patient when nothing was found. The int extra "chatType", kept in type, switches all texts
 * between follow-up mode (3) and admission mode and is forwarded to InHospitalActivity. A long
 * press on an eligible row opens a one-item popup, and the row is held in clickPatientInfo until
 * switchActivity sends it on.
 */
package com.selrovia.hospital.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selrovia.hospital.R;
import com.selrovia.hospital.adapter.ListViewBaseAdapter;
import com.selrovia.hospital.bean.PatientInfo;
import com.selrovia.hospital.bean.PatientInfoList;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.util.NativeMethodUtils;
import com.selrovia.hospital.util.UIUtils;
import com.selrovia.hospital.view.DeleteDialog;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AddPatientActivity extends BaseActivity implements View.OnClickListener{


    /**
     * Set to this activity in onCreate before any listener can fire; used for toasts, inflation,
     * dialogs and intents.
     */
    private Context context;
    @ViewInject(R.id.listview)
    private ListView listview;
    @ViewInject(R.id.et_pname_pid)
    private EditText etPnamePid;
    @ViewInject(R.id.btn_search)
    private Button btnSearch;
    @ViewInject(R.id.btn_right)
    private Button btnRight;
    @ViewInject(R.id.tv_title_name)
    private TextView tvTitleName;
    @ViewInject(R.id.ibtn_back)
    private ImageButton ibtnBack;
    @ViewInject(R.id.tv_back)
    private TextView tv_back;
    @ViewInject(R.id.rl_back)
    private RelativeLayout rl_back;
    @ViewInject(R.id.progressBar2)
    private ProgressBar progressBar2;
    @ViewInject(R.id.iv_home)
    private ImageView iv_home;
    @ViewInject(R.id.rl_home)
    private RelativeLayout rl_home;
    /**
     * Not injected with the other views; it is looked up only when showAddPatientDialog builds the
     * dialog, and a click on it closes that dialog through onClick.
     */
    private RelativeLayout rl_back_finsh;
    /**
     * The one list instance behind the adapter: dealResult clears it on success and parseJson
     * refills it, so notifyDataSetChanged always sees current rows.
     */
    private List<PatientInfo> dataList = new ArrayList<>();

    private InputMethodManager manager;
    private PatientInfoList patientInfoList;
    private PopupWindow popupWindow;
    private MyAdapter adapter;
    /**
     * Row chosen from the popup, forwarded by switchActivity and reset to null afterwards and on
     * the right button, so an old selection is never carried into a later launch.
     */
    private PatientInfo clickPatientInfo;
    private Button dialog_confirm ;
    private Button dialog_cancel ;
    private String searchContent;
    /**
     * Rebuilt on every not-found result and checked by the dialog's own buttons and by the
     * rl_back_finsh click.
     */
    private DeleteDialog adb;
    /**
     * 3:随访
     */
    private int type;

    /**
     * dealResult sends its failure cases here as what codes: 600 shows a retry toast, and 700
     * means nothing matched the search.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 600://信息获取失败，请重试
                    Toast.makeText(context,"获取数据失败，请稍后重试",Toast.LENGTH_SHORT).show();
                    break;
                case 700://未查询到
                    // The isFinishing check guards only the dialog call; the adapter refresh below
                    // runs in either case.
                    if(!isFinishing())
                    showAddPatientDialog();
                    setAdapterOrNotify();
                    break;
            }

        }
    };


    /**
     * 隐藏popupwindow
     */
    private void dismissPopuWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            // Clearing the reference makes later calls skip straight past the check until a new
            // popup is created.
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_patient);
        context = AddPatientActivity.this;
        x.view().inject(this);
        // Read once here; every later text choice and forwarded extra uses this value.
        type = getIntent().getIntExtra("chatType", 0);
        if (type == 3) {
            tvTitleName.setText("添加随访");
            btnRight.setText("添加患者");
        }else{
            tvTitleName.setText("入院管理");
            btnRight.setText("录入患者");
        }

        ibtnBack.setOnClickListener(this);
        rl_back.setOnClickListener(this);
        tv_back.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        // The home shortcut appears only when both static flags equal 1 and roled is not "1";
        // otherwise rl_home gets no listener and taps on it do nothing.
        if(BaseApplication.isHasSugarManage == 1  && BaseApplication.isSugarManageDept ==1 && !"1".equals(BaseApplication.roled)){
            iv_home.setVisibility(View.VISIBLE);
            rl_home.setOnClickListener(this);
        }

        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                dismissPopuWindow();
                // Only rows whose uhid is 0 get the action popup; any other uhid gives a refusal
                // toast whose wording depends on type.
                if( dataList.get(position).uhid == 0){
                    showPopupWindow(parent,view,position);
                }else{
                    if(type == 3){
                        Toast.makeText(AddPatientActivity.this, "该患者已经是您科室的随访患者，不可以再次添加随访。",
                                Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(AddPatientActivity.this, "该患者住院中，请办理出院后再办理住院。",
                                Toast.LENGTH_SHORT).show();
                    }
                }
                // Returning true consumes the long press, so no ordinary item click follows it.
                return true;
            }
        });
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The popup is placed at fixed screen coordinates taken at the long press, so any
                // scroll closes it instead of leaving it over the wrong row.
                dismissPopuWindow();
            }
        });
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back finishes the screen at once; false is returned for every key, back included.
            finish();
        }
        return false;
    }

    /**
     * 请求结果回调
     * @param result  服务器返回的数据
     * @param errNum  错误码
     * @param errMsg  错误信息
     * @param info    返回的数据字段
     * @param page    分页数据
     */
    @Override
    public void dealResult(String result, int errNum, String errMsg, String info, String page) {
        // errNum 1 is success; any other value goes to a handler message instead of the list.
        super.dealResult(result, errNum, errMsg, info, page);
        dismissProgressBar2();
        if (1 != errNum ) {
            // A failure whose message starts with the not-found prefix is shown as the register
            // dialog rather than as an error toast.
            if(errMsg != null && errMsg.startsWith("未查询到")){
                handler.sendEmptyMessage(700);
                return;
            }
            handler.sendEmptyMessage(600);
            return;
        }
        dataList.clear();
        // A success with an empty info field is also treated as not found, after the list has been
        // cleared so the refresh shows it empty.
        if("".equals(info)){
            handler.sendEmptyMessage(700);
            return;
        }
        // The whole result string, not info, is parsed, because PatientInfoList is read from the
        // full response.
        parseJson(result);

        // The bar was already hidden at the top of the method, so this second call finds it GONE
        // and does nothing.
        dismissProgressBar2();

    }

    private void getDataByNameOrId(String katanaNo) {
        // Callers pass trimmed text, so whitespace-only input also stops here with a toast and no
        // request.
        if(TextUtils.isEmpty(katanaNo)){
            Toast.makeText(this,"请输入查询的患者姓名或账号",Toast.LENGTH_SHORT).show();
            return;
        }
        // The search text goes into the query string URL-encoded, and zystatus carries type; the
        // base class sends the request and its reply arrives in dealResult.
        showProgressBar2();
        // The search term goes into the query string URL-encoded, and zystatus carries the mode
        // value from type.
        String url = ReqUrl.ROOT_URL + "/Imgive/api/doctorApi_searchPatientsByNameOrPhone.action?pageNum=1"+
                "&searchName=" + Uri.encode(katanaNo) + "&zystatus=" + type ;
        sendGetData(url);
    }

    private void showProgressBar2() {
        // Only a GONE bar is shown, so repeated searches leave a visible bar as it is.
        if(progressBar2 != null && progressBar2.getVisibility() == View.GONE)
        progressBar2.setVisibility(View.VISIBLE);
    }

    private void dismissProgressBar2() {
        if(progressBar2 != null && progressBar2.getVisibility() == View.VISIBLE){
            progressBar2.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        // The keyboard is hidden only if the window's soft input mode is not the hidden state and
        // some view holds focus to supply the window token.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void parseJson(String json) {
        Gson gson = new Gson();
        patientInfoList = gson.fromJson(json, PatientInfoList.class);
        // Rows are appended to the list dealResult just cleared, so each search replaces the
        // previous results instead of adding to them.
        dataList.addAll(patientInfoList.data);
        setAdapterOrNotify();

    }


    private void setAdapterOrNotify() {
        // The adapter is created on the first result and bound to dataList; later results only
        // notify it.
        if (adapter == null) {
            adapter = new MyAdapter(dataList);
            listview.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event){
        if(event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
            // Key-down and repeat events for Enter are swallowed and the search runs on key-up
            // only, so one press sends one request.
            if(event.getAction() != KeyEvent.ACTION_UP){
                return true;
            }
            if(manager.isActive()){
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
            getDataByNameOrId(etPnamePid.getText().toString().trim());
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_right:
                // Clears any popup selection; addBtnP opens the entry screen without a patient.
                clickPatientInfo = null;
                addBtnP();

                break;
            case R.id.tv_editHospial:
                // Forwards the selected patient with chatType 1 and then closes this screen.
                switchActivity(InHospitalActivity.class, 1);
                finish();
                break;
            case R.id.ibtn_back://点击返回
                finish();
                break;
            case R.id.tv_back:
                finish();
                break;
            case R.id.rl_back:
                finish();
                break;
            case R.id.tv_inHospital://入院
                // Reached from the popup's only visible item: forwards the selected patient with
                // chatType 0, then closes this screen.
                switchActivity(InHospitalActivity.class, 0);
                finish();
                break;
            case R.id.btn_search:
                String katanaNo=etPnamePid.getText().toString().trim();
                hideKeyboard();
                getDataByNameOrId(katanaNo);
                break;
            case R.id.rl_home:
                Intent intent = new Intent(context, HomeActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.rl_back_finsh:
                // The dialog's background area closes it without starting anything.
                if(adb.isShowing() && adb != null ){
                    adb.dismiss();
                }
                break;
        }
    }

    private void addBtnP() {
        // Opens the entry screen with chatType 0 and the current type, copies key_flag from this
        // intent (0 if absent) and finishes, unlike switchActivity, which defaults key_flag to 10.
        Intent intent = new Intent(AddPatientActivity.this,InHospitalActivity.class);
        intent.putExtra("chatType",0);
        intent.putExtra("type",type);
        intent.putExtra("key_flag",getIntent().getIntExtra("key_flag",0));
        startActivity(intent);
        finish();
    }

    /**
     * 未查询到记录弹框
     */
    private void showAddPatientDialog() {
            adb = new DeleteDialog(context);
            adb.setContentView(R.layout.addpatient_dialog);
        // The trimmed search text is shown in tv_phone, and tv_name1 completes the sentence around
        // it according to type.
        searchContent = etPnamePid.getText().toString().trim();
            dialog_confirm = (Button) adb.findViewById(R.id.dialog_confirm);
            dialog_cancel = (Button) adb.findViewById(R.id.dialog_cancel);
            TextView tv_phone = (TextView) adb.findViewById(R.id.tv_phone);
            TextView tv_name1 = (TextView) adb.findViewById(R.id.tv_name1);
            rl_back_finsh = (RelativeLayout) adb.findViewById(R.id.rl_back_finsh);
            rl_back_finsh.setOnClickListener(this);
            tv_phone.setText(searchContent);
        if(type == 3){
            dialog_confirm.setText("办理随访");
            tv_name1.setText("的患者，是否为该患者办理随访?");
        }else{
            dialog_confirm.setText("办理住院");
            tv_name1.setText("的患者，是否为该患者办理住院?");
        }

            dialog_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirming starts manual entry for a new patient and finishes this activity
                    // before the dialog is closed.
                    addBtnP();
                    if(adb != null && adb.isShowing()){
                        adb.dismiss();
                    }
                }
            });
            dialog_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(adb != null && adb.isShowing()){
                        adb.dismiss();
                    }
                }
            });

            adb.show();
    }

    /**
     * 弹出popupwindow
     */
    private void showPopupWindow(AdapterView<?> parent, View view, int position) {
        int[] location = new int[2];
        // Only the vertical screen position of the pressed row is used to place the popup.
        view.getLocationOnScreen(location);
        View contentView = View.inflate(context, R.layout.item_popup_patient, null);
        LinearLayout ll_inHospital = (LinearLayout) contentView.findViewById(R.id.ll_inHospital);
        TextView tv_inHospital = (TextView) contentView.findViewById(R.id.tv_inHospital);
        LinearLayout ll_editHospial = (LinearLayout) contentView.findViewById(R.id.ll_editHospial);
        clickPatientInfo = null;
        // Kept for the popup's item click, which passes it on through switchActivity.
        clickPatientInfo = dataList.get(position);
        tv_inHospital.setOnClickListener(this);
        ll_editHospial.setOnClickListener(this);
        LinearLayout ll_outHospital = (LinearLayout) contentView.findViewById(R.id.ll_outHospital);
        LinearLayout ll_addSurgar = (LinearLayout) contentView.findViewById(R.id.ll_addSurgar);
        LinearLayout ll_suifang = (LinearLayout) contentView.findViewById(R.id.ll_suifang);
        LinearLayout ll_addOrder = (LinearLayout) contentView.findViewById(R.id.ll_addOrder);
        LinearLayout ll_editDoctor = (LinearLayout) contentView.findViewById(R.id.ll_editDoctor);
        LinearLayout ll_addCons = (LinearLayout) contentView.findViewById(R.id.ll_addCons);
        LinearLayout ll_delPatient = (LinearLayout) contentView.findViewById(R.id.ll_delPatient);
        LinearLayout ll_consultation = (LinearLayout) contentView.findViewById(R.id.ll_consultation);
        // 只保留入院项
        ll_inHospital.getChildAt(1).setVisibility(View.INVISIBLE);
        tv_inHospital.setVisibility(View.VISIBLE);
        ll_outHospital.setVisibility(View.GONE);
        ll_addSurgar.setVisibility(View.GONE);
        ll_editHospial.setVisibility(View.GONE);
        ll_addOrder.setVisibility(View.GONE);
        ll_editDoctor.setVisibility(View.GONE);
        ll_addCons.setVisibility(View.GONE);
        ll_suifang.setVisibility(View.GONE);
        ll_delPatient.setVisibility(View.GONE);
        ll_consultation.setVisibility(View.GONE);

        if(type == 3){
            tv_inHospital.setText("添加随访");
        }else{
            tv_inHospital.setText("录入患者");
        }
        popupWindow = new PopupWindow(contentView,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        // x is half the row width and y is 53 px above the row's top edge; for a 720 px row whose
        // top is at 400, the popup appears at (360, 347).
        popupWindow.showAtLocation(parent, Gravity.LEFT | Gravity.TOP, view.getWidth()/2,
                location[1] - 53);
    }

    /**
     * @param clazz  需要跳转的页面类对象
     * @param chatType 传给跳转页面的chatType
     */
    private void switchActivity(Class clazz, int chatType) {
        Intent intent = new Intent(context, clazz);
        intent.putExtra("clickPatientInfo", clickPatientInfo);
        intent.putExtra("chatType", chatType);
        intent.putExtra("type", type);

        // key_flag is passed through when this screen received one, otherwise 10 is sent.
        if(getIntent() != null && getIntent().hasExtra("key_flag")){
            intent.putExtra("key_flag",getIntent().getIntExtra("key_flag",0 ));
        }else {
            intent.putExtra("key_flag",10);
        }
        startActivity(intent);
        // Cleared after the launch so the same patient is not forwarded twice.
        clickPatientInfo = null;
    }




    /**
     * getView reads the outer dataList field directly, which is the same list passed to the
     * constructor.
     */
    private class MyAdapter extends ListViewBaseAdapter {
        public MyAdapter(List data) {
            super(data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A recycled row keeps its ViewHolder in the tag, so views are injected only once for
            // each inflated row.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_patient_list2, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            PatientInfo bean = dataList.get(position);

            viewHolder.tvUserName.setText(bean.username);
            viewHolder.tvPatientName.setText(bean.name);
            viewHolder.tvGender.setText(bean.sex);
            viewHolder.tvAge.setText(NativeMethodUtils.getAgeStr(bean.age));

            // Null parts are replaced with empty strings, writing back into the bean, so the
            // concatenated address never shows the text "null".
            if(bean.province == null)
                bean.province = "";
            if(bean.location == null)
                bean.location = "";
            viewHolder.tvAddress.setText(bean.province + bean.location);
            viewHolder.tvTel.setText(bean.hospitalname);
            // The status text depends only on type, not on any field of the row, because only
            // eligible patients are listed.
            if(type == 3){
                viewHolder.tvCurrStatus.setText("可办理随访");
            }else{
                viewHolder.tvCurrStatus.setText("可办理住院");
            }

            // Every row is forced to 45 dp, converted to pixels by UIUtils, whatever the inflated
            // layout specified.
            convertView.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    UIUtils.dip2px(45)));
            return convertView;
        }


        class ViewHolder {

            @ViewInject(R.id.tv_gender)
            TextView tvGender;
            @ViewInject(R.id.tv_age)
            TextView tvAge;
            @ViewInject(R.id.tv_address)
            TextView tvAddress;
            @ViewInject(R.id.tv_patientName)
            TextView tvPatientName;
            @ViewInject(R.id.tv_currStatus)
            TextView tvCurrStatus;
            @ViewInject(R.id.tv_tel)
            TextView tvTel;
            @ViewInject(R.id.tv_username)
            TextView tvUserName;

            public ViewHolder(View convertView) {
                // Binds the annotated TextViews from this row's view rather than from the
                // activity.
                x.view().inject(this, convertView);
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes any open popup so it does not stay on screen after the activity leaves the
        // foreground.
        dismissPopuWindow();
    }
}
