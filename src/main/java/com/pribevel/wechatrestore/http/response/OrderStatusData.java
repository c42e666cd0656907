package com.pribevel.wechatrestore.http.response;

/**
 * Status of a payment order; paystate is a PayStateEnum number.
 */
public class OrderStatusData {
    /**
     * Map it with PayStateEnum.valueOfStateNo, which returns null for a number it does not know.
     */
    private int paystate;

    public int getPaystate() {
        return paystate;
    }
}
