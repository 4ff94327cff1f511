/*
 * Parses the signature-upload reply into a QDUsersignBean, keeping only the return code and
 * description; a missing key reads as "".
 */
package com.prilalix.qdpayplugin.net.usersign;

import com.prilalix.beans.QDBean;
import com.prilalix.net.QDNetRequest;
import com.prilalix.net.QDNetResponse;
import com.prilalix.net.json.QDJsonParser;
import com.prilalix.qdpayplugin.tools.Constants;

import org.json.JSONObject;

public class QDUsersignResponse extends QDNetResponse {

	public QDUsersignResponse(QDNetRequest request) {
		super(request);
	}

	@Override
	protected QDJsonParser createParser() {
		return new QDJsonParser() {
			// One bean per parser, returned as is by getBean.
			QDUsersignBean b = new QDUsersignBean();

			@Override
			public void parseJSON(JSONObject j) {
				b.setReturnCode(Constants.getJSONString(j, "@请求响应码"));
				b.setDesc(Constants.getJSONString(j, "@请求响应描述"));
			}

			@Override
			public QDBean getBean() {
				return b;
			}
		};
	}
}
