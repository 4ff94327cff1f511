/*
 * Shows the registration details passed in the intent so the user can confirm them, then sends
 * them with the device IMEI to the server to create an account. onCreate reads the extras before
 * initView, which copies them into the text views. The submit click runs sendRequire on a
 * three-thread pool. The worker returns the parsed status and message in a Bundle attached to its
 * own message, and a main-thread Handler opens the success or failure screen. The back button
 * closes the screen and login opens LoginActivity.
 */
package com.calvobex.jmsht.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.calvobex.jmsht.AppException;
import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.MyApplication;
import com.calvobex.jmsht.base.BaseFragmentActivity;
import com.calvobex.jmsht.util.Imei;
import com.calvobex.jmsht.util.Net;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * @Class_Name:SureRegistActivity;
 * @Description:注册信息确认界面
 */
public class SureRegistActivity extends BaseFragmentActivity implements View.OnClickListener {
	private TextView nametv,phoneNumtv,idNumtv,bankCardNumtv,opBankNametv;
	private Button back,login,submit;
	/**
	 * These are filled only from intent extras. sigen, pwd, bank and bankno are never displayed
	 * but are sent with the registration.
	 */
	private String name,phone,id,opBankName,cardNumber,sigen,pwd,bank,bankno;
	private HashMap<String, Object> map;
	private ExecutorService fixedThreadPool;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature( Window.FEATURE_NO_TITLE) ;
		setContentView(R.layout.sureregist_activity_layout);
		MyApplication.getInstance().setTop(getApplicationContext());
		Thread.setDefaultUncaughtExceptionHandler(AppException.getAppExceptionHandler());
		AppManager.getAppManager().addActivity(this);
		try {
			//创建一个线程池
			fixedThreadPool = Executors.newFixedThreadPool(3);
			//获取前一个界面传递的数据
			getIntentData();
			// Must follow getIntentData; run first, it would copy still-null fields and the views
			// would show empty text.
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(fixedThreadPool!=null)
			fixedThreadPool.shutdown();
	}
	/**
	 * @Method_Name:getIntentData;
	 * @Method_Return:void;
	 * @Description:获取前一个界面传递的数据
	 */
	private void getIntentData() {
		//接收前一个界面传递过来的值
		Intent intent=getIntent();
		//用户名称
		name=intent.getStringExtra("name");
		//电话号码
		phone=intent.getStringExtra("phone");
		//身份证号码
		id=intent.getStringExtra("id");
		//银行卡号
		cardNumber=intent.getStringExtra("cardNumber");
		//开户银行
		opBankName=intent.getStringExtra("opBankName");
		//获取签名
		sigen=intent.getStringExtra("sigen");
		//获取用户密码
		pwd=intent.getStringExtra("pwd");
		//获取银行代号
		bank=intent.getStringExtra("bank");
		//开户银行编号
		bankno=intent.getStringExtra("bankno");
	}
	/**
	 * @Method_Name:initView;
	 * @Method_Return:void;
	 * @Description:初始化界面
	 */
	private void initView() {
		//返回按钮
		back=(Button)findViewById(R.id.back);
		//设置返回按钮的监听事件
		back.setOnClickListener(this);
		//已有账号，直接登录
		login=(Button)findViewById(R.id.login);
		//设置已有账号，直接登录的监听事件
		login.setOnClickListener(this);
		//提交按钮
		submit=(Button)findViewById(R.id.submit);
		//设置提交按钮的监听事件
		submit.setOnClickListener(this);
		//姓名文本控件
		nametv=(TextView)findViewById(R.id.name);
		nametv.setText(name);
		//手机号码文本控件
		phoneNumtv=(TextView)findViewById(R.id.phoneNum);
		phoneNumtv.setText(phone);
		//身份证号码文本控件
		idNumtv=(TextView)findViewById(R.id.idNum);
		idNumtv.setText(id);
		//银行卡号文本控件
		bankCardNumtv=(TextView)findViewById(R.id.bankCardNum);
		bankCardNumtv.setText(cardNumber);
		//开户银行文本控件
		opBankNametv=(TextView)findViewById(R.id.opBankName);
		opBankNametv.setText(opBankName);
	}
	/**
	 * @Method_Name:sendRequire;
	 * @Method_Return:void;
	 * @Description:点击事件触发，通知服务器进行账号注册
	 */
	private void sendRequire() {
		// "10000" toasts, opens RegistSucceedActivity and finishes; "10005" opens
		// RegistFailActivity without finishing; "10007" only toasts. Any other status does
		// nothing, and "no" also opens RegistFailActivity.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String str = (String) msg.obj;
				if ("ok".equals(str)) {
					// The cast holds because the worker always attaches a HashMap under "map" when
					// it sends "ok".
					HashMap<String, Object> map = (HashMap<String, Object>) msg.getData().getSerializable("map");
					if("10000".equals(map.get("status")))//10000 注册成功
					{
						Toast.makeText(getApplicationContext(), "注册成功", 1).show();
						startActivity(new Intent(SureRegistActivity.this, RegistSucceedActivity.class));
						AppManager.getAppManager().finishActivity();
					}else if("10005".equals(map.get("status"))){//10005 系统异常
						startActivity(new Intent(SureRegistActivity.this, RegistFailActivity.class));
						Toast.makeText(getApplicationContext(), "系统问题", 1).show();
					} 
					//10007 验签值不匹配
					else if("10007".equals(map.get("status"))){
						Toast.makeText(getApplicationContext(), "验签值不匹配", 1).show();
					}
				} else if ("no".equals(str)) {
					Toast.makeText(getApplicationContext(), "连接服务器失败", 1).show();
					//连接服务器失败应该进入到注册失败界面
					startActivity(new Intent(SureRegistActivity.this, RegistFailActivity.class));
				}
			}

		};
		// No dialog or button lock is set here, so each submit tap queues a separate registration
		// request.
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				// A fresh map per request travels with its own message to the handler.
				final HashMap<String, Object> map = new HashMap<String, Object>();

				try {
					String jsonData = Net.getJson(Constant.Registered_url,
							"sigen", sigen, "phone", phone, "password", pwd,
							"bank", bank, "bankname", opBankName,"bankno",bankno,
							"realname", name, "identity", id, "bankcardno",
							cardNumber, "imei",Imei.getIMEI(SureRegistActivity.this));
					// As in the other request, the wrapping first and last characters are removed
					// before JSON parsing.
					jsonData = jsonData.substring(1, jsonData.length() - 1);
					JSONObject jsonObject = new JSONObject(jsonData);
					String status = jsonObject.getString("status");
					map.put("status", status);
					String message = jsonObject.getString("message");
					map.put("message", message);
					Message msg = new Message();
					msg.obj = "ok";
					Bundle data = new Bundle();
					data.putSerializable("map", map);
					msg.setData(data);
					handler.sendMessage(msg);
				} catch (Exception e) {
					// Network errors, a too-short reply or a missing key all end here and lead to
					// the failure screen.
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
		case R.id.back:
			//关闭当前界面
			AppManager.getAppManager().finishActivity();
			break;
		case R.id.submit:	
			// 提交按钮的点击监听
			sendRequire();
			break;
		case R.id.login:
			//已有账号，直接登录，转到登录界面
			startActivity(new Intent(SureRegistActivity.this, LoginActivity.class));
			break;
		default:break;
		}
	}
}
