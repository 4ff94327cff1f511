/*
 * Builds the transaction result page in code as one vertical column: title, subtitle, a list of
 * rows, a foot note and a single button. Callers fill the page through the setters. When the
 * button is clicked, it hands the bean and button type last set to the registered listener, and
 * does nothing if no listener is set. Back simply clicks that button, so both take the same path.
 * The constructor also publishes the button and the title through static fields of
 * QDAutoCompleteTextView and QDTransactionTextView.
 */
package com.prilalix.qdpayplugin.ui.view.transaction;

import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilalix.beans.QDBean;
import com.prilalix.qdpayplugin.QDPayPluginActivity;
import com.prilalix.qdpayplugin.ui.QDAutoCompleteTextView;
import com.prilalix.qdpayplugin.ui.QDNarViewController;
import com.prilalix.qdpayplugin.ui.QDTransactionTextView;
import com.prilalix.qdpayplugin.ui.QDView;

import java.util.List;

import org.apache.http.NameValuePair;

/** Result page of a transfer or repayment: title, rows, foot note and one button. */
public class QDTransactionNewView extends QDView {
	private TextView titleText;
	private TextView subTitleText;
	private LinearLayout listLayout;
	private TextView footText;
	private android.widget.Button button1;
	/**
	 * Read only when the button is clicked, so setButtnType may come at any time before the tap;
	 * it stays 0 if never set.
	 */
	private int buttnType;
	private QDBean qdbean;
	private QDTransactionButtonOkOnClickListener button1Listener;

	public QDTransactionNewView(QDPayPluginActivity mainActivity, QDNarViewController narViewController) {
		super(mainActivity, narViewController);
		LinearLayout layout = new LinearLayout(mainActivity);
		layout.setOrientation(LinearLayout.VERTICAL);
		titleText = new TextView(mainActivity);
		subTitleText = new TextView(mainActivity);
		listLayout = new LinearLayout(mainActivity);
		listLayout.setOrientation(LinearLayout.VERTICAL);
		footText = new TextView(mainActivity);
		button1 = new android.widget.Button(mainActivity);
		// The listener field is read at click time, not captured here, so a listener set after
		// construction still takes effect.
		button1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (button1Listener != null) {
					button1Listener.onClickListener(qdbean, buttnType);
				}
			}
		});
		layout.addView(titleText);
		layout.addView(subTitleText);
		layout.addView(listLayout);
		layout.addView(footText);
		layout.addView(button1);
		setView(layout);
		// These statics hold the latest instance's views, so a newer page replaces the references
		// left by an older one.
		QDAutoCompleteTextView.btn1 = button1;
		QDTransactionTextView.textview1 = titleText;
	}

	@Override
	public void onShow() {
		super.onShow();
		// Both side buttons are hidden while this page shows, leaving the page's own button, also
		// reached through onBack.
		narViewController.getButtonL().setVisibility(View.INVISIBLE);
		narViewController.getButtonR().setVisibility(View.INVISIBLE);
		narViewController.getNavView().setText("交易结果");
	}

	@Override
	public void onBack() {
		// Back does whatever the button does, including nothing when no listener is set.
		button1.performClick();
	}

	/** state 1 success, -1 unknown, 2 failure. */
	public void setTitle(int state, String title) {
		// The prefix depends on state: 1 gives "✓ ", -1 gives "? ", and any other value gives "✗
		// ", so setTitle(0, "x") shows "✗ x".
		titleText.setText((state == 1 ? "✓ " : state == -1 ? "? " : "✗ ") + title);
	}

	public void setSubTitle(String subTitle) {
		subTitleText.setText(subTitle);
	}

	public void setFootMsg(String footMsg) {
		footText.setText(footMsg);
	}

	/** Each row's name is shown (it may carry <font> marks). */
	public void setListView(List<NameValuePair> list) {
		// Old rows are cleared first, so a second call replaces the list instead of appending to
		// it.
		listLayout.removeAllViews();
		for (NameValuePair pair : list) {
			TextView row = new TextView(mainActivity);
			// Only the name is rendered, parsed as HTML so its markup is styled; the pair's value
			// is never shown.
			row.setText(Html.fromHtml(pair.getName()));
			listLayout.addView(row);
		}
	}

	public void setButtonLString(String text) {
		button1.setText(text);
	}

	public void setButtnType(int buttnType) {
		this.buttnType = buttnType;
	}

	public void setQdbean(QDBean qdbean) {
		this.qdbean = qdbean;
	}

	public void setButton1Listener(QDTransactionButtonOkOnClickListener listener) {
		this.button1Listener = listener;
	}
}
