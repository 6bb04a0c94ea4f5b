/*
 * Runs the recharge flow for a meter card over NFC: it reads the card, takes payment by WeChat,
 * Alipay or account balance, fetches write data from the server, writes it to the card and
 * re-reads the card to confirm. Steps are chained through callbacks. clickView starts a read or a
 * payment, and sendCommand does the blocking card I/O on a pool thread and reports to handler. A
 * read goes through handler to getCardDetail, and a payment goes to getTradeState, which polls the
 * trade, then to getWriteCardData and a card write. A successful write goes to updateTradeState
 * and a checking re-read. Fields such as mCardReadInfo, cardInfo, mTradeNo, mReadState, mReWrite
 * and mErrCount carry state between these steps, so a read must precede recharge and mTradeNo must
 * be set before polling.
 */
package pw.zalvitix.xftec.act.home;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcA;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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

import com.broadstar.nfccardsdk.LogicCard;
import com.broadstar.nfccardsdk.NfcReader;
import com.broadstar.nfccardsdk.exception.ReaderException;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.base.BaseAct;
import pw.zalvitix.xftec.base.Config;
import pw.zalvitix.xftec.base.TopView;
import pw.zalvitix.xftec.bean.CardInfo;
import pw.zalvitix.xftec.bean.CardReadInfo;
import pw.zalvitix.xftec.bean.CardWriteInfo;
import pw.zalvitix.xftec.bean.GasFeeInfo;
import pw.zalvitix.xftec.bean.PayType;
import pw.zalvitix.xftec.bean.StringResult;
import pw.zalvitix.xftec.bean.Trade;
import pw.zalvitix.xftec.bean.TradeInfo;
import pw.zalvitix.xftec.bean.WXResult;
import pw.zalvitix.xftec.libs.dialog.CZCountDialog;
import pw.zalvitix.xftec.libs.http.LoadingCallback;
import pw.zalvitix.xftec.libs.http.OkHttpHelper;
import pw.zalvitix.xftec.libs.pay.zfb.Alipay;
import pw.zalvitix.xftec.libs.pay.zfb.PayResult;
import pw.zalvitix.xftec.nfc.manager.NFCCardManager;
import pw.zalvitix.xftec.receiver.FinishActReceiver;
import pw.zalvitix.xftec.utils.Arith;
import pw.zalvitix.xftec.utils.CodeFormat;
import pw.zalvitix.xftec.utils.ThreadPoolUtils;

/**
 * Both Handler fields below are anonymous inner subclasses, which is what the suppressed lint
 * check reports.
 */
@SuppressLint("HandlerLeak")
public class CongZiNFCCardMoneyAct_4442_BXD extends BaseAct {

    /**
     * tv_1 to tv_4 are the preset amount buttons; processLogic tags them 1 to 4, and addMoney maps
     * those tags to 100, 200, 300 and 400.
     */
    @Bind(R.id.cz_cm_tv_1)
    TextView tv_1;
    @Bind(R.id.cz_cm_tv_2)
    TextView tv_2;
    @Bind(R.id.cz_cm_tv_3)
    TextView tv_3;
    @Bind(R.id.cz_cm_tv_4)
    TextView tv_4;
    @Bind(R.id.cz_cm_tv_no_value)
    TextView tv_no_value;
    @Bind(R.id.cz_cm_tv_name_value)
    TextView tv_name_value;
    @Bind(R.id.cz_cm_tv_card_money_value)
    TextView tv_card_money_value;
    @Bind(R.id.cz_cm_tv_cz)
    TextView cz_tv_cz;
    /**
     * Free-form amount, used when no preset is selected; its text is parsed again in
     * getWriteCardData, so it must hold the amount actually paid.
     */
    @Bind(R.id.cz_cm_et_money)
    EditText et_money;
    @Bind(R.id.cz_cm_ll_pay_type_content)
    LinearLayout ll_pay_type_content;
    @Bind(R.id.cz_cm_ll_add_bank)
    LinearLayout ll_add_bank;
    @Bind(R.id.cz_cm_rl_add_bank_panel)
    RelativeLayout rl_bank_panel;
    /**
     * List shown instead of the scroll view in the layout; processLogic hides it once a GasFeeInfo
     * is present.
     */
    @Bind(R.id.lv_not_write)
    ListView mLvNotWrite;
    @Bind(R.id.sl_nomal)
    ScrollView mSlNomal;

    /**
     * Comes from the launching intent; when it is null, processLogic shows an error and sets up
     * nothing else.
     */
    private GasFeeInfo mGasFeeInfo;
    /**
     * Write instructions from the server, set in getWriteCardData and read by writeCard on the
     * worker thread.
     */
    private CardInfo mCardInfo;
    private FinishActReceiver mFinishActReceiver;
    /**
     * One of "wxpay", "alipay" or "yue". It starts as wxpay, changes in loadDatas or when a
     * payment row is tapped, and is sent as payway by addMoney.
     */
    public String mPayType = "wxpay";
    /**
     * Rows drawn by addPayTypes; a row tap leaves only the tapped entry checked.
     */
    public ArrayList<PayType> mTypes = new ArrayList<>();
    /**
     * Set to 1 when a WeChat payment request is about to be sent; onResume continues the flow only
     * when both this and Config.isWXPay are 1.
     */
    private int mState = 0;

