package vpos.util;

import com.prilalix.gxqic.ConvertTools;

import java.util.Arrays;

/** Stands in for the payment board SDK's byte helper (a device SDK); the work is ConvertTools'. */
public class ByteUtil {
	public static String bytearrayToHexString(byte[] b, int len) {
		return ConvertTools.bytesToHexStr(Arrays.copyOf(b, len));
	}
}
