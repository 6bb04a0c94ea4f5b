/*
 * Drives a Bluetooth card-reader session that reads a gas card, fetches how much gas may be drawn,
 * and writes the new balance back to the card, with a remote server producing each reader command
 * and judging the replies. Each step sets mCmd, posts to the server, and writes the returned hex
 * bytes to the reader through sendData. Reader notifications are reassembled in recvData and
 * passed through the handler to aessServer or getCmd, which pick the next step from mCmd. Reading
 * runs the 0x10 handshake, the 0x30 read, then the card-detail and amount queries; recharging runs
 * the prepay request, the 0x50 write, an optional 0x60 key change and a final report. The flags
 * mConnect, mReadState, mReqState and mWriteState gate the buttons and decide whether an
 * unexpected disconnect reports the trade as failed.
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

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.base.BaseAct;
import pw.zalvitix.xftec.base.TopView;
import pw.zalvitix.xftec.bean.CardInfo;
import pw.zalvitix.xftec.bean.CardReadInfo;
import pw.zalvitix.xftec.bean.CardWriteInfo;
import pw.zalvitix.xftec.bean.GasFeeInfo;
import pw.zalvitix.xftec.bean.StringResult;
import pw.zalvitix.xftec.bean.TradeInfo;
import pw.zalvitix.xftec.bean.VccUserInfo;
import pw.zalvitix.xftec.libs.dialog.CZCountDialog;
import pw.zalvitix.xftec.libs.dialog.QCCountDialog;
import pw.zalvitix.xftec.libs.http.LoadingCallback;
import pw.zalvitix.xftec.libs.http.OkHttpHelper;
import pw.zalvitix.xftec.receiver.FinishActReceiver;
import pw.zalvitix.xftec.utils.Arith;
import pw.zalvitix.xftec.utils.CodeFormat;

@SuppressLint({"HandlerLeak","LongLogTag"})
public class CongZiBTCardVCCQuanCunAct_4442_XF extends BaseAct {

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
    @Bind(R.id.cz_card_order_tv_cz)
    TextView tv_cz;
    @Bind(R.id.cz_card_order_tv_dk)
    TextView mCzCardOrderTvDk;

    // Set from the "obj_one" extra in processLogic; its supplierId and accountNo go into every
    // prepay and card-data request.
    private GasFeeInfo mGasFeeInfo;
    private BleDevice mBluetoothDevice;
    // Empty until the xf10_02 reply supplies the part after '%'; later reader requests send it as
    // deviceId.
    private String mDeviceId = "";
    // Set only by a successful prepay request; report and restore read its tradeNo, so they need
    // that request to have succeeded first.
    private TradeInfo mTradeInfo;

    // mCount counts the notification packets of the frame being assembled and pCount holds the
    // expected total taken from the first packet; both go back to zero after a frame completes.
    private int mCount = 0;
    private int pCount = 0;

    // Filled by the ic/read reply; CardNo, CardVal and BuyCount feed the query, request, write and
    // report calls.
    private CardReadInfo mCardReadInfo;
    // Filled by the ic/vcc/write reply; holds the keys and card image used by the 0x50 write and
    // the 0x60 key change.
    private CardInfo mCardInfo;
    // Filled by the prepay query; its LimitAmount is the amount added to the card balance.
    private VccUserInfo mVccUserInfo;

    // Current step code read by the handler and aessServer: 0x10 handshake, 0x20 reset, 0x30 read,
    // 0x50 write, 0x60 key change, as set by the methods that start each step.
    private int mCmd = 0;
    // Sent only by resetTheCard; the other requests put "1" directly.
    private int CARDTYPE = 1;

    // Collects the upper-case hex of each packet of one frame until pCount packets have arrived.
    private StringBuilder recvData = new StringBuilder();

    private FinishActReceiver mFinishActReceiver;

    private boolean mConnect = false;
    private boolean mReadState = false;//读卡状态
    private boolean mReqState = false;//提气请求状态
    private boolean mWriteState = false;//写卡状态
    // Starts at 1, so a write-phase error first gives one retry; the handler lowers it after each
    // counted error and sets it to 0 on success.
    private int mErrCount = 1;

    // Raw content returned by the 0x30 read; sent on to ic/read and ic/vcc/write.
    private String cardInfo;

    private static final String TAG = "CongZiBTCardVCCQuanCunAct_4442_BH";

    public static final int READ = 0;
    public static final int WRITE = 1;

    public static final int MESSAGE_READ = 0;
    public static final int MESSAGE_WRITE = 1;//写卡成功
    public static final int MESSAGE_ERROR = 2;//读卡写卡修改密钥出错
    public static final int MESSAGE_SEVER = 3;//完整数据转发服务器

    // Extras go under "obj_one" and "obj_two", the keys processLogic reads back, so the two must
    // stay in step.
    public static void show(Context context, GasFeeInfo info, BluetoothDevice device) {
        Intent intent = new Intent(context, CongZiBTCardVCCQuanCunAct_4442_XF.class);
        intent.putExtra("obj_one", info);
        intent.putExtra("obj_two", device);
        context.startActivity(intent);
    }

    @SuppressLint("LongLogTag")
    private Handler handler = new Handler() {
        @Override
        @SuppressLint("LongLogTag")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_READ:

                    break;
                case MESSAGE_WRITE:
                    // mWriteState is set before the report is sent, so a disconnect while the
                    // report is in flight no longer triggers restore.
                    mErrCount = 0;
                    mWriteState = true;
                    updateTradeState("0","提气成功！");
                    break;
                case MESSAGE_ERROR:
                    String mError = "连接错误";
                    int flag = msg.arg2;
                    // arg2 of 1 marks errors from the write and key-change steps, which get one
                    // retry; any other arg2 is a connection or read error that only shows a toast.
                    if (flag == 1) {
                        switch (msg.arg1) {
                            case 1:
                                break;
                            case 2:
                                // Trace: on the first key check error mErrCount is 1, so the user
                                // sees the "click recharge again" text and the count drops to 0; a
                                // second error reports writeFlag "1" with the service-hall text.
                                if (mErrCount == 1){
                                    mError = "核对卡片密钥错误,请再次点击充值";
                                }else {
                                    mError = "核对卡片密钥错误,请到营业厅处理";
                                }
                                break;
                            case 3:
                                if (mErrCount == 1){
                                    mError = "写卡失败,请再次点击充值";
                                }else {
                                    mError = "写卡失败,请到营业厅处理";
                                }
                                break;
                            case 4:
                                if (mErrCount == 1){
                                    mError = "卡片密钥更新失败,请再次点击充值";
                                }else {
                                    mError = "卡片密钥更新失败,请到营业厅处理";
                                }
                                break;
                            default:
                                // An unknown code leaves an empty message, which is still shown or
                                // reported.
                                mError = "";
                                break;
                        }
                        // With a retry left, only a toast is shown; otherwise the failure is
                        // reported and the dialog from updateTradeState closes the activity.
                        if (mErrCount == 1){
                            toast(mError);
                        }else {
                            updateTradeState("1",mError);
                        }
                        // Code 1 does not use up the retry; codes 2 to 4 and unknown codes do.
                        if (msg.arg1 != 1){
                            mErrCount--;
                        }
                    } else {
                        // Errors with arg1 of 0, such as a failed reset reply, show nothing here.
                        if (msg.arg1 == 1) {
                            toast("连接错误");
                        } else if(msg.arg1 == 2){
                            toast("读卡失败");
                        }
                    }
                    break;
                case MESSAGE_SEVER:
                    // obj holds the whole reassembled hex frame; recvData is the only sender and
                    // always sets arg1 to 1.
                    String mRecvData = String.valueOf(msg.obj);
                    if (msg.arg1 == 1) {
                        if (CongZiBTCardVCCQuanCunAct_4442_XF.this.mCmd == 16) {
                            // Characters 14 and 15, the eighth byte of the frame, choose the
                            // route: "01" asks xf10_02 for the next command through getCmd, and
                            // any other value goes to aessServer to be judged.
                            String type = mRecvData.substring(14, 16);

                            HashMap<String, String> map = new HashMap<>();
                            map.put("data", mRecvData);
                            if (type.equalsIgnoreCase("01")) {
                                getCmd("http://app.gascard.example:8080/card-api/card/xf10_02", map);
                            } else {
                                aessServer("http://app.gascard.example:8080/card-api/card/xf10_02/recv", map);
                            }
                        } else if (mCmd == 32 || mCmd == 48 || mCmd == 64
                                || mCmd == 80 || mCmd == 96){

                            HashMap<String, String> map = new HashMap<>();
                            map.put("deviceId", mDeviceId);
                            map.put("data", mRecvData);
                            aessServer("http://app.gascard.example:8080/card-api/card/xf/recv", map);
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mConnect is cleared first so no button press can start a reader step during teardown.
        mConnect = false;
        BleManager.getInstance().disconnect(mBluetoothDevice);
        // The device is disconnected before the manager is destroyed.
        BleManager.getInstance().destroy();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(mFinishActReceiver);
        // Drops queued messages and the delayed startNotify, so none of them runs against a
        // destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.cong_zi_card_vcc_order_act);
        // Runs the ViewBinder, which fills the TextView fields and wires clickView.
        ButterKnife.bind(this);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void processLogic() {
        setTopTitle("卡片充值");

        // Reads the objects stored by show; a missing "obj_one" leaves mGasFeeInfo null and breaks
        // getUserInfo.
        mGasFeeInfo = (GasFeeInfo) getIntent().getSerializableExtra("obj_one");
        BluetoothDevice device = getIntent().getParcelableExtra("obj_two");
        mBluetoothDevice = new BleDevice(device);

        // Connecting starts before the account fields are filled; mConnect stays false until
        // notifications are open.
        initService();
        loadDatas();

        // Listens for the action broadcast below; the receiver is unregistered in onDestroy.
        mFinishActReceiver = new FinishActReceiver(CongZiBTCardVCCQuanCunAct_4442_XF.this);
        IntentFilter intentFilters = new IntentFilter();
        intentFilters.addAction("XF_FINISH_ACTIVITY_WX_CONG_ZI");
        registerReceiver(mFinishActReceiver, intentFilters);
    }

    private void loadDatas() {
        getUserInfo();
    }

    private void shakeHand() {
        // mCmd is set before the post so the reader's reply frame is routed as a handshake reply.
        mCmd = 0x10;
        OkHttpHelper.getInstance()
                .post("http://app.gascard.example:8080/card-api/card/xf10_01", null, new LoadingCallback<StringResult>(this,true,null) {
                    @Override
                    public void success(StringResult result) {
                        String code = result.body;
                        // An empty body ends the read through handFailed, which also resets the
                        // card.
                        if (!code.isEmpty()) {
                            sendData(CodeFormat.hexStr2ByteArr(code), "下发认证命令");
                        } else {
                            handFailed();
                        }
                    }
                });
    }

    // Shows the read-failure dialog and then resets the card, which moves mCmd to 0x20.
    private void handFailed() {
        new CZCountDialog(this).builder()
                .setMsg("读卡失败！请联系客服人员")
                .setPositiveButton("我知道了", null).show();
        resetTheCard();
    }

    // Posts a reader reply to the server and, on a result of "AA", starts the next step chosen by
    // mCmd; other results send an error to the handler.
    private void aessServer(String url, HashMap<String, String> map) {
        OkHttpHelper.getInstance()
                .post(url, map, new LoadingCallback<StringResult>(this, true, null) {
                    @Override
                    public void success(StringResult result) {
                        String info = result.body;
                        if (!TextUtils.isEmpty(info)) {
                            try {
                                JSONObject object = new JSONObject(info);
                                // A result of "AA" counts as success; any other value, including a
                                // missing one that throws, leaves the success path.
                                if ("AA".equalsIgnoreCase(object.getString("result"))) {
                                    switch (mCmd) {
                                        case 0x10:
                                            // The caller's map is reused: it is cleared and
                                            // refilled to read 256 units from address 0 of card
                                            // type 1.
                                            map.clear();
                                            map.put("deviceId", mDeviceId);
                                            map.put("cardType", "1");
                                            map.put("address", "0");
                                            map.put("length", "256");
                                            map.put("data", "");
                                            // mCmd moves to 0x30 before the command is fetched, so
                                            // the next reply frame is handled as the read.
                                            mCmd = 0x30;
                                            getCmd("http://app.gascard.example:8080/card-api/card/xf30", map);
                                            break;
                                        case 0x30:
                                            // The read content is kept for the card-detail and
                                            // write requests.
                                            cardInfo = object.getString("content");
                                            getCardDetail();
                                            break;
                                        case 0x40:
                                        case 0x50:
                                            Message message = new Message();
                                            // When the new key equals the current one, success
                                            // follows at once; otherwise the key is changed first
                                            // and success comes from the 0x60 reply.
                                            if (mCardInfo.VerifyPw.equalsIgnoreCase(mCardInfo.NewPw)){
                                                message.what = MESSAGE_WRITE;
                                                handler.sendMessage(message);
                                            }else {
                                                getWriteCardPW();
                                            }
                                            break;
                                        case 0x60:
                                            Message msg = new Message();
                                            msg.what = MESSAGE_WRITE;
                                            handler.sendMessage(msg);
                                            break;
                                    }
                                } else {
                                    // Handshake and read failures map to arg2 2, arg1 2 ("read
                                    // failed"); write failures to 1 and 3; key-change failures to
                                    // 1 and 4. A reset failure keeps both at 0.
                                    Message msg = new Message();
                                    msg.what = MESSAGE_ERROR;
                                    switch (mCmd) {
                                        case 0x10:
                                        case 0x30:
                                            msg.arg2 = 2;
                                            msg.arg1 = 2;
                                            break;
                                        case 0x40:
                                        case 0x50:
                                            msg.arg2 = 1;
                                            msg.arg1 = 3;
                                            break;
                                        case 0x60:
                                            msg.arg2 = 1;
                                            msg.arg1 = 4;
                                            break;
                                    }
                                    handler.sendMessage(msg);
                                    // A failed reset is not passed to handFailed, which would
                                    // start yet another reset.
                                    if (mCmd != 0x20) {
                                        handFailed();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            handFailed();
                        }
                    }
                });
    }

    // Asks the server for a command that changes the card key from VerifyPw to NewPw, then sends
    // it to the reader.
    private void getWriteCardPW() {
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceId", mDeviceId);
        map.put("cardType", "1");
        map.put("oldCardKey", mCardInfo.VerifyPw);
        map.put("newCardKey", mCardInfo.NewPw);
        OkHttpHelper.getInstance()
                .post("http://app.gascard.example:8080/card-api/card/xf60", map, new LoadingCallback<StringResult>(this, true, null) {
                    @Override
                    public void success(StringResult result) {
                        String code = result.body;
                        // mCmd becomes 0x60 before sending, so the reply reaches the key-change
                        // branch of aessServer.
                        mCmd = 0x60;
                        sendData(CodeFormat.hexStr2ByteArr(code), "下发修改密钥命令");
                    }
                });
    }

    // Dispatches on the exact URL text; a URL not listed below gets its reply dropped, and an
    // empty body ends the read through handFailed.
    private void getCmd(String url, HashMap<String, String> map) {
        OkHttpHelper.getInstance()
                .post(url, map, new LoadingCallback<StringResult>(this, true, null) {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void success(StringResult result) {
                        String code = result.body;
                        if (!TextUtils.isEmpty(code)) {
                            switch (url) {
                                case "http://app.gascard.example:8080/card-api/card/xf10_02":
                                    // The reply holds a hex command and a device id split by '%';
                                    // for example "0102%77" sends bytes 01 02 and stores "77".
                                    mDeviceId = code.split("%")[1];
                                    sendData(CodeFormat.hexStr2ByteArr(code.split("%")[0]), "下发验证命令");
                                    break;
                                case "http://app.gascard.example:8080/card-api/card/xf30":
                                    sendData(CodeFormat.hexStr2ByteArr(code), "下发读卡命令");
                                    break;
                                case "http://app.gascard.example:8080/card-api/card/xf50":
                                    sendData(CodeFormat.hexStr2ByteArr(code), "下发写卡命令");
                                    break;
                                case "http://app.gascard.example:8080/card-api/card/xf60":
                                    sendData(CodeFormat.hexStr2ByteArr(code), "下发修改密钥命令");
                                    break;
                            }
                        } else {
                            handFailed();
                        }
                    }
                });
    }

    @SuppressLint("LongLogTag")
    private void sendData(byte[] sendData, final String cmd) {
        BleManager.getInstance().write(mBluetoothDevice, "0000FF92-0000-1000-8000-00805F9B34FB",
                "00009600-0000-1000-8000-00805F9B34FB",
                sendData, new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        try {
                            // Only formatting the log text is guarded; an error there is printed
                            // and the write still counts as sent.
                            Log.i(TAG, "命令下发成功:" + current + "---" + total + "===" + CodeFormat.byteArr2HexStr(justWrite).toUpperCase(Locale.US));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @SuppressLint("LongLogTag")
                    @Override
                    public void onWriteFailure(final BleException exception) {
                        // A failed write only shows a toast; mCmd and the state flags keep their
                        // values.
                        Log.i(TAG, "命令下发失败:" + exception.toString());
                        toast("下发命令失败！");
                    }
                });
    }

    // Sets mCmd to 0x20 and sends the reset command that the server returns, without checking it
    // for emptiness.
    private void resetTheCard() {
        mCmd = 0x20;
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceId", mDeviceId);
        map.put("cardType", String.valueOf(CARDTYPE));
        OkHttpHelper.getInstance()
                .post("http://app.gascard.example:8080/card-api/card/xf20", map, new LoadingCallback<StringResult>(this, true, null) {
                    @Override
                    public void success(StringResult result) {
                        String code = result.body;
                        sendData(CodeFormat.hexStr2ByteArr(code), "下发读卡命令");
                    }
                });
    }

    private void initService() {
        // The manager is initialised before connect is called.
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
                new CZCountDialog(CongZiBTCardVCCQuanCunAct_4442_XF.this).builder()
                        .setMsg("蓝牙连接失败！")
                        .setPositiveButton("我知道了", null).show();
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                Log.i(TAG, "蓝牙设备连接成功");
                // startNotify waits 200 ms after the connection succeeds; mConnect only turns true
                // once notifications are open.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startNotify();
                    }
                }, 200);
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                mConnect = false;
                if (isActiveDisConnected) {
                    Log.i(TAG, "主动断开蓝牙设备");
                } else {
                    Log.i(TAG, "蓝牙设备异常断开");
                    // If a trade was requested but the write was not confirmed, restore reports it
                    // with writeFlag "1" before the dialog is shown.
                    if (mReqState && !mWriteState) {
                        restore();
                    }
                    new CZCountDialog(CongZiBTCardVCCQuanCunAct_4442_XF.this).builder()
                            .setMsg("蓝牙连接已断开！")
                            .setPositiveButton("我知道了", null).show();
                }
            }
        });
    }

    public void startNotify() {
        BleManager.getInstance()
                .notify(mBluetoothDevice, "0000FF92-0000-1000-8000-00805F9B34FB",
                        "00009601-0000-1000-8000-00805F9B34FB",
                        new BleNotifyCallback() {
                            @Override
                            public void onNotifySuccess() {
                                Log.i(TAG, "消息监听打开成功");
                                toast("连接成功");
                                // Only here does mConnect become true, which enables both buttons.
                                mConnect = true;
                            }

                            @Override
                            public void onNotifyFailure(final BleException exception) {
                                Log.i(TAG, "消息监听打开失败:" + exception.toString());
                                mConnect = false;
                                new CZCountDialog(CongZiBTCardVCCQuanCunAct_4442_XF.this).builder()
                                        .setMsg("蓝牙连接已断开！")
                                        .setPositiveButton("我知道了", null).show();
                            }

                            @SuppressLint("LongLogTag")
                            @Override
                            public void onCharacteristicChanged(byte[] data) {
                                // Each notification packet goes to recvData for reassembly.
                                recvData(data);
                            }
                        });
    }

    // Rebuilds one reader frame out of several notification packets and, once the frame is
    // complete, hands it to the handler as a MESSAGE_SEVER message.
    private void recvData(byte[] data) {
        String sRecv = CodeFormat.byteArr2HexStr(data).toUpperCase(Locale.US);
        Log.i(TAG, "命令接收:" + sRecv);
        String flag;
        if (mCount == 0) {
            // A frame has to start with "53"; a packet that does not start one while no frame is
            // open is dropped.
            flag = sRecv.substring(0, 2);
            if (flag.equalsIgnoreCase("53")) {
                mCount += 1;
                // The packet count is taken from characters 8 to 11 of the first packet: if they
                // decode to 100, (100*2+17)/40 is 5.425, rounded up to 6 packets.
                pCount = (int) Math.ceil(Arith.div((CodeFormat.hexStr2Int(CodeFormat.hexHigh2Low(sRecv.substring(8, 12)))) * 2 + 17, 40));
                recvData.append(sRecv);
            }
        } else {
            mCount += 1;
            recvData.append(sRecv);
        }
        // The frame is complete once exactly pCount packets have arrived; the counters and buffer
        // are reset before the message is sent.
        if (mCount == pCount) {
            String mRecvData = recvData.toString();
            Log.i(TAG, "完整命令接收:" + mRecvData);
            mCount = 0;
            recvData.setLength(0);
            Message message = handler.obtainMessage(MESSAGE_SEVER);
            message.obj = mRecvData;
            message.arg1 = 1;
            handler.sendMessage(message);
        }
    }

    @OnClick({R.id.cz_card_order_tv_cz, R.id.cz_card_order_tv_dk})
    public void clickView(View v) {
        switch (v.getId()) {
            case R.id.cz_card_order_tv_cz:
                if (!mConnect) {
                    new QCCountDialog(CongZiBTCardVCCQuanCunAct_4442_XF.this).builder()
                            .setMsg("请先连接蓝牙卡片！")
                            .setPositiveButton("我知道了", null).show();
                } else if (!mReadState) {
                    new CZCountDialog(CongZiBTCardVCCQuanCunAct_4442_XF.this).builder()
                            .setMsg("请先进行读卡操作！")
                            .setPositiveButton("我知道了", null).show();
                } else if (mVccUserInfo == null) {
                    new CZCountDialog(CongZiBTCardVCCQuanCunAct_4442_XF.this).builder()
                            .setMsg("未获取到可提气量！")
                            .setPositiveButton("我知道了", null).show();
                } else if (mVccUserInfo != null && mVccUserInfo.LimitAmount.equalsIgnoreCase("0")) {
                    new CZCountDialog(CongZiBTCardVCCQuanCunAct_4442_XF.this).builder()
                            .setMsg("无可提气量\ufe0f！")
                            .setPositiveButton("我知道了", null).show();
                } else {
                    getRequestAmount();
                }
                break;
            case R.id.cz_card_order_tv_dk:
                if (!mConnect) {
                    new QCCountDialog(CongZiBTCardVCCQuanCunAct_4442_XF.this).builder()
                            .setMsg("请先连接蓝牙卡片！")
                            .setPositiveButton("我知道了", null).show();
                } else {
                    // The read button starts the handshake; a read can be repeated at any time,
                    // and repeating it replaces the card data.
                    shakeHand();
                }
                break;
        }
    }

    // Opens a prepay trade for the full LimitAmount against the card read earlier; on success it
    // asks for the card image to write.
    private void getRequestAmount() {
        HashMap<String, String> map = new HashMap<>();
        map.put("supplierId", mGasFeeInfo.supplierId);
        map.put("accountNo", mGasFeeInfo.accountNo);
        map.put("cardNo", mCardReadInfo.CardNo);
        map.put("currentAmount", mCardReadInfo.CardVal);
        map.put("transferAmount", mVccUserInfo.LimitAmount);
        map.put("transferCount", mCardReadInfo.BuyCount);
        OkHttpHelper.getInstance()
                .post("http://app.gascard.example:8080/card-api/api/vcc/gasfee/meter/prepay/request", map, new LoadingCallback<StringResult>(this, true, null) {
                    @Override
                    public void success(StringResult result) {
                        if (result.code.equals("00000")) {
                            // From here on, an unexpected disconnect before the write is confirmed
                            // triggers restore.
                            mReqState = true;
                            Gson gson = new Gson();
                            mTradeInfo = gson.fromJson(result.body, TradeInfo.class);

                            // The new card value is the drawable amount added to the current
                            // balance, for example 10.5 + 2.25 = 12.75.
                            getWriteCardData(String.valueOf(Arith.add(Double.parseDouble(mVccUserInfo.LimitAmount), Double.parseDouble(mCardReadInfo.CardVal))));
                        }
                    }
                });
    }

    // Gets the new card image from the server and starts the 0x50 write with the current key.
    private void getWriteCardData(String cardVal) {
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceId", mDeviceId);
        map.put("supplierId", mGasFeeInfo.supplierId);
        map.put("cardInfo", cardInfo);
        map.put("cardNo", mCardReadInfo.CardNo);
        map.put("rechargeCount", mCardReadInfo.BuyCount);
        map.put("val", cardVal);
        map.put("chargeMode", "2");
        map.put("contentJSON", "");
        OkHttpHelper.getInstance()
                .post("http://app.gascard.example:8080/card-api/ic/vcc/write", map, new LoadingCallback<StringResult>(this, true, null) {
                    @Override
                    public void success(StringResult result) {
                        if (result.code.equals("00000")) {
                            if (!result.body.isEmpty()) {
                                Gson gson = new Gson();
                                CardWriteInfo status = gson.fromJson(result.body, CardWriteInfo.class);
                                // Only RetCode "0" continues; any other code, or a reply code
                                // other than "00000", ends the recharge with no message.
                                if (status.RetCode.equals("0")) {
                                    mCardInfo = status.RetVal;

                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("deviceId", mDeviceId);
                                    map.put("cardType", "1");
                                    map.put("cardKey", mCardInfo.VerifyPw);
                                    map.put("address", "32");
                                    map.put("length", "224");
                                    // If CardInfo holds two hex digits per byte, skipping the
                                    // first 64 characters starts the data at address 32, and 32
                                    // plus 224 covers the 256 read at step 0x30.
                                    map.put("data", mCardInfo.CardInfo.substring(64));
                                    // mCmd becomes 0x50 so the write reply is checked by the write
                                    // branch of aessServer.
                                    mCmd = 0x50;
                                    getCmd("http://app.gascard.example:8080/card-api/card/xf50", map);
                                }
                            }
                        }
                    }
                });
    }

    private void getUserInfo() {
        // Fills the account number and name from the GasFeeInfo passed in.
        tv_no_value.setText(mGasFeeInfo.accountNo);
        tv_name_value.setText(mGasFeeInfo.userName);
    }

    private void getCardDetail() {
        // mReadState stays false until the server accepts the card data, which keeps recharging
        // blocked after a failed read.
        mReadState = false;
        HashMap<String, String> map = new HashMap<>();
        map.put("supplierId", mGasFeeInfo.supplierId);
        map.put("cardInfo", cardInfo);
        OkHttpHelper.getInstance()
                .post("http://app.gascard.example:8080/card-api/ic/read", map, new LoadingCallback<StringResult>(this, true, null) {
                    @Override
                    public void success(StringResult result) {
                        if (result.code.equals("00000")) {
                            Gson gson = new Gson();
                            mCardReadInfo = gson.fromJson(result.body, CardReadInfo.class);

                            // "1111" means success and moves on to the amount query; "2222" to
                            // "5555" each show their own dialog, and any other code shows nothing.
                            if (mCardReadInfo.RetCode.equals("1111")) {
                                mReadState = true;
                                getQueryAmount();
                            } else if (mCardReadInfo.RetCode.equals("2222")) {
                                new CZCountDialog(CongZiBTCardVCCQuanCunAct_4442_XF.this).builder()
                                        .setMsg("读卡失败！")
                                        .setPositiveButton("我知道了", null).show();
                            } else if (mCardReadInfo.RetCode.equals("3333")) {
                                new CZCountDialog(CongZiBTCardVCCQuanCunAct_4442_XF.this).builder()
                                        .setMsg("卡号不正确！")
                                        .setPositiveButton("我知道了", null).show();
                            } else if (mCardReadInfo.RetCode.equals("4444")) {
                                new CZCountDialog(CongZiBTCardVCCQuanCunAct_4442_XF.this).builder()
                                        .setMsg("表号不正确！")
                                        .setPositiveButton("我知道了", null).show();
                            } else if (mCardReadInfo.RetCode.equals("5555")) {
                                new CZCountDialog(CongZiBTCardVCCQuanCunAct_4442_XF.this).builder()
                                        .setMsg("判卡失败！")
                                        .setPositiveButton("我知道了", null).show();
                            }
                        }
                    }
                });
    }

    // Asks how much gas may be drawn for this card and shows the card balance and that amount.
    private void getQueryAmount() {
        HashMap<String, String> map = new HashMap<>();
        map.put("supplierId", mGasFeeInfo.supplierId);
        map.put("accountNo", mGasFeeInfo.accountNo);
        map.put("cardNo", mCardReadInfo.CardNo);
        map.put("currentAmount", mCardReadInfo.CardVal);
        map.put("transferCount", mCardReadInfo.BuyCount);
        OkHttpHelper.getInstance()
                .post("http://app.gascard.example:8080/card-api/api/vcc/gasfee/meter/prepay/query", map, new LoadingCallback<StringResult>(this, true, null) {
                    @Override
                    public void success(StringResult result) {
                        if (result.code.equals("00000")) {
                            Gson gson = new Gson();
                            mVccUserInfo = gson.fromJson(result.body, VccUserInfo.class);
                            if (mCardReadInfo.ChargeMode.equals("2")) {
                                // Zero is handled apart because the "#.00" pattern would show it
                                // as ".00"; ChargeMode "2" uses the gas-volume unit, other modes
                                // the money unit.
                                if (Double.parseDouble(mCardReadInfo.CardVal) == 0)
                                    tv_card_money_value.setText("0.00方");
                                else
                                    tv_card_money_value.setText(new DecimalFormat("#.00").format(Double.parseDouble(mCardReadInfo.CardVal)) + "方");
                            } else {
                                if (Double.parseDouble(mCardReadInfo.CardVal) == 0)
                                    tv_card_money_value.setText("0.00元");
                                else
                                    tv_card_money_value.setText(new DecimalFormat("#.00").format(Double.parseDouble(mCardReadInfo.CardVal)) + "元");
                            }

                            // The same zero case applies to the drawable amount.
                            if (Double.parseDouble(mVccUserInfo.LimitAmount) == 0) {
                                tv_order_money.setText("可提气量0.00m³");
                            } else
                                tv_order_money.setText("可提气量" + new DecimalFormat("#.00").format(Double.parseDouble(mVccUserInfo.LimitAmount)) + "m³");
                            // A read counts as finished only here; mReadState was already set
                            // before the query.
                            toast("读卡成功");
                        }
                    }
                });
    }

    // Reports the trade result: writeFlag "0" for success, "1" for failure. The transfer count
    // goes up by one, so a BuyCount of "7" is sent as "8".
    private void updateTradeState(String writeFlag,String msg) {
        HashMap<String, String> map = new HashMap<>();
        map.put("supplierId", mGasFeeInfo.supplierId);
        map.put("accountNo", mGasFeeInfo.accountNo);
        map.put("cardNo", mCardReadInfo.CardNo);
        map.put("tradeNo", mTradeInfo.tradeNo);
        map.put("lastAmount", mCardReadInfo.CardVal);
        map.put("currentAmount", String.valueOf(Arith.add(Double.parseDouble(mVccUserInfo.LimitAmount), Double.parseDouble(mCardReadInfo.CardVal))));
        map.put("transferCount", String.valueOf(Integer.parseInt(mCardReadInfo.BuyCount) + 1));
        map.put("writeFlag", writeFlag);
        OkHttpHelper.getInstance()
                .post("http://app.gascard.example:8080/card-api/api/vcc/gasfee/meter/prepay/report", map,
                        new LoadingCallback<StringResult>(this, true, null) {
                            @Override
                            public void success(StringResult result) {
                                // On an accepted report all trade flags are cleared, and the
                                // dialog's button closes the activity.
                                if (result.code.equals("00000")) {
                                    mReadState = false;
                                    mReqState = false;
                                    mWriteState = false;
                                    new QCCountDialog(CongZiBTCardVCCQuanCunAct_4442_XF.this).builder()
                                            .setMsg(msg)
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

    // Sends the same report as updateTradeState with writeFlag "1" after a disconnect, but shows
    // no dialog and keeps the activity open.
    private void restore() {
        HashMap<String, String> map = new HashMap<>();
        map.put("supplierId", mGasFeeInfo.supplierId);
        map.put("accountNo", mGasFeeInfo.accountNo);
        map.put("cardNo", mCardReadInfo.CardNo);
        map.put("tradeNo", mTradeInfo.tradeNo);
        map.put("lastAmount", mCardReadInfo.CardVal);
        map.put("currentAmount", String.valueOf(Arith.add(Double.parseDouble(mVccUserInfo.LimitAmount), Double.parseDouble(mCardReadInfo.CardVal))));
        map.put("transferCount", String.valueOf(Integer.parseInt(mCardReadInfo.BuyCount) + 1));
        map.put("writeFlag", "1");
        OkHttpHelper.getInstance()
                .post("http://app.gascard.example:8080/card-api/api/vcc/gasfee/meter/prepay/report", map,
                        new LoadingCallback<StringResult>(this, true, null) {
                            @Override
                            public void success(StringResult result) {
                                if (result.code.equals("00000")) {
                                    mReadState = false;
                                    mReqState = false;
                                    mWriteState = false;
                                }
                            }
                        });
    }
}
