/*
 * Shows the departments of a target hospital and lets a doctor start a hospital referral, a
 * department transfer or a consultation for one patient. initView reads the patient and mode from
 * the launching Intent and loads the department list with a GET request. initDepartData parses
 * that list into dataList, and the Handler draws it on the main thread. Tapping a row opens a
 * confirm dialog, which sends a create request through sendGetData. The overridden dealResult
 * turns each reply into a toast or a Handler code. The fields ywtype, zkorhz, uhid, roomId and
 * toHospitalUrl link these steps, and the row tap must come before the dialog.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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
import com.selrovia.hospital.bean.DepartmentBean;
import com.selrovia.hospital.bean.OpenChatBean;
import com.selrovia.hospital.bean.PatientBeanList;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.util.AppManager;
import com.selrovia.hospital.util.ConnectionUtils;
import com.selrovia.hospital.util.GsonUtils;
import com.selrovia.hospital.util.LogUtil;
import com.selrovia.hospital.util.StringUtils;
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
 * The mode comes from two Intent extras. ywtype 1 means a consultation (会诊). ywtype 2 with zkorhz
 * 2 means a department transfer (转科). Any other ywtype 2 means a hospital referral (转诊). Titles,
 * dialog text, request URLs and toasts all branch on this pair.
 */
public class DepartmentsActivity extends BaseActivity implements OnClickListener {

    @ViewInject(R.id.rl_back)
    private RelativeLayout rl_back;
    @ViewInject(R.id.listview)
    private ListView listview;
    private MyAdapter adapter;
    /**
     * This one list instance backs the adapter and holds the parsed departments. Dialog callbacks
     * index into it by row position, so it is cleared and refilled in place and never replaced.
     */
    private List<DepartmentBean> dataList = new ArrayList<>();
    @ViewInject(R.id.tv_title_name)
    private TextView tv_title_name;
    private String url;
    @ViewInject(R.id.iv_home)
    private ImageView iv_home;
    @ViewInject(R.id.rl_home)
    private RelativeLayout rl_home;

    private Button dialog_confirm;
    private Button dialog_cancel;
    private Context context;
    /**
     * This field is static, so its value is shared across instances. If newRoled is neither 1 nor
     * 2, it keeps whatever an earlier instance set.
     */
    private static int addsf = 0;
    private BaseApplication app;
    private String choose_ksid;
    private int uhid;
    private String toHospitalUrl;
    private int zkorhz;
    private static final String TAG = "DepartmentsActivity";
    private String create;
    /**
     * This id is appended as chatroomId to every create request. It stays -1 when the launching
     * Intent carries no chatRoomId extra.
     */
    private int roomId = -1;
    private String addBranch;
    private int gtid;
    private String uid;
    private int ywtype;
    private int groupid;
    private String patientId;
    private String tohospitalId;
    private PatientBeanList.PatientBean clickPatientBean;
    private int zyid;
    private int type;
    private String tohospitalname;
    private int index;
    private int tvgtid;
    private int tvgroupid;
    @ViewInject(R.id.progressBar)
    private ProgressBar progressBar;
    /**
     * This holds the last referral-history URL. dealResult finds that reply by comparing the two
     * strings, and until a history check runs the field is null and the comparison fails.
     */
    private String doctorApi_getReferralList;
    @ViewInject(R.id.tv_doctor_hospital)
    private TextView tv_doctor_hospital;
    @ViewInject(R.id.v1)
    private View view1;
    @ViewInject(R.id.tv_no_data)
    private TextView tvNoData;
    @ViewInject(R.id.btn_right)
    private Button btn_right;
    /**
     * The row position is kept here between the tap and the history dialog. The check request
     * answers asynchronously, so the position has no other way to reach the confirm handler.
     */
    private int zhuanZhenSelect;

    /**
     * Back only closes this screen, while home opens HomeActivity and then closes it. btn_right is
     * registered but hidden in initView, and it falls through to the default case.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.rl_home:
                startActivity(new Intent(context, HomeActivity.class));
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * getView reads from the dataList field, not from the list handed to the superclass.
     * setAdapterOrNotify passes that same dataList, so both refer to one list.
     */
    class MyAdapter extends ListViewBaseAdapter {

