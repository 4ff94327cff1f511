/*
 * Lists the goods of one category, chosen by the tid intent extra, in a grid that grows page by
 * page. setGridView shows a dialog and loads page 1 on a three-thread pool. sendReq fetches and
 * parses a page and appends it to the shared list on the UI thread, after which the caller posts
 * "ok" or "no" to a main-thread Handler that creates or refreshes FenleiGridAdapter. Pulling the
 * footer loads page pages + 1, and pages advances only when that load succeeds. Tapping a cell
 * opens CommodityDetailActivity with the item's id.
 */
package com.calvobex.jmsht.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvobex.jmsht.AppException;
import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.MyApplication;
import com.calvobex.jmsht.util.AsyncLoader;
import com.calvobex.jmsht.util.Net;
import com.calvobex.jmsht.view.AqProgressDialog;
import com.calvobex.jmsht.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class FenleiResultActivity extends Activity implements View.OnClickListener,
		PullToRefreshView.OnFooterRefreshListener {

	private Button back;
	private GridView searchGrid;
	private TextView search_result;// 请求的结果
	private FenleiGridAdapter adapter;
	private ArrayList<Map<String, Object>> list; // 显示的list
	private ExecutorService fixedThreadPool;
	private PullToRefreshView mPullToRefreshView;
	private String tid = null;
	private AqProgressDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fenlei_result);
		MyApplication.getInstance().setTop(getApplicationContext());
		Thread.setDefaultUncaughtExceptionHandler(AppException
				.getAppExceptionHandler());
		AppManager.getAppManager().addActivity(this);
		fixedThreadPool = Executors.newFixedThreadPool(3);
		
		tid = getIntent().getStringExtra("tid");
		initView();
		setGridView();
		setLinstener();
	}

	private void setLinstener() {
		searchGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// sendReq stores the id as the raw JSON value, so this cast only works when the
				// server sends it as an integer.
				int id1 = (Integer) list.get(position).get("id");
				
				Intent i = new Intent(FenleiResultActivity.this, CommodityDetailActivity.class);
				// 详情页按字符串读取id
				i.putExtra("id", String.valueOf(id1));
				startActivity(i);
			}
		});
	}

	private void initView() {

		searchGrid = (GridView) findViewById(R.id.searchGrid);
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		search_result = (TextView) findViewById(R.id.search_result);
		// The header shows the raw tid string taken from the intent.
		search_result.setText(tid);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			AppManager.getAppManager().finishActivity();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// shutdown lets queued and running loads finish but rejects new ones.
		fixedThreadPool.shutdown();
		super.onDestroy();
	}
	private void setGridView() {
		list = new ArrayList<Map<String, Object>>();
		// Created on the main thread, so handleMessage runs there; the adapter is built only after
		// the first page arrives.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String result = (String) msg.obj;
				if ("ok".equals(result)) {
					// The adapter keeps a reference to this same list, so rows appended by later
					// pages show up after notifyDataSetChanged.
					adapter = new FenleiGridAdapter(FenleiResultActivity.this,
							list);
					searchGrid.setAdapter(adapter);
					dialog.dismiss();
				} else if ("no".equals(result)) {
					// The first page did not load, so the next footer pull asks for it again.
					pages = 0;
					Toast.makeText(getApplicationContext(), "连接服务器失败",
							Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				}
			}
		};
		dialog = new AqProgressDialog(FenleiResultActivity.this);
		dialog.setCancelable(false);
		dialog.show();
		fixedThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				try {
					// Page size 10 and page 1, matching the initial value of pages. Any exception,
					// from the network or from parsing, is reported as "no".
					sendReq("10", "1");
					Message message = new Message();
					message.obj = "ok";
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					Message message = new Message();
					message.obj = "no";
					handler.sendMessage(message);
				}

			}
		});

	}

	/**
	 * 
	 * @param page
	 *            ：每页显示多少条记录
	 * @param flag
	 *            ：第几页
	 * @throws Exception
	 */
	private void sendReq(String page, String flag) throws Exception {
		String back = Net.getJson(Constant.getGoodsByTid, "page", page, "flag",
				flag, "tid", tid);
		// Drops the first and last character of the response before parsing it as a JSON object
		// holding a list_goods array; a response shorter than two characters makes substring
		// throw, which the callers report as "no".
		back = back.substring(1, back.length() - 1);
		Log.i("分类数据123456", back);
		JSONArray jsonArray = new JSONObject(back)
				.getJSONArray("list_goods");
		final ArrayList<Map<String, Object>> reqList = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < jsonArray.length(); i++) {
			// Each goods object becomes a map keyed by the names that getView and the click
			// listener read; a missing field makes get or getString throw, which fails the whole
			// page.
			HashMap<String, Object> map = new HashMap<String, Object>();
			JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
			map.put("id", jsonObject2.get("id"));
			map.put("img", jsonObject2.getString("picpath"));
			map.put("name", jsonObject2.getString("name"));
			map.put("about", jsonObject2.getString("account"));
			map.put("integral", jsonObject2.getString("pay_integer"));
			map.put("pice", jsonObject2.getString("pay_maney"));
			reqList.add(map);
		}
		// The append is posted to the main queue before the caller sends its "ok" message through
		// a main-thread Handler, so the list already holds the new rows when the adapter is
		// created or notified.
		runOnUiThread(new Runnable() {// 在主线程改列表，再由 handler 刷新
			@Override
			public void run() {
				list.addAll(reqList);
			}
		});
	}

	/**
	 * Grid适配器
	 */
	class FenleiGridAdapter extends BaseAdapter {

		private Context context = null;
		private ArrayList<Map<String, Object>> list = null;
		private LayoutInflater layoutInflater;
		private AsyncLoader loader;

		public FenleiGridAdapter(Context context,
				ArrayList<Map<String, Object>> list) {
			this.context = context;
			this.list = list;
			this.layoutInflater = (LayoutInflater) context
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
			// Every cell reports id 0; the click listener reads the goods id from the list
			// instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// New cells inflate merchandise_item and cache their views in a ViewHolder tag, and
			// recycled cells reuse that holder; all five holder views are set again below.
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.merchandise_item, null);
				holder = new ViewHolder();
				holder.imgIcon = (ImageView) convertView.findViewById(R.id.img);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.about = (TextView) convertView.findViewById(R.id.about);
				holder.integral = (TextView) convertView
						.findViewById(R.id.pay_integral);
				holder.pice = (TextView) convertView
						.findViewById(R.id.pay_maney);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 获取数据，显示在Grid item
			loader.displayImage((String) list.get(position).get("img"),
					holder.imgIcon);
			holder.name.setText((String) list.get(position).get("name"));
			holder.about.setText((String) list.get(position).get("about"));
			holder.integral.setText((String) list.get(position).get("integral"));
			holder.pice.setText((String) list.get(position).get("pice"));
			return convertView;
		}

		private class ViewHolder {
			ImageView imgIcon;
			TextView name, about, integral, pice;
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Advanced only after the page loads, so a failed page is requested again on the next pull.
		mPullToRefreshView.postDelayed(new Runnable() {
			// Built together with the Runnable, so it binds to the looper of the thread that calls
			// onFooterRefresh.
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					String result = (String) msg.obj;
					try {
						if ("ok".equals(result)) {
							// Example: with pages at 1 the request is "2", and pages becomes 2 on
							// success; after a failed first load pages is 0, the request is "1",
							// and pages returns to 1.
							pages++;
							// If the first load failed, adapter is still null and is created here.
							if (adapter == null) {
								adapter = new FenleiGridAdapter(FenleiResultActivity.this, list);
								searchGrid.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}
							dialog.dismiss();
						} else if ("no".equals(result)) {
							dialog.dismiss();
							Toast.makeText(FenleiResultActivity.this.getApplicationContext(), "网络问题,请检查您的网络", Toast.LENGTH_LONG)
							.show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};

			@Override
			public void run() {
				// The footer is reset right away, before the request runs, and p is computed now
				// from the current pages value.
				mPullToRefreshView.onFooterRefreshComplete();
				final String p = String.valueOf(pages + 1);
				// A new dialog replaces the field each time, and both handlers dismiss whichever
				// dialog the field holds when their message arrives.
				dialog = new AqProgressDialog(FenleiResultActivity.this);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				fixedThreadPool.execute(new Runnable() {

					@Override
					public void run() {
						try {
							sendReq("10", p);
							Message message = new Message();
							message.obj = "ok";
							handler.sendMessage(message);
						} catch (Exception e) {
							e.printStackTrace();
							Message message = new Message();
							message.obj = "no";
							handler.sendMessage(message);
						}

					}
				});
			}
		}, 0);
	}

	/**
	 * Number of the last page loaded; starts at 1 because setGridView requests page 1 when the
	 * screen opens.
	 */
	private int pages = 1;

}
