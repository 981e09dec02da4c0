/*
 * Shows a paged, pull-to-refresh list of patients due for periodic follow-up, and lets staff act
 * on one patient through a long-press menu. Tab changes, resume, pulls and the department popup
 * all lead to getPatientData, which builds a query URL from shared filter fields and then empties
 * them. Replies come back through dealResult, which parses and sorts rows and posts a code to the
 * handler; the handler then rebuilds or refreshes MyAdapter on the main thread. A long press
 * stores the row in clickPatientBean, which every menu action, dialog and screen switch reads, and
 * several of them set it back to null. The vital-sign dialogs collect blood sugar, blood pressure
 * or temperature with a date built from mYear, mMonth and mDay, and pass the record to
 * NativeMethodUtils together with the handler.
 */
package com.selrovia.hospital.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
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
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selrovia.hospital.R;
import com.selrovia.hospital.adapter.ListViewBaseAdapter;
import com.selrovia.hospital.adapter.SpinnerAdapterMe;
import com.selrovia.hospital.bean.BloodSugarBean;
import com.selrovia.hospital.bean.BloodSugarBeanIntl;
import com.selrovia.hospital.bean.DeptBeanList;
import com.selrovia.hospital.bean.PatientBean;
import com.selrovia.hospital.bean.PatientBeanIntl;
import com.selrovia.hospital.bean.PatientBeanList;
import com.selrovia.hospital.bean.PatientInfo;
import com.selrovia.hospital.bean.SubTypeBean;
import com.selrovia.hospital.bean.TemperatureBean;
import com.selrovia.hospital.constant.MyConstant;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.model.OneBloodPressEntity;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.picker.MyDatePicker;
import com.selrovia.hospital.picker.MyDialogTimePicker;
import com.selrovia.hospital.picker.ScrollerNumberPicker;
import com.selrovia.hospital.util.AppManager;
import com.selrovia.hospital.util.ConnectionUtils;
import com.selrovia.hospital.util.DateTimeUtils;
import com.selrovia.hospital.util.JumpUIUtils;
import com.selrovia.hospital.util.LogUtil;
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.NativeMethodUtils;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.ToastShow;
import com.selrovia.hospital.util.ToastUtil;
import com.selrovia.hospital.util.UIUtils;
import com.selrovia.hospital.view.CircularImageView;
import com.selrovia.hospital.view.DeleteDialog;
import com.selrovia.hospital.view.popupbutton.PopupAdapter;
import com.selrovia.hospital.view.popupbutton.PopupButton;

import java.io.Serializable;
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
 * 定期随访
 */
