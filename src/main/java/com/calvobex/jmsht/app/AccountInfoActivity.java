/*
 * Shows the signed-in user's account details and sends single-field edits back to the server.
 * onResume calls getData, which fetches the profile on a pool thread and passes an "ok" or "no"
 * message to a Handler that fills the text views or shows the no-network view. Sex edits, birthday
 * edits and the avatar upload follow the same pattern: a worker posts to
 * Constant.newsaveUserDetail_url with a type code ("1" avatar, "2" sex, "3" birthday) and stores
 * the reply's status in statusMap. The handler counts a change as saved only when the message is
 * "ok" and that status is "10000". The avatar goes through takePhoto or pickPhoto,
 * onActivityResult, doPhoto, uploadAvatar and toUploadFile, with picPath and bitmap carrying the
 * image between these steps.
 */
package com.calvobex.jmsht.app;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.MyApplication;
import com.calvobex.jmsht.exception.NoNetException;
import com.calvobex.jmsht.util.HttpPostUtil;
import com.calvobex.jmsht.util.HttpPostUtil.OnUploadProcessListener;
import com.calvobex.jmsht.util.Net;
import com.calvobex.jmsht.view.AqProgressDialog;
import com.calvobex.jmsht.view.CircleImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnUploadProcessListener so toUploadFile can register this activity with HttpPostUtil.
 * Its three callbacks have empty bodies, so upload progress never reaches the screen.
 */
public class AccountInfoActivity extends Activity implements OnClickListener,OnUploadProcessListener{
	private TextView username,sex,phoneEt,emailEt,address,qqEt,showdate;
	private CircleImageView userIc;
	private Button back,button1,button2,button3;
	private RelativeLayout relativeLayout2,relativeLayout3,relativeLayout4,relativeLayout7,
	relativeLayout8,relativeLayout10,pickdate,info_email;
	private ScrollView mScrollView;
	/**
	 * Copied from Constant.sigen in onCreate. getData sends it, and it is passed to
	 * ProfileActivity as an extra.
	 */
	private String sigen;
	public static final int TO_SELECT_PHOTO = 3;
	private LayoutInflater inflater;
	private Dialog dialog1;
	/**内存卡的路径**/
	private String picPath;
	/**
	 * Progress dialog shared by getData, updateSex, updateSexFemale and updateBirthday. Each call
	 * replaces it, so a handler dismisses whichever dialog was created last.
	 */
	private AqProgressDialog dialog=null;
	/**
	 * Scaled and rotated avatar built in doPhoto. It reaches the image view and Constant.userIc
	 * only after the server confirms the upload.
	 */
	private Bitmap bitmap;
	private String photoPath;
	public static final String KEY_PHOTO_PATH = "photo_path";
	/**URI的地址**/
	private Uri photoUri;

