/*
 * Shows a patient's records in two tabs selected by radio_jzjl: a grid of examination rows and an
 * editable report-card form. Every load goes through getData, which posts the patient's uhid to
 * the URL for the checked tab and parses a successful reply into the shared beanList. Its
 * onFinished then calls setAdapter, which renders either the grid or the form. The form widgets
 * are collected in listE, each tagged with a server field name, so one list drives both the
 * reflective fill in initBaoKaJiLu and the request body in saveBaoKaRen.
 */
package com.selrovia.hospital.fragment.chronicdisease;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PulltoRefreshRecyclerView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.activity.ChronicDiseaseAddInfoActivity;
import com.selrovia.hospital.bean.PatientBeanList;
import com.selrovia.hospital.bean.TuberculosisApiGetJiuzhenjianchaBean;
import com.selrovia.hospital.constant.MyConstant;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.picker.MyDatePicker;
import com.selrovia.hospital.util.ConnectionUtils;
import com.selrovia.hospital.util.LocalUtils;
import com.selrovia.hospital.util.LogUtil;
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.ToastShow;
import com.selrovia.hospital.util.UIUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 肺结核  病例报卡
 */
public class MedicalRecordFragment extends Fragment {

    @ViewInject(R.id.progressBar)
    ProgressBar progressBar;
    @ViewInject(R.id.refresh_recyclerview)
    PulltoRefreshRecyclerView recyclerview;
    private MyRecyclerView myRecyclerView;
    @ViewInject(R.id.scroll_view)
    private ScrollView scroll_view;
    @ViewInject(R.id.xingming)
    EditText xingming;
    @ViewInject(R.id.jiashuxingming)
    EditText jiashuxingming;
    @ViewInject(R.id.jiashushoujihao)
    EditText jiashushoujihao;
    @ViewInject(R.id.shenfenzhenghao)
    EditText shenfenzhenghao;
    @ViewInject(R.id.chushengriqi)
    TextView chushengriqi;
    @ViewInject(R.id.gongzuodanwei)
    EditText gongzuodanwei;
    @ViewInject(R.id.zhiye)
    EditText zhiye;
    @ViewInject(R.id.lianxidianhua)
    EditText lianxidianhua;
    @ViewInject(R.id.jiatingzhuzhi)
    EditText jiatingzhuzhi;
    @ViewInject(R.id.fabingriqi)
    TextView fabingriqi;
    @ViewInject(R.id.zhngduanriqi)
    TextView zhngduanriqi;
    @ViewInject(R.id.siwangshijian)
    TextView siwangshijian;
    @ViewInject(R.id.dingzhengbingren)
    EditText dingzhengbingren;
    @ViewInject(R.id.tuikayuanyin)
    EditText tuikayuanyin;
    @ViewInject(R.id.baogaodanwei)
    EditText baogaodanwei;
    @ViewInject(R.id.lianxirendianhua)
    EditText lianxirendianhua;
    @ViewInject(R.id.baogaoren)
    EditText baogaoren;
    @ViewInject(R.id.tiankashijian)
    TextView tiankashijian;
    @ViewInject(R.id.beizhu)
    EditText beizhu;
    @ViewInject(R.id.radio_jzjl)
    private RadioGroup radio_jzjl;
    @ViewInject(R.id.tianjia_baocun)
    private TextView tianjia_baocun;
    @ViewInject(R.id.layout_jiuzhenjiancha)
    private LinearLayout layout_jiuzhenjiancha;
    /**
     * Root view, built once by initView and reused on every later onCreateView, so the widgets,
     * their text and listE outlive a recreated fragment view.
     */
    private View inflate;
    //性别
    @ViewInject(R.id.zdle_group)
    RadioGroup zdle_group;

    //存到容器里
    private List<TextView> listE = new ArrayList<>();
    /**
     * Grid item count, kept equal to LIE times beanList.size() by setAdapter; the adapter reports
     * it from getItemCount.
     */
    private int Size = 0;
    /**
     * Column count, used both as the GridLayoutManager span count and to split adapter positions
     * into row and column, so the two always agree.
     */
    private int LIE = 5;
    /**
     * Patient whose records are shown; getData and saveBaoKaRen show a toast and return while it
     * is null, and the grid's first column reads its name.
     */
    private PatientBeanList.PatientBean clickPatientBean;

