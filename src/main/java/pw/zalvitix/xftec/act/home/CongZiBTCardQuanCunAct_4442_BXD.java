/*
 * Tops up a Bluetooth-connected IC card from the account's pending prepaid orders. The screen
 * loads those orders from the server and lets the user select them. It reads the card on a pool
 * thread and sends the raw data to the server to be decoded. Charging first updates the chosen
 * orders on the server, then fetches write data for the selected total plus the card's balance,
 * writes it to the card, and reports the outcome back as a trade update. Worker results reach the
 * UI through a Handler. The flags mConnect, mReadState, mReWrite and mErrCount enforce the order
 * connect, read, charge, and count down direct retries of a failed write.
 */
package pw.zalvitix.xftec.act.home;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.broadstar.blecardsdk.BleReader;
import com.broadstar.blecardsdk.LogicCard;
import com.broadstar.blecardsdk.ServiceManager;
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
import pw.zalvitix.xftec.ble.manager.BTCardManager;
import pw.zalvitix.xftec.libs.dialog.CZCountDialog;
import pw.zalvitix.xftec.libs.http.LoadingCallback;
import pw.zalvitix.xftec.libs.http.OkHttpHelper;
import pw.zalvitix.xftec.libs.refresh.MaterialRefreshLayout;
import pw.zalvitix.xftec.libs.refresh.MaterialRefreshListener;
import pw.zalvitix.xftec.receiver.FinishActReceiver;
import pw.zalvitix.xftec.utils.Arith;
import pw.zalvitix.xftec.utils.CodeFormat;
import pw.zalvitix.xftec.utils.ThreadPoolUtils;

/**
 * The mode is fixed by mGasFeeInfo.payMode: 4 means values are gas volumes shown through the gas
 * adapter, and any other value means money amounts shown through the money adapter. Most methods
 * below repeat this split.
 */
public class CongZiBTCardQuanCunAct_4442_BXD extends BaseAct {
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

    @Bind(R.id.cz_order_list_refresh)
    MaterialRefreshLayout mMaterialRefreshLayout;

    @Bind(R.id.cz_order_list_listview)
    ListView mListView;

    /**
     * processLogic creates only one of these two adapters, according to payMode. The other stays
     * null, so every use is guarded by the same payMode test.
     */
    CzQuanCunGasListAdapter mCzOrderGasListAdapter;
    CzQuanCunMoneyListAdapter mCzOrderMoneyListAdapter;

    //卡片信息
    private LogicCard card;// 读卡对象

    /**
     * reader, card and mCardManager are set together in onServiceInited on success and stay null
     * otherwise. Card commands are gated only by mConnect, which onDeviceConnected sets.
     */
    private BleReader reader;
    private ServiceManager mServiceManager;
    private BTCardManager mCardManager;
    //写卡信息
    private CardInfo mCardInfo;
    //读卡信息
    private CardReadInfo mCardReadInfo;

    /**
     * Arrives through show() under the "obj_one" key. It supplies supplierId and accountNo for
     * every request, plus payMode and continueWriteFlag for the flow.
     */
    private GasFeeInfo mGasFeeInfo;
    private BluetoothDevice mBluetoothDevice;


    /**
     * True from onDeviceConnected until a disconnect or onDestroy. Both the read and charge
     * buttons require it.
     */
    private boolean mConnect = false;
    /**
     * Set only when the server decodes a read as this account's card in the matching charge mode.
     * It is cleared when a new raw read arrives and after a trade update, so each charge needs a
     * fresh accepted read.
     */
    private boolean mReadState = false;
    /**
     * The handler sets this on a write error, and each write clears it at its start. While it is
     * set, the charge button rewrites the card with the existing mCardInfo instead of going
     * through the server again.
     */
    private boolean mReWrite = false;
    /**
     * Remaining direct retries. It starts at 1, drops by one on each write error except connection
     * errors, and is set to 0 after a success. At 1 a failure only toasts; at 0 it is also
     * reported to the server; below 0 the charge button no longer writes.
     */
    private int mErrCount = 1;
    /**
     * Raw data from the last card read. It is sent to the server for decoding and for building
     * write data, and sliced again to write the old content back if the key change fails.
     */
    private String cardInfo;

