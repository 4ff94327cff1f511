package com.prilalix.gxqic;

/**
 * Stands in for the S67 IC card reader (a device reached through JNI). It hands the plug-in the
 * card set in cardNo / trackData / serialNo (by a test or the example) as the reader's data string:
 * "f0f0", then length-prefixed PAN (padded with f), track data and reader serial.
 */
public class JNIInterface {
	public static String cardNo = "6200000000000000003";
	public static String trackData = "6200000000000000003D49121010000000000";
	public static String serialNo = "5336373030303031323334";// "S670001234" in hex
	/** The last issuer response handed to the card (setTransResponse). */
	public static String lastTransResponse = "";

	private OnRecvDataListener listener;

	public void start(Object context) {
	}

	public void stop() {
	}

	public void setOnRecvDataListener(OnRecvDataListener listener) {
		this.listener = listener;
	}

	public String getTrackData(long timeOut, String date, String time, double amount, double cashback,
			String tradeType, String termSn, String appData, boolean ICFirst, boolean fallback) {
		if (cardNo == null || cardNo.length() == 0) {
			return "";
		}
		String pan = cardNo.length() % 2 == 0 ? cardNo : cardNo + "f";
		String track = trackData.replace('=', 'D');
		if (track.length() % 2 != 0) {
			track = track + "f";
		}
		if (listener != null) {
			listener.OnRecvDataNotify(1, "", null);
		}
		return "f0f0" + len(pan) + pan + len(track) + track + len(serialNo) + serialNo;
	}

	static String len(String hex) {
		return String.format("%02x", hex.length() / 2);
	}

	/** The PIN block of pin for the current card (see vpos.apipackage.Pci). */
	public String getEncData(String pin) {
		return PinBlock.hex(pin, cardNo);
	}

	public String setTransResponse(String response) {
		lastTransResponse = response;
		return "";
	}
}
