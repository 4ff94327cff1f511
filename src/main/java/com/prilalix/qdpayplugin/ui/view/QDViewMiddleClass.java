/*
 * Adds no behaviour of its own to QDView; its single constructor hands the activity and the
 * QDNarViewController straight to the base class.
 */
package com.prilalix.qdpayplugin.ui.view;

import com.prilalix.qdpayplugin.QDPayPluginActivity;
import com.prilalix.qdpayplugin.ui.QDNarViewController;
import com.prilalix.qdpayplugin.ui.QDView;

/** Base of the PIN page. */
public class QDViewMiddleClass extends QDView {

	public QDViewMiddleClass(QDPayPluginActivity mainActivity, QDNarViewController narViewController) {
		super(mainActivity, narViewController);
	}
}
