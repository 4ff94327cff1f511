/*
 * Shows the detail screen for one goods item. A six-thread pool fetches the item and shop data,
 * the attribute groups and the order-confirm data, and Handler or runOnUiThread callbacks copy the
 * parsed values into views on the main thread. loadData fills the one-entry list and map1, which
 * okHandleMessage, setPriceAndYouFei, getData and the click handlers then read through
 * list.get(0). Attribute choice, quantity and price overrides travel through static Constant
 * fields and SecondOpenShopDialog events, and onDestroy clears those fields. Two CountDownTimer
 * subclasses show hh:mm:ss countdowns to a limited sale's start or end.
 */
package com.calvobex.jmsht.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvobex.bus.SecondOpenShopDialog;
import com.calvobex.jmsht.AppException;
import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.MyApplication;
import com.calvobex.jmsht.base.BaseFragmentActivity;
import com.calvobex.jmsht.util.AsyncLoader;
import com.calvobex.jmsht.util.Imei;
import com.calvobex.jmsht.util.Net;
import com.calvobex.jmsht.view.AqProgressDialog;
import com.calvobex.jmsht.view.CircleImageView;
import com.calvobex.jmsht.view.ShopProDialog;
import com.calvobex.jmsht.view.xlistview.XListView;
import com.calvobex.jmsht.view.xlistview.XListView.IXListViewListener;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.InputStream;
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
 * Handles clicks for the back, buy, detail, more, delivery-row and attribute-row views, and
 * receives the XListView pull callbacks; onRefresh reloads the item while onLoadMore does nothing.
 */
