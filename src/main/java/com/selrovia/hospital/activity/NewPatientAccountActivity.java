/*
 * Runs a form that creates a patient account from a phone number, a password, an optional email
 * and an optional avatar photo. Focus loss shows inline hints, and the save button checks the same
 * rules again before it builds a PatientInfo and posts a multipart request through postData.
 * postData turns the reply into Handler message codes, which either show a toast, open
 * InHospitalActivity, or show a dialog for an existing patient held in dataList. For the avatar,
 * the camera result (201) or the gallery result (203) goes to the crop intent (202), whose bitmap
 * is saved at the head-icon path that postData later uploads.
 */
package com.selrovia.hospital.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selrovia.hospital.R;
import com.selrovia.hospital.bean.PatientInfo;
import com.selrovia.hospital.bean.PatientInfoList;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.util.AppManager;
import com.selrovia.hospital.util.ConnectionUtils;
import com.selrovia.hospital.util.ImageUtilBase;
import com.selrovia.hospital.util.SdLocal;
import com.selrovia.hospital.util.SdUtilBase;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.WifiUtils;
import com.selrovia.hospital.view.CircularImageView;
import com.selrovia.hospital.view.DeleteDialog;
import com.selrovia.hospital.view.SelectPicPopupWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class NewPatientAccountActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {

	private static final String TAG = "NewPatientAccount";

	private Activity context;
	
	/**
	 * Filled by parseJson from a "300" reply; showAddPatientDialog and switchActivity read only
	 * element 0.
	 */
	private List<PatientInfo> dataList = new ArrayList<PatientInfo>();
	
	@ViewInject(value = R.id.ibtn_back)
	private ImageButton ibtnBack;
	@ViewInject(R.id.rl_back)
	private RelativeLayout rl_back;
	@ViewInject(R.id.tv_back)
	private TextView tvBack;
	@ViewInject(R.id.tv_title_name)
	private TextView tvTitleName;
	@ViewInject(R.id.btn_right)
	private Button btnRight;
	@ViewInject(R.id.rl_home)
	private RelativeLayout rl_home;
	@ViewInject(R.id.iv_home)
	private ImageView iv_home;

	@ViewInject(R.id.iv_avator)
	private CircularImageView ivAvator;


	// 添加病人信息
	@ViewInject(R.id.et_phone)
	private EditText etPhone;
	@ViewInject(R.id.et_password)
	private EditText etPassword;
	@ViewInject(R.id.et_email)
	private EditText etEmail;
	@ViewInject(R.id.tv_phone)
	private TextView tvPhone;
	@ViewInject(R.id.tv_password)
	private TextView tvPassword;
	@ViewInject(R.id.tv_email)
	private TextView tvEmail;
	
	private SelectPicPopupWindow menuWindow;
	
	/**
	 * Set from the crop result, but postData reads the head-icon path from SdLocal rather than
	 * from this field.
	 */
	private String headSavePath;

	private Button dialog_confirm;
	private Button dialog_cancel;
	
	private DeleteDialog adb;
	private RelativeLayout rl_back_finsh;
	
	/**
	 * Built from the form on save, replaced by dealResult, then passed to InHospitalActivity on
	 * message 200 and cleared.
	 */
	private PatientInfo patientInfo;
	/**
	 * From the "type" intent extra, 0 when absent; it is sent to the server and the next screen,
	 * and 3 switches the wording to follow-up.
	 */
	private int type;
	private String searchContent;
	private PatientInfo clickPatientInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_new_patient_account);
		x.view().inject(this);
		context = this;
		type = getIntent().getIntExtra("type", 0);
		searchContent = getIntent().getStringExtra("searchContent");
		if (searchContent != null) {
			// Accepts an 11-digit number starting with 1 and a second digit of 3, 4, 5, 7 or 8, or
			// "09" plus two digits, an optional hyphen and six digits (e.g. "0912-345678"); other
			// search text leaves the phone field empty.
			if (Pattern.matches("(^1[34587]{1}[\\d]{9}$)|(^09[0-9]{2}\\-?[0-9]{6}$)", searchContent)) {
				etPhone.setText(searchContent);
			} else {
				etPhone.setText("");
			}
		}
		tvTitleName.setText("添加患者");

		ibtnBack.setOnClickListener(this);
		rl_back.setOnClickListener(this);
		tvBack.setOnClickListener(this);
		btnRight.setOnClickListener(this);
		ivAvator.setOnClickListener(this);
		
		etPhone.setOnFocusChangeListener(this);
		etPassword.setOnFocusChangeListener(this);
		etEmail.setOnFocusChangeListener(this);

		// The home shortcut is shown and clickable only when both sugar flags are 1 and the role
		// is not "1".
		if (BaseApplication.isHasSugarManage == 1 && BaseApplication.isSugarManageDept == 1
				&& !"1".equals(BaseApplication.roled)) {
			iv_home.setVisibility(View.VISIBLE);
			rl_home.setOnClickListener(this);
		}
	}

	/**
	 * Receives the inner "result" object from postData, not the whole reply, and replaces dataList
	 * with its "data" list.
	 */
	private void parseJson(String json) {
		Gson gson = new Gson();
		PatientInfoList patientInfo = gson.fromJson(json, PatientInfoList.class);
		dataList.clear();
		
		dataList.addAll(patientInfo.data );
	}

	// 保存信息
	private void postData(String phone, String password, String email) {
		// With no network, message 500 shows a toast and no request is made.
		if (!WifiUtils.isNetConnected(context)) {
			handler.sendEmptyMessage(500);
			return;
		}
		String headImgPath = SdLocal.getAccountHeadIconPath(context);
		// When no head-icon path is available, the request falls back to the bundled asset path.
		if (StringUtils.getString(headImgPath).equals("")) {
			headImgPath = "assets://c.png";
		}
		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("hospitalid", BaseApplication.hospitalid);
		params.addBodyParameter("ksid", BaseApplication.deptId);
		params.addBodyParameter("phone", phone);
		
		params.addBodyParameter("psw", password);
		params.addBodyParameter("email", email);
		params.addBodyParameter("cjsource", "1");
		params.addBodyParameter("type", type + "");
		params.addBodyParameter("createid", BaseApplication.useid);
		// If attaching the file throws, the request is still sent without the "files" part.
		try {
			params.addBodyParameter("files", new File(headImgPath));
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = ReqUrl.ROOT_URL + "/Imgive/api/doctorApi_addPatientInHospital.action";
		LogUtil.i("url=" + url);
		new ConnectionUtils().sendPostRequest(url, params, new CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					LogUtil.i("result=" + result);
					// "result" holds "status" (code and msg) and "data". Code 1 with msg "300"
					// shows the existing-patient dialog, code 1 with any other msg is success
					// (200), any other code with msg "100" means the user exists (100), and all
					// else is 700. A JSON error gives 300.
					JSONObject json = new JSONObject(result);
					String data = json.getString("result");
					int code = new JSONObject(new JSONObject(data).getString("status")).getInt("code");
					String jsonData = new JSONObject(data).getString("data");
					String msg = new JSONObject(new JSONObject(data).getString("status")).getString("msg");
					if (1 == code) { 
						if ("300".equals(msg)) {
							if (jsonData != null) {
								parseJson(data);
								// Skips the dialog when the activity is already finishing, so no
								// window is shown on a closing screen.
								if (!isFinishing()) {
									showAddPatientDialog();

								}
							} else {
								handler.sendEmptyMessage(700);
							}
						} else {
							handler.sendEmptyMessage(200);
						}
					} else {
						if ("100".equals(msg)) {
							handler.sendEmptyMessage(100);
						} else {
							handler.sendEmptyMessage(700);
						}
					}
				} catch (JSONException e) {
					handler.sendEmptyMessage(300);
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				handler.sendEmptyMessage(400);
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}

	/**
	 * Built during activity construction, so it handles messages on the main thread, where the
	 * toasts and navigation can run. The codes are 100 exists, 200 saved, 300 bad data, 400
	 * request failed, 500 no network, 600 bad image and 700 create failed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) { // User already Exists, please change your phone number and try again
				case 100:
					if (type == 3) {
						Toast.makeText(context, "此用户已在此医院有住院/会诊/随访,不可在办理随访", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, "此用户已存在，请更换手机号后重新添加", Toast.LENGTH_SHORT).show();
					}
					break;
				// On success, the form's PatientInfo goes to InHospitalActivity with chatType 1.
				// The local head icon is then deleted, so the next form starts without it.
				case 200:
					Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(context, InHospitalActivity.class);
					intent.putExtra("clickPatientInfo", patientInfo);
					intent.putExtra("chatType", 1);
					intent.putExtra("type", type);
					// Cleared after putExtra, which has already put the object into the intent.
					patientInfo = null;
					startActivity(intent);
					finish();
					clearPhoto();
					break;
				case 300:
					Toast.makeText(context, "获取数据格式有误", Toast.LENGTH_SHORT).show();
					break;
				case 400: // Network request failed, please check the network
					Toast.makeText(context, "网络请求失败，请检查网络", Toast.LENGTH_SHORT).show();
					break;
				case 500: // There is no network available, please try again in the normal situation of the network
					Toast.makeText(context, "没有可用的网络，请在网络正常的情况下重试", Toast.LENGTH_SHORT).show();
					break;
				case 600: // Preservation failure, incorrect image format
					Toast.makeText(context, "保存失败，图片格式不正确", Toast.LENGTH_SHORT).show();
					break;
				case 700://Failed to create account
					Toast.makeText(context, "创建账号失败", Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};

	/**
	 * Uses the second panel of the addpatient dialog layout. It fills phone and name from the
	 * first record the server returned, or from the form's PatientInfo when that record is null.
	 */
	private void showAddPatientDialog() {
		adb = new DeleteDialog(this);
		adb.setContentView(R.layout.addpatient_dialog);
		RelativeLayout rl_addpatient = (RelativeLayout) adb.findViewById(R.id.rl_addpatient);
		RelativeLayout rl_addpatient1 = (RelativeLayout) adb.findViewById(R.id.rl_addpatient1);
		rl_back_finsh = (RelativeLayout) adb.findViewById(R.id.rl_back_finsh);
		rl_back_finsh.setOnClickListener(this);
		rl_addpatient.setVisibility(View.GONE);
		rl_addpatient1.setVisibility(View.VISIBLE);
		
		TextView tv_phone1 = (TextView) adb.findViewById(R.id.tv_phone1);
		TextView tv_name = (TextView) adb.findViewById(R.id.tv_name);
		TextView tv_names = (TextView) adb.findViewById(R.id.tv_names);
		if (dataList.get(0) != null) {
			tv_phone1.setText(!TextUtils.isEmpty(dataList.get(0).mobile) ? dataList.get(0).mobile : "");
			tv_name.setText(!TextUtils.isEmpty(dataList.get(0).name) ? dataList.get(0).name : "");
		} else {
			tv_phone1.setText(!TextUtils.isEmpty(patientInfo.mobile) ? patientInfo.mobile : "");
			tv_name.setText(!TextUtils.isEmpty(patientInfo.name) ? patientInfo.name : "");
		}
		
		dialog_confirm = (Button) adb.findViewById(R.id.dialog_confirm);
		dialog_cancel = (Button) adb.findViewById(R.id.dialog_cancel);
		// Type 3 labels the action as follow-up; every other type labels it as admission.
		if (type == 3) {
			dialog_confirm.setText("办理随访");
			tv_names.setText("办理随访");
		} else {
			dialog_confirm.setText("办理住院");
			tv_names.setText("办理住院");
		}
		
		dialog_confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens InHospitalActivity for the existing record and closes this form.
				switchActivity(InHospitalActivity.class, 1);
				finish();
				if (adb.isShowing() && adb != null) {
					adb.dismiss();
				}
			}
		});
		
		dialog_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (adb.isShowing() && adb != null) {
					adb.dismiss();
				}
			}
		});
		adb.show();	
	}

	/**
	 * 跳转页面
	 * 
	 */
	private void switchActivity(Class cls, int chatType) {
		 
		// Always passes dataList's first element as clickPatientInfo, together with chatType and
		// type.
		Intent intent = new Intent(context, cls);
		clickPatientInfo = dataList.get(0);
		intent.putExtra("clickPatientInfo", clickPatientInfo);
		intent.putExtra("chatType", chatType);
		intent.putExtra("type", type);
		startActivity(intent);
		clickPatientInfo = null;
		
	}
	
	
	/**
	 * Results that are not RESULT_OK are ignored. Camera (201) and gallery (203) both hand their
	 * image to trimImage with code 202, and 202 receives the cropped bitmap.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode != Activity.RESULT_OK)
			return;
		if (requestCode == 201) {
			Uri uri = null;
			if (intent != null && intent.getData() != null) {
				uri = intent.getData();
			} else {
				// With EXTRA_OUTPUT set the camera may return no intent or no data. The photo is then read
				// from the temp.png path it was told to write.
				uri = Uri.fromFile(new File(SdLocal.getTempFolder(context) + "/temp.png"));
			}
			trimImage(uri, 202);
		} else if (intent != null && requestCode == 203) {
				Uri uri = intent.getData();
				trimImage(uri, 202);
		} else if (intent != null && requestCode == 202) {
			Bundle extras = intent.getExtras();
			if (extras == null) {
				Toast.makeText(context, "选择图片出错", Toast.LENGTH_SHORT).show();
			} else {
				// The crop was asked to return its data, so the bitmap comes in the "data" extra;
				// it is saved at quality 75 to the head-icon path and shown in the avatar view.
				Bitmap bitmap = extras.getParcelable("data");
				String pathSave = SdLocal.getAccountHeadIconPath(context);
				headSavePath = pathSave;
				if (bitmap != null) {
					ImageUtilBase.SaveImage(bitmap, pathSave, 75);
					ivAvator.setImageBitmap(bitmap);
				}
			}
		}
	}

	/**
	 * Deletes the saved head icon, if it exists, so the photo from this account does not carry
	 * over to the next one.
	 */
	private void clearPhoto() {
		String headPath = SdLocal.getAccountHeadIconPath(context);
		if (headPath != null) {
			File file = new File(headPath);
			if (file.exists())
				file.delete();
		}
	}
	
	@Override
	public void onClick(View view) {
		// The checks run in order: phone empty, phone format, password empty, password length,
		// then email only if one was entered. A password length failure updates only the inline
		// hint and shows no toast (e.g. "abc12", 5 characters, is rejected).
		String
				password;
		String phone;
		String email;
		switch (view.getId()) {
			case R.id.btn_right:
				password = etPassword.getText().toString().trim();
				phone = etPhone.getText().toString().trim();
				email = etEmail.getText().toString().trim();
				if (TextUtils.isEmpty(phone)) {
					Toast.makeText(context, "手机号码不能为空", Toast.LENGTH_SHORT).show();
					return;
				} else if (!Pattern.matches(
						"(^1[34587]{1}[\\d]{9}$)|(^09[0-9]{2}\\-?[0-9]{6}$)", phone)) {
					Toast.makeText(context, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
					return;
				}
				if (TextUtils.isEmpty(password)) {
					Toast.makeText(context, "密码不能为空", Toast.LENGTH_SHORT).show();
					return;
				} else if (password.length() < 6 || password.length() > 20) {
					tvPassword.setText("(请重新输入6-20位密码)");
					return;
				}
				if (!TextUtils.isEmpty(email)) {
					if (!Pattern.matches("^([a-zA-Z0-9_\\.\\-])+\\@(([a-zA-Z0-9\\-])+\\.)+([a-zA-Z0-9]{2,4})+$", email)) {
						Toast.makeText(context, "邮箱格式不正确", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				// Stored before the request so that message 200 and the dialog fallback can use
				// the form values.
				patientInfo = new PatientInfo();
				patientInfo.hospitalid = BaseApplication.hospitalid;
				patientInfo.username = phone;
				patientInfo.mobile = phone;
				patientInfo.password = password;
				patientInfo.email = email;
				postData(phone, password, email);
				break;
				
			case R.id.rl_home:
				startActivity(new Intent(context, HomeActivity.class));
				finish();
				break;

			case R.id.iv_avator:
				// The photo menu opens at the bottom of the R.id.main view, and its choices are
				// handled by itemsOnClick.
				menuWindow = new SelectPicPopupWindow(context, itemsOnClick);
				menuWindow.showAtLocation(context.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			// The close area of the existing-patient dialog, which showAddPatientDialog wires to
			// this listener.
			case R.id.rl_back_finsh:
				if (adb != null && adb.isShowing()) {
					adb.dismiss();
				}
				break;
			// The back image, back layout and back text all end here and close the form.
			default:
				finish();
				break;
		}
	}

	/**
	 * When code is 1 and data is not empty, takes the first patient parsed from bg and sends
	 * message 200 to open InHospitalActivity.
	 */
	@Override
	public void dealResult(String bg, int code, String msg, String data, String error) {
		super.dealResult(bg, code, msg, data, error);
		if (1 == code) { // 返回数据
			if (!"".equals(data)) {
				Gson gson1 = new Gson();
				PatientInfoList patientInfo = gson1.fromJson(bg, PatientInfoList.class);
				this.patientInfo = patientInfo.data.get(0);
				handler.sendEmptyMessage(200);
			}
		}
	}

	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
				case R.id.btn_take_photo:
					// The camera is told to write temp.png in the temp folder, which is the path
					// the 201 branch falls back to when no URI comes back.
					if (SdUtilBase.checkSdCanUse()) {
						Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(SdLocal.getTempFolder(context) + "/temp.png")));
						startActivityForResult(intentFromCapture, 201);
					} else {
						Toast.makeText(context, "没有挂载SD卡", Toast.LENGTH_SHORT).show();
					}
					break;
				case R.id.btn_pick_photo:
					Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
					intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(intentFromGallery, 203);
					break;
				default:
					menuWindow.dismiss();
			}
		}
	};

	/**
	 * Asks for a square 200×200 PNG crop with the bitmap returned in the intent extras, which is
	 * what the 202 branch reads.
	 */
	public void trimImage(Uri data, int result) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("outputFormat", "PNG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, result);
	}

	/**
	 * On focus loss, applies the same rules as save to the field that lost focus, showing a hint
	 * and clearing it once the value is valid; an empty email is allowed.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			if (v.getId() == R.id.et_phone) {
				String phone = etPhone.getText().toString().trim();
				if (TextUtils.isEmpty(phone)) {
					tvPhone.setText("(手机号码不能为空,请重新输入)");
					return;
				} else if (!Pattern.matches(
						"(^1[34587]{1}[\\d]{9}$)|(^09[0-9]{2}\\-?[0-9]{6}$)", phone)) {
					tvPhone.setText("(手机号码格式不正确,请重新输入)");
					return;
				} else {
					tvPhone.setText("");
				}
			} else if (v.getId() == R.id.et_password) {
				String password = etPassword.getText().toString().trim();
				if (TextUtils.isEmpty(password)) {
					tvPassword.setText("(密码不能为空,请重新输入)");
				} else if (password.length() < 6 || password.length() > 20) {
					tvPassword.setText("(请重新输入6-20位密码)");
				} else {
					tvPassword.setText("");
				}
			} else if (v.getId() == R.id.et_email) {
				String email = etEmail.getText().toString().trim();
				if (!TextUtils.isEmpty(email)) {
					if (!Pattern.matches("^([a-zA-Z0-9_\\.\\-])+\\@(([a-zA-Z0-9\\-])+\\.)+([a-zA-Z0-9]{2,4})+$", email)) {
						tvEmail.setText("(邮箱格式不正确,请重新输入)");
					} else {
						tvEmail.setText("");
					}
				} else {
					tvEmail.setText("");
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Back finishes the activity directly. false is returned for every key, back included.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				break;
			default:
				break;
		}
		return false;
	}

}
