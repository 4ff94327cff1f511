/*
 * Shows the account screen: each time it resumes, it writes the user name and point total into two
 * white text views. When the stored avatar path is neither empty nor the text "null", it shows a
 * progress dialog while a pool thread downloads the image with getBitmap. The worker posts "ok" or
 * "no" to a main-thread Handler, which shows the bitmap or a connection-failure toast. Account
 * values are copied from Constant once in onCreate, and onClick routes each menu row to its
 * screen, mostly passing the copied sigen.
 */
package com.calvobex.jmsht.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvobex.jmsht.AppException;
import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.MyApplication;
import com.calvobex.jmsht.base.BaseFragmentActivity;
import com.calvobex.jmsht.view.AqProgressDialog;
import com.calvobex.jmsht.view.CircleImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 *账户管理界面
 */
public class UserActivity extends BaseFragmentActivity implements View.OnClickListener {	
	/**返回*/
	private Button back;
	/**退出登陆*/
	private Button exit;
	/**基本信息*/
	private LinearLayout baseMessage;
	/**我的兑换*/
	private LinearLayout exchange;
	/**积分管理*/
	private LinearLayout integral;
	/**银行卡管理*/
	private LinearLayout bankCard;
	/**修改密码*/
	private LinearLayout changePwd;
	/**商圈*/
	private LinearLayout shangQuan;
	/**添加收件地址*/
	private LinearLayout address;
	/**推广下级*/
	private LinearLayout tuiguang;
	/**积分*/
	private TextView allIntegral;
	/**帐户*/
	private TextView user;
	/**头像*/
	private CircleImageView userIc;
	/**用戶ID*/
	private String sigen;
	/**用戶*/
	private String userName;
	/**密码*/
	private String pwd;
	/**积分*/
	private String jifen;
	/**头像路径*/
	private String portrait;
	/**头像数据*/
	private Bitmap userImg;
	
	private AqProgressDialog dialog;
	
