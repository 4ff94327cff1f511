/*
 * A bottom-anchored dialog for choosing a product's attribute combination and quantity before
 * buying. Each attribute pick from PropertyAdapter reaches event(), which joins the chosen ids in
 * mList order and queries the server on a two-thread pool. The reply is applied on the main thread
 * only if the selection has not changed since the request, and it fills stock and price. The add
 * and sub buttons keep the quantity within stock and the purchase limit. 确定 checks log-in, limit
 * and stock, writes the choice into Constant fields and SharedPreferences, posts a
 * SecondOpenShopDialog event and closes; the pool and EventBus registration follow
 * onCreate/onStart and onStop.
 */
package com.calvobex.jmsht.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvobex.bus.MyEvent;
import com.calvobex.bus.SecondOpenShopDialog;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.adapter.PropertyAdapter;
import com.calvobex.jmsht.app.LoginActivity;
import com.calvobex.jmsht.app.R;
import com.calvobex.jmsht.util.Net;
import com.calvobex.jmsht.util.ToastUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * mShopPromap holds the latest server reply for the current selection and stays null until one
 * arrives; the add and 确定 paths branch on that null.
 */
public class ShopProDialog extends Dialog implements View.OnClickListener {
	private TextView mSure;
	private ImageView mDel;
	private ListView mLV;
	Activity context;
	ArrayList<HashMap<String, Object>> mList;
	private PropertyAdapter mAdapter;
	private ImageView add;
	private ImageView sub;
	private TextView num;
	/**
	 * Static, so one value is shared by every dialog instance; each constructor resets it to
	 * false, and only a 确定 that passes every check sets it true.
	 */
	public static boolean SURE_FLAG = false;
	private HashMap<String, String> mIdMap = new HashMap<String, String>();
	private HashMap<String, String> mItemMap = new HashMap<String, String>();
	private String id="";//选中属性的id，用"_"连接，用于查询商品属性
	private TextView mStock;
	private TextView mHadChose;
	private TextView mPayMoney;
	private HashMap<String, Object> mShopPromap;
	/**
	 * Set false on the first event() call, so the "choose attributes first" tip on add appears
	 * only before any attribute has been picked.
	 */
	private boolean tipOpenFlag = true;
	private Bitmap mPic;
	private ImageView mLogo;
	private LinearLayout mCost;
	private ExecutorService fixedThreadPool;
	private String mGid;
	/**
	 * Chooses resetPro's branch: true shows the default price and stock from Constant, false
	 * restores an earlier selection.
	 */
	private boolean firstFlag;

