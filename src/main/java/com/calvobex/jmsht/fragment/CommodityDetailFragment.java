/*
 * Shows one product's detail page inside the host activity: a snap layout with an info page on top
 * and a web content page below. onViewCreated builds the delivery-choice dialog and binds views,
 * then starts two background loads on a six-thread pool. loadData fetches the goods detail and
 * posts "ok" or "no" to a main-thread Handler, which fills in prices, sales, shop data and any
 * limited-sale countdown. getShopProData fetches attribute groups into mList for ShopProDialog.
 * Purchase state is shared with other screens through static fields on Constant, which the
 * EventBus events and onResume read and onDestroy resets. The buy button leads through getData to
 * SurePayIntegralActivity, whose amounts are parsed back out of the pice1 text.
 */
package com.calvobex.jmsht.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvobex.bus.CanNotScrollEvent;
import com.calvobex.bus.CanScrollEvent;
import com.calvobex.bus.SecondOpenShopDialog;
import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.MyApplication;
import com.calvobex.jmsht.app.GoodOutDateActivity;
import com.calvobex.jmsht.app.LoginActivity;
import com.calvobex.jmsht.app.MerchantDetailActivity;
import com.calvobex.jmsht.app.R;
import com.calvobex.jmsht.app.SlideShowView1;
import com.calvobex.jmsht.app.SurePayIntegralActivity;
import com.calvobex.jmsht.exception.NoNetException;
import com.calvobex.jmsht.util.AsyncLoader;
import com.calvobex.jmsht.util.DefaultCountDownTimer;
import com.calvobex.jmsht.util.Imei;
import com.calvobex.jmsht.util.Net;
import com.calvobex.jmsht.util.ToastUtil;
import com.calvobex.jmsht.view.AqProgressDialog;
import com.calvobex.jmsht.view.CircleImageView;
import com.calvobex.jmsht.view.ShopProDialog;
import com.calvobex.jmsht.view.TouchWebView;
import com.calvobex.jmsht.view.xlistview.XListView;
import com.calvobex.jmsht.view.xlistview.XListView.IXListViewListener;
import com.daldelia.snapscrollview.McoyProductContentPage;
import com.daldelia.snapscrollview.McoyProductDetailInfoPage;
import com.daldelia.snapscrollview.McoySnapPageLayout;
import com.prilalix.qdpayplugin.tools.Base64Coder;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品详情页
 */
@SuppressLint("ValidFragment")
public class CommodityDetailFragment extends Fragment implements OnClickListener, IXListViewListener {
	/**
	 * Scratch map for one list_goods element in loadData; each loop pass assigns a new instance,
	 * which is then appended to list.
	 */
	private HashMap<String, Object> map;
	private TextView name;
	private TextView pice;
	private TextView more;
	private TextView about;
	private SlideShowView1 pic;
	private TextView shopnum;//总销量
	private TextView nowbuy;
	private TextView mHour, mMin, mSec, shopname;
	/**
	 * Filled by loadData with one map per list_goods element. Every reader uses only index 0, so
	 * reloads that must see fresh data clear it first, as the countdown finish handlers do.
	 */
	private ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();// 本地数据
	private ArrayList<Map<String, Object>> list0 = new ArrayList<Map<String, Object>>();
	/**
	 * Its contents are replaced on the UI thread by getShopProData, and the same list object is
	 * passed to each ShopProDialog this fragment creates.
	 */
	private ArrayList<HashMap<String, Object>> mList = new ArrayList<HashMap<String, Object>>();//属性数据列表
	private ArrayList<Map<String, Object>> list3;// 收货地址
	private ArrayList<Map<String, Object>> list5;// 商品信息
	private ArrayList<Map<String, Object>> copyList;
	private HashMap<String, Object> map3;
	private HashMap<String, Object> map5;
	private Dialog dialog1;
	private HashMap<String, Object> map1;
	private View view;
	private View rl,rl2;// rl2:邮寄
	private View rl4;// 自取
	private View userIc2, userIc4;// 邮寄和自取的勾选和未勾选图标
	private TextView youji, mTip;// 快递、自取选择项目，向上或向下滑动过程中的文字提示

	private TextView pice1;//实付的积分和金额
	private CircleImageView logo;
	private TextView mYJ_price;// 原价
	private TextView mYJ_yuan;// "原价"
	private AqProgressDialog dialog = null;
	private String storename;
	private String storename1;
	private String address1;
	private String stock1;
	private String count1;
	private String name1;
	private String pay_maney1;
	private String pay_integral1;
	private String secondYJ;
	private String firstYJ;
	/**
	 * Set by loadData from is_attribute; "2" makes the struck-out price show the min_price to
	 * max_price range instead of the single pice value.
	 */
	private String is_attr;//是否是属性商品  
	private String good_type;//商品类型：0普通、1限购
	private TextView sp_sp;// 属性商品
	private TextView sp_chose;// 属性选择
	private String id;
	private String mid;
	private String mobile;
	private String logo1;
	private String exchange;
	private String amount;
	private RelativeLayout rl3, time, mShopPro;
	private JSONArray jsonArray; // 总数组
	/**
	 * Holds the last integral_type read by loadData; "1" selects the integral-first layout for the
	 * description price in setPriceAndYouFei.
	 */
	private String integral_type = "-1"; // 积分类型
	/**
	 * Reloaded from shared preferences each time the attribute row is tapped, then passed to
	 * ShopProDialog together with idMap.
	 */
	private HashMap<String, String> itemMap;//所有属性
	private HashMap<String, String> idMap;//id与属性码的对应关系
	private ShopProDialog shopDialog;
	private View topView;// 顶部商品信息页
	private String gid;
	private String status;
	/**
	 * Created in onViewCreated and shared by every background load (detail, attributes, order
	 * pre-check). It is shut down by the progress dialog's back key and by onDestroy, after which
	 * no new task can be submitted.
	 */
	private ExecutorService fixedThreadPool;
	private LayoutInflater inflater;
	private View mNoNet;// 没有网络时的byID
	private int count;
	boolean isAtTop;
	boolean isIdle;
	private ViewPager viewPager;
	private TouchWebView web;

