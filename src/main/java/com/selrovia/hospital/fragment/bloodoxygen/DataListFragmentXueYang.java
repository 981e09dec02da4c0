/*
 * Loads one patient's blood-oxygen and heart-rate readings from the server and shows them newest
 * first in a pull-to-refresh list. onCreateView builds the view once and starts getData, and
 * pulling down calls getData again. A successful reply goes through parseData, which refills
 * bloodSugarList, sorts it with sortXueTang and passes it to setAdapterOrNotify, whose
 * DataListAdapter reads that same list to draw the rows. The progress bar is shown when a request
 * starts and is hidden by dismissProgressBar when the request ends.
 */
package com.selrovia.hospital.fragment.bloodoxygen;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.activity.PatientInfoActivity;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.model.XueYangEntity;
import com.selrovia.hospital.util.ConnectionUtils;
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.ParseDataUtils;
import com.selrovia.hospital.util.ToastShow;
import com.selrovia.hospital.util.UIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class DataListFragmentXueYang extends Fragment {
	/**
	 * 1. 操作UI的变量，加View声明
	 */
	private View view;
	private PullToRefreshListView sugardatalist_listview;
	private ProgressBar sugardata_progressBar;
	/**
	 * Null until the first successful parse; setAdapterOrNotify creates it then and afterwards
	 * only notifies it.
	 */
	private DataListAdapter adapter;


	/**
	 * Rows shown by the list. parseData replaces its contents on each successful load and
	 * DataListAdapter reads it directly, so a change only reaches the screen after
	 * setAdapterOrNotify runs.
	 */
	private List<XueYangEntity> bloodSugarList = new ArrayList<>();

	/**
	 * 按测量时间倒序排列，时间无法比较时视为相等
	 */
	Comparator sortXueTang = new Comparator() {

		@Override
		public int compare(Object o1, Object o2) {
			try {
				// Any failure here, such as a null test time, falls to the catch, and the pair
				// counts as equal.
				long zd1 = ((XueYangEntity) o1).getTestTime().getTime();
				long zd2 = ((XueYangEntity) o2).getTestTime().getTime();
				// Later readings sort first: with zd1=2000 and zd2=1000 the difference is 1000,
				// compare returns -1, and o1 is placed before o2.
				long result = zd1 - zd2;
				if (result == 0) {
					return 0;
				} else if (result >= 0) {
					return -1;
				} else {
					return 1;
				}
			} catch (Exception e) {
				return 0;
			}

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The inflated view is kept in a field, so only the first call inflates it, wires up the
		// list and starts a load; later calls reuse the view with its data.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_sugar_datalist_xueyang, container, false);
			/**
			 * 下面的控件必须加view.findViewById(R.id.xxx);
			 */
			sugardata_progressBar = view.findViewById(R.id.sugardata_progressBar);
			sugardatalist_listview = view.findViewById(R.id.sugardatalist_listview);
			// Only pulling down from the top triggers a refresh, and a refresh just reruns
			// getData.
			sugardatalist_listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			sugardatalist_listview.getLoadingLayoutProxy(true, false).setRefreshingLabel(UIUtils.getString(R.string
					.pull_loading));
			sugardatalist_listview.getLoadingLayoutProxy(true, false).setReleaseLabel(UIUtils.getString(R.string
					.pull_putdown));
			sugardatalist_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					getData();
				}
			});
			getData();
		}
		// A reused view may still be attached to its previous container, and a view can have only
		// one parent, so it is detached before it is returned.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	/**
	 * 6. 获取网络数据
	 */
	public void getData() {
		sugardata_progressBar.setVisibility(View.VISIBLE);
		String url = ReqUrl.signApi_getHeartAndOxygen;
		RequestParams params = new RequestParams("UTF-8");
		// The server expects the patient's uhid, taken from the static field on
		// PatientInfoActivity and turned into a string by concatenation.
		params.addBodyParameter("uhid", "" + PatientInfoActivity.p_uhid);
		ConnectionUtils.getInstance().sendPostRequest(url, params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					LogUtil.i("result:---------" + result);
					// Expected reply shape: result.data holds the record list as a string, and
					// result.status carries code and msg. Code 1 means success; any other code
					// shows msg as a toast and leaves the list as it was.
					JSONObject jsonObject = new JSONObject(result).getJSONObject("result");
					String data = jsonObject.getString("data");
					JSONObject status = jsonObject.getJSONObject("status");
					int code = status.getInt("code");
					String msg = status.getString("msg");
					if (code == 1) {
						parseData(data);
					} else {
						ToastShow.toastShow(getContext(), msg);
					}

				} catch (Exception e) {
					// A malformed reply only logs the stack trace; onFinished still hides the bar.
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable throwable, boolean b) {
				dismissProgressBar();
			}

			@Override
			public void onCancelled(CancelledException e) {

			}

			@Override
			public void onFinished() {
				// Runs once the request has ended, whatever the outcome, so the bar is hidden even
				// when onSuccess threw.
				dismissProgressBar();
			}
		});
	}

	private void dismissProgressBar() {
		// Acts only while the bar is visible, so when both onError and onFinished fire for one
		// request, the bar is hidden and the pull animation ended only once.
		if (sugardata_progressBar != null && sugardata_progressBar.getVisibility() == View.VISIBLE) {
			sugardata_progressBar.setVisibility(View.GONE);
			sugardatalist_listview.onRefreshComplete();
		}
	}

	/**
	 * 解析
	 *
	 * @param result
	 */
	private void parseData(String result) {
		// A null parse result leaves the list empty, so an empty list is shown rather than the old
		// rows.
		List<XueYangEntity> list = ParseDataUtils.parse(result, XueYangEntity.class);
		bloodSugarList.clear();
		if (list != null) {
			bloodSugarList.addAll(list);
		}
		Collections.sort(bloodSugarList, sortXueTang);
		setAdapterOrNotify();
	}

	/**
	 * 10. 刷新Adapter或者创建新的Adapter
	 */
	private void setAdapterOrNotify() {
		if (adapter == null) {
			adapter = new DataListAdapter();
			// The adapter is set on the inner ListView returned by getRefreshableView, not on the
			// pull-to-refresh wrapper.
			sugardatalist_listview.getRefreshableView().setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		// Ends the pull animation here as well, because a successful refresh reaches this point.
		sugardatalist_listview.onRefreshComplete();
	}


	/**
	 * 9. 创建listView要显示的数据适配器，需要继承BaseAdapter，并实现4个方法，并在setAdapterOrNotify方法中设置给listview
	 */
	private class DataListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return bloodSugarList.size();
		}

		@Override
		public Object getItem(int position) {
			return bloodSugarList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			Holder2 holder2;
			// Row views are recycled: a new row stores its Holder2 as the tag, and a recycled row
			// gets its holder back from the tag, so every field must be set on each call to clear
			// stale text.
			if (convertView == null) {
				view = View.inflate(getActivity(), R.layout.item_data_xueyang, null);
				holder2 = new Holder2(view);
				view.setTag(holder2);
			} else {
				view = convertView;
				holder2 = (Holder2) view.getTag();
			}
			XueYangEntity xy = bloodSugarList.get(position);
			// A null entry blanks all three fields rather than leaving text from a recycled row.
			if (xy != null) {
				holder2.tv_xueyang.setText(xy.getBloodOxygenSaturation() + "%");
				holder2.tv_mailv.setText(xy.getHeartrateValue() + "次/分钟");
				if (xy.getTestTime() != null) {
					holder2.tv_test_time.setText(MyTime.getDate(xy.getTestTime()));
				} else {
					holder2.tv_test_time.setText("");
				}
			} else {
				holder2.tv_xueyang.setText("");
				holder2.tv_test_time.setText("");
				holder2.tv_mailv.setText("");
			}
			view.setBackgroundColor(Color.WHITE);
			return view;
		}
	}

	/**
	 * item view的布局，加View声明
	 */
	private class Holder2 {
		@ViewInject(R.id.tv_xueyang)
		TextView tv_xueyang;
		@ViewInject(R.id.tv_mailv)
		TextView tv_mailv;
		@ViewInject(R.id.tv_test_time)
		TextView tv_test_time;

		/**
		 * xUtils fills the three annotated TextViews by looking up their ids inside the given row
		 * view.
		 */
		public Holder2(View view) {
			x.view().inject(this, view);
		}
	}
}
