/*
 * Callback that hands a QDConsumeBean to whoever is waiting for it.
 */
package com.prilalix.qdpayplugin.ui.listener;

import com.prilalix.qdpayplugin.net.consume.QDConsumeBean;

public interface QDConsumeListener {
	void getQDConsumeBean(QDConsumeBean bean);
}
