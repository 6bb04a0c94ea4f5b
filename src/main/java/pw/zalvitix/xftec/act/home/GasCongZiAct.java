/*
 * Lets a user buy a quantity of gas for one meter account and pay for it remotely. processLogic
 * reads the GasFeeInfo passed by show, then loadDatas requests the current price and allowed
 * amount while building the payment options from the supplier's state strings. addPayTypes renders
 * those options and keeps mPayType in step with the checked one. As the user types, the total is
 * recomputed from mCurPriceInfo, and the recharge button posts an order whose reply goes to
 * Alipay, WeChat Pay or a direct success path. A broadcast receiver for a finish action is
 * registered on setup and released in onDestroy.
 */
package pw.zalvitix.xftec.act.home;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.base.BaseAct;
import pw.zalvitix.xftec.base.BaseUtil;
import pw.zalvitix.xftec.base.TopView;
import pw.zalvitix.xftec.bean.CurPriceInfo;
import pw.zalvitix.xftec.bean.GasFeeInfo;
import pw.zalvitix.xftec.bean.PayType;
import pw.zalvitix.xftec.bean.StringResult;
import pw.zalvitix.xftec.bean.Trade;
import pw.zalvitix.xftec.bean.WXResult;
import pw.zalvitix.xftec.libs.http.LoadingCallback;
import pw.zalvitix.xftec.libs.http.OkHttpHelper;
import pw.zalvitix.xftec.libs.pay.zfb.Alipay;
import pw.zalvitix.xftec.libs.pay.zfb.PayResult;
import pw.zalvitix.xftec.receiver.FinishActReceiver;
import pw.zalvitix.xftec.utils.Arith;

/**
 * 燃气缴费
 */
public class GasCongZiAct extends BaseAct {
    /**
     * Sent as payway. It starts as wxpay and is overwritten by loadDatas and by whichever option
     * addPayTypes finds checked.
     */
    public String mPayType = "wxpay";
    /**
     * Registered in processLogic and unregistered in onDestroy, so processLogic must have run
     * before the activity is destroyed.
     */
    private FinishActReceiver mFinishActReceiver;
    @Bind(R.id.gas_cz_et_count)
    EditText et_count;
    @Bind(R.id.gas_cz_tv_money)
    TextView tv_money;
    @Bind(R.id.gas_cz_tv_cz)
    TextView tv_cz;
    @Bind(R.id.cz_tv_no_text)
    TextView tv_no_text;
    @Bind(R.id.cz_tv_no_value)
    TextView tv_no_value;
    @Bind(R.id.cz_cg_ll_pay_type_content)
    LinearLayout ll_pay_type_content;
    @Bind(R.id.gas_yu_e_tv_money)
    TextView mGasYuETvMoney;
    @Bind(R.id.gas_cz_tv_unit)
    TextView mGasCzTvUnit;
    @Bind(R.id.cz_cg_tv_ladder_amount_value)
    TextView mCzCgTvLadderAmountValue;
    @Bind(R.id.ll1)
    LinearLayout mLl1;
    /**
     * Account handed over by show; loadDatas and addMoney read its supplierId, accountNo and
     * supplier use states.
     */
    private GasFeeInfo mGasFeeInfo;

    /**
     * Null until the price query succeeds with code 00000. Until then the text watcher shows a
     * zero total and addMoney returns early.
     */
    private CurPriceInfo mCurPriceInfo;

