/*
 * Shows the user's personal centre: a header view with the login prompt or the account details,
 * points, order shortcuts and service entries, placed above a pull-to-refresh list. onCreate
 * inflates the header, binds its views and listeners, and sets a list adapter. onResume treats a
 * non-empty session token in Constant.sigen as logged in; it then shows the account widgets and
 * fetches the points balance in the background, and otherwise shows only the login area. Both
 * network fetches run on a three-thread pool and report "ok" or "no" to a Handler made on the
 * calling UI thread, which updates the points text. Clicks are dispatched by view id, and most
 * entries open the login screen instead when the token is empty.
 */
package com.calvobex.jmsht.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvobex.jmsht.AppException;
import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.MyApplication;
import com.calvobex.jmsht.util.AsyncLoader;
import com.calvobex.jmsht.util.Net;
import com.calvobex.jmsht.util.ToastUtil;
import com.calvobex.jmsht.view.AqProgressDialog;
import com.calvobex.jmsht.view.CircleImageView;
import com.calvobex.jmsht.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 个人中心
 */
public class UserCentre extends Activity implements View.OnClickListener,
		XListView.IXListViewListener {
	private CircleImageView userIc;
	private RelativeLayout ll_login;// 登陆注册页面布局
	private LinearLayout returnorder;// 退换货
	private TextView log_register;// 登陆注册
	private CircleImageView userIc1;// 个人中心头像
	private TextView nick;// 昵称
	private TextView AllIntegral;// 个人积分
	private TextView AccountInfo;// 账户信息
	private Button set;// 设置图标
	private LinearLayout linearlayout44;
	private RelativeLayout relativeLayout1;
	private LinearLayout myintegral;// 我的积分
	private LinearLayout mybankcard;// 我的银行卡
	private LinearLayout mytuiguangfl;// 推广赚佣金
	private LinearLayout myshopquan;// 我的优惠券
	private RelativeLayout linearlayout1;// 订单标题的跳转
	private LinearLayout ll1;// 待付款
	private LinearLayout ll2;// 待发货
	private LinearLayout ll3;// 待收货
	private LinearLayout ll4;// 已完成
	private RelativeLayout linearLayout;// 特惠专区
	private XListView listview;// 你可能喜欢
	/**
	 * Header layout inflated in onCreate. Every view field except listview is looked up inside it,
	 * so it must exist before initview runs.
	 */
	private View titileView;
	/*** 会话 */
	private String sigen;
	/*** 用户名 */
	private String userName;
	/*** 积分 */
	private String jifen;
	/*** 提示对话框 */
	private AqProgressDialog dialog = null;
	/**
	 * Created with three threads in onCreate and shut down in onDestroy. getData and getIntegral
	 * both submit their requests here, so up to three fetches can run at once.
	 */
	private ExecutorService fixedThreadPool;
	/** 第一次刷新 */
	private static final int TYPE_DIALOGREFRESH = 0;
	/** 下拉刷新 */
	private static final int TYPE_PULLTOREFRESH = 1;
	private Bitmap bitmap;
	private String picPath;
	public static final int TO_SELECT_PHOTO = 3;
	// listview适配器相关
	private Map<String, String> map;
	/**
	 * Replaced on every getData call. The worker thread appends exactly one result map, and the
	 * handler reads index 0 after "ok".
	 */
	private List<Map<String, Object>> list;
	private MyGridViewAdapter0 adapter0;
	/**
	 * Backing list handed to MyGridViewAdapter0. The adapter keeps this same reference, so its row
	 * count is this list's size.
	 */
	private ArrayList<Map<String, Object>> list0 = new ArrayList<Map<String, Object>>();
	private LayoutInflater inflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the framework throws.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.usercentre_listview);
		MyApplication.getInstance().setTop(getApplicationContext());
		// Installs the app's handler as the default for every thread, including the pool workers
		// started below.
		Thread.setDefaultUncaughtExceptionHandler(AppException
				.getAppExceptionHandler());
		AppManager.getAppManager().addActivity(this);
		fixedThreadPool = Executors.newFixedThreadPool(3);
		inflater = LayoutInflater.from(this);
		titileView = inflater.inflate(R.layout.usercentre_activity, null);
		dialog = new AqProgressDialog(UserCentre.this);
		// Snapshot of the session values held in Constant. onResume re-reads sigen, because a
		// login started from this screen can change it while paused.
		sigen = Constant.sigen;
		userName = Constant.username;
		jifen = Constant.jifen;
		// Needs inflater and titileView set first, because every lookup goes through the header.
		initview();

	}

	/**
	 * 刷新积分，type 决定结束时关闭对话框还是停止下拉刷新
	 */
	private void getData(final int type) {
		// A new list and a new Handler per call keep each request's result and its refresh type
		// together. A pull-refresh that overlaps another fetch writes to a different list.
		list = new ArrayList<Map<String, Object>>();
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				String result = (String) msg.obj;
				if ("ok".equals(result)) {
					// "integer" is present only when the server status was "10000". On any other
					// status the previous Constant.jifen stays on screen.
					if (list.get(0).get("integer") != null) {
						Constant.jifen = (String) list.get(0).get("integer");
					}
					AllIntegral.setText(Constant.jifen);
					// The refresh type decides which indicator ends: the blocking dialog for the
					// first load, or the XListView header for a pull-down.
					if (type == TYPE_DIALOGREFRESH) {
						dialog.dismiss();
					} else {
						listview.stopRefresh();
					}
				} else if ("no".equals(result)) {
					if (type == TYPE_DIALOGREFRESH) {
						dialog.dismiss();
					} else {
						listview.stopRefresh();
					}

					ToastUtil.showToast(getApplicationContext(),
							"网络请求失败，请检查您的网络设置");
				}
			}

		};

		// The dialog is shown only for the first-load type. It is non-cancelable, so it stays
		// until the handler dismisses it.
		if (type == TYPE_DIALOGREFRESH) {
			dialog.setCancelable(false);
			dialog.show();
		}
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {

					String result = Net.getJson(Constant.newqueryUserDetail_url,
							"sigen", sigen);
					Log.i("返回", result);
					// Drops the first and last character so the remainder parses as one JSON
					// object. A response shorter than two characters makes substring throw, and
					// the failure path runs.
					result = result.substring(1, result.length() - 1);
					Log.i("下拉刷新个人中心", result);
					JSONObject jsonObject = new JSONObject(result);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("message", jsonObject.getString("message"));// 返回消息
					map.put("status", jsonObject.getString("status"));// 查询状态
					// getString throws if "message", "status" or "integer" is absent. That lands
					// in the catch block and is reported as "no".
					if ("10000".equals(jsonObject.getString("status"))) {// 成功
						map.put("integer", jsonObject.getString("integer"));
					}
					list.add(map);

					Message msg = new Message();
					msg.obj = "ok";
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					// Waits 800 ms on the worker thread before reporting failure, so the dialog or
					// refresh indicator stays visible briefly without blocking the UI.
					SystemClock.sleep(800);
					Message msg = new Message();
					msg.obj = "no";
					handler.sendMessage(msg);
				}
			}
		});

	}

	/**
	 * 事件控制
	 */
	private void initview() {
		// 头像
		userIc = (CircleImageView) titileView.findViewById(R.id.userIc);
		userIc.setOnClickListener(this);
		ll_login = (RelativeLayout) titileView.findViewById(R.id.ll_login);
		ll_login.setOnClickListener(this);
		returnorder = (LinearLayout) titileView.findViewById(R.id.returnorder);
		returnorder.setOnClickListener(this);
		log_register = (TextView) titileView.findViewById(R.id.log_register);
		log_register.setOnClickListener(this);
		// 个人中心头像
		userIc1 = (CircleImageView) titileView.findViewById(R.id.userIc1);
		// 昵称
		nick = (TextView) titileView.findViewById(R.id.nick);
		// 积分
		AllIntegral = (TextView) titileView.findViewById(R.id.AllIntegral);
		linearlayout44 = (LinearLayout) titileView
				.findViewById(R.id.linearlayout44);
		AccountInfo = (TextView) titileView.findViewById(R.id.AccountInfo);
		AccountInfo.setOnClickListener(this);
		// 设置
		set = (Button) titileView.findViewById(R.id.set);
		set.setOnClickListener(this);
		relativeLayout1 = (RelativeLayout) titileView
				.findViewById(R.id.relativeLayout1);
		relativeLayout1.setOnClickListener(this);
		myintegral = (LinearLayout) titileView.findViewById(R.id.myintegral);
		myintegral.setOnClickListener(this);
		mybankcard = (LinearLayout) titileView.findViewById(R.id.mybankcard);
		mybankcard.setOnClickListener(this);
		mytuiguangfl = (LinearLayout) titileView
				.findViewById(R.id.mytuiguangfl);
		mytuiguangfl.setOnClickListener(this);
		myshopquan = (LinearLayout) titileView.findViewById(R.id.myshopquan);
		myshopquan.setOnClickListener(this);
		linearlayout1 = (RelativeLayout) titileView
				.findViewById(R.id.linearlayout1);
		linearlayout1.setOnClickListener(this);
		ll1 = (LinearLayout) titileView.findViewById(R.id.ll1);
		ll1.setOnClickListener(this);
		ll2 = (LinearLayout) titileView.findViewById(R.id.ll2);
		ll2.setOnClickListener(this);
		ll3 = (LinearLayout) titileView.findViewById(R.id.ll3);
		ll3.setOnClickListener(this);
		ll4 = (LinearLayout) titileView.findViewById(R.id.ll4);
		ll4.setOnClickListener(this);
		linearLayout = (RelativeLayout) titileView
				.findViewById(R.id.linearLayout);
		linearLayout.setOnClickListener(this);

		// The list lives in the activity's own content view, so it is found on the activity rather
		// than in the header.
		listview = (XListView) findViewById(R.id.listview);
		// 添加滑动headview事件
		listview.addHeaderView(titileView);
		// A pull-down calls onRefresh, which re-fetches the points through getData.
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		listview.setXListViewListener(this);

		// The adapter gets list0 itself, not a copy, so later changes to list0 show after
		// notifyDataSetChanged.
		adapter0 = new MyGridViewAdapter0(this, list0);
		listview.setAdapter(adapter0);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume so the points request and the extras passed by onClick use the
		// current session.
		sigen = Constant.sigen;
		// An OutOfMemoryError anywhere in this block is swallowed, for example from setting the
		// avatar bitmap. The visibility changes after the failing call in that branch are then
		// skipped.
		try {
			// An empty token means logged out. The same test gates most click targets in onClick.
			if (!"".equals(Constant.sigen)) {
				// 赋值
				nick.setText(Constant.username);
				// Returns at once. AllIntegral is updated later by the handler in getIntegral.
				getIntegral();
				// 个人中心头像
				userIc1.setImageBitmap(Constant.userIc);
				// 隐藏
				ll_login.setVisibility(View.GONE);
				AccountInfo.setVisibility(View.VISIBLE);
				relativeLayout1.setVisibility(View.VISIBLE);
				linearlayout44.setVisibility(View.VISIBLE);
				AccountInfo.setVisibility(View.VISIBLE);
				// 登录
				set.setVisibility(View.VISIBLE);
			} else {
				// 隐藏
				relativeLayout1.setVisibility(View.INVISIBLE);
				// INVISIBLE rather than GONE keeps these rows' space in the header layout.
				// Invisible views also receive no clicks, so their handlers are reachable only
				// when logged in.
				linearlayout44.setVisibility(View.INVISIBLE);
				AccountInfo.setVisibility(View.INVISIBLE);
				// 退出
				set.setVisibility(View.INVISIBLE);
				ll_login.setVisibility(View.VISIBLE);
			}
		} catch (OutOfMemoryError error) {
		}

	}

	/**
	 * 获取个人剩余积分
	 */
	private void getIntegral() {
		// Both outcomes set the text from Constant.jifen. On failure that is whatever value an
		// earlier fetch left there.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String result = (String) msg.obj;
				if ("ok".equals(result)) {
					AllIntegral.setText(Constant.jifen);
				} else if ("no".equals(result)) {
					AllIntegral.setText(Constant.jifen);
				}
			}
		};
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {

					String result = Net.getJson(Constant.newqueryUserDetail_url,
							"sigen", sigen);
					// Same framing strip as in getData: the first and last characters are removed
					// before parsing.
					result = result.substring(1, result.length() - 1);
					Log.i("qqqqq", result);
					JSONObject jsonObject = new JSONObject(result);
					// Writes the activity field from the worker thread. onClick later passes this
					// raw value, not the formatted one, as the "jifen" extra.
					jifen = jsonObject.getString("integer");
					// getString returns the text "null" for a JSON null, so that case is caught
					// here. For example, "null" becomes "0.00" and is then formatted as "0.00".
					if ("null".equals(jifen) || "".equals(jifen)
							|| jifen == null) {
						jifen = "0.00";
					}
					double mr = Double.parseDouble(jifen);
					// Always two decimals. For example, "12.5" parses to 12.5 and is stored as
					// "12.50". Text that does not parse throws NumberFormatException and leaves
					// Constant.jifen unchanged.
					Constant.jifen = String.format("%.2f", mr);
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both account rows fall through to the same screen. No token check is needed, because
		// onResume shows these views only when logged in.
		case R.id.relativeLayout1:
		case R.id.AccountInfo:
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(),
					AccountInfoActivity.class);
			intent.putExtra("sigen", sigen);
			startActivity(intent);
			break;
		// Tapping the avatar always opens login, whatever the session state.
		case R.id.userIc:
			Intent intent2 = new Intent();
			intent2.setClass(UserCentre.this, LoginActivity.class);
			startActivity(intent2);
			break;
		case R.id.returnorder:
			// 退换货
			if (!"".equals(Constant.sigen)) {
				Intent intentreturn = new Intent();
				intentreturn.setClass(getApplicationContext(),
						ReturnMoneyOrder.class);
				startActivity(intentreturn);
			} else {
				Intent intenreturn = new Intent();
				intenreturn.setClass(UserCentre.this, LoginActivity.class);
				startActivity(intenreturn);
			}
			break;
		// The order title opens MyOrdersActivity with op "5" for the full list. The four status
		// tiles below pass "1" to "4" in the order ll1 to ll4.
		case R.id.linearlayout1:
			// 全部跳转到无括号的所有订单列表
			if (!"".equals(Constant.sigen)) {
				Intent intent7 = new Intent();
				intent7.setClass(getApplicationContext(), MyOrdersActivity.class);
				intent7.putExtra("op", "5");
				startActivity(intent7);
			} else {
				Intent intent3 = new Intent();
				intent3.setClass(UserCentre.this, LoginActivity.class);
				startActivity(intent3);
			}
			break;
		case R.id.log_register:
			Intent intent3 = new Intent();
			intent3.setClass(UserCentre.this, LoginActivity.class);
			startActivity(intent3);
			break;
		case R.id.ll1:
			if (!"".equals(Constant.sigen)) {
				Intent intent4 = new Intent();
				intent4.setClass(getApplicationContext(), MyOrdersActivity.class);
				intent4.putExtra("op", "1");
				startActivity(intent4);
			} else {
				Intent intent5 = new Intent();
				intent5.setClass(UserCentre.this, LoginActivity.class);
				startActivity(intent5);
			}
			break;
		case R.id.ll2:
			if (!"".equals(Constant.sigen)) {
				Intent intent5 = new Intent();
				intent5.setClass(getApplicationContext(), MyOrdersActivity.class);
				intent5.putExtra("op", "2");
				startActivity(intent5);
			} else {
				Intent intent6 = new Intent();
				intent6.setClass(UserCentre.this, LoginActivity.class);
				startActivity(intent6);
			}
			break;
		case R.id.ll4:
			if (!"".equals(Constant.sigen)) {
				Intent intent7 = new Intent();
				intent7.setClass(getApplicationContext(), MyOrdersActivity.class);
				intent7.putExtra("op", "4");
				startActivity(intent7);
			} else {
				Intent intent8 = new Intent();
				intent8.setClass(UserCentre.this, LoginActivity.class);
				startActivity(intent8);
			}
			break;
		case R.id.ll3:
			if (!"".equals(Constant.sigen)) {
				Intent intent8 = new Intent();
				intent8.setClass(getApplicationContext(), MyOrdersActivity.class);
				intent8.putExtra("op", "3");
				startActivity(intent8);
			} else {
				Intent intent9 = new Intent();
				intent9.setClass(UserCentre.this, LoginActivity.class);
				startActivity(intent9);
			}
			break;
		// Passes the current token with no login check. The button is visible only in the
		// logged-in branch of onResume.
		case R.id.set:
			Intent intentset = new Intent();
			intentset.setClass(getApplicationContext(), SetActivity.class);
			intentset.putExtra("sigen", sigen);
			startActivity(intentset);
			break;
		case R.id.myintegral:
			if (!"".equals(Constant.sigen)) {
				Intent intentintegral = new Intent();
				intentintegral.setClass(getApplicationContext(),
						MyIntegralActivity.class);
				intentintegral.putExtra("sigen", sigen);
				// Sends the unformatted jifen field. After a response of "12.5" this screen shows
				// "12.50", but the extra is "12.5".
				intentintegral.putExtra("jifen", jifen);
				startActivity(intentintegral);
			} else {
				Intent intent9 = new Intent();
				intent9.setClass(UserCentre.this, LoginActivity.class);
				startActivity(intent9);
			}
			break;
		case R.id.mybankcard:
			if (!"".equals(Constant.sigen)) {
				Intent intentbank = new Intent();
				intentbank.setClass(getApplicationContext(),
						MyBankCardActivity.class);
				intentbank.putExtra("sigen", sigen);
				startActivity(intentbank);
			} else {
				Intent intenbank = new Intent();
				intenbank.setClass(UserCentre.this, LoginActivity.class);
				startActivity(intenbank);
			}
			break;
		case R.id.myshopquan:
			// 100 is not Toast.LENGTH_LONG, so the message shows for the short duration.
			Toast.makeText(getApplicationContext(), "即将开放，敬请期待", 100).show();
			break;
		case R.id.mytuiguangfl:
			if (!"".equals(Constant.sigen)) {
				Intent intentcar = new Intent();
				intentcar.setClass(getApplicationContext(), TuiguangActivity.class);
				startActivity(intentcar);
			} else {
				Intent intecar = new Intent();
				intecar.setClass(UserCentre.this, LoginActivity.class);
				startActivity(intecar);
			}
			break;
		default:
			break;
		}
	}

	// 内部类listview适配
	class MyGridViewAdapter0 extends BaseAdapter {

		/**
		 * The same ArrayList object the activity holds as list0.
		 */
		private ArrayList<Map<String, Object>> list;
		private LayoutInflater layoutInflater;
		private Context context;
		private AsyncLoader loader;

		public MyGridViewAdapter0(Context context,
				ArrayList<Map<String, Object>> list) {
			this.context = context;
			this.list = list;
			layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// One AsyncLoader per adapter, built from the activity context.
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
			return 0;
		}

		/**
		 * Inflates merchandise_item1 only when no recycled view is given, and caches its child
		 * views in a ViewHolder stored as the view's tag. Recycled rows reuse the holder and skip
		 * the findViewById calls.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {// 如果返回的view为null就加载item的布局
				convertView = layoutInflater.inflate(
						R.layout.merchandise_item1, null);
				viewHolder = new ViewHolder();
				viewHolder.iv = (ImageView) convertView.findViewById(R.id.iv);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.name);
				viewHolder.tv_person = (TextView) convertView
						.findViewById(R.id.tv_person);
				viewHolder.tv_price = (TextView) convertView
						.findViewById(R.id.tv_price);

				// The tag is what the else branch reads back on reuse, so every inflated row must
				// get one.
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			return convertView;
		}

		/**
		 * Holds the four child views of one row so recycled rows need no lookups.
		 */
		private class ViewHolder {
			ImageView iv;// 商品缩率图
			TextView name;// 商品别名（长名字，可能为空）
			TextView tv_person;// 已经购买人数
			TextView tv_price;// 折后价
		}

	}

	/**
	 * Runs the pull-down variant, which ends by calling stopRefresh rather than dismissing the
	 * dialog.
	 */
	@Override
	public void onRefresh() {
		getData(TYPE_PULLTOREFRESH);
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	protected void onDestroy() {
		// No new fetches are accepted after this. Tasks already running finish and still post to
		// their handlers.
		fixedThreadPool.shutdown();
		super.onDestroy();
	}

}
