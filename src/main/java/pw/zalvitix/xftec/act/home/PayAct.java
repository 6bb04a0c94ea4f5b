/*
 * Shows a bill amount, lets the user pick one payment channel from those the supplier enables, and
 * submits the bill payment to a server. processLogic reads the gas-fee and bill objects from the
 * launching intent, builds mTypes from the supplier's states and renders them as rows; a row click
 * rewrites the checked flags and renders the rows again. The pay button calls addMoney, which
 * posts the chosen channel with the bill data, then hands the reply to Alipay, to WeChat through
 * doWXPay, or treats a balance payment as done. A receiver registered in processLogic is
 * unregistered in onDestroy.
 */
package pw.zalvitix.xftec.act.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.base.BaseAct;
import pw.zalvitix.xftec.base.TopView;
import pw.zalvitix.xftec.bean.BillInfo;
import pw.zalvitix.xftec.bean.GasFeeInfo;
import pw.zalvitix.xftec.bean.PayType;
import pw.zalvitix.xftec.bean.StringResult;
import pw.zalvitix.xftec.bean.WXResult;
import pw.zalvitix.xftec.libs.http.LoadingCallback;
import pw.zalvitix.xftec.libs.http.OkHttpHelper;
import pw.zalvitix.xftec.libs.pay.zfb.Alipay;
import pw.zalvitix.xftec.libs.pay.zfb.PayResult;
import pw.zalvitix.xftec.receiver.FinishActReceiver;

/**
 * <p>账单缴费。</p>
 */
public class PayAct extends BaseAct {
    @Bind(R.id.pay_tv_money)
    TextView tv_money;

    @Bind(R.id.pay_pay_type_content)
    LinearLayout ll_pay_type_content;

    @Bind(R.id.pay_ll_add_bank)
    LinearLayout ll_add_bank;

    @Bind(R.id.bill_query_tv_jiaoFei)
    TextView tv_jiaoFei;

    //充值金额
    public String money;
    //充值方式
    public String mPayType = "wxpay";
    /**
     * Both are filled from intent extras in processLogic and must be non-null there, because their
     * fields are read without checks before addMoney's guards.
     */
    public GasFeeInfo mGasFeeInfo;
    public BillInfo mBillInfo;
    private FinishActReceiver mFinishActReceiver;
    /**
     * Built once by loadDatas. The entry with checked set mirrors mPayType, and row clicks flip
     * the flags in place.
     */
    public ArrayList<PayType> mTypes = new ArrayList<>();

    /**
     * The extra keys must match the ones processLogic reads back with getSerializableExtra, which
     * casts the results to GasFeeInfo and BillInfo.
     */
    public static void show(Context context, GasFeeInfo gasFeeInfo, BillInfo billNoInfo) {
        Intent intent = new Intent(context, PayAct.class);
        intent.putExtra("obj_one", gasFeeInfo);
        intent.putExtra("string_one", billNoInfo);
        context.startActivity(intent);
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.pay_act);
        ButterKnife.bind(this);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void processLogic() {
        setTopTitle("支付");
        mGasFeeInfo = (GasFeeInfo) getIntent().getSerializableExtra("obj_one");
        mBillInfo = (BillInfo) getIntent().getSerializableExtra("string_one");
        // The amount is displayed exactly as the bill holds it. A null bill throws here, before
        // any pay types are loaded.
        tv_money.setText(mBillInfo.Money);
        loadDatas();
        // Listens for the WeChat finish action. The receiver must stay paired with the
        // unregisterReceiver call in onDestroy.
        mFinishActReceiver = new FinishActReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("XF_FINISH_ACTIVITY_WX_CONG_ZI");
        registerReceiver(mFinishActReceiver, intentFilter);
    }

    /**
     * Bound to both the add-bank row and the pay button; only the pay button starts a payment.
     */
    @OnClick({R.id.pay_ll_add_bank, R.id.bill_query_tv_jiaoFei})
    public void addBank(View view) {
        switch (view.getId()) {
            case R.id.pay_ll_add_bank:
                BankAddAct.show(this);
                break;
            case R.id.bill_query_tv_jiaoFei:
                addMoney();
                break;
        }
    }

