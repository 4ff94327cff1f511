/*
 * Hands consume replies to a QDConsumeJsonParser; createParser builds a new one on each call, so
 * parsed state is not shared between responses.
 */
package com.prilalix.qdpayplugin.net.consume;

import com.prilalix.net.QDNetRequest;
import com.prilalix.net.QDNetResponse;
import com.prilalix.net.json.QDJsonParser;

public class QDConsumeResponse extends QDNetResponse {

	public QDConsumeResponse(QDNetRequest request) {
		super(request);
	}

	@Override
	protected QDJsonParser createParser() {
		return new QDConsumeJsonParser();
	}
}
