/*
 * Callback that receives every card-read result at once: card, device, keys and track data.
 */
package com.prilalix.qdpayplugin.ui.listener;


public interface QDSwipeProcessViewListener {
	void setAllData(String cardNum, String elfinNum, String deviceType, String publicKey, String privateKey, String trackData);
}
