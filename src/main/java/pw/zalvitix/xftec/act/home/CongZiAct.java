/*
 * Recharge screen for a gas account: it shows the account being topped up, lets the user pick a
 * preset amount (100 to 400) or type one, and lists the payment methods that the supplier's flags
 * allow. `processLogic` reads the launch extras, wires up the tiles and starts `loadDatas`. For
 * the background-account type, `loadDatas` also fetches the balance and the bill list, which later
 * set a minimum amount. When the recharge button is tapped, `addMoney` works out the amount, posts
 * it to an endpoint chosen by `mType`, and hands the reply to the Alipay, WeChat, balance or Ping
 * An flow chosen by `mPayType`. A receiver is registered in `processLogic` and must be
 * unregistered in `onDestroy`.
 */
package pw.zalvitix.xftec.act.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.act.adapter.BillListAdapter2;
import pw.zalvitix.xftec.base.BaseAct;
import pw.zalvitix.xftec.base.MyApp;
import pw.zalvitix.xftec.base.TopView;
import pw.zalvitix.xftec.bean.BillInfo;
import pw.zalvitix.xftec.bean.BillListResult;
import pw.zalvitix.xftec.bean.GasFeeInfo;
import pw.zalvitix.xftec.bean.PayType;
import pw.zalvitix.xftec.bean.StringResult;
import pw.zalvitix.xftec.bean.WXResult;
import pw.zalvitix.xftec.libs.dialog.BillDataDialog;
import pw.zalvitix.xftec.libs.dialog.CZCountDialog;
import pw.zalvitix.xftec.libs.http.LoadingCallback;
import pw.zalvitix.xftec.libs.http.OkHttpHelper;
import pw.zalvitix.xftec.libs.pay.zfb.Alipay;
import pw.zalvitix.xftec.libs.pay.zfb.PayResult;
import pw.zalvitix.xftec.receiver.FinishActReceiver;

public class CongZiAct extends BaseAct {

	public static final int TYPE_NORMAL = 1;

	/**
	 * Any `mType` other than 1 or 3 takes the else branches. That means the user's phone number is
	 * shown, a fee warning dialog appears, the account recharge endpoint is used, and WeChat and
	 * Alipay are always offered.
	 */
	public static final int TYPE_ACCOUNT = 2;

	public static final int TYPE_BACKGROUND_ACCOUNT = 3;

	// 界面服务类型
	private int mType = TYPE_NORMAL;

	@Bind(R.id.cz_tv_1)
	TextView tv_1;

	@Bind(R.id.cz_tv_2)
	TextView tv_2;

	@Bind(R.id.cz_tv_3)
	TextView tv_3;

	@Bind(R.id.cz_tv_4)
	TextView tv_4;

	@Bind(R.id.cz_tv_no_text)
	TextView tv_no_text;

	@Bind(R.id.cz_tv_no_value)
	TextView tv_no_value;

	@Bind(R.id.cz_tv_account_balance_value)
	TextView tv_account_balance;

	@Bind(R.id.cz_tv_cz)
	TextView cz_tv_cz;

	@Bind(R.id.tv_bill_tip)
	TextView tv_bill_tip;

	@Bind(R.id.cz_et_money)
	EditText et_money;

	@Bind(R.id.cz_rl_account_balance)
	RelativeLayout rl_account_balance;

	@Bind(R.id.cz_ll_pay_type_content)
	LinearLayout ll_pay_type_content;

	@Bind(R.id.cz_ll_add_bank)
	LinearLayout ll_add_bank;

	@Bind(R.id.cz_rl_add_bank_panel)
	RelativeLayout rl_bank_panel;

	@Bind(R.id.lv_bill)
	ListView mLvBill;

	@Bind(R.id.sl)
	ScrollView mSl;

	private BillListAdapter2 mAdapter;

	private FinishActReceiver mFinishActReceiver;

	private ArrayList<BillInfo> mBillInfos;

	private GasFeeInfo mGasFeeInfo;

	public ArrayList<PayType> mTypes = new ArrayList<>();

	/**
	 * Holds the selected preset tile, 1 to 4, or -1 when none is selected. It starts at 1, so with
	 * no tap and an empty box `addMoney` charges 100.
	 */
	private int mIndex = 1;

	/**
	 * Sent as "payway" and used to choose the branch in `addMoney`. `loadDatas` may change it to
	 * "alipay" or "pingan" so that it matches the only row offered, and tapping a pay-type row
	 * overwrites it.
	 */
	public String mPayType = "wxpay";

	private String mTradeNo = "";

	private int getTradeCount = 0;

	private Handler handler = new Handler();

