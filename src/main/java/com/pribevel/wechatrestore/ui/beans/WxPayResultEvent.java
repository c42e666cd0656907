/*
 * Carries the outcome of one payment. ok() builds a success event that holds the payment's
 * WxPayExtraData, and fail() builds a failure that holds only a message. So errorMsg stays null on
 * success and payExtraData stays null on failure, and readers should check isSuccess() before
 * using either field.
 */
package com.pribevel.wechatrestore.ui.beans;

public class WxPayResultEvent {

	private boolean success;


	private String errorMsg;
	
	private WxPayExtraData payExtraData;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}



	public WxPayExtraData getPayExtraData() {
		return payExtraData;
	}

	public void setPayExtraData(WxPayExtraData payExtraData) {
		this.payExtraData = payExtraData;
	}

	public static WxPayResultEvent ok(WxPayExtraData payExtraData) {
		WxPayResultEvent r = new WxPayResultEvent();
		r.setSuccess(true);
		r.setPayExtraData(payExtraData);
		return r;
	}

	public static WxPayResultEvent fail(String errMsg) {
		WxPayResultEvent r = new WxPayResultEvent();
		r.setSuccess(false);
		
		r.setErrorMsg(errMsg);
		return r;
	}
}
