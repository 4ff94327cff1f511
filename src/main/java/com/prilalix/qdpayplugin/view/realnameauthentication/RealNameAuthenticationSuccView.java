/*
 * Shows a single line of text confirming real-name authentication. On construction it records its
 * activity in a public static field that other code can read.
 */
package com.prilalix.qdpayplugin.view.realnameauthentication;

import android.widget.TextView;

import com.prilalix.qdpayplugin.QDPayPluginActivity;
import com.prilalix.qdpayplugin.ui.QDNarViewController;
import com.prilalix.qdpayplugin.ui.QDView;

/** Real-name success page. */
public class RealNameAuthenticationSuccView extends QDView {
	/** Set while this page is in use; null otherwise. */
	public static QDPayPluginActivity mainActivity;

	public RealNameAuthenticationSuccView(QDPayPluginActivity mainActivity, QDNarViewController narViewController) {
		super(mainActivity, narViewController);
		// Each new instance overwrites the static with its own activity.
		RealNameAuthenticationSuccView.mainActivity = mainActivity;
		TextView text = new TextView(mainActivity);
		text.setText("实名认证成功");
		setView(text);
	}
}
