/*
 * Runs a gas-card recharge screen. It reads a card through a Bluetooth reader and has the server
 * decode it, then takes a gas amount and a pay type and starts a payment. It then polls the server
 * until the trade is paid, fetches the bytes to write, writes them to the card and reports the
 * write result. Card I/O runs on a pool thread in sendCommand, which reports back through handler
 * messages, and those messages trigger the next server call. Fields such as mReadState, mReWrite,
 * mErrCount, mTradeNo and isHaveNotWriteData carry state between these asynchronous steps. When
 * the server lists unfinished trades that are not recorded locally as written, the screen switches
 * to a write-only mode that writes their summed gas without a new payment.
 */
package pw.zalvitix.xftec.act.home;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.broadstar.blecardsdk.BleReader;
import com.broadstar.blecardsdk.LogicCard;
import com.broadstar.blecardsdk.ServiceManager;
import com.csii.paysdk.util.AppUtils;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.act.adapter.NotWriteCardsAdapter;
import pw.zalvitix.xftec.base.BaseAct;
import pw.zalvitix.xftec.base.Config;
import pw.zalvitix.xftec.base.TopView;
import pw.zalvitix.xftec.bean.CardInfo;
import pw.zalvitix.xftec.bean.CardReadInfo;
import pw.zalvitix.xftec.bean.CardWriteInfo;
import pw.zalvitix.xftec.bean.CurPriceInfo;
import pw.zalvitix.xftec.bean.GasFeeInfo;
import pw.zalvitix.xftec.bean.NotToWriteCardInfo;
import pw.zalvitix.xftec.bean.NotToWriteCardResult;
import pw.zalvitix.xftec.bean.PayType;
import pw.zalvitix.xftec.bean.StringResult;
import pw.zalvitix.xftec.bean.Trade;
import pw.zalvitix.xftec.bean.TradeInfo;
import pw.zalvitix.xftec.bean.WXResult;
import pw.zalvitix.xftec.ble.manager.BTCardManager;
import pw.zalvitix.xftec.libs.dialog.CZCountDialog;
import pw.zalvitix.xftec.libs.http.LoadingCallback;
import pw.zalvitix.xftec.libs.http.OkHttpHelper;
import pw.zalvitix.xftec.libs.pay.zfb.Alipay;
import pw.zalvitix.xftec.libs.pay.zfb.PayResult;
import pw.zalvitix.xftec.receiver.FinishActReceiver;
import pw.zalvitix.xftec.utils.Arith;
import pw.zalvitix.xftec.utils.CodeFormat;
import pw.zalvitix.xftec.utils.ThreadPoolUtils;

/**
 * <pre>
 *     desc  :  蓝牙卡4442充值
 * </pre>
 */

@SuppressLint("HandlerLeak")
public class CongZiBTCardGasAct_4442_BXD extends BaseAct {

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

    @Bind(R.id.cz_cg_tv_cz)
    TextView tv_cz;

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

    /**
     * Account and supplier data from the launch intent. Its supplier pay-state fields decide which
     * pay types loadDatas offers. Its continueWriteFlag lets a charge go ahead while gas is still
     * on the card.
     */
    private GasFeeInfo mGasFeeInfo;

    /**
     * The payway code sent with the charge request. It starts as wxpay and is replaced by the
     * checked type each time addPayTypes runs or a pay row is tapped.
     */
    public String mPayType = "wxpay";

    public ArrayList<PayType> mTypes = new ArrayList<>();

    /**
     * MESSAGE_READ and READ share 0, and MESSAGE_WRITE and WRITE share 1. The MESSAGE_ values tag
     * handler messages, while READ and WRITE tag the TYPE entry of a card task.
     */
    public static final int MESSAGE_ERROR = 2;
    public static final int MESSAGE_READ = 0;
    public static final int MESSAGE_WRITE = 1;
    public static final int READ = 0;
    public static final int WRITE = 1;
    private static final String TAG = "CongZiBTCardGasAct_4442_BXD";

    private BluetoothDevice mBluetoothDevice;

    /**
     * Owns the Bluetooth link to the reader. onDestroy and the disconnect callback close it.
     */
    private ServiceManager mServiceManager;

    /**
     * Written only on the UI thread by the service callbacks. While it is false, both card buttons
     * show a dialog and do nothing else.
     */
    private boolean mConnect = false;
    /**
     * Set true as soon as the reader returns bytes, before the server has checked them. It is
     * cleared when the server rejects the card or after a trade update succeeds, so each charge
     * after a finished write needs a fresh read.
     */
    private boolean mReadState = false;
    private BTCardManager mCardManager;
    private BleReader reader;
    private LogicCard card;
    /**
     * Raw card contents from the last read. They are sent to the server both for decoding and for
     * building write data. writeCard also writes them back when changing the card password fails.
     */
    private String cardInfo;
    /**
     * Server-decoded card read. Its CardVal is the gas already on the card and is added into the
     * value requested for the next write.
     */
    private CardReadInfo mCardReadInfo;
    /**
     * Write instructions returned by the server: the password to verify, a new password, the
     * offset, the length and the card image. writeCard uses them as they stand.
     */
    private CardInfo mCardInfo;
    /**
     * Stays null until the price query succeeds. The amount watcher treats null as no price and
     * shows 0.00.
     */
    private CurPriceInfo mCurPriceInfo;