    // nfc
    private NfcAdapter nfcAdapter;
    /**
     * Reopens this same activity with FLAG_ACTIVITY_SINGLE_TOP, so dispatched tags arrive through
     * onNewIntent rather than a new instance.
     */
    private PendingIntent pendingIntent;
    /**
     * Each inner array is one alternative, so a tag exposing either IsoDep or NfcA matches
     * foreground dispatch.
     */
    public static String[][] TECHLISTS;
    public static IntentFilter[] FILTERS;
    static {
        // The IntentFilter constructor taking a MIME type declares MalformedMimeTypeException,
        // which is why the setup sits in a try block.
        try {
            TECHLISTS = new String[][] { { IsoDep.class.getName() },
                    { NfcA.class.getName() } };
            // Matches ACTION_TECH_DISCOVERED with any MIME type; TECHLISTS narrows which tags are
            // delivered.
            FILTERS = new IntentFilter[] { new IntentFilter(
                    NfcAdapter.ACTION_TECH_DISCOVERED, "*/*"), };
        } catch (Exception e) {
        }
    }

    /**
     * The extra key must match the one processLogic reads back with getSerializableExtra, so
     * GasFeeInfo travels as a Serializable.
     */
    public static void show(Context mContext, GasFeeInfo mGasFeeInfo) {
        Intent mIntent = new Intent(mContext, CongZiNFCCardMoneyAct_4442_BXD.class);
        mIntent.putExtra("obj_one", mGasFeeInfo);
        mContext.startActivity(mIntent);
    }

