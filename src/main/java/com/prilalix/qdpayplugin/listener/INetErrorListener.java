/*
 * Callback for a network request that timed out, with a message.
 */
package com.prilalix.qdpayplugin.listener;

import com.prilalix.net.QDNetRequest;

public interface INetErrorListener {
	void doTimeOut(QDNetRequest request, String msg);
}
