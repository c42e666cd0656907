package com.pribevel.wechatrestore.http.response;

/**
 * Payment platforms; the code is sent to the server as payplatformno.
 */
public enum PayEnum {
    /**
     * These numbers are what the server expects. Keep them when reordering or renaming.
     */
    ALIPAY(1),
    WEIXINPAY(2);

    private final int paycode;

    PayEnum(int paycode) {
        this.paycode = paycode;
    }

    public int getPaycode() {
        return paycode;
    }
}
