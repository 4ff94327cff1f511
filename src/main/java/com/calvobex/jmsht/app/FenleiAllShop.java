/*
 * Shows every item of one category in a pull-to-refresh list, loading pages from the server on a
 * pool thread and rendering rows through an inner adapter. onCreate reads the "id" and "name"
 * extras, builds the views in initview and starts a dialog-backed load through setGridView1. That
 * method fetches and parses a page, changes list1 on the main thread, then tells a main-thread
 * Handler "ok", "no" or "none" so it can stop the matching indicator and reset the footer. The two
 * sort tabs and the footer change the shared type and page fields before reloading. Two countdown
 * timer classes format remaining time as HH:MM:SS text.
 */
package com.calvobex.jmsht.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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

//分类下全部商品列表
public class FenleiAllShop extends Activity implements OnClickListener, IXListViewListener {
	protected static final String TAG = "交易成功";
	/**
	 * 全局等待对话框
	 */
	private AqProgressDialog dialog = null;
	/**
	 * Left tab arrow images; tv11 and tv12 are the left and right tab labels, and the active tab's
	 * label is drawn red.
	 */
	private ImageView iv1;
	private ImageView iv2;
	private TextView tv11;
	private TextView tv12;
	
	private ImageView iv3;
	private ImageView iv4;
	private LinearLayout leftbutton;
	private LinearLayout rightbutton;
	private Button back;
	private XListView listview;
	private String id;
	private String name;
	private TextView top_content;
	/**
	 * Backing rows for the list; adapter1 holds this same list object, so changing it and calling
	 * notifyDataSetChanged redraws the rows.
	 */
	private ArrayList<Map<String, Object>> list1;
	private MyGridViewAdapter1 adapter1;
	private JSONArray jsonArray;
	/**
	 * Sort code sent with each request: "1" or "2" from the left tab, "3" or "4" from the right
	 * tab.
	 */
	private String type = "1";
	/**
	 * Page counters sent together with currentPageNo; the footer click raises both, and
	 * copyPage/copyCPN keep the previous values so a failed click load can roll back.
	 */
	private int page = 0;
	private int copyPage = 0;
	private int currentPageNo = 1;//当前页码
	private int copyCPN = 1;
	private int j = 0;
	
	private ExecutorService fixedThreadPool;
	
	/**
	 * Toggle states of the left (x) and right (y) tabs; each one picks which sort code the next
	 * click on that tab sends.
	 */
	private int x=0;
	private int y=0;
	private MyGridViewAdapter1 adapter;
	
	/**
	 * Load kinds passed to setGridView1; each one decides which indicator starts before the
	 * request and how the Handler ends it.
	 */
	private static final int TYPE_DIALOGREFRESH = 0;
	private static final int TYPE_CLICKTOREFRESH = 1;
	private static final int TYPE_PULLTOREFRESH = 2;
	
