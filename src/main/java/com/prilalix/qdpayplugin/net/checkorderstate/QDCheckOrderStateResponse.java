/*
 * Parses the order-state reply: createParser returns a parser whose parseJSON copies four string
 * keys from the reply object into a QDCheckOrderStateBean, which getBean then hands back.
 */
package com.prilalix.qdpayplugin.net.checkorderstate;

import com.prilalix.beans.QDBean;
import com.prilalix.net.QDNetRequest;
import com.prilalix.net.QDNetResponse;
import com.prilalix.net.json.QDJsonParser;
import com.prilalix.qdpayplugin.tools.Constants;

import org.json.JSONObject;

public class QDCheckOrderStateResponse extends QDNetResponse {

	public QDCheckOrderStateResponse(QDNetRequest request) {
		super(request);
	}

	@Override
	protected QDJsonParser createParser() {
		return new QDJsonParser() {
			// One bean per parser; each parseJSON call overwrites the same bean, so getBean
			// returns the values from the last parsed object.
			QDCheckOrderStateBean b = new QDCheckOrderStateBean();

			@Override
			public void parseJSON(JSONObject j) {
				b.setReturnCode(Constants.getJSONString(j, "@请求响应码"));
				b.setDesc(Constants.getJSONString(j, "@请求响应描述"));
				b.setSucflag(Constants.getJSONString(j, "@订单状态"));
				b.setRemark(Constants.getJSONString(j, "@订单描述"));
			}

			@Override
			public QDBean getBean() {
				return b;
			}
		};
	}
}
