/*
 * Payment screen for one order. show starts it with an order id and an amount. processLogic reads
 * them, builds the payment-method rows, and then chains two requests: the maximum points deduction
 * first, then the points rate, which fills mDiKouMoney and the points label. Tapping the points
 * row only toggles mJFChecked. Tapping the pay button runs addMoney, which reads that shared state
 * at that moment, subtracts the deduction, picks the payway and posts the order. The reply goes to
 * Alipay, to WeChat, or ends the screen straight away for balance payment.
 */
package pw.zalvitix.xftec.act.home;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.base.BaseAct;
import pw.zalvitix.xftec.base.BaseUtil;
import pw.zalvitix.xftec.base.MyApp;
import pw.zalvitix.xftec.base.TopView;
import pw.zalvitix.xftec.bean.PayType;
import pw.zalvitix.xftec.bean.PropResult;
import pw.zalvitix.xftec.bean.StringResult;
import pw.zalvitix.xftec.bean.WXResult;
import pw.zalvitix.xftec.libs.http.LoadingCallback;
import pw.zalvitix.xftec.libs.http.OkHttpHelper;
import pw.zalvitix.xftec.libs.pay.zfb.Alipay;
import pw.zalvitix.xftec.libs.pay.zfb.PayResult;

/**
 * 支付页面
 */
public class PayTwoAct extends BaseAct {
    /**
     * These bound fields are assigned directly by PayTwoAct$$ViewBinder in the same package, so
     * they cannot be made private.
     */
    @Bind(R.id.pay_tv_money)
    TextView tv_money;
    @Bind(R.id.pay_two_rl_jf)
    RelativeLayout rl_jf;
    @Bind(R.id.cz_type_item_iv_jf_gou)
    ImageView iv_jf_gou;
    @Bind(R.id.pay_pay_type_content)
    LinearLayout ll_pay_type_content;
    @Bind(R.id.pay_ll_add_bank)
    LinearLayout ll_add_bank;
    //    支付方式
    public String mPayType = "wxpay";
    //    支付集合
    public ArrayList<PayType> mTypes = new ArrayList<>();
    //订单ID和金额
    public String mOrderId = "";
    public String mMoney = "0.00";
    @Bind(R.id.bill_query_tv_jiaoFei)
    TextView tv_jiaoFei;
    //    积分是否选择
    public boolean mJFChecked = false;
    //积分
    @Bind(R.id.pay_two_tv_jf_text)
    TextView tv_jf_text;
    //个人积分可抵扣多少钱
    public String mDiKouMoney = "0";
    //    积分抵扣比例
    private int mPropValue = 0;
    //积分最大抵扣
    private int mMaxValue = 0;

    /**
     * The extra keys "string_one" and "string_two" must match the ones processLogic reads.
     */
    public static void show(Context context, String orderId, String money) {
        Intent intent = new Intent(context, PayTwoAct.class);
        intent.putExtra("string_one", orderId);
        intent.putExtra("string_two", money);
        context.startActivity(intent);
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.pay_two_act);
        // Binding must follow setContentView, because the views are looked up in the layout it
        // inflates.
        ButterKnife.bind(this);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void processLogic() {
        setTopTitle("支付");
        mOrderId = getIntent().getStringExtra("string_one");
        // getStringExtra gives null for a missing extra. addMoney rejects an empty or null id or
        // amount before sending anything.
        mMoney = getIntent().getStringExtra("string_two");
        tv_money.setText(BaseUtil.getStringValueWithPoint(mMoney));
        loadDatas();
        // Only the max request starts here, because its callback starts the rate request. That way
        // mMaxValue is known before the deduction is computed.
        getMaxValue();
    }

