/*
 * Static helpers that store and read single values in private SharedPreferences files named by the
 * caller, opening the file on every call and committing each write synchronously before returning.
 * A string array is joined into one string with "#" after each element and split again on reading.
 * The cookie helpers fix the file to "cookie" and the key to "Cookies".
 */
package com.selrovia.hospital.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class SPUtil {

    public static void write(Context context, String xmlName, String key, int value) {
        SharedPreferences.Editor edit = context.getSharedPreferences(xmlName, Activity.MODE_PRIVATE).edit();
        edit.putInt(key, value);
        // commit() persists on the calling thread before returning; its success flag is discarded.
        edit.commit();
    }

    public static void write(Context context, String xmlName, String key, boolean value) {
        SharedPreferences.Editor edit = context.getSharedPreferences(xmlName, Activity.MODE_PRIVATE).edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    public static void writeCookie (Context context, String value){
        write(context,"cookie","Cookies",value);
    }

    public static void write(Context context, String xmlName, String key, String value) {
        SharedPreferences.Editor edit = context.getSharedPreferences(xmlName, Activity.MODE_PRIVATE).edit();
        edit.putString(key, value);
        edit.commit();
    }

    public static int readInt(Context context, String xmlName, String key) {
        // A missing key reads as 0, the same as a stored 0; the four-argument overload lets the
        // caller pick another default to tell them apart.
        return context.getSharedPreferences(xmlName, Activity.MODE_PRIVATE).getInt(key, 0);
    }

    public static int readInt(Context context, String xmlName, String key, int value) {
        return context.getSharedPreferences(xmlName, Activity.MODE_PRIVATE).getInt(key, value);
    }


    public static boolean readBoolean(Context context, String xmlName, String key) {
        return context.getSharedPreferences(xmlName, Activity.MODE_PRIVATE).getBoolean(key, false);
    }

    public static boolean readBoolean(Context context, String xmlName, String key, boolean myDefault) {
        return context.getSharedPreferences(xmlName, Activity.MODE_PRIVATE).getBoolean(key, myDefault);
    }

    public static String readCookie(Context context){
        return readString(context,"cookie","Cookies");
    }

    public static String readString(Context context, String xmlName, String key) {
        return context.getSharedPreferences(xmlName, Activity.MODE_PRIVATE).getString(key, "");
    }

    public static String[] readArrays(Context context, String xmlName, String key) {
        String string = context.getSharedPreferences(xmlName, Activity.MODE_PRIVATE).getString(key, "");
        // Every element was written followed by "#", and split drops trailing empty pieces, so
        // "a#b#" gives ["a","b"]. An element that itself contained "#" comes back as several
        // elements.
        return string.split("#");
    }

    public static void write(Context context, String xmlName, String key, String[] value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(xmlName, Activity.MODE_PRIVATE);
        String str = "";
        // A null or empty array writes nothing, so any earlier value under the key stays in place.
        if (value != null && value.length > 0) {
            for (String s : value) {
                str += s;
                str += "#";
            }
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString(key, str);
            edit.commit();
        }
    }
}
