/*
 * Receives a parsed reply on the main thread from QDNet.sendNetRequestAyn.
 */
package com.prilalix.net;

public interface QDNetRequestListener {
	void onResponse(QDNetResponse response);
}
