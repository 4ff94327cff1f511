/*
 * Holds process-wide shared state as static fields of one class: storage key names, screen size,
 * login flags, the current user's profile and order choices, cached lists and images, map
 * coordinates, and server endpoint addresses. Each endpoint address is built by appending a path
 * to the base in url when the class is first initialized, so all of them follow whatever base was
 * chosen at that moment. Nothing here synchronizes or validates. Any code may read or overwrite
 * the mutable fields, and each keeps its declared default until some caller assigns it.
 */
package com.calvobex.jmsht;

import android.graphics.Bitmap;
import android.widget.Button;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Declares only static fields and no methods, so an instance would carry no state and every member
 * is reached through the class name.
 */
public class Constant {
	/**
	 * The static final String and int constants are compile-time constants, which the compiler
	 * copies into each class that uses them; changing a value means recompiling those classes too,
	 * not only this one.
	 */
	public static final String PRE_SETTING_FILE = "setting";
	public static final String PRE_SETTING_IMAGE_KEY = "image";
	public static final String PRE_KEY_USER = "USER";
	public static final String PRE_KEY_SEARCH_HISTORY = "SEARCH_HISTORY";
	public static final String PRE_CACHE_MALL_FILE = "cache_mall_file";
	public static final String PRE_CACHE_MALL_KEY_FIND = "cache_mallfind";
	public static final String PRE_CACHE_MALL_KEY_HOME = "cache_mall_home";
	public static final String PRE_CACHE_MALL_KEY_ListTab = "cache_mall_listtab";
	public static final String PRE_CACHE_MALL_KEY_TOPIC = "cache_mall_topic";
	public static final String PRE_CACHE_BAR_FILE = "cache_bar_file";
	public static final String PRE_CACHE_BAR_KEY_ = "cache_bar_key_";
	/**
	 * Both cache path values begin with a slash, so they join a directory path that has no
	 * trailing slash with exactly one separator.
	 */
	public static final String CACHE_FILE = "/aiqu";
	public static final String CACHE_FILE_photo = "/photo";
	public static final String image_start = "appstart.png";
	/**
	 * These are not final and stay 0 until some code assigns them, so any size computed from them
	 * earlier comes out as zero.
	 */
	public static int SCREEN_W;
	public static int SCREEN_H;
	public static final int PAGE_COUNT = 10;
	public static final int PAGE_COLUMN = 2;
	public static final String HEAD_IMG = "head_img";
	public static final String ANZIDate = "anziDate";
	
	/**
	 * Static fields are not persisted, so IsLogin returns to false and Isinstall to true whenever
	 * the class loads in a new process.
	 */
	public static boolean IsLogin = false;
	public static boolean Isinstall = true;
	
	/**
	 * Read once during class initialization; the endpoint fields below copy it into their own
	 * strings at that time, so assigning url later changes none of them. With no property set,
	 * login_url becomes the default base followed by /Login_mob.shtml.
	 */
	public static String url = System.getProperty("shop.url", "https://203.0.113.10:8089");//测试线上接口地址（系统属性 shop.url 可指向别的服务器）
	
	/**
	 * saveAlipayRecordTest at the end builds on this derived base, so its address has /pay between
	 * the base and its own path.
	 */
	public static String pay_url = url + "/pay";//支付宝支付测试.
	
	public static String start_url = url+"/update_mob.shtml";//开机启动页和更新
		
	/**
	 * The array reference is final, but its 16 slots start null and can each be replaced, so an
	 * element must be checked for null before use.
	 */
	public static final Button[] btn = new Button[16];
	
	public static final String ApkPath = "/anzi/appdownload/";// 更新文件的存放
	
	public static final String UpdateApplication = "/updateApplication";//下载更新文件
		
	/**
	 * String fields throughout this class start as empty strings rather than null, so string
	 * methods can be called on them before any value is stored.
	 */
	public static String userphone = "";//用户手机
	
	public static String qusername = "";
	
	/**
	 * list1 through list5 start as null, not as empty lists, so iterating one before it is
	 * assigned throws a NullPointerException.
	 */
	public static ArrayList<Map<String, Object>> list1;//商品列表
	
	public static ArrayList<Map<String, Object>> list2;//品类
	
	public static ArrayList<Map<String, Object>> list3;
	
    public static ArrayList<Map<String, Object>> list4;
    
