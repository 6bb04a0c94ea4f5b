/*
 * Drives a prepaid gas card over Bluetooth LE: it reads the card, takes a payment, and writes the
 * new balance back. Each card command is fetched as a hex string from the HTTP server and written
 * to the device with FastBle. The device's notification packets are joined into one reply, posted
 * to the server, and the server's verdict picks the next step. mCmd holds the current step and is
 * shared by mHandler, aessServer and getCmd, so it must be set before the matching device reply
 * arrives. Reading runs handshake (0x10), read (0x30), then getCardDetail. Recharging runs
 * payment, getTradeState polling, getWriteCardData (0x40), an optional key change (0x60), then
 * updateTradeState, which rereads the card to confirm the balance moved.
 */
package pw.zalvitix.xftec.act.home;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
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
import pw.zalvitix.xftec.bean.GasFeeInfo;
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
 * Description 蓝牙卡充值
 */
@SuppressLint({"HandlerLeak", "LongLogTag"})
public class CongZiBTCardMoneyAct_4442_XF extends BaseAct {
    private static final String TAG = "CongZiBTCardMoneyAct_4442_XF";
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
    // Label of the main action button; getNotToWriteCards and updateTradeState switch its text
    // between write-only and recharge mode.
    @Bind(R.id.cz_cm_tv_cz) TextView cz_tv_cz;
    @Bind(R.id.cz_cm_et_money)
    EditText et_money;
    @Bind(R.id.cz_cm_ll_pay_type_content)
    LinearLayout ll_pay_type_content;
    @Bind(R.id.cz_cm_ll_add_bank) LinearLayout ll_add_bank;
    @Bind(R.id.cz_cm_rl_add_bank_panel) RelativeLayout rl_bank_panel;
    // List of trades that were paid but not yet written to a card; getNotToWriteCards makes either
    // this list or mSlNomal visible, never both.
    @Bind(R.id.lv_not_write) ListView mLvNotWrite;
    @Bind(R.id.sl_nomal) ScrollView mSlNomal;
    // Device id returned as the second '%'-separated part of the xf10_02 reply; it stays empty
    // until the handshake reaches that step and is sent with every later card command.
    private String mDeviceId = "";
    // Account, supplier and payment settings passed in through the "obj_one" extra; loadDatas,
    // addMoney and getWriteCardData all read it, so it must be set before they run.
    private GasFeeInfo mGasFeeInfo;
    // Write result from the server (RetVal); its VerifyPw and NewPw decide whether a key-change
    // step follows the write.
    private CardInfo mCardInfo;
    // Last parsed card read; CardVal (balance as text) gates recharging and is added to the amount
    // to get the new card value.
    private CardReadInfo mCardReadInfo;
    private BleDevice mBluetoothDevice;
    // Packet counters for recvData: mCount counts packets received for the current reply and
    // pCount is how many that reply needs.
    private int mCount = 0;
    private int pCount = 0;
    // Current protocol step (0x10, 0x20, 0x30, 0x40, 0x50 or 0x60). mHandler and aessServer branch
    // on it, so each request sets it before its device reply can come back.
    private int mCmd = 0;
    // Card type sent by resetTheCard; the other command requests send "1" literally.
    private int CARDTYPE = 1;
    // Hex text of the packets gathered so far for one device reply; cleared once the reply is
    // complete.
    private StringBuilder recvData = new StringBuilder();
    // Payment way sent as "payway"; loadDatas and the pay-type list overwrite it, and addMoney
    // picks its branch by it.
    public String mPayType = "wxpay";
    public ArrayList<PayType> mTypes = new ArrayList<>();
    // Becomes true only in onNotifySuccess, not when the GATT link comes up, so the buttons stay
    // locked until notifications are enabled.
    private boolean mConnect = false;//是否已连接蓝牙
    private boolean mReadState = false;//是否已读卡
    // Set once a write-phase step fails; after that the recharge button resends the stored write
    // command instead of starting a new payment.
    private boolean mReWrite = false;
    // Retry budget for write errors. It starts at 1: the first failure shows a "tap recharge
    // again" toast and drops it to 0, which lets the button call card(WRITE). A second failure
    // reports writeFlag "2" and drops it to -1, which blocks further retries.
    private int mErrCount = 1;
    // Selected preset amount, 1 to 4 matching the tags on tv_1 to tv_4; clearAll sets -1, meaning
    // use the typed amount.
    private int mIndexs = 1;
    // Whole-number recharge amount taken from the trade's custom data by parseContentJSON; sent as
    // rechargeCount for systemType 2.
    private String rechargeAmount;
    // Trade number or numbers being written: either the comma-joined pending trades or the one
    // trade returned by a payment request.
    private String mTradeNo = "";
    // Set to 1 just before a WeChat payment is launched; onEventMainThread checks and clears it
    // when the payment event comes back.
    private int mState = 0;
    private int type = 2;
    // Sum of tradeAmount over all pending trades; used as the recharge amount when writing pending
    // trades.
    private double notWriteCardAmount = 0;
    private NotWriteCardsAdapter mNotWriteCardsAdapter;
    private boolean isHaveNotWriteData;
    // Number of re-polls done by getTradeState for the current trade; caps the wait for payment
    // confirmation.
    private int getTradeCount = 0;
    // Price data built by parseContentJSON and sent as contentJSON on the systemType 2 write
    // request.
    private String mContentJson;
    // When true, the next getCardDetail checks whether the balance changed after a write instead
    // of doing a normal read.
    private boolean resultCheck = false;
    // cardInfo is the raw card content from a successful 0x30 read and feeds both ic/read and the
    // write request; wCardData is the last xf40 write command in hex, kept for retries.
    private String cardInfo, wCardData;
    private FinishActReceiver mFinishActReceiver;
    // READ and WRITE are the TYPE values for sendCommand; WRITE also marks write-phase errors in
    // arg2.
    public static final int READ = 0;
    public static final int WRITE = 1;
    // Message codes handled by mHandler; MESSAGE_SEVER carries a complete device reply.
    public static final int MESSAGE_READ = 0;
    public static final int MESSAGE_WRITE = 1;
    public static final int MESSAGE_ERROR = 2;
    public static final int MESSAGE_SEVER = 3;

    // Starts this screen; the extras "obj_one" and "obj_two" are read back in processLogic, and
    // the BluetoothDevice travels as a Parcelable.
    public static void show(Context context, GasFeeInfo gasFeeInfo, BluetoothDevice bluetoothDevice) {
        Intent intent = new Intent(context, CongZiBTCardMoneyAct_4442_XF.class);
        intent.putExtra("obj_one", gasFeeInfo);
        intent.putExtra("obj_two", bluetoothDevice);
        context.startActivity(intent);
    }

    // EventBus delivers string events here on the main thread; only "event_string_pay_msg" is
    // handled. With mState 1 (a WeChat payment started here) it clears the flag and polls the
    // trade. Otherwise it shows a write-error dialog. Resetting Config.isWXPay to 0 makes the
    // "paid, waiting to write" toast appear once.
    public void onEventMainThread(String str) {
        if (!TextUtils.isEmpty(str) && str.equalsIgnoreCase("event_string_pay_msg")) {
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
        }
    }

