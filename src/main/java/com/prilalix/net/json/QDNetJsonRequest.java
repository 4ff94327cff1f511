/*
 * Base class for JSON requests. Its constructor sets POST, the headers and the timeout from the
 * QDPayPluginApp.app singleton and the shared SERVICE_URL, and stores the error listener.
 */
package com.prilalix.net.json;

import android.content.Context;

import com.prilalix.net.QDNetRequest;
import com.prilalix.qdpayplugin.QDPayPluginApp;
import com.prilalix.qdpayplugin.listener.INetErrorListener;

public abstract class QDNetJsonRequest extends QDNetRequest{

	private INetErrorListener errorListener;

	/**
	 * Not final and read only when a request is built, so changing it affects only requests
	 * created afterwards.
	 */
	public static String SERVICE_URL = "https://api.payment.example/entry.php";
	public QDNetJsonRequest(Context context,INetErrorListener errorListener) {
		super(context);
		setErrorListener(errorListener);
		setReqMethod("POST");
		// QDPayPluginApp.app must already be set before any request is constructed.
		QDPayPluginApp app = QDPayPluginApp.app;
		setHeaderlist(app.getHeader());
		setServerURL(SERVICE_URL);
		setTimeout(app.getNetwork_timeout());
		
	}
	
	public INetErrorListener getErrorListener() {
		return errorListener;
	}

	public void setErrorListener(INetErrorListener errorListener) {
		this.errorListener = errorListener;
	}

	

}
