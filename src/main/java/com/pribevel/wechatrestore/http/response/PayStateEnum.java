package com.pribevel.wechatrestore.http.response;

/**
 * Payment states of an order as the server numbers them.
 */
public enum PayStateEnum {
    /**
     * The numbers are the server's. Changing one breaks valueOfStateNo for orders the server
     * reports.
     */
    PAY_STATE_UNPAID(0, "待支付"),
    PAY_STATE_SUCCESS(1, "支付成功"),
    PAY_STATE_CLOSE(2, "订单已关闭");

    private final int payStateNo;
    private final String payStateDesc;

    PayStateEnum(int payStateNo, String payStateDesc) {
        this.payStateNo = payStateNo;
        this.payStateDesc = payStateDesc;
    }

    public int getPayStateNo() {
        return payStateNo;
    }

    public String getPayStateDesc() {
        return payStateDesc;
    }

    /**
     * The state with the given number, or null when there is none.
     */
    public static PayStateEnum valueOfStateNo(int payStateNo) {
        // A linear scan over the three states. Any other number, such as 3, returns null, which
        // callers must handle.
        for (PayStateEnum state : values()) {
            if (state.payStateNo == payStateNo) {
                return state;
            }
        }
        return null;
    }
}
