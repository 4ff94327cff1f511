/*
 * Callback that reports a status as a single int to its listener.
 */
package com.prilalix.qdpayplugin.ui.listener;


public interface QDElfinSatatusListener {
	void setElfinStatus(int status);
}
