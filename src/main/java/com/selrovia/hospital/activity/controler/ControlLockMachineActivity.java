/*
 * Lets the user search for machines that went out of quality control and lists them. Spinner and
 * text-box choices are kept in fields, which getQualityControlApi_SearchQualityControl folds into
 * a GET URL and sends through the base activity. That URL is also stored so dealResult can pick
 * out its own response. A successful body is parsed into listBean, sorted newest first and shown
 * by MyAdapter, while a handler message ends the progress bar and pull refresh and shows a toast
 * on failure. Pull-down, pull-up and the search checkbox all rerun the same full query.
 */
package com.selrovia.hospital.activity.controler;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.activity.BaseActivity;
import com.selrovia.hospital.bean.QualityControlApi_SearchQualityControlBean;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.util.AppManager;
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.ToastShow;
import com.selrovia.hospital.util.UIUtils;
import com.selrovia.hospital.util.WifiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ControlLockMachineActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "ControlLockMachine";
	@ViewInject(R.id.tv_title_name)
	private TextView tv_title_name;
	
	@ViewInject(R.id.rl_back)
	private RelativeLayout rl_back;
	
	@ViewInject(R.id.btn_right)
	private TextView btn_right;
	
	@ViewInject(R.id.control_listview)
	private PullToRefreshListView control_listview;
	
	@ViewInject(R.id.progressBar)
	private ProgressBar progressBar;
	
	//下拉刷新的
	private ListView mListView;
	//下拉刷新的Adapter
	private MyAdapter adapter;
	
	@ViewInject(R.id.zksj)
	private Spinner zksj;//时间
	
	@ViewInject(R.id.zklx)
	private Spinner zklx;//类型
	
	@ViewInject(R.id.cb_search)
	private CheckBox cb_search;//查询按钮
	
	@ViewInject(R.id.jqxh)
	private EditText jqxh;//机器序号
	
	
	/**
	 * Last request URL built; dealResult compares each response's URL against it, so a reply to an
	 * earlier query with different filters is not handled.
	 */
	private String qualityControlApi_SearchQualityControl = "";//失控查询
	/**
	 * Hours to look back; the default matches position 0 of the time spinner, and positions 1 and
	 * 2 give 24 and 48.
	 */
	private String TIME = "12"; //查询时间
	private String machineSeq = ""; //机器序号
	/**
	 * Level code sent to the server; -1 is the default and is also what position 0 of the type
	 * spinner selects.
	 */
	private String qualityControlLevel = "-1"; //失控查询-失控类型
	
	/**
	 * Backing list shared by parseJson and MyAdapter; it is cleared each time a reply is parsed.
	 */
	private List<QualityControlApi_SearchQualityControlBean> listBean = new ArrayList<QualityControlApi_SearchQualityControlBean>();
	
	/**
	 * Runs after dealResult handles this screen's query. Every message hides the progress bar and
	 * ends a pull refresh, and only 600 (a code other than 1) also shows the failure toast. On 100
	 * (empty body) the list is not touched, so the previous results stay on screen.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 200:
				break;
			case 100:
				break;
			case 600:
				//请求失败
				Toast.makeText(ControlLockMachineActivity.this, UIUtils.getString(R.string.OperationFailedPleaseRetry), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			dismissProgressBar();
			control_listview.onRefreshComplete();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		
		setContentView(R.layout.activity_controllockmachine);
		x.view().inject(this);
		
		// Reassigns the view already injected above. With Mode.BOTH, pulling down and pulling up
		// fire the same listener, which reloads the whole list rather than fetching a further
		// page.
		control_listview = (PullToRefreshListView) this.findViewById(R.id.control_listview);
		control_listview.setMode(PullToRefreshBase.Mode.BOTH);
		mListView = control_listview.getRefreshableView();
		//设置下拉刷新显示出来的标签和释放刷新显示的标签-true 在底部显示
		control_listview.getLoadingLayoutProxy(false,true).setRefreshingLabel(UIUtils.getString(R.string.pull_loading));
		control_listview.getLoadingLayoutProxy(false, true).setReleaseLabel(UIUtils.getString(R.string.pull_putdown));
		control_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getQualityControlApi_SearchQualityControl();
			}
		});
		
		initTitle();
		initOnListener();
		getQualityControlApi_SearchQualityControl();
	};
	
	
	@Override
	public void dismissProgressBar() {
		showDialog(false);
	}
	
	/**
	 * 显示或不显示ProgressBar
	 * @param flag
	 */
	public void showDialog(boolean flag){
		// Hides the bar only when flag is false and the bar exists; every other case takes the
		// else branch, which checks for null again before showing it.
		if(!flag && progressBar != null){
			progressBar.setVisibility(View.GONE);
		}else {
			if(progressBar != null) progressBar.setVisibility(View.VISIBLE);
		}
	}
	
	protected void initTitle() {
		btn_right.setVisibility(View.GONE);
		tv_title_name.setText("查询失控机器");
	}
	
	private void initOnListener() {
		rl_back.setOnClickListener(this);
		zksj.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					TIME = "12";
					break;
				case 1:
					TIME = "24";
					break;
				case 2:
					TIME = "48";
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		zklx.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 1 maps to code 3 and position 3 to code 1, which getView displays as 低
				// and 高 respectively.
				switch (position) {
				case 0:
					qualityControlLevel = "-1";
					break;
				case 1:
					qualityControlLevel = "3";
					break;
				case 2:
					qualityControlLevel = "2";
					break;
				case 3:
					qualityControlLevel = "1";
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		cb_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//查询
				getQualityControlApi_SearchQualityControl();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;
		}
	}
	
	/**
	 * 失控查询
	 */
	private void getQualityControlApi_SearchQualityControl(){
		// Without a network, a toast is shown, any pull refresh is ended and no request is sent,
		// so the progress bar stays hidden.
		if(!WifiUtils.isNetConnected(this)){
			ToastShow.toastShow(this, "暂无网络");
			control_listview.onRefreshComplete();
			return;
		}
		// The machine number is URI-encoded so spaces or & in it cannot break the query string;
		// time, department id and level are appended as they are.
		machineSeq = jqxh.getText().toString();
		qualityControlApi_SearchQualityControl = ReqUrl.qualityControlApi_SearchQualityControl + "?time="+TIME+"&machineSeq="+Uri.encode(machineSeq)+"&ksid="+BaseApplication.deptId+"&qualityControlLevel="+qualityControlLevel;
		// Shown only after the network check passes, so an offline attempt never leaves it
		// visible.
		showDialog(true);
		this.sendGetData(qualityControlApi_SearchQualityControl);
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public void dealResult(String sign, int code, String result_json, String result,String nativeUrl) {
		Log.d(TAG, "----url: " + result);
		dismissProgressBar();
		//失控查询
		if(nativeUrl.equals(qualityControlApi_SearchQualityControl)){
			if(1 == code){
				if(result == null || "".equals(result)){
					handler.sendEmptyMessage(100);
				}else {
					parseJson(result);
					handler.sendEmptyMessage(200);
				}
			}else {
				handler.sendEmptyMessage(600);
			}
		}
	}
	
	/**
	 * 失控查询解析
	 * @param result
	 */
	private void parseJson(String result) {
		// Clearing first means a reply that parses to null or an empty array leaves the list empty
		// on screen.
		listBean.clear();
		
		// Gson reads Date fields such as qualityControlDate with this pattern: month name, day,
		// year, then 12-hour time with an AM/PM marker.
		Gson gson = new GsonBuilder().setDateFormat(
				"MMM dd,yyyy hh:mm:ss a").create();
		List<QualityControlApi_SearchQualityControlBean> temp = gson
				.fromJson(
						result,
						new TypeToken<List<QualityControlApi_SearchQualityControlBean>>() {
						}.getType());
		if(temp!=null&&temp.size()>0){//失去控制机器查询
			Collections.sort(temp, sortXueTang);
			listBean.addAll(temp);
		}
		
		setAdapterOrNotify();
	}
	
	// 按质控时间倒序排列
	Comparator sortXueTang = new Comparator() {
		@Override
		public int compare(Object baseBean1, Object baseBean2) {
			try {
				QualityControlApi_SearchQualityControlBean bean1 = ((QualityControlApi_SearchQualityControlBean) baseBean1);
				QualityControlApi_SearchQualityControlBean bean2 = ((QualityControlApi_SearchQualityControlBean) baseBean2);
				if (bean1.qualityControlDate == null || bean2.qualityControlDate == null) {
					return bean1.qualityControlDate == null ? (bean2.qualityControlDate == null ? 0 : 1) : -1;
				}
				long lastSampleTime1 = bean1.qualityControlDate.getTime();
				long lastSampleTime2 = bean2.qualityControlDate.getTime();
				long difff = lastSampleTime1 - lastSampleTime2;
				if (difff == 0) {
					return 0;
				} else {
					return difff < 0 ? 1 : -1;
				}
			} catch (Exception e) {
			}
			return 0;
		}
	};
	
	/**
	 * The adapter is created on the first parsed reply and only notified afterwards; both paths
	 * end the pull refresh.
	 */
	private void setAdapterOrNotify() {
		if (adapter == null) {
			adapter = new MyAdapter();
			mListView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		control_listview.onRefreshComplete();
	}
	
	private class MyAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			return listBean.size();
		}
		
		@Override
		public Object getItem(int position) {
			return listBean.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row reuses the ViewHolder stored in its tag; a new row is inflated and
			// given a holder only when convertView is null.
			if(convertView == null){
				convertView = View.inflate(ControlLockMachineActivity.this, R.layout.item_controllockmachine, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			QualityControlApi_SearchQualityControlBean bean = listBean.get(position);
			// The view names do not follow their content: tv_time shows the machine number,
			// tv_jixing the level text and tv_jqxh the control date.
			holder.tv_time.setText(bean.machineSeq);
			String qualityControlLevel = StringUtils.getString(bean.qualityControlLevel);
			String level = "";
			// Levels 1, 2 and 3 become 高, 中 and 低; any other value leaves the cell empty.
			if(qualityControlLevel.equals("1")){
				level = "高";
			}else if(qualityControlLevel.equals("2")){
				level = "中";
			}else if(qualityControlLevel.equals("3")){
				level = "低";
			}
			holder.tv_jixing.setText(level);
			if(bean.qualityControlDate != null){
				holder.tv_jqxh.setText(MyTime.getDateTime(bean.qualityControlDate));
			}else {
				holder.tv_jqxh.setText("");
			}
			return convertView;
		}
	}
	
	private class ViewHolder {
		@ViewInject(R.id.tv_jixing)
		TextView tv_jixing;
		@ViewInject(R.id.tv_jqxh)
		TextView tv_jqxh;
		@ViewInject(R.id.tv_time)
		TextView tv_time;
		/**
		 * xUtils fills the annotated fields from the given row view, so the holder must be built
		 * after that row is inflated.
		 */
		public ViewHolder(View convertView) {
			x.view().inject(this, convertView);
		}
	}
}
