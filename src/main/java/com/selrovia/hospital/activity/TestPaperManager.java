/*
 * Builds a report of glucose readings for the current department over a chosen date range. A GET
 * request carries the department id and the two dates, Gson turns the returned records into beans
 * on a worker thread, and a handler message back on the main thread groups them into per-recorder
 * and per-patient rows. Each row counts readings with a positive value, split by valuetype 0 into
 * shoudongNum and valuetype 1 into bluetoothNum. The adapters keep references to the two row
 * lists, so those lists are cleared and refilled in place, never replaced. The progress bar's
 * visibility doubles as the in-flight flag that blocks overlapping requests.
 */
package com.selrovia.hospital.activity;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.bean.BloodSugarBeanIntl;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.picker.MyDatePicker;
import com.selrovia.hospital.util.AppManager;
import com.selrovia.hospital.util.ConnectionUtils;
import com.selrovia.hospital.util.LogUtil;
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.NativeMethodUtils;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.ToastShow;
import com.selrovia.hospital.util.UIUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Acts as the click listener for the menu, the avatar area, both date fields and the search box,
 * all dispatched in onClick.
 */
public class TestPaperManager extends BaseActivity implements View.OnClickListener{
	public static final String TAG = "TestPaperManager------";
	@ViewInject(R.id.ibtn_back)
	private ImageView ibtn_back;
	@ViewInject(R.id.btn_right)
	private TextView btn_right;
	@ViewInject(R.id.tv_top_title)
	private TextView tv_title_name;
	// 头像
	@ViewInject(R.id.iv_photo)
	private ImageView iv_photo;
	// 头像部分的view
	@ViewInject(R.id.rl_photo_top)
	private RelativeLayout rl_photo_top;
	// 右上角menu
	@ViewInject(R.id.rl_menu)
	private RelativeLayout rl_menu;
	@ViewInject(R.id.keshi)
	private TextView keshi;
	@ViewInject(R.id.shoudong)
	private TextView shoudong;
	@ViewInject(R.id.lanya)
	private TextView lanya;
	@ViewInject(R.id.listview)
	private PullToRefreshListView listview;
	@ViewInject(R.id.listview2)
	private PullToRefreshListView listviewPatient;
	@ViewInject(R.id.cb_search)
	private CheckBox cb_search;

	/**
	 * Both adapters are created on the first result in setAdapterOrNotify and only notified
	 * afterwards.
	 */
	private MListViewAdapter mlistViewAdapter;
	private MListViewAdapter mlistViewAdapterPatient;

	@ViewInject(R.id.progressBar)
	private ProgressBar progressBar;
	// 根据日期返回结果
	@ViewInject(R.id.tv_date_l)
	private TextView tvDateLeft;
	@ViewInject(R.id.tv_date_r)
	private TextView tvDateRight;
	/**
	 * Dates as yyyy-MM-dd text, written by updateDateDisplay and sent as starttimeHelper and
	 * endtimeHelper; both start as today.
	 */
	private String mDateL;
	private String mDateR;

	/**
	 * Message code for a parsed result being ready; NULLDATA marks an empty reply.
	 */
	private static final int AdapterOrNotify = 1;

	private Calendar calendar = Calendar.getInstance();
	// 选择日期后的时间
	private Date curDate = new Date();
	// 下面这个变量是与选择日期后的DATE
	private int mYear;
	/**
	 * mMonth is zero-based, as Calendar.MONTH returns it, so every display adds 1.
	 */
	private int mMonth;
	private int mDay;

	private AlertDialog mDialog;
	private TextView tvTitle;
	private MyDatePicker datePicker;
	/**
	 * Written by the parsing thread and read by the handler after the AdapterOrNotify message
	 * arrives.
	 */
	List<BloodSugarBeanIntl> bloodSugarBeanList = null;// 接口返回的结果

