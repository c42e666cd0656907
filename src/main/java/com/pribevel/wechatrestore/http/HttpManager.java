/*
 * Static client for a remote document-service API. Most methods build a string-to-string parameter
 * map, usually holding the session token read from CacheUtil at call time. They post it with
 * HttpUtil to BASE_URL plus an endpoint path and turn the JSON reply into a BaseResponse or a
 * typed DataResponse through GsonUtil. Failures in the try block come back as response objects,
 * not exceptions: an empty reply gives code "-1" and an exception gives code "-2". Downloads use a
 * separate base URL and return a boolean, and translateAll tries a per-item local path before
 * falling back to the server endpoint.
 */
package com.pribevel.wechatrestore.http;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.pribevel.wechatrestore.constants.AbilityEnum;
import com.pribevel.wechatrestore.core.database.Task;
import com.pribevel.wechatrestore.http.response.BaseResponse;
import com.pribevel.wechatrestore.http.response.DataResponse;
import com.pribevel.wechatrestore.http.response.FileTaskData;
import com.pribevel.wechatrestore.http.response.LoginData;
import com.pribevel.wechatrestore.http.response.OrderStatusData;
import com.pribevel.wechatrestore.http.response.PayData;
import com.pribevel.wechatrestore.http.response.PayEnum;
import com.pribevel.wechatrestore.http.response.ProductData;
import com.pribevel.wechatrestore.http.response.RecoverHistoryData;
import com.pribevel.wechatrestore.http.response.UserProduct;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.gson.GsonUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All members are static and the class keeps no mutable state, so callers can use it from any
 * thread; each call opens its own request through HttpUtil.
 */
public class HttpManager {
    private static final String TAG = "HttpUtil";
    /**
     * Read once, when the class is initialized, from the JVM system property "api.base.url", with
     * the literal default used when the property is unset; changing the property later has no
     * effect on this value.
     */
    private static final String BASE_URL = System.getProperty("api.base.url", "https://api.service.example/doctool");
    /**
     * Base for file downloads, resolved the same way from "api.download.url"; only the download
     * methods use it, and they join it to a relative path with a "/".
     */
    private static final String BASE_DOWNLOAD_URL = System.getProperty("api.download.url", "https://api.service.example/doctool_static");
    /**
     * Endpoint paths appended directly to BASE_URL, so each must start with "/" to form a valid
     * URL.
     */
    private static final String URL_CONFIGS = "/api/configs";
    private static final String URL_LOGIN = "/api/login";
    private static final String URL_REGISTER_LOGIN = "/api/register_login";
    private static final String URL_REGISTER = "/api/register";
    private static final String URL_REGISTER_BY_USER = "/api/register_byuser";
    private static final String URL_DELETE_USER_SELF = "/api/delete_user_self";
    private static final String URL_PRODUCT_LIST = "/api/productlist/v2";
    private static final String URL_VIP_INFO = "/api/vipinfo";
    private static final String URL_USER_PRODUCT = "/api/user_product";
    private static final String URL_RECOVERY_HISTORY = "/api/recoverhistory";
    private static final String URL_UPLOAD_TASK = "/api/upload_task";
    private static final String URL_TASK_STATUS = "/api/task_status";
    private static final String URL_PAY = "/api/pay";
    private static final String URL_ORDER_STATUS = "/api/order_status";
    private static final String URL_EXPORT_WORD = "/api/export_word";
    private static final String URL_EXPORT_PDF = "/api/export_pdf";
    private static final String URL_TRANSLATE = "/api/translate";
    private static final String URL_SUBMIT_FEEDBACK = "/api/submit_feedback";
    private static final String URL_RECOVER_VIP = "/api/recover_vip";

