/*
 * Keeps the login session, the server config map and remembered credentials in the app's private
 * SharedPreferences file, which is named after the package, and answers permission checks from
 * them. init must run first, because every read and write goes through the stored Context.
 * setLoginData saves the LoginData JSON, its token and its config map under separate keys and sets
 * an in-memory login flag. getLoginData rebuilds the object and reattaches the separately stored
 * configs. isLogin needs both that flag and an unexpired token, and the typed getConfig helpers
 * read the config map with fallbacks.
 */
package com.pribevel.wechatrestore.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.pribevel.wechatrestore.constants.AbilityEnum;
import com.pribevel.wechatrestore.constants.ProductTypeEnum;
import com.pribevel.wechatrestore.constants.SysConfigEnum;
import com.pribevel.wechatrestore.constants.TimeUnitEnum;
import com.pribevel.wechatrestore.http.response.LoginData;
import com.pribevel.wechatrestore.http.response.UserProduct;
import com.pribevel.wechatrestore.utils.gson.GsonUtil;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class CacheUtil {
    private static final String KEY_LOGIN_DATA = "loginData";
    /**
     * The token gets its own key, which getToken reads directly without parsing the LoginData
     * JSON.
     */
    private static final String KEY_TOKEN = KEY_LOGIN_DATA + ".token";
    private static final String KEY_USER_PRODUCTS = "login.userproducts";
    private static final String KEY_CONFIGS = "login.configs";
    private static final String KEY_USER_NAME = "remember.login.username";
    private static final String KEY_USER_PASSWORD = "remember.login.userpasswrod";

    private static Context context;

    /**
     * Starts false in each process and is set true only by setLoginData. After a restart, isLogin
     * therefore stays false until login data is saved again, even if a valid token is on disk.
     */
    private static AtomicBoolean logined = new AtomicBoolean(false);

    public static void init(Context context) {
        CacheUtil.context = context;
    }

    private static SharedPreferences getSharedPreferences(String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static SharedPreferences getAppPreferences() {
        return getSharedPreferences(context.getPackageName());
    }

    public static void setConfigs(Map<String, String> configs) {
        SharedPreferences.Editor editor = getAppPreferences().edit();
        editor.putString(KEY_CONFIGS, GsonUtil.toJson(configs));
        // commit writes synchronously on the calling thread before returning.
        editor.commit();
    }

    public static Map<String, String> getConfigs() {
        SharedPreferences pref = getAppPreferences();
        String configsJson = pref.getString(KEY_CONFIGS, "");
        // An empty value or the literal text "null" both yield a new empty mutable map, with no
        // parsing attempted.
        if (TextUtils.isEmpty(configsJson) || configsJson.equals("null")) {
            return new HashMap<>();
        }
        return GsonUtil.fromJson(configsJson, new TypeToken<Map<String, String>>() {
        }.getType());
    }

    public static void setLoginData(LoginData loginData) {
        String json = GsonUtil.toJson(loginData);
        getAppPreferences().edit()
                .putString(KEY_LOGIN_DATA, json)
                .putString(KEY_TOKEN, loginData.getToken())
                .commit();
        // Configs are saved under their own key, and getLoginData reads them back from there
        // rather than from the LoginData JSON.
        setConfigs(loginData.getConfigs());
        logined.set(true);
    }

    public static LoginData getLoginData() {
        SharedPreferences pref = getAppPreferences();
        if (!pref.contains(KEY_LOGIN_DATA)) {
            return null;
        }
        String json = pref.getString(KEY_LOGIN_DATA, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        LoginData loginData = GsonUtil.fromJson(json, new TypeToken<LoginData>() {
        }.getType());
        // Replaces whatever configs the JSON held with the separately stored map.
        loginData.setConfigs(getConfigs());
        return loginData;
    }

    public static void setUserNamePassword(String userName, String password) {
        getAppPreferences().edit()
                .putString(KEY_USER_NAME, userName)
                .putString(KEY_USER_PASSWORD, password)
                .commit();
    }

    public static UserPassword getUserPassword() {
        SharedPreferences pref = getAppPreferences();
        // Both keys must exist; if only one of them is saved, the result is null.
        if (!pref.contains(KEY_USER_NAME) || !pref.contains(KEY_USER_PASSWORD)) {
            return null;
        }
        String userName = pref.getString(KEY_USER_NAME, "");
        String password = pref.getString(KEY_USER_PASSWORD, "");
        return new UserPassword(userName, password);
    }

    public static String getToken() {
        return getAppPreferences().getString(KEY_TOKEN, "");
    }

    public static boolean isLogin() {
        return logined.get() && isTokenValid();
    }

    /**
     * Expects three dot-separated parts and decodes the middle one as URL-safe Base64 UTF-8 JSON.
     * Any other part count, or a payload that is not a JSON object, counts as invalid.
     */
    private static boolean isTokenValid() {
        String token = getToken();
        if (TextUtils.isEmpty(token)) {
            return false;
        }

        String[] items = token.split("\\.");
        if (items.length != 3) {
            return false;
        }

        String payload = items[1];

        byte[] bytes = android.util.Base64.decode(payload, Base64.URL_SAFE);
        Charset charset = Charset.forName("utf-8");
        payload = charset.decode(ByteBuffer.wrap(bytes)).toString();
        try {
            Log.d("lhp", "token payload: " + payload);
            JSONObject json = new JSONObject(payload);
            long exp = json.optLong("exp", TimeUtils.getTimeAfterNow(1, TimeUnitEnum.DAY).getTime());
            // exp is read as seconds and given 20 seconds of grace: with exp = 1000 the token
            // passes while the current time is below 1,020,000 ms.
            return exp * 1000 > System.currentTimeMillis() - 20 * 1000;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    public static void logout() {
        // Clears the whole preferences file, so the remembered user name, the password and the
        // configs are removed along with the session.
        getAppPreferences().edit().clear().commit();
        logined.set(false);
    }

    public static List<UserProduct> getUserProducts() {
        // Requires saved login data, since getLoginData returns null when none is stored.
        return getLoginData().getUserProducts();
    }

    public static void setUserProducts(List<UserProduct> products) {
        LoginData loginData = getLoginData();
        loginData.setUserProducts(products);
        // Rewrites the full session through setLoginData, which also re-saves the configs and sets
        // the login flag.
        setLoginData(loginData);
    }

    public static boolean hasProduct(ProductTypeEnum productType) {
        // True when any product has the matching type number and reports itself valid.
        UserProduct product = Linq.of(getUserProducts())
                .first(item -> item.getProductTypeNo() == productType.getTypeno() && item.isValid());
        return product != null;
    }


    public static boolean isOcrCommonVip() {
        // isAutoLogin returns false, so this method and the two checks below return true without
        // looking at products.
        return !isAutoLogin() || hasProduct(ProductTypeEnum.TYPE_OCR_COMMON);
    }

    public static boolean isDocConvertVip() {
        return !isAutoLogin() || hasProduct(ProductTypeEnum.TYPE_DOC_CONVERT_VIP);
    }


    public static boolean canUse(AbilityEnum abilityEnum) {
        return !isAutoLogin() || hasProduct(abilityEnum.getProductType());
    }


    /*
     * 是否为免费时间，不用计费处理
     */
    public static boolean isFreeTime() {
        // Charging is off unless the IS_CHARGE config reads as true. When the key is absent, the
        // enum's own boolean default decides.
        return !getConfigBoolean(SysConfigEnum.IS_CHARGE);
    }

    public static String getConfig(String key, String defaultValue) {
        Map<String, String> configs = getConfigs();
        // A key present with a null value returns null rather than defaultValue.
        if (configs.containsKey(key)) {
            return configs.get(key);
        }

        return defaultValue;
    }

    public static String getConfig(SysConfigEnum config) {
        return getConfig(config.getKeyName(), config.getValue());
    }

    public static int getConfigInt(String key, int defaultValue) {
        Map<String, String> configs = getConfigs();
        if (configs.containsKey(key)) {
            try {
                // A missing key, or a value that is not a decimal int such as "1.5" or "abc",
                // gives defaultValue.
                return Integer.valueOf(configs.get(key));
            } catch (Exception e) {

            }
        }

        return defaultValue;
    }

    public static int getConfigInt(SysConfigEnum config) {
        return getConfigInt(config.getKeyName(), config.getValueInt());
    }

    public static boolean getConfigBoolean(String key, boolean defaultValue) {
        Map<String, String> configs = getConfigs();

        if (configs.containsKey(key)) {
            try {
                // Boolean.valueOf never throws. "true" in any letter case gives true, and any
                // other present value, including "1" or "yes", gives false rather than
                // defaultValue.
                return Boolean.valueOf(configs.get(key));
            } catch (Exception e) {

            }
        }

        return defaultValue;
    }

    public static boolean getConfigBoolean(SysConfigEnum config) {
        return getConfigBoolean(config.getKeyName(), config.getValueBoolean());
    }

    public static boolean isAutoLogin() {
        return false;
    }

    public static boolean canRecoverVoice() {
        return false;
    }

    public static boolean canRecoverVideo() {
        return false;
    }

    public static boolean canRecoverFile() {
        return false;
    }

    public static boolean canRecoverImage() {
        return false;
    }

    public static boolean canViewChat() {
        return false;
    }

    public static boolean canExportChat() {
        return false;
    }
}
