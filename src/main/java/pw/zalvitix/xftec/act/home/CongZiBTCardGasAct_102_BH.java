/*
 * Runs a gas-card recharge screen: it reads an IC card through a Bluetooth reader, takes payment
 * for a gas amount, writes the new balance to the card and reports the result to the server. Card
 * traffic is relayed: BLEService_BH delivers each card reply as a SERVER_DATA broadcast, the
 * handler passes it to aessServer, and aessServer posts it to the server endpoint matching its
 * two-character prefix and sends the answer back to the card. Flags shared across callbacks
 * (mConnect, mReadState, isWriteCard, isRollBack, isHaveNotWriteData, mState) decide what the next
 * reply or tap means.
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
import pw.zalvitix.xftec.bean.CardReadInfo;
import pw.zalvitix.xftec.bean.CurPriceInfo;
import pw.zalvitix.xftec.bean.GasFeeInfo;
import pw.zalvitix.xftec.bean.NotToWriteCardInfo;
import pw.zalvitix.xftec.bean.NotToWriteCardResult;
import pw.zalvitix.xftec.bean.PayType;
import pw.zalvitix.xftec.bean.StringResult;
import pw.zalvitix.xftec.bean.Trade;
import pw.zalvitix.xftec.bean.TradeInfo;
import pw.zalvitix.xftec.bean.WXResult;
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
 * 4442
 */
@SuppressLint({"LongLogTag", "HandlerLeak"})
public class CongZiBTCardGasAct_102_BH extends BaseAct {
    //读卡成功
    public static final int MESSAGE_READ = 0;
    //写卡成功
    public static final int MESSAGE_WRITE = 1;
    //出错
    public static final int MESSAGE_ERROR = 2;
    // 服务器返回数据
    public static final int MESSAGE_SEVER = 3;
    //读卡
    public static final int READ = 0;
    //写卡
    public static final int WRITE = 1;

    private static final String TAG = "CongZiBTCardGasAct_4442_BH";
    // These views are null until ButterKnife.bind runs in loadLayout. Any code that touches them,
    // including processLogic and the server callbacks, must run after that.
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
    @Bind(R.id.cz_cg_tv_cz)
    TextView tv_cz;

    // The list shows pending unwritten-card records and the scroll view holds the normal recharge
    // form. getNotToWriteCards and updateTradeState switch which of the two is visible.
    @Bind(R.id.lv_not_write)
    ListView mLvNotWrite;
    @Bind(R.id.sl_nomal)
    ScrollView mSlNomal;
    // mGasFeeInfo comes from the launching intent. mCurPriceInfo and mCardReadInfo are filled from
    // server replies and stay null until getPriceInfo and getCardDetail succeed, which is why the
    // amount watcher checks mCurPriceInfo for null.
    private GasFeeInfo mGasFeeInfo;
    private CurPriceInfo mCurPriceInfo;
    private CardReadInfo mCardReadInfo;

    private FinishActReceiver mFinishActReceiver;
    private SpotsDialog pDialog;
    // mIndex and mDeviceId are elements 0 and 1 of the ud02 reply and are sent with later card
    // requests. mUD37 keeps the card's 37-prefixed reply, which is later posted as the ud35
    // parameter.
    private String mDeviceId = "";
    private String mIndex = "";
    private String mUD35 = "";
    private String mUD37 = "";
    // Holds the latest 36-prefixed write command from the server. sendCommand.writeCard sends it,
    // and a retry through card(WRITE) resends this same command.
    private String UD36;
    // The pay type code sent as payway. It starts as wxpay and is replaced by loadDatas or by
    // tapping a row built in addPayTypes.
    public String mPayType = "wxpay";
    public ArrayList<PayType> mTypes = new ArrayList<>();
    private BluetoothDevice mBluetoothDevice;
    // mConnect follows the GATT connect and disconnect broadcasts. mReadState becomes true only
    // when getCardDetail accepts the card, and a successful trade update clears it. mReWrite is
    // set by a write error; after that the charge button resends the write instead of placing a
    // new order.
    private boolean mConnect = false;
    private boolean mReadState = false;
    private boolean mReWrite = false;
    // Marks that a write command has been sent. The next 35-prefixed reply is then checked against
    // the expected balance instead of being used to fetch write data.
    private boolean isWriteCard = false;
    // Allows one retry after a write error. It starts at 1; the first write error shows a toast
    // and lowers it to 0, so the next charge tap calls card(WRITE). A second error reports the
    // trade with writeFlag 2. A successful write also sets it to 0.
    private int mErrCount = 1;
    // The current order number, or a comma-joined list of pending order numbers when unwritten
    // records exist. It is sent with the trade query and the trade update.
    private String mTradeNo = "";
    private int mState = 0; // 1 表示正在等待第三方支付结果
    private BLEService_BH mService;
    // Keeps the last SERVER_DATA payload so an identical repeat broadcast is ignored. rollBackPre
    // clears it so a rollback reply equal to an earlier one still gets through.
    private String temporaryVariable = "";
    private String cardInfo;//获得UD35的数据
    private boolean isHaveNotWriteData = false;//是否有未写卡的数据
    private int notWriteCardAmount = 0;//未写卡记录的总气量
    private NotWriteCardsAdapter mNotWriteCardsAdapter;//未写卡的Adapter 装载未写卡的数据
    private int type = 1;
    // getTradeState resets this counter once the trade is paid.
    private int getTradeCount = 0;//查询订单的次数 最多查6次
    // True while the card is being rewritten with its original balance, after a failed write check
    // or a failed success report.
    private boolean isRollBack=false;

    // The extra keys obj_one and obj_two must match the ones processLogic reads back. The device
    // is the reader that onServiceConnected connects to.
    public static void show(Context ctx, GasFeeInfo gasFeeInfo, BluetoothDevice device) {
        Intent it = new Intent(ctx, CongZiBTCardGasAct_102_BH.class);
        it.putExtra("obj_one", gasFeeInfo);
        it.putExtra("obj_two", device);
        ctx.startActivity(it);
    }

