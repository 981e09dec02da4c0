package com.selrovia.hospital.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonBasetoString {

    /**
     * The "data" of a reply shaped {"result":{"status":{...},"data":...}}, where result may also be
     * a string holding that JSON. Gives "" when the reply has no such data.
     */
    public static String getBaseResultToData(String json) {
        try {
            String result = new JSONObject(json).getString("result");
            return new JSONObject(result).getString("data");
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }
}
