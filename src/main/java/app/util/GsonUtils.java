/*
 * Wraps Gson so that null input, empty JSON and any Gson exception all come back as null, with
 * failures logged through LogUtil. A new Gson instance is built on every call.
 */
package app.util;

import android.text.TextUtils;

import com.google.gson.Gson;

/**
 * JSON工具类
 */

public abstract class GsonUtils {
    /**
     * 对象转成Json字串
     *
     * @param obj 对象
     * @return String
     */
    public static String toJson(Object obj) {
        if (obj == null)
            return null;
        try {
            Gson gson = new Gson();
            return gson.toJson(obj);
        } catch (Exception e) {
            LogUtil.logError("GsonUtil", e);
        }
        return null;
    }

    /**
     * 将json字符串转换成实体类对象
     *
     * @param json  String
     * @param clazz Class
     * @return object
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json))
            return null;
        try {
            Gson gson = new Gson();
            // Malformed JSON or a type mismatch throws JsonSyntaxException, which the catch below
            // turns into null.
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            LogUtil.logError("GsonUtil", e);
        }
        return null;
    }
}
