/*
 * Lets a user select pending prepaid orders for one account and write their total onto a card
 * through a bound Bluetooth reader service. On start it binds BLEService_BH, connects to the
 * device passed in the intent and loads the orders from the server. A card read begins with a
 * server handshake command sent to the device; each reply the device broadcasts goes through
 * mHandler to aessServer, which picks the next server request by the reply's two-character prefix
 * and sends the server's answer back to the device, ending in getCardDetail. A recharge needs a
 * successful read first: it marks the selected orders on the server, fetches the write command for
 * selected total plus card value, sends it, and reports success or failure back through
 * updateTradeState.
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
import pw.zalvitix.xftec.bean.WriteTXCardBean;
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
 * Most card state lives in fields filled one step at a time by asynchronous server callbacks and
 * device broadcasts, so each step depends on values an earlier step stored.
 */
public class CongZiBTCardQuanCunAct_4442_BH extends BaseAct {
    private static final String TAG = "CongZiBTCardQuanCunAct_4442_BH";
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
     * Orders last returned by the order query, replaced whole on each refresh and set to an empty
     * list when there are none. Its indices are the keys written into the adapters' isCheckedMap
     * during select-all.
     */
    private static ArrayList<Trade> mQuanCunItemInfoList = new ArrayList<>();

    /**
     * Orders chosen for writing. Their outTradeNo values are sent when marking the trade and their
     * tradeNo values when reporting the write result. Being static, it persists beyond a single
     * activity instance.
     */
    public static ArrayList<Trade> mQuanCunList = new ArrayList<>();

    /**
     * Sum of the selected orders' tradeGasAmount when payMode is 4, or tradeAmount otherwise;
     * getTradeState adds the card's current value to it to form the value to write.
     */
    public static double mTotal = 0;

    private GasFeeInfo mGasFeeInfo;
    private WriteTXCardBean mWriteTXCardBean;
    private CardReadInfo mCardReadInfo;
    private String mDeviceId = ""; //蓝牙ID
    private String mIndex = ""; //设备序号
    /**
     * Holds the last SERVER_DATA text so that an identical payload arriving twice in a row is
     * handled only once.
     */
    private String temporaryVariable; //暂存变量
    /**
     * The device reply starting with "05", kept because getCardData sends it again; while empty
     * that step has not happened and getCardData stops.
     */
    private String mUD05 = "";
    /**
     * Body of the cardData response; both the card read and the write-data request send it.
     */
    private String cardInfo;
    /**
     * Set by the GATT connected and disconnected broadcasts; the read and recharge buttons refuse
     * to act while it is false.
     */
    private boolean mConnect = false;
    /**
     * True only after getCardDetail accepted a card for this account with RetCode "1111"; recharge
     * refuses without it, and a successful trade update clears it so the card must be read again.
     */
    private boolean mReadState = false;
    /**
     * Set on any write error; afterwards a recharge click resends the stored write command instead
     * of marking the orders again.
     */
    private boolean mReWrite = false;
    /**
     * Starts at 1. A write error while it is 1 only shows a retry toast and then drops it to 0; at
     * 0 the next error reports failure to the server. A successful write sets it to 0.
     */
    private int mErrCount = 1;
    /**
     * Write command taken from the write-data response; writeCard sends it to the device.
     */
    private String UD12;

    private FinishActReceiver mFinishActReceiver;

    CzQuanCunMoneyListAdapter mCzOrderMoneyListAdapter;
    CzQuanCunGasListAdapter mCzOrderGasListAdapter;

    // 蓝牙
    private BLEService_BH mService;
    private BluetoothDevice mBluetoothDevice;


