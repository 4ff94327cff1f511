/*
 * Lists orders fetched with status "0" from Constant.AllOrder_mob, and lets the user open an order
 * or its store, or start a refund. setData runs each request on a one-thread pool. It parses the
 * rows and swaps them into the shared list on the UI thread, then posts "ok", "none" or "no" to a
 * Handler that updates the adapter and the progress dialog, pull header or footer. Paging is
 * driven by exchange_id: it is empty for first-page loads (onResume, pull-to-refresh, the retry
 * button) and holds the last row's id when the footer is clicked. requestAndToQuitMoney checks an
 * order's details before opening the refund screen, sharing the same dialog field and thread pool.
 */
package com.calvobex.jmsht.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.res.ColorStateList;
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
import com.calvobex.jmsht.view.xlistview.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class WaitShipmentsActivity extends Activity implements IXListViewListener, OnClickListener {


	/**
	 * Pull-to-refresh list; pull-to-load is turned off in initView, so paging is done through the
	 * footer's click view instead.
	 */
	private XListView exchangeList;
	private AllListAdapter adapter;
	/**
	 * Rows shown by the adapter, one map per order with string values keyed as in setData; changed
	 * only on the UI thread.
	 */
	private List<Map<String, Object>> list;
	private LayoutInflater inflater;
	private HashMap<String, Object> map, map1, map2;
	private PreferencesHelper ph;
	private JSONArray jsonArray;
	private TextView text;
	protected static final String TAG = "待发货";
	private ArrayList<Map<String, Object>> list1;
	private ProgressDialog dialog;
	private String sigen;
	/**
	 * Paging cursor sent with each list request: "" asks for the first page, otherwise it carries
	 * the id of the last row already shown.
	 */
	private String exchange_id = ""; // 分页
	private ListView allList;
	/**
	 * Written by the refund-check worker and read by its handler after the "ok" message, holding
	 * the response's "message" and "status".
	 */
	private HashMap<String,Object> resultMap;
	private Animation anim;
	private View footView;
	private RelativeLayout mClickRefresh;
	private ImageView mClickIV;
	private TextView mClickTV;
	/**
	 * Numeric id of the last row in the list, refreshed after each successful load and copied into
	 * exchange_id when the footer is clicked.
	 */
	private int id = 0;
	/**
	 * Load kinds passed to setData; they pick the busy indicator: progress dialog, spinning footer
	 * icon, or the list's pull header.
	 */
	private static final int TYPE_DIALOGREFRESH = 0;
	private static final int TYPE_CLICKTOREFRESH = 1;
	private static final int TYPE_PULLTOREFRESH = 2;
	private View mNoNet;
	/**
	 * Single worker thread, so list loads and refund checks run one at a time in the order they
	 * were submitted.
	 */
	private ExecutorService fixedThreadPool;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_allorder);
		// Installs the app-wide handler for uncaught exceptions on every thread, not just this
		// screen.
		Thread.setDefaultUncaughtExceptionHandler(AppException
				.getAppExceptionHandler());
		AppManager.getAppManager().addActivity(this);
		// One thread keeps a list load and a later footer load from racing on exchange_id and the
		// shared list.
		fixedThreadPool = Executors.newFixedThreadPool(1);
		ph = new PreferencesHelper(this, "anziDate");
		inflater = LayoutInflater.from(WaitShipmentsActivity.this);
		// The footer must exist before initView, which looks up its click view, text and icon.
		footView = inflater.inflate(R.layout.merchantdetail_footview, null);
		
		sigen = Constant.sigen;
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// While the no-network panel is up, resuming does not reload; only the retry button clears
		// that panel and loads again.
		if(isFinishing() || mNoNet.getVisibility() == View.VISIBLE){
			return ;
		}
		 // Every resume restarts from the first page, so changes made on other screens show up on
		 // return.
		 mClickRefresh.setVisibility(View.GONE);
		 exchange_id = "";
		 text.setVisibility(View.GONE);
		 exchangeList.setVisibility(View.VISIBLE);
		 setData(TYPE_DIALOGREFRESH);
	}

	/**
	 * Fetches one page of orders and updates the screen according to type; the Handler is built
	 * here on the UI thread, so handleMessage runs there.
	 */
	@SuppressWarnings("unchecked")
	private void setData(final int type) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				String s = (String) msg.obj;
				mClickRefresh.setVisibility(View.VISIBLE);
				// "ok" means the worker found rows and has already queued the list update ahead of
				// this message on the same main looper, so the adapter sees the new rows.
				if ("ok".equals(s)) {
					adapter.notifyDataSetChanged();
					if(list.size() > 0){
						// The last row's id becomes the next page cursor; for example, if the last
						// row has id "57", the next footer click sends exchange_id "57".
						Map<String, Object> idMap = list.get(list.size() - 1);
						id = Integer.parseInt(idMap.get("id") + "");
						Log.i("id", id + "");
					}
					if (type == TYPE_DIALOGREFRESH) {
						dialog.dismiss();
					} else if (type == TYPE_PULLTOREFRESH) {
						exchangeList.stopRefresh();
					}
					resetClickMore();
				} else if ("no".equals(s)) {
					if (type == TYPE_DIALOGREFRESH) {
						exchangeList.setVisibility(View.GONE);
						mNoNet.setVisibility(View.VISIBLE);
						dialog.dismiss();
					} else if (type == TYPE_PULLTOREFRESH) {
						exchangeList.stopRefresh();
						ToastUtil.showToast(getApplicationContext(),
								"网络请求失败，请检查您的网络设置");
					} else if (type == TYPE_CLICKTOREFRESH){
						ToastUtil.showToast(getApplicationContext(),
								"网络请求失败，请检查您的网络设置");
					}
					resetClickMore();
				} else if("none".equals(s)) {
					if (type == TYPE_DIALOGREFRESH) {
						dialog.dismiss();
						text.setVisibility(View.VISIBLE);
						exchangeList.setVisibility(View.GONE);
					} else {
						// For click loads that return no rows, the footer switches to "no
						// more data" and the current rows stay. A pull load that returns no rows
						// also stops the header and clears the rows.
						if (type == TYPE_PULLTOREFRESH) {
							exchangeList.stopRefresh();
							list.clear();
							adapter.notifyDataSetChanged();
						}
						refreshNoneData();
					}
				}
			}
		};
		// The dialog field is replaced on each first-page load; requestAndToQuitMoney reuses
		// whichever instance is stored here.
		if (type == TYPE_DIALOGREFRESH) {
			dialog = new AqProgressDialog(this);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Back on the progress dialog stops the worker pool and closes the screen
					// through AppManager, rather than only cancelling the load.
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getRepeatCount() == 0) {
						fixedThreadPool.shutdown();
						AppManager.getAppManager().finishActivity();
						 dialog.dismiss();
					}
					// Returning false leaves the key event to the dialog's own handling as well.
					return false;
				}
			});
			dialog.show();
		} else if (type == TYPE_CLICKTOREFRESH) {
			clickViewRunAnim();
		}

		fixedThreadPool.execute(new Runnable() {
			public void run() {
				map1 = new HashMap<String, Object>();
				// Status "0" is sent as a fixed filter on every request from this screen.
				String status = "0";
				try {
					String result = Net.getJson(Constant.AllOrder_mob, "sigen",
							sigen, "status", status, "exchange_id",
							exchange_id);
					// The response is taken to carry one wrapping character at each end; dropping
					// them leaves the JSON object. A response shorter than two characters makes
					// substring throw, which the generic catch below reports to the handler as a
					// failed load.
					result = result.substring(1, result.length() - 1);
					Log.i("数据+++++++待发货", result);
					JSONObject jsonObject = new JSONObject(result);
					map1.put("status", jsonObject.getString("status"));

					// A missing "exchangelist" or "status" key throws JSONException, which ends in
					// the "no" message.
					jsonArray = jsonObject.getJSONArray("exchangelist");
					if (jsonArray.length() > 0) {
						// Rows are gathered in a local list so the shared list is touched only on
						// the UI thread.
						List<Map<String, Object>> reqList = new ArrayList<Map<String,Object>>();
						for (int j = 0; j < jsonArray.length(); j++) {
							JSONObject jsonObject2 = (JSONObject) jsonArray
									.opt(j);
							map2 = new HashMap<String, Object>();
							map2.put("id", jsonObject2.getString("id"));
							map2.put("orderno",
									jsonObject2.getString("orderno"));
							map2.put("scopeimg",
									jsonObject2.getString("scopeimg"));
							map2.put("paymoney",
									jsonObject2.getString("paymoney"));
							map2.put("payintegral",
									jsonObject2.getString("payintegral"));
							map2.put("number", jsonObject2.getString("number"));
							map2.put("totalfreight",
									jsonObject2.getString("totalfreight"));// 运费
							map2.put("gid", jsonObject2.getString("gid"));
							map2.put("logo", jsonObject2.getString("logo"));
							map2.put("mid", jsonObject2.getString("mid"));
							map2.put("name", jsonObject2.getString("name"));
							map2.put("storename",
									jsonObject2.getString("storename"));
							map2.put("status", jsonObject2.getString("status"));
							map2.put("type", jsonObject2.getString("type"));
							map2.put("pay_maney",
									jsonObject2.getString("pay_maney"));
							map2.put("pay_integer",
									jsonObject2.getString("pay_integer"));
							// The attribute text is read only when detailId is present and not the
							// text "null" or empty; otherwise the row shows an empty attribute
							// line.
							if (jsonObject2.getString("detailId") != null
									&& !"null".equals(jsonObject2.getString("detailId")) && !"".equals(jsonObject2.getString("detailId"))) {
								map2.put("attr",
										jsonObject2.getString("attribute_str"));
							} else {
								map2.put("attr", "");
							}

							reqList.add(map2);
						}
						runOnUiThread(new Runnable() {// 在主线程改列表，再由 handler 刷新
							@Override
							public void run() {
								// First-page loads replace the rows; click loads append to them.
								if(type == TYPE_PULLTOREFRESH || type == TYPE_DIALOGREFRESH){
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
				} catch (NoNetException nonet) {
					nonet.printStackTrace();
					// A missing network delays the failure message by 800 ms, so the progress
					// indicator stays up that long.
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
		// Stops the pool from taking new work; a request already running still finishes and posts
		// to its handler.
		if(fixedThreadPool != null){
			fixedThreadPool.shutdown();
		}
	}
	 /**
	  * Locks the footer into its "no more data" state and stops the spinning icon.
	  */
	 private void refreshNoneData() {
		 mClickRefresh.setClickable(false);
		 mClickTV.setText("暂无更多数据");
		 mClickTV.setTextColor(getResources().getColor(R.color.text_dg));
		 mClickIV.setVisibility(View.INVISIBLE);
		 mClickIV.clearAnimation();
	}
	@SuppressLint("ResourceAsColor")
	private void clickViewRunAnim (){
		mClickRefresh.setVisibility(View.VISIBLE);
		mClickTV.setText("玩命加载中...");
		mClickTV.setTextColor(getResources().getColor(R.color.text_dg));
		if (anim != null) {
			mClickIV.startAnimation(anim);
		}
	}

	@SuppressLint("ResourceAsColor")
	private void resetClickMore() {
		// Pages are taken to hold 12 rows, so a count that is a multiple of 12 may have more
		// pages: with 24 rows the footer stays clickable, with 30 it shows "no more data".
		if(list.size()%12 == 0){
			mClickRefresh.setClickable(true);
			mClickTV.setText("点击加载更多");
			mClickTV.setTextColor(getResources().getColor(R.color.text_lb));
		} else {
			mClickRefresh.setClickable(false);
			mClickTV.setText("暂无更多数据");
			mClickTV.setTextColor(getResources().getColor(R.color.text_dg));
		}
		// The icon is hidden and its animation stopped in both branches, ending any spin started
		// by clickViewRunAnim.
		mClickIV.setVisibility(View.INVISIBLE);
		mClickIV.clearAnimation();
	}
	private void initView() {
		anim = AnimationUtils.loadAnimation(WaitShipmentsActivity.this,
				R.anim.rotate800);
		LinearInterpolator lin = new LinearInterpolator();
		// A linear interpolator keeps the rotation speed even, with no easing at the start or end
		// of each turn.
		anim.setInterpolator(lin);
		footView.findViewById(R.id.foot_head).setVisibility(View.GONE);
		mClickRefresh = (RelativeLayout) footView.findViewById(R.id.click_view);
		mClickTV = (TextView) footView.findViewById(R.id.click_tv);
		mClickIV = (ImageView) footView.findViewById(R.id.click_iv);
		mClickRefresh.setOnClickListener(this);

		list = new ArrayList<Map<String, Object>>();
		exchangeList = (XListView) findViewById(R.id.exchangeList);
		// Pull-to-load is turned off here; the footer added below does the paging.
		exchangeList.setPullLoadEnable(false);
		exchangeList.setPullRefreshEnable(true);
		exchangeList.setXListViewListener(this);
		exchangeList.addFooterView(footView);
		text = (TextView) findViewById(R.id.text);
		// The adapter holds the same list object that setData clears and fills, so it must never
		// be replaced by a new list.
		adapter = new AllListAdapter(WaitShipmentsActivity.this, list);
		exchangeList.setAdapter(adapter);
		mNoNet = findViewById(R.id.nonet);
		findViewById(R.id.load_again).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
				 // Retry does nothing while the app reports no network; otherwise it resets paging
				 // and reloads with the dialog.
				 if(MyApplication.getInstance().checkNetworkState()){
					 mClickRefresh.setVisibility(View.GONE);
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
	 * Binds each order map to a row; it reads rows through both its data field and the outer list,
	 * which are the same object.
	 */
	class AllListAdapter extends BaseAdapter {
		private Context context;

		private List<Map<String, Object>> data;
		private LayoutInflater inflater = null;
		private AsyncLoader loader;

		public AllListAdapter(Context context, List<Map<String, Object>> data) {
			this.context = context;
			this.data = data;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			loader = new AsyncLoader(WaitShipmentsActivity.this);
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
			// Every row reports id 0; rows are identified by position only.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Rows are recycled; the holder caches the child views and the refund button's
			// original visibility and colors so they can be restored on reuse.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.waitpay_item1, null);
				viewHolder = new ViewHolder();
				viewHolder.mPro = (TextView) convertView.findViewById(R.id.shop_pro);
				viewHolder.surereceipt = (TextView) convertView.findViewById(R.id.surereceipt);
				viewHolder.sureVisibility = viewHolder.surereceipt.getVisibility();
				viewHolder.sureColors = viewHolder.surereceipt.getTextColors();
				viewHolder.pic = (ImageView) convertView.findViewById(R.id.pic);
				viewHolder.imageView1 = (ImageView) convertView
						.findViewById(R.id.imageView1);
				viewHolder.shopName = (TextView) convertView
						.findViewById(R.id.shopName);
				viewHolder.message = (TextView) convertView
						.findViewById(R.id.message);
				viewHolder.price = (TextView) convertView.findViewById(R.id.price);
				viewHolder.num = (TextView) convertView.findViewById(R.id.num);
				viewHolder.rl1 = (RelativeLayout) convertView.findViewById(R.id.rl1);
				viewHolder.count = (TextView) convertView.findViewById(R.id.count);
				viewHolder.pay = (TextView) convertView.findViewById(R.id.pay);
				viewHolder.rl2 = (RelativeLayout) convertView.findViewById(R.id.rl2);
				viewHolder.type = (TextView) convertView.findViewById(R.id.type);
				viewHolder.yunfei = (TextView) convertView.findViewById(R.id.yunfei);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Listeners are set on every bind, so a recycled row always acts on its current
			// position.
			viewHolder.rl2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent kk = new Intent();
					kk.setClass(WaitShipmentsActivity.this, WaitShipmentsDetailActivity.class);
					kk.putExtra("storename", (String) list.get(position)
							.get("storename"));
					kk.putExtra("orderno", (String) list.get(position)
							.get("orderno"));
					kk.putExtra("logo", (String) list.get(position)
							.get("logo"));
					kk.putExtra("status", (String) list.get(position)
							.get("status"));
					startActivity(kk);
				}
			});
			viewHolder.shopName
					.setText((String) list.get(position).get("storename"));
			
			viewHolder.message.setText((String) list.get(position)
					.get("name"));
			// These amounts must parse as numbers; a non-numeric value throws
			// NumberFormatException during binding.
			double pay_maney = Double.parseDouble(list.get(position)
					.get("pay_maney") + "");// 人民币
			String pay_maney1 = String.format("%.2f", pay_maney);
			double pay_integer = Double.parseDouble(list.get(position)
					.get("pay_integer") + "");
			String pay_integer1 = String.format("%.2f", pay_integer);

			double paymoney = Double.parseDouble(list.get(position)
					.get("paymoney") + "");// 人民币
			String paymoney11 = String.format("%.2f", paymoney);
			double payintegral = Double.parseDouble(list.get(position)
					.get("payintegral") + "");
			String payintegral11 = String.format("%.2f", payintegral);
			// Comparing the two-decimal text picks the price form: 12.5 money and 0 points shows
			// "￥12.50", 0 money and 300 points shows "300.00 积分", and both nonzero shows "￥12.50 +
			// 300.00 积分".
			if ("0.00".equals(pay_maney1)) {
				viewHolder.price.setText(pay_integer1 + " 积分");
			} else if ("0.00".equals(pay_integer1)) {
				viewHolder.price.setText("￥" + pay_maney1);
			} else {
				viewHolder.price.setText("￥" + pay_maney1 + " + "
						+ pay_integer1 + " 积分");
			}
			viewHolder.num.setText("x " + data.get(position).get("number"));
			// Restores the button's layout visibility first, so a recycled row from a status-"0"
			// order does not keep showing it.
			viewHolder.surereceipt.setVisibility(viewHolder.sureVisibility);
			// Status codes map to labels: "1" 待收货, "0" 待发货, "2" 交易成功, "7" 待付款; only status "0"
			// shows the refund button.
			if ("1".equals(list.get(position).get("status") + "")) {
				viewHolder.type.setText("待收货");
			} else if ("0".equals(list.get(position).get("status") + "")) {
				viewHolder.type.setText("待发货");
				viewHolder.surereceipt.setVisibility(View.VISIBLE);
				// For type "1" orders the button is greyed and made unclickable; other types get
				// the original colors and a refund handler.
				if("1".equals(list.get(position).get("type") + "")){
					viewHolder.surereceipt.setTextColor(getResources().getColor(R.color.gray_1));
					viewHolder.surereceipt.setClickable(false);
				} else {
					// The colors cached when the row was inflated undo the grey applied when this
					// view last showed a type-"1" order.
					viewHolder.surereceipt.setTextColor(viewHolder.sureColors);
					viewHolder.surereceipt.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							requestAndToQuitMoney(position);
						}
					});
				}
			} else if ("2".equals(list.get(position).get("status") + "")) {
				viewHolder.type.setText("交易成功");
			} else if ("7".equals(list.get(position).get("status") + "")) {
				viewHolder.type.setText("待付款");
			}
			viewHolder.count.setText("共" + list.get(position).get("number")
					+ "件商品");
			viewHolder.rl1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(WaitShipmentsActivity.this,
							MerchantDetailActivity.class);
					intent.putExtra("id", (String) list.get(position).get(
							"mid")
							+ "");
					startActivity(intent);

				}
			});

			Integer.valueOf((String) list.get(position).get(
					"number"));
			// The paid total uses the same zero test as the price above, but on paymoney and
			// payintegral.
			if ("0.00".equals(paymoney11)) {
				viewHolder.pay.setText(payintegral11 + " 积分");
			} else if ("0.00".equals(payintegral11)) {
				viewHolder.pay.setText("￥" + paymoney11);
			} else {
				viewHolder.pay.setText("￥" + paymoney11 + " + "
						+ payintegral11 + " 积分");
			}
			// When totalfreight is present it is shown with two decimals, for example "8" becomes
			// "(含运费¥8.00)".
			if (list.get(position).get("totalfreight") != null) {
				double totalfreight = Double.parseDouble(list.get(position)
						.get("totalfreight") + "");// 人民币
				String totalfreight11 = String.format("%.2f", totalfreight);
				viewHolder.yunfei.setText("(含运费¥" + totalfreight11 + ")");
			}
			// Images load through AsyncLoader into this row's views.
			loader.displayImage((String) list.get(position).get("scopeimg"),
					viewHolder.pic);
			loader.displayImage((String) list.get(position).get("logo"),
					viewHolder.imageView1);
			viewHolder.mPro.setVisibility(View.VISIBLE);
			viewHolder.mPro.setText(list.get(position).get("attr") + "");

			return convertView;
		}

		/**
		 * Per-row view cache; sureVisibility and sureColors keep the button's state as inflated
		 * from the layout.
		 */
		private class ViewHolder {
			TextView mPro, surereceipt;
			int sureVisibility;
			ColorStateList sureColors;
			ImageView pic, imageView1;
			TextView shopName;// 商家
			TextView message;// 简要信息
			TextView price, num;
			RelativeLayout rl1;
			TextView count, pay, type,yunfei;
			public RelativeLayout rl2;

		}
	}

	/**
	 * 申请退款
	 * @param position
	 */
	@SuppressLint("HandlerLeak")
	private void requestAndToQuitMoney(final int position) {
		// The response status decides the outcome: "10007" shows the server message in an
		// OrderLostDialog whose confirm reloads the list, and "10000" opens the refund screen.
		final Handler han = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String s = (String) msg.obj;
				if ("ok".equals(s)) {
					if("10007".equals(resultMap.get("status"))){
						OrderLostDialog od = new OrderLostDialog(WaitShipmentsActivity.this, new OrderLostDialog.SureClick() {
							@Override
							public void onSureClick() {
								// Calling onResume reruns the first-page load, so the list
								// reflects the order's current state.
								onResume();
							}
						});
						od.setTips(resultMap.get("message") + "");
						od.show();
					} else if("10000".equals(resultMap.get("status"))) {
						// 成功
						Intent i = new Intent();
						i.setClass(WaitShipmentsActivity.this,QuitMoneyActivity.class);
						// The order fields are read from the list by position when the response
						// arrives, not when the request was made.
						i.putExtra("paymoney",
								(String) list.get(position).get("paymoney"));
						i.putExtra("payintegral",
								(String) list.get(position).get("payintegral"));
						i.putExtra("id",
								(String) list.get(position).get("id"));
						i.putExtra("orderno",
								(String) list.get(position).get("orderno"));
						i.putExtra("totalfreight",
								(String) list.get(position).get("totalfreight"));// 运费
						i.putExtra("storename",
								(String) list.get(position).get("storename"));
						i.putExtra("logo",
								(String) list.get(position).get("logo"));
						i.putExtra("status",
								(String) list.get(position).get("status"));
						startActivity(i);
					}

					// The dialog is closed after any "ok" response, including status codes that
					// lead to neither branch.
					dialog.dismiss();
				} else if ("no".equals(s)) {
					dialog.dismiss();
					Toast.makeText(getApplicationContext(), "连接服务器失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		// Reuses the dialog created by setData when one exists, so its back-key listener stays the
		// one set there.
		if (dialog == null) {
			dialog = new AqProgressDialog(this);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getRepeatCount() == 0) {
						fixedThreadPool.shutdown();
						AppManager.getAppManager().finishActivity();
						 dialog.dismiss();
					}
					return false;
				}
			});
		}
		dialog.show();
		// Request values are captured on the UI thread before the worker starts, so the request
		// uses the row as it was when tapped.
		final String orderno = "" + list.get(position).get("orderno");
		final String status = "" + list.get(position).get("status");
		final String storename = list.get(position).get("storename") + "";
		fixedThreadPool.execute(new Runnable() {
			public void run() {
				try {
					String result = Net.getJson(Constant.newOrderDetails_url,
							"logo", "",
							"orderno", orderno,
							"sigen", Constant.sigen, // 详细信息的sigen 自己传
							"status", status,
							"storename", storename);
					// Same one-character trim as the list response; a very short response throws
					// and is reported as "no".
					result = result
							.substring(1, result.length() - 1);
					resultMap = new HashMap<String, Object>();
					Log.i("待发货点击退款", result);
					JSONObject jsonObject =new JSONObject(result);
					resultMap.put("message", jsonObject.getString("message"));
					resultMap.put("status", jsonObject.getString("status"));


					Message msg = new Message();
					msg.obj = "ok";
					han.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.obj = "no";
					han.sendMessage(msg);
				}
			}
		});

	}

	/**
	 * Pull-to-refresh always goes back to the first page and replaces the rows.
	 */
	public void onRefresh() {
		exchange_id = "";
		setData(TYPE_PULLTOREFRESH);
	}

	/**
	 * Left empty because pull-to-load is disabled in initView.
	 */
	public void onLoadMore() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.click_view:
			// The footer is disabled at once so repeated taps cannot queue a second load;
			// resetClickMore or refreshNoneData sets it again.
			mClickRefresh.setClickable(false);
			exchange_id = id + "";
			setData(TYPE_CLICKTOREFRESH);
			break;

		default:
			break;
		}

	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// On back, MyOrdersActivity is started with op "5" only when Constant.jjjj is "1";
			// either way the back key returns false and super.onKeyDown is not called for it.
			if (Constant.jjjj.equals("1")) {
				Intent i = new Intent();
				i.setClass(WaitShipmentsActivity.this, MyOrdersActivity.class);
				i.putExtra("op", "5");
				startActivity(i);
			}
		} else {
			b = super.onKeyDown(keyCode, event);
		}

		return b;
	}
}
