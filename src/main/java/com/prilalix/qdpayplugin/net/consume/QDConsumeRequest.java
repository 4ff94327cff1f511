/*
 * Builds the POST parameters for a card consume transaction. The order number, encrypted PIN, card
 * number, track data, encryption type, consume type and payer phone are put into a JSONObject.
 * Alongside them go fixed markers, "?" placeholders for reply fields, merchant and location values
 * from Constants, and IC-card flags read from static QDDrveSo fields. The serialised text is
 * registered with its MD5 digest keyed by Constants.md5pass, the query label and
 * Constants.bussOrder. createQDNetResponse supplies a QDConsumeResponse bound to this request.
 */
package com.prilalix.qdpayplugin.net.consume;

import android.content.Context;

import com.prilalix.net.QDNetResponse;
import com.prilalix.net.json.QDNetJsonRequest;
import com.prilalix.qdpayplugin.listener.INetErrorListener;
import com.prilalix.qdpayplugin.tools.Constants;
import com.prilalix.qdpayplugin.tools.DesEnryption;
import com.prilalix.qdpayplugin.ui.view.QDDrveSo;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class QDConsumeRequest extends QDNetJsonRequest {
	/**
	 * Assigned only when the base class calls createQDNetResponse.
	 */
	QDConsumeResponse response;// response处理

	/**
	 * 
	 * @param context
	 *            Application上下文
	 * @param errorListener
	 *            网络监听器
	 * @param apporderid
	 *            订单号
	 * @param eqno
	 *            小精灵编号
	 * @param phoneeqno
	 *            手机设备编号
	 * @param cardno
	 *            付款卡号
	 * @param trackinfo
	 *            磁道信息
	 * @param cardpassword
	 *            密码密文
	 * @param drivertype
	 *            加密类型
	 * @param allowcardtype
	 *            消费类型
	 * @param phoneNumber
	 *            付款人手机号
	 */
	public QDConsumeRequest(Context context, INetErrorListener errorListener,
			String appsign, String pbcclientgid, String apporderid, String eqno, String phoneeqno,
			String paymoney, String displayinfo, String addinfo, String cardno, String trackinfo,
			String loc, String cardpassword, String receivephone, String payeeno,
			String payeename, String payeephone, String payeeemail, String payeesign,
			String payerno, String payername, String payerphone, String payeremail,
			String payersign, String drivertype, String backurl, String deviceinfo,
			String allowcardtype, String phoneNumber, String money) {
		super(context, errorListener);
		JSONObject json = new JSONObject();
		try {
			json.put("@订单号", apporderid);
			json.put("@密码密文", cardpassword);
			// The type value matches the queryType parameter registered below.
			json.put("type", "插件_收单");
			json.put("schema", "miaoshua");
			json.put("@开户行名称", "?");
			json.put("@银行卡类型", "?");
			json.put("@修改时间", "?");
			json.put("@请求类型", "?");
			json.put("@请求响应码", "?");
			json.put("@请求响应描述", "?");
			json.put("@订单状态", "?");
			json.put("@订单描述", "?");
			json.put("@返回银行卡号", "?");
			json.put("@返回消费金额", "?");
			json.put("@返回订单号", "?");
			json.put("@小精灵编号", eqno);// 设备编号
			json.put("@付款卡号", cardno);
			// trackinfo must not be null. toUpperCase is called on it here and again for the IC
			// data, and a NullPointerException is not caught by the JSONException handler.
			json.put("@磁道信息", trackinfo.toUpperCase());
			json.put("@加密类型", drivertype);
			json.put("@商户编号", Constants.bussOrder);
			json.put("@商户名称", Constants.bussName);
			json.put("@商户流水号", Constants.merchant_serial_number);
			json.put("@IP地址", Constants.IP);
			json.put("@经度", Constants.Longitude);
			json.put("@纬度", Constants.Latitude);
			json.put("@付款人手机号", phoneNumber);
			json.put("@位置信息", "");
			json.put("@手机设备编号", phoneeqno);
			json.put("@手机类型", "android");
			json.put("@手机系统版本号", "4.0");
			json.put("@插件版本号", Constants.plugin_version);
			json.put("@消费类型", allowcardtype);
			// QDDrveSo.type and QDDrveSo.ICFirst are static, so they must already hold the values
			// for the current card when this constructor runs. Their values are copied into the
			// JSON at construction time.
			json.put("@是否IC卡", QDDrveSo.type);
			// The card serial number is derived from the raw trackinfo, not the upper-cased copy.
			json.put("@卡片序列号", Constants.getCardSerialNumber(trackinfo));
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			json.put("@IC卡数据信息", trackinfo.toUpperCase());
			// ICFirst chooses between two fixed indicator strings; true sends the one ending in
			// 500, false the one ending in 510.
			if(QDDrveSo.ICFirst){
				json.put("@IC降级标识信息","22000000000500");
			}else{
				json.put("@IC降级标识信息","22000000000510");
			}
			json.put("@输入方式信息", "051");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String req = json.toString();
		// 请求中含磁道信息和密码密文，不写入日志
		Constants.log("消费");
		addStr_Params("req", req);
		// The digest covers exactly the req string registered just above plus Constants.md5pass,
		// so req must not be altered between these two calls.
		addStr_Params("encryptData", DesEnryption.getMD5(req + Constants.md5pass));
		addStr_Params("queryType", "插件_收单");
		// merchantNo always comes from Constants.bussOrder, the same value placed in @商户编号.
		addStr_Params("merchantNo", Constants.bussOrder);
	}

	/**
	 * response处理
	 */
	public QDNetResponse createQDNetResponse() {
		response = new QDConsumeResponse(this);
		return response;
	}
}
