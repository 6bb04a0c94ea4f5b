/*
 * Holds the app's shared settings in one place. It keeps the server endpoint URLs built from a few
 * base strings, and the result, request, payment and card command codes. It also keeps key strings
 * for events and parameters, preset image-loading options, and a few static helpers. Most members
 * are compile-time constants read directly by other classes. A few public static fields are
 * reassignable, so any code can change them and every later reader sees the new value. The
 * write-card helpers need MyApp.instance and its preference store to exist before they are called.
 */
package pw.zalvitix.xftec.base;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.Calendar;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.bean.GasFeeInfo;
import pw.zalvitix.xftec.view.CircleDisplayer;

/**
 * All members are static, so callers use Config.X directly and never need an instance.
 */
public class Config {
	/**
	 * Being a constant false, any if (Config.DEBUG) block elsewhere is dropped by the compiler, so
	 * debug-only code costs nothing in this build.
	 */
	public static final boolean DEBUG = false;
	
	/**
	 * Note that "1" means success in this pair but failure in the VCC pair below, so a result must
	 * be compared against the pair for the flow that produced it.
	 */
	public static final String WRITE_SUSS = "1";
//	1-写卡成功  2-写卡失败
	public static final String WRITE_FAIL = "2";
	/**
	 * For VCC writes, "0" is success and "1" is failure, the reverse of WRITE_SUSS for the value
	 * "1".
	 */
	public static final String WRITE_VCC_SUSS = "0";
	public static final String WRITE_VCC_FAIL = "1";
	/**
	 * IP and PORT are joined into URL_BASE below, so changing either one moves every URL built on
	 * URL_BASE at once.
	 */
	public static final String IP = "app.gasvendor.example";
	/**
	 * XFWEB is a separate base with its own host and port; only the invoice URLs in this file are
	 * built on it, so changing IP or PORT does not affect them.
	 */
	public static final String XFWEB = "http://203.0.113.2:4425";
	public static final String PORT = "8080";
	//收款发票
	public static final String URL_SKINVOICE = XFWEB + "/xfwebapi/SKInvoice/SKInvoice";
	/**
	 * This is built on XFWEB, not URL_BASE, like the other invoice URL above.
	 */
	public static final String URL_SKINVOICE_LIST = XFWEB + "/xfwebapi/SKInvoice/GetPaymentInfoList";
	
	
	public static final String URL_BASE = "http://" + IP + ":" + PORT + "/app-api";
	public static final String URL_TEST_CALLBACK = URL_BASE + "/api/pay/test/callback2";
	
	/** 登陆 */ 
	public static final String URL_LOGIN = URL_BASE + "/login";
	
	/** 注册 */
	public static final String URL_REG = URL_BASE + "/api/customer/regeister"; 
	
	/** 获取验证码 */
	public static final String URL_GET_CODE = URL_BASE + "/api/public/getver";
	
	/** 查询app版本 */
	public static final String URL_UPDATE_VERSION = URL_BASE + "/api/public/app/lastversion";
	
	/** 查询app补丁版本 */
	public static final String URL_UPDATE_PATCH_VERSION = URL_BASE + "/api/public/app/lastVersionPatch";
	
	/** 查询手机验证码 */
	public static final String URL_CODE_VALIDATEVER = URL_BASE + "/api/public/validatever";
	
	/** 找回密码 */
	public static final String URL_FIND_PWD = URL_BASE + "/api/customer/password/findup";
	
	/** 平台登出 */
	public static final String URL_API_LOGOUT = URL_BASE + "/api/logout";
	
	/** 更新个人信息 */
	public static final String URL_CUSTOMER_MODIFY = URL_BASE + "/api/customer/modify";
	
	/** 获取默认站点 */
	public static final String URL_CUSTOMER_INFO = URL_BASE + "/api/customer/info";
	
	/** 修改密码 */
	public static final String URL_PASSWORD_MODIFY = URL_BASE + "/api/customer/password/modify";
	
	/** 修改手机号 */
	public static final String URL_PHONE_MODIFY = URL_BASE + "/api/customer/phone/modify";
	
	/** 查询城市列表 */
	public static final String URL_CITY_LIST = URL_BASE + "/api/customer/supplier/city/list";
	
	/** 查询转供商列表 */
	public static final String URL_SUPPLIER_LIST = URL_BASE + "/api/customer/supplier/list";
	
