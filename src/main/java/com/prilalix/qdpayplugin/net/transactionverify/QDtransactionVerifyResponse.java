/*
 * Parses a transaction-verify reply: the parser from createParser copies seven string keys into a
 * QDtransactionVerifyBean and attaches the "@@结果集" array as the problem list; getBean returns that
 * same bean.
 */
package com.prilalix.qdpayplugin.net.transactionverify;

import com.prilalix.beans.QDBean;
import com.prilalix.net.QDNetRequest;
import com.prilalix.net.QDNetResponse;
import com.prilalix.net.json.QDJsonParser;
import com.prilalix.qdpayplugin.tools.Constants;

import org.json.JSONArray;
import org.json.JSONObject;

public class QDtransactionVerifyResponse extends QDNetResponse {

	public QDtransactionVerifyResponse(QDNetRequest request) {
		super(request);
	}

	@Override
	protected QDJsonParser createParser() {
		return new QDJsonParser() {
			QDtransactionVerifyBean b = new QDtransactionVerifyBean();

			@Override
			public void parseJSON(JSONObject j) {
				b.setReturnCode(Constants.getJSONString(j, "@请求响应码"));
				b.setDesc(Constants.getJSONString(j, "@请求响应描述"));
				b.setLimit_totle(Constants.getJSONString(j, "@限额提示标题"));
				b.setLimit_content(Constants.getJSONString(j, "@限额提示内容"));
				// The "@订单号类型" value goes into answer_data.
				b.setAnswer_data(Constants.getJSONString(j, "@订单号类型"));
				b.setRealname_money(Constants.getJSONString(j, "@实名认证消费金额"));
				b.setRealname_orderid(Constants.getJSONString(j, "@实名认证订单号"));
				// Missing or non-array results become an empty JSONArray, so problem_list is
				// non-null after any parse and callers can loop over it directly.
				JSONArray list = j.optJSONArray("@@结果集");
				b.setProblem_list(list == null ? new JSONArray() : list);
			}

			@Override
			public QDBean getBean() {
				return b;
			}
		};
	}
}
