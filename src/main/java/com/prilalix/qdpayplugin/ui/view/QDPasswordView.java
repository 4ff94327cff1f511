/*
 * Runs the card-PIN step of the payment plugin. It shows an InputPswView and tracks the external
 * device's status through QDDrveSo. The typed password becomes a PIN block on the payment board,
 * and one request is sent: balance query, consume, over-the-air download, transfer, repayment or a
 * V2 form, chosen by the app's client request type. The constructor turns that request type into
 * callType once. encryption checks the input on a worker thread, takes the shared
 * middlewareRequestSemaphore permit and calls sendEach, which dispatches on callType. Each
 * response listener, or doTimeOut, releases the permit and posts a result code to handler, whose
 * main-looper switch builds the result screen or reports to QDPayPluginActivity.
 */
package com.prilalix.qdpayplugin.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.prilalix.beans.QDBean;
import com.prilalix.net.QDNet;
import com.prilalix.net.QDNetRequest;
import com.prilalix.net.QDNetRequestListener;
import com.prilalix.net.QDNetResponse;
import com.prilalix.net.json.QDKeepAliveRequest;
import com.prilalix.qdpayplugin.QDPayPluginActivity;
import com.prilalix.qdpayplugin.QDPayPluginApp;
import com.prilalix.qdpayplugin.api.ClientConsumeBean;
import com.prilalix.qdpayplugin.api.ClientQueryBean;
import com.prilalix.qdpayplugin.api.ClientRepaymentBean;
import com.prilalix.qdpayplugin.api.ClientRepaymentBeanV2;
import com.prilalix.qdpayplugin.api.ClientSkydownloadBean;
import com.prilalix.qdpayplugin.api.ClientTransferBean;
import com.prilalix.qdpayplugin.api.ClientTransferBeanV2;
import com.prilalix.qdpayplugin.net.checktransferstate.QDCheckTransferstateBean;
import com.prilalix.qdpayplugin.net.checktransferstate.QDCheckTransferstateRequest;
import com.prilalix.qdpayplugin.net.checktransferstate.QDCheckTransferstateResphonse;
import com.prilalix.qdpayplugin.net.consume.QDConsumeBean;
import com.prilalix.qdpayplugin.net.consume.QDConsumeRequest;
import com.prilalix.qdpayplugin.net.querybalance.QDQueryBalanceBean;
import com.prilalix.qdpayplugin.net.querybalance.QDQueryBalanceRequest;
import com.prilalix.qdpayplugin.net.querybalance.QDQueryBalanceResponse;
import com.prilalix.qdpayplugin.net.repayment.QDRepaymentBean;
import com.prilalix.qdpayplugin.net.repayment.QDRepaymentRequest;
import com.prilalix.qdpayplugin.net.repayment.QDRepaymentResponse;
import com.prilalix.qdpayplugin.net.skydownload.QDSkydownLoadRequest;
import com.prilalix.qdpayplugin.net.skydownload.QDSkydownloadBean;
import com.prilalix.qdpayplugin.net.skydownload.QDSkydownloadResponse;
import com.prilalix.qdpayplugin.net.transfer.QDTransferBean;
import com.prilalix.qdpayplugin.net.transfer.QDTransferRequest;
import com.prilalix.qdpayplugin.net.transfer.QDTransferResponse;
import com.prilalix.qdpayplugin.tools.Constants;
import com.prilalix.qdpayplugin.tools.FormatMoney;
import com.prilalix.qdpayplugin.tools.r.QDPAYR;
import com.prilalix.qdpayplugin.ui.InputPswView;
import com.prilalix.qdpayplugin.ui.QDNarViewController;
import com.prilalix.qdpayplugin.ui.listener.InputPswLitener;
import com.prilalix.qdpayplugin.ui.listener.QDConsumeListener;
import com.prilalix.qdpayplugin.ui.listener.QDOnclickListener;
import com.prilalix.qdpayplugin.ui.listener.QDPWDElfinSatatusListener;
import com.prilalix.qdpayplugin.ui.view.repayment.QDRepaymentViewBean;
import com.prilalix.qdpayplugin.ui.view.transaction.QDTransactionButtonOkOnClickListener;
import com.prilalix.qdpayplugin.ui.view.transaction.QDTransactionNewView;
import com.prilalix.qdpayplugin.ui.view.transfer.QDTransferViewBean;
import com.prilalix.qdpayplugin.view.camera.ImproveLineView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import vpos.apipackage.Pci;
import vpos.apipackage.Sys;
import vpos.util.ByteUtil;
import vpos.util.StringUtil;

/**
 * Every request built here gets this view as its listener argument, so timeouts come back through
 * doTimeOut. As a QDConsumeListener it also receives consume results in getQDConsumeBean; both
 * paths end in handler messages.
 */