    public static ArrayList<Map<String, Object>> list5;
    
	/**
	 * index starts at 0 and TJindex at 1; both are plain mutable ints, and nothing here enforces a
	 * range on them.
	 */
	public static int index = 0;
    
	public static String distribution = "";//配送方式
	
	public static boolean noTG = false;//不通过的原因标志
	
	public static int TJindex = 1;
	
	public static String shop_count = "";//券
	
	public static String shop_stock = "";//库存
	
	public static String shop_money = "";//钱
	
	public static String shop_chose = "";//选择的属性
	
	public static String shop_amount = "";//购买数量
	
	public static String shop_jf = "";//积分
	
	/**
	 * This field, shopLogo, userIc and rl11 through add2 keep their bitmaps reachable until set
	 * back to null, so those images stay in memory across screens.
	 */
	public static Bitmap shop_pic = null;//缩略图
	
	public static String sure_money = "";//确认值
	
	public static String sure_jf = "";//确认积分
	
	public static String sure_freight = "";//确认运费
	
	public static boolean resumeShowShopProDialog = false;
	
	public static String morenJF = "";//默认属性积分
	
	public static String morenMoney = "";//默认属性金钱
	
	public static String morenStock = "";//默认属性库存
	
	public static String detailId = "";//商品ID
	
	public static String buyDetailId = "";//带单的商品ID
	
	public static String firstDetailId = "";
	
	public static String exChange = "";
	
	public static String ip = "";
	
	public static Bitmap shopLogo = null;
	
	public static String qphone = "";
	
	public static String qaddress = "";
	
	public static String custom = "";
	
	public static String iiii = "";
	
	public static String jjjj = "";
	
	public static String mmmm = "";
	
	public static String payAid = "";//用户支付需要
	
	public static String qq = "";
	
	public static String words = "";
	
	public static String word = "";//搜索关键字
	
	public static String email = "";
	
	public static String sigen = "";
	
	public static String key = "";
	
	public static String birthday = "";
	
	public static String username = "";
	
	public static String sex = "";
	
	public static String phone = "";
	
	public static String note = "";
	
	public static String id = "";
	
	/**
	 * A plain int shared by all code in the process; this class does nothing to coordinate updates
	 * made from different threads.
	 */
	public static int download_count = 0;
	
	public static String jifen = "";//积分
	
	public static String userIcAddr = "";//身份证正面
	
	public static String userIcAddr1 = "";//身份证背面
	
	public static String userIcAddr2 = "";//手持身份证
	
	public static Bitmap userIc = null;
	
	public static Bitmap rl11 = null;
	
	public static Bitmap rl12 = null;
	
	public static Bitmap add1 = null;
	
	public static Bitmap add2 = null;
	
	public static String userId = "";//用户ID
	
	public static String surePayIntegral = "";//确认支付需要
	
	public static String integral = "";//积分
	
	public static String defaultaddress = "";//默认地址
	
	public static String portrait = "";//头像
	
	public static String pwd = "";
	
	/**
	 * Coordinates use the Baidu map LatLng type; nowJwd and JWDList stay null until set, so code
	 * that reads them has to handle null.
	 */
	public static LatLng nowJwd = null;
	
	public static List<LatLng> JWDList = null;
	
	public static String payStatus = "";
	
	public static String go = "";
	
	/**
	 * Java runs these static initializers in textual order, so each address here depends on url
	 * being declared above it; a field moved above url and read through Constant.url would pick up
	 * null and yield a string starting with null.
	 */
	public static String saveUserReturns = url + "/saveUserReturnsApply_mob.shtml";//退货申请
	
	public static String saveUserRefund = url + "/saveUserRefundApply_mob.shtml";//退款申请
	
	public static String MerchantReceiptAddress = url + "/getMerchantReceiptAddress_mob.shtml";//商户收货地址
	
	public static String saveLogisticsInfo = url + "/saveLogisticsInfo_mob.shtml";//更新物流信息
	
	public static String RefundOrderDetails = url + "/getRefundOrderDetails_mob.shtml";//退款退货列表详情
	
	public static String RefundOrders = url + "/getRefundOrders_mob.shtml";//退款退货列表
	
