/*
 * A keep-alive JSON request that takes its POST method, headers, service URL and timeout from
 * QDNetJsonRequest; its response factory returns null.
 */
package com.prilalix.net.json;

import android.content.Context;

import com.prilalix.net.QDNetResponse;
import com.prilalix.qdpayplugin.listener.INetErrorListener;

public class QDKeepAliveRequest extends QDNetJsonRequest{

	public QDKeepAliveRequest(Context context,
			INetErrorListener errorListener) {
		super(context, errorListener);
		
	}

	@Override
	public QDNetResponse createQDNetResponse() {
		
		return null;
	}

}