	/**
	 * Stays 0 until the balance query returns, so an early recharge tap measures the minimum
	 * against the full last bill.
	 */
	private double mBalance;

	/**
	 * `clearAll` sets `mIndex` to -1, so it must run before the tag is read back. Otherwise the
	 * tapped tile would be lost.
	 */
	private View.OnClickListener mListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			TextView textView = (TextView) v;

			clearAll();
			et_money.setText("");
			mIndex = (int) v.getTag();
			textView.setBackgroundResource(R.drawable.icon_gas_cz_bg_2);
			textView.setTextColor(Color.WHITE);
		}
	};

	/**
	 * The extra keys must match the ones read in `processLogic`. For types 1 and 3, `gasFeeInfo`
	 * and its supplier must be non-null, because `loadDatas` and `addMoney` dereference them.
	 */
	public static void show(Context context, GasFeeInfo gasFeeInfo, int type) {
		Intent intent = new Intent(context, CongZiAct.class);
		intent.putExtra("obj_one", gasFeeInfo);
		intent.putExtra("int_one", type);
		context.startActivity(intent);
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.cong_zi_act);
		ButterKnife.bind(this);
	}

	@Override
	protected TopView getTopViews() {
		return new TopView(mRLTopLeft, mTVTopTitle);
	}

	@Override
	protected void processLogic() {
		setTopTitle("充值");
		initRsView();

		mType = getIntent().getIntExtra("int_one", TYPE_NORMAL);
		mGasFeeInfo = (GasFeeInfo) getIntent().getSerializableExtra("obj_one");

		if (mType == TYPE_NORMAL) {
			tv_no_text.setText("充值户号");
			tv_no_value.setText(mGasFeeInfo != null ? mGasFeeInfo.accountNo : "");
		} else if (mType == TYPE_BACKGROUND_ACCOUNT) {
			tv_no_text.setText("充值户号");
			tv_no_value.setText(mGasFeeInfo != null ? mGasFeeInfo.accountNo : "");
			rl_account_balance.setVisibility(View.VISIBLE);
		} else {
			tv_no_text.setText("充值账号");
			tv_no_value.setText(MyApp.mUser.phone);
			new CZCountDialog(this).builder().setMsg("注意:您当前是对账户余额充值,手续费是由用户个人承担(微信千分之一,支付宝千分之五)。如想对表具缴费充值请移步首页的燃气缴费进行操作，其中产生的手续费无需用户承担！").setPositiveButton("我知道了", null).show();
		}

		// These tags are copied into `mIndex` by `mListener`, and `addMoney` maps them to 100,
		// 200, 300 and 400.
		tv_1.setTag(1);
		tv_2.setTag(2);
		tv_3.setTag(3);
		tv_4.setTag(4);

		tv_1.setOnClickListener(mListener);
		tv_2.setOnClickListener(mListener);
		tv_3.setOnClickListener(mListener);
		tv_4.setOnClickListener(mListener);

		loadDatas();

		// Paired with `unregisterReceiver` in `onDestroy`. Unregistering without this registration
		// would throw.
		mFinishActReceiver = new FinishActReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("XF_FINISH_ACTIVITY_WX_CONG_ZI");
		registerReceiver(mFinishActReceiver, filter);

		rl_bank_panel.setVisibility(View.GONE);
	}

	@Override
	protected BaseAct getAct() {
		return this;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.top_rl_left:
				hideSoftInput(et_money);

				finishWithOutAnim();
				break;
		}
	}

	/**
	 * Unhighlights every tile and sets `mIndex` to -1, so `addMoney` falls back to the typed
	 * amount.
	 */
	private void clearAll() {
		mIndex = -1;
		tv_1.setBackgroundResource(R.drawable.icon_gas_cz_bg_1);
		tv_2.setBackgroundResource(R.drawable.icon_gas_cz_bg_1);
		tv_3.setBackgroundResource(R.drawable.icon_gas_cz_bg_1);
		tv_4.setBackgroundResource(R.drawable.icon_gas_cz_bg_1);
		tv_1.setTextColor(getResources().getColor(R.color.text_color_black));
		tv_2.setTextColor(getResources().getColor(R.color.text_color_black));
		tv_3.setTextColor(getResources().getColor(R.color.text_color_black));
		tv_4.setTextColor(getResources().getColor(R.color.text_color_black));
	}

	private void initRsView() {
		mAdapter = new BillListAdapter2(this);
		mLvBill.setAdapter(mAdapter);

		// While a finger is down or moving, the ScrollView is told not to intercept, so the nested
		// list scrolls by itself. On ACTION_UP, interception is allowed again. Returning false
		// leaves normal list handling intact.
		mLvBill.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mSl.requestDisallowInterceptTouchEvent(false);
				} else {
					mSl.requestDisallowInterceptTouchEvent(true);
				}
				return false;
			}
		});

		mLvBill.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BillInfo item = mAdapter.getItem(position);

				BillDataDialog dialog = new BillDataDialog(CongZiAct.this, item);
				dialog.show();
			}
		});

		// Runs on both gaining and losing focus, so touching the box in any way drops the tile
		// choice.
		et_money.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				clearAll();
			}
		});
	}

	@OnClick({R.id.cz_tv_cz, R.id.cz_ll_add_bank})
	public void clickView(View view) {

		switch (view.getId()) {
			case R.id.cz_tv_cz:
				addMoney();
				break;
			case R.id.cz_ll_add_bank:
				BankAddAct.show(this);
				break;
		}
	}

	/**
	 * Works out the amount from the tile or the box, checks it, then posts it. Example: tile 3
	 * with an empty box gives 300. The text "150.5" gives 150.5. The text "abc" gives -1, which is
	 * rejected later.
	 */
	private void addMoney() {
		double money = -1;
		if (!TextUtils.isEmpty(et_money.getText().toString().trim())) mIndex = -1; // a tile clears the box, so an amount in it was typed after the tile
		switch (mIndex) {
			case 2:
				money = 200;
				break;
			case 3:
				money = 300;
				break;
			case 4:
				money = 400;
				break;
			case 1:
				money = 100;
				break;
		}
		if (money < 0) {
			String trim = et_money.getText().toString().trim();
			if (!TextUtils.isEmpty(trim)) {
				try {
					money = Double.parseDouble(trim);
				} catch (NumberFormatException e) {
					money = -1;
				}
			}
		}

		// `mBillInfos` is only set by `getBillList`, so this minimum applies to the
		// background-account type alone. Example: a last bill of "120.456" with a balance of 20
		// gives 100.456, rounded half-up to 100.46, so an amount of 100 is refused. A negative
		// result never blocks.
		if (mBillInfos != null && !mBillInfos.isEmpty()) {
			BillInfo billInfo = mBillInfos.get(mBillInfos.size() -1);
			double v = Double.parseDouble(billInfo.Money) - mBalance;
			v = new BigDecimal(v).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			if (money < v) {
				new CZCountDialog(CongZiAct.this).builder().setMsg("充值金额不能小于" + v + "元").setPositiveButton("我知道了", null).show();
				return;
			}
		}

		// Catches unparsable text and the case of no tile with an empty box. Both leave the amount
		// at -1.
		if (money <= 0) {
			toast("充值金额不能小于1元");
			return;
		}

		// `String.valueOf` on a double writes, for example, 100 as "100.0".
		HashMap<String, String> headers = new HashMap<>();
		String url = "";
		// The account type sends no `supplierId` or `accountNo`, since it tops up the user's own
		// account.
		if (mType == TYPE_NORMAL) {
			headers.put("supplierId", mGasFeeInfo.supplierId);
			headers.put("accountNo", mGasFeeInfo.accountNo);
			url = "http://app.gaspay.example:8080/gas-api/api/pay/meter/money/recharge";
		} else if (mType == TYPE_BACKGROUND_ACCOUNT) {
			headers.put("supplierId", mGasFeeInfo.supplierId);
			headers.put("accountNo", mGasFeeInfo.accountNo);
			url = "http://app.gaspay.example:8080/gas-api/api/pay/meter/meterRecharge";
		} else {
			url = "http://app.gaspay.example:8080/gas-api/api/pay/account/recharge";
		}
		headers.put("payway", mPayType);
		headers.put("amount", String.valueOf(money));

		// Alipay reports back asynchronously through `mAlipayHandler`. An empty body starts
		// nothing.
		if (mPayType.equals("alipay")) {
			OkHttpHelper.getInstance().post(url, headers, new LoadingCallback<StringResult>(CongZiAct.this, null) {
				@Override
				public void success(StringResult result) {
					String reqData = result.body;
					if (!TextUtils.isEmpty(reqData)) {
						Alipay alipay = new Alipay(CongZiAct.this, reqData, mAlipayHandler);
						alipay.pay();
					}
				}
			});
		} else if (mPayType.equals("wxpay")) {
			OkHttpHelper.getInstance().post(url, headers, new LoadingCallback<WXResult>(CongZiAct.this, null) {
				@Override
				public void success(WXResult result) {
					if (result != null && result.body != null && result.body.appPayReqData != null) {
						// 充值成功
						if ("YUE".equalsIgnoreCase(result.body.appPayReqData.appid)) {
							toast("充值成功！");
							hideSoftInput(et_money);

							finishWithOutAnim();
						} else {
							doWXPay(result.body.appPayReqData);
						}
					}
				}
			});
		} else if (mPayType.equals("yue")) {
			OkHttpHelper.getInstance().post(url, headers, new LoadingCallback<StringResult>(CongZiAct.this, null) {
				@Override
				public void success(StringResult result) {
					toast("充值成功！");
					hideSoftInput(et_money);

					finishWithOutAnim();
				}
			});
		} else if (mPayType.equals("pingan")) {
			// Ping An always posts to its own URL, whatever the value of `mType`. The trade number
			// and payment page URL come from the JSON body.
			OkHttpHelper.getInstance().post("http://app.gaspay.example:8080/gas-api/api/pingan/meter/meterRecharge", headers, new LoadingCallback<StringResult>(CongZiAct.this, true, null) {
				@Override
				public void success(StringResult result) {
					if (result != null && result.body != null) {
						hideSoftInput(et_money);

						JSONObject object = JSONObject.parseObject(result.body);
						mTradeNo = object.getString("tradeNo");

						PingAnBankAct.show(CongZiAct.this, object.getString("url"));
					}
				}
			});
		}
	}

	/**
	 * Copies the server's signed prepay fields into a `PayReq`. The app is registered before
	 * `sendReq`. If WeChat is missing or older than the threshold, the user only gets a toast and
	 * nothing is sent.
	 */
	public void doWXPay(WXResult.WXInfo.WXBean data) {
		IWXAPI wxapi;

		wxapi = WXAPIFactory.createWXAPI(CongZiAct.this, data.appid, false);
		wxapi.registerApp(data.appid);
		// 微信支付所需的最低 SDK 版本
		if (wxapi.getWXAppSupportAPI() >= 570425345) {
			try {
				PayReq req = new PayReq();
				req.appId = data.appid;
				req.partnerId = data.partnerid;
				req.prepayId = data.prepayid;
				req.nonceStr = data.noncestr;
				req.timeStamp = data.timestamp;
				req.packageValue = "Sign=WXPay";
				req.sign = data.sign;
				req.extData = "app data";
				wxapi.sendReq(req);
			} catch (Exception e) {
				Log.e("PAY_GET", "异常：" + e.getMessage());
				Toast.makeText(CongZiAct.this, "异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		} else {
			toast("未安装微信或微信版本过低！");
		}
	}

	/**
	 * Fills `mTypes` and then renders it. Example for types 1 and 3: with `bankpayUseState` "1" or
	 * "2", wxpay "2" plus alipay "1" gives the key "21", so only Alipay is offered and `mPayType`
	 * is switched to match. Any key other than "11", "12" or "21", or a bank state other than
	 * "PINGAN", adds nothing and leaves `mPayType` as "wxpay".
	 */
	private void loadDatas() {
		if (mType == TYPE_NORMAL || mType == TYPE_BACKGROUND_ACCOUNT) {
			if (mType == TYPE_BACKGROUND_ACCOUNT) {
				getAccountBalance();
				getBillList();
			}

			if (mGasFeeInfo.supplier.bankpayUseState.equalsIgnoreCase("2") || mGasFeeInfo.supplier.bankpayUseState.equalsIgnoreCase("1")) {
				String key = mGasFeeInfo.supplier.wxpayUseState;
				key += mGasFeeInfo.supplier.alipayUseState;
				switch (key) {
					case "11": // 微信 支付宝
						mTypes.add(new PayType(R.drawable.icon_cz_wx, "wxpay", "微信支付",
								true));
						mTypes.add(new PayType(R.drawable.icon_cz_zfb, "alipay", "支付宝支付",
								false));
						break;
					case "12": // 微信
						mTypes.add(new PayType(R.drawable.icon_cz_wx, "wxpay", "微信支付",
								true));
						break;
					case "21": // 支付宝
						mPayType = "alipay";
						mTypes.add(new PayType(R.drawable.icon_cz_zfb, "alipay", "支付宝支付",
								true));
						break;
				}
			} else {
				switch (mGasFeeInfo.supplier.bankpayUseState) {
					case "PINGAN": // 平安银行
						mPayType = "pingan";
						mTypes.add(new PayType(R.drawable.icon_cz_pa, "pingan", "平安银行",
								true));
						break;
				}
			}
		} else {
			mTypes.add(new PayType(R.drawable.icon_cz_wx, "wxpay", "微信支付",
					true));
			mTypes.add(new PayType(R.drawable.icon_cz_zfb, "alipay", "支付宝支付", false));
		}

		addPayTypes();
	}

	/**
	 * 获取当前用户缴费记录
	 */
	private void getBillList() {
		HashMap<String, String> headers = new HashMap<>();
		headers.put("supplierId", mGasFeeInfo.supplierId);
		headers.put("accountNo", mGasFeeInfo.accountNo);
		OkHttpHelper.getInstance().post("http://app.gaspay.example:8080/gas-api/api/customer/gasfee/bill/list", headers, new LoadingCallback<BillListResult>(this, true, null) {
			@Override
			public void success(BillListResult result) {
				// An empty result leaves `mBillInfos` as it was, null at first, so `addMoney` then
				// sets no minimum.
				if (result.body != null && result.body.size() > 0) {
					mBillInfos = result.body;
					tv_bill_tip.setVisibility(View.VISIBLE);
					mLvBill.setVisibility(View.VISIBLE);
					mAdapter.setList(result.body);
				} else {
					tv_bill_tip.setVisibility(View.GONE);
					mLvBill.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * 获取当前用户的余额
	 */
	public void getAccountBalance() {
		HashMap<String, String> headers = new HashMap<>();
		headers.put("supplierId", mGasFeeInfo.supplierId);
		headers.put("accountNo", mGasFeeInfo.accountNo);
		OkHttpHelper.getInstance().post("http://app.gaspay.example:8080/gas-api/api/customer/gasfee/meter/balance/query", headers, new LoadingCallback<StringResult>(CongZiAct.this, true, null) {
			@Override
			public void success(StringResult result) {
				if (result != null && result.body != null) {
					// The server returns the balance as the string field "Balance".
					// `DecimalFormat` "0.00" shows 12.5 as "12.50元".
					JSONObject object = JSONObject.parseObject(result.body);
					mBalance = Double.parseDouble(object.getString("Balance"));
					DecimalFormat decimalFormat = new DecimalFormat("0.00");
					String format = decimalFormat.format(mBalance);
					tv_account_balance.setText(format + "元");
				}
			}
		});
	}

	/**
	 * Rebuilds every row from `mTypes` each time, with a divider after each one. A row is tagged
	 * with its display name and a click matches rows by name, so names must be unique. The click
	 * checks the matching row, sets `mPayType`, and re-renders.
	 */
	public void addPayTypes() {
		ll_pay_type_content.removeAllViews();

		for (PayType type : mTypes) {
			View item = View.inflate(CongZiAct.this, R.layout.cong_zi_type_item, null);
			ImageView iv_icon = (ImageView) item.findViewById(R.id.cz_type_item_iv_icon);
			TextView tv_name = (TextView) item.findViewById(R.id.cz_type_item_tv_name);
			ImageView iv_gou = (ImageView) item.findViewById(R.id.cz_type_item_iv_gou);

			iv_icon.setImageResource(type.resId);
			tv_name.setText(type.name);
			iv_gou.setImageResource(type.checked ? R.drawable.icon_cz_gou_2 : R.drawable.icon_cz_gou_1);
			item.setTag(type.name);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String tag = (String) v.getTag();

					for (PayType type1 : mTypes) {
						if (tag.equals(type1.name)) {
							type1.checked = true;
							mPayType = type1.type;
						} else {
							type1.checked = false;
						}
					}

					addPayTypes();
				}
			});

			ll_pay_type_content.addView(item);
			ll_pay_type_content.addView(getLineView());
		}
	}

	/**
	 * A Handler created on the UI thread posts to the main looper, so hiding runs after the
	 * current event finishes, using `v`'s window token.
	 */
	@Override
	public void hideSoftInput(final View v) {
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});
	}

	/**
	 * Only `what` == 1 is handled. Both "9000" and "8000" close the screen. Any other status keeps
	 * it open so that the user can try again.
	 */
	@SuppressLint("HandlerLeak")
	public Handler mAlipayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					PayResult payResult = new PayResult((String) msg.obj);

					payResult.getResult();

					String resultStatus = payResult.getResultStatus();

					// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
					if (TextUtils.equals(resultStatus, "9000")) {
						toast("支付成功");
						hideSoftInput(et_money);

						finishWithOutAnim();
					} else if (TextUtils.equals(resultStatus, "8000")) {
						toast("支付结果确认中");
						hideSoftInput(et_money);

						finishWithOutAnim();
					} else {
						toast("支付失败");
					}
					break;
			}
		}
	};

	/**
	 * Undoes the registration made in `processLogic`. Leaving it out would leak the receiver.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		hideSoftInput(et_money);

		unregisterReceiver(mFinishActReceiver);
	}
}
