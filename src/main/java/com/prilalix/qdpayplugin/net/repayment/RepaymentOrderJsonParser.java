/*
 * Reads a repayment-order reply into a fixed-size string array.
 */
package com.prilalix.qdpayplugin.net.repayment;

import org.json.JSONException;
import org.json.JSONObject;

public class RepaymentOrderJsonParser {

	public static String[] repaymentOrderJsonParser(JSONObject json) throws JSONException{
		// Only indices 0, 1 and 3 to 9 are filled, so index 2 and indices 10 to 19 stay null. The
		// response code and description are required, and getString throws if either is missing.
		// The other fields become "" when absent or null.
		String ret[] = new String[20];
		ret[0] = json.getString("@请求响应码");
		ret[1] = json.getString("@请求响应描述");
		ret[3] = json.isNull("@订单号")?"":json.getString("@订单号");
		ret[4] = json.isNull("@开户行名称")?"":json.getString("@开户行名称");
		ret[5] = json.isNull("@手续费")?"":json.getString("@手续费");
		ret[6] = json.isNull("@手续费减免金额")?"":json.getString("@手续费减免金额");
		ret[7] = json.isNull("@付款总额")?"":json.getString("@付款总额");
		ret[8] = json.isNull("@预计到账时间")?"":json.getString("@预计到账时间");
		ret[9] = json.isNull("@验签图片")?"":json.getString("@验签图片");
		return ret;
	}
}
