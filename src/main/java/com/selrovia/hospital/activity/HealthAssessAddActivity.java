/*
 * Loads one assessment form's questions from the server, lets the user pick answers and fill
 * blanks, then posts the filled form back. onCreate reads the intent extras, builds the list
 * adapter and requests the questions. dealResult routes each response by URL: a load fills listS
 * through parseData, a save closes the screen, and every response ends in dismissProgressBar,
 * which redraws the list. Each PingGuType in listS is shared mutable state: the row adapters, the
 * addItemView click handlers and the edit dialog write selectAnswerId, selectCuoShi, titleEditStr
 * and itemEditStr onto it, and saveData reads those fields to build the request.
 */
package com.selrovia.hospital.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PulltoRefreshRecyclerView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.bean.PingGuType;
import com.selrovia.hospital.bean.YaChuangPingGuBean;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.ToastUtil;
import com.selrovia.hospital.view.layoutmanager.FlowLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

//添加评估表
public class HealthAssessAddActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The annotated views are filled by x.view().inject in onCreate and are null until that call.
     */
    @ViewInject(R.id.rl_back)
    private RelativeLayout rl_back;
    @ViewInject(R.id.tv_title_name)
    private TextView tv_title_name;
    @ViewInject(R.id.btn_right)
    private TextView btn_right;
    @ViewInject(R.id.recyclerview)
    private PulltoRefreshRecyclerView recyclerview;
    @ViewInject(R.id.progressBar)
    ProgressBar progressBar;
    /**
     * Optional patient record from the "bean" extra; it supplies uhid and name to the save
     * request, which are sent as empty strings when it is absent.
     */
    private YaChuangPingGuBean yaChuangPingGuBean;//压疮
    /**
     * Form type from the "pingguType" extra, 0 when missing; it is sent on both load and save, and
     * the values 2 and 4 switch the rows to the flow-layout answer list.
     */
    private int pingguType; //评估表类型
    private MyTitleRecyclerView myTitleRecyclerView;
    private String title;
    /**
     * Questions of the current form in display order; cleared before each load response is parsed
     * and read by the row adapter by position.
     */
    private List<PingGuType> listS = new ArrayList<>();
    /**
     * Set to an empty string in initTitle and appended to the load URL as is.
     */
    private String uid;

    /**
     * Marker inside a question title or answer text: its presence means the item has a free-text
     * blank, and the text is split around it into a label before and an optional label after the
     * blank.
     */
    public static final String split = "____________";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are injected before initTitle uses them, and myTitleRecyclerView is created in
        // initAdapter because every response reaches dismissProgressBar, which calls it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_healthassessmentdetails);
        x.view().inject(this);
        initTitle();
        initAdapter();
        getData();
    }

    /**
     * Builds the GET query from the form type and uid, e.g. type 3 with an empty uid gives
     * "?pingguType=3&uid="; also called from the pull-to-refresh listener.
     */
    private void getData() {
        progressBar.setVisibility(View.VISIBLE);
        sendGetData(ReqUrl.patientInHospitalApi_getPingguContents + "?pingguType=" + pingguType + "&uid=" + uid);
    }

    /**
     * Validates every question, serialises the answers into one object-shaped string, collects
     * scores, the first multi-select cuoshi value and the first blank's text, then posts them; the
     * first incomplete question shows a toast and returns before anything is sent.
     */
    private void saveData() {
        String uhid = "";
        String name = "";
        if (yaChuangPingGuBean != null) {
            uhid = StringUtils.getString(yaChuangPingGuBean.getUhid());
            name = StringUtils.getString(yaChuangPingGuBean.getName());
        }
        // 1-based position of the current question, so the first entry opens with "{" and the last
        // closes with "}".
        int index = 1; //第一个和最后一个加{}
        StringBuffer content = new StringBuffer();
        //只获取每个大项选择选项的得分
        StringBuffer scores = new StringBuffer();//分1,分2,
        String cuoshi = null;
        String bloodSugar = null;
        for (PingGuType type : listS) {
            //未填写或未选择时提示
            if ((StringUtils.getString(type.getChinaName()).contains(split) && StringUtils.getString(type.titleEditStr).equals(""))
                    || (!StringUtils.getString(type.getChinaName()).contains(split) && StringUtils.getString(type.selectAnswerId).equals(""))) {
                // A question whose title holds the marker needs non-empty titleEditStr; any other
                // question needs a non-empty selectAnswerId.
                ToastUtil.showToast(HealthAssessAddActivity.this, "请选填完整再保存", 0);
                return;
            }
            // Default entry is "englishName":"selectAnswerId", e.g. "q1":"12"; a multi-select
            // question contributes its dot-joined ids, e.g. "q2":"3.5.".
            String s1 = "\"" + type.getEnglishName() + "\":\"" + StringUtils.getString(type.selectAnswerId) + "\"";
            if (type.getAnswer() != null)
                for (PingGuType.AnswerBean answerBean : type.getAnswer()) {
                    if (StringUtils.getString(type.selectAnswerId).equals(answerBean.getAnswerId())) {//选中评估选项
                        // When the chosen answer's text holds the marker, the typed blank text
                        // follows a "#", e.g. "q1":"12#abc"; only an exact id match gets this
                        // suffix, so a dot-joined multi-select string never does.
                        if (StringUtils.getString(answerBean.getAnswercontent()).contains(split)) {//锁定当前选择输入项
                            s1 = "\"" + type.getEnglishName() + "\":\"" + StringUtils.getString(type.selectAnswerId) + "#" + StringUtils.getString(answerBean.itemEditStr) + "\"";
                            break;
                        }
                    }
                }
            // Brace placement: one question gives "{a}", three give "{a,b,c}"; an empty listS
            // leaves content empty.
            if (listS.size() == 1) {
                content.append("{" + s1 + "}");
            } else if (index == 1) {
                content.append("{" + s1 + ",");
            } else if (index == listS.size()) {
                content.append(s1 + "}");
            } else {
                content.append(s1 + ",");
            }
            index++;
            //未选中时，不保存得分
            if (type.getAnswer() != null)
                for (PingGuType.AnswerBean answerBean : type.getAnswer()) {
                    // Appends the score of the answer whose id equals selectAnswerId, e.g. cores 2
                    // and 3 give "2,3,"; a non-numeric core is dropped by the empty catch, and a
                    // dot-joined multi-select id matches no answer, so it adds no score.
                    if (StringUtils.getString(type.selectAnswerId).equals(answerBean.getAnswerId())) {
                        try {
                            scores.append(Integer.parseInt(answerBean.getCore()) + ",");//分1,分2
                        } catch (Exception e) {
                        }
                        break;
                    }
                }
            // Only the first question of type "5" or "6" supplies cuoshi; once it is set, later
            // ones are ignored.
            if (cuoshi == null) {
                if (StringUtils.getString(type.getQuestionType()).equals("6") || StringUtils.getString(type.getQuestionType()).equals("5"))
                    cuoshi = StringUtils.getString(type.selectCuoShi);
            }
            // The first question whose title holds the marker supplies its typed text, sent as
            // ycbloodsugarvalue.
            if (bloodSugar == null) {
                if (StringUtils.getString(type.getChinaName()).contains(split)) {
                    bloodSugar = StringUtils.getString(type.titleEditStr);
                }
            }
        }
        progressBar.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        params.addBodyParameter("pingguType", pingguType + "");
        params.addBodyParameter("uhid", uhid);
        params.addBodyParameter("name", name);
        params.addBodyParameter("content", content.toString());
        // The doctor id comes from BaseApplication.useid, and the assessment time is taken at
        // submit time.
        params.addBodyParameter("doctid", BaseApplication.useid + "");
        params.addBodyParameter("pingguTime", MyTime.getDateTime());
        // Concatenation yields the buffer's text with its trailing comma kept.
        params.addBodyParameter("scores", scores + ""); //分1,分2,
        params.addBodyParameter("cuoshi", StringUtils.getString(cuoshi));
        params.addBodyParameter("ycbloodsugarvalue", StringUtils.getString(bloodSugar));
        sendPostData(ReqUrl.patientInHospitalApi_saveHealthAssesment, params);
    }

    /**
     * State 1 means success and the URL substring tells a load from a save; any other state shows
     * the server message, and the progress bar is dismissed in every case.
     */
    @Override
    public void dealResult(String type, int state, String msg, String data, String url) {
        if (state == 1) {
            if (url.contains(ReqUrl.patientInHospitalApi_getPingguContents)) {//获取评估表内容
                // Clearing first keeps a repeated load from appending duplicate questions.
                listS.clear();
                parseData(data);
            } else if (url.contains(ReqUrl.patientInHospitalApi_saveHealthAssesment)) {//添加评估表
                ToastUtil.showToast(HealthAssessAddActivity.this, "添加成功", 0);
                finish();
            }
        } else {
            ToastUtil.showToast(HealthAssessAddActivity.this, StringUtils.getString(msg), 0);
        }
        dismissProgressBar();
    }

    private void parseData(String data) {
        // The date format lets Gson read date fields of the beans; a null result, as Gson gives
        // for empty input, leaves listS empty.
        Gson gson = new GsonBuilder().setDateFormat("MMM dd,yyyy h:mm:ss a").create();
        List<PingGuType> pingGuTypes = gson.fromJson(data, new TypeToken<ArrayList<PingGuType>>() {

        }.getType());
        if (pingGuTypes != null) {
            listS.addAll(pingGuTypes);
        }
    }

    @Override
    public void dismissProgressBar() {
        // Besides hiding the spinner, this ends any refresh animation and rebuilds every row from
        // listS.
        myTitleRecyclerView.notifyDataSetChanged();
        recyclerview.onRefreshComplete();
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Reads the extras, then sets the "添加"-prefixed title and shows the right button as the submit
     * action.
     */
    protected void initTitle() {
        if (getIntent() != null) {
            if (getIntent().hasExtra("bean")) {
                yaChuangPingGuBean = (YaChuangPingGuBean) getIntent().getSerializableExtra("bean");
            }
            pingguType = getIntent().getIntExtra("pingguType", 0);
            title = getIntent().getStringExtra("title");
            uid = "";
        }
        tv_title_name.setText("添加" + StringUtils.getString(title));
        btn_right.setText("提交  ");
        btn_right.setVisibility(View.VISIBLE);
        rl_back.setOnClickListener(this);
        btn_right.setOnClickListener(this);
    }

    /**
     * One-column grid with pull-to-refresh mode disabled; the listener stays attached and would
     * call getData.
     */
    private void initAdapter() {
        listS.clear();
        recyclerview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                getData();
            }
        });
        myTitleRecyclerView = new MyTitleRecyclerView();
        recyclerview.setMode(PullToRefreshBase.Mode.DISABLED);
        recyclerview.getRefreshableView().setLayoutManager(new GridLayoutManager(HealthAssessAddActivity.this, 1));
        recyclerview.getRefreshableView().setAdapter(myTitleRecyclerView);
    }

    @Override
    public void onClick(View v) {
        // Back closes the screen without saving; the right button runs saveData.
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.btn_right:
                saveData();
                break;
        }
    }

    /**
     * Outer adapter with one row per question in listS; each row shows the title, an optional
     * blank and the answer options.
     */
    class MyTitleRecyclerView extends RecyclerView.Adapter<HolderView> {

        @Override
        public HolderView onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the row layout's own root layout params are not
            // applied.
            View view = View.inflate(HealthAssessAddActivity.this, R.layout.adapter_healthassessment_add, null);
            return new HolderView(view);
        }

        @Override
        public void onBindViewHolder(HolderView holder, int position) {
            final PingGuType pingGuType = listS.get(position);
            //编辑框
            holder.editTxt.setText(StringUtils.getString(pingGuType.titleEditStr));//编辑内容
            String title = StringUtils.getString(pingGuType.getChinaName());
            // Title is split on the marker: "A____________B" gives ["A","B"], "A____________"
            // gives ["A"] with the second label hidden, and a title that is only the marker gives
            // an empty array, handled by the else branch below.
            if (title.contains(split)) {
                String[] biaoti = title.split(split);
                if (biaoti.length > 0) {
                    holder.biaoti.setText(biaoti[0]);
                    if (biaoti.length == 2) {
                        holder.biaoti2.setText(biaoti[1]);
                        holder.biaoti2.setVisibility(View.VISIBLE);
                    } else {
                        holder.biaoti2.setVisibility(View.GONE);
                    }
                    holder.editTxt.setVisibility(View.VISIBLE);
                } else {
                    holder.biaoti.setText(title);
                    holder.biaoti2.setVisibility(View.GONE);
                    holder.editTxt.setVisibility(View.GONE);
                }
            } else {
                holder.biaoti.setText(title);
                holder.biaoti2.setVisibility(View.GONE);
                holder.editTxt.setVisibility(View.GONE);
            }
            //当前选项
            if (pingGuType.getAnswer() != null) {
                List<PingGuType.AnswerBean> listAnswer = pingGuType.getAnswer();
                //类型2、4 使用流式布局
                if (pingguType == 2 || pingguType == 4) {
                    ItemRecyclerView itemRecyclerView = new ItemRecyclerView(pingGuType);
                    holder.recyclerView.setAdapter(itemRecyclerView);
                } else {
                    // Clearing first stops a recycled row from keeping the previous question's
                    // option views.
                    holder.customLayout.removeAllViews();
                    for (PingGuType.AnswerBean answerBean : listAnswer) {
                        addItemView(pingGuType, answerBean, holder.customLayout);
                    }
                }
            } else {
                // A question without answers clears both answer containers.
                holder.recyclerView.setAdapter(null);
                holder.customLayout.removeAllViews();
            }
            holder.editTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the blank opens the dialog, which stores titleEditStr on this
                    // question and writes the text straight into this row.
                    editTextAlertDialog(MyTitleRecyclerView.this, pingGuType, holder.editTxt);
                }
            });
        }

        @Override
        public int getItemCount() {
            return listS.size();
        }
    }

    class HolderView extends RecyclerView.ViewHolder {
        TextView biaoti, biaoti2;
        TextView editTxt;
        LinearLayout customLayout;
        RecyclerView recyclerView;

        public HolderView(View itemView) {
            super(itemView);
            biaoti = itemView.findViewById(R.id.biaoti);
            biaoti2 = itemView.findViewById(R.id.biaoti2);
            editTxt = itemView.findViewById(R.id.biaoti_edittxt);
            customLayout = itemView.findViewById(R.id.customLayout);
            recyclerView = itemView.findViewById(R.id.recyclerview);
            // Every row's nested list gets a flow layout, whatever the form type.
            recyclerView.setLayoutManager(new FlowLayoutManager());
        }
    }

    //评估表类型2、4专用
    class ItemRecyclerView extends RecyclerView.Adapter<ItemHolderView> {
        /**
         * The question is held so that chip clicks write the selection onto it.
         */
        List<PingGuType.AnswerBean> listAnswer;
        PingGuType pingGuTypeItem;

        public ItemRecyclerView(PingGuType pingGuType) {
            this.pingGuTypeItem = pingGuType;
            listAnswer = pingGuType.getAnswer();
        }

        @Override
        public ItemHolderView onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(HealthAssessAddActivity.this, R.layout.adapter_healthassess_item_radio, null);
            return new ItemHolderView(view);
        }

        @Override
        public void onBindViewHolder(ItemHolderView holder, int position) {
            // Each answer is one chip, with its text split on the marker exactly as question
            // titles are.
            final PingGuType.AnswerBean answerBean = listAnswer.get(position);
            String answerContent = StringUtils.getString(answerBean.getAnswercontent());
            //编辑框
            holder.editTxtItem.setText(StringUtils.getString(answerBean.itemEditStr));
            if (answerContent.contains(split)) {
                String[] biaoti = answerContent.split(split);
                if (biaoti.length > 0) {
                    holder.tet.setText(biaoti[0]);
                    if (biaoti.length == 2) {
                        holder.tet2.setText(biaoti[1]);
                        holder.tet2.setVisibility(View.VISIBLE);
                    } else {
                        holder.tet2.setVisibility(View.GONE);
                    }
                    holder.editTxtItem.setVisibility(View.VISIBLE);
                } else {
                    holder.tet.setText(answerContent);
                    holder.tet2.setVisibility(View.GONE);
                    holder.editTxtItem.setVisibility(View.GONE);
                }
            } else {
                holder.tet.setText(answerContent);
                holder.tet2.setVisibility(View.GONE);
                holder.editTxtItem.setVisibility(View.GONE);
            }
            //select
            final boolean isRadioGroup = StringUtils.getString(pingGuTypeItem.getQuestionType()).equals("6") || StringUtils.getString(pingGuTypeItem.getQuestionType()).equals("5");
            boolean isSelected = false;
            // The selection string is split on a literal dot, e.g. "3.5." gives ["3","5"] and a
            // single "3" gives ["3"].
            String[] idS = StringUtils.getString(pingGuTypeItem.selectAnswerId).split("\\.");
            for (String string : idS) {//回显已选的answerId
                if (string.equals(answerBean.getAnswerId())) {
                    isSelected = true;
                    break;
                }
            }
            // Selection is shown only through the enabled state of the chip's views.
            if (isSelected) {
                holder.tet.setEnabled(true);
                holder.tet2.setEnabled(true);
                holder.txt_bg.setEnabled(true);
                holder.editTxtItem.setEnabled(true);
            } else {
                holder.tet.setEnabled(false);
                holder.tet2.setEnabled(false);
                holder.txt_bg.setEnabled(false);
                holder.editTxtItem.setEnabled(false);
            }
            holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //单选：直接切换
                    //多选：切换当前选项的选中状态
                    if (isRadioGroup) {
                        // Re-checks at click time, because the selection may have changed since
                        // this chip was bound.
                        boolean isSelected = false;
                        String[] idS = StringUtils.getString(pingGuTypeItem.selectAnswerId).split("\\.");
                        for (String string : idS) {//是否已选当前answerId
                            if (string.equals(answerBean.getAnswerId())) {
                                isSelected = true;
                                break;
                            }
                        }
                        if (isSelected) {
                            // Removes the id with its dot when present, e.g. "3.5." minus "3."
                            // gives "5.", and strips "core," from selectCuoShi the same way so
                            // both strings shrink together.
                            if (pingGuTypeItem.selectAnswerId.contains(answerBean.getAnswerId() + ".")) {
                                pingGuTypeItem.selectCuoShi = pingGuTypeItem.selectCuoShi.replace(answerBean.getCore() + ",", "");
                                pingGuTypeItem.selectAnswerId = pingGuTypeItem.selectAnswerId.replace(answerBean.getAnswerId() + ".", "");
                            } else {
                                pingGuTypeItem.selectCuoShi = pingGuTypeItem.selectCuoShi.replace(answerBean.getCore(), "");
                                pingGuTypeItem.selectAnswerId = pingGuTypeItem.selectAnswerId.replace(answerBean.getAnswerId(), "");
                            }
                        } else {
                            // Adding appends "core," and "id.", e.g. from empty: selectCuoShi "2,"
                            // and selectAnswerId "3."; getString covers fields still null before
                            // the first pick.
                            pingGuTypeItem.selectCuoShi = StringUtils.getString(pingGuTypeItem.selectCuoShi) + StringUtils.getString(answerBean.getCore()) + ",";
                            pingGuTypeItem.selectAnswerId = StringUtils.getString(pingGuTypeItem.selectAnswerId) + StringUtils.getString(answerBean.getAnswerId()) + ".";
                        }
                    } else {
                        // Single-select simply replaces the previous id.
                        pingGuTypeItem.selectAnswerId = answerBean.getAnswerId();
                    }
                    // Redraws only this question's chips, not the outer list.
                    notifyDataSetChanged();
                }
            });
            holder.editTxtItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No text view is passed: the dialog refreshes this adapter instead, which
                    // rebinds the chip with the new itemEditStr.
                    editTextAlertDialog(ItemRecyclerView.this, answerBean, null);
                }
            });
        }

        @Override
        public int getItemCount() {
            return listAnswer.size();
        }
    }

    class ItemHolderView extends RecyclerView.ViewHolder {
        LinearLayout linearLayout;
        TextView tet, tet2, editTxtItem;
        TextView txt_bg;

        public ItemHolderView(View itemView) {
            super(itemView);
            linearLayout = itemView.findViewById(R.id.linearLayout);
            tet = itemView.findViewById(R.id.txt);
            tet2 = itemView.findViewById(R.id.txt2);
            editTxtItem = itemView.findViewById(R.id.edittxt);
            txt_bg = itemView.findViewById(R.id.txt_bg);
        }
    }

    /**
     * Builds one square option view for forms other than 2 and 4 and adds it to the row's
     * LinearLayout. The badge shows the score and the text drops the score prefix: core "2" with
     * content "2分-xxx" gives badge "2分" and text "xxx"; a non-numeric core "A" gives badge "A" and
     * strips "A-".
     */
    private void addItemView(PingGuType pingGuType, final PingGuType.AnswerBean answerBean, LinearLayout parentView) {
        View view = View.inflate(HealthAssessAddActivity.this, R.layout.adapter_healthassess_item_square, null);
        TextView txt_bg = view.findViewById(R.id.txt_bg);
        TextView txt = view.findViewById(R.id.txt);
        RelativeLayout relativeLayout = view.findViewById(R.id.relativeLayout);
        try {
            txt_bg.setText(Integer.parseInt(StringUtils.getString(answerBean.getCore())) + "分");
            txt.setText(StringUtils.getString(answerBean.getAnswercontent()).replace(StringUtils.getString(answerBean.getCore()) + "分-", ""));
        } catch (Exception e) {
            txt_bg.setText(StringUtils.getString(answerBean.getCore()));
            txt.setText(StringUtils.getString(answerBean.getAnswercontent()).replace(StringUtils.getString(answerBean.getCore()) + "-", ""));
        }
        // For types "5" and "6", selection is read from selectCuoShi containing the core text; for
        // other types an exact match of selectAnswerId is needed.
        final boolean isDuoXuan = StringUtils.getString(pingGuType.getQuestionType()).equals("6") || StringUtils.getString(pingGuType.getQuestionType()).equals("5");
        if (isDuoXuan) {
            if (StringUtils.getString(pingGuType.selectCuoShi).contains(StringUtils.getString(answerBean.getCore()))) {
                txt_bg.setEnabled(true);
                txt.setEnabled(true);
            } else {
                txt_bg.setEnabled(false);
                txt.setEnabled(false);
            }
        } else {
            if (StringUtils.getString(pingGuType.selectAnswerId).equals(answerBean.getAnswerId())) {
                txt_bg.setEnabled(true);
                txt.setEnabled(true);
            } else {
                txt_bg.setEnabled(false);
                txt.setEnabled(false);
            }
        }
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling follows the same add and remove rules as the chips, then the whole
                // outer list is redrawn, which rebuilds these square views.
                if (isDuoXuan) {
                    if (StringUtils.getString(pingGuType.selectCuoShi).contains(StringUtils.getString(answerBean.getCore()))) {
                        if (pingGuType.selectCuoShi.contains(answerBean.getCore() + ",")) {
                            pingGuType.selectCuoShi = pingGuType.selectCuoShi.replace(answerBean.getCore() + ",", "");
                            pingGuType.selectAnswerId = pingGuType.selectAnswerId.replace(answerBean.getAnswerId() + ".", "");
                        } else {
                            pingGuType.selectCuoShi = pingGuType.selectCuoShi.replace(answerBean.getCore(), "");
                            pingGuType.selectAnswerId = pingGuType.selectAnswerId.replace(answerBean.getAnswerId(), "");
                        }
                    } else {
                        pingGuType.selectCuoShi = StringUtils.getString(pingGuType.selectCuoShi) + StringUtils.getString(answerBean.getCore()) + ",";
                        pingGuType.selectAnswerId = StringUtils.getString(pingGuType.selectAnswerId) + StringUtils.getString(answerBean.getAnswerId()) + ".";
                    }
                } else {
                    pingGuType.selectAnswerId = answerBean.getAnswerId();
                }
                myTitleRecyclerView.notifyDataSetChanged();
            }
        });
        parentView.addView(view);
    }

    /**
     * Text-entry dialog shared by question blanks and answer blanks; the type of obj decides which
     * field is read and written, and txt is used only for a PingGuType, so answer callers pass
     * null. Cancel leaves the field unchanged.
     */
    private void editTextAlertDialog(final RecyclerView.Adapter adapter, final Object obj, final TextView txt) {
        final EditText editText = new EditText(HealthAssessAddActivity.this);
        editText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Keeps the input method from switching to its fullscreen extract editor.
        editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        editText.setEms(3);
        String value = "";
        if (obj instanceof PingGuType) {
            value = StringUtils.getString(((PingGuType) obj).titleEditStr);
        } else if (obj instanceof PingGuType.AnswerBean) {
            value = StringUtils.getString(((PingGuType.AnswerBean) obj).itemEditStr);
        }
        editText.setText(value);
        // Puts the cursor after any existing text so the user can append to it.
        editText.setSelection(value.length());
        AlertDialog.Builder builder = new AlertDialog.Builder(HealthAssessAddActivity.this).setTitle("请输入").setView(editText)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (obj instanceof PingGuType) {//编辑主选项内容
                            ((PingGuType) obj).titleEditStr = editText.getText().toString();
                            txt.setText(editText.getText().toString());
                        } else if (obj instanceof PingGuType.AnswerBean) {//编辑输入内容
                            ((PingGuType.AnswerBean) obj).itemEditStr = editText.getText().toString();
                            adapter.notifyDataSetChanged();
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }
}
