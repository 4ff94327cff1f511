/*
 * Repayment form placed above the inherited card prompt. The reader stays off until a repayment
 * order exists. Next checks that the card number and amount are filled in; createOrder then sends
 * the form to the order service on a worker thread and handles the reply on the UI thread. On
 * success it fills the app's repayment view bean, records the order number through orderCreated,
 * locks the button and starts the reader. On failure it only shows an alert, so the form can be
 * sent again.
 */
package com.prilalix.qdpayplugin.ui.view;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.prilalix.qdpayplugin.QDPayPluginActivity;
import com.prilalix.qdpayplugin.net.newnet.CustomerHttpClient;
import com.prilalix.qdpayplugin.net.newnet.Property;
import com.prilalix.qdpayplugin.net.repayment.RepaymentOrderRequest;
import com.prilalix.qdpayplugin.tools.Constants;
import com.prilalix.qdpayplugin.ui.QDNarViewController;
import com.prilalix.qdpayplugin.ui.view.repayment.QDRepaymentViewBean;

import java.math.BigDecimal;

/**
 * The 还款 request's first page: credit card, holder, amount and payer; the order (插件_还款生成订单)
 * brings the bank, fee and total, then the card is read.
 */
public class QDPluginRepaymentView extends QDPluginGetCardView {
	protected EditText cardEdit, holderEdit, moneyEdit, payerEdit, payerPhoneEdit;
	protected Button nextButton;
	protected String orderNo = "";

	public QDPluginRepaymentView(QDPayPluginActivity mainActivity, QDNarViewController narViewController) {
		super(mainActivity, narViewController);
		tipText.setText("还款：请刷卡或插入银行卡");
		LinearLayout form = new LinearLayout(mainActivity);
		form.setOrientation(LinearLayout.VERTICAL);
		cardEdit = edit(form, "信用卡卡号");
		holderEdit = edit(form, "持卡人姓名");
		moneyEdit = edit(form, "还款金额");
		payerEdit = edit(form, "付款人姓名");
		payerPhoneEdit = edit(form, "付款人手机号");
		nextButton = new Button(mainActivity);
		nextButton.setText("下一步");
		nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only the card number and the amount are required. Holder, payer and phone may be
				// left empty.
				if (moneyEdit.getText().length() == 0 || cardEdit.getText().length() == 0) {
					alert("请填写信用卡卡号和金额", null);
				} else {
					createOrder();
				}
			}
		});
		form.addView(nextButton);
		// Index 0 places the form above the parent's prompt and retry button.
		layout.addView(form, 0);
	}

	protected EditText edit(LinearLayout form, String hint) {
		EditText e = new EditText(mainActivity);
		e.setHint(hint);
		form.addView(e);
		return e;
	}

	protected String text(EditText e) {
		return e.getText().toString().trim();
	}

	@Override
	protected void startReader() {
		// onShow calls this when the page appears. With no order yet the call does nothing, so the
		// reader first starts after createOrder succeeds.
		if (orderNo.length() > 0) {
			super.startReader();
		}
	}

	/** Creates the repayment order on a worker thread; on success the card is read. */
	protected void createOrder() {
		showProgressDialog();
		final String[] parm = new String[11];
		parm[0] = "还款";
		parm[1] = Constants.bussOrder;
		parm[2] = Constants.bussName;
		parm[3] = Constants.merchant_serial_number;
		parm[4] = text(moneyEdit);
		parm[5] = text(payerEdit);
		parm[6] = text(payerPhoneEdit);
		parm[7] = text(cardEdit);
		parm[8] = text(holderEdit);
		parm[10] = Constants.getIMEI();
		new Thread(new Runnable() {
			public void run() {
				final String[] result = CustomerHttpClient.getResObject(Property.REPAYMENTORDER,
						"https://gateway.example/entry.php", RepaymentOrderRequest.repaymentOrderRequest(parm),
						mainActivity, "插件_还款生成订单", Constants.bussOrder);
				mainActivity.runOnUiThread(new Runnable() {
					public void run() {
						closeProgressDialog();
						// A result[0] of "1" means success; otherwise result[1] holds the message.
						// A null result gets a fixed message.
						if (result == null || !"1".equals(result[0])) {
							alert(result == null ? "生成订单失败" : result[1], null);
							return;
						}
						QDRepaymentViewBean viewBean = qdApp().getQdRepaymentViewBean();
						viewBean.setApporderID(result[3]);
						viewBean.setPayeeCardno(parm[7]);
						viewBean.setPayeename(parm[8]);
						viewBean.setPayeeBankName(result[4]);
						// Yuan becomes fen by moving the point two places. For example, "12.5"
						// becomes "1250".
						viewBean.setTransfermoney(new BigDecimal(parm[4]).movePointRight(2).toPlainString());// fen
						viewBean.setHandlingmoney(result[5]);
						viewBean.setPaymoney(result[7]);
						viewBean.setPayName(parm[5]);
						viewBean.setPayerPhone(parm[6]);
						orderNo = result[3];
						orderCreated(orderNo);
						// Disabled once the order exists, so no second order can be made from this
						// page.
						nextButton.setEnabled(false);
						startReader();
					}
				});
			}
		}).start();
	}

	/**
	 * Hook that lets the V2 page write the order number into a different client bean.
	 */
	protected void orderCreated(String orderNo) {
		qdApp().getClientRepaymentBean().setAppOrderid(orderNo);
	}
}
