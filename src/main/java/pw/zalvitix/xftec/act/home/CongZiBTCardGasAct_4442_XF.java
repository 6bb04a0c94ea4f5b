/*
 * Drives a gas-card recharge screen that talks to a card reader over Bluetooth LE and to a backend
 * over HTTP. Every card step follows one loop: a backend endpoint returns a hex command, sendData
 * writes it to the reader, recvData stitches the notification chunks together, and handler
 * forwards the full reply to the endpoint chosen by mCmd. Reading runs a handshake, a card read
 * and /ic/read to fill mCardReadInfo. Recharging pays through the selected channel, polls the
 * trade until it is paid, fetches write data and writes it, changing the card key when the server
 * asks for it. Connection, a verified read and a finished payment must each be in place before the
 * next stage runs.
 */
package pw.zalvitix.xftec.act.home;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ccb.ccbnetpay.CcbMorePay;
import com.ccb.ccbnetpay.message.CcbPayResultListener;
import com.ccb.ccbnetpay.util.IPUtil;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.csii.paysdk.util.AppUtils;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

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
import pw.zalvitix.xftec.bean.MerchantsString;
import pw.zalvitix.xftec.bean.NotToWriteCardInfo;
import pw.zalvitix.xftec.bean.NotToWriteCardResult;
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
import pw.zalvitix.xftec.receiver.FinishActReceiver;
import pw.zalvitix.xftec.utils.Arith;
import pw.zalvitix.xftec.utils.CodeFormat;
import pw.zalvitix.xftec.utils.ThreadPoolUtils;

/**
 * Suppresses lint for the anonymous Handler fields below and for TAG, whose length is over the
 * log-tag limit that lint checks.
 */
@SuppressLint({"HandlerLeak", "LongLogTag"})
public class CongZiBTCardGasAct_4442_XF extends BaseAct {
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
    // Holds the gas volume as whole units; both text watchers and clickView parse it with
    // Integer.parseInt.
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

    @Bind(R.id.cz_cg_tv_cz)
    TextView tv_cz;
    @Bind(R.id.lv_not_write)
    ListView mLvNotWrite;
    @Bind(R.id.sl_nomal)
    ScrollView mSlNomal;
    @Bind(R.id.ll_shop_info)
    LinearLayout ll_shop;
    @Bind(R.id.rl_real_pay_money)
    RelativeLayout rl_real_pay;
    //-------------------成员变量-----------------------------
    private FinishActReceiver mFinishActReceiver;
    // Wraps the BluetoothDevice passed to show; every connect, notify, write and disconnect call
    // targets it.
    private BleDevice mBluetoothDevice;
    private GasFeeInfo mGasFeeInfo;
    private CurPriceInfo mCurPriceInfo;
    private CardInfo mCardInfo;
    private CardReadInfo mCardReadInfo;
    // Reader device ID taken from the part after '%' in the xf10_02 reply. It is sent with every
    // later card command and reply, and stays empty until the handshake reaches that step.
    private String mDeviceId = "";
    // Raw card content from a successful 0x30 read reply; it is passed to /ic/read and /ic/write.
    private String cardInfo;
    // mCount counts the notification chunks received for the current frame, and pCount is how many
    // the frame needs. recvData accumulates their hex until the two match.
    private int mCount = 0;
    private int pCount = 0;
    // Current card step: 0x10 handshake, 0x20 reset, 0x30 read, 0x40 write, 0x60 key change. It is
    // set before each command is sent, and it decides how handler forwards a reply and what
    // aessServer does on an 'AA' result.
    private int mCmd = 0;
    private int CARDTYPE = 1;
    private StringBuilder recvData = new StringBuilder();
    // Last write command returned by xf40, kept so that card(WRITE) can resend it on a retry
    // without asking the backend again.
    private String wCardData;
    // Key of the selected payment type. The default 'wxpay' remains when loadDatas matches no
    // case.
    public String mPayType = "wxpay";
    public ArrayList<PayType> mTypes = new ArrayList<PayType>();
    // True only between a successful notify subscription and the next failure or disconnect;
    // clickView refuses both card actions while it is false.
    private boolean mConnect = false;
    // Set by a verified card read and cleared after a trade update succeeds, so each recharge
    // needs a fresh read.
    private boolean mReadState = false;
    // mReWrite turns on after any write-stage error, and together with mErrCount it lets the
    // recharge button resend the stored write instead of paying again. mErrCount starts at 1, so
    // the first such error only shows a toast and leaves one retry, and a later one reports the
    // trade as failed.
    private boolean mReWrite = false;
    private int mErrCount = 1;
    // Retries used by getTradeState's polling; it is reset when the trade is paid or when polling
    // gives up.
    private int getTradeCount = 0;
    // Trade number of the payment being written. For unwritten records it holds their numbers
    // joined by commas.
    private String mTradeNo = "";
    // Set to 1 while an external payment app is open; the returning payment event polls the trade
    // only when it is 1.
    private int mState = 0;
    // isHaveNotWriteData switches the screen to unwritten records. The recharge button then writes
    // their summed notWriteCardAmount without taking a new payment.
    private boolean isHaveNotWriteData = false;
    private int notWriteCardAmount = 0;
    private int type = 1;
    private NotWriteCardsAdapter mNotWriteCardsAdapter;
    // Set just before the re-read that follows a successful write, so that getCardDetail compares
    // card values instead of running the normal read checks.
    private boolean resultCheck = false;
    private static final String TAG = "CongZiBTCardGasAct_4442_BH";
    // READ and WRITE are the TYPE values that card() hands to sendCommand.
    public static final int READ = 0;
    public static final int WRITE = 1;
    // The what codes for handler; MESSAGE_SEVER carries a complete reader reply.
    public static final int MESSAGE_READ = 0;
    public static final int MESSAGE_WRITE = 1;
    public static final int MESSAGE_ERROR = 2;
    public static final int MESSAGE_SEVER = 3;

    // Starts the screen. processLogic reads the two extras back under the same keys, so both must
    // be present.
    public static void show(Context context, GasFeeInfo info, BluetoothDevice device) {
        Intent intent = new Intent(context, CongZiBTCardGasAct_4442_XF.class);
        intent.putExtra("obj_one", info);
        intent.putExtra("obj_two", device);
        context.startActivity(intent);
    }

