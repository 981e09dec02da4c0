/*
 * Static helpers for the hospital app: a device model check, the app version code, error and text
 * logging to dated files, Bluetooth pairing through reflection, and typed reads and writes of
 * settings kept in SharedPreferences, each with its own default. The logging overloads pick a file
 * through getPrintFile and then hand the write to a new thread. The throwable overloads check
 * ReqUrl.printErrorLog first, and the text overloads that pick a file check LogUtil.isSaveRiZhi
 * first. The Bluetooth helpers share invokeBluetoothDevice to call BluetoothDevice methods by
 * name.
 */
package com.selrovia.hospital.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.selrovia.hospital.activity.SugarTestActivity2;
import com.selrovia.hospital.bean.ChuangHaoPaiXu;
import com.selrovia.hospital.constant.MyConstant;
import com.selrovia.hospital.https.ReqUrl;
import com.selrovia.hospital.myapplication.BaseApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LocalUtils {

	/**
	 * 判断手机型号是否符合
	 * @param phoneModel
	 * @return
	 */
	public static boolean judgeMODEL(String phoneModel){
		// Only the device model is upper-cased before the equals check, so callers pass the
		// upper-case model name, as QRScanUtils does with "TE5".
		if(Build.MODEL.toUpperCase().equals(StringUtils.getString(phoneModel))){
			return true;
		}
		return false;
	}


	/**
	 * 获取当前的APP版本
	 * @param context
	 * @return
	 */
	public static int getCurrentVersionCode(Context context) {

		// This stays 0 when the package lookup throws NameNotFoundException, so 0 means the
		// version could not be read.
		int versionCode = 0;

		try {
			PackageInfo pg = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionCode = pg.versionCode;
		} catch (PackageManager.NameNotFoundException e) {

		}

		return versionCode;
	}


	public static void write(final Throwable e) {
		// Delegates with an empty class name, so the entry goes to the shared dated log file
		// rather than the bluetoothConnect one.
		write( "",e);
	}

	public static void write(final String className, final Throwable e) {

		// Throwable logging is skipped entirely unless ReqUrl.printErrorLog is on, and then no
		// thread is started.
		if (!ReqUrl.printErrorLog) {
			return;
		}

		// Each call creates and writes the file on its own new thread, so entries from concurrent
		// calls may interleave or land out of order.
		new Thread(new Runnable() {

			@Override
			public void run() {

				File file = getPrintFile(className,"/yisheng/Log/");
				if(file==null){
					return;
				}
				PrintStream s = null;
				try {
					//追加的形式
					s = new PrintStream(new FileOutputStream(file,true));
					// Each entry is a timestamp header, then the app version when the application
					// context exists, then the phone model and SDK level, then the stack trace.
					s.print("\n" + MyTime.getDateTime() + "\n");

					if(BaseApplication.getAppContext()!=null)
						s.println("-----------current app version:"+getCurrentVersionCode(BaseApplication.getAppContext()) );

					s.println("-----------current phone model:"+ Build.MODEL);
					s.println("-----------current phone sdk_version:"+Build.VERSION.SDK_INT);

					e.printStackTrace(s);

				} catch (FileNotFoundException e1) {
					// Only opening the stream can land here; PrintStream's print methods do not
					// throw IOException.
					e1.printStackTrace();
				} finally {
					// Closing in finally releases the file even when printing fails part way.
					if (s != null) {
						s.close();
					}
				}
			}
		}).start();
	}

	private static File getPrintFile(String className,String path){
		String name = "";
		// Only the exact name "bluetoothConnect" gets its own file; any other class name,
		// including the SugarTestActivity2 names passed by write, falls back to the empty name and
		// the shared file.
		if (StringUtils.getString(className).equals("bluetoothConnect")) {
			name = className;
		}
		// Example: with className "bluetoothConnect" the path is FileUtils.getApkFile(path) plus
		// MyTime.getDate() plus "-bluetoothConnect.txt"; with any other name it ends in "-.txt".
		String fullName = FileUtils.getApkFile(path)+MyTime.getDate() + "-"+ name.replace(".class", "") + ".txt";

		if(fullName=="")
			return null;

		File file = new File(fullName);

		// The file is created up front for the append stream; a failed create is only printed, and
		// the File is still returned.
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		return file;
	}

	private static File getPrintFile(String path){
		// Uses an empty class name, so the result is the shared dated file in the given directory.
		return getPrintFile( "",path);
	}

	/**
	 * Sink for all text logging: this overload checks no flag, and a null file is dropped silently
	 * on the worker thread.
	 */
	public static void write(final String stringWhiteSpace, final File file) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				String time = MyTime.getDateTime();
				if(file==null){
					return;
				}
				// Entries are separated by a blank line and prefixed by the time and "----", for
				// example "\n\n<time>----Foo000bar\n".
				LogUtil.write(file,"\n\n" + time + "----"+ stringWhiteSpace + "\n");

			}
		}).start();

	}

	public static void write(final String className, final String stringWhiteSpace) {

		// Text logging is off unless LogUtil.isSaveRiZhi is set; when it is off, no file is
		// created and no thread is started.
		if (!LogUtil.isSaveRiZhi) {
			return ;
		}

		File file=null;
		// className must not be null, because contains is called on it.
		if (className.contains(SugarTestActivity2.class.getSimpleName())||className.contains("bluetoothConnect")) {
			file=getPrintFile( className,"/yisheng/Log/");

		}else{
			file=getPrintFile("/yisheng/Log/");
		}

		// The class name and the text are joined with "000", so write("Foo","bar") stores
		// "Foo000bar" and write("bar") stores "000bar".
		write(className+"000"+stringWhiteSpace,file);
	}

	public static void writeYds(final String stringWhiteSpace) {

		if (!LogUtil.isSaveRiZhi) {
			return ;
		}

		// Uses a separate YdsLog directory, with the same dated shared-file naming and the same
		// flag as the text write overloads.
		File file=getPrintFile("/yisheng/YdsLog/");

		write(stringWhiteSpace,file);
	}


	public static void write(final String stringWhiteSpace) {
		write("", stringWhiteSpace);
	}


	private static File getFile(String className){
		File file=null;
		if (className.contains(SugarTestActivity2.class.getSimpleName())) {
			file=getPrintFile("","/yisheng/Log/");

		}else{
			file=getPrintFile("","/yisheng/Log/");
		}
		return file;
	}

	private static File getFile(){
		return getFile("");
	}

	/**
	 * 用本地保存的登录数据重新初始化
	 */
	public static void resumeInitData(Context context){
		// Rebuilds application state from the "loginData" string saved in preferences, passing an
		// empty string when none was saved.
		BaseApplication.initData(SharedPreferencesUtils.getString(context, "loginData", ""));
	}

	public static void resumeinitFuncs(Activity activity){
	}

	/**
	 * 与设备配对
	 */
	static public boolean createBond(String jianBladdress) {

		// The result stays false when anything throws, including getRemoteDevice for the given
		// address.
		boolean result = false;

		try {

			BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(jianBladdress);

			// A device that is already bonded counts as success without starting a new pairing.
			if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                result = true;
			} else {
				result = invokeBluetoothDevice(device,"createBond");
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Failures also go to the log file, subject to ReqUrl.printErrorLog.
			write(e);
		}
		return result;
	}


	/**
	 * 清除之前所有的配对
	 * */
	public static void removeAllDevice(BluetoothAdapter mBtAdapter) {
		// With a null adapter nothing is removed.
		if (mBtAdapter != null) {
			for (BluetoothDevice device : mBtAdapter.getBondedDevices()) {

				// Each bonded device is unpaired through the reflective removeBond call; a failure
				// is recorded as false and the loop goes on.
				boolean isRemoved =invokeBluetoothDevice(device,"removeBond");

				String str="BluetoothDevice的名字:" + device.getName() + "BluetoothDevice的蓝牙地址:"	+ device.getAddress()+"清除:"+isRemoved ;
				Log.d("bluetoothConnect", str);
				// The "bluetoothConnect" class name sends these entries to the dedicated
				// bluetoothConnect log file, gated by LogUtil.isSaveRiZhi.
				LocalUtils.write("bluetoothConnect",str);
				}
		}
	}


	public static boolean invokeBluetoothDevice(BluetoothDevice device,String methodName){

		try {
			// Only public no-argument methods are found, and the method must return boolean for
			// the cast; reflection failures yield false.
			Method method = BluetoothDevice.class.getMethod(methodName);
			return (Boolean) method.invoke(device);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		return false;
	}

    /**
     * 是否输出到PC端
     */
    public static int getOutPutStatus( Context context){
		// Falls back to ReqUrl.IS_OUTPUT when "output" was never saved; the getters below follow
		// the same pattern with their own keys and defaults.
		return SharedPreferencesUtils.getInt(context, "output",ReqUrl.IS_OUTPUT);
    }

    /*医嘱开关*/
    public static int getYiZhuStatus( Context context){
        return SharedPreferencesUtils.getInt(context, "yizhusheding",MyConstant.DEFAULTYIZHU);
    }

    /*GPS设置*/
    public static int getGPSStatus( Context context){
        return SharedPreferencesUtils.getInt(context, "opengps",MyConstant.DEFAULTGPS);
    }

    /*血糖极值开关*/
    public static int getXueTangJiZhiStatus( Context context){
        return SharedPreferencesUtils.getInt(context, MyConstant.xuetangjizhikaiguan,MyConstant.DEFAULTJIZHI);
    }

    /*检测日期自动*/
    public static int getJianCeRiQiZiDongStatus( Context context){
		return SharedPreferencesUtils.getInt(context, MyConstant.jianCeRiQiZiDong,MyConstant.DEFAULRIQI);
    }

    /*血糖极值高值*/
    public static float getXueTangJiZhiGaoZhi( Context context){
		// Until values are saved, the high threshold defaults to 15.0 and the low threshold below
		// defaults to 0.5.
		return SharedPreferencesUtils.getFloat(context, MyConstant.xuetangjizhidayu,15.0F);
    }

    /*血糖极值低值*/
    public static float getXueTangJiZhiDiZhi( Context context){
		return SharedPreferencesUtils.getFloat(context, MyConstant.xuetangjizhixiaoyu,0.5F);
    }

	/*床号排序设置*/
	public static ChuangHaoPaiXu getChuangHaoPaiXuObj( Context context){

		String info = SharedPreferencesUtils.getString(context, MyConstant.chuanghaopaixu, "");
		// When nothing is saved, this returns a default ChuangHaoPaiXu("0", "+", "-", "+");
		// otherwise it decodes the JSON written by saveChuangHaoPaiXuObj.
		if(StringUtils.getString(info).equals("")){
			return new ChuangHaoPaiXu("0", "+", "-", "+");
		}else{
			return new Gson().fromJson(info, ChuangHaoPaiXu.class);
		}
	}


	/*保存床号排序*/
	public static void saveChuangHaoPaiXuObj( Context context,String isshown,String preshow,String sufixshow,String qianzhuigeshu){
		// The arguments go into the constructor positionally in this order, so later reads get
		// back the same four fields.
		ChuangHaoPaiXu chuangHaoPaiXu=	new ChuangHaoPaiXu(isshown,preshow,sufixshow,qianzhuigeshu);

		Gson gson=new Gson();
		final String setString = gson.toJson(chuangHaoPaiXu);

		SharedPreferencesUtils.saveString(context, MyConstant.chuanghaopaixu,setString);

	}


    /*扫码设置只取数字*/
    public static boolean getSaoMaSheZhiOnlyNumber( Context context){
		return SharedPreferencesUtils.getBoolean(context, "OnLyNumber",false);
    }

    /*扫码设置长度*/
    public static int getSaoMaBWLenth( Context context){
		return SharedPreferencesUtils.getInt(context, "strLenth",0);
    }

    /*扫码设置去除的字符串*/
    public static String getSaoMaBWStr( Context context){
		return SharedPreferencesUtils.getString(context, "strStr","");
    }


    public static void call(Context context,String tel){
        Intent intent = new Intent(Intent.ACTION_DIAL,
                Uri.parse("tel:" + tel));
        // ACTION_DIAL only opens the dialer with the number filled in; FLAG_ACTIVITY_NEW_TASK lets
        // a non-Activity context start it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /*获取检测是否是双机的状态*/
    public static boolean getJCSFSJStatus( Context context){
		return SharedPreferencesUtils.getBoolean(context, "jianceshifoushuangji",false);
    }

	/*获取录音笔设置*/
	public static String[] getLYSSZ( Context context,String[] LYSSZ){
		// LYSSZ must have exactly four entries: index 2 is the preference key and index 3 its
		// default value; any other array gives null.
		if(LYSSZ!=null&&LYSSZ.length==4){
			// Example: a stored "a-b-c-d" returns {"a","b","c","d"}, while "a-b", or a value with
			// more dashes, returns null.
			String[] arraystr= SharedPreferencesUtils.getString(context, LYSSZ[2],LYSSZ[3]).split("-");
			return (arraystr!=null&&arraystr.length==4)?arraystr:null;
		}
		return null;

	}

	/*
	* 血糖时段自动
	* */
	public static boolean getXTSDZDStatus( Context context){
		return SharedPreferencesUtils.getBoolean(context, "xuetangshiduan",true);
	}

	public static boolean getXSJZHStatus( Context context){
		return SharedPreferencesUtils.getBoolean(context, "xianshijiuzhenhao",false);
	}

    public static String[] getSaoMaSheZhi( Context context){
		String temp=SharedPreferencesUtils.getString(context, "SaoMaSheZhi","");
		// When nothing is saved, the result is the flag "false" followed by two empty strings.
		String[] result=new String[]{"false","",""};
		if(!temp.equals("")){
			// Entries are separated by "###", and the placeholder "空String" stands for an empty
			// entry, so "true###空String###abc" becomes {"true","","abc"}. String.split drops
			// trailing empty strings, so a value ending in "###" yields fewer than three entries.
			result=temp.split("###");
			if(result.length>0){
				for (int i = 0; i <result .length ; i++) {
					if(result[i].equals("空String")){
						result[i]="";
					}
				}
			}
		}
		return result;
    }

    /*血糖是否删除*/
    public static boolean getXteDangShanChuState( Context context){
		return SharedPreferencesUtils.getBoolean(context, "XueTangShanChu",true);
    }

    /*用户条款*/
    public static boolean getYongHuTiaoKuanState( Context context){
        return SharedPreferencesUtils.getBoolean(context, "yonghutiaokuan",false);
    }

}
