/*
 * Holds a consume reply as string properties on top of QDBean's return code and description, with
 * no logic beyond get and set.
 */
package com.prilalix.qdpayplugin.net.consume;
import com.prilalix.beans.QDBean;

public class QDConsumeBean extends QDBean {
	/**
	 * Every field defaults to "", so a getter yields an empty string, not null, unless a setter
	 * was given null.
	 */
	private String pbcclientgid = "";
	private String apporderid = "";
	private String sucflag = "";
	private String cardno = "";
	private String cardtype = "";
	private String bankcardname = "";
	/**
	 * Stored as text, with no date parsing.
	 */
	private String modifytime = "";
	private String remark = "";
	/**
	 * Kept as text; an unset amount reads as "", so callers parse it and handle empty before any
	 * arithmetic.
	 */
	private String paymoney = "";
	/**
	 * remark1 to remark4 are independent slots with the same accessor pattern as remark; nothing
	 * here ties them together or to remark.
	 */
	private String remark1 = "";
	private String remark2 = "";
	private String remark3 = "";
	private String remark4 = "";

	public String getPbcclientgid() {
		return pbcclientgid;
	}

	public void setPbcclientgid(String pbcclientgid) {
		this.pbcclientgid = pbcclientgid;
	}

	public String getApporderid() {
		return apporderid;
	}

	public void setApporderid(String apporderid) {
		this.apporderid = apporderid;
	}

	public String getSucflag() {
		return sucflag;
	}

	public void setSucflag(String sucflag) {
		this.sucflag = sucflag;
	}

	public String getCardno() {
		return cardno;
	}

	public void setCardno(String cardno) {
		this.cardno = cardno;
	}

	public String getCardtype() {
		return cardtype;
	}

	public void setCardtype(String cardtype) {
		this.cardtype = cardtype;
	}

	public String getBankcardname() {
		return bankcardname;
	}

	public void setBankcardname(String bankcardname) {
		this.bankcardname = bankcardname;
	}

	public String getModifytime() {
		return modifytime;
	}

	public void setModifytime(String modifytime) {
		this.modifytime = modifytime;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getPaymoney() {
		return paymoney;
	}

	public void setPaymoney(String paymoney) {
		this.paymoney = paymoney;
	}

	public String getRemark1() {
		return remark1;
	}

	public void setRemark1(String remark1) {
		this.remark1 = remark1;
	}

	public String getRemark2() {
		return remark2;
	}

	public void setRemark2(String remark2) {
		this.remark2 = remark2;
	}

	public String getRemark3() {
		return remark3;
	}

	public void setRemark3(String remark3) {
		this.remark3 = remark3;
	}

	public String getRemark4() {
		return remark4;
	}

	public void setRemark4(String remark4) {
		this.remark4 = remark4;
	}

}
