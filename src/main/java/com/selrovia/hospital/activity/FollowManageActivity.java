/*
 * Lists a doctor's patient follow-ups in a pull-to-refresh list, filtered by a radio group into
 * three visit states and loaded page by page. initData builds and sends the request, and
 * dealResult recognises the reply by its URL, adjusts pageNum, fills dataList and posts a code to
 * the handler. The handler then rebinds the list and hides the progress bar. pageNum, type and
 * dataList are shared by the refresh listener, the radio listener, onResume and the adapter, so
 * the filter and resume paths reset pageNum to 1 before requesting. Tapping a row in the ongoing
 * state opens a chat with that patient.
 */
package com.selrovia.hospital.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.adapter.ListViewBaseAdapter;
import com.selrovia.hospital.bean.PatientBeanList;
import com.selrovia.hospital.bean.PatientVisitApi_searchVisitByDoctorBean;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.util.AppManager;
import com.selrovia.hospital.util.DateTimeUtils;
import com.selrovia.hospital.util.LocalUtils;
import com.selrovia.hospital.util.NativeMethodUtils;
import com.selrovia.hospital.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 随访管理
 */
public class FollowManageActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener {
	@ViewInject(R.id.rl_menu)
	private RelativeLayout rl_menu;
	@ViewInject(R.id.ibtn_menu)
	private ImageButton ibtn_menu;
	@ViewInject(R.id.rl_home)
	private RelativeLayout rl_home;
	@ViewInject(R.id.iv_msg)
	private ImageView iv_msg;
	@ViewInject(R.id.tv_top_title)
	private TextView tv_top_title;
	@ViewInject(R.id.rel_head)
	private RelativeLayout relHead;
	@ViewInject(R.id.rb_show_radio)
	private RadioGroup rbShowRadio;
	@ViewInject(R.id.listview)
	private PullToRefreshListView listview;
	@ViewInject(R.id.iv_photo)
	private ImageView iv_photo;
	@ViewInject(R.id.iv_home)
	private ImageView iv_home;
	@ViewInject(R.id.progressBar)
	private ProgressBar progressBar;
	@ViewInject(R.id.dqsf)
	private TextView dqsf;
	private ListView mListView;
	private boolean addMore;
	/**
	 * Codes posted by dealResult: 100 means the page came back empty, 200 means new rows were
	 * parsed, and 600 means the request failed. Every code, including an unknown one, ends by
	 * hiding the progress bar.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 100:
					Toast.makeText(context, "当前没有更多内容了", Toast.LENGTH_SHORT).show();
					listview.onRefreshComplete();
					setAdapterOrNotify();
					break;
				case 200:
					listview.onRefreshComplete();
					setAdapterOrNotify();
					break;
				case 600:
					listview.onRefreshComplete();
					Toast.makeText(context, "操作失败，请稍后重试", Toast.LENGTH_SHORT).show();
					break;
			}
			dismissProgressBar();
		}
	};
	private MtitlePopupWindow mtitlePopupWindow;
	/**
	 * A 1-based page index is sent with each request. It is raised by a pull-up and stepped back
	 * by dealResult when a later page fails or comes back empty.
	 */
	private int pageNum = 1;
	/**
	 * This one list is shared with the adapter, so the list view is updated by clearing or
	 * appending here and then calling notifyDataSetChanged.
	 */
	private List<PatientVisitApi_searchVisitByDoctorBean.PatientVisitApi_searchVisitByDoctor> dataList = new ArrayList<PatientVisitApi_searchVisitByDoctorBean.PatientVisitApi_searchVisitByDoctor>();
	private Context context;
	private MyAdapter adapter;
	/**
	 * Holds one less than the ListView's first visible position, saved when scrolling stops and
	 * restored in setAdapterOrNotify.
	 */
	private int position;
	private String url1;
	private String getMsgUrl;
	private int exit;
	/**
	 * Visit type sent to the server: 8 for ongoing, 7 for waiting and 9 for completed, as set in
	 * onCheckedChanged.
	 */
	private int type = 8;//默认随访中

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_follow_manage);
		// Injection has to follow setContentView, because the annotated views are looked up in the
		// layout that was just set.
		x.view().inject(this);
		context = this;
		tv_top_title.setText("随访管理");
		rl_menu.setOnClickListener(this);
		ibtn_menu.setOnClickListener(this);
		iv_photo.setOnClickListener(this);
		dqsf.setOnClickListener(this);
		if ((BaseApplication.isHasSugarManage == 1) && (BaseApplication.isSugarManageDept == 1) && !"1".equals(BaseApplication.roled)) {
			iv_home.setVisibility(View.VISIBLE);
			rl_home.setOnClickListener(this);
		}
		rbShowRadio.setOnCheckedChangeListener(this);
		// The listener is registered on the line above, so when this changes the selection it
		// fires onCheckedChanged, which requests page 1 of type 8.
		rbShowRadio.check(R.id.rb_ongoing);// 默认随访中

		//创建选项菜单
		mtitlePopupWindow = BaseApplication.getMtitlePopupWindowInstance(this);

		listview.setMode(PullToRefreshBase.Mode.BOTH);
		mListView = listview.getRefreshableView();
		// The false/true arguments select only the footer's loading layout, so these labels apply
		// to the pull-up gesture.
		listview.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载...");
		listview.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在载入...");
		listview.getLoadingLayoutProxy(false, true).setReleaseLabel("放开刷新...");
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pulling down from the header reloads from page 1. Pulling up from the footer
				// asks for the next page, which parseJson appends instead of replacing.
				if (listview.isHeaderShown()) {
					pageNum = 1;
				} else {
					pageNum++;
					addMore = true;
				}
				LogUtil.i("pageNum=" + pageNum);
				initData(type);
			}

		});

		mListView.setOnItemClickListener(this);

		initAvator();
	}

	private void initAvator() {
		if ("1".equals(BaseApplication.roled))
			iv_photo.setBackgroundDrawable(getResources().getDrawable(R.mipmap.nurse_image));
		if (!TextUtils.isEmpty(BaseApplication.imagUrl)) {
			imageLoader.displayImage(BaseApplication.imagUrl, iv_photo, getOptions(), animateFirstListener);
		}
	}

	private void initData(int istype) {
		progressBar.setVisibility(View.VISIBLE);
		// url1 is kept so dealResult can pick out this response by comparing URLs. For example,
		// type 7 on page 2 ends with visitType=7&pageNum=2.
		url1 = ReqUrl.patientVisitApi_searchVisitByDoctor + "?doctid=" + BaseApplication.useid + "&visitType=" + istype + "&pageNum=" + pageNum;
		sendGetData(url1);
	}

	private void parseJson(String json) {
		// Page 1 replaces the list, while any later page is appended to it.
		patientFollowList = new Gson().fromJson(json, PatientVisitApi_searchVisitByDoctorBean.class);
		if (pageNum == 1)
			dataList.clear();
		dataList.addAll(patientFollowList.data);
	}

	private PatientVisitApi_searchVisitByDoctorBean patientFollowList;

	private void setAdapterOrNotify() {
		// The adapter is created once over dataList. Later reloads only call notify, because the
		// adapter reads the same list object.
		if (adapter == null) {
			adapter = new MyAdapter(dataList);
			mListView.setAdapter(adapter);

			listview.onRefreshComplete();
		} else {
			adapter.notifyDataSetChanged();
			listview.onRefreshComplete();
		}
		addMore = false;
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// AT_REST：空闲状态，TOUCH_SCROLL：触摸后滚动，
				// FLING：滚动状态
				if (scrollState == 0) {
					// When scrolling is idle (state 0), the code saves the first visible position
					// minus one. If that position is 5, the saved value is 4, and the next reload
					// calls setSelection(5), so the user stays in the same place.
					position = mListView.getFirstVisiblePosition() - 1;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		mListView.setSelection(position + 1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void dealResult(String date, int resultcode, String method, String info, String url) {
		if (url.equals(url1)) {
			// A failed request undoes the page bump from a pull-up, so the next pull-up asks for
			// the same page again. Page 1 is never decremented.
			if (1 != resultcode) {
				if (pageNum > 1)
					pageNum--;
				handler.sendEmptyMessage(600);
				return;
			}
			// The previous parsed page is dropped first. On page 1 the visible list is emptied
			// even if the reply turns out to be empty.
			if (null != patientFollowList)
				patientFollowList.data.clear();
			if (pageNum == 1)
				dataList.clear();
			// An empty or null info means this page has no rows. The page steps back (for example
			// from 3 to 2), and the handler shows the no-more-content toast.
			if ((null == info) || ("").equals(info)) {
				if (pageNum > 1)
					pageNum--;
				handler.sendEmptyMessage(100);
			} else {
				parseJson(date);
				handler.sendEmptyMessage(200);
			}
		} else if (url.equals(getMsgUrl)) {
			if (1 == resultcode) {
				// For the message request, the badge is hidden when info is empty, null or "0" and
				// shown for any other value. A failed request leaves the badge as it was.
				if (("").equals(info) || (null == info) || ("0").equals(info)) {
					iv_msg.setVisibility(View.GONE);
				} else {
					iv_msg.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void dismissProgressBar() {
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each tab maps to a visit type. An unknown id keeps the previous type.
		switch (checkedId) {
			case R.id.rb_ongoing://随访中
				type = 8;
				break;
			case R.id.rb_stay://待随访
				type = 7;
				break;
			case R.id.rb_complete://完成
				type = 9;
				break;
		}
		pageNum = 1;// 置为第一页
		// Clears the visible rows at once, so the old tab's data does not stay on screen while the
		// new request runs.
		if (adapter != null && dataList != null) {
			dataList.clear();
			adapter.notifyDataSetChanged();
		}
		initData(type);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ibtn_menu:
			case R.id.rl_menu:
				mtitlePopupWindow.showAsDropDown(relHead);
				break;
			case R.id.iv_photo:
				BaseApplication.getMtitlePopupWindowInstance(this).funClick(6);
				break;
			case R.id.rl_home:
				Intent intent2 = new Intent(context, HomeActivity.class);
				startActivity(intent2);
				// Finishing here means that pressing back on the home screen does not return to
				// this list.
				finish();
				break;
			case R.id.dqsf:
				startActivity(new Intent(context, PatientTimeOrderingManageActivity.class));
				break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closes the options menu so that it is not left showing while the activity is paused.
		if (mtitlePopupWindow.isShowing())
			mtitlePopupWindow.dismiss();
	}

	/**
	 * listview适配器
	 */
	private class MyAdapter extends ListViewBaseAdapter {

		public MyAdapter(List list) {
			super(list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Holder reuse: a recycled row already carries its injected ViewHolder in its tag.
			if ((null == convertView)) {
				convertView = View.inflate(context, R.layout.item_activity_follow_record, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Reads dataList directly, which is the same list that was handed to the constructor.
			PatientVisitApi_searchVisitByDoctorBean.PatientVisitApi_searchVisitByDoctor temp = dataList.get(position);
			holder.tvUsername.setText(temp.patientNumber.username);
			holder.tvPatientName.setText(temp.patientNumber.name);
			// Only "2" shows female. Any other value, including null, shows male.
			if ("2".equals(temp.patientNumber.sex))
				holder.tvGender.setText("女");
			else
				holder.tvGender.setText("男");
			holder.tvAge.setText(NativeMethodUtils.getAgeStr(temp.patientNumber.age));
			holder.tvAddress.setText("");
			holder.tvFollowCreate.setText(temp.startDoctor.doctname);
			holder.tvFollowBtime.setText(DateTimeUtils.formatToDate(temp.createDate));
			return convertView;
		}

		class ViewHolder {
			@ViewInject(R.id.tv_username)
			TextView tvUsername;
			@ViewInject(R.id.tv_patient_name)
			TextView tvPatientName;
			@ViewInject(R.id.tv_gender)
			TextView tvGender;
			@ViewInject(R.id.tv_age)
			TextView tvAge;
			@ViewInject(R.id.tv_address)
			TextView tvAddress;
			@ViewInject(R.id.tv_follow_create)
			TextView tvFollowCreate;
			@ViewInject(R.id.tv_follow_btime)
			TextView tvFollowBtime;

			public ViewHolder(View view) {
				x.view().inject(this, view);
			}
		}
	}

	public static final String[] followCreator = {"患者", "医生", "护士"};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only rows in the ongoing tab open a chat. Taps in the other tabs are ignored.
		if (type == 8) {
			// The ListView position counts the pull-to-refresh header, matching the one-position
			// offset used with setSelection, so dataList row 0 is at position 1.
			PatientVisitApi_searchVisitByDoctorBean.PatientVisitApi_searchVisitByDoctor temp = dataList.get(position - 1);
			if ((null != temp.patientNumber) && !StringUtils.getString(temp.patientNumber.username).equals("")) {
				PatientBeanList.PatientBean sb = new PatientBeanList.PatientBean();
				// If uid or uhid fails to parse, or patientInHospital or startDoctor is missing,
				// control reaches the catch, which logs the error and opens no chat.
				try {
					sb.name = temp.patientNumber.name;
					sb.uid = Integer.parseInt(temp.patientNumber.uid);
					sb.uhid = Integer.parseInt(temp.patientInHospital.uhid);
					sb.doctname = temp.startDoctor.doctname;
					// doctid is filled in only when the follow-up's doctor name equals the current
					// user's rolename.
					if (StringUtils.getString(sb.doctname).equals(BaseApplication.rolename)) {
						sb.doctid = BaseApplication.useid;
					}
					NativeMethodUtils.jumpChatActivity(this, sb);
				} catch (Exception e) {
					LocalUtils.write(e);
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		addMore = true;
		pageNum = 1;
		// Waits 200 ms on the calling thread, then reloads page 1 of the current tab each time the
		// activity comes back to the front.
		SystemClock.sleep(200);
		initData(type);
	}

}
