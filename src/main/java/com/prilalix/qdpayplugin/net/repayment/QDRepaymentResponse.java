/*
 * Parses a repayment reply into a QDRepaymentBean, a QDTransferBean subclass, by delegating the
 * field mapping to QDTransferResponse.fill; a change to that transfer mapping therefore also
 * changes repayment results.
 */
package com.prilalix.qdpayplugin.net.repayment;

import com.prilalix.beans.QDBean;
import com.prilalix.net.QDNetRequest;
import com.prilalix.net.QDNetResponse;
import com.prilalix.net.json.QDJsonParser;
import com.prilalix.qdpayplugin.net.transfer.QDTransferResponse;

import org.json.JSONObject;

public class QDRepaymentResponse extends QDNetResponse {

	public QDRepaymentResponse(QDNetRequest request) {
		super(request);
	}

	@Override
	protected QDJsonParser createParser() {
		return new QDJsonParser() {
			QDRepaymentBean b = new QDRepaymentBean();

			@Override
			public void parseJSON(JSONObject j) {
				QDTransferResponse.fill(b, j);
			}

			@Override
			public QDBean getBean() {
				return b;
			}
		};
	}
}
