/*
 * Lets the user photograph up to four documents with the system camera (ID card front, real
 * portrait, payment card front and back) and uploads the required set in a single multipart POST.
 * init reads the intent's "type" extra. It decides which rows are shown, which photos the submit
 * button demands, and which photoType label ThreadUploadPhone sends. Every photo is written to a
 * fixed name, a.jpg to d.jpg, under PHOTO_DIR; goPhoto records the target in phoneType and
 * onActivityResult checks the file and updates that row. The upload runs on a worker thread
 * through post, and HandlerUploadPhone reports the result and deletes the photos. The static
 * QDView.progressDialog is opened by showProgressDialogAuto and closed by whichever callback
 * finishes.
 */
package com.prilalix.qdpayplugin.view.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilalix.qdpayplugin.QDPayPluginApp;
import com.prilalix.qdpayplugin.net.newnet.CustomerHttpClient;
import com.prilalix.qdpayplugin.net.newnet.HttpRequestAndResponse;
import com.prilalix.qdpayplugin.net.newnet.Property;
import com.prilalix.qdpayplugin.tools.Constants;
import com.prilalix.qdpayplugin.tools.DesEnryption;
import com.prilalix.qdpayplugin.tools.DialogButton;
import com.prilalix.qdpayplugin.tools.DialogWapper;
import com.prilalix.qdpayplugin.tools.PublicImageChange;
import com.prilalix.qdpayplugin.tools.r.QDPAYR;
import com.prilalix.qdpayplugin.ui.QDAutoCompleteTextView;
import com.prilalix.qdpayplugin.ui.QDTransactionTextView;
import com.prilalix.qdpayplugin.ui.QDView;
import com.prilalix.qdpayplugin.ui.view.QDPasswordView;
import com.prilalix.qdpayplugin.ui.view.QDPluginGetCardView;
import com.prilalix.qdpayplugin.ui.view.transaction.QDTransactionNewView;
import com.prilalix.qdpayplugin.view.realnameauthentication.RealNameAuthenticationSuccView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * View references, the photo directory and the flags phoneType, type and onclickType are instance
 * state shared by the click handler, the camera callback, the upload handler and the dialog
 * buttons.
 */
