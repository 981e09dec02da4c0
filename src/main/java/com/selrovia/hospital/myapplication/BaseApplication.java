/*
 * The application object sets up and holds process-wide state. onCreate records the main thread,
 * seeds the default glucose time slots and empty shared lists, and starts a background thread that
 * configures the image loader, LitePal and push notifications. After login, initData copies the
 * LoginBean into public static fields, derives the role values, re-sorts the time slots and saves
 * the menu JSON that getMyFuns later reads back. Most state is static and is only valid after
 * onCreate has run.
 */
package com.selrovia.hospital.myapplication;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.util.EMLog;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.selrovia.hospital.activity.MtitlePopupWindow;
import com.selrovia.hospital.bean.FunctionBean;
import com.selrovia.hospital.bean.HospitalBean;
import com.selrovia.hospital.bean.LoginBean;
import com.selrovia.hospital.bean.MsgList;
import com.selrovia.hospital.bean.PatientBeanList;
import com.selrovia.hospital.bean.SubTypeBean;
import com.selrovia.hospital.constant.MyConstant;
import com.selrovia.hospital.exception.AppError;
import com.selrovia.hospital.huanxin.HuanXinHelper;
import com.selrovia.hospital.util.LocalUtils;
import com.selrovia.hospital.util.SharedPreferencesUtils;
import com.selrovia.hospital.util.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.LitePal;
import org.xutils.x;

public class BaseApplication extends MultiDexApplication {
  private static final String TAG = "BaseApplication";

  /**
   * Milliseconds in one hour: 3600 * 1000 = 3,600,000. The time-slot bounds in onCreate are built
   * from this value.
   */
  public static final long HOUR = 3600 * 1000;
  public static ImageLoader imageLoader;// 异步图片加载工具类

  /** 正在显示的病人信息对象 */
  private PatientBeanList.PatientBean clickPatientBean;
  public static boolean serviceFlag = false;

  public static boolean isClick = false;
  public static boolean isLogin = false;
  /** 是否有血糖干预的功能 */
  public static int isHasSugarManage = 0;

  public static int isHasFollowFunc = 0;//是否有重点关注功能
  public static int isSugarManageDept = 0;//是否血糖管理科室

  public static List<SubTypeBean> subTypeList;
  
  public static List<Integer> delYySugarBeanList;
  public static List<Integer> eatMarkList;
  public static List<Integer> delMarkEatList;
  public static List<String> cancelAllMsg;
  public static Map<String, Long> map;
  public static String password = null;
  public static String hospitalid = "1";
  public static String hospitalname = "";
  /**
   * These defaults hold until initData overwrites them. roled is kept as a string, while newRoled
   * is the number derived from it.
   */
  public static String roled = "1";
  public static String dmid = "";
  public static String ifmanage = "0";

  /**
   * Stays 0 until initData runs. After that it is always 1, 2 or 3, because roled can only be "0",
   * "1" or "2" there.
   */
  public static int newRoled = 0;
  public static String username = "";
  public static String mobile = "";
  public static String rolename = "";
  public static String useid = "";
  public static String department = "";
  public static String imagUrl = "";
  public static String deptId = "";// 主访科室id
  public static String ispg = "";
  public static List<MsgList.MsgBean> data ;
  public static List<HospitalBean> myHosp;

  /** 主线程ID */
  public static long mainThreadId;

  /** 主线程Handler */
  public static Handler mainHandler;

  public static String nursePermission = "";

  /**
   * Assigned in onCreate. It is the same object as context, so getApplication and getAppContext
   * both return null before onCreate.
   */
  private static BaseApplication mInstance;


  public static Map<String, Activity> chatMap;

  private static Thread mMainThread;
  /**
   * -1 until onCreate stores the kernel thread id from Process.myTid(). That numbering differs
   * from mainThreadId, which comes from Thread.getId().
   */
  private static int mMainThreadId = -1;
  private static Looper mMainLooper;
  private static Handler mMainThreadHandler;

