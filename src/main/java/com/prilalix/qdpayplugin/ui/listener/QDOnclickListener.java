/*
 * Argument-less click callback. QDView's dialogs skip it when it is null.
 */
package com.prilalix.qdpayplugin.ui.listener;


public interface QDOnclickListener {
	void onClick();
}
