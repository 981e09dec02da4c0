/*
 * Shows one patient's details as a set of tabs, swapping a record fragment into R.id.data_fragment
 * whenever a different radio button in mainRadio is checked. onCreate reads the patient bean and
 * other extras from the intent. It copies them into static fields here and on BaseFragment so
 * other classes can read them, and registers this instance in BaseApplication.chatMap under
 * "patientInfo". It then checks the blood sugar button, which shows the first tab through
 * onCheckedChanged and initFragment. Each tab's fragment is built once, cached in a field and
 * handed to replaceFragment on every later selection; onDestroy drops the map entry only if it
 * still points here.
 */
package com.selrovia.hospital.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrovia.hospital.R;
import com.selrovia.hospital.bean.PatientBeanList;
import com.selrovia.hospital.fragment.BaseFragment;
import com.selrovia.hospital.fragment.BloodPressureFragment;
import com.selrovia.hospital.fragment.ConsRecordFragment;
import com.selrovia.hospital.fragment.DoctorOrderFragment;
import com.selrovia.hospital.fragment.FollowRecordFragment;
import com.selrovia.hospital.fragment.HosptRecordFragment;
import com.selrovia.hospital.fragment.PharmacyManageFragment;
import com.selrovia.hospital.fragment.SugarDataFragmentNew;
import com.selrovia.hospital.fragment.bloodoxygen.BloodOxygenFragment;
import com.selrovia.hospital.fragment.elecrecord.fragment.ElecRecordFragmentNew;
import com.selrovia.hospital.fragment.temperature.fragment.TemperatureListFragment;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.util.AppManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PatientInfoActivity extends BaseFragmentActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	private static final String TAG = "PatientInfoActivity";
	@ViewInject(R.id.ll_base_title)
	private LinearLayout llBaseTitle;
	@ViewInject(R.id.iv_home)
	private ImageView iv_home;
	@ViewInject(R.id.ibtn_back)
	private ImageButton ibtnBack;
	@ViewInject(R.id.tv_back)
	private TextView tvBack;
	@ViewInject(R.id.rl_back)
	private RelativeLayout rl_back;

	@ViewInject(R.id.tv_title_name)
	private TextView tvTitleName;
	@ViewInject(R.id.btn_right)
	private Button btnRight;
	private InputMethodManager manager;
	private int screenHeight;
	private int screenWidth;
	private File cameraFile;// 拍照的文件
	public static final int REQUEST_CODE_CAMERA = 18;
	public static final int REQUEST_CODE_LOCAL = 19;

	private List<String> uidList = new ArrayList<>();
	private Context context;
	private String url;
	/**
	 * Static copies of the current patient's ids, overwritten by every onCreate, so they hold the
	 * most recently opened patient and outlive this activity.
	 */
	public static String p_id = null;
	public static String p_uhid = null;
	public static String p_doctid = null;

	@ViewInject(R.id.progressBar)
	private ProgressBar progressBar;

	private int isKeWai;
	private String patientName;
	private PatientBeanList patientBeanList;
	private String patient_id;
	private String uhid;
	private int currPosition;
	private int chatType;
	private String ksid;

	private ConsRecordFragment consRecordFragment;
	private HosptRecordFragment hosptRecordFragment;
	private FollowRecordFragment followRecordFragment;
	private ElecRecordFragmentNew elecRecordFragment;
	private SugarDataFragmentNew sugarDataFragment;
	private BloodPressureFragment bloodPressureFragment;
	private DoctorOrderFragment doctorOrderFragment;
	private PharmacyManageFragment pharmacyManageFragment;
	private TemperatureListFragment temperatureListFragment;
	private BloodOxygenFragment bloodOxygenFragment;

	@ViewInject(R.id.main_radio)
	private RadioGroup mainRadio;

	/**
	 * 隐藏软键盘
	 */
	private void hideKeyboard() {
		// Hides the keyboard only when the window's soft input mode is not exactly
		// SOFT_INPUT_STATE_HIDDEN and some view has focus, since the focused view supplies the
		// window token.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Caches the InputMethodManager that hideKeyboard needs. Because onCreate calls this after its
	 * own setSoftInputMode, this ALWAYS_HIDDEN value replaces the mode set there.
	 */
	private void setUpView() {
		manager = ((InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE));
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * Builds resource names "ee_1" up to "ee_" + getSum, e.g. getSum 3 gives ee_1, ee_2, ee_3;
	 * zero or a negative count gives an empty list.
	 */
	public List<String> getExpressionRes(int getSum) {
		List<String> reslist = new ArrayList<String>();
		for (int x = 1; x <= getSum; x++) {

			reslist.add("ee_" + x);

		}

		return reslist;

	}

	private boolean isFirst = true;

	/**
	 * Applies a default Configuration (font scale 1.0 among other defaults) to the resources on
	 * every call, so each lookup goes through the reset values rather than the device settings.
	 */
	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	/**
	 * Never assigned in this class, so onCreate copies its default 0 into BaseFragment.index.
	 */
	private int preViewIndex;
	/**
	 * Static handle to this activity's support FragmentManager, set in onCreate; replaceFragment
	 * does not use it and asks for the manager afresh.
	 */
	public static FragmentManager fm;
	private String[] titleList = { "电子档案", "住院记录", "会诊记录", "随访记录", "血糖监测", "血压监测",
			"诊疗方案", "检查报告" };

	private PatientBeanList.PatientBean patientBean;
	private PatientBeanList.PatientBean patientInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.patient_information_layout);
		// Clears any earlier entry so the key refers to the newest instance; onDestroy relies on
		// that identity.
		if (BaseApplication.chatMap.containsKey("patientInfo")) {

			BaseApplication.chatMap.remove("patientInfo");
		}
		BaseApplication.chatMap.put("patientInfo", this);

		// The @ViewInject fields stay null until this injection runs, so no view may be touched
		// above this line.
		x.view().inject(this);
		context = this;

		uidList = (List<String>) getIntent().getSerializableExtra("uidList");

		currPosition = getIntent().getIntExtra("currPosition", 0);
		chatType = getIntent().getIntExtra("chatType", 0);
		patientName = getIntent().getStringExtra("patientName");
		ksid = getIntent().getStringExtra("ksid");
		// Missing extras fall back to 0 for currPosition and chatType and -1 for isKeWai; a
		// missing uidList gives null.
		isKeWai = getIntent().getIntExtra("isKeWai", -1);

		// Set before any fragment is created so fragments can read them; a newer patient screen
		// overwrites these shared statics.
		BaseFragment.chatType = chatType;
		BaseFragment.index = preViewIndex;
		BaseFragment.isKeWai = isKeWai;
		BaseFragment.ksid = ksid;
		BaseFragment.patientName = patientName;

		// The patient_key extra is required: without it patientBean is null and the next line
		// throws.
		patientBean = (PatientBeanList.PatientBean) getIntent().getSerializableExtra("patient_key");
		patient_id = "" + patientBean.uid;
		uhid = patientBean.uhid + "";
		p_id = patient_id;
		p_uhid = patientBean.uhid + "";
		p_doctid = patientBean.doctid + "";
		Log.d(TAG, "------->onCreate: ----" + patientBean.toString());

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		ibtnBack.setOnClickListener(this);
		rl_back.setOnClickListener(this);
		tvBack.setOnClickListener(this);
		btnRight.setOnClickListener(this);
		setUpView();
		getWindowScree();

		if (BaseApplication.isHasSugarManage == 1) {
			if (BaseApplication.isSugarManageDept == 1) {
				if ("1".equals(BaseApplication.roled)) {

				}
			}
		}
		btnRight.setVisibility(View.GONE);
		llBaseTitle.setVisibility(View.GONE);

		fm = getSupportFragmentManager();
		// The listener is attached before check(), so the initial sugar selection is routed
		// through initFragment like a user tap.
		mainRadio.setOnCheckedChangeListener(this);
		mainRadio.check(R.id.rb_surgar_obs);
		// Uses the patientName extra as the title when present, otherwise a fixed patient-details
		// label.
		if (getIntent() != null && getIntent().hasExtra("patientName")) {
			tvTitleName.setText(getIntent().getStringExtra("patientName"));
		} else {
			tvTitleName.setText("患者详情");
		}
	}

	/**
	 * Stores the default display's pixel width and height in screenWidth and screenHeight.
	 */
	private void getWindowScree() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

	}

	@Override
	protected void onDestroy() {
		// If a newer instance has already replaced the entry, an older one being destroyed leaves
		// the newer entry in place.
		if (BaseApplication.chatMap.get("patientInfo") == this) {
			BaseApplication.chatMap.remove("patientInfo");
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		// Only the two back controls finish the activity; tvBack and btnRight have listeners but
		// fall through to the default case and do nothing.
		switch (v.getId()) {

		case R.id.ibtn_back: {
			finish();
		}
			break;

		case R.id.rl_back: {
			finish();
		}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		initFragment(checkedId);
	}

	/**
	 * Creates a tab's fragment on its first selection and passes the patient only then, so later
	 * selections reuse the same instance and data. An id not listed leaves the current fragment
	 * unchanged.
	 */
	private void initFragment(int checkedId) {
		switch (checkedId) {
		case R.id.rb_cons_record:// 会诊记录
			if (consRecordFragment == null) {
				consRecordFragment = new ConsRecordFragment();
				consRecordFragment.setPatient_id(patient_id);
			}
			replaceFragment(consRecordFragment);
			break;
		case R.id.rb_hospt_record:// 住院记录
			if (hosptRecordFragment == null) {
				hosptRecordFragment = new HosptRecordFragment();
				hosptRecordFragment.setPatient_id(patient_id);
			}
			replaceFragment(hosptRecordFragment);
			break;
		case R.id.rb_follow_record:// 随访记录
			if (followRecordFragment == null) {
				followRecordFragment = new FollowRecordFragment();
				followRecordFragment.setPatient_id(patient_id);
			}
			replaceFragment(followRecordFragment);
			break;
		case R.id.rb_elec_record:// 电子档案
			if (elecRecordFragment == null) {
				elecRecordFragment = new ElecRecordFragmentNew();
				elecRecordFragment.setPatientBean(patientBean);
			}
			// On every selection of this tab, and of the sugar and blood pressure tabs, an empty
			// message (what 0) is posted to the fragment's own handler with a 100 ms delay before
			// the replace transaction is committed.
			elecRecordFragment.getHandler().sendEmptyMessageDelayed(0, 100);
			replaceFragment(elecRecordFragment);
			break;
		case R.id.rb_surgar_obs:// 血糖监测
			if (sugarDataFragment == null) {
				sugarDataFragment = new SugarDataFragmentNew();
				sugarDataFragment.setPatient_id("" + patientBean.uid);
				sugarDataFragment.setPatientBean(patientBean);
			}
			sugarDataFragment.getHandler().sendEmptyMessageDelayed(0, 100);
			replaceFragment(sugarDataFragment);

			break;
		case R.id.rb_blood_press:// 血压监测
			if (bloodPressureFragment == null) {
				bloodPressureFragment = new BloodPressureFragment();
			}
			bloodPressureFragment.getHandler().sendEmptyMessageDelayed(0, 100);
			replaceFragment(bloodPressureFragment);

			break;
		case R.id.rb_pharmacy_manage:// 诊疗方案
			if (pharmacyManageFragment == null) {
				pharmacyManageFragment = new PharmacyManageFragment();
				pharmacyManageFragment.setPatientBean(patientBean);
			}
			replaceFragment(pharmacyManageFragment);

			break;
		case R.id.rb_tiwen:
			if (temperatureListFragment == null) {
				temperatureListFragment = new TemperatureListFragment();
				temperatureListFragment.setPatientBean(patientBean);
			}
			replaceFragment(temperatureListFragment);

			break;

		case R.id.rb_xueyang:

			if (bloodOxygenFragment == null) {
				bloodOxygenFragment = new BloodOxygenFragment();
				bloodOxygenFragment.setPatientBean(patientBean);
			}
			replaceFragment(bloodOxygenFragment);

			break;

		default:
			break;
		}
	}

	/**
	 * Replaces whatever occupies R.id.data_fragment with the given fragment. The transaction is
	 * not added to the back stack, so Back leaves the activity instead of returning to the
	 * previous tab. commit() schedules the change rather than applying it at once.
	 */
	private void replaceFragment(Fragment fragment) {
		FragmentTransaction beginTransaction = getSupportFragmentManager()
				.beginTransaction();
		beginTransaction.replace(R.id.data_fragment, fragment);
		beginTransaction.commit();
	}
}
