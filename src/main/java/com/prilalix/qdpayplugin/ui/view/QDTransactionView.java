/*
 * Result page whose content is set by one StyleListener method. Each method sets a title, a
 * message and one button whose click reports the outcome to the activity. Back presses that same
 * button, so leaving by back sends the result the page shows. For an unknown sale, the button runs
 * checkOrderState instead. It queries the order asynchronously and rewrites the page as success or
 * failure; while the state is still open it only alerts, so the user can ask again.
 */
package com.prilalix.qdpayplugin.ui.view;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilalix.beans.QDBean;
import com.prilalix.net.QDNet;
import com.prilalix.net.QDNetRequestListener;
import com.prilalix.net.QDNetResponse;
import com.prilalix.qdpayplugin.QDPayPluginActivity;
import com.prilalix.qdpayplugin.net.checkorderstate.QDCheckOrderStateBean;
import com.prilalix.qdpayplugin.net.checkorderstate.QDCheckOrderStateRequest;
import com.prilalix.qdpayplugin.net.consume.QDConsumeBean;
import com.prilalix.qdpayplugin.net.querybalance.QDQueryBalanceBean;
import com.prilalix.qdpayplugin.tools.r.QDPAYR;
import com.prilalix.qdpayplugin.ui.QDNarViewController;
import com.prilalix.qdpayplugin.ui.QDView;

/**
 * Result page of a sale, a balance inquiry or a bind-card request; its button hands the result to
 * the caller. An unknown sale result can be asked again (消费订单状态查询).
 */
public class QDTransactionView extends QDView {
	public boolean isEffectiveOrder = false;
	private String cardNum = "";
	private String guid = "";
	private String moneyNum = "";
	private TextView titleText;
	private TextView msgText;
	private Button button;
	private StyleListener styleListener = new StyleListener();

	public QDTransactionView(QDPayPluginActivity mainActivity, QDNarViewController narViewController) {
		super(mainActivity, narViewController);
		// Defaults to the card number the card page stored in the app. setCardNum can replace it.
		cardNum = qdApp().getCardNum();
		LinearLayout layout = new LinearLayout(mainActivity);
		layout.setOrientation(LinearLayout.VERTICAL);
		titleText = new TextView(mainActivity);
		msgText = new TextView(mainActivity);
		button = new Button(mainActivity);
		layout.addView(titleText);
		layout.addView(msgText);
		layout.addView(button);
		setView(layout);
	}

	@Override
	public void onShow() {
		super.onShow();
		// Both navigation buttons are hidden, so the page's own button is the way forward.
		narViewController.getButtonL().setVisibility(View.INVISIBLE);
		narViewController.getButtonR().setVisibility(View.INVISIBLE);
		narViewController.getNavView().setText("交易结果");
	}

	@Override
	public void onBack() {
		// Acts like tapping the button and sends the same result. Before any StyleListener call
		// the button has no listener, so nothing is sent.
		button.performClick();
	}

	public StyleListener getTransactionViewStylelistener() {
		return styleListener;
	}

