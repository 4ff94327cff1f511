/*
 * Shared base of the card-reading pages. When a card read finishes, setAllData creates a new
 * QDPasswordView for that read and copies the six read values into it through its setters. It then
 * calls showView on that page and pushes it onto the controller's stack, so the PIN page becomes
 * the next screen. Subclasses call setAllData themselves once they decide a read should go to the
 * PIN page.
 */
package com.prilalix.qdpayplugin.ui.view;

import com.prilalix.qdpayplugin.QDPayPluginActivity;
import com.prilalix.qdpayplugin.ui.QDNarViewController;
import com.prilalix.qdpayplugin.ui.QDView;
import com.prilalix.qdpayplugin.ui.listener.QDSwipeProcessViewListener;

/** Base of the input pages: once the card is read, setAllData goes on to the PIN page. */
public class QDPluginBusinessView extends QDView implements QDSwipeProcessViewListener {

	public QDPluginBusinessView(QDPayPluginActivity mainActivity, QDNarViewController narViewController) {
		super(mainActivity, narViewController);
	}

	@Override
	public void setAllData(String cardNum, String elfinNum, String deviceType, String publicKey,
			String privateKey, String trackData) {
		QDPasswordView passwordView = new QDPasswordView(mainActivity, narViewController);
		passwordView.setCardNum(cardNum);
		passwordView.setEqno(elfinNum);
		passwordView.setDeviceType(deviceType);
		passwordView.setPublicKey(publicKey);
		passwordView.setPrivateKey(privateKey);
		passwordView.setTrackData(trackData);
		passwordView.showView();
		narViewController.pushViewController(passwordView);
	}
}
