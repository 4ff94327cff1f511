/*
 * Builds the order-confirmation screen for buying goods with points, cash or both. Each resume
 * first fetches the user's points balance, then the goods details and address list, and fills in
 * the price, deduction and total views. Worker tasks run on a four-thread pool and report back
 * through per-request Handlers on the UI thread. The results are kept in fields such as list,
 * list3, inter, sumone_univalence and sumsum1, which the quantity buttons, the deduction toggle
 * and the deduction TextWatcher reuse to recompute the cash total shown in pice1. The buy button
 * posts the exchange through pay(); when the reply has a cash part, requestServer() records the
 * payment and alipay() starts the Alipay SDK. If the SDK does not report the 9000 status, a web
 * payment page opens instead. Some state is shared through static Constant fields, and onDestroy
 * clears part of it.
 */
package com.calvobex.jmsht.app;

import alipayutil.AuthResult;
import alipayutil.OrderInfoUtil2_0;
import alipayutil.PayResult;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.alipay.sdk.app.PayTask;
import com.calvobex.jmsht.AppException;
import com.calvobex.jmsht.AppManager;
import com.calvobex.jmsht.Constant;
import com.calvobex.jmsht.MyApplication;
import com.calvobex.jmsht.base.BaseFragmentActivity;
import com.calvobex.jmsht.exception.NoNetException;
import com.calvobex.jmsht.util.AsyncLoader;
import com.calvobex.jmsht.util.Net;
import com.calvobex.jmsht.util.StringUtil;
import com.calvobex.jmsht.util.ToastUtil;
import com.calvobex.jmsht.view.AddTipDialog;
import com.calvobex.jmsht.view.AqProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One onClick method serves every clickable view registered in initView and in the quantity
 * dialog, and it branches on the view id. Each handler reads the current quantity from the num
 * label instead of from a field, so that label's text is the source of truth for quantity.
 */
