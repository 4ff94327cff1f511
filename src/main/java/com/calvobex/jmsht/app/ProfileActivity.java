/*
 * Lists the user's saved addresses and lets them set a default, delete, edit, add or pick one.
 * getData runs a request on a three-thread pool, strips the reply's outer characters, parses the
 * JSON and posts "ok" or "no" to a main-thread Handler, which swaps the rows into list and builds
 * a new adapter. setdefaultaddress and deleteaddress follow the same pattern. They store the reply
 * in map3 and call getData again when the status is "10000". The adapter's click handlers set aid,
 * delPosition and the Constant fields, then start these requests or other screens.
 */
package com.calvobex.jmsht.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvobex.jmsht.AppException;
import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.MyApplication;
import com.calvobex.jmsht.base.BaseFragmentActivity;
import com.calvobex.jmsht.exception.NoNetException;
import com.calvobex.jmsht.util.Net;
import com.calvobex.jmsht.util.ToastUtil;
import com.calvobex.jmsht.view.AddTipDialog;
import com.calvobex.jmsht.view.AqProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileActivity extends BaseFragmentActivity implements OnClickListener {
	private ListView addressList;
	private AddressListAdapter adapter;
	private LayoutInflater inflater;
	private Button back, addAddress;
	private TextView noaddress;
	private View mNoNet;
	private String id, address, defaultstate;
	final String defaultaddres = "[默认地址]";
	private String aid;
	// 保存网络请求得到的JSON数据
	private HashMap<String, Object> map1, map2;
	/**
	 * Status and message of the latest set-default or delete reply. It is written on a pool thread
	 * before the "ok" message is sent, so the handler reads this reply's values.
	 */
	private HashMap<String, String> map3;
	/**
	 * Rows on screen, with default addresses first. getData replaces it with a new object rather
	 * than editing it, and the row click handlers read from it by position.
	 */
	private ArrayList<HashMap<String, Object>> list;
	/**
	 * Progress dialog of the most recent request. Each request overwrites it, so a handler
	 * dismisses whichever dialog was created last.
	 */
	private AqProgressDialog dialog = null;
	private ExecutorService fixedThreadPool;
	/**
	 * Row index picked for deletion. It is static, and the background task in deleteaddress reads
	 * it to find the id to send.
	 */
	private static int delPosition = 0;
	private Dialog dialog1;

	private int type = 0;

	private String wwww = "";
	/**
	 * Value of the intent extra "x". It is forwarded to AddProfileActivity and decides what a row
	 * tap does.
	 */
	private String x="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.profile_activity_layout);
		// Registers the activity with the app before any request runs. The uncaught-exception
		// handler applies to every thread, and AppManager's list is what finishActivity later
		// closes.
		MyApplication.getInstance().setTop(getApplicationContext());
		Thread.setDefaultUncaughtExceptionHandler(AppException
				.getAppExceptionHandler());
		AppManager.getAppManager().addActivity(this);
		// 线程池
		try {
			// Three worker threads shared by every request on this screen. They are shut down in
			// onDestroy, or when back is pressed on a progress dialog.
			fixedThreadPool = Executors.newFixedThreadPool(3);
			Intent j = getIntent();
			wwww = j.getStringExtra("wwww");
			
			x=j.getStringExtra("x");
			Log.i("OOOOO", "1..."+x);
			
			// Must run before onResume, because onResume reads mNoNet.
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// While the no-network panel is showing, no reload happens on resume. The user retries
		// with the load_again button instead.
		if(mNoNet.getVisibility()!=View.VISIBLE){
			getData();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (fixedThreadPool != null)
			fixedThreadPool.shutdown();
	}

	private void getData() {
		// list becomes empty as soon as a load starts. It gets the new rows only when the handler
		// receives "ok".
		list = new ArrayList<HashMap<String, Object>>();
		if (list.size() != 0) {
			list.clear();
		}
		final ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();// 本次加载的行，在主线程交给 list
		// The Handler is created on the main thread, since getData is only called from main-thread
		// callbacks. handleMessage can therefore touch views.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				String ccc = (String) msg.obj;
				if ("ok".equals(ccc)) {
					// rows is handed over on the main thread, after the worker has finished
					// filling it, so the adapter and click handlers never see a half-built list.
					list = rows;
					addAddress.setVisibility(View.VISIBLE);

					// An empty list still counts as success. It shows the noaddress text instead
					// of the list.
					if (list.size() == 0) {

						noaddress.setVisibility(View.VISIBLE);
						addressList.setVisibility(View.GONE);

					} else {
						noaddress.setVisibility(View.GONE);
						addressList.setVisibility(View.VISIBLE);
						
					}
					// A new adapter is built on each load, bound to the same list object that the
					// click handlers read.
					adapter = new AddressListAdapter(ProfileActivity.this, list);
					addressList.setAdapter(adapter);
					dialog.dismiss();
				} else if ("no".equals(ccc)) {
					mNoNet.setVisibility(View.VISIBLE);
					addAddress.setVisibility(View.GONE);
					addressList.setVisibility(View.GONE);
					dialog.dismiss();
				}

			};
		};
		dialog = new AqProgressDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		// The first press of back, not a repeat, shuts the pool, finishes the top activity through
		// AppManager and closes the dialog. Returning false leaves the dialog's own key handling
		// in place.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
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
					map1 = new HashMap<String, Object>();
					String result = Net.getJson(Constant.newqueryUserAddress_url, "sigen",
							Constant.sigen);
					// 由于返回的文档有个括号，
					result = result.substring(1, result.length() - 1);
					Log.i("返回2", result);
					// The first and last characters were dropped. For example, "(" + json + ")"
					// becomes the bare object. A reply shorter than two characters throws here and
					// ends in "no".
					JSONObject jsonObject = new JSONObject(result);
					JSONArray jsonArray = jsonObject.getJSONArray("addresslist");

					map1.put("status", jsonObject.getString("status"));
					map1.put("message", jsonObject.getString("message"));

					// There are two passes over the same array. The first keeps rows whose
					// defaultstate is "1" and the second keeps the rest, so order is kept within
					// each group. Example: states 0,1,0 give rows in the order 1,0,2.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonobject2 = (JSONObject) jsonArray.opt(i);
						map2 = new HashMap<String, Object>();
						map2.put("id", jsonobject2.getString("id"));
						map2.put("name", jsonobject2.getString("name"));
						map2.put("phone", jsonobject2.getString("phone"));
						map2.put("defaultstate",
								jsonobject2.getString("defaultstate"));
						map2.put("province", jsonobject2.getString("province"));
						map2.put("city", jsonobject2.getString("city"));
						map2.put("county", jsonobject2.getString("county"));

						// address is overwritten on every row.
						address = jsonobject2.getString("address");
						map2.put("address", address);

						// Only the exact string "1" marks a default.
						if ("1".equals(jsonobject2.getString("defaultstate"))) {
							rows.add(map2);
						}
					}
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonobject2 = (JSONObject) jsonArray.opt(i);
						map2 = new HashMap<String, Object>();
						map2.put("id", jsonobject2.getString("id"));
						map2.put("name", jsonobject2.getString("name"));
						map2.put("phone", jsonobject2.getString("phone"));
						map2.put("defaultstate",
								jsonobject2.getString("defaultstate"));
						address = jsonobject2.getString("address");
						map2.put("address", address);
						map2.put("province", jsonobject2.getString("province"));
						map2.put("city", jsonobject2.getString("city"));
						map2.put("county", jsonobject2.getString("county"));

						if (!"1".equals(jsonobject2.getString("defaultstate"))) {
							rows.add(map2);
						}
					}
					Message msg = new Message();
					msg.obj = "ok";
					handler.sendMessage(msg);
				} catch (NoNetException e) {
					e.printStackTrace();
					// A NoNetException delays the "no" message by 800 ms, so the progress dialog
					// stays up that long.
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

	/**
	 * Asks the server to make the address whose id is in aid the default, so aid must be set by
	 * the row click first. On status "10000" the list reloads and the new default moves to the
	 * top. Any other status only shows a toast and leaves the list as it is.
	 */
	private void setdefaultaddress() {

		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				String ccc = (String) msg.obj;
				if ("ok".equals(ccc)) {

					dialog.dismiss();
					if ("10000".equals(map3.get("status"))) {
						getData();

					} else {
						ToastUtil.showToast(getApplicationContext(), "默认收货地址设置失败");
					}
				} else if ("no".equals(ccc)) {
					dialog.dismiss();
					ToastUtil.showToast(getApplicationContext(), "连接服务器失败...");
				}
			};
		};
		dialog = new AqProgressDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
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
				// map3 is replaced before the request. A failed request therefore leaves it empty
				// rather than holding an earlier reply.
				map3 = new HashMap<String, String>();
				try {
					String result = Net.getJson(Constant.setdefaultaddress_url, "sigen",
							Constant.sigen, "aid", aid);
					// 由于返回的文档有个括号，
					result = result.substring(1, result.length() - 1);

					JSONObject jsonobject = new JSONObject(result);

					map3.put("status", jsonobject.getString("status"));
					map3.put("message", jsonobject.getString("message"));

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

	/**
	 * position is used by the handler to compare the deleted row with the stored choice. The
	 * background task takes the id from delPosition instead, and the delete click sets both to the
	 * same value.
	 */
	private void deleteaddress(final int position) {

		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				String ccc = (String) msg.obj;
				if ("ok".equals(ccc)) {

					if ("10000".equals(map3.get("status"))) {
						dialog.dismiss();
						// If the deleted row matches the stored name, phone and address all three,
						// those three Constant fields are cleared. This check must come before
						// getData, because getData empties list at once.
						if(((""+list.get(position).get("name")).equals(Constant.qusername))&&(""+list.get(position).get("phone")).equals(Constant.qphone)&&(""+list.get(position).get("address")).equals(Constant.qaddress)){
							Constant.qusername="";Constant.qphone="";Constant.qaddress="";
						}
						getData();
						Toast.makeText(getApplicationContext(), "删除成功",
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(getApplicationContext(), "删除失败请重试",
								Toast.LENGTH_LONG).show();
						dialog.dismiss();
					}
				} else if ("no".equals(ccc)) {
					dialog.dismiss();
					Toast.makeText(getApplicationContext(), "连接服务器失败...",
							Toast.LENGTH_LONG).show();
				}
			};
		};
		dialog = new AqProgressDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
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
				map3 = new HashMap<String, String>();
				try {
					// The id is read on the worker thread from the list on screen. A missing id
					// becomes the text "null".
					String id = "" + list.get(delPosition).get("id");

					String result = Net.getJson(Constant.delUserAddress_url, "sigen",
							Constant.sigen, "id", id);
					// 由于返回的文档有个括号，
					result = result.substring(1, result.length() - 1);

					JSONObject jsonobject = new JSONObject(result);

					map3.put("status", jsonobject.getString("status"));
					map3.put("message", jsonobject.getString("message"));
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

	/**
	 * Binds the views and routes backrl, back and addAddress through onClick. load_again gets its
	 * own listener.
	 */
	private void initView() {
		inflater = LayoutInflater.from(this);
		addressList = (ListView) findViewById(R.id.addressList);
		back = (Button) findViewById(R.id.back);
		findViewById(R.id.backrl).setOnClickListener(this);
		back.setOnClickListener(this);
		addAddress = (Button) findViewById(R.id.addAddress);
		addAddress.setOnClickListener(this);
		noaddress = (TextView) findViewById(R.id.noaddress);
		mNoNet = findViewById(R.id.nonet);
		findViewById(R.id.load_again).setOnClickListener( new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Without a network this click does nothing, and the panel stays visible.
						if(MyApplication.getInstance().checkNetworkState()){
							getData();
							mNoNet.setVisibility(View.GONE);
						}
					}
				});
		
	}

	/**
	 * Converts dp to pixels using the screen density and truncates the result. For example, 10 dp
	 * at density 2.0 gives 20 px.
	 */
	private int dp2px(int dp) {
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, getResources().getDisplayMetrics());
		return px;
	}

	/**
	 * Rows and the default flag are taken from data, while click actions read the activity's list.
	 * Both refer to the same list passed in from getData.
	 */
	class AddressListAdapter extends BaseAdapter {
		/**
		 * This holder is reassigned on every getView call. The listeners capture position, not the
		 * holder.
		 */
		ViewHolder holder;

		private Context context;
		private ArrayList<HashMap<String, Object>> data;
		private RelativeLayout curDel_btn;

		private class ViewHolder {
			TextView name, phone, address;
			public LinearLayout delete, edit, setDefault;
			public ImageView iv;
			public RelativeLayout rl;
			public TextView tv;
		}

		public AddressListAdapter(Context context,
				ArrayList<HashMap<String, Object>> data) {
			this.context = context;
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A row view is inflated once and its child views are cached in a ViewHolder tag.
			// Recycled views reuse the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.profile_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.phone = (TextView) convertView.findViewById(R.id.phone);
				holder.address = (TextView) convertView
						.findViewById(R.id.address);
				holder.iv = (ImageView) convertView.findViewById(R.id.iv_default);
				holder.delete = (LinearLayout) convertView
						.findViewById(R.id.delete);
				holder.setDefault = (LinearLayout) convertView
						.findViewById(R.id.setdefaul);
				holder.rl = (RelativeLayout) convertView.findViewById(R.id.rl);
				holder.edit = (LinearLayout) convertView.findViewById(R.id.edit);
				holder.tv = (TextView) convertView.findViewById(R.id.tv_default);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText("" + data.get(position).get("name"));
			holder.phone.setText("" + data.get(position).get("phone"));
			holder.address.setText("" + data.get(position).get("address"));
			// A default row clears the set-default listener. A recycled view may still carry the
			// listener it got while showing a non-default row.
			if (data.get(position).get("defaultstate").equals("1")) {
				holder.iv.setImageResource(R.drawable.new_address_yes);
				holder.tv.setText("默认地址");
				holder.setDefault.setOnClickListener(null);
				
			} else {
				holder.iv.setImageResource(R.drawable.new_address_no);
				holder.tv.setText("设为默认");
				holder.setDefault.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The id is read from the activity's list at tap time, not when the row
						// was drawn.
						aid = (String) list.get(position).get("id");
						setdefaultaddress();
					}
				});
			}
			// Every field is passed to ChangeProfileActivity as a string. A missing value arrives
			// as "null".
			holder.edit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.setClass(ProfileActivity.this, ChangeProfileActivity.class);
					i.putExtra("sigen", Constant.sigen);
					i.putExtra("id", "" + list.get(position).get("id"));
					i.putExtra("name", "" + list.get(position).get("name"));
					i.putExtra("phone", "" + list.get(position).get("phone"));
					i.putExtra("defaultstate",
							"" + list.get(position).get("defaultstate"));
					i.putExtra("address", "" + list.get(position).get("address"));
					i.putExtra("province",
							"" + list.get(position).get("province"));
					i.putExtra("city", "" + list.get(position).get("city"));
					i.putExtra("county", "" + list.get(position).get("county"));
					startActivity(i);
				}
			});
			holder.delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// This is set before the confirm dialog opens, because deleteaddress's task
					// reads it later.
					delPosition = position;
					// A new confirm dialog replaces dialog1 on each tap of a delete button.
					dialog1 = new Dialog(ProfileActivity.this, R.style.dialog1);
					View vv = inflater.inflate(R.layout.activity_suredelete1, null);
					View sure = vv.findViewById(R.id.sure);
					View cancle = vv.findViewById(R.id.cancle);
					dialog1.setContentView(vv);
					dialog1.show();
					sure.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Confirming starts the delete, which shows its own progress dialog,
							// then closes this confirm dialog.
							if (null != dialog1) {
								deleteaddress(position);
								dialog1.dismiss();
							}
						}
					});
					cancle.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (null != dialog1) {
								dialog1.dismiss();
							}
						}
					});
					dialog1.setContentView(vv);
					dialog1.show();
				}
			});
			holder.rl.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Picking a row only does something when the screen was opened with extra "x"
					// equal to "x". It then stores the chosen name, phone, address and id in
					// Constant, sets custom to "10" and closes this screen. Otherwise it opens the
					// address on its own page.
					if("x".equals(x)){
						Constant.qusername=""+list.get(position).get("name");
						Constant.qphone=""+list.get(position).get("phone");
						Constant.qaddress=""+list.get(position).get("address");
						Constant.custom="10";
						Constant.payAid=""+list.get(position).get("id");
						AppManager.getAppManager().finishActivity();
					}else{
						// Without the "x" mode, only sigen, id and defaultstate go to the detail
						// screen.
						Intent i = new Intent(ProfileActivity.this, CheckShouHuoAddress.class);
						i.putExtra("sigen", Constant.sigen);
						i.putExtra("id", "" + list.get(position).get("id"));
						i.putExtra("defaultstate", "" + list.get(position).get("defaultstate"));
						startActivity(i);
					}
				}
			});
			return convertView;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back button and its surrounding area share one branch.
		case R.id.backrl:
		case R.id.back:
			
			AppManager.getAppManager().finishActivity();
			break;

		case R.id.addAddress:
			// Adding is capped at five addresses. With 4 the add screen opens with count "4" and x
			// forwarded. With 5 or more a tip dialog is shown instead.
			int count=list.size();
			if(count<5){
				Intent i=new Intent(this, AddProfileActivity.class);
				i.putExtra("count", count + "");
				Log.i("OOOOO", "2..."+x);
				i.putExtra("x", x);
				startActivity(i);
			}else if(count>=5){
				AddTipDialog td=new AddTipDialog(this);
		    	td.setTips("最多只能添加5条收货地址");
		    	td.show();
			}
			
			
			break;
		default:
			break;
		}
	}
}
