/*
 * Runs a prepaid gas top-up onto a card through a Bluetooth card reader. It shows the account
 * passed in the launching intent and reads the card over BLE. The server decodes the card data and
 * quotes a transferable amount, and the screen then files the transfer, fetches the data to write,
 * writes it and reports the result. Card I/O runs on a thread pool and returns through mHandler as
 * MESSAGE_READ, MESSAGE_WRITE or MESSAGE_ERROR, while each HTTP callback starts the next request.
 * mConnect, mReadState, mReqState and mWriteState decide which button actions are allowed and
 * whether a dropped connection must be reported as a failed write.
 */
package pw.zalvitix.xftec.act.home;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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
import java.util.Timer;
import java.util.TimerTask;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.base.BaseAct;
import pw.zalvitix.xftec.base.TopView;
import pw.zalvitix.xftec.bean.CardInfo;
import pw.zalvitix.xftec.bean.CardReadInfo;
import pw.zalvitix.xftec.bean.CardWriteInfo;
import pw.zalvitix.xftec.bean.GasFeeInfo;
import pw.zalvitix.xftec.bean.StringResult;
import pw.zalvitix.xftec.bean.Trade;
import pw.zalvitix.xftec.bean.TradeInfo;
import pw.zalvitix.xftec.bean.VccUserInfo;
import pw.zalvitix.xftec.ble.manager.BTCardManager;
import pw.zalvitix.xftec.libs.dialog.CZCountDialog;
import pw.zalvitix.xftec.libs.dialog.QCCountDialog;
import pw.zalvitix.xftec.libs.http.LoadingCallback;
import pw.zalvitix.xftec.libs.http.OkHttpHelper;
import pw.zalvitix.xftec.receiver.FinishActReceiver;
import pw.zalvitix.xftec.utils.Arith;
import pw.zalvitix.xftec.utils.CodeFormat;
import pw.zalvitix.xftec.utils.ThreadPoolUtils;

/**
 * 充值界面
 */
public class CongZiBTCardVCCQuanCunAct_4442_BXD extends BaseAct {

    /**
     * The read-card button; together with tv_cz it is handled by clickView rather than onClick.
     */
    @Bind(R.id.cz_card_order_tv_dk)
    TextView mCzCardOrderTvDk;

    /**
     * Filled from GasFeeInfo.accountNo by getUserInfo; the next field gets userName.
     */
    @Bind(R.id.cz_card_order_tv_no_value)
    TextView tv_no_value;

    @Bind(R.id.cz_card_order_tv_name_value)
    TextView tv_name_value;

    @Bind(R.id.cz_card_order_tv_card_money_text)
    TextView tv_card_money_text;

    /**
     * Shows the card balance after a successful quote, suffixed 方 when ChargeMode is "2" and 元
     * otherwise.
     */
    @Bind(R.id.cz_card_order_tv_card_money_value)
    TextView tv_card_money_value;

    @Bind(R.id.cz_card_order_tv_count)
    TextView tv_card_order_count;

    /**
     * Shows the server's LimitAmount as the transferable gas amount in m³.
     */
    @Bind(R.id.cz_card_order_tv_order_money)
    TextView tv_order_money;

    @Bind(R.id.cz_card_order_tv_cz)
    TextView tv_cz;

    /**
     * Values of Message.what posted from the card worker to mHandler; MESSAGE_ERROR carries the
     * failure code in arg1, and arg2 is 1 when the failure belongs to a write that must be
     * reported to the server.
     */
    public static final int MESSAGE_READ = 0;
    public static final int MESSAGE_WRITE = 1;
    public static final int MESSAGE_ERROR = 2;

    private BleReader reader;
    private BTCardManager mCardManager;
    private LogicCard card;
    private ServiceManager mServiceManager;
    private BluetoothDevice mBluetoothDevice;
    /**
     * Set and cleared on the UI thread by the ServiceManager callbacks, and also read by readCard
     * and writeCard on the worker, which return without posting anything when it is false.
     */
    private boolean mConnect = false;//是否连接成功

    private Timer mTimer;
    /**
     * Values of the TYPE entry in the map handed to sendCommand, selecting readCard or writeCard.
     */
    public static final int READ = 0;
    public static final int WRITE = 1;