    /**
     * Despite its name, this handles all three clickable views: add card, pay, and the points
     * toggle.
     */
    @OnClick({R.id.bill_query_tv_jiaoFei, R.id.pay_ll_add_bank, R.id.pay_two_rl_jf})
    public void addBank(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.pay_ll_add_bank://添加新卡
                BankAddAct.show(this);
                break;
            case R.id.bill_query_tv_jiaoFei://缴费
                addMoney();
                break;
            case R.id.pay_two_rl_jf://积分
                // Toggling changes only the flag and the check icon. The deduction itself is
                // applied in addMoney when paying.
                if (mJFChecked) {
                    mJFChecked = false;
                    iv_jf_gou.setImageResource(R.drawable.icon_cz_gou_1);
                } else {
                    iv_jf_gou.setImageResource(R.drawable.icon_cz_gou_2);
                    mJFChecked = true;
                }
                break;
        }
    }

    //    获取积分抵扣最大值
    public void getMaxValue() {
        // Both success and fail go on to getJiFenPropValue, so the rate is still requested when
        // this call fails.
        OkHttpHelper.getInstance().post("http://api.example:8080/shop-api/api/public/basic/props/POINT_MAX", null, new LoadingCallback<PropResult>(this, false, null) {
            @Override
            public void success(PropResult propResult) {
                if (propResult != null && propResult.body != null
                        && !TextUtils.isEmpty(propResult.body.propValue)) {
                    try {
                        mMaxValue = BaseUtil.stringToInt(propResult.body.propValue);
                    } catch (Exception e) {
                        mMaxValue = 0;
                    }
                }
                getJiFenPropValue();
            }

            @Override
            public void fail(String key, String error, Exception e) {
                super.fail(key, error, e);
                getJiFenPropValue();
            }
        });
    }

    //    获取积分比例
    public void getJiFenPropValue() {
        // There is no fail override, so on failure mDiKouMoney stays "0" and the label keeps its
        // layout text.
        OkHttpHelper.getInstance().post("http://api.example:8080/shop-api/api/public/basic/props/POINT_RATE", null, new LoadingCallback<PropResult>(this, false, null) {
            @Override
            public void success(PropResult propResult) {
                if (propResult != null && propResult.body != null
                        && !TextUtils.isEmpty(propResult.body.propValue)) {
                    try {
                        mPropValue = BaseUtil.stringToInt(propResult.body.propValue);
                        int current = BaseUtil.stringToInt(BaseUtil.getStringValue(MyApp.mUser.bonusPoints, "0"));
                        // Example: 500 points at rate 100 gives 5.0 yuan. With a max of 10 the
                        // label shows the formatted 5.0; with a max of 3 it shows 3. A rate of 0
                        // does not throw for positive points, because float division gives
                        // Infinity, which the cap then replaces with mMaxValue.
                        float des = (current * 1.0f) / mPropValue;
                        if (des > mMaxValue) {
                            mDiKouMoney = mMaxValue + "";
                        } else {
                            mDiKouMoney = BaseUtil.getStringValueWithPoint((des + ""));
                        }
                        tv_jf_text.setText("剩余" + current + "积分  可抵扣" + mDiKouMoney + "元");
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    private void loadDatas() {
        // Exactly one row starts checked, and it matches the default mPayType.
        mTypes.add(new PayType(R.drawable.icon_cz_wx, "wxpay", "微信支付", true));
        mTypes.add(new PayType(R.drawable.icon_cz_zfb, "alipay", "支付宝支付", false));
        mTypes.add(new PayType(R.drawable.icon_cz_ye, "yue", "余额支付", false));
        addPayTypes();
    }

    public void addPayTypes() {
        // The list is rebuilt from scratch each time. The row click handler calls this method
        // again so the check icons reflect the new selection.
        ll_pay_type_content.removeAllViews();
        for (PayType payType : mTypes) {
            View viewItem = View.inflate(this, R.layout.cong_zi_type_item, null);
            ImageView icon = (ImageView) viewItem.findViewById(R.id.cz_type_item_iv_icon);
            TextView name = (TextView) viewItem.findViewById(R.id.cz_type_item_tv_name);
            ImageView gou = (ImageView) viewItem.findViewById(R.id.cz_type_item_iv_gou);
            icon.setImageResource(payType.resId);
            name.setText(payType.name);
            gou.setImageResource(payType.checked ? R.drawable.icon_cz_gou_2 : R.drawable.icon_cz_gou_1);
            // Rows are matched by display name in the click handler, so names in mTypes must be
            // unique.
            viewItem.setTag(payType.name);
            viewItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String tag = (String) v.getTag();
                    for (PayType p : mTypes) {
                        if (tag.equals(p.name)) {
                            p.checked = true;
                            mPayType = p.type;
                        } else {
                            p.checked = false;
                        }
                    }
                    addPayTypes();
                }
            });
            ll_pay_type_content.addView(viewItem);
            // A separator follows every row, including the last.
            ll_pay_type_content.addView(getLineView());
        }
    }

    private void addMoney() {
        if (TextUtils.isEmpty(mOrderId) || TextUtils.isEmpty(mMoney)) {
            toast("参数错误！");
            return;
        }
        // Local copies keep mMoney and mPayType unchanged, so a later retry starts again from the
        // full amount.
        String needPayMoney = mMoney;
        String payType = mPayType;
        boolean covered = false;
        int integral = 0;
        if (mJFChecked) {
            try {
                // Example: amount "30.00" and deduction "5" give remain 25.00, so "25.00" is sent,
                // covered is false, and 500 points are sent at rate 100. A deduction of "40" gives
                // -10.00, so "0.0" is sent, covered is true, and the payway switches to balance.
                // If parsing throws, the full amount is sent and covered stays false.
                BigDecimal remain = new BigDecimal(needPayMoney).subtract(new BigDecimal(mDiKouMoney));
                needPayMoney = remain.signum() >= 0 ? remain.toPlainString() : 0.0f + "";
                covered = remain.signum() <= 0;
            } catch (Exception e) {
            }
            if (covered) {
                payType = "yue";
                // When points cover everything, the points charged come from the full order
                // amount: 30.00 × 100 = 3000. The deduction is not used here.
                integral = new BigDecimal(mMoney).multiply(BigDecimal.valueOf(mPropValue)).intValue();
            } else {
                float i = Float.parseFloat(mDiKouMoney) * mPropValue;
                // The float product is turned into text and parsed by BaseUtil.stringToInt.
                integral = BaseUtil.stringToInt(i + "");
            }
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("orderId", mOrderId);
        map.put("payway", payType);
        map.put("amount", needPayMoney);
        map.put("integral", integral + "");
        // All three branches post to the same endpoint. Only the reply type and how it is handled
        // differ. For Alipay, a non-empty body is handed to Alipay, which reports back through
        // mAlipayHandler.
        if (payType.equals("alipay")) {
            OkHttpHelper.getInstance().post("http://api.example:8080/shop-api/api/pay/repair/pay", map, new LoadingCallback<StringResult>(this, null) {
                @Override
                public void success(StringResult stringResult) {
                    String body = stringResult.body;
                    if (!TextUtils.isEmpty(body)) {
                        Alipay alipay = new Alipay(PayTwoAct.this, body, mAlipayHandler);
                        alipay.pay();
                    }
                }
            });
        } else if (payType.equals("wxpay")) {
            // A reply without appPayReqData does nothing, so no WeChat request is made.
            OkHttpHelper.getInstance().post("http://api.example:8080/shop-api/api/pay/repair/pay", map, new LoadingCallback<WXResult>(this, null) {
                @Override
                public void success(WXResult wxResult) {
                    if (wxResult != null && wxResult.body != null && wxResult.body.appPayReqData != null) {
                        doWXPay(wxResult.body.appPayReqData);
                    }
                }
            });
        } else if (payType.equals("yue")) {
            // Balance payment has no client-side step, so a successful reply closes the screen.
            OkHttpHelper.getInstance().post("http://api.example:8080/shop-api/api/pay/repair/pay", map, new LoadingCallback<StringResult>(this, null) {
                @Override
                public void success(StringResult stringResult) {
                    toast("支付成功！");
                    finishWithOutAnim();
                }
            });
        }
    }


    public void doWXPay(WXResult.WXInfo.WXBean bean) {
        IWXAPI api = WXAPIFactory.createWXAPI(this, bean.appid, false);
        // The app id from the server reply is registered before sendReq, and the installed WeChat
        // is checked for pay support first.
        api.registerApp(bean.appid);
        if (api.getWXAppSupportAPI() >= com.tencent.mm.sdk.constants.Build.PAY_SUPPORTED_SDK_INT) {
            try {
                PayReq req = new PayReq();
                req.appId = bean.appid;
                req.partnerId = bean.partnerid;
                req.prepayId = bean.prepayid;
                req.nonceStr = bean.noncestr;
                req.timeStamp = bean.timestamp;
                req.sign = bean.sign;
                // "Sign=WXPay" is the fixed package value the WeChat pay request uses. The other
                // fields are copied unchanged from the server's signed data.
                req.packageValue = "Sign=WXPay";
                req.extData = "app data";
                api.sendReq(req);
            } catch (Exception e) {
                Log.e("PAY_GET", "异常：" + e.getMessage());
                Toast.makeText(this, "异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            toast("未安装微信或微信版本过低！");
        }
    }

    /**
     * Handles the result message from Alipay, where what 1 carries the result string. Status 9000
     * (paid) and 8000 (still confirming) both close the screen. Any other status leaves it open so
     * the user can pay again.
     */
    public Handler mAlipayHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        toast("支付成功");
                        finishWithOutAnim();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        toast("支付结果确认中");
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
}
