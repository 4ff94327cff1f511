package com.prilalix.qdpayplugin.net.newnet;

import android.app.Dialog;

public class Property {
	/** Terminal type: "S67" reads cards through gxqic.JNIInterface, any other through adx.GXQ.QDLink. */
	public static String ZHONGDUANLEIXING = "S67";
	/** Phone OS version sent with requests. */
	public static String shoujixitongbanbenhao = android.os.Build.VERSION.RELEASE;
	/** Dialog shared by the synchronous requests; may be null. */
	public static Dialog dialog;

	/** Reply kinds HttpRequestAndResponse.resolveRepose parses. */
	public static final int PayPluginPromptlypay = 1;
	public static final int SALEPAYEENAME = 2;
	public static final int USERSIGN = 3;
	public static final int TRANSACTIONRECORDS = 4;
	public static final int UploadPhoto = 5;
	public static final int TRANSFERORDER = 6;
	public static final int REPAYMENTORDER = 7;
	public static final int REALNAME = 8;

	/** The system property qdpay.server ("http://host:port") replaces the scheme and host of every plug-in URL; unset, the given address stays. */
	public static String url(String given) {
		String server = System.getProperty("qdpay.server");
		if (server == null || server.length() == 0) {
			return given;
		}
		int path = given.indexOf('/', given.indexOf("//") + 2);
		return server + (path < 0 ? "" : given.substring(path));
	}
}
