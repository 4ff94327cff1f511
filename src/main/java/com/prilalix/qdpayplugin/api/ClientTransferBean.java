/*
 * Carries a caller's transfer request as serializable string properties for display text, extra
 * info, a return address, signing, the order, the payee and the agent; getters return what setters
 * stored and nothing is validated or transformed.
 */
package com.prilalix.qdpayplugin.api;
/** The caller's transfer (604) request. */
public class ClientTransferBean implements java.io.Serializable {
	/**
	 * All fields default to "", so a read before any set yields an empty string, not null.
	 */
	private String displayInfo = "";
	private String addInfo = "";
	/**
	 * Stored as given; nothing here checks that it is a well-formed address.
	 */
	private String backUrl = "";
	private String appSign = "";
	private String appOrderid = "";
	private String payeeNo = "";
	private String payeeSign = "";
	private String agentName = "";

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

	public String getBackUrl() {
		return backUrl;
	}

	public void setBackUrl(String backUrl) {
		this.backUrl = backUrl;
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

	public String getPayeeSign() {
		return payeeSign;
	}

	public void setPayeeSign(String payeeSign) {
		this.payeeSign = payeeSign;
	}

	public String getAgentName() {
		return agentName;
	}

	public void setAgentName(String agentName) {
		this.agentName = agentName;
	}

}
