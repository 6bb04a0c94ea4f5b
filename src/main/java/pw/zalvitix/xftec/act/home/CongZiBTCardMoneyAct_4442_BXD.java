/*
 * Tops up a 4442 Bluetooth gas card in stages. First it opens a Bluetooth service, then reads the
 * raw card contents on a worker thread, then has the server decode them and checks that the card
 * belongs to the account. After that it takes payment through the chosen method and polls the
 * trade until it is paid. It then fetches write instructions from the server and writes the card
 * on the worker thread. Finally it reports the outcome back to the server with updateTradeState.
 * Worker threads return their results through mHandler, and network replies arrive in
 * LoadingCallback.success. State such as cardInfo, mCardInfo, mTradeNo and the flags mConnect,
 * mReadState, mReWrite and mErrCount links these stages, so a top-up needs connect, read and
 * charge in that order. Trades that were paid but never written are loaded first and can be
 * written without a new payment.
 */
package pw.zalvitix.xftec.act.home;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
 * 4442 蓝牙卡充值
 */
@SuppressLint("HandlerLeak")
public class CongZiBTCardMoneyAct_4442_BXD extends BaseAct {

    private static final String TAG = "CongZiBTCardMoneyAct_4442_BXD";
    /**
     * These views are filled in by ButterKnife.bind in loadLayout and are null before that runs.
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
    /**
     * This button's label switches between 写卡, when pending trades are listed, and 充值. Its click
     * always lands in clickView.
     */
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
    /**
     * The pending-trade list and the normal scroll panel take turns: every place that shows one of
     * them hides the other.
     */
    @Bind(R.id.lv_not_write)
    ListView mLvNotWrite;
    @Bind(R.id.sl_nomal)
    ScrollView mSlNomal;

    private NotWriteCardsAdapter mNotWriteCardsAdapter;
    /**
     * This payway code is sent to the server. It starts as wxpay, may be replaced in loadDatas,
     * and changes when the user taps a payment row. addMoney picks its request branch from this
     * value.
     */
    public String mPayType = "wxpay";
    /**
     * These rows are drawn by addPayTypes. A tap marks the rows whose name matches the tapped row
     * as checked and unchecks the rest.
     */
    public ArrayList<PayType> mTypes = new ArrayList<>();
    private GasFeeInfo mGasFeeInfo;// 上级页面传递的用户信息

    /**
     * Set true only in onDeviceConnected, and false on disconnect and in onDestroy. Both the read
     * and charge buttons refuse to act while it is false.
     */
    private boolean mConnect = false;

    private BleReader reader;
    private ServiceManager mServiceManager;

    private BluetoothDevice mBluetoothDevice;
    private BTCardManager mCardManager;
    private LogicCard card;

    /**
     * The server's decoding of the last read. Its CardVal is used both in the charge check and in
     * the value sent to ic/write.
     */
    private CardReadInfo mCardReadInfo;

    /**
     * True only after the server has decoded a read whose account matches. It is cleared again
     * when raw data arrives and after a successful trade update, so every charge needs a fresh
     * read.
     */
    private boolean mReadState = false;
    /**
     * Set when a write-stage error is handled and cleared at the start of writeCard. While it is
     * set, the next charge click writes again straight away with the mCardInfo already fetched,
     * without paying again.
     */
    private boolean mReWrite = false;
    /**
     * Counts the write retries that are left. Example: it starts at 1, and a write error with arg1
     * 3 shows a toast and drops it to 0. The next click rewrites; a second error reports writeFlag
     * 2 and drops it to -1, after which charge clicks on the rewrite path do nothing. A successful
     * write sets it to 0.
     */
    private int mErrCount = 1;
    /**
     * Preset amount slot from 1 to 4, taken from the TextView tags, or -1 when nothing is
     * selected. processLogic calls clearAll, so it starts at -1 despite its initial value.
     */
    private int mIndex = 1;

    /**
     * These values go under the TYPE key in the command map and choose readCard or writeCard.
     */
    public static final int READ = 0;
    public static final int WRITE = 1;

    /**
     * These are the what codes of messages posted from sendCommand to mHandler.
     */
    public static final int MESSAGE_READ = 0;
    public static final int MESSAGE_WRITE = 1;
    public static final int MESSAGE_ERROR = 2;

    private FinishActReceiver mFinishActReceiver;
    /**
     * Holds either the comma-joined pending trade numbers or the trade number of the new payment.
     * It is sent to the trade query and update calls and used as the key of the local write
     * record.
     */
    private String mTradeNo = "";
    /**
     * Set to 1 only when the WeChat app is launched for payment. The pay-result event goes on to
     * poll the trade only in that state.
     */
    private int mState = 0;
    /**
     * Raw card contents from readAllCard. The worker thread writes them before posting
     * MESSAGE_READ, and they are later sent to ic/read and ic/write. Characters 64 to 512 are
     * rewritten if the key change fails.
     */
    private String cardInfo;
    /**
     * Write instructions returned by ic/write, which writeCard consumes: the keys, the offset, the
     * length and the card image.
     */
    private CardInfo mCardInfo;

