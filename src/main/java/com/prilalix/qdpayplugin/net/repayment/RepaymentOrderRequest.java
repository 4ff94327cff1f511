/*
 * Builds the JSON text for a repayment-order creation request from a positional argument array
 * plus location values held in Constants.
 */
package com.prilalix.qdpayplugin.net.repayment;

import com.prilalix.qdpayplugin.tools.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class RepaymentOrderRequest{
	/**
	 * Reads parm indices 0 to 8 and 10; index 9 is not used. The array needs at least 11 elements,
	 * or an ArrayIndexOutOfBoundsException is thrown.
	 */
	public static String repaymentOrderRequest(String parm[]){
		JSONObject json = new JSONObject();
		try {
			json.put("@订单类型", parm[0]);
			json.put("type", "插件_还款生成订单");
			json.put("schema", "miaoshua");
			json.put("@信用卡卡号", parm[7]);
			json.put("@持卡人姓名", parm[8]);
			json.put("@还款金额", parm[4]);
			json.put("@付款人", parm[5]);
			json.put("@付款人手机号", parm[6]);
			json.put("@商户编号", parm[1]);
			json.put("@商户名称", parm[2]);
			json.put("@商户流水号", parm[3]);
			json.put("@IP地址", Constants.IP);
			json.put("@经度", Constants.Longitude);
			json.put("@纬度", Constants.Latitude);
			json.put("@位置信息", Constants.Address);
			json.put("@手机设备编号", parm[10]);
			json.put("@手机类型", "android");
			json.put("@手机系统版本号", "4.0");
			json.put("@插件版本号", "1");
			// These "?" entries use the same keys that RepaymentOrderJsonParser reads from a
			// reply.
			json.put("@订单号", "?");
			json.put("@开户行名称", "?");
			json.put("@手续费", "?");
			json.put("@手续费减免金额", "?");
			json.put("@付款总额", "?");
			json.put("@预计到账时间", "?");
			json.put("@请求响应码", "?");
			json.put("@请求响应描述", "?");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String ret = json.toString();
		Constants.log("转账请求：" + ret);
		return ret;
	}
}
