/*
 * Builds a balance-query network request. The constructor assembles a JSON body from card data,
 * device ids and shared Constants and QDDrveSo state, then registers req, an MD5 signature,
 * queryType and merchantNo as parameters. The signature is the MD5 of the serialized body followed
 * by Constants.md5pass. createQDNetResponse later creates the matching response object tied to
 * this request and keeps it in a field.
 */
package com.prilalix.qdpayplugin.net.querybalance;

import android.content.Context;

import com.prilalix.net.QDNetResponse;
import com.prilalix.net.json.QDNetJsonRequest;
import com.prilalix.qdpayplugin.listener.INetErrorListener;
import com.prilalix.qdpayplugin.tools.Constants;
import com.prilalix.qdpayplugin.tools.DesEnryption;
import com.prilalix.qdpayplugin.ui.view.QDDrveSo;

import org.json.JSONException;
import org.json.JSONObject;

public class QDQueryBalanceRequest extends QDNetJsonRequest{
	
	/**
	 * Null until createQDNetResponse runs, which replaces it on each call.
	 */
	QDQueryBalanceResponse response;

	public QDQueryBalanceRequest(Context context,INetErrorListener netErrorListener,
			String appsign, String pbcclientgid, String apporderid,
			String eqno, String phoneeqno, String displayinfo, String addinfo,
			String cardno, String cardpassword, String trackinfo, String loc,
			String driverType, String payeeno, String payeename,
			String payeephone, String payeeemail, String payeesign,
			String deviceinfo, String fanhuibeizhu1, String fanhuibeizhu2,
			String fanhuibeizhu3) {
		super(context, netErrorListener);
		JSONObject json = new JSONObject();
		try {
			json.put("@商户编号", Constants.bussOrder);
			json.put("@小精灵编号", eqno);
			json.put("@银行卡号", cardno);
			// trackinfo must be non-null; toUpperCase would throw NullPointerException, which the
			// JSONException handler does not catch.
			json.put("@磁道信息", trackinfo.toUpperCase());
			json.put("@密码密文", cardpassword);
			json.put("@加密类型", driverType);
			json.put("@商户名称", Constants.bussName);
			json.put("@商户流水号", Constants.merchant_serial_number);
			json.put("@IP地址", Constants.IP);
			json.put("@经度", Constants.Longitude);
			json.put("@纬度", Constants.Latitude);
			json.put("@位置信息", "");
			json.put("@手机设备编号", phoneeqno);
			json.put("@手机类型", "android");
			json.put("@手机系统版本号", "6.1.2");
			json.put("@插件版本号", Constants.plugin_version);
	
			json.put("@返回银行卡号", "?");
			json.put("@银行卡余额", "?");
			json.put("@银行卡类型", "?");
			json.put("@查询时间", "?");
			
			json.put("@开户行名称", "?");
			json.put("@请求类型", "?");
			json.put("@请求响应码", "?");
			json.put("@请求响应描述", "?");
			
			
			json.put("type", "插件_查询余额");
			json.put("@卡片序列号", Constants.getCardSerialNumber(trackinfo));
			// QDDrveSo.type and QDDrveSo.ICFirst are read when the constructor runs, so they must
			// be set before the request is built.
			json.put("@是否IC卡", QDDrveSo.type);
			json.put("@IC卡数据信息", trackinfo.toUpperCase());
			// Picks one of two fixed indicator strings based on QDDrveSo.ICFirst.
			if(QDDrveSo.ICFirst){
			json.put("@IC降级标识信息", "01000000000500");
			}else{
			json.put("@IC降级标识信息", "01000000000510");
			}
			json.put("@输入方式信息", "051");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String requestString = json.toString();
		// the request carries track data and the PIN block, so it is not logged
		Constants.log("query>>>>>");
		addStr_Params("req", requestString);
		// The digest covers exactly the string sent as req, so both must come from this one
		// serialization; changing the body after this line would break the match.
		String encryptData = DesEnryption.getMD5(requestString+Constants.md5pass);
		
		addStr_Params("encryptData", encryptData);
		addStr_Params("queryType","查询余额");
		addStr_Params("merchantNo", Constants.bussOrder);
	}
	
	@Override
	public QDNetResponse createQDNetResponse() {
		response = new QDQueryBalanceResponse(this);
		return response;
	}
	
	
}
