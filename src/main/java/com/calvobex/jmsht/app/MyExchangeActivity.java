/*
 * Shows the exchange orders the server returns for the sigen value in a load-more list, and lets
 * the user confirm receipt of shipped ones. onCreate builds a three-thread pool, reads the sigen
 * extra, wires the views and starts getData. getData, onLoadMore and sendRequire each run a
 * network call on that pool and report back by sending an "ok" or "no" String message to a Handler
 * on the main thread. sendReq parses each JSON reply into maps and appends them to the shared list
 * through runOnUiThread, and MyListViewAdapter renders that same list. A confirmed receipt
 * rewrites the matching rows' status to "2" in place.
 */
package com.calvobex.jmsht.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvobex.jmsht.AppException;
import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.MyApplication;
import com.calvobex.jmsht.base.BaseFragmentActivity;
import com.calvobex.jmsht.util.AsyncLoader;
import com.calvobex.jmsht.util.Net;
import com.calvobex.jmsht.view.AqProgressDialog;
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
 * 我的兑换
 */
public class MyExchangeActivity extends BaseFragmentActivity implements View.OnClickListener, XListView.IXListViewListener {
    private Button back;
    private MyListViewAdapter adapter;
    private View convertView;
    private ImageView pic;
    private String sigen;
    /**
     * Three worker threads, so the first page load, later page loads and receipt confirmations can
     * run at the same time; created in onCreate before getData needs it and shut down in
     * onDestroy.
     */
    private ExecutorService fixedThreadPool;
    /**
     * map1 collects the status and message of the latest list reply; map2 is the row map sendReq
     * is currently filling.
     */
    private HashMap<String, Object> map, map1, map2, map3;
    /**
     * list holds one map per order row; getData creates it and the adapter keeps the same
     * instance, so rows appended on the main thread show up without a new adapter. list1 points at
     * the reply list of the latest receipt confirmation.
     */
    private ArrayList<Map<String, Object>> list, list1;
    private String orderno;
    private TextView surereceipt;
    private AqProgressDialog dialog = null;
    /**
     * Page number sent as the flag parameter by onLoadMore; starts at 1 because getData requests
     * flag "1".
     */
    private int pages = 1;
    private XListView exchangeList;
    /**
     * Handler on the main looper, used only to post the load-more work.
     */
    private Handler mHandler;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, otherwise Android
        // throws, so this call comes first.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.myexchange_activity_layout);
        MyApplication.getInstance().setTop(getApplicationContext());
        Thread.setDefaultUncaughtExceptionHandler(AppException
                .getAppExceptionHandler());
        AppManager.getAppManager().addActivity(this);
        // Any exception during setup is only printed, which leaves the screen with whatever was
        // built before it.
        try {
            // 设置线程池最大线程数为3
            fixedThreadPool = Executors.newFixedThreadPool(3);
            sigen = getIntent().getStringExtra("sigen");
            // initView must run before getData and setLinstener because both use exchangeList, and
            // the pool must already exist when getData submits its task.
            initView();
            getData();
            setLinstener();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Opens the detail screen for a tapped row; it reads list at click time, so getData must have
     * created it.
     */
    private void setLinstener() {
        exchangeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                final Intent intent = new Intent(MyExchangeActivity.this.getApplicationContext(),
                        CommodityDetailActivity.class);
                // The click position is shifted down by one before indexing list, so clicked row 1
                // maps to list.get(0). gid is sent as the String the detail screen reads.
                intent.putExtra("id", (String) MyExchangeActivity.this.list.get(position - 1).get("gid"));
                MyExchangeActivity.this.startActivity(intent);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (fixedThreadPool != null) {
            // shutdown stops the pool from taking new tasks but lets tasks already submitted
            // finish.
            fixedThreadPool.shutdown();
        }
    }

    /**
     * Loads the first page: shows a progress dialog, fetches on the pool and, on success, attaches
     * a fresh adapter over list.
     */
    private void getData() {
        list = new ArrayList<Map<String, Object>>();
        // Created on the main thread, so handleMessage runs there and may touch views; the worker
        // only passes "ok" or "no" in msg.obj.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                final String s = (String) msg.obj;
                if ("ok".equals(s)) {
                    // By the time "ok" arrives the rows are already in list, so the new adapter
                    // shows them at once.
                    adapter = new MyListViewAdapter(MyExchangeActivity.this, list);
                    Log.d("test", "" + list);
                    exchangeList.setAdapter(adapter);
                    dialog.dismiss();
                } else if ("no".equals(s)) {

                    // Failure still dismisses the dialog so the screen is not left blocked, then
                    // reports a connection error.
                    dialog.dismiss();
                    Toast.makeText(MyExchangeActivity.this.getApplicationContext(), "连接服务器失败", Toast.LENGTH_SHORT).show();
                }
            }
        };
        dialog = new AqProgressDialog(this);
        dialog.show();
        fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // map1 is replaced before the first-page request so sendReq has a map to fill.
                map1 = new HashMap<String, Object>();
                try {
                    // The "page" parameter is "5" here and "flag" carries the page number, "1" for
                    // the first load.
                    sendReq("5", "1");
                    final Message msg = new Message();
                    msg.obj = "ok";
                    handler.sendMessage(msg);
                } catch (final Exception e) {
                    e.printStackTrace();
                    final Message msg = new Message();
                    msg.obj = "no";
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Fetches one page of orders, turns each element of exchangelist into a String map and queues
     * them to be appended to list; it throws on a network or parsing error, and then appends
     * nothing.
     */
    private void sendReq(final String page, final String flag) throws Exception {
        String result = Net.getJson(Constant.getUserExchangeList_url, "sigen", sigen, "page", page, "flag", flag);
        // Drops the first and last characters before parsing: a reply of length 10 is read from
        // index 1 to 8, and a reply shorter than two characters throws here.
        result = result.substring(1, result.length() - 1);
        Log.i("交易数据", result);
        final JSONObject jsonObject = new JSONObject(result);
        map1.put("status", jsonObject.getString("status"));
        map1.put("message", jsonObject.getString("message"));
        final JSONArray jsonArray = jsonObject.getJSONArray("exchangelist");
        final List<Map<String, Object>> reqList = new ArrayList<Map<String, Object>>();
        // Each getString below throws if its key is absent, so one incomplete element fails the
        // whole page.
        for (int i = 0; i < jsonArray.length(); i++) {
            final JSONObject contactObject = (JSONObject) jsonArray.opt(i);
            map2 = new HashMap<String, Object>();
            // The server's mid is stored under the key "id"; every other value keeps its JSON key.
            map2.put("id", contactObject.getString("mid"));
            map2.put("gid", contactObject.getString("gid"));
            map2.put("aid", contactObject.getString("aid"));
            map2.put("expressno", contactObject.getString("expressno"));
            map2.put("status", contactObject.getString("status"));
            map2.put("number", contactObject.getString("number"));
            map2.put("getdate", contactObject.getString("getdate"));
            map2.put("storename", contactObject.getString("storename"));
            map2.put("username", contactObject.getString("username"));
            map2.put("pay_integer", contactObject.getString("pay_integer"));
            map2.put("pay_maney", contactObject.getString("pay_maney"));
            map2.put("freight", contactObject.getString("freight")); // 运费
            map2.put("name", contactObject.getString("name"));
            map2.put("type", contactObject.getString("type"));
            map2.put("aaddress", contactObject.getString("aaddress"));
            map2.put("address", contactObject.getString("address"));
            // The orderno field ends up holding the last row's order number; the confirm button
            // reads orderno from the row map instead.
            orderno = contactObject.getString("orderno");
            map2.put("orderno", orderno);
            map2.put("scopeimg", contactObject.getString("scopeimg"));
            reqList.add(map2);
        }
        // runOnUiThread from this worker posts the append to the main looper before the caller
        // sends its "ok" message there, so the handler runs after the rows are in list.
        runOnUiThread(new Runnable() {// 在主线程改列表，再由 handler 刷新
            @Override
            public void run() {
                list.addAll(reqList);
            }
        });
    }

    /**
     * Asks the server to confirm receipt of one order and, on status 10000, marks every row with
     * that order number as received.
     */
    private void sendRequire(final String orderno) {
        // replies is shared by the worker, which adds the single reply map, and handler1, which
        // reads it on the main thread.
        final ArrayList<Map<String, Object>> replies = new ArrayList<Map<String, Object>>();
        list1 = replies;
        final Handler handler1 = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                final String s = (String) msg.obj;
                if ("ok".equals(s)) {
                    // On "ok" the worker has added exactly one map to list1, so index 0 holds this
                    // reply. A status other than the three checked shows no toast, and "no" shows
                    // a connection failure toast.
                    final String status = (String) replies.get(0).get("status");
                    final String message = (String) replies.get(0).get("message");
                    if ("10000".equals(status)) {
                        // Matches by order number rather than position, so every row of that order
                        // changes to status "2", which the adapter shows as received with the
                        // confirm button hidden.
                        for (final Map<String, Object> item : list) {
                            if (orderno.equals(item.get("orderno"))) {
                                item.put("status", "2");
                            }
                        }
                        adapter.notifyDataSetChanged();
                        Toast.makeText(MyExchangeActivity.this.getApplicationContext(), "确认收货成功", Toast.LENGTH_LONG).show();
                    } else if ("10005".equals(status)) {
                        Toast.makeText(MyExchangeActivity.this.getApplicationContext(), "系统问题，请联系客服！", Toast.LENGTH_LONG).show();
                    } else if ("10007".equals(status)) {
                        Toast.makeText(MyExchangeActivity.this.getApplicationContext(), "验签值错误！", Toast.LENGTH_LONG).show();
                    }
                } else if ("no".equals(s)) {
                    Toast.makeText(MyExchangeActivity.this.getApplicationContext(), "连接服务器失败", Toast.LENGTH_LONG).show();
                }
            }
        };
        final String ordernos = orderno;
        fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // A new map per request, so one confirmation never changes another request's
                // reply.
                final HashMap<String, Object> map = new HashMap<String, Object>();
                try {
                    String result = Net.getJson(Constant.surereceipt_url, "sigen", sigen, "orderno", ordernos);
                    // Same trimming of the first and last characters as in sendReq.
                    result = result.substring(1, result.length() - 1);
                    Log.i("交易数据", result);
                    final JSONObject jsonObject = new JSONObject(result);
                    map.put("status", jsonObject.getString("status"));
                    map.put("message", jsonObject.getString("message"));
                    replies.add(map);
                    final Message msg = new Message();
                    msg.obj = "ok";
                    handler1.sendMessage(msg);
                } catch (final Exception e) {
                    e.printStackTrace();
                    final Message msg = new Message();
                    msg.obj = "no";
                    handler1.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Binds the back button and the list; load-more is enabled and this activity is the XListView
     * listener, so onLoadMore is called here.
     */
    private void initView() {
        back = (Button) findViewById(R.id.back);
        back.setOnClickListener(this);
        exchangeList = (XListView) findViewById(R.id.exchangeList);
        exchangeList.setPullLoadEnable(true);
        exchangeList.setXListViewListener(this);
        // Created here on the main thread so postDelayed in onLoadMore runs its Runnable there.
        mHandler = new Handler();
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.back:
                // Back is handled through AppManager, with which onCreate registered this
                // activity.
                AppManager.getAppManager().finishActivity();
                break;
            default:
                break;
        }

    }

