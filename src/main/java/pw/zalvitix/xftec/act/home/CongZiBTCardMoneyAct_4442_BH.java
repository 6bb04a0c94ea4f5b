package pw.zalvitix.xftec.act.home;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.csii.paysdk.util.AppUtils;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.act.adapter.NotWriteCardsAdapter;
import pw.zalvitix.xftec.base.BaseAct;
import pw.zalvitix.xftec.base.Config;
import pw.zalvitix.xftec.base.TopView;
import pw.zalvitix.xftec.bean.BHResult;
import pw.zalvitix.xftec.bean.CardInfo;
import pw.zalvitix.xftec.bean.CardReadInfo;
import pw.zalvitix.xftec.bean.GasFeeInfo;
import pw.zalvitix.xftec.bean.NotToWriteCardInfo;
import pw.zalvitix.xftec.bean.NotToWriteCardResult;
import pw.zalvitix.xftec.bean.PayType;
import pw.zalvitix.xftec.bean.StringResult;
import pw.zalvitix.xftec.bean.Trade;
import pw.zalvitix.xftec.bean.TradeInfo;
import pw.zalvitix.xftec.bean.WXResult;
import pw.zalvitix.xftec.bean.WriteTXCardBean;
import pw.zalvitix.xftec.ble.manager.BTCardManager;
import pw.zalvitix.xftec.ble.service.BLEService_BH;
import pw.zalvitix.xftec.libs.dialog.CZCountDialog;
import pw.zalvitix.xftec.libs.http.LoadingCallback;
import pw.zalvitix.xftec.libs.http.OkHttpHelper;
import pw.zalvitix.xftec.libs.http.SpotsDialog;
import pw.zalvitix.xftec.libs.pay.zfb.Alipay;
import pw.zalvitix.xftec.libs.pay.zfb.PayResult;
import pw.zalvitix.xftec.receiver.FinishActReceiver;
import pw.zalvitix.xftec.utils.Arith;
import pw.zalvitix.xftec.utils.ThreadPoolUtils;

/**
 * 蓝牙4442卡的充值界面
 * 负责4442卡类型充值上报以及继续读卡的相关操作
 */
@SuppressLint("HandlerLeak")
public class CongZiBTCardMoneyAct_4442_BH extends BaseAct
{
    private static final String TAG = "CongZiBTCardMoneyAct_4442_BH";

    /**
     * Every endpoint posted from this screen is this prefix plus a relative path such as card/ud02
     * or api/pay/trade.
     */
    private static final String BASE_URL = "http://gas-api.example:8080/gas-api/";

    /**
     * Handed to NotWriteCardsAdapter in getNotToWriteCards; sendCommand.run declares its own local
     * named type, which shadows this field there.
     */
    private int type = 2;

    /**
     * The extra keys obj_one and obj_two must match those read in processLogic, where the
     * GasFeeInfo goes through getSerializableExtra and the device through getParcelableExtra.
     */
    public static void show(Context context, GasFeeInfo gasFeeInfo, BluetoothDevice bluetoothDevice)
    {
        Intent intent = new Intent(context, CongZiBTCardMoneyAct_4442_BH.class);
        intent.putExtra("obj_one", gasFeeInfo);
        intent.putExtra("obj_two", bluetoothDevice);
        context.startActivity(intent);
    }

    @Override
    protected BaseAct getAct()
    {
        return this;
    }

    @Bind(R.id.cz_cm_tv_1)
    TextView tv_1;
    @Bind(R.id.cz_cm_tv_2)
    TextView tv_2;
    @Bind(R.id.cz_cm_tv_3)
    TextView tv_3;
    @Bind(R.id.cz_cm_tv_4)
    TextView tv_4;
    @Bind(R.id.cz_cm_tv_no_value)
    TextView tv_no_value;
    @Bind(R.id.cz_cm_tv_name_value)
    TextView tv_name_value;
    @Bind(R.id.cz_cm_tv_card_money_value)
    TextView tv_card_money_value;
    @Bind(R.id.cz_cm_tv_cz)
    TextView cz_tv_cz;
    @Bind(R.id.cz_cm_et_money)
    EditText et_money;

    //支付方式列表
    @Bind(R.id.cz_cm_ll_pay_type_content)
    LinearLayout ll_pay_type_content;
    //新增银行卡
    @Bind(R.id.cz_cm_ll_add_bank)
    LinearLayout ll_add_bank;

    @Bind(R.id.cz_cm_rl_add_bank_panel)
    RelativeLayout rl_bank_panel;

    @Bind(R.id.lv_not_write)
    ListView mLvNotWrite;
    @Bind(R.id.sl_nomal)
    ScrollView mSlNomal;

    //气表信息
    private GasFeeInfo mGasFeeInfo;
    /**
     * Set from the second item of the 01 reply and sent as deviceId with the 03, 05, 11, 25,
     * cardData, ud24 and ud12_1 requests, so it stays empty until a read has started.
     */
    private String mDeviceId = "";
    //索引，用于上报卡信息
    private String mIndex = "";
    /**
     * Holds the raw 05 frame; getCardData sends it back to the server and stops with a toast while
     * it is still empty.
     */
    private String mUD05 = "";
    //支付方式
    public String mPayType = "wxpay";
    //支付方式集合
    public ArrayList<PayType> mTypes = new ArrayList<>();
    //BLE设备信息
    private BluetoothDevice mBluetoothDevice;
    //是否连接成功
    private boolean mConnect = false;
    //是否读卡成功
    private boolean mReadState = false;
    //是否需要重新写卡
    private boolean mReWrite = false;
    //写卡次数判断
    private int mErrCount = 1;
    //选中的支付金额item索引
    private int mIndexs = 1;
    //交易流水号
    private String mTradeNo = "";
    //支付状态，1：已发起支付等待结果，0：无
    private int mState = 0;
    //ble返回数据控制
    private String temporaryVariable = "";

    /**
     * READ and WRITE are the values of the TYPE entry that card puts in the map handed to
     * sendCommand.
     */
    public static final int READ = 0x0000; // 读卡标志位
    public static final int WRITE = 0x0001; // 写卡标志位

    //蓝牙设备连接的service
    private BLEService_BH mService;

    private BTCardManager mCardManager;

    /**
     * Used as msg.what in mHandler; MESSAGE_SEVER is also reused as arg1 of a MESSAGE_ERROR, where
     * its value 3 selects the write-failed text.
     */
    public static final int MESSAGE_READ = 0;
    public static final int MESSAGE_WRITE = 1;
    public static final int MESSAGE_ERROR = 2;
    public static final int MESSAGE_SEVER = 3;

    //充值界面CardReadInfo对象
    private CardReadInfo mCardReadInfo;
    //写卡用的UD12数据
    private String UD12;
    private CardInfo mCardInfo;
    //上报服务器的时候应传的cardInfo字段
    private String cardInfo;
    //本界面WriteTXCardBean对象
    private WriteTXCardBean mWriteTXCardBean;
    //加载框
    private SpotsDialog pDialog;
    //是否有未写卡数据
    private boolean isHaveNotWriteData;
    //关闭页面广播接收器
    private FinishActReceiver mFinishActReceiver;
    //有未写卡记录时的列表适配器
    private NotWriteCardsAdapter mNotWriteCardsAdapter;

    //未写卡记录的累计金额
    private double notWriteCardAmount = 0;
    //交易状态查询次数
    private int getTradeCount = 0;
    //是否操作了回滚
    private boolean isRollBack = false;

