/*
 * The readers share one private parse step that yields null for null or malformed input, and each
 * reader maps that null to its own fallback. flatMapJSONString builds on the readers to turn a
 * reply into an Rx value or an Rx error. The writers build request bodies from maps through
 * JSONObject.
 */
package com.brivatia.sunlogin.util;

import com.brivatia.sunlogin.bean.RenewBean;
import com.brivatia.sunlogin.throwable.RxThrowable;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Flowable;

/**
 * JSON helpers. Readers tolerate a body that is not JSON (errors, HTML pages): a missing value reads
 * as "" or -1.
 */
public class JSONUtils {

    private static JSONObject parse(String json) {
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    public static String parseJsonString(String json, String key) {
        JSONObject object = parse(json);
        // optString gives "" for a missing key and turns a present number into text, so 5 becomes
        // "5".
        return object == null ? "" : object.optString(key, "");
    }

    public static int parseJsonInt(String json, String key) {
        JSONObject object = parse(json);
        // -1 also means not found, so a reply whose value really is -1 reads the same. A string
        // "7" reads as 7 through optInt's coercion.
        return object == null ? -1 : object.optInt(key, -1);
    }

    /**
     * The value of each key as a string ("" when absent).
     */
    public static HashMap<String, String> parseJSONSimple(String json, String... keys) {
        JSONObject object = parse(json);
        HashMap<String, String> map = new HashMap<>();
        for (String key : keys) {
            // Every requested key is in the map, even when the body could not be parsed.
            map.put(key, object == null ? "" : object.optString(key, ""));
        }
        return map;
    }

    /**
     * The renew reply; an empty bean when the body is not JSON.
     */
    public static RenewBean parseJSONResult(String json) {
        RenewBean bean = null;
        try {
            // Gson returns null for null or empty input and throws a JsonParseException subtype
            // for malformed text. Both cases end in an empty bean.
            bean = new Gson().fromJson(json, RenewBean.class);
        } catch (JsonParseException e) {
            LogUtil.e("SunloginClient", "parseJSONResult: " + e.getMessage());
        }
        return bean == null ? new RenewBean() : bean;
    }

    /**
     * Emits the key's value, or fails with RxThrowable(code of the reply, reply) when it is absent.
     */
    public static Flowable<String> flatMapJSONString(String json, String key) {
        String value = parseJsonString(json, key);
        // An empty value counts as absent. Example: {"code":401} read with key token fails with
        // RxThrowable(401, that whole body), and a non-JSON body gives code -1.
        if (value.isEmpty()) {
            return Flowable.error(new RxThrowable(parseJsonInt(json, "code"), json));
        }
        return Flowable.just(value);
    }

    public static String generationJSON(Map<String, ?> map) {
        // Key order follows the map's iteration order, so a HashMap gives no fixed order.
        return new JSONObject(map).toString();
    }

    public static String generationOneKeyLoginJSON(String token) {
        Map<String, Object> map = new HashMap<>();
        map.put("type", "onekey");
        map.put("token", token);
        return generationJSON(map);
    }

    public static String generationMobileRegisterJSON(String account, String password, String code) {
        Map<String, Object> map = new HashMap<>();
        map.put("mobile", account);
        map.put("password", password);
        map.put("code", code);
        return generationJSON(map);
    }
}