        public MyAdapter(List list) {
            super(list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            ViewHolder holder;
            DepartmentBean bean = dataList.get(position);

            // Recycled rows reuse the ViewHolder stored as a tag. Only new rows are inflated and
            // have their TextView looked up.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_shift_hospital, null);
                holder = new ViewHolder();

                holder.tv_ks = (TextView) convertView.findViewById(R.id.tv_hospital);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tv_ks.setText(bean.getKsname());

            return convertView;
        }

        class ViewHolder {
            /**
             * 科室名称
             */
            TextView tv_ks;

        }

    }

    /**
     * The Handler is built without an explicit Looper, so it binds to the thread that creates the
     * activity. Messages sent from the network callback are therefore handled on that thread,
     * where views may be touched. Codes 100–610 cover generic load outcomes, and codes 1100 and
     * above cover business results.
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
                    setAdapterOrNotify();
                    break;
                case 300:
                    Toast.makeText(context, "获取数据格式有误", Toast.LENGTH_SHORT).show();
                    break;
                case 400:
                    Toast.makeText(context, "网络请求失败，请检查网络", Toast.LENGTH_SHORT).show();
                    break;
                case 500:
                    Toast.makeText(context, "没有可用的网络，请在网络正常的情况下重试", Toast.LENGTH_SHORT).show();
                    break;
                case 600:
                    Toast.makeText(context, "获取数据失败", Toast.LENGTH_SHORT).show();
                    break;
                case 610:
                    Toast.makeText(context, "暂无数据", Toast.LENGTH_SHORT).show();
                    break;
                // For a consultation this case returns before finish(). The screen stays open and
                // the progress bar is not hidden by the code after the switch.
                case 1100://转诊成功
                    if (ywtype == 1) {
                        Toast.makeText(context, "会诊发起成功,请等待对方医院接受", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        if (zkorhz == 2) {
                            Toast.makeText(context, "转科成功,请等待对方科室接收", Toast.LENGTH_SHORT).show();
                            //发送取消广播
                            Intent cancel = new Intent("com.selrovia.hospital.cancelmsg.receiver");
                            cancel.putExtra("cancelUid", uid);
                            sendBroadcast(cancel);
                        } else {
                            Toast.makeText(context, "转诊成功,请等待对方医院接收", Toast.LENGTH_SHORT).show();
                        }
                    }
                    finish();
                    break;
                case 1200://转诊失败
                    if (ywtype == 1) {
                        Toast.makeText(context, "院外会诊失败", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "转诊失败", Toast.LENGTH_SHORT).show();
                    }
                    return;
                // The adapter is created first so the list reflects the now-empty data. Then the
                // list is swapped for the empty-state text. For a consultation this happens only
                // while tv_doctor_hospital is visible, and initView sets it to GONE.
                case 1300://当前医院无科室
                    setAdapterOrNotify();
                    if (ywtype == 2) {
                        listview.setVisibility(View.GONE);
                        tvNoData.setVisibility(View.VISIBLE);
                        if (zkorhz == 2) {
                            tvNoData.setText("当前医院科室为空，不能转科");
                        } else {
                            tvNoData.setText("当前医院科室为空，不能转诊");
                        }
                        return;
                    } else if (ywtype == 1) {
                        if (tv_doctor_hospital.getVisibility() != View.GONE) {
                            listview.setVisibility(View.GONE);
                            tvNoData.setVisibility(View.VISIBLE);
                            tvNoData.setText("当前没有可以接受会诊的科室");
                            return;
                        }
                    }

                    break;
                case 1400://会诊重复请求
                    Toast.makeText(context, "已经向此科室发起过会诊了!", Toast.LENGTH_SHORT).show();
                    return;
                case 1500://会诊中
                    Toast.makeText(context, "会诊中,不可以再次发起会诊", Toast.LENGTH_SHORT).show();
                    return;
                case 1600://住院中
                    Toast.makeText(context, "在此科室住院中,不能发起会诊", Toast.LENGTH_SHORT).show();
                    return;
                case 1700://住院中,不能转诊
                    Toast.makeText(context, "在此科室住院中,不能发起转诊", Toast.LENGTH_SHORT).show();
                    return;
                case 1800://转诊中
                    if (zkorhz == 2) {
                        Toast.makeText(context, "已经向此科室发起过转科，等待对方接受!", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "已经向此医院发起过转诊，等待对方接受", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2010://http服务器有错误码
                    // obj carries the server's msg string, which initDepartData sets before
                    // sending this code.
                    String errorMessage = (String) msg.obj;
                    Toast.makeText(DepartmentsActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                    break;
            }
            // Only cases that end with break reach this point. Cases that return leave the
            // progress bar as it was.
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    };

    /**
     * 解析json数据
     */
    private void parseJson(String result) {
        Log.d(TAG, "parseJson: -------------" + result);
        Gson gson = new Gson();
        java.lang.reflect.Type type = new TypeToken<List<DepartmentBean>>() {
        }.getType();
        List<DepartmentBean> list = gson.fromJson(result, type);
        dataList.clear();

        if (list == null || list.isEmpty()) {
            handler.sendEmptyMessage(610);
            return;
        } else if (list == null || list.size() == 0) {
            return;
        }
        dataList.addAll(list);

        // A non-empty list sends 200 so that the Handler builds or refreshes the adapter on the
        // main thread.
        handler.sendEmptyMessage(200);
    }

