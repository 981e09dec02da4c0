/*
 * Shows a paged, pull-to-refresh list of health articles that can be filtered by tab and by search
 * text, and opens an article's detail screen when a row is tapped. getData builds the request URL
 * from the current tab index, page number and search text, locks the tab buttons and fetches on a
 * background thread. dealResult parses the reply with Gson and posts code 200, 600 or 700 to the
 * handler, which updates articleList on the main thread and unlocks the tabs. pageNum is shared
 * state: a header pull, a tab change, a search and onResume reset it to 1, a footer pull adds one,
 * and empty or failed loads take it back.
 */
package com.selrovia.hospital.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selrovia.hospital.R;
import com.selrovia.hospital.adapter.ListViewBaseAdapter;
import com.selrovia.hospital.bean.ArticleBeanList;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.util.AppManager;
import com.selrovia.hospital.util.DateTimeUtils;
import com.selrovia.hospital.util.LogUtil;
import com.selrovia.hospital.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class NewEducationActivity extends BaseActivity implements
		View.OnClickListener,RadioGroup.OnCheckedChangeListener {

	/**
	 * Hospital strip container; onCheckedChanged shows it only for the first tab (index 1) and
	 * hides it for the other two.
	 */
	@ViewInject(R.id.rl_hosptials)
	private RelativeLayout rlHosptials;
	/**
	 * Holds the hospital name chips that onResume rebuilds, at most four of them.
	 */
	@ViewInject(R.id.ll_hosptials)
	private LinearLayout llHosptials;
	@ViewInject(R.id.tv_add_hosp)
	private TextView tvAddHosp;
	@ViewInject(R.id.rb_recent)
	private RadioButton rbRecent;
	@ViewInject(R.id.rb_hottest)
	private RadioButton rbhottest;
	@ViewInject(R.id.rb_my_hosp)
	private RadioButton rbMyHosp;
	@ViewInject(R.id.rg_education_type)
	private RadioGroup rgEducationType;
	@ViewInject(R.id.btn_search)
	private Button btnSearch;
	@ViewInject(R.id.et_search)
	private EditText etSearch;
	@ViewInject(R.id.progressBar)
	private ProgressBar progressBar;
	@ViewInject(R.id.tv_top_title)
	private TextView tv_top_title;
	@ViewInject(R.id.rl_menu)
	private RelativeLayout rl_menu;
	@ViewInject(R.id.iv_home)
	private ImageView iv_home;
	@ViewInject(R.id.iv_msg)
	private ImageView iv_msg;
	@ViewInject(R.id.rel_head)
	private RelativeLayout relHead;
	@ViewInject(R.id.iv_photo) 
	private ImageView iv_photo;
	@ViewInject(R.id.rl_home) 
	private RelativeLayout rl_home;
	/**
	 * Found by id in onCreate rather than injected; mListView is its inner ListView, and
	 * onItemClick subtracts one from the position before indexing articleList.
	 */
	private PullToRefreshListView listview;
	private ListView mListView;
	/**
	 * Released in onDestroy only when it has been set.
	 */
	private WebView mWebView;
	private MListViewAdapter mlistViewAdapter;
	/**
	 * Backing list shared with the adapter; it is changed on the main thread, in the handler and
	 * in onCheckedChanged.
	 */
	private List<ArticleBeanList.ArticleBean> articleList;
	/**
	 * URL of the latest list request; dealResult handles a reply as a list result only when the
	 * reply URL equals this value.
	 */
	private String getDataUrl;
	private String getMsgUrl;
	/**
	 * Last search term given to getData, reused by pull-to-refresh so that paging stays within the
	 * same search.
	 */
	private String searchText = "";
	private Context context;

	private MtitlePopupWindow mtitlePopupWindow;

	/**
	 * Created on the main thread, so list updates run there. Code 200 carries a page of articles
	 * in obj, 600 means an empty page or a status other than "ok", and 700 means the flag was not
	 * 1. An arg1 of 1 marks page 1, so the list is replaced instead of appended.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 200:
				if (msg.arg1 == 1) {
					articleList.clear();
				}
				// obj is the data list that dealResult passed to obtainMessage.
				articleList.addAll((List<ArticleBeanList.ArticleBean>) msg.obj);
				listview.onRefreshComplete();

				setAdapterOrNotify();

				break;
			// sendEmptyMessage(600) leaves arg1 at 0, so a reply whose status is not "ok" keeps
			// the rows already shown.
			case 600:
				listview.onRefreshComplete();
				progressBar.setVisibility(View.GONE);
				if (msg.arg1 == 1) {
					articleList.clear();
				}
				setAdapterOrNotify();
				// 刷新失败后可点击
				enableClick();
				
				// On page 1 there is nothing for this filter. On a later page the footer increment
				// is undone, e.g. pageNum 3 goes back to 2, so the next pull-up asks for page 3
				// again.
				if(pageNum == 1){
					Toast.makeText(context, "当前没有文章资源，请添加后浏览", Toast.LENGTH_SHORT).show();
				}else if(pageNum>1){
					Toast.makeText(context, "当前没有更多文章资源了", Toast.LENGTH_SHORT).show();
					pageNum--;
				}
				break;
			case 700:
				// Undo the footer increment, but never go below page 1.
				if (pageNum > 1) {
					pageNum--;
				}
				listview.onRefreshComplete();
				progressBar.setVisibility(View.GONE);
				// 刷新失败后可点击
				enableClick();
				Toast.makeText(context, "当前没有更多文章资源了", Toast.LENGTH_SHORT)
						.show();

				break;
			
			}
		}
	};
	/**
	 * Sent as the index query parameter and set by onCheckedChanged.
	 */
	private int index = 1;//暂时号（1：我的 ，2：最近，3：最热）
	/**
	 * 1-based page number that getData writes into the URL.
	 */
	private int pageNum = 1;
	String TAG = LogUtil.getLogTag(NewEducationActivity.class);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_educations_new);
		// Must run after setContentView, so that the annotated fields resolve against this layout;
		// every listener call below depends on it.
		x.view().inject(this);
		context = this;
		/*
		 * 头部剧中显示的标题
		 */
		tv_top_title.setText("健康资讯");
		/*
		 * 头部的上部一排
		 */
		rl_menu.setOnClickListener(this);
		iv_photo.setOnClickListener(this);
		tvAddHosp.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		/*
		 * 头部上部一排的返回键，是血糖管理的部门，并且选择的是医生
		 */
		if (1 == BaseApplication.isHasSugarManage && 1 == BaseApplication.isSugarManageDept && !"1".equals(BaseApplication.roled)) {
			iv_home.setVisibility(View.VISIBLE);
			rl_home.setOnClickListener(this);
		}

		// Shared popup instance from BaseApplication; onPause dismisses it.
		mtitlePopupWindow = BaseApplication
				.getMtitlePopupWindowInstance(NewEducationActivity.this);
		
		articleList = new ArrayList<ArticleBeanList.ArticleBean>();
		// Keeps the keyboard hidden on entry and resizes the layout when the keyboard appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		rgEducationType.setOnCheckedChangeListener(this);
		
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		mListView = listview.getRefreshableView();
		// 设置拉动模式
		listview.setMode(PullToRefreshBase.Mode.BOTH);
		listview.getLoadingLayoutProxy(false, true)
				.setPullLabel("上拉加载...");
		listview.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel("正在载入...");
		listview.getLoadingLayoutProxy(false, true).setReleaseLabel(
				"放开刷新...");

		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				
				// A shown header means a pull-down, which restarts at page 1; otherwise it is a
				// footer pull-up for the next page.
				if (listview.isHeaderShown()) {
					pageNum = 1;
				} else {
					pageNum++;
				}
				getData(searchText);
				
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The article id goes to the detail screen under the "wzid" key.
				int id2 = articleList.get(position - 1).id;
				Intent intent = new Intent(context,ArticleDetailActivity.class);
				intent.putExtra("wzid", id2);
				startActivity(intent);
			}
		});
		
		initAvator();
	}
	
	/**
	 * 初始化头像
	 */
	private void initAvator() {	//设置头像
		// Role "1" gets the fixed nurse drawable as background; a non-empty imagUrl is then loaded
		// into the same view for any role.
		if("1".equals(BaseApplication.roled)){	//护士
			iv_photo.setBackgroundDrawable(getResources().getDrawable(R.mipmap.nurse_image));
		}
		if (!TextUtils.isEmpty(BaseApplication.imagUrl)) {	//有设置头像，又不是护士的头像，选医生或其他人的头像
			imageLoader.displayImage(BaseApplication.imagUrl, iv_photo, getOptions(), animateFirstListener);
		}
	}

	

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Exceptions are only printed, so the teardown ends without throwing.
		if (mWebView != null) {
			try {
				mWebView.removeAllViews();
				mWebView.destroy();
				mWebView = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	@Override
	public void onPause() {
		super.onPause();
		if (mtitlePopupWindow.isShowing()) {
			mtitlePopupWindow.dismiss();
		}

	}


	/**
	 * Builds one hospital chip of fixed width mydp360. Chip 0 gets a dp50 left margin and later
	 * chips get dp10, so the row starts indented.
	 */
	private void addChildView(String hospitalName, int i) {
		TextView childView = new TextView(context);
		childView.setText(hospitalName);
		childView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape2));
		childView.setTextColor(getResources().getColor(R.color.liangtianlan));
		childView.setTextSize(UIUtils.getDimens(R.dimen.mysp15));
		childView.setGravity(Gravity.CENTER);
		childView.setSingleLine(true);
		childView.setEllipsize(TextUtils.TruncateAt.END);  
		childView.setPadding(UIUtils.getDimens(R.dimen.dp10), UIUtils.getDimens(R.dimen.dp10), UIUtils.getDimens(R.dimen.dp10), UIUtils.getDimens(R.dimen.dp10));
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(UIUtils.getDimens(R.dimen.mydp360), LinearLayout.LayoutParams.WRAP_CONTENT, 0);
		if(i == 0){
			layoutParams.setMargins(UIUtils.getDimens(R.dimen.dp50), 0, UIUtils.getDimens(R.dimen.dp10), 0);
		}else{
			layoutParams.setMargins(UIUtils.getDimens(R.dimen.dp10), 0, UIUtils.getDimens(R.dimen.dp10), 0);
		}
		childView.setLayoutParams(layoutParams);
		llHosptials.addView(childView);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Cleared first, so resuming again does not duplicate chips.
		llHosptials.removeAllViews();
		if(BaseApplication.myHosp != null && BaseApplication.myHosp.size() > 0){
			int size = BaseApplication.myHosp.size();
			// Caps the chips at four, e.g. six hospitals show the first four and two show both.
			int num = 4;
			if(size < 4){
				num = BaseApplication.myHosp.size();
			}
			for(int i = 0; i < num ; i++){
				addChildView(BaseApplication.myHosp.get(i).hospitalname, i); 
			}
		}
		// Each resume reloads page 1 with no search text, which also resets searchText to "".
		pageNum = 1;
		getData("");
		if (!BaseApplication.roled.equals("1")) {
			initMsg();
		}
	}


	private void initMsg() {
	}

	/**
	 * Locks the three tabs while a load runs; setAdapterOrNotify, the 600 and 700 handler cases
	 * and dealError unlock them.
	 */
	private void disableClick() {
		rbMyHosp.setClickable(false);
		rbMyHosp.setEnabled(false);
		rbRecent.setClickable(false);
		rbRecent.setEnabled(false);
		rbhottest.setClickable(false);
		rbhottest.setEnabled(false);
	}
	
	private void enableClick() {
		rbMyHosp.setClickable(true);
		rbMyHosp.setEnabled(true);
		rbRecent.setClickable(true);
		rbRecent.setEnabled(true);
		rbhottest.setClickable(true);
		rbhottest.setEnabled(true);
	}

	/**
	 * getView reads articleList directly; it is the same list that setAdapterOrNotify passes to
	 * super.
	 */
	private class MListViewAdapter extends ListViewBaseAdapter {
		public MListViewAdapter(List data) {
			super(data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated only when none is recycled, and its holder is stored in the
			// tag for reuse.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.education_item,
						null);
				ViewHolder viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			}

			// 展示项相关数据
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			ArticleBeanList.ArticleBean articleBean = articleList.get(position);
			// 文章标题
			String title = "";
			// Null or empty fields become "", so a recycled row never keeps the previous article's
			// text.
			if (!TextUtils.isEmpty(articleBean.title)) {
				title =articleBean.title;
			}
			viewHolder.tvTitle.setText(title);
			// 医院名称
			String hospitalName = "";
			if (null != articleBean.hospital
					&& !TextUtils
							.isEmpty(articleBean.hospital.hospitalname)) {
				hospitalName = articleBean.hospital.hospitalname;
			}
			viewHolder.tvHospitalName.setText(hospitalName);
			// 文章简介（摘要）
			String description = "";
			// 有摘要显示摘要，没有摘要显示空
			if (!TextUtils.isEmpty(articleBean.digest)) {
				description = articleBean.digest;
			} 
			viewHolder.tvDescription.setText(description);
			// 发布日期
			System.out.println("date------->"+articleBean.addtime);
			String date ="";
			// A null addtime leaves the date blank instead of formatting it.
			if(articleBean.addtime != null){
				date = DateTimeUtils.formatToDate(articleBean.addtime);
			}
			viewHolder.tvDate.setText(date);

			// 设置图片
			if (TextUtils.isEmpty(articleBean.listimg)) {
				ImageLoader.getInstance().displayImage("drawable://2131493065", viewHolder.ivPhoto);
				viewHolder.ivPhoto.setBackgroundDrawable(getResources().getDrawable(R.mipmap.img_wenzhangbg));
			} else {
				viewHolder.ivPhoto.setBackgroundColor(Color.TRANSPARENT);
				String image = ReqUrl.titleImgUrl + "/" + articleBean.listimg;
				LogUtil.i(TAG + "image", image);
				ImageLoader.getInstance().displayImage(image,viewHolder.ivPhoto);
			}
			return convertView;
		}
	
	}

	class ViewHolder {
		@ViewInject(R.id.tv_title)
		TextView tvTitle;
		@ViewInject(R.id.tv_hospital_name)
		TextView tvHospitalName;
		@ViewInject(R.id.tv_description)
		TextView tvDescription;
		@ViewInject(R.id.tv_date)
		TextView tvDate;
		@ViewInject(R.id.iv_photo)
		ImageView ivPhoto;

		public ViewHolder(View view) {
			x.view().inject(this, view);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search://搜索

			// The text is trimmed, so a query of only spaces shows the hint toast and sends no
			// request; a real search always restarts at page 1.
			String etString = etSearch.getText().toString().trim();
			if(TextUtils.isEmpty(etString)){
				Toast.makeText(context, "请输入标题/医院搜索", Toast.LENGTH_SHORT).show();
				return;
			}
			pageNum =1;
			getData(etString);
			break;
		case R.id.rl_menu://下拉框
			// Drops the shared popup below the header bar.
			mtitlePopupWindow.showAsDropDown(relHead);
			break;
		case R.id.tv_add_hosp://添加医院
			startActivity(new Intent(context, SearchHospActivity.class));
			break;
		case R.id.rl_home://首页
			Intent intent = new Intent(context, HomeActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_photo://头像
			BaseApplication.getMtitlePopupWindowInstance(NewEducationActivity.this).funClick(MtitlePopupWindow.CenterActivity_INT);
			break;

		}
	}

	/**
	 * index and pageNum are read here while the URL is built, so callers must set them first.
	 * Uri.encode escapes the search text, e.g. "a b" is sent as "a%20b". The reply arrives through
	 * dealResult.
	 */
	public void getData(final String soso) {

		progressBar.setVisibility(View.VISIBLE);
		// 刷新开始，设置为不可点击状态
		disableClick();
		searchText = soso;

		getDataUrl = ReqUrl.ROOT_URL
				+ "/Imgive/api/articalApi_list.action?dmid=" + BaseApplication.dmid + "&index="
				+ index + "&pageNum=" + pageNum + "&soso=" + Uri.encode(soso);
		LogUtil.i(TAG + "---getDataUrl", getDataUrl);
		// sendGetData runs off the main thread; the UI is only updated later through the handler.
		new Thread() {
			public void run() {
				super.run();
				sendGetData(getDataUrl);
			};
		}.start();
	}

	@Override
	public void dealResult(String value, int flog, String status, String msg, String url) {
		super.dealResult(value, flog, status, msg, url);
		
		if(url.equals(getDataUrl)){
			
		if (1 == flog) {
				if("ok".equals(status)){
				Gson gs = new Gson();
				LogUtil.i(TAG, value);
				ArticleBeanList articleBeanList = gs.fromJson(value, ArticleBeanList.class);
				// Page 1 replaces the list and later pages append to it, so pageNum must already
				// be set before the request that produced this reply. The handler changes the list
				// on the main thread.
				int clear = pageNum == 1 ? 1 : 0;
				
				// A null parse result or an empty data list is reported as 600, with the same
				// page-1 flag as a success.
				if (articleBeanList != null && articleBeanList.data.size() > 0) {
					handler.obtainMessage(200, clear, 0, articleBeanList.data).sendToTarget();
				}else{
					handler.obtainMessage(600, clear, 0).sendToTarget();
				}
			}else{
				handler.sendEmptyMessage(600);
				}
			} else {
				handler.sendEmptyMessage(700);
			}
		}else if(url.equals(getMsgUrl)){
			if(1==flog){
				// An empty, null or "0" msg hides the badge; any other value shows it.
				if("".equals(msg) ||msg==null || "0".equals(msg)){
					iv_msg.setVisibility(View.GONE);
				}else{
					iv_msg.setVisibility(View.VISIBLE);
				}
				};
		}
		
	}

	/**
	 * The first load creates the adapter bound to articleList and later loads only notify it. Both
	 * then hide the progress bar and unlock the tabs, ending the load that getData started.
	 */
	private void setAdapterOrNotify() {
		if(mlistViewAdapter == null){
			this.mlistViewAdapter = new MListViewAdapter(this.articleList);
			listview.setAdapter(mlistViewAdapter);
			listview.onRefreshComplete();
		}else{
			mlistViewAdapter.notifyDataSetChanged();
			listview.onRefreshComplete();
		
		}
		progressBar.setVisibility(View.GONE);
		// 刷新结束，设置为可点击状态
		enableClick();
	}
	
	// 异常处理
	@Override
	public void dealError() {
		super.dealError();
		listview.onRefreshComplete();
		progressBar.setVisibility(View.GONE);
		enableClick();
		if (pageNum > 1) {
			pageNum--;
		}
		
	}

	@Override
	public void onCheckedChanged(RadioGroup rg, int rid) {
		switch(rid){
		case R.id.rb_my_hosp://我的
			index = 1;
			pageNum =1;
			//显示医院栏目
			rlHosptials.setVisibility(View.VISIBLE);
			break;
		case R.id.rb_recent://最近
			index = 2;
			pageNum =1;
			//隐藏医院栏目
			rlHosptials.setVisibility(View.GONE);
			break;
		case R.id.rb_hottest://最热
			index = 3;
			pageNum =1;
			//隐藏医院栏目
			rlHosptials.setVisibility(View.GONE);
			break;
		}
		if(articleList != null && mlistViewAdapter !=null){
			articleList.clear();
			mlistViewAdapter.notifyDataSetChanged();
		}

		getData("");
	}
}
