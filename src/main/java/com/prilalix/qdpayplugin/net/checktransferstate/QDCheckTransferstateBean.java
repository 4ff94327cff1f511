/*
 * Holds a transfer-state query result as strings; QDCheckTransferstateResphonse sets every field
 * from one reply key each. Amounts and times stay as text, exactly as the reply gave them.
 */
package com.prilalix.qdpayplugin.net.checktransferstate;
import com.prilalix.beans.QDBean;

public class QDCheckTransferstateBean extends QDBean {
	private String sucflag = "";
	private String transfermoney = "";
	/**
	 * payeename, payeecardno, payeecardname and payeecardtype hold the receiving side's details.
	 */
	private String payeename = "";
	private String payeecardno = "";
	private String payeecardname = "";
	private String apporderid = "";
	private String paymoney = "";
	private String payeecardtype = "";
	private String cardtype = "";
	private String cardno = "";
	private String bankname = "";
	private String handlingmoney = "";
	private String modifytime = "";
	private String msg = "";
	private String transagent = "";
	private String transagentNo = "";
	private String remark = "";

	public String getSucflag() {
		return sucflag;
	}

	public void setSucflag(String sucflag) {
		this.sucflag = sucflag;
	}

	public String getTransfermoney() {
		return transfermoney;
	}

	public void setTransfermoney(String transfermoney) {
		this.transfermoney = transfermoney;
	}

	public String getPayeename() {
		return payeename;
	}

	public void setPayeename(String payeename) {
		this.payeename = payeename;
	}

	public String getPayeecardno() {
		return payeecardno;
	}

	public void setPayeecardno(String payeecardno) {
		this.payeecardno = payeecardno;
	}

	public String getPayeecardname() {
		return payeecardname;
	}

	public void setPayeecardname(String payeecardname) {
		this.payeecardname = payeecardname;
	}

	public String getApporderid() {
		return apporderid;
	}

	public void setApporderid(String apporderid) {
		this.apporderid = apporderid;
	}

	public String getPaymoney() {
		return paymoney;
	}

	public void setPaymoney(String paymoney) {
		this.paymoney = paymoney;
	}

	public String getPayeecardtype() {
		return payeecardtype;
	}

	public void setPayeecardtype(String payeecardtype) {
		this.payeecardtype = payeecardtype;
	}

	public String getCardtype() {
		return cardtype;
	}

	public void setCardtype(String cardtype) {
		this.cardtype = cardtype;
	}

	public String getCardno() {
		return cardno;
	}

	public void setCardno(String cardno) {
		this.cardno = cardno;
	}

	public String getBankname() {
		return bankname;
	}

	public void setBankname(String bankname) {
		this.bankname = bankname;
	}

	public String getHandlingmoney() {
		return handlingmoney;
	}

	public void setHandlingmoney(String handlingmoney) {
		this.handlingmoney = handlingmoney;
	}

	public String getModifytime() {
		return modifytime;
	}

	public void setModifytime(String modifytime) {
		this.modifytime = modifytime;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getTransagent() {
		return transagent;
	}

	public void setTransagent(String transagent) {
		this.transagent = transagent;
	}

	public String getTransagentNo() {
		return transagentNo;
	}

	public void setTransagentNo(String transagentNo) {
		this.transagentNo = transagentNo;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

}
