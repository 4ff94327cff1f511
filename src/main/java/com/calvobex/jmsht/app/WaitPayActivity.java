/*
 * Shows the user's orders that are waiting for payment in a pull-to-refresh list, and lets the
 * user resume paying for one of them. Each network call runs on a single-worker executor, and its
 * result reaches a main-thread Handler as "ok", "none" or "no". That Handler updates the list, the
 * footer control, the empty text or the no-network view. Paging uses exchange_id as a cursor:
 * empty for the first page, or the id of the last loaded row when the footer is clicked. Resuming
 * a payment chains GoOnPay, requestServer, alipay and alipayResume, each step reading what the
 * previous one stored in fields such as map1 and requestStatus. alipayFlag stops onResume from
 * reloading while the payment is in progress.
 */
package com.calvobex.jmsht.app;

import alipayutil.AuthResult;
import alipayutil.OrderInfoUtil2_0;
import alipayutil.PayResult;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.calvobex.jmsht.AppException;
import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.MyApplication;
import com.calvobex.jmsht.exception.NoNetException;
import com.calvobex.jmsht.util.AsyncLoader;
import com.calvobex.jmsht.util.Net;
import com.calvobex.jmsht.util.PreferencesHelper;
import com.calvobex.jmsht.util.ToastUtil;
import com.calvobex.jmsht.view.AqProgressDialog;
import com.calvobex.jmsht.view.OrderLostDialog;
import com.calvobex.jmsht.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 待付款界面
 *
 */
public class WaitPayActivity extends Activity implements XListView.IXListViewListener, View.OnClickListener {
    protected static final String TAG = "";
    private PreferencesHelper ph;
    private ListView allList;
    private String sigen;
    private LayoutInflater inflater;
    private AllListAdapter adapter;
    /**
     * Rows shown by the adapter; the same list object is passed to AllListAdapter, so changes here
     * are what the adapter reads. It is only modified on the UI thread.
     */
    private List<Map<String, Object>> list;
    /**
     * One worker thread, so list loads, payment requests and receipt confirmation run one after
     * another in the order they were submitted.
     */
    private ExecutorService fixedThreadPool;
    private ProgressDialog dialog;
    private HashMap<String, Object> map;
    /**
     * Result map of the latest background task; setData, GoOnPay and alipayResume each replace it
     * on the worker thread, and GoOnPay's handler reads it afterwards on the UI thread.
     */
    private HashMap<String, Object> map1;
    private HashMap<String, Object> map2;
    private JSONArray jsonArray;
    /**
     * Paging cursor sent with each list request: "" asks for the first page, otherwise it holds
     * the id of the last row already shown.
     */
    private String exchange_id = "";
    private ArrayList<Map<String, Object>> list1;
    /**
     * Id of the last row in list, updated after each successful load and copied into exchange_id
     * when the footer is clicked.
     */
    private int id = 0;
    /**
     * Order status filter sent as "status" with every list request; the adapter labels status "7"
     * as pending payment.
     */
    private String statuss = "7";
    // 刷新标识
    private static final int TYPE_DIALOGREFRESH = 0;// 对话框刷新
    private static final int TYPE_CLICKTOREFRESH = 1;// 点击刷新
    private static final int TYPE_PULLTOREFRESH = 2;// 下拉刷新

    // 下拉刷新-上拉加载
    private XListView exchangeList;
    /**
     * Shown in place of the list when the first page comes back empty.
     */
    private TextView text;
    // 点击刷新
    private RelativeLayout mClickRefresh;
    private TextView mClickTV;
    private ImageView mClickIV;
    private Animation anim;
    private View footView;// 刷新图标布局