	/** 查询账户余额 */
	public static final String URL_ACCOUNT_LIST = URL_BASE + "/api/customer/account/list";

	/** 查询表信息 */
	public static final String URL_PROP = URL_BASE + "/api/public/basic/prop/get";
	
	/** [国网]查询表参数信息 */
	public static final String URL_METER_INFO_QUERY = URL_BASE + "/api/customer/gasfee/meter/info/query";
	
	/** [国网]查询断电价格 */
	public static final String URL_METER_PRICE_QUERY = URL_BASE + "/api/customer/gasfee/meter/price/query";

	/** [国网]查询待写卡 */
	public static final String URL_NOTTOWRITE_CARD = URL_BASE + "/api/customer/gasfee/meter/ic/unfinish";
	
	/** [国网]获取购气信息 */
	public static final String URL_QUANCUN_LIST_QUERY = URL_BASE + "/api/customer/gasfee/meter/prepay/query";
	
	/** [国网]请求购气 */
	public static final String URL_QUANCUN_LIST_UPDATE = URL_BASE + "/api/customer/gasfee/meter/prepay/update";
	
	/** [国网]查询当前阶梯价格 */
	public static final String URL_CURRENT_PRICE_QUERY = URL_BASE + "/api/customer/gasfee/meter/curprice/query";

	/** [国网]查询账户表余额 */
	public static final String URL_ACCOUNT_BALANCE_QUERY = URL_BASE + "/api/customer/gasfee/meter/balance/query";
	
	/** 添加修改燃气表或者Ic卡  */
	public static final String URL_CIS_GASFEE_ADD = URL_BASE + "/api/cis/modify";
	
	/** 添加修改燃气表或者Ic卡  */
	public static final String URL_GASFEE_ADD = URL_BASE + "/api/customer/gasfee/modify";
	
	/** 删除燃气表或者Ic卡  */
	public static final String URL_GASFEE_DELETE = URL_BASE + "/api/customer/gasfee/delete";
	
	/** 查询客户名下Ic卡或者燃气表  */
	public static final String URL_GASFEE_DETAIL = URL_BASE + "/api/customer/gasfee/detail";
	
	/** 查询CIS已有气表 */
	public static final String URL_CIS_GASFEE_QUERY = URL_BASE + "/api/cis/query";

	/** 查询CIS已有气表详情 */
	public static final String URL_CIS_GASFEE_DETAIL = URL_BASE + "/api/cis/detail";
	
	/** 更新用户气表信息  */
	public static final String URL_CIS_GASFEE_UPDATE = URL_BASE + "/api/cis/update";
	
	/** 更新cis用户信息  */
	public static final String URL_CIS_GASFEE_DETAIL_UPDATE = URL_BASE + "/api/cis/updateUserInfo";
	
	/** 查询账户表  */
	public static final String URL_GAS_FEE_LIST = URL_BASE + "/api/customer/gasfee/list";
	
	/** 查询用气地址  */
	public static final String URL_ADDRESS_LIST = URL_BASE + "/api/customer/address/list";
	
	/** 删除用气地址  */
	public static final String URL_ADDRESS_REMOVE = URL_BASE + "/api/customer/address/remove";
	
	/** 修改用气地址  */
	public static final String URL_ADDRESS_MODIFY = URL_BASE + "/api/customer/address/modify";
	
	/** 添加用气地址  */
	public static final String URL_ADDRESS_ADD = URL_BASE + "/api/customer/address/add";
	
	/** 查询交费记录  */
	public static final String URL_PAY_LIST = URL_BASE + "/api/customer/gasfee/pay/list";
	
	/** 查询交费记录详情  */
	public static final String URL_TRADE_RESULT = URL_BASE + "/api/pay/trade";
	
	/** 通知后台交易完成  */
	public static final String URL_TRADE_FINISHTRADE = URL_BASE + "/api/pay/trade/finishTrade";
	
	/** 金额充值  */
	public static final String URL_MONEY_RECHARGE = URL_BASE + "/api/pay/meter/money/recharge";
	
	/** 表账户充值  */
	public static final String URL_ACCOUNT_RECHARGE = URL_BASE + "/api/pay/account/recharge";
	
	
	/** 根据表读表并充值  */
	public static final String URL_BACKGROUND_ACCOUNT_RECHARGE = URL_BASE + "/api/pay/meter/meterRecharge";
	
	/** [国网]金额充值  */
	public static final String URL_METER_IC_RECHARGE = URL_BASE + "/api/pay/enesys/meter/meterIcRecharge";