    /**
     * Shared by the calls whose reply carries no typed payload. The freshly created response is a
     * default that every path replaces: a null or empty body returns code "-1", and any exception
     * thrown by the post or by the JSON parse returns code "-2". Otherwise the parsed body is
     * returned as is.
     */
    static BaseResponse postForBaseResponse(String url, Map<String, String> param) {
        String wholeUrl = BASE_URL + url;
        BaseResponse baseResponse = new BaseResponse();
        try {
            String ret = HttpUtil.post(wholeUrl, param);
            // TextUtils.isEmpty is true for both null and "", so a missing body and an empty body
            // are treated the same.
            if (TextUtils.isEmpty(ret)) {
                return BaseResponse.fail("-1", "请求失败");
            }
            baseResponse = GsonUtil.fromJson(ret, BaseResponse.class);
        } catch (Exception e) {
            Log.e("http", e.getMessage(), e);
            baseResponse = BaseResponse.fail("-2", "网络错误");
        }
        return baseResponse;
    }

    /**
     * Posts an empty parameter map, with no token, so it can run before any login; the payload is
     * a flat string-to-string map.
     */
    public static DataResponse<Map<String, String>> configs() {
        Map<String, String> param = new HashMap<>();
        DataResponse<Map<String, String>> baseResponse = new DataResponse<>();
        try {
            String ret = HttpUtil.post(BASE_URL + URL_CONFIGS, param);
            if (TextUtils.isEmpty(ret)) {
                // This and the identical checks below return at once, so the parse step never sees
                // an empty string.
                return baseResponse.fail("-1", "请求失败");
            }
            // The anonymous TypeToken subclass keeps the full generic type at runtime, so Gson
            // builds a DataResponse whose data is a Map and not an erased raw object; every typed
            // call below uses the same pattern.
            DataResponse<Map<String, String>> dataResponse = GsonUtil.fromJson(ret,
                    new TypeToken<DataResponse<Map<String, String>>>() {
                    }.getType());
            return dataResponse;
        } catch (Exception e) {
            Log.e("http", e.getMessage(), e);
            baseResponse = baseResponse.fail("-2", "网络错误");
        }
        return baseResponse;
    }

    /**
     * Sends the credentials without a token and returns the login payload; the caller is
     * responsible for storing any token it contains, because the token-based methods read it later
     * from CacheUtil.
     */
    public static DataResponse<LoginData> login(String userName, String password) {
        Map<String, String> param = new HashMap<>();
        param.put("username", userName);
        param.put("password", password);
        DataResponse<LoginData> baseResponse = new DataResponse<>();
        try {
            String ret = HttpUtil.post(BASE_URL + URL_LOGIN, param);
            if (TextUtils.isEmpty(ret)) {
                return baseResponse.fail("-1", "请求失败");
            }
            DataResponse<LoginData> dataResponse = GsonUtil.fromJson(ret,
                    new TypeToken<DataResponse<LoginData>>() {
                    }.getType());
            return dataResponse;
        } catch (Exception e) {
            Log.e("http", e.getMessage(), e);
            baseResponse = baseResponse.fail("-2", "网络错误");
        }
        return baseResponse;
    }

    /**
     * Same parameters and reply type as login, posted to the register-login endpoint instead.
     */
    public static DataResponse<LoginData> registerLogin(String userName, String password) {
        Map<String, String> param = new HashMap<>();
        param.put("username", userName);
        param.put("password", password);
        DataResponse<LoginData> baseResponse = new DataResponse<>();
        try {
            String ret = HttpUtil.post(BASE_URL + URL_REGISTER_LOGIN, param);
            if (TextUtils.isEmpty(ret)) {
                return baseResponse.fail("-1", "请求失败");
            }
            DataResponse<LoginData> dataResponse = GsonUtil.fromJson(ret,
                    new TypeToken<DataResponse<LoginData>>() {
                    }.getType());
            return dataResponse;
        } catch (Exception e) {
            Log.e("http", e.getMessage(), e);
            baseResponse = baseResponse.fail("-2", "网络错误");
        }
        return baseResponse;
    }