    /**
     * Reads the supplier's two states, where "1" enables a channel and "2" disables it, and lists
     * the enabled channels with balance last, pre-checking the first entry and setting mPayType to
     * match it. For example, wx "2" and ali "1" give a checked Alipay row plus a balance row, with
     * mPayType set to "alipay". If the states match none of the four pairs, mTypes stays empty and
     * mPayType keeps "wxpay".
     */
    private void loadDatas() {
        //如果支持微信和支付宝
        if (mGasFeeInfo.supplier.wxpayUseState.equalsIgnoreCase("1") && mGasFeeInfo.supplier.alipayUseState.equalsIgnoreCase("1")) {
            PayType wxPay = new PayType(R.drawable.icon_cz_wx, "wxpay", "微信支付", true);
            mTypes.add(wxPay);
            PayType aliPay = new PayType(R.drawable.icon_cz_zfb, "alipay", "支付宝支付", false);
            mTypes.add(aliPay);
            PayType yue = new PayType(R.drawable.icon_cz_ye, "yue", "余额支付", false);
            mTypes.add(yue);
        } else if (mGasFeeInfo.supplier.wxpayUseState.equalsIgnoreCase("1") && mGasFeeInfo.supplier.alipayUseState.equalsIgnoreCase("2")) {//如果支持微信,不支付支付宝
            PayType wxPay = new PayType(R.drawable.icon_cz_wx, "wxpay", "微信支付", true);
            mTypes.add(wxPay);
            PayType yue = new PayType(R.drawable.icon_cz_ye, "yue", "余额支付", false);
            mTypes.add(yue);
        } else if (mGasFeeInfo.supplier.wxpayUseState.equalsIgnoreCase("2") && mGasFeeInfo.supplier.alipayUseState.equalsIgnoreCase("1")) {//如果不支持微信,支持支付宝
            PayType aliPay = new PayType(R.drawable.icon_cz_zfb, "alipay", "支付宝支付", true);
            mPayType = "alipay";
            mTypes.add(aliPay);
            PayType yue = new PayType(R.drawable.icon_cz_ye, "yue", "余额支付", false);
            mTypes.add(yue);
        }
        // This is a separate if rather than else-if. Its condition excludes every earlier branch,
        // so at most one branch adds entries.
        if (mGasFeeInfo.supplier.wxpayUseState.equalsIgnoreCase("2") && mGasFeeInfo.supplier.alipayUseState.equalsIgnoreCase("2")) {//如果不支持微信,不支持支付宝
            PayType yue = new PayType(R.drawable.icon_cz_ye, "yue", "余额支付", true);
            mPayType = "yue";
            mTypes.add(yue);
        }
        addPayTypes();
    }

