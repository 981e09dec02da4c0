/*
 * Records a patient's vital signs and timed events for one date and posts them to the server.
 * Start-up reads the patient, date and optional height and weight from the intent, then requests
 * the hospital's sign settings. dealResult turns the enabled settings into listGet, which triggers
 * a query for that date's stored values; only after that reply does it build the list adapter. The
 * entry list edits listGet values in place, and the event dialog's grid edits listO check state
 * and times in place, with tv_event showing the checked events. Saving sends the enabled listGet
 * values, the checked events, the surgery flag and the user from BaseApplication, while a reading
 * from a paired Bluetooth device can fill the saturation and heart-rate rows through
 * onActivityResult.
 */
package com.selrovia.hospital.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selrovia.hospital.R;
import com.selrovia.hospital.activity.bluetooth.order.BluetoothDeviceManager;
import com.selrovia.hospital.bean.BlueDeviceBean;
import com.selrovia.hospital.bean.PatientBean;
import com.selrovia.hospital.bean.PatientBeanList;
import com.selrovia.hospital.bean.SignSetApi_getSignSetBean;
import com.selrovia.hospital.constant.MyConstant;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.picker.MyTimePicker;
import com.selrovia.hospital.util.AppManager;
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.NativeMethodUtils;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.ToastShow;
import com.selrovia.hospital.util.ToastUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 添加体征
 */
