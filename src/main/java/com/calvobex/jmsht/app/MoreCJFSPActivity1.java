/*
 * Shows a list of points-priced goods whose sale has not started yet, loaded in pages from a
 * remote endpoint, with a live countdown on each row. setGridView1 runs the request on a pool
 * thread and turns each entry of "integralGoodsList" into a map. On the UI thread it replaces or
 * extends list1, then reports "ok", "none" or "no" to a Handler, which finishes the load according
 * to the refresh type. The header buttons switch the "type" parameter and reload from the first
 * page, while the footer view fetches the next page of 12. Paging fields are shared by onClick,
 * onRefresh and the handler, and onDestroy cancels the row timers and shuts down the thread pool.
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
 * Acts as the click listener for the header buttons, back buttons and footer view, and as the
 * XListView listener receiving pull-to-refresh callbacks.
 */
public class MoreCJFSPActivity1 extends Activity implements OnClickListener,IXListViewListener{
	protected static final String TAG = "九块九包邮";
	private Button back;
	private TextView top_content;
	
	private XListView listview;
	private MyGridViewAdapter1 adapter1;
	/**
	 * Same list object that adapter1 reads, so clearing or extending it and then calling
	 * notifyDataSetChanged updates the rows; it is only modified on the UI thread.
	 */
	private ArrayList<Map<String, Object>> list1;
	private AqProgressDialog dialog = null;
	private JSONArray jsonArray;
	/**
	 * page is the item offset sent with each request and grows by 12 per footer load;
	 * currentPageNo is the 1-based page number sent alongside it.
	 */
	private int page = 0;
	/**
	 * copyPage and copyCPN keep the previous page and currentPageNo before a footer load so a
	 * failed request can roll them back.
	 */
	private int copyPage = 0;
	private int currentPageNo = 1;
	private int copyCPN = 1;
	/**
	 * Counts footer loads since the last reset, so page always equals i*12 after a footer click.
	 */
	private int i = 0;
	private int h = 1;
	private int j = 1;
	
	private ImageView iv1;
	private ImageView iv2;
	private ImageView iv3;
	private ImageView iv4;
	private TextView tv11;
	private TextView tv12;
	private LinearLayout leftbutton;
	private LinearLayout rightbutton;
	private int x = 0;  //判断上下三角变色的临时变量
	/**
	 * For the right button, 0 means the next click requests type "4" and 1 means it requests type
	 * "3".
	 */
	private int y = 0; 
	private int z = 0;  //判断点击的是左边或者右边的临时变量
	
