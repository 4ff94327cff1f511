/*
 * Parses a transfer-state reply into a QDCheckTransferstateBean: the anonymous parser from
 * createParser reads one string key per bean field, then stores the "@拍照类型" value into the static
 * Constants.isCamera. That last step is shared state: the flag outlives the bean and is
 * overwritten by every later parse, so code reading Constants.isCamera sees the most recently
 * parsed transfer-state reply.
 */
package com.prilalix.qdpayplugin.net.checktransferstate;

import com.prilalix.beans.QDBean;
import com.prilalix.net.QDNetRequest;
import com.prilalix.net.QDNetResponse;
import com.prilalix.net.json.QDJsonParser;
import com.prilalix.qdpayplugin.tools.Constants;

import org.json.JSONObject;

public class QDCheckTransferstateResphonse extends QDNetResponse {

	public QDCheckTransferstateResphonse(QDNetRequest request) {
		super(request);
	}

	@Override
	protected QDJsonParser createParser() {
		return new QDJsonParser() {
			QDCheckTransferstateBean b = new QDCheckTransferstateBean();

			@Override
			public void parseJSON(JSONObject j) {
				b.setReturnCode(Constants.getJSONString(j, "@请求响应码"));
				b.setDesc(Constants.getJSONString(j, "@请求响应描述"));
				b.setSucflag(Constants.getJSONString(j, "@订单状态"));
				b.setMsg(Constants.getJSONString(j, "@订单描述"));
				// The same key already feeds msg above.
				b.setRemark(Constants.getJSONString(j, "@订单描述"));
				b.setTransagent(Constants.getJSONString(j, "@日剩余付款额度"));
				b.setTransagentNo(Constants.getJSONString(j, "@月剩余付款额度"));
				b.setApporderid(Constants.getJSONString(j, "@订单号"));
				b.setTransfermoney(Constants.getJSONString(j, "@转账金额"));
				b.setPaymoney(Constants.getJSONString(j, "@支付金额"));
				b.setHandlingmoney(Constants.getJSONString(j, "@手续费"));
				b.setPayeename(Constants.getJSONString(j, "@收款方"));
				b.setPayeecardno(Constants.getJSONString(j, "@收款方卡号"));
				b.setPayeecardname(Constants.getJSONString(j, "@收款人银行名称"));
				b.setPayeecardtype(Constants.getJSONString(j, "@收款卡类型"));
				b.setCardno(Constants.getJSONString(j, "@付款卡号"));
				b.setBankname(Constants.getJSONString(j, "@开户行名称"));
				b.setCardtype(Constants.getJSONString(j, "@银行卡类型"));
				b.setModifytime(Constants.getJSONString(j, "@修改时间"));
				// Passed through Constants.formatInteger and kept only in the static field, not on
				// the bean.
				Constants.isCamera = Constants.formatInteger(Constants.getJSONString(j, "@拍照类型"));
			}

			@Override
			public QDBean getBean() {
				return b;
			}
		};
	}
}