public class AddSignActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.rl_back)
    private RelativeLayout rl_back;
    @ViewInject(R.id.progressBar)
    private ProgressBar progressBar;
    @ViewInject(R.id.cb_ss)
    private CheckBox cb_ss;
    @ViewInject(R.id.recyclerview)
    private RecyclerView recyclerview;
    @ViewInject(R.id.tv_title_name)
    private TextView tv_title_name;
    @ViewInject(R.id.btn_right)
    private TextView btn_right;
    @ViewInject(R.id.tv_event)
    private TextView tv_event;

    /**
     * The three request addresses stay empty until their request is sent; dealResult routes each
     * reply by comparing its address with these fields, so each must be assigned before its
     * sendPostData call.
     */
    private String urlGetTiZhengData = "";
    private String urlGetTiZheng = "";         //获取体征
    private String urlSaveTiZheng = "";         //保存体征

    /**
     * Patient taken from the intent; when it is absent, init stops early and the screen loads
     * nothing and has no click listeners.
     */
    private PatientBeanList.PatientBean patientBean;

    /**
     * Optional height and weight passed in by the caller; when non-empty they override both the
     * default and the stored value of the matching row.
     */
    private String shengao = "";
    private String tizhong = "";

    /**
     * Date sent as searchDate on load and save, and also written into every event timestamp on
     * save.
     */
    private String mDate;

    /**
     * Field name to display name, filled from the first two columns of MyConstant.sign and used to
     * label the rows built from the sign settings.
     */
    private Map<String, String> map = new HashMap<String, String>();

    /**
     * 体征项 转换
     */
    public static class ItemListObj {
        /**
         * For event items (listO) name holds "true" or "false" as the checked state and isShow
         * holds the chosen time; for sign rows (listGet) name is the display label and isShow the
         * setting's "true" string.
         */
        public String field;//字段名
        public String name;//名称，事件项中为 true  false
        public String isShow;//显示的
        public String value;//输入值
        public ItemListObj(String field, String name, String isShow) {
            // Starting with an empty value means a row with no stored or passed-in value is saved
            // as an empty parameter.
            value = "";
            this.field = field;
            this.name = name;
            this.isShow = isShow;
        }
    }

    /**
     * Event items, one per MyConstant.EVEN row, whose columns are field, checked state and time
     * label; the grid dialog and the save request both read them.
     */
    private List<ItemListObj> listO = new ArrayList<ItemListObj>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering with AppManager, and injecting the @ViewInject views before init, is needed
        // because init uses those views at once.
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_add_sign);
        x.view().inject(this);

        init();

    }


    protected void init() {

        // All four extras are read as Serializable; height and weight are expected as non-empty or
        // empty strings, since later code calls equals on them.
        patientBean = (PatientBeanList.PatientBean) getIntent().getSerializableExtra("PatientBean");
        mDate = (String) getIntent().getSerializableExtra("mdata");
        shengao = (String) getIntent().getSerializableExtra("shengao");
        tizhong = (String) getIntent().getSerializableExtra("tizhong");
        if (patientBean == null) {
            return;
        }
        tv_title_name.setText("体征添加-"+ patientBean.bednumber + " 床 " + patientBean.name);
        recyclerview.setLayoutManager(new LinearLayoutManager(this));

        map.clear();
        // Rebuilt on every init so the lookup always matches the current constant table.
        for (String[] ss : MyConstant.sign) {
            map.put(ss[0], ss[1]);
        }

        listO.clear();
        // listO is cleared first, so a repeated init does not duplicate event items.
        for (String[] ss : MyConstant.EVEN) {
            listO.add(new ItemListObj(ss[0], ss[1], ss[2]));
        }

        initOnListener();
        //得到体征信息
        getTiZheng();
    }



    private void initOnListener() {
        rl_back.setOnClickListener(this);
        tv_event.setOnClickListener(this);
        btn_right.setOnClickListener(this);
    }





    /**
     * 获取体征
     */
    private void getTiZheng() {
        progressBar.setVisibility(View.VISIBLE);
        // Storing the address here is what lets dealResult recognise this reply.
        urlGetTiZheng = ReqUrl.signSetApi_getSignSet;

        RequestParams params = new RequestParams("UTF-8");
        // Only the hospital id is sent; the reply says which sign fields this hospital shows.
        params.addBodyParameter("hospitalId", BaseApplication.hospitalid + "");
        sendPostData(urlGetTiZheng, params);
    }

    /**
     * 获取体征数据
     */
    private void getTiZhengData() {
        progressBar.setVisibility(View.VISIBLE);
        urlGetTiZhengData = ReqUrl.signApi_searchSign;

        RequestParams params = new RequestParams("UTF-8");
        // Asks for the values already stored for this patient on mDate; called only after the
        // sign-set reply has built listGet.
        params.addBodyParameter("uhid", patientBean.uhid + "");
        params.addBodyParameter("searchDate", mDate);
        sendPostData(urlGetTiZhengData, params);
    }

    /**
     * 保存体征
     */
    private void saveTiZheng() {
        progressBar.setVisibility(View.VISIBLE);
        urlSaveTiZheng = ReqUrl.signApi_addSign;

        RequestParams params = new RequestParams("UTF-8");
        params.addBodyParameter("uhid", patientBean.uhid + "");
        params.addBodyParameter("hospitalid", BaseApplication.hospitalid);//医院编号
        params.addBodyParameter("searchDate", StringUtils.getString(mDate));
        // The surgery checkbox is sent as "1" or "0", the same encoding dealResult reads back from
        // todayOperation.
        params.addBodyParameter("todayOperation", cb_ss.isChecked() ? "1" : "0");
        StringBuffer buffer = new StringBuffer();
        // Each checked event becomes "field/date time:00," with a trailing comma; for example
        // field A, date D and time 08:30 give "A/D 08:30:00,". Unchecked events are left out, and
        // an empty string is sent when none is checked.
        for (int j = 0; j < listO.size(); j++) {
            if (listO.get(j).name.equals("true")) {
                buffer.append(listO.get(j).field + "/" + mDate + " " + listO.get(j).isShow + ":00,");
            }
        }
        params.addBodyParameter("event", buffer.toString());
        params.addBodyParameter("doctid", BaseApplication.useid);//用户编码
        params.addBodyParameter("doctname", BaseApplication.rolename);//用户名称

        // Each enabled row is sent under its field name with "Show" removed, so a row for field
        // "xShow" posts its value as parameter "x".
        for (int i = 0; i < listGet.size(); i++) {
            if (listGet.get(i).isShow.equalsIgnoreCase("true")) {
                params.addBodyParameter(listGet.get(i).field.replace("Show", ""), listGet.get(i).value);
            }
        }

        sendPostData(urlSaveTiZheng, params);
    }

    /**
     * 返回数据处理
     *
     * @param msg    返回 1成功
     * @param result 返回的json串
     * @param pai    请求地址
     */
    @SuppressWarnings("all")
    @Override
    public void dealResult(String code, int msg, String message, String result, String pai) {
        // Replies arrive in a fixed order: sign settings first, then that date's data, which
        // builds the list; the save reply comes only after the user presses save.
        if (pai.equals(urlGetTiZheng)) {  //得到页面 体征信息
            listGet.clear();
            SignSetApi_getSignSetBean signSetApiGetSignSetBean = new Gson().fromJson(result, SignSetApi_getSignSetBean.class);

            // Fields are found by reflection so that each name in MyConstant.sign can be matched
            // to the bean field of the same name without a switch per sign.
            Field[] fields = SignSetApi_getSignSetBean.class.getDeclaredFields();
            for (String[] ss : MyConstant.sign) {
                // Blood pressure and breathing are skipped, so they never appear as rows and are
                // never sent on save.
                if (ss[0].equals("bloodPressShow") || ss[0].equals("breathShow")) {
                    continue;
                }
                try {
                    for (Field field : fields) {
                        if (field.getName().equals(ss[0])) {
                            // Only String-typed fields count; a null value fails instanceof, so
                            // the loop keeps scanning and the sign gets no row.
                            if (field.get(signSetApiGetSignSetBean) instanceof String) {
                                String s = (String) field.get(signSetApiGetSignSetBean);
                                 try {
                                    // new Boolean(s) is true only when s is "true" ignoring case,
                                    // so any other value leaves the sign out of the list.
                                    if (new Boolean(s)) {

                                        ItemListObj obj = new ItemListObj(field.getName(), map.get(field.getName()), s);
                                        // A passed-in height or weight is placed here, and again
                                        // when the stored data arrives, so it wins over the server
                                        // value in both paths.
                                        if (!shengao.equals("") && obj.name.contains("身高")) {
                                            obj.value = shengao;
                                        } else if (!tizhong.equals("") && obj.name.contains("体重")) {
                                            obj.value = tizhong;
                                        }
                                        listGet.add(obj);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                //显示这一条
                                break;
                            }
                        }
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            // Querying only now ensures listGet exists when the stored values are merged into it.
            getTiZhengData();//接着查询
        } else if (pai.equals(urlSaveTiZheng)) {  //保存体征结果
            // msg of 1 means success; only then does the screen close, otherwise it stays open so
            // the user can retry.
            if (msg == 1) {
                ToastUtil.showToast("提交成功");
                AddSignActivity.this.finish();
            } else {
                ToastUtil.showToast("提交失败");
            }
            progressBar.setVisibility(View.GONE);
        } else if (pai.equals(urlGetTiZhengData)) {  //得到页面 体征数据
            if (msg == 1) {
                Type type1 = new TypeToken<List<Map<String, String>>>() {
                }.getType();
                List<Map<String, String>> listData = new Gson().fromJson(result, type1);
                if (listData != null && listData.size() > 0) {

                    // Only the first record is used; this local map hides the field of the same
                    // name.
                    Map<String, String> map = listData.get(0);
                    if (map != null) {
                        for (ItemListObj obj : listGet) {
                            // Stored keys drop the "Show" suffix, the same rule saveTiZheng uses
                            // for its parameter names.
                            String name = obj.field.replace("Show", "");
                            if (map.containsKey(name)) {

                                if (!shengao.equals("") && obj.name.contains("身高")) {
                                    obj.value = shengao;
                                } else if (!tizhong.equals("") && obj.name.contains("体重")) {
                                    obj.value = tizhong;
                                } else {
                                    obj.value = map.get(name);
                                }
                            }
                        }

                        if (map.containsKey("todayOperation")) {
                            cb_ss.setChecked("1".equals(map.get("todayOperation")));
                        }
                        if (map.containsKey("event")) {
                            String s = map.get("event");
                            // An empty or null event string leaves listO and tv_event at their
                            // defaults.
                            if (s != null && !s.equals("")) {
                                StringBuffer buffer = new StringBuffer();
                                //格式：事件/日期 时间,事件/日期 时间
                                String[] s2 = s.split(",");
                                for (ItemListObj obj : listO) {
                                    for (String ss : s2) {
                                        // Each entry is split on "/" into event field and
                                        // timestamp, and the timestamp is turned into the label
                                        // time through the MyTime helpers; an item with no
                                        // matching entry keeps its MyConstant.EVEN defaults.
                                        String[] s1 = ss.split("/");
                                        if (obj.field.equals(s1[0])) {
                                            obj.name = "true";
                                            obj.isShow = MyTime.getSFTime(MyTime.getDateTimeHour(s1[1]));
                                            // The label text uses "field:time " entries, the same
                                            // form the dialog's save button builds.
                                            buffer.append(obj.field + ":" + obj.isShow + " ");
                                            break;
                                        }
                                    }
                                }
                                tv_event.setText(buffer.toString());
                            }
                        }
                    }
                }
            }
            // The adapter is built even when the query fails or returns nothing, so the enabled
            // rows still show with their default or passed-in values.
            myAdapter = new MyAdapter();
            recyclerview.setAdapter(myAdapter);
            progressBar.setVisibility(View.GONE);
        }
    }

    MyAdapter myAdapter;

    /**
     * 设置单击事件监听
     */
    @Override
    public void onClick(View v) {
        // Save sends the current in-memory values straight away; there is no local check of the
        // inputs.
        switch (v.getId()) {
            case R.id.rl_back:            //退出
                finish();
                break;
            case R.id.btn_right:   //保存体征
                saveTiZheng();
                break;
            case R.id.tv_event:
                //显示 事件列表
                showEvenDialog();
                break;
        }

    }

    private void showEvenDialog() {
        // Modal dialog listing every event item with a checkbox and a time label.
        final AlertDialog addDialog = new AlertDialog.Builder(this).create();
        View view = View.inflate(this, R.layout.dialog_add_sign, null);

        GridView gridView = (GridView) view.findViewById(R.id.grid);
        // 进度条
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        //取消按钮
        view.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDialog.dismiss();
            }
        });
        //保存按钮
        view.findViewById(R.id.save_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Grid edits already live in the listO objects, so save only refreshes the
                // tv_event text; cancel leaves those edits in place too and only skips the
                // refresh.
                addDialog.dismiss();
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < listO.size(); i++) {
                    if (listO.get(i).name.equals("true")) {
                        buffer.append(listO.get(i).field + ":" + listO.get(i).isShow + " ");
                    }
                }
                tv_event.setText(buffer.toString());
            }
        });

        gridView.setAdapter(new MyGridViewAdapter());

        // Not cancelable, so the dialog closes only through its save or cancel button.
        addDialog.setCancelable(false);
        addDialog.setView(view);
        addDialog.show();
    }


    @Override
    public void dismissProgressBar() {
        // Guarded because this is also called from shared request handling, possibly before the
        // views are injected.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * 体征项列表
     */
    List<ItemListObj> listGet = new ArrayList<>();


    /**
     * 适配
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        /**
         * Holds the most recently created holder; onBindViewHolder uses its own parameter instead.
         */
        ViewHolder vh;
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_sign, parent, false);
            vh = new ViewHolder(view);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Rows are bound straight from listGet, so any change to that list needs
            // notifyDataSetChanged, as onActivityResult does.
            final ItemListObj obj = listGet.get(position);
            // Only the blood-oxygen saturation row shows the Bluetooth icon.
            if (obj.name.contains("血氧饱和度")) {
                holder.img.setVisibility(View.VISIBLE);
            } else {
                holder.img.setVisibility(View.GONE);
            }

            holder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BlueDeviceBean type;
                    try {
                        // Takes the first device returned for this query; an empty list or any
                        // failure lands in the catch, asks the user to pair a device and stops.
                        List<BlueDeviceBean> list = BluetoothDeviceManager.querySelectDevice("4");
                        type = list.get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastShow.toastShow(AddSignActivity.this, "请配对蓝牙设备可蓝牙传输");
                        return;
                    }
                    // Copies only the fields the device screen needs into the PatientBean type
                    // that openBlueeActivity takes.
                    PatientBean patient = new PatientBean();
                    patient.sex = patientBean.sex;
                    patient.age = patientBean.age;
                    patient.bednumber = patientBean.bednumber;
                    patient.inhosnumber = patientBean.inhosnumber;
                    patient.name = patientBean.name;
                    NativeMethodUtils.openBlueeActivity(AddSignActivity.this, patient, type.type);

                }
            });
            holder.tv_name.setText(obj.name);
            // The tag is set before the text so the watcher writes to the item bound now, not the
            // one the holder showed before being recycled.
            holder.et_sign.setTag(obj);
            holder.et_sign.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
                @Override
                public void afterTextChanged(Editable s) {
                    // Reads the target from the tag when the text changes, so edits follow the
                    // holder's current item rather than a captured one.
                    ItemListObj itemListObj = (ItemListObj) holder.et_sign.getTag();
                    itemListObj.value = s + "";
                }
            });
            // Setting the text fires the watcher, which writes the same value back to the item.
            holder.et_sign.setText(obj.value);
        }

        @Override
        public int getItemCount() {
            return listGet.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView tv_name;
            private EditText et_sign;
            private ImageView img;

            public ViewHolder(View itemView) {
                super(itemView);
                tv_name = (TextView) itemView.findViewById(R.id.tv_name);
                et_sign = (EditText) itemView.findViewById(R.id.et_sign);
                img = (ImageView) itemView.findViewById(R.id.img);
            }
        }
    }


    //-----------------------------------------弹出框相关-----------------------------------------------
    class ViewHolder2 {
        @ViewInject(R.id.cb_subtype_title)
        CheckBox cb_subtype_title;
        @ViewInject(R.id.time)
        TextView time;

        public ViewHolder2(View view) {
            x.view().inject(this, view);
        }
    }

    private class MyGridViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One cell per event item, in listO order.
            return listO.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the item; cells read listO directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder2 tag;
            // Cells are recycled: the holder is created with the view and reused through its tag.
            if (convertView == null) {
                convertView = View.inflate(AddSignActivity.this, R.layout.item_even_sign, null);
                tag = new ViewHolder2(convertView);
                convertView.setTag(tag);
            } else {
                tag = (ViewHolder2) convertView.getTag();
            }
            final ItemListObj obj = listO.get(position);
            tag.cb_subtype_title.setText(obj.field);
            // The checkbox is checked only when name is "true", ignoring case.
            tag.cb_subtype_title.setChecked(new Boolean(obj.name));

            // The one long event label gets a smaller text size so it fits the cell.
            if (StringUtils.getString(obj.field).equals("特殊治疗与用药")) {
                int px1 = (int) getResources().getDimension(R.dimen.t25);
                tag.cb_subtype_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, px1);
            } else {
                int px1 = (int) getResources().getDimension(R.dimen.t28);
                tag.cb_subtype_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, px1);
            }

            // Shows the stored time, or the "请选择" prompt set when the item is unchecked.
            tag.time.setText(obj.isShow);//默认显示的值

            final ViewHolder2 finalTag = tag;
            tag.time.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Boolean aBoolean = new Boolean(obj.name);
                    // Only a checked event opens the time picker; unchecked items ignore taps on
                    // the time.
                    if (new Boolean(aBoolean)) {
                        showTimePicker(obj, finalTag.time);
                    }
                }
            });

            tag.cb_subtype_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checking stamps the current time through MyTime.getSFTime; unchecking puts
                    // back the prompt text, so an unchecked item is never saved.
                    if (finalTag.cb_subtype_title.isChecked()) {
                        obj.name = "true";
                        obj.isShow = MyTime.getSFTime(System.currentTimeMillis());
                        finalTag.time.setText(obj.isShow);
                    } else {
                        obj.name = "false";
                        obj.isShow = "请选择";
                        finalTag.time.setText(obj.isShow);
                    }
                }
            });
            return convertView;
        }
    }


    private void showTimePicker(final ItemListObj obj, final TextView tv_time) {
        final AlertDialog mTimeDialog = new AlertDialog.Builder(this).create();
        View dialog = View.inflate(this, R.layout.dialog_time_picker, null);
        final MyTimePicker timePicker = (MyTimePicker) dialog.findViewById(R.id.timepicker);
        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);

        // The picker opens at the current hour and minute, not at the item's stored time.
        final int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

        final int minute = Calendar.getInstance().get(Calendar.MINUTE);

        StringBuilder builder = new StringBuilder();
        if (hour < 10) {
            builder.append("0" + hour);
        } else {
            builder.append(hour + "");
        }
        if (minute < 10) {
            builder.append(":0" + minute);
        } else {
            builder.append(":" + minute + "");
        }
        tv_title.setText("时间选择");
        timePicker.setCurrDate(hour, minute);

        Button bt_save = (Button) dialog.findViewById(R.id.save_btn);
        Button bt_cancel = (Button) dialog.findViewById(R.id.cancel_btn);

        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timePicker != null) {
                    int hour = timePicker.getCurrentHour();
                    int minute = timePicker.getCurrentMinute();
                    StringBuilder builder = new StringBuilder();
                    // Hours and minutes are zero-padded, so 7 and 5 give "07:05", the same HH:mm
                    // form written into the event timestamp.
                    if (hour >= 10) {
                        builder.append("" + hour);
                    } else {
                        builder.append("0" + hour);
                    }
                    if (minute >= 10) {
                        builder.append(":" + minute);
                    } else {
                        builder.append(":0" + minute);
                    }
                    // Only save writes the chosen time back to the item; the label is updated to
                    // match.
                    obj.isShow = builder.toString();
                    tv_time.setText(builder.toString());

                }
                mTimeDialog.dismiss();
            }
        });
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel puts the stored time back into the label. obj.isShow is left as it was.
                mTimeDialog.dismiss();
                StringBuilder builder = new StringBuilder();
                if (hour < 10) {
                    builder.append("0" + hour + ":");
                } else {
                    builder.append(hour + ":");
                }
                if (minute < 10) {
                    builder.append("0" + minute);
                } else {
                    builder.append(minute + "");
                }
                tv_time.setText(obj.isShow);
            }
        });
        dialog.setBackgroundColor(Color.WHITE);
        mTimeDialog.setView(dialog, 0, 0, 0, 0);
        mTimeDialog.show();
    }


    /**
     * 返回蓝牙设备测量数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with request code 100 that carry data are used; xyNum fills the saturation
        // row and mlNum the heart-rate row.
        if (requestCode == 100 && data != null) {
            String xyNum = data.getStringExtra("xyNum");
            String mlNum = data.getStringExtra("mlNum");
            for (ItemListObj obj : listGet) {
                if (obj.name.contains("血氧饱和度")) {
                    obj.value = xyNum;
                }
                if (obj.name.contains("心率(次/分)")) {
                    obj.value = mlNum;
                }
            }
            // May be null if the result comes back before the data reply has built the list.
            if (myAdapter != null) {
                myAdapter.notifyDataSetChanged();
            }

        }
    }
}