    @Override
    protected void onDestroy() {
        // Releases everything set up in loadLayout and processLogic: the BLE link and manager, the
        // EventBus registration and the finish receiver. removeCallbacksAndMessages drops pending
        // trade polls and a pending startNotify so they can't run after the screen is gone.
        super.onDestroy();
        BleManager.getInstance().disconnect(mBluetoothDevice);
        BleManager.getInstance().destroy();
        EventBus.getDefault().unregister(this);
        hideLoading();
        hideSoftInput(et_money);
        unregisterReceiver(mFinishActReceiver);
        mHandler.removeCallbacksAndMessages(null);
        mConnect = false;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.cong_zi_card_money_act);
        // Views must be bound before processLogic touches them, and the EventBus registration here
        // is paired with the unregister in onDestroy.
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
        // clearAll runs before the tags are set and leaves mIndexs at -1, so no preset is selected
        // at first.
        initRsView();
        clearAll();
        // The intent extras must be read before initService and loadDatas, which use the device
        // and the fee info.
        mGasFeeInfo = (GasFeeInfo) getIntent().getSerializableExtra("obj_one");
        BluetoothDevice intent = (BluetoothDevice) getIntent().getParcelableExtra("obj_two");
        // Wraps the platform BluetoothDevice in FastBle's BleDevice, which every BleManager call
        // here takes.
        mBluetoothDevice = new BleDevice(intent);
        initService();
        // The tags 1 to 4 are read by mListener into mIndexs and map to 100, 200, 300 and 400 in
        // addMoney.
        tv_1.setTag(1);
        tv_2.setTag(2);
        tv_3.setTag(3);
        tv_4.setTag(4);
        tv_1.setOnClickListener(mListener);
        tv_2.setOnClickListener(mListener);
        tv_3.setOnClickListener(mListener);
        tv_4.setOnClickListener(mListener);
        loadDatas();

        // The receiver listens for the "XF_FINISH_ACTIVITY_WX_CONG_ZI" broadcast and is
        // unregistered in onDestroy.
        mFinishActReceiver = new FinishActReceiver(CongZiBTCardMoneyAct_4442_XF.this);
        IntentFilter intent1 = new IntentFilter();
        intent1.addAction("XF_FINISH_ACTIVITY_WX_CONG_ZI");
        registerReceiver(mFinishActReceiver, intent1);

