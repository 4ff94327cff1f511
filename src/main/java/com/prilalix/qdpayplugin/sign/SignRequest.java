/*
 * Builds the JSON text of a signature request from an order number and signature data, with
 * missing params entries as "". It only returns the text; nothing here sends it.
 */
package com.prilalix.qdpayplugin.sign;

import com.prilalix.qdpayplugin.tools.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class SignRequest {

	/** params: order no., signature data. */
	public static String queryProtocolAccountDetailRequest(String[] params) {
		JSONObject json = new JSONObject();
		try {
			json.put("type", "消费签名");
			json.put("schema", "miaoshua");
			json.put("@商户编号", Constants.bussOrder);
			json.put("@订单号", params.length > 0 ? params[0] : "");
			json.put("@签名数据", params.length > 1 ? params[1] : "");
			json.put("@请求响应码", "?");
			json.put("@请求响应描述", "?");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
