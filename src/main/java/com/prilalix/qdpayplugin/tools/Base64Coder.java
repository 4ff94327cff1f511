/*
 * Wraps android.util.Base64: encoding gives one line with no breaks, and decoding uses the default
 * flags.
 */
package com.prilalix.qdpayplugin.tools;

import android.util.Base64;

public class Base64Coder {

	public static char[] encode(byte[] in) {
		return Base64.encodeToString(in, Base64.NO_WRAP).toCharArray();
	}

	public static byte[] decode(String s) {
		return Base64.decode(s, Base64.DEFAULT);
	}
}
