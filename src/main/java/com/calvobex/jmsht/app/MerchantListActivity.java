/*
 * Shows a grid of merchants loaded page by page from a server on a three-thread pool, with results
 * handed back to the main thread through Handler messages. onCreate reads a "code" extra, binds
 * views, starts the first page load, scrolls to the top and wires grid taps to a merchant detail
 * screen. Worker threads parse a JSON reply into maps and append them to the shared list field via
 * runOnUiThread; a Handler then binds or refreshes the grid adapter and dismisses the shared
 * progress dialog. Footer pulls fetch the next page, using the plain request when name and text
 * are both empty and the filtered request otherwise, each with its own page counter.
 */
package com.calvobex.jmsht.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvobex.jmsht.AppException;
import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.DensityUtil;
import com.calvobex.jmsht.base.BaseFragmentActivity;
import com.calvobex.jmsht.util.AsyncLoader;
import com.calvobex.jmsht.util.Net;
import com.calvobex.jmsht.view.AqProgressDialog;
import com.calvobex.jmsht.view.CircleImageView;
import com.calvobex.jmsht.view.MyGridView;
import com.calvobex.jmsht.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class MerchantListActivity extends BaseFragmentActivity implements View.OnClickListener,PullToRefreshView.OnFooterRefreshListener{
	private ScrollView scrollView;
	private LinearLayout mContainer;
	private TextView textView4;
	/**
	 * Adapter for the unfiltered merchant list; the footer handler creates it when still null and
	 * notifies it after each "ok" page.
	 */
	private MyGridViewAdapter adapter;
	/**
	 * Adapter bound by updateData for filtered results; the "ok1" footer result calls
	 * notifyDataSetChanged on it directly.
	 */
	private MyGridViewAdapter adapter1;
	private FenleiGridViewAdapter fenleiAdapter;
	/**
	 * Shared merchant maps with keys img and id, plus storename and coordinates when filled by
	 * sendReq. setGridView and updateData replace it, and appends happen only on the main thread.
	 */
	private ArrayList<Map<String, Object>> list;
	private ArrayList<Map<String, Object>> list2;
	/**
	 * Goods maps filled by the setData worker; the same object is also published to one of the
	 * Constant.listN caches.
	 */
	private ArrayList<Map<String, Object>> list6;
	private EditText searchEt;
	private PullToRefreshView mPullToRefreshView;
	private ImageView search;
	private RadioGroup rg;
	private MyGridView gridView;
	private SlideShowView showView;
	private ExecutorService fixedThreadPool;
	private CircleImageView userIc;
	/**
	 * One progress dialog reused by every load: each load replaces it, and the handlers dismiss
	 * whichever one is current.
	 */
	private AqProgressDialog dialog = null;
	/**
	 * Next counter for the unfiltered request, sent as the "flag" value. It starts at 1 and is
	 * incremented only after a reply parses, so after the first load it is 2.
	 */
	private int pages = 1;
	/**
	 * Same counter role as pages, for the filtered request made by sendReq1.
	 */
	private int pages1 = 1;
	private String code;
	/**
	 * name and text pick the footer request: both empty means unfiltered, either non-empty means
	 * filtered.
	 */
	private String name = "";
	private String text = "";
	JSONArray jsonArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature has to run before setContentView, or Android throws an
		// AndroidRuntimeException.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.merchantlist_activity_layout);
		// Installs the app's handler for uncaught exceptions on every thread, including the pool
		// workers.
		Thread.setDefaultUncaughtExceptionHandler(AppException.getAppExceptionHandler());
		AppManager.getAppManager().addActivity(this);
		try {
			// The pool has to exist before setGridView, which submits the first load to it. Any
			// setup exception is printed and the screen stays as far as it got.
			fixedThreadPool = Executors.newFixedThreadPool(3);
			code = getIntent().getStringExtra("code");
			initView();
			setGridView();
			setSrollView();
			setListener();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		try {
			// A non-empty Constant.sigen is treated as signed in: it shows the cached avatar
			// bitmap and the payment-code background; otherwise it shows the default avatar. An
			// OutOfMemoryError in this block is ignored.
			if(!"".equals(Constant.sigen)){
				userIc.setImageBitmap(Constant.userIc);
				Drawable btnDrawable = this.getResources().getDrawable(R.drawable.paycode);
				textView4.setBackgroundDrawable(btnDrawable);
			}
			else{
				userIc.setImageResource(R.drawable.userheard);
			}
		} catch (OutOfMemoryError e) {

		}
	}
	
	@Override
	protected void onDestroy() {
		// Dismissing a still-showing dialog before the window goes away avoids a leaked-window
		// error.
		if(dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
		if(fixedThreadPool != null) {
			// shutdownNow accepts no new tasks and drops tasks still queued.
			fixedThreadPool.shutdownNow();
		}
	}
	private void setListener() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// The id was stored with JSONObject.get, so this cast works only when the server
				// sends a numeric id. The detail screen receives it as a String extra.
				int id = (Integer) list.get(position).get("id");
				Log.i("mmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmm", id+"");
				Intent i = new Intent(MerchantListActivity.this,MerchantDetailActivity.class);
				i.putExtra("id", "" + id);
				startActivity(i);
			}
		});
	}
	/**
	 * Starts a filtered search: it clears list, shows the dialog and asks for page "12" with flag
	 * "1". The handler then binds adapter1 over the results, and shows a "no data" toast when the
	 * list is empty.
	 */
	private void updateData(final String url, final String name, final String text) {
		// A new list is created here, so appends from an older request go into the list that was
		// replaced.
		list = new ArrayList<Map<String,Object>>();
		final Handler handler = new Handler() {
		
		//网络请求后
			public void handleMessage(Message msg) {
				String s = (String) msg.obj;
				if ("ok".equals(s)) {
					
					if(list.size() != 0) {
						for(int i = 0; i < list.size(); i++) {
							adapter1 = new MyGridViewAdapter(MerchantListActivity.this, list);
							gridView.setAdapter(adapter1);
						}

					}else{
						adapter1 = new MyGridViewAdapter(MerchantListActivity.this, list);
						gridView.setAdapter(adapter1);
						Toast.makeText(MerchantListActivity.this, "没有数据", Toast.LENGTH_LONG).show();
					}
					dialog.dismiss();
				} else if ("no".equals(s)) {
					dialog.dismiss();
					Toast.makeText(MerchantListActivity.this, "连接服务器失败", Toast.LENGTH_LONG).show();
				}
			}
		};
		//开启线程发送网络请求
		dialog = new AqProgressDialog(MerchantListActivity.this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					sendReq1(url, name, text, "12", "1");
					// sendReq1 has already queued its append with runOnUiThread. This message goes
					// onto the same main looper after it, so the handler sees the filled list.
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
	 * Fetches one page from url, filtered by name and text, and appends the merchant logos and ids
	 * to list. It throws on any network or parse failure, and the caller reports that failure as
	 * "no".
	 */
	private void sendReq1(String url, String name, String text,String page,String flag) throws Exception {
		
		String result = Net.getJson(url, name,text, "page",page,"flag",flag);
		// Drops the first and last character before parsing, so a reply like
		// [{"list_merchant":[...]}] becomes a single object. A reply shorter than two characters
		// throws StringIndexOutOfBoundsException.
		result = result.substring(1, result.length() - 1);
		Log.i("首页数据123", result);
		
		JSONObject jsonObject = new JSONObject(result);
		JSONArray jsonArray = jsonObject.getJSONArray("list_merchant");
		
		String[] imgs = new String[jsonArray.length()];
		
		final ArrayList<Map<String, Object>> reqList = new ArrayList<Map<String, Object>>();
		for(int i = 0 ; i < jsonArray.length() ; i++) {
			JSONObject jsonObject2 = (JSONObject)jsonArray.opt(i);
			imgs[i] = jsonObject2.getString("logo");
			HashMap<String, Object> map = new HashMap<String, Object>();
			
			map.put("img", imgs[i]);
			map.put("id", jsonObject2.get("id"));
			reqList.add(map);
		}
		// list is changed only on the main thread. Posting the append here keeps it ahead of the
		// Handler message the caller sends next.
		runOnUiThread(new Runnable() {// 在主线程改列表，再由 handler 刷新
			@Override
			public void run() {
				list.addAll(reqList);
			}
		});
		// Runs only after a successful parse. A failed request leaves pages1 unchanged, so the
		// next pull asks for the same page again.
		pages1++;
	}
	
	private void setSrollView() {
		// post defers the scroll until after layout, so scrollTo(0, 0) works on the measured
		// content.
		scrollView.post(new Runnable() {
			public void run() {
				//滚动到顶部
				scrollView.scrollTo(0, 0);
			}
		});
	}
	/**
	 * Clears the container, fetches goods for category index, and inflates one card per entry with
	 * its image, name, about text and a button that opens the commodity detail. Card width is the
	 * screen width run through px2dip, minus 10, and then back through dip2px; height is dip2px of
	 * 150. At density 3, a 1080 px screen gives 360, then 350, then 1050 px wide, and 450 px high.
	 */
	private void setData(final String index) {
		mContainer.removeAllViews();
		
		list6 = new ArrayList<Map<String, Object>>();
		int hei = DensityUtil.dip2px(this, 150);
		int wi =DensityUtil.px2dip(this, getWinWidth());
		wi = DensityUtil.dip2px(this, wi-10);
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(wi,hei);
		final Handler handler = new Handler() {

			public void handleMessage(Message msg) {
				String s = (String) msg.obj;
				if ("ok".equals(s)) {
					
					AsyncLoader loader = new AsyncLoader(MerchantListActivity.this);
					int i =0;
					// Always makes 16 attempts. An exception in one attempt, such as list6 having
					// fewer entries or a non-numeric id, is printed and that card is skipped, so
					// fewer entries give fewer cards.
					for (; i < 16; i++) {
						try {
							View v = LayoutInflater.from(MerchantListActivity.this).inflate(
									R.layout.topfragment_item1, null);
							ImageView img = (ImageView) v.findViewById(R.id.pic1);
							TextView name = (TextView) v.findViewById(R.id.name);
							TextView about = (TextView) v.findViewById(R.id.about);
							Button bt = (Button) v.findViewById(R.id.submit);
							loader.displayImage((String) list6.get(i).get("img"), img);
							name.setText((CharSequence) list6.get(i).get("name"));
							about.setText((CharSequence) list6.get(i).get("about"));
							v.setLayoutParams(params);
							
							// Each button is also stored in the shared Constant.btn array at the
							// card's position.
							Constant.btn[i] = bt;
							String id = (String) list6.get(i).get("id");
							final int intid = Integer.valueOf(id);
							bt.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View arg0) {
									Intent intent = new Intent();
									intent.putExtra("id", "" + intid);
									intent.setClass(MerchantListActivity.this, CommodityDetailActivity.class);
									startActivity(intent);
								}
							});
							mContainer.addView(v);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
				}
			}
		};
		
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					
					// Same one-character stripping as sendReq1; the goods array is read from
					// "list_goods".
					String result = Net.getJson(Constant.getAdgoods_url,index);
					result = result.substring(1, result.length() - 1);
					
					JSONObject jsonObject = new JSONObject(result);
					JSONArray jsonArray = jsonObject.getJSONArray("list_goods");
					for(int i = 0; i < jsonArray.length(); i++ ) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						JSONObject jsonObject2 = (JSONObject)jsonArray.opt(i);
						
						map.put("img", jsonObject2.getString("scopeimg"));
						map.put("name", jsonObject2.getString("name"));
						map.put("about", jsonObject2.get("account"));
						map.put("id", jsonObject2.getString("id"));
						list6.add(map);
						// Index "1" to "5" publishes list6 to the matching Constant.listN; any
						// other index caches nothing. The same object is assigned, so the cache
						// also sees later additions.
						if("1".equals(index)){
							Constant.list1=list6;
						}
						else if("2".equals(index)){
							Constant.list2=list6;
						}
						else if("3".equals(index)){
							Constant.list3=list6;
						}
						else if("4".equals(index)){
							Constant.list4=list6;
						}
						else if("5".equals(index)){
							Constant.list5=list6;
						}
					}
					Message msg = new Message();
					msg.obj = "ok";
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Width of the default display in pixels.
	 */
	private int getWinWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);// 获取分辨率
		int screenWidth = dm.widthPixels;

		return screenWidth;
	}
	/**
	 * Initial unfiltered load, shown under the progress dialog. An empty result leaves the binding
	 * loop with no iterations, so adapter stays null until the footer handler creates it.
	 */
	private void setGridView() {
		list = new ArrayList<Map<String,Object>>();
		final Handler handler = new Handler() {

			public void handleMessage(Message msg) {
				Log.i("wjy", "setGridView---handleMessage");
				String s = (String) msg.obj;
				if ("ok".equals(s)) {

					for(int i = 0; i < list.size(); i++) {
						adapter = new MyGridViewAdapter(MerchantListActivity.this, list);
						gridView.setAdapter(adapter);
					}
					dialog.dismiss();
				} else if ("no".equals(s)) {
					dialog.dismiss();
					Toast.makeText(MerchantListActivity.this, "连接服务器失败", Toast.LENGTH_LONG)
							.show();
				}
			}
		};
		dialog = new AqProgressDialog(MerchantListActivity.this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					Log.i("wjy", "setGridView---run");
					// Sends page "12" and flag "1"; sendReq then moves pages to 2, so the first
					// footer pull asks for flag "2".
					sendReq("12", "1");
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
	 * Like sendReq1, but it uses the fixed merchant list URL, also stores storename and
	 * coordinates, and advances pages instead of pages1.
	 */
	private void sendReq(String page,String flag) throws Exception {
		Log.i("wjy", "setGridView---sendReq");
		String result = Net.getJson(Constant.merchantList_url, "page",page,"flag",flag);
		Log.i("wjy", result + "数据啊！！");
		result = result.substring(1, result.length() - 1);

		Log.i("数据", result);
		
		JSONObject jsonObject = new JSONObject(result);
		JSONArray jsonArray = jsonObject.getJSONArray("list_merchant");
		
		final ArrayList<Map<String, Object>> reqList = new ArrayList<Map<String, Object>>();
		for(int i = 0 ; i < jsonArray.length() ; i++) {
			JSONObject jsonObject2 = (JSONObject)jsonArray.opt(i);
			
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("img", jsonObject2.getString("logo"));
			map.put("id", jsonObject2.get("id"));
			map.put("storename", jsonObject2.get("storename"));
			map.put("coordinates", jsonObject2.get("coordinates"));
			reqList.add(map);
		}
		runOnUiThread(new Runnable() {// 在主线程改列表，再由 handler 刷新
			@Override
			public void run() {
				list.addAll(reqList);
			}
		});
		pages++;
	}
	/**
	 * Builds the same cards as setData from an already-loaded list, on the calling thread, with
	 * the same sizing. Constant.btn needs a slot for every entry of al, or the assignment throws.
	 */
	private void addView(ArrayList<Map<String, Object>> al) {
		mContainer.removeAllViews();
		int hei = DensityUtil.dip2px(this, 150);
		int wi =DensityUtil.px2dip(this, getWinWidth());
		wi = DensityUtil.dip2px(this, wi-10);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(wi,hei);
		AsyncLoader loader = new AsyncLoader(this);
		for (int i = 0; i < al.size(); i++) {
			View v = LayoutInflater.from(this).inflate(
					R.layout.topfragment_item1, null);
			ImageView img = (ImageView) v.findViewById(R.id.pic1);
			TextView name = (TextView) v.findViewById(R.id.name);
			TextView about = (TextView) v.findViewById(R.id.about);
			Button bt = (Button) v.findViewById(R.id.submit);
			loader.displayImage((String) al.get(i).get("img"), img);
			name.setText((CharSequence) al.get(i).get("name"));
			about.setText((CharSequence) al.get(i).get("about"));
			v.setLayoutParams(params);
			
			Constant.btn[i] = bt;
			String id = (String) al.get(i).get("id");
			final int intid = Integer.valueOf(id);
			bt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.putExtra("id", "" + intid);
					intent.setClass(MerchantListActivity.this, CommodityDetailActivity.class);
					startActivity(intent);
				}
			});
			mContainer.addView(v);
		}
	}
	/**
	 * The search icon, search field, avatar and textView4 all send clicks to onClick; footer pulls
	 * on the refresh view call onFooterRefresh.
	 */
	private void initView() {
		showView = (SlideShowView) findViewById(R.id.slideshowView);
		gridView = (MyGridView) findViewById(R.id.gridView1);
		scrollView = (ScrollView) findViewById(R.id.scrollView1);
		search = (ImageView) findViewById(R.id.search);
		search.setOnClickListener(this);
		searchEt=(EditText)findViewById(R.id.searchEt);
		searchEt.setOnClickListener(this);
		rg = (RadioGroup) findViewById(R.id.radioGroup);
		mContainer = (LinearLayout) findViewById(R.id.container);
		userIc=(CircleImageView)findViewById(R.id.userIc);
		userIc.setOnClickListener(this);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		textView4=(TextView)findViewById(R.id.textView4);
		textView4.setOnClickListener(this);
		
	}
	
	// 点击事件
	@Override
	public void onClick(View v) {
		
		Intent searchIntent;
		 switch (v.getId()) {
		 // Signed out (empty sigen) opens login; otherwise the user screen gets the sigen and
		 // username as extras.
		 case R.id.userIc:
			 if("".equals(Constant.sigen)){
				 startActivity(new Intent(MerchantListActivity.this,LoginActivity.class));
			 }
			 else{
				 Intent userIntent=new Intent(MerchantListActivity.this,UserActivity.class);
				 userIntent.putExtra("sigen", Constant.sigen);
				 userIntent.putExtra("userName", Constant.username);
				 startActivity(userIntent);
			 }
			 break;
		case R.id.textView4:
			 Intent paycode=new Intent();
			 paycode.setClass(MerchantListActivity.this,PayCodeActivity.class);
			 startActivity(paycode);
			 // overridePendingTransition has to follow startActivity to apply the slide animation
			 // to that transition.
			 overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			 break;
		 case R.id.searchEt:
			//搜索框不能编辑，只能跳转
			searchIntent=new Intent(MerchantListActivity.this,SearchActivity.class);
			startActivity(searchIntent);
			 break;
		 case R.id.search://搜索
			 searchIntent=new Intent(MerchantListActivity.this,SearchActivity.class);
				startActivity(searchIntent);
			 break;
		 default:
		 break;
		 }
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		
		// A zero delay still queues the work behind the current callback, so the footer is marked
		// complete and the load starts outside the pull callback.
		mPullToRefreshView.postDelayed(new Runnable() {
			// handler1 is created when this Runnable is built in onFooterRefresh, so it is bound
			// to that thread's looper.
			final Handler handler1 = new Handler() {

				public void handleMessage(Message msg) {
					String s = (String) msg.obj;
					if ("ok".equals(s)) {
						// adapter can still be null here when the initial load returned no
						// merchants.
						if(adapter == null) {
							adapter = new MyGridViewAdapter(MerchantListActivity.this, list);
							gridView.setAdapter(adapter);
						}
						adapter.notifyDataSetChanged();
						dialog.dismiss();
						// A full page keeps the size a multiple of 12: 24 items gives 24 % 12 = 0
						// and no toast. A short page such as 12 + 7 = 19 gives 7 and shows "no
						// more merchants". A last page of exactly 12 items shows no toast.
						if(list.size()%12 != 0 ) {
							Toast.makeText(MerchantListActivity.this, "已无更多商家", Toast.LENGTH_SHORT).show();
							
						}
					} else if ("no".equals(s)) {
						dialog.dismiss();
						Toast.makeText(MerchantListActivity.this, "连接服务器失败", Toast.LENGTH_LONG).show();
					} else if("ok1".equals(s)){
						adapter1.notifyDataSetChanged();
						dialog.dismiss();
					}
				}
			};


			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
				
				// The counters are read here on the main thread and passed to the worker as fixed
				// strings.
				final String p = String.valueOf(pages);
				final String p1 = String.valueOf(pages1);
				dialog = new AqProgressDialog(MerchantListActivity.this);
				dialog.show();
				fixedThreadPool.execute(new Runnable() {
					@Override
					public void run() {
						try {
							if("".equals(name) && "".equals(text)) {
								// The counter goes in the flag position; "12" goes in the page
								// parameter, matching the % 12 check above.
								sendReq("12", p);
								Message msg = new Message();
								msg.obj = "ok";
								handler1.sendMessage(msg);
							}else {
								sendReq1(Constant.getMoreMerchantsByTid_url,name,text, "12",p1);
								Message msg = new Message();
								msg.obj = "ok1";
								handler1.sendMessage(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
							Message msg = new Message();
							msg.obj = "no";
							handler1.sendMessage(msg);
						}
					}
				});
			
			}
		}, 0);
		
	}

	/**
	 * Shows one text per map, read under the key given as name. The row at clickTemp is red and
	 * every other row is black.
	 */
	class FenleiGridViewAdapter extends BaseAdapter {

		/**
		 * -1 means no row is highlighted.
		 */
		private int clickTemp = -1;
		private LayoutInflater inflater;
		private Context context;
		private ArrayList<Map<String, Object>> data;
		private String name;

		public FenleiGridViewAdapter(Context context,
				ArrayList<Map<String, Object>> data,String name) {
			this.context = context;
			this.data = data;
			this.name = name;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Only records the position; rows already on screen change colour only when getView runs
		 * again.
		 */
		public void setSeclection(int position) {
			clickTemp = position;
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		/**
		 * Every position reports id 0.
		 */
		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			 ViewHolder holder;

				// A recycled row reuses its ViewHolder from the tag, so findViewById runs only
				// when a row is first inflated.
				if (convertView == null) {
				convertView = inflater.inflate(R.layout.text_item, null);
				holder = new ViewHolder();
	
				holder.text = (TextView) convertView.findViewById(R.id.text);
	
				convertView.setTag(holder);
	
				} else {
	
				holder = (ViewHolder) convertView.getTag();
	
				}
				
				holder.text.setText((CharSequence) data.get(position).get(name));
				
				if (clickTemp == position) {
					holder.text.setTextColor(Color.RED);

				} else {
					holder.text.setTextColor(Color.BLACK);
				}
	
	
				return convertView;
				
		}

		private class ViewHolder {

			TextView text;

		}

		
	}

}
