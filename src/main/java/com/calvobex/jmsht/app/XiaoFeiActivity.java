/*
 * Shows a paged list of point-deduction records fetched from a server endpoint, each with an
 * amount, order number and date. Every load goes through setData: the first load, a
 * pull-to-refresh and a footer tap. setData posts a request to a thread pool, parses the JSON
 * array and edits the shared row list on the main thread. It then sends "ok" or "no" to a per-call
 * handler, which updates the empty text, the no-network panel, the progress dialog and the footer.
 * The page counter flag goes with every request, and the footer's label and clickability are reset
 * from the row count after each load.
 */
package com.calvobex.jmsht.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvobex.jmsht.AppException;
import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.MyApplication;
import com.calvobex.jmsht.exception.NoNetException;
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
 * Serves as the XListView's pull listener and as the footer's click handler; onLoadMore is empty,
 * so further pages come only from tapping the footer.
 */
public class XiaoFeiActivity extends Activity implements IXListViewListener,OnClickListener {
	/**
	 * Load kinds passed to setData; the kind decides which progress indicator is started and
	 * cleared and whether old rows are replaced.
	 */
	private static final int  TYPE_DIALOGREFRESH = 0;
	private static final int TYPE_CLICKTOREFRESH = 1;
	private static final int TYPE_PULLTOREFRESH = 2;
	private XListView exchangeList;
	private TextView text;
	private Handler mHandler;
	/**
	 * list is the single row store; the adapter keeps this same reference, so rows added here
	 * appear after notifyDataSetChanged, and it is only edited on the main thread.
	 */
	private ArrayList<Map<String, Object>> list,list1;
	private MyListAdapters adapter;
	private String sigen;
	private JSONArray jsonArray;
	private HashMap<String, String> map;
	private HashMap<String, Object> map1;
	private ProgressDialog dialog;
	private ExecutorService fixedThreadPool;
	/**
	 * Page number sent as the "flag" parameter, starting at 1; a footer tap raises it before the
	 * request, a failed footer load lowers it again, and pull-to-refresh resets it to 1.
	 */
	private int flag = 1;
	protected static final String TAG = "消费明细";
	private RelativeLayout mClickRefresh;
	private View mNoNet;
	private TextView mClickTV;
	private ImageView mClickIV;
	private Animation anim;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);				
		setContentView(R.layout.activity_xiaofei);
		// Installs the app's exception handler as the default for every thread in the process,
		// pool threads included.
		Thread.setDefaultUncaughtExceptionHandler(AppException.getAppExceptionHandler());
		AppManager.getAppManager().addActivity(this);		
		// All requests run on this pool; onDestroy and the dialog's back key shut it down.
		fixedThreadPool = Executors.newFixedThreadPool(12);
		sigen = Constant.sigen;
		initView();
		setData(TYPE_DIALOGREFRESH);
	}
	@Override
	protected void onDestroy() {
		fixedThreadPool.shutdown();
		super.onDestroy();
	}
	private void initView() {
		anim = AnimationUtils.loadAnimation(this, R.anim.rotate800);
		mClickRefresh = (RelativeLayout) findViewById(R.id.click_view);
		mClickTV = (TextView) findViewById(R.id.click_tv);
		mClickIV = (ImageView) findViewById(R.id.click_iv);
		this.mClickRefresh.setOnClickListener(this);
		LinearInterpolator lin = new LinearInterpolator();
		// Linear interpolation keeps the footer icon spinning at a steady rate.
		anim.setInterpolator(lin);
		text = (TextView) findViewById(R.id.text);
		exchangeList = (XListView) findViewById(R.id.exchangeList);
		exchangeList.setPullLoadEnable(true);
		exchangeList.setPullRefreshEnable(true);
		exchangeList.setXListViewListener(this);
		list = new ArrayList<Map<String, Object>>();
		adapter = new MyListAdapters(XiaoFeiActivity.this, list);
		exchangeList.setAdapter(adapter);
		mNoNet = findViewById(R.id.nonet);
		// The retry button on the no-network panel reloads only when the network check passes;
		// otherwise the tap does nothing.
		findViewById(R.id.load_again).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (MyApplication.getInstance().checkNetworkState()) {
					exchangeList.setVisibility(View.VISIBLE);
					mNoNet.setVisibility(View.GONE);
					setData(TYPE_DIALOGREFRESH);
				}
			}
		});
	}
	/**
	 * Loads page flag once. The handler is created here on the main thread, so its messages run on
	 * the main looper after the list edits that the worker queued there earlier with
	 * runOnUiThread.
	 */
	private void setData(final int type) {
		final Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				String s = (String) msg.obj;
				if ("ok".equals(s)) {			
					if (list.size() == 0) {
						text.setVisibility(View.VISIBLE);
						exchangeList.setVisibility(View.GONE);
					} else {						
						text.setVisibility(View.GONE);
						exchangeList.setVisibility(View.VISIBLE);
						adapter.notifyDataSetChanged();
					}
					// Attached again on each success; when scrolling stops with the last row
					// visible the footer is shown, otherwise it is hidden.
					exchangeList.setOnScrollListener(new OnScrollListener() {
						@Override
						public void onScrollStateChanged(AbsListView view,
								int scrollState) {
							switch (scrollState) {
							case AbsListView.OnScrollListener.SCROLL_STATE_IDLE://闲置状态
								if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
									mClickRefresh.setVisibility(View.VISIBLE);
								} else {
									mClickRefresh.setVisibility(View.GONE);
								}
								break;
							case AbsListView.OnScrollListener.SCROLL_STATE_FLING://快速滚动
								break;
							case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL://用户手指滑动状态
								break;
							}
						}
						@Override
						public void onScroll(AbsListView view, int firstVisibleItem,
								int visibleItemCount, int totalItemCount) {
						}
					});
					if (type == TYPE_DIALOGREFRESH) {
						dialog.dismiss();
					} else if (type == TYPE_PULLTOREFRESH) {
						exchangeList.stopRefresh();
					} else if (type == TYPE_CLICKTOREFRESH){
						mClickRefresh.setVisibility(View.INVISIBLE);
					}
					// resetClickMore runs before the size check, so a list under three rows ends
					// with the footer invisible, including an empty one even though 0 % 12 is 0.
					resetClickMore();
					if(list.size() < 3){
						mClickRefresh.setVisibility(View.INVISIBLE);
					}
				} else if ("no".equals(s)) {
					// Only the first load switches to the full no-network panel; refreshes keep
					// the current rows and just show a toast.
					if (type == TYPE_DIALOGREFRESH) {
						exchangeList.setVisibility(View.GONE);
						text.setVisibility(View.GONE);
						mClickRefresh.setVisibility(View.GONE);
						mNoNet.setVisibility(View.VISIBLE);
						dialog.dismiss();
					} else if (type == TYPE_PULLTOREFRESH) {
						exchangeList.stopRefresh();
						ToastUtil.showToast(getApplicationContext(), "网络请求失败，请检查您的网络设置");
					} else if(type == TYPE_CLICKTOREFRESH){
						// Undoes the increment from onClick so the next footer tap asks for the
						// same page again.
						flag--;
						ToastUtil.showToast(getApplicationContext(), "网络请求失败，请检查您的网络设置");
					}
					resetClickMore();
				}
			}
		};
		// A fresh dialog is made for each dialog-type load because the handler dismisses it;
		// pressing back shuts down the pool and finishes the activity through AppManager.
		if (type == TYPE_DIALOGREFRESH) {
			dialog = new AqProgressDialog(XiaoFeiActivity.this);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
							&& event.getRepeatCount() == 0) {
						fixedThreadPool.shutdown();
						AppManager.getAppManager().finishActivity();
						dialog.dismiss();
					}
					// Returning false leaves the key event to the dialog's default handling too.
					return false;
				}
			});
			dialog.show();
		} else if(type == TYPE_CLICKTOREFRESH){
			//列表加载到底部，点击加载更多调用
			clickViewRunAnim();
		}
		// The body runs off the main thread, so it reaches the list and views only through posted
		// runnables and the handler.
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					String result = Net
							.getJson(
									Constant.newgetUserIntegralDeductionList_url,
									"sigen", Constant.sigen, "flag",flag+"");
					Log.i("我的积分数据:", result);
					/**将json串前后的[ ]去掉*/
					result = result.substring(1, result.length() - 1);
					JSONObject jsonObject = new JSONObject(result);
					JSONArray jsonArray = jsonObject.getJSONArray("integraldeductionlist");
					Log.i("列表长度", jsonArray.length() + "");
					// An empty page still reports "ok". A pull refresh then empties the list,
					// while other loads leave the rows already shown.
					if (jsonArray.length() > 0) {
						// Rows are built in a local list so the worker never touches the shared
						// one; getString throws if any record lacks one of the three keys, and the
						// whole page then reports "no".
						List<Map<String, Object>> reqList = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < jsonArray.length(); i++) {
							HashMap<String, Object> map1 = new HashMap<String, Object>();
							JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
							map1.put("integral", jsonObject2.getString("integral"));
							map1.put("ordernumber", jsonObject2.getString("ordernumber"));
							map1.put("sysdate", jsonObject2.getString("sysdate"));
							reqList.add(map1);
						}
						runOnUiThread(new Runnable() {// 在主线程改列表，再由 handler 刷新
							@Override
							public void run() {
								// First and pull loads replace the rows, while a footer load
								// appends: 12 shown plus 12 received gives 24.
								if (type == TYPE_DIALOGREFRESH || type == TYPE_PULLTOREFRESH) {
									list.clear();
								}
								list.addAll(reqList);
							}
						});
					} else if (type == TYPE_PULLTOREFRESH) {
						runOnUiThread(new Runnable() {// 在主线程改列表，再由 handler 刷新
							@Override
							public void run() {
								list.clear();
								adapter.notifyDataSetChanged();
							}
						});
					}
					// Queued after the list runnables, so the handler sees the updated size.
					Message msg = new Message();
					msg.obj = "ok";
					handler.sendMessage(msg);
				} catch (NoNetException e) {
					e.printStackTrace();
					// The 800 ms pause delays the failure report, keeping the indicator on screen
					// that long.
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
	 * Binds each row map to the integraluse_item layout; values are turned into text by string
	 * concatenation, so a missing key would display "null".
	 */
	class MyListAdapters extends BaseAdapter {
		private ArrayList<Map<String, Object>> list;
		private Context context;
		private LayoutInflater inflater;
		public MyListAdapters(Context applicationContext,
				ArrayList<Map<String, Object>> list) {
			this.context = applicationContext;
			this.list = list;
			inflater = LayoutInflater.from(XiaoFeiActivity.this);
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
			// Reuses a recycled row view and its tagged holder instead of looking the three
			// TextViews up again.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.integraluse_item, null);
				holder = new ViewHolder();
				holder.useTime = (TextView) convertView.findViewById(R.id.time);
				// payMoney holds the order number, not an amount.
				holder.payMoney = (TextView) convertView.findViewById(R.id.ordernum);
				holder.useIntegra = (TextView) convertView.findViewById(R.id.integral);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.useTime.setText(list.get(position).get("sysdate") + "");
			holder.payMoney.setText(list.get(position).get("ordernumber") + "");
			holder.useIntegra.setText(list.get(position).get("integral") + "");
			return convertView;
		}
		private class ViewHolder {
			TextView useTime, payMoney, useIntegra;
		}
	}
	@Override
	public void onRefresh() {
		// Restarts paging from the first page; the pull load then replaces all rows.
		flag = 1;
		setData(TYPE_PULLTOREFRESH);
	}

	@Override
	public void onLoadMore() {
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.click_view:
			// Stays unclickable until resetClickMore runs, so a second tap cannot start an
			// overlapping page request.
			mClickRefresh.setClickable(false);
			flag++;
			setData(TYPE_CLICKTOREFRESH);
			break;
		default:
			break;
		}
	}
	/**
	 * Puts the footer in its final state: unclickable, grey label, icon hidden and stopped.
	 */
	private void refreshNoneData()
    {
		mClickRefresh.setClickable(false);
		mClickTV.setText("暂无更多数据");
		mClickTV.setTextColor(getResources().getColor(R.color.text_dg));
		mClickIV.setVisibility(View.INVISIBLE);
		mClickIV.clearAnimation();
    }
	
	@SuppressLint("ResourceAsColor")
	private void clickViewRunAnim(){
			mClickRefresh.setVisibility(View.VISIBLE);
			mClickTV.setText("玩命加载中...");
			mClickTV.setTextColor(getResources().getColor(R.color.text_dg));
			if(anim != null){
				mClickIV.startAnimation(anim);
			}

	}
	
	@SuppressLint("ResourceAsColor")
	private void resetClickMore(){
		// Treats 12 as the page size: 24 rows leaves the footer clickable, while 17 means the last
		// page was short and the footer is disabled. A final page of exactly 12 keeps it
		// clickable; the next tap returns an empty page, the count stays a multiple of 12, and the
		// footer stays clickable.
		if(list.size()%12 == 0){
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
