package vpos.util;

import com.prilalix.gxqic.ConvertTools;

/** Stands in for the payment board SDK's string helper (a device SDK); the work is ConvertTools'. */
public class StringUtil {
	public static byte[] hexStringToBytes(String hex) {
		return ConvertTools.strToHexByte(hex);
	}
}