    /**
     * Posts an empty map, so neither credentials nor token are sent.
     */
    public static BaseResponse register() {
        Map<String, String> param = new HashMap<>();
        return postForBaseResponse(URL_REGISTER, param);
    }

    public static BaseResponse registerByUser(String userName, String password) {
        Map<String, String> param = new HashMap<>();
        param.put("username", userName);
        param.put("password", password);
        return postForBaseResponse(URL_REGISTER_BY_USER, param);
    }

    /**
     * Sends both the password and the cached token, so the server gets the current session
     * together with the password check.
     */
    public static BaseResponse deleteUserSelf(String password) {
        Map<String, String> param = new HashMap<>();
        param.put("password", password);
        param.put("token", CacheUtil.getToken());
        return postForBaseResponse(URL_DELETE_USER_SELF, param);
    }

    /**
     * The int product type is sent as its decimal text, for example 3 becomes "3". From here on,
     * exceptions are printed with printStackTrace instead of Log.e, but the "-2" result is the
     * same.
     */
    public static DataResponse<List<ProductData>> getProducts(int producttypeno) {
        Map<String, String> param = new HashMap<>();
        param.put("token", CacheUtil.getToken());
        param.put("producttypeno", "" + producttypeno);
        DataResponse<List<ProductData>> baseResponse = new DataResponse<>();
        try {
            String ret = HttpUtil.post(BASE_URL + URL_PRODUCT_LIST, param);
            if (TextUtils.isEmpty(ret)) {
                return baseResponse.fail("-1", "请求失败");
            }
            DataResponse<List<ProductData>> dataResponse = GsonUtil.fromJson(ret,
                    new TypeToken<DataResponse<List<ProductData>>>() {
                    }.getType());
            return dataResponse;
        } catch (Exception e) {
            e.printStackTrace();
            baseResponse = baseResponse.fail("-2", "网络错误");
        }
        return baseResponse;
    }

    /**
     * The map is built outside the try block, so a null payType throws a NullPointerException to
     * the caller before any request is made. The platform is sent as the enum's pay code, not its
     * name.
     */
    public static DataResponse<PayData> pay(String productsku, String contactphone, PayEnum payType, String paydesc) {
        Map<String, String> param = new HashMap<>();
        param.put("token", CacheUtil.getToken());
        param.put("productsku", productsku);
        param.put("contactphone", contactphone);
        param.put("payplatformno", "" + payType.getPaycode());
        param.put("paydesc", paydesc);
        DataResponse<PayData> baseResponse = new DataResponse<>();
        try {
            String ret = HttpUtil.post(BASE_URL + URL_PAY, param);
            if (TextUtils.isEmpty(ret)) {
                return baseResponse.fail("-1", "请求失败");
            }
            DataResponse<PayData> dataResponse = GsonUtil.fromJson(ret,
                    new TypeToken<DataResponse<PayData>>() {
                    }.getType());
            return dataResponse;
        } catch (Exception e) {
            e.printStackTrace();
            baseResponse = baseResponse.fail("-2", "网络错误");
        }
        return baseResponse;
    }

    /**
     * Looks up one order by its order number under the key "payorderno"; recoverVip uses the same
     * key.
     */
    public static DataResponse<OrderStatusData> orderStatus(String payorderno) {
        Map<String, String> param = new HashMap<>();
        param.put("token", CacheUtil.getToken());
        param.put("payorderno", payorderno);
        DataResponse<OrderStatusData> baseResponse = new DataResponse<>();
        try {
            String ret = HttpUtil.post(BASE_URL + URL_ORDER_STATUS, param);
            if (TextUtils.isEmpty(ret)) {
                return baseResponse.fail("-1", "请求失败");
            }
            DataResponse<OrderStatusData> dataResponse = GsonUtil.fromJson(ret,
                    new TypeToken<DataResponse<OrderStatusData>>() {
                    }.getType());
            return dataResponse;
        } catch (Exception e) {
            e.printStackTrace();
            baseResponse = baseResponse.fail("-2", "网络错误");
        }
        return baseResponse;
    }