	/** [国网]金额充值确认  */
	public static final String URL_METER_CONFIRM = URL_BASE + "/api/pay/enesys/meter/confirm";

	/** 充值缴费页面面值 圈存  */
	public static final String URL_CIRCLE_OF_AMOUNT_RECHARGE = URL_BASE + "/api/pay/meter/amount/recharge";
	/** 燃气费充值缴费页面面值 圈存  */
	public static final String URL_CIRCLE_OF_DEPOSIT_RECHARGE = URL_BASE + "/api/pay/meter/prepay/recharge";
	
	/** 充值缴费页面面值 插卡  */
	public static final String URL_IC_RECHARGE = URL_BASE + "/api/pay/meter/meterIcRecharge";
	/**
	 * This is one of the rcbank endpoints, alongside URL_TRADE_RCB_RESULT further down.
	 */
	public static final String URL_IC_RCB_RECHARGE = URL_BASE + "/api/rcbank/meterIcRecharge";
	/**
	 * 聊城平安开户金额
	 */
	public static final String URL_PINGAN_CASHER = URL_BASE + "/api/pingan/deposit/queryNewUserFlag";
	/**
	 * The pingan endpoints share the "/api/pingan" prefix; this one and the next one split account
	 * recharge from IC-card recharge.
	 */
	public static final String URL_PINGAN_CASHER_ACCOUNT = URL_BASE + "/api/pingan/meter/meterRecharge";
	public static final String URL_PINGAN_CASHER_IC = URL_BASE + "/api/pingan/meter/meterIcRecharge";
	public static final String URL_PINGAN_CREDIT_CARD_APPLY = URL_BASE + "/api/pingan/creditCard/getUrl";
	
	/** 用气人列表  */
	public static final String URL_SERVICE_LIST= URL_BASE + "/api/public/basic/service/list";

	/** 业务办理  */
	public static final String URL_BILL_PAY = URL_BASE + "/api/pay/bill/pay";
	/**
	 * This resolves to the same path as URL_BILL_PAY, so either name reaches the same endpoint.
	 */
	public static final String URL_Bill_PAY = URL_BASE + "/api/pay/bill/pay";
	
	/** [国网]业务办理  */
	public static final String URL_LIST_BUSINESS = URL_BASE + "/api/customer/gasfee/pay/list/business";
	
	/** 查询客户名下账单  */
	public static final String URL_BILL_LIST = URL_BASE + "/api/customer/gasfee/bill/list";
	
	/** 检测最近订单是否未支付，轮询  */
	public static final String URL_TRADE_UPDATE = URL_BASE + "/api/pay/trade/updateTrade";
	
	
	/** 查询建行上报 */
	public static final String URL_TRADE_RCB_RESULT = URL_BASE + "/api/rcbank/queryTradeInfo";

	/**
	 * This is a server result code placed among the URLs, not an address. Compare it against a
	 * response code, as with SUCCESS and the EE codes.
	 */
	public static final String E1002 = "E1002";//新卡
	
	/** [国网]验证完密码可以写卡了  */
	public static final String URL_TRADE_VCC_UPDATE = URL_BASE + "/api/vcc/gasfee/meter/prepay/report";
	
	/** [国网]获取需VCC充值的气费信息 */
	public static final String URL_VCC_AMOUNT_QUERY = URL_BASE + "/api/vcc/gasfee/meter/prepay/query";
	
	/** [国网]确认VCC充值气费  */
	public static final String URL_VCC_AMOUNT_REQUEST = URL_BASE + "/api/vcc/gasfee/meter/prepay/request";
	
	/** [国网]添加或修改气表  */
	public static final String URL_VCC_GASFEE_ADD = URL_BASE + "/api/vcc/gasfee/modify";
	
	/** [国网]删除气表  */
	public static final String URL_VCC_GASFEE_DELETE = URL_BASE + "/api/vcc/gasfee/delete";
		
	/** 读IC卡信息  */
	public static final String URL_CARD_READ = URL_BASE + "/ic/read";
	
