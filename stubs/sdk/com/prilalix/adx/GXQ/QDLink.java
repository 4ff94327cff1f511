package com.prilalix.adx.GXQ;

import com.prilalix.adx.QDLinkBase;
import com.prilalix.gxqic.JNIInterface;
import com.prilalix.gxqic.PinBlock;

/**
 * Stands in for the audio-jack ("GXQ") card reader (a device). It reads the same card a test or
 * the example sets on JNIInterface: length-prefixed PAN padded with F, then the track data; the
 * reader serial comes from getDeviceInfo.
 */
public class QDLink extends QDLinkBase {

	public void start() {
	}

	public void stop() {
	}

	public String getDeviceInfo() {
		return JNIInterface.serialNo;
	}

	public String getTrackData(long timeout) {
		String card = JNIInterface.cardNo;
		if (card == null || card.length() == 0) {
			return "";
		}
		String pan = card.length() % 2 == 0 ? card : card + "F";
		return String.format("%02X", pan.length() / 2) + pan + JNIInterface.trackData.replace('=', 'D');
	}

	public String getEncData(String pin) {
		return PinBlock.hex(pin, JNIInterface.cardNo);
	}
}
