/*
 * Builds the signature-upload request. The constructor packs the merchant number, order number,
 * serial number and stroke data into one JSON text and adds it as form fields with an MD5 check
 * value. QDUsersignResponse reads the reply.
 */
package com.prilalix.qdpayplugin.net.usersign;

import android.content.Context;

import com.prilalix.net.QDNetResponse;
import com.prilalix.net.json.QDNetJsonRequest;
import com.prilalix.qdpayplugin.listener.INetErrorListener;
import com.prilalix.qdpayplugin.tools.Constants;
import com.prilalix.qdpayplugin.tools.DesEnryption;

import org.json.JSONException;
import org.json.JSONObject;

/** Sends the buyer's signature strokes of a sale (插件_消费签名). */
public class QDUsersignRequest extends QDNetJsonRequest {

	public QDUsersignRequest(Context context, INetErrorListener errorListener, String appsign,
			String pbcclientgid, String usersignature) {
		super(context, errorListener);
		JSONObject json = new JSONObject();
		try {
			json.put("type", "插件_消费签名");
			json.put("schema", "miaoshua");
			json.put("@商户编号", Constants.bussOrder);
			json.put("@订单号", appsign);
			json.put("@交易流水号", pbcclientgid);
			json.put("@签名数据", usersignature);
			// "?" fills the two reply fields, the same pattern SignRequest and UploadUtil use.
			json.put("@请求响应码", "?");
			json.put("@请求响应描述", "?");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String req = json.toString();
		addStr_Params("req", req);
		// encryptData is the MD5 of the exact req text followed by Constants.md5pass, so req must
		// not change after this line.
		addStr_Params("encryptData", DesEnryption.getMD5(req + Constants.md5pass));
		addStr_Params("queryType", "插件_消费签名");
		addStr_Params("merchantNo", Constants.bussOrder);
	}

	@Override
	public QDNetResponse createQDNetResponse() {
		return new QDUsersignResponse(this);
	}
}
