package com.selrovia.hospital.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.quatevia.barcode.camera.DecoderLibrary;
import com.selrovia.hospital.R;
import com.selrovia.hospital.bean.BloodSugarBean;
import com.selrovia.hospital.bean.BloodSugarBeanIntl;
import com.selrovia.hospital.bean.EattingMsg;
import com.selrovia.hospital.bean.XueTangJiLuBean;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.myapplication.BaseApplication;
import com.selrovia.hospital.service.BloodSugarService;
import com.selrovia.hospital.util.ConnectionUtils;
import com.selrovia.hospital.util.DateTimeUtils;
import com.selrovia.hospital.util.LocalUtils;
import com.selrovia.hospital.util.LogUtil;
import com.selrovia.hospital.util.MyTime;
import com.selrovia.hospital.util.NativeMethodUtils;
import com.selrovia.hospital.util.StringUtils;
import com.selrovia.hospital.util.UIUtils;
import com.selrovia.hospital.util.WifiUtils;
import com.selrovia.hospital.view.CircularImageView;
import com.selrovia.hospital.view.MyListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;

public class SugarTestActivity2 extends BaseActivity implements View.OnClickListener, DecoderLibrary.DecoderLibraryCallBack {

	public static final String TAG = SugarTestActivity2.class.getSimpleName();
	private static int addsf = 2;
	private static String EatMarkAddsf = "2";// 吃饭标记数据来源

	private static BloodSugarService impl;//血糖数据库操作

	private List<BloodSugarBean> bloodSugars = new ArrayList<BloodSugarBean>();

	private int hasCommit;// 离线添加血糖记录的条数
	private List<BloodSugarBean> dataList = new ArrayList<BloodSugarBean>();//处理数据用的仓库
	private HashMap<String, BloodSugarBean> dataMap = new HashMap<String, BloodSugarBean>();//存放时间作为key，方便数据是否存在相同的判定
	private Context context;
	private String content;//备注文本内容

	private JSONObject doctorSignData;//医生签名内容
	private String getDoctorsignUrl;//获取医生签名的url
	private String saveDoctorsignUrl;//保存医生签名的url

	private XueTangJiLuBean bloodSugarBean;
	private String index;

	private TextView etBloodSugar;//测试血糖时，输入病人的血糖值
	private BloodSugarBean newSugarBean;
	private int subtype = 1;// 0--其他,1--空腹,2--早餐前,3--早餐后,4--午餐前,5--午餐后,6--晚餐前,7--晚餐后,8--睡眠前
	private int descriptionType = 0; // 血糖描述类型 (0:无;1:饭前;2:饭后)

	@ViewInject(R.id.iv_photo)
	private CircularImageView iv_photo;// 头像

	private AlertDialog addDialog;// 数据提交的进度框

	private List<String> yySubtypes;// 医嘱checkbox选择的值
	private List<EattingMsg> syncEm;// 用于存放是否有需要同步添加的吃饭标记数据，有则需要页面弹出提示框
	private Handler handler;
	private Button dialog_confirm; // 删除时的提示框
	private MyListView list;
	private String docName,mDate,bedNum,patName;
	private int pageNum;

