/*
 * Builds the POST parameters for a consume-order status query. The constructor fills a JSONObject
 * from the pbcclientgid argument and from shared Constants fields, and turns it into text once. It
 * registers that text together with its MD5 digest, a query label and the merchant number. Keys
 * set to "?" are placeholders inside the request. createQDNetResponse gives the base request a
 * QDCheckOrderStateResponse bound to this request.
 */
package com.prilalix.qdpayplugin.net.checkorderstate;

import android.content.Context;

import com.prilalix.net.QDNetResponse;
import com.prilalix.net.json.QDNetJsonRequest;
import com.prilalix.qdpayplugin.listener.INetErrorListener;
import com.prilalix.qdpayplugin.tools.Constants;
import com.prilalix.qdpayplugin.tools.DesEnryption;

import org.json.JSONException;
import org.json.JSONObject;

public class QDCheckOrderStateRequest extends QDNetJsonRequest
{
	/**
	 * Assigned only in createQDNetResponse, so it stays null until the base class asks for a
	 * response handler.
	 */
	QDCheckOrderStateResponse response;//response处理

	/**
	 * 
	 * @param context 上下文环境 
	 * @param errorListener 错误监听器
	 */
	public QDCheckOrderStateRequest(Context context,
			INetErrorListener errorListener,String appsign,String eqno,
			String pbcclientgid, String cardno, String paymoney,String payeeno) {
		super(context, errorListener);
		String req = "<request type='checkorderstatenew' appsign='"+appsign+"' eqno='"
				+eqno+"' pbcclientgid='"
				+pbcclientgid+"' cardno='"+cardno+"' paymoney='"
				+paymoney+"'>"+"</request>";
		
		JSONObject json=new JSONObject();
		try {
			json.put("@纬度", Constants.Latitude);
			json.put("@请求响应码", "?");
			json.put("@订单描述", "?");
			json.put("@手机类型", "android");
			json.put("@插件版本号", Constants.plugin_version);
			json.put("type", "消费订单状态查询");
			json.put("@商户编号", Constants.bussOrder);
			json.put("@商户流水号", Constants.merchant_serial_number);
			json.put("@订单状态", "?");
			json.put("@请求类型", "?");
			json.put("@手机系统版本号", "4.0");
			json.put("@位置信息", "");
			json.put("@请求响应描述", "?");
			json.put("@手机设备编号", Constants.getIMEI());
			json.put("@商户名称", Constants.bussName);
			json.put("@经度", Constants.Longitude);
			json.put("@IP地址",Constants.IP);
			// The order number sent to the server is taken from the pbcclientgid argument.
			json.put("@订单号",pbcclientgid);
			// Only an IsSale value of exactly 1 selects the 实名认证 order type; every other value
			// sends an empty string.
			if(Constants.IsSale==1){
				json.put("@订单类型", "实名认证");
			}else{
				json.put("@订单类型", "");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// 拼接请求报文
		req = json.toString();
		Constants.log("消费订单状态查询>>>>>"+req);

		addStr_Params("req", req);
		// The digest is taken over the same string registered as req plus Constants.md5pass, so
		// both must come from this single toString call; changing req after hashing would make
		// them disagree.
		addStr_Params("encryptData",DesEnryption.getMD5(req+Constants.md5pass));
		addStr_Params("queryType", "消费订单状态查询");
		addStr_Params("merchantNo", Constants.bussOrder);
	}

	/**
	 * response处理
	 */
	public QDNetResponse createQDNetResponse() {
		response = new QDCheckOrderStateResponse(this);
		return response;
	}
}
