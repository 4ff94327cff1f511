/*
 * Transfer page for a caller that supplies the payee and the amounts itself. Fields are filled
 * from ClientTransferBeanV2 and locked. next skips the card-info lookup and calls createOrder
 * directly with empty gid and card type. The order number is stored in the V2 bean.
 */
package com.prilalix.qdpayplugin.ui.view;

import android.widget.EditText;

import com.prilalix.qdpayplugin.QDPayPluginActivity;
import com.prilalix.qdpayplugin.api.ClientTransferBeanV2;
import com.prilalix.qdpayplugin.tools.FormatMoney;
import com.prilalix.qdpayplugin.ui.QDNarViewController;

import java.math.BigDecimal;

/** The agent transfer (607): the caller's payee and amounts are shown to confirm; the fee is pay money minus transfer money. */
public class QDPluginTransferViewV2 extends QDPluginTransferView {

	public QDPluginTransferViewV2(QDPayPluginActivity mainActivity, QDNarViewController narViewController) {
		super(mainActivity, narViewController);
		ClientTransferBeanV2 bean = qdApp().getClientTransferBeanV2();
		show(payeeCardEdit, bean.getPayeeCardno());
		show(payeeNameEdit, bean.getPayeeName());
		show(payeeBankEdit, bean.getPayeeBankname());
		show(moneyEdit, FormatMoney.getMoney(bean.getTransferMoney() + ""));
		show(payerEdit, "");
		show(payerPhoneEdit, bean.getPayerPhone());
		nextButton.setText("确认转账");
	}

	private void show(EditText e, String value) {
		e.setText(value == null ? "" : value);
		e.setEnabled(false);
	}

	@Override
	protected void next() {
		ClientTransferBeanV2 bean = qdApp().getClientTransferBeanV2();
		// BigDecimal.valueOf uses each double's shortest decimal form, so 100.6 minus 100.0 gives
		// 0.6, which becomes "0.60". The spinner from the inherited click handler is closed in
		// createOrder.
		createOrder(BigDecimal.valueOf(bean.getPayMoney()).subtract(BigDecimal.valueOf(bean.getTransferMoney()))
				.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString(), "", "");
	}

	@Override
	protected void orderCreated(String orderNo) {
		qdApp().getClientTransferBeanV2().setAppOrderid(orderNo);
	}
}