	float x1 = 0;
	float x2 = 0;
	float y1 = 0;
	float y2 = 0;
	private XListView listview;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_main_commoditydetail, null);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Registration must precede the loads so that SecondOpenShopDialog and the scroll events
		// reach the onEventMainThread methods; onDestroy unregisters it.
		inflater = LayoutInflater.from(getActivity());
		EventBus.getDefault().register(this);
		
		fixedThreadPool = Executors.newFixedThreadPool(6);
		// The product id is read once from the static Constant.id, and the same value is sent by
		// the detail, attribute and order requests.
		id = Constant.id;
		mNoNet = view.findViewById(R.id.nonet);
		mcoySnapPageLayout = (McoySnapPageLayout) view.findViewById(R.id.flipLayout);
		// The top page wraps topView, which initView later searches for the info widgets; the
		// bottom page shows the product note as a web view once the detail has loaded.
		topView = inflater.inflate(R.layout.mcoy_produt_detail_layout, null);
		topPage = new McoyProductDetailInfoPage(getActivity(), topView);
		
		View bottomView = inflater.inflate(R.layout.mcoy_product_content_page, null);
		bottomPage = new McoyProductContentPage(getActivity(), bottomView);
		
		mcoySnapPageLayout.setSnapPages(topPage, bottomPage);
		// Must run before initView: it inflates the delivery dialog into the view field, and
		// initView looks up rl, rl2, rl4 and the two tick icons in that view.
		choseKD_Dialog();
		initView(topView);
		// setData shows the blocking progress dialog and starts the detail load; getShopProData
		// runs independently on the same pool, so the two results can arrive in either order.
		setData();
		getShopProData();// 使用线程IO存取
		
		// Marks the tick icon in the delivery dialog that matches the option text already shown in
		// the youji label.
		if ("快递邮寄".equals(youji.getText())) {
			((ImageView) userIc2).setImageDrawable(getResources().getDrawable(R.drawable.gouxuan));
		} else if ("线下自取".equals(youji.getText())) {
			((ImageView) userIc4).setImageDrawable(getResources().getDrawable(R.drawable.gouxuan));
		}
		
		view.findViewById(R.id.load_again).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The retry only acts when the application reports a network; otherwise the
				// no-network view stays up and nothing reloads.
				if (MyApplication.getInstance().checkNetworkState()) {
					McoySnapPageLayout snapPage = mcoySnapPageLayout;
					snapPage.setVisibility(View.VISIBLE);
					mNoNet.setVisibility(View.GONE);
					// Restores the page hidden by the "no" branch of setData's handler, reruns
					// both loads, reloads the slideshow and re-enables the buy button that the
					// failure path greyed out.
					setData();
					getShopProData();
					SlideShowView1 pic = (SlideShowView1) topView.findViewById(R.id.pic);
					pic.loadPic();
					nowbuy.setClickable(true);
					nowbuy.setBackgroundResource(R.drawable.botton2);
				}
			}
		});
	}
	
	// 从网络端获取属性商品数据
	private void getShopProData() {
		// Runs on the pool. Each element of the response's "list" array becomes one group map:
		// "type" is bigName + "_" + bigId, "lable" holds smallName + "_" + smallId for each entry
		// of smallClassList, and "smallId" holds the bare ids. For example, bigName "Size", bigId
		// "3" and one small item "L" with id "12" give type "Size_3", lable ["L_12"] and smallId
		// ["12"]. Any exception is printed and nothing is handed to the UI thread.
		fixedThreadPool.execute(new Runnable() {
			private ArrayList<String> lables;
			private HashMap<String, Object> map0;
			private ArrayList<String> smallIds;
			private JSONArray ja;

			@Override
			public void run() {
				try {
					// Assigned from the response so it can be published below; status is
					// overwritten on every successful parse.
					String result = Net.getJson(Constant.getGoodAttr_url, "gid", id);
					result.substring(1, result.length() - 1);

					JSONObject jsonObject = new JSONObject(result);
					status = jsonObject.getString("status");
					jsonObject.getString("message");
					
					// The total stock from this response is copied into the static
					// Constant.morenStock, which onDestroy resets to empty.
					String totalStock = jsonObject.getString("totalStock");
					if (totalStock != null) {
						Constant.morenStock = jsonObject.getString("totalStock");
					}

					// Stored in the jsonArray field as well as used locally, so the last attribute
					// response stays reachable after the task ends.
					jsonArray = jsonObject.getJSONArray("list");// 获取list数组数据
					final ArrayList<HashMap<String, Object>> groups = new ArrayList<HashMap<String, Object>>();

					for (int i = 0; i < jsonArray.length(); i++) {
						map0 = new HashMap<String, Object>();

						JSONObject jo = (JSONObject) jsonArray.opt(i);

						map0.put("type", jo.getString("bigName") + "_" + jo.getString("bigId"));
						lables = new ArrayList<String>();
						smallIds = new ArrayList<String>();

						ja = jo.getJSONArray("smallClassList");
						for (int j = 0; j < ja.length(); j++) {
							JSONObject joo = (JSONObject) ja.opt(j);
							joo.getString("smallKey");// 小属性类名
							joo.getString("bigKey");
							joo.getString("bigId");
							joo.getString("mid");
							joo.getString("isCheck");
							
							// 列表属性
							String smallId = joo.getString("smallId");
							smallIds.add(smallId);
							String smallName = joo.getString("smallName");
							lables.add(smallName + "_" + smallId);

						}

						map0.put("lable", lables);
						map0.put("smallId", smallIds);
						groups.add(map0);
					}
					// The groups are built off the UI thread and only swapped into mList here, so
					// the shared list is never touched by the worker. Setting the click listener
					// also makes mShopPro clickable, which the buy button checks to decide whether
					// to open the attribute dialog first.
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							mList.clear();
							mList.addAll(groups);
							mShopPro.setOnClickListener(CommodityDetailFragment.this);
							mShopPro.setVisibility(View.VISIBLE);
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Builds the main-thread handler that applies the detail result, shows the progress dialog and
	 * then starts loadData. On "ok" it fills the page, starts the slideshow and loads
	 * list.get(0)'s note into the bottom web page; on "no" it swaps the page for the no-network
	 * view and greys out the buy button.
	 */
	private void setData() {
		// A Handler made with no Looper argument binds to the thread that creates it; setData is
		// called from lifecycle and timer callbacks on the main thread, so handleMessage can touch
		// views.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String result = (String) msg.obj;
				if ("ok".equals(result)) {
					okHandleMessage();
					dialog.dismiss();
					pic = (SlideShowView1) topView.findViewById(R.id.pic);
					pic.startPlay();
					pic.setVisibility(View.VISIBLE);
					
					bottomPage.setWebView((String) list.get(0).get("note"));
					
				} else if ("no".equals(result)) {
					dialog.dismiss();
					mcoySnapPageLayout.setVisibility(View.GONE);
					mNoNet.setVisibility(View.VISIBLE);
					nowbuy.setClickable(false);
					nowbuy.setBackgroundResource(R.drawable.gray_bg);
				}
			}
		};
		dialog = new AqProgressDialog(getActivity());
		dialog.setCanceledOnTouchOutside(false);
		// Pressing back while the detail is loading shuts the pool and finishes the current
		// activity. The listener returns false, so the dialog still handles the key itself
		// afterwards.
		dialog.setOnKeyListener(new OnKeyListener() {
			// 监听返回键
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
		loadData(handler);
	}

	/**
	 * Runs on the pool. It fetches the detail for id, fills map1, the shop fields and list, and
	 * sets several Constant values (shop logo, product image, default price and integral, detail
	 * ids). It then reports "ok" or "no" through handler1. Both catch blocks send "no", so a parse
	 * error looks to the caller the same as a missing network.
	 */
	private void loadData(final Handler handler1) {// 每次加载数据适用
		fixedThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				try {
					String result = Net.getJson(Constant.newgetGoodsdetail_url, "id", id + "");
					// The first and last characters are dropped before JSON parsing, so the
					// payload must arrive wrapped in exactly one extra character at each end.
					result = result.substring(1, result.length() - 1);
					map1 = new HashMap<String, Object>();
					Log.i("商品详情数据", result);
					JSONObject jsonObject = new JSONObject(result);

					map1.put("message", jsonObject.getString("message"));

					JSONObject result_map = jsonObject.getJSONObject("merchants_map");
					storename = result_map.getString("storename");
					mid = result_map.getString("id");
					map1.put("storename", storename);
					mobile = result_map.getString("mobile");
					map1.put("mobile", mobile);
					// 预先获取商家LOGO
					Constant.shopLogo = getBitmap(result_map.getString("logo"));
					logo1 = result_map.getString("logo");
					JSONArray jsonArray = jsonObject.getJSONArray("list_goods");
					// Each pass overwrites the scalar fields (amount, gid, is_attr, firstYJ,
					// secondYJ and the Constant values), so after the loop they hold the last
					// element's values, while the display code reads list.get(0).
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
						map = new HashMap<String, Object>();
						amount = (String) jsonObject2.get("amount");
						map.put("amount", amount);
						String good_type = (String) jsonObject2.get("good_type");// 0普通
																					// 1限购
						if ("1".equals(jsonObject2.get("good_type"))) {
							map.put("start_time", jsonObject2.get("start_time_str"));
							map.put("end_time", jsonObject2.get("end_time_str"));
							map.put("current_time_stamp", jsonObject2.getString("current_time_stamp"));
						}
						
						map.put("good_type", good_type);
						
						map.put("status", jsonObject2.get("status"));
						if (good_type.equals("1")) {
							map.put("count", jsonObject2.get("count"));//每人限购件数
						}

						map.put("mid", jsonObject2.get("mid"));
						map.put("name", jsonObject2.get("name"));
						map.put("pice", jsonObject2.get("pay_maney"));
						map.put("integral", jsonObject2.get("pay_integer"));
						map.put("note", jsonObject2.get("note"));
						map.put("account", jsonObject2.get("account"));
						map.put("freight", jsonObject2.get("freight"));
						map.put("scopeimg", jsonObject2.getString("scopeimg"));
						if (jsonObject2.getString("integral_type") != null) {
							integral_type = jsonObject2.getString("integral_type");
						}
						map.put("integral_type", integral_type);
						
						// 预先获取商品图片
						Constant.shop_pic = getBitmap(jsonObject2.getString("scopeimg"));
						map.put("mid", jsonObject2.get("mid"));
						map.put("exchange", jsonObject2.get("exchange"));
						map.put("scope", jsonObject2.get("scope"));
						map.put("stock", jsonObject2.get("stock"));
						gid = jsonObject2.getString("id");

						is_attr = jsonObject2.getString("is_attribute"); // 是否为属性商品
						// For attribute goods the two price fields hold the min and max prices and
						// the detail ids are seeded with the server's default attribute. For other
						// goods they hold the single price and the integral, and the ids are left
						// as they are.
						if ("2".equals(is_attr)) {
							// 存入属性最小价格
							firstYJ = jsonObject2.getString("min_price");
							// 存入属性最大价格
							secondYJ = jsonObject2.getString("max_price");

							Constant.detailId = jsonObject2.getString("detailId"); // 商品属性码
							Constant.firstDetailId = jsonObject2.getString("detailId"); // 商品优惠价所对应的属性
						} else {
							// 存入优惠价
							firstYJ = jsonObject2.getString("pice");
							// 存入商品积分
							secondYJ = jsonObject2.getString("integral");
						}

						// Concatenating with "" turns a JSON null into the text "null" instead of
						// throwing.
						Constant.morenJF = jsonObject2.get("pay_integer") + "";
						Constant.morenMoney = jsonObject2.get("pay_maney") + "";

						list.add(map);
					}

					Message msg = new Message();
					msg.obj = "ok";
					// Blocks this worker for 300 ms after parsing, so the "ok" message reaches the
					// main thread at least that long after the data arrives.
					SystemClock.sleep(300);
					handler1.sendMessage(msg);

				} catch (NoNetException e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.obj = "no";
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

	/**
	 * Runs on the main thread after a successful load. Status "7" sends the user to the off-shelf
	 * page, but only while this fragment's activity is the one on top. Otherwise it fills in the
	 * struck-out price, shop name, sales count, logo, title and payable amount, and picks the
	 * countdown by good_type and status.
	 */
	private void okHandleMessage() {
		// 判断商品状态，如果是“7”则跳转到商品下架提示页
		if ("7".equals(list.get(0).get("status")) && AppManager.getAppManager().currentActivity() == getActivity()) {
			Intent i = new Intent(getActivity(), GoodOutDateActivity.class);
			startActivity(i);
			// 结束该Activity
			AppManager.getAppManager().finishActivity();
		} else {
			new AsyncLoader(getActivity());
			mYJ_yuan.setVisibility(View.VISIBLE);
			// Both strings must parse as numbers or this throws on the main thread. For attribute
			// goods, min "12.5" and max "30" display as "12.50  30.00", while equal bounds show a
			// single value. For other goods only firstYJ, the pice value, is shown.
			double min = Double.parseDouble(firstYJ);
			double max = Double.parseDouble(secondYJ);
			double mm = min;
			String min1 = formatDouble2str(min+"");//主要用来显示价格区间
			String max1 = formatDouble2str(max+"");
			String mm1 = formatDouble2str(mm+"");//最终显示给用户看的价格
			
			if ("2".equals(is_attr)) {
				if (min1.equals(max1)) {
					mYJ_price.setText(min1);
				} else {
					mYJ_price.setText(min1 + "  " + max1);
				}
			} else {
				mYJ_price.setText(mm1);
			}
			
			// 原价加删除线
			mYJ_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			shopname.setText(storename);// 商家名称

			if (list.get(0).get("exchange") != null) {
				exchange = (String) list.get(0).get("exchange");
			}

			// The good_type of the first item is kept in a field; the checks below read it again
			// straight from list.
			good_type = (String) list.get(0).get("good_type");
			
			shopnum.setText("总销量" + amount + "件");

			logo.setImageBitmap(Constant.shopLogo);

			name.setText((CharSequence) list.get(0).get("name"));

			setPriceAndYouFei();

			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Status "6" disables the buy button. For limited goods, the countdown below runs to
			// start_time.
			if ("6".equals(list.get(0).get("status") + "")) {
				nowbuy.setClickable(false);
				nowbuy.setBackgroundColor(0xff888888);
			}
			
			// Ordinary goods hide the timer. Limited goods show it only for status "6" (counting
			// to start_time) or "4" (counting to end_time); any other status leaves the timer's
			// visibility unchanged.
			if (list.get(0).get("good_type").equals("0")) {// 普通
				time.setVisibility(View.GONE);
			} else if (list.get(0).get("good_type").equals("1") && list.get(0).get("status").equals("6")) { // 限购
				time.setVisibility(View.VISIBLE);

				// When this check on start_time passes, the labels are set to 00 first; if parsing
				// then fails, the empty catch leaves them that way and no timer starts.
				if (Imei.getIsNull(list.get(0).get("start_time"))) {
					mHour.setText("00");
					mMin.setText("00");
					mSec.setText("00");
				}

				try {
					Date d1 = df.parse(list.get(0).get("start_time") + "");
					Date d2 = df.parse(list.get(0).get("current_time_stamp") + "");
					// The countdown length comes from the server's start time minus the server's
					// current time, so the device clock does not change it. For example, a start of
					// 12:00:00 with a current time of 11:58:30 gives 90000 ms. If either string
					// fails to parse, the catch below skips the timer.
					long diff = d1.getTime() - d2.getTime();

					// When the timer ends on a live activity, list is cleared before setData so
					// that loadData's appended item becomes index 0 again. The attributes and
					// slideshow are also reloaded, so the new status decides the buttons and
					// timer.
					DefaultCountDownTimer mc = new DefaultCountDownTimer(diff, 1000, new DefaultCountDownTimer.Finish() {
						public void onFinish() {
							if (getActivity() != null && !getActivity().isFinishing()) {
								mHour.setText("00");
								mMin.setText("00");
								mSec.setText("00");

								list.clear();
								// 倒计时结束后重新验证商品是否还上架
								setData();
								getShopProData();
								SlideShowView1 pic = (SlideShowView1) topView.findViewById(R.id.pic);
								pic.loadPic();
							}
						}
					});
					mc.setTextView(mHour, mMin, mSec);
					mc.start();
				} catch (Exception e) {

				}
			} else if (list.get(0).get("good_type").equals("1") && list.get(0).get("status").equals("4")) {
				// 限购

				time.setVisibility(View.VISIBLE);

				if (Imei.getIsNull(list.get(0).get("end_time"))) {
					mHour.setText("00");
					mMin.setText("00");
					mSec.setText("00");
				}

				try {
					// As above, the length is the server end time minus the server current time;
					// an end of 20:00:00 with a current time of 19:00:00 gives 3600000 ms.
					Date d2 = df.parse(list.get(0).get("end_time") + "");
					Date d3 = df.parse(list.get(0).get("current_time_stamp") + "");
					long diff = d2.getTime() - d3.getTime();

					DefaultCountDownTimer mc = new DefaultCountDownTimer(diff, 1000, new DefaultCountDownTimer.Finish() {
						public void onFinish() {
							if (getActivity() != null && !getActivity().isFinishing()) {
								mHour.setText("00");
								mMin.setText("00");
								mSec.setText("00");

								list.clear();
								// 倒计时结束后重新验证商品是否还上架
								setData();
								getShopProData();
								SlideShowView1 pic = (SlideShowView1) topView.findViewById(R.id.pic);
								pic.loadPic();
							}
						}
					});
					mc.setTextView(mHour, mMin, mSec);
					mc.start();
				} catch (Exception e) {

				}
			}
		}
	}

	@Override
	public void onResume() {
		// On return to the page, an item already known to be status "7" triggers the same
		// off-shelf redirect as after loading. Otherwise the attribute dialog is shown again if
		// another screen set Constant.resumeShowShopProDialog and sigen is not empty, and the flag
		// is cleared so it reopens only once.
		super.onResume();

		// 判断是否是下架或已删除商品
		if (list.size() != 0 && "7".equals(list.get(0).get("status"))
				&& AppManager.getAppManager().currentActivity() == getActivity()) {
			Intent i = new Intent(getActivity(), GoodOutDateActivity.class);
			startActivity(i);
			// 结束该Activity
			AppManager.getAppManager().finishActivity();
		} else if (shopDialog != null && Constant.resumeShowShopProDialog && !"".equals(Constant.sigen)) {
			// 重新显示属性商品dialog
			shopDialog.show();
			Constant.resumeShowShopProDialog = false;
		}
	}

	@Override
	public void onDestroy() {
		// shutdown stops the pool from taking new tasks but does not interrupt tasks already
		// running. The static purchase fields are reset here so that the next detail page starts
		// with no chosen attribute, count, picture, stock or confirmed price.
		super.onDestroy();
		if (fixedThreadPool != null) {
			fixedThreadPool.shutdown();
		}
		EventBus.getDefault().unregister(this);
		Constant.shop_chose = "";
		Constant.detailId = "";
		Constant.firstDetailId = "";
		Constant.exChange = "";
		Constant.shop_count = "";
		Constant.shop_pic = null;
		Constant.morenStock = "";
		Constant.shop_amount = "";
		Constant.sure_jf = "";
		Constant.sure_money = "";
		Constant.sure_freight = "";
		Constant.distribution = "";
		Constant.buyDetailId = "";
	}

	/**
	 * 设置实付积分或金额和产品优惠价
	 */
	private void setPriceAndYouFei() {
		//商品积分
		double jf = 0;
		//商品价格
		double money = 0;
		// 商品运费
		double freight = 0;
		// Computes the payable total for pice1 and the description price for pice. The base values
		// come from list.get(0), and when Constant.sure_jf is set, the confirmed values in
		// Constant replace both. Missing integral, price or freight count as zero.
		String pay_integral;
		String pay_maney;

		if (list.get(0).get("integral") != null) {
			jf = Double.parseDouble(list.get(0).get("integral") + "");
		}
		
		if (list.get(0).get("pice") != null) {
			money = Double.parseDouble(list.get(0).get("pice") + "");
		}
		
		if (list.get(0).get("freight") != null) {
			freight = Double.parseDouble(list.get(0).get("freight") + "");
		}
		
		String jf1 = formatDouble2str(jf+"");
		String money1 = formatDouble2str(money+"");
		
		//当用户选择了购买数量，重新计价
		if (!"".equals(Constant.shop_count)) {
			// Delivery, meaning any label text other than the pickup text, adds freight for each
			// unit. For example, integral 100, price 10, freight 5 and shop_count "2" give 200
			// integral and 10×2 + 5×2 = 30, shown as "￥30.00 + 200.00 积分"; with pickup the same
			// input shows "￥20.00 + 200.00 积分".
			if (!"线下自取".equals(youji.getText())) {
				// 积分计价方式
				pay_integral = jf * Double.parseDouble(Constant.shop_count) + "";
				// 现金+运费
				pay_maney = (money * Double.parseDouble(Constant.shop_count) + Double.parseDouble(list.get(0).get("freight")+"")
								* Double.parseDouble(Constant.shop_count)) + "";
			} else {
				// 积分计价方式
				pay_integral = jf * Double.parseDouble(Constant.shop_count) + "";
				// 现金计价方式
				pay_maney = (money * Double.parseDouble(Constant.shop_count)) + "";
			}
		} else {
			// With no quantity chosen a single unit is priced, and delivery adds the freight once.
			if (!"线下自取".equals(youji.getText())) {
				// 积分计价方式
				pay_integral = jf + "";
				// 现金计价方式
				pay_maney = money + freight + "";
			} else {
				// 积分计价方式
				pay_integral = jf + "";
				// 现金计价方式
				pay_maney = money + "";
			}
		}

		// The "0.00" checks compare these two-decimal strings, so a zero cash part shows only the
		// integral and a zero integral shows only cash. When both are zero the first branch wins
		// and only "0.00 积分" is shown.
		String pay_integral1 = formatDouble2str(pay_integral);
		String pay_maney1 = formatDouble2str(pay_maney);
		/*样式:
		 * 仅积分:	 积分 积分
		 * 仅现金:	 ￥金额
		 * 积分+现金: ￥金额 + 积分 积分			 
		 */
		if ("0.00".equals(pay_maney1)) {
			// getData later parses this exact text back into money and integral, so any change to
			// the "￥" prefix, the " + " separator or the " 积分" suffix has to be mirrored there.
			pice1.setText(pay_integral1 + " 积分");
		} else if ("0.00".equals(pay_integral1)) {
			pice1.setText("￥" + pay_maney1);
		} else {
			pice1.setText("￥" + pay_maney1 + " + " + pay_integral1 + " 积分");
		}
		
		/*商品介绍处显示样式:
		 * integral_type == 1:  积分积分 + ¥金额
		 * 其他:
		 *  仅现金:	 ¥金额
		 *  仅积分:	 积分积分
		 *  积分+现金: ¥金额 + 积分积分       											*/
		if("1".equals(integral_type)) {
			// The styled text is integral, then a 6-character run (the two integral characters, "
			// + " and "¥"), then money. With jf1 "100.00", characters 0 to 6 get fontstyle40, 6 to
			// 12 get fontstyle32, and the rest gets fontstyle40.
			if (getActivity() != null) {
				SpannableString styledText = new SpannableString(jf1 + "积分" + " + " + "¥" + money1);
				styledText.setSpan(new TextAppearanceSpan(getActivity(), R.style.fontstyle40), 0, jf1
						.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				styledText.setSpan(new TextAppearanceSpan(getActivity(), R.style.fontstyle32), jf1.length(),
						jf1.length() + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				styledText.setSpan(new TextAppearanceSpan(getActivity(), R.style.fontstyle40), jf1.length()
						+ 6, styledText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				pice.setText(styledText, TextView.BufferType.SPANNABLE);
			}
		} else {
			// Cash only: the "¥" sign gets fontstyle32 and the amount fontstyle40.
			if ("0.00".equals(jf1)) { // 仅显示人民币
				if (getActivity() != null) {
					SpannableString styledText = new SpannableString("¥" + money1);
					styledText.setSpan(new TextAppearanceSpan(getActivity(), R.style.fontstyle32), 0, 1,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					styledText.setSpan(new TextAppearanceSpan(getActivity(), R.style.fontstyle40), 1, styledText
							.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					pice.setText(styledText, TextView.BufferType.SPANNABLE);
				}
			} else if("0.00".equals(money1)) {
				if (getActivity() != null) {
					SpannableString styledText = new SpannableString(jf1 + "积分");
					styledText.setSpan(new TextAppearanceSpan(getActivity(), R.style.fontstyle40), 0, jf1
							.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					styledText.setSpan(new TextAppearanceSpan(getActivity(), R.style.fontstyle32), jf1.length(),
							styledText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					pice.setText(styledText, TextView.BufferType.SPANNABLE);
				}
			} else {
				SpannableString styledText = new SpannableString("¥" + money1 + " + " + jf1 + "积分");
				if (getActivity() != null) {
					styledText.setSpan(new TextAppearanceSpan(getActivity(), R.style.fontstyle32), 0, 1,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					// The text is "¥" + money + " + " + integral + the two unit characters. With
					// money1 "10.00" (length 5) and jf1 "50.00", the spans cover 0 to 1 for the
					// sign, 1 to 6 for the money, 6 to 9 for the separator, 9 to 14 for the
					// integral and 14 to the end for the unit.
					styledText.setSpan(
							new TextAppearanceSpan(getActivity(), R.style.fontstyle40),
							1, money1.length() + 1,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					styledText.setSpan(new TextAppearanceSpan(getActivity(),
							R.style.fontstyle32), money1.length() + 1, money1
							.length() + 4,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					styledText.setSpan(
							new TextAppearanceSpan(getActivity(), R.style.fontstyle40), money1
									.length() + 4, money1.length() + 4 + jf1.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					styledText.setSpan(new TextAppearanceSpan(getActivity(),
							R.style.fontstyle32), money1.length() + 4 + jf1.length(), styledText.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					pice.setText(styledText, TextView.BufferType.SPANNABLE);
				}
			}
		}

		// A non-empty Constant.sure_jf replaces both texts with the confirmed Constant.sure_money
		// and sure_jf values. Those are placed in the description unformatted, while the payable
		// total below goes through formatDouble2str. The same span offsets as above apply.
		if (!"".equals(Constant.sure_jf)) {
			
			/*商品介绍处显示样式
			 * integral_type == 1:  积分积分 + ¥金额
			 * 其他:
			 *  仅现金:	 ¥金额
			 *  仅积分:	 积分积分
			 *  积分+现金: ¥金额 + 积分积分              												*/
			if("1".equals(integral_type)) {
				if (getActivity() != null) {
					SpannableString styledText = new SpannableString(Constant.sure_jf + "积分"
							+ " + " + "¥" + Constant.sure_money);
					styledText.setSpan(
							new TextAppearanceSpan(getActivity(), R.style.fontstyle40), 0, Constant.sure_jf
									.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					styledText.setSpan(new TextAppearanceSpan(getActivity(),
							R.style.fontstyle32), Constant.sure_jf.length(), Constant.sure_jf
							.length()
							+ 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					styledText.setSpan(new TextAppearanceSpan(getActivity(),
							R.style.fontstyle40), Constant.sure_jf
							.length()
							+ 6, styledText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					pice.setText(styledText, TextView.BufferType.SPANNABLE);
				}
			} else {
				if (Constant.sure_jf.equals("0.00")) {
					if (getActivity() != null) {
						SpannableString styledText = new SpannableString("¥" + Constant.sure_money);
						styledText.setSpan(new TextAppearanceSpan(getActivity(), R.style.fontstyle32), 0, 1,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						styledText.setSpan(new TextAppearanceSpan(getActivity(), R.style.fontstyle40), 1,
								styledText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						pice.setText(styledText, TextView.BufferType.SPANNABLE);
					}
				} else if(Constant.sure_money.equals("0.00")) {
					if (getActivity() != null) {
						SpannableString styledText = new SpannableString(Constant.sure_jf + "积分");
						
						styledText.setSpan(
								new TextAppearanceSpan(getActivity(), R.style.fontstyle40), 0, Constant.sure_jf
										.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						styledText.setSpan(new TextAppearanceSpan(getActivity(),
								R.style.fontstyle32), Constant.sure_jf.length(), styledText
								.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						
						pice.setText(styledText, TextView.BufferType.SPANNABLE);
					}
				} else {
					if (getActivity() != null) {
						SpannableString styledText = new SpannableString("¥" + Constant.sure_money + " + " + Constant.sure_jf + "积分");
						styledText.setSpan(new TextAppearanceSpan(getActivity(), R.style.fontstyle32), 0, 1,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						styledText.setSpan(
								new TextAppearanceSpan(getActivity(), R.style.fontstyle40),
								1, Constant.sure_money.length() + 1,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						styledText.setSpan(new TextAppearanceSpan(getActivity(),
								R.style.fontstyle32), Constant.sure_money.length() + 1, Constant.sure_money
								.length()
								+ 4,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						styledText.setSpan(
								new TextAppearanceSpan(getActivity(), R.style.fontstyle40), Constant.sure_money
										.length()
										+ 4, Constant.sure_money.length() + 4 + Constant.sure_jf.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						styledText.setSpan(new TextAppearanceSpan(getActivity(),
								R.style.fontstyle32), Constant.sure_money.length() + 4 + Constant.sure_jf.length(), styledText.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						pice.setText(styledText, TextView.BufferType.SPANNABLE);
					}
				}
			}
			
			//实付款金额计算
			String xj_money;
			//实付款积分计算
			String xj_jf;
			// The pickup branch never adds sure_freight. For example, sure_money 8, sure_jf 50 and
			// shop_count "3" give 24.00 and 150.00.
			if ("线下自取".equals(youji.getText())) {
				
				// 自取不计运费
				if ("".equals(Constant.shop_count)) {
					// 现金计价方式
					xj_money = formatDouble2str(Double.parseDouble(Constant.sure_money) + "");
					// 积分计价方式
					xj_jf = formatDouble2str(Double.parseDouble(Constant.sure_jf) + "");
				} else {
					// 现金计价方式
					xj_money =formatDouble2str( (Double.parseDouble(Constant.sure_money) * Double
							.parseDouble(Constant.shop_count)) + "");// 现金
					// 积分计价方式
					xj_jf = formatDouble2str(Double.parseDouble(Constant.sure_jf)
							* Double.parseDouble(Constant.shop_count) +"");
				}
			} else {
				// Delivery adds freight to each unit before multiplying. For example, sure_money
				// 8, sure_freight 2 and shop_count "3" give (8 + 2)×3 = 30.00. All three Constant
				// strings must parse as numbers here.
				if ("".equals(Constant.shop_count)) {
					// 现金计价方式
					xj_money = formatDouble2str( (Double.parseDouble(Constant.sure_money) + Double
							.parseDouble(Constant.sure_freight)) + "");// 现金
					// 积分计价方式
					xj_jf = formatDouble2str(Double.parseDouble(Constant.sure_jf) +"");
				} else {
					// 现金计价方式
					xj_money = formatDouble2str((Double.parseDouble(Constant.sure_money) + Double
							.parseDouble(Constant.sure_freight))
							* Double.parseDouble(Constant.shop_count) +"");// 优惠支付的现金
					// 积分计价方式
					xj_jf = formatDouble2str(Double.parseDouble(Constant.sure_jf)
							* Double.parseDouble(Constant.shop_count) + "");// 优惠支付的积分
				}
			}

			/**样式:
			 * 仅积分:	 积分 积分
			 * 仅现金:	 ￥金额
			 * 积分+现金: ￥金额 + 积分 积分
			 */
			
			if ("0.00".equals(xj_money)) {
				// Same three layouts as the first pice1 block, so getData's parsing of pice1
				// covers both.
				pice1.setText(xj_jf + " 积分");
			} else if ("0.00".equals(xj_jf)) {
				pice1.setText("￥" + xj_money);
			} else {
				pice1.setText("￥" + xj_money + " + " + xj_jf + " 积分");
			}
		}
	}

	/**
	 * Runs when an attribute dialog is dismissed; once a choice text is present it hides sp_sp and
	 * shows that text in sp_chose.
	 */
	private void resetShopPro() {
		if (Constant.shop_chose != "") {
			sp_sp.setVisibility(View.GONE);
			sp_chose.setText(Constant.shop_chose);
		}
	}

	/**
	 * Binds the info widgets from the page passed in, but nowbuy and pice1 come from the host
	 * activity's layout, and rl, rl2, rl4 and the tick icons come from the delivery dialog held in
	 * the view field. Both of those must already exist when this runs.
	 */
	private void initView(View titileView) {
		mTip=(TextView)titileView.findViewById(R.id.scroll_tip);
		mYJ_yuan = (TextView) titileView.findViewById(R.id.yj_yuan);
		mYJ_price = (TextView) titileView.findViewById(R.id.yj_price);
		youji = (TextView) titileView.findViewById(R.id.youji);
		shopname = (TextView) titileView.findViewById(R.id.shopname);
		logo = (CircleImageView) titileView.findViewById(R.id.logo);
		shopnum = (TextView) titileView.findViewById(R.id.shopnum);
		sp_sp = (TextView) titileView.findViewById(R.id.sp_sp);
		sp_chose = (TextView) titileView.findViewById(R.id.sp_chose);
		name = (TextView) titileView.findViewById(R.id.name);
		about = (TextView) titileView.findViewById(R.id.about);
		pice = (TextView) titileView.findViewById(R.id.pice);
		more = (TextView) titileView.findViewById(R.id.more);
		more.setOnClickListener(this);
		time = (RelativeLayout) titileView.findViewById(R.id.time);
		mHour = (TextView) titileView.findViewById(R.id.hour);
		mMin = (TextView) titileView.findViewById(R.id.min);
		mSec = (TextView) titileView.findViewById(R.id.sec);
		rl3 = (RelativeLayout) titileView.findViewById(R.id.rl3);
		rl3.setOnClickListener(this);
		mShopPro = (RelativeLayout) titileView.findViewById(R.id.shop_property);

		nowbuy = (TextView) getActivity().findViewById(R.id.nowbuy);
		nowbuy.setOnClickListener(this);
		pice1 = (TextView) getActivity().findViewById(R.id.pice1);
		rl2 = view.findViewById(R.id.rl2);
		rl4 = view.findViewById(R.id.rl4);
		rl = view.findViewById(R.id.rl);
		userIc2 = view.findViewById(R.id.userIc2);
		userIc4 = view.findViewById(R.id.userIc4);
	}

	/**
	 * Builds the delivery-choice dialog once and keeps it in dialog1; its content view is also
	 * kept in the view field for initView. The window spans the full screen width, is 40 percent
	 * of the screen height and sits at the bottom, so a 1920-pixel-tall display gives 768 pixels.
	 */
	private void choseKD_Dialog() {

		dialog1 = new Dialog(getActivity(), R.style.dialog2);
		inflater = LayoutInflater.from(getActivity());
		dialog1.setCanceledOnTouchOutside(true);// 设置触摸窗体外是否消失
		view = inflater.inflate(R.layout.activity_peisongfangshi, null);
		dialog1.setContentView(view);
		// 获取屏幕的高和宽
		Display d = getActivity().getWindowManager().getDefaultDisplay();
		Display display = getActivity().getWindowManager().getDefaultDisplay();

		WindowManager.LayoutParams lp = dialog1.getWindow().getAttributes();
		lp.width = display.getWidth();// 设置宽度为屏幕宽
		lp.height = ((int) (d.getHeight() * 0.4));// 设置高度为屏幕的0.4
		// 设置dialog在屏幕底部
		dialog1.getWindow().setGravity(Gravity.BOTTOM);
		dialog1.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
		dialog1.getWindow().setAttributes(lp);

	}

	// 刷新价格和总销量
	@Subscribe
	public void onEventMainThread(SecondOpenShopDialog event) {
		// After this event every ShopProDialog created later receives false instead of true.
		// Prices are recomputed from the values in Constant, and sales come from
		// Constant.shop_amount when it is set.
		flag = false;
		setPriceAndYouFei();//显示价格
		if (!"".equals(Constant.shop_amount)) {
			shopnum.setText("总销量" + Constant.shop_amount + "件");
		}
	}
	//下拉收回图文详情提示
	@Subscribe
	public void onEventMainThread(CanNotScrollEvent event) {
		mTip.setText("下拉收起图文详情");
	}
	//上拉查看图文详情提示
	@Subscribe
	public void onEventMainThread(CanScrollEvent event) {
		mTip.setText("上拉查看图文详情");
	}
	/**
	 * Passed to each ShopProDialog; it starts true and is set to false by the SecondOpenShopDialog
	 * event.
	 */
	private boolean flag = true;
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// The detail id is cleared before leaving, so the next screen does not inherit the chosen
		// attribute.
		case R.id.back:
			Constant.detailId = "";
			AppManager.getAppManager().finishActivity();
			break;
		case R.id.nowbuy:
			// Once the attribute row is clickable and nothing has been chosen yet, the buy tap
			// opens the attribute dialog instead of buying. itemMap and idMap here are whatever
			// the last attribute-row tap loaded, or null if there was none.
			if (mShopPro.isClickable() && Constant.shop_chose == "") {
				shopDialog = new ShopProDialog(getActivity(), mList, flag, itemMap, idMap, Constant.shop_pic, gid);
				shopDialog.setOnDismissListener(new OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						resetShopPro();
					}
				});
				shopDialog.show();
			} else {

				// The checks run in order: a limited item with status "0" only shows a toast, an
				// empty sigen goes to login, stock of zero or less shows the out-of-stock dialog,
				// and only then does getData run the order pre-check.
				if (list.get(0).get("good_type").equals("1") && list.get(0).get("status").equals("0")) {
					Toast.makeText(getActivity().getApplicationContext(), "请稍后，限购商品暂未开抢", Toast.LENGTH_SHORT)
							.show();
				} else {
					String stock_str = list.get(0).get("stock") + "";

					int stock = 0;
					// Stock stays 0 unless this check on the string passes, so a missing stock
					// value ends in the out-of-stock dialog.
					if (Imei.getIsNull1(stock_str)) {
						stock = Integer.parseInt(stock_str);
					}

					// An empty sigen is treated as not logged in: the user is sent to the login page.
					if ("".equals(Constant.sigen)) {// 当sigen为空时跳转登录页面
						Intent i5 = new Intent();
						i5.setClass(getActivity(), LoginActivity.class);
						startActivity(i5);
					} else {
						if (stock <= 0) {// 库存为0
								Dialog stockDialog = new Dialog(getActivity(), R.style.dialog1);
								View vv = LayoutInflater.from(getActivity()).inflate(R.layout.activity_kuchuntanchuang,
										null);
								stockDialog.setContentView(vv);
								stockDialog.show();
						} else {
							getData();
						}
					}
				}
			}

			break;
		case R.id.rl3:// 选择配送方式
			// 配送方式
			if (!"".equals(Constant.exChange)) {
				// The exchange code from Constant wins over the one loaded with the item. Codes
				// "3" and "4" show the pickup row, while "1" and "2" hide it and break out without
				// opening the dialog. Any other code opens the dialog with the pickup row left as
				// it was.
				if ("3".equals(Constant.exChange) || "4".equals(Constant.exChange)) {
					rl4.setVisibility(View.VISIBLE);
				} else if ("1".equals(Constant.exChange) || "2".equals(Constant.exChange)) {
					rl4.setVisibility(View.GONE);
					// 不能自取时不弹出选择框
					break;
				}
			} else {
				if ("3".equals(exchange) || "4".equals(exchange)) {
					rl4.setVisibility(View.VISIBLE);
				} else if ("1".equals(exchange) || "2".equals(exchange)) {
					rl4.setVisibility(View.GONE);
					// 不能自取时不弹出选择框
					break;
				}
			}

			dialog1.show();
			// The three row listeners are set again on every tap, replacing the earlier ones.
			// Choosing a row updates youji and the ticks before setPriceAndYouFei, because that
			// method reads youji's text to decide on freight.
			rl2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (dialog1 != null) {
						youji.setText("快递邮寄");
						((ImageView) userIc4).setImageDrawable(getResources().getDrawable(R.drawable.wugouxuan));
						((ImageView) userIc2).setImageDrawable(getResources().getDrawable(R.drawable.gouxuan));
						// 根据不同的选择项重设支付现金与积分
						setPriceAndYouFei();
						dialog1.dismiss();
					}
				}
			});

			rl4.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (dialog1 != null) {
						youji.setText("线下自取");
						((ImageView) userIc2).setImageDrawable(getResources().getDrawable(R.drawable.wugouxuan));
						((ImageView) userIc4).setImageDrawable(getResources().getDrawable(R.drawable.gouxuan));
						setPriceAndYouFei();
						dialog1.dismiss();
					}
				}
			});

			// The rl area only closes the dialog and leaves the delivery choice unchanged.
			rl.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (dialog1 != null) {
						dialog1.dismiss();
					}
				}
			});

			break;
		case R.id.more:// 店铺介绍

			// Uses the merchant id stored on the first loaded item; nothing happens before the
			// detail has loaded.
			if (list != null && list.size() != 0) {
				String mid = (String) list.get(0).get("mid");
				intent = new Intent(getActivity(), MerchantDetailActivity.class);
				intent.putExtra("id", mid);
				intent.putExtra("from", "CommodityDetail");
				startActivity(intent);
			}

			break;
		case R.id.shop_property:// 点击进入属性选择Dialog
			// Both maps are read from shared preferences on each tap, so the dialog gets whatever
			// another screen last saved under these keys, or null.
			itemMap = readMap("choseItemMap");
			idMap = readMap("choseIdMap");
			shopDialog = new ShopProDialog(getActivity(), mList, flag, itemMap, idMap, Constant.shop_pic, gid);
			shopDialog.setOnDismissListener(new OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					resetShopPro();

				}
			});
			shopDialog.show();
			break;

		default:
			break;
		}
	}

	/**
	 * Reads a Base64 string from the "person" preferences, decodes it and deserializes it with
	 * Java serialization into a HashMap. Any exception, including a missing key, is printed and
	 * the method returns null.
	 */
	private HashMap<String, String> readMap(String key) {
		HashMap<String, String> map = null;
		try {// 1.得到SharedPreferences对象
			SharedPreferences preferences = getActivity().getSharedPreferences("person", Context.MODE_PRIVATE);
			// 2.提取字符串
			String base64Map = preferences.getString(key, null);
			byte[] base64 = Base64Coder.decode(base64Map);
			// 3.读取对象
			ByteArrayInputStream bais = new ByteArrayInputStream(base64);
			ObjectInputStream ois = new ObjectInputStream(bais);
			Object o = ois.readObject();
			map = (HashMap<String, String>) o;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * Shows a non-cancellable progress dialog and posts the order pre-check on the pool, sending
	 * the sign, store name, product id, merchant id and Constant.detailId. The handler gets "ok",
	 * "no" (any other error) or "nonet". Only status "10001" blocks with a toast; every other
	 * status in an "ok" reply opens SurePayIntegralActivity.
	 */
	private void getData() {

		list3 = new ArrayList<Map<String, Object>>();
		list5 = new ArrayList<Map<String, Object>>();

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String result = (String) msg.obj;
				if ("ok".equals(result)) {
					// map1 is the map created by loadData; the worker below adds "status" to it
					// before posting "ok".
					if ("10001".equals(map1.get("status"))) {

						ToastUtil.showToast(getActivity().getApplicationContext(),
								"购买受限");
					} else {
						Intent ii = new Intent();

						ii.setClass(getActivity(), SurePayIntegralActivity.class);
						ii.putExtra("id", id);
						ii.putExtra("logo1", logo1);
						ii.putExtra("storename1", storename);
						ii.putExtra("address1", address1);
						ii.putExtra("stock1", stock1);
						ii.putExtra("name1", name1);
						
						// Concatenating with "" gives "null" for ordinary goods, because "count"
						// is stored only for limited goods.
						ii.putExtra("count1", list.get(0).get("count") + "");
						
						// Splits the payable text back into its parts. "￥30.00 + 200.00 积分" gives
						// money "30.00" and integral "200.00". "￥20.00" gives money "20.00" and
						// integral "0.00". "100.00 积分" gives money "0.00" and integral "100.00",
						// because the last three characters (space and unit) are cut off.
						String p = pice1.getText().toString();
						
						if (p.contains("￥")) {
							if (p.contains(" + ")) {
								String[] pice = p.split(" \\+ ");
								String toI = pice[0].substring(1,pice[0].length());
								ii.putExtra("pay_maney1", toI);
							} else {
								String toI = p.substring(1, p.length());
								ii.putExtra("pay_maney1", toI);
							}
						} else {
							ii.putExtra("pay_maney1", "0.00" );
						}
						
						if (p.contains(" 积分")) {
							if (p.contains(" + ")) {
								String[] pice = p.split(" \\+ ");
								String toI = pice[1].substring(0,pice[1].length()-3);
								ii.putExtra("pay_integral1",toI );
							} else {
								String toI = p.substring(0, p.length()-3);
								ii.putExtra("pay_integral1", toI);
							}
						} else {
							ii.putExtra("pay_integral1", "0.00");
						}
						
						ii.putExtra("custom", "9");
						ii.putExtra("iiii", "9");

						// The delivery choice is passed on through a static field rather than the
						// intent.
						Constant.distribution = youji.getText() + "";

						startActivity(ii);
					}
					dialog.dismiss();
				} else if ("no".equals(result)) {
					dialog.dismiss();
					ToastUtil.showToast(
							getActivity().getApplicationContext(), "数据异常");
				} else if ("nonet".equals(result)) {
					dialog.dismiss();
					ToastUtil.showToast(
							getActivity().getApplicationContext(), "网络请求失败，请检查您的网络设置");
				}
			}
		};
		dialog = new AqProgressDialog(getActivity());
		dialog.setCanceledOnTouchOutside(false);
		// The dialog cannot be cancelled with back either, so it stays until the handler dismisses
		// it on each of its three results.
		dialog.setCancelable(false);
		dialog.show();

		fixedThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				try {

					String result = Net.getJson(Constant.sureorder_url, "sigen", Constant.sigen, "logo",
							"", "storename", storename, "gid", id, "mid", mid, "detailId",
							Constant.detailId);
					// Same framing as in loadData: one character is stripped from each end before
					// parsing.
					result = result.substring(1, result.length() - 1);
					JSONObject jsonObject = new JSONObject(result);
					Log.i("确认订单", result);

					map1.put("message", jsonObject.getString("message"));

					map1.put("status", jsonObject.getString("status"));
					// Only status "10000" parses the address and goods lists. For any other status
					// the address, stock and name fields keep their earlier values, which start as
					// null.
					if ("10000".equals(jsonObject.getString("status"))) {
						map3 = new HashMap<String, Object>();
						map5 = new HashMap<String, Object>();

						map1.put("logo", logo1);
						storename1 = jsonObject.getString("storename");// 获取店铺名称
						map1.put("storename", storename1);
						// list3---邮寄地址
						JSONArray jsonArray = jsonObject.getJSONArray("addresslist");
						// address1 ends up as the last entry's address, and that is what the
						// intent receives.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
							address1 = jsonObject2.getString("address");
							map3.put("address", address1);
							map3.put("phone", jsonObject2.getString("phone"));
							map3.put("name", jsonObject2.getString("name"));
							list3.add(map3);
						}
						// list5---商品信息
						JSONArray jsonArray5 = jsonObject.getJSONArray("list");
						// stock1, count1 and name1 likewise keep the last element's values and are
						// passed to the pay page.
						for (int i = 0; i < jsonArray5.length(); i++) {
							JSONObject jsonObject5 = (JSONObject) jsonArray5.opt(i);
							stock1 = (String) jsonObject5.get("stock");
							map5.put("stock", stock1);

							count1 = (String) jsonObject5.get("count");
							map5.put("count", count1);

							name1 = (String) jsonObject5.get("name");
							map5.put("name", name1);

							pay_maney1 = (String) jsonObject5.get("pay_maney");
							map5.put("pay_maney", pay_maney1);

							pay_integral1 = (String) jsonObject5.get("pay_integer");
							map5.put("pay_integral", pay_integral1);

							list5.add(map5);
						}
					}
					Message msg = new Message();
					msg.obj = "ok";
					handler.sendMessage(msg);

				} catch (NoNetException e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.obj = "nonet";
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
	 * Set back to false after each pullToRefresh result, whether it is ok or no.
	 */
	private boolean isRefreshing = false;// 是否正在刷新
	private McoyProductContentPage bottomPage;
	private McoySnapPageLayout mcoySnapPageLayout;
	private McoyProductDetailInfoPage topPage;

	@Override
	public void onRefresh() {
	}

	/**
	 * Starts a fresh list and reloads the detail into a handler that stops the list view's
	 * refresh. On "ok" it reapplies the page through okHandleMessage; on "no" it puts copyList
	 * back in place of list and shows a toast.
	 */
	private void pullToRefresh() {
		list = new ArrayList<Map<String, Object>>();

		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String result = (String) msg.obj;
				if ("ok".equals(result)) {
					okHandleMessage();
					listview.stopRefresh();
					pic = (SlideShowView1) topView.findViewById(R.id.pic);
				} else if ("no".equals(result)) {
					listview.stopRefresh();
					list = copyList;
					Toast.makeText(getActivity().getApplicationContext(), "连接服务器失败", Toast.LENGTH_SHORT).show();
				}
				isRefreshing = false;
			}
		};

		loadData(handler);
	}

	@Override
	public void onLoadMore() {

	}

	// 从网络加载图片，失败时使用默认图
	public Bitmap getBitmap(String str) {
		// Downloads and decodes the image on the calling thread, so it must not be called from the
		// main thread; loadData calls it on the pool. Any exception (bad URL, I/O failure) falls
		// back to a bundled drawable, and the stream is closed in the finally block even if
		// decoding throws.
		Bitmap bm;
		try {
			URL picUrl = new URL(str);
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4, with no alpha channel.
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inInputShareable = true;
			opt.inPurgeable = true;
			InputStream is = picUrl.openStream();
			try {
				bm = BitmapFactory.decodeStream(is, null, opt);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			bm = BitmapFactory.decodeResource(getResources(), R.drawable.qqqqqq);
		}
		return bm;
	}

	// 保留两位小数
	public static String formatDouble2str(String str) {
		// Rounds to two decimals with the default locale, for example "12.5" to "12.50" and
		// "3.456" to "3.46". A non-numeric string throws NumberFormatException, and null throws as
		// well.
		String str_to = String.format("%.2f", Double.parseDouble(str));
		return str_to;
	}

	/**
	 * 倒计时
	 * 
	 */

	class MyCountDownTimer extends CountDownTimer {
		/**
		 * Countdown that writes the time left, followed by the stop suffix, into one TextView.
		 * setTextView must be called before start, because onTick and onFinish write to time.
		 */
		private TextView time;
		private long first = 0;// 剩余总秒数
		private long twice = 0;
		private long third = 0;

		private long mtmp = 0;
		private long mtmp2 = 0;

		private static final int SECONDS = 60;// 分钟的秒数
		private static final int MINUTES = 60 * 60;// 小时的秒数

		/**
		 * The interval is passed straight to CountDownTimer, which calls onTick about once per
		 * interval on the thread that started it.
		 */
		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);

		}

		/**
		 * When the time runs out it shows the stopped text and greys out and disables the buy
		 * button.
		 */
		public void onFinish() {
			time.setText("已停止抢购");
			nowbuy.setClickable(false);
			nowbuy.setBackgroundColor(0xff888888);
		}

		public void setTextView(TextView time) {
			this.time = time;
		}

		/**
		 * Converts the milliseconds to whole seconds and formats them as zero-padded HH:MM:SS. For
		 * example, 3725 s gives 1 hour with 125 s left, that is 2 minutes and 5 seconds, so
		 * "01:02:05"; 45 s gives "00:00:45" and 600 s gives "00:10:00". Hours are not capped at
		 * 99.
		 */
		public void onTick(long millisUntilFinished) {

			first = millisUntilFinished / 1000;

			if (first < SECONDS) {
				time.setText("00:00:" + (first < 10 ? ("0" + first) : first) + "后停止");
			} else if (first < MINUTES) {
				twice = first % SECONDS;
				mtmp = first / SECONDS;
				if (twice == 0) {
					time.setText("00:" + (mtmp < 10 ? ("0" + mtmp) : mtmp) + ":00" + "后停止");

				} else {
					time.setText("00:" + (mtmp < 10 ? ("0" + mtmp) : mtmp) + ":" + (twice < 10 ? ("0" + twice) : twice)
							+ "后停止");
				}
			} else {
				// MINUTES holds the seconds in an hour, so mtmp is whole hours and twice is the
				// seconds left within the hour, which the next branches split into minutes and
				// seconds.
				twice = first % MINUTES;
				mtmp = first / MINUTES;
				if (twice == 0) {
					time.setText((mtmp < 10 ? ("0" + mtmp) : mtmp) + ":00:00后停止");

				} else if (twice < SECONDS) {
					time.setText((mtmp < 10 ? ("0" + mtmp) : mtmp) + ":00:" + (twice < 10 ? ("0" + twice) : twice)
							+ "后停止");
				} else {
					third = twice % SECONDS;
					mtmp2 = twice / SECONDS;
					if (third == 0) {
						time.setText((mtmp < 10 ? ("0" + mtmp) : mtmp) + ":"
								+ (mtmp2 < 10 ? ("0" + mtmp2) : mtmp2) + ":" + "00" + "后停止");
					} else {
						time.setText((mtmp < 10 ? ("0" + mtmp) : mtmp) + ":"
								+ (mtmp2 < 10 ? ("0" + mtmp2) : mtmp2) + ":" + (third < 10 ? ("0" + third) : third) + "后停止");
					}
				}
			}
		}
	}

	/**
	 * Same H:M:S formatting as MyCountDownTimer but with the start suffix; on finish it only
	 * changes the text and leaves the buy button untouched.
	 */
	class MyCountDownTimer1 extends CountDownTimer {
		private TextView time;
		private long first = 0;// 剩余总秒数
		private long twice = 0;
		private long third = 0;

		private long mtmp = 0;
		private long mtmp2 = 0;

		private static final int SECONDS = 60;// 分钟的秒数
		private static final int MINUTES = 60 * 60;// 小时的秒数

		public MyCountDownTimer1(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);

		}

		public void onFinish() {
			time.setText("已开始抢购");

		}

		public void setTextView(TextView time) {
			this.time = time;
		}

		/**
		 * Example: 59 s gives "00:00:59", and 7200 s is exactly 2 hours with no remainder, so it
		 * takes the "02:00:00" branch.
		 */
		public void onTick(long millisUntilFinished) {

			first = millisUntilFinished / 1000;

			if (first < SECONDS) {
				time.setText("00:00:" + (first < 10 ? ("0" + first) : first) + "后开始");
			} else if (first < MINUTES) {
				twice = first % SECONDS;
				mtmp = first / SECONDS;
				if (twice == 0) {
					time.setText("00:" + (mtmp < 10 ? ("0" + mtmp) : mtmp) + ":00" + "后开始");

				} else {
					time.setText("00:" + (mtmp < 10 ? ("0" + mtmp) : mtmp) + ":" + (twice < 10 ? ("0" + twice) : twice)
							+ "后开始");
				}
			} else {
				twice = first % MINUTES;
				mtmp = first / MINUTES;
				if (twice == 0) {
					time.setText((mtmp < 10 ? ("0" + mtmp) : mtmp) + ":00:00后开始");

				} else if (twice < SECONDS) {
					time.setText((mtmp < 10 ? ("0" + mtmp) : mtmp) + ":00:" + (twice < 10 ? ("0" + twice) : twice)
							+ "后开始");
				} else {
					third = twice % SECONDS;
					mtmp2 = twice / SECONDS;
					if (third == 0) {
						time.setText((mtmp < 10 ? ("0" + mtmp) : mtmp) + ":"
								+ (mtmp2 < 10 ? ("0" + mtmp2) : mtmp2) + ":" + "00" + "后开始");
					} else {
						time.setText((mtmp < 10 ? ("0" + mtmp) : mtmp) + ":"
								+ (mtmp2 < 10 ? ("0" + mtmp2) : mtmp2) + ":" + (third < 10 ? ("0" + third) : third) + "后开始");
					}
				}
			}
		}
	}

	// ------商品说明
	class MyGridViewAdapter0 extends BaseAdapter {
		/**
		 * List adapter over product maps that inflates merchandise_item1 rows and reuses each
		 * row's ViewHolder through the view tag.
		 */
		private ArrayList<Map<String, Object>> list;
		private Context context;
		private LayoutInflater layoutInflater;

		private AsyncLoader loader;

		public MyGridViewAdapter0(Context context, ArrayList<Map<String, Object>> list) {
			this.context = context;
			// 把商品列表集合设置为全局的
			this.list = list;
			// 初始化装配器，用于加载布局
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
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated and its holder stored in the tag only when no recycled view is
			// given; a recycled row gets its holder back from the tag.
			ViewHolder holder = null;

			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.merchandise_item1, null);
				holder = new ViewHolder();
				holder.iv = (ImageView) convertView.findViewById(R.id.iv);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.tv_person = (TextView) convertView.findViewById(R.id.tv_person);
				holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			return convertView;
		}

		/**
		 * Caches the four child views of a row so that findViewById runs only once per inflated
		 * row.
		 */
		private class ViewHolder {
			ImageView iv;
			TextView name;
			TextView tv_price;
			TextView tv_person;
		}
	}
}
