/*
 * No-op hooks called by MyJsonHttpResponseHandler; subclasses override only the ones they need.
 */
package com.calvobex.jmsht.util;

import org.json.JSONObject;

public class JsonCallBack {

	public void onCallBack(JSONObject response) {
	}

	public void onError(String errorMsg) {
	}

	public void onFinish() {
	}

}
