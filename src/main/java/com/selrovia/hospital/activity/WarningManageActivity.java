/*
 * Shows blood sugar and blood pressure warnings in one pull-to-refresh list and lets staff dispose
 * of (handle) or ignore them. TYPE picks the data set: sugar pages are fetched with sendGetData,
 * answered in dealResult (matched by url1), parsed by parseJson and shown when the handler gets
 * message 200; pressure pages are fetched by initxueYa, whose own POST callback fills
 * bloodPressureBeen and posts 200. setAdapterOrNotify then builds a fresh adapter for the current
 * TYPE and scrolls back to the saved position for that type. A long press on a row not yet handled
 * opens a popup. Sugar rows pass through a reason/plan dialog, pressure rows send the dispose
 * request at once, and a successful dispose reloads page 1. pageNum is shared by both types, so
 * each tab switch, search or header pull resets it.
 */
package com.selrovia.hospital.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.adapter.ListViewBaseAdapter;
import com.selrovia.hospital.adapter.SpinnerAdapterMe;
import com.selrovia.hospital.bean.PatientBeanList;
import com.selrovia.hospital.bean.SugarWarnList;
import com.selrovia.hospital.bean.bloodSugarApi_searchBloodSugarWarningBean;
import com.selrovia.hospital.bean.bloodSugarApi_searchBloodSugarWarningBean.bloodSugarApi_searchBloodSugarWarning;
import com.selrovia.hospital.constant.MyConstant;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.model.WarningEntity;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.util.AppManager;
import com.selrovia.hospital.util.ConnectionUtils;
import com.selrovia.hospital.util.DateTimeUtils;
import com.selrovia.hospital.util.DensityUtil;
import com.selrovia.hospital.util.LogUtil;
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.NativeMethodUtils;
import com.selrovia.hospital.util.PopupWindowUtil;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.ToastShow;
import com.selrovia.hospital.util.UIUtils;
import com.selrovia.hospital.util.WifiUtils;
import com.selrovia.hospital.view.CircularImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * onClick handles the clicks for the search button, menu, avatar and radio buttons that initView
 * registers with this activity.
 */
public class WarningManageActivity extends BaseActivity implements OnClickListener {
	@ViewInject(R.id.tv_top_title)
	private TextView tv_top_title;
	@ViewInject(R.id.btn_search)
	private Button btn_search;
	@ViewInject(R.id.rl_menu)
	private RelativeLayout rl_menu;
	private Context context;
	@ViewInject(R.id.spinner_type)
	private Spinner spinner_type;
	@ViewInject(R.id.et_pname_pid)
	private EditText et_pname_pid;
	private RadioGroup rb_type_radio;
	private PullToRefreshListView listview;
	private PullToRefreshListView listviewxueya;
	private ListView mListView;
	private ListView mListViewxueya;
	private MyAdapter adapter;
	private MListViewAdapter listadapter;
	/**
	 * Holds the most recently parsed sugar page. Each call to parseJson replaces it; the rows are
	 * collected in dataList.
	 */
	private bloodSugarApi_searchBloodSugarWarningBean sugarWarnList;
	/**
	 * Sugar warnings collected across pages. The list is cleared when page 1 is parsed, and
	 * parseJson adds only rows whose alerttype is "1" or "2".
	 */
	private List<bloodSugarApi_searchBloodSugarWarning> dataList = new ArrayList<bloodSugarApi_searchBloodSugarWarning>();
	/**
	 * Shared menu popup obtained from BaseApplication. onPause closes it if it is showing.
	 */
	private static MtitlePopupWindow mtitlePopupWindow;// 菜单条pop
	/**
	 * URL of the latest sugar search. dealResult compares each response URL against it, so it must
	 * be set before sendGetData is called.
	 */
	private String url1;
	private String getMsgUrl;
	/**
	 * Nearly every method reads this flag to choose the request, the parser, the adapter and the
	 * dispose URL.
	 */
	private int TYPE = 0;// 0血糖的数据 1血压的数据
	/**
	 * First visible row saved for each tab. setAdapterOrNotify scrolls back to it after rebinding.
	 * For example, a footer pull while row 20 is at the top stores 20, and after the next page is
	 * appended setSelection(20) keeps the same rows in view.
	 */
	private int selectXueTang = 0;
	private int selectXueYa = 0;
	private LinearLayout linearlayout_xuetang;
	@ViewInject(R.id.layout_tiaojian)
	private LinearLayout layout_tiaojian;

	private LinearLayout linearlayout_xueya;
	
	@ViewInject(R.id.radiobutton_xuetang)
	RadioButton radiobutton_xuetang;
	@ViewInject(R.id.radiobutton_xuetang)
	RadioButton radiobutton_xueya;
	@ViewInject(R.id.progressBar)
	private ProgressBar progressBar;

