/*
 * Shows a paged list of hot goods fetched from the server, sorted by one of four type codes that
 * two toggling header buttons choose. refresh queues a network task on a fixed pool, and the task
 * parses the JSON into maps, updates list1 on the main thread, then posts "ok", "none" or "no" to
 * a Handler. That Handler adjusts the list, dialog and load-more footer according to how the
 * refresh was started. Paging values (page, currentPageNo, m, n) are shared by the sort buttons,
 * pull refresh and the footer's click listener, which saves copies so a failed load-more can roll
 * back. MyGridViewAdapter1 renders each map as a row, and two CountDownTimer subclasses format
 * remaining time as hh:mm:ss text.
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

/**热门商品*/
@SuppressLint("ResourceAsColor")
public class MoreHotShopActivity extends Activity implements OnClickListener, IXListViewListener {
	protected static final String TAG = "更多热门商品";
	/**
	 * Refresh modes passed to refresh: 0 shows a blocking progress dialog, 1 is the footer's
	 * load-more click and 2 is the list's pull gesture; each selects how the result handler cleans
	 * up.
	 */
	private static final int TYPE_CLICKTOREFRESH = 1;
	private static final int TYPE_DIALOGREFRESH = 0;
	private static final int TYPE_PULLTOREFRESH = 2;
	private ExecutorService fixedThreadPool;
	private AqProgressDialog dialog = null;
	@SuppressWarnings("unused")

