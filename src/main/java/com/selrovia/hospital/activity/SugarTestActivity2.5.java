package com.selrovia.hospital.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.quatevia.barcode.camera.DecoderLibrary;
import com.selrovia.hospital.R;
import com.selrovia.hospital.bean.BloodSugarApi_searchDoctorSignByBranchAndDateBean;
import com.selrovia.hospital.bean.BloodSugarBean;
import com.selrovia.hospital.bean.EattingMsg;
import com.selrovia.hospital.bean.FailData;
import com.selrovia.hospital.bean.SimpleEatMark;
import com.selrovia.hospital.bean.XueTangJiLuBean;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.service.BloodSugarService;
import com.selrovia.hospital.util.ConnectionUtils;
import com.selrovia.hospital.util.LocalUtils;
import com.selrovia.hospital.util.LogUtil;
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.NativeMethodUtils;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.ToastShow;
import com.selrovia.hospital.util.UIUtils;
import com.selrovia.hospital.util.WifiUtils;
import com.selrovia.hospital.view.DeleteDialog;
import com.selrovia.hospital.view.MyListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;

public class SugarTestActivity2 extends BaseActivity implements
		View.OnClickListener, DecoderLibrary.DecoderLibraryCallBack {

	public static final String TAG = SugarTestActivity2.class.getSimpleName();
	private static BloodSugarService impl;
	private XueTangJiLuBean bloodSugarBean;
	@ViewInject(R.id.cb_data_look)
	private CheckBox cb_data_look;
	@ViewInject(R.id.tv_date)
	private TextView tvDate;
	private Calendar calendar = Calendar.getInstance();
	private Date curDate = new Date();
	@ViewInject(R.id.iv_msg)
	private ImageView iv_msg;
	private MyListView list;
	private Button dialog_confirm;
	private String mDate, index;
	private int subtype = 1;
	private int mYear, mMonth, mDay;
	private List<BloodSugarBean> sydcBs;
	private Context context;
	private List<EattingMsg> syncEm;
	private String saveMarkUrl,cancleMarkUrl,getMarkUrl, getDoctorsignUrl,
	 saveDoctorsignUrl ,getMsgUrl;
	private AlertDialog addDialog;
	/** 医生嘱托列表 */
	private List<BloodSugarApi_searchDoctorSignByBranchAndDateBean> yiZhuList;
	private JSONObject doctorSignData;
	private Handler handler;
	private int hasCommit;
	/**
	 * Static, so this value is shared by every instance of the activity.
	 */
	private static String EatMarkAddsf = "2";
	 
	private void showDelDialog(final int position,
			final ListViewAdapter paramListViewAdapter) {
		final DeleteDialog localDeleteDialog = new DeleteDialog(this);
		localDeleteDialog.setContentView(R.layout.layout_dialog);
		dialog_confirm = (Button) localDeleteDialog
				.findViewById(R.id.dialog_confirm);
		Button localButton = (Button) localDeleteDialog
				.findViewById(R.id.dialog_cancel);
		dialog_confirm.setClickable(true);
		dialog_confirm.setFocusable(true);
		dialog_confirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramAnonymousView) {
				dialogDismiss(addDialog);
				// index chooses the list, and position indexes into the current subtype's list
				// ("3" uses the chifan list). Any other index deletes nothing.
				if ("1".equals(index)) {
					delBloodSugar(
							bloodSugarBean.xuetang.get(subtype + ""), bloodSugarBean.xuetang.get(subtype + "")
									.get(position),
							paramListViewAdapter);
				} else if ("2".equals(index)) {
					delBloodSugar(
							bloodSugarBean.yuyue.get(subtype + ""), bloodSugarBean.yuyue.get(subtype + "")
									.get(position),
							paramListViewAdapter);
				}else if ("3".equals(index)) {
					delEatMarkTime(bloodSugarBean.chifan
							, bloodSugarBean.chifan
									.get(position),
							paramListViewAdapter);
				}
			
				if (localDeleteDialog.isShowing() && localDeleteDialog != null) {
					localDeleteDialog.dismiss();
				}
			}
		});
		localButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramAnonymousView) {
				if (localDeleteDialog.isShowing() && localDeleteDialog != null) {
					localDeleteDialog.dismiss();
				}
			}
		});
		localDeleteDialog.show();
	}
	private void showDelPiZhuDialog(final BloodSugarBean bloodSugarBean,
			final MyGridViewAdapterPiZhu paramListViewAdapter ,final String pizhus) {
		final DeleteDialog localDeleteDialog = new DeleteDialog(this);
		localDeleteDialog.setContentView(R.layout.layout_dialog);
		Button localButton = (Button) localDeleteDialog
				.findViewById(R.id.dialog_confirm);
		Button localButton2 = (Button) localDeleteDialog
				.findViewById(R.id.dialog_cancel);
		// The dialog is closed before the request is sent, and the result is reported by toast.
		localButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramAnonymousView) {
				if (localDeleteDialog.isShowing() && localDeleteDialog != null) {
					localDeleteDialog.dismiss();
				}
				bloodSugarApi_editPizhus(bloodSugarBean, paramListViewAdapter, pizhus);
			}
		});
		localButton2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramAnonymousView) {
				if (localDeleteDialog.isShowing() && localDeleteDialog != null) {
					localDeleteDialog.dismiss();
				}
			}
		});
		localDeleteDialog.show();
	}

	/** 将血糖数据同步到服务器（重复项从本地删除），然后开始同步吃饭数据 */
	private void syncBloodSugarData() {
		Toast.makeText(context, UIUtils.getString(R.string.Uploading),
				Toast.LENGTH_SHORT).show();
		final List<BloodSugarBean> dataToServer = new ArrayList<BloodSugarBean>();
		List<BloodSugarBean> dataToComplex = new ArrayList<BloodSugarBean>();
		for (BloodSugarBean bloodSugarBean : sydcBs) {
			// Duplicates are found with BloodSugarBean.equals: the first copy is uploaded and
			// later equal copies are deleted locally. For example, [A, B, A2] with A2 equal to A
			// uploads [A, B] and deletes A2.
			if (!dataToServer.contains(bloodSugarBean)) {
				dataToServer.add(bloodSugarBean);
			} else {
				dataToComplex.add(bloodSugarBean);
			}
		}
		if (dataToComplex.size() > 0) {
			impl.deleteAllList(dataToComplex);
		}
		// Uses Gson's default date format for the bean dates.
		String str = new Gson().toJson(dataToServer);
		String url = ReqUrl.bloodSugarApi_addBloodSugar;
		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("file", str);
		LogUtil.i("",  "url=" + url);
		LogUtil.i("", "Body:" + str);
		LocalUtils.write(TAG, "syncBloodSugarData()批量同步血糖url--" + url + "?file="
				+ str);
		ConnectionUtils conn = new ConnectionUtils();
		conn.sendPostRequest(url, params, new org.xutils.common.Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				LocalUtils.write(TAG, "syncBloodSugarData()批量同步血糖url--result--"
						+ result);
				try {
					LogUtil.i("", "----result" + result);
					JSONObject mainResultJson = new JSONObject(result)
							.getJSONObject("result");
					int code = mainResultJson.getJSONObject("status").getInt(
							"code");
					if (1 == code) {
						String data = mainResultJson.getString("data");
						if (!StringUtils.getString(data).equals("")) {
			
							// A true result means at least one record was rejected by the server.
							// The "look" checkbox is then shown and this callback returns before
							// the eat-mark sync starts.
							if (parseFaileData(dataToServer,data)) {
								cb_data_look.setVisibility(View.VISIBLE);
								handler.sendEmptyMessage(5100);
								return;
							}
						} else {// 全部上传成功
							handler.sendEmptyMessage(3100);
						}
						isSyncEatMarkData(100);// 开始同步 吃饭数据
					}
				} catch (JSONException e) {
					LocalUtils.write(
							"SugarTestActivity2-syncBloodSugarData(),批量同步血糖出错了,str="
									+ str);
					LocalUtils.write(e);
					e.printStackTrace();
				}
				isSyncEatMarkData(5100);// 开始同步 吃饭数据
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				isSyncEatMarkData(5100);// 开始同步 吃饭数据
				LocalUtils.write(TAG, "syncBloodSugarData()-onError()");
				LocalUtils.write(ex);
			}

			@Override
			public void onCancelled(org.xutils.common.Callback.CancelledException cex) {}

			@Override
			public void onFinished() {}
		});

	}

	/**
	 * Returns true only when some uploaded record matches a server failure entry. Every record
	 * with no match is marked committed in the bloodsugar table. A null list or any parse error
	 * returns false, which marks nothing.
	 */
	private boolean parseFaileData(final List<BloodSugarBean> dataToServer,String data) {
		try {
			// This pattern must match the date text the server sends for addtime. Otherwise
			// parsing throws and the method returns false.
			List<FailData> failDatas = new GsonBuilder().setDateFormat("MMM dd, yyyy h:mm:ss a")
					.create().fromJson(
					data, new TypeToken<ArrayList<FailData>>() {
					}.getType());
			if (failDatas == null || dataToServer == null) {
				return false;
			}
			boolean allUploaded;
			StringBuffer failUser = new StringBuffer();
			for (BloodSugarBean bloodSugarBean : dataToServer) {
				allUploaded = true;
				for (FailData failData : failDatas) {
					String userUuid = StringUtils.getString(failData.uid);
					// A record counts as failed only when its uid matches, the failure has an
					// addtime, and both times format to the same text through MyTime.getDateTime.
					// Times are compared at that formatted resolution, not as raw Date values.
					if (StringUtils.getString(bloodSugarBean.uid).equals(
							StringUtils.getString(userUuid))
							&& failData.addtime != null) {
						if (MyTime.getDateTime(bloodSugarBean.addtime).equals(
								MyTime.getDateTime(failData.addtime))) {
							allUploaded = false;
							failUser.append(bloodSugarBean.name
									+ "-"
									+ StringUtils.changeNumberTypeFLOOR(
											bloodSugarBean.bloodSugarValue, 1)
									+ ";");
						}
					}
				}
				if (allUploaded) {// 已上传数据 改变上传状态
					impl.updateIscommitById("bloodsugar",
							bloodSugarBean.baseid);
				}
			}
			if (!failUser.toString().equals("")) {
				ToastShow.toastShow(SugarTestActivity2.this,
						failUser.toString()+ "的血糖上传失败，可点击“查看”按钮");
				LocalUtils.write(TAG,failUser.toString()+ "的血糖上传失败，可点击“查看”按钮");
				return true;
			} else {
				return false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}

	private void syncData() {
		// Only one upload starts per call. Blood sugar goes first, eat marks only when no blood
		// sugar is pending, and doctor-sign data only when both lists are empty.
		if (sydcBs.size() <= 0 && syncEm.size() <= 0) {// 如果没有要同步的血糖和吃饭数据,就检测是否有医嘱数据
			getDoctorSignData();
		} else {
			if (sydcBs.size() > 0) {// 首先同步血糖数据
				syncBloodSugarData();
			} else if (syncEm.size() > 0) {// 血糖数据没数据 才同步吃饭数据
				syncEatMarkData();
			} else {
				getDoctorSignData();
			}
		}
	}
	/** 重置提交标记后获取医嘱数据 */
	private void syncData2() {
		hasCommit = 0;
		getDoctorSignData();
	}
	
	private void syncEatMarkData() {
		Toast.makeText(context, UIUtils.getString(R.string.UploadintEatMark),
				Toast.LENGTH_SHORT).show();
		List<SimpleEatMark> list = new ArrayList<SimpleEatMark>();
		for (EattingMsg eattingMsg : syncEm) {
			// Every mark is sent with the same EatMarkAddsf value and the application-wide dmid.
			SimpleEatMark mark = new SimpleEatMark(eattingMsg.uhid, EatMarkAddsf,
					BaseApplication.dmid, eattingMsg.eattime);
			list.add(mark);
		}
		String str = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
				.create().toJson(list);
		// The JSON is already held in str, so clearing the list does not change the request body.
		list.clear();
		String url = ReqUrl.ROOT_URL + "/Imgive/api/bloodSugarApi_saveEatTimes.action";
		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("file", str);
		LogUtil.i("",  "url=" + url);
		LogUtil.i("", "body:" + str);
		LocalUtils.write(TAG, "syncEatMarkData()批量同步血糖url--" + url + "?file="
				+ str);
		ConnectionUtils conn = new ConnectionUtils();
		conn.sendPostRequest(url, params, new org.xutils.common.Callback.CommonCallback<String>() {
			public void onSuccess(String result) {
				LocalUtils
						.write(TAG, "syncEatMarkData()批量同步血糖result2--" + result);
				try {
					LogUtil.d("", "result=" + result);
					int code = new JSONObject(result).getJSONObject("result").getJSONObject(
							"status").getInt("code");
					// On success 3200 is posted, then 100. Any other code, a parse error or a
					// network error posts 5100.
					if (1 == code) {
						handler.sendEmptyMessage(3200);
						handler.sendEmptyMessage(100);
					} else {
						handler.sendEmptyMessage(5100);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(5100);
					LocalUtils.write(e);
				}
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				LocalUtils.write(TAG, "onError()批量同步血糖");
				LocalUtils.write(TAG, ex);
				LogUtil.d("syncEatMarkData()_onFailure:", ex.getMessage());
				handler.sendEmptyMessage(5100);
				LocalUtils.write(ex);
			}
			@Override
			public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

			}
			@Override
			public void onFinished() {

			}
		});
	}
	/**
	 * The database update runs on a new thread, off the UI thread. A type other than 1 or 2 does
	 * nothing.
	 */
	private void updateDataCommitted(final int type) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				if (type == 1) {
					impl.updateSyncData();
				} else if (type == 2) {
					impl.updateEatmarkSyncData();
				}
			}
		}.start();

	}

	/**
	 * 更新时间项
	 */
	private void updateDateDisplay() {
		// Calendar months are zero-based, so one is added. For example, mMonth 8 and mDay 5 give
		// "Y-09-05".
		String mDate = mYear + "-";
		if (mMonth + 1 < 10) {
			mDate += "0" + (mMonth + 1);
		} else {
			mDate += String.valueOf(mMonth + 1);
		}
		mDate += "-";
		if (mDay < 10) {
			mDate += "0" + mDay;
		} else {
			mDate += mDay;
		}
		tvDate.setText(mDate);
		// Also stored in the field, because syncyiZhuList filters doctor signs by this date.
		this.mDate = mDate;
	}

	/** 切换到前一天 */
	public String clickLeftMonth() {
		// Moves curDate one day back. The calendar is reset from curDate first, so repeated calls
		// step one day each.
		calendar.setTime(curDate);
		calendar.add(Calendar.DATE, -1);
		curDate = calendar.getTime();
		new View(this).invalidate();
		return getYearAndmonth();
	}
	/** 切换到后一天 */
	public String clickRightMonth() {
		calendar.setTime(curDate);
		calendar.add(Calendar.DATE, 1);
		curDate = calendar.getTime();
		new View(this).invalidate();
		return getYearAndmonth();
	}
	@Override
	public void dealError1() {
		super.dealError();
		handler.sendEmptyMessage(2200);
	}
	@Override
	public void dealResult(String type, int code, String param, final String data,
			String url) {
		this.dismissDialog();
		if (url.equals(saveMarkUrl)) {
			if (1 != code) {
				handler.sendEmptyMessage(1900);
				return;
			}
			handler.sendEmptyMessage(1800);
		} else if (url.equals(cancleMarkUrl)) {
			if (1 == code) {
				handler.sendEmptyMessage(1800);
				return;
			}
			handler.sendEmptyMessage(1900); 
		} else if (url.equals(getMarkUrl)) {  
		} else if (url.equals(saveDoctorsignUrl)) {
			if (1 == code) {
				handler.sendEmptyMessage(2100);
				return;
			}
			handler.sendEmptyMessage(1900);
		} else {
			if (url.equals(getDoctorsignUrl)) {
				// A failed call or an empty array clears the current list and refreshes without
				// parsing.
				if (1 != code || "[]".equals(data)) {
					if (yiZhuList != null) {
						yiZhuList.clear();
					}
					handler.sendEmptyMessage(2200);
					return;
				}
				// Parsing runs off the UI thread. syncyiZhuList posts 2200 itself when it
				// finishes.
				new Thread(new Runnable() {
					public void run() {
						syncyiZhuList(data);
					}
				}).start();
			}
			if (url.equals(getMsgUrl)) {  
				if (1 == code) {
					// Empty, null or "0" hides the message icon. Any other value shows it.
					if ("".equals(data) || data == null || "0".equals(data)) {
						iv_msg.setVisibility(View.GONE);
					} else {
						iv_msg.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	/**
	 * 同步当前医生用户自己当天的医嘱
	 * 
	 * @param dataString
	 */
	private synchronized void syncyiZhuList(String dataString) {
		// Synchronized so that overlapping responses are not parsed into yiZhuList and
		// doctorSignData at the same time.
		try {
			JSONArray ja = new JSONArray(dataString);
			yiZhuList = new GsonBuilder().setDateFormat("MMM dd, yyyy h:mm:ss a")
					.create().fromJson(dataString,
							new TypeToken<ArrayList<BloodSugarApi_searchDoctorSignByBranchAndDateBean>>() {
							}.getType());
			// Sorts newest saveTime first, so filterSignDate sees the most recent entries before
			// older ones. A null saveTime throws inside compare and is treated as equal.
			Comparator cmp = new Comparator() {
				public int compare(Object o1, Object o2) {
					try {
						long l1 = ((BloodSugarApi_searchDoctorSignByBranchAndDateBean) o1).saveTime
								.getTime();
						long l2 = ((BloodSugarApi_searchDoctorSignByBranchAndDateBean) o2).saveTime
								.getTime();
						long time = l1 - l2;
						if (time == 0)
							return 0;
						return time >= 0 ? -1 : 1;
					} catch (Exception e) {
						return 0;
					}
				}
			};
			Collections.sort(yiZhuList, cmp);
			Map<String, BloodSugarApi_searchDoctorSignByBranchAndDateBean> yy = NativeMethodUtils
					.filterSignDate(SugarTestActivity2.this, mDate, yiZhuList);
			// The list is rebuilt from the filtered map values, in the map's key iteration order.
			yiZhuList.clear();
			Set<String> keys = yy.keySet();
			for (String key : keys) {
				yiZhuList.add(yy.get(key));
			}
			// Built from the raw array, not the filtered list. Each uhid maps to its content, and
			// "#" plus the uhid maps to its id. A later entry for the same uhid overwrites an
			// earlier one.
			doctorSignData = new JSONObject();
			for (int i = 0; i < ja.length(); i++) {
				JSONObject json = (JSONObject) ja.get(i);
				doctorSignData
						.put(String.valueOf(json.getJSONObject("patientInHospital").getLong("uhid")),
								json.getString("content"));
				doctorSignData.put(
						"#"
								+ String.valueOf(json.getJSONObject(
										"patientInHospital").getLong("uhid")),
						json.getString("id"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Always posted, even after a parse error, so the screen refreshes either way.
		handler.sendEmptyMessage(2200);
	}
	private void bloodSugarApi_editPizhus(final BloodSugarBean bloodSugarBean,final MyGridViewAdapterPiZhu paramListViewAdapter ,final String pizhus) {
		// The query carries the record id, the new pizhus text and testtime formatted by
		// MyTime.getDateTime.
		String url =  ReqUrl.bloodSugarApi_editPizhus +"?id="+bloodSugarBean.id +"&pizhus="+pizhus 
				+"&testtime="+ MyTime.getDateTime(bloodSugarBean.testtime);
		LogUtil.i("","url="+url);
		// Without a connection nothing is sent and nothing is changed locally.
		if(WifiUtils.isNetConnected(context)){
			ConnectionUtils conn = new ConnectionUtils();
			conn.sendGetRequest(url, new org.xutils.common.Callback.CommonCallback<String>() {
				public void onSuccess(String result) {
					LocalUtils.write("SugarTestActivity2.class", "url--"+url+"\nresult--"+result);
					try {
						LogUtil.i("","result="+result);
						int code = new JSONObject(result).getJSONObject("result")
								.getJSONObject("status").getInt("code");
						// The local pizhus and the database change only after the server returns
						// code 1.
						if (bloodSugarBean != null && 1 == code) {
							bloodSugarBean.pizhus = StringUtils.getString(pizhus);
							impl.updatePiZhus(bloodSugarBean.baseid,bloodSugarBean.pizhus);
							paramListViewAdapter.update();
							parseData();
							ToastShow.toastShow(SugarTestActivity2.this, "删除成功");
						} else {
							ToastShow.toastShow(SugarTestActivity2.this, "删除失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						LocalUtils.write(e);
					}
				} 
				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					LogUtil.d("bloodSugarApi_editPizhus()_onFailure:", StringUtils.getString(ex.getMessage()));
					LocalUtils.write(ex);
				}
				@Override
				public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
				}
				@Override
				public void onFinished() {
				}
			});
		}else{
			ToastShow.toastShow(this, "请在有网状态下删除");
		}
	}
}
