/*
 * Shows the user's referral details: a QR code, an invite code, an earned amount and a share
 * action. setData shows a progress dialog and fetches one JSON reply on a worker thread into
 * mBean. A main-thread Handler then fills the views, draws the QR code from href with the app icon
 * centred in it, and dismisses the dialog. An empty or placeholder phone number switches to the
 * no-code panel and sets Constant.noTG. The gotg and award views are looked up in the hosting
 * activity's layout rather than the fragment's. Share taps pass a static 1.5-second debounce
 * before the share sheet opens.
 */
package com.calvobex.jmsht.fragment;

import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bean.UserSpreadBean;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.DensityUtil;
import com.calvobex.jmsht.MyApplication;
import com.calvobex.jmsht.app.ChangePhoneNum;
import com.calvobex.jmsht.app.R;
import com.calvobex.jmsht.exception.NoNetException;
import com.calvobex.jmsht.util.EncodingHandler;
import com.calvobex.jmsht.util.Net;
import com.calvobex.jmsht.view.AqProgressDialog;
import com.google.zxing.WriterException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

//推荐方式的
public class TJwayFragment extends Fragment implements OnClickListener {
	private ImageView mIV;
	private TextView mYQcode;
	private LayoutInflater inflater;
	private RelativeLayout mRl, mAll;
	private RelativeLayout mNo;
	private TextView mAward, mGOtg;
	/**
	 * Replaced by the worker thread on each request, then read by the handler after "ok".
	 */
	private UserSpreadBean mBean;
	private AqProgressDialog dialog;
	private Button mShare;
	/**
	 * Created in onViewCreated and shut down when back is pressed while the loading dialog shows.
	 */
	private ExecutorService fixedThreadPool;//创建固定大小的线程池
	private View mNoNet;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 为该Fragment指定对应的布局
		View view = inflater.inflate(R.layout.fragment_tjway, null);
		return view;
	}

	// 当该函数被调用时，表明Fragment要被显示了
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		fixedThreadPool = Executors.newFixedThreadPool(3); // 创建固定大小的线程池
		inflater = LayoutInflater.from(getActivity());
		initView(view);
		setData();
	}

	// 初始化文本数据
	private void setData() {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// A reply that comes after the screen was left is dropped: the fragment has no
				// activity any more, so its context and resources cannot be reached.
				if (getActivity() == null) {
					return;
				}
				String s = (String) msg.obj;
				if ("ok".equals(s)) {
					// Only status 10000 fills the views. Any other status leaves them as they
					// were, but the dialog is still dismissed.
					if ("10000".equals(mBean.getStatus())) {
						// A phone of "0", "null", empty or null hides the QR area and the share
						// button, shows the no-code panel and sets Constant.noTG to true.
						if (("0".equals(mBean.getPhone()))
								|| "null".equals(mBean.getPhone())
								|| "".equals(mBean.getPhone())
								|| (mBean.getPhone() == null)) {
							mNo.setVisibility(View.VISIBLE);
							mRl.setVisibility(View.INVISIBLE);
							mShare.setVisibility(View.GONE);
							Constant.noTG = true;
						} else {
							// The activity's gotg view is shown only when Constant.TJindex is 1.
							if (Constant.TJindex == 1) {
								mGOtg.setVisibility(View.VISIBLE);
							}
							Constant.noTG = false;
						}
						// 生成二维码
						makeCode(mBean.getHref());
						mYQcode.setText(mBean.getSigen());
						// Defaults to "0.00". Otherwise the value is parsed and rounded to two
						// decimals, so "3.456" shows as "3.46".
						String award = "0.00";
						if (!"null".equals(mBean.getIntegral())
								&& !"".equals(mBean.getIntegral())
								&& mBean.getIntegral() != null) {
							double jf = Double.parseDouble(mBean.getIntegral());
							award = String.format("%.2f", jf);
						}
						mAward.setText(award);
						mAll.setVisibility(View.VISIBLE);
					} 
				} else if ("no".equals(s)) {
					mNoNet.setVisibility(View.VISIBLE);
				}
				// Reached for both "ok" and "no", so the dialog always closes once the activity is
				// still present.
				dialog.dismiss();
			}
		};
		dialog = new AqProgressDialog(getActivity());
		dialog.setCanceledOnTouchOutside(false); // 触摸dialog以外的区域对话框不消失
		// Back pressed during loading shuts down the pool, finishes the current activity through
		// AppManager and closes the dialog. Returning false leaves the key event unconsumed.
		dialog.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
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
				try {
					String json = Net.getJson(Constant.queryUserSpread,
							"sigen", Constant.sigen);
					// Drops the reply's first and last characters before parsing, so the body must
					// wrap the JSON object in one character on each side.
					json = json.substring(1, json.length() - 1);
					Log.i("推荐方式", json);
					mBean = new UserSpreadBean();
					JSONObject object = new JSONObject(json);
					mBean.setStatus(object.getString("status"));
					mBean.setMessage(object.getString("message"));
					mBean.setHref(object.getString("href"));
					// list_sigen
					JSONArray array_sigen = object.getJSONArray("list_sigen");
					// Only the first element of each list is read. An empty array makes opt(0)
					// return null, and the resulting exception goes to the generic catch, which
					// reports it to the handler as a failure.
					JSONObject obj_sigen = (JSONObject) array_sigen.opt(0);
					mBean.setSigen(obj_sigen.getString("sigen"));
					// list_phone
					JSONArray array_phone = object.getJSONArray("list_phone");
					JSONObject obj_phone = (JSONObject) array_phone.opt(0);
					mBean.setPhone(obj_phone.getString("phone"));
					// list_number
					JSONArray array_number = object.getJSONArray("list_number");
					JSONObject obj_number = (JSONObject) array_number.opt(0);
					mBean.setIntegral(obj_number.getString("integral"));
					Message msg = new Message();
					msg.obj = "ok";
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
					msg.obj = "no";
					handler.sendMessage(msg);
				}
			}
		});
	}

	// 初始化控件
	private void initView(View v) {
		// Share and gotg both go to onClick. gotg and award come from the activity layout, so they
		// must already exist there when initView runs.
		v.findViewById(R.id.share).setOnClickListener(this);
		getActivity().findViewById(R.id.gotg).setOnClickListener(this);
		mShare = (Button) v.findViewById(R.id.share);
		mGOtg = (TextView) getActivity().findViewById(R.id.gotg);
		mRl = (RelativeLayout) v.findViewById(R.id.rl);
		mNo = (RelativeLayout) v.findViewById(R.id.nocode);
		mAll = (RelativeLayout) v.findViewById(R.id.all);
		mNoNet = v.findViewById(R.id.nonet);
		// 重新加载
		v.findViewById(R.id.load_again).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reloads only when the network check passes, and hides the no-network
						// view once the request is started.
						if (MyApplication.getInstance().checkNetworkState()) {
							setData();
							mNoNet.setVisibility(View.GONE);
						}
					}
				});
		v.findViewById(R.id.getcode).setOnClickListener(this);
		mYQcode = (TextView) v.findViewById(R.id.yq_code);
		mIV = (ImageView) v.findViewById(R.id.iv_code);
		mAward = (TextView) getActivity().findViewById(R.id.award);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getcode: // 获取验证码
			// The getcode button opens ChangePhoneNum.
			startActivity(new Intent(getActivity(), ChangePhoneNum.class));
			break;
		case R.id.share:
		case R.id.gotg:
			if (!isFastClick()) {
				showShareDialog();
			}
			break;
		}
	}

	private void showShareDialog() {
		// The share SDK is initialised on each share, before the share sheet is built.
		ShareSDK.initSDK(getActivity());
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// title标题
		oks.setTitle("标题");
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://sharesdk.cn");
		// text是分享文本
		oks.setText("我是分享文本");
		// imageUrl是图片的网络路径
		oks.setImageUrl("http://f1.sharesdk.cn/imgs/2014/02/26/owWpLZo_638x960.jpg");
		// url是分享的链接
		oks.setUrl("http://sharesdk.cn");
		// comment是我对这条分享的评论
		oks.setComment("我是测试评论文本");
		// site是分享此内容的网站名称
		oks.setSite("ShareSDK");
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://sharesdk.cn");

		// 启动分享GUI
		oks.show(getActivity());
	}
	
	/**
	 * Static, so the debounce window is shared by all instances of this fragment.
	 */
	private static long lastClickTime;

	// 快速点击判断
	public synchronized static boolean isFastClick() {
		long time = System.currentTimeMillis(); // 返回当前时间的毫秒数
		// A rejected tap does not update lastClickTime, so the window counts from the last
		// accepted tap. With taps at 0, 1000 and 1600 ms, the first is accepted, the second
		// rejected and the third accepted.
		if (time - lastClickTime < 1500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
	
	// 生成二维码
	private void makeCode(String href) {
		// The QR code is 300 dp square, converted to pixels. The logo's top-left corner sits at
		// half the code size minus half the logo size; for example, a 900 px code with a 144 px
		// logo gives 378. A WriterException is only logged and leaves the image unset.
		try {
			String content = href;
			// 生成二维码
			Bitmap qrCodeBitmap = EncodingHandler.createQRCode(content,
					DensityUtil.dip2px(getActivity(), 300));
			Bitmap logoBmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_launcher);
			// 在二维码的中间添加下面图片
			Bitmap bitmap = Bitmap.createBitmap(qrCodeBitmap.getWidth(),
					qrCodeBitmap.getHeight(), qrCodeBitmap.getConfig());
			Canvas canvas = new Canvas(bitmap);
			// 画背景图
			canvas.drawBitmap(qrCodeBitmap, 0, 0, null);
			// 画logo--参数2,3：代表距画布的左上角的位置（像素）即logo的左上角位置
			canvas.drawBitmap(logoBmp, qrCodeBitmap.getWidth() / 2
					- logoBmp.getWidth() / 2, qrCodeBitmap.getHeight() / 2
					- logoBmp.getHeight() / 2, null);
			mIV.setImageBitmap(bitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}
}
