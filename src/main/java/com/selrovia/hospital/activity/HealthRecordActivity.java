/*
 * Shows a hospital's patient health records as one paged, pull-to-refresh list in three modes
 * chosen by the radio group: blood glucose readings (Type 0), blood pressure readings (Type 1) and
 * per-township analysis (Type 2). Each mode change or search resets the filter fields, then
 * getData sends a GET for the current Type. dealResult parses the JSON into `list` and grows
 * `listSelect` in step, so each row has a selection entry at the same index. Long presses and the
 * select-all box put the list into a selection mode. From there the chosen patients can be posted
 * as one batch admission, after which the matching rows are marked as admitted.
 */
package com.selrovia.hospital.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PulltoRefreshRecyclerView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.bean.BloodEntityApi_getBaseBloodList;
import com.selrovia.hospital.bean.DoctorApi_addBathPatientInHospital;
import com.selrovia.hospital.bean.DoctorApi_dataAnalysis;
import com.selrovia.hospital.bean.JKDA_getBaseBloodList;
import com.selrovia.hospital.bean.PressEntityApi_getBasePressList;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.util.GsonUtils;
import com.selrovia.hospital.util.NativeMethodUtils;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.ToastUtil;
import com.selrovia.hospital.view.CircularImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 健康档案（血糖血压界面）
 */

