/*
 * Completes account registration by phone verification. The account fields arrive as intent
 * extras. The user requests an SMS code and types it in, and the typed code is compared on the
 * client with the code returned by the code request. Network calls run on a three-thread pool:
 * each worker stores parsed results in a shared map field (yzmMap or map) and posts "ok", "no" or
 * "wrong" to a Handler created on the UI thread, which then reads that map. A registration status
 * of 10000 leads straight into login(), whose success fills static Constant fields and opens the
 * bank card binding screen.
 */
package com.calvobex.jmsht.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calvobex.jmsht.AppException;
import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.MyApplication;
import com.calvobex.jmsht.TimeCount;
import com.calvobex.jmsht.base.BaseFragmentActivity;
import com.calvobex.jmsht.exception.NoNetException;
import com.calvobex.jmsht.util.BitmapUtil;
import com.calvobex.jmsht.util.Imei;
import com.calvobex.jmsht.util.Net;
import com.calvobex.jmsht.util.ToastUtil;
import com.calvobex.jmsht.view.AqProgressDialog;
import com.calvobex.jmsht.view.ClearEditText;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 注册页面：验证手机号码，并用上一步传入的账号、密码完成注册，注册成功后自动登录
 */
public class RegistActivity2 extends BaseFragmentActivity implements View.OnClickListener {

    private Button mBack;
    private EditText mCode;
    private ClearEditText mPhone;
    /**
     * Button that triggers sendCode; it is also handed to TimeCount, which runs its 60-second
     * countdown.
     */
    private Button mYZM;
    //是否已获取验证码
    private boolean getYZM;

    //注册需要的信息
    private String uid;
    private String mid;
    private String username;
    private String pwd;

    //请求验证码返回信息缓存
    private HashMap<String, Object> yzmMap;
    //注册返回信息缓存
    private HashMap<String, Object> map;
    //线程池
    private ExecutorService fixedThreadPool;
    /**
     * Progress dialog shared by sendRequire and login: sendRequire creates and shows it, and
     * login's handler dismisses it, so login must only run after sendRequire has set it.
     */
    private AqProgressDialog dialog;

    /**
     * Created last in onCreate because it needs mYZM from initView.
     */
    private TimeCount time;
    //最后一次请求验证码时间
    private long lastRequsetYZM_Time;

    //退出确认Dialog
    private Dialog returnDialog;
    private View returnDialogView;
    /**
     * Set in return_Dialog and reused by call_Dialog and tipDialog, so return_Dialog must run
     * before those two.
     */
    private LayoutInflater inflater;

    //拨号Dialog
    private Dialog callDialog;
    private View callDialogView;

    //提示Dialog
    private View pwdTipDialogView;
    private Dialog mTipDialog;
    private TextView mTip;

