/*
 * Reads and writes typed values in the private SharedPreferences file "config", committing every
 * write synchronously. The typed save and get methods share one static handle, opened from the
 * first Context passed in and reused afterwards. getParam, setParam and the remove methods open
 * the same file afresh on each call. getParam and setParam pick the typed accessor from the
 * runtime class of the value passed, and SharedPreferencesUtils2 reaches this same file when given
 * its SP_NAME.
 */
package com.selrovia.hospital.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {
    /**
     * Filled on first use by any typed method and never reset; once it is set, later Context
     * arguments are not used.
     */
    private static SharedPreferences sp;
    private static final String SP_NAME = "config";


    /**
     * 描述:保存String类型的数据到sp中
     * @Param [context, key, value]
     * @Retrun void
     */
    public static void saveString(Context context, String key, String value){
        if (sp == null) {
            sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        // sp.edit() makes a fresh editor each time, so separate saves do not batch; commit blocks
        // the calling thread until the value is written.
        sp.edit().putString(key, value).commit();
    }

    /**
     * 描述:保存int类型的数据到sp中
     * @Param [context, key, value]
     * @Retrun void
     */
    public static void saveInt(Context context, String key, int value){
        if (sp == null) {
            sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        sp.edit().putInt(key, value).commit();
    }

    /**
     * 描述:保存boolean类型的数据到sp中
     * @Param [context, key, value]
     * @Retrun void
     */
    public static void saveBoolean(Context context, String key, boolean value){
        if (sp == null) {
            sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        sp.edit().putBoolean(key, value).commit();
    }

    /**
     * 描述:保存float类型的数据到sp中
     * @Param [context, key, value]
     * @Retrun void
     */
    public static void saveFloat(Context context, String key, float value){
        if (sp == null) {
            sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        sp.edit().putFloat(key, value).commit();
    }

    /**
     * 描述:保存long类型的数据到sp中
     * @Param [context, key, value]
     * @Retrun void
     */
    public static void saveLong(Context context, String key, long value){
        if (sp == null) {
            sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        sp.edit().putLong(key, value).commit();
    }

    /**
     * 描述:拿到String类型的数据
     * @Param [context, key, defValue]
     * @Retrun java.lang.String
     */
    public static String getString(Context context, String key, String defValue){
        if (sp == null) {
            sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        // Throws ClassCastException if the key holds a value of another type, as SharedPreferences
        // does for any typed getter.
        return sp.getString(key, defValue);
    }

    /**
     * 描述:取得int类型的数据
     * @Param [context, key, defValue]
     * @Retrun int
     */
    public static int getInt(Context context, String key, int defValue){
        if (sp == null) {
            sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        return sp.getInt(key, defValue);
    }

    /**
     * 描述:取得boolean类型的数据
     * @Param [context, key, defValue]
     * @Retrun boolean
     */
    public static boolean getBoolean(Context context, String key, boolean defValue){
        if (sp == null) {
            sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        return sp.getBoolean(key, defValue);
    }

    /**
     * 描述:取得long类型的数据
     * @Param [context, key, defValue]
     * @Retrun long
     */
    public static long getLong(Context context, String key, long defValue){
        if (sp == null) {
            sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        return sp.getLong(key, defValue);
    }

    /**
     * 描述:取得float类型的数据
     * @Param [context, key, defValue]
     * @Retrun float
     */
    public static float getFloat(Context context, String key, float defValue){
        if (sp == null) {
            sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        return sp.getFloat(key, defValue);
    }

    /**
     * 描述:从sp中拿数据
     * @Param [context, key, object]
     * @Retrun java.lang.Object
     */
    public static Object getParam(Context context,String key,Object object){
        // object must be non-null because its class decides the accessor: getParam(ctx, "age", 18)
        // autoboxes to Integer and calls getInt with default 18.
        String objectType=object.getClass().getSimpleName();
        // This local shadows the static sp field, so the cache is neither used nor filled here.
        SharedPreferences sp=context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        //通过判断查询出来的是什么东西,来调用sp中原先的方法来获取值
        if("String".equals(objectType)){
            return sp.getString(key, (String)object);
        }else if("Integer".equals(objectType)){
            return sp.getInt(key, ((Integer)object).intValue());
        }else if("Boolean".equals(objectType)){
            return sp.getBoolean(key, ((Boolean)object).booleanValue());
        }else if("Float".equals(objectType)){
            return sp.getFloat(key, ((Float)object).floatValue());
        }else if("Long".equals(objectType)){
            return sp.getLong(key, ((Long)object).longValue());
        }
        // Reached only for an unsupported class; ToastShow.toastShow is called and null is
        // returned without reading anything.
        ToastShow.toastShow(context, "提取"+object.toString()+"成功");
        return null;
    }

    /**
     * 描述:保存数据到sp中
     * @Param [context, key, object]
     * @Retrun void
     */
    public static void setParam(Context context,String key,Object object){
        String objectType=object.getClass().getSimpleName();
        SharedPreferences sp=context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        //根据传入数据的类型来保存到sp中
        SharedPreferences.Editor edtor=sp.edit();
        if("String".equals(objectType)){
            edtor.putString(key, (String)object);
        }else if("Integer".equals(objectType)){
            edtor.putInt(key, ((Integer)object).intValue());
        }else if("Boolean".equals(objectType)){
            edtor.putBoolean(key, ((Boolean)object).booleanValue());
        }else if("Float".equals(objectType)){
            edtor.putFloat(key, ((Float)object).floatValue());
        }else if("Long".equals(objectType)){
            edtor.putLong(key, ((Long)object).longValue());
        }
        // For an unsupported class no put ran, so this commits an empty edit and nothing is
        // stored.
        edtor.commit();
    }

    /**
     * 描述:删除数据金sp中
     * @Param [context, key, object]
     * @Retrun boolean
     */
    public static boolean removeParam(Context context,String key,Object object){
        SharedPreferences sp=context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edtor=sp.edit();
        edtor.remove(key);
        edtor.commit();
        ToastShow.toastShow(context, "删除"+key+"成功");
        // Returns false whether or not the key existed; the object argument is not used.
        return false;
    }

    /**
     * 描述:删除全部数据
     * @Param [context, key, object]
     * @Retrun boolean
     */
    public static boolean removeAll(Context context,String key,Object object){
        // Clears every key in "config", not just key; key and object are not used, and false is
        // always returned.
        SharedPreferences sp=context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edtor=sp.edit();
        edtor.clear();
        edtor.commit();
        return false;
    }
}
