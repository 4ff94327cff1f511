/*
 * Callback pair for showConfirm's buttons: onOk for positive, onCancel for negative.
 */
package com.prilalix.qdpayplugin.ui.listener;


public interface QDConfirmListener {
	void onOk();

	void onCancel();
}
