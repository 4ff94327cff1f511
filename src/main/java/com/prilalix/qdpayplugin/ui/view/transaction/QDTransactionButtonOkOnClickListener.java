/*
 * Callback for the result page's button, receiving that page's bean and button type.
 */
package com.prilalix.qdpayplugin.ui.view.transaction;

import com.prilalix.beans.QDBean;

public interface QDTransactionButtonOkOnClickListener {
	void onClickListener(QDBean bean, int buttnType);
}
