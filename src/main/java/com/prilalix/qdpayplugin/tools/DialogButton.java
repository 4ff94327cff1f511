/*
 * Holds a dialog button's label and click listener. enable starts true and nothing here changes
 * it.
 */
package com.prilalix.qdpayplugin.tools;

import com.prilalix.qdpayplugin.ui.listener.QDOnclickListener;

public class DialogButton {
	private String title;
	private QDOnclickListener listener;
	private boolean enable = true;

	public DialogButton(String title, QDOnclickListener listener) {
		this.title = title;
		this.listener = listener;
	}

	public String getTitle() {
		return title;
	}

	public boolean isEnable() {
		return enable;
	}

	/**
	 * Returns whatever the constructor got, null included.
	 */
	public QDOnclickListener getListener() {
		return listener;
	}
}