    /**
     * No-network panel; while it is visible, onResume skips reloading and only its load_again
     * button reloads.
     */
    private View mNoNet;
    /**
     * Order number of the row whose continue-pay button was tapped, set by the adapter just before
     * GoOnPay runs.
     */
    private String ordernos;
    /**
     * Written by requestServer's worker and read by its handler; the handler runs after the worker
     * has posted its message.
     */
    private String requestStatus;
    private String requestMsg;
    /**
     * Message what codes used by the handler in alipay to tell a payment result from an
     * authorization result.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    private boolean alipayFlag = false;// 是否支付宝支付的标记
    /**
     * Registers the activity with AppManager and builds the executor and the footer view before
     * initView, which looks up the footer's children. No data is loaded here: onResume runs next
     * and starts the first load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_allorder);
        Thread.setDefaultUncaughtExceptionHandler(AppException
                .getAppExceptionHandler());
        AppManager.getAppManager().addActivity(this);
        // A fixed pool of one thread keeps the shared fields (map1, jsonArray, map2) from being
        // written by two tasks at once.
        fixedThreadPool = Executors.newFixedThreadPool(1);
        ph=new PreferencesHelper(WaitPayActivity.this, "anziDate");
        inflater = LayoutInflater.from(this);
        footView=inflater.inflate(R.layout.merchantdetail_footview, null);
        sigen = Constant.sigen;
        initView();
    }
    /**
     * Reloads the first page each time the screen comes to the front, with a blocking progress
     * dialog.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Skips reloading while the activity is finishing, while a payment is running
        // (alipayResume reloads after success), or while the no-network panel waits for
        // load_again.
        if(!WaitPayActivity.this.isFinishing() && !alipayFlag && mNoNet.getVisibility()!=View.VISIBLE){// 在支付宝支付时不会重新刷新
            //当前页面加载前，应该先上拉加载更多入口隐藏了，再初始化加载数据
            mClickRefresh.setVisibility(View.GONE);
            // An empty cursor makes setData request the first page, and the dialog-refresh result
            // then replaces the whole list.
            exchange_id = "";
            text.setVisibility(View.GONE);
            exchangeList.setVisibility(View.VISIBLE);
            setData(TYPE_DIALOGREFRESH);
        }
    }

    /**
     * Loads one page of orders and applies it in the way chosen by type: TYPE_DIALOGREFRESH and
     * TYPE_PULLTOREFRESH replace list, while TYPE_CLICKTOREFRESH appends to it. The request uses
     * the current exchange_id, so callers set it first: "" for the first page, or id for the next
     * page.
     */
    private void setData(final int type) {
        // This Handler uses the calling thread's looper, so handleMessage runs there and can touch
        // views; the worker only sends strings to it.
        final Handler handler1 = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                String s=(String) msg.obj;
                mClickRefresh.setVisibility(View.VISIBLE);
                // By the time "ok" arrives the rows are already in list, because the worker posted
                // the list change to the UI thread before sending this message, and both run in
                // order on the same looper. For example, if the last row has id "345", id becomes
                // 345 and the next footer click sends exchange_id "345".
                if("ok".equals(s)){
                    adapter.notifyDataSetChanged();
                    if (list.size() > 0) {
                        Map<String, Object> map = list.get(list.size() - 1);
                        id = Integer.parseInt("" + map.get("id"));
                        Log.i("id", id+"");
                    }
                    // Each type stops its own indicator: the dialog for a dialog refresh, the
                    // header spinner for a pull refresh; a click refresh's spinning icon is
                    // stopped in resetClickMore.
                    if(type == TYPE_DIALOGREFRESH){
                        dialog.dismiss();
                    }else if(type == TYPE_PULLTOREFRESH){
                        exchangeList.stopRefresh();
                    }
                    resetClickMore();
                }else if("no".equals(s)){
                    if(type == TYPE_DIALOGREFRESH){
                        exchangeList.setVisibility(View.GONE);
                        mNoNet.setVisibility(View.VISIBLE);
                        dialog.dismiss();
                    }else if(type == TYPE_PULLTOREFRESH){
                        exchangeList.stopRefresh();
                        ToastUtil.showToast(WaitPayActivity.this.getApplicationContext(), "网络请求失败，请检查您的网络设置");
                    }else if(type == TYPE_CLICKTOREFRESH){
                        ToastUtil.showToast(WaitPayActivity.this.getApplicationContext(), "网络请求失败，请检查您的网络设置");
                    }
                    resetClickMore();
                }else if("none".equals(s)){
                    if(type == TYPE_DIALOGREFRESH){
                        dialog.dismiss();
                        // 没数据就显示文本
                        text.setVisibility(View.VISIBLE);
                        // 全部隐藏
                        exchangeList.setVisibility(View.GONE);
                    }else{// 上啦或点击
                        if(type == TYPE_PULLTOREFRESH){
                            exchangeList.stopRefresh();
                            list.clear();
                            adapter.notifyDataSetChanged();
                        }
                        refreshNoneData();
                    }
                }
            };
        };
        // A dialog refresh blocks the screen with a modal progress dialog; pressing back on it
        // shuts down the executor and finishes the activity.
        if(type==TYPE_DIALOGREFRESH){//头部刷新对话框
            dialog=new AqProgressDialog(this);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        fixedThreadPool.shutdown();
                        AppManager.getAppManager().finishActivity();
                        dialog.dismiss();
                    }
                    return false;
                }
            });
            dialog.show();
        }else if(type==TYPE_CLICKTOREFRESH){// 点击刷新
            clickViewRunAnim();
        }
        // All parsing happens on the worker; any missing key makes getString throw, and the whole
        // page is reported as "no".
        fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                map1=new HashMap<String, Object>();
                try {
                    String result = Net.getJson(Constant.AllOrder_mob, "sigen",sigen,"status",statuss,"exchange_id",exchange_id);//待付款
                    // Drops the first and last characters of the response so the rest parses as
                    // one JSON object, e.g. "[{...}]" becomes "{...}". A response shorter than two
                    // characters throws and is reported as "no".
                    result=result.substring(1,result.length()-1);
                    Log.i("数据+++++++", result);
                    JSONObject jsonObject=new JSONObject(result);
                    map1.put("status", jsonObject.getString("status"));
                    jsonArray=jsonObject.getJSONArray("exchangelist");

                    // An empty exchangelist is reported as "none" rather than "ok", so the handler
                    // can show the empty or no-more state.
                    if(jsonArray.length()>0){//发送了请求，并且有数据
                        List<Map<String, Object>> reqList = new ArrayList<Map<String, Object>>();
                        JSONObject record=null;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            record=(JSONObject) jsonArray.opt(i);
                            map2=new HashMap<String, Object>();
                            map2.put("scopeimg", record.getString("scopeimg"));//产品图片
                            map2.put("paymoney", record.getString("paymoney"));//货款
                            map2.put("payintegral", record.getString("payintegral"));//积分
                            map2.put("number", record.getString("number"));//数量
                            map2.put("totalfreight", record.getString("totalfreight"));//运费
                            map2.put("gid", record.getString("gid"));
                            map2.put("id", record.getString("id"));//id
                            map2.put("mid", record.getString("mid"));// 商家mid
                            map2.put("name", record.getString("name"));//商品名称
                            map2.put("storename", record.getString("storename"));// 店铺名
                            map2.put("orderno", record.getString("orderno"));// 订单号
                            map2.put("logo", record.getString("logo"));// 商铺Logo地址
                            map2.put("pay_maney", record.getString("pay_maney"));//货款
                            map2.put("pay_integer", record.getString("pay_integer"));//积分
                            map2.put("address", record.getString("address"));//地址
                            map2.put("stock", record.getString("stock"));//库存
                            map2.put("count", record.getString("count"));// 总数
                            map2.put("type", record.getString("type"));
                            map2.put("status", record.getString("status"));//交易状态
                            // The attribute string is read only when detailId is present and is
                            // neither empty nor the literal "null"; otherwise attr is "", so the
                            // adapter shows a blank attribute line.
                            if (record.getString("detailId")!=null && !"null".equals(record.getString("detailId"))&& !"".equals(record.getString("detailId"))){
                                map2.put("attr", record.getString("attribute_str"));//产品属性
                            }else{
                                map2.put("attr", "");//产品属性
                            }
                            reqList.add(map2);
                        }
                        // Builds the rows in a local list first and swaps them in on the UI
                        // thread, so the adapter never sees a half-filled list.
                        runOnUiThread(new Runnable() {// 在主线程改列表，再由 handler 刷新
                            @Override
                            public void run() {
                                if(type == TYPE_PULLTOREFRESH || type==TYPE_DIALOGREFRESH)list.clear();
                                list.addAll(reqList);
                            }
                        });
                        Message message=new Message();
                        message.obj="ok";
                        handler1.sendMessage(message);//给handler1发消息
                    }else{//无更多数据
                        Log.i("", "已发送没有更多订单");
                        Message message = new Message();
                        message.obj = "none";
                        handler1.sendMessage(message);
                    }
                } catch (NoNetException e) {//没有网络
                    e.printStackTrace();
                    SystemClock.sleep(800);
                    Message message=new Message();
                    message.obj="no";
                    handler1.sendMessage(message);
                }catch (Exception e) {
                    e.printStackTrace();
                    Message message=new Message();
                    message.obj="no";
                    handler1.sendMessage(message);
                }
            }
        });
    }

    /*
     * 点击继续支付
     */
    private void GoOnPay() {
        // Fetches payment parameters for the order in ordernos, then passes them to requestServer.
        // Status "10000" continues the payment, "10005" toasts a system problem, and "10007" shows
        // the server's message in an OrderLostDialog. On "10000" the progress dialog stays open,
        // and requestServer's handler dismisses it.
        final Handler handler1 = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                String s=(String) msg.obj;
                if("ok".equals(s)){
                    if("10000".equals(map1.get("status"))){//在下单成功后，弹出支付渠道进行支付
                        String ORDERNUM= map1.get("out_trade_no") + "";// 订单号
                        String MONEY=map1.get("pmoney")+"";// 订单总金额
                        String RETURN_URL=map1.get("notifyurl")+"";// 后台地址
                        String RSA=map1.get("RSA_PRIVAT")+"";
                        String APP_ID=map1.get("APP_ID")+"";// 支付的APPID
                        String PAYMONEY=map1.get("pay_money")+"";//支付总金额
                        // Passes the order number, pmoney, the notify URL, the app id, the signing
                        // key field and pay_money, all read from the map1 filled by this call's
                        // worker.
                        requestServer(ORDERNUM,MONEY,RETURN_URL,APP_ID,RSA,PAYMONEY);// 向后台发请求
                    }else if("10005".equals(map1.get("status"))){
                        dialog.dismiss();
                        ToastUtil.showToast(WaitPayActivity.this.getApplicationContext(), "系统问题，请联系客服!");
                    }
                    else if("10007".equals(map1.get("status"))){
                        dialog.dismiss();
                        OrderLostDialog od = new OrderLostDialog(WaitPayActivity.this, new OrderLostDialog.SureClick() {

                            @Override
                            public void onSureClick() {
                                // Confirming the lost-order dialog reruns onResume, which reloads
                                // the first page unless a payment or the no-network panel blocks
                                // it.
                                onResume();// 重新请求更新数据
                            }
                        });
                        od.setTips(""+map1.get("message"));
                        od.show();
                    }
                }else if("no".equals(s)){
                    dialog.dismiss();
                    ToastUtil.showToast(WaitPayActivity.this.getApplicationContext(), "网络请求失败，请检查您的网络设置");
                }
            };
        };
        // The same blocking dialog as a dialog refresh; back shuts down the executor and finishes
        // the activity.
        dialog=new AqProgressDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    fixedThreadPool.shutdown();
                    AppManager.getAppManager().finishActivity();
                    dialog.dismiss();
                }
                return false;
            }
        });
        dialog.show();
        fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                map1=new HashMap<String, Object>();
                try {
                    // Sends the selected order number with clientId "03".
                    String result = Net.getJson(Constant.GoOnPay_mob, "orderno",ordernos,"clientId","03");
                    result=result.substring(1,result.length()-1);
                    JSONObject jsonObject=new JSONObject(result);
                    map1.put("status", jsonObject.getString("status"));
                    map1.put("message", jsonObject.getString("message"));
                    // For "10007" and "10005" only status and message are stored, because those
                    // responses carry no payment fields; any other status requires every payment
                    // key, or getString throws and the user sees the network-failure toast.
                    if(jsonObject.getString("status").equals("10007") || jsonObject.getString("status").equals("10005")){//判断下单是否成功
                        // 下单失败时没有支付参数
                    }else{
                        map1.put("appId", jsonObject.getString("appId"));
                        map1.put("notifyurl", jsonObject.getString("notify_url"));
                        map1.put("description", jsonObject.getString("description"));
                        map1.put("ordername", jsonObject.getString("ordername"));
                        map1.put("pmoney", jsonObject.getString("pmoney"));
                        map1.put("returnurl", jsonObject.getString("returnurl"));
                        map1.put("out_trade_no", jsonObject.getString("out_trade_no"));
                        map1.put("successurl", jsonObject.getString("successurl"));
                        map1.put("APP_ID", jsonObject.getString("APP_ID"));
                        map1.put("SELLER", jsonObject.getString("SELLER"));
                        map1.put("RSA_PRIVAT", jsonObject.getString("RSA_PRIVAT"));
                        map1.put("pay_money", jsonObject.getString("pay_money"));
                    }
                    Message message=new Message();
                    message.obj="ok";
                    handler1.sendMessage(message);

                } catch (Exception e) {
                    e.printStackTrace();
                    SystemClock.sleep(800);
                    Message message=new Message();
                    message.obj="no";
                    handler1.sendMessage(message);
                }
            }
        });
    }

    /**
     * Signs the order parameters, runs the Alipay SDK's payV2 on a new thread because it blocks
     * until the payment UI returns, and handles the result on the UI thread through mHandler.
     */
    private void alipay(String APP_ID,String ORDERNUM,String NOTIFY_URL,String PAYMONEY,String RSA_PRIVATE) {
        Handler mHandler = new Handler() {
            @SuppressWarnings("unused")
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SDK_PAY_FLAG: {
                        @SuppressWarnings("unchecked")
                        PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                        String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                        String resultStatus = payResult.getResultStatus();
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            // On result status "9000" the footer, cursor and empty text are reset
                            // as in onResume, then alipayResume reloads the first page and clears
                            // alipayFlag.
                            mClickRefresh.setVisibility(View.GONE);
                            exchange_id = "";
                            text.setVisibility(View.GONE);
                            exchangeList.setVisibility(View.VISIBLE);
                            alipayResume();
                        } else {
                            Toast.makeText(WaitPayActivity.this, "支付失败", Toast  .LENGTH_SHORT).show();
                            // Clearing the flag lets the next onResume reload the list again.
                            alipayFlag = false;
                        }
                        break;
                    }
                    case SDK_AUTH_FLAG: {
                        @SuppressWarnings("unchecked")
                        AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                        String resultStatus = authResult.getResultStatus();
                        // 判断resultStatus 为“9000”且result_code为“200”则代表授权成功
                        if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                            Toast.makeText(WaitPayActivity.this, "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();
                        } else {
                            // 其他状态值则为授权失败
                            Toast.makeText(WaitPayActivity.this, "授权失败" + String.format("authCode:%s", authResult.getAuthCode()),Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                    default:
                        break;
                }
            };
        };
        // Builds the order parameters from the app id, order number, notify URL and PAYMONEY (the
        // pay_money value), then appends the signature computed over the same map with the key
        // from the server.
        Map<String, String> params = OrderInfoUtil2_0.buildOrderParamMap(APP_ID,ORDERNUM, NOTIFY_URL, PAYMONEY);
        // 参数拼接成字符串
        String orderParam = OrderInfoUtil2_0.buildOrderParam(params);
        // RSA_PRIVATE是商户私钥
        String sign = OrderInfoUtil2_0.getSign(params, RSA_PRIVATE);
        final String orderInfo = orderParam + "&" + sign;//order_param已经包括了支付时的各种支付参数，这个参数是拿去支付用的
        // 新建任务
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(WaitPayActivity.this);// 转化为支付宝的支付类
                Map<String, String> result = alipay.payV2(orderInfo, true);// 调用支付接口
                Log.i("msp", result.toString());
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 开启一个线程
        Thread payThread = new Thread(payRunnable);
        // The result map goes to mHandler with what set to SDK_PAY_FLAG, so the SDK_PAY_FLAG case
        // handles it.
        payThread.start();
    }

    /**
     * Shuts down the executor so no queued task starts after the activity is gone; a task already
     * running still finishes and posts to its handler.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(fixedThreadPool!=null)fixedThreadPool.shutdown();
    }

    /**
     * Wires the footer click-to-load control, the pull-to-refresh list, the adapter over list, and
     * the no-network retry button.
     */
    private void initView() {
        anim = AnimationUtils.loadAnimation(this, R.anim.rotate800);
        LinearInterpolator lin=new LinearInterpolator();
        anim.setInterpolator(lin);
        // Only the footer's click area is used; its head part is hidden.
        footView.findViewById(R.id.foot_head).setVisibility(View.GONE);
        mClickRefresh = (RelativeLayout) footView.findViewById(R.id.click_view);
        mClickTV = (TextView) footView.findViewById(R.id.click_tv);
        mClickIV = (ImageView) footView.findViewById(R.id.click_iv);
        mClickRefresh.setOnClickListener(this);
        list = new ArrayList<Map<String, Object>>();
        exchangeList=(XListView) findViewById(R.id.exchangeList);
        // Pull-up loading is off, so more pages come only from clicking the footer (onClick), and
        // onLoadMore stays empty.
        exchangeList.setPullLoadEnable(false);
        exchangeList.setPullRefreshEnable(true);
        exchangeList.setXListViewListener(this);
        exchangeList.addFooterView(footView);
        text=(TextView) findViewById(R.id.text);
        adapter=new AllListAdapter(this, list);
        exchangeList.setAdapter(adapter);
        mNoNet=(View) findViewById(R.id.nonet);
        findViewById(R.id.load_again).setOnClickListener(new View.OnClickListener() {
            // 点击重新加载
            @Override
            public void onClick(View v) {
                // With no network the tap does nothing and the panel stays visible; with a network
                // it hides the panel and repeats the first-page load.
                if (!MyApplication.getInstance().checkNetworkState()) {// 当无网络时显示
                } else {// 当有网络时显示
                    mClickRefresh.setVisibility(View.GONE); // 当前页面加载前，应该先上拉加载更多入口隐藏了
                    exchange_id = "";
                    text.setVisibility(View.GONE);
                    exchangeList.setVisibility(View.VISIBLE);
                    mNoNet.setVisibility(View.GONE);
                    setData(TYPE_DIALOGREFRESH);
                }
            }
        });
    }
    /**
     * Records the payment with the server, then starts the Alipay payment if the server answers
     * "10000", or toasts the server's message otherwise. The parameters are final because the
     * worker and the handler both capture them.
     */
    private void requestServer(final String ORDERNUM, final String MONEY, final String RETURN_URL,final String APP_ID,final String RSA,final String PAYMONEY) {
        final Handler handler1 = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                // This handler dismisses the progress dialog that GoOnPay opened and left showing
                // for the "10000" case.
                if (dialog.isShowing()) dialog.dismiss();
                String s = (String) msg.obj;
                if ("ok".equals(s)) {
                    if ("10000".equals(requestStatus)) {
                        // Set before alipay starts the SDK, so the onResume that follows the
                        // return from the payment screen does not reload the list and clear the
                        // state.
                        alipayFlag = true;
                        alipay(APP_ID,ORDERNUM,RETURN_URL,PAYMONEY,RSA);
                    } else {
                        ToastUtil.showToast(WaitPayActivity.this.getApplicationContext(), requestMsg);
                    }
                } else if ("no".equals(s)) {
                    ToastUtil.showToast(WaitPayActivity.this.getApplicationContext(), "网络请求失败，请检查您的网络设置");
                }
            }

        };

        fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // MONEY here is pmoney from GoOnPay, while alipay is later given pay_money.
                    String result = Net.getJson(Constant.saveAlipayRecordTest,"pay_order", ORDERNUM,"pay_money",MONEY,"clientId","10002","describe","android","returnurl",RETURN_URL);
                    result=result.substring(1,result.length()-1);
                    Log.i("支付2：", result);
                    JSONObject jsonObject=new JSONObject(result);
                    requestStatus = jsonObject.getString("status");
                    requestMsg = jsonObject.getString("message");
                    Message message = new Message();
                    message.obj = "ok";
                    handler1.sendMessage(message);

                } catch (Exception e) {
                    e.printStackTrace();
                    SystemClock.sleep(800);
                    Message message=new Message();
                    message.obj="no";
                    handler1.sendMessage(message);
                }

            }
        });
    }

    /**
     * Confirms receipt of an order on the worker and toasts the outcome by status: "10000",
     * "10005" or "10007". A failed request shows no toast.
     */
    private void sendRequire(String orderno) {
        list1 = new ArrayList<>();
        final Handler handler1 = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                String s = (String) msg.obj;
                if ("ok".equals(s)) {
                    // list1 is replaced on each call and holds the single result map that the
                    // worker adds before it sends "ok".
                    String status= (String) list1.get(0).get("status");
                    String s1= (String) list1.get(0).get("message");
                    if("10000".equals(status)){
                        Toast.makeText(WaitPayActivity.this.getApplicationContext(), "确认收货成功",Toast.LENGTH_LONG).show();
                    }else if("10005".equals(status)){
                        Toast.makeText(WaitPayActivity.this.getApplicationContext(), "系统问题，请联系客服！",Toast.LENGTH_LONG).show();
                    }else if("10007".equals(status)){
                        Toast.makeText(WaitPayActivity.this.getApplicationContext(), "验签值错误！",Toast.LENGTH_LONG).show();
                    }
                }

                return;
            }
        };
        final String ordernos = orderno;
        fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                map = new HashMap<String, Object>();
                try {
                    String result1 = Net.getJson(Constant.surereceipt_url, "sigen", sigen, "orderno", ordernos);// 确认收货
                    result1=result1.substring(1,result1.length()-1);
                    Log.i("交易数据", result1);
                    JSONObject jsonObject1=new JSONObject(result1);
                    map.put("status", jsonObject1.getString("status"));
                    map.put("message", jsonObject1.getString("message"));
                    list1.add(map);
                    Message message = new Message();
                    message.obj="ok";
                    handler1.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.obj="no";
                    handler1.sendMessage(message);
                }
            }
        });
    }

    /*
     *下拉刷新
     */
    @Override
    public void onRefresh() {
        // A pull refresh starts again from the first page, and its result replaces list.
        exchange_id = "";
        setData(TYPE_PULLTOREFRESH);
    }

    /**
     * Stays empty because pull-up loading is disabled in initView.
     */
    @Override
    public void onLoadMore() {
    }
    /*
     * 刷新
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.click_view:
                // Disabling the footer until the page arrives stops repeated clicks from queuing
                // duplicate requests; resetClickMore or refreshNoneData decides later whether it
                // becomes clickable again.
                mClickRefresh.setClickable(false);
                // Sends the last loaded row's id as the cursor, so the result is appended after
                // the rows already shown.
                exchange_id = id+"";
                setData(TYPE_CLICKTOREFRESH);
                break;
        }
    }

    /*
     * 没有数据
     */
    private void refreshNoneData() {
        // Puts the footer into a final no-more-data state: not clickable, dark text, and the
        // spinning icon stopped and hidden.
        mClickRefresh.setClickable(false);
        mClickTV.setText("暂无更多数据");
        mClickTV.setTextColor(getResources().getColor(R.color.text_dg));
        mClickIV.setVisibility(View.INVISIBLE);
        mClickIV.clearAnimation();
    }

    /*
     * 视图运动
     */
    @SuppressLint("ResourceAsColor")
    private void clickViewRunAnim() {
        // Shows the footer with loading text and starts the rotation loaded in initView; the
        // result handler stops it.
        mClickRefresh.setVisibility(View.VISIBLE);
        mClickTV.setText("玩命加载中...");
        mClickTV.setTextColor(getResources().getColor(R.color.text_dg));
        if (anim != null) {
            mClickIV.startAnimation(anim);
        }
    }
    /*
     * 点击加载更多重置
     */
    @SuppressLint("ResourceAsColor")
    private void resetClickMore() {
        // The footer stays clickable only when the row count is a multiple of 12. For example, 24
        // rows give "点击加载更多", while 17 rows give no more data. An empty list also counts, because
        // 0 % 12 is 0.
        if(list.size()%12==0){
            mClickRefresh.setClickable(true);
            mClickTV.setText("点击加载更多");
            mClickTV.setTextColor(getResources().getColor(R.color.text_lb));
        }else{
            mClickRefresh.setClickable(false);
            mClickTV.setText("暂无更多数据");
            mClickTV.setTextColor(getResources().getColor(R.color.text_dg));
        }
        mClickIV.setVisibility(View.INVISIBLE);
        mClickIV.clearAnimation();
    }

    /**
     * Back opens MyOrdersActivity with op "5" when Constant.jjjj is "1"; in both cases back
     * returns false and does not call super, while other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回键时，按标记跳转到订单界面
            if(Constant.jjjj.equals("1")){
                Intent i=new Intent();
                i.setClass(WaitPayActivity.this,MyOrdersActivity.class);
                i.putExtra("op", "5");
                startActivity(i);
            }
            ret = false;
        }else{
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    /*
     *用于支付宝支付完成后刷新页面
     */
    private void alipayResume() {
        // Reloads the first page after a successful payment with a blocking dialog, always
        // replacing list. It is the same request as a dialog refresh in setData, except that its
        // handler clears alipayFlag whatever the outcome.
        final Handler handler1 = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                // Cleared first so that every outcome lets onResume reload again.
                alipayFlag = false;
                String s = (String) msg.obj;
                mClickRefresh.setVisibility(View.VISIBLE);
                if ("ok".equals(s)) {
                    adapter.notifyDataSetChanged();
                    if (list.size() > 0) {// 判断list中是否有元素
                        Map<String, Object> map = list.get(list.size() - 1);
                        id = Integer.parseInt("" + map.get("id"));
                        Log.i("id", id + "");
                    }
                    dialog.dismiss();
                    resetClickMore();
                } else if ("no".equals(s)) {
                    // A failure here shows the no-network panel, so later onResume calls wait for
                    // load_again.
                    exchangeList.setVisibility(View.GONE);
                    mNoNet.setVisibility(View.VISIBLE);
                    dialog.dismiss();
                    resetClickMore();
                }else if("none".equals(s)){
                    // On an empty result the footer keeps the state it had before, unlike the "ok"
                    // and "no" branches, which call resetClickMore.
                    dialog.dismiss();
                    // 没数据就显示文本
                    text.setVisibility(View.VISIBLE);
                    // 全部隐藏
                    exchangeList.setVisibility(View.GONE);
                }
            };
        };
        dialog=new AqProgressDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    fixedThreadPool.shutdown();
                    AppManager.getAppManager().finishActivity();
                    dialog.dismiss();
                }
                return false;
            }
        });
        dialog.show();
        // Uses the exchange_id that the SDK_PAY_FLAG handler reset to "", so this request always
        // asks for the first page.
        fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                map1=new HashMap<String, Object>();
                try {
                    String result = Net.getJson(Constant.AllOrder_mob, "sigen",sigen,"status",statuss,"exchange_id",exchange_id);//待付款
                    result=result.substring(1,result.length()-1);
                    Log.i("数据+++++++", result);
                    JSONObject jsonObject=new JSONObject(result);
                    map1.put("status", jsonObject.getString("status"));
                    jsonArray=jsonObject.getJSONArray("exchangelist");

                    if(jsonArray.length()>0){//发送了请求，并且有数据
                        List<Map<String, Object>> reqList = new ArrayList<Map<String, Object>>();
                        JSONObject record=null;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            record=(JSONObject) jsonArray.opt(i);
                            map2=new HashMap<String, Object>();
                            map2.put("scopeimg", record.getString("scopeimg"));//产品图片
                            map2.put("paymoney", record.getString("paymoney"));//货款
                            map2.put("payintegral", record.getString("payintegral"));//积分
                            map2.put("number", record.getString("number"));//数量
                            map2.put("totalfreight", record.getString("totalfreight"));//运费
                            map2.put("gid", record.getString("gid"));
                            map2.put("id", record.getString("id"));//id
                            map2.put("mid", record.getString("mid"));// 商家mid
                            map2.put("name", record.getString("name"));//商品名称
                            map2.put("storename", record.getString("storename"));// 店铺名
                            map2.put("orderno", record.getString("orderno"));// 订单号
                            map2.put("logo", record.getString("logo"));// 商铺Logo地址
                            map2.put("pay_maney", record.getString("pay_maney"));//货款
                            map2.put("pay_integer", record.getString("pay_integer"));//积分
                            map2.put("address", record.getString("address"));//地址
                            map2.put("stock", record.getString("stock"));//库存
                            map2.put("count", record.getString("count"));// 总数
                            map2.put("type", record.getString("type"));
                            map2.put("status", record.getString("status"));//交易状态
                            if (record.getString("detailId")!=null && !"null".equals(record.getString("detailId"))&& !"".equals(record.getString("detailId"))){
                                map2.put("attr", record.getString("attribute_str"));//产品属性
                            }else{
                                map2.put("attr", "");//产品属性
                            }
                            reqList.add(map2);
                        }
                        runOnUiThread(new Runnable() {// 在主线程改列表，再由 handler 刷新
                            @Override
                            public void run() {
                                list.clear();
                                list.addAll(reqList);
                            }
                        });
                        Message message=new Message();
                        message.obj="ok";
                        handler1.sendMessage(message);//给handler1发消息
                    }else{//无更多数据
                        Log.i("", "已发送没有更多订单");
                        Message message = new Message();
                        message.obj = "none";
                        handler1.sendMessage(message);
                    }
                } catch (NoNetException e) {//没有网络
                    e.printStackTrace();
                    SystemClock.sleep(800);
                    Message message=new Message();
                    message.obj="no";
                    handler1.sendMessage(message);
                }catch (Exception e) {
                    e.printStackTrace();
                    Message message=new Message();
                    message.obj="no";
                    handler1.sendMessage(message);
                }
            }
        });
    }

    // 订单列表适配器
    class AllListAdapter extends BaseAdapter {
        /**
         * Renders each order map from the list shared with the activity and starts continue-pay
         * from its row. Images load through AsyncLoader.
         */
        private LayoutInflater inflater = null;
        private List<Map<String, Object>> data;
        private Context context;
        private AsyncLoader loader;

        public AllListAdapter(Context context, List<Map<String, Object>> data) {
            this.context = context;
            // Stores a reference to the activity's list rather than a copy, so getCount follows
            // every change the activity makes.
            this.data = data;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            loader = new AsyncLoader(WaitPayActivity.this);// 图片加载器
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        /**
         * Rows have no stable ids; only positions are used.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses the row view through a ViewHolder kept in the view's tag, then sets the text,
         * prices, status label, buttons and images from the map at position. The click listeners
         * read list at click time, so they always use the row shown at that position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.waitpay_item, null);
                holder = new ViewHolder();
                holder.mPro=(TextView) convertView.findViewById(R.id.shop_pro);
                holder.surereceipt=(TextView) convertView.findViewById(R.id.surereceipt);
                holder.goonpay=(TextView) convertView.findViewById(R.id.goonpay);
                holder.sureshouhuo=(TextView) convertView.findViewById(R.id.sureshouhuo);
                holder.pic=(ImageView) convertView.findViewById(R.id.pic);
                holder.imageView1=(ImageView) convertView.findViewById(R.id.imageView1);
                holder.shopName=(TextView) convertView.findViewById(R.id.shopName);
                holder.message=(TextView) convertView.findViewById(R.id.message);// 商品名称
                holder.price=(TextView) convertView.findViewById(R.id.price);
                holder.num=(TextView) convertView.findViewById(R.id.num);
                holder.rl1=(RelativeLayout) convertView.findViewById(R.id.rl1);
                holder.count=(TextView) convertView.findViewById(R.id.count);
                holder.pay=(TextView) convertView.findViewById(R.id.pay);
                holder.type=(TextView) convertView.findViewById(R.id.type);
                holder.yunfei=(TextView) convertView.findViewById(R.id.yunfei);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Tapping the row opens WaitPayDetailActivity with the store name, status, order
            // number and logo.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent();
                    intent.setClass(WaitPayActivity.this, WaitPayDetailActivity.class);
                    intent.putExtra("storename",(String)list.get(position).get("storename"));
                    intent.putExtra("status",(String)list.get(position).get("status"));
                    intent.putExtra("orderno",(String)list.get(position).get("orderno"));
                    intent.putExtra("logo",(String)list.get(position).get("logo"));// 商家图标
                    startActivity(intent);
                }
            });
            final int positions=position;
            holder.shopName.setText((String) list.get(position).get("storename"));
            holder.message.setText(((String) list.get(position).get("name")));// 商品名称
             /*
             * 代付款的价格页面显示总金额
             * */
            double pay_maney= Double.parseDouble(list.get(position).get("pay_maney")+"");
            // Each amount is formatted to two decimals before the zero checks, so "0" and "0.0"
            // both become "0.00". The unit price and the total each show points only when the
            // money part is zero, money only when the points part is zero, and both otherwise. For
            // example, pay_maney "12.5" and pay_integer "0" give the currency sign followed by
            // 12.50. When both are zero the first branch wins and the label reads "0.00 积分".
            String pay_maney1= String.format("%.2f", pay_maney);//保留两位小数
            double pay_integer= Double.parseDouble(list.get(position).get("pay_integer")+"");
            String pay_integer1=String.format("%.2f", pay_integer);
            double paymoney= Double.parseDouble(list.get(position).get("paymoney")+"");
            String paymoney11= String.format("%.2f", paymoney);//保留两位小数
            double payintegral= Double.parseDouble(list.get(position).get("payintegral")+"");
            String payintegral11 =String.format("%.2f", payintegral);
            // 单价
            if("0.00".equals(pay_maney1)){
                holder.price.setText(pay_integer1+" 积分");
            }else if("0.00".equals(pay_integer1)){
                holder.price.setText("\uffe5"+pay_maney1);
            }else {
                holder.price.setText("\uffe5"+pay_maney1+" + "+pay_integer1+" 积分");
            }
            // 总价
            if("0.00".equals(paymoney11)){
                holder.pay.setText(payintegral11+" 积分");
            }else if("0.00".equals(payintegral11)){
                holder.pay.setText("\uffe5"+paymoney11);
            }else {
                holder.pay.setText("\uffe5"+paymoney11+" + "+payintegral11+" 积分");
            }
            holder.num.setText("x "+data.get(position).get("number"));
            // The store area opens MerchantDetailActivity with the merchant id mid.
            holder.rl1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i=new Intent(WaitPayActivity.this,MerchantDetailActivity.class);
                    i.putExtra("id",list.get(position).get("mid")+"");
                    startActivity(i);
                }
            });
            // Status decides the label and which buttons are made visible: "1" shows both receipt
            // buttons, "0" shows one of them, "2" shows none, and "7" shows continue pay.
            if("1".equals(list.get(position).get("status")+"")){//表示已发货待收货
                holder.type.setText("待收货");
                holder.sureshouhuo.setVisibility(View.VISIBLE);
                holder.sureshouhuo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                holder.surereceipt.setVisibility(View.VISIBLE);
                holder.surereceipt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                    }
                });

            }else if("0".equals(list.get(position).get("status")+"")){
                holder.type.setText("待发货");
                holder.surereceipt.setVisibility(View.VISIBLE);
            }else if("2".equals(list.get(position).get("status")+"")){
                holder.type.setText("交易成功");
            }else if("7".equals(list.get(position).get("status")+"")){//表示待付款
                holder.type.setText("待付款");
                holder.goonpay.setVisibility(View.VISIBLE);
                // positions is captured here, so a tap stores that row's order number in ordernos
                // before GoOnPay reads it.
                holder.goonpay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ordernos=(String) list.get(positions).get("orderno");
                        GoOnPay();//点击继续支付的操作
                    }
                });
            }
            // The item count and the freight line come from number and totalfreight; totalfreight
            // is also formatted to two decimals.
            holder.count.setText("共"+list.get(position).get("number")+"件商品");
            int count=Integer.valueOf((String) list.get(position).get("number"));//商品数量
            double totalfreight= Double.parseDouble(list.get(position).get("totalfreight")+"");
            String totalfreight11= String.format("%.2f", totalfreight);
            holder.yunfei.setText("(含运费\u00a5"+totalfreight11+")");

            // Both images are requested by URL from the row map: the product picture and the store
            // logo.
            loader.displayImage((String) list.get(position).get("scopeimg"), holder.pic);// 商品图
            loader.displayImage((String) list.get(position).get("logo"), holder.imageView1);// 店铺图
            holder.mPro.setVisibility(View.VISIBLE);
            // attr is "" when the record had no detailId, which leaves the line visible but empty.
            holder.mPro.setText(list.get(position).get("attr") +"");//总属性值
            return convertView;
        }

        /**
         * Holds the row's subviews so getView looks them up only when it inflates a new row.
         */
        private class ViewHolder {
            TextView shopName,mPro,yunfei, message, num, price, count,type,pay;
            TextView surereceipt,goonpay,sureshouhuo;
            ImageView pic,imageView1;
            private RelativeLayout rl1;
        }

    }
}
