/*
 * Runs a prepaid gas-card top-up screen over a Bluetooth LE card reader. Each card reply reaches
 * mUARTStatusChangeReceiver as a SERVER_DATA broadcast, goes to `handler` as message 3, and is
 * routed by its two-character prefix in aessServer. aessServer relays it to a matching server
 * endpoint and sends the server's reply back to the card through mService. After the handshake and
 * card read, the user picks an amount and pay type. addAmount then creates an order, getTradeState
 * polls until it is paid, getWriteCardData fetches UD12, card(WRITE) writes it, and the "11" reply
 * is checked before updateTradeState reports the result. Fields such as mDeviceId, mUD05,
 * cardInfo, mCardReadInfo, mTradeNo, isRollBack and isHaveNotWriteData carry state between these
 * asynchronous steps.
 */
package pw.zalvitix.xftec.act.home;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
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

import com.alibaba.fastjson.JSONObject;
import com.ccb.ccbnetpay.CcbMorePay;
import com.ccb.ccbnetpay.message.CcbPayResultListener;
import com.ccb.ccbnetpay.util.IPUtil;
import com.csii.paysdk.util.AppUtils;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.act.adapter.NotWriteCardsAdapter;
import pw.zalvitix.xftec.base.BaseAct;
import pw.zalvitix.xftec.base.Config;
import pw.zalvitix.xftec.base.TopView;
import pw.zalvitix.xftec.bean.BHResult;
import pw.zalvitix.xftec.bean.CardInfo;
import pw.zalvitix.xftec.bean.CardReadInfo;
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
import pw.zalvitix.xftec.bean.WriteTXCardBean;
import pw.zalvitix.xftec.ble.service.BLEService_BH;
import pw.zalvitix.xftec.libs.dialog.CZCountDialog;
import pw.zalvitix.xftec.libs.http.LoadingCallback;
import pw.zalvitix.xftec.libs.http.OkHttpHelper;
import pw.zalvitix.xftec.libs.http.SpotsDialog;
import pw.zalvitix.xftec.libs.pay.zfb.Alipay;
import pw.zalvitix.xftec.libs.pay.zfb.PayResult;
import pw.zalvitix.xftec.receiver.FinishActReceiver;
import pw.zalvitix.xftec.utils.Arith;
import pw.zalvitix.xftec.utils.ThreadPoolUtils;

/**
 * The lint suppression covers the two anonymous Handler subclasses, mAlipayHandler and handler,
 * which hold an implicit reference to the activity; onDestroy removes every pending message and
 * delayed poll from `handler` so none runs after the screen is gone.
 */
@SuppressLint("HandlerLeak")
public class CongZiBTCardGasAct_4442_BH extends BaseAct {

    private static final String TAG = "CongZiBTCardGasAct_4442_BH";
    private GasFeeInfo mGasFeeInfo;
    private SpotsDialog pDialog;
    private CurPriceInfo mCurPriceInfo;
    private BluetoothDevice mBluetoothDevice;
    private CardReadInfo mCardReadInfo;
    private WriteTXCardBean mWriteTXCardBean;
    private CardInfo mCardInfo;

    /**
     * Set from the second element of the ud02 reply during the "01" step and then sent with the
     * ud04, ud06, recvUD11, ud25, ud24 and ud12_1 requests; it stays empty until that step
     * succeeds.
     */
    private String mDeviceId = "";
    /**
     * First element of the ud02 reply; it is only sent back in the ud04 request of the "03" step.
     */
    private String mIndex = "";
    /**
     * Raw "05" card reply, kept because getCardData must send it again after the "71" step
     * succeeds; while it is empty getCardData stops with a read-failure toast.
     */
    private String mUD05 = "";
    /**
     * Pay type sent as "payway" and used by addAmount to pick a payment branch; loadDatas may
     * replace the "wxpay" default, and tapping a pay-type row replaces it again.
     */
    public String mPayType = "wxpay";
    /**
     * Rows rendered by addPayTypes; after a tap, only the row whose name matches the tapped tag
     * has checked set to true.
     */
    public ArrayList<PayType> mTypes = new ArrayList<>();

    private FinishActReceiver mFinishActReceiver;
    /**
     * Set and cleared only by the GATT connected and disconnected broadcasts; clickView refuses
     * both the recharge and the card-read buttons while it is false.
     */
    private boolean mConnect = false;
    /**
     * True only after getCardDetail accepts a card that belongs to this account, and cleared again
     * once updateTradeState gets a success code, so each top-up needs a fresh read. It also
     * decides how aessServer treats a "7F" reply: before a read the card is reset, after a read it
     * counts as a write error.
     */
    private boolean mReadState = false;
    /**
     * Set by any write-phase error message; after that, the recharge button rewrites the existing
     * UD12 (only while mErrCount is 0) instead of calling addAmount to create a new order.
     */
    private boolean mReWrite = false;
    /**
     * Retry budget for card writes, starting at 1. Worked case: a first error with arg1 3 shows
     * "写卡失败,请再次点击充值" as a toast and drops the count to 0, which allows one rewrite. A second error
     * then reports the trade with writeFlag "2" and drops the count to -1. A successful write sets
     * it to 0.
     */
    private int mErrCount = 1;
    /**
     * Counts how many times getTradeState has re-queried after a reply that was not yet paid; it
     * is reset to 0 when the trade shows paid.
     */
    private int getTradeCount = 0;
    /**
     * Trade number of the current order, or, in unfinished-write mode, every unfinished trade
     * number joined by commas, for example "T1,T2"; it is sent to the trade and updateTrade
     * endpoints.
     */
    private String mTradeNo = "";
    /**
     * Set to 1 just before control passes to an external payment app, so that the EventBus event
     * fired on return polls the trade state only once and then resets it to 0.
     */
    private int mState = 0;//表示支付宝/微信的支付状态
    /**
     * Text of the last card reply. The receiver drops a reply equal to it, so a duplicated
     * consecutive reply is processed once; shakeHand and card() reset it to an empty string so the
     * first reply of a new exchange is never taken for a duplicate.
     */
    private String temporaryVariable = "";//临时变量

    // 未写卡记录
    private boolean isHaveNotWriteData = false;
    // 写卡退费
    private boolean isRollBack = false;
    // 未写卡产生的总气量
    private int notWriteCardAmount = 0;
    // 未写卡页面类型
    private int type = 1;
    /**
     * Card write command taken from the ud12_1 reply; sendCommand.writeCard sends it to the card,
     * and the card's reply comes back with the prefix "11".
     */
    private String UD12;
    /**
     * Server reply from the cardData endpoint; it is sent unchanged to the ic/read endpoint and in
     * every ud12_1 request.
     */
    private String cardInfo;

    // 蓝牙服务
    private BLEService_BH mService;

    @Bind(R.id.cz_cg_tv_cz)
    TextView tv_cz;
    @Bind(R.id.cz_cg_tv_card_gas_value)
    TextView tv_card_gas_value;
    @Bind(R.id.cz_cg_tv_ladder_amount_text)
    TextView tv_ladder_amount_text;
    @Bind(R.id.cz_cg_tv_ladder_total_amount_value)
    TextView tv_ladder_total_amount_value;
    @Bind(R.id.cz_cg_tv_ladder_amount_value)
    TextView tv_ladder_amount_value;
    @Bind(R.id.cz_cg_tv_no_value)
    TextView tv_no_value;
    @Bind(R.id.cz_cg_tv_name_value)
    TextView tv_name_value;
    @Bind(R.id.cz_cg_tv_price_value)
    TextView tv_price_value;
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
    //未写卡列表
    @Bind(R.id.lv_not_write)
    ListView mLvNotWrite;
    /**
     * Holds the normal recharge form; getNotToWriteCards and updateTradeState show either this
     * view or mLvNotWrite, never both.
     */
    @Bind(R.id.sl_nomal)
    ScrollView mSlNomal;
    private NotWriteCardsAdapter mNotWriteCardsAdapter;

