/*
 * Holds one plug-in session that every screen reaches through the static app field.
 * QDPayPluginActivity sets it in onCreate. It fills in the request type, the appSign, the
 * sign-display flag and the one Client*Bean whose class matches the caller's request. Screens then
 * add the card number, order id, signature data and the transfer and repayment view beans as they
 * go. Getters return the live objects, so a change made by one screen is seen by the next.
 */
package com.prilalix.qdpayplugin;

import android.content.Context;

import com.prilalix.qdpayplugin.api.ClientConsumeBean;
import com.prilalix.qdpayplugin.api.ClientQueryBean;
import com.prilalix.qdpayplugin.api.ClientRepaymentBean;
import com.prilalix.qdpayplugin.api.ClientRepaymentBeanV2;
import com.prilalix.qdpayplugin.api.ClientSkydownloadBean;
import com.prilalix.qdpayplugin.api.ClientTransferBean;
import com.prilalix.qdpayplugin.api.ClientTransferBeanV2;
import com.prilalix.qdpayplugin.sign.SignStrokes;
import com.prilalix.qdpayplugin.ui.view.repayment.QDRepaymentViewBean;
import com.prilalix.qdpayplugin.ui.view.transfer.QDTransferViewBean;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

/**
 * The plug-in session: the caller's request (set by QDPayPluginActivity) and what the screens
 * fill in on the way.
 */
public class QDPayPluginApp {
	/**
	 * Set afresh by each QDPayPluginActivity.onCreate; null before the first launch.
	 */
	public static QDPayPluginApp app;

	/**
	 * Public and mutable, so any screen can write it directly.
	 */
	public String appOrderid = "";
	/**
	 * Null until a screen stores a signature here.
	 */
	public int[] finalSign;
	public SignStrokes loopArray = new SignStrokes();
	/**
	 * One permit, so at most one holder at a time between acquire and release; a holder that never
	 * releases blocks every later acquire.
	 */
	public Semaphore middlewareRequestSemaphore = new Semaphore(1);

	private Context context;
	/**
	 * Starts empty and is returned live, so callers add headers straight into this map.
	 */
	private Map<String, String> header = new HashMap<String, String>();
	/**
	 * Milliseconds; same 30000 default as QDNetRequest's time-out.
	 */
	private int network_timeout = 30000;
	/**
	 * 0 until the activity stores the intent's reqType; finishWith echoes this value back to the
	 * caller.
	 */
	private int clientReqType;
	private String qdLocation = "";
	private String guid = "";
	private String deviceinfo = "";
	private boolean showUserSign = false;
	private String appSign = "";
	/**
	 * Starts as ""; QDPayPluginActivity.sendPayResult masks this value for the "cardNum" result
	 * extra.
	 */
	private String cardNum = "";
	/**
	 * onCreate sets at most one of these seven, the one matching the request's class; the rest
	 * stay null. For example, a ClientTransferBean request leaves every bean but
	 * clientTransferBean null.
	 */
	private ClientConsumeBean clientConsumeBean;
	private ClientQueryBean clientQueryBean;
	private ClientSkydownloadBean clientSkydownloadBean;
	private ClientTransferBean clientTransferBean;
	private ClientRepaymentBean clientRepaymentBean;
	private ClientTransferBeanV2 clientTransferBeanV2;
	private ClientRepaymentBeanV2 clientRepaymentBeanV2;
	/**
	 * Created with the session and never replaced, so both view beans are never null and are
	 * shared by every screen.
	 */
	private QDTransferViewBean qdTransferViewBean = new QDTransferViewBean();
	private QDRepaymentViewBean qdRepaymentViewBean = new QDRepaymentViewBean();

	public QDPayPluginApp(Context context) {
		// Keeps the application context, so the session does not hold on to the launching
		// activity.
		this.context = context.getApplicationContext();
	}

	public Context getContext() {
		return context;
	}

	public Map<String, String> getHeader() {
		return header;
	}

	public int getNetwork_timeout() {
		return network_timeout;
	}

	public void setNetwork_timeout(int network_timeout) {
		this.network_timeout = network_timeout;
	}

	public int getClientReqType() {
		return clientReqType;
	}

	public void setClientReqType(int clientReqType) {
		this.clientReqType = clientReqType;
	}

	public String getQdLocation() {
		return qdLocation;
	}

	public void setQdLocation(String qdLocation) {
		this.qdLocation = qdLocation;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getDeviceinfo() {
		return deviceinfo;
	}

	public void setDeviceinfo(String deviceinfo) {
		this.deviceinfo = deviceinfo;
	}

	public boolean isShowUserSign() {
		return showUserSign;
	}

	public void setShowUserSign(boolean showUserSign) {
		this.showUserSign = showUserSign;
	}

	public String getAppSign() {
		return appSign;
	}

	public void setAppSign(String appSign) {
		this.appSign = appSign;
	}

	public String getCardNum() {
		return cardNum;
	}

	public void setCardNum(String cardNum) {
		this.cardNum = cardNum;
	}

	public ClientConsumeBean getClientConsumeBean() {
		return clientConsumeBean;
	}

	public void setClientConsumeBean(ClientConsumeBean clientConsumeBean) {
		this.clientConsumeBean = clientConsumeBean;
	}

	public ClientQueryBean getClientQueryBean() {
		return clientQueryBean;
	}

	public void setClientQueryBean(ClientQueryBean clientQueryBean) {
		this.clientQueryBean = clientQueryBean;
	}

	public ClientSkydownloadBean getClientSkydownloadBean() {
		return clientSkydownloadBean;
	}

	public void setClientSkydownloadBean(ClientSkydownloadBean clientSkydownloadBean) {
		this.clientSkydownloadBean = clientSkydownloadBean;
	}

	public ClientTransferBean getClientTransferBean() {
		return clientTransferBean;
	}

	public void setClientTransferBean(ClientTransferBean clientTransferBean) {
		this.clientTransferBean = clientTransferBean;
	}

	public ClientRepaymentBean getClientRepaymentBean() {
		return clientRepaymentBean;
	}

	public void setClientRepaymentBean(ClientRepaymentBean clientRepaymentBean) {
		this.clientRepaymentBean = clientRepaymentBean;
	}

	public ClientTransferBeanV2 getClientTransferBeanV2() {
		return clientTransferBeanV2;
	}

	public void setClientTransferBeanV2(ClientTransferBeanV2 clientTransferBeanV2) {
		this.clientTransferBeanV2 = clientTransferBeanV2;
	}

	public ClientRepaymentBeanV2 getClientRepaymentBeanV2() {
		return clientRepaymentBeanV2;
	}

	public void setClientRepaymentBeanV2(ClientRepaymentBeanV2 clientRepaymentBeanV2) {
		this.clientRepaymentBeanV2 = clientRepaymentBeanV2;
	}

	public QDTransferViewBean getQdTransferViewBean() {
		return qdTransferViewBean;
	}

	public QDRepaymentViewBean getQdRepaymentViewBean() {
		return qdRepaymentViewBean;
	}
}