    /**
     * Sum of the selected orders' gas or money amounts, added to the card's value to form the
     * value written. It is public and static, so it outlives this instance and is reachable from
     * other classes.
     */
    public static double mTotal = 0.0;
    /**
     * Orders currently selected. getTradeState sends their outTradeNo values and updateTradeState
     * sends their tradeNo values.
     */
    public static ArrayList<Trade> mQuanCunList = new ArrayList<>();

    /**
     * All pending orders from the last list query, replaced rather than merged on each query.
     * Select-all iterates it by index.
     */
    private static ArrayList<Trade> mQuanCunItemInfoList = new ArrayList<>();

    private FinishActReceiver mFinishActReceiver;

    //读卡
    public static final int READ = 0;
    //写卡
    public static final int WRITE = 1;
    //读卡信息返回信息
    public static final int MESSAGE_READ = 0;
    /**
     * READ and WRITE are task types passed in the parameter map, while the MESSAGE_ values are
     * Handler what codes. They share values but are never compared with each other.
     */
    public static final int MESSAGE_WRITE = 1;
    /**
     * For this code, arg1 holds the error: 1 or 2 from readAllCard, the checkPW or writeCard
     * result, or 4 for a failed key change. arg2 is 1 only for write errors.
     */
    public static final int MESSAGE_ERROR = 2;