    /**
     * Starts this screen with the extras "obj_one" and "obj_two", which processLogic reads back
     * under the same keys; gasFeeInfo travels as a Serializable and the device as a Parcelable.
     */
    public static void show(Context context, GasFeeInfo gasFeeInfo, BluetoothDevice bluetoothDevice) {
        Intent intent = new Intent(context, CongZiBTCardGasAct_4442_BH.class);
        intent.putExtra("obj_one", gasFeeInfo);
        intent.putExtra("obj_two", bluetoothDevice);
        context.startActivity(intent);
    }

    /**
     * EventBus delivers this on the main thread for the string events posted after returning from
     * an external payment. Both events poll the trade only when mState is 1, and reset it first so
     * that a repeated event cannot start a second poll. The plain pay event also shows the paid
     * toast once when Config.isWXPay is 1, and it clears that flag.
     */
    public void onEventMainThread(String string) {
        if (!TextUtils.isEmpty(string) && string.equalsIgnoreCase("event_string_pay_msg")) {
            if (mState == 1) {
                mState = 0;

                if (Config.isWXPay == 1) {
                    Config.isWXPay = 0;
                    toast("支付成功,等待写卡...");
                }

                getTradeState();
            } else {
                toast("写卡错误，请前往营业厅处理");
            }
        } else if (!TextUtils.isEmpty(string) && string.equalsIgnoreCase("event_string_h5_pay_msg")) {
            if (mState == 1) {
                mState = 0;

                getTradeState();
            } else {
                toast("写卡错误，请前往营业厅处理");
            }
        }
    }

    /**
     * Tears down everything processLogic and loadLayout set up: the EventBus registration, both
     * receivers, all pending handler messages and delayed polls, and the service binding. The
     * local broadcast unregister sits inside a try block so that any exception there is ignored
     * and unbindService still runs.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);

        // 关闭对话框
        hideLoading();

        hideSoftInput(et_amount);

        unregisterReceiver(mFinishActReceiver);

        handler.removeCallbacksAndMessages(null);

        // 关闭蓝牙连接
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mUARTStatusChangeReceiver);
        } catch (Exception exception) {
        }
        unbindService(mServiceConnection);

        mService = null;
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

    /**
     * mGasFeeInfo must be read from the intent before loadDatas runs, because every request and
     * the pay-type selection in loadDatas dereference it. initService starts the Bluetooth binding
     * first so that the connection can come up while the price and record requests are in flight.
     */
    @Override
    protected void processLogic() {
        setTopTitle("卡片充值");

        pDialog = new SpotsDialog(this);

        // 燃气信息
        mGasFeeInfo = (GasFeeInfo) getIntent().getSerializableExtra("obj_one");

        mBluetoothDevice = getIntent().getParcelableExtra("obj_two");

        //---绑定蓝牙服务---
        initService();

        //---读取信息---
        loadDatas();

        mFinishActReceiver = new FinishActReceiver(this);

        IntentFilter filter = new IntentFilter();
        // A broadcast with this action reaches FinishActReceiver, which is constructed with this
        // activity.
        filter.addAction("XF_FINISH_ACTIVITY_WX_CONG_ZI");

        registerReceiver(mFinishActReceiver, filter);

        et_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(et_amount.getText())) {
                    tv_money_value.setText("0.00元");
                } else {
                    int value = Integer.parseInt(et_amount.getText().toString());
                    if (mCurPriceInfo != null && !TextUtils.isEmpty(mCurPriceInfo.CurPrice)) {
                        tv_money_value.setText(new DecimalFormat("0.00").format(Arith.mul(value, Double.parseDouble(mCurPriceInfo.CurPrice))) + "元");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 气价尚未获取时不做上限校验
                if (mCurPriceInfo == null) {
                    return;
                }
                // The limit is truncated to a whole number, so an AlowAmount of "20.5" gives a
                // limit of 20 and an input of 21 is rejected, while the toast still shows "20.50".
                int AlowAmount = (int) Double.parseDouble(mCurPriceInfo.AlowAmount);
                if (!et_amount.getText().toString().equals("")) {
                    if (mCurPriceInfo.HasLadderPrice.equals("0")) {
                        if (Integer.parseInt(et_amount.getText().toString()) > AlowAmount) {
                            toast("当前最多可购" + new DecimalFormat("0.00").format(Double.parseDouble(mCurPriceInfo.AlowAmount)) + "方");
                            tv_money_value.setText("0.00元");
                            et_amount.setText("");
                        }
                    } else {
                        if (Integer.parseInt(et_amount.getText().toString()) > AlowAmount) {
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
     * Rebuilds the whole list on every call. Each row's click handler finds the row by its
     * display-name tag, marks that PayType checked, copies its type into mPayType, and then calls
     * this method again to redraw the check marks. Because rows are matched by name, display names
     * must be unique within mTypes.
     */
    public void addPayTypes() {
        ll_pay_type_content.removeAllViews();
        for (PayType payType : mTypes) {
            View view = LinearLayout.inflate(this, R.layout.cong_zi_type_item, null);
            ImageView iv_icon = (ImageView) view.findViewById(R.id.cz_type_item_iv_icon);
            TextView tv_name = (TextView) view.findViewById(R.id.cz_type_item_tv_name);
            ImageView iv_gou = (ImageView) view.findViewById(R.id.cz_type_item_iv_gou);

            iv_icon.setImageResource(payType.resId);
            tv_name.setText(payType.name);
            iv_gou.setImageResource(payType.checked ? R.drawable.icon_cz_gou_2 : R.drawable.icon_cz_gou_1);

            view.setTag(payType.name);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String tag = (String) v.getTag();
                    for (PayType payType : mTypes) {
                        if (tag.equals(payType.name)) {
                            payType.checked = true;
                            mPayType = payType.type;
                        } else {
                            payType.checked = false;
                        }
                    }
                    addPayTypes();
                }
            });

            ll_pay_type_content.addView(view);
            // A separator view follows every row, including the last one.
            ll_pay_type_content.addView(getLineView());
        }
    }

    @Override
    public void onClick(View v) {
        // Only the top-left back area is handled; it hides the keyboard before leaving so that the
        // input method does not stay open over the previous screen.
        switch (v.getId()) {
            case R.id.top_rl_left:
                hideSoftInput(et_amount);
                finishWithOutAnim();
                break;
            default:
                break;
        }
    }

    /**
     * Recharge is gated, in order, by connection, a successful card read, the card value, a valid
     * amount and the price limit. Only then does it branch on unfinished-write mode and pay type.
     * The read button starts the server handshake, and the bank-card row opens BankAddAct.
     */
    @OnClick({R.id.cz_cg_tv_cz, R.id.cz_cg_tv_dk, R.id.cz_cg_ll_add_bank})
    public void clickView(View v) {
        switch (v.getId()) {
            case R.id.cz_cg_tv_cz://充值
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

                // 不是未写卡的情况
                if (mGasFeeInfo.continueWriteFlag != 1 && !mCardReadInfo.CardVal.equals("0")) {
                    new CZCountDialog(this).builder()
                            .setMsg("卡上有气量,请先插表再充值！")
                            .setPositiveButton("我知道了", null).show();
                    return;
                }

                // The amount check is skipped in unfinished-write mode, because that mode writes
                // notWriteCardAmount instead of the typed amount.
                if ((TextUtils.isEmpty(et_amount.getText().toString().trim()) || Double.parseDouble(et_amount.getText().toString().trim()) <= 0) && !isHaveNotWriteData) {
                    new CZCountDialog(this).builder()
                            .setMsg("请输入充值气量！")
                            .setPositiveButton("我知道了", null).show();
                    return;
                }

                if (!isHaveNotWriteData) {
                    // The price is needed below to enforce AlowAmount and later in addAmount, so
                    // if it is still missing the request is repeated and this tap does nothing
                    // more.
                    if (mCurPriceInfo == null) {
                        toast("气价获取中，请稍后重试");
                        getPriceInfo();
                        return;
                    }
                    // The same truncated limit as the text watcher: an AlowAmount of "20.9"
                    // accepts at most 20.
                    int money = Integer.parseInt(et_amount.getText().toString());
                    if (money > (int) Double.parseDouble(mCurPriceInfo.AlowAmount)) {
                        new CZCountDialog(this).builder()
                                .setMsg("超过最大可购量！")
                                .setPositiveButton("我知道了", null).show();
                        return;
                    }
                }

                // Unfinished trades are already paid, so the write data is requested at once with
                // no new order. The wxpay and "pingan" types first show a dialog that explains how
                // to come back from the payment screen, and the chosen action runs only from that
                // dialog's button.
                if (isHaveNotWriteData) {
                    getWriteCardData();
                } else if (mPayType.equals("wxpay")) {
                    new CZCountDialog(this).builder()
                            .setMsg("微信支付成功后，请点击'返回商家'以便写卡")
                            .setPositiveButton("我知道了", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // On a retry after a write error, the UD12 already fetched is
                                    // written again only while mErrCount is 0; after the second
                                    // failure the count is negative and the tap does nothing.
                                    if (mReWrite) {
                                        if (mErrCount == 0) {
                                            card(WRITE);
                                        }
                                    } else {
                                        addAmount();
                                    }
                                }
                            }).show();
                } else if (mPayType.equals("pingan")) {
                    new CZCountDialog(this).builder()
                            .setMsg("支付成功后，请点击'手机返回功能键'以便写卡")
                            .setPositiveButton("我知道了", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (mReWrite) {
                                        if (mErrCount == 0) {
                                            card(WRITE);
                                        }
                                    } else {
                                        addAmount();
                                    }
                                }
                            }).show();
                } else {
                    if (mReWrite) {
                        if (mErrCount == 0) {
                            card(WRITE);
                        }
                    } else {
                        addAmount();
                    }
                }
                break;
            case R.id.cz_cg_tv_dk://搭卡
                if (!mConnect) {
                    new CZCountDialog(this).builder()
                            .setMsg("请先连接蓝牙卡片！")
                            .setPositiveButton("我知道了", null).show();
                    return;
                }
                // 蓝牙连接成功，开始发送读卡指令
                shakeHand();
                break;
            case R.id.cz_cg_ll_add_bank://添加银行卡片

