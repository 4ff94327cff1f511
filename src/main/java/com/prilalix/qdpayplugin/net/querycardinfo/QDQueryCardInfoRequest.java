/*
 * Builds a card-info and fee-rate query request. The constructor fills a JSON body from the
 * arguments and Constants, serializes it, signs it with the MD5 of the text followed by
 * Constants.md5pass, and adds the text, signature, queryType and merchantNo as parameters.
 * createQDNetResponse creates the response object bound to this request.
 */
package com.prilalix.qdpayplugin.net.querycardinfo;

import android.content.Context;

import com.prilalix.net.QDNetResponse;
import com.prilalix.net.json.QDNetJsonRequest;
import com.prilalix.qdpayplugin.listener.INetErrorListener;
import com.prilalix.qdpayplugin.tools.Constants;
import com.prilalix.qdpayplugin.tools.DesEnryption;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class QDQueryCardInfoRequest extends QDNetJsonRequest{
	
	/**
	 * Set only by createQDNetResponse; null before that call.
	 */
	private QDQueryCardInfoResponse response;
	public QDQueryCardInfoRequest(Context context,INetErrorListener netErrorListener, String appsign,
			String payeeno, String payeesign, String bankcardno, String tradetype, String money, String imei) {
		super(context, netErrorListener);
		
		String requeststring = "";
		JSONObject json = new JSONObject();
		try {
			json.put("type", "插件_卡信息与费率");
			
			json.put("@商户编号", Constants.bussOrder);
			json.put("@银行卡号", payeeno);
			json.put("@转账金额", money);
			json.put("@商户名称", Constants.bussName);
			json.put("@商户流水号",Constants.merchant_serial_number);
			json.put("@IP地址", Constants.IP);
			
			json.put("@经度", "");
			json.put("@纬度", "");
			json.put("@位置信息", "");
			json.put("@手机设备编号", imei);
			json.put("@手机类型", "android");
			json.put("@手机系统版本号", "4.0");
			json.put("@插件版本号", Constants.plugin_version);
			
			
			
			json.put("@银行卡类型", "?");
			json.put("@开户行名称", "?");
			json.put("@请求类型", "?");
			json.put("@请求响应码", "?");
			json.put("@请求响应描述", "?");
			
			// Placeholder for a result set, sent as "?" like the other expected reply fields.
			json.put("@@结果集1", "?");
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		try {
			// Encodes with the platform default charset and decodes as UTF-8. Android's default is
			// UTF-8, so the text comes back unchanged. If this fails, requeststring stays "" and
			// the empty string is still signed and sent.
			requeststring =new String(json.toString().trim().getBytes(),"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		Constants.logwqs("查询费率："+requeststring);
		addStr_Params("req", requeststring);
		String encryptData = DesEnryption.getMD5(requeststring+Constants.md5pass);
		
		addStr_Params("encryptData", encryptData);
		// Matches the "type" value inside the JSON body.
		addStr_Params("queryType","插件_卡信息与费率");
		
		addStr_Params("merchantNo", Constants.bussOrder);
	}

	@Override
	public QDNetResponse createQDNetResponse() {
		response = new QDQueryCardInfoResponse(this);
		return response;
	}

}
