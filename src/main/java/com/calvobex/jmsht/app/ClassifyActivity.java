/*
 * Shows a two-pane category screen: a category list on one side and, on the other, a goods list
 * grouped under category headers. Both are filled from the same endpoint, queried with the current
 * classId. onCreate builds the views and starts getFenlei and getFenlei1. Each runs on the
 * eight-thread pool and reports back by sending "ok" or "no" to a Handler on the main thread.
 * Tapping a category stores its id in the shared field id and reruns getFenlei1. A failed category
 * load shows a no-network panel whose retry button reruns both loads.
 */
package com.calvobex.jmsht.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassifyActivity extends Activity implements OnClickListener{

	/**
	 * classId sent with every request. It stays null until a category row is tapped; it is written
	 * on the main thread and read by the pool's worker threads.
	 */
	private String id;
	private ListView gridView1;
	private JSONArray jsonArray1;
	private JSONArray goodList;
	private AqProgressDialog dialog;
	private HashMap<String, String> map1 = null;
	HashMap<String, String> map3 = null;
	private List<Map<String, String>> list1;
	/**
	 * Created once in initview around fenleilist4, so the getFenlei handler only has to attach it;
	 * later appends reach it through the shared list.
	 */
	private FenleiGridViewAdapters adapter;
	private FenleiGridContent adapter1;
	private List<Map<String, String>> fenleilist4;
	/**
	 * Replaced by a fresh list at each getFenlei1 call and filled on a worker thread;
	 * FenleiGridContent is only built around it once the "ok" message arrives.
	 */
	private List<Map<String, String>> fenleilist6;
	/**
	 * Created before initview and the first loads, because both getFenlei and getFenlei1 submit
	 * their work here and the retry button can too.
	 */
	private ExecutorService fixedThreadPool;
	int classId = 0;
	private LinearLayout linearLayout3;
	private ListView list11;
	private View mNoNet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this has to come before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		// 程序中Activity的管理  添加
		AppManager.getAppManager().addActivity(this);
		
		// 当Activity有未捕获异常时调用
		Thread.setDefaultUncaughtExceptionHandler(AppException
				.getAppExceptionHandler());
		
		setContentView(R.layout.classify_activity);
		
		MyApplication.getInstance().setTop(getApplicationContext());

		// Each load submits one task, so eight threads leave room for repeated category taps and
		// retries to run side by side.
		fixedThreadPool = Executors.newFixedThreadPool(8);

		initview();

		getFenlei();

		// Both loads start together; only this one shows the blocking progress dialog, so the
		// dialog tracks the goods list alone.
		getFenlei1();
	}

	private void initview() {
		list11 = (ListView) findViewById(R.id.list);
		gridView1 = (ListView) findViewById(R.id.gridView1);

		fenleilist4 = new ArrayList<Map<String, String>>();
		adapter = new FenleiGridViewAdapters(ClassifyActivity.this,
				fenleilist4);

		linearLayout3 = (LinearLayout) this.findViewById(R.id.linearLayout3);
		linearLayout3.setOnClickListener(this);
		
		mNoNet = findViewById(R.id.nonet);
	      

        findViewById(R.id.load_again).setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
              // Nothing happens while the network check fails, so the panel stays up. On success
              // the reloaded categories are appended to fenleilist4, which is not cleared here.
              if (MyApplication.getInstance().checkNetworkState()) {
            	  getFenlei();
            	  getFenlei1();
            	  mNoNet.setVisibility(View.GONE);
            	  list11.setVisibility(View.VISIBLE);
            	  gridView1.setVisibility(View.VISIBLE);
              }
          }
        });
	}

	private void getFenlei() {
		// getFenlei is only called on the main thread, so this Handler binds to the main looper
		// and handleMessage may touch views.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String str = (String) msg.obj;
				if ("ok".equals(str)) {

					// setAdapter runs once per entry. With zero categories the body never runs and
					// list11 gets no adapter.
					for (int i = 0; i < fenleilist4.size(); i++) {

						list11.setAdapter(adapter);
					}
				} else if ("no".equals(str)) {
					mNoNet.setVisibility(View.VISIBLE);
            	  	list11.setVisibility(View.GONE);
            	  	gridView1.setVisibility(View.GONE);
				}
			}
		};
		fixedThreadPool.execute(new Runnable() {
			public void run() {
				try {
					// 线程
					String result = Net.getJson(Constant.newgetGoodsTid_url,
							"classId", id);
					Log.i("首页分类", result);
					// The response is expected to arrive wrapped in one extra character on each
					// side, which is stripped before parsing. For example, "[{"list":[]}]" becomes
					// "{"list":[]}". A response shorter than two characters throws here. That
					// lands in the generic catch below, which sends "no" to the handler, so the
					// no-network view with its retry button is shown.
					result = result.substring(1, result.length() - 1);
					JSONObject obj = new JSONObject(result);
					JSONArray array = obj.getJSONArray("list");
					// Rows are gathered in a local list so that fenleilist4, which the adapter
					// reads, is only changed on the main thread.
					final List<Map<String, String>> reqList = new ArrayList<Map<String, String>>();
					for (int i = 0; i < array.length(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						JSONObject objid = (JSONObject) array.opt(i);
						map.put("id", objid.getString("id"));
						map.put("name", objid.getString("name"));
						reqList.add(map);
						
					}
					// runOnUiThread from a worker posts to the same main queue as
					// handler.sendMessage below, and it is posted first. So addAll runs before
					// handleMessage attaches the adapter.
					runOnUiThread(new Runnable() {// 在主线程改列表，再由 handler 刷新
						@Override
						public void run() {
							fenleilist4.addAll(reqList);
						}
					});
					Message msg = new Message();
					msg.obj = "ok";
					handler.sendMessage(msg);
				} catch (NoNetException e){
					e.printStackTrace();
					// Runs on the worker thread, holding the no-network panel back for 800 ms; the
					// generic catch below reports at once.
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

	private void getFenlei1() {
		// A new list for each call. The adapter already on screen keeps reading the old list until
		// the "ok" branch wraps this one.
		fenleilist6 = new ArrayList<Map<String, String>>();
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String str = (String) msg.obj;
				if ("ok".equals(str)) {
					adapter1 = new FenleiGridContent(ClassifyActivity.this,
							fenleilist6);
					gridView1.setAdapter(adapter1);
					gridView1.setVisibility(View.VISIBLE);
					// Both branches dismiss the dialog. It is neither cancelable nor dismissed by
					// an outside touch, so this handler is the only way it closes.
					dialog.dismiss();
				} else {

					ToastUtil.showToast(getApplicationContext(), "网络请求失败，请检查您的网络设置");
					gridView1.setVisibility(View.GONE);
					dialog.dismiss();
				}
			}
		};
		// A new dialog is made per call and stored in the field. The handler dismisses whichever
		// dialog the field holds when its message arrives.
		dialog = new AqProgressDialog(ClassifyActivity.this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
		fixedThreadPool.execute(new Runnable() {
			public void run() {
				try {
					// 线程
					String result = Net.getJson(Constant.newgetGoodsTid_url,
							"classId", id);
					Log.i("首页分类", result);
					result = result.substring(1, result.length() - 1);
					JSONObject obj = new JSONObject(result);
					JSONArray array = obj.getJSONArray("list");
					for (int i = 0; i < array.length(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						JSONObject objid = (JSONObject) array.opt(i);
						map.put("id", objid.getString("id"));
						map.put("name", objid.getString("name"));

					}
					// "list1" holds categories, each with logo, name, id and a goodList array;
					// every good becomes one flat row in fenleilist6.
					jsonArray1 = obj.getJSONArray("list1");

					for (int i = 0; i < jsonArray1.length(); i++) {

						JSONObject obj1 = (JSONObject) jsonArray1.opt(i);
						map3 = new HashMap<String, String>();
						goodList = obj1.getJSONArray("goodList");
						Log.i("新版分类list", goodList.toString());
						// A category with an empty goodList adds no row, so its header never
						// appears either.
						if (goodList != null && goodList.length() > 0) {
							for (int j = 0; j < goodList.length(); j++) {
								HashMap<String, String> map2 = new HashMap<String, String>();
								// 只有每个分类的第一个商品带分类信息
								if (j == 0) {

									map2.put("logo", obj1.getString("logo"));
									map2.put("name", obj1.getString("name"));
									map2.put("id", obj1.getString("id"));
								} else {
									// Empty strings mark non-header rows; FenleiGridContent hides
									// the header block when name is "". Example: category A with 3
									// goods and B with 2 give 5 rows, and only rows 0 and 3 carry
									// a name.
									map2.put("logo", "");
									map2.put("name", "");
									map2.put("id", "");
								}

								JSONObject goodList1 = (JSONObject) goodList
										.opt(j);
								map2.put("scopeimg",
										goodList1.getString("scopeimg"));
								map2.put("pay_integer",
										goodList1.getString("pay_integer"));
								map2.put("pay_maney",
										goodList1.getString("pay_maney"));
								map2.put("amount", goodList1.getString("amount"));
								map2.put("goods_name",
										goodList1.getString("goods_name"));
								map2.put("gid",
										goodList1.getString("gid"));
								// Filled off the main thread while no adapter holds this list yet;
								// the adapter is only created after the "ok" message.
								fenleilist6.add(map2);
							}
						}

					}
					Message msg = new Message();
					msg.obj = "ok";
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					// Every failure, whether a network error, bad JSON or a missing key, waits 800
					// ms. It then sends "no", which toasts and hides the goods list.
					SystemClock.sleep(800);
					Message msg = new Message();
					msg.obj = "no";
					handler.sendMessage(msg);
				}
			}

		});
	}

	class ViewHolder {
		TextView text;
	}

	/**
	 * 首页分类
	 */
	class FenleiGridViewAdapters extends BaseAdapter {
		private List<Map<String, String>> data;

		private LayoutInflater inflater;
		private Context context;

		/**
		 * Defaults to 0, so the first category is highlighted before any tap, even though id is
		 * still null then.
		 */
		private int selectedId;
		private SparseBooleanArray selected;

		public void setSelected(int voteid) {
			selectedId = voteid;
		}

		public FenleiGridViewAdapters(Context context,
				List<Map<String, String>> data) {
			this.context = context;
			this.data = data;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			selected = new SparseBooleanArray();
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
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.classify_item, null);
				holder = new ViewHolder();
				holder.text = (TextView) convertView
						.findViewById(R.id.content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Recycled rows are restyled on every bind, so a row that once held the selection
			// loses the red style when reused.
			if (selectedId == position) {
				holder.text.setBackgroundResource(R.drawable.kongbaise);
				holder.text.setTextColor(getResources().getColor(R.color.red));
			} else {

				holder.text.setBackgroundResource(R.drawable.bottom3);
				holder.text.setTextColor(getResources().getColor(R.color.black));
			}

			final int positions = position;
			holder.text.setText(data.get(position).get("name"));

			// The listener is set again on every bind so that a recycled row uses its current
			// position rather than the one it was inflated for.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// fenleilist4 is the list this adapter wraps, so positions line up. After the
					// highlight moves, getFenlei1 reloads the goods for the new id.
					id = fenleilist4.get(positions).get("id");
					adapter.setSelected(positions);
					adapter.notifyDataSetChanged();
					getFenlei1();
				}
			});
			return convertView;
		}

	}

	class ViewHolders {
		ImageView img;
		RelativeLayout rl;
		ImageView imgIcon;
		TextView name, integral, pice, yuan, jia, jifen;
		TextView paypeople;
		TextView lookmore;
		TextView fenleiname;
	}

	class FenleiGridContent extends BaseAdapter {
		private Context context;
		private List<Map<String, String>> data;
		private LayoutInflater inflater;
		private AsyncLoader loader;

		public FenleiGridContent(Context context,
				List<Map<String, String>> data) {
			this.context = context;
			this.data = data;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			loader = new AsyncLoader(context);
			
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
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolders holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.activity_classifyfragment, null);
				holder = new ViewHolders();
				holder.imgIcon = (ImageView) convertView
						.findViewById(R.id.imgIcon);
				holder.name = (TextView) convertView.findViewById(R.id.name);

				holder.integral = (TextView) convertView
						.findViewById(R.id.pay_integral);
				holder.pice = (TextView) convertView
						.findViewById(R.id.pay_maney);
				holder.paypeople = (TextView) convertView
						.findViewById(R.id.paypeople);
				holder.lookmore = (TextView) convertView
						.findViewById(R.id.lookmore);
				holder.fenleiname = (TextView) convertView
						.findViewById(R.id.fenleiname);
				holder.rl = (RelativeLayout) convertView
						.findViewById(R.id.rl);
				holder.img = (ImageView) convertView
						.findViewById(R.id.img);
				holder.yuan = (TextView) convertView
						.findViewById(R.id.yuan);
				holder.jia = (TextView) convertView
						.findViewById(R.id.jia);
				holder.jifen = (TextView) convertView
						.findViewById(R.id.jifen);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolders) convertView.getTag();
			}

			holder.fenleiname.setText("" + data.get(position).get("name"));
			// Hides the header for every row but the first of each category. Rows from getFenlei1
			// always have a "name" key, so equals never runs on null.
			if(data.get(position).get("name").equals("")){
				holder.rl.setVisibility(View.GONE);
				
			}else{
				holder.rl.setVisibility(View.VISIBLE);
			}
			
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Opens the detail screen for this row's good using its gid, which every row
					// carries, header or not.
					Intent i = new Intent(ClassifyActivity.this,CommodityDetailActivity.class);
					i.putExtra("id", data.get(position).get("gid")+"");
					startActivity(i);
				}
			});

			loader.displayImage(data.get(position).get("logo"), holder.imgIcon);
			loader.displayImage(data.get(position).get("scopeimg"), holder.img);
			holder.name.setText(data.get(position).get("goods_name"));
			// Both prices are parsed and formatted to two decimals, then compared with "0.00". A
			// non-numeric value throws NumberFormatException out of getView.
			double pay_integer=Double.parseDouble(data.get(position).get("pay_integer"));
			String pay_integer_str=String.format("%.2f", pay_integer);
			double pay_maney=Double.parseDouble(data.get(position).get("pay_maney"));
			String pay_maney_str=String.format("%.2f", pay_maney);
			// Example: pay_maney "0" and pay_integer "150" give "0.00" and "150.00", so only the
			// points figure with jifen shows. A value such as 0.004 also rounds to "0.00". If both
			// are zero, this branch wins and shows "0.00" points.
			if("0.00".equals(pay_maney_str)){
				holder.integral.setText(pay_integer_str);
				holder.jia.setVisibility(View.GONE);
				holder.yuan.setVisibility(View.GONE);
				holder.jifen.setVisibility(View.VISIBLE);
				holder.pice.setVisibility(View.GONE);
				holder.integral.setVisibility(View.VISIBLE);
			}else if("0.00".equals(pay_integer_str)){
				holder.pice.setText(pay_maney_str);
				holder.jia.setVisibility(View.GONE);
				holder.yuan.setVisibility(View.VISIBLE);
				holder.jifen.setVisibility(View.GONE);
				holder.pice.setVisibility(View.VISIBLE);
				holder.integral.setVisibility(View.GONE);
			}else{
				holder.pice.setText(pay_maney_str);
				holder.integral.setText(pay_integer_str);
				holder.pice.setVisibility(View.VISIBLE);
				holder.integral.setVisibility(View.VISIBLE);
				holder.jia.setVisibility(View.VISIBLE);
				holder.yuan.setVisibility(View.VISIBLE);
				holder.jifen.setVisibility(View.VISIBLE);
			}
			
			holder.paypeople.setText(data.get(position).get("amount") + "人付款");
			// lookmore sits inside the header block, which is visible only on rows with a
			// non-empty name. So the category id and name passed to FenleiAllShop come from a
			// header row.
			holder.lookmore.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent();
					intent.setClass(ClassifyActivity.this, FenleiAllShop.class);
					intent.putExtra("id", fenleilist6.get(position).get("id")+"");
					intent.putExtra("name", data.get(position).get("name")+"");
					startActivity(intent);

				}
			});

			return convertView;
		}

	
	}

	@Override
	protected void onDestroy() {
		// shutdown accepts no new tasks but lets tasks already running finish. Their handlers can
		// still receive messages afterwards.
		fixedThreadPool.shutdown();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Only linearLayout3 is registered with this listener, in initview; every other id falls
		// to default and is ignored.
		switch (v.getId()) {
		case R.id.linearLayout3:
			Intent i = new Intent(ClassifyActivity.this,SearchActivity.class);
			startActivity(i);
			break;
		default:
			break;
		}
	}


}