                BankAddAct.show(this);

                break;
        }
    }

    /**
     * 服务器握手
     */
    private void shakeHand() {
        // Clears the duplicate filter so that the card's first reply in this exchange is always
        // processed. The ud70 reply is sent to the card only if it is non-empty and starts with
        // "70". Every later card reply returns through the SERVER_DATA broadcast into aessServer.
        temporaryVariable = "";
        OkHttpHelper.getInstance().post("http://app.gasservice.example:8080/app-api/card/ud70", null, new LoadingCallback<StringResult>(this, true, null) {
            @Override
            public void success(StringResult response) {
                String ud70 = response.body;

                if (!ud70.isEmpty() && ud70.startsWith("70")) {
                    mService.sendServerData(ud70.getBytes());
                } else {
                    // 握手失败
                    handFailed();
                }
            }
        });
    }

    /**
     * 握手失败
     */
    private void handFailed() {
        hideLoading();
        new CZCountDialog(this).builder()
                .setMsg("读卡失败！请联系客服人员")
                .setPositiveButton("我知道了", null).show();

        // 清除卡
        resetTheCard();
    }

    /**
     * 服务器加密
     *
     * @param cardData
     */
    private void aessServer(String cardData) {
        if (cardData == null && cardData.isEmpty()) {
            hideLoading();
            toast("链接失败！");
            return;
        }

        // 加密有误，不往后走
        if (cardData.startsWith("7F") && !mReadState) {
            hideLoading();
            // 清除卡
            resetTheCard();
            toast("读卡失败，请重新链接蓝牙！");
            return;
        }

        HashMap<String, String> params = new HashMap<>();

        if (cardData.startsWith("01")) {
            params.put("ud01", cardData);

            OkHttpHelper.getInstance().post("http://app.gasservice.example:8080/app-api/card/ud02", params, new LoadingCallback<BHResult>(this, true, null) {
                @Override
                public void success(BHResult response) {
                    // The reply list must have at least three elements: index 0 becomes mIndex,
                    // index 1 becomes mDeviceId, and index 2 is sent to the card as the next
                    // command.
                    List<String> list = response.body;

                    mIndex = list.get(0);
                    mDeviceId = list.get(1);

                    mService.sendServerData(list.get(2).getBytes());
                }
            });
        } else if (cardData.startsWith("03")) {
            params.put("ud03", cardData);
            params.put("deviceId", mDeviceId);
            params.put("index", mIndex);

            OkHttpHelper.getInstance().post("http://app.gasservice.example:8080/app-api/card/ud04", params, new LoadingCallback<StringResult>(this, true, null) {
                @Override
                public void success(StringResult response) {
                    String ud04 = response.body;
                    if (ud04.startsWith("04")) {
                        mService.sendServerData(ud04.getBytes());
                    } else {
                        // 握手失败
                        handFailed();
                    }
                }
            });
        } else if (cardData.startsWith("05")) {

            // Stored before the request because getCardData has to send the same "05" reply again
            // later.
            mUD05 = cardData;
            params.put("ud05", cardData);
            params.put("deviceId", mDeviceId);
            params.put("supplierId", mGasFeeInfo.supplierId);
            params.put("accountNo", mGasFeeInfo.accountNo);

            Log.i(TAG, "aessServer: " + cardData + "---" + mDeviceId + "---" + mGasFeeInfo.supplierId + "---" + mGasFeeInfo.accountNo);

            OkHttpHelper.getInstance().post("http://app.gasservice.example:8080/app-api/card/ud06", params, new LoadingCallback<StringResult>(this, true, null) {
                @Override
                public void success(StringResult response) {
                    String ud06 = response.body;
                    if (ud06.startsWith("06")) {
                        mService.sendServerData(ud06.getBytes());
                    } else {
                        // 握手失败
                        handFailed();
                    }
                }
            });

            Log.i(TAG, "aessServer: UD05发送成功");
        } else if (cardData.startsWith("71")) {
            params.put("ud71", cardData);
            OkHttpHelper.getInstance().post("http://app.gasservice.example:8080/app-api/card/ud71", params, new LoadingCallback<StringResult>(this, true, null) {
                @Override
                public void success(StringResult response) {
                    String ud71 = response.body;
                    // Only a reply ending in "0000" continues to the card read; getCardData then
                    // needs mUD05 from the "05" step and mDeviceId from the "01" step.
                    if (ud71.endsWith("0000")) {
                        // UD71握手成功，开始执行发送指令
                        getCardData();
                    } else {
                        // 握手失败
                        handFailed();
                    }
                }
            });
        } else if (cardData.startsWith("11")) {
            // Created outside the callback so that the success path can fill it in and post it to
            // `handler` as message 1.
            final Message msg = new Message();

            params.put("deviceId", mDeviceId);
            params.put("supplierId", mGasFeeInfo.supplierId);
            params.put("ud11", cardData);

            OkHttpHelper.getInstance().post("http://app.gasservice.example:8080/app-api/card/recvUD11", params, new LoadingCallback<StringResult>(this, true, null) {
                @Override
                public void success(StringResult response) {
                    String recvUD11 = response.body;

                    // Expected card value after the write. Worked cases: normal mode with 5 on the
                    // card and 10 typed gives 15; unfinished-write mode with 30 owed and 5 on the
                    // card gives 35; rollback mode expects the original card value, 5.
                    double addAServerAmount = 0;
                    // 是回退的情况
                    if (isRollBack) {
                        addAServerAmount = Double.parseDouble(mCardReadInfo.CardVal);
                    } else {
                        // 是未写卡的情况
                        if (isHaveNotWriteData) {
                            addAServerAmount = Arith.add(Double.parseDouble(notWriteCardAmount + ""), Double.parseDouble(mCardReadInfo.CardVal));
                        } else {
                            addAServerAmount = Arith.add(Double.parseDouble(et_amount.getText().toString()), Double.parseDouble(mCardReadInfo.CardVal));
                        }
                    }

                    //判断充值后客户服务器的数据与卡片返回的数据是否一致
                    if (Double.parseDouble(recvUD11) == addAServerAmount) {

                        if (mWriteTXCardBean.verifyPw.equalsIgnoreCase(mWriteTXCardBean.newPw)) {
                            msg.what = 1;// 写卡成功

                            // The progress dialog is closed here before the success message is
                            // posted; the "25" path leaves this to hideLoading in the handler.
                            if (pDialog != null && pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            handler.sendMessage(msg);
                        } else {
                            // 验证密码和新密码不相等，修改秘钥
                            getWriteCardPW();
                        }
                    } else {
                        getWriteCardDataOfRollBack();
                    }

                }
            });
        } else if (cardData.startsWith("25")) {
            final Message msg = new Message();

            params.put("deviceId", mDeviceId);
            // The new key is sent with the card's "25" reply so that the server can confirm the
            // key change it asked for in getWriteCardPW.
            params.put("password", mWriteTXCardBean.newPw);
            params.put("ud25", cardData);

            OkHttpHelper.getInstance().post("http://app.gasservice.example:8080/app-api/card/ud25", params, new LoadingCallback<StringResult>(this, true, null) {
                @Override
                public void success(StringResult response) {
                    String ud25 = response.body;

                    if (ud25.endsWith("0000")) {
                        msg.what = 1;// 写卡成功
                        handler.sendMessage(msg);
                    } else {
                        // 握手失败
                        handFailed();
                    }
                }
            });
        } else if (cardData.startsWith("7F")) {
            //无效命令卡片错误
            Message msg = new Message();

            // Posts MESSAGE_ERROR with arg2 1, which marks a write-phase error, and arg1 3, which
            // selects the "写卡失败" text in the handler.
            msg.what = 2;
            msg.arg2 = 1;
            msg.arg1 = 3;
            handler.sendMessage(msg);

            //---关闭进度对话框---
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
        }
    }

    /**
     * 秘钥修改
     */
    private void getWriteCardPW() {
        HashMap<String, String> params = new HashMap<>();
        params.put("deviceId", mDeviceId);
        params.put("password", mWriteTXCardBean.newPw);

        OkHttpHelper.getInstance().post("http://app.gasservice.example:8080/app-api/card/ud24", params, new LoadingCallback<StringResult>(this, true, null) {
            @Override
            public void success(StringResult response) {
                String ud24 = response.body;
                mService.sendServerData(ud24.getBytes());
            }
        });
    }

    /**
     * Requests the ud7e command and sends it to the card. handFailed and the "7F" case before a
     * read both use it to clear the card's session.
     */
    private void resetTheCard() {
        HashMap<String, String> params = new HashMap<>();
        OkHttpHelper.getInstance().post("http://app.gasservice.example:8080/app-api/card/ud7e", params, new LoadingCallback<StringResult>(this, true, null) {
            @Override
            public void success(StringResult response) {
                String ud7e = response.body;
                mService.sendServerData(ud7e.getBytes());
            }
        });
    }

    /**
     * 获取卡片数据
     */
    private void getCardData() {
        if (mUD05.isEmpty()) {
            toast("读取失败！");
            return;
        }

        final HashMap<String, String> params = new HashMap<>();
        params.put("ud05", mUD05);
        params.put("deviceId", mDeviceId);

        OkHttpHelper.getInstance().post("http://app.gasservice.example:8080/app-api/card/cardData", params, new LoadingCallback<StringResult>(this, true, null) {
            @Override
            public void success(final StringResult response) {
                cardInfo = response.body;

                getCardDetail();
            }
        });
    }

    /**
     * Builds padding that extends a string of the given length to the next multiple of 32
     * characters, using "0B" pairs and checking up to 224. For a length of 40, i=2 gives 64-40=24,
     * so 12 pairs are returned. A length of exactly 32 gets a full extra block of 16 pairs. An odd
     * length loses one character to integer division, so 33 gets 15 pairs. A length of 224 or more
     * returns an empty string.
     */
    private String getCmd(String str) {
        String cmd = "";

        for (int i = 1; i < 8; i++) {

            if (str.length() >= i * 32) {
                continue;
            }

            int len = i * 32 - str.length();
            for (int j = 0; j < len / 2; j++) {
                cmd += "0B";
            }

            break;
        }

        return cmd;
    }

    /**
     * Starts the record and price requests, both asynchronous, and fills the account labels. It
     * then builds mTypes from the supplier's settings. Any combination that no case matches, such
     * as a bankpayUseState of "1" with codes "22", leaves mTypes empty and mPayType at "wxpay".
     */
    private void loadDatas() {
        getNotToWriteCards();
        getUserInfo();
        getPriceInfo();

        boolean isAggregatePay = mGasFeeInfo.supplier.bankpayUseState.equalsIgnoreCase("2");
        boolean isMulPay = mGasFeeInfo.supplier.bankpayUseState.equalsIgnoreCase("1");

        if (isAggregatePay || isMulPay) {
            // The two states are joined as text, so a wx state of "1" and an alipay state of "2"
            // give "12", which adds only the wxpay row.
            String payTypeCode = mGasFeeInfo.supplier.wxpayUseState + mGasFeeInfo.supplier.alipayUseState;

            switch (payTypeCode) {
                case "22":
                    break;
                case "21":
                    mPayType = "alipay";
                    mTypes.add(new PayType(R.drawable.icon_cz_zfb, "alipay", "支付宝支付", true));
                    break;
                case "12":
                    mTypes.add(new PayType(R.drawable.icon_cz_wx, "wxpay", "微信支付", true));
                    break;
                case "11":
                    mTypes.add(new PayType(R.drawable.icon_cz_wx, "wxpay", "微信支付", true));
                    mTypes.add(new PayType(R.drawable.icon_cz_zfb, "alipay", "支付宝支付", false));
                    break;
            }
        } else {
            switch (mGasFeeInfo.supplier.bankpayUseState) {
                case "RCB":
                    mPayType = "wxpay";
                    mTypes.add(new PayType(R.drawable.icon_cz_wx, "wxpay", "微信支付", true));
                    mTypes.add(new PayType(R.drawable.icon_cz_rcb, "zhiepay008", "智e付支付", false));
                    break;
                case "RCB%WX":
                    mPayType = "wechat008";
                    mTypes.add(new PayType(R.drawable.icon_cz_wx, "wechat008", "微信支付", true));
                    mTypes.add(new PayType(R.drawable.icon_cz_rcb, "zhiepay008", "智e付支付", false));
                    break;
                case "CCB":
                    mPayType = "ccb";
                    mTypes.add(new PayType(R.drawable.icon_cz_ccb, "ccb", "建设银行", true));
                    break;
                case "CCB%WX":
                    // Only the wxpay row is added and mPayType keeps its "wxpay" default, so the
                    // bank type is never offered here.
                    mTypes.add(new PayType(R.drawable.icon_cz_wx, "wxpay", "微信支付", true));
                    break;
                case "PINGAN":
                    mPayType = "pingan";
                    mTypes.add(new PayType(R.drawable.icon_cz_pa, "pingan", "平安银行", true));
                    break;
            }
        }

        addPayTypes();
    }

    /**
     * 绑定蓝牙服务
     */
    private void initService() {
        // BIND_AUTO_CREATE creates the service if needed. The local receiver is registered here as
        // well, so the GATT broadcasts caused by the connect in onServiceConnected are not missed.
        Intent bindIntent = new Intent(this, BLEService_BH.class);
        bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);

        LocalBroadcastManager.getInstance(this).registerReceiver(mUARTStatusChangeReceiver, makeGattUpdateIntentFilter());
    }

    //蓝牙连接
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            mService = ((BLEService_BH.LocalBinder) rawBinder).getService();

            if (!mService.initialize()) {
                finish();
            } else {
                mService.connect(mBluetoothDevice.getAddress());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName classname) {
            mService = null;
        }
    };

    //蓝牙状态接收
    private BroadcastReceiver mUARTStatusChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            switch (action) {
                case "com.datang.uart.ACTION_GATT_CONNECTED":
                    // 蓝牙已连接
                    mConnect = true;
                    break;
                case "com.datang.uart.ACTION_GATT_DISCONNECTED":
                    // 蓝牙连接已断开
                    mConnect = false;

                    new CZCountDialog(CongZiBTCardGasAct_4442_BH.this).builder()
                            .setMsg("蓝牙连接已断开！")
                            .setPositiveButton("我知道了", null).show();
                    break;
                case "com.datang.uart.ACTION_GATT_SERVICES_DISCOVERED":
                    // 准备好，开始监听数据
                    mService.enableTXNotification();
                    break;
                case "com.datang.uart.ACTION_DATA_AVAILABLE":
                    intent.getByteArrayExtra("com.datang.uart.EXTRA_DATA_BYTE");
                    break;
                case "com.datang.uart.rsp.BATTERY_LEVEL":
                    intent.getIntExtra("com.datang.uart.EXTRA_DATA_INT", 0);
                    break;
                case "com.datang.uart.rsp.SET_TIMEOUT":
                    intent.getIntExtra("com.datang.uart.EXTRA_DATA_INT", 0);
                    break;
                case "com.datang.uart.rsp.READ_CARD":
                    intent.getByteArrayExtra("com.datang.uart.EXTRA_DATA_BYTE");
                    break;
                case "com.datang.uart.rsp.RESET":
                    break;
                case "com.datang.uart.rsp.CLOSE":
                    break;
                case "com.datang.uart.rsp.POWEROFF":
                    break;
                case "com.datang.uart.DEVICE_DOES_NOT_SUPPORT_UART":
                    mService.disconnect();
                    break;
                case "com.datang.uart.rsp.SERVER_DATA":
                    // The reply bytes are decoded as UTF-8; if decoding throws, aessResp stays an
                    // empty string and is dropped when the filter is also empty.
                    byte[] serverData = intent.getByteArrayExtra("com.datang.uart.EXTRA_DATA_BYTE");
                    String aessResp = "";
                    try {
                        aessResp = new String(serverData, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                    }
                    // Only a reply that differs from the previous one is posted, as MESSAGE_SEVER
                    // with arg1 1, which is the only arg1 value the handler acts on.
                    if (!aessResp.equals(temporaryVariable)) {
                        temporaryVariable = aessResp;

                        final Message msg = new Message();
                        msg.what = 3;
                        msg.obj = aessResp;
                        msg.arg1 = 1;

                        handler.sendMessage(msg);
                    }

                    break;
            }
        }
    };

    //过滤器
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("com.datang.uart.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.datang.uart.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.datang.uart.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.datang.uart.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.datang.uart.DEVICE_DOES_NOT_SUPPORT_UART");

        intentFilter.addAction("com.datang.uart.rsp.BATTERY_LEVEL");
        intentFilter.addAction("com.datang.uart.rsp.SET_TIMEOUT");
        intentFilter.addAction("com.datang.uart.rsp.READ_CARD");
        intentFilter.addAction("com.datang.uart.rsp.RESET");
        intentFilter.addAction("com.datang.uart.rsp.CLOSE");
        intentFilter.addAction("com.datang.uart.rsp.POWEROFF");

        intentFilter.addAction("com.datang.uart.rsp.SERVER_DATA");

        return intentFilter;
    }

    /**
     * Runnable that card() runs on the thread pool; it reads the Integer stored under "TYPE". READ
     * does nothing, and WRITE sends UD12 to the card. The card's "11" reply comes back through the
     * broadcast path.
     */
    private class sendCommand implements Runnable {
        private Map<String, Object> param = null;
        private Message msg = null;

        public sendCommand(Map<String, Object> param) {
            this.param = param;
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

        private void writeCard() {
            // Nothing is sent if the service is unbound or UD12 is empty; in that case no card
            // reply arrives and the progress dialog stays open.
            if (mService != null && !UD12.isEmpty()) {
                Log.i(TAG, "writeCard: 开始写卡");
                mService.sendServerData(UD12.getBytes());
            }
        }

        @Deprecated
        private void readCard() {
        }
    }

    /**
     * Resets the duplicate filter so that the card's reply to this write is processed even if it
     * equals an earlier one, shows the progress dialog, and hands the command type to the thread
     * pool.
     */
    private void card(int type) {
        temporaryVariable = "";
        if (pDialog != null && !pDialog.isShowing()) {
            pDialog.show();
        }

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("TYPE", type);
        // 工作线程处理指令
        operateCard(params);
    }

    private void operateCard(final Map<String, Object> params) {
        // 工作线程处理指令
        ThreadPoolUtils.execute(new sendCommand(params));
    }

    /**
     * READ and WRITE are the "TYPE" values read by sendCommand. The MESSAGE_* codes are `handler`
     * message kinds; aessServer posts 1 and 2 as plain numbers and the receiver posts 3, so these
     * values must stay unchanged.
     */
    public static final int READ = 0x00;
    public static final int WRITE = 0x01;

    public static final int MESSAGE_READ = 0x00;
    public static final int MESSAGE_WRITE = 0x01;
    public static final int MESSAGE_ERROR = 0x02;
    public static final int MESSAGE_SEVER = 0x03;

    // 支付宝支付结果：9000 成功，8000 确认中
    public Handler mAlipayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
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
            }
        }
    };

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_READ:

                    break;
                case MESSAGE_WRITE:// 写卡
                    // A finished rollback write reaches this same success path, so isRollBack
                    // makes it show the exit dialog instead of reporting a top-up. The flag is
                    // cleared so that a later write is treated as a normal one.
                    if (isRollBack) {
                        hideLoading();
                        isRollBack = false;
                        showFailFinishDialog("充值上报失败即将退出当前页面，请稍后进入此页面重试！");
                        return;
                    } else {
                        // 记录写卡交易
                        Config.saveWriteCardRecord(mTradeNo);
                    }
                    // 写卡成功
                    hideLoading();
                    mErrCount = 0;
                    updateTradeState("1", "写卡成功！请关闭电源后再上表");
                    break;
                case MESSAGE_ERROR:// 写卡失败
                    hideLoading();

                    String errorMsg = "";
                    // 写卡错误
                    int error = msg.arg1;
                    // 是否是写卡时出现的错误
                    if (msg.arg2 == 1) {
                        mReWrite = true;

                        switch (error) {
                            case 1:// 连接错误
                                errorMsg = "连接错误";
                                break;
                            case 3:// 写卡失败
                                if (mErrCount == 1) {
                                    errorMsg = "写卡失败,请再次点击充值";
                                } else {
                                    errorMsg = "写卡失败,请到营业厅处理";
                                }
                                break;
                            case 2:// 核对卡片密钥错误
                                if (mErrCount == 1) {
                                    errorMsg = "核对卡片密钥错误,请再次点击充值";
                                } else {
                                    errorMsg = "核对卡片密钥错误,请到营业厅处理";
                                }
                                break;
                            case 4:// 卡片密钥更新失败
                                if (mErrCount == 1) {
                                    errorMsg = "卡片密钥更新失败,请再次点击充值";
                                } else {
                                    errorMsg = "卡片密钥更新失败,请到营业厅处理";
                                }
                                break;
                        }
                        if (mErrCount == 1) {
                            toast(errorMsg);
                        } else {
                            updateTradeState("2", errorMsg);
                        }
                        // A connection error (arg1 1) does not use up the retry, so mErrCount
                        // stays at 1 and the next error still gets a toast instead of a failure
                        // report.
                        if (msg.arg1 != 1) {
                            mErrCount--;
                        }
                        // The price and limit are fetched again because a rewrite or a new order
                        // relies on the current AlowAmount.
                        getPriceInfo();
                    } else {
                        if (msg.arg1 == 1) {
                            toast("连接错误");
                        } else if (msg.arg1 == 2) {
                            toast("读卡失败");
                        }
                    }
                    break;
                case MESSAGE_SEVER:// 服务器数据
                    String aessResp = String.valueOf(msg.obj);
                    // Only replies tagged arg1 1 by the receiver reach aessServer; an empty one
                    // shows a toast.
                    if (msg.arg1 == 1) {
                        if (aessResp.equals("")) {
                            toast("UD01:无数据返回");
                        } else {
                            aessServer(aessResp);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 获取充值气量
     */
    private void addAmount() {
        if (!checkEditText(et_amount, "请输入充值气量")) {
            return;
        }

        // 充值气量
        String amount = et_amount.getText().toString();

        HashMap<String, String> params = new HashMap<>();
        params.put("supplierId", mGasFeeInfo.supplierId);
        params.put("accountNo", mGasFeeInfo.accountNo);
        params.put("payway", mPayType);// 支付类型
        params.put("gasamount", amount);// 充值气量
        params.put("price", mCurPriceInfo.CurPrice);// 气价
        params.put("amount", String.valueOf(Arith.mul(Double.parseDouble(amount), Double.parseDouble(mCurPriceInfo.CurPrice))));// 交易金额(提交订单用)
        // 支付宝支付
        if (mPayType.equals("alipay")) {
            OkHttpHelper.getInstance().post("http://app.gasservice.example:8080/app-api/api/pay/meter/meterIcRecharge", params, new LoadingCallback<StringResult>(this, null) {
                @Override
                public void success(StringResult response) {
                    String body = response.body;

                    if (!TextUtils.isEmpty(body)) {
                        // The trade number is taken as the value of the third "&"-separated field,
                        // with quotes removed: a body of `a=1&b=2&c="T1"` gives T1. The body must
                        // therefore contain at least three fields.
                        String[] urlStrings = body.split("&");
                        mTradeNo = urlStrings[2].split("=")[1].replace("\"", "");
                        new Alipay(CongZiBTCardGasAct_4442_BH.this, body, mAlipayHandler).pay();
                    }
                }
            });
        } else if (mPayType.equals("wxpay")) {//微信支付
            OkHttpHelper.getInstance().post("http://app.gasservice.example:8080/app-api/api/pay/meter/meterIcRecharge", params, new LoadingCallback<WXResult>(this, null) {
                @Override
                public void success(WXResult response) {
                    if (response != null && response.body != null && response.body.appPayReqData != null) {
                        mTradeNo = response.body.tradeNo;
                        // When appid equals "YUE", the order was charged without the payment app,
                        // so the trade is polled at once; otherwise mState is set so that the
                        // return event triggers the poll.
                        if ("YUE".equalsIgnoreCase(response.body.appPayReqData.appid)) {
                            toast("扣费成功,等待写卡...");

                            hideSoftInput(et_amount);

                            getTradeState();
                        } else {
                            mState = 1;
                            doWXPay(response.body.appPayReqData);
                        }
                    }
                }
            });

        } else if (mPayType.equals("yue")) {//余额支付
            OkHttpHelper.getInstance().post("http://app.gasservice.example:8080/app-api/api/pay/meter/meterIcRecharge", params, new LoadingCallback<StringResult>(this, null) {
                @Override
                public void success(StringResult response) {

                    if (response != null && response.body != null) {
                        toast("扣费成功,等待写卡...");

                        hideSoftInput(et_amount);
                        TradeInfo tradeInfo = new com.google.gson.Gson().fromJson(response.body, TradeInfo.class);

                        mTradeNo = tradeInfo.tradeNo;
                        getTradeState();
                    }
                }
            });
        } else if (mPayType.equals("ccb")) {//建设银行
            OkHttpHelper.getInstance().post("http://app.gasservice.example:8080/app-api/api/pay/meter/meterIcRecharge", params, new LoadingCallback<StringResult>(this, null) {
                @Override
                public void success(StringResult response) {
                    if (response != null && response.body != null) {
                        hideSoftInput(et_amount);
                        TradeInfo tradeInfo = new com.google.gson.Gson().fromJson(response.body, TradeInfo.class);

                        mTradeNo = tradeInfo.tradeNo;

                        ccbPay(tradeInfo);
                    }
                }
            });
        } else if (mPayType.equals("zhiepay008")) {
            // This bank type uses a separate endpoint and also sends the type as "payType"; its
            // reply's data field is passed to AppUtils.launchApp.
            params.put("payType", mPayType);

            OkHttpHelper.getInstance().post("http://app.gasservice.example:8080/app-api/api/rcbank/meterIcRecharge", params, new LoadingCallback<StringResult>(this, null) {
                @Override
                public void success(StringResult response) {
                    if (response != null && response.body != null) {
                        mState = 1;

                        hideSoftInput(et_amount);
                        TradeInfo tradeInfo = new com.google.gson.Gson().fromJson(response.body, TradeInfo.class);

                        mTradeNo = tradeInfo.tradeNo;

                        AppUtils.launchApp(CongZiBTCardGasAct_4442_BH.this, tradeInfo.data);
                    }
                }
            });
        } else if (mPayType.equals("pingan")) { // 平安银行
            OkHttpHelper.getInstance().post("http://app.gasservice.example:8080/app-api/api/pingan/meter/meterIcRecharge", params, new LoadingCallback<StringResult>(CongZiBTCardGasAct_4442_BH.this, true, null) {
                @Override
                public void success(StringResult response) {
                    // 返回数据不为null
                    if (response != null && response.body != null) {
                        mState = 1;

                        hideSoftInput(et_amount);

                        JSONObject jsonObject = JSONObject.parseObject(response.body);

                        mTradeNo = jsonObject.getString("tradeNo");

                        PingAnBankAct.show(CongZiBTCardGasAct_4442_BH.this, jsonObject.getString("url"));
                    }
                }
            });
        }
    }

    /**
     * 建行支付
     */
    private void ccbPay(final TradeInfo tradeInfo) {
        IPUtil.getIPAddress(new IPUtil.GetPhoneIPListener() {
            @Override
            public void success(String ip) {
                MerchantsString merchantsString = new MerchantsString();
                merchantsString.CLIENTIP = ip;
                merchantsString.ORDERID = tradeInfo.tradeNo;
                merchantsString.PAYMENT = tradeInfo.tradeAmount;

                String string = merchantsString.toString();

                Log.i(TAG, "ccbPay: " + string);

                CcbMorePay.getInstance().pay(CongZiBTCardGasAct_4442_BH.this, string, new CcbPayResultListener() {
                    @Override
                    public void onSuccess(Map<String, String> resultMap) {
                        updateState(tradeInfo);
                    }

                    @Override
                    public void onFailed(String errorMsg) {
                        updateState(tradeInfo);
                    }
                });
            }

            @Override
            public void failed(String message) {
                Log.i(TAG, "onFailed: " + message);

                toast("支付失败，请检查网络");
            }
        });
    }

    /**
     * 更新返回状态
     */
    private void updateState(final TradeInfo tradeInfo) {
        HashMap<String, String> params = new HashMap<>();

        params.put("tradeNo", tradeInfo.tradeNo);
        params.put("payAmount", tradeInfo.tradeAmount);

        OkHttpHelper.getInstance().post("http://app.gasservice.example:8080/app-api/api/pay/trade/finishTrade", params, new LoadingCallback<StringResult>(this, true, null) {
            @Override
            public void success(StringResult response) {
                if (response.code.equals("00000")) {
                    getWriteCardData();
                }
            }
        });
    }

    /**
     * Registers the app id from the server before checking the supported API level against the
     * existing minimum. The server must supply every PayReq field; any exception is logged and
     * shown as a toast.
     */
    public void doWXPay(WXResult.WXInfo.WXBean info) {
        IWXAPI wxApi = WXAPIFactory.createWXAPI(this, info.appid, false);

        wxApi.registerApp(info.appid);

        // 微信支持支付的最低版本
        if (wxApi.getWXAppSupportAPI() >= 570425345) {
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
                wxApi.sendReq(req);
            } catch (Exception e) {
                Log.e("PAY_GET", "异常：" + e.getMessage());

                android.widget.Toast.makeText(this, "异常：" + e.getMessage(), android.widget.Toast.LENGTH_SHORT).show();
            }
        } else {
            toast("未安装微信或微信版本过低！");
        }
    }

    /**
     * Polls the trade once a second until state 1, then fetches the write data. With the counter
     * at 0, six retries make seven queries in total, and the seventh unpaid reply shows the
     * "订单未完成支付" dialog. A reply code other than "00000" ends polling without any message.
     */
    private void getTradeState() {
        HashMap<String, String> params = new HashMap<>();
        params.put("tradeNo", mTradeNo);

        OkHttpHelper.getInstance().post("http://app.gasservice.example:8080/app-api/api/pay/trade", params, new LoadingCallback<StringResult>(this, true, null) {
            @Override
            public void success(StringResult response) {
                if (response.code.equals("00000")) {
                    Trade trade = new com.google.gson.Gson().fromJson(response.body, Trade.class);

                    // 支付成功
                    if (trade.state == 1) {
                        getTradeCount = 0;
                        getWriteCardData();
                    } else {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 如果查询了六次，则弹框
                                if (getTradeCount < 6) {
                                    getTradeCount++;
                                    getTradeState();
                                } else {
                                    new CZCountDialog(CongZiBTCardGasAct_4442_BH.this).builder()
                                            .setMsg("订单未完成支付")
                                            .setPositiveButton("我知道了", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                }
                                            }).show();
                                }
                            }
                        }, 1000);
                    }
                }
            }
        });
    }

    /**
     * Requests the write command for the target card value, which is the amount bought plus the
     * current card value; for example 10 bought with 5 on the card sends "15.0". In
     * unfinished-write mode, notWriteCardAmount replaces the typed amount. Only the code "00000"
     * with a non-empty body goes on to the write.
     */
    private void getWriteCardData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("deviceId", mDeviceId);
        params.put("supplierId", mGasFeeInfo.supplierId);
        params.put("accountNo", mGasFeeInfo.accountNo);

        // 是未写卡的情况
        if (isHaveNotWriteData) {
            params.put("val", String.valueOf(Arith.add(Double.parseDouble(notWriteCardAmount + ""), Double.parseDouble(mCardReadInfo.CardVal))));
        } else {
            params.put("val", String.valueOf(Arith.add(Double.parseDouble(et_amount.getText().toString()), Double.parseDouble(mCardReadInfo.CardVal))));
        }

        params.put("cardInfo", cardInfo);

        OkHttpHelper.getInstance().post("http://app.gasservice.example:8080/app-api/card/ud12_1", params, new LoadingCallback<StringResult>(this, true, null) {
            @Override
            public void success(StringResult response) {
                if (response.code.equals("00000") && !response.body.isEmpty()) {
                    Gson gson = new Gson();
                    mWriteTXCardBean = gson.fromJson(response.body, WriteTXCardBean.class);
                    UD12 = mWriteTXCardBean.ud12;
                    card(WRITE);
                }
            }
        });
    }

    private void getWriteCardDataOfRollBack() {
        // Set before the request so that, if the card accepts the value, the success message shows
        // the exit dialog instead of reporting a top-up.
        isRollBack = true;
        HashMap<String, String> params = new HashMap<>();
        params.put("deviceId", mDeviceId);
        params.put("supplierId", mGasFeeInfo.supplierId);
        params.put("accountNo", mGasFeeInfo.accountNo);
        // Writes the card's value as it was read, so the card returns to its value from before the
        // top-up.
        params.put("val", String.valueOf(Double.parseDouble(mCardReadInfo.CardVal)));
        params.put("cardInfo", cardInfo);

        OkHttpHelper.getInstance().post("http://app.gasservice.example:8080/app-api/card/ud12_1", params, new LoadingCallback<StringResult>(this, false, null) {
            @Override
            public void success(StringResult response) {
                if (response.code.equals("00000") && !response.body.isEmpty()) {
                    Gson gson = new Gson();
                    mWriteTXCardBean = gson.fromJson(response.body, WriteTXCardBean.class);
                    UD12 = mWriteTXCardBean.ud12;
                    card(WRITE);
                }
            }
        });
    }

    private void getUserInfo() {
        tv_no_value.setText(mGasFeeInfo.accountNo);
        tv_name_value.setText(mGasFeeInfo.userName);
    }

    /**
     * 获取当前气价
     */
    private void getPriceInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("supplierId", mGasFeeInfo.supplierId);
        params.put("accountNo", mGasFeeInfo.accountNo);

        OkHttpHelper.getInstance().post("http://app.gasservice.example:8080/app-api/api/customer/gasfee/meter/curprice/query", params, new LoadingCallback<StringResult>(this, true, null) {
            @Override
            public void success(StringResult response) {
                if (response.code.equals("00000")) {
                    Gson gson = new Gson();
                    mCurPriceInfo = gson.fromJson(response.body, CurPriceInfo.class);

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
     * 获取未写卡充值记录
     */
    private void getNotToWriteCards() {
        // 界面类型
        mNotWriteCardsAdapter = new NotWriteCardsAdapter(this, type);
        mLvNotWrite.setAdapter(mNotWriteCardsAdapter);

        HashMap<String, String> params = new HashMap<>();
        params.put("supplierId", mGasFeeInfo.supplierId);
        params.put("accountNo", mGasFeeInfo.accountNo);

        OkHttpHelper.getInstance().post("http://app.gasservice.example:8080/app-api/api/customer/gasfee/meter/ic/unfinish", params, new LoadingCallback<NotToWriteCardResult>(this, true, null) {
            @Override
            public void success(NotToWriteCardResult response) {
                // 有未写卡记录
                if (response.body != null && response.body.size() > 0) {
                    for (NotToWriteCardInfo notToWriteCardInfo : response.body) {
                        notWriteCardAmount += notToWriteCardInfo.tradeGasAmount;
                        mTradeNo += notToWriteCardInfo.tradeNo + ",";
                    }

                    // Removes the trailing comma left by the loop, turning "T1,T2," into "T1,T2".
                    mTradeNo = mTradeNo.substring(0, mTradeNo.length() - 1);

                    isHaveNotWriteData = true;
                    setTopTitle("未写卡充值记录");
                    tv_cz.setText("写卡");

                    mSlNomal.setVisibility(View.GONE);
                    mLvNotWrite.setVisibility(View.VISIBLE);

                    mNotWriteCardsAdapter.setData(response.body);

                    Log.i("测试", "success: " + mTradeNo + "-----" + notWriteCardAmount);
                } else {
                    isHaveNotWriteData = false;

                    tv_cz.setText("充值");

                    mSlNomal.setVisibility(View.VISIBLE);
                    mLvNotWrite.setVisibility(View.GONE);
                }
            }

            @Override
            public void fail(String code, String msg, Exception e) {
                super.fail(code, msg, e);

                // For the error code "E1002", the base class handling is the only reaction.
                if("E1002".equals(code)) {
                    return;
                }

                // The server message, if any, is put in front of the fixed text: "busy" becomes
                // "busy,查询记录失败，即将退出，请稍侯重试！".
                msg =  ((TextUtils.isEmpty(msg) ? "" : msg + ",") + "查询记录失败，即将退出，请稍侯重试！");
                final String tipMsg = msg;

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showFailFinishDialog(tipMsg);
                    }
                });
            }

        });
    }

    /**
     * The dialog cannot be dismissed by touch or back, so its button, which finishes the activity,
     * is the only way out.
     */
    private void showFailFinishDialog(String msg) {
        new CZCountDialog(this).builder()
                .setCanceledOnTouchOutside(false)
                .setCancelable(false)
                .setMsg(msg)
                .setPositiveButton("我知道了", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).show();
    }

    /**
     * Sends cardInfo to the read endpoint. Only RetCode "1111" with ChargeMode "2" and an account
     * number equal to this account's sets mReadState and shows the card value. Other listed codes
     * show their dialog without changing mReadState, and an unknown code shows nothing. A reply
     * code other than "00000" is ignored.
     */
    private void getCardDetail() {
        HashMap<String, String> params = new HashMap<>();
        params.put("supplierId", mGasFeeInfo.supplierId);
        params.put("cardInfo", cardInfo);

        OkHttpHelper.getInstance().post("http://app.gasservice.example:8080/app-api/ic/read", params, new LoadingCallback<StringResult>(this, true, null) {
            @Override
            public void success(StringResult response) {
                // 读取卡号成功
                if (response.code.equals("00000")) {

                    Gson gson = new Gson();
                    mCardReadInfo = gson.fromJson(response.body, CardReadInfo.class);

                    // 读卡接口返回成功
                    if (mCardReadInfo.RetCode.equals("1111")) {
                        if (mCardReadInfo.ChargeMode.equals("2") && mCardReadInfo.AccountNo.equals(mGasFeeInfo.accountNo)) {
                            if (Double.parseDouble(mCardReadInfo.CardVal) == 0) {
                                tv_card_gas_value.setText("0.00方");
                            } else {
                                tv_card_gas_value.setText(new DecimalFormat("0.00").format(Double.parseDouble(mCardReadInfo.CardVal)) + "方");
                            }

                            toast("读卡成功");

                            mReadState = true;
                        } else {
                            mReadState = false;
                            new CZCountDialog(CongZiBTCardGasAct_4442_BH.this).builder()
                                    .setMsg("非此账户的用户卡")
                                    .setPositiveButton("我知道了", null).show();
                        }
                    } else if (mCardReadInfo.RetCode.equals("2222")) {
                        new CZCountDialog(CongZiBTCardGasAct_4442_BH.this).builder()
                                .setMsg("读卡失败！")
                                .setPositiveButton("我知道了", null).show();
                    } else if (mCardReadInfo.RetCode.equals("3333")) {
                        new CZCountDialog(CongZiBTCardGasAct_4442_BH.this).builder()
                                .setMsg("卡号不正确！")
                                .setPositiveButton("我知道了", null).show();
                    } else if (mCardReadInfo.RetCode.equals("4444")) {
                        new CZCountDialog(CongZiBTCardGasAct_4442_BH.this).builder()
                                .setMsg("表号不正确！")
                                .setPositiveButton("我知道了", null).show();
                    } else if (mCardReadInfo.RetCode.equals("5555")) {
                        new CZCountDialog(CongZiBTCardGasAct_4442_BH.this).builder()
                                .setMsg("判卡失败！")
                                .setPositiveButton("我知道了", null).show();
                    }
                }
            }
        });
    }

    /**
     * 更新交易信息
     *
     * @param writeFlag 1为成功 2为失败
     */
    private void updateTradeState(final String writeFlag, final String errorMsg) {
        HashMap<String, String> params = new HashMap<>();
        params.put("supplierId", mGasFeeInfo.supplierId);
        params.put("accountNo", mGasFeeInfo.accountNo);
        params.put("tradeType", "1");
        params.put("tradeNo", mTradeNo);
        params.put("writeFlag", writeFlag);

        OkHttpHelper.getInstance().post("http://app.gasservice.example:8080/app-api/api/pay/trade/updateTrade", params, new LoadingCallback<StringResult>(this, true, null) {
            @Override
            public void success(StringResult response) {
                hideLoading();
                if (response.code.equals("00000")) {
                    mReadState = false;
                    if (isHaveNotWriteData) {
                        mSlNomal.setVisibility(View.VISIBLE);
                        mLvNotWrite.setVisibility(View.GONE);

                        tv_cz.setText("充值");
                        isHaveNotWriteData = false;
                    }

                    Config.saveWriteCardRecord("");

                    new CZCountDialog(CongZiBTCardGasAct_4442_BH.this).builder()
                            .setMsg(errorMsg)
                            .setPositiveButton("我知道了", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            }).show();
                } else {
                    if ("2".equals(writeFlag)) {
                        return;
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // 调用退费接口
                            getWriteCardDataOfRollBack();
                        }
                    }, 50);
                }
            }

            @Override
            public void fail(String code, String msg, Exception e) {
                super.fail(code, msg, e);
                if ("2".equals(writeFlag)) {
                    return;
                }
                if("E1002".equals(code)) {
                    return;
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 调用退费接口
                        getWriteCardDataOfRollBack();
                    }
                }, 50);
            }
        });
    }

    /**
     * Reports writeFlag "1" for mTradeNo with no dialog and no rollback; only the code "00000"
     * replaces the saved record with an empty string.
     */
    private void updateTradeState2() {
        HashMap<String, String> params = new HashMap<>();
        params.put("supplierId", mGasFeeInfo.supplierId);
        params.put("accountNo", mGasFeeInfo.accountNo);
        params.put("tradeType", "1");
        params.put("tradeNo", mTradeNo);
        params.put("writeFlag", "1");

        OkHttpHelper.getInstance().post("http://app.gasservice.example:8080/app-api/api/pay/trade/updateTrade", params, new LoadingCallback<StringResult>(this, true, null) {
            @Override
            public void success(StringResult response) {
                hideLoading();
                if (response.code.equals("00000")) {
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
