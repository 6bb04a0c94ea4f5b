/*
 * Scans for nearby Bluetooth LE devices whose advertised service id matches
 * SampleGattAttributes.HEART_SERVICE, lists them, and opens CongZiBTCardMoneyAct_4442_HY or
 * CongZiBTCardGasAct_4442_HY for the device the user taps. Each onResume and each tap on the scan
 * panel clears the list, restarts a ten-tick countdown and starts a scan. The countdown's Timer
 * thread sends the remaining count to handler, which shows it and, at zero, stops the scan and
 * shows the rescan prompt. mLeScanCallback parses each advertising record on the UI thread, and a
 * delayed stop on mHandler ends any scan after SCAN_PERIOD.
 */
package pw.zalvitix.xftec.act.home;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.Timer;
import java.util.TimerTask;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.act.adapter.BluetoothDeviceListAdapter;
import pw.zalvitix.xftec.base.BaseAct;
import pw.zalvitix.xftec.base.TopView;
import pw.zalvitix.xftec.bean.GasFeeInfo;
import pw.zalvitix.xftec.ble.util.ByteUtil;
import pw.zalvitix.xftec.ble.util.SampleGattAttributes;
import pw.zalvitix.xftec.libs.dialog.CZCountDialog;

/**
 * 蓝牙卡充值
 */

@SuppressLint("HandlerLeak")
public class CongZiBTCardAct_HY extends BaseAct
{
    // 扫描倒计时（秒）
    private int mCount = 10;
    /**
     * Drives the countdown shown on screen. getCodeTime replaces it on each call, and cancelTimer
     * sets it to null and resets mCount to 10.
     */
    private Timer mTimer;
    /**
     * How long a scan runs, in milliseconds, before the delayed stop posted on mHandler ends it.
     */
    private static final long SCAN_PERIOD = 10000;

    @Bind(R.id.gas_cz_sm_1)
    TextView tv_Scan;
    @Bind(R.id.gas_cz_sm_2)
    TextView tv_Time;
    @Bind(R.id.gas_cz_sm_3)
    TextView tv_Second;

    @Bind(R.id.gas_cz_bt_ll_scan_panel)
    LinearLayout ll_Scan;

    @Bind(R.id.bt_list_listview)
    ListView mListView;

    private GasFeeInfo mGasFeeInfo;
    /**
     * Carries only the delayed scan stop, and scanLeDevice clears it before every start or stop.
     */
    private Handler mHandler;

