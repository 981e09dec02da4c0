/*
 * Builds a fall-from-bed risk assessment table on AbstractAssessActivity, taking both the title
 * row and the body rows from MyConstant.testType and reusing the adapter_textview layout for every
 * cell. The body list repeats each entry twice, so body position p shows entry p/2.
 * Pull-to-refresh finishes at once without loading anything.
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

public class PatientFallingBedRiskActivity extends AbstractAssessActivity {
    @Override
    public List<String> getTitleList() {
        List<String> titleList = new ArrayList<>();
        for (String s : MyConstant.testType) {
            titleList.add(s);
        }
        return titleList;
    }

    @Override
    public HolderView titleCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(PatientFallingBedRiskActivity.this, R.layout.adapter_textview, null);
        return new HolderView(view);
    }

    /**
     * Each title cell shows the MyConstant.testType entry for its position.
     */
    @Override
    public void titleBindViewHolder(HolderView holder, int position) {
        holder.txt_1.setText(MyConstant.testType[position]);
        holder.txt_1.setTextColor(Color.parseColor("#ffffff"));
        holder.txt_1.setBackgroundResource(R.color.grey);

    }

    @Override
    public List getRefreshList() {
        List<String> refreshList = new ArrayList<>();
        // Each type is added twice, so a list of n types gives 2n body rows.
        for (String s : MyConstant.testType) {
            refreshList.add(s);
            refreshList.add(s);
        }
        return refreshList;
    }

    @Override
    public void onRefreshRecyclerView(PullToRefreshBase<RecyclerView> refreshView) {
        // Ends the refresh animation at once.
        getRefresh_recyclerview().isHeaderShown();
        getRefresh_recyclerview().onRefreshComplete();
    }

    @Override
    public HolderView refreshCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(PatientFallingBedRiskActivity.this, R.layout.adapter_textview, null);
        return new HolderView(view);
    }

    @Override
    public void refreshBindViewHolder(HolderView holder, int position) {
        // Integer division maps each pair of rows to one entry, so positions 4 and 5 both show
        // testType[2]. txt_1 is hidden so that only the black-on-white txt_2 shows.
        holder.txt_2.setText(MyConstant.testType[position / 2]);
        holder.txt_2.setTextColor(Color.parseColor("#000000"));
        holder.txt_2.setBackgroundResource(R.color.white);
        holder.txt_2.setVisibility(View.VISIBLE);
        holder.txt_1.setVisibility(View.GONE);
    }

    @Override
    String getHelpStr() {
        return "";
    }

    @Override
    String getTitles() {
        return "坠床风险评估表";
    }
}
