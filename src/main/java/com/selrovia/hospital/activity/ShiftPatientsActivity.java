/*
 * Lets the user move a patient, passed in through the starting Intent, to another attending doctor
 * of the current department. onCreate shows the patient and calls initDoctorData, which fetches
 * the department's doctors. When that succeeds, the doctors are parsed into doctorBeanList and
 * message 200 is posted, and handling it builds MyAdapter. Only one doctor is chosen at a time, in
 * clickDoctorBean: getView defaults it to the patient's current doctor, a tap replaces it and a
 * fling clears it. lastview holds the highlighted row so that the old highlight can be reset. The
 * right button calls sendGetData, which sends the choice and closes the screen on success. Every
 * network outcome is posted as a numbered message to handler, which shows the toasts and updates
 * the views.
 */
package com.selrovia.hospital.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selrovia.hospital.R;
import com.selrovia.hospital.adapter.ListViewBaseAdapter;
import com.selrovia.hospital.bean.DoctorBeanList;
import com.selrovia.hospital.bean.PatientInfo;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.util.AppManager;
import com.selrovia.hospital.util.ConnectionUtils;
import com.selrovia.hospital.util.WifiUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ShiftPatientsActivity extends BaseActivity implements View.OnClickListener{

    @ViewInject(R.id.rl_back) private RelativeLayout rl_back;
    @ViewInject(R.id.tv_back) private TextView tvBack;
    @ViewInject(R.id.iv_home) private ImageView iv_home;
    @ViewInject(R.id.btn_right) private Button btnRight;
    @ViewInject(R.id.ibtn_back) private ImageButton ibtnBack;
    @ViewInject(R.id.tv_patientName) private TextView tvPatientName;
    @ViewInject(R.id.tv_docName) private TextView tvDocName;
    @ViewInject(R.id.tv_bed_num) private TextView tvBedNum;
    @ViewInject(R.id.listview) private ListView listview;
    @ViewInject(R.id.progressBar) private ProgressBar progressBar;
    /*标题*/
    @ViewInject(R.id.tv_title_name) private TextView tvTitleName;
    @ViewInject(R.id.rl_home) private RelativeLayout rl_home;

    /**
     * Patient being moved, read from the Intent in onCreate; its uhid, zystatus and doctid feed
     * the save request and the default selection.
     */
    private PatientInfo patientInfo;
    private Context context;
    private MyAdapter adapter;
    private int zyType;

    /**
     * Parsed response of the doctor list; getView and the item click listener both index its data
     * list by row position, so it must be set before the adapter is built.
     */
    private DoctorBeanList doctorBeanList;
    /**
     * Doctor that Save will send; null means nothing is chosen, and sendGetData then refuses with
     * a toast.
     */
    private DoctorBeanList.DoctorBean clickDoctorBean;
    /**
     * Row view currently drawn as selected; once set it is never reset to null, which also stops
     * getView from applying the default choice again.
     */
    private View lastview;


    /**
     * Gson maps the whole inner result object, status included, onto DoctorBeanList and replaces
     * the previous reference.
     */
    private void parseJson(String result) {
        Gson gson=new Gson();
        doctorBeanList = gson.fromJson(result, DoctorBeanList.class);
    }

    /**
     * Sends the chosen doctor in a GET with uhid, zystatus and doctid. If status.code inside
     * result is 1, message 100 is posted; any other code posts 600, unparsable JSON 300, a failed
     * request 400 and no network 500.
     */
    private void sendGetData(){
        if (clickDoctorBean==null){
            Toast.makeText(context,"请选择主治医生",Toast.LENGTH_SHORT).show();
            return;
        }

       if (WifiUtils.isNetConnected(context)){
           String url = ReqUrl.ROOT_URL +
                   "/Imgive/api/doctorApi_editResponsibledoctor.action?uhid="
                   +patientInfo.uhid+"&zystatus="+patientInfo.zystatus+ "&doctid="+clickDoctorBean.doctid ;
           LogUtil.d("--------"+url);
           ConnectionUtils connectionUtils = new ConnectionUtils();
           connectionUtils.sendGetRequest(url, new Callback.CommonCallback<String>() {
               @Override
               public void onSuccess(String s) {
                   try {
                       LogUtil.d("-------result"+s);
                       JSONObject jsonObject=new JSONObject(s);
                       String result = jsonObject.getString("result");
                       // result and status are taken with getString and parsed again, so both
                       // nested levels are read from their text form.
                       JSONObject jsonObject1=new JSONObject(result);
                       JSONObject status=new JSONObject(jsonObject1.getString("status"));
                       int code = status.getInt("code");
                       if (1==code){
                           handler.sendEmptyMessage(100);
                       }else {
                           handler.sendEmptyMessage(600);
                       }
                   } catch (JSONException e) {
                       handler.sendEmptyMessage(300);
                       e.printStackTrace();
                   }


               }
               @Override
               public void onError(Throwable throwable, boolean b) {
                   handler.sendEmptyMessage(400);
               }
               @Override
               public void onCancelled(CancelledException e) {

               }
               @Override
               public void onFinished() {

               }
           });


       }else {
           handler.sendEmptyMessage(500);
       }

    }

    /*初始化或刷新adapter*/
    private void setAdapterOrNotify() {
        // The adapter is created on the first successful load; later loads only ask the existing
        // adapter to redraw.
        if (adapter == null) {
            adapter = new MyAdapter(doctorBeanList.data);
            listview.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /*请求医生数据*/
    public void initDoctorData() {
        // The spinner is hidden again by message 200, when the list arrives, or 700 when the
        // server refuses it.
        progressBar.setVisibility(View.VISIBLE);
        if (WifiUtils.isNetConnected(context)){
            // Loads every doctor of the department held in BaseApplication.deptId; the reply uses
            // the same result/status/code layout as the save request.
            String url = ReqUrl.ROOT_URL +  "/Imgive/api/doctorApi_getDoctorsByBranch.action?ksid="+
                    BaseApplication.deptId;
            LogUtil.d("-------获取科室所有的医生"+url);
            ConnectionUtils connectionUtils = new ConnectionUtils();
            connectionUtils.sendGetRequest(url, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    try {
                        LogUtil.i("result="+s);
                        JSONObject jsonObject=new JSONObject(s);
                        String result = jsonObject.getString("result");
                        JSONObject jsonObject1=new JSONObject(result);
                        JSONObject status=new JSONObject(jsonObject1.getString("status"));
                        int code = status.getInt("code");
                        if (1==code){
                            // The inner result text, not the outer object, goes to Gson, so
                            // DoctorBeanList is shaped like the object that holds status and data.
                            parseJson(result);    //解析json数据,显示数据

                            handler.sendEmptyMessage(200);
                        }else {
                            handler.sendEmptyMessage(700);
                        }
                    } catch (JSONException e) {
                        handler.sendEmptyMessage(300);
                        e.printStackTrace();
                    }


                }
                @Override
                public void onError(Throwable throwable, boolean b) {
                    handler.sendEmptyMessage(400);
                }
                @Override
                public void onCancelled(CancelledException e) {

                }
                @Override
                public void onFinished() {

                }
            });

        }else {
            handler.sendEmptyMessage(500);
        }



    }

    /*点击事件*/
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Any of the three back controls only closes this screen; nothing is saved.
            case R.id.ibtn_back:
            case R.id.rl_back:
            case R.id.tv_back:
            /*返回*/
                finish();
                break;
            case R.id.btn_right:       //保存
              sendGetData();
                break;
            // Reachable only when onCreate attached this listener under the sugar-management
            // condition.
            case R.id.rl_home:      //返回首页
                Intent intent=new Intent(context,HomeActivity.class);
                startActivity(intent);
                finish();
                break;
        }

    }

    /**
     * Holds one row's doctor name and check mark; xUtils fills the annotated fields from the row
     * layout.
     */
    class ViewHolder {
        @ViewInject(R.id.tv_doctor) TextView tvDoctor;
        @ViewInject(R.id.iv_select) ImageView ivSelect;

        public ViewHolder(View view){
            x.view().inject(this,view);
        }

    }

    class MyAdapter extends ListViewBaseAdapter {

        public MyAdapter(List list) {
            super(list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder=null;
            // Rows are recycled: a new row is inflated and tagged with its holder only when no old
            // view is passed in.
            if (convertView==null){
                convertView = View.inflate(context, R.layout.item_shift_doctor,null);
                viewHolder= new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Reads doctorBeanList.data directly rather than the list handed to the constructor.
            DoctorBeanList.DoctorBean doctorBean = doctorBeanList.data.get(position);
            viewHolder.tvDoctor.setText(doctorBean.doctname);
            // Makes the patient's current doctor the default choice while nothing has been chosen,
            // so saving without tapping a row sends the current doctor again. The chosen doctor's
            // row is marked. lastview keeps this row so the click handler can clear its highlight
            // later.
            if (clickDoctorBean==null&&lastview==null&&!TextUtils.isEmpty(patientInfo.doctid)&&patientInfo.doctid.equals(doctorBean.doctid)){
                clickDoctorBean = doctorBean;    //默认选中
            }
            // Identity comparison: only the object stored in clickDoctorBean is marked, and every
            // other row is reset, which removes a highlight left on a recycled view.
            if (clickDoctorBean==doctorBean){
                viewHolder.ivSelect.setVisibility(View.VISIBLE);
                viewHolder.tvDoctor.setTextColor(getResources().getColor(R.color.qianlan));
                lastview=convertView;
            }else {
                viewHolder.ivSelect.setVisibility(View.GONE);
                viewHolder.tvDoctor.setTextColor(getResources().getColor(R.color.black));
            }


            return convertView;
        }
    }



    /*********************************************    生命周期方法      ***********************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_shift_patient);
        x.view().inject(this);
        this.context=this;
         /*获取传递过来的值*/
        patientInfo = (PatientInfo) getIntent().getSerializableExtra("clickPatientInfo");   //拿到传递过来的病人信息
        zyType = getIntent().getIntExtra("chatType", 0);//由哪个界面跳转过来的标记

        /*部分初始化*/
        String bedNum=TextUtils.isEmpty(patientInfo.bednumber)?"":patientInfo.bednumber;
        tvBedNum.setText(bedNum);
        String name = TextUtils.isEmpty(patientInfo.name)?"":patientInfo.name;
        tvPatientName.setText(name);
        /*-------------------控件初始化完毕------------------------*/
        /*按钮响应*/
        ibtnBack.setOnClickListener(this);
        rl_back.setOnClickListener(this);
        tvBack.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        /*给首页设置监听*/
        if (BaseApplication.isHasSugarManage==1&&BaseApplication.isSugarManageDept==1&&!"1".equals(BaseApplication.roled)){
            iv_home.setVisibility(View.VISIBLE);
            rl_home.setOnClickListener(this);
        }
        /*设置标题*/
        StringBuilder builder = new StringBuilder("转移患者");
        // For a patient named X the title reads 转移患者-X; with no name it is just 转移患者.
        String names = TextUtils.isEmpty(patientInfo.name)?"":"-"+patientInfo.name;
        tvTitleName.setText(builder.append(names).toString());
        /*------------------------------------------*/

        initDoctorData();
        //给listview绑定listiner
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Position i indexes doctorBeanList.data, the same list getView draws from.
                clickDoctorBean = doctorBeanList.data.get(i);   //选中的医生
                // The name label changes only on a tap; the default choice made in getView leaves
                // it unchanged.
                tvDocName.setText(clickDoctorBean.doctname);

                ViewHolder viewHolder= (ViewHolder) view.getTag();
                viewHolder.tvDoctor.setTextColor(getResources().getColor(R.color.qianlan));
                viewHolder.ivSelect.setVisibility(View.VISIBLE);

                // The earlier row is reset only if it is not the row just tapped, so tapping the
                // selected row again keeps it marked.
                if (lastview != null&&lastview != view) {
                    ViewHolder   viewHolder1= (ViewHolder) lastview.getTag();
                    viewHolder1.ivSelect.setVisibility(View.GONE);
                    viewHolder1.tvDoctor.setTextColor(getResources().getColor(R.color.black));
                }
                lastview=view;
            }
        });
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // A fling drops the choice and its highlight, so Save then asks for a new pick.
                // Because lastview stays set, getView does not restore the patient's current
                // doctor as the default.
                if (i == SCROLL_STATE_FLING&&lastview!=null) {
                    ViewHolder viewHolder1 = (ViewHolder) lastview.getTag();
                    viewHolder1.ivSelect.setVisibility(View.GONE);
                    viewHolder1.tvDoctor.setTextColor(getResources().getColor(R.color.black));
                    clickDoctorBean=null;    //此处清空选中
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });

    }

    /*=========================消息处理================================*/

    private  Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);

            // Codes: 100 save succeeded, 200 doctors loaded, 300 bad JSON, 400 request failed, 500
            // no network, 600 save refused, 700 doctor list refused. Only 200 and 700 hide the
            // progress bar.
            switch (msg.what){

                case 100:
                    Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();

                    // A successful save closes the screen right after the toast.
                    finish();
                    break;

                case 200:

                    progressBar.setVisibility(View.GONE);

                    setAdapterOrNotify();    //设置数据适配器动态刷新

                    break;

                case 500:    //网络错误
                    Toast.makeText(context, "没有可用的网络，请在网络正常的情况下重试",
                            Toast.LENGTH_SHORT).show();
                    break;

                case 400:    //请求错误
                    Toast.makeText(context, "网络请求失败，请检查网络", Toast.LENGTH_SHORT).show();
                    break;

                case 300:    //数据解析失败
                    Toast.makeText(context, "获取数据格式有误", Toast.LENGTH_SHORT).show();
                    break;
                case 600:        //服务器端返回失败
                    Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
                    break;
                case 700:        //获取医生列表失败
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(context, "获取医生列表失败", Toast.LENGTH_SHORT).show();
                    break;

            }

        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the screen here; the method returns false for every key and never
        // calls the superclass.
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:

                finish();

                break;

        }

        return false;
    }

}
