/*
 * Turns a transfer or repayment reply into a QDTransferBean. The parser from createParser keeps
 * one bean and fills it through the public static fill, so a reply already in hand can be filled
 * the same way. Besides the bean, fill writes the shared static Constants.isCamera, so the last
 * reply parsed sets its value.
 */
package com.prilalix.qdpayplugin.net.transfer;

import com.prilalix.beans.QDBean;
import com.prilalix.net.QDNetRequest;
import com.prilalix.net.QDNetResponse;
import com.prilalix.net.json.QDJsonParser;
import com.prilalix.qdpayplugin.tools.Constants;

import org.json.JSONObject;

public class QDTransferResponse extends QDNetResponse {

	public QDTransferResponse(QDNetRequest request) {
		super(request);
	}

	@Override
	protected QDJsonParser createParser() {
		return new QDJsonParser() {
			// One bean per parser; parseJSON fills it and getBean hands back that same instance.
			QDTransferBean b = new QDTransferBean();

			@Override
			public void parseJSON(JSONObject j) {
				fill(b, j);
			}

			@Override
			public QDBean getBean() {
				return b;
			}
		};
	}

	/** Fills B from a transfer or repayment reply J and Constants.isCamera. */
	public static void fill(QDTransferBean b, JSONObject j) {
		// Every field goes through Constants.getJSONString, so a missing or JSON-null key leaves
		// "" rather than null.
		b.setReturnCode(Constants.getJSONString(j, "@请求响应码"));
		b.setDesc(Constants.getJSONString(j, "@请求响应描述"));
		b.setSucflag(Constants.getJSONString(j, "@订单状态"));
		// msg and remark both take the same reply key.
		b.setMsg(Constants.getJSONString(j, "@订单描述"));
		b.setRemark(Constants.getJSONString(j, "@订单描述"));
		b.setTransagent(Constants.getJSONString(j, "@日剩余付款额度"));
		b.setTransagentNo(Constants.getJSONString(j, "@月剩余付款额度"));
		b.setApporderid(Constants.getJSONString(j, "@订单号"));
		b.setTransfermoney(Constants.getJSONString(j, "@转账金额"));
		b.setPaymoney(Constants.getJSONString(j, "@支付金额"));
		b.setHandlingmoney(Constants.getJSONString(j, "@手续费"));
		b.setPayeename(Constants.getJSONString(j, "@收款方"));
		b.setPayeecardno(Constants.getJSONString(j, "@收款方卡号"));
		b.setPayeebankname(Constants.getJSONString(j, "@收款人银行名称"));
		b.setPayeecardtype(Constants.getJSONString(j, "@收款卡类型"));
		b.setPayercardno(Constants.getJSONString(j, "@付款卡号"));
		b.setPayerbankname(Constants.getJSONString(j, "@开户行名称"));
		b.setPayercardtype(Constants.getJSONString(j, "@银行卡类型"));
		b.setInserttime(Constants.getJSONString(j, "@修改时间"));
		// 2011..2015: the result page's button opens ImproveLineView for these photos of the order
		Constants.isCamera = Constants.formatInteger(Constants.getJSONString(j, "@拍照类型"));
	}
}