    /**
     * processLogic reads the extras back under the same keys, so the names must match on both
     * sides. GasFeeInfo travels as Serializable and BluetoothDevice as Parcelable.
     */
    public static void show(Context context, GasFeeInfo gasFeeInfo, BluetoothDevice bluetoothDevice) {
        Intent intent = new Intent(context, CongZiBTCardQuanCunAct_4442_BXD.class);
        intent.putExtra("obj_one", gasFeeInfo);
        intent.putExtra("obj_two", bluetoothDevice);
        context.startActivity(intent);
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.cong_zi_card_order_act);
        // Must follow setContentView, because the @Bind views and @OnClick targets are looked up
        // in the inflated layout.
        ButterKnife.bind(this);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void processLogic() {
        //初始化标题
        setTopTitle("卡片充值");

        // Both extras are required. mGasFeeInfo fields are read later without null checks, and
        // mBluetoothDevice is handed straight to the ServiceManager.
        mGasFeeInfo = (GasFeeInfo) getIntent().getSerializableExtra("obj_one");
        mBluetoothDevice = getIntent().getParcelableExtra("obj_two");

        //初始化蓝牙
        initService();

        // Value 4 selects gas-volume mode; any other value selects money mode.
        if (mGasFeeInfo.payMode == 4) {//按气量
            //初始化列表
            mCzOrderGasListAdapter = new CzQuanCunGasListAdapter(this, tv_order_money, cbx_card_order_all);
            mListView.setAdapter(mCzOrderGasListAdapter);
            //气量
            tv_card_money_text.setText("卡上气量");
            tv_card_money_value.setText("0.00方");
            tv_order_money.setText("充值气量0.00方");
        } else {//按金额
            //初始化列表
            mCzOrderMoneyListAdapter = new CzQuanCunMoneyListAdapter(this, tv_order_money, cbx_card_order_all);
            mListView.setAdapter(mCzOrderMoneyListAdapter);
            //金额
            tv_card_money_text.setText("卡上金额");
            tv_card_money_value.setText("0.00元");
            tv_order_money.setText("充值金额0.00元");
        }

        //加载用户基本信息
        loadDatas();

        //下拉刷新
        mMaterialRefreshLayout.setLoadMore(false);
        // Pull-to-refresh reloads the pending orders; load-more is turned off just above.
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {

                getOrderList();

            }

            @Override
            public void onRefreshLoadMore(final MaterialRefreshLayout materialRefreshLayout) {

            }
        });

        //注册关闭当前Activity的Receiver
        // 关闭本页面Receiver
        mFinishActReceiver = new FinishActReceiver(CongZiBTCardQuanCunAct_4442_BXD.this);
        // The receiver is given this activity and is registered for this action only.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("XF_FINISH_ACTIVITY_WX_CONG_ZI");
        registerReceiver(mFinishActReceiver, intentFilter);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Marks the link down and releases the Bluetooth service connection.
        mConnect = false;
        mServiceManager.close();
    }

    private void loadDatas() {
        //加载用户信息
        getUserInfo();
        //加载本地订单
        getOrderList();
    }

    /**
     * 获取关户基本信息
     */
    private void getUserInfo() {
        tv_no_value.setText(mGasFeeInfo.accountNo);
        tv_name_value.setText(mGasFeeInfo.userName);
    }

    /**
     * 获取本地成功订单
     */
    private void getOrderList() {
        // Queries the account's pending prepay orders. LoadingCallback is also given the refresh
        // layout.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("supplierId", mGasFeeInfo.supplierId);
        hashMap.put("accountNo", mGasFeeInfo.accountNo);

        OkHttpHelper.getInstance().post("http://app.gasservice.example:8080/gas-api/api/customer/gasfee/meter/prepay/query", hashMap, new LoadingCallback<QuanCunListResult>(CongZiBTCardQuanCunAct_4442_BXD.this, mMaterialRefreshLayout) {
            @Override
            public void success(QuanCunListResult quanCunListResult) {
                // A non-empty body shows the list and its count. A null or empty body empties the
                // local list and hides the list area, so select-all then loops over nothing.
                if ((quanCunListResult.body != null) && (quanCunListResult.body.size() > 0)) {
                    mMaterialRefreshLayout.setVisibility(View.VISIBLE);
                    tv_card_order_count.setText("您有" + quanCunListResult.body.size() + "笔待写订单");
                    // The adapter receives the same list instance that select-all walks, so
                    // positions in isCheckedMap match the indexes used there.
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

    /**
     * 初始化蓝牙服务连接
     */
    private void initService() {

        mServiceManager = new ServiceManager(this, mBluetoothDevice);
        // These callbacks may arrive off the UI thread, so each one switches to it with
        // runOnUiThread before touching fields or showing dialogs.
        mServiceManager.setCallback(new ServiceManager.Callback() {
            @Override
            public void onServiceInited(final boolean isSuccess) {
                CongZiBTCardQuanCunAct_4442_BXD.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (isSuccess) {
                            // The reader comes from the service and is wrapped by LogicCard, and
                            // BTCardManager.getInstance receives that card.
                            reader = mServiceManager.getBleReader();
                            card = new LogicCard(reader);
                            mCardManager = BTCardManager.getInstance(card);
                        } else {
                            new CZCountDialog(CongZiBTCardQuanCunAct_4442_BXD.this).builder()
                                    .setMsg("透传服务初始化失败！")
                                    .setPositiveButton("我知道了", null).show();
                        }
                    }
                });
            }

            @Override
            public void onDeviceConnected() {
                CongZiBTCardQuanCunAct_4442_BXD.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mConnect = true;
                    }
                });
            }

            @Override
            public void onDeviceDisconnected() {
                CongZiBTCardQuanCunAct_4442_BXD.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mConnect = false;
                        // The service is closed on disconnect, and initService is only called from
                        // processLogic.
                        mServiceManager.close();
                        new CZCountDialog(CongZiBTCardQuanCunAct_4442_BXD.this).builder()
                                .setMsg("蓝牙连接已断开！")
                                .setPositiveButton("我知道了", null).show();
                    }
                });
            }
        });
        // Starts the service; the callbacks above then set up the reader and drive mConnect.
        mServiceManager.initService();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_rl_left:
                finishWithOutAnim();
                break;
        }
    }

    @OnClick({R.id.cz_card_order_tv_cz, R.id.cz_card_order_tv_dk, R.id.cz_card_order_cbx_all})
    public void clickView(View v) {
        switch (v.getId()) {
            case R.id.cz_card_order_cbx_all:

                // Rebuilds the selection from scratch. The list is cleared, then filled with every
                // order when the box is checked, or left empty when it is not.
                mQuanCunList.clear();

                // One running sum per mode; only the sum matching payMode grows, and it replaces
                // mTotal after the loop. Example in money mode with orders of 10.5 and 20:
                // mMoneyTotal becomes 30.5 and the footer shows 30.50.
                double mGasTotal = 0.0;
                double mMoneyTotal = 0.0;

                for (int i = 0; i < mQuanCunItemInfoList.size(); i++) {

                    if (cbx_card_order_all.isChecked()) {//全选
                        mQuanCunList.add(mQuanCunItemInfoList.get(i));
                        if (mGasFeeInfo.payMode == 4) {//按气量
                            mGasTotal = Arith.add(mQuanCunItemInfoList.get(i).tradeGasAmount, mGasTotal);
                            mCzOrderGasListAdapter.isCheckedMap.put(i, true);
                        } else {
                            mMoneyTotal = Arith.add(mQuanCunItemInfoList.get(i).tradeAmount, mMoneyTotal);
                            mCzOrderMoneyListAdapter.isCheckedMap.put(i, true);
                        }
                    } else {//全不选
                        // Unchecking marks every position false. The total ends at 0.0, because
                        // the mode sum stays zero and replaces mTotal below.
                        mQuanCunList.remove(mQuanCunItemInfoList.get(i));
                        if (mGasFeeInfo.payMode == 4) {//按气量
                            mTotal = Arith.sub(mTotal, mQuanCunItemInfoList.get(i).tradeGasAmount);
                            mCzOrderGasListAdapter.isCheckedMap.put(i, false);
                        } else {
                            mTotal = Arith.sub(mTotal, mQuanCunItemInfoList.get(i).tradeAmount);
                            mCzOrderMoneyListAdapter.isCheckedMap.put(i, false);
                        }
                    }

                }

                if (mGasFeeInfo.payMode == 4) {
                    mTotal = mGasTotal;
                    //刷新适配器数据(改变checkbox状态)
                    mCzOrderGasListAdapter.notifyDataSetChanged();
                    //修改全选金额
                    mCzOrderGasListAdapter.setTotalMoney(mTotal);
                    // DecimalFormat with "#.00" prints 0.0 as ".00", so zero is written out as
                    // 0.00 here. 30.5 would format as 30.50.
                    if (mTotal == 0.0) {//重置底部金额
                        tv_order_money.setText("充值气量" + "0.00方");
                    } else {
                        tv_order_money.setText("充值气量" + new DecimalFormat("#.00").format(mTotal) + "方");
                    }
                } else {
                    mTotal = mMoneyTotal;
                    //刷新适配器数据(改变checkbox状态)
                    mCzOrderMoneyListAdapter.notifyDataSetChanged();
                    //修改全选金额
                    mCzOrderMoneyListAdapter.setTotalMoney(mTotal);
                    if (mTotal == 0.0) {//重置底部金额
                        tv_order_money.setText("充值金额" + "0.00元");
                    } else {
                        tv_order_money.setText("充值金额" + new DecimalFormat("#.00").format(mTotal) + "元");
                    }
                }

                break;
            case R.id.cz_card_order_tv_dk://读卡
                if (!mConnect) {
                    new CZCountDialog(CongZiBTCardQuanCunAct_4442_BXD.this).builder()
                            .setMsg("请先连接蓝牙卡片！")
                            .setPositiveButton("我知道了", null).show();
                    return;
                }
                // The read runs on a pool thread, and its result comes back through mHandler.
                card(READ);
                break;
            case R.id.cz_card_order_tv_cz://充值
                if (!mConnect) {
                    new CZCountDialog(CongZiBTCardQuanCunAct_4442_BXD.this).builder()
                            .setMsg("请先连接蓝牙卡片！")
                            .setPositiveButton("我知道了", null).show();
                    return;
                }
                // Charging needs a read the server accepted for this account, because
                // mCardReadInfo.CardVal and cardInfo are used below.
                if (!mReadState) {
                    new CZCountDialog(CongZiBTCardQuanCunAct_4442_BXD.this).builder()
                            .setMsg("请先进行读卡操作！")
                            .setPositiveButton("我知道了", null).show();
                    return;
                }
                // Unless continueWriteFlag is 1, the card must hold nothing, tested as CardVal
                // equal to the text "0". Otherwise the user is told to insert the card into the
                // meter first.
                if ((mGasFeeInfo.continueWriteFlag != 1) && (!mCardReadInfo.CardVal.equals("0"))) {
                    String content;
                    if (mGasFeeInfo.payMode == 4) {
                        content = "卡上有气量,请先插表再充值！";
                    } else {
                        content = "卡上有金额,请先插表再充值！";
                    }
                    new CZCountDialog(CongZiBTCardQuanCunAct_4442_BXD.this).builder()
                            .setMsg(content)
                            .setPositiveButton("我知道了", null).show();
                    return;
                }

                // After a failed write, this retries the card write with the write data already
                // received and skips the server calls. A first attempt goes through getTradeState.
                if (mReWrite) {//是否重新写卡
                    // Once mErrCount is below 0 the retry is used up, and the click does nothing.
                    if (mErrCount >= 0) {//写卡次数
                        card(WRITE);
                    }
                } else {
                    // Sends the orders currently held in mQuanCunList.
                    getTradeState(mQuanCunList);
                }

                break;
        }
    }

    /**
     * Wraps the task type in a map for sendCommand, which casts TYPE back to int.
     */
    private void card(int type) {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("TYPE", type);
        operateCard(paramMap);
    }

    //操作卡片
    private void operateCard(Map<String, Object> paramMap) {
        //开启执行命令线程
        ThreadPoolUtils.execute(new sendCommand(paramMap));
    }

    //服务器获取卡片详细信息
    private void getCardDetail() {

        // Sends the raw read in cardInfo to the server, which decodes it into CardReadInfo.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("supplierId", mGasFeeInfo.supplierId);
        hashMap.put("cardInfo", cardInfo);

        OkHttpHelper.getInstance().post("http://app.gasservice.example:8080/gas-api/ic/read", hashMap, new LoadingCallback<StringResult>(CongZiBTCardQuanCunAct_4442_BXD.this,true, null) {
            @Override
            public void success(StringResult stringResult) {
                // Only code 00000 is handled. Other codes change no state, so mReadState stays
                // false from the raw-read step.
                if (stringResult.code.equals("00000")) {
                    Gson gson = new Gson();
                    mCardReadInfo = gson.fromJson(stringResult.body, CardReadInfo.class);


                    // RetCode 1111 means the card was decoded. 2222 to 5555 map to the failure
                    // dialogs below, and any other code shows nothing.
                    if (mCardReadInfo.RetCode.equals("1111")) {//读卡成功
                        mReadState = true;
                        if (mGasFeeInfo.payMode == 4) {//按气量充值
                            // Gas mode accepts only ChargeMode 2 cards of this account, and money
                            // mode below accepts only ChargeMode 1. A mismatch clears mReadState,
                            // so charging stays blocked.
                            if (mCardReadInfo.ChargeMode.equals("2") && mCardReadInfo.AccountNo.equals(mGasFeeInfo.accountNo)) {//气量
                                if (Double.parseDouble(mCardReadInfo.CardVal) == 0.0) {
                                    tv_card_money_value.setText("0.00方");
                                } else {
                                    tv_card_money_value.setText(new DecimalFormat("#.00").format(Double.parseDouble(mCardReadInfo.CardVal)) + "方");
                                }
                            } else {
                                mReadState = false;
                                new CZCountDialog(CongZiBTCardQuanCunAct_4442_BXD.this).builder()
                                        .setMsg("非此账户的用户卡")
                                        .setPositiveButton("我知道了", null).show();
                            }

                        } else {
                            if (mCardReadInfo.ChargeMode.equals("1") && mCardReadInfo.AccountNo.equals(mGasFeeInfo.accountNo)) {//金额
                                if (Double.parseDouble(mCardReadInfo.CardVal) == 0.0) {
                                    tv_card_money_value.setText("0.00元");
                                } else {
                                    tv_card_money_value.setText(new DecimalFormat("#.00").format(Double.parseDouble(mCardReadInfo.CardVal)) + "元");
                                }
                            } else {
                                mReadState = false;
                                new CZCountDialog(CongZiBTCardQuanCunAct_4442_BXD.this).builder()
                                        .setMsg("非此账户的用户卡")
                                        .setPositiveButton("我知道了", null).show();
                            }
                        }
                        // This toast appears even when the card was rejected as belonging to
                        // another account.
                        toast("读卡成功");
                    } else if (mCardReadInfo.RetCode.equals("2222")) {//读卡失败
                        new CZCountDialog(CongZiBTCardQuanCunAct_4442_BXD.this).builder()
                                .setMsg("读卡失败！")
                                .setPositiveButton("我知道了", null).show();
                    } else if (mCardReadInfo.RetCode.equals("3333")) {//卡号不正确
                        new CZCountDialog(CongZiBTCardQuanCunAct_4442_BXD.this).builder()
                                .setMsg("卡号不正确！")
                                .setPositiveButton("我知道了", null).show();
                    } else if (mCardReadInfo.RetCode.equals("4444")) {//表号不正确
                        new CZCountDialog(CongZiBTCardQuanCunAct_4442_BXD.this).builder()
                                .setMsg("表号不正确！")
                                .setPositiveButton("我知道了", null).show();
                    } else if (mCardReadInfo.RetCode.equals("5555")) {//判卡失败
                        new CZCountDialog(CongZiBTCardQuanCunAct_4442_BXD.this).builder()
                                .setMsg("判卡失败！")
                                .setPositiveButton("我知道了", null).show();
                    }
                }
            }
        });
    }

    //更新订单状态,成功后获取写卡数据
    private void getTradeState(ArrayList<Trade> quanCunList) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("supplierId", mGasFeeInfo.supplierId);
        hashMap.put("accountNo", mGasFeeInfo.accountNo);

        // Joins outTradeNo values with commas and no trailing comma: orders A, B and C give
        // "A,B,C". An empty selection gives an empty string.
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < quanCunList.size(); i++) {
            sb.append(quanCunList.get(i).outTradeNo);
            if (i != (quanCunList.size() - 1)) {
                sb.append(",");
            }
        }

        hashMap.put("outTradeNo", sb.toString());

        OkHttpHelper.getInstance().post("http://app.gasservice.example:8080/gas-api/api/customer/gasfee/meter/prepay/update", hashMap, new LoadingCallback<StringResult>(CongZiBTCardQuanCunAct_4442_BXD.this,true, null) {
            @Override
            public void success(StringResult stringResult) {
                // Once the server accepts the update, the value to write is the selected total
                // plus the card's current value. For example, mTotal 30.5 and CardVal 0 give
                // "30.5".
                if (stringResult.code.equals("00000")) {
                    String cardMNY = String.valueOf(Arith.add(mTotal, Double.parseDouble(mCardReadInfo.CardVal)));//合并卡上金额
                    getWriteCardData(cardMNY);
                }
            }
        });
    }

    //服务端返回写卡信息
    private void getWriteCardData(String cardMNY) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("supplierId", mGasFeeInfo.supplierId);
        hashMap.put("accountNo", mGasFeeInfo.accountNo);
        // val is the combined balance and cardInfo is the raw read, so the server builds write
        // data for this card.
        hashMap.put("val", cardMNY);
        hashMap.put("cardInfo", cardInfo);

        OkHttpHelper.getInstance().post("http://app.gasservice.example:8080/gas-api/ic/write", hashMap, new LoadingCallback<StringResult>(CongZiBTCardQuanCunAct_4442_BXD.this,true, null) {
            @Override
            public void success(StringResult stringResult) {
                if (stringResult.code.equals("00000")) {
                    Gson gson = new Gson();
                    CardWriteInfo cardWriteInfo = gson.fromJson(stringResult.body, CardWriteInfo.class);
                    // RetCode 0 means write data is ready. It is kept in mCardInfo for this write
                    // and for any direct retry.
                    if (cardWriteInfo.RetCode.equals("0")) {
                        mCardInfo = cardWriteInfo.RetVal;
                        card(WRITE);
                    }
                }
            }
        });
    }

    /**
     * Runs one card command on a pool thread, keeping card I/O off the UI thread. Results go to
     * the UI thread through mHandler.
     */
    private class sendCommand implements Runnable {
        private Map<String, Object> param = null;
        private Message msg = null;

        //初始化Runnable,读取参数Map,msg需要回传对象
        public sendCommand(Map<String, Object> param) {
            this.param = param;
        }

        @Override
        public void run() {
            // Unboxes the Integer put in by card(). A type other than READ or WRITE does nothing
            // and sends no message.
            int TYPE = (int) param.get("TYPE");
            switch (TYPE) {
                case READ:
                    readCard();
                    break;
                case WRITE:
                    writeCard();
                    break;
            }
        }

        /**
         * 蓝牙读卡
         */
        private void readCard() {
            msg = new Message();
            // readAllCard returns "1" or "2" as error codes and otherwise the card data itself.
            // That data is kept in cardInfo for the server.
            String result = mCardManager.readAllCard();
            if (result.equals("1") || result.equals("2")) {
                msg.what = MESSAGE_ERROR;
                msg.arg1 = Integer.parseInt(result);
            } else {
                msg.what = MESSAGE_READ;
                cardInfo = result;
            }
            mHandler.sendMessage(msg);
        }

        //蓝牙写卡
        private void writeCard() {
            // Cleared before writing, so a success leaves the charge button on the normal server
            // path. The handler sets it again on error.
            mReWrite = false;
            msg = new Message();
            //验证密钥
            int code = mCardManager.checkPW(mCardInfo.VerifyPw);
            if (code == 0) {
                // The offset is parsed from hex and the length from decimal. The data is
                // characters 64 up to 512 of the server's CardInfo, 448 characters, so that string
                // must be at least 512 characters long.
                int res = mCardManager.writeCard(CodeFormat.hexStr2Int(mCardInfo.Offset), Integer.parseInt(mCardInfo.WrLength), mCardInfo.CardInfo.substring(64, 512));
                if (res == 0) {
                    //不相等的情况更改密钥
                    if (!mCardInfo.VerifyPw.equalsIgnoreCase(mCardInfo.NewPw)) {
                        // The key is changed only when NewPw differs from VerifyPw, ignoring case.
                        // A failure returns a nonzero result.
                        int res2 = mCardManager.changePW(mCardInfo.NewPw);
                        if (res2 == 0) {
                            msg.what = MESSAGE_WRITE;
                        } else {
                            //写回原卡数据
                            mCardManager.writeCard(CodeFormat.hexStr2Int(mCardInfo.Offset), Integer.parseInt(mCardInfo.WrLength), cardInfo.substring(64, 512));
                            // Before this error is reported, the same slice of the earlier raw
                            // read is written back at the same offset. Code 4 selects the
                            // key-update messages in the handler.
                            msg.what = MESSAGE_ERROR;
                            msg.arg2 = 1;           //重写一次
                            msg.arg1 = 4;
                        }
                    } else {
                        msg.what = MESSAGE_WRITE;
                    }
                } else {
                    msg.what = MESSAGE_ERROR;
                    msg.arg2 = 1;           //重写一次
                    msg.arg1 = res;
                }
            } else {
                msg.what = MESSAGE_ERROR;
                msg.arg2 = 1;           //重写一次
                msg.arg1 = code;
            }
            mHandler.sendMessage(msg);
        }

    }

    //更新本地订单状态
    private void updateTradeState(ArrayList<Trade> quanCunList, String state, final String msgContent) {
        // Reports the write outcome for the selected orders. writeFlag "1" follows a successful
        // write and "2" a failure that has used up its retry.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("supplierId", mGasFeeInfo.supplierId);
        hashMap.put("accountNo", mGasFeeInfo.accountNo);
        hashMap.put("tradeType", "2");

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < quanCunList.size(); i++) {
            // This request joins tradeNo values, while getTradeState joins outTradeNo values, in
            // the same comma format.
            sb.append(quanCunList.get(i).tradeNo);
            if (i != (quanCunList.size() - 1)) {
                sb.append(",");
            }
        }

        hashMap.put("tradeNo", sb.toString());
        hashMap.put("writeFlag", state);

        OkHttpHelper.getInstance().post("http://app.gasservice.example:8080/gas-api/api/pay/trade/updateTrade", hashMap, new LoadingCallback<StringResult>(CongZiBTCardQuanCunAct_4442_BXD.this,true, null) {
            @Override
            public void success(StringResult stringResult) {
                if (stringResult.code.equals("00000")) {
                    // Clears the read state so the next charge needs a new read. It also reloads
                    // the orders and resets the selection and footer.
                    mReadState = false;
                    //刷新待写卡页面
                    getOrderList();
                    if (cbx_card_order_all.isChecked()) {
                        cbx_card_order_all.setChecked(false);
                    }
                    if (mGasFeeInfo.payMode == 4) {
                        tv_order_money.setText("充值气量0.00方");
                    } else {
                        tv_order_money.setText("充值金额0.00元");
                    }

                    new CZCountDialog(CongZiBTCardQuanCunAct_4442_BXD.this).builder()
                            .setMsg(msgContent)
                            .setPositiveButton("我知道了", null).show();
                }
            }
        });
    }


    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_READ:

                    // A raw read is not yet accepted; mReadState stays false until the server
                    // decodes it.
                    mReadState = false;
                    getCardDetail();
                    break;
                case MESSAGE_WRITE:

                    // Success sets the counter to 0, so a write error on a later charge is
                    // reported to the server at once.
                    mErrCount = 0;
                    updateTradeState(mQuanCunList, "1", "写卡成功！");

                    break;
                case MESSAGE_ERROR:
                    int rc = msg.arg1;
                    String res = "";
                    // arg2 1 marks a write error, so the next charge click retries the write
                    // directly.
                    if (msg.arg2 == 1) {
                        mReWrite = true;
                        // Codes 2 to 4 show a "click charge again" text while mErrCount is 1, and
                        // a "go to the service hall" text after that.
                        switch (rc) {
                            case 1:
                                res = "连接错误";
                                break;
                            case 2:
                                if (mErrCount == 1) {
                                    res = "核对卡片密钥错误,请再次点击充值";
                                } else {
                                    res = "核对卡片密钥错误,请到营业厅处理";
                                }
                                break;
                            case 3:
                                if (mErrCount == 1) {
                                    res = "写卡失败,请再次点击充值";
                                } else {
                                    res = "写卡失败,请到营业厅处理";
                                }
                                break;
                            case 4:
                                if (mErrCount == 1) {
                                    res = "卡片密钥更新失败,请再次点击充值";
                                } else {
                                    res = "卡片密钥更新失败,请到营业厅处理";
                                }
                                break;
                        }

                        // Trace: a first write error with code 3 toasts and drops mErrCount to 0.
                        // A second code 3 reports writeFlag "2" with the service hall text and
                        // drops it to -1, after which the charge button stops writing.
                        if (mErrCount == 1) {
                            toast(res);
                        } else {
                            updateTradeState(mQuanCunList, "2", res);
                        }
                        // Connection errors (code 1) do not use up a retry.
                        if (msg.arg1 != 1) {
                            mErrCount--;
                        }
                    } else {
                        // Read errors carry arg2 0, so only a toast is shown and no state changes.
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

    @Override
    protected BaseAct getAct() {
        return CongZiBTCardQuanCunAct_4442_BXD.this;
    }
}
