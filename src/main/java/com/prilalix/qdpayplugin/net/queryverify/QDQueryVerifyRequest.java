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
		String reqFormat = "<request type='transaction_verify_balance' "
				+ "appsign='"+appsign+"' pbcclientgid='"+pbcclientgid+"' apporderid='"+apporderid+"' " +
				"eqno='"+eqno+"' phoneeqno='"+phoneeqno+"' displayinfo='"+displayinfo+"' addinfo='"+addinfo+"' " +
				"cardno='"+cardno+"' trackinfo='"+trackinfo+"' loc='"+loc+"' drivertype='"+drivertype+"' " +
				"payeeno='"+payeeno+"' payeename='"+payeename+"' payeephone='"+payeephone+"' " +
				"payeeemail='"+payeeemail+"' payeesign='"+payeesign+"' phonetype='"+Constants.getPhoneMessage()[0]+"' " +
				"osversion='"+Constants.getPhoneMessage()[1]+"' deviceinfo='"+deviceinfo+"' phoneos='"+phoneos+"' " +
				"answer_data='" + answer_data + "'></request>";
		Constants.log("查余额验证请求：" + reqFormat);
		addStr_Params("req", reqFormat);
	}
	
	@Override
	public QDNetResponse createQDNetResponse()
	{
		response = new QDQueryVerifyResponse(this);
		return response;
	}
	
	private QDQueryVerifyResponse response;
}
