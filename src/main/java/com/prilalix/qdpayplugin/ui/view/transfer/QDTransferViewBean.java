/*
 * Carries the transfer form's values as strings, each with a getter and a setter, and does no
 * parsing, checking or conversion. Each field starts as "", so reading a field before it is
 * written yields an empty string, never null. A setter keeps exactly what it receives, null
 * included. Unlike the repayment bean, it has payplugin_transfer, rishengyufukuanedu and
 * yueshengyufukuanedu in place of apporderID and payName.
 */
package com.prilalix.qdpayplugin.ui.view.transfer;
/** What the transfer form collected. */
public class QDTransferViewBean {
	/**
	 * Amounts stay as text; this class neither converts units nor checks that a value is numeric.
	 */
	private String paymoney = "";
	private String payeePhone = "";
	private String payerPhone = "";
	private String transfermoney = "";// in fen, as FormatMoney.getChangeAmt reads it
	private String payeeCardno = "";
	private String payeename = "";
	private String payeeBankName = "";
	private String payplugin_transfer = "";
	/**
	 * Kept apart from paymoney and transfermoney; nothing here computes one from the others.
	 */
	private String handlingmoney = "";
	/**
	 * rishengyufukuanedu and yueshengyufukuanedu are plain strings too, with no relation between
	 * them enforced here.
	 */
	private String rishengyufukuanedu = "";
	private String yueshengyufukuanedu = "";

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

	public String getPayplugin_transfer() {
		return payplugin_transfer;
	}

	public void setPayplugin_transfer(String payplugin_transfer) {
		this.payplugin_transfer = payplugin_transfer;
	}

	public String getHandlingmoney() {
		return handlingmoney;
	}

	public void setHandlingmoney(String handlingmoney) {
		this.handlingmoney = handlingmoney;
	}

	public String getRishengyufukuanedu() {
		return rishengyufukuanedu;
	}

	public void setRishengyufukuanedu(String rishengyufukuanedu) {
		this.rishengyufukuanedu = rishengyufukuanedu;
	}

	public String getYueshengyufukuanedu() {
		return yueshengyufukuanedu;
	}

	public void setYueshengyufukuanedu(String yueshengyufukuanedu) {
		this.yueshengyufukuanedu = yueshengyufukuanedu;
	}

}
