/*
 * Holds the plug-in's process-wide state as plain public statics that many screens and requests
 * read and write; a value stays until some code overwrites it. The helpers cover logging, the
 * network check, name checks, card masking, JSON reading and a payee history in SharedPreferences.
 * Helpers that need a Context take it from QDPayPluginApp.app and return "" or do nothing when it
 * is absent.
 */
package com.prilalix.qdpayplugin.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Log;

import com.prilalix.gxqic.ConvertTools;
import com.prilalix.qdpayplugin.QDPayPluginApp;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The plug-in's shared state (set by QDPayPluginActivity from the caller's request and by the
 * screens) and small helpers.
 */
public class Constants {
	public static String bussOrder = "";// 商户编号
	public static String bussName = "";// 商户名称
	/**
	 * Appended to each request's JSON text before hashing, to form encryptData.
	 */
	public static String md5pass = "";// 签名密钥
	public static String merchant_serial_number = "";
	public static String IP = "";
	public static String Latitude = "";
	public static String Longitude = "";
	public static String Address = "";
	public static String plugin_version = "1.0";
	public static String payMoney = "";
	public static String saleType = "";
	public static String saleBackUrl = "";
	public static String CarNumber = "";// 刷卡得到的卡号
	public static String TrackData = "";// 刷卡得到的磁道信息
	public static String ElfinNum = "";// 刷卡器编号
	public static String UserForID = "";
	public static String AccessCredentials = "";
	public static int IsSale = 0;
	/**
	 * Set from each transfer reply by QDTransferResponse.fill; 0 when the reply has no parsable
	 * number.
	 */
	public static int isCamera = 0;
	/**
	 * Twenty slots, all null at start; UploadUtil sends slot 3 as the order number.
	 */
	public static String[] resultGroup1 = new String[20];

	private static final String TAG = "QDPayPlugin";

	public static void log(String msg) {
		// "" + msg turns a null message into the text "null" before it reaches Log.d.
		Log.d(TAG, "" + msg);
	}

	public static void logwqs(String msg) {
		Log.d(TAG, "" + msg);
	}

	public static void logleo(String msg) {
		Log.d(TAG, "" + msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, "" + msg);
	}

	public static boolean CheckNet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null manager and no active network both read as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** A payer name: two or more Chinese characters, "·" allowed between them. */
	public static boolean cheakName(String name) {
		// The regex needs runs of CJK characters joined by single dots; the length check counts
		// characters without the dots, so one character alone fails, and so does a dot at either
		// end.
		return name != null && name.matches("[\\u4e00-\\u9fa5]+(·[\\u4e00-\\u9fa5]+)*") && name.replace("·", "").length() >= 2;
	}

	public static String convertArray2String(int[] array) {
		StringBuilder sb = new StringBuilder();
		if (array != null) {
			// Comma only between items: {1,2,3} gives "1,2,3"; null or empty gives "".
			for (int i = 0; i < array.length; i++) {
				if (i > 0) {
					sb.append(',');
				}
				sb.append(array[i]);
			}
		}
		return sb.toString();
	}

	public static String createUUID() {
		return UUID.randomUUID().toString();
	}

	/** Keeps the first head and last tail digits, the rest as "*". */
	public static String getCardNum(String card, int head, int tail) {
		// A card no longer than head+tail comes back unchanged, and null comes back as "".
		// Example: "1234567890" with 2,3 gives "12*****890".
		if (card == null || card.length() <= head + tail) {
			return card == null ? "" : card;
		}
		StringBuilder sb = new StringBuilder(card.substring(0, head));
		for (int i = head; i < card.length() - tail; i++) {
			sb.append('*');
		}
		return sb.append(card.substring(card.length() - tail)).toString();
	}

	/** The IC card's PAN sequence number (tag 5F34) in the track data; "" for a magnetic card. */
	public static String getCardSerialNumber(String track) {
		if (track == null) {
			return "";
		}
		// Finds tag 5F34 with length 01 and takes the next two hex digits, prefixed with "0";
		// "…5F340101…" gives "001". Input too short to hold the two digits also gives "".
		int i = track.toUpperCase().indexOf("5F3401");
		if (i < 0 || track.length() < i + 8) {
			return "";
		}
		return "0" + track.substring(i + 6, i + 8);
	}

	public static String getIMEI() {
		Context context = QDPayPluginApp.app == null ? null : QDPayPluginApp.app.getContext();
		if (context == null) {
			return "";
		}
		// The value is the ANDROID_ID setting; null becomes "".
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public static String getJSONString(JSONObject json, String key) {
		// isNull is true both for a missing key and for JSON null, so both give "" rather than the
		// text "null".
		if (json == null || json.isNull(key)) {
			return "";
		}
		return json.optString(key, "");
	}

	public static String getManifestDataStr(String key, Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// A missing bundle or key gives ""; numbers and booleans come back through toString.
			if (info.metaData != null && info.metaData.get(key) != null) {
				return info.metaData.get(key).toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	/** [0] phone model, [1] OS version. */
	public static String[] getPhoneMessage() {
		return new String[] { android.os.Build.MODEL, android.os.Build.VERSION.RELEASE };
	}

	/** Keeps a payee of a finished transfer (kind 1) or repayment (kind 2) in the payee history. */
	public static void saveBankList(String bankName, String cardNo, String name, String payeePhone,
			String payerPhone, String payerCardNo, String payerBankName, String transferMoney,
			String payMoney, String handlingMoney, String appOrderid, String insertTime, String payeeNo,
			int kind) {
		Context context = QDPayPluginApp.app == null ? null : QDPayPluginApp.app.getContext();
		if (context == null) {
			return;
		}
		SharedPreferences sp = context.getSharedPreferences("qdpay_banklist", Context.MODE_PRIVATE);
		// One list per kind and payee number, e.g. kind 1 with payeeNo "7" uses key "list1_7".
		String key = "list" + kind + "_" + payeeNo;
		try {
			// Read, append and write back: every call adds an entry, even for a payee already in
			// the list, and commit writes at once on the calling thread.
			JSONArray list = new JSONArray(sp.getString(key, "[]"));
			JSONObject item = new JSONObject();
			item.put("bankName", bankName);
			item.put("cardNo", cardNo);
			item.put("name", name);
			item.put("payeePhone", payeePhone);
			item.put("payerPhone", payerPhone);
			item.put("payerCardNo", payerCardNo);
			item.put("payerBankName", payerBankName);
			item.put("transferMoney", transferMoney);
			item.put("payMoney", payMoney);
			item.put("handlingMoney", handlingMoney);
			item.put("appOrderid", appOrderid);
			item.put("insertTime", insertTime);
			list.put(item);
			sp.edit().putString(key, list.toString()).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String strToASCIIString(String value) {
		return ConvertTools.strToASCIIString(value);
	}

	public static int formatInteger(String value) {
		try {
			// Null, blank, non-numeric or out-of-range input gives 0; " 12 " gives 12.
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
