/*
 * Builds a repayment request as a JSON object keyed by Chinese field names. The fields come from
 * the constructor arguments, shared values in Constants, and the card-reader state in QDDrveSo
 * (datetime, ICFirst, type). A hex IC data string is derived from the track data, the amount and
 * the date. The JSON text is sent as "req" with an MD5 digest of it, the order type and the
 * merchant number. createQDNetResponse wraps the request in a QDRepaymentResponse.
 */
package com.prilalix.qdpayplugin.net.repayment;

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

public class QDRepaymentRequest extends QDNetJsonRequest {

	public QDRepaymentRequest(
			Context context, INetErrorListener errorListener,
			String appsign, String pbcclientgid, String apporderid,
			String eqno, String phoneeqno, String transfermoney,
			String paymoney, String displayinfo, String addinfo,
			String cardno, String trackinfo, String loc, String desPassword,
			String payeephone,String payerphone, String agentno, String agentsign,
			String agentname, String payeename, String payeecardno,
			String payeebankname, String drivertype, String backurl, String deviceinfo,
			String transferspeed, String payername, String terminalno,
			String channels,String transfertype,String shanghubianhao,String orderType)
	{
		super(context, errorListener);
		
		JSONObject jsonObject = new JSONObject();
		
		// Only JSONException is caught here; if a put fails, the fields added so far are still
		// serialized and sent below.
		try {
			jsonObject.put("@订单号", apporderid);
			jsonObject.put("@订单号类型", transfertype);
			jsonObject.put("@支付金额", paymoney);
			jsonObject.put("@小精灵编号", eqno);
			jsonObject.put("@付款卡号", cardno);
			jsonObject.put("@磁道信息", trackinfo);
			jsonObject.put("@密码密文", desPassword);
			jsonObject.put("@加密类型", drivertype);
			jsonObject.put("@商户编号", Constants.bussOrder);
			jsonObject.put("@商户名称", Constants.bussName);
			jsonObject.put("@商户流水号", Constants.merchant_serial_number); // 商户流水号
			jsonObject.put("@IP地址", Constants.IP);
			jsonObject.put("@经度", Constants.Longitude); // 经度
			jsonObject.put("@纬度", Constants.Latitude); // 纬度
			jsonObject.put("@位置信息", "");
			jsonObject.put("@手机设备编号", phoneeqno);
			jsonObject.put("@手机类型", "android");
			jsonObject.put("@手机系统版本号", "4.0");
			jsonObject.put("@插件版本号", Constants.plugin_version);
			// These keys are sent with "?" as their value instead of real data.
			jsonObject.put("@日剩余付款额度", "?"); // 日剩余付款额度
			jsonObject.put("@月剩余付款额度", "?"); // 月剩余付款额度
			jsonObject.put("@请求类型", "?"); // 请求类型
			jsonObject.put("@请求响应码", "?"); // 请求响应码
			jsonObject.put("@请求响应描述", "?"); // 请求响应描述
			jsonObject.put("@订单状态", "?"); // 订单状态
			jsonObject.put("@订单描述", "?"); // 订单描述
			jsonObject.put("schema", "miaoshua");
			jsonObject.put("type", orderType);
			jsonObject.put("@卡片序列号", Constants.getCardSerialNumber(trackinfo));
			
			// 获取当前系统时间（结果未使用）
			SimpleDateFormat sDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			String date = sDateFormat.format(new Date());
			date = date.replace("-", "");
			date = date.replace(":", "");
			date = date.replace(" ", "");

			// Fixed leading tags, followed by the authorised amount in twelve digits.
			String ICData_Ext = "5F2A02" + "0156" + "9F1A02" + "0156"; // 交易货币代码 + 终端国家代码
			// The amount is converted to cents and zero-padded, so paymoney "12.34" gives 1234 and
			// then "000000001234". A paymoney that is not a number throws NumberFormatException,
			// which the JSONException catch does not handle. The date part takes the characters at
			// index 2 to 7 of QDDrveSo.datetime, so that string must be at least 8 characters
			// long.
			ICData_Ext = ICData_Ext
					+ "9F0206" // 授权金额
					+ String.format("%012d", Math.round(Double.parseDouble(paymoney) * 100.0)) + "9F0306" // 其他金额
					+ "000000000000" + "9A03" + QDDrveSo.datetime.substring(2, 8);

			ICData_Ext = ICData_Ext + "9C01" + "00"; // 交易类型
			
			// With the following "0", this forms "9F3403020300".
			ICData_Ext = ICData_Ext
					+ "9F340302030" // CVM结果
					+ "0" + "9F350122" // 终端类型
					+ "8408A000000333010101" // AID
					+ "9F090200" + "00"; // 应用版本号

			// The IC data is the track info followed by the extension above, uppercased as a
			// whole.
			jsonObject.put("@IC卡数据信息", (trackinfo + ICData_Ext).toUpperCase()); // IC卡数据信息
			// QDDrveSo.ICFirst chooses between the two fixed values, which differ only in the
			// second-to-last digit.
			if (QDDrveSo.ICFirst) {
				jsonObject.put("@IC降级标识信息", "22000000000500"); // IC降级标识信息
			} else {
				jsonObject.put("@IC降级标识信息", "22000000000510"); // IC降级标识信息
			}
			jsonObject.put("@输入方式信息", "051");
			jsonObject.put("@是否IC卡", QDDrveSo.type);

		} catch (JSONException e) {

			e.printStackTrace();
		}
		String reqFormat = jsonObject.toString();
		
		Constants.log("还款请求：apporderid=" + apporderid);
		addStr_Params("req", reqFormat);
		// The digest covers exactly the same text sent as "req", with Constants.md5pass appended.
		// Any change to reqFormat after this point would make the two disagree.
		addStr_Params("encryptData", DesEnryption.getMD5(reqFormat + Constants.md5pass));
		addStr_Params("queryType", orderType);		//添加订单类型
		addStr_Params("merchantNo", Constants.bussOrder);	//添加商户编号
	}
	
	@Override
	public QDNetResponse createQDNetResponse()
	{
		response = new QDRepaymentResponse(this);
		return response;
	}
	
	private QDRepaymentResponse response;
}