  private static BaseApplication context;
  private boolean isInit = false;
  // 血氧连接参数
  private String CCCD = "";
  private String RX_SERVICE_UUID = "";
  private String RX_CHAR_UUID = "";
  private String TX_CHAR_UUID = "";
  //获取当前最顶层Activity名称
  public static String getCurrentActivity(){
    // Asking for one task and taking index 0 reads the task on top.
    ActivityManager mAm = (ActivityManager)BaseApplication.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
    ActivityManager.RunningTaskInfo currtaskRunningTaskInfo = mAm.getRunningTasks(1) .get(0);
    return currtaskRunningTaskInfo.topActivity.getClassName();
  }

  /**
   * Reads back the menu JSON that initData(LoginBean) saved under "functionBean". It returns a new
   * list that is empty when nothing was saved or when parsing yields null or an empty list. It
   * uses the static context, so it only works after onCreate.
   */
  public static List<FunctionBean> getMyFuns() {
    String funcBeanJson = SharedPreferencesUtils.getString(context, "functionBean", "");
    List<FunctionBean> myFunsList = new ArrayList<>();
    if (! TextUtils.isEmpty(funcBeanJson)){
      // A TypeToken is needed because a plain List.class would make Gson produce untyped maps
      // instead of FunctionBean objects.
      Type jsonType = new TypeToken<List<FunctionBean>>() {}.getType();
      final List<FunctionBean> temp = new Gson().fromJson(funcBeanJson, jsonType);

      if (null != temp && temp.size() > 0){
        myFunsList.addAll(temp);
      }
    }
    LocalUtils.write("getMyFuns()-myFunsList.size()=" + myFunsList.size() + "funcBeanJson=" + funcBeanJson);
    return myFunsList;
  }
  
  /**
   * Creates the list on first access if it is still null, so callers never get null from here.
   */
  public static List<SubTypeBean> getSubTypeList() {
    if (null == subTypeList){
      subTypeList = new ArrayList<>();
    }
    return subTypeList;
  }

  public static BaseApplication getAppContext() {
    return context;
  }

  /**
   * 环信初始化
   */
  private void initEasemob() {
    HuanXinHelper.getInstance().init(getApplicationContext()); // 初始化环信SDK
    setGlobalListeners();// 设置全局监听
  }

  /**
   * Registers one listener for the messaging client's connection state. Code 206 also logs the
   * client out and shows a toast. Codes 207 and 305 only reach onUserException, and any other code
   * is only logged.
   */
  protected void setGlobalListeners(){
    connectionListener = new EMConnectionListener() {

      @Override
      public void onDisconnected(int error) {
        EMLog.d("global listener", "onDisconnect" + error);
        if (error == 207) {
          // 显示帐号已经被移除
          onUserException("account_removed");
        } else if (error == 206) {
          // 显示帐号在其他设备登录
          onUserException("conflict");
          // The true argument is passed to logout as the logout flag, and the toast is shown right
          // after the call.
          EMClient.getInstance().logout(true);//退出成功
          Toast.makeText(getApplicationContext(), "退出成功", Toast.LENGTH_SHORT).show();
        } else if (error == 305) {// 服务器维护
          onUserException("user_forbidden");
        }
      }

      @Override
      public void onConnected() {

      }
    };

    EMClient.getInstance().addConnectionListener(connectionListener);
  }
  /**
   * Held as a field so the same listener instance stays referenced after it is registered.
   */
  EMConnectionListener connectionListener;

  /**
   * Only logs the exception string. Because it is protected, a subclass can override it to react
   * to the codes.
   */
  protected void onUserException(String exception) {
    EMLog.e(TAG, "onUserException: " + exception);
  }
  public static BaseApplication getApplication() {
    return mInstance;
  }
  public static void initFuncs(Activity activity, String string){

  }

