/*
 * Shows the details of one refund order. It reads the order number, store name, logo and status
 * from the launching Intent, requests the refund details on a three-thread pool, and posts "ok" or
 * "no" to a main-thread Handler. On "ok" the Handler fills the views from the first exchangelist
 * entry; on "no" it shows the no-network screen with a retry button. The fields rstatus,
 * returnstatus and logisticstatus choose the progress text and whether the continue-refund area is
 * shown; that area opens GoOnReturnMoneyActivity with the same four extras. The item and shop rows
 * open detail screens using ids taken from that same first entry.
 */
package com.calvobex.jmsht.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calvobex.jmsht.AppException;
import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.MyApplication;
import com.calvobex.jmsht.exception.NoNetException;
import com.calvobex.jmsht.util.AsyncLoader;
import com.calvobex.jmsht.util.Net;
import com.calvobex.jmsht.view.AqProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 退货中状态的退货订单
 *
 */
public class ReturnMoneyingActivity1 extends Activity implements
        OnClickListener {

    private TextView jia, jf, mPro;
    private Button back;
    private TextView shopName, goodName, pice, integral, numm, yunfei, ordernum, yunfei1;
    private ImageView imageView1, goodImg;
    private LinearLayout ll1, ll2, ll3, ll4, ll5, lokesee;
    private View mNoNet;
    private TextView goonpay;
    private RelativeLayout rl2;
    private TextView addressname, phonenum, addresscontent, getdate, sysdate,
            checkdate, gdate, title;

    // 用于连接网络请求的线程池
    private ExecutorService fixedThreadPool;

    // 进度条
    private AqProgressDialog dialog = null;
    // 订单编号
    private String orderno;
    // 订单状态
    private String status;
    // 商户名称
    private String storename;
    // 商品头像
    private String logo;
    // 继续退款区域
    private RelativeLayout ll6;
    // 滚动介绍
    private ScrollView mScrollView;
    /**
     * Holds one map per exchangelist entry, filled on the worker thread. The handler and onClick
     * read only index 0.
     */
    private ArrayList<Map<String, Object>> list;
    private HashMap<String, Object> map1;
    /**
     * Reused for each entry in the parse loop; every iteration stores a fresh map here before
     * adding it to list.
     */
    private Map<String, Object> map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去除应用程序的标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Must come before initview, since every findViewById there looks up views in this layout.
        setContentView(R.layout.activity_returnmoneying1);
        MyApplication.getInstance().setTop(getApplicationContext());

        // 注册App异常崩溃处理器
        Thread.setDefaultUncaughtExceptionHandler(AppException
                .getAppExceptionHandler());

        // 添加Activity到堆栈
        AppManager.getAppManager().addActivity(this);

        // 初始化线程池
        fixedThreadPool = Executors.newFixedThreadPool(3);
        Intent i1 = getIntent();
        // 传过来的订单编号
        storename = i1.getStringExtra("storename");
        orderno = i1.getStringExtra("orderno");
        // The logo extra is not sent to the server (the request passes an empty logo); instead it
        // is copied into every parsed entry, and the handler loads the shop icon from there.
        logo = i1.getStringExtra("logo");
        status = i1.getStringExtra("status");
        // initview must run before setData, because the handler writes into the views that
        // initview looks up. The status extra must be present, since initview calls equals on it.
        initview();// 初始化控件

        setData();
    }

    /**
     * 初始化控件
     */
    private void initview() {
        jia = (TextView) findViewById(R.id.textView3);
        jf = (TextView) findViewById(R.id.textView4);
        mPro = (TextView) findViewById(R.id.shop_pro);
        ll6 = (RelativeLayout) findViewById(R.id.ll6);
        goonpay = (TextView) findViewById(R.id.goonpay);
        goonpay.setOnClickListener(this);
        ll1 = (LinearLayout) findViewById(R.id.ll1);
        ll2 = (LinearLayout) findViewById(R.id.ll2);
        ll3 = (LinearLayout) findViewById(R.id.ll3);
        ll4 = (LinearLayout) findViewById(R.id.ll4);
        ll5 = (LinearLayout) findViewById(R.id.ll5);
        getdate = (TextView) findViewById(R.id.getdate);
        gdate = (TextView) findViewById(R.id.gdate);
        sysdate = (TextView) findViewById(R.id.sysdate);
        checkdate = (TextView) findViewById(R.id.checkdate);
        back = (Button) findViewById(R.id.back);
        back.setOnClickListener(this);
        addressname = (TextView) findViewById(R.id.addressname);
        phonenum = (TextView) findViewById(R.id.phonenum);
        addresscontent = (TextView) findViewById(R.id.addresscontent);
        imageView1 = (ImageView) findViewById(R.id.imageView1);
        shopName = (TextView) findViewById(R.id.shopName);
        goodImg = (ImageView) findViewById(R.id.goodImg);
        goodName = (TextView) findViewById(R.id.goodName);
        pice = (TextView) findViewById(R.id.pice);
        integral = (TextView) findViewById(R.id.integral);
        numm = (TextView) findViewById(R.id.numm);
        yunfei = (TextView) findViewById(R.id.yunfei);
        yunfei1 = (TextView) findViewById(R.id.yunfei1);
        ordernum = (TextView) findViewById(R.id.ordernum);

        title = (TextView) findViewById(R.id.title);

        // Status "4" and "6" both get the refunding title and "3" gets the refunded title; any
        // other value keeps the title from the layout.
        if (status.equals("4")) {
            title.setText("退款中...");
        } else if (status.equals("6")) {
            title.setText("退款中...");
        } else if (status.equals("3")) {
            title.setText("已退款");
        }

        // The rl2 and lokesee clicks read ids from list.get(0), so they only have data to pass
        // once a request has reported "ok".
        rl2 = (RelativeLayout) findViewById(R.id.rl2);
        rl2.setOnClickListener(this);

        lokesee = (LinearLayout) findViewById(R.id.lokesee);
        lokesee.setOnClickListener(this);
        mScrollView = (ScrollView) findViewById(R.id.scrollView1);

        mNoNet = findViewById(R.id.nonet);
        // 重试“无网络”界面的按钮，
        findViewById(R.id.load_again).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retries only when the network check passes; otherwise the tap does nothing and
                // the no-network screen stays up. setData shows a new progress dialog and replaces
                // list before the request runs again.
                if (MyApplication.getInstance().checkNetworkState()) {
                    setData();
                    mNoNet.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 请求网络数据
     */
    private void setData() {
        // A new list is created on every call, including retries, so the handler reads only the
        // entries from the latest request. The handler reads only the first entry; an empty
        // exchangelist is reported as "no".
        list = new ArrayList<Map<String, Object>>();
        // Created on the main thread inside setData, so handleMessage runs on the UI thread and
        // may touch views. The worker thread only sends it the strings "ok" or "no".
        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                String str = (String) msg.obj;
                if ("ok".equals(str)) {

                    // Reveals the scroll content, which the "no" branch hides, so a successful
                    // retry brings the details back.
                    mScrollView.setVisibility(View.VISIBLE);
                    AsyncLoader loader = new AsyncLoader(ReturnMoneyingActivity1.this);
                    phonenum.setText("" + list.get(0).get("phone"));
                    addressname.setText("" + list.get(0).get("username"));
                    addresscontent.setText("" + list.get(0).get("address"));
                    shopName.setText(storename);
                    goodName.setText("" + list.get(0).get("name"));
                    // Amounts arrive as strings and are parsed, then formatted to two decimals
                    // with %.2f; for example "12.5" becomes "¥12.50". A value that cannot be
                    // parsed throws NumberFormatException here on the UI thread.
                    double pay_maney = Double.parseDouble(""
                            + list.get(0).get("pay_maney"));
                    String cash1 = String.format("%.2f", pay_maney);
                    pice.setText("¥" + cash1);
                    double pay_integer = Double.parseDouble(""
                            + list.get(0).get("pay_integer"));
                    String jifen1 = String.format("%.2f", pay_integer);
                    integral.setText(jifen1);
                    // A zero cash amount such as "0" formats to "0.00", which hides the price and
                    // jia. A zero integral hides integral, jia and jf. So an order paid only in
                    // integral shows just the integral figure, and one paid only in cash shows
                    // just the price.
                    if ("0.00".equals(cash1)) {
                        pice.setVisibility(View.GONE);
                        jia.setVisibility(View.GONE);
                    }
                    if ("0.00".equals(jifen1)) {
                        integral.setVisibility(View.GONE);
                        jia.setVisibility(View.GONE);
                        jf.setVisibility(View.GONE);
                    }

                    numm.setText("x" + list.get(0).get("number"));
                    double totalfreight = Double.parseDouble(""
                            + list.get(0).get("totalfreight"));
                    String totalfreight1 = String.format("%.2f", totalfreight);
                    yunfei.setText("¥" + totalfreight1);

                    double pt = pay_maney + totalfreight;
                    String pt1 = String.format("%.2f", pt);

                    // The total shown in yunfei1 is the server's paymoney value, formatted to two
                    // decimals with a space after the currency sign.
                    double paymoney = Double.parseDouble(""
                            + list.get(0).get("paymoney"));
                    String paymoney1 = String.format("%.2f", paymoney);
                    yunfei1.setText("¥ " + paymoney1);

                    ordernum.setText("" + list.get(0).get("orderno"));
                    getdate.setText("" + list.get(0).get("getdate"));
                    // This logo value is the Intent extra stored during parsing, while scopeimg
                    // comes from the server entry.
                    String iconUrl = list.get(0).get("logo") + "";
                    loader.displayImage(iconUrl, imageView1);
                    String imgUrl = list.get(0).get("scopeimg") + "";
                    loader.displayImage(imgUrl, goodImg);
                    sysdate.setText("" + list.get(0).get("applydate"));
                    gdate.setText("" + list.get(0).get("sysdate"));

                    // attribute_str is stored only when is_attribute is "2", so it is read only
                    // under the same condition; otherwise the attribute line is hidden.
                    if (list.get(0).get("is_attribute").equals("2")) {
                        mPro.setText(list.get(0).get("attribute_str") + "");
                    } else {
                        mPro.setVisibility(View.GONE);
                    }

                    // Branches are checked in order, and the first match wins. rstatus "1" means
                    // the seller is coordinating. returnstatus "1" means the seller refused.
                    // rstatus "2" with logisticstatus "0" shows the continue-refund area. rstatus
                    // "2" with logisticstatus "1" waits for the seller. logisticstatus is written
                    // in the "0".equals form because it is stored only for type "0" entries and
                    // may be absent. If no branch matches, checkdate and ll6 keep their layout
                    // state.
                    if (list.get(0).get("rstatus").equals("1")) {
                        checkdate.setText("卖家正在协调退款...");
                        ll6.setVisibility(View.GONE);
                    } else if (list.get(0).get("returnstatus").equals("1")) {
                        checkdate.setText("卖家拒绝退款，请您联系卖家退款");
                        ll6.setVisibility(View.GONE);
                    } else if (list.get(0).get("rstatus").equals("2")
                            && "0".equals(list.get(0).get("logisticstatus"))) {
                        checkdate.setText("卖家已同意退款，请您继续退款");
                        ll6.setVisibility(View.VISIBLE);
                    } else if ("1".equals(list.get(0).get("logisticstatus"))
                            && list.get(0).get("rstatus").equals("2")) {
                        checkdate.setText("等待卖家确定收到退货并退款...");
                        ll6.setVisibility(View.GONE);
                    }
                    // The dialog is not cancelable by an outside touch, so dismissing it here (or
                    // in the "no" branch) is what ends the loading state.
                    dialog.dismiss();
                } else if ("no".equals(str)) {
                    // Reached on network errors, parse failures or an empty exchangelist. Hides
                    // the details and shows the no-network view, whose button calls setData again.
                    mScrollView.setVisibility(View.GONE);
                    mNoNet.setVisibility(View.VISIBLE);
                    dialog.dismiss();

                }
            }

        };
        // Shown before the task is queued and replaced by a new dialog on each retry, so the
        // handler dismisses the dialog from the latest call.
        dialog = new AqProgressDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        fixedThreadPool.execute(new Runnable() {

            @Override
            public void run() {
                try {

                    // The query is sent as name-value pairs: an empty logo, then orderno, sigen,
                    // status and storename. The call runs on a pool thread because it blocks on
                    // the network.
                    String json = Net.getJson(Constant.RefundOrderDetails,
                            "logo", "", "orderno", orderno, "sigen",
                            Constant.sigen, "status", status,"storename",storename);
                    // Drops the first and last characters of the response so the inner text parses
                    // as one JSON object. A response shorter than two characters throws, which is
                    // reported as "no".
                    json = json.substring(1,json.length()-1);
                    map1 = new HashMap<String, Object>();
                    Log.i("退款退货中详情数据",json);
                    JSONObject o = new JSONObject(json);
                    map1.put("message", o.getString("message"));
                    // getString and getJSONArray throw JSONException when a key is missing, so one
                    // absent field in any entry turns the whole response into "no".
                    JSONArray jsonArray = o.getJSONArray("exchangelist");
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject member = (JSONObject) jsonArray.opt(j);
                        map = new HashMap<String, Object>();
                        map.put("username", member.getString("username"));
                        map.put("gid", member.getString("gid"));
                        String type = member.getString("type");
                        map.put("type", type);
                        // Only type "0" entries carry logisticstatus; for other types the key is
                        // absent from the map, and the handler reads it with null-tolerant
                        // comparisons.
                        if (type.equals("0")) {
                            map.put("logisticstatus", member.getString("logisticstatus"));
                        }
                        map.put("mid", member.getString("mid"));
                        map.put("number", member.getString("number"));
                        map.put("phone", member.getString("phone"));
                        map.put("address", member.getString("address"));
                        map.put("name", member.getString("name"));
                        map.put("pay_maney", member.getString("pay_maney"));
                        map.put("pay_integer", member.getString("pay_integer"));
                        map.put("totalfreight", member.getString("totalfreight"));
                        map.put("paymoney", member.getString("paymoney"));
                        map.put("payintegral", member.getString("payintegral"));
                        map.put("orderno", member.getString("orderno"));
                        map.put("getdate", member.getString("getdate"));
                        map.put("logo", logo);
                        map.put("scopeimg", member.getString("scopeimg"));
                        map.put("applydate", member.getString("applydate"));
                        map.put("rstatus", member.getString("rstatus"));
                        map.put("sysdate", member.getString("sysdate"));
                        map.put("checkstatus", member.getString("checkstatus"));
                        map.put("returnstatus", member.getString("returnstatus"));
                        map.put("is_attribute", member.getString("is_attribute"));

                        // Read only when is_attribute is "2", matching the handler's check; other
                        // entries have no attribute_str key.
                        if("2".equals(member.getString("is_attribute"))){
                            map.put("attribute_str", member.getString("attribute_str"));
                        }
                        list.add(map);
                    }
                    Message msg1 = new Message();
                    // 列表为空时按失败处理，显示重试
                    msg1.obj = list.isEmpty() ? "no" : "ok";
                    handler.sendMessage(msg1);
                } catch (NoNetException e) {// 无网络
                    e.printStackTrace();
                    SystemClock.sleep(800);
                    Message msg1 = new Message();
                    msg1.obj = "no";
                    handler.sendMessage(msg1);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg1 = new Message();
                    msg1.obj = "no";
                    handler.sendMessage(msg1);
                }

            }
        });

    }

    @Override
    public void onClick(View v) {
        // The rl2 and lokesee cases send the gid or mid of the first exchangelist entry as the
        // "id" extra. goonpay forwards this screen's own extras.
        switch (v.getId()) {
            case R.id.back:
                AppManager.getAppManager().finishActivity();
                break;
            case R.id.rl2:
                // 跳转至商品详情页
                Intent i11 = new Intent(this, CommodityDetailActivity.class);
                i11.putExtra("id", "" + list.get(0).get("gid"));
                startActivity(i11);
                break;
            case R.id.lokesee:
                Intent intent = new Intent(this, MerchantDetailActivity.class);
                intent.putExtra("id", "" + list.get(0).get("mid"));
                startActivity(intent);
                break;
            // Passes on the four values this screen received, so the next screen asks about the
            // same order and status.
            case R.id.goonpay:
                Intent goOnIntent = new Intent();
                goOnIntent.setClass(this, GoOnReturnMoneyActivity.class);
                goOnIntent.putExtra("orderno", orderno);
                goOnIntent.putExtra("storename", storename);
                goOnIntent.putExtra("logo", logo);
                goOnIntent.putExtra("status", status);
                startActivity(goOnIntent);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        // Stops the pool from taking new requests; a request already running is not interrupted
        // and can still post to its handler.
        fixedThreadPool.shutdown();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes through AppManager instead of reaching the superclass handler; all
        // other keys keep their default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppManager.getAppManager().finishActivity();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
