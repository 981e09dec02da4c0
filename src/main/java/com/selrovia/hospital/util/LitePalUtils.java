package com.selrovia.hospital.util;

import android.content.ContentValues;

import org.litepal.LitePal;

import java.util.List;

public class LitePalUtils {

    /**
     * Rows of cls matching the where clause; an empty clause gives all rows.
     */
    public static <T> List<T> searchAllData(String where, Class<T> cls) {
        if (StringUtils.getString(where).trim().equals("")) {
            return LitePal.findAll(cls);
        }
        return LitePal.where(where).find(cls);
    }

    /**
     * Sets column to value in the rows of cls matching the where clause.
     */
    public static int updateAll(Class<?> cls, String column, int value, String where) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        return LitePal.updateAll(cls, values, where);
    }

    public static int updateAll(Class<?> cls, String column, String value, String where) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        return LitePal.updateAll(cls, values, where);
    }
}
