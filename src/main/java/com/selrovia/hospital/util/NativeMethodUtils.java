/*
 * Static helpers for a clinical ward app. They build the role-based function menu saved to shared
 * preferences, post vital-sign records to server endpoints and report each outcome to a Handler
 * through sendMs, and check whether the paired glucose meter's quality control is still valid.
 * They also choose the Bluetooth measuring activity from the paired device's type string, format
 * glucose values and remark codes, filter orders by date, open or share files, show plan dialogs
 * and match scanned patient codes. The sign-sheet upload must start at getTiZheng, which clears
 * and reseeds the static lists and maps that getTiZhengData fills and addXueY then reads.
 */
package com.selrovia.hospital.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selrovia.hospital.R;
import com.selrovia.hospital.activity.AddSignActivity;
import com.selrovia.hospital.activity.ChatNewActivity;
import com.selrovia.hospital.activity.bluetooth.DeviceScanActivity;
import com.selrovia.hospital.activity.bluetooth.luoshi.AddXueTangByLuoShi;
import com.selrovia.hospital.activity.bluetooth.order.BluetoothDeviceManager;
import com.selrovia.hospital.activity.bluetooth.yijianshi.AddXueTangByYiJianShi;
import com.selrovia.hospital.activity.bluetooth.yukangandjiakang.AddYuKangByTaidoc;
import com.selrovia.hospital.activity.bluetooth.yukangandjiakangnew.AddJiAkangByTaidocNew;
import com.selrovia.hospital.activity.bluetooth.yukangandjiakangnew.AddKangTaiMBBXYYActivity;
import com.selrovia.hospital.activity.bluetooth.yukangandjiakangnew.AddLePuXueYangActivity;
import com.selrovia.hospital.activity.bluetooth.yukangandjiakangnew.AddShangHeTZSGYActivity;
import com.selrovia.hospital.activity.bluetooth.yukangandjiakangnew.AddSugarByTaidocUnderV17New;
import com.selrovia.hospital.activity.bluetooth.yukangandjiakangnew.AddSugarPD5000BleActivity;
import com.selrovia.hospital.activity.bluetooth.yukangandjiakangnew.AddTiWenByJiaKangNew;
import com.selrovia.hospital.activity.bluetooth.yukangandjiakangnew.AddTiWenByYouRuiEn2Activity;
import com.selrovia.hospital.activity.bluetooth.yukangandjiakangnew.AddTiWenByYouRuiEnActivity;
import com.selrovia.hospital.activity.bluetooth.yukangandjiakangnew.AddXueYangActivity;
import com.selrovia.hospital.bean.BloodOxygenBean;
import com.selrovia.hospital.bean.BloodSugarApi_searchDoctorSignByBranchAndDateBean;
import com.selrovia.hospital.bean.BloodSugarBean;
import com.selrovia.hospital.bean.BloodSugarBeanIntl;
import com.selrovia.hospital.bean.BloodSugarDataListNewBean;
import com.selrovia.hospital.bean.BlueDeviceBean;
import com.selrovia.hospital.bean.ControlAddBean;
import com.selrovia.hospital.bean.ControlSugarBean;
import com.selrovia.hospital.bean.FunctionBean;
import com.selrovia.hospital.bean.PatientBean;
import com.selrovia.hospital.bean.PatientBeanList;
import com.selrovia.hospital.bean.SignSetApi_getSignSetBean;
import com.selrovia.hospital.bean.SubTypeBean;
import com.selrovia.hospital.bean.TemperatureBean;
import com.selrovia.hospital.bean.XueTangJiLuBean;
import com.selrovia.hospital.bean.ZhiKongBean;
import com.selrovia.hospital.constant.MyConstant;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.model.OneBloodPressEntity;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.myinterface.CallBackListener;
import com.selrovia.hospital.myinterface.OnBackInterface;
import com.selrovia.hospital.view.popupbutton.PopupAdapter;
import com.selrovia.hospital.view.popupbutton.PopupButton;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * Description : 一些常用方法、模块 .
 */
public class NativeMethodUtils {
	
	/**
	 * Unit flags for getBloodSugarStringValue(String, int): HaveUnit appends "mmol/L" to numeric
	 * results, while NoUnit or any other value leaves the text bare.
	 */
	public static final int NoUnit=0;
	public static final int HaveUnit=1;
	
	/**
	 * Sign items enabled by the hospital's sign settings. getTiZheng fills it, getTiZhengData
	 * copies saved values into it and addXueY posts it. Because getTiZheng clears it on every
	 * call, a chain started while another is still running resets the items the first one is about
	 * to post.
	 */
	private static List<AddSignActivity.ItemListObj> listGet=new ArrayList<>();

	
	/**
	 * Lookup from sign key to display label, seeded from MyConstant.sign on each getTiZheng call
	 * and used as the label of each listGet item.
	 */
	private static Map<String,String> map= new HashMap<>();
	/**
	 * Holds the whole first record returned by the sign search; addXueY reads only
	 * "todayOperation" from it and sends "0" when the key is absent.
	 */
	private static Map<String,String> mapObj= new HashMap<>();
	/**
	 * Event items seeded from MyConstant.EVEN. getTiZhengData marks the ones found in the saved
	 * event string by setting name to "true" and isShow to the event time, and addXueY turns the
	 * marked items back into the event parameter.
	 */
	private static List<AddSignActivity.ItemListObj> listO=new ArrayList<>();
	/**
	 * Regular-expression alternation that String.matches accepts only for the exact strings 1
	 * through 10, so "10" matches but "11" or "01" do not.
	 */
	public static String matchesBS="1|2|3|4|5|6|7|8|9|10";


