// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk:alipaysdk-android): the served SDK calls
// Alipay's own servers, which tests must not reach. Only what this app calls. No money moves, so
// every payment answers unpaid; the app then asks its server for the order's state.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * Pays an order string; answers as the SDK does for an order left unpaid: resultStatus
     * "4000" (订单支付失败), an empty result and a memo.
     */
    public synchronized Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        // orderInfo is ignored; the SDK opens Alipay's checkout.
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("result", "");
        result.put("memo", "订单支付失败");
        return result;
    }
}