    /**
     * Puts the account under the extra key obj_one, which processLogic reads back with
     * getSerializableExtra.
     */
    public static void show(Context ct, GasFeeInfo obj){
        Intent intent = new Intent(ct, GasCongZiAct.class);
        intent.putExtra("obj_one", obj);
        ct.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mFinishActReceiver);
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.gas_cong_zi_act);
        // Binding must follow setContentView because ButterKnife finds the @Bind views in the
        // inflated layout; the fields stay null before it.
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
        mGasFeeInfo = (GasFeeInfo) getIntent().getSerializableExtra("obj_one");
        setTopTitle("远程充值");
        tv_no_text.setText("充值户号");
        tv_no_value.setText(mGasFeeInfo!=null?mGasFeeInfo.accountNo:"");
        // The price request started here completes asynchronously, so input typed before it
        // returns goes through the catch branch and shows 0.00.
        loadDatas();
        et_count.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Caps the amount at AlowAmount and shows amount times price. Example: AlowAmount 50
            // and input 60 resets the text to 50, and with CurPrice 3.2 the total is 160,
            // formatted by BaseUtil.formatDouble. Empty or non-numeric input, or a price not yet
            // loaded, throws and resets the total to 0.00.
            @Override
            public void afterTextChanged(Editable s) {
                String s1 = et_count.getText().toString().trim();
                try {
                    double count = Double.parseDouble(s1);
                    if (count > Double.parseDouble(mCurPriceInfo.AlowAmount)) {
                        // setText fires afterTextChanged again, but that pass sees a value equal
                        // to the cap, so it does not reset the text a second time.
                        et_count.setText(mCurPriceInfo.AlowAmount);
                        et_count.setSelection(mCurPriceInfo.AlowAmount.length());//光标移动到最后

                        count = Double.parseDouble(mCurPriceInfo.AlowAmount);
                    }

                    s1 = BaseUtil.formatDouble(count * Double.parseDouble(mCurPriceInfo.CurPrice) + "");

                    tv_money.setText("合计：￥" + s1);
                } catch (Exception e) {
                    tv_money.setText("合计：￥0.00");
                }
            }
        });

        // The receiver is built with this activity, and the filter lets broadcasts of this action
        // reach it.
        mFinishActReceiver = new FinishActReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("XF_FINISH_ACTIVITY_WX_CONG_ZI");
        registerReceiver(mFinishActReceiver, filter);
    }

    /**
     * Fills mTypes from the supplier's use states, then has addPayTypes draw them. The price
     * request started first answers later on its own callback.
     */
    private void loadDatas() {
        getPriceInfo();
        // With bank state 2, the bank, WeChat and Alipay state digits are joined into one key. For
        // example 2, 1, 1 gives 211, which lists WeChat checked and Alipay unchecked. Key 222 and
        // any unlisted key leave the list empty.
        if(mGasFeeInfo.supplier.bankpayUseState.equalsIgnoreCase("2")){
            // 组合：银行 + 微信 + 支付宝 的启用状态
            int tag = -1;
            switch (mGasFeeInfo.supplier.bankpayUseState+mGasFeeInfo.supplier.wxpayUseState+mGasFeeInfo.supplier.alipayUseState){
                case "211":
                    tag = 1;
                    break;
                case "221":
                    tag = 2;
                    break;
                case "212":
                    tag = 3;
                    break;
                case "222":
                    tag = 0;
                    break;
            }
            switch (tag){
                case 0:
                    break;
                case 1:// 微信 + 支付宝
                    mTypes.add(new PayType(R.drawable.icon_cz_wx, "wxpay", "微信支付", true));
                    mTypes.add(new PayType(R.drawable.icon_cz_zfb, "alipay", "支付宝支付", false));
                    break;
                case 2:// 支付宝
                    mPayType = "alipay";
                    mTypes.add(new PayType(R.drawable.icon_cz_zfb, "alipay", "支付宝支付", true));
                    break;
                case 3:// 微信
                    mTypes.add(new PayType(R.drawable.icon_cz_wx, "wxpay", "微信支付", true));
                    break;
            }

        }else{
            // Otherwise the bank state string itself picks the option set. The tag numbers do not
            // follow the case order: CCB%WX maps to 3 and RCB%WX to 2.
            int Tag = -1;
            switch (mGasFeeInfo.supplier.bankpayUseState){
                case "CCB":// 建行
                    Tag = 0;
                    break;
                case "RCB":// 智e付
                    Tag = 1;
                    break;
                case "CCB%WX":// 建行+微信
                    Tag = 3;
                    break;
                case "RCB%WX":// 智e付+微信
                    Tag = 2;
                    break;
            }

            // Only tags 0 to 2 set mPayType here. For tag 3 or an unmatched state it keeps its
            // earlier value until addPayTypes applies the checked entry.
            switch (Tag){
                case 0:// 建行
                    mPayType = "ccb";
                    break;
                case 1:// 智e付
                    mPayType = "wxpay";
                    break;
                case 2:// 智e付+微信
                    mPayType = "wechat008";
                    break;
            }

            switch (Tag){
                case 0:// 建行
                    mTypes.add(new PayType(R.drawable.icon_cz_ccb, "ccb", "建设银行", true));
                    break;
                case 1:// 智e付
                    mTypes.add(new PayType(R.drawable.icon_cz_wx, "wxpay", "微信支付", true));
                    mTypes.add(new PayType(R.drawable.icon_cz_rcb, "zhiepay008", "智e付支付", false));
                    break;
                case 2:// 智e付+微信
                    mTypes.add(new PayType(R.drawable.icon_cz_wx, "wechat008", "微信支付", true));
                    mTypes.add(new PayType(R.drawable.icon_cz_rcb, "zhiepay008", "智e付支付", false));
                    break;
                case 3:// 建行+微信
                    mTypes.add(new PayType(R.drawable.icon_cz_wx, "wxpay", "微信支付", true));
                    break;
            }
        }

        // Also runs when mTypes is empty, which just clears the container.
        addPayTypes();
    }


    /**
     * Posts supplierId and accountNo. On code 00000 it parses the JSON body into mCurPriceInfo and
     * shows price and allowance with two decimals; for example CurPrice 3.2 shows as 3.20.
     * HasLadderPrice 0 selects the maximum-quantity label instead of the ladder label. Any other
     * code leaves mCurPriceInfo as it was.
     */
    private void getPriceInfo() {
        HashMap<String, String> map = new HashMap<>();
        map.put("supplierId", mGasFeeInfo.supplierId);
        map.put("accountNo", mGasFeeInfo.accountNo);
        OkHttpHelper.getInstance().post("http://app.gasrecharge.example:8080/recharge-api/api/customer/gasfee/meter/curprice/query", map, new LoadingCallback<StringResult>(this, true, null) {
            @Override
            public void success(StringResult bean) {
                if (bean.code.equals("00000")) {
                    Gson gson = new Gson();
                    mCurPriceInfo = gson.fromJson(bean.body, CurPriceInfo.class);

                    mGasYuETvMoney.setText(new DecimalFormat("0.00").format(Double.parseDouble(mCurPriceInfo.CurPrice)));
                    String tvHint = mCurPriceInfo.HasLadderPrice.equals("0") ? "当前最大可购量" : "当前阶梯可购量";
                    //0:非阶梯; 1:阶梯
                    mCzCgTvLadderAmountValue.setText(tvHint + new DecimalFormat("0.00").format(Double.parseDouble(mCurPriceInfo.AlowAmount)) + "方");

                    et_count.setHint("本次限购" + new DecimalFormat("0.00").format(Double.parseDouble(mCurPriceInfo.AlowAmount)) + "方");//底部提示

                }
            }

        });
    }

    /**
     * Handles the title bar's left button: the keyboard on et_count is hidden before the screen
     * finishes without an animation.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_rl_left:
                hideSoftInput(et_count);
                finishWithOutAnim();
                break;
        }
    }

    /**
     * Wired by the generated binder. The ll1 row is bound and clickable, but its case does
     * nothing.
     */
    @OnClick({R.id.gas_cz_tv_cz, R.id.ll1})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.gas_cz_tv_cz:
                addMoney();
                break;
            case R.id.ll1:
                break;
        }
    }


    /**
     * Each list built by loadDatas has one checked entry, and the row click handler keeps it at
     * one, so mPayType mirrors the list.
     */
    public ArrayList<PayType> mTypes = new ArrayList<>();

    /**
     * Rebuilds the whole list on every call. Each option is inflated as a row with its icon, name
     * and tick image, then followed by a divider from getLineView. Rows are tagged with the
     * display name, so a click finds its option by name, and the names must differ for a click to
     * select a single option.
     */
    public void addPayTypes() {
        ll_pay_type_content.removeAllViews();
        for (PayType type : mTypes) {
            View view = View.inflate(this, R.layout.cong_zi_type_item, null);
            ImageView pic = (ImageView) view.findViewById(R.id.cz_type_item_iv_icon);
            TextView name = (TextView) view.findViewById(R.id.cz_type_item_tv_name);
            ImageView gou = (ImageView) view.findViewById(R.id.cz_type_item_iv_gou);
            pic.setImageResource(type.resId);
            name.setText(type.name);
            gou.setImageResource(type.checked ? R.drawable.icon_cz_gou_2 : R.drawable.icon_cz_gou_1);
            // Copying the checked type here keeps mPayType consistent with what the list shows
            // after each rebuild.
            if (type.checked)
                mPayType = type.type;

            view.setTag(type.name);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String name = (String) v.getTag();
                    for (PayType type : mTypes) {
                        if (name.equals(type.name)) {
                            type.checked = true;
                            mPayType = type.type;
                        } else {//其余设置未选中
                            type.checked = false;
                        }
                    }
                    // The list is redrawn rather than having its tick images updated in place, and
                    // the redraw also re-applies mPayType.
                    addPayTypes();
                }
            });
            ll_pay_type_content.addView(view);
            ll_pay_type_content.addView(getLineView());
        }
    }

    /**
     * The order is sent only when the amount field is not empty and the price has loaded. Its
     * amount is gasamount times CurPrice through Arith.mul; for example 10 and 3.2 give 32.0. The
     * payway then selects the reply type and handling: alipay expects a string body, wxpay a
     * WXResult, and yue a plain success. Any other payway value sends no request.
     */
    private void addMoney() {
        if (!checkEditText(et_count, "请输入充值气量")) return;
        if (mCurPriceInfo == null) return;
        String s = et_count.getText().toString();
        HashMap<String, String> map = new HashMap<>();
        map.put("supplierId", mGasFeeInfo.supplierId);
        map.put("accountNo", mGasFeeInfo.accountNo);
        map.put("payway", mPayType);
        map.put("gasamount", s);
        map.put("price", mCurPriceInfo.CurPrice);
        map.put("amount", String.valueOf(Arith.mul(Double.parseDouble(s),Double.parseDouble(mCurPriceInfo.CurPrice))));
        if (mPayType.equals("alipay")) {
            OkHttpHelper.getInstance().post("http://app.gasrecharge.example:8080/recharge-api/api/pay/meter/amount/recharge", map, new LoadingCallback<StringResult>(this, null) {
                @Override
                public void success(StringResult bean) {
                    String data = bean.body;
                    // An empty body skips the Alipay call, leaving the user on this screen with no
                    // message.
                    if (!TextUtils.isEmpty(data)) {
                        // The payment outcome is handled in mAlipayHandler, which is passed to the
                        // Alipay helper here.
                        final Alipay aliPay = new Alipay(GasCongZiAct.this, data, mAlipayHandler);
                        aliPay.pay();
                    }
                }
            });
        } else if (mPayType.equals("wxpay")) {
            OkHttpHelper.getInstance().post("http://app.gasrecharge.example:8080/recharge-api/api/pay/meter/amount/recharge", map, new LoadingCallback<WXResult>(this, null) {
                @Override
                public void success(WXResult bean) {
                    if (bean != null && bean.body != null && bean.body.appPayReqData != null) {
                        // An appid of YUE in the reply is treated as a completed recharge, so the
                        // screen closes with no WeChat call. Without appPayReqData nothing
                        // happens.
                        if ("YUE".equalsIgnoreCase(bean.body.appPayReqData.appid)) {
                            toast("充值成功！");
                            hideSoftInput(et_count);
                            finishWithOutAnim();
                        } else {
                            doWXPay(bean.body.appPayReqData);
                        }
                    }
                }
            });
        } else if (mPayType.equals("yue")) {
            OkHttpHelper.getInstance().post("http://app.gasrecharge.example:8080/recharge-api/api/pay/meter/amount/recharge", map, new LoadingCallback<StringResult>(this, null) {
                @Override
                public void success(StringResult rBean) {
                    Log.i("测试", "success: " + rBean);
                    toast("充值成功!");
                    hideSoftInput(et_count);
                    finishWithOutAnim();
                }
            });
        }
    }

    /**
     * Registers the app id from the order reply, then builds a PayReq from the fields signed by
     * the server. packageValue Sign=WXPay is the fixed value the WeChat SDK uses for app payments.
     * No result is returned here.
     */
    public void doWXPay(WXResult.WXInfo.WXBean wxBean) {
        // 将该app注册到微信
        IWXAPI api = WXAPIFactory.createWXAPI(this, wxBean.appid, false);
        api.registerApp(wxBean.appid);
        // Below this support level no request is sent, and a toast asks for a suitable WeChat
        // install.
        if (api.getWXAppSupportAPI() >= 570425345) {//微信已安装且版本支持支付
            try {
                PayReq req = new PayReq();
                req.appId = wxBean.appid;    //应用APPID
                req.partnerId = wxBean.partnerid;    //商户号
                req.prepayId = wxBean.prepayid;    //预支付订单号
                req.nonceStr = wxBean.noncestr;    // 随机字符串
                req.timeStamp = wxBean.timestamp;    // 时间戳
                req.sign = wxBean.sign;    // 签名
                req.packageValue = "Sign=WXPay";
                req.extData = "app data";
                api.sendReq(req);
            } catch (Exception e) {
                Log.e("PAY_GET", "异常：" + e.getMessage());
            }
        } else {
            toast("未安装微信或微信版本过低！");
        }
    }

    /**
     * 支付宝支付回调Handler
     */
    public Handler mAlipayHandler = new Handler() {
        // Only messages with what 1 are handled. Status 9000 closes the screen, 8000 keeps it open
        // with the keyboard hidden, and any other status only shows a failure toast.
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                PayResult payResult = new PayResult((String) msg.obj);
                // The return value is discarded; only the status string drives the branches below.
                payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                // resultStatus 为“9000”代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    toast("支付成功");
                    hideSoftInput(et_count);
                    hideSoftInput(et_count);
                    finishWithOutAnim();

                } else if (TextUtils.equals(resultStatus, "8000")) {
                    toast("支付结果确认中");
                    // resultStatus 为“8000”代表支付结果还在等待确认
                    hideSoftInput(et_count);
                } else {
                    // 其他值判断为支付失败
                    toast("支付失败");
                }
            }
        }
    };

    /**
     * Queries the trade by mTradeNo and shows a success toast when the parsed state is 1. Any
     * other state or reply code produces no message.
     */
    private void getTradeState() {
        HashMap<String, String> map = new HashMap<>();
        map.put("tradeNo", mTradeNo);

        OkHttpHelper.getInstance().post("http://app.gasrecharge.example:8080/recharge-api/api/pay/trade", map, new LoadingCallback<StringResult>(this, true, null) {
            @Override
            public void success(StringResult bean) {
                if (bean.code.equals("00000")) {

                    Gson gson = new Gson();
                    Trade trade = gson.fromJson(bean.body, Trade.class);
                    int state = trade.state;
                    if (state == 1) toast("充值成功！");
                }
            }
        });
    }

    private String mTradeNo;
}
