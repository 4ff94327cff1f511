/*
 * Fills a bean from reply JSON; QDNetResponse.parse calls parseJSON, then getBean.
 */
package com.prilalix.net.json;

import com.prilalix.beans.QDBean;

import org.json.JSONObject;

public interface QDJsonParser {
	void parseJSON(JSONObject jsonObject);

	QDBean getBean();
}