    /**
     * Set by any write failure (arg2 == 1). The next tap on charge then retries the write with the
     * same mCardInfo instead of paying again. writeCard clears it first, so only a new failure
     * arms another retry.
     */
    private boolean mReWrite = false;
    /**
     * Write retry budget. It starts at 1, and each write failure except a connection error takes
     * one off. Trace: at the first password-check failure, a toast asks the user to tap again and
     * the count becomes 0. The retry still runs because 0 >= 0. A second failure reports the trade
     * failed with writeFlag 2 and leaves -1, after which retries do nothing. A successful write
     * sets the count to 0.
     */
    private int mErrCount = 1;
    /**
     * Becomes 1 once a WeChat payment has been handed off from this screen. The pay event handler
     * only continues while it is 1 and resets it to 0.
     */
    private int mState = 0;
    /**
     * Trade number of the current payment, or the comma-joined numbers of the unfinished trades.
     * It is sent when polling and updating trades, and it is the key for the local written-card
     * record.
     */
    private String mTradeNo = "";

    private FinishActReceiver mFinishActReceiver;

    private int type = 1;

    private NotWriteCardsAdapter mNotWriteCardsAdapter;
    /**
     * True while the screen is in write-only mode for unfinished trades. In that mode the amount
     * checks are skipped and the write uses notWriteCardAmount.
     */
    private boolean isHaveNotWriteData = false;
    private int notWriteCardAmount = 0;
    /**
     * The gas amount captured when the payment was sent. The later write uses this value even if
     * the field has been edited since.
     */
    private String mPayGasAmount = "";

    public static void show(Context act, GasFeeInfo gasFeeInfo, BluetoothDevice bluetoothDevice) {
        // Passes the fee info under "obj_one" and the device under "obj_two", the keys
        // processLogic reads back.
        Intent intent = new Intent(act, CongZiBTCardGasAct_4442_BXD.class);
        intent.putExtra("obj_one", gasFeeInfo);
        intent.putExtra("obj_two", bluetoothDevice);
        act.startActivity(intent);
    }

    public void onEventMainThread(String event) {
        // EventBus calls this on the main thread. Only the pay-message event matters here. If a
        // WeChat payment is pending (mState == 1), it starts polling the trade state; otherwise it
        // shows a write-error message.
        if (!TextUtils.isEmpty(event)) {
            if (event.equalsIgnoreCase("event_string_pay_msg")) {
                if (mState == 1) {
                    mState = 0;
                    // Config.isWXPay only decides whether the waiting toast appears. The flag is
                    // reset here so the toast shows once.
                    if (Config.isWXPay == 1) {
                        Config.isWXPay = 0;
                        toast("支付成功,等待写卡...");
                    }
                    getTradeState();
                } else {
                    toast("写卡错误，请前往营业厅处理");
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Drops pending handler messages and delayed polling runnables so they cannot touch the
        // views after the screen is gone.
        handler.removeCallbacksAndMessages(null);
        hideSoftInput(et_amount);
        unregisterReceiver(mFinishActReceiver);
        mConnect = false;
        mServiceManager.close();
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.cong_zi_card_gas_act);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void processLogic() {
        setTopTitle("卡片充值");
        // The intent extras are read before initService and loadDatas, both of which depend on
        // them.
        mGasFeeInfo = (GasFeeInfo) getIntent().getSerializableExtra("obj_one");
        mBluetoothDevice = getIntent().getParcelableExtra("obj_two");
        initService();
        loadDatas();
        mFinishActReceiver = new FinishActReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        // FinishActReceiver is given this activity and registered for this one action; onDestroy
        // unregisters it.
        intentFilter.addAction("XF_FINISH_ACTIVITY_WX_CONG_ZI");
        registerReceiver(mFinishActReceiver, intentFilter);

        et_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the price of the typed amount. Example: 12 typed with CurPrice "2.5" shows
                // 30.00元. Empty text, or a price not yet loaded, shows 0.00元.
                if (et_amount.getText().toString().equals("") || mCurPriceInfo == null) {
                    tv_money_value.setText("0.00元");
                } else {
                    int amount = Integer.parseInt(et_amount.getText().toString());
                    tv_money_value.setText(new DecimalFormat("0.00").format(Arith.mul(amount, Double.parseDouble(mCurPriceInfo.CurPrice))) + "元");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mCurPriceInfo == null) {
                    return;
                }
                // The limit is AlowAmount truncated to an int. Example: "20.8" gives a limit of
                // 20, so typing 21 clears the field with a toast. The two branches differ only in
                // their message. Clearing the text calls the watcher again, and that pass returns
                // because the text is empty.
                int alowAmount = (int) Double.parseDouble(mCurPriceInfo.AlowAmount);
                if (!et_amount.getText().toString().equals("")) {
                    if (mCurPriceInfo.HasLadderPrice.equals("0")) {
                        if (Integer.parseInt(et_amount.getText().toString()) > alowAmount) {
                            toast("当前最多可购" + new DecimalFormat("0.00").format(Double.parseDouble(mCurPriceInfo.AlowAmount)) + "方");
                            tv_money_value.setText("0.00元");
                            et_amount.setText("");
                        }
                    } else {
                        if (Integer.parseInt(et_amount.getText().toString()) > alowAmount) {
                            toast("当前阶梯最多可购" + new DecimalFormat("0.00").format(Double.parseDouble(mCurPriceInfo.AlowAmount)) + "方");
                            tv_money_value.setText("0.00元");
                            et_amount.setText("");
                        }
                    }
                }
            }
        });
    }

