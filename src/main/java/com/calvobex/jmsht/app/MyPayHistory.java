/*
 * Lists payment records fetched page by page, loaded in one of three ways: a progress dialog for
 * the first load and for retries, a footer view that fetches the next page when tapped, and
 * pull-to-refresh. getData runs each request on a three-thread pool, parses the JSON into string
 * maps, adds them to the shared list on the main thread, and posts "ok" or "no" to a Handler that
 * updates the views for that load type. Paging state lives in page and currentPageNo; copyPage and
 * copyCPN keep the previous values so a failed load-more can roll back. Page size 12 is assumed by
 * both the footer click and resetClickMore.
 */
package com.calvobex.jmsht.app;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.Button;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 赏客金余额支付记录
 */
public class MyPayHistory extends Activity implements View.OnClickListener,
		XListView.IXListViewListener {

	private TextView tv_none;
	private XListView listView;
	private MyListViewAdapter adapter;
	private ArrayList<Map<String, Object>> list;
	private JiuKJBYActivity.MyGridViewAdapter0 adapter0;
	private HashMap<String, Object> map1;
	private HashMap<String, Object> map2;
	private ArrayList<Map<String, Object>> list1;
	private AqProgressDialog dialog = null;
	private int pages = 1;
	private Button back;
	private String sigen;
	private Intent intent;
	private ExecutorService fixedThreadPool;

	private Handler mHandler;
	private View mNoNet;

	private RelativeLayout mClickRefresh;
	private TextView mClickTV;
	private ImageView mClickIV;
	/**
	 * 加载新布局
	 */
	private LayoutInflater inflater;
	/**
	 * 新布局，放置加载更多控件
	 */
	private View footView;
	/**
	 * 动画，控制加载更多控件转动
	 */
	private Animation anim;
	
	private ArrayList<Map<String, Object>> list0 = new ArrayList<Map<String, Object>>();
	/**
	 * Offset sent with each request, which moves in step with currentPageNo: the third page is
	 * page 24 with currentPageNo 3.
	 */
	private int page = 0;

	/**
	 * 点击加载更多，数据请求失败时进行数量还原
	 */
	private int copyPage = 0;
	/**
	 * 默认获取第一界面数据
	 */
	private int currentPageNo = 1;
	/**
	 * 点击加载更多，数据请求失败时进行页面还原
	 */
	private int copyCPN = 1;

	/**
	 * Load types passed through getData into its handler. They decide whether a dialog is shown,
	 * whether the list is cleared first, and how a failure is undone and reported.
	 */
	private static final int TYPE_DIALOGREFRESH = 0;
	private static final int TYPE_CLICKTOREFRESH = 1;
	private static final int TYPE_PULLTOREFRESH = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mypayhistory);MyApplication.getInstance().setTop(getApplicationContext());
		
		Thread.setDefaultUncaughtExceptionHandler(AppException.getAppExceptionHandler());
		AppManager.getAppManager().addActivity(this);
		try {
			fixedThreadPool = Executors.newFixedThreadPool(3);
			sigen = Constant.sigen;
			inflater = LayoutInflater.from(this);
			// The footer must be inflated before initview, which looks up the footer's child views
			// inside it.
			footView = inflater.inflate(R.layout.merchantdetail_footview, null);
			initview();
			getData(TYPE_DIALOGREFRESH);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/** 初始化view */
	private void initview() {
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		tv_none = (TextView) findViewById(R.id.payhistory_none);

		/**
		 * 加载更多动画效果
		 */
		anim = AnimationUtils.loadAnimation(this, R.anim.rotate800);
		LinearInterpolator lin = new LinearInterpolator();
		anim.setInterpolator(lin);

		mClickRefresh = (RelativeLayout) footView.findViewById(R.id.click_view);
		mClickTV = (TextView) footView.findViewById(R.id.click_tv);
		mClickIV = (ImageView) footView.findViewById(R.id.click_iv);
		/**
		 * 添加加载更多控件点击响应事件
		 */
		mClickRefresh.setOnClickListener(this);
		/**
		 * 初始化不显示加载更多项
		 */
		mClickRefresh.setVisibility(View.INVISIBLE);
		/**
		 * 不显示分割线
		 */
		footView.findViewById(R.id.foot_head).setVisibility(View.GONE);

		listView = (XListView) findViewById(R.id.listView);
		// 添加上拉加载监听，false关闭
		listView.setPullLoadEnable(false);
		// 添加下拉刷新功能，true开启
		listView.setPullRefreshEnable(true);

		// 实现listview下拉刷新的接口方法
		listView.setXListViewListener(this);
		// The footer is added before setAdapter, which older ListView versions require for footer
		// views.
		listView.addFooterView(footView);

		list = new ArrayList<Map<String, Object>>();
		// The adapter keeps this same list object, so rows that getData adds show up after
		// notifyDataSetChanged without handing over a new list.
		adapter = new MyListViewAdapter(this, list);
		listView.setAdapter(adapter);
		/**
		 * 初始化没网显示的空间
		 */
		mNoNet = findViewById(R.id.nonet);
		/**
		 * 没网显示时对应重新加载点击事件
		 */
		findViewById(R.id.load_again).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// A retry starts only when the network check passes; otherwise the no-net view
				// stays and nothing is requested.
				if (MyApplication.getInstance().checkNetworkState()) {
					getData(TYPE_DIALOGREFRESH);
					mNoNet.setVisibility(View.GONE);
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			AppManager.getAppManager().finishActivity();
			break;
		case R.id.click_view:
			// The footer is made unclickable at once so a second tap cannot start a parallel load;
			// resetClickMore decides later whether it becomes clickable again.
			mClickRefresh.setClickable(false);
			copyPage = page;
			copyCPN = currentPageNo;
			// Starting from page 0 and currentPageNo 1, this requests page 12 and currentPageNo 2;
			// on failure the copies restore 0 and 1.
			page = page + 12;
			currentPageNo = currentPageNo + 1;
			getData(TYPE_CLICKTOREFRESH);
			break;

		default:
			break;
		}
	}

	/** 获取数据 */
	private void getData(final int type) {
		// Each call gets a new map that carries status and message from the worker to this call's
		// handler; the handler reads it only after the worker has sent its message.
		final HashMap<String, Object> map1 = new HashMap<String, Object>();

		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				String s = (String) msg.obj;
				// The footer becomes visible after the first response of any type and stays
				// visible.
				mClickRefresh.setVisibility(View.VISIBLE);
				if ("ok".equals(s)) {
					String status = (String) map1.get("status");

					// Only status "10000" switches between the empty-state text and the list; with
					// 0 rows the list view is hidden.
					if ("10000".equals(status)) {
						if (list.size() == 0) {
							tv_none.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);

						} else {
							tv_none.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
						}

					} else {
						// The worker appends rows before status is checked, so for "10005" a
						// failed load-more rolls back its paging, but any rows in that response
						// are already in the list.
						if ("10005".equals(status)) {
							ToastUtil.showToast(getApplicationContext(),
									"连接服务器失败");
							if(type == TYPE_CLICKTOREFRESH){
								page = copyPage;
								currentPageNo = copyCPN;
							}
						}
					}
					/**
					 * 刷新listView的数据，  根据刷新的类型来操纵ui的变化
					 */
					adapter.notifyDataSetChanged();
					// The dialog exists only for TYPE_DIALOGREFRESH, which is why only that type
					// dismisses it.
					if (type == TYPE_DIALOGREFRESH) {
						dialog.dismiss();
					} else if (type == TYPE_PULLTOREFRESH) {
						listView.setSelection(0);
						listView.stopRefresh();
					}
					/**
					 * 重置加载更多控件是否显示
					 */
					resetClickMore();
				} else if ("no".equals(s)) {
					// On a failed first load, the no-net view appears, and its retry button calls
					// getData again.
					if (type == TYPE_DIALOGREFRESH) {
						mNoNet.setVisibility(View.VISIBLE);
						dialog.dismiss();
					} else if (type == TYPE_PULLTOREFRESH) {
						listView.stopRefresh();
						/**
						 * 下拉刷新请求没网时，显示网络错误
						 */
						ToastUtil.showToast(getApplicationContext(), "网络请求失败，请检查您的网络设置");
					}else if (type == TYPE_CLICKTOREFRESH){
						page = copyPage;
						currentPageNo = copyCPN;
						ToastUtil.showToast(getApplicationContext(), "网络请求失败，请检查您的网络设置");
					}
					/**
					 * 重置加载更多控件是否显示
					 */
					resetClickMore();
				}

			}
		};
		/**
		 * 根据刷新的类型来操作dialog或者是页面加载更多控件的显示效果
		 */
		if (type == TYPE_DIALOGREFRESH) {
			// A new dialog is built for each dialog load. Pressing back in it shuts down the pool
			// and calls AppManager's finishActivity, and returning false leaves the key event
			// unconsumed.
			dialog = new AqProgressDialog(this);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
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
		} else if (type == TYPE_CLICKTOREFRESH) {
			clickViewRunAnim();

		}
		fixedThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				// map1 is a fresh map for each request, written on the worker thread; the handler
				// reads it afterwards.
				MyPayHistory.this.map1 = map1;
				try {
					// page and currentPageNo are read here on the worker thread, after onClick or
					// onRefresh has already updated them.
					String result = Net.getJson(
							Constant.UserIntegralRecordByPos, "sigen", sigen,
							"page", page + "", "currentPageNo",
							currentPageNo + "");
					// Drops the first and last character of the body before parsing it as one JSON
					// object; for example, a 50-character response is parsed from its inner 48
					// characters.
					result = result.substring(1, result.length() - 1);
					Log.i("支付记录", result);
					JSONObject jsonObject = new JSONObject(result);
					map1.put("status", jsonObject.getString("status"));
					map1.put("message", jsonObject.getString("message"));
					JSONArray jsonArray = jsonObject.getJSONArray("list");
					List<Map<String, Object>> reqList = new ArrayList<Map<String, Object>>();
					// A missing key or any other parse error lands in the generic catch, which
					// reports the request as failed to the handler.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);

						map2 = new HashMap<String, Object>();
						map2.put("sysdate",
								jsonObject2.getString("sysdate"));
						map2.put("merchant_name",
								jsonObject2.getString("merchant_name"));
						map2.put("integral", jsonObject2.getString("integral"));
						reqList.add(map2);
					}
					/**
					 * 判断刷新的类型，防止数据出现重复
					 */
					runOnUiThread(new Runnable() {// 在主线程改列表，再由 handler 刷新
						@Override
						public void run() {
							// For example, a pull-to-refresh after two load-mores of full pages
							// drops all 36 earlier rows and keeps only the new first page.
							if (type == TYPE_PULLTOREFRESH || type == TYPE_DIALOGREFRESH) {
								list.clear();
							}
							list.addAll(reqList);
						}
					});
					// This message is sent after the runOnUiThread post, and both are queued on
					// the main thread's looper, so the list is updated before handleMessage reads
					// list.size().
					Message msg = new Message();
					msg.obj = "ok";
					handler.sendMessage(msg);
				} catch (NoNetException e) {
					e.printStackTrace();
					// A no-network failure is reported after an 800 ms wait, and one pool thread
					// is held while it waits.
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
		// shutdown refuses new tasks but lets a request already running finish.
		if (fixedThreadPool != null) {
			fixedThreadPool.shutdown();
		}
	}

	/**
	 * Rows are maps whose string values sit under sysdate, merchant_name and integral, as built in
	 * getData; getView casts those values to CharSequence.
	 */
	class MyListViewAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<Map<String, Object>> data;
		private Context context;

		public MyListViewAdapter(Context context,
				ArrayList<Map<String, Object>> data) {
			this.context = context;
			this.data = data;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A row is inflated only when no recycled view is given, and its three text views are
			// cached in a ViewHolder tag for reuse.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.mypayhistory_item, null);
				holder = new ViewHolder();
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.shoppingname = (TextView) convertView
						.findViewById(R.id.shoppingname);
				holder.price = (TextView) convertView.findViewById(R.id.price);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.time.setText((CharSequence) data.get(position).get("sysdate")); // 购物时间
			holder.shoppingname.setText((CharSequence) data.get(position).get("merchant_name")); // 商铺名称
			holder.price.setText((CharSequence) data.get(position).get("integral")); // 消耗信用额度

			return convertView;
		}

		private class ViewHolder {
			TextView time;
			TextView shoppingname;
			TextView price;
		}

	}

	@Override
	public void onRefresh() {
		// Paging goes back to the first page, and a TYPE_PULLTOREFRESH load then clears the list
		// before adding the new rows.
		page = 0;
		currentPageNo = 1;
		getData(TYPE_PULLTOREFRESH);
	}

	/**
	 * Pull-up loading is disabled in initview, so further pages come only from the footer click.
	 */
	@Override
	public void onLoadMore() {

	}

	/**
	 * 
	 * @描述:获取数据时，显示加载更多 控件效果 
	 * @方法名: clickViewRunAnim 
	 * @return void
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
	 * 
	 * @描述: 重置加载更多按钮的显示效果 
	 * @方法名: resetClickMore 
	 * @return void
	 */
	@SuppressLint("ResourceAsColor")
	private void resetClickMore() {
		// A row count that is a multiple of 12 means the last page came back full, so more may
		// exist. For example, 24 rows keep the footer clickable and 30 rows mark the end; zero
		// rows also count as a multiple.
		if (list.size() %12 == 0) {
			mClickRefresh.setClickable(true);
			mClickTV.setText("点击加载更多");
			mClickTV.setTextColor(getResources()
					.getColor(R.color.text_lb));
		} else {
			mClickRefresh.setClickable(false);
			mClickTV.setText("暂无更多数据");
			mClickTV.setTextColor(getResources().getColor(R.color.text_dg));
		}
		// The spinner is stopped in both branches; clickViewRunAnim starts it again on the next
		// load-more.
		mClickIV.setVisibility(View.INVISIBLE);
		mClickIV.clearAnimation();
	}
}
