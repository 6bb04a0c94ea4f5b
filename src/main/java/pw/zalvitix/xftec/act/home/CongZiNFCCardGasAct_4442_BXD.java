/*
 * Recharges gas onto a contact card over NFC: it reads the card, has the server check it, takes a
 * gas amount and a payment, then writes server-supplied data back to the card. A tag delivered by
 * foreground dispatch in onNewIntent sets up the reader objects. Button clicks hand READ or WRITE
 * jobs to a thread pool, and the sendCommand worker posts its outcome to the main-thread handler.
 * Recharge then runs addAmount, waits for payment, polls getTradeState, fetches write data in
 * getWriteCardData and writes. updateTradeState reports the result, and after a success the card
 * is read again to compare its gas value before and after. The fields cardInfo, mCardReadInfo,
 * mCardInfo, mTradeNo and the boolean flags carry state between these asynchronous steps.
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
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.base.BaseAct;
import pw.zalvitix.xftec.base.Config;
import pw.zalvitix.xftec.base.TopView;
import pw.zalvitix.xftec.bean.CardInfo;
import pw.zalvitix.xftec.bean.CardReadInfo;
import pw.zalvitix.xftec.bean.CardWriteInfo;
import pw.zalvitix.xftec.bean.CurPriceInfo;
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
 * 充值页面
 */
@SuppressLint("HandlerLeak")
public class CongZiNFCCardGasAct_4442_BXD extends BaseAct {

    /**
     * READ and WRITE are job types put into the map passed to sendCommand. The MESSAGE_ constants
     * are Handler message codes; READ and MESSAGE_READ share the value 0 but travel on separate
     * paths.
     */
    public static final int READ = 0; //检测到NFC标签后读卡
    public static final int WRITE = 1; //读卡后写卡
    public static final int MESSAGE_READ = 0;
    public static final int MESSAGE_WRITE = 1;
    public static final int MESSAGE_ERROR = 2;
    /**
     * Passed to enableForegroundDispatch in onResume. If the static initializer failed they stay
     * null.
     */
    public static String[][] TECHLISTS;
    public static IntentFilter[] FILTERS;

    private NfcAdapter nfcAdapter;
    private PendingIntent pendingIntent;
    /**
     * Replaced on each discovered tag and set to null when the reader reset fails. clickView
     * treats null as "tap the card again".
     */
    private IsoDep isodep;
    private NfcReader reader;
    /**
     * card and mCardManager are created once, on the first tag that resets successfully. Later
     * tags only swap the IsoDep inside reader.
     */
    private LogicCard card;
    private NFCCardManager mCardManager;