	/**
	 * what 200 rebinds the list, 600 reports a failed request, 100 reports no more pages; any
	 * other code only hides the progress bar and ends a pull refresh.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 200:
				setAdapterOrNotify();
				break;
			case 600:
				listview.onRefreshComplete();
				Toast.makeText(context, "数据请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
				break;
			case 100:
				listview.onRefreshComplete();
				Toast.makeText(context, "当前没有更多内容了", Toast.LENGTH_SHORT).show();
				break;
			}
			dismissProgressBar();
			listview.onRefreshComplete();
		};
	};
	private PopupWindow popupWindow;
	/**
	 * 1-based page index shared by both types. A header pull, a search, a tab switch or a
	 * successful dispose resets it to 1, and a footer pull adds 1.
	 */
	private int pageNum = 1;
	/**
	 * Trimmed search text copied from et_pname_pid by getSOSO. It is sent, URI-encoded, as
	 * patientStr in the sugar search.
	 */
	private String soso = "";
	/**
	 * Query-type code sent with the sugar search. The spinner sets it: position 0 gives "3", 1
	 * gives "4", 2 gives "2" and 3 gives "1". It stays empty until the spinner reports a
	 * selection.
	 */
	private String fuhao = "";
	private WarningEntity warningEntity;
	/**
	 * Pressure warnings collected across pages. The list is cleared only when a successful page-1
	 * reply is parsed, and each later page is appended.
	 */
	private List<WarningEntity.ResultBean.DataBean> bloodPressureBeen = new ArrayList<>();
	@ViewInject(R.id.iv_msg)
	private ImageView iv_msg;// 有消息时显示
	@ViewInject(R.id.iv_home)
	private ImageView iv_home;
	@ViewInject(R.id.rl_home)
	private RelativeLayout rl_home;
	@ViewInject(R.id.rel_head)
	private RelativeLayout relHead;
	/**
	 * Hides the keyboard only when the window's soft-input mode is not already STATE_HIDDEN and
	 * some view has focus; the focus check avoids calling getWindowToken on null.
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@ViewInject(R.id.iv_photo)
	private CircularImageView iv_photo;

	/**
	 * Role "1" gets the nurse drawable as the avatar background. If an image URL is set, the image
	 * loader also draws that image into the same view.
	 */
	private void initAvator() {
		if ("1".equals(BaseApplication.roled))
			iv_photo.setBackgroundDrawable(getResources().getDrawable(R.mipmap.nurse_image));
		// 头像
		if (!TextUtils.isEmpty(BaseApplication.imagUrl)) {
			imageLoader.displayImage(BaseApplication.imagUrl, iv_photo, getOptions(), animateFirstListener);
		}
	}

	@Override
	protected void initView() {
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_warning_manage);
		// Fills every @ViewInject field from the layout. It must run after setContentView and
		// before any injected view is used below.
		x.view().inject(this);
		// context must be set before initData2, because both request paths and both adapters use
		// it.
		context = this;
		tv_top_title.setText("预警管理");
		btn_search.setOnClickListener(this);
		rl_menu.setOnClickListener(this);
		iv_photo.setOnClickListener(this);
		radiobutton_xuetang.setOnClickListener(this);
		radiobutton_xueya.setOnClickListener(this);
		
		/*** 标题栏弹出框 ***/
		mtitlePopupWindow = BaseApplication.getMtitlePopupWindowInstance(WarningManageActivity.this);
		initAvator();

