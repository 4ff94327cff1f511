/*
 * Parses a balance reply: the parser that createParser returns copies eight string keys into a
 * QDQueryBalanceBean, which getBean returns. Each createParser call makes a fresh parser and bean,
 * while repeated parseJSON calls on one parser overwrite the same bean.
 */
package com.prilalix.qdpayplugin.net.querybalance;

import com.prilalix.beans.QDBean;
import com.prilalix.net.QDNetRequest;
import com.prilalix.net.QDNetResponse;
import com.prilalix.net.json.QDJsonParser;
import com.prilalix.qdpayplugin.tools.Constants;

import org.json.JSONObject;

public class QDQueryBalanceResponse extends QDNetResponse {

	public QDQueryBalanceResponse(QDNetRequest request) {
		super(request);
	}

	@Override
	protected QDJsonParser createParser() {
		return new QDJsonParser() {
			QDQueryBalanceBean b = new QDQueryBalanceBean();

			@Override
			public void parseJSON(JSONObject j) {
				b.setReturnCode(Constants.getJSONString(j, "@请求响应码"));
				b.setDesc(Constants.getJSONString(j, "@请求响应描述"));
				b.setCardno(Constants.getJSONString(j, "@返回银行卡号"));
				b.setCardbalance(Constants.getJSONString(j, "@银行卡余额"));
				b.setCardType(Constants.getJSONString(j, "@银行卡类型"));
				b.setSearchDate(Constants.getJSONString(j, "@查询时间"));
				b.setBankName(Constants.getJSONString(j, "@开户行名称"));
				// remark takes "@请求类型".
				b.setRemark(Constants.getJSONString(j, "@请求类型"));
			}

			@Override
			public QDBean getBean() {
				return b;
			}
		};
	}
}