	private ExecutorService fixedThreadPool;
	private String id;
	/**
	 * Sort value sent as the "type" request parameter; "1" matches the initial state where the
	 * left label is red.
	 */
	private String type="1";
	private String time_stamp;
	private RelativeLayout mClickRefresh;
	private ImageView mClickIV;
	private TextView mClickTV;
	private Animation anim;
	/**
	 * These values select how the handler finishes a load: dismissing the progress dialog,
	 * resetting the footer, or stopping the XListView pull refresh.
	 */
	private static final int TYPE_DIALOGREFRESH = 0;
	private static final int TYPE_CLICKTOREFRESH = 1;
	private static final int TYPE_PULLTOREFRESH = 2;
	private View mNoNet;
	/**
	 * initview must run before setGridView1 because the handler and request use listview, adapter1
	 * and list1. x is set to 1 after the first request, so the first left-button click switches to
	 * type "2".
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		setContentView(R.layout.activity_fenleiallshop);
		MyApplication.getInstance().setTop(getApplicationContext());
		// Replaces the default uncaught exception handler for every thread in the process, not
		// just this screen.
		Thread.setDefaultUncaughtExceptionHandler(AppException.getAppExceptionHandler());
		AppManager.getAppManager().addActivity(this);
		// Each load submits one runnable here; the pool is shut down in onDestroy or when back is
		// pressed on the progress dialog.
		fixedThreadPool = Executors.newFixedThreadPool(8);
		id = getIntent().getStringExtra("id");
		initview();
		setGridView1(TYPE_DIALOGREFRESH);
		x=1;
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
		// shutdown only refuses new tasks; a request already running still finishes and posts its
		// result to the handler.
		fixedThreadPool.shutdown();
		adapter1.cancelTimers();
		super.onDestroy();
	}
	@SuppressLint("HandlerLeak")
	private void setGridView1(final int freshType){
		// Created on the UI thread, so handleMessage runs there; msg.obj is always one of "ok",
		// "no" or "none".
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				String s = (String) msg.obj;
					if("ok".equals(s)){
						listview.setVisibility(View.VISIBLE);
						adapter1.notifyDataSetChanged();
						// Replaced on every successful load. When scrolling stops on the last row,
						// the footer is invisible for fewer than 5 items and visible otherwise;
						// scrolling stops anywhere else hide it entirely.
						listview.setOnScrollListener(new OnScrollListener() {
							@Override
							public void onScrollStateChanged(AbsListView view,
									int scrollState) {
								switch (scrollState) {// 当不滚动时
								case OnScrollListener.SCROLL_STATE_IDLE:
									if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
										if(list1.size() <5){
											mClickRefresh.setVisibility(View.INVISIBLE);
										}else{
											mClickRefresh.setVisibility(View.VISIBLE);
										}
									}else{
										mClickRefresh.setVisibility(View.GONE);
									}
									break;
								}
							}
							@Override
							public void onScroll(AbsListView view, int firstVisibleItem,
									int visibleItemCount, int totalItemCount) {
							}
							
						});
						if(freshType == TYPE_DIALOGREFRESH){
								listview.setSelection(0);
								dialog.dismiss();
						}else if(freshType == TYPE_PULLTOREFRESH)  {
							listview.stopRefresh();
						}else if (freshType == TYPE_CLICKTOREFRESH) {
							mClickRefresh.setVisibility(View.INVISIBLE);
						}
						// Recomputes the footer from the new list size, and stops the spinner a
						// footer load may have started.
						resetClickMore();
					}else if("no".equals(s)){
						if(freshType == TYPE_DIALOGREFRESH){
							listview.setVisibility(View.GONE);
							mNoNet.setVisibility(View.VISIBLE);
							dialog.dismiss();
						}else if(freshType == TYPE_PULLTOREFRESH)  {
							listview.stopRefresh();
							ToastUtil.showToast(getApplicationContext(), "网络请求失败，请检查您的网络设置");
						}else if (freshType == TYPE_CLICKTOREFRESH) {
							// Undoes the footer click's paging step. For example, from page 24, i
							// 2, currentPageNo 3, a click sets page 36, i 3, currentPageNo 4; on
							// failure this restores page 24, i 24/12 = 2 and currentPageNo 3.
							page = copyPage;
							i = copyPage / 12;
							currentPageNo = copyCPN;
							ToastUtil.showToast(getApplicationContext(), "网络请求失败，请检查您的网络设置");
						}
						resetClickMore();
					}else if("none".equals(s)) {
						if(freshType == TYPE_DIALOGREFRESH){
							list1.clear();
							adapter1.notifyDataSetChanged();
							dialog.dismiss();
						}else if(freshType == TYPE_PULLTOREFRESH)  {
							listview.stopRefresh();
							mClickRefresh.setVisibility(View.GONE);
						}else {
							refreshNoneData();
							mClickRefresh.setVisibility(View.VISIBLE);
						}
					}
			}
		};
		// A new dialog is built for each dialog refresh. Its back-key handler shuts down the pool
		// and finishes the activity, and returns false so the key event is not consumed.
		if(freshType == TYPE_DIALOGREFRESH){
			dialog = new AqProgressDialog(this);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnKeyListener(new OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount()==0) {
						fixedThreadPool.shutdown();
						AppManager.getAppManager().finishActivity();
						dialog.dismiss();
					}
					return false;
				}
			});
			dialog.show();
		}else if(freshType == TYPE_CLICKTOREFRESH){
			clickViewRunAnim();
		}
		
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					String status = "0";
					// status is fixed at "0". The type, page and currentPageNo fields are read on
					// the pool thread when the task runs, not when it is submitted.
					String result = Net.getJson(Constant.getMoreIntegralGoods, "status",status,"type",type,"page",page+"","currentPageNo",currentPageNo+"");
					// Drops the first and last character before parsing. A result shorter than two
					// characters throws here and is reported as "no" by the generic catch.
					result = result.substring(1, result.length()-1);
					Log.i("更多纯积分商品", result);
					JSONObject jsonObject = new JSONObject(result);
					// getJSONArray throws when the key is absent, which also ends as "no".
					JSONArray jsonArray = jsonObject.getJSONArray("integralGoodsList");
					// An empty "integralGoodsList" sends "none". A dialog refresh then clears
					// list1 and dismisses the dialog.
					if(jsonArray.length() > 0){
						List<Map<String, Object>> reqList = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < jsonArray.length(); i++) {
							// getString throws JSONException for a missing key, so one incomplete
							// item fails the whole load as "no" and nothing is added.
							HashMap<String, Object> map = new HashMap<String, Object>();
							JSONObject jsonObject2 = (JSONObject)jsonArray.opt(i);
							map.put("scopeimg", jsonObject2.getString("scopeimg"));
							map.put("name", jsonObject2.getString("name"));
							map.put("id", jsonObject2.getString("id"));
							map.put("amount", jsonObject2.getString("amount"));
							// The field is overwritten on each item, so it ends holding the last
							// item's time_stamp.
							time_stamp = jsonObject2.getString("time_stamp");
							map.put("time_stamp", time_stamp);
							map.put("pay_integer", jsonObject2.getString("pay_integer"));
							map.put("end_time_str", jsonObject2.getString("end_time_str"));
							// Stored under "start_time" because that is the key getView parses for
							// the countdown.
							map.put("start_time", jsonObject2.getString("start_time_str"));
							reqList.add(map);
						}
						// This runnable and the later handler message both go to the main looper
						// queue. The list change therefore runs before handleMessage calls
						// notifyDataSetChanged.
						runOnUiThread(new Runnable() {// 在主线程改列表，再由 handler 刷新
							@Override
							public void run() {
								// Pull and dialog refreshes replace the list, while a footer load
								// appends the next page to it.
								if(freshType == TYPE_PULLTOREFRESH || freshType == TYPE_DIALOGREFRESH) {
									list1.clear();
								}
								list1.addAll(reqList);
							}
						});
						Message msg = new Message();
						msg.obj = "ok";
						handler.sendMessage(msg);
					}else{
						Message msg = new Message();
						msg.obj = "none";
						handler.sendMessage(msg);
					}
				} catch (NoNetException e) {
					e.printStackTrace();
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
	public void onRefresh() {
		page = 0;
	  	currentPageNo = 1;
	  	h=1;
	  	i=0;
	  	if(z==0){
			if (x == 1) {
				
				setGridView1(TYPE_PULLTOREFRESH);
			}else if (x == 0) {
				setGridView1(TYPE_PULLTOREFRESH);
				
			}		
		}else if (z==1) {
			if (y == 0) {
				
				setGridView1(TYPE_PULLTOREFRESH);
			}else if (y == 1) {
				setGridView1(TYPE_PULLTOREFRESH);
			}
		}
	}
	@Override
	public void onLoadMore() {
		
	}
	
	@Override
    public void onClick(View v) {
        switch (v.getId()) {
			case R.id.backrl:
			case R.id.back://返回
				AppManager.getAppManager().finishActivity();
				break;
			case R.id.leftbutton:
				z =0;
				mClickRefresh.setVisibility(View.GONE);
				if(x == 1){
					tv11.setTextColor(Color.RED);
					tv12.setTextColor(Color.BLACK);
					iv2.setBackgroundResource(R.drawable.xiahei);
					iv1.setBackgroundResource(R.drawable.shanghong);
					iv3.setBackgroundResource(R.drawable.shang);
					iv4.setBackgroundResource(R.drawable.xiahei);
					type = "2";
					page = 0;
				  	currentPageNo = 1;
				  	h=1;
				  	i=0;
					// type and paging are assigned before this call because the pool task reads
					// them when it runs.
					setGridView1(TYPE_DIALOGREFRESH);
					x=0;
				}else if(x == 0){
			  		type="1";
			  		page = 0;
				  	currentPageNo = 1;
				  	h=1;
				  	i=0;
					setGridView1(TYPE_DIALOGREFRESH);
					tv11.setTextColor(Color.RED);
					tv12.setTextColor(Color.BLACK);
					iv1.setBackgroundResource(R.drawable.shang);
					iv2.setBackgroundResource(R.drawable.xia);
					iv3.setBackgroundResource(R.drawable.shang);
					iv4.setBackgroundResource(R.drawable.xiahei);
					x=1;
				}
				break;
			case R.id.rightbutton:
				z=1;
				mClickRefresh.setVisibility(View.GONE);
				if(y == 0){
					type="4";
					page = 0;
				  	currentPageNo = 1;
					tv11.setTextColor(Color.BLACK);
					tv12.setTextColor(Color.RED);
					iv3.setBackgroundResource(R.drawable.shanghong);
					iv1.setBackgroundResource(R.drawable.shang);
					iv2.setBackgroundResource(R.drawable.xiahei);
					iv4.setBackgroundResource(R.drawable.xiahei);
					h=1;
					i=0;
					setGridView1(TYPE_DIALOGREFRESH);
					y=1;
				}else if(y == 1){
					type="3";
			  		page = 0;
				  	currentPageNo = 1;
					tv11.setTextColor(Color.BLACK);
					tv12.setTextColor(Color.RED);
					iv4.setBackgroundResource(R.drawable.xia);
					iv1.setBackgroundResource(R.drawable.shang);
					iv2.setBackgroundResource(R.drawable.xiahei);
					iv3.setBackgroundResource(R.drawable.shang);
					h=1;
					i=0;
					setGridView1(TYPE_DIALOGREFRESH);
					y=0;
				}
				break;
			// From a fresh list (page 0, i 0, currentPageNo 1) one click sends page 12 with
			// currentPageNo 2, after saving the old values for rollback.
			case R.id.click_view://点击刷新加载更多
				copyPage =  page;
				copyCPN = currentPageNo;
				h++;
				i++;
			  	page = i*12;
			  	currentPageNo++;
				setGridView1(TYPE_CLICKTOREFRESH);
				break;
		}
    }
	/**
	 * Wires views and listeners and creates list1 and adapter1. The list stays hidden until the
	 * first "ok" result makes it visible.
	 */
	private void initview(){
		anim = AnimationUtils.loadAnimation(this, R.anim.rotate800);
		mClickRefresh =(RelativeLayout) findViewById(R.id.click_view);
		mClickTV = (TextView) findViewById(R.id.click_tv);
    	mClickIV = (ImageView) findViewById(R.id.click_iv);
    	mClickRefresh.setOnClickListener(this);
		back = (Button) findViewById(R.id.back);
		findViewById(R.id.backrl).setOnClickListener(this);
		back.setOnClickListener(this);
		top_content = (TextView) findViewById(R.id.top_content);
		top_content.setText("即将开抢");
		listview = (XListView) findViewById(R.id.listview);
        // The footer view, not XListView's own load-more callback, is what requests further pages
        // in the shown code.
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
		
		
		listview.setVisibility(View.GONE);
		mNoNet = findViewById(R.id.nonet);
		// Retries with the dialog only when checkNetworkState reports a connection; otherwise the
		// click does nothing and the no-network view stays.
		findViewById(R.id.load_again).setOnClickListener(new OnClickListener() {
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
	 * Disables further footer loads and stops the spinner once a page comes back empty.
	 */
	private void refreshNoneData(){
		mClickRefresh.setClickable(false);
		mClickTV.setText("暂无更多数据");
		mClickTV.setTextColor(getResources().getColor(R.color.text_dg));
		mClickIV.setVisibility(View.INVISIBLE);
		// 取消动画
		mClickIV.clearAnimation();
	}
	@SuppressLint("ResourceAsColor")
	private void clickViewRunAnim(){
		mClickRefresh.setVisibility(View.VISIBLE);
		mClickTV.setText("玩命加载中...");
		mClickTV.setTextColor(getResources().getColor(R.color.text_dg));
		// 开始动画
		if (anim != null) {
			mClickIV.startAnimation(anim);
		}
	}
	@SuppressLint("ResourceAsColor")
	private void resetClickMore(){
		if(list1.size()%12 == 0){
			mClickRefresh.setClickable(true);
			mClickTV.setText("点击加载更多");
			mClickTV.setTextColor(getResources().getColor(R.color.text_lb));
		}else{
			//list1.size()%12 != 0
			mClickRefresh.setClickable(false);
			mClickTV.setText("暂无更多数据");
			mClickTV.setTextColor(getResources().getColor(R.color.text_dg));
		}
		mClickIV.setVisibility(View.INVISIBLE);
		mClickIV.clearAnimation();
	}
	
	/**
	 * runningTimers maps each row's time TextView to its latest timer, so cancelTimers can stop
	 * one timer per inflated row view.
	 */
	class MyGridViewAdapter1 extends BaseAdapter{
		
		private Context context;
		private AsyncLoader loader;
		private ArrayList<Map<String, Object>> list;
		private LayoutInflater layoutInflater;
		private List<Map<TextView,MyCountDownTimer1>> leftTimeMap;
		private Map<TextView,MyCountDownTimer1> runningTimers = new HashMap<TextView,MyCountDownTimer1>();
		public MyGridViewAdapter1(Context context, ArrayList<Map<String, Object>> list) {
			this.context = context;
			this.list = list;
			layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
			loader = new AsyncLoader(context);
			leftTimeMap = new ArrayList<Map<TextView,MyCountDownTimer1>>();
		}
		private void cancelTimers(){
			for (MyCountDownTimer1 t : runningTimers.values()) {
				t.cancel();
			}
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

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.morecjfsp_item, null);
				holder = new ViewHolder();
				
				holder.iv = (ImageView) convertView.findViewById(R.id.iv);
				holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.account = (TextView) convertView.findViewById(R.id.account);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// Now is formatted and parsed back with the same pattern as start_time, so
			// milliseconds are dropped and both dates have second precision. A start_time in
			// another format throws ParseException, which is caught, and no new timer is started
			// for that bind.
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			long currentTime_Long=System.currentTimeMillis();
			Date date=new Date(currentTime_Long);
			String time = df.format(date);
			
			try {
				Date d2=df.parse(""+list.get(position).get("start_time"));
				Date d3=df.parse(time);
				// Milliseconds until start; for example, start 10:00:00 and now 09:58:30 gives
				// 90000. A value of zero or less makes CountDownTimer call onFinish at once.
				long diff = d2.getTime()-d3.getTime();
				
				if(holder.tc==null){
					holder.tc = new MyCountDownTimer1(diff,1000,holder.time);
				}else{
					// A recycled view's old timer is cancelled first, so two timers do not write
					// to the same TextView.
					holder.tc.cancel();
					holder.tc = new MyCountDownTimer1(diff,1000,holder.time);
					holder.tc.setTextView(holder.time);
				}
				holder.tc.start();
				// put replaces the entry for this TextView, so the map never holds more than one
				// timer per row view.
				runningTimers.put(holder.time, holder.tc);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// position is captured per bind, so the click opens the detail screen for the item
			// currently shown in this row.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(MoreCJFSPActivity1.this, CommodityDetailActivity.class);
					i.putExtra("id", ""+list.get(position).get("id"));
					startActivity(i);	
				}
			});		
			loader.displayImage((String)list.get(position).get("scopeimg"), holder.iv);
			holder.tv_content.setText((CharSequence) list.get(position).get("name"));
			// pay_integer is shown with two decimals, for example "150" becomes "150.00积分".
			double pay_integer =Double.parseDouble(""+list.get(position).get("pay_integer"));
			String pay_integer1 = String.format("%.2f", pay_integer);
			holder.tv_price.setText(pay_integer1+"积分");
			holder.account.setText((CharSequence) list.get(position).get("amount")+"人付款");
			return convertView;
		}
		private class ViewHolder{
			ImageView iv;
			TextView tv_content;
			TextView tv_price;
			TextView time;
			TextView account;
			MyCountDownTimer1 tc;
		}
	}
	/**
	 * Writes the whole seconds remaining to the given TextView as zero-padded hours, minutes and
	 * seconds each second, and a fixed text when done. SECONDS holds 60 and MINUTES holds 3600,
	 * the seconds in one hour.
	 */
	class MyCountDownTimer1 extends CountDownTimer {    
		private TextView time;
    	private static final int SECONDS = 60;
    	private static final int MINUTES = 60 * 60;
    	private long first = 0;
    	private long twice = 0;
    	private long third = 0;
    	private long mtmp = 0;
    	private long mtmp2 = 0;
    	@SuppressLint("ResourceAsColor")
		public MyCountDownTimer1(long millisInFuture,long countDownInterval,TextView t) {    
            super(millisInFuture, countDownInterval);
            this.time = t;
        }
    	public void onFinish() {    
			time.setText("已开始抢购");
        }    
        public void setTextView(TextView t){
			this.time = t;
		}

