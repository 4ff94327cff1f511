/*
 * Loads the same mall goods list twice, in parallel, into two grids, using one request with page
 * "4" and flag "1" on a pool of eight threads. Each loader parses the response into maps keyed id,
 * img, name, about, integral and pice. It then sends "ok" or "no" to a main-thread Handler, which
 * attaches a MyGridViewAdapter1 to its grid or shows a connection-failure toast. The adapter
 * displays only img, name and about. The back button closes the page through AppManager.
 */
package com.calvobex.jmsht.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvobex.jmsht.AppException;
import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.util.AsyncLoader;
import com.calvobex.jmsht.util.Net;
import com.calvobex.jmsht.view.AqProgressDialog;
import com.calvobex.jmsht.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class XGGWJActivity extends Activity implements View.OnClickListener {

	private Button back;

	private MyGridView gridView1;
	private MyGridView gridView3;

	/**
	 * list backs gridView1 and list3 backs gridView3. Each is filled on a worker thread and read
	 * on the main thread only after "ok" arrives.
	 */
	private ArrayList<Map<String, Object>> list;
	private ArrayList<Map<String, Object>> list3;

	private ExecutorService fixedThreadPool;

	private AqProgressDialog dialog = null; // 数据加载显示进度条

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_xggwj);

		// Applies to every thread that has no handler of its own, not only to this activity.
		Thread.setDefaultUncaughtExceptionHandler(AppException
				.getAppExceptionHandler());

		// 将Activity放进List
		AppManager.getAppManager().addActivity(this);

		// Larger than needed here, since only two tasks are submitted.
		fixedThreadPool = Executors.newFixedThreadPool(8);

		// Must run before the loaders, because their handlers set adapters on gridView1 and
		// gridView3.
		initview();

		setGridView();

		setGridView1();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		fixedThreadPool.shutdown();
	}

	private void initview() {
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);

		gridView1 = (MyGridView) findViewById(R.id.gridView1);
		gridView3 = (MyGridView) findViewById(R.id.gridView3);
	}

	@SuppressLint("HandlerLeak")
	private void setGridView() {

		// 加载筛选出来的产品
		final Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				String tt = (String) msg.obj;

				if ("ok".equals(tt)) {
					for (int i = 0; i < list.size(); i++) {

						// The adapter keeps a reference to this list. With an empty list the loop
						// body never runs, so the grid gets no adapter.
						MyGridViewAdapter1 adapter = new MyGridViewAdapter1(
								XGGWJActivity.this, list);

						gridView1.setAdapter(adapter);
					}

					dialog.dismiss();
				} else if ("no".equals(tt)) {

					dialog.dismiss();

					Toast.makeText(XGGWJActivity.this, "连接服务器失败",
							Toast.LENGTH_LONG).show();
				}
			};
		};

		// Created before the task is submitted so that the worker appends to a list that already
		// exists.
		list = new ArrayList<Map<String, Object>>();

		dialog = new AqProgressDialog(XGGWJActivity.this);
		dialog.setCanceledOnTouchOutside(false);

		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {

				Log.i("可兑换商品", "请求千");

				try {
					// 返回商品列表
					String response = Net.getJson(Constant.getMallgoods_url, "page",
							"4", "flag", "1");

					// 字符串剪切，去掉前后括号
					response = response
							.substring(1, (response.length() - 1));
					Log.i("可兑换商品", response);

					JSONObject jsonObject = new JSONObject(response);

					JSONArray array = jsonObject.getJSONArray("list_goods");

					for (int i = 0; i < array.length(); i++) {

						HashMap<String, Object> map = new HashMap<String, Object>();

						// An element that is not a JSON object fails the cast or the next get
						// call, and that lands in the catch.
						JSONObject json = (JSONObject) array.opt(i);

						// A missing key throws and aborts the loop. Maps added before the failure
						// stay in the list, but the handler receives "no" and sets no adapter.
						map.put("id", json.getInt("id"));
						map.put("img", json.getString("scopeimg"));
						map.put("name", json.getString("name"));
						map.put("about", json.getString("account"));
						map.put("integral", json.getString("pay_integer"));
						// pay_maney is stored under "pice"; id, integral and pice are not shown by
						// the adapter.
						map.put("pice", json.getString("pay_maney"));

						list.add(map);

					}

					Message msg = new Message();
					msg.obj = "ok";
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

	@SuppressLint("HandlerLeak")
	private void setGridView1() {

		// 加载筛选出来的产品
		final Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				String tt = (String) msg.obj;

				if ("ok".equals(tt)) {
					for (int i = 0; i < list3.size(); i++) {

						MyGridViewAdapter1 adapter = new MyGridViewAdapter1(
								XGGWJActivity.this, list3);

						gridView3.setAdapter(adapter);
					}

					dialog.dismiss();
				} else if ("no".equals(tt)) {

					dialog.dismiss();

					Toast.makeText(XGGWJActivity.this, "连接服务器失败",
							Toast.LENGTH_LONG).show();
				}
			};
		};

		list3 = new ArrayList<Map<String, Object>>();

		dialog = new AqProgressDialog(XGGWJActivity.this);
		dialog.setCanceledOnTouchOutside(false);

		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {

				Log.i("可兑换商品", "请求千");

				try {
					// 返回商品列表
					String response = Net.getJson(Constant.getMallgoods_url, "page",
							"4", "flag", "1");

					// 字符串剪切，去掉前后括号
					response = response
							.substring(1, (response.length() - 1));
					Log.i("可兑换商品", response);

					JSONObject jsonObject = new JSONObject(response);

					JSONArray array = jsonObject.getJSONArray("list_goods");

					for (int i = 0; i < array.length(); i++) {

						HashMap<String, Object> map = new HashMap<String, Object>();

						JSONObject json = (JSONObject) array.opt(i);

						map.put("id", json.getInt("id"));
						map.put("img", json.getString("scopeimg"));
						map.put("name", json.getString("name"));
						map.put("about", json.getString("account"));
						map.put("integral", json.getString("pay_integer"));
						map.put("pice", json.getString("pay_maney"));

						list3.add(map);

					}

					Message msg = new Message();
					msg.obj = "ok";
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
	 * Renders each map as a jkjby_item cell and reads only the img, name and about keys. It casts
	 * them to String and CharSequence, so those values must be strings.
	 */
	class MyGridViewAdapter1 extends BaseAdapter {

		private Context context;
		private ArrayList<Map<String, Object>> list;
		private LayoutInflater layoutInflater;

		public MyGridViewAdapter1(Context context,
				ArrayList<Map<String, Object>> list) {

			this.context = context;
			this.list = list;
			layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Each adapter instance gets its own AsyncLoader.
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
			// Every item reports id 0.
			return 0;
		}

		private AsyncLoader loader;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder = null;
			// Inflates a new cell only when no view is recycled; the holder is kept in the view's
			// tag and reused later.
			if (convertView == null) {
				convertView = layoutInflater
						.inflate(R.layout.jkjby_item, null);
				viewHolder = new ViewHolder();

				viewHolder.iv = (ImageView) convertView.findViewById(R.id.iv);
				viewHolder.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				viewHolder.tv_person = (TextView) convertView
						.findViewById(R.id.tv_person);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// The image is loaded by URL through AsyncLoader; the two texts are set directly from
			// the map.
			loader.displayImage((String) list.get(position).get("img"),
					viewHolder.iv);
			viewHolder.tv_content.setText((CharSequence) list.get(position)
					.get("name"));
			viewHolder.tv_person.setText((CharSequence) list.get(position)
					.get("about"));

			return convertView;
		}

		private class ViewHolder {
			ImageView iv;
			TextView tv_content;
			TextView tv_person;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			
			// Closes through AppManager, which also holds this activity since onCreate.
			AppManager.getAppManager().finishActivity();

			break;

		default:
			break;
		}

	}
}