    public static ArrayList<Trade> mQuanCunList = new ArrayList<Trade>();//操作流水

    public static double mTotal;
    /**
     * Parsed from the prepay request reply; its tradeNo identifies the transfer in both reports,
     * so it must be set before updateTradeState or restore runs.
     */
    private TradeInfo mTradeInfo;//交易记录

    /**
     * 用户实体类
     */
    private GasFeeInfo mGasFeeInfo;
    /**
     * Holds the server quote; the transfer button refuses to go on while it is null or its
     * LimitAmount is the string "0".
     */
    private VccUserInfo mVccUserInfo;
    /**
     * Decoded card contents (CardNo, CardVal, BuyCount, ChargeMode) from the read endpoint, reused
     * by every later request.
     */
    private CardReadInfo mCardReadInfo;
    /**
     * Write instructions from the write endpoint: verify and new password, offset as hex text,
     * write length and the card data to write.
     */
    private CardInfo mCardInfo;

    private FinishActReceiver mFinishActReceiver;

    /**
     * mReadState is cleared when a raw read arrives and set only after the server accepts the dump
     * with RetCode 1111. mReqState becomes true once the server accepts the transfer request, and
     * mWriteState once the card write succeeds. All three are reset after a report succeeds.
     */
    private boolean mReadState = false;
    private boolean mReqState = false;
    private boolean mWriteState = false;

    /**
     * processLogic reads the two extras back under these same keys, so both a GasFeeInfo and the
     * reader's BluetoothDevice are needed.
     */
    public static void show(Context context, GasFeeInfo gasFeeInfo, BluetoothDevice device) {
        Intent intent = new Intent(context, CongZiBTCardVCCQuanCunAct_4442_BXD.class);
        intent.putExtra("obj_one", gasFeeInfo);
        intent.putExtra("obj_two", device);
        context.startActivity(intent);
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
        setTopTitle("燃气圈存");
        // Both extras are read before initService, which needs the device, and before loadDatas,
        // which dereferences mGasFeeInfo.
        mGasFeeInfo = (GasFeeInfo) getIntent().getSerializableExtra("obj_one");
        mBluetoothDevice = (BluetoothDevice) getIntent().getParcelableExtra("obj_two");
        initService();
        loadDatas();
        // Listens for the XF_FINISH_ACTIVITY_QC_CONG_ZI broadcast through FinishActReceiver;
        // onDestroy unregisters it.
        mFinishActReceiver = new FinishActReceiver(CongZiBTCardVCCQuanCunAct_4442_BXD.this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("XF_FINISH_ACTIVITY_QC_CONG_ZI");
        registerReceiver(mFinishActReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mFinishActReceiver);
        // mConnect is cleared before the service closes, so worker tasks that start afterwards
        // skip the card.
        mConnect = false;
        mServiceManager.close();
    }

    private void loadDatas() {
        //获得用户信息
        getUserInfo();
    }

    /**
     * 延时
     */
    private int mCount = 4;//默认4秒倒计时
    /**
     * Shows a loading indicator and starts a one-second timer whose first tick fires at once. Each
     * tick decrements mCount and posts the new value to handler, which acts only on 0. Starting
     * from 4, the ticks post 3, 2, 1 and 0 at about 0, 1, 2 and 3 seconds, so the card read starts
     * about three seconds after the click.
     */
    private void delay() {
        showOtherLoading("读卡中");
        // Cancelling first stops repeated clicks from running two timers on the shared mCount;
        // cancelTimer also puts it back to 4.
        cancelTimer();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {//轮询
            @Override
            public void run() {
                if (mCount > 0) {
                    mCount--;
                    handler.sendEmptyMessage(mCount);
                } else {
                    // Reached only if handler has not already cancelled the timer after the 0
                    // tick.
                    cancelTimer();
                }
            }
        }, 0, 1 * 1000);
    }