    // EventBus delivers the post-payment string event here on the main thread. When a payment app
    // was opened (mState 1), the method clears the flag and polls the trade; in any other state
    // the event produces an error toast instead.
    public void onEventMainThread(String msg) {
        if (!TextUtils.isEmpty(msg) && msg.equalsIgnoreCase("event_string_pay_msg")) {
            if (mState == 1) {
                mState = 0;
                // Config.isWXPay is a shared flag; clearing it here makes the WeChat success toast
                // appear once for this payment.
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

    @Override
    protected void onDestroy() {
        // Disconnects and destroys the BLE manager, then drops the EventBus registration from
        // loadLayout and the receiver registered in processLogic.
        super.onDestroy();
        BleManager.getInstance().disconnect(mBluetoothDevice);
        BleManager.getInstance().destroy();
        EventBus.getDefault().unregister(this);
        hideLoading();
        hideSoftInput(et_amount);
        unregisterReceiver(mFinishActReceiver);
        // Removes pending delayed work, such as the 200 ms notify start and the trade-status
        // polls, so that none of it runs against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        mConnect = false;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.cong_zi_card_gas_act);
        ButterKnife.bind(this);
        // From here until onDestroy unregisters, onEventMainThread receives the string events.
        EventBus.getDefault().register(this);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void processLogic() {
        setTopTitle("卡片充值");
        // mGasFeeInfo must be read before the steps below: the layout switch, loadDatas and both
        // text watchers depend on it through isBankSecurity and its fields.
        mGasFeeInfo = (GasFeeInfo) getIntent().getSerializableExtra("obj_one");
        BluetoothDevice device = getIntent().getParcelableExtra("obj_two");
        mBluetoothDevice = new BleDevice(device);
        // systemType 2 is the mode that isBankSecurity checks. In this mode there is no price
        // query, so the shop and real-pay rows are hidden.
        if (mGasFeeInfo.supplier.systemType == 2) {
            ll_shop.setVisibility(View.GONE);
            rl_real_pay.setVisibility(View.GONE);
        }
        // The BLE connection completes asynchronously, so mConnect stays false until the notify
        // subscription succeeds.
        initService();
        loadDatas();
        // Another component can close this screen by broadcasting the action below to this
        // receiver.
        mFinishActReceiver = new FinishActReceiver(this);
        IntentFilter finishIntent = new IntentFilter();
        finishIntent.addAction("XF_FINISH_ACTIVITY_WX_CONG_ZI");
        registerReceiver(mFinishActReceiver, finishIntent);

        et_amount.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Both watchers return early in bank-security mode, and also until getPriceInfo
                // has filled mCurPriceInfo, because they need its price and limit.
                if (isBankSecurity() || mCurPriceInfo == null) {
                    return;
                }
                if (et_amount.getText().toString().equals("")) {
                    tv_money_value.setText("0.00元");
                } else {
                    // Shows the price for the typed volume. For example, 10 units at CurPrice
                    // '2.53' gives 25.3, formatted as '25.30元'.
                    int vol = Integer.parseInt(et_amount.getText().toString());
                    DecimalFormat f = new DecimalFormat("0.00");
                    tv_money_value.setText(f.format(Arith.mul(vol, Double.parseDouble(mCurPriceInfo.CurPrice))) + "元");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                if (isBankSecurity() || mCurPriceInfo == null) {
                    return;
                }
                // The allowance is truncated to whole units: an AlowAmount of '35.8' gives 35, so
                // typing 36 shows the limit toast, resets the price to 0.00 and clears the field.
                // Clearing fires the watchers again with empty text, which they skip.
                int mLadderAmount = (int) (Double.parseDouble(mCurPriceInfo.AlowAmount));
                if (!et_amount.getText().toString().equals("")) {
                    // The two branches differ only in wording. HasLadderPrice '0' words it as a
                    // plain purchase limit; any other value words it as the limit of the current
                    // ladder.
                    if (mCurPriceInfo.HasLadderPrice.equals("0")) {
                        if (Integer.parseInt(et_amount
                                .getText().toString()) > mLadderAmount) {
                            toast("当前最多可购" + new DecimalFormat("0.00").format(Double.parseDouble(mCurPriceInfo.AlowAmount)) + "方");
                            tv_money_value.setText("0.00元");
                            et_amount.setText("");
                        }
                    } else {
                        if (Integer.parseInt(et_amount
                                .getText().toString()) > mLadderAmount) {
                            toast("当前阶梯最多可购" + new DecimalFormat("0.00").format(Double.parseDouble(mCurPriceInfo.AlowAmount)) + "方");
                            tv_money_value.setText("0.00元");
                            et_amount.setText("");
                        }
                    }
                }
            }
        });
    }

    // Rebuilds the payment option list from mTypes on every call and adds a divider after each
    // item. Each item's check icon reflects its checked flag.
    public void addPayTypes() {
        ll_pay_type_content.removeAllViews();
        for (PayType item : mTypes) {
            View itemView = View.inflate(this, R.layout.cong_zi_type_item, null);
            ImageView iv_icon = (ImageView) itemView
                    .findViewById(R.id.cz_type_item_iv_icon);
            TextView tv_name = (TextView) itemView
                    .findViewById(R.id.cz_type_item_tv_name);
            ImageView iv_check = (ImageView) itemView
                    .findViewById(R.id.cz_type_item_iv_gou);

            iv_icon.setImageResource(item.resId);
            tv_name.setText(item.name);
            iv_check.setImageResource(item.checked ? R.drawable.icon_cz_gou_2
                    : R.drawable.icon_cz_gou_1);

            // The tag holds the display name, and the click handler uses that name to find the
            // matching PayType.
            itemView.setTag(item.name);
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String name = (String) v.getTag();
                    // The tapped item becomes checked and sets mPayType, every other item is
                    // unchecked, and the whole list is redrawn to show the change.
                    for (PayType typeItem : mTypes) {
                        if (name.equals(typeItem.name)) {
                            typeItem.checked = true;
                            mPayType = typeItem.type;
                        } else {
                            typeItem.checked = false;
                        }
                    }
                    addPayTypes();
                }
            });

            ll_pay_type_content.addView(itemView);
            ll_pay_type_content.addView(getLineView());
        }
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    public void onClick(View v) {
        // Only the top-left back button is handled here; it hides the keyboard before closing
        // without animation.
        switch (v.getId()) {
            case R.id.top_rl_left:

                hideSoftInput(et_amount);
                finishWithOutAnim();

                break;

            default:
                break;
        }
    }