        rl_bank_panel.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The top-left back button hides the keyboard before closing the screen.
        if (v.getId() == R.id.top_rl_left) {
            hideSoftInput(et_money);
            finishWithOutAnim();
        }
    }

    // Handles three buttons: add bank card, read card and recharge or write.
    @OnClick({R.id.cz_cm_ll_add_bank, R.id.cz_cm_tv_dk, R.id.cz_cm_tv_cz})
    public void clickView(View v) {
        switch (v.getId()) {
            case R.id.cz_cm_ll_add_bank:
                BankAddAct.show(CongZiBTCardMoneyAct_4442_XF.this);
                return;
            case R.id.cz_cm_tv_dk:
                // A read needs a live link with notifications on, otherwise a dialog asks the user
                // to connect first.
                if (!mConnect) {
                    new CZCountDialog(this).builder()
                            .setMsg("请先连接蓝牙卡片！")
                            .setPositiveButton("我知道了", null).show();
                    return;
                }
                // Starts the read chain with handshake 0x10; a successful read ends in
                // getCardDetail, which sets mReadState.
                shakeHand();
                return;
            case R.id.cz_cm_tv_cz:
                if (!mConnect) {
                    new CZCountDialog(this).builder()
                            .setMsg("请先连接蓝牙卡片！")
                            .setPositiveButton("我知道了", null).show();
                    return;
                }
                // Recharging needs a successful read first, because CardVal from that read is used
                // below and in getWriteCardData.
                if (!mReadState) {
                    new CZCountDialog(this).builder()
                            .setMsg("请先进行读卡操作！")
                            .setPositiveButton("我知道了", null).show();
                    return;
                }

                // Unless the supplier allows continued writes (continueWriteFlag 1), the card's
                // CardVal text must be exactly "0"; otherwise the user is told to insert the card
                // into the meter first.
                if (mGasFeeInfo.continueWriteFlag != 1 && !mCardReadInfo.CardVal.equals("0")) {
                    new CZCountDialog(this).builder()
                            .setMsg("卡上有金额,请先插表再充值！")
                            .setPositiveButton("我知道了", null).show();
                    return;
                }
                // Pending paid trades are written without a new payment. systemType 2 first polls
                // the trade so parseContentJSON can fill mContentJson and rechargeAmount, while
                // other systems go straight to getWriteCardData.
                if (isHaveNotWriteData) {
                    if (isBankSecurity()) {
                        getTradeState();
                    } else {
                        getWriteCardData();
                    }
                } else {
                    // For WeChat the notice dialog comes first and the payment or retry starts
                    // only when the user taps its button.
                    if (mPayType.equals("wxpay")) {
                        new CZCountDialog(this).builder()
                                .setMsg("微信支付成功后，请点击'返回商家'以便写卡")
                                .setPositiveButton("我知道了", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // After exactly one write failure (mErrCount 0) the stored
                                        // write command is resent; after a second failure
                                        // mErrCount is -1 and the tap does nothing.
                                        if (mReWrite) {
                                            if (mErrCount == 0) {
                                                card(WRITE);
                                            }
                                        } else {
                                            addMoney();
                                        }
                                    }
                                }).show();
                    } else {
                        if (mReWrite) {
                            if (mErrCount == 0) {
                                card(WRITE);
                            }
                        } else {
                            addMoney();
                        }
                    }
                }
                return;
            default:
                return;
        }
    }

    /**
     * Description 金额选择
     */
    private View.OnClickListener mListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Resets all four presets and clears the typed amount, so a preset and a typed value
            // are never both active; the tapped view's tag becomes mIndexs.
            TextView tv = (TextView) v;
            clearAll();
            et_money.setText("");
            mIndexs = (int) v.getTag();
            tv.setBackgroundResource(R.drawable.icon_gas_cz_bg_2);
            tv.setTextColor(Color.WHITE);
        }
    };

    private void shakeHand() {
        // mCmd is set before the request so the device's reply to this command is routed to the
        // handshake branch of mHandler.
        mCmd = 0x10;
        OkHttpHelper.getInstance().post("http://api.gasapp.example:8080/gas-api/card/xf10_01", null,
                new LoadingCallback<StringResult>(this, true, null) {
                    @Override
                    public void success(StringResult data) {
                        String value = data.body;
                        // The body is a hex command for the device; an empty body ends the read
                        // with handFailed.
                        if (!value.isEmpty()) {
                            byte[] result_sb = CodeFormat.hexStr2ByteArr(value);
                            sendData(result_sb, "下发认证命令");
                        } else {
                            handFailed();
                        }
                    }
                });
    }

    // Shows the read-failure dialog, then sends the xf20 command through resetTheCard, which
    // switches mCmd to 0x20.
    private void handFailed() {
        hideLoading();
        new CZCountDialog(CongZiBTCardMoneyAct_4442_XF.this).builder()
                .setMsg("读卡失败！请联系客服人员")
                .setPositiveButton("我知道了", null).show();
        resetTheCard();
    }

    /**
     * Description 与服务器交互
     */
    private void aessServer(String url, HashMap<String, String> map) {
        // Posts a complete device reply to the server, where "result" equal to "AA" means the step
        // passed. On success the next step is chosen by mCmd. On failure an error message is built
        // for mHandler, and read-phase failures also run handFailed.
        OkHttpHelper.getInstance().post(url, map,
                new LoadingCallback<StringResult>(this, true, null) {
                    @Override
                    public void success(StringResult data) {
                        String value = data.body;
                        if (!TextUtils.isEmpty(value)) {
                            try {
                                JSONObject obj = new JSONObject(value);
                                if ("AA".equalsIgnoreCase(obj.getString("result"))) {
                                    switch (mCmd) {
                                        case 0x10:
                                            // A passed handshake moves on to requesting the read
                                            // command.
                                            getCmd_XF30();
                                            break;
                                        case 0x30:
                                            // The read passed, and "content" holds the raw card
                                            // data needed by ic/read and the write request.
                                            cardInfo = obj.getString("content");
                                            getCardDetail();
                                            break;
                                        case 0x40:
                                        case 0x50:
                                            Message message = new Message();
                                            // After the write, equal VerifyPw and NewPw mean the
                                            // card key stays the same and the write is complete;
                                            // otherwise the key-change step 0x60 runs first.
                                            if (mCardInfo.VerifyPw.equalsIgnoreCase(mCardInfo.NewPw)) {
                                                message.what = MESSAGE_WRITE;
                                                mHandler.sendMessage(message);
                                            } else {
                                                getWriteCardPW();
                                            }
                                            break;
                                        case 0x60:
                                            // The key change passed, so the write counts as
                                            // complete.
                                            Message mWriteMessage = new Message();
                                            mWriteMessage.what = MESSAGE_WRITE;
                                            mHandler.sendMessage(mWriteMessage);
                                            break;
                                    }
                                } else {
                                    // obj 0 sends the error through the state-0 branch of
                                    // mHandler. arg1 picks the text and arg2 WRITE marks
                                    // write-phase errors. For example, a failed 0x40 gives arg1 3
                                    // and arg2 1, which means a write failure that uses up the
                                    // retry budget. For 0x20 no case matches, so arg1 and arg2
                                    // stay 0 and no toast is shown.
                                    Message message = new Message();
                                    message.what = MESSAGE_ERROR;
                                    message.obj = 0;
                                    switch (mCmd) {
                                        case 0x10:
                                        case 0x30:
                                            message.arg1 = 2;
                                            message.arg2 = 2;
                                            break;
                                        case 0x40:
                                        case 0x50:
                                            message.arg1 = 3;
                                            message.arg2 = WRITE;
                                            break;
                                        case 0x60:
                                            message.arg1 = 4;
                                            message.arg2 = WRITE;
                                            break;
                                    }
                                    mHandler.sendMessage(message);
                                    // Only read-phase failures reset the card; write-phase
                                    // failures rely on the retry logic in mHandler.
                                    if (mCmd == 0x10 || mCmd == 0x30) {
                                        handFailed();
                                    }
                                }
                            } catch (JSONException e) {
                                // A reply that isn't valid JSON is only logged, and the flow stops
                                // at this step.
                                e.printStackTrace();
                            }
                        } else {
                            handFailed();
                        }
                    }
                });
    }

    // Requests the read command for the whole card (address 0, length 256) with the device id from
    // the handshake; mCmd 0x30 sends the device reply on to xf/recv.
    private void getCmd_XF30() {
        HashMap<String, String> map = new HashMap();
        map.put("deviceId", mDeviceId);
        map.put("cardType", 1 + "");
        map.put("address", "0");
        map.put("length", 256 + "");
        map.put("data", "");
        mCmd = 0x30;
        getCmd("http://api.gasapp.example:8080/gas-api/card/xf30", map);
    }

    // Fetches a device command and sends it, decoding the body according to which endpoint was
    // called. An empty body runs handFailed for any step.
    private void getCmd(final String url, HashMap<String, String> map) {
        OkHttpHelper.getInstance().post(url, map,
                new LoadingCallback<StringResult>(this, true, null) {
                    @Override
                    public void success(StringResult data) {
                        String value = data.body;
                        if (!TextUtils.isEmpty(value)) {
                            switch (url) {
                                case "http://api.gasapp.example:8080/gas-api/card/xf10_02"://收到车载卡Key及设备号，发送验证命令
                                    // The xf10_02 body is "<hex command>%<device id>"; the id is
                                    // kept for all later requests and only the command part is
                                    // written to the device.
                                    String[] mString = value.split("%");
                                    mDeviceId = mString[1];
                                    byte[] result_sb = CodeFormat.hexStr2ByteArr(mString[0]);
                                    sendData(result_sb, "下发验证命令");
                                    break;
                                case "http://api.gasapp.example:8080/gas-api/card/xf30"://收到用户卡Key，发送读卡命令
                                    byte[] mXF30Bytes = CodeFormat.hexStr2ByteArr(value);
                                    sendData(mXF30Bytes, "下发读卡命令");
                                    break;
                                case "http://api.gasapp.example:8080/gas-api/card/xf40"://收到用户卡内数据，发送验证用户卡命令
                                    // The write command is kept so sendCommand.writeCard can
                                    // resend it on retry without asking the server again.
                                    wCardData = value;
                                    byte[] mXF40Bytes = CodeFormat.hexStr2ByteArr(value);
                                    sendData(mXF40Bytes, "下发写卡命令");
                                    break;
                                case "http://api.gasapp.example:8080/gas-api/card/xf60"://收到验证用户卡命令，发送修改用户卡key命令
                                    byte[] mXF60Bytes = CodeFormat.hexStr2ByteArr(value);
                                    sendData(mXF60Bytes, "下发修改密钥命令");
                                    break;
                            }
                        } else {
                            handFailed();
                        }
                    }
                });
    }

    // Asks the server for the reset command and writes it to the device. The device reply then
    // goes to xf/recv under mCmd 0x20, and aessServer has no next step for 0x20, so the chain
    // stops there.
    private void resetTheCard() {
        mCmd = 0x20;
        HashMap<String, String> map = new HashMap();
        map.put("deviceId", mDeviceId);
        map.put("cardType", String.valueOf(CARDTYPE));
        OkHttpHelper.getInstance().post("http://api.gasapp.example:8080/gas-api/card/xf20", map,
                new LoadingCallback<StringResult>(this, true, null) {
                    @Override
                    public void success(StringResult data) {
                        String value = data.body;
                        byte[] result_sb = CodeFormat.hexStr2ByteArr(value);
                        sendData(result_sb, "下发读卡命令");
                    }
                });
    }

    // Requests the command that changes the card key from VerifyPw to NewPw; mCmd becomes 0x60
    // just before the command is written, so its reply counts as the key-change result.
    private void getWriteCardPW() {
        HashMap<String, String> map = new HashMap();
        map.put("deviceId", mDeviceId);
        map.put("cardType", "1");
        map.put("oldCardKey", mCardInfo.VerifyPw);
        map.put("newCardKey", mCardInfo.NewPw);
        OkHttpHelper.getInstance().post("http://api.gasapp.example:8080/gas-api/card/xf60", map,
                new LoadingCallback<StringResult>(this, true, null) {
                    @Override
                    public void success(StringResult data) {
                        String value = data.body;
                        mCmd = 0x60;
                        byte[] result_sb = CodeFormat.hexStr2ByteArr(value);
                        sendData(result_sb, "下发修改密钥命令");
                    }
                });
    }

    // Asks the server for the card content to write. systemType 2 uses the vcc endpoint with card
    // number, whole-number amount and price JSON, while other systems send the account number.
    // "val" is the new card value: recharge amount plus current CardVal. For example, pending
    // trades of 80 on a card reading "0" give "80.0".
    private void getWriteCardData() {
        String url;
        HashMap<String, String> map = new HashMap();
        if (isBankSecurity()) {
            url = "http://api.gasapp.example:8080/gas-api/ic/vcc/write";
            if (TextUtils.isEmpty(mContentJson)) {
                mContentJson = "";
            }
            map.put("cardNo", mCardReadInfo.CardNo);
            map.put("rechargeCount", rechargeAmount);
            map.put("contentJSON", mContentJson);
            map.put("chargeMode", "1");
        } else {
            url = "http://api.gasapp.example:8080/gas-api/ic/write";
            map.put("accountNo", mGasFeeInfo.accountNo);
        }
        map.put("supplierId", mGasFeeInfo.supplierId);
        // For a normal recharge the amount is read back from et_money, which addMoney fills even
        // when a preset was chosen.
        if (isHaveNotWriteData) {
            map.put("val", String.valueOf(Arith.add(Double.parseDouble("" + notWriteCardAmount),
                    Double.parseDouble(mCardReadInfo.CardVal))));
        } else {
            map.put("val", String.valueOf(Arith.add(Double.parseDouble(et_money.getText().toString()),
                    Double.parseDouble(mCardReadInfo.CardVal))));
        }
        map.put("cardInfo", cardInfo);
        OkHttpHelper.getInstance().post(url, map,
                new LoadingCallback<StringResult>(this, true, null) {
                    @Override
                    public void success(StringResult data) {
                        // Needs code "00000", a non-empty body and RetCode "0"; any other answer
                        // ends the flow with no message.
                        if (data.code.equals("00000") && !data.body.isEmpty()) {
                            Gson gson = new Gson();
                            CardWriteInfo cardWriteInfo = gson.fromJson(data.body, CardWriteInfo.class);
                            if (cardWriteInfo.RetCode.equals("0")) {//成功
                                mCardInfo = cardWriteInfo.RetVal;
                                HashMap<String, String> map = new HashMap();
                                map.put("deviceId", mDeviceId);
                                map.put("cardType", "1");
                                map.put("cardKey", mCardInfo.VerifyPw);
                                map.put("tradeNo", mTradeNo);
                                // Only CardInfo from the 65th character on is sent as write data,
                                // so the string must be at least 64 characters long.
                                map.put("data", mCardInfo.CardInfo.substring(64));
                                // mCmd 0x40 makes the device's reply to this write go to xf/recv
                                // and then to the 0x40 case in aessServer.
                                mCmd = 0x40;
                                getCmd("http://api.gasapp.example:8080/gas-api/card/xf40", map);
                            }
                        }
                    }
                });
    }

    /**
     * Description 支付选择
     */
    public void addPayTypes() {
        // Rebuilds the whole list from mTypes on every call, adding a divider after each item, so
        // a click only updates the flags and redraws.
        ll_pay_type_content.removeAllViews();
        for (PayType type : mTypes) {
            View mItem = View.inflate(this, R.layout.cong_zi_type_item, null);
            ImageView node_icon = (ImageView) mItem.findViewById(R.id.cz_type_item_iv_icon);
            TextView tv_name = (TextView) mItem.findViewById(R.id.cz_type_item_tv_name);
            ImageView node_cb_checked = (ImageView) mItem.findViewById(R.id.cz_type_item_iv_gou);
            node_icon.setImageResource(type.resId);
            tv_name.setText(type.name);
            node_cb_checked.setImageResource(type.checked ? R.drawable.icon_cz_gou_2 : R.drawable.icon_cz_gou_1);
            // Items are matched by display name on click, so each name must appear once in mTypes.
            mItem.setTag(type.name);
            mItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String tag = (String) v.getTag();
                    for (PayType item : mTypes) {
                        // Exactly the tapped item becomes checked, and its type becomes mPayType.
                        if (tag.equals(item.name)) {
                            item.checked = true;
                            mPayType = item.type;
                        } else {
                            item.checked = false;
                        }
                    }
                    addPayTypes();
                }
            });
            ll_pay_type_content.addView(mItem);
            ll_pay_type_content.addView(getLineView());
        }
    }

    private void loadDatas() {
        // The pending-trade request runs first, and its response decides which view and button
        // text are shown.
        getNotToWriteCards();//未写卡信息

        getUserInfo();
        // When bankpayUseState is "2", the bank, WeChat and Alipay states are joined into one key.
        // For example, "2", "2", "1" gives "221", which offers Alipay only. Keys not listed add
        // nothing, so mTypes stays empty and mPayType keeps "wxpay".
        boolean isBankPayType = mGasFeeInfo.supplier.bankpayUseState.equalsIgnoreCase("2");
        if (isBankPayType) {
            switch (mGasFeeInfo.supplier.bankpayUseState + mGasFeeInfo.supplier.wxpayUseState
                    + mGasFeeInfo.supplier.alipayUseState) {
                case "221":
                    mPayType = "alipay";
                    mTypes.add(new PayType(R.drawable.icon_cz_zfb, "alipay", "支付宝支付", true));
                    break;
                case "212":
                    mTypes.add(new PayType(R.drawable.icon_cz_wx, "wxpay", "微信支付", true));
                    break;
                case "211":
                    mTypes.add(new PayType(R.drawable.icon_cz_wx, "wxpay", "微信支付", true));
                    mTypes.add(new PayType(R.drawable.icon_cz_zfb, "alipay", "支付宝支付", false));
                    break;
            }
        } else {
            // Otherwise bankpayUseState holds a bank code such as "CCB" or "RCB%WX" that selects
            // the offered pay ways.
            switch (mGasFeeInfo.supplier.bankpayUseState) {
                case "CCB"://中国建设银行
                    mPayType = "ccb";
                    mTypes.add(new PayType(R.drawable.icon_cz_ccb, "ccb", "建设银行", true));
                    break;
                case "RCB"://农商行
                    mPayType = "wxpay";
                    mTypes.add(new PayType(R.drawable.icon_cz_wx, "wxpay", "微信支付", true));
                    mTypes.add(new PayType(R.drawable.icon_cz_rcb, "zhiepay008", "智e付支付", false));
                    break;
                case "RCB%WX"://农商行+微信
                    mPayType = "wechat008";
                    mTypes.add(new PayType(R.drawable.icon_cz_wx, "wechat008", "微信支付", true));
                    mTypes.add(new PayType(R.drawable.icon_cz_rcb, "zhiepay008", "智e付支付", false));
                    break;
                case "CCB%WX"://建设银行+微信
                    mTypes.add(new PayType(R.drawable.icon_cz_wx, "wxpay", "微信支付", true));
                    break;
            }
        }
        addPayTypes();
    }

    /**
     * Description 获取未写卡信息
     */
    private void getNotToWriteCards() {
        // The adapter is attached before the request so the list is ready when the response fills
        // it.
        mNotWriteCardsAdapter = new NotWriteCardsAdapter(this, type);
        mLvNotWrite.setAdapter(mNotWriteCardsAdapter);
        HashMap<String, String> map = new HashMap<>();
        map.put("supplierId", mGasFeeInfo.supplierId);
        map.put("accountNo", mGasFeeInfo.accountNo);
        OkHttpHelper.getInstance().post("http://api.gasapp.example:8080/gas-api/api/customer/gasfee/meter/ic/unfinish", map,
                new LoadingCallback<NotToWriteCardResult>(this, true, null) {
                    @Override
                    public void success(NotToWriteCardResult data) {
                        if (data.body != null && data.body.size() > 0) {
                            // Sums the amounts and joins the trade numbers with commas. For
                            // example, T1 at 50 and T2 at 30 give mTradeNo "T1,T2" and
                            // notWriteCardAmount 80.0; the substring below removes the trailing
                            // comma.
                            for (NotToWriteCardInfo info : data.body) {
                                notWriteCardAmount += info.tradeAmount;
                                mTradeNo += info.tradeNo + ",";
                            }
                            mTradeNo = mTradeNo.substring(0, mTradeNo.length() - 1);
                            // With pending trades the screen switches to write-only mode: list
                            // shown, form hidden, button labeled for writing.
                            isHaveNotWriteData = true;
                            setTopTitle("未写卡充值记录");
                            cz_tv_cz.setText("写卡");
                            mSlNomal.setVisibility(View.GONE);
                            mLvNotWrite.setVisibility(View.VISIBLE);
                            mNotWriteCardsAdapter.setData(data.body);
                            Log.i("测试", "success: " + mTradeNo + "-----" + notWriteCardAmount);
                        } else {
                            isHaveNotWriteData = false;
                            cz_tv_cz.setText("充值");
                            mSlNomal.setVisibility(View.VISIBLE);
                            mLvNotWrite.setVisibility(View.GONE);
                        }
                    }
                });
    }

    // Returns all presets to the unselected look and sets mIndexs to -1, so addMoney falls back to
    // the typed amount.
    private void clearAll() {
        mIndexs = -1;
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
     * Description 初始化状态View
     */
    private void initRsView() {
        // Tapping the custom amount field deselects any preset.
        et_money.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAll();
            }
        });
    }

    private void initService() {
        // The manager is initialised before connecting; the connection result arrives through the
        // callbacks below.
        BleManager.getInstance().init(getApplication());

        BleManager.getInstance().connect(mBluetoothDevice, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                //开始连接
                Log.i(TAG, "开始连接蓝牙设备");
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                //连接失败
                Log.i(TAG, "连接蓝牙设备失败:" + exception.toString());
                // A failed connection leaves mConnect false, so the read and recharge buttons keep
                // showing the connect-first dialog.
                mConnect = false;
                new CZCountDialog(CongZiBTCardMoneyAct_4442_XF.this).builder()
                        .setMsg("蓝牙连接失败！")
                        .setPositiveButton("我知道了", null).show();
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                //连接成功
                Log.i(TAG, "蓝牙设备连接成功");
                // startNotify runs 200 ms later through mHandler; onDestroy removes this callback
                // if the screen closes first.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startNotify();
                    }
                }, 200);
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                //连接中断
                mConnect = false;
                // True when this app asked for the disconnect, for example in onDestroy; only
                // unexpected drops show a dialog.
                if (isActiveDisConnected) {
                    Log.i(TAG, "主动断开蓝牙设备");
                } else {
                    Log.i(TAG, "蓝牙设备异常断开");
                    new CZCountDialog(CongZiBTCardMoneyAct_4442_XF.this).builder()
                            .setMsg("蓝牙连接已断开！")
                            .setPositiveButton("我知道了", null).show();
                }
            }
        });
    }

    public void startNotify() {
        // Subscribes to notifications on characteristic 9601 of service FF92; every reply packet
        // from the device passes to recvData, while commands go out on 9600 in sendData.
        BleManager.getInstance().notify(
                mBluetoothDevice,
                "0000FF92-0000-1000-8000-00805F9B34FB",
                "00009601-0000-1000-8000-00805F9B34FB",
                new BleNotifyCallback() {
                    @Override
                    public void onNotifySuccess() {
                        // 打开通知操作成功
                        Log.i(TAG, "消息监听打开成功");
                        toast("连接成功");
                        mConnect = true;
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        // 打开通知操作失败
                        Log.i(TAG, "消息监听打开失败:" + exception.toString());
                        mConnect = false;
                        new CZCountDialog(CongZiBTCardMoneyAct_4442_XF.this).builder()
                                .setMsg("蓝牙连接已断开！")
                                .setPositiveButton("我知道了", null).show();
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        // 打开通知后，设备发过来的数据将在这里出现
                        recvData(data);
                    }
                });
    }

    // Joins notification packets into one reply. A reply starts with a packet beginning "53",
    // whose hex characters 8 to 11, passed through CodeFormat.hexHigh2Low and hexStr2Int, give n.
    // The packet count is ceil((2n + 17) / 40). For example, n 30 gives 77, then 1.925, then 2
    // packets. Packets arriving before a start packet are dropped.
    private void recvData(byte[] data) {
        String result = CodeFormat.byteArr2HexStr(data).toUpperCase(Locale.US);
        Log.i(TAG, "命令接收:" + result);
        if (mCount == 0 && result.substring(0, 2).equalsIgnoreCase("53")) {
            mCount++;
            String mCardIDS = result.substring(8, 12);
            int mCardID = CodeFormat.hexStr2Int(CodeFormat.hexHigh2Low(mCardIDS));
            int mTotalLength = mCardID * 2 + 17;
            pCount = (int) Math.ceil(Arith.div(mTotalLength, 40.0));
            recvData.append(result);
        } else if (mCount != 0) {
            mCount++;
            recvData.append(result);
        }
        // When the expected count is reached, the counters and buffer are reset before posting, so
        // the next reply starts clean.
        if (mCount == pCount) {
            String rData = recvData.toString();
            Log.i(TAG, "完整命令接收:" + rData);
            mCount = 0;
            recvData.setLength(0);
            Message msg = mHandler.obtainMessage(MESSAGE_SEVER);
            msg.obj = rData;
            // arg1 1 marks a complete device reply; mHandler's MESSAGE_SEVER branch acts only on
            // that.
            msg.arg1 = 1;
            mHandler.sendMessage(msg);
        }
    }

    // Created without a Looper, so it runs on the thread that built the activity, the main thread.
    // It handles UI work and advances the card protocol.
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_READ:

                    break;
                case MESSAGE_WRITE:
                    // Saves the trade number in Config before reporting success, and mErrCount 0
                    // ends the retry cycle; updateTradeState then rereads the card to confirm.
                    Config.saveWriteCardRecord(mTradeNo);
                    hideLoading();
                    mErrCount = 0;
                    updateTradeState("1", "写卡成功！请关闭电源后再上表");
                    break;
                case MESSAGE_ERROR:
                    hideLoading();
                    // aessServer always sets obj to 0, so its errors take the branch below.
                    int state = Integer.parseInt(String.valueOf(msg.obj));
                    Log.i(TAG, "handleMessage: " + state);
                    if (state == 0) {
                        Log.i(TAG, "handleMessage: 继续");
                        int type = msg.arg1;
                        String strin = "";
                        // Write-phase errors enable the retry path. arg1 picks the text: 2 is key
                        // check, 3 is write and 4 is key update. While mErrCount is 1 the user is
                        // asked to tap again; otherwise the trade is reported with writeFlag "2".
                        if (msg.arg2 == WRITE) {
                            mReWrite = true;
                            switch (type) {
                                case 1:
                                    strin = "连接错误";
                                    break;
                                case 2:
                                    if (mErrCount == 1) {
                                        strin = "核对卡片密钥错误,请再次点击充值";
                                    } else {
                                        strin = "核对卡片密钥错误,请到营业厅处理";
                                    }
                                    break;
                                case 3:
                                    if (mErrCount == 1) {
                                        strin = "写卡失败,请再次点击充值";
                                    } else {
                                        strin = "写卡失败,请到营业厅处理";
                                    }
                                    break;
                                case 4:
                                    if (mErrCount == 1) {
                                        strin = "卡片密钥更新失败,请再次点击充值";
                                    } else {
                                        strin = "卡片密钥更新失败,请到营业厅处理";
                                    }
                                    break;
                            }
                            if (mErrCount == 1) {
                                toast(strin);
                            } else
                                updateTradeState("2", strin);
                            // Connection errors (arg1 1) don't use up the retry budget.
                            if (msg.arg1 != 1)
                                mErrCount--;
                        } else if (msg.arg1 == 1) {
                            toast("连接错误");
                        } else if (msg.arg1 == 2) {
                            toast("读卡失败");
                        }
                    }
                    break;
                case MESSAGE_SEVER:
                    String result = String.valueOf(msg.obj);
                    if (msg.arg1 == 1) {
                        // Characters 14 and 15 of the handshake reply decide the next call. "01"
                        // fetches the verify command and device id from xf10_02, while mCmd stays
                        // 0x10, so the device's next reply comes back here. Any other value is
                        // posted to xf10_02/recv, and its "AA" result starts the 0x30 read.
                        if (mCmd == 0x10) {//收到设备号Key，发送读卡命令
                            String mCMD = result.substring(14, 16);
                            HashMap<String, String> map = new HashMap<>();
                            map.put("data", result);
                            if (mCMD.equalsIgnoreCase("01")) {
                                getCmd("http://api.gasapp.example:8080/gas-api/card/xf10_02", map);
                            } else {
                                aessServer("http://api.gasapp.example:8080/gas-api/card/xf10_02/recv", map);
                            }
                        } else if (mCmd == 0x30 || mCmd == 0x40 || mCmd == 0x60 || mCmd == 0x20 || mCmd == 0x50) {//发送验证车载卡命令 || 收到用户卡内数据，发送验证用户卡命令 || 收到验证用户卡命令，发送修改用户卡key命令 || 收到验证设备命令，重新发送读卡命令 || 发送验证用户卡命令
                            HashMap<String, String> map = new HashMap<>();
                            map.put("deviceId", mDeviceId);
                            map.put("data", result);
                            aessServer("http://api.gasapp.example:8080/gas-api/card/xf/recv", map);
                        }
                    }
                    break;
            }
        }
    };

    // Wraps the operation type in a map and runs it on the thread pool through operateCard.
    private void card(int wType) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("TYPE", wType);
        operateCard(param);
    }

    /**
     * 操作卡线程
     */
    private class sendCommand implements Runnable {
        private Map<String, Object> param = null;
        private Message msg = null;

        public sendCommand(Map<String, Object> p) {
            param = p;
        }

        @Override
        public void run() {
            int type = (Integer) param.get("TYPE");
            if (type == 0) {
                readCard();
            } else if (type == 1) {
                writeCard();
            }
        }

        @Deprecated
        private void readCard() {

        }

        private void writeCard() {
            // wCardData is filled only by the xf40 response in getCmd, so a retry resends the
            // command from the last write attempt.
            if (!wCardData.isEmpty()) {
                Log.i(TAG, "writeCard: 开始写卡");
                byte[] wCardAddr = CodeFormat.hexStr2ByteArr(wCardData);
                sendData(wCardAddr, "下发写卡命令");
            }
        }
    }

    /**
     * 操作卡
     */
    private void operateCard(Map<String, Object> param) {
        ThreadPoolUtils.execute(new sendCommand(param));
    }

    // Writes a command to characteristic 9600. FastBle reports progress per packet through current
    // and total, and a failed write only shows a toast, so no reply arrives and the flow waits.
    private void sendData(byte[] result_sb, final String who) {
        BleManager.getInstance().write(
                mBluetoothDevice,
                "0000FF92-0000-1000-8000-00805F9B34FB",
                "00009600-0000-1000-8000-00805F9B34FB",
                result_sb,
                new BleWriteCallback() {

                    @Override
                    public void onWriteSuccess(int current, int total, final byte[] justWrite) {
                        try {
                            // 发送数据到设备成功（分包发送的情况下，可以通过方法中返回的参数可以查看发送进度）
                            Log.i(TAG, "命令下发成功:" + current + "---" + total + "===" + CodeFormat.byteArr2HexStr(justWrite).toUpperCase(Locale.US));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        // 发送数据到设备失败
                        Log.i(TAG, "命令下发失败:" + exception.toString());
                        toast("下发命令失败！");
                    }
                });
    }

    /**
     * Description 充值
     */
    private void addMoney() {
        // -1 means no amount yet. Presets map to 100 to 400 and are copied into et_money, because
        // getWriteCardData later reads the amount from there. For example, mIndexs 2 gives 200.0
        // and et_money "200.0". With no preset, a non-empty typed value is parsed; "0" passes,
        // since only negatives are rejected.
        double amount = -1;
        String accountNo;
        switch (mIndexs) {
            case 1:
                amount = 100.0;
                break;
            case 2:
                amount = 200.0;
                break;
            case 3:
                amount = 300.0;
                break;
            case 4:
                amount = 400.0;
                break;
        }
        if (amount < 0) {
            String money = et_money.getText().toString().trim();
            if (!TextUtils.isEmpty(money)) {
                amount = Double.parseDouble(money);
            }
        } else {
            et_money.setText(amount + "");
        }
        if (amount < 0) {
            toast("请输入充值金额");
            return;
        }
        // systemType 2 pays through its own endpoint, which always goes on to WeChat.
        if (isBankSecurity()) {
            addMoneyOfBand_Security(String.valueOf(amount));
            return;
        }
        accountNo = mGasFeeInfo.accountNo;
        HashMap<String, String> map = new HashMap<>();
        map.put("supplierId", mGasFeeInfo.supplierId);
        map.put("accountNo", accountNo);
        map.put("payway", mPayType);
        map.put("amount", String.valueOf(amount));
        map.put("gasamount", "0");
        map.put("price", "0");

        // Alipay: the body is an order string split at '&'. The third field is key="value", and
        // its value with quotes removed becomes mTradeNo; for example k="X" gives X. The result
        // comes back in mAlipayHandler.
        if (mPayType.equals("alipay")) {
            OkHttpHelper.getInstance().post("http://api.gasapp.example:8080/gas-api/api/pay/meter/meterIcRecharge", map,
                    new LoadingCallback<StringResult>(this, null) {
                        @Override
                        public void success(StringResult data) {
                            String value = data.body;
                            if (!TextUtils.isEmpty(value)) {//支付宝
                                String[] mRs = value.split("&");
                                String trade_no = mRs[2];
                                mTradeNo = trade_no.split("=")[1].replace("\"", "");
                                new Alipay(CongZiBTCardMoneyAct_4442_XF.this,
                                        value, mAlipayHandler).pay();
                            }
                        }
                    });
        } else if (mPayType.equals("wxpay")) {
            // For WeChat, an appid of "YUE" means the server already charged the balance, so
            // polling starts at once. Otherwise mState 1 is set and the WeChat app is launched,
            // and its result returns through onEventMainThread.
            OkHttpHelper.getInstance().post("http://api.gasapp.example:8080/gas-api/api/pay/meter/meterIcRecharge", map,
                    new LoadingCallback<WXResult>(this, null) {
                        @Override
                        public void success(WXResult wxResult) {
                            if (wxResult != null && wxResult.body != null) {
                                if (wxResult.body.appPayReqData != null) {
                                    mTradeNo = wxResult.body.tradeNo;
                                    if ("YUE".equalsIgnoreCase(wxResult.body.appPayReqData.appid)) {//余额支付
                                        toast("扣费成功,等待写卡...");
                                        hideSoftInput(et_money);
                                        getTradeState();
                                    } else {//微信支付
                                        mState = 1;
                                        doWXPay(wxResult.body.appPayReqData);
                                    }
                                }
                            }
                        }
                    });
        } else if (mPayType.equals("yue")) {//余额充值
            // Balance payment: the body is a TradeInfo JSON whose trade number is polled right
            // away.
            OkHttpHelper.getInstance().post("http://api.gasapp.example:8080/gas-api/api/pay/meter/meterIcRecharge", map,
                    new LoadingCallback<StringResult>(this, null) {
                        @Override
                        public void success(StringResult data) {
                            if (data != null && data.body != null) {
                                toast("扣费成功,等待写卡...");
                                hideSoftInput(et_money);
                                Gson gson = new Gson();
                                TradeInfo tradeInfo = gson.fromJson(data.body, TradeInfo.class);
                                mTradeNo = tradeInfo.tradeNo;
                                getTradeState();
                            }
                        }
                    });
        } else if (mPayType.equals("zhiepay008")) {
            // This pay way uses another endpoint with an extra payType and opens an external app
            // with tradeInfo.data; polling isn't started here.
            map.put("payType", mPayType);
            OkHttpHelper.getInstance().post("http://api.gasapp.example:8080/gas-api/api/rcbank/meterIcRecharge", map,
                    new LoadingCallback<StringResult>(this, null) {
                        @Override
                        public void success(StringResult data) {
                            if (data != null && data.body != null) {
                                hideSoftInput(et_money);
                                Gson gson = new Gson();
                                TradeInfo tradeInfo = gson.fromJson(data.body, TradeInfo.class);
                                mTradeNo = tradeInfo.tradeNo;
                                AppUtils.launchApp(CongZiBTCardMoneyAct_4442_XF.this, tradeInfo.data);
                            }
                        }
                    });
        }
    }

    // Pays through the systemType 2 endpoint; the body is parsed with WXResult.parseWXResult and
    // always goes on to a WeChat payment with mState 1.
    private void addMoneyOfBand_Security(String amount) {
        HashMap<String, String> map = new HashMap<>();
        String accountNo = mGasFeeInfo.accountNo;
        map.put("supplierId", mGasFeeInfo.supplierId);
        map.put("accountNo", accountNo);
        map.put("tradeGasAmount", "0");
        map.put("tradeAmount", amount);
        OkHttpHelper.getInstance().post("http://api.gasapp.example:8080/gas-api/api/pay/enesys/meter/meterIcRecharge", map,
                new LoadingCallback<StringResult>(this, null) {
                    @Override
                    public void success(StringResult data) {
                        if (data != null && data.body != null) {
                            WXResult wxResult = WXResult.parseWXResult(data.body);
                            if (wxResult != null && wxResult.body != null) {
                                if (wxResult.body.appPayReqData != null) {
                                    mTradeNo = wxResult.body.tradeNo;
                                    mState = 1;
                                    doWXPay(wxResult.body.appPayReqData);
                                }
                            }
                        }
                    }
                });
    }

    public void doWXPay(WXResult.WXInfo.WXBean pay) {
        // The API is created and registered with the appid from the server's pay data before the
        // request can be sent.
        IWXAPI mIWXAPI = WXAPIFactory.createWXAPI(this, pay.appid, false);
        mIWXAPI.registerApp(pay.appid);

        // The request is sent only when the installed WeChat reports a high enough API level;
        // otherwise a toast says WeChat is missing or too old.
        if (mIWXAPI.getWXAppSupportAPI() >= 570425345) {
            try {
                PayReq request = new PayReq();
                request.appId = pay.appid;
                request.partnerId = pay.partnerid;
                request.prepayId = pay.prepayid;
                request.nonceStr = pay.noncestr;
                request.timeStamp = pay.timestamp;
                request.sign = pay.sign;
                // packageValue is the fixed "Sign=WXPay" that the WeChat SDK's app pay request
                // expects; the other fields come unchanged from the server.
                request.packageValue = "Sign=WXPay";
                request.extData = "app data"; // optional
                mIWXAPI.sendReq(request);
            } catch (Exception e) {
                Log.e("PAY_GET", "异常：" + e.getMessage());
                Toast.makeText(CongZiBTCardMoneyAct_4442_XF.this, "异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            toast("未安装微信或微信版本过低！");
        }
    }

    // 获取交易号订单状态
    private void getTradeState() {
        // Polls the trade until its state is 1 (paid), then builds the price JSON and writes the
        // card. Otherwise it retries every 1000 ms while getTradeCount is below 6: one first
        // request plus 6 retries is at most 7 requests over about 6 s. A code other than "00000"
        // stops polling.
        HashMap<String, String> map = new HashMap<>();
        map.put("tradeNo", mTradeNo);
        OkHttpHelper.getInstance().post("http://api.gasapp.example:8080/gas-api/api/pay/trade", map,
                new LoadingCallback<StringResult>(this, true, null) {
                    @Override
                    public void success(StringResult data) {
                        if (data.code.equals("00000")) {
                            Gson gson = new Gson();
                            Trade trade = gson.fromJson(data.body, Trade.class);
                            if (trade.state == 1) {//支付完成
                                // parseContentJSON also sets rechargeAmount, which
                                // getWriteCardData sends for systemType 2.
                                mContentJson = parseContentJSON(trade.tradeCustom);
                                getTradeCount = 0;
                                getWriteCardData();
                            } else {
                                mHandler.postDelayed(new Runnable() {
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

    private void getUserInfo() {
        tv_no_value.setText(mGasFeeInfo.accountNo);
        tv_name_value.setText(mGasFeeInfo.userName);
    }

    private boolean isBankSecurity() {
        // systemType 2 selects the vcc write endpoint, the separate payment endpoint and
        // card-number checks.
        return mGasFeeInfo.supplier.systemType == 2;
    }

    // The card must belong to this account. systemType 2 compares card numbers and returns false
    // for an empty one, while other systems compare account numbers.
    private boolean verifyCard(CardReadInfo cardReadInfo, GasFeeInfo gasFeeInfo) {
        if (gasFeeInfo.supplier.systemType == 2) {
            if (!TextUtils.isEmpty(cardReadInfo.CardNo)) {
                return cardReadInfo.CardNo.equals(gasFeeInfo.cardNo);
            }
        } else {
            return cardReadInfo.AccountNo.equals(gasFeeInfo.accountNo);
        }
        return false;
    }

    // Receives the Alipay result as message 1. Status "9000" starts polling the trade, "8000"
    // shows "result being confirmed" and closes the screen, and any other status shows a payment
    // failure.
    public Handler mAlipayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    if (TextUtils.equals(resultStatus, "9000")) {
                        toast("支付成功,等待写卡...");
                        hideSoftInput(et_money);
                        getTradeState();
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
        }
    };

    // Sends the raw card content to ic/read and parses the CardReadInfo it returns. With
    // resultCheck set, it compares the balance before and after a write; otherwise it validates
    // the card and shows its balance.
    private void getCardDetail() {
        HashMap<String, String> map = new HashMap<>();
        map.put("supplierId", mGasFeeInfo.supplierId);
        map.put("cardInfo", cardInfo);
        OkHttpHelper.getInstance().post("http://api.gasapp.example:8080/gas-api/ic/read", map,
                new LoadingCallback<StringResult>(this, true, null) {
                    @Override
                    public void success(StringResult data) {
                        hideLoading();
                        if (data.code.equals("00000")) {
                            Gson gson = new Gson();
                            if (resultCheck) {//写卡信息核对
                                // An unchanged CardVal after a write means nothing was added, and
                                // a changed one means success; either dialog closes the screen
                                // when dismissed.
                                resultCheck = false;
                                String pervious = mCardReadInfo.CardVal;
                                mCardReadInfo = gson.fromJson(data.body, CardReadInfo.class);
                                String result_msg;
                                if (pervious.equals(mCardReadInfo.CardVal)) {
                                    result_msg = "重复写卡订单，无法增加";
                                } else {
                                    result_msg = "写卡成功！请关闭电源后再上表";
                                }

                                new CZCountDialog(CongZiBTCardMoneyAct_4442_XF.this).builder()
                                        .setMsg(result_msg)
                                        .setPositiveButton("我知道了", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                finish();
                                            }
                                        }).show();
                                return;
                            }
                            mCardReadInfo = gson.fromJson(data.body, CardReadInfo.class);
                            // "1111" is the success code, but the card is accepted only with
                            // ChargeMode "1" and a matching owner; otherwise mReadState stays
                            // false and recharging is blocked.
                            if (mCardReadInfo.RetCode.equals("1111")) {//成功
                                if (mCardReadInfo.ChargeMode.equals("1") && verifyCard(mCardReadInfo, mGasFeeInfo)) {
                                    if (Double.parseDouble(mCardReadInfo.CardVal) == 0) {
                                        tv_card_money_value.setText("0.00元");
                                    } else {
                                        // The balance is shown with two decimals; for example,
                                        // "12.5" becomes "12.50元".
                                        DecimalFormat df = new DecimalFormat("0.00");
                                        tv_card_money_value.setText(df.format(Double.parseDouble(mCardReadInfo.CardVal)) + "元");
                                    }
                                    toast("读卡成功");
                                    mReadState = true;
                                } else {
                                    mReadState = false;
                                    new CZCountDialog(CongZiBTCardMoneyAct_4442_XF.this).builder()
                                            .setMsg("非此账户的用户卡")
                                            .setPositiveButton("我知道了", null).show();
                                }
                            } else if (mCardReadInfo.RetCode.equals("2222")) {
                                new CZCountDialog(CongZiBTCardMoneyAct_4442_XF.this).builder()
                                        .setMsg("读卡失败！")
                                        .setPositiveButton("我知道了", null).show();
                            } else if (mCardReadInfo.RetCode.equals("3333")) {
                                new CZCountDialog(CongZiBTCardMoneyAct_4442_XF.this).builder()
                                        .setMsg("卡号不正确！")
                                        .setPositiveButton("我知道了", null).show();
                            } else if (mCardReadInfo.RetCode.equals("4444")) {
                                new CZCountDialog(CongZiBTCardMoneyAct_4442_XF.this).builder()
                                        .setMsg("表号不正确！")
                                        .setPositiveButton("我知道了", null).show();
                            } else if (mCardReadInfo.RetCode.equals("5555")) {
                                new CZCountDialog(CongZiBTCardMoneyAct_4442_XF.this).builder()
                                        .setMsg("判卡失败！")
                                        .setPositiveButton("我知道了", null).show();
                            }
                        }
                    }
                });
    }

    // Reports the write result for mTradeNo. On code "00000" it clears the read state, leaves
    // write-only mode, clears the saved record, and sets resultCheck before starting a new 0x30
    // read, so getCardDetail compares balances. The errMsg argument isn't sent.
    private void updateTradeState(String writeFlag, String errMsg) {
        HashMap<String, String> map = new HashMap<>();
        map.put("supplierId", mGasFeeInfo.supplierId);
        map.put("accountNo", mGasFeeInfo.accountNo);
        map.put("tradeType", "1");
        map.put("tradeNo", mTradeNo);
        map.put("writeFlag", writeFlag);
        OkHttpHelper.getInstance().post("http://api.gasapp.example:8080/gas-api/api/pay/trade/updateTrade", map,
                new LoadingCallback<StringResult>(this, true, null) {
                    @Override
                    public void success(StringResult data) {
                        hideLoading();
                        if (data.code.equals("00000")) {
                            mReadState = false;
                            if (isHaveNotWriteData) {//写卡
                                mSlNomal.setVisibility(View.VISIBLE);
                                mLvNotWrite.setVisibility(View.GONE);
                                cz_tv_cz.setText("充值");
                                isHaveNotWriteData = false;
                            }
                            Config.saveWriteCardRecord("");
                            resultCheck = true;
                            getCmd_XF30();
                        }
                    }
                });
    }

    // Reports writeFlag "1" for mTradeNo and clears the saved record on success, without rereading
    // the card.
    private void updateTradeState2() {
        HashMap<String, String> map = new HashMap<>();
        map.put("supplierId", mGasFeeInfo.supplierId);
        map.put("accountNo", mGasFeeInfo.accountNo);
        map.put("tradeType", "1");
        map.put("tradeNo", mTradeNo);
        map.put("writeFlag", "1");
        OkHttpHelper.getInstance().post("http://api.gasapp.example:8080/gas-api/api/pay/trade/updateTrade", map,
                new LoadingCallback<StringResult>(this, true, null) {
                    @Override
                    public void success(StringResult data) {
                        hideLoading();
                        if (data.code.equals("00000")) {//写卡成功
                            Config.saveWriteCardRecord("");
                        }
                    }
                });
    }

    /**
     * 解析
     */
    private String parseContentJSON(String gson) {

        // Builds the price JSON from the trade's custom data and, along the way, sets
        // rechargeAmount to the floor of rechargeAmt; for example, "99.8" gives "99". Any missing
        // field or short list throws and returns "", leaving rechargeAmount as far as it got.
        String result = "";

        try {
            JSONObject jsonObject = new JSONObject(gson);
            rechargeAmount = jsonObject.optString("rechargeAmt");
            rechargeAmount = "" + (int) Math.floor(Double.parseDouble(rechargeAmount));
            String newChangeDate = jsonObject.optString("newChangeDate");
            // The first three characters of newChangeDate are dropped; cyclestartdatetime is the
            // same value with "00" appended.
            newChangeDate = newChangeDate.substring(3);
            String newPrice = jsonObject.optString("newPrice");
            // newPrice must hold at least three ';'-separated prices, and each newSubInterval
            // entry keeps only the text after its first comma. For example, "1,200;2,400" gives
            // "200" and "400".
            String[] mPriceList = newPrice.split(";");
            String newSubInterval = jsonObject.optString("newSubInterval");
            String[] mIntervalList = newSubInterval.split(";");
            List<String> mIntervalActList = new ArrayList<>();
            for (String str : mIntervalList) {
                String strs = str.substring(str.indexOf(",") + 1);
                mIntervalActList.add(strs);
            }
            JSONObject mPriceInfoJson = new JSONObject();
            mPriceInfoJson.put("clearflag", "1");
            mPriceInfoJson.put("pricetype", mCardReadInfo.PriceType);
            mPriceInfoJson.put("pricever", jsonObject.optString("priceVersion"));
            mPriceInfoJson.put("pricecycle", jsonObject.optString("billingCycle"));
            mPriceInfoJson.put("pricestartdatetime", newChangeDate);
            mPriceInfoJson.put("cyclestartdatetime", newChangeDate + "00");
            mPriceInfoJson.put("laddprice1", mPriceList[0]);
            mPriceInfoJson.put("laddprice2", mPriceList[1]);
            mPriceInfoJson.put("laddprice3", mPriceList[2]);
            mPriceInfoJson.put("laddvalue1", mIntervalActList.get(0));
            mPriceInfoJson.put("laddvalue2", mIntervalActList.get(1));

            JSONObject mContentJson = new JSONObject();
            // The same price object is written as both the future and the current price info.
            mContentJson.put("FuturePriceInfo", mPriceInfoJson);
            mContentJson.put("NowPriceInfo", mPriceInfoJson);
            result = mContentJson.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }
}
