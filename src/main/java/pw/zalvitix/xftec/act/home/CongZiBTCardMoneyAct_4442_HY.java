/*
 * Runs a recharge screen for a card reached over Bluetooth LE: it reads the card, asks the server
 * to decode it, takes payment, then writes server-supplied data back to the card and reports the
 * outcome. A bound BLE service delivers GATT events through broadcasts, and the receiver collects
 * card responses into the shared list mList and raises mState. Card commands run on a pool thread
 * that sends a command, polls mState in 100 ms steps and posts the result to a main-thread
 * Handler. The order is: card READ, the read endpoint, addMoney, trade polling until paid,
 * fetching write data, card WRITE, then the trade update.
 */
package pw.zalvitix.xftec.act.home;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.base.BaseAct;
import pw.zalvitix.xftec.base.Config;
import pw.zalvitix.xftec.base.TopView;
import pw.zalvitix.xftec.bean.CardInfo;
import pw.zalvitix.xftec.bean.CardReadInfo;
import pw.zalvitix.xftec.bean.CardWriteInfo;
import pw.zalvitix.xftec.bean.GasFeeInfo;
import pw.zalvitix.xftec.bean.PayType;
import pw.zalvitix.xftec.bean.StringResult;
import pw.zalvitix.xftec.bean.Trade;
import pw.zalvitix.xftec.bean.TradeInfo;
import pw.zalvitix.xftec.bean.WXResult;
import pw.zalvitix.xftec.ble.service.BLEService_HY;
import pw.zalvitix.xftec.ble.util.CommonData;
import pw.zalvitix.xftec.ble.util.HyBleApduControl;
import pw.zalvitix.xftec.ble.util.SampleGattAttributes;
import pw.zalvitix.xftec.libs.dialog.CZCountDialog;
import pw.zalvitix.xftec.libs.dialog.QCCountDialog;
import pw.zalvitix.xftec.libs.http.LoadingCallback;
import pw.zalvitix.xftec.libs.http.OkHttpHelper;
import pw.zalvitix.xftec.libs.pay.zfb.Alipay;
import pw.zalvitix.xftec.libs.pay.zfb.PayResult;
import pw.zalvitix.xftec.receiver.FinishActReceiver;
import pw.zalvitix.xftec.utils.Arith;
import pw.zalvitix.xftec.utils.CodeFormat;
import pw.zalvitix.xftec.utils.ThreadPoolUtils;