	/**
	 * Unlike the other endpoints, this address comes from its own system property with its own
	 * default and does not follow url.
	 */
	public static String updateimage = System.getProperty("shop.updateimage", "http://image.shop.example:8089/fileUpload/p/file!upload");//上传图片
			
	public static String surereceipt_url = url + "/confirmExchange_mob.shtml";//确认收货
    
	public static String login_url = url + "/Login_mob.shtml";
	
	public static String UserIntegralRecordByPos = url + "/getPayRecord_mob.shtml";//积分消费记录
	
	public static String merchantList_url = url + "/getMoreMerchants_mob.shtml";
	
	public static String getMerchantsAddress = url + "/getMerchantsAddress_mob.shtml";//获取所有商家
	
	public static String index_url = url + "/index_mob.shtml";
	
	public static String getGoodAttr_url = url + "/getGoodAttributeInfo_mob.shtml";
	
	public static String getGoodAttrBySmallId_url = url + "/getGoodAttributeDetailListBySmallIds_mob.shtml";
	
	public static String getNearbyMerchants = url + "/getNearbyMerchants_mob.shtml";//附近商家
	
	public static String getAllGoodsList_url = url + "/getAllGoodsList_mob.shtml";//商品列表
	
	public static String getGoodsByTid = url + "/getgoodsbytid_mob.shtml";//商品分类单链接
	
	public static String getAdgoods_url = url + "/getAdgoods_mob.shtml";//广告
	
	public static String sureorder_url = url + "/getConfirmOrderInfo_mob.shtml";//确认订单
	
	public static String getGoodsdetail_url = url + "/getGoodsDetails_mob.shtml";//获取商品详情
	
	/**
	 * Resolves to the same path as getMerchantsGoodsDetails below, but the two are separate
	 * strings, so editing one path leaves the other unchanged.
	 */
	public static String newgetGoodsdetail_url = url + "/getMerchantsGoodsDetails_mob.shtml";//新获取商品详情
	
	public static String getMerchantsGoodsDetails = url + "/getMerchantsGoodsDetails_mob.shtml";//获取商品详情
	
	public static String newOrderDetails_url = url + "/getOrderDetails_mob.shtml";//订单详情
	
	public static String getIntegralGoods = url + "/getIntegralGoods_mob.shtml";//积分商品列表
	
	public static String getNineGoods = url + "/getNineGoods_mob.shtml";//九宫格
	
	public static String getHomePageAllGoods = url + "/getHomePageAllGoods_mob.shtml";//精品专区
	
	public static String checkUsernameAndSigen = url + "/checkUsernameAndSigen_mob.shtml";//注册验证
	
	public static String getMoreIntegralGoods = url + "/getMoreIntegralGoods_mob.shtml";//更多商品列表
	
	public static String getClassificationWhole = url + "/getClassificationWhole_mob.shtml";//根据市级获取精品专区
	
	public static String getTradingArea = url + "/getTradingArea_mob.shtml";
    
	public static String getHomePage = url + "/getHomePage_mob.shtml";//个人中心
	
	public static String getMallgoods_url = url + "/getMallgoods_mob.shtml";//新版_商品列表
	
	public static String getMerchantsgoods_url = url + "/getMerchantsgoods_mob.shtml";//新版_商品列表
	
	public static String getMoreMerchantsVipcard_url = url + "/getMoreMerchantsVipcard_mob.shtml";//新版_商家列表
	
	/**
	 * Same path as getMerchantsDetails_url on the next entry; the two fields are independent
	 * copies.
	 */
	public static String newgetMerchantsDetails_url = url + "/getMerchantsDetails_mob.shtml";//新版_商家详情
	
	public static String getMerchantsDetails_url = url + "/getMerchantsDetails_mob.shtml";//商家详情
	
	public static String getGoodsByMid_url = url + "/getGoodsByMid_mob.shtml";//搜索列表
	
	public static String getMerchantsDetailsVip_url = url + "/getMerchantsDetailsVip_mob.shtml";//商品VIP详情
	
	public static String newgetGoodsTid_url = url + "/getClassification_mob.shtml";//根据一级分类搜索二级分类
	
	/**
	 * Same path as getGoodsTid_mob further down; editing one does not update the other.
	 */
	public static String getGoodsTid_url = url + "/getGoodsTid_mob.shtml";//分类
	
	public static String getGoodsBrand_url = url + "/getGoodsBrand_mob.shtml";//品牌
	
