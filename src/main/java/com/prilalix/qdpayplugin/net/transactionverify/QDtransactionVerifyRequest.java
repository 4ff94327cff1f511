/*
 * Builds the networked card-swipe verification request. A flat JSON object of order, merchant,
 * card and device fields is serialized once, logged, and sent as req together with an MD5 digest
 * of that same text plus Constants.md5pass. The merchant number, name, serial number, IP and
 * coordinates are read from static Constants, and the IC-card flag from QDDrveSo.type, so those
 * must be set before construction.
 */
package com.prilalix.qdpayplugin.net.transactionverify;

import android.content.Context;

import com.prilalix.net.QDNetResponse;
import com.prilalix.net.json.QDNetJsonRequest;
import com.prilalix.qdpayplugin.listener.INetErrorListener;
import com.prilalix.qdpayplugin.tools.Constants;
import com.prilalix.qdpayplugin.tools.DesEnryption;
import com.prilalix.qdpayplugin.ui.view.QDDrveSo;

import org.json.JSONException;
import org.json.JSONObject;

public class QDtransactionVerifyRequest extends QDNetJsonRequest {

	public QDtransactionVerifyRequest(Context context,
			INetErrorListener listener, String appsign, String pbcclientgid,
			String apporderid, String eqno, String phoneeqno, String paymoney,
			String displayinfo, String addinfo, String cardno,
			String trackinfo, String loc, String payeeno, String payeename,
			String payeephone, String payeeemail, String payeesign,
			String payerno, String payername, String payerphone,
			String payeremail, String payersign, String drivertype,String backurl,
			String phonetype, String osversion ,String answer_data, String  tranData , String deviceType) {
		super(context, listener);
		
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("@订单号", apporderid);
			jsonObject.put("@订单号类型", answer_data);
			jsonObject.put("@商户编号", Constants.bussOrder);
			jsonObject.put("@商户名称", Constants.bussName);
			jsonObject.put("@小精灵编号", eqno);
			jsonObject.put("@付款卡号", cardno);
			jsonObject.put("@磁道信息", trackinfo);
			jsonObject.put("@加密类型", drivertype);
			// Several keys here and below are sent with the literal value ? rather than data taken
			// from the arguments.
			jsonObject.put("@请求类型", "?");
			jsonObject.put("@请求响应码", "?");
			jsonObject.put("@请求响应描述", "?");
			jsonObject.put("type", "插件_刷卡联网验证");
			jsonObject.put("schema", "miaoshua");
			jsonObject.put("@限额提示标题", "?");
			jsonObject.put("@限额提示内容", "?");
			jsonObject.put("@@结果集", "?");
			
			jsonObject.put("@商户流水号", Constants.merchant_serial_number);
			jsonObject.put("@IP地址", Constants.IP);
			jsonObject.put("@经度", Constants.Longitude);
			jsonObject.put("@纬度", Constants.Latitude);
			jsonObject.put("@位置信息", "");
			jsonObject.put("@手机设备编号", phoneeqno);
			jsonObject.put("@手机类型","android");
			jsonObject.put("@手机系统版本号", "4.0");
			jsonObject.put("@插件版本号", Constants.plugin_version);
			jsonObject.put("@实名认证消费金额", "?");;
			jsonObject.put("@实名认证订单号", "?");
			jsonObject.put("@是否IC卡", QDDrveSo.type);
			
		} catch (JSONException e) {
			// A JSONException is only printed; construction continues, and the object built so far
			// is still serialized and sent.
			e.printStackTrace();
		}
		
		// The string is produced once and reused for both req and the digest, so both parameters
		// come from identical text; adding fields after this point would make them disagree.
		String strinfo = jsonObject.toString();
		Constants.log("transaction_verify:" + strinfo);
		
		addStr_Params("req", strinfo);
		addStr_Params("encryptData", 
						DesEnryption.getMD5(strinfo + Constants.md5pass));  
		addStr_Params("queryType", "插件_刷卡联网验证");  
		addStr_Params("merchantNo", Constants.bussOrder);  
		
	}

	private QDtransactionVerifyResponse response;

	@Override
	public QDNetResponse createQDNetResponse() {
		// Each call replaces the stored response with a new one bound to this request.
		response = new QDtransactionVerifyResponse(this);
		return response;
	}
	
}
