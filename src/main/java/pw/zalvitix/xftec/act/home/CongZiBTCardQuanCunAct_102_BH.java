/*
 * Shows a gas account's pending prepaid orders, fetched over HTTP, and lets the user select orders
 * and load them onto a card through the bound BLE_BH service. Every card exchange is a relay. A
 * SERVER_DATA broadcast from the device goes through mHandler to aessServer, which picks the next
 * HTTP call by the reply's first two characters and sends the server's answer back with
 * sendServerData. Reading runs shakeHand, then the reply chain, then getCardData and
 * getCardDetail. Writing runs getTradeState, getUD34_01, getWriteCardData and card(WRITE), and a
 * later reply leads to updateTradeState. The steps share mDeviceId, mIndex, cardInfo, mTotal and
 * the static order lists.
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
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.act.adapter.CzQuanCunGasListAdapter;
import pw.zalvitix.xftec.act.adapter.CzQuanCunMoneyListAdapter;
import pw.zalvitix.xftec.base.BaseAct;
import pw.zalvitix.xftec.base.TopView;
import pw.zalvitix.xftec.bean.BHResult;
import pw.zalvitix.xftec.bean.CardReadInfo;
import pw.zalvitix.xftec.bean.GasFeeInfo;
import pw.zalvitix.xftec.bean.QuanCunListResult;
import pw.zalvitix.xftec.bean.StringResult;
import pw.zalvitix.xftec.bean.Trade;
import pw.zalvitix.xftec.ble.service.BLEService_BH;
import pw.zalvitix.xftec.libs.dialog.CZCountDialog;
import pw.zalvitix.xftec.libs.http.LoadingCallback;
import pw.zalvitix.xftec.libs.http.OkHttpHelper;
import pw.zalvitix.xftec.libs.refresh.MaterialRefreshLayout;
import pw.zalvitix.xftec.libs.refresh.MaterialRefreshListener;
import pw.zalvitix.xftec.receiver.FinishActReceiver;
import pw.zalvitix.xftec.utils.Arith;
import pw.zalvitix.xftec.utils.ThreadPoolUtils;

/**
 * Activity built on BaseAct's hooks: loadLayout inflates and binds the views, getTopViews supplies
 * the title bar, and processLogic does the setup. It keeps read and write state in instance
 * fields, so one card session lives as long as one instance of the screen.
 */
public class CongZiBTCardQuanCunAct_102_BH extends BaseAct {

    private static final String TAG = "CongZiBTCardQuanCunAct_4442_BH";

    /**
     * Values of Message.what that mHandler switches on. MESSAGE_READ is posted with no payload and
     * needs no handling. MESSAGE_SEVER carries the decoded device string in obj.
     */
    public static final int MESSAGE_READ = 0;
    public static final int MESSAGE_WRITE = 1;
    public static final int MESSAGE_ERROR = 2;
    public static final int MESSAGE_SEVER = 3;

    /**
     * Values stored under the "TYPE" key by card() and compared in sendCommand.run. READ reaches
     * an empty method, so only WRITE has an effect.
     */
    public static final int READ = 0;
    public static final int WRITE = 1;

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
    /**
     * Select-all box; clickView rebuilds the selection and the total whenever it is toggled.
     */
    @Bind(R.id.cz_card_order_cbx_all)
    CheckBox cbx_card_order_all;
    /**
     * Read-card button; it starts shakeHand once a BLE connection exists.
     */
    @Bind(R.id.cz_card_order_tv_dk)
    TextView tv_dk;
    /**
     * Recharge button; it starts or retries the write path, guarded in clickView.
     */
    @Bind(R.id.cz_card_order_tv_cz)
    TextView tv_cz;

    /**
     * Pull-to-refresh container around the order list. It is hidden when the server returns no
     * orders, and a pull calls getOrderList again.
     */
    @Bind(R.id.cz_order_list_refresh)
    MaterialRefreshLayout mMaterialRefreshLayout;
    @Bind(R.id.cz_order_list_listview)
    ListView mListView;

    /**
     * processLogic creates only one of these two adapters, chosen by payMode == 4. The other stays
     * null, so every use below sits behind the same payMode check.
     */
    CzQuanCunMoneyListAdapter mCzOrderMoneyListAdapter;
    CzQuanCunGasListAdapter mCzOrderGasListAdapter;

    /**
     * Read from the "obj_one" extra in processLogic; it supplies supplierId, accountNo, payMode
     * and continueWriteFlag to every request.
     */
    private GasFeeInfo mGasFeeInfo;
    /**
     * Null until getCardDetail parses a read result. clickView dereferences it only after
     * mReadState is true, and that flag is set only after parsing.
     */
    private CardReadInfo mCardReadInfo;

    /**
     * Sum of the selected orders, in gas units when payMode is 4 and money otherwise. It is public
     * and static, so its value outlives this instance. getWriteCardData adds it to the card value.
     */
    public static double mTotal;

