/*
 * Shows one patient's blood-oxygen records newest first in a pull-to-refresh list and lets each
 * record be deleted after a confirmation. onCreateView builds the view once and calls getData, as
 * does pulling down. A successful reply goes through parseData, which refills bloodSugarList,
 * sorts it with sortXueTang and passes it to setAdapterOrNotify for DataListAdapter to draw.
 * Tapping a row's action text opens the dialog from deleteBloodSugar, and confirming calls
 * deleteXueYang, which sends the record id; on success it empties the list and calls getData to
 * load it again. Both requests show the progress bar at the start and leave it to
 * dismissProgressBar at the end.
 */
package com.selrovia.hospital.fragment.bloodoxygen;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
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
import com.selrovia.hospital.bean.BloodQxygenEntity;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.util.ConnectionUtils;
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.ParseDataUtils;
import com.selrovia.hospital.util.ToastShow;
import com.selrovia.hospital.util.UIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 血氧数据列表页面
 */
public class DataListFragmentXueYangNew extends Fragment {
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
	 * Shared by parseData, the adapter and the delete callback, which empties it before reloading.
	 */
	private List<BloodQxygenEntity> bloodSugarList = new ArrayList<>();

	/**
	 * 按测量时间倒序排列，时间无法比较时视为相等
	 */
	Comparator sortXueTang = new Comparator() {

		@Override
		public int compare(Object o1, Object o2) {
			try {
				long zd1 = ((BloodQxygenEntity) o1).getTesttime().getTime();
				long zd2 = ((BloodQxygenEntity) o2).getTesttime().getTime();
				// Newest first: a test time of 5000 against 3000 gives 2000, so compare returns -1
				// and the newer record comes first. Any exception, such as a null time, makes the
				// pair equal.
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
		// Only the first call inflates, wires up the list and loads; the kept view keeps its rows
		// across later calls.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_sugar_datalist_xueyang, container, false);
			/**
			 * 下面的控件必须加view.findViewById(R.id.xxx);
			 */
			sugardata_progressBar = view.findViewById(R.id.sugardata_progressBar);
			sugardatalist_listview = view.findViewById(R.id.sugardatalist_listview);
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
		// A view can have only one parent, so a reused view is detached from its old container
		// before it is returned.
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
		String url = ReqUrl.bloodOxygenApi_searchBloodOxygen;
		RequestParams params = new RequestParams("UTF-8");
		// This endpoint takes the patient's p_id under the parameter name uid, not the uhid.
		params.addBodyParameter("uid", "" + PatientInfoActivity.p_id);
		ConnectionUtils.getInstance().sendPostRequest(url, params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					LogUtil.i("result:---------" + result);
					// result.status.code equal to 1 means success and result.data is parsed;
					// otherwise the server's msg is shown and the list is left unchanged.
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
				// Runs after success or failure, so the bar is hidden even if parsing threw.
				dismissProgressBar();
			}
		});
	}

	private void dismissProgressBar() {
		// The visibility check makes a second call for the same request do nothing.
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
		List<BloodQxygenEntity> list = ParseDataUtils.parse(result, BloodQxygenEntity.class);
		bloodSugarList.clear();
		// A null parse result leaves the list empty instead of keeping the previous rows.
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
			// The adapter is set on the inner ListView from getRefreshableView.
			sugardatalist_listview.getRefreshableView().setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view;
			Holder2 holder2;
			// Recycled rows bring their Holder2 back from the tag, so each field below is
			// rewritten on every call.
			if (convertView == null) {
				view = View.inflate(getActivity(), R.layout.item_data_xueyang, null);
				holder2 = new Holder2(view);
				view.setTag(holder2);
			} else {
				view = convertView;
				holder2 = (Holder2) view.getTag();
			}
			final BloodQxygenEntity bean = bloodSugarList.get(position);
			// Oxygen value and heart rate share one TextView on two lines; a value of 97 and a
			// rate of 72 show "97%" above "72次/分钟".
			holder2.tv_xueyang.setText(bean.getValue() + "%" + "\n" + bean.getHeartrateValue() + "次/分钟");

			if (bean.getTesttime() != null) {
				// In this row, tv_mailv shows the measurement time and tv_test_time the bztime,
				// both formatted with MyTime.getDateTime. A null time blanks its field so a
				// recycled row shows no stale text.
				holder2.tv_mailv.setText(MyTime.getDateTime(bean.getTesttime()));
			} else {
				holder2.tv_mailv.setText("");
			}
			if (bean.getBztime() != null) {
				holder2.tv_test_time.setText(MyTime.getDateTime(bean.getBztime()));
			} else {
				holder2.tv_test_time.setText("");
			}
			if (bean.getDoctor() != null) {
				// Shows the doctor's name, or blanks the field when the record has no doctor.
				holder2.tv_test_people.setText(bean.getDoctor().getDoctname());
			} else {
				holder2.tv_test_people.setText("");
			}

			// The listener is set again on every bind, so a recycled row deletes the record now at
			// this position, not the one it showed before.
			holder2.item_caozuo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteBloodSugar(bean);
				}
			});
			view.setBackgroundColor(Color.WHITE);
			return view;
		}
	}

	/**
	 * 确认后删除血氧记录
	 */
	private void deleteBloodSugar(final BloodQxygenEntity bean) {
		// Nothing is deleted until 确定 is pressed; 取消 has no listener and only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		AlertDialog alertDialog = builder.setTitle("提示!").setMessage("是否删除?").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteXueYang(bean);
			}
		}).create();
		alertDialog.show();
	}

	/**
	 * 删除血氧记录
	 */
	private void deleteXueYang(final BloodQxygenEntity bean) {
		// The record's id is sent in the query string of a GET request.
		final long id = bean.getId();
		Log.d("", "删除血氧记录的id：=" + id);
		sugardata_progressBar.setVisibility(View.VISIBLE);
		String url = ReqUrl.bloodOxygenApi_deleteBloodOxygen + "?id=" + id;
		com.selrovia.hospital.util.LogUtil.i("", "url=" + url);
		new ConnectionUtils().sendGetRequest(url, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					Log.i("", "result=" + result);
					JSONObject jsonObject = new JSONObject(result).getJSONObject("result");
					jsonObject.getString("data");
					JSONObject status = jsonObject.getJSONObject("status");
					int code = status.getInt("code");
					String msg = status.getString("msg");
					if (1 == code) {
						ToastShow.toastShow(getContext(), "删除成功");
						// Clearing the list and notifying removes all rows from view at once;
						// getData then reloads the remaining records from the server.
						bloodSugarList.clear();
						setAdapterOrNotify();
						getData();
					} else {
						// A failed deletion keeps the current rows and shows the server's msg.
						ToastShow.toastShow(getContext(), msg);
					}
				} catch (JSONException e) {
					// Only JSON errors are caught; they are logged and the list is left as it was.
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
				// Hides the bar and ends any pull animation once the delete request has ended,
				// whatever its outcome.
				dismissProgressBar();
			}
		});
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
		@ViewInject(R.id.tv_test_people)
		TextView tv_test_people;
		/**
		 * The tappable action text in each row, which starts the delete confirmation.
		 */
		@ViewInject(R.id.item_caozuo)
		TextView item_caozuo;

		/**
		 * xUtils fills the five annotated TextViews by looking up their ids in the row view.
		 */
		public Holder2(View view) {
			x.view().inject(this, view);
		}
	}
}
