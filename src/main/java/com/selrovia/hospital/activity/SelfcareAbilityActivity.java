/*
 * Configures the self-care ability assessment screen for AbstractAssessActivity by supplying its
 * title, the header labels, a body list and the help text. Header and body rows both inflate
 * adapter_textview; headers fill txt_1 on grey, and body rows fill txt_2 on white and hide txt_1.
 * The header labels come straight from MyConstant.testType, and the body shows each label twice in
 * order.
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
 * 自理能力表
 */

public class SelfcareAbilityActivity extends AbstractAssessActivity {


    @Override
    String getTitles() {
        return "住院患者自理能力评估";
    }


    @Override
    public List<String> getTitleList() {
        // Copies MyConstant.testType into a new list in its existing order.
        List<String> list = new ArrayList<>();
        String[] testType = MyConstant.testType;
        for (String info : testType) {
            list.add(info);
        }
        return list;
    }

    @Override
    public HolderView titleCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(this, R.layout.adapter_textview, null);
        return new HolderView(view);
    }

    @Override
    public void titleBindViewHolder(HolderView holder, int position) {
        holder.txt_1.setText(MyConstant.testType[position]);
        holder.txt_1.setTextColor(Color.parseColor("#ffffff"));
        holder.txt_1.setBackgroundResource(R.color.grey);
    }


    /**
     * Adds each label twice, so three labels yield six entries. refreshBindViewHolder depends on
     * this pairing.
     */
    @Override
    public List getRefreshList() {
        List list = new ArrayList();
        for (String str : MyConstant.testType) {
            list.add(str);
            list.add(str);
        }
        return list;
    }


    /**
     * Ends the pull-to-refresh gesture at once without loading anything.
     */
    @Override
    public void onRefreshRecyclerView(PullToRefreshBase<RecyclerView> refreshView) {
        getRefresh_recyclerview().isHeaderShown();
        getRefresh_recyclerview().onRefreshComplete();
    }

    @Override
    public HolderView refreshCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(this, R.layout.adapter_textview, null);
        return new HolderView(view);
    }

    @Override
    public void refreshBindViewHolder(HolderView holder, int position) {
        // Halving the position maps each pair of body rows back to its label: rows 0 and 1 show
        // label 0, and rows 2 and 3 show label 1.
        holder.txt_2.setText(MyConstant.testType[position / 2]);
        holder.txt_2.setTextColor(Color.parseColor("#000000"));
        holder.txt_2.setBackgroundResource(R.color.white);
        holder.txt_2.setVisibility(View.VISIBLE);
        holder.txt_1.setVisibility(View.GONE);
    }


    @Override
    String getHelpStr() {
        return "自理能力等级:重度依赖:总分<=40分,全部需要他人照护,中度依赖41-61分,大部分需要他人照护,轻度依赖61-99分,少部分需要他人照护,无需依赖100分,无需他人照护.";
    }
}
