/*
 * Shows a list of orders with pull-to-refresh and a tap-to-load-more footer, and starts the
 * per-order actions: opening a detail or merchant screen, confirming receipt, asking for a refund,
 * and resuming payment through the Alipay SDK. Each Net.getJson request runs on a shared
 * three-thread pool. It strips the first and last character of the response before parsing it as
 * JSON. Most requests report back through a Handler built on the main thread, using the string
 * tags ok, no or none. Paging state is kept in list, id and exchange_id: an empty exchange_id
 * fetches the first page and replaces the list, while a load-more request passes the last row's id
 * and appends. Resuming payment chains GoOnPay, requestServer and alipay through map1,
 * requestStatus and alipayFlag, and a successful payment reloads the list with alipayResume.
 */
package com.calvobex.jmsht.app;

import alipayutil.AuthResult;
import alipayutil.OrderInfoUtil2_0;
import alipayutil.PayResult;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.calvobex.jmsht.AppException;
import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.MyApplication;
import com.calvobex.jmsht.exception.NoNetException;
import com.calvobex.jmsht.util.AsyncLoader;
import com.calvobex.jmsht.util.Net;
import com.calvobex.jmsht.util.ToastUtil;
import com.calvobex.jmsht.view.AqProgressDialog;
import com.calvobex.jmsht.view.OrderLostDialog;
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
 *  全部订单
 */