public class QDPasswordView extends QDViewMiddleClass implements
		QDConsumeListener {
	protected String payMoney;

	/**
	 * Result codes for handler's msg.what. Transfer uses 50, 51 and 52 and repayment 60, 61 and
	 * 62, in the order success, unknown, failure. 71 carries a consume result, or null after a
	 * consume timeout, so none of these clashes with the query and download codes 1 and 5 to 8.
	 */
	private static final int CONUMESUC = 71;
	private static final int TRANSFERSUC = 50;
	private static final int TRANSFERUNKNOW = 51;
	private static final int TRANSFERFAIL = 52;
	private static final int REPAYMENTSUC = 60;
	private static final int REPAYMENTUNKNOW = 61;
	private static final int REPAYMENTFAIL = 62;
	/**
	 * Password-entry widget put on screen by showView; its button hands the typed text to
	 * showDialog1, and imageHandle pushes device status into it.
	 */
	private InputPswView inputPswView;
	/**
	 * Last raw device status from QDDrveSo. encryption goes ahead only when it is 2, shows a
	 * "detecting, retry" message for 1 and an "insert the device" message for any other value.
	 * Unlike the value sent to imageHandle, 13 and -21 are stored here unchanged.
	 */
	private int elfinstatus = 0;
	/**
	 * Card number shown by showView and sent in every request; it is set through setCardNum before
	 * the screen is shown.
	 */
	private String cardNum = "";
	private String publicKey = "";
	private String privateKey = "";
	private String moneyNum = "";
	private String remark = "";
	private String cardType = "";
	private String searchDate = "";
	private String bankName = "";
	private String appsign = "";
	private String apporderid = "";
	private String eqno = "";
	private String trackData = "";
	/**
	 * Hex PIN block produced by anziSDKJar, not the digits the user typed; every request builder
	 * sends this value.
	 */
	private String password = "";
	/**
	 * Chosen once by setReqType from the client request type. sendEach and onBack both switch on
	 * it, so the request sent and the screen returned to always agree; -1 means the request type
	 * had no match.
	 */
	private int callType = -1;
	/**
	 * Device type passed through getDeviceType into every request; "T" unless setDeviceType
	 * changes it.
	 */
	private String deviceType = "T";
	/**
	 * Shared order GUID. It is taken from the app when one is already stored, else created and
	 * stored back by encryption, so this view and the result screens that call qdApp().getGuid()
	 * see the same value.
	 */
	private String guid = "";
	 /**
	  * Static, so each new instance overwrites these references in its constructor, and the button
	  * listeners read whatever the latest instance loaded.
	  */
	 public static ClientConsumeBean clientConsumeBean;
	 public static ClientTransferBean clientTransferBean;
	 public static ClientRepaymentBean clientRepaymentBean;
	/**
	 * Keep-alive request whose connection is opened on a background thread in the constructor.
	 */
	private QDKeepAliveRequest qdkeepalive;

	private ClientQueryBean clientQueryBean;
	private ClientSkydownloadBean clientSkydownloadBean;
     public static QDPayPluginActivity mainActivity;
	private static String TAG = "System.out";

	public static QDNarViewController narViewController;
	private ClientTransferBeanV2 clientTransferBeanv2;
	private ClientRepaymentBeanV2 clientRepaymentBeanv2;
	private IQDDriver iQDDriver = null;
	/**
	 * Cardholder phone number taken by showDialog1. Skipping the dialog leaves it as it was (empty
	 * on a fresh view), and only the consume request sends it.
	 */
	private String phoneNumber = "";
	long orderStateTime = 0L;
	public boolean isTimeOut = false;

	/**
	 * Builds the view and wires the device and input callbacks. The app beans are loaded last, so
	 * nothing here may read them before that point.
	 */
	public QDPasswordView(QDPayPluginActivity mainActivity,
			QDNarViewController narViewController) {
		super(mainActivity, narViewController);
		this.mainActivity = mainActivity;
		this.narViewController = narViewController;
		// Must come after mainActivity is assigned, because request types 601 and 611 read
		// mainActivity.getThisPayAmount().
		setReqType();
		// Tells the driver that the PIN screen is up; onBack sets this back to false.
		QDDrveSo.getInstance(mainActivity).setOnPasswordView(true);

		inputPswView = new InputPswView(mainActivity);
		// Seeds the view with the driver's current status so the right state shows before the
		// first listener callback arrives.
		elfinstatus = QDDrveSo.getInstance(mainActivity).getElflnStatus();
		inputPswView.setElfStatus(elfinstatus);

		// The back button stays hidden until onShow calls initView, which makes it visible again.
		narViewController.getButtonL().setVisibility(View.INVISIBLE);

		qdkeepalive = new QDKeepAliveRequest(mainActivity, this);
		iQDDriver = QDDriverFactory.getInstance().createIQDDrivce();
		// QDNet.priorConn runs with the keep-alive request on a new thread so the network work
		// does not block the UI thread building this view.
		new Thread(new Runnable() {
			public void run() {
				QDNet.priorConn(qdkeepalive);
			}
		}).start();
		// The driver calls this from its own context. Only the handler touches the view, so the
		// status update runs on the main looper.
		QDDrveSo.getInstance(mainActivity)
				.setElfinSatatusListener(new QDPWDElfinSatatusListener() {
					public void setElfinStatus(int status) {
						elfinstatus = status;
						Constants.log("elfinstatus:" + elfinstatus);
						// Status 13 and status -21 are both shown as 0, but the raw value has
						// already been stored in elfinstatus for the checks in encryption.
						if (status == 13) {
							status = 0;
						}
						if (status == -21) {
							status = 0;
						}
						imageHandle.sendEmptyMessage(status);
					}
				});
		// A tap does not encrypt at once: showDialog1 first asks for the cardholder's phone
		// number, and either of its buttons then calls encryption.
		inputPswView.setInputPswLitener(new InputPswLitener() {

			@Override
			public void btnOnClickAction(final String srcpassword) {
				showDialog1(srcpassword);
			}
		});
		// The per-operation request beans come from the application; each input*Password method
		// reads the one that matches callType.
		clientQueryBean = qdApp().getClientQueryBean();
        clientConsumeBean = qdApp().getClientConsumeBean();
		clientSkydownloadBean = qdApp().getClientSkydownloadBean();
        clientTransferBean = QDPayPluginApp.app.getClientTransferBean();
        clientRepaymentBean = QDPayPluginApp.app.getClientRepaymentBean();
        clientTransferBeanv2 = QDPayPluginApp.app.getClientTransferBeanV2();
        clientRepaymentBeanv2 = QDPayPluginApp.app.getClientRepaymentBeanV2();

	}

    // 校验密码输入及设备状态，加密密码后发起对应请求
    public void encryption(final String srcpassword) {
        // All checks and the PIN encryption run on a new thread because anziSDKJar talks to the
        // payment board over a serial port. Errors are posted to handler as PASSWORD_ERRO so the
        // alert shows on the main thread.
        new Thread(new Runnable() {
			@Override
			public void run() {
				// Only one middleware request may be in flight. If the permit is taken, the tap is
				// ignored with no message. Every error exit below releases the permit before
				// posting; on the success path the permit stays held until a response listener,
				// doTimeOut or getQDConsumeBean releases it.
				if (qdApp().middlewareRequestSemaphore.tryAcquire()) {
					// An empty password is rejected before the length check so it gets its own
					// "password cannot be empty" message.
					if ("".equals(srcpassword)) {
						qdApp().middlewareRequestSemaphore.release();
						Message errormsg = new Message();
						errormsg.what = PASSWORD_ERRO;
						errormsg.obj = "银行卡密码不能为空，请填写后再进行操作";
						handler.sendMessage(errormsg);
						return;
					}
					// Accepts 6 to 12 characters inclusive. For example, "12345" (5) and a
					// 13-character entry both fall to the final else with the format-error
					// message, while "123456" passes.
					if (srcpassword.length() >= 6 && srcpassword.length() <= 12) {
						// With no network the request cannot be sent, so the permit is freed and
						// the user is told to check the network.
						if (Constants.CheckNet(mainActivity) == false) {
							qdApp().middlewareRequestSemaphore.release();
							Message errormsg = new Message();
							errormsg.what = PASSWORD_ERRO;
							errormsg.obj = "网络错误，请检查网络!";
							handler.sendMessage(errormsg);
							return;
						}
						Constants.log("加密elfinstatus:" + elfinstatus);
						// The PIN can only be encrypted when the device status is 2. The permit is
						// released first in both branches because no request will follow.
						if (elfinstatus != 2) {
							qdApp().middlewareRequestSemaphore.release();
							if (elfinstatus == 1) {
								Message errormsg = new Message();
								errormsg.what = PASSWORD_ERRO;
								errormsg.obj = mainActivity.getResources()
										.getString(
												QDPAYR.string
														.getId(packageName,
																"qd_elfstr"))
										+ "检测中，请稍后重试!";
								handler.sendMessage(errormsg);
							} else {
								Message errormsg = new Message();
								errormsg.what = PASSWORD_ERRO;
								errormsg.obj = "请插入"
										+ mainActivity.getResources()
												.getString(
														QDPAYR.string.getId(
																packageName,
																"qd_elfstr"))
										+ "!";

								handler.sendMessage(errormsg);
							}

						} else {
							// The progress dialog covers encryption and the request. It is closed
							// by a PASSWORD_ERRO message, by anziSDKJar when the PIN call fails,
							// or by whichever response or timeout callback arrives.
							showProgressDialog();
							// anziSDKJar returns an empty string when the board's PIN call fails,
							// which the check below treats as a device communication error.
							password = anziSDKJar(srcpassword);
							SimpleDateFormat sDateFormat = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							// Stores a 14-digit yyyyMMddHHmmss timestamp in the static
							// QDDrveSo.datetime by stripping the dashes, colons and the space from
							// the formatted date.
							QDDrveSo.datetime = sDateFormat.format(new Date())
									.replace("-", "").replace(":", "")
									.replace(" ", "");
							// No PIN block means nothing can be sent, so the permit is released
							// and a "device communication error, retry" alert is posted.
							if (password == null
									|| password.equalsIgnoreCase("")) {
								qdApp().middlewareRequestSemaphore.release();
								Message errormsg = new Message();
								errormsg.what = PASSWORD_ERRO;
								errormsg.obj = "设备通讯异常,后重试!";
								handler.sendMessage(errormsg);
							} else {
								// Reuses the app's GUID when one exists so a retry keeps the same
								// order identifier; otherwise a new UUID is made and saved on the
								// app.
								if (qdApp().getGuid() != null
										&& !"".equals(qdApp().getGuid())) {
									guid = qdApp().getGuid();
								} else {
									guid = Constants.createUUID();
									qdApp().setGuid(guid);
								}
								Log.d("11111111111111", "1111111111111111111");
								// sendEach runs on this same worker thread with the permit still
								// held and the password field filled.
								sendEach();
							}
						}
					} else {
						// Reached for a non-empty password outside 6 to 12 characters; the permit
						// is released before the format message.
						qdApp().middlewareRequestSemaphore.release();
						Message errormsg = new Message();
						errormsg.what = PASSWORD_ERRO;
						errormsg.obj = "您输入的密码格式有误，请确认后再次输入";
						handler.sendMessage(errormsg);
					}
				}
			}
		}).start();
    }

	/**
	 * Encrypts the password on the payment board and returns the PIN block as hex, or an empty
	 * string when the board's PIN call reports non-zero. The power-on and version results are only
	 * logged; only the PIN call's return code decides the outcome.
	 */
	public String anziSDKJar(String password) {

		// 支付板上电
		int PowerOn = Sys.Lib_PowerOn();
		Constants.log("支付板上电:" + PowerOn);

		// 设置串口路径
		String deviceName = "/dev/ttyMT1"; 
		// The serial path is fixed here; getdeviceNameString instead reads it from preferences.
		Sys.Lib_SetComPath(deviceName);

		// 获取SDK版本号
		byte bcdSdkVerion[] = new byte[4];
		int GetVersion = Sys.Lib_GetVersion(bcdSdkVerion);
		Constants.log("获取版本号:" + GetVersion);

		// 密钥索引
		byte DUKPT = 9;
		// 密码长度
		byte f_len_min = 0x06;
		// 密码块格式
		byte f_mode = 0x00;
		String pwdCaree = "\\x0";
		// The account data bound into the PIN block is the static Constants.CarNumber with a fixed
		// suffix appended, so Constants.CarNumber must be set before this runs.
		String cardNum = Constants.CarNumber + pwdCaree;
		// 密码与卡号需转成ASCII码值
		byte[] pinBuf = StringUtil.hexStringToBytes(Constants
				.strToASCIIString(password));
		byte[] carnum = StringUtil.hexStringToBytes(Constants
				.strToASCIIString(cardNum));
		// 加密后数据
		byte[] pinBlock = new byte[16];
		// Asks the board for a PIN block using key index 9, minimum PIN length 6 and block format
		// 0. The 16-byte output buffer is filled only when the call returns 0.
		int ret = Pci.Lib_PciGetPinEx(DUKPT, f_len_min, pinBuf, carnum, f_mode,
				pinBlock);

		String PinData = "";
		if (ret == 0) {
			PinData = ByteUtil.bytearrayToHexString(pinBlock, 16);
		} else {
			// On failure the dialog is closed here, and PinData stays empty so encryption shows
			// the device-error alert.
			closeProgressDialog();
		}
		Constants.log("ret " + ret);
		// Any spaces from the hex conversion are removed so the server gets one continuous hex
		// string.
		return PinData.replace(" ", "");

	}

	/**
	 * Points the serial library at the path saved under DEV_NAME in the activity's private
	 * preferences. On first use it saves the default path with a synchronous commit and then
	 * applies it, so later calls read the saved value.
	 */
	public void getdeviceNameString() {

		SharedPreferences mSettinsSP = mainActivity.getPreferences(Context.MODE_PRIVATE);
		String deviceNameString = mSettinsSP.getString("DEV_NAME", "");
		if(deviceNameString.equals("")) {
			deviceNameString = "/dev/ttyMT1";   
			SharedPreferences.Editor mSettinsEd = mSettinsSP.edit();  
			String comPath = deviceNameString; 
			mSettinsEd.putString("DEV_NAME", comPath);  
			mSettinsEd.commit();  
			Sys.Lib_SetComPath(comPath);  
		}else {
			Sys.Lib_SetComPath(deviceNameString); 
		}

	}

	/**
	 * Fills the input view with the request type, card number and amount, then makes it the
	 * visible content. cardNum and moneyNum must already be set.
	 */
	public void showView() {
		Constants.log("输入密码界面");
		inputPswView.setViewText(qdApp().getClientReqType(), getCardNum(),
				getMoneyNum());
		setView(inputPswView);
	}

	/**
	 * Maps the client request type to callType and, for the money-moving types, sets the amount
	 * shown on screen. For example, 604 gives callType 3 with the transfer view bean's pay money,
	 * so sendEach calls inputTransferPassword and onBack returns to QDPluginTransferView. 602 and
	 * 603 set no amount.
	 */
	public void setReqType() {

		switch (qdApp().getClientReqType()) {
		case 601:
			callType = 1;
			setMoneyNum(mainActivity.getThisPayAmount());
			break;
		case 602:
			callType = 0;
			break;
		case 603:
			callType = 2; // 空中下载
			break;
		case 604:
			setMoneyNum(QDPayPluginApp.app.getQdTransferViewBean().getPaymoney());
			callType = 3;
			break;
		case 605:
			setMoneyNum(QDPayPluginApp.app.getQdRepaymentViewBean().getPaymoney());
			callType = 4;
			break;

		case 607:
			callType = 5;
			break;
		case 608:
			callType = 6;
			break;
		 case 611:
		 setMoneyNum(mainActivity.getThisPayAmount());
		 callType = 7;
		 break;

		// An unknown request type leaves callType at -1, so sendEach sends nothing and onBack
		// takes its default branch.
		default:
			callType = -1; // 未定义
			break;
		}
	}

	/**
	 * Sends the request chosen by callType. It runs on encryption's worker thread after the PIN
	 * block and GUID are ready.
	 */
	public void sendEach() {
		// The card-reading driver is stopped before any network work; onBack restarts it for the
		// operations that return to an entry screen.
		QDDrveSo.iQDDriver.stop();
		QDNet net = QDNet.getInstance();
		switch (callType) {
		case 0:
			Constants.log("联网查余额");
			inputQueryPassword(mainActivity, net);
			break;
		// Consume does not use the passed QDNet: toConsume builds the request and hands it to a
		// QDConsume thread.
		case 1:
			toConsume();
			break;
		case 2:
			Constants.log("空中下载>>>");
			inputSkydownloadPassword(mainActivity, net);
			break;
		case 3:
			inputTransferPassword(mainActivity, net);
			break;
		case 4:
			inputRepaymetPassword(mainActivity, net);
			break;
		case 5:
			inputTransferPasswordV2(mainActivity, net);
			break;
		case 6:
			inputRepaymetPasswordV2(mainActivity, net);
			break;
		// Request type 611 takes the same consume path as callType 1.
		case 7:
			toConsume();
			
		default:
			break;
		}
	}

	/**
	 * Sets up the navigation bar for this screen. It runs from onShow, so it applies again each
	 * time the view is shown.
	 */
	public void initView() {
		narViewController.getButtonR().setVisibility(View.INVISIBLE);
		narViewController.getButtonL().setText("返回");
		narViewController.getNavView().setText(
				"输入密码");
		narViewController.getLinearLayout().setPadding(0, 0, 0, 0);
		// Made visible here after the constructor hid it, so the back action is only offered once
		// the view is shown.
		narViewController.getButtonL().setVisibility(View.VISIBLE);
		narViewController.getButtonL().setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// Closes any open progress dialog before leaving, since a request may
						// still be pending.
						closeProgressDialog();
						onBack();
					}
				});
	}

	// 在主线程中刷新设备状态显示
	Handler imageHandle = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// msg.what is the device status itself, already changed from 13 or -21 to 0 by the
			// listener.
			inputPswView.setElfStatus(msg.what);
		}
	};
	/**
	 * A compile-time constant, so it can be a case label in handler even though it is declared
	 * after the constructor. Its value -100 is kept apart from every other what-code.
	 */
	private final int PASSWORD_ERRO = -100;

	/**
	 * Runs on the main looper so screen changes and alerts are safe to post from the worker
	 * thread, the network callbacks and QDConsume. Each case owns its msg.obj type: a String for
	 * errors and timeouts, a response bean for the operation codes.
	 */
	public Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			Constants.log("msg:::::::::::::::::::" + msg.what);
			switch (msg.what) {
			// Shows the error text from encryption in an alert after closing the progress dialog.
			case PASSWORD_ERRO:
				closeProgressDialog();
				String mesgs = (String) msg.obj;
				Constants.log(mesgs);
				alert(mesgs, null);
				break;
			// The balance values were copied into fields by inputQueryPassword before this message
			// was posted, so the success view reads the fields rather than msg.obj.
			case 1:
				Constants.log("查询余额联网结束返回");
				QDTransactionView tvsuc = new QDTransactionView(mainActivity,
						narViewController);
				tvsuc.getTransactionViewStylelistener().setBalanceSuccess(
						cardNum, moneyNum, remark, cardType, searchDate,
						bankName);
				narViewController.pushViewController(tvsuc);
				break;
			case 5:
				Constants.log("查询失败");
				QDQueryBalanceBean bean = (QDQueryBalanceBean) msg.obj;
				QDTransactionView tvfail = new QDTransactionView(mainActivity,
						narViewController);
				tvfail.getTransactionViewStylelistener().setBalanceFail(bean);
				narViewController.pushViewController(tvfail);
				break;
			// Download timeout: once the alert is dismissed, the caller gets result -1 with the
			// message and the card number.
			case 6:
				Constants.log("空中下载超时");
				final String desc1 = (String) msg.obj;
				alert("" + desc1, new QDOnclickListener() {
					@Override
					public void onClick() {
						mainActivity.sendSkydownloadResult(-1, desc1, cardNum);
					}
				});
				break;
			case 7:
				Constants.log("空中下载结束返回");
				QDTransactionView sksuc = new QDTransactionView(mainActivity,
						narViewController);
				sksuc.getTransactionViewStylelistener().setSkydownloadSuccess(
						(QDBean) msg.obj);
				narViewController.pushViewController(sksuc);
				break;
			case 8:
				QDTransactionView skfail = new QDTransactionView(mainActivity,
						narViewController);
				Constants.log("空中下载结束返回0");
				skfail.getTransactionViewStylelistener().setSkydownloadFail(
						(QDBean) msg.obj);
				narViewController.pushViewController(skfail);
				break;
			// For request type 607 a successful transfer goes straight to the caller with code "1"
			// and the bean, and no success screen is shown.
			case TRANSFERSUC:
				QDTransferBean transferBeans = (QDTransferBean) msg.obj;
				if (qdApp().getClientReqType() == 607) {
					mainActivity.sendTransferResultV2("1", "", transferBeans);
				} else {
					toTransferViewSuc(transferBeans);
				}
				break;
			case TRANSFERUNKNOW:
				QDTransferBean transferBeanu = (QDTransferBean) msg.obj;
				toTransactionViewUnknow(transferBeanu);
				break;
			case TRANSFERFAIL:
				QDTransferBean transferBeane = (QDTransferBean) msg.obj;
				toTransactionViewFail(transferBeane);
				break;
			// Same rule for repayments: request type 608 reports straight to the caller.
			case REPAYMENTSUC:
				QDRepaymentBean repaymentBeans = (QDRepaymentBean) msg.obj;
				if (qdApp().getClientReqType() == 608) {
					mainActivity.sendRepayMentResultV2("1", "", repaymentBeans);
				} else {
					toRepaymentViewSuc(repaymentBeans);
				}
				break;
			case REPAYMENTUNKNOW:
				QDRepaymentBean repaymentBeanu = (QDRepaymentBean) msg.obj;
				toRepaymentViewUnknow(repaymentBeanu);
				break;
			case REPAYMENTFAIL:
				QDRepaymentBean repaymentBeanf = (QDRepaymentBean) msg.obj;
				toRepaymentViewFail(repaymentBeanf);
				break;
			// msg.obj may be null after a consume timeout; parseConsumeBean shows the
			// unknown-result screen then.
			case CONUMESUC:
				parseConsumeBean((QDConsumeBean) msg.obj);
				break;
			// A 101 message rebuilds and resends the consume request.
			case 101:
				toConsume();
				break;
			// Any other code only closes the progress dialog.
			default:
				closeProgressDialog();
				break;
			}
		}
	};
	
	/**
	 * initView must run after the superclass's onShow so the navigation bar settings made here are
	 * the ones that stay.
	 */
	public void onShow() {

		super.onShow();
		initView();
	}

	/**
	 * Leaves the PIN screen. It clears the password-view flag and stops the driver, then goes back
	 * by callType. Most branches restart the driver so the earlier screen can read a card again.
	 */
	public void onBack() {
		Constants.log("QDPasswordView onback");
		QDDrveSo.getInstance(mainActivity).setOnPasswordView(false);
		QDDrveSo.iQDDriver.stop();
		switch (callType) {
		// Balance query cancelled: the driver is torn down and the caller gets result 0 with a
		// cancel message, with no screen pushed.
		case 0:
			QDDrveSo.getInstance(mainActivity).onDestroy();
			mainActivity.sendQueryResult(0, "取消", "", "");
			break;
		// Consume goes back by replacing the top screen, and stops the device's polling thread
		// instead of restarting the driver.
		case 1:
			PaypluginPromptlypayView paymentView = new PaypluginPromptlypayView(
					mainActivity, narViewController);
			narViewController.changeTopViewController(paymentView);
			QDDrveSo.getInstance(mainActivity).stopAdxThread();
			break;
		// Download, V2 transfer and V2 repayment push a new entry view; transfer, repayment and
		// real-name payment replace the top view. Each of these branches refreshes the device
		// status and restarts the driver.
		case 2:
			QDPluginSkyDownLoadView skyDownLoadView = new QDPluginSkyDownLoadView(
					mainActivity, narViewController);
			narViewController.pushViewController(skyDownLoadView);
			QDDrveSo.getInstance(mainActivity).getAdxStatus();
			QDDrveSo.iQDDriver.start(mainActivity);
			break;
		case 3:
			QDPluginTransferView pluginTransferView = new QDPluginTransferView(
					mainActivity, narViewController);
			narViewController.changeTopViewController(pluginTransferView);
			QDDrveSo.getInstance(mainActivity).getAdxStatus();
			QDDrveSo.iQDDriver.start(mainActivity);
			break;
		case 4:
			QDPluginRepaymentView pluginRepaymentView = new QDPluginRepaymentView(
					mainActivity, narViewController);
			narViewController.changeTopViewController(pluginRepaymentView);
			QDDrveSo.getInstance(mainActivity).getAdxStatus();
			QDDrveSo.iQDDriver.start(mainActivity);
			break;
		case 5:
			QDPluginTransferViewV2 pluginTransferViewV2 = new QDPluginTransferViewV2(
					mainActivity, narViewController);
			narViewController.pushViewController(pluginTransferViewV2);
			QDDrveSo.getInstance(mainActivity).getAdxStatus();
			QDDrveSo.iQDDriver.start(mainActivity);
			break;
		case 6:
			QDPluginRepaymentViewV2 pluginRepaymentViewV2 = new QDPluginRepaymentViewV2(
					mainActivity, narViewController);
			narViewController.pushViewController(pluginRepaymentViewV2);
			QDDrveSo.getInstance(mainActivity).getAdxStatus();
			QDDrveSo.iQDDriver.start(mainActivity);
			break;
			 case 7:
			 QDPluginRealNamePaymentView qDPluginRealNamePaymentView = new QDPluginRealNamePaymentView(mainActivity, narViewController);
			 narViewController.changeTopViewController(qDPluginRealNamePaymentView);
			 QDDrveSo.getInstance(mainActivity).getAdxStatus();
			 QDDrveSo.iQDDriver.start(mainActivity);
			 break;
		// Unknown request type: normal back navigation, with the driver set to expect a fresh card
		// read.
		default:
			super.onBack();
			QDDrveSo.getInstance(mainActivity).setFirstBrush(true);
			QDDrveSo.getInstance(mainActivity).getAdxStatus();
			QDDrveSo.iQDDriver.start(mainActivity);
			break;
		}
	}

	public String getCardNum() {
		return cardNum;
	}

	public void setCardNum(String cardNum) {
		this.cardNum = cardNum;
	}

	public String getMoneyNum() {
		return moneyNum;
	}

	public void setMoneyNum(String moneyNum) {
		this.moneyNum = moneyNum;
	}

	public String getAppsign() {
		return appsign;
	}

	public void setAppsign(String appsign) {
		this.appsign = appsign;
	}

	public String getApporderid() {
		return apporderid;
	}

	public void setApporderid(String apporderid) {
		this.apporderid = apporderid;
	}

	public String getEqno() {
		return eqno;
	}

	public void setEqno(String eqno) {
		this.eqno = eqno;
	}

	public String getTrackData() {
		return trackData;
	}

	public void setTrackData(String trackData) {
		this.trackData = trackData;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	/**
	 * Saves the transfer's payee and payer details, amounts, order id and time to the local bank
	 * list, tagged 1. Phone numbers come from the transfer view bean and stay empty when that bean
	 * is missing. A null bean saves nothing.
	 */
	public void saveTransferBank(QDBean bean, String payeeNo) {
		if (bean != null) {
			QDTransferBean transferBean = (QDTransferBean) bean;
			QDTransferViewBean transferViewBean = QDPayPluginApp.app
					.getQdTransferViewBean();
			String payeephone = "";
			String payerphone = "";
			if (transferViewBean != null) {
				payeephone = transferViewBean.getPayeePhone();
				payerphone = transferViewBean.getPayerPhone();
			}
			Constants.saveBankList(transferBean.getPayeebankname(),
					transferBean.getPayeecardno(), transferBean.getPayeename(),
					payeephone, payerphone, transferBean.getPayercardno(),
					transferBean.getPayerbankname(),
					transferBean.getTransfermoney(),
					transferBean.getPaymoney(), transferBean.getHandlingmoney(),
					transferBean.getApporderid(),
					transferBean.getInserttime(), payeeNo, 1);
		}
	}

	/**
	 * Same as saveTransferBank for a repayment bean and the repayment view bean, tagged 2.
	 */
	public void saveRepaymentBank(QDBean bean, String payeeNo) {
		if (bean != null) {
			QDRepaymentBean transferBean = (QDRepaymentBean) bean;
			QDRepaymentViewBean transferViewBean = QDPayPluginApp.app
					.getQdRepaymentViewBean();
			String payeephone = "";
			String payerphone = "";
			if (transferViewBean != null) {
				payeephone = transferViewBean.getPayeePhone();
				payerphone = transferViewBean.getPayerPhone();
			}
			Constants.saveBankList(transferBean.getPayeebankname(),
					transferBean.getPayeecardno(), transferBean.getPayeename(),
					payeephone, payerphone, transferBean.getPayercardno(),
					transferBean.getPayerbankname(),
					transferBean.getTransfermoney(),
					transferBean.getPaymoney(), transferBean.getHandlingmoney(),
					transferBean.getApporderid(),
					transferBean.getInserttime(), payeeNo, 2);
		}
	}

	/**
	 * Sends the balance query. Optional bean fields fall back to empty strings, the request is
	 * posted asynchronously, and the response is turned into handler code 1 (success) or 5
	 * (failure).
	 */
	protected void inputQueryPassword(QDPayPluginActivity mainActivity,
			QDNet net) {
		String displayinfo = "";
		if (clientQueryBean != null && clientQueryBean.getDisplayInfo() != null) {
			displayinfo = clientQueryBean.getDisplayInfo().toString();
		}
		String addinfo = "";
		if (clientQueryBean != null && clientQueryBean.getAddInfo() != null) {
			addinfo = clientQueryBean.getAddInfo();
		}
		String payeeno = "";
		if (clientQueryBean != null && clientQueryBean.getPayeeno() != null) {
			payeeno = clientQueryBean.getPayeeno();
		}
		String payeename = "";
		if (clientQueryBean != null && clientQueryBean.getPayeename() != null) {
			payeename = clientQueryBean.getPayeename();
		}
		String payeephone = "";
		if (clientQueryBean != null && clientQueryBean.getPayeephone() != null) {
			payeephone = clientQueryBean.getPayeephone();
		}
		String payeeemail = "";
		if (clientQueryBean != null && clientQueryBean.getPayeeemail() != null) {
			payeeemail = clientQueryBean.getPayeeemail();
		}
		String payeesign = "";
		if (clientQueryBean != null && clientQueryBean.getPayeesign() != null) {
			payeesign = clientQueryBean.getPayeesign();
		}
		// The trailing arguments read the query bean again through qdApp() for the payee sign and
		// two extra fields.
		QDQueryBalanceRequest request2 = new QDQueryBalanceRequest(
				mainActivity, this, clientQueryBean.getAppSign(), guid,
				apporderid, eqno, Constants.getIMEI(), displayinfo, addinfo,
				cardNum, password, trackData, Constants.Address, getDeviceType(),payeeno, payeename, payeephone,
				payeeemail, payeesign,qdApp().getDeviceinfo(),qdApp().getClientQueryBean().getPayeesign(),
                qdApp().getClientQueryBean().getFanhuibeizhu2(),qdApp().getClientQueryBean().getFanhuibeizhu3());
		request2.setServerURL("https://gateway.example/entry.php");
		request2.setReqMethod("POST");
		QDNet.getInstance().sendNetRequestAyn(request2,
				new QDNetRequestListener() {
					public void onResponse(QDNetResponse response) {
						closeProgressDialog();
						QDQueryBalanceResponse response2 = (QDQueryBalanceResponse) response;
						QDQueryBalanceBean bean = (QDQueryBalanceBean) response2
								.getbean();
						// 释放信号量
						qdApp().middlewareRequestSemaphore.release();
						// Only return code 1 counts as success; any other value goes to the
						// failure screen with the bean.
						int rescode = Integer.parseInt(bean.getReturnCode());
						Constants.logwqs("rescode :" + rescode);
						Message msg = new Message();
						switch (rescode) {
						case 1:
							// The balance is stored in moneyNum, so after a query that field holds
							// the card balance rather than a payment amount. handler case 1 reads
							// these fields.
							moneyNum = bean.getCardbalance();
							remark = bean.getRemark();
							cardType = bean.getCardType();
							searchDate = bean.getSearchDate();
							bankName = bean.getBankName();
							msg.what = 1;
							msg.obj = bean;
							handler.sendMessage(msg);
							break;

						default:
							msg.what = 5;
							msg.obj = bean;
							handler.sendMessage(msg);
							break;
						}

					}

				});
	}

	/**
	 * Builds the consume request without sending it. toConsume sets the URL and method and hands
	 * it to QDConsume.
	 */
	private QDConsumeRequest inputConsumePassword(
			QDPayPluginActivity mainActivity) {

		// The receive-phone argument is always empty; the phone number from showDialog1 goes in
		// the separate phoneNumber argument.
		String receivephone = "";

		String displayinfo2 = "";
		if (clientConsumeBean != null
				&& clientConsumeBean.getDisplayInfo() != null) {
			displayinfo2 = clientConsumeBean.getDisplayInfo().toString();
		}
		String addinfo2 = "";
		if (clientConsumeBean != null && clientConsumeBean.getAddInfo() != null) {
			addinfo2 = clientConsumeBean.getAddInfo();
		}
		QDNet.getInstance();

		String type;
		// Constants.IsSale equal to 1 labels the request as real-name verification; any other
		// value labels it as a consume.
		if (Constants.IsSale==1) {
			type="实名认证";
		}else {
			type="消费";
		}
		// The amount is sent twice: getThisPayAmount from the activity and getMoneyNum, which
		// setReqType filled from the same source for request types 601 and 611.
		QDConsumeRequest request = new QDConsumeRequest(mainActivity, this,
				clientConsumeBean.getAppSign(), guid,
				clientConsumeBean.getAppOrderid(), eqno, Constants.getIMEI(),
				mainActivity.getThisPayAmount(), displayinfo2, addinfo2,
				cardNum, trackData, Constants.Address, password,
				receivephone, clientConsumeBean.getPayeeNo(),
				clientConsumeBean.getPayeeName(),
				clientConsumeBean.getPayeePhone(),
				clientConsumeBean.getPayeeEmail(),
				clientConsumeBean.getPayeeSign(),
				clientConsumeBean.getPayerNo(),
				clientConsumeBean.getPayerName(),
				clientConsumeBean.getPayerPhone(),
				clientConsumeBean.getPayerEmail(),
				clientConsumeBean.getPayerSign(), getDeviceType(),
				clientConsumeBean.getBackurl(),qdApp().getDeviceinfo(),type,phoneNumber,getMoneyNum());

		return request;
	}

	/**
	 * Sends the over-the-air download request. Unlike the other operations it attaches the app's
	 * headers and sets no server URL here. Return code 1 maps to handler code 7 and anything else
	 * to 8.
	 */
	private void inputSkydownloadPassword(QDPayPluginActivity mainActivity,
			QDNet net) {
		String displayinfo = "";
		if (clientSkydownloadBean != null
				&& clientSkydownloadBean.getDisplayInfo() != null) {
			displayinfo = clientSkydownloadBean.getDisplayInfo().toString();
		}
		String addinfo = "";
		if (clientSkydownloadBean != null
				&& clientSkydownloadBean.getAddInfo() != null) {
			addinfo = clientSkydownloadBean.getAddInfo();
		}
		// A fixed serial number is used when the download bean gives none.
		String serialNumber = "123456";
		if (clientSkydownloadBean != null
				&& clientSkydownloadBean.getSerialnumber() != null) {
			serialNumber = clientSkydownloadBean.getSerialnumber();
		}

		String loc = qdApp().getQdLocation();
		String phoneos = "";

		String payeeno = "";
		if (clientSkydownloadBean != null
				&& clientSkydownloadBean.getPayeeno() != null) {
			payeeno = clientSkydownloadBean.getPayeeno();
		}
		String payeename = "";
		if (clientSkydownloadBean != null
				&& clientSkydownloadBean.getPayeename() != null) {
			payeename = clientSkydownloadBean.getPayeename();
		}
		String payeephone = "";
		if (clientSkydownloadBean != null
				&& clientSkydownloadBean.getPayeephone() != null) {
			payeephone = clientSkydownloadBean.getPayeephone();
		}
		String payeeemail = "";
		if (clientSkydownloadBean != null
				&& clientSkydownloadBean.getPayeeemail() != null) {
			payeeemail = clientSkydownloadBean.getPayeeemail();
		}
		String payeesign = "";
		if (clientSkydownloadBean != null
				&& clientSkydownloadBean.getPayeesign() != null) {
			payeesign = clientSkydownloadBean.getPayeesign();
		}
		QDSkydownLoadRequest request3 = new QDSkydownLoadRequest(mainActivity,
				this, clientSkydownloadBean.getAppSign(),
				guid, apporderid, eqno,
				Constants.getIMEI(), displayinfo, addinfo, cardNum, password,
				trackData, loc, getDeviceType(),serialNumber,
				phoneos,payeeno, payeename, payeephone, payeeemail, payeesign,qdApp().getDeviceinfo());

		request3.setReqMethod("POST");
		request3.setHeaderlist(qdApp().getHeader());
		net.sendNetRequestAyn(request3, new QDNetRequestListener() {
			public void onResponse(QDNetResponse response) {
				closeProgressDialog();
				QDSkydownloadResponse response3 = (QDSkydownloadResponse) response;
				QDSkydownloadBean bean = (QDSkydownloadBean) response3
						.getbean();

				// 释放信号量
				qdApp().middlewareRequestSemaphore.release();

				// Success and failure both carry the bean so the result view can show the server's
				// details.
				int rescode = Integer.parseInt(bean.getReturnCode());
				Message msg = new Message();
				switch (rescode) {
				case 1:
					msg.what = 7;
					msg.obj = bean;
					handler.sendMessage(msg);
					break;

				default:
					msg.what = 8;
					msg.obj = bean;
					handler.sendMessage(msg);
					break;
				}

			}

		});

	}

	/**
	 * Shows the transfer success screen. A null bean, or a sucflag other than "1" or "2", is sent
	 * back through handler as TRANSFERFAIL instead, so this screen only appears for a confirmed
	 * success.
	 */
	private void toTransferViewSuc(QDTransferBean transferBean) {
		if (transferBean==null) {
			Message msg = new Message();
			msg.what = TRANSFERFAIL;
			handler.sendMessage(msg);
			return;
		}
		if (!"1".equals(transferBean.getSucflag())
				&& !"2".equals(transferBean.getSucflag())) {
			Message msg = new Message();
			msg.obj = transferBean;
			msg.what = TRANSFERFAIL;
			handler.sendMessage(msg);
			return;
		}
		QDTransactionNewView view = new QDTransactionNewView(mainActivity,
				narViewController);
		String title = transferBean.getMsg();
		// Turns each literal backslash-n pair in the server message into a real line break. For
		// example, the seven characters "Done\nOK" become two lines, "Done" and "OK".
		title = title.replaceAll("\\\\n", "\n");
		view.setTitle(1, title);
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// The detail rows come from the client and transfer view beans filled before the PIN step,
		// not from the response. Only the remark row uses the response bean.
		list.add(new BasicNameValuePair("订单编号：" + clientTransferBean.getAppOrderid(), ""));
		list.add(new BasicNameValuePair(mainActivity.getResources().getString(QDPAYR.string.getId(packageName, "payplugin_transfer_confirm_str1")) + QDPayPluginApp.app.getQdTransferViewBean().getPayeename(), ""));
		list.add(new BasicNameValuePair(mainActivity.getResources().getString(QDPAYR.string.getId(packageName, "payplugin_transfer_confirm_str2")) + Constants.getCardNum(QDPayPluginApp.app.getQdTransferViewBean().getPayeeCardno(), 6, 4), ""));
		list.add(new BasicNameValuePair(mainActivity.getResources().getString(QDPAYR.string.getId(packageName, "payplugin_transfer_confirm_str3")) + QDPayPluginApp.app.getQdTransferViewBean().getPayeeBankName(), ""));
		list.add(new BasicNameValuePair(mainActivity.getResources().getString(QDPAYR.string.getId(packageName, "payplugin_transfer_confirm_str12"))  + QDPayPluginApp.app.getQdTransferViewBean().getPayplugin_transfer(),""));
        list.add(new BasicNameValuePair(mainActivity.getResources().getString(QDPAYR.string.getId(packageName, "payplugin_transfer_confirm_str11")) + QDPayPluginApp.app.getQdTransferViewBean().getPayerPhone(),""));
		// The amounts are wrapped in red font tags for the list view. The transfer amount is
		// formatted by FormatMoney.getChangeAmt and the fee by FormatMoney.getMoney.
		String html = "<font color='#FF0000'>" + FormatMoney.getChangeAmt(QDPayPluginApp.app.getQdTransferViewBean().getTransfermoney()) + "</font>";
		String htmlFwf = "<font color='#FF0000'>" + FormatMoney.getMoney(QDPayPluginApp.app.getQdTransferViewBean().getHandlingmoney()) + "</font>";
		list.add(new BasicNameValuePair(mainActivity.getResources().getString(QDPAYR.string.getId(packageName, "payplugin_transfer_confirm_str4")) + html + "元", ""));
		list.add(new BasicNameValuePair(mainActivity.getResources().getString(QDPAYR.string.getId(packageName, "payplugin_transfer_confirm_str5")) + htmlFwf + "元", ""));
		if (transferBean.getRemark() != null && !"".equals(transferBean.getRemark())) {
			list.add(new BasicNameValuePair(
					mainActivity.getResources().getString(QDPAYR.string.getId(packageName, "payplugin_remarks"))+transferBean.getRemark(), ""));
		}
		view.setListView(list);

		view.setFootMsg("");
		view.setSubTitle(mainActivity.getResources().getString(
				QDPAYR.string.getId(packageName,
						"payplugin_transfer_processing")));
		 // When Constants.isCamera is 2011 to 2015, the button is labelled for taking pictures,
		 // and TransferButtonListener opens ImproveLineView instead of reporting the result.
		 if (Constants.isCamera==2011|| Constants.isCamera==2012||Constants.isCamera==2013||Constants.isCamera==2014||Constants.isCamera==2015) {
			 view.setButtonLString(mainActivity.getResources().getString(QDPAYR.string.getId(packageName, "Immediately_take_pictures")));
		} else {
			view.setButtonLString("完成");
		}

		// Button type 1 matches TransferButtonListener's success case.
		view.setButtnType(1);
		view.setQdbean(transferBean);
		view.setButton1Listener(new TransferButtonListener());
		narViewController.pushViewController(view);
	}

	/**
	 * Shows the unknown-result screen. Its button type 0 leads TransferButtonListener to call
	 * checktransferstate, which posts the result again through handler.
	 */
	private void toTransactionViewUnknow(QDTransferBean transferBean) {
		QDTransactionNewView view = new QDTransactionNewView(mainActivity,
				narViewController);
		view.setTitle(-1, "交易结果未知");
		view.setSubTitle("");
		view.setButtonLString("刷新交易结果");
		view.setButtnType(0);
		view.setQdbean(transferBean);
		view.setButton1Listener(new TransferButtonListener());
		narViewController.pushViewController(view);
	}

	/**
	 * Shows the failure reason from the bean, with button type 2 leading to the listener's failure
	 * branch, which reports to the caller.
	 */
	private void toTransactionViewFail(QDTransferBean transferBean) {
		QDTransactionNewView view = new QDTransactionNewView(mainActivity,
				narViewController);
		view.setTitle(2, "交易失败");
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("失败原因：" + transferBean.getDesc(), ""));
		view.setListView(list);
		view.setSubTitle("");
		view.setButtonLString("结束交易");
		view.setButtnType(2);
		view.setButton1Listener(new TransferButtonListener());
		narViewController.pushViewController(view);
	}

	/**
	 * Sends a transfer for request type 604. The client transfer bean gives the merchant fields,
	 * and the transfer view bean gives the payee, phones and amounts, with empty-string or "0"
	 * defaults when a value is missing.
	 */
	private void inputTransferPassword(QDPayPluginActivity mainActivity,
			QDNet net) {
		QDTransferViewBean transferViewBean = QDPayPluginApp.app
				.getQdTransferViewBean();
		Constants.logwqs("inputTransferPassword:");
		String displayinfo2 = "";
		if (clientTransferBean != null
				&& clientTransferBean.getDisplayInfo() != null) {
			displayinfo2 = clientTransferBean.getDisplayInfo().toString();
		}
		String addinfo2 = "";
		if (clientTransferBean != null
				&& clientTransferBean.getAddInfo() != null) {
			addinfo2 = clientTransferBean.getAddInfo();
		}
		String backurl = "";
		if (clientTransferBean != null
				&& clientTransferBean.getBackUrl() != null) {
			backurl = clientTransferBean.getBackUrl();
		}
		String loc2 = qdApp().getQdLocation();
		String payeephone = "";
		if (transferViewBean != null
				&& transferViewBean.getPayeePhone() != null) {
			payeephone = transferViewBean.getPayeePhone();
		}
		String payerphone = "";
		if (transferViewBean != null
				&& transferViewBean.getPayerPhone() != null) {
			payerphone = transferViewBean.getPayerPhone();
		}
		// The amounts default to "0" rather than empty when the view bean lacks them.
		String transfermoney = "0";
		if (transferViewBean != null
				&& transferViewBean.getTransfermoney() != null) {
			transfermoney = transferViewBean.getTransfermoney();
		}
		String paymoney = "0";
		if (transferViewBean != null && transferViewBean.getPaymoney() != null) {
			paymoney = transferViewBean.getPaymoney();
		}
		String payeecardno = "";
		if (transferViewBean != null
				&& transferViewBean.getPayeeCardno() != null) {
			payeecardno = transferViewBean.getPayeeCardno();
		}
		String payeename = "";
		if (transferViewBean != null && transferViewBean.getPayeename() != null) {
			payeename = transferViewBean.getPayeename();
		}
		String payeebankname = "";
		if (transferViewBean != null
				&& transferViewBean.getPayeeBankName() != null) {
			payeebankname = transferViewBean.getPayeeBankName();
		}

		// Payee number, payee sign and agent name come from the client bean; eqno is passed twice,
		// the channel comes from the manifest's "channels" entry, and "transfer" is the operation
		// type.
		QDTransferRequest request = new QDTransferRequest(mainActivity, this,
				clientTransferBean.getAppSign(), guid,
				clientTransferBean.getAppOrderid(), eqno,
				Constants.getIMEI(), transfermoney, paymoney, displayinfo2,
				addinfo2, cardNum, trackData, loc2, password, payeephone,
				payerphone, clientTransferBean.getPayeeNo(),
				clientTransferBean.getPayeeSign(),clientTransferBean.getAgentName(), payeename,
				payeecardno, payeebankname, getDeviceType(), backurl,
				qdApp().getDeviceinfo(), "", "", eqno,
				Constants.getManifestDataStr("channels", mainActivity),"transfer","10000010007",
				"插件_转账还款");
		request.setServerURL("https://gateway.example/entry.php");
		request.setReqMethod("POST");
		net.sendNetRequestAyn(request, new QDNetRequestListener() {
			public void onResponse(QDNetResponse response) {
				closeProgressDialog();
				QDTransferResponse response3 = (QDTransferResponse) response;
				QDTransferBean transferBean = (QDTransferBean) response3
						.getbean();
				// 释放信号量
				qdApp().middlewareRequestSemaphore.release();
				int rescode = Integer.parseInt(transferBean.getReturnCode());
				Constants.logwqs("rescode :" + rescode);
				Message msg = new Message();
				switch (rescode) {
				case 1:

					// With return code 1, sucflag "1" or "2" means success, "0" means unknown and
					// any other value means failure. For example, return code 1 with sucflag "0"
					// posts TRANSFERUNKNOW, which shows the refresh screen.
					if ("1".equals(transferBean.getSucflag())
							|| "2".equals(transferBean.getSucflag())) {
						msg.what = TRANSFERSUC;
					} else if ("0".equals(transferBean.getSucflag())) {
						msg.what = TRANSFERUNKNOW;
					} else {
						msg.what = TRANSFERFAIL;
					}
					// The two agent fields from the response are stored on the shared transfer
					// view bean before the result is posted.
					QDPayPluginApp.app.getQdTransferViewBean()
					.setRishengyufukuanedu(transferBean.getTransagent());
					QDPayPluginApp.app.getQdTransferViewBean()
					.setYueshengyufukuanedu(transferBean.getTransagentNo());
					msg.obj = transferBean;
					handler.sendMessage(msg);

					break;

				// Any return code other than 1 is a failure, whatever sucflag says.
				default:
					msg.what = TRANSFERFAIL;
					msg.obj = transferBean;
					handler.sendMessage(msg);
					break;
				}

			}

		});

	}

	/**
	 *
	 * <p>
	 * 查询转账状态
	 * </p>
	 */
	public void checktransferstate(String appSignType, String paymoney,String payeeno) {
		Constants.logwqs("查询转账状态");
		// Unlike encryption, this takes the middleware permit itself; if another request holds it,
		// the check is skipped with no message. The response listener or doTimeOut releases the
		// permit.
		if (!qdApp().middlewareRequestSemaphore.tryAcquire()) {
			return;
		}
		showProgressDialog();
		QDNet net = QDNet.getInstance();
		// Request type 607 takes the order id from the V2 bean, all others from the V1 bean; the
		// appSignType argument is not used in building the request.
		QDCheckTransferstateRequest request = new QDCheckTransferstateRequest(
                mainActivity, this,
                qdApp().getClientReqType() == 607 ? clientTransferBeanv2.getAppOrderid() : clientTransferBean.getAppOrderid(), eqno, guid, cardNum, paymoney, payeeno,
                "10000010007","商户名称", Constants.getIMEI(),
                "transfer");
		request.setServerURL("https://gateway.example/entry.php");

		net.sendNetRequestAyn(request, new QDNetRequestListener() {
			public void onResponse(QDNetResponse response) {
				closeProgressDialog();
				QDCheckTransferstateResphonse response3 = (QDCheckTransferstateResphonse) response;
				QDCheckTransferstateBean checkTransferstateBean = (QDCheckTransferstateBean) response3
						.getbean();
				// 释放信号量
				qdApp().middlewareRequestSemaphore.release();
				int rescode = Integer.parseInt(checkTransferstateBean
						.getReturnCode());
				Constants.logwqs("rescode :" + rescode);
				Message msg = new Message();
				QDTransferBean transferBean = null;
				switch (rescode) {
				case 1:

					if ("1".equals(checkTransferstateBean.getSucflag())
							|| "2".equals(checkTransferstateBean.getSucflag())) {
						msg.what = TRANSFERSUC;
					} else if ("0".equals(checkTransferstateBean.getSucflag())) {
						msg.what = TRANSFERUNKNOW;
					} else {
						msg.what = TRANSFERFAIL;
					}
					// The state response is converted into a QDTransferBean so the same handler
					// codes and screens as a direct transfer apply.
					transferBean = convertToTransferBean(checkTransferstateBean);
					msg.obj = transferBean;
					handler.sendMessage(msg);

					break;

				default:
					msg.what = TRANSFERFAIL;
					transferBean = convertToTransferBean(checkTransferstateBean);
					msg.obj = transferBean;
					handler.sendMessage(msg);
					break;
				}

			}

		});
	}

	/**
	 * Repayment counterpart of inputTransferPassword for request type 605. It takes its fields
	 * from the client repayment bean and the repayment view bean, and uses "payments" as the
	 * operation type.
	 */
	private void inputRepaymetPassword(QDPayPluginActivity mainActivity,
			QDNet net) {
		QDRepaymentViewBean viewBean = QDPayPluginApp.app
				.getQdRepaymentViewBean();
		Constants.logwqs("inputRepaymetPassword:");
		String displayinfo2 = "";
		if (clientRepaymentBean != null
				&& clientRepaymentBean.getDisplayInfo() != null) {
			displayinfo2 = clientRepaymentBean.getDisplayInfo().toString();
		}
		String addinfo2 = "";
		if (clientRepaymentBean != null
				&& clientRepaymentBean.getAddInfo() != null) {
			addinfo2 = clientRepaymentBean.getAddInfo();
		}
		String backurl = "";
		if (clientRepaymentBean != null
				&& clientRepaymentBean.getBackUrl() != null) {
			backurl = clientRepaymentBean.getBackUrl();
		}
		String loc2 = qdApp().getQdLocation();
		String payeephone = "";
		if (viewBean != null && viewBean.getPayeePhone() != null) {
			payeephone = viewBean.getPayeePhone();
		}
		String payerphone = "";
		if (viewBean != null && viewBean.getPayerPhone() != null) {
			payerphone = viewBean.getPayerPhone();
		}
		String transfermoney = "0";
		if (viewBean != null && viewBean.getTransfermoney() != null) {
			transfermoney = viewBean.getTransfermoney();
		}
		String paymoney = "0";
		if (viewBean != null && viewBean.getPaymoney() != null) {
			paymoney = viewBean.getPaymoney();
		}
		String payeecardno = "";
		if (viewBean != null && viewBean.getPayeeCardno() != null) {
			payeecardno = viewBean.getPayeeCardno();
		}
		String payeename = "";
		if (viewBean != null && viewBean.getPayeename() != null) {
			payeename = viewBean.getPayeename();
		}
		String payeebankname = "";
		if (viewBean != null && viewBean.getPayeeBankName() != null) {
			payeebankname = viewBean.getPayeeBankName();
		}

		QDRepaymentRequest request = new QDRepaymentRequest(mainActivity, this,
				clientRepaymentBean.getAppSign(), guid,
				clientRepaymentBean.getAppOrderid(), eqno,
				Constants.getIMEI(), transfermoney, paymoney, displayinfo2,
				addinfo2, cardNum, trackData, loc2, password, payeephone,
				payerphone, clientRepaymentBean.getPayeeNo(),
				clientRepaymentBean.getPayeeSign(),clientRepaymentBean.getAgentName(), payeename,
				payeecardno, payeebankname, getDeviceType(), backurl,
				qdApp().getDeviceinfo(), "", "", eqno,
				Constants.getManifestDataStr("channels", mainActivity),"payments","10000010007",
				"插件_转账还款");
		request.setServerURL("https://gateway.example/entry.php");
		request.setReqMethod("POST");
		net.sendNetRequestAyn(request, new QDNetRequestListener() {
			public void onResponse(QDNetResponse response) {
				closeProgressDialog();
				QDRepaymentResponse response3 = (QDRepaymentResponse) response;
				QDRepaymentBean transferBean = (QDRepaymentBean) response3
						.getbean();
				// 释放信号量
				qdApp().middlewareRequestSemaphore.release();
				int rescode = Integer.parseInt(transferBean.getReturnCode());
				Message msg = new Message();
				switch (rescode) {
				case 1:

					// Same sucflag mapping as transfers, posted as the REPAYMENT codes.
					if ("1".equals(transferBean.getSucflag())
							|| "2".equals(transferBean.getSucflag())) {
						msg.what = REPAYMENTSUC;
					} else if ("0".equals(transferBean.getSucflag())) {
						msg.what = REPAYMENTUNKNOW;
					} else {
						msg.what = REPAYMENTFAIL;
					}
					msg.obj = transferBean;
					handler.sendMessage(msg);
					break;

				default:
					msg.what = REPAYMENTFAIL;
					msg.obj = transferBean;
					handler.sendMessage(msg);
					break;
				}

			}

		});

	}

	/*
	 *
	 * <p>
	 * 查询还款状态
	 * </p>
	 */
	public void checkRepaymentstate(String appSignType, String paymoney,
			String payeeno) {
		Constants.logwqs("查询还款状态");
		// Takes the middleware permit itself and skips silently when it is busy, like
		// checktransferstate.
		if (!qdApp().middlewareRequestSemaphore.tryAcquire()) {
			return;
		}
		showProgressDialog();
		QDNet net = QDNet.getInstance();
		// Request type 608 uses the V2 repayment bean's order id. The request passes its own fixed
		// code and "payments" as the operation type.
		QDCheckTransferstateRequest request = new QDCheckTransferstateRequest(
				mainActivity, this, qdApp().getClientReqType() == 608 ? clientRepaymentBeanv2.getAppOrderid() : clientRepaymentBean.getAppOrderid(), eqno,
				guid, cardNum, paymoney, payeeno,"10000010010", "商户名称",
				Constants.getIMEI(), "payments");
		request.setServerURL("https://gateway.example/entry.php");
		net.sendNetRequestAyn(request, new QDNetRequestListener() {
			public void onResponse(QDNetResponse response) {

				closeProgressDialog();
				QDCheckTransferstateResphonse response3 = (QDCheckTransferstateResphonse) response;
				QDCheckTransferstateBean checkTransferstateBean = (QDCheckTransferstateBean) response3
						.getbean();
				// 释放信号量
				qdApp().middlewareRequestSemaphore.release();
				int rescode = Integer.parseInt(checkTransferstateBean
						.getReturnCode());
				Message msg = new Message();
				QDRepaymentBean transferBean = null;
				switch (rescode) {
				case 1:

					if ("1".equals(checkTransferstateBean.getSucflag())
							|| "2".equals(checkTransferstateBean.getSucflag())) {
						msg.what = REPAYMENTSUC;
					} else if ("0".equals(checkTransferstateBean.getSucflag())) {
						msg.what = REPAYMENTUNKNOW;
					} else {
						msg.what = REPAYMENTFAIL;
					}
					transferBean = convertToRepaymentBean(checkTransferstateBean);
					msg.obj = transferBean;
					handler.sendMessage(msg);
					break;

				default:
					msg.what = REPAYMENTFAIL;
					transferBean = convertToRepaymentBean(checkTransferstateBean);
					msg.obj = transferBean;
					handler.sendMessage(msg);
					break;
				}

			}

		});

	}

	/**
	 * Shows the repayment success screen. A null bean or a sucflag outside "1" and "2" is sent
	 * back as REPAYMENTFAIL.
	 */
	private void toRepaymentViewSuc(QDRepaymentBean transferBean) {
		if (transferBean==null) {
			Message msg = new Message();
			msg.what = REPAYMENTFAIL;
			handler.sendMessage(msg);
			return;
		}
		if (!"1".equals(transferBean.getSucflag())
				&& !"2".equals(transferBean.getSucflag())) {
			Message msg = new Message();
			msg.obj = transferBean;
			msg.what = REPAYMENTFAIL;
			handler.sendMessage(msg);
			return;
		}
		QDTransactionNewView view = new QDTransactionNewView(mainActivity,
				narViewController);
		String title = transferBean.getMsg();
		title = title.replaceAll("\\\\n", "\n");
		view.setTitle(1, title);
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// The rows are built from the repayment view bean entered before the PIN step; the footer
		// uses the response's description.
		list.add(new BasicNameValuePair("订单编号："
				+ QDPayPluginApp.app.getQdRepaymentViewBean().getApporderID(), ""));
		list.add(new BasicNameValuePair("持卡人姓名："
				+ QDPayPluginApp.app.getQdRepaymentViewBean().getPayeename(), ""));
		list.add(new BasicNameValuePair("信用卡卡号："
				+ Constants.getCardNum(QDPayPluginApp.app.getQdRepaymentViewBean().getPayeeCardno(), 6, 4), ""));
		list.add(new BasicNameValuePair("发卡行："
				+ QDPayPluginApp.app.getQdRepaymentViewBean().getPayeeBankName(), ""));
		list.add(new BasicNameValuePair("付款人姓名："
				+ QDPayPluginApp.app.getQdRepaymentViewBean().getPayName(), ""));
		list.add(new BasicNameValuePair("付款人手机号码："
				+ QDPayPluginApp.app.getQdRepaymentViewBean().getPayerPhone(), ""));
		String html = "<font color='#FF0000'>"
				+ FormatMoney.getChangeAmt(QDPayPluginApp.app.getQdRepaymentViewBean()
						.getTransfermoney()) + "</font>";
		String htmlFwf = "<font color='#FF0000'>"
				+ FormatMoney.getMoney(QDPayPluginApp.app.getQdRepaymentViewBean()
						.getHandlingmoney()) + "</font>";
		list.add(new BasicNameValuePair("还款金额：" + html + "元", ""));
		list.add(new BasicNameValuePair("手续费：" + htmlFwf + "元", ""));
		view.setListView(list);
		view.setFootMsg(transferBean.getDesc());
		view.setSubTitle(mainActivity.getResources().getString(QDPAYR.string.getId(packageName, "payplugin_repayment_processing")));
		view.setButtonLString(mainActivity.getResources().getString(QDPAYR.string.getId(packageName, "payplugin_complete")));
		view.setButtnType(1);
		 // This later label choice replaces the completion label set just above.
		 if (Constants.isCamera==2011|| Constants.isCamera==2012||Constants.isCamera==2013||Constants.isCamera==2014||Constants.isCamera==2015) {
			 view.setButtonLString(mainActivity.getResources().getString(QDPAYR.string.getId(packageName, "Immediately_take_pictures")));
		} else {
			view.setButtonLString("完成");
		}
		view.setQdbean(transferBean);
		view.setButton1Listener(new RepaymentButtonListener());
		narViewController.pushViewController(view);
	}

	/**
	 * Repayment unknown screen; button type 0 leads RepaymentButtonListener to call
	 * checkRepaymentstate.
	 */
	private void toRepaymentViewUnknow(QDRepaymentBean transferBean) {
		QDTransactionNewView view = new QDTransactionNewView(mainActivity,
				narViewController);
		view.setTitle(-1, "交易结果未知");
		view.setSubTitle("");
		view.setButtonLString("刷新交易结果");
		view.setButtnType(0);
		view.setQdbean(transferBean);
		view.setButton1Listener(new RepaymentButtonListener());
		narViewController.pushViewController(view);
	}

	/**
	 * Repayment failure screen; unlike the transfer version it adds a remark row when the remark
	 * is non-empty.
	 */
	private void toRepaymentViewFail(QDRepaymentBean transferBean) {
		QDTransactionNewView view = new QDTransactionNewView(mainActivity,
				narViewController);
		view.setTitle(2, "交易失败");
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("失败原因：" + transferBean.getDesc(), ""));
		if (transferBean.getRemark() != null
				&& !"".equals(transferBean.getRemark())) {
			list.add(new BasicNameValuePair("备注：" + transferBean.getRemark(), ""));
		}
		view.setListView(list);
		view.setSubTitle("");
		view.setButtonLString("结束交易");
		view.setButtnType(2);
		view.setButton1Listener(new RepaymentButtonListener());
		narViewController.pushViewController(view);
	}

	/**
	 * Copies a state-check response into a QDTransferBean. The bank name comes from
	 * getPayeecardname, the insert time from getModifytime, and a JSON copy is attached as server
	 * JSON.
	 */
	private QDTransferBean convertToTransferBean(
			QDCheckTransferstateBean checkTransferstateBean) {
		QDTransferBean transferbean = new QDTransferBean();
		transferbean.setReturnCode(checkTransferstateBean.getReturnCode());
		transferbean.setDesc(checkTransferstateBean.getDesc());
		transferbean.setTransfermoney(checkTransferstateBean
				.getTransfermoney());
		transferbean.setPayeename(checkTransferstateBean.getPayeename());
		transferbean.setPayeecardno(checkTransferstateBean.getPayeecardno());
		transferbean
				.setPayeebankname(checkTransferstateBean.getPayeecardname());
		transferbean.setApporderid(checkTransferstateBean.getApporderid());
		transferbean.setSucflag(checkTransferstateBean.getSucflag());
		transferbean.setPaymoney(checkTransferstateBean.getPaymoney());
		transferbean.setPayeecardtype(checkTransferstateBean.getPayeecardtype());
		transferbean.setPayercardtype(checkTransferstateBean.getCardtype());
		transferbean.setPayercardno(checkTransferstateBean.getCardno());
		transferbean.setPayerbankname(checkTransferstateBean.getBankname());
		transferbean
				.setHandlingmoney(checkTransferstateBean.getHandlingmoney());
		transferbean.setInserttime(checkTransferstateBean.getModifytime());
		transferbean.setMsg(checkTransferstateBean.getMsg());
		transferbean.setTransagent(checkTransferstateBean.getTransagent());
		transferbean.setTransagentNo(checkTransferstateBean.getTransagentNo());
		// The JSON copy uses the server's field names, with remark always empty. Android's
		// JSONObject drops a key whose value is null instead of storing it.
		JSONObject json = new JSONObject();
		try {
			json.put("rescode", checkTransferstateBean.getReturnCode());
			json.put("resmsg", checkTransferstateBean.getDesc());
			json.put("transfermoney", checkTransferstateBean.getTransfermoney());
			json.put("payeename", checkTransferstateBean.getPayeename());
			json.put("payeecardno", checkTransferstateBean.getPayeecardno());
			json.put("payeebankname", checkTransferstateBean.getPayeecardname());
			json.put("apporderid", checkTransferstateBean.getApporderid());
			json.put("sucflag", checkTransferstateBean.getSucflag());
			json.put("paymoney", checkTransferstateBean.getPaymoney());
			json.put("payeecardtype", checkTransferstateBean.getPayeecardtype());
			json.put("cardtype", checkTransferstateBean.getCardtype());
			json.put("cardno", checkTransferstateBean.getCardno());
			json.put("msg", checkTransferstateBean.getMsg());
			json.put("transagent", checkTransferstateBean.getTransagent());
			json.put("transagentno", checkTransferstateBean.getTransagentNo());
			json.put("remark", "");
			transferbean.setServerJSON(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return transferbean;
	}

	/**
	 * Repayment version of convertToTransferBean with the same field mapping and JSON copy.
	 */
	private QDRepaymentBean convertToRepaymentBean(
			QDCheckTransferstateBean checkTransferstateBean) {
		QDRepaymentBean transferbean = new QDRepaymentBean();
		transferbean.setReturnCode(checkTransferstateBean.getReturnCode());
		transferbean.setDesc(checkTransferstateBean.getDesc());
		transferbean.setTransfermoney(checkTransferstateBean
				.getTransfermoney());
		transferbean.setPayeename(checkTransferstateBean.getPayeename());
		transferbean.setPayeecardno(checkTransferstateBean.getPayeecardno());
		transferbean
				.setPayeebankname(checkTransferstateBean.getPayeecardname());
		transferbean.setApporderid(checkTransferstateBean.getApporderid());
		transferbean.setSucflag(checkTransferstateBean.getSucflag());
		transferbean.setPaymoney(checkTransferstateBean.getPaymoney());
		transferbean.setPayeecardtype(checkTransferstateBean.getPayeecardtype());
		transferbean.setPayercardtype(checkTransferstateBean.getCardtype());
		transferbean.setPayercardno(checkTransferstateBean.getCardno());
		transferbean.setPayerbankname(checkTransferstateBean.getBankname());
		transferbean
				.setHandlingmoney(checkTransferstateBean.getHandlingmoney());
		transferbean.setInserttime(checkTransferstateBean.getModifytime());
		transferbean.setMsg(checkTransferstateBean.getMsg());
		transferbean.setTransagent(checkTransferstateBean.getTransagent());
		transferbean.setTransagentNo(checkTransferstateBean.getTransagentNo());
		JSONObject json = new JSONObject();

		try {
			json.put("rescode", checkTransferstateBean.getReturnCode());
			json.put("resmsg", checkTransferstateBean.getDesc());
			json.put("transfermoney", checkTransferstateBean.getTransfermoney());
			json.put("payeename", checkTransferstateBean.getPayeename());
			json.put("payeecardno", checkTransferstateBean.getPayeecardno());
			json.put("payeebankname", checkTransferstateBean.getPayeecardname());
			json.put("apporderid", checkTransferstateBean.getApporderid());
			json.put("sucflag", checkTransferstateBean.getSucflag());
			json.put("paymoney", checkTransferstateBean.getPaymoney());
			json.put("payeecardtype", checkTransferstateBean.getPayeecardtype());
			json.put("cardtype", checkTransferstateBean.getCardtype());
			json.put("cardno", checkTransferstateBean.getCardno());
			json.put("msg", checkTransferstateBean.getMsg());
			json.put("transagent", checkTransferstateBean.getTransagent());
			json.put("transagentno", checkTransferstateBean.getTransagentNo());
			json.put("remark", "");
			transferbean.setServerJSON(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return transferbean;
	}

    /**
     * Consume and real-name payment send their request through QDConsume's thread. The result
     * arrives in getQDConsumeBean, or as a null result through doTimeOut.
     */
    public void toConsume() {
		QDConsumeRequest consumeRequest = inputConsumePassword(mainActivity);
		consumeRequest.setServerURL("https://gateway.example/entry.php");
		consumeRequest.setReqMethod("POST");
		QDConsume consume = new QDConsume(consumeRequest);
		consume.startConsumeThread(this);
		consume.setListener(this);
	}

	/**
	 * Called when a request times out. Every timeout releases the permit. A consume timeout posts a
	 * null result, which leads to the unknown-result screen. Transfer and repayment timeouts become
	 * "unknown" with no bean. The download timeout shows a message that reports -1 to the caller
	 * when it is dismissed. Other requests only show an alert. A consume request also falls
	 * through to the final else, so it shows errorDesc as well.
	 */
	public void doTimeOut(QDNetRequest request, String errorDesc) {
		closeProgressDialog();
		QDPayPluginApp.app.middlewareRequestSemaphore.release();
		if (request instanceof QDConsumeRequest) {
			Constants.log("消费超时");
			Message msg = new Message();
			msg.obj = null;
			msg.what = CONUMESUC;
			handler.sendMessage(msg);
		}
		if (request instanceof QDQueryBalanceRequest) {
			Constants.logwqs("查询余额超时");
			alert(errorDesc, null);
		} else if (request instanceof QDSkydownLoadRequest) {
			Message msg = new Message();
			msg.what = 6;
			msg.obj = "银行卡空中下载超时";
			handler.sendMessage(msg);
		} else if (request instanceof QDTransferRequest) {
			Message msg = new Message();
			msg.what = TRANSFERUNKNOW;
			handler.sendMessage(msg);
		} else if (request instanceof QDRepaymentRequest) {
			Message msg = new Message();
			msg.what = REPAYMENTUNKNOW;
			handler.sendMessage(msg);
		} else if (request instanceof QDCheckTransferstateRequest) {
			alert(errorDesc, null);
		} else {
			alert(errorDesc, null);
		}
	}

	/**
	 * QDConsume's result callback: it frees the permit taken in encryption and posts the bean to
	 * handler so parseConsumeBean runs on the main thread.
	 */
	public void getQDConsumeBean(QDConsumeBean consumeBean) {
		closeProgressDialog();
		QDPayPluginApp.app.middlewareRequestSemaphore.release();
		Message msg = new Message();
		msg.obj = consumeBean;
		msg.what = CONUMESUC;
		handler.sendMessage(msg);
	}

	/**
	 * Chooses the consume result screen. A null bean shows unknown, not flagged as an effective
	 * order. A return code other than 1 fails. Otherwise sucflag -1 fails, 0 shows unknown flagged
	 * as effective, 1 succeeds, and any other value fails.
	 */
	private void parseConsumeBean(QDConsumeBean consumeBean) {

		QDTransactionView tv = new QDTransactionView(mainActivity,
				narViewController);
		if (consumeBean == null) {
			tv.isEffectiveOrder = false;
			tv.setCardNum(qdApp().getCardNum());
			tv.setGuid(qdApp().getGuid());
			tv.setMoneyNum(mainActivity.getThisPayAmount());
			tv.getTransactionViewStylelistener().setPayUnKnow(consumeBean);
			narViewController.pushViewController(tv);
		} else {
			Constants.logleo("code : " + consumeBean.getReturnCode() + ";  desc:" + consumeBean.getDesc());
			// 服务器返回码不为1时按失败处理
			if (Integer.parseInt(consumeBean.getReturnCode()) != 1) {
				tv.getTransactionViewStylelistener().setPayFail(consumeBean);
				narViewController.pushViewController(tv);
			} else {
				// sucflag is only read when the return code is 1.
				int sucflag = Integer.parseInt(consumeBean.getSucflag());
				Constants.logleo("sucflag:: " + sucflag);
				switch (sucflag) {
				case -1:
					tv.getTransactionViewStylelistener().setPayFail(consumeBean);
					narViewController.pushViewController(tv);
					break;
				case 0:
					tv.isEffectiveOrder = true;
					tv.setCardNum(qdApp().getCardNum());
					tv.setGuid(qdApp().getGuid());
					tv.setMoneyNum(mainActivity.getThisPayAmount());
					tv.getTransactionViewStylelistener().setPayUnKnow(consumeBean);
					narViewController.pushViewController(tv);
					break;
				case 1:
					String info = "";
					// Chooses by remark2's length the part passed to QDDrveSo.jf.setTransResponse.
					// Lengths 36 and 8 to 22 send a fixed prefix plus characters 4 to 7. Length 50
					// sends everything from index 26 and length 60 from index 36, so both send the
					// last 24 characters. Any other length sends nothing and leaves info empty.
					if (consumeBean.getRemark2().length() == 36) {
						info = QDDrveSo.jf.setTransResponse("8A02" + consumeBean.getRemark2().substring(4, 8));
					} else if (consumeBean.getRemark2().length() == 50) {
						info = QDDrveSo.jf.setTransResponse(consumeBean.getRemark2().substring(26));
					} else if (consumeBean.getRemark2().length() == 60) {
						info = QDDrveSo.jf.setTransResponse(consumeBean.getRemark2().substring(36));
					} else if (consumeBean.getRemark2().length() <= 22
							&& consumeBean.getRemark2().length() >= 8) {
						info = QDDrveSo.jf.setTransResponse("8A02" + consumeBean.getRemark2().substring(4, 8));
					}
					Log.d("aaaaaaaaaaaaaaaaaaaa", info);
					// The shared pending amount is cleared once the server reports success.
					Constants.payMoney = "";
					// A success without an order id is still shown as a failure.
					if(consumeBean.getApporderid()==null||consumeBean.getApporderid().length()<=0){
						tv.getTransactionViewStylelistener().setPayFail(consumeBean);
						narViewController.pushViewController(tv);
					}else {
					String cardType = "";
					// Card type "1" and card type "2" each pick a card-kind label from resources;
					// any other value leaves the label empty.
					if (consumeBean.getCardtype().equalsIgnoreCase("1")) {
						cardType = mainActivity.getResources().getString(QDPAYR.string.getId(packageName, "qd_debitcard"));
					} else if (consumeBean.getCardtype().equalsIgnoreCase("2")) {
						cardType = mainActivity.getResources().getString(QDPAYR.string.getId(packageName, "qd_creditcard"));
					}
						// Array layout for QDTransactionSuccessView: 0 order id, 1 modify time, 2
						// bank name with card kind, 3 card number through getCardNum, 4 and 6
						// amount with the yuan sign, 5 modify time or "-99", 7 remark or "-99".
						// Index 3 is filled before 2 with no effect on the result.
						String[] strValue = new String[8];
						strValue[0] = consumeBean.getApporderid();
						strValue[1] = consumeBean.getModifytime();
						strValue[3] = Constants.getCardNum(consumeBean.getCardno(), 6, 4);
						strValue[2] = consumeBean.getBankcardname() + "  " + cardType;
						strValue[4] = consumeBean.getPaymoney() + " 元";
					if (consumeBean.getModifytime() != null) {
						strValue[5] = consumeBean.getModifytime();
					} else {
						strValue[5] = "-99";
					}
					strValue[6] = consumeBean.getPaymoney() + " 元";
					if (consumeBean.getRemark() == null || "".equals(consumeBean.getRemark())) {
						strValue[7] = "-99";
					} else {
						strValue[7] = consumeBean.getRemark();
					}
					// The order id is kept on the app for later screens.
					qdApp().appOrderid = consumeBean.getApporderid();
					QDTransactionSuccessView qdTranViewText = new QDTransactionSuccessView(mainActivity, narViewController, strValue);
					narViewController.pushViewController(qdTranViewText);
					}
					break;
				default:
					tv.getTransactionViewStylelistener().setPayFail(consumeBean);
					narViewController.pushViewController(tv);
					break;
				}
			}
		}
	}

	public String getPublicKey() {
		return publicKey;
	}

	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}

	public String getPrivateKey() {
		return privateKey;
	}

	public void setPrivateKey(String privateKey) {
		this.privateKey = privateKey;
	}

	/**
	 * Sends a V2 transfer for request type 607. All data comes from the V2 client bean, including
	 * the payee and the numeric amounts. The result mapping matches inputTransferPassword, but the
	 * agent fields are not copied to the view bean.
	 */
	private void inputTransferPasswordV2(QDPayPluginActivity mainActivity,
			QDNet net) {
		Constants.logwqs("inputTransferPassword:");
		String displayinfo2 = "";
		if (clientTransferBeanv2 != null
				&& clientTransferBeanv2.getDisplayInfo() != null) {
			displayinfo2 = clientTransferBeanv2.getDisplayInfo().toString();
		}
		String addinfo2 = "";
		if (clientTransferBeanv2 != null
				&& clientTransferBeanv2.getAddInfo() != null) {
			addinfo2 = clientTransferBeanv2.getAddInfo();
		}
		String backurl = "";
		if (clientTransferBeanv2 != null
				&& clientTransferBeanv2.getBackUrl() != null) {
			backurl = clientTransferBeanv2.getBackUrl();
		}
		String loc2 = qdApp().getQdLocation();
		String payeephone = "";
		if (clientTransferBeanv2 != null
				&& clientTransferBeanv2.getPayeePhone() != null) {
			payeephone = clientTransferBeanv2.getPayeePhone();
		}
		String payerphone = "";
		if (clientTransferBeanv2 != null
				&& clientTransferBeanv2.getPayerPhone() != null) {
			payerphone = clientTransferBeanv2.getPayerPhone();
		}
		String transfermoney = "0";
		// The V2 amounts are numbers. 0 leaves "0", and any other value is made a string, so 1000
		// is sent as "1000".
		if (clientTransferBeanv2 != null
				&& clientTransferBeanv2.getTransferMoney() != 0) {
			transfermoney = clientTransferBeanv2.getTransferMoney() + "";
		}
		String paymoney = "0";
		if (clientTransferBeanv2 != null
				&& clientTransferBeanv2.getPayMoney() != 0) {
			paymoney = clientTransferBeanv2.getPayMoney() + "";
		}
		String payeecardno = "";
		if (clientTransferBeanv2 != null
				&& clientTransferBeanv2.getPayeeCardno() != null) {
			payeecardno = clientTransferBeanv2.getPayeeCardno();
		}
		String payeename = "";
		if (clientTransferBeanv2 != null
				&& clientTransferBeanv2.getPayeeName() != null) {
			payeename = clientTransferBeanv2.getPayeeName();
		}
		String payeebankname = "";
		if (clientTransferBeanv2 != null
				&& clientTransferBeanv2.getPayeeBankname() != null) {
			payeebankname = clientTransferBeanv2.getPayeeBankname();
		}
		// The V2 agent number goes in the payee-number slot, and the payee sign and agent name are
		// sent empty.
		QDTransferRequest request = new QDTransferRequest(mainActivity, this,
				clientTransferBeanv2.getAppSign(), guid,
				clientTransferBeanv2.getAppOrderid(), eqno,
				Constants.getIMEI(), transfermoney, paymoney, displayinfo2,
				addinfo2, cardNum, trackData, loc2, password, payeephone,
				payerphone, clientTransferBeanv2.getAgentNo(), "", "", payeename,
				payeecardno, payeebankname, getDeviceType(), backurl,
				qdApp().getDeviceinfo(), "", "", eqno,
				Constants.getManifestDataStr("channels", mainActivity),"transfer","10000010007",
				"插件_转账还款");
		request.setServerURL("https://gateway.example/entry.php");
		request.setReqMethod("POST");
		net.sendNetRequestAyn(request, new QDNetRequestListener() {
			public void onResponse(QDNetResponse response) {
				closeProgressDialog();
				QDTransferResponse response3 = (QDTransferResponse) response;
				QDTransferBean transferBean = (QDTransferBean) response3
						.getbean();
				// 释放信号量
				qdApp().middlewareRequestSemaphore.release();
				int rescode = Integer.parseInt(transferBean.getReturnCode());
				Constants.logwqs("rescode :" + rescode);
				Message msg = new Message();
				switch (rescode) {
				case 1:

					if ("1".equals(transferBean.getSucflag())
							|| "2".equals(transferBean.getSucflag())) {
						msg.what = TRANSFERSUC;
					} else if ("0".equals(transferBean.getSucflag())) {
						msg.what = TRANSFERUNKNOW;
					} else {
						msg.what = TRANSFERFAIL;
					}
					msg.obj = transferBean;
					handler.sendMessage(msg);

					break;

				default:
					msg.what = TRANSFERFAIL;
					msg.obj = transferBean;
					handler.sendMessage(msg);
					break;
				}

			}

		});

	}

	/**
	 * V2 repayment for request type 608, built like inputTransferPasswordV2 but with the V2
	 * repayment bean, the "payments" operation type and the REPAYMENT result codes.
	 */
	private void inputRepaymetPasswordV2(QDPayPluginActivity mainActivity,
			QDNet net) {
		Constants.log("inputRepaymetPasswordV2:");
		String displayinfo2 = "";
		if (clientRepaymentBeanv2 != null
				&& clientRepaymentBeanv2.getDisplayInfo() != null) {
			displayinfo2 = clientRepaymentBeanv2.getDisplayInfo().toString();
		}
		String addinfo2 = "";
		if (clientRepaymentBeanv2 != null
				&& clientRepaymentBeanv2.getAddInfo() != null) {
			addinfo2 = clientRepaymentBeanv2.getAddInfo();
		}
		String backurl = "";
		if (clientRepaymentBeanv2 != null
				&& clientRepaymentBeanv2.getBackUrl() != null) {
			backurl = clientRepaymentBeanv2.getBackUrl();
		}
		String loc2 = qdApp().getQdLocation();
		String payeephone = "";
		if (clientRepaymentBeanv2 != null
				&& clientRepaymentBeanv2.getPayeePhone() != null) {
			payeephone = clientRepaymentBeanv2.getPayeePhone();
		}
		String payerphone = "";
		if (clientRepaymentBeanv2 != null
				&& clientRepaymentBeanv2.getPayerPhone() != null) {
			payerphone = clientRepaymentBeanv2.getPayerPhone();
		}
		String transfermoney = "0";
		if (clientRepaymentBeanv2 != null
				&& clientRepaymentBeanv2.getTransferMoney() != 0) {
			transfermoney = clientRepaymentBeanv2.getTransferMoney() + "";
		}
		String paymoney = "0";
		if (clientRepaymentBeanv2 != null
				&& clientRepaymentBeanv2.getPayMoney() != 0) {
			paymoney = clientRepaymentBeanv2.getPayMoney() + "";
		}
		String payeecardno = "";
		if (clientRepaymentBeanv2 != null
				&& clientRepaymentBeanv2.getPayeeCardno() != null) {
			payeecardno = clientRepaymentBeanv2.getPayeeCardno();
		}
		String payeename = "";
		if (clientRepaymentBeanv2 != null
				&& clientRepaymentBeanv2.getPayeeName() != null) {
			payeename = clientRepaymentBeanv2.getPayeeName();
		}
		String payeebankname = "";
		if (clientRepaymentBeanv2 != null
				&& clientRepaymentBeanv2.getPayeeBankname() != null) {
			payeebankname = clientRepaymentBeanv2.getPayeeBankname();
		}
		QDRepaymentRequest request = new QDRepaymentRequest(mainActivity, this,
				clientRepaymentBeanv2.getAppSign(), guid,
				clientRepaymentBeanv2.getAppOrderid(), eqno,
				Constants.getIMEI(), transfermoney, paymoney, displayinfo2,
				addinfo2, cardNum, trackData, loc2, password, payeephone,
				payerphone, clientRepaymentBeanv2.getAgentNo(), "", "", payeename,
				payeecardno, payeebankname, getDeviceType(), backurl,
				qdApp().getDeviceinfo(), "", "", eqno,
				Constants.getManifestDataStr("channels", mainActivity),"payments","10000010007",
				"插件_转账还款");
		request.setServerURL("https://gateway.example/entry.php");
		request.setReqMethod("POST");
		net.sendNetRequestAyn(request, new QDNetRequestListener() {
			public void onResponse(QDNetResponse response) {
				closeProgressDialog();
				QDRepaymentResponse response3 = (QDRepaymentResponse) response;
				QDRepaymentBean repaymentBean = (QDRepaymentBean) response3
						.getbean();
				// 释放信号量
				qdApp().middlewareRequestSemaphore.release();
				int rescode = Integer.parseInt(repaymentBean.getReturnCode());
				Message msg = new Message();
				switch (rescode) {
				case 1:

					if ("1".equals(repaymentBean.getSucflag())
							|| "2".equals(repaymentBean.getSucflag())) {
						msg.what = REPAYMENTSUC;
					} else if ("0".equals(repaymentBean.getSucflag())) {
						msg.what = REPAYMENTUNKNOW;
					} else {
						msg.what = REPAYMENTFAIL;
					}
					msg.obj = repaymentBean;
					handler.sendMessage(msg);
					break;

				default:
					msg.what = REPAYMENTFAIL;
					msg.obj = repaymentBean;
					handler.sendMessage(msg);
					break;
				}

			}

		});

	}

	/**
	 * Asks for the cardholder's phone number before the PIN is sent. Confirming with a valid
	 * number stores it; the second button skips the number. Both call encryption and then close
	 * the dialog.
	 */
	public void showDialog1(final String srcpassword) {
		final View v1 = mainActivity.getLayoutInflater().inflate(QDPAYR.layout.getId(packageName, "alert_dialog_insertphone"), null);
		final Dialog dia = new Dialog(mainActivity, QDPAYR.style.getId(packageName, "Dialog_Fullscreen"));
		dia.setContentView(v1);
		dia.show();
		// Tapping outside closes the dialog without calling encryption, so nothing is sent.
		dia.setCanceledOnTouchOutside(true);
		TextView textView1 = (TextView) v1.findViewById(QDPAYR.id.getId(packageName, "textView1"));
		textView1.setText("为确保交易安全，避免交易纠纷请持卡人输入手机号获取交易凭证");
		final EditText textView2 = (EditText) v1.findViewById(QDPAYR.id.getId(packageName, "textView2"));
		Button button1 = (Button) v1.findViewById(QDPAYR.id.getId(packageName, "button1"));
		Button button2 = (Button) v1.findViewById(QDPAYR.id.getId(packageName, "button2"));
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty field shows an alert and leaves the dialog open for another try.
				if (textView2.getText().toString().trim() == null || textView2.getText().toString().trim().equals("")) {
					alert("持卡人手机号不能为空，请填写后再进行操作！",null);
				} else {
					// Only the trimmed length is checked: 11 characters pass and, for example, a
					// 10-digit entry is rejected. The content is not checked for digits.
					if (textView2.getText().toString().trim().length()!=11) {
						alert("您输入的手机号码格式有误，请确认后再进行操作！",null);
					}else {
						phoneNumber = textView2.getText().toString().trim();
						encryption(srcpassword);
						dia.dismiss();
					}
				}

			}
		});
		// Skipping leaves phoneNumber as it was and still sends the request.
		button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				encryption(srcpassword);
				dia.dismiss();
			}
		});

	}

	/**
	 * Handles the repayment result screen's button by type: 0 rechecks an unknown result, 1
	 * reports success or opens ImproveLineView, and any other value reports failure. The driver is
	 * torn down on every path except the picture-taking one.
	 */
	class RepaymentButtonListener implements
			QDTransactionButtonOkOnClickListener {

		@Override
		public void onClickListener(QDBean bean, int type) {
			switch (type) {
			case 0:
				Constants.logwqs("交易结果未知");
				QDRepaymentViewBean viewBean = QDPayPluginApp.app
						.getQdRepaymentViewBean();
				String paymoney = "";
				if (viewBean != null && viewBean.getPaymoney() != null) {
					paymoney = viewBean.getPaymoney();
				}
				 // Request type 608 checks with the V2 bean's amount and agent number; otherwise
				 // the amount comes from the repayment view bean and the payee number from the V1
				 // bean.
				 if (qdApp().getClientReqType()==608) {
                     checkRepaymentstate(clientRepaymentBeanv2.getAppSign(),
								clientRepaymentBeanv2.getPayMoney()+"", clientRepaymentBeanv2.getAgentNo());
				}else {
					checkRepaymentstate(clientRepaymentBean.getAppSign(),
							paymoney, clientRepaymentBean.getPayeeNo());
				}
				 QDDrveSo.getInstance(mainActivity).onDestroy();
				break;
			case 1:
				String rescode = "1";
				String resmsg = "还款成功";
				String payerCardNo = "";
				String payeeCardNo = "";
				String payeeName = "";
				String transferMoney = "";
				String payMoney = "";
				String fee = "";
				String appOrderid = "";
				String backUrl = "";
				// A null bean keeps the default success text and empty fields. Otherwise the card
				// numbers go through getCardNum with 6 and 4 before being reported.
				if (bean != null) {
					QDRepaymentBean transferBean = (QDRepaymentBean) bean;
					resmsg = transferBean.getDesc();
					payerCardNo = Constants.getCardNum(
							transferBean.getPayercardno(), 6, 4);
					payeeCardNo = Constants.getCardNum(
							transferBean.getPayeecardno(), 6, 4);
					payeeName = transferBean.getPayeename();
					transferMoney = transferBean.getTransfermoney();
					payMoney = transferBean.getPaymoney();
					fee = transferBean.getHandlingmoney();
					appOrderid = transferBean.getApporderid();

				}
				// The callback URL always comes from the V1 client bean and stays empty when that
				// bean is null.
				if (clientRepaymentBean != null) {
					backUrl = clientRepaymentBean.getBackUrl();
				}
				 // On the picture-taking path the result is not reported here, and the driver is
				 // left running.
				 if (Constants.isCamera==2011|| Constants.isCamera==2012||Constants.isCamera==2013||Constants.isCamera==2014||Constants.isCamera==2015) {
					 Intent intent = new Intent(mainActivity, ImproveLineView.class);
					 // The camera code picks the intent's type extra: 2011 gives 1, 2012 gives 2,
					 // 2013 gives 0, 2014 gives 4 and 2015 gives 5.
					 if (Constants.isCamera==2011) {
						 intent.putExtra("type", 1);
					 }else if (Constants.isCamera==2012) {
						 intent.putExtra("type", 2);
					 }else if (Constants.isCamera==2013) {
						 intent.putExtra("type", 0);
					 }else if (Constants.isCamera==2014) {
						 intent.putExtra("type", 4);
					 }else if (Constants.isCamera==2015) {
						 intent.putExtra("type", 5);
					 }
					 mainActivity.startActivity(intent);
				} else {
					QDDrveSo.getInstance(mainActivity).onDestroy();
					mainActivity.sendRepayMentResult(rescode, resmsg,
							payerCardNo, payeeCardNo, payeeName, transferMoney,
							payMoney, fee, appOrderid, backUrl);
				}
				break;

			default:
				Constants.logwqs("交易结果失败");
				String rescode1 = "-1";
				String resmsg1 = "还款失败";
				String appOrderid1 = "";
				if (bean != null) {
					QDRepaymentBean transferBean = (QDRepaymentBean) bean;
					resmsg1 = transferBean.getDesc();
					appOrderid1 = transferBean.getApporderid();
					// Server return code "-6" is reported to the caller as "-3"; every other
					// failure is reported as "-1".
					if ("-6".equals(transferBean.getReturnCode())) {
						rescode1 = "-3";
					}
				}
				// Request type 608 reports failure through the V2 callback with no bean; others
				// use the V1 callback with only the order id filled.
				if (qdApp().getClientReqType() == 608) {
					mainActivity.sendRepayMentResultV2(rescode1, resmsg1, null);
					QDDrveSo.getInstance(mainActivity).onDestroy();
				} else {
					QDDrveSo.getInstance(mainActivity).onDestroy();
					mainActivity.sendRepayMentResult(rescode1, resmsg1, "", "",
							"", "", "", "", appOrderid1, "");
				}

				break;
			}

		}

	}

	/**
	 * Transfer version of RepaymentButtonListener. Request type 607 picks the V2 bean, and the
	 * same button types lead to a recheck, a success report or picture-taking, or a failure
	 * report.
	 */
	class TransferButtonListener implements
			QDTransactionButtonOkOnClickListener {

		@Override
		public void onClickListener(QDBean bean, int type) {
			switch (type) {
			case 0:
				Constants.logwqs("交易结果未知");
				QDTransferViewBean transferViewBean = QDPayPluginApp.app
						.getQdTransferViewBean();
				String paymoney = "";
				if (transferViewBean != null
						&& transferViewBean.getPaymoney() != null) {
					paymoney = transferViewBean.getPaymoney();
				}
				 // For request type 607 the check uses the V2 amount and agent number; otherwise
				 // it uses the view bean's pay money and the V1 payee number.
				 if (qdApp().getClientReqType()==607) {
                     checktransferstate(clientTransferBeanv2.getAppSign(),
								clientTransferBeanv2.getPayMoney()+"", clientTransferBeanv2.getAgentNo());
				}else {
					checktransferstate(clientTransferBean.getAppSign(),
							paymoney, clientTransferBean.getPayeeNo());
				}
				 QDDrveSo.getInstance(mainActivity).onDestroy();
				break;
			case 1:
				String rescode = "1";
				String resmsg = "转账成功";
				String payerCardNo = "";
				String payeeCardNo = "";
				String payeeName = "";
				String transferMoney = "";
				String payMoney = "";
				String fee = "";
				String appOrderid = "";
				String backUrl = "";
				if (bean != null) {
					QDTransferBean transferBean = (QDTransferBean) bean;
					resmsg = transferBean.getDesc();
					payerCardNo = Constants.getCardNum(
							transferBean.getPayercardno(), 6, 4);
					payeeCardNo = Constants.getCardNum(
							transferBean.getPayeecardno(), 6, 4);
					payeeName = transferBean.getPayeename();
					transferMoney = transferBean.getTransfermoney();
					payMoney = transferBean.getPaymoney();
					fee = transferBean.getHandlingmoney();
					appOrderid = transferBean.getApporderid();

				}
				// As for repayments, the callback URL comes only from the V1 transfer bean.
				if (clientTransferBean != null) {
					backUrl = clientTransferBean.getBackUrl();
				}
				 // Same camera-code mapping to the ImproveLineView type extra as the repayment
				 // listener.
				 if (Constants.isCamera==2011|| Constants.isCamera==2012||Constants.isCamera==2013||Constants.isCamera==2014||Constants.isCamera==2015) {
					 Intent intent = new Intent(mainActivity, ImproveLineView.class);
					 if (Constants.isCamera==2011) {
						 intent.putExtra("type", 1);
					 }else if (Constants.isCamera==2012) {
						 intent.putExtra("type", 2);
					 }else if (Constants.isCamera==2013) {
						 intent.putExtra("type", 0);
					 }else if (Constants.isCamera==2014) {
						 intent.putExtra("type", 4);
					 }else if (Constants.isCamera==2015) {
						 intent.putExtra("type", 5);
					 }
					 mainActivity.startActivity(intent);
				} else {
					QDDrveSo.getInstance(mainActivity).onDestroy();
					mainActivity.sendTransferResult(rescode, resmsg,
							payerCardNo, payeeCardNo, payeeName, transferMoney,
							payMoney, fee, appOrderid, backUrl);
				}
				break;

			default:
				Constants.logwqs("交易结果失败");
				String rescode1 = "-1";
				String resmsg1 = "转账失败";
				String appOrderid1 = "";
				if (bean != null) {
					QDTransferBean transferBean = (QDTransferBean) bean;
					resmsg1 = transferBean.getDesc();
					appOrderid1 = transferBean.getApporderid();
					// Return code "-6" becomes result "-3" for the caller; other failures stay
					// "-1".
					if ("-6".equals(transferBean.getReturnCode())) {
						rescode1 = "-3";
					}
				}
				// Request type 607 reports through the V2 transfer callback with no bean; both
				// branches tear down the driver before reporting.
				if (qdApp().getClientReqType() == 607) {
					QDDrveSo.getInstance(mainActivity).onDestroy();
					mainActivity.sendTransferResultV2(rescode1, resmsg1, null);
				} else {
					QDDrveSo.getInstance(mainActivity).onDestroy();
					mainActivity.sendTransferResult(rescode1, resmsg1, "", "",
							"", "", "", "", appOrderid1, "");
				}

				break;
			}
		}

	}
}
