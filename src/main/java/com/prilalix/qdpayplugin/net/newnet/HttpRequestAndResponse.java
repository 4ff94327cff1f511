/*
 * Chooses a reply parser by kind: Property.PayPluginPromptlypay and Property.REPAYMENTORDER go to
 * their own parsers, and every other kind gets a 20-slot array holding the return code in [0], the
 * description in [1] and the order number in [3].
 */
package com.prilalix.qdpayplugin.net.newnet;

import android.app.Activity;

import com.prilalix.qdpayplugin.net.pay.PayPluginPromptlypayJsonParser;
import com.prilalix.qdpayplugin.net.repayment.RepaymentOrderJsonParser;
import com.prilalix.qdpayplugin.tools.Constants;

import org.json.JSONException;
import org.json.JSONObject;

/** Turns a gateway reply into the String[] its caller reads: [0] code, [1] description, more by kind. */
public class HttpRequestAndResponse {

	public static String[] resolveRepose(Activity activity, JSONObject json, int type) {
		try {
			switch (type) {
			case Property.PayPluginPromptlypay:
				return PayPluginPromptlypayJsonParser.payPluginPromptlypayJsonParser(json);
			case Property.REPAYMENTORDER:
				return RepaymentOrderJsonParser.repaymentOrderJsonParser(json);
			default:
				String[] ret = new String[20];
				ret[0] = Constants.getJSONString(json, "@请求响应码");
				ret[1] = Constants.getJSONString(json, "@请求响应描述");
				// Slot 2 and slots 4 to 19 stay null in this default case; a JSONException from
				// any branch yields null.
				ret[3] = Constants.getJSONString(json, "@订单号");
				return ret;
			}
		} catch (JSONException e) {
			Constants.log("resolveRepose " + e);
			return null;
		}
	}
}
