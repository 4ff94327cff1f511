/*
 * Card-reading page that behaves like its parent and only replaces the prompt text after the
 * parent constructor has run.
 */
package com.prilalix.qdpayplugin.ui.view;

import com.prilalix.qdpayplugin.QDPayPluginActivity;
import com.prilalix.qdpayplugin.ui.QDNarViewController;

/** The 空中下载 request's card page. */
public class QDPluginSkyDownLoadView extends QDPluginGetCardView {

	public QDPluginSkyDownLoadView(QDPayPluginActivity mainActivity, QDNarViewController narViewController) {
		super(mainActivity, narViewController);
		tipText.setText("空中下载：请刷卡或插入银行卡");
	}
}