/**
 * The suppressed lint check concerns the anonymous Handler subclasses below, which hold a
 * reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class CongZiBTCardMoneyAct_4442_HY extends BaseAct {
    /**
     * Type code passed to card() and read back by sendCommand; it must differ from READ below.
     */
    public static final int WRITE = 1;

    /**
     * Values of Message.what that the pool thread posts to handler. READ carries the two raw
     * responses and WRITE signals a finished write. ERROR uses arg1 for the failing step and arg2
     * = 1 for the write path.
     */
    public static final int MESSAGE_READ = 0;
    public static final int MESSAGE_WRITE = 1;
    public static final int MESSAGE_ERROR = 2;

    private static final String TAG = "Test_" + CongZiBTCardMoneyAct_4442_HY.class.getSimpleName();

    private BLEService_HY mBluetoothLeService;
    private BluetoothDevice mBluetoothDevice;
    /**
     * Takes command strings and packet write events for the card. Its delayCardCancel is called in
     * card() before each operation, and delayCardSend is called again by handler once a result
     * arrives.
     */
    private HyBleApduControl mBLEAC;
    /**
     * The characteristic currently subscribed for notifications; setNotify turns the old one off
     * before replacing it.
     */
    private BluetoothGattCharacteristic mNotifyCharacteristic;

    @Bind(R.id.cz_cm_tv_1) TextView tv_1;
    @Bind(R.id.cz_cm_tv_2) TextView tv_2;
    @Bind(R.id.cz_cm_tv_3) TextView tv_3;
    @Bind(R.id.cz_cm_tv_4) TextView tv_4;
    @Bind(R.id.cz_cm_tv_no_value) TextView tv_no_value;
    @Bind(R.id.cz_cm_tv_name_value) TextView tv_name_value;
    @Bind(R.id.cz_cm_tv_card_money_value) TextView tv_card_money_value;
    @Bind(R.id.cz_cm_tv_cz) TextView cz_tv_cz;

    @Bind(R.id.cz_cm_et_money) EditText et_money;

    @Bind(R.id.cz_cm_ll_pay_type_content) LinearLayout ll_pay_type_content;
    @Bind(R.id.cz_cm_ll_add_bank) LinearLayout ll_add_bank;
    @Bind(R.id.cz_cm_rl_add_bank_panel) RelativeLayout rl_bank_panel;

    public static final int READ = 0;

    private GasFeeInfo mGasFeeInfo;
    private CardInfo mCardInfo;
    private CardReadInfo mCardReadInfo;

    /**
     * Server pay-way code for the selected method. loadDatas may switch it to alipay, and a tap on
     * a pay-type row changes it.
     */
    public String mPayType = "wxpay";
    public ArrayList<PayType> mTypes = new ArrayList<>();

    /**
     * Card responses gathered by mGattUpdateReceiver on the main thread and read by readCard and
     * writeCard on a pool thread. It is cleared before each command so that response positions
     * match command order.
     */
    private List<String> mList = new ArrayList<>();
    /**
     * Set true when a response other than "00" arrives; each polling loop stops on it and resets
     * it to false afterwards.
     */
    private boolean mState = false;

    private boolean mConnect = false;

    /**
     * True only after getCardDetail accepts the card for this account, and charging is refused
     * until then. A new read result, a disconnect or an accepted trade update clears it again.
     */
    private boolean mReadState = false;
    /**
     * Set by a write-path error so the next charge tap retries card(WRITE) instead of paying
     * again; writeCard clears it when it starts.
     */
    private boolean mReWrite = false;
    /**
     * Shared poll counter; each wait loop stops once it exceeds MaxCount. With 50, the loop sleeps
     * 52 times at 100 ms, about 5.2 s, before giving up.
     */
    private int mCount = 0;
    private int MaxCount = 50;
    /**
     * Retry budget for writes. It drops from 1 to 0 after the first failure, which allows one
     * retry, and to -1 after a second failure, after which a charge tap does nothing. A successful
     * write sets it to 0.
     */
    private int mErrCount = 1;

    /**
     * Chosen preset, 1 to 4, or -1 for the typed amount. Starting at 1 means addMoney uses the
     * first preset until another choice is made.
     */
    private int mIndex = 1;

    /**
     * Card contents from a successful read, with each response's four-character status suffix
     * removed. Both server card endpoints receive it, and writeCard uses it for the rollback
     * write.
     */
    private String cardInfo;

    private String mTradeNo = "";
    /**
     * Set to 1 when a wxpay order is launched. onResume checks it together with Config.isWXPay to
     * continue the flow after returning from the payment app.
     */
    private int mPayState = 0;
    /**
     * Amount paid in this trade, added to the card balance when write data is requested.
     */
    private double mPayAmount = 0;

    /**
     * Starts this screen. The extras must be a GasFeeInfo under obj_one and the BluetoothDevice
     * under obj_two, because processLogic reads them with those keys.
     */
    public static void show(Context context, GasFeeInfo gasFeeInfo, BluetoothDevice bluetoothDevice) {
        Intent intent = new Intent(context, CongZiBTCardMoneyAct_4442_HY.class);
        intent.putExtra("obj_one", gasFeeInfo);
        intent.putExtra("obj_two", bluetoothDevice);
        context.startActivity(intent);
    }

    /**
     * Preset amount buttons: a tap resets all four, clears the typed amount and highlights the
     * tapped one. clearAll must run before mIndex is taken from the tag set in processLogic,
     * because clearAll sets mIndex to -1.
     */
    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView tv = (TextView) v;
            clearAll();
            et_money.setText("");
            mIndex = (int) v.getTag();
            tv.setBackgroundResource(R.drawable.icon_gas_cz_bg_2);
            tv.setTextColor(Color.WHITE);
        }
    };

    /**
     * Registers the GATT receiver while the screen is visible and reconnects the device if the
     * service is already bound. mBLEAC must already exist, so this relies on processLogic having
     * run.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        if (mBluetoothLeService != null) {
            mBluetoothLeService.connect(mBluetoothDevice.getAddress());
        }
        mBLEAC.delayCardSend();
        // After returning from a wxpay payment, both flags are reset so that the trade state is
        // polled only once per payment.
        if (mPayState == 1 && Config.isWXPay == 1) {
            mPayState = 0;
            Config.isWXPay = 0;
            toast("支付成功,等待写卡...");
            getTradeState();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mGattUpdateReceiver);
    }

    /**
     * Releases the service binding, stops card activity and unregisters the finish receiver set up
     * in processLogic; onPause has already removed the GATT receiver.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(mServiceConnection);
        mBluetoothLeService = null;

        mBLEAC.delayCardCancel();
        mList.clear();
        hideSoftInput(et_money);

        unregisterReceiver(mFinishActReceiver);
    }

    private FinishActReceiver mFinishActReceiver;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.cong_zi_card_money_act);
        ButterKnife.bind(this);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    /**
     * Reads the extras, binds the BLE service, tags the preset buttons, fills in user info and pay
     * types, and listens for the finish broadcast. A failed bind only shows a message and opens
     * CongZiBTCardAct_HY; this screen is not finished here.
     */
    @Override
    protected void processLogic() {
        setTopTitle("卡片充值");
        initRsView();
        mBLEAC = new HyBleApduControl();
        mGasFeeInfo = (GasFeeInfo) getIntent().getSerializableExtra("obj_one");
        mBluetoothDevice = getIntent().getParcelableExtra("obj_two");

        if (!connect()) {
            toast("蓝牙卡连接失败");
            CongZiBTCardAct_HY.show(this, mGasFeeInfo);
        }

        // Tags 1 to 4 map to the 100 to 400 presets in addMoney.
        tv_1.setTag(1);
        tv_2.setTag(2);
        tv_3.setTag(3);
        tv_4.setTag(4);

        tv_1.setOnClickListener(mListener);
        tv_2.setOnClickListener(mListener);
        tv_3.setOnClickListener(mListener);
        tv_4.setOnClickListener(mListener);
        loadDatas();
        mFinishActReceiver = new FinishActReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("XF_FINISH_ACTIVITY_WX_CONG_ZI");
        registerReceiver(mFinishActReceiver, filter);

        rl_bank_panel.setVisibility(View.GONE);
    }

    /**
     * Back button: stops card activity and clears pending responses before leaving without
     * animation.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_rl_left:
                mBLEAC.delayCardCancel();
                mList.clear();
                hideSoftInput(et_money);
                finishWithOutAnim();
                break;
        }
    }

    /**
     * Handles add bank, read card and charge. Charging requires a successful read, and unless
     * continueWriteFlag is 1, a card whose CardVal is not "0" is rejected. If the last write
     * failed and the budget allows (mReWrite set and mErrCount 0), the write is retried without a
     * new payment; otherwise addMoney starts a new payment. For wxpay the same choice runs only
     * after the notice dialog is confirmed.
     */
    @OnClick({R.id.cz_cm_tv_cz, R.id.cz_cm_tv_dk, R.id.cz_cm_ll_add_bank})
    public void clickView(View v) {
        switch (v.getId()) {
            case R.id.cz_cm_ll_add_bank:
                BankAddAct.show(this);
                break;
            case R.id.cz_cm_tv_cz:
                if (!mReadState) {
                    new CZCountDialog(this).builder().setMsg("请先进行读卡操作！").setPositiveButton("我知道了", null).show();
                    return;
                }

                if (mGasFeeInfo.continueWriteFlag != 1 && !mCardReadInfo.CardVal.equals("0")) {
                    new CZCountDialog(this).builder().setMsg("卡上有金额,请先插表再充值！").setPositiveButton("我知道了", null).show();
                    return;
                }

                if (mPayType.equals("wxpay")) {
                    new CZCountDialog(this)
                            .builder()
                            .setMsg("微信支付成功后，请点击'返回商家'以便写卡")
                            .setPositiveButton("我知道了", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (mReWrite) {
                                        if (mErrCount == 0)
                                            card(WRITE);
                                    } else {
                                        addMoney();
                                    }
                                }
                            })
                            .show();
                } else {
                    if (mReWrite) {
                        if (mErrCount == 0)
                            card(WRITE);
                    } else {
                        addMoney();
                    }
                }
                break;
            case R.id.cz_cm_tv_dk:
                card(READ);
                break;
        }
    }

    /**
     * Rebuilds one row per entry in mTypes, each followed by a separator. A tap marks the tapped
     * name checked and every other entry unchecked, copies its type into mPayType and rebuilds the
     * rows so the check marks follow. Rows are matched by display name, so two entries with the
     * same name would both end up checked.
     */
    public void addPayTypes() {
        ll_pay_type_content.removeAllViews();
        for (PayType payType : mTypes) {
            View view = View.inflate(this, R.layout.cong_zi_type_item, null);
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
                    String name = (String) v.getTag();
                    for (PayType type : mTypes) {
                        if (name.equals(type.name)) {
                            type.checked = true;
                            mPayType = type.type;
                            continue;
                        }
                        type.checked = false;
                    }
                    addPayTypes();
                }
            });
            ll_pay_type_content.addView(view);
            ll_pay_type_content.addView(getLineView());
        }
    }

    /**
     * Builds the pay options from the supplier's two use-state strings, adding a method only when
     * its state is "1". With both at "1", wxpay comes first and checked; with one at "1" and the
     * other at "2", only that method is added, checked. Any other combination adds nothing, and
     * mPayType stays "wxpay".
     */
    private void loadDatas() {
        getUserInfo();
        if (mGasFeeInfo.supplier.wxpayUseState.equalsIgnoreCase("1") && mGasFeeInfo.supplier.alipayUseState.equalsIgnoreCase("1")) {
            mTypes.add(new PayType(R.drawable.icon_cz_wx, "wxpay", "微信支付", true));
            mTypes.add(new PayType(R.drawable.icon_cz_zfb, "alipay", "支付宝支付", false));
        } else if (mGasFeeInfo.supplier.wxpayUseState.equalsIgnoreCase("1") && mGasFeeInfo.supplier.alipayUseState.equalsIgnoreCase("2")) {
            mTypes.add(new PayType(R.drawable.icon_cz_wx, "wxpay", "微信支付", true));
        } else if (mGasFeeInfo.supplier.wxpayUseState.equalsIgnoreCase("2") && mGasFeeInfo.supplier.alipayUseState.equalsIgnoreCase("1")) {
            mTypes.add(new PayType(R.drawable.icon_cz_zfb, "alipay", "支付宝支付", true));
            mPayType = "alipay";
        } else if (mGasFeeInfo.supplier.wxpayUseState.equalsIgnoreCase("2") && mGasFeeInfo.supplier.alipayUseState.equalsIgnoreCase("2")) {
        }
        addPayTypes();
    }

    /**
     * Resets the four preset buttons to the unselected look and sets mIndex to -1, which makes
     * addMoney use the typed amount.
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
     * Tapping the amount field drops any preset choice so the typed value is used.
     */
    private void initRsView() {
        et_money.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAll();
            }
        });
    }

    // Code to manage Service lifecycle.
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        // Keeps the service, initialises it, connects to the device passed in, and stores the
        // service in CommonData so other screens can use it.
        @Override
        public void onServiceConnected(ComponentName componentName,
                                       IBinder service) {
            mBluetoothLeService = ((BLEService_HY.LocalBinder) service).getService();
            if (!mBluetoothLeService.initBluetoothParam()) {
                Log.i(TAG, "Unable to initialize Bluetooth");
                finish();
            }
            // Automatically connects to the device upon successful start-up
            // initialization.
            // 根据蓝牙地址，连接设备
            Log.i(TAG, mBluetoothDevice.getAddress() + "");
            mBluetoothLeService.connect(mBluetoothDevice.getAddress());
            // 与其他页面共享数据
            CommonData.mBluetoothLeService = mBluetoothLeService;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBluetoothLeService = null;
        }
    };

    /**
     * Binding is asynchronous: the result only says whether binding started, and the service
     * arrives later in onServiceConnected.
     */
    private boolean connect() {
        Intent gattServiceIntent = new Intent(this, BLEService_HY.class);
        return bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
    }

    /**
     * Walks every discovered service and characteristic and matches UUID strings. The write
     * characteristic is stored in the shared CommonData.characteristic, and the read one marks the
     * link as connected and is subscribed through setNotify. If no read characteristic matches,
     * mConnect keeps whatever value the connect broadcast set.
     */
    private void displayGattServices(List<BluetoothGattService> gattServices) {
        if (gattServices == null)
            return;
        // 按服务展示特征
        for (BluetoothGattService gattService : gattServices) {
            String uuid = gattService.getUuid().toString();
            Log.i(TAG, uuid);
            // 后台数据获取
            List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
            ArrayList<BluetoothGattCharacteristic> charas = new ArrayList<BluetoothGattCharacteristic>();
            for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                charas.add(gattCharacteristic);
                uuid = gattCharacteristic.getUuid().toString();
                Log.i(TAG, uuid);
                if (SampleGattAttributes.HEART_WRITE.equals(uuid)) {
                    Log.i(TAG, "找到可写设备");
                    CommonData.characteristic = gattCharacteristic;
                }

                if (SampleGattAttributes.HEART_READ.equals(uuid)) {
                    Log.i(TAG, "找到可读设备");
                    mConnect = true;
                    setNotify(gattCharacteristic);
                }
            }
        }
    }

    /**
     * Turns off notifications on any earlier characteristic and requests a read of b, then records
     * b and enables notifications on it.
     */
    private void setNotify(BluetoothGattCharacteristic b) {
        final int charaProp = b.getProperties();
        if ((charaProp | BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
            if (mNotifyCharacteristic != null) {
                mBluetoothLeService.setCharacteristicNotification(mNotifyCharacteristic, false);
                mNotifyCharacteristic = null;
            }
            mBluetoothLeService.readCharacteristic(b);
        }
        if ((charaProp | BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
            Log.i(TAG, "读UUID监控建立");
            mNotifyCharacteristic = b;
            mBluetoothLeService.setCharacteristicNotification(b, true);
        }
    }

    /**
     * Action strings the receiver reacts to; each must match what the BLE service broadcasts, or
     * the event is never seen here.
     */
    public static final String BROCAST_ACTION = "pw.zalvitix.xftec.ACTION_GATT_CONNECTED";
    public static final String BROCAST_ACTION1 = "pw.zalvitix.xftec.ACTION_GATT_DISCONNECTED";
    public static final String BROCAST_ACTION2 = "pw.zalvitix.xftec.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String BROCAST_ACTION3 = "pw.zalvitix.xftec.ACTION_DATA_AVAILABLE";
    public static final String BROCAST_Follow = "pw.zalvitix.xftec.ACTION_GATT_FOLLOWWRITE";
    public static final String BROCAST_Packge = "pw.zalvitix.xftec.ACTION_GATT_PACKGEWRITE";
    public static final String BROCAST_Error = "pw.zalvitix.xftec.ACTION_GATT_ERRORWRITE";
    public static final String BROCAST_Rewrite = "pw.zalvitix.xftec.ACTION_GATT_REWRITE";
    public static final String BROCAST_Didwrite = "pw.zalvitix.xftec.ACTION_GATT_DIDWRITE";

    /**
     * Filter covering all nine actions above; it is registered in onResume and removed in onPause.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BROCAST_ACTION);
        intentFilter.addAction(BROCAST_ACTION1);
        intentFilter.addAction(BROCAST_ACTION2);
        intentFilter.addAction(BROCAST_ACTION3);
        intentFilter.addAction(BROCAST_ACTION3);
        intentFilter.addAction(BROCAST_Follow);
        intentFilter.addAction(BROCAST_Packge);
        intentFilter.addAction(BROCAST_Error);
        intentFilter.addAction(BROCAST_Rewrite);
        intentFilter.addAction(BROCAST_Didwrite);
        return intentFilter;
    }

    /**
     * Runs on the main thread and feeds the card state. Connect and disconnect toggle mConnect and
     * drop pending responses, and services-discovered triggers the characteristic lookup. Follow
     * appends the latest CommonData.mydata to mList (ignoring "00") and sets mState, which ends
     * the wait on the pool thread. Error, package and did-write events go to mBLEAC;
     * data-available and rewrite actions are received but do nothing.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Bundle bundle = intent.getExtras();
            if (BROCAST_ACTION.equals(action)) {
                Log.i(TAG, "BLECARD CONNECTED...");
                mConnect = true;
                mList.clear();
                mBLEAC.delayCardSend();
            } else if (BROCAST_ACTION1.equals(action)) {
                Log.i(TAG, "BLECARD DISCONNECTED...");
                mConnect = false;
                // A disconnect voids the last read, so charging needs a new read after
                // reconnecting.
                mReadState = false;
                mBLEAC.delayCardCancel();
                mList.clear();
                new CZCountDialog(CongZiBTCardMoneyAct_4442_HY.this).builder().setMsg("蓝牙连接已断开！")
                        .setPositiveButton("我知道了", null).show();
            } else if (BROCAST_ACTION2.equals(action)) {
                displayGattServices(mBluetoothLeService.getServices());
            } else if (BROCAST_ACTION3.equals(action)) {
            } else if (BROCAST_Follow.equals(action)) {
                Log.i("数据: ", CommonData.mydata);
                if (!CommonData.mydata.equalsIgnoreCase("00")) {
                    mState = true;
                    mList.add(CommonData.mydata);
                }
            } else if (BROCAST_Error.equals(action)) {
                int error = bundle.getInt("pw.zalvitix.xftec.EXTRA_DATA");
                mBLEAC.ErrorRecovery(error);
            } else if (BROCAST_Packge.equals(action)) {
                mBLEAC.Packgewrite();
            } else if (BROCAST_Didwrite.equals(action)) {
                boolean bool = bundle.getBoolean("pw.zalvitix.xftec.EXTRA_DATA");
                mBLEAC.OnWritePackgeFollow(bool);
            }
        }
    };

    /**
     * Receives the alipay result as message 1 carrying the raw result string. Status 9000 moves on
     * to polling the trade, 8000 leaves the screen without writing, and anything else only shows a
     * failure.
     */
    public Handler mAlipayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 支付宝支付结果
                case 1: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String result = payResult.getResult();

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
                        finishWithOutAnim();
                    } else {
                        toast("支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Main-thread end of the card worker. Results posted by readCard and writeCard arrive here,
     * and each case calls mBLEAC.delayCardSend again after card() cancelled it.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MESSAGE_READ:
                    List<String> cardInfo = (List<String>) msg.obj;
                    if (cardInfo != null) {
                        mReadState = false;
                        // Joins the two read responses after dropping each one's last four
                        // characters, the status checked in readCard. For example, "AB9000" and
                        // "CD9000" give "ABCD". mReadState stays cleared until the server accepts
                        // this data.
                        CongZiBTCardMoneyAct_4442_HY.this.cardInfo = cardInfo.get(0).substring(0, cardInfo.get(0).length() - 4)
                                + cardInfo.get(1).substring(0, cardInfo.get(1).length() - 4);
                        mBLEAC.delayCardSend();
                        getCardDetail();
                    }
                    break;

                case MESSAGE_WRITE:
                    // A successful write sets the retry budget to 0 and reports the trade to the
                    // server with flag 1.
                    mErrCount = 0;
                    mBLEAC.delayCardSend();
                    updateTradeState("1", "写卡成功！");
                    break;

                case MESSAGE_ERROR:
                    mBLEAC.delayCardSend();
                    // arg2 is 1 only for write errors; read errors leave it at the Message default
                    // of 0 and just show a toast.
                    if (msg.arg2 == 1) {
                        mReWrite = true;
                        String tips = "";
                        // arg1 names the failed step: 0 no response, 2 password check, 3 data
                        // write, 4 key update. On the first failure the message asks for another
                        // tap; later failures send flag 2 to the server.
                        switch (msg.arg1) {
                            case 0:
                                tips = mErrCount == 1 ? "卡片无数据返回,请再次点击充值" : "写卡失败,请到营业厅处理";
                                break;
                            case 1:
                                break;
                            case 2:
                                tips = mErrCount == 1 ? "核对卡片密钥错误,请再次点击充值" : "核对卡片密钥错误,请到营业厅处理";
                                break;
                            case 3:
                                tips = mErrCount == 1 ? "写卡失败,请再次点击充值" : "写卡失败,请到营业厅处理";
                                break;
                            case 4:
                                tips = mErrCount == 1 ? "卡片密钥更新失败,请再次点击充值" : "卡片密钥更新失败,请到营业厅处理";
                                break;
                        }
                        if (mErrCount == 1) toast(tips);
                        else updateTradeState("2", tips);
                        // writeCard never sends arg1 1, so every write error it reports is counted
                        // here. From 1 the budget reaches 0, which allows exactly one retry tap.
                        if (msg.arg1 != 1) mErrCount--;
                    } else {
                        if (msg.arg1 == 0)
                            toast("卡片无数据返回");
                        else if (msg.arg1 == 1)
                            toast("卡片数据返回错误");
                    }
                    break;
            }
        }

        ;
    };

    /**
     * Pool-thread task that reads the TYPE entry put by card() and runs the matching blocking card
     * routine; values other than READ and WRITE do nothing.
     */
    private class sendCommand implements Runnable {
        private Map<String, Object> param = null;

        public sendCommand(Map<String, Object> param) {
            this.param = param;
        }

        @Override
        public void run() {
            int action = (int) param.get("TYPE");

            if (action == READ) {
                readCard("010100");
            } else if (action == WRITE) {
                writeCard("010200");
            }
        }
    }

    /**
     * Starts a card read or write, and refuses when no link is marked connected. mState and mList
     * are reset before the worker starts so that a stale response cannot end the first wait early.
     */
    private void card(int type) {
        if (!mConnect) {
            toast("请先连接蓝牙卡片");
            return;
        }
        mState = false;
        mBLEAC.delayCardCancel();
        mList.clear();
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("TYPE", Integer.valueOf(type));
        operateCard(param);
    }

    /**
     * Takes the amount from the preset (1 to 4 give 100 to 400) or, when mIndex is -1, from the
     * typed text, then posts a recharge order for the chosen pay way. Empty text leaves -1 and
     * stops with a prompt, while zero passes. A preset amount is written back into the field, so
     * 200 shows as "200.0".
     */
    private void addMoney() {
        double amount = -1;
        switch (mIndex) {
            case 1:
                amount = 100;
                break;
            case 2:
                amount = 200;
                break;
            case 3:
                amount = 300;
                break;
            case 4:
                amount = 400;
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

        final HashMap<String, String> map = new HashMap<>();
        map.put("supplierId", mGasFeeInfo.supplierId);
        map.put("accountNo", mGasFeeInfo.accountNo);
        mPayAmount = amount;
        map.put("payway", mPayType);
        map.put("amount", String.valueOf(amount));
        map.put("gasamount", "0");
        map.put("price", "0");

        // Each pay way reads the reply differently: alipay gets an order string, wxpay a
        // structured request and yue a JSON trade body. All three set mTradeNo, which
        // getTradeState and updateTradeState need.
        if (mPayType.equals("alipay")) {
            OkHttpHelper.getInstance().post("http://app.gaspay.example:8080/gas-api/api/pay/meter/meterIcRecharge", map, new LoadingCallback<StringResult>(this, null) {
                @Override
                public void success(StringResult stringResult) {
                    String order = stringResult.body;
                    if (!TextUtils.isEmpty(order)) {
                        // The trade number is the value of the third &-separated pair with its
                        // quotes removed: k1=a&k2=b&k3="T7" yields T7. The order string must
                        // therefore hold at least three pairs.
                        String[] arr = order.split("&");
                        mTradeNo = arr[2].split("=")[1].replace("\"", "");
                        Alipay alipay = new Alipay(CongZiBTCardMoneyAct_4442_HY.this, order, mAlipayHandler);
                        alipay.pay();
                    }
                }
            });
        } else if (mPayType.equals("wxpay")) {
            OkHttpHelper.getInstance().post("http://app.gaspay.example:8080/gas-api/api/pay/meter/meterIcRecharge", map, new LoadingCallback<WXResult>(this, null) {
                @Override
                public void success(WXResult wxResult) {
                    if (wxResult == null || wxResult.body == null || wxResult.body.appPayReqData == null)
                        return;

                    // mPayState 1 lets onResume continue the flow once the payment app returns.
                    mPayState = 1;
                    mTradeNo = wxResult.body.tradeNo;
                    doWXPay(wxResult.body.appPayReqData);
                }
            });
        } else if (mPayType.equals("yue")) {
            OkHttpHelper.getInstance().post("http://app.gaspay.example:8080/gas-api/api/pay/meter/meterIcRecharge", map, new LoadingCallback<StringResult>(this, null) {
                @Override
                public void success(StringResult stringResult) {
                    if (stringResult == null || stringResult.body == null) return;
                    toast("扣费成功,等待写卡...");
                    hideSoftInput(et_money);
                    TradeInfo tradeInfo = new Gson().fromJson(stringResult.body, TradeInfo.class);
                    mTradeNo = tradeInfo.tradeNo;
                    getTradeState();
                }
            });
        }
    }

    /**
     * Registers the app id from the server reply. If the installed client reports an API level at
     * or above the fixed minimum, it sends a PayReq filled from the server's signed fields;
     * otherwise it only shows a message. Errors while building or sending are shown as a toast.
     */
    public void doWXPay(WXResult.WXInfo.WXBean appPayReqData) {
        IWXAPI msgApi = WXAPIFactory.createWXAPI(this, appPayReqData.appid, false);
        msgApi.registerApp(appPayReqData.appid);
        if (msgApi.getWXAppSupportAPI() >= 570425345) {
            try {
                PayReq request = new PayReq();
                request.appId = appPayReqData.appid;
                request.partnerId = appPayReqData.partnerid;
                request.prepayId = appPayReqData.prepayid;
                request.nonceStr = appPayReqData.noncestr;
                request.timeStamp = appPayReqData.timestamp;
                request.sign = appPayReqData.sign;
                request.packageValue = "Sign=WXPay";
                request.extData = "app data"; // optional
                msgApi.sendReq(request);
            } catch (Exception e) {
                Log.e("PAY_GET", "异常：" + e.getMessage());
                Toast.makeText(CongZiBTCardMoneyAct_4442_HY.this, "异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            toast("未安装微信或微信版本过低！");
        }
    }

    /**
     * Retries made in the current poll; it is reset to 0 when the trade turns paid or the retries
     * run out.
     */
    private int getTradeCount = 0;

    /**
     * Asks the server for the trade's state and requests write data once the state is 1. Otherwise
     * it retries after 1 s, at most 6 times, so a trade is checked up to 7 times before polling
     * stops silently. A reply code other than 00000 ends the poll without a retry and leaves
     * getTradeCount unchanged.
     */
    private void getTradeState() {
        final HashMap<String, String> map = new HashMap<>();
        map.put("tradeNo", mTradeNo);
        OkHttpHelper.getInstance().post("http://app.gaspay.example:8080/gas-api/api/pay/trade", map, new LoadingCallback<StringResult>(this, true, null) {
            @Override
            public void success(StringResult stringResult) {
                if (stringResult.code.equals("00000")) {
                    Gson gson = new Gson();
                    Trade trade = gson.fromJson(stringResult.body, Trade.class);
                    if (trade.state == 1) {
                        getTradeCount = 0;
                        getWriteCardData();
                    } else {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (getTradeCount < 6) {
                                    getTradeCount++;
                                    getTradeState();
                                } else {
                                    getTradeCount = 0;
                                }
                            }
                        }, 1000);
                    }
                }
            }
        });
    }

    /**
     * Asks the server for the data to write. It sends the new card value as the paid amount plus
     * the balance read earlier (for example, 100 paid on a card holding 20 gives 120), together
     * with the read cardInfo. A RetCode of "0" stores the write data in mCardInfo, which writeCard
     * reads, and starts card(WRITE).
     */
    private void getWriteCardData() {
        final HashMap<String, String> map = new HashMap<>();

        map.put("supplierId", mGasFeeInfo.supplierId);
        map.put("accountNo", mGasFeeInfo.accountNo);
        map.put("val", String.valueOf(Arith.add(mPayAmount, Double.parseDouble(mCardReadInfo.CardVal))));
        map.put("cardInfo", cardInfo);

        OkHttpHelper.getInstance().post("http://app.gaspay.example:8080/gas-api/ic/write", map, new LoadingCallback<StringResult>(this, true, null) {
            @Override
            public void success(StringResult stringResult) {
                if (stringResult.code.equals("00000")) {
                    Gson gson = new Gson();
                    CardWriteInfo cardWriteInfo = gson.fromJson(stringResult.body, CardWriteInfo.class);
                    if (cardWriteInfo.RetCode.equals("0")) {
                        mCardInfo = cardWriteInfo.RetVal;
                        card(WRITE);
                    }
                }
            }
        });
    }

    /**
     * Fills in the account number and user name from the passed-in fee info; no request is made.
     */
    private void getUserInfo() {
        tv_no_value.setText(mGasFeeInfo.accountNo);
        tv_name_value.setText(mGasFeeInfo.userName);
    }

    /**
     * Sends the read card data to the server and interprets RetCode. Only 1111 with ChargeMode 1
     * and a matching account number makes the card usable: the balance is shown and mReadState
     * becomes true. Codes 2222 to 5555 show their error dialogs, and a reply code other than 00000
     * changes nothing.
     */
    private void getCardDetail() {
        final HashMap<String, String> map = new HashMap<>();
        map.put("supplierId", mGasFeeInfo.supplierId);
        map.put("cardInfo", cardInfo);
        OkHttpHelper.getInstance().post("http://app.gaspay.example:8080/gas-api/ic/read", map, new LoadingCallback<StringResult>(this, true, null) {
            @Override
            public void success(StringResult stringResult) {
                if (stringResult.code.equals("00000")) {
                    Gson gson = new Gson();
                    mCardReadInfo = gson.fromJson(stringResult.body, CardReadInfo.class);
                    if (mCardReadInfo.RetCode.equals("1111")) {
                        if (mCardReadInfo.ChargeMode.equals("1") && mCardReadInfo.AccountNo.equals(mGasFeeInfo.accountNo)) {
                            // Zero is spelled out because the #.00 pattern would render it as .00;
                            // 12.5 shows as 12.50元.
                            if (Double.parseDouble(mCardReadInfo.CardVal) == 0) {
                                tv_card_money_value.setText("0.00元");
                            } else {
                                DecimalFormat df = new DecimalFormat("#.00");
                                tv_card_money_value.setText(df.format(Double.parseDouble(mCardReadInfo.CardVal)) + "元");
                            }
                            mReadState = true;
                            toast("读卡成功");
                        } else {
                            mReadState = false;
                            new CZCountDialog(CongZiBTCardMoneyAct_4442_HY.this).builder().setMsg("非此账户的用户卡")
                                    .setPositiveButton("我知道了", null).show();
                        }
                    } else if (mCardReadInfo.RetCode.equals("2222")) {
                        new CZCountDialog(CongZiBTCardMoneyAct_4442_HY.this).builder().setMsg("读卡失败！").setPositiveButton("我知道了", null)
                                .show();
                    } else if (mCardReadInfo.RetCode.equals("3333")) {
                        new CZCountDialog(CongZiBTCardMoneyAct_4442_HY.this).builder().setMsg("卡号不正确！")
                                .setPositiveButton("我知道了", null).show();
                    } else if (mCardReadInfo.RetCode.equals("4444")) {
                        new CZCountDialog(CongZiBTCardMoneyAct_4442_HY.this).builder().setMsg("表号不正确！").setPositiveButton("我知道了", null)
                                .show();
                    } else if (mCardReadInfo.RetCode.equals("5555")) {
                        new CZCountDialog(CongZiBTCardMoneyAct_4442_HY.this).builder().setMsg("判卡失败！").setPositiveButton("我知道了", null)
                                .show();
                    }
                }
            }
        });
    }

    /**
     * Reports the write result for mTradeNo: flag 1 after a successful write, 2 after a failure
     * with no retry left. When the server accepts it, the read is voided and msg is shown.
     */
    private void updateTradeState(String writeFlag ,final String msg) {
        final HashMap<String, String> map = new HashMap<>();

        map.put("supplierId", mGasFeeInfo.supplierId);
        map.put("accountNo", mGasFeeInfo.accountNo);
        map.put("tradeType", "1");
        map.put("tradeNo", mTradeNo);
        map.put("writeFlag", writeFlag);

        OkHttpHelper.getInstance().post("http://app.gaspay.example:8080/gas-api/api/pay/trade/updateTrade", map, new LoadingCallback<StringResult>(this, true, null) {
            @Override
            public void success(StringResult stringResult) {
                if (stringResult.code.equals("00000")) {
                    mReadState = false;
                    new QCCountDialog(CongZiBTCardMoneyAct_4442_HY.this).builder().setMsg(msg)
                            .setPositiveButton("我知道了", null).show();
                }
            }
        });
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    /**
     * Runs the card routine on the thread pool, since it sleeps while waiting for responses.
     */
    private void operateCard(Map<String, Object> param) {
        ThreadPoolUtils.execute(new sendCommand(param));
    }

    /**
     * Reads the card with two commands built from order, the first with a 00 part and the second
     * with an 80 part, each followed by a wait. Success needs exactly one response after the first
     * command and two after the second, each ending in 9000; mList itself is then passed to
     * handler. A wrong count is reported as no data (arg1 0) and a wrong status as bad data (arg1
     * 1).
     */
    private void readCard(String order) {
        mList.clear();
        String CLA = order + "00" + CodeFormat.Integer2HexStr(128);
        operateCard_4442(CLA);
        // Waits in 100 ms steps until the receiver sets mState or mCount passes MaxCount; the same
        // loop follows every command below.
        for (; ; ) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (mCount > MaxCount) {
                mCount = 0;
                break;
            } else if (mState) {
                mCount = 0;
                break;
            }
            mCount++;
        }
        // Cleared so the next wait needs a fresh response.
        mState = false;
        Message msg = new Message();
        if (mList.size() == 1) {
            String res1 = mList.get(0);
            res1 = res1.substring(res1.length() - 4, res1.length());
            if (res1.equalsIgnoreCase("9000")) {
                String CLA2 = order + "80" + CodeFormat.Integer2HexStr(128);
                operateCard_4442(CLA2);
                for (; ; ) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (mCount > MaxCount) {
                        mCount = 0;
                        break;
                    } else if (mState) {
                        mCount = 0;
                        break;
                    }
                    mCount++;
                }
                mState = false;
                if (mList.size() == 2) {
                    String res2 = mList.get(1);
                    res2 = res2.substring(res2.length() - 4, res2.length());
                    if (res2.equalsIgnoreCase("9000")) {
                        msg.what = MESSAGE_READ;
                        msg.obj = mList;
                    } else {
                        Log.i(TAG, "卡片数据返回错误");
                        msg.what = MESSAGE_ERROR;
                        msg.arg1 = 1;
                    }
                } else {
                    Log.i(TAG, "卡片无数据返回");
                    msg.what = MESSAGE_ERROR;
                    msg.arg1 = 0;
                }
            } else {
                Log.i(TAG, "卡片数据返回错误");
                msg.what = MESSAGE_ERROR;
                msg.arg1 = 1;
            }
        } else {
            Log.i(TAG, "卡片无数据返回");
            msg.what = MESSAGE_ERROR;
            msg.arg1 = 0;
        }
        handler.sendMessage(msg);
    }

    /**
     * Writes server data in up to three commands. First it checks the current password VerifyPw,
     * then writes CardInfo characters 64 to 511 (448 characters) at Offset with WrLength converted
     * by Integer2HexStr. If NewPw differs, it then changes the password. Here a step succeeds only
     * when the first response equals 9000 exactly, and every failure sets arg2 to 1 so handler can
     * offer a retry.
     */
    private void writeCard(String order) {
        // Cleared at the start so a retry tap only repeats the write if this attempt fails again.
        mReWrite = false;
        mList.clear();
        Log.i(TAG, "开始核对卡片密码");
        String PayPwd = mCardInfo.VerifyPw;
        String CLA = "0103000003" + PayPwd;
        operateCard_4442(CLA);
        for (; ; ) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (mCount > MaxCount) {
                mCount = 0;
                break;
            } else if (mState) {
                mCount = 0;
                break;
            }
            mCount++;
        }
        mState = false;
        Message msg = new Message();
        if (!mList.isEmpty()) {
            String res = mList.get(0);
            if (res.equalsIgnoreCase("9000")) {

                Log.i(TAG, "核对卡片密码成功");

                mList.clear();
                Log.i(TAG, "开始写入卡片数据");
                String zone = mCardInfo.Offset;
                String lenth = CodeFormat.Integer2HexStr(Integer.parseInt(mCardInfo.WrLength));
                Log.i(TAG, "卡片数据: " + mCardInfo.CardInfo.substring(64, 512));
                CLA = "010200" + zone + lenth + mCardInfo.CardInfo.substring(64, 512);
                operateCard_4442(CLA);
                for (; ; ) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (mCount > MaxCount) {
                        mCount = 0;
                        break;
                    } else if (mState) {
                        mCount = 0;
                        break;
                    }
                    mCount++;
                }
                mState = false;

                if (!mList.isEmpty()) {
                    res = mList.get(0);
                    if (res.equalsIgnoreCase("9000")) {

                        // When the new password equals the current one, no key update is sent and
                        // the write is already complete.
                        if (!mCardInfo.VerifyPw.equalsIgnoreCase(mCardInfo.NewPw)) {

                            mList.clear();
                            Log.i(TAG, "开始更新卡片密钥");
                            CLA = "0105000003" + mCardInfo.NewPw;
                            operateCard_4442(CLA);
                            for (; ; ) {
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                if (mCount > MaxCount) {
                                    mCount = 0;
                                    break;
                                } else if (mState) {
                                    mCount = 0;
                                    break;
                                }
                                mCount++;
                            }
                            mState = false;

                            if (!mList.isEmpty()) {
                                res = mList.get(0);
                                if (res.equalsIgnoreCase("9000")) {

                                    Log.i(TAG, "写卡成功,卡片密钥更新成功");

                                    mList.clear();

                                    msg.what = MESSAGE_WRITE;
                                } else {
                                    Log.i(TAG, "写卡成功,密钥更新失败");

                                    mList.clear();
                                    Log.i(TAG, "开始回滚卡片数据");
                                    lenth = CodeFormat.Integer2HexStr(Integer.parseInt(mCardInfo.WrLength));
                                    Log.i(TAG, "卡片数据: " + mCardInfo.CardInfo.substring(64, 512));
                                    // Writes the data kept from the earlier read back to the same
                                    // zone and length; error 4 is reported whatever this write
                                    // returns.
                                    CLA = "010200" + zone + lenth + cardInfo.substring(64, 512);
                                    operateCard_4442(CLA);
                                    for (; ; ) {
                                        try {
                                            Thread.sleep(100);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        if (mCount > MaxCount) {
                                            mCount = 0;
                                            break;
                                        } else if (mState) {
                                            mCount = 0;
                                            break;
                                        }
                                        mCount++;
                                    }
                                    mState = false;

                                    msg.what = MESSAGE_ERROR;
                                    msg.arg1 = 4;
                                    msg.arg2 = 1;
                                }
                            } else {
                                Log.i(TAG, "写卡成功,密钥更新失败");
                                mList.clear();
                                msg.what = MESSAGE_ERROR;
                                msg.arg1 = 4;
                                msg.arg2 = 1;
                            }
                        } else {
                            Log.i(TAG, "卡片数据写入成功");
                            mList.clear();
                            msg.what = MESSAGE_WRITE;
                        }
                    } else {
                        Log.i(TAG, "卡片数据写入失败");
                        mList.clear();
                        msg.what = MESSAGE_ERROR;
                        msg.arg1 = 3;
                        msg.arg2 = 1;
                    }
                } else {
                    Log.i(TAG, "卡片无数据返回");
                    mList.clear();
                    msg.what = MESSAGE_ERROR;
                    msg.arg1 = 0;
                    msg.arg2 = 1;
                }
            } else {
                Log.i(TAG, "核对卡片密码失败");
                mList.clear();
                msg.what = MESSAGE_ERROR;
                msg.arg1 = 2;
                msg.arg2 = 1;
            }
        } else {
            Log.i(TAG, "卡片无数据返回");
            mList.clear();
            msg.what = MESSAGE_ERROR;
            msg.arg1 = 0;
            msg.arg2 = 1;
        }
        handler.sendMessage(msg);
    }

    /**
     * Passes the command string to mBLEAC with 8 as its second argument; responses come back
     * through the receiver, not as a return value.
     */
    private void operateCard_4442(String data) {
        mBLEAC.setcardrequest(data, 8);
    }
}
