/*
 * Lists a patient's saved assessments of one type as a paged grid inside the table screen supplied
 * by AbstractAssessActivity. initView2 reads the type, inpatient number, title and record from the
 * intent and picks the header columns, whose count becomes LIE, the number of cells per record.
 * Each record in list occupies LIE consecutive cells, which refreshBindViewHolder fills. getData
 * posts the type, number and page, and dealResult and paseData replace or append records, stepping
 * pageNum back when a page fails or comes back empty. Tapping a cell opens that record's details,
 * the add action opens the entry screen, and returning from either reloads page 1.
 */
package com.selrovia.hospital.activity;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selrovia.hospital.R;
import com.selrovia.hospital.bean.YaChuangPingGuBean;
import com.selrovia.hospital.constant.MyConstant;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.ToastUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.xutils.http.RequestParams;

public class HealthAssessmentListActivity extends AbstractAssessActivity {
    private int pingguType;//评估类型
    private String uhid;//住院号
    private String title;

    private YaChuangPingGuBean yaChuangPingGuBean;
    /**
     * Column headers for the current type; LIE is set to its length.
     */
    private String[] ARRAY;
    private int pageNum = 1;//当前页  （默认第1页）

    private int LIE;//每行多少个格子

    @Override
    protected void initView2() {
        // The base screen's action label becomes 添加, and jumpSearchActivity below makes it open
        // the add screen.
        getIv_surgar_search().setText("添加");
        if(getIntent()!=null) {
            yaChuangPingGuBean=(YaChuangPingGuBean)getIntent().getSerializableExtra("bean");
            uhid=getIntent().getStringExtra("uhid");
            pingguType=getIntent().getIntExtra("pingguType",0);
            title=getIntent().getStringExtra("title");
            // Types 1, 3 and 8 share one header set and types 6 and 7 share another, while 4 and 5
            // each have their own; any other type leaves ARRAY and LIE unassigned.
            if(pingguType==1||pingguType==3||pingguType==8) {
                ARRAY = MyConstant.YACHUANGPGXQ;
                LIE=ARRAY.length;
            }else if(pingguType==4) {
                ARRAY = MyConstant.YCGLSSJLList;
                LIE=ARRAY.length;
            }else if(pingguType==5) {
                ARRAY = MyConstant.HSJJKJL;
                LIE=ARRAY.length;
            }else if(pingguType==6||pingguType==7) {
                ARRAY = MyConstant.ZCFXPGXQ;
                LIE=ARRAY.length;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the add or details screen reloads from page 1, whatever the request or
        // result code, so new or changed records appear.
        pageNum = 1;
        getData();
    }

    @Override
    String getTitles() {
        return StringUtils.getString(title);
    }

    @Override
    String getHelpStr() {
        return "";
    }


    @Override
    public void jumpSearchActivity() {
        Intent intent=new Intent(this,HealthAssessAddActivity.class);
        intent.putExtra("pingguType",pingguType);
        intent.putExtra("title",title);
        intent.putExtra("bean",yaChuangPingGuBean);
        startActivityForResult(intent,100);
    }

    @Override
    public List<String> getTitleList() {
        List<String> list = new ArrayList<>();
        // Copies the headers into a new list, so changes to the returned list do not reach ARRAY.
        for (String string : ARRAY) {
            list.add(string);
        }
        return list;
    }

    @Override
    public HolderView titleCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(this, R.layout.adapter_textview,null);
        return new HolderView(view);
    }

    @Override
    public void titleBindViewHolder(HolderView holder, int position) {
        holder.txt_1.setText(ARRAY[position]);
        // Header cells use txt_1 with white text on grey, while data cells use txt_2 through
        // setText.
        holder.txt_1.setTextColor(Color.parseColor("#ffffff"));
        holder.txt_1.setBackgroundResource(R.color.grey);
    }

    /**
     * Records of all loaded pages in load order; each is cast back to YaChuangPingGuBean when
     * bound.
     */
    private List<Object> list = new ArrayList<>();

    @Override
    public List getRefreshList() {
        return list;
    }

    @Override
    public int refreshGetItemCount() {
        // Each record fills a whole grid row; for example, 5 records with 9 headers give 45 cells.
        return list.size() * LIE;
    }

    @Override
    public void onRefreshRecyclerView(PullToRefreshBase<RecyclerView> pullToRefreshBase) {
        // A visible header means a pull-down, which restarts at page 1; otherwise it is a pull-up
        // that asks for the next page, and dealResult or paseData step back if that page fails or
        // is empty.
        if(getRefresh_recyclerview().isHeaderShown()){
            pageNum = 1;
        }else{
            pageNum++;
        }
        getData();
    }

    @Override
    public HolderView refreshCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(this, R.layout.adapter_textview,null);
        return new HolderView(view);
    }