	/**
	 * mItemMap and mIdMap carry an earlier selection keyed by attribute type, and resetPro uses
	 * them when firstFlag is false.
	 */
	public ShopProDialog(Activity context,
			ArrayList<HashMap<String, Object>> list ,boolean mFirstFlag,
			HashMap<String, String> mItemMap,
			HashMap<String, String> mIdMap,
			Bitmap mPic,String gid) {
		super(context, R.style.dialog2);
		this.context = context;
		this.mList = list;
		this.firstFlag = mFirstFlag;
		this.mItemMap = mItemMap;
		this.mIdMap = mIdMap;
		this.mPic = mPic;
		this.mGid = gid;
		this.SURE_FLAG = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.shoppro_dialog);
		// Runs the attribute requests and the 3-second dismiss timer; onStart replaces it after
		// onStop has shut it down.
		fixedThreadPool = Executors.newFixedThreadPool(2);
		EventBus.getDefault().register(this);
		WindowManager m = context.getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		android.view.WindowManager.LayoutParams params = getWindow()
				.getAttributes(); // 获取对话框当前的参数值
		Window dialogWindow = getWindow();
		dialogWindow.setWindowAnimations(R.style.dialogWindowAnim);
		dialogWindow.setGravity(Gravity.BOTTOM);
		params.height = (int) (d.getHeight() * 0.65); // 高度设置为屏幕的0.65
		params.width = d.getWidth(); // 宽度设置为屏幕宽度
		dialogWindow.setAttributes(params);
		// initView must come first, because resetPro writes into the adapter and text views that
		// initView looks up.
		initView();
		initListener();
		resetPro();
		if (mPic!=null) {
			mLogo.setImageBitmap(mPic);
		}
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A shut-down executor rejects new tasks, so a fresh pool is needed when the dialog is
		// shown again after onStop.
		if (fixedThreadPool.isShutdown()) {
			fixedThreadPool = Executors.newFixedThreadPool(2);
		}
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		// Shown again after the log-in from 确定: the chosen combination is asked again for the
		// signed-in user, whose bought count (user_amount) the limit check reads; until it comes,
		// there is no reply for 确定 to read.
		if (Constant.resumeShowShopProDialog && mShopPromap != null && !"".equals(Constant.sigen)) {
			mShopPromap = null;
			event(mIdMap);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		fixedThreadPool.shutdown();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	/**
	 * On reopen this restores the adapter's selections, the chosen text and the count, and an
	 * empty saved count becomes "1". Otherwise it shows defaults; e.g. morenMoney "0.00" and
	 * morenJF "50" display "50 积分".
	 */
	private void resetPro() {
		if (!firstFlag) {
			mAdapter.setSelectProMap(mItemMap);
			mAdapter.setSelectIdMap(mIdMap);
			mHadChose.setText(Constant.shop_chose);
			if ("".equals(Constant.shop_count)) {
				num.setText("1");
			} else {
				num.setText(Constant.shop_count);
			}
		}else {
			if ("0.00".equals(Constant.morenMoney)) {
				mPayMoney.setText(Constant.morenJF+" 积分");
			} else if ("0.00".equals(Constant.morenJF)){
				mPayMoney.setText("￥"+Constant.morenMoney);
			} else {
				mPayMoney.setText("￥"+Constant.morenMoney+" + "+Constant.morenJF+" 积分");
			}
			mStock.setText("库存 "+Constant.morenStock+" 件");
		}
	}

	/**
	 * Walks mList in order and appends the selected id of each type present in the map, skipping
	 * types with no pick. E.g. types A then B with map {B:"7", A:"3"} give "3_7". The Handler
	 * binds to the calling thread's looper, so event needs a looper thread.
	 */
	public void event(HashMap<String, String> map) {
		tipOpenFlag = false;
		mIdMap=map;
		id="";
		for (int i = 0; i < mList.size(); i++) {
			if (mIdMap.get(mList.get(i).get("type"))!=null) {
				if ("".equals(id)) {
					id=mIdMap.get(mList.get(i).get("type"));
				} else {
					id=id+"_"+mIdMap.get(mList.get(i).get("type"));
				}
			}
		}
		Log.i("qqqqq", id);
		@SuppressLint("HandlerLeak")
		Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				String str = (String) msg.obj;
				// Status 10010 only shows the server message. Any other status re-enables add and
				// then needs a stock value before updating the view.
				if ("ok".equals(str)) {
					if ("10010".equals(mShopPromap.get("status"))) {
						Toast.makeText(context, mShopPromap.get("message")+"", Toast.LENGTH_SHORT).show();
					} else {
						add.setClickable(true);
						if (mShopPromap == null || "null".equals(""+mShopPromap.get("stock"))) {
							Toast.makeText(context, "暂未查询到该商品数据，请稍后重试...", Toast.LENGTH_SHORT).show();
						} else {
							mCost.setVisibility(View.VISIBLE);
							mStock.setText("库存 "+mShopPromap.get("stock")+" 件");
							if ("0".equals(num.getText())&&!"0".equals(mShopPromap.get("stock"))) {
								num.setText("1");
							}
							
							// Clamps the count down to the new stock; stock 3 with a count of 5
							// leaves 3.
							if (Integer.parseInt(""+mShopPromap.get("stock"))<Integer.parseInt(""+num.getText())) {
								num.setText(""+mShopPromap.get("stock"));
							}
							
							// Pay text comes in three shapes: integral only, money only, or
							// "￥money + integral 积分". 确定 parses this text back, so the shapes must
							// stay in step with that parsing.
							if ("0.00".equals(mShopPromap.get("pay_money")+"")) {
								mPayMoney.setText(mShopPromap.get("pay_integral")+" 积分");
							} else if ("0.00".equals(mShopPromap.get("pay_integral")+"")){
								mPayMoney.setText("￥"+mShopPromap.get("pay_money"));
								
							} else {
								mPayMoney.setText("￥"+mShopPromap.get("pay_money")+" + "+mShopPromap.get("pay_integral")+" 积分");
							}
							
							// Publishes the reply's detailId and exchange through Constant; 确定
							// later copies detailId into buyDetailId.
							Constant.detailId=mShopPromap.get("detailId")+"";
							Constant.exChange=mShopPromap.get("exchange")+"";
						}
					}
				} else if ("no".equals(str)) {
					Toast.makeText(context, "未知错误，请联系客服或稍后重试", Toast.LENGTH_LONG).show();
				}
			};
		};