	public void setCardNum(String cardNum) {
		this.cardNum = cardNum;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public void setMoneyNum(String moneyNum) {
		this.moneyNum = moneyNum;
	}

	/**
	 * Every result style goes through here and replaces the previous listener, so only the latest
	 * style's action runs.
	 */
	private void show(String title, String msg, String buttonText, View.OnClickListener listener) {
		titleText.setText(title);
		msgText.setText(msg);
		button.setText(buttonText);
		button.setOnClickListener(listener);
	}

	/** Fills the page for one kind of result. */
	public class StyleListener {

		public void setBalanceSuccess(final String card, final String money, final String remark,
				final String cardType, final String searchDate, final String bankName) {
			// Card type "1" shows the debit label and "2" the credit label, as the sale page does.
			String type = "1".equals(cardType) ? mainActivity.getString(QDPAYR.string.getId(packageName, "qd_debitcard"))
					: "2".equals(cardType) ? mainActivity.getString(QDPAYR.string.getId(packageName, "qd_creditcard")) : "";
			// Money is shown as given, with 元 appended. No formatting is applied here.
			show("查询成功", "卡号：" + card + "\n余额：" + money + "元\n" + bankName + " " + type + "\n查询时间：" + searchDate,
					"完成", new View.OnClickListener() {
						public void onClick(View v) {
							// Query results go back through sendQueryResult, with 1 for success
							// and -1 for failure.
							mainActivity.sendQueryResult(1, "查询成功", card, money);
						}
					});
		}

		public void setBalanceFail(final QDQueryBalanceBean bean) {
			show("查询失败", bean.getDesc(), "结束", new View.OnClickListener() {
				public void onClick(View v) {
					mainActivity.sendQueryResult(-1, bean.getDesc(), "", "");
				}
			});
		}

		public void setSkydownloadSuccess(final QDBean bean) {
			show("下载成功", bean.getDesc(), "完成", new View.OnClickListener() {
				public void onClick(View v) {
					// cardNum is read when the button is clicked, so a later setCardNum call is
					// reflected.
					mainActivity.sendSkydownloadResult(1, bean.getDesc(), cardNum);
				}
			});
		}

		public void setSkydownloadFail(final QDBean bean) {
			show("下载失败", bean.getDesc(), "结束", new View.OnClickListener() {
				public void onClick(View v) {
					mainActivity.sendSkydownloadResult(-1, bean.getDesc(), cardNum);
				}
			});
		}

		/** bean is null after a time-out. */
		public void setPayUnKnow(QDConsumeBean bean) {
			// The bean is not used, so a null bean is accepted.
			show("交易结果未知", "金额：" + moneyNum + "元", "刷新交易结果", new View.OnClickListener() {
				public void onClick(View v) {
					checkOrderState();
				}
			});
		}

		public void setPayFail(final QDConsumeBean bean) {
			show("交易失败", bean.getDesc(), "结束交易", new View.OnClickListener() {
				public void onClick(View v) {
					mainActivity.sendPayResult(-1, bean.getDesc(), "", "");
				}
			});
		}
	}

	private void checkOrderState() {
		showProgressDialog();
		// Uses the app's client order id together with this page's card number and amount.
		QDCheckOrderStateRequest request = new QDCheckOrderStateRequest(mainActivity, this, qdApp().getAppSign(),
				"", qdApp().getClientConsumeBean().getAppOrderid(), cardNum, moneyNum, "");
		QDNet.getInstance().sendNetRequestAyn(request, new QDNetRequestListener() {
			public void onResponse(QDNetResponse response) {
				closeProgressDialog();
				final QDCheckOrderStateBean bean = (QDCheckOrderStateBean) response.getbean();
				// Sucflag "1" means success before the return code is looked at. Sucflag "0", or a
				// return code other than "1", means the state is still unknown. For example,
				// sucflag "2" with code "1" shows failure, while sucflag "2" with code "0" stays
				// unknown.
				if ("1".equals(bean.getSucflag())) {
					show("交易成功", bean.getRemark(), "完成", new View.OnClickListener() {
						public void onClick(View v) {
							// The order id is fetched from the app again at click time.
							mainActivity.sendPayResult(1, "成功", moneyNum, qdApp().getClientConsumeBean().getAppOrderid());
						}
					});
				} else if ("0".equals(bean.getSucflag()) || !"1".equals(bean.getReturnCode())) {
					// The page keeps its unknown state and its refresh button, so the query can be
					// repeated.
					alert("交易结果仍未知，请稍后再试", null);
				} else {
					show("交易失败", bean.getRemark(), "结束交易", new View.OnClickListener() {
						public void onClick(View v) {
							mainActivity.sendPayResult(-1, bean.getRemark(), "", "");
						}
					});
				}
			}
		});
	}
}
