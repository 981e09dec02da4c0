/*
 * Displays one stored glucose-meter quality-control record as a read-only form. The record arrives
 * as a ControlSugarBean in the "key_bean" extra, and its ControlAddBean supplies the text fields
 * and the coded string flags that select radio buttons. After filling, every input and radio
 * control is made non-focusable and non-clickable. The save and right buttons are hidden and no
 * request is sent. The title back area and the back key both just finish the screen.
 */
package com.selrovia.hospital.activity.controler;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrovia.hospital.R;
import com.selrovia.hospital.activity.BaseActivity;
import com.selrovia.hospital.bean.ControlAddBean;
import com.selrovia.hospital.bean.ControlBean;
import com.selrovia.hospital.bean.ControlSugarBean;
import com.selrovia.hospital.util.AppManager;
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.UIUtils;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 血糖仪质控 详情
 */
public class ControlSugarDetailsActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.rl_back)
	private RelativeLayout rl_back;
	@ViewInject(R.id.rl_home)
	private RelativeLayout rl_home;
	@ViewInject(R.id.rl_save)
	private RelativeLayout rl_save;
	@ViewInject(R.id.tv_title_name)
	private TextView tv_title_name;
	@ViewInject(R.id.iv_home)
	private ImageView iv_home;

	@ViewInject(R.id.et_model)
	private EditText et_model;
	@ViewInject(R.id.et_machine_No)
	private EditText et_machine_No;
	@ViewInject(R.id.et_shizhiBatchNo)
	private EditText et_shizhiBatchNo;

	@ViewInject(R.id.btn_right)
	private Button btn_right;
	@ViewInject(R.id.btn_save)
	private Button btn_save;
	@ViewInject(R.id.rg_pinguanBatchNo)
	private RadioGroup rg_pinguanBatchNo;
	@ViewInject(R.id.rbn_pinguanBatchNo_ok)
	private RadioButton rbn_pinguanBatchNo_ok;
	@ViewInject(R.id.rbn_pinguanBatchNo_cancel)
	private RadioButton rbn_pinguanBatchNo_cancel;

	@ViewInject(R.id.et_pinguanResult)
	private EditText et_pinguanResult;
	@ViewInject(R.id.et_pinguanRange)
	private EditText et_pinguanRange;
	@ViewInject(R.id.et_testResult)
	private EditText et_testResult;
	@ViewInject(R.id.rg_jianceBatchNo)
	private RadioGroup rg_jianceBatchNo;
	@ViewInject(R.id.rbn_JianceBatchNo_ok)
	private RadioButton rbn_JianceBatchNo_ok;
	@ViewInject(R.id.rbn_JianceBatchNo_cancel)
	private RadioButton rbn_JianceBatchNo_cancel;

	@ViewInject(R.id.rg_zaiKong)
	private RadioGroup rg_zaiKong;
	@ViewInject(R.id.rbn_zaiKong_ok)
	private RadioButton rbn_zaiKong_ok;
	@ViewInject(R.id.rbn_zaiKong_cancel)
	private RadioButton rbn_zaiKong_cancel;

	@ViewInject(R.id.rg_zkLevel)
	private RadioGroup rg_zkLevel;
	@ViewInject(R.id.rbn_zkLevel_di)
	private RadioButton rbn_zkLevel_di;
	@ViewInject(R.id.rbn_zkLevel_zhong)
	private RadioButton rbn_zkLevel_zhong;
	@ViewInject(R.id.rbn_zkLevel_gao)
	private RadioButton rbn_zkLevel_gao;

	@ViewInject(R.id.progressBar)
	private ProgressBar progressBar;
	private String bqcid, getDetailUrl;
	private ControlBean controlSugarBeanList;
	@ViewInject(R.id.et_riqi)
	private TextView et_riqi;
	private Context context;
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_control_adddetails);
		x.view().inject(this);
		context = this;

		// If the extra is missing, csb is null and getControlAddBean throws. The catch leaves ab
		// null, so initDetailData is skipped, the form stays empty and the progress bar keeps its
		// layout state.
		ControlSugarBean csb = (ControlSugarBean) getIntent().getSerializableExtra("key_bean");
		ControlAddBean ab = null;
		try {
			ab = csb.getControlAddBean();
		} catch (Exception e) {
			e.printStackTrace();
		}

		btn_right.setVisibility(View.GONE);
		btn_save.setVisibility(View.GONE);
		tv_title_name.setText(UIUtils.getString(R.string.xuetangyizhikong));

		rl_back.setOnClickListener(this);

		// The window resizes for the soft keyboard, which starts hidden.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		if (csb != null && ab != null) {
			initDetailData(csb, ab);
		}

	}

	/**
	 * Each coded flag checks one radio button, and values outside the listed codes leave that
	 * group unchecked. The flags must be non-null, since equals is called on each one.
	 */
	private void initDetailData(ControlSugarBean cBean, ControlAddBean ab) {
		et_model.setText(ab.getModel());
		et_machine_No.setText(ab.getMachineSeq());
		et_shizhiBatchNo.setText(ab.getShizhiBatchNo());
		et_pinguanResult.setText(ab.getPinguanResult());
		et_pinguanRange.setText(ab.getPinguanRange());
		et_testResult.setText(ab.getTestResult());

		if (cBean.getQualityControlDate() != null)
			et_riqi.setText(MyTime.getDateTime(cBean.getQualityControlDate().getTime()));

		String jcg = ab.getIsJianceBatchNo();
		if (jcg.equals("0")) {
			rg_jianceBatchNo.check(R.id.rbn_JianceBatchNo_cancel);
		} else if (jcg.equals("1")) {
			rg_jianceBatchNo.check(R.id.rbn_JianceBatchNo_ok);
		}

		String pcg = ab.getIsPinguanBatchNo();
		if (pcg.equals("0")) {
			rg_pinguanBatchNo.check(R.id.rbn_pinguanBatchNo_cancel);
		} else if (pcg.equals("1")) {
			rg_pinguanBatchNo.check(R.id.rbn_pinguanBatchNo_ok);
		}
		String zk = ab.getIsZaiKong();
		// The mapping here runs the other way from the other groups: "1" checks the cancel button
		// and "0" checks the ok button.
		if (zk.equals("1")) {
			rg_zaiKong.check(R.id.rbn_zaiKong_cancel);
		} else if (zk.equals("0")) {
			rg_zaiKong.check(R.id.rbn_zaiKong_ok);
		}
		String zklevel = ab.getZkLevel();
		// The codes match the qualityLevel values chosen in the test-paper dialog: "1" checks the
		// gao button, "2" zhong and "3" di.
		if (zklevel.equals("3")) {
			rg_zkLevel.check(R.id.rbn_zkLevel_di);
		} else if (zklevel.equals("2")) {
			rg_zkLevel.check(R.id.rbn_zkLevel_zhong);
		} else if (zklevel.equals("1")) {
			rg_zkLevel.check(R.id.rbn_zkLevel_gao);
		}
		// Hidden only after a successful fill; dismissProgressBar is the other path that hides it.
		progressBar.setVisibility(View.GONE);
		lostFocus();
	}

	/**
	 * Clearing focusable and clickable on every text field, radio group and radio button stops
	 * typing and toggling, so the displayed record cannot be changed.
	 */
	private void lostFocus() {
		et_model.setFocusable(false);
		et_machine_No.setFocusable(false);
		et_shizhiBatchNo.setFocusable(false);
		et_pinguanResult.setFocusable(false);
		et_pinguanRange.setFocusable(false);
		et_testResult.setFocusable(false);

		rg_jianceBatchNo.setFocusable(false);
		rg_pinguanBatchNo.setFocusable(false);
		rg_zaiKong.setFocusable(false);
		rg_zkLevel.setFocusable(false);

		rbn_JianceBatchNo_cancel.setFocusable(false);
		rbn_JianceBatchNo_ok.setFocusable(false);
		rbn_pinguanBatchNo_cancel.setFocusable(false);
		rbn_pinguanBatchNo_ok.setFocusable(false);
		rbn_zaiKong_ok.setFocusable(false);
		rbn_zaiKong_cancel.setFocusable(false);
		rbn_zkLevel_di.setFocusable(false);
		rbn_zkLevel_zhong.setFocusable(false);
		rbn_zkLevel_gao.setFocusable(false);

		et_model.setClickable(false);
		et_machine_No.setClickable(false);
		et_shizhiBatchNo.setClickable(false);
		et_pinguanResult.setClickable(false);
		et_pinguanRange.setClickable(false);
		et_testResult.setClickable(false);

		rg_jianceBatchNo.setClickable(false);
		rg_pinguanBatchNo.setClickable(false);
		rg_zaiKong.setClickable(false);
		rg_zkLevel.setClickable(false);

		rbn_JianceBatchNo_cancel.setClickable(false);
		rbn_JianceBatchNo_ok.setClickable(false);
		rbn_pinguanBatchNo_cancel.setClickable(false);
		rbn_pinguanBatchNo_ok.setClickable(false);
		rbn_zaiKong_ok.setClickable(false);
		rbn_zaiKong_cancel.setClickable(false);
		rbn_zkLevel_di.setClickable(false);
		rbn_zkLevel_zhong.setClickable(false);
		rbn_zkLevel_gao.setClickable(false);
	}

	@Override
	public void dismissProgressBar() {
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key returns false, so this method never reports a key as consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