		requestGetGoodAttrs(handler);
	}

	/**
	 * reqId freezes id at the moment the task is created, so the later check can tell whether the
	 * selection has moved on.
	 */
	private void requestGetGoodAttrs(final Handler handler) {
		fixedThreadPool.execute(new Runnable() {
			private ArrayList<String> lables;
			private ArrayList<String> smallIds;
			private JSONArray ja;
			private final String reqId = id;

			@Override
			public void run() {
				try {
					String userId="";
					// userId is sent only when sigen is non-empty, i.e. when a user is signed in.
					if (!"".equals(Constant.sigen)) {
						userId=Constant.userId;
					}
					String result = Net.getJson(Constant.getGoodAttrBySmallId_url,
							"smallIds",reqId,"userId",userId,"gid",mGid);
					result.substring(1, result.length()-1);
					Log.i("qqqqq", result);
					JSONObject jsonObject = new JSONObject(result);
					final HashMap<String, Object> mShopPromap = new HashMap<String, Object>();
					mShopPromap.put("status", jsonObject.getString("status"));
					mShopPromap.put("message", jsonObject.getString("message"));
					// Only status 10000 fills the detail fields. If the list holds several
					// entries, each one overwrites the last, so the final entry's values remain.
					if ("10000".equals(jsonObject.getString("status"))) {
						JSONArray jsonArray=jsonObject.getJSONArray("list");
						if (jsonArray.length()>0) {
							for (int j = 0; j < jsonArray.length(); j++) {
								JSONObject jo = (JSONObject) jsonArray.opt(j);
								mShopPromap.put("amount", jo.get("amount"));
								mShopPromap.put("detailId", jo.get("detailId"));
								mShopPromap.put("pay_money", jo.get("pay_money"));
								mShopPromap.put("price", jo.get("price"));
								mShopPromap.put("stock", jo.get("stock"));
								mShopPromap.put("count", jo.get("count")); 
								mShopPromap.put("freight", jo.get("freight")); 
								mShopPromap.put("exchange", jo.get("exchange")); 
								mShopPromap.put("pay_integral", jo.get("pay_integral")); 
								// user_amount, read by 确定's limit check, is stored only for a
								// signed-in user.
								if (!"".equals(Constant.sigen)) {
									mShopPromap.put("user_amount", jo.get("user_amount")); 
								}
							}
						}
					} 
					// For the latest request the map is kept and "ok" is sent whatever the status;
					// any exception, including JSON errors, sends "no".
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Runs on the handler's thread, where id is written. If the selection
							// changed while the request ran, the result is dropped, so an older
							// reply cannot overwrite a newer one.
							if (reqId.equals(id)) {
								ShopProDialog.this.mShopPromap = mShopPromap;
								Message msg = new Message();
								msg.obj = "ok";
								handler.sendMessage(msg);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					// The error path skips the reqId check, so a failed older request still shows
					// the error toast.
					Message msg = new Message();
					msg.obj = "no";
					handler.sendMessage(msg);
				}
			}
		});
	}

	@Subscribe
	public void onEventMainThread(MyEvent event) {
		// Builds the chosen text in mList order, then cuts the final "+". E.g. picks Red and L
		// give "已选：  'Red'  +  'L'  ". With no picks, the last character of "已选：" is cut instead.
		mItemMap=event.getMap();
		String str="已选：";
		for (int i = 0; i < mList.size(); i++) {
			if (mItemMap.get(mList.get(i).get("type"))!=null) {
				String o = mItemMap.get(mList.get(i).get("type"));
				str=str+"  '"+o+"'  +";
			}
		}
		str=str.substring(0, str.length()-1);
		mHadChose.setText(str);
	}

	private void initListener() {
		
	}

	private void initView() {
		mCost = (LinearLayout) findViewById(R.id.cost);
		mPayMoney = (TextView) findViewById(R.id.shop_singlemoney);
		mStock = (TextView) findViewById(R.id.shop_stock);
		mHadChose = (TextView) findViewById(R.id.shop_chose);
		mSure = (TextView) findViewById(R.id.shop_sure);
		mSure.setOnClickListener(this);
		mDel = (ImageView) findViewById(R.id.shop_del);
		mDel.setOnClickListener(this);
		mLogo = (ImageView) findViewById(R.id.shop_logo);
		mLV = (ListView) findViewById(R.id.shop_listview);
		// sub, add and num live in this list footer, so they are looked up in foot and not in the
		// dialog.
		View foot = LayoutInflater.from(context).inflate(
				R.layout.lv_property_foot, null);
		mLV.addFooterView(foot);
		// Each attribute change in the list is routed into event(), which starts a new request.
		mAdapter = new PropertyAdapter(new Handler(), context, mList);
		mAdapter.setonXxListener(new  PropertyAdapter.XxListener() {
			@Override
			public void onXx(HashMap<String, String> map) {
				event(map);
			}
		});
		mLV.setAdapter(mAdapter);
		sub = (ImageView) foot.findViewById(R.id.sub);
		sub.setOnClickListener(this);
		add = (ImageView) foot.findViewById(R.id.add);
		add.setOnClickListener(this);
		num = (TextView) foot.findViewById(R.id.num);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// Before any reply, add only shows the tip, and only before the first pick.
		case R.id.add:
			if (mShopPromap==null) {
				if (tipOpenFlag) {
					AddTipDialog td = new AddTipDialog(context);
					td.setTips("请先选择完商品属性");
					td.show();
				}
				return;
			}
			if (mShopPromap.get("stock")!=null&&Integer.parseInt(num.getText().toString())<Integer.parseInt(""+mShopPromap.get("stock"))) {
				// A count of 0 means no limit. Otherwise add stops at count; e.g. stock 10 and
				// count 2 turn num 1 into 2, but num 2 shows the limit tip.
				if (mShopPromap.get("count")!=null&&!(Integer.parseInt(num.getText().toString())==Integer.parseInt(""+mShopPromap.get("count"))&&Integer.parseInt(""+mShopPromap.get("count"))!=0)) {
					int addNum = Integer.parseInt((String) num.getText());
					addNum++;
					num.setText(addNum + "");
				} else {
					AddTipDialog xgDialog = new AddTipDialog(
							context);
					xgDialog.setTips("该商品限购"+mShopPromap.get("count")
							+ "件");
					xgDialog.show();
				}
			} else {
				AddTipDialog td = new AddTipDialog(context);
				td.setTips("该组商品库存不足");
				td.show();
				// Add stays disabled at stock until sub or a successful reply turns it back on.
				add.setClickable(false);
			}
			break;
		case R.id.sub:
			int subNum = Integer.parseInt((String)num.getText());
			subNum--;
			// Keeps the count at least 1; from 1, subNum becomes 0 and is ignored.
			if (subNum!=0&&subNum!=-1) {
				num.setText(subNum + "");
				add.setClickable(true);
			}
			break;
		case R.id.shop_sure:
			if ("0".equals(num.getText())) {
				if ("".equals(Constant.sigen)) {
					ToastUtil.showToast(context, "该组商品库存不足");
				} else {
					ToastUtil.showToast(context, "该组商品库存为0");
				}
			} else {
				if (mShopPromap==null) {
					// tips starts as " ", so if it is unchanged every type has a pick. The label
					// is the part of the type before "_"; e.g. "颜色_12" adds "颜色".
					String tips=" ";
					for (int i = 0; i < mList.size(); i++) {
						String sub=mList.get(i).get("type").toString().substring(0, mList.get(i).get("type").toString().indexOf("_"));
						if (mItemMap!=null) {
							if (mItemMap.get(mList.get(i).get("type"))==null) {
								tips=tips+sub+" ";
							}
						} else {
							tips=tips+sub+" ";
						}
					}
					if (!" ".equals(tips)) {
						choseProDialog = new ChoseProDialog(context, tips);
						choseProDialog.show();
						dismiss_3s_later();
					}
				} else {
					// A guest is sent to log in. resumeShowShopProDialog makes onStart re-query
					// with the user's id when the dialog is shown again.
					if ("".equals(Constant.sigen)) {
						context.startActivity(new Intent(context, LoginActivity.class));
						Constant.resumeShowShopProDialog=true;
						dismiss();
					} else {
						if (mShopPromap.get("count")==null) {
							Toast.makeText(context, "超出限购数量", Toast.LENGTH_SHORT).show();
							num.setText("1");
						} else {
							if ("null".equals(""+mShopPromap.get("count"))) {
								Toast.makeText(context, "超出限购数量", Toast.LENGTH_SHORT).show();
								num.setText("1");
							} else {
								// Count 0 skips the check. Otherwise num plus user_amount must not
								// exceed count; e.g. count 5, user_amount 3 and num 3 give 6 > 5,
								// so the purchase is refused and the count resets to 1.
								if (Integer.parseInt(""+mShopPromap.get("count"))==0?false:
									Integer.parseInt(num.getText().toString())+Integer.parseInt(""+mShopPromap.get("user_amount"))>Integer.parseInt(""+mShopPromap.get("count"))) {
									Toast.makeText(context, "您已超出限购数量", Toast.LENGTH_SHORT).show();
									num.setText("1");
								} else {
									if (mShopPromap.get("stock")!=null&&Integer.parseInt(num.getText().toString())<=Integer.parseInt(""+mShopPromap.get("stock"))) {
										Constant.shop_chose=mHadChose.getText().toString();
										// Splits the shown pay text back into parts. E.g. "￥12.00
										// + 50 积分" yields shop_money "12.00" and, after removing
										// the 3-character " 积分", shop_jf "50". A missing part is
										// stored as "0.00".
										String p=mPayMoney.getText().toString();
										if (p.contains("￥")) {
											if (p.contains(" + ")) {
												String[] pice=p.split(" \\+ ");
												String toI=pice[0].substring(1,pice[0].length());
												Constant.shop_money=toI;
											} else {
												String toI=p.substring(1,p.length());
												Constant.shop_money=toI;
											}
										} else {
											Constant.shop_money="0.00";
										}
										if (p.contains(" 积分")) {
											if (p.contains(" + ")) {
												String[] pice=p.split(" \\+ ");
												String toI=pice[1].substring(0,pice[1].length()-3);
												Constant.shop_jf=toI;
											} else {
												String toI=p.substring(0,p.length()-3);
												Constant.shop_jf=toI;
											}
										} else {
											Constant.shop_jf="0.00";
										}
										Constant.shop_stock=mStock.getText().toString();
										Constant.shop_count=num.getText().toString();
										Constant.shop_amount=""+mShopPromap.get("amount");
										Constant.sure_jf=""+mShopPromap.get("pay_integral");
										Constant.sure_money=""+mShopPromap.get("pay_money");
										Constant.sure_freight=""+mShopPromap.get("freight");
										SURE_FLAG=true;
										Constant.buyDetailId=Constant.detailId;
										// Both selection maps are Java-serialized, Base64-encoded
										// and saved in the "person" preferences. An IOException
										// skips the save but still posts the event and closes.
										try {
											SharedPreferences sp = context.getSharedPreferences(
													"person", Context.MODE_PRIVATE);
											SharedPreferences.Editor editor = sp.edit();
											ByteArrayOutputStream toByte = new ByteArrayOutputStream();  
											ObjectOutputStream oos = new ObjectOutputStream(toByte);  
											oos.writeObject(mItemMap);  
											ByteArrayOutputStream toByte2 = new ByteArrayOutputStream();  
											ObjectOutputStream oos2 = new ObjectOutputStream(toByte2);  
											oos2.writeObject(mIdMap);
											String item=new String(com.prilalix.qdpayplugin.tools.Base64Coder.encode(toByte.toByteArray()));
											String id=new String(com.prilalix.qdpayplugin.tools.Base64Coder.encode(toByte2.toByteArray()));
											editor.putString("choseItemMap", item);
											editor.putString("choseIdMap", id);
											editor.commit();
										} catch (IOException e) {
											e.printStackTrace();
										}
										// The event carries both maps, so a receiver can reopen
										// the dialog with the same selection.
										EventBus.getDefault().post(new  SecondOpenShopDialog("SecondOpenShopDialog", mItemMap, mIdMap));
										dismiss();
									} else {
										Toast.makeText(context, "购买数量超出库存", Toast.LENGTH_SHORT).show();
										num.setText("1");
									}
								}
							}
						}
					}
				}
			}
			break;
		case R.id.shop_del:
			// onStop checks isRegistered before unregistering, so unregistering here first does
			// not unregister twice.
			EventBus.getDefault().unregister(this);
			dismiss();
			break;
		}
	}

	private ChoseProDialog choseProDialog;

	/**
	 * A pool thread sleeps 3 seconds and then messages a main-thread handler, which closes the tip
	 * if it is still open; this keeps one of the two pool threads busy for that time.
	 */
	private void dismiss_3s_later() {
		@SuppressLint("HandlerLeak")
		Handler proHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				if (choseProDialog.isShowing()) {
					choseProDialog.dismiss();
				}
			};
		};
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				SystemClock.sleep(3000);
				Message msg = new Message();
				msg.obj = "";
				proHandler.sendMessage(msg);
			}
		});
	}

}
