/*
 * Reader-side callbacks: the card data after a read, numeric status messages, and the device
 * serial number.
 */
package com.prilalix.qdpayplugin.ui.listener;


public interface QDDriveListener {
	void setSwipeData(String cardNum, String elfinNum, String deviceType, String publicKey, String privateKey, String trackData);

	void sendMessage(int what);

	void setSerialNumber(String serialNumber);
}
