/*
 * Shows the refund details of an order that has not shipped yet. onCreate reads storename, logo
 * and orderno from the launching intent and binds the views. setData then shows a progress dialog
 * and fetches the details on a three-thread pool. The worker parses each returned entry into list
 * and posts "ok" or "no" to a main-thread Handler, which fills the views from the first entry or
 * shows a failure toast. The click handlers read that same first entry to open the merchant,
 * commodity or follow-up screen, and onDestroy shuts the pool down.
 */
package com.calvobex.jmsht.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvobex.jmsht.AppException;
import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.MyApplication;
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
 * 未发货退款详情
 */
public class ReturnMoneyweifahuoActivity extends Activity implements View.OnClickListener {
    /**
     * Refund panel, shown or hidden by the first entry's refundstatus.
     */
    private RelativeLayout rlayout;
    private String storename;
    private Button back;
    private TextView addressname;
    private TextView phonenum;
    private TextView addresscontent;
    private TextView shopName;
    private TextView goodName;
    private TextView pice;
    private TextView integral;
    private TextView numm;
    private TextView yunfei;
    private TextView yunfei1;
    private TextView attr;
    private TextView goonreturn;// 提交物流信息
    private RelativeLayout rl2;// 点击进入商品详情
    /**
     * Parsed response entries, filled by the worker thread; the handler and the click targets only
     * ever read index 0.
     */
    private ArrayList<Map<String, Object>> list;
    private LinearLayout rl1;// 点击进入店铺详情
    /**
     * Created and shown in setData before the request starts, and dismissed by the handler.
     */
    private AqProgressDialog dialog = null;
    private HashMap<String, Object> map1;
    /**
     * Reassigned to a fresh HashMap for each JSON entry, so the maps already added to list are
     * never overwritten.
     */
    private Map<String, Object> map;// 订单信息
    // 其他：单号，日期，创建日期，订单编号，
    private TextView ordernum, getdate, sysdate;
    /**
     * Created in onCreate and shut down in onDestroy.
     */
    private ExecutorService fixedThreadPool;
    private String logo;
    private String orderno;// 订单编号
    private ImageView imageView1, goodImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_returnmoneyweifahuo);

        MyApplication.getInstance().setTop(getApplicationContext());
        // This replaces the default uncaught-exception handler for every thread in the process,
        // not just this screen.
        Thread.setDefaultUncaughtExceptionHandler(AppException.getAppExceptionHandler());
        // 添加Activity 到堆栈
        AppManager.getAppManager().addActivity(this);
        // 创建3个线程的线程池
        fixedThreadPool = Executors.newFixedThreadPool(3);
        Intent i = getIntent();
        storename = i.getStringExtra("storename");
        logo = i.getStringExtra("logo");
        orderno = i.getStringExtra("orderno");
        // The views must be bound before setData, because the handler writes into them as soon as
        // a result arrives.
        initview();
        setData();
    }

    /**
     * 初始化组件
     */
    private void initview() {
        attr = (TextView) findViewById(R.id.attr);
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
        // 单号，日期，创建日期，订单编号，
        ordernum = (TextView) findViewById(R.id.ordernum);
        getdate = (TextView) findViewById(R.id.getdate);
        sysdate = (TextView) findViewById(R.id.sysdate);

        goonreturn = (TextView) findViewById(R.id.goonreturn);
        goonreturn.setOnClickListener(this);

        rlayout = (RelativeLayout) findViewById(R.id.rlayout);

        rl1 = (LinearLayout) findViewById(R.id.rl1);
        rl1.setOnClickListener(this);
        rl2 = (RelativeLayout) findViewById(R.id.rl2);
        rl2.setOnClickListener(this);
    }

    private void setData() {
        list = new ArrayList<Map<String, Object>>();
        // 在主线程填充数据的Handler
        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // The worker only ever sends "ok" or "no" as the message object.
                final String ss = (String) msg.obj;
                if ("ok".equals(ss)) {
                    // An empty entry list only closes the dialog, leaving the layout's default
                    // texts in place.
                    if (list.isEmpty()) {
                        dialog.dismiss();
                        return;
                    }
                    AsyncLoader loader = new AsyncLoader(ReturnMoneyweifahuoActivity.this);
                    // 商品详情
                    phonenum.setText(list.get(0).get("phone") + "");
                    // 有没有退款完成，如果退款完成就隐藏
                    if (list.get(0).get("refundstatus").equals(0)) {
                        rlayout.setVisibility(View.VISIBLE);
                    } else if (list.get(0).get("refundstatus").equals(null) || list.get(0).get("refundstatus").equals("1") || list.get(0).get("refundstatus").equals("null") || list.get(0).get("refundstatus").equals("")) {
                        rlayout.setVisibility(View.GONE);
                    }

                    attr.setText(list.get(0).get("attr") + "");
                    addressname.setText(list.get(0).get("username") + "");
                    addresscontent.setText(list.get(0).get("address") + "");
                    shopName.setText(storename);
                    goodName.setText(list.get(0).get("name") + "");
                    // 金额
                    double pay_maney = Double.parseDouble(list.get(0).get("pay_maney") + "");
                    String pay_maney11 = String.format("%.2f", pay_maney);
                    pice.setText("¥" + pay_maney11);
                    // 积分
                    double pay_integer = Double.parseDouble(list.get(0).get("pay_integer") + "");
                    String pay_integer11 = String.format("%.2f", pay_integer);
                    integral.setText(pay_integer11 + "");

                    numm.setText("x" + list.get(0).get("number"));
                    // 运费
                    double totalfreight = Double.parseDouble(list.get(0).get("totalfreight") + "");
                    String totalfreight1 = String.format("%.2f", totalfreight);
                    yunfei.setText("¥" + totalfreight1);
                    // 申请时间
                    sysdate.setText(list.get(0).get("sysdate") + "");
                    double totalMoney = Double.parseDouble(list.get(0).get("paymoney") + "");
                    String totalMoney1 = String.format("%.2f", totalMoney);
                    yunfei1.setText("¥ " + totalMoney1);
                    // 单号
                    ordernum.setText(list.get(0).get("orderno") + "");
                    // 交易时间
                    getdate.setText(list.get(0).get("getdate") + "");
                    // 店铺logo 和图片
                    loader.displayImage(logo, imageView1);
                    loader.displayImage((String) list.get(0).get("scopeimg"), goodImg);
                    dialog.dismiss();
                } else if ("no".equals(ss)) {
                    dialog.dismiss();
                    Toast.makeText(getApplicationContext(), "连接服务器失败", Toast.LENGTH_SHORT).show();
                }
            }
        };
        // The Handler above was created on the main thread during onCreate, so handleMessage runs
        // there and may touch the views.
        dialog = new AqProgressDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A fixed status value is sent with the order number, store name and
                    // Constant.sigen; the logo parameter is sent empty.
                    String status = "6";
                    String result = Net.getJson(Constant.RefundOrderDetails, "logo", "", "orderno", orderno, "sigen", Constant.sigen, "status", status, "storename", storename);
                    // This drops the first and last character of the response, so the text that
                    // remains is parsed as one JSON object.
                    result = result.substring(1, result.length() - 1);
                    map1 = new HashMap<String, Object>();
                    Log.i("未收货退款订单详情数据", result);
                    JSONObject jsonObject = new JSONObject(result);
                    // The message text is stored in map1 but is not used in the code here.
                    map1.put("message", jsonObject.getString("message"));
                    JSONArray jsonArray = jsonObject.getJSONArray("exchangelist");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each element of "exchangelist" becomes one map, and its keys are copied
                        // under the names the handler and onClick look up.
                        JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
                        map = new HashMap<String, Object>();
                        map.put("storename", jsonObject2.get("storename"));

                        map.put("status", jsonObject2.get("status"));

                        map.put("gid", jsonObject2.get("gid"));// 跳到商品
                        map.put("username", jsonObject2.get("username"));
                        map.put("number", jsonObject2.get("number"));
                        map.put("phone", jsonObject2.get("phone"));
                        map.put("mid", jsonObject2.get("mid"));// 跳到商家
                        map.put("address", jsonObject2.get("address"));

                        map.put("name", jsonObject2.get("name"));

                        map.put("pay_maney", jsonObject2.get("pay_maney"));
                        map.put("pay_integer", jsonObject2.get("pay_integer"));
                        map.put("totalfreight", jsonObject2.get("totalfreight"));
                        map.put("paymoney", jsonObject2.get("paymoney"));
                        map.put("payintegral", jsonObject2.get("payintegral"));

                        // 其他：单号，日期，创建日期，订单编号，
                        map.put("orderno", jsonObject2.get("orderno"));

                        map.put("getdate", jsonObject2.get("getdate"));

                        // Stored under "sysdate", which the handler shows as the application time.
                        map.put("sysdate", jsonObject2.get("applydate"));
                        // 店铺logo 图片
                        map.put("logo", logo);

                        map.put("scopeimg", jsonObject2.get("scopeimg"));

                        map.put("refundstatus", jsonObject2.get("refundstatus"));
                        // The JSON key "attribute_str" is renamed to "attr" for the handler.
                        map.put("attr", jsonObject2.get("attribute_str"));
                        list.add(map);
                    }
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

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // AppManager.finishActivity is called three times in a row; AppManager decides
                // what each call closes.
                AppManager.getAppManager().finishActivity();
                AppManager.getAppManager().finishActivity();
                AppManager.getAppManager().finishActivity();
                break;
            case R.id.rl1:// 跳到商家详情
                // These taps read list.get(0), so they do nothing until the data load has
                // produced an entry.
                if (list.isEmpty()) {
                    break;
                }
                // The merchant id from the first entry is passed as the "id" extra.
                Intent intent = new Intent(this, MerchantDetailActivity.class);
                String mid = list.get(0).get("mid") + "";
                intent.putExtra("id", mid);
                startActivity(intent);
                break;
            case R.id.rl2:// 跳到商品详情
                if (list.isEmpty()) {
                    break;
                }
                Intent i = new Intent(this, CommodityDetailActivity.class);
                // The goods id from the first entry is passed under the same "id" extra key that
                // the merchant screen uses.
                String gid = list.get(0).get("gid") + "";
                i.putExtra("id", gid);
                startActivity(i);
                break;
            case R.id.goonreturn:// 提交物流信息
                if (list.isEmpty()) {
                    break;
                }
                Intent ii = new Intent();
                ii.setClass(ReturnMoneyweifahuoActivity.this, GoOnReturnMoneyActivity.class);
                // The order number passed on comes from the parsed response, not from the intent
                // extra this screen was started with.
                ii.putExtra("orderno", list.get(0).get("orderno") + "");
                startActivity(ii);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown lets a request that is already running finish but accepts no new tasks; that
        // request can still post its result to the handler after the screen is gone.
        fixedThreadPool.shutdown();
    }
}
