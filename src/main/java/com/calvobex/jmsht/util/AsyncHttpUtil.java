/*
 * Same request pipeline as the JSON client in the net package, but replies are read as plain text
 * and passed to an XmlCallBack with no parsing or status check. The post overloads build on
 * MyApplication.getBaseParams and add the caller's map entries, plus either an optional post_param
 * or numbered image files. Each hands a MyXmlHttpResponseHandler to the one shared
 * AsyncHttpClient.
 */
package com.calvobex.jmsht.util;

import android.text.TextUtils;

import com.calvobex.jmsht.MyApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;

public class AsyncHttpUtil {

	private static class AsyncHttpUtilHolder { // 在第一次被应用时才被加载，因此是线程安全的
		public static AsyncHttpUtil instance = new AsyncHttpUtil();
	}

	public static AsyncHttpUtil getInstance() {
		return AsyncHttpUtilHolder.instance;
	}

	private AsyncHttpUtil() {
	}

	/**
	 * Created once with the singleton; every request made by this class goes through it.
	 */
	private AsyncHttpClient httpClient = new AsyncHttpClient();

	// 获取公共的参数
	public RequestParams getBaseParams() {
		return MyApplication.getInstance().getBaseParams();
	}

	private static String url_log = "v3/log/log.do";

	// 日志统计
	public static void sendLog(String post_param) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("post_param", post_param);
		// The empty XmlCallBack subclass discards both the log reply and any error.
		getInstance().post(url_log, params, new XmlCallBack() {
		});
	}

	// xml http
	class MyXmlHttpResponseHandler extends TextHttpResponseHandler {

		XmlCallBack callBack;

		MyXmlHttpResponseHandler(XmlCallBack callBack) {
			this.callBack = callBack;
		}

		@Override
		public void onRetry(int retryNo) {
			super.onRetry(retryNo);
		}

		@Override
		public void onSuccess(int arg0, Header[] arg1, String content) {
			// The body is handed over unparsed; onFinish runs once after it.
			callBack.onCallBack(content);
			callBack.onFinish();
		}

		@Override
		public void onFailure(int arg0, Header[] arg1, String responseString, Throwable arg3) {
			// A failure hands the raw body text to onError and then calls onFinish, so each
			// request ends in exactly one onFinish call.
			callBack.onError(responseString);
			callBack.onFinish();
		}

	}

	// 发起post请求 xml callback
	public void post(String url, HashMap<String, Object> params, XmlCallBack callBack) {
		// Passing "" makes the isEmpty check skip post_param.
		post(url, "", params, callBack);
	}

	public void post(String url, XmlCallBack callBack) {
		// A null map is skipped by the params null check, so only the base params are sent.
		post(url, null, callBack);
	}

	// 发起post请求 xml callback
	public void post(String url, String post_param, HashMap<String, Object> params, XmlCallBack callBack) {
		RequestParams baseParams = getBaseParams();
		// A null or "" post_param is left out of the request.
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
		httpClient.post(url, baseParams, new MyXmlHttpResponseHandler(callBack));
	}

	// 发起post请求 - xml callback
	public void post(String url, HashMap<String, Object> params, ArrayList<String> filePaths, XmlCallBack callBack) {
		RequestParams baseParams = getBaseParams();
		if (params != null) {
			Iterator<Map.Entry<String, Object>> entryKeyIterator = params.entrySet().iterator();
			while (entryKeyIterator.hasNext()) {
				Map.Entry<String, Object> e = entryKeyIterator.next();
				baseParams.put(e.getKey(), e.getValue());
			}
		}

		// filePaths must be non-null. Files go out as image0, image1 and so on by list index, and
		// a path that throws FileNotFoundException is skipped after its stack trace is printed.
		for (int i = 0; i < filePaths.size(); i++) {
			try {
				baseParams.put("image" + i, new File(filePaths.get(i)));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		httpClient.post(url, baseParams, new MyXmlHttpResponseHandler(callBack));
	}
}