    //支付结果通知，查询订单状态后写卡
    public void onEventMainThread(String event) {
        // EventBus calls this for every posted String; only the pay message is handled. mState is
        // 1 only while a wxpay or zhiepay008 payment is pending. If a pay message arrives with no
        // payment pending, it shows the write-error toast instead of querying the trade.
        if (!TextUtils.isEmpty(event) && event.equalsIgnoreCase("event_string_pay_msg")) {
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
        // The EventBus registration, both receivers and queued handler tasks are removed before
        // the service is unbound. Pending trade polls and delayed rollbacks therefore never run
        // after mService is set to null.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        hideLoading();
        hideSoftInput(et_amount);
        unregisterReceiver(mFinishActReceiver);
        handler.removeCallbacksAndMessages(null);
        // Wrapped so that a failure to unregister the local receiver cannot stop unbindService
        // below from running.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mUARTStatusChangeReceiver);
        } catch (Exception ignore) {
        }
        unbindService(mServiceConnection);
        mService = null;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.cong_zi_card_gas_act);
        // Binding must follow setContentView so the view ids resolve. Registering with EventBus
        // here is what lets onEventMainThread receive payment results.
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
        pDialog = new SpotsDialog(this);
        // Reads the extras put by show. initService binds the reader service and registers the
        // GATT receiver before loadDatas starts the account requests.
        mGasFeeInfo = (GasFeeInfo) getIntent().getSerializableExtra("obj_one");
        mBluetoothDevice = getIntent().getParcelableExtra("obj_two");
        initService();
        loadDatas();
        // The receiver handles the XF_FINISH_ACTIVITY_WX_CONG_ZI broadcast and is unregistered in
        // onDestroy.
        mFinishActReceiver = new FinishActReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("XF_FINISH_ACTIVITY_WX_CONG_ZI");
        registerReceiver(mFinishActReceiver, filter);
        et_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Live price: empty input, or no price loaded yet, shows 0.00. Otherwise the
                // whole-number amount is multiplied by CurPrice with Arith.mul and formatted to
                // two decimals; 5 at a price of 3.2 gives 16.00元.
                if (et_amount.getText().toString().equals("") || mCurPriceInfo == null) {
                    tv_money_value.setText("0.00元");
                } else {
                    int value = Integer.parseInt(et_amount.getText().toString());
                    DecimalFormat df = new DecimalFormat("0.00");
                    String amount = df.format(Arith.mul(value, Double.parseDouble(mCurPriceInfo.CurPrice))) + "元";
                    tv_money_value.setText(amount);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Caps the entry at AlowAmount cut down to a whole number. With AlowAmount 12.5
                // the cap is 12, so entering 13 shows the limit and clears the field. Clearing the
                // text runs this watcher again with empty input, which stops at the empty check.
                // If AlowAmount is empty the cap stays 0 and any positive entry is cleared.
                int alowAmount=0;
                if(mCurPriceInfo!=null&&!TextUtils.isEmpty(mCurPriceInfo.AlowAmount)){
                    alowAmount=(int)Double.parseDouble(mCurPriceInfo.AlowAmount);
                }
                if (mCurPriceInfo != null && !et_amount.getText().toString().equals("")) {
                    // The two branches differ only in the toast wording used when ladder pricing
                    // applies.
                    if (mCurPriceInfo.HasLadderPrice.equals("0")) {
                        if (Integer.parseInt(et_amount.getText().toString()) > alowAmount) {
                            DecimalFormat df = new DecimalFormat("0.00");
                            toast("当前最多可购" + df.format(Double.parseDouble(mCurPriceInfo.AlowAmount)) + "方");
                            tv_money_value.setText("0.00元");
                            et_amount.setText("");
                        }
                    } else {
                        if (Integer.parseInt(et_amount.getText().toString()) > alowAmount) {
                            DecimalFormat df = new DecimalFormat("0.00");
                            toast("当前阶梯最多可购" + df.format(Double.parseDouble(mCurPriceInfo.AlowAmount)) + "方");
                            tv_money_value.setText("0.00元");
                            et_amount.setText("");
                        }
                    }
                }
            }
        });
    }

    // Rebuilds the whole pay-type list from mTypes on every call and adds a divider after each
    // row. Each row's check icon follows its PayType.checked flag.
    public void addPayTypes() {
        ll_pay_type_content.removeAllViews();
        for (PayType pay : mTypes) {
            View item = View.inflate(this, R.layout.cong_zi_type_item, null);
            ImageView iv_icon = (ImageView) item.findViewById(R.id.cz_type_item_iv_icon);
            TextView tv_name = (TextView) item.findViewById(R.id.cz_type_item_tv_name);
            ImageView iv_gou = (ImageView) item.findViewById(R.id.cz_type_item_iv_gou);
            iv_icon.setImageResource(pay.resId);
            tv_name.setText(pay.name);
            iv_gou.setImageResource(pay.checked ? R.drawable.icon_cz_gou_2 : R.drawable.icon_cz_gou_1);
            item.setTag(pay.name);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows are tagged by display name, so selection matches on name. The tapped
                    // row becomes the only checked one, mPayType takes its type code, and the list
                    // is redrawn to move the check mark.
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
            ll_pay_type_content.addView(item);
            ll_pay_type_content.addView(getLineView());
        }
    }

    @Override
    public void onClick(View v) {
        // Only the top-left back control is handled here; it hides the keyboard before finishing
        // without the exit animation.
        switch (v.getId()) {
            case R.id.top_rl_left:
                hideSoftInput(et_amount);
                finishWithOutAnim();
                break;

        }
    }

    @OnClick({R.id.cz_cg_tv_cz, R.id.cz_cg_ll_add_bank, R.id.cz_cg_tv_dk})
    public void clickView(final View v) {
        // Charging needs a live Bluetooth connection and then a successful card read. Each missing
        // step shows its own dialog and stops.
        switch (v.getId()) {
            case R.id.cz_cg_tv_cz:
                if (!mConnect) {
                    new CZCountDialog(CongZiBTCardGasAct_102_BH.this).builder().setMsg("请先连接蓝牙卡片！").setPositiveButton("我知道了", null).show();
                    return;
                } else {
                    if (!mReadState) {
                        new CZCountDialog(CongZiBTCardGasAct_102_BH.this).builder().setMsg("请先进行读卡操作！").setPositiveButton("我知道了", null).show();
                        return;
                    } else {
                        //卡上还有气量且不允许续写时，不能充值
                        if (mGasFeeInfo.continueWriteFlag == 1 || mCardReadInfo.CardVal.equals("0")) {
                            // With pending unwritten records the amount field may be empty,
                            // because the pending total is written instead of a new purchase.
                            if (TextUtils.isEmpty(et_amount.getText().toString().trim()) || Double.parseDouble(et_amount.getText().toString().trim()) <= 0) {
                                if (!isHaveNotWriteData) {
                                    new CZCountDialog(CongZiBTCardGasAct_102_BH.this).builder().setMsg("请输入充值气量！").setPositiveButton("我知道了", null).show();
                                    return;
                                }
                            }
                            if (!isHaveNotWriteData) {  //没有未写卡记录时，充值量不能超过最大可购量
                                if (Integer.parseInt(et_amount.getText().toString()) >(int) Double.parseDouble(mCurPriceInfo.AlowAmount)) {
                                    new CZCountDialog(CongZiBTCardGasAct_102_BH.this).builder().setMsg("超过最大可购量！").setPositiveButton("我知道了", null).show();
                                    return;
                                }
                            }
                            // Pending records are already paid, so the flow goes straight to key
                            // verification and the write, with no payment.
                            if (isHaveNotWriteData) {
                                getUD34_01();
                            } else {
                                // For wxpay a notice is shown first, and the choice below runs
                                // only when its button is pressed.
                                if (mPayType.equals("wxpay")) {
                                    new CZCountDialog(CongZiBTCardGasAct_102_BH.this).builder().setMsg("微信支付成功后，请点击'返回商家'以便写卡")
                                            .setPositiveButton("我知道了", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    // After a write error, with one retry left
                                                    // (mErrCount 0), the stored UD36 is sent again with
                                                    // no new payment. Once that retry is used, mErrCount
                                                    // is -1 and the tap does nothing. Without an earlier
                                                    // error a new order is placed.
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
                                    // The same choice as in the notice button above, made at once
                                    // for pay types other than wxpay.
                                    if (mReWrite) {
                                        if (mErrCount == 0) {
                                            card(WRITE);
                                        }
                                    } else {
                                        addAmount();
                                    }
                                }
                            }
                        } else {
                            new CZCountDialog(CongZiBTCardGasAct_102_BH.this).builder().setMsg("卡上有气量,请先插表再充值！").setPositiveButton("我知道了", null).show();
                            return;
                        }
                    }
                }
                break;
            case R.id.cz_cg_ll_add_bank:
                BankAddAct.show(this);
                break;
            case R.id.cz_cg_tv_dk:
                // This button needs only a connection. shakeHand then starts the card exchange
                // that aessServer continues reply by reply.
                if (!mConnect) {
                    new CZCountDialog(CongZiBTCardGasAct_102_BH.this).builder().setMsg("请先连接蓝牙卡片！").setPositiveButton("我知道了", null).show();
                    return;
                }
                shakeHand();
                break;
        }
    }

    //握手
    private void shakeHand() {
        // Asks the server for the 70-prefixed opening command and passes it to the reader. Any
        // other body is treated as a failed read, which also resets the card.
        OkHttpHelper.getInstance().post("http://recharge.example:8080/service/card/ud70", null, new LoadingCallback<StringResult>(this, true, null) {
            @Override
            public void success(StringResult stringResult) {
                String data = stringResult.body;
                if (!data.isEmpty() && data.startsWith("70")) {
                    mService.sendServerData(data.getBytes());
                } else {
                    //不合法或没读到卡
                    handFailed();
                }
            }
        });
    }

    //不合法,或者读写失败的时候
    private void handFailed() {
        // Hides loading, shows the read-failed dialog and sends the card reset command through
        // resetTheCard.
        hideLoading();
        new CZCountDialog(CongZiBTCardGasAct_102_BH.this).builder().setMsg("读卡失败！请联系客服人员").setPositiveButton("我知道了", null).show();
        resetTheCard();
    }

    // Relays one card reply: its two-character prefix picks the server endpoint, and the server's
    // answer goes back to the reader, which produces the next reply. A 7F reply before a
    // successful read resets the card; after a read it becomes a write error. A 35 reply means
    // different things depending on isWriteCard and isRollBack.
    private void aessServer(String data) {
        if (data == null && data.isEmpty()) {
            hideLoading();
            toast("链接失败！");
            return;
        }
        if (data.startsWith("7F") && !mReadState) {
            hideLoading();
            resetTheCard();
            toast("读卡失败，请重新链接蓝牙！");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        //ud01
        if (data.startsWith("01")) {
            params.put("ud01", data);
            // The ud02 reply is a list. Element 0 becomes mIndex, element 1 becomes mDeviceId and
            // element 2 is the next command for the card. Later requests send mDeviceId and mIndex
            // back, so this step has to come first.
            OkHttpHelper.getInstance().post("http://recharge.example:8080/service/card/ud02", params, new LoadingCallback<BHResult>(this, true, null) {
                @Override
                public void success(BHResult bhResult) {
                    List<String> tempList = bhResult.body;
                    mIndex = tempList.get(0);
                    mDeviceId = tempList.get(1);
                    mService.sendServerData(tempList.get(2).getBytes());
                }
            });

        } else if (data.startsWith("03")) {
            params.put("ud03", data);
            params.put("deviceId", mDeviceId);
            params.put("index", mIndex);
            // Relays the 03 reply together with the device id and index from the ud02 step. Only a
            // 04-prefixed answer is sent to the card.
            OkHttpHelper.getInstance().post("http://recharge.example:8080/service/card/ud04", params, new LoadingCallback<StringResult>(this, true, null) {
                @Override
                public void success(StringResult stringResult) {
                    String data = stringResult.body;
                    if (data.startsWith("04")) {
                        mService.sendServerData(data.getBytes());
                    } else {
                        //不合法或没读到卡
                        handFailed();
                    }
                }
            });
        } else if (data.startsWith("31")) {//UD31
            params.put("ud31", data);
            params.put("deviceId", mDeviceId);
            params.put("supplierId", mGasFeeInfo.supplierId);
            Log.i(TAG, "aessServer: " + data + "---" + mDeviceId+"---"+mGasFeeInfo.supplierId+ "---" + mGasFeeInfo.accountNo);
            // Relays the 31 reply with the device id and supplier id. Only a 32-prefixed answer is
            // sent to the card.
            OkHttpHelper.getInstance().post("http://recharge.example:8080/service/card/ud32", params, new LoadingCallback<StringResult>(this, true, null) {
                @Override
                public void success(StringResult stringResult) {
                    String data = stringResult.body;
                    if (data.startsWith("32")) {
                        mService.sendServerData(data.getBytes());
                    } else {
                        //不合法或没读到卡
                        handFailed();
                    }
                }
            });
            // This log runs as soon as the request is queued, before any reply has arrived.
            Log.i(TAG, "aessServer: UD32发送成功");
        } else if (data.startsWith("71")) {//ud71
            params.put("ud71", data);
            // A body ending in 0000 counts as success and moves on to block 03 through getUD34_03.
            // Anything else is handled as a failed read.
            OkHttpHelper.getInstance().post("http://recharge.example:8080/service/card/ud71", params, new LoadingCallback<StringResult>(this, true, null) {
                @Override
                public void success(StringResult stringResult) {
                    if (stringResult.body.endsWith("0000")) {
                        getUD34_03();
                    } else {
                        //不合法或没读到卡
                        handFailed();
                    }
                }
            });
        } else if (data.startsWith("35")) {
            // Created here so the asynchronous callback below can fill it in and send it.
            final Message msg = new Message();
            if (isWriteCard) {//写完卡 服务器返回的数据
                // Posts the card's post-write reply together with the saved 37 reply. The server
                // answers with the balance now on the card.
                params.put("ud37", mUD37);
                params.put("ud35", data);
                params.put("deviceId", mDeviceId);
                params.put("supplierId", mGasFeeInfo.supplierId);
                OkHttpHelper.getInstance().post("http://recharge.example:8080/service/card/recvUD35", params, new LoadingCallback<StringResult>(this, true, null) {
                    @Override
                    public void success(StringResult stringResult) {
                        String data = stringResult.body;
                        // The expected balance is the original CardVal for a rollback, the pending
                        // total plus CardVal for unwritten records, or the entered amount plus
                        // CardVal for a new purchase. For example, a card holding 3 with 10 bought
                        // expects 13.
                        double cardVal=0;
                        if(isRollBack){
                             cardVal = Double.parseDouble(mCardReadInfo.CardVal);
                        }else if(isHaveNotWriteData){
                             cardVal= Arith.add(Double.parseDouble("" + notWriteCardAmount), Double.parseDouble(mCardReadInfo.CardVal));
                        }else {
                             cardVal= Arith.add(Double.parseDouble(et_amount.getText().toString()), Double.parseDouble(mCardReadInfo.CardVal));
                        }
                        //卡内气量等于写入气量
                        if (Double.parseDouble(data) == cardVal) {
                            isWriteCard = false;
                            if (null != pDialog && pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            msg.what = MESSAGE_WRITE;
                            handler.sendMessage(msg);
                        } else {
                            rollBackPre();
                        }
                    }
                });
            } else {
                // Before a write, a 35 reply triggers fetching the write command: the original
                // balance during a rollback, otherwise the new balance.
                if(isRollBack){
                    getWriteCardDataOfRollBack();
                }else {
                    getWriteCardData();
                }
            }
        } else if (data.startsWith("37")) {
            // The 37 reply is saved for the read request and for the post-write check in the 35
            // branch.
            mUD37 = data;
            getCardData();
        } else if (data.startsWith("7F")) {
            // Reached only after a successful read, because the earlier 7F check returns before a
            // read. arg1 3 selects the write-failed text and arg2 1 marks it as a write error in
            // the handler.
            Message msg = new Message();
            msg.what = MESSAGE_ERROR;
            msg.arg2 = 1;
            msg.arg1 = 3;
            if (null != pDialog && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            handler.sendMessage(msg);
        }
    }

    //验证控制字
    private void getUD34_03() {
        // Requests the 34 command for block 03 with an empty password; it is called after a
        // successful ud71 step. Only a 34-prefixed answer is sent to the card.
        HashMap<String, String> params = new HashMap<>();
        params.put("deviceId", mDeviceId);
        params.put("block", "03");
        params.put("password", "");
        OkHttpHelper.getInstance().post("http://recharge.example:8080/service/card/ud34", params, new LoadingCallback<StringResult>(this, true, null) {
            @Override
            public void success(StringResult stringResult) {
                String data = stringResult.body;
                if (data.startsWith("34")) {
                    mService.sendServerData(data.getBytes());
                } else {
                    //不合法或没读到卡
                    handFailed();
                }
            }
        });
    }

    //验证密钥
    private void getUD34_01() {
        // Requests the 34 command for block 01 with a fixed password string. It runs before every
        // write: for pending records, after a paid trade, and for a rollback.
        HashMap<String, String> params = new HashMap<>();
        params.put("deviceId", mDeviceId);
        params.put("block", "01");
        params.put("password", "FFFFFFFFFFFF");
        OkHttpHelper.getInstance().post("http://recharge.example:8080/service/card/ud34", params, new LoadingCallback<StringResult>(this, true, null) {
            @Override
            public void success(final StringResult stringResult) {
                String data = stringResult.body;
                if (data.startsWith("34")) {
                    mService.sendServerData(data.getBytes());
                } else {
                    //不合法或没读到卡
                    handFailed();
                }
            }
        });
    }

    //重置卡片
    private void resetTheCard() {
        HashMap<String, String> params = new HashMap<>();
        // The reply body is sent to the card with no prefix check.
        OkHttpHelper.getInstance().post("http://recharge.example:8080/service/card/ud7e", params, new LoadingCallback<StringResult>(this, true, null) {
            @Override
            public void success(StringResult stringResult) {
                String data = stringResult.body;
                mService.sendServerData(data.getBytes());
            }
        });
    }

    private void getCardData() {
        // Needs the saved 37 reply. It posts that reply as ud35 with the device id and length,
        // stores the returned body as cardInfo, then asks getCardDetail to interpret it. cardInfo
        // is also sent with every ud36 write request.
        if (mUD37.isEmpty()) {
            toast("读取失败！");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("ud35", mUD37);
        params.put("deviceId", mDeviceId);
        params.put("length", "196");
        OkHttpHelper.getInstance().post("http://recharge.example:8080/service/card/ud35", params, new LoadingCallback<StringResult>(this, true, null) {
            @Override
            public void success(StringResult stringResult) {
                cardInfo = stringResult.body;
                getCardDetail();
            }
        });
    }

    /**
     * 获取命令
     */
    private String getCmd(String str) {
        int needLen = 32;
        String tem = "";
        for (int i = 1; i < 8; i++) {
            int len = str.length();
            if (len >= i * needLen) {
                continue;
            } else {
                int missLen = i * needLen - str.length();
                missLen = missLen / 2;
                for (int j = 0; j < missLen; j++) {
                    tem += "0B";
                }
                break;
            }
        }
        return tem;
    }

    // Starts the pending-record, user and price loads, then builds the pay options from the
    // supplier's use-state strings and draws them.
    private void loadDatas() {
        getNotToWriteCards();
        getUserInfo();
        getPriceInfo();
        if (mGasFeeInfo.supplier.bankpayUseState.equalsIgnoreCase("2")) {
            int way = -1;
            // The three use-state values are joined: "2","2","1" gives "221", which is way 2 and
            // offers only alipay, already selected. "222" maps to way 0, which has no case in the
            // switch below, so it adds no rows.
            switch (mGasFeeInfo.supplier.bankpayUseState + mGasFeeInfo.supplier.wxpayUseState + mGasFeeInfo.supplier.alipayUseState) {
                case "222":
                    way = 0;
                    break;
                case "211":
                    way = 1;
                    break;
                case "221":
                    way = 2;
                    break;
                case "212":
                    way = 3;
                    break;
            }
            switch (way) {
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
            int way = -1;
            // Here bankpayUseState is matched as a whole code such as "RCB%WX". Ways 0, 1 and 2
            // set mPayType to their checked row; way 3 keeps the default wxpay. An unmatched code
            // adds no rows.
            switch (mGasFeeInfo.supplier.bankpayUseState) {
                case "CCB":
                    way = 0;
                    break;
                case "RCB":
                    way = 1;
                    break;
                case "RCB%WX":
                    way = 2;
                    break;
                case "CCB%WX":
                    way = 3;
                    break;
            }
            switch (way) {
                case 0:
                    mPayType = "ccb";
                    mTypes.add(new PayType(R.drawable.icon_cz_ccb, "ccb", "建设银行", true));
                    break;
                case 1:
                    mPayType = "wxpay";
                    mTypes.add(new PayType(R.drawable.icon_cz_wx, "wxpay", "微信支付", true));
                    mTypes.add(new PayType(R.drawable.icon_cz_rcb, "zhiepay008", "智e付支付", false));
                    break;
                case 2:
                    mPayType = "wechat008";
                    mTypes.add(new PayType(R.drawable.icon_cz_wx, "wechat008", "微信支付", true));
                    mTypes.add(new PayType(R.drawable.icon_cz_rcb, "zhiepay008", "智e付支付", false));
                    break;
                case 3:
                    mTypes.add(new PayType(R.drawable.icon_cz_wx, "wxpay", "微信支付", true));
                    break;
            }
        }
        // Draws the rows once mTypes is filled; with an empty list the container is left empty.
        addPayTypes();
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        // Once the service is bound, initialize must succeed or the screen closes; otherwise it
        // connects to the device passed to show. The GATT broadcasts that follow set mConnect and
        // enable notifications.
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder rawBinder) {
            mService = ((BLEService_BH.LocalBinder) rawBinder).getService();
            if (!mService.initialize()) {
                CongZiBTCardGasAct_102_BH.this.finish();
            } else {
                mService.connect(mBluetoothDevice.getAddress());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mService = null;
        }
    };

    private BroadcastReceiver mUARTStatusChangeReceiver = new BroadcastReceiver() {
        // Receives the reader's actions through the local broadcast manager. Only connect,
        // disconnect, services-discovered, unsupported-device and SERVER_DATA change anything; the
        // other cases read their extras and drop them.
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.datang.uart.ACTION_GATT_CONNECTED":
                    mConnect = true;
                    break;
                case "com.datang.uart.ACTION_GATT_DISCONNECTED":
                    mConnect = false;
                    new CZCountDialog(CongZiBTCardGasAct_102_BH.this).builder().setMsg("蓝牙连接已断开！").setPositiveButton("我知道了", null).show();
                    break;
                case "com.datang.uart.ACTION_GATT_SERVICES_DISCOVERED":
                    // Notifications have to be on before the card's replies can arrive as
                    // SERVER_DATA.
                    mService.enableTXNotification();
                    break;
                case "com.datang.uart.ACTION_DATA_AVAILABLE":
                    intent.getByteArrayExtra("com.datang.uart.EXTRA_DATA_BYTE");
                    break;
                case "com.datang.uart.rsp.BATTERY_LEVEL":
                    intent.getIntExtra("com.datang.uart.EXTRA_DATA_INT", 0);
                    break;
                case "com.datang.uart.DEVICE_DOES_NOT_SUPPORT_UART":
                    mService.disconnect();
                    break;
                case "com.datang.uart.rsp.SET_TIMEOUT":
                    intent.getIntExtra("com.datang.uart.EXTRA_DATA_INT", 0);
                    break;
                case "com.datang.uart.rsp.READ_CARD":
                    intent.getByteArrayExtra("com.datang.uart.EXTRA_DATA_BYTE");
                    break;
                case "com.datang.uart.rsp.SERVER_DATA":
                    // Card replies are decoded as UTF-8 text and passed to the handler with arg1
                    // 1, which is what makes MESSAGE_SEVER relay them. A payload equal to the
                    // previous one is dropped.
                    String dataString = "";
                    byte[] dataByte = null;
                    try {
                        dataByte = intent.getByteArrayExtra("com.datang.uart.EXTRA_DATA_BYTE");
                        dataString = new String(dataByte, "UTF-8");

                    } catch (UnsupportedEncodingException e) {
                    }
                    if (!dataString.equals(temporaryVariable)) {
                        temporaryVariable = dataString;
                        Message msg = new Message();
                        msg.what = MESSAGE_SEVER;
                        msg.obj = dataString;
                        msg.arg1 = 1;
                        handler.sendMessage(msg);
                    }
                    break;
                case "com.datang.uart.rsp.CLOSE":
                    break;
                case "com.datang.uart.rsp.POWEROFF":
                    break;
                case "com.datang.uart.rsp.RESET":
                    break;
            }
        }
    };

    private static IntentFilter makeGattUpdateIntentFilter() {
        // Lists every action the receiver switches on. An action not added here never reaches it.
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

    private void initService() {
        // The receiver is registered in this same call, before onServiceConnected can start the
        // connection, so the connect broadcasts already have a listener.
        Intent bindIntent = new Intent(this, BLEService_BH.class);
        bindService(bindIntent, mServiceConnection, BIND_AUTO_CREATE);
        LocalBroadcastManager.getInstance(this).registerReceiver(mUARTStatusChangeReceiver, makeGattUpdateIntentFilter());
    }

    /**
     * 读写卡处理
     */
    private void card(int type) {
        // Shows the loading dialog if it is not already showing, then runs the operation on the
        // thread pool instead of the main thread.
        if (null != pDialog && !pDialog.isShowing()) {
            pDialog.show();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("TYPE", type);
        operateCard(params);
    }

    private void operateCard(Map<String, Object> params) {
        ThreadPoolUtils.execute(new sendCommand(params));
    }

    // Runs on a pool thread and dispatches on the TYPE entry: 0 reads and 1 writes.
    private class sendCommand implements Runnable {

        private Map<String, Object> param = null;
        private Message msg = null;

        public sendCommand(Map<String, Object> pamam) {
            this.param = pamam;
        }

        @Override
        public void run() {

            int op = (int) param.get("TYPE");
            if (op == 0) {
                readCard();
            } else if (op == 1) {
                writeCard();
            }

        }

        /**
         * Sends the stored UD36 to the reader from the worker thread, and does nothing when the
         * service is gone. The card's 35 reply comes back through the receiver.
         */
        private void writeCard() {
            if (mService == null || UD36.isEmpty())
                return;
            Log.i(TAG, "writeCard: 开始写卡");
            mService.sendServerData(UD36.getBytes());
        }

        @Deprecated
        private void readCard() {}
    }

    /**
     * 增加气量
     */
    private void addAmount() {
        // Places the order: it sends the gas amount, the unit price and their product as amount,
        // then branches on mPayType. Each branch records mTradeNo, which getTradeState and
        // updateTradeState later send.
        if (!checkEditText(et_amount, "请输入充值气量")) return;
        String amount = et_amount.getText().toString();
        HashMap<String, String> prms = new HashMap<>();
        prms.put("supplierId", mGasFeeInfo.supplierId);
        prms.put("accountNo", mGasFeeInfo.accountNo);
        prms.put("payway", mPayType);
        prms.put("gasamount", amount);
        prms.put("price", mCurPriceInfo.CurPrice);
        // For example, 10 at a price of 3.2 gives 32.0, sent as a decimal string.
        prms.put("amount", String.valueOf(Arith.mul(Double.parseDouble(amount), Double.parseDouble(mCurPriceInfo.CurPrice))));


        if (mPayType.equals("alipay")) {
            OkHttpHelper.getInstance().post("http://recharge.example:8080/service/api/pay/meter/meterIcRecharge", prms, new LoadingCallback<StringResult>(this, null) {
                @Override
                public void success(StringResult stringResult) {
                    String orderData = stringResult.body;
                    if (!TextUtils.isEmpty(orderData)) {
                        // The order string is split on &, and the value after = in its third
                        // field, with quotes removed, becomes mTradeNo; for a=1&b=2&c="N1" that is
                        // N1. Alipay reports back through mAlipayHandler.
                        String result[] = orderData.split("&");
                        mTradeNo = result[2].split("=")[1].replace("\"", "");
                        new Alipay(CongZiBTCardGasAct_102_BH.this, orderData, mAlipayHandler).pay();
                    }

                }
            });
        } else if (mPayType.equals("wxpay")) {
            OkHttpHelper.getInstance().post("http://recharge.example:8080/service/api/pay/meter/meterIcRecharge", prms, new LoadingCallback<WXResult>(this, null) {
                @Override
                public void success(WXResult wxResult) {
                    if (wxResult == null) return;
                    if (wxResult.body == null) return;
                    if (wxResult.body.appPayReqData == null) return;
                    mTradeNo = wxResult.body.tradeNo;
                    // An appid of YUE is handled as an already completed deduction, so the trade
                    // is queried at once. Otherwise mState is set before the app payment starts,
                    // so the later pay message is accepted.
                    if ("YUE".equalsIgnoreCase(wxResult.body.appPayReqData.appid)) {
                        toast("扣费成功,等待写卡...");
                        hideSoftInput(et_amount);
                        getTradeState();
                    } else {
                        mState = 1;
                        doWXPay(wxResult.body.appPayReqData);
                    }
                }
            });
        } else if (mPayType.equals("yue")) {
            // The yue reply carries the trade as JSON, and the trade is queried straight away with
            // no pending flag.
            OkHttpHelper.getInstance().post("http://recharge.example:8080/service/api/pay/meter/meterIcRecharge", prms, new LoadingCallback<StringResult>(this, null) {
                @Override
                public void success(StringResult stringResult) {
                    if (stringResult == null) return;
                    if (stringResult.body == null) return;
                    toast("扣费成功,等待写卡...");
                    hideSoftInput(et_amount);
                    Gson gson = new Gson();
                    TradeInfo tradeInfo = gson.fromJson(stringResult.body, TradeInfo.class);
                    mTradeNo = tradeInfo.tradeNo;
                    getTradeState();
                }
            });
        } else if (mPayType.equals("zhiepay008")) {
            prms.put("payType", mPayType);
            // zhiepay008 uses its own endpoint and also sends payType. The reply's data goes to
            // AppUtils.launchApp, and mState 1 lets the later pay message start the trade query.
            OkHttpHelper.getInstance().post("http://recharge.example:8080/service/api/rcbank/meterIcRecharge", prms, new LoadingCallback<StringResult>(this, null) {
                @Override
                public void success(StringResult stringResult) {
                    if (stringResult == null) return;
                    if (stringResult.body == null) return;
                    mState = 1;
                    hideSoftInput(et_amount);
                    Gson gson = new Gson();
                    TradeInfo tradeInfo = gson.fromJson(stringResult.body, TradeInfo.class);
                    mTradeNo = tradeInfo.tradeNo;
                    AppUtils.launchApp(CongZiBTCardGasAct_102_BH.this, tradeInfo.data);
                }
            });
        }
    }

    public void doWXPay(WXResult.WXInfo.WXBean bean) {
        // Registers the app id from the server reply and sends a pay request built from the
        // server-supplied signed fields. If the installed app's supported API level is below the
        // fixed threshold, only a toast is shown. Exceptions while building or sending are logged
        // and shown in a toast.
        IWXAPI api = WXAPIFactory.createWXAPI(this, bean.appid, false);
        api.registerApp(bean.appid);
        if (api.getWXAppSupportAPI() >= 570425345) {
            try {
                PayReq request = new PayReq();
                request.appId = bean.appid;
                request.partnerId = bean.partnerid;
                request.prepayId = bean.prepayid;
                request.nonceStr = bean.noncestr;
                request.timeStamp = bean.timestamp;
                request.sign = bean.sign;
                request.packageValue = "Sign=WXPay";
                request.extData = "app data";
                api.sendReq(request);
            } catch (Exception e) {
                Log.e("PAY_GET", "异常：" + e.getMessage());
                Toast.makeText(this, "异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            toast("未安装微信或微信版本过低！");
        }
    }

    /**
     * 支付宝支付结果处理
     */
    public Handler mAlipayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                String orderData = (String) msg.obj;
                PayResult payResult = new PayResult(orderData);
                String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    toast("支付成功,等待写卡...");
                    hideSoftInput(et_amount);
                    //查询订单状态
                    getTradeState();
                } else {
                    if (TextUtils.equals(resultStatus, "8000")) {
                        toast("支付结果确认中");
                        hideSoftInput(et_amount);
                    } else {
                        // 该笔订单支付失败
                        toast("支付失败");
                    }
                }
            }
        }
    };
    // Main-thread handler for messages relayed from the card and for delayed tasks. MESSAGE_SEVER
    // relays card replies, MESSAGE_ERROR handles write and connection errors, and MESSAGE_WRITE
    // finishes a verified write.
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_READ:
                    break;

                case MESSAGE_SEVER:
                    String minfo = String.valueOf(msg.obj);
                    // Only receiver messages carry arg1 1. An empty payload shows a toast instead
                    // of being relayed.
                    if(msg.arg1 == 1){
                        if(minfo.equals("")){
                            toast("UD01:无数据返回");
                        }else{
                            aessServer(minfo);
                        }

                    }
                    break;

                case MESSAGE_ERROR:
                    hideLoading();
                    int error = msg.arg1;
                    int num = msg.arg2;
                    String info = "";
                    // For a 7F after a read (arg1 3), the first time mErrCount is 1, so the retry
                    // text is shown and mErrCount drops to 0; the next charge tap resends UD36. If
                    // that also fails, mErrCount is 0, so the trade is reported with writeFlag 2
                    // and the service-hall text, and mErrCount becomes -1.
                    if (num == 1) {
                        mReWrite = true;
                        switch (error) {
                            case 1:
                                info = "连接错误";
                                break;
                            case 2:
                                info = mErrCount==1?"核对卡片密钥错误,请再次点击充值":"核对卡片密钥错误,请到营业厅处理";
                                break;
                            case 3:
                                info = mErrCount==1?"写卡失败,请再次点击充值":"写卡失败,请到营业厅处理";
                                break;
                            case 4:
                                info = mErrCount==1?"卡片密钥更新失败,请再次点击充值":"卡片密钥更新失败,请到营业厅处理";
                                break;
                        }
                        if(mErrCount == 1){
                            toast(info);
                        }else {
                            updateTradeState("2",info);
                        }
                        if (msg.arg1 != 1) {
                            mErrCount--;
                        }
                        // Reloads mCurPriceInfo and the price labels after the error.
                        getPriceInfo();
                    } else {
                        if (msg.arg1 == 1) {
                            info = "连接错误";
                            toast(info);
                        } else if (msg.arg1 == 2) {
                            info = "读卡失败";
                            toast(info);
                        }
                    }

                    break;

                case MESSAGE_WRITE:
                    // When a rollback has been written and verified, the screen exits with the
                    // report-failed message instead of reporting success.
                    if(isRollBack){
                        hideLoading();
                        isRollBack = false;
                        showFailFinishDialog("充值上报失败即将退出当前页面，请稍后进入此页面重试！");
                        return;
                    }
                    hideLoading();
                    // The trade number goes to Config.saveWriteCardRecord before reporting.
                    // updateTradeState passes an empty string only after the server accepts the
                    // update, so the record stays if reporting fails.
                    Config.saveWriteCardRecord(mTradeNo);
                    mErrCount = 0;
                    updateTradeState("1","写卡成功！请关闭电源后再上表");
                    break;
            }
        }
    };

    private void getTradeState() {
        // Polls the trade. With code 00000 and state 1 it resets the counter and starts key
        // verification for the write. An unpaid state retries after one second while getTradeCount
        // is below 6, so counts 0 through 5 each add one query, 7 in all. A code other than 00000
        // stops with no message.
        HashMap<String, String> prms = new HashMap<>();
        prms.put("tradeNo", mTradeNo);
        OkHttpHelper.getInstance().post("http://recharge.example:8080/service/api/pay/trade", prms, new LoadingCallback<StringResult>(this, true, null) {
            @Override
            public void success(StringResult stringResult) {
                if(stringResult.code.equals("00000")){
                    Gson gson = new Gson();
                    Trade trade= gson.fromJson(stringResult.body,Trade.class);
                    if(trade.state==1){
                        getTradeCount=0;
                        getUD34_01();
                    }else {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(getTradeCount<6){
                                    getTradeCount++;
                                    getTradeState();
                                }
                            }
                        },1000);
                    }
                }
            }
        });
    }

    //获取未写卡数据  和 写卡数据
    private void getWriteCardData() {
        // val is the new balance: the pending total plus CardVal, or the entered amount plus
        // CardVal. For example, 8 pending on a card holding 2 gives "10.0". Only a 00000 reply
        // whose body starts with 36 stores UD36, sets isWriteCard so the next 35 reply is
        // verified, and sends the write; any other reply stops the flow.
        Map<String, String> params = new HashMap<>();
        params.put("deviceId", mDeviceId);
        params.put("supplierId", mGasFeeInfo.supplierId);
        params.put("accountNo", mGasFeeInfo.accountNo);
        if (isHaveNotWriteData) {
            params.put("val", String.valueOf(Arith.add(Double.parseDouble("" + notWriteCardAmount), Double.parseDouble(mCardReadInfo.CardVal))));
        } else {
            params.put("val", String.valueOf(Arith.add(Double.parseDouble(et_amount.getText().toString())
                    , Double.parseDouble(mCardReadInfo.CardVal))));
        }
        params.put("cardInfo", cardInfo);
        OkHttpHelper.getInstance().post("http://recharge.example:8080/service/card/ud36", params, new LoadingCallback<StringResult>(this, true, null) {
            @Override
            public void success(StringResult stringResult) {
                if (stringResult.code.equals("00000")) {
                    if (!stringResult.body.isEmpty()) {
                        if (stringResult.body.startsWith("36")) {
                            UD36 = stringResult.body;
                            isWriteCard = true;
                            card(WRITE);
                        }
                    }
                }

            }
        });
    }

    //准备回滚：重新验证密钥后写回卡内原有气量
    private void rollBackPre() {
        // isRollBack makes the next 35 reply fetch rollback data. Clearing isWriteCard makes that
        // reply fetch data instead of being verified, and clearing temporaryVariable lets a reply
        // equal to the previous one through.
        isRollBack=true;
        isWriteCard=false;
        temporaryVariable="";
        getUD34_01();
    }

    //获取回滚写卡数据：写入的气量为卡内原有气量
    private void getWriteCardDataOfRollBack() {
        Map<String, String> params = new HashMap<>();
        params.put("deviceId", mDeviceId);
        params.put("supplierId", mGasFeeInfo.supplierId);
        params.put("accountNo", mGasFeeInfo.accountNo);
        // val is the card's original balance; the rest matches getWriteCardData. Because
        // isRollBack stays set, the next 35 reply is verified against CardVal.
        params.put("val", String.valueOf(Double.parseDouble(mCardReadInfo.CardVal)));
        params.put("cardInfo", cardInfo);
        OkHttpHelper.getInstance().post("http://recharge.example:8080/service/card/ud36", params, new LoadingCallback<StringResult>(this, true, null) {
            @Override
            public void success(StringResult stringResult) {
                if (stringResult.code.equals("00000")) {
                    if (!stringResult.body.isEmpty()) {
                        if (stringResult.body.startsWith("36")) {
                            UD36 = stringResult.body;
                            isWriteCard = true;
                            Log.i(TAG, "fail: 复写");
                            card(WRITE);
                        }
                    }
                }

            }
        });
    }

    private void getUserInfo() {
        tv_no_value.setText(mGasFeeInfo.accountNo);
        tv_name_value.setText(mGasFeeInfo.userName);
    }

    private void getPriceInfo() {
        // Loads the price, ladder total and allowed amount. Once mCurPriceInfo is set, the amount
        // watcher and the charge limit check can work. When HasLadderPrice is "0" the label
        // changes to a plain maximum.
        HashMap<String, String> prms = new HashMap<>();
        prms.put("supplierId", mGasFeeInfo.supplierId);
        prms.put("accountNo", mGasFeeInfo.accountNo);
        OkHttpHelper.getInstance().post("http://recharge.example:8080/service/api/customer/gasfee/meter/curprice/query", prms, new LoadingCallback<StringResult>(this, true, null) {
            @Override
            public void success(StringResult stringResult) {
                if (stringResult.code.equals("00000")) {
                    Gson gson = new Gson();
                    mCurPriceInfo = gson.fromJson(stringResult.body, CurPriceInfo.class);
                    DecimalFormat df = new DecimalFormat("0.00");
                    String price = df.format(Double.parseDouble(mCurPriceInfo.CurPrice)) + "元/方";
                    tv_price_value.setText(price);
                    String totalAmount = df.format(Double.parseDouble(mCurPriceInfo.LadderAmount)) + "方";
                    tv_ladder_total_amount_value.setText(totalAmount);
                    String maxAmount = df.format(Double.parseDouble(mCurPriceInfo.AlowAmount)) + "方";
                    tv_ladder_amount_value.setText(maxAmount);
                    if (mCurPriceInfo.HasLadderPrice.equals("0")) {
                        tv_ladder_amount_text.setText("当前最大可购量");
                    }
                }
            }
        });
    }

    //获取未写卡的记录
    private void getNotToWriteCards() {
        // The adapter is attached before the request, so the list is ready when records arrive.
        mNotWriteCardsAdapter = new NotWriteCardsAdapter(this,type);
        mLvNotWrite.setAdapter(mNotWriteCardsAdapter);
        HashMap<String, String> prms = new HashMap<>();
        prms.put("supplierId", mGasFeeInfo.supplierId);
        prms.put("accountNo", mGasFeeInfo.accountNo);
        OkHttpHelper.getInstance().post("http://recharge.example:8080/service/api/customer/gasfee/meter/ic/unfinish", prms, new LoadingCallback<NotToWriteCardResult>(this, true, null) {
            @Override
            public void success(NotToWriteCardResult stringResult) {
                //有未写卡记录时显示记录列表
                if (stringResult.body != null && stringResult.body.size() > 0) {
                    // Sums the pending gas and joins the trade numbers; records N1 with 5 and N2
                    // with 3 give 8 and "N1,N2" once the trailing comma is cut. Both values are
                    // appended to, so a second call would add to the earlier totals.
                    for (NotToWriteCardInfo info : stringResult.body) {
                        notWriteCardAmount += info.tradeGasAmount;
                        mTradeNo += info.tradeNo + ",";
                    }
                    mTradeNo = mTradeNo.substring(0, mTradeNo.length() - 1);
                    // With pending records the screen shows the list, and the button writes them
                    // instead of charging.
                    isHaveNotWriteData = true;
                    setTopTitle("未写卡充值记录");
                    tv_cz.setText("写卡");
                    mSlNomal.setVisibility(View.GONE);
                    mLvNotWrite.setVisibility(View.VISIBLE);
                    mNotWriteCardsAdapter.setData(stringResult.body);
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
                // Code E1002 leaves the screen open with no message. Any other failure posts a
                // dialog whose only action closes the screen.
                if ("E1002".equals(code)) {
                    return;
                }
                final String tipMsg = (TextUtils.isEmpty(msg) ? "" : msg + ",") + "查询记录失败，即将退出，请稍侯重试！";
                //如果加载数据失败,退出这个页面吧
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showFailFinishDialog(tipMsg);
                    }
                });
            }
        });
    }

    //显示退出对话框
    private void showFailFinishDialog(String msg) {
        // The dialog cannot be dismissed by back or by an outside touch, so its button, which
        // finishes the activity, is the only way out.
        new CZCountDialog(CongZiBTCardGasAct_102_BH.this).builder()
                .setCanceledOnTouchOutside(false)
                .setCancelable(false)
                .setMsg(msg)
                .setPositiveButton("我知道了", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                }).show();
    }

    /**
     * 读取卡的详情
     */
    private void getCardDetail() {
        // Sends cardInfo to the server for parsing. RetCode 1111 with ChargeMode 2 and a matching
        // account number shows the balance and sets mReadState; a mismatch clears mReadState. The
        // other listed codes show their own dialogs and leave mReadState unchanged.
        HashMap<String, String> prms = new HashMap<>();
        prms.put("supplierId", mGasFeeInfo.supplierId);
        prms.put("cardInfo", cardInfo);
        OkHttpHelper.getInstance().post("http://recharge.example:8080/service/ic/read", prms, new LoadingCallback<StringResult>(this, true, null) {
            @Override
            public void success(StringResult stringResult) {
                hideLoading();
                if (stringResult.code.equals("00000")) {
                    Gson gson = new Gson();
                    mCardReadInfo = gson.fromJson(stringResult.body, CardReadInfo.class);
                    if (mCardReadInfo.RetCode.equals("1111")) {
                        if (mCardReadInfo.ChargeMode.equals("2") && mCardReadInfo.AccountNo.equals(mGasFeeInfo.accountNo)) {
                            DecimalFormat df = new DecimalFormat("0.00");
                            String call = "";
                            if (Double.parseDouble(mCardReadInfo.CardVal) == 0) {
                                call = "0.00方";
                            } else {
                                call = df.format(Double.parseDouble(mCardReadInfo.CardVal)) + "方";
                            }
                            tv_card_gas_value.setText(call);
                            toast("读卡成功");
                            mReadState = true;
                        } else {
                            mReadState = false;
                            new CZCountDialog(CongZiBTCardGasAct_102_BH.this).builder().setMsg("非此账户的用户卡").setPositiveButton("我知道了", null).show();
                        }
                    } else if (mCardReadInfo.RetCode.equals("2222")) {
                        new CZCountDialog(CongZiBTCardGasAct_102_BH.this).builder().setMsg("读卡失败！").setPositiveButton("我知道了", null).show();
                    } else if (mCardReadInfo.RetCode.equals("3333")) {
                        new CZCountDialog(CongZiBTCardGasAct_102_BH.this).builder().setMsg("卡号不正确！").setPositiveButton("我知道了", null).show();
                    } else if (mCardReadInfo.RetCode.equals("4444")) {
                        new CZCountDialog(CongZiBTCardGasAct_102_BH.this).builder().setMsg("表号不正确！").setPositiveButton("我知道了", null).show();
                    } else if (mCardReadInfo.RetCode.equals("5555")) {
                        new CZCountDialog(CongZiBTCardGasAct_102_BH.this).builder().setMsg("判卡失败！").setPositiveButton("我知道了", null).show();
                    }
                }
            }
        });
    }

    /**
     * 更新交易状态
     */
    private void updateTradeState(final String flag, final String msg) {
        // Reports the write result with writeFlag 1 for success or 2 for failure. On acceptance it
        // clears the read state and pending mode, and the dialog button closes the screen. If a
        // success report is rejected or fails with any code but E1002, the card is rolled back to
        // its original balance 50 ms later. Failure reports are not followed up.
        HashMap<String, String> prms = new HashMap<>();
        prms.put("supplierId", mGasFeeInfo.supplierId);
        prms.put("accountNo", mGasFeeInfo.accountNo);
        prms.put("tradeType", "1");
        prms.put("tradeNo", mTradeNo);
        prms.put("writeFlag", flag);
        OkHttpHelper.getInstance().post("http://recharge.example:8080/service/api/pay/trade/updateTrade", prms, new LoadingCallback<StringResult>(this, true, null) {
            @Override
            public void success(StringResult stringResult) {
                hideLoading();
                if (stringResult.code.equals("00000")) {
                    mReadState = false;
                    if(isHaveNotWriteData){
                        mSlNomal.setVisibility(View.VISIBLE);
                        mLvNotWrite.setVisibility(View.GONE);
                        tv_cz.setText("充值");
                        isHaveNotWriteData = false;
                    }
                    Config.saveWriteCardRecord("");
                    new CZCountDialog(CongZiBTCardGasAct_102_BH.this).builder().setMsg(msg).setPositiveButton("我知道了", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    }).show();
                } else {
                    if("2".equals(flag)){
                        return;
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rollBackPre();
                        }
                    }, 50);
                }
            }

            @Override
            public void fail(String code, String msg, Exception e) {
                super.fail(code, msg, e);
                if("2".equals(flag)){
                    return;
                }
                if ("E1002".equals(code)) {
                    return;
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rollBackPre();
                    }
                }, 50);
            }
        });
    }

    /**
     * 更新交易状态为已写卡
     */
    private void updateTradeState2() {
        HashMap<String, String> prms = new HashMap<>();
        prms.put("supplierId", mGasFeeInfo.supplierId);
        prms.put("accountNo", mGasFeeInfo.accountNo);
        prms.put("tradeType", "1");
        prms.put("tradeNo", mTradeNo);
        prms.put("writeFlag", "1");
        OkHttpHelper.getInstance().post("http://recharge.example:8080/service/api/pay/trade/updateTrade", prms, new LoadingCallback<StringResult>(this, true, null) {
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
