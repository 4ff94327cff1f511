package com.prilalix.beans;

import org.json.JSONObject;

/**
 * Base of every reply bean: return code, description and the server's JSON as received.
 */
public class QDBean {
	private String returnCode = "";
	private String desc = "";
	private JSONObject serverJSON;

	public String getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(String returnCode) {
		this.returnCode = returnCode;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public JSONObject getServerJSON() {
		return serverJSON;
	}

	public void setServerJSON(JSONObject serverJSON) {
		this.serverJSON = serverJSON;
	}
}
