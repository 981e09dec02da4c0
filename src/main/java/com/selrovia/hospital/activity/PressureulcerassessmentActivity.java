/*
 * Shows one kind of nursing assessment record as a paged, searchable grid, picking the kind from
 * the "pingguType" intent extra. initView2 chooses the column headers, title and help text for
 * that kind. getData posts the current filters, department and page number to the list endpoint,
 * and dealResult routes each reply by URL: lists go to paseData, which parses, merges and sorts
 * the records by bed number. The grid is flat, with each record spanning columnCount cells, and
 * refreshBindViewHolder turns a cell position back into a record and a column. A search from
 * CommonSearchActivity or a pull-down resets the filters and page; for type 4, a long press
 * fetches the patient's latest pressure ulcer score and opens a dialog for adding an assessment.
 */
package com.selrovia.hospital.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selrovia.hospital.R;
import com.selrovia.hospital.activity.CommonSearchActivity.SearchBean;
import com.selrovia.hospital.bean.YaChuangPingGuBean;
import com.selrovia.hospital.constant.MyConstant;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.util.DateTimeUtils;
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;

/**
 * Holds the fetched records, the filter fields sent with every list request and the page counter
 * that pull-up paging moves forward.
 */
public class PressureulcerassessmentActivity extends AbstractAssessActivity {

    /**
     * Header labels for the chosen type; their count becomes columnCount, the number of cells each
     * record takes in the grid.
     */
    private String[] items;
    private int columnCount;
    private String title;
    /**
     * Page 1 means the next list reply replaces the records; any higher page appends to them.
     */
    private int pageNum = 1;
    /**
     * Typed as List<Object> so it can be handed out by getRefreshList, but paseData only ever adds
     * YaChuangPingGuBean items, which refreshBindViewHolder relies on when it casts.
     */
    private List<Object> list = new ArrayList<>();

    /**
     * Selects headers, help text, the cell mapping and click targets; it is 0 when the extra is
     * absent, and then no branch in initView2 sets title, items or helpStr.
     */
    private int pingguType;
    /**
     * Search filters posted by getData; they stay null until initParams first runs from a search
     * or a pull-down refresh.
     */
    private String name;
    private String bednumber;
    private String inhostime;
    private String pingguTime;
    private String doctname;

    private String helpStr;
    /**
     * Record last long-pressed in type 4, kept so the dialog buttons, wired after the score reply
     * arrives, can pass the same patient on.
     */
    private YaChuangPingGuBean yaChuangPingGuBean2;

    @Override
    protected void initView2() {
        // The type is read once here, so changing it needs a new activity instance.
        Intent intent = getIntent();
        if (intent != null) {
            pingguType = intent.getIntExtra("pingguType", 0);
            // Types 1, 3 and 8 share the YACHUANGPG headers and types 6 and 7 share ZCFXPG, so all
            // five are laid out by the same switch in refreshBindViewHolder.
            if (pingguType == 1) {
                title = "患者跌倒/坠床风险评估";
                items = MyConstant.YACHUANGPG;
                columnCount = items.length;
                helpStr = "0-24分为零度危险采取一般措施;\n" +
                        "25-44分为低度危险,采取标准防止跌倒措施;\n" +
                        "45分及以上为高度危险,需要采取高危险防止跌倒措施.";
                //入科知识评估
            } else if (pingguType == 2) {
                title = "入科知识评估";
                items = MyConstant.RKZSPG;
                columnCount = items.length;
                helpStr = "评分标准:最高分23分,最低分6分.>=18分无危险,13-18分危险,<13分高危险.\n" +
                        "评估时间:1.入院时立即评估,2.病情变化时随时评估,3.每周复评一次.";

                //压疮评估
            } else if (pingguType == 3) {
                title = "压疮评估";
                items = MyConstant.YACHUANGPG;
                columnCount = items.length;
                helpStr = "评分标准:最高分23分,最低分6分.>=18分无危险,13-18分危险,<13分高危险.\n" +
                        "评估时间:1.入院时立即评估,2.病情变化时随时评估,3.每周复评一次.";
            } else if (pingguType == 4) {
                title = "压疮管理实施记录";
                items = MyConstant.YCGLSSJL;
                columnCount = items.length;
                helpStr = "评分标准:最高分23分,最低分6分.>=18分无危险,13-18分危险,<13分高危险.\n" +
                        "评估时间:1.入院时立即评估,2.病情变化时随时评估,3.每周复评一次.";
            } else if (pingguType == 5) {
                title = "护士交接卡";
                items = MyConstant.HSJJK;
                columnCount = items.length;
                helpStr = "评分标准:最高分23分,最低分6分.>=18分无危险,13-18分危险,<13分高危险.\n" +
                        "评估时间:1.入院时立即评估,2.病情变化时随时评估,3.每周复评一次.";
            } else if (pingguType == 6) {
                title = "管路评估表";
                items = MyConstant.ZCFXPG;
                columnCount = items.length;
                helpStr = "评分标准:最高分23分,最低分6分.>=18分无危险,13-18分危险,<13分高危险.\n" +
                        "评估时间:1.入院时立即评估,2.病情变化时随时评估,3.每周复评一次.";
            } else if (pingguType == 7) {
                title = "坠床风险评估";
                items = MyConstant.ZCFXPG;
                columnCount = items.length;
                helpStr = "0-3分为无危险人群;\n" +
                        "4-11分为高危人群.";
            } else if (pingguType == 8) {
                title = "患者自理能力评估";
                items = MyConstant.YACHUANGPG;
                columnCount = items.length;
                helpStr = "重度依赖:总分<=40分,全部需要他人照护;\n" +
                        "中度依赖41-61分,大部分需要他人照护;\n" +
                        "轻度依赖61-99分,少部分需要他人照护;\n" +
                        "无需依赖100分,无需他人照护.";
            }
        }
    }

