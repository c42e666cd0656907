package com.pribevel.wechatrestore.utils.gson;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * One shared Gson for server responses and cached json.
 */
public class GsonUtil {
    /**
     * A built Gson is thread-safe, so one instance can serve every caller.
     */
    private static final Gson gson = new Gson();

    public static String toJson(Object obj) {
        return gson.toJson(obj);
    }

    public static <T> T fromJson(String json, Class<T> clz) {
        return gson.fromJson(json, clz);
    }

    /**
     * For generic types, e.g. new TypeToken&lt;Map&lt;String, String&gt;&gt;() {}.getType().
     */
    public static <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