    /**
     * Handles the four preset amount views: it resets every highlight and the typed amount, copies
     * the preset number 1 to 4 from the view's tag into mIndexs and highlights the tapped view, so
     * addMoney later maps it to 100 to 400.
     */
    private View.OnClickListener mListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            TextView in = (TextView) view;
            clearAll();
            et_money.setText("");
            mIndexs = (Integer) view.getTag();
            in.setBackgroundResource(R.drawable.icon_gas_cz_bg_2);
            in.setTextColor(Color.WHITE);
        }
    };

    /**
     * EventBus calls this on the main thread for String events; both payment event names lead to
     * getTradeState, but only while mState is 1.
     */
    public void onEventMainThread(String str)
    {

        if (!TextUtils.isEmpty(str) && str.equalsIgnoreCase("event_string_pay_msg"))
        {
            if (mState == 1)
            {
                // Resetting mState first makes a second copy of the event fall through to the
                // error toast instead of starting another trade query.
                mState = 0;

                // Config.isWXPay is a shared flag; when it is 1 it is consumed here and the
                // paid-and-waiting toast is shown.
                if (Config.isWXPay == 1)
                {
                    Config.isWXPay = 0;

                    toast("支付成功,等待写卡...");
                }

                getTradeState();
            }
            else
            {
                toast("写卡错误，请前往营业厅处理");
            }
        }
        else if (!TextUtils.isEmpty(str) && str.equalsIgnoreCase("event_string_h5_pay_msg"))
        {
            if (mState == 1)
            {
                mState = 0;
                getTradeState();
            }
            else
            {
                toast("写卡错误，请前往营业厅处理");
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Teardown mirrors processLogic and initService: EventBus, the finish receiver, pending
        // handler work, the local GATT receiver and the service binding are all released.
        EventBus.getDefault().unregister(this);
        hideLoading();
        hideSoftInput(et_money);
        unregisterReceiver(mFinishActReceiver);
        // Passing null removes every pending message and Runnable, including delayed trade polls
        // and the 50 ms roll-back posts, so none of them run after the screen is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        //Service unbind
        mConnect = false;
        try
        {
            // Any exception from unregistering the local receiver is ignored so that unbindService
            // below still runs.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mUARTStatusChangeReceiver);
        }
        catch (Exception ignore)
        {
        }
        unbindService(mServiceConnection);

        // mService is cleared so code that checks it, such as sendCommand.writeCard, returns
        // without sending.
        mService = null;
    }

    @Override
    protected void loadLayout()
    {
        // ButterKnife.bind fills the @Bind fields once the layout is set; registering with
        // EventBus here lets onEventMainThread receive payment events until onDestroy unregisters.
        setContentView(R.layout.cong_zi_card_money_act);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
    }

    @Override
    protected TopView getTopViews()
    {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void processLogic()
    {
        setTopTitle("卡片充值");

        //加载框
        pDialog = new SpotsDialog(this);

        // clearAll needs the bound amount views and sets mIndexs to -1, so no preset is selected
        // and addMoney uses the typed amount until a preset is tapped.
        initRsView();
        clearAll();

        // mGasFeeInfo and mBluetoothDevice must be read before initService and loadDatas, which
        // use the device address and the supplier and account fields.
        mGasFeeInfo = (GasFeeInfo) getIntent().getSerializableExtra("obj_one");
        mBluetoothDevice = getIntent().getParcelableExtra("obj_two");

        initService();

        // These tags are the preset numbers that mListener copies into mIndexs.
        tv_1.setTag(1);
        tv_2.setTag(2);
        tv_3.setTag(3);
        tv_4.setTag(4);

        tv_1.setOnClickListener(mListener);
        tv_2.setOnClickListener(mListener);
        tv_3.setOnClickListener(mListener);
        tv_4.setOnClickListener(mListener);

        // loadDatas starts the unfinished-payment query and builds the pay options, and it needs
        // mGasFeeInfo set above.
        loadDatas();

        // The receiver listens for the XF_FINISH_ACTIVITY_WX_CONG_ZI action and is unregistered in
        // onDestroy.
        mFinishActReceiver = new FinishActReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("XF_FINISH_ACTIVITY_WX_CONG_ZI");
        registerReceiver(mFinishActReceiver, intentFilter);

        //去掉添加银行卡面板布局
        rl_bank_panel.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // The keyboard is hidden before leaving so it does not stay open over the previous
            // screen.
            case R.id.top_rl_left:

                hideSoftInput(et_money);

                finishWithOutAnim();

                break;
        }
    }

    /**
     * Called through the binder's debounced listeners for the top-up button, the add-bank row and
     * the read button.
     */
    @OnClick({R.id.cz_cm_tv_cz, R.id.cz_cm_ll_add_bank, R.id.cz_cm_tv_dk})
    public void clickView(View v)
    {
        switch (v.getId())
        {
            case R.id.cz_cm_ll_add_bank:

                BankAddAct.show(this);

                break;
            case R.id.cz_cm_tv_cz:

                // A top-up needs a GATT connection (mConnect, set by the connect broadcast) and a
                // successful read (mReadState, set by getCardDetail), because the write uses
                // values that the read produced.
                if (!mConnect)
                {

                    new CZCountDialog(this).builder().setMsg("请先连接蓝牙卡片！")
                            .setPositiveButton("我知道了", null).show();

                    return;
                }

                if (!mReadState)
                {
                    new CZCountDialog(this).builder().setMsg("请先进行读卡操作！")
                            .setPositiveButton("我知道了", null).show();
                    return;
                }

                // Unless continueWriteFlag is 1, the card balance text must equal "0" exactly; any
                // other CardVal text stops the top-up with a prompt.
                if (mGasFeeInfo.continueWriteFlag != 1)
                {

                    if (!mCardReadInfo.CardVal.equals("0"))
                    {
                        new CZCountDialog(this).builder().setMsg("卡上有金额,请先插表再充值！")
                                .setPositiveButton("我知道了", null).show();
                        return;
                    }

                }

                // With unfinished payments the screen writes their summed amount directly and
                // skips paying again.
                if (isHaveNotWriteData)//补写
                {
                    getWriteCardData();
                }
                else
                {
                    // For wxpay the notice is shown first, and the write or the payment starts
                    // only when its button is pressed.
                    if (mPayType.equals("wxpay"))
                    {
                        new CZCountDialog(this).builder().setMsg("微信支付成功后，请点击'返回商家'以便写卡")
                                .setPositiveButton("我知道了", new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        // After a write error mReWrite is set and mErrCount drops
                                        // to 0, so this rewrites the UD12 already fetched without
                                        // paying again; once mErrCount is below 0 the button does
                                        // nothing here.
                                        if (mReWrite)
                                        {
                                            if (mErrCount == 0)
                                            {
                                                card(WRITE);
                                            }
                                        }
                                        else
                                        {
                                            addMoney();
                                        }
                                    }
                                }).show();
                    }
                    else
                    {
                        // Other pay types take the same retry-or-pay path without the notice.
                        if (mReWrite)
                        {
                            if (mErrCount == 0)
                            {
                                card(WRITE);
                            }
                        }
                        else
                        {
                            addMoney();
                        }
                    }
                }

                break;
            case R.id.cz_cm_tv_dk:

                // Reading also needs the GATT connection, because shakeHand sends its frame
                // through mService.
                if (!mConnect)
                {
                    new CZCountDialog(this).builder().setMsg("请先连接蓝牙卡片！")
                            .setPositiveButton("我知道了", null).show();
                    return;
                }

                //发送70命令进行认证并读卡
                shakeHand();

                break;

        }
    }

    //shakehand()进行认证
    private void shakeHand()
    {
        // Clearing the last-frame memory lets the first reader reply of this read through even if
        // it matches the last frame of an earlier exchange.
        temporaryVariable = "";
        OkHttpHelper.getInstance().post(BASE_URL + "card/ud70", null,
                new LoadingCallback<StringResult>(CongZiBTCardMoneyAct_4442_BH.this, true, null)
                {

                    @Override
                    public void success(StringResult obj)
                    {
                        String ud01 = obj.body;

                        // The server reply must be non-empty and start with 70 to be forwarded as
                        // bytes to the reader; anything else ends the read through handFailed.
                        if (!ud01.isEmpty() && ud01.startsWith("70"))
                        {
                            mService.sendServerData(ud01.getBytes());
                        }
                        else
                        {
                            handFailed();
                        }
                    }
                });
    }

    private void handFailed()
    {
        // Shows the read-failed dialog and then sends the card/ud7e frame to the reader through
        // resetTheCard.
        hideLoading();
        new CZCountDialog(this).builder().setMsg("读卡失败！请联系客服人员")
                .setPositiveButton("我知道了", null).show();
        resetTheCard();
    }


    //根据设备返回数据的前缀与服务器交互
    private void aessServer(String data)
    {
        if ((data != null) || !data.isEmpty())
        {
            // 未读卡时收到7F表示读卡失败
            if (data.startsWith("7F") && !mReadState)
            {
                // A 7F frame that arrives before mReadState is true ends the read attempt and
                // resets the card; after a successful read, 7F instead reaches the write-error
                // branch at the end.
                hideLoading();
                resetTheCard();
                toast("读卡失败，请重新链接蓝牙！");
                return;
            }
        }
        else
        {
            hideLoading();
            toast("链接失败！");
            return;
        }

        // Each branch below posts the frame under its own parameter name and, for most prefixes,
        // forwards the server body back to the reader, so the prefixes form a request and reply
        // chain; a frame with any other prefix is ignored.
        HashMap<String, String> parmas = new HashMap<>();

        //上传UD01
        if (data.startsWith("01"))
        {
            parmas.put("ud01", data);
            OkHttpHelper.getInstance().post(BASE_URL + "card/ud02", parmas,
                    new LoadingCallback<BHResult>(CongZiBTCardMoneyAct_4442_BH.this, true, null)
                    {

                        @Override
                        public void success(BHResult obj)
                        {
                            // The reply list is read by position: item 0 is kept as mIndex, item 1
                            // as mDeviceId, and item 2 is the next frame for the reader.
                            List<String> data = obj.body;

                            mIndex = data.get(0);
                            mDeviceId = data.get(1);

                            mService.sendServerData(data.get(2).getBytes());
                        }
                    });
        }
        //上传UD03
        else if (data.startsWith("03"))
        {
            // The 03 frame is sent with the mDeviceId and mIndex saved from the 01 reply, so it
            // must follow that step; a reply not starting with 04 ends the read.
            parmas.put("ud03", data);
            parmas.put("deviceId", mDeviceId);
            parmas.put("index", mIndex);
            OkHttpHelper.getInstance().post(BASE_URL + "card/ud04", parmas,
                    new LoadingCallback<StringResult>(CongZiBTCardMoneyAct_4442_BH.this, true, null)
                    {

                        @Override
                        public void success(StringResult obj)
                        {
                            String ud04 = obj.body;

                            if (ud04.startsWith("04"))
                            {
                                mService.sendServerData(ud04.getBytes());
                            }
                            else
                            {
                                handFailed();
                            }
                        }
                    });
        }
        //上传UD05
        else if (data.startsWith("05"))
        {
            // The 05 frame is saved before posting because getCardData sends it again after the 71
            // step.
            mUD05 = data;
            parmas.put("ud05", data);
            parmas.put("deviceId", mDeviceId);
            parmas.put("supplierId", mGasFeeInfo.supplierId);//供应商ID
            parmas.put("accountNo", mGasFeeInfo.accountNo);//客户号
            OkHttpHelper.getInstance().post(BASE_URL + "card/ud06", parmas,
                    new LoadingCallback<StringResult>(CongZiBTCardMoneyAct_4442_BH.this, true, null)
                    {

                        @Override
                        public void success(StringResult obj)
                        {
                            String ud06 = obj.body;
                            if (ud06.startsWith("06"))
                            {
                                mService.sendServerData(ud06.getBytes());
                            }
                            else
                            {
                                handFailed();
                            }
                        }
                    });
            Log.i(TAG, "aessServer: UD05发送成功");
        }
        //上传UD71
        else if (data.startsWith("71"))
        {
            // A body ending in 0000 lets the read go on with getCardData and then getCardDetail;
            // anything else ends it through handFailed.
            parmas.put("ud71", data);
            OkHttpHelper.getInstance().post(BASE_URL + "card/ud71", parmas,
                    new LoadingCallback<StringResult>(CongZiBTCardMoneyAct_4442_BH.this, true, null)
                    {

                        @Override
                        public void success(StringResult obj)
                        {

                            if (obj.body.endsWith("0000"))
                            {
                                getCardData();
                            }
                            else
                            {
                                handFailed();
                            }
                        }
                    });

        }
        //读卡状态信息上报
        else if (data.startsWith("11"))
        {

            // For an 11 frame the server's body is parsed as a number and compared with the
            // balance this screen expects the card to hold after the write.
            final Message message = new Message();

            parmas.put("deviceId", mDeviceId);
            parmas.put("supplierId", mGasFeeInfo.supplierId);//供应商ID
            parmas.put("ud11", data);

            OkHttpHelper.getInstance().post(BASE_URL + "card/recvUD11", parmas,
                    new LoadingCallback<StringResult>(CongZiBTCardMoneyAct_4442_BH.this, true, null)
                    {

                        @Override
                        public void success(StringResult obj)
                        {

                            String body;

                            body = obj.body;

                            double realVal;

                            // During a roll-back the expected value is the balance read before the
                            // write, because the roll-back wrote that value back.
                            if (isRollBack)
                            {
                                //如果是需要回滚的，直接传读取到的值
                                realVal = Double.parseDouble(mCardReadInfo.CardVal);
                            }
                            else
                            {
                                //否则需要金额的累加
                                if (isHaveNotWriteData)
                                {
                                    // For a catch-up write the expected value is the unfinished
                                    // total plus the read balance, so 80 plus 20 gives 100; for a
                                    // normal top-up it is the amount in et_money plus the read
                                    // balance.
                                    realVal = Arith.add((Double.parseDouble(notWriteCardAmount + "")),
                                            Double.parseDouble(mCardReadInfo.CardVal));
                                }
                                else
                                {
                                    realVal = Arith.add(Double.parseDouble(et_money.getText().toString()),
                                            Double.parseDouble(mCardReadInfo.CardVal));
                                }
                            }

                            // The comparison is on doubles as parsed, so the server body must
                            // parse to exactly the same value.
                            if (Double.parseDouble(body) == realVal)
                            {

                                // When verifyPw matches newPw the write counts as complete and
                                // MESSAGE_WRITE is posted; otherwise getWriteCardPW sends the
                                // card/ud24 frame to the reader instead.
                                if (mWriteTXCardBean.verifyPw.equalsIgnoreCase(mWriteTXCardBean.newPw))
                                {
                                    message.what = 1;

                                    if (pDialog != null && pDialog.isShowing())
                                    {
                                        pDialog.dismiss();
                                    }

                                    mHandler.sendMessage(message);
                                }
                                else
                                {
                                    getWriteCardPW();
                                }
                            }
                            else
                            {
                                // A balance mismatch rewrites the previously read balance instead
                                // of reporting success.
                                getWriteCardDataOfRollBack();
                            }

                        }
                    }
            );

        }
        //写卡成功上传UD25
        else if (data.startsWith("25"))
        {

            //写卡成功上报服务器

            final Message message = new Message();

            // The 25 frame is reported together with newPw, and a body ending in 0000 posts
            // MESSAGE_WRITE, just like a matching 11 frame.
            parmas.put("deviceId", mDeviceId);
            parmas.put("password", mWriteTXCardBean.newPw);//充值密钥
            parmas.put("ud25", data);

            OkHttpHelper.getInstance().post(BASE_URL + "card/ud25", parmas,
                    new LoadingCallback<StringResult>(CongZiBTCardMoneyAct_4442_BH.this, true, null)
                    {

                        @Override
                        public void success(StringResult obj)
                        {

                            if (obj.body.endsWith("0000"))
                            {
                                message.what = 1;
                                mHandler.sendMessage(message);
                            }
                            else
                            {
                                handFailed();
                            }
                        }
                    }
            );

        }
        //设备返回错误（写卡过程中出错）
        else if (data.startsWith("7F"))
        {

            // A 7F after a successful read is handled as a write failure: arg2 1 selects the
            // counted retry path in mHandler and arg1 3 the write-failed text.
            Message message = new Message();
            message.what = 2;
            message.arg2 = 1;
            message.arg1 = CongZiBTCardMoneyAct_4442_BH.MESSAGE_SEVER;

            mHandler.sendMessage(message);

            if (pDialog != null && pDialog.isShowing())
            {
                pDialog.dismiss();
            }
        }

    }

    /**
     * Posts an empty request to card/ud7e and forwards its body to the reader; it is the reset
     * step used after a failed read.
     */
    private void resetTheCard()
    {

        HashMap<String, String> parmas = new HashMap<>();

        OkHttpHelper.getInstance().post(BASE_URL + "card/ud7e", parmas,
                new LoadingCallback<StringResult>(CongZiBTCardMoneyAct_4442_BH.this, true, null)
                {

                    @Override
                    public void success(StringResult obj)
                    {
                        String ud01 = obj.body;

                        mService.sendServerData(ud01.getBytes());

                    }
                });
    }

    //获得CardInfo信息
    private void getCardData()
    {
        // Needs the 05 frame from the same read; without it the read cannot finish and only a
        // toast is shown.
        if (mUD05.isEmpty())
        {
            toast("读取失败！");
            return;
        }

        HashMap<String, String> parmas = new HashMap<>();
        parmas.put("ud05", mUD05);
        parmas.put("deviceId", mDeviceId);

        OkHttpHelper.getInstance().post(BASE_URL + "card/cardData", parmas,
                new LoadingCallback<StringResult>(CongZiBTCardMoneyAct_4442_BH.this, true, null)
                {

                    @Override
                    public void success(StringResult obj)
                    {
                        //获取cardInfo，该字段后续在写卡上报服务器时有用
                        cardInfo = obj.body;

                        //执行获取信息
                        getCardDetail();
                    }
                });
    }

    //从服务器拿到写卡需要的密码
    private void getWriteCardPW()
    {
        // Asks card/ud24 for the frame carrying newPw and sends the body straight to the reader.
        HashMap<String, String> parmas = new HashMap<>();
        parmas.put("deviceId", mDeviceId);//设备id
        parmas.put("password", mWriteTXCardBean.newPw);//充值密码

        OkHttpHelper.getInstance().post(BASE_URL + "card/ud24", parmas,
                new LoadingCallback<StringResult>(CongZiBTCardMoneyAct_4442_BH.this, true, null)
                {

                    @Override
                    public void success(StringResult obj)
                    {
                        String ud = obj.body;

                        mService.sendServerData(ud.getBytes());
                    }
                }
        );
    }

    //从服务器获取写卡的参数
    private void getWriteCardData()
    {
        // Builds the UD12 write request, where val is the total balance the card should hold after
        // the write, not just the added amount.
        HashMap<String, String> parmas = new HashMap<>();

        parmas.put("deviceId", mDeviceId);//设备id
        parmas.put("supplierId", mGasFeeInfo.supplierId);//供应商id
        parmas.put("accountNo", mGasFeeInfo.accountNo);//客户号

        // Example: unfinished payments of 50 and 30 with a read balance of 20 give val 100.0 here,
        // while a normal top-up of 100 on a balance of 20 gives 120.0.
        if (isHaveNotWriteData)//有未写卡记录时，val为累计补写金额加卡内余额
        {
            parmas.put("val", String.valueOf(Arith.add(Double.parseDouble(notWriteCardAmount + ""),
                    Double.parseDouble(mCardReadInfo.CardVal))));
        }
        else
        {
            parmas.put("val", String.valueOf(Arith.add(Double.parseDouble(et_money.getText().toString()), Double.parseDouble(mCardReadInfo.CardVal))));
        }

        parmas.put("cardInfo", cardInfo);//卡信息

        OkHttpHelper.getInstance().post(BASE_URL + "card/ud12_1", parmas,
                new LoadingCallback<StringResult>(CongZiBTCardMoneyAct_4442_BH.this, true, null)
                {

                    @Override
                    public void success(StringResult obj)
                    {
                        // Only code 00000 with a non-empty body starts the write; other replies
                        // get no message from this method.
                        if (obj.code.equals("00000"))
                        {
                            if (!obj.body.isEmpty())
                            {
                                Gson gson = new Gson();
                                // mWriteTXCardBean is kept because the 11 and 25 steps later read
                                // its passwords.
                                mWriteTXCardBean = gson.fromJson(obj.body, WriteTXCardBean.class);
                                UD12 = mWriteTXCardBean.ud12;
                                card(WRITE);
                            }
                        }
                    }
                }
        );
    }

    //从服务器获取写卡的参数，因回滚机制
    private void getWriteCardDataOfRollBack()
    {
        // isRollBack is set before the request so the following 11 check and MESSAGE_WRITE treat
        // this write as a roll-back.
        isRollBack = true;
        HashMap<String, String> parmas = new HashMap<>();

        parmas.put("deviceId", mDeviceId);//设备id
        parmas.put("supplierId", mGasFeeInfo.supplierId);//供应商id
        parmas.put("accountNo", mGasFeeInfo.accountNo);//客户号

        // val is only the read balance, so the card goes back to what it held before the top-up.
        parmas.put("val", String.valueOf(Double.parseDouble(mCardReadInfo.CardVal)));
        parmas.put("cardInfo", cardInfo);//卡信息

        OkHttpHelper.getInstance().post(BASE_URL + "card/ud12_1", parmas,
                new LoadingCallback<StringResult>(CongZiBTCardMoneyAct_4442_BH.this, true, null)
                {

                    @Override
                    public void success(StringResult obj)
                    {
                        if (obj.code.equals("00000"))
                        {
                            if (!obj.body.isEmpty())
                            {
                                Gson gson = new Gson();
                                mWriteTXCardBean = gson.fromJson(obj.body, WriteTXCardBean.class);
                                UD12 = mWriteTXCardBean.ud12;

                                // The normal view is restored, since the unfinished list no longer
                                // applies once a roll-back starts.
                                mSlNomal.setVisibility(View.VISIBLE);
                                mLvNotWrite.setVisibility(View.GONE);

                                setTopTitle("卡片充值");
                                cz_tv_cz.setText("充值");
                                Log.i(TAG, "fail: 复写");

                                card(WRITE);
                            }
                        }
                    }
                }
        );

    }

    /**
     * Rebuilds every row from mTypes on each call, so the check marks match the checked flags; a
     * divider from getLineView follows each row.
     */
    public void addPayTypes()
    {
        ll_pay_type_content.removeAllViews();

        for (final PayType payType : mTypes)
        {
            View itemView = View.inflate(this, R.layout.cong_zi_type_item, null);

            ImageView iv_icon = (ImageView) itemView.findViewById(R.id.cz_type_item_iv_icon);
            TextView cz_type_item_tv_name = (TextView) itemView.findViewById(R.id.cz_type_item_tv_name);
            ImageView cz_type_item_iv_gou = (ImageView) itemView.findViewById(R.id.cz_type_item_iv_gou);

            iv_icon.setImageResource(payType.resId);
            cz_type_item_tv_name.setText(payType.name);
            cz_type_item_iv_gou
                    .setImageResource(payType.checked ? R.drawable.icon_cz_gou_2 : R.drawable.icon_cz_gou_1);

            itemView.setTag(payType.name);
            itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Selection is matched by display name: every type with that name is checked
                    // and mPayType takes its type code, and then the whole list is redrawn.
                    String name = (String) v.getTag();
                    for (PayType payType2 : mTypes)
                    {

                        if (name.equals(payType2.name))
                        {
                            payType2.checked = true;
                            mPayType = payType2.type;
                        }
                        else
                        {
                            payType2.checked = false;
                        }
                    }

                    addPayTypes();
                }
            });
            ll_pay_type_content.addView(itemView);
            ll_pay_type_content.addView(getLineView());
        }
    }

    private void loadDatas()
    {
        // Both the unfinished-payment query and the user info read from mGasFeeInfo.
        getNotToWriteCards();

        getUserInfo();

        int index = -1;

        // When bankpayUseState is "2", the three state codes are joined; for example "2", "1" and
        // "2" give "212", which maps to index 3 and offers WeChat alone.
        if (mGasFeeInfo.supplier.bankpayUseState.equalsIgnoreCase("2"))
        {
            String result = mGasFeeInfo.supplier.bankpayUseState + mGasFeeInfo.supplier.wxpayUseState
                    + mGasFeeInfo.supplier.alipayUseState;

            switch (result)
            {
                // "211" offers WeChat checked plus Alipay, and "221" offers Alipay alone with
                // mPayType switched to alipay.
                case "211":
                    index = 1;
                    break;
                case "212":
                    index = 3;
                    break;
                case "221":
                    index = 2;
                    break;
                case "222":
                    index = 0;
                    break;
            }

            switch (index)
            {
                case 1:
                    mTypes.add(new PayType(R.drawable.icon_cz_wx, "wxpay", "微信支付", true));
                    mTypes.add(new PayType(R.drawable.icon_cz_zfb, "alipay", "支付宝支付", false));
                    break;
                case 2:
                    mPayType = "alipay";
                    mTypes.add(new PayType(R.drawable.icon_cz_zfb, "alipay", "支付宝支付", true));
                    break;
                case 3:
                    mTypes.add(new PayType(R.drawable.icon_cz_wx, "wxpay", "微信支付", true));
                    break;
            }

        }
        else
        {

            // Otherwise bankpayUseState itself names the set of channels; a value not listed
            // leaves index at -1, adds no option and keeps the default mPayType wxpay.
            switch (mGasFeeInfo.supplier.bankpayUseState)
            {
                case "CCB":
                    index = 0;
                    break;
                case "RCB":
                    index = 1;
                    break;
                case "RCB%WX":
                    index = 2;
                    break;
                case "CCB%WX":
                    index = 3;
                    break;
                case "PINGAN":
                    index = 4;
                    break;
            }
            switch (index)
            {
                case 0:
                    mPayType = "ccb";
                    mTypes.add(new PayType(R.drawable.icon_cz_ccb, "ccb", "建设银行", true));
                    break;
                case 1:
                    mPayType = "wxpay";
                    mTypes.add(new PayType(R.drawable.icon_cz_wx, "wxpay", "微信支付", true));
                    mTypes.add(new PayType(R.drawable.icon_cz_rcb, "zhiepay008", "智e付支付", false));
                    break;
                case 2:
                    mPayType = "wechat008";
                    mTypes.add(new PayType(R.drawable.icon_cz_wx, "wechat008", "微信支付", true));
                    mTypes.add(new PayType(R.drawable.icon_cz_rcb, "zhiepay008", "智e付支付", false));
                    break;
                case 3:
                    mTypes.add(new PayType(R.drawable.icon_cz_wx, "wxpay", "微信支付", true));
                    break;
                case 4:
                    mPayType = "pingan";
                    mTypes.add(new PayType(R.drawable.icon_cz_pa, "pingan", "平安银行", true));
                    break;
            }

        }

        // The list is drawn once with the initial checked flags, and clicks redraw it.
        addPayTypes();
    }

    //获取未写卡充值记录信息
    private void getNotToWriteCards()
    {
        // The adapter is attached before the query so the list view already has it when results
        // arrive.
        HashMap<String, String> parmas = new HashMap<>();

        mNotWriteCardsAdapter = new NotWriteCardsAdapter(this, type);
        mLvNotWrite.setAdapter(mNotWriteCardsAdapter);

        parmas.put("supplierId", mGasFeeInfo.supplierId);
        parmas.put("accountNo", mGasFeeInfo.accountNo);

        OkHttpHelper.getInstance().post(BASE_URL + "api/customer/gasfee/meter/ic/unfinish", parmas,
                new LoadingCallback<NotToWriteCardResult>(CongZiBTCardMoneyAct_4442_BH.this, true, null)
                {

                    @Override
                    public void success(NotToWriteCardResult result)
                    {
                        if (result.body != null && result.body.size() > 0)
                        {
                            // Sums tradeAmount and joins the tradeNo values with commas; for
                            // example, trades T1 of 50 and T2 of 30 give notWriteCardAmount 80 and
                            // mTradeNo "T1,T2" after the trailing comma is cut.
                            for (NotToWriteCardInfo info : result.body)
                            {
                                notWriteCardAmount += info.tradeAmount;
                                mTradeNo += info.tradeNo + ",";
                            }

                            mTradeNo = mTradeNo.substring(0, mTradeNo.length() - 1);

                            // This flag switches the screen to catch-up mode: clickView writes
                            // without paying, and the 11 check expects notWriteCardAmount plus the
                            // read balance.
                            isHaveNotWriteData = true;

                            setTopTitle("未写卡充值记录");
                            cz_tv_cz.setText("写卡");
                            mSlNomal.setVisibility(View.GONE);
                            mLvNotWrite.setVisibility(View.VISIBLE);

                            mNotWriteCardsAdapter.setData(result.body);

                            Log.i("测试", "success: " + mTradeNo + "-----" + notWriteCardAmount);
                        }
                        else
                        {
                            // With no unfinished payments the normal top-up view stays in place.
                            isHaveNotWriteData = false;
                            cz_tv_cz.setText("充值");
                            mSlNomal.setVisibility(View.VISIBLE);
                            mLvNotWrite.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void fail(String code, String msg, Exception e)
                    {
                        super.fail(code, msg, e);

                        // Code E1002 returns after the base handling, without the exit dialog.
                        if ("E1002".equals(code))
                        {
                            return;
                        }

                        // Example: a msg of "timeout" gives "timeout," followed by the fixed retry
                        // text, while an empty msg gives the fixed text alone.
                        final String tipMsg = (TextUtils.isEmpty(msg) ? "" : msg + ",") + "查询记录失败，即将退出，请稍侯重试！";

                        // The dialog is posted through mHandler so it is built on the main thread.
                        mHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                showFailFinishDialog(tipMsg);
                            }
                        });
                    }
                }
        );
    }

    /**
     * 异常退出
     */
    private void showFailFinishDialog(String tipMsg)
    {
        // The dialog cannot be cancelled by back or an outside touch, so the screen closes only
        // through the button.
        new CZCountDialog(this).builder()
                .setCanceledOnTouchOutside(false)
                .setCancelable(false)
                .setMsg(tipMsg)
                .setPositiveButton("我知道了", new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        finish();
                    }
                }).show();
    }

    /**
     * mIndexs -1 means no preset is selected, which makes addMoney read the amount from et_money.
     */
    private void clearAll()
    {
        mIndexs = -1;
        tv_1.setBackgroundResource(R.drawable.icon_gas_cz_bg_1);
        tv_2.setBackgroundResource(R.drawable.icon_gas_cz_bg_1);
        tv_3.setBackgroundResource(R.drawable.icon_gas_cz_bg_1);
        tv_4.setBackgroundResource(R.drawable.icon_gas_cz_bg_1);
        tv_1.setTextColor(getResources().getColor(R.color.text_color_black));
        tv_2.setTextColor(getResources().getColor(R.color.text_color_black));
        tv_3.setTextColor(getResources().getColor(R.color.text_color_black));
        tv_4.setTextColor(getResources().getColor(R.color.text_color_black));
    }


    private void initRsView()
    {
        // Tapping the amount field drops any preset highlight so that a typed amount is used.
        et_money.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                clearAll();
            }
        });
    }

    private void initService()
    {
        Intent bindIntent = new Intent(this, BLEService_BH.class);
        // BIND_AUTO_CREATE starts the service if needed, and the GATT receiver is registered with
        // LocalBroadcastManager, so it gets only broadcasts sent through that manager in this
        // process.
        bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        LocalBroadcastManager.getInstance(this).registerReceiver(mUARTStatusChangeReceiver, makeGattUpdateIntentFilter());
    }

    private ServiceConnection mServiceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder rawBinder)
        {
            // The binder is cast to BLEService_BH.LocalBinder; a failed initialize closes the
            // screen, otherwise a connection to the device passed to show is started.
            mService = ((BLEService_BH.LocalBinder) rawBinder).getService();

            if (!mService.initialize())
            {
                finish();
            }
            else
            {
                mService.connect(mBluetoothDevice.getAddress());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName classname)
        {

            // mService is nulled so writeCard stops sending until the service is bound again.
            mService = null;
        }
    };

    // 声明蓝牙数据接收器与处理流程
    private static IntentFilter makeGattUpdateIntentFilter()
    {
        // Lists the action strings that mUARTStatusChangeReceiver switches on.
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
        intentFilter.addAction("com.datang.uart.rsp.SERVER_DATA");// 接收到服务器数据，发送到此广播

        return intentFilter;
    }

    private BroadcastReceiver mUARTStatusChangeReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            switch (action)
            {

                case "com.datang.uart.ACTION_DATA_AVAILABLE":
                    intent.getByteArrayExtra("com.datang.uart.EXTRA_DATA_BYTE");
                    break;
                case "com.datang.uart.rsp.BATTERY_LEVEL":
                    intent.getIntExtra("com.datang.uart.EXTRA_DATA_INT", 0);
                    break;
                case "com.datang.uart.rsp.SET_TIMEOUT":
                    intent.getIntExtra("com.datang.uart.EXTRA_DATA_INT", 0);
                    break;
                case "com.datang.uart.rsp.READ_CARD":
                    intent.getByteArrayExtra("com.datang.uart.EXTRA_DATA_BYTE");
                    break;
                case "com.datang.uart.rsp.RESET":
                    break;
                case "com.datang.uart.rsp.CLOSE":
                    break;
                case "com.datang.uart.rsp.POWEROFF":
                    break;
                // Reader replies arrive here as UTF-8 bytes and are handed to mHandler as
                // MESSAGE_SEVER with arg1 set to 1.
                case "com.datang.uart.rsp.SERVER_DATA":// 接收到服务器数据，在这里处理
                    String data = "";
                    byte[] gDataArrayByte = intent.getByteArrayExtra("com.datang.uart.EXTRA_DATA_BYTE");
                    try
                    {
                        data = new String(gDataArrayByte, "UTF-8");
                    }
                    catch (UnsupportedEncodingException e)
                    {
                    }
                    // A frame equal to the previous one is dropped, so a repeated broadcast of the
                    // same reply does not post the same request twice.
                    if (!data.equals(temporaryVariable))
                    {
                        temporaryVariable = data;
                        Message msg = new Message();
                        msg.what = CongZiBTCardMoneyAct_4442_BH.MESSAGE_SEVER;
                        msg.obj = data;
                        msg.arg1 = 1;
                        mHandler.sendMessage(msg);
                    }
                    break;
                case "com.datang.uart.DEVICE_DOES_NOT_SUPPORT_UART":
                    // A device without the UART service is disconnected.
                    mService.disconnect();
                    break;
                case "com.datang.uart.ACTION_GATT_SERVICES_DISCOVERED":
                    // enableTXNotification is called once the GATT services have been discovered.
                    mService.enableTXNotification();
                    break;
                case "com.datang.uart.ACTION_GATT_DISCONNECTED":
                    // mConnect gates both buttons in clickView, so after a disconnect the user
                    // must reconnect before reading or writing.
                    mConnect = false;
                    new CZCountDialog(CongZiBTCardMoneyAct_4442_BH.this).builder().setMsg("蓝牙连接已断开！")
                            .setPositiveButton("我知道了", null).show();
                    break;
                case "com.datang.uart.ACTION_GATT_CONNECTED":
                    mConnect = true;
                    break;
            }

        }
    };

    /**
     * Resets the duplicate-frame memory and shows the loading dialog before handing the command to
     * a worker thread.
     */
    private void card(int flag)
    {
        temporaryVariable = "";
        if (pDialog != null && !pDialog.isShowing())
        {
            pDialog.show();
        }

        Map<String, Object> map = new HashMap<>();
        map.put("TYPE", flag);
        operateCard(map);
    }

    /**
     * ThreadPoolUtils.execute runs sendCommand away from the main thread.
     */
    private void operateCard(Map<String, Object> param)
    {
        ThreadPoolUtils.execute(new sendCommand(param));
    }

    private class sendCommand implements Runnable
    {
        private Map<String, Object> param = null;
        private Message msg = null;

        public sendCommand(Map<String, Object> param)
        {
            this.param = param;
        }

        @Override
        public void run()
        {
            // TYPE holds READ or WRITE as an Integer and is parsed back from its string form.
            int type = Integer.parseInt(param.get("TYPE").toString());
            if (type == READ)
            {
                readCard();
            }
            else if (type == WRITE)
            {
                writeCard();
            }
        }

        @Deprecated
        private void readCard()
        {
        }

        private void writeCard()
        {
            // 判断连接
            if (mService == null || UD12.isEmpty())
            {
                return;
            }

            Log.i(TAG, "writeCard: 开始写卡");
            // Sends the UD12 frame fetched by getWriteCardData or getWriteCardDataOfRollBack; the
            // reader's answer comes back through the SERVER_DATA broadcast.
            mService.sendServerData(UD12.getBytes());
        }

    }

    /**
     * The handler is created with the activity on the main thread, so the frame, write-result and
     * error cases can touch the UI directly.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {

            switch (msg.what)
            {
                case MESSAGE_READ:

                    break;
                case MESSAGE_WRITE:
                    // A roll-back write counts as a failed top-up: the flag is cleared so a later
                    // write is handled normally, and the exit dialog is shown instead of a success
                    // report.
                    if (isRollBack)
                    {
                        //如果进行了历史记录的回写
                        hideLoading();

                        //回复isRollBack为false，如果继续再来便是普通充值了就
                        isRollBack = false;

                        showFailFinishDialog("充值上报失败即将退出当前页面，请稍后进入此页面重试！");

                        return;
                    }

                    // mTradeNo is stored with Config.saveWriteCardRecord before the report, and a
                    // successful updateTradeState stores an empty string in its place.
                    Config.saveWriteCardRecord(mTradeNo);

                    hideLoading();

                    //如果正常了，开关设置为0，重新计数处理逻辑
                    mErrCount = 0;

                    // writeFlag 1 reports success, and the text is shown in the closing dialog
                    // once the report is accepted.
                    updateTradeState("1", "写卡成功！请关闭电源后再上表");

                    break;
                // Worked case for arg2 1 and arg1 3: with mErrCount 1 the retry text is toasted,
                // mReWrite is set and mErrCount drops to 0, so the next top-up tap rewrites. A
                // second failure reports writeFlag 2 with the counter text and drops mErrCount to
                // -1, after which taps do nothing.
                case MESSAGE_ERROR:
                    hideLoading();

                    String error = "";

                    int errType = msg.arg1;
                    int erroTwo = msg.arg2;

                    if (erroTwo == 1)
                    {
                        mReWrite = true;

                        switch (errType)
                        {
                            case 1:
                                error = "连接错误";
                                break;
                            case 2:
                                error = (mErrCount == 1) ? "核对卡片密钥错误,请再次点击充值" : "核对卡片密钥错误,请到营业厅处理";
                                break;
                            case 3:
                                error = (mErrCount == 1) ? "写卡失败,请再次点击充值" : "写卡失败,请到营业厅处理";
                                break;
                            case 4:
                                error = (mErrCount == 1) ? "卡片密钥更新失败,请再次点击充值" : "卡片密钥更新失败,请到营业厅处理";
                                break;
                        }

                        if (mErrCount == 1)
                        {
                            toast(error);
                        }
                        else
                        {
                            updateTradeState("2", error);
                        }

                        // Connection errors (arg1 1) do not use up the retry.
                        if (msg.arg1 != 1)
                        {
                            mErrCount--;
                        }

                    }
                    else
                    {
                        // Without arg2 set to 1, only a toast is shown and no retry state changes.
                        if (msg.arg1 == 1)
                        {
                            toast("连接错误");
                        }
                        else if (msg.arg1 == 2)
                        {
                            toast("读卡失败");
                        }
                    }

                    break;
                // Only frames with arg1 1 go to aessServer, and the receiver sets arg1 to 1 on
                // every frame it posts.
                case MESSAGE_SEVER:
                    String b = String.valueOf(msg.obj);

                    if (msg.arg1 == 1)
                    {
                        // An empty frame gives a toast instead of a server request.
                        if (b.equals(""))
                        {
                            toast("UD01:无数据返回");
                        }
                        else
                        {
                            aessServer(b);
                        }
                    }
                    break;
            }
        }
    };

    //支付宝支付完成之后的handler
    public Handler mAlipayHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    // msg.obj carries the Alipay result string, and getResultStatus reads its
                    // status code from it.
                    PayResult payResult = new PayResult((String) msg.obj);

                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000"))
                    {
                        // On success the trade is polled, which leads to the card write once it
                        // reads as paid.
                        toast("支付成功,等待写卡...");
                        hideSoftInput(et_money);
                        getTradeState();
                    }
                    else if (TextUtils.equals(resultStatus, "8000"))
                    {
                        toast("支付结果确认中");
                        hideSoftInput(et_money);
                        // A pending result closes the screen instead of polling.
                        finishWithOutAnim();
                    }
                    else
                    {
                        toast("支付失败");
                    }

                    break;
            }
        }
    };

    /**
     * 充值
     */
    private void addMoney()
    {
        // Starts at -1 as the no-amount marker; a preset sets it to 100 to 400, otherwise the
        // trimmed et_money text is parsed.
        double money = -1;

        switch (mIndexs)
        {
            case -1:
                break;
            case 1:
                money = 100;
                break;
            case 2:
                money = 200;
                break;
            case 3:
                money = 300;
                break;
            case 4:
                money = 400;
                break;
        }

        if (money < 0)
        {
            String moneyString = et_money.getText().toString().trim();
            if (!TextUtils.isEmpty(moneyString))
            {
                money = Double.parseDouble(moneyString);
            }
        }
        else
        {
            // A preset amount is written into et_money, for example as 100.0, because the 11 check
            // and getWriteCardData later read the amount from that field.
            et_money.setText(money + "");
        }

        // An empty field with no preset leaves -1 and stops here, while a typed 0 passes.
        if (money < 0)
        {
            toast("请输入充值金额");
            return;
        }

        // gasamount and price are sent as 0 along with the amount and the selected payway; the pay
        // type decides the endpoint and how the reply is used.
        HashMap<String, String> parmas = new HashMap<>();
        parmas.put("supplierId", mGasFeeInfo.supplierId);
        parmas.put("accountNo", mGasFeeInfo.accountNo);
        parmas.put("payway", mPayType);
        parmas.put("amount", String.valueOf(money));
        parmas.put("gasamount", "0");
        parmas.put("price", "0");

        if (mPayType.equals("alipay"))
        {
            OkHttpHelper.getInstance().post(BASE_URL + "api/pay/meter/meterIcRecharge", parmas,
                    new LoadingCallback<StringResult>(this, null)
                    {
                        @Override
                        public void success(StringResult obj)
                        {
                            final String content = obj.body;
                            if (!TextUtils.isEmpty(content))
                            {
                                String[] da = content.split("&");
                                // The trade number is the value of the third &-separated field
                                // with its quotes removed; for example, a=1&b=2&c="T9" gives T9.
                                mTradeNo = da[2].split("=")[1].replace("\"", "");

                                // The Alipay result is reported back to mAlipayHandler.
                                Alipay alipay = new Alipay(CongZiBTCardMoneyAct_4442_BH.this, content, mAlipayHandler);
                                alipay.pay();
                            }

                        }
                    });
        }
        else if (mPayType.equals("wxpay"))
        {
            OkHttpHelper.getInstance().post(BASE_URL + "api/pay/meter/meterIcRecharge", parmas,
                    new LoadingCallback<WXResult>(this, null)
                    {
                        @Override
                        public void success(WXResult obj)
                        {
                            if (null != obj && null != obj.body && null != obj.body.appPayReqData)
                            {
                                mTradeNo = obj.body.tradeNo;

                                // An appid of YUE is treated as an already completed charge, so
                                // the trade is polled at once instead of opening WeChat pay.
                                if ("YUE".equalsIgnoreCase(obj.body.appPayReqData.appid))
                                {
                                    toast("扣费成功,等待写卡...");
                                    hideSoftInput(et_money);
                                    getTradeState();
                                }
                                else
                                {
                                    // mState 1 arms onEventMainThread, which polls the trade when
                                    // the payment event arrives.
                                    mState = 1;
                                    doWXPay(obj.body.appPayReqData);
                                }
                            }

                        }
                    });


        }
        else if (mPayType.equals("yue"))
        {
            // The yue reply is parsed as TradeInfo, and the trade is polled straight away.
            OkHttpHelper.getInstance().post(BASE_URL + "api/pay/meter/meterIcRecharge", parmas,
                    new LoadingCallback<StringResult>(this, null)
                    {
                        @Override
                        public void success(StringResult obj)
                        {
                            if (null != obj && null != obj.body)
                            {
                                toast("扣费成功,等待写卡...");
                                hideSoftInput(et_money);

                                Gson gson = new Gson();
                                TradeInfo tradeInfo = gson.fromJson(obj.body, TradeInfo.class);

                                mTradeNo = tradeInfo.tradeNo;
                                getTradeState();
                            }

                        }
                    });

        }
        else if (mPayType.equals("zhiepay008"))
        {

            // This endpoint also takes payType; the returned TradeInfo.data is passed to
            // AppUtils.launchApp, and the trade number is kept for later queries.
            parmas.put("payType", mPayType);

            OkHttpHelper.getInstance().post(BASE_URL + "api/rcbank/meterIcRecharge", parmas,
                    new LoadingCallback<StringResult>(this, null)
                    {
                        @Override
                        public void success(StringResult obj)
                        {
                            if (null != obj && null != obj.body)
                            {
                                hideSoftInput(et_money);

                                Gson gson = new Gson();
                                TradeInfo model = gson.fromJson(obj.body, TradeInfo.class);

                                mTradeNo = model.tradeNo;

                                AppUtils.launchApp(CongZiBTCardMoneyAct_4442_BH.this, model.data);
                            }
                        }
                    });
        }
        else if (mPayType.equals("pingan"))
        {//平安

            OkHttpHelper.getInstance().post(BASE_URL + "api/pingan/meter/meterIcRecharge", parmas,
                    new LoadingCallback<StringResult>(this, true, null)
                    {
                        @Override
                        public void success(StringResult obj)
                        {
                            if (null != obj && null != obj.body)
                            {
                                // mState 1 lets the event_string_h5_pay_msg event trigger the
                                // trade query.
                                mState = 1;

                                hideSoftInput(et_money);

                                JSONObject jsonObject = JSONObject.parseObject(obj.body);

                                mTradeNo = jsonObject.getString("tradeNo");

                                // tradeNo and url are read from the fastjson object, and the url
                                // is opened in PingAnBankAct.
                                PingAnBankAct.show(CongZiBTCardMoneyAct_4442_BH.this, jsonObject.getString("url"));
                            }
                        }
                    });
        }
    }

    /**
     * Builds a PayReq from the order fields supplied by the server and sends it through the WeChat
     * SDK, but only if the installed app reports a high enough API level.
     */
    public void doWXPay(WXResult.WXInfo.WXBean bean)
    {
        IWXAPI api = WXAPIFactory.createWXAPI(this, bean.appid, false);

        api.registerApp(bean.appid);

        int wxSdkVersion = api.getWXAppSupportAPI();

        // 微信支付所需的最低版本
        if (wxSdkVersion >= 570425345)
        {
            try
            {
                // Every request field except packageValue and extData is taken from the server's
                // order; any exception while sending is logged and toasted.
                PayReq req = new PayReq();
                req.appId = bean.appid;
                req.partnerId = bean.partnerid;
                req.prepayId = bean.prepayid;
                req.nonceStr = bean.noncestr;
                req.timeStamp = bean.timestamp;
                req.sign = bean.sign;
                req.packageValue = "Sign=WXPay";
                req.extData = "app data"; // optional
                api.sendReq(req);
            }
            catch (Exception e)
            {
                Log.e("PAY_GET", "异常：" + e.getMessage());
                Toast.makeText(this, "异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            toast("未安装微信或微信版本过低！");
        }
    }

    // 交易查询
    private void getTradeState()
    {
        // Queries the trade by mTradeNo; a state of 1 starts getWriteCardData, otherwise it asks
        // again after 1000 ms.
        HashMap<String, String> parmas = new HashMap<>();
        parmas.put("tradeNo", mTradeNo);

        OkHttpHelper.getInstance().post(BASE_URL + "api/pay/trade", parmas,
                new LoadingCallback<StringResult>(this, true, null)
                {

                    @Override
                    public void success(StringResult obj)
                    {
                        if (obj.code.equals("00000"))
                        {
                            Gson gson = new Gson();
                            Trade model = gson.fromJson(obj.body, Trade.class);
                            if (model.state == 1)
                            {
                                // The counter is reset once the trade is paid, so a later payment
                                // gets the full number of retries.
                                getTradeCount = 0;
                                getWriteCardData();
                            }
                            else
                            {
                                mHandler.postDelayed(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // getTradeCount allows six repeats after the first query,
                                        // so at most seven queries are made over about six seconds
                                        // plus request time; after that, polling stops with no
                                        // message from here.
                                        if (getTradeCount < 6)
                                        {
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

    // 显示用户信息
    private void getUserInfo()
    {
        // Fills the account number and user name from mGasFeeInfo without making any request.
        tv_no_value.setText(mGasFeeInfo.accountNo);
        tv_name_value.setText(mGasFeeInfo.userName);
    }

    // 读卡并解析信息
    private void getCardDetail()
    {
        // Posts the cardInfo from getCardData to ic/read and parses the reply into CardReadInfo,
        // which decides mReadState and the shown balance.
        HashMap<String, String> parmas = new HashMap<>();
        parmas.put("supplierId", mGasFeeInfo.supplierId);
        parmas.put("cardInfo", cardInfo);

        OkHttpHelper.getInstance().post(BASE_URL + "ic/read", parmas,
                new LoadingCallback<StringResult>(CongZiBTCardMoneyAct_4442_BH.this, true, null)
                {

                    @Override
                    public void success(StringResult obj)
                    {
                        hideLoading();
                        if (obj.code.equals("00000"))
                        {
                            Gson gson = new Gson();
                            mCardReadInfo = gson.fromJson(obj.body, CardReadInfo.class);

                            if (mCardReadInfo.RetCode.equals("1111"))
                            {// 读卡成功

                                // ChargeMode must be "1" and the card's AccountNo must equal this
                                // account; otherwise the read counts as failed.
                                if (!mCardReadInfo.ChargeMode.equals("1")
                                        || !mCardReadInfo.AccountNo.equals(mGasFeeInfo.accountNo))
                                {
                                    mReadState = false;
                                    new CZCountDialog(CongZiBTCardMoneyAct_4442_BH.this).builder()
                                            .setMsg("非此账户的用户卡").setPositiveButton("我知道了", null)
                                            .show();
                                }
                                else
                                {
                                    // Example: a CardVal of 12.5 shows as 12.50元, and a zero value
                                    // shows as 0.00元.
                                    if (Double.parseDouble(mCardReadInfo.CardVal) == 0)
                                    {

                                        tv_card_money_value.setText("0.00元");
                                    }
                                    else
                                    {
                                        DecimalFormat df = new DecimalFormat("0.00");
                                        tv_card_money_value.setText(
                                                df.format(Double.parseDouble(mCardReadInfo.CardVal)) + "元");
                                    }
                                    toast("读卡成功");
                                    mReadState = true;
                                }
                            }
                            else if (mCardReadInfo.RetCode.equals("2222"))
                            {// 读卡失败
                                // The other return codes only show a dialog and leave mReadState
                                // as it was.
                                new CZCountDialog(CongZiBTCardMoneyAct_4442_BH.this).builder().setMsg("读卡失败！")
                                        .setPositiveButton("我知道了", null).show();
                            }
                            else if (mCardReadInfo.RetCode.equals("3333"))
                            {// 卡号不正确
                                new CZCountDialog(CongZiBTCardMoneyAct_4442_BH.this).builder().setMsg("卡号不正确！")
                                        .setPositiveButton("我知道了", null).show();
                            }
                            else if (mCardReadInfo.RetCode.equals("4444"))
                            {// 表号不正确
                                new CZCountDialog(CongZiBTCardMoneyAct_4442_BH.this).builder().setMsg("表号不正确！")
                                        .setPositiveButton("我知道了", null).show();
                            }
                            else if (mCardReadInfo.RetCode.equals("5555"))
                            {// 判卡失败
                                new CZCountDialog(CongZiBTCardMoneyAct_4442_BH.this).builder().setMsg("判卡失败！")
                                        .setPositiveButton("我知道了", null).show();
                            }
                        }
                    }
                });
    }


    // 写卡结果上报
    private void updateTradeState(String ret, final String msg)
    {
        // Reports the write result for mTradeNo, where ret "1" means success and "2" failure, as
        // sent from mHandler.
        HashMap<String, String> parmas = new HashMap<>();
        parmas.put("supplierId", mGasFeeInfo.supplierId);
        parmas.put("accountNo", mGasFeeInfo.accountNo);
        parmas.put("tradeType", "1");
        parmas.put("tradeNo", mTradeNo);
        parmas.put("writeFlag", ret);
        OkHttpHelper.getInstance().post(BASE_URL + "api/pay/trade/updateTrade", parmas,
                new LoadingCallback<StringResult>(this, true, null)
                {
                    @Override
                    public void success(StringResult obj)
                    {
                        hideLoading();
                        if (obj.code.equals("00000"))
                        {
                            // mReadState is cleared so that a new top-up needs a fresh read.
                            mReadState = false;

                            // After a catch-up write the screen goes back to normal top-up mode.
                            if (isHaveNotWriteData)
                            {
                                mSlNomal.setVisibility(View.VISIBLE);
                                mLvNotWrite.setVisibility(View.GONE);
                                cz_tv_cz.setText("充值");

                                isHaveNotWriteData = false;
                            }

                            Config.saveWriteCardRecord("");

                            // The dialog's button closes the screen.
                            new CZCountDialog(CongZiBTCardMoneyAct_4442_BH.this).builder().setMsg(msg)
                                    .setPositiveButton("我知道了", new View.OnClickListener()
                                    {

                                        @Override
                                        public void onClick(View arg0)
                                        {
                                            finish();
                                        }
                                    }).show();
                        }
                        else
                        {

                            // A rejected failure report is left as it is, while a rejected success
                            // report rolls the card back after 50 ms.
                            if ("2".equals(ret))
                            {//report=2
                                return;
                            }

                            mHandler.postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    //上报失败，回滚写卡
                                    getWriteCardDataOfRollBack();
                                }
                            }, 50);
                        }

                    }

                    @Override
                    public void fail(String code, String msg, Exception e)
                    {
                        // Network or server failures follow the same rule, and code E1002 also
                        // skips the roll-back.
                        super.fail(code, msg, e);

                        if ("2".equals(ret))
                        {//report=2
                            return;
                        }

                        if ("E1002".equals(code))
                        {
                            return;
                        }

                        mHandler.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                //上报失败，回滚写卡
                                getWriteCardDataOfRollBack();
                            }
                        }, 50);
                    }
                });
    }

    // 写卡结果上报2,只修改数据库
    private void updateTradeState2()
    {
        // Sends the same success report as updateTradeState with writeFlag 1, but on success it
        // only clears the stored write record and leaves the screen unchanged.
        HashMap<String, String> parmas = new HashMap<>();
        parmas.put("supplierId", mGasFeeInfo.supplierId);
        parmas.put("accountNo", mGasFeeInfo.accountNo);
        parmas.put("tradeType", "1");
        parmas.put("tradeNo", mTradeNo);
        parmas.put("writeFlag", "1");
        OkHttpHelper.getInstance().post(BASE_URL + "api/pay/trade/updateTrade", parmas,
                new LoadingCallback<StringResult>(this, true, null)
                {

                    @Override
                    public void success(StringResult obj)
                    {

                        hideLoading();
                        if (obj.code.equals("00000"))
                        {
                            Config.saveWriteCardRecord("");
                        }
                    }
                });
    }
}