	private List<TestPaperBean> listviewdataList = new ArrayList<TestPaperBean>();
	private List<TestPaperBean> listviewdataListPatient = new ArrayList<TestPaperBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_testpaper);
		x.view().inject(this);
		initTitle();
		// Runs before initViewNow because the first request builds its URL from mDateL and mDateR,
		// which this sets.
		setDateTime();
		initOnListener();
		initViewNow();
	}

	protected void initTitle() {
		tv_title_name.setText("试纸管理");
		initAvator();
	}

	private void initAvator() {
		// The avatar is only requested when a URL has been stored; otherwise the layout's default
		// image stays.
		if (!TextUtils.isEmpty(BaseApplication.imagUrl)) {
			imageLoader.displayImage(BaseApplication.imagUrl, iv_photo, getOptions(), animateFirstListener);
		}
	}

	private void initViewNow() {
		// Both lists get the same refresh behaviour, and a pull on either one reloads the data for
		// both.
		setPullToRefreshListView(listview);
		setPullToRefreshListView(listviewPatient);
		getBloodData();
	}

	private void setPullToRefreshListView(PullToRefreshListView listViewP) {
		// 设置下拉刷新与上拉加载模式
		listViewP.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// 设置前拉标签
		listViewP.getLoadingLayoutProxy(true, false).setPullLabel(UIUtils.getString(R.string.pull_refresh));
		// 设置上拉刷新标签
		listViewP.getLoadingLayoutProxy(true, false).setRefreshingLabel(UIUtils.getString(R.string.pull_loading));
		// 设置放下标签
		listViewP.getLoadingLayoutProxy(true, false).setReleaseLabel(UIUtils.getString(R.string.pull_putdown));
		listViewP.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Only a pull from the top, which shows the header, triggers a reload.
				if (listViewP.isHeaderShown()) {
					getBloodData();
				}
			}
		});
	}

	private void getBloodData() {

		// A visible progress bar means a request is still running, so a second one is refused
		// until the first ends.
		if (progressBar.getVisibility() == View.VISIBLE) {
			ToastShow.toastShow(this,"正在刷新，请稍后");
			return;
		}
		progressBar.setVisibility(View.VISIBLE);

		Log.d(TAG, "------getBloodData: ");
		// The time parameter is sent empty and mtype is fixed at 1; the range comes only from the
		// two helper dates.
		String mUrl = ReqUrl.doctorApi_getPaperManagement + "?ksid=" + BaseApplication.deptId
				+ "&time=&mtype=" + 1 + "&starttimeHelper=" + mDateL + "&endtimeHelper=" + mDateR;
		LogUtil.i("", "-------血糖数据结果result:" + mUrl);
		ConnectionUtils mConnection = new ConnectionUtils();
		mConnection.sendGetRequest(mUrl, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {

				try {
					LogUtil.i("", "-------result" + result);
					// Expects result.data as a string and result.status.code; a missing key throws
					// JSONException and falls through to the cleanup below.
					JSONObject obj = new JSONObject(result);
					JSONObject text = obj.getJSONObject("result");
					String mString = text.getString("data");
					int codeId = text.getJSONObject("status").getInt("code");
					// Only status code 1 loads the lists; any other code leaves them as they are.
					if (1 == codeId) {
						if (mString == null || "".equals(mString)) {
							handler.sendEmptyMessage(NULLDATA);
						} else {
							// Turns the quoted text "null" into a JSON null so Gson leaves those
							// fields null instead of holding the four-letter string.
							String datas = mString.replace("\"null\"", "null");
							//----------开线程处理json
							parseJson(datas);
						}
						// Skips the cleanup below, because the handler message ends the refresh
						// once parsing is done.
						return;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Another status code, or a reply that does not parse, ends the refresh as onError does,
				// so the next reload is not refused.
				listview.onRefreshComplete();
				listviewPatient.onRefreshComplete();
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				LogUtil.d("getBloodData()_onFailure:", StringUtils.getString(ex.getMessage()));
				// 请求失败时结束刷新状态，否则无法再次刷新
				listview.onRefreshComplete();
				listviewPatient.onRefreshComplete();
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});

	}

	private void parseJson(final String datas) {
		// Gson parsing runs off the main thread; the counting in parseJson() runs on the main thread,
		// in the handler message that also notifies the adapters, since it refills their lists.
		Thread mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The pattern takes months, days and hours without leading zeros, so both one- and
				// two-digit values parse.
				Gson mGson = new GsonBuilder().setDateFormat("yyyy-M-d H:mm:ss").create();
				Type type = new TypeToken<ArrayList<BloodSugarBeanIntl>>() {
				}.getType();
				bloodSugarBeanList = mGson.fromJson(datas, type);
				handler.sendEmptyMessage(AdapterOrNotify);
			}
		});
		mThread.start();
	}

	/**
	 * Groups the parsed records twice, by recorder name and by patient uid. For example, three
	 * records by the same recorder with valuetype 0 and value 5.6, valuetype 1 and value 6.1, and
	 * valuetype 0 and value 0 give one row with shoudongNum 1 and bluetoothNum 1; the zero reading
	 * counts nothing.
	 */
	private void parseJson() {
		listviewdataList.clear();
		listviewdataListPatient.clear();
		Map<String, TestPaperBean> mapDoctor = new HashMap<String, TestPaperBean>();
		Map<String, TestPaperBean> mapPatient = new HashMap<String, TestPaperBean>();

		// On a null or empty result the lists stay cleared, so the screen shows empty rows and zero
		// totals.
		if (bloodSugarBeanList != null && bloodSugarBeanList.size() > 0) {
			for (BloodSugarBeanIntl sugar : bloodSugarBeanList) {
				//只含“血糖”字样
				if (NativeMethodUtils.addSugar(sugar.description)) {
					// A record without addName is skipped entirely, so it is missing from the
					// patient list as well.
					if (sugar.addName != null) {
						if (!mapDoctor.containsKey(sugar.addName)) {
							TestPaperBean mDoctorData = new TestPaperBean();
							// The recorder row keeps the bed number of the first record seen for
							// that name only.
							mDoctorData.bednumber = sugar.bednumber;
							mDoctorData.doctorName = sugar.addName;

							if (sugar.valuetype == 0 && sugar.bloodSugarValue > 0) {
								mDoctorData.shoudongNum = 1;
							}
							if (sugar.valuetype == 1 && sugar.bloodSugarValue > 0) {
								mDoctorData.bluetoothNum = 1;
							}
							mapDoctor.put(sugar.addName, mDoctorData);
						} else {
							TestPaperBean mDoctorData = mapDoctor.get(sugar.addName);
							if (sugar.valuetype == 0 && sugar.bloodSugarValue > 0) {
								mDoctorData.shoudongNum++;
							}
							if (sugar.valuetype == 1 && sugar.bloodSugarValue > 0) {
								mDoctorData.bluetoothNum++;
							}
						}
						// Patients are keyed by uid, and the patient name is stored in doctorName
						// so the shared adapter can show it.
						if (!mapPatient.containsKey(sugar.uid)) {
							TestPaperBean mPatientData = new TestPaperBean();
							mPatientData.bednumber = sugar.bednumber;
							mPatientData.doctorName = sugar.name;
							if (sugar.valuetype == 0 && sugar.bloodSugarValue > 0) {
								mPatientData.shoudongNum = 1;
							}
							if (sugar.valuetype == 1 && sugar.bloodSugarValue > 0) {
								mPatientData.bluetoothNum = 1;
							}
							mapPatient.put(sugar.uid, mPatientData);
						} else {
							TestPaperBean mPatientData = mapPatient.get(sugar.uid);
							if (sugar.valuetype == 0 && sugar.bloodSugarValue > 0) {
								mPatientData.shoudongNum++;
							}
							if (sugar.valuetype == 1 && sugar.bloodSugarValue > 0) {
								mPatientData.bluetoothNum++;
							}
						}
					}
				}
			}

			// Rows whose counts stayed zero are dropped; HashMap iteration order is arbitrary, so
			// the sort below sets the final order.
			for (Map.Entry<String, TestPaperBean> m : mapDoctor.entrySet()) {
				TestPaperBean mDoctorData = m.getValue();
				if (mDoctorData.bluetoothNum + mDoctorData.shoudongNum > 0) {
					listviewdataList.add(mDoctorData);
				}
			}
			for (Map.Entry<String, TestPaperBean> m : mapPatient.entrySet()) {
				TestPaperBean mPatientData = m.getValue();
				if (mPatientData.bluetoothNum + mPatientData.shoudongNum > 0) {
					listviewdataListPatient.add(mPatientData);
				}
			}

			// Sorting runs only when there were records; with none, the lists stay cleared.
			paiXu();
		}
	}

	private void paiXu() {
		// Orders recorder rows by total count, largest first: totals 3, 7 and 5 end up as 7, 5, 3.
		// Collections.sort is stable, so equal totals keep their map order.
		Comparator<Object> mComparator = new Comparator<Object>() {
			@Override
			public int compare(Object arg0, Object arg1) {
				TestPaperBean mt0 = (TestPaperBean) arg0;
				TestPaperBean mt1 = (TestPaperBean) arg1;
				if (mt0 != null && mt1 != null) {
					int all0 = mt0.bluetoothNum + mt0.shoudongNum;
					int all1 = mt1.bluetoothNum + mt1.shoudongNum;
					if (all0 > all1) {
						return -1;
					} else if (all0 < all1) {
						return 1;
					}
				}
				return 0;
			}
		};

		// Orders patient rows by bed number ascending, compared as integers. A null or non-numeric
		// bed number throws inside parseInt, is caught and becomes -1, so it sorts first: "12",
		// "3" and "A" end up as "A", "3", "12".
		Comparator<Object> mComparatorPatient = new Comparator<Object>() {
			@Override
			public int compare(Object arg0, Object arg1) {
				TestPaperBean mt0 = (TestPaperBean) arg0;
				TestPaperBean mt1 = (TestPaperBean) arg1;
				int getBednumber0 = -1;
				try {
					getBednumber0 = Integer.parseInt(mt0.bednumber);
				} catch (Exception e) {
					e.printStackTrace();
				}
				int getBednumber1 = -1;
				try {
					getBednumber1 = Integer.parseInt(mt1.bednumber);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (getBednumber0 < getBednumber1) {
					return -1;
				} else if (getBednumber0 > getBednumber1) {
					return 1;
				}
				return 0;
			}
		};
		Collections.sort(listviewdataList, mComparator);
		Collections.sort(listviewdataListPatient, mComparatorPatient);
	}

	// 显示界面
	private void setAdapterOrNotify() {
		// The adapter holds the list itself, so later results, refilled into that same list, only
		// need a notify.
		if (mlistViewAdapter == null) {
			mlistViewAdapter = new MListViewAdapter(listviewdataList);
			listview.setAdapter(mlistViewAdapter);
		} else {
			mlistViewAdapter.notifyDataSetChanged();
		}

		if (mlistViewAdapterPatient == null) {
			mlistViewAdapterPatient = new MListViewAdapter(listviewdataListPatient, 2);
			listviewPatient.setAdapter(mlistViewAdapterPatient);
		} else {
			mlistViewAdapterPatient.notifyDataSetChanged();
		}
		// Ending both refresh headers and hiding the progress bar releases the busy check in
		// getBloodData.
		listview.onRefreshComplete();
		listviewPatient.onRefreshComplete();
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * Shared by both lists; TYPE 2 shows the bed number column, and the one-argument constructor
	 * leaves TYPE at 0, which hides it.
	 */
	private class MListViewAdapter extends BaseAdapter {
		List<TestPaperBean> list;
		int TYPE;

		private MListViewAdapter(List<TestPaperBean> list) {
			this.list = list;
		}

		private MListViewAdapter(List<TestPaperBean> list, int type) {
			this.list = list;
			TYPE = type;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder = null;
			// Reuses recycled rows, keeping the injected holder in the view tag so inflation and
			// injection happen once per row view.
			if (convertView == null) {
				convertView = View.inflate(TestPaperManager.this, R.layout.adapter_testpaper, null);
				mHolder = new ViewHolder(convertView);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}

			TestPaperBean mData = list.get(position);
			if (TYPE == 2) {
				mHolder.bed_num.setVisibility(View.VISIBLE);
				mHolder.bed_num.setText(StringUtils.getString(mData.bednumber));
			} else {
				mHolder.bed_num.setVisibility(View.GONE);
			}
			mHolder.doctorname.setText(StringUtils.getString(mData.doctorName));
			mHolder.shoudong.setText(mData.shoudongNum + "");
			mHolder.lanya.setText(mData.bluetoothNum + "");
			mHolder.zongshu.setText(mData.shoudongNum + mData.bluetoothNum + "");
			convertView.setBackgroundColor(Color.WHITE);
			return convertView;
		}
	}

	/**
	 * One report row: doctorName holds the recorder's name in the first list and the patient's
	 * name in the second.
	 */
	class TestPaperBean {
		public String bednumber;
		public int bluetoothNum;
		public String doctorName;
		public int shoudongNum;
	}

	class ViewHolder {
		@ViewInject(R.id.bed_num)
		TextView bed_num;
		@ViewInject(R.id.doctorname)
		TextView doctorname;
		@ViewInject(R.id.shoudong)
		TextView shoudong;
		@ViewInject(R.id.lanya)
		TextView lanya;
		@ViewInject(R.id.zongshu)
		TextView zongshu;

		/**
		 * Binds the annotated fields to the views inside this row's layout.
		 */
		ViewHolder(View rootView) {
			x.view().inject(this, rootView);
		}
	}

	private static final int NULLDATA = 1300;
	/**
	 * Created without an explicit Looper, so it uses the looper of the thread that builds the
	 * activity, which is the main thread; handleMessage therefore runs where views may be changed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case AdapterOrNotify:
					// The adapter-bound lists are refilled here on the main thread, in the same
					// message that notifies the adapters.
					parseJson();
					int zongshou = 0;
					int zonglanya = 0;
					// Totals are summed over the recorder rows only; every counted record also
					// lands in exactly one patient row, so summing the patient rows would give the
					// same numbers.
					for (TestPaperBean mData : listviewdataList) {
						zongshou += mData.shoudongNum;
						zonglanya += mData.bluetoothNum;
					}
					// Unlike the empty-reply case, this path also refreshes the department label.
					keshi.setText(BaseApplication.department);
					shoudong.setText(zongshou + "");
					lanya.setText(zonglanya + "");
					setAdapterOrNotify();
					break;
				// An empty response clears both lists and zeroes the totals, so neither rows nor
				// totals of the previous range stay on screen.
				case NULLDATA:
					listviewdataList.clear();
					listviewdataListPatient.clear();
					shoudong.setText("0");
					lanya.setText("0");
					setAdapterOrNotify();
			}

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_menu:
				BaseApplication.getMtitlePopupWindowInstance(this).showAsDropDown(rl_menu);
				break;
			case R.id.rl_photo_top:
				BaseApplication.getMtitlePopupWindowInstance(this).funClick(MtitlePopupWindow.CenterActivity_INT);
				break;
			case R.id.tv_date_l:
				// Site 0 is the start date field and site 1 the end date field; updateDateDisplay
				// uses it to pick mDateL or mDateR.
				showDatePicker(tvDateLeft, 0);
				break;
			case R.id.tv_date_r:
				showDatePicker(tvDateRight, 1);
				break;
			case R.id.cb_search:// 根据选择日期，点击搜索
				// Reloads with whatever start and end dates are currently shown.
				getBloodData();
				break;
		}

	}

	/**
	 * Both date fields start at today, so the first load covers a single day.
	 */
	private void setDateTime() {
		initDateTime();
		updateDateDisplay(tvDateLeft, 0);
		updateDateDisplay(tvDateRight, 1);
	}

	private void initOnListener() {
		btn_right.setVisibility(View.INVISIBLE);
		rl_menu.setOnClickListener(this);
		rl_photo_top.setOnClickListener(this);
		tvDateLeft.setOnClickListener(this);
		tvDateRight.setOnClickListener(this);
		cb_search.setOnClickListener(this);
	}

	private void showDatePicker(final TextView tDate, final int site) {
		// Closes a picker that is still open so only one dialog exists at a time.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
		mDialog = new AlertDialog.Builder(this).create();
		View view = View.inflate(TestPaperManager.this, R.layout.dialog_date_picker, null);
		datePicker = (MyDatePicker) view.findViewById(R.id.datepicker);
		tvTitle = (TextView) view.findViewById(R.id.tv_title);
		// Year, month and day are shared by both fields, so opening either picker starts at the
		// date saved last, whichever field it came from.
		tvTitle.setText(mYear + UIUtils.getString(R.string.year) + (mMonth + 1) + UIUtils.getString(R.string.month)
				+ mDay + UIUtils.getString(R.string.day));
		// The picker receives the zero-based month, while its getMonth() is read as one-based: the
		// listener shows it unchanged and save subtracts 1.
		datePicker.setCurDate(mYear, mMonth, mDay);

		datePicker.setOnSelectingListener(new MyDatePicker.OnSelectingListener() {

			@Override
			public void selected(boolean selected) {
				int year = datePicker.getYear();
				int month = datePicker.getMonth();
				int day = datePicker.getDayOfMonth();
				tvTitle.setText(year + UIUtils.getString(R.string.year) + month + UIUtils.getString(R.string.month)
						+ day + UIUtils.getString(R.string.day));
			}
		});

		Button save_btn = (Button) view.findViewById(R.id.save_btn);
		Button cancel_btn = (Button) view.findViewById(R.id.cancel_btn);
		save_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (datePicker != null) {
					mYear = datePicker.getYear();
					// Converts back to zero-based: picker month 3 becomes mMonth 2, which
					// updateDateDisplay prints as 03.
					mMonth = datePicker.getMonth() - 1;
					mDay = datePicker.getDayOfMonth();
					// Writes the text into the chosen field and stores it in mDateL or mDateR.
					String dateDisplay = updateDateDisplay(tDate, site);
					curDate.setTime(MyTime.getTime(dateDisplay));
					// Only saving the end date reloads; a new start date waits for the end date or
					// the search box.
					if (site == 1) {
						getBloodData();// 设置结束日期，立即得到最新结果
					}
				}
				mDialog.dismiss();
			}
		});

		cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		view.setBackgroundColor(Color.WHITE);
		mDialog.setView(view, 0, 0, 0, 0);
		mDialog.show();
	}

	// 获取当前时期，年月日
	private void initDateTime() {
		// Fills the shared year, month and day fields with today's date from the device clock.
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Builds year-month-day text with two-digit month and day: mMonth 2 and mDay 7 give text
	 * ending in -03-07, while mMonth 10 and mDay 15 give -11-15.
	 */
	private String updateDateDisplay(TextView tDate, int site) {
		String mDate = mYear + "-";
		if ((mMonth + 1) < 10) {
			mDate += "0" + String.valueOf(mMonth + 1) + "-";
		} else {
			mDate += String.valueOf(mMonth + 1) + "-";
		}
		if ((mDay + "").length() < 2) {
			mDate += "0" + mDay;
		} else {
			mDate += mDay;
		}
		tDate.setText(mDate);
		if (site == 0) {
			mDateL = tDate.getText().toString().trim();
		} else {
			mDateR = tDate.getText().toString().trim();
		}
		// The returned text is what the save button hands to MyTime.getTime for curDate.
		return tDate.getText().toString().trim();
	}
}