    /**
     * Foreground dispatch is on only while resumed, so matching tags come to this activity instead
     * of other apps.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (nfcAdapter != null)
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, FILTERS,
                    TECHLISTS);

        // 此处用于微信支付成功后，接通微信接口，走后续步骤
        if (mState == 1 && Config.isWXPay == 1) {
            // Both flags are reset before polling, so a later resume cannot start a second poll
            // for the same trade.
            mState = 0;
            Config.isWXPay = 0;
            toast("支付成功,等待写卡...");
            getTradeState();
        }
    }

    /**
     * The platform requires foreground dispatch to be disabled before the activity leaves the
     * foreground, pairing with the enable call in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (nfcAdapter != null)
            nfcAdapter.disableForegroundDispatch(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideSoftInput(et_money);
        // The receiver exists only when processLogic found a GasFeeInfo, so it is unregistered
        // only in that case.
        if (mFinishActReceiver != null) {
            unregisterReceiver(mFinishActReceiver);
        }
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.cong_zi_card_money_act);
        // Binding must follow setContentView, because the generated binder looks views up in the
        // content view.
        ButterKnife.bind(this);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    /**
     * initService runs before the extra is read, so a tag carried by the launching intent is
     * picked up even when the screen then shows the error dialog.
     */
    @Override
    protected void processLogic() {
        setTopTitle("卡片充值");
        initRsView();
        initService();

        mGasFeeInfo = (GasFeeInfo) getIntent().getSerializableExtra(
                "obj_one");


        // On this path the receiver is never registered and no payment rows are built; the read
        // and recharge buttons still respond.
        if (mGasFeeInfo == null) {
            new CZCountDialog(this).builder().setMsg("此页面无法与卡片通讯！")
                    .setPositiveButton("我知道了", null).show();
            return;
        } else {
            // 0 is View.VISIBLE, so the normal recharge form is shown.
            mSlNomal.setVisibility(0);
            mLvNotWrite.setVisibility(View.GONE);

            // mListener reads these tags back into mIndex.
            tv_1.setTag(1);
            tv_2.setTag(2);
            tv_3.setTag(3);
            tv_4.setTag(4);

            tv_1.setOnClickListener(mListener);
            tv_2.setOnClickListener(mListener);
            tv_3.setOnClickListener(mListener);
            tv_4.setOnClickListener(mListener);

            // loadDatas reads mGasFeeInfo.supplier, so it must come after the null check.
            loadDatas();

            // The receiver is registered for a single custom action and is unregistered in
            // onDestroy.
            mFinishActReceiver = new FinishActReceiver(this);
            IntentFilter mFilter = new IntentFilter();
            mFilter.addAction("XF_FINISH_ACTIVITY_WX_CONG_ZI");
            registerReceiver(mFinishActReceiver, mFilter);

            rl_bank_panel.setVisibility(View.GONE);// 银行插件-隐藏
        }
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    /**
     * Runs for the launching intent, through initService, and for each dispatched tag. Only tags
     * that support IsoDep replace isodep; for an NfcA-only tag IsoDep.get returns null and the
     * previous isodep stays. The reader is reused across taps by swapping its IsoDep. LogicCard
     * and NFCCardManager are created once, on the first successful reset, and later taps reach the
     * new tag through the shared reader.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag == null) {
            return;
        }
        isodep = IsoDep.get(tag);
        if (isodep != null) {
            if (reader == null) {
                reader = new NfcReader(isodep);
            } else {
                reader.setIsoDep(isodep);
            }
            try {
                // A failed reset clears isodep, so clickView asks the user to tap the card again
                // instead of using a dead connection.
                reader.reset();
            } catch (ReaderException e) {
                e.printStackTrace();
                isodep = null;
                return;
            }
            if(card==null){
                card = new LogicCard(reader);
                mCardManager = NFCCardManager.getInstance(card);
            }
        }
    }

    private LogicCard card;
    /**
     * Every card operation in sendCommand goes through this manager, so nothing can be read or
     * written until onNewIntent has built it.
     */
    private NFCCardManager mCardManager;

    /**
     * Handles only the top bar's back area; the form buttons are routed to clickView by the
     * binder.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_rl_left) {
            hideSoftInput(et_money);
            finishWithOutAnim();
        }
    }

    @OnClick({ R.id.cz_cm_tv_dk, R.id.cz_cm_tv_cz, R.id.cz_cm_ll_add_bank })
    public void clickView(View v) {
        switch (v.getId()) {
            case R.id.cz_cm_ll_add_bank:
                BankAddAct.show(this);
                break;
            // Checks run in order: NFC hardware present, NFC switched on, a tag connected. Each
            // failure shows a message and stops before any card I/O.
            case R.id.cz_cm_tv_dk:// 读卡
                if(nfcAdapter==null){
                    new CZCountDialog(this).builder().setMsg("设备不支持NFC功能！")
                            .setPositiveButton("我知道了", null).show();
                    return;
                }
                if (!nfcAdapter.isEnabled()) {
                    new CZCountDialog(this).builder().setMsg("请开启NFC功能！")
                            .setPositiveButton("我知道了", null).show();
                    return;
                }
                if (isodep == null) {
                    toast("请重新贴卡");
                    return;
                }
                card(READ);
                break;
            case R.id.cz_cm_tv_cz:// 充值
                if(nfcAdapter==null){
                    new CZCountDialog(this).builder().setMsg("设备不支持NFC功能！")
                            .setPositiveButton("我知道了", null).show();
                    return;
                }
                if (!nfcAdapter.isEnabled()) {
                    new CZCountDialog(this).builder().setMsg("请开启NFC功能！")
                            .setPositiveButton("我知道了", null).show();
                    return;
                }
                if (isodep == null) {
                    toast("请重新贴卡");
                    return;
                }
                // mReadState is set on a successful read and cleared on a failed read or after a
                // trade update, so each recharge needs a fresh read.
                if (!mReadState) {
                    new CZCountDialog(this).builder()
                            .setMsg("请先进行读卡操作！")
                            .setPositiveButton("我知道了", null).show();
                    return;
                }
                // Unless the trade is marked as a continued write, the card's balance must be
                // empty. The check is a string comparison, so only the exact text "0" passes.
                if (mGasFeeInfo.continueWriteFlag != 1) {
                    if (!mCardReadInfo.CardVal.equals("0")) {
                        new CZCountDialog(this).builder()
                                .setMsg("卡上有金额,请先插表再充值！")
                                .setPositiveButton("我知道了", null).show();
                        return;
                    }
                }
                // For WeChat, the user is told to return to this app, because the flow resumes in
                // onResume and not in a callback.
                if (mPayType.equals("wxpay")) {
                    new CZCountDialog(this).builder()
                            .setMsg("微信支付成功后，请点击'返回商家'以便写卡")
                            .setPositiveButton("我知道了", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // mReWrite is set after a write error, so this tap retries the
                                    // write with the mCardInfo already fetched instead of paying
                                    // again.
                                    if (mReWrite) {
                                        if (mErrCount >= 0) {
                                            card(WRITE);
                                        }
                                    } else {
                                        addMoney();
                                    }
                                }
                            }).show();
                } else {
                    if (mReWrite) {
                        if (mErrCount >= 0) {
                            card(WRITE);
                        }
                    } else {
                        addMoney();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the whole list on every call. A row tap matches rows by display name, which is
     * stored as the row tag. It checks only the matching entry, copies that entry's type into
     * mPayType, and redraws by calling addPayTypes again.
     */
    public void addPayTypes() {
        ll_pay_type_content.removeAllViews();
        for (PayType payType : mTypes) {
            View mRowView = View.inflate(this, R.layout.cong_zi_type_item, null);
            ImageView mIvIcon = (ImageView) mRowView
                    .findViewById(R.id.cz_type_item_iv_icon);
            TextView mTvName = (TextView) mRowView
                    .findViewById(R.id.cz_type_item_tv_name);
            ImageView mIvGou = (ImageView) mRowView
                    .findViewById(R.id.cz_type_item_iv_gou);
            mIvIcon.setImageResource(payType.resId);
            mTvName.setText(payType.name);
            mIvGou.setImageResource(payType.checked ? R.drawable.icon_cz_gou_2
                    : R.drawable.icon_cz_gou_1);
            mRowView.setTag(payType.name);
            mRowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String mType = (String) view.getTag();
                    for (PayType item : mTypes) {
                        if (mType.equals(item.name)) {
                            item.checked = true;
                            mPayType = item.type;
                        } else {
                            item.checked = false;
                        }
                    }
                    addPayTypes();
                }
            });
            ll_pay_type_content.addView(mRowView);
            // A divider follows every row, including the last.
            ll_pay_type_content.addView(getLineView());
        }
    }

    /**
     * State "1" enables and "2" disables each payment service. If only Alipay is enabled, mPayType
     * switches to alipay to match the single checked row. With both disabled, or any other state
     * value, mTypes stays empty and mPayType keeps its default of wxpay.
     */
    private void loadDatas() {
        getUserInfo();
        if (mGasFeeInfo.supplier.wxpayUseState.equalsIgnoreCase("1")
                && mGasFeeInfo.supplier.alipayUseState.equalsIgnoreCase("1")) {
            mTypes.add(new PayType(R.drawable.icon_cz_wx, "wxpay",
                    "微信支付", true));
            mTypes.add(new PayType(R.drawable.icon_cz_zfb, "alipay",
                    "支付宝支付", false));
        } else if (mGasFeeInfo.supplier.wxpayUseState.equalsIgnoreCase("1")
                && mGasFeeInfo.supplier.alipayUseState.equalsIgnoreCase("2")) {
            mTypes.add(new PayType(R.drawable.icon_cz_wx, "wxpay",
                    "微信支付", true));
        } else if (mGasFeeInfo.supplier.wxpayUseState.equalsIgnoreCase("2")
                && mGasFeeInfo.supplier.alipayUseState.equalsIgnoreCase("1")) {
            mPayType = "alipay";
            mTypes.add(new PayType(R.drawable.icon_cz_zfb, "alipay",
                    "支付宝支付", true));
        } else if (mGasFeeInfo.supplier.wxpayUseState.equalsIgnoreCase("2")
                && mGasFeeInfo.supplier.alipayUseState.equalsIgnoreCase("2")) {
        }
        addPayTypes();
    }

    /**
     * 1 to 4 select a preset and -1 means use the typed amount. It starts at 1, so the first
     * preset is used until the user taps the amount field or another preset.
     */
    private int mIndex = 1;

    /**
     * Tapping or focusing the amount field clears the preset selection, so addMoney falls back to
     * the typed text.
     */
    private void initRsView() {
        et_money.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAll();
            }
        });
        et_money.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    clearAll();
                }
            }
        });
    }

    private void initService() {
        // getDefaultAdapter returns null on devices without NFC; clickView checks for this before
        // any card operation.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,
                getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        // Handles a tag that may have arrived with the intent that launched this screen.
        onNewIntent(getIntent());
    }

    /**
     * Clearing the typed text and then highlighting the tapped button leaves the tapped preset as
     * the only amount source.
     */
    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            TextView mText = (TextView) view;
            clearAll();
            et_money.setText("");
            mIndex = (int) view.getTag();
            mText.setBackgroundResource(R.drawable.icon_gas_cz_bg_2);
            mText.setTextColor(0xFFFFFFFF);
        }
    };

    private void clearAll() {
        // -1 tells addMoney to read et_money instead of a preset.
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

    /**
     * systemType 2 selects a second flow. Payment goes to a different endpoint as a WeChat
     * request, the card is matched by card number, and write data comes from the vcc endpoint with
     * price JSON.
     */
    private boolean isBankSecurity() {
        if (mGasFeeInfo.supplier.systemType.intValue() == 2) {
            return true;
        }
        return false;
    }

    private void getUserInfo() {
        tv_no_value.setText(mGasFeeInfo.accountNo);
        tv_name_value.setText(mGasFeeInfo.userName);
    }



    private String mTradeNo;// 下单后拿到的订单号
    /**
     * MESSAGE_* are the what codes sent to handler; READ and WRITE are the TYPE values that
     * sendCommand dispatches on.
     */
    public static final int MESSAGE_READ = 0;
    public static final int MESSAGE_WRITE = 1;
    public static final int MESSAGE_ERROR = 2;
    public static final int READ = 0;
    public static final int WRITE = 1;
    /**
     * Receives the Alipay result as message 1 carrying the raw result string; addMoney hands this
     * handler to the Alipay helper. Status "9000" starts trade polling, "8000" closes the screen
     * without writing the card, and any other status only shows a failure toast.
     */
    public Handler mAlipayHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    if (TextUtils.equals(resultStatus, "9000")) {// 支付成功
                        toast("支付成功,等待写卡...");
                        hideSoftInput(et_money);

                        getTradeState();
                    } else {
                        // “8000”代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            toast("支付结果确认中");
                            hideSoftInput(et_money);
                            finishWithOutAnim();
                        } else {
                            // 其他值判断为支付失败
                            toast("支付失败");
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }

        ;
    };

    /**
     * Builds a PayReq from the server-signed fields and hands it to the WeChat app. The request is
     * sent only when the installed app reports an API level at or above the fixed threshold;
     * otherwise the user is told WeChat is missing or too old. The outcome is picked up later in
     * onResume.
     */
    public void doWXPay(WXResult.WXInfo.WXBean result) {
        IWXAPI api = WXAPIFactory.createWXAPI(CongZiNFCCardMoneyAct_4442_BXD.this,
                result.appid, false);
        api.registerApp(result.appid);
        if (api.getWXAppSupportAPI() >= 570425345) {
            try {
                PayReq req = new PayReq();
                req.appId = result.appid;
                req.partnerId = result.partnerid;
                req.prepayId = result.prepayid;
                req.nonceStr = result.noncestr;
                req.timeStamp = result.timestamp;
                req.sign = result.sign;
                req.packageValue = "Sign=WXPay";
                req.extData = "app data";
                api.sendReq(req);
            } catch (Exception e) {
                Log.e("PAY_GET", "异常：" + e.getMessage());
                Toast.makeText(CongZiNFCCardMoneyAct_4442_BXD.this, "异常：" + e.getMessage(),
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            toast("未安装微信或微信版本过低！");
        }
    }

    /**
     * Chooses the amount. For example, mIndex 2 gives 200.0, which is also written into et_money
     * as "200.0" so getWriteCardData can parse it later. With mIndex -1 the trimmed text is
     * parsed, and an empty field leaves num at -1 and stops with a prompt. Zero passes the check.
     * Security-type suppliers leave here for their own endpoint.
     */
    private void addMoney() {
        double num = -1;
        switch (mIndex) {
            case 1:
                num = 100;
                break;
            case 2:
                num = 200;
                break;
            case 3:
                num = 300;
                break;
            case 4:
                num = 400;
                break;
        }
        if (num < 0) {
            String money = et_money.getText().toString().trim();
            if (!TextUtils.isEmpty(money)) {
                num = Double.parseDouble(money);
            }
        } else {
            // Writing the preset back keeps et_money equal to the paid amount, which
            // getWriteCardData adds to the card balance.
            et_money.setText("" + num);
        }
        if (num < 0) {
            toast("请输入充值金额");
            return;
        }

        if (isBankSecurity()) {
            addMoneyOfBand_Security(String.valueOf(num));
            return;
        }

        // 表号充值支付
        HashMap<String, String> mMap = new HashMap<String, String>();
        // The same request map is posted for all three pay types; amount is the double's text,
        // such as "100.0", and gasamount and price are sent as "0".
        mMap.put("supplierId", mGasFeeInfo.supplierId);
        mMap.put("accountNo", mGasFeeInfo.accountNo);
        mMap.put("payway", mPayType);
        mMap.put("amount", String.valueOf(num));
        mMap.put("gasamount", "0");
        mMap.put("price", "0");

        // The response body is an Alipay order string of &-separated key=value pairs. The trade
        // number is taken from the third pair with its quotes removed, so this depends on the
        // server keeping that pair third.
        if (mPayType.equals("alipay")) {// 支付宝支付
            OkHttpHelper.getInstance().post("http://app.example:8080/app-api/api/pay/meter/meterIcRecharge",
                    mMap, new LoadingCallback<StringResult>(this, null) {
                        @Override
                        public void success(StringResult mResult) {
                            String mInfo = mResult.body;
                            if (!TextUtils.isEmpty(mInfo)) {
                                String[] params = mInfo.split("&");
                                String mParam = params[2];
                                String[] temps = mParam.split("=");
                                mTradeNo = temps[1].replace("\"", "");
                                new Alipay(CongZiNFCCardMoneyAct_4442_BXD.this, mInfo,
                                        mAlipayHandler).pay();
                            }
                        }
                    });
        } else if (mPayType.equals("wxpay")) {// 微信支付
            OkHttpHelper.getInstance().post("http://app.example:8080/app-api/api/pay/meter/meterIcRecharge",
                    mMap, new LoadingCallback<WXResult>(this, null) {
                        @Override
                        public void success(WXResult mResult) {
                            if (mResult != null && mResult.body != null
                                    && mResult.body.appPayReqData != null) {
                                // mState must be 1 before the WeChat app opens, so that onResume
                                // continues to getTradeState after the user returns.
                                mState = 1;
                                mTradeNo = mResult.body.tradeNo;
                                doWXPay(mResult.body.appPayReqData);
                            }
                        }
                    });
        } else if (mPayType.equals("yue")) {// 余额直接扣费
            // A balance payment needs no external app, so the trade number is parsed from the JSON
            // body and polling starts immediately.
            OkHttpHelper.getInstance().post("http://app.example:8080/app-api/api/pay/meter/meterIcRecharge",
                    mMap, new LoadingCallback<StringResult>(this, null) {
                        @Override
                        public void success(StringResult mResult) {
                            if (mResult != null && mResult.body != null) {
                                toast("扣费成功,等待写卡...");
                                hideSoftInput(et_money);
                                Gson mGson = new Gson();
                                TradeInfo mTradeInfo = mGson.fromJson(
                                        mResult.body, TradeInfo.class);
                                mTradeNo = mTradeInfo.tradeNo;
                                getTradeState();
                            }
                        }
                    });
        }
    }

    /**
     * The security-type endpoint takes the amount as tradeAmount and always answers with WeChat
     * payment data, whatever mPayType says.
     */
    private void addMoneyOfBand_Security(String mAmount) {
        HashMap<String, String> mMap = new HashMap<String, String>();
        mMap.put("supplierId", mGasFeeInfo.supplierId);
        mMap.put("accountNo", mGasFeeInfo.accountNo);
        mMap.put("tradeGasAmount", "0");
        mMap.put("tradeAmount", mAmount);
        OkHttpHelper.getInstance().post("http://app.example:8080/app-api/api/pay/enesys/meter/meterIcRecharge",
                mMap, new LoadingCallback<StringResult>(this, null) {
                    @Override
                    public void success(StringResult mResult) {
                        // The body arrives as text and is parsed into a WXResult before the
                        // payment request is built.
                        if (mResult != null && mResult.body != null) {
                            // To pay
                            WXResult mWXResult = WXResult
                                    .parseWXResult(mResult.body);
                            if (mWXResult != null && mWXResult.body != null
                                    && mWXResult.body.appPayReqData != null) {
                                mTradeNo = mWXResult.body.tradeNo;
                                mState = 1;
                                doWXPay(mWXResult.body.appPayReqData);
                            }
                        }
                    }
                });
    }

    // 1.判断交易状态
    private int getTradeCount = 0;

    /**
     * Asks the server for the trade state. State 1 means paid: tradeCustom is turned into
     * mContentJson and write data is requested. Any other state retries one second later while
     * getTradeCount is below 6, so at most six extra queries follow. getTradeCount is never reset,
     * so all polls in this activity share that budget. A response code other than "00000" ends
     * polling with no retry.
     */
    private void getTradeState() {
        HashMap<String, String> mMap = new HashMap<String, String>();
        mMap.put("tradeNo", mTradeNo);
        OkHttpHelper.getInstance().post("http://app.example:8080/app-api/api/pay/trade", mMap,
                new LoadingCallback<StringResult>(this, true, null) {
                    @Override
                    public void success(StringResult mResult) {
                        if (mResult.code.equals("00000")) {
                            Gson mGson = new Gson();
                            Trade mTrade = mGson.fromJson(mResult.body,
                                    Trade.class);
                            int flag = mTrade.state.intValue();
                            if (flag == 1) {// 支付成功:等待写入卡片
                                // parseContentJSON reads mCardReadInfo.PriceType, so a card read
                                // must have happened before payment.
                                mContentJson = parseContentJSON(mTrade.tradeCustom);
                                getWriteCardData();
                            } else {
                                // The card result handler is used only to post the delayed retry;
                                // no message is sent.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getTradeCount < 6) {
                                            getTradeCount++;
                                            getTradeState();
                                        }
                                    }
                                }, 1000);
                            }
                        }
                    }
                });
    }

    /**
     * Security-type suppliers send card number, the whole-number recharge amount, the price JSON
     * and charge mode "1" to the vcc endpoint; other suppliers send the account number. Both send
     * val, the new card balance, which Arith.add computes from the paid amount and the current
     * CardVal (for example 100.0 and 23.5). On RetCode "0" the instructions are stored and the
     * card write starts on the worker thread.
     */
    private void getWriteCardData() {
        HashMap<String, String> mMap = new HashMap<String, String>();
        String mURL = null;
        if (isBankSecurity()) {// 安全-用cardNo
            // A trade whose tradeCustom was not parsed leaves mContentJson null; it is sent as an
            // empty string instead.
            if (TextUtils.isEmpty(mContentJson)) {
                mContentJson = "";
            }
            mMap.put("cardNo", mCardReadInfo.CardNo);
            mMap.put("rechargeCount", rechargeAmount);
            mMap.put("contentJSON", mContentJson);
            mMap.put("chargeMode", "1");

            mURL = "http://app.example:8080/app-api/ic/vcc/write";
        } else {
            mMap.put("accountNo", mGasFeeInfo.accountNo);

            mURL = "http://app.example:8080/app-api/ic/write";
        }
        mMap.put("supplierId", mGasFeeInfo.supplierId);
        mMap.put("val", String.valueOf(Arith.add(
                Double.parseDouble(et_money.getText().toString()),
                Double.parseDouble(mCardReadInfo.CardVal))));
        // cardInfo is the raw dump from the last readCard, which the server needs to build the
        // write.
        mMap.put("cardInfo", cardInfo);
        OkHttpHelper.getInstance().post(mURL, mMap,
                new LoadingCallback<StringResult>(this, true, null) {
                    @Override
                    public void success(StringResult mResult) {
                        if (mResult.code.equals("00000")) {
                            Gson mGson = new Gson();
                            CardWriteInfo mCardInfo = mGson.fromJson(
                                    mResult.body, CardWriteInfo.class);
                            if (mCardInfo.RetCode.equals("0")) {
                                CongZiNFCCardMoneyAct_4442_BXD.this.mCardInfo = mCardInfo.RetVal;
                                card(WRITE);
                            }
                        }
                    }
                });
    }

    // 卡数据
    private String cardInfo;
    // 卡片信息
    private CardReadInfo mCardReadInfo;

    // 必须要读完卡片数据后，才可以进行标记 即必须要调用读的接口地址
    private boolean mReadState = false;

    /**
     * Set by handler after a write error and cleared at the start of each write, so it survives
     * only while the latest attempt has failed.
     */
    private boolean mReWrite = false;
    /**
     * Starts at 1, so the first write error that is not a connection error only shows a toast and
     * allows one retry. Each such error decrements it, so the second one reports the trade as
     * failed. A successful write sets it to 0.
     */
    private int mErrCount = 1;
    /**
     * True only for the read that follows a successful write; getCardDetail then compares balances
     * instead of showing them.
     */
    private boolean resultCheck = false;

    /**
     * Sends the raw dump to the server for decoding. The result is handled in one of two modes,
     * chosen by resultCheck.
     */
    private void getCardDetail() {
        HashMap<String, String> mMap = new HashMap<String, String>();
        mMap.put("supplierId", mGasFeeInfo.supplierId);
        mMap.put("cardInfo", cardInfo);
        OkHttpHelper.getInstance().post("http://app.example:8080/app-api/ic/read", mMap,
                new LoadingCallback<StringResult>(this, true, null) {
                    @Override
                    public void success(StringResult mResult) {
                        if (mResult.code.equals("00000")) {
                            Gson mGson = new Gson();
                            // A balance unchanged from before the write means the server treated
                            // it as a repeated write order. Either message closes the screen when
                            // dismissed.
                            if (resultCheck) {
                                resultCheck = false;
                                String mTempCardVal = mCardReadInfo.CardVal;
                                mCardReadInfo = mGson.fromJson(mResult.body,
                                        CardReadInfo.class);
                                String mStr = null;
                                if (mTempCardVal
                                        .equals(mCardReadInfo.CardVal)) {
                                    mStr = "重复写卡订单，无法增加";
                                } else {
                                    mStr = "写卡成功！请关闭电源后再上表";
                                }
                                new CZCountDialog(
                                        CongZiNFCCardMoneyAct_4442_BXD.this).builder()
                                        .setMsg(mStr)
                                        .setPositiveButton("我知道了",
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        finish();
                                                    }
                                                }).show();
                            } else {
                                mCardReadInfo = mGson.fromJson(mResult.body,
                                        CardReadInfo.class);
                                // Only RetCode "1111" with ChargeMode "1" and a matching card
                                // shows the balance and keeps mReadState true. Every other path
                                // clears mReadState, which blocks recharge until a good read.
                                if (mCardReadInfo.RetCode.equals("1111")) {// 成功
                                    if (mCardReadInfo.ChargeMode.equals("1")) {// 可进行充值
                                        // 验证表号
                                        if (verifyCard(mCardReadInfo,
                                                mGasFeeInfo)) {
                                            double mzCardVal = Double
                                                    .parseDouble(mCardReadInfo.CardVal);
                                            // Zero is shown directly; any other balance is
                                            // formatted to two decimals, for example "23.5"
                                            // becomes "23.50元".
                                            if (mzCardVal == 0) {
                                                tv_card_money_value
                                                        .setText("0.00元");
                                            } else {
                                                DecimalFormat df = new DecimalFormat(
                                                        "0.00");
                                                tv_card_money_value.setText(df
                                                        .format(Double
                                                                .parseDouble(mCardReadInfo.CardVal))
                                                        + "元");
                                            }
                                            toast("读卡成功");
                                            return;
                                        }
                                    }
                                    // Reached when the charge mode is not "1" or verifyCard fails.
                                    mReadState = false;
                                    new CZCountDialog(
                                            CongZiNFCCardMoneyAct_4442_BXD.this)
                                            .builder().setMsg("非此账户的用户卡")
                                            .setPositiveButton("我知道了", null)
                                            .show();
                                } else if (mCardReadInfo.RetCode.equals("2222")) {
                                    mReadState = false;
                                    new CZCountDialog(
                                            CongZiNFCCardMoneyAct_4442_BXD.this)
                                            .builder().setMsg("读卡失败！")
                                            .setPositiveButton("我知道了", null)
                                            .show();
                                } else if (mCardReadInfo.RetCode.equals("3333")) {
                                    mReadState = false;
                                    new CZCountDialog(
                                            CongZiNFCCardMoneyAct_4442_BXD.this)
                                            .builder().setMsg("卡号不正确！")
                                            .setPositiveButton("我知道了", null)
                                            .show();
                                } else {
                                    mReadState = false;
                                    new CZCountDialog(
                                            CongZiNFCCardMoneyAct_4442_BXD.this)
                                            .builder().setMsg("表号不正确！")
                                            .setPositiveButton("我知道了", null)
                                            .show();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Security-type suppliers compare card numbers, and an empty card number on the card fails.
     * Others compare account numbers.
     */
    private boolean verifyCard(CardReadInfo mCardInfo, GasFeeInfo mGasFeeInfo) {
        if (mGasFeeInfo.supplier.systemType.intValue() == 2) {
            // 安全
            if (!TextUtils.isEmpty(mCardInfo.CardNo)) {
                return mCardInfo.CardNo.equals(mGasFeeInfo.cardNo);
            } else {
                return false;
            }
        } else {
            return mCardInfo.AccountNo.equals(mGasFeeInfo.accountNo);
        }
    }

    // 4.更新交易状态
    private void updateTradeState(final String ret, final String mStr) {
        // Reports the write result with writeFlag "1" for success or "2" for failure. On success
        // it starts a checking re-read with resultCheck set; on failure it tells the user to visit
        // the service hall and closes the screen.
        HashMap<String, String> mMap = new HashMap<String, String>();
        mMap.put("supplierId", mGasFeeInfo.supplierId);
        mMap.put("accountNo", mGasFeeInfo.accountNo);
        mMap.put("tradeType", "1");
        mMap.put("tradeNo", mTradeNo);
        mMap.put("writeFlag", ret);
        OkHttpHelper.getInstance().post("http://app.example:8080/app-api/api/pay/trade/updateTrade", mMap,
                new LoadingCallback<StringResult>(this, true, null) {
                    @Override
                    public void success(StringResult mResult) {
                        if (mResult.code.equals("00000")) {
                            // Clearing this forces a new card read before any further recharge.
                            mReadState = false;
                            if (ret.equals("1")) {// 写卡成功
                                resultCheck = true;
                                card(READ);
                            } else {
                                new CZCountDialog(
                                        CongZiNFCCardMoneyAct_4442_BXD.this)
                                        .builder()
                                        .setMsg("写卡失败,请到营业厅处理")
                                        .setPositiveButton("我知道了",
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        finish();
                                                    }
                                                }).show();
                            }
                        }
                    }
                });
    }

    /*********************** nfc *************************/
    private IsoDep isodep;
    /**
     * Created for the first IsoDep tag and then reused, with its IsoDep replaced on each new tap.
     */
    private NfcReader reader;
    /**
     * Packs the operation type into a map for sendCommand; the result comes back to handler as a
     * Message.
     */
    private void card(int type) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("TYPE", type);
        operateCard(map);
    }
    private void operateCard(Map<String, Object> params) {
        ThreadPoolUtils.execute(new sendCommand(params));
    }

    /**
     * Created on the main thread, so the card results from sendCommand are handled on the main
     * thread and can touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // mReadState is set before the server decodes the dump; getCardDetail clears it
                // again if decoding fails.
                case MESSAGE_READ:
                    mReadState = true;
                    getCardDetail();
                    break;
                case MESSAGE_WRITE:
                    mErrCount = 0;
                    updateTradeState("1", "写卡成功！");
                    break;
                case MESSAGE_ERROR:
                    // arg2 1 marks a write error. arg1 is 1 for connection, 2 for the key check, 3
                    // for the data write and 4 for the key update.
                    if (msg.arg2 == 1) {// 写卡错误
                        mReWrite = true;
                        String mMessage = "";
                        switch (msg.arg1) {
                            case 1:
                                mMessage = "连接错误";
                                break;
                            case 2:
                                if (mErrCount == 1) {
                                    mMessage = "核对卡片密钥错误,请再次点击充值";
                                } else {
                                    mMessage = "核对卡片密钥错误,请到营业厅处理";
                                }
                                break;
                            case 3:
                                if (mErrCount == 1) {
                                    mMessage = "写卡失败,请再次点击充值";
                                } else {
                                    mMessage = "写卡失败,请到营业厅处理";
                                }
                                break;
                            case 4:
                                if (mErrCount == 1) {
                                    mMessage = "卡片密钥更新失败,请再次点击充值";
                                } else {
                                    mMessage = "卡片密钥更新失败,请到营业厅处理";
                                }
                                break;
                        }
                        // Connection errors and the first error of any other kind only show a
                        // toast, and mReWrite lets the next recharge tap retry the write. For
                        // example, a first key-check failure (mErrCount 1) shows "retry" and drops
                        // mErrCount to 0. A second one reports the trade as failed and leaves
                        // mErrCount at -1, after which clickView no longer writes.
                        if (msg.arg1 == 1 || mErrCount == 1) {
                            toast(mMessage);
                        } else {
                            updateTradeState("2", mMessage);
                        }
                        // Connection errors do not use up the single retry.
                        if (msg.arg1 != 1) {
                            mErrCount--;
                        }
                    } else {//读卡错误
                        // Read errors carry arg1 1 or 2 straight from readAllCard.
                        if (msg.arg1 == 1) {
                            toast("连接错误");
                        } else if (msg.arg1 == 2) {
                            toast("读卡失败");
                        }
                    }
                    break;
            }
        }
    };


    /**
     * Whole-number part of rechargeAmt; set by parseContentJSON and sent only for security-type
     * suppliers.
     */
    private String rechargeAmount;
    private String mContentJson;
    /**
     * Builds the price JSON for security-type writes from the trade's tradeCustom. rechargeAmt is
     * floored to a whole-number string ("12.8" becomes "12"), and the price start time is
     * newChangeDate without its first three characters, with "00" appended for the cycle start.
     * The ladder prices are the first three ;-separated newPrice entries, and the ladder values
     * are the text after the first comma of the first two newSubInterval entries ("0,150" becomes
     * "150"; an entry with no comma is kept whole). The same object fills both future and current
     * price. Any missing field, short list or parse error returns "".
     */
    private String parseContentJSON(String mContentInfo) {
        JSONObject mContent = null;
        try {
            mContent = new JSONObject(mContentInfo);
            rechargeAmount = mContent.optString("rechargeAmt");
            double mTempCount = Double.parseDouble(rechargeAmount);
            mTempCount = Math.floor(mTempCount);
            rechargeAmount = (int) mTempCount + "";
            String mDate = mContent.optString("newChangeDate");
            mDate = mDate.substring(3);
            String mTempPrice = mContent.optString("newPrice");
            String[] mPrice = mTempPrice.split(";");
            String mTempSubInterval = mContent.optString("newSubInterval");
            String[] mSubIntervals = mTempSubInterval.split(";");
            List<String> mValues = new ArrayList<>();
            for (String item : mSubIntervals) {
                item = item.substring(item.indexOf(",") + 1);
                mValues.add(item);
            }
            String mClearFlag = "1";
            String mPriceType = mCardReadInfo.PriceType;
            String mPriceVersion = mContent.optString("priceVersion");
            String mZPricePeriod = mContent.optString("billingCycle");
            String mPriceStartTime = mDate;
            String mCycleStartTime = mDate + "00";
            String mZPrice1 = mPrice[0];
            String mZPrice2 = mPrice[1];
            String mZPrice3 = mPrice[2];
            String mZPriceSubInterval1 = mValues.get(0);
            String mZPriceSubInterval2 = mValues.get(1);

            JSONObject mTempObject = new JSONObject();
            mTempObject.put("clearflag", mClearFlag);
            mTempObject.put("pricetype", mPriceType);
            mTempObject.put("pricever", mPriceVersion);
            mTempObject.put("pricecycle", mZPricePeriod);
            mTempObject.put("pricestartdatetime", mPriceStartTime);
            mTempObject.put("cyclestartdatetime", mCycleStartTime);
            mTempObject.put("laddprice1", mZPrice1);
            mTempObject.put("laddprice2", mZPrice2);
            mTempObject.put("laddprice3", mZPrice3);
            mTempObject.put("laddvalue1", mZPriceSubInterval1);
            mTempObject.put("laddvalue2", mZPriceSubInterval2);
            JSONObject mResult = new JSONObject();
            mResult.put("FuturePriceInfo", mTempObject);
            mResult.put("NowPriceInfo", mTempObject);
            return mResult.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Runs on the thread pool and does blocking card I/O, then sends exactly one Message to
     * handler. It reads and writes activity fields (cardInfo, mReWrite, mCardInfo) from that
     * worker thread.
     */
    private class sendCommand implements Runnable {
        private Map<String, Object> param = null;
        private android.os.Message msg = null;

        public sendCommand(Map<String, Object> params) {
            param = params;
        }

        @Override
        public void run() {
            switch ((Integer) param.get("TYPE")) {
                case READ:
                    readCard();
                    break;
                case WRITE:
                    writeCard();
                    break;
            }
        }

        private void readCard() {
            msg = new android.os.Message();
            // readAllCard returns "1" or "2" as error codes and otherwise the card dump, which is
            // stored for the server read.
            String entActionStr = mCardManager.readAllCard();
            if (entActionStr.equals("1") || entActionStr.equals("2")) {// 连接错误或读卡失败
                msg.what = MESSAGE_ERROR;
                msg.arg1 = Integer.parseInt(entActionStr);
            } else {// 保存卡数据
                msg.what = MESSAGE_READ;
                cardInfo = entActionStr;
            }
            handler.sendMessage(msg);
        }

        /**
         * The steps run in order: check the current key, write the server's data, then change the
         * key only if NewPw differs from VerifyPw. Offset is hex text converted by
         * CodeFormat.hexStr2Int, and the length is decimal. Only characters 64 to 511 of the
         * server's CardInfo, a 448-character slice, are written.
         */
        private void writeCard() {
            mReWrite = false;
            msg = new android.os.Message();
            int entActionStr = mCardManager.checkPW(mCardInfo.VerifyPw);
            if (entActionStr == 0) {// 先校验PW 再写入数据 再更新PW
                entActionStr = mCardManager.writeCard(
                        CodeFormat.hexStr2Int(mCardInfo.Offset),
                        Integer.parseInt(mCardInfo.WrLength),
                        mCardInfo.CardInfo.substring(64,512));
                if (entActionStr == 0) {
                    if (mCardInfo.VerifyPw.equalsIgnoreCase(mCardInfo.NewPw)) {
                        msg.what = MESSAGE_WRITE;// 写卡成功
                    } else {// 需要更新校验字
                        entActionStr = mCardManager.changePW(mCardInfo.NewPw);
                        // When the key change fails, the same slice of the previously read dump is
                        // written back at the same offset, and error 4 is reported whatever that
                        // write returns.
                        if (entActionStr != 0) {
                            // 需要同步写入卡的原始数据
                            entActionStr = mCardManager.writeCard(
                                    CodeFormat
                                            .hexStr2Int(mCardInfo.Offset),
                                    Integer.parseInt(mCardInfo.WrLength),
                                    cardInfo.substring(64,512));
                            msg.what = MESSAGE_ERROR;
                            msg.arg1 = 4;
                            msg.arg2 = 1;
                        } else {
                            msg.what = MESSAGE_WRITE;// 写卡成功
                        }
                    }
                } else {
                    // The nonzero return code becomes arg1, which selects the message handler
                    // shows.
                    msg.what = MESSAGE_ERROR;
                    msg.arg1 = entActionStr;
                    msg.arg2 = 1;
                }
            } else {// 核对卡片PWD错误
                msg.what = MESSAGE_ERROR;
                msg.arg1 = entActionStr;
                msg.arg2 = 1;
            }
            handler.sendMessage(msg);
        }
    }
}
