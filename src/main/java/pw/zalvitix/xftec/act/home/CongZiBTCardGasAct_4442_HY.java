/*
 * Runs the gas card recharge screen. It binds a Bluetooth LE service, sends card commands through
 * HyBleApduControl, and moves through a read, pay and write sequence against HTTP endpoints.
 * Reading sends two commands on a pool thread and joins the two replies into cardInfo, which the
 * server then decodes; a match with this account sets mReadState, and the recharge button requires
 * that flag. Recharging posts an order, hands off to the chosen payment app, polls the trade
 * state, fetches write data and writes it to the card on a pool thread. mGattUpdateReceiver
 * appends card replies to mList and raises mState, the worker threads poll both, and their results
 * return to the main thread through handler.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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

import com.csii.paysdk.util.AppUtils;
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
import pw.zalvitix.xftec.bean.CurPriceInfo;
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
 * 充值页
 */
@SuppressLint("HandlerLeak")
public class CongZiBTCardGasAct_4442_HY extends BaseAct {
    /**
     * Log tag shared by every Log call in this screen.
     */
    private static final String TAG = "Test_" + CongZiBTCardGasAct_4442_HY.class.getSimpleName();

    /**
     * These are the message codes the worker threads send to handler. MESSAGE_ERROR carries a
     * reason code in arg1, and writes also set arg2 to 1.
     */
    public static final int MESSAGE_READ = 0x00;
    public static final int MESSAGE_WRITE = 0x01;
    public static final int MESSAGE_ERROR = 0x02;

    /**
     * Operation codes stored under the TYPE key of the map that sendCommand reads.
     */
    public static final int READ = 0x00;
    public static final int WRITE = 0x01;

    /**
     * Starts the screen. processLogic reads both extras back under "obj_one" and "obj_two", so the
     * keys must match in both places.
     */
    public static void show(Context context, GasFeeInfo gasFeeInfo, BluetoothDevice bluetoothDevice) {
        Intent intent = new Intent(context, CongZiBTCardGasAct_4442_HY.class);
        intent.putExtra("obj_one", gasFeeInfo);
        intent.putExtra("obj_two", bluetoothDevice);
        context.startActivity(intent);
    }

    private GasFeeInfo mGasFeeInfo;
    /**
     * Write data returned by getWriteCardData; writeCard reads its VerifyPw, NewPw, Offset,
     * WrLength and CardInfo fields.
     */
    private CardInfo mCardInfo;
    /**
     * Decoded card contents from getCardDetail. Its CardVal is the gas already on the card; the
     * recharge check tests it, and getWriteCardData adds it to the entered amount.
     */
    private CardReadInfo mCardReadInfo;
    // 存储支付方式
    public String mPayType = "wxpay";
    /**
     * Options drawn by addPayTypes. A tap leaves exactly one checked, and that option's type is
     * copied into mPayType.
     */
    public ArrayList<PayType> mTypes = new ArrayList<>();
    // 封装上行List
    private List<String> mList = new ArrayList<>();
    // 接收状态
    private boolean mState = false;
    // 是否连接
    private boolean mConnect = false;
    // 判断是否已读取卡片
    private boolean mReadState = false;
    // 是否需要重新写卡
    private boolean mReWrite = false;
    // 计时器计数
    private int mCount = 0;
    // 最大等待次数
    private int MaxCount = 50;
    // 写卡错误次数
    private int mErrCount = 1;
    // 交易号
    private String mTradeNo = "";
    // 支付状态
    private int mPayState = 0;
    /**
     * Counts the retries getTradeState has scheduled for the current poll. Polling stops after six
     * retries, and the counter resets only when a trade reports state 1.
     */
    private int getTradeCount = 0;

    /**
     * Card reader protocol object. Commands go out through setcardrequest, and the receiver hands
     * write-progress broadcasts to it.
     */
    private HyBleApduControl mBLEAC;
    private BluetoothDevice mBluetoothDevice;
    /**
     * Null until onServiceConnected runs, and null again after onServiceDisconnected or onDestroy.
     */
    private BLEService_HY mBluetoothLeService;
    /**
     * Characteristic whose notifications are currently on. setNotify switches them off here before
     * enabling another.
     */
    private BluetoothGattCharacteristic mNotifyCharacteristic;
    /**
     * 注销结束Activity广播接收器
     */
    private FinishActReceiver mFinishActReceiver;

