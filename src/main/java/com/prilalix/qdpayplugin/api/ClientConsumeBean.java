/*
 * The caller's sale request, sent to QDPayPluginActivity as the Serializable "request" extra. It
 * is stored in the session when the extra is of this class, which is checked before reqType is
 * used. Every string field starts as "" and showDialog starts false, so a caller that sets nothing
 * still gives non-null values.
 */
package com.prilalix.qdpayplugin.api;
/** The caller's sale (601, 611) request. */
public class ClientConsumeBean implements java.io.Serializable {
	private String displayInfo = "";
	private String addInfo = "";
	/**
	 * onCreate copies this into QDPayPluginApp's appSign when the request is of this class.
	 */
	private String appSign = "";
	/**
	 * Starts as ""; any value is whatever the caller set before sending the bean.
	 */
	private String appOrderid = "";
	/**
	 * The payee fields from here to payeeSign form one group, and the payer fields after them
	 * mirror it field for field.
	 */
	private String payeeNo = "";
	private String payeeName = "";
	private String payeePhone = "";
	private String payeeEmail = "";
	private String payeeSign = "";
	private String payerNo = "";
	private String payerName = "";
	private String payerPhone = "";
	private String payerEmail = "";
	private String payerSign = "";
	/**
	 * Lower-case backurl here, unlike backUrl in the repayment beans.
	 */
	private String backurl = "";
	/**
	 * A primitive boolean, so it is false unless the caller sets it.
	 */
	private boolean showDialog;

	public String getDisplayInfo() {
		return displayInfo;
	}

	public void setDisplayInfo(String displayInfo) {
		this.displayInfo = displayInfo;
	}

	public String getAddInfo() {
		return addInfo;
	}

	public void setAddInfo(String addInfo) {
		this.addInfo = addInfo;
	}

	public String getAppSign() {
		return appSign;
	}

	public void setAppSign(String appSign) {
		this.appSign = appSign;
	}

	public String getAppOrderid() {
		return appOrderid;
	}

	public void setAppOrderid(String appOrderid) {
		this.appOrderid = appOrderid;
	}

	public String getPayeeNo() {
		return payeeNo;
	}

	public void setPayeeNo(String payeeNo) {
		this.payeeNo = payeeNo;
	}

	public String getPayeeName() {
		return payeeName;
	}

	public void setPayeeName(String payeeName) {
		this.payeeName = payeeName;
	}

	public String getPayeePhone() {
		return payeePhone;
	}

	public void setPayeePhone(String payeePhone) {
		this.payeePhone = payeePhone;
	}

	public String getPayeeEmail() {
		return payeeEmail;
	}

	public void setPayeeEmail(String payeeEmail) {
		this.payeeEmail = payeeEmail;
	}

	public String getPayeeSign() {
		return payeeSign;
	}

	public void setPayeeSign(String payeeSign) {
		this.payeeSign = payeeSign;
	}

	public String getPayerNo() {
		return payerNo;
	}

	public void setPayerNo(String payerNo) {
		this.payerNo = payerNo;
	}

	public String getPayerName() {
		return payerName;
	}

	public void setPayerName(String payerName) {
		this.payerName = payerName;
	}

	public String getPayerPhone() {
		return payerPhone;
	}

	public void setPayerPhone(String payerPhone) {
		this.payerPhone = payerPhone;
	}

	public String getPayerEmail() {
		return payerEmail;
	}

	public void setPayerEmail(String payerEmail) {
		this.payerEmail = payerEmail;
	}

	public String getPayerSign() {
		return payerSign;
	}

	public void setPayerSign(String payerSign) {
		this.payerSign = payerSign;
	}

	public String getBackurl() {
		return backurl;
	}

	public void setBackurl(String backurl) {
		this.backurl = backurl;
	}

	public boolean isShowDialog() {
		return showDialog;
	}

	public void setShowDialog(boolean showDialog) {
		this.showDialog = showDialog;
	}

}
