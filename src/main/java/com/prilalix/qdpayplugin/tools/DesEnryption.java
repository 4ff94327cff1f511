/*
 * Computes the MD5 check value sent as encryptData; any failure is rethrown unchecked.
 */
package com.prilalix.qdpayplugin.tools;

import java.security.MessageDigest;

public class DesEnryption {

	/** MD5 of the UTF-8 bytes, as 32 lowercase hex digits. */
	public static String getMD5(String text) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				// & 0xff maps the signed byte to 0–255 so %02x prints two digits; -1 becomes ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
