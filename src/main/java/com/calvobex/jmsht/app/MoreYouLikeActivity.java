/*
 * Shows a paged, sortable list of goods for the class id passed in the launching intent's "type"
 * extra. The user can switch sort order, pull to refresh, tap a footer to load more, and retry
 * from a no-network view. Each load goes through setGridView1: a pooled task fetches one JSON page
 * and maps each entry into a row map. It then queues the list change on the main thread and sends
 * a status string to a main-thread handler, which updates the footer, dialog and refresh state.
 * The inner adapter draws the rows, and two countdown timer classes format remaining time as
 * HH:MM:SS.
 */
package com.calvobex.jmsht.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

/**
 * 限时兑换分区的  更多 点击类型图标的时候的分区
 *
 * */
public class MoreYouLikeActivity extends Activity implements OnClickListener,IXListViewListener {
	protected static final String TAG = "更多限时兑换";
	/**
	 * setGridView1 and its handler test the plain literals 0, 1 and 2 that these constants name: 0
	 * for the first load or a sort change with a blocking dialog, 1 for the footer "load more",
	 * and 2 for pull-to-refresh.
	 */
	private static final int TYPE_CLICKTOREFRESH = 1;
	private static final int TYPE_DIALOGREFRESH = 0;
	private static final int TYPE_PULLTOREFRESH = 2;
	private Button back; //返回按钮
	private XListView listview;
	private ArrayList<Map<String, Object>> list1;
	private MyGridViewAdapter1 adapter1;
	private JSONArray jsonArray;
	private String time_stamp;
	private TextView top_content;
	private ImageView mClickIV;
	private Animation anim;
	private RelativeLayout mClickRefresh;
	private TextView mClickTV;
	private ImageView iv1,iv2,iv3,iv4;
	private TextView tv11,tv12;
	private LinearLayout leftbutton,rightbutton;
	private ExecutorService fixedThreadPool;
	private String types;
	private AqProgressDialog dialog=null;
	/**
	 * Row offset sent as "page". It is kept at m*12, so the third page is 24; currentPageNo is the
	 * matching 1-based page number.
	 */
	private int page=0;
	/**
	 * Values of page and currentPageNo saved before a footer load, so a failed load can roll both
	 * back.
	 */
	private int copyPage=0;
	private int currentPageNo=1;
    private int copyCPN=1;
	/**
	 * x and y each flip between 0 and 1 on every tap of the left or right sort button and pick
	 * which of that button's two sort codes comes next. z records which button was pressed last (0
	 * left, 1 right).
	 */
	private int j=0,m=0,n=1,x=0,y=0,z=0;
	/**
	 * Sort code sent as "type". The left button alternates "1"/"2" and the right button "4"/"3";
	 * "1" is the starting order, which matches x=0 and y=0 and the icons set in onCreate.
	 */
	private String type="1";
	private View mNoNet;
    
   
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.more_all_layout);
		MyApplication.getInstance().setTop(getApplicationContext());
		//异常管理
		Thread.setDefaultUncaughtExceptionHandler(AppException.getAppExceptionHandler());
		//把当前Activity添加到Stack
		AppManager.getAppManager().addActivity(this);

		// Every setGridView1 call submits one task to this pool. Requests can overlap, and each
		// writes the shared list1.
		fixedThreadPool = Executors.newFixedThreadPool(8);
		// Class id sent as "classId" on every request. It is read once here, so the list stays on
		// one class for the life of the activity.
		types=getIntent().getStringExtra("type");
		initview();
		// initview must run first, because the handler and the task use list1, adapter1 and the
		// footer views it creates.
		setGridView1(0);
		x=0;
		y=0;
		leftbutton.isClickable();
		tv11.setTextColor(0xFFFF0000);
		tv12.setTextColor(0xFF000000);
		iv1.setBackgroundResource(R.drawable.shang);
		iv2.setBackgroundResource(R.drawable.xia);
		iv3.setBackgroundResource(R.drawable.shang);
		iv4.setBackgroundResource(R.drawable.xiahei);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		fixedThreadPool.shutdown();
	}
	private void setGridView1(final int freshType){
		// Created on the main thread inside this call, so its messages run there, and each load's
		// handler keeps the freshType of its own call. The task sends one of three strings: "ok"
		// (rows were appended), "no" (the request or its parsing failed) or "none" (an empty
		// result list).
		final Handler handler=new Handler(){		
			public void handleMessage(android.os.Message msg) {
				String str=(String)msg.obj;
				if("ok".equals(str)){
					listview.setVisibility(View.VISIBLE);
					adapter1.notifyDataSetChanged();
					// Installed again on every successful load. It only shows the footer when
					// scrolling stops with the last row visible, so the footer appears only at the
					// bottom of the list.
					listview.setOnScrollListener(new OnScrollListener() {
						
						public void onScrollStateChanged(AbsListView view, int scrollState) {
							
							switch(scrollState) {
							// 当不滚动时
							case OnScrollListener.SCROLL_STATE_IDLE:
								// 判断滚动到底部
								if(view.getLastVisiblePosition() == (view.getCount() - 1)) {
									mClickRefresh.setVisibility(View.VISIBLE);
									
								}else{
									mClickRefresh.setVisibility(View.GONE);
								}
								break;
							}
							
						}
						public void onScroll(AbsListView view, int firstVisibleItem,
								int visibleItemCount, int totalItemCount) {
							
						}
					});
					// Closes the UI state of the load that just finished: jump to the top and drop
					// the dialog after a fresh load, end the pull animation after a refresh, or
					// hide the footer after a footer load.
					if (freshType == 0) {
						listview.setSelection(0);
						dialog.dismiss();
					}else if(freshType == 2){
						listview.stopRefresh();
					}else if (freshType == 1) {
						mClickRefresh.setVisibility(View.INVISIBLE);
					}
					resetClickMore();
					// With fewer than 3 rows the list is too short to scroll, so the footer stays
					// hidden even though resetClickMore has just set its text.
					if (list1.size()<3) {
						
						mClickRefresh.setVisibility(View.INVISIBLE);
					}
				}else if("no".equals(str)){
					// A failed first load swaps the list for the no-network view, whose retry
					// button calls setGridView1(0) again.
					if (freshType == 0) {
						mNoNet.setVisibility(View.VISIBLE);
						listview.setVisibility(View.GONE);
						dialog.dismiss();
					}else if(freshType == 2){
						listview.stopRefresh();
						ToastUtil.showToast(getApplicationContext(), "网络请求失败，请检查您的网络设置");
					}else if (freshType == 1) {
						// Undoes the increment made by the footer click so the same page is asked
						// for next time. Example: copyPage 12 gives m=1, so the next tap again
						// sets page to 24 and currentPageNo back to 3.
						page = copyPage;
						m = copyPage / 12;
						currentPageNo = copyCPN;
						ToastUtil.showToast(getApplicationContext(), "网络请求失败，请检查您的网络设置");
					}
					resetClickMore();
					
				}else if("none".equals(str)){
					// An empty result after a fresh load or sort change clears the old rows. After
					// a refresh or a footer load, the rows stay and the footer turns into a
					// disabled "no more data" label.
					if (freshType == 0) {
						list1.clear();
						adapter1.notifyDataSetChanged();
						dialog.dismiss();
					}else {
						if (freshType == 2) {
							listview.stopRefresh();
						}
						refreshNoneData();
						mClickRefresh.setVisibility(View.VISIBLE);
					}
					
				}
			};
		};
		
		// A fresh load blocks the screen with a modal dialog. Pressing back while it shows stops
		// the pool and closes the whole activity instead of just the dialog.
		if (freshType == 0) {
			dialog=new AqProgressDialog(this);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
						// After shutdown the pool takes no new tasks, so every later setGridView1
						// call on this activity fails to submit.
						fixedThreadPool.shutdown();
						AppManager.getAppManager().finishActivity();
						dialog.dismiss();
					}
					return false;
				}
			});
			dialog.show();
		}else if(freshType == 1){
			clickViewRunAnim();
		}
		
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// The task reads page, currentPageNo and type when it runs, not when it is
					// submitted. A tap that changes them in between therefore changes this request
					// too.
					String dataInfo1 = Net.getJson(
							Constant.getHomePageAllGoods, "classId",
							types, "type",type, "page",page+"","currentPageNo",currentPageNo+"");
					
					// Drops the first and last character of the response so that the rest parses
					// as one JSON object. A response shorter than two characters throws, and like
					// any parse error it lands in the generic catch below, which reports it to the
					// handler as a failed request.
					dataInfo1 = dataInfo1.substring(1,dataInfo1.length()-1);
					
					Log.i("更多纯积分商品",dataInfo1);
					
					JSONObject jsonobject = new JSONObject(dataInfo1);
					
					JSONArray jsonArray = jsonobject.getJSONArray("resultList");
					// Each entry must carry all nine keys read below; getString throws on a
					// missing key, and that takes the generic catch, so the whole page counts as
					// failed. The response's end_time_str and start_time_str are stored as
					// end_time and start_time.
					if (jsonArray.length()>0){
						List<Map<String, Object>> reqList = new ArrayList<Map<String, Object>>();
						
						for(int j=0;j<jsonArray.length();j++){
							HashMap<String, Object> map = new HashMap<String, Object>();
							JSONObject jsonobject2 = (JSONObject)jsonArray.opt(j);
							map.put("id", jsonobject2.getString("id"));
							map.put("scopeimg", jsonobject2.getString("scopeimg"));
							map.put("name", jsonobject2.getString("name"));
							map.put("amount",jsonobject2.getString("amount"));
							String time_stamp = jsonobject2.getString("time_stamp");
							map.put("time_stamp",time_stamp);
							map.put("pay_integer", jsonobject2.getString("pay_integer"));
							map.put("pay_maney", jsonobject2.getString("pay_maney"));
							map.put("end_time", jsonobject2.getString("end_time_str"));
							map.put("start_time", jsonobject2.getString("start_time_str"));
							reqList.add(map);
						}
						// list1 is changed only on the main thread, through the adapter's list.
						// This post is queued on the main looper before the "ok" message below, so
						// the rows are in place when the handler calls notifyDataSetChanged.
						runOnUiThread(new Runnable() {// 在主线程改列表，再由 handler 刷新
							@Override
							public void run() {
								// A first load or a pull-refresh replaces the rows; a footer load
								// (freshType 1) appends to them.
								if (freshType == 2 || freshType == 0) {
									list1.clear();
								}
								list1.addAll(reqList);
							}
						});
						
						// A new Message has no target, so sendMessage on this handler attaches it;
						// the handler reads only msg.obj.
						Message msg = new Message();
						msg.obj = "ok";
						handler.sendMessage(msg);
					}else{

						// The "none" case covers only an empty resultList. A response with no
						// resultList key throws and is reported as "no".
						Message msg = new Message();
						msg.obj = "none";
						handler.sendMessage(msg);
					}
				} catch (NoNetException e1) {
					e1.printStackTrace();
					// Waits 800 ms before reporting no network, so the dialog or footer spinner
					// stays visible briefly instead of flashing.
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
		case R.id.back: //返回
			AppManager.getAppManager().finishActivity();
			break;
		// Every sort change resets the paging fields to the first page and hides the footer before
		// setGridView1(0) reloads the list with the dialog.
		case R.id.leftbutton:
			z=0;
			mClickRefresh.setVisibility(View.GONE);
			// x==1 means the left button last sent "2", so this tap goes back to "1". The first
			// tap after start, with x==0, sends "2".
			if(x==1){
				tv11.setTextColor(0xFFFF0000);
				tv12.setTextColor(0xFF000000);
				iv2.setBackgroundResource(R.drawable.xia);
				iv1.setBackgroundResource(R.drawable.shang);
				iv3.setBackgroundResource(R.drawable.shang);
				iv4.setBackgroundResource(R.drawable.xiahei);
				type="1";
				n=1;
				m=0;
				page=0;
				currentPageNo=1;
				setGridView1(0);
				x=0;
			}else if(x==0){
				type="2";
				n=1;
				m=0;
				page=0;
				currentPageNo=1;
				setGridView1(0);
				tv11.setTextColor(0xFFFF0000);
				tv12.setTextColor(0xFF000000);
				iv1.setBackgroundResource(R.drawable.shanghong);
				iv2.setBackgroundResource(R.drawable.xiahei);
				iv3.setBackgroundResource(R.drawable.shang);
				iv4.setBackgroundResource(R.drawable.xiahei);
				
				x=1;
			}
			
			break;
			// The right button has its own toggle y: "4" first, then "3". Both left-button codes
			// give the left label the red text colour, and both right-button codes give it to the
			// right label.
			case R.id.rightbutton:
				z=1;
				mClickRefresh.setVisibility(View.GONE);
				if(y==0){
					type="4";
					n=1;
					m=0;
					page=0;
					currentPageNo=1;
					tv11.setTextColor(0xFF000000);
					tv12.setTextColor(0xFFFF0000);
					iv3.setBackgroundResource(R.drawable.shanghong);
					iv1.setBackgroundResource(R.drawable.shang);
					iv2.setBackgroundResource(R.drawable.xiahei);
					iv4.setBackgroundResource(R.drawable.xiahei);
					setGridView1(0);
					y=1;
				}else if(y==1){
					type="3";
					n=1;
					m=0;
					page=0;
					currentPageNo=1;
					tv11.setTextColor(0xFF000000);
					tv12.setTextColor(0xFFFF0000);
					iv4.setBackgroundResource(R.drawable.xia);
					iv1.setBackgroundResource(R.drawable.shang);
					iv2.setBackgroundResource(R.drawable.xiahei);
					iv3.setBackgroundResource(R.drawable.shang);
					setGridView1(0);
					y=0;
				}
				
				break;
			// Advances one page of 12 rows. Example from the first page: m goes 0→1, page 0→12,
			// currentPageNo 1→2. The old values are saved first for the rollback in the handler's
			// "no" branch.
			case R.id.click_view:
				copyPage = page;
	            copyCPN = currentPageNo;
	            n++;
				m = m+1;
				page = m*12;
				currentPageNo = currentPageNo+1;
				setGridView1(1);
				break;
		default:
			break;
		}

	}
	/** 下拉刷新 */
	public void onRefresh() {
		// The reset comes before the reload, so a pull-refresh always asks for the first page with
		// the current type. Since z, x and y are only ever 0 or 1, every path below calls
		// setGridView1(2).
		page=0;
		currentPageNo=1;
		n=1;
		m=0;
		if (z==0) {
			if (x==1) {
				setGridView1(2);
			}else if(x==0){
				setGridView1(2);
			}
		}else if(z==1){
			setGridView1(2);
		}else if (y==1) {
			setGridView1(2);
		}
	}
	/**
	 * Paging is done by the footer click handled in onClick, so this callback has no body.
	 */
	public void onLoadMore() {
	}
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
		top_content.setText("猜你商品");
		listview = (XListView) findViewById(R.id.listview);
		// Pull-to-refresh calls onRefresh on this activity through the listener set below.
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		listview.setXListViewListener(this);
		
		iv1=(ImageView)findViewById(R.id.iv1);
		iv1.setOnClickListener(this);
		iv2=(ImageView)findViewById(R.id.iv2);
		iv2.setOnClickListener(this);
		iv3=(ImageView)findViewById(R.id.iv3);
		iv3.setOnClickListener(this);
		iv4=(ImageView)findViewById(R.id.iv4);
		iv4.setOnClickListener(this);
		tv11=(TextView)findViewById(R.id.tv11);
		tv12=(TextView)findViewById(R.id.tv12);
		list1 = new ArrayList<Map<String, Object>>();
		adapter1=new MyGridViewAdapter1(MoreYouLikeActivity.this,list1);
		listview.setAdapter(adapter1);
		leftbutton=(LinearLayout)findViewById(R.id.leftbutton);
		leftbutton.setOnClickListener(this);
		rightbutton=(LinearLayout)findViewById(R.id.rightbutton);
		rightbutton.setOnClickListener(this);
		mNoNet = findViewById(R.id.nonet);
		// Retries only when the network check passes; otherwise the no-network view stays as it is
		// with no message.
		findViewById(R.id.load_again).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (MyApplication.getInstance().checkNetworkState()) {
					setGridView1(0);
					mNoNet.setVisibility(View.GONE);
				}
			}
		});
	}
	private void refreshNoneData() {
		// Makes the footer a disabled, grey "no more data" label and stops the spinner started by
		// clickViewRunAnim.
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
		// A full page has 12 rows, so a count that is a multiple of 12 may have more to come. For
		// example, 24 rows keep "load more" clickable, while 30 rows mean the last page was short
		// and the footer is disabled.
		if(list1.size() % 12 == 0){
			mClickRefresh.setClickable(true);
			mClickTV.setText("点击加载更多");
			mClickTV.setTextColor(getResources().getColor(R.color.text_lb));
		}else{
			mClickRefresh.setClickable(false);
			mClickTV.setText("暂无更多数据");
			mClickTV.setTextColor(getResources().getColor(R.color.text_dg));
		}
		mClickIV.setVisibility(View.INVISIBLE);
		mClickIV.clearAnimation();
	}
	//抢购倒计时
	class MyCountDownTimer extends CountDownTimer {
		/**
		 * The caller must call setTextView before start(), because onTick and onFinish write to
		 * that view with no null check.
		 */
		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		private TextView time;
		private long first = 0;
		private long twice = 0;
		private long third = 0;
		/**
		 * MINUTES holds the seconds in one hour (3600) and SECONDS the seconds in one minute (60);
		 * onTick compares whole seconds against them.
		 */
		private final static int MINUTES=1*60*60;
		private final static int SECONDS=1*60;
		private long wholeUnits=0,partialUnits=0;
		@Override
		public void onFinish() {
			time.setText("已停止抢购");
		}
		public void setTextView(TextView time_hour){
			this.time = time_hour;
		}
		@Override
		public void onTick(long millisUntilFinished) {
			// Whole seconds left, rounded down. Under a minute only the seconds field is filled,
			// so 45 s shows "00:00:45" and 7 s shows "00:00:07".
			first = millisUntilFinished / 1000;
			if(first <SECONDS){//如果时间小于1分钟
				time.setText("00:00:" + (first < 10?("0"+first):first) + "后停止");
			}else if(first < MINUTES){//时间大于一分钟	小于一小时
				twice = first %SECONDS;
				wholeUnits = first/SECONDS;
				if(twice == 0){
					time.setText("00:"+(wholeUnits < 10?("0"+wholeUnits):wholeUnits) + ":" + "00"+ "后停止");
				}else{
					time.setText("00:"+(wholeUnits < 10?("0"+wholeUnits):wholeUnits) + ":" +(twice < 10?("0"+twice):twice) + "后停止");
				}
			}else{//时间大于1时
				// Over an hour: twice is the leftover seconds after whole hours. Example:
				// 3,725,000 ms gives first=3725, wholeUnits=1 and twice=125.
				twice = first %MINUTES;
				wholeUnits = first/MINUTES;
				if(twice == 0){
					time.setText((wholeUnits < 10?("0"+wholeUnits):wholeUnits) + ":00" + ":" + "00" + "后停止");
				}else if(twice <SECONDS){
					time.setText((wholeUnits < 10?("0"+wholeUnits):wholeUnits)  + ":00:" + (twice < 10?("0"+twice):twice) + "后停止");
				}else{
					// Splits the leftover into minutes and seconds. Continuing the example:
					// partialUnits=2 and third=5, giving "01:02:05". An hour count of 100 or more
					// prints all its digits.
					third = twice %SECONDS;
					partialUnits = twice/SECONDS;
					if(third == 0){
						time.setText((wholeUnits < 10?("0"+wholeUnits):wholeUnits) + ":" +(partialUnits < 10?("0"+partialUnits):partialUnits) + ":" + "00" + "后停止");
					}else{
						time.setText((wholeUnits < 10?("0"+wholeUnits):wholeUnits) + ":" +(partialUnits < 10?("0"+partialUnits):partialUnits) + ":" + (third < 10?("0"+third):third) + "后停止");
					}
				}
			}
		}
	}
	//开抢倒计时
	class MyCountDownTimer1 extends CountDownTimer {
		public MyCountDownTimer1(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		private TextView time;
		private long first = 0;
		private long twice = 0;
		private long third = 0;
		private final static int MINUTES=1*60*60;
		private final static int SECONDS=1*60;
		private long wholeUnits=0,partialUnits=0;
		@Override
		public void onFinish() {
			time.setText("已开始抢购");
		}
		public void setTextView(TextView time_hour){
			this.time = time_hour;
		}
		@Override
		public void onTick(long millisUntilFinished) {
			// Same formatting as the timer above, with a "starts in" suffix, and onFinish reports
			// that buying has begun.
			first = millisUntilFinished / 1000;
			if(first <SECONDS){//如果时间小于1分钟
				time.setText("00:00:" + (first < 10?("0"+first):first) + "后开始");
			}else if(first < MINUTES){//时间大于一分钟	小于一小时
				twice = first %SECONDS;
				wholeUnits = first/SECONDS;
				if(twice == 0){
					time.setText("00:"+(wholeUnits < 10?("0"+wholeUnits):wholeUnits) + ":" + "00"+ "后开始");
				}else{
					time.setText("00:"+(wholeUnits < 10?("0"+wholeUnits):wholeUnits) + ":" +(twice < 10?("0"+twice):twice) + "后开始");
				}
			}else{//时间大于1时
				twice = first %MINUTES;
				wholeUnits = first/MINUTES;
				if(twice == 0){
					time.setText((wholeUnits < 10?("0"+wholeUnits):wholeUnits) + ":00" + ":" + "00" + "后开始");
				}else if(twice <SECONDS){
					time.setText((wholeUnits < 10?("0"+wholeUnits):wholeUnits)  + ":00:" + (twice < 10?("0"+twice):twice) + "后开始");
				}else{
					third = twice %SECONDS;
					partialUnits = twice/SECONDS;
					if(third == 0){
						time.setText((wholeUnits < 10?("0"+wholeUnits):wholeUnits) + ":" +(partialUnits < 10?("0"+partialUnits):partialUnits) + ":" + "00" + "后开始");
					}else{
						time.setText((wholeUnits < 10?("0"+wholeUnits):wholeUnits) + ":" +(partialUnits < 10?("0"+partialUnits):partialUnits) + ":" + (third < 10?("0"+third):third) + "后开始");
					}
				}
			}
		}
	}
	class MyGridViewAdapter1 extends BaseAdapter  {
		private ArrayList<Map<String, Object>> list;
		private Context context;
		private AsyncLoader loader;
		private LayoutInflater layoutInflater;
		/**
		 * Keeps a reference to the activity's list1 rather than a copy. Rows added by the load
		 * task show up here once notifyDataSetChanged is called.
		 */
		public MyGridViewAdapter1(Context context,ArrayList<Map<String, Object>> list) {
			this.context = context;
			this.list = list;
			layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			loader = new AsyncLoader(context);
		}
		public int getCount() {
			return list.size();
		}
		public Object getItem(int v) {
			return list.get(v);
		}
		public long getItemId(int v) {
			return 0;
		}
		public View getView( final int position, View convertView,ViewGroup par) {
			final ViewHolder holder;
			// Inflates a row only when the list has no recycled view to reuse. The ViewHolder
			// stored in the tag saves repeating the findViewById lookups for recycled rows.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.morecjfsp_item1,null);
				holder = new ViewHolder();
				holder.iv = (ImageView) convertView.findViewById(R.id.iv);
				holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
				holder.account=(TextView)convertView.findViewById(R.id.account);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The listener is replaced on every bind, so a recycled row opens the detail screen
			// for the position it shows now, not its old one.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(MoreYouLikeActivity.this,CommodityDetailActivity.class);
					i.putExtra("id", ""+list.get(position).get("id"));
					startActivity(i);
				}
			});
			holder.account.setText(list.get(position).get("amount")+"人付款");
		
			loader.displayImage((String)list.get(position).get("scopeimg"), holder.iv);
			holder.tv_content.setText((CharSequence) list.get(position).get("name"));
				// Both price fields are parsed as numbers, so a non-numeric value throws here
				// while the row is drawn. Formatting to two decimals lets the zero checks below
				// compare with "0.00".
				double pay_maney = Double.parseDouble(""+list.get(position).get("pay_maney"));
				double pay_integer = Double.parseDouble(""+list.get(position).get("pay_integer"));
				String pay_maney1=String.format("%.2f", pay_maney);
				String pay_integer1=String.format("%.2f", pay_integer);
				// The price text follows whichever part is zero. Example: pay_maney "12.5" and
				// pay_integer "0" give "￥12.50"; both non-zero give "￥12.50 + 300.00 积分". If both
				// are zero, this first branch shows "0.00 积分".
				if ("0.00".equals(pay_maney1)){
					holder.tv_price.setText(pay_integer1+" 积分");
				}else if("0.00".equals(pay_integer1)){
					holder.tv_price.setText("￥"+pay_maney1);
				}else{
					
					holder.tv_price.setText("￥"+pay_maney1+" + "+pay_integer1+" 积分");
				}

			return convertView;
		}

		/**
		 * Holds the four child views of one row layout, found once per inflated row.
		 */
		private class ViewHolder {
			
			TextView    tv_content, account;
			ImageView    iv;
			TextView tv_price;
		}
	}
}
