/*
 * Describes a dialog: title, message, icon, up to three DialogButtons and an optional custom View.
 * All of these are set once in the constructor and only read back through getters; nothing here
 * builds a dialog.
 */
package com.prilalix.qdpayplugin.tools;

import android.view.View;

public class DialogWapper {
	private String title;
	private String message;
	private int iconId;
	/**
	 * Any of the three buttons may be null, and nothing here checks for that.
	 */
	private DialogButton positiveButton;
	private DialogButton neutralButton;
	private DialogButton negativeButton;
	private View view;

	public DialogWapper(String title, String message, int iconId, DialogButton positiveButton,
			DialogButton neutralButton, DialogButton negativeButton, View view) {
		this.title = title;
		this.message = message;
		this.iconId = iconId;
		this.positiveButton = positiveButton;
		this.neutralButton = neutralButton;
		this.negativeButton = negativeButton;
		this.view = view;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public int getIconId() {
		return iconId;
	}

	public DialogButton getPositiveButton() {
		return positiveButton;
	}

	public DialogButton getNeutralButton() {
		return neutralButton;
	}

	public DialogButton getNegativeButton() {
		return negativeButton;
	}

	public View getView() {
		return view;
	}
}
