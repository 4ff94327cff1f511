/*
 * Shows the orders the server returns for status "2". Each load runs on a single-thread executor
 * and reports back to the UI through a Handler. setData starts a load in one of three modes:
 * dialog, footer tap or pull refresh. The reply string ("ok", "no" or "none") then decides which
 * views show and how the footer resets. After each successful load, the last row's "id" is kept
 * and sent as exchange_id on the next footer tap. The shared list is changed only on the main
 * thread and is read by AllListAdapter, whose rows open detail screens.
 */
package com.calvobex.jmsht.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvobex.jmsht.AppException;
import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.MyApplication;
import com.calvobex.jmsht.exception.NoNetException;
import com.calvobex.jmsht.util.AsyncLoader;
import com.calvobex.jmsht.util.Net;
import com.calvobex.jmsht.util.ToastUtil;
import com.calvobex.jmsht.view.AqProgressDialog;
import com.calvobex.jmsht.view.xlistview.XListView;
import com.calvobex.jmsht.view.xlistview.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 交易成功的订单列表
 */
public class TradeSucceedActivity extends Activity implements IXListViewListener, OnClickListener {
    protected static final String TAG = "交易成功";
    /**
     * One worker thread, so jobs from setData and sendRequire run one at a time in the order they
     * are submitted. It is shut down in onDestroy and by the back key on the loading dialog; after
     * that, execute throws RejectedExecutionException.
     */
    private ExecutorService fixedThreadPool;
    /**
     * Copied from Constant once in onCreate, so a later change to Constant.sigen is not seen by
     * this activity.
     */
    private String sigen;
    /**
     * Replaced on each sendRequire call; its worker adds one map and the handler reads index 0.
     */
    private ArrayList<Map<String, Object>> list1;
    private HashMap<String, Object> map;

    private LayoutInflater inflater;
    /**
     * The same list object is handed to AllListAdapter, so changing it and then calling
     * notifyDataSetChanged is how rows are refreshed.
     */
    private List<Map<String, Object>> list;
    private ImageView mClickIV;
    private TextView mClickTV;
    private RelativeLayout mClickRefresh;
    private View footView;
    /**
     * Empty for a first page or a refresh; set to the last row's id only when the footer is
     * tapped.
     */
    private String exchange_id = "";
    /**
     * Updated only after an "ok" reply with rows; a "no" or "none" reply leaves the previous
     * value.
     */
    private int id = 0;
    private Animation anim;