    /**
     * Sends only the token and expects a list of the products held by the user.
     */
    public static DataResponse<List<UserProduct>> getUserProducts() {
        Map<String, String> param = new HashMap<>();
        param.put("token", CacheUtil.getToken());
        DataResponse<List<UserProduct>> baseResponse = new DataResponse<>();
        try {
            String ret = HttpUtil.post(BASE_URL + URL_USER_PRODUCT, param);
            if (TextUtils.isEmpty(ret)) {
                return baseResponse.fail("-1", "请求失败");
            }
            DataResponse<List<UserProduct>> dataResponse = GsonUtil.fromJson(ret,
                    new TypeToken<DataResponse<List<UserProduct>>>() {
                    }.getType());
            return dataResponse;
        } catch (Exception e) {
            e.printStackTrace();
            baseResponse = baseResponse.fail("-2", "网络错误");
        }
        return baseResponse;
    }

    /**
     * Sends only the token; the reply payload is a list of history entries.
     */
    public static DataResponse<List<RecoverHistoryData>> getRecoveryHistory() {
        Map<String, String> param = new HashMap<>();
        param.put("token", CacheUtil.getToken());
        DataResponse<List<RecoverHistoryData>> baseResponse = new DataResponse<>();
        try {
            String ret = HttpUtil.post(BASE_URL + URL_RECOVERY_HISTORY, param);
            if (TextUtils.isEmpty(ret)) {
                return baseResponse.fail("-1", "请求失败");
            }
            DataResponse<List<RecoverHistoryData>> dataResponse = GsonUtil.fromJson(ret,
                    new TypeToken<DataResponse<List<RecoverHistoryData>>>() {
                    }.getType());
            return dataResponse;
        } catch (Exception e) {
            e.printStackTrace();
            baseResponse = baseResponse.fail("-2", "网络错误");
        }
        return baseResponse;
    }

    /**
     * Sends a multipart upload of a single local file with the ability name and optional extras. A
     * null ability or a null element among the map values fails outside the try block and reaches
     * the caller as an exception; only the transfer and the parse are caught.
     */
    public static DataResponse<FileTaskData> uploadTask(
            AbilityEnum ability,
            String fileName,
            StampParam stampParam,
            List<String> zipItemNames) {
        Map<String, String> param = new HashMap<>();
        param.put("token", CacheUtil.getToken());
        param.put("ability", ability.name());
        // The item order is sent only for a non-null, non-empty list, as a JSON array string such
        // as ["a.pdf","b.pdf"]; otherwise the key is left out.
        if (zipItemNames != null && zipItemNames.size() > 0) {
            param.put("zipItemOrder", GsonUtil.toJson(zipItemNames));
        }
        // Watermark fields are added only for this ability; every other ability sends no style
        // parameters.
        if (ability == AbilityEnum.PDF_ADD_WATER) {
            // 加水印参数
            if (stampParam == null) {
                // A null stampParam is replaced with a default-constructed one, so the watermark
                // fields are always present for this ability.
                stampParam = new StampParam();
            }
            // Numeric fields are turned into text with string concatenation, so each is sent as
            // its Java string form.
            param.put("fontColorR", "" + stampParam.getFontColorR());
            param.put("fontColorG", "" + stampParam.getFontColorG());
            param.put("fontColorB", "" + stampParam.getFontColorB());
            param.put("textSize", "" + stampParam.getTextSize());
            param.put("horizontalSpace", "" + stampParam.getHorizontalSpace());
            param.put("verticalSpace", "" + stampParam.getVerticalSpace());
            param.put("margin", "" + stampParam.getMargin());
            param.put("opacity", "" + stampParam.getOpacity());
            param.put("rotate", "" + stampParam.getRotate());
            // name() is called outside the try block, so a null alignment throws before the upload
            // starts.
            param.put("alignment", stampParam.getAlignment().name());
            // String concatenation turns a null content into the literal text "null", and that
            // text is sent.
            param.put("content", "" + stampParam.getContent());
        }
        DataResponse<FileTaskData> baseResponse = new DataResponse<>();
        try {
            // Arrays.asList wraps the single file name, so HttpUtil.postFile always receives a
            // one-element list here.
            String ret = HttpUtil.postFile(BASE_URL + URL_UPLOAD_TASK, param, Arrays.asList(fileName));
            if (TextUtils.isEmpty(ret)) {
                return baseResponse.fail("-1", "请求失败");
            }
            DataResponse<FileTaskData> dataResponse = GsonUtil.fromJson(ret,
                    new TypeToken<DataResponse<FileTaskData>>() {
                    }.getType());
            return dataResponse;
        } catch (Exception e) {
            e.printStackTrace();
            // Unlike the other calls, this failure message carries the exception text after a
            // colon, so the caller can show the cause.
            baseResponse = baseResponse.fail("-2", "网络错误" + ":" + e.getMessage());
        }
        return baseResponse;
    }

