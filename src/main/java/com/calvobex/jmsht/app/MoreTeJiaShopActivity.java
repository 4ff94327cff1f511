/*
 * Shows a paged list of discounted goods fetched from the server, with two sort toggle buttons,
 * pull-to-refresh and a tap-to-load-more footer. setGridView1 runs one request on a thread pool;
 * the worker parses the JSON reply into maps, adds them to list1 on the UI thread, then sends a
 * status string ("ok", "no" or "none") to a Handler that updates list, footer and dialog according
 * to how the fetch was started. Paging state (page, currentPageNo, m) is shared by onClick,
 * onRefresh and that handler, and load-more saves a copy first so a failed request can restore it.
 * The adapter renders each map and opens a detail screen on tap, and two countdown timer classes
 * format remaining seconds as hh:mm:ss.
 */
package com.calvobex.jmsht.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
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

/**
 * 更多特价商品
 */
public class MoreTeJiaShopActivity extends Activity implements
		View.OnClickListener, IXListViewListener {

	protected static final String TAG = "更多特价商品";
	private XListView listview;
	private MyGridViewAdapter1 adapter1;
	private ArrayList<Map<String, Object>> list1;
	private ImageView iv1, iv2, iv3, iv4;
	private TextView tv11, tv12;
	private LinearLayout leftbutton, rightbutton;
	/**
	 * Last parsed "resultList" array, written on a pool thread.
	 */
	private JSONArray jsonArray;
	/**
	 * Overwritten for every parsed item, so after a fetch it holds the time_stamp of the last item
	 * in the page.
	 */
	private String time_stamp;
	private AqProgressDialog dialog = null;
	/**
	 * Offset sent to the server; always 12 * m, reset to 0 whenever a sort button or pull-refresh
	 * starts over.
	 */
	private int page = 0;
	/**
	 * Paging values saved just before a load-more request, put back if that request fails.
	 */
	private int copyPage = 0;
	private int currentPageNo = 1;
	private int copyCPN = 1;
	private int j = 0;
	/**
	 * Number of load-more steps since the last reset; page is derived from it.
	 */
	private int m = 0;
	private int n = 1;
	private int x = 0; // 时间段
	private int y = 0; // 类别
	private int z = 0; // 区分时间段按钮和类别按钮
	/**
	 * Sort parameter sent as "type": the left button toggles between "1" and "2", the right one
	 * between "4" and "3".
	 */
	private String type = "1";
	private ExecutorService fixedThreadPool; //线程池
	/**
	 * Category id from the launching intent's "type" extra, sent unchanged as "classId" on every
	 * request.
	 */
	private String types;
	private Button back;
	private TextView top_content;
	private View mNoNet;
	private ImageView mClickIV;
	private TextView mClickTV;
	private RelativeLayout mClickRefresh;
	private Animation anim;
	// 布局刷新类型
	private static final int TYPE_DIALOGREFRESH = 0;// 加载dialog刷新
	private static final int TYPE_CLICKTOREFRESH = 1;// 点击加载刷新
	private static final int TYPE_PULLTOREFRESH = 2;// 拉动刷新

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the window feature request is rejected.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more_all_layout);
		MyApplication.getInstance().setTop(getApplicationContext());
		Thread.setDefaultUncaughtExceptionHandler(AppException
				.getAppExceptionHandler());
		AppManager.getAppManager().addActivity(this);
		this.fixedThreadPool = Executors.newFixedThreadPool(8); //固定8个线程的线程池
		Intent intent = getIntent();
		types = intent.getStringExtra("type");
		// Views, list and adapter have to exist before the first fetch, since its handler and
		// dialog use them.
		initview();
		// First load uses the initial type "1", page 0, page number 1.
		setGridView1(TYPE_DIALOGREFRESH);
		x = 0;
		y = 0;

		// setOnClickListener in initview makes leftbutton clickable, so this branch marks the left
		// button as the active one at start.
		if (leftbutton.isClickable()) {
			tv11.setTextColor(Color.RED);
			tv12.setTextColor(Color.BLACK);
			iv1.setBackgroundResource(R.drawable.shang);
			iv2.setBackgroundResource(R.drawable.xia);
			iv3.setBackgroundResource(R.drawable.shang);
			iv4.setBackgroundResource(R.drawable.xiahei);
		}

	}

	/**
	 * Starts one fetch for the current type, page and currentPageNo; freshType picks the progress
	 * UI (blocking dialog, footer spinner or pull header) and whether results replace the list
	 * (dialog, pull) or are appended (click).
	 */
	@SuppressWarnings("unchecked")
	private void setGridView1(final int freshType) {
		// Created on the calling (main) thread, so handleMessage runs there; the worker's
		// runOnUiThread post is queued on the same looper before the message, so list1 is already
		// updated when "ok" arrives.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
                String what = (String)msg.obj;
	           	if("ok".equals(what)){
					listview.setVisibility(View.VISIBLE);
					adapter1.notifyDataSetChanged();
					// The load-more footer is shown only when scrolling stops with the last
					// position of the list visible, and hidden otherwise.
					listview.setOnScrollListener(new OnScrollListener() {
						
						@Override
						public void onScrollStateChanged(AbsListView view, int scrollState) {
							switch (scrollState) {
							case OnScrollListener.SCROLL_STATE_IDLE: //空闲状态
								if(view.getLastVisiblePosition()== view.getCount() -1){
									mClickRefresh.setVisibility(View.VISIBLE);
								}else{
									mClickRefresh.setVisibility(View.GONE);
								}
								break;
							case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: 
								break;
							case OnScrollListener.SCROLL_STATE_FLING: 
								break;
							}
							
						}
						
						@Override
						public void onScroll(AbsListView view, int firstVisibleItem,
								int visibleItemCount, int totalItemCount) {
							
						}
					});
					if(freshType == TYPE_DIALOGREFRESH){
						// A full reload jumps back to the top, since the list was replaced.
						listview.setSelection(0);
						dialog.dismiss();
					}else if(freshType == TYPE_PULLTOREFRESH){
						listview.stopRefresh();
					}else if(freshType == TYPE_CLICKTOREFRESH){
						mClickRefresh.setVisibility(View.INVISIBLE);
					}
	            	// Footer text and clickability follow the list size; see resetClickMore.
	            	resetClickMore();
					// With fewer than three items, including an empty list, the footer stays
					// hidden even if resetClickMore made it clickable.
					if (list1.size() < 3) {
						mClickRefresh.setVisibility(View.INVISIBLE);
					}
				}else if("no".equals(what)){
					if(freshType == TYPE_DIALOGREFRESH){
						mNoNet.setVisibility(View.VISIBLE);
						listview.setVisibility(View.GONE);
						dialog.dismiss();
					}else if(freshType == TYPE_PULLTOREFRESH){
						listview.stopRefresh();
						ToastUtil.showToast(getApplicationContext(), "网络请求失败，请检查您的网络设置");
					}else if(freshType == TYPE_CLICKTOREFRESH){
						// Rolls paging back to the values saved in onClick, so tapping again
						// retries the same page; e.g. copyPage 12 gives m = 1 and page stays
						// consistent with 12 * m.
						page = copyPage;
						m = copyPage / 12;
						currentPageNo = copyCPN;
						ToastUtil.showToast(getApplicationContext(), "网络请求失败，请检查您的网络设置");
					}
					resetClickMore();
				}else if("none".equals(what)){
					if(freshType == TYPE_DIALOGREFRESH){
						list1.clear();
						adapter1.notifyDataSetChanged();
						dialog.dismiss();
					}else{
						// Pull-refresh and load-more both end in a disabled "no more data" footer;
						// only pull-refresh also empties the list, so a load-more keeps the rows
						// already shown.
						if(freshType == TYPE_PULLTOREFRESH){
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
		// The blocking dialog cannot be dismissed by touching outside; Back leaves the whole
		// screen instead.
		if(freshType == TYPE_DIALOGREFRESH){
			dialog = new AqProgressDialog(this);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					 if (keyCode == KeyEvent.KEYCODE_BACK
								&& event.getRepeatCount() == 0) {
							// After shutdown the pool accepts no new tasks, and the activity is
							// finished.
							fixedThreadPool.shutdown(); //关闭线程池
							AppManager.getAppManager().finishActivity();
							dialog.dismiss();
						}
					 // Returning false lets the dialog's own key handling run as well.
					 return false;
				}
			});
			dialog.show();
		}else if(freshType == TYPE_CLICKTOREFRESH){
			clickViewRunAnim();
		}
		fixedThreadPool.execute( new Runnable() {
			@Override
			public void run() {
				try {
					// Sends category, sort type, offset and page number as request parameters.
					String result = Net.getJson(Constant.getHomePageAllGoods, "classId", types, "type", type, "page", String.valueOf(page), "currentPageNo", String.valueOf(currentPageNo));
					// Drops the first and last character of the response so the rest parses as a
					// JSON object. A reply shorter than two characters throws here and lands in
					// the generic catch below, which reports a failure to the handler.
					result = result.substring(1, result.length() - 1);
					
					Log.i("更多纯积分商品", result);
					JSONObject jsonObject = new JSONObject(result);
					// A reply without "resultList" throws a JSONException, which ends in the
					// generic catch and reports "no".
					jsonArray = jsonObject.getJSONArray("resultList");
					Log.i("qqqqq", "resultList长度：" + jsonArray.length());
					
					if (jsonArray.length() > 0) {
						// 有数据
						List<Map<String, Object>> reqList = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < jsonArray.length(); i++) {
							Map<String, Object> map1 = new HashMap<String, Object>();
							JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
							// Every field is read with getString, so one item missing any of these
							// keys fails the whole page as "no".
							map1.put("id", jsonObject2.getString("id"));
							map1.put("scopeimg", jsonObject2.getString("scopeimg"));
							map1.put("name", jsonObject2.getString("name"));
							map1.put("amount", jsonObject2.getString("amount"));
							time_stamp = jsonObject2.getString("time_stamp");
							map1.put("time_stamp", time_stamp);
							map1.put("pay_integer",jsonObject2.getString("pay_integer")); // 积分
							map1.put("pay_maney", jsonObject2.getString("pay_maney")); // 钱
							// Keys in the map differ from the JSON keys: end_time comes from
							// end_time_str and start_time from start_time_str.
							map1.put("end_time",jsonObject2.getString("end_time_str")); // 结束时间
							map1.put("start_time",jsonObject2.getString("start_time_str"));// 开始时间
							reqList.add(map1);
						}
						//先进行刷新
						runOnUiThread(new Runnable() {// 在主线程改列表，再由 handler 刷新
							@Override
							public void run() {
								// Load-more appends the new page to the rows already shown; the
								// other refresh types replace them.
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
						// An empty array is reported separately from failures so the footer can
						// show that there is no more data.
						Message msg = new Message();
						msg.obj = "none";
						handler.sendMessage(msg);
					}
				} catch (NoNetException e) {
					e.printStackTrace();
					// Delays the failure report by 800 ms before the handler hides the progress
					// UI.
					SystemClock.sleep(800);
					// 网络请求失败：no是异常捕获过后显示没网络请求失败的显示
					Message msg = new Message();
					msg.obj = "no";
					handler.sendMessage(msg);
				}catch (Exception e) {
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
		// Both the back layout and the back button close this screen through the app's activity
		// manager.
		case R.id.backrl:
		case R.id.back:
			AppManager.getAppManager().finishActivity();
			break;
		// Each tap flips x and reloads from the first page: from x == 0 it fetches type "2" and
		// highlights the down arrow, from x == 1 it returns to type "1". Since x starts at 0, the
		// first tap gives "2".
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
				setGridView1(TYPE_DIALOGREFRESH);// 请求服务器，向服务器要数据
				x = 0;
			} else if (x == 0) {
				type = "2";
				n = 1;
				m = 0;
				page = 0;
				currentPageNo = 1;
				setGridView1(TYPE_DIALOGREFRESH);
				tv11.setTextColor(Color.RED);
				tv12.setTextColor(Color.BLACK);
				iv1.setBackgroundResource(R.drawable.shanghong);
				iv2.setBackgroundResource(R.drawable.xiahei);
				iv3.setBackgroundResource(R.drawable.shang);
				iv4.setBackgroundResource(R.drawable.xiahei);
				x = 1;
			}
			break;
		// Works like the left button with y: from y == 0 it fetches type "4", from y == 1 type
		// "3"; z remembers which button group was used last.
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
				setGridView1(TYPE_DIALOGREFRESH);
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
				setGridView1(TYPE_DIALOGREFRESH);
				y = 0;
			}
			break;
		// Saves the current paging, then moves one page forward; e.g. page 0 and page number 1
		// become page 12 and page number 2, a second tap gives 24 and 3.
		case R.id.click_view:
			copyPage = page;
			copyCPN = currentPageNo;
			n = n + 1;
			m = m + 1;
			page = 12 * m;
			currentPageNo = currentPageNo + 1;
			setGridView1(TYPE_CLICKTOREFRESH);
			break;
		}

	}

	/**
	 * Pull-down restarts from the first page, keeping the current sort type.
	 */
	@Override
	public void onRefresh() {
		page = 0;
		currentPageNo = 1;
		n = 1;
		m = 0;
		// z, x and y are each 0 or 1 here, so exactly one branch runs, and every branch issues the
		// same pull refresh; the type string decides what is fetched.
		if (z == 0) {
			if (x == 1) {
				setGridView1(TYPE_PULLTOREFRESH);
			} else if (x == 0) {
				setGridView1(TYPE_PULLTOREFRESH);
			}
		} else if (z == 1) {
			if (y == 0) {
				setGridView1(TYPE_PULLTOREFRESH);
			} else if (y == 1) {
				setGridView1(TYPE_PULLTOREFRESH);
			}
		}
	}
	/**
	 * Pull-up loading is left empty; more data is loaded only through the click footer.
	 */
	@Override
	public void onLoadMore() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// shutdown stops new tasks; a request already running still finishes and posts its result.
		fixedThreadPool.shutdown();
	}
	
	private void initview() {
		// 初始化动画
		anim = AnimationUtils.loadAnimation(MoreTeJiaShopActivity.this,
				R.anim.rotate800);

		// 点击加载更多
		mClickRefresh = (RelativeLayout) findViewById(R.id.click_view);
		mClickTV = (TextView) findViewById(R.id.click_tv);
		mClickIV = (ImageView) findViewById(R.id.click_iv);
		// The footer is handled by onClick under R.id.click_view.
		mClickRefresh.setOnClickListener(MoreTeJiaShopActivity.this);
		
		back = (Button) findViewById(R.id.back);
		findViewById(R.id.backrl).setOnClickListener(this);
		back.setOnClickListener(this);
		top_content = (TextView) findViewById(R.id.top_content);
		top_content.setText("特价商品");
		listview = (XListView) findViewById(R.id.listview);
		listview.setPullLoadEnable(true);// 上啦开启
		listview.setPullRefreshEnable(true);// 拉开刷新
		listview.setXListViewListener(this);// 设置监听事件，进行上拉和下拉操作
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

		// The adapter holds this same list instance, so changes to list1 followed by
		// notifyDataSetChanged show up in the list view.
		list1 = new ArrayList<Map<String, Object>>();
		adapter1 = new MyGridViewAdapter1(this, list1);
		listview.setAdapter(adapter1);
		leftbutton = (LinearLayout) findViewById(R.id.leftbutton);
		leftbutton.setOnClickListener(this);
		rightbutton = (LinearLayout) findViewById(R.id.rightbutton);
		rightbutton.setOnClickListener(this);
		mNoNet = findViewById(R.id.nonet);
		// Retry from the no-network screen only refetches when a network check passes, and it uses
		// the current type and paging.
		findViewById(R.id.load_again).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (MyApplication.getInstance().checkNetworkState()) {
							setGridView1(TYPE_DIALOGREFRESH);
							mNoNet.setVisibility(View.GONE);
						}
					}
				});
	}
	
	/**
	 * Renders one item map per row: image, name, payment count and a price built from money and
	 * points.
	 */
	class MyGridViewAdapter1 extends BaseAdapter {
		private Context context;

		/**
		 * Same instance as the activity's list1, so it must be changed on the main thread only.
		 */
		private ArrayList<Map<String, Object>> list;

		private LayoutInflater layoutInflater;

		private AsyncLoader loader;

		public MyGridViewAdapter1(Context context,
				ArrayList<Map<String, Object>> list) {
			this.context = context;
			this.list = list;
			layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.loader = new AsyncLoader(context);
		}
		
		/**
		 * Caches a row's child views in the row tag so recycled rows skip findViewById.
		 */
		private class ViewHolder {

			ImageView iv;
			TextView tv_content;
			TextView tv_price;
			TextView account;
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

		/**
		 * Rows are recycled through convertView; every bind sets all fields again so no value from
		 * a previous item remains.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.morecjfsp_item1, null);
				holder = new ViewHolder();
				holder.iv = (ImageView)convertView.findViewById(R.id.iv);
				holder.tv_content = (TextView)convertView.findViewById(R.id.tv_content);
				holder.tv_price = (TextView)convertView.findViewById(R.id.tv_price);
				holder.account = (TextView)convertView.findViewById(R.id.account);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A fresh listener is attached on every bind so a recycled row opens the item it
			// currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(MoreTeJiaShopActivity.this,
							CommodityDetailActivity.class);
					// Passes the item's id as a string extra "id" to the detail screen.
					i.putExtra("id", "" + list.get(position).get("id"));
					startActivity(i);
				}
			});
			
			holder.account.setText(list.get(position).get("amount") + "人付款");
			
			loader.displayImage((String)list.get(position).get("scopeimg"), holder.iv);

			holder.tv_content.setText((String)list.get(position).get("name"));
			//展示可以购买的金额和积分
			double pay_maney = Double.parseDouble(""+list.get(position).get("pay_maney"));
			double pay_integer = Double.parseDouble(""+list.get(position).get("pay_integer"));
			String pay_maney1 = String.format("%.2f",pay_maney);
			String pay_integer1 = String.format("%.2f",pay_integer);
			if("0.00".equals(pay_maney1)){
				holder.tv_price.setText(pay_integer1+" 积分");
			}else if("0.00".equals(pay_integer1)){
				holder.tv_price.setText("￥"+pay_maney1);
			}else{
				holder.tv_price.setText("￥"+pay_maney1+" + "+pay_integer1+" 积分");
			}
			return convertView;
		}

	}
	
	/**
	 * Disables the footer, shows the "no more data" text and stops its spinner.
	 */
	private void refreshNoneData(){
		mClickRefresh.setClickable(false);
		mClickTV.setText("暂无更多数据");
		mClickTV.setTextColor(getResources().getColor(
				R.color.text_dg));
		mClickIV.setVisibility(View.INVISIBLE);
		mClickIV.clearAnimation();
	}
	
	@SuppressLint("ResourceAsColor")
	private void clickViewRunAnim(){
		mClickRefresh.setVisibility(View.VISIBLE);
		mClickTV.setText("玩命加载中...");
		mClickTV.setTextColor(getResources().getColor(
				R.color.text_dg));
		if (anim != null) {
			mClickIV.startAnimation(anim);
		}
	}
	
	@SuppressLint("ResourceAsColor")
	private void resetClickMore(){
		if (list1.size() % 12 == 0) {
				mClickRefresh.setClickable(true);
				mClickTV.setText("点击加载更多");
				mClickTV.setTextColor(getResources().getColor(
						R.color.text_lb));
		}
		else {
				mClickRefresh.setClickable(false);
				mClickTV.setText("暂无更多数据");
				mClickTV.setTextColor(getResources()
						.getColor(R.color.text_dg));
		}
		mClickIV.setVisibility(View.INVISIBLE);
		mClickIV.clearAnimation();
	}
	
	/**
	 * Counts down to an end time, writing "hh:mm:ss" plus a suffix into the given TextView;
	 * setTextView must be called before the timer starts, since onTick and onFinish both write to
	 * it.
	 */
	class MyCountDownTimer extends CountDownTimer {
		private TextView time;
		private static final int SECONDS = 60; //秒制
		/**
		 * 3600 seconds, the one-hour threshold, despite the name.
		 */
		private static final int MINUTES = 60*60; //时制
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
			
			 // Whole seconds left, rounded down; e.g. 3725 s is at least 3600, so twice = 125 and
			 // mtmp = 1, then third = 5 and mtmp2 = 2, giving "01:02:05". 90 s gives "00:01:30".
			 // Hours above 99 print with three digits.
			 first = millisUntilFinished/1000;
			if(first < SECONDS){
					 time.setText("00:00:"+(first < 10 ? ("0"+first):first)+"后停止");
			}else if (first < MINUTES) {
				    twice = first % 60;
				    mtmp = first / 60;
					if (twice == 0) {
						time.setText("00:"+(mtmp < 10? ("0"+mtmp):mtmp)+":"+"00"+"后停止");
					} else{
						time.setText("00:"+(mtmp < 10? ("0"+mtmp):mtmp)+":"+(twice < 10? ("0"+twice):twice)+"后停止");
					} 
			}else {
				twice = first % 3600;
			    mtmp = first / 3600;
				if(twice == 0){
					time.setText((mtmp < 10? ("0"+mtmp):mtmp) + ":00:00后停止");
				}else if(twice < SECONDS){
					time.setText((mtmp < 10? ("0"+mtmp):mtmp)+":00:"+(twice < 10? ("0"+twice):twice)+"后停止");
				}else{

					third = twice % 60;
					mtmp2 = twice / 60;
					if(third == 0){
						time.setText((mtmp < 10? ("0"+mtmp):mtmp)+":"+(mtmp2 < 10? ("0"+mtmp2):mtmp2)+":00"+"后停止");
					}else
					time.setText((mtmp < 10? ("0"+mtmp):mtmp)+":"+(mtmp2 < 10? ("0"+mtmp2):mtmp2)+":"+(third < 10? ("0"+third):third)+"后停止");
				}
			}
		
		}
	}
	
	
	/**
	 * Same hh:mm:ss formatting as MyCountDownTimer, but for a countdown to a start time, with
	 * start-related texts.
	 */
	class MyCountDownTimer1  extends CountDownTimer{
		private TextView time;
		private static final int SECONDS = 60; ///秒制
		private static final int MINUTES = 60*60; //时制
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
			
			 // e.g. 45 s is below SECONDS and gives "00:00:45"; 7200 s has twice == 0 and gives
			 // "02:00:00".
			 first = millisUntilFinished/1000;
			if(first < SECONDS){
				 	time.setText("00:00:"+(first < 10 ? ("0"+first):first)+"后开始");
			}else if (first < MINUTES) {
				    twice = first % 60;
				    mtmp = first / 60;
					if (twice == 0) {
						time.setText("00:"+(mtmp < 10? ("0"+mtmp):mtmp)+":"+"00"+"后开始");
					} else{
						time.setText("00:"+(mtmp < 10? ("0"+mtmp):mtmp)+":"+(twice < 10? ("0"+twice):twice)+"后开始");
					} 
			}else {
				twice = first % 3600;
			    mtmp = first / 3600;
				if(twice == 0){
					time.setText((mtmp < 10? ("0"+mtmp):mtmp) + ":00:00后开始");
				}else if(twice < SECONDS){
					time.setText((mtmp < 10? ("0"+mtmp):mtmp)+":00:"+(twice < 10? ("0"+twice):twice)+"后开始");
				}else{

					third = twice % 60;
					mtmp2 = twice / 60;
					if(third == 0){
						time.setText((mtmp < 10? ("0"+mtmp):mtmp)+":"+(mtmp2 < 10? ("0"+mtmp2):mtmp2)+":00"+"后开始");
					}else
					time.setText((mtmp < 10? ("0"+mtmp):mtmp)+":"+(mtmp2 < 10? ("0"+mtmp2):mtmp2)+":"+(third < 10? ("0"+third):third)+"后开始");
				}
			}
		
		}
	}
	
}