    /**
     * Renders each order map as an exchange_item row with store, goods, price, mode, status and
     * total paid, plus a confirm-receipt button for shipped orders.
     */
    class MyListViewAdapter extends BaseAdapter {
        private AsyncLoader loader;
        private Context context;
        private LayoutInflater inflater;
        /**
         * The same list instance the activity appends to.
         */
        private ArrayList<Map<String, Object>> data;

        public MyListViewAdapter(final Context context, final ArrayList<Map<String, Object>> dataCollection) {
            this.context = context;
            data = dataCollection;
            inflater = LayoutInflater.from(context);
            loader = new AsyncLoader(MyExchangeActivity.this);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(final int arg0) {
            return data.get(arg0);
        }

        /**
         * Every row reports id 0; the click listener works from positions instead.
         */
        @Override
        public long getItemId(final int arg0) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            ViewHolder holder = null;
            // A row is inflated once and its views cached in a ViewHolder tag; recycled rows reuse
            // the holder, so a field set only in some branches keeps the value of the row it last
            // showed.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.exchange_item, null);
                holder = new ViewHolder();
                holder.surereceipt = (TextView) convertView.findViewById(R.id.surereceipt);
                holder.pic = (ImageView) convertView.findViewById(R.id.pic);
                holder.shopName = (TextView) convertView.findViewById(R.id.shopName);
                holder.exchangeMode = (TextView) convertView.findViewById(R.id.exchangeMode);
                holder.message = (TextView) convertView.findViewById(R.id.message);
                holder.price = (TextView) convertView.findViewById(R.id.price);
                holder.num = (TextView) convertView.findViewById(R.id.num);
                holder.fangshi = (TextView) convertView.findViewById(R.id.fangshi);
                holder.count = (TextView) convertView.findViewById(R.id.count);
                holder.pay = (TextView) convertView.findViewById(R.id.pay);
                holder.getdate = (TextView) convertView.findViewById(R.id.getdate);
                holder.type = (TextView) convertView.findViewById(R.id.type);
                holder.yunfei = (TextView) convertView.findViewById(R.id.yunfei);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.shopName.setText((String) data.get(position).get("storename"));
            Log.i("兑换方式", "" + data.get(position).get("aid"));
            // An empty aid shows offline exchange; any other aid shows mail delivery whether or
            // not an express number is present.
            if ("".equals(data.get(position).get("aid"))) {
                holder.exchangeMode.setText("线下兑换");
            } else if ("".equals(data.get(position).get("expressno"))) {
                holder.exchangeMode.setText("邮寄快递");
            } else {
                holder.exchangeMode.setText("邮寄快递");
            }
            // The position is copied into a final local so the click listener reads the row it was
            // bound to.
            final int positions = position;
            // 确认收货
            holder.surereceipt.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    // Reads the order number at tap time; sendRequire's handler then updates list
                    // and refreshes the adapter.
                    sendRequire(data.get(positions).get("orderno") + "");
                }
            });

            holder.message.setText((String) data.get(position).get("name"));
            // Shows the price as money plus points, e.g. pay_maney "10" and pay_integer "100" give
            // "¥10元+100积分".
            holder.price.setText("¥" + data.get(position).get("pay_maney") + "元+"
                    + data.get(position).get("pay_integer") + "积分");
            holder.num.setText("X" + data.get(position).get("number"));
            String date = (String) data.get(position).get("getdate");
            date = "兑换时间:" + date.substring(0, date.length());
            holder.getdate.setText(date);

            // Freight is made visible first because a recycled row may have hidden it for a type
            // "1" order.
            holder.yunfei.setVisibility(View.VISIBLE);
            // Type "1" shows the express number as an exchange code with no freight line; type "0"
            // shows the aaddress value.
            if ("1".equals("" + data.get(position).get("type"))) {
                holder.fangshi.setText("兑换码:" + data.get(position).get("expressno"));
                holder.yunfei.setVisibility(View.GONE);
            } else if ("0".equals("" + data.get(position).get("type"))) {
                holder.fangshi.setText((String) data.get(position).get("aaddress"));
            }

            // Only status "1" (shipped) shows the confirm-receipt button; statuses "0" and "2" to
            // "7" hide it.
            if ("1".equals("" + data.get(position).get("status"))) {
                holder.type.setText("已发货");
                holder.surereceipt.setVisibility(View.VISIBLE);
            } else if ("0".equals("" + data.get(position).get("status"))) {
                holder.type.setText("已付款,未发货");
                holder.surereceipt.setVisibility(View.GONE);
            } else if ("2".equals("" + data.get(position).get("status"))) {
                holder.type.setText("已收货");
                holder.surereceipt.setVisibility(View.GONE);
            } else if ("3".equals("" + data.get(position).get("status"))) {
                holder.type.setText("交易关闭");
                holder.surereceipt.setVisibility(View.GONE);
            } else if ("4".equals("" + data.get(position).get("status"))) {
                holder.type.setText("退款/退货中");
                holder.surereceipt.setVisibility(View.GONE);
            } else if ("5".equals("" + data.get(position).get("status"))) {
                holder.type.setText("拒绝退款");
                holder.surereceipt.setVisibility(View.GONE);
            } else if ("6".equals("" + data.get(position).get("status"))) {
                holder.type.setText("退款中");
                holder.surereceipt.setVisibility(View.GONE);
            } else if ("7".equals("" + data.get(position).get("status"))) {
                holder.type.setText("付款中");
                holder.surereceipt.setVisibility(View.GONE);
            }

            holder.count.setText("共" + data.get(position).get("number") + "件商品");
            // number must be integer text and the three amounts decimal text, or parsing throws
            // here.
            final int number = Integer.valueOf((String) data.get(position).get("number"));
            final double pay_integer = Double.valueOf((String) data.get(position).get("pay_integer"));
            final double pay_maney = Double.valueOf((String) data.get(position).get("pay_maney"));
            final double freight = Double.valueOf((String) data.get(position).get("freight"));
            // Money is (pay_maney + freight) * number and points are number * pay_integer:
            // pay_maney 10, freight 5, number 2 and pay_integer 100 give "实付:30.0元+200.0积分".
            holder.pay.setText("实付:" + ((pay_maney + freight) * number) + "元+" + (number * pay_integer)
                    + "积分");

            holder.yunfei.setText("运费:" + data.get(position).get("freight"));
            // The image at scopeimg is handed to AsyncLoader for display in pic.
            loader.displayImage((String) data.get(position).get("scopeimg"), holder.pic);
            return convertView;
        }

        private class ViewHolder {
            TextView shopName, surereceipt, exchangeMode, message, price, num, fangshi, count, pay, getdate, type, yunfei;
            ImageView pic;

        }

    }

    @Override
    public void onRefresh() {

    }

    /**
     * Loads the next page when the list asks for more: bumps pages, shows a dialog, fetches on the
     * pool, then refreshes the existing adapter.
     */
    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            // This Handler is created when onLoadMore builds the Runnable, so it is bound to the
            // looper of the thread calling onLoadMore.
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(final Message msg) {
                    final String s = (String) msg.obj;
                    if ("ok".equals(s)) {
                        // sendReq's runOnUiThread appended the rows before this message, so
                        // refreshing the existing adapter is enough.
                        adapter.notifyDataSetChanged();
                        dialog.dismiss();
                    } else if ("no".equals(s)) {
                        // Example: pages goes from 1 to 2 for the request; on failure it is 1
                        // again, so the next load-more asks for flag "2" once more.
                        pages--;
                        dialog.dismiss();
                        Toast.makeText(MyExchangeActivity.this.getApplicationContext(), "连接服务器失败", Toast.LENGTH_LONG).show();
                    }
                }
            };

            @Override
            public void run() {
                // The page count goes up before the request and is taken back by the handler if
                // the request fails.
                pages++;
                // The list's loading indicators stop at once, before the reply arrives; the dialog
                // covers the wait.
                onLoad();
                final String p = String.valueOf(pages);
                dialog = new AqProgressDialog(MyExchangeActivity.this);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                fixedThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // flag carries the new page number, e.g. "2" on the first load-more.
                            sendReq("5", p);
                            final Message msg = new Message();
                            msg.obj = "ok";
                            handler.sendMessage(msg);
                        } catch (final Exception e) {
                            e.printStackTrace();
                            final Message msg = new Message();
                            msg.obj = "no";
                            handler.sendMessage(msg);
                        }
                    }
                });
            }
        }, 0);
    }

    /**
     * Ends both the pull-refresh and the load-more states of exchangeList.
     */
    private void onLoad() {
        exchangeList.stopRefresh();
        exchangeList.stopLoadMore();
    }

}
