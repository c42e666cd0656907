package com.pribevel.wechatrestore.http;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Client of the outside translation service used for on-device translation. The service URL is the
 * system property "gt.url". It takes the form fields q (text), sl (source language) and tl (target
 * language) and answers with the translated text as the plain body.
 */
public class GT {
    private static final String DEFAULT_URL = "https://translate.service.example/translate";
    private static final GT INSTANCE = new GT();

    private GT() {
    }

    public static GT getInstance() {
        return INSTANCE;
    }

    /**
     * Translates text from src to dst; an empty text is returned as it is. Throws when the request
     * fails or the answer is empty.
     */
    public String translateText(String text, String src, String dst) throws Exception {
        // Null or "" comes back unchanged and no request is made.
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        Map<String, String> param = new HashMap<>();
        param.put("q", text);
        param.put("sl", src);
        param.put("tl", dst);
        // The property is read on every call, so changing it takes effect on the next translation.
        String ret = HttpUtil.post(System.getProperty("gt.url", DEFAULT_URL), param);
        // An empty body counts as a failure, so a non-empty text never yields "".
        if (TextUtils.isEmpty(ret)) {
            throw new Exception("翻译结果为空");
        }
        return ret;
    }
}