		linearlayout_xuetang = (LinearLayout) findViewById(R.id.linearlayout_xuetang);
		linearlayout_xueya = (LinearLayout) findViewById(R.id.linearlayout_xueya);
		rb_type_radio = (RadioGroup) findViewById(R.id.rb_type_radio);
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		// BOTH enables a header pull that reloads page 1 and a footer pull that loads the next
		// page; onRefresh tells the two apart with isHeaderShown.
		listview.setMode(Mode.BOTH);
		mListView = listview.getRefreshableView();
		// The (false, true) proxy changes only the end (footer) loading layout, so these labels
		// appear on pull-up.
		listview.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载...");
		listview.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在载入...");
		listview.getLoadingLayoutProxy(false, true).setReleaseLabel("放开刷新...");
		listview.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (listview.isHeaderShown()) {
					pageNum = 1;
					initData2();
				} else {
					if (TYPE == 0) {
						// The position is saved before the next page is requested, so the rebind
						// after appending can scroll back to it.
						selectXueTang = mListView.getFirstVisiblePosition();
					} else {
						selectXueYa = mListView.getFirstVisiblePosition();
					}
					pageNum++;
					initData2();
					LogUtil.i("", "pageNum="+pageNum);
				}
			}
		});
		// The pull-to-refresh list puts its header view at position 0, so row n maps to item n-1;
		// for example, the first data row reports position 1 and reads dataList.get(0).
		mListView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (TYPE == 0) {
					//血糖处置的数据
					if (dataList.get(position - 1).warningType.equals("0")) {
						bloodSugarApi_searchBloodSugarWarning bean = dataList.get(position - 1);
						showPopupWindow(StringUtils.getString(bean.patientNumber.name), bean.alerttype, bean.wid, view);
					}
				} else if (TYPE == 1) {
					//血压处置的数据
					if (bloodPressureBeen.get(position - 1).getWtype() != 1) {
						// Pressure rows open the popup for any wtype except 1. Passing an empty
						// name and alerttype makes both popup buttons call showPopClickItem
						// directly.
						showPopupWindow("", "", "" + bloodPressureBeen.get(position - 1).getWpid(), view);
					}
				}
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});

		rb_type_radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedID) {
				pageNum = 1;
				if (checkedID == R.id.radiobutton_xuetang) {
					// Saves the position of the tab being left before TYPE changes, so returning
					// to that tab can restore it.
					selectXueYa = mListView.getFirstVisiblePosition();
					TYPE = 0;
					linearlayout_xuetang.setVisibility(View.VISIBLE);
					linearlayout_xueya.setVisibility(View.GONE);
					layout_tiaojian.setVisibility(View.VISIBLE);
					et_pname_pid.setHint("请按左侧查询条件输入内容");
				} else if (checkedID == R.id.radiobutton_xueya) {
					selectXueTang = mListView.getFirstVisiblePosition();
					TYPE = 1;
					linearlayout_xuetang.setVisibility(View.GONE);
					linearlayout_xueya.setVisibility(View.VISIBLE);
					// INVISIBLE hides the sugar-only query-type selector but keeps its space in
					// the layout.
					layout_tiaojian.setVisibility(View.INVISIBLE);
					et_pname_pid.setHint("请输入患者姓名/手机号");
				}
				// Rebinds the already loaded list for the new type, then reloads it from page 1 so
				// the next footer pull asks for page 2 of a list that holds only page 1.
				setAdapterOrNotify();
				initData2();
			}
		});
		String[] itemsName = getResources().getStringArray(R.array.yujing_type);
		spinner_type.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Each case sets both the query-type code and a keyboard that suits it: text,
				// phone, or decimal number.
				switch (position) {
				case 0:
					fuhao = "3";
					et_pname_pid.setInputType(InputType.TYPE_CLASS_TEXT);// 修改输入类型为文本形式
					break;
				case 1:
					fuhao = "4";
					et_pname_pid.setInputType(InputType.TYPE_CLASS_PHONE);// 修改输入类型为电话号码形式
					break;
				case 2:
					fuhao = "2";
					et_pname_pid.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);// 修改输入类型为带小数的数字形式
					break;
				case 3:
					fuhao = "1";
					et_pname_pid.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// The listener is attached before the adapter, so the spinner's first selection event can
		// already set fuhao.
		spinner_type.setAdapter(new SpinnerAdapterMe(this, itemsName));
		// Loads sugar warnings (TYPE is 0 here) and then pressure warnings, so switching tabs
		// later shows data at once.
		initData2();
		initxueYa();
	}

	/**
	 * Sends the request for the current tab using the current pageNum; callers set pageNum first.
	 */
	private void initData2() {
		// 根据索引获取数据
		if (TYPE == 0) {
			// 血糖
			getXueTangData();
		} else {
			// 血压
			initxueYa();
		}
	}

	private void initMsg() {
		getMsgUrl = "http://msg.example/index.php?app=msglist&checkcode=CHECKCODE_PLACEHOLDER&method=getNoReadMsgNumber&usesf=1&useid="
				+ BaseApplication.useid;

		sendGetData(getMsgUrl);
	}

	/**
	 * Turns a sugar search reply into list rows. Only alerttype "1" (high) or "2" (low) rows are
	 * kept; for example, a page with types 1, 0 and 2 adds two rows. The pressure branch appends
	 * getResult().getData().
	 */
	private void parseJson(String data) {
		if (TYPE == 0) {
			sugarWarnList = new Gson().fromJson(data, bloodSugarApi_searchBloodSugarWarningBean.class);
			if (pageNum == 1) {
				dataList.clear();
			}
			if (sugarWarnList != null && sugarWarnList.data != null) {
				for (bloodSugarApi_searchBloodSugarWarning warningBean : sugarWarnList.data) {
					if ("1".equals(warningBean.alerttype)) {
						dataList.add(warningBean);
					} else if ("2".equals(warningBean.alerttype)) {// 低血糖
						dataList.add(warningBean);
					}
				}
			}
		} else {
			warningEntity = new Gson().fromJson(data, WarningEntity.class);
			// When page 1 is parsed, the old rows are cleared before the null check. A page-1
			// reply with no result therefore leaves the list empty.
			if (pageNum == 1) {
				bloodPressureBeen.clear();
			}
			if(warningEntity.getResult()==null){
				return;
			}
			bloodPressureBeen.addAll(warningEntity.getResult().getData());
		}
	}

	/**
	 * Creates a new adapter on every call instead of notifying the old one. Because setAdapter
	 * resets the scroll position, the saved position is then restored, but only when the list has
	 * rows.
	 */
	private void setAdapterOrNotify() {
		if (TYPE == 0) {
			adapter = new MyAdapter(dataList);
			mListView.setAdapter(adapter);
		} else {
			listadapter = new MListViewAdapter();
			mListView.setAdapter(listadapter);
		}
		if (TYPE == 0) {
			if (dataList != null && dataList.size() > 0 && selectXueTang > -1) {
				mListView.setSelection(selectXueTang);
			}
		} else if (TYPE == 1) {
			if (bloodPressureBeen != null && bloodPressureBeen.size() > 0 && selectXueYa > -1) {
				mListView.setSelection(selectXueYa);
			}
		}
		// Ends the pull animation here too, since a tab switch rebinds without going through the
		// handler.
		listview.onRefreshComplete();
	}

	/**
	 * Builds a PatientBean from clickBean for the target screen: username is copied into both
	 * username and mobile, sex "2" becomes 女 and any other value becomes 男, and uid must be a
	 * numeric string for Integer.valueOf. clickBean is cleared after each use.
	 */
	private void switchActivity(Class clz, int typeChat) {
		Intent intent = new Intent(context, clz);
		if (clickBean != null) {
			PatientBeanList.PatientBean clickPatientBean = new PatientBeanList.PatientBean();
			clickPatientBean.uid = Integer.valueOf(clickBean.uid);
			clickPatientBean.username = clickBean.username;
			clickPatientBean.hospitalid = BaseApplication.hospitalid;
			clickPatientBean.mobile = clickBean.username;
			clickPatientBean.bednumber = clickBean.bednumber;
			clickPatientBean.name = clickBean.name;
			if ("2".equals(clickBean.sex)) {
				clickPatientBean.sex = "女";
			} else {
				clickPatientBean.sex = "男";
			}
			clickPatientBean.age = clickBean.age + "";
			clickPatientBean.ksname = clickBean.ksname;
			intent.putExtra("clickPatientBean", clickPatientBean);
		}
		intent.putExtra("chatType", typeChat);
		clickBean = null;
		startActivity(intent);
	}

	@Override
	public void dealResult(String datas, final int code, String msg, String result, String url) {

		// An empty result with code 1 sends 100 without calling parseJson, so dataList keeps its
		// current rows, even on page 1. Any other code sends 600.
		if (url.equals(url1)) {
			if (1 == code) {
				if (result == null || "".equals(result)) {
					handler.sendEmptyMessage(100);
				} else {
					parseJson(datas);
					handler.sendEmptyMessage(200);
				}
			} else {
				handler.sendEmptyMessage(600);
			}
		} else if (url.equals(getMsgUrl)) {
			if (1 == code) {
				// Unread-message badge: an empty result or "0" hides the icon, and any other value
				// shows it.
				if (TextUtils.isEmpty(result) || "0".equals(result)) {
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

	private SugarWarnList.SugarWarnBean clickBean;

	/**
	 * Posts one page of pressure warnings, 50 per page, filtered by the trimmed search text and
	 * the department id. The reply is handled here instead of in dealResult.
	 */
	private void initxueYa() {
		String url = ReqUrl.bloodPressureApi_searchBloodPressureWarning;
		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("pageNum", "" + pageNum);
		params.addBodyParameter("patientStr", et_pname_pid.getText().toString().trim());
		params.addBodyParameter("ksId", "" + BaseApplication.deptId);
		params.addBodyParameter("numPerPage", "50");
		// With no network nothing is sent and 2500 is posted, so the list stays as it was.
		if (WifiUtils.isNetConnected(context)) {
			LogUtil.i("", "url=" + url + params.getUri().toString());
			new ConnectionUtils().sendPostRequest(url, params, new CommonCallback<String>() {

				@Override
				public void onSuccess(String result) {
					try {
						progressBar.setVisibility(View.GONE);
						LogUtil.i("", "result=" + result);
						// status is read with org.json from result.status before anything is
						// mapped with Gson. A missing key throws JSONException and sends 300.
						JSONObject status = new JSONObject(result).getJSONObject("result").getJSONObject("status");
						int code = status.getInt("code");
						String msg = status.getString("msg");
						// One server message sends 2400. Code 1 with msg "ok" fills the list and
						// sends 200. Any other status sends 2500. The handler treats 2400, 2500
						// and 300 alike: it only hides the progress bar and ends the refresh.
						if (code == 0 && msg.equals("last mark samll two hour")) {
							handler.sendEmptyMessage(2400);
						} else if (code == 1 && msg.equals("ok")) {
							warningEntity = new Gson().fromJson(result, WarningEntity.class);
							// Clearing happens only after a successful reply, so a failed page-1
							// reload keeps the rows already shown.
							if (pageNum == 1) {
								bloodPressureBeen.clear();
							}
							if (warningEntity.getResult() == null) {
								handler.sendEmptyMessage(2500);
								return;
							}
							bloodPressureBeen.addAll(warningEntity.getResult().getData());
							handler.sendEmptyMessage(200);
						} else {
							handler.sendEmptyMessage(2500);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(300);
					}
				}

				@Override
				public void onFinished() {
				}

				@Override
				public void onError(Throwable arg0, boolean arg1) {
					handler.sendEmptyMessage(2500);
				}

				@Override
				public void onCancelled(CancelledException arg0) {
				}
			});
		} else {
			handler.sendEmptyMessage(2500);
		}
	}

	/**
	 * Reads bloodPressureBeen directly instead of holding its own copy. getItem and getItemId
	 * return placeholders, and nothing shown here uses them.
	 */
	private class MListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return bloodPressureBeen.size();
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
			Holder2 holder = null;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_listview_warning, null);
				holder = new Holder2(convertView);
				convertView.setTag(holder);
			} else {
				holder = (Holder2) convertView.getTag();
			}
			WarningEntity.ResultBean.DataBean dataBean = bloodPressureBeen.get(position);
			holder.tv_age.setText(dataBean.getBloodPressure().getPatientNumber().getAge());
			// wtype 0, 1 and 2 map to 未处理, 已处理 and 忽略. Any other value sets no text on this row
			// view.
			if (dataBean.getWtype() == 0) {
				holder.tv_dealresult.setText("未处理");
			} else if (dataBean.getWtype() == 1) {
				holder.tv_dealresult.setText("已处理");
			} else if (dataBean.getWtype() == 2) {
				holder.tv_dealresult.setText("忽略");
			}
			// Both times are formatted as yyyy-MM-dd HH:mm by MyTime.getDate.
			holder.tv_dealTime.setText(MyTime.getDate(dataBean.getDtime(), "yyyy-MM-dd HH:mm"));
			if (dataBean.getDisposeDoctor() != null) {
				holder.tv_dis_ren.setText(dataBean.getDisposeDoctor().getDoctname());
			}
			holder.tv_name.setText(dataBean.getBloodPressure().getPatientNumber().getName());
			if ("1".equalsIgnoreCase(dataBean.getBloodPressure().getPatientNumber().getSex())) {
				holder.tv_sex.setText("男");
			} else if ("2".equalsIgnoreCase(dataBean.getBloodPressure().getPatientNumber().getSex())) {
				holder.tv_sex.setText("女");
			}
			holder.tv_warningTime.setText(MyTime.getDate(dataBean.getWtime(), "yyyy-MM-dd HH:mm"));
			// lrarm 0 shows L; any other value shows R.
			if (dataBean.getBloodPressure().getLrarm() == 0) {
				holder.tv_left.setText("L");
			} else {
				holder.tv_left.setText("R");
			}
			// Systolic status 1 is red, 2 is light blue and 3 is grey. Any other value sets no
			// colour, so the view keeps its current colour.
			if (dataBean.getBloodPressure().getSbpstatus() == 1) {
				holder.tv_height_value.setTextColor(getResources().getColor(R.color.color_red));
			}if (dataBean.getBloodPressure().getSbpstatus() == 2) {
				holder.tv_height_value.setTextColor(getResources().getColor(R.color.liangtianlan));
			}if(dataBean.getBloodPressure().getSbpstatus()==3) {
				holder.tv_height_value.setTextColor(getResources().getColor(R.color.color_999999));
			}
			if (dataBean.getBloodPressure().getDbpstatus() == 1) {
				holder.tv_low_value.setTextColor(getResources().getColor(R.color.color_red));
			}if (dataBean.getBloodPressure().getDbpstatus() == 2) {
				holder.tv_low_value.setTextColor(getResources().getColor(R.color.liangtianlan));
			}
			if(dataBean.getBloodPressure().getDbpstatus()==3) {
				holder.tv_low_value.setTextColor(getResources().getColor(R.color.color_999999));
			}
			holder.tv_height_value.setText(dataBean.getBloodPressure().getSbpblood() + "");
			holder.tv_low_value.setText(dataBean.getBloodPressure().getDbpblood() + "");
			// Shows the reference range as "systolic/diastolic" from the two cankao values.
			holder.tv_range.setText(dataBean.getBloodPressure().getSbpcankao() + "/" + dataBean.getBloodPressure().getDbpcankao());
			// Every row gets a fixed height of 62dp, converted to pixels for the current screen
			// density.
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,DensityUtil.dip2px(context,62)));
			convertView.setBackgroundColor(Color.WHITE);
			return convertView;
		}
	}

	/**
	 * The list passed to the superclass constructor is not what getCount uses; getCount and
	 * getView read the activity's dataList.
	 */
	class MyAdapter extends ListViewBaseAdapter {

		public MyAdapter(List list) {
			super(list);
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_warningmange_list, null);
				viewHolder = new ViewHolder();
				viewHolder.textView = (TextView) convertView.findViewById(R.id.tv_mold);
				viewHolder.textView2 = (TextView) convertView.findViewById(R.id.tv_username);
				viewHolder.textView3 = (TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.textView4 = (TextView) convertView.findViewById(R.id.tv_gender);
				viewHolder.textView5 = (TextView) convertView.findViewById(R.id.tv_age);
				viewHolder.textView6 = (TextView) convertView.findViewById(R.id.tv_mon_time_period);
				viewHolder.textView7 = (TextView) convertView.findViewById(R.id.tv_suger_value);
				viewHolder.textView9 = (TextView) convertView.findViewById(R.id.tv_warning_time);
				viewHolder.textView10 = (TextView) convertView.findViewById(R.id.tv_dis_time);
				viewHolder.tv_dis_jieguo = (TextView) convertView.findViewById(R.id.tv_dis_jieguo);
				viewHolder.tv_dis_ren = (TextView) convertView.findViewById(R.id.tv_dis_ren);
				viewHolder.tv_dis_ycyy = (TextView) convertView.findViewById(R.id.tv_dis_ycyy);
				viewHolder.tv_dis_clfa = (TextView) convertView.findViewById(R.id.tv_dis_clfa);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			bloodSugarApi_searchBloodSugarWarning warningBean = dataList.get(position);
			// alerttype "1" shows 高 in red, "2" shows 低 in blue, and any other value shows 正常 in
			// black.
			if ("1".equals(warningBean.alerttype)) {
				viewHolder.textView.setText("高");
				viewHolder.textView.setTextColor(UIUtils.getColor(R.color.hongse));
			} else if ("2".equals(warningBean.alerttype)) {// 低血糖
				viewHolder.textView.setText("低");
				viewHolder.textView.setTextColor(UIUtils.getColor(R.color.shentianlan));
			} else {
				viewHolder.textView.setText("正常");
				viewHolder.textView.setTextColor(UIUtils.getColor(R.color.black));
			}
			// The null-to-empty getString helper is used here, so missing fields show as blank
			// text.
			viewHolder.textView2.setText(getString(warningBean.patientNumber.uid));
			viewHolder.textView3.setText(getString(warningBean.patientNumber.name));
			if ("2".equals(warningBean.patientNumber.sex)) {
				viewHolder.textView4.setText("女");
			} else if ("1".equals(warningBean.patientNumber.sex)) {
				viewHolder.textView4.setText("男");
			}
			viewHolder.textView5.setText(NativeMethodUtils.getAgeStr(warningBean.patientNumber.age));
			try {
				// subtype is parsed to an int and looked up in MyConstant.subtypeStringMap. A null
				// or non-numeric subtype throws, and the catch shows blank text.
				viewHolder.textView6.setText(MyConstant.subtypeStringMap.get(Integer.parseInt(getString(warningBean.subtype))));
			} catch (Exception e) {
				viewHolder.textView6.setText("");
			}
			viewHolder.textView7.setText(NativeMethodUtils.getBloodSugarStringValue(warningBean.bloodSugarValue));
			viewHolder.tv_dis_ycyy.setText(getString(warningBean.remark));
			viewHolder.tv_dis_clfa.setText(getString(warningBean.content));
			if (warningBean.warningTime != null) {
				viewHolder.textView9.setText(DateTimeUtils.formatToString(warningBean.warningTime));
			} else {
				viewHolder.textView9.setText("");
			}

			if (warningBean.disposeTime != null) {
				viewHolder.textView10.setText(DateTimeUtils.formatToString(warningBean.disposeTime));
			} else {
				viewHolder.textView10.setText("");
			}
			String cd;
			// warningType "1" shows 已处理 and "2" shows 忽略; any other value, including "0", shows
			// 未处理.
			if (warningBean.warningType.equals("1")) {
				cd = "已处理";
			} else if (warningBean.warningType.equals("2")) {
				cd = "忽略";
			} else {
				cd = "未处理";
			}
			viewHolder.tv_dis_jieguo.setText(cd);
			if (warningBean.disposeDoctor != null) {
				viewHolder.tv_dis_ren.setText(getString(warningBean.disposeDoctor.doctname));
			} else {
				viewHolder.tv_dis_ren.setText("");
			}
			return convertView;
		}

		class ViewHolder {
			TextView textView;// 类型
			TextView textView2;// 患者Id
			TextView textView3;// 姓名
			TextView textView4;// 性别
			TextView textView5;// 年龄
			TextView textView6;// 时间段
			TextView textView9, textView10;// 预警时间 处理时间
			TextView textView7;// 血糖值
			TextView tv_dis_ycyy, tv_dis_clfa, tv_dis_jieguo, tv_dis_ren;// 预警原因，处理方案，处理结果，处理人
		}
	}

	/**
	 * Comma-joined reason and plan text built by the dialog's save button. Both are cleared when
	 * the dialog opens and again before each save.
	 */
	private String yj_remark = "";
	private String yj_content = "";

	/**
	 * Only TYPE 0 builds a URL. remark and content are URI-encoded because they hold free text and
	 * commas, and suggestion is sent empty.
	 */
	private void bloodSugarApi_disposeBloodSugarWarning(String wid, int type, String remark, String content) {
		String url = "";
		if (TYPE == 0) {
			String warningType = "" + type;
			String doctId = BaseApplication.dmid;
			url = ReqUrl.bloodSugarApi_disposeBloodSugarWarning + "?wid=" + wid + "&warningType=" + warningType
					+ "&doctId=" + doctId + "&suggestion=" + "&remark=" + Uri.encode(remark) + "&content=" + Uri.encode(content);
		}
		LogUtil.e("url", url);
		dealWarning(url);
	}


	/**
	 * Anchors the popup at the row's result cell, whose id differs between the sugar and pressure
	 * row layouts. An empty alerttype sends the dispose request directly; otherwise a reason
	 * dialog opens.
	 */
	private void showPopupWindow(final String M_name, final String alerttype, final String wid, View view) {
		TextView clickView = null;
		if (TYPE == 0) {
			clickView = (TextView) view.findViewById(R.id.tv_dis_jieguo);
		} else {
			clickView = (TextView) view.findViewById(R.id.tv_dealresult);
		}
		View contentView = View.inflate(context, R.layout.item_popup_warning, null);
		LinearLayout ll_chuli = (LinearLayout) contentView.findViewById(R.id.ll_chuli);
		LinearLayout ll_ignore = (LinearLayout) contentView.findViewById(R.id.ll_ignore);
		ll_chuli.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPopWindow();
				if (alerttype.equals("")) {
					showPopClickItem(wid, 1);
				} else {
					showDialogUI("处理", wid, alerttype, M_name);
				}
			}
		});
		ll_ignore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPopWindow();
				if (alerttype.equals("")) {
					showPopClickItem(wid, 2);
				} else {
					showDialogUI("忽略", wid, alerttype, M_name);
				}
			}
		});
		// Because the window is focusable and has a background drawable, a touch outside it closes
		// it.
		popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable());

		// PopupWindowUtil computes the x,y offsets relative to clickView, and they are used with
		// TOP|START gravity.
		int xy[] = PopupWindowUtil.calculatePopWindowPos(clickView, contentView);
		popupWindow.showAtLocation(clickView, Gravity.TOP | Gravity.START, xy[0], xy[1]);
	}

	/** 点击pop中的item */
	private void showPopClickItem(String wid, int type) {
		// type 1 means handled and 2 means ignored. Sugar warnings use wid/warningType; pressure
		// warnings use wpid/wtype.
		String url = "";
		if (TYPE == 0) {
			String warningType = "" + type;
			String doctId = BaseApplication.dmid;
			url = ReqUrl.bloodSugarApi_disposeBloodSugarWarning + "?wid=" + wid + "&warningType=" + warningType
					+ "&doctId=" + doctId + "&suggestion=";
		} else if (TYPE == 1) {
			String wtype = "" + type;
			String doctId = BaseApplication.dmid;
			url = ReqUrl.bloodPressureApi_disposeOneBloodPressureWarning + "?wpid=" + wid + "&wtype=" + wtype
					+ "&doctId=" + doctId;
		}
		LogUtil.e("url", url);
		dealWarning(url);
	}

	/**
	 * Sends a dispose GET and reads result.status. Code 1 reloads the current tab; any other code
	 * shows the server's msg. A JSONException is only printed, and the progress bar is already
	 * hidden by then.
	 */
	private void dealWarning(String url) {
		progressBar.setVisibility(View.VISIBLE);
		ConnectionUtils.getInstance().sendGetRequest(url, new CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				progressBar.setVisibility(View.GONE);
				LogUtil.i("", "result:---------" + result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					JSONObject re = jsonObject.getJSONObject("result");
					String data = re.getString("data");
					JSONObject status = re.getJSONObject("status");
					int code = status.getInt("code");
					String msg = status.getString("msg");
					if (code == 1) {
						// Success reloads the current type from page 1.
						pageNum = 1;
						initData2();
						Toast.makeText(WarningManageActivity.this, "已处理", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(WarningManageActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
				progressBar.setVisibility(View.GONE);
				Toast.makeText(WarningManageActivity.this, "处理失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancelled(CancelledException arg0) {
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity closes an open row popup.
		dismissPopWindow();
		return super.onTouchEvent(event);
	}

	/**
	 * The field is set to null after dismissing, so later calls do nothing until a new popup is
	 * shown.
	 */
	private void dismissPopWindow() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search:
			hideKeyboard();
			// A new search always starts from page 1, so parsing clears the rows collected for the
			// old query.
			pageNum = 1;
			initData2();
			break;
		case R.id.rl_menu:
			mtitlePopupWindow.showAsDropDown(relHead);
			break;
		case R.id.rl_home:// 返回首页
			startActivity(new Intent(context, HomeActivity.class));
			finish();
			break;
		case R.id.iv_photo:
			// The avatar opens the same target as the menu's center item, through the shared popup
			// instance.
			BaseApplication.getMtitlePopupWindowInstance(WarningManageActivity.this).funClick(MtitlePopupWindow.CenterActivity_INT);
			
			break;
		}
	}

	/**
	 * Builds the sugar dispose dialog. flag (处理 or 忽略) and alerttype ("1" high or "2" low) set the
	 * reason labels, and ignoring hides the plan section. Save checks the input and then calls
	 * bloodSugarApi_disposeBloodSugarWarning with type 1 or 2.
	 */
	private void showDialogUI(final String flag, final String wid, String alerttype, String M_name) {
		yj_remark = "";
		yj_content = "";
		final AlertDialog mDialog = new AlertDialog.Builder(context).create();
		View view = View.inflate(context, R.layout.layout_yujingchuli, null);
		TextView title = (TextView) view.findViewById(R.id.title);// 标题
		TextView name = (TextView) view.findViewById(R.id.name);// 名字和类型
		final LinearLayout chulifangan_layout = (LinearLayout) view.findViewById(R.id.chulifangan_layout);// 处理方案
		final CheckBox checkbox1 = (CheckBox) view.findViewById(R.id.checkbox1);// 预测原因
		final CheckBox checkbox2 = (CheckBox) view.findViewById(R.id.checkbox2);// 预测原因
		final CheckBox checkbox3 = (CheckBox) view.findViewById(R.id.checkbox3);// 预测原因
		final CheckBox checkbox4 = (CheckBox) view.findViewById(R.id.checkbox4);// 预测原因
		final CheckBox checkbox5 = (CheckBox) view.findViewById(R.id.checkbox5);// 预测原因
		final CheckBox checkbox6 = (CheckBox) view.findViewById(R.id.checkbox6);// 预测原因
		final CheckBox checkbox7 = (CheckBox) view.findViewById(R.id.checkbox7);// 预测原因
		final EditText edit1 = (EditText) view.findViewById(R.id.edit1);// 预测原因输入
		final CheckBox checkbox2_1 = (CheckBox) view.findViewById(R.id.checkbox2_1);// 处理方案
		final CheckBox checkbox2_2 = (CheckBox) view.findViewById(R.id.checkbox2_2);// 处理方案
		final CheckBox checkbox2_3 = (CheckBox) view.findViewById(R.id.checkbox2_3);// 处理方案
		final CheckBox checkbox2_4 = (CheckBox) view.findViewById(R.id.checkbox2_4);// 处理方案
		final CheckBox checkbox2_5 = (CheckBox) view.findViewById(R.id.checkbox2_5);// 处理方案
		final EditText edit2 = (EditText) view.findViewById(R.id.edit2);// 处理方案
		Button save_btn = (Button) view.findViewById(R.id.save_btn);
		Button cancel_btn = (Button) view.findViewById(R.id.cancel_btn);
		title.setText(flag);
		// The header shows the type in colour followed by the patient name. An alerttype other
		// than "1" or "2" leaves the layout's text.
		if (alerttype.equals("1")) {
			name.setText(Html.fromHtml("类型：<font color=\"#E65353\">高</font>  " + M_name));
		} else if (alerttype.equals("2")) {
			name.setText(Html.fromHtml("类型：<font color=\"#76DBFD\">低</font>  " + M_name));
		}
		// High-glucose cases relabel reasons 2–5 and show reason 6. Low-glucose cases keep the
		// layout's default labels.
		if (flag.equals("处理") && alerttype.equals("1")) {// 处理 高血糖
			checkbox2.setText("缺乏运动");
			checkbox3.setText("药物剂量不足");
			checkbox4.setText("糖尿病用药中断");
			checkbox5.setText("未按医嘱用药");
			checkbox6.setVisibility(View.VISIBLE);
			checkbox6.setText("感染、外伤等应急因素");
		} else if (flag.equals("处理") && alerttype.equals("2")) {// 处理 低血糖
			// 保持布局中的默认内容
		} else if (flag.equals("忽略") && alerttype.equals("1")) {
			chulifangan_layout.setVisibility(View.GONE);
			checkbox2.setText("缺乏运动");
			checkbox3.setText("药物剂量不足");
			checkbox4.setText("糖尿病用药中断");
			checkbox5.setText("未按医嘱用药");
			checkbox6.setVisibility(View.VISIBLE);
			checkbox6.setText("感染、外伤等应急因素");
		} else if (flag.equals("忽略") && alerttype.equals("2")) {
			chulifangan_layout.setVisibility(View.GONE);
		}
		save_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				yj_remark = "";
				yj_content = "";
				if (checkbox1.isChecked()) {
					yj_remark = yj_remark + checkbox1.getText().toString() + ",";
				}
				if (checkbox2.isChecked()) {
					yj_remark = yj_remark + checkbox2.getText().toString() + ",";
				}
				if (checkbox3.isChecked()) {
					yj_remark = yj_remark + checkbox3.getText().toString() + ",";
				}
				if (checkbox4.isChecked()) {
					yj_remark = yj_remark + checkbox4.getText().toString() + ",";
				}
				if (checkbox5.isChecked()) {
					yj_remark = yj_remark + checkbox5.getText().toString() + ",";
				}
				if (checkbox6.isChecked()) {
					yj_remark = yj_remark + checkbox6.getText().toString() + ",";
				}
				// checkbox7 and checkbox2_5 add the text typed in edit1 or edit2 instead of their
				// own labels. Each item ends with a comma; for example, ticking boxes 1 and 3
				// gives "label1,label3,".
				if (checkbox7.isChecked()) {
					yj_remark = yj_remark + edit1.getText().toString() + ",";
				}
				if (checkbox2_1.isChecked()) {
					yj_content = yj_content + checkbox2_1.getText().toString() + ",";
				}
				if (checkbox2_2.isChecked()) {
					yj_content = yj_content + checkbox2_2.getText().toString() + ",";
				}
				if (checkbox2_3.isChecked()) {
					yj_content = yj_content + checkbox2_3.getText().toString() + ",";
				}
				if (checkbox2_4.isChecked()) {
					yj_content = yj_content + checkbox2_4.getText().toString() + ",";
				}
				if (checkbox2_5.isChecked()) {
					yj_content = yj_content + edit2.getText().toString() + ",";
				}
				// Handling needs at least one reason and one plan, and any ticked free-text box
				// must have text. Ignoring checks only the reasons and edit1. The dialog closes
				// only when the request is sent.
				if (flag.equals("处理")) {
					if (yj_remark.equals("")) {
						ToastShow.toastShow(WarningManageActivity.this, "请完整填写信息");
					} else if (yj_content.equals("")) {
						ToastShow.toastShow(WarningManageActivity.this, "请完整填写信息");
					} else if (checkbox7.isChecked() & edit1.getText().toString().equals("")) {
						ToastShow.toastShow(WarningManageActivity.this, "请完整填写信息");
					} else if (checkbox2_5.isChecked() & edit2.getText().toString().equals("")) {
						ToastShow.toastShow(WarningManageActivity.this, "请完整填写信息");
					} else {
						mDialog.dismiss();
						bloodSugarApi_disposeBloodSugarWarning(wid, 1, yj_remark, yj_content);
					}
				} else if (flag.equals("忽略")) {
					if (yj_remark.equals("")) {
						ToastShow.toastShow(WarningManageActivity.this, "请完整填写信息");
					} else if (checkbox7.isChecked() & edit1.getText().toString().equals("")) {
						ToastShow.toastShow(WarningManageActivity.this, "请完整填写信息");
					} else {
						mDialog.dismiss();
						bloodSugarApi_disposeBloodSugarWarning(wid, 2, yj_remark, yj_content);
					}
				}
			}
		});
		cancel_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		view.setBackgroundColor(Color.WHITE);
		mDialog.setView(view, 0, 0, 0, 0);
		mDialog.show();
	}

	/**
	 * Shows the progress bar and builds url1 from pageNum, the encoded search text, fuhao and the
	 * doctor id. url1 is stored before sending so that dealResult can match the reply.
	 */
	private void getXueTangData() {
		progressBar.setVisibility(View.VISIBLE);
		getSOSO();
		url1 = ReqUrl.bloodSugarApi_searchBloodSugarWarning + "?&pageNum=" + pageNum + "&patientStr=" + Uri.encode(soso) + "&fuhao=" + fuhao + "&doctId=" + BaseApplication.dmid;
		sendGetData(url1);
	}

	/**
	 * Trims the search box; blank input becomes an empty string.
	 */
	private void getSOSO() {
		String sos = et_pname_pid.getText().toString().trim();
		if (!TextUtils.isEmpty(sos)) {
			soso = sos;
		} else {
			soso = "";
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The static menu popup belongs to the application, so it is closed here before this
		// activity goes to the background.
		if (mtitlePopupWindow.isShowing()) {
			mtitlePopupWindow.dismiss();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Returns an empty string for null, so the setText calls above never show the text "null".
	 */
	private String getString(String value) {
		if (value == null) {
			return "";
		}
		return value;
	}

	/**
	 * Row holder for pressure rows. xUtils fills these fields from the inflated row view in the
	 * constructor.
	 */
	private class Holder2 {
		@ViewInject(R.id.tv_age)
		TextView tv_age;
		@ViewInject(R.id.tv_dealresult)
		TextView tv_dealresult;
		@ViewInject(R.id.tv_dealTime)
		TextView tv_dealTime;
		@ViewInject(R.id.tv_dis_ren)
		TextView tv_dis_ren;
		@ViewInject(R.id.tv_name)
		TextView tv_name;
		@ViewInject(R.id.tv_sex)
		TextView tv_sex;
		@ViewInject(R.id.tv_warningTime)
		TextView tv_warningTime;
		@ViewInject(R.id.tv_left)
		TextView tv_left;
		@ViewInject(R.id.tv_height_value)
		TextView tv_height_value;
		@ViewInject(R.id.tv_low_value)
		TextView tv_low_value;
		@ViewInject(R.id.tv_range)
		TextView tv_range;

		public Holder2(View view) {
			x.view().inject(this, view);
		}
	}
}