    /**
     * Request code sent with the system prompt that asks the user to turn Bluetooth on.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothDeviceListAdapter mBluetoothDeviceListAdapter;

    public static void show(Context context, GasFeeInfo gasFeeInfo)
    {
        Intent _intent = new Intent(context, CongZiBTCardAct_HY.class);
        _intent.putExtra("obj_one", gasFeeInfo);
        context.startActivity(_intent);
    }

    @Override
    protected void loadLayout()
    {
        this.setContentView(R.layout.gas_cong_zi_bt_act);
        ButterKnife.bind(this);
    }

    @Override
    protected TopView getTopViews()
    {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void processLogic()
    {
        this.setTopTitle("蓝牙卡");
        mHandler = new Handler();

        // 获取传递过来的信息
        mGasFeeInfo = (GasFeeInfo) this.getIntent().getSerializableExtra("obj_one");

        // 检查手机是否支持蓝牙4.0（不支持BLE时只弹出提示）
        if (!this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
            new CZCountDialog(this).builder().setMsg("对不起！您的手机不支持BLE蓝牙！").setPositiveButton("我知道了", null).show();

        // 初始化蓝牙对象
        final BluetoothManager bluetoothManager = (BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
        // The adapter may be null here. Only a dialog is shown, and later calls check for it.
        mBluetoothAdapter = bluetoothManager.getAdapter();
        if (mBluetoothAdapter == null)
            new CZCountDialog(this).builder().setMsg("对不起！您的手机不支持蓝牙！").setPositiveButton("我知道了", null).show();

        // 当某个item被单击后的监听（列表中选择蓝牙设备）
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Each row's tag is its ViewHolder, and the ViewHolder's bean is the scanned
                // device for that row.
                BluetoothDeviceListAdapter.ViewHolder _viewHolder = (BluetoothDeviceListAdapter.ViewHolder) view.getTag();
                // 蓝牙设备扫描到的对象
                final BluetoothDevice _device = _viewHolder.bean;
                // 停止扫描
                cancelTimer();
                // Stops the countdown and the scan before leaving, so neither keeps updating this
                // screen.
                scanLeDevice(false);
                mBluetoothDeviceListAdapter.clear();

                // Takes characters 2 and 3 of cardType, so cardType must be at least four
                // characters long: "AB01..." gives "01". Only payMode 3, 4 or 6 together with that
                // type opens a screen. Any other pair just leaves the list cleared.
                String _cardType = mGasFeeInfo.cardType.substring(2, 4);
                if (mGasFeeInfo.payMode == 3)
                {
                    // 充值
                    if (_cardType.equals("01"))// 4442
                    {
                        CongZiBTCardMoneyAct_4442_HY.show(CongZiBTCardAct_HY.this, mGasFeeInfo, _device);
                    }
                }
                else if (mGasFeeInfo.payMode == 4)
                {
                    // 燃气费
                    if (_cardType.equals("01"))// 4442
                    {
                        CongZiBTCardGasAct_4442_HY.show(CongZiBTCardAct_HY.this, mGasFeeInfo, _device);
                    }
                }
                else if (mGasFeeInfo.payMode == 6)
                {
                    if (_cardType.equals("01"))// 4442
                    {
                        CongZiBTCardMoneyAct_4442_HY.show(CongZiBTCardAct_HY.this, mGasFeeInfo, _device);
                    }
                }
            }
        });

        getCodeTime();
    }

    private void scanLeDevice(final boolean enable)
    {
        if (mBluetoothAdapter == null)
            return;
        mHandler.removeCallbacksAndMessages(null);
        if (enable)
        {
            // 只扫描10S
            mHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // A manual stop or a rescan removes this delayed stop first, so only the
                    // latest scan is ended here.
                    mBluetoothAdapter.stopLeScan(CongZiBTCardAct_HY.this.mLeScanCallback);
                }
            }, SCAN_PERIOD);
            // Starting and stopping both use the same mLeScanCallback instance, which stopLeScan
            // needs in order to find the scan.
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        }
        else
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
    }

    /**
     * Receives each advertising record, moves to the UI thread so the adapter is only changed
     * there, and keeps devices whose record holds the HEART_SERVICE id.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback()
            {
                @Override
                public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord)
                {
                    // 从广播包中取出服务 uuid，与心跳服务比对后加入列表
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (scanRecord == null)
                                return;
                            // 把广播包数据转为16进制
                            String _advertisingPackets = ByteUtil.byteArr2HexStr(scanRecord);
                            // Protects the substring below, which needs at least 42 characters.
                            if (_advertisingPackets == null || _advertisingPackets.length() < 42)
                                return;
                            _advertisingPackets = _advertisingPackets.substring(10, 42); // 去掉第1-5个byte（没用）
                            // 高位-低位转换
                            String _advertisingPackets_ = "";
                            int _len = _advertisingPackets.length();
                            // Reverses the byte order two hex characters at a time, so "A1B2C3"
                            // becomes "C3B2A1". The 32 characters kept make 16 bytes.
                            for (int i = _len - 2; i >= 0; i -= 2)
                                _advertisingPackets_ += _advertisingPackets.substring(i, i + 2);

                            // Inserts dashes after characters 8, 12, 16 and 20, giving the
                            // 8-4-4-4-12 UUID layout compared below.
                            _advertisingPackets_ = _advertisingPackets_.substring(0, 8) + "-" +
                                    _advertisingPackets_.substring(8, 12) + "-" +
                                    _advertisingPackets_.substring(12, 16) + "-" +
                                    _advertisingPackets_.substring(16, 20) + "-" +
                                    _advertisingPackets_.substring(20);

                            if (_advertisingPackets_.equalsIgnoreCase(SampleGattAttributes.HEART_SERVICE))
                            {
                                mBluetoothDeviceListAdapter.addDevice(device);
                                mBluetoothDeviceListAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            };

    @Override
    protected void onResume()
    {
        super.onResume();

        // 确保蓝牙在设备上可用，如果不可用则打开蓝牙
        if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled())
        {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }

        // A new adapter is made on each resume, so devices found before a pause are dropped.
        mBluetoothDeviceListAdapter = new BluetoothDeviceListAdapter(this);
        mListView.setAdapter(mBluetoothDeviceListAdapter);

        tv_Scan.setText("扫描中");
        tv_Time.setVisibility(View.VISIBLE);
        tv_Second.setVisibility(View.VISIBLE);
        mBluetoothDeviceListAdapter.clear();
        mBluetoothDeviceListAdapter.notifyDataSetChanged();

        // Restarts the countdown from 10 and starts the scan together, the same steps that a tap
        // on the scan panel runs.
        getCodeTime();
        // 扫描（Activity得到监听数据返回刷新UI都是UI线程中执行，所以扫描数据收集与耗时操作不影响UI进行）
        scanLeDevice(true);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Stops scanning while the screen is hidden. The countdown keeps running, and its zero
        // tick stops the scan again and shows the rescan prompt.
        scanLeDevice(false);
        mBluetoothDeviceListAdapter.clear();
        mBluetoothDeviceListAdapter.notifyDataSetChanged();
    }

    // 每秒倒计时一次，把剩余秒数交给 handler 显示
    public void getCodeTime()
    {
        // Cancelling first resets mCount to 10 and keeps only one timer running, so repeated calls
        // restart the count instead of speeding it up.
        cancelTimer();
        mTimer = new Timer();
        // Ticks at once and then every second. The first tick sends 9 and the tenth sends 0, about
        // nine seconds after the start, so the scan ends before SCAN_PERIOD has passed.
        mTimer.schedule(new TimerTask()
                        {
                            @Override
                            public void run()
                            {
                                if (mCount > 0)
                                {
                                    mCount--;
                                    handler.sendEmptyMessage(mCount);
                                }
                                else
                                    cancelTimer();
                            }
                        }, 0, 1000
        );
    }

    public void cancelTimer()
    {
        // Does nothing when no timer is running, so mCount is reset only when a timer is
        // cancelled.
        if (mTimer != null)
        {
            mTimer.cancel();
            mTimer = null;
            mCount = 10;
        }
    }

    /**
     * It is created along with the activity, so it runs on the main thread and can change views on
     * behalf of the Timer thread.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Counts 9 down to 1 are shown as the seconds left. A count of 0 ends the scan and
            // switches the panel to the rescan prompt.
            if (msg.what > 0)
                tv_Time.setText(msg.what + "");
            else
            {
                cancelTimer();
                scanLeDevice(false);

                tv_Scan.setText("点击重新扫描......");
                tv_Time.setVisibility(View.GONE);
                tv_Second.setVisibility(View.GONE);
            }
        }
    };


    /**
     * Called through the debouncing listener that the view binder attaches. The panel is the only
     * id handled here.
     */
    @OnClick({R.id.gas_cz_bt_ll_scan_panel})
    public void clickView(View v)
    {
        switch (v.getId())
        {
            case R.id.gas_cz_bt_ll_scan_panel:
                tv_Scan.setText("扫描中");
                tv_Time.setVisibility(View.VISIBLE);
                tv_Second.setVisibility(View.VISIBLE);
                mBluetoothDeviceListAdapter.clear();
                mBluetoothDeviceListAdapter.notifyDataSetChanged();

                getCodeTime();
                // 扫描（Activity得到监听数据返回刷新UI都是UI线程中执行，所以扫描数据收集与耗时操作不影响UI进行）
                scanLeDevice(true);
                break;

            default:
                break;
        }
    }

    @Override
    protected BaseAct getAct()
    {
        return this;
    }
}