public class CommodityDetail2 extends BaseFragmentActivity implements OnClickListener,
		IXListViewListener {
	/**
	 * Raw attribute list from the last successful getShopProData call.
	 */
	private JSONArray jsonArray;
	/**
	 * Id and item maps from the latest SecondOpenShopDialog event; both are passed back into every
	 * new ShopProDialog, so a reopened dialog can start from the earlier selection.
	 */
	private HashMap<String, String> idMap;
	private HashMap<String, String> itemMap;
	private String gid;
	private ShopProDialog shopDialog;
	private String is_attr;
	/**
	 * Shared by every fetch in this screen; onDestroy shuts it down, so no fetch may be started
	 * after the activity is destroyed.
	 */
	private ExecutorService fixedThreadPool;
	private AqProgressDialog dialog;
	private XListView listview;
	private MyGridViewAdapter0 adapter0;
	private LayoutInflater inflater;
	/**
	 * Backing list of adapter0; the list view shows titileView as its header above these rows.
	 */
	private ArrayList<Map<String, Object>> list0 = new ArrayList<Map<String, Object>>();
	private SlideShowView1 pic;
	private CircleImageView logo;
	private String mobile;
	private String storename, storename1;
	private String amount;
	/**
	 * After loadData, list holds at most one map, built from the last entry of list_goods;
	 * copyList keeps the previous list so a failed refresh can restore it.
	 */
	private ArrayList<Map<String, Object>> list, list3, list5, copyList;
	/**
	 * map1 is recreated by each loadData run and later gets status and message from getData, so
	 * getData relies on loadData having run first.
	 */
	private HashMap<String, Object> map, map3, map5, map1;
	private String good_type;
	private TextView more, shopname, shopnum, pice, pice1, detail, name, about,
			integral, time, mYJ_price, mYJ_yuan;
	private TextView sp_sp, sp_chose;
	private Button back;
	private String address1, stock1, count1, name1, pay_integral1, pay_maney1;
	/**
	 * One map per attribute group, with "type" as bigName_bigId, "lable" as a list of
	 * smallName_smallId strings and "smallId" as the bare ids; it is handed to ShopProDialog.
	 */
	private ArrayList<HashMap<String, Object>> mList;
	private String status;
	/**
	 * Stays true until the first SecondOpenShopDialog event arrives; every ShopProDialog built
	 * afterwards receives false.
	 */
	private boolean flag=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.commoditydetail2_layout);
		MyApplication.getInstance().setTop(getApplicationContext());
		Thread.setDefaultUncaughtExceptionHandler(AppException
				.getAppExceptionHandler());
		AppManager.getAppManager().addActivity(this);
		// Registration is paired with the unregister in onDestroy so events stop reaching a
		// destroyed screen.
		EventBus.getDefault().register(this);

		try {
			fixedThreadPool = Executors.newFixedThreadPool(6);
			// The goods id from the caller is used in every request; Constant.id exposes it to
			// other classes.
			id = getIntent().getStringExtra("id");
			Constant.id = id;
			inflater = LayoutInflater.from(this);
			// The header must be inflated before initView, which looks up most of the detail
			// widgets inside it.
			titileView = inflater.inflate(
					R.layout.commoditydetail_activity_layout1, null);
			// choseKD_Dialog has to run before initView, because initView reads rl2, rl4, rl,
			// userIc2 and userIc4 from the view this dialog inflates.
			choseKD_Dialog();
			initView();
			setData();
			getShopProData();
			// Shows the check mark beside whichever delivery option the youji label names when the
			// screen opens.
			if ("快递邮寄".equals(youji.getText())) {
				userIc2.setImageDrawable(getResources().getDrawable(R.drawable.gouxuan));
			} else if ("线下自取".equals(youji.getText())) {
				userIc4.setImageDrawable(getResources().getDrawable(R.drawable.gouxuan));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Dialog dialog1;
	private String secondYJ;
	private String firstYJ;

	/**
	 * Builds the bottom-anchored delivery chooser once; onClick for rl3 shows it and attaches the
	 * row handlers each time it opens.
	 */
	private void choseKD_Dialog() {
		dialog1 = new Dialog(this, R.style.dialog2);
		inflater = LayoutInflater.from(this);
		dialog1.setCanceledOnTouchOutside(true);
		view = inflater.inflate(R.layout.activity_peisongfangshi, null);
		dialog1.setContentView(view);

		Display d = getWindowManager().getDefaultDisplay();
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		android.view.WindowManager.LayoutParams lp = dialog1.getWindow()
				.getAttributes();
		lp.width = display.getWidth();
		// The window spans the full display width and 40% of its height, e.g. a 1920 px tall
		// display gives a 768 px tall dialog.
		lp.height = (int) (d.getHeight() * 0.4);

		dialog1.getWindow().setGravity(Gravity.BOTTOM);
		dialog1.getWindow().setWindowAnimations(R.style.dialogWindowAnim);// 动画
		dialog1.getWindow().setAttributes(lp);
	}

	/**
	 * Runs when the attribute dialog closes; if a choice text was stored in Constant.shop_chose,
	 * the placeholder is hidden and the choice is shown.
	 */
	private void resetShopPro() {
		if (Constant.shop_chose != "") {
			sp_sp.setVisibility(View.GONE);
			sp_chose.setText(Constant.shop_chose);
		}
	}

	/**
	 * Fetches the attribute groups for the goods on the pool and turns them into mList for
	 * ShopProDialog, then enables or hides the attribute row on the main thread.
	 */
	private void getShopProData() {
		fixedThreadPool.execute(new Runnable() {
			private JSONArray ja;
            private ArrayList<String> lables;
            private ArrayList<String> smallIds;

			@Override
			public void run() {
				try {
					String result = Net.getJson(Constant.getGoodAttr_url,
							"gid", id);

					// Only res, the response with its first and last characters removed, goes to
					// the log.
					String res = result.substring(1, result.length() - 1);
					Log.i("qqqqq", res);

					// A fresh mList is built on each call, so a dialog opened later sees only this
					// response.
					mList = new ArrayList<HashMap<String, Object>>();

					JSONObject jsonObject = new JSONObject(result);
					status = jsonObject.getString("status");
					jsonObject.getString("message");
					if (jsonObject.getString("totalStock") != null) {//后台返回的库存总量
						Constant.morenStock = jsonObject.getString("totalStock");
					}
					jsonArray = jsonObject.getJSONArray("list");
					for (int i = 0; i < jsonArray.length(); i++) {
						map = new HashMap<String, Object>();
						JSONObject jo = (JSONObject) jsonArray.opt(i);
						// For example bigName "Color" with bigId "3" is stored as "Color_3".
						map.put("type", jo.getString("bigName") + "_"
								+ jo.getString("bigId"));
						lables = new ArrayList<String>();
						smallIds = new ArrayList<String>();
						ja = jo.getJSONArray("smallClassList"); // 小标签集
						for (int j = 0; j < ja.length(); j++) {
							JSONObject joo = (JSONObject) ja.opt(j);
							joo.getString("smallKey");
							joo.getString("bigKey");
							joo.getString("bigId");
							joo.getString("mid");
							joo.getString("isCheck");
							smallIds.add(joo.getString("smallId"));
							// Each label keeps its id after an underscore, matching the "type"
							// format above.
							lables.add(joo.getString("smallName") + "_"
									+ joo.getString("smallId"));
						}
						map.put("lable", lables);
						map.put("smallId", smallIds);
						mList.add(map);
					}

					// View changes must happen on the main thread; setOnClickListener also makes
					// the row clickable, and the nowbuy handler checks that flag.
					runOnUiThread(new Runnable() {// 在主线程改控件
						@Override
						public void run() {
							mShopPro.setOnClickListener(CommodityDetail2.this);
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
					// If the request or parse fails, the attribute row is hidden and marked not
					// clickable, so nowbuy no longer asks for an attribute choice first.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							mShopPro.setVisibility(View.GONE);
							mShopPro.setClickable(false);
						}
					});
				}
			}
		});
	}

	/**
	 * Sends the order-confirm request for the chosen goods and detailId, then on success opens
	 * SurePayIntegralActivity with the shop, stock, name, count and the price split out of pice1.
	 */
	private void getData() {
		list3 = new ArrayList<Map<String, Object>>();
		list5 = new ArrayList<Map<String, Object>>();
		// 加载数据
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String s = (String) msg.obj;
				if ("ok".equals(s)) {
					
					// Status "10001" comes from the order-confirm response; it only shows a toast
					// and opens nothing.
					if ("10001".equals(map1.get("status"))) {//限购的商品限制购买
						Toast.makeText(getApplicationContext(), "购买受限", 0).show();
					}else {
						Intent ii = new Intent();
						ii.setClass(CommodityDetail2.this,
								SurePayIntegralActivity.class);
						ii.putExtra("id", id);// 商品id
						ii.putExtra("logo1", logo1);
						ii.putExtra("storename1", storename);
						ii.putExtra("address1", address1);
						ii.putExtra("stock1", stock1);
						ii.putExtra("name1", name1);// 名字
						// String concatenation turns a missing "count" value into the text "null".
						ii.putExtra("count1", list.get(0).get("count") + "");
						// Money and points are read back from the total label built by
						// setPriceAndYouFei rather than from the response.
						String p = pice1.getText().toString();
						if (p.contains("￥")) {
							if (p.contains(" + ")) {
								String[] pice = p.split(" \\+ ");
								// For "￥30.00 + 40.00 积分", splitting on " + " gives "￥30.00", and
								// dropping the first character leaves "30.00".
								String toI = pice[0].substring(1, pice[0].length());
								ii.putExtra("pay_maney1", toI);// 价格
							} else {
								String toI = p.substring(1, p.length());
								ii.putExtra("pay_maney1", toI);
							}
						} else {
							ii.putExtra("pay_maney1", "0.00");
						}

						if (p.contains(" 积分")) {
							if (p.contains(" + ")) {
								String[] pice = p.split(" \\+ ");
								// The points part ends with a space plus two characters, so three
								// are cut, e.g. "40.00 积分" becomes "40.00".
								String toI = pice[1].substring(0, pice[1].length() - 3);
								ii.putExtra("pay_integral1", toI);// 积分
							} else {
								String toI = p.substring(0, p.length() - 3);
								ii.putExtra("pay_integral1", toI);// 积分
							}
						} else {
							ii.putExtra("pay_integral1", "0.00");
						}

						ii.putExtra("custom", "9");
						ii.putExtra("iiii", "9");
						// Stores the chosen delivery label in a static field before the next
						// screen starts.
						Constant.distribution = youji.getText() + "";
						startActivity(ii);
					}
					// The progress dialog is dismissed in both outcomes of the "ok" branch.
					dialog.dismiss();
				} else if ("no".equals(s)) {
					dialog.dismiss();
					Toast.makeText(getApplicationContext(), "连接服务器失败", 0)
							.show();
				}
			}

		};
		// The progress dialog stays up until the worker posts "ok" or "no", and touches outside it
		// are ignored.
		dialog = new AqProgressDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		// 启动线程来加载数据
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {

					// The request sends the stored sign value, an empty logo, the shop name, goods
					// id, merchant id and the currently chosen detailId.
					String result = Net.getJson(Constant.sureorder_url,
							"sigen", Constant.sigen, "logo", "", "storename",
							storename, "gid", id, "mid", mid, "detailId",
							Constant.detailId);

					// The first and last characters of the response are dropped before it is
					// parsed as a JSON object.
					result = result.substring(1, result.length() - 1);
					JSONObject jsonObject = new JSONObject(result);
					Log.i("确认订单", result);
					// A null map1, when loadData never succeeded, throws here and sends "no" to
					// the handler.
					map1.put("message", jsonObject.getString("message"));
					map1.put("status", jsonObject.getString("status"));

					// Addresses and order lines are parsed only when the status is "10000"; other
					// statuses still reach the handler as "ok".
					if ("10000".equals(jsonObject.getString("status"))) {
						map3 = new HashMap<String, Object>();
						map5 = new HashMap<String, Object>();

						map1.put("logo", logo1);
						storename1 = jsonObject.getString("storename");
						map1.put("storename", storename1);// 名字

						JSONArray jsonArray = jsonObject
								.getJSONArray("addresslist");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject2 = (JSONObject) jsonArray
									.opt(i);
							address1 = jsonObject2.getString("address");
							map3.put("address", address1);
							map3.put("phone", jsonObject2.getString("phone"));
							map3.put("name", jsonObject2.getString("name"));// 名字
							list3.add(map3);
						}

						JSONArray jsonArray5 = jsonObject.getJSONArray("list");
						for (int i = 0; i < jsonArray5.length(); i++) {
							JSONObject jsonObject5 = (JSONObject) jsonArray5
									.opt(i);

							stock1 = (String) jsonObject5.get("stock");
							map5.put("stock", stock1);
							count1 = (String) jsonObject5.get("count");
							map5.put("count", count1);

							name1 = (String) jsonObject5.get("name");
							map5.put("name", name1);
							pay_maney1 = (String) jsonObject5.get("pay_maney");
							map5.put("pay_maney", pay_maney1);
							pay_integral1 = (String) jsonObject5
									.get("pay_integer");
							map5.put("pay_integral", pay_integral1);

							list5.add(map5);
						}
					}

					// "ok" means only that the request and parse finished; the handler decides
					// from map1's status what to do.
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
	 * Blocks overlapping pull refreshes; only pullToRefresh's handler sets it back to false.
	 */
	private boolean isRefreshing = false;

	/**
	 * Reloads the item for a pull refresh, using a handler that stops the refresh animation and
	 * restores the hidden buttons whatever the outcome.
	 */
	private void pullToRefresh() {
		list = new ArrayList<Map<String, Object>>();
		// 加载数据
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String s = (String) msg.obj;
				// onRefresh disabled the buy button, so it is enabled again before either outcome
				// is handled.
				nowbuy.setClickable(true);
				if ("ok".equals(s)) {
					okHandleMessage();
					listview.stopRefresh();
					reViewBackAndDetail();
					pic = (SlideShowView1) titileView.findViewById(R.id.pic);
				} else if ("no".equals(s)) {
					listview.stopRefresh();
					// On failure the list from before the refresh is put back, because list was
					// replaced by an empty one before loading.
					list = copyList;
					reViewBackAndDetail();
					adapter0.notifyDataSetChanged();
					Toast.makeText(getApplicationContext(), "连接服务器失败", 0)
							.show();
				}
				// Cleared on both paths so the next pull can start another load.
				isRefreshing = false;
			}

			private void reViewBackAndDetail() {
				detail.setVisibility(View.VISIBLE);
				back.setVisibility(View.VISIBLE);
			}
		};
		loadData(handler);
	}

	/**
	 * Runs the first load of the item behind a modal progress dialog; on success it shows the
	 * price views again and fills the header.
	 */
	private void setData() {
		list = new ArrayList<Map<String, Object>>();

		// 加载数据
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String s = (String) msg.obj;
				if ("ok".equals(s)) {
					resetView();
					okHandleMessage();
					dialog.dismiss();
					pic = (SlideShowView1) titileView.findViewById(R.id.pic);
				} else if ("no".equals(s)) {
					dialog.dismiss();
					Toast.makeText(getApplicationContext(), "连接服务器失败", 0)
							.show();
				}
			}
		};
		dialog = new AqProgressDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		// list must be a fresh empty list before loadData, because the worker adds to whatever
		// list refers to when it runs.
		loadData(handler);
	}

	/**
	 * Makes the price and points views visible again, since setPriceAndYouFei may have hidden them
	 * on an earlier pass.
	 */
	private void resetView() {
		integral.setVisibility(View.VISIBLE);
		textView6.setVisibility(View.VISIBLE);
		textView5.setVisibility(View.VISIBLE);
		pice.setVisibility(View.VISIBLE);
		yuan.setVisibility(View.VISIBLE);
	}

	/**
	 * Per-unit totals kept from the last okHandleMessage: money plus freight, points, and freight
	 * alone.
	 */
	private double pice_sumd, integral_sumd, freight_sumd;
	
	/**
	 * Fills the header from list.get(0) and from the fields loadData set, then starts a countdown
	 * when the goods is a limited sale.
	 */
	private void okHandleMessage() {
		new AsyncLoader(this);
		mYJ_yuan.setVisibility(View.VISIBLE);
		// Both values come from loadData; a null or non-numeric value throws here, on the main
		// thread.
		double min = Double.parseDouble(firstYJ);
		double max = Double.parseDouble(secondYJ);
		double mm= min;
		String min1 = String.format("%.2f", min);
		String max1 = String.format("%.2f", max);
		String mm1= String.format("%.2f", mm);
		// With is_attr "2", min 9.9 and max 19.9 the label reads "9.90  19.90", and equal values
		// show only once; any other is_attr shows only firstYJ.
		if ("2".equals(is_attr)) {
			if (min1.equals(max1)) {
				mYJ_price.setText(min1);
			} else {
				mYJ_price.setText(min1+"  "+max1);
			}
		}else {
			mYJ_price.setText(mm1);
		}

		// Draws the reference price with a strike-through line.
		mYJ_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		shopname.setText(storename);
		// The exchange field keeps its earlier value when the new entry has no exchange value.
		if (list.get(0).get("exchange") != null) {
			exchange = (String) list.get(0).get("exchange");
		}
		good_type = (String) list.get(0).get("good_type");
		//商品总销量
		shopnum.setText("总销量" + amount + "件");
		logo.setImageBitmap(Constant.shopLogo);
		// 名字
		name.setText((String) list.get(0).get("name"));
		// 邮费
		// 积分
		setPriceAndYouFei();
		// For pice "10" and freight "5", pice_sumd is 15.0 and freight_sumd is 5.0.
		pice_sumd = Double.parseDouble((String) list.get(0).get("pice"))
				+ Double.parseDouble((String) list.get(0).get("freight"));
		integral_sumd = Double.parseDouble((String) list.get(0).get("integral"));
		freight_sumd = Double.parseDouble((String) list.get(0).get("freight"));

		// start_time and end_time must use this same pattern, or the parse below throws and no
		// countdown starts.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
		String time1 = df.format(new Date());// new Date()为获取当前系统时间

		// good_type 0，普通商品 1：限购商品
		if (list.get(0).get("good_type").equals("0")) {
			time.setVisibility(View.GONE);
		} else if (list.get(0).get("good_type").equals("1")
				&& list.get(0).get("status").equals("0")) {
			time.setVisibility(View.VISIBLE);
			if (Imei.getIsNull(list.get(0).get("start_time"))) {
				time.setText("00:00:00");
			}
			Date d1;
			try {
				d1 = df.parse(list.get(0).get("start_time") + "");
				Date d2 = df.parse(time1);

				// The difference is in milliseconds; a time already past gives zero or less, and
				// CountDownTimer then calls onFinish as soon as it starts.
				long diff = d1.getTime() - d2.getTime();
				// MyCountDownTimer1 shows the time left until the sale starts and "已开始抢购" when it
				// reaches zero.
				MyCountDownTimer1 mc = new MyCountDownTimer1(diff, 1000);// 倒计时
				mc.setTextView(time);
				mc.start();
			} catch (Exception e) {

			}
		} else if (list.get(0).get("good_type").equals("1")
				&& list.get(0).get("status").equals("4")) {
			time.setVisibility(View.VISIBLE);
			if (Imei.getIsNull(list.get(0).get("end_time"))) {
				time.setText("00:00:00");
			}
			Date d1;
			try {
				d1 = df.parse(list.get(0).get("end_time") + "");
				Date d2 = df.parse(time1);

				long diff = d1.getTime() - d2.getTime();
				// MyCountDownTimer shows the time left until the sale ends and, at zero, turns the
				// buy button off.
				MyCountDownTimer mc = new MyCountDownTimer(diff, 1000);// 倒计时
				mc.setTextView(time);
				mc.start();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Computes the total for the bottom label from the unit price, points, freight, the chosen
	 * quantity and the delivery choice, then fills or hides the unit price and points views;
	 * values from the attribute dialog, when set, replace the defaults.
	 */
	private void setPriceAndYouFei() {
		double jf = Double.parseDouble(list.get(0).get("integral")+"");
		double money = Double.parseDouble(list.get(0).get("pice")+"");
		String jf1 = String.format("%.2f", jf);
		String money1 = String.format("%.2f", money);
		
		double pay_integral = 0;
		double pay_maney = 0;
		
		// An empty Constant.shop_count means no quantity was chosen yet, so one unit is priced.
		if (!"".equals(Constant.shop_count)) {
			if (!"线下自取".equals(youji.getText())) {
				pay_integral = Double.parseDouble(list.get(0)
						.get("integral") + "")
						* Double.parseDouble(Constant.shop_count);
				// With pice 10, freight 5, integral 20 and count 2 by express delivery, money is
				// 10*2 + 5*2 = 30 and points are 40; choosing pickup drops the freight, giving 20.
				pay_maney = Double.parseDouble(list.get(0).get("pice") + "")
						* Double.parseDouble(Constant.shop_count)
						+ Double.parseDouble(list.get(0).get("freight") + "")
						* Double.parseDouble(Constant.shop_count);
			}else {
				pay_integral = Double.parseDouble(list.get(0)
						.get("integral") + "")
						* Double.parseDouble(Constant.shop_count);
				pay_maney = Double.parseDouble(list.get(0).get("pice") + "")
						* Double.parseDouble(Constant.shop_count);
			}

		}else {
			if (!"线下自取".equals(youji.getText())) {
				pay_integral = Double.parseDouble(list.get(0)
						.get("integral") + "");
				pay_maney = Double.parseDouble(list.get(0).get("pice") + "")
						+ Double.parseDouble(list.get(0).get("freight") + "");
				
			}else {
				pay_integral = Double.parseDouble(list.get(0)
						.get("integral") + "");
				pay_maney = Double.parseDouble(list.get(0).get("pice") + "");
			}
		}
		// Both totals are formatted to two decimals so the checks below can compare them with
		// "0.00".
		String pay_integral1=String.format("%.2f",pay_integral);
		String pay_maney1= String.format("%.2f",pay_maney);
		
		
		// A zero money total shows only points, zero points show only money, and otherwise both
		// appear, e.g. "￥30.00 + 40.00 积分"; getData and the detail click parse this exact format.
		if("0.00".equals(pay_maney1)){
			pice1.setText(pay_integral1+" 积分");
		}else{
			if("0.00".equals(pay_integral1)){
				pice1.setText("￥"+pay_maney1);
			}else{
				pice1.setText("￥" + pay_maney1 + " + " + pay_integral1+" 积分");
			}
		}
		
		// A points price of zero hides the points view and its two labels, and a zero money price
		// hides the money view with its labels.
		if (jf1.equals("0.00")) {
			integral.setVisibility(View.GONE);
			textView6.setVisibility(View.GONE);
			textView5.setVisibility(View.GONE);
		} else {
			integral.setText(jf1);
		}
		if ("0.00".equals(money1)) {
			pice.setVisibility(View.GONE);
			textView5.setVisibility(View.GONE);
			yuan.setVisibility(View.GONE);
		}else{
			pice.setText(money1);
		}
		
		// A non-empty Constant.sure_jf means an attribute was chosen, so every view is shown again
		// and then hidden or filled from the chosen attribute's values.
		if (!"".equals(Constant.sure_jf)) {
			yuan.setVisibility(View.VISIBLE);
			integral.setVisibility(View.VISIBLE);
			textView6.setVisibility(View.VISIBLE);
			textView5.setVisibility(View.VISIBLE);
			yuan.setVisibility(View.VISIBLE);
			if (Constant.sure_jf.equals("0.00")) {
				integral.setVisibility(View.GONE);
				textView6.setVisibility(View.GONE);
				textView5.setVisibility(View.GONE);
			} else {
				integral.setText(Constant.sure_jf);
			}
			if (Constant.sure_money.equals("0.00")) {
				pice.setVisibility(View.GONE);
				textView5.setVisibility(View.GONE);
				yuan.setVisibility(View.GONE);
			}else{
				pice.setText(Constant.sure_money);
			}
			
			String xj_money;
			String xj_jf;
			// Pickup totals leave freight out, while delivery totals add Constant.sure_freight to
			// each unit's money.
			if ("线下自取".equals(youji.getText())) {
				if ("".equals(Constant.shop_count)) {
					xj_money =String.format("%.2f", Double.parseDouble(Constant.sure_money));
					xj_jf = String.format("%.2f", Double.parseDouble(Constant.sure_jf));
				} else {
					xj_money = String.format("%.2f", Double.parseDouble(Constant.sure_money)
							* Double.parseDouble(Constant.shop_count));
					xj_jf = String.format("%.2f", Double.parseDouble(Constant.sure_jf)
							* Double.parseDouble(Constant.shop_count));
				}
			} else {
				if ("".equals(Constant.shop_count)) {
					xj_money = String.format("%.2f", Double.parseDouble(Constant.sure_money)
							+ Double.parseDouble(Constant.sure_freight));
					xj_jf = String.format("%.2f", Double.parseDouble(Constant.sure_jf));
				} else {
					// With sure_money 12, sure_freight 3 and count 2, the delivery total is (12 +
					// 3) * 2 = 30.00.
					xj_money = String.format("%.2f",
							(Double.parseDouble(Constant.sure_money) + Double
									.parseDouble(Constant.sure_freight))
									* Double.parseDouble(Constant.shop_count));
					xj_jf = String.format("%.2f", Double
							.parseDouble(Constant.sure_jf)
							* Double.parseDouble(Constant.shop_count));
				}
			}
			
			if ("0.00".equals(xj_money)) {
				pice1.setText(xj_jf+" 积分");
			}else{
				if("0.00".equals(xj_jf)){
					pice1.setText("￥"+xj_money);
				}else{
					pice1.setText("￥" + xj_money + " + " + xj_jf+" 积分");
				}
			}
		}
	}

	private TextView textView5, textView6, yuan;
	private String logo1, exchange;

	/**
	 * Fetches the goods detail on the pool, sets the shop fields, images, default prices and list,
	 * then posts "ok" or "no" to the caller's handler, whose handleMessage runs on the main
	 * thread.
	 */
	private void loadData(final Handler handler) {

		// 启动线程来加载数据
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					String result = Net.getJson(
							Constant.newgetGoodsdetail_url, "id", id + "");
					// The response's first and last characters are removed before parsing, as in
					// the other requests.
					result = result.substring(1, result.length() - 1);
					map1 = new HashMap<String, Object>();
					
					Log.i("商品详情数据", result);
					JSONObject jsonObject = new JSONObject(result);
					map1.put("message", jsonObject.getString("message"));

					JSONObject result_map = jsonObject
							.getJSONObject("merchants_map");

					storename = result_map.getString("storename");

					// mid is the merchant id that getData sends with the order-confirm request.
					mid = result_map.getString("id");

					map1.put("storename", storename);// 名字

					mobile = result_map.getString("mobile");

					map1.put("mobile", mobile);
					// getBitmap reads from the network, which is possible here because this code
					// runs on a pool thread.
					Constant.shopLogo = getBitmap(result_map.getString("logo"));
					logo1 = result_map.getString("logo");

					JSONArray jsonArray = jsonObject.getJSONArray("list_goods");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);// 循环取每个对象
						map = new HashMap<String, Object>();
						amount = (String) jsonObject2.get("amount");
						map.put("amount", amount);

						String good_type = (String) jsonObject2
								.get("good_type");
						map.put("good_type", good_type);
						map.put("status", jsonObject2.get("status"));
						// "count" is stored only for good_type "1"; other goods have no count
						// entry.
						if (good_type.equals("1")) {
							map.put("count", jsonObject2.get("count"));
						}

						map.put("mid", jsonObject2.get("mid"));
						map.put("start_time",
								jsonObject2.get("start_time_str"));
						map.put("end_time", jsonObject2.get("end_time_str"));
						map.put("name", jsonObject2.get("name"));
						map.put("pice", jsonObject2.get("pay_maney"));
						map.put("integral", jsonObject2.get("pay_integer"));
						map.put("note", jsonObject2.get("note"));
						map.put("account", jsonObject2.get("account"));
						map.put("freight", jsonObject2.get("freight"));
						map.put("scopeimg", jsonObject2.getString("scopeimg"));
						Constant.shop_pic = getBitmap(jsonObject2
								.getString("scopeimg"));
						map.put("mid", jsonObject2.get("mid"));
						map.put("exchange", jsonObject2.get("exchange"));
						map.put("scope", jsonObject2.get("scope"));
						map.put("stock", jsonObject2.get("stock"));
						
						gid = jsonObject2.getString("id");
						is_attr = jsonObject2.getString("is_attribute");
						// With is_attr "2" the price range and the detailId come from the
						// response; otherwise firstYJ and secondYJ come from the "pice" and
						// "integral" keys.
						if ("2".equals(is_attr)) {
						firstYJ = jsonObject2.getString("min_price");
						secondYJ = jsonObject2.getString("max_price");
						Constant.detailId = jsonObject2.getString("detailId");
						Constant.firstDetailId = jsonObject2.getString("detailId");
						}else {
                        firstYJ = jsonObject2.getString("pice");
                        secondYJ = jsonObject2.getString("integral");
						}
						// The default points and money are kept in Constant so other code can fall
						// back to them.
						Constant.morenJF = jsonObject2.get("pay_integer")
								+ "";
						Constant.morenMoney = jsonObject2.get("pay_maney") + "";

						// Clearing before each add keeps only one map in list, the last entry in
						// list_goods.
						if (list != null && list.size() > 0) {
							list.clear();
						}
						list.add(map);
					}

					// A missing key or a non-string value in the casts above throws instead and
					// sends "no".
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
	 * Binds header widgets from titileView, bottom-bar widgets from the activity layout and
	 * delivery rows from the chooser dialog, and installs the listeners and the list adapter.
	 */
	private void initView() {
		mYJ_price = (TextView) titileView.findViewById(R.id.yj_price);
		yuan = (TextView) titileView.findViewById(R.id.yuan);
		textView6 = (TextView) titileView.findViewById(R.id.textView6);
		textView5 = (TextView) titileView.findViewById(R.id.textView5);
		relativeLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
		// Keeps relativeLayout1 drawn above the list view it shares its parent with.
		relativeLayout1.bringToFront();
		mYJ_yuan = (TextView) titileView.findViewById(R.id.yj_yuan);
		youji = (TextView) titileView.findViewById(R.id.youji);
		nowbuy = (TextView) findViewById(R.id.nowbuy);
		nowbuy.setOnClickListener(this);
		shopname = (TextView) titileView.findViewById(R.id.shopname);
		logo = (CircleImageView) titileView.findViewById(R.id.logo);
		shopnum = (TextView) titileView.findViewById(R.id.shopnum);
		detail = (TextView) findViewById(R.id.detail);
		sp_sp = (TextView) titileView.findViewById(R.id.sp_sp);
		sp_chose = (TextView) titileView.findViewById(R.id.sp_chose);
		detail.setOnClickListener(this);
		name = (TextView) titileView.findViewById(R.id.name);
		about = (TextView) titileView.findViewById(R.id.about);
		integral = (TextView) titileView.findViewById(R.id.integral);
		pice = (TextView) titileView.findViewById(R.id.pice);
		pice1 = (TextView) findViewById(R.id.pice1);
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		more = (TextView) titileView.findViewById(R.id.more);
		more.setOnClickListener(this);
		time = (TextView) findViewById(R.id.time);

		listview = (XListView) findViewById(R.id.listview);
		// The header must be added before setAdapter; it carries most of the detail fields.
		listview.addHeaderView(titileView);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		listview.setXListViewListener(this);
		adapter0 = new MyGridViewAdapter0(this, list0);
		listview.setAdapter(adapter0);

		rl3 = (RelativeLayout) titileView.findViewById(R.id.rl3);
		rl3.setOnClickListener(this);
		
		//商品属性设置 选择商品属性
		mShopPro=(RelativeLayout)findViewById(R.id.shop_property);
		// view was inflated by choseKD_Dialog, which must therefore already have run.
		rl2 = view.findViewById(R.id.rl2);
		rl4 = view.findViewById(R.id.rl4);
		rl = view.findViewById(R.id.rl);
		userIc2 = (ImageView) view.findViewById(R.id.userIc2);
		userIc4 = (ImageView) view.findViewById(R.id.userIc4);
	}

	private View titileView;
	private TextView youji;
	private RelativeLayout relativeLayout1;
	private TextView nowbuy;
	private RelativeLayout rl3,mShopPro;
	private View view, rl2, rl, rl4;
	private ImageView userIc2,userIc4;
	private String id;
	private String mid;

	/**
	 * Receives the attribute dialog's result, stores its maps for the next dialog, and recomputes
	 * the price label and the sales count.
	 */
	@Subscribe
	public void onEventMainThread(SecondOpenShopDialog event){
		// After the first event, every new ShopProDialog is built with flag false.
		flag=false;
		
		itemMap=event.getItemMap();
		idMap=event.getIdMap();
		
		// Constant.sure_jf, sure_money and shop_count may have changed, so the totals are computed
		// again.
		setPriceAndYouFei();
		if (!"".equals(Constant.shop_amount)) {
			shopnum.setText("总销量" + Constant.shop_amount + "件");
		}
	}
	
	/**
	 * If the attribute dialog was open when the user left, it is shown again once, and the flag is
	 * cleared so it does not reopen after later resumes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (shopDialog!=null&&Constant.resumeShowShopProDialog) {
			shopDialog.show();
			Constant.resumeShowShopProDialog=false;
		}
	}
	
	/**
	 * Stops the pool from taking new work, unregisters from EventBus and clears the shared
	 * Constant fields, so the next detail screen starts without a choice, quantity or price left
	 * from this one.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
		if (fixedThreadPool != null) {
			fixedThreadPool.shutdown();
		}
		EventBus.getDefault().unregister(this);
		Constant.shop_chose="";//商品属性
		Constant.detailId="";//商品选择后的detailId
		Constant.firstDetailId="";//进商品详情首次的detailId
		Constant.exChange="";//位置切换，防止多选，只能选一个
		Constant.shop_count="";//商品数量
		Constant.shop_pic=null;//属性图片
		Constant.morenStock="";//默认单个商品总库存
		Constant.shop_amount="";//商品总销量
		Constant.sure_jf="";//属性积分
		Constant.sure_money="";//属性钱数
		Constant.sure_freight="";//邮费
		Constant.distribution="";//切换bus
	}

	/**
	 * Sends each clickable view's id to its action: back, buy, delivery chooser, detail page,
	 * merchant page or attribute dialog.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:	
			Constant.detailId="";
			
			AppManager.getAppManager().finishActivity();
			break;
		case R.id.nowbuy:
			// While the attribute row is active and no choice is stored, the buy button opens the
			// attribute dialog instead of ordering.
			if (mShopPro.isClickable()&&Constant.shop_chose == "") {
				Toast.makeText(getApplicationContext(), "请先选择产品规格", 0).show();
				shopDialog = new ShopProDialog(this, mList, flag, itemMap, idMap, Constant.shop_pic,gid);
				shopDialog.setOnDismissListener(new OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						resetShopPro();
					}
				});
				shopDialog.show();
				}else {
					// Nothing happens before the first successful loadData fills list.
					if (list.size() == 0) {
						return;
					}
					// A limited sale with status "0" has not started yet, so buying is refused.
					if (list.get(0).get("good_type").equals("1")
							&& list.get(0).get("status").equals("0")) {
						Toast.makeText(getApplicationContext(), "请稍后，限购商品暂未开抢", 0).show();
						return;
					}
					// A stock value that Imei.getIsNull1 rejects leaves stock at 0, which leads to
					// the stock dialog.
					String stock_str=list.get(0).get("stock")+"";
					int stock = 0;
					if (Imei.getIsNull1(stock_str)) {
						stock = Integer.parseInt(stock_str);
					}
					// A missing sign value goes to LoginActivity first; a logged-in user with
					// stock 0 or less gets the stock dialog; only logged-in users with stock above
					// 0 reach getData.
					if ("".equals(Constant.sigen) || stock <= 0) {// 库存为0弹框
						if ("".equals(Constant.sigen)) {
							Intent i = new Intent();
							i.setClass(CommodityDetail2.this, LoginActivity.class);
							startActivity(i);// 登陆
							return;
						}
						if (stock > 0) {
							if ("".equals(Constant.sigen)) {
								return;
							}
						}
						Dialog stockDialog = new Dialog(this, R.style.dialog1);
						LayoutInflater inflater = LayoutInflater.from(this);
						View layout = inflater.inflate(
								R.layout.activity_kuchuntanchuang, null);
						stockDialog.setContentView(layout);
						stockDialog.show();
						return;
					} else {
						getData();
					}
			}
			break;
		// Decides whether the pickup row is offered, then opens the delivery chooser; exchange
		// values "1" and "2" hide the pickup row and break out without showing the dialog.
		case R.id.rl3:
			// The exchange value in Constant, when set, takes precedence over the one read from
			// the goods data.
			if (!"".equals(Constant.exChange)) {
				if ("3".equals(Constant.exChange) || "4".equals(Constant.exChange)) {
					rl4.setVisibility(View.VISIBLE);
				} else if ("1".equals(Constant.exChange)|| "2".equals(Constant.exChange)) {
					rl4.setVisibility(View.GONE);
					break;
				}
			} else {
				if ("3".equals(exchange) || "4".equals(exchange)) {
					rl4.setVisibility(View.VISIBLE);
				} else if ("1".equals(exchange)|| "2".equals(exchange)) {
					rl4.setVisibility(View.GONE);
					break;
				}
			}
			dialog1.show();
			// The row listeners are set again on every opening; each one updates the label and
			// check marks, recomputes the totals and closes the dialog.
			rl2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialog1 != null) {
						youji.setText("快递邮寄");
						userIc4.setImageDrawable(getResources().getDrawable(R.drawable.wugouxuan));
						userIc2.setImageDrawable(getResources().getDrawable(R.drawable.gouxuan));
						setPriceAndYouFei();
						dialog1.dismiss();
					}
				}
			});
			rl4.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (dialog1 != null) {
						youji.setText("线下自取");
						userIc2.setImageDrawable(getResources().getDrawable(R.drawable.wugouxuan));
						userIc4.setImageDrawable(getResources().getDrawable(R.drawable.gouxuan));
						setPriceAndYouFei();
						dialog1.dismiss();
					}
				}
			});
			rl.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (dialog1 != null) {
						dialog1.dismiss();
					}
				}
			});
			break;
		// Opens the picture-and-text detail page with the note, name and account, plus money and
		// points parsed from pice1 the same way getData parses them.
		case R.id.detail:
			if (list.size() != 0) {
				Intent i = new Intent(this, ImageTextDetailsActivity.class);
				i.putExtra("note", (String) list.get(0).get("note"));
				i.putExtra("id", id);
				i.putExtra("name", (String) list.get(0).get("name"));
				i.putExtra("account", (String) list.get(0).get("account"));
				Constant.distribution = youji.getText() + "";
				String p = pice1.getText().toString();
				if (p.contains("￥")) {
					if (p.contains(" + ")) {
						String[] pice = p.split(" \\+ ");
						String toI = pice[0]
								.substring(1, pice[0].length());
						i.putExtra("pice", toI);// 价格
					} else {
						String toI = p.substring(1, p.length());
						i.putExtra("pice", toI);
					}
				} else {
					i.putExtra("pice", "0.00");
				}

				if (p.contains(" 积分")) {
					if (p.contains(" + ")) {
						String[] pice = p.split(" \\+ ");
						String toI = pice[1]
								.substring(0, pice[1].length() - 3);
						i.putExtra("integral", toI);// 积分
					} else {
						String toI = p.substring(0, p.length() - 3);
						i.putExtra("integral", toI);// 积分
					}
				} else {
					i.putExtra("integral", "0.00");
				}
				startActivity(i);
			}
			break;
		case R.id.more:// 把ID传过去，这样才能获取数据
			if (list != null && list.size() != 0) {
				// The merchant id comes from the loaded goods entry, not from the mid field.
				String mid = (String) list.get(0).get("mid");
				Intent intent = new Intent(this, MerchantDetailActivity.class);
				intent.putExtra("id", mid);
				startActivity(intent);
			}
			break;
		// Builds a new attribute dialog on each click, passing the saved maps and flag; closing it
		// updates the chosen-attribute text through resetShopPro.
		case R.id.shop_property:
			shopDialog = new ShopProDialog(this, mList, flag, itemMap, idMap, Constant.shop_pic,gid);
			shopDialog.setOnDismissListener(new OnDismissListener() {
				@Override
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
	 * Counts down to the end of a limited sale, writing the remaining time into the given view
	 * once a second; setTextView must be called before start.
	 */
	class MyCountDownTimer extends CountDownTimer {
		private TextView time;
		/**
		 * MINUTES holds 3600 and is used as seconds per hour; SECONDS holds 60 and is used as
		 * seconds per minute.
		 */
		private static final int MINUTES = 3600;
		private static final int SECONDS = 60;
		private long first = 0;
		private long twice = 0;
		private long third = 0;
		private long mtmp = 0;
		private long mtmp2 = 0;

		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// At zero the buy button is made unclickable and greyed.
			time.setText("已停止抢购");
			nowbuy.setClickable(false);
			nowbuy.setBackgroundColor(0xff888888);
		}

		public void setTextView(TextView time) {
			this.time = time;
		}

		/**
		 * For 3725 s left: first is 3725, twice = 3725 % 3600 = 125, mtmp = 1, third = 125 % 60 =
		 * 5 and mtmp2 = 2, giving "01:02:05后停止"; each field below 10 gets a leading zero.
		 */
		@Override
		public void onTick(long millisUntilFinished) {

			first = millisUntilFinished / 1000;

			if (first < SECONDS) {
				// 不足一分钟：只显示秒
				time.setText("00:00:"
						+ (first < 10 ? ("0" + first + "") : first) + "后停止");
			} else if (first < MINUTES) {
				// 不足一小时：显示分钟和秒
				twice = first % SECONDS;
				mtmp = first / SECONDS;
				if (twice == 0) {
					time.setText("00:" + (mtmp < 10 ? "0" + mtmp : mtmp)
							+ ":00" + "后停止");
				} else {
					time.setText("00:" + (mtmp < 10 ? "0" + mtmp : mtmp) + ":"
							+ (twice < 10 ? "0" + twice : twice) + "后停止");
				}
			} else {
				// 此处开始时间：小时，分钟，秒 如数据：01:01:01
				twice = first % MINUTES;
				mtmp = first / MINUTES;

				if (twice == 0) {
					time.setText((mtmp < 10 ? "0" + mtmp : mtmp) + ":00:00后停止");
				} else {
					if (twice < SECONDS) {
						time.setText((mtmp < 10 ? "0" + mtmp : mtmp)
								+ ":00:"
								+ (twice < 10 ? "0" + twice : twice)
								+ "后停止");
					} else {
						third = twice % SECONDS;
						mtmp2 = twice / SECONDS;
						if (third == 0) {
							time.setText((mtmp < 10 ? "0" + mtmp : mtmp)
									+ ":"
									+ (mtmp2 < 10 ? "0" + mtmp2 : mtmp2)
									+ ":00" + "后停止");
						} else {
							time.setText((mtmp < 10 ? "0" + mtmp : mtmp)
									+ ":"
									+ (mtmp2 < 10 ? "0" + mtmp2 : mtmp2)
									+ ":" + (third < 10 ? "0" + third : third) + "后停止");
						}
					}
				}
			}
		}
	}

	/**
	 * Counts down to the start of a limited sale in the same hh:mm:ss form as MyCountDownTimer,
	 * with "后开始" after the time.
	 */
	class MyCountDownTimer1 extends CountDownTimer {
		private TextView time;
		private static final int MINUTES = 3600;
		private static final int SECONDS = 60;
		private long first = 0;
		private long twice = 0;
		private long third = 0;
		private long mtmp = 0;
		private long mtmp2 = 0;

		public MyCountDownTimer1(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Reaching zero only changes the text; the buy button is left as it is.
			time.setText("已开始抢购");
		}

		public void setTextView(TextView time) {
			this.time = time;
		}

		/**
		 * Splits the seconds exactly as MyCountDownTimer.onTick does, e.g. 59 s shows
		 * "00:00:59后开始" and 600 s shows "00:10:00后开始".
		 */
		@Override
		public void onTick(long millisUntilFinished) {

			first = millisUntilFinished / 1000;

			if (first < SECONDS) {
				// 不足一分钟：只显示秒
				time.setText("00:00:"
						+ (first < 10 ? ("0" + first + "") : first) + "后开始");
			} else if (first < MINUTES) {
				// 不足一小时：显示分钟和秒
				twice = first % SECONDS;
				mtmp = first / SECONDS;
				if (twice == 0) {
					time.setText("00:" + (mtmp < 10 ? "0" + mtmp : mtmp)
							+ ":00" + "后开始");
				} else {
					time.setText("00:" + (mtmp < 10 ? "0" + mtmp : mtmp) + ":"
							+ (twice < 10 ? "0" + twice : twice) + "后开始");
				}
			} else {
				// 此处开始时间：小时，分钟，秒 如数据：01:01:01
				twice = first % MINUTES;
				mtmp = first / MINUTES;

				if (twice == 0) {
					time.setText((mtmp < 10 ? "0" + mtmp : mtmp) + ":00:00后开始");
				} else {
					if (twice < SECONDS) {
						time.setText((mtmp < 10 ? "0" + mtmp : mtmp)
								+ ":00:"
								+ (twice < 10 ? "0" + twice : twice)
								+ "后开始");
					} else {
						third = twice % SECONDS;
						mtmp2 = twice / SECONDS;
						if (third == 0) {
							time.setText((mtmp < 10 ? "0" + mtmp : mtmp)
									+ ":"
									+ (mtmp2 < 10 ? "0" + mtmp2 : mtmp2)
									+ ":00" + "后开始");
						} else {
							time.setText((mtmp < 10 ? "0" + mtmp : mtmp)
									+ ":"
									+ (mtmp2 < 10 ? "0" + mtmp2 : mtmp2)
									+ ":" + (third < 10 ? "0" + third : third) + "后开始");
						}
					}
				}
			}
		}
	}

	/**
	 * Adapter for the rows under the header; it shares list0 with the activity, so changes to
	 * list0 show after notifyDataSetChanged.
	 */
	class MyGridViewAdapter0 extends BaseAdapter {
		private LayoutInflater layoutInflater;
		private Context context;
		private AsyncLoader loader;
		private ArrayList<Map<String, Object>> list;

		public MyGridViewAdapter0(Context context,
				ArrayList<Map<String, Object>> list) {

			this.context = context;
			this.list = list;
			layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

		class ViewHolder {
			ImageView iv;
			TextView name, tv_price, tv_person;
		}

		/**
		 * Reuses recycled rows through the ViewHolder kept in the view's tag, so each row inflates
		 * merchandise_item1 only once.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.merchandise_item1, null);
				holder = new ViewHolder();
				holder.iv = (ImageView) convertView.findViewById(R.id.iv);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.tv_person = (TextView) convertView
						.findViewById(R.id.tv_person);
				holder.tv_price = (TextView) convertView
						.findViewById(R.id.tv_price);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			return convertView;
		}
	}

	/**
	 * Ignores pulls while a refresh is running; otherwise it locks the buy button and hides the
	 * detail and back buttons until pullToRefresh's handler restores them.
	 */
	@Override
	public void onRefresh() {

		if (!isRefreshing) {
			isRefreshing = true;
			nowbuy.setClickable(false);
			detail.setVisibility(View.INVISIBLE);
			back.setVisibility(View.INVISIBLE);
			// Keeps the current list so a failed refresh can put it back.
			copyList = list;
			pullToRefresh();
		}
	}

	@Override
	public void onLoadMore() {

	}

	/**
	 * Downloads and decodes an image synchronously, so it must not run on the main thread; any
	 * failure returns a bundled drawable instead.
	 */
	public Bitmap getBitmap(String url) {
		Bitmap bitmap = null;
		try {
			URL fileUrl = new URL(url);
			Options opt = new Options();
			// RGB_565 uses two bytes per pixel and no alpha, half the memory of ARGB_8888.
			opt.inPreferredConfig = Config.RGB_565;
			opt.inInputShareable = true;
			opt.inPurgeable = true;
			InputStream is = fileUrl.openStream();
			try {
				bitmap = BitmapFactory.decodeStream(is, null, opt);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.qqqqqq);
		}
		return bitmap;
	}

	/**
	 * 
	 * @param str
	 * @return 保留两位小数的字符串
	 */
	public static String formatDouble2str(String str) {
		// For "3" this returns "3.00" and for "2.456" it returns "2.46"; null or non-numeric input
		// throws.
		String str_to = "0";
		double d = Double.parseDouble(str);
		str_to = String.format("%.2f", d);// 格式化 保留2位小数
		return str_to;
	}

}
