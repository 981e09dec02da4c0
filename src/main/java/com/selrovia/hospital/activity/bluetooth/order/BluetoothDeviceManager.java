/*
 * Keeps the Bluetooth device records stored with LitePal and holds the name strings and type codes
 * the rest of the app matches against. Each query, delete and update method turns a where-clause
 * string into a LitePal call on BlueDeviceBean and returns its result: rows, a row count or a
 * success flag. Selection is kept in the isSelect column, where 1 marks a chosen device and 0
 * clears it, always scoped by the numeric type column. refreshDeviceCache stands apart and works
 * on a live GATT connection rather than on the database.
 */
package com.selrovia.hospital.activity.bluetooth.order;

import android.bluetooth.BluetoothGatt;
import android.content.ContentValues;
import android.util.Log;

import com.selrovia.hospital.bean.BlueDeviceBean;

import java.lang.reflect.Method;
import java.util.List;

import org.litepal.LitePal;

public class BluetoothDeviceManager {
    public static final String  SPO2089290= "SPO";
    public static final String SZLSD_SPPLE_Module = "SZLSD SPPLE MODULE";

    public static final String JKBP = "JKBP";
    public static final String JkFR = "JKFR";
    public static final String PD5000 = "BLE#";
    public static final String DM5279 = "MIN";
    public static final String TD4255 = "TD4255";
    public static final String TD1261 = "TD1261";
    public static final String PC_60FW = "PC-60F";
    public static final String SH_eScale = "SH-ESCALE";

    public static final String BLETOUART2="BLE TO UART_2";
    public static final String UFR106="BLUETOOTH BP";
    public static final String FORA_IR21="FORA IR21";

    public static final String BP = "BP";
    public static final String ULTRAVUE = "ULTRAVUE";
    public static final String RBP = "RBP";
    public static final String P02 = "P-02";

    public static final  String ClinkBlood="CLINKBLOOD";

    public static final String TD4231="FORA MD";
    public static final String TM4279="FORA";
    public static final String TD4279= "4279";

    public static final String TD4272="TD4272";
    public static final String TD3128="TD3128";

    public static final String ACCUCHEK = "ACCU-CHEK";


    /**
     * Type codes stored in the type column; each equals the second entry of the matching array in
     * lanyaType, so in that table code n sits at index n - 1.
     */
    public static final int xuetangyi = 1;
    public static final int xueyayi = 2;
    public static final int tiwenyi = 3;
    public static final int xueyangyi = 4;
    public static final int yidaosubeng = 5;
    public static final int tizhongshengaoyi = 6;

    /**
     * Each row holds a display label, the type code as a string, a key, and a hyphen-joined field
     * of a boolean followed by three numbers.
     */
    private static String[] xuetangArray = new String[]{"血糖仪", "1", "lysz_xuetang", "true-65000-5000-15000"};
    private static String[] xueyaArray = new String[]{"血压仪", "2", "lysz_xueya", "false-65000-50000-15000"};
    private static String[] tiwenArray = new String[]{"体温仪", "3", "lysz_tiwen", "false-65000-50000-15000"};
    private static String[] xueyangArray = new String[]{"血氧仪", "4", "lysz_xueyang", "false-65000-50000-15000"};
    private static String[] yidaosubengArray = new String[]{"胰岛素泵", "5", "lysz_yidaosubeng", "false-65000-5000-15000"};
    private static String[] tizhongshengaoyiArray = new String[]{"体重身高仪", "6", "lysz_tizhongshengaoyi", "false-65000-50000-15000"};
    public static String[][] lanyaType = new String[][]{xuetangArray,xueyaArray,tiwenArray,xueyangArray,yidaosubengArray,tizhongshengaoyiArray};


    public static boolean save(BlueDeviceBean blueDeviceBean){
        return blueDeviceBean.save();
    }

    public static int delete(BlueDeviceBean blueDeviceBean){
        return blueDeviceBean.delete();
    }

    /**
     * The argument is a raw where clause, such as "type = 5", and the count of deleted rows is
     * returned.
     */
    public static int delete(String sqlstr){
        return LitePal.deleteAll(BlueDeviceBean.class, sqlstr);
    }


    public static int deleteAll() {
        return LitePal.deleteAll(BlueDeviceBean.class);
    }

    public static int update(String whereClause,int select){
        BlueDeviceBean blueDeviceBean= new BlueDeviceBean();
        blueDeviceBean.setIsSelect(select);
        return blueDeviceBean.updateAll("isSelect = ?",whereClause);
    }

    /**
     * Only rows matching the where clause are changed, and the number of rows changed is returned.
     */
    public static int updateAll(String sqlstr){
        ContentValues values = new ContentValues();
        values.put("isSelect", 0);
        return LitePal.updateAll(BlueDeviceBean.class, values, sqlstr);//设置所有的点为未选中，取消选中状态
    }

    public static List<BlueDeviceBean> query(String sqlstr){
        return LitePal.where(sqlstr).find(BlueDeviceBean.class);
    }

    public static List<BlueDeviceBean> queryAll(){
        return LitePal.findAll(BlueDeviceBean.class);
    }

    /**
     * Type 5 is the yidaosubeng code, so every record of the other five types is returned.
     */
    public static List<BlueDeviceBean> queryNotYdsbAll(){
        return query("type != 5");
    }

    /**
     * Builds, for type 2, the clause "type = 5 and devicetype = '2'"; returns the first matching
     * row, or null when none match.
     */
    public static BlueDeviceBean findYdsbDevice(int type){
        List<BlueDeviceBean> deviceList = query("type = 5 and devicetype = '"+type+"'");
        if (deviceList != null && deviceList.size() > 0) {
            return deviceList.get(0);
        } else {
            return null;
        }
    }

    /**
     * The type is pasted in without quotes, so "1" gives "type = 1 and isSelect = 1" and the
     * argument must be a bare number.
     */
    public static List<BlueDeviceBean> querySelectDevice(String type){
        return query("type = "+type+" and isSelect = 1");    //查询已选中的设备
    }

    /**
     * Sets isSelect to 0 on every record of one type, so none of that type stays selected.
     */
    public static int updateDeviceAll(String type){
        return updateAll("type = "+ type);                   //设置所有的点为未选中，取消选中状态
    }

    /**
     * Calls BluetoothGatt's hidden refresh method by reflection and returns its boolean result; a
     * null gatt or any thrown exception gives false.
     */
    public static boolean refreshDeviceCache(BluetoothGatt gatt) {
        if (gatt != null) {
            boolean success = false;
            try {
                BluetoothGatt bluetoothGatt = gatt;
                Method refreshMethod = bluetoothGatt.getClass().getMethod("refresh");
                if (refreshMethod != null) {
                    success = (Boolean) refreshMethod.invoke(bluetoothGatt);
                    return success;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("bluetoothConnect","An exception occured while refreshing device");
            }
        }
        return false;
    }
}