	/** 读IC卡信息青岛  */
	public static final String URL_CARD_DATA = URL_BASE + "/card/cardData";
	/**
	 * This is the "_102" variant of the card-data endpoint above, reached on its own path.
	 */
	public static final String URL_CARD_DATA_102 = URL_BASE + "/card/getCardData_102";
	
	
	/** 读IC卡信息PBOC  */
	public static final String URL_CARD_XF_RECV = URL_BASE + "/card/xf/recv";
	/**
	 * The xf card endpoints below use one path per command step (10_01, 10_02, 20 to 60). The path
	 * suffix must match the server's step names exactly.
	 */
	public static final String URL_CARD_XF10_01 = URL_BASE + "/card/xf10_01";
	public static final String URL_CARD_XF10_02 = URL_BASE + "/card/xf10_02";
	/**
	 * The "/recv" variant of step 10_02 is a separate endpoint from URL_CARD_XF10_02.
	 */
	public static final String URL_CARD_XF10_02_RECV = URL_BASE + "/card/xf10_02/recv";
	public static final String URL_CARD_XF20 = URL_BASE + "/card/xf20";
	public static final String URL_CARD_XF30 = URL_BASE + "/card/xf30";
	public static final String URL_CARD_XF40 = URL_BASE + "/card/xf40";
	public static final String URL_CARD_XF50 = URL_BASE + "/card/xf50";
	public static final String URL_CARD_XF60 = URL_BASE + "/card/xf60";
	
	/**写卡盐城版本02指令**/
	public static final String URL_CARD_UD02 = URL_BASE + "/card/ud02";
	/**写卡盐城版本04指令**/
	public static final String URL_CARD_UD04 = URL_BASE + "/card/ud04";
	/**写卡盐城版本06指令**/
	public static final String URL_CARD_UD06 = URL_BASE + "/card/ud06";
	/**
	 * The "_cis" and "_vcc" suffixes give flow-specific variants of the ud06 command on their own
	 * paths.
	 */
	public static final String URL_CARD_UD06_CIS = URL_BASE + "/card/ud06_cis";
	public static final String URL_CARD_UD06_VCC = URL_BASE + "/card/ud06_vcc";
	/**写卡盐城版本7E指令**/
	public static final String URL_CARD_UD7E = URL_BASE + "/card/ud7e";
	/**写卡盐城版本14指令**/
	public static final String URL_CARD_UD14 = URL_BASE + "/card/ud14";
	/**写卡盐城版本 32指令**/
	public static final String URL_CARD_UD32 = URL_BASE + "/card/ud32";
	/**
	 * This is the CIS variant of ud32, separate from URL_CARD_UD32.
	 */
	public static final String URL_CARD_UD32_CIS = URL_BASE + "/card/ud32_cis";
	/**写卡盐城版本 24/34指令**/
	public static final String URL_CARD_UD24 = URL_BASE + "/card/ud24";
	/**
	 * ud24 and ud34 are separate endpoints grouped under one heading; the same holds for 25/35 and
	 * 70/71 below.
	 */
	public static final String URL_CARD_UD34 = URL_BASE + "/card/ud34";
	/**写卡盐城版本 25/35指令**/
	public static final String URL_CARD_UD25 = URL_BASE + "/card/ud25";
	public static final String URL_CARD_UD35 = URL_BASE + "/card/ud35";
	/**写卡盐城版本 70/71指令**/
	public static final String URL_CARD_UD70 = URL_BASE + "/card/ud70";
	/**
	 * This is the second endpoint of the 70/71 pair.
	 */
	public static final String URL_CARD_UD71 = URL_BASE + "/card/ud71";
	/**写卡银川版本 10/12指令**/
	public static final String URL_CARD_UD11 = URL_BASE + "/card/recvUD11";
	/**
	 * The ud12 family has four paths (plain, "_1", "_cis", "_vcc"); callers pick the one for their
	 * flow.
	 */
	public static final String URL_CARD_UD12 = URL_BASE + "/card/ud12";
	public static final String URL_CARD_UD12_1 = URL_BASE + "/card/ud12_1";
	public static final String URL_CARD_UD12_CIS = URL_BASE + "/card/ud12_cis";
	public static final String URL_CARD_UD12_VCC = URL_BASE + "/card/ud12_vcc";
	/**写卡银川版本 06/14指令**/
	public static final String URL_CARD_UD35_VER = URL_BASE + "/card/recvUD35";
	/**
	 * This endpoint sits under the 06/14 heading, but its path is ud37.
	 */
	public static final String URL_CARD_UD37 = URL_BASE + "/card/ud37";
	/**写卡版本 04指令**/
	public static final String URL_CARD_UD36 = URL_BASE + "/card/ud36";
	/**
	 * This is the CIS variant of ud36.
	 */
	public static final String URL_CARD_UD36_CIS = URL_BASE + "/card/ud36_cis";
	
