/*
 * Runs a card top-up over Bluetooth. The activity binds to a BLE service, passes each device reply
 * to a card-API endpoint, and sends the server's answer back to the device until the card has been
 * read. It then requests a prepaid transfer, writes the card and reports the result. Device data
 * arrives as SERVER_DATA broadcasts, which are decoded, de-duplicated and posted to a main-thread
 * handler that calls aessServer to route each reply by its two-character prefix. Reading is a
 * chain of callbacks, getCardData then getCardDetail then getQueryAmount, which fills
 * mCardReadInfo and mVccUserInfo; clickView refuses to charge until mReadState is set.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.base.BaseAct;
import pw.zalvitix.xftec.base.TopView;
import pw.zalvitix.xftec.bean.BHResult;
import pw.zalvitix.xftec.bean.CardReadInfo;
import pw.zalvitix.xftec.bean.GasFeeInfo;
import pw.zalvitix.xftec.bean.StringResult;
import pw.zalvitix.xftec.bean.TradeInfo;
import pw.zalvitix.xftec.bean.VccUserInfo;
import pw.zalvitix.xftec.ble.service.BLEService_BH;
import pw.zalvitix.xftec.libs.dialog.CZCountDialog;
import pw.zalvitix.xftec.libs.dialog.QCCountDialog;
import pw.zalvitix.xftec.libs.http.LoadingCallback;
import pw.zalvitix.xftec.libs.http.OkHttpHelper;
import pw.zalvitix.xftec.receiver.FinishActReceiver;
import pw.zalvitix.xftec.utils.Arith;
import pw.zalvitix.xftec.utils.ThreadPoolUtils;

@SuppressLint("HandlerLeak")
public class CongZiBTCardVCCQuanCunAct_4442_BH extends BaseAct {
    private static final String TAG = "CongZiBTCardVCCQuanCunAct_4442_BH";
    //读卡
    public static final int READ = 0;
    //写卡
    public static final int WRITE = 1;

    /**
     * Handler message kinds. MESSAGE_SEVER carries a decoded device reply in obj. MESSAGE_WRITE
     * marks a write that succeeded. MESSAGE_ERROR puts the state in arg1 and the action in arg2.
     * MESSAGE_READ is accepted and does nothing.
     */
    public static final int MESSAGE_READ = 0;
    public static final int MESSAGE_WRITE = 1;
    public static final int MESSAGE_ERROR = 2;
    public static final int MESSAGE_SEVER = 3;

    @Bind(R.id.cz_card_order_tv_no_value) TextView tv_no_value;
    @Bind(R.id.cz_card_order_tv_name_value) TextView tv_name_value;
    @Bind(R.id.cz_card_order_tv_card_money_text) TextView tv_card_money_text;
    @Bind(R.id.cz_card_order_tv_card_money_value) TextView tv_card_money_value;
    @Bind(R.id.cz_card_order_tv_count) TextView tv_card_order_count;
    @Bind(R.id.cz_card_order_tv_order_money) TextView tv_order_money;
    @Bind(R.id.cz_card_order_tv_cz) TextView tv_cz;
    @Bind(R.id.cz_card_order_tv_dk) TextView mCzCardOrderTvDk;

    private GasFeeInfo mGasFeeInfo;
    private CardReadInfo mCardReadInfo;
    private VccUserInfo mVccUserInfo;
    private TradeInfo mTradeInfo;

    /**
     * mIndex and mDeviceId come from the ud02 reply, and mUD05 holds the raw "05" reply. Later
     * steps send them back, and getCardData stops with a toast while mUD05 is still empty.
     */
    private String mDeviceId = "";
    private String mIndex = "";
    private String mUD05 = "";
    /**
     * UD12 holds the write command returned by ud12_vcc, which writeCard sends to the device.
     * cardInfo holds the cardData reply, which is used by both ic/read and ud12_vcc.
     */
    private String UD12;
    private String cardInfo;

    //蓝牙链接状态
    private boolean mConnect = false;
    //读卡状态
    private boolean mReadState = false;
    /**
     * Set when the prepay request succeeds and cleared when a report succeeds. While it is true
     * and mWriteState is false, a disconnect calls restore.
     */
    private boolean mReqState = false;
    /**
     * Set by an "11" reply before the success report is posted, so a disconnect after that point
     * no longer calls restore.
     */
    private boolean mWriteState = false;
    //重试次数
    private int mErrCount = 1;

    private FinishActReceiver mFinishActReceiver;

    /**
     * Starts this screen. The extras keys "obj_one" and "obj_two" must match the ones processLogic
     * reads back.
     */
    public static void show(Context context, GasFeeInfo mGasFeeInfo, BluetoothDevice mBluetoothDevice) {
        Intent intent = new Intent(context, CongZiBTCardVCCQuanCunAct_4442_BH.class);
        intent.putExtra("obj_one", mGasFeeInfo);
        intent.putExtra("obj_two", mBluetoothDevice);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.cong_zi_card_vcc_order_act);
        ButterKnife.bind(this);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void processLogic() {
        setTopTitle("卡片充值");
        // The extras are read before initService because onServiceConnected connects to
        // mBluetoothDevice's address. loadDatas needs mGasFeeInfo.
        mGasFeeInfo = (GasFeeInfo) getIntent().getSerializableExtra("obj_one");
        mBluetoothDevice = getIntent().getParcelableExtra("obj_two");
        initService();
        loadDatas();

        // Lets a broadcast with the finish action close this screen. onDestroy unregisters it.
        mFinishActReceiver = new FinishActReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("XF_FINISH_ACTIVITY_WX_CONG_ZI");
        this.registerReceiver(mFinishActReceiver, filter);
    }

    private void loadDatas() {
        getUserInfo();
    }

    /**
     * Starts a card read. The server supplies an opening command, which is forwarded to the device
     * only if it is non-empty and starts with "70"; otherwise the failure dialog is shown and the
     * card is reset. The device's answer returns through SERVER_DATA into aessServer.
     */
    private void shakeHand(){
        String url = "http://app.gascard.example:8080/card-api/card/ud70";
        OkHttpHelper.getInstance().post(url,null, new LoadingCallback<StringResult>(this,true,null) {
            @Override
            public void success(StringResult result) {
                String body = result.body;
                //返回数据 发送至服务端
                if ((!body.isEmpty())&&(body.startsWith("70"))){
                    mService.sendServerData(body.getBytes());
                }else{
                    handFailed();
                }
            }
        });
    }

    /**
     * Shows a read-failure dialog, then sends the server's reset command to the device.
     */
    private void handFailed() {
        new CZCountDialog(CongZiBTCardVCCQuanCunAct_4442_BH.this).builder().setMsg("读卡失败！请联系客服人员")
                .setPositiveButton("我知道了",null).show();
        resetTheCard();
    }

    @SuppressLint("LongLogTag")
    private void aessServer(String str) {
        // A null or empty reply only shows a toast and stops here.
        if (null != str && !str.isEmpty()) {
            // A "7F" reply before any successful read resets the card and asks for a reconnect.
            // Once mReadState is true, the same prefix falls through to the write-failure branch
            // below.
            if (str.startsWith("7F") && !mReadState) {
                resetTheCard();
                toast("读卡失败，请重新链接蓝牙！");
                return;
            }
        } else {
            toast("链接失败！");
            return;
        }

        String url;
        Map<String, String> map = new HashMap<>();

        // Each prefix is one step of the exchange. The reply goes to its endpoint, the endpoint's
        // answer goes back to the device, and the device's next reply arrives here again. A prefix
        // not listed below does nothing.
        if(str.startsWith("01")){
            map.put("ud01", str);
            url = "http://app.gascard.example:8080/card-api/card/ud02";
            OkHttpHelper.getInstance().post(url,map, new LoadingCallback<BHResult>(this,true,null) {
                @Override
                public void success(BHResult result) {
                    List<String> body = result.body;
                    // The ud02 body is a list. Element 0 becomes mIndex, element 1 becomes
                    // mDeviceId, and element 2 is the next device command. mIndex goes with the
                    // "03" step; mDeviceId goes with every later step.
                    mIndex = body.get(0);
                    mDeviceId = body.get(1);
                    //返回数据 发送至服务端
                    mService.sendServerData(body.get(2).getBytes());
                }
            });

        }else if(str.startsWith("03")){
            map.put("ud03", str);
            map.put("deviceId",mDeviceId);
            map.put("index",mIndex);
            url = "http://app.gascard.example:8080/card-api/card/ud04";
            OkHttpHelper.getInstance().post(url,map, new LoadingCallback<StringResult>(this,true,null) {
                @Override
                public void success(StringResult result) {
                    String body = result.body;
                    //返回数据 发送至服务端
                    if(body.startsWith("04")){
                        mService.sendServerData(body.getBytes());
                    }else{
                        handFailed();
                    }
                }
            });

        }else if(str.startsWith("05")){
            // The raw "05" reply is kept because getCardData sends it again after the "71" step.
            mUD05 = str;
            map.put("ud05", str);
            map.put("deviceId",mDeviceId);
            map.put("supplierId", mGasFeeInfo.supplierId);
            url = "http://app.gascard.example:8080/card-api/card/ud06_vcc";
            OkHttpHelper.getInstance().post(url,map, new LoadingCallback<StringResult>(this,true,null) {
                @Override
                public void success(StringResult result) {
                    String body = result.body;
                    //返回数据 发送至服务端
                    if (body.startsWith("06")) {
                        mService.sendServerData(body.getBytes());
                    }else{
                        handFailed();
                    }
                }
            });
            Log.i(TAG, "aessServer1: UD05发送成功");

        }else if(str.startsWith("71")){
            map.put("ud71",str);
            url = "http://app.gascard.example:8080/card-api/card/ud71";
            OkHttpHelper.getInstance().post(url, map, new LoadingCallback<StringResult>(this,true,null) {
                @Override
                public void success(StringResult result) {
                    // Only a body ending in "0000" moves on to getCardData; any other body fails
                    // and resets the card.
                    if(result.body.endsWith("0000")){
                        getCardData();
                    }else{
                        handFailed();
                    }
                }
            });
        }else if (str.startsWith("11")){
            // An "11" reply counts as a finished write. The flag is set first, and the handler
            // then reports writeFlag "0".
            mWriteState = true;
            Message msg = new Message();
            msg.what = MESSAGE_WRITE;
            handler.sendMessage(msg);
        }else if (str.startsWith("7F")){
            // Reported as action 1 with state 3, which the handler treats as a write failure
            // subject to mErrCount.
            Message msg = new Message();
            msg.what = MESSAGE_ERROR;
            msg.arg2 = 1;
            msg.arg1 = 3;
            handler.sendMessage(msg);
        }
    }

    /**
     * Posts an empty map and forwards whatever body comes back straight to the device, with no
     * prefix check.
     */
    private void resetTheCard(){
        Map<String, String> map = new HashMap<>();
        String url = "http://app.gascard.example:8080/card-api/card/ud7e";
        OkHttpHelper.getInstance().post(url,map, new LoadingCallback<StringResult>(this,true,null) {
            @SuppressLint("LongLogTag")
            @Override
            public void success(StringResult result) {
                String body = result.body;
                //返回数据 发送至服务端
                mService.sendServerData(body.getBytes());
            }
        });
    }

    /************************************************
     功能：读卡完成，获取mCardInfo
     注意事项: 此方法中含有异步加载数据方法，谨慎修改
     ************************************************/
    private void getCardData() {
        // mUD05 is only filled by the "05" step. Without it, the read cannot be completed.
        if(mUD05.isEmpty()){
            toast("读取失败！");
            return;
        }
        String url;
        HashMap<String, String> map = new HashMap<>();
        map.put("ud05", mUD05);
        map.put("deviceId",mDeviceId);
        url = "http://app.gascard.example:8080/card-api/card/cardData";
        OkHttpHelper.getInstance().post(url, map, new LoadingCallback<StringResult>(this,true,null) {
            @Override
            public void success(StringResult result) {
                // The read chain continues only from this callback, which feeds cardInfo to
                // getCardDetail.
                cardInfo = result.body;
                getCardDetail();
            }
        });
    }

    /************************************************
     功能：初始化蓝牙服务
     ************************************************/
    private void initService() {
        Intent bindIntent = new Intent(this, BLEService_BH.class);
        // bindService returns before the service is ready, so the device connection starts in
        // onServiceConnected. The receiver is registered on LocalBroadcastManager, so it gets only
        // broadcasts sent through that manager in this process.
        bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        LocalBroadcastManager.getInstance(this).registerReceiver(mUARTStatusChangeReceiver, makeGattUpdateIntentFilter());
    }

    /**
     * Lists every action the receiver checks. Responses are routed only through SERVER_DATA.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mConnect = false;
        unregisterReceiver(mFinishActReceiver);
        // The local unregister is wrapped so that a failure there still lets unbindService run.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mUARTStatusChangeReceiver);
        } catch (Exception ignore) {
        }
        unbindService(mServiceConnection);
        mService = null;
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            mService = ((BLEService_BH.LocalBinder) rawBinder).getService();
            // If the service fails to initialize, the screen closes. Otherwise the service
            // connects to the device passed to show, and the later GATT_CONNECTED broadcast sets
            // mConnect.
            if (!mService.initialize()) {
                finish();
            } else {
                mService.connect(mBluetoothDevice.getAddress());
            }
        }

        public void onServiceDisconnected(ComponentName classname) {
            mService = null;
        }
    };

    private BLEService_BH mService;
    private BluetoothDevice mBluetoothDevice;

    private BroadcastReceiver mUARTStatusChangeReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // mConnect gates both buttons in clickView.
            if (action.equals("com.datang.uart.ACTION_GATT_CONNECTED")) {

                mConnect = true;

            }
            if (action.equals("com.datang.uart.ACTION_GATT_DISCONNECTED")) {

                mConnect = false;
                // A disconnect after a successful prepay request but before an "11" reply reports
                // writeFlag "1" through restore. The disconnect dialog appears on every
                // disconnect.
                if (mReqState && !mWriteState) {
                    restore();
                }

                new CZCountDialog(CongZiBTCardVCCQuanCunAct_4442_BH.this).builder().setMsg("蓝牙连接已断开！")
                        .setPositiveButton("我知道了", null).show();
            }

            if (action.equals("com.datang.uart.ACTION_GATT_SERVICES_DISCOVERED")) {
                // TX notifications are enabled only after service discovery has finished.
                mService.enableTXNotification();
            }
            if (action.equals("com.datang.uart.ACTION_DATA_AVAILABLE")) {
                intent.getByteArrayExtra("com.datang.uart.EXTRA_DATA_BYTE");
            }
            if (action.equals("com.datang.uart.rsp.BATTERY_LEVEL")) {
                intent.getIntExtra("com.datang.uart.EXTRA_DATA_INT", 0);
            }
            if (action.equals("com.datang.uart.rsp.SET_TIMEOUT")) {
                intent.getIntExtra("com.datang.uart.EXTRA_DATA_INT", 0);
            }
            if (action.equals("com.datang.uart.rsp.READ_CARD")) {
                intent.getByteArrayExtra("com.datang.uart.EXTRA_DATA_BYTE");
            }
            if (action.equals("com.datang.uart.rsp.SERVER_DATA")) {
                String stringcmd = "";
                // The bytes are decoded as UTF-8. If decoding throws, stringcmd stays empty, and
                // the handler shows its no-data toast unless the previous reply was also empty.
                final byte[] txValue = intent.getByteArrayExtra("com.datang.uart.EXTRA_DATA_BYTE");
                try {
                    stringcmd = new String(txValue, "UTF-8");
                } catch (UnsupportedEncodingException	e) {
                }

                //忽略与上一条相同的数据
                if(!(stringcmd.equals(temporaryVariable))) {
                    // Only a reply that differs from the previous one is dispatched. For example,
                    // two identical "11" replies in a row produce one success report.
                    // temporaryVariable is changed only here.
                    temporaryVariable = stringcmd;
                    Message msg = new Message();
                    msg.what = MESSAGE_SEVER;
                    msg.obj = stringcmd;
                    msg.arg1 = 1;
                    handler.sendMessage(msg);
                }
            }
            if (action.equals("com.datang.uart.DEVICE_DOES_NOT_SUPPORT_UART")) {
                mService.disconnect();
            }
        }
    };

    private String temporaryVariable = "";

    /**
     * Created with the no-argument constructor during field initialization, so it handles messages
     * on the main thread, where aessServer and the view updates then run.
     */
    private Handler handler = new Handler() {
        @Override
        @SuppressLint("LongLogTag")
        public void handleMessage(Message msg) {

            int state, action;
            String msgText = "";
            switch (msg.what) {
                case MESSAGE_SEVER:
                    msgText = String.valueOf(msg.obj);
                    // Only messages whose arg1 is 1 are passed on to aessServer; the receiver
                    // always sets it.
                    if (msg.arg1 == 1) {
                        if (msgText.equals("")) {
                            toast("UD01:无数据返回");
                        } else {
                            aessServer(msgText);
                        }
                    }
                    break;
                case MESSAGE_READ:
                    break;
                case MESSAGE_WRITE:
                    // A success sets mErrCount to 0 and reports writeFlag "0", whose dialog closes
                    // the screen.
                    mErrCount = 0;
                    updateTradeState("0","提气成功！");
                    break;
                case MESSAGE_ERROR:
                    state = msg.arg1;
                    action = msg.arg2;
                    // Action 1 is the write phase. States 2 to 4 pick a "try again" text while
                    // mErrCount is 1, and a "go to the service hall" text otherwise. State 1 is a
                    // connection error.
                    switch (action) {
                        case 1:
                            switch (state) {
                                case 1:
                                    msgText = "连接错误";
                                    break;
                                case 2:
                                    if (mErrCount == 1) {
                                        msgText = "核对卡片密钥错误,请再次点击充值";
                                    } else {
                                        msgText = "核对卡片密钥错误,请到营业厅处理";
                                    }
                                    break;
                                case 3:
                                    if (mErrCount == 1) {
                                        msgText = "写卡失败,请再次点击充值";
                                    } else {
                                        msgText = "写卡失败,请到营业厅处理";
                                    }
                                    break;
                                case 4:
                                    if (mErrCount == 1) {
                                        msgText = "卡片密钥更新失败,请再次点击充值";
                                    } else {
                                        msgText = "卡片密钥更新失败,请到营业厅处理";
                                    }
                                    break;
                                default:
                                    break;
                            }
                            // The first failure only shows a toast. mErrCount then drops to 0
                            // (except for state 1), so the next failure reports writeFlag "1".
                            // Example: the first "7F" shows the retry toast and mErrCount becomes
                            // 0; a second "7F" calls updateTradeState("1", ...).
                            if (mErrCount == 1) {
                                toast(msgText);
                            } else {
                                updateTradeState("1",msgText);
                            }
                            if(state!=1){
                                mErrCount--;
                            }
                            break;
                        default:
                            // Any other action only shows a toast for states 1 and 2 and is not
                            // reported.
                            if (state == 1) {
                                msgText = "连接错误";
                                toast(msgText);
                            } else if (state == 2) {
                                msgText = "读卡失败";
                                toast(msgText);
                            }
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @OnClick(value = {R.id.cz_card_order_tv_cz, R.id.cz_card_order_tv_dk})
    public void clickView(View view) {
        switch (view.getId()) {
            case R.id.cz_card_order_tv_cz:
                if (!mConnect) {
                    new QCCountDialog(CongZiBTCardVCCQuanCunAct_4442_BH.this).builder().setMsg("请先连接蓝牙卡片！")
                            .setPositiveButton("我知道了", null).show();
                    return;
                }
                // Checks run in order: connection, completed read, loaded transfer info, then a
                // non-zero LimitAmount. The first check that fails shows its dialog and stops.
                if (!mReadState) {
                    new CZCountDialog(CongZiBTCardVCCQuanCunAct_4442_BH.this).builder().setMsg("请先进行读卡操作！")
                            .setPositiveButton("我知道了", null).show();
                    return;
                }
                if (mVccUserInfo == null) {
                    new CZCountDialog(CongZiBTCardVCCQuanCunAct_4442_BH.this).builder().setMsg("未获取到可提气量！")
                            .setPositiveButton("我知道了", null).show();
                    return;
                }
                // LimitAmount is compared as text against "0", ignoring case.
                if (mVccUserInfo != null && mVccUserInfo.LimitAmount.equalsIgnoreCase("0")) {
                    new CZCountDialog(CongZiBTCardVCCQuanCunAct_4442_BH.this).builder().setMsg("无可提气量\ufe0f！")
                            .setPositiveButton("我知道了", null).show();
                    return;
                }
                getRequestAmount();
                break;
            case R.id.cz_card_order_tv_dk:
                if (!mConnect) {
                    new QCCountDialog(CongZiBTCardVCCQuanCunAct_4442_BH.this).builder().setMsg("请先连接蓝牙卡片！")
                            .setPositiveButton("我知道了", null).show();
                    return;
                }
                // Reading needs only a live connection. shakeHand starts the exchange that
                // aessServer continues.
                shakeHand();
                break;
            default:
                break;
        }
    }

    /*****
     * 功能：预请求接口
     * 注意事项: 此方法中含有异步加载数据方法，谨慎修改
     **************/
    private void getRequestAmount() {
        // Requests a transfer of the whole LimitAmount, using the card's current value and
        // BuyCount. Only code "00000" continues, which sets mReqState and keeps the TradeInfo that
        // is needed for the later report.
        Map<String, String> map = new HashMap<>();
        map.put("supplierId", mGasFeeInfo.supplierId);
        map.put("accountNo", mGasFeeInfo.accountNo);
        map.put("cardNo", mCardReadInfo.CardNo);
        map.put("currentAmount", mCardReadInfo.CardVal);
        map.put("transferAmount", mVccUserInfo.LimitAmount);
        map.put("transferCount", mCardReadInfo.BuyCount);
        String url = "http://app.gascard.example:8080/card-api/api/vcc/gasfee/meter/prepay/request";
        OkHttpHelper.getInstance().post(url, map, new LoadingCallback<StringResult>(this,true,null) {
            @Override
            public void success(StringResult result) {
                if (result.code.equals("00000")) {
                    mReqState = true;
                    Gson gson = new Gson();
                    mTradeInfo = gson.fromJson(result.body, TradeInfo.class);

                    // Passes LimitAmount plus CardVal through Arith.add, formatted by
                    // String.valueOf. For example, "10" and "2.5" give "12.5".
                    getWriteCardData(String.valueOf(Arith.add(Double.parseDouble(mVccUserInfo.LimitAmount),Double.parseDouble(mCardReadInfo.CardVal))));
                }
            }
        });
    }

    /************************************************************************************
     * 方法功能：按类型启动读写卡
     * 注意事项: 谨慎修改
     ***********************************************************************************/
    private void card(int type) {
        // The type is boxed into the map under "TYPE", and sendCommand.run unboxes it under the
        // same key.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("TYPE", type);
        operateCard(map);
    }

    /**
     * 方法功能：在线程池中执行读写卡
     * 注意事项: 谨慎修改
     */
    private void operateCard(Map<String, Object> map) {
        // The command runs on the ThreadPoolUtils pool, off the main thread.
        ThreadPoolUtils.execute(new sendCommand(map));
    }

    private class sendCommand implements Runnable {
        private Map<String, Object> param = null;
        private Message msg = null;

        public sendCommand(Map<String, Object> param) {
            this.param = param;
        }

        @Override
        public void run() {
            int type = (int) param.get("TYPE");
            if (type == READ) {// 读卡
                readCard();
            } else if (type == WRITE) {// 写卡
                writeCard();
            }
        }

        /************************************************
         * 功能：写卡
         ************************************************/
        private void writeCard() {
            // Sends UD12 only while the service is bound. The device's "11" or "7F" answer then
            // arrives through SERVER_DATA.
            if ((null != mService) && (!UD12.isEmpty())) {
                Log.i(TAG, "writeCard: 开始写卡");
                mService.sendServerData(UD12.getBytes());
            }
        }

        /************************************************
         * 功能：读卡
         */
        @Deprecated
        private void readCard() {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Binds the annotated views to this activity after the base class's onCreate has run.
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    /********************************************************************************************
     功能：写卡信息获取
     注意事项:默认的ChargeMode都为2提气模式
     * val  提气量与卡内余量之和
     ********************************************************************************************/
    private void getWriteCardData(String val) {
        // chargeMode is always "2" and contentJSON is sent empty. Only code "00000" with a body
        // starting "12" leads to a write; any other result silently stops the flow.
        Map<String, String> map = new HashMap<>();
        map.put("deviceId",mDeviceId);
        map.put("supplierId", mGasFeeInfo.supplierId);
        //获取读取到的卡片信息
        map.put("cardInfo", cardInfo);
        map.put("cardNo", mCardReadInfo.CardNo);  //从读卡信息里面取
        map.put("rechargeCount", mCardReadInfo.BuyCount);  //从读卡信息里面取
        map.put("val", val);  //val 为可提气量+卡内余量
        map.put("chargeMode", "2");
        map.put("contentJSON", "");
        String url;
        url = "http://app.gascard.example:8080/card-api/card/ud12_vcc";
        OkHttpHelper.getInstance().post(url, map, new LoadingCallback<StringResult>(this,true,null) {
            @Override
            public void success(StringResult result) {
                if(result.code.equals("00000")){
                    if(!(result.body.isEmpty())&&(result.body.startsWith("12"))) {
                        UD12 = result.body;
                        card(WRITE);
                    }
                }
            }
        });
    }


    /*****
     * 功能：读取登录接口返回的用户信息
     ********/
    private void getUserInfo() {
        // Fills the account number and name from the intent's fee info, with no network call.
        tv_no_value.setText(mGasFeeInfo.accountNo);
        tv_name_value.setText(mGasFeeInfo.userName);
    }

    /*****
     * 功能：获取卡表信息接口
     * 注意事项: 此方法中含有异步加载数据方法，谨慎修改
     ********/
    private void getCardDetail() {
        // Cleared before the request, so a failed or non-"1111" read leaves charging blocked.
        mReadState = false;
        Map<String, String> map = new HashMap<>();
        map.put("supplierId", mGasFeeInfo.supplierId);
        //获取读取到的卡片信息
        map.put("cardInfo", cardInfo);
        String url = "http://app.gascard.example:8080/card-api/ic/read";
        OkHttpHelper.getInstance().post(url, map, new LoadingCallback<StringResult>(this,true,null) {
            @Override
            public void success(StringResult result) {
                if (result.code.equals("00000")) {
                    Gson gson = new Gson();
                    mCardReadInfo = gson.fromJson(result.body, CardReadInfo.class);
                    // Only "1111" counts as a good read and goes on to getQueryAmount. Codes
                    // "2222" to "5555" show their own dialog, and any other code does nothing.
                    if(mCardReadInfo.RetCode.equals("1111")){
                        mReadState = true;
                        getQueryAmount();
                    }else if(mCardReadInfo.RetCode.equals("2222")){
                        new CZCountDialog(CongZiBTCardVCCQuanCunAct_4442_BH.this).builder().setMsg("读卡失败！")
                                .setPositiveButton("我知道了", null).show();
                    }else if(mCardReadInfo.RetCode.equals("3333")){
                        new CZCountDialog(CongZiBTCardVCCQuanCunAct_4442_BH.this).builder().setMsg("卡号不正确！")
                                .setPositiveButton("我知道了", null).show();
                    }else if(mCardReadInfo.RetCode.equals("4444")){
                        new CZCountDialog(CongZiBTCardVCCQuanCunAct_4442_BH.this).builder().setMsg("表号不正确！")
                                .setPositiveButton("我知道了", null).show();
                    }else if(mCardReadInfo.RetCode.equals("5555")){
                        new CZCountDialog(CongZiBTCardVCCQuanCunAct_4442_BH.this).builder().setMsg("判卡失败！")
                                .setPositiveButton("我知道了", null).show();
                    }
                }
            }
        });
    }



    /********************************************************************************************
     功能：查询接口
     注意事项: 若读卡成功，需要调用此接口
     ********************************************************************************************/
    private void getQueryAmount() {
        // Runs after a good read. It loads mVccUserInfo, whose LimitAmount clickView checks, and
        // shows the card value and the available volume.
        Map<String, String> map = new HashMap<>();
        map.put("supplierId", mGasFeeInfo.supplierId);
        map.put("accountNo", mGasFeeInfo.accountNo);
        map.put("cardNo", mCardReadInfo.CardNo);
        map.put("currentAmount", mCardReadInfo.CardVal);
        map.put("transferCount", mCardReadInfo.BuyCount);
        String url = "http://app.gascard.example:8080/card-api/api/vcc/gasfee/meter/prepay/query";
        OkHttpHelper.getInstance().post(url, map, new LoadingCallback<StringResult>(this,true,null) {
            @Override
            public void success(StringResult result) {
                if (result.code.equals("00000")) {
                    Gson gson = new Gson();
                    mVccUserInfo = gson.fromJson(result.body, VccUserInfo.class);
                    // A ChargeMode of "2" labels the card value in 方; any other mode labels it in
                    // 元.
                    if (mCardReadInfo.ChargeMode.equals("2")) {
                        // "#.00" would render 0 as ".00", so zero is written out as "0.00". For
                        // example, 3.5 shows as "3.50方".
                        if (Double.parseDouble(mCardReadInfo.CardVal) == 0) {
                            tv_card_money_value.setText("0.00方");
                        } else {
                            tv_card_money_value.setText(new DecimalFormat("#.00").format(Double.parseDouble(mCardReadInfo.CardVal)) + "方");
                        }
                    } else {
                        if (Double.parseDouble(mCardReadInfo.CardVal) == 0) {
                            tv_card_money_value.setText("0.00元");
                        } else {
                            tv_card_money_value.setText(new DecimalFormat("#.00").format(Double.parseDouble(mCardReadInfo.CardVal)) + "元");
                        }
                    }

                    if (Double.parseDouble(mVccUserInfo.LimitAmount) == 0) {
                        tv_order_money.setText("可提气量0.00m³");
                    } else {
                        tv_order_money.setText("可提气量" + new DecimalFormat("#.00").format(Double.parseDouble(mVccUserInfo.LimitAmount)) + "m³");
                    }
                    toast("读卡成功");
                }
            }
        });
    }

    /**
     * Reports the write result. writeFlag is "0" from the success path and "1" from a repeated
     * failure, and it needs mTradeInfo from a successful prepay request.
     */
    private void updateTradeState(String state,String msg){
        Map<String, String> map = new HashMap<>();
        map.put("supplierId", mGasFeeInfo.supplierId);
        map.put("accountNo", mGasFeeInfo.accountNo);
        map.put("cardNo", mCardReadInfo.CardNo);
        map.put("tradeNo",mTradeInfo.tradeNo);
        map.put("lastAmount",mCardReadInfo.CardVal);
        // currentAmount is the same sum sent to ud12_vcc; for example, LimitAmount "10" and
        // CardVal "2.5" report "12.5".
        map.put("currentAmount",String.valueOf(Arith.add(Double.parseDouble(mVccUserInfo.LimitAmount),Double.parseDouble(mCardReadInfo.CardVal))));
        // transferCount is BuyCount plus one; for example, "4" becomes "5".
        map.put("transferCount",String.valueOf(Integer.parseInt(mCardReadInfo.BuyCount)+1));
        map.put("writeFlag",state);
        String url = "http://app.gascard.example:8080/card-api/api/vcc/gasfee/meter/prepay/report";
        OkHttpHelper.getInstance().post(url, map, new LoadingCallback<StringResult>(CongZiBTCardVCCQuanCunAct_4442_BH.this,true,null) {
            @Override
            public void success(StringResult result) {
                if(result.code.equals("00000")){
                    // Clears all three flags, so a later disconnect does not call restore. The
                    // dialog's button closes the screen.
                    mReadState = mReqState = mWriteState = false;
                    new QCCountDialog(CongZiBTCardVCCQuanCunAct_4442_BH.this).builder().setMsg(msg)
                            .setPositiveButton("我知道了", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    }).show();
                }
            }
        });
    }

    /********************************************************************************************
     功能：还原接口
     注意事项：预请求成功(mReqState = true)但尚未写卡时蓝牙断开，调用此接口
     ********************************************************************************************/
    private void restore() {
        // Sends the same report as updateTradeState with writeFlag "1", but shows no dialog and
        // leaves the screen open. It only clears the flags on code "00000".
        Map<String, String> map = new HashMap<>();
        map.put("supplierId", mGasFeeInfo.supplierId);
        map.put("accountNo", mGasFeeInfo.accountNo);
        map.put("cardNo", mCardReadInfo.CardNo);
        map.put("tradeNo",mTradeInfo.tradeNo);
        map.put("lastAmount",mCardReadInfo.CardVal);
        map.put("currentAmount",String.valueOf(Arith.add(Double.parseDouble(mVccUserInfo.LimitAmount),Double.parseDouble(mCardReadInfo.CardVal))));
        map.put("transferCount",String.valueOf(Integer.parseInt(mCardReadInfo.BuyCount)+1));
        map.put("writeFlag","1");
        String url = "http://app.gascard.example:8080/card-api/api/vcc/gasfee/meter/prepay/report";
        OkHttpHelper.getInstance().post(url, map, new LoadingCallback<StringResult>(this,true,null) {
            @Override
            public void success(StringResult result) {
                if(result.code.equals("00000")){
                    mReadState = mReqState = mWriteState = false;
                }
            }
        });
    }

}
