/*
 * Shows the detail screen for one refund order, with the store name, logo and order number taken
 * from the launching Intent. onCreate binds the views, then setData shows a progress dialog and
 * runs one request on a worker thread. That thread parses the reply into list, one map per
 * exchangelist entry, and posts "ok" or "no" to a Handler. The Handler fills the views from the
 * first entry and always dismisses the dialog. Click handlers and the back key open other screens,
 * and all but the back paths read ids from that same first entry.
 */
package com.calvobex.jmsht.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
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
import com.calvobex.jmsht.view.AqProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReturnMoneyyifahuoActivity extends Activity implements OnClickListener {
	private Button back;

	private LinearLayout rl1;
	private String logo,  orderno;
	/**
	 * Filled on the pool thread, then read on the main thread by the Handler and onClick; it stays
	 * empty until a reply has been parsed.
	 */
	private ArrayList<Map<String, Object>> list;
	private HashMap<String, Object> map1;
	private Map<String, Object> map;
	
	
	private TextView addressname,pice,integral,yunfei,ordernum,getdate,sysdate,checkdate,yunfei1,phonenum,addresscontent,mReturnState,attr,
                      goodName,numm;
	private RelativeLayout rl2,rlayout ;
	private ImageView  imageView1,goodImg;
	private TextView shopName,goonreturn,sysdata;
	private String storename;

	/**
	 * Created in onCreate and shut down in onDestroy; setData submits one task to it.
	 */
	private ExecutorService fixedThreadPool;
	
	/**
	 * Shown before the request starts; both Handler branches dismiss it, so the loading state ends
	 * on success and on failure.
	 */
	private AqProgressDialog dialog = null;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_returnmoneyyifahuo);
		// These three calls register the app-level state before any view work;
		// setDefaultUncaughtExceptionHandler replaces the handler for every thread in the process,
		// not only this screen.
		MyApplication.getInstance().setTop(getApplicationContext());
		Thread.setDefaultUncaughtExceptionHandler(AppException.getAppExceptionHandler());
		AppManager.getAppManager().addActivity(this);
		// A fixed pool of three threads, though each onCreate queues a single task.
		fixedThreadPool = Executors.newFixedThreadPool(3);
		Intent i = getIntent();
		storename = i.getStringExtra("storename");
		logo = i.getStringExtra("logo");
		orderno = i.getStringExtra("orderno");
		initview();
		setData();

	}

	private void initview() {
		attr = (TextView) findViewById(R.id.attr);
		mReturnState = (TextView) findViewById(R.id.return_state);
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);

		addressname = (TextView) findViewById(R.id.addressname);
		phonenum=(TextView) findViewById(R.id.phonenum);
		addresscontent=(TextView) findViewById(R.id.addresscontent);

		imageView1 = (ImageView) findViewById(R.id.imageView1);
		shopName = (TextView) findViewById(R.id.shopName);
		goodImg = (ImageView) findViewById(R.id.goodImg);
		goodName = (TextView) findViewById(R.id.goodName);
		pice = (TextView) findViewById(R.id.pice);
		integral = (TextView) findViewById(R.id.integral);
		numm = (TextView) findViewById(R.id.numm);
		yunfei = (TextView) findViewById(R.id.yunfei);
		yunfei1 = (TextView) findViewById(R.id.yunfei1);
		ordernum = (TextView) findViewById(R.id.ordernum);
		getdate = (TextView) findViewById(R.id.getdate);
		sysdate = (TextView) findViewById(R.id.sysdate);
		checkdate = (TextView) findViewById(R.id.checkdate);

		goonreturn = (TextView) findViewById(R.id.goonreturn);
		goonreturn.setOnClickListener(this);
		rlayout = (RelativeLayout) findViewById(R.id.rlayout);
		sysdata = (TextView) findViewById(R.id.sysdata);
		rl2 = (RelativeLayout) findViewById(R.id.rl2);
		rl2.setOnClickListener(this);

		rl1 = (LinearLayout) findViewById(R.id.rl1);
		rl1.setOnClickListener(this);
	}

	private void setData() {
		list = new ArrayList<Map<String, Object>>();
		// The no-argument Handler binds to the looper of the thread that creates it; setData runs
		// from onCreate, so handleMessage runs on the main thread and may touch views.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String obj = (String) msg.obj;

				// Only the first exchangelist entry is shown. The "ok" branch reads list.get(0),
				// so it runs only when the response holds at least one entry.
				if ("ok".equals(obj) && !list.isEmpty()) {

					AsyncLoader aload = new AsyncLoader(
							ReturnMoneyyifahuoActivity.this);
					phonenum.setText((String) list.get(0).get("phone"));
					addressname.setText((String) list.get(0).get("username"));
					addresscontent.setText((String) list.get(0).get("address"));
					shopName.setText(storename);
					goodName.setText((String) list.get(0).get("name"));
					attr.setText(list.get(0).get("attr")+"");
					// Prices arrive as strings and are reformatted to two decimals: a pay_maney of
					// "12.5" parses to 12.5 and String.format gives "12.50". Text that is not a
					// number throws NumberFormatException here.
					double d = Double.parseDouble(list.get(0)
							.get("pay_maney") + "");
					// String.format without a Locale uses the device default, so some locales
					// print a decimal comma instead of a point.
					String str = String.format("%.2f", d);

					double d2 = Double.parseDouble(list.get(0).get(
							"pay_integer") + "");
					String str2 = String.format("%.2f", d2);

					pice.setText(str);
					integral.setText(str2);
					numm.setText("x" + list.get(0).get("number"));

					double d3 = Double.parseDouble(list.get(0).get(
							"totalfreight") + "");
					String str3 = String.format("%.2f", d3);

					// The freight value gets a "¥" prefix with no space, while paymoney on yunfei1
					// gets "¥ " with a space.
					yunfei.setText("¥"+str3);
					double d4 = Double.parseDouble(list.get(0).get("paymoney")+"");
					String str4 = String.format("%.2f", d4);
					yunfei1.setText("¥ "+ str4);
					ordernum.setText((String) list.get(0).get("orderno"));
					getdate.setText((String) list.get(0).get("getdate"));
					// sysdate from the reply goes to the sysdata view, while applydate goes to the
					// view named sysdate.
					sysdata.setText((String) list.get(0).get("sysdate"));
					sysdate.setText((String) list.get(0).get("applydate"));
					aload.displayImage(logo,imageView1);
					aload.displayImage((String) list.get(0).get("scopeimg"),
							goodImg);
					// rlayout is hidden when returnstatus is the text "1", "null" or empty; any
					// other value makes it visible.
					if (list.get(0).get("returnstatus").equals(null)
							|| list.get(0).get("returnstatus").equals("1")
							|| list.get(0).get("returnstatus").equals("null")
							|| list.get(0).get("returnstatus").equals("")) 
					{
						rlayout.setVisibility(View.GONE);
					} else {
						rlayout.setVisibility(View.VISIBLE);
					}
					dialog.dismiss();
				} else {
					dialog.dismiss();
					Toast.makeText(getApplicationContext(), "连接服务器失败",
							Toast.LENGTH_SHORT).show();

				}
			}

		};
		dialog = new AqProgressDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// Every path through this task, whether it parses or throws, ends with exactly one message
		// to the Handler, which is what lets the dialog close.
		fixedThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				try {
					String status="4";
					String jsonString = Net.getJson(
							Constant.RefundOrderDetails, "logo", "",
							"orderno", orderno, "sigen", Constant.sigen,
							"status", status, "storename", storename);

					
					// 去掉首尾字符，取出实际的 JSON 对象
					jsonString = jsonString.substring(1,
							jsonString.length() - 1);
					// map1 keeps the reply's message field; nothing in this class reads it again.
					map1=new HashMap<String, Object>();
					Log.i("已收货退款订单详情数据", jsonString);
					JSONObject jsonObject = new JSONObject(jsonString);
					map1.put("message",jsonObject.getString("message"));
					JSONArray jsonArray = jsonObject.getJSONArray("exchangelist");
					// getString throws JSONException when a key is missing, which jumps to the
					// catch and sends "no". Entries added before the failing one stay in list.
					for(int i = 0; i<jsonArray.length();i++){
						JSONObject jsonObject2=(JSONObject) jsonArray.opt(i);
						map=new HashMap<String, Object>();
						map.put("username", jsonObject2.getString("username"));
						// get() keeps the raw JSON value instead of converting it to a String. A
						// JSON null is stored as JSONObject.NULL, whose toString is "null".
						map.put("storename", jsonObject2.get("storename"));
						map.put("status", jsonObject2.get("status"));
						map.put("number", jsonObject2.getString("number"));
						map.put("phone",jsonObject2.getString("phone"));
						map.put("mid",jsonObject2.getString("mid"));
						map.put("gid",jsonObject2.getString("gid"));
						map.put("address",jsonObject2.getString("address"));
						map.put("name",jsonObject2.getString("name"));
						map.put("pay_maney",jsonObject2.getString("pay_maney"));
						map.put("pay_integer",jsonObject2.getString("pay_integer"));
						map.put("totalfreight",jsonObject2.getString("totalfreight"));
						map.put("paymoney",jsonObject2.getString("paymoney"));
						map.put("payintegral",jsonObject2.getString("payintegral"));
						map.put("orderno",jsonObject2.getString("orderno"));
						map.put("getdate",jsonObject2.getString("getdate"));
						map.put("sysdate",jsonObject2.getString("sysdate"));
						// Every entry gets the logo from the Intent, not a value from the reply.
						map.put("logo", logo);
						map.put("applydate",jsonObject2.getString("applydate"));
						map.put("returnstatus", jsonObject2.get("returnstatus"));
						map.put("scopeimg", jsonObject2.get("scopeimg"));
						map.put("attr",jsonObject2.get("attribute_str"));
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

	@Override
	public void onClick(View v) {
		// Taps other than back are ignored until list has data, because rl2, rl1 and goonreturn
		// all read list.get(0).
		if (v.getId() != R.id.back && list.isEmpty()) {
			return;
		}
		switch (v.getId()) {
		case R.id.rl2:
			Intent i = new Intent();
			i = new Intent(
					ReturnMoneyyifahuoActivity.this,
					CommodityDetailActivity.class);
			// StringBuilder.append(Object) turns a null gid into the text "null", so an id is
			// passed even then.
			i.putExtra("id", new StringBuilder().append(
					list.get(0).get("gid")).toString());
			startActivity(i);
			break;
		case R.id.rl1:
			Intent intent = new Intent(
					ReturnMoneyyifahuoActivity.this,
					MerchantDetailActivity.class);
			intent.putExtra("id",new StringBuilder().append(
					list.get(0).get("mid")).toString());			
			startActivity(intent);
			break;
		case R.id.back:
			// Only the on-screen back button sets this shared static; the hardware back path in
			// onKeyDown does not.
			Constant.jjjj="4";
			Intent intent2 = new Intent();
			intent2.setClass(ReturnMoneyyifahuoActivity.this,
					MyOrdersActivity.class);
			intent2.putExtra("op", "3");
			startActivity(intent2);
			break;
		case R.id.goonreturn:
			Intent ii = new Intent();
			ii.setClass(ReturnMoneyyifahuoActivity.this,GoOnReturnMoneyActivity.class);
			// The continue-refund screen gets its order number, status and store name from the
			// parsed entry, not from the Intent extras; only logo comes from this screen's Intent.
			ii.putExtra("orderno", (list.get(0).get("orderno"))+"");
			ii.putExtra("logo", logo);
			ii.putExtra("status", list.get(0).get("status")+"");
			ii.putExtra("storename",list.get(0).get("storename")+"");
			startActivity(ii);
			break;
		default:
			break;

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// shutdown stops the pool from taking new tasks but does not interrupt one already
		// running; that task still posts to the Handler.
		fixedThreadPool.shutdown();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key opens the order list with the same "op" extra as the back button. For this
		// key super.onKeyDown is skipped and false is returned.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent();
			i.setClass(ReturnMoneyyifahuoActivity.this,
					MyOrdersActivity.class);
			i.putExtra("op", "3");
			startActivity(i);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