    /**
     * Load modes passed to setData; each one picks its own progress view and its own error
     * handling in the handler.
     */
    private static final int TYPE_DIALOGREFRESH = 0;
    private static final int TYPE_CLICKTOREFRESH = 1;
    private static final int TYPE_PULLTOREFRESH = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(1);
        setContentView(R.layout.activity_allorder);
        /* 注册异常崩溃处理器 */
        Thread.setDefaultUncaughtExceptionHandler(AppException
                .getAppExceptionHandler());
        // Registers with AppManager; the loading dialog's back key later calls AppManager's
        // finishActivity.
        AppManager.getAppManager().addActivity(this);
        fixedThreadPool = Executors.newFixedThreadPool(1);
        inflater = LayoutInflater.from(this);
        // Inflated before initView runs, because initView looks up the footer's children and
        // attaches the footer to the list.
        footView = inflater.inflate(R.layout.merchantdetail_footview, null);
        sigen = Constant.sigen;


        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and whenever the activity returns to the front, so the first page is
        // reloaded each time. While the no-network panel is visible nothing loads, and only its
        // retry button can start a load.
        if (!TradeSucceedActivity.this.isFinishing()&&mNoNet.getVisibility() != View.VISIBLE) {
            mClickRefresh.setVisibility(View.GONE);
            // An empty exchange_id makes the request start from the beginning instead of
            // continuing after the last row.
            exchange_id = "";
            text.setVisibility(View.GONE);
            exchangeList.setVisibility(View.VISIBLE);
            setData(TYPE_DIALOGREFRESH);
        }
    }

    private ProgressDialog dialog;

    /**
     * Shows the progress view for the chosen mode, then queues the request on the worker. The
     * worker parses rows and sends "ok", "none" or "no" to a handler built here, which updates the
     * views on the main thread.
     */
    private void setData(final int type) {
        // Created on the main thread, so handleMessage runs on the main thread and may touch views
        // and the list.
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                String s = (String) msg.obj;
                // The footer becomes visible after every reply, including the first one.
                mClickRefresh.setVisibility(View.VISIBLE);
                if ("ok".equals(s)) {
                    adapter.notifyDataSetChanged();
                    // Keeps the last row's id as the continuation point. Example: if rows have ids
                    // 40 down to 29, id becomes 29, and the next footer tap sends exchange_id
                    // "29". The value must be integer text, since parseInt runs on it here.
                    if (list.size() > 0) {
                        Map map = (Map) list.get(list.size() - 1);
                        id = Integer.parseInt("" + map.get("id"));
                        Log.i("id", id + "");
                    }

                    // The dialog exists only in dialog mode, so only that mode dismisses it.
                    if (type == TradeSucceedActivity.TYPE_DIALOGREFRESH) {
                        dialog.dismiss();
                    } else if (type == TradeSucceedActivity.TYPE_PULLTOREFRESH) {
                        exchangeList.stopRefresh();
                    }
                    // Decides from the new list size whether the footer offers another page.
                    resetClickMore();
                } else if ("no".equals(s)) {
                    // On the first load a failure swaps the list for the no-network panel; in the
                    // other modes the rows stay and only a toast is shown.
                    if (type == TradeSucceedActivity.TYPE_DIALOGREFRESH) {
                        exchangeList.setVisibility(View.GONE);
                        mNoNet.setVisibility(View.VISIBLE);
                        dialog.dismiss();
                    } else if (type == TradeSucceedActivity.TYPE_PULLTOREFRESH) {
                        exchangeList.stopRefresh();
                        ToastUtil.showToast(getApplicationContext(),
                                "网络请求失败，请检查您的网络设置");
                    } else if (type == TradeSucceedActivity.TYPE_CLICKTOREFRESH) {
                        ToastUtil.showToast(getApplicationContext(),
                                "网络请求失败，请检查您的网络设置");
                    }

                    resetClickMore();
                } else if ("none".equals(s)) {
                    // On the first load, "none" swaps the list for the empty-state text. A pull
                    // refresh empties the list; a footer load keeps it. Both switch the footer to
                    // "no more data".
                    if (type == TradeSucceedActivity.TYPE_DIALOGREFRESH) {
                        dialog.dismiss();
                        text.setVisibility(View.VISIBLE);
                        exchangeList.setVisibility(View.GONE);
                    } else {
                        if (type == TradeSucceedActivity.TYPE_PULLTOREFRESH) {
                            exchangeList.stopRefresh();
                            list.clear();
                            adapter.notifyDataSetChanged();
                        }
                        refreshNoneData();
                    }
                }
            }
        };
        // The dialog is shown before the job is queued, so it is already up while the request
        // runs.
        if (type == TradeSucceedActivity.TYPE_DIALOGREFRESH) {
            dialog = new AqProgressDialog(TradeSucceedActivity.this);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnKeyListener(new OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // A single back press on the dialog stops the worker and finishes the activity
                    // through AppManager. Returning false leaves the key unconsumed for the
                    // dialog's own handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK
                            && event.getRepeatCount() == 0) {// 判断是否点击了返回键并只触发一次
                        fixedThreadPool.shutdown();
                        AppManager.getAppManager().finishActivity();

                        dialog.dismiss();
                    }
                    return false;
                }
            });
            dialog.show();
        } else if (type == TradeSucceedActivity.TYPE_CLICKTOREFRESH) {
            // Starts the footer spinner; resetClickMore or refreshNoneData clears it when the
            // reply arrives.
            clickViewRunAnim();
        }

        fixedThreadPool.execute(new Runnable() {

            @Override
            public void run() {
                map1 = new HashMap<String, Object>();
                // The same value the adapter labels 交易成功, sent as the status filter.
                String status = "2";
                try {
                    String result = null;

                    // Arguments after the URL come as name/value pairs: sigen, status and
                    // exchange_id.
                    result = Net.getJson(Constant.AllOrder_mob,

                            "sigen", sigen, "status", status, "exchange_id",
                            exchange_id);


                    // The body is parsed only after dropping its first and last characters, so the
                    // response must wrap one JSON object in exactly one extra character on each
                    // side. A result shorter than two characters throws here and lands in the
                    // generic catch, which logs and posts "no".
                    result = result.substring(1, result.length() - 1);
                    Log.i("数据+++++++", result);
                    JSONObject jsonObject = new JSONObject(result);
                    map1.put("status", jsonObject.getString("status"));

                    // getJSONArray throws if "exchangelist" is missing or is not an array, which
                    // ends in the generic catch and a "no" reply.
                    jsonArray = jsonObject.getJSONArray("exchangelist");
                    // An empty array becomes "none", which turns off the footer instead of adding
                    // rows.
                    if (jsonArray.length() > 0) {
                        List<Map<String, Object>> reqList = new ArrayList<Map<String, Object>>();
                        JSONObject jsonObject2 = null;
                        // Each field is copied as a string with getString, which throws if the key
                        // is missing, so one incomplete row turns the whole page into "no".
                        for (int i1 = 0; i1 < jsonArray.length(); i1++) {
                            jsonObject2 = (JSONObject) jsonArray.opt(i1);
                            map2 = new HashMap<String, Object>();
                            map2.put("id", jsonObject2.getString("id"));
                            map2.put("orderno", jsonObject2.getString("orderno"));
                            map2.put("scopeimg", jsonObject2.getString("scopeimg"));
                            map2.put("paymoney", jsonObject2.getString("paymoney"));
                            map2.put("payintegral", jsonObject2.getString("payintegral"));
                            map2.put("number", jsonObject2.getString("number"));
                            map2.put("totalfreight", jsonObject2.getString("totalfreight"));
                            map2.put("gid", jsonObject2.getString("gid"));
                            map2.put("logo", jsonObject2.getString("logo"));
                            map2.put("mid", jsonObject2.getString("mid"));
                            map2.put("name", jsonObject2.getString("name"));
                            map2.put("storename", jsonObject2.getString("storename"));
                            // org.json's getString returns the text "null" for a JSON null. It is
                            // replaced with "0.00" so the adapter's parseDouble works and the
                            // price rule treats the value as zero.
                            if ("null".equals(jsonObject2.getString("pay_maney"))) {
                                map2.put("pay_maney", "0.00");
                            } else {
                                map2.put("pay_maney", jsonObject2.getString("pay_maney"));
                            }

                            if ("null".equals(jsonObject2.getString("pay_integer"))) {
                                map2.put("pay_integer", "0.00");
                            } else {
                                map2.put("pay_integer", jsonObject2.getString("pay_integer"));
                            }
                            map2.put("status", jsonObject2.getString("status"));
                            // 判断有没有属性
                            if (jsonObject2.getString("detailId") != null &&
                                    !"null".equals(jsonObject2.getString("detailId")) &&
                                    !"".equals(jsonObject2.getString("detailId"))) {
                                map2.put("attr", jsonObject2.getString("attribute_str"));
                            } else {
                                map2.put("attr", "");
                            }

                            reqList.add(map2);
                        }
                        // The list is changed on the main thread. This runnable is queued on the
                        // main looper before the "ok" message below, so handleMessage already sees
                        // the new rows when it notifies the adapter and reads the last id.
                        runOnUiThread(new Runnable() {// 在主线程改列表，再由 handler 刷新
                            @Override
                            public void run() {
                                // First loads and refreshes replace the list; footer loads
                                // (TYPE_CLICKTOREFRESH) append after the rows already shown.
                                if (type == TradeSucceedActivity.TYPE_PULLTOREFRESH
                                        || type == TradeSucceedActivity.TYPE_DIALOGREFRESH) {
                                    list.clear();
                                }
                                list.addAll(reqList);
                            }
                        });

                        Message msg = new Message();
                        msg.obj = "ok";
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.obj = "none";
                        handler.sendMessage(msg);
                    }

                } catch (NoNetException e) {
                    e.printStackTrace();
                    // A missing network waits 800 ms before the "no" reply; other failures reply
                    // at once.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the worker from taking new jobs; a job already running still posts to its handler
        // afterward.
        if (fixedThreadPool != null) {
            fixedThreadPool.shutdown();
        }

    }

    private XListView exchangeList;
    private AllListAdapter adapter;
    private JSONArray jsonArray;
    private HashMap<String, Object> map2;
    private HashMap<String, Object> map1;
    private TextView text;
    private View mNoNet;

    /**
     * Connects the footer, list, adapter and retry button; this must run before onResume triggers
     * the first setData.
     */
    private void initView() {
        anim = AnimationUtils.loadAnimation(TradeSucceedActivity.this,
                R.anim.rotate800);
        LinearInterpolator lin = new LinearInterpolator();
        // A linear interpolator gives the footer icon a steady spin instead of easing in and out.
        anim.setInterpolator(lin);
        // Only the footer's click area is used; its head part stays hidden.
        footView.findViewById(R.id.foot_head).setVisibility(View.GONE);
        mClickRefresh = (RelativeLayout) footView
                .findViewById(R.id.click_view);
        mClickTV = (TextView) footView.findViewById(R.id.click_tv);
        mClickIV = (ImageView) footView.findViewById(R.id.click_iv);
        mClickRefresh.setOnClickListener(TradeSucceedActivity.this);
        list = new ArrayList<Map<String, Object>>();
        exchangeList = (XListView) findViewById(R.id.exchangeList);
        // Pull-up loading is off, so further pages come only from tapping the footer, and
        // onLoadMore is never needed.
        exchangeList.setPullLoadEnable(false);
        exchangeList.setPullRefreshEnable(true);
        exchangeList.setXListViewListener(this);
        exchangeList.addFooterView(footView);
        text = (TextView) findViewById(R.id.text);

        adapter = new AllListAdapter(TradeSucceedActivity.this, list);

        exchangeList.setAdapter(adapter);

        mNoNet = findViewById(R.id.nonet);
        // The retry button resets the screen to a fresh first load, but only when
        // checkNetworkState passes; otherwise the tap does nothing.
        findViewById(R.id.load_again).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (MyApplication.getInstance()
                                .checkNetworkState()) {
                            mClickRefresh.setVisibility(View.GONE);
                            exchange_id = "";
                            text.setVisibility(View.GONE);
                            exchangeList.setVisibility(View.VISIBLE);
                            mNoNet.setVisibility(View.GONE);
                            setData(TradeSucceedActivity.TYPE_DIALOGREFRESH);
                        }
                    }
                });
    }

    /**
     * Builds one row per order map. getCount reads data, while getView mostly reads the outer
     * list; both are the same object because initView passes list in.
     */
    class AllListAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        private List<Map<String, Object>> data;
        private Context context;
        private AsyncLoader loader;

        public AllListAdapter(Context context, List<Map<String, Object>> data) {
            super();
            this.context = context;
            this.data = data;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            loader = new AsyncLoader(TradeSucceedActivity.this);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so nothing may rely on item ids to tell rows apart.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // The view holder is created once per inflated row and then reused through the tag
            // when the list recycles a view.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.waitpay_item2, null);
                holder = new ViewHolder();
                holder.mPro = (TextView) convertView.findViewById(R.id.shop_pro);
                holder.pic = (ImageView) convertView.findViewById(R.id.pic);
                holder.imageView1 = (ImageView) convertView
                        .findViewById(R.id.imageView1);
                holder.shopName = (TextView) convertView
                        .findViewById(R.id.shopName);
                holder.message = (TextView) convertView
                        .findViewById(R.id.message);
                holder.price = (TextView) convertView.findViewById(R.id.price);
                holder.num = (TextView) convertView.findViewById(R.id.num);
                holder.rl1 = (RelativeLayout) convertView.findViewById(R.id.rl1);
                holder.count = (TextView) convertView.findViewById(R.id.count);
                holder.pay = (TextView) convertView.findViewById(R.id.pay);
                holder.type = (TextView) convertView.findViewById(R.id.type);
                holder.yunfei = (TextView) convertView
                        .findViewById(R.id.yunfei);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Listeners are set on every bind so they capture the current position. They read the
            // list when tapped, not when bound.
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent kk = new Intent();
                    kk.setClass(TradeSucceedActivity.this,
                            TradeSucceedDetailActivity.class);

                    // The detail screen gets the store name, order number, logo and status as
                    // string extras.
                    kk.putExtra("storename", (String) list.get(position)
                            .get("storename"));

                    kk.putExtra("orderno", (String) list.get(position)
                            .get("orderno"));

                    kk.putExtra("logo",
                            (String) list.get(position).get("logo"));
                    kk.putExtra("status",
                            (String) list.get(position).get("status"));
                    startActivity(kk);
                }
            });
            holder.rl1.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(TradeSucceedActivity.this,
                            MerchantDetailActivity.class);
                    // mid is turned into a string and passed as the merchant's "id" extra.
                    intent.putExtra("id", list.get(position).get("mid") + "");
                    startActivity(intent);
                }
            });

            holder.shopName.setText((CharSequence) list.get(position).get(
                    "storename"));
            holder.message.setText((CharSequence) list.get(position).get("name"));
            // The amounts are parsed from their stored text, so each one must be numeric or
            // "0.00". Formatting to two places is what makes the "0.00" checks below match.
            double paymoney = Double.parseDouble((list.get(position).get(
                    "paymoney") + ""));
            String paymoney1 = String.format("%.2f", paymoney);
            double payintegral = Double.parseDouble((list.get(position).get(
                    "payintegral") + ""));
            String payintegral1 = String.format("%.2f", payintegral);

            double pay_maney = Double.parseDouble((list.get(position).get(
                    "pay_maney") + ""));
            String pay_maney1 = String.format("%.2f", pay_maney);
            double pay_integer = Double.parseDouble((list.get(position).get(
                    "pay_integer") + ""));
            String pay_integer1 = String.format("%.2f", pay_integer);

            // Chooses how the unit price shows. Example: pay_maney "12.5" and pay_integer "0.00"
            // give "￥12.50". If both are non-zero, both parts show, joined by "+". If both are
            // zero, the first branch gives "0.00 积分".
            if ("0.00".equals(pay_maney1)) {
                holder.price.setText(pay_integer1 + " 积分");
            } else if ("0.00".equals(pay_integer1)) {
                holder.price.setText("￥" + pay_maney1);
            } else {
                holder.price.setText("￥" + pay_maney1 + " + " + pay_integer1
                        + " 积分");
            }

            holder.num.setText("x " + data.get(position).get("number"));
            // Statuses other than "1", "0", "2" and "7" leave whatever text a recycled view last
            // had.
            if("1".equals(list.get(position).get("status") + "")){
                        holder.type.setText("待收货");
                    }else if("0".equals(list.get(position).get("status") + "")){
                        holder.type.setText("待发货");
                    }else if("2".equals(list.get(position).get("status") + "")){
                        holder.type.setText("交易成功");
                    }else if("7".equals(list.get(position).get("status") + "")){
                        holder.type.setText("待付款");
                    }
            holder.count.setText("共" + list.get(position).get("number")
                    + "件商品");
            Integer.valueOf((String) list.get(position).get(
                    "number"));

            // Same display rule as the unit price, applied to the order totals paymoney and
            // payintegral.
            if ("0.00".equals(paymoney1)) {
                holder.pay.setText(payintegral1 + " 积分");
            } else if ("0.00".equals(payintegral1)) {
                holder.pay.setText("￥" + paymoney1);
            } else {
                holder.pay.setText("￥" + paymoney1 + " + " + payintegral1
                        + " 积分");
            }
            double totalfreight = Double.parseDouble((list.get(position).get(
                    "totalfreight") + ""));
            // 保留两位小数
            String totalfreight1 = String.format("%.2f", totalfreight);
            // Freight is shown after the total, also with two decimals, e.g. "5" becomes
            // "(含运费¥5.00)".
            holder.yunfei.setText("(含运费¥" + totalfreight1 + ")");
            // AsyncLoader fills the product image and the store logo from the URLs stored for this
            // row.
            loader.displayImage(
                    (String) list.get(position).get("scopeimg"), holder.pic);
            loader.displayImage(
                    (String) list.get(position).get("logo"), holder.imageView1);
            // 展示属性，无属性时为空
            holder.mPro.setVisibility(View.VISIBLE);
            // attr is empty when the order has no detailId, so the line stays visible but blank.
            holder.mPro.setText(list.get(position).get("attr") +"");
            return convertView;
        }

        private class ViewHolder {
            ImageView pic;
            TextView mPro;
            TextView shopName;
            TextView message;
            TextView price;
            TextView num;
            RelativeLayout rl1;
            ImageView imageView1;
            TextView count;
            TextView pay;
            TextView type;
            TextView yunfei;
        }

    }

    /**
     * Sends a receipt confirmation for one order on the same worker queue as the list loads. A
     * toast appears only for the three status codes below; a "no" reply or any other code shows
     * nothing.
     */
    private void sendRequire(String orderno) {
        list1 = new ArrayList<Map<String, Object>>();
        final Handler handler1 = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String s = (String) msg.obj;
                if ("ok".equals(s)) {

                    // Reads the single map the worker added before it sent "ok".
                    String status = (String) list1.get(0).get("status");
                    String s1 = (String) list1.get(0).get("message");
                    if ("10000".equals(status)) {
                        Toast.makeText(getApplicationContext(), "确认收货成功", Toast.LENGTH_LONG).show();
                    } else if ("10005".equals(status)) {
                        Toast.makeText(getApplicationContext(), "系统问题，请联系客服！", Toast.LENGTH_LONG).show();
                    } else if ("10007".equals(status)) {
                        Toast.makeText(getApplicationContext(), "验签值错误！", Toast.LENGTH_LONG).show();
                    }
                }

            }
        };

        final String ordernos = orderno;

        fixedThreadPool.execute(new Runnable() {

            @Override
            public void run() {

                map = new HashMap<String, Object>();

                String result1 = null;
                try {
                    result1 = Net.getJson(Constant.surereceipt_url, "sigen", sigen,
                            "orderno", ordernos);

                    // Same stripping of the first and last characters as in setData; a too-short
                    // body fails into the catch and replies "no".
                    result1 = result1.substring(1, result1.length() - 1);

                    Log.i("交易数据", result1);

                    JSONObject jsonObject1 = new JSONObject(result1);

                    map.put("status", jsonObject1.getString("status"));

                    map.put("message", jsonObject1.getString("message"));

                    list1.add(map);

                    Message msg = new Message();
                    msg.obj = "ok";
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

    @Override
    public void onRefresh() {

        // A pull refresh always restarts from the first page; the handler then replaces the list.
        exchange_id = "";
        setData(TradeSucceedActivity.TYPE_PULLTOREFRESH);
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.click_view:
                // The footer is disabled at once so repeated taps can't queue duplicate loads.
                // resetClickMore or refreshNoneData decides whether it comes back.
                mClickRefresh.setClickable(false);
                // Sends the last loaded row's id so the server continues after it.
                exchange_id = id + "";
                setData(TradeSucceedActivity.TYPE_CLICKTOREFRESH);
                break;
            default:
                break;
        }

    }

    /**
     * Puts the footer in its final state: not clickable, "no more data" text, and the spinner
     * stopped and hidden.
     */
    private void refreshNoneData() {
        mClickRefresh.setClickable(false);
        mClickTV.setText("暂无更多数据");
        mClickTV.setTextColor(getResources().getColor(R.color.text_dg));
        mClickIV.setVisibility(View.INVISIBLE);
        mClickIV.clearAnimation();
    }

    @SuppressLint("ResourceAsColor")
    private void clickViewRunAnim() {
        mClickTV.setText("玩命加载中...");
        mClickTV.setTextColor(getResources().getColor(R.color.text_dg));
        if (null != anim) {
            mClickIV.startAnimation(anim);
        }
    }

    @SuppressLint("ResourceAsColor")
    private void resetClickMore() {
        // A size divisible by 12 counts as possibly having more rows. Example: 24 rows keep the
        // footer clickable, but 30 rows switch it to "no more data". An empty list (0 rows) also
        // passes, so the footer offers another load.
        if (list.size() % 12 == 0) {
            mClickRefresh.setClickable(true);
            mClickTV.setText("点击加载更多");
            mClickTV.setTextColor(getResources().getColor(R.color.text_lb));
        } else {
            mClickRefresh.setClickable(false);
            mClickTV.setText("暂无更多数据");
            mClickTV.setTextColor(getResources().getColor(R.color.text_dg));
        }
        mClickIV.setVisibility(View.INVISIBLE);
        mClickIV.clearAnimation();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back handling skips super. When Constant.jjjj is "1" it opens MyOrdersActivity with op
        // "5", and in every case it returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            /*
            返回至我的订单
             */


            if (Constant.jjjj.equals("1")) {

                Intent i = new Intent();
                i.setClass(
                        TradeSucceedActivity.this,
                        MyOrdersActivity.class);

                i.putExtra("op", "5");

                startActivity(i);
            }

            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