public class HealthRecordActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Header bar; the menu popup drops down anchored below it.
     */
    @ViewInject(R.id.rel_head)
    private RelativeLayout relHead;
    @ViewInject(R.id.rl_menu)
    private RelativeLayout rl_menu;
    @ViewInject(R.id.iv_photo)
    private CircularImageView iv_photo;
    private MtitlePopupWindow mtitlePopupWindow;
    @ViewInject(R.id.tv_top_title)
    private TextView tv_top_title;
    @ViewInject(R.id.progressBar)
    private ProgressBar progressBar;
    @ViewInject(R.id.rb_type_radio)
    private RadioGroup rbTypeRadio;
    /**
     * Wraps the RecyclerView. Pull-down resets to page 1, pull-up loads the next page.
     */
    @ViewInject(R.id.listview)
    private PulltoRefreshRecyclerView pulltoRefreshRecyclerView;
    private RecyclerView recyclerView;
    /**
     * Beans of the current Type only, since the adapter casts every row to the class that matches
     * Type. Index i here pairs with index i in listSelect.
     */
    private List<Object> list = new ArrayList<>();
    private MyAdapter myAdapter;
    /**
     * Select-all box. It is visible only while the list is in selection mode, and that visibility
     * is the flag the rest of the code checks.
     */
    @ViewInject(R.id.cb_quanxuan)
    private CheckBox cb_quanxuan;
    @ViewInject(R.id.cb_add_patient)
    private CheckBox cb_add_patient;
    @ViewInject(R.id.kenei_image)
    private RadioButton kenei_image;
    @ViewInject(R.id.cb_search)
    private CheckBox cb_search;
    /**
     * Container for the glucose/pressure list. It is shown in Types 0 and 1, while sjfx is shown
     * only in Type 2.
     */
    @ViewInject(R.id.xuetangxueya)
    private LinearLayout xuetangxueya;
    @ViewInject(R.id.sjfx)
    private LinearLayout sjfx;
    /**
     * Column headers. tv_7 is hidden for pressure, and tv_8 is relabelled when the mode changes.
     */
    @ViewInject(R.id.tv_7)
    private TextView tv_7;
    @ViewInject(R.id.tv_8)
    private TextView tv_8;
    /**
     * 1-based page sent to the list endpoints. Page 1 replaces the rows and later pages append to
     * them.
     */
    private int pageNumber = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_record);
        x.view().inject(this);
        init();
        initOnListener();
        initXueTangXueYa();
    }


    /**
     * Wires the list, the adapter and both refresh directions, and ties the select-all box to the
     * per-row selection state.
     */
    protected void init() {
        tv_top_title.setText("健康档案");
        mtitlePopupWindow = BaseApplication.getMtitlePopupWindowInstance(this);
        recyclerView = pulltoRefreshRecyclerView.getRefreshableView();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        myAdapter = new MyAdapter();
        recyclerView.setAdapter(myAdapter);
        pulltoRefreshRecyclerView.setMode(PullToRefreshBase.Mode.BOTH);
        pulltoRefreshRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Pull-down, and any refresh in analysis mode, clear all search filters and go
                // back to page 1, because the analysis request has no page parameter. Pull-up
                // keeps the filters and asks for the next page.
                if (pulltoRefreshRecyclerView.isHeaderShown() || Type == 2) {
                    initPageNumber();
                    isShowItemCheckBox(false);
                } else {
                    if (pageNumber > 0) {
                        pageNumber++;
                    }
                }
                getData();
            }
        });

        // Checking the box marks and shows every row. Unchecking it runs the false branch, which
        // also hides the box.
        cb_quanxuan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
               isShowItemCheckBox(isChecked);
            }
        });
    }

    /**
     * Sets both flags on every row entry, then either shows select-all or leaves selection mode.
     * When called with false, setCheckFalse unchecks the box, which fires the box's listener and
     * re-enters here once. CompoundButton fires only on an actual change, so the second pass finds
     * the box already unchecked and stops.
     */
    private void isShowItemCheckBox(boolean isCheck) {
        for (SelectItem selectItem :
                listSelect) {
            selectItem.setSelect(isCheck);
            selectItem.setShow(isCheck);
        }
        if (isCheck) {
            cb_quanxuan.setVisibility(View.VISIBLE);
        } else {
            setCheckFalse();
        }
        notifyDataSetChanged();
    }

    /**
     * Hides and unchecks select-all. Views elsewhere that test its visibility then treat the list
     * as out of selection mode.
     */
    private void setCheckFalse() {
        cb_quanxuan.setVisibility(View.GONE);
        cb_quanxuan.setChecked(false);
    }

    /**
     * Acts only while selection mode is on, so rows just appended from a new page get visible
     * checkboxes and match the rows already shown.
     */
    private void isShowCheckBox(boolean isCheck) {
        if (cb_quanxuan.getVisibility() == View.VISIBLE) {
            for (SelectItem selectItem : listSelect) {
                selectItem.setShow(isCheck);
            }
        }
    }

    private void notifyDataSetChanged() {
        if (myAdapter != null) {
            myAdapter.notifyDataSetChanged();
        }
    }


    /**
     * 初始化(所有view的点击事件)
     */
    private void initOnListener() {
        rl_menu.setOnClickListener(this);
        iv_photo.setOnClickListener(this);
        rbTypeRadio.setOnCheckedChangeListener(this);
        cb_add_patient.setOnClickListener(this);
        cb_search.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_menu:
                mtitlePopupWindow.showAsDropDown(relHead);
                break;
            case R.id.iv_photo:
                BaseApplication.getMtitlePopupWindowInstance(this).funClick(6);
                break;
            case R.id.cb_add_patient:
                doctorApi_addBathPatientInHospital();
                break;
            case R.id.cb_search:
                Intent intent = new Intent(HealthRecordActivity.this, SearchActivity.class);
                intent.putExtra("chatType", -1);
                if (Type == 0){
                    intent.putExtra("control", -1);
                }else if (Type == 1){
                    intent.putExtra("control", -2);
                }
                startActivityForResult(intent, 100);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && data != null) {
            initPageNumber();
            patientno_search = data.getStringExtra("danganhao");
            name_search = data.getStringExtra("xingming");
            xiangzhen_search = data.getStringExtra("xiangzhen");
            String sjd = "";
            String xtz = "";
            String dxy = "";
            String low = "";
            String lpressValue = "";
            String height = "";
            String hpressValue = "";
            if (data.hasExtra("sjd")) {
                sjd = data.getStringExtra("sjd");
            }
            if (data.hasExtra("xtz")) {
                xtz = data.getStringExtra("xtz");
            }
            // The time-of-day extra decides which glucose filter receives the value. For example,
            // sjd "餐后" with xtz "8.2" gives chxt_search "8.2" and kfxtz_search "". Any sjd other
            // than the two literals clears both filters.
            if (sjd.equals("空腹")) {
                 kfxtz_search = xtz;
                 chxt_search = "";
            } else if (sjd.equals("餐后")) {
                 kfxtz_search = "";
                 chxt_search = xtz;
            }else {
                kfxtz_search = "";
                chxt_search = "";
            }

            if (data.hasExtra("dxy")) {
                dxy = data.getStringExtra("dxy");
            }
            // Comparison direction for the glucose value: "大于" sends range 1, "小于" sends range 0,
            // and anything else sends an empty range.
            if (dxy.equals("大于")) {
                range_search = "1";
            } else if (dxy.equals("小于")) {
                range_search = "0";
            }else {
                range_search = "";
            }
            if (data.hasExtra("low")) {
                low = data.getStringExtra("low");
            }
            if (data.hasExtra("lpressValue")) {
                lpressValue = data.getStringExtra("lpressValue");
            }
            if (data.hasExtra("height")) {
                height = data.getStringExtra("height");
            }
            if (data.hasExtra("hpressValue")) {
                hpressValue = data.getStringExtra("hpressValue");
            }
            // The low and high pressure bounds pass through NativeMethodUtils.getXeYaFanWei before
            // being stored. The two value fields pass through StringUtils.getString.
            low = NativeMethodUtils.getXeYaFanWei(low);
            low_search = low;
            lpressValue_search = StringUtils.getString(lpressValue);
            height = NativeMethodUtils.getXeYaFanWei(height);
            height_search = height;
            hpressValue_search = StringUtils.getString(hpressValue);



            getData();
        }
    }

    /**
     * Dispatches on Type to the matching endpoint. A Type other than 0, 1 or 2 sends nothing.
     */
    private void getData() {
        if (Type == 0) {
            getbloodEntityApi_getBaseBloodList();
        } else if (Type == 1) {
            getpressEntityApi_getBasePressList();
        } else if (Type == 2) {
            getDoctorApi_dataAnalysis();
        }
    }

    /**
     * 初始化血糖血压界面
     */
    private void initXueTangXueYa() {
        xuetangxueya.setVisibility(View.VISIBLE);
        sjfx.setVisibility(View.GONE);
        list.clear();
        listSelect.clear();
        notifyDataSetChanged();
        getData();
    }

    /**
     * One SelectItem per row in list at the same index. The adapter and the batch admission both
     * read it by position.
     */
    private List<SelectItem> listSelect = new ArrayList<>();

    /**
     * 为数据添加选择实体
     */
    private void addSelect(int count) {
        for (int i = 0; i < count; i++) {
            SelectItem selectItem = new SelectItem(false, false);
            listSelect.add(selectItem);
        }
    }

    //血糖列表接口
    private void getbloodEntityApi_getBaseBloodList() {
        showprogressBar();
        sendGetData(ReqUrl.bloodEntityApi_getBaseBloodList + "?pageNumber=" + pageNumber + "&patientno=" + StringUtils.getString(patientno_search)
                + "&name=" + StringUtils.getString(name_search) + "&xiangzhen=" + StringUtils.getString(xiangzhen_search)
                + "&kfxtz=" + StringUtils.getString(kfxtz_search) + "&chxtz=" + StringUtils.getString(chxt_search)
                + "&range=" + StringUtils.getString(range_search) + "&hospitalId=" + BaseApplication.hospitalid);
    }

    //血压列表接口
    private void getpressEntityApi_getBasePressList() {
        showprogressBar();
        sendGetData(ReqUrl.pressEntityApi_getBasePressList + "?pageNumber=" + pageNumber + "&patientno=" + StringUtils.getString(patientno_search)
                + "&name=" + StringUtils.getString(name_search) + "&xiangzhen=" + StringUtils.getString(xiangzhen_search)
                + "&hospitalId=" + BaseApplication.hospitalid + "&low=" + StringUtils.getString(low_search) + "&lpressValue="
                + StringUtils.getString(lpressValue_search) + "&height=" + StringUtils.getString(height_search)
                + "&hpressValue=" + StringUtils.getString(hpressValue_search));
    }

    //数据分析
    private void getDoctorApi_dataAnalysis() {
        showprogressBar();
        sendGetData(ReqUrl.doctorApi_dataAnalysisByXiangZhen + "?hospitalId=" + BaseApplication.hospitalid);
    }

    /**
     * Current search filters. onActivityResult and the township taps fill them, initPageNumber
     * resets them, and the request builders read them.
     */
    String patientno_search;
    String name_search;
    String xiangzhen_search;
    /**
     * 空腹/餐后血糖值
     */
    String kfxtz_search;
    String chxt_search;
    /**
     * 大小于
     */
    String range_search;
    String low_search;
    String lpressValue_search;
    String height_search;
    String hpressValue_search;




    //批量加入住院
    private void doctorApi_addBathPatientInHospital() {
        boolean isSelected = false;
        for (int i = 0; i < listSelect.size(); i++) {
            if (listSelect.get(i).isSelect()) {
                isSelected = true;
                break;
            }
        }
        if (!isSelected) {
            ToastUtil.showToast("请选择患者");
            return;
        }

        showprogressBar();

        Map<String, DoctorApi_addBathPatientInHospital> map = new HashMap<>();
        for (int i = 0; i < listSelect.size(); i++) {
            if (listSelect.get(i).isSelect()) {
                if (Type == 0) {
                    BloodEntityApi_getBaseBloodList baseBloodList = (BloodEntityApi_getBaseBloodList) list.get(i);
                    if (!map.containsKey(baseBloodList.getPatientno())) {
                        map.put(baseBloodList.getPatientno(), new DoctorApi_addBathPatientInHospital("" + BaseApplication.deptId, baseBloodList.getPatientno(), BaseApplication.hospitalid, BaseApplication.useid, baseBloodList.getName(), baseBloodList.getAge(), baseBloodList.getSex(), "1"));
                    }
                } else if (Type == 1) {
                    PressEntityApi_getBasePressList pressList = (PressEntityApi_getBasePressList) list.get(i);
                    if (!map.containsKey(pressList.getPatientno())) {
                        map.put(pressList.getPatientno(), new DoctorApi_addBathPatientInHospital("" + BaseApplication.deptId, pressList.getPatientno(), BaseApplication.hospitalid, BaseApplication.useid, pressList.getName(), pressList.getAge(), pressList.getSex(), "1"));
                    }
                }
            }
        }
        // listS keeps the patients that were sent so dealResult can mark their rows once the
        // server accepts them. Its order follows the HashMap, not the list.
        listS.clear();
        for (String key : map.keySet()) {
            listS.add(map.get(key));
        }
        // serializeNulls writes missing bean fields as JSON null instead of dropping them. The
        // whole array travels as the "file" body field.
        Gson gson = new GsonBuilder().serializeNulls().create();
        String jsonStr = gson.toJson(listS);
        String url = ReqUrl.doctorApi_addBathPatientInHospital;
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("file", jsonStr);
        sendPostData(url, params);
    }
    /**
     * Patients sent in the latest batch admission, read back by dealResult.
     */
    List<DoctorApi_addBathPatientInHospital> listS = new ArrayList<>();

    @Override
    public void dealResult(String what, int resCode, final String errorMsg, String json, final String url) {
        if (resCode == 1) {
            Gson gson = GsonUtils.getGsonUS();
            if (url.equals(ReqUrl.doctorApi_addBathPatientInHospital)) {
                for (DoctorApi_addBathPatientInHospital hospital :
                        listS) {
                    for (JKDA_getBaseBloodList jkda_getBaseBloodList :
                            (List<JKDA_getBaseBloodList>) (List<?>)list) {
                        if (hospital.getPatientno().equals(jkda_getBaseBloodList.getPatientno())){
                            jkda_getBaseBloodList.setZystatus("1");
                        }
                    }
                }
                for (SelectItem selectItem :
                        listSelect) {
                    selectItem.setShow(false);
                    selectItem.setSelect(false);
                }
                setCheckFalse();
            }else {
                if (Type == 0) {
                    clear();
                    List<BloodEntityApi_getBaseBloodList> list_ = gson.fromJson(json, new TypeToken<ArrayList<BloodEntityApi_getBaseBloodList>>() {
                    }.getType());
                    // An empty or null page leaves list unchanged. On page 1, clear() has already
                    // emptied it, so the list shows no rows.
                    if (list_ != null && list_.size() > 0) {
                        list.addAll(list_);
                        addSelect(list_.size());
                        // New rows inherit the current selection mode. Analysis rows skip this
                        // because that mode has no batch action.
                        isShowCheckBox(true);
                    }
                } else if (Type == 1) {
                    clear();
                    List<PressEntityApi_getBasePressList> list_ = gson.fromJson(json, new TypeToken<ArrayList<PressEntityApi_getBasePressList>>() {
                    }.getType());
                    if (list_ != null && list_.size() > 0) {
                        list.addAll(list_);
                        addSelect(list_.size());
                        isShowCheckBox(true);
                    }
                } else if (Type == 2) {
                    clear();
                    List<DoctorApi_dataAnalysis> list_ = gson.fromJson(json, new TypeToken<ArrayList<DoctorApi_dataAnalysis>>() {
                    }.getType());
                    if (list_ != null && list_.size() > 0) {
                        list.addAll(list_);
                        addSelect(list_.size());
                    }
                }
            }

            notifyDataSetChanged();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(errorMsg);
                }
            });
        }
        dismissprogressBar();
    }

    /**
     * Only page 1 replaces the rows. For example, after pageNumber has become 2 on a pull-up, the
     * new page is appended after the existing rows.
     */
    private void clear() {
        if (pageNumber == 1) {
            list.clear();
            listSelect.clear();
        }
    }

    /**
     * Callback from the base class, routed to the same teardown as a finished request.
     */
    @Override
    public void dismissProgressBar() {
        dismissprogressBar();
    }

    /**
     * Hides the spinner and calls onRefreshComplete so the pull header or footer stops animating
     * whichever way the request ended.
     */
    private void dismissprogressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        pulltoRefreshRecyclerView.onRefreshComplete();
    }

    private void showprogressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    //RadioGroup选择监听
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.cons_image:
                Type = 1;
                initPageNumber();
                tv_7.setVisibility(View.GONE);
                tv_8.setText("血压值");
                cb_add_patient.setVisibility(View.VISIBLE);
                cb_search.setVisibility(View.VISIBLE);
                setCheckFalse();
                initXueTangXueYa();
                break;
            case R.id.kenei_image:
                // Passes the current township filter through, so a township tapped on an analysis
                // row survives the reset inside keneiCheck.
                keneiCheck(xiangzhen_search);
                break;
            case R.id.suizen_image:
                Type = 2;
                initPageNumber();
                xuetangxueya.setVisibility(View.GONE);
                sjfx.setVisibility(View.VISIBLE);
                cb_add_patient.setVisibility(View.INVISIBLE);
                cb_search.setVisibility(View.INVISIBLE);
                setCheckFalse();
                list.clear();
                listSelect.clear();
                notifyDataSetChanged();
                getData();
                break;
        }
    }

    /**
     * Switches to glucose mode while keeping the given township as the only filter, restores both
     * glucose column headers, and reloads from page 1.
     */
    private void keneiCheck(String xiangzhen) {
        Type = 0;
        initPageNumber(xiangzhen);
        tv_7.setVisibility(View.VISIBLE);
        tv_7.setText("空腹血糖");
        tv_8.setText("餐后血糖");
        cb_add_patient.setVisibility(View.VISIBLE);
        cb_search.setVisibility(View.VISIBLE);
        setCheckFalse();
        initXueTangXueYa();
    }

    /**
     * Full reset, including the township filter.
     */
    private void initPageNumber() {
        initPageNumber("");
    }

    /**
     * Clears every filter except the township, which is set from the argument, and returns to page
     * 1.
     */
    private void initPageNumber(String xiangzhen) {
        patientno_search = "";
        name_search = "";
        xiangzhen_search = StringUtils.getString(xiangzhen);
        range_search = "";
        kfxtz_search = "";
        chxt_search = "";
        low_search = "";
        lpressValue_search = "";
        height_search = "";
        hpressValue_search = "";
        pageNumber = 1;
    }

    /**
     * Current mode: 0 glucose, 1 pressure, 2 analysis. It also serves as the view type of every
     * row.
     */
    private int Type = 0;

    /**
     * 列表适配器
     */
    class MyAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolder viewHolder = null;
            View view = null;
            switch (viewType) {
                case 0:
                case 1:
                    view = LayoutInflater.from(HealthRecordActivity.this).inflate(R.layout.layout_health_record_xuetangandxueya, parent, false);
                    viewHolder = new ViewHolder(view, viewType);
                    break;
                case 2:
                    view = LayoutInflater.from(HealthRecordActivity.this).inflate(R.layout.layout_health_record_sjfx, parent, false);
                    viewHolder = new ViewHolder(view, viewType);
                    break;

            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {

            // tv_7 visibility is set on every bind so the fasting column appears only for glucose
            // rows, matching the header.
            int type = getItemViewType(position);
            if (type == 0) {
                holder.tv_7.setVisibility(View.VISIBLE);
            } else if (type == 1) {
                holder.tv_7.setVisibility(View.GONE);

            }
            switch (type) {
                case 0:
                    final BloodEntityApi_getBaseBloodList bloodEntityApi_getBaseBloodList = (BloodEntityApi_getBaseBloodList) list.get(position);
                    holder.tv_1.setText(bloodEntityApi_getBaseBloodList.getPatientno());
                    holder.tv_2.setText(bloodEntityApi_getBaseBloodList.getName());
                    String sex = "";
                    // A sex of "1" shows "男". Any other value, including empty, shows "女".
                    if (bloodEntityApi_getBaseBloodList.getSex().equals("1")){
                        sex = "男";
                    }else {
                        sex = "女";
                    }
                    holder.tv_3.setText(sex);
                    holder.tv_4.setText(bloodEntityApi_getBaseBloodList.getAge());
                    holder.tv_5.setText(bloodEntityApi_getBaseBloodList.getXiangzhen());
                    holder.tv_6.setText(bloodEntityApi_getBaseBloodList.getJuweihu());
                    String kfvalue = bloodEntityApi_getBaseBloodList.getKfxtz();
                    String chvalue = bloodEntityApi_getBaseBloodList.getChxt();
                    // The fasting value turns red when it parses above 7: "7.5" is red and "6.1"
                    // is plain. Empty text skips parsing. Non-numeric text such as "abc", or a
                    // null value, lands in the catch block and is shown as is.
                    try {
                        if (!kfvalue.equals("") && Double.parseDouble(kfvalue) > 7) {
                            holder.tv_7.setText(Html.fromHtml("<font color='#FF0000'>" + kfvalue + "</font>"));
                        } else {
                            holder.tv_7.setText(kfvalue);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        holder.tv_7.setText(kfvalue);
                    }
                    try {
                        // The after-meal value follows the same pattern with a limit of 11.1:
                        // "12.0" shows red and "9.8" shows plain.
                        if (!chvalue.equals("") && Double.parseDouble(chvalue) > 11.1) {
                            holder.tv_8.setText(Html.fromHtml("<font color='#FF0000'>" + chvalue + "</font>"));
                        } else {
                            holder.tv_8.setText(chvalue);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        holder.tv_8.setText(chvalue);
                    }

                    String status = "";
                    // An admission status of "1" shows "是", and anything else shows "否".
                    // dealResult sets this status after a successful batch.
                    if (bloodEntityApi_getBaseBloodList.getZystatus().equals("1")){
                        status = "是";
                    }else {
                        status = "否";
                    }
                    holder.tv_9.setText(status);
                    holder.tv_9_1.setText(bloodEntityApi_getBaseBloodList.getTestday());
                    holder.tv_5.setTextColor(Color.parseColor("#ff50bcd4"));
                    // Tapping the township cell filters the list to that township and reloads from
                    // page 1. The other filters already set are kept.
                    holder.tv_5.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            xiangzhen_search = bloodEntityApi_getBaseBloodList.getXiangzhen().trim();
                            pageNumber = 1;
                            initXueTangXueYa();
                        }
                    });
                    // A long press toggles selection mode. Leaving it clears every row's flags,
                    // while entering it shows all checkboxes and preselects the pressed row.
                    holder.xuetangxueyaItem.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (cb_quanxuan.getVisibility() == View.VISIBLE) {
                                isShowItemCheckBox(false);
                            } else {
                                cb_quanxuan.setVisibility(View.VISIBLE);
                                for (SelectItem selectItem : listSelect) {
                                    selectItem.setShow(true);
                                }
                                listSelect.get(position).setSelect(true);
                                notifyDataSetChanged();
                            }


                            return false;
                        }
                    });
                    break;
                case 1:
                    final PressEntityApi_getBasePressList pressEntityApi_getBasePressList = (PressEntityApi_getBasePressList) list.get(position);
                    holder.tv_1.setText(pressEntityApi_getBasePressList.getPatientno());
                    holder.tv_2.setText(pressEntityApi_getBasePressList.getName());
                    String sex1 = "";
                    if (pressEntityApi_getBasePressList.getSex().equals("1")){
                        sex1 = "男";
                    }else {
                        sex1 = "女";
                    }
                    holder.tv_3.setText(sex1);
                    holder.tv_4.setText(pressEntityApi_getBasePressList.getAge());
                    holder.tv_5.setText(pressEntityApi_getBasePressList.getXiangzhen());
                    holder.tv_6.setText(pressEntityApi_getBasePressList.getJuweihu());
                    holder.tv_7.setText("");
                    // The displayed reading is systolic/diastolic, a space, then pulse, for
                    // example "140/90 72". It turns red when the systolic value exceeds 135 or the
                    // diastolic exceeds 85, so "130/88 70" is red because 88 > 85. An empty
                    // diastolic skips parsing.
                    String value = pressEntityApi_getBasePressList.getSbpblood() + "/" + pressEntityApi_getBasePressList.getDbpblood()+" "+pressEntityApi_getBasePressList.getPulse();
                    if(!StringUtils.getString(pressEntityApi_getBasePressList.getDbpblood()).equals("")) {
                        try {
                            if (Double.parseDouble(pressEntityApi_getBasePressList.getSbpblood()) > 135 || Double.parseDouble(pressEntityApi_getBasePressList.getDbpblood()) > 85) {
                                holder.tv_8.setText(Html.fromHtml("<font color='#FF0000'>" + value + "</font>"));
                            } else {
                                holder.tv_8.setText(value);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            holder.tv_8.setText(value);
                        }
                    }else {
                        holder.tv_8.setText(value);
                    }
                    String status1 = "";
                    if (pressEntityApi_getBasePressList.getZystatus().equals("1")){
                        status1 = "是";
                    }else {
                        status1 = "否";
                    }
                    holder.tv_9.setText(status1);
                    holder.tv_9_1.setText(pressEntityApi_getBasePressList.getTestday());
                    holder.tv_5.setTextColor(Color.parseColor("#ff50bcd4"));
                    holder.tv_5.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            xiangzhen_search = pressEntityApi_getBasePressList.getXiangzhen().trim();
                            pageNumber = 1;
                            initXueTangXueYa();
                        }
                    });
                    // Unlike the glucose row, a long press here does not leave selection mode; it
                    // always enters it and selects this row.
                    holder.xuetangxueyaItem.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            cb_quanxuan.setVisibility(View.VISIBLE);
                            for (SelectItem selectItem : listSelect) {
                                selectItem.setShow(true);
                            }
                            listSelect.get(position).setSelect(true);
                            notifyDataSetChanged();
                            return false;
                        }
                    });
                    break;
                case 2:
                    final DoctorApi_dataAnalysis doctorApi_dataAnalysis = (DoctorApi_dataAnalysis) list.get(position);
                    holder.tv_10_1.setText(doctorApi_dataAnalysis.getXiangzhen());
                    holder.tv_10.setText(doctorApi_dataAnalysis.getSum());
                    holder.tv_11.setText(doctorApi_dataAnalysis.getInHospitalSum());
                    // Each cell pairs a count with a percentage, and only the percentage part is
                    // wrapped in red.
                    holder.tv_12.setText(Html.fromHtml(doctorApi_dataAnalysis.getUnusualBloodPeople() + "/<font color='#FF0000'>"+doctorApi_dataAnalysis.getUnusualBloodPeoplePrecent()+"</font>"));
                    holder.tv_12_1.setText(Html.fromHtml(doctorApi_dataAnalysis.getUnusualPressPeople() + "/<font color='#FF0000'>"+doctorApi_dataAnalysis.getUnusualPressPeoplePrecent()+"</font>"));
                    holder.tv_13.setText(Html.fromHtml(doctorApi_dataAnalysis.getBloodSum() + "/" + doctorApi_dataAnalysis.getUnusualBlood() + "  <font color='#FF0000'>" + doctorApi_dataAnalysis.getUnusualBloodPrecent()+"</font>"));
                    holder.tv_14.setText(Html.fromHtml(doctorApi_dataAnalysis.getPressSum() + "/" + doctorApi_dataAnalysis.getUnusualPress() + "  <font color='#FF0000'>" + doctorApi_dataAnalysis.getUnusualPressPrecent()+"</font>"));
                    holder.tv_10_1.setTextColor(Color.parseColor("#ff50bcd4"));
                    // Sets the township filter and then checks the glucose radio button. Its
                    // change callback runs keneiCheck with this filter, so the glucose list opens
                    // already narrowed to the tapped township.
                    holder.tv_10_1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            xiangzhen_search = doctorApi_dataAnalysis.getXiangzhen().trim();
                            kenei_image.setChecked(true);
                        }
                    });
                    holder.sjfxItem.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            return false;
                        }
                    });
                    break;
            }

            // Toggles this row's selection. isALLSelect stays true only when no row remains
            // selected after the toggle, and in that case selection mode is left and all
            // checkboxes are hidden.
            holder.xuanzeItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listSelect.get(position).setSelect(!listSelect.get(position).isSelect());
                    boolean isALLSelect = true;
                    for (SelectItem selectItem : listSelect) {
                        if (selectItem.isSelect()) {
                            isALLSelect = false;
                        }
                    }
                    if (isALLSelect) {
                        for (SelectItem selectItem :
                                listSelect) {
                            selectItem.setShow(false);
                        }
                        setCheckFalse();
                        notifyDataSetChanged();
                    }
                }
            });
            holder.xuanzeItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                }
            });
            // Visibility and checked state come from this row's SelectItem on every bind, so a
            // recycled holder never keeps another row's checkbox state.
            if (listSelect.get(position).isShow()) {
                holder.xuanzeItem.setVisibility(View.VISIBLE);
            } else {
                holder.xuanzeItem.setVisibility(View.GONE);
            }
            holder.xuanzeItem.setChecked(listSelect.get(position).isSelect());


        }

        @Override
        public int getItemViewType(int position) {
            return Type;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }

    /**
     * ViewHolder（全部涉及到listitem上的控件需要定义在此）
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox xuanzeItem;
        TextView tv_1;
        TextView tv_2;
        TextView tv_3;
        TextView tv_4;
        TextView tv_5;
        TextView tv_6;
        TextView tv_7;
        TextView tv_8;
        TextView tv_9;
        TextView tv_9_1;
        TextView tv_10;
        TextView tv_10_1;
        TextView tv_11;
        TextView tv_12;
        TextView tv_12_1;
        TextView tv_13;
        TextView tv_14;
        LinearLayout xuetangxueyaItem;
        LinearLayout sjfxItem;

        public ViewHolder(View itemView, int type) {
            super(itemView);
            xuanzeItem = (CheckBox) itemView.findViewById(R.id.xuanze);
            xuetangxueyaItem = (LinearLayout) itemView.findViewById(R.id.xuetangxueya);
            sjfxItem = (LinearLayout) itemView.findViewById(R.id.sjfx);
            switch (type) {
                case 0:
                case 1:
                    tv_1 = (TextView) itemView.findViewById(R.id.tv_1);
                    tv_2 = (TextView) itemView.findViewById(R.id.tv_2);
                    tv_3 = (TextView) itemView.findViewById(R.id.tv_3);
                    tv_4 = (TextView) itemView.findViewById(R.id.tv_4);
                    tv_5 = (TextView) itemView.findViewById(R.id.tv_5);
                    tv_6 = (TextView) itemView.findViewById(R.id.tv_6);
                    tv_7 = (TextView) itemView.findViewById(R.id.tv_7);
                    tv_8 = (TextView) itemView.findViewById(R.id.tv_8);
                    tv_9 = (TextView) itemView.findViewById(R.id.tv_9);
                    tv_9_1 = (TextView) itemView.findViewById(R.id.tv_9_1);
                    break;
                case 2:
                    tv_10_1 = (TextView) itemView.findViewById(R.id.tv_10_1);
                    tv_10 = (TextView) itemView.findViewById(R.id.tv_10);
                    tv_11 = (TextView) itemView.findViewById(R.id.tv_11);
                    tv_12 = (TextView) itemView.findViewById(R.id.tv_12);
                    tv_12_1 = (TextView) itemView.findViewById(R.id.tv_12_1);
                    tv_13 = (TextView) itemView.findViewById(R.id.tv_13);
                    tv_14 = (TextView) itemView.findViewById(R.id.tv_14);
                    break;
            }
        }
    }

    /**
     * 选择实体
     */
    class SelectItem {
        boolean isSelect;
        boolean isShow;

        SelectItem(boolean isSelect, boolean isShow) {
            this.isSelect = isSelect;
            this.isShow = isShow;
        }

        public boolean isSelect() {
            return isSelect;
        }

        public void setSelect(boolean select) {
            isSelect = select;
        }

        public boolean isShow() {
            return isShow;
        }

        public void setShow(boolean show) {
            isShow = show;
        }
    }
}
