package com.selrovia.hospital.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.DateFormat;

public class GsonUtils {

    public static <T> T changeGsonToBean(String json, Class<T> cls) {
        return new Gson().fromJson(json, cls);
    }

    /**
     * Dates in the US English default form, e.g. "Mar 5, 2020 1:02:03 PM", as the server sends.
     */
    public static Gson getGsonUS() {
        return new GsonBuilder().setDateFormat(DateFormat.DEFAULT, DateFormat.DEFAULT).create();
    }
}
