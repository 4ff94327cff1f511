/*
 * Sends one gateway request synchronously and turns the reply into JSON or a parsed String[].
 * getResObject1 sets the URL, adds the request text, an MD5 digest of that text followed by
 * Constants.md5pass, the query type and merchant number, blocks in QDNet.send and parses the body;
 * getResObject hands that JSON and the reply kind to HttpRequestAndResponse.resolveRepose.
 */
package com.prilalix.qdpayplugin.net.newnet;

import android.app.Activity;

import com.prilalix.net.QDNet;
import com.prilalix.net.QDNetRequest;
import com.prilalix.net.QDNetResponse;
import com.prilalix.qdpayplugin.tools.Constants;
import com.prilalix.qdpayplugin.tools.DesEnryption;

import org.json.JSONException;
import org.json.JSONObject;

/** Synchronous gateway calls, made from AsyncTask workers. */
public class CustomerHttpClient {

	public CustomerHttpClient() {
	}

	/** The parsed reply, or null when the request failed. */
	public static String[] getResObject(int type, String url, String req, Activity activity,
			String queryType, String merchantNo) {
		try {
			// A null JSON from getResObject1 is passed on to resolveRepose as is; any exception on
			// the way is logged and becomes a null result.
			return HttpRequestAndResponse.resolveRepose(activity,
					getResObject1(type, url, req, activity, queryType, merchantNo), type);
		} catch (Exception e) {
			Constants.log("getResObject " + e);
			return null;
		}
	}

	/** The reply as JSON; null when the request failed. */
	public static JSONObject getResObject1(int type, String url, String req, Activity activity,
			String queryType, String merchantNo) throws JSONException {
		// The body is read as a raw string from QDNet.send, so this anonymous request supplies no
		// QDNetResponse.
		QDNetRequest request = new QDNetRequest(activity) {
			@Override
			public QDNetResponse createQDNetResponse() {
				return null;
			}
		};
		request.setServerURL(url);
		request.addStr_Params("req", req);
		request.addStr_Params("encryptData", DesEnryption.getMD5(req + Constants.md5pass));
		request.addStr_Params("queryType", queryType);
		request.addStr_Params("merchantNo", merchantNo);
		String body;
		try {
			body = QDNet.send(request);
		} catch (Exception e) {
			Constants.log("getResObject1 " + e);
			return null;
		}
		// A send failure returns null above, but a body that is not a JSON object throws
		// JSONException to the caller; getResObject catches that and returns null.
		return new JSONObject(body);
	}
}
