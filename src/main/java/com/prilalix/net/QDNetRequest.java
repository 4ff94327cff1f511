/*
 * Holds what QDNet.send needs for one call: a URL, a method (POST unless changed), optional
 * headers, a time-out and an ordered list of form pairs. Each subclass supplies the response
 * object that parses the reply, and may supply an error listener.
 */
package com.prilalix.net;

import android.content.Context;

import com.prilalix.qdpayplugin.listener.INetErrorListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One request: URL, method, headers, time-out and the form parameters in the order they were added.
 */
public abstract class QDNetRequest {
	private Context context;
	private String reqMethod = "POST";
	private String serverURL = "";
	private Map<String, String> headerlist;
	/**
	 * Milliseconds. QDNet.send uses it for both the connect and the read time-out.
	 */
	private int timeout = 30000;
	/**
	 * Keeps pairs in insertion order and allows repeated keys, each sent as its own field.
	 */
	private List<String[]> params = new ArrayList<String[]>();

	public QDNetRequest(Context context) {
		this.context = context;
	}

	public abstract QDNetResponse createQDNetResponse();

	/**
	 * The base returns null, so failures of a request that does not override this are dropped.
	 */
	public INetErrorListener getErrorListener() {
		return null;
	}

	/**
	 * A null value is sent as an empty field by QDNet.send.
	 */
	public void addStr_Params(String key, String value) {
		params.add(new String[] { key, value });
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<String[]> getStr_Params() {
		return params;
	}

	public Context getContext() {
		return context;
	}

	public String getReqMethod() {
		return reqMethod;
	}

	public void setReqMethod(String reqMethod) {
		this.reqMethod = reqMethod;
	}

	public String getServerURL() {
		return serverURL;
	}

	public void setServerURL(String serverURL) {
		this.serverURL = serverURL;
	}

	public Map<String, String> getHeaderlist() {
		return headerlist;
	}

	public void setHeaderlist(Map<String, String> headerlist) {
		this.headerlist = headerlist;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
}
