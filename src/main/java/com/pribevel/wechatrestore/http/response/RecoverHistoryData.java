package com.pribevel.wechatrestore.http.response;

/**
 * One entry of the purchase ticker: who, what, and when (epoch milliseconds).
 */
public class RecoverHistoryData {
    private String contactPhone;
    private String recoverDesc;
    /**
     * Already in milliseconds, so it goes to new Date(time) without multiplying by 1000.
     */
    private long time;

    public String getContactPhone() {
        return contactPhone;
    }

    public String getRecoverDesc() {
        return recoverDesc;
    }

    public long getTime() {
        return time;
    }
}
