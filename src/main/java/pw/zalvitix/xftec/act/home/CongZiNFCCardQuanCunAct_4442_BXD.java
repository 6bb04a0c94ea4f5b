/*
 * Loads pending prepaid top-up orders for one gas account onto a contact NFC user card. A
 * GasFeeInfo passed to show() sets the account and whether amounts are gas volume or money, and
 * getOrderList() fills the list from the server. A tag delivered to onNewIntent() creates the
 * reader, LogicCard and NFCCardManager. Reading runs the card I/O on a pool thread, then the
 * handler sends the raw data to the server, whose decoded CardReadInfo is checked against the
 * account. Topping up marks the chosen orders on the server, fetches write instructions, writes
 * and optionally re-keys the card on a pool thread, then reports the result through
 * updateTradeState(). A read must succeed, setting mReadState, before a top-up is allowed.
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
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.broadstar.nfccardsdk.LogicCard;
import com.broadstar.nfccardsdk.NfcReader;
import com.broadstar.nfccardsdk.exception.ReaderException;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.act.adapter.CzQuanCunGasListAdapter;
import pw.zalvitix.xftec.act.adapter.CzQuanCunMoneyListAdapter;
import pw.zalvitix.xftec.base.BaseAct;
import pw.zalvitix.xftec.base.TopView;
import pw.zalvitix.xftec.bean.CardInfo;
import pw.zalvitix.xftec.bean.CardReadInfo;
import pw.zalvitix.xftec.bean.CardWriteInfo;
import pw.zalvitix.xftec.bean.GasFeeInfo;
import pw.zalvitix.xftec.bean.QuanCunListResult;
import pw.zalvitix.xftec.bean.StringResult;
import pw.zalvitix.xftec.bean.Trade;
import pw.zalvitix.xftec.libs.dialog.CZCountDialog;
import pw.zalvitix.xftec.libs.http.LoadingCallback;
import pw.zalvitix.xftec.libs.http.OkHttpHelper;
import pw.zalvitix.xftec.libs.refresh.MaterialRefreshLayout;
import pw.zalvitix.xftec.libs.refresh.MaterialRefreshListener;
import pw.zalvitix.xftec.nfc.manager.NFCCardManager;
import pw.zalvitix.xftec.receiver.FinishActReceiver;
import pw.zalvitix.xftec.utils.Arith;
import pw.zalvitix.xftec.utils.CodeFormat;
import pw.zalvitix.xftec.utils.ThreadPoolUtils;

/**
 * Suppresses the lint warning raised by the anonymous Handler subclass held in the handler field.
 */
@SuppressLint("HandlerLeak")
public class CongZiNFCCardQuanCunAct_4442_BXD extends BaseAct {

    /**
     * Built only by the select-all branch of clickView(). Its outTradeNo values go to the prepay
     * update call and its tradeNo values go to updateTradeState(). Being public static, it is
     * shared by every instance and outlives this one.
     */
    public static ArrayList<Trade> mQuanCunList = new ArrayList<>();//需要充值的集合
    /**
     * Replaced wholesale by each order-list response, or by a new empty list when the server
     * returns none. Its indices match the row keys that select-all writes into the adapters'
     * isCheckedMap.
     */
    private static ArrayList<Trade> mQuanCunItemInfoList = new ArrayList<>();

    @Bind(R.id.cz_order_list_refresh)
    MaterialRefreshLayout mMaterialRefreshLayout;
    @Bind(R.id.cz_card_order_tv_no_value)
    TextView tv_no_value;
    @Bind(R.id.cz_card_order_tv_name_value)
    TextView tv_name_value;
    @Bind(R.id.cz_card_order_tv_card_money_text)
    TextView tv_card_money_text;
    @Bind(R.id.cz_card_order_tv_card_money_value)
    TextView tv_card_money_value;
    @Bind(R.id.cz_card_order_tv_count)
    TextView tv_card_order_count;

    @Bind(R.id.cz_card_order_tv_order_money)
    TextView tv_order_money;
    @Bind(R.id.cz_card_order_cbx_all)
    CheckBox cbx_card_order_all;
    @Bind(R.id.cz_card_order_tv_dk)
    TextView tv_dk;
    @Bind(R.id.cz_card_order_tv_cz)
    TextView tv_cz;

