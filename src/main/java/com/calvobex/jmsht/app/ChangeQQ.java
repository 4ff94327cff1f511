/*
 * Lets the user change the stored QQ number. onClick validates the trimmed text with isQQ, then
 * setGridView shows a progress dialog and runs the save request on an eight-thread pool. The
 * worker re-reads the text into the qq field, fills the shared map with the server's status and
 * message, and sends "ok" or "no" to a Handler on the UI thread. Only an "ok" with status 10000
 * copies qq into Constant.qq and closes the screen. Other outcomes dismiss the dialog, show a
 * toast and keep the page open.
 */
package com.calvobex.jmsht.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.MyApplication;
import com.calvobex.jmsht.util.Net;
import com.calvobex.jmsht.view.AqProgressDialog;
import com.calvobex.jmsht.view.ClearEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * QQ号码的修改页面
 */
public class ChangeQQ extends Activity implements View.OnClickListener {
    private Button back, surechange;
    private ClearEditText qq_et1;
    /**
     * Written by the worker thread before it sends "ok"; the Handler copies it to Constant.qq only
     * on status 10000.
     */
    private String qq;
    private ExecutorService fixedThreadPool;// 初始化线程池
    /**
     * Holds status and message, as strings, from the latest response; each request replaces it.
     */
    private HashMap<String, Object> map;
    private ArrayList<Map<String, Object>> list;
    private AqProgressDialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The feature request must come before setContentView; here it even precedes
        // super.onCreate.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.changeqq);
        MyApplication.getInstance().setTop(getApplicationContext());
        AppManager.getAppManager().addActivity(this);
        // Eight worker threads, though each submit queues just one request.
        fixedThreadPool = Executors.newFixedThreadPool(8);
        back = (Button) findViewById(R.id.back);
        findViewById(R.id.backrl).setOnClickListener(this);
        back.setOnClickListener(this);
        surechange = (Button) findViewById(R.id.surechange);
        surechange.setOnClickListener(this);
        qq_et1 = (ClearEditText) findViewById(R.id.qq_et1);// 初始化编辑框
    }

    /**
     * 用于更改QQ的网络请求方法
     */
    private void setGridView() {

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String data = (String) msg.obj;
                // This is checked before the success branch, so an "ok" with any status but 10000
                // shows the server's message and keeps the edit box for another try.
                if ("ok".equals(data) && !"10000".equals(map.get("status"))) {
                    // 服务器拒绝：不保存新QQ，留在本页
                    dialog.dismiss();
                    // Appending an empty string turns the message object into text, giving "null"
                    // if the map has no message.
                    Toast.makeText(getApplicationContext(), map.get("message") + "", Toast.LENGTH_LONG).show();
                } else if ("ok".equals(data)) {
                    Constant.qq = qq;// 把修改过得QQ存储
                    // Hides the keyboard of the focused view before the screen is closed.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus()
                                    .getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    dialog.dismiss();
                    AppManager.getAppManager().finishActivity();
                } else if ("no".equals(data)) {
                    dialog.dismiss();
                    Toast.makeText(getApplicationContext(), "连接服务器失败",
                            Toast.LENGTH_LONG).show();
                }
            }
        };
        dialog = new AqProgressDialog(this);// 初始化一个ProgressDialog对象
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                Log.i("可兑换商品", "请求千");
                map = new HashMap<String, Object>();
                // The text is read again on the worker thread and trimmed, as onClick validated
                // the trimmed text.
                qq = qq_et1.getText().toString().trim();
                try {
                    // Sends type "5" with the trimmed number, signed with Constant.sigen.
                    String json = Net.getJson(Constant.newsaveUserDetail_url,
                            "sigen", Constant.sigen, "type", "5", "qq", qq);
                    // Strips one character from each end before parsing, so the object must arrive
                    // wrapped, e.g. "[{...}]" becomes "{...}".
                    json = json.substring(1, json.length() - 1);
                    Log.i("九块九包邮商品", json);
                    JSONObject jsonObject = new JSONObject(json);

                    // getString stores status as text, which the Handler compares with "10000"; a
                    // missing key throws and is reported as "no".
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backrl:
            case R.id.back:
                AppManager.getAppManager().finishActivity();
                break;
            case R.id.surechange:
                // Validation runs on the UI thread before any request is made; a failing number
                // only gets a toast.
                if (!isQQ(qq_et1.getText().toString().trim())) {
                    Toast.makeText(getApplicationContext(), "我读得书少，你不要骗我...",
                            Toast.LENGTH_SHORT).show();
                } else {
                    setGridView();
                }

                break;
            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        // Shutting down lets a request already running finish; its message is still posted to the
        // Handler.
        fixedThreadPool.shutdown();
        super.onDestroy();
    }

    /**
     * 验证QQ号码
     */
    public boolean isQQ(String qq) {

        // A leading digit 1-9 followed by at least four digits. "12345" passes; "1234" (too short)
        // and "01234" (leading zero) fail. matches needs the whole string to fit, so spaces or
        // letters fail.
        String regex = "[1-9][0-9]{4,}";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(qq);

        return m.matches();

    }

}
