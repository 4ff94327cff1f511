/*
 * Shows the order confirmation step of a card sale and drives it to PIN entry or cancellation. The
 * constructor starts a background request that creates an order number, fills the labels from the
 * reply and stores it in Constants.resultGroup1. Pressing the confirm button sends a
 * transaction-verify request, and its return code becomes a message number for paymenthandle. That
 * handler then shows a limit dialog, walks a question list, asks for the payer's name, or hands
 * the card data to the superclass. Verification reads resultGroup1[3], so the order request must
 * have succeeded before confirm can proceed.
 */
package com.prilalix.qdpayplugin.ui.view;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilalix.net.QDNet;
import com.prilalix.net.QDNetRequestListener;
import com.prilalix.net.QDNetResponse;
import com.prilalix.qdpayplugin.QDPayPluginActivity;
import com.prilalix.qdpayplugin.api.ClientConsumeBean;
import com.prilalix.qdpayplugin.net.newnet.CustomerHttpClient;
import com.prilalix.qdpayplugin.net.newnet.Property;
import com.prilalix.qdpayplugin.net.pay.PaypluginPromptlypayRequest;
import com.prilalix.qdpayplugin.net.payment.SalePayeeNameRequest;
import com.prilalix.qdpayplugin.net.transactionverify.QDtransactionVerifyBean;
import com.prilalix.qdpayplugin.net.transactionverify.QDtransactionVerifyRequest;
import com.prilalix.qdpayplugin.tools.Constants;
import com.prilalix.qdpayplugin.tools.r.QDPAYR;
import com.prilalix.qdpayplugin.ui.QDNarViewController;
import com.prilalix.qdpayplugin.ui.listener.QDConfirmListener;
import com.prilalix.qdpayplugin.ui.listener.QDOnclickListener;
import com.prilalix.qdpayplugin.ui.listener.QDSwipeProcessViewListener;
import com.prilalix.qdpayplugin.view.realnameauthentication.RealNameAuthenticationView;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 交易请求页
 *
 */