	private XListView listview;
	private TextView top_content;
	/**
	 * Backing list shared with mAdapter and changed only on the main thread: cleared for dialog
	 * and pull refreshes, appended to for load-more.
	 */
	private ArrayList<Map<String, Object>> list1;
	private MyGridViewAdapter1 mAdapter;
	/**
	 * Offset sent as the page parameter: m * 12 after each load-more, 0 after any reset.
	 */
	private int page = 0;
	private JSONArray jsonArray;
	private TextView loadmore;
	private LinearLayout leftbutton;
	private LinearLayout rightbutton;
	/**
	 * Category from the launching intent's "type" extra, sent to the server as classId.
	 */
	private String types;
	private String time_stamp;
	private Button back;
	private TextView tv11;
	private TextView tv12;
	private ImageView iv2;
	private ImageView iv1;
	private ImageView iv3;
	private ImageView iv4;
	//更多异步任务
	private RelativeLayout mClickRefresh;
	private TextView mClickTV;
	private ImageView mClickIV;
	private Animation anim;
	/**
	 * One-based page number sent with each request; it goes up by one per load-more and back to 1
	 * on a new sort or a pull.
	 */
	private int currentPageNo = 1;
	/**
	 * Count of load-more steps since the last reset; page is derived from it.
	 */
	private int m = 0;
	/**
	 * Incremented per load-more and reset to 1; it is not part of the request and is only saved
	 * and restored with the other paging values.
	 */
	private int n = 1;
	private View mNoNet;
	HashMap<String, Object> map = null;
	/**
	 * x and y remember which sort of the left and right button is active and flip on each tap; z
	 * records which button was tapped last, 0 for left and 1 for right.
	 */
	private int x = 0;
	private int y = 0;
	private int z = 0;
	/**
	 * Sort code sent as the type parameter; starts at "1", the left button's default, and becomes
	 * "2", "4" or "3" through onClick.
	 */
	private String type = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more_all_layout);
		MyApplication.getInstance().setTop(getApplicationContext());
		// Installs the app's handler for uncaught exceptions on every thread that has no handler
		// of its own.
		Thread.setDefaultUncaughtExceptionHandler(AppException.getAppExceptionHandler());
		AppManager.getAppManager().addActivity(this);
		// Every refresh submits one task to this pool. The pool is shut down from the
		// progress dialog's back key and in onDestroy.
		fixedThreadPool = Executors.newFixedThreadPool(8);
		types = getIntent().getStringExtra("type");
		initview();
		// The first load uses dialog mode with type "1", page 0 and page number 1.
		refresh(TYPE_DIALOGREFRESH);
		/**--默认选中第一条信息--**/
		x = 0;
		// With x and y at 0 the next left tap switches to type "2" and the next right tap to type
		// "4".
		y = 0;
		tv11.setTextColor(Color.RED);
		tv12.setTextColor(Color.BLACK);
		iv1.setBackgroundResource(R.drawable.shang);
		iv2.setBackgroundResource(R.drawable.xia);
		iv3.setBackgroundResource(R.drawable.shang);
		iv4.setBackgroundResource(R.drawable.xiahei);
	}

	@Override
	protected void onDestroy() {
		// Stops the pool taking new tasks; a request already running still finishes and posts to
		// its handler.
		fixedThreadPool.shutdown();
		super.onDestroy();
	}

	/**
	 * Starts an asynchronous fetch for the current type and paging values and applies the outcome
	 * according to freshType. The paging fields are read on the pool thread when the task runs, so
	 * callers set them before calling.
	 */
	private void refresh(final int freshType) {
		// Created on the calling main thread, so handleMessage runs there and can touch views.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String s = (String) msg.obj;
				if ("ok".equals(s)) {
					listview.setVisibility(View.VISIBLE);
					mAdapter.notifyDataSetChanged();
					// Replaced on every successful load: when scrolling stops with the last row
					// visible the footer appears, otherwise it is hidden.
					listview.setOnScrollListener(new OnScrollListener() {
						@Override
						public void onScrollStateChanged(AbsListView view, int scrollState) {
							switch (scrollState) {
							case OnScrollListener.SCROLL_STATE_IDLE:// 空闲状态
								if (view.getLastVisiblePosition() == view.getCount() - 1) {
									mClickRefresh.setVisibility(View.VISIBLE);
								} else {
									mClickRefresh.setVisibility(View.GONE);
								}
								break;
							case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:// 滚动状态
								break;
							case OnScrollListener.SCROLL_STATE_FLING:// 惯性滑动状态
								break;
							}
						}
						@Override
						public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
					});
					if (freshType == TYPE_DIALOGREFRESH) {
						dialog.dismiss();
						listview.setSelection(0);
					} else if (freshType == TYPE_PULLTOREFRESH) {
						listview.stopRefresh();
					} else if (freshType == TYPE_CLICKTOREFRESH) {
						mClickRefresh.setVisibility(View.INVISIBLE);
					}
					// Footer text depends on the list size: a multiple of 12 offers another page,
					// so 24 rows stay clickable while 20 rows show no more data.
					resetClickMore();
					// With fewer than 3 rows the footer is hidden even when resetClickMore made it
					// clickable; an empty list, for instance, passes the multiple-of-12 test.
					if (list1.size() < 3) {
						mClickRefresh.setVisibility(View.INVISIBLE);
					}
				} else if ("no".equals(s)) {
					if (freshType == TYPE_DIALOGREFRESH) {
						mNoNet.setVisibility(View.VISIBLE);
						listview.setVisibility(View.GONE);
						dialog.dismiss();
					} else if (freshType == TYPE_PULLTOREFRESH) {
						listview.stopRefresh();
						ToastUtil.showToast(getApplicationContext(), "网络请求失败，请检查您的网络设置");
					} else if (freshType == TYPE_CLICKTOREFRESH) {
						// A failed load-more restores the paging values saved by the footer click,
						// so the next click requests the same page again.
						n = copyn;
						m = copym;
						page = copypage;
						currentPageNo = copycurrentPageNo;
						ToastUtil.showToast(getApplicationContext(), "网络请求失败，请检查您的网络设置");
					}
					resetClickMore();
				} else if ("none".equals(s)) {
					// An empty first page just empties the list; the footer is left as it was.
					if (freshType == TYPE_DIALOGREFRESH) {
						list1.clear();
						mAdapter.notifyDataSetChanged();
						dialog.dismiss();
					} else {
						// An empty page during pull or load-more marks the footer "no more data"
						// and keeps it visible; a pull also empties the list. Paging values are not
						// restored on this path.
						if (freshType == TYPE_PULLTOREFRESH) {
							list1.clear();
							mAdapter.notifyDataSetChanged();
							listview.stopRefresh();
						}
						refreshNoneData();
						mClickRefresh.setVisibility(View.VISIBLE);
					}
				}
			}
		};
		// The dialog is shown before the task is queued so it covers the whole request.
		if (freshType == TYPE_DIALOGREFRESH) {
			dialog = new AqProgressDialog(this);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Back while loading stops the pool and finishes the activity; returning false
					// lets the dialog's default key handling run as well.
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
						fixedThreadPool.shutdown();
						AppManager.getAppManager().finishActivity();
						dialog.dismiss();
					}
					return false;
				}
			});
			dialog.show();
		} else if (freshType == TYPE_CLICKTOREFRESH) {
			clickViewRunAnim();//马上开始加载更多动画
		}
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Blocking request on the pool thread; NoNetException is caught below
					// separately from any other failure.
					String result = Net.getJson(Constant.getHomePageAllGoods, "classId", types, "type", type, 
							"page", "" + page, "currentPageNo", "" + currentPageNo);
					// Drops the first and last character of the body, so the server reply must
					// carry one extra character at each end of the JSON object.
					result = result.substring(1, result.length() - 1);
					Log.i("更多纯积分商品", result);
					JSONObject jsonObject = new JSONObject(result);
					JSONArray jsonArray = jsonObject.getJSONArray("resultList");
					// An empty resultList is reported as "none" rather than as an error.
					if (jsonArray.length() > 0) {
						List<Map<String, Object>> reqList = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < jsonArray.length(); i++) {
							// Each item must have every key read here; a missing one makes
							// getString throw a JSONException and the whole page is reported as
							// "no".
							HashMap<String, Object> map = new HashMap<String, Object>();
							JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
							map.put("id", jsonObject2.getString("id"));//商品ID
							map.put("scopeimg", jsonObject2.getString("scopeimg"));//主图
							map.put("name", jsonObject2.getString("name"));//标题
							map.put("amount", jsonObject2.getString("amount"));//兑换数量
							// The shared field ends up holding the last item's time_stamp.
							time_stamp = jsonObject2.getString("time_stamp");
							map.put("time_stamp", time_stamp);
							map.put("pay_integer", jsonObject2.getString("pay_integer"));//现金+积分 --积分
							map.put("pay_maney", jsonObject2.getString("pay_maney"));//现金+积分 --现金
							map.put("end_time", jsonObject2.getString("end_time_str"));
							map.put("start_time", jsonObject2.getString("start_time_str"));
							reqList.add(map);
						}
						runOnUiThread(new Runnable() {// 在主线程改列表，再由 handler 刷新
							@Override
							public void run() {
								// Dialog and pull refreshes replace the list, while a load-more
								// appends to it.
								if (freshType == TYPE_PULLTOREFRESH || freshType == TYPE_DIALOGREFRESH) {
									list1.clear();
								}
								list1.addAll(reqList);
							}
						});
						// Sent after the runOnUiThread post; both land on the main thread's queue
						// in that order, so list1 already holds the new rows when "ok" is handled.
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
					// Pauses this pool thread for 800 ms before reporting a missing network; other
					// failures are reported at once.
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
	 * Paging values saved just before each load-more step, restored only when that load fails.
	 */
	int copyn;
	int copym;
	int copypage;
	int copycurrentPageNo;

	@Override
	public void onClick(View v) {
		// Handles the back controls and the two sort buttons; the footer's clicks go to its own
		// listener set in initview.
		switch (v.getId()) {
		case R.id.backrl:
		case R.id.back:
			AppManager.getAppManager().finishActivity();
			break;
		// Each left tap flips between type "1" and "2", resets paging to the first page and
		// reloads with the dialog; the images change to mark the selected sort.
		case R.id.leftbutton:
			z = 0;
			mClickRefresh.setVisibility(View.GONE);
			if (x == 1) {
				tv11.setTextColor(Color.RED);
				tv12.setTextColor(Color.BLACK);
				iv2.setBackgroundResource(R.drawable.xia);
				iv1.setBackgroundResource(R.drawable.shang);
				iv3.setBackgroundResource(R.drawable.shang);
				iv4.setBackgroundResource(R.drawable.xiahei);
				n = 1;
				m = 0;
				type = "1";
				page = 0;
				currentPageNo = 1;
				n = 1;
				refresh(TYPE_DIALOGREFRESH);
				x = 0;
			} else if (x == 0) {
				n = 1;
				m = 0;
				type = "2";
				page = 0;
				currentPageNo = 1;
				n = 1;
				refresh(TYPE_DIALOGREFRESH);
				tv11.setTextColor(Color.RED);
				tv12.setTextColor(Color.BLACK);
				iv1.setBackgroundResource(R.drawable.shanghong);
				iv2.setBackgroundResource(R.drawable.xiahei);
				iv3.setBackgroundResource(R.drawable.shang);
				iv4.setBackgroundResource(R.drawable.xiahei);
				x = 1;
			}
			break;
		// Right taps alternate type "4" on the first tap and "3" on the next, with the same reset
		// and dialog reload.
		case R.id.rightbutton:
			z = 1;
			mClickRefresh.setVisibility(View.GONE);
			if (y == 0) {
				n = 1;
				type = "4";
				m = 0;
				page = 0;
				currentPageNo = 1;
				tv11.setTextColor(Color.BLACK);
				tv12.setTextColor(Color.RED);
				iv3.setBackgroundResource(R.drawable.shanghong);
				iv1.setBackgroundResource(R.drawable.shang);
				iv2.setBackgroundResource(R.drawable.xiahei);
				iv4.setBackgroundResource(R.drawable.xiahei);
				n = 1;
				refresh(TYPE_DIALOGREFRESH);
				y = 1;
			} else if (y == 1) {
				type = "3";
				m = 0;
				page = 0;
				currentPageNo = 1;
				tv11.setTextColor(Color.BLACK);
				tv12.setTextColor(Color.RED);
				iv4.setBackgroundResource(R.drawable.xia);
				iv1.setBackgroundResource(R.drawable.shang);
				iv2.setBackgroundResource(R.drawable.xiahei);
				iv3.setBackgroundResource(R.drawable.shang);
				n = 1;
				refresh(TYPE_DIALOGREFRESH);
				y = 0;
			}
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Pull to refresh restarts at page 0 with whatever type was last chosen; every branch
		// issues the same pull refresh.
		page = 0;
		currentPageNo = 1;
		n = 1;
		m = 0;
		if (z == 0) {
			if (x == 1) {
				refresh(TYPE_PULLTOREFRESH);
			} else if (x == 0) {
				refresh(TYPE_PULLTOREFRESH);
			}
		} else if (z == 1) {
			if (y == 0) {
				refresh(TYPE_PULLTOREFRESH);
			} else if (y == 1) {
				refresh(TYPE_PULLTOREFRESH);
			}
		}
	}

	/**
	 * Left empty: in this activity more pages come from the footer click, not from the list's own
	 * load-more callback.
	 */
	@Override
	public void onLoadMore() {}

	/**
	 * Turns the footer into a non-clickable "no more data" label and stops its spinner.
	 */
	private void refreshNoneData() {
		mClickRefresh.setClickable(false);
		mClickTV.setText("暂无更多数据");
		mClickTV.setTextColor(getResources().getColor(R.color.text_dg));
		mClickIV.setVisibility(View.INVISIBLE);
		mClickIV.clearAnimation();
	}

	/**
	 * Shows the footer in its loading state and spins the icon; resetClickMore or refreshNoneData
	 * stops the spinner later.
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
	 * Runs after every "ok" and "no" result to stop the spinner and decide whether another page
	 * can be requested.
	 */
	@SuppressLint("ResourceAsColor")
	private void resetClickMore() {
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

	private void initview() {
		// Rotation with a linear interpolator so the spinner turns at a steady speed.
		anim = AnimationUtils.loadAnimation(this, R.anim.rotate800);
		LinearInterpolator lin = new LinearInterpolator();
		anim.setInterpolator(lin);
		mClickRefresh = (RelativeLayout) findViewById(R.id.click_view);
		mClickTV = (TextView) findViewById(R.id.click_tv);
		mClickIV = (ImageView) findViewById(R.id.click_iv);
		// A view keeps only one click listener, so the one set further down replaces this.
		mClickRefresh.setOnClickListener(this);
		back = (Button) findViewById(R.id.back);
		findViewById(R.id.backrl).setOnClickListener(this);
		back.setOnClickListener(this);
		top_content = (TextView) findViewById(R.id.top_content);
		top_content.setText("热门商品");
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
		loadmore = (TextView) findViewById(R.id.loadmore);
		list1 = new ArrayList<Map<String, Object>>();
		mAdapter = new MyGridViewAdapter1(MoreHotShopActivity.this, list1);
		listview.setAdapter(mAdapter);
		leftbutton = (LinearLayout) findViewById(R.id.leftbutton);
		leftbutton.setOnClickListener(this);
		rightbutton = (LinearLayout) findViewById(R.id.rightbutton);
		rightbutton.setOnClickListener(this);
		// Saves the paging values, then moves to the next 12-row offset; from m = 0, page = 0,
		// currentPageNo = 1 a click requests page = 12 and currentPageNo = 2.
		mClickRefresh.setOnClickListener(new OnClickListener() {
			@SuppressLint("ResourceAsColor")
			@Override
			public void onClick(View v) {
				copyn = n;
				copym = m;
				copypage = page;
				copycurrentPageNo = currentPageNo;
				n++;
				m = m + 1;
				page = m * 12;
				currentPageNo = currentPageNo + 1;
				refresh(TYPE_CLICKTOREFRESH);
			}
		});
		mNoNet = findViewById(R.id.nonet);
		// Retry from the no-network screen proceeds only when the network check passes; refresh(0)
		// is dialog mode.
		findViewById(R.id.load_again).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MyApplication.getInstance().checkNetworkState()) {
					refresh(0);
					mNoNet.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Reads rows straight from the list it is given, which is list1, so changes to list1 appear
	 * after notifyDataSetChanged.
	 */
	@SuppressLint("ViewHolder") 
	class MyGridViewAdapter1 extends BaseAdapter {
		private Context context;
		private LayoutInflater layoutInflater;
		private ArrayList<Map<String, Object>> list;
		// 声明一个 AsyncLoader 对象的引用
		private AsyncLoader loader = null;

		public MyGridViewAdapter1(Context context, ArrayList<Map<String, Object>> list) {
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Reuses the row view when one is passed in, but looks up the child views again on
			// every call.
			ViewHolder holder;
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.morecjfsp_item1, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.iv = (ImageView) convertView.findViewById(R.id.iv);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.account = (TextView) convertView.findViewById(R.id.account);
			// A new listener per bind opens the detail screen with the row's id as a string extra.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(MoreHotShopActivity.this, CommodityDetailActivity.class);
					i.putExtra("id", "" + list.get(position).get("id"));
					startActivity(i);
				}
			});
			holder.account.setText(list.get(position).get("amount") + "人付款");
			loader.displayImage((String) list.get(position).get("scopeimg"), holder.iv);
			holder.tv_content.setText((CharSequence) list.get(position).get("name"));
			// Both prices are parsed and rounded to two decimals; a zero cash part shows points
			// only and a zero points part shows cash only, so "9.9" and "150" give "￥9.90 + 150.00
			// 积分" while "0" and "150" give "150.00 积分".
			double pay_maney = Double.parseDouble(list.get(position).get("pay_maney") + ""); // 现金+积分 --现金
			double pay_integer = Double.parseDouble(list.get(position).get("pay_integer") + "");// 现金+积分 --积分
			String pay_maney1 = String.format("%.2f", pay_maney);
			String pay_integer1 = String.format("%.2f", pay_integer);
			if ("0.00".equals(pay_maney1)) {
				holder.tv_price.setText(pay_integer1 + " 积分");
			} else if ("0.00".equals(pay_integer1)) {
				holder.tv_price.setText("￥" + pay_maney1);
			} else {
				holder.tv_price.setText("￥" + pay_maney1 + " + " + pay_integer1 + " 积分");
			}
			return convertView;
		}

		private class ViewHolder {
			ImageView iv;
			TextView tv_content;
			TextView tv_price;
			TextView account;
		}
	}

	// 倒计时
	class MyCountDownTimer extends CountDownTimer {
		/**
		 * Counts down and writes the remaining time as hh:mm:ss, followed by a stop notice, into
		 * the view given by setTextView; call that before start, since onTick and onFinish write
		 * to it.
		 */
		private TextView time;
		/**
		 * SECONDS is 60 and MINUTES is 3600; together they split whole seconds into minutes and
		 * hours.
		 */
		private static final int SECONDS = 60;
		private static final int MINUTES = 60 * 60;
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
			time.setText("已停止抢购");
		}

		public void setTextView(TextView time) {
			this.time = time;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Remaining milliseconds are cut to whole seconds and split into fields: 3725000 ms
			// gives 3725 s, 3725 / 3600 = 1 hour, then 125 % 60 = 5 seconds and 125 / 60 = 2
			// minutes, shown as "01:02:05". The hour field is not capped at two digits.
			first = millisUntilFinished / 1000;
			if (first < SECONDS) {
				time.setText("00:00:" + (first < 10 ? ("0" + first) : first) + "后停止");
			} else if (first < MINUTES) {
				twice = first % SECONDS;
				mtmp = first / SECONDS;
				if (twice == 0) {
					time.setText("00:" + (mtmp < 10 ? ("0" + mtmp) : mtmp) + ":00" + "后停止");
				} else {
					time.setText("00:" + (mtmp < 10 ? ("0" + mtmp) : mtmp) + ":" + (twice < 10 ? ("0" + twice) : twice) + "后停止");
				}
			} else {
				twice = first % MINUTES;
				mtmp = first / MINUTES;
				if (twice == 0) {
					time.setText((mtmp < 10 ? ("0" + mtmp) : mtmp) + ":00:00后停止");
				} else {
					if (twice < SECONDS) {
						time.setText((mtmp < 10 ? ("0" + mtmp) : mtmp) + ":00:" + (twice < 10 ? ("0" + twice) : twice) + "后停止");
					} else {
						third = twice % SECONDS;
						mtmp2 = twice / SECONDS;
						if (third == 0) {
							time.setText((mtmp < 10 ? ("0" + mtmp) : mtmp) + ":" + (mtmp2 < 10 ? ("0" + mtmp2) : mtmp2) + ":00" + "后停止");
						} else {
							time.setText((mtmp < 10 ? ("0" + mtmp) : mtmp) + ":" + (mtmp2 < 10 ? ("0" + mtmp2) : mtmp2) + ":" + (third < 10 ? ("0" + third) : third) + "后停止");
						}
					}
				}
			}
		}
	}

	// 倒计时，开始进行抢购
	class MyCountDownTimer1 extends CountDownTimer {
		/**
		 * Same formatting as MyCountDownTimer, but the text ends with a start notice and finishing
		 * reports that buying has begun.
		 */
		private TextView time;
		private static final int SECONDS = 60;
		private static final int MINUTES = 60 * 60;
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
			time.setText("已开始抢购");
		}

		public void setTextView(TextView time) {
			this.time = time;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Values from 0 to 9 get a leading zero: 45 s gives "00:00:45", and 600 s gives twice
			// = 0 and mtmp = 10, shown as "00:10:00".
			first = millisUntilFinished / 1000;
			if (first < SECONDS) {
				time.setText("00:00:" + (first < 10 ? ("0" + first) : first) + "后开始");
			} else if (first < MINUTES) {
				twice = first % SECONDS;
				mtmp = first / SECONDS;
				if (twice == 0) {
					time.setText("00:" + (mtmp < 10 ? ("0" + mtmp) : mtmp) + ":00" + "后开始");
				} else {
					time.setText("00:" + (mtmp < 10 ? ("0" + mtmp) : mtmp) + ":" + (twice < 10 ? ("0" + twice) : twice) + "后开始");
				}
			} else {
				twice = first % MINUTES;
				mtmp = first / MINUTES;
				if (twice == 0) {
					time.setText((mtmp < 10 ? ("0" + mtmp) : mtmp) + ":00:00后开始");
				} else {
					if (twice < SECONDS) {
						time.setText((mtmp < 10 ? ("0" + mtmp) : mtmp) + ":00:" + (twice < 10 ? ("0" + twice) : twice) + "后开始");
					} else {
						third = twice % SECONDS;
						mtmp2 = twice / SECONDS;
						if (third == 0) {
							time.setText((mtmp < 10 ? ("0" + mtmp) : mtmp) + ":" + (mtmp2 < 10 ? ("0" + mtmp2) : mtmp2) + ":00" + "后开始");
						} else {
							time.setText((mtmp < 10 ? ("0" + mtmp) : mtmp) + ":" + (mtmp2 < 10 ? ("0" + mtmp2) : mtmp2) + ":" + (third < 10 ? ("0" + third) : third) + "后开始");
						}
					}
				}
			}
		}
	}
}