	/**
	 * Role 1 gets every entry, role 2 lacks the monitoring entries (ids 1, 3, 24, 33) and quality
	 * control (18), and role 3 lacks ids 9 and 10. Any other role value skips the switch and ends
	 * up with only the four shared entries. The list is stored as JSON under "functionBean", and
	 * its order is the insertion order.
	 */
	public static void initMenus(Context mContext, int roleName) {
		List<FunctionBean> functionBeans = new ArrayList<FunctionBean>();

		switch (roleName){
			case 1:
				functionBeans.add(new FunctionBean(1,"血糖监测"));
				functionBeans.add(new FunctionBean(2,"血糖记录"));
				functionBeans.add(new FunctionBean(3,"血压监测"));
				functionBeans.add(new FunctionBean(4,"血压记录"));
				functionBeans.add(new FunctionBean(24,"体温监测"));
				functionBeans.add(new FunctionBean(25,"体温记录"));
				functionBeans.add(new FunctionBean(33,"血氧监测"));
				functionBeans.add(new FunctionBean(34,"血氧记录"));
				functionBeans.add(new FunctionBean(35,"动态监测"));
				functionBeans.add(new FunctionBean(5,"患者管理"));
				functionBeans.add(new FunctionBean(9,"预警管理"));
				functionBeans.add(new FunctionBean(20,"胰岛素管理"));
				functionBeans.add(new FunctionBean(26,"胰岛素泵"));
				functionBeans.add(new FunctionBean(27,"体温单"));
				functionBeans.add(new FunctionBean(18,"质控管理"));
				functionBeans.add(new FunctionBean(7,"会诊管理"));
				functionBeans.add(new FunctionBean(8,"转诊管理"));
				functionBeans.add(new FunctionBean(10,"随访管理"));
				functionBeans.add(new FunctionBean(28,"试纸管理"));
				functionBeans.add(new FunctionBean(15,"健康资讯"));
				break;
			case 2:
				functionBeans.add(new FunctionBean(2,"血糖记录"));
				functionBeans.add(new FunctionBean(4,"血压记录"));
				functionBeans.add(new FunctionBean(25,"体温记录"));
				functionBeans.add(new FunctionBean(34,"血氧记录"));
				functionBeans.add(new FunctionBean(35,"动态监测"));
				functionBeans.add(new FunctionBean(5,"患者管理"));
				functionBeans.add(new FunctionBean(9,"预警管理"));
				functionBeans.add(new FunctionBean(20,"胰岛素管理"));
				functionBeans.add(new FunctionBean(26,"胰岛素泵"));
				functionBeans.add(new FunctionBean(27,"体温单"));
				functionBeans.add(new FunctionBean(7,"会诊管理"));
				functionBeans.add(new FunctionBean(8,"转诊管理"));
				functionBeans.add(new FunctionBean(10,"随访管理"));
				functionBeans.add(new FunctionBean(28,"试纸管理"));
				functionBeans.add(new FunctionBean(15,"健康资讯"));
				break;
			case 3:
				functionBeans.add(new FunctionBean(1,"血糖监测"));
				functionBeans.add(new FunctionBean(2,"血糖记录"));
				functionBeans.add(new FunctionBean(3,"血压监测"));
				functionBeans.add(new FunctionBean(4,"血压记录"));
				functionBeans.add(new FunctionBean(24,"体温监测"));
				functionBeans.add(new FunctionBean(25,"体温记录"));
				functionBeans.add(new FunctionBean(33,"血氧监测"));
				functionBeans.add(new FunctionBean(34,"血氧记录"));
				functionBeans.add(new FunctionBean(35,"动态监测"));
				functionBeans.add(new FunctionBean(5,"患者管理"));
				functionBeans.add(new FunctionBean(8,"转诊管理"));
				functionBeans.add(new FunctionBean(18,"质控管理"));
				functionBeans.add(new FunctionBean(20,"胰岛素管理"));
				functionBeans.add(new FunctionBean(26,"胰岛素泵"));
				functionBeans.add(new FunctionBean(7,"会诊管理"));
				functionBeans.add(new FunctionBean(28,"试纸管理"));
				functionBeans.add(new FunctionBean(27,"体温单"));
				functionBeans.add(new FunctionBean(15,"健康资讯"));
				break;
		}
		// Appended after the switch, so these four entries come last for every role, including
		// unknown role values.
		functionBeans.add(new FunctionBean(29,"健康档案"));
		functionBeans.add(new FunctionBean(30,"健康评估"));
		functionBeans.add(new FunctionBean(31,"慢病管理"));
		functionBeans.add(new FunctionBean(32,"虚拟病房"));
		SharedPreferencesUtils.saveString(mContext,"functionBean", new Gson().toJson(functionBeans));
	}
	/**
	 * Posts one glucose record as a one-element JSON array in "file". handler gets
	 * MyConstant.requestSuccess with 添加成功 when code is 1, or with the server message otherwise.
	 * It gets requestErr on a parse or network error. A null handler drops the result.
	 */
	public static void addXt(final Handler handler, BloodSugarBeanIntl bsb){

		// The date format makes Date fields serialize as "yyyy-MM-dd HH:mm:ss" rather than in
		// Gson's locale-dependent default form; every posting method below that builds JSON uses
		// the same pattern.
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");
		Gson gson =gsonBuilder.create();
		String str=gson.toJson(bsb);
		String url=ReqUrl.bloodSugarApi_addBloodSugar;
		RequestParams params = new RequestParams("UTF-8");
		// Wrapping the single record in brackets gives the server a one-element JSON array in the
		// "file" field.
		params.addBodyParameter("file", "["+str+"]");
		LogUtil.i("", "url:"+url);
		LogUtil.i("", "body:"+str);

		new ConnectionUtils().sendPostRequest(url, params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				LogUtil.d("", "result="+result);
				try {
					JSONObject obj=new JSONObject(result);
					// The response must nest result.status.code and result.status.msg. A missing
					// key throws JSONException and ends in requestErr with 解析错误, while any code
					// other than 1 still arrives as requestSuccess, so callers tell failure apart
					// only by the message text.
					int code=obj.getJSONObject("result").getJSONObject("status").getInt("code");
					String msg=obj.getJSONObject("result").getJSONObject("status").getString("msg");
					if(1==code){
						sendMs(handler, MyConstant.requestSuccess, "添加成功");					
					}
					else {
						sendMs(handler, MyConstant.requestSuccess, msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					sendMs(handler, MyConstant.requestErr, "解析错误");				
				}
			}
			@Override
			public void onFinished() {}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// ex.getMessage() can be null, in which case the handler receives a message whose
				// obj is null.
				sendMs(handler, MyConstant.requestErr, ex.getMessage());
			}
			@Override
			public void onCancelled(CancelledException cex){}
		});
	}
	/**
	 * Same request and response handling as addXt, but the JSON array is sent beside the role,
	 * patient uid, department id, hospital id and doctor id. The hospital id, doctor id and role
	 * come from BaseApplication statics, not from the entity.
	 */
	public static void addXY(final Handler handler,int uid,String ksid,OneBloodPressEntity oneEntity){

		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");
		Gson gson =gsonBuilder.create();
		String str=gson.toJson(oneEntity);
		String url= ReqUrl.bloodPressureApi_addOneBloodPressure;
		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("file", "["+str+"]");
		// Prefixing with "" turns the numeric role and uid into strings for the form body.
		params.addBodyParameter("addRole", ""+BaseApplication.newRoled);
		params.addBodyParameter("uid", ""+uid);
		params.addBodyParameter("ksId", ksid);
		params.addBodyParameter("hospitalid", BaseApplication.hospitalid);
		params.addBodyParameter("doctId", BaseApplication.dmid);
		LogUtil.i("", "url:"+url);
		LogUtil.i("", "body:"+str);

		new ConnectionUtils().sendPostRequest(url, params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				LogUtil.d("", "result="+result);
				try {
					JSONObject obj=new JSONObject(result);
					int code=obj.getJSONObject("result").getJSONObject("status").getInt("code");
					String msg=obj.getJSONObject("result").getJSONObject("status").getString("msg");
					if(1==code){
						sendMs(handler, MyConstant.requestSuccess, "添加成功");					
					}
					else {
						sendMs(handler, MyConstant.requestSuccess, msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					sendMs(handler, MyConstant.requestErr, "解析错误");				
				}
			}
			@Override
			public void onFinished() {}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				sendMs(handler, MyConstant.requestErr, ex.getMessage());
			}
			@Override
			public void onCancelled(CancelledException cex){}
		});
	}
	public static void addTW(final Handler handler,TemperatureBean temperature){
		// The reading goes into a list so Gson emits the array itself, which gives the same
		// one-element array shape that addXt builds by concatenation; only "file" is sent to the
		// batch endpoint.
		List<TemperatureBean> list=new ArrayList<>();
		list.add(temperature);
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");
		Gson gson =gsonBuilder.create();
		String str=gson.toJson(list);
		String url= ReqUrl.thermometerApi_addBatch;
		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("file", str);
		LogUtil.i("", "url:"+url);
		LogUtil.i("", "body:"+str);

		new ConnectionUtils().sendPostRequest(url, params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				LogUtil.d("", "result="+result);
				try {
					JSONObject obj=new JSONObject(result);
					int code=obj.getJSONObject("result").getJSONObject("status").getInt("code");
					String msg=obj.getJSONObject("result").getJSONObject("status").getString("msg");
					if(1==code){
						sendMs(handler, MyConstant.requestSuccess, "添加成功");					
					}
					else {
						sendMs(handler, MyConstant.requestSuccess, msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					sendMs(handler, MyConstant.requestErr, "解析错误");				
				}
			}
			@Override
			public void onFinished() {}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				sendMs(handler, MyConstant.requestErr, ex.getMessage());
			}
			@Override
			public void onCancelled(CancelledException cex){}
		});
	}
	public static void addXueYang(final Handler handler,final BloodOxygenBean boBean){

		// Sends the oxygen reading as separate form fields instead of JSON. The hospital and
		// doctor ids come from BaseApplication, and the rest come from boBean.
		String url= ReqUrl.bloodOxygenApi_addBloodOxygen;
		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("hospitalid",BaseApplication.hospitalid );
		params.addBodyParameter("uid", boBean.uid);
		params.addBodyParameter("uhid", boBean.uhid);
		params.addBodyParameter("ksid",boBean.ksid);
		params.addBodyParameter("doctid",BaseApplication.dmid);
		params.addBodyParameter("value", boBean.value);
		params.addBodyParameter("heartrateValue", boBean.heartrateValue);
		params.addBodyParameter("valuetype",boBean.valuetype);
		params.addBodyParameter("uploadtype",boBean.uploadtype);
		params.addBodyParameter("testtime",MyTime.getDateTime(boBean.testtime));
		// bztime is added only when set, so the server sees the field as absent rather than given
		// an empty or formatted null value.
		if(boBean.bztime!=null) {
			params.addBodyParameter("bztime", MyTime.getDateTime(boBean.bztime));
		}
		params.addBodyParameter("testdate",boBean.testdate);
		LogUtil.i("", "url:"+url);

		new ConnectionUtils().sendPostRequest(url, params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				LogUtil.d("", "result="+result);
				try {
					JSONObject obj=new JSONObject(result);
					int code=obj.getJSONObject("result").getJSONObject("status").getInt("code");
					String msg=obj.getJSONObject("result").getJSONObject("status").getString("msg");
					if(1==code){
						sendMs(handler, MyConstant.requestSuccess, "添加成功");					
					}
					else {
						sendMs(handler, MyConstant.requestSuccess, msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					sendMs(handler, MyConstant.requestErr, "解析错误");				
				}
			}
			@Override
			public void onFinished() {}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				sendMs(handler, MyConstant.requestErr, ex.getMessage());
			}
			@Override
			public void onCancelled(CancelledException cex){}
		});
	}

	public static void addHuXi(final Handler handler,String uhid,String value,String addtime){
		// Breath values are posted as plain fields, and addtime is passed through as given without
		// any date formatting.
		String url=ReqUrl.breathApi_addBreath;
		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("uhid", uhid);
		params.addBodyParameter("breathValue", value);
		params.addBodyParameter("addTime",addtime);
		params.addBodyParameter("hospitalid",BaseApplication.hospitalid);
		LogUtil.i("", "url:"+url);

		new ConnectionUtils().sendPostRequest(url, params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				LogUtil.d("", "result="+result);
				try {
					JSONObject obj=new JSONObject(result);
					int code=obj.getJSONObject("result").getJSONObject("status").getInt("code");
					String msg=obj.getJSONObject("result").getJSONObject("status").getString("msg");
					if(1==code){
						sendMs(handler, MyConstant.requestSuccess, "添加成功");
					}
					else {
						sendMs(handler, MyConstant.requestSuccess, msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					sendMs(handler, MyConstant.requestErr, "解析错误");
				}
			}
			@Override
			public void onFinished() {}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				sendMs(handler, MyConstant.requestErr, ex.getMessage());
			}
			@Override
			public void onCancelled(CancelledException cex){}
		});
	}

	public static void addTWHuanZhe(final Handler handler,TemperatureBean temperature){
		List<TemperatureBean> list=new ArrayList<>();
		list.add(temperature);
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");
		Gson gson =gsonBuilder.create();
		// The JSON built here is only logged; the request carries the individual form fields set
		// below.
		String str=gson.toJson(list);
		String url= ReqUrl.thermometerApi_add;
		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("uid", temperature.uid);
		params.addBodyParameter("uhid", temperature.uhid);
		params.addBodyParameter("hospitalid", BaseApplication.hospitalid);
		params.addBodyParameter("value", temperature.value);
		params.addBodyParameter("testType", temperature.testType);
		params.addBodyParameter("valuetype", temperature.valuetype);
		params.addBodyParameter("uploadtype", temperature.uploadtype);
		params.addBodyParameter("testtime", MyTime.getDateTime(temperature.testtime));
		params.addBodyParameter("testdate", temperature.testday);
		if(temperature.bztime!=null) {
			params.addBodyParameter("bztime", MyTime.getDateTime(temperature.bztime));
		}
		// Department and doctor come from BaseApplication.deptId and useid, not from the
		// TemperatureBean.
		params.addBodyParameter("ksid", BaseApplication.deptId);
		params.addBodyParameter("doctid", BaseApplication.useid);
		LogUtil.i("", "url:"+url);
		LogUtil.i("", "body:"+str);

		new ConnectionUtils().sendPostRequest(url, params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				LogUtil.d("", "result="+result);
				try {
					JSONObject obj=new JSONObject(result);
					int code=obj.getJSONObject("result").getJSONObject("status").getInt("code");
					String msg=obj.getJSONObject("result").getJSONObject("status").getString("msg");
					if(1==code){
						sendMs(handler, MyConstant.requestSuccess, "添加成功");
					}
					else {
						sendMs(handler, MyConstant.requestSuccess, msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					sendMs(handler, MyConstant.requestErr, "解析错误");
				}
			}
			@Override
			public void onFinished() {}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				sendMs(handler, MyConstant.requestErr, ex.getMessage());
			}
			@Override
			public void onCancelled(CancelledException cex){}
		});
	}
	public static void addTWHuanZheWljw(final Handler handler,TemperatureBean temperature){
		List<TemperatureBean> list=new ArrayList<>();
		list.add(temperature);
		GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");
		Gson gson =gsonBuilder.create();
		String str=gson.toJson(list);
		// Posts to the same endpoint as addTWHuanZhe but sends only the edit fields: remark, new
		// value, record id (tid), new time, and the operator name and id from BaseApplication. The
		// JSON string is again only logged.
		String url= ReqUrl.thermometerApi_add;
		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("beizhu", temperature.beizhu);//操作备注
		params.addBodyParameter("xinvalue", temperature.xinvalue);//更新值
		params.addBodyParameter("id", temperature.tid);//id
		params.addBodyParameter("xintime", temperature.xintime);//更新时间
		params.addBodyParameter("caozuoren", BaseApplication.rolename);
		params.addBodyParameter("caozuorenid", BaseApplication.useid);
		LogUtil.i("", "url:"+url);
		LogUtil.i("", "body:"+str);

		new ConnectionUtils().sendPostRequest(url, params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				LogUtil.d("", "result="+result);
				try {
					JSONObject obj=new JSONObject(result);
					int code=obj.getJSONObject("result").getJSONObject("status").getInt("code");
					String msg=obj.getJSONObject("result").getJSONObject("status").getString("msg");
					if(1==code){
						sendMs(handler, MyConstant.requestSuccess, "添加成功");
					}
					else {
						sendMs(handler, MyConstant.requestSuccess, msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					sendMs(handler, MyConstant.requestErr, "解析错误");
				}
			}
			@Override
			public void onFinished() {}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				sendMs(handler, MyConstant.requestErr, ex.getMessage());
			}
			@Override
			public void onCancelled(CancelledException cex){}
		});
	}
	public static void addXueY(final Handler handler,String uhid,
			String searchDate, String spo2Value, String heartRateValue) {
		// Last step of the getTiZheng chain. It builds the form from listGet, listO and mapObj as
		// getTiZhengData left them, so a direct call posts whatever a previous chain left behind,
		// or no sign fields if none ran.
		String url =ReqUrl.signApi_addSign;
		RequestParams params=new RequestParams("UTF-8");
		params.addBodyParameter("uhid", uhid);
		params.addBodyParameter("hospitalid", BaseApplication.hospitalid);
		params.addBodyParameter("searchDate", StringUtils.getString(searchDate));
		params.addBodyParameter("todayOperation",mapObj.containsKey("todayOperation")?
				mapObj.get("todayOperation"):"0");

		// Each event item marked "true" adds "field/searchDate time:00," with a trailing comma.
		// For example, an item with field e1 and isShow "08:30" on date D becomes "e1/D
		// 08:30:00,". With no marked items the event parameter is the empty string.
		StringBuffer stringBuffer=new StringBuffer();
		for(int index=0;index<listO.size();index++){
			if(listO.get(index).name.equals("true")){
				stringBuffer.append(listO.get(index).field+"/"
						+searchDate+" "+listO.get(index).isShow+":00,");

			}
		}
		params.addBodyParameter("event", stringBuffer.toString());
		params.addBodyParameter("doctid", BaseApplication.useid);
		params.addBodyParameter("doctname", BaseApplication.rolename);
		// The oxygen and heart-rate labels get the new readings before the isShow test, so the
		// posted values are the fresh ones. Each posted key is the setting key with "Show"
		// removed, so a key written as xShow is posted as x.
		for(int index=0;index<listGet.size();index++){
			if(listGet.get(index).name.contains("血氧饱和度")){
				listGet.get(index).value=spo2Value;
			}
			if(listGet.get(index).name.contains("心率(次/分)")){
				listGet.get(index).value=heartRateValue;
			}
			if(listGet.get(index).isShow.equalsIgnoreCase("true")){
				params.addBodyParameter(listGet.get(index).field.replace("Show", ""),
						listGet.get(index).value);
			}
		}
		ConnectionUtils connectionUtils=new ConnectionUtils();
		connectionUtils.sendPostRequest(url, params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				LogUtil.d("", "result="+result);
				try {
					JSONObject obj=new JSONObject(result);
					int code=obj.getJSONObject("result")
							.getJSONObject("status").getInt("code");
					String msg=obj.getJSONObject("result")
							.getJSONObject("status").getString("msg");
					if(1==code){
						sendMs(handler, MyConstant.requestSuccess, "添加成功");
					}
					else {
						sendMs(handler, MyConstant.requestSuccess, msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					sendMs(handler, MyConstant.requestErr, "解析错误");
				}
			}
			@Override
			public void onFinished() {}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				sendMs(handler, MyConstant.requestErr, ex.getMessage());
			}
			@Override
			public void onCancelled(CancelledException cex){}
		});

	}
	/**
	 * Starts a three-step chain. It loads the hospital's sign settings, then reads the patient's
	 * saved signs for searchDate, then posts them back through addXueY with spo2Value and
	 * heartRateValue filled in. Each step runs in the previous step's success callback. A failure
	 * reports requestSuccess or requestErr to handler and stops the chain.
	 */
	public static void getTiZheng(final Handler handler, final String uhid,
			final String searchDate, final String spo2Value, final String heartRateValue){
		// All four shared structures are cleared first so that items, labels, events and the saved
		// record from an earlier chain cannot leak into this upload.
		listGet.clear();
		map.clear();
		listO.clear();
		mapObj.clear();
		for(String[] m:MyConstant.sign){
			map.put(m[0], m[1]);
		}
		// New ItemListObj instances are created on each call, so the "true" marks that
		// getTiZhengData sets on events do not carry over between chains.
		for(String[] e:MyConstant.EVEN){
			listO.add(new AddSignActivity.ItemListObj(e[0],e[1],e[2]));
		}


		String url=ReqUrl.signSetApi_getSignSet;
		RequestParams params=new RequestParams("UTF-8");
		params.addBodyParameter("hospitalId", ""+BaseApplication.hospitalid);
		new ConnectionUtils().sendPostRequest(url, params,new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				LogUtil.d("", "result="+result);
				try {
					String data;
					// "data" is read before the status, so a response without "data" ends in
					// requestErr with 解析错误 even when the server reports a failure code.
					JSONObject obj=new JSONObject(result).getJSONObject("result");
					data=obj.getString("data");
					int code=obj.getJSONObject("status").getInt("code");
					String msg=obj.getJSONObject("status").getString("msg");
					if(1==code){
						SignSetApi_getSignSetBean bean=new Gson().fromJson(data, SignSetApi_getSignSetBean.class);
						// For each sign key except bloodPressShow and breathShow, the code scans
						// the bean's declared fields for one with the same name and takes its
						// value only if it is a String. A null or non-String value leaves value as
						// "".
						Field[] field = SignSetApi_getSignSetBean.class.getDeclaredFields();

						for (String[] m:MyConstant.sign){
							if(m[0].equals("bloodPressShow")||m[0].equals("breathShow")){
								continue;
							}
							try {
								String value = "";
								for (Field f : field) {
									if (f.getName().equals(m[0])) {
										// If the field cannot be accessed, f.get throws
										// IllegalAccessException; the outer catch below logs it
										// and the key is skipped.
										if(f.get(bean) instanceof String){
											value = (String) f.get(bean);

										}else {
											continue;
										}

										break;
									}
								}
								try {
									// new Boolean(String) is true only for "true" in any letter
									// case. "TRUE" adds the item, while "1", "" or "false" do not,
									// so listGet holds only the enabled signs, in MyConstant.sign
									// order.
									if (new Boolean(value)) {
										AddSignActivity.ItemListObj item = new AddSignActivity.ItemListObj(m[0], map.get(m[0]), value);
										listGet.add(item);
									}
								} catch (Exception e) {
									e.printStackTrace();
									continue;
								}
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							}
						}


						// The chain continues only on code 1. Any other code sends the server
						// message as requestSuccess and the chain stops there.
						getTiZhengData(handler, uhid, searchDate, spo2Value, heartRateValue);
					}
					else {
					      sendMs(handler, MyConstant.requestSuccess, msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					 sendMs(handler, MyConstant.requestErr, "解析错误");
				}
			}
			@Override
			public void onFinished() {}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				sendMs(handler, MyConstant.requestErr, ex.getMessage());
			}
			@Override
			public void onCancelled(CancelledException cex){}
		});
	}
	private static void getTiZhengData(final Handler handler, final String uhid,
			final String searchDate, final String spo2Value, final String heartRateValue){
		// Fetches the patient's saved signs for searchDate. The data must be a JSON array of
		// string-to-string maps, and only the first map is used.
		String url=ReqUrl.signApi_searchSign;
		RequestParams params=new RequestParams("UTF-8");
		params.addBodyParameter("uhid", uhid);
		params.addBodyParameter("searchDate", searchDate);
		new ConnectionUtils().sendPostRequest(url, params,new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				
				LogUtil.d("", "result="+result);
				try {
					String data;
					JSONObject obj=new JSONObject(result).getJSONObject("result");
					data=obj.getString("data");
					int code=obj.getJSONObject("status").getInt("code");
					String msg=obj.getJSONObject("status").getString("msg");
					if(1==code){
						Type type=new TypeToken<List<Map<String, String>>>(){}.getType();
						List<Map<String, String>> list=new Gson().fromJson(data, type);
						if(list!=null&&list.size()>0&&list.get(0)!=null){
							Map<String, String> mode= list.get(0);

							// The whole first record is kept so that addXueY can read
							// todayOperation from it.
							mapObj.clear();
							mapObj.putAll(mode);
							// Record keys are the setting keys without "Show". Items that have no
							// saved value keep the value they already had.
							for(AddSignActivity.ItemListObj item:listGet){
								String key=item.field.replace("Show", "");
								if(mode.containsKey(key)){
									item.value= mode.get(key);
								}
							}
							// The saved event string has the form "field/time,field/time". For
							// each event item, the first entry whose part before "/" equals the
							// item's field marks it "true" and reformats the time into isShow
							// through MyTime. A matching entry that lacks "/" makes
							// fieldAndTime[1] throw, and the outer catch reports 解析错误.
							if(mode.containsKey("event")){
								String value=mode.get("event");
								if(value!=null&&!value.equals("")){
									StringBuffer stringBuffer=new StringBuffer();
									String[] it = value.split(",");
									for(AddSignActivity.ItemListObj item:listO){
										 for(String str:it){
											String[] fieldAndTime = str.split("/");
											if(item.field.equals(fieldAndTime[0])){
												item.name="true";
												item.isShow=
														MyTime.getSFTime(MyTime.getDateTimeHour(fieldAndTime[1]));
												stringBuffer.append(item.field+":"+item.isShow+" ");
												break;
											}
										}
									}
								}
							}
						}
						// addXueY runs even when the search returned no record, so the enabled
						// items are still posted with the oxygen and heart-rate values filled in.
						addXueY(handler, uhid, searchDate, spo2Value, heartRateValue);
					  }
					 else {
					   sendMs(handler, MyConstant.requestSuccess, msg);
					 }
				} catch (Exception e) {
					e.printStackTrace();
					sendMs(handler, MyConstant.requestErr, "解析错误");
				}
			}

			@Override
			public void onFinished() {}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				sendMs(handler, MyConstant.requestErr, ex.getMessage());
			}
			@Override
			public void onCancelled(CancelledException cex){}
		});
	}
	/**
	 * 传入时间段，当天的时间段
	 * @param context
	 * @param uhid
	 * @param inhospital
	 * @param listener
	 */
	public static void getBloodSugarApi_searchBloodSugarByPatientInHospital(Context context,
			String uhid,String inhospital,CallBackListener listener){
		// uhid and inhospital are appended to the URL without encoding. The callback hands the
		// listener either the parsed list or the string "error", so the listener has to check the
		// type of its argument.
		String url = ReqUrl.bloodSugarApi_searchBloodSugarByPatientInHospital+
				"?uhid="+uhid+"&inhospital="+inhospital;
		Log.d("",
				"----getBloodSugarApi_searchBloodSugarByPatientInHospital: url---"+url);
		ConnectionUtils.getInstance().sendGetRequest(url,
				new Callback.CommonCallback<String>() {

					@Override
					public void onSuccess(String result) {
						Log.d("","-------getBloodSugarApi_searchBloodSugarByPatientInHospital: "+result);
						String data=JsonBasetoString.getBaseResultToData(result);
						Type type=new TypeToken<List<BloodSugarDataListNewBean>>(){}.getType();
						GsonBuilder gsonBuilder = new GsonBuilder();
						// The server's dates use the English "MMM dd,yyyy hh:mm:ss a" form; a
						// malformed body makes gson.fromJson throw inside onSuccess, and nothing
						// in this method catches it.
						gsonBuilder.setDateFormat("MMM dd,yyyy hh:mm:ss a");
						Gson gson =gsonBuilder.create();
						List<BloodSugarDataListNewBean> list=gson.fromJson(data, type);
						listener.onCallBackListener(list);
					}

					@Override
					public void onFinished() {
						
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						ex.printStackTrace();
						listener.onCallBackListener("error");
					}

					@Override
					public void onCancelled(CancelledException arg0) {
						
					}
				});
	}
	/**
	 * 获取质控历史纪录
	 * @param context
	 * @param temp
	 */
	public static void qualityControlApi_searchQualityControl(final Activity context,final Boolean[] temp){
		// Results are written into temp. temp[1] true means quality control is valid or not
		// required, and false means it must be redone. temp[0] is set false once the check ends,
		// either on a synchronous early return or in onFinished. The no-meter branch leaves both
		// flags untouched.
		final boolean[] checkBox = NativeMethodUtils.getCheckBoxLeiXing(context);
		// "zhikong" is the validity window in hours, and 0 turns the check off. The product is
		// computed in int, so it stays exact only up to 596 hours (596 × 3,600,000 =
		// 2,145,600,000). For example, 8 hours gives 28,800,000 ms.
		int zhiKong = SharedPreferencesUtils.getInt(context, "zhikong", 0);
		if(zhiKong==0){
			temp[0]=false;
			temp[1]=true;
			return;//无需质控
		}
		final long now = System.currentTimeMillis();
		long fanwei = zhiKong*60*60*1000;

		// Type 1 selects the paired glucose meter. Without one, the scan activity opens for
		// codeResult and the method returns.
		BlueDeviceBean temt = findBlueDevice(1);
		if (temt == null) {
			Intent intent = new Intent(context, DeviceScanActivity.class);
			context.startActivityForResult(intent, MyConstant.codeResult);
			Toast.makeText(context,"质控模式下，请先配对血糖仪",Toast.LENGTH_SHORT).show();
			return;
		}
		Gson gson = new Gson();
		// The last stored quality-control result is kept under the meter's serial number. A
		// missing or empty value parses to null, time stays 0, and the method goes on to query the
		// server.
		final ZhiKongBean gson2 = gson.fromJson(SharedPreferencesUtils.getString(context,temt.getSerial_number(),""),ZhiKongBean.class);
		long time = 0;
		if(gson2!=null){
			time = gson2.getTime();
		}
		if(time==0){
			//没有记录
		}else {
			// A stored result younger than the window settles the check without any network call.
			// An older one resets the saved time of its level ("1" uses zhikong_gao, "2"
			// zhikong_zhong, "3" zhikong_di) and marks control as needing to be redone.
			if(now-time<fanwei){
				temp[0]=false;
				temp[1]=true;
				return;//无需质控
			}else {
				if(gson2.getLevel().equals("1")){
					SharedPreferencesUtils.saveLong(context, "zhikong_gao", 0);
				}
				if(gson2.getLevel().equals("2")){
					SharedPreferencesUtils.saveLong(context, "zhikong_zhong", 0);
				}
				if(gson2.getLevel().equals("3")){
					SharedPreferencesUtils.saveLong(context, "zhikong_di", 0);
				}
				//过了有效期需要重新质控
				temp[1]=false;
			}
		}
		// When offline, the method returns with temp[1] as set above. If nothing was stored,
		// temp[1] keeps whatever value the caller gave it.
		if(!WifiUtils.isNetConnected(context)){//没网
			LogUtil.d("没网了","没网了");
			temp[0]=false;
			return;
		}
		// Queries the department's records with isZaiKong 0 for this meter, first page only,
		// between now minus the window and now.
		String url = ReqUrl.qualityControlApi_searchQualityControl+"?ksid="+ BaseApplication.deptId+"&"+"isZaiKong="+
				"0"+"&"+"pageNum="+1+"&machine="+temt.getSerial_number()+"&startTime="+
				MyTime.getDateTime(now-fanwei)+"&endTime="+MyTime.getDateTime(now);
		new ConnectionUtils().sendGetRequest(url, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					String data;
					JSONObject obj=new JSONObject(result).getJSONObject("result");
					data=obj.getString("data");
					int code=obj.getJSONObject("status").getInt("code");
					String msg=obj.getJSONObject("status").getString("msg");
					// Removing "[]" and comparing with "" treats an empty array as no data, so
					// temp[1] is left as it was.
					if(1==code&&!StringUtils.getString(data).replace("[]","").equals("")){
						GsonBuilder gsonBuilder = new GsonBuilder();
						gsonBuilder.setDateFormat("MMM dd,yyyy hh:mm:ss a");
						Gson gson =gsonBuilder.create();
						List<ControlSugarBean> list=gson.fromJson(data,
								new TypeToken<List<ControlSugarBean>>(){}.getType());
						if(list!=null&&list.size()>0){
							//对时间进行排序

							Collections.sort(list, new Comparator<Object>() {
								@Override
								public int compare(Object o1, Object o2) {
									ControlSugarBean lhs = (ControlSugarBean)o1;
									ControlSugarBean rhs = (ControlSugarBean)o2;
									long tlhs = 0;
									long trhs = 0;
									try {
										tlhs = lhs.getQualityControlDate().getTime();
										trhs = rhs.getQualityControlDate().getTime();
									} catch (Exception e) {
										e.printStackTrace();
									}

									if ( tlhs > trhs) {
										return -1;
									} else if (tlhs < trhs) {
										return 1;
									} else {
										return 0;
									}

								}
							});
							// These hold the newest time per level. The list is sorted newest
							// first and each is set only while still 0, so the first match found
							// is the latest one.
							long gao = 0;
							long zhong = 0;
							long di = 0;
							for(ControlSugarBean controlSugarBean:list){
								String json = controlSugarBean.getQualityControlContent();
								GsonBuilder gsonBu = new GsonBuilder();
								gsonBu.setDateFormat("MMM dd,yyyy hh:mm:ss a");
								Gson gso =gsonBu.create();
								ControlAddBean controlViewBean = gso.fromJson(json, ControlAddBean.class);
								// Only records whose content has isZaiKong "0" count toward any
								// level.
								if(StringUtils.getString(controlViewBean.getIsZaiKong()).equals("0")){//不是在控
									if(checkBox[0]||checkBox[1]||checkBox[2]){
										if(checkBox[0]){
											if(
													controlViewBean.getZkLevel().equals("1")
															){
												if(gao==0){
													gao = controlSugarBean.getQualityControlDate().getTime();
												}
											}
										}
										if(checkBox[1]){
											if(
													controlViewBean.getZkLevel().equals("2")
															){
												if(zhong==0){
													zhong = controlSugarBean.getQualityControlDate().getTime();
												}
											}
										}
										if(checkBox[2]){
											if(
													controlViewBean.getZkLevel().equals("3")
															){
												if(di==0){
													di = controlSugarBean.getQualityControlDate().getTime();
												}
											}
										}
									}else {
										//默认存入配置最长时间，
										ZhiKongBean zhiKongBean1 = new ZhiKongBean();
										zhiKongBean1.setLevel(controlViewBean.getZkLevel());
										zhiKongBean1.setTime(controlSugarBean.getQualityControlDate().getTime());
										SharedPreferencesUtils.saveString(context,temt.getSerial_number(),gson.toJson(zhiKongBean1));
										temp[1]=true;
										return;
									}
								}
							}
							// Each selected level with a record saves its time and contributes a
							// ZhiKongBean. A selected level with no record in the window keeps
							// time 0, which fails the check below.
							List<ZhiKongBean> zhiKongBeans = new ArrayList<>();
							if(checkBox[0]){
								if(gao!=0){
									SharedPreferencesUtils.saveLong(context, "zhikong_gao", gao);
								}
								ZhiKongBean zhiKongBean = new ZhiKongBean();
								zhiKongBean.setLevel("1");
								zhiKongBean.setTime(gao);
								zhiKongBeans.add(zhiKongBean);
							}
							if(checkBox[1]){
								if(zhong!=0){
									SharedPreferencesUtils.saveLong(context, "zhikong_zhong", zhong);
								}
								ZhiKongBean zhiKongBean = new ZhiKongBean();
								zhiKongBean.setLevel("2");
								zhiKongBean.setTime(zhong);
								zhiKongBeans.add(zhiKongBean);
							}
							if(checkBox[2]){
								if(di!=0){
									SharedPreferencesUtils.saveLong(context, "zhikong_di", di);
								}
								ZhiKongBean zhiKongBean = new ZhiKongBean();
								zhiKongBean.setLevel("3");
								zhiKongBean.setTime(di);
								zhiKongBeans.add(zhiKongBean);
							}
							// Every selected level needs a record inside the window; one missing
							// level sets temp[1] false and nothing is stored for the meter.
							for(ZhiKongBean zhiKongBean3:zhiKongBeans){
								if(zhiKongBean3.getTime()==0){
									temp[1]=false;
									return;
								}
							}
							temp[1]=true;
							// Sorts oldest first so that get(0) is the level due to expire
							// soonest. For example, with an 8 h window, high checked at 08:00 and
							// medium at 10:00, the 08:00 entry is stored, so a check at 16:30
							// falls outside the window and asks for control again.
							Collections.sort(zhiKongBeans, new Comparator<Object>() {
								@Override
								public int compare(Object o1, Object o2) {
									ZhiKongBean lhs = (ZhiKongBean)o1;
									ZhiKongBean rhs = (ZhiKongBean)o2;
									long tlhs = 0;
									long trhs = 0;
									try {
										tlhs = lhs.getTime();
										trhs = rhs.getTime();
									} catch (Exception e) {
										e.printStackTrace();
									}

									if ( tlhs > trhs) {
										return 1;
									} else if (tlhs < trhs) {
										return -1;
									} else {
										return 0;
									}

								}
							});
							SharedPreferencesUtils.saveString(context,temt.getSerial_number(),gson.toJson(zhiKongBeans.get(0)));
						}

					}
				} catch (JSONException e) {
					LocalUtils.write(e);
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {

				LocalUtils.write(ex);
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
				// This runs after success, error or cancellation, so temp[0] is cleared however
				// the request ends.
				temp[0]=false;
			}
		});
	}




	public static List<BloodSugarDataListNewBean> getSpecifiedData(List<BloodSugarDataListNewBean> listS) {
		// Keeps, in their original order, only the records whose description is 0, 1 or 8 (see
		// addSugar); a null input list throws.
		List<BloodSugarDataListNewBean> list=new ArrayList<>();
		for(BloodSugarDataListNewBean bs:listS){
			if(addSugar(bs.description)){
				list.add(bs);
			}
		}
		return list;
	}

	public static void openBlueeActivity(Activity mContext, PatientBean patientBean, int type) {
		// Uses request code 100 by default.
		openBlueeActivity(mContext,patientBean,type,100);
	}
	public static void openBlueeActivity(Activity mContext, PatientBean patientBean, int type,int RequsetCode) {
		// A missing paired device or an unsupported device type only shows a toast. Otherwise the
		// patient fields go out as extras, "patient" is always the empty string, and the activity
		// starts for the given request code.
		BlueDeviceBean mainestDevic = findBlueDevice(type);
		if(mainestDevic == null){
			ToastUtil.showToast(mContext.getResources().getString(R.string.noBluetooth));
		}else{
			Log.i("openBlueeActivity", ""+mainestDevic.type);
			Intent intent = jumpBluetoothActivity(mContext,mainestDevic,type);
			if (intent == null){
				ToastUtil.showToast("请确认该蓝牙设备是否支持");
			}else{
				intent.putExtra("patient", "");
				intent.putExtra("sexP", patientBean.sex);
				intent.putExtra("ageP", patientBean.age);
				intent.putExtra("bednumberP", patientBean.bednumber);
				intent.putExtra("inhosnumberP", patientBean.inhosnumber);
				intent.putExtra("userName", patientBean.name);
				intent.putExtra("deviceType", type);
				mContext.startActivityForResult(intent,RequsetCode);
			}
		}
	}

	/**
	 * @param type 用于区分设备类型
	 * @return
     */
	public static BlueDeviceBean findBlueDevice(int type) {
		// Returns the first device that BluetoothDeviceManager reports for the type. Any
		// exception, including an empty or null list, is written to the "bluetoothConnect" local
		// log and gives null, which callers treat as no paired device.
		BlueDeviceBean mainestDevic = null;
		try {
			List<BlueDeviceBean> devices = BluetoothDeviceManager.querySelectDevice(type+"");
			mainestDevic = devices.get(0);
		} catch (Exception e) {
			LocalUtils.write("bluetoothConnect","未配对蓝牙设备："+e);
			LocalUtils.write("bluetoothConnect",e);
			e.printStackTrace();
		}
		return mainestDevic;
	}

	public static Intent jumpBluetoothActivity(Activity mContext, BlueDeviceBean mainestDevic, int type) {
		Intent intent = null;
		// The type picks the measuring category, and within it the device type string is tested by
		// substring in order, with the first match winning. Type 1 always goes through TaiDoc, and
		// type 4 always yields an activity. Types 2 and 3 with no matching string, and any type
		// not listed, return null.
		switch (type){
			case 1:
				intent = TaiDoc(mContext,mainestDevic);
				break;
			case 2:
				if(mainestDevic.devicetype.contains("TD3128")){
					intent = TaiDoc(mContext,mainestDevic);
				}else if(mainestDevic.devicetype.contains("SZLSD SPPLE MODULE")||
						mainestDevic.devicetype.contains("JKBP")){
					intent = new Intent(mContext, AddJiAkangByTaidocNew.class);
				}else if(mainestDevic.devicetype.contains("CLINKBLOOD")){
					intent = new Intent(mContext, AddYuKangByTaidoc.class);
				}else if(mainestDevic.devicetype.startsWith("BP")){
					intent = new Intent(mContext, AddKangTaiMBBXYYActivity.class);
				}
				break;
			case 3:
				if (mainestDevic.devicetype.contains("TD1261")||
						mainestDevic.devicetype.contains("FORA IR21")) {
					intent = TaiDoc(mContext,mainestDevic);
				}else if (mainestDevic.devicetype.contains("JKFR")) {
					intent = new Intent(mContext, AddTiWenByJiaKangNew.class);
				}else if (mainestDevic.devicetype.contains("BLUETOOTH BP")) {
					intent = new Intent(mContext, AddTiWenByYouRuiEnActivity.class);
				}
				break;
			case 4:
				if (mainestDevic.devicetype.contains("PC-60F")) {
					intent = new Intent(mContext, AddLePuXueYangActivity.class);
				}else {
					intent = new Intent(mContext, AddXueYangActivity.class);
				}
				break;
			case 6:
				intent = new Intent(mContext, AddShangHeTZSGYActivity.class);
				break;
		}
		return intent;
	}
	private static Intent TaiDoc(Context mContext,BlueDeviceBean mainestDevic) {
		// Tests the device type string in order and falls back to AddSugarByTaidocUnderV17New, so
		// it never returns null. A "MIN" device also gets the extra "new" set to "DM5279".
		Intent intent;
		if (mainestDevic.devicetype.contains("BLE TO UART_2")) {//伊健士
			intent = new Intent(mContext, AddXueTangByYiJianShi.class);
		}else if (mainestDevic.devicetype.contains("ACCU-CHEK")) {//罗氏
			intent = new Intent(mContext, AddXueTangByLuoShi.class);
		}else if (mainestDevic.devicetype.contains("ULTRAVUE")) {//强生
			intent = new Intent(mContext, AddXueTangByLuoShi.class);
		}else if (mainestDevic.devicetype.contains("BLE#")||mainestDevic.devicetype.contains("MIN")) {
			intent = new Intent(mContext, AddSugarPD5000BleActivity.class);
			if(mainestDevic.devicetype.contains("MIN")){
				intent.putExtra("new","DM5279");
			}
		}else {
			intent = new Intent(mContext, AddSugarByTaidocUnderV17New.class);
		}
		return intent;
	}
	public static void startActivityBleTiWen(Activity mContext, PatientBean patientBean, int type) {
		// Temperature-only variant that uses the TiWen mapping and always uses request code 109.
		BlueDeviceBean mainestDevic = findBlueDevice(type);
		if(mainestDevic == null){
			ToastUtil.showToast(mContext.getResources().getString(R.string.noBluetooth));
		}else{
			Log.i("openBlueeActivity", ""+mainestDevic.type);
			Intent intent = TiWen(mContext,mainestDevic,type);
			if (intent == null){
				ToastUtil.showToast("请确认该蓝牙设备是否支持");
			}else{
				intent.putExtra("patient", "");
				intent.putExtra("sexP", patientBean.sex);
				intent.putExtra("ageP", patientBean.age);
				intent.putExtra("bednumberP", patientBean.bednumber);
				intent.putExtra("inhosnumberP", patientBean.inhosnumber);
				intent.putExtra("userName", patientBean.name);
				intent.putExtra("deviceType", type);
				mContext.startActivityForResult(intent,109);
			}
		}
	}
	public static void startActivityBleTiWen(Fragment fragment, PatientBean patientBean, int type) {
		// Same as the Activity version, but the activity is started through the fragment, so the
		// result comes back to the fragment; the fragment must be attached for getActivity and
		// getResources to work.
		BlueDeviceBean mainestDevic = findBlueDevice(type);
		if(mainestDevic == null){
			ToastUtil.showToast(fragment.getResources().getString(R.string.noBluetooth));
		}else{
			Log.i("openBlueeActivity", ""+mainestDevic.type);
			Intent intent = TiWen(fragment.getActivity(),mainestDevic,type);
			if (intent == null){
				ToastUtil.showToast("请确认该蓝牙设备是否支持");
			}else{
				intent.putExtra("patient", "");
				intent.putExtra("sexP", patientBean.sex);
				intent.putExtra("ageP", patientBean.age);
				intent.putExtra("bednumberP", patientBean.bednumber);
				intent.putExtra("inhosnumberP", patientBean.inhosnumber);
				intent.putExtra("userName", patientBean.name);
				intent.putExtra("deviceType", type);
				fragment.startActivityForResult(intent,109);
			}
		}
	}
	private static Intent TiWen(Activity mContext, BlueDeviceBean mainestDevic, int type) {
		// Returns null when the device type matches none of the three groups, and the callers then
		// show the "unsupported device" toast.
		Intent intent = null;
		if (mainestDevic.devicetype.contains("TD1261")||//TD部分
				mainestDevic.devicetype.contains("FORA IR21")) {
			intent = TaiDoc(mContext,mainestDevic);
		}else if (mainestDevic.devicetype.contains("JKFR")) {//佳康
			intent = new Intent(mContext, AddTiWenByJiaKangNew.class);
		}else if (mainestDevic.devicetype.contains("BLUETOOTH BP")) {//有瑞恩
			intent = new Intent(mContext, AddTiWenByYouRuiEn2Activity.class);
		}
		return intent;
	}

	private static void sendMs(Handler handler, int msg, String msgS){
		// A null handler makes every network helper fire-and-forget. Otherwise what carries the
		// status constant and obj carries the text shown to the user.
		if(handler!=null){
			Message message=handler.obtainMessage();
			message.what=msg;
			message.obj=msgS;
			handler.sendMessage(message);
		}
	}
	/**
	 *按备注获取血糖显示
	 * @param bloodSugarBean
	 * @param unit
	 * @return
	 */
	public static String getBloodSugarStringValue (BloodSugarBean bloodSugarBean, int unit) {
		// Forwards the bean's remark code and raw value to the (int, String, int) overload.
		return getBloodSugarStringValue(bloodSugarBean.description,bloodSugarBean.bloodSugarValue,unit);
	}
	public static String getBloodSugarStringValue(BloodSugarDataListNewBean bloodSugarBean, int unit) {
		return getBloodSugarStringValue(bloodSugarBean.description,bloodSugarBean.bloodSugarValue,unit);
	}

	public static String getBloodSugarStringValue(int description, String bloodSugarValue,
												  int unit) {
			// Code 0 formats the value with the unit rules, and codes 1 and 8 print the raw value
			// after a prefix, for example (1, "6.2") gives "OGTT-6.2" while (1, "0.0") or an empty
			// value gives just "OGTT". The other listed codes return fixed labels, and any
			// unlisted code returns "".
			switch (description){
				case 0:
					return getBloodSugarStringValue(bloodSugarValue,unit);
				case 1:
					if(StringUtils.getString(bloodSugarValue).equals("") || StringUtils.getString(bloodSugarValue).equals("0.0")){
						return "OGTT";
					}else {
						return "OGTT-" +  StringUtils.getString(bloodSugarValue);
					}

				case 2:
					return "未执行";
				case 3:
					return "拒测";
				case 4:
					return "进食";
				case 5:
					return "未进食";
				case 6:
					return "外出";
				case 7:
					return "其他";
				case 8:
					if(StringUtils.getString(bloodSugarValue).equals("") || StringUtils.getString(bloodSugarValue).equals("0.0")){
						return "Ket";
					}else {
						return "Ket-" +  StringUtils.getString(bloodSugarValue);
					}

				case 9:
					return "血透";
				case 10:
					return "手术";

			}
			return "";
	}

	public static int getStateSelect(TextView label,int description){
		// The label check uses the code before remapping: 2 gives the ketone label. The return
		// value is then mapped through getStateSelect, so 2 returns 8.
		if(description==2){
			label.setText("血酮值:");
		}else {
			label.setText("血糖值:");
		}
		return getStateSelect(description);
	}


	/**
	 * 获取时间段
	 * @param hour
	 * @param min
	 * @return
	 */
	public static  int getSubType(int hour, int min) {
		// A null or empty period list gives 0. Otherwise the result defaults to the first period's
		// subtype when no range contains the given time; ranges include both ends, and the first
		// match wins.
		if(BaseApplication.subTypeList==null||BaseApplication.subTypeList.size()==0){
			return 0;
		}
		int subtype = BaseApplication.subTypeList.get(0).subtype;
		long now = MyTime.getHmToLong(hour,min);
		for (int i = 0; i < BaseApplication.subTypeList.size(); i++) {
			SubTypeBean b = BaseApplication.subTypeList.get(i);
			if(b==null){
				continue;
			}
			long tim1 =  MyTime.getHmToLong(b.time1);
			long tim2 =  MyTime.getHmToLong(b.time2);
			long current = now;
			// 时间段跨过零点时整体平移后再比较
			if(tim2<tim1){
				current = now + (now<tim1 ? 40 : 16)*60*60*1000;
				tim1=tim1+16*60*60*1000;
				tim2=tim2+40*60*60*1000;
			}
			if(current>=tim1&&current<=tim2){
				subtype = b.subtype;
				break;
			}
		}
		return subtype;
	}
	/**
	 * 按有单位获取血糖显示
	 * @param bloodSugarStringValue,如：13
	 * @return
	 */
	public static String getBloodSugarStringValue (String bloodSugarStringValue, int unit) {
		// The unit is added only for HaveUnit results other than Hi and Low. A value that fails to
		// parse gives "", which with HaveUnit becomes just "mmol/L".
		String bloodValue = getBloodSugarStringValue(bloodSugarStringValue);
		if(unit==HaveUnit&&!bloodValue.contains(Hi)&&!bloodValue.contains(Low)){
			return bloodValue+"mmol/L";
		}
		return bloodValue;
	}
	/**
	 * Sentinel texts returned for out-of-range readings; callers compare against them by
	 * substring.
	 */
	private static String Hi="Hi";
	private static String Low="Low";
	/**
	 * 按数据库规则获取血糖显示
	 * @param bloodSugarStringValue 血糖值
	 * @return
	 */
	public static String getBloodSugarStringValue (String bloodSugarStringValue) {
		// Values above 33.3 give Hi and values below 0.5 give Low; both bounds themselves are
		// formatted normally, so 33.3 is printed while 33.31 gives Hi. Anything that does not
		// parse as a double is logged and returns "".
		try {
			double bloodSugarIntValue =  Double.parseDouble(StringUtils.getString(bloodSugarStringValue));
			if (bloodSugarIntValue > 33.3) {
				return Hi;
			} else if (bloodSugarIntValue < 0.5) {
				return Low;
			} else {
				return StringUtils.changeNumberTypeFLOOR(bloodSugarIntValue, 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	/**
	 * 对比一个给定的是否包含在 listvalue里面
	 */
	public static boolean isYiZhuEquel(String listValue, String value){
		// Items are compared exactly and not trimmed, so "a, b" does not contain "b". A null
		// listValue throws inside the try and gives false.
		try {
			String[] split=listValue.split(",");
			for(String oneValue:split){
				if(oneValue.equals(value)){
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	public static String getXeYaFanWei(String fanweiText) {
		// Maps "高于" to "1" and "低于" to "0", and every other text to ""; a null argument throws.
		if(fanweiText.equals("高于")){
			return "1";
		}else if (fanweiText.equals("低于")){
			return "0";
		}
		return "";
	}
	public static Map<String, BloodSugarApi_searchDoctorSignByBranchAndDateBean> filterSignDate(Context context,String date,
			List<BloodSugarApi_searchDoctorSignByBranchAndDateBean> beans) {
		// Builds one entry per patient uhid whose content is the union of the comma-separated
		// items of that patient's orders in force on date. Orders without signDate are ignored.
		Map<String, BloodSugarApi_searchDoctorSignByBranchAndDateBean> info=new HashMap<>();
		Map<String, Set<String>> infoSet=new HashMap<>();
		int statusYZ = LocalUtils.getYiZhuStatus(context);
		for (BloodSugarApi_searchDoctorSignByBranchAndDateBean ds : beans) {
			if (ds.signDate != null && ds.stoptime == null) {

				// When the order status setting is 0, an open-ended order counts only if its sign
				// date string contains date. Otherwise any order that started by the end of date
				// counts.
				if(statusYZ==0&&!MyTime.getDate(ds.signDate).contains(date)){
					continue;
				}
				if(MyTime.getDateTimeHour(date+" 23:59:59")
						-MyTime.getDateTimeHour(MyTime.getDate(ds.signDate)+" 00:00:00")>0){
					filterSet(ds, infoSet);
				}
			}else if(ds.signDate != null && ds.stoptime != null){
				// cha1 > 0 means the order started before the end of date. cha2 < 0 means its stop
				// day ends after date begins, so a stopped order counts if it started on date or
				// was still running on it.
				long cha1 = MyTime.getDateTimeHour(date+" 23:59:59")
						-MyTime.getDateTimeHour(MyTime.getDate(ds.signDate)+" 00:00:00");
				long cha2 = MyTime.getDateTimeHour(date+" 00:00:00")-MyTime.getDateTimeHour(MyTime.getDate(ds.stoptime)+" 23:59:59");
				if(cha1 > 0){
					if( MyTime.getDate(ds.signDate).contains(date)){
						filterSet(ds, infoSet);
					}else {
						if(cha2 < 0){
							filterSet(ds, infoSet);
						}
					}
				}
			}

		}
		StringBuffer content=new StringBuffer();
		// The second pass covers every bean, including ones that did not qualify. A patient with
		// no qualifying order gets content "". Joined items end with a comma, and their order
		// follows the HashSet, which is not defined.
		for(BloodSugarApi_searchDoctorSignByBranchAndDateBean ds:beans){
			String field=ds.patientInHospital.uhid;
			if(content.length()>0){
				content.delete(0, content.length());
			}
			if(infoSet.get(field)!=null){
				Iterator<String> iterator = infoSet.get(field).iterator();
				while(iterator.hasNext()){
					 content.append(iterator.next()+",");
				}
			}
			// The first bean seen for each uhid is the one kept in the map; later beans for the
			// same uhid only rewrite the same joined content onto it.
			if(!info.containsKey(field)){
				ds.content=content.toString();
				info.put(ds.patientInHospital.uhid, ds);
			}else{
				info.get(field).content=content.toString();
			}
		    LogUtil.i(NativeMethodUtils.class.getSimpleName(), ds.toString());
		}
		return info;
	}
	private static void filterSet(BloodSugarApi_searchDoctorSignByBranchAndDateBean ds,
			Map<String, Set<String>> infoSet) {
		// An empty content splits into one empty string, which joins back as a lone comma in the
		// result.
		String[] split=StringUtils.getString(ds.content).split(",");
		if(!infoSet.containsKey(ds.patientInHospital.uhid)){
			Set<String> set=new HashSet<>();
			for(String oneItem:split){
				set.add(oneItem);
			}
			infoSet.put(ds.patientInHospital.uhid, set);
			
		}else{
			for(String one:split){
				infoSet.get(ds.patientInHospital.uhid)
				.add(one);
			}
		}
	
	}

	public static void openFile(Context context, String str) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
			openAssignFolderAbove7(context,str);
		}else {
			openAssignFolder(context,str);
		}
	}
	private static void openAssignFolderAbove7(Context context,String path) {
		String action = Intent.ACTION_GET_CONTENT;
		String type = "file/*";
		openAssignFolderAbove7(context,path,action,type);
	}
	private static void openAssignFolder(Context context,String path) {
		String action = Intent.ACTION_GET_CONTENT;
		String type = "file/*";
		openAssignFolder(context,path,action,type);
	}
	public static void openAssignFolderAbove7(Context context,String path,String action,String type) {
		File file = new File(path);
		// A missing file returns silently. The authority must match the provider declared as
		// packageName + ".fileprovider", and getUriForFile throws IllegalArgumentException for a
		// path outside the provider's configured roots.
		if (!file.exists()) {
			return;
		}
		Uri uri =FileProvider.getUriForFile(context,
				context.getPackageName()+".fileprovider", file);
		Intent intent = new Intent(action);
		// FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the intent, and the read grant
		// lets the receiving app open the content URI. ActivityNotFoundException is not caught
		// here, unlike in openAssignFolder.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(uri, type);
		if(action.equals(Intent.ACTION_SEND)){
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			context.startActivity(intent);
		}else {
			context.startActivity(intent);
		}
	}
	public static void openAssignFolder(Context context,String path,String action,String type) {
		File file = new File(path);
		if (!file.exists()) {
			return;
		}
		// Uses a raw file URI and is reached through openFile only below API 24. A missing handler
		// app is caught and only logged.
		Intent intent = new Intent(action);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
	 public void start7LowInstall(Context context,File file) {
	        Intent intent= new Intent(Intent.ACTION_VIEW);

	        try{
	            // Makes the file readable by other processes before its raw file URI goes to the
	            // package installer; if chmod cannot be started the error is only logged and the
	            // install intent still fires.
	            String[] command = {"chmod", "644", file.toString()};
	            new ProcessBuilder(command).start();
	        } catch (IOException e){
	            e.printStackTrace();
	        }

	        intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        context.startActivity(intent);

	    }
	public static void shareFile(Context context,String time) {
		Log.d(NativeMethodUtils.class.getSimpleName(), StringUtils.getString(time));
		// Looks for up to three log files for the time tag T: "error_Log_T.txt" in the error log
		// folder, and "T-.txt" and "T-bluetoothConnect.txt" in the log folder. Only those that
		// exist are shared.
		String str1 = FileUtils.getApkFile("/yisheng/errorLog/")+"error_Log_"+time+".txt";

		String str2 = FileUtils.getApkFile("/yisheng/Log/")+time+"-.txt";
		String str3 = FileUtils.getApkFile("/yisheng/Log/")+time+"-bluetoothConnect.txt";
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
			shareAssignFolderAbove7(context,str1,str2,str3);
		}else {
			shareAssignFolder(context,str1,str2,str3);
		}
	}
	private static void shareAssignFolderAbove7(Context context,String path1,String path2,String path3) {
		ArrayList<Uri> imageUris = new ArrayList<Uri>();

		File file1 = new File(path1);
		if (file1.exists()) {
			Uri uri =FileProvider.getUriForFile(context,
					context.getPackageName()+".fileprovider", file1);
			imageUris.add(uri);
		}
		File file2 = new File(path2);
		if (file2.exists()) {
			Uri uri =FileProvider.getUriForFile(context,
					context.getPackageName()+".fileprovider", file2);
			imageUris.add(uri);
		}

		File file3 = new File(path3);
		if (file3.exists()) {
			Uri uri =FileProvider.getUriForFile(context,
					context.getPackageName()+".fileprovider", file3);
			imageUris.add(uri);
		}
		// With no log file found, a toast is shown and no chooser opens.
		if (imageUris.size()==0){
			ToastShow.toastShow(context,"暂无日志");
			return;
		}
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
		shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
		shareIntent.setType("*/*");
		context.startActivity(Intent.createChooser(shareIntent, "分享"));
	}
	private static void shareAssignFolder(Context context,String path1,String path2,String path3) {
		ArrayList<Uri> imageUris = new ArrayList<Uri>();

		File file1 = new File(path1);
		if (file1.exists()) {
			imageUris.add(Uri.fromFile(file1));
		}
		File file2 = new File(path2);
		if (file2.exists()) {
			imageUris.add(Uri.fromFile(file2));
		}

		File file3 = new File(path3);
		if (file3.exists()) {
			imageUris.add(Uri.fromFile(file3));
		}
		if (imageUris.size()==0){
			ToastShow.toastShow(context,"暂无日志");
			return;
		}
		// This pre-N path sets no FLAG_ACTIVITY_NEW_TASK, so the context passed in must be an
		// Activity for startActivity to succeed.
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
		shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
		shareIntent.setType("*/*");
		context.startActivity(Intent.createChooser(shareIntent, "分享"));
	}


	public static void initBzTime(Context context, PopupButton pbtn_selector,
								  String[] itemStrs) {
		// The first item becomes the initial text, so itemStrs must not be empty. A click
		// highlights the row, copies its text to the button and closes the popup.
		pbtn_selector.setText(itemStrs[0]);
		View popupView = LayoutInflater.from(context).inflate(R.layout.popup, null);
		ListView lv = (ListView) popupView.findViewById(R.id.lv);
		final PopupAdapter popupAdapter = new PopupAdapter(context, R.layout.popup_item,
				itemStrs, R.drawable.selector_pop_select, R.drawable.selector_pop_press);
		lv.setAdapter(popupAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				popupAdapter.setPressPostion(position);
				popupAdapter.notifyDataSetChanged();
				pbtn_selector.setText(itemStrs[position]);
				pbtn_selector.hidePopup();
			}
		});
		pbtn_selector.setPopupView(popupView);
	}

	public static String getPS_BZTM(String bzTime) {
		// Uses the current hour from DateTimeUtils.
		return getPS_BZTM(bzTime, DateTimeUtils.getHour());
	}
	public static String getPS_BZTM(String bzTime, int hour) {
		// The first PS_BZTime entry means "this hour": hour 9 gives "09:30:00". Any other entry
		// only gets seconds appended, so "14:30" becomes "14:30:00".
		if(bzTime.equals(MyConstant.PS_BZTime[0])){
			return String.format("%02d", hour) + ":30:00";
		}
		return bzTime + ":00";
	}
	public static String getTW_BZTM(String bzTime) {
		return getTW_BZTM(bzTime, DateTimeUtils.getHour());
	}
	public static String getTW_BZTM(String bzTime, int hour) {
		// Same rule as getPS_BZTM, but the first TW_BZTime entry yields the hour with ":00:00".
		if(bzTime.equals(MyConstant.TW_BZTime[0])){
			return String.format("%02d", hour) + ":00:00";
		}
		return bzTime + ":00";
	}
	public static String getXUEYANG_BZTM(String bzTime) {
		return getXUEYANG_BZTM(bzTime, DateTimeUtils.getHour());
	}
	public static String getXUEYANG_BZTM(String bzTime, int hour) {
		// Same rule again for oxygen: the first XUEYANG_BZTime entry yields the hour with
		// ":00:00".
		if(bzTime.equals(MyConstant.XUEYANG_BZTime[0])){
			return String.format("%02d", hour) + ":00:00";
		}
		return bzTime + ":00";
	}

	public static int getBluetoothAddMode(Context context, int defaultMode) {
		// Reads "add_mode" from shared preferences, falling back to defaultMode when the key has
		// never been saved.
		return SharedPreferencesUtils.getInt(context, "add_mode", defaultMode);
	}

	/**
	 * 按已配对设备获取提示
	 * @param type 用于区分设备类型
	 * @return
	 */
	public static String getNotes(int type) {
		// No paired device gives "". Otherwise the device type string is tested in order, the
		// first match picks the hint, and an unmatched type gets the generic hint.
		BlueDeviceBean mainestDevic = findBlueDevice(type);
		if(mainestDevic == null){
			return "";
		}
		if(mainestDevic.devicetype.contains("JKBP")){
			return "注:请确保手持仪器与配对仪器一致，若10秒内仪器未开始自动测量，请重新进入此界面;\n    安卓5.0及以上请打开定位(GPS)功能.";
		}
		if(mainestDevic.devicetype.contains("JKFR")||mainestDevic.devicetype.contains("BLUETOOTH BP")){
			return "注:请确保手持仪器与配对仪器一致，若多个手机或PDA请不要同时打开“体温监测”页面。\n当显示\"连接成功\"后，再开始测量并在5秒内完成.";
		}
		if(mainestDevic.devicetype.contains("SPO")){
			return "注:请确保血氧仪已经打开.\n    安卓5.0及以上请打开定位(GPS)功能.";
		}
		if(mainestDevic.devicetype.contains("BLE#")||mainestDevic.devicetype.contains("MIN")){
			return "注:请确保手持设备显示的时间一致（将设备重新配对可同步时间）.\n    安卓5.0及以上请打开定位(GPS)功能.";
		}
		if(mainestDevic.devicetype.contains("SH-ESCALE")){
			return "注:请确保仪器已经打开.\n    安卓5.0及以上请打开定位(GPS)功能.";
		}
		return "注:请确保蓝牙灯亮起后，再进入该界面传输.";
	}

	/**
	 * 获取更新后的 血糖备注code
	 * @param description 未更新前code
	 * @return
	 */
	public static int getStateSelect(int description) {
		// Remaps old remark codes to new ones: 2→8, 8→9, 9→10, 10→7, while 0 and 1 stay, and every
		// other code drops by one (3→2 … 7→6). The listed inputs map to distinct outputs, and a
		// negative code just decreases, so -1 gives -2.
		switch (description) {
			case 0:
				return 0;
			case 1:
				return 1;
			case 2:
				return 8;
			case 8:
				return 9;
			case 9:
				return 10;
			case 10:
				return 7;
			default:
				return description-1;
		}
	}
	public static int getStateSelectDp(int stateSelect) {
		// 0, 1 and 2 map to themselves and any other value falls back to 0.
		switch (stateSelect) {
			case 0:
				return 0;
			case 1:
				return 1;
			case 2:
				return 2;

		}
		return 0;
	}

	public static boolean addSugar(int description) {
		// These are the remark codes for which getBloodSugarStringValue(int, String, int) shows
		// the measured value.
		return description == 0||description == 1||description == 8;
	}
	public static String getStateSelectDpStr(int stateSelect) {
		// 1 gives 拒测 and 2 gives 外出; 0 and every other value give "".
		String str = "";
		switch (stateSelect) {
			case 0:
				break;
			case 1://拒测
				str = "拒测";
				break;
			case 2://外出
				str = "外出";
				break;
		}
		return str;
	}

	public static boolean isAddSugar(float value, int mSelectedState) {
		// True only when the value is exactly zero and the state is 0, 1 or 8. For example (0, 8)
		// is true, while (5.6, 0) and (0, 2) are false; -0.0f also counts as zero.
		if((mSelectedState == 0 ||mSelectedState == 1||mSelectedState == 8)
				&&((value==0&&mSelectedState == 0)
				||(value==0&&mSelectedState == 1)
				||(value==0&&mSelectedState == 8))){
			return true;
		}
		return false;
	}

	public static void showYiLiaoFangAn(final Context context, final String[] values, final boolean isEditDate,
										final OnBackInterface onBackInterface) {
		// Prefills date and plan from values only when it has at least two entries; otherwise it
		// uses today's date and an empty plan.
		final AlertDialog addDialog=new AlertDialog.Builder(context).create();
		View inflate = View.inflate(context,R.layout.view_ylfa,null);
		final TextView addPlanText = (TextView)inflate.findViewById(R.id.tjzlfa);
		final TextView tv_date = (TextView)inflate.findViewById(R.id.tv_date);
		final EditText ylfan = (EditText)inflate.findViewById(R.id.ylfan);
		if(values!=null&&values.length>1){
			tv_date.setText(values[0]);
			ylfan.setText(values[1]);
		}else {
			tv_date.setText(MyTime.getDate());
			ylfan.setText("");
		}
		tv_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With isEditDate false the date text stays fixed and the picker never opens.
				if(!isEditDate){
					return;
				}
				DialogUtils.showDatePicker(context, new OnBackInterface() {
					@Override
					public Object onBackData(Object selectedDate) {
						tv_date.setText((String)selectedDate);
						return null;
					}
				});
			}
		});
		addPlanText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the checkbox picker, which writes its selection straight back into the
				// plan field.
				showYiLiaoFangAn(context,ylfan);
			}
		});
		final Button cancelBtn = (Button)inflate.findViewById(R.id.cancel_btn);
		Button saveBtn = (Button)inflate.findViewById(R.id.save_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addDialog.dismiss();
			}
		});
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty plan blocks saving. The result goes back as "date##plan", and with a
				// null onBackInterface the dialog stays open.
				if(ylfan.getText().toString().equals("")){
					Toast.makeText(context,"请填写方案",Toast.LENGTH_SHORT).show();
					return;
				}
				if(onBackInterface!=null) {
					onBackInterface.onBackData(tv_date.getText().toString()+"##"+ylfan.getText().toString());
					addDialog.dismiss();
				}
			}
		});

		addDialog.setView(inflate);
		addDialog.show();
	}
	private static void showYiLiaoFangAn(final Context context,final TextView ylfan) {
		final AlertDialog addDialog=new AlertDialog.Builder(context).create();
		View inflate = View.inflate(context,R.layout.layout_ylfa,null);
		final CheckBox checkBox11 = (CheckBox)inflate.findViewById(R.id.check1);
		final CheckBox checkBox22 = (CheckBox)inflate.findViewById(R.id.check2);
		final CheckBox checkBox33 = (CheckBox)inflate.findViewById(R.id.check3);
		final CheckBox checkBox44 = (CheckBox)inflate.findViewById(R.id.check4);
		final CheckBox checkBox55 = (CheckBox)inflate.findViewById(R.id.check5);
		final CheckBox checkBox66 = (CheckBox)inflate.findViewById(R.id.check6);
		final CheckBox checkBox77 = (CheckBox)inflate.findViewById(R.id.check7);
		final CheckBox checkBox88 = (CheckBox)inflate.findViewById(R.id.check8);
		final CheckBox checkBox99 = (CheckBox)inflate.findViewById(R.id.check9);
		final List<CheckBox> listCheckBox = new ArrayList<>();
		listCheckBox.add(checkBox11);
		listCheckBox.add(checkBox22);
		listCheckBox.add(checkBox33);
		listCheckBox.add(checkBox44);
		listCheckBox.add(checkBox55);
		listCheckBox.add(checkBox66);
		listCheckBox.add(checkBox77);
		listCheckBox.add(checkBox88);
		listCheckBox.add(checkBox99);
		// The same substitution is applied to the current text and to each label before comparing.
		// Matching is by substring, so a label contained inside another chosen label is also
		// checked.
		String s = ylfan.getText().toString();
		s = s.replace("＋口服药", "A");
		for (CheckBox checkBox1:listCheckBox) {
			String text = checkBox1.getText().toString();
			text = text.replace("＋口服药", "A");
			if(s.contains(text)){
				checkBox1.setChecked(true);
			}
		}
		final Button cancelBtn = (Button)inflate.findViewById(R.id.cancel_btn);
		Button saveBtn = (Button)inflate.findViewById(R.id.save_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addDialog.dismiss();
			}
		});
		// sb lives across clicks of this dialog and is emptied before each rebuild. The output is
		// the checked labels in box order, each followed by ";", or "" when none is checked.
		final StringBuffer sb = new StringBuffer();
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!sb.toString().equals("")){
					sb.delete(0,sb.length());
				}
				for (CheckBox checkBox:listCheckBox) {
					if(checkBox.isChecked()){
						sb.append(checkBox.getText().toString()+";");
					}
				}
				ylfan.setText(sb.toString());
				addDialog.dismiss();
			}
		});
		addDialog.setView(inflate);
		addDialog.show();
	}

	public static PatientBeanList.PatientBean initPBean(XueTangJiLuBean xueTangJiLuBean) {
		PatientBeanList.PatientBean bean = new PatientBeanList.PatientBean();
		bean.name = xueTangJiLuBean.name;
		bean.sex = xueTangJiLuBean.sex;
		// uid must be a decimal integer string, otherwise parseInt throws NumberFormatException;
		// uhid is narrowed to int by the cast.
		bean.uid = Integer.parseInt(xueTangJiLuBean.uid);
		bean.uhid = (int)xueTangJiLuBean.uhid;
		bean.age = xueTangJiLuBean.age;
		bean.doctid = xueTangJiLuBean.doctid;
		bean.username = xueTangJiLuBean.username;
		bean.ksid = xueTangJiLuBean.ksid;
		bean.bednumber = xueTangJiLuBean.bednumber;
		return bean;
	}

	public static boolean[] getCheckBoxLeiXing(Context context) {//值
		// Three flags separated by MyConstant.fengefu, default all "0". Only the exact text "1"
		// counts as true. String.split treats the separator as a regular expression, and a stored
		// value with fewer than three parts throws. Index 0, 1 and 2 match levels "1", "2" and "3"
		// in the quality-control check.
		String leixinhtem = SharedPreferencesUtils.getString(context,"zhikongleixing",
				"0"+MyConstant.fengefu+"0"+MyConstant.fengefu+"0");
		boolean[] checkBox = new boolean[3];
		String[] split = leixinhtem.split(MyConstant.fengefu);
		if(split[0].equals("1")){
			checkBox[0]=true;
		}else {
			checkBox[0]=false;
		}
		if(split[1].equals("1")){
			checkBox[1]=true;
		}else {
			checkBox[1]=false;
		}
		if(split[2].equals("1")){
			checkBox[2]=true;
		}else {
			checkBox[2]=false;
		}
		return checkBox;
	}

	public static long[] getCheckBoxTime(Context context) {//对应的checkbox时间
		// Returns the saved times for levels 1, 2 and 3 in that order; an unset key reads as 0.
		long gao = SharedPreferencesUtils.getLong(context, "zhikong_gao", 0);
		long zhong = SharedPreferencesUtils.getLong(context, "zhikong_zhong", 0);
		long di = SharedPreferencesUtils.getLong(context, "zhikong_di", 0);
		return new long[]{gao,zhong,di};
	}
	/**
	 * 删除所有本地质控信息
	 */
	public static void deleteLoacalData(Context context,String serualnumber) {
		// An empty string under the serial parses to a null ZhiKongBean, so the next
		// quality-control check finds no stored result and queries the server again.
		SharedPreferencesUtils.saveString(context,serualnumber,"");
		SharedPreferencesUtils.saveLong(context, "zhikong_gao", 0);
		SharedPreferencesUtils.saveLong(context, "zhikong_zhong", 0);
		SharedPreferencesUtils.saveLong(context, "zhikong_di", 0);
	}

	/**
	 * Date 转换成 int[]
	 *
	 * @param dateObj
	 * @return
	 */
	public static int[] createTx33Cmd(Date dateObj) {
		// Builds a seven-value command with fixed values at indexes 0, 1 and 6 and the date
		// bit-packed in between. data[2] holds the low three bits of the month in its top three
		// bits plus the day. data[3] holds twice (year − 2000) plus the month's fourth bit. For
		// month 11 (binary 1011), data[2] = (3 << 5) + day = 96 + day and data[3] = 2y + 1, where
		// y is the year offset.
		int year, month, day, hour, minute;
		int head = 0x33;

		Calendar cal = Calendar.getInstance();
		Log.d("MeterCmdService","Date : " + dateObj);
		cal.setTime(dateObj);
		year = cal.get(Calendar.YEAR) - 2000;
		month = cal.get(Calendar.MONTH) + 1;
		day = cal.get(Calendar.DATE);
		hour = cal.get(Calendar.HOUR_OF_DAY);
		minute = cal.get(Calendar.MINUTE);

		int[] data = new int[7];
		data[0] = 0x51;
		data[1] = head;
		data[3] = (year << 1) + (month >> 3);
		data[2] = ((month & 0x07) << 5) + day;
		data[4] = minute;
		data[5] = hour;
		data[6] = 0xa3;

		return data;
	}
	private static Date convertRxCmdToDateObj(int[] data){
		int year,month,day,hour,min,sec;

		// Selects the decoding layout by data[1]. Three codes read the same packed layout as
		// createTx33Cmd, one of them without a time. One code reads plain fields from indexes 4–8,
		// and another reads the packed form two positions later with a four-bit year. Any other
		// code leaves every field 0 before the Calendar fields are set.
		switch(data[1]){
			case 0x23:
				// Reverses the packing. With data[2] = 96 + day and data[3] odd, day = data[2] &
				// 0x1F and month = 3 + 8 = 11; the hour keeps five bits and the minute six.
				day = data[2] & 0x1F;
				month = (data[2] >> 5) + ((data[3]&0x01) << 3);
				year = (data[3]>>1)+2000;
				hour = data[5]&0x1F;
				min = data[4]&0x3F;
				sec = 0;
				break;
			case 0x25:
				day = data[2] & 0x1F;
				month = (data[2] >> 5) + ((data[3]&0x01) << 3);
				year = (data[3]>>1)+2000;
				hour = data[5]&0x1F;
				min = data[4]&0x3F;
				sec = 0;
				break;
			case 0x29:
				day = data[2] & 0x1F;
				month = (data[2] >> 5) + ((data[3]&0x01) << 3);
				year = (data[3]>>1)+2000;
				hour = 0;
				min = 0;
				sec = 0;
				break;
			case 0x71:
				day = data[6];
				month = data[5];
				year = (data[4]+2000);
				hour = data[7];
				min = data[8];
				sec = 0;
				break;
			case 0x84:
				day = data[4] & 0x1F;
				month = (data[4] >> 5) + ((data[5]&0x01) << 3);
				year = ((data[5]&0x1E)>>1)+2000;
				hour = data[7]&0x1F;
				min = data[6]&0x3F;
				sec = 0;
				break;
			default:
				day = 0;
				month = 0;
				year = 0;
				hour = 0;
				min = 0;
				sec = 0;
				break;
		}

		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR,year);
		cal.set(Calendar.MONTH,month - 1);
		cal.set(Calendar.DATE,day);
		cal.set(Calendar.HOUR_OF_DAY,hour);
		cal.set(Calendar.MINUTE,min);
		cal.set(Calendar.SECOND,sec);
		cal.set(Calendar.MILLISECOND,0);
		return cal.getTime();
	}

	/**
	 * 伊体机
	 */
	public static boolean	isYiTiJi(){
		// True when the device model string contains the configured model constant; a null model
		// is mapped through StringUtils.getString before the test.
		return StringUtils.getString(SystemUtil.getSystemModel()).contains(MyConstant.YiTiJiModel);
	}
	public static boolean	isHoneywellEDA51(){
		// Same substring test against the second model constant.
		return StringUtils.getString(SystemUtil.getSystemModel()).contains(MyConstant.Honeywell_EDA51);
	}
	public static void jumpHome(Activity context) {
		Intent home = new Intent(Intent.ACTION_MAIN);
		// Targets the launcher3 component explicitly, so on a device without that package
		// startActivity throws ActivityNotFoundException.
		ComponentName comp = new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher");
		home.addCategory(Intent.CATEGORY_HOME);
		home.setComponent(comp);
		context.startActivity(home);//进入桌面
	}

	public static boolean containActivity(Activity activity, String[] strings) {
		List<String> list = Arrays.asList(strings);
		// Matches by substring of the local class name, so the first entry contained anywhere in
		// that name returns true.
		String s = activity.getLocalClassName();
		boolean isC = false;
		for (String classname:list) {
			if(s.contains(classname)){
				isC = true;
				break;
			}
		}
		Log.d("222222222222",s+"#isC="+isC);
		return isC;
	}

	public static boolean matchPatient(String content, String uhid, String inhospital, String[] patientcard,
									   int lenght, String arg,String bednumber) {
		// Tries three ways: exact equality with uhid, inpatient number or bed number; then the
		// same after adding or stripping the card prefix patientcard[1] and suffix patientcard[2];
		// then both again after left-padding.
		if(content.equals(uhid)||content.equals(inhospital)||content.equals(bednumber)){
			return true;
		}
		if (getMatchPatient(content, uhid, inhospital, patientcard,bednumber)) {
			return true;
		}
		// The pad count is taken from uhid's length, or from the inpatient number's length when
		// patientcard[0] is "true", and the same count is applied to all three fields. For
		// example, with lenght 8, uhid "123" and arg "0", five pads give "00000123".
		if (lenght > 0) {
			int i1 = uhid.length();
			if (patientcard[0].equals("true")) {
				i1 = inhospital.length();
			}
			int i = lenght - i1;
			for (int j = 0; j < i; j++) {
				uhid = arg + uhid;
				inhospital = arg + inhospital;
				bednumber = arg+bednumber;
			}
			if (getMatchPatient(content, uhid, inhospital, patientcard,bednumber)) {
				return true;
			}
		}
		return false;
	}

	private static boolean getMatchPatient(String content, String uhid, String inhospital, String[] patientcard,String bednumber) {
		// Wraps content in the prefix and suffix and compares. If content is at least as long as
		// both together, it also cuts those lengths off its ends without checking what they
		// contain: prefix "A", suffix "Z" and content "A123Z" give "123". patientcard must hold at
		// least three entries.
		String content1 = patientcard[1]+content+patientcard[2];
		if(content1.equals(uhid)||content1.equals(inhospital)||content1.equals(bednumber)){
			return true;
		}
		if (content.length() - patientcard[2].length() >= patientcard[1]
				.length()) {
			String substring = content.substring(patientcard[1]
							.length(),
					content.length()
							- patientcard[2].length());
			if(substring.equals(uhid)||substring.equals(inhospital)||substring.equals(bednumber)){
				return true;
			}
		}
		return false;
	}

	/**
	 * 跳转随访页面
	 * @param context
	 * @param mPatientBean
	 */
	public static void jumpChatActivity(Context context, PatientBeanList.PatientBean mPatientBean) {
		Intent intent = new Intent(context, ChatNewActivity.class);
		// The title is "随访-" followed by the patient name, and the whole bean travels as the
		// "PatientBean" extra.
		intent.putExtra("title","随访-"+mPatientBean.name);
		intent.putExtra("PatientBean",mPatientBean);
		context.startActivity(intent);
	}

	/**
	 * 获取年龄
	 * @param age
	 * @return
	 */
	public static String getAgeStr(String age) {
		String str;
		str = StringUtils.getString(age);
		// Only an all-digit age gets the 岁 suffix, so "45" becomes "45岁", while "45岁", "" and
		// mixed text are returned unchanged.
		if(str.matches("\\d+")){
			return str + "岁";
		}
		return str;
	}

}