    /**
     * This turns an open-chat reply into navigation. It takes gtid from the reply's data field.
     * When gtid is 0, it reports success through code 1100 and closes. Otherwise it opens
     * ChatDetailActivity with the patient bean updated for that chat and closes this screen.
     */
    private void processChatData(String result) {
        OpenChatBean mOpenBean = GsonUtils.changeGsonToBean(result, OpenChatBean.class);
        if (mOpenBean.data != 0 || !"".equals(mOpenBean.data)) {
            gtid = mOpenBean.data;
        }
        if (gtid == 0) {
            handler.sendEmptyMessage(1100);
            DepartmentsActivity.this.finish();
        } else {
            Intent intent = new Intent(context, ChatDetailActivity.class);
            if (clickPatientBean != null) {
                clickPatientBean.gtid = gtid;
                // Types 1 and 4 clear the group and mark the current user as setdoctid. Type 2
                // moves the user into doctid and clears setdoctid.
                if (type == 1 || type == 4) {
                    clickPatientBean.groupid = "";
                    clickPatientBean.setdoctid = BaseApplication.useid;
                } else if (type == 2) {
                    clickPatientBean.setdoctid = null;
                    clickPatientBean.doctid = BaseApplication.useid;
                }
                clickPatientBean.smalltype = 1;
                intent.putExtra("jump", 1);
                intent.putExtra("clickPatientBean", clickPatientBean);

            }
            intent.putExtra("chatType", 2);
            intent.putExtra("index", 1);

            DepartmentsActivity.this.startActivity(intent);
            Toast.makeText(context, "会诊发起成功,请等待医院接收", Toast.LENGTH_SHORT).show();
            DepartmentsActivity.this.finish();
        }

    }