    /**
     * Arrays.asList gives a List<FileTaskData>, which does not match List<Task>, so this call
     * resolves to the Iterable<FileTaskData> overload.
     */
    public static DataResponse<List<FileTaskData>> taskStatus(FileTaskData fileTask) {
        return taskStatus(Arrays.asList(fileTask));
    }

    /**
     * The ids are joined with commas and no spaces: ids 5, 8 and 13 give "5,8,13". The first id
     * goes in bare because the buffer is still empty then. An empty list still posts taskIds as
     * "", and a null element throws before the request, outside the try block.
     */
    public static DataResponse<List<FileTaskData>> taskStatus(List<Task> fileTasks) {
        Map<String, String> param = new HashMap<>();
        param.put("token", CacheUtil.getToken());
        StringBuffer buffer = new StringBuffer();
        for (Task fileTask : fileTasks) {
            if (buffer.length() == 0) {
                buffer.append(fileTask.getId());
            } else {
                buffer.append("," + fileTask.getId());
            }
        }
        param.put("taskIds", buffer.toString());
        DataResponse<List<FileTaskData>> baseResponse = new DataResponse<>();
        try {
            String ret = HttpUtil.post(BASE_URL + URL_TASK_STATUS, param);
            if (TextUtils.isEmpty(ret)) {
                return baseResponse.fail("-1", "请求失败");
            }
            DataResponse<List<FileTaskData>> dataResponse = GsonUtil.fromJson(ret,
                    new TypeToken<DataResponse<List<FileTaskData>>>() {
                    }.getType());
            return dataResponse;
        } catch (Exception e) {
            e.printStackTrace();
            baseResponse = baseResponse.fail("-2", "网络错误");
        }
        return baseResponse;
    }

    /**
     * Same request as the List<Task> overload, built from the ids of FileTaskData items; any
     * Iterable works because the items are only walked once in order.
     */
    public static DataResponse<List<FileTaskData>> taskStatus(Iterable<FileTaskData> fileTasks) {
        Map<String, String> param = new HashMap<>();
        param.put("token", CacheUtil.getToken());
        StringBuffer buffer = new StringBuffer();
        for (FileTaskData fileTask : fileTasks) {
            if (buffer.length() == 0) {
                buffer.append(fileTask.getId());
            } else {
                buffer.append("," + fileTask.getId());
            }
        }
        param.put("taskIds", buffer.toString());
        DataResponse<List<FileTaskData>> baseResponse = new DataResponse<>();
        try {
            String ret = HttpUtil.post(BASE_URL + URL_TASK_STATUS, param);
            if (TextUtils.isEmpty(ret)) {
                return baseResponse.fail("-1", "请求失败");
            }
            DataResponse<List<FileTaskData>> dataResponse = GsonUtil.fromJson(ret,
                    new TypeToken<DataResponse<List<FileTaskData>>>() {
                    }.getType());
            return dataResponse;
        } catch (Exception e) {
            e.printStackTrace();
            baseResponse = baseResponse.fail("-2", "网络错误");
        }
        return baseResponse;
    }