    @Override
    String getTitles() {
        return StringUtils.getString(title);
    }

    @Override
    String getHelpStr() {
        return StringUtils.getString(helpStr);
    }

    @Override
    public void jumpSearchActivity() {
        // The third argument is 1 for typed fields and 2 for the two whose hint asks the user to
        // pick a time.
        SearchBean searchBean1 = new SearchBean("患者", "请输入患者姓名或手机号", 1);
        SearchBean searchBean2 = new SearchBean("患者床号", "请输入患者床号", 1);
        SearchBean searchBean3 = new SearchBean("住院时间", "点击选择时间", 2);
        SearchBean searchBean4 = new SearchBean("评估时间", "点击选择时间", 2);
        SearchBean searchBean5 = new SearchBean("评估人", "请输入评估人姓名", 1);
        List<SearchBean> beans = new ArrayList<>();

        // The order of adding matters because onActivityResult reads the returned values back by
        // index.
        if (pingguType == 1 || pingguType == 2 || pingguType == 3 || pingguType == 6 || pingguType == 7 || pingguType == 8) {
            beans.add(searchBean1);
            beans.add(searchBean2);
            beans.add(searchBean3);
            beans.add(searchBean4);
            beans.add(searchBean5);
        } else if (pingguType == 4) {
            beans.add(searchBean1);
            beans.add(searchBean2);
            beans.add(searchBean3);
        } else if (pingguType == 5) {
            beans.add(searchBean1);
            beans.add(searchBean2);
        }

        // Request code 100 is shared with the detail and add screens, so their results also reach
        // onActivityResult, where only a reply carrying "jsonSearch" starts a new query.
        Intent intent = new Intent(this, CommonSearchActivity.class);
        intent.putExtra("jsonSearch", new Gson().toJson(beans));
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without "jsonSearch", such as those from the detail and add screens, leave the
        // filters and list untouched.
        if (data != null && data.hasExtra("jsonSearch")) {
            String jsonSearch = data.getStringExtra("jsonSearch");
            Type types = new TypeToken<ArrayList<SearchBean>>() {
            }.getType();
            List<SearchBean> beans = new Gson().fromJson(jsonSearch, types);
            if (beans != null) {
                // Restarting at page 1 makes paseData clear the old rows, so the filtered reply
                // replaces them.
                pageNum = 1;
                // Values are read by position, in the order jumpSearchActivity added the beans:
                // patient, bed, admission time, assessment time, assessor (fewer for types 4 and 5).
                initParams(beans.get(0).value,
                        beans.get(1).value,
                        beans.size() > 2 ? beans.get(2).value : null,
                        beans.size() > 3 ? beans.get(3).value : null,
                        beans.size() > 4 ? beans.get(4).value : null);
                // The reply arrives asynchronously in dealResult.
                getData();
            }
        }
    }