    @OnClick({R.id.cz_cg_tv_cz, R.id.cz_cg_tv_dk, R.id.cz_cg_ll_add_bank})
    public void clickView(View v) {
        switch (v.getId()) {
            case R.id.cz_cg_tv_dk:
                // Reading needs the notify subscription, because the reader's replies arrive only
                // through it.
                if (!mConnect) {
                    new CZCountDialog(this).builder()
                            .setMsg("请先连接蓝牙卡片！")
                            .setPositiveButton("我知道了", null).show();
                    return;
                }
                shakeHand();
                break;
            case R.id.cz_cg_tv_cz:
                if (!mConnect) {
                    new CZCountDialog(this).builder()
                            .setMsg("请先连接蓝牙卡片！")
                            .setPositiveButton("我知道了", null).show();
                    return;
                }
                if (!mReadState) {
                    new CZCountDialog(this).builder()
                            .setMsg("请先进行读卡操作！")
                            .setPositiveButton("我知道了", null).show();
                    return;
                }
                // Unless the supplier allows continued writing, a card that still holds gas must
                // be emptied into the meter first. The check is a string comparison, so only a
                // CardVal of exactly '0' passes.
                if (mGasFeeInfo.continueWriteFlag != 1) {
                    if (!mCardReadInfo.CardVal.equals("0")) {
                        new CZCountDialog(this).builder()
                                .setMsg("卡上有气量,请先插表再充值！")
                                .setPositiveButton("我知道了", null).show();
                        return;
                    }
                }
                // Volume checks are skipped for unwritten records, whose amount comes from
                // notWriteCardAmount.
                if ((TextUtils.isEmpty(et_amount.getText().toString().trim()) ||
                        Double.parseDouble(et_amount.getText().toString().trim()) <= 0) && !isHaveNotWriteData
                        ) {
                    new CZCountDialog(this).builder()
                            .setMsg("请输入充值气量！")
                            .setPositiveButton("我知道了", null).show();
                    return;
                }
                // Outside bank-security mode, recharges are capped at the whole-unit allowance;
                // for example, an AlowAmount of '35.8' allows at most 35.
                if (!isBankSecurity() && !isHaveNotWriteData) {
                    int mLadderAmount = (int) (Double.parseDouble(mCurPriceInfo.AlowAmount));
                    if (Integer.parseInt(et_amount.getText().toString()) > mLadderAmount) {
                        new CZCountDialog(this).builder()
                                .setMsg("超过最大可购量！")
                                .setPositiveButton("我知道了", null).show();
                        return;
                    }
                }
                // Unwritten records are already paid, so they go straight to fetching write data.
                if (isHaveNotWriteData) {
                    getWriteCardData();
                } else {
                    if (mPayType.equals("wxpay")) {//微信支付
                        // Bank-security mode creates the order first and opens the info screen.
                        // Writing follows when the payment event comes back while mState is 1.
                        if (mGasFeeInfo.supplier.systemType == 2) {//先充值，返回后再写卡
                            addAmountOfBand_Security();

                        } else {
                            // For WeChat, the dialog's button starts the payment, or it resends
                            // the stored write when a retry is pending and mErrCount is 0.
                            new CZCountDialog(this).builder()
                                    .setMsg("微信支付成功后，请点击'返回商家'以便写卡")
                                    .setPositiveButton("我知道了", new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            if (mReWrite) {
                                                //补写卡
                                                if (mErrCount == 0) {
                                                    card(WRITE);
                                                }
                                            } else {
                                                //正常流程
                                                addAmount();
                                            }
                                        }
                                    }).show();
                        }
                    } else {// 其他支付方式
                        //补写卡
                        if (mReWrite) {
                            // Retry path: after one write-stage error mErrCount has dropped to 0,
                            // so the stored command is resent. At any other count nothing happens.
                            if (mErrCount == 0) {
                                card(WRITE);
                            }
                        } else {
                            //正常流程
                            addAmount();
                        }
                    }
                }
                break;
            case R.id.cz_cg_ll_add_bank:
                BankAddAct.show(this);
                break;
            default:
                break;
        }
    }

    private void shakeHand() {
        // Step one of reading. mCmd becomes 0x10 so that the reader's answer is routed as a
        // handshake reply. The backend's hex body is written to the reader as it is, and an empty
        // body aborts the read.
        String url = "http://app.gasapp.example:8080/gas-api/card/xf10_01";
        mCmd = 0x10;
        OkHttpHelper.getInstance().post(url, null, new LoadingCallback<StringResult>(this, true, null) {

            @Override
            public void success(StringResult result) {
                String data = result.body;
                if (!data.isEmpty()) {
                    sendData(CodeFormat.hexStr2ByteArr(data), "下发认证命令");
                } else {
                    handFailed();
                }
            }
        });
    }

    // Shows the failure dialog and sends the reset command (xf20), which moves mCmd to 0x20.
    private void handFailed() {
        hideLoading();
        new CZCountDialog(this).builder()
                .setMsg("读卡失败！请联系客服人员")
                .setPositiveButton("我知道了", null).show();
        resetTheCard();
    }

    // Forwards a reader reply to the backend and acts on the verdict according to mCmd. An 'AA'
    // result advances the chain: the handshake moves to the card read, the read stores content and
    // queries /ic/read, the write either finishes or changes the key, and the key change finishes.
    // Any other result posts MESSAGE_ERROR with arg2 naming the stage group and arg1 the error
    // kind. A reply to the 0x20 reset matches no case in either switch, so no further step
    // follows.
    private void aessServer(String url, HashMap<String, String> params) {
        OkHttpHelper.getInstance().post(url, params, new LoadingCallback<StringResult>(this, true, null) {

            @Override
            public void success(StringResult result) {
                String data = result.body;
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String json_result = jsonObject.getString("result");
                        if ("AA".equalsIgnoreCase(json_result)) {
                            switch (mCmd) {
                                case 0x10:
                                    getCmd_XF30();
                                    break;
                                case 0x30:
                                    String content = jsonObject.getString("content");
                                    cardInfo = content;
                                    getCardDetail();
                                    break;
                                case 0x40:
                                case 0x50:
                                    Message msg_write = new Message();
                                    // If the key the card was verified with already equals the new
                                    // key, the write is complete. Otherwise the key is changed
                                    // first through xf60.
                                    if (mCardInfo.VerifyPw.equalsIgnoreCase(mCardInfo.NewPw)) {
                                        msg_write.what = MESSAGE_WRITE;
                                        handler.sendMessage(msg_write);
                                    } else {
                                        getWriteCardPW();
                                    }
                                    break;
                                case 0x60:
                                    Message msg_write2 = new Message();
                                    msg_write2.what = MESSAGE_WRITE;
                                    handler.sendMessage(msg_write2);
                                    break;
                            }
                        } else {
                            Message msg_err = new Message();
                            msg_err.what = MESSAGE_ERROR;
                            switch (mCmd) {
                                case 0x10:
                                case 0x30:
                                    // arg2 2 marks a read-stage failure, which handler only
                                    // reports with a toast; arg2 1 marks a write-stage failure,
                                    // which enables a retry.
                                    msg_err.arg2 = 2;
                                    msg_err.arg1 = 2;
                                    break;
                                case 0x40:
                                case 0x50:
                                    msg_err.arg2 = 1;
                                    msg_err.arg1 = 3;
                                    break;
                                case 0x60:
                                    msg_err.arg2 = 1;
                                    msg_err.arg1 = 4;
                                    break;
                            }
                            handler.sendMessage(msg_err);
                            // Read-stage failures also reset the card, which sets mCmd to 0x20.
                            if (mCmd == 0x10 || mCmd == 0x30) {
                                handFailed();
                            }
                        }

                    } catch (JSONException e) {
                        // A body that is not JSON, or that lacks 'result', only prints the trace
                        // and posts no message.
                        e.printStackTrace();
                    }
                } else {
                    handFailed();
                }

            }

        });
    }

    // Requests the key-change command using the old and new keys from the write data. mCmd is set
    // to 0x60 before sending so that the reply is handled as a key change.
    private void getWriteCardPW() {
        String url = "http://app.gasapp.example:8080/gas-api/card/xf60";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("deviceId", mDeviceId);
        params.put("cardType", "1");
        params.put("oldCardKey", mCardInfo.VerifyPw);
        params.put("newCardKey", mCardInfo.NewPw);
        OkHttpHelper.getInstance().post(url, params, new LoadingCallback<StringResult>(this, true, null) {

            @Override
            public void success(StringResult result) {
                String data = result.body;
                mCmd = 0x60;
                sendData(CodeFormat.hexStr2ByteArr(data), "下发修改密钥命令");
            }
        });
    }

    // Sends the card reset command. CARDTYPE is 1 and is never reassigned in this class.
    private void resetTheCard() {
        String url = "http://app.gasapp.example:8080/gas-api/card/xf20";
        mCmd = 0x20;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("deviceId", mDeviceId);
        params.put("cardType", String.valueOf(CARDTYPE));
        OkHttpHelper.getInstance().post(url, params, new LoadingCallback<StringResult>(this, true, null) {


            @Override
            public void success(StringResult result) {
                String data = result.body;
                sendData(CodeFormat.hexStr2ByteArr(data), "下发读卡命令");
            }
        });
    }

    // Requests a card read with address 0 and length 256. Setting mCmd to 0x30 makes the reply go
    // to /card/xf/recv, and its content ends up in cardInfo.
    private void getCmd_XF30() {
        String url = "http://app.gasapp.example:8080/gas-api/card/xf30";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("deviceId", mDeviceId);
        params.put("cardType", "1");
        params.put("address", "0");
        params.put("length", "256");
        params.put("data", "");
        mCmd = 0x30;
        getCmd(url, params);
    }

    // Sends the command returned by url to the reader and handles each endpoint's body according
    // to its URL. A URL not listed does nothing, and an empty body aborts through handFailed.
    private void getCmd(String url, HashMap<String, String> params) {
        OkHttpHelper.getInstance().post(url, params, new LoadingCallback<StringResult>(this, true, null) {

            @Override
            public void success(StringResult result) {
                String data = result.body;
                if (!TextUtils.isEmpty(data)) {
                    switch (url) {
                        case "http://app.gasapp.example:8080/gas-api/card/xf10_02":
                            // The xf10_02 body has the form 'command%deviceId': for 'A1B2%D7' the
                            // reader gets A1B2 and mDeviceId becomes 'D7'. mCmd stays 0x10, so the
                            // next reply is checked for its command type again.
                            mDeviceId = data.split("%")[1];
                            sendData(CodeFormat.hexStr2ByteArr(data.split("%")[0]), "下发验证命令");
                            break;
                        case "http://app.gasapp.example:8080/gas-api/card/xf30":
                            sendData(CodeFormat.hexStr2ByteArr(data), "下发读卡命令");
                            break;
                        case "http://app.gasapp.example:8080/gas-api/card/xf40":
                            // Kept so that a write retry can resend it.
                            wCardData = data;
                            sendData(CodeFormat.hexStr2ByteArr(data), "下发写卡命令");
                            break;
                        case "http://app.gasapp.example:8080/gas-api/card/xf60":
                            sendData(CodeFormat.hexStr2ByteArr(data), "下发修改密钥命令");
                            break;
                    }
                } else {
                    handFailed();
                }

            }
        });
    }

    // Writes one command to the reader's write characteristic. The BLE library reports each
    // written packet through onWriteSuccess with current and total. Replies come back separately
    // through the notify callback, not here. A failure only logs and shows a toast, leaving mCmd
    // unchanged.
    private void sendData(byte[] sendData, final String info) {
        BleManager.getInstance().write(
                mBluetoothDevice,
                "0000FF92-0000-1000-8000-00805F9B34FB",
                "00009600-0000-1000-8000-00805F9B34FB",
                sendData,
                new BleWriteCallback() {

                    @Override
                    public void onWriteSuccess(final int current, final int total, final byte[] justWrite) {
                        try {
                            Log.i(TAG, "命令下发成功:" + current + "---" + total + "===" + CodeFormat.byteArr2HexStr(justWrite).toUpperCase(Locale.US));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onWriteFailure(final BleException exception) {
                        Log.i(TAG, "命令下发失败:" + exception.toString());
                        toast("下发命令失败！");

                    }
                });
    }

    // Fills the account text, starts the unwritten-records request and the price request, then
    // builds the payment list from the supplier's flags. Both requests are asynchronous, so this
    // method returns before either result arrives.
    private void loadDatas() {
        getNotToWriteCards();
        getUserInfo();
        if (!isBankSecurity()) {
            getPriceInfo();
        }
        if (mGasFeeInfo.supplier.bankpayUseState.equalsIgnoreCase("2") || mGasFeeInfo.supplier.bankpayUseState.equalsIgnoreCase("1")) {
            // The WeChat and Alipay states are joined into a two-character key where '1' in a
            // position adds that method. '11' offers both with WeChat checked, '12' WeChat only,
            // '21' Alipay only with mPayType switched to match, and '22' none.
            String combPayStates = mGasFeeInfo.supplier.wxpayUseState + mGasFeeInfo.supplier.alipayUseState;
            switch (combPayStates) {
                case "22":
                    break;
                case "12":
                    mTypes.add(new PayType(R.drawable.icon_cz_wx, "wxpay", "微信支付", true));
                    break;
                case "11":
                    mTypes.add(new PayType(R.drawable.icon_cz_wx, "wxpay", "微信支付", true));
                    mTypes.add(new PayType(R.drawable.icon_cz_zfb, "alipay", "支付宝支付", false));
                    break;
                case "21":
                    mPayType = "alipay";
                    mTypes.add(new PayType(R.drawable.icon_cz_zfb, "alipay", "支付宝支付", true));
                    break;
            }

        } else {
            // Other values name bank channels directly. Each case leaves mPayType matching its
            // checked item; for example, 'RCB%WX' selects 'wechat008'.
            switch (mGasFeeInfo.supplier.bankpayUseState) {
                case "CCB%WX":
                    mTypes.add(new PayType(R.drawable.icon_cz_wx, "wxpay", "微信支付", true));
                    break;
                case "RCB%WX":
                    mPayType = "wechat008";
                    mTypes.add(new PayType(R.drawable.icon_cz_wx, "wechat008", "微信支付", true));
                    mTypes.add(new PayType(R.drawable.icon_cz_rcb, "zhiepay008", "智e付支付", false));
                    break;
                case "RCB":
                    mPayType = "wxpay";
                    mTypes.add(new PayType(R.drawable.icon_cz_wx, "wxpay", "微信支付", true));
                    mTypes.add(new PayType(R.drawable.icon_cz_rcb, "zhiepay008", "智e付支付", false));
                    break;
                case "CCB":
                    mPayType = "ccb";
                    mTypes.add(new PayType(R.drawable.icon_cz_ccb, "ccb", "建设银行", true));
                    break;
            }
        }
        addPayTypes();
    }

    // Connects to the reader. On success the notify subscription starts 200 ms later through
    // handler, and mConnect becomes true only once that subscription succeeds. Any failure or
    // disconnect clears mConnect, and a disconnect the app did not request also shows a dialog.
    private void initService() {
        BleManager.getInstance().init(getApplication());
        BleManager.getInstance().connect(mBluetoothDevice, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                Log.i(TAG, "开始连接蓝牙设备");
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                Log.i(TAG, "连接蓝牙设备失败:" + exception.toString());
                mConnect = false;
                new CZCountDialog(CongZiBTCardGasAct_4442_XF.this).builder()
                        .setMsg("蓝牙连接失败！")
                        .setPositiveButton("我知道了", null).show();
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                Log.i(TAG, "蓝牙设备连接成功");
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startNotify();
                    }
                }, 200);
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                mConnect = false;
                if (isActiveDisConnected) {
                    Log.i(TAG, "主动断开蓝牙设备");
                } else {
                    Log.i(TAG, "蓝牙设备异常断开");
                    new CZCountDialog(CongZiBTCardGasAct_4442_XF.this).builder()
                            .setMsg("蓝牙连接已断开！")
                            .setPositiveButton("我知道了", null).show();
                }
            }
        });
    }

    // Subscribes to the reader's notify characteristic in the same service used for writing; each
    // chunk the reader sends is passed to recvData.
    public void startNotify() {
        BleManager.getInstance().notify(
                mBluetoothDevice,
                "0000FF92-0000-1000-8000-00805F9B34FB",
                "00009601-0000-1000-8000-00805F9B34FB",
                new BleNotifyCallback() {
                    @Override
                    public void onNotifySuccess() {
                        Log.i(TAG, "消息监听打开成功");
                        toast("连接成功");
                        mConnect = true;
                    }

                    @Override
                    public void onNotifyFailure(final BleException exception) {
                        Log.i(TAG, "消息监听打开失败:" + exception.toString());
                        mConnect = false;
                        new CZCountDialog(CongZiBTCardGasAct_4442_XF.this).builder()
                                .setMsg("蓝牙连接已断开！")
                                .setPositiveButton("我知道了", null).show();
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] recvData) {
                        recvData(recvData);
                    }
                });
    }

    // Reassembles a reader reply from notification chunks. A chunk whose hex starts with '53'
    // while no frame is open starts a new frame. The hex at positions 8 to 11, passed through
    // hexHigh2Low and parsed as a number N, gives pCount = ceil((N × 2 + 17) / 40); for N = 16
    // that is ceil(49 / 40) = 2 chunks.
    private void recvData(final byte[] recvData) {
        String data = CodeFormat.byteArr2HexStr(recvData).toUpperCase(Locale.US);
        Log.i(TAG, "命令接收:" + data);
        if (mCount == 0 && data.substring(0, 2).equalsIgnoreCase("53")) {
            mCount++;
            pCount = (int) Math.ceil(Arith.div(CodeFormat.hexStr2Int(CodeFormat.hexHigh2Low(data.substring(8, 12))) * 2 + 17, 40));
            this.recvData.append(data);
        } else if (mCount != 0) {
            mCount++;
            this.recvData.append(data);
        }
        if (mCount == pCount) {
            String recv_data = this.recvData.toString();
            Log.i(TAG, "完整命令接收:" + recv_data);
            mCount = 0;
            // Clearing the count and the buffer lets the next '53' chunk start a new frame.
            this.recvData.setLength(0);
            Message msg_recv = handler.obtainMessage(MESSAGE_SEVER);
            msg_recv.obj = recv_data;
            // arg1 1 is the value that handler's MESSAGE_SEVER branch requires before it forwards
            // the data.
            msg_recv.arg1 = 1;
            handler.sendMessage(msg_recv);
        }
    }

    // Runs the card action on the thread pool through sendCommand; of the two types, only WRITE
    // does anything, resending wCardData.
    private void card(int type) {
        Map<String, Object> rmap = new HashMap<String, Object>();
        rmap.put("TYPE", type);
        operateCard(rmap);
    }

    private void operateCard(Map<String, Object> map) {
        ThreadPoolUtils.execute(new sendCommand(map));
    }

    // Creates a payment order for the typed volume and hands it to the chosen channel. amount is
    // volume × CurPrice, so '10' at '2.53' sends 25.3. Each channel that completes ends in
    // getTradeState or getWriteCardData, and a pay type with no branch here makes no request.
    private void addAmount() {
        if (!checkEditText(et_amount, "请输入充值气量"))
            return;
        String amount = et_amount.getText().toString();
        String url = "http://app.gasapp.example:8080/gas-api/api/pay/meter/meterIcRecharge";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("supplierId", mGasFeeInfo.supplierId);
        params.put("accountNo", mGasFeeInfo.accountNo);
        params.put("payway", mPayType);
        params.put("gasamount", amount);
        params.put("price", mCurPriceInfo.CurPrice);
        params.put("amount", String.valueOf(Arith.mul(Double.parseDouble(amount), Double.parseDouble(mCurPriceInfo.CurPrice))));

        if (mPayType.equals("alipay")) {// 支付宝充值
            OkHttpHelper.getInstance().post(url, params, new LoadingCallback<StringResult>(this, null) {

                @Override
                public void success(StringResult result) {
                    String data = result.body;
                    if (!TextUtils.isEmpty(data)) {
                        // The order number comes from the third '&'-separated field:
                        // 'a=1&b=2&no="T9"' yields 'T9'. The whole body is then passed unchanged
                        // to the Alipay SDK.
                        String[] strs = data.split("&");
                        String val = strs[2];
                        String val2 = val.split("=")[1];
                        mTradeNo = val2.replace("\"", "");
                        new Alipay(CongZiBTCardGasAct_4442_XF.this, data, mAlipayHandler).pay();
                    }
                }
            });
        } else if (mPayType.equals("wxpay")) {//微信支付
            OkHttpHelper.getInstance().post(url, params, new LoadingCallback<WXResult>(this, null) {

                @Override
                public void success(WXResult result) {
                    if (result != null && result.body != null && result.body.appPayReqData != null) {
                        mTradeNo = result.body.tradeNo;
                        // An appid of 'YUE' marks an order settled without WeChat, so the trade is
                        // polled at once. Otherwise mState is set to 1 before WeChat opens, so the
                        // returning payment event polls it.
                        if ("YUE".equalsIgnoreCase(result.body.appPayReqData.appid)) {
                            toast("扣费成功,等待写卡...");
                            hideSoftInput(et_amount);
                            getTradeState();
                        } else {
                            mState = 1;
                            doWXPay(result.body.appPayReqData);
                        }

                    }
                }
            });
        } else if (mPayType.equals("yue")) {
            OkHttpHelper.getInstance().post(url, params, new LoadingCallback<StringResult>(this, null) {

                @Override
                public void success(StringResult result) {
                    if (result != null && result.body != null) {
                        toast("扣费成功,等待写卡...");
                        hideSoftInput(et_amount);
                        TradeInfo info = new Gson().fromJson(result.body, TradeInfo.class);
                        mTradeNo = info.tradeNo;
                        getTradeState();
                    }
                }
            });
        } else if (mPayType.equals("ccb")) {
            OkHttpHelper.getInstance().post(url, params, new LoadingCallback<StringResult>(this, null) {

                @Override
                public void success(StringResult result) {
                    if (result != null && result.body != null) {
                        hideSoftInput(et_amount);
                        TradeInfo info = new Gson().fromJson(result.body, TradeInfo.class);
                        mTradeNo = info.tradeNo;
                        ccbPay(info);
                    }
                }
            });
        } else if (mPayType.equals("zhiepay008")) {
            // This channel uses its own endpoint and also sends mPayType as payType. The returned
            // data goes to AppUtils.launchApp, and mState 1 lets the returning event poll the
            // trade.
            params.put("payType", mPayType);
            OkHttpHelper.getInstance().post("http://app.gasapp.example:8080/gas-api/api/rcbank/meterIcRecharge", params, new LoadingCallback<StringResult>(this, null) {
                @Override
                public void success(StringResult response) {
                    if (response != null && response.body != null) {
                        mState = 1;
                        hideSoftInput(et_amount);
                        TradeInfo info = new Gson().fromJson(response.body,
                                TradeInfo.class);
                        mTradeNo = info.tradeNo;
                        AppUtils.launchApp(CongZiBTCardGasAct_4442_XF.this, info.data);
                    }
                }
            });
        }
    }

    // Bank-security order: sends the volume with tradeAmount '0' and opens the info screen with
    // the raw body. mState is set before the request so that a later payment event polls the
    // stored tradeNo; optString yields an empty string when tradeNo is missing.
    private void addAmountOfBand_Security() {
        if (!checkEditText(et_amount, "请输入充值气量"))
            return;
        mState = 1;
        String url = "http://app.gasapp.example:8080/gas-api/api/pay/enesys/meter/meterIcRecharge";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("supplierId", mGasFeeInfo.supplierId);
        params.put("accountNo", mGasFeeInfo.accountNo);
        params.put("tradeGasAmount", et_amount.getText().toString());
        params.put("tradeAmount", "0");
        OkHttpHelper.getInstance().post(url, params, new LoadingCallback<StringResult>(this, null) {

            @Override
            public void success(StringResult result) {
                if (result != null && result.body != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result.body);
                        mTradeNo = jsonObject.optString("tradeNo");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    CongZiBTCardGasInfoAct_4442_XF.show(CongZiBTCardGasAct_4442_XF.this, result.body);
                }
            }
        });
    }

    // Pays through the CCB SDK once the phone's IP is known; the merchant string carries that IP,
    // the trade number and the amount. Both SDK outcomes call updateState, and writing continues
    // only if finishTrade answers '00000'.
    private void ccbPay(final TradeInfo tradeInfo) {
        IPUtil.getIPAddress(new IPUtil.GetPhoneIPListener() {
            @Override
            public void success(String ip) {
                MerchantsString merchantsString = new MerchantsString();
                merchantsString.CLIENTIP = ip;
                merchantsString.ORDERID = tradeInfo.tradeNo;
                merchantsString.PAYMENT = tradeInfo.tradeAmount;
                final String string = merchantsString.toString();
                Log.i(TAG, "ccbPay: " + string);
                CcbMorePay.getInstance().pay(CongZiBTCardGasAct_4442_XF.this, string, new CcbPayResultListener() {
                    @Override
                    public void onSuccess(Map<String, String> backParams) {
                        updateState(tradeInfo);
                    }

                    @Override
                    public void onFailed(String backParams) {
                        updateState(tradeInfo);
                    }
                });
            }

            @Override
            public void failed(String s) {
                Log.i(TAG, "onFailed: " + s);
                toast("支付失败，请检查网络");
            }
        });

    }

    private void updateState(TradeInfo tradeInfo) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tradeNo", tradeInfo.tradeNo);
        params.put("payAmount", tradeInfo.tradeAmount);
        OkHttpHelper.getInstance().post("http://app.gasapp.example:8080/gas-api/api/pay/trade/finishTrade", params,
                new LoadingCallback<StringResult>(CongZiBTCardGasAct_4442_XF.this, true, null) {

                    @Override
                    public void success(StringResult result) {
                        if (result.code.equals("00000")) {
                            getWriteCardData();
                        }
                    }
                });
    }

    // Opens WeChat with the server's prepay fields; if the installed WeChat's supported API level
    // is below the checked constant, a toast is shown instead. The method does not wait for the
    // outcome: writing continues from onEventMainThread while mState is 1.
    public void doWXPay(WXResult.WXInfo.WXBean info) {
        IWXAPI api = WXAPIFactory.createWXAPI(this, info.appid, false);
        api.registerApp(info.appid);
        if (api.getWXAppSupportAPI() >= 0x22000001) {
            try {
                PayReq req = new PayReq();
                req.appId = info.appid;
                req.partnerId = info.partnerid;
                req.prepayId = info.prepayid;
                req.nonceStr = info.noncestr;
                req.timeStamp = info.timestamp;
                req.sign = info.sign;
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

    // Receives the Alipay SDK result as msg.what 1. Status '9000' polls the trade for writing,
    // '8000' only reports that the result is still pending, and any other status reports failure.
    public Handler mAlipayHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResult();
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
            }
        }
    };


    // Polls the trade until the server reports state 1, then fetches write data. Otherwise it
    // retries once a second through handler; getTradeCount allows six retries, so at most seven
    // queries run before it gives up with a pending-result toast. A code other than '00000' stops
    // polling without a message.
    private void getTradeState() {
        String url = "http://app.gasapp.example:8080/gas-api/api/pay/trade";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tradeNo", mTradeNo);
        OkHttpHelper.getInstance().post(url, params, new LoadingCallback<StringResult>(this, true, null) {

            @Override
            public void success(StringResult result) {
                if (result.code.equals("00000")) {
                    Trade trade = new Gson().fromJson(result.body, Trade.class);
                    int tradeState = trade.state;
                    if (tradeState == 1) {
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

    // Asks the server for the data to write. val is the new card total, the purchased or unwritten
    // volume plus the value read from the card: buying 20 on a card holding '0' sends 20 + 0.
    // Bank-security mode uses the vcc endpoint keyed by card number, and other modes use the
    // account number. This needs a prior read, because mCardReadInfo and cardInfo come from it.
    private void getWriteCardData() {
        String url;
        String accountNo = "";
        HashMap<String, String> map = new HashMap<String, String>();
        if (isBankSecurity()) {
            url = "http://app.gasapp.example:8080/gas-api/ic/vcc/write";
            map.put("cardNo", mCardReadInfo.CardNo);
            map.put("rechargeCount", "0");
            map.put("contentJSON", "");
            map.put("chargeMode", "2");
        } else {
            url = "http://app.gasapp.example:8080/gas-api/ic/write";
            accountNo = mGasFeeInfo.accountNo;
            map.put("accountNo", accountNo);
        }
        map.put("supplierId", mGasFeeInfo.supplierId);
        if (isHaveNotWriteData) {
            // For unwritten records the summed volume replaces the typed one; for example, 15
            // unwritten on a card holding '0' sends 15 + 0.
            map.put("val", String.valueOf(Arith.add(Double.parseDouble(notWriteCardAmount + ""), Double.parseDouble(mCardReadInfo.CardVal))));
        } else {
            map.put("val", String
                    .valueOf(Arith.add(Double.parseDouble(et_amount.getText().toString()),
                            Double.parseDouble(mCardReadInfo.CardVal))));
        }

        map.put("cardInfo", cardInfo);
        OkHttpHelper.getInstance().post(url, map, new LoadingCallback<StringResult>(this, true, null) {

            @Override
            public void success(StringResult response) {
                onWriteCardDataSuccess(response);
            }
        });
    }

    // Only RetCode '0' proceeds. The returned card info becomes mCardInfo, its text from index 64
    // onward goes to xf40 with the verify key and trade number, and mCmd becomes 0x40 so the
    // reader's reply is checked as a write. Other codes and an empty body stop without a message.
    private void onWriteCardDataSuccess(StringResult result) {
        if (result.code.equals("00000")) {
            String data = result.body;
            if (data.isEmpty()) {
                return;
            }
            CardWriteInfo info = new Gson().fromJson(data, CardWriteInfo.class);
            String retCode = info.RetCode;
            if (retCode.equals("0")) {
                mCardInfo = info.RetVal;
                String url = "http://app.gasapp.example:8080/gas-api/card/xf40";
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("deviceId", mDeviceId);
                params.put("cardType", "1");
                params.put("cardKey", mCardInfo.VerifyPw);
                params.put("tradeNo", mTradeNo);
                params.put("data", mCardInfo.CardInfo
                        .substring(64));
                mCmd = 0x40;
                getCmd(url, params);
            }
        }
    }

    private void getUserInfo() {
        tv_no_value.setText(mGasFeeInfo.accountNo);
        tv_name_value.setText(mGasFeeInfo.userName);
    }

    // Fetches the current price and allowance into mCurPriceInfo; the text watchers do nothing
    // until it arrives. HasLadderPrice '0' relabels the allowance as the plain maximum.
    private void getPriceInfo() {
        String url = "http://app.gasapp.example:8080/gas-api/api/customer/gasfee/meter/curprice/query";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("supplierId", mGasFeeInfo.supplierId);
        params.put("accountNo", mGasFeeInfo.accountNo);
        OkHttpHelper.getInstance().post(url, params, new LoadingCallback<StringResult>(this, true, null) {

            @Override
            public void success(StringResult result) {
                if (result.code.equals("00000")) {
                    Gson gson = new Gson();
                    mCurPriceInfo = gson.fromJson(result.body, CurPriceInfo.class);
                    DecimalFormat df = new DecimalFormat("0.00");
                    tv_price_value.setText(df.format(Double.parseDouble(mCurPriceInfo.CurPrice)) + "元/方");
                    tv_ladder_total_amount_value.setText(df.format(Double.parseDouble(mCurPriceInfo.LadderAmount)) + "方");
                    tv_ladder_amount_value.setText(df.format(Double.parseDouble(mCurPriceInfo.AlowAmount)) + "方");
                    if (mCurPriceInfo.HasLadderPrice.equals("0")) {
                        tv_ladder_amount_text.setText("当前最大可购量");
                    }
                }
            }
        });
    }

    // Loads recharges that are paid but not yet written. When any exist, their volumes are summed
    // into notWriteCardAmount and their trade numbers joined into mTradeNo, so 'A1' and 'B2' give
    // 'A1,B2', and the screen switches to the record list with a write button.
    private void getNotToWriteCards() {
        mNotWriteCardsAdapter = new NotWriteCardsAdapter(this, type);
        mLvNotWrite.setAdapter(mNotWriteCardsAdapter);
        String url = "http://app.gasapp.example:8080/gas-api/api/customer/gasfee/meter/ic/unfinish";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("supplierId", mGasFeeInfo.supplierId);
        params.put("accountNo", mGasFeeInfo.accountNo);
        OkHttpHelper.getInstance().post(url, params, new LoadingCallback<NotToWriteCardResult>(this, true, null) {

            @Override
            public void success(NotToWriteCardResult result) {
                if (result.body != null && result.body.size() > 0) {
                    //有
                    List<NotToWriteCardInfo> results = result.body;
                    for (NotToWriteCardInfo info : results) {
                        notWriteCardAmount += info.tradeGasAmount;
                        mTradeNo += info.tradeNo + ",";
                    }
                    // Drops the trailing comma left by the loop; the list is non-empty here, so
                    // the string ends with one.
                    mTradeNo = mTradeNo.substring(0, mTradeNo.length() - 1);
                    isHaveNotWriteData = true;
                    setTopTitle("未写卡充值记录");
                    tv_cz.setText("写卡");
                    mSlNomal.setVisibility(View.GONE);
                    mLvNotWrite.setVisibility(View.VISIBLE);
                    mNotWriteCardsAdapter.setData(result.body);
                    Log.i("测试", "success: " + mTradeNo + "-----" + notWriteCardAmount);
                } else {
                    //没有
                    isHaveNotWriteData = false;
                    tv_cz.setText("充值");
                    mSlNomal.setVisibility(View.VISIBLE);
                    mLvNotWrite.setVisibility(View.GONE);
                }
            }
        });
    }

    // systemType 2 selects bank-security mode, which changes the endpoints, hides the pricing and
    // skips the volume limits.
    private boolean isBankSecurity() {
        if (mGasFeeInfo.supplier.systemType == 2) {
            return true;
        }
        return false;
    }

    // Cards in systemType 2 are compared after inserting '00' after their first three characters,
    // so '1234567' is checked as '123004567'. Other systems compare the account number read from
    // the card.
    private boolean verifyCard(CardReadInfo readInfo, GasFeeInfo feeInfo) {
        if (feeInfo.supplier.systemType == 2) {//卡号第3位后补00再比对

            if (!TextUtils.isEmpty(readInfo.CardNo)) {
                String tempCardNo = readInfo.CardNo.substring(0, 3) + "00" + readInfo.CardNo.substring(3);
                return tempCardNo.equals(feeInfo.cardNo);
            }
            return false;
        } else {
            return readInfo.AccountNo.equals(feeInfo.accountNo);
        }

    }

    // Decodes cardInfo through /ic/read. After a write (resultCheck true), it compares CardVal
    // before and after: an unchanged value means the order was already written, otherwise the
    // write succeeded, and either dialog closes the screen. A normal read accepts the card only
    // with RetCode '1111', ChargeMode '2' and a passing verifyCard check; other codes show their
    // own dialogs and leave mReadState unchanged.
    private void getCardDetail() {
        String url = "http://app.gasapp.example:8080/gas-api/ic/read";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("supplierId", mGasFeeInfo.supplierId);
        params.put("cardInfo", cardInfo);
        OkHttpHelper.getInstance().post(url, params, new LoadingCallback<StringResult>(this, true, null) {

            @Override
            public void success(StringResult result) {
                hideLoading();
                if (result.code.equals("00000")) {
                    Gson gson = new Gson();
                    if (resultCheck) {
                        resultCheck = false;
                        String before = mCardReadInfo.CardVal;
                        mCardReadInfo = gson.fromJson(result.body, CardReadInfo.class);
                        String after = mCardReadInfo.CardVal;
                        String tip;
                        if (before.equals(after)) {
                            tip = "重复写卡订单，无法增加";
                        } else {
                            tip = "写卡成功！请关闭电源后再上表";
                        }
                        new CZCountDialog(CongZiBTCardGasAct_4442_XF.this).builder()
                                .setMsg(tip)
                                .setPositiveButton("我知道了", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        finish();
                                    }
                                }).show();
                        return;
                    }
                    mCardReadInfo = gson.fromJson(result.body, CardReadInfo.class);
                    if (mCardReadInfo.RetCode.equals("1111")) {
                        if (mCardReadInfo.ChargeMode.equals("2")) {//再加一层验证
                            if (verifyCard(mCardReadInfo, mGasFeeInfo)) {
                                if (Double.parseDouble(mCardReadInfo.CardVal) == 0) {
                                    tv_card_gas_value.setText("0.00方");
                                } else {
                                    DecimalFormat df = new DecimalFormat("0.00");
                                    tv_card_gas_value.setText(df.format(Double.parseDouble(mCardReadInfo.CardVal)) + "方");
                                }
                                toast("读卡成功");
                                mReadState = true;
                                return;
                            }
                        }
                        mReadState = false;
                        new CZCountDialog(CongZiBTCardGasAct_4442_XF.this).builder()
                                .setMsg("非此账户的用户卡")
                                .setPositiveButton("我知道了", null).show();
                    } else if (mCardReadInfo.RetCode.equals("2222")) {
                        new CZCountDialog(CongZiBTCardGasAct_4442_XF.this).builder()
                                .setMsg("读卡失败！")
                                .setPositiveButton("我知道了", null).show();
                    } else if (mCardReadInfo.RetCode.equals("3333")) {
                        new CZCountDialog(CongZiBTCardGasAct_4442_XF.this).builder()
                                .setMsg("卡号不正确！")
                                .setPositiveButton("我知道了", null).show();
                    } else if (mCardReadInfo.RetCode.equals("4444")) {
                        new CZCountDialog(CongZiBTCardGasAct_4442_XF.this).builder()
                                .setMsg("表号不正确！")
                                .setPositiveButton("我知道了", null).show();
                    } else if (mCardReadInfo.RetCode.equals("5555")) {
                        new CZCountDialog(CongZiBTCardGasAct_4442_XF.this).builder()
                                .setMsg("判卡失败！")
                                .setPositiveButton("我知道了", null).show();
                    }
                }
            }
        });
    }


    // Reports the write outcome to the server: writeFlag '1' after a successful write, or '2'
    // after a repeated write-stage error with tip as the message. On success it clears the saved
    // write record and the read state and leaves unwritten mode. For '2' it only shows tip; for
    // '1' it re-reads the card with resultCheck set so that getCardDetail can confirm the value
    // changed.
    private void updateTradeState(final String writeFlag, final String tip) {
        String url = "http://app.gasapp.example:8080/gas-api/api/pay/trade/updateTrade";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("supplierId", mGasFeeInfo.supplierId);
        params.put("accountNo", mGasFeeInfo.accountNo);
        params.put("tradeType", "1");
        params.put("tradeNo", mTradeNo);
        params.put("writeFlag", writeFlag);
        OkHttpHelper.getInstance().post(url, params, new LoadingCallback<StringResult>(this, true, null) {

            @Override
            public void success(StringResult result) {
                hideLoading();
                if (result.code.equals("00000")) {
                    mReadState = false;
                    if (isHaveNotWriteData) {
                        mSlNomal.setVisibility(View.VISIBLE);
                        mLvNotWrite.setVisibility(View.GONE);
                        tv_cz.setText("充值");
                        isHaveNotWriteData = false;
                    }

                    Config.saveWriteCardRecord("");
                    if ("2".equals(writeFlag)) {
                        new CZCountDialog(CongZiBTCardGasAct_4442_XF.this).builder()
                                .setMsg(tip)
                                .setPositiveButton("我知道了", null).show();
                        return;
                    }
                    resultCheck = true;
                    getCmd_XF30();
                }
            }
        });
    }

    // Marks the trade written ('1') and clears the saved record, without the re-read that
    // updateTradeState performs.
    private void updateTradeState2() {
        String url = "http://app.gasapp.example:8080/gas-api/api/pay/trade/updateTrade";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("supplierId", mGasFeeInfo.supplierId);
        params.put("accountNo", mGasFeeInfo.accountNo);
        params.put("tradeType", "1");
        params.put("tradeNo", mTradeNo);
        params.put("writeFlag", "1");
        OkHttpHelper.getInstance().post(url, params, new LoadingCallback<StringResult>(this, true, null) {

            @Override
            public void success(StringResult result) {
                hideLoading();
                if (result.code.equals("00000")) {
                    Config.saveWriteCardRecord("");
                }
            }
        });
    }

    // Runs on the main thread and completes the card steps posted by recvData and aessServer.
    private Handler handler = new Handler() {
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case MESSAGE_READ:

                    break;

                case MESSAGE_WRITE://写卡成功
                    // The trade number is saved through Config before reporting and cleared only
                    // once the server accepts the update, so a write whose report fails stays
                    // recorded.
                    Config.saveWriteCardRecord(mTradeNo);
                    hideLoading();
                    // With mErrCount at 0, any later write-stage error reports a failed trade
                    // straight away.
                    mErrCount = 0;
                    updateTradeState("1", "写卡成功！请关闭电源后再上表");
                    break;
                case MESSAGE_ERROR:
                    hideLoading();
                    int error_arg = msg.arg1;
                    int method = msg.arg2;
                    String tip = "";
                    // Write-stage errors (arg2 1): the first one, with mErrCount at 1, only shows
                    // a toast and drops the count to 0, which allows one resend from clickView. A
                    // later one reports the trade with writeFlag '2'. Error kind 1 does not
                    // decrement the count.
                    if (method == 1) {
                        mReWrite = true;
                        switch (error_arg) {
                            case 1://一般错误
                                tip = "连接错误";
                                break;
                            case 2:
                                if (mErrCount == 1) {
                                    tip = "核对卡片密钥错误,请再次点击充值";
                                } else {
                                    tip = "核对卡片密钥错误,请到营业厅处理";
                                }
                                break;
                            case 3://写卡失败
                                if (mErrCount == 1) {
                                    tip = "写卡失败,请再次点击充值";
                                } else {
                                    tip = "写卡失败,请到营业厅处理";
                                }
                                break;
                            case 4://密钥更新失败
                                if (mErrCount == 1) {
                                    tip = "卡片密钥更新失败,请再次点击充值";
                                } else {
                                    tip = "卡片密钥更新失败,请到营业厅处理";
                                }
                                break;
                        }
                        if (mErrCount == 1) {
                            toast(tip);
                        } else {
                            updateTradeState("2", tip);
                        }
                        if (msg.arg1 != 1) {
                            mErrCount--;
                        }
                        if (!isBankSecurity()) {
                            getPriceInfo();//重新获取价格
                        }
                    } else {
                        if (error_arg == 1) {
                            toast("连接错误");
                        } else if (error_arg == 2) {
                            toast("读卡失败");
                        }
                    }
                    break;
                case MESSAGE_SEVER:
                    int cmd_id = msg.arg1;
                    String data = String.valueOf(msg.obj);
                    // Only replies tagged 1 by recvData are forwarded, and the route depends on
                    // the step held in mCmd.
                    if (cmd_id == 0x01) {
                        if (mCmd == 0x10) {
                            // During the handshake, the hex at positions 14 and 15 picks the next
                            // call. '01' asks xf10_02 for the verify command and the device ID;
                            // any other value sends the reply to xf10_02/recv for a verdict.
                            String cmd_type = data.substring(14, 16);
                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("data", data);
                            if (cmd_type.equalsIgnoreCase("01")) {
                                getCmd("http://app.gasapp.example:8080/gas-api/card/xf10_02", params);
                            } else {
                                aessServer("http://app.gasapp.example:8080/gas-api/card/xf10_02/recv", params);
                            }
                        } else if (mCmd == 0x30 || mCmd == 0x40 || mCmd == 0x50 || mCmd == 0x60 || mCmd == 0x20) {
                            // All later steps, including the reset, send the reply together with
                            // the device ID to one endpoint, and aessServer then acts on mCmd.
                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("deviceId", mDeviceId);
                            params.put("data", data);
                            aessServer("http://app.gasapp.example:8080/gas-api/card/xf/recv", params);
                        }
                    }
                    break;
            }
        }
    };

    // Runnable executed on the thread pool by operateCard; TYPE READ maps to readCard and WRITE to
    // writeCard.
    private class sendCommand implements Runnable {
        private Map<String, Object> param = null;
        private Message msg = null;

        @SuppressWarnings("unused")
        public sendCommand(Map<String, Object> map) {
            this.param = map;
        }

        @Override
        public void run() {
            // TYPE must be present as an Integer; card() is the caller shown here and puts one.
            int t = (Integer) param.get("TYPE");
            if (t == READ) {
                readCard();
            } else if (t == WRITE) {
                writeCard();
            }
        }

        /**
         * Resends the write command that getCmd stored from the last xf40 reply, off the main
         * thread; an empty string sends nothing.
         */
        private void writeCard() {
            if (!wCardData.isEmpty()) {
                Log.i(TAG, "writeCard: 开始写卡");
                sendData(CodeFormat.hexStr2ByteArr(wCardData), "下发写卡命令");
            }
        }

        @Deprecated
        private void readCard() {
        }
    }
}
