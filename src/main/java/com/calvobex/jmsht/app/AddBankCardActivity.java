/*
 * Lets the user bind a bank card: the bank comes from a spinner filled from a bundled JSON
 * resource, and the card number, holder name and ID number are typed in, with the ID field using a
 * custom on-screen keyboard instead of the system one. On creation the screen builds its views,
 * loads the bank list, and asks the server on a worker thread whether the user already has cards;
 * if any exist, the holder name and ID are prefilled. Submit checks the fields with regular
 * expressions and then sends one of two add requests, chosen by that card count. Every request
 * runs on a three-thread pool and reports back through a Handler created on the main thread, which
 * shows a toast and dismisses the shared progress dialog.
 */
package com.calvobex.jmsht.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.calvobex.jmsht.AppException;
import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.MyApplication;
import com.calvobex.jmsht.base.BaseFragmentActivity;
import com.calvobex.jmsht.util.Net;
import com.calvobex.jmsht.view.AqProgressDialog;
import com.calvobex.jmsht.view.CustomKeyboard;
import com.calvobex.jmsht.view.IKeyboardFinish;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 添加银行卡
 */
public class AddBankCardActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private Button submit, back;
	private Spinner bankSpinning;

	private EditText name_et, cardNumber_et,id_et;
	/**
	 * num, name and id are re-read from the inputs on every click. realname and identity are
	 * written by the query thread and read on the main thread only after its handler message
	 * arrives.
	 */
	private String num, name,id,bankName,realname,identity;// 银行卡号和持卡人名字
	/**
	 * Set only by the spinner's selection listener, together with bankName; both are sent as
	 * request parameters.
	 */
	private String banknum = null;//银行编号
	/**
	 * Built once by getData; each entry is a map with "number" and "name" keys. The adapter and
	 * the selection listener both index into it by spinner position.
	 */
	private List<Map<String, String>> bankList;
	private Map<String, String> bankmap;
	private ScrollView scrollView;
	/**
	 * Card count from the server query. It stays 0 until that query succeeds, and onClick uses it
	 * to pick which addBankCard variant runs.
	 */
	private int bankListSize;
    /**
     * Runs every network request off the main thread; shut down in onDestroy.
     */
    private ExecutorService fixedThreadPool;
	/**
	 * One shared dialog field: each request replaces it with a new non-cancelable dialog, and each
	 * handler dismisses whatever the field holds when its message arrives.
	 */
	private AqProgressDialog dialog = null;
    private Context mContext;
	private CustomKeyboard mCustomKeyboard;
	/**
	 * Completion callback handed to CustomKeyboard; it does nothing when input finishes.
	 */
	private IKeyboardFinish iKeyboardFinish = new IKeyboardFinish() {

		@Override
		public void inputFinish() {

		}

	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature has to run before setContentView, or the window throws once content has
		// been added.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.addbankcard_activity_layout);
		MyApplication.getInstance().setTop(getApplicationContext());
		 //设置全局异常类,当程序发生Uncaught异常的时候,有该类来接管程序,并记录发送错误报告.
        Thread.setDefaultUncaughtExceptionHandler( AppException.getAppExceptionHandler());
	    // 把当前Activity添加到Activtiy管理器中
	    AppManager.getAppManager().addActivity(this);
	    mContext=this;

		// Order matters: initView must find the spinner and inputs before the adapter, listener
		// and query use them, and getData must fill bankList before the adapter and listener read
		// it. Any exception skips the remaining steps and is only printed.
		try {
            fixedThreadPool = Executors.newFixedThreadPool(3);
			initView();
			getData();

			BankAdapter adapter1 = new BankAdapter(bankList, AddBankCardActivity.this);
			bankSpinning.setAdapter(adapter1);


            setListener();
            getBankListSize();
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * 查询用户是否绑定了银行卡
	 */
    private void getBankListSize() {
        // Created on the main thread inside onCreate, so handleMessage runs there and may touch
        // views. ">0" prefills name and ID, "=0" only closes the dialog, and "no" also shows a
        // system-error toast.
        final Handler handler=new Handler() {
            @Override
            public void handleMessage(Message msg) {

                String types=(String) msg.obj;
                if(">0".equals(types)){
                    name_et.setText(realname);
                    id_et.setText(identity);
                    dialog.dismiss();
                }else if("=0".equals(types)){
                    dialog.dismiss();
                }else if("no".equals(types)){
                    Toast.makeText(getApplicationContext(), "系统问题", Toast.LENGTH_LONG).show();
                    dialog.dismiss();
                }
            }

        };
        //true是可按返回键关闭，false是不可
        dialog = new AqProgressDialog(this);
        dialog.setCancelable(false);
        dialog.show();
        fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The first and last characters of the response are dropped before parsing. A
                    // response shorter than two characters makes substring throw, and a null
                    // response makes length() throw; both end in the "no" message.
                    String result = Net.getBankCard(Constant.queryUserBankCard_url, "sigen",Constant.sigen);
                    Log.i("查询结果",String.valueOf(result.length()));
                    result=result.substring(1, result.length()-1);
                    // Expects an object holding a "bankcardlist" array; only the first entry's
                    // realname and identity are used.
                    JSONArray jsonArray= new JSONObject(result).getJSONArray("bankcardlist");
                    bankListSize  =jsonArray.length();
                    if(bankListSize >0){
                        JSONObject jsonObject=(JSONObject) jsonArray.opt(0);
                        realname = jsonObject.getString("realname");
                        identity = jsonObject.getString("identity");
                        Message msg=new Message();
                        msg.obj = ">0";
                        handler.sendMessage(msg);
                    }else{
                        Message msg=new Message();
                        msg.obj = "=0";
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg=new Message();
                    msg.obj = "no";
                    handler.sendMessage(msg);
                }
            }
        });
    }

    private void setListener() {
		// Copies the chosen entry's number and name into banknum and bankName. Position matches
		// bankList because the adapter is built on the same list.
		bankSpinning.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				banknum =(String) ((Map)bankList.get(position)).get("number");
				bankName=(String) ((Map)bankList.get(position)).get("name");
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	private void getData() throws Exception {
		// Reads the whole raw resource, expecting {"banklist":[{"number":..,"name":..},...]}. A
		// missing key throws JSONException, which reaches the catch in onCreate.
		bankList = new ArrayList<Map<String, String>>();
	
		InputStreamReader inputReader = new InputStreamReader( getResources().openRawResource(R.raw.banklist));
		String json;
		try {
			json = readTxtFile(inputReader);
		} finally {
			// Closed in finally so the resource stream is released even if reading throws.
			inputReader.close();
		}

		JSONArray jsonArray = new JSONObject(json).getJSONArray("banklist");
		for (int i = 0; i < jsonArray.length(); i++) {
			bankmap = new HashMap<String, String>();
			JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
			bankmap.put("number", jsonObject.getString("number"));
			bankmap.put("name", jsonObject.getString("name"));
			bankList.add(bankmap);
		}

		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
        if (fixedThreadPool != null) {
            // shutdown lets tasks that were already submitted finish but rejects new ones.
            fixedThreadPool .shutdown();
        }
	}
	/**
	 * 读取txt文本
	 * */
	public String readTxtFile(InputStreamReader inputReader) {
		// readLine strips line endings, so lines are joined with no separator; JSON still parses
		// because newlines there are only whitespace. A read error is printed, and whatever was
		// read so far is returned, which then fails in JSON parsing.
		StringBuffer sb = new StringBuffer();
		try {
			BufferedReader bufReader = new BufferedReader(inputReader);
			String lineTxt = null;
			while ((lineTxt = bufReader.readLine()) != null)
				sb.append(lineTxt);
		} catch (Exception e) {
			System.out.println("读取文件内容出错");
			e.printStackTrace();
		}
		return sb.toString();
	}

	private void initView() throws Exception {
		cardNumber_et = (EditText) findViewById(R.id.cardNumber);
		name_et = (EditText) findViewById(R.id.name_et);
		submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(this);
		back=(Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		scrollView=(ScrollView) findViewById(R.id.scrollView1);
		id_et= (EditText) findViewById(R.id.id_et);
		// On API 10 and below, TYPE_NULL alone keeps the system keyboard away from the ID field.
		// Newer levels hide the soft input for the window and call setShowSoftInputOnFocus(false)
		// by reflection. If that call fails, the error is printed and setup continues.
		if(Build.VERSION.SDK_INT<= 10){//4.0以下
			id_et.setInputType(InputType.TYPE_NULL);
		}else{
			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			//获取焦点时不弹出系统键盘
			try{
				Class<EditText> cls = EditText.class ;
				Method setShowSoftInputOnFocus;
				setShowSoftInputOnFocus = cls.getMethod( "setShowSoftInputOnFocus" ,new Class[] {boolean. class });
				setShowSoftInputOnFocus.setAccessible( true);
				setShowSoftInputOnFocus.invoke( id_et, false );
			} catch (Exception e ) {
				e.printStackTrace();
			}
		}
		KeyboardView keyboardView = (KeyboardView) findViewById(R.id. customKeyboard);
		// The keyboard view starts hidden; CustomKeyboard ties it to the ID field and the empty
		// completion callback.
		keyboardView.setVisibility(View. GONE);
		mCustomKeyboard= new CustomKeyboard(mContext, keyboardView, id_et, iKeyboardFinish);
		id_et.setOnTouchListener( new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch( View v, MotionEvent event) {
				// Each touch on the ID field hides any system keyboard and shows the custom one.
				// Returning false lets the EditText still handle the touch for focus and cursor
				// placement.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context. INPUT_METHOD_SERVICE );
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager. HIDE_NOT_ALWAYS);
				mCustomKeyboard.showKeyboard();
				return false;
			}

		});

		id_et.setOnFocusChangeListener( new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange( View view, boolean b) {
				// Losing focus hides the custom keyboard; gaining focus leaves it to the touch
				// handler.
				if(!b){
                    mCustomKeyboard.hideKeyboard();
                }
			}
		});

		bankSpinning = (Spinner) findViewById(R.id.bankSpinning);
	}

	@Override
	public void onClick(View v) {
         // All three inputs are read on every click, including back, so the fields always hold the
         // latest text.
         num = cardNumber_et.getText().toString().trim();
         name = name_et.getText().toString().trim();
         id = id_et.getText().toString().trim();
		switch (v.getId()) {
		case R.id.back:
			AppManager.getAppManager().finishActivity();
			break;
		case R.id.submit:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context. INPUT_METHOD_SERVICE );
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager. HIDE_NOT_ALWAYS);
			try {
				// The checks run in order: no empty input, then the card pattern, then the ID
				// pattern, and finally dispatch on the card count. The first failing check shows
				// its own toast and stops.
				if (!"".equals(num) && !"".equals(name) && !"".equals(id) && !"".equals(banknum)) {
					if(isBankCard(num)){
						if(isSFZ(id)){
                            // With no card on file, the holder name and ID go with the card. With
                            // existing cards, the shorter request without them is used.
                            if(bankListSize ==0){
                                addBankCard(name, id);
                            }else if(bankListSize >0){
                                addBankCard();
                            }

                        }else{
							Toast.makeText(getApplicationContext(), "请输入正确的身份证号码", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(getApplicationContext(), "请输入正确的银行卡号", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(getApplicationContext(), "请完善您的信息!", Toast.LENGTH_LONG).show();
					
				}
			} catch (Exception e) {

				e.printStackTrace();
			}
		// The submit case has no break and falls through to here, which only breaks.
		default:
			break;

		}
	}

	/**
	 * 判断是否为身份证号码
	 */
	private boolean isSFZ(String text) {
		// Matches the whole string: 15 or 18 characters, all digits except the last, which may be
		// a digit or any letter. For example, seventeen 1s followed by X passes, while 16
		// characters fail.
		String regular="(\\d{14}[0-9a-zA-Z])|(\\d{17}[0-9a-zA-Z])";
		return Pattern.matches(regular, text);
	}

	/**
	 * 检查银行卡格式是否正确
	 */
	private boolean isBankCard(String bankCardNum){
		// Exactly 16 or 19 digits. For example, an 18-digit number, or one with inner spaces (only
		// the ends are trimmed), fails.
		String str = "^(\\d{16}|\\d{19})$";
		Pattern p = Pattern.compile(str);
		Matcher m = p.matcher(bankCardNum);
		return m.matches();
	}
	
	/**
	 * 添加银行卡信息(已提交实名制)
	 */
	@SuppressLint("HandlerLeak")
	private void addBankCard() {
		// Carries "status" and "message" from the worker thread to the handler, which reads it
		// only after the "ok" message.
		final Map<String, String> map = new HashMap<String, String>();
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String types = (String) msg.obj;
				// Status 10000 shows success and closes the screen, and each other listed status
				// shows its own toast. An unlisted status shows nothing, but the dialog is still
				// dismissed.
				if ("ok".equals(types)) {	
					if("10000".equals(map.get("status"))){
						Toast.makeText(getApplicationContext(), "添加成功", Toast.LENGTH_LONG).show();
						// This variant closes with finish(), while the real-name variant closes
						// through AppManager.
						finish();
					}else if("10002".equals(map.get("status"))){
						Toast.makeText(getApplicationContext(), "该银行卡已被绑定", Toast.LENGTH_LONG).show();
					}else if("10003".equals(map.get("status"))){
						Toast.makeText(getApplicationContext(), "身份证验证失败！", Toast.LENGTH_LONG).show();
					}else if("10004".equals(map.get("status"))){
						Toast.makeText(getApplicationContext(), "银行卡验证失败！", Toast.LENGTH_LONG).show();
					}else if("10005".equals(map.get("status"))){
						Toast.makeText(getApplicationContext(), "系统问题", Toast.LENGTH_LONG).show();
					}else if("10007".equals(map.get("status"))){
						Toast.makeText(getApplicationContext(), "验签值不匹配", Toast.LENGTH_LONG).show();
					}
					dialog.dismiss();
				}  else if ("no".equals(types)) {
					dialog.dismiss();
					Toast.makeText(getApplicationContext(), "系统问题", Toast.LENGTH_LONG).show();
				}

			}

		};
		// true是可按返回键关闭，false是不可
		dialog = new AqProgressDialog(this);
		dialog.setCancelable(false);
		dialog.show();
		fixedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Sends sigen, bank number, card number and bank name to userAddBankCard_url1,
					// with no name or identity.
					String result = Net.getJson(Constant.userAddBankCard_url1, "sigen",Constant.sigen,
							"bankno",banknum,"bankcardno",num, "bank",bankName);
					// Same two-character trim as the query. The reply must contain both "status"
					// and "message", or getString throws and the handler gets "no".
					result = result.substring(1,result.length() - 1);
					Log.i("添加结果", result);
					JSONObject jsonObject = new JSONObject(result);
					map.put("status", jsonObject.getString("status"));
					map.put("message", jsonObject.getString("message"));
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
     * 添加银行卡信息（实名制）
     */
    @SuppressLint("HandlerLeak")
    private void addBankCard(final String name, final String id) {
        final Map<String, String> map = new HashMap<String, String>();
        // Same status handling as the other variant; only success closes the screen here, through
        // AppManager.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String types = (String) msg.obj;
                if ("ok".equals(types)) {
                    if ("10000".equals(map.get("status"))) {
                        Toast.makeText(getApplicationContext(), "添加成功", Toast.LENGTH_LONG).show();
                        AppManager.getAppManager().finishActivity();
                    } else if ("10002".equals(map.get("status"))) {
                        Toast.makeText(getApplicationContext(), "该银行卡已被绑定", Toast.LENGTH_LONG).show();
                    } else if ("10003".equals(map.get("status"))) {
                        Toast.makeText(getApplicationContext(), "身份证验证失败！", Toast.LENGTH_LONG).show();
                    } else if ("10004".equals(map.get("status"))) {
                        Toast.makeText(getApplicationContext(), "银行卡验证失败！", Toast.LENGTH_LONG).show();
                    } else if ("10005".equals(map.get("status"))) {
                        Toast.makeText(getApplicationContext(), "系统问题", Toast.LENGTH_LONG).show();
                    } else if ("10007".equals(map.get("status"))) {
                        Toast.makeText(getApplicationContext(), "验签值不匹配", Toast.LENGTH_LONG).show();
                    }
                    dialog.dismiss();
                } else if ("no".equals(types)) {
                    Toast.makeText(getApplicationContext(), "系统问题", Toast.LENGTH_LONG).show();
                    dialog.dismiss();
                }
            }

        };
        // true是可按返回键关闭，false是不可
        dialog = new AqProgressDialog(this);
        dialog.setCancelable(false);
        dialog.show();
        fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Adds realname and identity from the inputs to the parameters and posts to
                    // userAddBankCard_url instead.
                    String result = Net.getJson(Constant.userAddBankCard_url, "sigen", Constant.sigen,
                            "bankno", banknum, "realname", name, "identity", id, "bankcardno", num, "bank", bankName);
                    result = result.substring(1, result.length() - 1);
                    Log.i("添加结果", result);
                    JSONObject jsonObject = new JSONObject(result);
                    map.put("status", jsonObject.getString("status"));
                    map.put("message", jsonObject.getString("message"));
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
	 * Shows each entry's "name" in a text_item1 row. The holder stored in the view's tag lets
	 * recycled rows skip findViewById. The stored context is never used, since rows inflate
	 * through the activity.
	 */
	class BankAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<Map<String, String>> data;
		private Context context;

		public BankAdapter(List<Map<String, String>> data, Context context) {
			this.context = context;
			this.data = data;
			inflater = LayoutInflater.from(AddBankCardActivity.this);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.text_item1, null);
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.text.setText(data.get(position).get("name"));
			return convertView;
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
			// Every item reports id 0; the selection listener goes by position, not id.
			return 0;
		}

		class ViewHolder {
			TextView text;
		}

	}

	/**
	 * Same row layout and holder reuse as BankAdapter, but each item is a plain string shown as
	 * is.
	 */
	class ProvinceAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<String> data;
		private Context context;

		public ProvinceAdapter(List<String> data, Context context) {
			this.context = context;
			this.data = data;
			inflater = LayoutInflater.from(AddBankCardActivity.this);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.text_item1, null);
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.text.setText(data.get(position));
			return convertView;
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
			return 0;
		}

		class ViewHolder {
			TextView text;
		}

	}

	/**
	 * Shows each map's "city" value. Unlike the other two adapters, getItemId returns the
	 * position.
	 */
	class CityAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<Map<String, String>> data;
		private Context context;

		public CityAdapter(List<Map<String, String>> data, Context context) {
			this.context = context;
			this.data = data;
			inflater = LayoutInflater.from(AddBankCardActivity.this);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.text_item1, null);
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.text.setText(data.get(position).get("city"));
			return convertView;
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

		class ViewHolder {
			TextView text;
		}

	}

	
}