	private RelativeLayout mClickRefresh;
	private TextView mClickTV;
	private ImageView mClickIV;
	private View mNoNet;
	private Animation anim;
	/**
	 * Which tab was clicked last: 0 for left, 1 for right; read by onRefresh.
	 */
	private int z = 0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the framework throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fenleiallshop);
		MyApplication.getInstance().setTop(getApplicationContext());
		Thread.setDefaultUncaughtExceptionHandler(AppException.getAppExceptionHandler());
		// 添加Activity到堆栈
		AppManager.getAppManager().addActivity(FenleiAllShop.this);
		// Eight worker threads run the network loads; onDestroy shuts them down.
		fixedThreadPool = Executors.newFixedThreadPool(8);
		Intent i = getIntent();
		id = i.getStringExtra("id");
		name = i.getStringExtra("name");
		// initview must run first, because the load and its Handler use list1, adapter1, listview
		// and the footer views it creates.
		initview();
		setGridView1(TYPE_DIALOGREFRESH);
		// Starting state matches type "1": left tab active, and x = 0 so the first left click
		// switches to type "2".
		x=0;
		y=0;
		tv11.setTextColor(0xffff0000);
		tv12.setTextColor(0xff000000);
		iv1.setBackgroundResource(R.drawable.shang);
		iv2.setBackgroundResource(R.drawable.xia);
		iv3.setBackgroundResource(R.drawable.shang);
		iv4.setBackgroundResource(R.drawable.xiahei);
	}
	
	@Override
	protected void onDestroy() {
		fixedThreadPool.shutdownNow();
		super.onDestroy();
	}
	
	/**
	 * Starts one load of the current type and page, shows the indicator for freshType, and lets a
	 * Handler update the UI once the pool thread reports a result.
	 */
	private void setGridView1(final int freshType) {
		// Built on the main thread, so handleMessage runs there and may touch views.
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				final String s = (String) msg.obj;
				if ("ok".equals(s)) {
					adapter1.notifyDataSetChanged();
					// Set again on every successful load. When scrolling stops on the last row,
					// the footer is shown only if at least 5 rows are loaded (otherwise
					// INVISIBLE); away from the bottom it is GONE.
					listview.setOnScrollListener(new OnScrollListener() {
						
						@Override
						public void onScrollStateChanged(AbsListView view,
								int scrollState) {
							switch (scrollState) {
							case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// 当不滚动时
								if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
									if (list1.size() < 5) {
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
						public void onScroll(AbsListView view, int firstVisibleItem,
								int visibleItemCount, int totalItemCount) {
						}
					});
					// A dialog load replaces the rows, so the list jumps back to the top.
					if (freshType == TYPE_DIALOGREFRESH) {
						dialog.dismiss();
						listview.setSelection(0);
					} else if (freshType == TYPE_PULLTOREFRESH) {
						listview.stopRefresh();
					} else if (freshType == TYPE_CLICKTOREFRESH) {
						mClickRefresh.setVisibility(View.INVISIBLE);
					}
					resetClickMore();
				} else if ("no".equals(s)) {
					if (freshType == TYPE_DIALOGREFRESH) {
						mNoNet.setVisibility(View.VISIBLE);
						listview.setVisibility(View.GONE);
						dialog.dismiss();
					} else if (freshType == TYPE_PULLTOREFRESH) {
						listview.stopRefresh();
						ToastUtil.showToast(getApplicationContext(), "网络请求失败，请检查您的网络设置");
					} else if (freshType == TYPE_CLICKTOREFRESH) {
						// Restores the counters saved in onClick so a retry asks for the same page
						// again, e.g. page 1/currentPageNo 2 falls back to 0/1.
						page = copyPage;
						currentPageNo = copyCPN;
						ToastUtil.showToast(getApplicationContext(), "网络请求失败，请检查您的网络设置");
					}
					resetClickMore();
				} else if ("none".equals(s)) {
					if (freshType == TYPE_DIALOGREFRESH) {
						dialog.dismiss();
					} else {
						if (freshType == TYPE_PULLTOREFRESH) {
							listview.stopRefresh();
						}
						refreshNoneData();
						mClickRefresh.setVisibility(View.VISIBLE);
					}
				}
			}
			
		};
		// The indicator starts before the request is queued, so it shows while the pool thread
		// works.
		if (freshType == TYPE_DIALOGREFRESH) {
			dialog = new AqProgressDialog(FenleiAllShop.this);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		} else if (freshType == TYPE_CLICKTOREFRESH) {
			clickViewRunAnim();
		}
		
		fixedThreadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Sends the category id, sort type and both page counters as named parameters.
					String result = Net.getJson(Constant.getClassificationWhole,
							"classId", id, "type", type, "page", page + "",
							"currentPageNo", currentPageNo + "");
					// Drops the first and last characters so that the rest parses as a JSON
					// object; an empty or null response throws here and is reported as "no".
					result = result.substring(1, result.length() - 1);
					Log.i("更多纯积分商品", result);
					JSONObject jsonObject = new JSONObject(result);
					JSONArray jsonArray = jsonObject.getJSONArray("resultList");
					if (jsonArray.length() > 0) {
						List<Map<String, Object>> reqList = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < jsonArray.length(); i++) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
							
							// getString throws if a key is missing, so one bad row fails the whole
							// page as "no". The map key "end_time" takes the value of
							// "end_time_str", and "start_time" takes "start_time_str".
							map.put("scopeimg", jsonObject2.getString("scopeimg"));
							map.put("name", jsonObject2.getString("name"));
							map.put("amount", jsonObject2.getString("amount"));
							map.put("time_stamp", jsonObject2.getString("time_stamp"));
							map.put("pay_integer", jsonObject2.getString("pay_integer"));
							map.put("pay_maney", jsonObject2.getString("pay_maney"));
							map.put("end_time", jsonObject2.getString("end_time_str"));
							map.put("start_time", jsonObject2.getString("start_time_str"));
							map.put("good_type", jsonObject2.getString("good_type"));
							map.put("status", jsonObject2.getString("status"));
							map.put("id", jsonObject2.getString("id"));
							reqList.add(map);
						}
						// runOnUiThread is posted to the main queue before sendMessage, and both
						// go to the main looper in order, so the rows are in list1 before the "ok"
						// message is handled.
						runOnUiThread(new Runnable() {// 在主线程改列表，再由 handler 刷新
							@Override
							public void run() {
								// Pull and dialog loads replace the rows; click loads append the
								// next page.
								if (freshType == TYPE_PULLTOREFRESH || freshType == TYPE_DIALOGREFRESH) {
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
		case R.id.back:// 点击返回
			AppManager.getAppManager().finishActivity();
			break;
		
		// Left tab flips between type "2" (when x is 0) and type "1" (when x is 1), restarting at
		// the first page with a dialog load; z = 0 tells onRefresh the left tab was used last.
		case R.id.iv1: case R.id.iv2:
		case R.id.leftbutton:
			z=0;
			mClickRefresh.setVisibility(View.GONE);
			if (x == 1) {
				tv11.setTextColor(0xffff0000);
				tv12.setTextColor(0xff000000);
				iv3.setBackgroundResource(R.drawable.shang);
				iv1.setBackgroundResource(R.drawable.shang);
				iv4.setBackgroundResource(R.drawable.xiahei);
				iv2.setBackgroundResource(R.drawable.xia);
				type = "1";
				page = 0;
				currentPageNo = 1;
				setGridView1(TYPE_DIALOGREFRESH);
				x = 0;
			} else if (x == 0) {
				type = "2";
				page = 0;
				currentPageNo = 1;
				setGridView1(TYPE_DIALOGREFRESH);
				tv11.setTextColor(0xffff0000);
				tv12.setTextColor(0xff000000);
				iv1.setBackgroundResource(R.drawable.shanghong);
				iv2.setBackgroundResource(R.drawable.xiahei);
				iv3.setBackgroundResource(R.drawable.shang);
				iv4.setBackgroundResource(R.drawable.xiahei);
				x = 1;
			}
			break;
		
		// Right tab flips between type "3" (when y is 0) and type "4" (when y is 1), also
		// restarting at the first page.
		case R.id.iv3: case R.id.iv4:
		case R.id.rightbutton:
			z=1;
			mClickRefresh.setVisibility(View.GONE);
			
			if (y == 0) {
				
				type = "3";
				page = 0;
				currentPageNo = 1;
				tv11.setTextColor(0xff000000);
				tv12.setTextColor(0xffff0000);
				iv3.setBackgroundResource(R.drawable.shang);
				iv1.setBackgroundResource(R.drawable.shang);
				iv2.setBackgroundResource(R.drawable.xiahei);
				iv4.setBackgroundResource(R.drawable.xia);
				setGridView1(TYPE_DIALOGREFRESH);
				y = 1;
				
			} else if (y == 1) {
				type = "4";
				page = 0;
				currentPageNo = 1;
				tv11.setTextColor(0xff000000);
				tv12.setTextColor(0xffff0000);
				iv4.setBackgroundResource(R.drawable.xiahei);
				iv1.setBackgroundResource(R.drawable.shang);
				iv2.setBackgroundResource(R.drawable.xiahei);
				iv3.setBackgroundResource(R.drawable.shanghong);
				setGridView1(TYPE_DIALOGREFRESH);
				y = 0;
			}
			break;
		
		// Saves, then advances both counters, e.g. 0/1 becomes 1/2; the Handler restores the saved
		// pair if the request fails.
		case R.id.click_view:
			copyPage = page;
			copyCPN = currentPageNo;
			page++;
			currentPageNo++;
			setGridView1(TYPE_CLICKTOREFRESH);
			break;
		
		}
	}
	
	/**
	 * Finds the views, wires click listeners and connects list1 to the adapter; it must finish
	 * before any load starts.
	 */
	private void initview() {
		anim = AnimationUtils.loadAnimation(this, R.anim.rotate800);
		mClickRefresh = (RelativeLayout) findViewById(R.id.click_view);
		mClickTV = (TextView) findViewById(R.id.click_tv);
		mClickIV = (ImageView) findViewById(R.id.click_iv);
		mClickRefresh.setOnClickListener(this);
		LinearInterpolator lin = new LinearInterpolator();
		// A linear interpolator keeps the footer spinner rotating at a constant speed.
		anim.setInterpolator(lin);
		back = (Button) findViewById(R.id.back);
		findViewById(R.id.backrl).setOnClickListener(this);
		back.setOnClickListener(this);
		top_content = (TextView) findViewById(R.id.top_content);
		top_content.setText(name);
		listview = (XListView) findViewById(R.id.listview);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		listview.setXListViewListener(FenleiAllShop.this);
		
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
		leftbutton = (LinearLayout) findViewById(R.id.leftbutton);
		leftbutton.setOnClickListener(this);
		rightbutton = (LinearLayout) findViewById(R.id.rightbutton);
		rightbutton.setOnClickListener(this);
		list1 = new ArrayList<Map<String, Object>>();
		adapter1 = new MyGridViewAdapter1(FenleiAllShop.this, list1);
		listview.setAdapter(adapter1);
		mNoNet = findViewById(R.id.nonet);
		// The retry button reloads only when MyApplication reports a network connection; otherwise
		// the click does nothing and the no-network view stays.
		findViewById(R.id.load_again).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (MyApplication.getInstance().checkNetworkState()) {
					setGridView1(TYPE_DIALOGREFRESH);
					mNoNet.setVisibility(View.GONE);
					listview.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	/**
	 * Renders list1 rows; it holds the same list object as the activity, so it always reads the
	 * current rows.
	 */
	class MyGridViewAdapter1 extends BaseAdapter {
		
		private Context context;
		private LayoutInflater layoutInflater;
		private ArrayList<Map<String, Object>> list;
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
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.fenleiaashop_item, null);
				holder = new ViewHolder();
				holder.iv = (ImageView) convertView.findViewById(R.id.iv);
				holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
				holder.account = (TextView) convertView.findViewById(R.id.account);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(FenleiAllShop.this, CommodityDetailActivity.class);
					// Opens the detail screen with the row's id as a string extra.
					i.putExtra("id", list.get(position).get("id") + "");
					startActivity(i);
				}
			});
			loader.displayImage((String) list.get(position).get("scopeimg"),holder.iv);
			holder.tv_content.setText((CharSequence) list.get(position).get("name"));
			holder.account.setText(list.get(position).get("amount") + "人付款");
			// Prices are stored as strings and parsed here; a non-numeric value throws from
			// getView. Example: pay_maney "12.5" and pay_integer "300" show "￥12.50+300.00积分".
			double pay_maney = Double.parseDouble(list.get(position).get("pay_maney") + "");
			
			double pay_integer = Double.parseDouble(list.get(position).get("pay_integer") + "");
			
			String pay_integer1 = String.format("%.2f", pay_integer);
			
			String pay_maney1 = String.format("%.2f", pay_maney);
			holder.tv_price.setText("￥" + pay_maney1 + "+" + pay_integer1 + "积分");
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
	 * Shows the time left until a sale stops as HH:MM:SS followed by "后停止", and shows "已停止抢购" when
	 * it finishes. setTextView must be called before the timer starts, because every tick writes
	 * to that view.
	 */
	class MyCountDownTimer extends CountDownTimer {
		private static final int SECONDS = 60;
		private static final int MINUTES = 60 * SECONDS;
		private TextView time;
		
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
		
		@Override
		public void onTick(long millisUntilFinished) {
			// Whole seconds left, e.g. 3725000 ms gives 3725 s: hours 1, remainder 125, minutes 2,
			// seconds 5, shown as "01:02:05后停止".
			first = millisUntilFinished / 1000;
			if (first < 60) {
				time.setText("00:00:" + ((first < 10) ? ("0" + first) : first) + "后停止");
			} else if (first < 3600) {
				twice = first % 60;
				mtmp = first / 60;
				if (twice == 0) {
					time.setText("00:" + ((mtmp < 10) ? ("0" + mtmp) : mtmp) + ":00" + "后停止");
				} else {
					time.setText("00:" + ((mtmp < 10) ? ("0" + mtmp) : mtmp) + ":" + ((twice < 10) ? ("0" + twice) : twice) + "后停止");
				}
			} else {
				// The hour branch splits the leftover seconds into minutes and seconds; the twice
				// == 0 and twice < 60 cases print the same HH:MM:SS layout with zero minutes, e.g.
				// 3600 s shows "01:00:00".
				twice = first % 3600;
				mtmp = first / 3600;
				if (twice == 0) {
					time.setText(((mtmp < 10) ? ("0" + mtmp) : mtmp) + ":00:00" + "后停止");
				} else {
					if (twice < 60) {
						time.setText(((mtmp < 10) ? ("0" + mtmp)
								: mtmp)
								+ ":00:"
								+ ((twice < 10) ? ("0" + twice) : twice)
								+ "后停止");
						
					} else {
						third = twice % 60;
						mtmp2 = twice / 60;
						if (third == 0) {
							time.setText(((mtmp < 10) ? ("0" + mtmp)
									: mtmp)
									+ ":"
									+ ((mtmp2 < 10) ? ("0" + mtmp2)
											: mtmp2)
									+ ":00" + "后停止");
						} else {
							time.setText(((mtmp < 10) ? ("0" + mtmp)
									: mtmp)
									+ ":"
									+ ((mtmp2 < 10) ? ("0" + mtmp2)
											: mtmp2)
									+ ":" + ((third < 10) ? ("0" + third) : third) + "后停止");
						}
					}
					
				}
			}
			
		}
		
		public void setTextView(TextView time) {
			this.time = time;
		}
		
	}
	
	/**
	 * Same HH:MM:SS countdown as MyCountDownTimer, but for the time until a sale starts: ticks end
	 * in "后开始", and finishing shows "已开始抢购".
	 */
	class MyCountDownTimer1 extends CountDownTimer {
		private static final int SECONDS = 60;
		private static final int MINUTES = 60 * SECONDS;
		private TextView time;
		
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
		
		@Override
		public void onTick(long millisUntilFinished) {
			// Example: 600000 ms gives 600 s, which is under an hour with no spare seconds, so it
			// shows "00:10:00后开始"; 59000 ms shows "00:00:59后开始".
			first = millisUntilFinished / 1000;
			if (first < 60) {
				time.setText("00:00:" + ((first < 10) ? ("0" + first) : first) + "后开始");
			} else if (first < 3600) {
				twice = first % 60;
				mtmp = first / 60;
				if (twice == 0) {
					time.setText("00:" + ((mtmp < 10) ? ("0" + mtmp) : mtmp) + ":00" + "后开始");
				} else {
					time.setText("00:" + ((mtmp < 10) ? ("0" + mtmp) : mtmp) + ":" + ((twice < 10) ? ("0" + twice) : twice) + "后开始");
				}
			} else {
				twice = first % 3600;
				mtmp = first / 3600;
				if (twice == 0) {
					time.setText(((mtmp < 10) ? ("0" + mtmp) : mtmp) + ":00:00" + "后开始");
				} else {
					if (twice < 60) {
						time.setText(((mtmp < 10) ? ("0" + mtmp)
								: mtmp)
								+ ":00:"
								+ ((twice < 10) ? ("0" + twice) : twice)
								+ "后开始");
						
					} else {
						third = twice % 60;
						mtmp2 = twice / 60;
						if (third == 0) {
							time.setText(((mtmp < 10) ? ("0" + mtmp)
									: mtmp)
									+ ":"
									+ ((mtmp2 < 10) ? ("0" + mtmp2)
											: mtmp2)
									+ ":00" + "后开始");
						} else {
							time.setText(((mtmp < 10) ? ("0" + mtmp)
									: mtmp)
									+ ":"
									+ ((mtmp2 < 10) ? ("0" + mtmp2)
											: mtmp2)
									+ ":" + ((third < 10) ? ("0" + third) : third) + "后开始");
						}
					}
					
				}
			}
			
		}
		
		public void setTextView(TextView time) {
			this.time = time;
		}
		
	}
	@Override
	public void onLoadMore() {
		
	}
	
	/*
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Pull-to-refresh always restarts at the first page. Every branch below makes the same
		// call, because the tab clicks have already set type.
		page = 0;
		currentPageNo = 1;
		if (z ==0) {
			if (x == 1) {
				setGridView1(TYPE_PULLTOREFRESH);
				
			} else if (x == 0) {
				setGridView1(TYPE_PULLTOREFRESH);
			}
		} else if (z ==1) {
			if (y == 0) {
				setGridView1(TYPE_PULLTOREFRESH);
			} else if (y == 1) {
				setGridView1(TYPE_PULLTOREFRESH);
			}
		}
	}
	
	/**
	 * Puts the footer in its no-more-data state: clicks disabled, spinner hidden and stopped.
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
	
	/**
	 * Resets the footer after a load. Any count that is a multiple of 12, including 0 and 24,
	 * enables clicking; 17 rows shows the no-more-data text.
	 */
	@SuppressLint("ResourceAsColor")
	private void resetClickMore() {
		// 列表条数为12的整数倍时认为还有更多数据
		if (list1.size() % 12 == 0) {
			mClickRefresh.setClickable(true);
			mClickTV.setText("点击加载更多");
			mClickTV.setTextColor(getResources().getColor(R.color.text_lb));
		} else {
			mClickRefresh.setClickable(false);
			mClickTV.setText("暂无更多数据");
			mClickTV.setTextColor(getResources().getColor(R.color.text_dg));
		}
		// The spinner is hidden and stopped in both cases, ending the animation started by
		// clickViewRunAnim.
		mClickIV.setVisibility(View.INVISIBLE);
		mClickIV.clearAnimation();
	}
}
