/*
 * Holds a card-balance query result as strings next to QDBean's code and description;
 * QDQueryBalanceResponse fills each field from one reply key.
 */
package com.prilalix.qdpayplugin.net.querybalance;
import com.prilalix.beans.QDBean;

public class QDQueryBalanceBean extends QDBean {
	private String cardno = "";
	private String cardbalance = "";
	private String remark = "";
	private String cardType = "";
	private String searchDate = "";
	private String bankName = "";

	public String getCardno() {
		return cardno;
	}

	public void setCardno(String cardno) {
		this.cardno = cardno;
	}

	public String getCardbalance() {
		return cardbalance;
	}

	public void setCardbalance(String cardbalance) {
		this.cardbalance = cardbalance;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getSearchDate() {
		return searchDate;
	}

	public void setSearchDate(String searchDate) {
		this.searchDate = searchDate;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

}