    /**
     * Rebuilds every row from mTypes on each call. removeAllViews keeps repeated calls from
     * duplicating rows, and each row is followed by a divider from getLineView.
     */
    public void addPayTypes() {
        ll_pay_type_content.removeAllViews();
        for (PayType payType : mTypes) {
            View addView = View.inflate(this, R.layout.cong_zi_type_item, null);
            ImageView iv_icon = (ImageView) addView.findViewById(R.id.cz_type_item_iv_icon);
            TextView tv_name = (TextView) addView.findViewById(R.id.cz_type_item_tv_name);
            ImageView iv_gou = (ImageView) addView.findViewById(R.id.cz_type_item_iv_gou);
            iv_icon.setImageResource(payType.resId);
            tv_name.setText(payType.name);
            iv_gou.setImageResource(payType.checked ? R.drawable.icon_cz_gou_2 : R.drawable.icon_cz_gou_1);
            // The tag is the display name, so the click handler matches rows by name. Two types
            // sharing a name would both become checked.
            addView.setTag(payType.name);
            addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the Alipay row checks that entry, unchecks the others, sets mPayType
                    // to "alipay", and then redraws the whole list.
                    String tag = (String) v.getTag();
                    for (PayType type : mTypes) {
                        if (tag.equals(type.name)) {
                            type.checked = true;
                            mPayType = type.type;
                        } else {
                            type.checked = false;
                        }
                    }
                    addPayTypes();
                }
            });
            ll_pay_type_content.addView(addView);
            ll_pay_type_content.addView(getLineView());
        }
    }

    //支付宝支付结果回调
    @SuppressLint("HandlerLeak")
    public Handler mAlipayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what == 1 is handled; its obj is the raw result string that PayResult parses.
            switch (msg.what) {
                case 1: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    // Only statuses 9000 and 8000 broadcast and close the screen. Any other status
                    // leaves the screen open after the toast.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        toast("支付成功");
                        // Notifies receivers of this action before the screen closes.
                        sendBroadcast(new Intent("XF_FINISH_ACTIVITY_GAS_FEE"));
                        finishWithOutAnim();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        // 8000 表示支付结果确认中
                        toast("支付结果确认中");
                        sendBroadcast(new Intent("XF_FINISH_ACTIVITY_GAS_FEE"));
                        finishWithOutAnim();
                    } else {
                        // 其他值判断为支付失败
                        toast("支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    //向服务器发送充值的网络请求
    private void addMoney() {
        // Each value falls back to "" when its source object or field is missing. The single
        // emptiness check below then catches all four cases with one toast.
        String supplierId = "";
        if (mGasFeeInfo != null && !TextUtils.isEmpty(mGasFeeInfo.supplierId)) {
            supplierId = mGasFeeInfo.supplierId;
        }
        String accountNo = "";
        if (mGasFeeInfo != null && !TextUtils.isEmpty(mGasFeeInfo.accountNo)) {
            accountNo = mGasFeeInfo.accountNo;
        }
        String billNo = "";
        if (mBillInfo != null && !TextUtils.isEmpty(mBillInfo.BillNo)) {
            billNo = mBillInfo.BillNo;
        }
        String money = "";
        if (mBillInfo != null && !TextUtils.isEmpty(mBillInfo.Money)) {
            money = mBillInfo.Money;
        }
        if (TextUtils.isEmpty(supplierId) || TextUtils.isEmpty(accountNo) || TextUtils.isEmpty(billNo) || TextUtils.isEmpty(money)) {
            toast("参数错误！");
            return;
        }
        // payway carries mPayType, so the server is told the same channel that the branch below
        // uses to choose how to read the reply.
        HashMap<String, String> params = new HashMap<>();
        params.put("payway", mPayType);
        params.put("amount", money);
        params.put("supplierId", supplierId);
        params.put("accountNo", accountNo);
        params.put("billNo", billNo);
        //网络请求库加载数据
        if (mPayType.equals("alipay")) {
            OkHttpHelper.getInstance().post("http://app.billpay.example:8080/app-api/api/pay/bill/pay", params, new LoadingCallback<StringResult>(this, null) {
                @Override
                public void success(StringResult response) {
                    String data = response.body;
                    // An empty body starts no payment and shows no message.
                    if (!TextUtils.isEmpty(data)) {
                        Alipay alipay = new Alipay(PayAct.this, data, mAlipayHandler);
                        alipay.pay();
                    }
                }
            });
        } else if (mPayType.equals("wxpay")) {
            OkHttpHelper.getInstance().post("http://app.billpay.example:8080/app-api/api/pay/bill/pay", params, new LoadingCallback<WXResult>(this, null) {
                @Override
                public void success(WXResult response) {
                    // A reply missing any level of the nested order is dropped silently, so no
                    // WeChat request is sent.
                    if (response == null || response.body == null || response.body.appPayReqData == null) {
                        return;
                    }
                    //微信充值
                    doWXPay(response.body.appPayReqData);
                }
            });
        } else if (mPayType.equals("yue")) {
            OkHttpHelper.getInstance().post("http://app.billpay.example:8080/app-api/api/pay/bill/pay", params, new LoadingCallback<StringResult>(this, null) {
                @Override
                public void success(StringResult response) {
                    // For balance, a successful response counts as paid at once, with no further
                    // client-side step.
                    toast("充值成功！");
                    sendBroadcast(new Intent("XF_FINISH_ACTIVITY_GAS_FEE"));
                    finishWithOutAnim();
                }
            });
        }
    }

    //执行微信支付方法
    public void doWXPay(WXResult.WXInfo.WXBean appPayReqData) {
        // The app id from the server reply is used both to create the API object and to register
        // it.
        IWXAPI msgApi = WXAPIFactory.createWXAPI(this, appPayReqData.appid, false);
        // 将该app注册到微信
        msgApi.registerApp(appPayReqData.appid);
        // A support level below this threshold falls through to the not-installed or too-old
        // toast.
        if (msgApi.getWXAppSupportAPI() >= 0x22000001) {
            try {
                PayReq req = new PayReq();
                req.appId = appPayReqData.appid;
                req.partnerId = appPayReqData.partnerid;
                req.prepayId = appPayReqData.prepayid;
                req.nonceStr = appPayReqData.noncestr;
                req.timeStamp = appPayReqData.timestamp;
                req.sign = appPayReqData.sign;
                // The package value is fixed; the other signed fields are copied unchanged from
                // the server reply.
                req.packageValue = "Sign=WXPay";
                req.extData = "app data"; // optional
                msgApi.sendReq(req);
            } catch (Exception e) {
                Log.e("PAY_GET", "异常：" + e.getMessage());
                Toast.makeText(this, "异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            toast("未安装微信或微信版本过低！");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in processLogic. Android throws
        // IllegalArgumentException when unregistering a receiver that was never registered.
        unregisterReceiver(mFinishActReceiver);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }
}
