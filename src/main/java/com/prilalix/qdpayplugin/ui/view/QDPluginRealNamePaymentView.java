/*
 * Card-reading page that works exactly like its parent and only replaces the prompt text after the
 * parent constructor has set the default.
 */
package com.prilalix.qdpayplugin.ui.view;

import com.prilalix.qdpayplugin.QDPayPluginActivity;
import com.prilalix.qdpayplugin.ui.QDNarViewController;

/** The 实名认证消费 request's card page. */
public class QDPluginRealNamePaymentView extends QDPluginGetCardView {

	public QDPluginRealNamePaymentView(QDPayPluginActivity mainActivity, QDNarViewController narViewController) {
		super(mainActivity, narViewController);
		tipText.setText("实名认证消费：请刷卡或插入银行卡");
	}
}
