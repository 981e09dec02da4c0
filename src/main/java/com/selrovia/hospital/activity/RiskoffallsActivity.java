/*
 * Fills in the AbstractAssessActivity screen for the inpatient fall-risk assessment, supplying a
 * title, the scoring help text, a header row and a body list. Both lists come from
 * MyConstant.testType. The body list holds every entry twice, and its binder maps each row back to
 * its entry by halving the position.
 */
package com.selrovia.hospital.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selrovia.hospital.R;
import com.selrovia.hospital.constant.MyConstant;

import java.util.ArrayList;
import java.util.List;

public class RiskoffallsActivity extends AbstractAssessActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    String getTitles() {
        return "住院患者跌倒风险评估";
    }

    @Override
    String getHelpStr() {
        return "0-24分为零度危险采取一般措施;25-44分为低度危险,采取标准防止跌倒措施;45分及以上为高度危险,需要采取高危险防止跌倒措施.";
    }

    @Override
    public List<String> getTitleList() {
        // A plain copy of testType in its original order.
        List<String> titlelist=new ArrayList<>();
        String[] titleArray=MyConstant.testType;
        for (int i=0;i<titleArray.length;i++){
            titlelist.add(titleArray[i]);
        }
        return titlelist;
    }

    @Override
    public HolderView titleCreateViewHolder(ViewGroup parent, int viewType) {
        View view=View.inflate(this, R.layout.adapter_textview,null);
        return new HolderView(view);
    }

    @Override
    public void titleBindViewHolder(HolderView holder, int position) {
        // Each title cell shows the testType entry at its position.
        holder.txt_1.setText(MyConstant.testType[position]);
        holder.txt_1.setTextColor(Color.parseColor("#ffffff"));
        // Header cells use white text on grey; body rows use black text on white.
        holder.txt_1.setBackgroundResource(R.color.grey);

    }

    @Override
    public List getRefreshList() {
        // Each entry is added twice, so n entries give 2n rows.
        List mList=new ArrayList();
        for (String str:
                MyConstant.testType) {
            mList.add(str);
            mList.add(str);
        }
        return mList;
    }

    @Override
    public void onRefreshRecyclerView(PullToRefreshBase<RecyclerView> refreshView) {
        // Ends the pull gesture at once; no data is reloaded.
        getRefresh_recyclerview().isHeaderShown();
        getRefresh_recyclerview().onRefreshComplete();
    }


    @Override
    public HolderView refreshCreateViewHolder(ViewGroup parent, int viewType) {
        View view=View.inflate(this,R.layout.adapter_textview,null);
        return new HolderView(view);
    }


    /**
     * Rows 4 and 5 both bind testType[2], because position / 2 undoes the doubling in
     * getRefreshList.
     */
    @Override
    public void refreshBindViewHolder(HolderView holder, int position) {
        // Each row shows its refresh list entry in txt_2 and hides txt_1.
        holder.txt_2.setText(MyConstant.testType[position / 2]);
        holder.txt_2.setTextColor(Color.parseColor("#000000"));
        holder.txt_2.setBackgroundResource(R.color.white);
        holder.txt_2.setVisibility(View.VISIBLE);
        holder.txt_1.setVisibility(View.GONE);
    }




}
