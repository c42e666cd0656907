package com.pribevel.wechatrestore.http.response;

import java.util.Map;

/**
 * The result map of the Alipay SDK's payV2. resultStatus "9000" means paid, "6001" cancelled by
 * the user, "6002" a network error.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        // With a null map both fields stay null, so compare in the form
        // "9000".equals(getResultStatus()).
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