	 /**
	  * The VCC write path and the plain write path differ only by the "/vcc" segment.
	  */
	 public static final String URL_CARD_VCC_WRITE = URL_BASE + "/ic/vcc/write";
	 /**
	  * This is the plain IC write endpoint, without the "/vcc" segment.
	  */
	 public static final String URL_CARD_WRITE = URL_BASE + "/ic/write";
	 /** 建行写卡URL */
	 public static final String URL_CARD_WRITE_BANK_SECURITY = URL_BASE + "/ic/vcc/write";
	/** 查询积分商品列表 */
	public static final String URL_GOODS_LIST = URL_BASE + "/api/points/goods/list";
	
	/** 查询积分明细列表 */
	public static final String URL_POINTS_LIST = URL_BASE + "/api/points/list";
	
	/** 查询维修工列表  */
	public static final String URL_WORKER_LIST = URL_BASE + "/api/customer/repair/worker/list";
	
	/** 查询维修工详情  */
	public static final String URL_WORKER_DETAIL = URL_BASE + "/api/worker/detail";
	
	/** 收藏维修工  */
	public static final String URL_WORKER_FAVORITE = URL_BASE + "/api/customer/repair/worker/favorite";
	
	/** 查询用户收藏维修工  */
	public static final String URL_WORKER_FAVORITE_LIST = URL_BASE + "/api/customer/repair/worker/favorite/list";
	
	/** 查询订单列表  */
	public static final String URL_ORDER_LIST = URL_BASE + "/api/repair/order/order/list";
	
	/** 查询维修商列表  */
	public static final String URL_VENDOR_LIST = URL_BASE + "/api/public/basic/vendor/list";
	
	/** 查询线上商户  */
	public static final String URL_VENDOR_MATERIAL_LIST = URL_BASE + "/api/public/basic/vendor/material/list";
	
	
	/** 服务评价  */
	public static final String URL_EVALUATE_ADD = URL_BASE + "/api/customer/repair/evaluate/add";
	
	/** 查询订单详情  */
	public static final String URL_ORDER_DETAIL = URL_BASE + "/api/repair/order/order/detail";
	
	/** 查询订单明细列表  */
	public static final String URL_ORDER_ITEMS = URL_BASE + "/api/repair/order/order/detaillist";
	
	/** 提交维修申请或意见反馈  */
	public static final String URL_ORDER_ADD = URL_BASE + "/api/customer/repair/order/add";
	
	/** 积分兑换  */
	public static final String URL_POINTS_EXCHANGE = URL_BASE + "/api/points/exchange";
	
	/** 维修订单取消  */
	public static final String URL_ORDER_CANCEL = URL_BASE + "/api/customer/repair/order/cancel";
	
	/** 维修订单配件  */
	public static final String URL_MATERIAL_DETAIL = URL_BASE + "/api/repair/order/material/detail";
	
	/** 系统推送消息列表  */
	public static final String URL_MESSAGE_LIST = URL_BASE + "/api/other/message/list";
	
	/** 是否有新的系统推送消息  */
	public static final String URL_MESSAGE_HASNEW = URL_BASE + "/api/other/message/hasnew";
	
	/** 清空通知消息列表  */
	public static final String URL_MESSAGE_CLEAR = URL_BASE + "/api/other/message/clear";
	
	/** 建议投诉  */
	public static final String URL_SUGGEST = URL_BASE + "/api/other/feedback/add";
	
	/** 修改身份证号  */
	public static final String URL_UPDATE_IDCARD = URL_BASE + "/api/customer/updateIdCard";
	
	/** 注销用户  */
	public static final String URL_CUSTOMER_CANCEL = URL_BASE + "/api/customer/cancel";
	
	/** 已选服务详情  */
	public static final String URL_SERVICE_DETAIL = URL_BASE + "/api/repair/order/service/detail";
	
	/** 设置推送状态  */
	public static final String URL_PUSH_MODIFY = URL_BASE + "/api/customer/push/modify";
	
	/** 维修支付  */
	public static final String URL_REPAIR_PAY = URL_BASE + "/api/pay/repair/pay";
	
	/**提交审核信息*/
	public static final String COMMITDATA = "http://app.gasvendor.example:8080/app-api/api/insurance/nanhui/submit";
	
