/*
 * Base64 encodes and decodes strings in the platform default charset; Android's DEFAULT flag adds
 * line breaks to encoded output.
 */
package com.calvobex.jmsht.util;

import android.util.Base64;

public class Base64Util {
	
	/**
	 * 编码
	 */
	public static String encode(String str) {
		return new String(Base64.encode(str.getBytes(),
				Base64.DEFAULT));
	}

	/**
	 * 解码
	 */
	public static String decode(String encode) {
		return new String(Base64.decode(encode.getBytes(),
				Base64.DEFAULT));
	}

}