	private void addNetEatMartData(final long remindertime) {
		// This is reset before cloning, so the locally stored copy starts out uncommitted.
		newSugarBean.eatmarkcommit = 0;
		final BloodSugarBean bs = newSugarBean.cloneBs();
		// The local reminder fires 115 minutes after the meal time: 1000 * 60 * 115 = 6,900,000
		// ms, so a meal at 12:00 gives a reminder at 13:55.
		bs.remindertime = 1000 * 60 * 115 + remindertime;
		// The row is stored locally and the list refreshed before the server answers. If the
		// server reports a duplicate, this same row is removed again by its baseid.
		bs.baseid = impl.add(bs,1);
		handler.sendEmptyMessage(6003);// 为了界面数据刷新

		String url = ReqUrl.ROOT_URL + "/Imgive/api/bloodSugarApi_saveEatTime.action";
		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("uhid", String.valueOf(newSugarBean.uhid));
		params.addBodyParameter("addsf", EatMarkAddsf);
		params.addBodyParameter("doctId", BaseApplication.dmid);
		params.addBodyParameter("eatTime", MyTime.getDateTimeHour(remindertime));
		LogUtil.d("", "url=" + url + "?uhid=" + String.valueOf(newSugarBean.uhid + "&addsf=" + BaseApplication.roled + "&doctId=" + BaseApplication.dmid + "&eatTime=" + MyTime.getDateTimeHour(remindertime)));
		new ConnectionUtils().sendPostRequest(url, params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				try {
					LogUtil.i("", "result=" + result);
					LocalUtils.write("SugarTestActivity2.class", "url--" + url + "\nresult--" + result);
					JSONObject json = new JSONObject(result).getJSONObject("result").getJSONObject("status");
					int code = json.getInt("code");
					String msg = json.getString("msg");
					// The server marks a duplicate with code 0 and this exact message text, so the
					// comparison has to match it character for character. Any other code-0 reply
					// leaves the local row in place.
					if (0 == code && msg.equals("last mark samll two hour")) {// 是否已经添加过了
						impl.delete(bs.baseid);
						handler.sendEmptyMessage(2400);
					} else if (1 == code) {
						// Only newSugarBean is flagged as committed here. The clone bs keeps
						// eatmarkcommit 0 and is handed to the handler in message 2500.
						newSugarBean.eatmarkcommit = 1;
						sendADD_CACHE_EAT_Hint(bs);
					}
				} catch (JSONException e1) {
					LocalUtils.write(e1);
					e1.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				LocalUtils.write(ex);
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}

	private void sendADD_CACHE_EAT_Hint(BloodSugarBean bs) {
		Message msg = handler.obtainMessage();
		msg.what = 2500;
		msg.obj = bs;
		handler.sendMessage(msg);
	}

	/**
	 * 删除记录
	 */
	private void delBloodSugar(final List<BloodSugarBean> listBl, final BloodSugarBean paramBloodSugarBean, final ListViewAdapter paramListViewAdapter) {
		// The confirm button stays disabled so repeated taps cannot start a second delete while
		// this one runs.
		dialog_confirm.setClickable(false);
		dialog_confirm.setFocusable(false);

		final int blid = paramBloodSugarBean.id;
		LogUtil.i("", "删除血糖记录的id：=" + paramBloodSugarBean.id);
		if (WifiUtils.isNetConnected(context)) {
			// An id of -1 marks a record that exists only locally and has never reached the
			// server.
			if (blid == -1) {
				handler.sendEmptyMessage(5101);
			} else {
				showDialog(true);
				String urlStr = ReqUrl.ROOT_URL + "/Imgive/api/bloodSugarApi_removeBloodSugar.action?blId=" + blid;
				LogUtil.i("", "url=" + urlStr);
				new ConnectionUtils().sendGetRequest(urlStr, new Callback.CommonCallback<String>() {
					@Override
					public void onSuccess(String result) {
						try {
							LogUtil.i("", "result=" + result);
							LocalUtils.write("SugarTestActivity2.class", "url--" + urlStr + "\nresult--" + result);
							JSONObject json = new JSONObject(result).getJSONObject("result").getJSONObject("status");
							int code = json.getInt("code");
							if (1 == code) {
								deleteAlarmNotification(paramBloodSugarBean);
								delCacheData(listBl, paramBloodSugarBean, paramListViewAdapter);
							}
						} catch (JSONException e) {
							handler.sendEmptyMessage(300);
							e.printStackTrace();
							LocalUtils.write(e);
						}
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						LocalUtils.write(ex);
					}

					@Override
					public void onCancelled(Callback.CancelledException cex) {
					}

					@Override
					public void onFinished() {
						showDialog(false);
					}
				});
			}
		} else {
			if (blid == -1) {// 没网时删除本地数据
				// Deleting a record that was added offline lowers the count of pending offline
				// additions.
				hasCommit--;
				delCacheData(listBl, paramBloodSugarBean, paramListViewAdapter);
			} else {// 没网时删除本地后台数据（已添加到后台的数据）
				// Records already on the server cannot be deleted while offline.
				handler.sendEmptyMessage(1400);
			}
		}
	}

	/**
	 * The row is not deleted. Its fields are blanked and the row is flagged committed, so it is
	 * not uploaded again. Eat marks (index 3) are matched by uid, all other records by baseid.
	 */
	private void delCacheData(List<BloodSugarBean> listBl, BloodSugarBean paramBloodSugarBean, ListViewAdapter paramListViewAdapter) {
		dismissDialog();
		List<BloodSugarService.FieldValues> fvs = new ArrayList<>();
		int cnt = 0;
		if ("3".equals(index)) {
			fvs.add(new BloodSugarService.FieldValues("remindertime", 0L));
			fvs.add(new BloodSugarService.FieldValues("eatmarkcommit", 1));
			cnt =  impl.updateEatmarkcommitById("bloodsugar",fvs,paramBloodSugarBean.uid);
		}else{
			fvs.add(new BloodSugarService.FieldValues("value", ""));
			fvs.add(new BloodSugarService.FieldValues("addtime", 0L));
			fvs.add(new BloodSugarService.FieldValues("subtype", 0));
			fvs.add(new BloodSugarService.FieldValues("yytime", 0L));
			fvs.add(new BloodSugarService.FieldValues("tjtime", 0L));
			fvs.add(new BloodSugarService.FieldValues("iscommit", 1));
			cnt =  impl.updateIscommitById("bloodsugar",fvs,paramBloodSugarBean.baseid);
		}
		// A count of zero means no local row matched. The no-network hint is shown only when
		// offline.
		if (cnt != 0) {
			// 删除成功
			if ("1".equals(index)) {// 测试血糖
				listBl.remove(paramBloodSugarBean);

			} else if ("2".equals(index)) {// 预约血糖
				listBl.remove(paramBloodSugarBean);

			} else if ("3".equals(index)) {// 餐后标记
				listBl.remove(paramBloodSugarBean);
			}
			paramBloodSugarBean.bloodSugarValue = "";
			paramBloodSugarBean.addtime = 0;
			paramBloodSugarBean.subtype = 0;
			paramBloodSugarBean.ismark = 0;
			paramBloodSugarBean.yytime = 0;
			paramBloodSugarBean.remindertime = 0;
			paramBloodSugarBean.tjtime = 0;
			paramListViewAdapter.notifyDataSetChanged();
		} else {
			if (!WifiUtils.isNetConnected(this)) {
				handler.sendEmptyMessage(1000);
			}
		}
		// Sent whether or not the update succeeded, so the list always refreshes.
		handler.sendEmptyMessage(5100);

		// Appointment deletions also tell the alarm receiver to cancel, keyed by the server id.
		if ("2".equals(index)) {// 发广播取消报警
			Intent intent2 = new Intent("com.selrovia.hospital.sugar.yyqx");
			intent2.putExtra("surgarYyId", paramBloodSugarBean.id);
			sendBroadcast(intent2);
		}

	}

	private void dialogDismiss(AlertDialog dialog) {
		if (dialog != null) {
			boolean showing = dialog.isShowing();
			if (showing) {
				dialog.dismiss();
			}
		}
	}

	private void dialogDismiss() {
		if (addDialog != null) {
			boolean showing = addDialog.isShowing();
			if (showing) {
				addDialog.dismiss();
			}
		}
	}

	private void dismissDialog() {
		dialogDismiss(addDialog);
	}

	private void getBloodData() {
		LogUtil.d(TAG, "------getBloodData: ");
		// pageNum selects the result page. The helper time range is always sent empty.
		final String url = ReqUrl.doctorApi_getBloodSugerByTimeAndBranch + "?ksid=" + BaseApplication.deptId + "&time=" + mDate + "&mtype=1" + "&starttimeHelper=&endtimeHelper="
				+ "&pageNumber=" + pageNum + "&doctname=" + docName + "&name=" + patName + "&bednumber=" + bedNum + "&pd=2";
		LogUtil.i("", "-------血糖数据结果result:" + url);
		new ConnectionUtils().sendGetRequest(url, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(final String result) {

				// Parsing and database writes run off the main thread. Results reach the UI only
				// through handler messages.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							LogUtil.i("", "-------result" + result);
							LocalUtils.write("SugarTestActivity2.class", "获取血糖url--" + url + "\nresult--" + result);
							JSONObject jsonObj = new JSONObject(result).getJSONObject("result");
							String data = jsonObj.getString("data");
							JSONObject jsonStatus = jsonObj.getJSONObject("status");
							int code = jsonStatus.getInt("code");
							if (1 == code) {
								if (data != null && !"".equals(data)) {
									// Turns quoted "null" into JSON null, so Gson leaves those
									// fields null instead of filling them with the text "null".
									String data2 = data.replace("\"null\"", "null");
									parseJson(data2);
									// The offline-addition count restarts after a server list has
									// been parsed.
									hasCommit = 0;
								} else {
									handler.sendEmptyMessage(1300);
								}
							}else{
								handler.sendEmptyMessage(6002);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							LocalUtils.write(e);
							handler.sendEmptyMessage(6002);
						}
					}
				}).start();

			}

			@Override
			public void onError(Throwable paramThrowable, boolean paramBoolean) {
				LogUtil.d("getBloodData()_onFailure:", StringUtils.getString(paramThrowable.getMessage()));
				LocalUtils.write(paramThrowable);
				handler.sendEmptyMessage(6002);
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				handler.sendEmptyMessage(6002);
			}

			@Override
			public void onFinished() {
			}
		});


	}

	private void getDoctorSignData() {
		doctorSignData = null;
		getDoctorsignUrl = ReqUrl.bloodSugarApi_searchDoctorSignByBranchAndDate + "?ksId=" + BaseApplication.deptId + "&signDate=" + mDate;
		sendGetData(getDoctorsignUrl);
	}

	private void initAvator() {
		if ("1".equals(BaseApplication.roled)) {// 护士
			iv_photo.setBackgroundDrawable(getResources().getDrawable(R.mipmap.nurse_image));
		}
		// 用户的头像
		String imagUrl = BaseApplication.imagUrl;
		if (!TextUtils.isEmpty(imagUrl)) {
			imageLoader.displayImage(imagUrl, iv_photo, getOptions(), animateFirstListener);
		}
	}

	private void isSyncEatMarkData(int noSyncHintWhat) {
		// Pending eat-mark syncs take priority: message 3000 is sent instead of the caller's hint.
		if (syncEm.size() > 0) {
			handler.sendEmptyMessage(3000);
		} else {
			handler.sendEmptyMessage(noSyncHintWhat);
		}
	}

	private void netConnecAddData(final BloodSugarBean sugarBean) {
		// 提交服务器更改后再本地更改
		final String body = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().toJson(new BloodSugarBeanIntl(sugarBean));

		String url = ReqUrl.bloodSugarApi_addBloodSugar;
		RequestParams params = new RequestParams("UTF-8");
		// The API takes a JSON array, so the single record is wrapped in brackets.
		params.addBodyParameter("file", "[" + body + "]");
		LogUtil.i("", "url:" + url);
		LogUtil.i("", "body:" + body);
		LocalUtils.write(TAG, "单个添加血糖url--" + url + "?file=[" + body + "]");
		new ConnectionUtils().sendPostRequest(url, params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				LogUtil.d("", "result=" + result);
				LocalUtils.write(TAG, "单个添加血糖url--result--" + result);
				try {
					int code = new JSONObject(result).getJSONObject("result").getJSONObject("status").getInt("code");
					String data = new JSONObject(result).getJSONObject("result").getString("data");
					if (1 == code) {
						// Only a status of 1 with empty data counts as success. After that the
						// pending bean is dropped and the saved record goes to the handler.
						if (StringUtils.getString(data).equals("")) {
							// 提交成功的处理
							newSugarBean = null;
							sendADD_CACHE_BS_Hint(sugarBean);
						}
					}

				} catch (Exception e) {
					LocalUtils.write("BloodSugarActivityBloodSugar-netConnecAddData():" + (newSugarBean == null ? "newSugarBean=null" : newSugarBean.toString()));
					LocalUtils.write(TAG, e);
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				LocalUtils.write(TAG, "单个添加血糖url--result--onError()");
				LocalUtils.write(TAG, ex);
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}

	/**
	 * Synchronized because overlapping page loads can each start a parsing thread that writes
	 * dataList and the local table.
	 */
	private synchronized void parseJson(String jsonstr) {
		Gson gson  = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		List<BloodSugarBeanIntl> dataBsIntl = new ArrayList<>();
		dataBsIntl = gson.fromJson(jsonstr, new TypeToken<ArrayList<BloodSugarBeanIntl>>() {}.getType());
		// The first page, or a page number of zero or below, wipes the local table. Later pages
		// are appended to the rows already stored.
		if(pageNum<=1){
			impl.deleteAll();
		}
		if (dataBsIntl != null && dataBsIntl.size() > 0) {

			dataList.clear();
			for (BloodSugarBeanIntl temp : dataBsIntl) {
				dataList.add(new BloodSugarBean(temp));
			}
			impl.addAll(dataList);

			handler.sendEmptyMessage(5100);
		} else {

			// An empty or missing list clears the in-memory caches, so rows from an earlier load
			// do not stay on screen.
			dataMap.clear();
			bloodSugars.clear();
			handler.sendEmptyMessage(6001);
			handler.sendEmptyMessage(6002);// 刷新界面
		}
	}

	/**
	 * The hour and minute come from the caller. The date is the selected day mDate, except for eat
	 * marks (index 3), which use today. The seconds come from the current clock, so hour 8 and
	 * minute 5 at second 42 give "<date> 08:05:42".
	 */
	private void saveData(int hour, int min) {

		long currentTime = MyTime.getTime();
		long time = currentTime;
		try {
			if (!"3".equals(index)) {
				String dateTimeHour = MyTime.getDateTimeHour(currentTime);
				String[] sdf = dateTimeHour.split(" ");
				// Takes the time-of-day part after the space and puts it on the selected date. If
				// parsing fails, time stays at the current moment.
				String adfStrst = mDate + " " + sdf[1];
				time = MyTime.getTimeByStr(adfStrst);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		String timeStr = String.format(DateTimeUtils.formatToDate(new Date(time)) + " %02d:%02d:%02d", hour, min, DateTimeUtils.getSecond(System.currentTimeMillis()));
		long testTime = MyTime.getTimeByStr2(timeStr);

		newSugarBean = new BloodSugarBean(bloodSugarBean.uid, bloodSugarBean.bednumber, bloodSugarBean.name, bloodSugarBean.doctname,
				bloodSugarBean.inhosnumber, bloodSugarBean.patientHISId, bloodSugarBean.wandaihao, bloodSugarBean.subtype, bloodSugarBean.bloodSugarValue,
				bloodSugarBean.yytime,bloodSugarBean.dmstatus);
		newSugarBean.uhid = bloodSugarBean.uhid;
		newSugarBean.counts = bloodSugarBean.counts;
		newSugarBean.subtype = subtype;
		newSugarBean.testtime = testTime;
		newSugarBean.addName = BaseApplication.rolename;// 谁添加的
		newSugarBean.addtime = currentTime;// 添加时间
		newSugarBean.testday = mDate;// 测量日期
		newSugarBean.valuetype = 0;// 血糖值的来源 0：表示护士添加 1：表示计步器数据
		newSugarBean.ksid = BaseApplication.deptId;// 病人所在科室id和ksName必须设置（不然有可能出现提交失败的情况）
		newSugarBean.hospitalid = BaseApplication.hospitalid;// 必须设置，不然提交失败出错
		newSugarBean.eatmarkcommit = 0;// 什么都不是时.设置为0,其他设置为1
		newSugarBean.doctid = BaseApplication.useid;
		newSugarBean.addsf = addsf;// 护士添加1，医生添加2
		newSugarBean.sex = bloodSugarBean.sex;
		newSugarBean.age = bloodSugarBean.age;
		if ("1".equals(index)) {// 测试血糖
			String valueBloodSugar = etBloodSugar.getText().toString().trim();
			float valueBloodSugarFloat = 0.0f;
			try {
				// Text that cannot be parsed stays 0.0f and goes through the same validity check.
				valueBloodSugarFloat = Float.parseFloat(valueBloodSugar);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// A true result means the value is rejected. The input is then cleared and nothing is
			// saved.
			boolean addSugar = NativeMethodUtils.isAddSugar(valueBloodSugarFloat, descriptionType);// true代表血糖值无效
			if (addSugar) {
				Toast.makeText(context, UIUtils.getString(R.string.InvalidGlucoseValue), Toast.LENGTH_SHORT).show();
				etBloodSugar.setText("");
				return;
			} else {
				newSugarBean.bloodSugarValue = StringUtils.changeNumberTypeFLOOR(valueBloodSugarFloat + "", 1);
				newSugarBean.yytime = 0;
				newSugarBean.description = descriptionType;
				addData();
			}
		} else if ("2".equals(index)) {// 预约血糖
			// Appointments are grouped by the subtype as a string. A second appointment for the
			// same subtype is refused.
			if (bloodSugarBean.yuyue.get(subtype + "").size() <= 0) {
				newSugarBean.yytime = testTime;
				newSugarBean.bloodSugarValue = "";
				addData();
			} else {
				Toast.makeText(context, UIUtils.getString(R.string.DuplicatedAppoinment), Toast.LENGTH_SHORT).show();
			}
		} else if ("3".equals(index)) {// 餐后标记
			// Only the first eat mark is checked. A reminder time still in the future means a mark
			// is pending. A positive eatid means the mark already exists on the server.
			if (bloodSugarBean.chifan.size() > 0) {
				BloodSugarBean indexChiFan = bloodSugarBean.chifan.get(0);
				if ((MyTime.getTime() - (indexChiFan.remindertime)) < 0) {
					Toast.makeText(context, UIUtils.getString(R.string.DuplicatedEatMark), Toast.LENGTH_SHORT).show();
					return;
				} else if (indexChiFan.eatid > 0) {
					Toast.makeText(context, UIUtils.getString(R.string.AlreadyMarked), Toast.LENGTH_SHORT).show();
					return;
				}
			}
			newSugarBean.yytime = 0;
			newSugarBean.bloodSugarValue = "";
			// For eat marks, time was never moved to mDate, so tjtime is the current moment.
			newSugarBean.tjtime = time;
			newSugarBean.remindertime = testTime;
			addNetEatMartData(testTime);
		} else if ("4".equals(index)) {// 记录备注(其实是医生签字)
			showDialog(true);

			content = "";
			// The selected order values are joined with commas, so ["1","3"] becomes "1,3". With
			// no selection the content is empty.
			if (yySubtypes != null && yySubtypes.size() > 0) {
				content = yySubtypes.get(0);
				for (int i = 1; i < yySubtypes.size(); i++) {
					content += "," + yySubtypes.get(i);
				}
			}
			String yizhuid = "";
			if (bloodSugarBean.yizhu != null) {
				yizhuid = StringUtils.getString(bloodSugarBean.yizhu.id);
			}
			saveDoctorsignUrl = ReqUrl.ROOT_URL + "/Imgive/api/bloodSugarApi_saveDoctorSign.action?uhid=" + bloodSugarBean.uhid + "&doctId=" + BaseApplication.dmid + "&signDate=" + mDate
					+ "&content=" + content + "&dsId=" + yizhuid;
			sendGetData(saveDoctorsignUrl);
		}
	}


}