    private boolean isHaveNotWriteData;
    /**
     * This value is passed to NotWriteCardsAdapter to choose the list format.
     */
    private int type = 2; // 获取未写卡数据的接口类型 CPU卡 or 4442卡

    /**
     * Sum of the pending trade amounts. For example, pending trades of 50 and 30 give 80; with a
     * card value of 0, the write value becomes "80.0".
     */
    private double notWriteCardAmount = 0.00; // 未写卡缴费列表总金额

    /**
     * Counts the delayed re-queries made by getTradeState. It is reset only when a trade is seen
     * as paid.
     */
    private int getTradeCount = 0;

    /**
     * The extras obj_one and obj_two are read back in processLogic. The GasFeeInfo is serialized
     * and the device is passed as a Parcelable.
     */
    public static void show(Context pContext, GasFeeInfo pGasFeeInfo, BluetoothDevice pDevice) {
        Intent pIntent = new Intent(pContext, CongZiBTCardMoneyAct_4442_BXD.class);
        pIntent.putExtra("obj_one", pGasFeeInfo);
        pIntent.putExtra("obj_two", pDevice);
        pContext.startActivity(pIntent);
    }

    /**
     * EventBus calls methods with this name on the main thread. Only the pay-result string is
     * handled. When the WeChat payment was launched here, the state is reset and polling starts;
     * otherwise the event counts as a failed write and a toast says so.
     */
    public void onEventMainThread(String event) {
        if (!TextUtils.isEmpty(event)) {
            if (event.equalsIgnoreCase("event_string_pay_msg")) {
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
    }

    /**
     * removeCallbacksAndMessages drops any pending trade-poll runnable and any card result not yet
     * handled, so neither can run after the screen is gone. Closing the service ends the Bluetooth
     * session opened in initService.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        hideSoftInput(et_money);
        unregisterReceiver(mFinishActReceiver);
        mHandler.removeCallbacksAndMessages(null);
        mConnect = false;
        mServiceManager.close();
    }

    /**
     * The EventBus registration here is matched by the unregister in onDestroy.
     */
    @Override
    protected void loadLayout() {
        setContentView(R.layout.cong_zi_card_money_act);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    /**
     * The order matters here. The views are bound before initRsView and clearAll touch them, and
     * mGasFeeInfo must be read from the intent before loadDatas uses it. initService needs the
     * device extra.
     */
    @Override
    protected void processLogic() {
        setTopTitle("卡片充值");
        initRsView();
        clearAll();
        mGasFeeInfo = (GasFeeInfo) getIntent().getSerializableExtra("obj_one");
        mBluetoothDevice = getIntent().getParcelableExtra("obj_two");
        initService();

        // The tags map each preset to mIndex, which addMoney turns into 100, 200, 300 or 400.
        tv_1.setTag(1);
        tv_2.setTag(2);
        tv_3.setTag(3);
        tv_4.setTag(4);

        tv_1.setOnClickListener(mListener);
        tv_2.setOnClickListener(mListener);
        tv_3.setOnClickListener(mListener);
        tv_4.setOnClickListener(mListener);

        loadDatas();

        /**广播注册*/
        mFinishActReceiver = new FinishActReceiver(this);
        IntentFilter oiFilter = new IntentFilter();
        oiFilter.addAction("XF_FINISH_ACTIVITY_WX_CONG_ZI");
        registerReceiver(mFinishActReceiver, oiFilter);
        rl_bank_panel.setVisibility(View.GONE);
    }

    /**
     * Only the top-left back view is handled: it hides the keyboard and closes the screen.
     */
    @Override
    public void onClick(View pView) {
        switch (pView.getId()) {
            case R.id.top_rl_left:
                hideSoftInput(et_money);
                finishWithOutAnim();
                break;
        }
    }

    /**
     * Three buttons end up here. Read-card needs a connection. Charge needs a connection, a
     * confirmed read, and an empty card unless continueWriteFlag is 1. After that it rewrites,
     * writes pending trades, or starts a new payment.
     */
    @OnClick({R.id.cz_cm_ll_add_bank, R.id.cz_cm_tv_cz, R.id.cz_cm_tv_dk})
    public void clickView(View pView) {
        switch (pView.getId()) {
            case R.id.cz_cm_ll_add_bank:
                BankAddAct.show(this);
                break;
            case R.id.cz_cm_tv_dk:
                if (!mConnect) {
                    new CZCountDialog(this).builder().setMsg("请先连接蓝牙卡片！").setPositiveButton("我知道了", null).show();
                    break;
                }
                card(READ);
                break;
            case R.id.cz_cm_tv_cz:
                if (!mConnect) {
                    new CZCountDialog(this).builder().setMsg("请先连接蓝牙卡片！").setPositiveButton("我知道了", null).show();
                    break;
                }
                if (!mReadState) {
                    new CZCountDialog(this).builder().setMsg("请先进行读卡操作！").setPositiveButton("我知道了", null).show();
                    break;
                }
                // CardVal is compared as text, so only the exact string "0" counts as an empty
                // card here.
                if (mGasFeeInfo.continueWriteFlag != 1 && !mCardReadInfo.CardVal.equals("0")) {
                    new CZCountDialog(this).builder().setMsg("卡上有金额,请先插表再充值！").setPositiveButton("我知道了", null).show();
                    break;
                }
                // 支付方式为微信支付时，先弹出提示框
                if (mPayType.equals("wxpay")) {
                    // With WeChat, the same rewrite, pending or pay choice runs only after the
                    // user dismisses this reminder.
                    new CZCountDialog(this).builder().setMsg("微信支付成功后，请点击'返回商家'以便写卡").setPositiveButton("我知道了", new View.OnClickListener() {
                        @Override public void onClick(View view) {
                            if (mReWrite) {
                                if (mErrCount < 0) {
                                    return;
                                }
                                card(WRITE);
                            } else {
                                if (isHaveNotWriteData) {
                                    getWriteCardData();
                                } else {
                                    addMoney();
                                }
                            }
                        }
                    }).show();
                } else {
                    // A rewrite reuses mCardInfo from the last ic/write reply. Pending trades are
                    // already paid, so they go straight to getWriteCardData. Otherwise addMoney
                    // starts a payment.
                    if (mReWrite) {
                        if (mErrCount < 0) {
                            break;
                        }
                        card(WRITE);
                    } else {
                        if (isHaveNotWriteData) {
                            getWriteCardData();
                        } else {
                            addMoney();
                        }
                    }
                }
                break;
        }
    }

    /**
     * The whole list is rebuilt on every change. Each row is tagged with its display name, and a
     * tap matches rows by that name, sets mPayType to the row's type, and redraws so the check
     * icons update. A divider follows every row.
     */
    public void addPayTypes() {
        ll_pay_type_content.removeAllViews();
        for (PayType pType : mTypes) {
            View pView = View.inflate(this, R.layout.cong_zi_type_item, null);
            ImageView iv_icon = (ImageView) pView.findViewById(R.id.cz_type_item_iv_icon);
            TextView tv_name = (TextView) pView.findViewById(R.id.cz_type_item_tv_name);
            ImageView iv_gou = (ImageView) pView.findViewById(R.id.cz_type_item_iv_gou);
            iv_icon.setImageResource(pType.resId);
            tv_name.setText(pType.name);
            iv_gou.setImageResource(pType.checked ? R.drawable.icon_cz_gou_2 : R.drawable.icon_cz_gou_1);
            pView.setTag(pType.name);
            pView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View pView) {
                    String pName = (String) pView.getTag();
                    for (PayType pType : mTypes) {
                        if (pName.equals(pType.name)) {
                            pType.checked = true;
                            mPayType = pType.type;
                        } else {
                            pType.checked = false;
                        }
                    }
                    addPayTypes();
                }
            });
            ll_pay_type_content.addView(pView);
            ll_pay_type_content.addView(getLineView());
        }
    }

