/*
 * Null-tolerant helpers over org.json: the parse methods turn raw response text into a JSONObject
 * or JSONArray, and the opt methods each read one field and return a fixed fallback instead of
 * throwing. Parse and lookup failures are caught inside the helpers, so callers check results
 * against null, an empty string, false or the int sentinel rather than catching exceptions.
 */
package app.util;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonUtil {
    public static JSONArray parseArray(String ret) {
        // Null or empty text returns null without a parse attempt; malformed text also yields null
        // after the JSONException is passed to LogUtil.
        if (TextUtils.isEmpty(ret)) {
            return null;
        }
        JSONArray data = null;
        try {
            data = new JSONArray(ret);
        } catch (JSONException e) {
            LogUtil.logError("JsonParserUtil", e);
        }
        return data;
    }

    public static JSONObject parseObject(String ret) {
        if (TextUtils.isEmpty(ret)) {
            return null;
        }
        JSONObject obj = null;
        try {
            obj = new JSONObject(ret);

        } catch (JSONException e) {
            LogUtil.logError("JsonParserUtil", e);

        }
        return obj;
    }
    public static JSONObject getObjectAt(JSONArray ja,int i){
        JSONObject json=null;
        try{
            // Yields null for an index out of range, a non-object element or a null array, since
            // every exception here is caught.
            json=ja.getJSONObject(i);
        }catch(Exception e){
            LogUtil.logError("JsonParserUtil", e);

        }
        return json;
    }


    public static JSONArray optArray(JSONObject obj, String key) {
        JSONArray array = null;
        try {
            // has() filters out absent keys and isNull() filters out explicit JSON null, so both
            // cases return the fallback without reaching the getter; a wrong-typed value throws
            // from the getter and is swallowed.
            if (obj.has(key) && !obj.isNull(key)) {
                array = obj.getJSONArray(key);
            }

        } catch (Exception e) {

        }
        return array;
    }

    public static JSONObject optObject(JSONObject jsonObject, String fieldName) {
        JSONObject obj = null;
        try {
            if (jsonObject.has(fieldName) && !jsonObject.isNull(fieldName)) {
                obj = jsonObject.getJSONObject(fieldName);
            }
        } catch (Exception e) {
            LogUtil.logError("JsonParserUtil", e);

        }

        return obj;
    }

    public static String optString(JSONObject jsonObject, String fieldName) {
        String obj = "";
        try {
            if (jsonObject.has(fieldName) && !jsonObject.isNull(fieldName)) {
                String value = jsonObject.getString(fieldName);
                obj = value != null ? value : "";
            }
        } catch (Exception e) {

        }
        return obj;
    }

    public static boolean optBoolean(JSONObject jsonObject, String fieldName) {
        boolean obj = false;
        try {
            if (jsonObject.has(fieldName) && !jsonObject.isNull(fieldName)) {
                obj = jsonObject.getBoolean(fieldName);
            }
        } catch (Exception e) {

        }
        return obj;
    }

    public static int optInt(JSONObject jsonObject, String fieldName) {
        // Sentinel for absent, null or unreadable fields; a real stored value of -9999999 cannot
        // be told apart from a miss.
        int obj = -9999999;
        try {
            if (jsonObject.has(fieldName) && !jsonObject.isNull(fieldName)) {
                obj = jsonObject.getInt(fieldName);
            }
        } catch (Exception e) {

        }
        return obj;
    }





    /***
     *功能：判断该JSONArray是否为空或无元素的
     */
    public static boolean hasItems(JSONArray jArray) {
        if(jArray == null) {
            return false;
        }

        if(jArray.length() > 0) {
            return true;
        }

        return false;
    }
}
