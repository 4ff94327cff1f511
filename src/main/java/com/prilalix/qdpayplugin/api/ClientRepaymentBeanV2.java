/*
 * The caller's agent repayment request, passed as the Serializable "request" extra and stored in
 * the session when the extra is of this class. The string fields start as "", while the two
 * amounts are doubles that start at 0.0.
 */
package com.prilalix.qdpayplugin.api;
/** The caller's agent repayment (608) request. */
public class ClientRepaymentBeanV2 implements java.io.Serializable {
	private String displayInfo = "";
	private String addInfo = "";
	private String backUrl = "";
	/**
	 * Copied into QDPayPluginApp's appSign in onCreate when the request is of this class.
	 */
	private String appSign = "";
	private String agentNo = "";
	/** The order the confirm page creates. */
	private String appOrderid = "";
	private String payeePhone = "";
	private String payerPhone = "";
	/**
	 * Both amounts are primitive doubles, so an unset amount reads as 0.0, not as empty.
	 */
	private double transferMoney;
	private double payMoney;
	/**
	 * The payee's card, name and bank name are carried as the caller set them.
	 */
	private String payeeCardno = "";
	private String payeeName = "";
	private String payeeBankname = "";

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

	public String getAgentNo() {
		return agentNo;
	}

	public void setAgentNo(String agentNo) {
		this.agentNo = agentNo;
	}

	public String getPayeePhone() {
		return payeePhone;
	}

	public void setPayeePhone(String payeePhone) {
		this.payeePhone = payeePhone;
	}

	public String getPayerPhone() {
		return payerPhone;
	}

	public void setPayerPhone(String payerPhone) {
		this.payerPhone = payerPhone;
	}

	public double getTransferMoney() {
		return transferMoney;
	}

	public void setTransferMoney(double transferMoney) {
		this.transferMoney = transferMoney;
	}

	public double getPayMoney() {
		return payMoney;
	}

	public void setPayMoney(double payMoney) {
		this.payMoney = payMoney;
	}

	public String getPayeeCardno() {
		return payeeCardno;
	}

	public void setPayeeCardno(String payeeCardno) {
		this.payeeCardno = payeeCardno;
	}

	public String getPayeeName() {
		return payeeName;
	}

	public void setPayeeName(String payeeName) {
		this.payeeName = payeeName;
	}

	public String getPayeeBankname() {
		return payeeBankname;
	}

	public void setPayeeBankname(String payeeBankname) {
		this.payeeBankname = payeeBankname;
	}


	/**
	 * Read and written like any other field; it starts as "" until set.
	 */
	public String getAppOrderid() {
		return appOrderid;
	}

	public void setAppOrderid(String appOrderid) {
		this.appOrderid = appOrderid;
	}
}