	public static String getCode_url = url + "/getCode_mob.shtml";//获取验证码
	
	public static String getPasswordCheckPhone_url = url + "/getPasswordCheckPhone_mob.shtml";//找回密码验证手机号
	
	public static String checkIdentity_url = url + "/checkIdentity_mob.shtml";//验证身份证

	public static String resetPassword_url = url + "/resetPassword_mob.shtml";//找回密码

	public static String Registered_url = url + "/registered_mob.shtml";//注册
	
	public static String checkBankcard_url = url + "/checkBankcard_mob.shtml";//验证银行卡
	
	public static String checkPhone_url = url + "/checkPhone_mob.shtml";//验证手机号
	
	public static String newqueryUserDetail_url = url + "/getAccountInfo_mob.shtml";//查询个人信息
	
	public static String queryUserDetail_url = url + "/queryUserDetail_mob.shtml";//查询个人信息
	
	public static String userResetPassword_url = url + "/userResetPassword_mob.shtml";//修改密码

	public static String newgetUserIntegralDeductionList_url = url + "/queryUserIntegralDeductionList_mob.shtml";//个人中心收款记录
	
	public static String getUserIntegralDeductionList_url = url + "/getUserIntegralDeductionList_mob.shtml";//个人中心收款记录
	
	public static String getUserIntegralProduceList_url = url + "/getUserIntegralProduceList_mob.shtml";//个人中心积分收入记录
	
	public static String newgetUserIntegralProduceList_url = url + "/queryUserIntegralProduceList_mob.shtml";//个人中心积分收入记录
	
	public static String getUserExchangeList_url = url + "/getUserExchangeList_mob.shtml";//个人中心订单列表
	
	public static String queryUserVip_url = url + "/queryUserVip_mob.shtml";//个人中心VIP卡列表
	
	public static String queryUserBankCard_url = url + "/queryUserBankCard_mob.shtml";//个人中心银行卡列表
	
	public static String queryUserCbd_url = url + "/queryUserCbd_mob.shtml";//个人中心CBD卡列表
	
	//收货地址列表
	public static String newqueryUserAddress_url = url + "/getReceiptAddress_mob.shtml";//新收货地址列表
	/**
	 * The new-prefixed address fields and their older counterparts point at different server paths
	 * and do not depend on each other; each caller picks which one to send.
	 */
	public static String newqueryUserAddressbyid_url = url + "/getReceiptAddressByID_mob.shtml";//编辑收货地址列表
	public static String queryUserAddress_url = url + "/queryUserAddress_mob.shtml";//收货地址列表

	public static String delUserVip_url = url + "/delUserVipcard_mob.shtml";//删除VIP卡列表
	
	public static String delUserBankCard_url = url + "/delUserBankcard_mob.shtml";//删除银行卡列表
	
	//删除收货地址列表
	public static String newdelUserAddress_url = url + "/deleteReceiptAddress_mob.shtml";//新删除地址列表
	public static String delUserAddress_url = url + "/delUserAddress_mob.shtml";//删除地址列表
        
	public static String setdefaultaddress_url= url + "/updateDefaultReceiptAddress_mob.shtml";//设置默认地址
	
	public static String delUserCdb_url = url + "/delUserCdb_mob.shtml";//删除CBD卡列表
	
	public static String addUserVip_url = url + "/userAddVipcard_mob.shtml";//个人中心VIP卡添加
	
	public static String updateUserDetail_url = url + "/updateUserDetail_mob.shtml";//个人中心修改个人信息
	
	public static String addUserCbd_url = url + "/addUserCbd_mob.shtml";//个人中心CBD卡添加
	
	public static String updateUserCbd_url = url + "/updateUserCbd_mob.shtml";//个人中心CBD卡修改
	
	//收货地址添加
	public static String newaddUserAddress_url = url + "/addReceiptAddress_mob.shtml";//添加新地址
	public static String addUserAddress_url = url + "/addUserAddress_mob.shtml";//个人中心地址添加
	
	//收货地址修改
	public static String newupdateUserAddress_url = url + "/updateReceiptAddress_mob.shtml";//修改新地址
	public static String updateUserAddress_url = url + "/updateUserAddress_mob.shtml";//个人中心地址修改
	
