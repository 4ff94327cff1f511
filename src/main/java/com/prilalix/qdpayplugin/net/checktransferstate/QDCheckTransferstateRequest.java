/*
 * Builds the POST parameters for a transfer-repayment order status query. The order number,
 * merchant number, merchant name and device id come from the caller. Fixed schema and type
 * markers, "?" placeholders and location values from Constants are added to them. The JSON text is
 * logged and registered with its MD5 digest, a query label and Constants.bussOrder.
 * createQDNetResponse supplies a QDCheckTransferstateResphonse bound to this request.
 */
package com.prilalix.qdpayplugin.net.checktransferstate;

import android.content.Context;

import com.prilalix.net.QDNetResponse;
import com.prilalix.net.json.QDNetJsonRequest;
import com.prilalix.qdpayplugin.listener.INetErrorListener;
import com.prilalix.qdpayplugin.tools.Constants;
import com.prilalix.qdpayplugin.tools.DesEnryption;

import org.json.JSONException;
import org.json.JSONObject;

public class QDCheckTransferstateRequest extends QDNetJsonRequest{
      
	    private QDCheckTransferstateResphonse response;
	  
	    public QDCheckTransferstateRequest(Context context,
		    INetErrorListener errorListener,
		    String appsign,//用来传送订单编号的
		    String eqno,
		    String pbcclientgid,
		    String cardno,
		    String paymoney,
		    String payeeno,
		    String shanghubianhao,//用来传送商户编号的
		    String shanhumingcheng,//用来传送商户名称的
		    String IMET,//用来传输imet
		    String Type
		   ) 
	    {
		super(context, errorListener);
		     JSONObject json=new JSONObject();
			try {
				json.put("schema", "miaoshua");
				json.put("type", "插件_转账还款订单状态查询");
				// The order number travels in the appsign argument, as the parameter comment says.
				json.put("@订单号",appsign);
				// The merchant number inside the JSON comes from the caller, while the merchantNo
				// parameter below always uses Constants.bussOrder, so the two can differ.
				json.put("@商户编号", shanghubianhao);
				json.put("@商户名称", shanhumingcheng);	
				json.put("@商户流水号", Constants.merchant_serial_number);	
				json.put("@IP地址",Constants.IP);
				json.put("@经度",Constants.Longitude);
				json.put("@纬度",Constants.Latitude);
				json.put("@位置信息","");	
				json.put("@手机设备编号",IMET);	
				json.put("@手机类型", "android");	
				json.put("@手机系统版本号", "4.0");	
				json.put("@插件版本号","1");	
				json.put("@请求类型","?");	
				json.put("@请求响应码","?");
				json.put("@请求响应描述","?");	
				json.put("@订单状态","?");
				json.put("@订单描述","?");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			 
			// 拼接请求报文
			String req =json.toString();
			Constants.log("查询转账还款交易状态："+req);
			addStr_Params("req", req);
			// The MD5 is computed over exactly the logged and registered req text followed by
			// Constants.md5pass.
			addStr_Params("encryptData",DesEnryption.getMD5(req+Constants.md5pass));
			addStr_Params("queryType", "转账还款订单状态查询");
			addStr_Params("merchantNo", Constants.bussOrder);
	    }

		public QDNetResponse createQDNetResponse() {
			response = new QDCheckTransferstateResphonse(this);
			return response;
		}
      
      
}