@SuppressLint("NewApi")
public class ImproveLineView extends Activity implements OnClickListener
{
	/**
	 * The rows improveline_btn1_re1, improveline_btn2_re2, improveline_btn2_re3 and
	 * improveline_btn6_re6 start the camera for a.jpg, b.jpg, c.jpg and d.jpg respectively; init
	 * hides some of them depending on type.
	 */
	RelativeLayout				modifypersonalinfor_improveline_re1_1,					// 第一步
								modifypersonalinfor_improveline_re1_2,					// 第二步
								improveline_btn1_re1,
								improveline_btn2_re2,
								improveline_btn2_re3,
								improveline_btn6_re6;
	Button						nav_btn_back,											// 返回
								improveline_btn5,										// 取消照相
								improveline_btn1,										// 二代身份证(正面)
								improveline_btn2,										// 真实头像
								improveline_btn3,										// 提交
								improveline_btn4,										// 付款卡(正面)
								improveline_btn6;										// 付款卡(反面)
	TextView					textview1,												// 中间显示的标题
			improveline_text11,														// 证显示信息
			improveline_text22,														// 头像显示信息
			improveline_text4,														// 付款卡显示信息
			improveline_text6;														// 付款卡显示信息
	/**
	 * Each L image shows the thumbnail of a captured photo, and each R image shows a status
	 * background, improveline_ok after a good capture or improveline_no when submit finds that
	 * photo missing.
	 */
	ImageView					imageview1,
								improveline_img1L,										// 身份证显示照片
								improveline_img2L,										// 头像显示照片
								improveline_img1R,										// 提交身份证显示状态
								improveline_img2R,										// 提交头像显示状态
								improveline_img3L,										// 付款卡显示照片
								improveline_img4R,										// 提交 付款卡显示状态
								improveline_img6L,										// 付款卡显示照片
								improveline_img6R;										// 提交 付款卡显示状态
	View						transferview;
	private static final int	RESULT_CAPTURE_IMAGE	= 1;							// 请求码
	public final int			SYSPHOTOH				= 0;							// 从系统相册中选择照片
	public final int			PHOTOHRAPH				= 1;							// 从相机拍照中选择照片
	File						photo_dir;												// 文件存放路径
	String						photoFileName;											// 文件名字
	/**
	 * Set by createFile from external storage, the user id and "/DCIM/Camera/."; every photo path
	 * in this class is built from it, so createFile has to run before any capture or check.
	 */
	String						PHOTO_DIR;												// 文件所在的目录
	/**
	 * 1 means a.jpg, 2 b.jpg, 3 c.jpg, 4 d.jpg, and 0 after a successful capture; onActivityResult
	 * treats every value other than 1, 3 and 4, including 0, as the portrait photo b.jpg.
	 */
	int							phoneType				= 0;									// 身份证还是头像
	Intent						intent;
	/**
	 * Static because showProgressDialogAuto is static and needs it to resolve layout, id and style
	 * names through QDPAYR.
	 */
	public static String		packageName;
	ThreadUploadPhone			threadUploadPhone;
	/**
	 * Built in the field initializer while the activity is being constructed on the main thread,
	 * so handleMessage runs on the UI thread even though the upload thread sends to it.
	 */
	HandlerUploadPhone			handlerUploadPhone		= new HandlerUploadPhone();
	/**
	 * From the intent. Submit requires a, b and c for 0 and 6; c for 1; a and b for 2; c and d for
	 * 4; all four for 5. With any other value, submit does nothing.
	 */
	int							type					= 0;
	/**
	 * 0 means the positive button of the next showDialog finishes this activity as submitted; 1 is
	 * set before dialogs that only report a missing photo or storage problem, so their OK just
	 * closes the dialog.
	 */
	int		onclickType			= 0;
	/**
	 * Holds the most recently built dialog; the button listeners created in showDialog dismiss it
	 * through this field.
	 */
	public Dialog	dlg;	// 自定义的dialog
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which init calls; Android rejects window features
		// requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Assigned before init because init resolves every layout and view id by name through
		// packageName.
		packageName = getApplication().getPackageName();
		init();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Removes any photos still on storage when the screen goes away, whether or not they were
		// uploaded.
		delPhotoFile();
	}

	public void init()
	{
		intent = getIntent();
		// Defaults to 0 when the extra is absent, which means the a, b and c flow.
		type = intent.getIntExtra("type", 0);
		transferview = LayoutInflater.from(this).inflate(QDPAYR.layout.getId(packageName, "modifypersonalinformation_improveline"), null);
		setContentView(transferview);
		// Creates the directory and clears old photos before anything else, so a file left from an
		// earlier session cannot pass the existence checks at submit.
		createFile();
		improveline_btn1_re1 = (RelativeLayout) findViewById(QDPAYR.id.getId(packageName, "improveline_btn1_re1"));
		improveline_btn2_re2 = (RelativeLayout) findViewById(QDPAYR.id.getId(packageName, "improveline_btn2_re2"));
		improveline_btn2_re3 = (RelativeLayout) findViewById(QDPAYR.id.getId(packageName, "improveline_btn2_re3"));
		improveline_btn6_re6 = (RelativeLayout) findViewById(QDPAYR.id.getId(packageName, "improveline_btn6_re6"));

		improveline_btn1 = (Button) findViewById(QDPAYR.id.getId(packageName, "improveline_btn1"));
		improveline_btn2 = (Button) findViewById(QDPAYR.id.getId(packageName, "improveline_btn2"));
		improveline_btn3 = (Button) findViewById(QDPAYR.id.getId(packageName, "improveline_btn3"));
		improveline_btn4 = (Button) findViewById(QDPAYR.id.getId(packageName, "improveline_btn4"));
		improveline_btn6 = (Button) findViewById(QDPAYR.id.getId(packageName, "improveline_btn6"));

		improveline_img1L = (ImageView) findViewById(QDPAYR.id.getId(packageName, "improveline_img1L"));
		improveline_img2L = (ImageView) findViewById(QDPAYR.id.getId(packageName, "improveline_img2L"));
		improveline_img3L = (ImageView) findViewById(QDPAYR.id.getId(packageName, "improveline_img3L"));
		improveline_img6L = (ImageView) findViewById(QDPAYR.id.getId(packageName, "improveline_img6L"));

		improveline_img1R = (ImageView) findViewById(QDPAYR.id.getId(packageName, "improveline_img1R"));
		improveline_img2R = (ImageView) findViewById(QDPAYR.id.getId(packageName, "improveline_img2R"));
		improveline_img4R = (ImageView) findViewById(QDPAYR.id.getId(packageName, "improveline_img4R"));
		improveline_img6R = (ImageView) findViewById(QDPAYR.id.getId(packageName, "improveline_img6R"));

		improveline_text11 = (TextView) findViewById(QDPAYR.id.getId(packageName, "improveline_text11"));
		improveline_text22 = (TextView) findViewById(QDPAYR.id.getId(packageName, "improveline_text22"));
		improveline_text4 = (TextView) findViewById(QDPAYR.id.getId(packageName, "improveline_text4"));
		improveline_text6 = (TextView) findViewById(QDPAYR.id.getId(packageName, "improveline_text6"));

		nav_btn_back = (Button) findViewById(QDPAYR.id.getId(packageName, "nav_btn_back"));
		textview1 = (TextView) findViewById(QDPAYR.id.getId(packageName, "textview1"));
		imageview1 = (ImageView) findViewById(QDPAYR.id.getId(packageName, "imageview1"));
		modifypersonalinfor_improveline_re1_1 = (RelativeLayout) findViewById(QDPAYR.id.getId(packageName, "modifypersonalinfor_improveline_re1_1"));
		modifypersonalinfor_improveline_re1_2 = (RelativeLayout) findViewById(QDPAYR.id.getId(packageName, "modifypersonalinfor_improveline_re1_2"));
		improveline_btn5 = (Button) findViewById(QDPAYR.id.getId(packageName, "improveline_btn5"));

		nav_btn_back.setOnClickListener(this);
		improveline_btn1.setOnClickListener(this);
		improveline_btn2.setOnClickListener(this);
		improveline_btn3.setOnClickListener(this);

		improveline_img1L.setOnClickListener(this);
		improveline_img2L.setOnClickListener(this);

		improveline_btn1_re1.setOnClickListener(this);
		improveline_btn2_re2.setOnClickListener(this);
		improveline_btn2_re3.setOnClickListener(this);
		improveline_btn6_re6.setOnClickListener(this);

		improveline_img1R.setOnClickListener(this);
		improveline_img2R.setOnClickListener(this);

		improveline_btn5.setOnClickListener(this);
		improveline_btn6.setOnClickListener(this);
		// type =0 自成查询信息完善,否则都是转账
		if (type == 0)
		{
			improveline_btn6_re6.setVisibility(View.GONE);
		}
		else if(type==1){
			improveline_btn1_re1.setVisibility(View.GONE);
			improveline_btn2_re2.setVisibility(View.GONE);
			improveline_btn6_re6.setVisibility(View.GONE);
		}
		else if(type==2){
			improveline_btn2_re3.setVisibility(View.GONE);
			improveline_btn6_re6.setVisibility(View.GONE);
		}
		else if(type==4){
			improveline_btn1_re1.setVisibility(View.GONE);
			improveline_btn2_re2.setVisibility(View.GONE);
		}
	}

	/** 创建照片目录 **/
	public void createFile()
	{
		// For example, a user id of 123 gives <external storage>/DCIM/Camera/.123, and the ID card
		// photo is then <external storage>/DCIM/Camera/.123/a.jpg.
		PHOTO_DIR = Environment.getExternalStorageDirectory() + "/DCIM/Camera/." + Constants.UserForID;
		File photo_dir;
		try
		{
			photo_dir = new File(PHOTO_DIR);
			if (!photo_dir.exists())
			{
				photo_dir.mkdirs();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Runs on every init, so opening this screen always starts with no captured photos.
		delPhotoFile();
	}

	public void onClick(View v)
	{
		// Each branch compares the clicked view's id with an id resolved by name at that moment;
		// the row and the button inside it both lead to the same capture.
		if (v.getId() == QDPAYR.id.getId(packageName, "improveline_btn1_re1"))
		// 上传二代身份证(正面)跳转到手机相机
		{
			goPhoto("a");
			// Setting phoneType after goPhoto still works: startActivityForResult returns at once
			// and onActivityResult runs later on this same thread.
			phoneType = 1;
		}
		else if (v.getId() == QDPAYR.id.getId(packageName, "improveline_btn1"))
		// 上传二代身份证(正面)跳转到手机相机
		{
			goPhoto("a");
			phoneType = 1;
		}
		else if (v.getId() == QDPAYR.id.getId(packageName, "improveline_btn2_re2"))
		// 上传真实头像跳转到手机相机
		{
			goPhoto("b");
			phoneType = 2;
		}
		else if (v.getId() == QDPAYR.id.getId(packageName, "improveline_btn2_re3"))
		// 上传付款卡(正面)跳转到手机相机
		{
			goPhoto("c");
			phoneType = 3;
		}
		else if (v.getId() == QDPAYR.id.getId(packageName, "improveline_btn6_re6"))
		// 上传付款卡(反面)跳转到手机相机
		{
			goPhoto("d");
			phoneType = 4;
		}
		else if (v.getId() == QDPAYR.id.getId(packageName, "nav_btn_back"))
		// 返回
		{
			finish();
		}
		else if (v.getId() == QDPAYR.id.getId(packageName, "improveline_btn5"))
		// 取消 照相
		{
			// The cancel result (-1 and a text) goes to
			// RealNameAuthenticationSuccView.mainActivity when that static is set, otherwise to
			// QDPluginGetCardView.mainActivity; either way this screen then closes.
			if (RealNameAuthenticationSuccView.mainActivity == null)
			{
				QDPluginGetCardView.mainActivity.sendPayResult(-1, "取消照相", "", "");
				finish();
			}
			else
			{
				RealNameAuthenticationSuccView.mainActivity.sendPayResult(-1, "取消照相", "", "");
				finish();
			}
		}
		else if (v.getId() == QDPAYR.id.getId(packageName, "improveline_btn3"))
		// 提交信息完善资料
		{
			// The same four names that goPhoto hands to the camera, rebuilt from PHOTO_DIR.
			String photoFileNameA = PHOTO_DIR + "/" + "a.jpg";
			String photoFileNameB = PHOTO_DIR + "/" + "b.jpg";
			String photoFileNameC = PHOTO_DIR + "/" + "c.jpg";
			String photoFileNameD = PHOTO_DIR + "/" + "d.jpg";
			// Files are checked in order and the first missing one stops the submit: for example,
			// with a.jpg present and b.jpg absent, only improveline_img2R turns to improveline_no
			// and the portrait toast appears.
			if (type==0 || type==6)// 6: 消费 -21
			{
				if (!fileIsExists(photoFileNameA))
				{
					improveline_img1R.setBackgroundResource(QDPAYR.drawable.getId(packageName, "improveline_no"));
					Toast.makeText(this, "请先拍摄二代身份证（正面）后再进行操作", 5000).show();
					onclickType = 1;
					return;
				}
				else if (!fileIsExists(photoFileNameB))
				{
					improveline_img2R.setBackgroundResource(QDPAYR.drawable.getId(packageName, "improveline_no"));
					Toast.makeText(this, "请先拍摄真实头像后再进行操作", 5000).show();
					onclickType = 1;
					return;
				}
				// 付款卡正面
				else if (!fileIsExists(photoFileNameC))
				{
					improveline_img4R.setBackgroundResource(QDPAYR.drawable.getId(packageName, "improveline_no"));
					Toast.makeText(this, "请先拍摄付款卡（正面）后再进行操作", 5000).show();
					onclickType = 1;
					return;
				}
				else
				{
					// handlerUploadPhone
					threadUploadPhone = new ThreadUploadPhone(this, photoFileNameA, photoFileNameB, photoFileNameC,"");
					new Thread(threadUploadPhone).start();
					return;
				}
			}
			else if (type==1)
			{
				// 付款卡正面
				if (!fileIsExists(photoFileNameC))
				{
					improveline_img4R.setBackgroundResource(QDPAYR.drawable.getId(packageName, "improveline_no"));
					Toast.makeText(this, "请先拍摄付款卡（正面）后再进行操作", 5000).show();
					onclickType = 1;
					return;
				}
				else
				{
					// handlerUploadPhone
					threadUploadPhone = new ThreadUploadPhone(this, "", "", photoFileNameC,"");
					new Thread(threadUploadPhone).start();
					return;
				}
			}
			else if (type==2)
			{
				// 二代证正面
				if (!fileIsExists(photoFileNameA))
				{
					improveline_img1R.setBackgroundResource(QDPAYR.drawable.getId(packageName, "improveline_no"));
					Toast.makeText(this, "请先拍摄二代身份证（正面）后再进行操作", 5000).show();
					onclickType = 1;
					return;
				}
				// 头像
				else if (!fileIsExists(photoFileNameB))
				{
					improveline_img2R.setBackgroundResource(QDPAYR.drawable.getId(packageName, "improveline_no"));
					Toast.makeText(this, "请先拍摄真实头像后再进行操作", 5000).show();
					onclickType = 1;
					return;
				}
				else
				{
					// handlerUploadPhone
					threadUploadPhone = new ThreadUploadPhone(this, photoFileNameA, photoFileNameB, "","");
					new Thread(threadUploadPhone).start();
					return;
				}
			}
			else if (type==4)
			{
				// 付款卡正面
				if (!fileIsExists(photoFileNameC))
				{
					improveline_img4R.setBackgroundResource(QDPAYR.drawable.getId(packageName, "improveline_no"));
					Toast.makeText(this, "请先拍摄付款卡（正面）后再进行操作", 5000).show();
					onclickType = 1;
					return;
				}
				// 付款卡反面
				else if (!fileIsExists(photoFileNameD))
				{
					improveline_img6R.setBackgroundResource(QDPAYR.drawable.getId(packageName, "improveline_no"));
					Toast.makeText(this, "请先拍摄付款卡（反面）后再进行操作", 5000).show();
					onclickType = 1;
					return;
				}
				else
				{
					// handlerUploadPhone
					threadUploadPhone = new ThreadUploadPhone(this, "", "", photoFileNameC,photoFileNameD);
					new Thread(threadUploadPhone).start();
					return;
				}
			}
			else if (type==5)
			{
				// 二代证正面
				if (!fileIsExists(photoFileNameA))
				{
					improveline_img1R.setBackgroundResource(QDPAYR.drawable.getId(packageName, "improveline_no"));
					Toast.makeText(this, "请先拍摄二代身份证（正面）后再进行操作", 5000).show();
					onclickType = 1;
					return;
				}
				// 头像
				else if (!fileIsExists(photoFileNameB))
				{
					improveline_img2R.setBackgroundResource(QDPAYR.drawable.getId(packageName, "improveline_no"));
					Toast.makeText(this, "请先拍摄真实头像后再进行操作", 5000).show();
					onclickType = 1;
					return;
				}
				// 付款卡正面
				else if (!fileIsExists(photoFileNameC))
				{
					improveline_img4R.setBackgroundResource(QDPAYR.drawable.getId(packageName, "improveline_no"));
					Toast.makeText(this, "请先拍摄付款卡（正面）后再进行操作", 5000).show();
					onclickType = 1;
					return;
				}
				// 付款卡反面
				else if (!fileIsExists(photoFileNameD))
				{
					improveline_img6R.setBackgroundResource(QDPAYR.drawable.getId(packageName, "improveline_no"));
					Toast.makeText(this, "请先拍摄付款卡（反面）后再进行操作", 5000).show();
					onclickType = 1;
					return;
				}
				else
				{
					// handlerUploadPhone
					threadUploadPhone = new ThreadUploadPhone(this, photoFileNameA, photoFileNameB, photoFileNameC,photoFileNameD);
					new Thread(threadUploadPhone).start();
					return;
				}
			}
			
		}
	}

	/** 设置存放文件的路径 **/
	public void goPhoto(String photoName)
	{
		// The leading slash does no harm: new File(PHOTO_DIR, "/a.jpg") resolves to
		// PHOTO_DIR/a.jpg, the same path every check uses.
		photoFileName = "/" + photoName + ".jpg";
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// 跳转到照相页面
		File out = new File(PHOTO_DIR, photoFileName);
		Uri uri = Uri.fromFile(out);
		// With EXTRA_OUTPUT set, the camera writes the full image to this file, so the result is
		// read from disk, not from the returned intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);// 保存图片到指定的路径
		// Request code 0 is not checked in onActivityResult; phoneType alone says which photo came
		// back.
		startActivityForResult(intent, 0);
	}

	/** 当activity跳转返回的时候会回调该方法 **/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Storage state is checked first; when it is not mounted, even a successful capture is
		// ignored and only the dialog appears.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			showDialog(this, "提示", "检测到SD卡不可用", 0, new DialogButton(getResources().getString(QDPAYR.string.getId(packageName, "ok")), null), null, null, null, 0);
			onclickType = 1;
		}
		// 照片保存成功
		else if (resultCode == -1)
		{
			String photoFileNameA = PHOTO_DIR + "/" + "a.jpg";
			String photoFileNameB = PHOTO_DIR + "/" + "b.jpg";
			String photoFileNameC = PHOTO_DIR + "/" + "c.jpg";
			String photoFileNameD = PHOTO_DIR + "/" + "d.jpg";
			// 身份证
			if (phoneType == 1)
			{
				// The camera can report success without writing the file, so the file's existence,
				// not the result code, decides whether the row counts as done.
				if (!fileIsExists(photoFileNameA))
				{
					showDialog(this, "提示", "请拍摄二代身份证", 0, new DialogButton(getResources().getString(QDPAYR.string.getId(packageName, "ok")), null), null, null, null, 0);
					onclickType = 1;
				}
				else
				{
					improveline_text11.setVisibility(View.GONE);
					showPhoto(photoFileNameA, improveline_img1L);
					improveline_img1R.setBackgroundResource(QDPAYR.drawable.getId(packageName, "improveline_ok"));
					// Reset only on success; after a failure phoneType keeps its value for the
					// next result.
					phoneType = 0;
				}
			}
			else if (phoneType == 3)
			{
				if (!fileIsExists(photoFileNameC))
				{
					showDialog(this, "提示", "请拍摄付款卡（正面）", 0, new DialogButton(getResources().getString(QDPAYR.string.getId(packageName, "ok")), null), null, null, null, 0);
					onclickType = 1;
				}
				else
				{
					improveline_text4.setVisibility(View.GONE);
					showPhoto(photoFileNameC, improveline_img3L);
					improveline_img4R.setBackgroundResource(QDPAYR.drawable.getId(packageName, "improveline_ok"));
					phoneType = 0;
				}
			}
			else if (phoneType == 4)
			{
				if (!fileIsExists(photoFileNameD))
				{
					showDialog(this, "提示", "请拍摄付款卡（反面）", 0, new DialogButton(getResources().getString(QDPAYR.string.getId(packageName, "ok")), null), null, null, null, 0);
					onclickType = 1;
				}
				else
				{
					improveline_text6.setVisibility(View.GONE);
					showPhoto(photoFileNameD, improveline_img6L);
					improveline_img6R.setBackgroundResource(QDPAYR.drawable.getId(packageName, "improveline_ok"));
					phoneType = 0;
				}
			}
			else
			{
				if (!fileIsExists(photoFileNameB))
				{
					showDialog(this, "提示", "请拍摄真实头像", 0, new DialogButton(getResources().getString(QDPAYR.string.getId(packageName, "ok")), null), null, null, null, 0);
					onclickType = 1;
				}
				else
				{
					improveline_text22.setVisibility(View.GONE);
					showPhoto(photoFileNameB, improveline_img2L);
					improveline_img2R.setBackgroundResource(QDPAYR.drawable.getId(packageName, "improveline_ok"));
					phoneType = 0;
				}
			}

		}
	}

	/** 显示照片 **/
	public void showPhoto(final String imgPath, final ImageView imageView)
	{
		// 能找到照片并读取信息
		if (fileIsExists(imgPath))
		{
			Log.e("showPhotoAndThread", "showPhoto" + imgPath);
			showProgressDialogAuto(this, "正在处理，请稍候");
			final PublicImageChange publicImageChange = new PublicImageChange(imgPath);
			// The thumbnail is set only inside this callback; decodeSampledBitmapFromResource gets
			// the path and the arguments 90 and 80.
			publicImageChange.setOnBackLocation(new PublicImageChange.BitmapManage()
			{
				@Override
				public void onComplete(int i)
				{
					Log.e("onComplete", "i:" + i);
					try
					{
						 // 显示压缩后的图片
						imageView.setImageBitmap(publicImageChange.decodeSampledBitmapFromResource(imgPath, 90, 80));
					}
					catch (Exception e2)
					{
						e2.printStackTrace();
					}
					catch (OutOfMemoryError e2)
					{
						e2.printStackTrace();
						Toast.makeText(ImproveLineView.this, "由于手机内存不足，未做处理", 5000).show();
					}
					// Nulled after dismissing so the next showProgressDialogAuto builds a new
					// dialog instead of reusing a dismissed one.
					if (QDView.progressDialog != null)
					{
						QDView.progressDialog.dismiss();
						QDView.progressDialog = null;
					}
				}
			});
		}
	}

	/** 根据路径判断照片是否存在 **/
	public boolean fileIsExists(String path)
	{
		// Checks existence only, so an empty file left by a failed capture still counts as
		// present.
		File file = new File(path);
		return file.exists();
	}

	/** 根据路径删除文件 **/
	public void delFile(String path)
	{
		// The boolean from delete is ignored; a file that cannot be deleted stays and will pass
		// later checks.
		File delFile = new File(path);
		if (delFile.exists())
		{
			Log.i("PATH", delFile.getAbsolutePath());
			delFile.delete();
		}
	}

	/** 组装成请求参数 **/
	public Map<String, String> stringTOMap(String photoType)
	{
		// Builds the text fields of the upload form: the JSON request under "req" and a signature
		// under "encryptData", plus order, device and app fields.
		Map<String, String> params = new HashMap<String, String>();
		/** 查询类型 **/
		String queryType = "uploadPhoto";
		/** 获取请求数据 **/
		JSONObject json = new JSONObject();
		try
		{
			/** 查询类型 **/
			json.put("type", queryType);
			/** 业务模式 **/
			json.put("schema", "miaoshua");
			/** 照片类型 **/
			json.put("@photoType", photoType);// (必填,new)
			/** 身份证明 **/
			json.put("@evidence", Constants.AccessCredentials);
			/** 用户号 **/
			json.put("@userNo", Constants.UserForID);
			/** 经度 **/
			json.put("@经度", Constants.Longitude);
			/** 纬度 **/
			json.put("@纬度", Constants.Latitude);
			/** 请求响应码 **/
			json.put("@请求响应码", "?");
			/** 请求响应描述 **/
			json.put("@请求响应描述", "?");
		}
		catch (JSONException e1)
		{
			e1.printStackTrace();
		}
		Log.e("TAG", "req" + queryType);
		// Android's org.json writes "/" as "\/"; every backslash is removed here and in the signed
		// text below, so the signature covers the same text that is sent.
		params.put("req", json.toString().trim().replace("\\", ""));
		/** 重要的为了保证数据的安全的，签名 **/
		params.put("encryptData", DesEnryption.getMD5(json.toString().replace("\\", "") + Constants.md5pass));
		params.put("queryType", queryType);
		params.put("type", queryType);
		params.put("merchantNo", Constants.bussOrder);
		// Order id choice: with neither bean set, the app's own order id is used; with only the
		// repayment bean, its id; whenever the transfer bean is set, its id wins, even if a
		// repayment bean also exists.
		if (QDPasswordView.clientTransferBean == null && QDPasswordView.clientRepaymentBean == null)
		{
			params.put("orderId", QDPayPluginApp.app.appOrderid);// 消费
		}
		else if (QDPasswordView.clientTransferBean == null)
		{
			params.put("orderId", QDPasswordView.clientRepaymentBean.getAppOrderid());
		}
		else
		{
			params.put("orderId", QDPasswordView.clientTransferBean.getAppOrderid());
		}
		params.put("appNO", Constants.UserForID);
		params.put("appType", "android");
		params.put("appSystemNO", Property.ZHONGDUANLEIXING);
		params.put("appImei", Constants.getIMEI());
		params.put("IP", Constants.IP);
		params.put("appVersion", Property.shoujixitongbanbenhao);
		return params;
	}

	/**
	 * 上传照片
	 * 
	 * @param activity
	 *            该页面
	 * @param FileName
	 *            图片存放的路径
	 * @param param
	 *            参数
	 */
	public String[] post(Activity activity, String FileName, String FileName1, String FileName2, String FileName3, Map<String, String> param) throws IOException
	{
		// Writes the multipart body by hand: one text part per param entry, then up to four file
		// parts in the fixed order a, b, c, d, each only when its path is non-empty, then the
		// closing boundary. Returns the array parsed from the first JSON line of the reply, or
		// null.
		final String BOUNDARY = UUID.randomUUID().toString();// 边界标志
		final String PREFIX = "--";// 线头
		final String LINEND = "\r\n";// 行尾
		final String MULTIPART_FROM_DATA = "multipart/form-data";
		final String CHARSET = "UTF-8";// 编码
		URL uri = new URL(Property.url("https://api.example/entry.php"));// 请求路径（系统属性 qdpay.server 可指向别的服务器）
		HttpURLConnection connection = (HttpURLConnection) uri.openConnection();
		HttpURLConnection conn;
		if (uri.getProtocol().toLowerCase().equals("https"))
		{
			// The CustomerHttpClient constructor is called only for its effect; the instance is
			// not kept.
			new CustomerHttpClient();
			conn = (HttpsURLConnection) uri.openConnection();
		}
		else
		{
			conn = (HttpURLConnection) uri.openConnection();
		}
		conn.setReadTimeout(60000);// 设置60秒超时
		conn.setConnectTimeout(60000);// 设置60秒超时

		conn.setDoInput(true);// 允许输入
		conn.setDoOutput(true);// 允许输出
		conn.setUseCaches(false);// 不允许缓存
		conn.setRequestMethod("POST");// 设置请求方法
		conn.setRequestProperty("connection", "false");
		conn.setRequestProperty("Charsert", CHARSET);
		// The boundary declared here must match, byte for byte, the one written between the parts
		// below.
		conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA + ";boundary=" + BOUNDARY);
		DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
		Log.e("String  ", "param  " + param.size());
		// param is a HashMap, so the text fields go out in no fixed order; the server has to read
		// them by name.
		if (param != null && param.size() > 0)
		{
			Iterator<String> it = param.keySet().iterator();
			while (it.hasNext())
			{
				StringBuffer sb = new StringBuffer();
				String key = it.next();
				String value = param.get(key);
				sb.append(PREFIX).append(BOUNDARY).append("\r\n");
				sb.append("Content-Disposition: form-data; name=\"").append(key).append("\"").append("\r\n").append("\r\n");
				sb.append(value).append("\r\n");
				String params = sb.toString();
				Log.i("TAG", key + "##");
				// getBytes uses the platform default charset, which is UTF-8 on Android, so the
				// non-ASCII JSON keys reach the server as UTF-8.
				outStream.write(params.getBytes());
			}
		}
		StringBuffer sb1 = new StringBuffer();
		if (!FileName.equals(""))
		{
			sb1 = new StringBuffer();
			sb1.append(PREFIX);
			sb1.append(BOUNDARY);
			sb1.append(LINEND);
			/**
			 * 这里重点注意： name里面的值为服务器端需要key 只有这个key 才可以得到对应的文件 filename是文件的名字，包含后缀名的 比如:abc.png
			 */
			sb1.append("Content-Disposition: form-data; name=\"idCardPhoto\"; filename=\"a.jpg\"" + LINEND);
			sb1.append("Content-Type: application/octet-stream; charset=" + CHARSET + LINEND);
			sb1.append(LINEND);
			System.out.println(sb1.toString());
			outStream.write(sb1.toString().getBytes());
			InputStream is = new FileInputStream(FileName);
			try
			{
				// Copies in 1024-byte chunks so a full camera image is never held in memory at
				// once.
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = is.read(buffer)) != -1)
				{
					outStream.write(buffer, 0, len);
				}
			}
			finally
			{
				is.close();
			}
			// The CRLF after the file bytes ends the part; the next boundary or the closing marker
			// must start on a new line.
			outStream.write(LINEND.getBytes());
		}
		if (!FileName1.equals(""))
		{
			sb1 = new StringBuffer();
			sb1.append(PREFIX);
			sb1.append(BOUNDARY);
			sb1.append(LINEND);
			// Same layout as the ID card part; only the field name selfiePhoto and the filename
			// b.jpg differ.
			sb1.append("Content-Disposition: form-data; name=\"selfiePhoto\"; filename=\"b.jpg\"" + LINEND);
			sb1.append("Content-Type: application/octet-stream; charset=" + CHARSET + LINEND);
			sb1.append(LINEND);
			System.out.println(sb1.toString());
			outStream.write(sb1.toString().getBytes());
			InputStream is = new FileInputStream(FileName1);
			try
			{
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = is.read(buffer)) != -1)
				{
					outStream.write(buffer, 0, len);
				}
			}
			finally
			{
				is.close();
			}
			outStream.write(LINEND.getBytes());
		}
		if (!FileName2.equals(""))
		{
			sb1 = new StringBuffer();
			sb1.append(PREFIX);
			sb1.append(BOUNDARY);
			sb1.append(LINEND);
			/**
			 * 这里重点注意： name里面的值为服务器端需要key 只有这个key 才可以得到对应的文件 filename是文件的名字，包含后缀名的 比如:abc.png
			 */
			sb1.append("Content-Disposition: form-data; name=\"paymentCardPhoto\"; filename=\"c.jpg\"" + LINEND);
			sb1.append("Content-Type: application/octet-stream; charset=" + CHARSET + LINEND);
			sb1.append(LINEND);
			System.out.println(sb1.toString());
			outStream.write(sb1.toString().getBytes());
			InputStream is = new FileInputStream(FileName2);
			try
			{
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = is.read(buffer)) != -1)
				{
					outStream.write(buffer, 0, len);
				}
			}
			finally
			{
				is.close();
			}
			outStream.write(LINEND.getBytes());
		}
		if (!FileName3.equals(""))
		{
			sb1 = new StringBuffer();
			sb1.append(PREFIX);
			sb1.append(BOUNDARY);
			sb1.append(LINEND);
			/**
			 * 这里重点注意： name里面的值为服务器端需要key 只有这个key 才可以得到对应的文件 filename是文件的名字，包含后缀名的 比如:abc.png
			 */
			sb1.append("Content-Disposition: form-data; name=\"paymentCardPhoto1\"; filename=\"d.jpg\"" + LINEND);
			sb1.append("Content-Type: application/octet-stream; charset=" + CHARSET + LINEND);
			sb1.append(LINEND);
			System.out.println(sb1.toString());
			outStream.write(sb1.toString().getBytes());
			InputStream is = new FileInputStream(FileName3);
			try
			{
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = is.read(buffer)) != -1)
				{
					outStream.write(buffer, 0, len);
				}
			}
			finally
			{
				is.close();
			}
			outStream.write(LINEND.getBytes());
		}
		// The closing delimiter is two dashes, the boundary, two more dashes and CRLF; without it
		// the server cannot tell where the last part ends.
		byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();
		outStream.write(end_data);
		outStream.flush();
		BufferedReader in = null;
		String[] data = null;
		try
		{
		in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"), 100 * 1024);
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
		{
			String line = null;

			// The first line that parses as JSON decides the result and returns at once; lines
			// that fail to parse are skipped, and if none parse, data stays null.
			while ((line = in.readLine()) != null)
			{
				conn.disconnect();// 请求完成断开链接
				Log.d("4444444444444444", line);
				try
				{
					// A leading byte-order mark is removed because JSONObject will not parse text
					// that starts with it.
					if (line != null && line.startsWith("\uFEFF"))
					{
						line = line.substring(1);
					}
					JSONObject jsonObj = new JSONObject(line);
					// HandlerUploadPhone reads element 0 as the result code and element 1 as the
					// message text.
					data = HttpRequestAndResponse.resolveRepose(activity, jsonObj, Property.UploadPhoto);
					return data;
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}
		}
		finally
		{
			// Runs on the early return too, so the reader, the output stream and the connection
			// are released on every path.
			if (in != null)
			{
				in.close();
			}
			outStream.close();
			conn.disconnect();
		}
		return data;
	}

	/**
	 * 将输入流转为字节
	 */
	public static byte[] readStream(InputStream is) throws Exception
	{
		byte[] buffer = new byte[1024];
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int len = 0;
		while ((len = is.read(buffer)) != -1)
		{
			bos.write(buffer, 0, len);
		}
		is.close();
		return bos.toByteArray();
	}

	/**
	 * Built on the UI thread, where its constructor opens the progress dialog and builds the form
	 * fields; run then executes on a worker thread and hands the result to handlerUploadPhone.
	 */
	class ThreadUploadPhone implements Runnable
	{
		final Map<String, String>	param;
		Activity					activity;
		String						photoFileNameA;

		public ThreadUploadPhone(Activity activity, String photoFileNameA, String photoFileNameB, String photoFileNameC,String photoFileNameD)
		{
			showProgressDialogAuto(ImproveLineView.this, "正在处理，请稍候");
			this.activity = activity;
			this.photoFileNameA = photoFileNameA;
			this.photoFileNameB = photoFileNameB;
			this.photoFileNameC = photoFileNameC;
			this.photoFileNameD = photoFileNameD;
			// The photoType label follows type: 1, 2, 4 and 5 each have their own, and 0, 6 and
			// any other value fall to the last branch.
			if (type == 1)
			{
				param = stringTOMap("转账_付款卡");
			}
			else if(type==2)
			{
				param = stringTOMap("转账_自拍照身份证");
			}
			else if(type==4)
			{
				param = stringTOMap("转账_付款卡正反面照");
			}
			else if(type==5)
			{
				param = stringTOMap("转账_全部_增加反面照");
			}
			else
			{
				param = stringTOMap("转账_全部");
			}
				
		}

		public void run()
		{
			// Stays null when post throws one of the caught errors; the message is still sent, so
			// the handler always runs and closes the progress dialog.
			String[] initResult = null;
			try
			{
				initResult = post(activity, photoFileNameA, photoFileNameB, photoFileNameC,photoFileNameD, param);
			}
			catch (OutOfMemoryError e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			// The result travels in a Bundle under the key "str"; a null array gives a null from
			// getStringArray in the handler.
			Message msg = new Message();
			Bundle b = new Bundle();
			b.putStringArray("str", initResult);
			msg.setData(b);
			handlerUploadPhone.sendMessage(msg);
		}

		String	photoFileNameB;
		String	photoFileNameC;
		String	photoFileNameD;
	}

	/**
	 * Runs on the main thread and turns the upload result into UI: a success dialog, or updated
	 * failure texts on other screens plus closing this one.
	 */
	class HandlerUploadPhone extends Handler
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			String[] str = msg.getData().getStringArray("str");
			// 弹去加载页面
			if (QDView.progressDialog != null)
			{
				QDView.progressDialog.dismiss();
				QDView.progressDialog = null;
			}
			// 上传成功
			if (str != null && str[0].equals("0000"))
			{
				onclickType = 0;
				Constants.isCamera = 0;
				showDialog(ImproveLineView.this, "提示", "上传成功", 0, new DialogButton(getResources().getString(QDPAYR.string.getId(packageName, "ok")), null), null, null, null, 0);
				delPhotoFile();
			}
			else
			{
				Constants.isCamera = 0;
				// Failure, including a null result, sets the static QDAutoCompleteTextView and
				// QDTransactionTextView widgets and a new QDTransactionNewView to the failed state
				// before this activity closes.
				QDAutoCompleteTextView.btn1.setText("退出");
				QDTransactionTextView.textview1.setText("信息提交失败");
				QDTransactionNewView clientTransferView1 = new QDTransactionNewView(QDPasswordView.mainActivity, QDPasswordView.narViewController);
				clientTransferView1.setButtonLString("退出");
				clientTransferView1.setTitle(1, "信息提交失败");
				ImproveLineView.this.finish();
				if (str != null)
				{
					// The server message is shown only when a result came back; a null result
					// closes the screen without a toast.
					Toast.makeText(ImproveLineView.this, str[1], 5000).show();
				}
				onclickType = 0;
			}
		}
	}
	
	/** 删除已拍摄的照片 **/
	public void delPhotoFile()
	{
		// The four fixed names are the only files this class creates, so these checks remove every
		// captured photo.
		String photoFileNameA = PHOTO_DIR + "/" + "a.jpg";
		String photoFileNameB = PHOTO_DIR + "/" + "b.jpg";
		String photoFileNameC = PHOTO_DIR + "/" + "c.jpg";
		String photoFileNameD = PHOTO_DIR + "/" + "d.jpg";
		if (fileIsExists(photoFileNameA))
		{
			delFile(photoFileNameA);
		}
		if (fileIsExists(photoFileNameB))
		{
			delFile(photoFileNameB);
		}
		if (fileIsExists(photoFileNameC))
		{
			delFile(photoFileNameC);
		}
		if (fileIsExists(photoFileNameD))
		{
			delFile(photoFileNameD);
		}
	}
	/**
	 * @param context
	 *            上下文
	 * @param title
	 *            标题
	 * @param message
	 *            信息
	 * @param iconId
	 *            图片的资源id，为0时不设置
	 * @param dialogButton
	 *            确定按钮
	 * @param neutralButton
	 *            中间按钮
	 * @param negativeButton
	 *            取消按钮
	 * @param view
	 *            在dialog 中加入自己想要的布局
	 * @param align
	 *            未使用
	 */
	public void showDialog(Context context, String title, String message, int iconId, DialogButton dialogButton, DialogButton neutralButton, DialogButton negativeButton, View view, int align)
	{
		// Back and menu key-downs return false without reaching Dialog's own handling, so those
		// keys do not close the dialog; the user has to press a button.
		dlg = new Dialog(context, QDPAYR.style.getId(packageName,"Dialog_Fullscreen")) 
		{
			@Override
		    public boolean onKeyDown(int keyCode, KeyEvent event) 
			{
				if(keyCode == KeyEvent.KEYCODE_BACK||keyCode == KeyEvent.KEYCODE_MENU)
				{
				 return false;
			 				}
				return super.onKeyDown(keyCode, event );
			 		}
		};
		// Shown before its content is built; setContentView on the window at the end puts the
		// inflated layout in place.
		dlg.show();
		LayoutInflater factory = LayoutInflater.from(context);
		final DialogWapper dialogWapper = new DialogWapper(title, message, iconId, dialogButton, neutralButton, negativeButton, view);
		View view1 = factory.inflate(QDPAYR.layout.getId(packageName, "alert_dialog"), null);
		ImageView iv = (ImageView) view1.findViewById(QDPAYR.id.getId(packageName, "imageView1"));
		TextView tv1 = (TextView) view1.findViewById(QDPAYR.id.getId(packageName, "textView1"));
		// Icon and title are shown only for a non-empty title; every dialog in this class passes
		// one.
		if (title != null && !title.equalsIgnoreCase(""))
		{
			iv.setVisibility(View.VISIBLE);
			iv.setVisibility(View.VISIBLE);
		}
		else
		{
			iv.setVisibility(View.GONE);
			tv1.setVisibility(View.GONE);
		}
		TextView tv2 = (TextView) view1.findViewById(QDPAYR.id.getId(packageName, "textView2"));
		Button b1 = (Button) view1.findViewById(QDPAYR.id.getId(packageName, "button1"));
		Button b2 = (Button) view1.findViewById(QDPAYR.id.getId(packageName, "button2"));
		Button b3 = (Button) view1.findViewById(QDPAYR.id.getId(packageName, "button3"));
		
		// A button is shown only when both it and its title are given. The positive button does
		// not call its DialogButton listener; it dismisses and, when onclickType is 0, marks the
		// other screens as submitted and finishes this activity.
		if (dialogWapper.getPositiveButton() != null)
		{
			if (dialogWapper.getPositiveButton().getTitle() != null)
			{
				b1.setText(dialogWapper.getPositiveButton().getTitle());
				b1.setVisibility(View.VISIBLE);
				b1.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						if (dialogWapper.getPositiveButton().isEnable())
						{
							dlg.dismiss();
							if(onclickType==0)
							{
								Constants.isCamera = 0;
								QDAutoCompleteTextView.btn1.setText("完成");
								QDTransactionTextView.textview1.setText("信息已提交");
								QDTransactionNewView clientTransferView1 = new QDTransactionNewView(QDPasswordView.mainActivity, QDPasswordView.narViewController);
								clientTransferView1.setButtonLString("完成");
								clientTransferView1.setTitle(1, "转账信息已提交！");
								ImproveLineView.this.finish();
							}
						}
					}
				});
			}
			else
			{
				b1.setVisibility(View.GONE);
			}
			
		}
		else
		{
			b1.setVisibility(View.GONE);
		}
		// Unlike the positive button, the neutral and negative buttons hand the click to the
		// DialogButton's listener after dismissing, when one is set.
		if (dialogWapper.getNeutralButton() != null)
		{
			if (dialogWapper.getNeutralButton().getTitle() != null)
			{
				b2.setText(dialogWapper.getNeutralButton().getTitle());
				b2.setVisibility(View.VISIBLE);
				b2.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						if (dialogWapper.getNeutralButton().isEnable())
						{
							dlg.dismiss();
							if (dialogWapper.getNeutralButton().getListener() != null)
							{
								dialogWapper.getNeutralButton().getListener().onClick();
							}
						}
					}
				});
			}
			else
			{
				b2.setVisibility(View.GONE);
			}

		}
		else
		{
			b2.setVisibility(View.GONE);
		}
		if (dialogWapper.getNegativeButton() != null)
		{
			if (dialogWapper.getNegativeButton().getTitle() != null)
			{
				b3.setText(dialogWapper.getNegativeButton().getTitle());
				b3.setVisibility(View.VISIBLE);
				b3.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						if (dialogWapper.getNegativeButton().isEnable())
						{
							dlg.dismiss();
							if (dialogWapper.getNegativeButton().getListener() != null)
							{
								dialogWapper.getNegativeButton().getListener().onClick();
							}
						}
					}
				});
			}
			else
			{
				b3.setVisibility(View.GONE);
			}
		}
		else
		{
			b3.setVisibility(View.GONE);
		}
		// An icon id of 0 leaves the layout's own background in place.
		if (iconId != 0)
		{
			iv.setBackgroundResource(iconId);
		}
		if (title != null)
		{
			tv1.setText(title);
		}
		if (message != null)
		{
			tv2.setText(message);
		}
		// A custom view replaces everything in relativeLayout2 instead of being added below the
		// message.
		if (view != null)
		{
			LinearLayout viewLayout = (LinearLayout) view1.findViewById(QDPAYR.id.getId(packageName, "relativeLayout2"));
			viewLayout.removeAllViews();
			viewLayout.addView(view);
		}
		dlg.getWindow().setContentView(view1 );
		view1.requestFocus();
	}
	/** 显示请稍候页面 **/
	public static void showProgressDialogAuto(Context context, String str)
	{
		// One dialog is shared through QDView.progressDialog: the first call creates and shows it,
		// later calls only replace its content with the new text, so a second open does not stack
		// another dialog.
		if(QDView.progressDialog==null)
		{
			QDView.progressDialog = new ProgressDialog(context, QDPAYR.style.getId(packageName,"Dialog_Fullscreen")) 
			{
				@Override
			    public boolean onKeyDown(int keyCode, KeyEvent event) 
				{
					if(keyCode == KeyEvent.KEYCODE_BACK||keyCode == KeyEvent.KEYCODE_MENU)
					{
					 // As in showDialog, back and menu skip the default handling, so the user
					 // cannot close the wait dialog while work is running.
					 return false;
				 				}
					return super.onKeyDown(keyCode, event );
				 		}
			};	
			try
			{
				if(QDView.progressDialog!=null)
				{
					QDView.progressDialog.setCanceledOnTouchOutside(false);
					QDView.progressDialog.show();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			LayoutInflater factory = LayoutInflater.from(context);
			View view = factory.inflate(QDPAYR.layout.getId(packageName, "progress_dialog"), null);
			// The padding is 15 pixels on each side; setPadding takes pixels, not dp.
			view.setPadding(15, 15, 15, 15);
			TextView textView = (TextView) view.findViewById(QDPAYR.id.getId(packageName, "text"));
			textView.setText(str);	
			QDView.progressDialog.getWindow().setContentView(view);
		}
		else
		{
			LayoutInflater factory = LayoutInflater.from(context);
			View view = factory.inflate(QDPAYR.layout.getId(packageName, "progress_dialog"), null);
			view.setPadding(15, 15, 15, 15);
			TextView textView = (TextView) view.findViewById(QDPAYR.id.getId(packageName, "text"));
			textView.setText(str);	
			QDView.progressDialog.getWindow().setContentView(view);
		}
	}
	
}