	/**
	 * Same path as getGoodsByTid above, held in a separate string.
	 */
	public static String getgoodsbytid_url = url + "/getgoodsbytid_mob.shtml";//分类单链接
	
	public static String getMoreMerchantsByTid_url = url + "/getMoreMerchantsByTid_mob.shtml";//VIP卡分类
	
	public static String getgoodsbybrand_url = url + "/getgoodsbybrand_mob.shtml";//品牌单链接
	
	public static String saveUserExchange_url = url + "/saveUserExchange_mob.shtml";//保存订单
	
	/**
	 * Holds only a path with no base address, so a host must be prepended before it can be
	 * requested; saveUserExchange_pay_mob0 below is built the same way.
	 */
	public static String saveUserExchange_url0 = "/saveUserExchange_mob.shtml";//保存订单0
	
	public static String getGoods__url = url + "/getGoods_mob.shtml";
	
	public static String newgetGoods__url = url + "/getGoodsByWord_mob.shtml";
	
	public static String queryBankNo_url = url + "/queryBankNo_mob.shtml";//银联绑定查询
	
	public static String userAddBankCard_url = url + "/userAddBankcard_mob.shtml";//银联绑定
	
	public static String userAddBankCard_url1 = url + "/userSecondAddBankcard_mob.shtml";//银联绑定
	
	public static String newsaveUserDetail_url = url + "/updateAccountInfo_mob.shtml";//新保存个人信息
	
	public static String saveUserDetail_url = url + "/saveUserDetail_mob.shtml";
    
	public static String newqueryUserSpread_url = url + "/getRebateRecords_mob.shtml";//积分资产详情
	
	public static String queryUserSpread_url = url + "/queryUserSpread_mob.shtml";//积分资产详情
	
	public static String utilitiesPay_url = url + "/utilitiesPay.shtml";//充话费
	
	public static String saveUserExchange_pay_mob = url + "/saveUserExchange_pay_mob.shtml";//保存订单
	
	public static String saveUserExchange_pay_mob0 = "/saveUserExchange_pay_mob.shtml";//保存订单
	
	public static String pay_query_bind_bankcard_mob = url + "/pay_query_bind_bankcard_mob.shtml";//自助支付_获取已绑定银行卡列表
	
	public static String pay_commit_mob = url + "/pay_commit_mob.shtml";// 自助支付_直接支付接口
	
	public static String pay_confirm_mob = url + "/pay_confirm_mob.shtml";// 自助支付_验证码确认支付接口
	
	public static String pay_query_nobind_bankcard_mob = url + "/pay_query_nobind_bankcard_mob.shtml";// 自助支付_获取未绑定银行卡列表接口
	
	public static String getGoodsTid_mob = url + "/getGoodsTid_mob.shtml";//分类
	
	public static String AllOrder_mob = url + "/getAllOrders_mob.shtml";//全部订单
	
	public static String GoOnPay_mob = url +  "/order_payment_mob.shtml";//继续支付
    
	/**
	 * Same path as queryUserSpread further down; the two fields are set independently.
	 */
	public static String to_queryUserSpread_mob= url+"/to_queryUserSpread_mob.shtml";//新积分资产
	
	public static String getAliPayRecordByPayOrder = url+"/getAliPayRecordByPayOrder.shtml";//支付宝支付流水号匹配
	
	public static String getCJF = url+"/getPureIntegralGoods_mob.shtml";//获取纯积分商品
	
	public static String getZT = url+"/getSpecialIntegralGoods_mob.shtml";//获取专题积分商品
	
	public static String getUserIntegralAllList = url+"/getUserIntegralAllList_mob.shtml";//积分明细
	
	//新积分对冲
	public static String queryUserSpread = url+"/to_queryUserSpread_mob.shtml";//积分对冲
	public static String getReferralBonuses = url+"/getReferralBonuses_mob.shtml";//分享赠送积分
	public static String getRewardsRecord = url+"/getRewardsRecord_mob.shtml";//分享赠送记录
	
	public static String saveAlipayRecord = url+"/saveAlipayRecord.shtml";//支付宝记录
	
	
	/**
	 * Built on pay_url rather than url, so its address is the base, then /pay, then
	 * /saveAlipayRecord.shtml, whereas saveAlipayRecord above has no /pay segment.
	 */
	public static String saveAlipayRecordTest = pay_url+"/saveAlipayRecord.shtml";
}
