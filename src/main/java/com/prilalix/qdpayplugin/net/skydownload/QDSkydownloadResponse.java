package com.prilalix.qdpayplugin.net.skydownload;

import com.prilalix.net.QDNetRequest;
import com.prilalix.net.QDNetResponse;

/** The bind-card reply is XML: <response rescode='' resmsg=''/>. */
public class QDSkydownloadResponse extends QDNetResponse {

	public QDSkydownloadResponse(QDNetRequest request) {
		super(request);
	}

	@Override
	public void parse(String body) throws Exception {
		parseXml(body, new QDSkydownloadBean());
	}
}
