package com.prilalix.qdpayplugin.ui.view;

import com.prilalix.qdpayplugin.QDPayPluginActivity;
import com.prilalix.qdpayplugin.ui.QDNarViewController;

/** The 信用卡还款 request's card page. */
public class QDPluginRepaymentViewV2 extends QDPluginGetCardView {

	public QDPluginRepaymentViewV2(QDPayPluginActivity mainActivity, QDNarViewController narViewController) {
		super(mainActivity, narViewController);
		tipText.setText("信用卡还款：请刷卡或插入银行卡");
	}
}
