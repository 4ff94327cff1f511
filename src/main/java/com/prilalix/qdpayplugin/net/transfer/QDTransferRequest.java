/*
 * Builds the networked card transfer request. Order, card, password-ciphertext and device fields
 * are collected into one JSON object, along with an IC-card data string assembled from the amount
 * and QDDrveSo state. The object is then serialized once and sent as req with an MD5 digest of
 * that text plus Constants.md5pass. The caller's type argument serves both as the JSON type and as
 * queryType. QDDrveSo.datetime, ICFirst and type, and the static Constants values, must be set
 * before construction.
 */
package com.prilalix.qdpayplugin.net.transfer;

import android.content.Context;

import com.prilalix.net.QDNetResponse;
import com.prilalix.net.json.QDNetJsonRequest;
import com.prilalix.qdpayplugin.listener.INetErrorListener;
import com.prilalix.qdpayplugin.tools.Constants;
import com.prilalix.qdpayplugin.tools.DesEnryption;
import com.prilalix.qdpayplugin.ui.view.QDDrveSo;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class QDTransferRequest extends QDNetJsonRequest {

	public QDTransferRequest(Context context, 
			INetErrorListener listener,
			String appsign, String pbcclientgid, String apporderid,
			String eqno, String phoneeqno, String transfermoney,
			String paymoney, String displayinfo, String addinfo, String cardno,
			String trackinfo, String loc, String cardpassword,String payeephone,String payerphone,String agentno,
			String agentsign,String agentname ,String payeename, String payeecardno ,String payeebankname ,
			String drivertype,String backurl ,String deviceinfo ,String transferspeed,String payername,
			String terminalno,String channels ,String transfer ,String shanghubianhao,String type) {
		super(context, listener);

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("@订单号", apporderid);
			jsonObject.put("@订单号类型", transfer);
			jsonObject.put("@支付金额", paymoney);
			jsonObject.put("@小精灵编号", eqno);
			jsonObject.put("@付款卡号", cardno);
			jsonObject.put("@磁道信息", trackinfo);
			jsonObject.put("@密码密文", cardpassword);
			jsonObject.put("@加密类型", drivertype);
			jsonObject.put("@商户编号", Constants.bussOrder);
			jsonObject.put("@商户名称", Constants.bussName);
			jsonObject.put("@商户流水号", Constants.merchant_serial_number);
			jsonObject.put("@IP地址", Constants.IP);
			jsonObject.put("@经度", Constants.Longitude);
			jsonObject.put("@纬度", Constants.Latitude);
			jsonObject.put("@位置信息", "");
			jsonObject.put("@手机设备编号", phoneeqno);
			jsonObject.put("@手机类型","android");
			jsonObject.put("@手机系统版本号", "4.0");
			jsonObject.put("@插件版本号", Constants.plugin_version);
			jsonObject.put("@日剩余付款额度", "?");
			jsonObject.put("@月剩余付款额度", "?");
			jsonObject.put("@请求类型", "?");;
			jsonObject.put("@请求响应码", "?");
			jsonObject.put("@请求响应描述", "?");
			jsonObject.put("@订单状态", "?");
			jsonObject.put("@订单描述", "?");
			
			jsonObject.put("schema", "miaoshua");
			jsonObject.put("type", type);
			// Constants derives the card serial number from trackinfo, the same track data sent
			// under the track-information key.
			jsonObject.put("@卡片序列号", Constants.getCardSerialNumber(trackinfo));
			
			//请求联网、上送IC卡数据信息、上送降级标识信息、上送输入方式信息。
			//先拼接上送IC卡数据信息（Field55）
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String Field55 = simpleDateFormat.format(new Date()).replace("-", "").replace(":", "").replace(" ", "");
			Field55 = "5F2A02" + "0156" + "9F1A02" + "0156";
			// The amount segment is paymoney in hundredths, zero-padded to 12 digits: "12.34"
			// becomes 1234 and then 000000001234. paymoney must parse as a double, otherwise a
			// NumberFormatException or NullPointerException escapes the constructor, since only
			// JSONException is caught.
			Field55 += "9F0206" + String.format("%012d", (int) Math.round(Double.parseDouble(paymoney) * 100));
			// substring(2, 8) takes six characters of the shared QDDrveSo.datetime, which
			// therefore needs at least eight characters.
			Field55 += "9F0306" + "000000000000" + "9A03" +QDDrveSo.datetime.substring(2, 8) + "9C01" + "00" + "9F34030203009F350122";
			Field55 += "8408A000000333010101" + "9F0902" + "0000";
			// The track data is prefixed to the assembled segments, and the whole value is
			// upper-cased.
			jsonObject.put("@IC卡数据信息", (trackinfo + Field55 + "" + "").toUpperCase());
			// The static ICFirst flag selects which of two fixed indicator strings is sent.
			if (QDDrveSo.ICFirst) {
				jsonObject.put("@IC降级标识信息", "22000000000500");
			} else {
				jsonObject.put("@IC降级标识信息", "22000000000510");
				
			}
			jsonObject.put("@输入方式信息", "051");
			jsonObject.put("@是否IC卡", QDDrveSo.type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String strinfo = jsonObject.toString();
		Constants.log("转账请求：apporderid=" + apporderid);
		addStr_Params("req",strinfo );
		addStr_Params("encryptData", 
				DesEnryption.getMD5(strinfo + Constants.md5pass));
		addStr_Params("queryType", type);  
		addStr_Params("merchantNo", Constants.bussOrder); 
	}

	private QDTransferResponse response;

	@Override
	public QDNetResponse createQDNetResponse() {
		response = new QDTransferResponse(this);
		return response;
	}
}
