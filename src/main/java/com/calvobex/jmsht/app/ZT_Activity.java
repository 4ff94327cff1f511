/*
 * Shows a page of goods bought with points in a grid that sits in the header of a pull-to-refresh
 * list, with a countdown to the offer's end time. setData runs each load on a five-thread pool.
 * The worker fetches one page from Constant.getZT, parses the items into maps, queues the list
 * change on the main thread, and then sends "ok", "none" or "no" to a Handler that updates the
 * views for that load type. Pull refresh, the footer's load-more tap and a full reload all share
 * page and copyPage, so a failed load can put the page number back. When the countdown ends, it
 * starts a full reload.
 */
package com.calvobex.jmsht.app;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvobex.jmsht.AppException;
import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.MyApplication;
import com.calvobex.jmsht.exception.NoNetException;
import com.calvobex.jmsht.util.AsyncLoader;
import com.calvobex.jmsht.util.DefaultCountDownTimer;
import com.calvobex.jmsht.util.Net;
import com.calvobex.jmsht.util.ToastUtil;
import com.calvobex.jmsht.view.AqProgressDialog;
import com.calvobex.jmsht.view.MyGridView;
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

/**
 * 专题积分
 */

public class ZT_Activity extends Activity implements XListView.IXListViewListener,
		View.OnClickListener {
	protected static final String TAG = "专题积分";
	/**
	 * Zero-based page number sent as the "page" parameter. A full reload or a pull refresh sets it
	 * to 0, and a footer tap adds one.
	 */
	private int page = 0;
	/**
	 * Holds the page number from before the last change, and the handler restores it when a pull
	 * or footer load reports "no".
	 */
	private int copyPage;
	private XListView mListView;
	/**
	 * Backs the list view's own adapter. The goods themselves are held in list and shown by the
	 * grid inside the header view.
	 */
	private ArrayList<Map<String, Object>> list0 = new ArrayList<Map<String, Object>>();
	private MyGridViewAdapter0 adapter0;
	private JSONArray jsonArray;
	private HashMap<String, Object> map1;
	private MyGridView gridView;
	/**
	 * Goods shown in the grid. A full reload or a pull refresh clears it, and a footer load
	 * appends to it.
	 */
	private ArrayList<Map<String, Object>> list;
	private MyGridViewAdapter1 adapter;
	private LayoutInflater inflater;
	private View footView;
	private ExecutorService fixedThreadPool;
	/**
	 * Load types passed to setData. Type 0 shows a blocking progress dialog and restarts at page
	 * 0, type 1 animates the footer and appends, and type 2 comes from pull-to-refresh and
	 * replaces the list.
	 */
	private static final int TYPE_DIALOGREFRESH = 0;
	private static final int TYPE_CLICKTOREFRESH = 1;
	private TextView mHour, mMin, mSec;
	/**
	 * Countdown timer. It is cancelled before a new one is made and again in onDestroy, so at most
	 * one timer from this activity keeps ticking.
	 */
	private DefaultCountDownTimer mc;
	/**
	 * Written by the worker thread from the response as "yyyy-MM-dd HH:mm:ss" strings, then parsed
	 * by the handler to get the countdown length.
	 */
	private String endTime, startTime, currentTime;
	private View titileView;
	private View mLL;
	private RelativeLayout mClickRefresh;
	private ImageView mClickIV;
	private TextView mClickTV;
	private Animation anim;
	private static final int TYPE_PULLTOREFRESH = 2;
	private View mNoNet;
	private ProgressDialog dialog;
	private TextView text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature must come before setContentView, because Android throws once the content
		// has been set.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_zt);
		// 处理全局异常
		Thread.setDefaultUncaughtExceptionHandler(AppException
				.getAppExceptionHandler());
		AppManager.getAppManager().addActivity(ZT_Activity.this);
		fixedThreadPool = Executors.newFixedThreadPool(5);
		inflater = LayoutInflater.from(ZT_Activity.this);
		// Header and footer are inflated before initView, because initView looks up views inside
		// both of them.
		titileView = inflater.inflate(R.layout.cjf_item, null);
		footView = inflater.inflate(R.layout.merchantdetail_footview, null);
		initView();
		setData(TYPE_DIALOGREFRESH);
	}

	private void initView() {
		// 点击加载更多的旋转图片
		anim = AnimationUtils.loadAnimation(ZT_Activity.this, R.anim.rotate800);
		LinearInterpolator lin = new LinearInterpolator();
		anim.setInterpolator(lin);
		// 点击加载更多
		mClickRefresh = (RelativeLayout) footView.findViewById(R.id.click_view);
		mClickTV = (TextView) footView.findViewById(R.id.click_tv);
		mClickIV = (ImageView) footView.findViewById(R.id.click_iv);
		mClickRefresh.setOnClickListener(this);
		// The footer stays hidden until the first response arrives, and then every branch of the
		// handler shows it.
		mClickRefresh.setVisibility(View.GONE);
		
		text=(TextView) findViewById(R.id.text);
		mListView = (XListView) findViewById(R.id.list);
		// Pull-to-load is off. Further pages come only from taps on the footer.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(ZT_Activity.this);
		list = new ArrayList<Map<String, Object>>();
		adapter0 = new MyGridViewAdapter0(ZT_Activity.this, list0);
		mListView.setAdapter(adapter0);
		gridView = (MyGridView) titileView.findViewById(R.id.gridView1);
		adapter = new MyGridViewAdapter1(ZT_Activity.this, list);
		gridView.setAdapter(adapter);
		mListView.addHeaderView(titileView);
		mListView.addFooterView(footView);

		mHour = (TextView) findViewById(R.id.hour);
		mMin = (TextView) findViewById(R.id.min);
		mSec = (TextView) findViewById(R.id.sec);
		mLL = findViewById(R.id.cjfll);
		// The countdown row stays hidden until a response arrives.
		mLL.setVisibility(View.GONE);
		
		mNoNet = (findViewById(R.id.nonet));
		findViewById(R.id.load_again).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Retry only runs when the network check passes; otherwise the tap does
						// nothing and the no-network view stays.
						if (MyApplication.getInstance()
								.checkNetworkState()) {
							mListView.setVisibility(View.VISIBLE);
							mNoNet.setVisibility(View.GONE);
							setData(TYPE_DIALOGREFRESH);
						}
					}
				});

	}

	private void setData(final int type) {
		// A new Handler is made on each call, bound to the calling thread's looper. It captures
		// type, so each load finishes its own dialog, pull indicator or footer.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String s = (String) msg.obj;
				mClickRefresh.setVisibility(View.VISIBLE);
				mLL.setVisibility(View.VISIBLE);
				if ("ok".equals(s)) {
					if(list.size() == 0){
						text.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
						mClickRefresh.setVisibility(View.GONE);
					}else{
					text.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);

						adapter.notifyDataSetChanged();
						try {
							if (mc != null)
								mc.cancel();
							// The countdown length is end minus current in milliseconds, so an end
							// one minute after the server's current time gives 60000 and sixty
							// one-second ticks. A parse failure skips the timer and leaves the old
							// one cancelled.
							DateFormat df = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							Date d1 = df.parse(endTime);
							Date d2 = df.parse(currentTime);
							long diff = d1.getTime() - d2.getTime();
							mc = new DefaultCountDownTimer(diff, 1000,
									new DefaultCountDownTimer.Finish() {

										@Override
										public void onFinish() {
											// Once the activity is finishing, a timer that ends
											// does not start a new load.
											if (!isFinishing()) {
												setData(TYPE_DIALOGREFRESH);
											}
										}
									});
							mc.setTextView(mHour, mMin, mSec);
							mc.start();
						} catch (Exception e) {
						}
					}
					// Only the indicator that belongs to this load type is closed. Footer loads
					// are finished by resetClickMore below.
					if (type == TYPE_DIALOGREFRESH) {
						dialog.dismiss();
					} else if (type == TYPE_PULLTOREFRESH) {
						mListView.stopRefresh();
					}
					// 下面为更多按钮的初始化
					resetClickMore();
				} else if ("no".equals(s)) {
					if (type == TYPE_DIALOGREFRESH) {
						mListView.setVisibility(View.GONE);
						text.setVisibility(View.GONE);
						mNoNet.setVisibility(View.VISIBLE);
						dialog.dismiss();
					} else if (type == TYPE_PULLTOREFRESH) {
						// A failed pull refresh restores the old page. For example, page 2 becomes
						// 0 for the pull, then goes back to 2 on "no".
						page = copyPage;
						mListView.stopRefresh();
						ToastUtil.showToast(getApplicationContext(),"网络请求失败，请检查您的网络设置");
					} else if (type == TYPE_CLICKTOREFRESH) {
						page = copyPage;
						ToastUtil.showToast(getApplicationContext(),"网络请求失败，请检查您的网络设置");
					}
					resetClickMore();
				} else if ("none".equals(s)) {
					// An empty page clears the list for a full or pull reload, but a footer load
					// keeps the items already shown. Every case ends with the "no more data"
					// footer.
					if (type == TYPE_DIALOGREFRESH) {
						list.clear();
						adapter.notifyDataSetChanged();
						dialog.dismiss();
					} else if (type == TYPE_PULLTOREFRESH) {
						list.clear();
						adapter.notifyDataSetChanged();
						mListView.stopRefresh();
					}
					refreshNoneData();
					mClickRefresh.setVisibility(View.VISIBLE);

				}
			}
		};
		// A full reload always restarts at page 0 and blocks the screen with a dialog that cannot
		// be dismissed by an outside touch.
		if (type == TYPE_DIALOGREFRESH) {
			page = 0;
			dialog = new AqProgressDialog(this);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getRepeatCount() == 0) {
						// Back during the dialog stops the pool from taking new tasks and finishes
						// the activity. Returning false lets the dialog process the key as usual.
						fixedThreadPool.shutdown();
						AppManager.getAppManager().finishActivity();
						dialog.dismiss();
					}
					return false;
				}
			});
			dialog.show();
		} else if (type == TYPE_CLICKTOREFRESH) {
			clickViewRunAnim();
		}
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
				
					String result = Net.getJson(
							Constant.getZT, "page", String.valueOf(page));
					// The response carries one wrapper character at each end; stripping them
					// leaves the JSON object. A body shorter than two characters throws here and
					// lands in the generic catch, which reports it to the handler as a failure.
					result = result.substring(1, result.length() - 1);
					Log.i("专题积分数据:", result);
					JSONObject jsonObject = new JSONObject(result);
					// The times are stored in fields before the handler is messaged, because the
					// handler builds the countdown from them.
					endTime = jsonObject.getString("end_time");
					startTime = jsonObject
							.getString("start_time");
					currentTime = jsonObject
							.getString("current_time_stamp");
					JSONArray jsonArray = jsonObject.getJSONArray("integralGoodsList");
					if (jsonArray.length() > 0) {
						List<Map<String, Object>> reqList = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < jsonArray.length(); i++) {
							// Each item is copied into a map of strings. A missing key throws
							// JSONException, which reaches the generic catch, so one bad item
							// turns the whole page into "no".
							HashMap<String, Object> map1 = new HashMap<String, Object>();
							JSONObject jsonObject2 = (JSONObject) jsonArray
									.opt(i);
							map1.put("id", jsonObject2.getString("id"));
							map1.put("pay_integer",
									jsonObject2.getString("pay_integer"));
							map1.put("pay_maney",
									jsonObject2.getString("pay_maney"));
							map1.put("mid", jsonObject2.getString("mid"));
							map1.put("name", jsonObject2.getString("name"));
							map1.put("scopeimg",
									jsonObject2.getString("scopeimg"));
							map1.put("good_type",
									jsonObject2.getString("good_type"));
							map1.put("amount", jsonObject2.getString("amount"));
							map1.put("status", jsonObject2.getString("status"));
							map1.put("is_attribute", jsonObject2.getString("is_attribute"));
							reqList.add(map1);
						}
						runOnUiThread(new Runnable() {// 在主线程改列表，再由 handler 刷新
							@Override
							public void run() {
								if (type == TYPE_PULLTOREFRESH
										|| type == TYPE_DIALOGREFRESH) {
									list.clear();
								}
								list.addAll(reqList);
							}
						});
						// This message is sent after the list change was posted, and both go to
						// the main-thread queue in order, so the handler sees the updated list.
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
					// Waits 800 ms before reporting no network, so the failure view does not
					// appear at once.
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
		if (mc != null)
			mc.cancel();
		// shutdown refuses new tasks but lets a running fetch finish and post its message.
		fixedThreadPool.shutdown();
	}

	@Override
	public void onRefresh() {
		// Saves the current page before restarting at 0, so a failed pull can restore it.
		copyPage = page;
		page = 0;
		setData(TYPE_PULLTOREFRESH);
	}

	@Override
	public void onLoadMore() {

	}

	/**
	 * Adapter for the list's own rows. Each row inflates merchandise_item1 and binds no data.
	 */
	class MyGridViewAdapter0 extends BaseAdapter {
		private ArrayList<Map<String, Object>> list;
		private LayoutInflater layoutInflater;
		private Context context;
		private AsyncLoader loader;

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
			return position;
		}

		private class ViewHolder {

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The holder has no fields; it only marks a view as reused from an earlier row.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.merchandise_item1, null);
				viewHolder = new ViewHolder();
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			return convertView;
		}
	}

	/**
	 * Adapter for the grid of goods, reading the maps built by the worker and opening
	 * CommodityDetailActivity with the item's id when a cell is tapped.
	 */
	class MyGridViewAdapter1 extends BaseAdapter {
		private ArrayList<Map<String, Object>> list;
		private LayoutInflater layoutInflater;
		private Context context;
		private AsyncLoader loader;

		public MyGridViewAdapter1(Context context,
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
			return position;
		}

		private class ViewHolder {
			ImageView iv;
			TextView content;
			TextView person;
			TextView price;
			ImageView cgl;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.cjfcjf_item,
						null);
				viewHolder = new ViewHolder();
				viewHolder.iv = (ImageView) convertView.findViewById(R.id.iv);
				viewHolder.content = (TextView) convertView
						.findViewById(R.id.content);
				viewHolder.person = (TextView) convertView
						.findViewById(R.id.person);
				viewHolder.price = (TextView) convertView
						.findViewById(R.id.price);
				viewHolder.cgl = (ImageView) convertView.findViewById(R.id.qgl);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The listener is set on every call, because a recycled view may now show a different
			// position.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.setClass(ZT_Activity.this,
							CommodityDetailActivity.class);
					i.putExtra("id", ""
							+ list.get(position).get("id"));
					startActivity(i);
				}

			});
			loader.displayImage((String) list.get(position).get("scopeimg"),
					viewHolder.iv);
			viewHolder.content.setText("" + list.get(position).get("name"));
			viewHolder.person.setText(list.get(position).get("amount") + "人付款");
			// Empty, null or "null" values show as "0.00". Otherwise the value is formatted to two
			// places, so "150" and "9.9" give "150.00积分 + ¥9.90".
			String pay_integer_str = "0.00";
			if(!"".equals(""+list.get(position).get("pay_integer")) && list.get(position).get("pay_integer") != null && !"null".equals(""+list.get(position).get("pay_integer"))){
				double pay_integer =Double.parseDouble(""+list.get(position).get("pay_integer"));
				pay_integer_str = String.format("%.2f",pay_integer);
			}
			
			String pay_maney_str = "0.00";
			if(!"".equals(""+list.get(position).get("pay_maney")) && list.get(position).get("pay_maney") != null && !"null".equals(""+list.get(position).get("pay_maney"))){
				double pay_maney =Double.parseDouble( ""+list.get(position).get("pay_maney"));
				pay_maney_str = String.format("%.2f",pay_maney);
			}
			viewHolder.price.setText(pay_integer_str + "积分 + ¥"
					+ pay_maney_str);

			// Only status "6" shows the cgl image; any other value hides it, so a recycled cell
			// does not keep it.
			if ("6".equals(list.get(position).get("status"))) {
				viewHolder.cgl.setVisibility(View.VISIBLE);
			} else {
				viewHolder.cgl.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.click_view:
			// The footer is disabled until the handler resets it, so repeated taps cannot start
			// overlapping loads of the same page.
			mClickRefresh.setClickable(false);
			copyPage = page;
			page++;
			setData(TYPE_CLICKTOREFRESH);
			break;
		}
	}

	/**
	 * Sets the footer to the final "no more data" state, which cannot be tapped, and stops the
	 * spinner.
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
		// The footer is made visible and the spinner started before the worker runs, as the sign
		// that a load is in progress.
		mClickRefresh.setVisibility(View.VISIBLE);
		mClickTV.setText("玩命加载中...");
		mClickTV.setTextColor(getResources().getColor(R.color.text_dg));
		if (anim != null) {
			mClickIV.startAnimation(anim);
		}
	}

	/**
	 * Decides from the list size whether more pages may exist. For example, 24 items gives 24 % 12
	 * == 0, so the footer can be tapped, while 17 items disables it. A size of 0 also passes the
	 * test.
	 */
	@SuppressLint("ResourceAsColor")
	private void resetClickMore() {
		// a full page of 12 items means more may follow
		if (list.size() % 12 == 0) {
			mClickRefresh.setClickable(true);
			mClickTV.setText("点击加载更多");
			mClickTV.setTextColor(getResources().getColor(R.color.text_lb));
		} else {
			mClickRefresh.setClickable(false);
			mClickTV.setText("暂无更多数据");
			mClickTV.setTextColor(getResources().getColor(R.color.text_dg));
		}
		// Whatever the outcome, the spinner is hidden and its animation cleared, so it does not
		// keep rotating after a load.
		mClickIV.setVisibility(View.INVISIBLE);
		mClickIV.clearAnimation();
	}
}