    /**
     * The two extras are read back in processLogic under the same keys.
     */
    public static void show(Context context, GasFeeInfo mGasFeeInfo, BluetoothDevice mBluetoothDevice) {
        Intent intent = new Intent(context, CongZiBTCardQuanCunAct_4442_BH.class);
        intent.putExtra("obj_one", mGasFeeInfo);
        intent.putExtra("obj_two", mBluetoothDevice);
        context.startActivity(intent);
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

        mGasFeeInfo = (GasFeeInfo) getIntent().getSerializableExtra("obj_one"); //用户信息
        mBluetoothDevice = getIntent().getParcelableExtra("obj_two"); //蓝牙对象

        // Binding is asynchronous, so mService stays null until onServiceConnected runs.
        initService();

        // Only one of the two adapters is created, chosen by payMode, so every later adapter use
        // must branch on payMode the same way to avoid a null adapter.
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

        loadDatas();

        //刷新
        mMaterialRefreshLayout.setLoadMore(false);
        // Pull-to-refresh only reloads the order list; load-more is turned off above.
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                getOrderList();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {

            }
        });

        // The receiver gets this activity and listens for the XF_FINISH_ACTIVITY_WX_CONG_ZI
        // action; onDestroy unregisters it.
        this.mFinishActReceiver = new FinishActReceiver(this);
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("XF_FINISH_ACTIVITY_WX_CONG_ZI");
        registerReceiver(mFinishActReceiver, mFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mConnect = false;
        unregisterReceiver(mFinishActReceiver);
        // Unregistering the local receiver is wrapped so any exception is swallowed and unbinding
        // still runs.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mUARTStatusChangeReceiver);
        } catch (Exception e) {
        }
        unbindService(mServiceConnection);
        mService = null;
    }

    //从服务器加载初始化数据
    private void loadDatas() {
        getUserInfo();
        getOrderList();
    }

    // 设置用户信息
    private void getUserInfo() {
        tv_no_value.setText(mGasFeeInfo.accountNo);
        tv_name_value.setText(mGasFeeInfo.userName);
    }

    // 获取订单列表
    private void getOrderList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("supplierId", mGasFeeInfo.supplierId); //供应商ID
        params.put("accountNo", mGasFeeInfo.accountNo); //户号
        OkHttpHelper.getInstance().post("http://app.gaspay.example:8080/gas-api/api/customer/gasfee/meter/prepay/query", params, new LoadingCallback<QuanCunListResult>(this, mMaterialRefreshLayout) {
            @Override
            public void success(QuanCunListResult result) {
                if (result.body != null && result.body.size() > 0) {
                    mMaterialRefreshLayout.setVisibility(View.VISIBLE);
                    tv_card_order_count.setText("您有" + result.body.size() + "笔待写订单");
                    mQuanCunItemInfoList = result.body;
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
     * 蓝牙相关逻辑开始
     */
    private void initService() {
        Intent bindIntent = new Intent(CongZiBTCardQuanCunAct_4442_BH.this, BLEService_BH.class);
        bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);

        LocalBroadcastManager.getInstance(this).registerReceiver(mUARTStatusChangeReceiver, makeGattUpdateIntentFilter());
    }

    // Code to manage Service lifecycle.
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mService = ((BLEService_BH.LocalBinder) service).getService();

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

    // Handles various events fired by the Service.
    private BroadcastReceiver mUARTStatusChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context mContext, Intent intent) {
            String action = intent.getAction();

            switch (action) {
                case "com.datang.uart.ACTION_GATT_CONNECTED":
                    mConnect = true;
                    break;

                case "com.datang.uart.ACTION_GATT_DISCONNECTED":
                    mConnect = false;
                    new CZCountDialog(CongZiBTCardQuanCunAct_4442_BH.this).builder()
                            .setMsg("蓝牙连接已断开！")
                            .setPositiveButton("我知道了", null).show();
                    break;

                // mService must already be bound here; it turns on the service's TX notification.
                case "com.datang.uart.ACTION_GATT_SERVICES_DISCOVERED":
                    mService.enableTXNotification();
                    break;

                case "com.datang.uart.ACTION_DATA_AVAILABLE":
                    final byte[] txValue = intent.getByteArrayExtra("com.datang.uart.EXTRA_DATA_BYTE");
                    break;

                case "com.datang.uart.rsp.BATTERY_LEVEL":
                    int quantityElectricity = intent.getIntExtra("com.datang.uart.EXTRA_DATA_INT", 0); //电量
                    break;

                case "com.datang.uart.rsp.SET_TIMEOUT":
                    int timeOut = intent.getIntExtra("com.datang.uart.EXTRA_DATA_INT", 0); //超时
                    break;

                case "com.datang.uart.rsp.READ_CARD":
                    final byte[] cardNum = intent.getByteArrayExtra("com.datang.uart.EXTRA_DATA_BYTE"); //卡号
                    break;

                // The payload is decoded as UTF-8 text; if decoding throws, data stays "". A
                // payload equal to the previous one is dropped, otherwise it goes to mHandler as
                // MESSAGE_SEVER with arg1 WRITE, the only arg1 that case acts on.
                case "com.datang.uart.rsp.SERVER_DATA":
                    final byte[] UD;
                    String data = "";
                    try {
                        UD = intent.getByteArrayExtra("com.datang.uart.EXTRA_DATA_BYTE");
                        data = new String(UD, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                    }
                    if (!data.equals(temporaryVariable)) {
                        temporaryVariable = data;
                        Message message = new Message();
                        message.what = MESSAGE_SEVER;
                        message.obj = data;
                        message.arg1 = WRITE;
                        mHandler.sendMessage(message);
                    }
                    break;

                case "com.datang.uart.rsp.CLOSE":
                    break;

                case "com.datang.uart.rsp.RESET":
                    break;

                case "com.datang.uart.rsp.POWEROFF":
                    break;

                case "com.datang.uart.DEVICE_DOES_NOT_SUPPORT_UART":
                    mService.disconnect();
                    break;
            }
        }
    };

    /**
     * Lists every action the receiver switches on; a new case there also needs its action added
     * here.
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
     * 蓝牙相关逻辑结束
     */

    @Override
    public void onClick(View v) {
        // The back button closes the screen without an animation.
        switch (v.getId()) {
            case R.id.top_rl_left: //返回键
                finishWithOutAnim();
                break;
        }
    }

    @OnClick({R.id.cz_card_order_cbx_all, R.id.cz_card_order_tv_dk, R.id.cz_card_order_tv_cz})
    public void clickView(View view) {
        switch (view.getId()) {
            case R.id.cz_card_order_cbx_all: //全选
                // Select-all rebuilds the selection from scratch: when checked every order is
                // added and its amount summed with Arith.add, when unchecked every order is
                // removed and its row unchecked.
                mQuanCunList.clear();
                double mList = 0, mList2 = 0;

                for (int i = 0; i < mQuanCunItemInfoList.size(); i++) {
                    if (cbx_card_order_all.isChecked()) {
                        mQuanCunList.add(mQuanCunItemInfoList.get(i));
                        if (mGasFeeInfo.payMode == 4) {
                            mList2 = Arith.add(mQuanCunItemInfoList.get(i).tradeGasAmount, mList2);
                            mCzOrderGasListAdapter.isCheckedMap.put(i, true);
                        } else {
                            mList = Arith.add(mQuanCunItemInfoList.get(i).tradeAmount, mList);
                            mCzOrderMoneyListAdapter.isCheckedMap.put(i, true);
                        }
                    } else {
                        mQuanCunList.remove(mQuanCunItemInfoList.get(i));
                        if (mGasFeeInfo.payMode == 4) {
                            mTotal = Arith.sub(mTotal, mQuanCunItemInfoList.get(i).tradeGasAmount);
                            mCzOrderGasListAdapter.isCheckedMap.put(i, false);
                        } else {
                            mTotal = Arith.sub(mTotal, mQuanCunItemInfoList.get(i).tradeAmount);
                            mCzOrderMoneyListAdapter.isCheckedMap.put(i, false);
                        }
                    }
                }

                // After the loop mTotal is the loop's sum, which is 0 when unchecking. Zero is
                // printed as a fixed "0.00" because "#.00" gives no leading zero; for orders 30.5
                // and 20 the label shows 50.50, while 0.5 would print as .50.
                if (mGasFeeInfo.payMode == 4) { //如果是气量价
                    mTotal = mList2;
                    mCzOrderGasListAdapter.notifyDataSetChanged();
                    mCzOrderGasListAdapter.setTotalMoney(mTotal);
                    if (mTotal == 0) {
                        tv_order_money.setText("充值气量0.00方");
                    } else {
                        DecimalFormat mDf = new DecimalFormat("#.00");
                        tv_order_money.setText("充值气量" + mDf.format(mTotal) + "方");
                    }
                } else { //如果是金额价
                    mTotal = mList;
                    mCzOrderMoneyListAdapter.notifyDataSetChanged();
                    mCzOrderMoneyListAdapter.setTotalMoney(mTotal);
                    if (mTotal == 0) {
                        tv_order_money.setText("充值金额0.00元");
                    } else {
                        DecimalFormat mDf = new DecimalFormat("#.00");
                        tv_order_money.setText("充值金额" + mDf.format(mTotal) + "元");
                    }
                }
                break;
            case R.id.cz_card_order_tv_dk: //读卡
                // Reading needs a live Bluetooth connection; shakeHand then starts the read
                // exchange.
                if (!mConnect) {
                    new CZCountDialog(this).builder()
                            .setMsg("请先连接蓝牙卡片！")
                            .setPositiveButton("我知道了", null).show();
                    return;
                }
                shakeHand();
                break;
            case R.id.cz_card_order_tv_cz: //充值
                // Recharge needs both a live connection and a successful card read.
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
                // Allowed when continueWriteFlag is 1 or the card value text is exactly "0"; a
                // card value of "0.00" fails the equals test, so it is refused unless the flag is
                // 1.
                if (mGasFeeInfo.continueWriteFlag == 1 || mCardReadInfo.CardVal.equals("0")) { //判断是否可以充值
                    // After a write error only a click made once mErrCount has reached 0 resends
                    // the stored command; otherwise the click does nothing. Without an earlier
                    // error the selected orders are marked on the server first.
                    if (mReWrite) {
                        if (mErrCount == 0) {
                            card(WRITE); //写卡
                        }
                    } else {
                        getTradeState(mQuanCunList);
                    }
                } else {
                    String message = "卡上有金额,请先插表再充值！";
                    if (mGasFeeInfo.payMode == 4) {
                        message = "卡上有气量,请先插表再充值！";
                    }
                    new CZCountDialog(this).builder()
                            .setMsg(message)
                            .setPositiveButton("我知道了", null).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 开始握手
     */
    private void shakeHand() {
        OkHttpHelper.getInstance().post("http://app.gaspay.example:8080/gas-api/card/ud70", null, new LoadingCallback<StringResult>(this, true, null) {
            @Override
            public void success(StringResult result) {
                String handInfo = result.body;
                if (!handInfo.isEmpty() && handInfo.startsWith("70")) {
                    mService.sendServerData(handInfo.getBytes());
                } else {
                    handFailed();
                }
            }
        });
    }

    /**
     * 发送信息失败
     */
    private void handFailed() {
        hideLoading();

        new CZCountDialog(this).builder()
                .setMsg("读卡失败！请联系客服人员")
                .setPositiveButton("我知道了", null).show();

        resetTheCard();
    }

    /**
     * 服务端数据交互
     */
    private void aessServer(final String UD) {
        if (UD == null && UD.isEmpty()) {
            hideLoading();
            toast("链接失败！");
            return;
        }
        // A "7F" reply before a read has succeeded ends the read and resets the card; after a read
        // the same prefix reaches the last branch and counts as a write error.
        if (UD.startsWith("7F") && !mReadState) {
            hideLoading();
            resetTheCard();
            toast("读卡失败，请重新链接蓝牙！");
            return;
        }

        HashMap<String, String> params = new HashMap<>();

        // The body list gives mIndex at position 0, mDeviceId at 1 and the next device command at
        // 2; the later 03, 05 and 25 steps and the write-data request depend on the two stored
        // fields.
        if (UD.startsWith("01")) {
            params.put("ud01", UD);
            OkHttpHelper.getInstance().post("http://app.gaspay.example:8080/gas-api/card/ud02", params, new LoadingCallback<BHResult>(this, true, null) {
                @Override
                public void success(BHResult result) {
                    List<String> mUD02 = result.body;
                    mIndex = mUD02.get(0);
                    mDeviceId = mUD02.get(1);
                    mService.sendServerData(mUD02.get(2).getBytes());
                }
            });

        } else if (UD.startsWith("03")) {
            params.put("ud03", UD);
            params.put("deviceId", mDeviceId);
            params.put("index", mIndex);
            OkHttpHelper.getInstance().post("http://app.gaspay.example:8080/gas-api/card/ud04", params, new LoadingCallback<StringResult>(this, true, null) {
                @Override
                public void success(StringResult result) {
                    String mUD04 = result.body;
                    if (mUD04.startsWith("04")) {
                        mService.sendServerData(mUD04.getBytes());
                    } else {
                        handFailed();
                    }
                }
            });

        } else if (UD.startsWith("05")) {
            // Stored before posting so getCardData can send it again after the "71" step. The log
            // line runs once the request is queued, not when it succeeds.
            mUD05 = UD;
            params.put("ud05", UD);
            params.put("deviceId", mDeviceId);
            params.put("supplierId", mGasFeeInfo.supplierId);
            params.put("accountNo", mGasFeeInfo.accountNo);
            OkHttpHelper.getInstance().post("http://app.gaspay.example:8080/gas-api/card/ud06", params, new LoadingCallback<StringResult>(this, true, null) {
                @Override
                public void success(StringResult result) {
                    String mUD06 = result.body;
                    if (mUD06.startsWith("06")) {
                        mService.sendServerData(mUD06.getBytes());
                    } else {
                        handFailed();
                    }
                }
            });
            Log.i(TAG, "aessServer: UD05发送成功");

        } else if (UD.startsWith("71")) {
            params.put("ud71", UD);
            OkHttpHelper.getInstance().post("http://app.gaspay.example:8080/gas-api/card/ud71", params, new LoadingCallback<StringResult>(this, true, null) {
                @Override
                public void success(StringResult result) {
                    String mUD71 = result.body;
                    if (mUD71.endsWith("0000")) {
                        getCardData();
                    } else {
                        handFailed();
                    }
                }
            });

        } else if (UD.startsWith("11")) {
            // Equal old and new passwords give what WRITE, which equals MESSAGE_WRITE and reports
            // success. Otherwise the password change command is requested, and the message still
            // goes out with the default what 0, which equals MESSAGE_READ.
            Message message = new Message();
            if (mWriteTXCardBean.verifyPw.equalsIgnoreCase(mWriteTXCardBean.newPw)) message.what = WRITE;
            else {
                getWriteCardPW();
            }
            mHandler.sendMessage(message);
        } else if (UD.startsWith("25")) {
            final Message message = new Message();
            params.put("deviceId", mDeviceId);
            params.put("password", mWriteTXCardBean.newPw);
            params.put("ud25", UD);
            OkHttpHelper.getInstance().post("http://app.gaspay.example:8080/gas-api/card/ud25", params, new LoadingCallback<StringResult>(this, true, null) {
                @Override
                public void success(StringResult result) {
                    String ud = result.body;
                    if (ud.endsWith("0000")) {
                        message.what = WRITE;
                        mHandler.sendMessage(message);
                    } else {
                        handFailed();
                    }
                }
            });
        } else if (UD.startsWith("7F")) {
            // No obj is set, so the handler uses arg1 MESSAGE_SEVER, 3, as the error code, which
            // maps to the write-failed tips.
            Message message = new Message();
            message.what = MESSAGE_ERROR;
            message.arg2 = WRITE;
            message.arg1 = MESSAGE_SEVER;
            mHandler.sendMessage(message);
        }
    }

    /**
     * 复位卡片
     */
    private void resetTheCard() {
        HashMap<String, String> params = new HashMap<>();
        OkHttpHelper.getInstance().post("http://app.gaspay.example:8080/gas-api/card/ud7e", params, new LoadingCallback<StringResult>(this, true, null) {
            @Override
            public void success(StringResult result) {
                String mUD7E = result.body;
                mService.sendServerData(mUD7E.getBytes());
            }
        });
    }

    /**
     * 获取卡号
     */
    private void getCardData() {
        if (mUD05.isEmpty()) {
            toast("读取失败！");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("ud05", mUD05);
        params.put("deviceId", mDeviceId);
        OkHttpHelper.getInstance().post("http://app.gaspay.example:8080/gas-api/card/cardData", params, new LoadingCallback<StringResult>(this, true, null) {
            @Override
            public void success(StringResult result) {
                cardInfo = result.body;
                getCardDetail();
            }
        });
    }

    /**
     * Wraps the type in a map and runs sendCommand on the ThreadPoolUtils pool, so sending to the
     * device happens off the main thread.
     */
    private void card(int type) {
        Map<String, Object> map = new HashMap<>();
        map.put("TYPE", type);
        operateCard(map);
    }

    private void operateCard(Map<String, Object> map) {
        ThreadPoolUtils.execute(new sendCommand(map));
    }

    private class sendCommand implements Runnable {
        private Map<String, Object> param = null;
        private Message msg = null;

        public sendCommand(Map<String, Object> map) {
            param = map;
        }

        @Override
        public void run() {
            // TYPE is put by card, so the unboxing here always finds a value.
            int type = (int) param.get("TYPE");
            switch (type) {
                case READ:
                    readCard();
                    break;
                case WRITE:
                    writeCard();
                    break;
                default:
                    break;
            }
        }

        private void writeCard() {
            // Sends only while the service is bound and a write command is stored; the device's
            // reply comes back as SERVER_DATA.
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
     * Requires result code "00000" and parses the body as JSON. RetCode "1111" accepts the card
     * only if ChargeMode is "2" for payMode 4, or "1" otherwise, and AccountNo matches; then
     * CardVal is shown with the same formatting as the order total and mReadState is set. Other
     * listed codes only show a dialog.
     */
    private void getCardDetail() {
        HashMap<String, String> params = new HashMap<>();
        params.put("supplierId", mGasFeeInfo.supplierId);
        params.put("cardInfo", cardInfo);
        OkHttpHelper.getInstance().post("http://app.gaspay.example:8080/gas-api/ic/read", params, new LoadingCallback<StringResult>(this, true, null) {
            @Override
            public void success(StringResult result) {
                hideLoading();
                if (result.code.equals("00000")) {
                    Gson mGson = new Gson();
                    mCardReadInfo = mGson.fromJson(result.body, CardReadInfo.class);

                    if (mCardReadInfo.RetCode.equals("1111")) {
                        if (mGasFeeInfo.payMode == 4) { //气量模式
                            if (mCardReadInfo.ChargeMode.equals("2") && mCardReadInfo.AccountNo.equals(mGasFeeInfo.accountNo)) {
                                // CardVal must parse as a number; otherwise Double.parseDouble
                                // throws.
                                if (Double.parseDouble(mCardReadInfo.CardVal) == 0) {
                                    tv_card_money_value.setText("0.00方");
                                } else {
                                    DecimalFormat mDf = new DecimalFormat("#.00");
                                    tv_card_money_value.setText(mDf.format(Double.parseDouble(mCardReadInfo.CardVal)) + "方");
                                }
                            } else {
                                mReadState = false;
                                new CZCountDialog(CongZiBTCardQuanCunAct_4442_BH.this).builder()
                                        .setMsg("非此账户的用户卡")
                                        .setPositiveButton("我知道了", null).show();
                                return;
                            }
                        } else {
                            if (mCardReadInfo.ChargeMode.equals("1") && mCardReadInfo.AccountNo.equals(mGasFeeInfo.accountNo)) {
                                if (Double.parseDouble(mCardReadInfo.CardVal) == 0) {
                                    tv_card_money_value.setText("0.00元");
                                } else {
                                    DecimalFormat mDf = new DecimalFormat("#.00");
                                    tv_card_money_value.setText(mDf.format(Double.parseDouble(mCardReadInfo.CardVal)) + "元");
                                }
                            } else {
                                mReadState = false;
                                new CZCountDialog(CongZiBTCardQuanCunAct_4442_BH.this).builder()
                                        .setMsg("非此账户的用户卡")
                                        .setPositiveButton("我知道了", null).show();
                                return;
                            }
                        }
                        toast("读卡成功");
                        mReadState = true;
                    } else if (mCardReadInfo.RetCode.equals("2222")) {
                        new CZCountDialog(CongZiBTCardQuanCunAct_4442_BH.this).builder()
                                .setMsg("读卡失败！")
                                .setPositiveButton("我知道了", null).show();
                    } else if (mCardReadInfo.RetCode.equals("3333")) {
                        new CZCountDialog(CongZiBTCardQuanCunAct_4442_BH.this).builder()
                                .setMsg("卡号不正确！")
                                .setPositiveButton("我知道了", null).show();
                    } else if (mCardReadInfo.RetCode.equals("4444")) {
                        new CZCountDialog(CongZiBTCardQuanCunAct_4442_BH.this).builder()
                                .setMsg("表号不正确！")
                                .setPositiveButton("我知道了", null).show();
                    } else if (mCardReadInfo.RetCode.equals("5555")) {
                        new CZCountDialog(CongZiBTCardQuanCunAct_4442_BH.this).builder()
                                .setMsg("判卡失败！")
                                .setPositiveButton("我知道了", null).show();
                    }
                }
            }
        });
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    /**
     * READ and MESSAGE_READ are both 0 and WRITE and MESSAGE_WRITE are both 1, so a message built
     * with what WRITE is handled as MESSAGE_WRITE.
     */
    public static final int MESSAGE_SEVER = 3;
    public static final int MESSAGE_ERROR = 2; //操作错误
    public static final int MESSAGE_WRITE = 1; //写卡成功
    public static final int MESSAGE_READ = 0; //读卡成功

    public static final int READ = 0; //读卡
    public static final int WRITE = 1; //写卡

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_ERROR:
                    hideLoading();

                    String tips = "";
                    // obj must be null or an Object[]; when null the error code comes from arg1.
                    Object[] objArray = (Object[]) msg.obj;
                    int code = objArray == null ? msg.arg1 : Integer.parseInt(String.valueOf(objArray[0]));

                    // Codes 1 to 4 pick the tip. While mErrCount is 1 the tip asks for a retry;
                    // otherwise failure "2" is reported with the tip. Connection errors, arg1 1,
                    // do not use up the retry. For example, a "7F" reply gives code 3, toasts the
                    // retry tip and drops mErrCount to 0; a second one reports failure and drops
                    // it to -1.
                    if (msg.arg2 == WRITE) { //写卡
                        mReWrite = true;
                        switch (code) {
                            case 1:
                                tips = "连接错误";
                                break;
                            case 2:
                                if (mErrCount == 1) {
                                    tips = "核对卡片密钥错误,请再次点击充值";
                                } else {
                                    tips = "核对卡片密钥错误,请到营业厅处理";
                                }
                                break;
                            case 3:
                                if (mErrCount == 1) {
                                    tips = "写卡失败,请再次点击充值";
                                } else {
                                    tips = "写卡失败,请到营业厅处理";
                                }
                                break;
                            case 4:
                                if (mErrCount == 1) {
                                    tips = "卡片密钥更新失败,请再次点击充值";
                                } else {
                                    tips = "卡片密钥更新失败,请到营业厅处理";
                                }
                                break;
                            default:
                                break;
                        }
                        if (mErrCount == 1) {
                            toast(tips);
                        } else {
                            updateTradeState(mQuanCunList, "2", tips);
                        }
                        if (msg.arg1 != 1) {
                            mErrCount--;
                        }
                    } else if (msg.arg1 == 1) {
                        toast("连接错误");
                    } else if (msg.arg1 == 2) {
                        toast("读卡失败");
                    }
                    break;
                // Reports the selected orders as written, writeFlag "1", with the success message.
                case MESSAGE_WRITE:
                    hideLoading();
                    mErrCount = 0;
                    updateTradeState(mQuanCunList, "1", "写卡成功！请关闭电源后再上表");
                    break;
                case MESSAGE_READ:
                    mReadState = true;
                    getCardDetail();
                    break;
                case MESSAGE_SEVER:
                    String UD = String.valueOf(msg.obj);
                    // Only WRITE replies are handled; an empty payload, as left by a failed
                    // decode, shows a toast instead of reaching aessServer.
                    if (msg.arg1 == WRITE) {
                        if (UD.equals("")) {
                            toast("UD01:无数据返回");
                        } else {
                            aessServer(UD);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 更新所选订单状态，成功后获取写卡数据
     */
    private void getTradeState(ArrayList<Trade> mList) {
        HashMap<String, String> params = new HashMap<>();
        params.put("supplierId", mGasFeeInfo.supplierId); //供应商ID
        params.put("accountNo", mGasFeeInfo.accountNo); //户号

        StringBuilder mBuild02 = new StringBuilder();
        for (int i = 0; i < mList.size(); i++) {
            mBuild02.append(mList.get(i).outTradeNo);
            if (i != mList.size() - 1) {
                mBuild02.append(",");
            }
        }
        params.put("outTradeNo", mBuild02.toString());

        OkHttpHelper.getInstance().post("http://app.gaspay.example:8080/gas-api/api/customer/gasfee/meter/prepay/update", params, new LoadingCallback<StringResult>(this, true, null) {
            @Override
            public void success(StringResult result) {
                if (result.code.equals("00000")) {
                    getWriteCardData(String.valueOf(Arith.add(mTotal, Double.parseDouble(mCardReadInfo.CardVal))));
                }
            }
        });
    }

    /**
     * 获取写表所需信息
     */
    private void getWriteCardData(String val) {
        HashMap<String, String> params = new HashMap<>();
        params.put("deviceId", mDeviceId);
        params.put("supplierId", mGasFeeInfo.supplierId); //供应商ID
        params.put("accountNo", mGasFeeInfo.accountNo); //户号
        params.put("val", val);
        params.put("cardInfo", cardInfo);
        OkHttpHelper.getInstance().post("http://app.gaspay.example:8080/gas-api/card/ud12_1", params, new LoadingCallback<StringResult>(this, true, null) {
            @Override
            public void success(StringResult result) {
                if (result.code.equals("00000")) {
                    if (!result.body.isEmpty()) {
                        Gson gson = new Gson();
                        mWriteTXCardBean = gson.fromJson(result.body, WriteTXCardBean.class);
                        UD12 = mWriteTXCardBean.ud12;
                        card(WRITE);
                    }
                }
            }
        });
    }

    /**
     * 获取更改密码指令
     */
    private void getWriteCardPW() {
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceId", mDeviceId);
        map.put("password", mWriteTXCardBean.newPw);
        OkHttpHelper.getInstance().post("http://app.gaspay.example:8080/gas-api/card/ud24", map, new LoadingCallback<StringResult>(this, true, null) {
            @Override
            public void success(StringResult result) {
                String UD = result.body;
                mService.sendServerData(UD.getBytes());
            }
        });
    }

    /**
     * 更新写卡状态
     */
    private void updateTradeState(ArrayList<Trade> mList, String state, final String mMessage) {
        HashMap<String, String> params = new HashMap<>();
        params.put("supplierId", mGasFeeInfo.supplierId); //供应商ID
        params.put("accountNo", mGasFeeInfo.accountNo); //户号
        params.put("tradeType", "2");

        StringBuilder mBuilder = new StringBuilder();
        for (int i = 0; i < mList.size(); i++) {
            mBuilder.append(mList.get(i).tradeNo);
            if (i != mList.size() - 1) {
                mBuilder.append(",");
            }
        }
        params.put("tradeNo", mBuilder.toString());
        params.put("writeFlag", state);
        OkHttpHelper.getInstance().post("http://app.gaspay.example:8080/gas-api/api/pay/trade/updateTrade", params, new LoadingCallback<StringResult>(this, true, null) {
            @Override
            public void success(StringResult result) {
                hideLoading();
                if (result.code.equals("00000")) {
                    mReadState = false;
                    getOrderList();
                    if (cbx_card_order_all.isChecked()) cbx_card_order_all.setChecked(false);
                    if (mGasFeeInfo.payMode == 4) tv_order_money.setText("充值气量0.00方");
                    else tv_order_money.setText("充值金额0.00元");

                    new CZCountDialog(CongZiBTCardQuanCunAct_4442_BH.this).builder()
                            .setMsg(mMessage)
                            .setPositiveButton("我知道了", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            }).show();
                }
            }
        });
    }
}