public class SurePayIntegralActivity extends BaseFragmentActivity implements OnClickListener {
    public static final String CHECK = "checkbox";
    public static final String NAME = "name";
    private View userIc4;
    private View userIc2;
    private View tprl2;
    private View tprl4;
    private View tprl;
    private TextView phonenum;
    private TextView username;
    private TextView addresscontent;
    private EditText intergrlprice1;
    private TextView intergrlprice2;
    private TextView intergrlsum1;
    private TextView intergrlsum2;
    private ToggleButton mTogBtn;
    private Boolean mCheckable = false;
    private TextView exchangetype;
    private RelativeLayout rl_str;
    private RelativeLayout rl9;
    private TextView nowbuy;
    private TextView numm;
    private TextView shopnumber;
    private TextView num;
    private Button back;
    private EditText content;
    private String maijiacontent;
    private String deductionIntegral;
    private String pay_str;
    private String integral_str;
    private String pay_integer111;
    /**
     * Holds the most recent deduction figure computed by the toggle listener or the add handler.
     * Turning the toggle off sets it back to 0, and nothing else in the file reads it for totals.
     */
    private double intergrlp;
    private double siintergrlp;
    private ImageView imageView1;
    private TextView shopName;
    private RelativeLayout addAddr;
    private ImageView add;
    private Intent ii;
    /**
     * Quantity read from num when the goods details arrive. The toggle-off path later uses it to
     * take freight out of sumsum1 for self pickup, so it keeps the load-time quantity even after
     * add or sub change num.
     */
    private int i;
    private int n;
    /**
     * Unit points of the goods minus the user's points balance, set in getGoodDetail. A negative
     * value means the balance covers one unit's points, and a positive value means it does not;
     * for example, 50 unit points with a balance of 80 gives -30. Every deduction branch checks
     * its sign.
     */
    private double inter;
    private ExecutorService fixedThreadPool;
    /**
     * Typed as a raw List and not read anywhere in the shown code.
     */
    private List beSelectedData = new ArrayList();
    private ArrayList<HashMap<String, Object>> list, list1;
    private ArrayList<HashMap<String, Object>> list3;
    private HashMap<String, Object> map, map1, map2;
    private AqProgressDialog dialog = null;
    /**
     * Value written into Message.what by the pay thread in alipay(), so that the handler there can
     * tell a payment result from an authorisation result.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    private String type;
    /**
     * sumone_univalence is cash plus points plus freight for one unit. sumone is that sum times
     * the quantity, without freight for self pickup. sumsum1 is the running undiscounted total
     * that add and sub keep up to date. pice5, integral5 and freight5 are the unit cash, points
     * and freight parsed from list.
     */
    private double sumsum1, pice_sumd, integral_sumd, sumone_univalence, integral5,
            freight5, pice5, sumone;
    private String freight_sumd;
    /**
     * result5 is the two-decimal total formatted when the details load. result2 stays "0" until
     * add or sub sets it to "1", and the toggle-off branch uses it to choose between result5 and
     * sumsum1.
     */
    private String result5, result2 = "0", result1;
    private String status, requestStatus, requestMsg;
    private int jsonLen;
    private Double smallSum;
    private Dialog dialog1;
    private int h = 0;
    private Dialog exDialog;
    private LinearLayout ll;
    private ImageView mND_add, mND_sub;
    private EditText mND_et;
    private Button mND_cancel, mND_sure;
    private Dialog numDialog;
    private View numDialogView;
    private String mStock;
    /**
     * number1 is the quantity that sub works on, and number2 the quantity that add and the toggle
     * listener work on. Both are refreshed from num before each use.
     */
    private int number1, number2;
    private String mChoseKD;
    /**
     * Static, so the 3000 ms repeat-click window in isFastClick is shared by every instance of
     * this activity.
     */
    private static long lastClickTime;
    private TextView tvChose;
    private String iiii;
    private String count1;
    private String name1;
    private RelativeLayout relativeLayout4;
    private String bankList, orderno, name2, phone2, address2, custom;
    private String path;
    private TextView pice, pice1, pice_sum;
    private String id;
    private String sigen;
    private TextView mTipUseJF;
    private TextView integral;
    private String logo, storename;
    private LayoutInflater inflater;
    private View view;
    private AddTipDialog naDialog;
    // 抵扣积分输入框的文本改动监听
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Runs after each edit of the deduction field and rewrites the shown deduction and the
        // cash total in pice1. The total is pice_sum minus the typed points, and the input is
        // first capped at the goods' points for the current quantity or at the user's balance.
        // Calling setText on the field inside this method fires the watcher again, which then
        // takes the uncapped branch.
        @Override
        public void afterTextChanged(Editable s) {

            try {
                // Parsing the quantity and the typed deduction can throw, for example on a lone
                // "." in the field. Any such exception goes to the catch at the end of this
                // method.
                String num_int = num.getText().toString();
                double num_int_str = Double.parseDouble(num_int);
                // 拿到输入框抵扣金额
                String intergrlprice1_int = intergrlprice1.getText().toString();
                // An empty field shows a deduction of 0.00 and sets the total back to the
                // undiscounted pice_sum. The subtraction on the next lines still parses the
                // previous deductionIntegral, so it throws if that field has never been set.
                if (intergrlprice1_int.equals("") || intergrlprice1_int.equals(null)) {
                    intergrlprice2.setText("0.00");
                    String pice_sum_str = pice_sum.getText().toString();
                    double pd = Double.parseDouble(pice_sum_str) - Double.parseDouble(deductionIntegral);
                    String integral_str = integral.getText().toString();
                    double pay_integer111_str = Double.parseDouble(integral_str);
                    double inn = pay_integer111_str * num_int_str;
                    // 格式转化两位小数
                    String pay_maney1 = String.format("%.2f", inn);
                    pice1.setText("¥" + pice_sum_str);// 合计
                } else {
                    double intergrlprice1_int_str = Double.parseDouble(intergrlprice1_int);
                    // 获取商品的积分
                    String integral_str = integral.getText().toString();
                    if (integral_str.equals("") ||
                            integral_str.equals(null)) {

                    } else {
                        double pay_integer111_str = Double.parseDouble(integral_str);
                        // 商品积分乘以数量
                        double d = pay_integer111_str * num_int_str;
                        double integral_sum = Double.parseDouble(Constant.integral);
                        String integral_sum_str = String.valueOf(integral_sum);// 用户总积分
                        // The raw typed text becomes deductionIntegral. pay() later sends this
                        // value as the deduction unless the buy button overwrites it first.
                        deductionIntegral = intergrlprice1_int;
                        if (deductionIntegral.equals("") || deductionIntegral.equals(null)) {

                        } else {
                            // 拿到输入框积分数量
                            double deductionIntegral_str = Double.parseDouble(deductionIntegral);
                            // The unit points come from the first map in list, and the quantity is
                            // parsed again from num. pn is the most points this order can absorb;
                            // for example, 50 unit points times 2 gives pn = 100.0.
                            double pay_integer = Double.parseDouble(list.get(0).get("pay_integer")
                                    + "");// 后台商品积分
                            int number2 = Integer.parseInt(num.getText().toString());// 商品的数量
                            double pn = pay_integer * number2;// 商品总积分
                            String pn_str = String.valueOf(pn);
                            // 商品积分小于用户总积分
                            if (inter < 0) {
                                // 如果输入的积分 > 商品总积分
                                if (deductionIntegral_str > pn) {
                                    // Case where the balance covers one unit (inter < 0): input
                                    // above pn is replaced with pn. For example, unit points 50,
                                    // quantity 2, balance 80 and typed 120 give a field of "100.0"
                                    // (String.valueOf keeps one decimal) and a total of pice_sum
                                    // minus 100. The setText re-enters the watcher with 100.0,
                                    // which is no longer above pn.
                                    intergrlprice1.setText(pn_str);
                                    intergrlprice2.setText(pn_str);
                                    String pice_sum_str = pice_sum.getText().toString();
                                    double pd1 = Double.parseDouble(pice_sum_str)
                                            - Double.parseDouble(pn_str);
                                    // 格式转化两位小数
                                    String pay_maney11 = String.format("%.2f", pd1);
                                    pice1.setText("¥" + pay_maney11);// 合计
                                } else {
                                    // An input within the goods' points is shown as typed, and the
                                    // total drops by exactly that amount.
                                    intergrlprice2.setText(intergrlprice1_int + "");
                                    String pice_sum_str = pice_sum.getText().toString();
                                    double pd = Double.parseDouble(pice_sum_str)
                                            - Double.parseDouble(deductionIntegral);
                                    // 格式转化两位小数
                                    String pay_maney1 = String.format("%.2f", pd);
                                    pice1.setText("¥" + pay_maney1);// 合计
                                }

                            } else {
                                // 如果输入的积分 > 用户总积分
                                if (deductionIntegral_str > integral_sum) {
                                    // Case where the balance does not cover one unit: input is
                                    // capped at the user's whole balance. For example, with a
                                    // balance of 30 and 45 typed, the field becomes "30.0" and the
                                    // total is pice_sum minus 30.
                                    intergrlprice1.setText(integral_sum_str);
                                    intergrlprice2.setText(integral_sum_str);
                                    String pice_sum_str = pice_sum.getText().toString();
                                    double pd1 = Double.parseDouble(pice_sum_str)
                                            - Double.parseDouble(integral_sum_str);
                                    // 格式转化两位小数
                                    String pay_maney11 = String.format("%.2f", pd1);
                                    pice1.setText("¥" + pay_maney11);// 合计
                                } else {
                                    intergrlprice2
                                            .setText(StringUtil.formatDouble2str(intergrlprice1_int_str
                                                    + ""));
                                    String pice_sum_str = pice_sum.getText().toString();
                                    double pd = Double.parseDouble(pice_sum_str)
                                            - Double.parseDouble(deductionIntegral);
                                    // 格式转化两位小数
                                    String pay_maney1 = String.format("%.2f", pd);
                                    pice1.setText("¥" + pay_maney1);// 合计
                                }

                            }
                        }

                    }
                }


            } catch (Exception e) {
                // On any exception the field is reset to pay_str, the unit points at two decimals
                // set by getGoodDetail. That setText runs this watcher once more with a parseable
                // value, as long as pay_str has already been set.
                intergrlprice1.setText(pay_str);
            }

        }
    };
    private static int itemCheckbox;
    private boolean firstIn = true;// 初次进入或第二次进入页面
    private String brand;
    private ImageView goodImg;
    private TextView goodName;
    private String exchange;
    private RelativeLayout ll3;
    private ImageView sub;
    private String attribute;
    private String aid = "";
    private String mid = "";
    private String mJF, mMoney;
    private TextView textView3, sum_textView3;
    private TextView textView4;
    private String mCount;//最多限定数量
    private Boolean mFlag = false;
    private RelativeLayout useJF;
    private Boolean isCash;
    private String ORDERNUM, PAYMONEY, MONEY, SELLER, APP_ID, RSA_PRIVATE, NOTIFY_URL, RETURN_URL;
    private boolean alipayFlag = false;
    private TextView yunfei;
    private double addIntegral;
    private String successurl;

    /**
     * Sets up the activity without touching its views, because initView and getData run in
     * onResume. The two dialog builders must run in this order, since choseKD_Dialog assigns the
     * inflater that num_Dialog uses; swapping them would end in a NullPointerException inside the
     * try.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.surepay_activity_layout);
        MyApplication.getInstance().setTop(getApplicationContext());
        //设置全局异常捕获
        // 设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(AppException.getAppExceptionHandler());
        // 添加Activity到堆栈
        AppManager.getAppManager().addActivity(this);
        try {
            // 创建固定大小的线程池
            fixedThreadPool = Executors.newFixedThreadPool(4);
            choseKD_Dialog();// 配送方式弹出框
            num_Dialog();// 商品数量弹出框
            // Intent extras give the goods id, shop data and the cash and points labels. The name,
            // phone, address and custom values come from the caller. iiii and custom are copied
            // into Constant for later reads.
            ii = getIntent();
            id = ii.getStringExtra("id");
            logo = ii.getStringExtra("logo1");
            storename = ii.getStringExtra("storename1");
            name1 = ii.getStringExtra("name1");
            count1 = ii.getStringExtra("count1");
            mJF = ii.getStringExtra("pay_integral1");// 商品积分
            mMoney = ii.getStringExtra("pay_maney1");// 商品现金
            name2 = ii.getStringExtra("name");// 收货地址
            phone2 = ii.getStringExtra("phone");
            address2 = ii.getStringExtra("address");
            custom = ii.getStringExtra("custom");
            iiii = ii.getStringExtra("iiii");
            // The chosen delivery method in Constant.distribution wins when it is non-empty.
            // Otherwise express delivery is the default, and onResume then ticks its icon.
            if ("".equals(Constant.distribution)) {
                mChoseKD = "快递邮寄";// 配送方式
            } else {
                mChoseKD = Constant.distribution;// 配送方式
            }
            // getGoodDetail compares Constant.iiii with "9" and "8" when it picks how to show the
            // first total, so this copy must happen before onResume.
            Constant.iiii = iiii;
            Constant.custom = custom;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 商品数量弹出框
    private void num_Dialog() {
        // Builds the quantity-entry dialog, centred and 80 percent of the display width; a 1080 px
        // wide screen gives 864 px. It relies on inflater already being set by choseKD_Dialog. The
        // attributes are read, changed and written back with setAttributes so the width takes
        // effect.
        numDialog = new Dialog(this, R.style.dialog2);
        numDialogView = inflater.inflate(R.layout.numdialog, null);
        numDialog.setContentView(numDialogView);
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = numDialog.getWindow().getAttributes();
        lp.width = (int) (display.getWidth() * 0.8); // 宽度为屏幕的80%
        numDialog.getWindow().setGravity(Gravity.CENTER);

        numDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim); // 添加动画
        numDialog.getWindow().setAttributes(lp);
    }

    // 配送方式弹出框
    private void choseKD_Dialog() {
        // Builds the bottom sheet for choosing delivery, full display width and 40 percent of its
        // height, so a 1920 px tall screen gives 768 px. The inflated view is kept in the field
        // view so that initView can find the option rows and tick icons in it.
        exDialog = new Dialog(this, R.style.dialog2);
        inflater = LayoutInflater.from(this);
        view = inflater.inflate(R.layout.activity_peisongfangshi, null);
        exDialog.setContentView(view);

        Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = exDialog.getWindow().getAttributes();
        lp.width = display.getWidth(); // 宽度为屏幕宽度
        lp.height = (int) (d.getHeight() * 0.4); // 高度设置为屏幕的0.4
        exDialog.getWindow().setGravity(Gravity.BOTTOM);

        exDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim); // 添加动画
        exDialog.getWindow().setAttributes(lp);

    }

    @Override
    protected void onDestroy() {
        // shutdown() stops the pool from taking new tasks but does not interrupt running ones, so
        // a request in progress may still post to its Handler after this.
        super.onDestroy();
        // 关闭线程池
        if (fixedThreadPool != null) {
            fixedThreadPool.shutdown();
        }
        // Clears the address override, chosen address id and saved quantity in Constant, so the
        // next order screen does not take over this order's choices.
        Constant.qusername = "";
        Constant.qphone = "";
        Constant.qaddress = "";
        Constant.payAid = "";
        Constant.shop_count = "";
    }

    @Override
    protected void onResume() {
        // While the Alipay flow is active, alipayFlag skips the rebuild so the SDK's return does
        // not reload the order. Any other resume, for example coming back from the address pages,
        // rebinds views and reloads everything from the server.
        super.onResume();
        if (!alipayFlag) {
            initView();
            getData();
            // The saved quantity is written into num before the details arrive. getData only
            // queues work, so the handler in getGoodDetail reads this restored value when it
            // computes totals.
            if (!"".equals(Constant.shop_count)) {
                num.setText(Constant.shop_count);
            }
            exchangetype.setText(mChoseKD);
            if ("快递邮寄".equals(mChoseKD)) {
                ((ImageView) userIc2).setImageDrawable(getResources().getDrawable(
                        R.drawable.gouxuan));
            } else if ("线下自取".equals(mChoseKD)) {
                ((ImageView) userIc4).setImageDrawable(getResources().getDrawable(
                        R.drawable.gouxuan));
            }
        }
    }

    // 获取数据
    private void getData() {
        // 查询积分
        loginList = new ArrayList<HashMap<String, Object>>();
        // Shows a progress dialog and logs in with the stored phone and password to refresh the
        // points balance. It then chains into getGoodDetail, so the two requests run one after the
        // other. The handler calls getGoodDetail on both success and failure; after a failure the
        // previous Constant.integral is used.
        @SuppressLint("HandlerLeak")
        Handler handler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                String result = (String) msg.obj;
                // loginList only gets an integral entry when the login status is 10000. The null
                // check keeps the previous balance in that case, and an empty list would throw
                // here.
                if ("ok".equals(result) && loginList.get(0).get("integral") != null) {
                    Constant.jifen = Constant.integral = (String) (loginList.get(0).get("integral"));
                }
                // 积分查询结束后继续访问服务器
                getGoodDetail();
            }

            ;
        };
        dialog = new AqProgressDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        // Pressing back while loading shuts down the pool and finishes the activity. Returning
        // false lets the dialog handle the key as well.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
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
        // 登录获取用户积分
        fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String result;
                    // The reply has its first and last characters dropped before JSON parsing, so
                    // the server must wrap the JSON object in one extra character on each side.
                    // Any exception, including a parse failure, sends "no" to the handler.
                    result = Net.getJson(Constant.login_url, "phone", Constant.userphone, "password", Constant.pwd);
                    result = result.substring(1, result.length() - 1);
                    Log.i("确认订单获取积分 登录结果", result);
                    JSONObject jsonObject = new JSONObject(result);
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    Log.i("结果", "" + jsonObject.get("message"));
                    map.put("message", jsonObject.getString("message"));
                    map.put("status", jsonObject.getString("status"));
                    if ("10000".equals(jsonObject.getString("status"))) {
                        map.put("integral", jsonObject.getString("integral"));
                    }
                    loginList.add(map);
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
     * Keeps the delivery label's text so onResume can restore it after views are rebound. mFlag is
     * set to false so that the add and sub clicks made during the reload do not show limit or
     * stock tips.
     */
    @Override
    protected void onStop() {
        super.onStop();
        mChoseKD = exchangetype.getText().toString();
        mFlag = false;
    }

    private ArrayList<HashMap<String, Object>> loginList;

    /**
     * Loads the goods detail and the address list on the pool, then fills every price and address
     * view on the UI thread. It also fixes the values later used by the other methods: inter,
     * pay_str, sumone_univalence, freight5, exchange, mStock and mCount. list and list3 are
     * replaced with new lists before the request, so older data is dropped.
     */
    private void getGoodDetail() {
        list = new ArrayList<HashMap<String, Object>>();
        list3 = new ArrayList<HashMap<String, Object>>();
        @SuppressLint("HandlerLeak")
        Handler handler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                String result = (String) msg.obj;
                if ("ok".equals(result)) {
                    textView3.setVisibility(View.VISIBLE);
                    textView4.setVisibility(View.VISIBLE);
                    // With a spec detail id in Constant, the chosen spec text read by the worker
                    // is shown. Otherwise the spec label is hidden but still takes up space.
                    if (Constant.detailId != "") {
                        // 设置选择的规格
                        tvChose.setText(attribute);
                        tvChose.setVisibility(View.VISIBLE);
                    } else {
                        tvChose.setVisibility(View.INVISIBLE);
                    }
                    AsyncLoader loader = new AsyncLoader(SurePayIntegralActivity.this);
                    // The quantity comes from num, which onResume may have restored from
                    // Constant.shop_count. It drives the totals below, and the field i keeps it
                    // for the toggle listener.
                    i = Integer.parseInt(num.getText().toString());// 拿到当前商品的数量

                    if (jsonArray3.length() == 0) {
                        rl9.setVisibility(View.GONE);
                        addresscontent.setText("请先添加收货地址");

                    } else {
                        rl9.setVisibility(View.VISIBLE);
                        // The first address is shown, then any entry whose defaultstate is "1"
                        // replaces it. If several are marked, the last one in the list wins.
                        if (list3.get(0).get("address").equals("")
                                || list3.get(0).get("address").equals(null) || list3.get(0).get("address").equals("null")) {
                            addresscontent.setText("请先添加收货地址");
                        } else {
                            addresscontent.setText("收货地址：" + list3.get(0).get("address"));
                            username.setText("收货人：" + list3.get(0).get("name"));
                            phonenum.setText(list3.get(0).get("phone") + "");
                            int k = 0;
                            for (; k < list3.size(); k++) {
                                if (list3.get(k).get("defaultstate").equals("1")) {
                                    addresscontent.setText("收货地址：" + list3.get(k).get("address"));
                                    username.setText("收货人：" + list3.get(k).get("name"));
                                    phonenum.setText(list3.get(k).get("phone") + "");
                                }
                            }
                        }
                    }

                    double pay_integer = Double.parseDouble(list.get(0).get("pay_integer") + "");
                    double sum_integral = Double.parseDouble(Constant.integral);// 用户总积分
                    // 进行积分的计算:1.如果用户总积分大于商品积分  2.如果用户总积分小于商品积分
                    // 商品积分减去用户总积分
                    inter = pay_integer - sum_integral;
                    String pay_integer_str = String.format("%.2f", pay_integer);
                    pay_str = String.format("%.2f", pay_integer);
                    double integral_1 = Double.parseDouble(Constant.integral);
                    integral_str = String.format("%.2f", integral_1);
                    if (inter < 0) {
                        intergrlprice1.setText(pay_integer_str);
                        intergrlprice2.setText(pay_integer_str);

                        intergrlsum1.setText(integral_str);
                        intergrlsum2.setText(pay_integer_str);
                    } else if (inter > 0) {
                        intergrlprice1.setText(integral_str);
                        intergrlprice2.setText(integral_str);
                        intergrlsum1.setText(integral_str);
                        intergrlsum2.setText(integral_str);
                    }
                    if ("0.00".equals(intergrlsum1.getText())) {
                        mTipUseJF.setText("(可用积分兑现,1积分=¥1.00)");
                    }

                    loader.displayImage((String) list.get(0).get("scopeimg"), goodImg);
                    loader.displayImage(logo, imageView1);
                    goodName.setText(list.get(0).get("name") + "");
                    freight5 = Double.parseDouble(list.get(0).get("freight") + "");
                    pice5 = Double.parseDouble(list.get(0).get("pay_maney") + "");
                    integral5 = Double.parseDouble(list.get(0).get("pay_integer") + "");
                    // 分别判断是否是由现金或者积分组成
                    if (list.get(0).get("pay_maney").equals("0")) {

                        // 如果是单积分
                        pice.setVisibility(View.GONE);
                        textView3.setVisibility(View.GONE);
                        pay_integer111 = String.format("%.2f", integral5);// 格式转化两位小数
                        integral.setText(pay_integer111);
                    } else if (list.get(0).get("pay_integer").equals("0")) {
                        // 如果是单现金
                        String pay_maney111 = String.format("%.2f", pice5);// 格式转化两位小数
                        pice.setText("¥" + pay_maney111);
                        integral.setVisibility(View.GONE);
                        textView4.setVisibility(View.GONE);
                        textView3.setVisibility(View.GONE);
                    } else {
                        // 积分和现金都有的情况.
                        String pay_maney222 = String.format("%.2f", pice5);// 格式转化两位小数
                        if (pay_maney222.equals("0.00")) {
                            pice.setVisibility(View.GONE);
                            textView3.setVisibility(View.GONE);
                        } else {
                            pice.setText("¥" + pay_maney222);// 商品现金价格
                        }
                        String pay_integer222 = String.format("%.2f", integral5);// 格式转化两位小数
                        if (pay_integer222.equals("0.00")) {
                            integral.setVisibility(View.GONE);
                            textView4.setVisibility(View.GONE);
                            textView3.setVisibility(View.GONE);
                        } else {
                            integral.setText(pay_integer222);// 商品积分
                        }
                    }

                    // The unit total adds cash, points and freight at a rate of one point to one
                    // unit of money. For example, cash 20, points 50 and freight 5 give 75; a
                    // quantity of 2 gives sumone 150 by express, or 140 for self pickup.
                    sumone_univalence = pice5 + integral5 + freight5; // 单品总价格
                    if (!"线下自取".equals(exchangetype.getText())) {
                        sumone = (pice5 + integral5 + freight5) * i;// 运费和商品的总价格
                    } else {
                        sumone = (pice5 + integral5) * i;// 商品总价格
                    }
                    double sum1 = sumone;
                    result5 = String.format("%.2f", sum1);// 格式转化两位小数，合计总价格
                    double dp = Double.parseDouble(Constant.integral);// 用户总积分
                    // sd is the order total minus the whole balance. The "9" path shows it when
                    // the balance does not cover one unit's points.
                    double sd = sum1 - dp;// 合计价格 减 总积分
                    String sd_str = String.format("%.2f", sd);
                    // 合计总价格
                    pice_sum.setText(result5);

                    double pice;
                    if (!"线下自取".equals(exchangetype.getText())) {
                        pice = pice5 + freight5;// 应付现金价格
                    } else {
                        pice = pice5;// 应付现金价格
                    }
                    // picepice is the cash part alone for the quantity. For example, cash 20,
                    // freight 5 and quantity 2 give 50.00; the "9" path shows it when the balance
                    // covers the points.
                    String picepice = String.format("%.2f", i * pice);
                    if (Constant.iiii.equals("9")) {
                        if (mTogBtn.isChecked()) {
                            if (inter > 0) {
                                pice1.setText("¥" + sd_str);// 合计
                            } else {

                                pice1.setText("¥" + picepice);// 合计
                            }
                        } else {
                            if (inter > 0) {
                                pice1.setText("¥" + result5);// 合计
                            } else {

                                pice1.setText("¥" + result5);// 合计
                            }
                        }

                    } else if (Constant.iiii.equals("8")) {
                        if (mTogBtn.isChecked()) {
                            if (inter > 0) {
                                double ip1_str = Double.parseDouble(intergrlprice1.getText().toString());
                                String ip1_str1 = String.format("%.2f", ip1_str);

                                double ci_str = Double.parseDouble(Constant.integral);
                                String ci_str1 = String.format("%.2f", ci_str);

                                if (ip1_str > ci_str) {
                                    intergrlprice1.setText(ci_str1);
                                    intergrlprice2.setText(ci_str1);
                                    intergrlsum2.setText(ci_str1);


                                    double ci_str11 = Double.parseDouble(ci_str1);
                                    double sd1 = sumone - ci_str11;
                                    String sd1_str = String.format("%.2f", sd1);
                                    pice1.setText("¥" + sd1_str);// 合计
                                } else {
                                    intergrlprice1.setText(deductionIntegral);
                                    intergrlprice2.setText(deductionIntegral);
                                    intergrlsum2.setText(deductionIntegral);


                                    double deductionIntegral_str = Double.parseDouble(deductionIntegral);
                                    double sd1 = sumone - deductionIntegral_str;
                                    String sd1_str = String.format("%.2f", sd1);
                                    pice1.setText("¥" + sd1_str);// 合计
                                }

                            } else {
                                intergrlprice1.setText(deductionIntegral);
                                intergrlprice2.setText(deductionIntegral);
                                intergrlsum2.setText(deductionIntegral);
                                double deductionIntegral_str = Double.parseDouble(deductionIntegral);
                                double sd1 = sumone - deductionIntegral_str;
                                String sd1_str = String.format("%.2f", sd1);
                                pice1.setText("¥" + sd1_str);// 合计
                            }

                        } else {
                            if (inter > 0) {
                                pice1.setText("¥" + result5);// 合计
                            } else {
                                pice1.setText("¥" + result5);// 合计
                            }
                        }
                    }

                    // Applies the freight rule for the current delivery method. On first load by
                    // express, firstIn is still true, so only the freight label is set and the
                    // totals already include freight through sumone.
                    resetTotalFreight();
                    // good_type "1" locks the toggle on and makes the deduction field uneditable,
                    // so these goods can only be bought with a points deduction.
                    if ("1".equals(list.get(0).get("good_type"))) {
                        mTogBtn.setChecked(true);
                        mTogBtn.setClickable(false);
                        intergrlprice1.setFocusable(false);
                    }

                    // When an earlier add or sub saved a deduction, the field is set to the full
                    // balance. The TextWatcher then caps the value and recomputes the total from
                    // it.
                    if (!"".equals(Constant.surePayIntegral)) {
                        intergrlprice1.setText(Constant.integral);
                    }
                    // An address picked on another screen and placed in Constant overrides the
                    // list address, but only when name, phone and address are all non-empty.
                    if (!"".equals(Constant.qusername) && !"".equals(Constant.qphone) && !"".equals(Constant.qaddress)) {
                        addresscontent.setText("收货地址：" + Constant.qaddress);
                        username.setText("收货人：" + Constant.qusername);
                        phonenum.setText(Constant.qphone);
                    }
                    // Clicking add and then sub leaves the quantity as it was but runs the full
                    // recalculation, which also sets sumsum1 and result2. mFlag is still false
                    // here, so the limit and stock checks in add do not stop the step. For
                    // example, 2 becomes 3 and then 2 again.
                    add.performClick();
                    sub.performClick();
                    mFlag = true;
                    dialog.dismiss();
                } else if ("no".equals(result)) {
                    dialog.dismiss();
                    Toast.makeText(getApplicationContext(), "连接服务器失败", 1)
                            .show();
                }
            }

            ;
        };

        fixedThreadPool.execute(new Runnable() {
            String result;

            @Override
            public void run() {
                try {
                    if (Constant.detailId != "") {
                        // The request adds Constant.buyDetailId only when Constant.detailId is
                        // set. Like the login reply, the response has its first and last
                        // characters dropped before parsing.
                        result = Net.getJson(Constant.sureorder_url, "gid", id, "sigen", Constant.sigen, "logo", "", "storename", storename, "detailId", Constant.buyDetailId);
                        Log.i("qqqqq", "---------------------------" + Constant.buyDetailId);
                    } else {
                        result = Net.getJson(Constant.sureorder_url, "gid", id, "sigen", Constant.sigen, "logo", "", "storename", storename);
                    }
                    result = result.substring(1, result.length() - 1);
                    Log.i("确认订单进去数据：", result);
                    JSONObject jsonObject = new JSONObject(result);
                    bankList = (String) jsonObject.get("bankList");
                    path = (String) jsonObject.get("path");
                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                    // addresslist
                    jsonArray3 = jsonObject.getJSONArray("addresslist");
                    ArrayList<HashMap<String, Object>> reqlist = new ArrayList<HashMap<String, Object>>();
                    for (int j = 0; j < jsonArray3.length(); j++) {
                        JSONObject jsonObject3 = (JSONObject) jsonArray3.opt(j);
                        Log.i("每一条的地址数据：", jsonObject3.toString());
                        HashMap<String, Object> map3 = new HashMap<String, Object>();
                        map3.put("name", jsonObject3.get("name"));
                        map3.put("id", jsonObject3.get("id"));
                        map3.put("phone", jsonObject3.get("phone"));
                        map3.put("address", jsonObject3.get("address"));
                        map3.put("defaultstate", jsonObject3.get("defaultstate"));
                        reqlist.add(map3);
                    }
                    list3.clear();
                    list3.addAll(reqlist);

                    // One map object is filled for every goods entry and added on each pass. Every
                    // element of list is therefore the same map, and list.get(0) holds the last
                    // entry's values.
                    HashMap<String, Object> map = new HashMap<String, Object>();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
                        map.put("id", jsonObject2.get("id"));
                        map.put("name", jsonObject2.get("name"));// 商品名称
                        map.put("pay_integer", jsonObject2.get("pay_integer"));// 商品积分
                        map.put("pay_maney", jsonObject2.get("pay_maney"));// 商品现金
                        map.put("note", jsonObject2.get("note"));    // 商品简介
                        brand = (String) jsonObject2.get("brand");
                        map.put("brand", brand);
                        map.put("account", jsonObject2.get("account"));
                        map.put("freight", jsonObject2.get("freight")); // 商品运费
                        map.put("scopeimg", jsonObject2.getString("scopeimg"));// 商品图片
                        map.put("exchange", jsonObject2.get("exchange"));// 配送方式
                        map.put("type", jsonObject2.get("type"));// 购买形式
                        map.put("scope", jsonObject2.get("scope"));
                        map.put("number", jsonObject2.get("number"));
                        map.put("good_type", jsonObject2.getString("good_type"));// 为1时必须使用积分抵扣
                        if (Constant.detailId != "") {
                            attribute = jsonObject2.getString("attribute_str");// 规格列表
                        }
                        exchange = jsonObject2.getString("exchange");
                        // Stock and purchase limit are kept as strings and parsed with
                        // Integer.parseInt on add and in the quantity dialog, so they must be
                        // whole numbers. A limit of 0 means no limit.
                        mStock = jsonObject2.getString("stock");// 最多库存
                        mCount = jsonObject2.getString("count");// 最多限定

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

    // 支付
    private void pay() {
        // Submits the exchange, sending quantity, address, phone, deduction, delivery type and the
        // buyer's note, and handles the reply. For the success status, type 0 ends on the success
        // page, while types 1 and 2 go on to requestServer with the progress dialog still showing.
        // The status and map fields the handler reads are written by the worker before it posts
        // "ok".
        @SuppressLint("HandlerLeak")
        Handler handler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                String result = (String) msg.obj;
                if ("ok".equals(result)) {
                    if ("10000".equals(status)) {
                        // For a reply with a cash part, the spinner stays up because
                        // requestServer's handler dismisses it. Type 0 clears the saved deduction
                        // in Constant and finishes this screen after opening the success page.
                        if (type.equals("2") || type.equals("1")) {
                            requestServer();
                        } else if (type.equals("0")) {
                            // 跳转到兑换成功页面
                            dialog.dismiss();
                            Intent i = new Intent(SurePayIntegralActivity.this,
                                    ExchangeSucceedActivity.class);
                            startActivity(i);
                            Constant.surePayIntegral = "";
                            AppManager.getAppManager().finishActivity();
                        }
                    } else if ("10001".equals(status)) {
                        // 10001表示兑换失败
                        Intent i = new Intent(SurePayIntegralActivity.this,
                                ExchangeFailActivity.class);
                        startActivity(i);
                        // map is the field refilled by the worker in this method, so its message
                        // belongs to this reply.
                        String message = (String) map.get("message");
                        Toast.makeText(getApplicationContext(), message, 1).show();
                        dialog.dismiss();
                    } else if ("10005".equals(status)) {
                        String message = (String) map.get("message");
                        Toast.makeText(getApplicationContext(), message, 1).show();
                        dialog.dismiss();
                    } else if ("10003".equals(status)) {
                        // 弹出框显示提示信息，3秒后自动关闭
                        String message = (String) map.get("message");
                        num.getText().toString();

                        // Status 10003 shows the server's message in a dialog. A background thread
                        // sleeps 3000 ms and then closes it on the UI thread, but only if it is
                        // still showing.
                        dialog1 = new Dialog(SurePayIntegralActivity.this,
                                R.style.dialog3);
                        View vv = (View) LayoutInflater.from(
                                SurePayIntegralActivity.this).inflate(
                                R.layout.activity_chaochuxiangou, null);
                        TextView aaaaaa = (TextView) vv
                                .findViewById(R.id.aaaaaa);
                        aaaaaa.setText(message);
                        dialog1.setContentView(vv);
                        dialog1.show();

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                SystemClock.sleep(3000);
                                runOnUiThread(new Runnable() {// 在主线程关闭
                                    @Override
                                    public void run() {
                                        if (dialog1.isShowing()) {
                                            dialog1.dismiss();
                                        }
                                    }
                                });
                            }
                        }).start();
                        dialog.dismiss();
                    } else if ("10007".equals(status)) {
                        String message = (String) map.get("message");
                        Toast.makeText(getApplicationContext(), message, 1).show();
                        dialog.dismiss();
                    }
                } else if ("no".equals(result)) {
                    dialog.dismiss();
                    ToastUtil.showToast(getApplicationContext(),
                            "网络请求失败，请检查您的网络设置");
                }
            }

            ;
        };

        // A new dialog that cannot be cancelled replaces the loading one, so the user cannot back
        // out while the exchange is being submitted.
        dialog = new AqProgressDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String typeRequest;
                    // Express delivery is sent as type "0" and any other label as "1".
                    if ("快递邮寄".equals(exchangetype.getText())) {
                        typeRequest = "0";
                    } else {
                        typeRequest = "1";
                    }
                    String aid = null;
                    // Without an address chosen elsewhere, the last address marked default is
                    // used, and otherwise the first one. For example, ids 7 and 9 with
                    // defaultstate "0" and "1" give aid "9". An empty list3 throws here and
                    // reports "no".
                    if ("".equals(Constant.payAid)) {
                        for (int i = 0; i < list3.size(); i++) {
                            if ("1".equals(list3.get(i).get("defaultstate"))) {
                                aid = "" + list3.get(i).get("id");
                            }
                        }
                        if (aid == null) {
                            // 没有默认，选择列表中的第一个
                            aid = "" + list3.get(0).get("id");
                        }
                    } else {
                        aid = Constant.payAid;
                    }
                    // The phone starts as the first address's phone and is replaced by the phone
                    // of the address whose id matches aid.
                    String phone = list3.get(0).get("phone") + "";
                    for (int i = 0; i < list3.size(); i++) {
                        if (aid.equals("" + list3.get(i).get("id"))) {
                            phone = "" + list3.get(i).get("phone");
                        }
                    }
                    String result = Net.getJson(Constant.saveUserExchange_url, "sigen", Constant.sigen,
                            "number", num.getText().toString(), "tmid", "", "phone", phone,
                            "deductionIntegral", deductionIntegral, "gid", id, "aid", aid, "type", typeRequest, "remark", content.getText().toString(), "detailId", Constant.detailId);

                    result = result.substring(1, result.length() - 1);
                    JSONObject jsonObject = new JSONObject(result);
                    jsonLen = jsonObject.length();
                    map = new HashMap<String, Object>();
                    status = jsonObject.getString("status");
                    map.put("status", status);

                    map.put("message", jsonObject.getString("message"));
                    // Only the success status carries type. Types 1 and 2 also carry the order
                    // number, the amounts, the return and notify URLs and the signing values that
                    // requestServer and alipay() read from these fields.
                    if ("10000".equals(status)) {
                        type = jsonObject.getString("type");
                        map.put("type", type);
                        if (type.equals("2") || type.equals("1")) {
                            PAYMONEY = jsonObject.getString("pay_money"); // 需要支付的现金
                            successurl = jsonObject.getString("successurl");
                            map.put("money", PAYMONEY);
                            ORDERNUM = jsonObject.getString("orderno");
                            map.put("orderno", ORDERNUM);
                            // 请求支付宝所需要的值
                            SELLER = jsonObject.getString("SELLER");
                            APP_ID = jsonObject.getString("APP_ID");
                            RSA_PRIVATE = jsonObject.getString("RSA_PRIVAT");
                            MONEY = jsonObject.getString("money");

                            RETURN_URL = jsonObject.getString("returnurl");
                            NOTIFY_URL = jsonObject.getString("notify_url");

                        } else if (type.equals("0")) {
                            // For type 0, the returned addIntegral is stored in Constant.jifen as
                            // its double text followed by a space.
                            addIntegral = Double.parseDouble(jsonObject.getString("addIntegral"));
                            Constant.jifen = addIntegral + " ";
                            ORDERNUM = jsonObject.getString("orderno");
                            map.put("orderno", ORDERNUM);
                        }
                    }

                    Message msg = new Message();
                    msg.obj = "ok";
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    // After any failure the worker waits 800 ms and then posts "no", and the
                    // handler shows the network toast.
                    SystemClock.sleep(800);
                    Message msg = new Message();
                    msg.obj = "no";
                    handler.sendMessage(msg);
                }
            }
        });
    }

    private JSONArray jsonArray3;

    /**
     * 先走saveAlipayRecordTest接口通信后台, 并将参数传递给支付宝
     */
    private void requestServer() {
        // The handler always dismisses the spinner left open by pay(). alipayFlag is set before
        // alipay() so that the onResume triggered when the SDK returns does not reload the order.
        @SuppressLint("HandlerLeak")
        Handler handler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                // 请求完服务器关闭对话框
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                String result = (String) msg.obj;
                if ("ok".equals(result)) {
                    if ("10000".equals(requestStatus)) {
                        alipayFlag = true;
                        // 调用支付宝
                        alipay();
                    } else {
                        ToastUtil.showToast(getApplicationContext(), requestMsg);
                    }
                } else if ("no".equals(result)) {
                    ToastUtil.showToast(getApplicationContext(),
                            "网络请求失败，请检查您的网络设置");
                }
            }

            ;
        };
        fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Records the order with the server. The amount sent is MONEY, the "money"
                    // field of the pay() reply, and clientId and describe are fixed values. Both
                    // catch blocks report "no" in the same way.
                    String result = Net.getJson(Constant.saveAlipayRecordTest,
                            "pay_order", ORDERNUM, "pay_money", MONEY,
                            "clientId", "10002", "describe", "android", "returnurl", RETURN_URL);

                    result = result.substring(1, result.length() - 1);
                    Log.i("支付2：", result);
                    JSONObject jsonObject = new JSONObject(result);
                    requestStatus = jsonObject.getString("status");
                    requestMsg = jsonObject.getString("message");

                    Message msg = new Message();
                    msg.obj = "ok";
                    handler.sendMessage(msg);
                } catch (NoNetException e) {
                    e.printStackTrace();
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
     * Binds every view and listener. The delivery rows and icons come from view, and the quantity
     * dialog controls from numDialogView, so it must run after the dialog builders in onCreate.
     * onResume calls it again on each visible return.
     */
    private void initView() {
        tprl2 = view.findViewById(R.id.rl2);
        tprl4 = view.findViewById(R.id.rl4);
        tprl = view.findViewById(R.id.rl);
        userIc4 = view.findViewById(R.id.userIc4);
        userIc2 = view.findViewById(R.id.userIc2);
        mND_sure = (Button) numDialogView.findViewById(R.id.nd_sure);
        mND_sure.setOnClickListener(this);
        mND_cancel = (Button) numDialogView.findViewById(R.id.nd_cancel);
        mND_cancel.setOnClickListener(this);
        mND_add = (ImageView) numDialogView.findViewById(R.id.nd_add);
        mND_add.setOnClickListener(this);
        mND_sub = (ImageView) numDialogView.findViewById(R.id.nd_sub);
        mND_sub.setOnClickListener(this);
        mND_et = (EditText) numDialogView.findViewById(R.id.nd_et);
        mTipUseJF = (TextView) SurePayIntegralActivity.this.findViewById(R.id.tip_usejf);
        tvChose = (TextView) SurePayIntegralActivity.this.findViewById(R.id.chose);
        useJF = (RelativeLayout) SurePayIntegralActivity.this.findViewById(R.id.rl111);
        ll = (LinearLayout) findViewById(R.id.ll);
        rl_str = (RelativeLayout) SurePayIntegralActivity.this.findViewById(R.id.rl_str);
        rl9 = (RelativeLayout) SurePayIntegralActivity.this.findViewById(R.id.rl9);

        add = (ImageView) SurePayIntegralActivity.this.findViewById(R.id.add);
        add.setOnClickListener(this);
        sub = (ImageView) SurePayIntegralActivity.this.findViewById(R.id.sub);
        sub.setOnClickListener(this);
        intergrlprice1 = (EditText) SurePayIntegralActivity.this.findViewById(R.id.intergrlprice1);
        intergrlprice2 = (TextView) SurePayIntegralActivity.this.findViewById(R.id.intergrlprice2);
        intergrlsum1 = (TextView) SurePayIntegralActivity.this.findViewById(R.id.intergrlsum1);
        intergrlsum2 = (TextView) SurePayIntegralActivity.this.findViewById(R.id.intergrlsum2);
        // 积分抵现按钮监听
        mTogBtn = (ToggleButton) findViewById(R.id.mTogBtn);
        // Turning the toggle on fills in the deduction and the total. Writing the deduction field
        // fires the TextWatcher, which then sets pice1 again from pice_sum minus that value.
        mTogBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mTogBtn.setBackgroundResource(R.drawable.on);
                    if (!"0.00".equals(intergrlsum1.getText())) {
                        mTipUseJF.setText("(已将积分兑现,1积分=¥1.00)");
                    }
                    // When the balance does not cover one unit, the fields show the whole balance,
                    // and pice1 becomes unit total times quantity minus the unit points plus the
                    // balance. For example, unit total 75, quantity 2, unit points 50 and balance
                    // 30 give 150 - 20 = 130.00, until the watcher rewrites it.
                    if (inter > 0) {
                        number2 = Integer.parseInt(num.getText().toString());// 拿到相应的数量
                        double ci = Double.parseDouble(Constant.integral);// 拿到用户总积分
                        String ci_str = String.format("%.2f", ci);
                        String intergrlprice11 = (String) list.get(0).get("pay_integer");// 积分数量
                        intergrlp = Double.parseDouble(intergrlprice11);
                        String intergrlp1 = String.format("%.2f", intergrlp);
                        double ic = intergrlp - ci;// 商品所需积分 减 用户总积分
                        String ic1 = String.format("%.2f", ic);
                        double sumsum = sumone_univalence * number2;
                        double si = sumsum - ic;
                        String result1 = String.format("%.2f", si);
                        pice1.setText("¥" + result1);// 合计
                        intergrlprice1.setText(ci_str + "");
                        intergrlprice2.setText(ci_str + "");
                        intergrlsum2.setText(ci_str + "");
                    } else {
                        // When the balance covers one unit, the deduction is the unit points times
                        // quantity. For example, 50 × 2 = 100, and with a unit total of 75 the
                        // total is 150 - 100 = 50.00.
                        number2 = Integer.parseInt(num.getText().toString());// 拿到相应的数量
                        String intergrlprice11 = (String) list.get(0).get("pay_integer");// 积分数量
                        intergrlp = Double.parseDouble(intergrlprice11);// 商品所需要的积分格式转换
                        intergrlp = intergrlp * number2;// 需要的积分数量乘以商品的数量
                        String pay_integer1_str = String.format("%.2f", intergrlp);// 积分的格式转换
                        double sumsum = sumone_univalence * number2;// 运费和商品的总价格*数量
                        double si = sumsum - intergrlp;// 合计价格 减 积分
                        String result1 = String.format("%.2f", si);
                        pice1.setText("¥" + result1);// 合计
                        intergrlprice1.setText(pay_integer1_str + "");
                        intergrlprice2.setText(pay_integer1_str + "");
                        intergrlsum2.setText(pay_integer1_str + "");
                    }
                } else {
                    // Turning it off shows the total without a deduction. Before any add or sub
                    // this is result5 from the load. After one, it is sumsum1, minus freight for
                    // self pickup at the load-time quantity i; for example, 150 - 5 × 2 = 140.00.
                    mTogBtn.setBackgroundResource(R.drawable.off);
                    mTipUseJF.setText("(可用积分兑现,1积分=¥1.00)");
                    intergrlp = 0;
                    if (result2 == "0") {
                        pice1.setText("¥" + result5);// 合计
                    } else {

                        if (!"线下自取".equals(exchangetype.getText())) {
                            double sub = sumsum1;
                            String result = String.format("%.2f", sub);
                            pice1.setText("¥" + result);// 合计
                        } else {
                            double sub = sumsum1;
                            double yf = freight5 * i;
                            String result = String.format("%.2f", sub - yf);
                            pice1.setText("¥" + result);// 合计
                        }
                    }
                }
            }
        });
        relativeLayout4 = (RelativeLayout) SurePayIntegralActivity.this.findViewById(R.id.relativeLayout4);
        username = (TextView) SurePayIntegralActivity.this.findViewById(R.id.username);
        phonenum = (TextView) SurePayIntegralActivity.this.findViewById(R.id.phonenum);
        addresscontent = (TextView) SurePayIntegralActivity.this.findViewById(R.id.addresscontent);
        pice1 = (TextView) findViewById(R.id.pice1);
        numm = (TextView) SurePayIntegralActivity.this.findViewById(R.id.numm);
        shopnumber = (TextView) SurePayIntegralActivity.this.findViewById(R.id.shopnumber);
        pice_sum = (TextView) SurePayIntegralActivity.this.findViewById(R.id.pice_sum);
        imageView1 = (ImageView) SurePayIntegralActivity.this.findViewById(R.id.imageView1);
        back = (Button) findViewById(R.id.back);
        findViewById(R.id.backrl).setOnClickListener(this);
        back.setOnClickListener(this);
        nowbuy = (TextView) findViewById(R.id.nowbuy);
        nowbuy.setOnClickListener(this);
        goodImg = (ImageView) SurePayIntegralActivity.this.findViewById(R.id.goodImg);
        shopName = (TextView) SurePayIntegralActivity.this.findViewById(R.id.shopName);
        shopName.setText(storename);
        goodName = (TextView) SurePayIntegralActivity.this.findViewById(R.id.goodName);
        pice = (TextView) SurePayIntegralActivity.this.findViewById(R.id.pice);
        integral = (TextView) SurePayIntegralActivity.this.findViewById(R.id.integral);
        num = (TextView) SurePayIntegralActivity.this.findViewById(R.id.num);
        num.setOnClickListener(this);
        yunfei = (TextView) SurePayIntegralActivity.this.findViewById(R.id.yunfei);
        addAddr = (RelativeLayout) SurePayIntegralActivity.this.findViewById(R.id.addAddr);// 添加或者选择地址
        addAddr.setOnClickListener(this);
        textView3 = (TextView) SurePayIntegralActivity.this.findViewById(R.id.textView3);// 应付现金
        textView4 = (TextView) SurePayIntegralActivity.this.findViewById(R.id.textView4);// 应付积分
        sum_textView3 = (TextView) SurePayIntegralActivity.this.findViewById(R.id.sum_textView3);// 合计
        exchangetype = (TextView) SurePayIntegralActivity.this.findViewById(R.id.exchangetype);// 配送方式
        content = (EditText) SurePayIntegralActivity.this.findViewById(R.id.content);
        // initView runs on every resume against the same view objects, so the watcher is removed
        // before it is added. Without that, each resume would register one more copy, and every
        // edit would run the recalculation several times.
        intergrlprice1.removeTextChangedListener(textWatcher);
        intergrlprice1.addTextChangedListener(textWatcher);// 输入框监听
        ll3 = (RelativeLayout) SurePayIntegralActivity.this.findViewById(R.id.ll3);// 配送方式选择
        ll3.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backrl:
            case R.id.back:
                AppManager.getAppManager().finishActivity();
                Constant.surePayIntegral = "";
                break;
            case R.id.nowbuy:
                // 判断收货人信息是否填写
                if (rl9.getVisibility() != View.VISIBLE) {
                    naDialog = new AddTipDialog(SurePayIntegralActivity.this);
                    naDialog.setTips("请添加收货人信息");
                    naDialog.show();
                    break;
                }
                String pice2 = pice1.getText().toString();// 拿到应付现金多少
                if (pice2.equals("¥0.00")) {
                    dialog1 = new Dialog(SurePayIntegralActivity.this,
                            R.style.dialog1);
                    LayoutInflater inflater = LayoutInflater
                            .from(SurePayIntegralActivity.this);
                    View vv = (View) inflater.inflate(
                            R.layout.sureorderpopum, null);
                    View sure = vv.findViewById(R.id.sure);
                    View cancle = vv.findViewById(R.id.cancle);
                    dialog1.setContentView(vv);
                    dialog1.show();

                    // 弹出框确定
                    sure.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (dialog1 != null) {
                                if (!isFastClick()) {
                                    // Confirming the zero-cash dialog closes it even when the
                                    // click was blocked as too fast. The value parsed from the
                                    // field here throws if the field is not numeric.
                                    maijiacontent = content.getText().toString(); // 留言
                                    if (mTogBtn.isChecked()) {
                                        deductionIntegral = intergrlprice1.getText().toString();// 抵扣金额
                                        double deductionIntegral_str = Double.parseDouble(deductionIntegral);// 转换
                                        String pice_sum_str = pice_sum.getText().toString();
                                        double pice_sum_str1 = Double.parseDouble(pice_sum_str);
                                        double pd = Double.parseDouble(pice_sum_str) - Double.parseDouble(deductionIntegral);
                                        String pay_maney1 = String.format("%.2f", pd);// 格式转化两位小数
                                    } else {
                                        deductionIntegral = 0 + "";// 抵扣金额
                                    }
                                    pay();
                                }
                                dialog1.dismiss();
                            }

                        }
                    });
                    // 弹出框取消
                    cancle.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (dialog1 != null) {
                                dialog1.dismiss();

                            }
                        }
                    });
                    dialog1.setContentView(vv);
                    dialog1.show();
                } else {
                    if (!isFastClick()) {
                        maijiacontent = content.getText().toString(); // 留言
                        if (mTogBtn.isChecked()) {
                            deductionIntegral = intergrlprice1.getText().toString();// 抵扣金额
                        } else {
                            deductionIntegral = 0 + "";// 抵扣金额
                        }
                        pay();
                    }
                }

                break;
            case R.id.addAddr:// 添加地址
                // With no addresses, the add-address page opens with count "0". Otherwise the
                // address list opens. The new choice comes back through Constant fields when
                // onResume reloads.
                if (jsonArray3.length() == 0) {
                    Intent i = new Intent(SurePayIntegralActivity.this, AddProfileActivity.class);
                    i.putExtra("count", "0");
                    startActivity(i);
                } else {
                    Intent i = new Intent(SurePayIntegralActivity.this, ProfileActivity.class);
                    i.putExtra("wwww", "1");
                    i.putExtra("x", "x");
                    startActivity(i);
                }

                break;
            case R.id.ll3:// 配送方式选择
                // Exchange values "1" and "2" hide the self-pickup row and break before the sheet
                // is shown, so nothing opens. "3" and "4" show that row. For any other value, the
                // row keeps its last visibility and the sheet opens.
                if ("1".equals(exchange) || "2".equals(exchange)) {
                    tprl4.setVisibility(View.GONE);
                    break;
                } else if ("3".equals(exchange) || "4".equals(exchange)) {
                    tprl4.setVisibility(View.VISIBLE);
                }
                exDialog.show();

                // The row listeners are set again on each opening. Choosing the method already in
                // use only closes the sheet, so resetTotalFreight does not add or remove freight
                // twice.
                tprl2.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (exDialog != null && !"快递邮寄".equals(exchangetype.getText().toString())) {
                            exchangetype.setText("快递邮寄");// 配送方式
                            ((ImageView) userIc4).setImageDrawable(getResources().getDrawable(
                                    R.drawable.wugouxuan));
                            ((ImageView) userIc2).setImageDrawable(getResources().getDrawable(
                                    R.drawable.gouxuan));
                            resetTotalFreight();
                            exDialog.dismiss();
                        } else {
                            exDialog.dismiss();
                        }
                    }
                });
                tprl4.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (exDialog != null && !"线下自取".equals(exchangetype.getText().toString())) {
                            exchangetype.setText("线下自取");// 配送方式
                            ((ImageView) userIc2).setImageDrawable(getResources().getDrawable(
                                    R.drawable.wugouxuan));
                            ((ImageView) userIc4).setImageDrawable(getResources().getDrawable(
                                    R.drawable.gouxuan));
                            // Switching to self pickup makes resetTotalFreight subtract freight
                            // times quantity. Switching back to express adds it again because
                            // firstIn is then false. For example, freight 5 and quantity 2 take a
                            // 150 total to 140 and back.
                            resetTotalFreight();
                            yunfei.setText("¥0.00");
                            exDialog.dismiss();
                        } else {
                            exDialog.dismiss();
                        }
                    }
                });
                tprl.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (exDialog != null) {
                            exDialog.dismiss();
                        }
                    }
                });
                break;
            case R.id.add: {
                // Adds one unit unless mFlag is true and the purchase limit or the stock is
                // reached. For example, a limit of 3 with quantity 3 shows the limit tip. The new
                // total is recomputed from sumone_univalence, which includes freight, and
                // resetTotalFreight removes freight again for self pickup.
                n = 1;
                number2 = Integer.parseInt(num.getText().toString());// 拿到相应的数量
                int count = Integer.parseInt(mCount);
                int stock = Integer.parseInt(mStock);
                // 商品设置了限购，并且当前数量已达到限购数量
                if (count != 0 && count <= number2 && mFlag) {
                    AddTipDialog td = new AddTipDialog(SurePayIntegralActivity.this);
                    td.setTips("该商品限购" + count + "件");
                    td.show();
                    break;
                }

                if (number2 >= stock && mFlag) {
                    AddTipDialog td = new AddTipDialog(SurePayIntegralActivity.this);
                    td.setTips("该组商品库存不足");
                    td.show();
                    break;
                }

                if (mTogBtn.isChecked()) {
                    if (inter > 0) {

                        // When the balance does not cover one unit, pice1 is the new undiscounted
                        // total minus the current field value, and then the field is set to the
                        // whole balance. That setText fires the TextWatcher, which overwrites
                        // pice1 once more.
                        number2 = number2 + n;// 拿到输入框的商品数字
                        num.setText(number2 + "");
                        shopnumber.setText("共" + number2 + "件商品");

                        intergrlp = Double.parseDouble(intergrlprice1.getText().toString());
                        String intergrlp1 = String.format("%.2f", intergrlp);
                        double sumsum = sumone_univalence * number2;
                        double si = sumsum - intergrlp;// 合计价格 减 积分
                        sumsum1 = sumsum;
                        String result = String.format("%.2f", sumsum1);
                        String result1 = String.format("%.2f", si);
                        result2 = "1";
                        pice_sum.setText(result);// 合计
                        pice1.setText("¥" + result1);// 合计
                        double dp = Double.parseDouble(Constant.integral);// 用户总积分
                        String dp_str = String.format("%.2f", dp);

                        intergrlprice1.setText(dp_str + "");
                        intergrlprice2.setText(dp_str + "");
                        intergrlsum2.setText(dp_str + "");
                    } else {

                        number2 = number2 + n;// 拿到输入框的商品数字
                        num.setText(number2 + "");
                        shopnumber.setText("共" + number2 + "件商品");

                        // When the balance covers one unit, the deduction grows with quantity. For
                        // example, 50 points × 3 = 150, and with a unit total of 75 the total is
                        // 225 - 150 = 75.00.
                        intergrlp = Double.parseDouble((String) list.get(0).get("pay_integer")) * number2;
                        String pay_integer1_str2 = String.format("%.2f", intergrlp);
                        double sumsum = sumone_univalence * number2;
                        double si = sumsum - intergrlp; // 合计价格 减 积分
                        siintergrlp = si + intergrlp;
                        sumsum1 = sumsum;
                        String result = String.format("%.2f", sumsum1);
                        String result1 = String.format("%.2f", si);
                        result2 = "1";
                        pice_sum.setText(result);// 合计
                        pice1.setText("¥" + result1);// 合计
                        intergrlprice1.setText(pay_integer1_str2 + "");
                        intergrlprice2.setText(pay_integer1_str2 + "");
                        intergrlsum2.setText(pay_integer1_str2 + "");
                    }
                } else {
                    // With the toggle off, the total is unit total times quantity. For example, 75
                    // × 3 = 225.00 is shown in both pice_sum and pice1.
                    number2 = number2 + n;// 拿到输入框的商品数字
                    num.setText(number2 + "");
                    result2 = "1";
                    shopnumber.setText("共" + number2 + "件商品");
                    double sumsum = sumone_univalence * number2;
                    sumsum1 = sumsum;// 合计总价格
                    String result = String.format("%.2f", sumsum1);
                    pice_sum.setText(result);// 合计
                    pice1.setText("¥" + result);// 合计

                }
                // The deduction text and the quantity are saved in Constant so that the reload in
                // onResume can restore them after the user leaves for another screen.
                Constant.surePayIntegral = intergrlprice1.getText().toString();
                Constant.shop_count = num.getText().toString();
                resetTotalFreight();
                break;
            }
            case R.id.num:
                // Opens the quantity dialog with the current quantity filled in and the cursor
                // placed at the end of the text.
                numDialog.show();
                mND_et.setText(num.getText());
                mND_et.setSelection(num.getText().length());
                break;
            case R.id.sub:
                // Removes one unit while the quantity is above 1, taking one unit total off
                // sumsum1. For example, 225 - 75 = 150. The same deduction rules as add then
                // apply, and the result is saved to Constant.
                number1 = Integer.parseInt(num.getText().toString());
                if (number1 > 1) {
                    if (mTogBtn.isChecked()) {
                        if (inter > 0) {
                            if (number1 > 1) {
                                number1 = number1 - 1;

                                num.setText(number1 + "");
                                shopnumber.setText("共" + number1 + "件商品");
                                Double intergrlp1 = Double.parseDouble(intergrlprice1.getText().toString());
                                String intergrlp2 = String.format("%.2f", intergrlp1);
                                // sumsum1 must already hold the current total from an earlier add,
                                // because this step only subtracts from it. The add-then-sub run
                                // in getGoodDetail sets it before the user can press sub.
                                double sub = sumsum1 - sumone_univalence;
                                double sub1 = sub - intergrlp1;// sumsum1为商品总价格。
                                double sub2 = sub1 + intergrlp1;
                                sumsum1 = sub;
                                String result = String.format("%.2f", sumsum1);
                                result1 = String.format("%.2f", sub1);
                                result2 = "1";
                                pice_sum.setText(result);
                                // 商品积分数值

                                double pay_maney = Double.parseDouble(Constant.integral);
                                String pay_maney1 = String.format("%.2f", pay_maney);
                                this.intergrlprice1.setText(pay_maney1 + "");
                                intergrlprice2.setText(pay_maney1 + "");
                                intergrlsum2.setText(pay_maney1 + "");

                                pice1.setText("¥" + result1);
                            }
                        } else {
                            if (number1 > 1) {
                                number1 = number1 - 1;
                                num.setText(number1 + "");
                                shopnumber.setText("共" + number1 + "件商品");

                                Double intergrlp1 = Double.parseDouble((String) list.get(0).get("pay_integer")) * number1;
                                String intergrlp2 = String.format("%.2f", intergrlp1);
                                double sub = sumsum1 - sumone_univalence;
                                double sub1 = sub - intergrlp1;// sumsum1为商品总价格。
                                double sub2 = sub1 + intergrlp1;
                                sumsum1 = sub;
                                String result = String.format("%.2f", sumsum1);
                                result1 = String.format("%.2f", sub1);
                                result2 = "1";
                                pice_sum.setText(result);
                                // 商品积分数值
                                this.intergrlprice1.setText(intergrlp2 + "");
                                intergrlprice2.setText(intergrlp2 + "");
                                intergrlsum2.setText(intergrlp2 + "");

                                pice1.setText("¥" + result1);
                            }
                        }
                    } else {
                        if (number1 > 1) {
                            number1 = number1 - 1;
                            num.setText(number1 + "");
                            shopnumber.setText("共" + number1 + "件商品");
                            double sub = sumsum1 - sumone_univalence;
                            sumsum1 = sub;
                            String result = String.format("%.2f", sumsum1);
                            pice_sum.setText(result);
                            result2 = "1";
                            pice1.setText("¥" + result);
                        }
                    }
                    Constant.surePayIntegral = intergrlprice1.getText().toString();
                    Constant.shop_count = num.getText().toString();
                    resetTotalFreight();
                }
                break;
            case R.id.nd_sub:
                // The typed value can go down to 0 and up to 9999. Text that is not a number makes
                // parseInt throw.
                if (!"0".equals(mND_et.getText() + "")) {
                    String str = (Integer.parseInt(mND_et.getText() + "") - 1) + "";
                    mND_et.setText(str);
                    mND_et.setSelection(str.length());
                }
                break;
            case R.id.nd_add:
                if (!"9999".equals(mND_et.getText() + "")) {
                    String str = (Integer.parseInt(mND_et.getText() + "") + 1) + "";
                    mND_et.setText(str);
                    mND_et.setSelection(str.length());
                }
                break;
            case R.id.nd_cancel:
                if (numDialog.isShowing()) {
                    numDialog.dismiss();
                }
                break;
            case R.id.nd_sure:
                // An empty entry just closes the dialog. Otherwise the entry is clamped to the
                // limit when one is set, then to the stock. For example, a limit of 5 with 8 typed
                // gives 5, and with no limit, stock 4 and 6 typed it gives 4.
                if ("".equals(mND_et.getText() + "")) {
                    if (numDialog.isShowing()) {
                        numDialog.dismiss();
                    }
                    break;
                }
                int buyNum = Integer.parseInt(mND_et.getText() + "");
                int count = Integer.parseInt(mCount);
                int stock = Integer.parseInt(mStock);
                if (count != 0 && count <= buyNum) {
                    num.setText(count + "");
                } else if (buyNum >= stock) {
                    num.setText(mStock);
                } else {
                    num.setText(mND_et.getText() + "");
                }
                // mFlag is cleared so the add-then-sub recalculation skips the limit and stock
                // tips, and the quantity ends where it was set. An entry of 0 goes to 1 on add,
                // and sub leaves it there because sub needs a quantity above 1.
                mFlag = false;
                add.performClick();
                sub.performClick();
                if (numDialog.isShowing()) {
                    numDialog.dismiss();
                }
                mFlag = true;
                break;
            default:
                break;
        }
    }

    /**
     * Freight is the unit freight times the quantity. For self pickup it is subtracted from pice1
     * and pice_sum on every call, and firstIn becomes false. For express it is added back only
     * when firstIn is false, which undoes the earlier removal once. substring(1) drops the
     * currency sign from pice1 before parsing.
     */
    private void resetTotalFreight() {

        // 重新计算运费：单个运费 * 数量
        double totalFreight = Double.parseDouble(list.get(0).get("freight") + "") *
                Double.parseDouble(num.getText() + "");
        // Express keeps the totals unchanged while firstIn is true, because the totals built from
        // sumone_univalence already include freight.
        if (!"线下自取".equals(exchangetype.getText())) {
            //  计算运费
            yunfei.setText("¥" + String.format("%.2f", totalFreight));
            if (!firstIn) {
                //  去除¥符号后的钱 跟 总运费 相加
                String sub = pice1.getText().toString().substring(1, pice1.getText().toString().length());
                double hadYF_money = Double.parseDouble(sub) + totalFreight;
                pice1.setText("¥" + String.format("%.2f", hadYF_money));
                pice_sum.setText(String.format("%.2f", Double.parseDouble(pice_sum.getText().toString()) + totalFreight));
                firstIn = true;
            }
        } else {
            yunfei.setText("¥0.00");
            String sub = pice1.getText().toString().substring(1, pice1.getText().toString().length());
            double noYF_money = Double.parseDouble(sub) - totalFreight;
            pice1.setText("¥" + String.format("%.2f", noYF_money));
            pice_sum.setText(String.format("%.2f", Double.parseDouble(pice_sum.getText().toString()) - totalFreight) + "");
            firstIn = false;
        }
    }

    /**
     * Formats a numeric string with two decimals, for example "3.456" gives "3.46". A string that
     * is not a number throws NumberFormatException.
     */
    public static String formatDouble2str(String str) {
        String str_to = String.format("%.2f", Double.parseDouble(str));
        return str_to;
    }

    // 防重复点击
    public static synchronized boolean isFastClick() {
        // Returns true for a click less than 3000 ms after the last accepted one. Blocked clicks
        // do not move the time forward, so an accepted click at 0 ms, a blocked one at 2500 ms and
        // another at 3200 ms lets the last one through.
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 3000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    private void alipay() {
        // The handler is created on the UI thread, so the result posted by the pay thread is
        // handled there.
        @SuppressLint("HandlerLeak") Handler mHandler = new Handler() {
            @SuppressWarnings("unused")
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SDK_PAY_FLAG: {
                        @SuppressWarnings("unchecked")
                        PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                        String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                        String resultStatus = payResult.getResultStatus();
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            Intent i = new Intent();
                            i.setClass(SurePayIntegralActivity.this, MyOrdersActivity.class);
                            i.putExtra("op", "2");
                            startActivity(i);
                            AppManager.getAppManager().finishActivity();
                        } else {
                            alipayFlag = false;
                            // 未付款：转网页支付
                            Intent w = new Intent(SurePayIntegralActivity.this, WebViewPay.class);
                            w.putExtra("bankList", bankList);
                            w.putExtra("pmoney", PAYMONEY);
                            w.putExtra("out_trade_no", ORDERNUM);
                            w.putExtra("notifyurl", NOTIFY_URL);
                            w.putExtra("successurl", successurl);
                            startActivity(w);
                        }
                        break;
                    }
                    // The pay thread below only sends SDK_PAY_FLAG. This branch shows the auth
                    // code with a success or failure toast, and counts as success only with status
                    // 9000 and result code 200.
                    case SDK_AUTH_FLAG: {
                        @SuppressWarnings("unchecked")
                        AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                        String resultStatus = authResult.getResultStatus();
                        // 判断resultStatus 为“9000”且result_code
                        // 为“200”则代表授权成功
                        if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                            Toast.makeText(SurePayIntegralActivity.this,
                                    "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            // 其他状态值则为授权失败
                            Toast.makeText(SurePayIntegralActivity.this,
                                    "授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();

                        }
                        break;
                    }
                    default:
                        break;
                }
            }

            ;
        };


        // The order string is built from fields filled by pay(). It is signed with the RSA_PRIVATE
        // value from that reply, and the signature is joined to the parameters with "&".
        Map<String, String> params = OrderInfoUtil2_0.buildOrderParamMap(APP_ID, ORDERNUM, NOTIFY_URL, PAYMONEY);
        String orderParam = OrderInfoUtil2_0.buildOrderParam(params);
        String sign = OrderInfoUtil2_0.getSign(params, RSA_PRIVATE);
        final String orderInfo = orderParam + "&" + sign;
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // payV2 blocks until the user finishes in Alipay, so it runs on its own thread and
                // not on the pool or the UI thread. The true argument asks the SDK to show its
                // loading indicator.
                PayTask alipay = new PayTask(SurePayIntegralActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }

}
