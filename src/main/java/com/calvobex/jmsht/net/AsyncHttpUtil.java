/*
 * Sends form-encoded POST requests through one AsyncHttpClient owned by a holder-class singleton,
 * and turns each JSON reply into calls on a JsonCallBack. The full post overload and the upload
 * overload both start from the params returned by MyApplication.getBaseParams. They add the
 * caller's map entries, plus either an optional post_param or numbered image files, and hand a
 * MyJsonHttpResponseHandler to the client. The handler sends a "10000" status to onCallBack and
 * every other outcome to onError, then calls onFinish.
 */
package com.calvobex.jmsht.net;

import android.text.TextUtils;

import com.calvobex.jmsht.MyApplication;
import com.calvobex.jmsht.app.R;
import com.calvobex.jmsht.util.JsonCallBack;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncHttpUtil {

	private static class AsyncHttpUtilHolder {
		public static AsyncHttpUtil instance = new AsyncHttpUtil();
	}

	public static AsyncHttpUtil getInstance() {
		return AsyncHttpUtilHolder.instance;
	}

	private AsyncHttpUtil() {
	}

	private AsyncHttpClient httpClient = new AsyncHttpClient();

	// 获取公共的参数
	public RequestParams getBaseParams() {
		return MyApplication.getInstance().getBaseParams();
	}

	// json http request
	class MyJsonHttpResponseHandler extends JsonHttpResponseHandler {

		JsonCallBack callBack;

		MyJsonHttpResponseHandler(JsonCallBack callBack) {
			this.callBack = callBack;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			try {
				// A reply without status or message makes getString throw JSONException, and the
				// catch below reports that exception's text through onError.
				String status = response.getString("status");
				// Only the exact text "10000" counts as success; any other status, e.g. "10001",
				// sends the reply's message field to onError.
				if ("10000".equals(status)) {
					callBack.onCallBack(response);
				} else {
					callBack.onError(response.getString("message"));
				}
			} catch (JSONException e) {
				callBack.onError(e.getMessage());
			} finally {
				// Runs after onCallBack or onError on every path, the JSONException path included,
				// so each successful HTTP reply ends in exactly one onFinish.
				callBack.onFinish();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
			callBack.onError(responseString);
			callBack.onFinish();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			// A JSON error body is passed on as its full text; when errorResponse is null, the
			// http_time_out string resource is reported instead.
			if (errorResponse != null && !"".equals(errorResponse.toString())) {
				callBack.onError(errorResponse.toString());
			} else {
				callBack.onError(MyApplication.getInstance().getString(R.string.http_time_out));
			}
			callBack.onFinish();
		}

		@Override
		public void onRetry(int retryNo) {
			super.onRetry(retryNo);
		}
	}

	public void post(String url, HashMap<String, Object> params, JsonCallBack callBack) {
		// The empty post_param fails the TextUtils.isEmpty check, so only the base params and the
		// map are sent.
		post(url, "", params, callBack);
	}

	public void post(String url, JsonCallBack callBack) {
		// The null map is skipped by the null check further down the chain, so only the base
		// params go out.
		post(url, null, callBack);
	}

	private static String url_log = "v3/log/log.do";

	// 日志统计
	public static void sendLog(String post_param) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("post_param", post_param);
		// The empty anonymous JsonCallBack ignores both the reply and any error.
		getInstance().post(url_log, params, new JsonCallBack() {
		});
	}

	// 发起post请求 json callback
	public void post(String url, String post_param, HashMap<String, Object> params, JsonCallBack callBack) {
		RequestParams baseParams = getBaseParams();
		if (!TextUtils.isEmpty(post_param)) {
			baseParams.put("post_param", post_param);
		}
		if (params != null) {
			Iterator<Map.Entry<String, Object>> entryKeyIterator = params.entrySet().iterator();
			while (entryKeyIterator.hasNext()) {
				Map.Entry<String, Object> e = entryKeyIterator.next();
				baseParams.put(e.getKey(), e.getValue());
			}
		}
		httpClient.post(url, baseParams, new MyJsonHttpResponseHandler(callBack));
	}

	// 发起post请求 - json callback
	public void post(String url, HashMap<String, Object> params, ArrayList<String> filePaths, JsonCallBack callBack) {
		RequestParams baseParams = getBaseParams();
		if (params != null) {
			Iterator<Map.Entry<String, Object>> entryKeyIterator = params.entrySet().iterator();
			while (entryKeyIterator.hasNext()) {
				Map.Entry<String, Object> e = entryKeyIterator.next();
				baseParams.put(e.getKey(), e.getValue());
			}
		}

		// filePaths must not be null; each file is sent under image plus its list index.
		for (int i = 0; i < filePaths.size(); i++) {
			try {
				// A missing path is printed and left out, but the request still goes out with a
				// gap in the names, e.g. image0 then image2.
				baseParams.put("image" + i, new File(filePaths.get(i)));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		httpClient.post(url, baseParams, new MyJsonHttpResponseHandler(callBack));
	}

}
