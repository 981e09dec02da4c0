/*
 * Shows a nurse handover card on top of AbstractAssessActivity. Title cells show each
 * MyConstant.testType entry on grey, and the refresh list holds each entry twice.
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

public class NurseConnectActivity extends AbstractAssessActivity {

	@Override
	String getTitles() {
		return "护士交接卡";
	}

	@Override
	public List<String> getTitleList() {
		// Copies testType in order, so title positions match array indexes.
		List<String> list = new ArrayList<>();
		for (String str: MyConstant.testType){
			list.add(str);
		}
		return list;
	}


	@Override
	public HolderView titleCreateViewHolder(ViewGroup parent, int viewType) {
		View view = View.inflate(NurseConnectActivity.this, R.layout.adapter_textview, null);
		return new HolderView(view);
	}

	@Override
	public void titleBindViewHolder(HolderView holderView, int position) {
		// Each title cell shows the testType entry at its position.
		holderView.txt_1.setText(MyConstant.testType[position]);
		holderView.txt_1.setTextColor(Color.parseColor("#ffffff"));
		holderView.txt_1.setBackgroundResource(R.color.grey);

	}

	@Override
	public List getRefreshList() {
		// Each entry is added twice, so positions 2k and 2k+1 map to the same entry; e.g.
		// positions 4 and 5 both map to testType[2].
		List list = new ArrayList<>();
		for (String str: MyConstant.testType){
			list.add(str);
			list.add(str);
		}
		return list;
	}

	@Override
	public void onRefreshRecyclerView(PullToRefreshBase<RecyclerView> refreshView) {
		// No data is loaded on refresh; onRefreshComplete ends the indicator at once.
		getRefresh_recyclerview().isHeaderShown();
		getRefresh_recyclerview().onRefreshComplete();

	}

	@Override
	public HolderView refreshCreateViewHolder(ViewGroup parent, int viewType) {
		View view = View.inflate(NurseConnectActivity.this, R.layout.adapter_textview, null);
		return new HolderView(view);
	}

	@Override
	public void refreshBindViewHolder(HolderView holderView, int position) {
		// position / 2 undoes the doubling in getRefreshList. Only txt_2 is shown, in black on
		// white.
		holderView.txt_2.setText(MyConstant.testType[position / 2]);
		holderView.txt_2.setTextColor(Color.parseColor("#000000"));
		holderView.txt_2.setBackgroundResource(R.color.white);
		holderView.txt_2.setVisibility(View.VISIBLE);
		holderView.txt_1.setVisibility(View.GONE);

	}

	@Override
	String getHelpStr() {
		// Returns empty help text.
		return "";
	}

}