    /**
     * Written by the login worker thread from the response message and shown by the login handler
     * on the "wrong" path.
     */
    private String mLoginMessage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must come before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.regist_activity2);
        MyApplication.getInstance().setTop(getApplicationContext());
        //注册异常全局捕获
        Thread.setDefaultUncaughtExceptionHandler(AppException.getAppExceptionHandler());
        AppManager.getAppManager().addActivity(this);

        try {
            // Three workers serve sendCode, sendRequire and login; the pool is shut down in
            // onDestroy or when back is pressed on the progress dialog.
            fixedThreadPool = Executors.newFixedThreadPool(3);

            // Order matters: return_Dialog creates the inflater the next two calls use, and
            // initView below looks up views inside all three dialogs.
            return_Dialog();
            call_Dialog();
            tipDialog();
            Intent i = getIntent();
            uid = i.getStringExtra("uid");
            mid = i.getStringExtra("mid");
            username = i.getStringExtra("username");
            pwd = i.getStringExtra("pwd");

            initView();
            // 60000 ms in total with a tick every 1000 ms, applied to the code button.
            time = new TimeCount(60000, 1000, mYZM);
        } catch (Exception e) {
            // A failure here is only printed, so fields set later in the block stay null.
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        if (fixedThreadPool != null) {
            // shutdown lets already queued requests finish but accepts no new ones.
            fixedThreadPool.shutdown();
        }
        super.onDestroy();
    }

    private void initView() {
        mBack = (Button) findViewById(R.id.back);
        // Both the outer back area and the back button open the leave confirmation dialog through
        // onClick.
        findViewById(R.id.backrl).setOnClickListener(this);
        mBack.setOnClickListener(this);
        //注册按钮
        Button mRegist = (Button) findViewById(R.id.regist);
        mRegist.setOnClickListener(this);
        //手机号和验证码
        mPhone = (ClearEditText) findViewById(R.id.phone_et);
        mCode = (EditText) findViewById(R.id.yzm_et);
        mYZM = (Button) findViewById(R.id.yzm_btn);
        mYZM.setOnClickListener(this);
        //电话号码显示TextView
        TextView mCall = (TextView) findViewById(R.id.call);
        mCall.setOnClickListener(this);
        //协议
        findViewById(R.id.xieyi).setOnClickListener(this);

        //返回提示Dialog
        TextView mRD_tip = (TextView) returnDialog.findViewById(R.id.rd_text);
        mRD_tip.setText("完成手机验证即可完成注册，确定离开吗？");

        // In onClick, nd_cancel leaves the screen and nd_sure keeps the user here.
        Button mRD_return = (Button) returnDialog.findViewById(R.id.nd_cancel);
        mRD_return.setOnClickListener(this);

        Button mRD_goon = (Button) returnDialog.findViewById(R.id.nd_sure);
        mRD_goon.setOnClickListener(this);

        //拨号提示Dialog
        callDialog.findViewById(R.id.call_cancel).setOnClickListener(this);
        callDialog.findViewById(R.id.call_call).setOnClickListener(this);

        //提示框
        Button mTipSure = (Button) mTipDialog.findViewById(R.id.tip_sure);
        mTipSure.setOnClickListener(this);

        // The tip dialog's text view; onClick sets its text before each show.
        mTip = (TextView) mTipDialog.findViewById(R.id.rg_tip);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is routed through the back button, so it shows the confirmation dialog;
                // returning true stops the default finish.
                mBack.performClick();
                handled = true;
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backrl:
            case R.id.back:
                ((Button) returnDialog.findViewById(R.id.nd_cancel)).setText("返回");
                returnDialog.show();
                break;
            case R.id.yzm_btn://发送验证码操作
                // An invalid phone number is reported in the tip dialog rather than a toast.
                if (!isMobileNO(mPhone.getText().toString())) {
                    mTip.setText("请输入正确的手机号码");
                    mTipDialog.show();
                    mPhone.requestFocus();
                } else {
                    sendCode(mPhone.getText().toString());
                    // The countdown and getYZM are set as soon as the request is queued, before
                    // any response, so yzmMap can still be null when register is pressed.
                    time.start();
                    getYZM = true;
                }
                break;
            case R.id.regist://验证按钮操作
                // Checks run in this order: phone format, code requested, code entered, response
                // received, code age, code match. Only when all pass is sendRequire called.
                if (!isMobileNO(mPhone.getText().toString())) {
                    ToastUtil.showToast(getApplicationContext(), "请输入正确的手机号码");
                    mPhone.requestFocus();
                } else if (!getYZM) {
                    ToastUtil.showToast(getApplicationContext(), "请先获取验证码");
                } else {
                    if ("".equals(mCode.getText().toString())) {
                        ToastUtil.showToast(getApplicationContext(), "请输入验证码");
                        mCode.requestFocus();
                    } else {
                        if (yzmMap == null) {
                            ToastUtil.showToast(getApplicationContext(), "正在联网获取验证码，请稍候");
                        } else {
                            // Codes older than five minutes (300000 ms) are refused.
                            // lastRequsetYZM_Time stays 0 unless a request returned status 10000,
                            // so after a failed request the difference equals the whole current
                            // epoch time and this branch reports expiry.
                            if (System.currentTimeMillis() - lastRequsetYZM_Time > 1000 * 60 * 5) {
                                ToastUtil.showToast(getApplicationContext(), "验证码失效，请重新获取");
                            } else {
                                // Compares with the code string stored by sendCode's worker; if
                                // that key is absent, get returns null and equals is false.
                                if (mCode.getText().toString().equals(yzmMap.get("code"))) {
                                    this.sendRequire();
                                } else {
                                    ToastUtil.showToast(getApplicationContext(), "验证码输入错误");
                                    mCode.requestFocus();
                                }
                            }
                        }
                    }
                }

                break;

            case R.id.nd_cancel:
                // The button labelled "返回" leaves: the screen is finished through AppManager, then
                // the dialog is closed.
                AppManager.getAppManager().finishActivity();
                if (returnDialog.isShowing()) {
                    returnDialog.dismiss();
                }
                break;

            case R.id.nd_sure:
                // The confirm button only closes the dialog and keeps the user on this screen.
                if (returnDialog.isShowing()) {
                    returnDialog.dismiss();
                }
                break;

            case R.id.call:
                callDialog.show();
                break;
            case R.id.xieyi://协议

                startActivity(new Intent(getApplicationContext(), XieyiActivity.class));
                break;

            case R.id.call_cancel:
                if (callDialog.isShowing()) {
                    callDialog.dismiss();
                }
                break;

            case R.id.call_call:
                // ACTION_CALL places the call directly instead of opening the dialer, which
                // requires the CALL_PHONE permission.
                Intent i = new Intent(Intent.ACTION_CALL);
                Uri data = Uri.parse("tel:4000000000");
                i.setData(data);
                startActivity(i);
                break;
            case R.id.tip_sure:
                if (mTipDialog.isShowing()) {
                    mTipDialog.dismiss();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 请求注册接口
     */
    private void sendRequire() {

        // Created on the UI thread, so handleMessage runs there and can touch views; the worker
        // fills map before posting "ok".
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String s = (String) msg.obj;

                if ("ok".equals(s)) {
                    // On status 10000 the progress dialog stays open and login() dismisses it
                    // later.
                    if ("10000".equals((String) map.get("status"))) {
                        login();
                    } else if ("10001".equals((String) map.get("status"))) {
                        ToastUtil.showToast(getApplicationContext(), "注册失败");
                        dialog.dismiss();
                    } else if ("10005".equals((String) map.get("status"))) {
                        ToastUtil.showToast(getApplicationContext(), "系统异常，请联系客服！");
                        dialog.dismiss();
                    }
                } else if ("no".equals(s)) {
                    ToastUtil.showToast(getApplicationContext(), "网络请求失败，请检查您的网络设置");
                    dialog.dismiss();
                }
            }

        };

        // Touching outside or the normal back cancel cannot close it; the key listener below
        // handles back instead.
        dialog = new AqProgressDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the first back press (repeat count 0) acts: it stops the pool, finishes the
                // screen and closes the dialog. Returning false leaves the event unconsumed.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    fixedThreadPool.shutdown();
                    AppManager.getAppManager().finishActivity();
                    dialog.dismiss();
                }
                return false;
            }
        });
        dialog.show();
        //请求注册接口
        fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // A fresh map is assigned before each request, so the handler reads only values
                // from this call.
                map = new HashMap<String, Object>();

                try {//请求网络
                    // The phone number is read from the input field at the moment the worker runs,
                    // and the device IMEI is sent with the account fields.
                    String result = Net.getJson(Constant.Registered_url, "username", username, "password",
                            pwd, "phone", mPhone.getText().toString(), "uid", uid,
                            "mid", mid, "imei", Imei.getIMEI(RegistActivity2.this));

                    /**
                     * {
                     *      status:{编码},
                     *      message:{消息}
                     * }
                     * status:10000 注册成功
                     *           10001 注册失败
                     *           10005 系统异常
                     * */
                    result = result.substring(1, result.length() - 1);
                    Log.i("注册结果", result);
                    // Parses the response after its first and last characters were removed above.
                    // A reply shorter than two characters has already thrown in substring, and a
                    // missing status or message key throws in getString; both end as "no".
                    JSONObject jsonObject = new JSONObject(result);
                    map.put("status", jsonObject.getString("status"));
                    map.put("message", jsonObject.getString("message"));

                    Message msg = new Message();
                    msg.obj = "ok";
                    handler.sendMessage(msg);

                } catch (NoNetException e) {
                    e.printStackTrace();
                    // With no network the worker waits 800 ms before reporting, so the progress
                    // dialog stays visible briefly.
                    SystemClock.sleep(800);
                    Message msg = new Message();
                    msg.obj = "no";
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.obj = "no";
                    handler.sendMessage(msg);
                }

            }
        });

    }

    /**
     * 发送验证码请求
     */
    private void sendCode(final String phone) {

        // Runs on the UI thread. It records the request time only on status 10000; any other
        // status shows the server's message.
        final Handler handler1 = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String s = (String) msg.obj;

                if ("ok".equals(s)) {
                    String status = (String) yzmMap.get("status");
                    if ("10000".equals(status)) {
                        // This timestamp starts the five-minute validity window checked in
                        // onClick.
                        lastRequsetYZM_Time = System.currentTimeMillis();
                    } else {
                        ToastUtil.showToast(getApplicationContext(), yzmMap.get("message") + "");
                    }
                } else if ("no".equals(s)) {
                    ToastUtil.showToast(getApplicationContext(), "网络请求失败，请检查您的网络设置");
                }
            }

        };
        fixedThreadPool.execute(new Runnable() {

            @Override
            public void run() {

                String result;
                try {
                    result = Net.getJson(Constant.getCode_url, "phone", phone);
                    result = result.substring(1, result.length() - 1);
                    // A new map replaces any earlier one before parsing; if a later getString
                    // throws, the map keeps the entries already put and the worker posts "no".
                    yzmMap = new HashMap<String, Object>();
                    JSONObject jsonObject = new JSONObject(result);
                    yzmMap.put("status", jsonObject.getString("status"));
                    yzmMap.put("message", jsonObject.getString("message"));
                    // The code itself is kept for the client-side comparison in onClick.
                    yzmMap.put("code", jsonObject.getString("code"));

                    Message msg = new Message();
                    msg.obj = "ok";
                    handler1.sendMessage(msg);

                } catch (NoNetException e) {
                    e.printStackTrace();
                    SystemClock.sleep(800);
                    Message msg = new Message();
                    msg.obj = "no";
                    handler1.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.obj = "no";
                    handler1.sendMessage(msg);
                }

            }
        });

    }

    private void call_Dialog() {
        callDialog = new Dialog(RegistActivity2.this, R.style.dialog2);
        // Uses the inflater set in return_Dialog, so this must run after it.
        callDialogView = inflater.inflate(R.layout.rg_call_tip, null);
        callDialog.setContentView(callDialogView);
        callDialog.getWindow().setGravity(Gravity.CENTER);
    }

    private void return_Dialog() {
        returnDialog = new Dialog(RegistActivity2.this, R.style.dialog2);
        inflater = LayoutInflater.from(this);
        returnDialogView = inflater.inflate(R.layout.rg_return_tip, null);
        returnDialog.setContentView(returnDialogView);

        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = returnDialog.getWindow()
                .getAttributes();
        // Width is 80% of the display width; for example, a 1080 px wide display gives a width of
        // 864 px.
        lp.width = (int) (display.getWidth() * 0.8); // 设置宽度
        returnDialog.getWindow().setGravity(Gravity.CENTER);
        returnDialog.getWindow().setAttributes(lp);
    }

    private void tipDialog() {
        mTipDialog = new Dialog(RegistActivity2.this, R.style.dialog2);
        // Reuses the inflater and the same 80%-width, centred layout as the leave dialog.
        pwdTipDialogView = inflater.inflate(R.layout.rg_tip, null);
        mTipDialog.setContentView(pwdTipDialogView);

        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = mTipDialog.getWindow()
                .getAttributes();
        lp.width = (int) (display.getWidth() * 0.8); // 设置宽度
        mTipDialog.getWindow().setGravity(Gravity.CENTER);
        mTipDialog.getWindow().setAttributes(lp);
    }

    public boolean isMobileNO(String mobiles) {
        // Accepts exactly 11 digits starting with 13, 14, 15, 17 or 18, and after 15 the third
        // digit cannot be 4 (the class [^4,\D] also excludes the comma and non-digits).
        // "13812345678" passes; "15412345678" and "16612345678" fail.
        Pattern p = Pattern.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9]))\\d{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    private static long lastClickTime;

    //登录
    private void login() {
        // Reached only from sendRequire's handler on status 10000, and it reuses that method's
        // progress dialog.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String s = (String) msg.obj;
                if ("ok".equals(s)) {
                    // Before opening the bank card screen, finishActivity is called three times in
                    // a row. The new screen receives the phone number from the login response, the
                    // password and the new sigen.
                    AppManager.getAppManager().finishActivity();
                    AppManager.getAppManager().finishActivity();
                    AppManager.getAppManager().finishActivity();
                    // 实名认证：绑定银行卡
                    Intent bind = new Intent(RegistActivity2.this, BindBankCardActivity.class);
                    bind.putExtra("phone", Constant.userphone);
                    bind.putExtra("pwd", pwd);
                    bind.putExtra("sigen", Constant.sigen);
                    startActivity(bind);
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }

                } else if ("wrong".equals(s)) {
                    ToastUtil.showToast(getApplicationContext(), mLoginMessage);
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } else if ("no".equals(s)) {
                    ToastUtil.showToast(getApplicationContext(), "网络请求失败，请检查您的网络设置");
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }

        };
        fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {

                String result;
                try {
                    // Logs in with the registered username sent as the phone parameter, together
                    // with the same password.
                    result = Net.getJson(Constant.login_url, "phone", username, "password", pwd);
                    result = result.substring(1, result.length() - 1);

                    JSONObject jsonObject = new JSONObject(result);
                    // The message is saved before the status check so the "wrong" branch can show
                    // the server's reason.
                    mLoginMessage = jsonObject.getString("message");
                    if ("10000".equals(jsonObject.getString("status"))) {
                        // All these static Constant fields are filled before "ok" is posted, so
                        // the handler and later screens read the new session values. The portrait
                        // bitmap is loaded on this worker thread, and integral goes into both
                        // jifen and integral.
                        Constant.userIc = BitmapUtil.getBitmap(jsonObject.getString("portrait"), RegistActivity2.this);
                        Constant.sigen = jsonObject.getString("sigen");
                        Constant.key = jsonObject.getString("key");
                        Constant.userId = jsonObject.getString("userid");
                        Constant.userIcAddr = jsonObject.getString("portrait");
                        Constant.jifen = jsonObject.getString("integral");
                        Constant.integral = jsonObject.getString("integral");
                        Constant.portrait = jsonObject.getString("portrait");
                        Constant.username = username;
                        Constant.pwd = pwd;
                        Constant.userphone = jsonObject.getString("phone");

                        Message msg = new Message();
                        msg.obj = "ok";
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.obj = "wrong";
                        handler.sendMessage(msg);
                    }

                } catch (NoNetException e) {
                    e.printStackTrace();
                    SystemClock.sleep(800);
                    Message msg = new Message();
                    msg.obj = "no";
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.obj = "no";
                    handler.sendMessage(msg);
                }

            }
        });
    }
}