    /**
     * 动态添加支付方式
     */
    public void addPayTypes() {
        // Rebuilds the pay-type rows from mTypes, adding each row followed by a divider line, and
        // sets mPayType from the checked entry.
        ll_pay_type_content.removeAllViews();
        for (PayType type : mTypes) {
            View item = View.inflate(this, R.layout.cong_zi_type_item, null);

            ImageView iv_icon = (ImageView) item.findViewById(R.id.cz_type_item_iv_icon);
            TextView tv_name = (TextView) item.findViewById(R.id.cz_type_item_tv_name);
            ImageView iv_gou = (ImageView) item.findViewById(R.id.cz_type_item_iv_gou);

            iv_icon.setImageResource(type.resId);
            tv_name.setText(type.name);
            iv_gou.setImageResource(type.checked ? R.drawable.icon_cz_gou_2 : R.drawable.icon_cz_gou_1);

            if (type.checked) {
                mPayType = type.type;
            }

            // Rows are matched back to mTypes by display name. A tap marks only the entry with
            // that name as checked, then redraws every row through this same method.
            item.setTag(type.name);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String name = (String) v.getTag();
                    for (PayType payType : mTypes) {
                        if (name.equals(payType.name)) {
                            payType.checked = true;
                            mPayType = payType.type;
                        } else {
                            payType.checked = false;
                        }
                    }
                    addPayTypes();
                }
            });

            ll_pay_type_content.addView(item);
            ll_pay_type_content.addView(getLineView());
        }
    }

    @Override
    public void onClick(View v) {
        // Only the top-left back control is handled here; it hides the keyboard and closes the
        // screen.
        switch (v.getId()) {
            case R.id.top_rl_left:
                hideSoftInput(et_amount);
                finishWithOutAnim();
                break;
        }
    }

    @OnClick({R.id.cz_cg_tv_dk, R.id.cz_cg_tv_cz, R.id.cz_cg_ll_add_bank})
    public void clickView(View v) {
        // The charge checks run in this order: connection, a completed read, and an empty card
        // unless continueWriteFlag is 1. Next come a positive amount and the allowed-amount limit,
        // both skipped in write-only mode. After the checks, the code retries a failed write,
        // writes unfinished trades, or starts a new payment.
        switch (v.getId()) {
            case R.id.cz_cg_tv_dk:  //读卡
                if (!mConnect) {
                    new CZCountDialog(this).builder().setMsg("请先连接蓝牙卡片！").setPositiveButton("我知道了", null).show();
                    return;
                }
                card(READ);
                break;
            case R.id.cz_cg_tv_cz:  //充值
                if (!mConnect) {
                    new CZCountDialog(this).builder().setMsg("请先连接蓝牙卡片！").setPositiveButton("我知道了", null).show();
                    return;
                }

                if (!mReadState) {
                    new CZCountDialog(this).builder().setMsg("请先进行读卡操作！").setPositiveButton("我知道了", null).show();
                    return;
                }

                // Only a CardVal string of exactly "0" counts as an empty card here.
                if (mGasFeeInfo.continueWriteFlag != 1) {
                    if (!mCardReadInfo.CardVal.equals("0")) {
                        new CZCountDialog(this).builder().setMsg("卡上有气量,请先插表再充值！").setPositiveButton("我知道了", null).show();
                        return;
                    }
                }

                if (TextUtils.isEmpty(et_amount.getText().toString().trim()) || Double.parseDouble(et_amount.getText().toString().trim()) <= 0) {
                    if (!isHaveNotWriteData) {
                        new CZCountDialog(this).builder().setMsg("请输入充值气量！").setPositiveButton("我知道了", null).show();
                        return;
                    }
                }

                if (!isHaveNotWriteData) {
                    int alowAmount = (int) Double.parseDouble(mCurPriceInfo.AlowAmount);
                    if (Integer.parseInt(et_amount.getText().toString()) > alowAmount) {
                        new CZCountDialog(this).builder().setMsg("超过最大可购量！").setPositiveButton("我知道了", null).show();
                        return;
                    }
                }

                // For wxpay, the next step runs from the dialog's button instead of straight away.
                // That step is the same retry, write or pay choice made below.
                if (mPayType.equals("wxpay")) {
                    new CZCountDialog(this).builder().setMsg("微信支付成功后，请点击'返回商家'以便写卡").setPositiveButton("我知道了", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mReWrite) {
                                if (mErrCount >= 0) {
                                    card(WRITE);
                                }
                                return;
                            }
                            if (isHaveNotWriteData) {
                                getWriteCardData();
                            } else {
                                addAmount();
                            }
                        }
                    }).show();
                    return;
                }

                // A retry writes again with the stored write data and does not go back to the
                // server. Once mErrCount is below 0, a tap does nothing.
                if (mReWrite) {
                    if (mErrCount >= 0) {
                        card(WRITE);
                    }
                    return;
                }

                if (isHaveNotWriteData) {
                    getWriteCardData();
                } else {
                    addAmount();
                }

                break;
            case R.id.cz_cg_ll_add_bank:
                BankAddAct.show(CongZiBTCardGasAct_4442_BXD.this);
                break;
        }
    }

    private void loadDatas() {

        // Starts the unfinished-trade and price queries and fills the account fields. Both queries
        // complete later, on their own callbacks.
        getNotToWriteCards();
        getUserInfo();
        getPriceInfo();

        int index = -1;
        if (mGasFeeInfo.supplier.bankpayUseState.equalsIgnoreCase("2")) {
            // When bankpayUseState is "2", the three supplier states are joined to pick a set of
            // pay types. Example: bank "2", wx "1", ali "1" gives "211", which is index 1 and
            // offers wxpay checked plus alipay. "222" adds nothing, and any unlisted string leaves
            // index at -1 with no types.
            switch (mGasFeeInfo.supplier.bankpayUseState + mGasFeeInfo.supplier.wxpayUseState + mGasFeeInfo.supplier.alipayUseState) {
                case "212":
                    index = 3;
                    break;
                case "211":
                    index = 1;
                    break;
                case "222":
                    index = 0;
                    break;
                case "221":
                    index = 2;
                    break;
            }
            switch (index) {
                case 0:
                    break;
                case 1:
                    mTypes.add(new PayType(R.drawable.icon_cz_wx, "wxpay", "微信支付", true));
                    mTypes.add(new PayType(R.drawable.icon_cz_zfb, "alipay", "支付宝支付", false));
                    break;
                case 2:
                    mPayType = "alipay";
                    mTypes.add(new PayType(R.drawable.icon_cz_zfb, "alipay", "支付宝支付", true));
                    break;
                case 3:
                    mTypes.add(new PayType(R.drawable.icon_cz_wx, "wxpay", "微信支付", true));
                    break;
            }
        } else {
            // Otherwise the bank state string alone picks the set; any unlisted value adds no pay
            // types.
            switch (mGasFeeInfo.supplier.bankpayUseState) {
                case "CCB":
                    index = 0;
                    break;
                case "RCB":
                    index = 1;
                    break;
                case "RCB%WX":
                    index = 2;
                    break;
                case "CCB%WX":
                    index = 3;
                    break;
            }
            switch (index) {
                case 0:
                    mPayType = "ccb";
                    mTypes.add(new PayType(R.drawable.icon_cz_ccb, "ccb", "建设银行", true));
                    break;
                case 1:
                    mPayType = "wxpay";
                    mTypes.add(new PayType(R.drawable.icon_cz_wx, "wxpay", "微信支付", true));
                    mTypes.add(new PayType(R.drawable.icon_cz_ye, "zhiepay008", "智e付", false));
                    break;
                case 2:
                    mPayType = "wechat008";
                    mTypes.add(new PayType(R.drawable.icon_cz_wx, "wechat008", "微信支付", true));
                    mTypes.add(new PayType(R.drawable.icon_cz_ye, "zhiepay008", "智e付", false));
                    break;
                case 3:
                    mTypes.add(new PayType(R.drawable.icon_cz_wx, "wxpay", "微信支付", true));
                    break;
            }
        }
        // addPayTypes also sets mPayType from the checked entry, so cases that leave mPayType
        // unassigned still end up with the right code.
        addPayTypes();
    }


    private void getNotToWriteCards() {
        // The adapter is attached before the request, so the list is ready when results arrive.
        mNotWriteCardsAdapter = new NotWriteCardsAdapter(this, type);
        mLvNotWrite.setAdapter(mNotWriteCardsAdapter);

        HashMap<String, String> params = new HashMap<>();
        params.put("supplierId", mGasFeeInfo.supplierId);
        params.put("accountNo", mGasFeeInfo.accountNo);
        OkHttpHelper.getInstance().post("http://app.gaspay.example:8080/app-api/api/customer/gasfee/meter/ic/unfinish", params, new LoadingCallback<NotToWriteCardResult>(this, true, null) {
            @Override
            public void success(NotToWriteCardResult notToWriteCardResult) {
                if (notToWriteCardResult.body != null && notToWriteCardResult.body.size() > 0) {
                    // Sums the pending gas and joins the trade numbers. Example: trades A1 with 5
                    // and B2 with 3 give mTradeNo "A1,B2" and an amount of 8. The trailing comma
                    // is cut once the loop finishes.
                    for (NotToWriteCardInfo cardInfo : notToWriteCardResult.body) {
                        notWriteCardAmount = notWriteCardAmount + cardInfo.tradeGasAmount;
                        mTradeNo = mTradeNo + cardInfo.tradeNo + ",";
                    }
                    mTradeNo = mTradeNo.substring(0, mTradeNo.length() - 1);
                    // If this exact trade list is already recorded locally as written, the server
                    // is told so through updateTradeState2 and the normal screen stays. Otherwise
                    // the list is shown and the button becomes a write button.
                    if (!Config.isWroteCard(mTradeNo)) {
                        isHaveNotWriteData = true;
                        setTopTitle("未写卡充值记录");
                        tv_cz.setText("写卡");
                        mSlNomal.setVisibility(View.GONE);
                        mLvNotWrite.setVisibility(View.VISIBLE);
                        mNotWriteCardsAdapter.setData(notToWriteCardResult.body);
                    } else {
                        updateTradeState2();
                        isHaveNotWriteData = false;
                        tv_cz.setText("充值");
                        mSlNomal.setVisibility(View.VISIBLE);
                        mLvNotWrite.setVisibility(View.GONE);
                    }
                    Log.i("测试", "success: " + mTradeNo + "-----" + notWriteCardAmount);
                } else {
                    isHaveNotWriteData = false;
                    tv_cz.setText("充值");
                    mSlNomal.setVisibility(View.VISIBLE);
                    mLvNotWrite.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 初始化
     */
    private void initService() {
        // ServiceManager callbacks are wrapped in runOnUiThread, so all field and dialog changes
        // happen on the main thread. The reader and mCardManager are created only when the service
        // starts successfully; until then card tasks have no manager to use.
        mServiceManager = new ServiceManager(this, mBluetoothDevice);
        mServiceManager.setCallback(new ServiceManager.Callback() {
            @Override
            public void onServiceInited(final boolean isSuccess) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isSuccess) {
                            reader = mServiceManager.getBleReader();
                            card = new LogicCard(reader);
                            mCardManager = BTCardManager.getInstance(card);
                        } else {
                            new CZCountDialog(CongZiBTCardGasAct_4442_BXD.this).builder().setMsg("透传服务初始化失败！").setPositiveButton("我知道了", null).show();
                        }
                    }
                });
            }

            @Override
            public void onDeviceConnected() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mConnect = true;
                    }
                });
            }

            @Override
            public void onDeviceDisconnected() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mConnect = false;
                        // After a disconnect the service is closed and mConnect stays false, so
                        // the card buttons refuse to act.
                        mServiceManager.close();
                        new CZCountDialog(CongZiBTCardGasAct_4442_BXD.this).builder().setMsg("蓝牙连接已断开！").setPositiveButton("我知道了", null).show();

                    }
                });
            }
        });
        mServiceManager.initService();
    }

    /**
     * 读卡，写卡
     */
    private void card(int type) {
        // Wraps the operation type in a map under "TYPE" for sendCommand to read.
        Map<String, Object> mData = new HashMap<String, Object>();
        mData.put("TYPE", type);
        operateCard(mData);
    }

    /**
     * 读写卡操作
     */
    private void operateCard(Map<String, Object> mData) {
        // Runs the card task on a pool thread so blocking reader I/O stays off the UI thread.
        ThreadPoolUtils.execute(new sendCommand(mData));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the ButterKnife fields once super.onCreate has run.
        ButterKnife.bind(this);
    }

    /**
     * 执行读写卡命令
     */
    private class sendCommand implements Runnable {
        /**
         * Each task reads its TYPE, performs one read or write, and posts a single Message to
         * handler with the outcome.
         */
        private Map<String, Object> param = null;
        private Message msg = null;

        public sendCommand(Map<String, Object> prm) {
            param = prm;
        }

        @Override
        public void run() {
            int type = (Integer) param.get("TYPE");
            if (type == READ) {
                readCard();
            } else if (type == WRITE) {
                writeCard();
            }
        }

        /**
         * 逻辑读卡
         */
        private void readCard() {
            // The reader returns "1" or "2" on failure. These become MESSAGE_ERROR with arg2 left
            // at 0, so the handler only shows a toast and leaves the retry state alone.
            msg = new Message();
            String cardInfo = mCardManager.readAllCard();
            if (cardInfo.equals("1") || cardInfo.equals("2")) {
                msg.what = MESSAGE_ERROR;
                msg.arg1 = Integer.parseInt(cardInfo);
            } else {
                msg.what = MESSAGE_READ;
                // Qualified with the activity because the local variable of the same name shadows
                // the field.
                CongZiBTCardGasAct_4442_BXD.this.cardInfo = cardInfo;
            }
            handler.sendMessage(msg);
        }

        /**
         * 逻辑写卡
         */
        private void writeCard() {
            // The write runs in three steps: verify the server's password, write the card image
            // from offset for WrLength, then change to NewPw if it differs. The image is taken
            // from character 64 up to, but not including, 512. Each failure posts MESSAGE_ERROR
            // with arg2 = 1 and arg1 set to the reader's code, or to 4 for a failed password
            // change.
            mReWrite = false;
            msg = new Message();

            int verifyPwCode = mCardManager.checkPW(mCardInfo.VerifyPw);
            if (verifyPwCode == 0) {
                int writeCode = mCardManager.writeCard(CodeFormat.hexStr2Int(mCardInfo.Offset), Integer.parseInt(mCardInfo.WrLength), mCardInfo.CardInfo.substring(64, 512));
                if (writeCode == 0) {
                    if (mCardInfo.VerifyPw.equalsIgnoreCase(mCardInfo.NewPw)) {
                        msg.what = MESSAGE_WRITE;
                    } else {
                        int changeCode = mCardManager.changePW(mCardInfo.NewPw);
                        if (changeCode == 0) {
                            msg.what = MESSAGE_WRITE;
                        } else {
                            // When the password change fails, the bytes read earlier are written
                            // back before the error is reported.
                            mCardManager.writeCard(CodeFormat.hexStr2Int(mCardInfo.Offset), Integer.parseInt(mCardInfo.WrLength), cardInfo.substring(64, 512));
                            msg.what = MESSAGE_ERROR;
                            msg.arg1 = 4;
                            msg.arg2 = 1;
                        }
                    }
                } else {
                    msg.what = MESSAGE_ERROR;
                    msg.arg1 = writeCode;
                    msg.arg2 = 1;
                }
            } else {
                msg.what = MESSAGE_ERROR;
                msg.arg1 = verifyPwCode;
                msg.arg2 = 1;
            }
            handler.sendMessage(msg);
        }
    }


    /**
     * 支付添加气量
     */
    private void addAmount() {
        // Sends the charge with amount = gas × CurPrice. Example: 10 at "3.2" sends "32.0". Each
        // pay type below has its own response shape. mTradeNo is set from that response before the
        // payment continues.
        if (!checkEditText(et_amount, "请输入充值气量")) {
            return;
        }

        String gasamount = et_amount.getText().toString();
        mPayGasAmount = gasamount;

        HashMap<String, String> params = new HashMap<>();
        params.put("supplierId", mGasFeeInfo.supplierId);
        params.put("accountNo", mGasFeeInfo.accountNo);
        params.put("payway", mPayType);
        params.put("gasamount", gasamount);
        params.put("price", mCurPriceInfo.CurPrice);
        params.put("amount", String.valueOf(Arith.mul(Double.parseDouble(gasamount), Double.parseDouble(mCurPriceInfo.CurPrice))));

        if (mPayType.equals("alipay")) {
            OkHttpHelper.getInstance().post("http://app.gaspay.example:8080/app-api/api/pay/meter/meterIcRecharge", params, new LoadingCallback<StringResult>(this, null) {
                @Override
                public void success(StringResult stringResult) {
                    String orderInfo = stringResult.body;

                    if (!TextUtils.isEmpty(orderInfo)) {
                        final String[] split = orderInfo.split("&");
                        // The trade number is taken from the third &-separated field of the order
                        // string: the part after '=', with quotes removed. Example: x=1&y=2&z="T9"
                        // gives T9.
                        mTradeNo = split[2].split("=")[1].replace("\"", "");
                        Alipay listener = new Alipay(CongZiBTCardGasAct_4442_BXD.this, orderInfo, mAlipayHandler);
                        listener.pay();
                    }
                }
            });
        } else if (mPayType.equals("wxpay")) {
            OkHttpHelper.getInstance().post("http://app.gaspay.example:8080/app-api/api/pay/meter/meterIcRecharge", params, new LoadingCallback<WXResult>(this, null) {
                @Override
                public void success(WXResult wxResult) {
                    if (wxResult != null && wxResult.body != null && wxResult.body.appPayReqData != null) {
                        mTradeNo = wxResult.body.tradeNo;
                        // An appid of "YUE" means the server has already taken the payment, so
                        // polling starts at once. Otherwise mState is set so the later pay event
                        // resumes the flow.
                        if ("YUE".equalsIgnoreCase(wxResult.body.appPayReqData.appid)) {
                            toast("扣费成功,等待写卡...");
                            hideSoftInput(et_amount);
                            getTradeState();
                        } else {
                            mState = 1;
                            doWXPay(wxResult.body.appPayReqData);
                        }
                    }
                }
            });
        } else if (mPayType.equals("yue")) {
            OkHttpHelper.getInstance().post("http://app.gaspay.example:8080/app-api/api/pay/meter/meterIcRecharge", params, new LoadingCallback<StringResult>(this, null) {
                @Override
                public void success(StringResult stringResult) {
                    if (stringResult != null && stringResult.body != null) {
                        toast("扣费成功,等待写卡...");
                        hideSoftInput(et_amount);
                        TradeInfo tradeInfo = new Gson().fromJson(stringResult.body, TradeInfo.class);
                        mTradeNo = tradeInfo.tradeNo;
                        getTradeState();
                    }
                }
            });
        } else if (mPayType.equals("zhiepay008")) {
            // This type adds a payType parameter, uses a different endpoint, and launches an
            // external app with tradeInfo.data. Nothing here polls the trade afterward.
            params.put("payType", mPayType);
            OkHttpHelper.getInstance().post("http://app.gaspay.example:8080/app-api/api/rcbank/meterIcRecharge", params, new LoadingCallback<StringResult>(this, null) {
                @Override
                public void success(StringResult stringResult) {
                    if (stringResult != null && stringResult.body != null) {
                        // 启动智e付APP
                        hideSoftInput(et_amount);
                        TradeInfo tradeInfo = new Gson().fromJson(stringResult.body, TradeInfo.class);
                        mTradeNo = tradeInfo.tradeNo;
                        AppUtils.launchApp(CongZiBTCardGasAct_4442_BXD.this, tradeInfo.data);
                    }
                }
            });
        }
    }

    public void doWXPay(WXResult.WXInfo.WXBean wxBean) {
        // Registers the server's app id, then checks the installed WeChat API level against this
        // fixed constant before building the request. The pay result comes back through the
        // EventBus string event, not here.
        IWXAPI msgApi = WXAPIFactory.createWXAPI(this, wxBean.appid, false);
        msgApi.registerApp(wxBean.appid);

        boolean isPaySupported = msgApi.getWXAppSupportAPI() >= 0x22000001;
        if (isPaySupported) {
            try {
                PayReq req = new PayReq();
                req.appId = wxBean.appid;
                req.partnerId = wxBean.partnerid;
                req.prepayId = wxBean.prepayid;
                req.nonceStr = wxBean.noncestr;
                req.timeStamp = wxBean.timestamp;
                req.sign = wxBean.sign;
                req.packageValue = "Sign=WXPay";
                req.extData = "app data";
                msgApi.sendReq(req);
            } catch (Exception e) {
                Log.e("PAY_GET", "异常：" + e.getMessage());
                Toast.makeText(this, "异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            toast("未安装微信或微信版本过低！");
        }
    }

    /**
     * Counts the delayed retries of the current trade-state poll.
     */
    private int getTradeCount = 0;

    private void getTradeState() {
        // Polls the trade. A state of 1 moves on to getWriteCardData. Any other state schedules
        // another query after 1 second, for up to 6 retries: 7 requests spread over about 6
        // seconds in all. It then resets the counter and shows a pending message. A non-"00000"
        // code ends polling without a message.
        HashMap<String, String> params = new HashMap<>();
        params.put("tradeNo", mTradeNo);
        OkHttpHelper.getInstance().post("http://app.gaspay.example:8080/app-api/api/pay/trade", params, new LoadingCallback<StringResult>(this, true, null) {
            @Override
            public void success(StringResult stringResult) {
                if (stringResult.code.equals("00000")) {
                    Gson gson = new Gson();
                    Trade trade = gson.fromJson(stringResult.body, Trade.class);
                    if (trade.state == 1) {
                        getTradeCount = 0;
                        getWriteCardData();
                    } else {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (getTradeCount < 6) {
                                    getTradeCount++;
                                    getTradeState();
                                } else {
                                    getTradeCount = 0;
                                    toast("支付结果确认中");
                                }
                            }
                        }, 1000);
                    }
                }
            }
        });
    }

    /**
     * 写卡(充值成功)
     */
    private void getWriteCardData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("supplierId", mGasFeeInfo.supplierId);
        params.put("accountNo", mGasFeeInfo.accountNo);
        if (isHaveNotWriteData) {
            // val is the gas the card should hold after the write: the pending or paid gas plus
            // what is on the card. Example: 10 paid and CardVal "2.5" send "12.5".
            params.put("val", String.valueOf(Arith.add(Double.parseDouble(notWriteCardAmount + ""), Double.parseDouble(mCardReadInfo.CardVal))));
        } else {
            params.put("val", String.valueOf(Arith.add(Double.parseDouble(mPayGasAmount), Double.parseDouble(mCardReadInfo.CardVal))));
        }
        params.put("cardInfo", cardInfo);
        OkHttpHelper.getInstance().post("http://app.gaspay.example:8080/app-api/ic/write", params, new LoadingCallback<StringResult>(this, true, null) {
            @Override
            public void success(StringResult stringResult) {
                if (stringResult.code.equals("00000")) {
                    Gson gson = new Gson();
                    CardWriteInfo cardWriteInfo = gson.fromJson(stringResult.body, CardWriteInfo.class);
                    // Only RetCode "0" stores the write data and starts the card write; any other
                    // code stops the flow here.
                    if (cardWriteInfo.RetCode.equals("0")) {
                        mCardInfo = cardWriteInfo.RetVal;
                        card(WRITE);
                    }
                }
            }
        });
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        // Fills the account fields from the intent data; no request is made.
        tv_no_value.setText(mGasFeeInfo.accountNo);
        tv_name_value.setText(mGasFeeInfo.userName);
    }

    /**
     * 气价实时查询
     */
    private void getPriceInfo() {
        // Fetches the price, ladder total and allowed amount. The handler calls this again after
        // each write result so the shown limit stays current.
        HashMap<String, String> params = new HashMap<>();
        params.put("supplierId", mGasFeeInfo.supplierId);
        params.put("accountNo", mGasFeeInfo.accountNo);
        OkHttpHelper.getInstance().post("http://app.gaspay.example:8080/app-api/api/customer/gasfee/meter/curprice/query", params, new LoadingCallback<StringResult>(this, true, null) {
            @Override
            public void success(StringResult stringResult) {
                if (stringResult.code.equals("00000")) {
                    Gson gson = new Gson();
                    mCurPriceInfo = gson.fromJson(stringResult.body, CurPriceInfo.class);
                    tv_price_value.setText(new DecimalFormat("0.00").format(Double.parseDouble(mCurPriceInfo.CurPrice)) + "元/方");
                    tv_ladder_total_amount_value.setText(new DecimalFormat("0.00").format(Double.parseDouble(mCurPriceInfo.LadderAmount)) + "方");
                    tv_ladder_amount_value.setText(new DecimalFormat("0.00").format(Double.parseDouble(mCurPriceInfo.AlowAmount)) + "方");
                    if (mCurPriceInfo.HasLadderPrice.equals("0")) {
                        tv_ladder_amount_text.setText("当前最大可购量");
                    }
                }
            }
        });
    }

    /**
     * 获取卡信息
     */

    private void getCardDetail() {
        // Asks the server to decode the raw card bytes. RetCode "1111" with ChargeMode "2" and a
        // matching account shows the gas on the card. The other listed codes clear mReadState and
        // show a dialog.
        HashMap<String, String> params = new HashMap<>();
        params.put("supplierId", mGasFeeInfo.supplierId);
        params.put("cardInfo", cardInfo);
        OkHttpHelper.getInstance().post("http://app.gaspay.example:8080/app-api/ic/read", params, new LoadingCallback<StringResult>(this, true, null) {
            @Override
            public void success(StringResult stringResult) {
                if (stringResult.code.equals("00000")) {
                    Gson gson = new Gson();
                    mCardReadInfo = gson.fromJson(stringResult.body, CardReadInfo.class);
                    if (mCardReadInfo.RetCode.equals("1111")) {
                        if (mCardReadInfo.ChargeMode.equals("2") && mCardReadInfo.AccountNo.equals(mGasFeeInfo.accountNo)) {
                            if (Double.parseDouble(mCardReadInfo.CardVal) == 0) {
                                tv_card_gas_value.setText("0.00方");
                            } else {
                                tv_card_gas_value.setText(new DecimalFormat("0.00").format(Double.parseDouble(mCardReadInfo.CardVal)) + "方");
                            }
                            toast("读卡成功");
                        } else {
                            mReadState = false;
                            new CZCountDialog(CongZiBTCardGasAct_4442_BXD.this).builder().setMsg("非此账户的用户卡").setPositiveButton("我知道了", null).show();
                        }
                    } else if (mCardReadInfo.RetCode.equals("2222")) {
                        mReadState = false;
                        new CZCountDialog(CongZiBTCardGasAct_4442_BXD.this).builder().setMsg("读卡失败！").setPositiveButton("我知道了", null).show();
                    } else if (mCardReadInfo.RetCode.equals("3333")) {
                        mReadState = false;
                        new CZCountDialog(CongZiBTCardGasAct_4442_BXD.this).builder().setMsg("卡号不正确！").setPositiveButton("我知道了", null).show();
                    } else if (mCardReadInfo.RetCode.equals("4444")) {
                        mReadState = false;
                        new CZCountDialog(CongZiBTCardGasAct_4442_BXD.this).builder().setMsg("表号不正确！").setPositiveButton("我知道了", null).show();
                    } else if (mCardReadInfo.RetCode.equals("5555")) {
                        mReadState = false;
                        new CZCountDialog(CongZiBTCardGasAct_4442_BXD.this).builder().setMsg("判卡失败！").setPositiveButton("我知道了", null).show();
                    }
                }
            }
        });
    }


    /**
     * Created on the main thread as a field, so its messages are handled there. It turns each
     * card-task result into UI changes and the next server call.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case MESSAGE_READ:
                    mReadState = true;
                    getCardDetail();
                    break;
                case MESSAGE_WRITE:
                    mErrCount = 0;
                    // The trade is saved locally as written before the server is told. A later
                    // unfinished-trade check then treats it as done even if the update request
                    // fails.
                    Config.saveWriteCardRecord(mTradeNo);
                    updateTradeState("1", "写卡成功！");
                    getPriceInfo();
                    break;
                case MESSAGE_ERROR:
                    // A arg2 of 1 marks a write failure, which arms mReWrite. Messages with arg2 0
                    // come from reads.
                    if (msg.arg2 == 1) {
                        mReWrite = true;
                        String thisMsg = "";
                        switch (msg.arg1) {
                            case 1:
                                thisMsg = "连接错误";
                                break;
                            case 2:
                                if (mErrCount == 1) {
                                    thisMsg = "核对卡片密钥错误,请再次点击充值";
                                } else {
                                    thisMsg = "核对卡片密钥错误,请到营业厅处理";
                                }
                                break;
                            case 3:
                                if (mErrCount == 1) {
                                    thisMsg = "写卡失败,请再次点击充值";
                                } else {
                                    thisMsg = "写卡失败,请到营业厅处理";
                                }
                                break;
                            case 4:
                                if (mErrCount == 1) {
                                    thisMsg = "卡片密钥更新失败,请再次点击充值";
                                } else {
                                    thisMsg = "卡片密钥更新失败,请到营业厅处理";
                                }
                                break;
                        }
                        // At mErrCount 1 the message is only a toast inviting a retry. At any
                        // other value the trade is reported failed with writeFlag 2, and that
                        // message shows after the update.
                        if (mErrCount == 1) {
                            toast(thisMsg);
                        } else {
                            updateTradeState("2", thisMsg);
                        }
                        // Connection errors (arg1 1) do not use up the retry budget.
                        if (msg.arg1 != 1) {
                            mErrCount--;
                        }
                        getPriceInfo();
                    } else {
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

    public Handler mAlipayHandler = new Handler() {
        // msg.what 1 carries the payment result string. Status "9000" starts polling, "8000" only
        // reports that the result is pending, and anything else is shown as a failure.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    if (TextUtils.equals(resultStatus, "9000")) {
                        toast("支付成功,等待写卡...");
                        hideSoftInput(et_amount);
                        getTradeState();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        toast("支付结果确认中");
                        hideSoftInput(et_amount);
                    } else {
                        toast("支付失败");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 修改写卡状态
     */
    private void updateTradeState(String writeFlag, final String msg) {
        // Reports the write result: callers pass "1" for success and "2" for failure. On a "00000"
        // reply it requires a new read, leaves write-only mode, clears the local written record
        // and shows msg.
        HashMap<String, String> params = new HashMap<>();
        params.put("supplierId", mGasFeeInfo.supplierId);
        params.put("accountNo", mGasFeeInfo.accountNo);
        params.put("tradeType", "1");
        params.put("tradeNo", mTradeNo);
        params.put("writeFlag", writeFlag);
        OkHttpHelper.getInstance().post("http://app.gaspay.example:8080/app-api/api/pay/trade/updateTrade", params, new LoadingCallback<StringResult>(this, true, null) {
            @Override
            public void success(StringResult stringResult) {
                if (stringResult.code.equals("00000")) {
                    mReadState = false;
                    if (isHaveNotWriteData) {
                        mSlNomal.setVisibility(View.VISIBLE);
                        mLvNotWrite.setVisibility(View.GONE);
                        tv_cz.setText("充值");
                        isHaveNotWriteData = false;
                    }
                    Config.saveWriteCardRecord("");
                    new CZCountDialog(CongZiBTCardGasAct_4442_BXD.this).builder().setMsg(msg).setPositiveButton("我知道了", null).show();
                }
            }
        });
    }

    private void updateTradeState2() {
        // Tells the server that the unfinished trades were already written, using the same
        // endpoint with writeFlag "1". On a "00000" reply it clears the local record; it shows no
        // dialog.
        HashMap<String, String> params = new HashMap<>();
        params.put("supplierId", mGasFeeInfo.supplierId);
        params.put("accountNo", mGasFeeInfo.accountNo);
        params.put("tradeType", "1");
        params.put("tradeNo", mTradeNo);
        params.put("writeFlag", "1");
        OkHttpHelper.getInstance().post("http://app.gaspay.example:8080/app-api/api/pay/trade/updateTrade", params, new LoadingCallback<StringResult>(this, true, null) {
            @Override
            public void success(StringResult stringResult) {
                hideLoading();
                if (stringResult.code.equals("00000")) {
                    Config.saveWriteCardRecord("");
                }
            }
        });
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }
}
