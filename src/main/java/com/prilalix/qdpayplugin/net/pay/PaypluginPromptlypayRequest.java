/*
 * Builds the JSON text of an order-creation request from a positional string array plus shared
 * Constants and Property values. Fields the server is expected to fill in are sent as "?"
 * placeholders.
 */
package com.prilalix.qdpayplugin.net.pay;

import com.prilalix.qdpayplugin.net.newnet.Property;
import com.prilalix.qdpayplugin.tools.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class PaypluginPromptlypayRequest {

	/**
	 * reqPram must hold at least 14 elements, since indexes up to 13 are read; a null element
	 * makes put drop that key rather than store it.
	 */
	public static String paypluginPromptlypayRequest(String[] reqPram) {
		String reto = "";
		Constants.log("消费请求："+reto);
		JSONObject json = new JSONObject();
		try {
			json.put("schema", "miaoshua");
			json.put("type", "插件_交易_收单生成订单号");
			
			json.put("@商户编号",reqPram[2]);
			json.put("@商户名称", reqPram[10]);
			
			json.put("@商户流水号", reqPram[3]);
			json.put("@手机设备编号", reqPram[1]);
			json.put("@手机类型", "android");
			json.put("@手机系统版本号", Property.shoujixitongbanbenhao);
			json.put("@插件版本号", reqPram[12]);
			json.put("@消费金额", reqPram[11]);
			json.put("@IP地址", Constants.IP);
			json.put("@纬度", reqPram[8]);
			json.put("@经度", reqPram[0]);
			json.put("@商户交易类型", reqPram[9]);
			json.put("@商户确认信息", reqPram[5]);
			json.put("@备注1", reqPram[6]);
			json.put("@备注2", reqPram[4]);
			json.put("@消费类型", reqPram[13]);
			
			
			json.put("@创建时间","?");
			json.put("@订单号","?");
			json.put("@返回码","?");
			json.put("@返回描述","?");
			json.put("@返回消费金额","?");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// org.json escapes "/" as "\/", so stripping every backslash restores plain slashes; any
		// backslash inside a value is removed as well.
		reto = json.toString().replace("\\", "");
		return reto;
	}
}
