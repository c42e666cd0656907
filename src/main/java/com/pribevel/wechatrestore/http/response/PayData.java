package com.pribevel.wechatrestore.http.response;

/**
 * A created payment order: its number and the order for the pay SDK, which is the Alipay order
 * string or, for WeChat, the JSON of a WxPayAppOrderResult.
 */
public class PayData {
    private String payorderno;
    /**
     * Passed unchanged to the pay SDK. Its format depends on the platform the order was made for.
     */
    private String payorder;

    public String getPayorderno() {
        return payorderno;
    }

    public String getPayorder() {
        return payorder;
    }
}
