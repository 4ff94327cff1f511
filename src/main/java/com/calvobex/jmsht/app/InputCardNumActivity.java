/*
 * Collects a card number, ID number and name for the bank chosen on the previous screen and checks
 * the card with the server before opening StorageCardActivity. On start a pooled task queries the
 * user's bound cards; when one exists, its realname and identity fill the name and ID fields and
 * those fields become read-only. Pressing next requires all three fields, then queries the server
 * for the typed number and compares the returned bank name with the one from the Intent; only a
 * match forwards the card details and payment values. Worker threads report to main-thread
 * Handlers through string codes in msg.obj.
 */
package com.calvobex.jmsht.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvobex.jmsht.AppException;
import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.MyApplication;
import com.calvobex.jmsht.util.Net;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class InputCardNumActivity extends Activity implements View.OnClickListener{

	private Button next,back; 
	private TextView bankName;
	private EditText cardNumEt,idNumEt,nameEt;
	private String bank,cardNumber,number,money,orderno;
	private List<Map<String, String>> list;
	private ExecutorService fixedThreadPool;
	private ImageView cardImg;
	private Dialog dialog;
	/**
	 * Number of bound cards from the last query, written on the worker thread.
	 */
	private int bankListSize;
	/**
	 * Taken from the first bound card; they stay null when the user has no bound card and are
	 * forwarded as they are.
	 */
	private String realname,identity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_input_card_num);
		MyApplication.getInstance().setTop(getApplicationContext());
		Thread.setDefaultUncaughtExceptionHandler(AppException
				.getAppExceptionHandler());
		AppManager.getAppManager().addActivity(this);
		// The pool must exist before getBankListSize submits its task.
		fixedThreadPool=Executors.newFixedThreadPool(3);
		
		Intent i=getIntent();
		// bank must be non-null, because getCardMessage calls bank.equals on it.
		bank=i.getStringExtra("bankName");
		number=i.getStringExtra("number");
		money=i.getStringExtra("money");
		orderno=i.getStringExtra("orderno");
		
		initView(); 
		// initView runs first since the handler writes to nameEt and idNumEt.
		getBankListSize();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// shutdownNow also interrupts a query that is still running.
		fixedThreadPool.shutdownNow();
	}
	//获取已绑定的银行卡信息list
	private void getBankListSize() {
		@SuppressLint("HandlerLeak")
		Handler handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				String state = (String) msg.obj;
				if (">0".equals(state)) {
					nameEt.setText(realname);
					idNumEt.setText(identity);
					// Removing the key listener stops keyboard edits, so the bound name and ID are
					// kept as loaded.
					nameEt.setKeyListener(null);
					idNumEt.setKeyListener(null);
					dialog.dismiss();
				}else if ("=0".equals(state)) {
					dialog.dismiss();
				}else if ("no".equals(state)) {
					Toast.makeText(getApplicationContext(), "系统问题", Toast.LENGTH_LONG).show();
					dialog.dismiss();
				}
			}
		};
		dialog = ProgressDialog.show(this, null, "正在加载……请稍后", true,true);
		// Overrides the cancelable flag passed to show, so the back key cannot dismiss the dialog
		// while loading.
		dialog.setCancelable(false);
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					String json = Net.getJson(
							Constant.queryUserBankCard_url, "sigen",
							Constant.sigen);
					Log.i("查询结果", String.valueOf(json.length()));
					// Drops the wrapping first and last character before parsing, as in the detail
					// screen.
					json = json.substring(1, json.length() - 1);
					JSONObject jsonObject = new JSONObject(json);
					JSONArray jsonArray = jsonObject.getJSONArray("bankcardlist");
					bankListSize=jsonArray.length();
					Log.i("查询个数",bankListSize+"");
					//用户绑定过储蓄卡
					if (bankListSize>0) {
						JSONObject jsonObject2=(JSONObject) jsonArray.opt(0);
						realname=jsonObject2.getString("realname");
						identity=jsonObject2.getString("identity");
						Message msg = new Message();
						msg.obj = ">0";
						handler.sendMessage(msg);
					}else {
						Message msg = new Message();
						msg.obj = "=0";
						handler.sendMessage(msg);
					}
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
		back=(Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		next=(Button) findViewById(R.id.next);
		next.setOnClickListener(this);
		cardImg=(ImageView) findViewById(R.id.cardImg);
		bankName=(TextView) findViewById(R.id.bankName);
		cardNumEt=(EditText) findViewById(R.id.cardNumEt);
		idNumEt=(EditText) findViewById(R.id.idNumEt);
		nameEt=(EditText) findViewById(R.id.nameEt);
		
		bankName.setText(bank);
		
		// Each bank number selects one drawable; a number not listed leaves the image from the
		// layout.
		if ("307584007998".equals(number)) {
			cardImg.setImageResource(R.drawable.pabank);
		}else if ("310290000013".equals(number)) {
			cardImg.setImageResource(R.drawable.pfbank);
		}else if ("403100000004".equals(number)) {
			cardImg.setImageResource(R.drawable.yzcxbank);
		}else if ("308584000013".equals(number)) {
			cardImg.setImageResource(R.drawable.zsbank);
		}else if ("105100000017".equals(number)) {
			cardImg.setImageResource(R.drawable.jsbank);
		}else if ("104100000004".equals(number)) {
			cardImg.setImageResource(R.drawable.zgbank);
		}else if ("103100000026".equals(number)) {
			cardImg.setImageResource(R.drawable.nybank);
		}else if ("302100011000".equals(number)) {
			cardImg.setImageResource(R.drawable.zxbank);
		}else if ("309391000011".equals(number)) {
			cardImg.setImageResource(R.drawable.xybank);
		}else if ("102100099996".equals(number)) {
			cardImg.setImageResource(R.drawable.gsbank);
		}else if ("306581000003".equals(number)) {
			cardImg.setImageResource(R.drawable.gfbank);
		}else if ("305100000013".equals(number)) {
			cardImg.setImageResource(R.drawable.msbank);
		}else if ("301290000007".equals(number)) {
			cardImg.setImageResource(R.drawable.jtbank);
		}else if ("304100040000".equals(number)) {
			cardImg.setImageResource(R.drawable.hxbank);
		}else if ("303100000006".equals(number)) {
			cardImg.setImageResource(R.drawable.gdbank);
		}
	}
	
	@Override
	public void onClick(View v) {
		// The fields are read on every click, including back.
		cardNumber=cardNumEt.getText().toString();
		String idNum=idNumEt.getText().toString();
		String name=nameEt.getText().toString();
		switch (v.getId()) {
		case R.id.back:
			AppManager.getAppManager().finishActivity();
			break;
		case R.id.next:
			InputMethodManager imm = (InputMethodManager)
					getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().
					getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			// TextUtils.isEmpty catches null and zero length only; a field of spaces passes.
			if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idNum) || 
					TextUtils.isEmpty(cardNumber)) {
				Toast.makeText(getApplicationContext(), "请完善信息", Toast.LENGTH_SHORT).show();
				return;
			}else {
				getCardMessage(cardNumber);
				
			}
			
			break;
		}

	}
	//获取新卡信息
	private void getCardMessage(final String cardNumber) {
		// Shared by the worker and the handler; the worker adds exactly one map before sending
		// "ok", so get(0) below is safe in that branch.
		final List<Map<String,String>> list = new ArrayList<Map<String,String>>();
		@SuppressLint("HandlerLeak")
		Handler handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				String state = (String) msg.obj;
				if ("ok".equals(state)) {
					// Exact name compare: if the Intent gave "A" and the server returns "B" for
					// the typed number, the user gets a toast and stays here.
					if (bank.equals(list.get(0).get("bankname"))) {
						Intent i=new Intent(InputCardNumActivity.this,
								StorageCardActivity.class);
						i.putExtra("cardNum", cardNumber);
						i.putExtra("bankName", bank);
						i.putExtra("cardTypeName", list.get(0).get("cardtypename"));
						i.putExtra("cardType", list.get(0).get("type"));
						// These are the bound-card values from getBankListSize, not the text in
						// the name and ID fields.
						i.putExtra("identity", identity);
						i.putExtra("realname", realname);
						i.putExtra("money", money);
						i.putExtra("orderno", orderno);
						i.putExtra("number", number);
						startActivity(i);
					}else {
						Toast.makeText(getApplicationContext(),"该卡号不属于"+bank, Toast.LENGTH_LONG).show();
					}
				}else if ("no".equals(state)) {
					Toast.makeText(getApplicationContext(), "系统问题", Toast.LENGTH_LONG).show();
				}else if ("ok1".equals(state)) {
					Toast.makeText(getApplicationContext(), "请先绑定银行卡", Toast.LENGTH_LONG).show();
					AppManager.getAppManager().finishActivity();
				}
			}
		};
		//list请求service，获得的返回值last
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					String json = Net.getJson(
							Constant.pay_query_nobind_bankcard_mob, "sigen",
							Constant.sigen, "cardno", cardNumber);
					Log.i("查询结果", String.valueOf(json.length()));
					json = json.substring(1, json.length() - 1);
					JSONObject jsonObject = new JSONObject(json);
					JSONArray jsonArray = jsonObject.getJSONArray("resultList");
					// Only the first result is read, even if resultList holds more.
					if (jsonArray.length()>0) {
						Map<String, String> map=new HashMap<String, String>();
						JSONObject jsonObject2=(JSONObject) jsonArray.opt(0);
						map.put("identity", jsonObject2.getString("identity"));
						map.put("bankno", jsonObject2.getString("bankno"));
						map.put("bankname", jsonObject2.getString("bankname"));
						map.put("cardno", jsonObject2.getString("cardno"));
						map.put("realname", jsonObject2.getString("realname"));
						map.put("type", jsonObject2.getString("type"));
						map.put("cardtypename", jsonObject2.getString("cardtypename"));
						list.add(map);
						
						Message msg = new Message();
						msg.obj = "ok";
						handler.sendMessage(msg);
					}else {
						Message msg = new Message();
						msg.obj = "ok1";
						handler.sendMessage(msg);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.obj = "no";
					handler.sendMessage(msg);
				}
			}
		});
		
	}
	

}
