/*
 * Holds the repayment form's values as plain strings, each with a getter and a setter and no
 * checks or conversion between them. Every field starts as an empty string, so a getter called
 * before its setter returns "" rather than null. A setter stores exactly what it is given, null
 * included.
 */
package com.prilalix.qdpayplugin.ui.view.repayment;
/** What the repayment form collected. */
public class QDRepaymentViewBean {
	/**
	 * Amounts are kept as text like every other field here; nothing in this class parses, rounds
	 * or validates them.
	 */
	private String paymoney = "";
	private String payeePhone = "";
	private String payerPhone = "";
	private String transfermoney = "";// in fen, as FormatMoney.getChangeAmt reads it
	private String payeeCardno = "";
	private String payeename = "";
	private String payeeBankName = "";
	private String apporderID = "";
	private String payName = "";
	/**
	 * Stored separately from paymoney and transfermoney; nothing here derives one of these amounts
	 * from the others.
	 */
	private String handlingmoney = "";

	public String getPaymoney() {
		return paymoney;
	}

	public void setPaymoney(String paymoney) {
		this.paymoney = paymoney;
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

	public String getTransfermoney() {
		return transfermoney;
	}

	public void setTransfermoney(String transfermoney) {
		this.transfermoney = transfermoney;
	}

	public String getPayeeCardno() {
		return payeeCardno;
	}

	public void setPayeeCardno(String payeeCardno) {
		this.payeeCardno = payeeCardno;
	}

	public String getPayeename() {
		return payeename;
	}

	public void setPayeename(String payeename) {
		this.payeename = payeename;
	}

	public String getPayeeBankName() {
		return payeeBankName;
	}

	public void setPayeeBankName(String payeeBankName) {
		this.payeeBankName = payeeBankName;
	}

	public String getApporderID() {
		return apporderID;
	}

	public void setApporderID(String apporderID) {
		this.apporderID = apporderID;
	}

	public String getPayName() {
		return payName;
	}

	public void setPayName(String payName) {
		this.payName = payName;
	}

	public String getHandlingmoney() {
		return handlingmoney;
	}

	public void setHandlingmoney(String handlingmoney) {
		this.handlingmoney = handlingmoney;
	}

}
