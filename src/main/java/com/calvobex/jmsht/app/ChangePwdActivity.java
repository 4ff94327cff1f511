/*
 * Lets the signed-in user change the password. onClick checks the three text boxes on the UI
 * thread, then changePwd shows a progress dialog and posts the request to a three-thread pool. The
 * worker reports back with a plain "ok" or "no" string to a Handler created on the UI thread. The
 * worker fills the shared map field before it sends "ok", and the Handler reads the status from it
 * afterwards, so the message queue orders the write before the read. On status 10000 the new
 * password replaces Constant.pwd and is saved Base64-encoded under "userpwd" in the "person"
 * preferences.
 */
package com.calvobex.jmsht.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.calvobex.jmsht.AppException;
import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.MyApplication;
import com.calvobex.jmsht.base.BaseFragmentActivity;
import com.calvobex.jmsht.util.Base64Util;
import com.calvobex.jmsht.util.Net;
import com.calvobex.jmsht.view.AqProgressDialog;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 修改密码
 */
public class ChangePwdActivity extends BaseFragmentActivity implements
        View.OnClickListener {

    /**
     * Private "person" preferences file, opened in onCreate; the success path in changePwd writes
     * the encoded new password here.
     */
    SharedPreferences preference;
    private ExecutorService fixedThreadPool;// 初始化线程池
    private String sigen;
    private EditText oldPwdEt, newPwdEt, againPwdEt;
    private Button back, submit;
    private String pwd;
    /**
     * Filled on the worker thread with the response's status and message, and read by the Handler
     * only after the "ok" message arrives; each request replaces it with a new map.
     */
    private HashMap<String, Object> map;
    private String userName;
    /**
     * Progress dialog for the request in flight; each changePwd call creates a new one, and the
     * Handler or the back key dismisses it.
     */
    private AqProgressDialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must run before setContentView, or the window rejects the feature
        // request.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.changepwd_activity_layout);
        MyApplication.getInstance().setTop(getApplicationContext());
        // This replaces the process-wide default handler for uncaught exceptions on every thread,
        // including the pool workers, not only for this screen.
        Thread.setDefaultUncaughtExceptionHandler(AppException
                .getAppExceptionHandler());
        // Registers this activity with AppManager, whose finishActivity() the back, success and
        // failure paths below call.
        AppManager.getAppManager().addActivity(this);
        // Any exception while creating the pool or looking up the views is only printed, and the
        // screen stays open with whatever was set up.
        try {
            fixedThreadPool = Executors.newFixedThreadPool(3);
            preference = getSharedPreferences("person", MODE_PRIVATE);
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (fixedThreadPool != null) {
            // shutdown refuses new tasks but lets a request already running finish; calling it
            // again after the dialog's back key already did so has no further effect.
            fixedThreadPool.shutdown();
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // 页面左上角返回按钮
        back = (Button) findViewById(R.id.back);
        // Both the back button and the layout around it close the screen, so the larger touch area
        // works too.
        findViewById(R.id.backrl).setOnClickListener(this);
        back.setOnClickListener(this);
        // 提交更改按钮
        submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(this);
        // 初始化输入框
        oldPwdEt = (EditText) findViewById(R.id.oldPwdEt);
        newPwdEt = (EditText) findViewById(R.id.newPwdEt);
        againPwdEt = (EditText) findViewById(R.id.againPwdEt);
    }

    @Override
    public void onClick(View v) {
        // 判断用户点击的是哪个控件
        switch (v.getId()) {
            case R.id.backrl:
            case R.id.back:// 点击页面左上角返回按钮
                // Hides the soft keyboard of the focused view before leaving.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                AppManager.getAppManager().finishActivity();
                break;
            case R.id.submit:
                InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm1.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                String oldPwd = oldPwdEt.getText().toString();
                final String newPwd = newPwdEt.getText().toString();
                String againPwd = againPwdEt.getText().toString();
                // Length is checked before emptiness, so an empty new password gets this message
                // too; e.g. "12345" (5 chars) stops here, while "123456" goes on.
                if (newPwd.length() < 6) {
                    Toast.makeText(getApplicationContext(), "密码至少是6位", Toast.LENGTH_LONG)
                            .show();
                    return;
                }
                // An empty new password has already failed the length check, so in practice this
                // branch only catches an empty old password.
                if (!"".equals(oldPwd) && !"".equals(newPwd)) {
                    if (Constant.pwd.equals(oldPwd) && newPwd.equals(againPwd)) {// 判断用户输入的原密码与之前原密码是否一致，两次密码是否一致
                                                                                // ，符合条件可以进行网络请求
                        changePwd(sigen, newPwd);// 重置密码
                    } else {// 当用户输入的密码与原密码不一致，或两次输入的密码不一致，提示用户
                        Toast.makeText(getApplicationContext(),
                                "修改失败,失败原因(两次密码不匹配或旧密码错误)", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "请输入密码",
                            Toast.LENGTH_LONG).show();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 重置密码
     *
     * @param sigen
     * @param newPwd
     */
    private void changePwd(final String sigen, final String newPwd) {

        // Created with the no-argument constructor on the UI thread, so the Handler is bound to
        // the main looper and handleMessage runs where the views and the dialog may be touched.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String data = (String) msg.obj;
                if ("ok".equals(data)) {
                    // Only 10000 leads to the success screen and the stored-password update. 10005
                    // and 10007 get a toast, and any other status just closes the dialog and
                    // leaves the user on this screen.
                    String status = (String) map.get("status");
                    // 判断服务器返回哪一种状态码来提示用户
                    if ("10000".equals(status)) {
                        Intent intent = new Intent(ChangePwdActivity.this,
                                ResetPwdSucceedActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_left_in,
                                R.anim.push_left_out);
                        // The in-memory password is updated first, so the encoded copy written
                        // next matches what later old-password checks compare against.
                        Constant.pwd = newPwd;
                        SharedPreferences.Editor editor = preference.edit();
                        editor.putString("userpwd", Base64Util.encode(Constant.pwd));
                        // commit writes synchronously on the UI thread before the screen is
                        // closed.
                        editor.commit();
                        AppManager.getAppManager().finishActivity();
                    } else if ("10005".equals(status)) {
                        Toast.makeText(getApplicationContext(), "系统问题",
                                Toast.LENGTH_LONG).show();
                    } else if ("10007".equals(status)) {
                        Toast.makeText(getApplicationContext(), "验签值不匹配",
                                Toast.LENGTH_LONG).show();
                    }
                    dialog.dismiss();

                } else if ("no".equals(data)) {
                    // A network or parse failure sends the user to the failure screen and closes
                    // this one instead of offering a retry here.
                    dialog.dismiss();
                    Intent intent = new Intent(ChangePwdActivity.this,
                            ResetPwdFailActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                    AppManager.getAppManager().finishActivity();
                }
            }
        };
        // A new dialog for each submit; this field is the one the Handler dismisses.
        dialog = new AqProgressDialog(this);// 初始化一个ProgressDialog对象
        dialog.setCanceledOnTouchOutside(false);
        // 点击返回按钮的监听事件
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Only the first back-key event, not auto-repeats, shuts the pool down and closes
                // the screen and the dialog. A request already running still completes, and its
                // message still goes to the Handler.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0) {// 判断用户是否点击返回按钮，是
                    // 关闭线程池
                    fixedThreadPool.shutdown();
                    AppManager.getAppManager().finishActivity();

                    dialog.dismiss();// 关闭进度条显示

                }
                // Returning false leaves the key event unconsumed, so the dialog's own back
                // handling also runs.
                return false;
            }
        });
        dialog.show();// 显示进度条
        fixedThreadPool.execute(new Runnable() {

            @Override
            public void run() {
                // A new map for each request, written here and read by the Handler after the
                // message is sent.
                map = new HashMap<String, Object>();
                try {
                    // The request is signed with Constant.sigen and sends the new password as
                    // typed.
                    String json = Net.getJson(Constant.userResetPassword_url,
                            "sigen", Constant.sigen, "password", newPwd);
                    // Drops the first and last character before parsing, e.g. a reply "[{...}]"
                    // becomes "{...}". A reply shorter than two characters throws and is reported
                    // as "no".
                    json = json.substring(1, json.length() - 1);
                    JSONObject jsonObject = new JSONObject(json);
                    map.put("status", jsonObject.get("status"));
                    map.put("message", jsonObject.get("message"));
                    // Sent only after both map entries are in place, so the Handler never reads a
                    // half-filled map.
                    Message msg = new Message();
                    msg.obj = "ok";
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