		/**
		 * millisUntilFinished is truncated to whole seconds, so 89998 ms shows 00:01:29. Example:
		 * 3725 s gives hours 3725/3600 = 1, remainder 125, minutes 2, seconds 5, shown as
		 * "01:02:05". Hours are not capped at 24, so 100000 s shows "27:46:40".
		 */
		public void onTick(long millisUntilFinished) {
			
			first = millisUntilFinished / 1000;
			
			if (first < SECONDS) {
				time.setText("00:00:" + (first < 10 ? ("0" + first) : first) + "后开始");
			} else if (first < MINUTES) {
				twice = first % SECONDS;
				mtmp = (first / SECONDS);
				if (twice == 0) {
					time.setText("00:" + (mtmp < 10 ? ("0" + mtmp) : mtmp) + ":00" +"后开始");
				} else {
					time.setText("00:"
							+ (mtmp < 10 ? ("0" + mtmp) : mtmp)
							+ ":" + (twice < 10 ? ("0" + twice) : twice) +"后开始");
				}
			} else {
				twice = first % MINUTES;
				mtmp = first / MINUTES;
				if (twice == 0) {
					time.setText((mtmp < 10 ? ("0" + mtmp) : mtmp) + ":00:00"+"后开始");
				} else if (twice < SECONDS) {
					time.setText(((mtmp < 10 ? ("0" + mtmp) : mtmp))
							+ ":00:" + (twice < 10 ? ("0" + twice) : twice) + "后开始");
				} else {
					third = twice % SECONDS;
					mtmp2 = twice / SECONDS;
					if (third == 0) {
						time.setText((mtmp < 10 ? ("0" + mtmp) : mtmp)
								+ ":"
								+ (mtmp2 < 10 ? ("0" + mtmp2) : mtmp2)
								+ ":" + "00"+"后开始");
					} else {
						time.setText((mtmp < 10 ? ("0" + mtmp) : mtmp)
								+ ":"
								+ (mtmp2 < 10 ? ("0" + mtmp2) : mtmp2)
								+ ":" + (third < 10 ? ("0" + third) : third) +"后开始");
					}
				}
			}

		}    
    }
}