    @Override
    public void refreshBindViewHolder(HolderView holder, int position) {
        // With LIE 8, position 19 is row 2 (19/8) and column 3 (19%8), which is the score cell of
        // the third record.
        int mPosition = position / LIE;//当前position位于哪一行
        int nPosition = position % LIE;//每一行中的第几个
        Object object=list.get(mPosition);
        // The switch for types 1, 3, 4 and 8 covers columns 0 to 7, and the one for types 6 and 7
        // covers columns 0 to 8; cells of other types are not filled here.
        if(pingguType==1||pingguType==3||pingguType==4||pingguType==8) {
            // This final local is what the click listener below captures, so each row opens its
            // own record rather than the field of the same name.
            final YaChuangPingGuBean yaChuangPingGuBean=(YaChuangPingGuBean)object;
            switch (nPosition) {
                case 0://入院日期
                    if(yaChuangPingGuBean.getInhostime()!=null){
                      setText(holder,MyTime.getDate(yaChuangPingGuBean.getInhostime()));
                    }else {
                        setText(holder,"");
                    }
                    break;
                case 1://床号
                    setText(holder,StringUtils.getString(yaChuangPingGuBean.getBednumber()));
                    break;
                case 2://姓名
                    setText(holder,StringUtils.getString(yaChuangPingGuBean.getName()));
                    break;
                case 3://评估总分
                    setText(holder,StringUtils.getString(yaChuangPingGuBean.getScore()));
                    break;
                case 4://更新时间
                 if(yaChuangPingGuBean.getTime()!=null){
                     setText(holder,MyTime.getDateTime(yaChuangPingGuBean.getTime()));
                 }else {
                     setText(holder,"");
                 }
                    break;
                case 5://医生
                    setText(holder,StringUtils.getString(yaChuangPingGuBean.getDoctname()));
                    break;
                case 6://科室
                  setText(holder,StringUtils.getString(yaChuangPingGuBean.getKsname()));
                    break;
                case 7://医院
                    setText(holder,StringUtils.getString(yaChuangPingGuBean.getHospitalname()));
                    break;
            }
            //条目的点击事件
            holder.relative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every cell of a row gets the same listener, so a tap anywhere in the row
                    // opens that record's details with its type and title. Because it is started
                    // for a result, coming back reloads page 1.
                    Intent intent=new Intent(HealthAssessmentListActivity.this, HealthAssessmentDetailsActivity.class);
                    intent.putExtra("bean", yaChuangPingGuBean);
                    intent.putExtra("pingguType", pingguType);
                    intent.putExtra("title", title);
                    startActivityForResult(intent, 100);
                }
            });
        }else if(pingguType==6||pingguType==7){
            final YaChuangPingGuBean yaChuangPingGuBean=(YaChuangPingGuBean)object;
            switch (nPosition) {
                case 0://入院日期
                    if(yaChuangPingGuBean.getInhostime()!=null){
                        setText(holder,MyTime.getDate(yaChuangPingGuBean.getInhostime()));
                    }else {
                        setText(holder,"");
                    }
                    break;
                case 1://床号
                    setText(holder,StringUtils.getString(yaChuangPingGuBean.getBednumber()));
                    break;
                case 2://姓名
                    setText(holder,StringUtils.getString(yaChuangPingGuBean.getName()));
                    break;
                case 3://评估得分
                    setText(holder,StringUtils.getString(yaChuangPingGuBean.getScore()));
                    break;
                case 4://措施
                    // Commas are removed from the measures string, so a,b shows as ab.
                    setText(holder,StringUtils.getString(yaChuangPingGuBean.getCuoshi()).replace(",",""));
                    break;
                case 5://医生
                    setText(holder,StringUtils.getString(yaChuangPingGuBean.getDoctname()));
                    break;
                case 6://评估时间
                    if(yaChuangPingGuBean.getTime()!=null){
                        setText(holder,MyTime.getDateTime(yaChuangPingGuBean.getTime()));
                    }else {
                        setText(holder,"");
                    }
                    break;
                case 7://科室
                    setText(holder,StringUtils.getString(yaChuangPingGuBean.getKsname()));
                    break;
                case 8://医院
                    setText(holder,StringUtils.getString(yaChuangPingGuBean.getHospitalname()));
                    break;
            }
            //条目的点击事件
            holder.relative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(HealthAssessmentListActivity.this, HealthAssessmentDetailsActivity.class);
                    intent.putExtra("bean", yaChuangPingGuBean);
                    intent.putExtra("pingguType", pingguType);
                    intent.putExtra("title", title);
                    startActivityForResult(intent, 100);
                }
            });
        }
    }

    /**
     * Shows the value in txt_2 and hides txt_1, because the same cell layout also serves headers;
     * setting both every time keeps a reused holder from carrying over its previous state.
     */
    private void setText(HolderView holder, String text) {
        holder.txt_2.setText(text);
        holder.txt_2.setTextColor(Color.parseColor("#888e94"));
        holder.txt_2.setBackgroundResource(R.color.white);
        holder.txt_2.setVisibility(View.VISIBLE);
        holder.txt_1.setVisibility(View.GONE);
    }


    @Override
    public void getData() {
        progressBar.setVisibility(View.VISIBLE);
        RequestParams requestParams = new RequestParams();
        // Sent as form body fields; pageNum is whatever onRefreshRecyclerView or onActivityResult
        // last set.
        requestParams.addBodyParameter("uhid", uhid);
        requestParams.addBodyParameter("pingguType", ""+pingguType);
        requestParams.addBodyParameter("pageNum", "" + pageNum);
        sendPostData(ReqUrl.patientInHospitalApi_getOneHealthAssesment, requestParams);
    }

    @Override
    public void dealResult(String tag, int code, String msg, String info, String url) {

        // Responses from other URLs skip parsing but still refresh the grid and clear the
        // indicators below.
        if (url.contains(ReqUrl.patientInHospitalApi_getOneHealthAssesment)) {
            if (code == 1) {
                Log.d("data",info);
                paseData(info);
            } else {
                // Undoes the step taken by a pull-up, so the next pull-up asks for the same page
                // again; page 1 is never lowered.
                if (pageNum > 1) {
                    pageNum--;
                }
                ToastUtil.showToast(this, StringUtils.getString(msg), Toast.LENGTH_SHORT);
            }
        }
        getMyRefreshRecyclerView().notifyDataSetChanged();
        getRefresh_recyclerview().onRefreshComplete();
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void dismissProgressBar() {
        // Unlike dealResult, this does not notify the adapter, so the grid keeps its current
        // cells.
        getRefresh_recyclerview().onRefreshComplete();
        if (progressBar.isShown()) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void paseData(String info) {
        Gson gson = new GsonBuilder().setDateFormat("MMM dd,yyyy h:mm:ss a").create();
        List<YaChuangPingGuBean> beans = gson.fromJson(info, new TypeToken<ArrayList<YaChuangPingGuBean>>() {}.getType());
        // Page 1 replaces the list, and later pages append to it.
        if (pageNum == 1) {
            list.clear();
        }
        if (beans != null) {
            for (YaChuangPingGuBean yaChuangPingGuBean:beans){
                // Each record's content field holds a JSON string that is parsed again into
                // ContentBean; a null result leaves the record without one.
                YaChuangPingGuBean.ContentBean contentBean=new Gson().fromJson(StringUtils.getString(yaChuangPingGuBean.getContent()),YaChuangPingGuBean.ContentBean.class);
                if(contentBean!=null){
                    yaChuangPingGuBean.setContentBean(contentBean);
                }
            }
            list.addAll(beans);
        }
        // For example, when page 3 returns an empty array, pageNum drops back to 2, so the next
        // pull-up requests page 3 again.
        if ((beans == null || beans.isEmpty()) && pageNum > 1) {
            pageNum--;
        }
        Comparator<YaChuangPingGuBean> comparator = new Comparator<YaChuangPingGuBean>() {
            @Override
            public int compare(YaChuangPingGuBean o1, YaChuangPingGuBean o2) {
                if (o1.getTime() != null && o2.getTime() != null) {
                    if (o1.getTime().getTime() == o2.getTime().getTime()) {
                        return 0;
                    }
                    return (int)(o2.getTime().getTime() - o1.getTime().getTime());
                }
                return 0;
            }
        };
    }
}
