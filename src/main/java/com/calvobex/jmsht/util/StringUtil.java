/*
 * Rounds a numeric string to two decimals in the default locale, e.g. "1.006" gives "1.01".
 */
package com.calvobex.jmsht.util;

public class StringUtil {
	/**
	 * 保留两位小数 四舍五入
	 */
	public static String formatDouble2str(String str) {
		String str_to = String.format("%.2f", Double.parseDouble(str));
		return str_to;
	}
}
