/*
 * Supplies the diabetes education admission assessment screen to AbstractAssessActivity: a header
 * with one cell per MyConstant.testType entry and a body list that holds each entry twice. Header
 * and body cells share one layout; headers use txt_1 in white on grey, and body rows use txt_2 in
 * black on white.
 */
package com.selrovia.hospital.activity;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.selrovia.hospital.R;
import com.selrovia.hospital.constant.MyConstant;

import java.util.ArrayList;
import java.util.List;

/**
 * 糖尿病健康教育入科知识评估表
 */
public class SugarEvaluationActivity extends AbstractAssessActivity {
    @Override
    public List<String> getTitleList() {
        List<String> listTitle = new ArrayList<String>();
        for(String s : MyConstant.testType){
            listTitle.add(s);
        }
        return listTitle;
    }

    @Override
    public HolderView titleCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(this, R.layout.adapter_textview, null);
        return new HolderView(view);
    }

    @Override
    public void titleBindViewHolder(HolderView holder, int position) {
        // Each title cell shows its own entry of testType.
        holder.txt_1.setText(MyConstant.testType[position]);
        holder.txt_1.setTextColor(Color.parseColor("#ffffff"));
        holder.txt_1.setBackgroundResource(R.color.grey);
    }

    @Override
    public List getRefreshList() {
        // Each type is added twice, so n types give 2n rows; refreshBindViewHolder maps row p back
        // to type p / 2, so rows 4 and 5 both show type 2.
        List refreshList = new ArrayList();
        for(String s : MyConstant.testType){
            refreshList.add(s);
            refreshList.add(s);
        }
        return refreshList;
    }

    @Override
    public void onRefreshRecyclerView(PullToRefreshBase<RecyclerView> refreshView) {
        // A pull only closes the refresh header at once; no data is reloaded.
        getRefresh_recyclerview().isHeaderShown();
        // Call onRefreshComplete when the list has been refreshed.
        getRefresh_recyclerview().onRefreshComplete();
    }

    @Override
    public HolderView refreshCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(this, R.layout.adapter_textview, null);
        return new HolderView(view);
    }

    @Override
    public void refreshBindViewHolder(HolderView holder, int position) {
        holder.txt_2.setText(MyConstant.testType[position / 2]);
        holder.txt_2.setTextColor(Color.parseColor("#000000"));
        holder.txt_2.setBackgroundResource(R.color.white);
        holder.txt_2.setVisibility(View.VISIBLE);
        // txt_1 is hidden so a body row shows only txt_2, while header cells fill txt_1 of the
        // same layout.
        holder.txt_1.setVisibility(View.GONE);
    }

    @Override
    String getHelpStr() {
        return "";
    }

    @Override
    String getTitles() {
        return "糖尿病健康教育入科知识评估表";
    }
}
