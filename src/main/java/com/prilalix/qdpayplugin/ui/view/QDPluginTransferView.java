package com.prilalix.qdpayplugin.ui.view;

import com.prilalix.qdpayplugin.QDPayPluginActivity;
import com.prilalix.qdpayplugin.ui.QDNarViewController;

/** The 转账 request's card page. */
public class QDPluginTransferView extends QDPluginGetCardView {

	public QDPluginTransferView(QDPayPluginActivity mainActivity, QDNarViewController narViewController) {
		super(mainActivity, narViewController);
		tipText.setText("转账：请刷卡或插入银行卡");
	}
}