  /**
   * Copies login data into the static fields. It reads loginBean.data.doctor.branch.hospital
   * without null checks, so that whole chain must be present.
   */
  public static void initData(LoginBean loginBean) {
    Log.d(TAG, "-----initData: " + StringUtils.getString(loginBean.data.doctor.toString()));
    username = StringUtils.getString(loginBean.data.username);
    mobile = StringUtils.getString(loginBean.data.mobile);
    rolename = StringUtils.getString(loginBean.data.doctor.doctname);
    hospitalid = StringUtils.getString(loginBean.data.doctor.branch.hospital.hospitalid);
    useid = StringUtils.getString(loginBean.data.doctor.doctid);
    ifmanage = StringUtils.getString(loginBean.data.ifmanage);
    department = StringUtils.getString(loginBean.data.doctor.branch.ksname);
    // Removes the literal text null in three spellings, so "null" becomes "" and "12null" becomes
    // "12". Other casings such as "nUll" stay.
    deptId = StringUtils.getString(loginBean.data.doctor.branch.ksid).replace("null", "").replace("NULL", "").replace("Null", "");
    dmid = StringUtils.getString(loginBean.data.dmid);
    hospitalname = StringUtils.getString(loginBean.data.doctor.branch.hospital.hospitalname);
    isHasSugarManage = loginBean.data.isHasSugarManage;
    isSugarManageDept = loginBean.data.isSugarManageDept;
    isHasFollowFunc = loginBean.data.isHasFollowFunc;
    imagUrl = "";
    Log.d(TAG, "-----imagUrl: " + imagUrl);

    // A doctrole of "0" gives roled "2" when needfunc is 1, and "0" otherwise. Any other doctrole
    // gives "1".
    if ("0".equals(StringUtils.getString(loginBean.data.doctor.doctrole))) {
      if (loginBean.data.needfunc == 1) {
        roled = "2";
      } else {
        roled = "0";
      }
    } else {
      roled = "1";
    }

    // roled is mapped as "1"→2, "0"→1 and "2"→3. For example, doctrole "0" with needfunc 1 gives
    // roled "2", and so newRoled 3.
    if (roled.equals("1")) {
      newRoled = 2;
    } else if (roled.equals("0")) {
      newRoled = 1;
    } else if (roled.equals("2")) {
      newRoled = 3;
    }

    // Only a non-empty hospitalTimes list replaces the time slots. Otherwise the onCreate defaults
    // and the existing MyConstant arrays stay unchanged.
    if (null != loginBean.data.doctor.branch.hospital.hospitalTimes &&
        loginBean.data.doctor.branch.hospital.hospitalTimes.size() > 0) {
      getSubTypeList().clear();
      getSubTypeList().addAll(loginBean.data.doctor.branch.hospital.hospitalTimes);

      // Sorts in ascending order by timesort parsed as an int. If either value fails to parse, the
      // pair compares as equal.
      class SortSubType implements Comparator{
        @Override
        public int compare(Object o1, Object o2) {
          int result = 0;
          if (null != o1 && null != o2){
            SubTypeBean first = (SubTypeBean) o1;
            SubTypeBean second = (SubTypeBean) o2;
            try{
              // Comparing numbers rather than strings orders "3" before "10": 3 - 10 = -7.
              result = Integer.parseInt(first.timesort) - Integer.parseInt(second.timesort);
            }catch (Exception e){}
          }
          return result;  // 升序
        }
      }

      Collections.sort(getSubTypeList(), new SortSubType());

      // Rebuilt in sorted order. subtype[i] is the subtype of the i-th slot as a string, and the
      // map links each subtype to its title.
      MyConstant.subtype = new String[getSubTypeList().size()];
      MyConstant.subtypeStringMap = new HashMap<>();

      int index = 0;
      for (SubTypeBean sub : getSubTypeList()){
        MyConstant.subtype[index] = sub.subtype + "";
        MyConstant.subtypeStringMap.put(sub.subtype, sub.title);
        index++;
      }
    }
    // The menus are saved only when non-empty, so an empty or missing list leaves any earlier
    // saved JSON for getMyFuns.
    if (null != loginBean.data.menus && loginBean.data.menus.size() > 0) {
      SharedPreferencesUtils.saveString(context, "functionBean", new Gson().toJson(loginBean.data.menus));
    }
  }

