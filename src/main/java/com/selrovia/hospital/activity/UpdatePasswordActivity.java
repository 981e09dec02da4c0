/*
 * Changes the signed-in user's password. onClick checks that the new password and its confirmation
 * are non-empty, equal and within the allowed length before calling savePassword. savePassword
 * posts doctid, the new password and the old password as body parameters. The reply's nested
 * status object then decides whether the screen closes or the server message is shown.
 */
package com.selrovia.hospital.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selrovia.hospital.R;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.util.ConnectionUtils;
import com.selrovia.hospital.util.LogUtil;
import com.selrovia.hospital.util.WifiUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 *<p>
 *功  能：用于修改用户密码，密码长度须为6到20位
  *<p></p>
 */

public class UpdatePasswordActivity extends BaseActivity implements OnClickListener{
	private RelativeLayout rl_back,rl_home;
	private TextView tv_title_name;
	private Button btn_sava;
	private EditText ed_pwd;
	private EditText ed_newpassword;
	private EditText ed_confirmpassword;
	/**
	 * Log tag for the request URL logged in savePassword.
	 */
	private static final String TAG="UpdatePasswordActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_updata_password);
      initMview();
	}
	/*
	 * 初始化数据
	 */
	private void initMview() {
		rl_back=(RelativeLayout) findViewById(R.id.rl_back);
		rl_home=(RelativeLayout) findViewById(R.id.rl_home);
		tv_title_name=(TextView) findViewById(R.id.tv_title_name);
		btn_sava=(Button) findViewById(R.id.btn_right);
		ed_pwd=(EditText) findViewById(R.id.updata_ed_pwd);
		ed_newpassword=(EditText) findViewById(R.id.updata_ed_newpassword);
		ed_confirmpassword=(EditText) findViewById(R.id.updata_ed_confirmpassword);
		tv_title_name.setText("修改密码");
	
	    rl_back.setOnClickListener(this);
		btn_sava.setOnClickListener(this);
	}
	/*
	 * 处理点击事件
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_right:
			
			// All three inputs are trimmed, so surrounding spaces never count toward the length.
			// The old password is not checked for emptiness here.
			String ed_oldpwd=ed_pwd.getText().toString().trim();
			String ed_pwdStr=ed_newpassword.getText().toString().trim();
			String ed_pwdImStr=ed_confirmpassword.getText().toString().trim();
			if(TextUtils.isEmpty(ed_pwdStr)||TextUtils.isEmpty(ed_pwdImStr)){
				Toast.makeText(this, "密码设置不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if(TextUtils.equals(ed_pwdStr, ed_pwdImStr)){
				// The bounds are inclusive: a 6- or 20-character password passes, while 5 or 21
				// characters are rejected.
				if(ed_pwdImStr.length()<6||ed_pwdImStr.length()>20){
					Toast.makeText(this, "密码长度非法", Toast.LENGTH_SHORT).show();
				}else{
					savePassword(ed_oldpwd, ed_pwdImStr);
				}
			}else{
				Toast.makeText(this, "两次密码不一致，从新输入", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.rl_back:
			finish();
			break;
		}
	}


	/**
	 *<p>
	 * 通过调用接口来更新用户密码，同时返回更新成功与否信息
	 *</p>
	 *<p></p>
	 * @param oldPassword,password
	 *
	 */

	private void savePassword(String oldPassword, final String password) {
			String str_url_upDatapassword = ReqUrl.ROOT_URL+"/Imgive/api/doctorApi_editPassword.action";
			// 密码放在请求体中，不放在地址里
			RequestParams params = new RequestParams("UTF-8");
			params.addBodyParameter("doctid", BaseApplication.dmid);
			params.addBodyParameter("password", password);
			params.addBodyParameter("oldPassword", oldPassword);
			// 日志中不输出密码参数
			LogUtil.d(TAG, "url_upDatapassword:----------- "+ReqUrl.ROOT_URL+"/Imgive/api/doctorApi_editPassword.action?doctid="+BaseApplication.dmid);
			// Without a network connection the request is skipped and no message is shown.
			if(WifiUtils.isNetConnected(this)){
				ConnectionUtils.getInstance().sendPostRequest(str_url_upDatapassword, params, new Callback.CommonCallback<String>(){
					public void onSuccess(String message) {
						try {
							// Here "result" and "status" are real JSON objects rather than JSON
							// strings, so getJSONObject reads each level directly.
							JSONObject jsb=new JSONObject(message);
							JSONObject result_object = jsb.getJSONObject("result");
							JSONObject status_object = result_object.getJSONObject("status");
							int code = status_object.getInt("code");
							String msg = status_object.getString("msg");
							// Success needs both code 1 and msg exactly "ok". Only then does the
							// screen close; any other combination shows the server's msg and keeps
							// the screen open.
							if(code==1&&msg.equals("ok")){
								Toast.makeText(UpdatePasswordActivity.this, "密码修改成功", Toast.LENGTH_SHORT).show();
								finish();
							}else{
								Toast.makeText(UpdatePasswordActivity.this, msg, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							// A reply missing any level or key is reported as a generic failure.
							Toast.makeText(UpdatePasswordActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
						}
					}
					public void onCancelled(Callback.CancelledException cex) {
					}
					// Any transport error gets the same retry-later message, without the exception
					// text.
					public void onError(Throwable arg0, boolean arg1) {
						Toast.makeText(UpdatePasswordActivity.this, "网络请求错误，稍后重试", Toast.LENGTH_SHORT).show();
					}
					public void onFinished() {
					}
				});
			}
	}
}