@SuppressLint("InflateParams")
public class PatientTimeOrderingManageActivity extends BaseActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private static final String TAG = "PatientManage-------";

	@ViewInject(R.id.rl_home)
	private RelativeLayout rl_home;

	@ViewInject(R.id.kewai_image)
	private RadioButton rbKewai;

	@ViewInject(R.id.suizen_image)
	private RadioButton rbSuizen;

	@ViewInject(R.id.cons_image)
	private RadioButton cons_image;

	@ViewInject(R.id.kenei_image)
	private RadioButton kenei_image;

	@ViewInject(R.id.cb_add_patient)
	private CheckBox cbAddPatient;

	@ViewInject(R.id.ll_func)
	private LinearLayout ll_func;

	@ViewInject(R.id.progressBar)
	private ProgressBar progressBar;

	@ViewInject(R.id.cb_zhuanzhen)
	private CheckBox cb_zhuanzhen;

	@ViewInject(R.id.iv_photo)
	private CircularImageView iv_photo;// 头像

	@ViewInject(R.id.rl_menu)
	private RelativeLayout rl_menu;// 返回

	@ViewInject(R.id.ibtn_menu)
	private ImageButton ibtn_menu;// 返回按钮

	@ViewInject(R.id.tv_top_title)
	private TextView tv_top_title;// 标题

	@ViewInject(R.id.tv_top_hospital)
	private TextView tv_top_hospital;// 医院

	@ViewInject(R.id.tv_username)
	private TextView tv_username;// 用户名

	@ViewInject(R.id.tv_curre_status)
	private TextView tv_curre_status;

	@ViewInject(R.id.cb_search)
	private CheckBox cbSearch;

	@ViewInject(R.id.pbtn_selector)
	private PopupButton pbtn_selector; // 科室选择btn

	@ViewInject(R.id.iv_msg)
	private ImageView iv_msg;

	@ViewInject(R.id.rb_type_radio)
	private RadioGroup rbTypeRadio;

	@ViewInject(R.id.rel_head)
	private RelativeLayout relHead;

	@ViewInject(R.id.tv_patient_num)
	private TextView tvPatientNum;

	@ViewInject(R.id.iv_home)
	private ImageView iv_home;

	@ViewInject(R.id.tv_curr_doctor)
	private TextView tvCurrDoctor; // 当前医生

	@ViewInject(R.id.tv_handle_date)
	private TextView tvHandleDate; // 办理日期

	@ViewInject(R.id.tv_bed_num)
	private TextView tvBedNum; // 床号 NO.

	// 会诊专有
	@ViewInject(R.id.tv_consultation_status)
	private TextView tv_consultation_status;// 会诊状态

	@ViewInject(R.id.tv_consultation_hospital)
	private TextView tv_consultation_hospital;// 转入医院-疾病诊断

	@ViewInject(R.id.tv_inHospital_ks)
	private TextView tv_inHospital_ks;// 转入科室

	@ViewInject(R.id.tv_inHospital_yy)
	private TextView tv_inHospital_yy;// 转入医院

	private BaseApplication app = null;
	private Context context;

	/**
	 * Set by the search screen result or by getPatientData, and emptied again as soon as the URL
	 * is built and again when a list reply arrives, so a date filter never outlives one request.
	 */
	private String b_date = "";// 搜索条件的开始日期
	/**
	 * Holds only the rows of the latest parsed page; parseJson clears its data before each parse,
	 * while dataList keeps every page that is shown.
	 */
	private PatientBeanList patientBeanList;// gson解析的数据
	/**
	 * Backs MyAdapter and the click and long-press lookups. A first-page load empties it, a footer
	 * pull appends to it, and parseJson re-sorts all of it by outhostime after each page.
	 */
	private List<PatientBeanList.PatientBean> dataList = new ArrayList<PatientBeanList.PatientBean>();// 患者管理数据列表
	/**
	 * Index 0 is always the placeholder label added by parseDeptJson, so picking it in the popup
	 * clears the department filter instead of filtering by that text.
	 */
	private List<String> deptsList = new ArrayList<String>();// 科室数据列表
	private MyAdapter adapter;
	/**
	 * True while a footer pull loads the next page; dealResult, getPatientData and
	 * setAdapterOrNotify then keep the existing rows instead of clearing them.
	 */
	private boolean addMore;
	/**
	 * First visible row, saved when scrolling stops and restored by setAdapterOrNotify so that a
	 * rebuilt list does not jump back to the top.
	 */
	private int position;
	private String deptName = "", docName = "";
	public static final int PATIENTMANAGEACTIVITY2CHATACTIVITY = 1300;
	private ListView mListView;// 条目view

	/**
	 * Only one long-press menu exists at a time; dismissPopuWindow and onTouchEvent set this to
	 * null after closing it, so a later check skips an already closed menu.
	 */
	private PopupWindow popupWindow;// 实现长按更多点击弹出窗
	private String e_date = "";// 搜索条件的结束日期
	private int first = 0;

	/****************** 添加体征 *****************/
	private int lrarm = -1;
	/**
	 * Temperature test type that addTw sends. The spinner maps position 0 to "2", position 1 to
	 * "1" and higher positions to position plus one; showAddTizhengDialog resets it to "1" when it
	 * opens.
	 */
	private String testType = "2";

	/**
	 * getPopItemClick branches on this: 10 opens the reason dialog, 20 opens the referral screen,
	 * and any other value, including the starting -1, goes to sendConsultation.
	 */
	private int event_flag = -1;

	private TextView content;// 对话框内容
	private DeleteDialog deleteDialog;
	private Button mConfirm, mCancel;// 取消和确定

	private Button dialog_cancel, dialog_confirm;// 对话框的取消和确定
	private EditText ed_reason;// 拒绝原因

	/**
	 * Business type that is also put on the referral intent: 1 when a consultation is started, 2
	 * when a referral is handled.
	 */
	private int ywtype;

	/**
	 * Kept so that dealResult can tell which request a reply belongs to. The patient-list URL is
	 * matched with endsWith, the delete and department URLs with equals, so they must be the exact
	 * strings that were sent.
	 */
	private String urlGetPatientData, urlDelPatient, urlGetDepartment;
	/**
	 * Row picked by the last long press or click. Menu actions, dialogs and the add methods read
	 * it. The item click, switchActivity, switchActivity2, switchActivity3 and the 700 handler
	 * case set it to null, so code that runs after one of those needs a new selection.
	 */
	private PatientBeanList.PatientBean clickPatientBean;
	private PullToRefreshListView listview;
	private LayoutInflater inflater;// 填充器
	/**
	 * Shared instance from BaseApplication, closed in onPause if it is showing so it does not stay
	 * over a paused screen.
	 */
	private MtitlePopupWindow mtitlePopupWindow;
	private String roled;
	/*** 消息详情接口 ***/
	private String getMsgUrl;

	/**
	 * Extra key whose value, 10 for type 1 or 11 for type 3, switchActivity2 sets from the current
	 * list type.
	 */
	public static final String PATIENTMANAGER2INHOSPITAL = "key_flag";
	/**
	 * Measurement time captured when the Bluetooth button is pressed in the add dialog;
	 * onActivityResult uses it for sugar and pressure readings that come back with request code
	 * 100.
	 */
	private long testTime;
	/**
	 * Index in dataList of the last clicked row; switchActivity3 sends it along with the uid list.
	 */
	private int currPosition;

	/**
	 * Runs on the main thread, and after a network reply it is the only place the list is redrawn.
	 * dealResult posts 100, 200, 600, 700, 800, 1200 and 1300. The same handler is passed to
	 * NativeMethodUtils for vital-sign uploads, and the requestErr and requestSuccess cases show
	 * the text carried in msg.obj.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message hides the spinner first, so no single case has to remember to do it.
			progressBar.setVisibility(View.GONE);
			switch (msg.what) {
			case 200:/* 数据成功 */
				// Ends the pull animation for both header and footer pulls before the list is
				// rebuilt.
				listview.onRefreshComplete();
				progressBar.setVisibility(View.GONE);
				setAdapterOrNotify();
				break;

			case 100:/* 没有数据 */
				listview.onRefreshComplete();// 请求完成刷新
				Toast.makeText(context, "当前没有更多内容了", Toast.LENGTH_SHORT).show();
				// The adapter is reset even when no rows arrived, so a first-page load that
				// returns nothing shows an empty list rather than stale rows.
				setAdapterOrNotify();
				break;

			case 600:/* 数据请求失败 */
				listview.onRefreshComplete();
				Toast.makeText(context, "数据请求失败，请稍后重试", Toast.LENGTH_SHORT)
						.show();
				break;
			case 1200:/* 按钮点击的科室 返回的科室List集合handler */
				// The department popup is rebuilt from deptsList each time the department reply
				// arrives; the inflated popup layout is used only to reach its ListView.
				final ListView lv = (ListView) inflater.inflate(
						R.layout.popup, null).findViewById(R.id.lv);

				final PopupAdapter popupAdapter = new PopupAdapter(
						context, R.layout.popup_item,
						deptsList, R.drawable.selector_pop_select,
						R.drawable.selector_pop_press);
				lv.setAdapter(popupAdapter);
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						popupAdapter.setPressPostion(position);
						popupAdapter.notifyDataSetChanged();
						String dept = deptsList.get(position);
						pbtn_selector.setText(dept);
						pbtn_selector.hidePopup();
						// Position 0 is the placeholder and clears the filter; any other position
						// filters by that department name before the list reloads.
						if (position != 0) {
							deptName = dept;
						} else {
							deptName = "";
						}
						getPatientData(type, docName, patName, shift);
					}
				});

				pbtn_selector.setPopupView(lv);
				break;

			case PATIENTMANAGEACTIVITY2CHATACTIVITY:
				Toast.makeText(context, "没有更多内容了", Toast.LENGTH_SHORT).show();
				break;

			case MyConstant.requestErr:
				progressBar.setVisibility(View.GONE);
				Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;
			case MyConstant.requestSuccess:
				progressBar.setVisibility(View.GONE);
				Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;
			case 700:/* 移除患者handler */
				listview.onRefreshComplete();
				Toast.makeText(context, "移除患者成功", Toast.LENGTH_SHORT).show();
				// Removes the very object the long press stored, then clears clickPatientBean so
				// the next action needs a new selection.
				dataList.remove(clickPatientBean);
				clickPatientBean = null;
				setAdapterOrNotify();
				break;
			case 800:
				listview.onRefreshComplete();
				Toast.makeText(context, "移除患者失败，请稍后重试", Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Sugar subtype sent with a Bluetooth reading. It is set from the current hour and minute when
	 * the add dialog opens, and from the picker whenever a selection ends.
	 */
	private int subtype_bluetooth = 0;

	/**
	 * Routes each reply by its URL. For the patient list, msgwhat 0 with empty data shows the
	 * server text; msgwhat 1 clears old rows unless a page is being appended, then parses and
	 * posts 200, or posts 100 when data is empty; any other case posts 600. The department reply
	 * is parsed from the whole result rather than data and posts 1200. The message-count reply
	 * hides the badge for empty, null or "0" data.
	 */
	@Override
	public void dealResult(String result, int msgwhat, String todo,
			String data, String url) {
		super.dealResult(result, msgwhat, todo, data, url);
		if (url.endsWith(urlGetPatientData)) {// 获取用户数据

			if (msgwhat == 0 && data.equals("")) {
				progressBar.setVisibility(View.GONE);
				Toast.makeText(PatientTimeOrderingManageActivity.this, todo,
						Toast.LENGTH_SHORT).show();
			} else {

				if (1 == msgwhat) {
					// Filter dates are dropped once a list reply arrives, so the next request does
					// not reuse them.
					b_date = "";
					e_date = "";
					if ((patientBeanList != null) && (!addMore)) {
						patientBeanList.data.clear();
					}

					if ((dataList != null) && (!addMore)) {
						dataList.clear();
					}

					if (data != null && !"".equals(data)) {
						parseJson(data);
						handler.sendEmptyMessage(200);
					} else {
						handler.sendEmptyMessage(100);

					}
				} else {
					handler.sendEmptyMessage(600);
				}
			}
		} else if (url.equals(urlDelPatient)) {
			if (1 == msgwhat) {
				handler.sendEmptyMessage(700);
			} else {
				handler.sendEmptyMessage(800);
			}

		} else if (url.equals(urlGetDepartment)) {
			if (1 == msgwhat) {
				if (data == null || "".equals(data)) {
					handler.sendEmptyMessage(PATIENTMANAGEACTIVITY2CHATACTIVITY);
				} else {
					parseDeptJson(result);
					handler.sendEmptyMessage(1200);
				}
			} else {
				handler.sendEmptyMessage(600);
			}
		} else if (url.equals(getMsgUrl)) {
			if (1 == msgwhat) {
				if ("".equals(data) || null == data || "0".equals(data)) {
					iv_msg.setVisibility(View.GONE);
				} else {
					iv_msg.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Hides the spinner only when it is currently shown.
	 */
	@Override
	public void dismissProgressBar() {
		if (progressBar.isShown()) {
			if (null != progressBar) {
				progressBar.setVisibility(View.GONE);
			}
		}
	}

	/**** 条件搜索跳转返回 *****/
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Request 200 comes from the search screen. It stores the doctor and patient names, plus
		// the dates and shift for type 3 or the department for type 4. The list is then reloaded
		// by onResume, which Android calls after this method. Request 100 results are routed by
		// index_add, the tab last chosen in the add dialog, and are uploaded with valuetype 1.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 200) {
			if (data != null) {
				docName = data.getStringExtra("doc_name");
				patName = data.getStringExtra("pat_name");
				flag_reqestCode = 13;
				Log.d(TAG, "onActivityResult:------data " + data.toString());
				if (type == 3) {
					b_date = data.getStringExtra("b_date");
					e_date = data.getStringExtra("e_date");
					shift = data.getStringExtra("shift");
				} else if (type == 4) {
					deptName = data.getStringExtra("dept_name");
				}
				first++;
			}

		} else if (requestCode == 100) {

			if (data != null) {
				switch (index_add) {
				case 0:
					String result = data.getStringExtra("result");
					data.getIntExtra("test_time", 0);
					addXT(null, result, testTime, subtype_bluetooth, 1);
					break;

				case 1:
					// A missing extra gives -1 for each value, and addXy then sends "-1" for it.
					int sysValue = data.getIntExtra("sysValue", -1);
					int diaValue = data.getIntExtra("diaValue", -1);
					int pulseValue = data.getIntExtra("pulseValue", -1);

					addXy(sysValue + "", diaValue + "", pulseValue + "", lrarm,
							1, testTime);
					break;
				case 2:
					String result2 = data.getStringExtra("result");
					// Uses the stored testType and mDate, and needs clickPatientBean still set
					// from the long press that opened the dialog.
					addTw(result2, testType, testTime, mDate, "1",
							clickPatientBean);
					break;

				default:
					break;
				}
			}
		}
	}

	/**
	 * Each tab only changes how many months back the date window starts: 12, 3, 6 or 1. The
	 * department branch runs only when type is 4 on entry. Afterwards type is forced to 3, paging
	 * restarts at page 1 and the list is reloaded with the new window.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// An open long-press menu would still point at a row that is about to be replaced.
		dismissPopuWindow();
		switch (checkedId) {
		case R.id.suizen_image:// 随诊

			currentMonth = 12;
			break;
		case R.id.kewai_image:
			currentMonth = 3;
			break;

		case R.id.cons_image:// 会诊
			currentMonth = 6;
			break;

		case R.id.kenei_image:// 科内
			currentMonth = 1;
			break;
		default:
			break;
		}
		if (type == 4) {
			ll_func.setVisibility(View.GONE);
			urlGetDepartment = ReqUrl.ROOT_URL
					+ "/Imgive/api/branchApi_searchBranch.action?"
					+ "hospitalid="
					+ BaseApplication.hospitalid;

			sendGetData(urlGetDepartment);

		} else {
			pbtn_selector.setVisibility(View.GONE);
		}

		type = 3;
		pageNum = 1;
		addMore = false;
		getPatientData(3, docName, patName, shift);

	}

	/**** 点击事件处理 *****/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_home:// 首页
			// Opening the home screen also finishes this one, so pressing back does not return
			// here.
			Intent intent = new Intent(context, HomeActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.cb_add_patient:// 办理入院
			// clickPatientBean may be null here; the current type is sent as chatType.
			switchActivity2(AddPatientActivity.class, type);

			break;

		case R.id.iv_photo:// 底部菜单
			BaseApplication.getMtitlePopupWindowInstance(this).funClick(MtitlePopupWindow.CenterActivity_INT);
			break;

		case R.id.rl_menu:// 返回到上一个页
			finish();
			break;

		case R.id.cb_search:// 高级搜索
			Intent intent2 = new Intent(context, SearchActivity.class);

			// 表示是住院患者还是科外患者
			intent2.putExtra("chatType", type);
			// The result comes back in onActivityResult with request code 200.
			startActivityForResult(intent2, 200);
			break;

		default:
			break;
		}

	}

	// 移除患者
	private void delPatient() {
		// Needs clickPatientBean set. dealResult matches the reply by equals on this exact URL and
		// posts 700 or 800.
		urlDelPatient = ReqUrl.ROOT_URL
				+ "/Imgive/api/doctorApi_removeCallOnDoctor.action?" + "uhid="
				+ clickPatientBean.uhid + "&doctid=" + BaseApplication.useid;
		sendGetData(urlDelPatient);

	}

	/**** 关闭显示的pop窗口 *****/
	private void dismissPopuWindow() {
		if ((null != popupWindow) && (popupWindow.isShowing())) {
			popupWindow.dismiss();
			popupWindow = null;
		}

	}

	/**
	 * Number of months to step back from today when the date window is built; set by the tab
	 * radios and starting at 1.
	 */
	private int currentMonth = 1;

	/**
	 * 获取患者列表，时间范围按 currentMonth 往前推算
	 */
	private void getPatientData(int zystatus, String doctorStr,
			String patientStr, String shiftStr) {
		LogUtil.i("", "status=" + zystatus + ",DrName=" + doctorStr
				+ ",Patient=" + patientStr + ",shift=" + shift);
		progressBar.setVisibility(View.VISIBLE);
		// The window runs from today's 00:00:00 moved by nextMonth with -currentMonth, to today's
		// 23:59:59 moved by nextMonth with -currentMonth and then by nextDay with 7. With
		// currentMonth 3, both ends step back three months and the end is pushed seven days
		// further on.
		long now = System.currentTimeMillis();
		long dayStart = MyTime.getTimeByStr2(MyTime.getDate(now) + " 00:00:00");
		long dayEnd = MyTime.getTimeByStr2(MyTime.getDate(now) + " 23:59:59");
		String startDate = MyTime.getDateTime(MyTime.nextMonth(
				Long.valueOf(dayStart), -currentMonth).longValue());
		String endDate = MyTime.getDateTime(MyTime.nextDay(
				MyTime.nextMonth(Long.valueOf(dayEnd), -currentMonth), 7)
				.longValue());
		b_date = startDate;
		e_date = endDate;
		// The doctor filter sent is always the logged-in role name, which replaces whatever
		// docName held. The zystatus argument and the fields patName and shift fill in the rest of
		// the query.
		docName = StringUtils.getString(BaseApplication.rolename);
		urlGetPatientData = ReqUrl.doctorApi_searchPatientInHospitalByDoctorAndPatient
				+ "?zystatus=" + zystatus
				+ "&ksid=" + BaseApplication.deptId
				+ "&pageNum=" + pageNum
				+ "&doctorStr=" + docName
				+ "&patientStr=" + patName
				+ "&startDate=" + b_date
				+ "&endDate=" + e_date
				+ "&shift=" + shift;
		// All filters are emptied once the URL is built, so each later reload starts without them
		// unless they are set again.
		docName = "";
		patName = "";
		b_date = "";
		e_date = "";
		shift = "";
		// For a first-page load the visible rows are cleared at once, before the reply arrives; an
		// appended page keeps them.
		if ((dataList != null) && (adapter != null) && (!addMore)) {
			dataList.clear();
			adapter.notifyDataSetChanged();
		}
		LogUtil.i(TAG, "urlGetPatientData-------->" + urlGetPatientData);
		sendGetData(urlGetPatientData);
	}

	private void initAvator() {
		// Role "1" gets the nurse image as background; an image URL, when present, is loaded over
		// it.
		if ("1".equals(BaseApplication.roled)) {
			iv_photo.setBackgroundDrawable(getResources().getDrawable(
					R.mipmap.nurse_image));
		}
		if (!TextUtils.isEmpty(BaseApplication.imagUrl)) {
			imageLoader.displayImage(BaseApplication.imagUrl, iv_photo,
					getOptions(), animateFirstListener);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_timeorder_manage);
		x.view().inject(this);
		context = this;
		inflater = LayoutInflater.from(this);
		app = BaseApplication.getApplication();

		tv_top_title.setText("定期随访");
		ibtn_menu.setBackgroundResource(R.mipmap.icon_fh_jt);
		rl_menu.setOnClickListener(this);
		iv_photo.setVisibility(View.GONE);

		initDateTime();
		cb_zhuanzhen.setOnClickListener(this);
		cbSearch.setOnClickListener(this);
		cbAddPatient.setOnClickListener(this);
		roled = BaseApplication.roled;
		tv_top_hospital.setVisibility(View.VISIBLE);
		initAvator();
		mtitlePopupWindow = BaseApplication.getMtitlePopupWindowInstance(this);
		type = 3;
		rbTypeRadio.setOnCheckedChangeListener(this);
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		mListView = listview.getRefreshableView();// 初始化listview

		// BOTH enables a header pull for reloading and a footer pull for the next page; only the
		// footer labels are customised.
		listview.setMode(PullToRefreshBase.Mode.BOTH);
		listview.getLoadingLayoutProxy(false, true).setPullLabel(
				UIUtils.getString(R.string.pull_refresh));
		listview.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				UIUtils.getString(R.string.pull_loading));
		listview.getLoadingLayoutProxy(false, true).setReleaseLabel(
				UIUtils.getString(R.string.pull_putdown));
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A header pull restarts at page 1 and replaces the rows; a footer pull asks for
				// the next page and appends it.
				if (listview.isHeaderShown()) {
					pageNum = 1;
					addMore = false;
				} else {

					pageNum++;
					addMore = true;
				}
				getPatientData(type, docName, patName, shift);
			}
		});

		// 点击条目处理
		mListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

						// The code treats list position 1 as dataList index 0, which skips the
						// header row that the refreshable list counts first.
						clickPatientBean = dataList.get(position - 1);
						currPosition = position - 1;
						Intent intent = new Intent(context,
								PatientInfoActivity.class);

						intent.putExtra("patient_key", clickPatientBean);
						intent.putExtra("index", 1);
						intent.putExtra("patientName", clickPatientBean.name);
						intent.putExtra("ksid", clickPatientBean.ksid);
						// Cleared before leaving, so any menu action afterwards needs a new long
						// press.
						clickPatientBean = null;
						startActivity(intent);
					}

				});

		// 长按事件处理
		mListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// Closes any previous menu first so only one is open; the row is kept for
						// the menu's actions.
						dismissPopuWindow();
						clickPatientBean = dataList.get(position - 1);
						showPopupWindow(parent, view, clickPatientBean);
						// Returning true stops the same touch from also firing the item click.
						return true;
					}
				});

		mListView.setHeaderDividersEnabled(false);
		mListView.setFooterDividersEnabled(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Popups are closed so they are not left attached to a paused window.
		dismissPopuWindow();
		if (mtitlePopupWindow.isShowing()) {
			mtitlePopupWindow.dismiss();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every return to this screen reloads page 1, including after the search, add and detail
		// screens.
		onRefinish();

	}

	/**
	 * 刷新数据
	 */
	private void onRefinish() {
		// Type 3 shows the add-follow-up button and any other type the admission button. Paging
		// restarts at page 1, and the message badge is fetched only for roles other than "1".
		roled = BaseApplication.roled;
		if (type == 3) {
			showInhos(2);
		} else {
			showInhos(1);
		}
		pageNum = 1;
		addMore = false;
		getPatientData(type, docName, patName, shift);
		if (!BaseApplication.roled.equals("1")) {
			initMsg();
		}
	}

	/**
	 * An appended page reuses the adapter and notifies it; a first-page load always builds a new
	 * adapter over dataList. Either way the saved scroll position is restored. A new scroll
	 * listener is set on each call; it saves the first visible row when scrolling stops and closes
	 * the menu on any scroll.
	 */
	private void setAdapterOrNotify() {
		if (addMore) {
			if (adapter == null) {
				adapter = new MyAdapter(dataList);
				mListView.setAdapter(adapter);
				listview.onRefreshComplete();// 加载完刷新
			} else {
				adapter.notifyDataSetChanged();
				listview.onRefreshComplete();// 加载完刷新
			}
		} else {
			if (adapter != null) {
				adapter = null;
			}

			adapter = new MyAdapter(dataList);
			mListView.setAdapter(adapter);
		}
		progressBar.setVisibility(View.GONE);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

					position = mListView.getFirstVisiblePosition();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				dismissPopuWindow();
			}
		});
		mListView.setSelection(position);
	}

	/*
	 * 显示popupwindow弹出窗口
	 */
	private void showPopupWindow(AdapterView<?> parent, View rightView,
			PatientBeanList.PatientBean patientBean) {
		// For consultation rows the two toasts only inform and the method carries on; only a
		// status other than 3 ends it without a menu.
		if ((type == 2) && (patientBean.todoctid != null)
				&& (!patientBean.todoctid.equals(BaseApplication.useid))) {
			ToastShow.toastShow(context, "此患者已经有本科室其他医生接受会诊!您不能再次接受");
		}
		if (type == 2 && (5 == patientBean.nowzt)) {
			ToastShow.toastShow(context, "您已经结束本次会诊!");
		}
		// horizontal is the number of menu cells, one per label, and sets the popup width.
		int horizontal = 0;
		int[] loc = new int[2];
		rightView.getLocationInWindow(loc);// 获得控件在窗口中的坐标
		final View mPopupView = View.inflate(context,
				R.layout.item_popup_patient_gridview, null);
		if (type == 1) {// 科内
			if (patientBean != null && patientBean.nowzt == 4) {
				String[] keNei = { "办理出院", "添加体征", "修改住院", "对他说", "发起会诊", "继续会诊",
						"转移患者", "办理转诊" };
				addPopItem(mPopupView, keNei);
				horizontal = 8;
			} else {
				String[] keNei = { "办理出院", "添加体征", "修改住院", "对他说", "发起会诊", "转移患者",
						"办理转诊" };
				addPopItem(mPopupView, keNei);
				horizontal = 7;
			}

		} else if (type == 2) {// 会诊
			if (patientBean != null && patientBean.nowzt != 3) {
				return;
			}

			String[] keNei = { "接受", "拒绝" };
			addPopItem(mPopupView, keNei);
			horizontal = 2;

		} else if (type == 3) {// 随访
			// Status 8 offers 继续随访 and any other status offers 发起随访; getPopItemClick matches both
			// labels.
			if (patientBean != null && patientBean.nowzt == 8) {
				String[] keNei = { "继续随访" };
				addPopItem(mPopupView, keNei);
			} else {
				String[] keNei = { "发起随访", };
				addPopItem(mPopupView, keNei);
			}
			horizontal = 1;
		}
		// Width is cells times x140; for example, a ward row with status 4 has eight cells, so 8 ×
		// x140. The popup sits a tenth of the row width from the left and one item height above
		// the row's top.
		int itemWidth = (int) getResources().getDimension(R.dimen.x140);
		int itemHeight = (int) getResources().getDimension(R.dimen.x76);
		popupWindow = new PopupWindow(mPopupView, horizontal * itemWidth,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));

		popupWindow.showAtLocation(parent, Gravity.LEFT | Gravity.TOP,
				rightView.getWidth() / 10, loc[1] - itemHeight);
	}

	/**** 编辑会诊 *****/
	private void editConsulation(final int mType) {
		// mType 2 accepts and 3 rejects. Success needs result.status.code 1 and msg "ok";
		// accepting then opens the group chat when the patient has a groupid. Network errors and
		// cancels do nothing, and a malformed reply only prints its stack trace.
		String urlGet = ReqUrl.ROOT_URL
				+ "/Imgive/api/doctorApi_editConsultation.action?"
				+ "doctid="
				+ BaseApplication.dmid
				+ "&uhid="
				+ clickPatientBean.uhid
				+ "&mtype="
				+ mType;// 接受：2 拒绝：3
		LogUtil.d(TAG, "editConsulation:----------- " + urlGet);
		ConnectionUtils.getInstance().sendGetRequest(urlGet,
				new Callback.CommonCallback<String>() {

					@Override
					public void onCancelled(Callback.CancelledException arg0) {
					}

					@Override
					public void onError(Throwable arg0, boolean arg1) {
					}

					@Override
					public void onFinished() {
					}

					@Override
					public void onSuccess(String result) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							JSONObject obj1 = jsonObject
									.getJSONObject("result");
							String data = obj1.getString("data");
							JSONObject obj3 = obj1.getJSONObject("status");
							int msgCode = obj3.getInt("code");
							String msg = obj3.getString("msg");
							if (msgCode == 1 && msg.equals("ok")) {

								if (mType == 2) {
									if (clickPatientBean.groupid != null) {
										JumpUIUtils.jumpGroupChat(context,
												clickPatientBean.groupid,
												"" + clickPatientBean.uhid,
												"jieshuhuizhen");
										ToastShow.toastShow(
												PatientTimeOrderingManageActivity.this, "跳转聊天页面");

									} else {
										ToastShow.toastShow(
												PatientTimeOrderingManageActivity.this, "聊天室未知");

									}

								} else if (mType == 3) {
									ToastShow.toastShow(
											PatientTimeOrderingManageActivity.this,
											"拒绝成功");
								}

							} else {
								ToastShow.toastShow(
										PatientTimeOrderingManageActivity.this, msg);
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
	}

	/**** 点击事件跳转 *****/
	private void getPopItemClick(String itemName) {

		// Actions are chosen by exact label text, so these strings must match the ones built in
		// showPopupWindow. The branches need clickPatientBean set by the long press.
		if (itemName.equals("办理出院")) {
			switchActivity(OutHospitalActivity.class, 0, "");
		} else if (itemName.equals("添加体征") && type != 3) {

			showAddTizhengDialog(clickPatientBean);
		} else if (itemName.equals("修改住院")) {
			Intent intent = new Intent(context, InHospitalActivity.class);
			if (clickPatientBean != null) {
				intent.putExtra("patient", clickPatientBean);
			}
			intent.putExtra("chatType", 4);
			startActivity(intent);
		} else if (itemName.equals("对他说")) {
			JumpUIUtils.jumpSingleChat(this, clickPatientBean.username, "", null);
		} else if (itemName.equals("发起会诊")) {
			// Role "1" may not start a consultation.
			if (BaseApplication.roled.equals("1")) {
				Toast.makeText(this, "您不能发起会诊", Toast.LENGTH_SHORT).show();
				return;
			}

			if (event_flag == 10) {
				showReasonDialog();

			} else if (event_flag == 20) {
				Intent intent = new Intent(context,
						HospitalReferralActivity.class);
				if (clickPatientBean != null) {
					intent.putExtra("clickPatientInfo", clickPatientBean);
				}
				intent.putExtra("chatRoomId", clickPatientBean.id);
				ywtype = 1;
				intent.putExtra("ywtype", 1);

				Toast.makeText(this, "" + clickPatientBean.id,
						Toast.LENGTH_SHORT).show();
				startActivity(intent);
			} else {
				sendConsultation();
			}
		} else if (itemName.equals("继续会诊")) {
			if (clickPatientBean.groupid != null) {
				JumpUIUtils.jumpGroupChat(this, clickPatientBean.groupid, ""
						+ clickPatientBean.uhid, "jieshuhuizhen");
				ToastShow.toastShow(PatientTimeOrderingManageActivity.this,
						"跳转聊天室");

			} else {
				ToastShow.toastShow(PatientTimeOrderingManageActivity.this,
						"聊天室未知");

			}

		} else if (itemName.equals("转移患者")) {
			switchActivity(ShiftPatientsActivity.class, type, "");
		} else if (itemName.equals("办理转诊")) {
			Intent intent = new Intent(context,
					HospitalReferralActivity.class);
			if (clickPatientBean != null) {
				intent.putExtra("clickPatientInfo", clickPatientBean);
			}
			ywtype = 2;
			intent.putExtra("ywtype", 2);
			startActivity(intent);
		} else if (itemName.equals("接受")) {
			editConsulation(2);

		} else if (itemName.equals("拒绝")) {
			editConsulation(3);

		} else if (itemName.equals("发起随访")) {
			// A patient with a follow-up doctor can only be followed by that doctor; a null
			// callDoctid lets anyone go ahead.
			if ((clickPatientBean.callDoctid != null)
					&& (!BaseApplication.useid
							.equals(clickPatientBean.callDoctid))) {
				Toast.makeText(context, "仅能对自己的患者进行随访", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			Intent intent = new Intent(context, SuiFangMsgActivity.class);
			if (clickPatientBean != null) {
				intent.putExtra(SuiFangMsgActivity.SUIFANG_MSG,
						clickPatientBean);
			}
			startActivity(intent);
		} else if (itemName.equals("继续随访")) {
			if ((clickPatientBean.callDoctid != null)
					&& (!BaseApplication.useid
							.equals(clickPatientBean.callDoctid))) {
				Toast.makeText(context, "仅能对自己的患者继续随访",
						Toast.LENGTH_SHORT).show();
				return;
			}
			NativeMethodUtils.jumpChatActivity(context, clickPatientBean);

		} else if (itemName.equals("结束随访")) {
			if ((clickPatientBean.callDoctid != null)
					&& (!BaseApplication.useid
							.equals(clickPatientBean.callDoctid))) {
				Toast.makeText(context, "仅能对自己的患者结束随访",
						Toast.LENGTH_SHORT).show();
				return;
			}
			Toast.makeText(context, "请到随访管理结束随访", Toast.LENGTH_SHORT).show();

		} else if (itemName.equals("移除患者")) {
			// Unlike the checks above, a null callDoctid also blocks removal, because equals with
			// null returns false.
			if (!BaseApplication.useid.equals(clickPatientBean.callDoctid)) {
				ToastShow.toastShow(context, "您不是随访医生，不能删除！");
				return;
			}
			isType = 3;
			showDelDialog();

		} else if (itemName.equals("添加血糖") && type == 3) {// 随访

			showXtDialog();
		} else if (itemName.equals("添加血压")) {
			showXyDialog();
		}

	}

	/**** 条件转换显示俩 *****/
	private void showInhos(int mode) {
		// Mode 1 shows the admission label and icon, and mode 2 the add-follow-up ones; callers
		// here pass only these two. The bounds must be set because setCompoundDrawables does not
		// size the drawable itself.
		Drawable drawable = null;
		if (mode == 1) {
			cbAddPatient.setText(R.string.admission);
			drawable = UIUtils.getDrawable(R.mipmap.icon_zhuyuan);
		} else if (mode == 2) {
			cbAddPatient.setText(R.string.add_follow);
			drawable = UIUtils.getDrawable(R.mipmap.icon_addsuifang);
		}

		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		cbAddPatient.setCompoundDrawables(drawable, null, null, null);
	}

	/***** 内部类 *****/
	private class MyAdapter extends ListViewBaseAdapter {

		public MyAdapter(List data) {
			super(data);
		}

		/**
		 * Rows are recycled through ViewHolder, so every branch sets visibility again instead of
		 * relying on how the row was inflated. Each row reads the outer dataList by index. Type 3
		 * shows the follow-up date from outhostime and status labels for nowzt 6 to 9; types 1 and
		 * 2 show the date from inhostime.
		 */
		@Override
		public View getView(int arg0, View convertView, ViewGroup arg2) {

			ViewHolder mHolder;
			if (convertView == null) {

				convertView = View.inflate(context,
						R.layout.item_patient_timeorder_list, null);
				mHolder = new ViewHolder(convertView);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			PatientBeanList.PatientBean patientBean = null;
			String date1 = "";
			String date2 = "";
			patientBean = PatientTimeOrderingManageActivity.this.dataList.get(arg0);

			mHolder.tvUserName.setText(patientBean.username);// 操作医生
			mHolder.tvBedNum.setText(patientBean.bednumber);// 床号
			mHolder.tvPatientNo.setText(patientBean.inhosnumber);// 患者住院号
			mHolder.tvPatientName.setText(patientBean.name);// 名字

			// Rows with dmstatus "是" show the name in red, and all others in grey.
			if (patientBean.dmstatus != null
					&& patientBean.dmstatus.equals("是")) {
				mHolder.tvPatientName.setTextColor(getResources().getColor(
						R.color.red));
			} else {
				mHolder.tvPatientName.setTextColor(Color.parseColor("#757575"));
			}

			if ("2".equals(patientBean.sex)) {
				mHolder.tvGender.setText(R.string.female);// 女
			} else if ("1".equals(patientBean.sex)) {
				mHolder.tvGender.setText(R.string.male);// 男
			} else {
				mHolder.tvGender.setText("");// 其它
			}

			// An age of "0" or empty shows nothing; otherwise NativeMethodUtils formats it.
			if (StringUtils.getString(patientBean.age).equals("0")
					|| StringUtils.getString(patientBean.age).equals("")) {
				mHolder.tvAge.setText("");// 年龄
			} else {
				mHolder.tvAge.setText(" " + NativeMethodUtils.getAgeStr(patientBean.age));// 年龄
			}

			// nowzt is used directly as an index into MyConstant.zystatus, so it must fall within
			// that array.
			mHolder.tvCurrStatus.setText(MyConstant.zystatus[patientBean.nowzt]);// 入院状态

			mHolder.tvDoctor.setVisibility(View.GONE);
			if (type == 3) {
				mHolder.tvDoctor.setText(patientBean.callDoctname);
			} else {
				mHolder.tvDoctor.setText(patientBean.doctname);
			}
			// A time of 0 means unset and leaves the date text empty.
			if (patientBean.inhostime != 0) {
				date1 = MyTime.getDate(patientBean.inhostime);
			}
			if (type == 3) {
				if (patientBean.outhostime != 0) {
					date2 = MyTime.getDate(patientBean.outhostime);
				}
			}
			if (type == 2) {// 会诊专有字段
				mHolder.tvUserName.setVisibility(View.GONE);
				mHolder.tvPatientNo.setVisibility(View.GONE);
				mHolder.tvBedNum.setVisibility(View.GONE);
				mHolder.tv_consultation_status.setVisibility(View.VISIBLE);
				mHolder.tv_inHospital_ks.setVisibility(View.VISIBLE);
				mHolder.tv_inHospital_yy.setVisibility(View.VISIBLE);
				// 会诊状态；转诊科室；转诊医院
				if (patientBean.oldDoctorName != null) {
					mHolder.tvDoctor.setText(patientBean.oldDoctorName);// 操作医生
				}
				mHolder.tv_inHospital_ks
						.setText(StringUtils.getString(patientBean.ksname));
				mHolder.tv_inHospital_yy
						.setText((StringUtils.getString(patientBean.hospitalname)));
				if (patientBean.nowzt == 3) {
					mHolder.tv_consultation_status.setText(R.string.daihz);
				} else if (patientBean.nowzt == 4) {
					mHolder.tv_consultation_status
							.setText(R.string.huizhenzhong);
				} else if (patientBean.nowzt == 5) {
					mHolder.tv_consultation_status.setText(R.string.huizhenjs);
				}
				mHolder.tvCreateDate.setText(date1);
			} else if (type == 3) {
				mHolder.tv_consultation_status.setVisibility(View.VISIBLE);
				mHolder.tvPatientNo.setVisibility(View.GONE);
				mHolder.tvBedNum.setVisibility(View.GONE);
				if (patientBean.nowzt == 7) {
					mHolder.tv_consultation_status.setText(R.string.daisuifang);
				} else if (patientBean.nowzt == 8) {
					mHolder.tv_consultation_status.setText(R.string.suifangzhong);
				} else if (patientBean.nowzt == 9) {
					mHolder.tv_consultation_status.setText(R.string.suifangjs);
				} else if (patientBean.nowzt == 6) {
					mHolder.tv_consultation_status.setText(R.string.weisf);
				} else {
					mHolder.tv_consultation_status.setText("");
				}

				// 拼接随访类型
				StringBuffer sb = new StringBuffer();
				if (StringUtils.getString(patientBean.oldtype).equals("1")) {
					sb.append("老年人\n");
				}
				if (StringUtils.getString(patientBean.bloodtype).equals("1")) {
					sb.append("糖尿病\n");
				}
				if (StringUtils.getString(patientBean.presstype).equals("1")) {
					sb.append("高血压\n");
				}
				String pro = "";
				if (sb.length() != 0) {
					pro = sb.toString().substring(0, sb.lastIndexOf("\n"));
				}

				mHolder.tv_consultation_hospital.setText(pro);
				mHolder.tvCreateDate.setText(date2);

			} else if (type == 1) {// 科内专有字段
				mHolder.tv_consultation_status.setVisibility(View.GONE);
				mHolder.tv_inHospital_ks.setVisibility(View.GONE);
				mHolder.tv_inHospital_yy.setVisibility(View.GONE);
				mHolder.tvBedNum.setGravity(Gravity.CENTER);
				mHolder.tvPatientNo.setVisibility(View.VISIBLE);
				mHolder.tvUserName.setVisibility(View.VISIBLE);
				mHolder.tvCreateDate.setText(date1);
			}

			return convertView;
		}
	}

	/**
	 * Filled by xUtils injection against the row root, so every id must exist in
	 * item_patient_timeorder_list.
	 */
	class ViewHolder {

		@ViewInject(R.id.tv_username)
		TextView tvUserName;// 操作医生

		@ViewInject(R.id.tv_createDate)
		TextView tvCreateDate;// 时间

		@ViewInject(R.id.tv_gender)
		TextView tvGender;// 性别

		@ViewInject(R.id.tv_doctor)
		TextView tvDoctor;// 主治医生、接诊医生、随访医生

		@ViewInject(R.id.tv_patientName)
		TextView tvPatientName; // 患者姓名

		@ViewInject(R.id.tv_patientNo)
		TextView tvPatientNo; // 住院号

		@ViewInject(R.id.tv_currStatus)
		TextView tvCurrStatus;// 当前状态

		@ViewInject(R.id.tv_age)
		TextView tvAge; // 年龄

		@ViewInject(R.id.tv_bedNum)
		TextView tvBedNum;// 床号NO.

		// 会诊专有
		@ViewInject(R.id.tv_consultation_status)
		TextView tv_consultation_status;// 会诊状态

		@ViewInject(R.id.tv_consultation_hospital)
		TextView tv_consultation_hospital;// 转入医院-疾病诊断

		@ViewInject(R.id.tv_inHospital_ks)
		TextView tv_inHospital_ks;// 转入科室

		@ViewInject(R.id.tv_inHospital_yy)
		TextView tv_inHospital_yy;// 转入医院

		public ViewHolder(View root) {
			x.view().inject(this, root);
		}

	}

	private void initMsg() {
	}

	private void parseJson(String json) {
		// The Gson date format must match the server's date text. Each PatientBeanIntl becomes a
		// PatientBean, the page is appended to dataList, and then all of dataList is sorted by
		// outhostime ascending, so on appended pages earlier rows can move.
		Gson gson = new GsonBuilder().setDateFormat("MMM dd, yyyy h:mm:ss a")
				.create();
		List<PatientBeanIntl> temp = new ArrayList<PatientBeanIntl>();
		temp = gson.fromJson(json, new TypeToken<ArrayList<PatientBeanIntl>>() {
		}.getType());

		if (patientBeanList == null) {
			patientBeanList = new PatientBeanList();
		} else {
			patientBeanList.data.clear();
		}
		for (PatientBeanIntl pt : temp) {
			patientBeanList.data.add(new PatientBeanList.PatientBean(pt));
		}

		dataList.addAll(patientBeanList.data);
		Comparator<PatientBeanList.PatientBean> comparator = new Comparator<PatientBeanList.PatientBean>() {
			@Override
			public int compare(PatientBeanList.PatientBean lhs, PatientBeanList.PatientBean rhs) {
				try {
					// Only the sign of the long difference is returned, so it is never cut down to
					// an int; for example, 5000 against 3000 gives 1.
					long i = lhs.outhostime - rhs.outhostime;
					if (i == 0) {
						return 0;
					} else {
						return i >= 0 ? 1 : -1;
					}
				} catch (Exception e) {

				}
				return 0;
			}
		};
		Collections.sort(dataList, comparator);
	}

	/**
	 * 解析科室信息
	 * 
	 * @param json
	 */
	private void parseDeptJson(String json) {
		// Starts with the placeholder, then adds each ksname in reply order; an empty or missing
		// data list leaves only the placeholder.
		DeptBeanList deptBeanList = new Gson()
				.fromJson(json, DeptBeanList.class);
		deptsList.clear();
		deptsList.add(UIUtils.getString(R.string.SelectDepartmentPlease));// 无科室
		if ((deptBeanList.data != null) && (deptBeanList.data.size() > 0)) {
			for (int i = 0; i < deptBeanList.data.size(); i++) {
				deptsList.add(deptBeanList.data.get(i).ksname);
			}
		}
	}

	/**
	 * When 1, switchActivity2 with chatType 2 sets the row's rksid to the current department.
	 */
	private int isReceiverCons = 0;
	private int isType = 0;// 移除患者删除状态
	/**
	 * One-based page requested. It is reset to 1 on tab changes, header pulls and resume, and
	 * increased by footer pulls.
	 */
	private int pageNum = 1;

	private void sendConsultation() {
		// Opens the referral screen as a consultation, with ywtype 1.
		Intent intent = new Intent(context, HospitalReferralActivity.class);
		if (clickPatientBean != null) {
			intent.putExtra("clickPatientInfo", clickPatientBean);
		}
		ywtype = 1;
		intent.putExtra("ywtype", 1);
		startActivity(intent);

	}

	/****
	 * 获取消息id
	 *
	 * @param chatroomId
	 *            聊天室id
	 */
	private void getMsgId(final String chatroomId) {
		// First step of accepting a chat-room invite. It reads result.data as a JSON object, takes
		// its id, and passes it with the room id to acceptEnterChatRoom.
		Map<String, String> map = new HashMap<>();
		map.put("chatroomId", chatroomId);
		map.put("toId", BaseApplication.dmid);
		LogUtil.d(TAG, "----获取msgidchatroomId:" + chatroomId + "toId:"
				+ BaseApplication.dmid + "hzId:" + clickPatientBean.uhid);
		String mgetMsgIdUrl = "";
		ConnectionUtils.getInstance().xutilsGet(mgetMsgIdUrl, map,
				new Callback.CommonCallback<String>() {
					@Override
					public void onSuccess(String s) {
						try {
							JSONObject jsonObject1 = new JSONObject(s);
							JSONObject jsonObject = jsonObject1
									.getJSONObject("result");
							String data = jsonObject.getString("data");
							JSONObject jsonObject2 = jsonObject
									.getJSONObject("status");
							int msgCode = jsonObject2.getInt("code");
							String msg = jsonObject2.getString("msg");
							if (msgCode == 1 && msg.equals("ok")) {
								JSONObject jsonObject3 = new JSONObject(data);
								int id = jsonObject3.getInt("id");
								Toast.makeText(PatientTimeOrderingManageActivity.this, id + "",
										Toast.LENGTH_SHORT).show();
								LogUtil.d(TAG, "---返回chatInviteMsgId");
								acceptEnterChatRoom(chatroomId, id + "");

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onError(Throwable throwable, boolean b) {

					}

					@Override
					public void onCancelled(Callback.CancelledException e) {

					}

					@Override
					public void onFinished() {

					}
				});
	}

	/**
	 * 接受进入聊天室
	 */
	private void acceptEnterChatRoom(final String chatRoomId,
			String chatInviteMsgId) {
		// Sends the doctor, room, invite-message and patient ids. Code 1 with msg "ok" continues
		// to jumpToChatRoom, and anything else shows a failure toast. Needs clickPatientBean set.
		Map<String, String> map = new HashMap<>();
		map.put("doctorId", BaseApplication.dmid);
		map.put("id", chatRoomId);
		map.put("chatInviteMsgId", chatInviteMsgId);
		map.put("hzId", "" + clickPatientBean.uhid);
		Log.d(TAG, "---------接受acceptEnterChatRoom: hzId----"
				+ clickPatientBean.uhid);
		ConnectionUtils.getInstance().xutilsGet("", map,
				new Callback.CommonCallback<String>() {
					@Override
					public void onSuccess(String s) {
						LogUtil.d(TAG, "---------接受成功" + s);
						try {
							JSONObject jsonObject1 = new JSONObject(s);
							JSONObject jsonObject = jsonObject1
									.getJSONObject("result");
							String data = jsonObject.getString("data");
							JSONObject jsonObject2 = jsonObject
									.getJSONObject("status");
							int msgCode = jsonObject2.getInt("code");
							String msg = jsonObject2.getString("msg");
							Log.d(TAG, "onSuccess: 解析完成");
							if (msgCode == 1 && msg.equals("ok")) {
								Toast.makeText(PatientTimeOrderingManageActivity.this,
										"接受会诊 ", Toast.LENGTH_SHORT).show();
								jumpToChatRoom("" + chatRoomId);
							} else {
								Toast.makeText(PatientTimeOrderingManageActivity.this,
										"数据失败", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(Throwable throwable, boolean b) {

					}

					@Override
					public void onCancelled(Callback.CancelledException e) {

					}

					@Override
					public void onFinished() {

					}
				});
	}

	private void jumpToChatRoom(String chatRoomId) {
	}

	private void patientVisitApi_createVisit(final String chatid) {
		// Shows the spinner and hides it on success or error. On code 1 with "ok" it opens a
		// single chat with the patient's username tagged "jieshusuifang"; otherwise it shows the
		// server message.
		progressBar.setVisibility(View.VISIBLE);
		String urlGet = ReqUrl.patientVisitApi_createVisit + "?doctid="
				+ BaseApplication.useid + "&pihid=" + chatid;
		LogUtil.d(TAG, "----获取patientVisitApi_createVisit:" + urlGet);
		ConnectionUtils.getInstance().sendGetRequest(urlGet,
				new Callback.CommonCallback<String>() {
					@Override
					public void onSuccess(String s) {
						progressBar.setVisibility(View.GONE);

						try {
							JSONObject jsonObject1 = new JSONObject(s);
							JSONObject jsonObject = jsonObject1
									.getJSONObject("result");
							String data = jsonObject.getString("data");
							JSONObject jsonObject2 = jsonObject
									.getJSONObject("status");
							int msgCode = jsonObject2.getInt("code");
							String msg = jsonObject2.getString("msg");
							if (msgCode == 1 && msg.equals("ok")) {
								JumpUIUtils
										.jumpSingleChat(
												PatientTimeOrderingManageActivity.this,
												clickPatientBean.username, "",
												"jieshusuifang");

							} else {
								ToastShow.toastShow(
										PatientTimeOrderingManageActivity.this, msg);
								return;
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(Throwable throwable, boolean b) {
						progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onCancelled(Callback.CancelledException e) {

					}

					@Override
					public void onFinished() {

					}
				});
	}

	private void patientVisitApi_removeVisit(final String chatid) {
		// Sends dmid as the doctor id and chatid as the visit id. On success the whole list
		// reloads from page 1 through onRefinish.
		progressBar.setVisibility(View.VISIBLE);
		String urlGet = ReqUrl.patientVisitApi_closeVisit + "?doctid="
				+ BaseApplication.dmid + "&id=" + chatid;
		LogUtil.d(TAG, "----获取patientVisitApi_closeVisit:" + urlGet);

		ConnectionUtils.getInstance().sendGetRequest(urlGet,
				new Callback.CommonCallback<String>() {
					@Override
					public void onSuccess(String s) {
						progressBar.setVisibility(View.GONE);

						try {
							JSONObject jsonObject1 = new JSONObject(s);
							JSONObject jsonObject = jsonObject1
									.getJSONObject("result");
							String data = jsonObject.getString("data");
							JSONObject jsonObject2 = jsonObject
									.getJSONObject("status");
							int msgCode = jsonObject2.getInt("code");
							String msg = jsonObject2.getString("msg");
							if (msgCode == 1 && msg.equals("ok")) {

								onRefinish();
							} else {
								ToastShow.toastShow(
										PatientTimeOrderingManageActivity.this, msg);
								return;
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(Throwable throwable, boolean b) {
						progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onCancelled(Callback.CancelledException e) {

					}

					@Override
					public void onFinished() {

					}
				});
	}

	/**** 发起会诊的理由 *****/
	private void showReasonDialog() {
		// Its confirm sends a reject through editConsulation(3) and then closes the dialog; the
		// dialog is kept in deleteDialog so the click can check it is still showing.
		deleteDialog = new DeleteDialog(this);
		deleteDialog.setContentView(R.layout.outside_dialog);
		dialog_confirm = (Button) deleteDialog
				.findViewById(R.id.dialog_confirm);
		dialog_cancel = (Button) deleteDialog.findViewById(R.id.dialog_cancel);
		ed_reason = (EditText) deleteDialog.findViewById(R.id.ed_liyou);

		dialog_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editConsulation(3);
				String liyou = ed_reason.getText().toString().trim();
				if ((deleteDialog != null) && (deleteDialog.isShowing())) {
					deleteDialog.dismiss();
				}
			}
		});
		deleteDialog.show();
	}

	private void showDelDialog() {
		// The text and the confirm action depend on isType: 1 confirms starting a follow-up and
		// opens ChatDetailActivity, and 3 confirms removal through delPatient. Touching outside
		// does not close it, and cancel resets isType to 0.
		final DeleteDialog dialog = new DeleteDialog(this);
		dialog.setContentView(R.layout.layout_dialog);
		dialog.setCanceledOnTouchOutside(false);
		this.mConfirm = ((Button) dialog
				.findViewById(R.id.dialog_confirm));
		this.mCancel = ((Button) dialog
				.findViewById(R.id.dialog_cancel));
		this.content = ((TextView) dialog.findViewById(R.id.content));
		if (this.isType == 1) {
			this.content.setText("是否确认对" + this.clickPatientBean.name + "发起随访");
		} else if (this.isType == 3) {
			this.content.setText("是否移除患者-" + this.clickPatientBean.name);
		}
		this.mConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isType == 1) {
					/****** 发起随访 *****/
					switchActivity2(ChatDetailActivity.class, 3);
				} else if (isType == 3) {
					delPatient();
				}
				dialog.dismiss();

			}
		});
		this.mCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isType = 0;
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity close the long-press menu before normal handling.
		if ((popupWindow != null) && (popupWindow.isShowing())) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		return super.onTouchEvent(event);

	}

	public void getChatRoom() {
		// Wires the btn_chatRoom button to open ChatRoomActivity.
		findViewById(R.id.btn_chatRoom).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(
								PatientTimeOrderingManageActivity.this,
								ChatRoomActivity.class));
					}
				});
	}

	private void getsendChatRoom() {
		// Wires the btn_send_chatRoom button to open SendChatRoomActivity.
		findViewById(R.id.btn_send_chatRoom).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								PatientTimeOrderingManageActivity.this,
								SendChatRoomActivity.class);
						startActivity(intent);
					}
				});
	}

	private int flag_reqestCode = -1;
	/**
	 * Tab of the add dialog: 0 for blood sugar, 1 for blood pressure, 2 for temperature. It also
	 * picks the Bluetooth argument and the onActivityResult branch.
	 */
	private int index_add = 0;

	/**
	 * Rebuilt by switchActivity3 from dataList in display order.
	 */
	private List<String> uidList = new ArrayList<>();
	/**
	 * Copies the selected row into a PatientInfo extra, taking hospitalid from the app rather than
	 * the row, and then clears clickPatientBean. With no selection only chatType, type and isInhos
	 * are sent.
	 */
	private void switchActivity(Class<?> cls, int chatType, String key) {
		Intent intent = new Intent(context, cls);
		if (clickPatientBean != null) {
			PatientInfo patientInfo = new PatientInfo();
			patientInfo.uid = clickPatientBean.uid + "";
			patientInfo.username = clickPatientBean.username;
			patientInfo.hospitalid = BaseApplication.hospitalid;

			patientInfo.mobile = clickPatientBean.mobile;
			patientInfo.bednumber = clickPatientBean.bednumber;
			patientInfo.inhosnumber = clickPatientBean.inhosnumber;

			patientInfo.inhostime = clickPatientBean.inhostime;
			patientInfo.outhostime = clickPatientBean.outhostime;
			patientInfo.name = clickPatientBean.name;

			patientInfo.sex = clickPatientBean.sex;

			// If reading age throws, the extra falls back to "0".
			try {
				patientInfo.age = clickPatientBean.age;
			} catch (Exception e) {
				e.printStackTrace();
				patientInfo.age = "0";
			}

			patientInfo.province = clickPatientBean.province;
			patientInfo.location = clickPatientBean.location;
			patientInfo.email = clickPatientBean.email;
			patientInfo.doctor = clickPatientBean.doctname;
			patientInfo.doctid = clickPatientBean.doctid;

			patientInfo.head = clickPatientBean.head;
			patientInfo.zyid = clickPatientBean.zyid;
			patientInfo.uhid = clickPatientBean.uhid;
			patientInfo.currDept = clickPatientBean.ksname;
			patientInfo.zystatus = clickPatientBean.zystatus;

			patientInfo.oldtype = clickPatientBean.oldtype;
			patientInfo.bloodtype = clickPatientBean.bloodtype;
			patientInfo.presstype = clickPatientBean.presstype;

			intent.putExtra("clickPatientInfo", patientInfo);
			clickPatientBean = null;
		}
		intent.putExtra("chatType", chatType);
		intent.putExtra("type", type);

		intent.putExtra("isInhos", key);
		startActivity(intent);
	}

	/**** 发起会诊跳转 *****/
	private void switchActivity2(Class<?> cls, int chatType) {
		// Passes the row as it is, which may be null when called from the add button. isKeWai is 1
		// only for type 4, and the PATIENTMANAGER2INHOSPITAL extra is 10 for type 1, 11 for type 3
		// and absent otherwise.
		Intent intent = new Intent(context, cls);
		intent.putExtra("clickPatientBean", clickPatientBean);
		intent.putExtra("chatType", chatType);
		if (type == 4) {
			intent.putExtra("isKeWai", 1);
		} else {
			intent.putExtra("isKeWai", 0);
		}

		if (chatType == 2) {
			if (isReceiverCons == 1) {
				clickPatientBean.rksid = BaseApplication.deptId;
			}
		}
		// 传入住院标识
		if (type == 1) {
			intent.putExtra(PATIENTMANAGER2INHOSPITAL, 10);
		} else if (type == 3) {
			intent.putExtra(PATIENTMANAGER2INHOSPITAL, 11);
		}
		intent.putExtra("index", 1);
		clickPatientBean = null;
		startActivity(intent);
	}

	private void switchActivity3(Class<?> cls) {
		// Sends every row's uid in list order together with currPosition, the clicked row's index
		// in that list; needs clickPatientBean set.
		Intent intent = new Intent(context, cls);
		uidList.clear();
		for (int i = 0; i < dataList.size(); i++) {
			uidList.add(dataList.get(i).uid + "");
		}

		intent.putExtra("uidList", (Serializable) uidList);
		intent.putExtra("currPosition", currPosition);
		intent.putExtra("index", 1);
		intent.putExtra("patientName", clickPatientBean.name);
		intent.putExtra("ksid", clickPatientBean.ksid);
		clickPatientBean = null;
		startActivity(intent);
	}

	/**
	 * 显示添加体征信息的dialog
	 *
	 * @param clickPatientBeanSelect
	 */
	private void showAddTizhengDialog(final PatientBeanList.PatientBean clickPatientBeanSelect) {
		// A null row stops with a toast. The dialog state is reset first: sugar tab, no arm
		// chosen, test type "1", description 0. The three parts share one save button, whose
		// action follows index_add. The date shown comes from mYear, mMonth and mDay, which are
		// not reset here, so the last chosen date is kept.
		if (clickPatientBeanSelect == null) {
			ToastUtil.showToast("请选中患者");
			return;
		}
		descriptionType = 0;
		index_add = 0;
		lrarm = -1;
		testType = "1";
		final AlertDialog addDialog = new AlertDialog.Builder(context).create();
		View view = View.inflate(context, R.layout.patient_manage_view_adds,
				null);
		view.setBackgroundColor(Color.TRANSPARENT);
		final RadioGroup title_group = (RadioGroup) view
				.findViewById(R.id.radio_title);
		final Button save_btn = (Button) view.findViewById(R.id.save_btn);
		Button cancel_btn = (Button) view.findViewById(R.id.cancel_btn);
		final LinearLayout add_sugar_part_view = (LinearLayout) view
				.findViewById(R.id.add_xt_part_view);
		final LinearLayout tv_blood_type = (LinearLayout) view
				.findViewById(R.id.tv_blood_type);
		final LinearLayout add_xy_part_view = (LinearLayout) view
				.findViewById(R.id.add_xy_part_view);
		final LinearLayout ll_tw_add = (LinearLayout) view
				.findViewById(R.id.ll_tw_add);
		final ScrollerNumberPicker mpicker = (ScrollerNumberPicker) view
				.findViewById(R.id.picker);
		final MyDialogTimePicker timePicker = (MyDialogTimePicker) view
				.findViewById(R.id.timePicker);
		// 蓝牙

		ImageView img_bluetooth = (ImageView) view
				.findViewById(R.id.img_bluetooth);
		final TextView tvDate = (TextView) view.findViewById(R.id.tv_date);

		updateDateDisplay(tvDate);
		tvDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePicker(tvDate);
			}
		});

		// The Bluetooth button is offered only to roles "1" and "2".
		boolean isNurse = "1".equals(BaseApplication.roled)
				|| "2".equals(BaseApplication.roled);
		if (isNurse) {
			img_bluetooth.setVisibility(View.VISIBLE);
		} else {
			img_bluetooth.setVisibility(View.GONE);
		}

		img_bluetooth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The time is mDate plus the picker's hour and minute and the current second, each
				// padded to two digits; hour 8, minute 5 and second 9 give mDate followed by "
				// 08:05:09".
				testTime = MyTime.getTimeByStr2(String.format(mDate
						+ " %02d:%02d:%02d", timePicker.getCurrentHour(),
						timePicker.getCurrentMinute(),
						DateTimeUtils.getSecond(System.currentTimeMillis())));
				PatientBean bean = new PatientBean();
				bean.sex = clickPatientBeanSelect.sex;
				bean.age = clickPatientBeanSelect.age;
				bean.bednumber = clickPatientBeanSelect.bednumber;
				bean.inhosnumber = clickPatientBeanSelect.inhosnumber;
				bean.name = clickPatientBeanSelect.name;

				// The third argument follows the chosen tab: 1 from the sugar tab, 2 from pressure
				// and 3 from temperature. Pressure also needs an arm chosen first, and the dialog
				// stays open if none is.
				switch (index_add) {
				case 0:
					NativeMethodUtils.openBlueeActivity(
							PatientTimeOrderingManageActivity.this, bean,
							1);
					break;
				case 1:
					if (lrarm == -1) {
						ToastUtil.showToast("请选择监测部位");
						return;
					}
					NativeMethodUtils.openBlueeActivity(
							PatientTimeOrderingManageActivity.this, bean,
							2);
					break;

				case 2:
					NativeMethodUtils.openBlueeActivity(
							PatientTimeOrderingManageActivity.this, bean,
							3);
					break;
				default:
					break;
				}
				addDialog.dismiss();
			}
		});

		add_sugar_part_view.setVisibility(View.VISIBLE);
		tv_blood_type.setVisibility(View.VISIBLE);
		add_xy_part_view.setVisibility(View.GONE);
		ll_tw_add.setVisibility(View.GONE);

		String clr;
		String xingbie;
		// Sex "2" is shown as ♀ in pink and anything else as ♂ in blue; sex must not be null here.
		if (clickPatientBeanSelect.sex.equals("2")) {
			clr = "#F14794";
			xingbie = "♀";
		} else {
			clr = "#467AB8";
			xingbie = "♂";
		}

		// Built as HTML so only the sex mark and age take the colour.
		String bed = clickPatientBeanSelect.bednumber + "床  "
				+ clickPatientBeanSelect.name + "  <font color='" + clr + "'>"
				+ xingbie
				+ StringUtils.getString(clickPatientBeanSelect.age)
				+ "</font>  "
				+ StringUtils.getString(clickPatientBeanSelect.inhosnumber);
		TextView tv_bed_num = (TextView) view.findViewById(R.id.tv_bed_num);
		tv_bed_num.setText(Html.fromHtml(bed));

		final EditText et_temperature = (EditText) view
				.findViewById(R.id.et_temperature);

		final Spinner et_spiner = (Spinner) view.findViewById(R.id.et_spiner);
		et_spiner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
											   View view, int position, long id) {
						// Position 0 maps to "2" and 1 to "1", which swaps the first two; from
						// position 2 on the type is position plus one, so position 2 gives "3".
						if (position == 0) {
							testType = "2";
						} else if (position == 1) {
							testType = "1";
						} else {
							testType = "" + (position + 1);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		String[] xuanxiang = getResources().getStringArray(R.array.xuanxiang);
		SpinnerAdapterMe mSpinnerAdapter = new SpinnerAdapterMe(this, xuanxiang);
		et_spiner.setAdapter(mSpinnerAdapter);

		// 手臂
		RadioGroup rg_arm = (RadioGroup) view.findViewById(R.id.rg_arm);

		final EditText ed_high = (EditText) view.findViewById(R.id.ed_high);
		final EditText ed_low = (EditText) view.findViewById(R.id.ed_low);
		final EditText ed_heart_rate = (EditText) view
				.findViewById(R.id.ed_heart_rate);
		// 左右胳膊
		rg_arm.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_left:
					lrarm = 0;
					break;

				case R.id.rb_right:
					lrarm = 1;
					break;
				default:
					break;
				}

			}
		});

		mpicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
			@Override
			public void endSelect(int id, String text) {
				// The picker index matches BaseApplication.subTypeList order, because the picker
				// is filled from that list below.
				subtype_bluetooth = BaseApplication.subTypeList.get(id)
						.getSubtype();
			}

			@Override
			public void selecting(int id, String text) {
			}
		});

		final EditText et_blood_sugar = (EditText) view
				.findViewById(R.id.et_blood_sugar);
		ArrayList<String> list = new ArrayList<String>();

		// The default subtype comes from the current hour and minute. select counts the entries
		// before the first match, so when nothing matches it equals the list size.
		subtype_bluetooth = NativeMethodUtils.getSubType(
				DateTimeUtils.getHour(), DateTimeUtils.getMinute());
		int select = 0;
		if (BaseApplication.subTypeList != null) {
			for (SubTypeBean bean : BaseApplication.subTypeList) {
				list.add(bean.getTitle());
			}

			for (SubTypeBean bean : BaseApplication.subTypeList) {
				if (bean.subtype == subtype_bluetooth) {
					break;
				}
				select++;
			}
		}
		mpicker.setData(list);
		mpicker.setDefault(select);

		final Spinner et_description = (Spinner) view
				.findViewById(R.id.et_description);
		et_description.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// NativeMethodUtils maps the spinner position to the description code that
				// isAddSugar later checks and that is stored on the sugar record.
				descriptionType = NativeMethodUtils.getStateSelect(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		String[] description = getResources()
				.getStringArray(R.array.description);
		SpinnerAdapterMe mSpinnerAdapter2 = new SpinnerAdapterMe(this,
				description);
		et_description.setAdapter(mSpinnerAdapter2);

		// The sugar tab is checked before the listener is set, so this first check does not fire
		// it; index_add is already 0.
		title_group.check(R.id.rb_surgar_add);
		title_group
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkid) {
						switch (checkid) {
						case R.id.rb_surgar_add:
							index_add = 0;
							add_sugar_part_view.setVisibility(View.VISIBLE);
							tv_blood_type.setVisibility(View.VISIBLE);
							add_xy_part_view.setVisibility(View.GONE);
							ll_tw_add.setVisibility(View.GONE);
							break;
						case R.id.rb_surgar_eat:
							index_add = 2;
							add_sugar_part_view.setVisibility(View.GONE);
							tv_blood_type.setVisibility(View.GONE);
							add_xy_part_view.setVisibility(View.GONE);
							ll_tw_add.setVisibility(View.VISIBLE);
							break;
						case R.id.rb_surgar_yj:
							index_add = 1;
							add_sugar_part_view.setVisibility(View.GONE);
							tv_blood_type.setVisibility(View.GONE);
							add_xy_part_view.setVisibility(View.VISIBLE);
							ll_tw_add.setVisibility(View.GONE);
							break;

						default:
							break;
						}

					}
				});

		save_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (index_add) {
				case 0:

					// Text that does not parse becomes 0 and is judged like any value; a rejected
					// value clears the field and keeps the dialog open.
					String sugarText = et_blood_sugar.getText().toString().trim();
					float bloodSugarValue = 0;
					try {
						bloodSugarValue = Float.parseFloat(sugarText);
					} catch (Exception e) {
						bloodSugarValue = 0;
						e.printStackTrace();
					}

					if (NativeMethodUtils.isAddSugar(bloodSugarValue,
							descriptionType)) {
						Toast.makeText(PatientTimeOrderingManageActivity.this, UIUtils
								.getString(R.string.InvalidGlucoseValue), Toast.LENGTH_SHORT)
								.show();
						et_blood_sugar.setText("");
						return;
					}

					long time = MyTime.getTimeByStr2(String.format(tvDate
							.getText().toString() + " %02d:%02d:%02d",
							timePicker.getCurrentHour(), timePicker
									.getCurrentMinute(), DateTimeUtils
									.getSecond(System.currentTimeMillis())));
					// addXT checks the value again and dismisses the dialog itself; the subtype
					// comes from the picker's current row.
					addXT(addDialog, sugarText, time, BaseApplication.subTypeList
							.get(mpicker.getSelected()).getSubtype(), 0);

					break;

				case 1:
					String high = ed_high.getText().toString().trim();
					String low = ed_low.getText().toString().trim();
					String heart_rate = ed_heart_rate.getText().toString()
							.trim();

					// Each failed check returns before dismiss, which leaves the dialog open for
					// correction.
					if (lrarm == -1) {
						ToastUtil.showToast("请选择监测部位");
						return;
					}

					if (TextUtils.isEmpty(high)) {
						ToastUtil.showToast("高压不许为空");
						return;
					}
					if (TextUtils.isEmpty(low)) {
						ToastUtil.showToast("低压不许为空");
						return;
					}
					if (TextUtils.isEmpty(heart_rate)) {
						ToastUtil.showToast("心率不许为空");
						return;
					}

					long time2 = MyTime.getTimeByStr2(String.format(tvDate
							.getText().toString() + " %02d:%02d:%02d",
							timePicker.getCurrentHour(), timePicker
									.getCurrentMinute(), DateTimeUtils
									.getSecond(System.currentTimeMillis())));

					addXy(high, low, heart_rate, lrarm, 0, time2);

					break;

				case 2:

					String tw = et_temperature.getText().toString().trim();

					// An empty or non-numeric temperature keeps the dialog open. The parsed float
					// is sent back as text, so "36.50" becomes "36.5".
					if (TextUtils.isEmpty(tw)) {
						Toast.makeText(PatientTimeOrderingManageActivity.this, "请输入体温值",
								Toast.LENGTH_SHORT).show();
						return;
					}

					float twValue = 0;
					try {
						twValue = Float.parseFloat(tw);
					} catch (Exception e) {
						Toast.makeText(PatientTimeOrderingManageActivity.this,
								"请输入正确体温值", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
						return;
					}

					long time3 = MyTime.getTimeByStr2(String.format(tvDate
							.getText().toString() + " %02d:%02d:%02d",
							timePicker.getCurrentHour(), timePicker
									.getCurrentMinute(), DateTimeUtils
									.getSecond(System.currentTimeMillis())));
					addTw(twValue + "", testType, time3, tvDate.getText()
							.toString(), "0", clickPatientBeanSelect);
					break;
				default:
					break;
				}
				// Reached only when the chosen case did not return early.
				addDialog.dismiss();
			}
		});

		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addDialog.dismiss();
			}
		});

		addDialog.setView(view);
		addDialog.show();
		// The width is applied after show, once the dialog window exists.
		addDialog.getWindow().setLayout(
				(int) getResources().getDimension(R.dimen.x750),
				ViewGroup.LayoutParams.WRAP_CONTENT);

	}

	private void showXyDialog() {
		// Standalone blood-pressure dialog. It resets the arm and the date to today, and it cannot
		// be closed with back because it is not cancelable.
		lrarm = -1;
		initDateTime();
		final AlertDialog addDialog = new AlertDialog.Builder(this).create();
		View view = View.inflate(this, R.layout.dialog_xy, null);

		RadioGroup rg_arm = (RadioGroup) view.findViewById(R.id.rg_arm);
		// 左右胳膊
		rg_arm.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_left:
					lrarm = 0;
					break;

				case R.id.rb_right:
					lrarm = 1;
					break;
				default:
					break;
				}
			}
		});

		final EditText ed_high = (EditText) view.findViewById(R.id.ed_high);
		final EditText ed_low = (EditText) view.findViewById(R.id.ed_low);
		final EditText ed_heart_rate = (EditText) view
				.findViewById(R.id.ed_heart_rate);
		final MyDialogTimePicker timePicker = (MyDialogTimePicker) view
				.findViewById(R.id.timePicker);

		view.findViewById(R.id.cancel_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						addDialog.dismiss();
					}
				});

		view.findViewById(R.id.save_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String high = ed_high.getText().toString().trim();
						String low = ed_low.getText().toString().trim();
						String heart_rate = ed_heart_rate.getText().toString()
								.trim();

						if (lrarm == -1) {
							ToastUtil.showToast("请选择监测部位");
							return;
						}

						if (TextUtils.isEmpty(high)) {
							ToastUtil.showToast("高压不许为空");
							return;
						}
						if (TextUtils.isEmpty(low)) {
							ToastUtil.showToast("低压不许为空");
							return;
						}
						if (TextUtils.isEmpty(heart_rate)) {
							ToastUtil.showToast("心率不许为空");
							return;
						}

						// Uses mDate, which updateDateDisplay keeps in step with the date text.
						long time = MyTime
								.getTimeByStr2(String
										.format(mDate + " %02d:%02d:%02d",
												timePicker.getCurrentHour(),
												timePicker.getCurrentMinute(),
												DateTimeUtils
														.getSecond(System
																.currentTimeMillis())));

						addXy(high, low, heart_rate, lrarm, 0, time);

						addDialog.dismiss();
					}
				});

		final TextView tvDate = (TextView) view.findViewById(R.id.tv_date);
		updateDateDisplay(tvDate);
		tvDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePicker(tvDate);
			}
		});

		addDialog.setCancelable(false);
		addDialog.setView(view);
		addDialog.show();
	}

	///////////////////////////////////////   T o o l s   ///////////////////////////////////////////////////////

	private void showXtDialog() {
		// Standalone blood-sugar dialog. The picker lists subTypeList titles without a preset row,
		// and an empty value is refused here before addXT checks it again.
		descriptionType = 0;
		initDateTime();
		final AlertDialog addDialog = new AlertDialog.Builder(this).create();
		View view = View.inflate(this, R.layout.dialog_xt, null);
		final EditText ed_xt = (EditText) view.findViewById(R.id.ed_xt);
		final MyDialogTimePicker timePicker = (MyDialogTimePicker) view
				.findViewById(R.id.timePicker);
		final ScrollerNumberPicker mpicker = (ScrollerNumberPicker) view
				.findViewById(R.id.picker);

		// 获取下拉列表点击的条目
		final Spinner et_description = (Spinner) view
				.findViewById(R.id.et_description);
		et_description.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				descriptionType = NativeMethodUtils.getStateSelect(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		String[] description = getResources()
				.getStringArray(R.array.description);
		SpinnerAdapterMe mSpinnerAdapter2 = new SpinnerAdapterMe(this,
				description);
		et_description.setAdapter(mSpinnerAdapter2);

		ArrayList<String> list = new ArrayList<String>();
		if (BaseApplication.subTypeList != null) {
			for (SubTypeBean bean : BaseApplication.subTypeList) {
				list.add(bean.getTitle());
			}
		}

		mpicker.setData(list);

		view.findViewById(R.id.cancel_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						addDialog.dismiss();
					}
				});

		view.findViewById(R.id.save_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String values = ed_xt.getText().toString().trim();

						if (TextUtils.isEmpty(values)) {
							ToastUtil.showToast("血糖值不许为空");
							return;
						}

						long time = MyTime.getTimeByStr2(String.format(mDate
								+ " %02d:%02d:%02d", timePicker
								.getCurrentHour(), timePicker
								.getCurrentMinute(), DateTimeUtils
								.getSecond(System.currentTimeMillis())));
						addXT(addDialog, values, time,
								BaseApplication.subTypeList.get(mpicker.getSelected())
										.getSubtype(), 0);

						addDialog.dismiss();

					}
				});

		final TextView tvDate = (TextView) view.findViewById(R.id.tv_date);
		updateDateDisplay(tvDate);
		tvDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePicker(tvDate);
			}
		});
		addDialog.setView(view);
		addDialog.setCancelable(false);
		addDialog.show();
	}

	/**
	 * 添加血压
	 *
	 * @param b_sys
	 * @param b_dia
	 * @param b_pulse
	 * @param time
	 */
	private void addXy(String b_sys, String b_dia, String b_pulse, int lrarm,
			int valuetype, long time) {
		// The three strings must be integer text, because Integer.parseInt is used without a
		// catch. uploadtype is 1; valuetype is 0 for manual entry and 1 for a Bluetooth result.
		// The date comes from mDate and the row from clickPatientBean.
		progressBar.setVisibility(View.VISIBLE);
		OneBloodPressEntity entity = new OneBloodPressEntity();
		entity.setPulse(Integer.parseInt(b_pulse));
		entity.setDbpblood(Integer.parseInt(b_dia));
		entity.setLrarm(lrarm);
		entity.setSbpblood(Integer.parseInt(b_sys));

		entity.setUploadtype(1);
		entity.setValuetype(valuetype);
		entity.setTestdate(mDate);
		entity.setTesttime(MyTime.getDateTime(time));
		NativeMethodUtils.addXY(handler, clickPatientBean.uid,
				clickPatientBean.ksid, entity);

	}

	/**
	 * 添加体温
	 *
	 * @param value
	 * @param testType
	 * @param valuetype
	 * @param clickPatientBeanSelect
	 */
	private void addTw(String value, String testType, long
			time, String testdate, String valuetype,
			PatientBeanList.PatientBean clickPatientBeanSelect) {
		// The row ids come from the passed row and the doctor id from dmid, and uploadtype is
		// always "1"; the record goes to NativeMethodUtils with the handler.
		progressBar.setVisibility(View.VISIBLE);
		TemperatureBean tw = new TemperatureBean();
		tw.hospitalid = clickPatientBeanSelect.hospitalid;
		tw.uid = clickPatientBeanSelect.uid + "";
		tw.uhid = clickPatientBeanSelect.uhid + "";
		tw.ksid = clickPatientBeanSelect.ksid;
		tw.doctid = BaseApplication.dmid;
		tw.value = value;
		tw.testType = testType;
		tw.valuetype = valuetype;
		tw.uploadtype = "1";
		tw.testtime = new Date(time);
		tw.testday = testdate;
		NativeMethodUtils.addTW(handler, tw);
	}

	/**
	 * 添加血糖
	 *
	 * @param dialog
	 * @param value
	 * @param testtime
	 * @param subtype
	 * @param valuetype
	 */
	private void addXT(AlertDialog dialog, String value, long testtime,
			int subtype, int valuetype) {

		// Empty text is refused before the range check. dialog is null when called from
		// onActivityResult, and it is dismissed only once the value passes. Needs clickPatientBean
		// set.
		String sugarText = value.trim();
		// Text that does not parse becomes 0 and is then judged by isAddSugar.
		float bloodSugarValue = 0;
		try {
			bloodSugarValue = Float.parseFloat(sugarText);
		} catch (NumberFormatException e) {
			bloodSugarValue = 0;
		}

		if (TextUtils.isEmpty(sugarText)) {
			Toast.makeText(this.context,
					UIUtils.getString(R.string.InputGlucoseValuePlease),
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			if (NativeMethodUtils.isAddSugar(bloodSugarValue, descriptionType)) {
				Toast.makeText(this.context,
						UIUtils.getString(R.string.InvalidGlucoseValue),
						Toast.LENGTH_SHORT).show();
				return;
			}
		}

		if (dialog != null) {
			dialog.dismiss();
		}
		progressBar.setVisibility(View.VISIBLE);
		// 添加血糖
		BloodSugarBean bloodSugarBean = new BloodSugarBean(clickPatientBean.uid
				+ "", clickPatientBean.bednumber, clickPatientBean.name,
				clickPatientBean.doctname, clickPatientBean.inhosnumber,
				clickPatientBean.patientHISId, clickPatientBean.wandaihao,
				clickPatientBean.subtype, value, testtime,
				clickPatientBean.dmstatus);

		// Some constructor values are then overwritten: subtype and testtime by the arguments, and
		// ksid, hospitalid and doctid from the app rather than the row.
		bloodSugarBean.uhid = clickPatientBean.uhid;
		bloodSugarBean.subtype = subtype;
		bloodSugarBean.testtime = testtime;
		bloodSugarBean.addName = BaseApplication.rolename;
		bloodSugarBean.addtime = MyTime.getTime();
		bloodSugarBean.testday = mDate;
		bloodSugarBean.valuetype = valuetype;
		bloodSugarBean.ksid = BaseApplication.deptId;
		bloodSugarBean.hospitalid = BaseApplication.hospitalid;
		bloodSugarBean.eatmarkcommit = 0;
		bloodSugarBean.doctid = BaseApplication.useid;
		bloodSugarBean.addsf = 2;
		bloodSugarBean.sex = clickPatientBean.sex;
		bloodSugarBean.age = clickPatientBean.age;
		// Stored with one decimal, so "7.14" becomes "7.1".
		bloodSugarBean.bloodSugarValue = String.format("%.1f",
				bloodSugarValue);
		bloodSugarBean.yytime = 0L;
		bloodSugarBean.description = descriptionType;
		BloodSugarBeanIntl bloodSugarBeanIntl = new BloodSugarBeanIntl(
				bloodSugarBean);
		NativeMethodUtils.addXt(handler, bloodSugarBeanIntl);
	}

	// 测量时间
	private int mYear;
	/**
	 * Zero-based like Calendar.MONTH; updateDateDisplay adds one for display.
	 */
	private int mMonth;
	private int mDay;
	private String mDate;// 日期
	/**
	 * Reset to 0 whenever a sugar dialog opens.
	 */
	private int descriptionType = 0;

	/**
	 * 显示日期选择对话框
	 */
	private void showDatePicker(final TextView textDate) {
		// Returns at once if onCreate has not yet set context.
		if (context == null) {
			return;
		}
		final AlertDialog mDialog = new AlertDialog.Builder(this).create();
		View view = View.inflate(context, R.layout.dialog_date_picker, null);
		final MyDatePicker datePicker = (MyDatePicker) view
				.findViewById(R.id.datepicker);
		final TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);

		// The opening title adds one to the zero-based mMonth.
		String s = mYear + UIUtils.getString(R.string.year)
				+ (mMonth + 1) + UIUtils.getString(R.string.month)
				+ mDay + UIUtils.getString(R.string.day);
		tvTitle.setText(s);

		datePicker.setCurDate(mYear, mMonth, mDay);
		datePicker
				.setOnSelectingListener(new MyDatePicker.OnSelectingListener() {

					@Override
					public void selected(boolean selected) {
						// While scrolling, getMonth is shown as it is, so the picker's month is
						// read as one-based.
						int year = datePicker.getYear();
						int month = datePicker.getMonth();
						int day = datePicker.getDayOfMonth();
						tvTitle.setText(year + UIUtils.getString(R.string.year)
								+ month + UIUtils.getString(R.string.month)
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
					// One is taken off to keep mMonth zero-based; updateDateDisplay then refreshes
					// both the given text view and mDate.
					mMonth = datePicker.getMonth() - 1;
					mDay = datePicker.getDayOfMonth();
					updateDateDisplay(textDate);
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

		view.setBackgroundColor(0xffffffff);
		mDialog.setView(view, 0, 0, 0, 0);
		mDialog.show();
	}

	private void initDateTime() {
		// Resets the dialog date to today. It is called in onCreate and by the standalone dialogs,
		// but not by showAddTizhengDialog.
		final Calendar calendar = Calendar.getInstance();
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH);
		mDay = calendar.get(Calendar.DAY_OF_MONTH);
	}

	private void updateDateDisplay(TextView textDate) {
		// Pads month and day to two digits, so mMonth 2 and mDay 5 give a text ending in "-03-05".
		// mDate is copied back from the view, so the two always match.
		String s = String.valueOf(mYear) + "-";

		if (mMonth + 1 < 10) {
			s += "0" + (mMonth + 1) + "-";
		} else {
			s += (mMonth + 1) + "-";
		}

		if (mDay < 10) {
			s += "0" + mDay;
		} else {
			s += mDay;
		}

		textDate.setText(s);
		mDate = textDate.getText().toString().trim();

	}

	///////////////////////////////////////   M e n u   ///////////////////////////////////////////////////////

	private void addPopItem(View view, String[] items) {
		// One grid column per label, so all items sit in a single row that matches the popup width
		// computed from horizontal.
		if (view != null) {
			GridView gridView = (GridView) view.findViewById(R.id.grid);
			gridView.setNumColumns(items.length);
			GridViewAdapter mAdapter = new GridViewAdapter(items);
			gridView.setAdapter(mAdapter);
		}
	}

	/**
	 * Serves the menu labels to the grid in array order, and each item id is its index.
	 */
	private class GridViewAdapter extends BaseAdapter {
		String[] item;

		public GridViewAdapter(String[] item) {
			this.item = item;
		}

		public int getCount() {
			return item.length;
		}

		public Object getItem(int position) {
			return item[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new view is inflated on every call without reuse; each label click goes straight
			// to getPopItemClick with that label.
			View view = LayoutInflater.from(PatientTimeOrderingManageActivity.this)
					.inflate(R.layout.pop_item_huanzheguanli, null);

			TextView itemView = (TextView) view
					.findViewById(R.id.tv_outHospital);
			itemView.setText(item[position]);

			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getPopItemClick(item[position]);
				}
			});
			return view;
		}

	}

	/**
	 * Search filters from onActivityResult; getPatientData sends them once and then empties them.
	 */
	private String patName = "", shift = "";

	private int type = 3;// （1表示科内、2会诊、3随访、4表示科外）
}
