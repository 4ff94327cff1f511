/*
 * Transfer form placed above the inherited card prompt. The reader is held back until a transfer
 * order exists. Next starts a two-step chain: next asks asynchronously for the payee card's info
 * and rate and computes the fee, then createOrder sends the order from a worker thread. The
 * spinner opened on click stays up across both steps and is closed by whichever step ends the
 * chain. On success the transfer view bean is filled, orderCreated records the order number, the
 * button is locked and the reader starts.
 */
package com.prilalix.qdpayplugin.ui.view;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.prilalix.net.QDNet;
import com.prilalix.net.QDNetRequestListener;
import com.prilalix.net.QDNetResponse;
import com.prilalix.qdpayplugin.QDPayPluginActivity;
import com.prilalix.qdpayplugin.net.newnet.CustomerHttpClient;
import com.prilalix.qdpayplugin.net.newnet.Property;
import com.prilalix.qdpayplugin.net.querycardinfo.QDQueryCardInfoBean;
import com.prilalix.qdpayplugin.net.querycardinfo.QDQueryCardInfoRequest;
import com.prilalix.qdpayplugin.net.transfer.QDTransferOrderRequest;
import com.prilalix.qdpayplugin.tools.Constants;
import com.prilalix.qdpayplugin.ui.QDNarViewController;
import com.prilalix.qdpayplugin.ui.view.transfer.QDTransferViewBean;

import java.math.BigDecimal;

/**
 * The 转账 request's first page: payee, amount and payer; the fee comes from the payee card's rate
 * (插件_卡信息与费率), the order from 插件_转账生成订单, then the card is read.
 */
public class QDPluginTransferView extends QDPluginGetCardView {
	protected EditText payeeCardEdit, payeeNameEdit, payeeBankEdit, moneyEdit, payerEdit, payerPhoneEdit;
	protected Button nextButton;
	protected String orderNo = "";

	public QDPluginTransferView(QDPayPluginActivity mainActivity, QDNarViewController narViewController) {
		super(mainActivity, narViewController);
		tipText.setText("转账：请刷卡或插入银行卡");
		LinearLayout form = new LinearLayout(mainActivity);
		form.setOrientation(LinearLayout.VERTICAL);
		payeeCardEdit = edit(form, "收款人卡号");
		payeeNameEdit = edit(form, "收款人姓名");
		payeeBankEdit = edit(form, "收款人银行");
		moneyEdit = edit(form, "转账金额");
		payerEdit = edit(form, "付款人姓名");
		payerPhoneEdit = edit(form, "付款人手机号");
		nextButton = new Button(mainActivity);
		nextButton.setText("下一步");
		nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only the payee card and the amount are checked here. The amount's number format
				// is checked later, when the fee is computed.
				if (moneyEdit.getText().length() == 0 || payeeCardEdit.getText().length() == 0) {
					alert("请填写收款人卡号和金额", null);
				} else {
					// Closed in next or createOrder, whichever step ends the chain.
					showProgressDialog();
					next();
				}
			}
		});
		form.addView(nextButton);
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
		// With no order number yet, the call from onShow does nothing. The reader first starts
		// after a successful order.
		if (orderNo.length() > 0) {
			super.startReader();
		}
	}

	/** The payee card's rate gives the fee; then the order. */
	protected void next() {
		QDQueryCardInfoRequest request = new QDQueryCardInfoRequest(mainActivity, this, qdApp().getAppSign(),
				text(payeeCardEdit), "", "", "transfer", text(moneyEdit), Constants.getIMEI());
		QDNet.getInstance().sendNetRequestAyn(request, new QDNetRequestListener() {
			public void onResponse(QDNetResponse response) {
				QDQueryCardInfoBean bean = (QDQueryCardInfoBean) response.getbean();
				// Any return code other than "1" ends the chain here with the service's
				// description.
				if (!"1".equals(bean.getReturnCode())) {
					closeProgressDialog();
					alert(bean.getDesc(), null);
					return;
				}
				// Only the first rate entry is used. With no entry the rate is "0" and the gid is
				// empty, so the fee becomes "0.00".
				String rate = bean.getRatelist().optJSONObject(0) == null ? "0" : bean.getRatelist().optJSONObject(0).optString("费率", "0");
				String gid = bean.getRatelist().optJSONObject(0) == null ? "" : bean.getRatelist().optJSONObject(0).optString("Gid");
				String fee;
				try {
					// Fee is amount times rate, rounded half-up to cents. For example, 100 × 0.006
					// = 0.600, which becomes "0.60".
					fee = new BigDecimal(text(moneyEdit)).multiply(new BigDecimal(rate)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
				} catch (NumberFormatException e) {
					closeProgressDialog();
					alert("请填写正确的转账金额", null);
					return;
				}
				createOrder(fee, gid, bean.getCardtype());
			}
		});
	}

	/** Creates the transfer order on a worker thread; on success the card is read. */
	protected void createOrder(final String fee, final String gid, final String payeeCardType) {
		// The amount is rounded to two places, for example "12.345" to "12.35". payMoney adds the
		// fee to it: 12.35 + 0.60 = 12.95.
		final String money = new BigDecimal(text(moneyEdit)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
		final String payMoney = new BigDecimal(money).add(new BigDecimal(fee)).toPlainString();
		// The bean fill below reads the payer, payer phone, payee card, name and bank back from
		// this array by the same indices.
		final String[] data = new String[15];
		data[0] = gid;
		data[1] = text(payerEdit);
		data[2] = payMoney;
		data[3] = Constants.getIMEI();
		data[4] = "转账";
		data[5] = text(payerPhoneEdit);
		data[6] = payeeCardType;
		data[7] = "0.00";
		data[8] = text(payeeCardEdit);
		data[9] = money;
		data[10] = fee;
		data[11] = text(payeeNameEdit);
		data[12] = Constants.merchant_serial_number;
		data[13] = Constants.bussName;
		data[14] = text(payeeBankEdit);
		new Thread(new Runnable() {
			public void run() {
				final String[] result = CustomerHttpClient.getResObject(Property.TRANSFERORDER,
						"https://gateway.example/entry.php", QDTransferOrderRequest.qDTransferOrderRequest(data),
						mainActivity, "插件_转账生成订单", Constants.bussOrder);
				mainActivity.runOnUiThread(new Runnable() {
					public void run() {
						closeProgressDialog();
						if (result == null || !"1".equals(result[0])) {
							alert(result == null ? "生成订单失败" : result[1], null);
							return;
						}
						QDTransferViewBean viewBean = qdApp().getQdTransferViewBean();
						viewBean.setPayeeCardno(data[8]);
						viewBean.setPayeename(data[11]);
						viewBean.setPayeeBankName(data[14]);
						// Stored in fen, for example "12.35" becomes "1235". The fee and payMoney
						// stay in yuan.
						viewBean.setTransfermoney(new BigDecimal(money).movePointRight(2).toPlainString());// fen
						viewBean.setHandlingmoney(fee);
						viewBean.setPaymoney(payMoney);
						viewBean.setPayerPhone(data[5]);
						viewBean.setPayplugin_transfer(data[1]);
						orderNo = result[3];
						orderCreated(orderNo);
						nextButton.setEnabled(false);
						startReader();
					}
				});
			}
		}).start();
	}

	/**
	 * Hook that lets the V2 page store the order number in its own client bean.
	 */
	protected void orderCreated(String orderNo) {
		qdApp().getClientTransferBean().setAppOrderid(orderNo);
	}
}
