/*
 * Lets a user file a refund request for an order, either before shipment (status "0") or after it
 * (any other status), and sends it to the server on a worker thread. onCreate reads the order's
 * amounts, ids and status from the launching Intent, builds the views, then shows the matching
 * reason row and fixes type to 1 or 2. Reason pickers open in full-width dialogs and write a fixed
 * reason into a TextView. The submit button checks that the reason and description are non-empty
 * and calls setData or setData1, which show a progress dialog and run the request on the pool; a
 * Handler then reads the status code the worker stored in map1 and shows a toast or moves to the
 * next screen.
 */
package com.calvobex.jmsht.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvobex.jmsht.AppException;
import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.MyApplication;
import com.calvobex.jmsht.util.Net;
import com.calvobex.jmsht.view.AqProgressDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Description 退货退款界面
 */
public class QuitMoneyActivity extends Activity implements OnClickListener {

    private Button back;
    private TextView returnmoneycause1;// 理由
    private TextView returnmoneycause2;
    private EditText cause;// 问题描述
    private TextView submitorder;
    private RelativeLayout rl1;
    private RelativeLayout rl2;
    private RelativeLayout rl5;
    private RelativeLayout rl6;
    private TextView xuanzhong1;// 未发货
    private TextView xuanzhong2;
    private TextView moneyinteral;
    private TextView xiala;
    private TextView xiala1;
    private int type = 0;// 判断选中哪种类型状态未发货或者已发货
    /**
     * Reason picker currently open; it is replaced each time a picker opens, and the option
     * listeners dismiss whatever this field holds when they are tapped.
     */
    private Dialog dialog1;
    private LayoutInflater inflater;
    /**
     * Written by the pool thread in setData and setData1 and read by their Handlers on the UI
     * thread. A new map replaces it at the start of each request, and "status" is the only key
     * ever put.
     */
    private HashMap<String, Object> map1;
    private HashMap<String, Object> map2;
    private TextView tv1;
    private List<Map<String, Object>> list;

    private String paymoney;
    private String payintegral;
    private String id;
    private String totalfreight;// 运费

    private String money;
    private String reason1;
    private String reason2;
    /**
     * Starts as "" so it is never null before the first submit, which overwrites it from the cause
     * EditText.
     */
    private String illustrate = "";
    /**
     * Progress dialog replaced by every setData and setData1 call; each Handler branch dismisses
     * it, including the network-failure branch.
     */
    private ProgressDialog dialog;
    private String storename;
    private String logo;
    private String orderno;
    private String status;// 判断是未发货退款还是已发货退款

    private ExecutorService fixedThreadPool;// 创建固定大小线程池

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must come before setContentView, because Android rejects window features
        // once content has been added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_quitmoney);
        MyApplication.getInstance().setTop(getApplicationContext());
        // Installs a process-wide default handler that applies to every thread without its own
        // handler, including the pool threads created below.
        Thread.setDefaultUncaughtExceptionHandler(AppException
                .getAppExceptionHandler());
        AppManager.getAppManager().addActivity(this);
        // Three worker threads. They are shut down in onDestroy, which stops new tasks but lets a
        // request already running finish and post to its Handler.
        fixedThreadPool = Executors.newFixedThreadPool(3);
        // The extras are read before initview because initview builds the amount text from
        // paymoney and payintegral; a missing extra appears as the text "null" in that string.
        Intent i = getIntent();
        paymoney = i.getStringExtra("paymoney");
        payintegral = i.getStringExtra("payintegral");
        id = i.getStringExtra("id");
        totalfreight = i.getStringExtra("totalfreight");

        storename = i.getStringExtra("storename");
        logo = i.getStringExtra("logo");
        orderno = i.getStringExtra("orderno");
        status = i.getStringExtra("status");

        initview();

