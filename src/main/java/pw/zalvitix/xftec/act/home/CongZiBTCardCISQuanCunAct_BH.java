/*
 * Reads a Bluetooth gas card and loads a prepaid amount onto it by relaying commands between the
 * card and a server. The bound BLEService_BH delivers each card reply as a SERVER_DATA broadcast.
 * The receiver drops repeats and posts the reply to the main-thread handler, and aessServer sends
 * it to the server step picked by its two-character prefix. That step returns the next command,
 * which is written back to the card, so the card and server take turns. The read button starts
 * this loop with handSeq 1, and it ends in a query that fills mCardCISReadInfo and sets
 * mReadState. The top-up button needs that state and runs the loop again until the card reports
 * success or failure, which updateTradeState sends to the server.
 */
package pw.zalvitix.xftec.act.home;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import pw.zalvitix.xftec.base.BaseAct;
import pw.zalvitix.xftec.base.TopView;
import pw.zalvitix.xftec.bean.BHResult;
import pw.zalvitix.xftec.bean.CISPrice;
import pw.zalvitix.xftec.bean.CardCISInfo;
import pw.zalvitix.xftec.bean.CardCISReadInfo;
import pw.zalvitix.xftec.bean.GasFeeDetailResult;
import pw.zalvitix.xftec.bean.GasFeeInfo;
import pw.zalvitix.xftec.bean.StringResult;
import pw.zalvitix.xftec.ble.service.BLEService_BH;
import pw.zalvitix.xftec.libs.dialog.CZCountDialog;
import pw.zalvitix.xftec.libs.dialog.QCCountDialog;
import pw.zalvitix.xftec.libs.http.LoadingCallback;
import pw.zalvitix.xftec.libs.http.OkHttpHelper;
import pw.zalvitix.xftec.receiver.FinishActReceiver;
import pw.zalvitix.xftec.utils.ThreadPoolUtils;

/**
 * HandlerLeak is suppressed because handler is an anonymous inner Handler holding the activity; it
 * is created on the main thread, so network callbacks and the receiver all end their work there.
 */
@SuppressLint("HandlerLeak")
public class CongZiBTCardCISQuanCunAct_BH extends BaseAct {

    @Bind(R.id.cz_card_order_tv_no_value)
    TextView tv_no_value;
    @Bind(R.id.cz_card_order_tv_name_value)
    TextView tv_name_value;
    @Bind(R.id.cz_card_order_tv_card_money_text)
    TextView tv_card_money_text;
    @Bind(R.id.cz_card_order_tv_card_money_value)
    TextView tv_card_money_value;
    @Bind(R.id.cz_card_order_ll_list)
    LinearLayout ll_list;
    @Bind(R.id.cz_card_order_et_amount)
    EditText et_amount;
    @Bind(R.id.cz_card_order_tv_cz)
    TextView tv_cz;
    @Bind(R.id.cz_card_order_tv_dk)
    TextView tv_dk;
    @Bind(R.id.tv_max_value)
    TextView mTvMaxValue;

    /**
     * Account taken from the obj_one extra; its supplierId and accountNo go into almost every
     * request, and updateUserInfo may replace it with the server's detail record.
     */
    private GasFeeInfo mGasFeeInfo;
    private CardCISInfo mCardCISInfo;
    /**
     * The one card record chosen by query or by the user list; its CARD_NO and METER_FLAG are sent
     * with top-up requests, so it must be set before any top-up step runs.
     */
    private CardCISReadInfo mCardCISReadInfo;

    private static final String TAG = "CongZiBTCardCISQuanCunAct_BH";

    private BluetoothDevice mBluetoothDevice;
    private BLEService_BH mService;
    /**
     * mDeviceId and mIndex start empty and are filled from the UD02 reply; mDeviceId is then
     * echoed in every later card request.
     */
    private String mDeviceId = "";
    private String mIndex = "";
    /**
     * Last card reply starting with 05; in the read flow getCardData sends it to the server.
     */
    private String mUD05 = "";
    private boolean mConnect = false;
    /**
     * Last card reply starting with 37, decoded through the ud35 request in getCardData_102.
     */
    private String mUD37 = "";
    /**
     * Card data text returned by cardData or ud35; query sends it joined with "@" and the factory
     * code.
     */
    private String cardInfo;

    /**
     * mReadState unlocks top-up after a successful read. mReqState marks that the write request is
     * under way: handFailed then reports failure to the server, and a 35 reply counts as
     * completion. All three flags are cleared by the read button and by a successful
     * updateTradeState.
     */
    private boolean mReadState = false;
    private boolean mReqState = false;
    private boolean mWriteState = false;

    /**
     * mWriteCardInfo and acctNo are the second and third "%" fields of the UD06 or UD36 reply; the
     * first feeds ud12_cis and the second goes to the update request.
     */
    private String mWriteCardInfo;
    private String acctNo;

    /**
     * Set when the card answers with a 31 reply; it selects the ZJJK factory code and the block-34
     * top-up path, and only a new read press clears it.
     */
    private boolean isGoldCard = false;

    /**
     * Last SERVER_DATA payload handled, kept so a repeated identical broadcast is not processed
     * twice.
     */
    private String temporaryVariable = "";

