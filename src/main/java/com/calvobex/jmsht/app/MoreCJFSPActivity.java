/*
 * Shows a paged list of items fetched from a server, each with an image, name, points price, buyer
 * count and a live countdown to its end time. setGridView1 is the single loading path: it shows a
 * progress indicator chosen by the refresh mode, fetches and parses JSON on a thread pool, updates
 * list1 on the main thread, then a Handler updates the views and paging controls from an "ok",
 * "no" or "none" result. Tab clicks, pull-to-refresh and the click-to-load footer all change the
 * shared paging fields (page, currentPageNo, pageIndex) and the request type before calling it.
 * The adapter creates one CountDownTimer per row view, and onDestroy cancels them all along with
 * the pool.
 */
package com.calvobex.jmsht.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.text.DateFormat;
import java.text.ParseException;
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
 * Acts as its own click listener for the back, tab and footer views, and as the XListView listener
 * for pull-to-refresh.
 */
public class MoreCJFSPActivity extends Activity implements OnClickListener,
		IXListViewListener {
	private Button back;
	private XListView listview;
	/**
	 * Overwritten for every parsed item, so after a load it holds the last item's time_stamp
	 * value.
	 */
	private String time_stamp;
	/**
	 * Item array from the most recent successful response; the loadmore click reads its length to
	 * decide whether another page can exist.
	 */
	private JSONArray jsonArray;
	private TextView top_content;
	/**
	 * Backing list shared with adapter1 by reference; it is only changed on the main thread and is
	 * cleared or appended to depending on the refresh mode.
	 */
	private ArrayList<Map<String, Object>> list1;
	private MyGridViewAdapter1 adapter1;
	private View mNoNet;

	/**
	 * Eight worker threads run the network requests; it is shut down in onDestroy and when the
	 * progress dialog is dismissed with the back key.
	 */
	private ExecutorService fixedThreadPool;

	private AqProgressDialog dialog = null;

	private String id;

	/**
	 * Refresh modes passed to setGridView1: they choose which progress indicator is shown and how
	 * each result is applied (blocking dialog, footer spinner, or XListView pull header).
	 */
	private static final int TYPE_DIALOGREFRESH = 0;
	private static final int TYPE_CLICKTOREFRESH = 1;
	private static final int TYPE_PULLTOREFRESH = 2;

	/**
	 * page is an item offset sent to the server (a multiple of 12) and currentPageNo a 1-based
	 * page number; the copy fields hold their values from before a load-more so a failed request
	 * can roll them back.
	 */
	private int page = 0;
	private int copyPage = 0;
	private int currentPageNo = 1;
	private int copyCPN = 1;

	/**
	 * Page counter used to derive page: after two load-more clicks pageIndex is 2 and page is 24.
	 */
	private int pageIndex = 0;
	private int loadedPages = 1;
	/**
	 * Divides the last response's length in the loadmore check; with the value 1 the check
	 * compares the raw item count to 12.
	 */
	private int itemDivisor = 1;

	private LinearLayout leftbutton;
	private LinearLayout rightbutton;
	private int leftTabSelected;// 当前处于左边第几个按钮
	private int rightTabSelected;// 当前处于右边第几个按钮
	private int selectedTab;// 当前处于第几个tab
	private TextView tv11;
	private TextView tv12;
	private ImageView iv1;
	private ImageView iv2;
	private ImageView iv3;
	private ImageView iv4;

	/**
	 * Request type sent as the "type" parameter; the left tab toggles it between "2" and "1" and
	 * the right tab between "4" and "3".
	 */
	private String type = "1";

	private Animation anim;
	private RelativeLayout mClickRefresh;
	private TextView mClickTV;
	private ImageView mClickIV;

	protected static final String TAG = "九块九包邮";
	/**
	 * Builds the views, starts the first dialog-style load, and sets the initial tab state so the
	 * first left-tab click switches the type to "2".
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fenleiallshop);
		MyApplication.getInstance().setTop(getApplicationContext());
		Thread.setDefaultUncaughtExceptionHandler(AppException
				.getAppExceptionHandler());
		AppManager.getAppManager().addActivity(MoreCJFSPActivity.this);

		// The pool must exist before setGridView1 is called below, since that method submits its
		// request to it.
		fixedThreadPool = Executors.newFixedThreadPool(8);

		id = getIntent().getStringExtra("id");
		initview();

		setGridView1(TYPE_DIALOGREFRESH);

		// leftTabSelected is 1 here, so the next left-tab click takes the branch that sends type
		// "2" and flips it back to 0.
		leftTabSelected = 1;
		rightTabSelected = 0;
		tv11.setTextColor(Color.RED);
		tv12.setTextColor(Color.BLACK);
		iv1.setBackgroundResource(R.drawable.shang);
		iv2.setBackgroundResource(R.drawable.xia);
		iv3.setBackgroundResource(R.drawable.shang);
		iv4.setBackgroundResource(R.drawable.xiahei);
	}

	/**
	 * Stops accepting new requests and cancels every countdown timer the adapter created, so no
	 * timer keeps writing to views after the activity is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		fixedThreadPool.shutdown();
		adapter1.cancelTimers();
	}

	/**
	 * Here the int parameter type shadows the String field; the request uses
	 * MoreCJFSPActivity.this.type, while every mode check below reads the parameter.
	 */
	private void setGridView1(final int type) {

		// Created on the calling thread, which is the main thread for every caller in this class,
		// so handleMessage runs on the main thread and may touch views.
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				String s = (String) msg.obj;
				if ("ok".equals(s)) {
					listview.setVisibility(View.VISIBLE);
					adapter1.notifyDataSetChanged();
					// A fresh listener replaces the previous one on each successful load; at
					// scroll idle it shows the footer only when the last row is visible and the
					// list holds at least 5 items.
					listview.setOnScrollListener(new OnScrollListener() {

						@Override
						public void onScrollStateChanged(AbsListView view,
								int scrollState) {
							switch (scrollState) {
							// 屏幕滚动停止时
							case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
								if (view.getLastVisiblePosition() == view
										.getCount() - 1) {
									if (list1.size() < 5) {
										// 是否需要按钮
										mClickRefresh.setVisibility(View.INVISIBLE);
									} else {
										mClickRefresh.setVisibility(View.VISIBLE);
									}
								} else {
									mClickRefresh.setVisibility(View.GONE);
								}
								break;
							}
						}

						@Override
						public void onScroll(AbsListView view,
								int firstVisibleItem, int visibleItemCount,
								int totalItemCount) {
						}
					});

					/*************************************** 列表刷新处理 *****************************************************/
					if (type == TYPE_DIALOGREFRESH) {
						// A dialog load replaces the list, so jumping back to the first row keeps
						// the view from staying scrolled into rows that no longer exist.
						listview.setSelection(0);
						dialog.dismiss();
					} else if (type == TYPE_PULLTOREFRESH) {
						listview.stopRefresh();
					} else if (type == TYPE_CLICKTOREFRESH) {
						mClickRefresh.setVisibility(View.INVISIBLE);
					}
					// Runs after list1 has been updated, because the list change was posted to the
					// main thread before this message was sent, so the multiple-of-12 check sees
					// the new size.
					resetClickMore();
				} else if ("no".equals(s)) {
					if (type == TYPE_DIALOGREFRESH) {
						listview.setVisibility(View.GONE);
						mNoNet.setVisibility(View.VISIBLE);
						dialog.dismiss();
					} else if (type == TYPE_PULLTOREFRESH) {
						listview.stopRefresh();
						ToastUtil.showToast(getApplicationContext(),
								"网络请求失败，请检查您的网络设置");
					} else if (type == TYPE_CLICKTOREFRESH) {
						// Undoes the paging advance made by the load-more click: if copyPage was
						// 24, pageIndex returns to 2 and the next click requests offset 36 again.
						page = copyPage;
						pageIndex = copyPage / 12;
						currentPageNo = copyCPN;
						ToastUtil
								.showToast(getApplicationContext(), "网络请求失败，请检查您的网络设置");
					}
					resetClickMore();
				} else if ("none".equals(s)) {
					// An empty array: a dialog load shows an empty list, a pull refresh just ends
					// the header animation, and a footer load switches the footer to its disabled
					// "no more data" state.
					if (type == TYPE_DIALOGREFRESH) {
						list1.clear();
						adapter1.notifyDataSetChanged();
						dialog.dismiss();
					} else if (type == TYPE_PULLTOREFRESH) {
						listview.stopRefresh();
						mClickRefresh.setVisibility(View.GONE);
					} else {
						refreshNoneData();
						mClickRefresh.setVisibility(View.VISIBLE);
					}
				}
			}

		};

		// Dialog mode blocks the screen with a non-cancelable progress dialog; footer mode only
		// starts the spinner on the load-more row.
		if (type == TYPE_DIALOGREFRESH) {
			dialog = new AqProgressDialog(MoreCJFSPActivity.this);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnKeyListener(new OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {

					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getRepeatCount() == 0) {
						// The back key here shuts down the pool and finishes the activity;
						// returning false still lets the dialog process the key as well.
						fixedThreadPool.shutdown();

						/****************************************** 结束sActivity ***************************************************/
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

		// All network work and JSON parsing happen off the main thread; results go back only
		// through runOnUiThread and the Handler.
		fixedThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				String status = "4";
				try {
					// The request sends status fixed at "4", the current type, and both paging
					// values, page as an offset and currentPageNo as a page number.
					String result = Net.getJson(Constant.getMoreIntegralGoods,
							"status", status, "type", MoreCJFSPActivity.this.type, "page", page + "",
							"currentPageNo", currentPageNo + "");
					// Drops the first and last character of the response so the remaining text
					// parses as a single JSON object.
					result = result.substring(1, result.length() - 1);
					Log.i("更多纯积分商品", result);
					JSONObject jsonObject = new JSONObject(result);
					jsonArray = jsonObject.getJSONArray("integralGoodsList");
					if (jsonArray.length() > 0) {
						List<Map<String, Object>> reqList = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < jsonArray.length(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							JSONObject jsonObject2 = (JSONObject) jsonArray
									.opt(i);
							map.put("scopeimg",
									jsonObject2.getString("scopeimg"));
							map.put("name", jsonObject2.getString("name"));
							map.put("id", jsonObject2.getString("id"));
							map.put("amount", jsonObject2.getString("amount"));
							// Every listed field is read with getString, so an item missing any of
							// them throws JSONException, which the generic catch turns into a "no"
							// result.
							time_stamp = jsonObject2.getString("time_stamp");
							map.put("time_stamp", time_stamp);

							map.put("pay_integer",
									jsonObject2.getString("pay_integer"));
							map.put("end_time_str",
									jsonObject2.getString("end_time_str"));
							map.put("start_time",
									jsonObject2.getString("start_time_str"));

							reqList.add(map);
						}
						// Both runOnUiThread and the Handler post to the main looper in this
						// order, so the list is already changed when the "ok" message calls
						// notifyDataSetChanged.
						runOnUiThread(new Runnable() {// 在主线程改列表，再由 handler 刷新
							@Override
							public void run() {
								// The literal 2 is TYPE_PULLTOREFRESH; pull and dialog loads
								// replace the list, while a footer load appends the new page to
								// it.
								if (type == 2 || type == TYPE_DIALOGREFRESH) {
									list1.clear();
								}
								list1.addAll(reqList);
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
					// The 800 ms pause delays the failure message so a no-network error does not
					// dismiss the progress indicator instantly.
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

	/**
	 * Every branch calls setGridView1 in pull-to-refresh mode with paging reset to the first page,
	 * so the chosen tab only changes which branch runs, not the request.
	 */
	@Override
	public void onRefresh() {
		page = 0;
		currentPageNo = 1;
		pageIndex = 0;
		loadedPages = 1;
		if (selectedTab == 0) {
			if (leftTabSelected == 1) {
				setGridView1(2);
			} else if (leftTabSelected == 0) {
				setGridView1(2);
			}
		} else if (selectedTab == 1) {
			if (rightTabSelected == 0) {
				setGridView1(2);
			} else if (rightTabSelected == 1) {
				setGridView1(2);
			}
		}

	}

	/**
	 * Paging is handled by the footer click instead, so the XListView pull-up callback does
	 * nothing.
	 */
	@Override
	public void onLoadMore() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backrl:
		case R.id.back:
			AppManager.getAppManager().finishActivity();
			break;
		// Each tab click flips between two sort types and reloads from the first page with a
		// blocking dialog; the footer is hidden until the new list is scrolled to its end.
		case R.id.leftbutton:
			selectedTab = 0;
			mClickRefresh.setVisibility(View.GONE);
			if (leftTabSelected == 1) {

				tv11.setTextColor(Color.RED);
				tv12.setTextColor(Color.BLACK);
				iv2.setBackgroundResource(R.drawable.xiahei);
				iv1.setBackgroundResource(R.drawable.shanghong);

				iv3.setBackgroundResource(R.drawable.shang);
				iv4.setBackgroundResource(R.drawable.xiahei);

				type = "2";

				page = 0;
				currentPageNo = 1;
				loadedPages = 1;
				pageIndex = 0;

				setGridView1(TYPE_DIALOGREFRESH);
				leftTabSelected = 0;
			} else {
				if (leftTabSelected == 0) {
					type = "1";

					page = 0;
					currentPageNo = 1;
					loadedPages = 1;
					pageIndex = 0;

					setGridView1(TYPE_DIALOGREFRESH);
					tv11.setTextColor(Color.RED);
					tv12.setTextColor(Color.BLACK);
					iv1.setBackgroundResource(R.drawable.shang);
					iv2.setBackgroundResource(R.drawable.xia);

					iv3.setBackgroundResource(R.drawable.shang);
					iv4.setBackgroundResource(R.drawable.xiahei);
					leftTabSelected = 1;
				}
			}
			break;
		// The right tab mirrors the left one with types "4" and "3", and colours the second label
		// red instead.
		case R.id.rightbutton:
			selectedTab = 1;
			mClickRefresh.setVisibility(View.GONE);
			if (rightTabSelected == 0) {
				type = "4";

				page = 0;
				currentPageNo = 1;

				tv11.setTextColor(Color.BLACK);
				tv12.setTextColor(Color.RED);
				iv3.setBackgroundResource(R.drawable.shanghong);
				iv1.setBackgroundResource(R.drawable.shang);
				iv2.setBackgroundResource(R.drawable.xiahei);

				iv4.setBackgroundResource(R.drawable.xiahei);
				loadedPages = 1;
				pageIndex = 0;

				setGridView1(TYPE_DIALOGREFRESH);
				rightTabSelected = 1;
			} else {
				if (rightTabSelected == 1) {
					type = "3";

					page = 0;
					currentPageNo = 1;

					tv11.setTextColor(Color.BLACK);
					tv12.setTextColor(Color.RED);
					iv4.setBackgroundResource(R.drawable.xia);
					iv1.setBackgroundResource(R.drawable.shang);
					iv2.setBackgroundResource(R.drawable.xiahei);
					iv3.setBackgroundResource(R.drawable.shang);

					loadedPages = 1;
					pageIndex = 0;

					setGridView1(TYPE_DIALOGREFRESH);
					rightTabSelected = 0;
				}
			}
			break;

		case R.id.loadmore:
			// With itemDivisor 1, a last response of 10 items gives 10 < 12 and shows the toast,
			// while 12 items advances to the next page.
			int sa = jsonArray.length();
			if (sa / itemDivisor < 12) {
				Toast.makeText(getApplicationContext(), "没有更多数据了", 1).show();
			} else {
				// Save the current paging so the "no" branch of the Handler can restore it if this
				// footer request fails.
				copyPage = page;
				copyCPN = currentPageNo;
				loadedPages++;
				pageIndex++;
				page = pageIndex * 12;
				currentPageNo++;
				setGridView1(TYPE_CLICKTOREFRESH);
			}
			break;

		// The footer row advances paging exactly like the loadmore button but without checking the
		// last response size; resetClickMore makes it unclickable when the list length is not a
		// multiple of 12.
		case R.id.click_view:
			copyPage = page;
			copyCPN = currentPageNo;
			loadedPages++;
			pageIndex++;
			page = pageIndex * 12;
			currentPageNo++;
			setGridView1(TYPE_CLICKTOREFRESH);
			break;
		}
	}

	/**
	 * Binds views, wires every clickable view to this activity, and attaches adapter1 to list1
	 * before any load can post results.
	 */
	private void initview() {
		anim = AnimationUtils.loadAnimation(this, R.anim.rotate800);
		mClickRefresh = (RelativeLayout) findViewById(R.id.click_view);
		mClickTV = (TextView) findViewById(R.id.click_tv);
		mClickIV = (ImageView) findViewById(R.id.click_iv);
		mClickRefresh.setOnClickListener(this);
		// A linear interpolator keeps the footer spinner rotating at a constant speed instead of
		// easing in and out each cycle.
		LinearInterpolator lin = new LinearInterpolator();
		anim.setInterpolator(lin);
		back = (Button) findViewById(R.id.back);
		findViewById(R.id.backrl).setOnClickListener(this);
		back.setOnClickListener(this);
		top_content = (TextView) findViewById(R.id.top_content);
		top_content.setText("限时抢购");
		listview = (XListView) findViewById(R.id.listview);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		listview.setXListViewListener(this);

		iv1 = (ImageView) findViewById(R.id.iv1);
		iv1.setOnClickListener(this);
		iv2 = (ImageView) findViewById(R.id.iv2);
		iv2.setOnClickListener(this);
		iv3 = (ImageView) findViewById(R.id.iv3);
		iv3.setOnClickListener(this);
		iv4 = (ImageView) findViewById(R.id.iv4);
		iv4.setOnClickListener(this);

		tv11 = (TextView) findViewById(R.id.tv11);
		tv12 = (TextView) findViewById(R.id.tv12);

		list1 = new ArrayList<Map<String, Object>>();
		adapter1 = new MyGridViewAdapter1(this, list1);
		listview.setAdapter(adapter1);

		leftbutton = (LinearLayout) findViewById(R.id.leftbutton);
		leftbutton.setOnClickListener(this);
		rightbutton = (LinearLayout) findViewById(R.id.rightbutton);
		rightbutton.setOnClickListener(this);

		// The list stays hidden until the first successful load makes it visible, so an initial
		// failure shows only the no-network view.
		listview.setVisibility(View.GONE);
		mNoNet = findViewById(R.id.nonet);
		findViewById(R.id.load_again).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Retries only when MyApplication reports a network, so a tap while
						// offline leaves the no-network view in place.
						if (MyApplication.getInstance().checkNetworkState()) {
							setGridView1(TYPE_DIALOGREFRESH);
							mNoNet.setVisibility(View.GONE);
						}

					}
				});
	}

	/**
	 * Puts the footer into its final state: unclickable, "no more data" text, spinner hidden and
	 * stopped.
	 */
	private void refreshNoneData() {
		mClickRefresh.setClickable(false);
		mClickTV.setText("暂无更多数据");
		mClickTV.setTextColor(getResources().getColor(R.color.text_dg));
		mClickIV.setVisibility(View.INVISIBLE);
		mClickIV.clearAnimation();
	}

	/**
	 * Starts the footer's loading state: visible row, loading text, and the rotating icon if the
	 * animation resource loaded.
	 */
	@SuppressLint("ResourceAsColor")
	private void clickViewRunAnim() {
		mClickRefresh.setVisibility(View.VISIBLE);
		mClickTV.setText("玩命加载中...");
		mClickTV.setTextColor(getResources().getColor(R.color.text_dg));
		if (anim != null) {
			mClickIV.startAnimation(anim);
		}
	}

	/**
	 * Binds list1 rows to the item layout and runs a countdown per row view toward that item's
	 * end_time_str.
	 */
	class MyGridViewAdapter1 extends BaseAdapter {
		private LayoutInflater layoutInflater;
		private ArrayList<Map<String, Object>> list;
		private Context context;
		private AsyncLoader loader;
		/**
		 * Every holder ever inflated is kept here so cancelTimers can reach timers on views the
		 * list has recycled or detached.
		 */
		private List<ViewHolder> holders = new ArrayList<ViewHolder>();

		private void cancelTimers() {
			for (ViewHolder h : holders) {
				if (h.countDownTimer != null) {
					h.countDownTimer.cancel();
				}
			}
		}

		@SuppressWarnings("static-access")
		public MyGridViewAdapter1(Context context,
				ArrayList<Map<String, Object>> list) {
			super();
			this.context = context;
			this.list = list;
			this.layoutInflater = (LayoutInflater) context
					.getSystemService(context.LAYOUT_INFLATER_SERVICE);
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

		/**
		 * Recycled views reuse their holder; the holder's old timer is cancelled before a new one
		 * starts, so only one timer writes to a given time view.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.morecjfsp_item,
						null);
				holder = new ViewHolder();
				holder.iv = (ImageView) convertView.findViewById(R.id.iv);
				holder.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				holder.tv_price = (TextView) convertView
						.findViewById(R.id.tv_price);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.account = (TextView) convertView
						.findViewById(R.id.account);
				convertView.setTag(holder);
				holders.add(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 限时抢购时间进度显示
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Current time is formatted and parsed back with the same pattern, which drops the
			// milliseconds so diff is counted in whole seconds.
			String time = df.format(new Date());
			try {
				// end_time_str must match yyyy-MM-dd HH:mm:ss; a ParseException skips the timer
				// for this row and leaves its previous text in place.
				Date d2 = df.parse("" + list.get(position).get("end_time_str"));

				Date d3 = df.parse(time);
				long diff = d2.getTime() - d3.getTime();
				// If the end time has already passed, diff is zero or negative and CountDownTimer
				// calls onFinish straight away, showing the stopped text.
				if (holder.countDownTimer == null) {
					holder.countDownTimer = new MyCountDownTimer(diff, 1000,
							holder.time);
				} else {
					holder.countDownTimer.cancel();
					holder.countDownTimer = new MyCountDownTimer(diff, 1000,
							holder.time);
					holder.countDownTimer.setTextView(holder.time);
				}
				holder.countDownTimer.start();
			} catch (ParseException e) {
				e.printStackTrace();
			}

			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(MoreCJFSPActivity.this,
							CommodityDetailActivity.class);
					i.putExtra("id", "" + list.get(position).get("id"));
					startActivity(i);
				}

			});

			loader.displayImage((String) list.get(position).get("scopeimg"),
					holder.iv);
			holder.tv_content.setText((CharSequence) list.get(position).get(
					"name"));

			// pay_integer is shown with two decimals, for example "150" becomes "150.00积分"; text
			// that is not a number makes parseDouble throw.
			double pay_integer = Double.parseDouble(""
					+ list.get(position).get("pay_integer"));
			String pay_integer1 = String.format("%.2f", pay_integer);
			holder.tv_price.setText(pay_integer1 + "积分");

			holder.account.setText((CharSequence) list.get(position).get(
					"amount")
					+ "人付款");
			return convertView;
		}

		private class ViewHolder {
			ImageView iv;
			TextView tv_content;
			TextView tv_price;
			TextView time;
			TextView account;
			MyCountDownTimer countDownTimer;

		}

	}

	/**
	 * Renders the remaining time as HH:MM:SS on the bound TextView once per tick, and the stopped
	 * text when the countdown ends.
	 */
	class MyCountDownTimer extends CountDownTimer {
		/**
		 * Despite its name, MINUTES holds the number of seconds in one hour, and SECONDS holds the
		 * seconds in one minute.
		 */
		private static final int MINUTES = (60 * 60);
		private static final int SECONDS = 60;
		private long first = 0;
		private long twice = 0;
		private long third = 0;
		private long quotient = 0, minuteOfHour = 0;
		private TextView time;

		public MyCountDownTimer(long millisInFuture, long countDownInterval,
				TextView time) {
			super(millisInFuture, countDownInterval);
			this.time = time;
		}

		@Override
		public void onFinish() {
			time.setText("已停止抢购");
		}

		public void setTextView(TextView time) {
			this.time = time;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Whole seconds left; each branch pads every part to two digits, for example 45
			// seconds shows as "00:00:45后停止".
			first = millisUntilFinished / 1000;
			if (first < SECONDS) {
				time.setText("00:00:"
						+ (first < 10 ? ("0" + first) : first)
						+ "后停止");
			} else if (first < MINUTES) {
				// Under an hour: 125 seconds gives twice 5 and quotient 2, shown as "00:02:05后停止".
				twice = first % 60;
				quotient = first / 60;
				if (twice == 0) {
					time.setText("00:"
							+ (quotient < 10 ? ("0" + quotient) : quotient)
							+ ":00"
							+ "后停止");
				} else

				{
					time.setText("00:"
							+ (quotient < 10 ? ("0" + quotient) : quotient)
							+ ":"
							+ (twice < 10 ? ("0" + twice) : twice)
							+ "后停止");
				}
			} else {
				// An hour or more: twice is the seconds past the whole hours and quotient the
				// hours.
				twice = first % 3600;
				quotient = first / 3600;
				if (twice == 0) { // first 为（?小时0分钟）的时候
					time.setText((quotient < 10 ? ("0" + quotient) : quotient)
							+ ":00:00"
							+ "后停止");
				} else if (twice < 60) { // first 为（?小时0分钟+1~59秒时）
					time.setText((quotient < 10 ? ("0" + quotient) : quotient)
							+ ":00:"
							+ (twice < 10 ? ("0" + twice) : twice)
							+ "后停止");
				} else {
					// With 3725 seconds, twice is 125, so third is 5 and minuteOfHour is 2, giving
					// "01:02:05后停止".
					third = twice % 60;
					minuteOfHour = twice / 60;
					if (third == 0) {
						time.setText((quotient < 10 ? ("0" + quotient)
								: quotient)
								+ ":"
								+ (minuteOfHour < 10 ? ("0" + minuteOfHour)
										: minuteOfHour) + ":00"
								+ "后停止");
					} else {
						time.setText((quotient < 10 ? ("0" + quotient)
								: quotient)
								+ ":"
								+ (minuteOfHour < 10 ? ("0" + minuteOfHour)
										: minuteOfHour) + ":"
								+ (third < 10 ? ("0" + third) : third)
								+ "后停止");
					}
				}

			}
		}
	}

	/**
	 * Leaves the footer clickable only when the list length is a multiple of 12, treated as a full
	 * last page, and always stops the spinner.
	 */
	@SuppressLint("ResourceAsColor")
	private void resetClickMore() {
		// 24 items count as full pages and keep loading enabled; 30 items mean the last page was
		// partial; an empty list also passes, since 0 % 12 is 0.
		if (list1.size() % 12 == 0) {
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
}
