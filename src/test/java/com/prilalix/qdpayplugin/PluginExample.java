/*
 * Builds the Intent a calling app would send to QDPayPluginActivity. It starts a PayGateway with
 * the key "salt", registers two cards, and points the qdpay.server property at the gateway, as
 * PluginFlow does before each test. The numeric reqType picks the request bean. Requests 607 and
 * 608 come prefilled with payee and amounts, and every other number gets a consume bean. The
 * reqType also picks the terminal type and whether a sale amount is passed.
 */
package com.prilalix.qdpayplugin;

import android.content.Intent;

import com.prilalix.qdpayplugin.api.ClientConsumeBean;
import com.prilalix.qdpayplugin.api.ClientQueryBean;
import com.prilalix.qdpayplugin.api.ClientRepaymentBean;
import com.prilalix.qdpayplugin.api.ClientRepaymentBeanV2;
import com.prilalix.qdpayplugin.api.ClientSkydownloadBean;
import com.prilalix.qdpayplugin.api.ClientTransferBean;
import com.prilalix.qdpayplugin.api.ClientTransferBeanV2;
import com.prilalix.server.PayGateway;

import java.io.Serializable;

import org.robolectric.RuntimeEnvironment;

/**
 * The README's calling-app example for Launch (-Dlaunch.plugin=601, 602, 603, 604, 605, 607, 608 or 611): starts the
 * gateway stand-in and returns the Intent with the request type's bean and the terminal type its reader needs.
 */
public class PluginExample {

	/** null when reqType is null. */
	public static Intent intent(String reqType) throws Exception {
		// Returning here means no gateway is started for a null type.
		if (reqType == null) {
			return null;
		}
		// The key passed here must match the md5pass extra added below.
		PayGateway gateway = PayGateway.start(0, "salt");
		gateway.addCard("6200000000000000003", "123456", "张三", "示例银行", "1", "1000.00");
		gateway.addCard("6210000000000000018", "654321", "李四", "示例信用卡中心", "2", "3000.00");
		System.setProperty("qdpay.server", gateway.address());
		// A type that is not a number throws NumberFormatException after the gateway has already
		// started.
		int type = Integer.parseInt(reqType);
		Serializable request;
		switch (type) {
		case 602:
			request = new ClientQueryBean();
			break;
		case 603:
			request = new ClientSkydownloadBean();
			break;
		case 604:
			request = new ClientTransferBean();
			break;
		case 605:
			request = new ClientRepaymentBean();
			break;
		case 607:
			// The agent transfer pays 50.25 for a transfer of 50. In agentTransfer the payer goes
			// from 1000.00 to 949.75, so the payer is charged the pay money, not the transfer
			// money.
			ClientTransferBeanV2 transfer = new ClientTransferBeanV2();
			transfer.setPayeeCardno("6210000000000000018");
			transfer.setPayeeName("李四");
			transfer.setTransferMoney(50);
			transfer.setPayMoney(50.25);
			request = transfer;
			break;
		case 608:
			// For repayment the transfer and pay amounts are equal, so the payer pays exactly the
			// 20 repaid.
			ClientRepaymentBeanV2 repayment = new ClientRepaymentBeanV2();
			repayment.setPayeeCardno("6210000000000000018");
			repayment.setTransferMoney(20);
			repayment.setPayMoney(20);
			request = repayment;
			break;
		// Any type not matched above falls here, not only 601 and 611, so an unknown number is
		// launched as a sale.
		default:// 601, 611
			ClientConsumeBean sale = new ClientConsumeBean();
			sale.setAppSign("app-1");
			request = sale;
		}
		// The S67 reader reads cards only for 601, 602, 604 and 605; the others need the audio-jack reader.
		String terminal = type == 601 || type == 602 || type == 604 || type == 605 ? "S67" : "GXQ";
		// Only sales carry a payMoney of 12.50. Every other type gets an empty string and takes
		// its amount from the bean or the form.
		return new Intent(RuntimeEnvironment.getApplication(), QDPayPluginActivity.class)
				.putExtra("reqType", type).putExtra("request", request).putExtra("terminalType", terminal)
				.putExtra("merchantNo", "10001").putExtra("merchantName", "示例商户").putExtra("md5pass", "salt")
				.putExtra("payMoney", type == 601 || type == 611 ? "12.50" : "").putExtra("saleType", "商品");
	}
}