	/**图片下载地址*/
	public static final String URL_IMAGE = URL_BASE + "/api/public/download/";
	//页面跳转
	public static final String CCBNEWFACE = "http://app.gasvendor.example:8080/app-api/api/ccbank/url";
	//智能厨房
	public static final String SMARTKITCHEN = "http://203.0.113.143:9092/#/homepage/home?";
	/**
	 * Pay modes are plain ints from 1 to 7. Modes 4 and 5 share the same inline note but are
	 * distinct values, so code that switches on them must handle each one.
	 */
	public static final int PAY_MODE_1 = 1; // 账户余额支付
	public static final int PAY_MODE_2 = 2; // IC卡写入支付
	public static final int PAY_MODE_3 = 3; // 全称
	public static final int PAY_MODE_4 = 4; // 圈存
	public static final int PAY_MODE_5 = 5; // 圈存
	public static final int PAY_MODE_6 = 6; // 插卡
	public static final int PAY_MODE_7 = 7; // 建行卡
	
	/**
	 * Its value 8 is one above PAY_MODE_7, so no pay-mode value equals it.
	 */
	public static final int CARD_4442 = 8;  //4442卡
	
	/**
	 * The trade-type codes are strings, so compare them with equals rather than ==.
	 */
	public static final String TRADE_PAYMONEY = "1";  // 交易类型 1-支付
	public static final String TRADE_QUANCUN = "2";  // 交易类型 2-全存
	
	/**
	 * This exact text, including case and the space, is what code comparing against DEVICENAME
	 * will match.
	 */
	public static final String DEVICENAME = "Innover Card";
	
	/**
	 * Server result codes are five-character strings; success is "00000", and the EE codes are the
	 * failures listed.
	 */
	public static final String SUCCESS = "00000";// 成功返回
	public static final String EE000 = "EE000";// 未知错误
	public static final String EE001 = "EE001";// 用户不存在 或 密码不正确
	public static final String EE002 = "EE002";// 该燃气公司与客户关系不存在供气关系
	public static final String EE003 = "EE003";// 状态：返回失败
	/**
	 * The company number is kept as a String so that it keeps its exact digits when sent.
	 */
	public static final String TSTEC = "287001";  // 燃气公司编号
	/**
	 * These request codes are spaced 1000 apart so that each is distinct; GET_IMAGE_RESIZE
	 * continues the pattern at 7000.
	 */
	public static final int GET_CITY = 1000;// 获取城市
	public static final int GET_COMPANY = 2000;// 获取公司
	public static final int GET_HU_NO = 3000;// 获取用气户号
	public static final int GET_ADDRESS = 4000;// 获取用气地址
	public static final int GET_IMAGE_FROM_CAMERA = 5000;// 图片来自相机
	public static final int GET_IMAGE_FROM_DCIM = 6000;// 图片来自相册
	public static final int GET_IMAGE_RESIZE = 7000;
	/**
	 * These are the key names under which city, company, channel and address values are passed.
	 */
	public static final String CITY = "city";// 城市字段
	public static final String COMPANY = "company"; // 燃气公司字段
	public static final String CHANNELID = "channelId";
	public static final String ADDRESS = "address"; // 地址字段
	/**
	 * URL_CALLBACK and URL_DOWNLOAD_APK are templates with one %s each. For example,
	 * String.format(URL_CALLBACK, "T1") gives URL_BASE + "/u/pay_success.jsp?trade=T1". The
	 * argument is inserted as-is, without URL encoding.
	 */
	public static final String URL_CALLBACK = URL_BASE + "/u/pay_success.jsp?trade=%s";
	public static final String URL_DOWNLOAD_APK = URL_BASE + "/api/public/download/%s";

