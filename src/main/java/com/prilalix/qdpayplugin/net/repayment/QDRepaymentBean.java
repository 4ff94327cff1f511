package com.prilalix.qdpayplugin.net.repayment;
import com.prilalix.beans.QDBean;

public class QDRepaymentBean extends QDBean {
	private String msg = "";
	private String sucflag = "";
	private String transagent = "";
	private String transagentNo = "";
	private String remark = "";
	private String payeebankname = "";
	private String payeecardno = "";
	private String payeename = "";
	private String payeecardtype = "";
	private String payercardno = "";
	private String payerbankname = "";
	private String payercardtype = "";
	private String transfermoney = "";
	private String paymoney = "";
	private String handlingmoney = "";
	private String apporderid = "";
	private String inserttime = "";

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getSucflag() {
		return sucflag;
	}

	public void setSucflag(String sucflag) {
		this.sucflag = sucflag;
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

	public String getPayeebankname() {
		return payeebankname;
	}

	public void setPayeebankname(String payeebankname) {
		this.payeebankname = payeebankname;
	}

	public String getPayeecardno() {
		return payeecardno;
	}

	public void setPayeecardno(String payeecardno) {
		this.payeecardno = payeecardno;
	}

	public String getPayeename() {
		return payeename;
	}

	public void setPayeename(String payeename) {
		this.payeename = payeename;
	}

	public String getPayeecardtype() {
		return payeecardtype;
	}

	public void setPayeecardtype(String payeecardtype) {
		this.payeecardtype = payeecardtype;
	}

	public String getPayercardno() {
		return payercardno;
	}

	public void setPayercardno(String payercardno) {
		this.payercardno = payercardno;
	}

	public String getPayerbankname() {
		return payerbankname;
	}

	public void setPayerbankname(String payerbankname) {
		this.payerbankname = payerbankname;
	}

	public String getPayercardtype() {
		return payercardtype;
	}

	public void setPayercardtype(String payercardtype) {
		this.payercardtype = payercardtype;
	}

	public String getTransfermoney() {
		return transfermoney;
	}

	public void setTransfermoney(String transfermoney) {
		this.transfermoney = transfermoney;
	}

	public String getPaymoney() {
		return paymoney;
	}

	public void setPaymoney(String paymoney) {
		this.paymoney = paymoney;
	}

	public String getHandlingmoney() {
		return handlingmoney;
	}

	public void setHandlingmoney(String handlingmoney) {
		this.handlingmoney = handlingmoney;
	}

	public String getApporderid() {
		return apporderid;
	}

	public void setApporderid(String apporderid) {
		this.apporderid = apporderid;
	}

	public String getInserttime() {
		return inserttime;
	}

	public void setInserttime(String inserttime) {
		this.inserttime = inserttime;
	}

}
