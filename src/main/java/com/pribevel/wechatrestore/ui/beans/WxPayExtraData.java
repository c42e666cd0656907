/*
 * Holds the order number, product name and price of one payment. Each setter returns the same
 * instance so calls can be chained, and a successful WxPayResultEvent carries one of these.
 */
package com.pribevel.wechatrestore.ui.beans;

public class WxPayExtraData {
    private String payOrderNo;

    private String productName;

    /**
     * Kept as a float exactly as passed in. No rounding or currency handling happens in this
     * class.
     */
    private float price;

    public WxPayExtraData(String payOrderNo, String productName, float price) {
        super();
        this.payOrderNo = payOrderNo;
        this.productName = productName;
        this.price = price;
    }

    public String getPayOrderNo() {
        return payOrderNo;
    }

    public WxPayExtraData setPayOrderNo(String payOrderNo) {
        this.payOrderNo = payOrderNo;
        return this;
    }

    public String getProductName() {
        return productName;
    }

    public WxPayExtraData setProductName(String productName) {
        this.productName = productName;
        return this;
    }

    public float getPrice() {
        return price;
    }

    public WxPayExtraData setPrice(float price) {
        this.price = price;
        return this;
    }
}