    /**
     * Orders chosen for writing. getTradeState sends their outTradeNo values and updateTradeState
     * sends their tradeNo values.
     */
    public static ArrayList<Trade> mQuanCunList = new ArrayList<Trade>();
    /**
     * Full order list from the last getOrderList. Each response replaces it, and the select-all
     * loop walks it by index to match the adapters' isCheckedMap keys.
     */
    private static ArrayList<Trade> mQuanCunItemInfoList = new ArrayList<Trade>();
    private BLEService_BH mService;
    private BluetoothDevice mBluetoothDevice;
    /**
     * mIndex and mDeviceId come from the ud02 response. Later steps (ud04, ud32, ud34, ud35, ud36)
     * send mDeviceId, so the "01" step must run first in a session.
     */
    private String mDeviceId = "";
    private String mIndex = "";
    /**
     * Last reply starting with "37"; getCardData refuses to run while it is empty.
     */
    private String mUD37 = "";

    /**
     * Last SERVER_DATA string passed on. A broadcast equal to the previous one is dropped, so two
     * identical replies in a row produce one dispatch.
     */
    private String temporaryVariable;
    /**
     * Set by the GATT connected and disconnected broadcasts; both buttons check it before doing
     * anything.
     */
    private boolean mConnect = false;
    /**
     * True only after getCardDetail matches the card to this account. It turns false on an account
     * mismatch or after a successful updateTradeState. A "7F" reply while it is false ends the
     * read with a reset instead of counting as a write error.
     */
    private boolean mReadState = false;
    /**
     * mReWrite turns true on the first write error. After that the recharge button only resends
     * the stored UD36 frame, and only when mErrCount is 0. mErrCount starts at 1; a "7F" error
     * posts arg1 3, which drops it to 0, so one retry is allowed. A second error finds it at 0,
     * reports failure through updateTradeState with flag "2", and drops it to -1.
     */
    private boolean mReWrite = false;
    private int mErrCount = 1;
    /**
     * Write frame from the ud36 response; sendCommand.writeCard sends it to the device.
     */
    private String UD36;

    private FinishActReceiver mFinishActReceiver;

    /**
     * Starts this screen. The extra keys must match the ones processLogic reads. GasFeeInfo is
     * read back with getSerializableExtra, so it must be Serializable; BluetoothDevice is
     * Parcelable.
     */
    public static void show(Context context, GasFeeInfo gasFeeInfo, BluetoothDevice bluetoothDevice){
        Intent intent = new Intent(context, CongZiBTCardQuanCunAct_102_BH.class);
        intent.putExtra("obj_one", gasFeeInfo);
        intent.putExtra("obj_two", bluetoothDevice);
        context.startActivity(intent);
    }

    /**
     * Tells the two "35" replies apart. False means the reply should trigger a request for the
     * write frame. getWriteCardData sets it true just before writing, so the next "35" is taken as
     * write success and clears it.
     */
    private boolean isWriteCard = false;

