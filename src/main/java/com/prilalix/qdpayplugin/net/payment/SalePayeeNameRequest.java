/*
 * Builds the JSON request text for the payee-name query: a fixed schema, the merchant number from
 * Constants.bussOrder, three values from group and "?" placeholders for the two reply fields.
 */
package com.prilalix.qdpayplugin.net.payment;

import com.prilalix.qdpayplugin.tools.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class SalePayeeNameRequest {

	/** group: order no., payer name, verify return code, query type. */
	public static String salePayeeNameRequest(String[] group) {
		JSONObject json = new JSONObject();
		try {
			// group needs at least four entries; a shorter array throws
			// ArrayIndexOutOfBoundsException, which the JSONException catch below does not handle.
			json.put("type", group[3]);
			json.put("schema", "miaoshua");
			json.put("@商户编号", Constants.bussOrder);
			json.put("@订单号", group[0]);
			json.put("@付款人", group[1]);
			json.put("@验证返回码", group[2]);
			json.put("@请求响应码", "?");
			json.put("@请求响应描述", "?");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
