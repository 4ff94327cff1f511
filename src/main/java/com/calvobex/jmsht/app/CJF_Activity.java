/*
 * Shows a screen of goods bought with points alone, loaded from one JSON request and laid out in a
 * grid inside the header of a pull-to-refresh list. Each load runs on a five-thread pool, turns
 * the goods into string maps, and reports one of three result strings to a main-thread handler.
 * That handler picks the visible state (grid, empty text or no-network panel) and ends whichever
 * loading indicator that load started. A countdown built from the server's end and current times
 * triggers a new load when it runs out, and the header's two links open other screens.
 */
package com.calvobex.jmsht.app;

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
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
 * 纯积分商品
 */
public class CJF_Activity extends Activity implements XListView.IXListViewListener,
		View.OnClickListener {
	private JSONArray jsonArray;
	private HashMap<String, Object> map1;

	/**
	 * The load type picks the loading indicator: a modal dialog for this type, or the list's own
	 * pull header for the pull type. The handler must end the matching one.
	 */
	private static final int TYPE_DIALOGREFRESH = 0; // 正常刷新
	private static final int TYPE_PULLTOREFRESH = 2; // 下拉刷新
	protected static final String TAG = "纯积分商品";

	private LayoutInflater inflater;
	/**
	 * The grid adapter keeps this same list object, so a load refills it in place and calls
	 * notifyDataSetChanged; assigning a new list would leave the grid showing the old rows.
	 */
	private ArrayList<Map<String, Object>> list, list0 = new ArrayList<Map<String, Object>>();

	private MyGridViewAdapter1 adapter;
	private MyGridViewAdapter0 adapter0;

	/**
	 * Created only for dialog loads, so the handler dismisses it only on that path.
	 */
	private ProgressDialog dialog;
	/**
	 * Every load shares this pool; it is shut down in onDestroy, or earlier by Back while the
	 * dialog shows.
	 */
	private ExecutorService fixedThreadPool;
	private TextView text;// 无数据提示


	private XListView mListView;
	private View titileView;
	private MyGridView gridView;
	/**
	 * Written by the worker thread before it posts "ok", then read by the handler to size the
	 * countdown, so server time is used rather than the device clock.
	 */
	private String endTime;
	/**
	 * At most one countdown runs: each successful load cancels the previous one before starting
	 * another.
	 */
	private DefaultCountDownTimer mc;
	private TextView mHour;
	private TextView mMin;
	private TextView mSec;
	private View mLL;
	private String currentTime;
	private String startTime;
	private View mNoNet;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_cjf);
		// Replaces the process-wide default, so uncaught exceptions on any thread, pool threads
		// included, go to this handler.
		Thread.setDefaultUncaughtExceptionHandler(AppException
				.getAppExceptionHandler());
		// 将此Activity存放到栈中
		AppManager.getAppManager().addActivity(this);
		// 初始化其他数据
		fixedThreadPool = Executors.newFixedThreadPool(5);
		inflater = LayoutInflater.from(this);
		// Inflated before initView because initView looks up the grid inside this view and adds it
		// as the list header.
		titileView = inflater.inflate(R.layout.cjf_item, null);
		initView();
		setData(TYPE_DIALOGREFRESH);
	}

	private void initView() {
		text = (TextView) findViewById(R.id.text);
		mListView = (XListView) findViewById(R.id.list);
		// Only pulling down is enabled, which is why onLoadMore has nothing to do.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(this);
		list = new ArrayList<Map<String, Object>>();
		adapter0 = new MyGridViewAdapter0(CJF_Activity.this, list0);
		mListView.setAdapter(adapter0);

		gridView = (MyGridView) titileView.findViewById(R.id.gridView1);
		adapter = new MyGridViewAdapter1(CJF_Activity.this, list);
		gridView.setAdapter(adapter);
		mListView.addHeaderView(titileView);
		titileView.findViewById(R.id.more).setOnClickListener(this);
		titileView.findViewById(R.id.lookmore).setOnClickListener(this);
		mHour = (TextView) findViewById(R.id.hour);
		mMin = (TextView) findViewById(R.id.min);
		mSec = (TextView) findViewById(R.id.sec);
		mLL = findViewById(R.id.cjfll);
		// Kept hidden until the first reply of any kind, when the handler makes it visible.
		mLL.setVisibility(View.GONE);
		mNoNet = findViewById(R.id.nonet);
		findViewById(R.id.load_again).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The retry button does nothing while the network check fails; otherwise it brings
				// the list back and starts a dialog load.
				if(MyApplication.getInstance().checkNetworkState()){
					mListView.setVisibility(View.VISIBLE);
					mNoNet.setVisibility(View.GONE);
					setData(TYPE_DIALOGREFRESH);
				}
			}
		});
	}

	// 给网格加载数据
	private void setData(final int type) {
		// Built on the thread that calls setData. It acts on "ok", "no" and "none" and ignores any
		// other object.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				String result = (String) msg.obj;
				mLL.setVisibility(View.VISIBLE);
				if ("ok".equals(result)) {
					if (list.size() == 0) {
						text.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					}else{
						text.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
						adapter.notifyDataSetChanged();
						try {
							//（结束时间-当前时间）
							if(mc!=null){
								mc.cancel();
							}
							// Example: end 12:30:00 and current 12:00:00 give diff = 1,800,000 ms,
							// so the timer ticks each second for 30 minutes and then reloads
							// unless the activity is finishing.
							SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							Date d1 = df.parse(endTime);
							Date d2 = df.parse(currentTime);
							long diff = d1.getTime() - d2.getTime();
							mc = new DefaultCountDownTimer(diff, 1000, new DefaultCountDownTimer.Finish(){
									@Override
									public void onFinish() {
										if(!isFinishing()){
											setData(TYPE_DIALOGREFRESH);
										}
									}});
							mc.setTextView(mHour, mMin, mSec);
							mc.start();
						} catch (Exception e) {
						}
					}
					if (type == TYPE_DIALOGREFRESH) {
						dialog.dismiss();
					} else if (type == TYPE_PULLTOREFRESH) {
						mListView.stopRefresh();
					}
				} else if ("no".equals(result)) {
					if (type == TYPE_DIALOGREFRESH) {
						mListView.setVisibility(View.GONE);
						text.setVisibility(View.GONE);
						mNoNet.setVisibility(View.VISIBLE);
						dialog.dismiss();
					} else if (type == TYPE_PULLTOREFRESH) {
						mListView.stopRefresh();
						ToastUtil.showToast(getApplicationContext(), "网络请求失败，请检查您的网络设置");
					}
				} else {
					// An empty goods array clears any rows kept from an earlier load before
					// showing the empty-data text.
					if ("none".equals(result)) {
						list.clear();
						adapter.notifyDataSetChanged();
						text.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
						if (type == TYPE_DIALOGREFRESH) {
							dialog.dismiss();
						} else if (type == TYPE_PULLTOREFRESH) {
							mListView.stopRefresh();
						}
						ToastUtil.showToast(getApplicationContext(), "暂无更多数据");
					}
				}
			}
		};
		// Back with no repeat shuts the pool and finishes this activity. The listener returns
		// false, so the key is not marked as consumed.
		if (type == TYPE_DIALOGREFRESH) {
			dialog = new AqProgressDialog(CJF_Activity.this);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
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
		}
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Net.getJson signals no connection with NoNetException, caught on its own
					// below.
					String	result = Net.getJson(Constant.getCJF);
					// Strips the first and last character, so the body must come wrapped in one
					// extra character at each end. A reply shorter than two characters throws and
					// lands in the general catch, which posts the failure message.
					result =result.substring(1,result.length()-1);//去掉首尾字符
					Log.i("纯积分数据:", result);
					// end_time, start_time and current_time_stamp are required: getString throws
					// on a missing key, and the general catch reports it as "no".
					JSONObject jsonObject = new JSONObject(result);
					endTime = jsonObject.getString("end_time");
					startTime = jsonObject.getString("start_time");
					currentTime = jsonObject.getString("current_time_stamp");
					JSONArray jsonArray = jsonObject.getJSONArray("integralGoodsList");
					if (jsonArray.length() > 0) {
						List<Map<String, Object>> reqList = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < jsonArray.length(); i++) {
							// Every field is stored as a string. A goods object missing any one of
							// these keys fails the whole load, not just that item.
							HashMap<String, Object> map1 = new HashMap<String, Object>();
							JSONObject goodsObject = (JSONObject) jsonArray
									.opt(i);
							map1.put("id", goodsObject.getString("id"));
							map1.put("pay_integer",
									goodsObject.getString("pay_integer"));
							map1.put("pay_maney",
									goodsObject.getString("pay_maney"));
							map1.put("mid", goodsObject.getString("mid"));
							map1.put("name", goodsObject.getString("name"));
							map1.put("scopeimg", goodsObject.getString("scopeimg"));
							map1.put("good_type",goodsObject.getString("good_type"));
							map1.put("amount", goodsObject.getString("amount"));
							map1.put("status", goodsObject.getString("status"));
							map1.put("is_attribute",goodsObject.getString("is_attribute"));
							reqList.add(map1);
						}
						// Posted before sendMessage. When setData ran on the main thread, both
						// land on its queue in this order, so the list is refilled before the
						// handler checks its size.
						runOnUiThread(new Runnable() {// 在主线程改列表，再由 handler 刷新
							@Override
							public void run() {
								list.clear();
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
				} catch (NoNetException e) {
					e.printStackTrace();
					// The no-network reply is posted 800 ms after the exception.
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
		// A pull reuses the same load. Its type makes the handler stop the pull header instead of
		// dismissing a dialog, and shows a toast on failure.
		setData(TYPE_PULLTOREFRESH);
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops a timer that could still call setData after the screen is gone. The
		// pool shutdown keeps any further load from starting.
		if (mc != null) {
			mc.cancel();
		}
		fixedThreadPool.shutdown();
	}

	/**
	 * Every row inflates the same layout and binds no data, so rows differ only by position.
	 */
	class MyGridViewAdapter0 extends BaseAdapter {
		private Context context;
		private LayoutInflater layoutInflater;
		private ArrayList<Map<String, Object>> list;
		private AsyncLoader loader;

		public MyGridViewAdapter0(Context context,
				ArrayList<Map<String, Object>> list) {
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.merchandise_item1, null);
				viewHolder = new ViewHolder();
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			return convertView;
		}

		private class ViewHolder {
		}

	}

	class MyGridViewAdapter1 extends BaseAdapter {
		private Context context;
		private LayoutInflater layoutInflater;
		private ArrayList<Map<String, Object>> list;
		private AsyncLoader loader;

		public MyGridViewAdapter1(Context context,
				ArrayList<Map<String, Object>> list) {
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
		 * The listener is set again on each bind because views are recycled; it captures this
		 * call's position, so a tap opens the detail screen with the id at that position.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.cjfcjf_item, null);
				viewHolder = new ViewHolder();
				viewHolder.iv = (ImageView) convertView.findViewById(R.id.iv);
				viewHolder.content = (TextView) convertView.findViewById(R.id.content);
				viewHolder.person = (TextView) convertView.findViewById(R.id.person);
				viewHolder.price = (TextView) convertView.findViewById(R.id.price);
				viewHolder.cgl = (ImageView) convertView.findViewById(R.id.qgl);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent();
					i.setClass(CJF_Activity.this,
							CommodityDetailActivity.class);
					i.putExtra("id", "" + list.get(position).get("id"));
					startActivity(i);
				}
			});

			loader.displayImage((String) list.get(position).get("scopeimg"),
					viewHolder.iv);
			viewHolder.content.setText("" + list.get(position).get("name"));
			viewHolder.person.setText(list.get(position).get("amount") + "人付款");
			// The price stays "0.00" when the value is empty, null or the text "null". Otherwise
			// it is parsed as a double, so non-numeric text throws. Example: "150" shows
			// "150.00积分".
			String pay_integer_str = "0.00";
			if (!"".equals("" + list.get(position).get("pay_integer"))
					&& list.get(position).get("pay_integer") != null
					&& !"null".equals("" + list.get(position).get("pay_integer"))) {
				double pay_integer = Double.parseDouble(""
						+ list.get(position).get("pay_integer"));
				pay_integer_str = String.format("%.2f", pay_integer);
			}
			viewHolder.price.setText("" + pay_integer_str+"积分");
			// The overlay image is shown only for status "6". It is set for every status because a
			// recycled view may still show it from an earlier row.
			if("6".equals(list.get(position).get("status"))){
				viewHolder.cgl.setVisibility(View.VISIBLE);
			}else{
				viewHolder.cgl.setVisibility(View.GONE);
			}
			return convertView;
		}

		private class ViewHolder {
			ImageView iv,cgl;
			TextView price, person, content;
		}

	}

	/**
	 * Handles only the two header links set in initView. Each starts its own screen, and any other
	 * id falls through.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more:// 限时抢购
			startActivity(new Intent(CJF_Activity.this, MoreCJFSPActivity.class));
			break;
		case R.id.lookmore:// 即将开抢
			startActivity(new Intent(CJF_Activity.this, MoreCJFSPActivity1.class));
			break;
		}
	}

}
