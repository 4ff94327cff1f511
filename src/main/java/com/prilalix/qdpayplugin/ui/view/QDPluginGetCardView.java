/*
 * Card-reading page. onShow sets up the navigation bar and starts the reader through QDDrveSo,
 * with this page as the listener. Reader callbacks arrive on the reader's thread, and the card
 * data and status messages are moved to the UI thread before they touch views or shared state. A
 * successful read stores the card number, track data and device number in Constants and in the
 * app. It then replaces this page with the sale page or goes through setAllData to the PIN page. A
 * failed read shows a retry button that restarts the reader thread.
 */
package com.prilalix.qdpayplugin.ui.view;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilalix.qdpayplugin.QDPayPluginActivity;
import com.prilalix.qdpayplugin.tools.Constants;
import com.prilalix.qdpayplugin.ui.QDNarViewController;
import com.prilalix.qdpayplugin.ui.listener.QDDriveListener;

/**
 * The card page: starts the reader and waits for a card. A sale (601, 611) goes on to the order
 * page, every other request straight to the PIN page.
 */
public class QDPluginGetCardView extends QDPluginBusinessView implements QDDriveListener {
	protected TextView tipText;
	protected LinearLayout layout;
	private Button retryButton;

	public QDPluginGetCardView(QDPayPluginActivity mainActivity, QDNarViewController narViewController) {
		super(mainActivity, narViewController);
		layout = new LinearLayout(mainActivity);
		layout.setOrientation(LinearLayout.VERTICAL);
		tipText = new TextView(mainActivity);
		tipText.setText("请刷卡或插入银行卡");
		layout.addView(tipText);
		retryButton = new Button(mainActivity);
		retryButton.setText("重新刷卡");
		retryButton.setVisibility(View.GONE);
		retryButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				retryButton.setVisibility(View.GONE);
				tipText.setText("请刷卡或插入银行卡");
				// Retry only restarts the reader thread. The listener and the initADX call made in
				// startReader are not repeated.
				QDDrveSo.getInstance(QDPluginGetCardView.mainActivity).startAdxThread();
			}
		});
		layout.addView(retryButton);
		setView(layout);
	}

	@Override
	public void onShow() {
		super.onShow();
		narViewController.getButtonR().setVisibility(View.INVISIBLE);
		narViewController.getButtonL().setVisibility(View.VISIBLE);
		narViewController.getNavView().setText("刷卡");
		// The left button is rebound each time this page comes to the top, so it calls this page's
		// onBack.
		narViewController.getButtonL().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBack();
			}
		});
		startReader();
	}

	/** Starts the reader; the card comes to setSwipeData. */
	protected void startReader() {
		QDDrveSo drive = QDDrveSo.getInstance(mainActivity);
		drive.setDriveListener(this);
		drive.initADX();
		drive.startAdxThread();
	}

	@Override
	public void onBack() {
		// Back does not pop the page: it stops the reader thread and reports a cancel to the
		// caller through the activity.
		QDDrveSo.getInstance(mainActivity).stopAdxThread();
		mainActivity.sendCancelResult();
	}

	/** Called on the reader's thread. */
	@Override
	public void setSwipeData(final String cardNum, final String elfinNum, final String deviceType,
			final String publicKey, final String privateKey, final String trackData) {
		mainActivity.runOnUiThread(new Runnable() {
			public void run() {
				// Written before the next page is created, so QDTransactionView's constructor, for
				// example, can read the card number from the app.
				Constants.CarNumber = cardNum;
				Constants.TrackData = trackData;
				Constants.ElfinNum = elfinNum;
				qdApp().setCardNum(cardNum);
				int reqType = qdApp().getClientReqType();
				// For example, reqType 601 leads to PaypluginPromptlypayView. Any other value,
				// such as 608, goes through setAllData to the PIN page.
				if (reqType == 601 || reqType == 611) {
					narViewController.changeTopViewController(
							new PaypluginPromptlypayView(mainActivity, narViewController));
				} else {
					setAllData(cardNum, elfinNum, deviceType, publicKey, privateKey, trackData);
				}
			}
		});
	}

	/** 3 read failed, 14 reading; the rest are reader notices. */
	@Override
	public void sendMessage(final int what) {
		mainActivity.runOnUiThread(new Runnable() {
			public void run() {
				// Only code 3 brings back the retry button. Codes other than 3 and 14 leave the
				// prompt unchanged.
				if (what == 3) {
					tipText.setText("刷卡失败，请重新刷卡");
					retryButton.setVisibility(View.VISIBLE);
				} else if (what == 14) {
					tipText.setText("正在读卡，请稍候");
				}
			}
		});
	}

	@Override
	public void setSerialNumber(String serialNumber) {
		// Not moved to the UI thread, since it only writes a static field.
		Constants.ElfinNum = serialNumber;
	}
}