    /**
     * Re-registers the receiver that onPause removed. If the service is already bound it
     * reconnects; otherwise onServiceConnected makes the connection when binding completes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        if (mBluetoothLeService != null) {
            mBluetoothLeService.connect(mBluetoothDevice.getAddress());
        }
        // 建立Apdu连接
        mBLEAC.delayCardSend();
        // doWXPay runs only after mPayState is set to 1, so returning from the WeChat app lands
        // here and starts trade polling. The flag is cleared first so later resumes do not poll
        // again.
        if (mPayState == 1) {
            mPayState = 0;
            // This flag only decides whether the success toast appears; polling runs either way.
            if (Config.isWXPay == 1) {
                Config.isWXPay = 0;
                toast("支付成功,等待写卡...");
            }
            // 查询支付结果
            getTradeState();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so GATT broadcasts are handled only while the
        // screen is in the foreground.
        unregisterReceiver(mGattUpdateReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the binding made in connect. The field is cleared here because Android does not
        // call onServiceDisconnected for an ordinary unbind.
        unbindService(mServiceConnection);
        mBluetoothLeService = null;
        // 断开BLECARD连接
        mBLEAC.delayCardCancel();
        // 清除数据记录
        mList.clear();
        // Drops pending handler work, including a scheduled getTradeState retry, so no callback
        // runs against the destroyed screen.
        handler.removeCallbacksAndMessages(null);
        // 隐藏键盘
        hideSoftInput(et_amount);
        // Pairs with the registration in processLogic.
        unregisterReceiver(mFinishActReceiver);
    }

    // Handles various events fired by the Service.
    // ACTION_GATT_CONNECTED: connected to a GATT server.
    // ACTION_GATT_DISCONNECTED: disconnected from a GATT server.
    // ACTION_GATT_SERVICES_DISCOVERED: discovered GATT services.
    // ACTION_DATA_AVAILABLE: received data from the device. This can be a
    // result of read
    // or notification operations.
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the action string picks the branch. The extras bundle is read only by the
            // ERRORWRITE and DIDWRITE branches.
            final String action = intent.getAction();
            final Bundle bundle = intent.getExtras();
            // On a new connection, replies left from an earlier session are discarded before any
            // command goes out.
            if ("pw.zalvitix.xftec.ACTION_GATT_CONNECTED".equals(action)) {
                Log.i(TAG, "BLECARD CONNECTED...");
                // 启动读卡
                mConnect = true;
                // 清空上行数据
                mList.clear();
                mBLEAC.delayCardSend();
            } else if ("pw.zalvitix.xftec.ACTION_GATT_DISCONNECTED".equals(action)) {
                // mReadState is cleared so a recharge is refused until the card has been read
                // again after reconnecting.
                Log.i(TAG, "BLECARD DISCONNECTED...");
                mConnect = false;
                mReadState = false;
                mBLEAC.delayCardCancel();
                // 清除数据记录
                mList.clear();
                new CZCountDialog(CongZiBTCardGasAct_4442_HY.this).builder().setMsg("蓝牙连接已断开！").setPositiveButton("我知道了", null).show();
            } else if ("pw.zalvitix.xftec.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                // Show all the supported services and characteristics on the
                // user interface.
                displayGattServices(mBluetoothLeService.getServices());
            } else if ("pw.zalvitix.xftec.ACTION_DATA_AVAILABLE".equals(action)) {
            } else if ("pw.zalvitix.xftec.ACTION_GATT_FOLLOWWRITE".equals(action)) {
                // 接收返回指令
                Log.i("数据: ", CommonData.mydata);
                // A reply equal to "00" is ignored. Any other reply is appended to mList and
                // raises mState, which ends the wait loops in readCard and writeCard.
                if (!CommonData.mydata.equalsIgnoreCase("00")) {
                    mState = true;
                    mList.add(CommonData.mydata);
                }
            } else if ("pw.zalvitix.xftec.ACTION_GATT_ERRORWRITE".equals(action)) {
                // ERRORWRITE, PACKGEWRITE and DIDWRITE are write-progress events. They go to
                // mBLEAC with the byte count or success flag carried under EXTRA_DATA.
                int writedByteCount = bundle.getInt("pw.zalvitix.xftec.EXTRA_DATA");
                mBLEAC.ErrorRecovery(writedByteCount);
            } else if ("pw.zalvitix.xftec.ACTION_GATT_PACKGEWRITE".equals(action)) {
                mBLEAC.Packgewrite();
            } else if ("pw.zalvitix.xftec.ACTION_GATT_DIDWRITE".equals(action)) {
                boolean blState = bundle.getBoolean("pw.zalvitix.xftec.EXTRA_DATA");
                mBLEAC.OnWritePackgeFollow(blState);
            }
        }
    };

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        // Runs on the main thread once bindService from connect completes.
        public void onServiceConnected(ComponentName componentName,
                                       IBinder iBinder) {
            mBluetoothLeService = ((BLEService_HY.LocalBinder) iBinder).getService();
            // A failed initialisation finishes the screen.
            if (!mBluetoothLeService.initBluetoothParam()) {
                Log.i(TAG, "Unable to initialize Bluetooth");
                finish();
            }

            // Automatically connects to the device upon successful start-up
            // initialization.
            Log.i(TAG, "" + mBluetoothDevice.getAddress());
            mBluetoothLeService.connect(mBluetoothDevice.getAddress());
            // Also stored in the shared CommonData holder, next to the write characteristic that
            // displayGattServices saves there.
            CommonData.mBluetoothLeService = mBluetoothLeService;
        }

        public void onServiceDisconnected(ComponentName componentName) {
            mBluetoothLeService = null;
        }
    };

    /**
     * 获取交易结果
     */
    public Handler mAlipayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // PayResult parses the raw string, and only resultStatus decides the outcome.
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    // A status of 9000 starts trade polling. 8000 only tells the user the result
                    // is pending and does not poll. Any other status is reported as a failure.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 支付成功
                        toast("支付成功,等待写卡...");
                        // 隐藏键盘
                        hideSoftInput(et_amount);
                        // 查询支付结果
                        getTradeState();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        // 支付结果确认中
                        toast("支付结果确认中");
                        // 隐藏键盘
                        hideSoftInput(et_amount);
                    } else {
                        // 支付失败
                        toast("支付失败");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    // 在后台线程执行读卡/写卡
    @SuppressWarnings("resource")
    private class sendCommand implements Runnable {

        /**
         * Holds the TYPE entry set by card().
         */
        private Map<String, Object> param = null;

        public sendCommand(Map<String, Object> map) {
            this.param = map;
        }

        /**
         * Runs on a pool thread and blocks while it waits for card replies, so readCard and
         * writeCard are never called on the main thread. Types other than READ and WRITE do
         * nothing.
         */
        @Override
        public void run() {
            // The unboxing cast would fail if TYPE were missing; card() always puts it.
            int type = (int) param.get("TYPE");
            switch (type) {
                case READ:
                    readCard("010100");
                    break;
                case WRITE:
                    writeCard("010200");
                    break;
            }
        }

    }

    /**
     * Runs on the main thread and turns worker results into UI updates and server calls.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_READ:
                    // readCard passes mList itself as obj, and only when both replies ended in
                    // "9000".
                    List<String> cardData = (List<String>) msg.obj;
                    if (cardData != null) {
                        // 已读取卡片成功
                        mReadState = false;
                        // The last four characters of each reply are its status and are cut off
                        // before the two parts are joined. For example, "12349000" and "56789000"
                        // give cardInfo "12345678".
                        cardInfo = cardData.get(0).substring(0, cardData.get(0).length() - 4) + cardData.get(1).substring(0, cardData.get(1).length() - 4);
                        mBLEAC.delayCardSend();
                        // 获取卡详情
                        getCardDetail();
                    }
                    break;
                case MESSAGE_WRITE:
                    // A successful write zeroes mErrCount and reports the trade with writeFlag
                    // "1".
                    mErrCount = 0;
                    mBLEAC.delayCardSend();
                    updateTradeState("1", "写卡成功！");
                    break;
                case MESSAGE_ERROR:
                    // 开始连接蓝牙设备
                    mBLEAC.delayCardSend();
                    // arg2 == 1 marks a write failure. Read failures leave arg2 at 0 and only show
                    // a toast.
                    if (msg.arg2 == 1) {
                        // With mReWrite set, the next recharge tap writes the card again from
                        // mCardInfo and does not place a new order.
                        mReWrite = true;
                        String str = "";
                        // These arg1 codes come from writeCard: 0 means no reply, 2 a failed
                        // password check, 3 a failed data write and 4 a failed password update.
                        // Code 1 comes from reads and gets no text here.
                        switch (msg.arg1) {
                            case 0:
                                if (mErrCount == 1) {
                                    str = "卡片无数据返回,请再次点击充值";
                                } else {
                                    str = "写卡失败,请到营业厅处理";
                                }
                                break;
                            case 1:
                                // 错误返回
                                break;
                            case 2:
                                if (mErrCount == 1) {
                                    str = "核对卡片密钥错误,请再次点击充值";
                                } else {
                                    str = "核对卡片密钥错误,请到营业厅处理";
                                }
                                break;
                            case 3:
                                if (mErrCount == 1) {
                                    str = "写卡失败,请再次点击充值";
                                } else {
                                    str = "写卡失败,请到营业厅处理";
                                }
                                break;
                            case 4:
                                if (mErrCount == 1) {
                                    str = "卡片密钥更新失败,请再次点击充值";
                                } else {
                                    str = "卡片密钥更新失败,请到营业厅处理";
                                }
                                break;
                            default:
                                break;
                        }
                        // Every write failure except code 1 uses up one try. Starting from 1, the
                        // first failure picks the "try again" text, drops mErrCount to 0 and shows
                        // a toast, which allows one rewrite. If that rewrite fails, the "go to the
                        // service hall" text is chosen, mErrCount goes to -1, and the failure is
                        // reported with writeFlag "2".
                        if (msg.arg1 != 1) {
                            mErrCount--;
                        }
                        if (mErrCount == 0) {
                            toast(str);
                        } else {
                            updateTradeState("2", str);
                        }
                    } else {
                        // For read failures, 0 means nothing arrived within the wait and 1 means a
                        // reply whose status was not "9000".
                        if (msg.arg1 == 0) {
                            toast("卡片无数据返回");
                        } else if (msg.arg1 == 1) {
                            toast("卡片数据返回错误");
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    protected void loadLayout() {
        // ButterKnife.bind runs the generated ViewBinder, which fills the @Bind fields and wires
        // clickView.
        setContentView(R.layout.cong_zi_card_gas_act);
        ButterKnife.bind(this);
    }

    @Override
    protected TopView getTopViews() {
        // Supplies the top bar's left button and title view.
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void processLogic() {
        setTopTitle("卡片充值");
        mBLEAC = new HyBleApduControl();
        // These are the extras put by show. If they are missing, later uses of mGasFeeInfo and
        // mBluetoothDevice fail.
        mGasFeeInfo = (GasFeeInfo) getIntent().getSerializableExtra("obj_one");
        mBluetoothDevice = getIntent().getParcelableExtra("obj_two");
        // If bindService does not start, a toast is shown and CongZiBTCardAct_HY opens with the
        // same fee info; this screen keeps loading.
        if (!connect()) {
            toast("蓝牙卡连接失败");
            CongZiBTCardAct_HY.show(this, mGasFeeInfo);
        }
        loadDatas();
        // 注册注销结束Activity广播接收器
        mFinishActReceiver = new FinishActReceiver(this);
        // Listens for the XF_FINISH_ACTIVITY_WX_CONG_ZI action; onDestroy unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("XF_FINISH_ACTIVITY_WX_CONG_ZI");
        registerReceiver(mFinishActReceiver, filter);

        et_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The total stays at 0.00 until the price has loaded. For example, 12 entered at
                // CurPrice "2.5" gives Arith.mul(12, 2.5) = 30, shown as "30.00元".
                if (et_amount.getText().toString().equals("") || mCurPriceInfo == null) {
                    tv_money_value.setText("0.00元");
                } else {
                    // Integer.parseInt throws NumberFormatException on text that is not a whole
                    // number within int range.
                    int num = Integer.parseInt(et_amount.getText().toString());
                    double total = Arith.mul(num,
                            Double.parseDouble(mCurPriceInfo.CurPrice));
                    tv_money_value.setText(new DecimalFormat("#.00")
                            .format(total) + "元");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Limits are skipped until the price has loaded.
                if (mCurPriceInfo == null) return;
                // AlowAmount is truncated to a whole number before the comparison. For "10.8" the
                // limit is 10, so entering 11 is cleared while the toast shows 10.80.
                int allowNum = (int) Double.parseDouble(mCurPriceInfo.AlowAmount);
                if (!et_amount.getText().toString().equals("")) {
                    // Both branches apply the same limit; HasLadderPrice only changes the toast
                    // wording.
                    if (mCurPriceInfo.HasLadderPrice.equals("0")) {
                        int num = Integer.parseInt(et_amount.getText().toString());
                        if (num > allowNum) {
                            toast("当前最多可购" + new DecimalFormat("#.00").format(Double.parseDouble(mCurPriceInfo.AlowAmount)) + "方");
                            tv_money_value.setText("0.00元");
                            // Clearing the text runs the watcher again with empty text. That sets
                            // the total to 0.00 and skips the limit check.
                            et_amount.setText("");
                        }
                    } else {
                        int num = Integer.parseInt(et_amount.getText().toString());
                        if (num > allowNum) {
                            toast("当前阶梯最多可购" + new DecimalFormat("#.00").format(Double.parseDouble(mCurPriceInfo.AlowAmount)) + "方");
                            tv_money_value.setText("0.00元");
                            et_amount.setText("");
                        }
                    }
                }
            }
        });
    }

    public void addPayTypes() {
        // The whole list is rebuilt from mTypes on every call, so a tap only updates the checked
        // flags and calls this again.
        ll_pay_type_content.removeAllViews();
        for (PayType bean : mTypes) {
            View itemView = View.inflate(CongZiBTCardGasAct_4442_HY.this, R.layout.cong_zi_type_item, null);
            ImageView iv_icon = (ImageView) itemView.findViewById(R.id.cz_type_item_iv_icon);
            TextView tv_name = (TextView) itemView.findViewById(R.id.cz_type_item_tv_name);
            ImageView iv_gou = (ImageView) itemView.findViewById(R.id.cz_type_item_iv_gou);
            iv_icon.setImageResource(bean.resId);
            tv_name.setText(bean.name);
            if (bean.checked) {
                iv_gou.setImageResource(R.drawable.icon_cz_gou_2);
            } else {
                iv_gou.setImageResource(R.drawable.icon_cz_gou_1);
            }
            // The click handler finds the option by its display name. If two options shared a
            // name, both would end up checked.
            itemView.setTag(bean.name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String name = (String) view.getTag();
                    // Exactly one option becomes checked, and mPayType takes that option's type
                    // code, which is the payway sent by addAmount.
                    for (PayType itemBean : mTypes) {
                        if (name.equals(itemBean.name)) {
                            itemBean.checked = true;
                            mPayType = itemBean.type;
                        } else {
                            itemBean.checked = false;
                        }
                    }
                    addPayTypes();
                }
            });
            ll_pay_type_content.addView(itemView);
            // Each row is followed by a divider from getLineView, including the last one.
            ll_pay_type_content.addView(getLineView());
        }
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Top bar back button. It calls delayCardCancel, drops queued replies and hides the
            // keyboard before leaving without an animation.
            case R.id.top_rl_left:
                // 断开BLECARD连接
                mBLEAC.delayCardCancel();
                // 清除数据记录
                mList.clear();
                // 隐藏键盘
                hideSoftInput(et_amount);
                finishWithOutAnim();
                break;
        }
    }

    @Bind(R.id.cz_cg_tv_no_value)
    TextView tv_no_value;
    @Bind(R.id.cz_cg_tv_name_value)
    TextView tv_name_value;
    @Bind(R.id.cz_cg_tv_card_gas_value)
    TextView tv_card_gas_value;
    @Bind(R.id.cz_cg_tv_price_value)
    TextView tv_price_value;
    @Bind(R.id.cz_cg_tv_ladder_total_amount_value)
    TextView tv_ladder_total_amount_value;
    @Bind(R.id.cz_cg_tv_ladder_amount_text)
    TextView tv_ladder_amount_text;
    @Bind(R.id.cz_cg_tv_ladder_amount_value)
    TextView tv_ladder_amount_value;
    @Bind(R.id.cz_cg_et_amount)
    EditText et_amount;
    @Bind(R.id.cz_cg_tv_money_value)
    TextView tv_money_value;
    @Bind(R.id.cz_cg_ll_pay_type_content)
    LinearLayout ll_pay_type_content;
    @Bind(R.id.cz_cg_ll_add_bank)
    LinearLayout ll_add_bank;
    @Bind(R.id.cz_cg_rl_add_bank_panel)
    RelativeLayout rl_bank_panel;


    @OnClick({R.id.cz_cg_ll_add_bank, R.id.cz_cg_tv_dk, R.id.cz_cg_tv_cz})
    public void clickView(View view) {
        // Handles the three views wired by the binder: cz_cg_tv_dk reads the card,
        // cz_cg_ll_add_bank opens BankAddAct and cz_cg_tv_cz recharges.
        switch (view.getId()) {
            // 充值
            case R.id.cz_cg_tv_cz:
                // A recharge needs a read that getCardDetail accepted for this account.
                if (!mReadState) {
                    new CZCountDialog(this).builder().setMsg("请先进行读卡操作！")
                            .setPositiveButton("我知道了", null).show();
                    return;
                }
                // The recharge is allowed only when continueWriteFlag is 1 or CardVal is exactly
                // the text "0". Because this is a string comparison, a value such as "0.00" does
                // not pass.
                if (mGasFeeInfo.continueWriteFlag == 1 || mCardReadInfo.CardVal.equals("0")) {
                    // Empty, zero and negative amounts are rejected before anything is sent.
                    if (TextUtils.isEmpty(et_amount.getText().toString().trim()) || Double.parseDouble(et_amount.getText().toString().trim()) <= 0) {
                        new CZCountDialog(this).builder().setMsg("请输入充值气量！")
                                .setPositiveButton("我知道了", null).show();
                        return;
                    }

                    if (mPayType.equals("wxpay")) {
                        // For WeChat Pay the user is first told to return to this app after
                        // paying, because onResume polls the trade then. Nothing is sent until
                        // they confirm.
                        new CZCountDialog(this).builder().setMsg("微信支付成功后，请点击'返回商家'以便写卡")
                                .setPositiveButton("我知道了", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // After a failed write, a tap retries the card write with
                                        // the stored data and does not charge again. It retries
                                        // only while one try remains (mErrCount == 0) and
                                        // otherwise does nothing.
                                        if (mReWrite) {
                                            if (mErrCount == 0) {
                                                card(WRITE);
                                            }
                                        } else {
                                            // 提交金额
                                            addAmount();
                                        }
                                    }
                                }).show();
                    } else {
                        // Same rewrite-or-order choice as above, without the WeChat notice.
                        if (mReWrite) {
                            if (mErrCount == 0) {
                                card(WRITE);
                            }
                        } else {
                            // 提交金额
                            addAmount();
                        }
                    }
                } else {
                    new CZCountDialog(this).builder()
                            .setMsg("卡上有气量,请先插表再充值！")
                            .setPositiveButton("我知道了", null).show();
                }
                break;
            case R.id.cz_cg_tv_dk:
                card(READ);
                break;
            case R.id.cz_cg_ll_add_bank:
                BankAddAct.show(this);
                break;
        }
    }

    /**
     * Account labels are set right away. The price arrives asynchronously, so mCurPriceInfo may
     * still be null when the user first types.
     */
    private void loadDatas() {
        // 获取客户信息
        getUserInfo();
        // 获取精确气价
        getPriceInfo();
        // 获取支付方式
        if (mGasFeeInfo.supplier.bankpayUseState.equalsIgnoreCase("2")) {
            // When bankpayUseState is "2", the three supplier flags are joined into one key. For
            // example "2" + "1" + "1" gives "211", which offers WeChat (checked) and Alipay. "222"
            // and any unlisted key add nothing, and mPayType keeps its current value.
            switch (mGasFeeInfo.supplier.bankpayUseState + mGasFeeInfo.supplier.wxpayUseState + mGasFeeInfo.supplier.alipayUseState) {
                case "221":
                    mPayType = "alipay";
                    mTypes.add(new PayType(R.drawable.icon_cz_zfb, "alipay", "支付宝支付", true));
                    break;
                case "211":
                    mTypes.add(new PayType(R.drawable.icon_cz_wx, "wxpay", "微信支付", true));
                    mTypes.add(new PayType(R.drawable.icon_cz_zfb, "alipay", "支付宝支付", false));
                    break;
                case "222":
                    break;
                case "212":
                    mTypes.add(new PayType(R.drawable.icon_cz_wx, "wxpay", "微信支付", true));
                    break;
            }
        } else {
            // Any other bankpayUseState value names a bank channel. An unlisted value leaves the
            // list empty and mPayType at its default "wxpay".
            switch (mGasFeeInfo.supplier.bankpayUseState) {
                case "RCB":
                    mPayType = "wxpay";
                    mTypes.add(new PayType(R.drawable.icon_cz_wx, "wxpay", "微信支付", true));
                    mTypes.add(new PayType(R.drawable.icon_cz_rcb, "zhiepay008", "智e付支付", false));
                    break;
                case "RCB%WX":
                    mPayType = "wechat008";
                    mTypes.add(new PayType(R.drawable.icon_cz_wx, "wechat008", "微信支付", true));
                    mTypes.add(new PayType(R.drawable.icon_cz_rcb, "zhiepay008", "智e付支付", false));
                    break;
                case "CCB":
                    mPayType = "ccb";
                    mTypes.add(new PayType(R.drawable.icon_cz_ccb, "ccb", "建设银行", true));
                    break;
                case "CCB%WX":
                    mTypes.add(new PayType(R.drawable.icon_cz_wx, "wxpay", "微信支付", true));
                    break;
            }
        }
        // Drawn once here; taps redraw it afterwards.
        addPayTypes();
    }

    /**
     * 建立连接
     *
     * @return 是否成功绑定蓝牙服务
     */
    private boolean connect() {
        // Bind to the service
        Intent gattServiceIntent = new Intent(this, BLEService_HY.class);
        // BIND_AUTO_CREATE creates the service if needed. The returned flag only says whether
        // binding started; the service object arrives later in onServiceConnected.
        return bindService(gattServiceIntent, mServiceConnection,
                BIND_AUTO_CREATE);
    }

    /**
     * 遍历GATT服务和特征值,保存可写特征值并对可读特征值建立监控
     *
     * @param gattServices GATT Services
     */
    private void displayGattServices(List<BluetoothGattService> gattServices) {
        // Called on SERVICES_DISCOVERED; a null list means there is nothing to scan.
        if (gattServices == null) {
            return;
        }
        String uuid = null;
        // 绑定接口
        for (BluetoothGattService gattService : gattServices) {
            uuid = gattService.getUuid().toString();
            Log.i(TAG, uuid);
            List<BluetoothGattCharacteristic> gattCharacteristics = gattService
                    .getCharacteristics();
            ArrayList<BluetoothGattCharacteristic> charas = new ArrayList<BluetoothGattCharacteristic>();
            // Every characteristic of every service is compared with the two known UUIDs. charas
            // is filled but not read afterwards.
            for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                charas.add(gattCharacteristic);
                uuid = gattCharacteristic.getUuid().toString();
                Log.i(TAG, uuid);
                // 保存Write的BluetoothGattCharacteristic
                if (SampleGattAttributes.HEART_WRITE.equals(uuid)) {
                    Log.i(TAG, "找到可写设备");
                    // The write characteristic is kept in the shared CommonData holder, not in a
                    // field of this screen.
                    CommonData.characteristic = gattCharacteristic;
                }
                // 读UUID创建监控，发送读指令，
                if (SampleGattAttributes.HEART_READ.equals(uuid)) {
                    Log.i(TAG, "找到可读设备");
                    // Finding the read characteristic also marks the link as usable for card(),
                    // which checks mConnect.
                    mConnect = true;
                    setNotify(gattCharacteristic);
                }
            }
        }
    }

    /**
     * 设置通知
     *
     * @param gattCharacteristic
     */
    private void setNotify(
            BluetoothGattCharacteristic gattCharacteristic) {
        final int charaProp = gattCharacteristic.getProperties();
        if ((charaProp | BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
            // If there is an active notification on a characteristic, clear
            // it first so it doesn't update the data field on the user
            // interface.
            if (mNotifyCharacteristic != null) {
                // The previous characteristic's notifications are switched off before this one is
                // read and subscribed, so only one stays active.
                mBluetoothLeService.setCharacteristicNotification(
                        mNotifyCharacteristic, false);
                mNotifyCharacteristic = null;
            }
            mBluetoothLeService.readCharacteristic(gattCharacteristic);
        }
        if ((charaProp | BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
            Log.i(TAG, "读UUID监控建立");
            // Remembered so a later call can switch its notifications off first.
            mNotifyCharacteristic = gattCharacteristic;
            mBluetoothLeService.setCharacteristicNotification(gattCharacteristic, true);
        }
    }

    private static IntentFilter makeGattUpdateIntentFilter() {
        // These action names must match the strings compared in mGattUpdateReceiver.onReceive.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("pw.zalvitix.xftec.ACTION_GATT_CONNECTED");
        intentFilter.addAction("pw.zalvitix.xftec.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("pw.zalvitix.xftec.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("pw.zalvitix.xftec.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("pw.zalvitix.xftec.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("pw.zalvitix.xftec.ACTION_GATT_FOLLOWWRITE");
        intentFilter.addAction("pw.zalvitix.xftec.ACTION_GATT_PACKGEWRITE");
        intentFilter.addAction("pw.zalvitix.xftec.ACTION_GATT_ERRORWRITE");
        intentFilter.addAction("pw.zalvitix.xftec.ACTION_GATT_REWRITE");
        intentFilter.addAction("pw.zalvitix.xftec.ACTION_GATT_DIDWRITE");
        return intentFilter;
    }

    /**
     * 处理卡片操作
     *
     * @param type
     */
    private void card(int type) {
        // Runs only after mConnect is set, either on CONNECTED or when the read characteristic is
        // found. mState and mList are reset so the worker sees only replies to its own commands,
        // and then the work moves to the pool thread.
        if (mConnect) {
            mState = false;
            // 启动读卡
            mBLEAC.delayCardCancel();
            // 清除数据
            mList.clear();
            // 封装参数
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("TYPE", type);
            // 处理命令
            operateCard(param);
        } else {
            toast("请先连接蓝牙卡片");
        }
    }

    /**
     * 提交金额
     */
    private void addAmount() {
        if (!checkEditText(et_amount, "请输入充值气量")) return;
        // The entered gas quantity goes out as gasamount. The server uses mTradeNo, set in each
        // success branch below, to identify the trade in later calls.
        String amount = et_amount.getText().toString();
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("supplierId", mGasFeeInfo.supplierId);
        param.put("accountNo", mGasFeeInfo.accountNo);
        param.put("payway", mPayType);
        param.put("gasamount", amount);
        param.put("price", mCurPriceInfo.CurPrice);
        // amount is the quantity times the current price. For example, "3" at "2.6" gives
        // Arith.mul = 7.8, sent as "7.8".
        param.put("amount", String.valueOf(Arith.mul(Double.parseDouble(amount), Double.parseDouble(mCurPriceInfo.CurPrice))));
        String url = "http://app.gaspay.example:8080/service-api/api/pay/meter/meterIcRecharge";
        String url_rcb = "http://app.gaspay.example:8080/service-api/api/rcbank/meterIcRecharge";
        // Every pay type posts the same order. The branches differ in how the response yields the
        // trade number and how payment starts; a payway other than the four listed sends nothing.
        if (mPayType.equals("alipay")) {
            OkHttpHelper.getInstance().post(url, param, new LoadingCallback<StringResult>(CongZiBTCardGasAct_4442_HY.this, null) {
                @Override
                public void success(StringResult data) {
                    String result = data.body;
                    if (!TextUtils.isEmpty(result)) {
                        String[] results = result.split("&");
                        // The order string is split on "&", and the value of the third field, with
                        // quotes removed, becomes the trade number. For example,
                        // "a&b&tradeNo=\"T1\"&c" yields T1.
                        String trade_no = results[2].split("=")[1].replace("\"", "");
                        mTradeNo = trade_no;
                        // 调用SDK 执行支付
                        new Alipay(CongZiBTCardGasAct_4442_HY.this, result, mAlipayHandler).pay();
                    }
                }
            });
        } else if (mPayType.equals("wxpay")) {
            OkHttpHelper.getInstance().post(url, param, new LoadingCallback<WXResult>(CongZiBTCardGasAct_4442_HY.this, null) {
                @Override
                public void success(WXResult wxResult) {
                    if (wxResult != null && wxResult.body != null && wxResult.body.appPayReqData != null) {
                        mTradeNo = wxResult.body.tradeNo;
                        // An appid of "YUE" means no WeChat call is needed, so polling starts
                        // right away.
                        if ("YUE".equalsIgnoreCase(wxResult.body.appPayReqData.appid)) {
                            toast("扣费成功,等待写卡...");
                            // 隐藏键盘
                            hideSoftInput(et_amount);
                            // 查询支付结果
                            getTradeState();
                        } else {
                            // Set before WeChat opens so onResume polls the trade when the user
                            // comes back.
                            mPayState = 1;
                            doWXPay(wxResult.body.appPayReqData);
                        }
                    }
                }
            });
        } else if (mPayType.equals("yue")) {
            OkHttpHelper.getInstance().post(url, param, new LoadingCallback<StringResult>(CongZiBTCardGasAct_4442_HY.this, null) {
                @Override
                public void success(StringResult baseBean) {
                    if (baseBean != null && baseBean.body != null) {
                        toast("扣费成功,等待写卡...");
                        // 隐藏键盘
                        hideSoftInput(et_amount);
                        // The body is itself JSON and is parsed again into TradeInfo for the trade
                        // number.
                        TradeInfo info = new Gson().fromJson(baseBean.body, TradeInfo.class);
                        mTradeNo = info.tradeNo;
                        // 查询支付结果
                        getTradeState();
                    }
                }
            });
        } else if (mPayType.equals("zhiepay008")) {
            // The bank channel uses a separate endpoint with payType added. The bank app is opened
            // with info.data, and no polling is started here.
            param.put("payType", mPayType);
            OkHttpHelper.getInstance().post(url_rcb, param, new LoadingCallback<StringResult>(CongZiBTCardGasAct_4442_HY.this, null) {
                @Override
                public void success(StringResult baseBean) {
                    if (null != baseBean && null != baseBean.body) {
                        // 隐藏键盘
                        hideSoftInput(et_amount);
                        TradeInfo info = new Gson().fromJson(baseBean.body, TradeInfo.class);
                        mTradeNo = info.tradeNo;
                        AppUtils.launchApp(CongZiBTCardGasAct_4442_HY.this, info.data);
                    }
                }
            });
        }
    }

    // 微信支付
    public void doWXPay(WXResult.WXInfo.WXBean bean) {
        //判断是否已经安装微信
        IWXAPI api = WXAPIFactory.createWXAPI(this, bean.appid, false);
        // The appid comes from the server response and is registered before any request is sent.
        api.registerApp(bean.appid);
        // The installed WeChat app reports its supported API level. Below this threshold no
        // request is sent and the user is told to install or update WeChat.
        if (api.getWXAppSupportAPI() >= 570425345) {
            try {
                PayReq req = new PayReq();
                req.appId = bean.appid;
                req.partnerId = bean.partnerid;
                req.prepayId = bean.prepayid;
                req.nonceStr = bean.noncestr;
                req.timeStamp = bean.timestamp;
                req.sign = bean.sign;
                // The SDK expects this fixed value for app payments.
                req.packageValue = "Sign=WXPay";
                req.extData = "app data"; // optional
                api.sendReq(req);
            } catch (Exception e) {
                Log.e("PAY_GET", "异常：" + e.getMessage());
                Toast.makeText(CongZiBTCardGasAct_4442_HY.this, "异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            toast("未安装微信或微信版本过低！");
        }
    }

    /**
     * 查询支付结果
     */
    private void getTradeState() {
        // Polls the trade once per second. State 1 moves on to the write data. Other states retry
        // after 1000 ms for at most six retries, which makes seven queries in total. A code other
        // than "00000" stops polling with no retry.
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("tradeNo", mTradeNo);
        String url = "http://app.gaspay.example:8080/service-api/api/pay/trade";
        OkHttpHelper.getInstance().post(url, param, new LoadingCallback<StringResult>(CongZiBTCardGasAct_4442_HY.this, true, null) {
            @Override
            public void success(StringResult baseBean) {
                if (baseBean.code.equals("00000")) {
                    Gson gson = new Gson();
                    Trade mTrade = gson.fromJson(baseBean.body, Trade.class);
                    if (mTrade.state == 1) {
                        getTradeCount = 0;
                        // 获取写卡数据
                        getWriteCardData();
                    } else {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (getTradeCount < 6) {
                                    getTradeCount++;
                                    getTradeState();
                                }
                            }
                        }, 1000);
                    }
                }
            }
        });
    }

    /**
     * Hex card image joined from the two read replies without their status codes. It is sent to
     * the read and write endpoints and is written back when a password update fails.
     */
    private String cardInfo;

    /**
     * 获取写卡数据
     */
    private void getWriteCardData() {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("supplierId", mGasFeeInfo.supplierId);
        param.put("accountNo", mGasFeeInfo.accountNo);
        // val is the new card total, the entered amount plus the gas already on the card. For
        // example, 10 + 2.5 = 12.5.
        param.put(
                "val",
                String.valueOf(Arith.add(
                        Double.parseDouble(et_amount.getText().toString()),
                        Double.parseDouble(mCardReadInfo.CardVal))));
        param.put("cardInfo", cardInfo);
        String url = "http://app.gaspay.example:8080/service-api/ic/write";
        OkHttpHelper.getInstance().post(url, param, new LoadingCallback<StringResult>(CongZiBTCardGasAct_4442_HY.this, true, null) {
            @Override
            public void success(StringResult baseBean) {
                if (baseBean.code.equals("00000")) {
                    Gson gson = new Gson();
                    CardWriteInfo mCardWriteInfo = gson.fromJson(baseBean.body, CardWriteInfo.class);
                    // RetCode "0" stores the write data and starts the card write; any other code
                    // stops here with no message.
                    if (mCardWriteInfo.RetCode.equals("0")) {
                        mCardInfo = mCardWriteInfo.RetVal;
                        card(WRITE);
                    }
                }
            }
        });
    }

    /**
     * 显示账户信息
     */
    @SuppressLint("SetTextI18n")
    private void getUserInfo() {
        // Filled from the fee info passed to show; no request is needed.
        tv_no_value.setText(mGasFeeInfo.accountNo);
        tv_name_value.setText(mGasFeeInfo.userName);
    }

    /**
     * Null until getPriceInfo succeeds. While it is null, the amount watcher shows 0.00 and skips
     * the limits.
     */
    private CurPriceInfo mCurPriceInfo;

    /**
     * 获取精确气价
     */
    private void getPriceInfo() {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("supplierId", mGasFeeInfo.supplierId);
        param.put("accountNo", mGasFeeInfo.accountNo);
        String url = "http://app.gaspay.example:8080/service-api/api/customer/gasfee/meter/curprice/query";
        OkHttpHelper.getInstance().post(url, param, new LoadingCallback<StringResult>(CongZiBTCardGasAct_4442_HY.this, true, null) {
            @Override
            public void success(StringResult baseBean) {
                if (baseBean.code.equals("00000")) {
                    Gson gson = new Gson();
                    mCurPriceInfo = gson.fromJson(baseBean.body, CurPriceInfo.class);
                    // The price uses "0.00", so values below 1 keep their leading zero. The
                    // amounts below use "#.00", which drops it, so 0.5 shows as ".50".
                    tv_price_value.setText(new DecimalFormat("0.00").format(Double.parseDouble(mCurPriceInfo.CurPrice)) + "元/方");
                    tv_ladder_total_amount_value.setText(new DecimalFormat("#.00").format(Double.parseDouble(mCurPriceInfo.LadderAmount)) + "方");
                    tv_ladder_amount_value.setText(new DecimalFormat("#.00").format(Double.parseDouble(mCurPriceInfo.AlowAmount)) + "方");
                    // When HasLadderPrice is "0" the label switches to the plain maximum wording;
                    // otherwise the layout's label stays.
                    if (mCurPriceInfo.HasLadderPrice.equals("0")) {
                        tv_ladder_amount_text.setText("当前最大可购量");
                    }
                }
            }
        });
    }

    /**
     * 获取卡详情
     */
    private void getCardDetail() {
        // Asks the server to decode the joined card image from the read.
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("supplierId", mGasFeeInfo.supplierId);
        param.put("cardInfo", cardInfo);
        String url = "http://app.gaspay.example:8080/service-api/ic/read";
        OkHttpHelper.getInstance().post(url, param, new LoadingCallback<StringResult>(CongZiBTCardGasAct_4442_HY.this, true, null) {
            @Override
            public void success(StringResult baseBean) {
                if (baseBean.code.equals("00000")) {
                    Gson gson = new Gson();
                    mCardReadInfo = gson.fromJson(
                            baseBean.body, CardReadInfo.class);
                    // RetCode "1111" means decoded. The card is accepted only if ChargeMode is "2"
                    // and its AccountNo equals this account, and only then is mReadState set.
                    // Codes 2222 to 5555 show dialogs, and any other code does nothing.
                    if (mCardReadInfo.RetCode.equals("1111")) {
                        if (mCardReadInfo.ChargeMode.equals("2")
                                && mCardReadInfo.AccountNo
                                .equals(mGasFeeInfo.accountNo)) {
                            // Zero is written out as 0.00 because "#.00" would format it as ".00".
                            if (Double.parseDouble(mCardReadInfo.CardVal) == 0) {
                                tv_card_gas_value.setText("0.00方");
                            } else {
                                tv_card_gas_value.setText(new DecimalFormat("#.00").format(Double.parseDouble(mCardReadInfo.CardVal)) + "方");
                            }
                            mReadState = true;
                            toast("读卡成功");
                        } else {
                            mReadState = false;
                            new CZCountDialog(CongZiBTCardGasAct_4442_HY.this).builder()
                                    .setMsg("非此账户的用户卡")
                                    .setPositiveButton("我知道了", null).show();
                        }
                    } else if (mCardReadInfo.RetCode.equals("2222")) {
                        new CZCountDialog(CongZiBTCardGasAct_4442_HY.this)
                                .builder().setMsg("读卡失败！")
                                .setPositiveButton("我知道了", null).show();
                    } else if (mCardReadInfo.RetCode.equals("3333")) {
                        new CZCountDialog(CongZiBTCardGasAct_4442_HY.this)
                                .builder().setMsg("卡号不正确！")
                                .setPositiveButton("我知道了", null).show();
                    } else if (mCardReadInfo.RetCode.equals("4444")) {
                        new CZCountDialog(CongZiBTCardGasAct_4442_HY.this)
                                .builder().setMsg("表号不正确！")
                                .setPositiveButton("我知道了", null).show();
                    } else if (mCardReadInfo.RetCode.equals("5555")) {
                        new CZCountDialog(CongZiBTCardGasAct_4442_HY.this)
                                .builder().setMsg("判卡失败！")
                                .setPositiveButton("我知道了", null).show();
                    }
                }
            }
        });
    }

    /**
     * 更新交易状态
     *
     * @param writeFlag
     * @param msg
     */
    private void updateTradeState(String writeFlag, final String msg) {
        // writeFlag "1" comes from a successful write and "2" from a final write failure. The msg
        // dialog appears and mReadState is cleared only when the server answers "00000", so the
        // next recharge needs a fresh read.
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("supplierId", mGasFeeInfo.supplierId);
        param.put("accountNo", mGasFeeInfo.accountNo);
        param.put("tradeType", "1");
        param.put("tradeNo", mTradeNo);
        param.put("writeFlag", writeFlag);
        String url = "http://app.gaspay.example:8080/service-api/api/pay/trade/updateTrade";
        OkHttpHelper.getInstance().post(url, param, new LoadingCallback<StringResult>(CongZiBTCardGasAct_4442_HY.this, true, null) {
            @Override
            public void success(StringResult baseBean) {
                if (baseBean.code.equals("00000")) {
                    mReadState = false;
                    new QCCountDialog(CongZiBTCardGasAct_4442_HY.this).builder().setMsg(msg).setPositiveButton("我知道了", null).show();
                }
            }
        });
    }

    /**
     * 在后台线程处理卡片操作
     */
    private void operateCard(Map<String, Object> map) {
        // 处理卡片业务
        ThreadPoolUtils.execute(new sendCommand(map));
    }

    /**
     * 读卡
     */
    private void readCard(String lastCmd) {
        // 清除原来的数据
        mList.clear();
        // 每次读卡长度为 0x80
        operateCard_4442(lastCmd + "00" + CodeFormat.Integer2HexStr(128));
        // Waits in 100 ms steps until the receiver raises mState or mCount passes MaxCount. With
        // MaxCount 50 that is 52 sleeps, about 5.2 s, and mCount is reset on either exit.
        while (true) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // 读取空数据MaxCount次,且只中断这个方法执行
            if (mCount > MaxCount) {
                mCount = 0;
                break;
            } else if (mState) {
                mCount = 0;
                // 读取有数据后,中断本方法
                break;
            }
            mCount++;
        }
        // 硬件接收状态修改为false
        mState = false;
        // The Message is filled in exactly one branch below and always sent at the end.
        Message message = new Message();
        // After the first command, mList must hold exactly one reply. Its last four characters are
        // the status, and only "9000" continues; zero replies or several replies count as no data.
        if (mList.size() == 1) {
            // 取出数据的接收状态
            String state = mList.get(0).substring(mList.get(0).length() - 4,
                    mList.get(0).length());
            // 判断数据是否接收成功
            if (state.equalsIgnoreCase("9000")) {
                // 进行下一次读卡
                operateCard_4442(lastCmd + "80" + CodeFormat.Integer2HexStr(128));
                // The second command differs only in the byte after lastCmd ("80" instead of
                // "00"). Both ask for 128 bytes.
                while (true) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // 读取空数据MaxCount次,且只中断这个方法执行
                    if (mCount > MaxCount) {
                        mCount = 0;
                        break;
                    } else if (mState) {
                        mCount = 0;
                        // 读取有数据后,中断本方法
                        break;
                    }
                    mCount++;
                }
                mState = false;
                // The second reply has to arrive as the second entry. On success mList itself is
                // sent to the handler, which reads entries 0 and 1.
                if (mList.size() == 2) {
                    // 取出数据的接收状态
                    String states = mList.get(1).substring(
                            mList.get(1).length() - 4, mList.get(1).length());
                    // 判断数据是否接收成功
                    if (states.equalsIgnoreCase("9000")) {
                        message.what = MESSAGE_READ;
                        message.obj = mList;
                    } else {
                        Log.i(TAG, "卡片数据返回错误");
                        message.what = MESSAGE_ERROR;
                        message.arg1 = 1;
                    }
                } else {
                    Log.i(TAG, "卡片无数据返回");
                    message.what = MESSAGE_ERROR;
                    message.arg1 = 0;
                }
            } else {
                Log.i(TAG, "卡片数据返回错误");
                message.what = MESSAGE_ERROR;
                message.arg1 = 1;
            }
        } else {
            Log.i(TAG, "卡片无数据返回");
            message.what = MESSAGE_ERROR;
            message.arg1 = 0;
        }
        // Posted to the main-thread handler because view and dialog calls cannot run on this pool
        // thread.
        handler.sendMessage(message);
    }

    /**
     * 写卡
     */
    private void writeCard(String lastCmd) {
        // 清除原来的数据
        mReWrite = false;
        // mReWrite is cleared at the start, so only a new failure sets it again.
        mList.clear();
        // 核对卡片密钥
        Log.i(TAG, "开始核对卡片密码");
        // Step one checks the card password with VerifyPw. Each step waits with the same loop as
        // readCard, and unlike a read, the reply here must be exactly "9000".
        operateCard_4442("0103000003" + mCardInfo.VerifyPw);
        while (true) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // 读取空数据MaxCount次,且只中断这个方法执行
            if (mCount > MaxCount) {
                mCount = 0;
                break;
            } else if (mState) {
                mCount = 0;
                // 读取有数据后,中断本方法
                break;
            }
            mCount++;
        }
        mState = false;
        Message message = new Message();
        if (!mList.isEmpty()) {
            // 判断返回指令
            if (mList.get(0).equalsIgnoreCase("9000")) {
                Log.i(TAG, "核对卡片密码成功");
                mList.clear();
                // 开始写入数据
                Log.i(TAG, "开始写入卡片数据");
                // Offset is used as the server sends it. WrLength is decimal text and is turned
                // into hex by CodeFormat.
                String offset = mCardInfo.Offset;
                String length = CodeFormat.Integer2HexStr(Integer
                        .parseInt(mCardInfo.WrLength));
                // Characters 64 to 511 of the card image are written, which is 448 hex characters.
                // CardInfo must be at least 512 characters long or substring throws.
                Log.i(TAG, "卡片数据: " + mCardInfo.CardInfo.substring(64, 512));
                operateCard_4442("010200" + offset + length + mCardInfo.CardInfo.substring(64, 512));
                while (true) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // 读取空数据MaxCount次,且只中断这个方法执行
                    if (mCount > MaxCount) {
                        mCount = 0;
                        break;
                    } else if (mState) {
                        mCount = 0;
                        // 读取有数据后,中断本方法
                        break;
                    }
                    mCount++;
                }
                mState = false;
                if (!mList.isEmpty()) {
                    // 获取卡状态
                    if (mList.get(0).equalsIgnoreCase("9000")) {
                        // 判读接收到的卡密钥和原始卡密钥是否相同
                        if (!mCardInfo.VerifyPw
                                .equalsIgnoreCase(mCardInfo.NewPw)) {
                            // 执行更新卡密钥
                            // 清除上行数据
                            mList.clear();
                            // 操作卡片
                            Log.i(TAG, "开始更新卡片密钥");
                            // Sent only when NewPw differs from VerifyPw, ignoring case. When the
                            // two match, the data write alone counts as success.
                            operateCard_4442("0105000003" + mCardInfo.NewPw);
                            while (true) {
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // 读取空数据MaxCount次,且只中断这个方法执行
                                if (mCount > MaxCount) {
                                    mCount = 0;
                                    break;
                                } else if (mState) {
                                    mCount = 0;
                                    // 读取有数据后,中断本方法
                                    break;
                                }
                                mCount++;
                            }
                            mState = false;
                            if (!mList.isEmpty()) {
                                // 判断返回指令是否成功
                                if (mList.get(0)
                                        .equalsIgnoreCase("9000")) {
                                    Log.i(TAG, "写卡成功,卡片密钥更新成功");
                                    mList.clear();
                                    // 写卡和修改密钥成功
                                    message.what = MESSAGE_WRITE;
                                } else {
                                    Log.i(TAG, "写卡成功,密钥更新失败");
                                    mList.clear();
                                    // 卡密钥更新失败，需要立即重新写入卡片数据
                                    // 开始写入数据
                                    Log.i(TAG, "开始回滚卡片数据");
                                    // When the update reply is not "9000", the image read from the
                                    // card (cardInfo) is written back over the same range. Code 4
                                    // is reported whatever the reply to that write is.
                                    String _offset = mCardInfo.Offset;
                                    String _length = CodeFormat.Integer2HexStr(Integer
                                            .parseInt(mCardInfo.WrLength));
                                    Log.i(TAG, "卡片数据: "
                                            + mCardInfo.CardInfo.substring(64,
                                            512));
                                    operateCard_4442("010200" + _offset + _length + cardInfo.substring(64, 512));
                                    while (true) {
                                        try {
                                            Thread.sleep(100);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        // 读取空数据MaxCount次,且只中断这个方法执行
                                        if (mCount > MaxCount) {
                                            mCount = 0;
                                            break;
                                        } else if (mState) {
                                            mCount = 0;
                                            // 读取有数据后,中断本方法
                                            break;
                                        }
                                        mCount++;
                                    }
                                    mState = false;
                                    // 卡密钥更新失败
                                    message.what = MESSAGE_ERROR;
                                    message.arg1 = 4;
                                    message.arg2 = 1;
                                }
                            } else {
                                // No reply to the update is reported as code 4, the same as a
                                // rejected update, and no data is written back.
                                Log.i(TAG, "写卡成功,密钥更新失败");
                                mList.clear();
                                message.what = MESSAGE_ERROR;
                                message.arg1 = 4;
                                message.arg2 = 1;
                            }
                        } else {
                            Log.i(TAG, "卡片数据写入成功");
                            mList.clear();
                            // 写卡成功
                            message.what = MESSAGE_WRITE;
                        }
                    } else {
                        // The data write got a reply other than "9000", so code 3 is reported.
                        Log.i(TAG, "卡片数据写入失败");
                        mList.clear();
                        message.what = MESSAGE_ERROR;
                        message.arg1 = 3;
                        message.arg2 = 1;
                    }
                } else {
                    // Nothing came back for the data write within the wait, so code 0 is reported.
                    Log.i(TAG, "卡片无数据返回");
                    mList.clear();
                    message.what = MESSAGE_ERROR;
                    message.arg1 = 0;
                    message.arg2 = 1;
                }
            } else {
                // The password check was rejected, so code 2 is reported and no data is written.
                Log.i(TAG, "核对卡片密码失败");
                mList.clear();
                message.what = MESSAGE_ERROR;
                message.arg1 = 2;
                message.arg2 = 1;
            }
        } else {
            // Nothing came back for the password check, so code 0 is reported.
            Log.i(TAG, "卡片无数据返回");
            mList.clear();
            message.what = MESSAGE_ERROR;
            message.arg1 = 0;
            message.arg2 = 1;
        }
        // Every path sets what, so the handler always receives one result per write.
        handler.sendMessage(message);
    }

    /**
     * 发送卡片指令
     */
    private void operateCard_4442(String lastCmd) {
        // Every card command is a hex string handed to mBLEAC with a fixed second argument of 8.
        // The replies come back through the FOLLOWWRITE broadcast into mList.
        mBLEAC.setcardrequest(lastCmd, 8);
    }

}