    /**
     * Call this before the fragment resumes, because onResume starts a load that needs the
     * patient.
     */
    public void setClickPatientBean(PatientBeanList.PatientBean clickPatientBean) {
        this.clickPatientBean = clickPatientBean;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the view only on the first call; later calls return the cached root.
        if (inflate == null) {
            initView();
        } else {
            // A View can have only one parent, and a view that still has one cannot be attached
            // again, so the cached root is detached from its previous container first.
            ViewGroup parent = (ViewGroup) inflate.getParent();
            if (parent != null) {
                parent.removeView(inflate);
            }
        }
        return inflate;
    }

    private void initView() {
        inflate = View.inflate(getContext(), R.layout.fragment_jzjl_jzjc, null);
        // Fills every @ViewInject field from the inflated root, so no widget field may be used
        // before this line.
        x.view().inject(this, inflate);

        // The tab is checked before the listener is attached, so this selection neither switches
        // visibility nor loads data; the first load comes from onResume.
        radio_jzjl.check(R.id.radio_jzjl1);
        radio_jzjl.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Tab 1 shows the examination list with an add button; tab 2 shows the report-card
                // form with a save button.
                switch (checkedId) {
                    case R.id.radio_jzjl1:
                        layout_jiuzhenjiancha.setVisibility(View.VISIBLE);
                        scroll_view.setVisibility(View.GONE);
                        tianjia_baocun.setText("添加");
                        break;
                    case R.id.radio_jzjl2:
                        layout_jiuzhenjiancha.setVisibility(View.GONE);
                        scroll_view.setVisibility(View.VISIBLE);
                        tianjia_baocun.setText("保存");
                        break;
                }
                // Each tab switch reloads, because getData picks its URL from the newly checked
                // tab.
                getData();
            }
        });

        tianjia_baocun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's meaning follows the checked tab, matching the label set in the tab
                // listener.
                if (radio_jzjl.getCheckedRadioButtonId() == R.id.radio_jzjl1) { //添加
                    Intent intent = new Intent(getActivity(),
                            ChronicDiseaseAddInfoActivity.class);
                    intent.putExtra(MyConstant.fragmentTypeKey, MyConstant.fragmentType[0][0]);
                    // The patient bean travels as an intent extra, so its type must be
                    // Serializable or Parcelable.
                    intent.putExtra("patient_key", clickPatientBean);
                    startActivity(intent);
                } else if (radio_jzjl.getCheckedRadioButtonId() == R.id.radio_jzjl2) {  //保存
                    saveBaoKaRen();
                }
            }
        });








        // Runs once per fragment instance, because initView runs only while inflate is null, so
        // listE never holds duplicates.
        addEdit();//添加EditText;

        // Pulling from either end of the list triggers a reload; getData's onFinished ends the
        // refresh animation.
        recyclerview.setMode(PullToRefreshBase.Mode.BOTH);
        recyclerview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                getData();
            }
        });
        recyclerview.getRefreshableView().setLayoutManager(new GridLayoutManager(getActivity(), LIE));


    }

    /**
     * 添加EditText
     */
    private void addEdit() {
        //个人信息
        xingming.setTag("name");
        // Each tag serves as the request parameter name in saveBaoKaRen and as the bean field name
        // read in initBaoKaJiLu; the identity-number tag is the only one that needs remapping
        // there.
        listE.add(xingming);
        jiashuxingming.setTag("jiashuxingming");
        listE.add(jiashuxingming);
        jiashushoujihao.setTag("jiashushoujihao");
        listE.add(jiashushoujihao);
        shenfenzhenghao.setTag("shenfenzheng");
        listE.add(shenfenzhenghao);
        chushengriqi.setTag("chushengriqi");
        listE.add(chushengriqi);
        gongzuodanwei.setTag("danwei");
        listE.add(gongzuodanwei);
        zhiye.setTag("zhiye");
        listE.add(zhiye);
        lianxidianhua.setTag("mobile");
        listE.add(lianxidianhua);
        jiatingzhuzhi.setTag("zhuzhi");
        listE.add(jiatingzhuzhi);

        // The date entries are TextViews filled through showDatePicker, not typed in.
        fabingriqi.setTag("fabingriqi");
        listE.add(fabingriqi);
        zhngduanriqi.setTag("zhenduanriqi");
        listE.add(zhngduanriqi);
        siwangshijian.setTag("siwangriqi");
        listE.add(siwangshijian);
        dingzhengbingren.setTag("dingzhengbingming");
        listE.add(dingzhengbingren);
        tuikayuanyin.setTag("tuikayuanyin");
        listE.add(tuikayuanyin);

        baogaodanwei.setTag("branchname");
        listE.add(baogaodanwei);
        lianxirendianhua.setTag("baogaodianhua");
        listE.add(lianxirendianhua);
        baogaoren.setTag("doctname");
        listE.add(baogaoren);
        tiankashijian.setTag("tiankariqi");
        listE.add(tiankashijian);
        beizhu.setTag("beizhu");
        listE.add(beizhu);


        // Each date field opens the same picker dialog, which writes its result back into the
        // field that was tapped.
        chushengriqi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(chushengriqi);
            }
        });

        fabingriqi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(fabingriqi);
            }
        });

        zhngduanriqi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(zhngduanriqi);
            }
        });

        siwangshijian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(siwangshijian);
            }
        });

        tiankashijian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(tiankashijian);
            }
        });

    }


    private void setAdapter() {

        // On the report-card tab only the first bean is used to fill the form; the other tab
        // renders every bean as a grid row.
        if (radio_jzjl.getCheckedRadioButtonId() == R.id.radio_jzjl2) { //报卡记录
            initBaoKaJiLu();
        } else { //九真检查

            // With LIE 5 and three beans, Size becomes 15, that is, three rows of five cells.
            Size = (LIE) * beanList.size();
            // The adapter is created once and reused; later loads only notify it, after Size has
            // been updated.
            if (myRecyclerView == null) {
                myRecyclerView = new MyRecyclerView();
                recyclerview.getRefreshableView().setAdapter(myRecyclerView);
            }
            myRecyclerView.notifyDataSetChanged();
            recyclerview.getRefreshableView();
        }

    }

    private void initBaoKaJiLu() {
        // An empty reply, for example data "[]", leaves beanList empty, so the form is prefilled
        // from the selected patient.
        if (this.beanList != null && beanList.size() > 0) {


            TuberculosisApiGetJiuzhenjianchaBean bean = beanList.get(0);
            for (TextView t : listE) {
                String tag = (String) t.getTag();
                // The request tag and the bean field name differ only here, so the lookup swaps in
                // the field name while the widget keeps its original tag for saving.
                if (tag.equals("shenfenzheng")) {
                    tag = "shenFenZheng";
                }
                try {
                    // 按控件的tag反射读取bean中的同名字段
                    Field xingming = bean.getClass().getField(tag);
                    xingming.setAccessible(true);
                    // Each tagged field is read as a String.
                    String obj = (String) xingming.get(bean);

                    // Date fields go through MyTime.getDate before display, while all other fields
                    // are shown as received.
                    if (tag.equals("chushengriqi")
                            || tag.equals("fabingriqi")
                            || tag.equals("zhenduanriqi")
                            || tag.equals("siwangriqi")
                            || tag.equals("tiankariqi")

                            ) {
                        t.setText(MyTime.getDate(obj));
                    } else {
                        t.setText(obj);
                    }
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            // Only the value "2" selects radio_1; any other value leaves the sex group as it is.
            if (StringUtils.getString(bean.sex).equals("2")) {
                zdle_group.check(R.id.radio_1);
            }

        } else if (clickPatientBean != null) {
            // Fallback for a patient without a saved card: identity fields come from the selected
            // patient, and the reporter comes from BaseApplication.rolename.
            xingming.setText(StringUtils.getString(clickPatientBean.name));
            shenfenzhenghao.setText(StringUtils.getString(clickPatientBean.shenFenZheng));
            lianxidianhua.setText(StringUtils.getString(clickPatientBean.mobile));
            baogaoren.setText(BaseApplication.rolename);

            chushengriqi.setText(MyTime.getDate());
            fabingriqi.setText(MyTime.getDate());
            zhngduanriqi.setText(MyTime.getDate());
            siwangshijian.setText(MyTime.getDate());
            tiankashijian.setText(MyTime.getDate());

        }
    }


    /**
     * 九真检查列表，每行LIE列
     */
    class MyRecyclerView extends RecyclerView.Adapter<HolderView> {

        @Override
        public HolderView onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemview = View.inflate(getActivity(), R.layout.adapter_item_manxingbing, null);
            return new HolderView(itemview);
        }

        @Override
        public void onBindViewHolder(HolderView holder, int position) {
            holder.tv_1.setVisibility(View.GONE);
            holder.tv_2.setVisibility(View.VISIBLE);
            // Positions are laid out row by row: with LIE 5, position 7 gives row 1 and column 2,
            // which shows beanList[1].yejiantan.
            int row = position / LIE;
            int colume = position % LIE;
            TuberculosisApiGetJiuzhenjianchaBean bean = beanList.get(row);

            String text = "";

            switch (colume) {
                // Column 0 shows the selected patient's name on every row, not a value from the
                // bean.
                case 0:
                    text = StringUtils.getString(clickPatientBean.name);
                    break;
                case 1:
                    text = StringUtils.getString(bean.jishitan);
                    break;
                case 2:

                    text = StringUtils.getString(bean.yejiantan);
                    break;
                case 3:
                    text = StringUtils.getString(bean.qingchentan);
                    break;
                case 4:
                    text = StringUtils.getString(bean.statue);
                    break;
                // Unreachable while LIE is 5, because the column index then only runs from 0 to 4.
                default:
                    text = "";
                    break;
            }
            holder.tv_2.setText(text);

        }

        @Override
        public int getItemCount() {
            return Size;
        }
    }

    class HolderView extends RecyclerView.ViewHolder {
        TextView tv_1, tv_2;
        EditText item_edit;

        public HolderView(View itemView) {
            super(itemView);
            tv_1 = (TextView) itemView.findViewById(R.id.tv_1);
            tv_2 = (TextView) itemView.findViewById(R.id.tv_2);
            item_edit = (EditText) itemView.findViewById(R.id.item_edit);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, which also refreshes the list after returning from the add
        // activity started by the button.
        getData();
    }


    /**
     * Shared by both tabs; parseJson replaces its contents, and setAdapter reads it for whichever
     * tab is checked.
     */
    List<TuberculosisApiGetJiuzhenjianchaBean> beanList = new ArrayList<>();

    /**
     * 九真检查
     */
    private void getData() {
        // Nothing is sent without a patient, because the request body needs its uhid.
        if (clickPatientBean == null) {
            ToastShow.toastShow(getActivity(), "参数为null");
            return;
        }

        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        ConnectionUtils connectionUtils = new ConnectionUtils();
        String url = ReqUrl.tuberculosisApi_getJiuzhenjiancha;

        // The report-card tab uses its own endpoint; any other tab falls back to the examination
        // URL.
        if (radio_jzjl.getCheckedRadioButtonId() == R.id.radio_jzjl2) {//报卡记录
            url = ReqUrl.reportCardApi_getReportCard;
        }
        // The tab is captured at request time so that a reply arriving after a tab switch can be
        // recognised.
        final int requestedTab = radio_jzjl.getCheckedRadioButtonId();

        RequestParams requestParams = new RequestParams("UTF-8");
        requestParams.addBodyParameter("uhid", clickPatientBean.uhid);
        LogUtil.i("", "url=" + url);
        connectionUtils.sendPostRequest(url, requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    LogUtil.i("", "----result" + result);
                    JSONObject object = new JSONObject(result);
                    // The reply is expected to look like
                    // {"result":{"status":{"code":…,"msg":…},"data":[…]}}; a missing key throws
                    // JSONException, which is logged below.
                    JSONObject jsonObject = object.getJSONObject("result").getJSONObject("status");
                    String msg = jsonObject.getString("msg");
                    // A reply for a tab that is no longer checked is dropped, so data from one
                    // endpoint is never parsed into the other tab's view.
                    if (requestedTab != radio_jzjl.getCheckedRadioButtonId()) {
                        return;
                    }
                    // Code 1 means success; any other code only shows the server's msg and leaves
                    // beanList unchanged.
                    if (1 == new JSONObject(result).getJSONObject("result").getJSONObject("status").getInt("code")) {
                        JSONObject jsonObj = new JSONObject(result);
                        String data = jsonObj.getJSONObject("result").getString("data");
                        parseJson(data);
                    } else {
                        ToastShow.toastShow(getActivity(), msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // JSON errors are also written through LocalUtils besides the stack trace.
                    LocalUtils.write(e);
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
            }

            @Override
            public void onFinished() {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (recyclerview != null) {
                    recyclerview.onRefreshComplete();
                }
                // onFinished runs after success, error or cancellation alike, so the current tab
                // is rendered from whatever beanList holds, including data kept from an earlier
                // load.
                setAdapter();

            }
        });
    }

    private void parseJson(String data) {
        // The list is cleared first so that each successful load replaces the old rows rather than
        // appending to them.
        beanList.clear();
        // Gson maps the data array onto beans, parsing any Date fields with the given pattern.
        beanList.addAll(new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(data, new TypeToken<ArrayList<TuberculosisApiGetJiuzhenjianchaBean>>() {
        }.getType()));
    }


    /**
     * 添加 报卡人
     */
    private void saveBaoKaRen() {
        if (clickPatientBean == null) {
            ToastShow.toastShow(getActivity(), "参数为null");
            return;
        }

        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        ConnectionUtils connectionUtils = new ConnectionUtils();
        String url = ReqUrl.reportCardApi_insertReportCard;
        RequestParams requestParams = new RequestParams("UTF-8");
        // Appending "" turns each id into its string form for the form-encoded body.
        requestParams.addBodyParameter("uhid", clickPatientBean.uhid + "");

        requestParams.addBodyParameter("uid", clickPatientBean.uid + "");

        requestParams.addBodyParameter("time", MyTime.getDateTime());

        // The sex group sends "2" when radio_1 is checked and "1" otherwise, the same encoding
        // initBaoKaJiLu reads back.
        requestParams.addBodyParameter("sex", zdle_group.getCheckedRadioButtonId() == R.id.radio_1 ? "2" : "1");
        // Every listE widget sends its tag as the parameter name and its current text as the
        // value, so blank fields go out as empty strings.
        for (int i = 0; i < listE.size(); i++) {
            TextView textView = listE.get(i);
            requestParams.addBodyParameter((String) textView.getTag(), textView.getText().toString());
        }
        connectionUtils.sendPostRequest(url, requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtil.d("", "result=" + result);
                try {
                    // Code 1 confirms the insert; any other code shows the server's msg through
                    // StringUtils.getString.
                    int code = new JSONObject(result).getJSONObject("result").getJSONObject("status").getInt("code");
                    String msg = new JSONObject(result).getJSONObject("result").getJSONObject("status").getString("msg");
                    if (1 == code) {
                        ToastShow.toastShow(getActivity(), "添加成功");
                    } else {
                        ToastShow.toastShow(getActivity(), StringUtils.getString(msg));

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network failure shows a fixed message; the form keeps its input so the user can
                // save again.
                ToastShow.toastShow(getActivity(), "保存失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after every outcome, so the spinner shown at the start of the save is
                // always hidden.
                progressBar.setVisibility(View.GONE);
            }

        });
    }

    /**
     * 自定义dialog 选择时间
     */
    private void showDatePicker(final TextView textDate) {
        final FragmentActivity activity = getActivity();
        // The dialog opens on today's date, whatever the field already contains.
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int mhour = calendar.get(Calendar.HOUR_OF_DAY);//时
        int mminute = calendar.get(Calendar.MINUTE);//分


        final AlertDialog mDialog = new AlertDialog.Builder(activity).create();
        View inflate = View.inflate(activity, R.layout.dialog_date_picker, null);

        final MyDatePicker datePicker = (MyDatePicker) inflate.findViewById(R.id.datepicker);

        final TextView tvTitle = (TextView) inflate.findViewById(R.id.tv_title);
        // Calendar.MONTH is zero-based, so March gives 2 and is shown as 3.
        tvTitle.setText(year + UIUtils.getString(R.string.year) + (month + 1) + UIUtils.getString(R.string.month) + day + UIUtils.getString(R.string.day));

        datePicker.setCurDate(year, month, day);

        datePicker.setOnSelectingListener(new MyDatePicker.OnSelectingListener() {
            @Override
            public void selected(boolean selected) {
                int newyear = datePicker.getYear();
                int newmonth = datePicker.getMonth();
                int newday = datePicker.getDayOfMonth();
                // The title follows the picker's current selection as the user scrolls.
                tvTitle.setText(newyear + UIUtils.getString(R.string.year) + newmonth + UIUtils.getString(R.string.month) + newday + UIUtils.getString(R.string.day));
            }
        });

        Button saveButton = (Button) inflate.findViewById(R.id.save_btn);
        Button cannelBtn = (Button) inflate.findViewById(R.id.cancel_btn);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (datePicker != null) {

                    // The result is written as year-month-day with zero padding: month 3 and day 7
                    // become 03 and 07.
                    textDate.setText(datePicker.getYear() + "-" + String.format("%02d", datePicker.getMonth())
                            + "-" + String.format("%02d", datePicker.getDayOfMonth()));
                }
                // Cancel and save both dismiss the dialog; only save writes to the field.
                mDialog.dismiss();
            }
        });
        /** ******取消选择日期 */
        cannelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();

            }
        });
        inflate.setBackgroundColor(Color.WHITE);
        // The zero spacing lets the white custom layout fill the whole dialog.
        mDialog.setView(inflate, 0, 0, 0, 0);
        mDialog.show();
    }

}
