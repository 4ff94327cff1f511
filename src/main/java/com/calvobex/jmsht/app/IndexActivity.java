/*
 * Builds the home screen: a pull-to-refresh list whose header holds a slideshow, shortcut tiles
 * and five product grids, each grid filled from one section of a single home-page JSON response.
 * onCreate inflates the header, initView wires the views, and setGridView fetches data on an
 * eight-thread pool. It splits the goods by their "type" into five lists, swaps them into the
 * adapters' backing lists on the UI thread, and posts "ok", "no" or "timeout" to an IndexHandler.
 * The handler then updates the adapters, the dialog, the no-network panel and the title bar. The
 * isRefreshing flag is shared by onRefresh, setGridView and the handler to choose between a
 * blocking progress dialog and the list's own refresh indicator. In parallel, loginFromSP replays
 * a saved login and fills static Constant fields that onClick later reads.
 */
package com.calvobex.jmsht.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvobex.jmsht.AppException;
import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.MyApplication;
import com.calvobex.jmsht.base.BaseFragmentActivity;
import com.calvobex.jmsht.exception.NoNetException;
import com.calvobex.jmsht.util.AsyncLoader;
import com.calvobex.jmsht.util.Base64Util;
import com.calvobex.jmsht.util.BitmapUtil;
import com.calvobex.jmsht.util.HttpPostUtil.OnUploadProcessListener;
import com.calvobex.jmsht.util.Net;
import com.calvobex.jmsht.util.ToastUtil;
import com.calvobex.jmsht.view.AqProgressDialog;
import com.calvobex.jmsht.view.MyGridView;
import com.calvobex.jmsht.view.xlistview.XListView;
import com.calvobex.jmsht.view.xlistview.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页
 */
@SuppressLint("ResourceAsColor")
public class IndexActivity extends BaseFragmentActivity implements OnClickListener, IXListViewListener, OnUploadProcessListener {

    /**
     * Some of these views come from the activity layout through findViewById and others from the
     * inflated header titileView; header children are only found by looking them up on titileView.
     */
    private TextView scan, searchEt;
    private ImageView search;
    private RelativeLayout fenleiRe;
    private SlideShowViewIndex showView;
    private TextView textView1, textView2, textView3, textView4, textView5, moreShop, tv1, tv2, cardName, close;
    private TextView moreMerchandise1, moreMerchandise2, moreMerchandise3, moreMerchandise4, moreMerchandise5;
    private RelativeLayout relativeLayout1;
    private LinearLayout linearLayout3;

    private XListView listview;
    private MyGridView gridView1, gridView2, gridView3, gridView4, gridView5;

    /**
     * Backing list for adapter0, the adapter of the XListView's own rows; it starts empty.
     */
    private ArrayList<Map<String, Object>> list0 = new ArrayList<Map<String, Object>>();
    /**
     * Backing lists for the five header grids. initView creates them once, and loads only clear
     * and refill them in place, so every adapter keeps the reference it was built with. list3
     * holds type "2" goods, list4 type "1", list5 type "3", list6 type "4" and list7 type "5".
     */
    private ArrayList<Map<String, Object>> list3, list4, list5, list6, list7;
    private MyGridViewAdapter0 adapter0;
    private MyGridViewAdapter1 adapter1;
    private MyGridViewAdapter2 adapter2;
    private MyGridViewAdapter3 adapter3;
    private MyGridViewAdapter4 adapter4;
    private MyGridViewAdapter5 adapter5;

    private LayoutInflater inflater;
    private View titileView;

    /**
     * Eight-thread pool used for the login replay, the home-page fetch, its timeout watcher and
     * the delayed title-bar animation. onDestroy shuts it down, and IndexHandler uses isShutdown()
     * as its signal that the page is gone.
     */
    private ExecutorService fixedThreadPool;
    private Bundle bundle;
    /**
     * Created only for a load that is not a pull-to-refresh; the handler dismisses whichever
     * instance was created last.
     */
    private AqProgressDialog dialog = null;

    /**
     * Written by the background parse loop with each goods_list item's "type"; after a load it
     * holds the type of the last item parsed.
     */
    private String type;

    private View mNoNet;
    private int lastVisibleItemPosition;

    /**
     * True while a pull-to-refresh load is in flight. onRefresh sets it, setGridView then skips
     * the progress dialog, and IndexHandler clears it when a result arrives.
     */
    private boolean isRefreshing = false;
    private LinearLayout YYDB, xggwj, cjfsp, jkjby;
    /**
     * A non-null value means the animation has already been created, which is how showTitleBar and
     * hideTitleBar avoid building a second one.
     */
    TranslateAnimation mshowTA, mhiddenTA;
  