    static {
        try {
            // Each inner array lists techs that must all be present and the outer array is OR-ed,
            // so a tag exposing either IsoDep or NfcA is dispatched here.
            TECHLISTS = new String[][]{{IsoDep.class.getName()}, {NfcA.class.getName()}};
            // The IntentFilter constructor that takes a MIME type declares a checked exception,
            // which is why this sits in a try block.
            FILTERS = new IntentFilter[]{new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED, "*/*")};
        } catch (Exception e) {

        }
    }

    /**
     * The GasFeeInfo goes under the key "obj_one", which processLogic reads back. Without it the
     * screen shows only an error dialog.
     */
    public static void show(Context activity, GasFeeInfo gasInfo) {
        Intent _intent = new Intent(activity, CongZiNFCCardGasAct_4442_BXD.class);
        _intent.putExtra("obj_one", gasInfo);
        activity.startActivity(_intent);
    }

    @Bind(R.id.cz_cg_tv_no_value)
    TextView tv_no_value;
    @Bind(R.id.cz_cg_tv_name_value)
    TextView tv_name_value;
    @Bind(R.id.cz_cg_tv_card_gas_value)
    TextView tv_card_gas_value;
    @Bind(R.id.cz_cg_tv_price_value)
    TextView tv_price_value;
    @Bind(R.id.cz_cg_tv_ladder_total_amount_value)
    TextView tv_ladder_total_amount_value;
    @Bind(R.id.cz_cg_tv_ladder_amount_text)
    TextView tv_ladder_amount_text;
    @Bind(R.id.cz_cg_tv_ladder_amount_value)
    TextView tv_ladder_amount_value;
    @Bind(R.id.cz_cg_et_amount)
    EditText et_amount;
    @Bind(R.id.cz_cg_tv_money_value)
    TextView tv_money_value;
    @Bind(R.id.cz_cg_ll_pay_type_content)
    LinearLayout ll_pay_type_content;
    @Bind(R.id.cz_cg_ll_add_bank)
    LinearLayout ll_add_bank;
    @Bind(R.id.cz_cg_rl_add_bank_panel)
    RelativeLayout rl_bank_panel;
    @Bind(R.id.lv_not_write)
    ListView mLvNotWrite;
    @Bind(R.id.sl_nomal)
    ScrollView mSlNomal;
    @Bind(R.id.ll_shop_info)
    LinearLayout ll_shop;
    @Bind(R.id.rl_real_pay_money)
    RelativeLayout rl_real_pay;

    /**
     * Every request reads supplierId and accountNo from here, and isBankSecurity reads
     * supplier.systemType from it.
     */
    private GasFeeInfo mGasFeeInfo; //上个页面传过来的所有数据
    private CurPriceInfo mCurPriceInfo; //当前价格信息
    /**
     * mCardReadInfo is the server's view of the last read card; its CardVal is used in the
     * recharge check and in the written total. mCardInfo holds the write payload used by
     * writeCard.
     */
    private CardReadInfo mCardReadInfo;
    private CardInfo mCardInfo;
    private FinishActReceiver mFinishActReceiver;// 广播接收者

    public String mPayType = "wxpay"; // 默认为微信支付
    public ArrayList<PayType> mTypes = new ArrayList<>();
    /**
     * Set to 1 when a payment is started. onResume resets it to 0 once it sees the payment flag in
     * Config.
     */
    private int mState = 0;//状态标识，具体含义为：0--初始状态；1--微信支付点击
    /**
     * Counts getTradeState retries. It is only ever increased, so six retries are the limit for
     * the activity's whole lifetime.
     */
    private int getTradeCount = 0;
    /**
     * Raw card content from the last NFC read. The worker thread writes it, and the main-thread
     * requests send it to the server.
     */
    private String cardInfo;
    private String mTradeNo;
    /**
     * Becomes true only after the server confirms the card belongs to this account. The recharge
     * button requires it.
     */
    private boolean mReadState = false;//是否已经读过卡，默认为false
    /**
     * mReWrite is set to true by the handler after a write-phase error, so the next recharge
     * writes again instead of creating a new order. mErrCount is the number of card faults still
     * allowed before the order is marked failed.
     */
    private boolean mReWrite = false;
    private int mErrCount = 1;
    /**
     * When true, the next server read response is treated as a check that a write took effect, not
     * as a normal read.
     */
    private boolean resultCheck = false;

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.cong_zi_card_gas_act);
        ButterKnife.bind(this);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    /**
     * initService runs before the intent extra is read so that a tag carried by the launching
     * intent is captured. If the extra is missing the method returns after the dialog, and
     * loadDatas, the receiver and the watcher are never set up.
     */
    @Override
    protected void processLogic() {
        setTopTitle("卡片充值");
        initService();
        // 接收上个页面传过来的数据
        mGasFeeInfo = (GasFeeInfo) getIntent().getSerializableExtra("obj_one");

        if (mGasFeeInfo == null) {
            new CZCountDialog(CongZiNFCCardGasAct_4442_BXD.this).builder().setMsg("此页面无法与卡片通讯！").setPositiveButton("我知道了", null).show();
            return;
        }
        mSlNomal.setVisibility(View.VISIBLE);
        mLvNotWrite.setVisibility(View.GONE);

        // The bank variant hides the shop and real-pay rows; the price lookup is skipped for it in
        // loadDatas.
        if (isBankSecurity()) {
            ll_shop.setVisibility(View.GONE);
            rl_real_pay.setVisibility(View.GONE);
        }

        loadDatas();

        // Listens for the "XF_FINISH_ACTIVITY_WX_CONG_ZI" broadcast; onDestroy unregisters it.
        mFinishActReceiver = new FinishActReceiver(this);
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("XF_FINISH_ACTIVITY_WX_CONG_ZI");
        registerReceiver(mFinishActReceiver, mFilter);

        et_amount.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The displayed price stays at the layout default until getPriceInfo has filled
                // mCurPriceInfo, and it is never shown in the bank variant.
                if (isBankSecurity() || mCurPriceInfo == null) {
                    return;
                }
                if (et_amount.getText().toString().equals("")) {
                    tv_money_value.setText("0.00元");
                } else {
                    // Example: entering 10 with CurPrice "2.5" gives Arith.mul(10, 2.5) = 25,
                    // shown as "25.00元".
                    int gas_amount = Integer.parseInt(et_amount.getText().toString()); //气数量
                    tv_money_value.setText(new DecimalFormat("0.00").format(Arith.mul(gas_amount, Double.parseDouble(mCurPriceInfo.CurPrice))) + "元");

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isBankSecurity() || mCurPriceInfo == null) {
                    return;
                }

                // The limit is truncated to an int. With AlowAmount "12.8" the cap is 12, so 13 is
                // rejected while 12 is allowed.
                int MaxAmount = (int) Double.parseDouble(mCurPriceInfo.AlowAmount);
                if (!et_amount.getText().toString().equals("")) {
                    // Both branches apply the same cap; HasLadderPrice "0" only changes the
                    // wording of the toast.
                    if (mCurPriceInfo.HasLadderPrice.equals("0")) {
                        int input = Integer.parseInt(et_amount.getText().toString());
                        if (input > MaxAmount) {
                            toast("当前最多可购" + new DecimalFormat("0.00").format(Double.parseDouble(mCurPriceInfo.AlowAmount)) + "方");
                            tv_money_value.setText("0.00元");
                            // Clearing the text fires the watcher again with empty text, which
                            // both callbacks handle without parsing.
                            et_amount.setText("");
                        }
                    } else {
                        int input = Integer.parseInt(et_amount.getText().toString());

                        if (input > MaxAmount) {
                            toast("当前阶梯最多可购" + new DecimalFormat("0.00").format(Double.parseDouble(mCurPriceInfo.AlowAmount)) + "方");
                            tv_money_value.setText("0.00元");
                            et_amount.setText("");
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the top-left back area is handled here; the keyboard is hidden before the activity
        // finishes without animation.
        if (view.getId() == R.id.top_rl_left) {
            hideSoftInput(et_amount);
            finishWithOutAnim();
        }
    }

    /**
     * cz_cg_tv_dk starts a card read and cz_cg_tv_cz starts a recharge. Both check for an NFC
     * adapter, that it is enabled, and that a tag is present before touching the card.
     */
    @OnClick({R.id.cz_cg_tv_dk, R.id.cz_cg_tv_cz, R.id.cz_cg_ll_add_bank})
    public void clickView(View v) {
        switch (v.getId()) {
            case R.id.cz_cg_tv_dk:
                if (nfcAdapter == null) {
                    new CZCountDialog(this).builder().setMsg("设备不支持NFC功能！").setPositiveButton("我知道了", null).show();
                    return;
                }
                if (!nfcAdapter.isEnabled()) {
                    new CZCountDialog(this).builder().setMsg("请开启NFC功能！").setPositiveButton("我知道了", null).show();
                    return;
                }
                if (isodep == null) {
                    toast("请重新贴卡");
                    return;
                }
                card(READ);
                break;
            case R.id.cz_cg_tv_cz:
                if (nfcAdapter == null) {
                    new CZCountDialog(this).builder().setMsg("设备不支持NFC功能！").setPositiveButton("我知道了", null).show();
                    return;
                }
                if (!nfcAdapter.isEnabled()) {
                    new CZCountDialog(this).builder().setMsg("请开启NFC功能！").setPositiveButton("我知道了", null).show();
                    return;
                }
                if (isodep == null) {
                    toast("请重新贴卡");
                    return;
                }
                // A successful server-verified read must come first; it also provides the
                // mCardReadInfo used below.
                if (!mReadState) {
                    new CZCountDialog(this).builder().setMsg("请先进行读卡操作！").setPositiveButton("我知道了", null).show();
                    return;
                }
                // Unless the account allows continued writing (continueWriteFlag 1), the card must
                // hold zero gas, compared as the string "0".
                if (mGasFeeInfo.continueWriteFlag != 1 && !mCardReadInfo.CardVal.equals("0")) {
                    new CZCountDialog(this).builder().setMsg("卡上有气量,请先插表再充值！").setPositiveButton("我知道了", null).show();
                    return;
                }
                String amountText = et_amount.getText().toString().trim();
                // input becomes 1 only for a non-empty amount that parses above zero. For example
                // "0" and "" both give 0, and the recharge stops.
                int input = !amountText.isEmpty() && Double.parseDouble(amountText) > 0 ? 1 : 0;
                if (input == 0) {
                    new CZCountDialog(this).builder().setMsg("请输入充值气量！").setPositiveButton("我知道了", null).show();
                    return;
                }
                // The bank variant has no mCurPriceInfo because getPriceInfo is never called for
                // it, so the cap check is skipped.
                if (!isBankSecurity()) {
                    if (Integer.parseInt(et_amount.getText().toString()) > (int) Double.parseDouble(mCurPriceInfo.AlowAmount)) {
                        new CZCountDialog(this).builder().setMsg("超过最大可购量！").setPositiveButton("我知道了", null).show();
                        return;
                    }
                }
                if (mReWrite) {

                }
                if (mPayType.equals("wxpay")) {
                    // With the wxpay type, the bank variant goes to its own order request and
                    // skips the payment dialog.
                    if (mGasFeeInfo.supplier.systemType == 2) {
                        addAmountOfBand_Security();
                        return;
                    }

                    // The dialog asks the user to return to the merchant app after paying. Only
                    // pressing its button starts the write retry or the new order.
                    new CZCountDialog(this).builder().setMsg("微信支付成功后，请点击'返回商家'以便写卡").setPositiveButton("我知道了", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // After a failed write, pressing recharge again retries the write with
                            // the existing mCardInfo and order while mErrCount is not negative;
                            // otherwise a new order is created.
                            if (mReWrite) { // 重新写卡
                                if (mErrCount >= 0) {
                                    card(WRITE);
                                }
                            } else { //新生成一个订单
                                addAmount();
                            }
                        }
                    }).show();
                } else {
                    if (mReWrite) { // 重新写卡
                        if (mErrCount >= 0) {
                            card(WRITE);
                        }
                    } else { //新生成一个订单
                        addAmount();
                    }
                }
                break;
            case R.id.cz_cg_ll_add_bank:
                // 进入添加银行卡界面，做银行卡充值
                BankAddAct.show(this);
                break;
            default:
                break;
        }
    }

    // 加载数据
    private void loadDatas() {
        // Fills the account number and name from the passed data without a request.
        getUserInfo(); //刷新用户信息
        if (!isBankSecurity()) {
            getPriceInfo(); //获取当前气价
        }
        // 微信和支付宝是否都支持
        if (mGasFeeInfo.supplier.wxpayUseState.equalsIgnoreCase("1") && mGasFeeInfo.supplier.alipayUseState.equalsIgnoreCase("1")) {
            mTypes.add(new PayType(R.drawable.icon_cz_wx, "wxpay", "微信支付", true));
            mTypes.add(new PayType(R.drawable.icon_cz_zfb, "alipay", "支付宝支付", false));
        } else if (mGasFeeInfo.supplier.wxpayUseState.equalsIgnoreCase("1") && mGasFeeInfo.supplier.alipayUseState.equalsIgnoreCase("2")) {
            mTypes.add(new PayType(R.drawable.icon_cz_wx, "wxpay", "微信支付", true));
        } else if (mGasFeeInfo.supplier.wxpayUseState.equalsIgnoreCase("2") && mGasFeeInfo.supplier.alipayUseState.equalsIgnoreCase("1")) {
            mPayType = "alipay";
            mTypes.add(new PayType(R.drawable.icon_cz_zfb, "alipay", "支付宝支付", true));
        } else if (mGasFeeInfo.supplier.wxpayUseState.equalsIgnoreCase("2") && mGasFeeInfo.supplier.alipayUseState.equalsIgnoreCase("2")) {
        }

        addPayTypes();
    }

    private void initService() {
        // getDefaultAdapter returns null on devices without NFC, which the click handlers and the
        // lifecycle methods check for.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // SINGLE_TOP routes later tag discoveries to this instance through onNewIntent instead of
        // starting a new copy.
        pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass())
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        // Handles a tag that may already be in the launching intent.
        onNewIntent(getIntent());
    }

    /**
     * Rebuilds the whole payment list from mTypes each time, adding a divider line after each row.
     */
    public void addPayTypes() {
        ll_pay_type_content.removeAllViews();
        for (PayType type : mTypes) {
            View v = View.inflate(this, R.layout.cong_zi_type_item, null);

            ImageView iv_icon = (ImageView) v.findViewById(R.id.cz_type_item_iv_icon);
            TextView tv_name = (TextView) v.findViewById(R.id.cz_type_item_tv_name);
            ImageView iv_gou = (ImageView) v.findViewById(R.id.cz_type_item_iv_gou);
            iv_icon.setImageResource(type.resId);
            tv_name.setText(type.name);
            iv_gou.setImageResource(type.checked ? R.drawable.icon_cz_gou_2 : R.drawable.icon_cz_gou_1);
            // The tag is the display name, and the click handler matches on it. Selecting a row
            // marks only the matching entry and copies its type code into mPayType.
            v.setTag(type.name);
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String name = (String) v.getTag();
                    for (PayType t : mTypes) {
                        if (name.equals(t.name)) {
                            t.checked = true;
                            mPayType = t.type;
                        } else {
                            t.checked = false;
                        }
                    }
                    addPayTypes(); // 刷新选择
                }
            });
            ll_pay_type_content.addView(v);
            ll_pay_type_content.addView(getLineView());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Foreground dispatch can only be enabled while resumed, so NFC intents reach this screen
        // while it is visible.
        if (nfcAdapter != null) {
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, FILTERS, TECHLISTS);
        }

        // On return from a wxpay payment, a payment flag of 1 in Config (set elsewhere) starts
        // polling the trade state. Both flags are reset first so the check runs once per payment.
        if (mState == 1 && Config.isWXPay == 1) {
            mState = 0;
            Config.isWXPay = 0;
            toast("支付成功,等待写卡...");
            getTradeState();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Intents without a tag extra, such as the launching intent, leave the current reader
        // state unchanged.
        Parcelable p = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (p != null) {
            isodep = IsoDep.get((Tag) p);
            if (isodep != null) {
                if (reader == null) {
                    reader = new NfcReader(isodep);
                } else {
                    reader.setIsoDep(isodep);
                }
                // The card must reset before use. On failure isodep is cleared, so the buttons ask
                // the user to tap the card again.
                try {
                    reader.reset(); //复位nfc卡
                } catch (ReaderException e) {
                    e.printStackTrace();
                    isodep = null;
                    return;
                }
                if (card == null) {
                    card = new LogicCard(reader);
                    mCardManager = NFCCardManager.getInstance(card);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Required by the foreground dispatch API, which must be disabled before the activity
        // leaves the foreground.
        if (nfcAdapter != null)
            nfcAdapter.disableForegroundDispatch(this);
    }

    @Override
    protected void onDestroy() {
        hideSoftInput(et_amount);
        // mFinishActReceiver stays null when processLogic returned early, which this check covers.
        if (mFinishActReceiver != null) {
            unregisterReceiver(mFinishActReceiver);
        }
        super.onDestroy();
    }

    /**
     * Wraps the job type in a map and runs it off the main thread, because card I/O blocks.
     */
    private void card(int type) { // type: 0-读，1-写
        Map<String, Object> card = new HashMap<>();
        card.put("TYPE", type);
        operateCard(card);
    }

    private void operateCard(Map<String, Object> param) {
        ThreadPoolUtils.execute(new sendCommand(param));
    }

    /**
     * Runs on a pool thread and must not touch views; it sends its result to the main-thread
     * handler as a Message.
     */
    private class sendCommand implements Runnable {
        private Map<String, Object> param = null;
        private Message msg = null;

        public sendCommand(Map<String, Object> param) {
            this.param = param;
        }

        @Override
        public void run() {
            // The map value is an Integer, unboxed here; any type other than READ or WRITE does
            // nothing.
            int type = (int) param.get("TYPE");
            if (type == READ) {
                //读卡
                readCard();
            } else if (type == WRITE) {
                //写卡
                writeCard();
            }
        }

        private void readCard() {
            msg = new Message();
            // readAllCard returns "1" or "2" as an error code, which becomes arg1; anything else
            // is stored in cardInfo as the card content.
            String temp = mCardManager.readAllCard();
            // 返回"1"或"2"表示读卡出错，否则为卡片内容
            if (temp.equals("1") || temp.equals("2")) {
                msg.what = MESSAGE_ERROR;
                msg.arg1 = Integer.parseInt(temp);
            } else {
                msg.what = MESSAGE_READ;
                cardInfo = temp;
            }
            handler.sendMessage(msg);
        }

        private void writeCard() {
            //校对卡片密钥后写卡
            mReWrite = false;
            msg = new Message();
            int code = mCardManager.checkPW(mCardInfo.VerifyPw);
            if (code == 0) {
                // Offset is a hex string converted to int. The data is characters 64 up to 512 of
                // the server's card image, 448 characters in all.
                code = mCardManager.writeCard(CodeFormat.hexStr2Int(mCardInfo.Offset),
                        Integer.parseInt(mCardInfo.WrLength),
                        mCardInfo.CardInfo.substring(64, 512));
                if (code == 0) { //写卡成功
                    if (!mCardInfo.VerifyPw.equalsIgnoreCase(mCardInfo.NewPw)) { //新旧密钥不同时才需要改密钥
                        // 更新密钥
                        code = mCardManager.changePW(mCardInfo.NewPw);
                        if (code == 0) { //更新密钥成功
                            msg.what = MESSAGE_WRITE;
                        } else { //更新密钥失败，就再写一次原来读到的卡
                            // When the key change fails, the content from the last read is written
                            // back and error 4 is reported. The result of this rewrite is not
                            // checked.
                            code = mCardManager.writeCard(CodeFormat.hexStr2Int(mCardInfo.Offset),
                                    Integer.parseInt(mCardInfo.WrLength),
                                    cardInfo.substring(64, 512));
                            msg.what = MESSAGE_ERROR;
                            msg.arg1 = 4; // 密钥更新失败
                            msg.arg2 = 1;
                        }
                    } else {
                        msg.what = MESSAGE_WRITE;
                    }
                } else {
                    msg.what = MESSAGE_ERROR;
                    msg.arg1 = code;
                    msg.arg2 = 1;
                }
            } else {
                msg.what = MESSAGE_ERROR;
                msg.arg1 = code;
                msg.arg2 = 1;
            }
            handler.sendMessage(msg);
        }


    }

    /**
     * Runs on the main thread and turns worker results into UI updates and server calls.
     */
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            String info = "";
            switch (msg.what) { // 主线程检测状态
                case MESSAGE_READ: //读到一次卡
                    // mReadState stays false until getCardDetail verifies the newly read content.
                    mReadState = false;
                    // 开始检测卡
                    getCardDetail();
                    break;
                case MESSAGE_WRITE: //写卡成功
                    // Zero leaves no retries, so a later fault on the same screen would go
                    // straight to reporting failure. The success report then triggers the check
                    // read.
                    mErrCount = 0;
                    updateTradeState("1", "写卡成功！");

                    break;
                case MESSAGE_ERROR:
                    // Trace from mErrCount = 1: the first write fault (code 3, for example) shows
                    // the "click recharge again" message and drops the count to 0, which still
                    // allows a retry. A second fault shows the "go to the service hall" message,
                    // drops the count to -1, and marks the order failed through
                    // updateTradeState("2").
                    if (msg.arg2 == 1) {//写卡阶段的异常
                        mReWrite = true;
                        switch (msg.arg1) {
                            case 3: // 写卡失败
                                if (mErrCount == 1) {
                                    info = "写卡失败,请再次点击充值";
                                } else {
                                    info = "写卡失败,请到营业厅处理";
                                }
                                break;
                            case 2: // 核对密钥失败
                                if (mErrCount == 1) {
                                    info = "核对卡片密钥错误,请再次点击充值";
                                } else {
                                    info = "核对卡片密钥错误,请到营业厅处理";
                                }
                                break;
                            case 4: // 密钥更新失败
                                if (mErrCount == 1) {
                                    info = "卡片密钥更新失败,请再次点击充值";
                                } else {
                                    info = "卡片密钥更新失败,请到营业厅处理";
                                }
                                break;
                            case 1: // 连接错误
                                info = "连接错误";
                                break;
                        }
                        // Code 1 means a connection error, not a card fault, so it does not use up
                        // the retry.
                        if (msg.arg1 != 1) { //连接错误为异常错误，不是卡片故障
                            mErrCount = mErrCount - 1;
                        }
                        if (mErrCount >= 0) {
                            toast(info);
                        } else {
                            updateTradeState("2", info);
                        }
                        // The price is fetched again so the cap and cost use the latest values
                        // before the next attempt.
                        if (!isBankSecurity())
                            //写卡异常后，重新获取最新气价
                            getPriceInfo();
                    } else { //读卡阶段的异常
                        // A read error shows a toast and changes no state; mReadState keeps its
                        // value from earlier.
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

    private void addAmount() {
        // The charge is gas amount times current price. For example "10" at "2.5" sends amount
        // "25.0" as String.valueOf of a double. All three payment types post to the same order
        // endpoint, but each reads its response differently.
        String gasamount = et_amount.getText().toString();
        double price = Double.parseDouble(mCurPriceInfo.CurPrice);
        double amount = Arith.mul(Double.parseDouble(gasamount), price); // 付款金额 = 气量 * 气价
        HashMap<String, String> params = new HashMap<>();
        params.put("supplierId", mGasFeeInfo.supplierId);
        params.put("accountNo", mGasFeeInfo.accountNo);
        params.put("payway", mPayType); // 支付类型
        params.put("gasamount", gasamount); //气量
        params.put("price", mCurPriceInfo.CurPrice); //气价
        params.put("amount", String.valueOf(amount)); //支付金额

        if (mPayType.equals("alipay")) {
            OkHttpHelper.getInstance().post("http://app.example:8080/gas-api/api/pay/meter/meterIcRecharge", params, new LoadingCallback<StringResult>(this, null) {
                @Override
                public void success(StringResult result) {
                    String body = result.body;
                    if (!TextUtils.isEmpty(body)) {
                        // The response body is an &-separated string. The third field's value,
                        // with quotes removed, becomes the trade number; for example c="X" in that
                        // position gives X.
                        String[] info = body.split("&");
                        // 其中第三个参数对应了支付宝后台商户订单号
                        mTradeNo = info[2].split("=")[1].replace("\"", "");
                        // The payment result comes back as a message to mAlipayHandler.
                        new Alipay(CongZiNFCCardGasAct_4442_BXD.this, body, mAlipayHandler).pay();
                    }
                }
            });
        } else if (mPayType.equals("wxpay")) {

            OkHttpHelper.getInstance().post("http://app.example:8080/gas-api/api/pay/meter/meterIcRecharge", params, new LoadingCallback<WXResult>(this, null) {
                @Override
                public void success(WXResult result) {

                    if (result == null || result.body == null || result.body.appPayReqData == null) {
                        return;
                    }
                    // Marks a payment in progress so that onResume, after the user returns, checks
                    // the payment flag.
                    mState = 1;

                    mTradeNo = result.body.tradeNo;
                    doWXPay(result.body.appPayReqData);
                }
            });
        } else if (mPayType.equals("yue")) { // 余额支付
            OkHttpHelper.getInstance().post("http://app.example:8080/gas-api/api/pay/meter/meterIcRecharge", params, new LoadingCallback<StringResult>(this, null) {
                @Override
                public void success(StringResult result) {
                    if (result == null || result.body == null)
                        return;
                    toast("扣费成功,等待写卡...");
                    hideSoftInput(et_amount);
                    // 返回订单信息
                    Gson gson = new Gson();
                    TradeInfo tradeInfo = gson.fromJson(result.body, TradeInfo.class);
                    mTradeNo = tradeInfo.tradeNo;
                    // The balance is charged on the server, so polling starts right away without a
                    // payment step.
                    getTradeState();
                }
            });
        }
    }

    private void addAmountOfBand_Security() {
        // checkEditText stops here when the amount field fails its check, using the given prompt.
        if (!checkEditText(et_amount, "请输入充值气量")) {
            return;
        }
        mState = 1;
        HashMap<String, String> params = new HashMap<>();
        params.put("supplierId", mGasFeeInfo.supplierId);
        params.put("accountNo", mGasFeeInfo.accountNo);
        params.put("tradeGasAmount", et_amount.getText().toString()); //气量
        // The bank variant sends only the gas amount with tradeAmount "0". The raw response body
        // goes to CongZiBTCardGasInfoAct_4442_XF, even if tradeNo could not be parsed.
        params.put("tradeAmount", "0"); //支付金额

        OkHttpHelper.getInstance().post("http://app.example:8080/gas-api/api/pay/enesys/meter/meterIcRecharge", params, new LoadingCallback<StringResult>(this, null) {
            @Override
            public void success(StringResult result) {
                if (result == null || result.body == null)
                    return;
                // 返回订单信息
                try {
                    JSONObject object = new JSONObject(result.body);
                    mTradeNo = object.optString("tradeNo");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                CongZiBTCardGasInfoAct_4442_XF.show(CongZiNFCCardGasAct_4442_BXD.this, result.body);
            }
        });
    }

    /**
     * 微信支付
     *
     * @param w 微信支付参数
     */
    public void doWXPay(WXResult.WXInfo.WXBean w) {
        // The API object is created and registered with the appid from the order response before
        // the request is sent.
        IWXAPI api = WXAPIFactory.createWXAPI(this, w.appid, false);
        api.registerApp(w.appid);

        // Sends the request only when getWXAppSupportAPI reports at least this value; otherwise it
        // shows the message that the app is missing or too old.
        if (api.getWXAppSupportAPI() >= 570425345) {
            try {
                PayReq req = new PayReq();
                req.appId = w.appid;//你的微信appid
                req.partnerId = w.partnerid;//商户号
                req.prepayId = w.prepayid;//预支付交易会话ID
                req.nonceStr = w.noncestr;//随机字符串
                req.timeStamp = w.timestamp;//时间戳
                req.sign = w.sign;//签名
                // The package value is the fixed string "Sign=WXPay"; the other fields come from
                // the server's order response.
                req.packageValue = "Sign=WXPay";
                req.extData = "app data"; // optional
                api.sendReq(req);
            } catch (Exception e) {
                Log.e("PAY_GET", "异常：" + e.getMessage());
                Toast.makeText(this, "异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            toast("未安装微信或微信版本过低！");
        }
    }


    public Handler mAlipayHandler = new Handler() {
        // Only message 1 is handled. Status "9000" starts polling, "8000" only shows that the
        // result is being confirmed, and any other status is reported as a failure.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        toast("支付成功,等待写卡...");
                        hideSoftInput(et_amount);
                        getTradeState();
                    } else {
                        if (TextUtils.equals(resultStatus, "8000")) {
                            toast("支付结果确认中");
                            hideSoftInput(et_amount);
                        } else {
                            toast("支付失败");
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void getTradeState() {
        // Polls the order by mTradeNo. A state of 1 moves on to fetching write data; any other
        // state retries after 1000 ms until getTradeCount reaches 6. A response code other than
        // "00000" stops polling without a message.
        HashMap<String, String> params = new HashMap<>();
        params.put("tradeNo", mTradeNo);

        OkHttpHelper.getInstance().post("http://app.example:8080/gas-api/api/pay/trade", params, new LoadingCallback<StringResult>(this, true, null) {

            @Override
            public void success(StringResult result) {
                if (result.code.equals("00000")) {
                    Gson gson = new Gson();
                    Trade trade = gson.fromJson(result.body, Trade.class);
                    if (trade.state == 1) { //支付为成功状态
                        // 获取写卡数据
                        getWriteCardData();
                    } else {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (getTradeCount < 6) {
                                    getTradeCount = getTradeCount + 1;
                                    getTradeState();
                                }
                            }
                        }, 1000);
                    }
                }
            }
        });
    }


    // 获取写卡数据
    private void getWriteCardData() {
        String url;
        HashMap<String, String> params = new HashMap<>();
        // The bank variant sends the card number and a fixed charge mode. The normal path sends
        // the account number instead.
        if (isBankSecurity()) { // 银行卡充值
            params.put("cardNo", mCardReadInfo.CardNo);
            params.put("rechargeCount", "0");
            params.put("contentJSON", "");
            params.put("chargeMode", "2");
            url = "http://app.example:8080/gas-api/ic/vcc/write";
        } else {
            params.put("accountNo", mGasFeeInfo.accountNo);
            url = "http://app.example:8080/gas-api/ic/write";
        }
        params.put("supplierId", mGasFeeInfo.supplierId);
        // val is the card's new total, the entered amount plus the gas already on the card. For
        // example 10 + 3.5 gives "13.5".
        params.put("val", String.valueOf(Arith.add(Double.parseDouble(et_amount.getText().toString()), Double.parseDouble(mCardReadInfo.CardVal))));
        params.put("cardInfo", cardInfo); //卡片内容

        OkHttpHelper.getInstance().post(url, params, new LoadingCallback<StringResult>(this, true, null) {

            @Override
            public void success(StringResult result) {
                if (result.code.equals("00000") && !result.body.isEmpty()) {
                    Gson gson = new Gson();
                    CardWriteInfo info = gson.fromJson(result.body, CardWriteInfo.class);
                    // Only a RetCode of "0" stores the write payload and starts the card write;
                    // otherwise nothing happens and no message is shown.
                    if (info.RetCode.equals("0")) { //制卡接口获取卡密钥信息成功
                        mCardInfo = info.RetVal;
                        card(WRITE);
                    }
                }
            }
        });

    }

    // 获取用户信息
    private void getUserInfo() {
        // Fills two text fields straight from the passed data.
        tv_no_value.setText(mGasFeeInfo.accountNo);
        tv_name_value.setText(mGasFeeInfo.userName);
    }

    // 获取当前气价
    private void getPriceInfo() {
        // Fills mCurPriceInfo, which the amount watcher, the cap check and addAmount depend on. It
        // is only requested outside the bank variant.
        HashMap<String, String> params = new HashMap<>();
        params.put("supplierId", mGasFeeInfo.supplierId);
        params.put("accountNo", mGasFeeInfo.accountNo);

        OkHttpHelper.getInstance().post("http://app.example:8080/gas-api/api/customer/gasfee/meter/curprice/query", params, new LoadingCallback<StringResult>(this, true, null) {
            @Override
            public void success(StringResult result) {
                if (result.code.equals("00000")) {
                    Gson gson = new Gson();
                    mCurPriceInfo = gson.fromJson(result.body, CurPriceInfo.class);
                    tv_price_value.setText(new DecimalFormat("0.00").format(Double.parseDouble(mCurPriceInfo.CurPrice)) + "元/方");
                    tv_ladder_total_amount_value.setText(new DecimalFormat("0.00").format(Double.parseDouble(mCurPriceInfo.LadderAmount)) + "方");
                    tv_ladder_amount_value.setText(new DecimalFormat("0.00").format(Double.parseDouble(mCurPriceInfo.AlowAmount)) + "方");
                    // Only the label changes for the non-ladder case; the value shown is
                    // AlowAmount either way.
                    if (mCurPriceInfo.HasLadderPrice.equals("0")) {
                        tv_ladder_amount_text.setText("当前最大可购量");
                    }
                }
            }
        });
    }

    // 验证id卡
    private boolean verifyCard(CardReadInfo cardReadInfo, GasFeeInfo gasFeeInfo) {
        // The bank variant compares card numbers after inserting "00" after the first three
        // characters. For example "ABC123" becomes "ABC00123" and must equal gasFeeInfo.cardNo; an
        // empty card number fails. The other variant compares account numbers directly.
        boolean result;
        if (isBankSecurity()) { //银行卡
            //卡号一致性检测
            if (!TextUtils.isEmpty(cardReadInfo.CardNo)) {
                String cardNo = cardReadInfo.CardNo.substring(0, 3) + "00" + cardReadInfo.CardNo.substring(3);
                result = cardNo.equals(gasFeeInfo.cardNo);
            } else {
                result = false;
            }
        } else {
            result = cardReadInfo.AccountNo.equals(gasFeeInfo.accountNo);
        }
        return result;
    }

    // 请求服务器检测此卡
    private void getCardDetail() {
        // Sends the raw card content to the server for decoding. Its result either confirms a
        // normal read or, after a write, checks that the write took effect.
        HashMap<String, String> params = new HashMap<>();
        params.put("supplierId", mGasFeeInfo.supplierId);
        params.put("cardInfo", cardInfo); //卡片内容

        OkHttpHelper.getInstance().post("http://app.example:8080/gas-api/ic/read", params, new LoadingCallback<StringResult>(this, true, null) {
            @Override
            public void success(StringResult result) {
                if (result.code.equals("00000")) {
                    Gson gson = new Gson();
                    // Check mode: sBefore is the value read before the write. An unchanged CardVal
                    // is reported as a duplicate order and a changed one as success; both dialogs
                    // close the screen.
                    if (resultCheck) {
                        resultCheck = false;
                        String sBefore = mCardReadInfo.CardVal;
                        mCardReadInfo = gson.fromJson(result.body, CardReadInfo.class);
                        String sAfter = mCardReadInfo.CardVal;
                        String text;
                        if (sBefore.equals(sAfter)) {
                            text = "重复写卡订单，无法增加";
                        } else {
                            text = "写卡成功！请关闭电源后再上表";
                        }
                        new CZCountDialog(CongZiNFCCardGasAct_4442_BXD.this).builder().setMsg(text).setPositiveButton("我知道了", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        }).show();
                        return;
                    }
                    mCardReadInfo = gson.fromJson(result.body, CardReadInfo.class);
                    if (mCardReadInfo.RetCode.equals("1111")) { //成功
                        // 验证ID卡
                        if (mCardReadInfo.ChargeMode.equals("2") && verifyCard(mCardReadInfo, mGasFeeInfo)) {
                            if (Double.parseDouble(mCardReadInfo.CardVal) == 0) {
                                tv_card_gas_value.setText("0.00方");
                            } else {
                                tv_card_gas_value.setText(new DecimalFormat("0.00").format(Double.parseDouble(mCardReadInfo.CardVal)) + "方");
                            }
                            mReadState = true;
                            toast("读卡成功");
                        } else {
                            mReadState = false;
                            new CZCountDialog(CongZiNFCCardGasAct_4442_BXD.this).builder().setMsg("非此账户的用户卡").setPositiveButton("我知道了", null).show();
                        }
                    } else if (mCardReadInfo.RetCode.equals("2222")) { // 读卡失败
                        new CZCountDialog(CongZiNFCCardGasAct_4442_BXD.this).builder().setMsg("读卡失败！").setPositiveButton("我知道了", null).show();
                    } else if (mCardReadInfo.RetCode.equals("3333")) { //卡号不正确
                        new CZCountDialog(CongZiNFCCardGasAct_4442_BXD.this).builder().setMsg("卡号不正确！").setPositiveButton("我知道了", null).show();
                    } else if (mCardReadInfo.RetCode.equals("4444")) { // 表号不正确
                        new CZCountDialog(CongZiNFCCardGasAct_4442_BXD.this).builder().setMsg("表号不正确！").setPositiveButton("我知道了", null).show();
                    } else if (mCardReadInfo.RetCode.equals("5555")) { // 判卡失败
                        new CZCountDialog(CongZiNFCCardGasAct_4442_BXD.this).builder().setMsg("判卡失败！").setPositiveButton("我知道了", null).show();
                    }
                }
            }
        });
    }

    // 修改订单状态
    private void updateTradeState(final String flag, final String info) {
        // Reports the write result for mTradeNo. "1" means the write succeeded and "2" means it
        // failed. The server must answer "00000" before any follow-up step runs.
        HashMap<String, String> params = new HashMap<>();
        params.put("supplierId", mGasFeeInfo.supplierId);
        params.put("accountNo", mGasFeeInfo.accountNo);
        params.put("tradeType", "1"); //默认为充值
        params.put("tradeNo", mTradeNo);
        params.put("writeFlag", flag); // 成功标志

        OkHttpHelper.getInstance().post("http://app.example:8080/gas-api/api/pay/trade/updateTrade", params, new LoadingCallback<StringResult>(this, true, null) {
            @Override
            public void success(StringResult result) {
                if (result.code.equals("00000")) {
                    mReadState = false;
                    if (flag.equals("1")) { //修改成功标记可以插表写气量
                        // Sets check mode before starting the read, so the response in
                        // getCardDetail is compared against the gas value read before the write.
                        resultCheck = true;
                        card(READ);
                    } else {
                        new CZCountDialog(CongZiNFCCardGasAct_4442_BXD.this).builder().setMsg("写卡失败,请到营业厅处理").setPositiveButton("我知道了", new View.OnClickListener() {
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

    // 是否为银行安全充值
    private boolean isBankSecurity() {
        // Dereferences mGasFeeInfo and its supplier, so it can only be called after the null check
        // in processLogic has passed.
        return mGasFeeInfo.supplier.systemType == 2;
    }
}