    /**
     * The task's target path may use backslashes; they become forward slashes, so "out\\a.pdf"
     * downloads from BASE_DOWNLOAD_URL + "/out/a.pdf". Only IOException is turned into false; a
     * null target path throws a NullPointerException to the caller.
     */
    public static boolean downloadTaskFile(FileTaskData fileTask, String targetFileName) {
        Map<String, String> param = new HashMap<>();
        String url = BASE_DOWNLOAD_URL + "/" + fileTask.getTargetPath().replace("\\", "/");
        try {
            return HttpUtil.downloadFile(url, targetFileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The remote path is used exactly as given, with no backslash conversion, so it must already
     * use forward slashes and carry no leading "/" if a double slash is to be avoided.
     */
    public static boolean downloadFile(String remoteFile, String localFile) {
        Map<String, String> param = new HashMap<>();
        String url = BASE_DOWNLOAD_URL + "/" + remoteFile;
        try {
            return HttpUtil.downloadFile(url, localFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same URL building as the FileTaskData overload, reading the target path from a stored Task.
     */
    public static boolean downloadTaskFile(Task task, String targetFileName) {
        Map<String, String> param = new HashMap<>();
        String url = BASE_DOWNLOAD_URL + "/" + task.getTargetPath().replace("\\", "/");
        try {
            return HttpUtil.downloadFile(url, targetFileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sends text content with the token; the payload is a single string.
     */
    public static DataResponse<String> exportWord(String content) {
        Map<String, String> param = new HashMap<>();
        param.put("token", CacheUtil.getToken());
        param.put("content", content);
        DataResponse<String> baseResponse = new DataResponse<>();
        try {
            String ret = HttpUtil.post(BASE_URL + URL_EXPORT_WORD, param);
            if (TextUtils.isEmpty(ret)) {
                return baseResponse.fail("-1", "请求失败");
            }
            DataResponse<String> dataResponse = GsonUtil.fromJson(ret,
                    new TypeToken<DataResponse<String>>() {
                    }.getType());
            return dataResponse;
        } catch (Exception e) {
            e.printStackTrace();
            baseResponse = baseResponse.fail("-2", "网络错误");
        }
        return baseResponse;
    }

    /**
     * Same request shape as exportWord, posted to the PDF export endpoint.
     */
    public static DataResponse<String> exportPdf(String content) {
        Map<String, String> param = new HashMap<>();
        param.put("token", CacheUtil.getToken());
        param.put("content", content);
        DataResponse<String> baseResponse = new DataResponse<>();
        try {
            String ret = HttpUtil.post(BASE_URL + URL_EXPORT_PDF, param);
            if (TextUtils.isEmpty(ret)) {
                return baseResponse.fail("-1", "请求失败");
            }
            DataResponse<String> dataResponse = GsonUtil.fromJson(ret,
                    new TypeToken<DataResponse<String>>() {
                    }.getType());
            return dataResponse;
        } catch (Exception e) {
            e.printStackTrace();
            baseResponse = baseResponse.fail("-2", "网络错误");
        }
        return baseResponse;
    }

    /**
     * The whole list is sent as one JSON array string under "content", and the reply is parsed as
     * a list of strings, normally expected in the same order.
     */
    public static DataResponse<List<String>> translate(List<String> content,
                                                       String sourceLanguage,
                                                       String targetLanguage) {
        Map<String, String> param = new HashMap<>();
        param.put("token", CacheUtil.getToken());
        param.put("content", GsonUtil.toJson(content));
        param.put("sourceLanguage", sourceLanguage);
        param.put("targetLanguage", targetLanguage);
        DataResponse<List<String>> baseResponse = new DataResponse<>();
        try {
            String ret = HttpUtil.post(BASE_URL + URL_TRANSLATE, param);
            if (TextUtils.isEmpty(ret)) {
                return baseResponse.fail("-1", "请求失败");
            }
            DataResponse<List<String>> dataResponse = GsonUtil.fromJson(ret,
                    new TypeToken<DataResponse<List<String>>>() {
                    }.getType());
            return dataResponse;
        } catch (Exception e) {
            e.printStackTrace();
            baseResponse = baseResponse.fail("-2", "网络错误");
        }
        return baseResponse;
    }

    /**
     * Each item goes to GT.getInstance().translateText in order. A failing item is replaced with a
     * placeholder string and counted, so the result keeps one entry per input and the indexes stay
     * aligned. A null content list throws before the loop.
     */
    public static DataResponse<List<String>> translateLocal(List<String> content,
                                                            String sourceLanguage,
                                                            String targetLanguage) {
        Map<String, String> param = new HashMap<>();
        param.put("token", CacheUtil.getToken());
        param.put("content", GsonUtil.toJson(content));
        param.put("sourceLanguage", sourceLanguage);
        param.put("targetLanguage", targetLanguage);
        DataResponse<List<String>> baseResponse = new DataResponse<>();
        List<String> result = new ArrayList<>();
        int errCount = 0;
        for (int i = 0; i < content.size(); i++) {
            try {
                result.add(GT.getInstance().translateText(content.get(i), sourceLanguage, targetLanguage));
            } catch (Exception e) {
                result.add("翻译错误");
                errCount++;
            }
        }
        // More than half of the items failed: report the whole translation as failed
        if (errCount > content.size() / 2) {
            baseResponse = baseResponse.fail("100", "翻译出错");
            return baseResponse;
        }
        return baseResponse.success(result);
    }

    /**
     * Calls translateLocal first and calls the server endpoint only when that result does not
     * report ok. A local result that holds placeholder entries but stays under the failure limit
     * is returned without a server retry, provided it reports ok.
     */
    public static DataResponse<List<String>> translateAll(List<String> content,
                                                          String sourceLanguage,
                                                          String targetLanguage) {
        DataResponse<List<String>> dataResponse = translateLocal(content, sourceLanguage, targetLanguage);
        if (!dataResponse.isOk()) {
            dataResponse = translate(content, sourceLanguage, targetLanguage);
        }
        return dataResponse;
    }

    /**
     * Sends the token, title and body, and only checks for success through the shared helper, with
     * no payload.
     */
    public static BaseResponse submitFeedback(String title, String content) {
        Map<String, String> param = new HashMap<>();
        param.put("token", CacheUtil.getToken());
        param.put("title", title);
        param.put("content", content);
        return postForBaseResponse(URL_SUBMIT_FEEDBACK, param);
    }

    /**
     * The argument is sent under the key "payorderno", the same key orderStatus uses. The reply
     * lists the user's products after recovery, and failures are logged with Log.e like the early
     * calls.
     */
    public static DataResponse<List<UserProduct>> recoverVip(String paymentorderno) {
        Map<String, String> param = new HashMap<>();
        param.put("token", CacheUtil.getToken());
        param.put("payorderno", paymentorderno);
        DataResponse<List<UserProduct>> baseResponse = new DataResponse<>();
        try {
            String ret = HttpUtil.post(BASE_URL + URL_RECOVER_VIP, param);
            if (TextUtils.isEmpty(ret)) {
                return baseResponse.fail("-1", "请求失败");
            }
            DataResponse<List<UserProduct>> dataResponse = GsonUtil.fromJson(ret,
                    new TypeToken<DataResponse<List<UserProduct>>>() {
                    }.getType());
            return dataResponse;
        } catch (Exception e) {
            Log.e("http", e.getMessage(), e);
            baseResponse = baseResponse.fail("-2", "网络错误");
        }
        return baseResponse;
    }
}
