/*
 * Shows the bank cards returned by the server in a list, lets the user delete a card after a long
 * press and a confirmation, and opens the add-card screen while fewer than five cards are listed.
 * onCreate builds the views and a three-thread pool. onResume calls getData, which shows a
 * progress dialog, fetches and parses JSON on the pool, and hands the results back to the main
 * thread, where the list, the parallel flags list and the adapter are updated. The adapter draws
 * each card with a masked number and bank-specific images, and its delete icon runs a delete
 * request on the same pool, then reloads through getData on success. The activity and the adapter
 * share list and flags, which must be the same length once a load has finished.
 */
package com.calvobex.jmsht.app;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvobex.jmsht.AppException;
import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.MyApplication;
import com.calvobex.jmsht.base.BaseFragmentActivity;
import com.calvobex.jmsht.exception.NoNetException;
import com.calvobex.jmsht.util.LogUtil;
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

/**
 * desc:我的银行卡
 * 
 */
public class MyBankCardActivity extends BaseFragmentActivity implements
		OnClickListener {
	private Button back;// 返回、
	private BankListViewAdapter mAdapter;// 银行卡ListView的适配器
	private ListView bankList;// 显示银行卡的ListView
	private View mNoNet;// 没有网络时显示的小背景
	private String sigen;// 从Intent传过来的sigen

	/**
	 * Replaced by a new instance on every getData call; the load handler dismisses whichever
	 * instance is current.
	 */
	private AqProgressDialog dialog = null;// 加载圈
	/**
	 * Written on a pool thread for each parsed card, so after a load it holds the last card's
	 * number.
	 */
	private String bankcardno;// 银行卡号

	// 存放银行卡数据的集合
	private ArrayList<Map<String, Object>> list;
	// 集合，存储每项的状态，有delete与无delete的情况
	private List<Boolean> flags;
	private HashMap<String, Object> map1;
	/**
	 * Reused for each parsed card on the worker thread; every card gets a fresh map, which is then
	 * added to the request list.
	 */
	private HashMap<String, Object> map2;// 存储银行详细信息的key-value对
	/**
	 * Three threads shared by list loading and card deletion; created in onCreate and shut down in
	 * onDestroy or by the back key on the progress dialog.
	 */
	private ExecutorService fixedThreadPool;
	private HashMap<String, String> map3;// 用于存放删除银行卡返回的信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 屏蔽actionbar
		setContentView(R.layout.mybankcard_activity_layout);
		// 判断TopActivity在哪儿
		MyApplication.getInstance().setTop(getApplicationContext());
		// 错误日志的捕捉
		Thread.setDefaultUncaughtExceptionHandler(AppException
				.getAppExceptionHandler());
		AppManager.getAppManager().addActivity(this);
		// list and flags must exist before initView, because the adapter wraps this same list
		// object; any exception is only printed.
		try {
			fixedThreadPool = Executors.newFixedThreadPool(3);
			sigen = getIntent().getStringExtra("sigen");// 获得sigen信息
			list = new ArrayList<Map<String, Object>>();
			flags = new ArrayList<Boolean>();
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching is skipped while the no-network view is visible, and the retry button handles
		// that case; the list stays hidden until the handler receives "ok".
		if (mNoNet.getVisibility() != View.VISIBLE) {// 没网的情况下就不让出现这个ListView
			bankList.setVisibility(View.GONE);
			getData();// 获取数据
			// 长按事件
			bankList.setOnItemLongClickListener(new OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View view, int position, long id) {
					// Clearing every flag first leaves at most one row showing its delete icon;
					// for example, a long press on row 2 of 3 gives [false, false, true]. This
					// relies on flags having one entry per list item.
					for (int i = 0; i < list.size(); i++) {
						flags.set(i, false);// 全部将flag设置为false
					}
					flags.set(position, true);// 指定位置的删除号设为true
					mAdapter.notifyDataSetChanged();
					// Returning false leaves the long-click event unconsumed.
					return false;
				}
			});
		}
	}

	@SuppressLint("HandlerLeak")
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Guards the case where onCreate failed before the pool was created.
		if (fixedThreadPool != null) {
			fixedThreadPool.shutdown();
		}
	}

	@SuppressLint("HandlerLeak")
	private void getData() {
		// Both lists are cleared together, so they stay the same length (zero) until the handler
		// adds one flag per loaded card.
		list.clear();// 每次重新查看列表前，初始化列表
		flags.clear();
		// A Handler built without a Looper binds to the calling thread; getData is only called
		// from onResume, the retry click and the delete handler, all of which run on the main
		// thread.
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				String data = (String) msg.obj;
				if ("ok".equals(data)) {// 有数据
					bankList.setVisibility(View.VISIBLE);
					// One false flag per card keeps the flag indices aligned with the list
					// positions used by getView and the long click.
					for (int i = 0; i < list.size(); i++) {
						flags.add(false);
					}
					mAdapter.notifyDataSetChanged();
					dialog.dismiss();
				} else if ("no".equals(data)) {// 没数据,没网
					bankList.setVisibility(View.GONE);
					mNoNet.setVisibility(View.VISIBLE);
					dialog.dismiss();
				}
			};
		};

		// dialog出现的界面
		dialog = new AqProgressDialog(this);
		// 按其他地方是否能使dialog消失
		dialog.setCanceledOnTouchOutside(false);
		// 按返回键取消dialog
		dialog.setOnKeyListener(new OnKeyListener() {
			@Override
			/*
			 * dialog : Dialog：返回键出现就关闭dialog keyCode:触发onkey事件的keyCode
			 * event：可以进一步判断是哪个keycode被用户敲击
			 */
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Checking for a repeat count of 0 makes a held key act once; the pool stops
				// accepting new tasks and the activity is finished, and returning false still lets
				// the dialog handle the key.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					fixedThreadPool.shutdown();// 关闭线程池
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
				try {
					String jsonStr = Net.getJson(Constant.queryUserBankCard_url,
							"sigen", Constant.sigen);
					// Drops the first and last character of the reply so that the rest parses as
					// one JSON object holding "bankcardlist".
					jsonStr = jsonStr.substring(1, jsonStr.length() - 1);
					Log.i("返回2", "length=" + jsonStr.length());
					JSONObject jo = new JSONObject(jsonStr);
					JSONArray bankJo = jo.getJSONArray("bankcardlist");
					List<Map<String, Object>> reqList = new ArrayList<Map<String, Object>>();
					// Each entry becomes a map with id, bankcardno and bankname; a missing key
					// throws JSONException, which the catch below turns into "no".
					for (int i = 0; i < bankJo.length(); i++) {
						JSONObject joChild = (JSONObject) bankJo.opt(i);
						map2 = new HashMap<String, Object>();
						map2.put("id", joChild.getString("id"));
						bankcardno = joChild.getString("bankcardno");
						map2.put("bankcardno", bankcardno);
						map2.put("bankname", joChild.getString("bankname"));
						reqList.add(map2);
					}
					// list is changed only on the main thread; this post is queued on the main
					// looper before sendMessage, so addAll runs before the handler sees "ok" and
					// adds flags for the new size.
					runOnUiThread(new Runnable() {// 在主线程改列表，再由 handler 刷新
						@Override
						public void run() {
							list.addAll(reqList);
						}
					});
					Message msg = new Message();
					msg.obj = "ok";
					handler.sendMessage(msg);
				} catch (NoNetException e) {
					e.printStackTrace();
					// Waits 800 ms before reporting "no".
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

	// 给界面上实现控件绑定
	private void initView() {
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		bankList = (ListView) findViewById(R.id.bankList);
		// The footer holds the add-card row and is added before setAdapter, which older Android
		// versions require.
		View foot = LayoutInflater.from(this).inflate(
				R.layout.lastitem_addbankcard, null);
		bankList.addFooterView(foot);
		RelativeLayout addBankCard = (RelativeLayout) foot
				.findViewById(R.id.addBankCard);
		addBankCard.setOnClickListener(this);
		// The adapter keeps the same list instance, so later changes to list appear after
		// notifyDataSetChanged.
		mAdapter = new BankListViewAdapter(MyBankCardActivity.this, list);
		bankList.setAdapter(mAdapter);
		mNoNet = findViewById(R.id.nonet);
		findViewById(R.id.load_again).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Retry only happens if the network check passes; otherwise the click does
						// nothing.
						if (MyApplication.getInstance().checkNetworkState()) {
							getData();
							mNoNet.setVisibility(View.GONE);
						}
					}
				});
	}

	// 进行有关点击事件的监听
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:// 返回上一个活动
			AppManager.getAppManager().finishActivity();
			break;
		case R.id.addBankCard:// “添加银行卡”listView的item
			// The limit of five counts the loaded cards only, not the footer row.
			if (list.size() < 5) {
				Intent i = new Intent(MyBankCardActivity.this,
						AddBankCardActivity.class);
				startActivity(i);
			} else if (list.size() >= 5) {
				Toast.makeText(getApplicationContext(), "最多能添加5张银行卡",
						Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	/**
	 * desc:银行卡的ListView的数据适配器
	 * 
	 */
	class BankListViewAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater layoutInflater;
		/**
		 * The same object as the activity's list, filled by getData.
		 */
		private ArrayList<Map<String, Object>> data;

		public BankListViewAdapter(Context pContext,
				ArrayList<Map<String, Object>> data) {
			this.mContext = pContext;
			this.data = data;
			layoutInflater = (LayoutInflater) mContext
					.getSystemService("layout_inflater");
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
			// The row position serves as the id.
			return position;
		}

		// 取对象优化
		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			final ViewHolder holder;
			// A recycled row reuses the holder stored in its tag, so findViewById runs only when a
			// row is first inflated.
			if (view == null) {
				view = layoutInflater.inflate(R.layout.bankcard_item, null);
				holder = new ViewHolder();
				holder.bankPic = (ImageView) view.findViewById(R.id.bankPic);
				holder.delete = (ImageView) view.findViewById(R.id.delete);
				holder.bankName = (TextView) view.findViewById(R.id.bankName);
				holder.bankNum = (TextView) view.findViewById(R.id.bankNum);
				holder.bankLin = (RelativeLayout) view
						.findViewById(R.id.bankLin);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// 根据所选择的item决定显示delete的状态
			if (flags.size() != 0) {
				if (flags.get(position)) {// 该位置为true
					holder.delete.setVisibility(View.VISIBLE);
				} else {
					holder.delete.setVisibility(View.GONE);
				}
			}
			// 点击删除的监听，删除服务器和客户端的数据再重新请求一遍
			holder.delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Builder builder = new AlertDialog.Builder(
							MyBankCardActivity.this);
					builder.setTitle("您确定要删除该银行卡吗?");
					builder.setCancelable(false);
					builder.setNegativeButton("取消", null);
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@SuppressLint("HandlerLeak")
								@Override
								public void onClick(
										DialogInterface dialogInterface, int i) {
									// 创建消息
									Handler handler = new Handler() {

										@Override
										public void handleMessage(Message msg) {
											// This handler runs on the main thread because the
											// confirm click that creates it runs there; map3 is
											// null for "fail" and "no" and is only read on "ok".
											String data = (String) msg.obj;
											@SuppressWarnings("unchecked")
											HashMap<String, String> map3 = (HashMap<String, String>) msg
													.getData().getSerializable("map3");
											if ("ok".equals(data)) {
												// 判断删除的状态并提示
												if ("10000".equals(map3
														.get("status"))) {
													// Reloads the whole list from the server, which
													// also resets the flags.
													getData();
													Toast.makeText(
															getApplicationContext(),
															"删除成功",
															Toast.LENGTH_LONG)
															.show();
												} else if ("10001".equals(map3
														.get("status"))) {
													Toast.makeText(
															getApplicationContext(),
															"验签值失败",
															Toast.LENGTH_LONG)
															.show();
												} else if ("10005".equals(map3
														.get("status"))) {
													Toast.makeText(
															getApplicationContext(),
															"删除失败请重试",
															Toast.LENGTH_LONG)
															.show();
												}
											} else if ("fail".equals(data)) {
												Toast.makeText(
														getApplicationContext(),
														"删除失败请重试",
														Toast.LENGTH_LONG)
														.show();
											} else if ("no".equals(data)) {
												// 网络请求失败，请检查您的网络设置
												ToastUtil
														.showToast(
																getApplicationContext(),
																"网络请求失败，请检查您的网络设置");
											}
										}

									};

									fixedThreadPool.execute(new Runnable() {
										@Override
										public void run() {
											// A local map, carried in the message's Bundle so the
											// handler can read it back with getSerializable;
											// HashMap is Serializable.
											final HashMap<String, String> map3 = new HashMap<String, String>();
											try {
												// 获得需删除地方的数据库的id号
												String id = data
														.get(position).get("id")
														+ "";
												String jsonStr = Net.getJson(
														Constant.delUserBankCard_url,
														"sigen", Constant.sigen,
														"id", id);
												jsonStr = jsonStr.substring(1,
														jsonStr.length() - 1);
												JSONObject jo = new JSONObject(
														jsonStr);
												map3.put(
														"status",
														jo.getString("status"));
												map3.put("message", jo
														.getString("message"));
												Message msg = new Message();
												msg.obj = "ok";
												msg.getData().putSerializable("map3", map3);
												handler.sendMessage(msg);
											} catch (NoNetException e) {
												e.printStackTrace();
												SystemClock.sleep(800);
												Message msg = new Message();
												msg.obj = "no";
												handler.sendMessage(msg);
											} catch (Exception e) {
												e.printStackTrace();
												Message msg = new Message();
												// Parse and other failures send "fail", which shows
												// a retry toast, while a missing network sends "no".
												msg.obj = "fail";
												handler.sendMessage(msg);
											}
										}
									});

								}
							});
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				}
			});

			String bankName = (String) data.get(position).get("bankname");
			holder.bankName.setText(bankName);
			String bankcardNum = (String) data.get(position).get("bankcardno");
			// Keeps the first three and last four characters around nine stars, so
			// "6222020200112233" shows as "622*********2233"; this expects at least four
			// characters.
			int num = bankcardNum.length();
			bankcardNum = (bankcardNum.substring(0, num - (num - 3))
					+ "*********" + bankcardNum
						.substring(num - 4, num));
			holder.bankNum.setText(bankcardNum);
			LogUtil.i(MyBankCardActivity.this, bankcardNum);
			holder.bankName.getPaint().setFakeBoldText(true);
			// 判断银行状态
			if ("中国建设银行".equals(bankName)) {
				holder.bankPic.setImageResource(R.drawable.jsbank1);
				holder.bankLin.setBackgroundResource(R.drawable.bluebackgroud);
			} else if ("中国工商银行".equals(bankName)) {
				holder.bankPic.setImageResource(R.drawable.gsbank1);
				holder.bankLin.setBackgroundResource(R.drawable.redbiankuang);
			} else if ("招商银行".equals(bankName)) {
				holder.bankPic.setImageResource(R.drawable.zsbank1);
				holder.bankLin.setBackgroundResource(R.drawable.redbiankuang);
			} else if ("中国银行".equals(bankName)) {
				holder.bankPic.setImageResource(R.drawable.zgbank1);
				holder.bankLin.setBackgroundResource(R.drawable.redbiankuang);
			} else if ("平安银行".equals(bankName)) {
				holder.bankPic.setImageResource(R.drawable.pabank1);
				holder.bankLin.setBackgroundResource(R.drawable.orangebackground);
			} else if ("浦发银行".equals(bankName)) {
				holder.bankPic.setImageResource(R.drawable.pfbank1);
				holder.bankLin.setBackgroundResource(R.drawable.bluebackgroud);
			} else if ("中国邮政储蓄银行".equals(bankName)) {
				holder.bankPic.setImageResource(R.drawable.yzcxbank1);
				holder.bankLin.setBackgroundResource(R.drawable.greenbackground);
			} else if ("中国农业银行".equals(bankName)) {
				holder.bankPic.setImageResource(R.drawable.nybank1);
				holder.bankLin.setBackgroundResource(R.drawable.greenbackground);
			} else if ("中信银行".equals(bankName)) {
				holder.bankPic.setImageResource(R.drawable.zxbank1);
				holder.bankLin.setBackgroundResource(R.drawable.redbiankuang);
			} else if ("兴业银行".equals(bankName)) {
				holder.bankPic.setImageResource(R.drawable.xybank1);
				holder.bankLin.setBackgroundResource(R.drawable.violetbackground);
			} else if ("广发银行".equals(bankName)) {
				holder.bankPic.setImageResource(R.drawable.gfbank1);
				holder.bankLin.setBackgroundResource(R.drawable.redbiankuang);
			} else if ("中国民生银行".equals(bankName)) {
				holder.bankPic.setImageResource(R.drawable.msbank1);
				holder.bankLin.setBackgroundResource(R.drawable.orangebackground);
			} else if ("交通银行".equals(bankName)) {
				holder.bankPic.setImageResource(R.drawable.jtbank1);
				holder.bankLin.setBackgroundResource(R.drawable.violetbackground);
			} else if ("华夏银行".equals(bankName)) {
				holder.bankPic.setImageResource(R.drawable.hxbank1);
				holder.bankLin.setBackgroundResource(R.drawable.redbiankuang);
			} else if ("中国光大银行".equals(bankName)) {
				holder.bankPic.setImageResource(R.drawable.gdbank1);
				holder.bankLin.setBackgroundResource(R.drawable.orangebackground);
			}

			return view;
		}
	}

	// 一个view对应一个ViewHolder
	private class ViewHolder {
		ImageView bankPic;// 银行卡标志
		ImageView delete;// 删除标志
		TextView bankName;// 银行名称
		TextView bankNum;// 银行卡号（中间部分隐藏）
		RelativeLayout bankLin;
	}

}
