package com.prilalix.qdpayplugin.tools;

import java.math.BigDecimal;

public class FormatMoney {

	/** An amount in fen ("1234") as yuan with two decimals ("12.34"). */
	public static String getChangeAmt(String fen) {
		try {
			return new BigDecimal(fen.trim()).movePointLeft(2).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
		} catch (Exception e) {
			return "0.00";
		}
	}

	/** An amount in yuan with two decimals ("12" → "12.00"). */
	public static String getMoney(String yuan) {
		try {
			return new BigDecimal(yuan.trim()).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
		} catch (Exception e) {
			return "0.00";
		}
	}
}
