/*
 * Shows one store's header (name, tid, introduction, logo) above a paged grid of its goods, all
 * inside a pull-to-refresh list. setGridView runs a load in one of three modes (progress dialog,
 * footer click, pull): it fetches and parses JSON on a five-thread pool, posts the list changes to
 * the UI thread, then sends a Handler one of "ok", "no", "none" or "Exception" to fill the header,
 * stop the active indicator and reset the footer. Paging state advances on each footer click and
 * is rolled back when a click load has no network. Flash-sale rows run countdown timers, and a
 * finished timer reloads from the first page once, guarded by CLOCKFINISH_FLAG. onDestroy shuts
 * the pool and cancels every tracked timer.
 */
package com.calvobex.jmsht.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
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
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvobex.jmsht.AppException;
import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.MyApplication;
import com.calvobex.jmsht.base.BaseFragmentActivity;
import com.calvobex.jmsht.exception.NoNetException;
import com.calvobex.jmsht.util.AsyncLoader;
import com.calvobex.jmsht.util.Net;
import com.calvobex.jmsht.util.ToastUtil;
import com.calvobex.jmsht.view.AqProgressDialog;
import com.calvobex.jmsht.view.MyListView;
import com.calvobex.jmsht.view.xlistview.XListView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class MerchantDetailActivity extends BaseFragmentActivity implements
		View.OnClickListener, XListView.IXListViewListener {
	protected static final String TAG = "店铺详情";
	private GridView gridView;
	private ArrayList<Map<String, Object>> list2;
	private MyGridViewAdapter1 adapter;
	private AsyncLoader loader;
	private AqProgressDialog dialog = null;
	/**
	 * Item offset sent to the server as "page". A footer click moves it forward by 12, and a pull
	 * or timer reload sets it back to 0.
	 */
	private int page = 0;
	/**
	 * Snapshots of page and currentPageNo taken before a footer click, so a click load that fails
	 * for lack of network can restore them.
	 */
	private int copyPage = 0;
	private int currentPageNo = 1;
	private int copyCPN = 1;
	private ImageView merchantImg;
	private TextView shopName;
	private ArrayList<Map<String, Object>> list3;
	private TextView tid;
	private TextView shopintroduce;
	private Button back;
	private String message;
	private String status;
	private TextView lookshopaddress;
	private String id;
	private ArrayList<Map<String, Object>> list4;
	private HashMap<String, Object> map4;
	private JSONArray jsonArray;
	private LayoutInflater inflater;
	private ExecutorService fixedThreadPool;
	private View titileView;
	private String from;
	private String sigen;
	private ArrayList<Map<String, Object>> list;
	private HashMap<String, Object> map1;
	private RelativeLayout mClickRefresh;// 点击刷新
	private ImageView mClickIV;// 小圆点
	private TextView mClickTV;// 正在加载..
	private XListView listview;
	private View footView;
	/**
	 * Load modes passed to setGridView. They choose which progress indicator is shown and stopped,
	 * and whether new goods replace or extend list2.
	 */
	private static final int TYPE_DIALOGREFRESH = 0;
	private static final int TYPE_CLICKTOREFRESH = 1;
	private static final int TYPE_PULLTOREFRESH = 2;
	private MyListView listView;
	private ArrayList<Map<String, Object>> list0 = new ArrayList<Map<String, Object>>();
	private MyGridViewAdapter0 adapter0;
	private ImageView close;
	/**
	 * Cleared by the first countdown that finishes and set again by the Handler when that reload
	 * answers, so timers ending close together trigger a single reload.
	 */
	private boolean CLOCKFINISH_FLAG = true;
	private Animation anim;
	private TextView zhekou;
	/**
	 * Every started countdown is kept here so onDestroy can cancel it. Recycled rows remove their
	 * old timers to keep the list from growing.
	 */
	private List<CountDownTimer> timers = new ArrayList<CountDownTimer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature must be called before setContentView, or the window refuses the change.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.merchantdetail_activity_layout1);
		// 设置这个页面为首页
		MyApplication.getInstance().setTop(getApplicationContext());

		// 注册App异常崩溃处理器
		Thread.setDefaultUncaughtExceptionHandler(AppException
				.getAppExceptionHandler());
		// 添加Activity到堆栈
		AppManager.getAppManager().addActivity(this);

		try {
			fixedThreadPool = Executors.newFixedThreadPool(5);
			Intent intent = getIntent();
			id = intent.getStringExtra("id");
			from = intent.getStringExtra("from");
			loader = new AsyncLoader(this);
			inflater = LayoutInflater.from(this);
			// Both views are inflated before initView, because initView looks up the header and
			// footer widgets inside them.
			titileView = inflater.inflate(
					R.layout.merchantdetail_activity_layout, null);

			footView = inflater.inflate(R.layout.merchantdetail_footview, null);

			initView();
			setGridView(TYPE_DIALOGREFRESH);
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (fixedThreadPool != null) {
			fixedThreadPool.shutdown();
		}
		// Cancelling stops onFinish from starting another reload after the screen is gone.
		for (CountDownTimer t : timers) {
			t.cancel();
		}
		timers.clear();
	}

	@SuppressLint("HandlerLeak")
	private void setGridView(final int fraeshType) {

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Set again on every reply so a later countdown can trigger the next reload.
				CLOCKFINISH_FLAG = true;
				String merchantdetail = (String) msg.obj;
				mClickRefresh.setVisibility(View.VISIBLE);
				if ("ok".equals(merchantdetail)) {
					AsyncLoader loader = new AsyncLoader(MerchantDetailActivity.this);
					adapter.notifyDataSetChanged();
					// The header is filled only from the first merchant entry. If the list is
					// empty, the header keeps its previous text.
					if (list3.size() > 0) {
						shopName.setText(list3.get(0).get("storename") + "");
						tid.setText(list3.get(0).get("tid") + "");
						shopintroduce.setText("店铺介绍："
								+ list3.get(0).get("note"));
						loader.displayImage(list3.get(0).get("logo") + "",
								merchantImg);
					}
					// Click mode has no branch here because its spinner is stopped inside
					// resetClickMore.
					if (fraeshType == TYPE_DIALOGREFRESH) {
						dialog.dismiss();
					} else if (fraeshType == TYPE_PULLTOREFRESH) {
						listview.stopRefresh();
					}
					resetClickMore();
				} else if ("no".equals(merchantdetail)) {// 没有网络
					if (fraeshType == TYPE_DIALOGREFRESH) {
						dialog.dismiss();
					} else if (fraeshType == TYPE_PULLTOREFRESH) {
						listview.stopRefresh();
					} else if (fraeshType == TYPE_CLICKTOREFRESH) {
						// Restores the paging saved in onClick so the next footer click asks for
						// the same page again.
						page = copyPage;
						currentPageNo = copyCPN;
					}
					resetClickMore();

					Toast.makeText(getApplicationContext(),
							"加载失败，请确保网络畅通", Toast.LENGTH_SHORT).show();
				} else if ("none".equals(merchantdetail)) {// 数据已经加载完
					if (fraeshType == TYPE_DIALOGREFRESH) {
						dialog.dismiss();
					} else if (fraeshType == TYPE_PULLTOREFRESH) {
						listview.stopRefresh();
					}
					// An empty goods page turns the footer into a disabled "no more data" label.
					// In click mode page stays advanced.
					refreshNoneData();

				} else {
					if (fraeshType == TYPE_DIALOGREFRESH) {
						dialog.dismiss();
					} else if (fraeshType == TYPE_PULLTOREFRESH) {
						listview.stopRefresh();
					}

					// Shows the server's message if it was read, otherwise the default set at the
					// start of the task.
					ToastUtil.showToast(
							MerchantDetailActivity.this.getApplicationContext(),
							message);
					refreshNoneData();
				}
			}
		};
		// Dialog mode blocks touches outside the dialog. Pressing back on it shuts the pool and
		// finishes the activity through AppManager. Returning false lets the key event go on to
		// normal handling.
		if (fraeshType == TYPE_DIALOGREFRESH) {
			dialog = new AqProgressDialog(this);

			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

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
			dialog.show();
		} else if (fraeshType == TYPE_CLICKTOREFRESH) {
			clickViewRunAnim();
		}
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Set before the request so an error before the server message is parsed still
					// leaves a text for the toast.
					message = "加载失败";

					String str = Net.getJson(Constant.newgetMerchantsDetails_url,
							"mid", id, "page", page + "", "currentPageNo",
							currentPageNo + "");
					// Drops the first and last character so the rest parses as one JSON object. A
					// null or too-short response throws and ends in the generic "Exception"
					// branch.
					str = str.substring(1, str.length() - 1);
					Log.i("进店看看数据", str);

					JSONObject jsonObject = new JSONObject(str);
					message = jsonObject.getString("message");
					status = jsonObject.getString("status");
					// A missing "list_merchant" or "goods_list" key throws JSONException, which is
					// reported as "Exception".
					JSONArray jsonArray3 = jsonObject.getJSONArray("list_merchant");
					final List<Map<String, Object>> merchants = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < jsonArray3.length(); i++) {
						HashMap<String, Object> map3 = new HashMap<String, Object>();
						JSONObject obj3 = (JSONObject) jsonArray3.opt(i);
						map3.put("tid", obj3.getString("tid"));
						map3.put("storename", obj3.getString("storename"));
						map3.put("logo", obj3.getString("logo"));
						map3.put("note", obj3.getString("note"));
						// Collected here and copied into list3 on the main thread.
						merchants.add(map3);
					}

					// When goods_list is empty, the task returns before touching list2 or list3,
					// so the merchant entries parsed above are dropped.
					jsonArray = jsonObject.getJSONArray("goods_list");
					if (jsonArray.length() == 0) {
						Message msg = new Message();
						msg.obj = "none";
						handler.sendMessage(msg);
						return;
					}

					// 取到商品列表
					List<Map<String, Object>> list4 = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < jsonArray.length(); i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						JSONObject obj = (JSONObject) jsonArray.opt(i);
						map.put("amount", obj.getString("amount"));
						map.put("scopeimg", obj.getString("scopeimg"));
						map.put("pay_integer", obj.getString("pay_integer"));
						map.put("pay_maney", obj.getString("pay_maney"));
						map.put("name", obj.getString("name"));
						map.put("status", obj.getString("status"));
						map.put("good_type", obj.getString("good_type"));
						// Only flash-sale goods (good_type "1") carry start and end times. getView
						// reads those keys only for that type.
						if ("1".equals(obj.getString("good_type"))) {// 秒杀商品
							map.put("end_time", obj.getString("end_time_str"));
							map.put("start_time",
									obj.getString("start_time_str"));
							map.put("current_time_stamp",
									obj.getString("current_time_stamp"));
						}
						map.put("type", obj.getString("type"));
						map.put("id", obj.getString("id"));
						list4.add(map);
					}

					runOnUiThread(new Runnable() {// 在主线程改列表，再由 handler 刷新
						@Override
						public void run() {
							// Dialog and pull loads replace the grid with the first page. A click
							// load appends the next page to what is shown.
							if (fraeshType == TYPE_PULLTOREFRESH
									|| fraeshType == TYPE_DIALOGREFRESH) {
								list2.clear();
							}

							list2.addAll(list4);
							list3.clear();
							list3.addAll(merchants);
						}
					});
					// runOnUiThread from this worker posts to the main queue before this message
					// is queued. The list update therefore runs before handleMessage calls
					// notifyDataSetChanged.
					Message msg = new Message();
					msg.obj = "ok";
					handler.sendMessage(msg);

				} catch (NoNetException n) {
					n.printStackTrace();
					Message msg = new Message();
					msg.obj = "no";
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.obj = "Exception";
					handler.sendMessage(msg);
				}

			}
		});
	}

	private void initView() {
		anim = AnimationUtils.loadAnimation(this, R.anim.rotate800);
		LinearInterpolator lin = new LinearInterpolator();
		anim.setInterpolator(lin);

		// The footer row acts as the "load more" button. It stays hidden until the first load
		// answers.
		mClickRefresh = (RelativeLayout) footView.findViewById(R.id.click_view);
		mClickTV = (TextView) footView.findViewById(R.id.click_tv);
		mClickIV = (ImageView) footView.findViewById(R.id.click_iv);
		mClickRefresh.setOnClickListener(this);
		mClickRefresh.setVisibility(View.GONE);

		list2 = new ArrayList<Map<String, Object>>();
		list3 = new ArrayList<Map<String, Object>>();

		gridView = (GridView) titileView.findViewById(R.id.gridView1);
		merchantImg = (ImageView) titileView.findViewById(R.id.merchantImg);
		shopName = (TextView) titileView.findViewById(R.id.shopName);
		tid = (TextView) titileView.findViewById(R.id.tid);
		shopintroduce = (TextView) titileView.findViewById(R.id.shopintroduce);
		back = (Button) findViewById(R.id.back);
		findViewById(R.id.backrl).setOnClickListener(this);
		back.setOnClickListener(this);
		lookshopaddress = (TextView) titileView
				.findViewById(R.id.lookshopaddress);
		lookshopaddress.setOnClickListener(this);

		adapter = new MyGridViewAdapter1(this, list2);
		gridView.setAdapter(adapter);

		listview = (XListView) findViewById(R.id.listview);
		// The store header with its goods grid and the footer are list headers. The list's own
		// adapter is adapter0 over list0.
		listview.addHeaderView(titileView);
		listview.addHeaderView(footView);
		// Pull-up loading is off, so onLoadMore stays empty and further pages come only from the
		// footer click.
		listview.setPullLoadEnable(false);
		listview.setPullRefreshEnable(true);
		listview.setXListViewListener(this);

		adapter0 = new MyGridViewAdapter0(this, list0);
		listview.setAdapter(adapter0);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.backrl:
		case R.id.back:
			AppManager.getAppManager().finishActivity();
			break;
		case R.id.click_view:
			// Saves paging before advancing it. Example: from page 0, page number 1, a click
			// requests page 12, page number 2.
			copyPage = page;
			copyCPN = currentPageNo;
			page += 12;
			currentPageNo += 1;
			setGridView(TYPE_CLICKTOREFRESH);
			break;
		case R.id.lookshopaddress:// 查看店铺地址
			Intent i = new Intent();
			i.setClass(this, ShopAddressActivity.class);
			i.putExtra("id", id);
			startActivity(i);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// A pull refresh always starts again from the first page, and its result replaces list2.
		page = 0;
		currentPageNo = 1;
		setGridView(TYPE_PULLTOREFRESH);
	}

	@Override
	public void onLoadMore() {

	}

	class MyGridViewAdapter1 extends BaseAdapter {
		private Context context;
		private ArrayList<Map<String, Object>> list;
		private LayoutInflater layoutInflater;

		public MyGridViewAdapter1(Context context,
				ArrayList<Map<String, Object>> list) {
			this.context = context;
			this.list = list;
			layoutInflater = (LayoutInflater) context
					.getSystemService(LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int pos) {
			return list.get(pos);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Binds one goods cell: title, buyer count, price in money and/or points, and for
		 * flash-sale goods a countdown. Timers left on a recycled row are cancelled first.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.merchandise_item,
						null);
				holder = new ViewHolder();
				holder.iv = (ImageView) convertView.findViewById(R.id.iv);
				holder.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				holder.tv_person = (TextView) convertView
						.findViewById(R.id.tv_person);
				holder.tv_price = (TextView) convertView
						.findViewById(R.id.tv_price);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.tll = (LinearLayout) convertView.findViewById(R.id.timell);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				// 复用的行先停掉旧的倒计时
				if (holder.tc != null) {
					holder.tc.cancel();
					timers.remove(holder.tc);
				}
				if (holder.tc1 != null) {
					holder.tc1.cancel();
					timers.remove(holder.tc1);
				}
			}

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both branches open the same detail screen with the item id.
					if (list.get(position).get("good_type").equals("0")) {
						Intent i = new Intent();
						i.setClass(MerchantDetailActivity.this,
								CommodityDetailActivity.class);
						i.putExtra("id", list.get(position).get("id") + "");
						startActivity(i);
					} else {
						Intent i = new Intent();
						i.setClass(MerchantDetailActivity.this,
								CommodityDetailActivity.class);
						i.putExtra("id", list.get(position).get("id") + "");
						startActivity(i);
					}
					// When opened with from "CommodityDetail", AppManager.finishActivity is called
					// twice after the detail screen is started.
					if ("CommodityDetail".equals(from)) {
						AppManager.getAppManager().finishActivity();
						AppManager.getAppManager().finishActivity();
					}
				}
			});
			loader.displayImage((String) list.get(position).get("scopeimg"),
					holder.iv);

			holder.tv_content.setText((CharSequence) list.get(position).get(
					"name"));
			holder.tv_person.setText((CharSequence) list.get(position).get(
					"amount")
					+ "人付款");

			// Both price fields must parse as numbers. Example: pay_maney "0" and pay_integer
			// "150" become "0.00" and "150.00", so the cell shows "150.00 积分". Both non-zero give
			// "¥ 12.50 + 150.00 积分".
			double paymoney = Double.parseDouble(list.get(position).get(
					"pay_maney")
					+ "");
			String paymoney11 = String.format("%.2f", paymoney);
			double payintegral = Double.parseDouble(list.get(position).get(
					"pay_integer")
					+ "");
			String payintegral11 = String.format("%.2f", payintegral);
			if ("0.00".equals(paymoney11)) {
				holder.tv_price.setText(payintegral11 + " 积分");
			} else if ("0.00".equals(payintegral11)) {
				holder.tv_price.setText("¥ " + paymoney11);
			} else {
				holder.tv_price.setText("¥ " + paymoney11 + " + " + payintegral11
						+ " 积分");
			}

			// Now is formatted and parsed back with the same pattern, so milliseconds are dropped.
			// Both times are read in the device's default time zone.
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String time = df.format(new Date());
			// good_type "0" or "3" hides the time row. "1" with status "0" counts down to the
			// start, and other "1" rows count down to the end. Any other type leaves the row
			// visibility as the recycled view had it.
			if (list.get(position).get("good_type").equals("0")
					|| list.get(position).get("good_type").equals("3")) {// 普通商品不设置倒计时和时间段,秒杀商品设置时间段和倒计时
				holder.tll.setVisibility(View.INVISIBLE);
			} else if (list.get(position).get("good_type").equals("1")
					&& list.get(position).get("status").equals("0")) {

				holder.tll.setVisibility(View.VISIBLE);
				Date d2;
				Date d1;
				try {
					d1 = df.parse(list.get(position).get("start_time") + "");
					d2 = df.parse(time);
					// 开始秒杀时间-->即倒计时开始时间
					long diff = d1.getTime() - d2.getTime();
					if (holder.tc1 == null) {
						holder.tc1 = new MyCountDownTimer1(diff, 1000, holder.time);
					} else {
						holder.tc1.cancel();
						holder.tc1 = new MyCountDownTimer1(diff, 1000, holder.time);
						holder.tc1.setTextView(holder.time);
					}
					holder.tc1.start();
					// Registered so a later recycle of this row or onDestroy can cancel it.
					timers.add(holder.tc1);
				} catch (Exception e) {
				}

			} else if (list.get(position).get("good_type").equals("1")) {
				holder.tll.setVisibility(View.VISIBLE);
				Date d1;
				Date d2;
				try {
					d1 = df.parse(time);
					d2 = df.parse(list.get(position).get("end_time") + "");
					// Time until the sale ends. An end time already in the past shows 00:00:00 and
					// starts no timer, so it does not reload the list again and again.
					long diff = d2.getTime() - d1.getTime();
					if (holder.tc == null) {
						holder.tc = new MyCountDownTimer(diff, 1000, holder.time);
					} else {
						holder.tc.cancel();
						holder.tc = new MyCountDownTimer(diff, 1000, holder.time);
						holder.tc.setTextView(holder.time);
					}
					if (diff <= 0) {
						holder.time.setText("00:00:00");
					} else {
						holder.tc.start();
						timers.add(holder.tc);
					}
				} catch (Exception e) {
				}

			}

			return convertView;
		}

		private class ViewHolder {
			ImageView iv;
			TextView tv_content, tv_person, tv_price, time;
			MyCountDownTimer tc;
			MyCountDownTimer1 tc1;
			LinearLayout tll;
		}
	}

	/**
	 * Countdown to a sale's end that writes HH:MM:SS into the row's time view every second. When
	 * it finishes, it reloads the goods from the first page, at most once per CLOCKFINISH_FLAG
	 * cycle.
	 */
	class MyCountDownTimer extends CountDownTimer {
		private TextView time;
		/**
		 * MINUTES holds 3600, the seconds in an hour, and SECONDS holds 60, the seconds in a
		 * minute.
		 */
		private static final int MINUTES = 3600;// 时
		private static final int SECONDS = 60;// 分
		private long first = 0;
		private long twice = 0;
		private long third = 0;
		private long mtmp = 0;
		private long mtmp2 = 0;

		/**
		 * @param millisInFuture
		 *            总倒计时时间
		 * @param countDownInterval
		 *            回调的时间间隔
		 */
		public MyCountDownTimer(long millisInFuture, long countDownInterval,
				TextView time) {
			super(millisInFuture, countDownInterval);
			this.time = time;
		}

		@Override
		public void onFinish() {
			// View updates and the reload are skipped once the activity is finishing.
			if (!MerchantDetailActivity.this.isFinishing()) {
				time.setText("00:00:00");
			}
			if (!MerchantDetailActivity.this.isFinishing() && CLOCKFINISH_FLAG) {
				// Cleared before reloading so any other timer finishing before the reply does not
				// start a second load.
				CLOCKFINISH_FLAG = false;
				page = 0;
				currentPageNo = 1;
				setGridView(TYPE_DIALOGREFRESH);
			}
		}

		public void setTextView(TextView time) {
			this.time = time;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Remaining whole seconds decide the format. Under 60 seconds shows only seconds,
			// under 3600 seconds shows minutes and seconds, and anything longer shows hours too.
			first = (millisUntilFinished / 1000);// 剩余秒数
			if (first < SECONDS)
			{
				time.setText("00:00:"
						+ (first < 10 ? "0" + first : first + ""));
			} else if (first < MINUTES) {
				twice = first % SECONDS;
				mtmp = first / SECONDS;
				if (twice == 0) {
					time.setText("00:" + (mtmp < 10 ? "0" + mtmp : mtmp) + ":"
							+ "00");
				} else {
					time.setText("00:" + (mtmp < 10 ? "0" + mtmp : mtmp) + ":"
							+ (twice < 10 ? "0" + twice : twice));
				}
			} else
			// 小时
			{
				// Example: 3725 seconds gives 1 hour with 125 seconds over, which becomes 2
				// minutes and 5 seconds, shown as "01:02:05". Hours of 100 or more print with
				// three digits.
				twice = first % MINUTES;// 一个秒相对一小时
				mtmp = first / MINUTES;
				if (twice == 0) {
					time.setText((mtmp < 10 ? "0" + mtmp : mtmp) + ":" + "00" + ":"
							+ "00");
				}
				else if (twice < SECONDS) {
					time.setText((mtmp < 10 ? "0" + mtmp : mtmp) + ":" + "00"
							+ ":" + (twice < 10 ? "0" + twice : twice));
				}
				else {
					third = twice % SECONDS;
					mtmp2 = twice / SECONDS;
					if (third == 0) {
						time.setText((mtmp < 10 ? "0" + mtmp : mtmp)
								+ ":"
								+ (mtmp2 < 10 ? "0" + mtmp2 : mtmp2) + ":"
								+ "00");
					} else {
						time.setText((mtmp < 10 ? "0" + mtmp : mtmp)
								+ ":"
								+ (mtmp2 < 10 ? "0" + mtmp2 : mtmp2)
								+ ":"
								+ (third < 10 ? "0"
										+ third
										: third));
					}
				}
			}
		}
	}

	/**
	 * Countdown to a sale's start, formatted the same way as MyCountDownTimer and reloading the
	 * same way when it finishes.
	 */
	class MyCountDownTimer1 extends CountDownTimer {
		private TextView time;
		private static final int MINUTES = 3600;// 时
		private static final int SECONDS = 60;// 分
		private long first = 0;
		private long twice = 0;
		private long third = 0;
		private long mtmp = 0;
		private long mtmp2 = 0;

		/**
		 * @param millisInFuture
		 *            总倒计时时间
		 * @param countDownInterval
		 *            回调的时间间隔
		 */
		public MyCountDownTimer1(long millisInFuture, long countDownInterval,
				TextView time) {
			super(millisInFuture, countDownInterval);
			this.time = time;
		}

		@Override
		public void onFinish() {
			if (!MerchantDetailActivity.this.isFinishing()) {
				time.setText("00:00:00");
			}
			if (!MerchantDetailActivity.this.isFinishing() && CLOCKFINISH_FLAG) {
				CLOCKFINISH_FLAG = false;
				page = 0;
				currentPageNo = 1;
				setGridView(TYPE_DIALOGREFRESH);
			}
		}

		public void setTextView(TextView time) {
			this.time = time;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Example: 45 seconds shows "00:00:45", and 600 seconds shows "00:10:00".
			first = (millisUntilFinished / 1000);// 剩余秒数
			if (first < SECONDS)
			{
				time.setText("00:00:"
						+ (first < 10 ? "0" + first : first + ""));
			} else if (first < MINUTES) {
				twice = first % SECONDS;
				mtmp = first / SECONDS;
				if (twice == 0) {
					time.setText("00:" + (mtmp < 10 ? "0" + mtmp : mtmp) + ":"
							+ "00");
				} else {
					time.setText("00:" + (mtmp < 10 ? "0" + mtmp : mtmp) + ":"
							+ (twice < 10 ? "0" + twice : twice));
				}
			} else
			// 小时
			{
				twice = first % MINUTES;// 一个秒相对一小时
				mtmp = first / MINUTES;
				if (twice == 0) {
					time.setText((mtmp < 10 ? "0" + mtmp : mtmp) + ":" + "00" + ":"
							+ "00");
				}
				else if (twice < SECONDS) {
					time.setText((mtmp < 10 ? "0" + mtmp : mtmp) + ":" + "00"
							+ ":" + (twice < 10 ? "0" + twice : twice));
				}
				else {
					third = twice % SECONDS;
					mtmp2 = twice / SECONDS;
					if (third == 0) {
						time.setText((mtmp < 10 ? "0" + mtmp : mtmp)
								+ ":"
								+ (mtmp2 < 10 ? "0" + mtmp2 : mtmp2) + ":"
								+ "00");
					} else {
						time.setText((mtmp < 10 ? "0" + mtmp : mtmp)
								+ ":"
								+ (mtmp2 < 10 ? "0" + mtmp2 : mtmp2)
								+ ":"
								+ (third < 10 ? "0"
										+ third
										: third));
					}
				}
			}
		}
	}

	/**
	 * Disables the footer and stops its spinner after an empty or failed page.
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
		mClickRefresh.setVisibility(View.VISIBLE);
		mClickTV.setText("玩命加载中...");
		mClickTV.setTextColor(getResources().getColor(R.color.text_dg));
		if (anim != null) {
			mClickIV.startAnimation(anim);
		}

	}

	@SuppressLint("ResourceAsColor")
	private void resetClickMore() {

		// A non-zero multiple of 12 items is taken as a full last page, so more may exist.
		// Example: 24 items keeps the footer clickable, while 30 or 0 shows "暂无更多数据".
		if (list2.size() % 12 == 0 && list2.size() != 0) {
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

	/**
	 * Adapter of the outer list over list0. It inflates merchandise_item1 rows and caches their
	 * views in a holder, but getView writes no item data into them.
	 */
	class MyGridViewAdapter0 extends BaseAdapter {
		private Context context;
		private ArrayList<Map<String, Object>> list;
		private LayoutInflater layoutInflater;
		private AsyncLoader loader;

		public MyGridViewAdapter0(Context context,
				ArrayList<Map<String, Object>> list) {
			this.context = context;
			this.list = list;
			layoutInflater = (LayoutInflater) context
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			loader = new AsyncLoader(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int pos) {
			return list.get(pos);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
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

		private class ViewHolder {
			private ImageView iv;
			private TextView name, tv_price, tv_person;
		}
	}

}