    /**
     * Both network calls start before the payment rows are built, and their replies arrive later.
     */
    private void loadDatas() {
        // 加载未写卡数据
        getNotToWriteCards();
        // 初始化用户数据
        getUserInfo();
        // 支付方式
        if (mGasFeeInfo.supplier.bankpayUseState.equalsIgnoreCase("2")) {
            String ss = mGasFeeInfo.supplier.bankpayUseState + mGasFeeInfo.supplier.wxpayUseState + mGasFeeInfo.supplier.alipayUseState;
            int index = -1;
            switch (ss) {
                case "222":
                    index = 0;
                    break;
                case "211":
                    index = 1;
                    break;
                case "221":
                    index = 2;
                    break;
                case "212":
                    index = 3;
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
            // Otherwise the field holds a code. CCB gives the ccb row only; RCB gives wxpay plus
            // zhiepay008; RCB%WX gives wechat008 plus zhiepay008; CCB%WX gives wxpay only. Any
            // other value adds no rows.
            int index = -1;
            String bankpayUseState = mGasFeeInfo.supplier.bankpayUseState;
            switch (bankpayUseState) {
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
        addPayTypes();
    }

    /**
     * Tapping a preset resets every preset and clears the typed amount. clearAll sets mIndex to -1
     * first, so the tag must be read afterwards, and then only the tapped preset is highlighted.
     */
    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView tv = (TextView) v;
            clearAll();
            et_money.setText("");
            mIndex = (int) v.getTag();
            tv.setBackgroundResource(R.drawable.icon_gas_cz_bg_2);
            tv.setTextColor(0xffffffff);
        }
    };

    /**
     * Lists the trades that were paid but not yet written for this account. A fresh adapter is
     * created on each call and filled only if pending data is shown.
     */
    private void getNotToWriteCards() {
        mNotWriteCardsAdapter = new NotWriteCardsAdapter(this, type);
        mLvNotWrite.setAdapter(mNotWriteCardsAdapter);

        HashMap<String, String> pParams = new HashMap<>();
        pParams.put("supplierId", mGasFeeInfo.supplierId);
        pParams.put("accountNo", mGasFeeInfo.accountNo);

        OkHttpHelper.getInstance().post("http://app.gaspay.example:8080/gas-api/api/customer/gasfee/meter/ic/unfinish", pParams,
                new LoadingCallback<NotToWriteCardResult>(this, true, null) {

                    @Override
                    public void success(NotToWriteCardResult result) {
                        // The amounts are summed and the trade numbers joined. For example, A and
                        // B give "A,B," and then "A,B" once the last comma is cut. If
                        // Config.isWroteCard accepts that string, which MESSAGE_WRITE saves after
                        // a write, the server is told they were written and the normal panel
                        // shows. Otherwise the list and the 写卡 button appear.
                        if (result.body != null && result.body.size() > 0) {
                            for (NotToWriteCardInfo info : result.body) {
                                notWriteCardAmount += info.tradeAmount;
                                mTradeNo = mTradeNo + info.tradeNo + ",";
                            }
                            mTradeNo = mTradeNo.substring(0, mTradeNo.length() - 1);
                            if (!Config.isWroteCard(mTradeNo)) {
                                isHaveNotWriteData = true;
                                setTopTitle("未写卡充值记录");
                                cz_tv_cz.setText("写卡");
                                mSlNomal.setVisibility(View.GONE);
                                mLvNotWrite.setVisibility(View.VISIBLE);
                                mNotWriteCardsAdapter.setData(result.body);
                            } else {
                                updateTradeState2();
                                isHaveNotWriteData = false;
                                cz_tv_cz.setText("充值");
                                mSlNomal.setVisibility(View.VISIBLE);
                                mLvNotWrite.setVisibility(View.GONE);
                            }
                            Log.i("测试", "success: " + mTradeNo+"-----" + notWriteCardAmount);

                        } else {
                            isHaveNotWriteData = false;
                            cz_tv_cz.setText("充值");
                            mSlNomal.setVisibility(View.VISIBLE);
                            mLvNotWrite.setVisibility(View.GONE);
                        }
                    }
                });

    }

    /**
     * Deselects all presets and sets mIndex to -1, so addMoney falls back to the typed amount. It
     * does not clear the text field.
     */
    private void clearAll() {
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
     * Tapping the amount field deselects the presets, so the typed value is the one used.
     */
    private void initRsView() {
        et_money.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                clearAll();
            }
        });
    }

    /**
     * Created on the main thread, so card results posted from the worker are handled there. A read
     * clears mReadState until the server decodes the data. A write saves the local record and
     * reports writeFlag 1.
     */
    private Handler mHandler = new Handler() {
        @Override public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_READ:
                    mReadState = false;
                    getCardDetail();
                    break;
                case MESSAGE_WRITE:
                    Config.saveWriteCardRecord(mTradeNo);
                    mErrCount = 0;
                    updateTradeState("1", "写卡成功！");
                    break;
                case MESSAGE_ERROR:
                    String message = "连接错误";
                    // arg2 为 1 表示写卡流程中的错误
                    if (msg.arg2 == 1) {
                        mReWrite = true;
                        switch (msg.arg1) {
                            case 1:
                                break;
                            case 2:
                                if (mErrCount == 1) {
                                    message = "核对卡片密钥错误,请再次点击充值";
                                } else {
                                    message = "核对卡片密钥错误,请到营业厅处理";
                                }
                                break;
                            case 3:
                                if (mErrCount == 1) {
                                    message = "写卡失败,请再次点击充值";
                                } else {
                                    message = "写卡失败,请到营业厅处理";
                                }
                                break;
                            case 4:
                                if (mErrCount == 1) {
                                    message = "卡片密钥更新失败,请再次点击充值";
                                } else {
                                    message = "卡片密钥更新失败,请到营业厅处理";
                                }
                                break;
                            default:
                                message = "";
                                break;
                        }
                        if (mErrCount == 1) {
                            toast(message);
                        } else {
                            updateTradeState("2", message);
                        }
                        if (msg.arg1 != 1) {
                            mErrCount--;
                        }
                    } else if (msg.arg1 == 1
                            // 连接断开
                            ) {
                        toast("连接错误");
                    } else if (msg.arg1 == 2
                            // 读卡失败
                            ) {
                        toast("读卡失败");
                    }
                    break;
            }
        }
    };

    /**
     * Runs on the thread pool so the Bluetooth card calls stay off the main thread. Each run of a
     * read or write posts exactly one Message to mHandler.
     */
    private class sendCommand implements Runnable {

        private Map<String, Object> param = null;
        private Message msg = null;

        public sendCommand(Map<String, Object> pParam) {
            param = pParam;
        }

        @Override public void run() {
            int type = (int) param.get("TYPE");
            if (type == READ) {
                readCard();
            } else if (type == WRITE) {
                writeCard();

            }
        }

        /**
         * readAllCard returns "1" or "2" on failure and the card data otherwise. cardInfo is set
         * before the message is sent, so getCardDetail sees the new data.
         */
        private void readCard() {
            msg = new Message();
            // 读取卡内数据
            String s = mCardManager.readAllCard();
            if (s.equals("1")
                    // 连接断开
                    || s.equals("2")
                    // 读卡失败
                    ) {
                msg.what = MESSAGE_ERROR;
                msg.arg1 = Integer.parseInt(s);
            } else {
                msg.what = MESSAGE_READ;
                cardInfo = s;
            }
            mHandler.sendMessage(msg);
        }

        /**
         * Clearing mReWrite first means that only an error from this attempt sets it again.
         */
        private void writeCard() {
            mReWrite = false;
            msg = new Message();
            // 验证PW
            int temp = mCardManager.checkPW(mCardInfo.VerifyPw);
            if (temp == 0) {
                // Offset goes through CodeFormat.hexStr2Int and WrLength through a decimal parse.
                // Characters 64 to 512 of the server's card image, 448 in all, are written, so
                // both images must be at least 512 characters long.
                temp = mCardManager.writeCard(CodeFormat.hexStr2Int(mCardInfo.Offset), Integer.parseInt(mCardInfo.WrLength), mCardInfo.CardInfo.substring(64, 512));
                if (temp == 0) {
                    // The key is changed only when the server sends a new one. If that fails, the
                    // card area is rewritten from the original read so the card keeps its old
                    // contents, and the error is reported as 4.
                    if (!mCardInfo.VerifyPw.equalsIgnoreCase(mCardInfo.NewPw)) {
                        temp = mCardManager.changePW(mCardInfo.NewPw);
                        if (temp == 0) {
                            msg.what = MESSAGE_WRITE;
                        } else {
                            // 密钥更新失败时写回原卡数据
                            mCardManager.writeCard(CodeFormat.hexStr2Int(mCardInfo.Offset), Integer.parseInt(mCardInfo.WrLength), cardInfo.substring(64, 512));
                            msg.what = MESSAGE_ERROR;
                            msg.arg1 = 4;
                            msg.arg2 = 1;
                        }
                    } else {
                        msg.what = MESSAGE_WRITE;
                    }
                } else {
                    msg.what = MESSAGE_ERROR;
                    msg.arg1 = temp;
                    msg.arg2 = 1;
                }
            } else {
                msg.what = MESSAGE_ERROR;
                msg.arg1 = temp;
                msg.arg2 = 1;
            }
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Each callback moves to the UI thread before touching the fields. A successful init builds
     * the reader, LogicCard and BTCardManager, but mConnect becomes true only when the device
     * reports it is connected.
     */
    private void initService() {
        mServiceManager = new ServiceManager(this, mBluetoothDevice);
        mServiceManager.setCallback(new ServiceManager.Callback() {
            @Override
            public void onServiceInited(final boolean isSuccess) {
                CongZiBTCardMoneyAct_4442_BXD.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isSuccess) {
                            reader = mServiceManager.getBleReader();
                            card = new LogicCard(reader);
                            mCardManager = BTCardManager.getInstance(card);
                        } else {
                            new CZCountDialog(CongZiBTCardMoneyAct_4442_BXD.this)
                                    .builder().setMsg("透传服务初始化失败！")
                                    .setPositiveButton("我知道了", null).show();
                        }
                    }
                });

            }

            @Override
            public void onDeviceConnected() {
                CongZiBTCardMoneyAct_4442_BXD.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mConnect = true;
                    }
                });


            }

            @Override
            public void onDeviceDisconnected() {
                // A disconnect closes the service here, and onDestroy closes it again later.
                CongZiBTCardMoneyAct_4442_BXD.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mConnect = false;
                        mServiceManager.close();
                        new CZCountDialog(CongZiBTCardMoneyAct_4442_BXD.this)
                                .builder().setMsg("蓝牙连接已断开！")
                                .setPositiveButton("我知道了", null).show();
                    }
                });

            }
        });

        mServiceManager.initService();
    }

    /**
     * Wraps the READ or WRITE type in a map and runs a sendCommand on the thread pool.
     */
    private void card(int type) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("TYPE", type);
        operateCard(param);
    }

    private void operateCard(Map<String, Object> param) {
        ThreadPoolUtils.execute(new sendCommand(param));
    }

    /**
     * 添加缴费金额 走支付流程
     */
    private void addMoney() {
        // A preset beats typed text. For example, mIndex 2 gives 200.0, and that value is written
        // back into et_money because getWriteCardData later reads the amount from that field.
        // Blank or unparsable text gives -1 and a prompt; 0 passes this check.
        double money = -1;
        switch (mIndex) {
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
        if (money < 0) {
            String moneyStr = et_money.getText().toString().trim();
            if (!TextUtils.isEmpty(moneyStr)) {
                try {
                    money = Double.parseDouble(moneyStr);
                } catch (NumberFormatException e) {
                    money = -1;
                }
            }
        } else {
            et_money.setText("" + money);
        }
        if (money < 0) {
            toast("请输入充值金额");
            return;
        }

        HashMap<String, String> pParams = new HashMap<>();
        pParams.put("supplierId", mGasFeeInfo.supplierId);
        pParams.put("accountNo", mGasFeeInfo.accountNo);
        pParams.put("payway", mPayType);
        pParams.put("amount", String.valueOf(money));
        pParams.put("gasamount", "0");
        pParams.put("price", "0");

        if (mPayType.equals("alipay")) {// 支付宝支付
            OkHttpHelper.getInstance().post("http://app.gaspay.example:8080/gas-api/api/pay/meter/meterIcRecharge", pParams, new LoadingCallback<StringResult>(this, null) {

                @Override
                public void success(StringResult pStringResult) {
                    String payInfo = pStringResult.body;

                    if (!TextUtils.isEmpty(payInfo)) {
                        // The trade number is the value of the third &-separated field with its
                        // quotes removed. For example, k1=v1&k2=v2&k3="N1" gives N1. Alipay
                        // reports back through mAlipayHandler.
                        String[] infos = payInfo.split("&");
                        mTradeNo = infos[2].split("=")[1].replace("\"", "");
                        Alipay alipay = new Alipay(CongZiBTCardMoneyAct_4442_BXD.this, payInfo, mAlipayHandler);
                        alipay.pay();
                    }
                }
            });
        } else if (mPayType.equals("wxpay")) {// 微信支付
            OkHttpHelper.getInstance().post("http://app.gaspay.example:8080/gas-api/api/pay/meter/meterIcRecharge", pParams, new LoadingCallback<WXResult>(this, null) {

                @Override
                public void success(WXResult pWXResult) {
                    if (pWXResult != null && pWXResult.body != null && pWXResult.body.appPayReqData != null) {
                        mTradeNo = pWXResult.body.tradeNo;
                        // An appid of YUE means the server has already charged the account, so
                        // polling starts at once. Otherwise the WeChat app is opened, and its
                        // result returns through onEventMainThread.
                        if ("YUE".equalsIgnoreCase(pWXResult.body.appPayReqData.appid)) {
                            toast("扣费成功,等待写卡...");
                            hideSoftInput(et_money);
                            getTradeState();
                        } else {
                            mState = 1;
                            doWXPay(pWXResult.body.appPayReqData);
                        }
                    }
                }
            });
        } else if (mPayType.equals("yue")) {
            OkHttpHelper.getInstance().post("http://app.gaspay.example:8080/gas-api/api/pay/meter/meterIcRecharge", pParams, new LoadingCallback<StringResult>(this, null) {

                @Override
                public void success(StringResult pStringResult) {
                    if (pStringResult != null) {
                        if (pStringResult.body != null) {
                            toast("扣费成功,等待写卡...");
                            hideSoftInput(et_money);
                            TradeInfo pTradeInfo = new Gson().fromJson(pStringResult.body, TradeInfo.class);
                            mTradeNo = pTradeInfo.tradeNo;
                            getTradeState();
                        }
                    }
                }
            });
        } else if (mPayType.equals("zhiepay008")) {
            pParams.put("payType", mPayType);
            OkHttpHelper.getInstance().post("http://app.gaspay.example:8080/gas-api/api/rcbank/meterIcRecharge", pParams, new LoadingCallback<StringResult>(this, null) {

                @Override
                public void success(StringResult pStringResult) {
                    if (pStringResult != null) {
                        if (pStringResult.body != null) {
                            hideSoftInput(et_money);
                            TradeInfo pTradeInfo = new Gson().fromJson(pStringResult.body, TradeInfo.class);
                            mTradeNo = pTradeInfo.tradeNo;
                            AppUtils.launchApp(CongZiBTCardMoneyAct_4442_BXD.this, pTradeInfo.data);
                        }
                    }
                }
            });
        }
    }

    /**
     * 微信支付方式调起支付
     *
     * @param pWXBean
     */
    public void doWXPay(WXResult.WXInfo.WXBean pWXBean) {
        // The app is registered under the server's appid before the installed WeChat API level is
        // compared with the required minimum. Every PayReq field comes from the server's reply
        // except the package value and the extData.
        IWXAPI iWXAPI = WXAPIFactory.createWXAPI(this, pWXBean.appid, false);
        iWXAPI.registerApp(pWXBean.appid);
        if (iWXAPI.getWXAppSupportAPI() >= 570425345) {
            try {
                PayReq request = new PayReq();
                request.appId = pWXBean.appid;
                request.partnerId = pWXBean.partnerid;
                request.prepayId = pWXBean.prepayid;
                request.nonceStr = pWXBean.noncestr;
                request.timeStamp = pWXBean.timestamp;
                request.sign = pWXBean.sign;
                request.packageValue = "Sign=WXPay";
                request.extData = "app data";
                iWXAPI.sendReq(request);
            } catch (Exception pE) {
                Log.e("PAY_GET", "异常：" + pE.getMessage());
                Toast.makeText(this, "异常：" + pE.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            toast("未安装微信或微信版本过低！");
        }
    }

    // 支付宝支付Handler
    public Handler mAlipayHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 解析支付宝返回的此次支付结果
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        toast("支付成功,等待写卡...");
                        hideSoftInput(et_money);
                        getTradeState();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        // resultStatus 为8000表示支付结果确认中
                        toast("支付结果确认中");
                        hideSoftInput(et_money);
                        finishWithOutAnim();
                    } else {
                        // 支付失败
                        toast("支付失败");
                    }
                    break;
                }
            }
        }
    };

    /**
     * Polls the trade. Once state is 1 it moves on to fetching the write data. Otherwise it asks
     * again after one second through mHandler, up to six more times, so seven queries at most. A
     * reply without code 00000 stops the polling.
     */
    private void getTradeState() {
        HashMap<String, String> pParams = new HashMap<>();
        pParams.put("tradeNo", mTradeNo);

        OkHttpHelper.getInstance().post("http://app.gaspay.example:8080/gas-api/api/pay/trade", pParams,
                new LoadingCallback<StringResult>(this, true, null) {

                    @Override
                    public void success(StringResult result) {
                        if (result.code.equals("00000")) {
                            Gson gson = new Gson();
                            Trade trade = gson.fromJson(result.body, Trade.class);
                            if (trade.state == 1) {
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

    /**
     * The value sent is the card's current balance plus either the pending total or the amount in
     * et_money. For example, et_money "200.0" and CardVal "0" give "200.0". mCardReadInfo must
     * come from an earlier read. Only RetCode "0" goes on to write the card.
     */
    private void getWriteCardData() {
        HashMap<String, String> param = new HashMap<>();
        param.put("supplierId", mGasFeeInfo.supplierId);
        param.put("accountNo", mGasFeeInfo.accountNo);
        if (isHaveNotWriteData) {
            double amount = Double.parseDouble("" + notWriteCardAmount);
            double total = Arith.add(amount, Double.parseDouble(mCardReadInfo.CardVal));
            param.put("val", String.valueOf(total));
        } else {
            param.put("val", String.valueOf(Arith.add(Double.parseDouble(et_money.getText().toString()), Double.parseDouble(mCardReadInfo.CardVal))));
        }
        param.put("cardInfo", cardInfo);

        OkHttpHelper.getInstance().post("http://app.gaspay.example:8080/gas-api/ic/write", param,
                new LoadingCallback<StringResult>(this, true, null) {

                    @Override
                    public void success(StringResult result) {
                        if (result.code.equals("00000")) {
                            Gson gson = new Gson();
                            CardWriteInfo writeInfo = gson.fromJson(result.body, CardWriteInfo.class);
                            if (writeInfo.RetCode.equals("0")) {
                                mCardInfo = writeInfo.RetVal;
                                card(WRITE);
                            }
                        }
                    }
                });
    }

    private void getUserInfo() {
        tv_no_value.setText(mGasFeeInfo.accountNo);
        tv_name_value.setText(mGasFeeInfo.userName);
    }

    /**
     * Sends the raw read to the server for decoding. RetCode 1111 counts as a read only if
     * ChargeMode is "1" and the account matches; then the balance is shown with two decimals, so
     * "12.5" becomes 12.50元. The other known codes show a dialog, and mReadState stays false.
     */
    private void getCardDetail() {
        HashMap<String, String> param = new HashMap<>();
        param.put("supplierId", mGasFeeInfo.supplierId);
        param.put("cardInfo", cardInfo);

        OkHttpHelper.getInstance().post("http://app.gaspay.example:8080/gas-api/ic/read", param,
                new LoadingCallback<StringResult>(this, true, null) {

                    @Override
                    public void success(StringResult result) {
                        if (result.code.equals("00000")) {
                            Gson gson = new Gson();
                            mCardReadInfo = gson.fromJson(result.body, CardReadInfo.class);
                            if (mCardReadInfo.RetCode.equals("1111")) {
                                if (mCardReadInfo.ChargeMode.equals("1") && mCardReadInfo.AccountNo.equals(mGasFeeInfo.accountNo)) {
                                    if (Double.parseDouble(mCardReadInfo.CardVal) == 0) {
                                        tv_card_money_value.setText("0.00" + "元");
                                    } else {
                                        tv_card_money_value.setText(new DecimalFormat("0.00").format(Double.parseDouble(mCardReadInfo.CardVal)) + "元");
                                    }

                                    mReadState = true;
                                    toast("读卡成功");
                                } else {
                                    mReadState = false;
                                    new CZCountDialog(CongZiBTCardMoneyAct_4442_BXD.this).builder().setMsg("非此账户的用户卡").setPositiveButton("我知道了", null).show();
                                }
                            } else if (mCardReadInfo.RetCode.equals("2222")) {
                                new CZCountDialog(CongZiBTCardMoneyAct_4442_BXD.this).builder().setMsg("读卡失败！").setPositiveButton("我知道了", null).show();
                            } else if (mCardReadInfo.RetCode.equals("3333")) {
                                new CZCountDialog(CongZiBTCardMoneyAct_4442_BXD.this).builder().setMsg("卡号不正确！").setPositiveButton("我知道了", null).show();
                            } else if (mCardReadInfo.RetCode.equals("4444")) {
                                new CZCountDialog(CongZiBTCardMoneyAct_4442_BXD.this).builder().setMsg("表号不正确！").setPositiveButton("我知道了", null).show();
                            } else if (mCardReadInfo.RetCode.equals("5555")) {
                                new CZCountDialog(CongZiBTCardMoneyAct_4442_BXD.this).builder().setMsg("判卡失败！").setPositiveButton("我知道了", null).show();
                            }
                        }
                    }
                });
    }

    /**
     * writeflag is "1" after a successful write and "2" after the last retry fails. On success it
     * forces a fresh read, leaves pending mode, clears the local write record and shows the
     * message.
     */
    private void updateTradeState(String writeflag, final String msg) {
        HashMap<String, String> param = new HashMap<>();
        param.put("supplierId", mGasFeeInfo.supplierId);
        param.put("accountNo", mGasFeeInfo.accountNo);
        param.put("tradeType", "1");
        param.put("tradeNo", mTradeNo);
        param.put("writeFlag", writeflag);

        OkHttpHelper.getInstance().post("http://app.gaspay.example:8080/gas-api/api/pay/trade/updateTrade", param,
                new LoadingCallback<StringResult>(this, true, null) {

                    @Override
                    public void success(StringResult result) {
                        if (result.code.equals("00000")) {
                            mReadState = false;
                            if (isHaveNotWriteData) {
                                mSlNomal.setVisibility(View.VISIBLE);
                                mLvNotWrite.setVisibility(View.GONE);
                                cz_tv_cz.setText("充值");
                                isHaveNotWriteData = false;
                            }
                            Config.saveWriteCardRecord("");
                            new CZCountDialog(CongZiBTCardMoneyAct_4442_BXD.this).builder().setMsg(msg).setPositiveButton("我知道了", null).show();
                        }
                    }
                });
    }

    /**
     * Reports writeFlag 1 for pending trades that the local record already counts as written, then
     * clears that record once the server accepts it.
     */
    private void updateTradeState2() {
        HashMap<String, String> param = new HashMap<>();
        param.put("supplierId", mGasFeeInfo.supplierId);
        param.put("accountNo", mGasFeeInfo.accountNo);
        param.put("tradeType", "1");
        param.put("tradeNo", mTradeNo);
        param.put("writeFlag", "1");

        OkHttpHelper.getInstance().post("http://app.gaspay.example:8080/gas-api/api/pay/trade/updateTrade", param,
                new LoadingCallback<StringResult>(this, true, null) {

                    @Override
                    public void success(StringResult result) {
                        hideLoading();
                        if (result.code.equals("00000")) {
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
