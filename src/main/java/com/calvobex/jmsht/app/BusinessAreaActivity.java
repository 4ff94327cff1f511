/*
 * Shows the user's business areas fetched from the server and lets the user edit or delete each
 * one, or add a new one up to a limit of five. onCreate reads the "sigen" extra and wires the
 * views. onStart calls getData each time the screen becomes visible, so returning from the add or
 * change screens reloads the list. Network calls run on a three-thread pool and report back
 * through a Handler with the string "ok" or "no". The Handler then swaps in the parsed rows or
 * shows a toast, and closes the shared progress dialog. The inner adapter renders each row and
 * starts change or delete requests, and a successful delete reloads the list through getData.
 */
package com.calvobex.jmsht.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvobex.jmsht.AppException;
import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.MyApplication;
import com.calvobex.jmsht.base.BaseFragmentActivity;
import com.calvobex.jmsht.util.Net;
import com.calvobex.jmsht.view.AqProgressDialog;
import com.calvobex.jmsht.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusinessAreaActivity  extends BaseFragmentActivity implements OnClickListener {

	private Button back;
	private MyListView cbdList;
	/**
	 * Rows currently shown. The add button reads this list to enforce the five-item limit, so it
	 * stays empty until a load succeeds.
	 */
	private ArrayList<HashMap<String, Object>> list;
	/**
	 * Shared progress dialog. Each load or delete replaces it, and the Handlers dismiss whichever
	 * instance is current at that moment.
	 */
	private AqProgressDialog dialog = null;
	/**
	 * map1 keeps the status and message of the last list load, and map2 is the row being built
	 * while parsing.
	 */
	private HashMap<String, Object> map1, map2;
	/**
	 * Holds the delete response. A worker thread writes it, and the delete Handler reads it after
	 * the "ok" message arrives.
	 */
	private HashMap<String, String> map3;
	/**
	 * Runs the network requests off the main thread. It is created in onCreate and shut down in
	 * onDestroy.
	 */
	private ExecutorService fixedThreadPool;
	private RelativeLayout addArea;
	/**
	 * Token sent as the "sigen" parameter with both the query and the delete requests. It is null
	 * if the starting Intent lacks that extra.
	 */
	private String sigen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.businessarea_activity_layout);
		MyApplication.getInstance().setTop(getApplicationContext());
		Thread.setDefaultUncaughtExceptionHandler(AppException.getAppExceptionHandler());
		AppManager.getAppManager().addActivity(this);
		// The pool must exist before onStart calls getData, which submits work to it.
		try {
			fixedThreadPool = Executors.newFixedThreadPool(3);
			sigen = getIntent().getStringExtra("sigen");
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 执行完毕后终止线程池
		if (fixedThreadPool != null)
			fixedThreadPool.shutdown();
	}

	/**
	 * @category 获取商圈数据
	 */
	private void getData() {
		// Each load starts from a fresh list. The adapter is bound to it only when the load
		// reports "ok", on the main thread.
		list = new ArrayList<HashMap<String, Object>>();
		// The worker thread fills this local list. The adapter only sees it once the Handler
		// receives "ok", so a failed load leaves the list field empty.
		final ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		// The Handler is created on the main thread, because getData runs from onStart or from the
		// delete Handler. handleMessage therefore runs there and may touch the views.
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				String result = (String) msg.obj;
				if ("ok".equals(result)) {
					list = rows;
					CbdListAdapter adapter = new CbdListAdapter(BusinessAreaActivity.this, list);
					cbdList.setAdapter(adapter);
					dialog.dismiss();
				} else if ("no".equals(result)) {
					dialog.dismiss();
					Toast.makeText(getApplicationContext(), "连接服务器失败", Toast.LENGTH_LONG).show();
				}
			}
		};
		dialog = new AqProgressDialog(BusinessAreaActivity.this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				map1 = new HashMap<String, Object>();
				String jsonString;
				try {
					jsonString = Net.getJson(Constant.queryUserCbd_url, "sigen", sigen);
					// Drops the first and last character of the response before parsing, so the
					// rest must be a JSON object. A response shorter than two characters throws
					// here and is reported as "no".
					jsonString = jsonString.substring(1, jsonString.length() - 1);
					JSONObject json = new JSONObject(jsonString);
					JSONArray jary = json.getJSONArray("cbdlist");
					map1.put("status", json.getString("status"));
					map1.put("message", json.getString("message"));
					// A missing key in any row throws and ends the whole load with "no". Rows
					// already parsed are discarded because they are never bound.
					for (int i = 0; i < jary.length(); i++) {
						JSONObject ret = (JSONObject) jary.opt(i);
						map2 = new HashMap<String, Object>();
						map2.put("id", ret.getString("id"));
						map2.put("province", ret.getString("province"));
						map2.put("city", ret.getString("city"));
						map2.put("county", ret.getString("county"));
						map2.put("address", ret.getString("address"));
						map2.put("location", ret.getString("location"));
						rows.add(map2);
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

	private void initView() {
		cbdList = (MyListView) findViewById(R.id.cbdList);
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		addArea = (RelativeLayout) findViewById(R.id.addArea);
		addArea.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				AppManager.getAppManager().finishActivity();
				break;
			case R.id.addArea:
				// Example: with four rows shown, count is 4 and the add screen opens; with five
				// rows the toast shows instead.
				int count = list.size();
				if (count < 5) {
					Intent intent = new Intent(BusinessAreaActivity.this, AddCbdActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				} else if (count >= 5) {
					Toast.makeText(getApplicationContext(), "最多能添加5个商圈", Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * @ClassName CbdListAdapter.java
	 * @category <p>
	 *           类描述:信息列表的适配器
	 *           </p>
	 */
	class CbdListAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater inflater;
		private ArrayList<HashMap<String, Object>> data;

		/**
		 * Keeps the given list itself rather than a copy, so the adapter sees the same rows as the
		 * activity's list field.
		 */
		public CbdListAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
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
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// Child views are inflated and cached only for a fresh row. Recycled rows reuse the
			// ViewHolder stored in their tag.
			if (null == convertView) {
				convertView = inflater.inflate(R.layout.businessarea_item, null);
				vh = new ViewHolder();
				vh.address = (TextView) convertView.findViewById(R.id.address);
				vh.change = (ImageView) convertView.findViewById(R.id.change);
				vh.delete = (ImageView) convertView.findViewById(R.id.delete);
				convertView.setTag(vh);
			} else
				vh = (ViewHolder) convertView.getTag();
			// The leading empty string forces string concatenation. Province, city, county and
			// address are joined with no separator into one line.
			String add = "" + data.get(position).get("province") + data.get(position).get("city") + data.get(position).get("county") + data.get(position).get("address");
			vh.address.setText(add);
			// Both listeners are replaced on every bind, so a recycled row acts on its current
			// position.
			vh.change.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(BusinessAreaActivity.this, ChangeCbdActivity.class);
					// Passes every field of the row so the change screen can prefill it. getData
					// stored these values as Strings.
					intent.putExtra("id", (String) data.get(position).get("id"));
					intent.putExtra("province", (String) data.get(position).get("province"));
					intent.putExtra("city", (String) data.get(position).get("city"));
					intent.putExtra("county", (String) data.get(position).get("county"));
					intent.putExtra("address", (String) data.get(position).get("address"));
					intent.putExtra("location", (String) data.get(position).get("location"));
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
			vh.delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					final Handler handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							String result = (String) msg.obj;
							if ("ok".equals(result)) {
								// Status "10000" in the delete response marks success. Only then
								// is the list reloaded through getData, which shows a new dialog
								// of its own.
								if ("10000".equals(map3.get("status"))) {
									dialog.dismiss();
									getData();
									Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(getApplicationContext(), "删除失败请重试", Toast.LENGTH_LONG).show();
									dialog.dismiss();
								}
							} else if ("no".equals(result)) {
								dialog.dismiss();
								Toast.makeText(getApplicationContext(), "连接服务器失败", Toast.LENGTH_LONG).show();
							}
						}
					};
					dialog = new AqProgressDialog(BusinessAreaActivity.this);
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
					fixedThreadPool.execute(new Runnable() {
						@Override
						public void run() {
							map3 = new HashMap<String, String>();
							String jsonString;
							try {
								// The id is read from the adapter's list on the worker thread,
								// using the position bound at click time.
								String id = "" + data.get(position).get("id");
								jsonString = Net.getJson(Constant.delUserCdb_url, "sigen", sigen, "id", id);
								jsonString = jsonString.substring(1, jsonString.length() - 1);
								JSONObject json = new JSONObject(jsonString);
								map3.put("status", json.getString("status"));
								map3.put("message", json.getString("message"));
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
			});
			return convertView;
		}

		private class ViewHolder { // view组件集合类
			TextView address;
			ImageView change;
			ImageView delete;
		}
	}
}