  /**
   * Parses the stored login JSON and passes it to initData(LoginBean). An empty or null string
   * does nothing.
   */
  public static void initData(String loginBeanJson) {
    LocalUtils.write("initData：loginBeanJson=" + loginBeanJson);
    if (! TextUtils.isEmpty(loginBeanJson)){
      //SimpleDateFormat での生成
      GsonBuilder gsonBuilder = new GsonBuilder();
      // Date fields in the JSON are expected in this pattern, e.g. "Jan 05, 2020 3:04:05 PM".
      // Parsing depends on the default locale's month names.
      gsonBuilder.setDateFormat("MMM dd, yyyy h:mm:ss a");
      Gson gson = gsonBuilder.create();
      final LoginBean loginBeanTmp = gson.fromJson(loginBeanJson, LoginBean.class);

      initData(loginBeanTmp);
    }
  }

  /**
   * 获取血糖类型
   * @return
   */
  public static ArrayList<String> getBooldTypeList() {
    // Returns the titles in the current list order: the onCreate insertion order, or the timesort
    // order after initData.
    ArrayList<String> bld_type = new ArrayList<>();
    for (int i=0; i<subTypeList.size(); i++){
      bld_type.add(subTypeList.get(i).title);
    }
    return bld_type;
  }

  /**
   * The main-thread getters return values captured in onCreate, and they are null or -1 before it
   * runs.
   */
  public static Thread getMainThread() {
    return mMainThread;
  }

  public static Handler getMainHandler() {
    return mMainThreadHandler;
  }

  public static int getMainThreadId() {
    return mMainThreadId;
  }

  public static Looper getMainThreadLooper() {
    return mMainLooper;
  }

  /**
   * Returns the position of the first slot with this subtype. A subtype that is not found also
   * returns 0, which is the same as a match on the first slot.
   */
  public static int getSubTypeIndex(int subtype) {
    int index = 0;
    for (int i=0; i<subTypeList.size(); i++){
      if (subtype == subTypeList.get(i).subtype) {
        index = i;
        break;
      }
    }
    return index;
  }

  /**
   * Returns the title of the first slot with this subtype, or "" when none matches.
   */
  public static String getSubTypeName(int subtype) {
    for (int i=0; i<subTypeList.size(); i++){
      if (subtype == subTypeList.get(i).subtype) {
        return subTypeList.get(i).title;
      }
    }
    return "";
  }

  public PatientBeanList.PatientBean getClickPatientBean() {
    return clickPatientBean;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Runs before any other setup in onCreate.
    new AppError().initUncaught();
    x.Ext.init(this);

    // The image loader, LitePal and push setup run on this thread, so imageLoader stays null and
    // LitePal may be uninitialized until the thread finishes, even after onCreate returns.
    new Thread(new Runnable() {
      @Override
      public void run() {
        // Memory-cached images are capped at 480x800. Downloads use a 3000 ms connect timeout and
        // an 8000 ms read timeout. The disk cache is limited to 999 files, and both caches are set
        // to 200 * 1024 * 1024 = 209,715,200 bytes.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).defaultDisplayImageOptions(DisplayImageOptions.createSimple()).memoryCacheExtraOptions(480, 800)// maxwidth,
            // max
            // height，即保存的每个缓存文件的最大长宽
            .threadPriority(Thread.NORM_PRIORITY - 2).// 线程池内线程的优先级
            taskExecutor(DefaultConfigurationFactory.createExecutor(3, 4, QueueProcessingType.FIFO)).
            denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new HashCodeFileNameGenerator()).// 用URI的hashCode命名缓存文件
            diskCacheFileCount(999).threadPoolSize(5).// 线程池内加载的数量
            denyCacheImageMultipleSizesInMemory().tasksProcessingOrder(QueueProcessingType.LIFO).imageDownloader(new BaseImageDownloader(getApplicationContext(), 3000,
            8000)).memoryCacheSize(200 * 1024 * 1024).diskCacheSize(200 * 1024 * 1024).memoryCache
            (new WeakMemoryCache()).build();
        ImageLoader.getInstance().init(config);

        // The static field is only assigned after init, so it never refers to an unconfigured
        // loader.
        imageLoader = ImageLoader.getInstance();

        LitePal.initialize(BaseApplication.this);
        initJpush();
      }
    }).start();