	/**
	 * Request codes passed to startActivityForResult. doPhoto uses them to tell a camera result
	 * from a gallery result.
	 */
	public static final int SELECT_PIC_BY_TACK_PHOTO = 1;
	public static final int SELECT_PIC_BY_PICK_PHOTO = 2;
	private static final String TAG = "SelectPicActivity";
	private Intent lastIntent;
	/**
	 * userList is rebuilt by getData from the server's "list" array. The handler reads its first
	 * entry.
	 */
	private ArrayList<Map<String, Object>> list,userList;
	/**
	 * Runs every network request off the main thread. Once shutdown has been called, by onDestroy
	 * or by a back press on a progress dialog, no new task can be submitted.
	 */
	private ExecutorService fixedThreadPool;
	/**
	 * statusMap is recreated by each save request before it runs and read by that request's
	 * handler after the message arrives. userMap holds the profile fields parsed by getData.
	 */
	private HashMap<String, Object> statusMap,userMap;
	/**
	 * No-network view. getData's failure branch shows it in place of the scroll view, and the
	 * retry button hides it again.
	 */
	private View mNoNet;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView must run before initview, because initview looks up every view by id.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_acountinfo);
		MyApplication.getInstance().setTop(getApplicationContext());
		AppManager.getAppManager().addActivity(this);
		// Eight worker threads, created before any view can start a request.
		fixedThreadPool = Executors.newFixedThreadPool(8);
		getIntent();
		sigen = Constant.sigen;
		initview();
		pickdate = (RelativeLayout)findViewById(R.id.pickdate);
		showdate = (TextView) findViewById(R.id.showdate);
		pickdate.setClickable(true);
		pickdate.setFocusable(true);
		// Opens a date picker preset to dateAndTime's current year, month and day. Confirming a
		// date goes to dateSetListener and then to upDateDate.
		pickdate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
						DatePickerDialog dateDlg = new DatePickerDialog(AccountInfoActivity.this,
								dateSetListener , dateAndTime.get(Calendar.YEAR),
								dateAndTime.get(Calendar.MONTH),
								dateAndTime.get(Calendar.DAY_OF_MONTH));
						dateDlg.show();
					}
				});	
		

	}
	

	/**
	 * Formats the chosen birthday as a four-digit year, then a two-digit month and day, joined by
	 * hyphens. This text is what updateBirthday sends to the server.
	 */
	DateFormat fmtDate = new SimpleDateFormat("yyyy-MM-dd");
	/** 设置日历 */
	Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
	
	DatePickerDialog.OnDateSetListener dateSetListener = 
			new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
                          int dayOfMonth) {
				// DatePicker months are zero-based, like Calendar.MONTH, so monthOfYear is stored
				// unchanged.
				dateAndTime.set(Calendar.YEAR, year);
				dateAndTime.set(Calendar.MONTH, monthOfYear);
				dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				upDateDate();
				} 
			};
			
	/**
	 * Sets the hour and minute on the same calendar. fmtDate prints only the date, so these fields
	 * never reach the server.
	 */
	TimePickerDialog.OnTimeSetListener timeSetListener =	
			new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay,int minute) {
							dateAndTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
							dateAndTime.set(Calendar.MINUTE, minute);
			}
			};

			
	private void upDateDate() {
		// The text must be set before updateBirthday runs, because its worker reads the birthday
		// from showdate rather than from dateAndTime.
		showdate.setText(fmtDate.format(dateAndTime.getTime()));
		updateBirthday();
		dialog.dismiss();
	}
	//头像上传
		private void uploadAvatar() {
			// The Handler is created on the main thread, so handleMessage runs there and may touch
			// views. Unlike the other save requests, no progress dialog is shown.
			final Handler handler = new Handler() {  
		        public void handleMessage(Message msg) { 
		        	String status=(String)msg.obj;
			   		 // A parsed reply whose status is not "10000" falls through to the same
			   		 // failure toast as a network error.
			   		 if("ok".equals(status)&&"10000".equals(statusMap.get("status"))){
			   			Toast.makeText(AccountInfoActivity.this.getApplicationContext(),
					  					  "头像上传成功", Toast.LENGTH_LONG).show();
			   			userIc.setImageBitmap(bitmap);
			   			Constant.userIc=bitmap;
			   		}else{
						Toast.makeText(AccountInfoActivity.this.getApplicationContext(),
		  					  "连接服务器失败", Toast.LENGTH_LONG).show();
					}
		        }
			};
			fixedThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					 Log.i("可兑换商品", "请求千");
					 // Recreated for every request, so this handler never sees a status left over
					 // from an earlier save.
					 statusMap = new HashMap<String, Object>();
					 try {
						 // The file upload runs first so that Constant.userIcAddr holds the new
						 // address before it is sent as "portrait"; a failed upload reports "no".
						 if (picPath != null && !toUploadFile(picPath)) {
							 throw new IOException("头像上传失败");
						 }
						 // Type "1" is the avatar update; "portrait" carries the address set by
						 // toUploadFile.
						 String json = Net.getJson(Constant.newsaveUserDetail_url, "sigen",
								 Constant.sigen, "type", "1","portrait",Constant.userIcAddr);
						 // Drops the first and last character of the reply before parsing. A reply
						 // of zero or one character makes substring throw, which is caught below
						 // and reported as "no".
						 json=json.substring(1, json.length()-1);
						 JSONObject jsonObject = new JSONObject(json);
						 statusMap.put("status", jsonObject.getString("status"));
						 Message msg=new Message();
						 // "ok" here means the reply parsed; the handler also needs status 10000.
						 msg.obj="ok";
						 handler.sendMessage(msg);
					 } catch (Exception e) {
						 e.printStackTrace();
						 Message msg=new Message();
						 msg.obj="no";
						 handler.sendMessage(msg);
					 }
				}
			});
		}


	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// shutdown refuses new tasks but lets queued and running tasks finish, so their handler
		// messages may still arrive.
		fixedThreadPool.shutdown();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// An empty sigen means no user is signed in. The default picture is shown and nothing
			// is fetched.
			if(!"".equals(Constant.sigen)){
				userIc.setImageBitmap(Constant.userIc);
				if(mNoNet.getVisibility()==View.VISIBLE){
					mNoNet.setVisibility(View.GONE);
				}getData();
			}else{
				userIc.setImageResource(R.drawable.userheard);
			}
		} catch (OutOfMemoryError e) {
		}
	}
	private void initview() {
		// Each row registers this activity as its click listener, and onClick tells the rows apart
		// by their view ids.
		relativeLayout10 = (RelativeLayout) findViewById(R.id.relativeLayout10);
		relativeLayout10.setOnClickListener(this);
		emailEt = (TextView)findViewById(R.id.emailEt);
		qqEt = (TextView)findViewById(R.id.qqEt);
		phoneEt = (TextView)findViewById(R.id.phoneEt);
		address = (TextView)findViewById(R.id.address);
		username = (TextView) findViewById(R.id.username);
		// The cached name and avatar appear at once, before any network reply.
		username.setText(Constant.username);
		sex = (TextView)findViewById(R.id.sex);
		userIc = (CircleImageView)findViewById(R.id.userIc);
		userIc.setOnClickListener(this);
		userIc.setImageBitmap(Constant.userIc);
		back = (Button)findViewById(R.id.back);
		findViewById(R.id.backrl).setOnClickListener(this);
		back.setOnClickListener(this);
		relativeLayout2 = (RelativeLayout) findViewById(R.id.relativeLayout2);
		relativeLayout2.setOnClickListener(this);
		relativeLayout3 = (RelativeLayout) findViewById(R.id.relativeLayout3);
		relativeLayout3.setOnClickListener(this);
		relativeLayout4 = (RelativeLayout) findViewById(R.id.relativeLayout4);
		relativeLayout4.setOnClickListener(this);
		relativeLayout7 = (RelativeLayout) findViewById(R.id.relativeLayout7);
		relativeLayout7.setOnClickListener(this);
		relativeLayout8 = (RelativeLayout) findViewById(R.id.relativeLayout8);
		relativeLayout8.setOnClickListener(this);
		info_email = (RelativeLayout) findViewById(R.id.info_mail);
		info_email.setOnClickListener(this);
		mScrollView = (ScrollView)findViewById(R.id.scrollview);
		mNoNet = findViewById(R.id.nonet);
		findViewById(R.id.load_again).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//检查网络状态
				 if(MyApplication.getInstance().checkNetworkState()){
					 getData();
					 mNoNet.setVisibility(View.GONE);
				 }
			}
		});
	}
	//验证邮箱是否有效  
    public boolean isEmail(String email){  
        String str="^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";  
        Pattern pattern;  
        pattern=Pattern.compile(str);  
        Matcher m=pattern.matcher(email);  
        return m.matches();  
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both the back button and the row around it close the activity.
		case R.id.backrl:
		case R.id.back:
			AppManager.getAppManager().finishActivity();
			break;
		case R.id.relativeLayout2:
			//上传头像
			dialog1 = new Dialog(this, R.style.dialog1);
			inflater = LayoutInflater.from(this);
			final View selectPic = inflater.inflate(R.layout.select_pic_layout1, null);
			View takePhotoV = selectPic.findViewById(R.id.btn_take_photo);
			View pickPhotoV = selectPic.findViewById(R.id.btn_pick_photo);
			View photoCancelV = selectPic.findViewById(R.id.btn_cancel);
			dialog1.setContentView(selectPic);
			dialog1.show();
			
			WindowManager windowManager = getWindowManager();    
			Display display = windowManager.getDefaultDisplay();    
			WindowManager.LayoutParams lp = dialog1.getWindow().getAttributes();   
			// Stretches the dialog to the full display width in pixels.
			int width = display.getWidth();  
			lp.width = width;      
			dialog1.getWindow().setAttributes(lp);
			
			takePhotoV.setOnClickListener( new OnClickListener(){

				@Override
				public void onClick(View v){
					// The photo comes back later through onActivityResult; dismissing the chooser
					// here does not cancel it.
					takePhoto();
					if(dialog1!=null){
						dialog1.dismiss();
					}
				}
				
			});
			pickPhotoV.setOnClickListener( new OnClickListener(){

				@Override
				public void onClick(View v){
					pickPhoto();
					if(dialog1!=null){
						dialog1.dismiss();
					}
				}
				
			});
			photoCancelV.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(dialog1!=null){
						dialog1.dismiss();
					}
				}
			});
			break;
		case R.id.relativeLayout3://用户名不可修改
			// A duration of 1 is the value of Toast.LENGTH_LONG.
			Toast.makeText(getApplicationContext(), "用户名不可修改", 1).show();
			break;
		case R.id.relativeLayout4:
			dialog1 = new Dialog(this, R.style.dialog1);
			inflater = LayoutInflater.from(this);
			final View sexView = inflater.inflate(R.layout.activity_changesex, null);
			View man = sexView.findViewById(R.id.man);
			View girl = sexView.findViewById(R.id.girl);
			View cancel = sexView.findViewById(R.id.cancel);
			View secret=sexView.findViewById(R.id.secret);
			dialog1.setContentView(sexView);
			
			dialog1.show();
			
			WindowManager windowManager1 = getWindowManager();    
			Display display1 = windowManager1.getDefaultDisplay();    
			WindowManager.LayoutParams lp1 = dialog1.getWindow().getAttributes();     
			int width1 = display1.getWidth();  
			lp1.width = width1;      
			dialog1.getWindow().setAttributes(lp1);
			
			man.setOnClickListener( new OnClickListener(){

				@Override
				public void onClick(View v){
					if(dialog1!=null){
						// The three choices are sent as flags "1", "0" and "2", the same codes
						// getData maps back to these labels.
						updateSex("男");
						dialog1.dismiss();
					}
				}
				
			});
			girl.setOnClickListener( new OnClickListener(){

				@Override
				public void onClick(View v){
					if(dialog1!=null){
						// Female has its own method because updateSex sends "2" for every label
						// other than "男".
						updateSexFemale();
						dialog1.dismiss();
					}
				}
				
			});
			secret.setOnClickListener( new OnClickListener(){

				@Override
				public void onClick(View v){
					if(dialog1!=null){
						updateSex("保密");
						dialog1.dismiss();
					}
				}
				
			});
			cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(dialog1!=null){
						dialog1.dismiss();
					}
				}
			});
			break;
		case R.id.info_mail://打开修改邮箱
			// The email, qq and phone rows each open their own editing screen. Their changes
			// appear here because onResume fetches the profile again.
			Intent email = new Intent();
			email.setClass(AccountInfoActivity.this, ChangeEmail.class);
			startActivity(email);
			break;
		case R.id.relativeLayout7:
			Intent intent5  = new Intent();
			intent5.setClass(AccountInfoActivity.this, ChangeQQ.class);
			startActivity(intent5);
			
			break;
		case R.id.relativeLayout8:
			Intent intent6 = new Intent();
			intent6.setClass(AccountInfoActivity.this, ChangePhoneNum.class);
			startActivity(intent6);
			break;
		case R.id.relativeLayout10://进入个人简介
			Intent profile=new Intent(AccountInfoActivity.this,ProfileActivity.class);
			// Passes the session value, and an empty "x" extra, to the profile screen.
			profile.putExtra("sigen", sigen);
			profile.putExtra("x", "");
			startActivity(profile);
			break;
		default:
			break;
		}
	}
	/**
	 * Sends "1" for "男" and "2" for any other label, then shows the given label once the server
	 * confirms. The same label goes to the server and to the view, so the text stays in step with
	 * the flag.
	 */
	private void updateSex(final String changeSex){
		final Handler handler=new Handler(){  
	        public void handleMessage(Message msg) { 
	        	String status=(String)msg.obj;
		   		 // The dialog is dismissed on both branches; only failure adds a toast.
		   		 if("ok".equals(status)&&"10000".equals(statusMap.get("status"))){
		   			sex.setText(changeSex);
		   			dialog.dismiss();
		   		}else{
		   			dialog.dismiss();
					Toast.makeText(AccountInfoActivity.this.getApplicationContext(),
	  					  "连接服务器失败", Toast.LENGTH_LONG).show();
				}
	        }
		};dialog=new AqProgressDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new OnKeyListener() {  
		    @Override  
		    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {  
		        // On the first back press, not on key repeats, the pool is shut down and the whole
		        // activity is closed, not just the request. Returning false passes the key event
		        // on.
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
					 String sexFlag;
					 if("男".equals(changeSex)){
						 sexFlag="1";
					 }else{
						 sexFlag="2";
					 }
					 statusMap = new HashMap<String, Object>();
					 try {
						 String json = Net.getJson(Constant.newsaveUserDetail_url, "sigen", 
								 Constant.sigen, "type", "2","sex",sexFlag);
						 json=json.substring(1, json.length()-1);
						 Log.i("改性别", json);
						 JSONObject jsonObject = new JSONObject(json);
						 statusMap.put("status", jsonObject.getString("status"));
						 Message msg=new Message();
						 msg.obj="ok";
						 handler.sendMessage(msg);
					 } catch (Exception e) {
						 e.printStackTrace();
						 Message msg=new Message();
						 msg.obj="no";
						 handler.sendMessage(msg);
					 }
			}
		});
	}
	/**
	 * Same steps as updateSex, with the flag fixed at "0" and "女" shown on success.
	 */
	private void updateSexFemale() {
		final Handler handler=new Handler(){  
	        public void handleMessage(Message msg) { 
	        	String status=(String)msg.obj;
		   		 if("ok".equals(status)&&"10000".equals(statusMap.get("status"))){
		   			sex.setText("女");
		   			dialog.dismiss();
		   		}else{
		   			dialog.dismiss();
					Toast.makeText(AccountInfoActivity.this.getApplicationContext(),
	  					  "连接服务器失败", Toast.LENGTH_LONG).show();
				}
	        }
		};dialog=new AqProgressDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new OnKeyListener() {  
		    @Override  
		    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {  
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
					 String sexFlag = "0";
					 statusMap = new HashMap<String, Object>();
					 try {
						 String json = Net.getJson(Constant.newsaveUserDetail_url, "sigen", 
								 Constant.sigen, "type", "2","sex",sexFlag);
						 json=json.substring(1, json.length()-1);
						 JSONObject jsonObject = new JSONObject(json);
						 statusMap.put("status", jsonObject.getString("status"));
						 Message msg=new Message();
						 msg.obj="ok";
						 handler.sendMessage(msg);
					 } catch (Exception e) {
						 e.printStackTrace();
						 Message msg=new Message();
						 msg.obj="no";
						 handler.sendMessage(msg);
					 }
			}
		});
		
	}
	/**
	 * Saves the birthday as type "3". On success only the dialog is dismissed, because upDateDate
	 * has already set the text. After a failure the field still shows the picked date.
	 */
	private void updateBirthday() {
		final Handler handler=new Handler(){  
	        public void handleMessage(Message msg) { 
	        	String status=(String)msg.obj;
		   		 if("ok".equals(status)&&"10000".equals(statusMap.get("status"))){
		   			dialog.dismiss();
		   		}else{
		   			dialog.dismiss();
					Toast.makeText(AccountInfoActivity.this.getApplicationContext(),
	  					  "连接服务器失败", Toast.LENGTH_LONG).show();
				}
	        }
		};dialog=new AqProgressDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new OnKeyListener() {  
		    @Override  
		    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {  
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
					 Log.i("可兑换商品", "请求千");
					 statusMap = new HashMap<String, Object>();
					 // Reads the birthday from the view text, so the value sent is exactly what
					 // upDateDate displayed.
					 String birthday = showdate.getText().toString();
					 try {
						 String json = Net.getJson(Constant.newsaveUserDetail_url, "sigen",
								 Constant.sigen, "type", "3","birthday",birthday);
						 json=json.substring(1, json.length()-1);
						 JSONObject jsonObject = new JSONObject(json);
						 statusMap.put("status", jsonObject.getString("status"));
						 Message msg=new Message();
						 msg.obj="ok";
						 handler.sendMessage(msg);
					 } catch (Exception e) {
						 e.printStackTrace();
						 Message msg=new Message();
						 msg.obj="no";
						 handler.sendMessage(msg);
					 }
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled camera or gallery result is ignored, and the old avatar stays.
		if (resultCode == RESULT_OK) {
			doPhoto(requestCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Called on a pool thread from uploadAvatar, since send blocks until the reply arrives. Sends
	 * the file as multipart field "img" with Constant.key as text field "key". Any exception, from
	 * a missing file to a short reply, ends up returning false.
	 */
	private boolean toUploadFile(String uploadFile) {
			try {
				HttpPostUtil uploader = new HttpPostUtil(Constant.updateimage);
				uploader.setOnUploadProcessListener(this);
				uploader.addFileParameter("img", new File(uploadFile));
				uploader.addTextParameter("key", Constant.key);
				byte[] result = uploader.send();
				String result1 = new String(result);
				// A reply whose first "#"-separated field is "0" counts as success. The first 27
				// characters are dropped and the rest becomes the avatar address, so a
				// 40-character reply keeps its last 13. Any other reply leaves Constant.userIcAddr
				// unchanged and answers false.
				if(result1.split("#")[0].equals("0")){
					result1 = result1.substring(27, result1.length());
					Constant.userIcAddr=result1;
					Log.i("result..",result1);
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				}
			return false;
			}
		
	//图片保存路径
		public static void saveBitmapToFile(Bitmap bitmap,String _file) {
			BufferedOutputStream os = null;
			try {
				File file = new File(_file);
				int end = _file.lastIndexOf(File.separator);
				String _filePath = _file.substring(0, end);
				File filePath = new File(_filePath);
				if(!filePath.exists()) {
					filePath.mkdirs();
				}
				file.createNewFile(); os = new BufferedOutputStream(new FileOutputStream(file));
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
			} catch (IOException e) {
				e.printStackTrace();
				} finally {
					if (os != null) { 
						try {
							os.close();
						} catch (IOException e) {									
						}
					}
				}
			}
		//旋转图片 
		public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
			// 旋转图片 动作
			Matrix matrix = new Matrix();;
			matrix.postRotate(angle);
			// 创建新的图片
			Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.
					getHeight(), matrix, true);
			return resizedBitmap;
		}
		
		//照片缩放
		private Bitmap zoom(String imagepath){
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;//不加载bitmap到内存中  
			// With inJustDecodeBounds set, only the image size is read into opts and no pixels are
			// loaded.
			BitmapFactory.decodeFile(imagepath,opts);
			opts.inJustDecodeBounds = false;
			// Aims for a height of about 200 pixels. A 4000-pixel-high image gives 20, which the
			// decoder rounds down to a power of two, 16, giving a height of 250. Heights under
			// 200, or -1 when the file cannot be read, give 0, which is raised to 1.
			int sampleSize=(int)(opts.outHeight/(float)200); 
			if(sampleSize<=0){
				sampleSize=1;    
			}
			opts.inSampleSize = sampleSize;
			return BitmapFactory.decodeFile(imagepath,opts);
		}
		
		//读取图片角度
		public static int readPictureDegree(String path) {
			int degree = 0;
			try {
				ExifInterface exifInterface = new ExifInterface(path);
				int orientation = exifInterface.
				getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL); 
				switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90; break;
				case ExifInterface.ORIENTATION_ROTATE_180: 
					degree = 180; break;
				case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270; break;
				}
			} catch (IOException e) {
			e.printStackTrace();
			}
			return degree;
		}
	@Override
	public void onUploadDone(int responseCode, String message) {
	}
	@Override
	public void onUploadProcess(int uploadSize) {
	}
	@Override
	public void initUpload(int fileSize) {
		}		
 	 private void getData(){
 		 // A new list is made for each fetch, so repeated resumes do not pile up entries.
 		 userList=new ArrayList<Map<String, Object>>();
 		 final Handler handler=new Handler(){  
 	        public void handleMessage(Message msg) { 
 	        	String status=(String)msg.obj;
 		   		 // Sex codes "1", "0" and "2" map to 男, 女 and 保密; any other value leaves the text
 		   		 // unchanged.
 		   		 if("ok".equals(status)){
 		   			mScrollView.setVisibility(View.VISIBLE);
 		   			if("1".equals(userMap.get("sex"))){
 		   				sex.setText("男");
 		   			}else if("0".equals(userMap.get("sex"))){
 		   				sex.setText("女");
 		   			}else if("2".equals(userMap.get("sex"))){
 		   				sex.setText("保密");
 		   			}if(userList.get(0).get("phone").equals(null)||userList.get(0).get("phone").equals("null")||
 		   				userList.get(0).get("phone").equals("")){
 		   				phoneEt.setText("");
 		   			}else{
 		   				phoneEt.setText(userList.get(0).get("phone")+"");//手机
 		   			}
		   			if(userList.get(0).get("qq").equals(null)||
		   					userList.get(0).get("qq").equals("")||
		   					userList.get(0).get("qq").equals("null")){
		   				qqEt.setText("");
		   			}else{
		   				qqEt.setText(userList.get(0).get("qq")+"");//QQ
		   			}
		   			if(userList.get(0).get("email").equals(null)||
		   				userList.get(0).get("email").equals("")||
		   				userList.get(0).get("email").equals("null")){
		   				emailEt.setText("");
		   			}else{
		   				emailEt.setText(userList.get(0).get("email")+"");//邮箱
		   			}
		   			showdate.setText(userList.get(0).get("birthday")+"");
		   			dialog.dismiss();
		   		}else if("no".equals(status)){
		   			mScrollView.setVisibility(View.GONE);
		   			mNoNet.setVisibility(View.VISIBLE);
					dialog.dismiss();
				}
	        }
		};
		dialog=new AqProgressDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new OnKeyListener() {  
		    @Override  
		    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {  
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
 					 // One map is made before the loop and added once per array element. Every
 					 // entry in userList is therefore the same object, holding the last element's
 					 // values, and userMap.get("sex") reads that same data.
 					 userMap=new HashMap<String, Object>();
 					 try {
 						 String json = Net.getJson(Constant.newqueryUserDetail_url,"sigen",sigen);
 						 json=json.substring(1, json.length()-1);
 						 Log.i("个人信息", json);
 						 JSONObject jsonObject = new JSONObject(json);
 						 JSONArray array =jsonObject.getJSONArray("list");
 						 for (int i = 0; i < array.length(); i++) {
	 						 JSONObject object = (JSONObject) array.opt(i);
	 						 // getString throws when a key is missing. This drops the whole fetch
	 						 // into the catch, which reports "no".
	 						 userMap.put("id",object.getString("id"));
	 						 userMap.put("username",object.getString("username"));
	 						 userMap.put("sex",object.getString("sex"));
	 						 userMap.put("phone",object.getString("phone"));
	 						 userMap.put("birthday",object.getString("birthday"));
	 						 userMap.put("province",object.getString("province"));
	 						 userMap.put("city",object.getString("city"));
	 						 userMap.put("county",object.getString("county"));
	 						 userMap.put("email",object.getString("email"));
	 						 userMap.put("qq",object.getString("qq"));
	 						 userMap.put("location", object.getString("location"));
	 						 userMap.put("address", object.getString("address"));
	 						 userMap.put("receipt_username", object.getString("receipt_username"));
	 						 userMap.put("receipt_phone", object.getString("receipt_phone"));
	 						 userList.add(userMap);
 						 }
 						Message msg=new Message();
 						msg.obj="ok";
 						handler.sendMessage(msg);
 					 }catch (NoNetException e) {
 						e.printStackTrace();
             		   	// A missing network waits 800 ms before reporting failure, keeping the
             		   	// progress dialog up for a moment. Other errors report at once.
             		   	SystemClock.sleep(800);
             		   	Message msg=new Message();
 						msg.obj="no";
 						handler.sendMessage(msg);
             		 } 
 					 	catch (Exception e) {
 						 e.printStackTrace();
 						Message msg=new Message();
 						msg.obj="no";
 						handler.sendMessage(msg);
 					 }
 			}
 		});
 	 }
 /**拍照功能**/

	private void takePhoto() {
		// The camera writes into a new, empty MediaStore image row. photoUri keeps that row's Uri
		// because the result intent need not carry one, and doPhoto reads it for camera results.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			ContentValues values = new ContentValues();
			photoUri = this.getContentResolver().insert(MediaStore.Images.Media.
					EXTERNAL_CONTENT_URI, values); 
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);startActivityForResult(intent,SELECT_PIC_BY_TACK_PHOTO);
		} else {
			Toast.makeText(getApplicationContext(), "内存卡不存在", Toast.LENGTH_LONG).show();
		}
	}
	/**选择图片功能**/
	private void pickPhoto() {
		// Lets any app that serves images return a content Uri through data.getData().
		Intent intent = new Intent();
		/**文件格式**/
		intent.setType("image/*");
		/**选择操作**/
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent,SELECT_PIC_BY_PICK_PHOTO);
	}
	
	/**
	 * For gallery results, photoUri comes from the returned intent. For camera results, it stays
	 * as the Uri set in takePhoto, and data is not checked.
	 */
	private void doPhoto(int requestCode, Intent data) {
		if (requestCode == SELECT_PIC_BY_PICK_PHOTO) {// 从相册取图片
			if (data == null) {
				Toast.makeText(getApplicationContext(), "选择图片文件出错", Toast.LENGTH_LONG).show();
				return;
				}
				photoUri = data.getData();
				if (photoUri == null) {
					Toast.makeText(getApplicationContext(), "选择图片文件出错", Toast.LENGTH_LONG).show();
					return;
				}
			}
			
		// The DATA column gives the file system path, which the EXIF reader, the decoder and the
		// uploader all need. A provider without that column, or an empty row set, gives no path.
		String[] pojo = {MediaStore.Images.Media.DATA};
		
		ContentResolver cr = getContentResolver();
		Cursor cursor = cr.query(photoUri, pojo, null, null, null);
		photoPath = null;
		if (cursor != null) {
			int columnIndex = cursor.getColumnIndex(pojo[0]);
			if (columnIndex >= 0 && cursor.moveToFirst()) {
				photoPath = cursor.getString(columnIndex);
			}
			cursor.close();
			}
		
		Log.i(TAG, "imagePath = " + photoPath);
		// Only .png, .PNG, .jpg and .JPG paths are accepted, so, for example, a ".jpeg" file gets
		// the "wrong file" toast.
		if (photoPath != null && (photoPath.endsWith(".png") || photoPath.endsWith(".PNG")
				|| photoPath.endsWith(".jpg") || photoPath.endsWith(".JPG"))) {
			picPath = photoPath;
			Log.i("sdfsdfdsf",picPath);
			// The EXIF angle is read from the original file before decoding, and the rotation is
			// applied to the downsampled bitmap, so only the small image is turned.
			int degree = readPictureDegree(picPath);//角度
			Bitmap bm = zoom(picPath);
			bitmap = rotaingImageView(degree, bm);
			// The scaled and rotated bitmap is saved to a copy in the cache before upload, because
			// toUploadFile sends the file at picPath, not the bitmap in memory; the chosen photo
			// stays as it is.
			picPath = new File(getCacheDir(), "avatar.png").getPath();
			saveBitmapToFile(bitmap, picPath);
			if (picPath != null) {
				uploadAvatar();
			} else {
				Toast.makeText(getApplicationContext(), "上传的文件路径出错", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), "选择图片文件不正确", Toast.LENGTH_LONG).show();
				}
			}
			
}