public class PaypluginPromptlypayView extends QDPluginBusinessView implements
        View.OnClickListener, QDSwipeProcessViewListener {
    /**
     * Static, so every instance of this view shares one bean; the constructor takes it from the
     * app and the order task writes the new order id into it.
     */
    private static ClientConsumeBean clientConsumeBean;
    View paypluginPromptlypayView;
    /**
     * The constructor sets this to the view itself, so the non-null branch in the constructor
     * always runs and setAllData only writes this object's own fields.
     */
    private QDSwipeProcessViewListener swipeProcessViewListener;
    private Button payplugin_transfer_confirm_button1;
    private ImageView payplugin_transfer_img;
    /**
     * Question list from a verify response with return code 2; probIndex walks it from 0 while the
     * user answers each entry.
     */
    private JSONArray problemList;
    TaskEditName taskEditName;
    /** 交易检验 **/
    private TaskPaypluginPromptlypay taskPaypluginPromptlypay;

    private TextView payplugin_transfer_confirm_textview1;
    private TextView payplugin_transfer_confirm_textview2;
    private TextView payplugin_transfer_confirm_textview3;
    private TextView payplugin_transfer_confirm_textview10;

    /** 中间的编辑v */
    private EditText payplugin_transfer_edittext7;
    /**
     * Latest verify response. Handler cases 300 to 304 and 202 read it, so they are only posted
     * from the response callback after it is assigned.
     */
    private QDtransactionVerifyBean transactionVerifyBean;
    /**
     * Reply array of the order task: index 0 is "1" on success, 1 holds the error message, 3 the
     * order number and 4 the text shown in textview10.
     */
    String[] PaypluginPromptlypayResult = null;
    int mScreenWidth = 0;
    private int probIndex = 0;
    /**
     * Parsed from answer_data when the verify return code is 2.
     */
    private int ianswer_data = 0;

    /**
     * Card data gathered in the constructor; publicKey and privateKey keep their empty defaults
     * because the constructor passes these same fields back into setAllData.
     */
    private String cardNum = "";
    private String elfinNum = "";
    private String deviceType = "";
    private String trackData = "";
    private String publicKey = "";
    private String privateKey = "";

    /**
     * Bound to the main looper so the network callback and dialog listeners can post a code and
     * have the resulting UI work run on the UI thread.
     */
    public Handler paymenthandle = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Code 3 is the fallback after a decline, a finished question list or an unknown
                // answer; it only queries the device status again.
                case 3:
                    QDDrveSo.getInstance(mainActivity).getAdxStatus();
                    break;
                case 11:
                    // Code 11 clears the sale flag and passes the collected card data on through
                    // toInputPswView.
                    Constants.IsSale = 0;
                    toInputPswView();
                    break;
                // Codes 300, 301 and 303 show the same two-button dialog with different OK labels;
                // showProbMsg picks its branch by comparing those labels.
                case 300:
                    showProbMsg(transactionVerifyBean.getLimit_totle(),
                            transactionVerifyBean.getLimit_content(), "同意拍照",
                            "结束交易", "", "");
                    break;
                case 301:
                    showProbMsg(transactionVerifyBean.getLimit_totle(),
                            transactionVerifyBean.getLimit_content(), "确定，并继续",
                            "结束交易", "", "");
                    break;
                case 302:
                    // Code 302 shows limit_content when it is non-empty and otherwise falls back
                    // to the response desc.
                    if (!transactionVerifyBean.getLimit_content().equals("")) {
                        showSuccessDialog(transactionVerifyBean.getLimit_totle(),
                                transactionVerifyBean.getLimit_content(), null);
                    } else {
                        showSuccessDialog(transactionVerifyBean.getLimit_totle(),
                                transactionVerifyBean.getDesc(), null);
                    }
                    break;
                case 303:
                    showProbMsg(transactionVerifyBean.getLimit_totle(),
                            transactionVerifyBean.getLimit_content(), "立即绑定",
                            "结束交易", "", "");
                    break;
                // Code 200 shows the question at probIndex, and code 201 sends the verify request
                // again.
                case 200:
                    parseAnswer();
                    break;
                case 201:
                    doNetTransactionVerify();
                    break;
                case 202:
                    QDDrveSo.getInstance(mainActivity).getAdxStatus();
                    alert(transactionVerifyBean.getDesc(), null);
                    break;
                // Code 304 opens the payer-name dialog.
                case 304:
                    showDialog();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Inflates and binds the layout, starts the order task, then gathers card data from Constants
     * and device state.
     */
    public PaypluginPromptlypayView(QDPayPluginActivity mainActivity,
                             QDNarViewController narViewController) {
        super(mainActivity, narViewController);
        paypluginPromptlypayView = LayoutInflater.from(mainActivity).inflate(
                QDPAYR.layout.getId(packageName, "payplugin_promptlypay"), null);
        setView(paypluginPromptlypayView);
        DisplayMetrics dm = mainActivity.getResources().getDisplayMetrics();
        mScreenWidth = dm.widthPixels;
        payplugin_transfer_confirm_textview1 = (TextView) paypluginPromptlypayView
                .findViewById(QDPAYR.id.getId(packageName,
                        "payplugin_transfer_confirm_textview1"));
        payplugin_transfer_confirm_textview2 = (TextView) paypluginPromptlypayView
                .findViewById(QDPAYR.id.getId(packageName,
                        "payplugin_transfer_confirm_textview2"));
        payplugin_transfer_confirm_textview3 = (TextView) paypluginPromptlypayView
                .findViewById(QDPAYR.id.getId(packageName,
                        "payplugin_transfer_confirm_textview3"));
        payplugin_transfer_confirm_textview10 = (TextView) paypluginPromptlypayView
                .findViewById(QDPAYR.id.getId(packageName,
                        "payplugin_transfer_confirm_textview10"));
        payplugin_transfer_img = (ImageView) paypluginPromptlypayView
                .findViewById(QDPAYR.id.getId(packageName,
                        "payplugin_transfer_img"));
        payplugin_transfer_edittext7 = (EditText) paypluginPromptlypayView
                .findViewById(QDPAYR.id.getId(packageName,
                        "payplugin_transfer_edittext7"));
        // The edit field stays hidden on this screen.
        payplugin_transfer_edittext7.setVisibility(View.GONE);
        payplugin_transfer_confirm_button1 = (Button) paypluginPromptlypayView
                .findViewById(QDPAYR.id.getId(packageName,
                        "payplugin_transfer_confirm_button1"));
        payplugin_transfer_img.setOnClickListener(this);
        payplugin_transfer_confirm_button1.setOnClickListener(this);

        qdApp().getQdLocation();

        // 生成订单号的请求参数，未用到的位置保持为空
        String[] group = new String[20];
        group[0] = Constants.Longitude;
        group[1] = Constants.getIMEI();
        group[2] = Constants.bussOrder;
        group[3] = Constants.merchant_serial_number;
        group[4] = Constants.saleBackUrl;
        group[5] = Constants.saleType;
        group[6] = Constants.saleType;
        group[7] = "sale";
        group[8] = Constants.Latitude;
        group[9] = Constants.bussName;
        group[10] = Constants.bussName;
        group[11] = Constants.payMoney;
        group[12] = Constants.plugin_version;
        group[13] = "消费";
        // The task runs asynchronously, so the constructor returns before an order number exists;
        // onClick checks resultGroup1 for that reason.
        taskPaypluginPromptlypay = new TaskPaypluginPromptlypay();
        taskPaypluginPromptlypay.execute(group);

        // AsyncTask posts onPostExecute to the UI thread after the constructor returns, so this
        // bean is already assigned when onPostExecute writes the order id into it.
        clientConsumeBean = qdApp().getClientConsumeBean();
        setSwipeProcessViewListener(this);

        if (swipeProcessViewListener != null) {
            elfinNum = Constants.ElfinNum;
            mainActivity.setThisPayAmount(Constants.payMoney);
            // QDDrveSo.type 0 selects "phoneb"; any other value selects "GXQ_IC".
            if(QDDrveSo.type == 0){
                deviceType = "phoneb";
            }else{
                deviceType = "GXQ_IC";
            }

            // Drops the first four characters of the track data, so "ABCD1234" becomes "1234"; a
            // value shorter than four characters throws.
            trackData = Constants.TrackData.substring(4, Constants.TrackData.length());
            cardNum = Constants.CarNumber;
            // Because the listener is this view, this call only copies the values into the fields
            // above.
            swipeProcessViewListener.setAllData(cardNum, elfinNum, deviceType,
                    publicKey, privateKey, trackData);
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // Only a click on the confirm button proceeds; a click on the image matches neither branch
        // and does nothing.
        if (v.getId() != QDPAYR.id.getId(packageName, "payplugin_transfer_img")
                && v.getId() == QDPAYR.id.getId(packageName,
                "payplugin_transfer_confirm_button1")) {
            // The device thread is stopped before verifying; message code 3 later queries the
            // device status again.
            QDDrveSo.getInstance(mainActivity).stopAdxThread();

            // A non-empty resultGroup1[3] means the order task succeeded, because only its success
            // branch assigns resultGroup1.
            if (clientConsumeBean != null && Constants.resultGroup1 != null
                    && Constants.resultGroup1[3] != null && !Constants.resultGroup1[3].equals("")) {
                doNetTransactionVerify();
            } else {
                alert("获取订单失败", null);
            }
        }
    }
    /**
     * Listener callback that overwrites all six card fields; the constructor reaches it through
     * swipeProcessViewListener.
     */
    @Override
    public void setAllData(String cardNum, String elfinNum, String deviceType,
                           String publicKey, String privateKey, String trackData) {
        this.cardNum = cardNum;
        this.elfinNum = elfinNum;
        this.deviceType = deviceType;
        this.trackData = trackData;
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    // 交易验证请求
    private void doNetTransactionVerify() {
        // Each attempt gets a fresh GUID, which is also stored on the app object.
        String guid = Constants.createUUID();
        qdApp().setGuid(guid);
        showProgressDialog(mainActivity, "提示", "交易验证中，请稍候");

        // Display and extra info default to empty strings when the bean or its values are absent.
        String displayinfo2 = "";
        String addinfo2 = "";
        if (clientConsumeBean != null && clientConsumeBean.getDisplayInfo() != null) {
            displayinfo2 = clientConsumeBean.getDisplayInfo().toString();
        }
        if (clientConsumeBean != null && clientConsumeBean.getAddInfo() != null) {
            addinfo2 = clientConsumeBean.getAddInfo();
        }
        String loc2 = qdApp().getQdLocation();
        QDtransactionVerifyRequest request = new QDtransactionVerifyRequest(
                mainActivity, this, clientConsumeBean.getAppSign(),
                guid,
                Constants.resultGroup1[3], //订单号
                elfinNum, Constants.getIMEI(),
                mainActivity.getThisPayAmount(),
                displayinfo2,
                addinfo2,
                cardNum,
                trackData,
                loc2,
                clientConsumeBean.getPayeeNo(),
                clientConsumeBean.getPayeeName(),
                clientConsumeBean.getPayeePhone(),
                clientConsumeBean.getPayeeEmail(),
                clientConsumeBean.getPayeeSign(),
                clientConsumeBean.getPayerNo(),
                clientConsumeBean.getPayerName(),
                clientConsumeBean.getPayerPhone(),
                clientConsumeBean.getPayerEmail(),
                clientConsumeBean.getPayerSign(),
                deviceType, //设备类型
                clientConsumeBean.getBackurl(),
                qdApp().getDeviceinfo(),
                "消费", "sale", trackData,deviceType);
        // The progress dialog opened above is closed inside the response callback.
        request.setServerURL("https://gateway.example/entry.php");
        request.setReqMethod("POST");
        QDNet.getInstance().sendNetRequestAyn(request,
                new QDNetRequestListener() {
                    @Override
                    public void onResponse(QDNetResponse resp) {
                        closeProgressDialog();
                        transactionVerifyBean = (QDtransactionVerifyBean) resp
                                .getbean();
                        // The amount is replaced with element 7 of the order reply before the
                        // return code is evaluated.
                        mainActivity.setThisPayAmount(Constants.resultGroup1[7]);
                        // The return code is parsed as a decimal integer, so a non-numeric code
                        // throws here. It is also stored in Constants.isCamera.
                        int rescode = Integer.parseInt(transactionVerifyBean
                                .getReturnCode());
                        Constants.isCamera = rescode;
                        Log.d("222222222222222222", "22222222222222222222");
                        // Maps each return code to a handler message: -21 and -20 to 304, -16 to
                        // 300, -15 and -18 to 302, -17 to 301, -4 and -3 to 303, -1 to 202, 1 to
                        // 11, 2 to 200, and any other code to 3.
                        switch (rescode) {
                            case -21:
                            case -20:
                                paymenthandle.sendEmptyMessage(304);
                                break;
                            case -16:
                                paymenthandle.sendEmptyMessage(300);
                                break;
                            case -15:
                                paymenthandle.sendEmptyMessage(302);
                                break;
                            case -18:
                                paymenthandle.sendEmptyMessage(302);
                                break;
                            case -17:
                                paymenthandle.sendEmptyMessage(301);
                                break;
                            case -4:
                            case -3:
                                paymenthandle.sendEmptyMessage(303);
                                break;
                            case -1:
                                paymenthandle.sendEmptyMessage(202);
                                break;
                            case 1:
                                paymenthandle.sendEmptyMessage(11);
                                break;
                            case 2:
                                ianswer_data = Constants
                                        .formatInteger(transactionVerifyBean
                                                .getAnswer_data());
                                problemList = transactionVerifyBean
                                        .getProblem_list();
                                // Resetting the index makes a fresh list start from its first
                                // question even after an earlier sequence.
                                probIndex = 0;
                                paymenthandle.sendEmptyMessage(200);
                                break;
                            default:
                                Log.d("33333333333333333", "3333333333333333");
                                paymenthandle.sendEmptyMessage(3);
                                break;
                        }
                    }
                });
    }

    /**
     * Reads the question at probIndex and shows it as a plain alert for type "1" or as a
     * two-button dialog for type "2"; any other type, including a failed read that leaves
     * problem_type empty, posts code 3.
     */
    public void parseAnswer() {
        Constants.logwqs("parseAnswer");
        String text = "", okTitle = "", cancelTitle = "";
        String problem_type = "", if_cancel = "", problem_number = "";
        try {
            JSONObject jobj = problemList.getJSONObject(probIndex);
            text = (String) jobj.get("problem_text");
            // Turns each literal backslash-n pair in the server text into a real line break, so
            // "a\nb" is shown on two lines.
            text = text.replaceAll("\\\\n", "\n");
            okTitle = (String) jobj.get("answer_yes_text");
            cancelTitle = (String) jobj.get("answer_no_text");
            problem_type = (String) jobj.get("problem_type");
            if_cancel = (String) jobj.get("if_cancel");
            problem_number = (String) jobj.get("problem_number");
        } catch (Exception e) {
            e.printStackTrace();
            paymenthandle.sendEmptyMessage(3);
        }

        if ("1".equals(problem_type)) {
            alertProbMsg(text);
        } else if ("2".equals(problem_type)) {
            showProbMsg("提示", text, okTitle, cancelTitle, problem_number,
                    if_cancel);
        } else {
            paymenthandle.sendEmptyMessage(3);
        }
    }

    /**
     * After the alert is dismissed, moves to the next question or ends with code 3. With three
     * questions, indices 0 and 1 advance; at index 2 the test 2 < 2 fails and code 3 is posted.
     */
    public void alertProbMsg(String text) {
        alert(text, new QDOnclickListener() {
            @Override
            public void onClick() {
                if (probIndex < problemList.length() - 1) {
                    probIndex++;
                    paymenthandle.sendEmptyMessage(200);
                } else {
                    paymenthandle.sendEmptyMessage(3);
                }
            }
        });
    }

    /**
     * The branch is chosen by the button labels, so callers must pass exactly these strings;
     * problem_number and if_cancel are accepted but not read here.
     */
    public void showProbMsg(String title, String text, final String okTitle,
                            final String cancelTitle, String problem_number, String if_cancel) {

        showConfirm(title, text, okTitle, cancelTitle, new QDConfirmListener() {
            @Override
            public void onOk() {
                // The "立即绑定" label comes only from code 303. It shuts down the device and pushes
                // the real-name view prefilled with elfinNum; any other OK label continues with
                // code 11.
                if(okTitle.equals("立即绑定")){
                    QDDrveSo.getInstance(mainActivity).onDestroy();

                    RealNameAuthenticationView real = new RealNameAuthenticationView(mainActivity, narViewController);
                    real.setedittext1(elfinNum);
                    narViewController.changeTopViewController(real);
                }else{
                    paymenthandle.sendEmptyMessage(11);
                }
            }

            @Override
            public void onCancel() {
                // The labels "结束交易" and "退出交易" report result -1 and shut down the device; any
                // other cancel label only posts code 3.
                if (cancelTitle.equals("结束交易")||cancelTitle.equals("退出交易")) {
                    mainActivity.sendPayResult(-1, "取消交易", "", "");
                    QDDrveSo.getInstance(mainActivity).onDestroy();
                } else {
                    paymenthandle.sendEmptyMessage(3);
                }
            }
        });
    }

    /**
     * Full-screen dialog asking for the payer's name, shown for return codes -21 and -20.
     */
    public void showDialog() {

        View v1 = mainActivity.getLayoutInflater().inflate(QDPAYR.layout.getId(packageName, "aler_dialog_editname"), null);
        final Dialog dia = new Dialog(mainActivity, QDPAYR.style.getId(packageName, "Dialog_Fullscreen"));
        dia.setContentView(v1);

        dia.show();
        dia.setCanceledOnTouchOutside(true);

        final EditText textView2 = (EditText) v1.findViewById(QDPAYR.id.getId(packageName, "textView2"));

        Button button1 = (Button) v1.findViewById(QDPAYR.id.getId(packageName, "button1"));
        final Button button2 = (Button) v1.findViewById(QDPAYR.id.getId(packageName, "button2"));
        button2.setText("结束交易");
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input and names rejected by Constants.cheakName keep the dialog open with
                // an alert; only a valid name dismisses it and starts the name request.
                if (textView2.getText().toString().trim() != null && !textView2.getText().toString().trim().equals("")) {

                    if (!Constants.cheakName(textView2.getText().toString().trim())) {
                        alert("付款卡人姓名格式有误，请确认后再次输入！", null);
                    } else {
                        // The request group holds the order id, the typed name, the verify return
                        // code and a label; index 4 stays null.
                        String[] group = new String[5];
                        group[0] = qdApp().getClientConsumeBean().getAppOrderid();
                        group[1] = textView2.getText().toString();
                        group[2] = transactionVerifyBean.getReturnCode();
                        group[3] = "消费验证付款人姓名";
                        taskEditName = new TaskEditName();
                        taskEditName.execute(group);
                        dia.dismiss();
                    }
                } else {
                    alert("付款卡人姓名不能为空，请填写后再进行操作！", null);
                }
            }
        });

        // The second button aborts the sale with result -1 and queries the device status again.
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QDDrveSo.getInstance(mainActivity).getAdxStatus();
                dia.dismiss();
                mainActivity.sendPayResult(-1, "取消支付", "", "");
            }
        });
    }

    /**
     * Calls the superclass setAllData, not this class's override, so the card data goes to
     * QDPluginBusinessView's handling.
     */
    public void toInputPswView() {
        super.setAllData(cardNum, elfinNum, deviceType, publicKey, privateKey,
                trackData);
    }

    public QDSwipeProcessViewListener getSwipeProcessViewListener() {
        return swipeProcessViewListener;
    }

    public void setSwipeProcessViewListener(
            QDSwipeProcessViewListener swipeProcessViewListener) {
        this.swipeProcessViewListener = swipeProcessViewListener;
    }

    /**
     * Configures the navigation bar for this screen: right button hidden, left button labelled
     * "返回" and wired to onBack.
     */
    @Override
    public void onShow() {
        super.onShow();
        narViewController.getButtonR().setVisibility(View.INVISIBLE);
        narViewController.getButtonL().setText("返回");
        narViewController.getButtonL().setVisibility(View.VISIBLE);
        narViewController.getNavView().setText("订单信息");
        narViewController.getButtonL().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
    }
    @Override
    public void onBack() {
        // With more than one view on the stack, back pops to the previous view; on the last view
        // it reports a cancelled payment with result "0".
        if(narViewController.getVcStack().size()>1){
            narViewController.popViewController();
        }else{
            mainActivity.sendTransferResult("0","取消支付","","","","","","","","");
        }
    }

    /**
     * 交易检验（收单信息）
     */
    class TaskPaypluginPromptlypay extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            // The progress dialog is closed in both onPostExecute and onCancelled.
            showProgressDialog();
        }

        @Override
        protected String doInBackground(String... params) {
            // The reply is kept in the outer field rather than returned; the "1" returned below is
            // not read by onPostExecute.
            PaypluginPromptlypayResult = CustomerHttpClient.getResObject(
                    Property.PayPluginPromptlypay, "https://gateway.example/entry.php",
                    PaypluginPromptlypayRequest
                            .paypluginPromptlypayRequest(params), mainActivity,
                    "插件_交易_收单生成订单号", Constants.bussOrder);
            return "1";
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(String result) {
            closeProgressDialog();
            // The sale flag is cleared however the request turned out.
            Constants.IsSale = 0;
            // A null reply closes the progress dialog and shows nothing.
            if (PaypluginPromptlypayResult != null) {
                if (PaypluginPromptlypayResult[0].equals("1")) {
                    payplugin_transfer_confirm_textview1
                            .setText(PaypluginPromptlypayResult[3]);
                    // Stored globally so onClick and doNetTransactionVerify can read the order
                    // number at index 3 and the amount at index 7.
                    Constants.resultGroup1 = PaypluginPromptlypayResult;
                    clientConsumeBean.setAppOrderid(PaypluginPromptlypayResult[3]);
                    payplugin_transfer_confirm_textview2
                            .setText(Constants.saleType);
                    payplugin_transfer_confirm_textview3
                            .setText(Constants.payMoney);
                    payplugin_transfer_confirm_textview10
                            .setText(PaypluginPromptlypayResult[4]);

                } else {
                    // An empty server message is replaced with a default text before the alert.
                    if (PaypluginPromptlypayResult[1].equals("")) {
                        PaypluginPromptlypayResult[1] = "生成订单号失败";
                    }
                    alert(PaypluginPromptlypayResult[1], null);
                }
            }
        }

        @Override
        protected void onCancelled() {
            closeProgressDialog();
        }
    }

    /**
     * 输入会员卡的持卡人姓名
     */
    class TaskEditName extends AsyncTask<String, Integer, String> {
        /**
         * Reply array from the name check: element 0 "1" means accepted, otherwise element 1 holds
         * the message.
         */
        String[] initResult;

        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs off the UI thread; params are the group built in showDialog.
            initResult = CustomerHttpClient.getResObject(Property.SALEPAYEENAME,
                    "https://gateway.example/entry.php",
                    SalePayeeNameRequest.salePayeeNameRequest(params),
                    mainActivity, "消费验证付款人姓名", Constants.bussOrder);
            return "1";
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(String result) {
            closeProgressDialog();
            if (initResult != null) {
                // An accepted name goes straight on to toInputPswView; a rejection alerts the
                // message, and a null reply does nothing.
                if (initResult[0].equals("1")) {
                    toInputPswView();

                } else {
                    alert(initResult[1], null);
                }
            }
        }

        @Override
        protected void onCancelled() {
            Property.dialog.dismiss();
        }
    }

}
