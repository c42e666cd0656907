package com.pribevel.wechatrestore.http.response;

/**
 * A product the user owns. expireTime is in epoch milliseconds and matters only when limitTime is
 * set.
 */
public class UserProduct {
    private int productTypeNo;
    private boolean valid;
    private boolean limitTime;
    /**
     * A boxed Long that may be null, so check limitTime before unboxing it.
     */
    private Long expireTime;

    public int getProductTypeNo() {
        return productTypeNo;
    }

    public boolean isValid() {
        return valid;
    }

    public boolean isLimitTime() {
        return limitTime;
    }

    public Long getExpireTime() {
        return expireTime;
    }
}
