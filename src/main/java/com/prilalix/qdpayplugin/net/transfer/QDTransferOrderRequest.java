/*
 * Turns a positional String array into the JSON text for a transfer order-creation query and
 * returns it without sending anything; the caller decides how the string is transmitted.
 */
package com.prilalix.qdpayplugin.net.transfer;

import com.prilalix.qdpayplugin.tools.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class QDTransferOrderRequest {
	
	/**
	 * Data must hold at least 15 entries, since indexes 0 through 14 are read. A shorter array
	 * throws ArrayIndexOutOfBoundsException and a null array a NullPointerException, and the
	 * JSONException handler catches neither. Index 13 supplies the merchant name, while the
	 * merchant number comes from Constants.bussOrder.
	 */
	public static String qDTransferOrderRequest(String[] Data){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("schema", "miaoshua");
			jsonObject.put("type", "插件_转账生成订单");
			jsonObject.put("@订单类型", Data[4]);
			jsonObject.put("@收款方卡号", Data[8]);
			jsonObject.put("@收款方", Data[11]);
			jsonObject.put("@收款人银行名称", Data[14]);
			jsonObject.put("@收款卡类型", Data[6]);
			jsonObject.put("@转账金额", Data[9]);
			jsonObject.put("@手续费", Data[10]);
			jsonObject.put("@费率Gid", Data[0]);
			jsonObject.put("@支付金额", Data[2]);
			jsonObject.put("@手续费减免金额", Data[7]);
			jsonObject.put("@付款人", Data[1]);
			jsonObject.put("@付款人手机号", Data[5]);
			jsonObject.put("@商户编号", Constants.bussOrder);
			jsonObject.put("@商户名称", Data[13]);
			jsonObject.put("@商户流水号", Data[12]);
			jsonObject.put("@IP地址", Constants.IP);
			jsonObject.put("@经度", Constants.Longitude);
			jsonObject.put("@纬度", Constants.Latitude);
			jsonObject.put("@位置信息", "");
			jsonObject.put("@手机设备编号", Data[3]);
			jsonObject.put("@手机类型", "android");
			jsonObject.put("@手机系统版本号", "4.0");
			jsonObject.put("@插件版本号", "1");
			jsonObject.put("@订单号", "?");
			jsonObject.put("@请求响应码", "?");
			jsonObject.put("@请求响应描述", "?");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String strinfo = jsonObject.toString();
		Constants.log("转账请求：" + strinfo);
		return strinfo;
	}
	
}