    @Bind(R.id.cz_order_list_listview)
    ListView mListView;
    /**
     * Only one of these two adapters is ever created, chosen by payMode in processLogic(). The
     * other stays null, so every use tests payMode == 4 the same way before touching an adapter.
     */
    CzQuanCunGasListAdapter mCzOrderGasListAdapter;
    CzQuanCunMoneyListAdapter mCzOrderMoneyListAdapter;


    //----------------------------
    private NfcAdapter nfcAdapter;// NFC适配器
    private PendingIntent pendingIntent; // 延期意图
    /**
     * Set in onNewIntent() and cleared there when reader reset fails; the read and top-up buttons
     * refuse to run while it is null.
     */
    private IsoDep isodep;
    /**
     * Created on the first tag; later tags only swap the IsoDep inside it, so the card and manager
     * built on it stay valid.
     */
    private NfcReader reader;
    private FinishActReceiver mFinishActReceiver;
    //----------------------------

    private boolean mReadState = false;//读卡标识
    /**
     * Set by any write error in the handler and cleared at the start of writeCard(). While it is
     * set, the top-up button writes again with the existing mCardInfo instead of asking the server
     * for new write data.
     */
    private boolean mReWrite = false;//写卡失败后是否需要重写
    /**
     * Starts at 1, which allows one retry. A first key or write failure toasts and drops it to 0.
     * The next failure reports writeFlag "2" and drops it to -1, after which the mErrCount >= 0
     * test blocks further writes. A successful write sets it to 0.
     */
    private int mErrCount = 1;//写卡错误计数

    /**
     * Values of the "TYPE" entry that card() puts in the map read by sendCommand.run().
     */
    public static final int WRITE = 1;
    public static final int READ = 0;

    public static final int MESSAGE_READ = 0;
    public static final int MESSAGE_WRITE = 1;
    /**
     * For MESSAGE_ERROR, arg1 carries the error code and arg2 is 1 for a write failure or 0 (the
     * Message default) for a read failure.
     */
    public static final int MESSAGE_ERROR = 2;

    /**
     * Obtained once, with the first LogicCard, in onNewIntent(). All card reads, password checks
     * and writes go through it on the pool thread.
     */
    private NFCCardManager mCardManager;

    /**
     * Decoded card contents returned by the ic/read call. Its CardVal is both the emptiness test
     * before a top-up and the base that mTotal is added to.
     */
    private CardReadInfo mCardReadInfo;

    /**
     * Raw string from readAllCard(). It is sent to the server for decoding and for building write
     * data, and its 64–512 range is written back if re-keying fails.
     */
    private String cardInfo;

    /**
     * Write instructions from the ic/write call: VerifyPw, NewPw, a hex Offset, WrLength and the
     * CardInfo data to write.
     */
    private CardInfo mCardInfo;

    private LogicCard card;

    /**
     * Used with FILTERS when foreground dispatch is enabled in onResume().
     */
    public static String[][] TECHLISTS;// 要过滤的卡片类型
    public static IntentFilter[] FILTERS;

