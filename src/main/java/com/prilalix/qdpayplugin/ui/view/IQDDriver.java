/*
 * Contract for the card reader driver: start and stop it, read device info, request track data
 * with transaction details or with only a timeout, and obtain encrypted PIN data.
 */
package com.prilalix.qdpayplugin.ui.view;

/** The card reader driver the plug-in talks to. */
public interface IQDDriver {
	void start(Object context);

	void stop();

	String getDeviceInfo();

	String getTrackData(long timeOut, String aucTransDate, String aucTransTime, double ulTradeAmt,
			double ulCashbackAmt, String aucTradeType, String aucTermSn, String aucAppData, boolean ICFirst,
			boolean fallback);

	String getTrackData1(long timeout);

	String getEncData(String pin);
}