    /**
     * Order matters here. The header must be inflated before initView looks up header children in
     * it. initView must also run before setGridView, because setGridView uses relativeLayout1 and
     * the lists initView creates. Any exception during setup is printed and swallowed, which
     * leaves the activity partly initialised.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content; the platform
        // throws if this call comes after it.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.index_activity_layout);
        MyApplication.getInstance().setTop(getApplicationContext());
        // Replaces the process-wide default handler for uncaught exceptions, on every thread
        // including the pool threads started below, with the one AppException supplies.
        Thread.setDefaultUncaughtExceptionHandler(AppException.getAppExceptionHandler());
        AppManager.getAppManager().addActivity(this);

        try {
            // The pool must exist before setGridView and loginFromSP run, because both submit
            // tasks to it.
            fixedThreadPool = Executors.newFixedThreadPool(8);
            inflater = LayoutInflater.from(this);
            // Inflated without a parent because addHeaderView attaches it to the list later, in
            // initView.
            titileView = inflater.inflate(R.layout.index_activity1, null);
            // 初始化布局
            initView();
            // 加载首页数据
            setGridView();
            // 从sp中得到上一次登陆的数据,之后设置登陆名等
            loginFromSP();
           
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从sp中得到上一次的登陆信息,如果不为空,就在后台重新登录并保存用户信息
     */
    private void loginFromSP() {
        // Reads the "person" preferences. Both username and userpwd must be non-empty; otherwise
        // nothing happens and Constant keeps its current values.
        SharedPreferences sp = getSharedPreferences("person", MODE_PRIVATE);
        final String spNAME = sp.getString("username", "");
        final String spPWD = sp.getString("userpwd", "");
        if (!"".equals(spPWD) && !"".equals(spNAME)) {
            // The stored password is passed through Base64Util.decode on the calling thread. The
            // network call and JSON parsing then run on the pool, so onCreate does not wait for
            // them.
            final String requestPWD = Base64Util.decode(spPWD);
            fixedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Posts the saved phone and the decoded password to Constant.login_url. A
                        // NoNetException or any other failure ends in the catch below with nothing
                        // changed.
                        String result = Net.getJson(Constant.login_url, "phone", spNAME, "password", requestPWD);
                        // Drops the first and last character of the response before parsing; a
                        // body such as "[{...}]" becomes the single object "{...}". A response
                        // shorter than two characters makes substring throw, which the catch
                        // swallows.
                        result = result.substring(1, result.length() - 1);
                        JSONObject jsonObject = new JSONObject(result);
                        // 只记录状态，不记录令牌
                        Log.i("首页登录结果", jsonObject.optString("status"));
                        // Session fields are copied into the static Constant fields only when
                        // status equals "10000". Any other status, or a missing key that makes
                        // getString throw, leaves them untouched. These writes happen on a pool
                        // thread while onClick reads Constant.sigen on the UI thread.
                        if ("10000".equals(jsonObject.getString("status"))) {
                            // The portrait bitmap is fetched first, on this pool thread; an
                            // exception there skips every assignment after it.
                            Constant.userIc = BitmapUtil.getBitmap(jsonObject.getString("portrait"), IndexActivity.this);
                            Constant.sigen = jsonObject.getString("sigen");
                            Constant.key = jsonObject.getString("key");
                            Constant.userId = jsonObject.getString("userid");
                            Constant.userIcAddr = jsonObject.getString("portrait");
                            Constant.jifen = jsonObject.getString("integral");
                            Constant.integral = jsonObject.getString("integral");
                            Constant.portrait = jsonObject.getString("portrait");
                            // username and pwd come from the saved preferences, not from the
                            // response. The response's integral value is written to both jifen and
                            // integral.
                            Constant.username = spNAME;
                            Constant.pwd = requestPWD;
                            Constant.userphone = jsonObject.getString("phone");
                      
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
      
    }

    @Override
    protected void onResume() {
        super.onResume();
     
    }

    @Override
    protected void onDestroy() {
        // shutdown lets already queued tasks finish but refuses new ones. IndexHandler checks
        // isShutdown(), so results arriving after this point are dropped.
        if (fixedThreadPool != null) {
            fixedThreadPool.shutdown();
        }
        super.onDestroy();
    }

    /**
     * 隐藏头部
     */
    private void hideTitleBar() {
        // Only the first call does anything, because mhiddenTA is stored and never reset. The bar
        // is set INVISIBLE directly. The animation, a move up by the bar's own height over 300 ms,
        // is created but not started here.
        if (mhiddenTA == null) {
            mhiddenTA = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, -1);
            mhiddenTA.setDuration(300);
            relativeLayout1.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 展示头部
     */
    private void showTitleBar() {
        // While a show is pending, mshowTA is non-null, so repeated calls during the wait are
        // ignored. It is reset to null once the animation starts, which lets the next load show
        // the bar again.
        if (mshowTA == null) {
            // Slides the bar from one of its own heights above its place (-1 relative to self)
            // down to its normal position over 250 ms.
            mshowTA = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1,
                    Animation.RELATIVE_TO_SELF, 0);
            mshowTA.setDuration(250);

            fixedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // The 200 ms wait happens on a pool thread rather than the UI thread. The view
                    // work then hops back with runOnUiThread, because views may only be touched on
                    // the main thread.
                    SystemClock.sleep(200);
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            relativeLayout1.startAnimation(mshowTA);
                            relativeLayout1.setVisibility(View.VISIBLE);
                            mshowTA = null;
                        }
                    });
                }
            });
        }
    }

    /**
     * 获取首页商品数据并通知刷新
     */
    private void setGridView() {
        // Hidden at the start of every load. IndexHandler shows it again through showTitleBar on
        // "ok", on "timeout" and on a failed refresh, but not when a first load reports "no".
        relativeLayout1.setVisibility(View.INVISIBLE);

        // Created here on the UI thread, so the no-argument constructor binds it to the main
        // Looper. handleMessage therefore runs on the main thread even though the messages are
        // sent from pool threads.
        final IndexHandler mHandler = new IndexHandler();
        // A pull-to-refresh already shows the list's header spinner. The blocking, non-cancellable
        // dialog is used only for loads started by onCreate and by the reload button.
        if (!isRefreshing) {
            dialog = new AqProgressDialog(this);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        }

        // 获取数据
        fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // 接口
                    String netResult = Net.getJson(Constant.getHomePage);
                    // Watcher task: it sleeps ten seconds on its own pool thread, in ten 1000 ms
                    // steps, then posts "timeout" if the fetched value is null. It holds one of
                    // the eight pool threads for that whole time.
                    fixedThreadPool.execute(new Runnable() {

                        @Override
                        public void run() {
                            for (int i = 0; i < 10; i++) {
                                SystemClock.sleep(1000);

                            }
                            if (netResult == null) {
                                Message msg = new Message();
                                msg.obj = "timeout";
                                mHandler.sendMessage(msg);
                            }

                        }
                    });
                    // Applies the same outer-character trim as the login response before parsing
                    // the object that holds goods_list.
                    String result = netResult.substring(1, netResult.length() - 1);
                    Log.i("新版首页数据", result);

                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = jsonObject.getJSONArray("goods_list");

                    // Results are built in fresh local lists on the pool thread, so the adapters'
                    // lists are never touched off the UI thread. A parse error midway leaves the
                    // displayed lists unchanged.
                    final ArrayList<Map<String, Object>> req3 = new ArrayList<Map<String, Object>>(), req4 = new ArrayList<Map<String, Object>>(),
                            req5 = new ArrayList<Map<String, Object>>(), req6 = new ArrayList<Map<String, Object>>(), req7 = new ArrayList<Map<String, Object>>();

                    // Each goods_list item's "type" selects its target list: "1" goes to req4, "2"
                    // to req3, "3" to req5, "4" to req6 and "5" to req7. Items with any other type
                    // are skipped. These values match the type extra each "more" button sends in
                    // onClick.
                    for (int index = 0; index < jsonArray.length(); index++) {
                        JSONObject item = (JSONObject) jsonArray.opt(index);
                        type = item.getString("type");
                        if (type.equals("1")) {
                            String special_str = item.getString("specialList");
                            // getString returns the value as text, so a JSON null or an empty
                            // string shows up as "null" or "" and the section is skipped. An empty
                            // array passes the check and simply adds nothing.
                            if (!special_str.equals("") && !special_str.equals("null") && special_str != null) {
                                JSONArray specialArray = (JSONArray) item.get("specialList");
                                for (int j = 0; j < specialArray.length(); j++) {
                                    HashMap<String, Object> specialMap = new HashMap<String, Object>();
                                    JSONObject special = (JSONObject) specialArray.opt(j);
                                    // Each goods entry becomes a map whose keys are the ones the
                                    // grid adapters read. "gid" is stored under "id", and the
                                    // price fields stay strings that getView later parses with
                                    // Double.parseDouble.
                                    specialMap.put("scopeimg", special.getString("scopeimg"));
                                    specialMap.put("id", special.getString("gid"));
                                    specialMap.put("pay_integer", special.getString("pay_integer"));
                                    specialMap.put("amount", special.getString("amount"));
                                    specialMap.put("pay_maney", special.getString("pay_maney"));
                                    specialMap.put("name", special.getString("name"));
                                    req4.add(specialMap);
                                }
                            }
                        } else if (type.equals("2")) {
                            String special_str = item.getString("specialList");
                            if (!special_str.equals("") && !special_str.equals("null") && special_str != null) {
                                JSONArray specialArray = (JSONArray) item.get("specialList");
                                for (int j = 0; j < specialArray.length(); j++) {
                                    HashMap<String, Object> specialMap = new HashMap<String, Object>();
                                    JSONObject special = (JSONObject) specialArray.opt(j);
                                    specialMap.put("id", special.getString("gid"));
                                    specialMap.put("scopeimg", special.getString("scopeimg"));
                                    specialMap.put("pay_integer", special.getString("pay_integer"));
                                    specialMap.put("amount", special.getString("amount"));
                                    specialMap.put("pay_maney", special.getString("pay_maney"));
                                    specialMap.put("name", special.getString("name"));
                                    req3.add(specialMap);
                                }
                            }
                        } else if (type.equals("3")) {
                            String special_str = item.getString("specialList");
                            if (!special_str.equals("") && !special_str.equals("null") && special_str != null) {
                                JSONArray specialArray = (JSONArray) item.get("specialList");
                                for (int j = 0; j < specialArray.length(); j++) {
                                    HashMap<String, Object> specialMap = new HashMap<String, Object>();
                                    JSONObject special = (JSONObject) specialArray.opt(j);
                                    specialMap.put("id", special.getString("gid"));
                                    specialMap.put("scopeimg", special.getString("scopeimg"));
                                    specialMap.put("pay_integer", special.getString("pay_integer"));
                                    specialMap.put("amount", special.getString("amount"));
                                    specialMap.put("pay_maney", special.getString("pay_maney"));
                                    specialMap.put("name", special.getString("name"));
                                    req5.add(specialMap);
                                }
                            }
                        } else if (type.equals("4")) {
                            String special_str = item.getString("specialList");
                            if (!special_str.equals("") && !special_str.equals("null") && special_str != null) {
                                JSONArray specialArray = (JSONArray) item.get("specialList");
                                for (int j = 0; j < specialArray.length(); j++) {
                                    HashMap<String, Object> specialMap = new HashMap<String, Object>();
                                    JSONObject special = (JSONObject) specialArray.opt(j);
                                    specialMap.put("id", special.getString("gid"));
                                    specialMap.put("scopeimg", special.getString("scopeimg"));
                                    specialMap.put("pay_integer", special.getString("pay_integer"));
                                    specialMap.put("amount", special.getString("amount"));
                                    specialMap.put("pay_maney", special.getString("pay_maney"));
                                    specialMap.put("name", special.getString("name"));
                                    req6.add(specialMap);
                                }
                            }
                        } else if (type.equals("5")) {
                            String special_str = item.getString("specialList");
                            if (!special_str.equals("") && !special_str.equals("null") && special_str != null) {
                                JSONArray specialArray = (JSONArray) item.get("specialList");
                                for (int j = 0; j < specialArray.length(); j++) {
                                    HashMap<String, Object> specialMap = new HashMap<String, Object>();
                                    JSONObject special = (JSONObject) specialArray.opt(j);
                                    specialMap.put("id", special.getString("gid"));
                                    specialMap.put("scopeimg", special.getString("scopeimg"));
                                    specialMap.put("pay_integer", special.getString("pay_integer"));
                                    specialMap.put("amount", special.getString("amount"));
                                    specialMap.put("pay_maney", special.getString("pay_maney"));
                                    specialMap.put("name", special.getString("name"));
                                    req7.add(specialMap);
                                }
                            }
                        }
                    }

                    runOnUiThread(new Runnable() {// 在主线程改列表，再由 handler 刷新
                        @Override
                        public void run() {
                            // Clearing and then calling addAll keeps the same list objects the
                            // adapters hold; assigning new lists here would leave the adapters
                            // showing the old data.
                            list3.clear();
                            list4.clear();
                            list5.clear();
                            list6.clear();
                            list7.clear();
                            list3.addAll(req3);
                            list4.addAll(req4);
                            list5.addAll(req5);
                            list6.addAll(req6);
                            list7.addAll(req7);
                        }
                    });
                    // The runOnUiThread runnable was queued on the main thread before this
                    // message, and the main queue runs them in order. By the time the handler sees
                    // "ok", the lists already hold the new data.
                    Message msg = new Message();
                    msg.obj = "ok";
                    mHandler.sendMessage(msg);
                    // Returning skips the failure paths below; the watcher task can still post its
                    // own message later.
                    return;
                } catch (NoNetException e) {
                    e.printStackTrace();
                    SystemClock.sleep(800);
                    Message msg = new Message();
                    msg.obj = "no";
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.obj = "timeout";
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 初始化布局和数据
     */
    private void initView() {
        // The slideshow, section titles, grids and tiles are looked up in the header titileView.
        // tv1, tv2, the search controls and the top bar belong to the activity layout.
        showView = (SlideShowViewIndex) titileView.findViewById(R.id.slideshowView);

        tv1 = (TextView) findViewById(R.id.tv1);
        tv1.setOnClickListener(this);
        tv2 = (TextView) findViewById(R.id.tv2);
        tv2.setOnClickListener(this);

        moreMerchandise1 = (TextView) titileView.findViewById(R.id.moreMerchandise1);
        moreMerchandise1.setOnClickListener(this);
        moreMerchandise2 = (TextView) titileView.findViewById(R.id.moreMerchandise2);
        moreMerchandise2.setOnClickListener(this);
        moreMerchandise3 = (TextView) titileView.findViewById(R.id.moreMerchandise3);
        moreMerchandise3.setOnClickListener(this);
        moreMerchandise4 = (TextView) titileView.findViewById(R.id.moreMerchandise4);
        moreMerchandise4.setOnClickListener(this);
        moreMerchandise5 = (TextView) titileView.findViewById(R.id.moreMerchandise5);
        moreMerchandise5.setOnClickListener(this);

        // The lists are created here, before the adapters below capture them, and they are never
        // reassigned afterwards.
        list3 = new ArrayList<Map<String, Object>>();
        list4 = new ArrayList<Map<String, Object>>();
        list5 = new ArrayList<Map<String, Object>>();
        list6 = new ArrayList<Map<String, Object>>();
        list7 = new ArrayList<Map<String, Object>>();

        relativeLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
        // Raises the bar above its siblings in the same parent so that it draws over the list.
        relativeLayout1.bringToFront();

        textView1 = (TextView) titileView.findViewById(R.id.textView1);
        textView2 = (TextView) titileView.findViewById(R.id.textView2);
        textView3 = (TextView) titileView.findViewById(R.id.textView3);
        textView4 = (TextView) titileView.findViewById(R.id.textView4);
        textView5 = (TextView) titileView.findViewById(R.id.textView5);

        linearLayout3 = (LinearLayout) findViewById(R.id.linearLayout3);
        linearLayout3.setOnClickListener(this);

        YYDB = (LinearLayout) titileView.findViewById(R.id.YYDB);
        YYDB.setOnClickListener(this);
        xggwj = (LinearLayout) titileView.findViewById(R.id.xggwj);
        xggwj.setOnClickListener(this);
        cjfsp = (LinearLayout) titileView.findViewById(R.id.cjfsp);
        cjfsp.setOnClickListener(this);
        jkjby = (LinearLayout) titileView.findViewById(R.id.jkjby);
        jkjby.setOnClickListener(this);

        scan = (TextView) findViewById(R.id.scan);
        scan.setOnClickListener(this);
        search = (ImageView) findViewById(R.id.search);
        search.setOnClickListener(this);
        searchEt = (TextView) findViewById(R.id.searchEt);
        searchEt.setOnClickListener(this);

        gridView1 = (MyGridView) titileView.findViewById(R.id.gridView1);
        gridView2 = (MyGridView) titileView.findViewById(R.id.gridView2);
        gridView3 = (MyGridView) titileView.findViewById(R.id.gridView3);
        gridView4 = (MyGridView) titileView.findViewById(R.id.gridView4);
        gridView5 = (MyGridView) titileView.findViewById(R.id.gridView5);

        listview = (XListView) findViewById(R.id.listview);
        // On older platform versions a ListView requires headers to be added before setAdapter,
        // which is called further down.
        listview.addHeaderView(titileView);

        // Load-more is off, so onLoadMore stays empty. Pull-to-refresh reaches onRefresh through
        // the listener set next.
        listview.setPullLoadEnable(false);
        listview.setPullRefreshEnable(true);
        listview.setXListViewListener(this);

        // Each header grid gets its own adapter over one of the shared lists; for example,
        // gridView2 shows list4, the type "1" goods.
        textView2.setText("限时兑换");
        adapter2 = new MyGridViewAdapter2(this, list4, listview);
        gridView2.setAdapter(adapter2);
        textView1.setText("热门商品");
        adapter1 = new MyGridViewAdapter1(this, list3, listview);
        gridView1.setAdapter(adapter1);
        textView3.setText("特价商品");
        adapter3 = new MyGridViewAdapter3(this, list5, listview);
        gridView3.setAdapter(adapter3);
        textView4.setText("活动商品");
        adapter4 = new MyGridViewAdapter4(this, list6, listview);
        gridView4.setAdapter(adapter4);
        textView5.setText("猜你喜欢");
        adapter5 = new MyGridViewAdapter5(this, list7, listview);
        gridView5.setAdapter(adapter5);

        // adapter0 backs the list's own rows, below the header, and is given list0.
        adapter0 = new MyGridViewAdapter0(this, list0);
        listview.setAdapter(adapter0);

        mNoNet = (View) findViewById(R.id.nonet);
        // Reload button on the no-network panel. It acts only when the application reports a
        // network, then restarts the load, hides the panel and resets the slideshow.
        findViewById(R.id.load_again).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (MyApplication.getInstance().checkNetworkState()) {
                    setGridView();
                    mNoNet.setVisibility(View.GONE);
                    showView.refresh();
                    showView.stopPlay();
                }

            }
        });

    }

    /**
     * Dispatches by view id, and several ids share a target. scan and tv2 both check login first,
     * while search, searchEt, linearLayout3 and tv1 all open SearchActivity.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
        case R.id.scan:
            // 判断是否登陆
            if (!"".equals(Constant.sigen)) {
                Intent payCodeIntent = new Intent();
                payCodeIntent.setClass(IndexActivity.this, PayCodeActivity.class);
                startActivity(payCodeIntent);
            } else {
                Intent loginIntent = new Intent();
                loginIntent.setClass(IndexActivity.this, LoginActivity.class);
                startActivity(loginIntent);
            }
            break;
        case R.id.search:
            intent = new Intent(IndexActivity.this, SearchActivity.class);
            startActivity(intent);
            break;
        case R.id.searchEt:
            intent = new Intent(IndexActivity.this, SearchActivity.class);
            startActivity(intent);
            break;

        case R.id.linearLayout3:
            intent = new Intent(IndexActivity.this, SearchActivity.class);
            startActivity(intent);
            break;

        case R.id.xggwj:
            intent = new Intent(IndexActivity.this, XGGWJActivity.class);
            startActivity(intent);
            break;
        case R.id.cjfsp:
            intent = new Intent(IndexActivity.this, CJFSPActivity.class);
            startActivity(intent);
            break;
        case R.id.jkjby:
            intent = new Intent(IndexActivity.this, JiuKJBYActivity.class);
            startActivity(intent);
            break;
        case R.id.tv1:
            intent = new Intent(IndexActivity.this, SearchActivity.class);
            startActivity(intent);
            break;
        case R.id.tv2:
            if (!"".equals(Constant.sigen)) {
                Intent payCodeIntent = new Intent();
                payCodeIntent.setClass(IndexActivity.this, PayCodeActivity.class);
                startActivity(payCodeIntent);
                // Unlike the scan path, this path also plays a slide-in transition.
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            } else {
                Intent loginIntent = new Intent();
                loginIntent.setClass(IndexActivity.this, LoginActivity.class);
                startActivity(loginIntent);
            }
            break;
        case R.id.YYDB:
            // This tile only shows a toast and opens nothing.
            ToastUtil.showToast(getApplicationContext(), "即将开放，敬请期待！");
            break;
        case R.id.moreMerchandise1:
            intent = new Intent(IndexActivity.this, MoreHotShopActivity.class);
            // The "type" extra equals the goods_list type that fills the grid next to this button;
            // moreMerchandise1 sits with gridView1, which shows type "2" goods.
            intent.putExtra("type", "2");
            startActivity(intent);
            break;
        case R.id.moreMerchandise2:
            intent = new Intent(IndexActivity.this, MoreTimeLimitShopActivity.class);
            intent.putExtra("type", "1");
            startActivity(intent);
            break;
        case R.id.moreMerchandise3:
            intent = new Intent(IndexActivity.this, MoreTeJiaShopActivity.class);
            intent.putExtra("type", "3");
            startActivity(intent);
            break;
        case R.id.moreMerchandise4:
            intent = new Intent(IndexActivity.this, MoreActivityActivity.class);
            intent.putExtra("type", "4");
            startActivity(intent);
            break;
        case R.id.moreMerchandise5:
            intent = new Intent(IndexActivity.this, MoreYouLikeActivity.class);
            intent.putExtra("type", "5");
            startActivity(intent);
            break;
        }

    }

    /**
     * Adapter for the list's own rows. getView inflates merchandise_item1 and tags a holder on new
     * views, but sets no text or image.
     */
    class MyGridViewAdapter0 extends BaseAdapter {
        @SuppressWarnings("unused")
        private Context context;
        private LayoutInflater layoutInflater;
        private AsyncLoader loader;
        private ArrayList<Map<String, Object>> list;

        public MyGridViewAdapter0(Context context, ArrayList<Map<String, Object>> list) {
            this.context = context;
            this.list = list;
            // Each adapter gets its inflater from the context's system service and creates its own
            // AsyncLoader.
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            loader = new AsyncLoader(context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every position reports id 0, so ids cannot tell rows apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.merchandise_item1, null);
                ViewHolder holder = new ViewHolder();
                holder.iv = (ImageView) convertView.findViewById(R.id.iv);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.tv_person = (TextView) convertView.findViewById(R.id.tv_person);
                holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
                convertView.setTag(holder);
            } else {
                ViewHolder holder = (ViewHolder) convertView.getTag();
            }
            return convertView;
        }

        private class ViewHolder {
            ImageView iv;
            TextView name, tv_person, tv_price;
        }

    }

    /**
     * Fills gridView1 from list3, the type "2" goods; adapters 2 to 5 repeat the same binding for
     * their own lists. The listview constructor argument is not stored.
     */
    class MyGridViewAdapter1 extends BaseAdapter {
        @SuppressWarnings("unused")
        private Context context;
        private LayoutInflater layoutInflater;
        private AsyncLoader loader;
        private ArrayList<Map<String, Object>> list;

        public MyGridViewAdapter1(Context context, ArrayList<Map<String, Object>> list, ListView listview) {
            this.context = context;
            this.list = list;
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            loader = new AsyncLoader(context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // New views get a holder tagged onto them, and recycled views reuse it, so
            // findViewById runs once per inflated view rather than once per bind.
            ViewHolder holder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.merchandise_item1, null);
                holder = new ViewHolder();
                holder.iv = (ImageView) convertView.findViewById(R.id.iv);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.tv_person = (TextView) convertView.findViewById(R.id.tv_person);
                holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The listener is set on every bind and replaces the one from the view's previous
            // position. A click therefore opens the item currently shown, passing its "gid" as the
            // id extra.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(IndexActivity.this, CommodityDetailActivity.class);
                    i.putExtra("id", "" + list.get(position).get("id"));
                    startActivity(i);
                }
            });

            // Prices are stored as strings. A non-numeric value such as "null" makes parseDouble
            // throw NumberFormatException while the grid is drawn.
            double pay_maney = Double.parseDouble(list.get(position).get("pay_maney") + "");
            String pay_maney_str = String.format("%.2f", pay_maney);
            double pay_integer = Double.parseDouble(list.get(position).get("pay_integer") + "");
            String pay_integer_str = String.format("%.2f", pay_integer);
            // AsyncLoader loads the scopeimg URL into the holder's ImageView.
            loader.displayImage((String) list.get(position).get("scopeimg"), holder.iv);
            holder.name.setText((CharSequence) list.get(position).get("name"));
            holder.tv_person.setText(list.get(position).get("amount") + "人付款");
            // Zero is judged on the two-decimal string. For example, "12.5" and "0" give "￥12.50",
            // "0" and "300" give "300.00 积分", and "9.9" and "100" give "￥9.90 + 100.00 积分". A
            // value below 0.005 also counts as zero, and when both prices are zero the first
            // branch wins.
            if ("0.00".equals(pay_maney_str)) {
                holder.tv_price.setText(pay_integer_str + " 积分");
            } else if ("0.00".equals(pay_integer_str)) {
                holder.tv_price.setText("￥" + pay_maney_str);
            } else {
                holder.tv_price.setText("￥" + pay_maney_str + " + " + pay_integer_str + " 积分");
            }
            return convertView;
        }

        private class ViewHolder {
            ImageView iv;
            TextView name, tv_person, tv_price;
        }
    }

    /**
     * Same binding as MyGridViewAdapter1, applied to gridView2 and list4, the type "1" goods.
     */
    class MyGridViewAdapter2 extends BaseAdapter {

        @SuppressWarnings("unused")
        private Context context;
        private LayoutInflater layoutInflater;
        private AsyncLoader loader;
        private ArrayList<Map<String, Object>> list;

        public MyGridViewAdapter2(Context context, ArrayList<Map<String, Object>> list, ListView listview) {
            this.context = context;
            this.list = list;
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            loader = new AsyncLoader(context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.merchandise_item1, null);
                holder = new ViewHolder();
                holder.iv = (ImageView) convertView.findViewById(R.id.iv);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.tv_person = (TextView) convertView.findViewById(R.id.tv_person);
                holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(IndexActivity.this, CommodityDetailActivity.class);
                    i.putExtra("id", "" + list.get(position).get("id"));
                    startActivity(i);
                }
            });
            loader.displayImage((String) list.get(position).get("scopeimg"), holder.iv);
            holder.name.setText((CharSequence) list.get(position).get("name"));
            holder.tv_person.setText(list.get(position).get("amount") + "人付款");

            double pay_maney = Double.parseDouble(list.get(position).get("pay_maney") + "");
            String pay_maney_str = String.format("%.2f", pay_maney);
            double pay_integer = Double.parseDouble(list.get(position).get("pay_integer") + "");
            String pay_integer_str = String.format("%.2f", pay_integer);
            if ("0.00".equals(pay_maney_str)) {
                holder.tv_price.setText(pay_integer_str + " 积分");
            } else if ("0.00".equals(pay_integer_str)) {
                holder.tv_price.setText("￥" + pay_maney_str);
            } else {
                holder.tv_price.setText("￥" + pay_maney_str + " + " + pay_integer_str + " 积分");
            }
            return convertView;
        }

        private class ViewHolder {
            ImageView iv;
            TextView name, tv_person, tv_price;
        }

    }

    /**
     * Same binding as MyGridViewAdapter1, applied to gridView3 and list5, the type "3" goods.
     */
    class MyGridViewAdapter3 extends BaseAdapter {

        @SuppressWarnings("unused")
        private Context context;
        private LayoutInflater layoutInflater;
        private AsyncLoader loader;
        private ArrayList<Map<String, Object>> list;

        public MyGridViewAdapter3(Context context, ArrayList<Map<String, Object>> list, ListView listview) {
            this.context = context;
            this.list = list;
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            loader = new AsyncLoader(context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.merchandise_item1, null);
                holder = new ViewHolder();
                holder.iv = (ImageView) convertView.findViewById(R.id.iv);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.tv_person = (TextView) convertView.findViewById(R.id.tv_person);
                holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(IndexActivity.this, CommodityDetailActivity.class);
                    i.putExtra("id", "" + list.get(position).get("id"));
                    startActivity(i);
                }
            });
            loader.displayImage((String) list.get(position).get("scopeimg"), holder.iv);
            holder.name.setText((CharSequence) list.get(position).get("name"));
            holder.tv_person.setText(list.get(position).get("amount") + "人付款");

            double pay_maney = Double.parseDouble(list.get(position).get("pay_maney") + "");
            String pay_maney_str = String.format("%.2f", pay_maney);
            double pay_integer = Double.parseDouble(list.get(position).get("pay_integer") + "");
            String pay_integer_str = String.format("%.2f", pay_integer);
            if ("0.00".equals(pay_maney_str)) {
                holder.tv_price.setText(pay_integer_str + " 积分");
            } else if ("0.00".equals(pay_integer_str)) {
                holder.tv_price.setText("￥" + pay_maney_str);
            } else {
                holder.tv_price.setText("￥" + pay_maney_str + " + " + pay_integer_str + " 积分");
            }
            return convertView;
        }

        private class ViewHolder {
            ImageView iv;
            TextView name, tv_person, tv_price;
        }

    }

    /**
     * Same binding as MyGridViewAdapter1, applied to gridView4 and list6, the type "4" goods.
     */
    class MyGridViewAdapter4 extends BaseAdapter {
        @SuppressWarnings("unused")
        private Context context;
        private LayoutInflater layoutInflater;
        private AsyncLoader loader;
        private ArrayList<Map<String, Object>> list;

        public MyGridViewAdapter4(Context context, ArrayList<Map<String, Object>> list, ListView listview) {
            this.context = context;
            this.list = list;
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            loader = new AsyncLoader(context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.merchandise_item1, null);
                holder = new ViewHolder();
                holder.iv = (ImageView) convertView.findViewById(R.id.iv);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.tv_person = (TextView) convertView.findViewById(R.id.tv_person);
                holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(IndexActivity.this, CommodityDetailActivity.class);
                    i.putExtra("id", "" + list.get(position).get("id"));
                    startActivity(i);
                }
            });
            loader.displayImage((String) list.get(position).get("scopeimg"), holder.iv);
            holder.name.setText((CharSequence) list.get(position).get("name"));
            holder.tv_person.setText(list.get(position).get("amount") + "人付款");

            double pay_maney = Double.parseDouble(list.get(position).get("pay_maney") + "");
            String pay_maney_str = String.format("%.2f", pay_maney);
            double pay_integer = Double.parseDouble(list.get(position).get("pay_integer") + "");
            String pay_integer_str = String.format("%.2f", pay_integer);
            if ("0.00".equals(pay_maney_str)) {
                holder.tv_price.setText(pay_integer_str + " 积分");
            } else if ("0.00".equals(pay_integer_str)) {
                holder.tv_price.setText("￥" + pay_maney_str);
            } else {
                holder.tv_price.setText("￥" + pay_maney_str + " + " + pay_integer_str + " 积分");
            }
            return convertView;
        }

        private class ViewHolder {
            ImageView iv;
            TextView name, tv_person, tv_price;
        }

    }

    /**
     * Same binding as MyGridViewAdapter1, applied to gridView5 and list7, the type "5" goods.
     */
    class MyGridViewAdapter5 extends BaseAdapter {
        @SuppressWarnings("unused")
        private Context context;
        private LayoutInflater layoutInflater;
        private AsyncLoader loader;
        private ArrayList<Map<String, Object>> list;

        public MyGridViewAdapter5(Context context, ArrayList<Map<String, Object>> list, ListView listview) {
            this.context = context;
            this.list = list;
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            loader = new AsyncLoader(context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.merchandise_item1, null);
                holder = new ViewHolder();
                holder.iv = (ImageView) convertView.findViewById(R.id.iv);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.tv_person = (TextView) convertView.findViewById(R.id.tv_person);
                holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(IndexActivity.this, CommodityDetailActivity.class);
                    i.putExtra("id", "" + list.get(position).get("id"));
                    startActivity(i);
                }
            });
            loader.displayImage((String) list.get(position).get("scopeimg"), holder.iv);
            holder.name.setText((CharSequence) list.get(position).get("name"));
            holder.tv_person.setText(list.get(position).get("amount") + "人付款");

            double pay_maney = Double.parseDouble(list.get(position).get("pay_maney") + "");
            String pay_maney_str = String.format("%.2f", pay_maney);
            double pay_integer = Double.parseDouble(list.get(position).get("pay_integer") + "");
            String pay_integer_str = String.format("%.2f", pay_integer);
            if ("0.00".equals(pay_maney_str)) {
                holder.tv_price.setText(pay_integer_str + " 积分");
            } else if ("0.00".equals(pay_integer_str)) {
                holder.tv_price.setText("￥" + pay_maney_str);
            } else {
                holder.tv_price.setText("￥" + pay_maney_str + " + " + pay_integer_str + " 积分");
            }
            return convertView;
        }

        private class ViewHolder {
            ImageView iv;
            TextView name, tv_person, tv_price;
        }

    }

    /**
     * Receives the outcome of setGridView as a String in msg.obj: "ok", "no" or "timeout"; any
     * other value is ignored. It runs on the main thread because it is created there.
     */
    public class IndexHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (fixedThreadPool.isShutdown()) {// 页面已销毁
                return;
            }
            String s = (String) msg.obj;
            // On "ok" the adapters re-read their refilled lists. A refresh ends with stopRefresh.
            // A first load makes the list visible and dismisses the dialog after 500 ms from a
            // separate thread. Either way the title bar slides back in.
            if ("ok".equals(s)) {
                adapter1.notifyDataSetChanged();
                adapter2.notifyDataSetChanged();
                adapter3.notifyDataSetChanged();
                adapter4.notifyDataSetChanged();
                adapter5.notifyDataSetChanged();
                if (isRefreshing) {
                    listview.stopRefresh();
                    isRefreshing = false;
                } else {
                    listview.setVisibility(View.VISIBLE);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            SystemClock.sleep(500);
                            dialog.dismiss();
                        }
                    }).start();
                }
                showTitleBar();
            } else if ("no".equals(s)) {

                // On "no" during a refresh, the user gets a toast and keeps the existing content.
                // On a first load, the list is replaced by the no-network panel, whose reload
                // button calls setGridView again.
                dialog.dismiss();
                if (isRefreshing) {
                    listview.stopRefresh();
                    isRefreshing = false;
                    ToastUtil.showToast(getApplicationContext(), "网络请求失败，请检查您的网络设置");
                    showTitleBar();
                } else {
                    mNoNet.setVisibility(View.VISIBLE);
                    listview.setVisibility(View.GONE);
                }
            } else if ("timeout".equals(s)) {
                // "timeout" covers both the ten-second watcher and any parse failure. It resets
                // dialog, refresh state and title bar whether or not a refresh was running, and
                // can arrive twice for one load.
                dialog.dismiss();
                listview.stopRefresh();
                showTitleBar();
                isRefreshing = false;
                ToastUtil.showToast(getApplicationContext(), "获取数据失败，请确保网络良好");
            }
        }
    }

    /**
     * Ignored while a refresh is already running. Otherwise it sets the flag first, so that
     * setGridView skips the progress dialog, then resets the slideshow alongside the grids.
     */
    @Override
    public void onRefresh() {
        if (!isRefreshing) {
            isRefreshing = true;
            showView.refresh();
            showView.stopPlay();
            setGridView();
        }
    }

    /**
     * Left empty because pull-to-load is disabled in initView.
     */
    @Override
    public void onLoadMore() {

    }

    /**
     * Upload callbacks required by OnUploadProcessListener; this screen does nothing with them.
     */
    @Override
    public void onUploadProcess(int uploadSize) {
    }

    @Override
    public void initUpload(int fileSize) {
    }

    @Override
    public void onUploadDone(int responseCode, String message) {
    }

}
