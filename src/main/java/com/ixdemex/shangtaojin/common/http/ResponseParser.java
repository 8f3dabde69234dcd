/*
 * Reads server reply text in two ways. org.json lookups on the envelope (success, code, message,
 * data) never throw, and Gson binding into typed objects yields null on failure. Many public names
 * are aliases of getMessage, parseObject or fromJson and behave the same.
 */
package com.ixdemex.shangtaojin.common.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdemex.shangtaojin.common.entity.DataResult;

import java.lang.reflect.Type;

import org.json.JSONObject;

/**
 * Reads the server envelope {code, message, data, status}; success is code or status "0".
 */
public class ResponseParser {

    private static final Gson gson = new Gson();

    /**
     * Text that is not a JSON object gives null, which each caller turns into its own default.
     */
    private static JSONObject root(String result) {
        try {
            return new JSONObject(result);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isSuccess(String result) {
        JSONObject json = root(result);
        // optString turns numbers into text, so {"code":0} and {"status":"0"} both count as
        // success. A missing key reads as an empty string and fails the check.
        return json != null && ("0".equals(json.optString("code")) || "0".equals(json.optString("status")));
    }

    public static String getCode(String result) {
        JSONObject json = root(result);
        if (json == null) {
            return "";
        }
        String code = json.optString("code");
        // code wins; when it is missing or empty, status is used, so {"status":1} gives "1".
        return TextUtils.isEmpty(code) ? json.optString("status") : code;
    }

    /** The message of an envelope; text that is not JSON comes back unchanged. */
    public static String getMessage(String result) {
        JSONObject json = root(result);
        return json == null ? result : json.optString("message");
    }

    public static String getMsg(String result) {
        return getMessage(result);
    }

    public static String getErrorMsg(String result) {
        return getMessage(result);
    }

    public static String getErrorMessage(String result) {
        return getMessage(result);
    }

    public static String parseMessage(String result) {
        return getMessage(result);
    }

    public static String parseErrorMessage(String result) {
        return getMessage(result);
    }

    /** The data object when data is a JSONObject, else the root; never null. */
    public static JSONObject parseObject(String result) {
        JSONObject json = root(result);
        if (json == null) {
            return new JSONObject();
        }
        // optJSONObject is null when data is absent, an array or a primitive, and then the whole
        // root comes back: {"data":[1]} returns the root.
        JSONObject data = json.optJSONObject("data");
        return data != null ? data : json;
    }

    public static JSONObject getData(String result) {
        return parseObject(result);
    }

    public static JSONObject getDataJson(String result) {
        return parseObject(result);
    }

    public static JSONObject getJson(String result) {
        return parseObject(result);
    }

    public static JSONObject parseBody(String result) {
        return parseObject(result);
    }

    public static JSONObject parseJson(String result) {
        return parseObject(result);
    }

    public static JSONObject toJsonObject(String result) {
        return parseObject(result);
    }

    /** Gson parse of json into type; null when the text does not parse. */
    public static <T> T fromJson(String json, Type type) {
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return fromJson(json, (Type) clazz);
    }

    /**
     * Unlike the one-argument parseObject, this binds the given text directly with Gson and does
     * not unwrap data.
     */
    public static <T> T parseObject(String json, Class<T> clazz) {
        return fromJson(json, (Type) clazz);
    }

    public static <T> T parseList(String json, Type type) {
        return fromJson(json, type);
    }

    public static <T> T parse(String json, Type type) {
        return fromJson(json, type);
    }

    public static <T> T parseData(String json, Type type) {
        return fromJson(json, type);
    }

    public static Object parseValue(String json, Type type) {
        return fromJson(json, type);
    }

    /** The whole envelope with data read as clazz. */
    public static <T> DataResult<T> parse(String json, Class<T> clazz) {
        // getParameterized builds DataResult<clazz> at run time, so data binds to clazz instead of
        // Gson's generic maps. A Class argument picks this overload over parse(String, Type),
        // which returns the bare binding.
        return fromJson(json, TypeToken.getParameterized(DataResult.class, clazz).getType());
    }

    public static <T> DataResult<T> parseResult(String json, Class<T> clazz) {
        return parse(json, clazz);
    }
}
