/*
 * Settles a customer's pending prepaid gas orders onto an IC card through a Bluetooth card reader,
 * with a server building every reader command and checking every reader reply. After the reader
 * connects and notifications open, the read button starts a handshake and card read, and the write
 * button marks the selected orders and writes the new card data. Each reader reply is reassembled
 * in recvData and posted to mHandler. The handler and aessServer choose the next server request
 * from the step held in mCmd. mDeviceId, cardInfo, mCardInfo and wCardData carry results from one
 * step to the next, and updateTradeState reports the final outcome back to the server.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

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
import pw.zalvitix.xftec.bean.WriteTXCardBean;
import pw.zalvitix.xftec.ble.service.BLEService_BH;
import pw.zalvitix.xftec.libs.dialog.CZCountDialog;
import pw.zalvitix.xftec.libs.http.LoadingCallback;
import pw.zalvitix.xftec.libs.http.OkHttpHelper;
import pw.zalvitix.xftec.libs.refresh.MaterialRefreshLayout;
import pw.zalvitix.xftec.libs.refresh.MaterialRefreshListener;
import pw.zalvitix.xftec.receiver.FinishActReceiver;
import pw.zalvitix.xftec.utils.Arith;
import pw.zalvitix.xftec.utils.CodeFormat;
import pw.zalvitix.xftec.utils.ThreadPoolUtils;

@SuppressLint({"HandlerLeak", "LongLogTag"})
public class CongZiBTCardQuanCunAct_4442_XF extends BaseAct {

    //读卡
    public static final int READ = 0;

    //写卡
    public static final int WRITE = 1;

    private static final String TAG = "CongZiBTCardQuanCunAct_4442_BH";

    @Bind(R.id.cz_order_list_listview)
    ListView mListView;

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

    //读卡按钮
    @Bind(R.id.cz_card_order_tv_dk)
    TextView tv_dk;

    //充值按钮
    @Bind(R.id.cz_card_order_tv_cz)
    TextView tv_cz;

    // Registered in processLogic for the XF_FINISH_ACTIVITY_WX_CONG_ZI action and unregistered in
    // onDestroy, so the two calls must stay paired.
    private FinishActReceiver mFinishActReceiver;

    //用户燃气费信息
    private GasFeeInfo mGasFeeInfo;

    //选中的充值订单列表
    public static ArrayList<Trade> mQuanCunList = new ArrayList<>();

    // Full list of pending orders from the last successful getOrderList call. The select-all
    // handler walks it by index, and each index is used as the key in the adapter's isCheckedMap.
    private static ArrayList<Trade> mQuanCunItemInfoList = new ArrayList<>();

    // Sum of the selected orders: gas volume (tradeGasAmount) when payMode is 4, otherwise money
    // (tradeAmount). getTradeState adds the card's current value to it to get the value written to
    // the card.
    public static double mTotal;

    //燃气充值列表适配器
    CzQuanCunGasListAdapter mCzOrderGasListAdapter;

    //金额充值列表适配器
    CzQuanCunMoneyListAdapter mCzOrderMoneyListAdapter;

    //充值写卡对象
    private WriteTXCardBean mWriteTXCardBean;

    //充值卡片信息
    private CardReadInfo mCardReadInfo;

    //服务器返回的写卡信息
    private CardInfo mCardInfo;

    //卡片识别信息
    private String cardInfo;

    // Hex command for the last write, taken from the xf50 response. It is kept so that a retry
    // through card(WRITE) sends the same bytes again without another server request.
    private String wCardData;

    // Wraps the BluetoothDevice passed in the intent. Every BleManager connect, notify, write and
    // disconnect call in this class targets it.
    private BleDevice mBluetoothDevice;

    private BLEService_BH mService;

    //读取卡片判断
    private boolean mReadState = false;

    //蓝牙连接
    private boolean mConnect = false;

    //错误处理
    private boolean mReWrite = false;

    //错误处理次数
    private int mErrCount = 1;

    // Set from the second part of the xf10_02 response and sent with later reader requests. It
    // stays empty until the handshake has reached that step.
    private String mDeviceId = "";

    // Number of notifications received for the frame being assembled. Zero means recvData is
    // waiting for a frame header.
    private int mCount = 0;

    // Number of notifications the current frame needs, computed from the length field in the
    // header notification.
    private int pCount = 0;

    // The reader step in progress, one of the mCARD_ codes. Reader replies are routed by this
    // value, so it must be set before the matching command goes out.
    private int mCmd = 0;

    //卡片类型
    private int CARDTYPE = 1;

    // Collects the hex text of one frame across notifications. It is emptied once the frame is
    // complete.
    private StringBuilder recvData = new StringBuilder();

    private String temporaryVariable;

    // Created while the activity is constructed, so messages run on the main thread. Results from
    // the BLE notify callback and the network callbacks are therefore handled one at a time there.
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //发送读取卡片信息
                case MESSAGE_READ:
                    // The flag is set before the server check. getCardDetail clears it again if
                    // the card belongs to another account.
                    mReadState = true;
                    getCardDetail();
                    break;

                //写卡成功
                case MESSAGE_WRITE:
                    hideLoading();
                    // After a successful write no retry is pending. A later failure would then
                    // skip the first-failure toast and report the orders as failed.
                    mErrCount = 0;
                    // Writes status "1" for every selected trade. The success dialog shown by
                    // updateTradeState closes the activity.
                    updateTradeState(mQuanCunList, "1", "写卡成功！请关闭电源后再上表");
                    break;

                //错误处理
                case MESSAGE_ERROR:
                    hideLoading();
                    String message = "";
                    //未携带错误码时以 arg1 作为错误码
                    int ErrorCode = msg.obj instanceof Object[]
                            ? Integer.parseInt(String.valueOf(((Object[]) msg.obj)[0])) : msg.arg1;
                    // arg2 == 1 marks a write-side error (write or key change), and aessServer
                    // uses arg2 == 2 for read-side errors. mReWrite makes the next press of the
                    // top-up button retry instead of requesting new card data.
                    if (msg.arg2 == 1) {//写卡
                        mReWrite = true;
                        switch (ErrorCode) {
                            case 1:
                                message = "连接错误";
                                break;
                            case 2:
                                // mErrCount starts at 1, so the first failure asks the user to
                                // press top-up again. Any later failure sends them to a service
                                // hall instead.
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
                        }
                        // The first failure only shows a toast. Later failures report status "2"
                        // for the selected trades through updateTradeState.
                        if (mErrCount == 1) {

                            toast(message);
                        } else {
                            updateTradeState(mQuanCunList, "2", message);
                        }
                        // A connection error (code 1) does not use up the retry. Example: a write
                        // fails with code 3, the toast appears and mErrCount drops to 0. The next
                        // press of top-up then calls card(WRITE), and a second failure reports the
                        // orders as failed.
                        if (msg.arg1 != 1) {
                            mErrCount--;
                        }
                    } else if (msg.arg1 == 1) {//读卡
                        toast("连接错误");
                    } else if (msg.arg1 == 2) {//读卡
                        toast("读卡失败");
                    }
                    break;

                case MESSAGE_SEVER:
                    // A complete reader frame as upper-case hex, built by recvData. arg1 is 1 only
                    // for frames from recvData.
                    String data = String.valueOf(msg.obj);
                    if (msg.arg1 == 1) {
                        if (mCmd == mCARD_STEP_ONE) {
                            // Hex characters 14–16 are the frame's eighth byte. During the
                            // handshake the value "01" leads to a request for the next command,
                            // and any other value sends the frame to the server for checking.
                            String str = data.substring(14, 16);
                            HashMap<String, String> map = new HashMap<>();
                            map.put("data", data);
                            if (str.equalsIgnoreCase("01")) {
                                getCmd("http://service.example:8080/gas-api/card/xf10_02", map);
                            } else {
                                aessServer("http://service.example:8080/gas-api/card/xf10_02/recv", map);
                            }
                        } else if (mCmd == mCARD_RESET || mCmd == mCARD_READ || mCmd == mCARD_OVERLAY ||
                                mCmd == mCARD_BUY || mCmd == mCARD_CHANGE_PASSWORD) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("deviceId", mDeviceId);
                            map.put("data", data);
                            aessServer("http://service.example:8080/gas-api/card/xf/recv", map);
                        }
                    }
                    break;
            }
        }
    };

    // Entry point for this screen. The GasFeeInfo travels as a Serializable extra and the device
    // as a Parcelable extra, under the keys processLogic reads back.
    public static void show(Context context, GasFeeInfo gasFeeInfo, BluetoothDevice bluetoothDevice) {
        Intent intent = new Intent(context, CongZiBTCardQuanCunAct_4442_XF.class);
        intent.putExtra("obj_one", gasFeeInfo);
        intent.putExtra("obj_two", bluetoothDevice);
        context.startActivity(intent);
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.cong_zi_card_order_act);
        ButterKnife.bind(this);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void processLogic() {
        setTopTitle("卡片充值");

        // Both extras are read under the keys written by show(). The GasFeeInfo decides the
        // display mode and supplies the account fields for every request.
        mGasFeeInfo = (GasFeeInfo) getIntent().getSerializableExtra("obj_one");

        BluetoothDevice bluetoothDevice = getIntent().getParcelableExtra("obj_two");

        mBluetoothDevice = new BleDevice(bluetoothDevice);

        // The reader connection starts as soon as the screen opens. The read and write buttons
        // stay blocked until onNotifySuccess sets mConnect.
        initService();

        // payMode 4 means the card holds gas volume; any other mode means money. Only the matching
        // adapter is created, so every later adapter access repeats this same test.
        if (mGasFeeInfo.payMode == 4) {//燃气充值列表适配
            mCzOrderGasListAdapter = new CzQuanCunGasListAdapter(this, tv_order_money, cbx_card_order_all);
            mListView.setAdapter(mCzOrderGasListAdapter);
            tv_card_money_text.setText("卡上气量");
            tv_card_money_value.setText("0.00方");
            tv_order_money.setText("充值气量0.00方");
        } else {//金额充值列表适配
            mCzOrderMoneyListAdapter = new CzQuanCunMoneyListAdapter(this, tv_order_money, cbx_card_order_all);
            mListView.setAdapter(mCzOrderMoneyListAdapter);
            tv_card_money_text.setText("卡上金额");
            tv_card_money_value.setText("0.00元");
            tv_order_money.setText("充值金额0.00元");
        }

        // Fills in the account labels and requests the pending order list.
        loadDatas();

        // Load-more is turned off; pulling to refresh only reloads the order list.
        mMaterialRefreshLayout.setLoadMore(false);
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                getOrderList();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {

            }
        });

        mFinishActReceiver = new FinishActReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("XF_FINISH_ACTIVITY_WX_CONG_ZI");
        registerReceiver(mFinishActReceiver, filter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disconnects the reader and destroys the BleManager instance. Removing every pending
        // handler message keeps a queued step from running after the activity is gone.
        mConnect = false;
        BleManager.getInstance().disconnect(mBluetoothDevice);
        BleManager.getInstance().destroy();
        unregisterReceiver(mFinishActReceiver);
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_rl_left:
                finishWithOutAnim();
                break;
        }
    }

    @OnClick({R.id.cz_card_order_cbx_all, R.id.cz_card_order_tv_cz, R.id.cz_card_order_tv_dk})
    public void clickView(View view) {
        switch (view.getId()) {
            case R.id.cz_card_order_tv_dk://读卡
                // mConnect becomes true only after notifications have opened on the reader, not on
                // connect alone.
                if (!mConnect) {
                    new CZCountDialog(this).builder().setMsg("请先连接蓝牙卡片！").
                            setPositiveButton("我知道了", null).show();
                    return;
                }
                // Cleared so the top-up button stays blocked until this new read passes the
                // account check in getCardDetail.
                mReadState = false;
                shakeHand();
                break;
            case R.id.cz_card_order_cbx_all:
                // The selection is rebuilt from scratch on every click, so any orders picked one
                // by one before this are replaced.
                mQuanCunList.clear();
                //金额
                double count = 0;
                //燃气
                double money = 0;
                // Item i in the order list matches key i in the adapter's isCheckedMap, so both
                // lists must stay in the same order.
                for (int i = 0; i < mQuanCunItemInfoList.size(); i++) {
                    if (cbx_card_order_all.isChecked()) {
                        mQuanCunList.add(mQuanCunItemInfoList.get(i));
                        if (mGasFeeInfo.payMode == 4) {
                            money = Arith.add(mQuanCunItemInfoList.get(i).tradeGasAmount, money);
                            mCzOrderGasListAdapter.isCheckedMap.put(i, true);
                        } else {
                            count = Arith.add(mQuanCunItemInfoList.get(i).tradeAmount, count);
                            mCzOrderMoneyListAdapter.isCheckedMap.put(i, true);
                        }
                    } else {
                        // On uncheck, mTotal is reduced here but then overwritten with the loop's
                        // sum of zero, so clearing the box always leaves the total at 0.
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
                // Example: two orders of 30 and 20.5 with the box checked give mTotal 50.5, and
                // the money label reads 充值金额50.50元.
                if (mGasFeeInfo.payMode == 4) {
                    mTotal = money;
                    mCzOrderGasListAdapter.notifyDataSetChanged();
                    mCzOrderGasListAdapter.setTotalMoney(mTotal);
                    // Zero is handled on its own so the label shows 0.00 rather than what the
                    // "#.00" pattern gives for zero.
                    if (mTotal == 0.0) {
                        tv_order_money.setText("充值气量0.00方");
                    } else {
                        tv_order_money.setText("充值气量" + new DecimalFormat("#.00").format(mTotal) + "方");
                    }
                } else {
                    mTotal = count;
                    mCzOrderMoneyListAdapter.notifyDataSetChanged();
                    mCzOrderMoneyListAdapter.setTotalMoney(mTotal);
                    if (mTotal == 0.0) {
                        tv_order_money.setText("充值金额0.00元");
                    } else {
                        tv_order_money.setText("充值金额" + new DecimalFormat("#.00").format(mTotal) + "元");
                    }
                }
                break;
            case R.id.cz_card_order_tv_cz://写卡
                if (!mConnect) {
                    new CZCountDialog(this).builder().setMsg("请先连接蓝牙卡片！").
                            setPositiveButton("我知道了", null).show();
                    return;
                }

                // mReadState is true only after a read whose card matched this account and mode,
                // so mCardReadInfo is filled when this test passes.
                if (!mReadState) {
                    new CZCountDialog(this).builder().setMsg("请先进行读卡操作！").
                            setPositiveButton("我知道了", null).show();
                    return;
                }

                // Unless continueWriteFlag is 1, the card must hold nothing (CardVal "0") before a
                // top-up is allowed.
                if (mGasFeeInfo.continueWriteFlag != 1 && !mCardReadInfo.CardVal.equals("0")) {
                    String warn = "";
                    if (mGasFeeInfo.payMode == 4) {
                        warn = "卡上有气量,请先插表再充值！";
                    } else {
                        warn = "卡上有金额,请先插表再充值！";
                    }
                    new CZCountDialog(this).builder().setMsg(warn).
                            setPositiveButton("我知道了", null).show();
                    return;
                }

                // After the first write failure, mErrCount is 0 and the saved wCardData is sent
                // again. With any other count this click does nothing.
                if (mReWrite) {
                    if (mErrCount == 0) {
                        //重新下发写卡命令
                        card(WRITE);
                    }
                } else {
                    // First attempt: mark the selected orders on the server, then request the
                    // write data.
                    getTradeState(mQuanCunList);
                }

                break;
        }
    }

    // Account labels come from the intent data; the order list comes from the server.
    private void loadDatas() {
        //获取用户信息
        getUserInfo();
        //获取全存订单列表
        getOrderList();
    }

    //获取用户信息
    private void getUserInfo() {
        tv_no_value.setText(mGasFeeInfo.accountNo);
        tv_name_value.setText(mGasFeeInfo.userName);
    }

    //获取用户充值记录
    private void getOrderList() {
        HashMap<String, String> map = new HashMap<>();
        map.put("supplierId", mGasFeeInfo.supplierId);
        map.put("accountNo", mGasFeeInfo.accountNo);
        OkHttpHelper.getInstance().post("http://service.example:8080/gas-api/api/customer/gasfee/meter/prepay/query", map,
                new LoadingCallback<QuanCunListResult>(this, mMaterialRefreshLayout) {
                    @Override
                    public void success(QuanCunListResult quanCunListResult) {
                        // With no pending orders the list is hidden and the stored list is
                        // emptied, so select-all then selects nothing.
                        if (quanCunListResult.body != null && quanCunListResult.body.size() > 0) {
                            mMaterialRefreshLayout.setVisibility(View.VISIBLE);
                            tv_card_order_count.setText("您有" + quanCunListResult.body.size() + "笔待写订单");
                            // The stored list is replaced, but the selected orders in mQuanCunList
                            // and mTotal are left unchanged.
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

    //-----------------------------------------蓝牙连接---------------------------------------//
    private void initService() {
        // BleManager must be initialised before connect. The callbacks below are the only places
        // that change mConnect apart from startNotify and onDestroy.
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
                new CZCountDialog(CongZiBTCardQuanCunAct_4442_XF.this).builder().setMsg("蓝牙连接失败！").
                        setPositiveButton("我知道了", null).show();
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                Log.i(TAG, "蓝牙设备连接成功");
                // Notifications open 200 ms after the connection succeeds rather than right away.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startNotify();
                    }
                }, 200);
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                // Any disconnect blocks the buttons again. Only an unexpected one shows a dialog
                // to the user.
                mConnect = false;
                if (isActiveDisConnected) {
                    Log.i(TAG, "主动断开蓝牙设备");
                } else {
                    Log.i(TAG, "蓝牙设备异常断开");
                    new CZCountDialog(CongZiBTCardQuanCunAct_4442_XF.this).builder().setMsg("蓝牙连接已断开！").
                            setPositiveButton("我知道了", null).show();
                }
            }
        });
    }

    public void startNotify() {
        // Subscribes to the reader's notify characteristic under the given service UUID. Every
        // notification goes to recvData for reassembly.
        BleManager.getInstance().notify(
                mBluetoothDevice,
                "0000FF92-0000-1000-8000-00805F9B34FB",
                "00009601-0000-1000-8000-00805F9B34FB",
                new BleNotifyCallback() {

                    @Override
                    public void onNotifySuccess() {
                        Log.i(TAG, "消息监听打开成功");
                        toast("连接成功");
                        // The only place that allows reads and writes from the buttons.
                        mConnect = true;
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        mConnect = false;
                        Log.i(TAG, "消息监听打开失败:" + exception.toString());
                        new CZCountDialog(CongZiBTCardQuanCunAct_4442_XF.this).builder().setMsg("蓝牙连接已断开！").
                                setPositiveButton("我知道了", null).show();
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        recvData(data);
                    }
                });
    }

    //拼接设备分包返回的数据,收齐后交给服务器处理
    private void recvData(byte[] bytes) {
        // The raw notification is converted to upper-case hex, so every offset in this method
        // counts hex characters.
        String receive = CodeFormat.byteArr2HexStr(bytes).toUpperCase(Locale.US);
        Log.i(TAG, "命令接收:" + receive);
        // A frame starts with a notification whose first byte is "53". Other notifications are
        // added only while a frame is in progress.
        if (mCount == 0 && receive.substring(0, 2).equalsIgnoreCase("53")) {
            mCount++;
            // Hex characters 8–12 hold a two-byte length, passed through hexHigh2Low before
            // parsing. Example: a length of 100 gives p = 200 + 17 = 217. 217 / 40 = 5 with
            // remainder 17, so pCount becomes 6 notifications of up to 40 hex characters each.
            String packet = receive.substring(8, 12);
            packet = CodeFormat.hexHigh2Low(packet);
            int p = CodeFormat.hexStr2Int(packet) * 2;
            p = p + 17;
            pCount = p / 40;
            if (p % 40 != 0) {
                pCount++;
            }
            recvData.append(receive);
        } else if (mCount != 0) {
            mCount++;
            recvData.append(receive);
        }
        // Once the expected number of notifications has arrived, the counter and buffer are reset
        // before dispatch, so the next header starts a new frame.
        if (mCount == pCount) {
            String mCardData = recvData.toString();
            Log.i(TAG, "完整命令接收:" + mCardData);
            mCount = 0;
            recvData.setLength(0);
            Message msg = new Message();
            msg.what = MESSAGE_SEVER;
            msg.obj = mCardData;
            msg.arg1 = 1;
            mHandler.sendMessage(msg);
        }

    }

    //---------------------------------------------------------------------服务器start----------------------------------------//
    //握手
    private void shakeHand() {
        // mCmd is set before the request, because the reader's reply to this command is routed as
        // a handshake reply.
        mCmd = mCARD_STEP_ONE;
        OkHttpHelper.getInstance().post("http://service.example:8080/gas-api/card/xf10_01",
                null, new LoadingCallback<StringResult>(this, true, null) {
                    @Override
                    public void success(StringResult stringResult) {
                        String data = stringResult.body;
                        // A non-empty body is the hex handshake command for the reader; an empty
                        // body ends the read and resets the card.
                        if (!data.isEmpty()) {
                            sendData(CodeFormat.hexStr2ByteArr(data), "下发认证命令");
                        } else {
                            handFailed();
                        }
                    }
                });
    }

    //握手失败
    private void handFailed() {
        // Closes the loading view, tells the user the read failed and sends a reset command, which
        // leaves mCmd on the reset step.
        hideLoading();
        new CZCountDialog(CongZiBTCardQuanCunAct_4442_XF.this).builder().setMsg("读卡失败！请联系客服人员").
                setPositiveButton("我知道了", null).show();
        resetTheCard();
    }

    //发送指令
    private void sendData(byte[] command, String cmd) {
        // Writes the command bytes to the reader's write characteristic. The reader's answer
        // arrives later through the notify callback, not through this callback.
        BleManager.getInstance().write(
                mBluetoothDevice,
                "0000FF92-0000-1000-8000-00805F9B34FB",
                "00009600-0000-1000-8000-00805F9B34FB",
                command,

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

    //服务器校验设备返回的数据
    private void aessServer(String url, HashMap<String, String> params) {
        // Posts a reader frame for checking. On a result of "AA" it moves to the next step for
        // mCmd; any other result becomes a MESSAGE_ERROR for the handler.
        OkHttpHelper.getInstance().post(url, params,
                new LoadingCallback<StringResult>(this, true, null) {
                    @Override
                    public void success(StringResult stringResult) {
                        String data = stringResult.body;
                        if (!TextUtils.isEmpty(data)) {
                            try {
                                JSONObject jsonObject = new JSONObject(data);
                                // The server's JSON body must contain "result", and also "content"
                                // on the read step. A missing key throws a JSONException, which is
                                // only printed.
                                if ("AA".equalsIgnoreCase(jsonObject.getString("result"))) {
                                    switch (mCmd) {
                                        // A confirmed handshake leads to a read of 256 bytes from
                                        // address 0. The map passed in is reused for this request
                                        // after it is cleared.
                                        case mCARD_STEP_ONE:
                                            params.clear();
                                            params.put("deviceId", mDeviceId);
                                            params.put("cardType", "1");
                                            params.put("address", "0");
                                            params.put("length", "256");
                                            params.put("data", "");
                                            mCmd = mCARD_READ;
                                            getCmd("http://service.example:8080/gas-api/card/xf30", params);
                                            break;
                                        case mCARD_READ:
                                            // The server's decoded card content is kept and later
                                            // sent to both the ic/read and the ic/write requests.
                                            cardInfo = jsonObject.getString("content");
                                            getCardDetail();
                                            break;
                                        case mCARD_OVERLAY:
                                        case mCARD_BUY://写卡
                                            // If the new key equals the current one, the write is
                                            // complete and MESSAGE_WRITE (1) is sent. Otherwise
                                            // the card key is changed first, and that step's
                                            // confirmation sends the same message.
                                            if (mCardInfo.VerifyPw.equalsIgnoreCase(mCardInfo.NewPw)) {
                                                Message message = new Message();
                                                message.what = 1;
                                                mHandler.sendMessage(message);
                                            } else {
                                                getWriteCardPW();
                                            }
                                            break;
                                        case mCARD_CHANGE_PASSWORD:
                                            Message message = new Message();
                                            message.what = 1;
                                            mHandler.sendMessage(message);
                                            break;
                                    }
                                } else {
                                    // Codes in arg1: 2 = read failure, 3 = write failure, 4 = key
                                    // update failure. arg2 1 marks write-side steps for the
                                    // handler's retry logic.
                                    Message msg = new Message();
                                    msg.what = 2;
                                    if (mCmd == mCARD_STEP_ONE || mCmd == mCARD_READ) {
                                        msg.arg2 = 2;
                                        msg.arg1 = 2;
                                    } else if (mCmd == mCARD_OVERLAY || mCmd == mCARD_BUY) {
                                        msg.arg2 = 1;
                                        msg.arg1 = 3;
                                    } else if (mCmd == mCARD_CHANGE_PASSWORD) {
                                        msg.arg2 = 1;
                                        msg.arg1 = 4;
                                    }
                                    mHandler.sendMessage(msg);
                                    // Read-side failures also reset the card through handFailed,
                                    // besides the toast from the handler.
                                    if (mCmd == mCARD_STEP_ONE || mCmd == mCARD_READ) {
                                        handFailed();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // An empty response body is handled as a failed read on every step.
                            handFailed();
                        }
                    }
                });
    }

    //当前下发的命令步骤
    private static final int mCARD_STEP_ONE = 0x10;

    // Reset step, set by resetTheCard. handleMessage sends its replies to the shared recv endpoint
    // like the read and write steps.
    private static final int mCARD_RESET = 0x20;

    private static final int mCARD_READ = 0x30;

    private static final int mCARD_OVERLAY = 0x40;

    private static final int mCARD_BUY = 0x50;

    private static final int mCARD_CHANGE_PASSWORD = 0x60;

    //卡片重置
    private void resetTheCard() {
        // Requests the reset command for this device and card type and sends whatever hex body
        // comes back to the reader.
        mCmd = mCARD_RESET;
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceId", mDeviceId);
        map.put("cardType", String.valueOf(CARDTYPE));
        OkHttpHelper.getInstance().post("http://service.example:8080/gas-api/card/xf20", map,
                new LoadingCallback<StringResult>(this, true, null) {

                    @Override
                    public void success(StringResult stringResult) {
                        String str = stringResult.body;
                        sendData(CodeFormat.hexStr2ByteArr(str), "下发读卡命令");
                    }
                });
    }

    //操作卡片
    private void card(int cmd) {
        // The TYPE value is READ or WRITE. The map is handed to sendCommand on the thread pool.
        Map<String, Object> map = new HashMap<>();
        map.put("TYPE", cmd);
        operateCard(map);
    }

    //在线程池中执行读写卡
    private class sendCommand implements Runnable {
        /**
         * Holds the TYPE entry that run() reads; the map comes from card().
         */
        private Map<String, Object> param = null;
        private Message msg = null;

        public sendCommand(Map<String, Object> map) {
            this.param = map;
        }

        @Override
        public void run() {
            // TYPE is unboxed from Object, so it must hold an Integer.
            int type = (int) param.get("TYPE");
            if (type == READ) {
                readCard();
            } else if (type == WRITE) {
                writeCard();
            }
        }

        private void writeCard() {
            // Resends the saved xf50 command from the pool thread. wCardData is filled only once
            // an xf50 response has arrived.
            if(!wCardData.isEmpty()){
                Log.i(TAG, "writeCard: 开始写卡");
                sendData(CodeFormat.hexStr2ByteArr(wCardData), "下发写卡命令");
            }
        }

        @Deprecated
        private void readCard() {

        }

    }

    private void operateCard(Map<String, Object> map) {
        // The command is sent from a pool thread rather than the main thread.
        ThreadPoolUtils.execute(new sendCommand(map));
    }

    //获取下发指令
    private void getCmd(String url, HashMap<String, String> params) {
        // The URL picks what the body means, so each case label must match exactly the URL string
        // passed in by the caller.
        OkHttpHelper.getInstance().post(url, params,
                new LoadingCallback<StringResult>(this, true, null) {

                    @Override
                    public void success(StringResult stringResult) {
                        String str = stringResult.body;
                        if (!TextUtils.isEmpty(str)) {
                            switch (url) {
                                case "http://service.example:8080/gas-api/card/xf10_02":
                                    //握手
                                    mDeviceId = str.split("%")[1];
                                    sendData(CodeFormat.hexStr2ByteArr(str.split("%")[0]), "下发验证命令");
                                    break;
                                case "http://service.example:8080/gas-api/card/xf30":
                                    //读卡
                                    sendData(CodeFormat.hexStr2ByteArr(str), "下发读卡命令");
                                    break;
                                case "http://service.example:8080/gas-api/card/xf50":
                                    //写卡参数
                                    wCardData = str;
                                    sendData(CodeFormat.hexStr2ByteArr(str), "下发写卡命令");
                                    break;
                                case "http://service.example:8080/gas-api/card/xf60":
                                    //修改密钥
                                    sendData(CodeFormat.hexStr2ByteArr(str), "下发修改密钥命令");
                                    break;
                            }

                        } else {
                            handFailed();
                        }
                    }
                });
    }

    //读取卡片信息
    private void getCardDetail() {
        // cardInfo holds the content from the last confirmed read step.
        HashMap<String, String> map = new HashMap<>();
        map.put("supplierId", mGasFeeInfo.supplierId);
        map.put("cardInfo", cardInfo);
        OkHttpHelper.getInstance().post("http://service.example:8080/gas-api/ic/read", map,
                new LoadingCallback<StringResult>(this, true, null) {
                    @Override
                    public void success(StringResult stringResult) {
                        hideLoading();
                        // Any code other than "00000" ends here without a dialog, beyond closing
                        // the loading view.
                        if (stringResult.code.equals("00000")) {
                            Gson gson = new Gson();
                            mCardReadInfo = gson.fromJson(stringResult.body, CardReadInfo.class);
                            //1111:成功,2222:读卡失败,3333:卡号不正确,4444:表号不正确,5555:判卡失败
                            if (mCardReadInfo.RetCode.equals("1111")) {//读卡成功
                                if (mGasFeeInfo.payMode == 4) {//燃气充值
                                    // Gas-mode accounts need ChargeMode "2" and money-mode
                                    // accounts need ChargeMode "1". The card's account number must
                                    // also match, or the read is rejected and writing stays
                                    // blocked.
                                    if (!mCardReadInfo.ChargeMode.equals("2") ||
                                            !mCardReadInfo.AccountNo.equals(mGasFeeInfo.accountNo)) {
                                        mReadState = false;
                                        new CZCountDialog(CongZiBTCardQuanCunAct_4442_XF.this).builder().setMsg("非此账户的用户卡").
                                                setPositiveButton("我知道了", null).show();
                                        return;
                                    } else {
                                        // Zero has its own label; other values use the "#.00"
                                        // pattern, so 12.5 shows as 12.50.
                                        if (Double.parseDouble(mCardReadInfo.CardVal) == 0) {
                                            tv_card_money_value.setText("0.00方");
                                        } else {
                                            tv_card_money_value.setText(new DecimalFormat("#.00").format(Double.parseDouble(mCardReadInfo.CardVal)) + "方");
                                        }
                                    }
                                } else {
                                    if (!mCardReadInfo.ChargeMode.equals("1") ||
                                            !mCardReadInfo.AccountNo.equals(mGasFeeInfo.accountNo)) {
                                        mReadState = false;
                                        new CZCountDialog(CongZiBTCardQuanCunAct_4442_XF.this).builder().setMsg("非此账户的用户卡").
                                                setPositiveButton("我知道了", null).show();
                                        return;
                                    } else {
                                        if (Double.parseDouble(mCardReadInfo.CardVal) == 0) {
                                            tv_card_money_value.setText("0.00元");
                                        } else {
                                            tv_card_money_value.setText(new DecimalFormat("#.00").format(Double.parseDouble(mCardReadInfo.CardVal)) + "元");
                                        }
                                    }
                                }
                                toast("读卡成功");
                                // From here on the top-up button passes its read check and
                                // mCardReadInfo may be used.
                                mReadState = true;
                            } else if (mCardReadInfo.RetCode.equals("2222")) {//读卡失败
                                new CZCountDialog(CongZiBTCardQuanCunAct_4442_XF.this).builder().setMsg("读卡失败！").
                                        setPositiveButton("我知道了", null).show();
                            } else if (mCardReadInfo.RetCode.equals("3333")) {//卡号不正确
                                new CZCountDialog(CongZiBTCardQuanCunAct_4442_XF.this).builder().setMsg("卡号不正确！").
                                        setPositiveButton("我知道了", null).show();
                            } else if (mCardReadInfo.RetCode.equals("4444")) {//表号不正确
                                new CZCountDialog(CongZiBTCardQuanCunAct_4442_XF.this).builder().setMsg("表号不正确！").
                                        setPositiveButton("我知道了", null).show();
                            } else if (mCardReadInfo.RetCode.equals("5555")) {//判卡失败
                                new CZCountDialog(CongZiBTCardQuanCunAct_4442_XF.this).builder().setMsg("判卡失败！").
                                        setPositiveButton("我知道了", null).show();
                            }
                        }
                    }
                });
    }

    //下发写卡买气指令
    private void getWriteCardData(String total) {
        // val is the card's new total value as a decimal string, built by getTradeState from the
        // order total plus the current card value.
        HashMap<String, String> map = new HashMap<>();
        map.put("supplierId", mGasFeeInfo.supplierId);
        map.put("accountNo", mGasFeeInfo.accountNo);
        map.put("val", total);
        map.put("cardInfo", cardInfo);
        OkHttpHelper.getInstance().post("http://service.example:8080/gas-api/ic/write", map,
                new LoadingCallback<StringResult>(this, true, null) {
                    @Override
                    public void success(StringResult stringResult) {
                        // Only RetCode "0" continues. Other codes and non-"00000" responses end
                        // without a message.
                        if (stringResult.code.equals("00000") && !stringResult.body.isEmpty()) {
                            Gson gson = new Gson();
                            CardWriteInfo cardWriteInfo = gson.fromJson(stringResult.body, CardWriteInfo.class);
                            if (cardWriteInfo.RetCode.equals("0")) {
                                mCardInfo = cardWriteInfo.RetVal;
                                HashMap<String, String> map = new HashMap<>();
                                map.put("deviceId", mDeviceId);
                                map.put("cardType", "1");
                                //旧密钥
                                map.put("cardKey", mCardInfo.VerifyPw);
                                // Writes start at address 32 for 224 bytes, ending at byte 256
                                // like the read. substring(64) skips 64 hex characters, which are
                                // 32 bytes, so the data lines up with that address.
                                map.put("address", "32");
                                map.put("length", "224");
                                map.put("data", mCardInfo.CardInfo.substring(64));
                                // The reader's reply to this command goes to the write branch of
                                // aessServer.
                                mCmd = mCARD_BUY;
                                getCmd("http://service.example:8080/gas-api/card/xf50", map);
                            }
                        }
                    }
                });
    }

    //获取修改密钥指令
    private void getWriteCardPW() {
        // Both keys come from the ic/write response saved in mCardInfo.
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceId", mDeviceId);
        map.put("cardType", "1");
        map.put("oldCardKey", mCardInfo.VerifyPw);
        map.put("newCardKey", mCardInfo.NewPw);
        OkHttpHelper.getInstance().post("http://service.example:8080/gas-api/card/xf60", map,
                new LoadingCallback<StringResult>(this, true, null) {
                    @Override
                    public void success(StringResult stringResult) {
                        String data = stringResult.body;
                        // The reader's confirmation of the key change is what finally sends
                        // MESSAGE_WRITE.
                        mCmd = mCARD_CHANGE_PASSWORD;
                        sendData(CodeFormat.hexStr2ByteArr(data), "下发修改密钥命令");
                    }
                });
    }
    //---------------------------------------------------------------------服务器end----------------------------------------//

    //更新选中订单状态后写卡
    private void getTradeState(ArrayList<Trade> tradeList) {
        HashMap<String, String> map = new HashMap<>();
        map.put("supplierId", mGasFeeInfo.supplierId);
        map.put("accountNo", mGasFeeInfo.accountNo);
        StringBuilder stringBuilder = new StringBuilder();
        // Joins outTradeNo values with commas and no trailing comma. Example: orders A and B give
        // "A,B".
        for (int i = 0; i < tradeList.size(); i++) {
            stringBuilder.append(tradeList.get(i).outTradeNo);
            if (i != tradeList.size() - 1) {
                stringBuilder.append(",");
            }
        }
        map.put("outTradeNo", stringBuilder.toString());
        OkHttpHelper.getInstance().post("http://service.example:8080/gas-api/api/customer/gasfee/meter/prepay/update", map,
                new LoadingCallback<StringResult>(this, true, null) {
                    @Override
                    public void success(StringResult stringResult) {
                        // Only after the server has marked the orders is the write data requested.
                        // Example: mTotal 50.5 and CardVal "0" send val "50.5"; with
                        // continueWriteFlag 1 and CardVal "10" the value would be 60.5.
                        if (stringResult.code.equals("00000")) {
                            //充值
                            getWriteCardData(String.valueOf(Arith.add(mTotal, Double.parseDouble(mCardReadInfo.CardVal))));
                        }
                    }
                });
    }

    //修改用户充值状态
    private void updateTradeState(final ArrayList<Trade> tradeList, String status, final String message) {
        // Reports the write result for the selected trades. status is "1" after a successful write
        // and "2" after repeated write failures.
        HashMap<String, String> map = new HashMap<>();
        map.put("supplierId", mGasFeeInfo.supplierId);
        map.put("accountNo", mGasFeeInfo.accountNo);
        map.put("tradeType", "2");
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < tradeList.size(); i++) {
            stringBuilder.append(tradeList.get(i).tradeNo);
            if (i != tradeList.size() - 1) {
                stringBuilder.append(",");
            }
        }
        // This request identifies trades by tradeNo, unlike getTradeState, which sends outTradeNo.
        map.put("tradeNo", stringBuilder.toString());
        map.put("writeFlag", status);
        OkHttpHelper.getInstance().post("http://service.example:8080/gas-api/api/pay/trade/updateTrade", map,
                new LoadingCallback<StringResult>(this, true, null) {
                    @Override
                    public void success(StringResult stringResult) {
                        hideLoading();
                        if (stringResult.code.equals("00000")) {
                            // A new read is needed before another write, and the order list
                            // reloads to show what is still pending.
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
                            // The dialog's button closes the activity, so the message is the last
                            // thing shown on this screen after a reported outcome.
                            new CZCountDialog(CongZiBTCardQuanCunAct_4442_XF.this).builder().setMsg(message).
                                    setPositiveButton("我知道了", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finish();
                                        }
                                    }).show();
                        }
                    }
                });
    }

    //读卡
    public static final int MESSAGE_READ = 0;

    //写卡成功
    public static final int MESSAGE_WRITE = 1;

    //错误处理
    public static final int MESSAGE_ERROR = 2;

    //接收到的设备数据
    public static final int MESSAGE_SEVER = 3;

}
