/*
 * Holds a transaction-verify result as strings plus a JSONArray problem list;
 * QDtransactionVerifyResponse sets each field from one reply key.
 */
package com.prilalix.qdpayplugin.net.transactionverify;
import com.prilalix.beans.QDBean;

import org.json.JSONArray;

public class QDtransactionVerifyBean extends QDBean {
	private String limit_totle = "";
	private String limit_content = "";
	private String answer_data = "";
	private String realname_money = "";
	private String realname_orderid = "";
	private JSONArray problem_list;

	public String getLimit_totle() {
		return limit_totle;
	}

	public void setLimit_totle(String limit_totle) {
		this.limit_totle = limit_totle;
	}

	public String getLimit_content() {
		return limit_content;
	}

	public void setLimit_content(String limit_content) {
		this.limit_content = limit_content;
	}

	public String getAnswer_data() {
		return answer_data;
	}

	public void setAnswer_data(String answer_data) {
		this.answer_data = answer_data;
	}

	public String getRealname_money() {
		return realname_money;
	}

	public void setRealname_money(String realname_money) {
		this.realname_money = realname_money;
	}

	public String getRealname_orderid() {
		return realname_orderid;
	}

	public void setRealname_orderid(String realname_orderid) {
		this.realname_orderid = realname_orderid;
	}

	public JSONArray getProblem_list() {
		return problem_list;
	}

	public void setProblem_list(JSONArray problem_list) {
		this.problem_list = problem_list;
	}

}
