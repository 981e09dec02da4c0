/*
 * Offers the same typed reads and writes as SharedPreferencesUtils, but each call names the
 * SharedPreferences file, opening it anew and committing writes synchronously. The constants name
 * three files callers can pass; SP_NAME is the same "config" file SharedPreferencesUtils uses, so
 * both classes see each other's values there. There are no typed float methods. Floats go through
 * getParam and setParam, which choose the accessor from the value's runtime class.
 */
package com.selrovia.hospital.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils2 {
    public static final String SP_NAME = "config";
    public static final String SP_XueTang = "xuetang";
    public static final String SP_XueYa = "xueya";



    public static void saveString(Context context, String xmlName, String key, String value){
        SharedPreferences.Editor edit = context.getSharedPreferences(xmlName, Activity.MODE_PRIVATE).edit();
        edit.putString(key, value).commit();
    }

    public static void saveInt(Context context,String xmlName, String key, int value){

        SharedPreferences.Editor edit = context.getSharedPreferences(xmlName, Activity.MODE_PRIVATE).edit();
        edit.putInt(key, value).commit();
    }

    public static void saveBoolean(Context context, String xmlName,String key, boolean value){

        SharedPreferences.Editor edit = context.getSharedPreferences(xmlName, Activity.MODE_PRIVATE).edit();
        edit.putBoolean(key, value).commit();
    }


    public static void saveLong(Context context, String xmlName, String key, long value){

        SharedPreferences.Editor edit = context.getSharedPreferences(xmlName, Activity.MODE_PRIVATE).edit();
        edit.putLong(key, value).commit();
    }


    public static String getString(Context context, String xmlName, String key, String defValue){

        SharedPreferences sharedPreferences = context.getSharedPreferences(xmlName, Activity.MODE_PRIVATE);
        // A missing key or file yields defValue; a value of another type under key throws
        // ClassCastException.
        return sharedPreferences.getString(key, defValue);
    }


    public static int getInt(Context context, String xmlName, String key, int defValue){

        SharedPreferences sharedPreferences = context.getSharedPreferences(xmlName, Activity.MODE_PRIVATE);
        return sharedPreferences.getInt(key, defValue);
    }


    public static boolean getBoolean(Context context, String xmlName, String key, boolean defValue){

        SharedPreferences sharedPreferences = context.getSharedPreferences(xmlName, Activity.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, defValue);
    }

    public static long getLong(Context context, String xmlName,String key, long defValue){

        SharedPreferences sharedPreferences = context.getSharedPreferences(xmlName, Activity.MODE_PRIVATE);
        return sharedPreferences.getLong(key, defValue);
    }

    public static Object getParam(Context context,String xmlName,String key,Object object){
        // object must be non-null and a String, Integer, Boolean, Float or Long; for example
        // getParam(ctx, SP_XueYa, "sys", 120L) boxes to Long and calls getLong.
        String objectType=object.getClass().getSimpleName();
        SharedPreferences sp=context.getSharedPreferences(xmlName, Activity.MODE_PRIVATE);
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
        // Any other class calls ToastShow.toastShow and returns null without reading.
        ToastShow.toastShow(context, "提取"+object.toString()+"成功");
        return null;
    }

    public static void setParam(Context context,String xmlName,String key,Object object){
        String objectType=object.getClass().getSimpleName();
        SharedPreferences sp=context.getSharedPreferences(xmlName, Activity.MODE_PRIVATE);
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
        // With an unsupported class nothing was put, so an empty edit is committed.
        edtor.commit();
    }


    public static boolean removeParam(Context context,String xmlName,String key,Object object){
        SharedPreferences sp=context.getSharedPreferences(xmlName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor edtor=sp.edit();
        edtor.remove(key);
        edtor.commit();
        ToastShow.toastShow(context, "删除"+key+"成功");
        // Always false, even after removing key; object is not used.
        return false;
    }


    public static boolean removeAll(Context context,String xmlName,String key,Object object){
        SharedPreferences sp=context.getSharedPreferences(xmlName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor edtor=sp.edit();
        // Empties the whole named file; key and object are ignored.
        edtor.clear();
        edtor.commit();
        return false;
    }


}
