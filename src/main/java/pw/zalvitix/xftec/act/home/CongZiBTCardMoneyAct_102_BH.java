/*
 * Tops up a prepaid gas IC card through a Bluetooth card reader, with a server doing all
 * card-protocol work. The reader's frames arrive as broadcasts from BLEService_BH and are passed
 * through mHandler to aessServer. aessServer picks a server endpoint from the frame's
 * two-character prefix and sends the server's reply frame back to the reader, so reading and
 * writing the card are a ping-pong between reader and server. A top-up runs in this order:
 * connect, read the card, pay through the chosen gateway, poll the trade until paid, write the new
 * balance, check it, then report the result or roll the card back. Progress is carried in shared
 * fields such as mDeviceId, mIndex, mUD37, cardInfo, isWriteCard, isRollBack and
 * isHaveNotWriteData, and the charge button refuses to act until mConnect and mReadState are both
 * true.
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
import pw.zalvitix.xftec.bean.GasFeeInfo;
import pw.zalvitix.xftec.bean.NotToWriteCardInfo;
import pw.zalvitix.xftec.bean.NotToWriteCardResult;
import pw.zalvitix.xftec.bean.PayType;
import pw.zalvitix.xftec.bean.StringResult;
import pw.zalvitix.xftec.bean.Trade;
import pw.zalvitix.xftec.bean.TradeInfo;
import pw.zalvitix.xftec.bean.WXResult;
import pw.zalvitix.xftec.ble.manager.BTCardManager;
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

@SuppressLint("HandlerLeak")
public class CongZiBTCardMoneyAct_102_BH extends BaseAct {

    /**
     * Log tag only; it does not affect behaviour.
     */
    private static final String TAG = "CongZiBTCardMoneyAct_4442_BH";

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
    @Bind(R.id.cz_cm_et_money)
    EditText et_money;
    @Bind(R.id.cz_cm_ll_pay_type_content)
    LinearLayout ll_pay_type_content;
    @Bind(R.id.cz_cm_ll_add_bank)
    LinearLayout ll_add_bank;
    @Bind(R.id.cz_cm_rl_add_bank_panel)
    RelativeLayout rl_bank_panel;
    @Bind(R.id.lv_not_write)
    ListView mLvNotWrite;
    @Bind(R.id.sl_nomal)
    ScrollView mSlNomal;

    private SpotsDialog pDialog;
    /**
     * Session values returned by the ud02 exchange; later requests echo them back so the server
     * can match frames to the same reader session.
     */
    private String mDeviceId = "";
    private String mIndex = "";
    /**
     * Raw card data from the ud35 request; getCardDetail parses it, and the write requests send it
     * unchanged.
     */
    private String cardInfo;//ic卡信息
    private String UD36;//发送进行写卡的指令
    private CardInfo mCardInfo;
    private CardReadInfo mCardReadInfo;
    private GasFeeInfo mGasFeeInfo;
    /**
     * Frame starting with 37 from the reader; getCardData needs it, and the write check sends it
     * again as ud37.
     */
    private String mUD37 = "";
    private boolean isWriteCard = false;//是否为写卡
    /**
     * Gateway key sent as payway. loadDatas may replace it, and tapping a pay-type row replaces it
     * too; addMoney chooses its request by exact match on this value.
     */
    public String mPayType = "wxpay";// wxpay alipay yue ccb wechat008 zhiepay008
    public ArrayList<PayType> mTypes = new ArrayList<PayType>();

    private BluetoothDevice mBluetoothDevice;
    private BTCardManager mCardManager;
    private BLEService_BH mService = null;
    private boolean mConnect = false;
    private boolean mReadState = false;//读卡的状态
    /**
     * Set after a write error is reported with arg2 == 1; from then on the charge button resends
     * the stored UD36 frame instead of placing a new order.
     */
    private boolean mReWrite = false;

    /**
     * Error budget for writes. It starts at 1, so the first error only shows a toast and allows
     * one retry; after it drops to 0 the next error is reported to the server as failed.
     */
    private int mErrCount = 1;
    /**
     * Selected preset amount: -1 means none, and 1 to 4 match the tags set in processLogic and the
     * amounts in addMoney.
     */
    private int mIndexs = 1;
    /**
     * Trade number or numbers to report. It holds one trade from a payment, or a comma-joined list
     * of pending trades from getNotToWriteCards.
     */
    private String mTradeNo = "";
    /**
     * Set to 1 only just before a WeChat payment starts, so onEventMainThread can tell that a
     * returned pay event belongs to this screen.
     */
    private int mState = 0;
    /**
     * Last frame received from the reader. A frame equal to it is dropped, so repeated broadcasts
     * of one reply are handled only once.
     */
    private String temporaryVariable = "";

    private NotWriteCardsAdapter mNotWriteCardsAdapter;

    /**
     * Passed to NotWriteCardsAdapter. The local variable of the same name in loadDatas hides this
     * field and does not change it.
     */
    private int type = 2;
    /**
     * True when the server has paid trades that were never written to the card; the charge button
     * then writes their total instead of taking a new payment.
     */
    private boolean isHaveNotWriteData;
    //未写卡记录的总金额
    private double notWriteCardAmount = 0.00;
    /**
     * Number of retries done by the current getTradeState poll; it is reset when the trade is paid
     * or when the retries run out.
     */
    private int getTradeCount = 0;
    /**
     * While true, a write writes back the balance read before the top-up and checks against it,
     * and a successful write ends the screen instead of being reported.
     */
    private boolean isRollBack = false;//是否为回滚

    /**
     * The meter info and the reader device travel as intent extras; processLogic reads both keys
     * and needs them to be present.
     */
    public static void show(Context context, GasFeeInfo info, BluetoothDevice device) {
        Intent intent = new Intent(context, CongZiBTCardMoneyAct_102_BH.class);
        intent.putExtra("obj_one", info);
        intent.putExtra("obj_two", device);
        context.startActivity(intent);
    }


    /**
     * EventBus calls this on the main thread for every posted String. Only the pay-message event
     * is handled, and only when a WeChat payment was started here (mState == 1); otherwise the
     * user is told to go to a service counter.
     */
    public void onEventMainThread(String event) {
        if (!TextUtils.isEmpty(event) && event.equalsIgnoreCase("event_string_pay_msg")) {
            //调到getTradeState
            if (mState == 1) {
                mState = 0;
                // Config.isWXPay is shared global state; when it is 1 it is cleared here so the
                // success toast appears once per payment.
                if (Config.isWXPay == 1) {
                    Config.isWXPay = 0;
                    toast("支付成功,等待写卡...");
                }
                // Confirms payment on the server before writing, because the pay event by itself
                // proves nothing about settlement.
                getTradeState();
            } else {
                toast("写卡错误，请前往营业厅处理");
            }
        }
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void onDestroy() {
        // Unregisters from each source that was registered in loadLayout, processLogic and
        // initService, so no callback reaches a destroyed activity.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        hideLoading();
        hideSoftInput(et_money);
        unregisterReceiver(mFinishActReceiver);
        // Drops queued reader frames, poll retries and delayed rollbacks so they do not run after
        // the screen is gone.
        mHandler.removeCallbacksAndMessages(null);
        mConnect = false;
        try {
            // Wrapped in try because an exception here would stop the service from being unbound
            // on the next line.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mUARTStatusChangeReceiver);
        } catch (Exception ignore) {
        }
        unbindService(mServiceConnection);
        mService = null;
    }


    @Override
    protected void loadLayout() {
        // The binder and the EventBus registration must both run before processLogic, which reads
        // the bound views.
        setContentView(R.layout.cong_zi_card_money_act);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void processLogic() {
        // The order matters: views are reset before the extras are read, and mGasFeeInfo must be
        // set before loadDatas uses it.
        setTopTitle("卡片充值");
        pDialog = new SpotsDialog(this);
        initRsView();
        clearAll();
        mGasFeeInfo = (GasFeeInfo) getIntent().getSerializableExtra("obj_one");//传过来的表计信息
        mBluetoothDevice = getIntent().getParcelableExtra("obj_two");//传过来的蓝牙信息

        // Binding is asynchronous, so mService stays null until onServiceConnected runs; code that
        // sends frames assumes the connection has already been made.
        initService();//绑定蓝牙服务
        // Tags 1 to 4 are the preset indexes that mListener copies into mIndexs and addMoney turns
        // into amounts.
        tv_1.setTag(1);
        tv_2.setTag(2);
        tv_3.setTag(3);
        tv_4.setTag(4);
        tv_1.setOnClickListener(mListener);
        tv_2.setOnClickListener(mListener);
        tv_3.setOnClickListener(mListener);
        tv_4.setOnClickListener(mListener);

        //加载数据
        loadDatas();

        // Registered for one action, so another component can close this screen by broadcasting
        // it.
        mFinishActReceiver = new FinishActReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("XF_FINISH_ACTIVITY_WX_CONG_ZI");
        registerReceiver(mFinishActReceiver, filter);
        // The add-bank panel starts hidden, and this class never shows it.
        rl_bank_panel.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Only the top-left back control is handled here; the keyboard is hidden before finishing
        // so it does not stay open over the previous screen.
        switch (v.getId()) {
            case R.id.top_rl_left:
                hideSoftInput(et_money);
                finishWithOutAnim();
                break;
        }
    }


    /**
     * Preset amount click: clears every highlight and the typed amount, so a preset and a typed
     * value are never both active, then highlights the tapped button.
     */
    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView item = (TextView) v;
            clearAll();
            et_money.setText("");
            // The tag is an Integer set in processLogic; casting it to int fails if a view without
            // a tag ever gets this listener.
            mIndexs = (int) v.getTag();
            item.setBackgroundResource(R.drawable.icon_gas_cz_bg_2);
            item.setTextColor(0xffffffff);
        }
    };

    /**
     * Shared click handler for the read button, the charge button and the add-bank row.
     */
    @OnClick({R.id.cz_cm_tv_dk, R.id.cz_cm_tv_cz, R.id.cz_cm_ll_add_bank})
    public void clickView(View v) {
        switch (v.getId()) {
            case R.id.cz_cm_tv_cz:
                // Guard order for charging: reader connected, card read, card empty unless
                // continueWriteFlag is 1, then pending writes before any new payment.
                if (!mConnect) {
                    new CZCountDialog(CongZiBTCardMoneyAct_102_BH.this).builder().setMsg("请先连接蓝牙卡片！").setPositiveButton("我知道了", null).show();
                    return;
                }
                if (!mReadState) {
                    new CZCountDialog(CongZiBTCardMoneyAct_102_BH.this).builder().setMsg("请先进行读卡操作！").setPositiveButton("我知道了", null).show();
                    return;
                }
                // CardVal is compared as a string, so only exactly "0" counts as empty; for
                // example "0.00" would block the charge.
                if (mGasFeeInfo.continueWriteFlag != 1 && !mCardReadInfo.CardVal.equals("0")) {
                    new CZCountDialog(CongZiBTCardMoneyAct_102_BH.this).builder().setMsg("卡上有金额,请先插表再充值！").setPositiveButton("我知道了", null).show();
                    return;
                }
                // Pending trades are already paid, so the write starts straight away with the
                // block 01 request and no new order is placed.
                if (isHaveNotWriteData) {
                    getUD34_01();
                    return;
                }
                // For WeChat the user must first read the return-to-app hint; the retry or the
                // order only runs when they confirm the dialog.
                if (mPayType.equals("wxpay")) {
                    new CZCountDialog(CongZiBTCardMoneyAct_102_BH.this).builder().setMsg("微信支付成功后，请点击'返回商家'以便写卡").setPositiveButton("我知道了", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A rewrite resends the stored UD36 frame only while mErrCount is
                            // exactly 0; after a second error mErrCount is negative and the tap
                            // does nothing.
                            if (mReWrite) {
                                //重写卡片
                                if (mErrCount == 0) {
                                    card(WRITE);
                                }
                            } else {
                                //下单支付
                                addMoney();
                            }
                        }
                    }).show();

                } else {
                    // Same choice as in the WeChat dialog, but without the hint.
                    if (mReWrite) {
                        //重写卡片
                        if (mErrCount == 0) {
                            card(WRITE);
                        }
                    } else {
                        //下单支付
                        addMoney();
                    }
                }
                break;

            case R.id.cz_cm_tv_dk:
                // Reading needs a connected reader; shakeHand starts the read exchange and
                // mReadState becomes true only after getCardDetail accepts the card.
                if (!mConnect) {
                    new CZCountDialog(CongZiBTCardMoneyAct_102_BH.this).builder().setMsg("请先连接蓝牙卡片！").setPositiveButton("我知道了", null).show();
                    return;
                }
                //与读卡器握手，开始读卡
                shakeHand();
                break;
            case R.id.cz_cm_ll_add_bank:
                BankAddAct.show(CongZiBTCardMoneyAct_102_BH.this);
                break;
        }
    }

    /**
     * Gets the opening frame from the server and forwards it to the reader; the reader's reply
     * then comes back through aessServer.
     */
    private void shakeHand() {
        OkHttpHelper.getInstance().post("http://app.gasservice.example:8080/gas-api/card/ud70", null, new LoadingCallback<StringResult>(CongZiBTCardMoneyAct_102_BH.this, true, null) {
            @Override
            public void success(StringResult data) {
                String UD06 = data.body;
                // Only a reply starting with 70 is accepted. An empty body also fails, because
                // isEmpty is tested first.
                if (!UD06.isEmpty() && UD06.startsWith("70"))
                    mService.sendServerData(UD06.getBytes());
                else
                    handFailed();
            }
        });
    }

    /**
     * Common failure path for the protocol steps: hides the spinner, tells the user to contact
     * support, and asks the server for a reset frame for the reader.
     */
    private void handFailed() {
        hideLoading();
        new CZCountDialog(CongZiBTCardMoneyAct_102_BH.this).builder().setMsg("读卡失败！请联系客服人员").setPositiveButton("我知道了", null).show();
        resetTheCard();
    }

    /**
     * Central dispatcher for reader frames. It chooses the next step by prefix: 01, 03 and 31 are
     * session steps, 71 answers the handshake, 35 is either a write check or the start of a write,
     * 37 carries card data, and 7F is an error. Frames with any other prefix are ignored.
     */
    private void aessServer(String sever) {
        String mData = sever;
        if (mData == null || mData.isEmpty()) {
            hideLoading();
            toast("链接失败！");
            return;
        }
        // A 7F before any successful read stops the session and resets the reader. After a
        // successful read, the check falls through to the later 7F branch and is handled as a
        // write error.
        if (mData.startsWith("7F")) {
            if (mReadState) {

            } else {
                hideLoading();
                resetTheCard();
                toast("读卡失败，请重新链接蓝牙！");
                return;
            }
        }
        // One map is shared by all branches; each branch fills in only the keys its endpoint
        // needs.
        HashMap<String, String> map = new HashMap<>();
        if (mData.startsWith("01")) {
            map.put("ud01", mData);
            OkHttpHelper.getInstance().post("http://app.gasservice.example:8080/gas-api/card/ud02", map, new LoadingCallback<BHResult>(CongZiBTCardMoneyAct_102_BH.this, true, null) {
                @Override
                public void success(BHResult data) {
                    List<String> getdata = data.body;
                    // The reply body is a list in a fixed order: session index, device ID, then
                    // the frame to send to the reader.
                    mIndex = getdata.get(0);
                    mDeviceId = getdata.get(1);
                    mService.sendServerData(getdata.get(2).getBytes());
                }
            });
        } else if (mData.startsWith("03")) {
            // The session values saved in the 01 step are sent back so the server can link this
            // frame to the same session.
            map.put("ud03", mData);
            map.put("deviceId", mDeviceId);
            map.put("index", mIndex);
            OkHttpHelper.getInstance().post("http://app.gasservice.example:8080/gas-api/card/ud04", map, new LoadingCallback<StringResult>(CongZiBTCardMoneyAct_102_BH.this, true, null) {
                @Override
                public void success(StringResult data) {
                    String UD05 = data.body;
                    if (UD05.startsWith("04"))
                        mService.sendServerData(UD05.getBytes());
                    else
                        handFailed();
                }
            });
        } else if (mData.startsWith("31")) {
            // Identifies the reader and the supplier; the 32 reply must start with 32 or the
            // session fails.
            map.put("ud31", mData);
            map.put("deviceId", mDeviceId);
            map.put("supplierId", mGasFeeInfo.supplierId);
            Log.i(TAG, "aessServer: " + mData + "---" + mDeviceId + "---" + mGasFeeInfo.supplierId + "---" + mGasFeeInfo.accountNo);
            OkHttpHelper.getInstance().post("http://app.gasservice.example:8080/gas-api/card/ud32", map, new LoadingCallback<StringResult>(CongZiBTCardMoneyAct_102_BH.this, true, null) {
                @Override
                public void success(StringResult data) {
                    String UD32 = data.body;
                    if (UD32.startsWith("32"))
                        mService.sendServerData(UD32.getBytes());
                    else
                        handFailed();
                }
            });
            Log.i(TAG, "aessServer: UD32发送成功");
        } else if (mData.startsWith("71")) {
            // A server reply ending in 0000 accepts the handshake and moves on to the block 03
            // request; anything else fails the read.
            map.put("ud71", mData);
            OkHttpHelper.getInstance().post("http://app.gasservice.example:8080/gas-api/card/ud71", map, new LoadingCallback<StringResult>(CongZiBTCardMoneyAct_102_BH.this, true, null) {

                @Override
                public void success(StringResult data) {
                    if (data.body.endsWith("0000"))
                        getUD34_03();
                    else
                        handFailed();

                }
            });
        } else if (mData.startsWith("35")) {
            // A 35 frame means one of two things. While isWriteCard is true it answers a write and
            // carries the resulting balance; otherwise it starts building a write.
            Message msg = new Message();
            if (isWriteCard) {
                map.put("ud37", mUD37);
                map.put("ud35", mData);
                map.put("deviceId", mDeviceId);
                map.put("supplierId", mGasFeeInfo.supplierId);
                OkHttpHelper.getInstance().post("http://app.gasservice.example:8080/gas-api/card/recvUD35", map, new LoadingCallback<StringResult>(CongZiBTCardMoneyAct_102_BH.this, true, null) {
                    @Override
                    public void success(StringResult data) {
                        // Expected balance after the write. A rollback expects the balance read
                        // before the top-up; a pending write expects the pending total plus the
                        // card balance; a normal top-up expects the typed amount plus the card
                        // balance. For example, 100 entered on a card holding 20 expects 120.0.
                        double value1;
                        if (isRollBack)
                            value1 = Double.parseDouble(mCardReadInfo.CardVal);
                        else if (isHaveNotWriteData)
                            value1 = Arith.add(Double.parseDouble("" + notWriteCardAmount), Double.parseDouble(mCardReadInfo.CardVal));
                        else
                            //计算应充入值和卡上值
                            value1 = Arith.add(Double.parseDouble(et_money.getText().toString()), Double.parseDouble(mCardReadInfo.CardVal));
                        //UD35返回的卡上值
                        double value2 = Double.parseDouble(data.body);
                        // The card's balance must equal the expected value exactly; any mismatch
                        // starts a rollback to the balance read before the top-up.
                        if (value2 == value1) {
                            isWriteCard = false;
                            //写卡成功
                            if (pDialog != null && pDialog.isShowing())
                                pDialog.dismiss();
                            msg.what = WRITE;
                            mHandler.sendMessage(msg);
                        } else {//立即回滚操作
                            // rollBackPre clears isWriteCard, so the next 35 frame builds the
                            // rollback write instead of being checked again.
                            rollBackPre();
                            return;
                        }
                    }
                });
            } else {
                // During a rollback the new value is the old card balance; otherwise it is the
                // top-up target.
                if (isRollBack)
                    getWriteCardDataOfRollBack();
                else
                    getWriteCardData();
            }
        } else if (mData.startsWith("37")) {
            mUD37 = mData;
            getCardData();
        } else if (mData.startsWith("7F")) {
            Message msg = new Message();
            msg.what = MESSAGE_ERROR;
            // arg2 == 1 sends the handler down the write-error path. arg1 is MESSAGE_SEVER (3),
            // which that path shows as a write failure.
            msg.arg2 = 1;
            msg.arg1 = MESSAGE_SEVER;
            if (pDialog != null && pDialog.isShowing())
                pDialog.dismiss();

            // The error is handled in mHandler so the mErrCount logic stays in one place.
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Asks the server for a 34 frame for block 03 with an empty password; it is used after a
     * successful handshake during a read.
     */
    private void getUD34_03() {
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceId", mDeviceId);
        map.put("block", "03");
        map.put("password", "");
        OkHttpHelper.getInstance().post("http://app.gasservice.example:8080/gas-api/card/ud34", map, new LoadingCallback<StringResult>(CongZiBTCardMoneyAct_102_BH.this, true, null) {
            @Override
            public void success(StringResult data) {
                String UD34 = data.body;
                if (UD34.startsWith("34"))
                    mService.sendServerData(UD34.getBytes());
                else
                    handFailed();
            }
        });
    }

    /**
     * Asks for a 34 frame for block 01 with a fixed password. It starts a pending write and a
     * rollback, and the reader answers with a frame that aessServer handles in its 35 branch.
     */
    private void getUD34_01() {
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceId", mDeviceId);
        map.put("block", "01");
        map.put("password", "FFFFFFFFFFFF");
        OkHttpHelper.getInstance().post("http://app.gasservice.example:8080/gas-api/card/ud34", map, new LoadingCallback<StringResult>(CongZiBTCardMoneyAct_102_BH.this, true, null) {
            @Override
            public void success(StringResult data) {
                String ud34 = data.body;
                if (ud34.startsWith("34"))
                    mService.sendServerData(ud34.getBytes());
                else
                    handFailed();
            }
        });
    }

    /**
     * The server's reset frame is sent to the reader without any prefix check.
     */
    private void resetTheCard() {
        HashMap<String, String> map = new HashMap<>();
        OkHttpHelper.getInstance().post("http://app.gasservice.example:8080/gas-api/card/ud7e", map, new LoadingCallback<StringResult>(CongZiBTCardMoneyAct_102_BH.this, true, null) {
            @Override
            public void success(StringResult data) {
                String reset = data.body;
                mService.sendServerData(reset.getBytes());
            }
        });
    }

    /**
     * Needs mUD37 from the 37 branch; if it is empty, the read stops with a toast.
     */
    private void getCardData() {
        if (mUD37.isEmpty()) {
            toast("读取失败！");
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("ud35", mUD37);
        map.put("deviceId", mDeviceId);
        // Fixed length sent with the request; the server's reply becomes cardInfo and is parsed
        // next.
        map.put("length", "196");
        OkHttpHelper.getInstance().post("http://app.gasservice.example:8080/gas-api/card/ud35", map, new LoadingCallback<StringResult>(CongZiBTCardMoneyAct_102_BH.this, true, null) {
            @Override
            public void success(StringResult data) {
                // Stored because the write requests later send the same raw card data.
                cardInfo = data.body;
                getCardDetail();
            }
        });
    }

    /**
     * Builds the write for a payment or for pending trades. val is the new card balance, for
     * example pending 80 plus CardVal "20" gives "100.0". Only a code of 00000 with a body
     * starting with 36 arms isWriteCard and starts the write.
     */
    private void getWriteCardData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceId", mDeviceId);
        map.put("supplierId", mGasFeeInfo.supplierId);
        map.put("accountNo", mGasFeeInfo.accountNo);
        // Uses the summed pending amount when there are unwritten trades; otherwise it uses the
        // amount in et_money.
        if (isHaveNotWriteData)
            map.put("val", String.valueOf(Arith.add(Double.parseDouble("" + notWriteCardAmount), Double.parseDouble(mCardReadInfo.CardVal))));
        else
            map.put("val", String.valueOf(Arith.add(Double.parseDouble(et_money.getText().toString()), Double.parseDouble(mCardReadInfo.CardVal))));
        map.put("cardInfo", cardInfo);
        OkHttpHelper.getInstance().post("http://app.gasservice.example:8080/gas-api/card/ud36", map, new LoadingCallback<StringResult>(CongZiBTCardMoneyAct_102_BH.this, true, null) {
            @Override
            public void success(StringResult data) {
                // Any other code or body leaves isWriteCard false, so no write is sent.
                if (data.code.equals("00000")) {
                    if (!data.body.isEmpty() && data.body.startsWith("36")) {
                        UD36 = data.body;
                        isWriteCard = true;
                        card(WRITE);
                    }
                }
            }
        });
    }

    private void rollBackPre() {//回滚到充值之前状态
        // Flags are set before the new request so the next 35 frame goes to the rollback branch.
        // Clearing temporaryVariable lets a reply identical to the last one through.
        isRollBack = true;
        isWriteCard = false;
        temporaryVariable = "";
        getUD34_01();
    }

    /**
     * Builds a write that restores the balance read before the top-up. Its 35 check compares
     * against that old balance alone.
     */
    private void getWriteCardDataOfRollBack() {
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceId", mDeviceId);
        map.put("supplierId", mGasFeeInfo.supplierId);
        map.put("accountNo", mGasFeeInfo.accountNo);
        // Only the balance read earlier is sent, which undoes any partial top-up on the card.
        map.put("val", String.valueOf(Double.parseDouble(mCardReadInfo.CardVal)));
        map.put("cardInfo", cardInfo);
        OkHttpHelper.getInstance().post("http://app.gasservice.example:8080/gas-api/card/ud36", map, new LoadingCallback<StringResult>(CongZiBTCardMoneyAct_102_BH.this, true, null) {
            @Override
            public void success(StringResult data) {
                if (data.code.equals("00000")) {
                    if (!data.body.isEmpty() && data.body.startsWith("36")) {
                        UD36 = data.body;
                        isWriteCard = true;
                        // Brings back the normal top-up view and labels before the rollback write.
                        mSlNomal.setVisibility(View.VISIBLE);
                        mLvNotWrite.setVisibility(View.GONE);
                        setTopTitle("卡片充值");
                        cz_tv_cz.setText("充值");
                        Log.i(TAG, "fail: 复写");
                        card(WRITE);
                    }
                }
            }
        });
    }

    /**
     * Rebuilds every pay-type row from mTypes each time, so the check marks always match the
     * checked flags.
     */
    public void addPayTypes() {
        ll_pay_type_content.removeAllViews();
        for (PayType type : mTypes) {
            View itemView = View.inflate(CongZiBTCardMoneyAct_102_BH.this, R.layout.cong_zi_type_item, null);
            ImageView itemIconIV = (ImageView) itemView.findViewById(R.id.cz_type_item_iv_icon);
            TextView itemNameTV = (TextView) itemView.findViewById(R.id.cz_type_item_tv_name);
            ImageView itemGouIV = (ImageView) itemView.findViewById(R.id.cz_type_item_iv_gou);
            itemIconIV.setImageResource(type.resId);
            itemNameTV.setText(type.name);
            itemGouIV.setImageResource(type.checked ? R.drawable.icon_cz_gou_2 : R.drawable.icon_cz_gou_1);
            // The row's tag is its display name, and the click handler matches on it; the rows
            // built in loadDatas never share a display name.
            itemView.setTag(type.name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exactly one entry is checked after a click, and mPayType takes that entry's
                    // gateway key.
                    String name = (String) v.getTag();
                    for (PayType child : mTypes) {
                        if (name.equals(child.name)) {
                            child.checked = true;
                            mPayType = child.type;
                        } else {
                            child.checked = false;
                        }
                    }
                    // Redraws the rows so the new selection shows.
                    addPayTypes();
                }
            });
            ll_pay_type_content.addView(itemView);
            // Each row is followed by a divider view from getLineView.
            ll_pay_type_content.addView(getLineView());
        }
    }

    /**
     * 加载数据
     */
    private void loadDatas() {
        // Both calls read mGasFeeInfo, so the intent extras must already be loaded.
        getNotToWriteCards();
        getUserInfo();
        // 判断可用的支付方式
        int type;
        // Two schemes. When bankpayUseState is "2", the three use states are joined into a code,
        // for example "2"+"1"+"1" = "211" gives WeChat checked plus Alipay. Otherwise
        // bankpayUseState holds a bank code such as "RCB%WX".
        if (mGasFeeInfo.supplier.bankpayUseState.equalsIgnoreCase("2")) {
            switch (mGasFeeInfo.supplier.bankpayUseState + mGasFeeInfo.supplier.wxpayUseState + mGasFeeInfo.supplier.alipayUseState) {
                case "222":
                    type = 0;
                    break;

                case "211":
                    type = 1;
                    break;

                case "221":
                    type = 2;
                    break;

                case "212":
                    type = 3;
                    break;
                default:
                    type = -1;
                    break;
            }
            // Codes that match no case here add no entry, so the list can stay empty while
            // mPayType keeps its current value.
            switch (type) {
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
            // Bank codes map to gateways. CCB uses the ccb key. RCB offers wxpay and zhiepay008.
            // RCB%WX offers wechat008 and zhiepay008. CCB%WX offers wxpay alone.
            switch (mGasFeeInfo.supplier.bankpayUseState) {
                case "RCB":
                    type = 1;
                    break;
                case "CCB":
                    type = 0;
                    break;
                case "RCB%WX":
                    type = 2;
                    break;
                case "CCB%WX":
                    type = 3;
                    break;
                default:
                    type = -1;
                    break;
            }
            // mPayType is set to the key of the entry that starts checked, so the gateway in use
            // matches the mark shown when nothing has been tapped.
            switch (type) {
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
        // Draws the rows after mTypes is filled.
        addPayTypes();
    }

    private void getNotToWriteCards() {
        // The adapter is attached before the request so the pending list can be shown as soon as
        // data arrives.
        mNotWriteCardsAdapter = new NotWriteCardsAdapter(this, type);
        mLvNotWrite.setAdapter(mNotWriteCardsAdapter);
        HashMap<String, String> map = new HashMap<>();
        map.put("supplierId", mGasFeeInfo.supplierId);
        map.put("accountNo", mGasFeeInfo.accountNo);
        OkHttpHelper.getInstance().post("http://app.gasservice.example:8080/gas-api/api/customer/gasfee/meter/ic/unfinish", map, new LoadingCallback<NotToWriteCardResult>(CongZiBTCardMoneyAct_102_BH.this, true, null) {
            @Override
            public void success(NotToWriteCardResult data) {
                // Adds up the pending amounts and joins the trade numbers. For example, trades T1
                // (50) and T2 (30) give 80.0 and "T1,T2"; the trailing comma is cut by the
                // substring below.
                if (data.body != null && data.body.size() > 0) {
                    for (NotToWriteCardInfo noti : data.body) {
                        notWriteCardAmount += noti.tradeAmount;
                        mTradeNo += noti.tradeNo + ",";
                    }
                    // Runs only when there is at least one record, so the string is never empty
                    // when it is cut.
                    mTradeNo = mTradeNo.substring(0, mTradeNo.length() - 1);
                    isHaveNotWriteData = true;
                    setTopTitle("未写卡充值记录");
                    cz_tv_cz.setText("写卡");
                    mSlNomal.setVisibility(View.GONE);
                    mLvNotWrite.setVisibility(View.VISIBLE);
                    // The screen switches to the pending list and the button to "write card", so
                    // the next charge tap writes these trades.
                    mNotWriteCardsAdapter.setData(data.body);
                    Log.i("测试", "success: " + mTradeNo + "-----" + notWriteCardAmount);
                } else {
                    isHaveNotWriteData = false;
                    cz_tv_cz.setText("充值");
                    mSlNomal.setVisibility(View.VISIBLE);
                    mLvNotWrite.setVisibility(View.GONE);
                }
            }

            @Override
            public void fail(String code, String err, Exception e) {
                // Code E1002 shows no dialog and keeps the screen open. Any other failure shows
                // the server message, if any, and closes the screen.
                super.fail(code, err, e);
                String tipMsg;
                if ("E1002".equals(code)) {

                } else {
                    tipMsg = TextUtils.isEmpty(err) ? "" : err + ",";
                    tipMsg += "查询记录失败，即将退出，请稍侯重试！";
                    final String showTipMsg = tipMsg;
                    // The dialog is posted to mHandler, which runs it on the main thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showFailFinishDialog(showTipMsg);
                        }
                    });
                }
            }
        });
    }

    private void showFailFinishDialog(String msg) {
        // The dialog cannot be dismissed by touching outside or pressing back; its only button
        // closes the activity.
        new CZCountDialog(this).builder().setCanceledOnTouchOutside(false).setCancelable(false).setMsg(msg).setPositiveButton("我知道了", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).show();
    }

    private void clearAll() {
        // Resets all four preset buttons to the unselected look and sets mIndexs to -1, so
        // addMoney uses the typed amount.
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

    private void initRsView() {
        // Tapping the amount field clears any preset, so a typed value is never overridden by an
        // earlier selection.
        et_money.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAll();
            }
        });
    }

    private void initService() {
        Intent gattServiceIntent = new Intent(CongZiBTCardMoneyAct_102_BH.this, BLEService_BH.class);
        // Creates the service if needed; the receiver is registered right after so broadcasts from
        // the service are caught.
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
        // Uses the local broadcast manager, which matches the unregister call in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mUARTStatusChangeReceiver, makeGattUpdateIntentFilter());
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            mService = ((BLEService_BH.LocalBinder) rawBinder).getService();
            // If the service cannot initialise, the screen closes; otherwise it connects to the
            // device from the intent extras.
            if (!mService.initialize()) {
                finish();
            } else {
                mService.connect(mBluetoothDevice.getAddress());
            }
        }

        public void onServiceDisconnected(ComponentName classname) {
            // Clearing the reference stops the write thread from sending through a service that is
            // gone.
            mService = null;
        }
    };
    private BroadcastReceiver mUARTStatusChangeReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // mConnect follows the connect and disconnect broadcasts, not the service binding.
            switch (action) {
                case "com.datang.uart.ACTION_GATT_CONNECTED":
                    mConnect = true;
                    break;
                case "com.datang.uart.ACTION_GATT_DISCONNECTED":
                    mConnect = false;
                    // A disconnect shows a dialog but keeps mReadState, so a stale read can still
                    // pass the charge check.
                    new CZCountDialog(CongZiBTCardMoneyAct_102_BH.this).builder().setMsg("蓝牙连接已断开！").setPositiveButton("我知道了", null).show();
                    break;
                case "com.datang.uart.ACTION_GATT_SERVICES_DISCOVERED":
                    // Enables notifications once services are discovered; the reader's replies
                    // arrive as SERVER_DATA broadcasts.
                    mService.enableTXNotification();
                    break;
                case "com.datang.uart.ACTION_DATA_AVAILABLE":
                    byte[] txValue = intent.getByteArrayExtra("com.datang.uart.EXTRA_DATA_BYTE");
                    break;
                case "com.datang.uart.rsp.BATTERY_LEVEL":
                    int temp = intent.getIntExtra("com.datang.uart.EXTRA_DATA_INT", 0);
                    break;
                case "com.datang.uart.rsp.SET_TIMEOUT":
                    int set = intent.getIntExtra("com.datang.uart.EXTRA_DATA_INT", 0);
                    break;
                case "com.datang.uart.rsp.READ_CARD":
                    byte[] readValue = intent.getByteArrayExtra("com.datang.uart.EXTRA_DATA_BYTE");
                    break;
                case "com.datang.uart.rsp.RESET":
                case "com.datang.uart.rsp.CLOSE":
                case "com.datang.uart.rsp.POWEROFF":
                    break;
                case "com.datang.uart.rsp.SERVER_DATA":
                    String server = "";
                    try {
                        // Frames are decoded as UTF-8 text because the protocol sends hex-like
                        // strings; if decoding fails, server stays empty.
                        server = new String(intent.getByteArrayExtra("com.datang.uart.EXTRA_DATA_BYTE"), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                    }
                    // Identical consecutive frames are dropped. An empty string reaches the
                    // handler only after temporaryVariable has been set to something else.
                    if (!server.equals(temporaryVariable)) {
                        // arg1 = 1 marks the message as a reader frame, which is the only kind the
                        // MESSAGE_SEVER case acts on.
                        temporaryVariable = server;
                        Message msg = new Message();
                        msg.what = MESSAGE_SEVER;
                        msg.obj = server;
                        msg.arg1 = 1;
                        mHandler.sendMessage(msg);
                    }
                    break;
                case "com.datang.uart.DEVICE_DOES_NOT_SUPPORT_UART":
                    mService.disconnect();
                    break;
            }
        }
    };

    /**
     * 广播过滤
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        // Every action that the receiver's switch handles has to be listed here, or that case
        // never runs.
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
     * Handler message kinds; MESSAGE_SEVER (3) is also reused as the error code shown as a write
     * failure.
     */
    public static final int MESSAGE_READ = 0;
    public static final int MESSAGE_WRITE = 1;
    public static final int MESSAGE_ERROR = 2;
    public static final int MESSAGE_SEVER = 3;


    /**
     * Command types for card(). WRITE equals MESSAGE_WRITE (both 1), so a message built with WRITE
     * reaches the handler's MESSAGE_WRITE case.
     */
    public static final int READ = 0;
    public static final int WRITE = 1;

    private FinishActReceiver mFinishActReceiver;

    /**
     * Created on the main thread, so frames, write results and errors from the broadcast receiver
     * and from the server callbacks are handled in order on the UI thread.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            int error_str;
            switch (msg.what) {
                case MESSAGE_READ:
                    break;
                case MESSAGE_WRITE:
                    // A rollback that verified ends the flow with a dialog that closes the screen,
                    // and no trade is reported. A normal write saves mTradeNo locally first and
                    // then reports writeFlag 1.
                    if (isRollBack) {
                        hideLoading();
                        isRollBack = false;
                        showFailFinishDialog("充值上报失败即将退出当前页面，请稍后进入此页面重试！");
                    } else {
                        hideLoading();
                        // The trade number is stored before reporting and cleared once the report
                        // succeeds, so a record of the written trade remains if the report never
                        // arrives.
                        Config.saveWriteCardRecord(mTradeNo);
                        // A verified write sets the error budget to 0.
                        mErrCount = 0;
                        updateTradeState("1", "写卡成功！请关闭电源后再上表");
                    }
                    break;
                case MESSAGE_ERROR:
                    hideLoading();
                    error_str = msg.arg1;
                    String error = "";
                    // Worked trace for a 7F frame with arg1 3. With mErrCount 1 it shows "write
                    // failed, tap charge again" and mErrCount becomes 0; a retry then resends
                    // UD36. A second 7F, with mErrCount 0, reports writeFlag 2 and mErrCount
                    // becomes -1.
                    if (msg.arg2 == 1) {
                        mReWrite = true;
                        switch (error_str) {
                            case 1:
                                error = "连接错误";
                                break;
                            case 2:
                                // Error codes 2 to 4 word their message by whether a retry is
                                // still allowed (mErrCount == 1).
                                if (mErrCount == 1) {
                                    error = "核对卡片密钥错误,请再次点击充值";
                                } else {
                                    error = "核对卡片密钥错误,请到营业厅处理";
                                }
                                break;
                            case 3:
                                if (mErrCount == 1) {
                                    error = "写卡失败,请再次点击充值";
                                } else {
                                    error = "写卡失败,请到营业厅处理";
                                }
                                break;
                            case 4:
                                if (mErrCount == 1) {
                                    error = "卡片密钥更新失败,请再次点击充值";
                                } else {
                                    error = "卡片密钥更新失败,请到营业厅处理";
                                }
                                break;
                        }
                        // The first error only warns; any later error is reported to the server as
                        // a failed write.
                        if (mErrCount == 1) {
                            toast(error);
                        } else {
                            //上报写卡失败
                            updateTradeState("2", error);
                        }
                        // Connection errors (code 1) do not use up the retry.
                        if (msg.arg1 != 1)
                            mErrCount--;
                    } else {
                        // Read errors (arg2 != 1) only show a toast and change neither mReWrite
                        // nor mErrCount.
                        switch (error_str) {
                            case 1:
                                error = "连接错误";
                                toast(error);
                                break;
                            case 2:
                                error = "读卡失败";
                                toast(error);
                                break;
                        }
                    }
                    break;
                case MESSAGE_SEVER:
                    String str_msg = String.valueOf(msg.obj);
                    // Only messages flagged as reader frames are dispatched; an empty frame gets a
                    // toast instead of a protocol step.
                    if (msg.arg1 == 1) {
                        if (str_msg.equals("")) {

                            toast("UD01:无数据返回");
                        } else {
                            aessServer(str_msg);
                        }
                    }
                    break;
            }
        }
    };

    private void card(int arg1) {
        // Shows the spinner on the calling (main) thread before handing the command to the worker
        // pool.
        if (pDialog != null && !pDialog.isShowing())
            pDialog.show();
        Map<String, Object> temp = new HashMap<String, Object>();
        temp.put("TYPE", arg1);
        // The command type travels in a one-entry map under the key TYPE.
        operateCard(temp);
    }

    private void operateCard(Map<String, Object> param) {
        // Runs off the main thread, so the Bluetooth send does not block the UI.
        ThreadPoolUtils.execute(new sendCommand(param));
    }

    /**
     * Worker task that reads TYPE and calls the matching card operation; the reply comes back
     * later as a broadcast.
     */
    private class sendCommand implements Runnable {
        private Map<String, Object> param = null;
        private Message msg = null;

        public sendCommand(Map<String, Object> param) {
            this.param = param;
        }

        public void run() {
            // Only READ and WRITE are handled; any other value does nothing.
            int arg1 = (Integer) param.get("TYPE");
            if (arg1 == READ) {
                readCard();
            } else if (arg1 == WRITE) {
                writeCard();
            }
        }

        @Deprecated
        private void readCard() {
        }

        private void writeCard() {
            // Sends the stored UD36 frame only when the service is bound and a frame exists;
            // otherwise no write happens.
            if (mService != null && !TextUtils.isEmpty(UD36)) {
                Log.i(TAG, "writeCard: 开始写卡");
                mService.sendServerData(UD36.getBytes());
                return;
            }
        }
    }


    private void addMoney() {
        // -1 marks "no amount". A preset wins over typed text, and its value is written into
        // et_money because the write check later reads et_money. For example, preset 2 gives 200
        // and the field shows "200.0".
        double money = -1;
        switch (mIndexs) {
            case 1:
                money = 100;
                break;
            case 2:
                money = 200;
                break;
            case 3:
                money = 300;
                break;
            case 4:
                money = 400;
                break;
        }
        // With no preset, the typed text is parsed; blank text keeps -1 and ends with the prompt
        // below.
        if (money < 0) {
            String temp = et_money.getText().toString().trim();
            if (!TextUtils.isEmpty(temp)) {
                money = Double.parseDouble(temp);
            }
        } else {
            et_money.setText("" + money);
        }
        if (money < 0) {
            toast("请输入充值金额");
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("supplierId", mGasFeeInfo.supplierId);
        map.put("accountNo", mGasFeeInfo.accountNo);
        map.put("payway", mPayType);
        // The order is sent with zero gas amount and zero price; only the money amount is set.
        map.put("amount", String.valueOf(money));
        map.put("gasamount", "0");
        map.put("price", "0");

        // The request and the reply handling depend on the gateway key. ccb and wechat008 match
        // none of these branches, so no order is placed for them.
        if (mPayType.equals("alipay")) {
            OkHttpHelper.getInstance().post("http://app.gasservice.example:8080/gas-api/api/pay/meter/meterIcRecharge", map, new LoadingCallback<StringResult>(CongZiBTCardMoneyAct_102_BH.this, null) {
                @Override
                public void success(StringResult data) {
                    String payMsg = data.body;
                    if (!TextUtils.isEmpty(payMsg)) {
                        // The trade number is taken from the third &-separated field and stripped
                        // of quotes. For example, k1="a"&k2="b"&k3="T123" gives T123.
                        String[] tempPayInfo = payMsg.split("&");
                        String out_trade_no = tempPayInfo[2];
                        mTradeNo = out_trade_no.split("=")[1].replace("\"", "");
                        new Alipay(CongZiBTCardMoneyAct_102_BH.this, payMsg, mAlipayHandler).pay();
                    }
                }
            });
        } else if (mPayType.equals("wxpay")) {
            // Uses the same order endpoint as Alipay, but the reply is parsed as WXResult.
            OkHttpHelper.getInstance().post("http://app.gasservice.example:8080/gas-api/api/pay/meter/meterIcRecharge", map, new LoadingCallback<WXResult>(CongZiBTCardMoneyAct_102_BH.this, null) {

                @Override
                public void success(WXResult data) {
                    if (data != null && data.body != null) {
                        if (data.body.appPayReqData != null) {
                            mTradeNo = data.body.tradeNo;
                            // An appid equal to YUE (any case) is treated as already charged, so
                            // polling starts at once without opening WeChat.
                            if ("YUE".equalsIgnoreCase(data.body.appPayReqData.appid)) {
                                toast("扣费成功,等待写卡...");
                                hideSoftInput(et_money);
                                getTradeState();
                            } else {
                                // Marks the payment as started here so the later pay event is
                                // accepted.
                                mState = 1;
                                doWXPay(data.body.appPayReqData);
                            }
                        }
                    }
                }
            });
        } else if (mPayType.equals("yue")) {
            OkHttpHelper.getInstance().post("http://app.gasservice.example:8080/gas-api/api/pay/meter/meterIcRecharge", map, new LoadingCallback<StringResult>(CongZiBTCardMoneyAct_102_BH.this, null) {
                @Override
                public void success(StringResult data) {
                    if (data != null && data.body != null) {
                        toast("扣费成功,等待写卡...");
                        hideSoftInput(et_money);
                        // The body is JSON holding the new trade number.
                        TradeInfo trade = new Gson().fromJson(data.body, TradeInfo.class);
                        mTradeNo = trade.tradeNo;
                        getTradeState();
                    }
                }
            });
        } else if (mPayType.equals("zhiepay008")) {
            // The RC bank gateway also needs payType and uses its own endpoint; the reply's data
            // is passed to AppUtils.launchApp.
            map.put("payType", mPayType);
            OkHttpHelper.getInstance().post("http://app.gasservice.example:8080/gas-api/api/rcbank/meterIcRecharge", map, new LoadingCallback<StringResult>(CongZiBTCardMoneyAct_102_BH.this, null) {
                @Override
                public void success(StringResult data) {
                    if (data != null && data.body != null) {
                        hideSoftInput(et_money);
                        TradeInfo trade = new Gson().fromJson(data.body, TradeInfo.class);
                        mTradeNo = trade.tradeNo;
                        // Polling does not start here, so the write waits until the user comes
                        // back and a pay event or another path checks the trade.
                        AppUtils.launchApp(CongZiBTCardMoneyAct_102_BH.this, trade.data);
                    }
                }
            });
        }
    }

    /**
     * Receives the result of the Alipay call; only messages with what == 1 are read.
     */
    public Handler mAlipayHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            // Status 9000 starts polling, 8000 leaves the screen while payment is unconfirmed, and
            // any other status is reported as a failure.
            if (msg.what == 1) {
                PayResult payResult = new PayResult((String) msg.obj);
                String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                    toast("支付成功,等待写卡...");
                    hideSoftInput(et_money);
                    getTradeState();
                } else if (TextUtils.equals(resultStatus, "8000")) {
                    toast("支付结果确认中");
                    hideSoftInput(et_money);
                    // Leaves the screen so the user can come back after the payment settles.
                    finishWithOutAnim();
                } else {
                    // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                    toast("支付失败");
                }
            }
        }
    };

    /**
     * Builds a payment request from the server's signed fields and hands it to the installed
     * WeChat app through the SDK.
     */
    public void doWXPay(WXResult.WXInfo.WXBean data) {
        IWXAPI msgApi = WXAPIFactory.createWXAPI(this, data.appid, false);
        msgApi.registerApp(data.appid);
        // The request is sent only when the installed app reports an API level at or above this
        // fixed threshold; otherwise the user is told to install or update it.
        if (msgApi.getWXAppSupportAPI() >= 570425345) {
            try {
                PayReq request = new PayReq();
                request.appId = data.appid;
                request.partnerId = data.partnerid;
                request.prepayId = data.prepayid;
                request.nonceStr = data.noncestr;
                request.timeStamp = data.timestamp;
                request.sign = data.sign;
                // The package value is a fixed string, while the other fields come from the
                // server's signed data.
                request.packageValue = "Sign=WXPay";
                request.extData = "app data";
                msgApi.sendReq(request);
            } catch (Exception e) {
                Log.e("PAY_GET", "异常：" + e.getMessage());
                Toast.makeText(this, "异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            toast("未安装微信或微信版本过低！");
        }

    }

    /**
     * Checks a trade and starts the write once it is paid. If it is unpaid, it retries every
     * second up to six times (seven queries in all) and then shows "payment being confirmed".
     */
    private void getTradeState() {
        HashMap<String, String> map = new HashMap<>();
        map.put("tradeNo", mTradeNo);
        OkHttpHelper.getInstance().post("http://app.gasservice.example:8080/gas-api/api/pay/trade", map, new LoadingCallback<StringResult>(CongZiBTCardMoneyAct_102_BH.this, true, null) {
            @Override
            public void success(StringResult data) {
                // A code other than 00000 ends polling quietly, and the count is not reset.
                if (data.code.equals("00000")) {
                    Trade trade = new Gson().fromJson(data.body, Trade.class);
                    // State 1 means paid: the count is reset and the write is built at once.
                    if (trade.state == 1) {
                        getTradeCount = 0;
                        getWriteCardData();
                    } else {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The count goes 1 to 6 across retries; on the seventh unpaid
                                // answer it resets and the poll stops.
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
     * Shows the account number and user name from the meter info passed in the intent.
     */
    private void getUserInfo() {
        tv_no_value.setText(mGasFeeInfo.accountNo);
        tv_name_value.setText(mGasFeeInfo.userName);
    }

    /**
     * Sends the raw card data to the server to be parsed and checks the result. Only an accepted
     * card sets mReadState, which the charge button requires.
     */
    private void getCardDetail() {
        HashMap<String, String> map = new HashMap<>();
        map.put("supplierId", mGasFeeInfo.supplierId);
        map.put("cardInfo", cardInfo);
        OkHttpHelper.getInstance().post("http://app.gasservice.example:8080/gas-api/ic/read", map, new LoadingCallback<StringResult>(CongZiBTCardMoneyAct_102_BH.this, true, null) {
            @Override
            public void success(StringResult data) {

                // The spinner is hidden before the result is checked, so every outcome, including
                // failures, clears it.
                hideLoading();
                if (data.code.equals("00000")) {
                    Gson gson = new Gson();
                    mCardReadInfo = gson.fromJson(data.body, CardReadInfo.class);

                    // Only RetCode 1111 is a valid read; 2222 to 5555 each show a dialog and leave
                    // mReadState as it was.
                    if (mCardReadInfo.RetCode.equals("1111")) {
                        // The card must be in charge mode 1 and belong to the same account as the
                        // meter being topped up.
                        if (mCardReadInfo.ChargeMode.equals("1") && mCardReadInfo.AccountNo.equals(mGasFeeInfo.accountNo)) {
                            // Shows the balance with two decimals, for example "12.5" shows as
                            // "12.50元", so later checks and writes use this same CardVal.
                            if (Double.parseDouble(mCardReadInfo.CardVal) == 0) {
                                tv_card_money_value.setText("0.00元");
                            } else {
                                tv_card_money_value.setText(new DecimalFormat("0.00").format(Double.parseDouble(mCardReadInfo.CardVal)) + "元");
                            }
                            toast("读卡成功");
                            mReadState = true;
                        } else {
                            // A card from another account clears mReadState, so the charge button
                            // refuses until a matching card is read.
                            mReadState = false;
                            new CZCountDialog(CongZiBTCardMoneyAct_102_BH.this).builder().setMsg("非此账户的用户卡").setPositiveButton("我知道了", null).show();
                        }
                    } else {
                        if (mCardReadInfo.RetCode.equals("2222")) {
                            new CZCountDialog(CongZiBTCardMoneyAct_102_BH.this).builder().setMsg("读卡失败！").setPositiveButton("我知道了", null).show();
                        } else if (mCardReadInfo.RetCode.equals("3333")) {
                            new CZCountDialog(CongZiBTCardMoneyAct_102_BH.this).builder().setMsg("卡号不正确！").setPositiveButton("我知道了", null).show();
                        } else if (mCardReadInfo.RetCode.equals("4444")) {
                            new CZCountDialog(CongZiBTCardMoneyAct_102_BH.this).builder().setMsg("表号不正确！").setPositiveButton("我知道了", null).show();
                        } else if (mCardReadInfo.RetCode.equals("5555")) {
                            new CZCountDialog(CongZiBTCardMoneyAct_102_BH.this).builder().setMsg("判卡失败！").setPositiveButton("我知道了", null).show();
                        }

                    }
                }
            }

        });
    }

    /**
     * //写卡是否成功 | 0：未写卡，1：写卡成功，2：写卡失败
     * //writeFlag=1 这个表示写卡成功
     * //writeFlag=2 表示写卡失败,这种情况需要退款
     */
    private void updateTradeState(final String writeFlag, final String msg) {
        // Reports whether the write succeeded. writeFlag 1 failures (a non-00000 code, or a
        // request failure other than E1002) start a rollback after 50 ms; writeFlag 2 never rolls
        // back.
        final String message = msg;
        HashMap<String, String> map = new HashMap<>();
        map.put("supplierId", mGasFeeInfo.supplierId);
        map.put("accountNo", mGasFeeInfo.accountNo);
        // tradeType 1 marks this as a write-card update and not a prepaid order.
        map.put("tradeType", "1");// 交易类型 | 0：预充值处理，1：写卡标识
        map.put("tradeNo", mTradeNo);
        //写卡是否成功 | 0：未写卡，1：写卡成功，2：写卡失败
        map.put("writeFlag", writeFlag);
        // mTradeNo may hold one trade or a comma-joined list from the pending-trade query.
        OkHttpHelper.getInstance().post("http://app.gasservice.example:8080/gas-api/api/pay/trade/updateTrade", map, new LoadingCallback<StringResult>(CongZiBTCardMoneyAct_102_BH.this, true, null) {
            @Override
            public void success(StringResult data) {
                hideLoading();
                // Once the server accepts the report, the read is cleared, so another top-up needs
                // a fresh read.
                if (data.code.equals("00000")) {
                    // Clearing mReadState stops a second charge on balance data that is now out of
                    // date.
                    mReadState = false;
                    if (isHaveNotWriteData) {
                        mSlNomal.setVisibility(View.VISIBLE);
                        mLvNotWrite.setVisibility(View.GONE);
                        cz_tv_cz.setText("充值");
                        isHaveNotWriteData = false;
                    }
                    // Clears the trade record saved before reporting, because the server now holds
                    // the result.
                    Config.saveWriteCardRecord("");
                    new CZCountDialog(CongZiBTCardMoneyAct_102_BH.this).builder().setMsg(message).setPositiveButton("我知道了", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }).show();
                } else {
                    // A failed report of a failed write is not rolled back, since the card was not
                    // changed by a verified write.
                    if ("2".equals(writeFlag))
                        return;//如果写卡错误 则直接return
                    // The 50 ms delay makes the rollback start from the handler after this
                    // callback returns.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //立即回滚操作
                            rollBackPre();
                        }
                    }, 50);
                }
            }

            @Override
            public void fail(String code, String err, Exception e) {
                super.fail(code, err, e);

                // The same no-rollback rule applies when the request itself fails.
                if ("2".equals(writeFlag))
                    return;
                // Code E1002 also skips the rollback, as it does in getNotToWriteCards.
                if ("E1002".equals(code))
                    return;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //立即回滚操作
                        rollBackPre();
                    }
                }, 50);
            }
        });
    }

    /**
     * Reports writeFlag 1 for mTradeNo and clears the saved record on success, with no dialog, no
     * screen change and no rollback.
     */
    private void updateTradeState2() {
        HashMap<String, String> map = new HashMap<>();
        map.put("supplierId", mGasFeeInfo.supplierId);
        map.put("accountNo", mGasFeeInfo.accountNo);
        map.put("tradeType", "1");// 交易类型 | 0：预充值处理，1：写卡标识
        map.put("tradeNo", mTradeNo);
        map.put("writeFlag", "1");
        OkHttpHelper.getInstance().post("http://app.gasservice.example:8080/gas-api/api/pay/trade/updateTrade", map, new LoadingCallback<StringResult>(CongZiBTCardMoneyAct_102_BH.this, true, null) {
            @Override
            public void success(StringResult data) {
                hideLoading();
                if (data.code.equals("00000")) {
                    Config.saveWriteCardRecord("");
                }
            }
        });
    }

}
