/*
 * Parses a card-info reply into a QDQueryCardInfoBean: the two header strings, card type, bank
 * name and the "@@结果集1" array.
 */
package com.prilalix.qdpayplugin.net.querycardinfo;

import com.prilalix.beans.QDBean;
import com.prilalix.net.QDNetRequest;
import com.prilalix.net.QDNetResponse;
import com.prilalix.net.json.QDJsonParser;
import com.prilalix.qdpayplugin.tools.Constants;

import org.json.JSONArray;
import org.json.JSONObject;

public class QDQueryCardInfoResponse extends QDNetResponse {

	public QDQueryCardInfoResponse(QDNetRequest request) {
		super(request);
	}

	@Override
	protected QDJsonParser createParser() {
		return new QDJsonParser() {
			QDQueryCardInfoBean b = new QDQueryCardInfoBean();

			@Override
			public void parseJSON(JSONObject j) {
				b.setReturnCode(Constants.getJSONString(j, "@请求响应码"));
				b.setDesc(Constants.getJSONString(j, "@请求响应描述"));
				b.setCardtype(Constants.getJSONString(j, "@银行卡类型"));
				b.setBankname(Constants.getJSONString(j, "@开户行名称"));
				// optJSONArray yields null both when the key is absent and when its value is not
				// an array; substituting an empty JSONArray lets callers iterate the rate list
				// without a null check.
				JSONArray list = j.optJSONArray("@@结果集1");
				b.setRatelist(list == null ? new JSONArray() : list);
			}

			@Override
			public QDBean getBean() {
				return b;
			}
		};
	}
}