    private FinishActReceiver mFinishActReceiver;

    /**
     * Binding is asynchronous, so mService is null until this callback runs. An initialize failure
     * closes the screen; otherwise it connects to the address of the device from the obj_two
     * extra.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName,
                                       IBinder service) {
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
    /**
     * Of the registered actions, only connect, disconnect, service discovery, unsupported device
     * and SERVER_DATA change anything here; the rest are accepted and end without effect.
     */
    private BroadcastReceiver mUARTStatusChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            switch (action) {
                case "com.datang.uart.ACTION_GATT_CONNECTED":
                    // mConnect is the first check of both buttons, so no flow can start before the
                    // GATT connect broadcast.
                    mConnect = true;
                    break;

                case "com.datang.uart.ACTION_GATT_DISCONNECTED":
                    mConnect = false;
                    new CZCountDialog(CongZiBTCardCISQuanCunAct_BH.this)
                            .builder()
                            .setMsg("蓝牙连接已断开！")
                            .setPositiveButton("我知道了", null)
                            .show();
                    break;
                case "com.datang.uart.ACTION_GATT_SERVICES_DISCOVERED":
                    // Card replies arrive as notifications, so they are enabled on the service as
                    // soon as its GATT services are known.
                    mService.enableTXNotification();
                    break;
                case "com.datang.uart.ACTION_DATA_AVAILABLE":
                    byte[] txValue = intent
                            .getByteArrayExtra("com.datang.uart.EXTRA_DATA_BYTE");
                    break;

                case "com.datang.uart.DEVICE_DOES_NOT_SUPPORT_UART":
                    mService.disconnect();

                    break;

                case "com.datang.uart.rsp.RESET":

                    break;

                case "com.datang.uart.rsp.CLOSE":

                    break;

                case "com.datang.uart.rsp.BATTERY_LEVEL":
                    int level = intent.getIntExtra("com.datang.uart.EXTRA_DATA_INT", 0);

                    break;
                case "com.datang.uart.rsp.SET_TIMEOUT":
                    int val = intent.getIntExtra("com.datang.uart.EXTRA_DATA_INT", 0);

                    break;
                case "com.datang.uart.rsp.READ_CARD":
                    byte[] buffer = intent.getByteArrayExtra("com.datang.uart.EXTRA_DATA_BYTE");

                    break;
                case "com.datang.uart.rsp.SERVER_DATA":
                    String temp = "";
                    try {
                        // Card bytes are decoded as UTF-8 text; if the encoding is refused, temp
                        // stays "" and the handler later shows the no-data toast.
                        temp = new String(intent.getByteArrayExtra("com.datang.uart.EXTRA_DATA_BYTE"), "UTF-8");
                    } catch (UnsupportedEncodingException e) {

                    }

                    // 同一条数据只处理一次
                    if (!temp.equals(temporaryVariable)) {
                        // Only the previous payload is remembered, so two identical replies in a
                        // row are merged into one, while A, B, A is processed three times.
                        temporaryVariable = temp;
                        Message msg = new Message();
                        msg.what = MESSAGE_SEVER;
                        msg.obj = temp;
                        // arg1 1 marks the message as card data; MESSAGE_SEVER is only processed
                        // with that mark.
                        msg.arg1 = 1;
                        handler.sendMessage(msg);
                    }
                    break;
                case "com.datang.uart.rsp.POWEROFF":
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * what codes for handler: MESSAGE_READ triggers the query after card data is fetched,
     * MESSAGE_SEVER carries a card reply, and MESSAGE_WRITE carries the write outcome.
     */
    public static final int MESSAGE_READ = 0;
    public static final int MESSAGE_WRITE = 1;
    public static final int MESSAGE_ERROR = 2;
    public static final int MESSAGE_SEVER = 3;

    /**
     * TYPE values that card() puts in the sendCommand parameter map.
     */
    public static final int READ = 0;
    public static final int WRITE = 1;

    /**
     * 1 means the read flow and 2 the top-up flow; it decides whether a 05 reply goes to
     * getCardData or to the UD06 request.
     */
    private int handSeq = 1;//流程号

    private Handler handler = new Handler() {
        @Override
        @SuppressLint("LongLogTag")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_READ:

                    // Picks the factory code for query: a gold card uses ZJJK, and other cards use
                    // HBHDXF or HZXF by supplier id; for any other supplier no query is sent and
                    // mReadState stays false.
                    if (isGoldCard) {
                        query("ZJJK");
                    } else if (mGasFeeInfo.supplierId.equals("059001")) {
                        query("HBHDXF");
                    } else if (mGasFeeInfo.supplierId.equals("005001")) {
                        query("HZXF");
                    }
                    break;
                case MESSAGE_SEVER:
                    String sever = String.valueOf(msg.obj);
                    if (1 == msg.arg1) {
                        if (sever.equals("")) {
                            toast("UD01:无数据返回");
                        } else {
                            // Non-empty card text goes to aessServer, which picks the server step
                            // by prefix.
                            aessServer(sever);
                        }
                    }
                    break;
                case MESSAGE_WRITE:
                    // arg1 0 reports success with writeFlag "0"; any other value reports failure
                    // with writeFlag "1".
                    if (msg.arg1 == 0) {
                        updateTradeState("0", "圈存成功！请关闭电源后再上表");
                    } else {
                        updateTradeState("1", "圈存失败！");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Starts the screen with the account under obj_one and the Bluetooth device under obj_two, the
     * keys processLogic reads back.
     */
    public static void show(Context context, GasFeeInfo gasFeeInfo, BluetoothDevice data) {
        Intent intent = new Intent(context, CongZiBTCardCISQuanCunAct_BH.class);
        intent.putExtra("obj_one", gasFeeInfo);
        intent.putExtra("obj_two", data);
        context.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both buttons are re-enabled on every resume, so a flow that left them disabled, for
        // example before the user list screen, does not lock the screen after returning.
        tv_dk.setEnabled(true);
        tv_cz.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes processLogic and initService: unregisters both receivers, ignores an error if the
        // local one is already gone, and unbinds the service.
        mConnect = false;
        unregisterReceiver(mFinishActReceiver);
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mUARTStatusChangeReceiver);
        } catch (Exception ignore) {
        }
        unbindService(mServiceConnection);
        mService = null;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.cong_zi_card_cis_order_act);
        ButterKnife.bind(this);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void processLogic() {
        setTopTitle("卡片充值");
        // The extras are read before initService and loadDatas because the service callback uses
        // mBluetoothDevice and loadDatas uses mGasFeeInfo.
        mGasFeeInfo = (GasFeeInfo) getIntent().getSerializableExtra("obj_one");
        mBluetoothDevice = getIntent().getParcelableExtra("obj_two");
        initService();
        loadDatas();
        // Registered here and unregistered in onDestroy, so the two calls must stay paired.
        mFinishActReceiver = new FinishActReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("XF_FINISH_ACTIVITY_WX_CONG_ZI");
        registerReceiver(mFinishActReceiver, filter);
    }

    private void loadDatas() {
        getUserInfo();
        // payMode 4 gets a volume hint (minimum 1 方); every other mode gets a money hint (minimum
        // 1 元).
        if (mGasFeeInfo.payMode == 4) {
            et_amount.setHint("最低圈存气量1方");
        } else {
            et_amount.setHint("最低圈存金额1元");
        }
    }

    private void shakeHand() {
        // Opens both flows by fetching a command from ud70. Only a body starting with "70" is sent
        // to the card, and the card's answer comes back through SERVER_DATA into aessServer.
        OkHttpHelper.getInstance().post("http://app.gascard.example:8080/gas-api/card/ud70",
                null, new LoadingCallback<StringResult>(getAct(), true, null) {
                    @Override
                    public void success(StringResult data) {
                        String result = data.body;
                        if (result.isEmpty() || !result.startsWith("70")) {
                            handFailed("蓝牙卡握手失败,请重试");
                            return;
                        }
                        mService.sendServerData(result.getBytes());
                    }
                });
    }

    private void handFailed(String msg) {
        // Before the write request the failure stays local: the buttons are re-enabled and the
        // dialog resets the card. Once mReqState is set, the failure goes to the server with
        // writeFlag "1", and that dialog also resets the card.
        if (mReqState) {
            updateTradeState("1", msg);
        } else {
            tv_dk.setEnabled(true);
            tv_cz.setEnabled(true);
            new QCCountDialog(getAct())
                    .builder()
                    .setMsg(msg)
                    .setPositiveButton("我知道了", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            resetTheCard();
                        }
                    })
                    .show();
        }
    }

    /**
     * 根据蓝牙卡返回数据的指令前缀，请求服务器并把结果发回蓝牙卡
     */
    @SuppressLint("LongLogTag")
    private void aessServer(String val) {
        if (val == null || val.isEmpty()) {
            toast("链接失败！");
            return;
        }
        // A 7F reply before a finished read means the read failed; once mReadState is true, the
        // same prefix falls through to the later branch that reports a failed write.
        if (val.startsWith("7F") && !mReadState) {
            resetTheCard();
            toast("读卡失败，请重新链接蓝牙！");
            return;
        }
        Map<String, String> map = new HashMap<>();
        // Each branch sends the card reply to one server step and passes a valid answer back to
        // the card, so commands go one at a time. A valid answer's prefix is one above the
        // request: 03 gives 04, 31 gives 32, 05 gives 06, 35 gives 36.
        if (val.startsWith("01")) {
            map.put("ud01", val);
            OkHttpHelper.getInstance().post("http://app.gascard.example:8080/gas-api/card/ud02",
                    map, new LoadingCallback<BHResult>(getAct(), true, null) {
                        @Override
                        public void success(BHResult data) {
                            List<String> result = data.body;
                            // The UD02 body is a list with mIndex at 0, mDeviceId at 1 and the
                            // card command at 2; later requests need the first two values.
                            mIndex = result.get(0);
                            mDeviceId = result.get(1);
                            mService.sendServerData(result.get(2).getBytes());
                        }
                    });
        } else if (val.startsWith("03")) {
            map.put("ud03", val);
            map.put("deviceId", mDeviceId);
            map.put("index", mIndex);
            OkHttpHelper.getInstance().post("http://app.gascard.example:8080/gas-api/card/ud04",
                    map, new LoadingCallback<StringResult>(getAct(), true, null) {
                        @Override
                        public void success(StringResult data) {
                            String result = data.body;
                            if (result.startsWith("04")) {
                                mService.sendServerData(result.getBytes());
                            } else {
                                handFailed("蓝牙卡握手失败,请重试");
                            }
                        }
                    });
        } else if (val.startsWith("31")) {
            // A 31 reply marks the card as gold type for the rest of this read and top-up.
            isGoldCard = true;
            map.put("supplierId", mGasFeeInfo.supplierId);
            map.put("accountNo", mGasFeeInfo.accountNo);
            // The serial number sent is always "000001" across these requests.
            map.put("serialNo", "000001");
            map.put("factNo", "ZJJK");
            map.put("operType", "1");
            map.put("deviceId", mDeviceId);
            map.put("ud31", val);
            OkHttpHelper.getInstance().post("http://app.gascard.example:8080/gas-api/card/ud32_cis",
                    map, new LoadingCallback<StringResult>(getAct(), true, null) {
                        @Override
                        public void success(StringResult data) {
                            String result = data.body;
                            if (result.startsWith("32")) {
                                mService.sendServerData(result.getBytes());
                            } else {
                                handFailed("蓝牙卡握手失败,请重试");
                            }
                        }
                    });
            Log.i(TAG, "aessServer: UD32发送成功");
        } else if (val.startsWith("05")) {
            mUD05 = val;
            // A 05 reply is shared by both flows: with handSeq 1 it only decodes card data, and
            // with handSeq 2 it asks the server for the UD06 top-up command.
            if (handSeq == 1) {
                //读卡流程
                getCardData();
            } else {
                //UD06发送流程！
                map.put("ud05", val);
                map.put("deviceId", mDeviceId);
                map.put("supplierId", mGasFeeInfo.supplierId);
                map.put("accountNo", mGasFeeInfo.accountNo);
                map.put("serialNo", "000001");
                if (mGasFeeInfo.supplierId.equals("059001")) {
                    map.put("factNo", "HBHDXF");
                } else if (mGasFeeInfo.supplierId.equals("005001")) {
                    map.put("factNo", "HZXF");
                }
                // The amount is sent as typed; clickView only checks that it is not empty.
                map.put("amount", et_amount.getText().toString().trim());
                // mCardCISReadInfo is set here because handSeq 2 is reached only after mReadState,
                // which is set together with the record.
                map.put("cardNo", mCardCISReadInfo.CARD_NO);
                map.put("chargeMode", mCardCISReadInfo.METER_FLAG);
                //上次读卡解析到的METER_FLAG
                OkHttpHelper.getInstance().post("http://app.gascard.example:8080/gas-api/card/ud06_cis",
                        map, new LoadingCallback<StringResult>(getAct(), true, null) {
                            @Override
                            public void success(StringResult data) {
                                String result = data.body;
                                if (result.startsWith("06")) {
                                    // Reply layout is command%writeInfo%acctNo; for "06AB%X@Y%77"
                                    // the card gets "06AB", mWriteCardInfo becomes "X@Y" and
                                    // acctNo "77", and fewer than three fields throw on indexing.
                                    String[] temp = result.split("%");
                                    mWriteCardInfo = temp[1];
                                    acctNo = temp[2];
                                    mService.sendServerData(((temp[0])).getBytes());
                                } else {
                                    handFailed(result);
                                }
                            }
                        });
                Log.i(TAG, "aessServer1: UD05发送成功");
            }
        } else if (val.startsWith("71")) {
            map.put("ud71", val);
            OkHttpHelper.getInstance().post("http://app.gascard.example:8080/gas-api/card/ud71",
                    map, new LoadingCallback<StringResult>(getAct(), true, null) {
                        @Override
                        public void success(StringResult data) {
                            String result = data.body;
                            // A body ending in "0000" means the server accepted the 71 reply. A
                            // gold card then reads block 03; other cards mark the request as
                            // started and fetch the UD12 write command.
                            if (result.endsWith("0000")) {
                                if (isGoldCard) {
                                    getUD34_03();
                                } else {
                                    mReqState = true;
                                    getWriteCardData();
                                }
                            } else {
                                handFailed("蓝牙卡握手失败,请重试");
                            }
                        }
                    });
        } else if (val.startsWith("11")) {
            // An 11 reply is a finished write and becomes a success report.
            Message msg = new Message();
            msg.what = MESSAGE_WRITE;
            msg.arg1 = 0;
            handler.sendMessage(msg);
        } else if (val.startsWith("7F")) {
            Message msg = new Message();
            msg.what = MESSAGE_WRITE;
            msg.arg1 = 1;
            handler.sendMessage(msg);
        } else if (val.startsWith("35")) {
            // After the UD36 request a 35 reply is taken as the end of the write. Before it, the
            // reply is block data on the gold-card top-up path and goes to ud36_cis with the
            // stored cardInfo.
            if (mReqState) {
                mWriteState = true;
                Message msg = new Message();
                msg.what = MESSAGE_WRITE;
                msg.arg1 = 0;
                handler.sendMessage(msg);
            } else {
                map.put("deviceId", mDeviceId);
                map.put("supplierId", mGasFeeInfo.supplierId);
                map.put("accountNo", mGasFeeInfo.accountNo);
                map.put("cardInfo", cardInfo);
                map.put("serialNo", "000001");
                map.put("factNo", "ZJJK");
                map.put("amount", et_amount.getText().toString().trim());
                map.put("cardNo", mCardCISReadInfo.CARD_NO);
                map.put("chargeMode", mCardCISReadInfo.METER_FLAG);
                OkHttpHelper.getInstance().post("http://app.gascard.example:8080/gas-api/card/ud36_cis",
                        map, new LoadingCallback<StringResult>(getAct(), true, null) {
                            @Override
                            public void success(StringResult data) {
                                String result = data.body;
                                if (result.startsWith("36")) {
                                    // mReqState is set before the command goes to the card, so the
                                    // card's next 35 reply counts as completion and later failures
                                    // are reported to the server.
                                    mReqState = true;
                                    String[] temp = result.split("%");
                                    mWriteCardInfo = temp[1];
                                    acctNo = temp[2];
                                    mService.sendServerData(((temp[0])).getBytes());
                                } else {
                                    handFailed("蓝牙卡操作失败,请重试");
                                }
                            }
                        });
            }
        }else if (val.startsWith("37")) {
            // The 37 reply is kept and decoded through getCardData_102 into cardInfo, which then
            // feeds the query.
            mUD37 = val;
            getCardData_102();
        }
    }

    private void getUD34_03() {
        // Used after a gold card's accepted 71 reply: it asks the server for a block 03 command
        // with an empty password and sends a "34" answer to the card.
        Map<String, String> map = new HashMap<>();
        map.put("deviceId", mDeviceId);
        map.put("block", "03");
        map.put("password", "");
        OkHttpHelper.getInstance().post("http://app.gascard.example:8080/gas-api/card/ud34",
                map, new LoadingCallback<StringResult>(getAct(), true, null) {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void success(StringResult data) {
                        String result = data.body;
                        if (result.startsWith("34")) {
                            mService.sendServerData(result.getBytes());
                        } else {
                            handFailed("蓝牙卡握手失败,请重试");
                        }
                    }
                });
    }

    private void resetTheCard() {
        // Sends whatever ud7e returns straight to the card with no prefix check; both result
        // dialogs use it after the user confirms.
        Map<String, String> map = new HashMap<>();
        OkHttpHelper.getInstance().post("http://app.gascard.example:8080/gas-api/card/ud7e",
                map, new LoadingCallback<StringResult>(getAct(), true, null) {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void success(StringResult data) {
                        String result = data.body;
                        mService.sendServerData(result.getBytes());
                    }
                });
    }

    private void getCardData() {
        // Read-flow step after a 05 reply; the server body becomes cardInfo, and MESSAGE_READ then
        // starts the query on the main thread.
        if (mUD05.isEmpty()) {
            toast("读卡失败！");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("ud05", mUD05);
        map.put("deviceId", mDeviceId);
        OkHttpHelper.getInstance().post("http://app.gascard.example:8080/gas-api/card/cardData",
                map, new LoadingCallback<StringResult>(getAct(), true, null) {
                    @Override
                    public void success(StringResult data) {
                        cardInfo = data.body;
                        //去发送cardInfo 给cis system
                        Message msg = handler.obtainMessage(MESSAGE_READ);
                        handler.sendMessage(msg);
                    }
                });
    }

    private void getCardData_102() {
        // Sends the 37 reply under the ud35 key with length 196 and keeps the first 172 characters
        // of the body as cardInfo; a shorter body throws StringIndexOutOfBoundsException.
        if (mUD37.isEmpty()) {
            toast("读卡失败！");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("ud35", mUD37);
        map.put("deviceId", mDeviceId);
        map.put("length", "196");
        OkHttpHelper.getInstance().post("http://app.gascard.example:8080/gas-api/card/ud35",
                map, new LoadingCallback<StringResult>(getAct(), true, null) {
                    @Override
                    public void success(StringResult data) {
                        cardInfo = data.body.substring(0, 172);
                        //去发送cardInfo 给cis system
                        Message msg = handler.obtainMessage(MESSAGE_READ);
                        handler.sendMessage(msg);
                    }
                });
    }

    private void initService() {
        Intent bindIntent = new Intent(this, BLEService_BH.class);
        // The connection to the device waits for onServiceConnected; the receiver uses
        // LocalBroadcastManager, so it only gets broadcasts sent inside this process.
        bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        LocalBroadcastManager.getInstance(this).registerReceiver(mUARTStatusChangeReceiver, makeGattUpdateIntentFilter());
    }

    /**
     * 设置广播过滤
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        // Lists the same twelve actions the receiver's switch handles, so each case can be
        // reached.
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
    protected BaseAct getAct() {
        return this;
    }

    /**
     * Top-up checks run in order: connected, read done, AMT_NOWRITE not "0", amount entered. Only
     * then are both buttons disabled until a result re-enables them.
     */
    @OnClick({R.id.cz_card_order_tv_cz, R.id.cz_card_order_tv_dk})
    public void clickView(View view) {
        switch (view.getId()) {
            case R.id.cz_card_order_tv_cz://圈存
                if (!mConnect) {
                    new QCCountDialog(this)
                            .builder()
                            .setMsg("请先连接蓝牙卡片！")
                            .setPositiveButton("我知道了", null)
                            .show();
                    return;
                }
                if (!mReadState) {
                    new CZCountDialog(this)
                            .builder()
                            .setMsg("请先进行读卡操作！")
                            .setPositiveButton("我知道了", null)
                            .show();
                    return;
                }

                if (mCardCISReadInfo != null && mCardCISReadInfo.AMT_NOWRITE.equalsIgnoreCase("0")) {
                    new CZCountDialog(this)
                            .builder()
                            .setMsg("余额不足,请先去预充值\ufe0f！")
                            .setPositiveButton("我知道了", null)
                            .show();
                    return;
                }

                if (TextUtils.isEmpty(et_amount.getText().toString().trim())) {
                    new CZCountDialog(this)
                            .builder()
                            .setMsg("请输入圈存值！")
                            .setPositiveButton("我知道了", null)
                            .show();
                    return;
                }

                tv_dk.setEnabled(false);
                tv_cz.setEnabled(false);
                // A gold card starts straight from the block 01 request; other cards handshake
                // again with handSeq 2 so the next 05 reply leads to UD06.
                if (isGoldCard) {
                    getUD34_01();
                } else {
                    handSeq = 2;
                    shakeHand();
                }
                break;
            case R.id.cz_card_order_tv_dk://读卡
                if (!mConnect) {
                    new QCCountDialog(this)
                            .builder()
                            .setMsg("请先连接蓝牙卡片！")
                            .setPositiveButton("我知道了", null)
                            .show();
                    return;
                }

                tv_dk.setEnabled(false);
                tv_cz.setEnabled(false);
                // A read press clears every flag and sets handSeq back to 1, so state from an
                // earlier card cannot affect the new read.
                mReadState = false;
                mReqState = false;
                mWriteState = false;
                isGoldCard = false;
                handSeq = 1;
                shakeHand();
                break;
        }
    }

    private void checkAmount(String amount) {
        // Parses the amount as an int, so non-integer text throws NumberFormatException. It stops
        // at the first tier whose remaining volume is a number other than 0: with remainders
        // "无上限", "0", "50", an amount of 60 is compared with 50 and the dialog shows 50.
        int iamount = Integer.parseInt(amount);
        int acc = 0;
        for (CISPrice data : mCardCISReadInfo.ACCU_GQ_DET) {
            if ("无上限".equals(data.LEV_GQ_REMAIN)) {
                continue;
            }
            acc = Integer.parseInt(data.LEV_GQ_REMAIN);
            if (acc == 0) {
                continue;
            }
            if (iamount > acc) {
                new CZCountDialog(this)
                        .builder()
                        .setMsg("不能跨阶梯圈存！本阶梯最多可购" + acc + "方")
                        .setPositiveButton("我知道了", null)
                        .show();
            }
            break;
        }
    }

    //定义一个代理执行发送命令
    private class sendCommand implements Runnable {
        /**
         * Holds the TYPE key that card() always sets to an Integer; run unboxes it to choose the
         * operation.
         */
        private Map<String, Object> param = null;

        private Message msg = null;


        public sendCommand(Map<String, Object> param) {
            this.param = param;
        }

        //根据命令类型分别执行不同的命令
        @Override
        public void run() {
            // Runs on a ThreadPoolUtils thread rather than the main thread; TYPE 0 reads and TYPE
            // 1 writes.
            int oper = (int) param.get("TYPE");
            switch (oper) {
                case 0:
                    //读卡
                    readCard();
                    break;
                case 1:
                    //写卡
                    writeCard();
                    break;
                default:
                    break;
            }
        }

        @Deprecated
        private void readCard() {
        }

        @SuppressLint("LongLogTag")
        private void writeCard() {
            // Sends nothing if the service is not bound or UD12 is empty; otherwise it writes the
            // stored command to the card.
            if (mService == null || UD12.isEmpty()) {
                return;
            }
            Log.i(TAG, "writeCard: 开始写卡");
            mService.sendServerData(UD12.getBytes());
        }


    }
    
    /**
     * Write command from ud12_cis, stored just before card(WRITE) so the worker thread can send
     * it.
     */
    private String UD12;

    /**
     * Wraps READ or WRITE in the parameter map that sendCommand expects.
     */
    private void card(int type) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("TYPE", type);
        operateCard(param);
    }

    /**
     * 读卡、写卡
     */
    private void operateCard(Map<String, Object> param) {
        ThreadPoolUtils.execute(new sendCommand(param));
    }
    
    private void getWriteCardData() {
        Map<String, String> map = new HashMap<>();
        map.put("deviceId", mDeviceId);
        // Only the text before the first "@" is sent, so "X@Y" becomes "X". The write starts only
        // when the code is "00000" and the body begins with "12"; otherwise nothing further
        // happens.
        map.put("cardInfo", mWriteCardInfo.split("@")[0]);
        OkHttpHelper.getInstance().post("http://app.gascard.example:8080/gas-api/card/ud12_cis",
                map, new LoadingCallback<StringResult>(this, true, null) {
                    @Override
                    public void success(StringResult data) {
                        if (data.code.equals("00000")) {
                            if(!data.body.isEmpty() && data.body.startsWith("12")) {
                                UD12 = data.body;
                                //写卡
                                card(WRITE);
                            }
                        }
                    }
                });

    }

    private void getUD34_01() {
        // Starts the gold-card top-up with a block 01 command that uses the fixed password shown.
        // A "34" answer goes to the card, and anything else fails the step.
        Map<String, String> map = new HashMap<>();
        map.put("deviceId", mDeviceId);
        map.put("block", "01");
        map.put("password", "FFFFFFFFFFFF");
        OkHttpHelper.getInstance().post("http://app.gascard.example:8080/gas-api/card/ud34",
                map, new LoadingCallback<StringResult>(getAct(), true, null) {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void success(StringResult data) {
                        String result = data.body;
                        if (result.startsWith("34")) {
                            mService.sendServerData(result.getBytes());
                        } else {
                            handFailed("蓝牙卡写卡失败,请重试");
                        }
                    }
                });
    }

    private void getUserInfo() {
        // Called again after updateUserInfo replaces mGasFeeInfo, so the labels show the server's
        // account data.
        tv_no_value.setText(mGasFeeInfo.accountNo);
        tv_name_value.setText(mGasFeeInfo.userName);
    }

    private void query(String factNo) {
        HashMap<String, String> map = new HashMap<>();
        map.put("supplierId", mGasFeeInfo.supplierId);
        map.put("accountNo", mGasFeeInfo.accountNo);
        map.put("serialNo", "000001");
        // readStr is the card data plus "@" and the factory code, for example "ABC@HZXF".
        map.put("readStr", cardInfo + "@" + factNo);
        map.put("oprNo", "app");
        map.put("operType", "2");
        map.put("consNo", "");
        map.put("cardNo", "");
        OkHttpHelper.getInstance().post("http://app.gascard.example:8080/gas-api/api/cis/query", map, new LoadingCallback<StringResult>(this, true, null) {
            @Override
            public void success(StringResult data) {
                // Only code "00000" is handled; CODE "0" with exactly one record applies it, CODE
                // "0" with more records opens the selection screen, and any other CODE fails with
                // DESC.
                if (data.code.equals("00000")) {
                    Gson gson=new Gson();
                    mCardCISInfo=gson.fromJson(data.body,CardCISInfo.class);
                    if(mCardCISInfo.CODE.equals("0")){
                        if(mCardCISInfo.RTN_RECORD.equals("1")){
                            mCardCISReadInfo=mCardCISInfo.RTN_RESULT.get(0);
                            // The single record must belong to the bound account; otherwise the
                            // read fails.
                            if(mCardCISReadInfo.CONS_NO.equals(mGasFeeInfo.accountNo)){
                                // Zero is written out as "0.00元" because the "#.00" pattern would
                                // show ".00"; 12.5 gives "12.50元".
                                if (Double.parseDouble(mCardCISReadInfo.AMT_NOWRITE) == 0){
                                    tv_card_money_value.setText("0.00"+"元");
                                }else{
                                    tv_card_money_value.setText(new DecimalFormat("#.00").format(Double.parseDouble(mCardCISReadInfo.AMT_NOWRITE))+"元");
                                }
                                // WRITE_VALUE_MAX is parsed as an int, so decimal text here throws
                                // NumberFormatException.
                                if(Integer.parseInt(mCardCISReadInfo.WRITE_VALUE_MAX) == 0){
                                    mTvMaxValue.setText("0"+"方");
                                }else{
                                    mTvMaxValue.setText( Integer.parseInt(mCardCISReadInfo.WRITE_VALUE_MAX) + "方");
                                }
                                updatePriceList();
                                // Account detail is fetched only when the passed account has no
                                // cardType.
                                if(TextUtils.isEmpty(mGasFeeInfo.cardType)) {
                                    updateUserInfo();
                                }
                                // Setting mReadState here is what lets the top-up button pass its
                                // second check.
                                mReadState=true;
                                toast("读卡成功");
                                tv_dk.setEnabled(true);
                                tv_cz.setEnabled(true);
                            }else{
                                handFailed("此卡非该绑定用户的用户卡");
                            }
                        }else{
                            //多用户信息
                            ArrayList<CardCISReadInfo> userList = mCardCISInfo.RTN_RESULT;
                            Intent intent = new Intent(CongZiBTCardCISQuanCunAct_BH.this, CongZiBTCardCISQuanCunUserListAct.class);
                            intent.putExtra("requestCode", 1);
                            intent.putExtra("result", gson.toJson(userList));
                            startActivityForResult(intent, 1);
                        }
                    }else{
                        handFailed(mCardCISInfo.DESC);
                    }
                }
            }
        });
    }

    private void updateUserInfo() {
        HashMap<String, String> map = new HashMap<>();
        map.put("supplierId", mGasFeeInfo.supplierId);
        map.put("accountNo", mGasFeeInfo.accountNo);
        OkHttpHelper.getInstance().post("http://app.gascard.example:8080/gas-api/api/cis/detail", map, new LoadingCallback<GasFeeDetailResult>(this, true, null) {
            @Override
            public void success(GasFeeDetailResult data) {
                // mGasFeeInfo is replaced only when the reply carries a body, and the labels are
                // then refreshed from it.
                if (data != null && data.body != null) {
                    mGasFeeInfo = data.body;
                    getUserInfo();
                }
            }
        });
    }

    private void updatePriceList() {
        if (mCardCISReadInfo == null) {
            return;
        }
        // Old rows are removed first so each read shows only the current tiers, and each row is
        // followed by a divider.
        ll_list.removeAllViews();

        for (CISPrice sp : mCardCISReadInfo.ACCU_GQ_DET) {
            View view1 = View.inflate(getAct().getApplicationContext(), R.layout.price_list_item, null);
            TextView tv = (TextView) view1.findViewById(R.id.home_list_item_tv);
            // For a "无上限" tier, LEV_GQ and LEV_GQ_REMAIN are shown without the 方 unit.
            if (!"无上限".equals(sp.LEV_GQ)) {
                tv.setText(sp.PRC_LEVEL + ": 气价#" + sp.PRC_VALUE + "元/方,阶梯总可购量#" + sp.LEV_GQ + "方,阶梯已购量#" + sp.LEV_GQ_SUM + "方,阶梯剩余可购量#" + sp.LEV_GQ_REMAIN + "方");
            } else {
                tv.setText(sp.PRC_LEVEL + ": 气价#" + sp.PRC_VALUE + "元/方,阶梯总可购量#" + sp.LEV_GQ + ",阶梯已购量#" + sp.LEV_GQ_SUM + "方,阶梯剩余可购量#" + sp.LEV_GQ_REMAIN);
            }
            ll_list.addView(view1);
            ll_list.addView(getLineView());
        }
    }

    /**
     * writeFlag "0" reports success and "1" failure, together with the card number and the acctNo
     * from UD06 or UD36. Only code "00000" clears the flags and shows the dialog that resets the
     * card.
     */
    private void updateTradeState(String writeFlag, final String msg) {
        final HashMap<String, String> map = new HashMap<>();
        map.put("supplierId", mGasFeeInfo.supplierId);
        map.put("accountNo", mGasFeeInfo.accountNo);
        map.put("serialNo", "000001");
        map.put("oprNo", "app");
        map.put("cardNo", mCardCISReadInfo.CARD_NO);
        map.put("acctNo", acctNo);
        map.put("nextPasswd", "");
        map.put("nextRand", "");
        map.put("writeFlag", writeFlag);
        OkHttpHelper.getInstance().post("http://app.gascard.example:8080/gas-api/api/cis/update", map, new LoadingCallback<StringResult>(this, true, null) {
            @Override
            public void success(StringResult data) {
                if (data.code.equals("00000")) {

                    mReadState = false;
                    mReqState = false;
                    mWriteState = false;

                    new QCCountDialog(CongZiBTCardCISQuanCunAct_BH.this)
                            .builder()
                            .setMsg(msg)
                            .setPositiveButton("我知道了", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    resetTheCard();
                                }
                            })
                            .show();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only requestCode 1 with RESULT_OK is handled; USERINFO holds the chosen record's JSON.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            String userInfo = bundle.getString("USERINFO");
            updateBindUserInfo(userInfo);
        }
    }

    private void updateBindUserInfo(final String userinfo) {
        HashMap<String, String> map = new HashMap<>();
        map.put("supplierId", mGasFeeInfo.supplierId);
        map.put("accountNo", mGasFeeInfo.accountNo);
        map.put("customerUserId", mGasFeeInfo.customerUserId);
        map.put("data", userinfo);
        // The chosen record is applied only after the server accepts it for this account with code
        // "00000". It then updates the balance, tiers and read state as query does, but not
        // mTvMaxValue.
        OkHttpHelper.getInstance().post("http://app.gascard.example:8080/gas-api/api/cis/updateUserInfo", map, new LoadingCallback<StringResult>(this, true, null) {
            @Override
            public void success(StringResult data) {
                if (data.code.equals("00000")) {
                    Gson gson = new Gson();
                    mCardCISReadInfo = gson.fromJson(userinfo, CardCISReadInfo.class);
                    if(mCardCISReadInfo.CONS_NO.equals(mGasFeeInfo.accountNo)){
                        if(Double.parseDouble(mCardCISReadInfo.AMT_NOWRITE) == 0){
                            tv_card_money_value.setText("0.00"+"元");
                        }else{
                            tv_card_money_value.setText(new DecimalFormat("#.00").format(Double.parseDouble(mCardCISReadInfo.AMT_NOWRITE))+"元");
                        }
                        updatePriceList();
                        if(TextUtils.isEmpty(mGasFeeInfo.cardType)) {
                            updateUserInfo();
                        }
                        mReadState=true;
                        toast("读卡成功");
                        tv_dk.setEnabled(true);
                        tv_cz.setEnabled(true);
                    }else{
                        handFailed("所选用户信息与绑定的信息不一致，请重新选择或绑定用户");
                    }

                }
            }
        });
    }
}
