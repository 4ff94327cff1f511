/*
 * Shows the result screen after a successful transaction and fills its detail rows from a result
 * string array. The user can finish, sign or photograph, and the pay result goes back through
 * mainActivity.sendPayResult. The add-sign button either opens a capture activity or, when signing
 * is off, submits directly. The signature activity calls back isShowImage, which swaps in the
 * re-sign button and the upload text. doNetUpdateUserSign posts its outcome to a main-looper
 * handler, which closes the progress dialog and then reports or alerts. The type field, set to 1
 * or 4 before submission, is the code the handler reports.
 */
package com.prilalix.qdpayplugin.ui.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextPaint;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilalix.net.QDNet;
import com.prilalix.net.QDNetRequestListener;
import com.prilalix.net.QDNetResponse;
import com.prilalix.qdpayplugin.QDPayPluginActivity;
import com.prilalix.qdpayplugin.QDPayPluginApp;
import com.prilalix.qdpayplugin.net.newnet.CustomerHttpClient;
import com.prilalix.qdpayplugin.net.newnet.Property;
import com.prilalix.qdpayplugin.net.usersign.QDUsersignBean;
import com.prilalix.qdpayplugin.net.usersign.QDUsersignRequest;
import com.prilalix.qdpayplugin.sign.QDSignatureActivity;
import com.prilalix.qdpayplugin.sign.SignActivity;
import com.prilalix.qdpayplugin.sign.SignRequest;
import com.prilalix.qdpayplugin.tools.Constants;
import com.prilalix.qdpayplugin.tools.UploadUtil;
import com.prilalix.qdpayplugin.tools.r.QDPAYR;
import com.prilalix.qdpayplugin.ui.QDAutoCompleteTextView;
import com.prilalix.qdpayplugin.ui.QDNarViewController;
import com.prilalix.qdpayplugin.ui.QDTransactionTextView;
import com.prilalix.qdpayplugin.ui.QDView;
import com.prilalix.qdpayplugin.ui.listener.QDOnclickListener;
import com.prilalix.qdpayplugin.view.camera.ImproveLineView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QDTransactionSuccessView extends QDView implements
		SignActivity.ShowSignImageListener {
	/**
	 * Message code the handler treats as a finished submission; any other what value is shown as
	 * an alert with msg.obj as its text.
	 */
	private static final int COMPLETE = 10001;
	public static Button btn_addSign;
	private TextView textView;
	private Button btn_re_sign;
	private View view;
	private static String TAG = "System.out";
	/**
	 * Stays -99 until a submission path sets it to 1 or 4; the handler passes it to sendPayResult
	 * as the result type.
	 */
	private int type = -99;
	TaskUserSign taskUserSign;
	/**
	 * Holds the signature image shown by isShowImage; the handler recycles it and sets it to null
	 * after clearing the image view.
	 */
	private Bitmap bufferBitmap;
	private RelativeLayout relativeLayout_all; // 创建 整个 父 布局
	private ImageView imageView;

	/**
	 * Result strings from the constructor. Entries 0 to 5 fill the detail rows, and entry 6 goes
	 * into every sendPayResult call, so the array needs at least seven entries.
	 */
	String[] resultGroup = null;
	/**
	 * 服务器返回的结果
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each message closes the progress dialog first, whether it reports success or an
			// error.
			closeProgressDialog();
			switch (msg.what) {
			case 10001:
				// The image view lets go of the bitmap before it is recycled, so it never draws a
				// recycled bitmap.
				imageView.setImageBitmap(null);
				if (bufferBitmap != null && !bufferBitmap.isRecycled()) {
					bufferBitmap.recycle();
					bufferBitmap = null;
				}
				mainActivity.sendPayResult(type, "成功", resultGroup[6], qdApp().appOrderid);
				break;
			default:
				// Any other code, such as -99 from a failed response, shows the server description
				// as an alert.
				alert((String) msg.obj, null);
			}
		}
	};

	public QDTransactionSuccessView(QDPayPluginActivity mainActivity,
			QDNarViewController narViewController,String[] result) {
		super(mainActivity, narViewController);
		this.resultGroup = result;
		view = LayoutInflater.from(mainActivity).inflate(
				QDPAYR.layout.getId(packageName, "payplugin_transaction_success"), null);
		TextView detail_1 = (TextView) view.findViewById(QDPAYR.id.getId(packageName, "list_item_value1"));
		TextView detail_2 = (TextView) view.findViewById(QDPAYR.id.getId(packageName, "list_item_value2"));
		TextView detail_3 = (TextView) view.findViewById(QDPAYR.id.getId(packageName, "list_item_value3"));
		TextView detail_4 = (TextView) view.findViewById(QDPAYR.id.getId(packageName, "list_item_value4"));
		TextView detail_5 = (TextView) view.findViewById(QDPAYR.id.getId(packageName, "list_item_value5"));
		TextView detail_6 = (TextView) view.findViewById(QDPAYR.id.getId(packageName, "list_item_value6"));

		TextView noteTextView = (TextView) view.findViewById(QDPAYR.id.getId(packageName, "payplugin_transation_success_textview2"));
		TextPaint tp = noteTextView.getPaint();
		tp.setFakeBoldText(true);
		
		RelativeLayout layout_1  = (RelativeLayout) view.findViewById(QDPAYR.id.getId(packageName, "payplugin_transation_success_relativeLayout00"));
		RelativeLayout layout_2  = (RelativeLayout) view.findViewById(QDPAYR.id.getId(packageName, "payplugin_transation_success_relativeLayout10"));
		RelativeLayout layout_3  = (RelativeLayout) view.findViewById(QDPAYR.id.getId(packageName, "payplugin_transation_success_relativeLayout11"));
		RelativeLayout layout_4  = (RelativeLayout) view.findViewById(QDPAYR.id.getId(packageName, "payplugin_transation_success_relativeLayout12"));
		RelativeLayout layout_5  = (RelativeLayout) view.findViewById(QDPAYR.id.getId(packageName, "payplugin_transation_success_relativeLayout13"));
		RelativeLayout layout_6  = (RelativeLayout) view.findViewById(QDPAYR.id.getId(packageName, "payplugin_transation_success_relativeLayout14"));
		RelativeLayout layout_7  = (RelativeLayout) view.findViewById(QDPAYR.id.getId(packageName, "payplugin_transation_success_relativeLayout15"));
		RelativeLayout layout_extra = (RelativeLayout) view.findViewById(QDPAYR.id.getId(packageName, "payplugin_transation_success_relativeLayout20"));
		RelativeLayout layout_sign  = (RelativeLayout) view.findViewById(QDPAYR.id.getId(packageName, "payplugin_transation_success_relativeLayout17"));
		RelativeLayout[] relative = { layout_1,layout_2,layout_3,layout_4,layout_5,layout_6,layout_7,layout_extra};
		TextView[] detail = { detail_1, detail_2, detail_3, detail_4,
				detail_5, detail_6 };

		// Only the first six entries are checked, so layout_7 and layout_extra are never hidden
		// here, and a null entry throws. A value of "-99" hides row i with visibility 8,
		// View.GONE; for example, result[2] = "-99" hides layout_3 and leaves detail_3 empty.
		for (int i = 0; i < detail.length; i++) {

			if (result[i].equalsIgnoreCase("-99")) {
				relative[i].setVisibility(8);
			} else {
				detail[i].setText(result[i]);
			}
		}

		relativeLayout_all = (RelativeLayout) view.findViewById(QDPAYR.id.getId(packageName,
				"payplugin_transation_success_relativeLayout1"));
		textView = (TextView) view.findViewById(QDPAYR.id.getId(packageName, "payplugin_transation_success_textView_2"));
		imageView = (ImageView) view.findViewById(QDPAYR.id.getId(packageName, "payplugin_transaction_imagetext_imageView1"));
		btn_addSign = (Button) view.findViewById(QDPAYR.id.getId(packageName, "payplugin_transaction_success_button2"));
		btn_re_sign = (Button) view.findViewById(QDPAYR.id.getId(packageName, "payplugin_transaction_success_button3"));
		// The photo page (ImproveLineView type 6) words this page's button and title when it closes.
		QDAutoCompleteTextView.btn1 = btn_addSign;
		QDTransactionTextView.textview1 = noteTextView;
		textView.setVisibility(View.GONE);

		// 设置是否显示 签名
		if (!QDPayPluginApp.app.isShowUserSign()) {
			layout_sign.setVisibility(View.INVISIBLE); 
			btn_addSign.setText("完成");
		}
		
		// This runs after the sign-visibility check and overrides its text, so the photo label
		// is used only when signing is shown and Constants.isCamera asks for it.
		if(QDPayPluginApp.app.isShowUserSign() && Constants.isCamera == -21) {
			btn_addSign.setText("立即拍照");
		}else {
		    btn_addSign.setText("完成");
		}

		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog, when configured, is shown instead of starting the upload.
				if (qdApp().getClientConsumeBean().isShowDialog()) {
					showDialog();
					return;
				}
				if(Constants.bussName.equals("订单号付款")){
					updataPhoto();
				}else{
					updataPhoto();
				}
			}
		});

		// The image, the re-sign button and the upload text stay hidden until isShowImage receives
		// a signature.
		imageView.setVisibility(View.GONE);
		btn_re_sign.setVisibility(View.GONE);
		btn_addSign.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (QDPayPluginApp.app.isShowUserSign()) {
					
					 // 如果等于-21 就拍照 ,否者签名
					if(Constants.isCamera == -21) {
						Intent intent = new Intent(mainActivity,ImproveLineView.class);
						intent.putExtra("type", 6);
						mainActivity.startActivity(intent);
					}else {
						// The listener is set before the activity starts, so the signature page
						// can hand its bitmap back to isShowImage.
						QDSignatureActivity.showSignImageListener = QDTransactionSuccessView.this;
						Intent intent = new Intent(mainActivity,QDSignatureActivity.class);					
						mainActivity.startActivity(intent);	
					}
					
				} else {
					if (qdApp().getClientConsumeBean().isShowDialog()) {
						showDialog();
					} else {
						// With signing off, doNetUpdateUserSign sends no request and posts
						// COMPLETE at once, so this path reports type 1 straight away.
						type = 1;
						btn_re_sign.setEnabled(false);
						doNetUpdateUserSign();
					}

				}
			}
		});
		btn_re_sign.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QDSignatureActivity.showSignImageListener = QDTransactionSuccessView.this;
				Intent intent = new Intent(mainActivity,QDSignatureActivity.class);
				mainActivity.startActivity(intent);
			}
		});
		RelativeLayout mParentLayout = (RelativeLayout) LayoutInflater.from(
				mainActivity).inflate(
				QDPAYR.layout.getId(packageName, "payplugin_transaction_details2"), null);
		mParentLayout.addView(view);
		setView(mParentLayout);
		view.setAnimation(AnimationUtils.loadAnimation(mainActivity,
				QDPAYR.anim.getId(packageName, "push_up_in")));
	}

	@Override
	public void onShow() {
		super.onShow();
		narViewController.getButtonR().setVisibility(View.INVISIBLE);
		narViewController.getButtonL().setVisibility(View.INVISIBLE);
		narViewController.getNavView().setText("交易结果");		
	}
	
	/**
	 * Uploading needs a captured signature; while finalSign is null the user is told to sign first
	 * and nothing is sent.
	 */
	public void updataPhoto() {
		if (QDPayPluginApp.app.finalSign == null) {
			alert("请先签名", null);
		} else {
			uploadSign();
		}
	}


	protected void doNetUpdateUserSign() {
		// When signing is off, success is posted straight to the handler with no network call and
		// no signature data.
		if (!QDPayPluginApp.app.isShowUserSign()) {
			Message msg = new Message();
			msg.what = COMPLETE;
			handler.sendMessage(msg);
		} else {

			JSONObject sign = new JSONObject();
			try {
				// finalSignData carries the converted finalSign. cleanedSignData carries every
				// loopArray entry, each an int array, as one JSON string; for example, entries
				// {1,2} and {3} become "[[1,2],[3]]".
				String finalSign = Constants.convertArray2String(qdApp().finalSign);
				sign.put("finalSignData", finalSign);
				JSONArray cleanedArray = new JSONArray();
				Object[] cleaned = qdApp().loopArray.getAll();
				for (int i = 0; i < cleaned.length; i++) {
					int[] tt = (int[]) cleaned[i];
					JSONArray ttArray = new JSONArray();
					for(int j=0;j<tt.length;j++){
						ttArray.put(tt[j]);
					}
					cleanedArray.put(ttArray);
				}
				sign.put("cleanedSignData", cleanedArray.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			JSONArray mArray = new JSONArray();
			mArray.put(new JSONArray());

			String usersignature = sign.toString();
			Constants.d(TAG, "sign::" + usersignature);
			String pbcclientgid = qdApp().getGuid();
			String appsign =qdApp().getAppSign();
			QDUsersignRequest request = new QDUsersignRequest(mainActivity,
					this, appsign, pbcclientgid, usersignature);
			QDNet net = QDNet.getInstance();
			// The dialog opened here is closed by the handler when the response message arrives.
			showProgressDialog();
			net.sendNetRequestAyn(request, new QDNetRequestListener() {

				@Override
				public void onResponse(QDNetResponse response) {
					QDUsersignBean bean = (QDUsersignBean) response.getbean();

					// The return code is parsed as an integer, so a non-numeric value throws here
					// before any message is posted.
					int code = Integer.parseInt(bean.getReturnCode());
					Message msg = new Message();
					msg.obj = bean.getDesc();

					// Code 1 posts COMPLETE; any other code posts -99 with the description in
					// msg.obj for the alert.
					switch (code) {
					case 1:// 成功
						msg.what = COMPLETE;
						handler.sendMessage(msg);
						break;
					default:
						msg.what = -99;
						handler.sendMessage(msg);
						break;
					}

				}
			});
		}
	}

	public void showDialog() {
		String msg = mainActivity.getResources().getString(
				QDPAYR.string.getId(packageName, "payplugin_transaction_description"));
		String yes = mainActivity.getResources()
				.getString(QDPAYR.string.getId(packageName, "yes"));
		String no = mainActivity.getResources()
				.getString(QDPAYR.string.getId(packageName, "no"));
		String cancel = mainActivity.getResources().getString(
				QDPAYR.string.getId(packageName, "cancel"));
		// The first choice submits with type 1 and the second with type 4, while the third gets no
		// listener. Both submitting choices disable the re-sign button before the request.
		showDialogVertical(mainActivity, msg, yes, no, cancel,
				new QDOnclickListener() {
					@Override
					public void onClick() {
						type = 1;
						btn_re_sign.setEnabled(false);
						doNetUpdateUserSign();
					}
				}, new QDOnclickListener() {
					@Override
					public void onClick() {
						type = 4;
						btn_re_sign.setEnabled(false);
						doNetUpdateUserSign();
					}
				}, null);
	}

	/**
	 * 签字成功返回页面
	 * 
	 * @param bitmap
	 */

	@Override
	public void isShowImage(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			// Kept in bufferBitmap so the handler can recycle it once the result is reported.
			bufferBitmap = Bitmap.createBitmap(bitmap);
			imageView.setImageBitmap(bufferBitmap);
			// 对屏幕进行分辨率适配
			imageView.setVisibility(View.VISIBLE);
			Display display = mainActivity.getWindowManager()
					.getDefaultDisplay();
			int screen_width = display.getWidth();
			imageView.getLayoutParams();
			// Screens 320 pixels wide or narrower get a fixed 160 by 140 image; wider screens keep
			// the size from the layout.
			if (screen_width <= 320) {
				ViewGroup.LayoutParams params = imageView.getLayoutParams();
				params.height = 140;
				params.width = 160;
				imageView.setLayoutParams(params);
			}
			// After signing, the add button gives way to the re-sign button and to the text view
			// whose click starts the upload.
			btn_addSign.setVisibility(View.GONE);
			btn_re_sign.setVisibility(View.VISIBLE);
			textView.setVisibility(View.VISIBLE);
			
			relativeLayout_all
					.setBackgroundResource(QDPAYR.drawable.getId(packageName, "sign_bg1"));
		}
	}

	 public void uploadSign() {
		 showProgressDialogAuto(mainActivity, "正在处理，请稍候"); UploadUtil
		 mUploadUtil =null;
		 // The file sent is image.png in the app's internal files directory.
		 String filePath = mainActivity.getFilesDir() + "/image.png";
		 mUploadUtil= new UploadUtil(mainActivity, filePath,
		 "https://pay-gateway.example/entry.php", "消费_签字");
		 mUploadUtil.setOnUploadProcessListener(new
		 UploadUtil.OnUploadProcessListener() {
		 	@Override
			 public void onUploadDone(int responseCode, String[] message) {
					// The listener closes the dialog opened at the start of this method before it
					// reports anything.
					if(progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
				  // A null message sends no result. Code 1 reports success and code 4 reports
				  // nothing. Any other code reports -1. Both reports send the amount and the order id.
				  if (message != null) { 
				  if (responseCode == 1) {
				  mainActivity .sendPayResult(1, "成功", resultGroup[6],resultGroup[0]); }
				  else if (responseCode == 4) {
				  } else {
				  mainActivity.sendPayResult(-1, "订单号付款签名失败", resultGroup[6],
				  resultGroup[0]); }
				  
				  } 
			 	}
		 });
		  
	 }
	 /**
	  * Sends the signature request on a worker thread and reports its result afterwards. A
	  * progress dialog opens before the request and closes after it, including when the task is
	  * cancelled.
	  */
	 class TaskUserSign extends AsyncTask<String, Integer, String> {
			String[] initResult;

			@Override
			protected void onPreExecute() {
				showProgressDialogAuto(mainActivity, "正在处理，请稍候");
			}

			@Override
			protected String doInBackground(String... params) {
				// params go to SignRequest.queryProtocolAccountDetailRequest to build the body.
				// The response array is kept in initResult for onPostExecute, which does not read
				// the returned "1".
				initResult = CustomerHttpClient.getResObject(Property.USERSIGN, 
						"https://pay-gateway.example/entry.php",  
						SignRequest.queryProtocolAccountDetailRequest(params), mainActivity,"消费签名",Constants.bussOrder);
				return "1";
			}

			@Override
			protected void onProgressUpdate(Integer... progresses) {
			}

			@Override
			protected void onPostExecute(String result) {
				if(progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				if(initResult != null){
					// Both outcomes report type 1; only the message differs. A null result sends
					// nothing.
					if (initResult[0].equals("1")) {
						mainActivity.sendPayResult(1, "成功",resultGroup[6],resultGroup[0]);
					} else {
						mainActivity.sendPayResult(1, "消费签名失败",resultGroup[6],resultGroup[0]);
					}
				}
			}

			@Override
			protected void onCancelled() {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}

		}

}
