/*
 * Lists nearby Bluetooth Low Energy card readers for a gas purchase and hands the chosen device,
 * with the purchase info passed in through show, to a card-writing screen. A one-second Timer
 * counts down on its own thread and posts each remaining value to handler. handler updates the
 * text and, at zero, stops the scan, while scanLeDevice separately schedules its own stop on
 * mHandler. Results arrive in mLeScanCallback, which adds them to the list and picks a device
 * automatically when its name matches a known reader; a tap on the list picks one by hand.
 * onResume and the scan panel restart both timer and scan, and onPause stops the scan.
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
import android.text.TextUtils;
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
import pw.zalvitix.xftec.libs.dialog.CZCountDialog;

@SuppressLint("HandlerLeak")
public class CongZiBTVCCCardAct extends BaseAct {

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

    private Timer mTimer;
    /**
     * Seconds left, decremented on the timer thread and put back to 10 by cancelTimer. Starting at
     * 10, the ticks at 0 s, 1 s … 9 s send 9 down to 0.
     */
    private int mCount = 10;

    /**
     * Created on the main thread, so messages are handled there with the remaining count as
     * msg.what. A positive value is shown in tv_Time. Zero ends the countdown, stops the scan,
     * hides the countdown views and asks the user to tap to scan again.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            if (msg.what > 0) {
                tv_Time.setText(msg.what + "");
            } else {
                cancelTimer();
                scanLeDevice(false);
                tv_Scan.setText("点击重新扫描......");
                tv_Time.setVisibility(View.GONE);
                tv_Second.setVisibility(View.GONE);
            }
        }
    };

    // 以下变量为蓝牙
    private static final long SCAN_PERIOD = 10000;
    /**
     * Carries only the delayed scan stop, so scanLeDevice can clear it with
     * removeCallbacksAndMessages without touching the countdown handler.
     */
    private Handler mHandler;
    /**
     * True between scanLeDevice(true) and scanLeDevice(false). Only touched on the UI thread.
     */
    private boolean mScanning;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothDeviceListAdapter mBluetoothDeviceListAdapter;
    private GasFeeInfo mGasFeeInfo; // 购气信息

    /**
     * Passes the purchase info under the obj_one extra, which processLogic reads back with
     * getSerializableExtra.
     */
    public static void show(Context context, GasFeeInfo gasFeeInfo) {
        Intent intent = new Intent(context, CongZiBTVCCCardAct.class);
        intent.putExtra("obj_one", gasFeeInfo);
        context.startActivity(intent);
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.gas_cong_zi_bt_act);
        ButterKnife.bind(this);
    }

    @Override
    protected TopView getTopViews() {
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void processLogic() {
        setTopTitle("蓝牙卡");
        mHandler = new Handler();
        mGasFeeInfo = (GasFeeInfo) getIntent().getSerializableExtra("obj_one");
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        // Returning here skips the list click setup and the first countdown. scanLeDevice returns
        // early on a null adapter, so later restarts show the countdown but never scan.
        if (mBluetoothAdapter == null) {
            new CZCountDialog(CongZiBTVCCCardAct.this).builder().setMsg("对不起！您的手机不支持蓝牙！")
                    .setPositiveButton("我知道了", null).show();
            return;
        }
        // startLeScan needs BLE, so a phone without it gets a notice and no list click handling.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))// 用于检测手机是否支持BLE蓝牙。
        {
            new CZCountDialog(CongZiBTVCCCardAct.this).builder()
                    .setMsg("对不起！您的手机不支持BLE蓝牙！")
                    .setPositiveButton("我知道了", null).show();
            return;
        }
        // 点击列表，取消定时器，关闭扫描蓝牙
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // Each row's tag is the adapter's ViewHolder, and its bean is the device shown in
                // that row.
                BluetoothDevice bean = ((BluetoothDeviceListAdapter.ViewHolder) arg1.getTag()).bean;
                // Timer, scan and list are stopped before leaving; with mScanning false, any
                // result still queued cannot open a second screen.
                cancelTimer();
                scanLeDevice(false);
                mBluetoothDeviceListAdapter.clear();
                // A manual pick routes by name only, without checking supplier ids. B-card02 goes
                // to the _BH screen, Innover Card to _XF, and any other name, including null, to
                // _BXD.
                if ("Gas B-card02 (Innover)".equalsIgnoreCase(bean.getName())) {
                    CongZiBTCardVCCQuanCunAct_4442_BH.show(CongZiBTVCCCardAct.this,
                            mGasFeeInfo, bean);
                    finish();
                } else if ("Innover Card".equalsIgnoreCase(bean.getName())) {
                    CongZiBTCardVCCQuanCunAct_4442_XF.show(CongZiBTVCCCardAct.this,
                            mGasFeeInfo, bean);
                    finish();
                } else {
                    CongZiBTCardVCCQuanCunAct_4442_BXD.show(CongZiBTVCCCardAct.this,
                            mGasFeeInfo, bean);
                    finish();
                }
            }
        });
        // getCodeTime cancels a running timer first, so a later call from onResume restarts at 10
        // instead of running two timers.
        getCodeTime();
    }

    /**
     * Starting schedules a stop after SCAN_PERIOD (10000 ms), which matches the 10 one-second
     * countdown ticks. A start or a stop first removes the delayed stop of an earlier scan.
     */
    private void scanLeDevice(final boolean enable) {
        // 手机不支持蓝牙时没有适配器
        if (mBluetoothAdapter == null) {
            return;
        }
        // Set before the scan call so the callback's mScanning check ignores results posted after
        // a stop.
        mScanning = enable;
        // Without this, a restart 8 s into a scan would be cut off 2 s later by the first scan's
        // delayed stop.
        mHandler.removeCallbacksAndMessages(null);
        if (enable) {
            // The delayed stop only calls stopLeScan and leaves mScanning unchanged.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                }
            }, SCAN_PERIOD);

            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh adapter on each resume means the list starts empty and the callback adds to the
        // adapter the ListView shows.
        mBluetoothDeviceListAdapter = new BluetoothDeviceListAdapter(CongZiBTVCCCardAct.this);
        mListView.setAdapter(mBluetoothDeviceListAdapter);

        tv_Scan.setText("扫描中");
        tv_Time.setVisibility(View.VISIBLE);
        tv_Second.setVisibility(View.VISIBLE);
        mBluetoothDeviceListAdapter.clear();
        mBluetoothDeviceListAdapter.notifyDataSetChanged();
        getCodeTime();
        scanLeDevice(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping on pause keeps results from adding devices or opening a screen while this one
        // is not in front. The countdown timer is not cancelled here.
        scanLeDevice(false);
        mBluetoothDeviceListAdapter.clear();
        mBluetoothDeviceListAdapter.notifyDataSetChanged();
    }

    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, int rssi,
                             byte[] scanRecord) {
            // The callback may run off the UI thread, so its work is posted there; the list
            // adapter and mScanning are only touched on that thread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Drops results still queued after a stop, including a second match arriving
                    // after this screen has already opened another and finished.
                    if (!mScanning) {
                        return;
                    }
                    mBluetoothDeviceListAdapter.addDevice(device);
                    mBluetoothDeviceListAdapter.notifyDataSetChanged();
                    // A match on one of three known names ends the scan and opens a card screen at
                    // once. The null and empty checks guard getName, which is null when a device's
                    // name is unavailable.
                    if (device.getName() != null && device.getName().length() > 0 && (device.getName()
                            .equalsIgnoreCase("BroadStar")
                            || device.getName().equalsIgnoreCase("Gas B-card01 (Innover)")
                            || device.getName().equalsIgnoreCase("Gas B-card02 (Innover)"))) {
                        cancelTimer();
                        scanLeDevice(false);
                        mBluetoothDeviceListAdapter.clear();
                        if (device.getName().equalsIgnoreCase(
                                "Gas B-card02 (Innover)")) {

                            // A non-empty channelId selects the _4442 screen; otherwise a
                            // non-empty orgNo selects CongZiBTCardCISQuanCunAct_BH.
                            if (!TextUtils.isEmpty(mGasFeeInfo.supplier.channelId)) {
                                CongZiBTCardVCCQuanCunAct_4442_BH.show(
                                        CongZiBTVCCCardAct.this, mGasFeeInfo,
                                        device);
                            } else if (!TextUtils.isEmpty(mGasFeeInfo.supplier.orgNo)) {
                                CongZiBTCardCISQuanCunAct_BH.show(
                                        CongZiBTVCCCardAct.this, mGasFeeInfo,
                                        device);
                            }

                            // finish runs in either case, so with both ids empty this screen
                            // closes without opening another.
                            finish();

                        } else if (device.getName().equalsIgnoreCase(
                                "Innover Card")) {

                            if (!TextUtils.isEmpty(mGasFeeInfo.supplier.channelId)) {
                                CongZiBTCardVCCQuanCunAct_4442_XF.show(
                                        CongZiBTVCCCardAct.this, mGasFeeInfo,
                                        device);

                            }
                            finish();

                        } else {
                            // Reached for BroadStar and Gas B-card01 (Innover). They share the
                            // _BXD screen and the same orgNo fallback as B-card02.
                            if (!TextUtils.isEmpty(mGasFeeInfo.supplier.channelId)) {
                                CongZiBTCardVCCQuanCunAct_4442_BXD.show(
                                        CongZiBTVCCCardAct.this, mGasFeeInfo,
                                        device);
                            } else if (!TextUtils.isEmpty(mGasFeeInfo.supplier.orgNo)) {
                                CongZiBTCardCISQuanCunAct_BH.show(
                                        CongZiBTVCCCardAct.this, mGasFeeInfo,
                                        device);
                            }
                            finish();
                        }

                    }
                }
            });
        }

    };

    /**
     * Runs the first tick at once and then one every 1000 ms on the Timer's thread. Each tick
     * decrements mCount and posts the new value to handler, so all view changes happen on the main
     * thread.
     */
    public void getCodeTime() {
        this.cancelTimer();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Once mCount is 0, a further tick only cancels; normally the handler's zero
                // message cancels first.
                if (mCount > 0) {
                    mCount--;
                    handler.sendEmptyMessage(mCount);
                } else {
                    cancelTimer();
                }
            }
        }, 0, 1000);
    }

    /**
     * Does nothing when no timer exists, so mCount is reset only when a running timer is stopped.
     */
    public void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            // This reset, rather than anything in getCodeTime, is what makes the next countdown
            // start from 10.
            mCount = 10;
        }
    }

    /**
     * Repeats the onResume restart but keeps the current list adapter, clearing it instead of
     * replacing it.
     */
    @OnClick({R.id.gas_cz_bt_ll_scan_panel})
    public void clickView(View v) {
        switch (v.getId()) {
            case R.id.gas_cz_bt_ll_scan_panel:
                tv_Scan.setText("扫描中");
                tv_Time.setVisibility(View.VISIBLE);
                tv_Second.setVisibility(View.VISIBLE);
                mBluetoothDeviceListAdapter.clear();
                mBluetoothDeviceListAdapter.notifyDataSetChanged();
                getCodeTime();
                scanLeDevice(true);
                break;
        }
    }

    @Override
    protected BaseAct getAct() {
        return this;
    }
}