    /**
     * The adapter is created lazily on the first call and only notified after that. This works
     * because dataList is the same instance the adapter holds. progressBar must already be
     * injected, because it is used here without a null check.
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

    /**
     * The dialog reuses one layout for every mode. Transfer and referral show a yes/no question.
     * Consultation renames the title and shows edit_txt for the reason. The bean is read from
     * dataList when confirm is pressed, not when the dialog opens.
     */
    private void showHospitalDialog(final int position) {
        final DeleteDialog deleteDialog = new DeleteDialog(this);
        deleteDialog.setContentView(R.layout.layout_dialog);
        dialog_confirm = (Button) deleteDialog.findViewById(R.id.dialog_confirm);
        dialog_cancel = (Button) deleteDialog.findViewById(R.id.dialog_cancel);
        TextView title1 = (TextView) deleteDialog.findViewById(R.id.content);
        TextView title = (TextView) deleteDialog.findViewById(R.id.title);
        final EditText edit_txt = (EditText) deleteDialog.findViewById(R.id.edit_txt);
        if (ywtype == 2) {
            if (zkorhz == 2) {
                title1.setText("该患者是否办理转科?");
            } else {
                title1.setText("该患者是否办理转诊?");
            }
        } else if (ywtype == 1) {
            title.setText("会诊原因");
            title1.setVisibility(View.GONE);
            edit_txt.setVisibility(View.VISIBLE);
        }
        dialog_confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String dmid = BaseApplication.dmid;
                String deptId = BaseApplication.deptId;
                DepartmentBean bean = dataList.get(position);
                // Concatenating with an empty string turns the department id into text for the
                // query.
                choose_ksid = bean.getKsid() + "";
                String ksname = bean.getKsname();
                int hospitalid = bean.getHospital().getHospitalid();
                String s = hospitalid + "";

                // Both branches build the same createReferral URL, so transfer and referral differ
                // here only in the dialog text.
                if (ywtype == 2) {//转诊
                    if (zkorhz == 2) {
                        toHospitalUrl = ReqUrl.ROOT_URL + "/Imgive/api/patientInHospitalApi_createReferral.action?uhid=" + uhid + "&doctid=" + BaseApplication.useid + "&ksid=" + choose_ksid + "&hospitalid=" + s;
                    } else {
                        toHospitalUrl = ReqUrl.ROOT_URL + "/Imgive/api/patientInHospitalApi_createReferral.action?uhid=" + uhid + "&doctid=" + BaseApplication.useid + "&ksid=" + choose_ksid + "&hospitalid=" + s;
                    }
                } else if (ywtype == 1) {//会诊
                    // Of all the query values, only the free-text reason goes through
                    // StringUtils.urlEncoder.
                    toHospitalUrl = ReqUrl.ROOT_URL + "/Imgive/api/doctorApi_createConsultation.action?uhid=" + uhid + "&doctid=" + BaseApplication.useid + "&ksid=" + choose_ksid + "&reason=" + StringUtils.urlEncoder(edit_txt.getText().toString());

                }
                Log.d(TAG, "onClick:ywtype ---------" + ywtype);
                Log.d(TAG, "onClick:toHospitalUrl--------" + toHospitalUrl);
                progressBar.setVisibility(View.VISIBLE);
                // The room id is appended last. With no chatRoomId extra, this sends
                // chatroomId=-1.
                sendGetData(toHospitalUrl + "&chatroomId=" + roomId);


                // The dialog closes only after the request has been sent.
                if (deleteDialog != null && deleteDialog.isShowing()) {
                    deleteDialog.dismiss();
                }

            }
        });
        dialog_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (deleteDialog != null && deleteDialog.isShowing()) {
                    deleteDialog.dismiss();
                }

            }
        });
        deleteDialog.show();
    }

    /**
     * The spinner is hidden first, because every path below ends the pending request. A
     * history-check reply opens the follow-up dialog. Otherwise status "ok" with state 1 means
     * success. Status codes "100" to "500" with empty data map to Handler codes 1400 to 1800, and
     * anything else maps to 1200. For example, status "300" with data "" sends 1600, which shows a
     * toast that the patient is hospitalised in that department.
     */
    @Override
    public void dealResult(String result, int state, String status, String data, String url) {

        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        LogUtil.d(TAG, "---------dealResult: " + result.toString());
        if (url.equals(doctorApi_getReferralList)) {
            // StringUtils.getString wraps status before the comparison with "true", and the plain
            // equals calls below do not.
            if (StringUtils.getString(status).equals("true")) {
                // A status of "true" means an earlier referral exists, so the dialog asks whether
                // to send another one.
                showShiFouZhuanZhen(1);
            } else {
                showShiFouZhuanZhen(0);
            }

            return;
        }
        if (status.equals("ok") && state == 1) {

            if (ywtype == 1) {
                Toast.makeText(context, "会诊发起成功,请等待医院接收", Toast.LENGTH_SHORT).show();
                finish();
            } else if (ywtype == 2) {
                if (zkorhz == 2) {
                    Toast.makeText(context, "转科成功，请等待其他科室接受", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "转诊成功，请等待其他医院接受", Toast.LENGTH_SHORT).show();
                }
                finish();
            } else {
                // This case is reached only when ywtype is neither 1 nor 2. The Handler's 1100
                // case then takes its non-consultation branch.
                handler.sendEmptyMessage(1100);
            }

        } else if (state == 0 && data.equals("")) {
            Toast.makeText(this, status, Toast.LENGTH_SHORT).show();
        } else if (status.equals("100") && data.equals("")

                ) {
            handler.sendEmptyMessage(1400);
        } else if (status.equals("200") && data.equals("")) {
            handler.sendEmptyMessage(1500);
        } else if (status.equals("300") && data.equals("")) {
            handler.sendEmptyMessage(1600);
        } else if (status.equals("400") && data.equals("")) {
            handler.sendEmptyMessage(1700);
        } else if (status.equals("500") && data.equals("")) {
            handler.sendEmptyMessage(1800);
        } else {
            handler.sendEmptyMessage(1200);
        }
    }

    /**
     * This applies the same error mapping as dealResult, then chains requests on success. A create
     * reply yields the room id. The create-referral or consultation request is then sent with that
     * id. When that URL comes back, the addBranch request is sent. Each success also shows the
     * mode's toast and closes the screen.
     */
    public void dealResult2(String result, int state, String status, String data, String url) {
        LogUtil.d(TAG, "---------dealResult: " + result.toString());
        if (!status.equals("ok") || state != 1) {
            if (state == 0 && data.equals("")) {
                Toast.makeText(this, status, Toast.LENGTH_SHORT).show();
            } else if (status.equals("100") && data.equals("")) {
                handler.sendEmptyMessage(1400);
            } else if (status.equals("200") && data.equals("")) {
                handler.sendEmptyMessage(1500);
            } else if (status.equals("300") && data.equals("")) {
                handler.sendEmptyMessage(1600);
            } else if (status.equals("400") && data.equals("")) {
                handler.sendEmptyMessage(1700);
            } else if (status.equals("500") && data.equals("")) {
                handler.sendEmptyMessage(1800);
            } else {
                handler.sendEmptyMessage(1200);
            }
            return;
        }
        if (url.equals(create)) {
            //返回数据中的id就是新建房间的id
            JSONObject obj = null;
            try {
                obj = new JSONObject(data);
                // optInt returns 0 when "id" is missing or not numeric. A zero roomId therefore
                // sends nothing further.
                roomId = obj.optInt("id");
                if (roomId != 0) {
                    Toast.makeText(context, "会诊房间已经创建成功", Toast.LENGTH_SHORT).show();
                    sendGetData(toHospitalUrl + "&chatroomId=" + roomId);
                    Log.d(TAG, "会诊操作" + toHospitalUrl + "&chatroomId=" + roomId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The URL is rebuilt from the current roomId. It matches the request sent above only
        // because roomId was updated before that request went out.
        if (url.equals(toHospitalUrl + "&chatroomId=" + roomId)) {
            Log.d(TAG, "--------聊天会诊操作邀请dealResult: addBranch" + addBranch);
            sendGetData(addBranch);
        }
        if (url.equals(addBranch)) {
            Log.d(TAG, "--------dealResult: addBranch发出会诊邀请成功");
        }


        if (ywtype == 1) {
            Toast.makeText(context, "会诊发起成功,请等待医院接收", Toast.LENGTH_SHORT).show();
            finish();
        } else if (ywtype == 2) {
            if (zkorhz == 2) {
                Toast.makeText(context, "转科成功，请等待其他科室接受", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "转诊成功，请等待其他医院接受", Toast.LENGTH_SHORT).show();
            }
            finish();
        } else {
            handler.sendEmptyMessage(1100);
        }
    }

    /**
     * 请求所需的分科数据
     *
     * @param url
     */
    public void initDepartData(final String url) {
        progressBar.setVisibility(View.VISIBLE);
        // 如果网络连接了发送到后台的请求，没有就提示
        if (WifiUtils.isNetConnected(context)) {
            LogUtil.i("", url);
            ConnectionUtils cutils = new ConnectionUtils();
            cutils.sendGetRequest(url, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        LogUtil.i("", "result-" + result);
                        JSONObject jsonObject = new JSONObject(result);
                        String str1 = jsonObject.getString("result");
                        // status has to be parsed a second time because it arrives as a string,
                        // not as a nested object.
                        int state = new JSONObject(new JSONObject(str1).getString("status")).getInt("code");
                        String status = new JSONObject(new JSONObject(str1).getString("status")).getString("msg");
                        String data = new String(new JSONObject(str1).getString("data"));

                        if (state == 1) {
                            // getString never returns null here, so this test is true only for an
                            // exactly empty data string.
                            if (TextUtils.isEmpty(data) && "".equals(data)) {
                                handler.sendEmptyMessage(610);
                            } else {
                                parseJson(data);

                                // parseJson has already sent 200 for a non-empty list, so this is
                                // a second refresh. The second call only notifies the existing
                                // adapter.
                                handler.sendEmptyMessage(200);
                            }

                        } else if (state == 0 && data.equals("")) {
                            //服务器端的错误信息发送到主线程
                            Message msg = handler.obtainMessage();
                            msg.obj = status;
                            msg.what = 2010;
                            handler.sendMessage(msg); //向Handler发送消息,更新UI
                        }
                    } catch (JSONException e) {
                        // Any missing key or non-JSON text at any level of the envelope lands here
                        // and shows code 300 (format error).
                        handler.sendEmptyMessage(300);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Transport failures, as opposed to server error codes, show the generic
                    // network-failure toast.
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
        }
    }

    @Override
    protected void initView() {
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_manage_referral);
        // Injection must run before any @ViewInject field is used. Every line below depends on
        // those fields being non-null.
        x.view().inject(this);
        context = this;
        btn_right.setVisibility(View.GONE);

        app = (BaseApplication) getApplication();
        // The clicked patient comes from the application object, not from the Intent.
        clickPatientBean = app.getClickPatientBean();

        tv_doctor_hospital.setVisibility(View.GONE);
        view1.setVisibility(View.GONE);
        rl_back.setOnClickListener(this);
        btn_right.setOnClickListener(this);
        // The home shortcut is shown and wired only when both sugar-management flags are 1 and the
        // role is not "1".
        if (BaseApplication.isHasSugarManage == 1 && BaseApplication.isSugarManageDept == 1 && !"1".equals(BaseApplication.roled)) {
            iv_home.setVisibility(View.VISIBLE);
            rl_home.setOnClickListener(this);
        }
        Intent intent = getIntent();
        roomId = intent.getIntExtra("chatRoomId", -1);
        tohospitalId = intent.getStringExtra("tohospitalId");

        Log.d(TAG, "initView: -----------" + tohospitalId);
        tohospitalname = intent.getStringExtra("tohospitalname");
        patientId = intent.getStringExtra("patientId");
        uid = intent.getStringExtra("uid");

        ywtype = intent.getIntExtra("ywtype", 0);
        zkorhz = intent.getIntExtra("zkorhz", 0);
        zyid = intent.getIntExtra("zyid", 0);
        type = intent.getIntExtra("type", 0);
        // uhid defaults to 0 when the extra is absent, and it is sent as is in every create and
        // history request.
        uhid = intent.getIntExtra("key_uhid", 0);
        LogUtil.d(TAG, "initView: ---------uhid" + uhid);

        if (2 == BaseApplication.newRoled) {
            addsf = 1;
        } else if (1 == BaseApplication.newRoled) {
            addsf = 2;
        }
        groupid = intent.getIntExtra("groupid", 0);
        gtid = intent.getIntExtra("gtid", 0);

        tvgroupid = intent.getIntExtra("tvgroupid", 0);
        tvgtid = intent.getIntExtra("tvgtid", 0);
        index = intent.getIntExtra("index", 0);

        // When index is 1, the tv-prefixed extras replace gtid and groupid.
        if (index == 1) {

            gtid = tvgtid;
            groupid = tvgroupid;
        }
        if (ywtype == 2) {
            if (zkorhz == 2) {
                tv_title_name.setText("转科科室");
            } else {
                tv_title_name.setText("转诊医院科室");
            }
        } else if (ywtype == 1) {
            tv_title_name.setText("会诊医院科室");
        }

        // tohospitalId is appended raw. A missing extra becomes the literal text "null" in the
        // query through string concatenation.
        url = ReqUrl.ROOT_URL + "/Imgive/api/branchApi_searchBranchNew.action?hospitalid=" + tohospitalId;
        Log.d(TAG, "---------initView: " + url);
        initDepartData(url);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only the hospital referral goes through the history check first. Transfer and
                // consultation open the confirm dialog directly.
                if (ywtype == 2 && zkorhz != 2) {
                    zhuanZhenSelect = i;
                    getdoctorApi_getReferralList(i);

                } else {
                    showHospitalDialog(i);
                }

            }

        });

    }

    /**
     * The full URL is stored before sending so that dealResult can match the reply by equality.
     * The query carries only uhid, so the check covers the patient and not the chosen department.
     */
    private void getdoctorApi_getReferralList(int i) {
        progressBar.setVisibility(View.VISIBLE);
        DepartmentBean bean = dataList.get(i);
        doctorApi_getReferralList = ReqUrl.doctorApi_getReferralList + "?uhid=" + uhid;
        sendGetData(doctorApi_getReferralList);

    }

    /**
     * state 1 means an earlier referral was found, and 0 means none. Confirm always builds a
     * createReferral request for the row in zhuanZhenSelect. Unlike showHospitalDialog, it
     * dismisses before sending.
     */
    private void showShiFouZhuanZhen(int state) {
        final DeleteDialog deleteDialog = new DeleteDialog(this);
        deleteDialog.setContentView(R.layout.layout_dialog);
        dialog_confirm = (Button) deleteDialog.findViewById(R.id.dialog_confirm);
        dialog_cancel = (Button) deleteDialog.findViewById(R.id.dialog_cancel);
        TextView title1 = (TextView) deleteDialog.findViewById(R.id.content);
        if (state == 1) {
            title1.setText("该患者已经发起过转诊请求,是否再次发起?");
        } else {
            title1.setText("未查询到转诊记录,是否办理转诊?");
        }

        dialog_confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteDialog != null && deleteDialog.isShowing()) {
                    deleteDialog.dismiss();
                }

                DepartmentBean bean = dataList.get(zhuanZhenSelect);

                choose_ksid = bean.getKsid() + "";
                int hospitalid = bean.getHospital().getHospitalid();
                String s = hospitalid + "";

                // This is the same URL that showHospitalDialog builds for a referral, so both
                // paths send identical requests.
                toHospitalUrl = ReqUrl.ROOT_URL + "/Imgive/api/patientInHospitalApi_createReferral.action?uhid=" + uhid + "&doctid=" + BaseApplication.useid + "&ksid=" + choose_ksid + "&hospitalid=" + s;
                progressBar.setVisibility(View.VISIBLE);
                sendGetData(toHospitalUrl + "&chatroomId=" + roomId);
            }
        });
        dialog_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (deleteDialog != null && deleteDialog.isShowing()) {
                    deleteDialog.dismiss();
                }

            }
        });
        deleteDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen directly. Returning false for every key leaves the event
        // unconsumed, so the system's default handling still runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

}
