package com.prilalix.gxqic;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Part of the card-reader / PIN-pad stand-ins (devices): an ISO 9564 format-0 PIN block (PIN field
 * XOR the 12 digits before the check digit of the PAN's leading digits), DES-encrypted with the test key KEY.
 */
public class PinBlock {
	public static byte[] KEY = { 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, (byte) 0x88 };

	public static byte[] block(String pin, String pan) {
		String digits = pan.replaceAll("[^0-9].*$", "");
		String pinField = String.format("%02d", pin.length()) + pin;
		while (pinField.length() < 16) {
			pinField += "F";
		}
		String panField = "0000" + digits.substring(Math.max(0, digits.length() - 13), digits.length() - 1);
		while (panField.length() < 16) {
			panField = "0" + panField;
		}
		byte[] a = ConvertTools.strToHexByte(pinField);
		byte[] b = ConvertTools.strToHexByte(panField);
		byte[] clear = new byte[8];
		for (int i = 0; i < 8; i++) {
			clear[i] = (byte) (a[i] ^ b[i]);
		}
		try {
			Cipher des = Cipher.getInstance("DES/ECB/NoPadding");
			des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "DES"));
			return des.doFinal(clear);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static String hex(String pin, String pan) {
		return ConvertTools.bytesToHexStr(block(pin, pan)).toUpperCase();
	}
}
