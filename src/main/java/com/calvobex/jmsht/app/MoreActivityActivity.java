/*
 * Shows a scrolling list of goods fetched from the server for the category id passed in the "type"
 * intent extra, with two header buttons that switch the request's type value among four values.
 * setGridView1 runs each fetch on a single background thread and parses the JSON into maps. It
 * hands the rows back to the main thread through runOnUiThread, then through a Handler that
 * updates the list, the loading dialog and the footer. The footer ("click_view") appends the next
 * offset of 12 rows, and pull-to-refresh reloads from the start. Two countdown classes format a
 * remaining time as HH:MM:SS text.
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

public class MoreActivityActivity extends Activity implements OnClickListener,
		IXListViewListener {

	/**
	 * Tells setGridView1 how the load was started, which decides the progress UI it shows and how
	 * each result is rolled back or cleared: a modal dialog, a footer click that appends, or a
	 * pull gesture that replaces.
	 */
	private static final int TYPE_DIALOGREFRESH = 0;
	private static final int TYPE_CLICKTOREFRESH = 1;
	private static final int TYPE_PULLTOREFRESH = 2;

	private Button back;
	private TextView top_content;

	private XListView listview;
	private LinearLayout leftbutton, rightbutton;

	private ImageView iv1, iv2;
	private ImageView iv3, iv4;
	private TextView tv11, tv12;
	private MyGridViewAdapter1 adapter1;
	private ExecutorService fixedThreadPool;

	private ArrayList<Map<String, Object>> list1;

	private String time_stamp;

	private JSONArray jsonArray;

	private AqProgressDialog dialog = null;

	protected static final String TAG = "更多限时兑换";

	/**
	 * Paging state sent with each request: page is a row offset that steps by 12 (0, 12, 24…) with
	 * m as its multiplier, and currentPageNo counts from 1. copyPage and copyCPN keep the values
	 * from before a footer click so a failed click can restore them.
	 */
	private int page = 0;
	private int copyPage = 0;
	private int currentPageNo = 1;
	private int copyCPN = 1;
	private int j = 0;

	private int m = 0;
	private int n = 1;
	private int x = 0;// leftbutton的切换状态
	private int y = 0;// rightbutton的切换状态
	private int z = 0;// 左右button中的哪个被点击

	/**
	 * Request type sent to the server. The left button toggles it between "1" and "2", and the
	 * right button toggles it between "4" and "3". It is distinct from types, which holds the
	 * intent's category id and is sent as classId.
	 */
	private String type = "1";
	private String types;

	private RelativeLayout mClickRefresh;
	private TextView mClickTV;
	private ImageView mClickIV;
	// 暂无网络界面
	private View mNoNet;

	private Animation anim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more_all_layout);
		// The first load uses the dialog mode, so it must run after initview has created the list,
		// adapter and footer views that the result handler touches.
		MyApplication.getInstance().setTop(getApplicationContext());
		Thread.setDefaultUncaughtExceptionHandler(AppException
				.getAppExceptionHandler());
		AppManager.getAppManager().addActivity(this);
		// All list loads run one at a time, in the order requested, on this executor.
		fixedThreadPool = Executors.newSingleThreadExecutor();
		// May be null when the extra is absent; it is passed straight through as the classId
		// request parameter.
		types = getIntent().getStringExtra("type");

		initview();
		setGridView1(TYPE_DIALOGREFRESH);
		x = 0;
		y = 0;
		leftbutton.isClickable();
		tv11.setTextColor(Color.RED);
		tv12.setTextColor(Color.BLACK);
		iv1.setBackgroundResource(R.drawable.shang);
		iv2.setBackgroundResource(R.drawable.xia);
		iv3.setBackgroundResource(R.drawable.shang);
		iv4.setBackgroundResource(R.drawable.xiahei);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// shutdown lets an already queued or running load finish but rejects new tasks, so any
		// setGridView1 call after this point would throw RejectedExecutionException.
		fixedThreadPool.shutdown();
	}

	/**
	 * 带动画加载数据
	 */
	private void setGridView1(final int freshType) {
		// Created on the calling thread, so its messages are handled on the main looper when
		// setGridView1 is called from the UI. That is where views and list1 may safely be touched.
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				String string = (String) msg.obj;
				if ("ok".equals(string)) {
					listview.setVisibility(View.VISIBLE);
					adapter1.notifyDataSetChanged();
					// Once scrolling stops, the footer is shown only when the last row is visible.
					// For example, with 12 rows it appears when the last visible position reaches
					// 11.
					listview.setOnScrollListener(new OnScrollListener() {

						@Override
						public void onScrollStateChanged(AbsListView view,
								int scrollState) {
							switch (scrollState) {
							case OnScrollListener.SCROLL_STATE_IDLE:
								if (view.getLastVisiblePosition() == view
										.getCount() - 1) {
									mClickRefresh.setVisibility(View.VISIBLE);
								} else {
									mClickRefresh.setVisibility(View.GONE);
								}
								break;
							default:
								break;
							}
						}

						@Override
						public void onScroll(AbsListView view,
								int firstVisibleItem, int visibleItemCount,
								int totalItemCount) {
						}
					});
					if (freshType == TYPE_DIALOGREFRESH) {
						listview.setSelection(0);
						dialog.dismiss();
					} else if (freshType == TYPE_PULLTOREFRESH) {
						listview.stopRefresh();
					} else if (freshType == TYPE_CLICKTOREFRESH) {
						mClickRefresh.setVisibility(View.INVISIBLE);
					}
					// Sets the footer's clickable state from the new row count before the
					// small-list check below can hide it.
					resetClickMore();

					// With fewer than 3 rows the list likely fits on screen, and the footer stays
					// hidden whatever resetClickMore decided.
					if (list1.size() < 3) {
						mClickRefresh.setVisibility(View.INVISIBLE);
					}

				} else if ("no".equals(string)) {
					if (freshType == TYPE_DIALOGREFRESH) {
						mNoNet.setVisibility(View.VISIBLE);
						listview.setVisibility(View.GONE);
						dialog.dismiss();
					} else if (freshType == TYPE_PULLTOREFRESH) {
						listview.stopRefresh();
						ToastUtil.showToast(getApplicationContext(),
								"网络请求失败，请检查您的网络设置");
					} else if (freshType == TYPE_CLICKTOREFRESH) {
						// Rolls back the offset advanced by the footer click. For example,
						// copyPage 24 gives m = 2, so the next click again asks for offset 36 with
						// the restored page number plus one.
						page = copyPage;
						m = copyPage / 12;
						currentPageNo = copyCPN;
						ToastUtil.showToast(getApplicationContext(),
								"网络请求失败，请检查您的网络设置");
					}
					resetClickMore();
				} else if ("none".equals(string)) {
					// An empty result from a dialog or pull load empties the list. Without the
					// dialog, the footer is switched to its "no more data" state and shown.
					if (freshType == TYPE_DIALOGREFRESH) {
						list1.clear();
						adapter1.notifyDataSetChanged();
						dialog.dismiss();
					} else {
						if (freshType == TYPE_PULLTOREFRESH) {
							list1.clear();
							adapter1.notifyDataSetChanged();
							listview.stopRefresh();
						}
						refreshNoneData();
						mClickRefresh.setVisibility(View.VISIBLE);
					}
				}
			}

		};
		// Only the dialog mode blocks the screen. The footer mode instead starts the spinner on
		// the footer itself.
		if (freshType == TYPE_DIALOGREFRESH) {
			dialog = new AqProgressDialog(this);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnKeyListener(new OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Back on the dialog stops further loads and closes the activity. Returning
					// false leaves the key event unconsumed.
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
		} else if (freshType == TYPE_CLICKTOREFRESH) {
			clickViewRunAnim();
		}

		// Copies the paging fields now, so clicks that change type, page or currentPageNo while
		// this task waits in the queue do not alter the request.
		final String reqType = type;
		final String reqPage = page + "";
		final String reqPageNo = currentPageNo + "";
		fixedThreadPool.execute(new Runnable() {
			public void run() {
				try {
					String result = Net.getJson(Constant.getHomePageAllGoods, "classId",
									types, "type", reqType, "page",
									reqPage, "currentPageNo", reqPageNo);
					// Drops the first and last character, so what remains must be one JSON object
					// with a "resultList" array. A null or one-character response throws and ends
					// in the "no" branch.
					result = result.substring(1, result.length() - 1);
					Log.i("更多纯积分商品", result);
					JSONObject jsonObject = new JSONObject(result);
					jsonArray = jsonObject.getJSONArray("resultList");
					if (jsonArray.length() > 0) {
						// Rows go into a local list first, so list1 is only ever changed on the
						// main thread.
						List<Map<String, Object>> reqList = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < jsonArray.length(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							JSONObject jsonObject2 = (JSONObject) jsonArray
									.opt(i);
							map.put("id", jsonObject2.getString("id"));
							map.put("scopeimg",
									jsonObject2.getString("scopeimg"));
							map.put("name", jsonObject2.getString("name"));
							map.put("amount",
									jsonObject2.getString("amount"));
							// Also kept in the shared field, which ends up holding the value from
							// the last row parsed.
							time_stamp = jsonObject2
									.getString("time_stamp");
							map.put("time_stamp", time_stamp);
							map.put("pay_integer",
									jsonObject2.getString("pay_integer"));
							map.put("pay_maney",
									jsonObject2.getString("pay_maney"));
							map.put("end_time",
									jsonObject2.getString("end_time_str"));
							map.put("start_time", jsonObject2
									.getString("start_time_str"));
							reqList.add(map);

						}

						// The list change is queued on the main looper before the "ok" message
						// below. Both go through the same queue, so the handler sees the new rows
						// when it calls notifyDataSetChanged.
						runOnUiThread(new Runnable() {// 在主线程改列表，再由 handler 刷新
							@Override
							public void run() {
								if (freshType == TYPE_PULLTOREFRESH
										|| freshType == TYPE_DIALOGREFRESH) {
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
					// The pause keeps the loading dialog or spinner visible briefly before the
					// no-network result is shown.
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
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.backrl:
		case R.id.back:
			AppManager.getAppManager().finishActivity();
			break;
		// Each press flips x and reloads from offset 0 with the modal dialog. It also sets z = 0,
		// so a later pull-to-refresh is attributed to this side.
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

				type = "1";
				n = 1;
				m = 0;
				page = 0;
				currentPageNo = 1;

				setGridView1(0);
				x = 0;

			} else if (x == 0) {

				type = "2";
				n = 1;
				m = 0;
				page = 0;
				currentPageNo = 1;
				setGridView1(0);

				tv11.setTextColor(Color.RED);
				tv12.setTextColor(Color.BLACK);
				iv1.setBackgroundResource(R.drawable.shanghong);
				iv2.setBackgroundResource(R.drawable.xiahei);
				iv3.setBackgroundResource(R.drawable.shang);
				iv4.setBackgroundResource(R.drawable.xiahei);
				x = 1;
			}

			break;
		// Works like the left button, but flips y between type "4" and "3", and z = 1 records this
		// side for onRefresh.
		case R.id.rightbutton:
			z = 1;
			mClickRefresh.setVisibility(View.GONE);
			if (y == 0) {

				type = "4";
				n = 1;
				m = 0;
				page = 0;
				currentPageNo = 1;

				tv11.setTextColor(Color.BLACK);
				tv12.setTextColor(Color.RED);
				iv3.setBackgroundResource(R.drawable.shanghong);
				iv1.setBackgroundResource(R.drawable.shang);
				iv2.setBackgroundResource(R.drawable.xiahei);
				iv4.setBackgroundResource(R.drawable.xiahei);
				setGridView1(0);
				y = 1;
			} else if (y == 1) {

				type = "3";
				n = 1;
				m = 0;
				page = 0;
				currentPageNo = 1;

				tv11.setTextColor(Color.BLACK);
				tv12.setTextColor(Color.RED);
				iv4.setBackgroundResource(R.drawable.xia);
				iv1.setBackgroundResource(R.drawable.shang);
				iv2.setBackgroundResource(R.drawable.xiahei);
				iv3.setBackgroundResource(R.drawable.shang);
				setGridView1(0);

				y = 0;
			}
			break;
		// Saves the current paging, then advances it. For example, from m = 0, page 0 and
		// currentPageNo 1, a click requests page 12 and currentPageNo 2, and the result is
		// appended to list1.
		case R.id.click_view:
			copyPage = page;
			copyCPN = currentPageNo;
			n++;
			page = (++m) * 12;
			currentPageNo++;
			setGridView1(TYPE_CLICKTOREFRESH);
			break;

		default:
			break;
		}

	}

	@Override
	public void onRefresh() {
		// Restarts paging from offset 0 and reloads with whatever type the last button press
		// selected. A successful or empty result replaces list1.
		page = 0;
		currentPageNo = 1;
		n = 1;
		m = 0;
		if (z == 0) {// 点击left的按钮进行下拉刷新
			if (x == 1) {
				setGridView1(TYPE_PULLTOREFRESH);
			} else if (x == 0) {
				setGridView1(TYPE_PULLTOREFRESH);
			}
		} else if (z == 1) {// 点击right的按钮进行下拉刷新
			if (y == 0) {
				setGridView1(TYPE_PULLTOREFRESH);
			} else if (y == 1) {
				setGridView1(TYPE_PULLTOREFRESH);
			}
		}

	}

	@Override
	public void onLoadMore() {

	}

	/**
	 * Shares the activity's list1 instance, so rows the activity adds or clears appear after
	 * notifyDataSetChanged without being passed in again.
	 */
	class MyGridViewAdapter1 extends BaseAdapter {

		private Context context;
		private AsyncLoader loader;
		private LayoutInflater layoutInflater;
		private ArrayList<Map<String, Object>> list;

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
			// Every row reports id 0. The goods id is read from the row map instead.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Reuses a recycled row's ViewHolder so findViewById runs only when a row view is
			// first inflated.
			if (convertView == null) {
				convertView = layoutInflater
						.inflate(R.layout.morecjfsp_item1, null);
				holder = new ViewHolder();
				holder.iv = (ImageView) convertView.findViewById(R.id.iv);
				holder.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				holder.tv_price = (TextView) convertView
						.findViewById(R.id.tv_price);
				holder.account = (TextView) convertView
						.findViewById(R.id.account);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The listener is replaced on every bind, so a recycled view opens the item now at
			// this position, passing its "id" to CommodityDetailActivity.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(MoreActivityActivity.this,
							CommodityDetailActivity.class);
					i.putExtra("id", "" + list.get(position).get("id"));
					startActivity(i);

				}
			});

			holder.account.setText(list.get(position).get("amount") + "人付款");
			loader.displayImage((String) list.get(position).get("scopeimg"),
					holder.iv);
			holder.tv_content.setText((CharSequence) list.get(position).get(
					"name"));

			// Both values arrive as strings from the JSON. A non-numeric value, including a
			// missing map entry that concatenates to "null", throws NumberFormatException.
			double pay_maney = Double.parseDouble(""
					+ list.get(position).get("pay_maney")); // 套餐金额
			double pay_integer = Double.parseDouble(""
					+ list.get(position).get("pay_integer")); // 需要花费的积分

			String pay_maney1 = String.format("%.2f", pay_maney);
			String pay_integer1 = String.format("%.2f", pay_integer);

			// The choice uses the rounded text. For example, pay_maney "0.004" formats to "0.00"
			// and shows points only, while "12.5" and "300" show "￥12.50 + 300.00 积分".
			if ("0.00".equals(pay_maney1)) { // 该商品不需要套餐金额直接兑换
				holder.tv_price.setText(pay_integer1 + " 积分");
			} else if ("0.00".equals(pay_integer1)) { // 商品只需要套餐金额就可以兑换
				holder.tv_price.setText("￥" + pay_maney1);
			} else { // 商品需要积分和套餐金额共同兑换
				holder.tv_price.setText("￥" + pay_maney1 + " + " + pay_integer1
						+ " 积分");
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

	/**
	 * Wires every clickable view to this activity's onClick, binds list1 to the adapter, and loads
	 * the footer spinner animation used by clickViewRunAnim.
	 */
	private void initview() {
		anim = AnimationUtils.loadAnimation(this, R.anim.rotate800);
		mClickRefresh = (RelativeLayout) findViewById(R.id.click_view);
		mClickTV = (TextView) findViewById(R.id.click_tv);
		mClickIV = (ImageView) findViewById(R.id.click_iv);
		mClickRefresh.setOnClickListener(this);

		back = (Button) findViewById(R.id.back);
		findViewById(R.id.backrl).setOnClickListener(this);
		back.setOnClickListener(this);
		top_content = (TextView) findViewById(R.id.top_content);
		top_content.setText("活动商品");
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

		mNoNet = findViewById(R.id.nonet);
		// Retries a dialog-mode load only when MyApplication reports a network, and hides the
		// no-network view. When there is no network nothing changes.
		findViewById(R.id.load_again).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MyApplication.getInstance().checkNetworkState()) {
					setGridView1(0);
					mNoNet.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * 暂无数据时的界面处理
	 */
	private void refreshNoneData() {
		// Puts the footer in its final state: it can no longer be clicked, and the spinner is
		// stopped and hidden.
		mClickRefresh.setClickable(false);
		mClickTV.setText("暂无更多数据");
		mClickTV.setTextColor(getResources().getColor(R.color.text_dg));
		mClickIV.setVisibility(View.INVISIBLE);
		mClickIV.clearAnimation();
	}

	/**
	 * 点击加载更多，执行动画
	 */
	@SuppressLint("ResourceAsColor")
	private void clickViewRunAnim() {
		// Makes the footer visible and starts its spinner while a footer-triggered load runs.
		// resetClickMore or refreshNoneData stops it later.
		mClickRefresh.setVisibility(View.VISIBLE);
		mClickTV.setText("玩命加载中...");
		mClickTV.setTextColor(getResources().getColor(R.color.text_dg));
		if (anim != null) {
			mClickIV.startAnimation(anim);
		}
	}

	/**
	 * 重置点击加载按钮
	 */
	@SuppressLint("ResourceAsColor")
	private void resetClickMore() {
		// A count that is a multiple of 12 is taken to mean more rows may exist. For example, 24
		// rows keeps "click to load more" clickable, while 17 rows disables it. An empty list (0)
		// also counts as a multiple.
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

	/**
	 * Counts down toward the end of a sale. setTextView must be called before start, because
	 * onTick and onFinish write to that view.
	 */
	class MyCountDownTimer extends CountDownTimer {

		private TextView time;
		private static final int SECONDS = 60;
		private static final int MINUTES = 3600;
		private long first = 0;
		private long twice = 0;
		private long third = 0;

		private long mtmp = 0;
		private long mtmp2 = 0;

		/**
		 * @param millisInFuture
		 *            The number of millis in the future from the call to
		 *            {@link #start()} until the countdown is done and
		 *            {@link #onFinish()} is called.
		 * @param countDownInterval
		 *            The interval along the way to receive
		 *            {@link #onTick(long)} callbacks.
		 */
		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			time.setText("已停止抢购");

		}

		public void setTextView(TextView view) {
			time = view;
		}

		@Override
		public void onTick(long millisUntilFinished) {

			// Whole seconds left, split into zero-padded hours, minutes and seconds. For example,
			// 3725000 ms gives 3725 s, which is 1 h plus 125 s, which is 2 min 5 s, so the text is
			// "01:02:05". Hours of 100 or more print without truncation.
			first = (millisUntilFinished / 1000);
			if (first < SECONDS) {
				String s = first < 10 ? ("0" + first) : ("" + first);
				time.setText("00:00:" + s + "后停止");
			} else if (first < MINUTES) {
				twice = first % SECONDS;
				mtmp = first / 60;
				if (twice == 0) {

					String ss = (mtmp < 10) ? ("0" + mtmp) : ("" + mtmp);
					time.setText("00:" + ss + ":00" + "后停止");
				} else {
					String ss = (mtmp < 10) ? ("0" + mtmp) : ("" + mtmp);
					String sss = (twice < 10) ? ("0" + twice) : ("" + twice);
					time.setText("00:" + ss + ":" + sss + "后停止");
				}
			} else {
				// Past an hour, twice is the seconds left within the hour. Below 60 it has no
				// minutes part, so the minutes field is written as 00.
				twice = first % MINUTES;
				mtmp = first / 3600;
				if (twice == 0) {
					String ss = (mtmp < 10) ? ("0" + mtmp) : ("" + mtmp);
					time.setText(ss + ":00:00" + "后停止");
				} else if (twice < 60) {
					String ss = (mtmp < 10) ? ("0" + mtmp) : ("" + mtmp);
					String sss = (twice < 10) ? ("0" + twice) : ("" + twice);
					time.setText(ss + ":00:" + sss + "后停止");
				} else {
					third = twice % 60;
					mtmp2 = twice / 60;
					if (third == 0) {
						String ss = (mtmp < 10) ? ("0" + mtmp) : ("" + mtmp);
						String sss = (mtmp2 < 10) ? ("0" + mtmp2) : ("" + mtmp2);
						time.setText(ss + ":" + sss + ":00" + "后停止");
					} else {
						String ss = (mtmp < 10) ? ("0" + mtmp) : ("" + mtmp);
						String sss = (mtmp2 < 10) ? ("0" + mtmp2) : ("" + mtmp2);
						String ssss = (third < 10) ? ("0" + third) : ("" + third);
						time.setText(ss + ":" + sss + ":" + ssss + "后停止");
					}
				}
			}

		}
	}

	/**
	 * Same HH:MM:SS countdown as MyCountDownTimer, but it counts toward the start of a sale, with
	 * its own suffix and finish text. The same rule applies: setTextView must be called before
	 * start.
	 */
	class MyCountDownTimer1 extends CountDownTimer {

		private TextView time;
		private static final int SECONDS = 60;
		private static final int MINUTES = 3600;
		private long first = 0;
		private long twice = 0;
		private long third = 0;

		private long mtmp = 0;
		private long mtmp2 = 0;

		/**
		 * @param millisInFuture
		 *            The number of millis in the future from the call to
		 *            {@link #start()} until the countdown is done and
		 *            {@link #onFinish()} is called.
		 * @param countDownInterval
		 *            The interval along the way to receive
		 *            {@link #onTick(long)} callbacks.
		 */
		public MyCountDownTimer1(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			time.setText("已开始抢购");

		}

		public void setTextView(TextView view) {
			time = view;
		}

		@Override
		public void onTick(long millisUntilFinished) {

			// For example, 90000 ms gives 90 s, which is under 3600, so it is split into 1 min and
			// 30 s and shown as "00:01:30".
			first = (millisUntilFinished / 1000);
			if (first < SECONDS) {
				String s = first < 10 ? ("0" + first) : ("" + first);
				time.setText("00:00:" + s + "后开始");
			} else if (first < MINUTES) {
				twice = first % SECONDS;
				mtmp = first / 60;
				if (twice == 0) {

					String ss = (mtmp < 10) ? ("0" + mtmp) : ("" + mtmp);
					time.setText("00:" + ss + ":00" + "后开始");
				} else {
					String ss = (mtmp < 10) ? ("0" + mtmp) : ("" + mtmp);
					String sss = (twice < 10) ? ("0" + twice) : ("" + twice);
					time.setText("00:" + ss + ":" + sss + "后开始");
				}
			} else {
				twice = first % MINUTES;
				mtmp = first / 3600;
				if (twice == 0) {
					String ss = (mtmp < 10) ? ("0" + mtmp) : ("" + mtmp);
					time.setText(ss + ":00:00" + "后开始");
				} else if (twice < 60) {
					String ss = (mtmp < 10) ? ("0" + mtmp) : ("" + mtmp);
					String sss = (twice < 10) ? ("0" + twice) : ("" + twice);
					time.setText(ss + ":00:" + sss + "后开始");
				} else {
					third = twice % 60;
					mtmp2 = twice / 60;
					if (third == 0) {
						String ss = (mtmp < 10) ? ("0" + mtmp) : ("" + mtmp);
						String sss = (mtmp2 < 10) ? ("0" + mtmp2) : ("" + mtmp2);
						time.setText(ss + ":" + sss + ":00" + "后开始");
					} else {
						String ss = (mtmp < 10) ? ("0" + mtmp) : ("" + mtmp);
						String sss = (mtmp2 < 10) ? ("0" + mtmp2) : ("" + mtmp2);
						String ssss = (third < 10) ? ("0" + third) : ("" + third);
						time.setText(ss + ":" + sss + ":" + ssss + "后开始");
					}
				}
			}

		}
	}

}