	/**
	 * The 4442 card command prefixes are fixed hex strings; the password commands are eight hex
	 * digits and the read and write commands six. They must be kept exactly as written.
	 */
	public static final String CARD_CHECKPASS_4442 = "01030000"; // 校验密码
	public static final String CARD_CHANGEPASS_4442 = "01050000"; // 修改密码
	public static final String CARD_READ_4442 = "010100"; // 读指令
	public static final String CARD_WRITE_4442 = "010200"; // 指令写指令
	/**
	 * This field is mutable and starts empty. It lives in static memory, so any class can
	 * overwrite it, and it resets to "" when the process restarts.
	 */
	public static String CITY_DEFAULT = "";
	/**
	 * This field starts at 0 and can be reassigned by any class; like the other non-final statics,
	 * it is lost when the process restarts.
	 */
	public static int ICORBACKGROUND = 0;
	/**
	 * Payment-type strings are matched exactly. The last two hold codes that differ from their
	 * names, so use the constant and never the name text.
	 */
	public static final String PAY_TYPE_WXPAY = "wxpay";// 微信支付
	public static final String PAY_TYPE_ALIPAY = "alipay";// 支付宝支付
	public static final String PAY_TYPE_YUE = "yue";// 钱包余额支付
	public static final String PAY_TYPE_BANK = "bank";// 银行卡支付
	public static final String PAY_TYPE_CCB_BANK = "ccb";// 建行余额支付
	public static final String PAY_TYPE_PINGAN_BANK = "pingan";// 平安余额支付
	public static final String PAY_TYPE_RCB_BANK = "zhiepay008";// 建行余额支付
	public static final String PAY_TYPE_RCB_WXPAY = "wechat008";// 微信支付j建行财务ID
	/**
	 * 0 means the current recharge is not a WeChat Pay one; it is a plain shared int that any
	 * caller may change.
	 */
	public static int isWXPay = 0;// 默认0-不是微信充值
	/**
	 * This is null until some caller assigns it, so readers must handle null, including after a
	 * process restart.
	 */
	public static GasFeeInfo GASFEEINFO = null;

