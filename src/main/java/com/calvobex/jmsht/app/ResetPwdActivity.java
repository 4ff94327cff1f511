/*
 * Lets a user set a new password after a reset step. The sigen token arrives as an intent extra,
 * and both entries must match and be 6 to 16 characters long before resetPwd sends the new
 * password with the token on a worker thread. The worker stores status and message in map and
 * posts "ok" or "no" to a UI-thread Handler. Status 10000 opens the success screen, a failed
 * request opens the failure screen, and the other listed statuses only show a toast.
 */
package com.calvobex.jmsht.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.calvobex.jmsht.util.Net;
import com.calvobex.jmsht.view.AqProgressDialog;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class ResetPwdActivity extends BaseFragmentActivity implements View.OnClickListener {
    private EditText pwd;
    private EditText surePwd;
    private Button back;
    private Button submit;
    /**
     * Token from the "sigen" intent extra, sent with the new password in resetPwd.
     */
    private String sigen;
    private ExecutorService fixedThreadPool;
    private AqProgressDialog dialog;
    // 返回码 10007：验签值不匹配
    // 10000:设置成功
    // 10005：密码至少是6位
    private HashMap<String, Object> map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.resetpwd_activity_layout);
        MyApplication.getInstance().setTop(getApplicationContext());
        // 注册异常全局捕获
        Thread.setDefaultUncaughtExceptionHandler(AppException.getAppExceptionHandler());
        AppManager.getAppManager().addActivity(this);

        try {
            fixedThreadPool = Executors.newFixedThreadPool(3);
            Intent i = getIntent();
            sigen = i.getStringExtra("sigen");
            Toast.makeText(getApplicationContext(), "请重新设置密码", Toast.LENGTH_SHORT).show();

            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy; queued requests still run, but no new ones are accepted.
        if (fixedThreadPool != null) {
            fixedThreadPool.shutdown();
        }
    }

    private void initView() {
        back = (Button) findViewById(R.id.back);
        back.setOnClickListener(this);

        submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(this);

        pwd = (EditText) findViewById(R.id.pwd);
        surePwd = (EditText) findViewById(R.id.surePwd);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            AppManager.getAppManager().finishActivity();
            break;

        case R.id.submit:
            // 隐藏软键盘
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
            String pwd1 = pwd.getText().toString();
            String pwd2 = surePwd.getText().toString();

            // Length is checked before equality, and both fields must be 6 to 16 characters:
            // "12345" (5) or any 17-character entry gets the length toast even when the two
            // entries match.
            if (pwd1.length() < 6 || pwd1.length() > 16 || pwd2.length() < 6
                    || pwd2.length() > 16) {
                Toast.makeText(getApplicationContext(), "密码长度为6-16位，请正确设置", Toast.LENGTH_LONG)
                        .show();
            } else {// 密码长度正确
                if (pwd1.equals(pwd2)) {// 两次密码一致
                    // Only pwd1 is sent, since it equals pwd2 at this point.
                    resetPwd(pwd1, sigen);
                } else {
                    Toast.makeText(getApplicationContext(), "两次输入不匹配", Toast.LENGTH_LONG).show();
                }
            }

            break;
        }
    }

    private void resetPwd(final String pwd1, final String sigenValue) {
        // Created on the UI thread; the worker fills map before posting "ok".
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String s = (String) msg.obj;
                if ("ok".equals(s)) {
                    if ("10000".equals((String) map.get("status"))) {
                        Intent intent = new Intent(ResetPwdActivity.this,
                                ResetPwdSucceedActivity.class);
                        startActivity(intent);
                        // On success the success screen is started, then this screen is finished
                        // through AppManager.
                        AppManager.getAppManager().finishActivity();
                    } else if ("10005".equals((String) map.get("status"))) {
                        Toast.makeText(getApplicationContext(), "密码至少是6位", Toast.LENGTH_LONG)
                                .show();
                    } else if ("10007".equals((String) map.get("status"))) {
                        Toast.makeText(getApplicationContext(), "验签值不匹配", Toast.LENGTH_LONG)
                                .show();
                    }
                    // The dialog is closed for every "ok" reply, including statuses not listed
                    // above, which show no message.
                    dialog.dismiss();
                } else if ("no".equals(s)) {
                    // Any exception in the worker, whether from the network, substring or JSON
                    // parsing, ends on the failure screen.
                    dialog.dismiss();
                    Intent i = new Intent(ResetPwdActivity.this,
                            ResetPwdFailActivity.class);
                    startActivity(i);
                    AppManager.getAppManager().finishActivity();
                }
            }
        };

        dialog = new AqProgressDialog(this);
        // An outside tap cannot close it, but back still cancels it, because setCancelable keeps
        // its default here.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {

                String result;
                // A new map is assigned for each request before the call.
                map = new HashMap<String, Object>();
                try {
                    result = Net.getJson(Constant.resetPassword_url, "sigen", sigenValue,
                            "password", pwd1);
                    // Drops the first and last characters before parsing; a reply shorter than two
                    // characters throws here and is reported as "no".
                    result = result.substring(1, result.length() - 1);
                    JSONObject jsonObject = new JSONObject(result);
                    map.put("status", jsonObject.getString("status"));
                    map.put("message", jsonObject.getString("message"));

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