    /**
     * Once bound, it initializes the service and connects to the address from the "obj_two" extra.
     * If initialize() returns false, the screen closes instead. Disconnection only clears
     * mService.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder rawBinder) {
            mService = ((BLEService_BH.LocalBinder) rawBinder).getService();
            if (!mService.initialize()) {
                finish();
            } else {
                mService.connect(mBluetoothDevice.getAddress());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mService = null;
        }
    };

    @Override
    protected void loadLayout() {
        setContentView(R.layout.cong_zi_card_order_act);
        ButterKnife.bind(this);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    /**
     * The extras are read before initService so that the service callback has a device address.
     * payMode 4 selects the gas adapter and gas-unit labels; any other value uses money labels.
     */
    @Override
    protected void processLogic() {
        setTopTitle("卡片充值");
        mGasFeeInfo = (GasFeeInfo)getIntent().getSerializableExtra("obj_one");
        mBluetoothDevice = getIntent().getParcelableExtra("obj_two");
        initService();
        if (mGasFeeInfo.payMode == 4){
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

        loadDatas();

        // Load-more is turned off; a pull to refresh only refetches the order list.
        mMaterialRefreshLayout.setLoadMore(false);
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
                getOrderList();
            }

            @Override
            public void onRefreshLoadMore(final MaterialRefreshLayout materialRefreshLayout) {
            }
        });

        // Lets another part of the app close this screen by broadcasting this action. onDestroy
        // unregisters the receiver again.
        mFinishActReceiver = new FinishActReceiver(this);
        IntentFilter finishFilter = new IntentFilter();
        finishFilter.addAction("XF_FINISH_ACTIVITY_WX_CONG_ZI");
        registerReceiver(mFinishActReceiver, finishFilter);
    }

    /**
     * The local receiver's unregister is wrapped in a try so that unbindService still runs even if
     * it throws. unbindService pairs with the bindService call in initService.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        mConnect = false;
        unregisterReceiver(mFinishActReceiver);
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mUARTStatusChangeReceiver);
        } catch (Exception ignore) {
        }
        unbindService(mServiceConnection);
        mService = null;
    }

    private void loadDatas(){
        getUserInfo();
        getOrderList();
    }

    /**
     * Fills the header from the intent's GasFeeInfo; no request is made.
     */
    private void getUserInfo(){
        tv_no_value.setText(mGasFeeInfo.accountNo);
        tv_name_value.setText(mGasFeeInfo.userName);
    }

    /**
     * Posts supplierId and accountNo. A non-empty body shows the list and the count text, and it
     * replaces mQuanCunItemInfoList before handing that list to the active adapter. A null or
     * empty body hides the list and installs an empty list, so select-all then loops over nothing.
     */
    private void getOrderList(){
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("supplierId", mGasFeeInfo.supplierId);
        params.put("accountNo", mGasFeeInfo.accountNo);
        OkHttpHelper.getInstance().post("http://app.gaspay.example:8080/gaspay-api/api/customer/gasfee/meter/prepay/query", params, new LoadingCallback<QuanCunListResult>(this, mMaterialRefreshLayout) {
            @Override
            public void success(QuanCunListResult quanCunListResult) {
                if (quanCunListResult.body != null && quanCunListResult.body.size() > 0) {
                    mMaterialRefreshLayout.setVisibility(View.VISIBLE);
                    tv_card_order_count.setText("您有" + quanCunListResult.body.size() + "笔待写订单");
                    mQuanCunItemInfoList = quanCunListResult.body;
                    if (mGasFeeInfo.payMode == 4){
                        mCzOrderGasListAdapter.setList(mQuanCunItemInfoList);
                    } else {
                        mCzOrderMoneyListAdapter.setList(mQuanCunItemInfoList);
                    }

                } else {
                    tv_card_order_count.setText("您有0笔待写订单");
                    mQuanCunItemInfoList = new ArrayList<Trade>();
                    mMaterialRefreshLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * BIND_AUTO_CREATE starts the service if needed. The local receiver is registered here and
     * unregistered in onDestroy.
     */
    private void initService() {
        Intent bindIntent = new Intent(this, BLEService_BH.class);
        bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);

        LocalBroadcastManager.getInstance(this).registerReceiver(mUARTStatusChangeReceiver, makeGattUpdateIntentFilter());
    }

    /**
     * These action strings must match what BLEService_BH broadcasts. Only the connect, disconnect,
     * service-discovery, no-UART and SERVER_DATA actions change any state in the receiver.
     */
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
     * Handles the title bar's left button by closing the screen.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.top_rl_left:
                finishWithOutAnim();
                break;
        }
    }

    @OnClick({R.id.cz_card_order_cbx_all, R.id.cz_card_order_tv_cz, R.id.cz_card_order_tv_dk})
    public void clickView(View view){
        switch (view.getId()){
            // The selection is rebuilt from scratch each time. When the box is checked, every
            // order is added, its amount is summed with Arith.add and its row is marked. When it
            // is unchecked, the sums stay 0.0, so mTotal ends at 0. For example, money orders of
            // 10.5 and 20 give mTotal 30.5 and the text "充值金额30.50元".
            case R.id.cz_card_order_cbx_all:
                mQuanCunList.clear();
                double sumGas = 0.0;
                double sumJinE = 0.0;
                for (int i = 0; i < mQuanCunItemInfoList.size(); i++) {
                    if (cbx_card_order_all.isChecked()) {
                        mQuanCunList.add(mQuanCunItemInfoList.get(i));
                        if (mGasFeeInfo.payMode == 4){
                            sumGas = Arith.add(mQuanCunItemInfoList.get(i).tradeGasAmount.doubleValue(), sumGas);
                            mCzOrderGasListAdapter.isCheckedMap.put(i, true);
                        } else {
                            sumJinE = Arith.add(mQuanCunItemInfoList.get(i).tradeAmount.doubleValue(), sumJinE);
                            mCzOrderMoneyListAdapter.isCheckedMap.put(i, true);
                        }
                    } else {
                        mQuanCunList.remove(mQuanCunItemInfoList.get(i));
                        if (mGasFeeInfo.payMode == 4){
                            mTotal = Arith.sub(mTotal, mQuanCunItemInfoList.get(i).tradeGasAmount.doubleValue());
                            mCzOrderGasListAdapter.isCheckedMap.put(i, false);
                        } else {
                            mTotal = Arith.sub(mTotal, mQuanCunItemInfoList.get(i).tradeAmount.doubleValue());
                            mCzOrderMoneyListAdapter.isCheckedMap.put(i, false);
                        }
                    }
                }

                // Zero gets its own text because the "#.00" pattern would render 0 as ".00".
                if (mGasFeeInfo.payMode == 4){
                    mTotal = sumGas;
                    mCzOrderGasListAdapter.notifyDataSetChanged();
                    mCzOrderGasListAdapter.setTotalMoney(mTotal);
                    if (mTotal == 0){
                        tv_order_money.setText("充值气量0.00方");
                    } else {
                        tv_order_money.setText("充值气量" + new DecimalFormat("#.00").format(mTotal) + "方");
                    }
                } else {
                    mTotal = sumJinE;
                    mCzOrderMoneyListAdapter.notifyDataSetChanged();
                    mCzOrderMoneyListAdapter.setTotalMoney(mTotal);
                    if (mTotal == 0){
                        tv_order_money.setText("充值金额0.00元");
                    } else {
                        tv_order_money.setText("充值金额" + new DecimalFormat("#.00").format(mTotal) + "元");
                    }
                }
                break;
            // Checks run in order: connection, then a successful read. Then, unless
            // continueWriteFlag is 1, the card value must be empty. That last test compares
            // strings, so only the exact text "0" passes; "12.5" shows the insert-into-meter
            // dialog.
            case R.id.cz_card_order_tv_cz:
                if (!mConnect) {
                    new CZCountDialog(CongZiBTCardQuanCunAct_102_BH.this).builder()
                            .setMsg("请先连接蓝牙卡片！")
                            .setPositiveButton("我知道了", null)
                            .show();
                } else if (!mReadState) {
                    new CZCountDialog(CongZiBTCardQuanCunAct_102_BH.this).builder()
                            .setMsg("请先进行读卡操作！")
                            .setPositiveButton("我知道了", null)
                            .show();
                } else if (mGasFeeInfo.continueWriteFlag != 1 && !mCardReadInfo.CardVal.equals("0")) {
                    String msg = mGasFeeInfo.payMode == 4 ? "卡上有气量,请先插表再充值！" : "卡上有金额,请先插表再充值！";
                    new CZCountDialog(CongZiBTCardQuanCunAct_102_BH.this).builder()
                            .setMsg(msg)
                            .setPositiveButton("我知道了", null)
                            .show();
                } else {
                    // After an error, a tap only resends the stored UD36 frame, and only while
                    // mErrCount is 0. Otherwise the first write starts by updating the selected
                    // trades on the server.
                    if (mReWrite) {
                        if (mErrCount == 0) {
                            card(WRITE);
                        }
                    } else {
                        getTradeState(mQuanCunList);
                    }
                }
                break;
            // Reading needs only a connection; it starts the handshake with shakeHand.
            case R.id.cz_card_order_tv_dk:
                if (!mConnect) {
                    new CZCountDialog(CongZiBTCardQuanCunAct_102_BH.this).builder()
                            .setMsg("请先连接蓝牙卡片！")
                            .setPositiveButton("我知道了",null)
                            .show();
                } else {
                    shakeHand();
                }
                break;
        }
    }

    /**
     * ud70、握手，读卡
     */
    private void shakeHand(){
        // Requests a handshake frame and forwards it to the device only if it starts with "70".
        // The device's answer comes back later as a SERVER_DATA broadcast, not through this
        // callback.
        OkHttpHelper.getInstance().post("http://app.gaspay.example:8080/gaspay-api/card/ud70", null, new LoadingCallback<StringResult>(this, true, null) {
            @Override
            public void success(StringResult result) {
                String ud70 = result.body;
                if (!ud70.isEmpty() && ud70.startsWith("70")) {
                    mService.sendServerData(ud70.getBytes());
                } else {
                    handFailed();
                }
            }
        });
    }

    /**
     * Failure path shared by the read steps: it hides the loading view, shows a dialog, and asks
     * the server for a reset frame to send to the device.
     */
    private void handFailed(){
        hideLoading();
        new CZCountDialog(CongZiBTCardQuanCunAct_102_BH.this).builder()
                .setMsg("读卡失败！请联系客服人员")
                .setPositiveButton("我知道了", null)
                .show();
        resetTheCard();
    }

    /**
     * Routes one device reply by its leading characters to the next step. The checks are separate
     * ifs, but the prefixes differ, so at most one branch posts a request. "7F" before a
     * successful read ends the exchange early. Once mReadState is true, "7F" falls through to the
     * final block and is handled as a write error.
     */
    private void aessServer(String data){
        if (data != null && !data.isEmpty()) {
            if (data.startsWith("7F") && !mReadState) {
                hideLoading();
                resetTheCard();
                toast("读卡失败，请重新链接蓝牙！");
                return;
            }
            HashMap<String, String> params = new HashMap<>();
            // The ud02 response is a list in fixed order: index, device id, then the frame to
            // forward. The first two are kept for the "03", "31" and later steps.
            if (data.startsWith("01")) {
                params.put("ud01", data);
                OkHttpHelper.getInstance().post("http://app.gaspay.example:8080/gaspay-api/card/ud02", params, new LoadingCallback<BHResult>(CongZiBTCardQuanCunAct_102_BH.this, true, null) {
                    @Override
                    public void success(BHResult result) {
                        List<String> list = result.body;
                        mIndex = list.get(0);
                        mDeviceId = list.get(1);
                        String ud02 = list.get(2);
                        mService.sendServerData(ud02.getBytes());
                    }
                });
            }
            // Needs mDeviceId and mIndex from the "01" step. The forwarded frame must start with
            // "04", or the read fails.
            if (data.startsWith("03")) {
                params.put("ud03", data);
                params.put("deviceId", mDeviceId);
                params.put("index", mIndex);
                OkHttpHelper.getInstance().post("http://app.gaspay.example:8080/gaspay-api/card/ud04", params, new LoadingCallback<StringResult>(CongZiBTCardQuanCunAct_102_BH.this, true, null) {
                    @Override
                    public void success(StringResult result) {
                        String ud04 = result.body;
                        if (ud04.startsWith("04")) {
                            mService.sendServerData(ud04.getBytes());
                        } else {
                            handFailed();
                        }
                    }
                });
            }
            // The second log line runs as soon as the request is posted, whether or not a "32"
            // frame is later sent.
            if (data.startsWith("31")){
                params.put("ud31", data);
                params.put("deviceId", mDeviceId);
                params.put("supplierId", mGasFeeInfo.supplierId);
                Log.i(TAG, "aessServer: " + data + "---" + mDeviceId + "---" + mGasFeeInfo.supplierId + "---" + mGasFeeInfo.accountNo);
                OkHttpHelper.getInstance().post("http://app.gaspay.example:8080/gaspay-api/card/ud32", params, new LoadingCallback<StringResult>(this, true, null) {
                    @Override
                    public void success(StringResult result) {
                        String ud32 = result.body;
                        if (ud32.startsWith("32")) {
                            mService.sendServerData(ud32.getBytes());
                        } else {
                            handFailed();
                        }
                    }
                });
                Log.i(TAG, "aessServer: UD32发送成功");
            }

            // The server's answer must end with "0000" before the block-03 ud34 request is made.
            if (data.startsWith("71")){
                params.put("ud71", data);
                OkHttpHelper.getInstance().post("http://app.gaspay.example:8080/gaspay-api/card/ud71", params, new LoadingCallback<StringResult>(this, true, null) {
                    @Override
                    public void success(StringResult result) {
                        String ud71 = result.body;
                        if (ud71.endsWith("0000")) {
                            // 紧接着发送 ud34（03块）
                            getUD34_03();
                        } else {
                            handFailed();
                        }
                    }
                });
            }
            // While isWriteCard is false, the new card value is mTotal plus the card's current
            // value: 30.5 plus "0" sends "30.5". In that case the Message keeps what 0
            // (MESSAGE_READ), so mHandler takes no action on it.
            if (data.startsWith("35")){
                Message message = new Message();
                if (isWriteCard) {
                    // 写卡成功，isWriteCard 回到初始状态
                    isWriteCard = false;
                    message.what = MESSAGE_WRITE;
                } else {
                    getWriteCardData(String.valueOf(Arith.add(mTotal, Double.parseDouble(mCardReadInfo.CardVal))));
                }
                mHandler.sendMessage(message);
            }

            // 第二次包读卡应答 data = 37
            if (data.startsWith("37")) {
                mUD37 = data;
                getCardData();
            }

            // arg2 1 selects the rewrite branch in mHandler, and the value 3 in obj selects the
            // write-failure text. arg1 is 3 rather than 1, so mErrCount is decremented after the
            // message.
            if (data.startsWith("7F")) {
                Message message = new Message();
                message.what = MESSAGE_ERROR;
                message.arg2 = 1; // 是否需要再次写卡
                message.arg1 = 3;
                message.obj = new Object[]{message.arg1};
                mHandler.sendMessage(message);
            }
        } else {
            hideLoading();
            toast("链接失败！");
        }
    }


    /**
     * Requests a ud34 frame for block "03" with an empty password. Only a body starting with "34"
     * is forwarded.
     */
    private void getUD34_03(){
        HashMap<String, String> params = new HashMap<>();
        params.put("deviceId", mDeviceId);
        params.put("block", "03");
        params.put("password", "");
        OkHttpHelper.getInstance().post("http://app.gaspay.example:8080/gaspay-api/card/ud34", params, new LoadingCallback<StringResult>(this, true, null) {
            @Override
            public void success(StringResult result) {
                String ud15 = result.body;
                if (ud15.startsWith("34")) {
                    mService.sendServerData(ud15.getBytes());
                } else {
                    handFailed();
                }
            }
        });
    }

    /**
     * ud34（01块）
     */
    private void getUD34_01(){
        HashMap<String, String> params = new HashMap<>();
        params.put("deviceId", mDeviceId);
        params.put("block", "01");
        params.put("password", "FFFFFFFFFFFF");
        OkHttpHelper.getInstance().post("http://app.gaspay.example:8080/gaspay-api/card/ud34", params, new LoadingCallback<StringResult>(this, true, null) {
            @Override
            public void success(StringResult result) {
                String ud15 = result.body;
                if (ud15.startsWith("34")) {
                    mService.sendServerData(ud15.getBytes());
                } else {
                    handFailed();
                }
            }
        });
    }

    /**
     * The reset frame is forwarded without checking its prefix.
     */
    private void resetTheCard(){
        HashMap<String, String> params = new HashMap<>();
        OkHttpHelper.getInstance().post("http://app.gaspay.example:8080/gaspay-api/card/ud7e", params, new LoadingCallback<StringResult>(this, true, null) {
            @Override
            public void success(StringResult result) {
                String ud7e = result.body;
                mService.sendServerData(ud7e.getBytes());
            }
        });
    }

    /**
     * Card data returned by the ud35 step. getCardDetail parses it, and getWriteCardData sends it
     * back, so writing depends on a read earlier in the same screen session.
     */
    private String cardInfo;

    /* 第二次包读卡 */
    private void getCardData() {
        // Sends the stored "37" reply under the key "ud35", with a fixed length of "196", then
        // passes the body to getCardDetail.
        if (!mUD37.isEmpty()){
            HashMap<String, String> params = new HashMap<>();
            params.put("ud35", mUD37);
            params.put("deviceId", mDeviceId);
            params.put("length", "196");
            OkHttpHelper.getInstance().post("http://app.gaspay.example:8080/gaspay-api/card/ud35", params, new LoadingCallback<StringResult>(CongZiBTCardQuanCunAct_102_BH.this, true, null) {
                @Override
                public void success(StringResult result) {
                    cardInfo = result.body;
                    getCardDetail();
                }
            });
        } else {
            toast("读取失败！");
        }
    }

    /**
     * Runs the card operation on ThreadPoolUtils' pool rather than the calling thread.
     */
    private void card(int type){
        final Map<String, Object> map = new HashMap<String, Object>();
        map.put("TYPE", type);
        operateCard(map);
    }

    private void operateCard(Map<String, Object> map) {
        // 通过线程池，管理线程的创建
        ThreadPoolUtils.execute(new sendCommand(map));
    }

    /**
     * Reads the boxed "TYPE" value and runs the matching operation on a pool thread.
     */
    private class sendCommand implements Runnable {
        private Map<String, Object> param = null;
        private Message msg = null;

        public sendCommand(Map<String, Object> params) {
            this.param = params;
        }

        @Override
        public void run() {
            if ((Integer) param.get("TYPE") == READ) {
                readCard();
            } else if ((Integer) param.get("TYPE") == WRITE) {
                writeCard();
            }
        }

        @Deprecated
        private void readCard() {

        }

        /**
         * Sends the stored UD36 frame only when the service is bound and the frame is non-empty.
         * getWriteCardData and the retry path set UD36 before calling card(WRITE).
         */
        private void writeCard() {
            if (mService != null) {
                if (!UD36.isEmpty()) {
                    Log.i(TAG, "writeCard: 开始写卡");
                    mService.sendServerData(UD36.getBytes());
                }
            }
        }
    }

    /**
     * Any code other than "00000" is ignored silently. On success the body is JSON for
     * CardReadInfo. RetCode "1111" is accepted only when ChargeMode matches the pay mode ("2" for
     * gas, "1" for money) and the card's account equals this account. A mismatch clears mReadState
     * and returns before the success toast. The other listed codes each show their own dialog and
     * leave mReadState as it was.
     */
    private void getCardDetail(){
        HashMap<String, String> params = new HashMap<>();
        params.put("supplierId", mGasFeeInfo.supplierId);
        params.put("cardInfo", cardInfo);
        OkHttpHelper.getInstance().post("http://app.gaspay.example:8080/gaspay-api/ic/read", params, new LoadingCallback<StringResult>(this, true, null) {
            @Override
            public void success(StringResult stringResult) {
                hideLoading();
                if (stringResult.code.equals("00000")) {
                    Gson gson = new Gson();
                    mCardReadInfo = gson.fromJson(stringResult.body, CardReadInfo.class);
                    if (mCardReadInfo.RetCode.equals("1111")) {
                        if (mGasFeeInfo.payMode == 4){
                            if (mCardReadInfo.ChargeMode.equals("2") && mCardReadInfo.AccountNo.equals(mGasFeeInfo.accountNo)) {
                                if (Double.parseDouble(mCardReadInfo.CardVal) == 0){
                                    tv_card_money_value.setText("0.00方");
                                } else {
                                    tv_card_money_value.setText(new DecimalFormat("#.00").format(Double.parseDouble(mCardReadInfo.CardVal)) + "方");
                                }

                            } else {
                                mReadState = false;
                                new CZCountDialog(CongZiBTCardQuanCunAct_102_BH.this).builder()
                                        .setMsg("非此账户的用户卡")
                                        .setPositiveButton("我知道了", null)
                                        .show();
                                return;
                            }
                        } else {
                            if (mCardReadInfo.ChargeMode.equals("1") && mCardReadInfo.AccountNo.equals(mGasFeeInfo.accountNo)) {
                                if (Double.parseDouble(mCardReadInfo.CardVal) == 0){
                                    tv_card_money_value.setText("0.00元");
                                } else {
                                    tv_card_money_value.setText(new DecimalFormat("#.00").format(Double.parseDouble(mCardReadInfo.CardVal)) + "元");
                                }

                            } else {
                                mReadState = false;
                                new CZCountDialog(CongZiBTCardQuanCunAct_102_BH.this).builder()
                                        .setMsg("非此账户的用户卡")
                                        .setPositiveButton("我知道了", null)
                                        .show();
                                return;
                            }
                        }

                        toast("读卡成功");
                        mReadState = true;
                    } else if (mCardReadInfo.RetCode.equals("2222")) {
                        new CZCountDialog(CongZiBTCardQuanCunAct_102_BH.this).builder()
                                .setMsg("读卡失败！")
                                .setPositiveButton("我知道了", null)
                                .show();
                    } else if (mCardReadInfo.RetCode.equals("3333")) {
                        new CZCountDialog(CongZiBTCardQuanCunAct_102_BH.this).builder()
                                .setMsg("卡号不正确！")
                                .setPositiveButton("我知道了", null)
                                .show();
                    } else if (mCardReadInfo.RetCode.equals("4444")) {
                        new CZCountDialog(CongZiBTCardQuanCunAct_102_BH.this).builder()
                                .setMsg("表号不正确！")
                                .setPositiveButton("我知道了", null)
                                .show();
                    } else if (mCardReadInfo.RetCode.equals("5555")) {
                        new CZCountDialog(CongZiBTCardQuanCunAct_102_BH.this).builder()
                                .setMsg("判卡失败！")
                                .setPositiveButton("我知道了", null)
                                .show();
                    }

                }
            }
        });
    }

    /**
     * Maps BLE service broadcasts to state: connected and disconnected set mConnect, service
     * discovery enables TX notifications, and SERVER_DATA carries the device replies.
     */
    private BroadcastReceiver mUARTStatusChangeReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            switch (action) {
                case "com.datang.uart.ACTION_GATT_CONNECTED":
                    mConnect = true;
                    break;
                case "com.datang.uart.ACTION_GATT_DISCONNECTED":
                    mConnect = false;
                    new CZCountDialog(CongZiBTCardQuanCunAct_102_BH.this).builder()
                            .setMsg("蓝牙连接已断开！")
                            .setPositiveButton("我知道了", null)
                            .show();
                    break;
                case "com.datang.uart.ACTION_GATT_SERVICES_DISCOVERED":
                    mService.enableTXNotification();
                    break;
                case "com.datang.uart.ACTION_DATA_AVAILABLE":
                    final byte[] txValue = intent.getByteArrayExtra("com.datang.uart.EXTRA_DATA_BYTE");
                    break;
                case "com.datang.uart.rsp.BATTERY_LEVEL":
                    int batteryLevel = intent.getIntExtra("com.datang.uart.EXTRA_DATA_INT", 0);
                    // 设备的电池容量
                    break;
                case "com.datang.uart.rsp.SET_TIMEOUT":
                    int timeout = intent.getIntExtra("com.datang.uart.EXTRA_DATA_INT", 0);
                    break;
                case "com.datang.uart.rsp.READ_CARD":
                    final byte[] rxValue = intent.getByteArrayExtra("com.datang.uart.EXTRA_DATA_BYTE");
                    break;
                case "com.datang.uart.rsp.RESET":
                    break;
                case "com.datang.uart.rsp.CLOSE":
                    break;
                case "com.datang.uart.rsp.POWEROFF":
                    break;
                case "com.datang.uart.rsp.SERVER_DATA":   // 服务器返回APP的数据
                    // UTF-8 is a charset every Java platform must support, so the catch does not
                    // trigger and data is the decoded reply.
                    String data = "";
                    try {
                        data = new String(intent.getByteArrayExtra("com.datang.uart.EXTRA_DATA_BYTE"), "UTF-8");
                    } catch (UnsupportedEncodingException ignore) {
                    }
                    // Only a reply different from the previous one reaches mHandler. arg1 1 marks
                    // it for processing in MESSAGE_SEVER.
                    if (!data.equals(temporaryVariable)) {
                        temporaryVariable = data;
                        Message message = new Message();
                        message.what = MESSAGE_SEVER;
                        message.obj = data;
                        message.arg1 = 1; // 是否需要做操作
                        mHandler.sendMessage(message);
                    }
                    break;
                // A device without UART support is disconnected through the service.
                case "com.datang.uart.DEVICE_DOES_NOT_SUPPORT_UART":
                    mService.disconnect();
                    break;
            }
        }
    };

    /**
     * Created without an explicit Looper, so it runs on the thread that builds this activity.
     * aessServer and the error handling therefore run there, even for replies first seen in the
     * receiver.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MESSAGE_READ:

                    break;
                // Marks the write as error-free, so the recharge button no longer falls into the
                // retry branch, and reports success with writeFlag "1".
                case MESSAGE_WRITE:
                    hideLoading();
                    mErrCount = 0;  // 写卡没有错误 0
                    updateTradeState(mQuanCunList, "1", "写卡成功！请关闭电源后再上表");
                    break;
                // Only arg2 1 uses the rewrite logic. While mErrCount is 1, the user gets a retry
                // toast. At 0 or below, the failure is reported to the server with writeFlag "2".
                // Without arg2 1, arg1 1 or 2 only shows a toast.
                case MESSAGE_ERROR:
                    hideLoading();
                    Object[] arg = (Object[])message.obj;
                    int err = Integer.parseInt(String.valueOf(arg[0]));
                    String errInfo = "";
                    if (message.arg2 == 1) {
                        mReWrite = true;
                        switch (err) {
                            case 1:
                                errInfo = "连接错误";
                                break;
                            case 2:
                                errInfo = mErrCount == 1 ? "核对卡片密钥错误,请再次点击充值" : "核对卡片密钥错误,请到营业厅处理";
                                break;
                            case 3:
                                errInfo = mErrCount == 1 ? "写卡失败,请再次点击充值" : "写卡失败,请到营业厅处理";
                                break;
                            case 4:
                                errInfo = mErrCount == 1 ? "卡片密钥更新失败,请再次点击充值" : "卡片密钥更新失败,请到营业厅处理";
                                break;
                        }
                        if (mErrCount == 1) {
                            toast(errInfo);
                        } else {
                            updateTradeState(mQuanCunList, "2", errInfo);
                        }
                        if (message.arg1 != 1) {
                            mErrCount--;
                        }
                    } else if (message.arg1 == 1) {
                        toast("连接错误");
                    } else if (message.arg1 == 2) {
                        toast("读卡失败");
                    }
                    break;
                // An empty reply gets a toast and never reaches aessServer.
                case MESSAGE_SEVER:
                    String data = String.valueOf(message.obj);
                    if (message.arg1 == 1) {
                        if (data.equals("")) {
                            toast("UD01:无数据返回");
                        } else {
                            aessServer(data);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected BaseAct getAct() {
        return this;
    }

    /**
     * Joins the selected orders' outTradeNo values with commas: "A1" and "B2" give "A1,B2", and an
     * empty selection gives "". Only a "00000" response starts the block-01 ud34 step.
     */
    private void getTradeState(final ArrayList<Trade> list){
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("supplierId", mGasFeeInfo.supplierId);
        params.put("accountNo", mGasFeeInfo.accountNo);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            builder.append(list.get(i).outTradeNo);
            if (i != list.size() - 1) {
                builder.append(",");
            }
        }
        params.put("outTradeNo", builder.toString());
        OkHttpHelper.getInstance().post("http://app.gaspay.example:8080/gaspay-api/api/customer/gasfee/meter/prepay/update", params, new LoadingCallback<StringResult>(this, true, null) {
            @Override
            public void success(StringResult stringResult) {
                if (stringResult.code.equals("00000")){
                    // 紧接着发送 ud34（01块）
                    getUD34_01();
                }
            }
        });
    }

    /**
     * Sends the new total as "val" together with the cardInfo from the last read. Only a body
     * starting with "36" is accepted. UD36 and isWriteCard are set before card(WRITE), so the
     * device's next "35" counts as write success.
     */
    private void getWriteCardData(String totalThe){
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("deviceId", mDeviceId);
        params.put("supplierId", mGasFeeInfo.supplierId);
        params.put("accountNo", mGasFeeInfo.accountNo);
        params.put("val", totalThe);
        params.put("cardInfo", cardInfo);
        OkHttpHelper.getInstance().post("http://app.gaspay.example:8080/gaspay-api/card/ud36", params, new LoadingCallback<StringResult>(CongZiBTCardQuanCunAct_102_BH.this, true, null) {
            @Override
            public void success(StringResult stringResult) {
                if (stringResult.code.equals("00000")) {
                    String ud36Data = stringResult.body;
                    if (!ud36Data.isEmpty() && ud36Data.startsWith("36")) {
                        UD36 = ud36Data;
                        isWriteCard = true;
                        card(WRITE);
                    }
                }
            }
        });
    }

    /**
     * Joins tradeNo values, not outTradeNo, with commas. tradeType is fixed at "2", and flag "1"
     * or "2" records success or failure. After "00000", it clears the read state, reloads the
     * orders, unchecks select-all and resets the total label. Confirming the dialog closes the
     * screen.
     */
    private void updateTradeState(final ArrayList<Trade> idList, String flag, final String msg) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("supplierId", mGasFeeInfo.supplierId);
        params.put("accountNo", mGasFeeInfo.accountNo);
        params.put("tradeType", "2");
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < idList.size(); i++) {
            builder.append(idList.get(i).tradeNo);
            if (i != idList.size() - 1) {
                builder.append(",");
            }
        }
        params.put("tradeNo", builder.toString());
        params.put("writeFlag", flag);
        OkHttpHelper.getInstance().post("http://app.gaspay.example:8080/gaspay-api/api/pay/trade/updateTrade", params, new LoadingCallback<StringResult>(CongZiBTCardQuanCunAct_102_BH.this, true, null) {
            @Override
            public void success(StringResult stringResult) {
                hideLoading();
                if (stringResult.code.equals("00000")) {
                    mReadState = false;
                    getOrderList();

                    if (cbx_card_order_all.isChecked()){
                        cbx_card_order_all.setChecked(false);
                    }
                    if (mGasFeeInfo.payMode == 4){
                        tv_order_money.setText("充值气量0.00方");
                    } else {
                        tv_order_money.setText("充值金额0.00元");
                    }
                    new CZCountDialog(CongZiBTCardQuanCunAct_102_BH.this).builder()
                            .setMsg(msg)
                            .setPositiveButton("我知道了", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    finish();
                                }
                            })
                            .show();
                }
            }
        });
    }
}