    @Override
    public List<String> getTitleList() {
        // One header label per column, in the same order as items, so its size equals columnCount.
        List<String> list = new ArrayList<>();
        for (String title : items) {
            list.add(title);
        }
        return list;
    }

    @Override
    public HolderView titleCreateViewHolder(ViewGroup parent, int viewType) {
        // Header and body cells inflate the same layout: headers use txt_1, and body cells use
        // txt_2 while setText hides txt_1.
        View view = View.inflate(this, R.layout.adapter_textview, null);
        return new HolderView(view);
    }

    @Override
    public void titleBindViewHolder(HolderView holder, int position) {
        // Headers are white text on grey, unlike body cells, which setText puts on white.
        holder.txt_1.setText(items[position]);
        holder.txt_1.setTextColor(Color.parseColor("#ffffff"));
        holder.txt_1.setBackgroundResource(R.color.grey);

    }

    @Override
    public List getRefreshList() {
        return list;
    }

    @Override
    public int refreshGetItemCount() {
        // Cell count is records times columns; for example, 3 records with 7 columns give 21
        // cells.
        return list.size() * columnCount;
    }

    @Override
    public void onRefreshRecyclerView(PullToRefreshBase<RecyclerView> refreshView) {
        // A visible header means a pull-down: all filters are cleared to empty strings and paging
        // restarts; otherwise a pull-up asks for the next page with the current filters.
        if (getRefresh_recyclerview().isHeaderShown()) {
            //准备下拉刷新
            initParams("", "", "", "", "");
            pageNum = 1;
        } else {
            pageNum++;
        }
        getData();
    }

    /**
     * Stores the filters as given, so null arguments from a short search result stay null.
     */
    private void initParams(String name, String bednumber, String inhostime, String pingguTime, String doctname) {
        this.name = name;
        this.bednumber = bednumber;
        this.inhostime = inhostime;
        this.pingguTime = pingguTime;
        this.doctname = doctname;
    }

