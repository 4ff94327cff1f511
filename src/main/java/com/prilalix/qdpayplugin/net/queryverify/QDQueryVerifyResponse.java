package com.prilalix.qdpayplugin.net.queryverify;

import com.prilalix.beans.QDBean;
import com.prilalix.net.QDNetRequest;
import com.prilalix.net.QDNetResponse;

/** The balance pre-check reply is XML: <response rescode='' resmsg=''/>. */
public class QDQueryVerifyResponse extends QDNetResponse {

	public QDQueryVerifyResponse(QDNetRequest request) {
		super(request);
	}

	@Override
	public void parse(String body) throws Exception {
		parseXml(body, new QDBean());
	}
}