    context = BaseApplication.this;
    mainThreadId = Thread.currentThread().getId();
    // Both handlers are created here on the main thread with the no-argument constructor, so they
    // post to the main looper.
    mainHandler = new Handler();

    mMainThreadId = android.os.Process.myTid();
    mMainThread = Thread.currentThread();
    mMainThreadHandler = new Handler();
    mMainLooper = getMainLooper();

    mInstance = this;
    // Default glucose time slots, used until initData supplies hospital-specific ones. The bounds
    // are millisecond offsets, e.g. 6*HOUR = 21,600,000. The last slot runs from 24*HOUR to
    // 27*HOUR, i.e. 86,400,000 to 97,200,000, past one day.
    subTypeList = new ArrayList<>();
    subTypeList.add(new SubTypeBean("早餐前", 6*HOUR, 9*HOUR, 2));
    subTypeList.add(new SubTypeBean("早餐后", 9*HOUR, 11*HOUR, 3));
    subTypeList.add(new SubTypeBean("午餐前", 11*HOUR, 12*HOUR, 4));
    subTypeList.add(new SubTypeBean("午餐后", 12*HOUR, 17*HOUR, 5));
    subTypeList.add(new SubTypeBean("晚餐前", 17*HOUR, 18*HOUR, 6));
    subTypeList.add(new SubTypeBean("晚餐后", 18*HOUR, 22*HOUR, 7));
    subTypeList.add(new SubTypeBean("睡前", 22*HOUR, 24*HOUR, 1));
    subTypeList.add(new SubTypeBean("凌晨", 24*HOUR, 27*HOUR, 8));
    
    // The shared lists start empty rather than null, so callers can add to them without checks
    // once onCreate has run.
    data = new ArrayList<>();
    myHosp = new ArrayList<>();
    delYySugarBeanList = new ArrayList<>();
    eatMarkList = new ArrayList<>();
    delMarkEatList = new ArrayList<>();
    cancelAllMsg = new ArrayList<>();
    chatMap = new HashMap<>();
  }

  /**
   * Starts push with debug logging on and registers a notification builder under id 2.
   */
  private void initJpush() {
    // 初始化极光推送
    JPushInterface.setDebugMode(true); // 设置开启日志,发布时请关闭日志
    JPushInterface.init(this); // 初始化 JPush

    BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(context);
    // Setting the defaults to 0 turns off the platform's default sound, vibration and lights for
    // notifications built with this builder.
    builder.notificationDefaults = 0;
    JPushInterface.setPushNotificationBuilder(2, builder);
  }

  public void setClickPatientBean(PatientBeanList.PatientBean clickPatientBean) {
    this.clickPatientBean = clickPatientBean;
  }
  /**
   * Builds a new window on each call, tied to the given activity. It is not a shared instance.
   */
  public static MtitlePopupWindow getMtitlePopupWindowInstance(Activity activity){
    return new MtitlePopupWindow(activity);
  }

  /**
   * The four connection strings start empty and are instance fields, so they are read and set
   * through getApplication().
   */
  public String getCCCD() {
    return CCCD;
  }

  public void setCCCD(String CCCD) {
    this.CCCD = CCCD;
  }

  public String getRX_SERVICE_UUID() {
    return RX_SERVICE_UUID;
  }

  public void setRX_SERVICE_UUID(String RX_SERVICE_UUID) {
    this.RX_SERVICE_UUID = RX_SERVICE_UUID;
  }

  public String getRX_CHAR_UUID() {
    return RX_CHAR_UUID;
  }

  public void setRX_CHAR_UUID(String RX_CHAR_UUID) {
    this.RX_CHAR_UUID = RX_CHAR_UUID;
  }

  public String getTX_CHAR_UUID() {
    return TX_CHAR_UUID;
  }

  public void setTX_CHAR_UUID(String TX_CHAR_UUID) {
    this.TX_CHAR_UUID = TX_CHAR_UUID;
  }
}
