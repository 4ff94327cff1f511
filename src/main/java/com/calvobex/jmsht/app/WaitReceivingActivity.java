/*
 * Shows the user's orders awaiting receipt in a pull-to-refresh list whose footer loads further
 * pages on tap. onResume, the load-again button, pull-down and the footer tap all call setData,
 * which fetches a page on a one-thread executor, changes the list on the main thread, and then
 * sends "ok", "no" or "none" to a main-thread handler that updates the screen for that load type.
 * Paging sends the id of the last row as exchange_id. Each row's buttons start either a
 * confirm-receipt request or a refund pre-check, and both run on the same executor. The shared
 * state is the list, the progress dialog, id and exchange_id.
 */
package com.calvobex.jmsht.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.calvobex.jmsht.view.OrderLostDialog.SureClick;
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

public class WaitReceivingActivity extends Activity implements IXListViewListener, OnClickListener {
	
	private XListView exchangeList;
	private RelativeLayout mClickRefresh;
	/**
	 * Has one worker thread, so page loads, confirm-receipt calls and refund checks queue up and
	 * run one after another. It is shut down by the back key in a progress dialog or by onDestroy.
	 */
	private ExecutorService fixedThreadPool;
	protected static final String TAG = "交易成功";
	/**
	 * Backs the adapter and is also read directly in getView. It is cleared or appended only on
	 * the main thread, either in runOnUiThread blocks or in handlers.
	 */
	private List<Map<String, Object>> list;
	private HashMap<String, Object> map1;
	private AllListAdapter adapter;
	private View footView;
	private LayoutInflater inflater;
	private JSONArray jsonArray;
	private HashMap<String, Object> resultMap;
	/**
	 * Shared by the first load and the refund check: setData builds a new one on each first load,
	 * while requestAndToQuitMoney builds one only when none exists yet.
	 */
	private ProgressDialog dialog;
	private Dialog dialog1;
	/**
	 * Recreated on every confirm-receipt call; the worker adds one status/message map, which the
	 * handler reads at index 0.
	 */
	private ArrayList<Map<String, Object>> list1;
	private HashMap<String, Object> map2;
	//底部点击查看部分
	private TextView mClickTV;//查看tv，正在加载tv，暂时无更多数据tv
	private ImageView mClickIV;//动画视图
	private Animation anim;
	/**
	 * These three values go to setData, and its handler and worker capture them to choose what the
	 * dialog, the list and the footer do.
	 */
	private static final int TYPE_DIALOGREFRESH = 0;//第一加载，用于显示对话框
	private static final int TYPE_CLICKTOREFRESH = 1;//点击查看更多
	private static final int TYPE_PULLTOREFRESH = 2;//下拉刷新
	/**
	 * Empty means the first page. A footer tap sets it to the last row's id, for example "57".
	 */
	private String exchange_id = "";//获取下一页数据的参数，默认第一次请求为空
	/**
	 * Set after every successful load from the last row's "id" string, such as "57" becoming 57. A
	 * value that is not an integer throws on the main thread.
	 */
	private int id = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_allorder);
		// Installs the app's handler as the default for uncaught exceptions on every thread of the
		// process, not just this screen.
		Thread.setDefaultUncaughtExceptionHandler(AppException.getAppExceptionHandler());
		AppManager.getAppManager().addActivity(this);
		fixedThreadPool = Executors.newFixedThreadPool(1);
		inflater = LayoutInflater.from(this);
		// Inflated before initView because initView looks up the footer's views and must add the
		// footer before setting the adapter.
		footView = inflater.inflate(R.layout.merchantdetail_footview,null);
		// Read only by setData; the confirm and refund requests read Constant.sigen directly.
		sigen = Constant.sigen;
		initView();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the first page on every resume, including the return from detail screens. It
		// stays idle while the no-network view is showing, so that only load-again retries from
		// that state.
		if (!this.isFinishing() && mNoNet.getVisibility() != View.VISIBLE) {//未销毁且未显示联网加载失败视图时才加载
			
			mClickRefresh.setVisibility(View.GONE);
			exchange_id = "";
			text.setVisibility(View.GONE);
			exchangeList.setVisibility(View.VISIBLE);
			setData(TYPE_DIALOGREFRESH);//加载数据
		}
	}

	/**
	 * Starts one page load of the given type: the UI-side start (dialog or footer spinner) runs
	 * now, and the result arrives later as a string message that the handler turns into the UI
	 * outcome for the same type.
	 */
	private void setData(int type) {
		// Built on the main thread, since every caller is a UI callback, so handleMessage runs
		// there and may touch views.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				
				String sss = (String) msg.obj;
				// The footer is shown for every outcome, including an empty first load, where the
				// whole list is hidden anyway.
				mClickRefresh.setVisibility(View.VISIBLE);
					if ("ok".equals(sss)) {
						// The worker queued the list change with runOnUiThread before sending this
						// message to the same main looper, so the new rows are already in the list
						// here.
						adapter.notifyDataSetChanged();
						
						if(list.size() > 0){
							Map<String, Object> map = list.get(list.size()-1);
							// The parsed id is only kept; onClick turns it into exchange_id for
							// the next footer load.
							id = Integer.parseInt(""+map.get("id"));//取出最后一个值
							Log.i("id", id+"");
						}
						if (type == TYPE_DIALOGREFRESH) {
							dialog.dismiss();
						} else if (type == TYPE_PULLTOREFRESH) {
							exchangeList.stopRefresh();
						}
						resetClickMore();
					}  else if ("no".equals(sss)) {
						
						// A failed first load swaps the list for the no-network view, which also
						// stops onResume from reloading until load-again is tapped.
						if (type == TYPE_DIALOGREFRESH) {
							exchangeList.setVisibility(View.GONE);
							mNoNet.setVisibility(View.VISIBLE);
							dialog.dismiss();
						} else if (type == TYPE_PULLTOREFRESH) {
							exchangeList.stopRefresh();
							ToastUtil.showToast(getApplicationContext(), "网络请求失败，请检查您的网络设置");
						} else if (type == TYPE_CLICKTOREFRESH) {
							ToastUtil.showToast(getApplicationContext(),"网络请求失败，请检查您的网络设置");
						}
						resetClickMore();
					}else if ("none".equals(sss)) {
						if (type == TYPE_DIALOGREFRESH) {
							dialog.dismiss();
							text.setVisibility(View.VISIBLE);
							exchangeList.setVisibility(View.GONE);
						}else{
							if (type == TYPE_PULLTOREFRESH) {
								exchangeList.stopRefresh();
								list.clear();
								adapter.notifyDataSetChanged();
							}
							refreshNoneData();
						}
					}
				
			}

			
		};
		
		if (type == TYPE_DIALOGREFRESH) {
			dialog = new AqProgressDialog(this);//显示对话框
			dialog.setCanceledOnTouchOutside(false);
			// Back while loading shuts down the executor, finishes the screen through AppManager
			// and closes the dialog. Returning false lets the key event carry on.
			dialog.setOnKeyListener(new OnKeyListener() {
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
		// All parsing and the building of rows happen on the worker thread; only plain string
		// messages and one runOnUiThread block cross back to the main thread.
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				map1 = new HashMap<String, Object>();
				try {
					String status = "1";//请求需要待收货的数据
					String result = Net.getJson(
							Constant.AllOrder_mob, "sigen",
							sigen,"status",status,"exchange_id",exchange_id);
					
					// Drops the first and last character so the rest parses as one JSONObject. A
					// reply shorter than two characters, or one that is not JSON, throws into the
					// generic catch below, which reports it to the handler as a failure.
					result = result.substring(1, result.length() - 1);
					Log.i("数据+++++++", result);
					JSONObject jsonObject = new JSONObject(result);
					map1.put("status", jsonObject.getString("status"));
					map1.put("message", jsonObject.getString("message"));
					// getJSONArray throws if "exchangelist" is missing or not an array, so the
					// catch reports "no".
					jsonArray = jsonObject.getJSONArray("exchangelist");
					
					// An empty array sends "none" and leaves the current rows in place for the
					// handler to handle.
					if (jsonArray.length() > 0) {
						// This local shadows the list1 field. It is built off the main thread and
						// only handed over to the main thread.
						List<Map<String, Object>> list1 = new ArrayList<Map<String, Object>>();
						
						
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
							map2 = new HashMap<String, Object>();
							map2.put("id", jsonObject2.getString("id"));//订单id，用来最后一条id取值（点击加载更多）
							map2.put("orderno", jsonObject2.getString("orderno"));//订单号
							map2.put("scopeimg", jsonObject2.getString("scopeimg"));//图片
							map2.put("paymoney", jsonObject2.getString("paymoney"));//钱
							map2.put("payintegral", jsonObject2.getString("payintegral"));//积分
							map2.put("number", jsonObject2.getString("number"));//件数
							map2.put("totalfreight", jsonObject2.getString("totalfreight"));//运费
							map2.put("gid", jsonObject2.getString("gid"));
							map2.put("logo", jsonObject2.getString("logo"));//logo地址
							map2.put("mid", jsonObject2.getString("mid"));//商家id
							map2.put("name", jsonObject2.getString("name"));//商品名称
							map2.put("storename", jsonObject2.getString("storename"));//商家名称
							map2.put("pay_maney", jsonObject2.getString("pay_maney"));//支持钱
							map2.put("pay_integer", jsonObject2.getString("pay_integer"));//支持积分
							map2.put("status", jsonObject2.getString("status"));//订单状态
							// "attr" gets attribute_str only when detailId is not empty and not
							// the text "null"; for example, detailId "" gives attr "". Any missing
							// key makes getString throw, and then the whole page is reported as
							// "no".
							if (jsonObject2.getString("detailId") != null &&!"null".equals(jsonObject2.getString("detailId")) && !"".equals(jsonObject2.getString("detailId"))) {
								map2.put("attr", jsonObject2.getString("attribute_str"));//商品属性
							}else{
								map2.put("attr", "");//商品属性
							}
							list1.add(map2);
						}
						runOnUiThread(new Runnable() {// 在主线程改列表，再由 handler 刷新
							@Override
							public void run() {
								// A first load or pull refresh replaces the rows, while a footer
								// load appends to them.
								if (type == TYPE_PULLTOREFRESH || type == TYPE_DIALOGREFRESH) {
									list.clear();//如果是下拉刷新或者第一次请求时，为了刷新上一页数据
								}
								list.addAll(list1);
							}
						});
						Message msg = new Message();
						msg.obj = "ok";
						handler.sendMessage(msg);
					}else {
						Message msg = new Message();
						msg.obj = "none";
						handler.sendMessage(msg);
					}
					
				} catch (NoNetException e) {
					e.printStackTrace();
					// A NoNetException waits 800 ms before reporting "no"; any other exception
					// reports "no" at once.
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
		
		if (fixedThreadPool != null) {
			// shutdown refuses new tasks but lets the running and queued ones finish.
			fixedThreadPool.shutdown();
		}
	}
	private View mNoNet;
	private TextView text;
	private void initView() {
		anim = AnimationUtils.loadAnimation(this, R.anim.rotate800);
		LinearInterpolator lin = new LinearInterpolator(); // 不停顿匀速转动
		anim.setInterpolator(lin);
		
		// Hides the top part of the shared footer layout so that only the click area shows.
		footView.findViewById(R.id.foot_head).setVisibility(View.GONE);
		mClickRefresh = (RelativeLayout) footView.findViewById(R.id.click_view);//点击查看整体
		mClickTV = (TextView) footView.findViewById(R.id.click_tv);//显示文本
		mClickIV = (ImageView) footView.findViewById(R.id.click_iv);//显示动画
		mClickRefresh.setOnClickListener(this);
		
		list = new ArrayList<Map<String, Object>>();
		exchangeList = (XListView) findViewById(R.id.exchangeList);
		// Pulling up to load is off, so extra pages come only from the footer tap, and onLoadMore
		// stays empty.
		exchangeList.setPullLoadEnable(false);
		exchangeList.setPullRefreshEnable(true);
		exchangeList.setXListViewListener(this);
		exchangeList.addFooterView(footView);//一定要在setAudapter之前添加点击底部视图
		
		text = (TextView) findViewById(R.id.text);
		
		adapter = new AllListAdapter(WaitReceivingActivity.this, list);
		exchangeList.setAdapter(adapter);
		mNoNet = findViewById(R.id.nonet);
		findViewById(R.id.load_again).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing when the network check fails, which leaves the no-network view in
				// place.
				if (MyApplication.getInstance().checkNetworkState()) {
					mClickRefresh.setVisibility(View.GONE);
					exchange_id = "";
					text.setVisibility(View.GONE);
					exchangeList.setVisibility(View.VISIBLE);

					mNoNet.setVisibility(View.GONE);
					setData(TYPE_DIALOGREFRESH);//加载数据
				}
			}
		});
	}

	/**
	 * 确定收货
	 * */
	private void sendRequire(final String orderno) {
		// Sends the confirm-receipt request for one order number; the handler below turns the
		// server status into a toast, a jump to the orders screen or a dialog.
		list1 = new ArrayList<Map<String, Object>>();
		final Handler handler1 = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String sss = (String) msg.obj;
				if ("ok".equals(sss)) {
					
					// "10000" opens MyOrdersActivity with op "4", "10005" shows a toast, and
					// "10007" shows the server message in a dialog whose confirm reloads the list.
					// Any other status shows nothing.
					String status = (String) list1.get(0).get("status");
					String message = (String) list1.get(0).get("message");
					if("10000".equals(status)){
						
						// The duration 1 equals Toast.LENGTH_LONG.
						Toast.makeText(getApplicationContext(), "确认收货成功", 1).show();
						Intent i =new Intent();
						i.setClass(WaitReceivingActivity.this, MyOrdersActivity.class);
						i.putExtra("op", "4");
						startActivity(i);
					}else if("10005".equals(status)){
						Toast.makeText(getApplicationContext(), "系统问题，请联系客服！", 1).show();
					}else if("10007".equals(status)){
						OrderLostDialog od = new OrderLostDialog(WaitReceivingActivity.this,new SureClick() {
							
							@Override
							public void onSureClick() {
								// Calls onResume directly to reload the first page without any
								// lifecycle change.
								onResume();
							}
						});
						od.setTips(message);
						od.show();
						
					}
				} else if ("no".equals(sss)) {
					Toast.makeText(getApplicationContext(), "网络异常，请稍后重试", 1).show();
					
				}
			}
		};
		
		final String ordernos = orderno;
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				map = new HashMap<String, Object>();
				try {
					String result1 = Net.getJson(
							Constant.surereceipt_url, "sigen", Constant.sigen,"orderno", ordernos);
					// Trims the reply the same way setData does; a short or non-JSON reply ends up
					// as "no".
					result1 = result1.substring(1, result1.length() - 1);
					Log.i("确认收货按钮", result1);
					JSONObject jsonObject1 = new JSONObject(result1);
					map.put("status", jsonObject1.getString("status"));
					map.put("message", jsonObject1.getString("message"));
					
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

	private HashMap<String, Object> map;
	private String sigen;
	/**
	 * Binds order rows. getView reads the outer list, which is the same object the adapter got as
	 * data, so both names see the same rows.
	 */
	class AllListAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		private List<Map<String, Object>> data;
		private Context context;
		private AsyncLoader loader;

		public AllListAdapter(Context context, List<Map<String, Object>> data) {
			this.context = context;
			this.data = data;
			inflater = (LayoutInflater) context.getSystemService
					(Context.LAYOUT_INFLATER_SERVICE);
			loader = new AsyncLoader(WaitReceivingActivity.this);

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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewholder;
			// Builds the row and its holder only for a fresh view; recycled views reuse the holder
			// stored in the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.waitreceiving_item, null);//加载子视图布局
				viewholder = new ViewHolder();
				viewholder.mPro = (TextView) convertView.findViewById(R.id.shop_pro);//商品属性
				viewholder.surereceipt = (TextView) convertView.findViewById(R.id.surereceipt);//申请退款
				viewholder.sureshouhuo = (TextView) convertView.findViewById(R.id.sureshouhuo);//确认收货
				viewholder.rl1 = (RelativeLayout) convertView.findViewById(R.id.rl1);//显示logo＋商家名称
				viewholder.rl2 = (RelativeLayout) convertView.findViewById(R.id.rl2);
				
				viewholder.pic = (ImageView) convertView.findViewById(R.id.pic);//商品图片
				viewholder.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);//商家logo
				viewholder.shopName = (TextView) convertView.findViewById(R.id.shopName);//商家名称
				viewholder.message = (TextView) convertView.findViewById(R.id.message);//商品名称
				viewholder.price = (TextView) convertView.findViewById(R.id.price);//价格
				viewholder.num = (TextView) convertView.findViewById(R.id.num);//x件
				viewholder.count = (TextView) convertView.findViewById(R.id.count);//共几件
				viewholder.pay = (TextView) convertView.findViewById(R.id.pay);//共支付
				viewholder.type = (TextView) convertView.findViewById(R.id.type);//订单状态
				viewholder.yunfei = (TextView) convertView.findViewById(R.id.yunfei);//运费价格
				convertView.setTag(viewholder);
			}else{
				// The listeners below are set again on every call, so a recycled row always acts
				// on its current position.
				viewholder = (ViewHolder) convertView.getTag();
			}
			
			
			//点击item查看详情
			viewholder.rl2.setOnClickListener(new OnClickListener() {
			
				@Override
				public void onClick(View v) {
					Intent kk =new Intent();
					kk.setClass(WaitReceivingActivity.this, WaitReceivingDetailActivity.class);
					kk.putExtra("storename", list.get(position).get("storename")+"");
					kk.putExtra("status", list.get(position).get("status")+"");
					kk.putExtra("orderno", list.get(position).get("orderno")+"");
					kk.putExtra("logo", list.get(position).get("logo")+"");
					startActivity(kk);
				}
			
			});
			//点击logo查看商家详情
			viewholder.rl1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(WaitReceivingActivity.this,MerchantDetailActivity.class);
					intent.putExtra("id", list.get(position).get("mid") +"");
					startActivity(intent);
				}
			});
			viewholder.shopName.setText(list.get(position).get("storename")+"");//商家名称
			viewholder.message.setText(list.get(position).get("name") + "");//商品名称
			// Each amount goes through Double.parseDouble and then "%.2f", so "12.5" becomes
			// "12.50". A value that is not a number throws on the main thread.
			double pay_maney = Double.parseDouble(list.get(position).get("pay_maney")+"");
			String pay_maney1 = String.format("%.2f", pay_maney);
			//支持积分
			double pay_integer = Double.parseDouble(list.get(position).get("pay_integer")+"");
			String pay_integer1 = String.format("%.2f", pay_integer);
			//所需支付钱
			double paymoney = Double.parseDouble(list.get(position).get("paymoney")+"");
			String paymoney11 = String.format("%.2f", paymoney);
			//所需支付积分
			double payintegral = Double.parseDouble(list.get(position).get("payintegral")+"");
			String payintegral11 = String.format("%.2f", payintegral);
			// The match is on the formatted text, so money "0" with points "300" shows "300.00
			// 积分", and an amount under 0.005 counts as zero.
			if ("0.00".equals(pay_maney1) ) {
				viewholder.price.setText(pay_integer1+" 积分");
			}else if ("0.00".equals(pay_integer1)) {
				viewholder.price.setText("￥"+pay_maney1);
			}else{
				viewholder.price.setText("￥" + pay_maney1 + " + " +pay_integer1 +" 积分");//钱+积分
			}
			
			viewholder.num.setText("x " + data.get(position).get("number"));//件数
			
			//根据订单状态显示
			if ("1".equals(list.get(position).get("status")+"")) {//如果已发货
				viewholder.type.setText("待收货");
				viewholder.sureshouhuo.setVisibility(View.VISIBLE);
				viewholder.sureshouhuo.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//隐藏软键盘
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						// The dialog goes into a field, and its two buttons check that field
						// before acting.
						dialog1 = new Dialog(WaitReceivingActivity.this,R.style.dialog1);
						View vv = inflater.inflate(R.layout.activity_suredelete2, null);
						View sure = vv.findViewById(R.id.sure);
						View cancle = vv.findViewById(R.id.cancle);
						dialog1.setContentView(vv);
						dialog1.show();
						
						sure.setOnClickListener(new OnClickListener() {//确认按钮
							
							@Override
							public void onClick(View v) {
								
								if(dialog1 != null){
									// Sends the order number of the row that was bound when this
									// listener was set.
									sendRequire(data.get(position).get("orderno")+"");
									dialog1.dismiss();
								}
							}
						});
						cancle.setOnClickListener(new OnClickListener() {//取消按钮
							
							@Override
							public void onClick(View v) {
								if(dialog1 != null){
									dialog1.dismiss();
								}
							}
						});
					}
				});
				viewholder.surereceipt.setVisibility(View.VISIBLE);
				viewholder.surereceipt.setOnClickListener(new OnClickListener() {//申请退款
					
					@Override
					public void onClick(View v) {
						requestAndToQuitMoney(position);
					}
				});
			}else if ("0".equals(list.get(position).get("status")+"")) {//如果待发货
				viewholder.type.setText("待发货");
				viewholder.surereceipt.setVisibility(View.VISIBLE);
			}else if ("2".equals(list.get(position).get("status")+"")) {
				viewholder.type.setText("交易成功");
			}else if ("7".equals(list.get(position).get("status")+"")) {
				viewholder.type.setText("待付款");
			}
			
			
			viewholder.count.setText("共" + list.get(position).get("number") + "件商品");
			Integer count = Integer.valueOf(list.get(position).get("number")+"");
			// The total paid follows the same zero rule as the price: points only, money only, or
			// both.
			if ("0.00".equals(paymoney11)) {
				viewholder.pay.setText(payintegral11+" 积分");
			}else if ("0.00".equals(payintegral11)) {
				viewholder.pay.setText("￥" + paymoney11);
			}else{
				viewholder.pay.setText("￥" + paymoney11 + " + " + payintegral11 + " 积分");
			}
			
			//运费，取小数点两位以后
			double totalfreight = Double.parseDouble(list.get(position).get("totalfreight") + "");
			String totalfreight11 = String.format("%.2f", totalfreight);
			viewholder.yunfei.setText("(含运费¥" + totalfreight11+")");//运费
			
			// Both images load through the adapter's AsyncLoader, using the URLs stored as
			// strings.
			loader.displayImage(list.get(position).get("scopeimg") + "",viewholder.pic);//商品图片
			loader.displayImage(list.get(position).get("logo") + "",viewholder.imageView1);//商家logo
			viewholder.mPro.setVisibility(View.VISIBLE);
			viewholder.mPro.setText(list.get(position).get("attr")+"");//商品属性
			return convertView;
		}

		private class ViewHolder {
			TextView mPro;
			TextView surereceipt;
			RelativeLayout rl1;
			RelativeLayout rl2;
			ImageView imageView1;
			TextView shopName;
			TextView message;
			TextView price;
			TextView num;
			TextView count;
			TextView pay;
			ImageView pic;
			TextView type;
			TextView sureshouhuo;
			TextView yunfei;
		}

	}

	

	@Override//下拉刷新
	public void onRefresh() {
		// Clearing the id makes the reload start again from the first page, and the handler then
		// replaces the rows.
		exchange_id = "";//如果是下拉刷新，则不需要传入订单id
		setData(TYPE_PULLTOREFRESH);
	}

	@Override//上啦为空
	public void onLoadMore() {
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.click_view:
			mClickRefresh.setClickable(false);
			// With id 57 this sends exchange_id "57".
			exchange_id = id+"";//点击查看更多，需要传入此订单id
			setData(TYPE_CLICKTOREFRESH);
			break;
		default:
			break;
		}
	}
	/**
	 * 刷新无数据的布局
	 */
	private void refreshNoneData() {
		// Locks the footer into its final "no more data" state and stops the spinner.
		mClickRefresh.setClickable(false);
		mClickTV.setText("暂无更多数据");
		mClickTV.setTextColor(getResources().getColor(R.color.text_dg));
		mClickIV.setVisibility(View.INVISIBLE);
		mClickIV.clearAnimation();
	}
	/**
	 * 加载更多时的视图
	 */
	@SuppressLint("ResourceAsColor")
	private void clickViewRunAnim() {
		// Shows the loading text and spins the footer icon while a footer load runs.
		mClickRefresh.setVisibility(View.VISIBLE);
		mClickTV.setText("玩命加载中...");
		mClickTV.setTextColor(getResources().getColor(R.color.text_dg));
		if(anim != null){
			mClickIV.startAnimation(anim);
		}
	}
	/**
	 * 加载完成时的设置
	 */
	@SuppressLint("ResourceAsColor") 
	private void resetClickMore() {
		
		// Treats 12 rows as a full page: 24 rows leave the footer clickable and 17 lock it. 0 rows
		// also pass, for example after a failed first load.
		if ((list.size())%12 == 0) {//列表长度为12的整倍数时，认为可能还有更多数据，否则显示暂无更多
			mClickRefresh.setClickable(true);
			mClickTV.setText("点击加载更多");
			mClickTV.setTextColor(getResources().getColor(R.color.text_lb));
		}else{
			mClickRefresh.setClickable(false);
			mClickTV.setText("暂无更多数据");
			mClickTV.setTextColor(getResources().getColor(R.color.text_dg));
		}
		mClickIV.setVisibility(View.INVISIBLE);
		mClickIV.clearAnimation();
	}
	
	/**
	 * 申请退款
	 */
	private void requestAndToQuitMoney(final int position) {
		
		// Asks the server whether this order may be refunded before opening the refund screen; the
		// reply's status decides what happens.
		final Handler mhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String dealString = (String) msg.obj;
				if ("ok".equals(dealString)) {
					// "10007" shows the server message in a dialog whose confirm reloads the list,
					// and "10000" opens QuitMoneyActivity with the row's fields. The dialog is
					// closed for every status.
					if ("10007".equals(resultMap.get("status"))) {
						
						OrderLostDialog od = new OrderLostDialog(WaitReceivingActivity.this,new SureClick() {
							
							@Override
							public void onSureClick() {
								onResume();
							}
						});
						od.setTips(resultMap.get("message")+"");
						od.show();
						
					} else if("10000".equals(resultMap.get("status"))) {
						Intent i = new Intent();
						i.setClass(WaitReceivingActivity.this, QuitMoneyActivity.class);
						i.putExtra("paymoney", list.get(position).get("paymoney")+"");
						i.putExtra("payintegral", list.get(position).get("payintegral")+"");
						i.putExtra("id", list.get(position).get("id")+"");
						i.putExtra("orderno", list.get(position).get("orderno")+"");
						i.putExtra("totalfreight", list.get(position).get("totalfreight")+"");
						i.putExtra("storename", list.get(position).get("storename")+"");
						i.putExtra("logo", list.get(position).get("logo")+"");
						i.putExtra("status", list.get(position).get("status")+"");
						startActivity(i);
					}
					dialog.dismiss();
				} else if ("no".equals(dealString)) {
					dialog.dismiss();
					Toast.makeText(getApplicationContext(), "连接服务器失败", 0).show();
				}
			}
		};

		
		// Reuses the dialog from an earlier first load if one exists, so the back-key handling is
		// set up only once.
		if (dialog == null) {
			dialog = new AqProgressDialog(this);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnKeyListener(new OnKeyListener() {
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
					String result = Net.getJson(
							Constant.newOrderDetails_url, "logo","","orderno",list.get(position).get("orderno")+"","sigen",Constant.sigen,"status",list.get(position).get("status")+"","storename",list.get(position).get("storename") + "");
					result = result.substring(1, result.length() - 1);
					resultMap = new HashMap<String, Object>();
					Log.i("待发货点击退款", result);
					JSONObject jsonObject = new JSONObject(result);
					resultMap.put("message", jsonObject.getString("message"));
					resultMap.put("status", jsonObject.getString("status"));
					Message msg = new Message();
					msg.obj = "ok";
					mhandler.sendMessage(msg);
					
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.obj = "no";
					mhandler.sendMessage(msg);
				}
			}
		});
	}
	//回到首页
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens HomeTabActivity with op "5" and returns false without calling super; other
		// keys go to super.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			Intent i = new Intent();
			i.setClass(this, HomeTabActivity.class);
			i.putExtra("op", "5");
			startActivity(i);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
