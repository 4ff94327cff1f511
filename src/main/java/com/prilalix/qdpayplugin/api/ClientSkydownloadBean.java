/*
 * Carries a caller's bind-card request as serializable string properties with no logic of its own,
 * so each getter returns exactly what its setter last stored. Nothing here checks that any value
 * is filled in or well formed.
 */
package com.prilalix.qdpayplugin.api;
/** The caller's bind-card (603) request. */
public class ClientSkydownloadBean implements java.io.Serializable {
	/**
	 * Every field starts as the empty string, so a getter returns "" rather than null until a
	 * setter runs; a setter given null stores null.
	 */
	private String displayInfo = "";
	private String addInfo = "";
	private String appSign = "";
	private String serialnumber = "";
	private String payeeno = "";
	private String payeename = "";
	private String payeephone = "";
	private String payeeemail = "";
	/**
	 * The payee's number, name, phone, email and signature are separate strings stored as given,
	 * with no format check.
	 */
	private String payeesign = "";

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

	public String getSerialnumber() {
		return serialnumber;
	}

	public void setSerialnumber(String serialnumber) {
		this.serialnumber = serialnumber;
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

}
