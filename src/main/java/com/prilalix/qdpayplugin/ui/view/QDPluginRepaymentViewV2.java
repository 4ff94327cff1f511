/*
 * Repayment page for a caller that already supplies the data. Each field is filled from
 * ClientRepaymentBeanV2 and disabled, and the button only confirms. Order creation and card
 * reading are inherited unchanged. orderCreated stores the order number in the V2 bean.
 */
package com.prilalix.qdpayplugin.ui.view;

import android.widget.EditText;

import com.prilalix.qdpayplugin.QDPayPluginActivity;
import com.prilalix.qdpayplugin.api.ClientRepaymentBeanV2;
import com.prilalix.qdpayplugin.tools.FormatMoney;
import com.prilalix.qdpayplugin.ui.QDNarViewController;

/** The agent repayment (608): the caller's credit card and amount are shown to confirm. */
public class QDPluginRepaymentViewV2 extends QDPluginRepaymentView {

	public QDPluginRepaymentViewV2(QDPayPluginActivity mainActivity, QDNarViewController narViewController) {
		super(mainActivity, narViewController);
		ClientRepaymentBeanV2 bean = qdApp().getClientRepaymentBeanV2();
		show(cardEdit, bean.getPayeeCardno());
		show(holderEdit, bean.getPayeeName());
		show(moneyEdit, FormatMoney.getMoney(bean.getTransferMoney() + ""));
		show(payerEdit, "");
		show(payerPhoneEdit, bean.getPayerPhone());
		nextButton.setText("确认还款");
	}

	private void show(EditText e, String value) {
		// Null values become empty text, and every field is locked against editing.
		e.setText(value == null ? "" : value);
		e.setEnabled(false);
	}

	@Override
	protected void orderCreated(String orderNo) {
		qdApp().getClientRepaymentBeanV2().setAppOrderid(orderNo);
	}
}
