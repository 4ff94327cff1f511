/*
 * Builds a balance-verification request as one XML element and sends it as the "req" string
 * parameter of a JSON request. Each attribute holds a caller value or a phone detail from
 * Constants, escaped by esc. createQDNetResponse wraps this request in a QDQueryVerifyResponse and
 * keeps it in a field.
 */
package com.prilalix.qdpayplugin.net.queryverify;

import android.content.Context;

import com.prilalix.net.QDNetResponse;
import com.prilalix.net.json.QDNetJsonRequest;
import com.prilalix.qdpayplugin.listener.INetErrorListener;
import com.prilalix.qdpayplugin.tools.Constants;

public class QDQueryVerifyRequest extends QDNetJsonRequest {

	public QDQueryVerifyRequest(
			Context context, INetErrorListener errorListener,
			String appsign, String pbcclientgid, String apporderid,
			String eqno, String phoneeqno, String displayinfo, String addinfo,
			String cardno, String trackinfo, String loc, String drivertype,
			String payeeno, String payeename, String payeephone,
			String payeeemail, String payeesign, String deviceinfo,
			String phoneos,String answer_data)
	{
		super(context, errorListener);
		// Attributes are single-quoted, so every value goes through esc first; a raw apostrophe in
		// a payee name would otherwise end the attribute early. Elements 0 and 1 of
		// Constants.getPhoneMessage() fill phonetype and osversion.
		String reqFormat = "<request type='transaction_verify_balance' "
				+ "appsign='"+esc(appsign)+"' pbcclientgid='"+esc(pbcclientgid)+"' apporderid='"+esc(apporderid)+"' " +
				"eqno='"+esc(eqno)+"' phoneeqno='"+esc(phoneeqno)+"' displayinfo='"+esc(displayinfo)+"' addinfo='"+esc(addinfo)+"' " +
				"cardno='"+esc(cardno)+"' trackinfo='"+esc(trackinfo)+"' loc='"+esc(loc)+"' drivertype='"+esc(drivertype)+"' " +
				"payeeno='"+esc(payeeno)+"' payeename='"+esc(payeename)+"' payeephone='"+esc(payeephone)+"' " +
				"payeeemail='"+esc(payeeemail)+"' payeesign='"+esc(payeesign)+"' phonetype='"+esc(Constants.getPhoneMessage()[0])+"' " +
				"osversion='"+esc(Constants.getPhoneMessage()[1])+"' deviceinfo='"+esc(deviceinfo)+"' phoneos='"+esc(phoneos)+"' " +
				"answer_data='" + esc(answer_data) + "'></request>";
		Constants.log("查余额验证请求：apporderid=" + apporderid);
		addStr_Params("req", reqFormat);
	}
	
	@Override
	public QDNetResponse createQDNetResponse()
	{
		response = new QDQueryVerifyResponse(this);
		return response;
	}
	
	private QDQueryVerifyResponse response;

	/**
	 * String.valueOf turns a null argument into the text "null" rather than throwing. The
	 * ampersand is replaced first so the entities added by the later replaces are not escaped
	 * again. For example, "a<b" becomes "a&lt;b".
	 */
	private static String esc(String s)
	{
		String v = String.valueOf(s);
		return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("'", "&apos;").replace("\"", "&quot;");
	}
}
