/*
 * Shows the hospitals a patient can be referred to (ywtype 2) or sent to for consultation (ywtype
 * 1), plus an own-hospital transfer entry at the top. initView reads the intent extras, picks a
 * search URL by ywtype and calls initHospitalData. The GET response is unwrapped, parseJson keeps
 * each relation that involves the current hospital and stores the other hospital in dataList, and
 * handler messages then refresh the list or show toasts. Tapping a hospital row or the
 * own-hospital entry opens DepartmentsActivity with the target hospital and patient ids, then
 * finishes this screen. A status msg of "500" instead offers a dialog that restarts the app from
 * SplashActivity.
 */
package com.selrovia.hospital.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selrovia.hospital.R;
import com.selrovia.hospital.adapter.ListViewBaseAdapter;
import com.selrovia.hospital.bean.HospitalRelation;
import com.selrovia.hospital.bean.PatientBeanList;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.util.AppManager;
import com.selrovia.hospital.util.ConnectionUtils;
import com.selrovia.hospital.util.LogUtil;
import com.selrovia.hospital.util.ToastShow;
import com.selrovia.hospital.util.UIUtils;
import com.selrovia.hospital.util.WifiUtils;
import com.selrovia.hospital.view.DeleteDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 转诊医院
 */
public class HospitalReferralActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "HospitalReferralActivit";
    @ViewInject(R.id.listview)
    private ListView listview;
    @ViewInject(R.id.rl_back)
    private RelativeLayout rl_back;
    private Context context;
    @ViewInject(R.id.progressBar)
    private ProgressBar progressBar;
    /**
     * One list instance shared by parseJson (which clears and refills it), MyAdapter (which reads
     * it in getView) and the item click listener (which looks up the tapped position); because the
     * adapter holds this same instance, notifyDataSetChanged is enough to show new content.
     */
    private List<HospitalRelation> dataList = new ArrayList<>();
    @ViewInject(R.id.tv_title_name)
    private TextView tv_title_name;
    @ViewInject(R.id.btn_right)
    private Button btn_right;
    @ViewInject(R.id.rl_home)
    private RelativeLayout rl_home;
    @ViewInject(R.id.iv_home)
    private ImageView iv_home;
    private MyAdapter adapter;
    private String url;
    private PatientBeanList.PatientBean patientInfo;
    @ViewInject(R.id.tv_doctor_hospital)
    private TextView tv_doctor_hospital;
    private int ywtype;//业务类型: 1 会诊, 2 转诊
    /**
     * Not used here beyond being passed through unchanged to DepartmentsActivity from the
     * own-hospital entry.
     */
    private int type;
    private String patientId;
    /**
     * groupid is fixed at 0 in initView and gtid is copied from the patient; both are forwarded
     * only as "tvgroupid" and "tvgtid".
     */
    private int groupid, gtid;
    @ViewInject(R.id.v1)
    private View view1;
    @ViewInject(R.id.tv_no_data)
    private TextView tvNoData;

    /**
     * Turns the result codes posted by the network callback and parseJson into UI updates; after
     * the switch the progress bar is hidden for every code, unless a case returns early.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 200:
                    // An empty list gets a toast and an early return, which also skips hiding the
                    // progress bar below.
                    if (dataList.size() == 0) {
                        Toast.makeText(HospitalReferralActivity.this, "没有父级医院可以会诊", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    setAdapterOrNotify();//适配器
                    break;
                case 300:
                    Toast.makeText(context, "获取数据格式有误", Toast.LENGTH_SHORT).show();
                    break;
                case 400:
                    Toast.makeText(context, "网络请求失败，请检查网络", Toast.LENGTH_SHORT).show();
                    break;
                case 600:
                    Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
                    break;
                case 500:
                    Toast.makeText(context, "没有可用的网络，请在网络正常的情况下重试", Toast.LENGTH_SHORT).show();
                    break;
                // Sent when the response data is an empty string. For consultation the empty-state
                // text appears only when the own-hospital entry is hidden, because otherwise that
                // entry stays selectable above the empty list.
                case 1300:
                    setAdapterOrNotify();//适配器
                    if (ywtype == 2) {
                        listview.setVisibility(View.GONE);
                        tvNoData.setVisibility(View.VISIBLE);
                        tvNoData.setText("当前没有可以转诊到医院科室，请添加可转诊到的上级或下级医院");
                    } else if (ywtype == 1) {
                        if (tv_doctor_hospital.getVisibility() == View.GONE) {
                            listview.setVisibility(View.GONE);
                            tvNoData.setVisibility(View.VISIBLE);
                            tvNoData.setText("当前没有可以接受会诊的医院");
                        }
                    }
                    break;
                case 1500:
                    Toast.makeText(context, "已经开启全院血糖管理,请您先重新登录", Toast.LENGTH_SHORT).show();
                    break;
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initView() {
        AppManager.getInstance().addActivity(this);//加入队列
        setContentView(R.layout.activity_manage_referral);
        x.view().inject(this);
        context = this;
        // ywtype picks the title, the search URL, the item-click rule and the extras sent on;
        // "type" is only carried forward.
        ywtype = getIntent().getIntExtra("ywtype", 0);
        type = getIntent().getIntExtra("type", 0);
        patientInfo = (PatientBeanList.PatientBean) getIntent().getSerializableExtra("clickPatientInfo");
        // "clickPatientInfo" must be present, since the patient is dereferenced here and later for
        // uid, gtid, uhid and zyid.
        LogUtil.d(TAG, "initView------: patientInfo" + patientInfo.toString());
        btn_right.setVisibility(View.GONE);
        if (ywtype == 2) {
            tv_title_name.setText("转诊医院");
            tv_doctor_hospital.setVisibility(View.VISIBLE);
            tv_doctor_hospital.setText("本院转科");
            view1.setVisibility(View.VISIBLE);
        } else if (ywtype == 1) {
            tv_title_name.setText("会诊医院");
            tv_doctor_hospital.setVisibility(View.VISIBLE);
            view1.setVisibility(View.VISIBLE);
            // For consultation, BaseApplication.isHasSugarManage == 1 hides the own-hospital
            // entry, which also decides whether the empty-list text is shown for code 1300.
            if (BaseApplication.isHasSugarManage == 1) {
                tv_doctor_hospital.setVisibility(View.GONE);
            }
            tv_doctor_hospital.setText("本院转科");
        }
        rl_back.setOnClickListener(this);
        btn_right.setOnClickListener(this);
        tv_doctor_hospital.setOnClickListener(this);
        // The home shortcut is offered only when both BaseApplication flags are 1 and roled is not
        // "1"; otherwise rl_home gets no listener.
        if (BaseApplication.isHasSugarManage == 1 && BaseApplication.isSugarManageDept == 1
                && !"1".equals(BaseApplication.roled)) {
            iv_home.setVisibility(View.VISIBLE);
            rl_home.setOnClickListener(this);
        }
        patientId = "" + patientInfo.uid;
        groupid = 0;
        gtid = patientInfo.gtid;
        if (ywtype == 2) {
            url = ReqUrl.ROOT_URL + "/Imgive/api/hospitalApi_searchReferralHospital.action?hospitalid="
                    + BaseApplication.hospitalid;
        } else if (ywtype == 1) {
            url = ReqUrl.ROOT_URL + "/Imgive/api/hospitalApi_searchConsultationHospital.action?hospitalid="
                    + BaseApplication.hospitalid;
        }
        Log.d(TAG, "initView:------ " + url);
        initHospitalData(url);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Restores the row selector and clears the own-hospital highlight, undoing what
                // the tv_doctor_hospital click sets.
                listview.setSelector(R.drawable.list_item_bg_color);
                tv_doctor_hospital.setBackgroundColor(UIUtils.getColor(R.color.white));
                HospitalRelation HospitalRelation = dataList.get(position);
                // For consultation, a row whose HospitalId equals its father hospital id is
                // refused with a toast and nothing is opened.
                if (ywtype == 1 && HospitalRelation.HospitalId.equals(HospitalRelation.getFatherHospitalId())) {
                    ToastShow.toastShow(HospitalReferralActivity.this, "不可会诊");
                    return;
                }
                Intent intent = new Intent(HospitalReferralActivity.this, DepartmentsActivity.class);
                // The id is sent as a String, the same type the own-hospital path sends through
                // BaseApplication.hospitalid.
                intent.putExtra("tohospitalId", HospitalRelation.HospitalId + "");
                int uhid = patientInfo.uhid;
                Log.d(TAG, "onClick: ----------" + uhid);
                intent.putExtra("key_uhid", uhid);
                intent.putExtra("ywtype", ywtype);
                // The chat room id from the incoming intent is passed on, with -1 when it was
                // absent.
                intent.putExtra("chatRoomId", getIntent().getIntExtra("chatRoomId", -1));
                startActivity(intent);
                finish();
            }
        });
    }


    /**
     * Shows the progress bar, then either posts 500 straight away when there is no network or
     * issues a GET whose callbacks report back only through handler codes.
     */
    public void initHospitalData(final String url) {
        progressBar.setVisibility(View.VISIBLE);
        if (WifiUtils.isNetConnected(context)) {
            LogUtil.d("", "url----------" + url);
            ConnectionUtils connectionUtils = new ConnectionUtils();
            connectionUtils.sendGetRequest(url, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        // The expected body is {"result": ...}, where result holds "status" (with
                        // "code" and "msg") and "data". Each level is read as a string and parsed
                        // again, so a missing key at any level throws JSONException and becomes
                        // code 300.
                        String string = new JSONObject(result).getString("result");
                        int code = new JSONObject(new JSONObject(string).getString("status"))
                                .getInt("code");
                        String msg = new JSONObject(new JSONObject(string).getString("status"))
                                .getString("msg");
                        String data = new String(new JSONObject(string).getString("data"));
                        if (1 == code) {
                            // Only an exactly empty data string takes this branch; any other text,
                            // such as "[]", goes to parseJson.
                            if (TextUtils.isEmpty(data) && "".equals(data)) {
                                handler.sendEmptyMessage(1300);
                            } else {
                                parseJson(data);//解析数据
                                handler.sendEmptyMessage(200);//更新ui
                            }
                            //总控开关
                            if (msg.equals("500")) {
                                showOutDialog();
                                handler.sendEmptyMessage(1500);
                            }
                        } else {
                            // Any code other than 1 is reported with the save-failure toast (600).
                            handler.sendEmptyMessage(600);
                        }
                    } catch (JSONException e) {
                        handler.sendEmptyMessage(300);
                        e.printStackTrace();
                    }

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    handler.sendEmptyMessage(400);
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }

                @Override
                public void onFinished() {

                }
            });

        } else {
            handler.sendEmptyMessage(500);
            return;
        }
    }

    //解析获得的数据
    private void parseJson(String data) {
        // Example with BaseApplication.hospitalid "5": a relation with father 5 and son 9 adds
        // hospital 9, and one with father 3 and son 5 adds hospital 3. A relation whose father and
        // son are both 5 is added twice. The ids are compared as strings through "" concatenation.
        Gson gson = new Gson();
        List<HospitalRelation> HospitalRelations = gson.fromJson(data, new TypeToken<List<HospitalRelation>>() {
        }.getType());
        dataList.clear();
        if (HospitalRelations == null || HospitalRelations.size() == 0) {
            // No handler case matches 700, so for a null or empty list only the progress bar is
            // hidden; dataList has already been cleared.
            handler.sendEmptyMessage(700);
            return;
        }
        //判断当前是否在父级 如果在不添加本家医院进去了,如果在子级医院 添加父级医院
        for (HospitalRelation HospitalRelation : HospitalRelations) {
            //说明当前在父级医院,添加子级医院进去
            if (("" + HospitalRelation.getFatherHospitalId()).equals(BaseApplication.hospitalid)) {
                HospitalRelation gr = new HospitalRelation(HospitalRelation, HospitalRelation.getSonHospitalId(), HospitalRelation.getSonHospitalName());
                dataList.add(gr);
            }
            //说明当前在子级医院,添加父级医院进去
            if (("" + HospitalRelation.getSonHospitalId()).equals(BaseApplication.hospitalid)) {
                HospitalRelation gr = new HospitalRelation(HospitalRelation, HospitalRelation.getFatherHospitalId(), HospitalRelation.getFatherHospitalName());
                dataList.add(gr);
            }
        }
        // The caller in onSuccess also sends 200 after this returns, so a successful parse
        // refreshes the list twice.
        handler.sendEmptyMessage(200);//更新ui
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.btn_right:
                ToastShow.toastShow(context, "该患者办理转诊信息提交成功，请耐心等待对方医院确认");
                break;
            case R.id.tv_doctor_hospital:
                // Highlights the own-hospital entry and blanks the list selector, the reverse of
                // the row click.
                tv_doctor_hospital.setBackgroundColor(UIUtils.getColor(R.color.click_back));
                listview.setSelector(R.color.white);
                Intent intent = new Intent(this, DepartmentsActivity.class);
                intent.putExtra("tohospitalId", BaseApplication.hospitalid);//当前医院的ID
                intent.putExtra("tohospitalname", BaseApplication.hospitalname);
                intent.putExtra("patientId", patientId);
                intent.putExtra("tvgroupid", groupid);
                intent.putExtra("tvgtid", gtid);
                intent.putExtra("index", 1);
                intent.putExtra("ywtype", ywtype);
                intent.putExtra("type", type);
                int uhid = patientInfo.uhid;
                Log.d(TAG, "onClick: ----------" + uhid);
                intent.putExtra("key_uhid", uhid);
                // Only referral (ywtype 2) adds the "zkorhz" and "zk_key" markers; both paths send
                // zyid.
                if (ywtype == 2) {
                    intent.putExtra("zkorhz", 2);
                    intent.putExtra("zk_key", "2");
                    intent.putExtra("zyid", patientInfo.zyid);
                } else {
                    intent.putExtra("zyid", patientInfo.zyid);
                }
                startActivity(intent);
                finish();
                break;
            case R.id.rl_home:
                startActivity(new Intent(context, HomeActivity.class));
                finish();
                break;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen, and false is returned for every key, including back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }


        return false;
    }

    /**
     * The first call binds a new adapter to dataList; later calls only notify, which is enough
     * because the list instance never changes.
     */
    private void setAdapterOrNotify() {
        if (adapter == null) {
            adapter = new MyAdapter(dataList);
            listview.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        progressBar.setVisibility(View.GONE);
    }


    class MyAdapter extends ListViewBaseAdapter {
        public MyAdapter(List mDatas) {
            super(mDatas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            // Reads dataList directly rather than the list given to the superclass; both are the
            // same instance.
            HospitalRelation HospitalRelation = dataList.get(position);
            // Inflates a row only when there is no recycled view, and keeps its TextView in a
            // Holder tag so reused rows skip findViewById.
            if (convertView == null) {
                holder = new Holder();
                convertView = View.inflate(context, R.layout.item_shift_hospital, null);
                holder.textView = (TextView) convertView.findViewById(R.id.tv_hospital);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.textView.setText(HospitalRelation.HospitalName);
            return convertView;
        }

        class Holder {
            TextView textView;
        }
    }

    private Button dialog_confirm;
    private Button dialog_cancel;

    //显示总控Dialog
    private void showOutDialog() {
        // Confirm kills every activity registered with AppManager, starts SplashActivity and sets
        // BaseApplication.serviceFlag. The cancel button is hidden, so confirm is the only button
        // shown on the dialog.
        final DeleteDialog deleteDialog2 = new DeleteDialog(this);
        deleteDialog2.setContentView(R.layout.layout_dialog);
        TextView content = (TextView) deleteDialog2.findViewById(R.id.content);
        TextView title = (TextView) deleteDialog2.findViewById(R.id.title);
        title.setTextColor(UIUtils.getColor(R.color.hongse));
        content.setText("全员血糖管理已经关闭,请您先重新登录!");
        content.setTextColor(UIUtils.getColor(R.color.hongse));
        dialog_confirm = (Button) deleteDialog2.findViewById(R.id.dialog_confirm);
        dialog_cancel = (Button) deleteDialog2.findViewById(R.id.dialog_cancel);
        dialog_confirm.setText("重新登录");
        dialog_cancel.setVisibility(View.GONE);
        dialog_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppManager.getInstance().killAllActivity();
                Intent intent = new Intent(context, SplashActivity.class);
                startActivity(intent);
                finish();
                BaseApplication.serviceFlag = true;
                if (deleteDialog2.isShowing()) {
                    if (null != deleteDialog2)
                        deleteDialog2.dismiss();
                }
            }
        });
        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (deleteDialog2.isShowing()) {
                    if (null != deleteDialog2)
                        deleteDialog2.dismiss();
                }
            }
        });

        deleteDialog2.show();
    }

}