    /**
     * 取消计时器
     */
    private void cancelTimer() {
        // With the null check the method can be called again once the timer is gone; mCount is
        // reset only when a timer existed.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            mCount = 4;//默认4秒倒计时
        }
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        // Uses only data from the intent; no request is made here.
        tv_no_value.setText(mGasFeeInfo.accountNo);
        tv_name_value.setText(mGasFeeInfo.userName);
    }

    /**
     * 操作 卡片
     */

    private String cardInfo;
    /**
     * cardInfo holds the raw card dump from readAllCard: it is written on the worker and read on
     * the UI thread by getCardDetail, getWriteCardData and the write-back. This method queues the
     * read, whose result returns as MESSAGE_READ or MESSAGE_ERROR.
     */
    private void getCardInfo() {
        card(READ);
    }

    /**
     * 初始化
     */
    private ServiceManager.Callback mCallback = new ServiceManager.Callback() {
        // The service reports on its own thread, so each callback switches to the UI thread before
        // touching fields or showing dialogs. On success the reader, the LogicCard and the
        // BTCardManager for that card are built, and later card commands use them.
        @Override
        public void onServiceInited(final boolean isSuccess) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isSuccess) {
                        reader = mServiceManager.getBleReader();
                        card = new LogicCard(reader);
                        mCardManager = BTCardManager.getInstance(card);
                    } else {
                        new QCCountDialog(CongZiBTCardVCCQuanCunAct_4442_BXD.this).builder()
                                .setMsg("透传服务初始化失败！")
                                .setPositiveButton("我知道了", null)
                                .show();
                    }
                }
            });
        }

        @Override
        public void onDeviceConnected() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only this callback enables the two buttons; both show a dialog and stop
                    // while mConnect is false.
                    mConnect = true;
                }
            });
        }

        @Override
        public void onDeviceDisconnected() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mConnect = false;
                    // If the server accepted a transfer but no successful write followed, restore
                    // reports it as failed; once the write succeeded, updateTradeState reports it
                    // instead.
                    if (mReqState && !mWriteState) {
                        restore();
                    }
                    mServiceManager.close();
                    new QCCountDialog(CongZiBTCardVCCQuanCunAct_4442_BXD.this).builder()
                            .setMsg("蓝牙连接已断开！")
                            .setPositiveButton("我知道了", null)
                            .show();
                }
            });
        }
    };
    private void initService() {
        // The callback is set before initService so the init and connection events reach
        // mCallback.
        mServiceManager = new ServiceManager(CongZiBTCardVCCQuanCunAct_4442_BXD.this, mBluetoothDevice);
        mServiceManager.setCallback(mCallback);
        mServiceManager.initService();
    }

    @Override
    public void onClick(View view) {
        // Handles the top bar's back area, which is not among the ButterKnife-bound clicks.
        switch (view.getId()) {
            case R.id.top_rl_left:
                finishWithOutAnim();
                break;
        }
    }

    @OnClick({R.id.cz_card_order_tv_dk, R.id.cz_card_order_tv_cz})
    public void clickView(View view) {
        switch (view.getId()){
            case R.id.cz_card_order_tv_dk:
                // Reading needs only a live connection; everything else is fetched as the read
                // goes on.
                if (!mConnect) {
                    new QCCountDialog(CongZiBTCardVCCQuanCunAct_4442_BXD.this).builder()
                            .setMsg("请先连接蓝牙卡片！")
                            .setPositiveButton("我知道了", null)
                            .show();
                    return;
                }
                delay();
                break;
            case R.id.cz_card_order_tv_cz:
                if (!mConnect) {
                    new QCCountDialog(CongZiBTCardVCCQuanCunAct_4442_BXD.this).builder()
                            .setMsg("请先连接蓝牙卡片！")
                            .setPositiveButton("我知道了", null)
                            .show();
                    return;
                }
                /*判断读卡*/
                else if(!mReadState){
                    new CZCountDialog(CongZiBTCardVCCQuanCunAct_4442_BXD.this).builder()
                            .setMsg("请先进行读卡操作！")
                            .setPositiveButton("我知道了", null)
                            .show();
                    return;
                }
                else if(mVccUserInfo == null){
                    new CZCountDialog(CongZiBTCardVCCQuanCunAct_4442_BXD.this).builder()
                            .setMsg("未获取到可提气量！")
                            .setPositiveButton("我知道了", null)
                            .show();
                    return;
                }
                else if(mVccUserInfo != null && mVccUserInfo.LimitAmount.equalsIgnoreCase("0")){
                    new CZCountDialog(CongZiBTCardVCCQuanCunAct_4442_BXD.this).builder()
                            .setMsg("无可提气量\ufe0f！")
                            .setPositiveButton("我知道了", null)
                            .show();
                    return;
                }
                // Reaching this point means the card was read, decoded and quoted in this session.
                getRequestAmount();
                break;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // Only the tick carrying 0 is acted on; 3, 2 and 1 arrive while the loading indicator
        // shows. The indicator is hidden right after the read is queued, before the card answers.
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    cancelTimer();
                    getCardInfo();
                    hideOtherLoading();
                    break;
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            String message = "";
            switch (msg.what) {
                case MESSAGE_READ://读卡
                    // Stays false until the server accepts the new dump, so a failed decode keeps
                    // the transfer button blocked.
                    mReadState = false;
                    getCardDetail();
                    break;
                case MESSAGE_WRITE://写卡
                    // Marking the write done before reporting means a disconnect during the report
                    // does not also send a failed report through restore.
                    mWriteState = true;
                    updateTradeState("0","提气成功！");
                    break;
                case MESSAGE_ERROR:
                    int result = msg.arg1;
                    // Example: a password check returning 2 on a write arrives with arg2 1 and is
                    // reported with writeFlag 1 and the key-check message. A read failure "2"
                    // arrives with arg2 0 and only shows a toast. Codes other than 1 to 4 are
                    // reported with an empty message.
                    boolean isShowTrade = (msg.arg2 == 1);
                    if (isShowTrade) {
                        switch (result) {
                            case 1:
                                message = "连接错误";
                                break;
                            case 2:
                                message = "核对卡片密钥错误";
                                break;
                            case 3:
                                message = "写卡失败";
                                break;
                            case 4:
                                message = "卡片密钥更新失败";
                                break;
                        }
                        updateTradeState("1", message);
                    } else if (msg.arg1 == 1) {
                        toast("连接错误");
                    } else if (msg.arg1 == 2) {
                        toast("读卡失败");
                    }
                    break;
            }
        }
    };

    // 操作卡
    private void card(int type) {
        // Wraps the command type in a map so sendCommand can run it on a pool thread.
        Map<String, Object> param = new HashMap<>();
        param.put("TYPE", type);
        operateCard(param);
    }

    private void operateCard(Map<String, Object> param) {
        // Card I/O stays off the UI thread; results come back only through mHandler.
        ThreadPoolUtils.execute(new sendCommand(param));
    }

    /**
     * One instance per command; run dispatches on TYPE and other values do nothing.
     */
    private class sendCommand implements Runnable {
        private Map<String, Object> param = null;
        private Message msg = null;

        public sendCommand(Map<String, Object> param) {
            this.param = param;
        }
        @Override
        public void run() {
            // Unboxing relies on TYPE being present as an Integer, which card always puts.
            int type = (Integer) param.get("TYPE");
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

        private void readCard() {
            if (!mConnect){
                return;
            }
            msg = new Message();
            // readAllCard returns the dump as text, or "1" or "2" on failure; those two codes
            // become arg1 with arg2 left at 0, so mHandler only shows a toast.
            String result = mCardManager.readAllCard();
            if (result.equals("1") || result.equals("2")) {
                msg.what = MESSAGE_ERROR;
                msg.arg1 = Integer.parseInt(result);
            } else {
                msg.what = MESSAGE_READ;
                // Stored in the shared field before the message is posted, so the UI thread finds
                // it when MESSAGE_READ is handled.
                cardInfo = result;
            }
            mHandler.sendMessage(msg);
        }

        private void writeCard() {
            if (!mConnect){
                return;
            }
            Message msg = new Message();
            // The card's current password must verify before anything is written; a non-zero
            // result goes straight to the error report.
            int result = mCardManager.checkPW(mCardInfo.VerifyPw);
            if (result == 0) {
                // Offset arrives as hex text and is converted. The data written is characters 64
                // to 511 of the server's CardInfo (448 characters), so that string must be at
                // least 512 characters long.
                result = mCardManager.writeCard(CodeFormat.hexStr2Int(mCardInfo.Offset), Integer.parseInt(mCardInfo.WrLength), mCardInfo.CardInfo.substring(64,512));
                if (result == 0) {
                    // The password is changed only when the server supplied a different one; if
                    // they match, the data write alone counts as success.
                    if(!mCardInfo.VerifyPw.equalsIgnoreCase(mCardInfo.NewPw)){
                        result = mCardManager.changePW(mCardInfo.NewPw);
                        if (result == 0) {
                            msg.what = MESSAGE_WRITE;
                        } else {
                            // 密钥更新失败时写回原卡数据
                            result = mCardManager.writeCard(CodeFormat.hexStr2Int(mCardInfo.Offset), Integer.parseInt(mCardInfo.WrLength), cardInfo.substring(64,512));
                            msg.what = MESSAGE_ERROR;
                            msg.arg1 = 4;
                            msg.arg2 = 1;
                        }
                    }else{
                        msg.what = MESSAGE_WRITE;
                    }
                } else {
                    msg.what = MESSAGE_ERROR;
                    msg.arg1 = result;
                    msg.arg2 = 1;
                }
            } else {
                msg.what = MESSAGE_ERROR;
                msg.arg1 = result;
                msg.arg2 = 1;
            }
            // Every path that passed the mConnect check posts exactly one message.
            mHandler.sendMessage(msg);
        }
    }

    /**
     * 读卡详情
     */
    private void getCardDetail() {
        // Sends the raw dump to the server to be decoded. Only RetCode 1111 goes on, setting
        // mReadState and asking for the quote. 2222 to 5555 each show a dialog, and any other
        // code, or a response code other than 00000, leaves the screen unchanged.
        final CongZiBTCardVCCQuanCunAct_4442_BXD context = CongZiBTCardVCCQuanCunAct_4442_BXD.this;
        HashMap<String, String> params = new HashMap<>();
        params.put("supplierId", mGasFeeInfo.supplierId);
        params.put("cardInfo", cardInfo);
        OkHttpHelper.getInstance().post("http://api.gasapp.example:8080/gas-api/ic/read",
                params, new LoadingCallback<StringResult>(context, true, null) {
            @Override
            public void success(StringResult stringResult) {
                if (stringResult.code.equals("00000")) {
                    Gson gson = new Gson();
                    mCardReadInfo = gson.fromJson(stringResult.body, CardReadInfo.class);
                    if(mCardReadInfo.RetCode.equals("1111")){
                        mReadState = true;
                        getQueryAmount();
                    }else if(mCardReadInfo.RetCode.equals("2222")){
                        new CZCountDialog(context).builder()
                                .setMsg("读卡失败！")
                                .setPositiveButton("我知道了", null)
                                .show();
                    }else if(mCardReadInfo.RetCode.equals("3333")){
                        new CZCountDialog(context).builder()
                                .setMsg("卡号不正确！")
                                .setPositiveButton("我知道了", null)
                                .show();
                    }else if(mCardReadInfo.RetCode.equals("4444")){
                        new CZCountDialog(context).builder()
                                .setMsg("表号不正确！")
                                .setPositiveButton("我知道了", null)
                                .show();
                    }else if(mCardReadInfo.RetCode.equals("5555")){
                        new CZCountDialog(context).builder()
                                .setMsg("判卡失败！")
                                .setPositiveButton("我知道了", null)
                                .show();
                    }
                }
            }
        });
    }

    /**
     * 可提气量
     */
    private void getQueryAmount() {
        // Asks for the transferable amount using the decoded card number, balance and purchase
        // count, then shows the balance and the quote and confirms the read.
        final CongZiBTCardVCCQuanCunAct_4442_BXD context = CongZiBTCardVCCQuanCunAct_4442_BXD.this;
        HashMap<String, String> params = new HashMap<>();
        params.put("supplierId", mGasFeeInfo.supplierId);
        params.put("accountNo", mGasFeeInfo.accountNo);
        params.put("cardNo", mCardReadInfo.CardNo);
        params.put("currentAmount", mCardReadInfo.CardVal);
        params.put("transferCount", mCardReadInfo.BuyCount);
        OkHttpHelper.getInstance().post("http://api.gasapp.example:8080/gas-api/api/vcc/gasfee/meter/prepay/query",
                params, new LoadingCallback<StringResult>(context, true, null) {
            @Override
            public void success(StringResult stringResult) {
                if (stringResult.code.equals("00000")) {
                    Gson gson = new Gson();
                    mVccUserInfo = gson.fromJson(stringResult.body, VccUserInfo.class);
                    if(mCardReadInfo.ChargeMode.equals("2")){
                        // The pattern #.00 prints zero as .00, so zero gets a fixed text; a
                        // CardVal of 12.5 becomes 12.50方 under ChargeMode 2.
                        if(Double.parseDouble(mCardReadInfo.CardVal) == 0){
                            tv_card_money_value.setText("0.00方");
                        }else {
                            tv_card_money_value.setText(new DecimalFormat("#.00").format(Double.parseDouble(mCardReadInfo.CardVal)) + "方");
                        }
                    }else{
                        if(Double.parseDouble(mCardReadInfo.CardVal) == 0){
                            tv_card_money_value.setText("0.00元");
                        }else{
                            tv_card_money_value.setText(new DecimalFormat("#.00").format(Double.parseDouble(mCardReadInfo.CardVal)) + "元");
                        }
                    }
                    if(Double.parseDouble(mVccUserInfo.LimitAmount) == 0){
                        tv_order_money.setText("可提气量0.00m³");
                    }else{
                        tv_order_money.setText("可提气量" + new DecimalFormat("#.00").format(Double.parseDouble(mVccUserInfo.LimitAmount)) + "m³");
                    }
                    toast("读卡成功");
                }
            }
        });
    }

    /**
     * 圈存申请
     */
    private void getRequestAmount() {
        // Files the transfer with the server. On 00000 it sets mReqState, keeps the TradeInfo for
        // the report and asks for write data. The new card value is LimitAmount plus CardVal from
        // Arith.add, so 20 and 3.5 give 23.5, passed on as text via String.valueOf.
        final CongZiBTCardVCCQuanCunAct_4442_BXD context = CongZiBTCardVCCQuanCunAct_4442_BXD.this;
        HashMap<String, String> params = new HashMap<>();
        params.put("supplierId", mGasFeeInfo.supplierId);
        params.put("accountNo", mGasFeeInfo.accountNo);
        params.put("cardNo", mCardReadInfo.CardNo);
        params.put("currentAmount", mCardReadInfo.CardVal);
        params.put("transferAmount",mVccUserInfo.LimitAmount);
        params.put("transferCount",mCardReadInfo.BuyCount);
        OkHttpHelper.getInstance().post("http://api.gasapp.example:8080/gas-api/api/vcc/gasfee/meter/prepay/request",
                params, new LoadingCallback<StringResult>(context, true, null) {
            @Override
            public void success(StringResult stringResult) {
                if (stringResult.code.equals("00000")) {
                    mReqState = true;
                    Gson gson = new Gson();
                    mTradeInfo = gson.fromJson(stringResult.body, TradeInfo.class);
                    getWriteCardData(String.valueOf(Arith.add(Double.parseDouble(mVccUserInfo.LimitAmount),Double.parseDouble(mCardReadInfo.CardVal))));
                }
            }
        });
    }

    /**
     * 获取写卡数据
     */
    private void getWriteCardData(String val) {
        // Sends the raw dump and the target value so the server can build the card data to write.
        // Only RetCode 0 stores RetVal in mCardInfo and queues the write. chargeMode is sent as
        // the fixed value 2.
        final CongZiBTCardVCCQuanCunAct_4442_BXD context = CongZiBTCardVCCQuanCunAct_4442_BXD.this;
        HashMap<String, String> params = new HashMap<>();
        params.put("supplierId", mGasFeeInfo.supplierId);
        params.put("cardInfo", cardInfo);
        params.put("cardNo", mCardReadInfo.CardNo);
        params.put("rechargeCount", mCardReadInfo.BuyCount);
        params.put("val", val);
        params.put("chargeMode", "2");
        params.put("contentJSON", "");
        OkHttpHelper.getInstance().post("http://api.gasapp.example:8080/gas-api/ic/vcc/write",
                params, new LoadingCallback<StringResult>(context, true, null) {
            @Override
            public void success(StringResult stringResult) {
                if (stringResult.code.equals("00000")) {
                    Gson gson = new Gson();
                    CardWriteInfo writeInfo = gson.fromJson(stringResult.body, CardWriteInfo.class);
                    if(writeInfo.RetCode.equals("0")){
                        mCardInfo = writeInfo.RetVal;
                        card(WRITE);
                    }
                }
            }
        });
    }

    /**
     * 更改状态
     */
    private void updateTradeState(String resultState, final String msg) {
        // Reports the outcome with writeFlag 0 for success or 1 for failure. lastAmount is the
        // balance read, currentAmount is the same sum used for the write, and transferCount is
        // BuyCount plus one (7 becomes 8). On 00000 the flags reset and the dialog button closes
        // the screen. On any other code the flags stay set and nothing is shown.
        final CongZiBTCardVCCQuanCunAct_4442_BXD context = CongZiBTCardVCCQuanCunAct_4442_BXD.this;
        HashMap<String, String> params = new HashMap<>();
        params.put("supplierId", mGasFeeInfo.supplierId);
        params.put("accountNo", mGasFeeInfo.accountNo);
        params.put("cardNo", mCardReadInfo.CardNo);
        params.put("tradeNo", mTradeInfo.tradeNo);
        params.put("lastAmount", mCardReadInfo.CardVal);
        params.put("currentAmount", String.valueOf(Arith.add(Double.parseDouble(mVccUserInfo.LimitAmount),Double.parseDouble(mCardReadInfo.CardVal))));
        params.put("transferCount",String.valueOf(Integer.parseInt(mCardReadInfo.BuyCount) + 1));
        params.put("writeFlag", resultState);
        OkHttpHelper.getInstance().post("http://api.gasapp.example:8080/gas-api/api/vcc/gasfee/meter/prepay/report",
                params, new LoadingCallback<StringResult>(context, true, null) {

            @Override
            public void success(StringResult stringResult) {
                if (stringResult.code.equals("00000")) {
                    mReadState = false;
                    mReqState = false;
                    mWriteState = false;
                    new QCCountDialog(CongZiBTCardVCCQuanCunAct_4442_BXD.this).builder()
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

    /**
     * 蓝牙断开时上报写卡失败
     */
    private void restore() {
        // Sends the same report as updateTradeState with writeFlag fixed at 1, called from
        // onDeviceDisconnected. Because mReqState is true only after the read and the transfer
        // request succeeded, the card, quote and trade objects it uses are already set. It resets
        // the flags on success but shows no dialog, since the disconnect dialog is already shown.
        final CongZiBTCardVCCQuanCunAct_4442_BXD context = CongZiBTCardVCCQuanCunAct_4442_BXD.this;
        HashMap<String, String> params = new HashMap<>();
        params.put("supplierId", mGasFeeInfo.supplierId);
        params.put("accountNo", mGasFeeInfo.accountNo);
        params.put("cardNo", mCardReadInfo.CardNo);
        params.put("tradeNo", mTradeInfo.tradeNo);
        params.put("lastAmount", mCardReadInfo.CardVal);
        params.put("currentAmount", String.valueOf(Arith.add(Double.parseDouble(mVccUserInfo.LimitAmount),Double.parseDouble(mCardReadInfo.CardVal))));
        params.put("transferCount",String.valueOf(Integer.parseInt(mCardReadInfo.BuyCount) + 1));
        params.put("writeFlag", "1");
        OkHttpHelper.getInstance().post("http://api.gasapp.example:8080/gas-api/api/vcc/gasfee/meter/prepay/report",
                params, new LoadingCallback<StringResult>(context, true, null) {

            @Override
            public void success(StringResult stringResult) {
                if (stringResult.code.equals("00000")) {
                    mReadState = false;
                    mReqState = false;
                    mWriteState = false;
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the views again after the base class setup; loadLayout also binds them after
        // setting the content view.
        ButterKnife.bind(this);
    }

    @Override
    protected BaseAct getAct() {
        return CongZiBTCardVCCQuanCunAct_4442_BXD.this;
    }
}