public class AllOrderActivity extends Activity implements IXListViewListener,OnClickListener{
	protected static final String TAG = "所有订单";
	/**
	 * Copied from Constant.sigen in onCreate and sent with the order-list and confirm-receipt
	 * requests; the refund check reads Constant.sigen directly instead.
	 */
	private String sigen;
	private JSONArray jsonArray;
	/**
	 * Filled by the GoOnPay worker thread and read by GoOnPay's handler; each call replaces it
	 * with a new map before the request.
	 */
	private HashMap<String, Object> map1;
	private HashMap<String, Object> map2;
	private HashMap<String, Object> map;
	/**
	 * Shared by every request in this screen; once shut down (onDestroy or a progress dialog's
	 * back key), later execute calls are rejected by the executor.
	 */
	private ExecutorService fixedThreadPool;
	private ArrayList<Map<String, Object>> list1;
	/**
	 * Written by the refund-check worker and read by its handler after the ok message arrives.
	 */
	private HashMap<String, Object> resultMap;
	private XListView exchangeList;
	private View footView;
	private RelativeLayout mClickRefresh;
	private TextView mClickTV;
	private ImageView mClickIV;
	private Animation anim;
	private LayoutInflater inflater;
	/**
	 * The same list instance is handed to AllListAdapter, so it must only be changed on the main
	 * thread, followed by notifyDataSetChanged.
	 */
	private List<Map<String, Object>> list;
	/**
	 * Id of the last row shown, used as the cursor for load-more; it is updated after each
	 * successful load that leaves the list non-empty.
	 */
	private int id = 0;
	/**
	 * The load types decide whether a progress dialog is shown, how failures are reported, and
	 * whether results replace or extend the list.
	 */
	private static final int TYPE_DIALOGREFRESH = 0; // dialog刷新
	private static final int TYPE_CLICKTOREFRESH = 1; // 点击加载更多
	private static final int TYPE_PULLTOREFRESH = 2; //下拉刷新
	private static final int TYPE_RESUME = 3;
	private ProgressDialog dialog;
	/**
	 * Empty means "first page"; onClick sets it to the last row's id to request the next page.
	 */
	private String exchange_id = "";
	private AllListAdapter adapter;
	private TextView text;
	/**
	 * Confirm-receipt dialog, kept in a field so its sure and cancel listeners can dismiss it.
	 */
	private Dialog dialog1;
	private View mNoNet;
	private Handler mHandler;
	/**
	 * Set by requestServer's worker thread from the record-saving response and read by its
	 * handler.
	 */
	private String requestStatus;
	private String requestMsg;
	/**
	 * True from the moment the Alipay flow starts until its result is handled, so onResume does
	 * not reload the list while the payment screen comes and goes.
	 */
	private boolean alipayFlag = false;
	/**
	 * The message what-codes used by alipay's handler to tell payment results from auth results.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_AUTH_FLAG = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_allorder);
		
		// Installs the app's exception handler as the default for all threads, including the pool
		// workers.
		Thread.setDefaultUncaughtExceptionHandler(AppException.getAppExceptionHandler());
		AppManager.getAppManager().addActivity(this); 
		
		// Three workers let list loads, refund checks and payment calls run side by side.
		fixedThreadPool = Executors.newFixedThreadPool(3);
		inflater = LayoutInflater.from(this);
		// The footer is inflated before initView because initView looks up its children and
		// attaches it to the list.
		footView = inflater.inflate(R.layout.merchantdetail_footview, null);
		
		sigen = Constant.sigen;
		initView();		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every return to the screen unless it is closing, an Alipay payment is in
		// progress, or the no-network panel is showing (its retry button handles that case).
		if (!isFinishing() && !alipayFlag && mNoNet.getVisibility() != View.VISIBLE) {
			// The footer is hidden during a full reload; the setData handler shows it again
			// whatever the outcome.
			mClickRefresh.setVisibility(View.GONE);
			exchange_id = "";
			text.setVisibility(View.GONE);
			exchangeList.setVisibility(View.VISIBLE);
			setData(TYPE_DIALOGREFRESH);
		}
	}
	
	/**
	 * Loads one page of orders on the pool and updates the list, footer, dialog and empty or
	 * no-network views according to type and outcome. The worker sends exactly one message: ok
	 * when rows came back, none for an empty array, and no for any exception.
	 */
	private void setData(final int type) {
		 // The no-argument Handler binds to the calling thread's looper; setData is called from
		 // the main thread, so handleMessage runs there and may touch views.
		 Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				String s = (String) msg.obj;
				mClickRefresh.setVisibility(View.VISIBLE);
				if ("ok".equals(s)) {
					adapter.notifyDataSetChanged();
					if(list.size()>0){
						// The last row becomes the load-more cursor, e.g. rows with ids 51, 48 and
						// 45 leave id = 45, so the next tap sends exchange_id "45".
						Map<String, Object> map = list.get(list.size()-1);
						id = Integer.parseInt(map.get("id")+"");
					}
					if(type == TYPE_DIALOGREFRESH){
						dialog.dismiss();
					}else if(type == TYPE_PULLTOREFRESH){
						exchangeList.stopRefresh();
					}
					// Recomputes whether the footer offers more data from the new list size.
					resetClickMore();
				}else if ("no".equals(s)) {
					if (type == TYPE_DIALOGREFRESH) {
						// Only a full dialog reload swaps the list for the no-network panel; pull
						// and load-more failures keep the current rows and just show a toast.
						exchangeList.setVisibility(View.GONE);
						mNoNet.setVisibility(View.VISIBLE);
						dialog.dismiss();
					} else if (type == TYPE_PULLTOREFRESH) {
						exchangeList.stopRefresh();
						ToastUtil.showToast(getApplicationContext(), "网络请求失败，请检查您的网络设置");
					} else if (type == TYPE_CLICKTOREFRESH) {
						ToastUtil.showToast(getApplicationContext(), "网络请求失败，请检查您的网络设置");
					}
					resetClickMore();
				} else if ("none".equals(s)) {
					// An empty page means different things by type: no orders at all on a dialog
					// reload, an emptied list on pull-to-refresh, and the end of the data on
					// load-more.
					if (type == TYPE_DIALOGREFRESH) {
						dialog.dismiss();
						text.setVisibility(View.VISIBLE);
						exchangeList.setVisibility(View.GONE);
					} else {
						if (type == TYPE_PULLTOREFRESH) {
							exchangeList.stopRefresh();
							// Clears rows left over from earlier loads, since the server now
							// returns none.
							list.clear();
							adapter.notifyDataSetChanged();
						}
						refreshNoneData();
					}
				}
			}
		};
		// Only the full reload blocks the screen with a dialog; load-more animates the footer and
		// pull-to-refresh uses the list's own header.
		if (type == TYPE_DIALOGREFRESH) {
			dialog = new AqProgressDialog(this);
			dialog.setCanceledOnTouchOutside(false);
			// Pressing back while loading closes the whole screen through AppManager and stops the
			// pool. Returning false leaves the key for normal handling.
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
				try{
					HashMap<String, Object> map1 = new HashMap<String, Object>();
					HashMap<String, Object> map2;
					JSONArray jsonArray;
					// Sends the current exchange_id, so an empty value fetches the first page and
					// a row id fetches the rows after it.
					String result		=Net.getJson(Constant.AllOrder_mob, "sigen",sigen,"exchange_id",exchange_id);
					// Drops one character from each end before parsing, e.g. a body wrapped as [
					// {...} ] becomes {...}. A body shorter than two characters throws and is
					// reported as no.
					result = result.substring(1, result.length()-1);
					Log.i("数据+++++++", result);
					JSONObject jsonObject		= new JSONObject(result);	
					map1.put("status", jsonObject.getString("status"));
					jsonArray					= jsonObject.getJSONArray("exchangelist");
					// An empty exchangelist is the none case; a missing key or a non-object entry
					// throws and ends as no.
					if(jsonArray.length()>0){
						List<Map<String,Object>> reqList = new ArrayList<Map<String,Object>>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject2	=(JSONObject) jsonArray.opt(i);		
							map2 = new HashMap<String, Object>();
							map2.put("id", jsonObject2.getString("id"));
							map2.put("status", jsonObject2.getString("status"));
							map2.put("type", jsonObject2.getString("type"));
							map2.put("scopeimg", jsonObject2.getString("scopeimg"));
							map2.put("paymoney", jsonObject2.getString("paymoney"));
							map2.put("payintegral", jsonObject2.getString("payintegral"));
							map2.put("number", jsonObject2.getString("number"));
							map2.put("totalfreight", jsonObject2.getString("totalfreight"));
							map2.put("gid", jsonObject2.getString("gid"));
							map2.put("mid", jsonObject2.getString("mid"));
							map2.put("name", jsonObject2.getString("name"));
							map2.put("logo", jsonObject2.getString("logo"));
							map2.put("orderno", jsonObject2.getString("orderno"));
							map2.put("storename", jsonObject2.getString("storename"));
							map2.put("pay_maney", jsonObject2.getString("pay_maney"));
							map2.put("pay_integer", jsonObject2.getString("pay_integer"));
							map2.put("address", jsonObject2.getString("address"));
							map2.put("stock", jsonObject2.getString("stock"));
							// The attribute text is used only when detailId is set, that is, not
							// empty and not the literal text null; otherwise the row shows an
							// empty spec line.
							if (jsonObject2.getString("detailId") == null || "null".equals(jsonObject2.getString("detailId")) || "".equals(jsonObject2.getString("detailId"))) {
								map2.put("attr", "");
							}else {
								map2.put("attr", jsonObject2.getString("attribute_str"));
							}
							reqList.add(map2);
						}
						// The list change and the ok message both go to the main looper's queue in
						// that order, so the handler's notifyDataSetChanged sees the new rows.
						runOnUiThread(new Runnable() {// 在主线程改列表，再由 handler 刷新
							@Override
							public void run() {
								// Full reload and pull-to-refresh replace the rows; load-more
								// (TYPE_CLICKTOREFRESH) appends the new page after them.
								if(type == TYPE_PULLTOREFRESH || type == TYPE_DIALOGREFRESH){
									list.clear();
								}
								list.addAll(reqList);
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
					// Only the no-network exception is delayed 800 ms before no is reported; other
					// failures report at once.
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
	 * Reloads the first page after a successful Alipay payment. It behaves like a dialog reload,
	 * except that it always replaces the list and clears alipayFlag when the result arrives, so
	 * later onResume calls reload normally.
	 */
	private void alipayResume() {
		 Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// Cleared first, so every outcome re-enables the onResume reload.
				alipayFlag = false;
				String s = (String) msg.obj;
				mClickRefresh.setVisibility(View.VISIBLE);
				if ("ok".equals(s)) {
					adapter.notifyDataSetChanged();
					if(list.size()>0){
						Map<String, Object> map = list.get(list.size()-1);
						id = Integer.parseInt(map.get("id")+"");
					}
					dialog.dismiss();
					resetClickMore();
				}else if ("no".equals(s)) {
					exchangeList.setVisibility(View.GONE);
					mNoNet.setVisibility(View.VISIBLE);
					dialog.dismiss();
					resetClickMore();
				} else if ("none".equals(s)) {
					dialog.dismiss();
					text.setVisibility(View.VISIBLE);
					exchangeList.setVisibility(View.GONE);
				}
			}
		};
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
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try{
					HashMap<String, Object> map1 = new HashMap<String, Object>();
					HashMap<String, Object> map2;
					JSONArray jsonArray;
					// exchange_id was set to "" by the payment handler just before this call, so
					// this fetches the first page.
					String result		=Net.getJson(Constant.AllOrder_mob, "sigen",sigen,"exchange_id",exchange_id);
					result = result.substring(1, result.length()-1);
					Log.i("数据+++++++", result);
					JSONObject jsonObject		= new JSONObject(result);	
					map1.put("status", jsonObject.getString("status"));
					jsonArray					= jsonObject.getJSONArray("exchangelist");
					if(jsonArray.length()>0){
						List<Map<String,Object>> reqList = new ArrayList<Map<String,Object>>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject2	=(JSONObject) jsonArray.opt(i);		
							map2 = new HashMap<String, Object>();
							map2.put("id", jsonObject2.getString("id"));
							map2.put("status", jsonObject2.getString("status"));
							map2.put("type", jsonObject2.getString("type"));
							map2.put("scopeimg", jsonObject2.getString("scopeimg"));
							map2.put("paymoney", jsonObject2.getString("paymoney"));
							map2.put("payintegral", jsonObject2.getString("payintegral"));
							map2.put("number", jsonObject2.getString("number"));
							map2.put("totalfreight", jsonObject2.getString("totalfreight"));
							map2.put("gid", jsonObject2.getString("gid"));
							map2.put("mid", jsonObject2.getString("mid"));
							map2.put("name", jsonObject2.getString("name"));
							map2.put("logo", jsonObject2.getString("logo"));
							map2.put("orderno", jsonObject2.getString("orderno"));
							map2.put("storename", jsonObject2.getString("storename"));
							map2.put("pay_maney", jsonObject2.getString("pay_maney"));
							map2.put("pay_integer", jsonObject2.getString("pay_integer"));
							map2.put("address", jsonObject2.getString("address"));
							map2.put("stock", jsonObject2.getString("stock"));
							if (jsonObject2.getString("detailId") == null || "null".equals(jsonObject2.getString("detailId")) || "".equals(jsonObject2.getString("detailId"))) {
								map2.put("attr", "");
							}else {
								map2.put("attr", jsonObject2.getString("attribute_str"));
							}
							reqList.add(map2);
						}
						runOnUiThread(new Runnable() {// 在主线程改列表，再由 handler 刷新
							@Override
							public void run() {
								// Always replaces the list, because a paid order changes status
								// and the whole first page is reloaded.
								list.clear();
								list.addAll(reqList);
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
	protected void onDestroy() {
		super.onDestroy();
		// Stops new tasks from starting once the screen is destroyed; requests already running
		// still finish and post to their handlers.
		if (fixedThreadPool != null) {
			fixedThreadPool.shutdown();
		}
	}
	
	private void initView() {
		// The rotate animation spins the footer icon while a load-more is running; the linear
		// interpolator keeps the spin at a steady speed.
		anim = AnimationUtils.loadAnimation(this, R.anim.rotate800);
		LinearInterpolator lin = new LinearInterpolator();
		anim.setInterpolator(lin);
		// The footer's head part is hidden; only the click-to-load row is used.
		footView.findViewById(R.id.foot_head).setVisibility(View.GONE);
		mClickRefresh = (RelativeLayout) footView.findViewById(R.id.click_view);
		mClickTV = (TextView) footView.findViewById(R.id.click_tv);
		mClickIV = (ImageView) footView.findViewById(R.id.click_iv);
		mClickRefresh.setOnClickListener(this);
		list = new ArrayList<Map<String, Object>>();
		text = (TextView) this.findViewById(R.id.text);
		exchangeList = (XListView) this.findViewById(R.id.exchangeList);
		// Paging is done through the footer, not XListView's pull-up loader, so onLoadMore stays
		// empty.
		exchangeList.setPullLoadEnable(false);// 不需要加载更多
		exchangeList.setPullRefreshEnable(true);
		exchangeList.addFooterView(footView);
		exchangeList.setXListViewListener(this);
		// The adapter shares the list instance, so setData and alipayResume only need
		// notifyDataSetChanged after changing it.
		adapter = new AllListAdapter(this, list);
		exchangeList.setAdapter(adapter);
		
		mNoNet = this.findViewById(R.id.nonet);
		this.findViewById(R.id.load_again).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry only acts when the network check passes; otherwise the no-network panel
				// stays and nothing is requested.
				if (MyApplication.getInstance().checkNetworkState()) {
					mClickRefresh.setVisibility(View.GONE);
					exchange_id = "";
					text.setVisibility(View.GONE);
					exchangeList.setVisibility(View.VISIBLE);
					mNoNet.setVisibility(View.GONE);
					setData(TYPE_DIALOGREFRESH);
				}
			}
		});
	}
	
	/**
	 * Binds each order map to a row. It sets the shop, goods, price, count, total, freight and
	 * spec text, and shows action buttons that depend on the order status string.
	 */
	class AllListAdapter extends BaseAdapter{
		private Context context;
		private List<Map<String,Object>> data;
		private AsyncLoader loader;
		private LayoutInflater inflater = null;
		public AllListAdapter(Context context,List<Map<String,Object>> data) {
			this.context = context;
			this.data = data;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
			// AsyncLoader fills the product and shop images in the background for each bound row.
			loader = new AsyncLoader(AllOrderActivity.this);
		}

		@Override
		public int getCount() {
			   return data.size();
		}

		@Override
		public Object getItem(int position) {
			  return  data.get(position);				
		}

		@Override
		public long getItemId(int position) {
			   // Rows have no stable ids; the position is used.
			   return position;						
		}

		@Override
		public View getView(final int positions, View convertView, ViewGroup parent) {
		   ViewHolder holder;
		  // Holder pattern: views are looked up once per inflated row and reused when the row is
		  // recycled.
		  if (convertView == null) {
			convertView = inflater.inflate(R.layout.myorder_item, null);  
			holder = new ViewHolder();
			holder.mPro = (TextView) convertView.findViewById(R.id.shop_pro);//规格
			holder.surereceipt = (TextView) convertView.findViewById(R.id.surereceipt);
			holder.goonpay = (TextView) convertView.findViewById(R.id.goonpay);
			holder.sureshouhuo = (TextView) convertView.findViewById(R.id.sureshouhuo);
			holder.pic = (ImageView) convertView.findViewById(R.id.pic);
			holder.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
			holder.shopName   = (TextView)convertView.findViewById(R.id.shopName);
			holder.message    =(TextView)convertView.findViewById(R.id.message);
			holder.price      = (TextView)convertView.findViewById(R.id.price);
			holder.num        = (TextView)convertView.findViewById(R.id.num);
			holder.count      = (TextView)convertView.findViewById(R.id.count);
			holder.pay        = (TextView)convertView.findViewById(R.id.pay);
			holder.rl1        =(RelativeLayout)convertView.findViewById(R.id.rl1);
			holder.rl2        =(RelativeLayout)convertView.findViewById(R.id.rl2);
			holder.ll = (RelativeLayout) convertView.findViewById(R.id.ll);
			holder.type = (TextView) convertView.findViewById(R.id.type);//类型  待收货   
			holder.yunfei = (TextView) convertView.findViewById(R.id.yunfei);//运费
			convertView.setTag(holder);
		  }else{
			holder = (ViewHolder)convertView.getTag();			
		  }
		  final int position=positions;
		  // Status 2 and 9 hide the action area, so each bind shows it again first for recycled
		  // rows.
		  holder.ll.setVisibility(View.VISIBLE);
		  // Listeners are set on every bind so a recycled row acts on its current position. Status
		  // 2, 7, 0 and 1 open different detail screens with the same four extras; any other
		  // status does nothing.
		  holder.rl2.setOnClickListener(new OnClickListener() {	
				@Override
				public void onClick(View v) {
					if(list.get(position).get("status").equals("2")){
						Intent kk = new Intent();
						kk.setClass(AllOrderActivity.this, OrderDetailsActivity.class);
						kk.putExtra("storename", list.get(position).get("storename")+"");
						kk.putExtra("status", list.get(position).get("status")+"");
						kk.putExtra("orderno", list.get(position).get("orderno")+"");
						kk.putExtra("logo", list.get(position).get("logo")+"");
						startActivity(kk);
					}else if (list.get(position).get("status").equals("7")) {
						Intent kk = new Intent();
						kk.setClass(AllOrderActivity.this, WaitPayDetailActivity.class);
						kk.putExtra("storename", list.get(position).get("storename")+"");
						kk.putExtra("status", list.get(position).get("status")+"");
						kk.putExtra("orderno", list.get(position).get("orderno")+"");
						kk.putExtra("logo", list.get(position).get("logo")+"");
						startActivity(kk);
					}
					else if(list.get(position).get("status").equals("0")){
						Intent kk = new Intent();
						kk.setClass(AllOrderActivity.this, WaitShipmentsDetailActivity.class);
						kk.putExtra("storename", list.get(position).get("storename")+"");
						kk.putExtra("status", list.get(position).get("status")+"");
						kk.putExtra("orderno", list.get(position).get("orderno")+"");
						kk.putExtra("logo", list.get(position).get("logo")+"");
						startActivity(kk);
					}
					else if(list.get(position).get("status").equals("1")){
						Intent kk = new Intent();
						kk.setClass(AllOrderActivity.this, WaitReceivingDetailActivity.class);
						kk.putExtra("storename", list.get(position).get("storename")+"");
						kk.putExtra("status", list.get(position).get("status")+"");
						kk.putExtra("orderno", list.get(position).get("orderno")+"");
						kk.putExtra("logo", list.get(position).get("logo")+"");
						startActivity(kk);
					}
				}
			});
		  // Opens the merchant page for the row's mid.
		  holder.rl1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AllOrderActivity.this, MerchantDetailActivity.class);
				intent.putExtra("id",list.get(position).get("mid")+"");
				startActivity(intent);
			}
		});		  
		  holder.shopName.setText(data.get(position).get("storename")+"");
		  holder.message.setText((CharSequence)data.get(position).get("name"));
		  
		  // All four amounts must be numeric strings, or parseDouble throws while the row is
		  // bound; each is shown with two decimals.
		  double pay_maney = Double.parseDouble(data.get(position).get("pay_maney")+"");
		  String pay_maney1=String.format("%.2f", pay_maney);
		  double pay_integer = Double.parseDouble(data.get(position).get("pay_integer")+"");
		  String pay_integer1=String.format("%.2f", pay_integer);
		  double paymoney = Double.parseDouble(data.get(position).get("paymoney")+"");
		  String paymoney11=String.format("%.2f", paymoney);
		  double payintegral = Double.parseDouble(data.get(position).get("payintegral")+"");
		  String payintegral11=String.format("%.2f", payintegral);
		  // Chooses between cash, points or both, e.g. pay_maney 12.5 and pay_integer 0 give
		  // ￥12.50, while 12.5 and 30 give ￥12.50 + 30.00 积分.
		  if("0.00".equals(pay_maney1)){
			  
			  holder.price.setText(pay_integer1+" 积分");
		  }else if("0.00".equals(pay_integer1)){
			  holder.price.setText("￥"+pay_maney1);
		  }else{
			  holder.price.setText("￥"+pay_maney1+" + "+pay_integer1+" 积分");
		  }
		  holder.num.setText("x "+data.get(position).get("number"));
		  // Status 1 is labelled 待收货 and shows two buttons: refund on the black button and confirm
		  // receipt on the red one.
		  if("1".equals(list.get(position).get("status")+"")){
			  holder.type.setText("待收货");
			  holder.goonpay.setVisibility(View.GONE);
			  holder.sureshouhuo.setVisibility(View.VISIBLE);
			  holder.sureshouhuo.setText("退款");
			  holder.sureshouhuo.setBackgroundResource(R.drawable.button_black_bg);
			  holder.sureshouhuo.setTextColor(getResources().getColor(R.color.black));
			  holder.sureshouhuo.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					requestAndToQuitMoney(position);
				}
			  });
			  holder.surereceipt.setVisibility(View.VISIBLE);
			  holder.surereceipt.setText("确认收货");
			  holder.surereceipt.setBackgroundResource(R.drawable.button_red_bg);
			  holder.surereceipt.setTextColor(getResources().getColor(R.color.red));
			  // Confirming receipt first asks in a dialog; only the sure button sends the request
			  // for this row's orderno.
			  holder.surereceipt.setOnClickListener(new OnClickListener() {								
				@Override
				public void onClick(View v) {
					 dialog1 = new Dialog(AllOrderActivity.this, R.style.dialog1);
	               	 View vv = inflater.inflate(R.layout.activity_suredelete2, null);
	               	 View sure = vv.findViewById(R.id.sure);
	               	 View cancle = vv.findViewById(R.id.cancle);
	               	 dialog1.setContentView(vv);
	               	 dialog1.show();
					 sure.setOnClickListener(new OnClickListener() {								
							@Override
							public void onClick(View v) {
								if (dialog1 != null) {
									sendRequire(data.get(positions).get("orderno")+"");						   										
               						dialog1.dismiss();	
               					}
							}
						});
               	 cancle.setOnClickListener(new OnClickListener() {								
						@Override
						public void onClick(View v) {
							if (dialog1 != null) {
									dialog1.dismiss();
							}
						}
					});
               	 dialog1.setContentView(vv);
               	 dialog1.show();
				}
			  });
			 
		  }else if("0".equals(list.get(position).get("status")+"")){
			  holder.type.setText("待发货");
			  holder.surereceipt.setVisibility(View.VISIBLE);	
			  holder.sureshouhuo.setVisibility(View.INVISIBLE);
			  holder.goonpay.setVisibility(View.INVISIBLE);
			  holder.surereceipt.setText("退款");
			  holder.surereceipt.setBackgroundResource(R.drawable.button_black_bg);
			  if("1".equals(list.get(position).get("type")+"")){
				  holder.surereceipt.setTextColor(getResources().getColor(R.color.gray_1));
				  holder.surereceipt.setClickable(false);
			  }else{
				  holder.surereceipt.setTextColor(getResources().getColor(R.color.black));
				  holder.surereceipt.setOnClickListener(new OnClickListener() {								
						@Override
						public void onClick(View v) {
							requestAndToQuitMoney(position);
						}
					});
			  }
			  
		  }else if("2".equals(list.get(position).get("status")+"")){
			  holder.type.setText("交易成功");
			  holder.ll.setVisibility(View.GONE);
		  }else if("7".equals(list.get(position).get("status")+"")){
			  holder.type.setText("待付款");
			  holder.goonpay.setVisibility(View.VISIBLE);
			  holder.surereceipt.setVisibility(View.GONE);
			  holder.sureshouhuo.setVisibility(View.GONE);
			  holder.goonpay.setOnClickListener(new OnClickListener() {								
					@Override
					public void onClick(View v) {
						GoOnPay(position);
					}
				});
		  }
		  else if("9".equals(list.get(position).get("status")+"")){
			  holder.type.setText("支付异常");
			  holder.ll.setVisibility(View.GONE);
		  }
		 
		  holder.count.setText("共"+data.get(position).get("number")+"件商品");
		  int number = Integer.valueOf((String)data.get(position).get("number"));
		 
		// The order total uses the same cash, points or both rule as the unit price above.
		if("0.00".equals(paymoney11)){
			holder.pay.setText(payintegral11+" 积分");
		}else if("0.00".equals(payintegral11)){
			holder.pay.setText("￥"+paymoney11);
		}else{
			holder.pay.setText("￥"+paymoney11+" + "+payintegral11+" 积分");
		}
		  // Freight is shown with two decimals inside the 含运费 note, e.g. 8 becomes (含运费¥8.00).
		  double totalfreight = Double.parseDouble(data.get(position).get("totalfreight")+"");
		  String totalfreight11=String.format("%.2f", totalfreight);
		  holder.yunfei.setText("(含运费¥"+totalfreight11+")");
		  loader.displayImage((String)data.get(position).get("scopeimg"),holder.pic);	
		  loader.displayImage((String)data.get(position).get("logo"),holder.imageView1);		
		  holder.mPro.setVisibility(View.VISIBLE);
		  // attr is always set by the loaders, possibly to an empty string, so the spec line is
		  // shown even when blank.
		  holder.mPro.setText(data.get(position).get("attr")+"");
		  return convertView;
		}
		private class ViewHolder{
			TextView surereceipt,goonpay, sureshouhuo;
			TextView shopName,message,price,num,count,pay,type,yunfei;
			ImageView pic,imageView1;
			RelativeLayout rl1,rl2,ll;
			TextView mPro;
		}		
	}

	/**
	 * First step of resuming payment: fetches the payment parameters for the row's orderno into
	 * map1. On status 10000 it calls requestServer, leaving the progress dialog open for that step
	 * to close. Status 10005 shows a toast, and 10007 shows the server message in an
	 * OrderLostDialog.
	 */
	private void GoOnPay(final int position) {

		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				String s = (String) msg.obj;
				if ("ok".equals(s)) {
					// The dialog is not dismissed on this branch; requestServer's handler closes
					// it when the record request returns.
					if ("10000".equals(map1.get("status"))) {
						requestServer("" + map1.get("out_trade_no"), 
								""+ map1.get("pmoney"),
								""+ map1.get("notifyurl"),
								""+ map1.get("APP_ID"),
								""+ map1.get("RSA_PRIVAT"),
								""+ map1.get("pay_money"));
						
					} else if ("10005".equals(map1.get("status"))) {
						dialog.dismiss();
						ToastUtil.showToast(getApplicationContext(), "系统问题，请联系客服!");
					} else if ("10007".equals(map1.get("status"))) {
						dialog.dismiss();
						// Confirming the dialog calls onResume, which reloads the first page when
						// no payment is in progress.
						OrderLostDialog od = new OrderLostDialog(AllOrderActivity.this,new OrderLostDialog.SureClick() {		
								@Override
								public void onSureClick() {
									onResume();
								}
						});
						od.setTips("" + map1.get("message"));
						od.show();
					}
				} else if ("no".equals(s)) {
					dialog.dismiss();
					ToastUtil.showToast(getApplicationContext(), "网络请求失败，请检查您的网络设置");
				}
			}
		};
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
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				map1 = new HashMap<String, Object>();
				try {
					String result = Net.getJson(
							Constant.GoOnPay_mob, "orderno",
							""+list.get(position).get("orderno"), "clientId","03");
					result = result.substring(1, result.length() - 1);
					JSONObject jsonObject = new JSONObject(result);
					map1.put("status", jsonObject.getString("status"));
					map1.put("message", jsonObject.getString("message"));
					// The payment fields are read only on status 10000, and any missing key there
					// throws, so the whole call is reported as no.
					if (jsonObject.getString("status").equals("10000")) {
						map1.put("appId", jsonObject.getString("appId"));
						map1.put("notifyurl", jsonObject.getString("notify_url"));
						map1.put("description", jsonObject.getString("description"));
						map1.put("ordername", jsonObject.getString("ordername"));
						map1.put("pmoney", jsonObject.getString("pmoney"));
						map1.put("returnurl", jsonObject.getString("returnurl"));
						map1.put("out_trade_no", jsonObject.getString("out_trade_no"));
						map1.put("successurl", jsonObject.getString("successurl"));
						map1.put("APP_ID", jsonObject.getString("APP_ID"));
						map1.put("SELLER", jsonObject.getString("SELLER"));
						map1.put("RSA_PRIVAT", jsonObject.getString("RSA_PRIVAT"));
						map1.put("pay_money", jsonObject.getString("pay_money"));
					}
					Message msg = new Message();
					msg.obj = "ok";
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					SystemClock.sleep(800);
					Message msg = new Message();
					msg.obj = "no";
					handler.sendMessage(msg);
				}
			}
		});
	}
	
	/**
	 * Sends the confirm-receipt request for one orderno. On status 10000 it opens MyOrdersActivity
	 * with op "4"; on 10007 it shows the server message with a reload-on-confirm dialog.
	 */
	private void sendRequire(String orderno) {
		list1 = new ArrayList<Map<String, Object>>();
		Handler handler1 = new Handler() {

			public void handleMessage(Message msg) {
				String s = (String) msg.obj;
				if ("ok".equals(s)) {
					// list1 is replaced on each call, and the worker adds exactly one map before
					// sending ok, so index 0 is the only entry.
					String status = (String) list1.get(0).get("status");
					String message = (String) list1.get(0).get("message");
					if ("10000".equals(status)) {
						Toast.makeText(getApplicationContext(), "确认收货成功",
								Toast.LENGTH_LONG).show();
						Intent ii = new Intent();
						ii.setClass(getApplicationContext(),
								MyOrdersActivity.class);
						ii.putExtra("op", "4");
						startActivity(ii);
					} else if ("10005".equals(status)) {
						Toast.makeText(getApplicationContext(), "系统问题，请联系客服！",
								Toast.LENGTH_LONG).show();
					} else if ("10007".equals(status)) {
						OrderLostDialog od = new OrderLostDialog(AllOrderActivity.this,new OrderLostDialog.SureClick() {
							@Override
							public void onSureClick() {
								onResume();
							}
						});
						od.setTips(message);
						od.show();
					}

				} else if ("no".equals(s)) {
					Toast.makeText(getApplicationContext(), "网络异常，请稍后重试",
							Toast.LENGTH_LONG).show();
				}
			}
		};

		final String ordernos = orderno;
		// Unlike the list and payment calls, no progress dialog is shown; the result only appears
		// as a toast, a dialog or the next screen.
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				map = new HashMap<String, Object>();
				try {
					String result = Net.getJson(
							Constant.surereceipt_url, "sigen",sigen,
							"orderno", ordernos);
					result = result.substring(1, result.length() - 1);
					
					Log.i("交易数据", result);
					JSONObject jsonObject = new JSONObject(result);

					map.put("status", jsonObject.getString("status"));
					map.put("message", jsonObject.getString("message"));
					list1.add(map);
					Message msg = new Message();
					msg.obj = "ok";
					handler1.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.obj = "no";
					handler1.sendMessage(msg);
				}
			}
		});
		
	}

	/**
	 * Pull-to-refresh always returns to the first page and replaces the rows.
	 */
	@Override
	public void onRefresh() {
		exchange_id = "";
		setData(TYPE_PULLTOREFRESH);
	}

	/**
	 * Left empty because setPullLoadEnable(false) turns off XListView's own load-more.
	 */
	@Override
	public void onLoadMore() {
		
	}
 
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.click_view:
			// Blocks repeat taps until resetClickMore or refreshNoneData decides again whether
			// more pages exist.
			mClickRefresh.setClickable(false);
			// Requests the rows after the last one shown, e.g. id 45 becomes exchange_id "45".
			exchange_id = id + "";
			setData(TYPE_CLICKTOREFRESH);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Marks the footer as the end of the data: not clickable and not animating.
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
	
	@SuppressLint("ResourceAsColor")
	private void resetClickMore() {
		// Offers more only when the row count is a multiple of 12, e.g. 24 rows keep the footer
		// clickable, 30 rows show 暂无更多数据. An empty list (0 rows) also counts as a multiple.
		if (list.size() % 12 == 0) {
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
	/**
	 * Checks the order with the server before refunding. On status 10000 it opens
	 * QuitMoneyActivity with the row's amounts, ids and shop fields; on 10007 it shows the server
	 * message. Other statuses just close the dialog.
	 */
	private void requestAndToQuitMoney(final int position) {

		Handler handler = new Handler() {
			
			public void handleMessage(Message msg) {
				String s = (String) msg.obj;
				if ("ok".equals(s)) {
					// resultMap is replaced by the worker before ok is sent, so it holds this
					// request's status and message.
					if ("10007".equals(resultMap.get("status"))) {
						OrderLostDialog od = new OrderLostDialog(AllOrderActivity.this, new OrderLostDialog.SureClick() {
							@Override
							public void onSureClick() {
								onResume();
							}
						});
						od.setTips(""+resultMap.get("message"));
						od.show();
					}else if ("10000".equals(resultMap.get("status"))) {
						Intent i = new Intent();
						i.setClass(AllOrderActivity.this, QuitMoneyActivity.class);
						i.putExtra("paymoney",(String) list.get(position).get("paymoney"));
						i.putExtra("payintegral",(String) list.get(position).get("payintegral"));
						i.putExtra("id", (String) list.get(position).get("id"));
						i.putExtra("orderno", (String) list.get(position).get("orderno"));
						i.putExtra("totalfreight", (String) list.get(position).get("totalfreight"));
						i.putExtra("storename", (String) list.get(position).get("storename"));
						i.putExtra("logo", (String) list.get(position).get("logo"));
						i.putExtra("status", (String) list.get(position).get("status"));
						startActivity(i);
					}
					// Dismissed after either known status and after any other status as well.
					dialog.dismiss();
				} else if ("no".equals(s)) {
					dialog.dismiss();
					Toast.makeText(getApplicationContext(),"连接服务器失败", 0).show();
				}
			}
		};
		// Reuses the dialog left by an earlier load if one exists; the back-key listener is set
		// only when a new dialog is built here.
		if (dialog == null) {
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
		}
		dialog.show();
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					
					// logo is sent empty, and sigen comes straight from Constant, not from the
					// copy taken in onCreate.
					String result = Net.getJson(
							Constant.newOrderDetails_url,
							"logo", "",
							"orderno", list.get(position).get("orderno") + "",
							"sigen", Constant.sigen, 
							"status",list.get(position).get("status") + "", 
							"storename", list.get(position).get("storename")+"");
					result = result.substring(1, result.length() - 1);
					resultMap = new HashMap<String, Object>();
					Log.i("待发货点击退款", result);
					
					JSONObject jsonObject = new JSONObject(result);
					resultMap.put("message",
							jsonObject.getString("message"));
					resultMap.put("status", jsonObject.getString("status"));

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
	 * The back key is never passed to super. When Constant.jjjj is "1" it also opens
	 * HomeTabActivity with op "5"; either way the method returns false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (Constant.jjjj.equals("1")) {
				Intent i = new Intent();
				i.setClass(this,HomeTabActivity.class);
				i.putExtra("op", "5");
				startActivity(i);
			}
			b = false;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}
	/**
	 * Second payment step: records the payment with the server, then starts Alipay on status
	 * 10000. GoOnPay's arguments map as out_trade_no to ORDERNUM, pmoney to MONEY, notifyurl to
	 * RETURN_URL, APP_ID to APP_ID, RSA_PRIVAT to RSA, and pay_money to PAYMONEY.
	 */
	private void requestServer(final String ORDERNUM, final String MONEY, final String RETURN_URL,final String APP_ID,final String RSA,final String PAYMONEY) {
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// Closes the progress dialog that GoOnPay opened and left showing.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				String s = (String) msg.obj;
				if ("ok".equals(s)) {
					if ("10000".equals(requestStatus)) {
						// Set before the payment screen opens, so the onResume that follows does
						// not reload the list underneath it.
						alipayFlag = true;
						alipay(APP_ID, ORDERNUM, RETURN_URL, PAYMONEY, RSA);
					} else {
						// Any non-10000 status shows the server's own message.
						ToastUtil.showToast(getApplicationContext(), requestMsg);
					}
				} else if ("no".equals(s)) {
					ToastUtil.showToast(getApplicationContext(), "网络请求失败，请检查您的网络设置");
				}
			}
		};
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// MONEY (pmoney) goes to the record request, while PAYMONEY (pay_money) is the
					// amount later put into the Alipay order.
					String result = Net.getJson(Constant.saveAlipayRecordTest,
							"pay_order", ORDERNUM, "pay_money", MONEY,
							"clientId", "10002", "describe", "android",
							"returnurl", RETURN_URL);
					result = result.substring(1, result.length() - 1);
					Log.i("支付2：", result);
					JSONObject jsonObject = new JSONObject(result);
					requestStatus = jsonObject.getString("status");
					requestMsg = jsonObject.getString("message");
					Message msg = new Message();
					msg.obj = "ok";
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					SystemClock.sleep(800);
					Message msg = new Message();
					msg.obj = "no";
					handler.sendMessage(msg);
				}
			}
		});
	}
	/**
	 * Builds the Alipay order string from the app id, order number, notify URL and amount, signs
	 * it with the key from the GoOnPay response, and runs PayTask on a new thread. The result
	 * comes back to a main-thread handler: 9000 reloads the first page through alipayResume, and
	 * any other code shows a failure toast and clears alipayFlag.
	 */
	private void alipay(String APP_ID,String ORDERNUM,String NOTIFY_URL,String PAYMONEY,String RSA_PRIVATE) {

		 Handler mHandler = new Handler() {
			 @SuppressWarnings("unused")
			public void handleMessage(Message msg) {
				 switch (msg.what) {
					 case SDK_PAY_FLAG:{
						 PayResult payResult = new PayResult((Map<String, String>) msg.obj);

						 String resultInfo = payResult.getResult();

						 String resultStatus = payResult.getResultStatus();

						 // On success the views are reset as onResume would reset them, and
						 // alipayResume clears alipayFlag once the reload finishes.
						 if (TextUtils.equals(resultStatus, "9000")) {// 判断resultStatus 为9000则代表支付成功
							 mClickRefresh.setVisibility(View.GONE);
							 exchange_id = "";
							 text.setVisibility(View.GONE);
							 exchangeList.setVisibility(View.VISIBLE);
							 alipayResume();
						 } else {
							 Toast.makeText(AllOrderActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
							 alipayFlag = false;
						 }
						 break;
					 }
					 case SDK_AUTH_FLAG: {
						 AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
						 String resultStatus = authResult.getResultStatus();
						 if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
							 Toast.makeText(AllOrderActivity.this, "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();
						 } else {
							 Toast.makeText(AllOrderActivity.this, "授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();
						 }
						 break;
					 }
					 default:
						 break;
				 }
			 }
		 };

		Map<String, String> params = OrderInfoUtil2_0.buildOrderParamMap(APP_ID, ORDERNUM, NOTIFY_URL, PAYMONEY);
		String orderParam = OrderInfoUtil2_0.buildOrderParam(params);
		String sign = OrderInfoUtil2_0.getSign(params, RSA_PRIVATE);
		// The SDK receives the encoded parameters and the signature joined by one ampersand.
		final String orderInfo = orderParam + "&" + sign;

		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// payV2 blocks until the payment UI returns, so it runs on its own thread instead
				// of the pool or the main thread.
				PayTask alipay = new PayTask(AllOrderActivity.this);
				Map<String, String> result = alipay.payV2(orderInfo, true);
				Log.i("msp", result.toString());
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				// The result map goes to the main-thread handler under SDK_PAY_FLAG so the views
				// are only touched on the main thread.
				mHandler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
}
