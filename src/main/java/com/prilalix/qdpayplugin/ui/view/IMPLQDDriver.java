/*
 * Wraps two card-reader drivers behind IQDDriver: JNIInterface when Property.ZHONGDUANLEIXING is
 * "S67", QDLink otherwise. Every method first checks the static isUseQDDrveSo flag; while it is
 * false, start and stop do nothing and each getter returns "". Only start keeps its driver in a
 * field, for stop to use. The info, track-data and encryption getters each build a new driver
 * object per call.
 */
package com.prilalix.qdpayplugin.ui.view;

import com.prilalix.adx.GXQ.QDLink;
import com.prilalix.gxqic.JNIInterface;
import com.prilalix.qdpayplugin.net.newnet.Property;

public class IMPLQDDriver implements IQDDriver {
	/**
	 * Shared by all instances; switching it on or off changes how every method behaves.
	 */
	public static Boolean isUseQDDrveSo = false;
	private JNIInterface jniInterface;
	private QDLink qdLink;
	public void start(Object paramContext)  {
		if(isUseQDDrveSo){
			// Terminal type "S67" goes through JNIInterface and any other type through QDLink. A
			// new driver object is created on every call and kept, so stop() stops that one.
			if (Property.ZHONGDUANLEIXING.equals("S67")) {
				jniInterface =new JNIInterface();
				jniInterface.start(paramContext);
			}
			else
			{
				qdLink=new QDLink();
				qdLink.start();
			}
		}
	}
	public void stop() {
		if(isUseQDDrveSo){
			if (Property.ZHONGDUANLEIXING.equals("S67")) {
				if (jniInterface != null) {
					jniInterface.stop();
				}
			}
			else
			{
				if (qdLink != null) {
					qdLink.stop();
				}
			}
		}
	}
	public String getDeviceInfo() {
		if(isUseQDDrveSo){
			if (Property.ZHONGDUANLEIXING.equals("S67")) {
				// S67 terminals give no device info through this class: "" comes back without any
				// driver call.
				return "";

			}
			else
			{
				QDLink qdLink=new QDLink();
				return qdLink.getDeviceInfo();
			}
		}
		return "";
	}
	public String getTrackData(long timeOut,String aucTransDate,
									  String aucTransTime,
									  double ulTradeAmt,
									  double ulCashbackAmt,
									  String aucTradeType,
									  String aucTermSn,
									  String aucAppData,
									  boolean ICFirst,
									  boolean fallback){
		if(isUseQDDrveSo){
			// Always uses JNIInterface, whatever the terminal type; QDDrveSo calls this form only
			// for S67 terminals.
			JNIInterface qdLink =new JNIInterface();
			return  qdLink.getTrackData(timeOut, aucTransDate, aucTransTime,ulTradeAmt,ulCashbackAmt,aucTradeType,
					aucTermSn,aucAppData,ICFirst,fallback);
		}
		return "";
	}
	public String getTrackData1(long timeout){
		if(isUseQDDrveSo){
			// Takes only a timeout; QDDrveSo uses this form for terminals other than S67.
			QDLink qdLink=new QDLink();
			return qdLink.getTrackData(timeout);
		}
		return "";
	}
	public String getEncData(String pin){
		if(isUseQDDrveSo){
			if (Property.ZHONGDUANLEIXING.equals("S67")) {
				JNIInterface qdLink =new JNIInterface();
				return qdLink.getEncData(pin);
			}
			else
			{
				QDLink qdLink=new QDLink();
				return qdLink.getEncData(pin);
			}

		}
		return "";
	}

}
