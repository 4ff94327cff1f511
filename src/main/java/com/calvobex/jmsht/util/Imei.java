/*
 * Reads the device ID through TelephonyManager, and offers two presence checks that return false
 * for empty-like values.
 */
package com.calvobex.jmsht.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class Imei {

	public static String getIMEI(Context c) { // 获取imei
		TelephonyManager TelephonyMgr = ((TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE));

		return TelephonyMgr.getDeviceId();
	}

	public static boolean getIsNull(Object str) {
		// Returns false for null, "" or "null", and true otherwise.
		if (str == null || str.equals("") || str.equals("null") || str == "null" || str == "" || str.equals(null)) {
			return false;
		}
		return true;
	}
	public static boolean getIsNull1(Object str) {
		// Returns false for null, the Integer 0 or "0"; a non-interned empty string still returns
		// true.
		if (str == null || str.equals(0) || str.equals("0") || str == "0" || str == "" || str.equals(0)) {
			return false;
		}
		return true;
	}
}