    static {
        try {
            // Each inner array is an all-of set and the outer array is any-of, so a tag offering
            // either IsoDep or NfcA matches.
            TECHLISTS = new String[][]{{IsoDep.class.getName()}, {NfcA.class.getName()}};// 过滤IsoDep和NfcA两种卡片
            FILTERS = new IntentFilter[]{new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED, "*/*")};// 卡片为指定类型时交由NFC处理
        } catch (Exception e) {
        }
    }


    /**
     * The GasFeeInfo travels under "obj_one" and is read back with getSerializableExtra() in
     * processLogic(). Without it, the page shows a dialog and does no further setup.
     */
    public static void show(Context context, GasFeeInfo gasFeeInfo) {
        Intent intent = new Intent(context, CongZiNFCCardQuanCunAct_4442_BXD.class);
        intent.putExtra("obj_one", gasFeeInfo);
        context.startActivity(intent);
    }

    /**
     * 需要充值的总金额,mTotal
     */
    public static double mTotal = 0.00;

    private GasFeeInfo mGasFeeInfo;


    @Override
    protected void onResume() {// 当界面出于Active状态
        super.onResume();
        // Foreground dispatch may only be held while the activity is resumed, which is why it is
        // paired with disableForegroundDispatch() in onPause().
        if (nfcAdapter != null)// 手机不一定都有NFC功能，有NFC功能时适配器不为空
            nfcAdapter.enableForegroundDispatch(this, pendingIntent,
                    FILTERS, TECHLISTS); //回到Active状态，取得NFC前台调度权
    }


    @Override
    protected void onPause() {// 当界面处于pause状态
        super.onPause();
        if (nfcAdapter != null)
            nfcAdapter.disableForegroundDispatch(this);// 交还NFC前台调度权
    }


    @Override
    protected void onNewIntent(Intent intent) {
        // This method runs both for dispatched tags and once from initService() with the launch
        // intent. A launch intent without EXTRA_TAG returns here.
        Parcelable p = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

        if (p == null) {
            return;
        }

        // IsoDep.get() returns null for a tag without IsoDep, such as an NfcA-only tag that still
        // matched TECHLISTS.
        isodep = IsoDep.get((Tag) p);

        if (isodep == null) {
            return;
        }

        if (reader == null) reader = new NfcReader(isodep);
        else {
            reader.setIsoDep(isodep);
        }

        try {
            // If the reset fails, isodep is cleared so the buttons ask the user to tap the card
            // again instead of using a dead connection.
            reader.reset();
        } catch (ReaderException e) {
            e.printStackTrace();
            isodep = null;
            return;
        }

        // The LogicCard and manager are built only once; later tags reach them through
        // reader.setIsoDep().
        if (card == null) {
            card = new LogicCard(reader);

            mCardManager = NFCCardManager.getInstance(card);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is registered only at the end of processLogic(), which returns early when
        // GasFeeInfo is missing. This check avoids unregistering a receiver that was never
        // registered, which would throw.
        if (mFinishActReceiver != null) {
            unregisterReceiver(mFinishActReceiver);
        }
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.cong_zi_card_order_act);
        ButterKnife.bind(this);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }


    @Override
    protected void processLogic() {
        setTopTitle("卡片充值");

        // Runs first so nfcAdapter and pendingIntent exist before any button or onResume() uses
        // them.
        initService();

        mGasFeeInfo = (GasFeeInfo) getIntent().getSerializableExtra("obj_one");

        if (mGasFeeInfo == null) {
            new CZCountDialog(CongZiNFCCardQuanCunAct_4442_BXD.this).builder().setMsg("此页面无法与卡片通讯！").setPositiveButton("我知道了", null).show();
            return;
        }

        // Per the comments in getCardDetail(), payMode 4 is a prepaid gas meter, counted in cubic
        // meters (方). Any other value is treated as a money meter in yuan (元).
        if (mGasFeeInfo.payMode == 4) {
            mCzOrderGasListAdapter = new CzQuanCunGasListAdapter(this, tv_order_money, cbx_card_order_all);
            mListView.setAdapter(mCzOrderGasListAdapter);
            tv_card_money_text.setText("卡上气量");
            tv_card_money_value.setText("0.00方");
            tv_order_money.setText("充值气量0.00方");
        } else {
            mCzOrderMoneyListAdapter = new CzQuanCunMoneyListAdapter(this, tv_order_money, cbx_card_order_all);
            mListView.setAdapter(mCzOrderMoneyListAdapter);
            tv_card_money_text.setText("卡上金额");
            tv_card_money_value.setText("0.00元");
            tv_order_money.setText("充值金额0.00元");
        }

        // Must follow adapter creation, because the order-list callback hands its list to the
        // adapter matching payMode.
        loadDatas();

        // Pull-to-refresh only re-fetches the order list; load-more is turned off.
        mMaterialRefreshLayout.setLoadMore(false);
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
                getOrderList();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {

            }
        });

        // Registered for the "XF_FINISH_ACTIVITY_WX_CONG_ZI" broadcast and unregistered in
        // onDestroy().
        mFinishActReceiver = new FinishActReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("XF_FINISH_ACTIVITY_WX_CONG_ZI");
        registerReceiver(mFinishActReceiver, filter);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_rl_left:
                finishWithOutAnim();
                break;
        }
    }

    @OnClick({R.id.cz_card_order_cbx_all, R.id.cz_card_order_tv_dk, R.id.cz_card_order_tv_cz})
    public void clickView(View v) {
        switch (v.getId()) {
            // Select-all rebuilds mQuanCunList from scratch. When checked, it adds every order,
            // sums tradeGasAmount or tradeAmount with Arith.add and marks each row checked. When
            // unchecked, it marks each row unchecked and the sums stay 0. For example, two money
            // orders of 10.5 and 20 give mTotal 30.5 and the label 充值金额30.50元.
            case R.id.cz_card_order_cbx_all:
                mQuanCunList.clear();
                double totalGas = 0.00;
                double totalMoney = 0.00;
                for (int i = 0; i < mQuanCunItemInfoList.size(); i++) {
                    if (cbx_card_order_all.isChecked()) {
                        mQuanCunList.add(mQuanCunItemInfoList.get(i));
                        if (mGasFeeInfo.payMode == 4) {
                            totalGas = Arith.add(mQuanCunItemInfoList.get(i).tradeGasAmount, totalGas);
                            mCzOrderGasListAdapter.isCheckedMap.put(i, true);
                        } else {
                            totalMoney = Arith.add(mQuanCunItemInfoList.get(i).tradeAmount, totalMoney);
                            mCzOrderMoneyListAdapter.isCheckedMap.put(i, true);
                        }
                    } else {
                        mQuanCunList.remove(mQuanCunItemInfoList.get(i));
                        if (mGasFeeInfo.payMode == 4) {
                            CongZiNFCCardQuanCunAct_4442_BXD.mTotal = Arith.sub(CongZiNFCCardQuanCunAct_4442_BXD.mTotal, mQuanCunItemInfoList.get(i).tradeGasAmount);
                            mCzOrderGasListAdapter.isCheckedMap.put(i, false);
                        } else {
                            CongZiNFCCardQuanCunAct_4442_BXD.mTotal = Arith.sub(CongZiNFCCardQuanCunAct_4442_BXD.mTotal, mQuanCunItemInfoList.get(i).tradeAmount);
                            mCzOrderMoneyListAdapter.isCheckedMap.put(i, false);
                        }
                    }
                }

                if (mGasFeeInfo.payMode == 4) {
                    CongZiNFCCardQuanCunAct_4442_BXD.mTotal = totalGas;
                    mCzOrderGasListAdapter.notifyDataSetChanged();
                    mCzOrderGasListAdapter.setTotalMoney(CongZiNFCCardQuanCunAct_4442_BXD.mTotal);
                    // Zero is written out literally because the "#.00" pattern has no integer
                    // digit and would print ".00".
                    if (CongZiNFCCardQuanCunAct_4442_BXD.mTotal == 0.00) {
                        tv_order_money.setText("充值气量0.00方");
                    } else {
                        tv_order_money.setText("充值气量" + new DecimalFormat("#.00").format(CongZiNFCCardQuanCunAct_4442_BXD.mTotal) + "方");
                    }
                } else {
                    CongZiNFCCardQuanCunAct_4442_BXD.mTotal = totalMoney;
                    mCzOrderMoneyListAdapter.notifyDataSetChanged();
                    mCzOrderMoneyListAdapter.setTotalMoney(CongZiNFCCardQuanCunAct_4442_BXD.mTotal);
                    if (CongZiNFCCardQuanCunAct_4442_BXD.mTotal == 0.00) {
                        tv_order_money.setText("充值金额0.00元");
                    } else {
                        tv_order_money.setText("充值金额" + new DecimalFormat("#.00").format(CongZiNFCCardQuanCunAct_4442_BXD.mTotal) + "元");
                    }
                }
                break;
            case R.id.cz_card_order_tv_dk:
                // The checks run in this order: NFC hardware, NFC switched on, then a tag
                // connection; each failure stops with its own message.
                if (nfcAdapter == null) {
                    new CZCountDialog(CongZiNFCCardQuanCunAct_4442_BXD.this).builder().setMsg("设备不支持NFC功能！").setPositiveButton("我知道了", null).show();
                    return;
                }
                if (!nfcAdapter.isEnabled()) {
                    new CZCountDialog(CongZiNFCCardQuanCunAct_4442_BXD.this).builder().setMsg("请开启NFC功能！").setPositiveButton("我知道了", null).show();
                    return;
                }
                if (isodep == null) {
                    toast("请重新贴卡");
                    return;
                }
                card(READ);//读卡
                break;
            case R.id.cz_card_order_tv_cz:
                if (nfcAdapter == null) {
                    new CZCountDialog(CongZiNFCCardQuanCunAct_4442_BXD.this).builder().setMsg("设备不支持NFC功能！").setPositiveButton("我知道了", null).show();
                    return;
                }
                if (!nfcAdapter.isEnabled()) {
                    new CZCountDialog(CongZiNFCCardQuanCunAct_4442_BXD.this).builder().setMsg("请开启NFC功能！").setPositiveButton("我知道了", null).show();
                    return;
                }
                if (isodep == null) {
                    toast("请重新贴卡");
                    return;
                }
                // Only a read that the server validated as this account's card sets mReadState.
                if (!mReadState) {
                    new CZCountDialog(CongZiNFCCardQuanCunAct_4442_BXD.this).builder().setMsg("请先进行读卡操作！").setPositiveButton("我知道了", null).show();
                    return;
                }
                // Unless continueWriteFlag is 1, a card whose CardVal text is anything other than
                // exactly "0" is refused, asking the user to insert it in the meter first.
                if (mGasFeeInfo.continueWriteFlag != 1 && !mCardReadInfo.CardVal.equals("0")) {
                    String msg;
                    if (mGasFeeInfo.payMode == 4) {
                        msg = "卡上有气量,请先插表再充值！";
                    } else {
                        msg = "卡上有金额,请先插表再充值！";
                    }
                    new CZCountDialog(CongZiNFCCardQuanCunAct_4442_BXD.this).builder().setMsg(msg).setPositiveButton("我知道了", null).show();
                    return;
                }
                // Retry path: writes again with the existing mCardInfo, with no server calls
                // before it.
                if (mReWrite) {
                    if (mErrCount >= 0) {
                        card(WRITE);
                    }
                } else {
                    // Fresh path: the server update, then the write-data request, then the card
                    // write follow in a callback chain.
                    getTradeState(mQuanCunList);
                }
                break;
        }
    }

    private void loadDatas() {
        getUserInfo();
        getOrderList();
    }

    private void getUserInfo() {
        tv_no_value.setText(mGasFeeInfo.accountNo);
        tv_name_value.setText(mGasFeeInfo.userName);
    }

    /**
     * Posts supplierId and accountNo. The refresh layout is handed to LoadingCallback together
     * with the request.
     */
    private void getOrderList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("supplierId", mGasFeeInfo.supplierId);
        params.put("accountNo", mGasFeeInfo.accountNo);
        OkHttpHelper.getInstance().post("http://app.gasfee.example:8080/gas-api/api/customer/gasfee/meter/prepay/query", params, new LoadingCallback<QuanCunListResult>(this, mMaterialRefreshLayout) {
            @Override
            public void success(QuanCunListResult quanCunListResult) {
                // A null or empty body hides the list and empties mQuanCunItemInfoList, so
                // select-all then selects nothing.
                if (quanCunListResult.body != null && quanCunListResult.body.size() > 0) {
                    mMaterialRefreshLayout.setVisibility(View.VISIBLE);
                    tv_card_order_count.setText("您有" + quanCunListResult.body.size() + "笔待写订单");
                    // The same list object is kept here and handed to the adapter, so row indices
                    // line up with mQuanCunItemInfoList.
                    mQuanCunItemInfoList = quanCunListResult.body;
                    if (mGasFeeInfo.payMode == 4) {
                        mCzOrderGasListAdapter.setList(mQuanCunItemInfoList);
                    } else {
                        mCzOrderMoneyListAdapter.setList(mQuanCunItemInfoList);
                    }
                } else {
                    tv_card_order_count.setText("您有0笔待写订单");
                    mQuanCunItemInfoList = new ArrayList<>();
                    mMaterialRefreshLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initService() {
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // With FLAG_ACTIVITY_SINGLE_TOP, a dispatched tag reaches this existing instance through
        // onNewIntent() instead of starting a new activity.
        pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        onNewIntent(getIntent());// 处理启动意图中的标签

    }

    /**
     * This field is initialised when the activity is constructed on the main thread, so
     * handleMessage runs on the UI thread, where the pool-thread results are turned into UI
     * updates and server calls.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_READ://读卡成功

                    // Cleared before server validation; getCardDetail() sets it back to true only
                    // for a matching card.
                    mReadState = false;

                    getCardDetail();

                    break;
                case MESSAGE_WRITE:

                    mErrCount = 0;

                    // A successful write reports writeFlag "1" for every order in mQuanCunList.
                    updateTradeState(mQuanCunList, "1", "写卡成功！");

                    break;
                case MESSAGE_ERROR:

                    String msgStr = "";

                    if (msg.arg2 == 1) {//写卡失败

                        mReWrite = true;

                        // Error codes come from checkPW(), writeCard() or the re-key path: 1 is a
                        // connection error, 2 a key check error, 3 a write failure and 4 a key
                        // update failure. The first failure asks the user to tap top-up again;
                        // later failures send them to the service hall.
                        switch (msg.arg1) {
                            case 1:
                                msgStr = "连接错误";
                                break;
                            case 2:
                                if (mErrCount == 1) {
                                    msgStr = "核对卡片密钥错误,请再次点击充值";
                                } else {
                                    msgStr = "核对卡片密钥错误,请到营业厅处理";
                                }
                                break;
                            case 3:
                                if (mErrCount == 1) {
                                    msgStr = "写卡失败,请再次点击充值";
                                } else {
                                    msgStr = "写卡失败,请到营业厅处理";
                                }
                                break;
                            case 4:
                                if (mErrCount == 1) {
                                    msgStr = "卡片密钥更新失败,请再次点击充值";
                                } else {
                                    msgStr = "卡片密钥更新失败,请到营业厅处理";
                                }
                                break;

                        }

                        // Only the first failure, with mErrCount 1, is a toast; later ones report
                        // writeFlag "2" to the server.
                        if (mErrCount == 1) {//再试一次
                            toast(msgStr);
                        } else {//写卡失败
                            updateTradeState(mQuanCunList, "2", msgStr);
                        }
                        // Connection errors (code 1) do not use up the retry.
                        if (msg.arg1 != 1) {
                            mErrCount--;
                        }

                    } else {//读卡失败
                        // Read failures only toast, for codes 1 and 2 from readAllCard(); any
                        // other code shows nothing.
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
     * 按类型在后台操作卡片
     *
     * @param TYPE READ:读卡
     *             WRITE:写卡、更新卡内金额
     */
    private void card(int TYPE) {
        // The type is wrapped in a map because that is the form sendCommand takes.
        Map<String, Object> params = new HashMap<>();
        params.put("TYPE", TYPE);
        operateCard(params);
    }

    /**
     * 操作卡
     *
     * @param params
     */
    private void operateCard(Map<String, Object> params) {
        // Card I/O is run on the thread pool so that the main thread is not blocked.
        ThreadPoolUtils.execute(new sendCommand(params));
    }

    /**
     * Each run posts exactly one Message to handler for READ or WRITE. A TYPE that is neither
     * posts nothing.
     */
    private class sendCommand implements Runnable {
        private Map<String, Object> param = null;
        private Message msg = null;

        public sendCommand(Map<String, Object> params) {
            this.param = params;
        }

        @Override
        public void run() {
            int TYPE = (Integer) param.get("TYPE");
            if (TYPE == READ) {
                readCard();
            } else if (TYPE == WRITE) {
                writeCard();
            }
        }

        /**
         * 读卡
         */
        private void readCard() {
            msg = new Message();

            // readAllCard() returns "1" or "2" for a connection or read error, or the card data
            // string otherwise.
            String card = mCardManager.readAllCard();

            if (card.equals("1") || card.equals("2")) {//连接错误或者读卡错误
                msg.what = MESSAGE_ERROR;
                msg.arg1 = Integer.parseInt(card);
            } else {
                msg.what = MESSAGE_READ;
                // Written on the pool thread and used on the main thread only after the handler
                // receives MESSAGE_READ.
                cardInfo = card;
            }
            handler.sendMessage(msg);
        }

        /**
         * 写卡
         */
        private void writeCard() {
            mReWrite = false;

            msg = new Message();

            // A result of 0 means the password check passed. Any other value is passed on as the
            // error code in arg1.
            int result = mCardManager.checkPW(mCardInfo.VerifyPw);

            if (result == 0) {
                // Writes characters 64 to 511 of the server's CardInfo at the hex Offset with
                // WrLength, in a single write. CardInfo must be at least 512 characters long for
                // the substring call to succeed.
                result = mCardManager.writeCard(CodeFormat.hexStr2Int(mCardInfo.Offset), Integer.parseInt(mCardInfo.WrLength), mCardInfo.CardInfo.substring(64, 512));//写卡,checkPW 密码验证通过后 一次性写完
                if (result == 0) {
                    // When the new password equals the verified one, ignoring case, re-keying is
                    // skipped.
                    if (mCardInfo.VerifyPw.equalsIgnoreCase(mCardInfo.NewPw)) {
                        msg.what = MESSAGE_WRITE;
                    } else {
                        int resultChangePW = mCardManager.changePW(mCardInfo.NewPw);
                        if (resultChangePW == 0) {
                            msg.what = MESSAGE_WRITE;
                        } else {//更新密码失败，还原卡信息,密码还是旧密码
                            // Writes back the same range from the data read earlier, so the card
                            // keeps the old password and the old contents. The restore result is
                            // not checked, and code 4 is reported either way.
                            mCardManager.writeCard(CodeFormat.hexStr2Int(mCardInfo.Offset), Integer.parseInt(mCardInfo.WrLength), cardInfo.substring(64, 512));
                            msg.what = MESSAGE_ERROR;
                            msg.arg1 = 4;
                            msg.arg2 = 1;
                        }
                    }
                } else {//写卡失败，不更新密码
                    msg.what = MESSAGE_ERROR;
                    msg.arg1 = result;
                    msg.arg2 = 1;
                }
            } else {//密码验证失败
                msg.what = MESSAGE_ERROR;
                msg.arg1 = result;
                msg.arg2 = 1;
            }
            handler.sendMessage(msg);
        }
    }

    /**
     * 写卡前先更新服务器订单状态
     *
     * @param tradeList
     */
    private void getTradeState(final ArrayList<Trade> tradeList) {
        // Joins outTradeNo values with commas, for example "A1,B2"; an empty selection sends "".
        // Only code "00000" continues the chain, with the new card value equal to mTotal plus
        // CardVal; for example, 30.5 plus "0" sends "30.5".
        HashMap<String, String> params = new HashMap<>();
        params.put("supplierId", mGasFeeInfo.supplierId);
        params.put("accountNo", mGasFeeInfo.accountNo);
        StringBuilder tradeNo = new StringBuilder();
        for (int i = 0; i < tradeList.size(); i++) {
            tradeNo.append(tradeList.get(i).outTradeNo);
            if (i != tradeList.size() - 1) {
                tradeNo.append(",");
            }
        }
        params.put("outTradeNo", tradeNo.toString());
        OkHttpHelper.getInstance().post("http://app.gasfee.example:8080/gas-api/api/customer/gasfee/meter/prepay/update", params, new LoadingCallback<StringResult>(this, true, null) {
            @Override
            public void success(StringResult stringResult) {
                if (stringResult.code.equals("00000")) {//00000代表成功
                    //调用接口写卡
                    getWriteCardData(String.valueOf(Arith.add(mTotal, Double.parseDouble(mCardReadInfo.CardVal))));
                }
            }

        });
    }

    /**
     * Sends the new value together with the raw card data. The reply body is JSON for
     * CardWriteInfo, and only RetCode "0" stores RetVal and starts the card write.
     */
    private void getWriteCardData(String money) {
        HashMap<String, String> params = new HashMap<>();
        params.put("supplierId", mGasFeeInfo.supplierId);
        params.put("accountNo", mGasFeeInfo.accountNo);
        params.put("val", money);
        params.put("cardInfo", cardInfo);
        OkHttpHelper.getInstance().post("http://app.gasfee.example:8080/gas-api/ic/write", params, new LoadingCallback<StringResult>(this, true, null) {
            @Override
            public void success(StringResult stringResult) {
                if (stringResult.code.equals("00000")) {//00000代表成功
                    Gson gson = new Gson();
                    CardWriteInfo mCardWriteInfo = gson.fromJson(stringResult.body, CardWriteInfo.class);
                    if (mCardWriteInfo.RetCode.equals("0")) {//0成功
                        mCardInfo = mCardWriteInfo.RetVal;
                        //写卡
                        card(WRITE);
                    }
                }
            }

        });
    }

    /**
     * The reply body is JSON for CardReadInfo. RetCode "1111" is a valid card, which must also
     * have the charge mode matching payMode ("2" for gas, "1" for money) and this account's
     * number, or mReadState falls back to false.
     */
    private void getCardDetail() {
        HashMap<String, String> params = new HashMap<>();
        params.put("supplierId", mGasFeeInfo.supplierId);
        params.put("cardInfo", cardInfo);
        OkHttpHelper.getInstance().post("http://app.gasfee.example:8080/gas-api/ic/read", params, new LoadingCallback<StringResult>(this, true, null) {
            @Override
            public void success(StringResult stringResult) {
                if (stringResult.code.equals("00000")) {//00000代表成功
                    Gson gson = new Gson();
                    mCardReadInfo = gson.fromJson(stringResult.body, CardReadInfo.class);

                    if (mCardReadInfo.RetCode.equals("1111")) {//合法卡
                        mReadState = true;
                        if (mGasFeeInfo.payMode == 4) {//预付费气表
                            if (mCardReadInfo.ChargeMode.equals("2") && mCardReadInfo.AccountNo.equals(mGasFeeInfo.accountNo)) {//气量卡和计费方式一致
                                if (Double.parseDouble(mCardReadInfo.CardVal) == 0) {
                                    tv_card_money_value.setText("0.00方");
                                } else {
                                    tv_card_money_value.setText(new DecimalFormat("#.00").format(Double.parseDouble(mCardReadInfo.CardVal)) + "方");
                                }
                            } else {
                                mReadState = false;
                                new CZCountDialog(CongZiNFCCardQuanCunAct_4442_BXD.this).builder().setMsg("非此账户的用户卡").setPositiveButton("我知道了", null).show();
                            }
                        } else {//预付费金额表
                            if (mCardReadInfo.ChargeMode.equals("1") && mCardReadInfo.AccountNo.equals(mGasFeeInfo.accountNo)) {//金额卡和计费方式一致
                                if (Double.parseDouble(mCardReadInfo.CardVal) == 0) {
                                    tv_card_money_value.setText("0.00元");
                                } else {
                                    tv_card_money_value.setText(new DecimalFormat("#.00").format(Double.parseDouble(mCardReadInfo.CardVal)) + "元");
                                }
                            } else {
                                mReadState = false;
                                new CZCountDialog(CongZiNFCCardQuanCunAct_4442_BXD.this).builder().setMsg("非此账户的用户卡").setPositiveButton("我知道了", null).show();
                            }
                        }
                        toast("读卡成功");
                    } else if (mCardReadInfo.RetCode.equals("2222")) {
                        new CZCountDialog(CongZiNFCCardQuanCunAct_4442_BXD.this).builder().setMsg("读卡失败！").setPositiveButton("我知道了", null).show();
                    } else if (mCardReadInfo.RetCode.equals("3333")) {//卡号不正确
                        new CZCountDialog(CongZiNFCCardQuanCunAct_4442_BXD.this).builder().setMsg("卡号不正确！").setPositiveButton("我知道了", null).show();
                    } else {
                        new CZCountDialog(CongZiNFCCardQuanCunAct_4442_BXD.this).builder().setMsg("表号不正确！").setPositiveButton("我知道了", null).show();
                    }
                }
            }

        });
    }

    /**
     * 更新账单状态
     *
     * @param tradeList
     * @param writeFlag 1:写卡成功 2:写卡失败
     */
    private void updateTradeState(final ArrayList<Trade> tradeList, final String writeFlag, final String msg) {
        // Sends the tradeNo values, not outTradeNo, with tradeType "2". On "00000" it clears the
        // read state so the next top-up needs a new read, reloads the orders, resets the
        // select-all box and the total label, then shows msg.
        HashMap<String, String> params = new HashMap<>();
        params.put("supplierId", mGasFeeInfo.supplierId);
        params.put("accountNo", mGasFeeInfo.accountNo);
        params.put("tradeType", "2");
        StringBuilder tradeNo = new StringBuilder();
        for (int i = 0; i < tradeList.size(); i++) {
            tradeNo.append(tradeList.get(i).tradeNo);
            if (i != tradeList.size() - 1) {
                tradeNo.append(",");
            }
        }
        params.put("tradeNo", tradeNo.toString());
        params.put("writeFlag", writeFlag);
        OkHttpHelper.getInstance().post("http://app.gasfee.example:8080/gas-api/api/pay/trade/updateTrade", params, new LoadingCallback<StringResult>(this, true, null) {
            @Override
            public void success(StringResult stringResult) {
                if (stringResult.code.equals("00000")) {//00000代表成功
                    mReadState = false;
                    getOrderList();
                    if (cbx_card_order_all.isChecked()) {
                        cbx_card_order_all.setChecked(false);
                    }
                    if (mGasFeeInfo.payMode == 4) {
                        tv_order_money.setText("充值气量0.00方");
                    } else {
                        tv_order_money.setText("充值金额0.00元");
                    }

                    new CZCountDialog(CongZiNFCCardQuanCunAct_4442_BXD.this).builder().setMsg(msg).setPositiveButton("我知道了", null).show();
                }
            }

        });
    }

}
