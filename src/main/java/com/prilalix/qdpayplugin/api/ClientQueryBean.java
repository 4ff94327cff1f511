/*
 * The caller's balance request, passed as the Serializable "request" extra and stored in the
 * session when the extra is of this class. All fields are strings that start as "".
 */
package com.prilalix.qdpayplugin.api;
/** The caller's balance (602) request. */
public class ClientQueryBean implements java.io.Serializable {
	private String displayInfo = "";
	private String addInfo = "";
	/**
	 * Copied into QDPayPluginApp's appSign in onCreate when the request is of this class.
	 */
	private String appSign = "";
	/**
	 * Unlike ClientConsumeBean, the payee field names here are all lower case, such as payeeno and
	 * payeename.
	 */
	private String payeeno = "";
	private String payeename = "";
	private String payeephone = "";
	private String payeeemail = "";
	private String payeesign = "";
	/**
	 * fanhuibeizhu2 and fanhuibeizhu3 are plain strings kept as set.
	 */
	private String fanhuibeizhu2 = "";
	private String fanhuibeizhu3 = "";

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

	public String getPayeeno() {
		return payeeno;
	}

	public void setPayeeno(String payeeno) {
		this.payeeno = payeeno;
	}

	public String getPayeename() {
		return payeename;
	}

	public void setPayeename(String payeename) {
		this.payeename = payeename;
	}

	public String getPayeephone() {
		return payeephone;
	}

	public void setPayeephone(String payeephone) {
		this.payeephone = payeephone;
	}

	public String getPayeeemail() {
		return payeeemail;
	}

	public void setPayeeemail(String payeeemail) {
		this.payeeemail = payeeemail;
	}

	public String getPayeesign() {
		return payeesign;
	}

	public void setPayeesign(String payeesign) {
		this.payeesign = payeesign;
	}

	public String getFanhuibeizhu2() {
		return fanhuibeizhu2;
	}

	public void setFanhuibeizhu2(String fanhuibeizhu2) {
		this.fanhuibeizhu2 = fanhuibeizhu2;
	}

	public String getFanhuibeizhu3() {
		return fanhuibeizhu3;
	}

	public void setFanhuibeizhu3(String fanhuibeizhu3) {
		this.fanhuibeizhu3 = fanhuibeizhu3;
	}

}