	private ExecutorService fixedThreadPool;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature has to run before setContentView, or Android throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.useractivity_layout);
		MyApplication.getInstance().setTop(getApplicationContext());
		// This replaces the process-wide default handler, so it covers every thread that has no
		// handler of its own.
		Thread.setDefaultUncaughtExceptionHandler(AppException
				.getAppExceptionHandler());
		AppManager.getAppManager().addActivity(this);
		try {
			// The pool is created here, before onResume first calls getData, which submits the
			// download to it.
			fixedThreadPool = Executors.newFixedThreadPool(3);
			// These copies are what getData and onClick use, so later changes to Constant are not
			// seen by this activity.
			sigen = Constant.sigen;
			userName = Constant.username;
			pwd=Constant.pwd;
			jifen = Constant.jifen;
			portrait = Constant.portrait;
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onResume() {
		Log.i("onResume", "onResume");
		// This runs on every resume, so coming back from a child screen downloads the avatar
		// again.
		getData();	
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// shutdown lets a queued download finish but accepts no new work; the pool is null if
		// onCreate failed before creating it.
		if (fixedThreadPool!=null) {
			fixedThreadPool.shutdown();
		}		
	}
	/**
	 * 获取数据
	 */
	private void getData() {
		user.setTextColor(Color.WHITE);
		allIntegral.setTextColor(Color.WHITE);
		user.setText("账户:" + userName);
		allIntegral.setText("积分总额:" + jifen + "积分");		
		// An empty path or the literal text "null" counts as no avatar, and the bundled icon is
		// shown without a dialog.
		if(!"".equals(portrait)&&!"null".equals(portrait)){
			// The Handler is created on the main thread, so handleMessage runs there and can touch
			// views.
			final Handler handler=new Handler(){
				@Override
				public void handleMessage(Message msg) {
					String result=(String)msg.obj;
					if("ok".equals(result)){
						try{
							// Storing the image in Constant lets initView in a later instance show
							// it at once.
							Constant.userIc=userImg;
							userIc.setImageBitmap(userImg);
						}catch(OutOfMemoryError localOutOfMemoryError){}
						dialog.dismiss();
					}else if("no".equals(result)){
						dialog.dismiss();
						Toast.makeText(getApplicationContext(),
								"连接服务器失败", Toast.LENGTH_LONG).show();
					}
				}
			};			
			// Only the handler dismisses the dialog, for both outcomes, and a touch outside does
			// not close it.
			dialog=new AqProgressDialog(this);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			fixedThreadPool.execute(new Runnable() {				
				@Override
				public void run() {
					try {
						Log.i("图片路径",portrait);
						// userImg is written on the worker thread and read in handleMessage after
						// the message is sent.
						userImg= getBitmap(portrait);
						Message msg=new Message();
						// getBitmap returns null on any failure, so a null result becomes "no".
						msg.obj=userImg!=null?"ok":"no";
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						Message msg=new Message();
						msg.obj="no";
						handler.sendMessage(msg);
					}
				}
			});
			
			
		}else{
			// The fallback icon is cached in Constant as well, just like a downloaded avatar.
			Constant.userIc=BitmapFactory.decodeResource(getResources(),R.drawable.icon);
			userIc.setImageBitmap(Constant.userIc);
		}
		
		
	}

	/**
	 * 初始化
	 */
	private void initView() {
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		exit = (Button) findViewById(R.id.exit);
		exit.setOnClickListener(this);
		baseMessage = (LinearLayout) findViewById(R.id.baseMessage);
		baseMessage.setOnClickListener(this);
		exchange = (LinearLayout) findViewById(R.id.exchange);
		exchange.setOnClickListener(this);
		integral = (LinearLayout) findViewById(R.id.integral);
		integral.setOnClickListener(this);
		bankCard = (LinearLayout) findViewById(R.id.bankCard);
		bankCard.setOnClickListener(this);
		changePwd = (LinearLayout) findViewById(R.id.changePwd);
		changePwd.setOnClickListener(this);
		shangQuan = (LinearLayout) findViewById(R.id.shangQuan);
		shangQuan.setOnClickListener(this);
		address = (LinearLayout) findViewById(R.id.address);
		address.setOnClickListener(this);
		tuiguang = (LinearLayout) findViewById(R.id.tuiguang);
		tuiguang.setOnClickListener(this);
		user = (TextView) findViewById(R.id.user);
		allIntegral = (TextView) findViewById(R.id.allIntegral);
		userIc = (CircleImageView) findViewById(R.id.userIc);
		// The last cached avatar is shown before getData's download finishes.
		if(Constant.userIc==null){
			userIc.setImageResource(R.drawable.icon);
		}else{
			userIc.setImageBitmap(Constant.userIc);
		}
	}	
	
	/**
	 * 从网络获取图片
	 * @param imageUrl 图片地址
	 * @return 图片，失败时为null
	 */
	public  Bitmap getBitmap(String imageUrl)
	{
		Bitmap bitmap = null;
		try
		{
			URL url = new URL(imageUrl);
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// RGB_565 takes 2 bytes per pixel instead of 4, so a 200x200 avatar needs 80,000 bytes
			// rather than 160,000.
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inInputShareable = true;
			opt.inPurgeable = true;
			// The finally block closes the stream even if decoding throws; any exception, such as
			// a malformed URL or a network error, is caught below and null is returned.
			InputStream in = url.openStream();
			try
			{
				bitmap = BitmapFactory.decodeStream(in, null, opt);
			}
			finally
			{
				in.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return bitmap; 
	}	

	@Override
	public void onClick(View v) {
		Intent intent;
		// Each case matches an id registered in initView; the promotion row passes no extras,
		// while the password row also passes userName and pwd.
		switch (v.getId()) {
		// 返回
		case R.id.back:
			AppManager.getAppManager().finishActivity();
			break;
		// 添加收货地址
		case R.id.address:			
			intent=new Intent(UserActivity.this,ProfileActivity.class);
			intent.putExtra("sigen", sigen);
			startActivity(intent);			
			break;
		// 积分管理
		case R.id.integral:
			intent=new Intent(UserActivity.this,MyIntegralActivity.class);
			intent.putExtra("sigen", sigen);
			startActivity(intent);	
			break;
		// 退出登陆
		case R.id.exit:
			 // The login screen is started before this screen finishes, and only Constant.sigen is
			 // cleared afterwards, not this activity's copy.
			 startActivity(new Intent(UserActivity.this,
			 LoginActivity.class));
			 AppManager.getAppManager().finishActivity();	
			 Constant.sigen="";
			break;
		//修改密码
		case R.id.changePwd:
			intent=new Intent(UserActivity.this,ChangePwdActivity.class);
			intent.putExtra("sigen", sigen);
			intent.putExtra("userName", userName);
			intent.putExtra("pwd", pwd);
			startActivity(intent);			
			break;
		//个人资料
		case R.id.baseMessage:
			intent=new Intent(UserActivity.this,BasicInfoActivity.class);
			intent.putExtra("sigen", sigen);
			startActivity(intent);			
			break;
			//我的兑换
		case R.id.exchange:
			intent=new Intent(UserActivity.this,MyExchangeActivity.class);
			intent.putExtra("sigen", sigen);
			startActivity(intent);			
			break;
			//银行卡管理
		case R.id.bankCard:
			intent=new Intent(UserActivity.this,MyBankCardActivity.class);
			intent.putExtra("sigen", sigen);
			startActivity(intent);			
			break;
			//我的商圈
		case R.id.shangQuan:
			intent=new Intent(UserActivity.this,BusinessAreaActivity.class);
			intent.putExtra("sigen", sigen);
			startActivity(intent);			
			break;
			//推广下级
		case R.id.tuiguang:
			intent=new Intent(UserActivity.this,TuiguangActivity.class);
			startActivity(intent);
			break;
		}
	}	
}
