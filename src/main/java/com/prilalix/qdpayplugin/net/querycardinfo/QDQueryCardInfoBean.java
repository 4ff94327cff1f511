/*
 * Holds a card-info result: card type and bank name as strings plus a JSONArray rate list, which
 * QDQueryCardInfoResponse sets on every parse, to an empty array when the reply has none.
 */
package com.prilalix.qdpayplugin.net.querycardinfo;
import com.prilalix.beans.QDBean;

import org.json.JSONArray;

public class QDQueryCardInfoBean extends QDBean {
	private String cardtype = "";
	private String bankname = "";
	/**
	 * Null until parsed; after a QDQueryCardInfoResponse parse it is never null.
	 */
	private JSONArray ratelist;

	public String getCardtype() {
		return cardtype;
	}

	public void setCardtype(String cardtype) {
		this.cardtype = cardtype;
	}

	public String getBankname() {
		return bankname;
	}

	public void setBankname(String bankname) {
		this.bankname = bankname;
	}

	public JSONArray getRatelist() {
		return ratelist;
	}

	public void setRatelist(JSONArray ratelist) {
		this.ratelist = ratelist;
	}

}