    @Override
    public HolderView refreshCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(this, R.layout.adapter_textview, null);
        return new HolderView(view);
    }

    @Override
    public void refreshBindViewHolder(HolderView holder, int position) {
        // Maps a flat position to record row and column; with 7 columns, position 16 gives record
        // 2, column 2.
        int i = position / columnCount;
        int j = position % columnCount;
        YaChuangPingGuBean bean = (YaChuangPingGuBean) list.get(i);
        // Cell order for these types: admission date, bed, name, score, level (risk flags for type
        // 7), assessor, assessment time.
        if (pingguType == 1 || pingguType == 3 || pingguType == 6 || pingguType == 7 || pingguType == 8) {
            switch (j) {
                case 0:
                    // A missing date shows an empty cell instead of being formatted.
                    if (bean.getInhostime() != null) {
                        setText(holder, MyTime.getDate(bean.getInhostime()));
                    } else {
                        setText(holder, "");
                    }
                    break;
                case 1:
                    setText(holder, StringUtils.getString(bean.getBednumber()));
                    break;
                case 2:
                    setText(holder, StringUtils.getString(bean.getName()));
                    break;
                case 3:
                    // For type 7 the score colour set by setText is overridden: red from 4 upward,
                    // grey below 4, in line with the 4-11 high-risk band in its help text.
                    if (pingguType == 7) {
                        setText(holder, StringUtils.getString(bean.getScore()));
                        String s = StringUtils.getString(bean.getScore());
                        // The digits-only check keeps parseInt from throwing on empty or
                        // non-numeric scores; those keep the colour setText chose.
                        if (!s.equals("") && s.matches("\\d+")) {
                            int i1 = Integer.parseInt(s);
                            if (i1 >= 4) {
                                holder.txt_2.setTextColor(Color.parseColor("#ff0000"));
                            } else {
                                holder.txt_2.setTextColor(Color.parseColor("#888e94"));
                            }
                        }
                    } else {
                        setText(holder, StringUtils.getString(bean.getScore()));
                    }
                    break;
                case 4:
                    if (pingguType == 7) {
                        // Flags equal to "1" are joined with trailing commas and the last comma is
                        // cut off, so the pressure and blood flags together give "高血压,糖尿病".
                        StringBuffer buffer = new StringBuffer();
                        if (StringUtils.getString(bean.getPresstype()).equals("1")) {
                            buffer.append("高血压,");
                        }
                        if (StringUtils.getString(bean.getOldtype()).equals("1")) {
                            buffer.append("老年人,");
                        }
                        if (StringUtils.getString(bean.getBloodtype()).equals("1")) {
                            buffer.append("糖尿病,");
                        }
                        // With no flag set the cell is blank, and the substring is never taken on
                        // an empty buffer.
                        if (buffer.length()==0) {
                            setText(holder, "");
                        } else {
                            setText(holder, buffer.toString().substring(0, buffer.length() - 1));
                        }
                    } else {
                        setText(holder, StringUtils.getString(bean.getLevel()));
                    }
                    break;
                case 5:
                    setText(holder, StringUtils.getString(bean.getDoctname()));
                    break;
                case 6:
                    if (bean.getTime() != null) {
                        setText(holder, MyTime.getDateTime(bean.getTime()));
                    } else {
                        setText(holder, "");
                    }
                    break;
            }
        } else if (pingguType == 2) {
            // Type 2 cell order: bed, name, sex, age, risk flags, admission date, sfcczy as
            // yes/no, assessor, assessment time.
            switch (j) {
                case 0:
                    setText(holder, StringUtils.getString(bean.getBednumber()));
                    break;
                case 1:
                    setText(holder, StringUtils.getString(bean.getName()));
                    break;
                case 2:
                    // Any sex value other than "1", including an empty one, is shown as "女".
                    setText(holder, StringUtils.getString(StringUtils.getString(bean.getSex()).equals("1") ? "男" : "女"));
                    break;
                case 3:
                    setText(holder, StringUtils.getString(bean.getAge()));
                    break;
                case 4:

                    StringBuffer buffer = new StringBuffer();
                    if (StringUtils.getString(bean.getPresstype()).equals("1")) {
                        buffer.append("高血压,");
                    }
                    if (StringUtils.getString(bean.getOldtype()).equals("1")) {
                        buffer.append("老年人,");
                    }
                    if (StringUtils.getString(bean.getBloodtype()).equals("1")) {
                        buffer.append("糖尿病,");
                    }
                    if (buffer.length()==0) {
                        setText(holder, "");
                    } else {
                        setText(holder, buffer.toString().substring(0, buffer.length() - 1));
                    }
                    break;
                case 5:
                    if (bean.getInhostime() != null) {
                        setText(holder, MyTime.getDate(bean.getInhostime()));
                    } else {
                        setText(holder, "");
                    }
                    break;
                case 6:
                    // contentBean is only present when paseData could parse the record's content
                    // field; otherwise the cell is blank.
                    setText(holder, bean.getContentBean() != null ?
                            (StringUtils.getString(bean.getContentBean().getSfcczy()).equals("1") ? "是" : "否") : "");
                    break;
                case 7:
                    setText(holder, StringUtils.getString(bean.getDoctname()));
                    break;
                case 8:
                    if (bean.getTime() != null) {
                        setText(holder, MyTime.getDateTime(bean.getTime()));
                    } else {
                        setText(holder, "");
                    }
                    break;


            }
        } else if (pingguType == 4) {
            // Type 4 writes only admission date, bed and name in the first three columns.
            switch (j) {
                case 0:
                    if (bean.getInhostime() != null) {
                        setText(holder, MyTime.getDate(bean.getInhostime()));
                    } else {
                        setText(holder, "");
                    }
                    break;
                case 1:
                    setText(holder, StringUtils.getString(bean.getBednumber()));
                    break;
                case 2:
                    setText(holder, StringUtils.getString(bean.getName()));
                    break;
            }
        } else if (pingguType == 5) {
            // Type 5 starts with bed, name and sex.
            switch (j) {
                case 0:
                    setText(holder, StringUtils.getString(bean.getBednumber()));
                    break;
                case 1:
                    setText(holder, StringUtils.getString(bean.getName()));
                    break;
                case 2:
                    // An empty sex value shows a blank cell here, unlike type 2, which shows "女".
                    if (StringUtils.getString(bean.getSex()).equals("")) {
                        setText(holder, "");
                    } else {
                        setText(holder, StringUtils.getString(bean.getSex()).equals("1") ? "男" : "女");
                    }
                    break;
                case 3:
                    setText(holder, StringUtils.getString(bean.getName()));
                    break;
                case 4:
                    setText(holder, StringUtils.getString(bean.getName()));
                    break;
                case 5:
                    setText(holder, StringUtils.getString(bean.getName()));
                    break;
                case 6:
                    setText(holder, StringUtils.getString(bean.getName()));
                    break;
                case 7:
                    setText(holder, StringUtils.getString(bean.getName()));
                    break;
                case 8:
                    setText(holder, StringUtils.getString(bean.getName()));
                    break;
                case 9:
                    setText(holder, StringUtils.getString(bean.getName()));
                    break;
                case 10:
                    setText(holder, StringUtils.getString(bean.getName()));
                    break;
            }
        }
        // Listeners are set again on every bind so the captured bean always matches the row now
        // shown; each cell of a row opens the same record.
        holder.relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 2 opens the detail screen for the record; every other type opens the record
                // list for that patient, identified by uhid.
                if (pingguType == 2) {
                    Intent intent = new Intent(PressureulcerassessmentActivity.this, HealthAssessmentDetailsActivity.class);
                    intent.putExtra("bean", bean);
                    intent.putExtra("pingguType", pingguType);
                    intent.putExtra("title", title);
                    startActivityForResult(intent, 100);
                } else {
                    Intent intent = new Intent(PressureulcerassessmentActivity.this, HealthAssessmentListActivity.class);
                    intent.putExtra("bean", bean);
                    intent.putExtra("uhid", bean.getUhid());
                    intent.putExtra("title", title);
                    intent.putExtra("pingguType", pingguType);
                    startActivityForResult(intent, 100);
                }
            }
        });

        // Returning true consumes the long press for every type, even those with no action.
        holder.relative.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Type 2 opens the add screen with the row's record; type 4 first asks the server
                // for the latest pressure ulcer assessment.
                if (pingguType == 2) {
                    Intent intent = new Intent(PressureulcerassessmentActivity.this, HealthAssessAddActivity.class);
                    intent.putExtra("bean", bean);
                    intent.putExtra("pingguType", pingguType);
                    intent.putExtra("title", title);
                    startActivityForResult(intent, 100);
                } else if (pingguType == 4) {
                    // Stored in a field because the dialog is built later, from dealResult, and
                    // its buttons need this record.
                    yaChuangPingGuBean2 = bean;
                    getPingFenData(yaChuangPingGuBean2.getUhid());
                }
                return true;
            }
        });
    }


    //textview独有
    private void setText(HolderView holder, String text) {
        // Colour depends on an exact match of the risk or dependency label: red for the top band,
        // orange for the middle band, grey for anything else.
        holder.txt_2.setText(text);
        if (text.equals("高度危险") || text.equals("高危险") || text.equals("重度依赖")) {
            holder.txt_2.setTextColor(Color.parseColor("#ff0000"));
        } else if (text.equals("低度危险") || text.equals("危险") || text.equals("中度依赖")) {
            holder.txt_2.setTextColor(Color.parseColor("#E09B33"));
        } else {
            holder.txt_2.setTextColor(Color.parseColor("#888e94"));
        }
        // Resetting background and visibility on each call is needed because recycled views may
        // come from header cells that show txt_1 on grey.
        holder.txt_2.setBackgroundResource(R.color.white);
        holder.txt_2.setVisibility(View.VISIBLE);
        holder.txt_1.setVisibility(View.GONE);
    }

    @Override
    public void getData() {
        // Hidden again in dealResult or dismissProgressBar.
        progressBar.setVisibility(View.VISIBLE);
        RequestParams requestParams_ = new RequestParams();
        // Filters that initParams has not set yet are still null at this point.
        requestParams_.addBodyParameter("name", name);
        requestParams_.addBodyParameter("bednumber", bednumber);
        requestParams_.addBodyParameter("inhostime", inhostime);
        requestParams_.addBodyParameter("pingguTime", pingguTime);
        requestParams_.addBodyParameter("doctname", doctname);
        // The department id from BaseApplication limits the list to that department.
        requestParams_.addBodyParameter("ksid", BaseApplication.deptId);
        requestParams_.addBodyParameter("pingguType", "" + pingguType);
        requestParams_.addBodyParameter("pageNum", "" + pageNum);
        // The reply comes back through dealResult, which recognises it by this URL.
        sendPostData(ReqUrl.patientInHospitalApi_getHealthAssesmentlist, requestParams_);
    }

    /**
     * Only reached from a type 4 long press; the reply is handled in the second branch of
     * dealResult, which opens the dialog.
     */
    public void getPingFenData(String uhid) {
        progressBar.setVisibility(View.VISIBLE);
        RequestParams requestParams_ = new RequestParams();
        requestParams_.addBodyParameter("uhid", StringUtils.getString(uhid));
        sendPostData(ReqUrl.patientInHospitalApi_getYaChuangGuanli, requestParams_);
    }

    private void showYaChuangShiShiJiLuDialog(String yaChuangPingGuShiShi, String time) {
        View view = View.inflate(this, R.layout.layout_yachuangpinggu_view, null);
        TextView text = ((TextView) view.findViewById(R.id.text));
        TextView btn1 = ((TextView) view.findViewById(R.id.btn1));
        TextView btn2 = ((TextView) view.findViewById(R.id.btn2));
        // A null score means no pressure ulcer assessment could be read, so the user is asked to
        // assess first; otherwise the score and time are highlighted in orange through HTML.
        if (yaChuangPingGuShiShi == null) {
            text.setText("该患者尚未进行压疮评估,请先对患者进行压疮评估");
        } else {
            text.setText(Html.fromHtml("当前最新的压疮评估为<font color='#FF8C00'>" + yaChuangPingGuShiShi + "分"
                    + "</font>,评估时间为<font color='#FF8C00'>" + StringUtils.getString(time) + "</font>"));
        }
        // The built-in buttons have empty text; the actions live on btn1 and btn2 inside the
        // custom view, which dismiss the dialog themselves.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("")
                .setView(view)
                .setPositiveButton("", null)
                .setNeutralButton("", null)
                .create();
        dialog.show();
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // btn1 always starts a pressure ulcer assessment (type 3) for the stored patient,
                // whatever type this screen shows.
                Intent intent = new Intent(PressureulcerassessmentActivity.this, HealthAssessAddActivity.class);
                intent.putExtra("pingguType", 3);
                intent.putExtra("title", "压疮评估");
                intent.putExtra("bean", yaChuangPingGuBean2);
                startActivityForResult(intent, 100);
                dialog.dismiss();
            }
        });
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PressureulcerassessmentActivity.this, HealthAssessAddActivity.class);
                // btn2 adds a record of the current type, 4 on this path, under the current title.
                intent.putExtra("pingguType", pingguType);
                intent.putExtra("title", title);
                intent.putExtra("bean", yaChuangPingGuBean2);
                startActivityForResult(intent, 100);
                dialog.dismiss();
            }
        });
    }

    @Override
    public void dealResult(String requestCode, int flag, String msg, String paramsResult, String url) {
        // Replies are told apart by URL, since both requests end up in this callback.
        if (url.contains(ReqUrl.patientInHospitalApi_getHealthAssesmentlist)) {
            if (flag == 1) {
                Log.d("data", paramsResult);
                paseData(paramsResult);
            } else {
                // On failure the server message is shown and the list stays as it was.
                ToastUtil.showToast(this, StringUtils.getString(msg), Toast.LENGTH_SHORT);
            }

        } else if (url.contains(ReqUrl.patientInHospitalApi_getYaChuangGuanli)) {
            // Both start null, so a reply that cannot be parsed still opens the dialog with the
            // "not yet assessed" text.
            String yaChuangPingGuShiShi = null, time = null;
            try {
                // Every square bracket is stripped so a one-element array becomes an object; an
                // empty array "[]" becomes "", the JSONObject constructor throws, and the score
                // stays null.
                String score = new JSONObject(StringUtils.getString(paramsResult).replace("[", "").replace("]", ""))
                        .getString("score");
                // The time field is parsed with an English month pattern and reformatted by
                // DateTimeUtils; the same reply string is parsed again here.
                time = DateTimeUtils.formatToString(DateTimeUtils.parseString(new JSONObject(StringUtils.getString(paramsResult)
                                .replace("[", "").replace("]", "")).getString("time"),
                        "MMM dd,yyyy hh:mm:ss aa", Locale.ENGLISH));
                // the score is only shown when both score and time could be read
                yaChuangPingGuShiShi = score;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Shown whether or not parsing succeeded.
            showYaChuangShiShiJiLuDialog(yaChuangPingGuShiShi, time);
        }
        // Runs after both kinds of reply and after the error toast, so the refresh animation and
        // progress bar always end.
        getMyRefreshRecyclerView().notifyDataSetChanged();
        getRefresh_recyclerview().onRefreshComplete();
        progressBar.setVisibility(View.GONE);

    }

    @Override
    public void dismissProgressBar() {
        // Ends the pull animation and hides the progress bar, if it is visible, for requests that
        // do not reach dealResult.
        getRefresh_recyclerview().onRefreshComplete();
        if (progressBar.isShown())
            progressBar.setVisibility(View.GONE);
    }

    private void paseData(String result) {
        // The date pattern lets Gson read the server's English month-name dates straight into the
        // bean's date fields.
        Gson gson = new GsonBuilder().setDateFormat("MMM dd,yyyy h:mm:ss a").create();
        Type types2 = new TypeToken<ArrayList<YaChuangPingGuBean>>() {
        }.getType();
        List<YaChuangPingGuBean> list1 = gson.fromJson(result, types2);
        // Page 1 clears the list even when the reply holds no records, so an empty search shows an
        // empty grid.
        if (pageNum == 1) {
            list.clear();
        }
        if (list1 != null) {
            for (YaChuangPingGuBean yaChuangPingGuBean : list1) {
                // content holds a nested JSON string; it is parsed into ContentBean, which type 2
                // reads for its yes/no column.
                if (!StringUtils.getString(yaChuangPingGuBean.getContent()).equals("")) {
                    YaChuangPingGuBean.ContentBean contentBean = new Gson().fromJson(StringUtils.getString(yaChuangPingGuBean.getContent()),
                            YaChuangPingGuBean.ContentBean.class);
                    if (contentBean != null) {
                        yaChuangPingGuBean.setContentBean(contentBean);
                    }
                }
            }
            // New records are appended before sorting, so later pages mix with earlier ones by bed
            // number.
            list.addAll(list1);
        }

        //床号按其中的数字排序，数字相同时较长的床号在前
        final Pattern pattern = Pattern.compile("\\D");
        // Non-digits are stripped before parsing, so "A3" sorts before "10" as 3 against 10; beds
        // with no digits, or digits that do not parse, get -1 and come before every numbered bed.
        Comparator comparator = new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                YaChuangPingGuBean yaChuangPingGuBean1 = (YaChuangPingGuBean) o1;
                YaChuangPingGuBean yaChuangPingGuBean2 = (YaChuangPingGuBean) o2;
                int a = -1;
                try {
                    a = Integer.parseInt(pattern.matcher(StringUtils.getString(yaChuangPingGuBean1.getBednumber()).trim()).replaceAll(""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int b = -1;
                try {
                    b = Integer.parseInt(pattern.matcher(StringUtils.getString(yaChuangPingGuBean2.getBednumber()).trim()).replaceAll(""));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // With equal numbers "12+" comes before "12"; strings of the same length count as
                // equal and keep their order.
                if (a == b) {
                    String s1 = StringUtils.getString(yaChuangPingGuBean1.getBednumber()).trim();
                    String s2 = StringUtils.getString(yaChuangPingGuBean2.getBednumber()).trim();
                    if (s1.length() == s2.length()) {
                        return 0;
                    } else if (s1.length() > s2.length()) {
                        return -1;
                    } else {
                        return 1;
                    }
                }
                if (a > b) {
                    return 1;

                } else {
                    return -1;
                }
            }
        };
        // The whole list is sorted again after each page, not just the newly added rows.
        Collections.sort(list, comparator);
    }
}