	/**
	 * This preset uses the 160 placeholder for the loading, empty-URI and failure states. It
	 * caches in memory and on disk, honours EXIF rotation, and stretches to the exact view size.
	 * It decodes as RGB_565, which uses two bytes per pixel and no alpha, and it clears the view
	 * before each load so a recycled view does not show an old image.
	 */
	public static DisplayImageOptions Options160 = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.loading_160)
			.showImageForEmptyUri(R.drawable.loading_160)
			.showImageOnFail(R.drawable.loading_160)
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
			.build();
	/**
	 * This has the same settings as Options160, but uses the default head icon for every
	 * placeholder state.
	 */
	public static DisplayImageOptions OptionsHead = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.icon_default_head)
			.showImageForEmptyUri(R.drawable.icon_default_head)
			.showImageOnFail(R.drawable.icon_default_head).cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
			.build();
	/**
	 * This is the same as OptionsHead apart from its own placeholder and a RoundedBitmapDisplayer
	 * with radius 10, which draws the bitmap with rounded corners.
	 */
	public static DisplayImageOptions OptionsFangRound = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.icon_tx_fang)
			.showImageForEmptyUri(R.drawable.icon_tx_fang)
			.showImageOnFail(R.drawable.icon_tx_fang).cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.displayer(new RoundedBitmapDisplayer(10))
			.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
			.build();
	/**
	 * This matches OptionsHead except that display goes through CircleDisplayer, constructed with
	 * 0.
	 */
	public static DisplayImageOptions OptionsCircle = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.icon_default_head)
			.showImageForEmptyUri(R.drawable.icon_default_head)
			.showImageOnFail(R.drawable.icon_default_head).cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
			.displayer(new CircleDisplayer(0)).bitmapConfig(Bitmap.Config.RGB_565)
			.resetViewBeforeLoading(true)
			.build();

	/** 相对路径补全为图片下载地址 */
	public static String getImagePath(String url) {
		// The input is kept as-is unless it is a non-empty relative path. For example, "a/b.png"
		// becomes URL_IMAGE + "a/b.png".
		String path = url;
		// TextUtils.isEmpty is true for both null and "", so those inputs are returned unchanged.
		// Any value starting with "http", including "https", also counts as absolute.
		if (!TextUtils.isEmpty(path) && !path.startsWith("http")) {
			// URL_IMAGE already ends in "/", so the path should not start with one, or the result
			// will contain "//".
			path = Config.URL_IMAGE + path;
		}
		// The result is either the original reference, which may be null, or the joined download
		// URL.
		return path;
	}

	/**
	 * Event names are plain string tags; the sender and the receiver must use the same constant
	 * for an event to match.
	 */
	public static final String EVENT_STRING_OPEN_MSG = "event_string_open_msg";
	public static final String EVENT_STRING_PAY_MSG = "event_string_pay_msg";
	public static final String EVENT_STRING_H5_PAY_MSG = "event_string_h5_pay_msg";
	public static final String EVENT_STRING_CLOSE_ORDER_DETAIL = "event_string_close_order_detail";
	public static final String EVENT_STRING_INTEGRAL_CHANGED = "event_string_integral_changed";

	/**
	 * These are generic key names for passing up to two ints, two strings and two objects under
	 * fixed keys.
	 */
	public static final String PARAM_INT_ONE = "int_one";
	public static final String PARAM_INT_TWO = "int_two";
	public static final String PARAM_STR_ONE = "string_one";
	public static final String PARAM_STR_TWO = "string_two";
	public static final String PARAM_OBJ_ONE = "obj_one";
	public static final String PARAM_OBJ_TWO = "obj_two";
	/**
	 * 账户类型 相对服务器而言 1-充值 2-支出
	 */
	public static final Integer ACCOUNT_TYPE_CHARGE = 1; // 充值

	/**
	 * This is a boxed Integer, so when comparing it to another Integer, equals compares by value.
	 */
	public static final Integer ACCOUNT_TYPE_PAY = 2; // 支付

	/**
	 * Each sort value is a field name followed by "desc"; the comment below lists other field
	 * names that follow the same form.
	 */
	public static final String ORDER_BY_POPULARITY = "worker_order_times desc";
	// 排序:
	// profile_evaluate_100 desc (专业技能),
	// reliability_evaluate_100 desc(可信度),
	// speed_evaluate_100 desc(及时程度),
	// attitude_evaluate_100 desc(服务态度),
	// evaluate_synthesis desc(综合评价),
	// distance(距离),
	// worker_order_times desc(接单数)

	public static final String ORDER_BY_STAR = "worker_stars desc";

	/**
	 * This sorts by the overall evaluation score, descending.
	 */
	public static final String ORDER_BY_SYNTHETICAL = "evaluate_synthesis desc";

	/**
	 * Unlike the other sort values, this one has no "desc", so it does not ask for descending
	 * order.
	 */
	public static final String ORDER_BY_SPACE = "distance";

	// 系统常量
	public static final String ISWROTECARD = "IsWroteCard";

	/**
	 * The valve states are declared in the order 0, 2, 1. The values are what matter: 0 is open, 1
	 * is closed and 2 is a fault.
	 */
	public static final int VALVE_STATE_OPEN = 0;
	public static final int VALVE_STATE_EXCEPTION = 2;
	public static final int VALVE_STATE_CLOSE = 1;
	// 蓝牙开关阀状态 0-开阀 1-关阀 2-故障

	public static final String UUID_SERVICE = "0000FF92-0000-1000-8000-00805F9B34FB";
	/**
	 * The write and notification UUIDs differ from each other and from UUID_SERVICE only in the
	 * leading 16-bit field; the rest follows the standard Bluetooth base UUID.
	 */
	public static final String UUID_WRITE = "00009600-0000-1000-8000-00805F9B34FB";
	/**
	 * This is the characteristic UUID paired with UUID_WRITE; only its leading field differs.
	 */
	public static final String UUID_NOTIFICATION = "00009601-0000-1000-8000-00805F9B34FB";

	/** 判断是不是这个月最后一天 */
	public static boolean getDayMonth() {
		// 这个月最后一天
		Calendar cale = Calendar.getInstance();
		// getActualMaximum gives the real length of the current month, for example 29 in February
		// of a leap year or 30 in April. It uses the device's default time zone.
		int day_month = cale.getActualMaximum(Calendar.DAY_OF_MONTH);
		// The method returns true only on that final day; for example, it is true on 30 April and
		// false on 29 April.
		return day_month == cale.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * The mode code is stored under the single key ISWROTECARD, so each save replaces the previous
	 * one and only the latest code is kept. commit writes synchronously and returns false if the
	 * write fails.
	 */
	public static boolean saveWriteCardRecord(String modeCode) {
		// This needs MyApp.instance and its pre store to be set before the call, or it throws a
		// NullPointerException.
		return MyApp.instance.pre.edit().putString(ISWROTECARD, modeCode)
				.commit();
	}

	/**
	 * This checks whether the last saved write-card mode matches the given code, ignoring case;
	 * for example, a saved "ab" matches "AB".
	 */
	public static boolean isWroteCard(String modeCode) {
		// When nothing has been saved, "" is returned, so any non-empty modeCode gives false.
		String code = MyApp.instance.pre.getString(ISWROTECARD, "");
		// equalsIgnoreCase is called on modeCode, so a null argument throws a NullPointerException
		// rather than returning false.
		return modeCode.equalsIgnoreCase(code);
	}

}