        // status must be present, since equals is called on it. For "0", rl5 and xuanzhong1 are
        // shown, rl2 is disabled and type becomes 1; for any other value the opposite row is
        // shown, rl1 is disabled and type becomes 2. This overrides the defaults initview just
        // set.
        if (status.equals("0")) {
            rl5.setVisibility(View.VISIBLE);
            rl6.setVisibility(View.GONE);
            xuanzhong1.setVisibility(View.VISIBLE);
            xuanzhong2.setVisibility(View.INVISIBLE);
            rl2.setClickable(false);
            type = 1;
        } else {
            rl5.setVisibility(View.GONE);
            rl6.setVisibility(View.VISIBLE);
            xuanzhong1.setVisibility(View.INVISIBLE);
            xuanzhong2.setVisibility(View.VISIBLE);
            rl1.setClickable(false);
            type = 2;
        }

    }

    @Override
    protected void onDestroy() {
        // The pool is owned by this activity, so it is released here.
        fixedThreadPool.shutdown();
        super.onDestroy();
    }

    /**
     * Binds the views and routes every clickable one to onClick. It sets type to 1 and shows
     * xuanzhong1 as defaults, and onCreate overwrites both right after this call.
     */
    private void initview() {
        cause = (EditText) findViewById(R.id.cause);
        tv1 = (TextView) findViewById(R.id.tv1);
        list = new ArrayList<Map<String, Object>>();
        returnmoneycause2 = (TextView) findViewById(R.id.returnmoneycause2);
        back = (Button) findViewById(R.id.back);
        findViewById(R.id.backrl).setOnClickListener(this);
        back.setOnClickListener(this);
        rl1 = (RelativeLayout) findViewById(R.id.rl1);
        rl1.setOnClickListener(this);
        rl2 = (RelativeLayout) findViewById(R.id.rl2);
        rl2.setOnClickListener(this);
        rl5 = (RelativeLayout) findViewById(R.id.rl5);
        rl5.setOnClickListener(this);
        rl6 = (RelativeLayout) findViewById(R.id.rl6);
        rl6.setOnClickListener(this);
        xuanzhong1 = (TextView) findViewById(R.id.xuanzhong1);
        xuanzhong2 = (TextView) findViewById(R.id.xuanzhong2);
        returnmoneycause1 = (TextView) findViewById(R.id.returnmoneycause1);
        moneyinteral = (TextView) findViewById(R.id.moneyinteral);
        // For example, paymoney "25.50" and payintegral "100" give "¥\t25.50元+\t100积分". This text
        // is never empty, so the money check on submit passes in the type 1 branch.
        moneyinteral.setText("¥\t" + paymoney + "元" + "+\t" + payintegral + "积分");
        submitorder = (TextView) findViewById(R.id.submitorder);
        submitorder.setOnClickListener(this);
        xuanzhong1.setVisibility(View.VISIBLE);
        xuanzhong2.setVisibility(View.GONE);
        type = 1;
        xiala = (TextView) findViewById(R.id.xiala);
        xiala.setOnClickListener(this);
        xiala1 = (TextView) findViewById(R.id.xiala1);
        xiala1.setOnClickListener(this);
    }

    /**
     * Sends the refund for an unshipped order. It is called from onClick on the main thread, so
     * the no-argument Handler binds to the main looper and handleMessage can touch views. The
     * worker sends "ok" after storing the server status in map1, or "no" on any exception.
     */
    @SuppressLint("HandlerLeak")
    private void setData() {

        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                String s = (String) msg.obj;
                if ("ok".equals(s)) {
                    // Codes 10000, 10007 and 10005 get their own toast, any other code a general one. The 10000 branch opens
                    // ReturnMoneyweifahuoActivity with the store name, logo and order number.
                    if ("10000".equals(map1.get("status"))) {
                        Toast.makeText(getApplicationContext(), "信息提交成功",
                                Toast.LENGTH_LONG).show();
                        Intent ii = new Intent();
                        ii.setClass(QuitMoneyActivity.this,
                                ReturnMoneyweifahuoActivity.class);
                        ii.putExtra("storename", storename);
                        ii.putExtra("logo", logo);
                        ii.putExtra("orderno", orderno);
                        startActivity(ii);
                        AppManager.getAppManager().finishActivity();
                        dialog.dismiss();
                    } else if ("10007".equals(map1.get("status"))) {
                        Toast.makeText(getApplicationContext(), "验签值错误",
                                Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                    } else if ("10005".equals(map1.get("status"))) {
                        Toast.makeText(getApplicationContext(),
                                "系统问题，请联系客服！", Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                    } else {
                        Toast.makeText(getApplicationContext(),
                                "系统问题，请联系客服！", Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                    }
                } else if ("no".equals(s)) {
                    dialog.dismiss();
                    Toast.makeText(getApplicationContext(), "网络问题", 0).show();
                }

            }

        };
        // Cannot be closed by tapping outside, so it stays up until a Handler branch dismisses it.
        dialog = new AqProgressDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A fresh map is used for each request, so the Handler never sees a status
                    // left over from an earlier submit.
                    map1 = new HashMap<String, Object>();

                    String orderid = id;
                    // Net.getJson gets the endpoint followed by alternating names and values. The
                    // money sent here is the full paymoney, not reduced by freight as in setData1,
                    // together with reason1 from the first picker.
                    String json = Net.getJson(Constant.saveUserRefund, "sigen",
                            Constant.sigen, "orderid", orderid, "orderno",
                            orderno, "reason", reason1, "money", paymoney,
                            "integral", payintegral, "illustrate", illustrate);
                    // Drops the first and last characters of the response; for example,
                    // "[{"status":"10000"}]" becomes {"status":"10000"}. An empty or one-character
                    // response throws StringIndexOutOfBoundsException, which ends in the "no"
                    // branch.
                    json = json.substring(1, json.length() - 1);
                    Log.i("数据+++++++", json);
                    JSONObject jsonObject = new JSONObject(json);

                    // getString throws JSONException when the key is absent, which also leads to
                    // "no".
                    map1.put("status", jsonObject.getString("status"));

                    // The message is sent only after the put, so the Handler reads the status
                    // stored by this request.
                    Message msg = new Message();
                    msg.obj = "ok";
                    handler.sendMessage(msg);

                } catch (final Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.obj = "no";
                    handler.sendMessage(msg);
                }

            }
        });

    }

    /**
     * Same flow as setData, but it posts to saveUserReturns with reason2 and sends the amount paid
     * minus freight. On 10000 it opens ReturnMoneyyifahuoActivity instead.
     */
    @SuppressLint("HandlerLeak")
    private void setData1() {

        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                String s = (String) msg.obj;

                if ("ok".equals(s)) {
                    if ("10000".equals(map1.get("status"))) {
                        Toast.makeText(getApplicationContext(), "信息提交成功",
                                Toast.LENGTH_LONG).show();
                        Intent ii = new Intent();
                        ii.setClass(QuitMoneyActivity.this,
                                ReturnMoneyyifahuoActivity.class);
                        ii.putExtra("storename", storename);
                        ii.putExtra("logo", logo);
                        ii.putExtra("orderno", orderno);
                        startActivity(ii);
                        AppManager.getAppManager().finishActivity();
                        dialog.dismiss();
                    } else if ("10007".equals(map1.get("status"))) {
                        Toast.makeText(getApplicationContext(), "验签值错误",
                                Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                    } else if ("10005".equals(map1.get("status"))) {
                        Toast.makeText(getApplicationContext(),
                                "系统问题，请联系客服！", Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                    } else {
                        Toast.makeText(getApplicationContext(),
                                "系统问题，请联系客服！", Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                    }
                } else if ("no".equals(s)) {
                    dialog.dismiss();
                    Toast.makeText(getApplicationContext(), "网络问题", 0).show();
                }

            }

        };

        dialog = new AqProgressDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        fixedThreadPool.execute(new Runnable() {

            @Override
            public void run() {
                try {

                    map1 = new HashMap<String, Object>();
                    // A null or non-numeric paymoney or totalfreight throws here and is reported
                    // through the "no" branch.
                    Double pay_money = Double.parseDouble(paymoney);
                    Double total_freight = Double.parseDouble(totalfreight);
                    // BigDecimal.valueOf works from Double.toString, so the difference has no
                    // binary rounding: "0.3" minus "0.1" gives 0.2 rather than
                    // 0.19999999999999998. Inputs "30" and "10" give 20.0, sent as "20.0"; "25.5"
                    // and "8" give "17.5".
                    BigDecimal money = BigDecimal.valueOf(pay_money).subtract(
                            BigDecimal.valueOf(total_freight));
                    String orderid = id;

                    // The local money shadows the field of the same name, so the field is left
                    // unchanged.
                    String json = Net.getJson(Constant.saveUserReturns, "sigen",
                            Constant.sigen, "orderid", orderid, "orderno",
                            orderno, "reason", reason2, "money", money + "",
                            "integral", payintegral, "illustrate", illustrate);
                    json = json.substring(1, json.length() - 1);
                    Log.i("数据+++++++", json);
                    JSONObject jsonObject = new JSONObject(json);

                    map1.put("status", jsonObject.getString("status"));

                    Message msg = new Message();
                    msg.obj = "ok";
                    handler.sendMessage(msg);

                } catch (final Exception e) {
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

            // Both back views call finishActivity on the AppManager this activity registered with
            // in onCreate.
            case R.id.backrl:
            case R.id.back:
                AppManager.getAppManager().finishActivity();
                break;
            case R.id.xiala:
                // A new dialog is built on every tap, using style dialog2 and layout
                // choosereturnreason1 with five options.
                dialog1 = new Dialog(QuitMoneyActivity.this, R.style.dialog2);
                inflater = LayoutInflater.from(QuitMoneyActivity.this);
                View vv = inflater.inflate(R.layout.choosereturnreason1, null);
                // This local tv1 shadows the field tv1 within this case.
                View tv1 = vv.findViewById(R.id.tv1);
                View tv2 = vv.findViewById(R.id.tv2);
                View tv3 = vv.findViewById(R.id.tv3);
                View tv4 = vv.findViewById(R.id.tv4);
                View tv5 = vv.findViewById(R.id.tv5);
                dialog1.setContentView(vv);
                dialog1.show();
                // Stretches the dialog window to the full display width through its layout
                // attributes once it is shown.
                Display display = getWindowManager().getDefaultDisplay();
                WindowManager.LayoutParams lp = dialog1.getWindow().getAttributes();
                lp.width = display.getWidth();
                dialog1.getWindow().setAttributes(lp);
                // Each of the five options writes a fixed reason into returnmoneycause1 and closes
                // the picker. That text is what submit later reads as reason1.
                tv1.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (dialog1 != null) {
                            returnmoneycause1.setText("未按约定时间发货");
                            dialog1.dismiss();
                        }

                    }
                });
                tv2.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (dialog1 != null) {
                            returnmoneycause1.setText("协商一致退款");
                            dialog1.dismiss();
                        }

                    }
                });
                tv3.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (dialog1 != null) {
                            returnmoneycause1.setText("缺货");
                            dialog1.dismiss();
                        }

                    }
                });
                tv4.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (dialog1 != null) {
                            returnmoneycause1.setText("拍错/多拍/不想要");
                            dialog1.dismiss();
                        }

                    }
                });
                tv5.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (dialog1 != null) {
                            returnmoneycause1.setText("其他");
                            dialog1.dismiss();
                        }

                    }
                });

                break;
            case R.id.xiala1:
                // Same pattern for shipped orders: layout choosereturnreason2 has seven options,
                // tv1 to tv7, and each writes its reason into returnmoneycause2.
                dialog1 = new Dialog(QuitMoneyActivity.this, R.style.dialog2);
                inflater = LayoutInflater.from(QuitMoneyActivity.this);
                View vv1 = inflater.inflate(R.layout.choosereturnreason2, null);
                View tv11 = vv1.findViewById(R.id.tv1);
                View tv22 = vv1.findViewById(R.id.tv2);
                View tv33 = vv1.findViewById(R.id.tv3);
                View tv44 = vv1.findViewById(R.id.tv4);
                View tv55 = vv1.findViewById(R.id.tv5);
                View tv66 = vv1.findViewById(R.id.tv6);
                View tv77 = vv1.findViewById(R.id.tv7);
                dialog1.setContentView(vv1);
                dialog1.show();
                Display display1 = getWindowManager().getDefaultDisplay();
                WindowManager.LayoutParams lp1 = dialog1.getWindow().getAttributes();
                lp1.width = display1.getWidth();
                dialog1.getWindow().setAttributes(lp1);
                tv11.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (dialog1 != null) {
                            returnmoneycause2.setText("收到商品破损");
                            dialog1.dismiss();
                        }

                    }
                });
                tv22.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (dialog1 != null) {
                            returnmoneycause2.setText("商品质量问题");
                            dialog1.dismiss();
                        }

                    }
                });
                tv33.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (dialog1 != null) {
                            returnmoneycause2.setText("七天无理由退货");
                            dialog1.dismiss();
                        }

                    }
                });
                tv44.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (dialog1 != null) {
                            returnmoneycause2.setText("商品错发/漏发");
                            dialog1.dismiss();
                        }

                    }
                });
                tv55.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (dialog1 != null) {
                            returnmoneycause2.setText("商品需要维修");
                            dialog1.dismiss();
                        }

                    }
                });
                tv66.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (dialog1 != null) {
                            returnmoneycause2.setText("发票问题");
                            dialog1.dismiss();
                        }

                    }
                });
                tv77.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (dialog1 != null) {
                            returnmoneycause2.setText("未按约定时间发货");
                            dialog1.dismiss();
                        }

                    }
                });
                break;
            case R.id.submitorder:
                // The description is read for both types and must be non-empty before anything is
                // sent.
                illustrate = cause.getText().toString();
                if (type == 1) {
                    // The reason is whatever returnmoneycause1 currently shows, so if no option
                    // was picked, the layout's initial text is what gets checked.
                    reason1 = returnmoneycause1.getText().toString();

                    // This display string is used only in the check below; setData sends paymoney
                    // rather than this text.
                    money = moneyinteral.getText().toString();

                    if ((illustrate.length() != 0) && !("".equals(money))
                            && !("".equals(reason1))) {
                        // Dispatch follows status, not type. Since onCreate derives type from
                        // status, type 1 pairs with "0" and setData; a status other than "0" or
                        // "1" sends nothing and shows no toast.
                        if (status.equals("0")) {
                            setData();
                        } else if (status.equals("1")) {
                            setData1();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "请将信息填写完整",
                                100).show();
                    }

                } else if (type == 2) {
                    // reason2 comes from the second picker's TextView and is sent only by
                    // setData1.
                    reason2 = returnmoneycause2.getText().toString();
                    if ((illustrate.length() != 0) && !("".equals(money))
                            && !("".equals(reason2))) {
                        if (status.equals("0")) {
                            setData();
                        } else if (status.equals("1")) {
                            setData1();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "请将信息填写完整",
                                100).show();
                    }
                }

                break;
            default:
                break;
        }
    }

}
