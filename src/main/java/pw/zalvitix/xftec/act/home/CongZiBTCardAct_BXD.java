/*
 * Searches for nearby Bluetooth LE card devices for about ten seconds, lists what it finds, and
 * hands the chosen device and the GasFeeInfo given to show on to one of several card screens. A
 * background Timer counts down and posts each remaining second to a main-thread Handler, which
 * updates the label and, at zero, stops the scan. A scan result with one of the recognised names
 * stops everything and routes on its own; otherwise the user taps a list entry. Routing depends on
 * payMode, on whether prepayCount is non-zero, and on two characters taken from cardType. Before a
 * card screen opens, both paths cancel the timer, stop the scan and clear the list.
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
import android.util.Log;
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

/**
 * Lint's HandlerLeak warning is suppressed because the countdown handler is an anonymous inner
 * Handler that holds the activity.
 */
@SuppressLint("HandlerLeak")
public class CongZiBTCardAct_BXD extends BaseAct {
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

    /**
     * Kept separate from the countdown handler below: it only carries the delayed scan stop, so
     * scanLeDevice can clear it with removeCallbacksAndMessages without dropping countdown
     * messages.
     */
    private Handler mHandler;
    /**
     * Recreated in every onResume; the scan callback, the list click and clickView all add to or
     * clear whichever instance is current.
     */
    private BluetoothDeviceListAdapter mBluetoothDeviceListAdapter;
    /**
     * Read from the Intent extra written by show; every routing decision reads payMode,
     * prepayCount and cardType from it.
     */
    private GasFeeInfo mGasFeeInfo;
    /**
     * Seconds left in the countdown, starting at 10; the timer thread decrements it and
     * cancelTimer puts it back to 10, so each new countdown starts from 10.
     */
    private int mCount = 10;
    /**
     * Counts onResume calls; only the first one, while the value is still 0, starts a scan on its
     * own.
     */
    private int scanCount = 0;
    /**
     * Null while no countdown runs; cancelTimer checks this before cancelling and resetting
     * mCount.
     */
    private Timer mTimer;
    /**
     * True between scanLeDevice(true) and scanLeDevice(false). Only touched on the UI thread.
     */
    private boolean mScanning;
    /**
     * Null when the device has no Bluetooth adapter, in which case scanLeDevice does nothing.
     */
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Upper bound on one scan in milliseconds: 10 * 1000 = 10 seconds.
     */
    private static final long SCAN_PERIOD = 10 * 1000;
    /**
     * 定时器
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // With mCount starting at 10, the timer sends 9, 8, down to 1 as display values, then
            // 0 about nine seconds after start, which takes the else branch.
            if (msg.what > 0) {
                tv_Time.setText("" + msg.what);
            } else {
                // At zero the countdown ends the scan itself, switches the label to the rescan
                // prompt and hides the number and the text beside it.
                cancelTimer();
                scanLeDevice(false);
                tv_Scan.setText("点击重新扫描......");
                tv_Time.setVisibility(View.GONE);
                tv_Second.setVisibility(View.GONE);
            }
        }
    };
    /**
     * The Bluetooth stack calls this for each advertisement seen while startLeScan is active. The
     * work moves to the UI thread because the adapter, the views and mScanning are used there.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi,
                             byte[] scanRecord) {
            // The same device can be reported many times, and every report handled while scanning
            // is passed to addDevice. Any de-duplication depends on the adapter.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Results still queued when the scan stopped arrive after mScanning became
                    // false and are dropped here, so a stopped or already routed scan adds nothing
                    // to the list.
                    if (!mScanning) {
                        return;
                    }
                    mBluetoothDeviceListAdapter.addDevice(device);
                    mBluetoothDeviceListAdapter.notifyDataSetChanged();
                    // Routing needs a non-empty name; unnamed devices only appear in the list,
                    // where they can be tapped.
                    if (device.getName() != null && device.getName().length() > 0) {
                        // First group of names: here cardType is not read at all, and only payMode
                        // and prepayCount choose the screen.
                        if ((device.getName().equalsIgnoreCase("BroadStar")) ||
                                (device.getName().equalsIgnoreCase("Gas B-card01 (Innover)"))) {
                            // The countdown and the scan stop before leaving, so no more results
                            // or timer messages reach this screen while the next one opens.
                            cancelTimer();
                            scanLeDevice(false);
                            // The list is emptied here without notifyDataSetChanged; onPause
                            // notifies once the new screen comes to the front.
                            mBluetoothDeviceListAdapter.clear();
                            // In this group a non-zero prepayCount selects the QuanCun screen; a
                            // zero count picks the Money screen for payMode 3 and the Gas screen
                            // for payMode 4.
                            if (mGasFeeInfo.payMode == 3) {//余额气量表
                                if (mGasFeeInfo.prepayCount != 0) {
                                    CongZiBTCardQuanCunAct_4442_BXD.show(CongZiBTCardAct_BXD.this, mGasFeeInfo, device);
                                } else {
                                    CongZiBTCardMoneyAct_4442_BXD.show(CongZiBTCardAct_BXD.this, mGasFeeInfo, device);
                                }
                            } else if (mGasFeeInfo.payMode == 4) {//IC卡纯气量表
                                if (mGasFeeInfo.prepayCount != 0) {
                                    CongZiBTCardQuanCunAct_4442_BXD.show(CongZiBTCardAct_BXD.this, mGasFeeInfo, device);
                                } else {
                                    CongZiBTCardGasAct_4442_BXD.show(CongZiBTCardAct_BXD.this, mGasFeeInfo, device);
                                }
                            } else if (mGasFeeInfo.payMode == 6) {//余额气量表
                                // payMode 6 ignores prepayCount in this group and always opens the
                                // Money screen; any other payMode opens nothing, though the scan
                                // has already stopped.
                                CongZiBTCardMoneyAct_4442_BXD.show(CongZiBTCardAct_BXD.this, mGasFeeInfo, device);
                            }
                        } else if (device.getName().equalsIgnoreCase("Innover Card")) {
                            //获取卡类型
                            String cardBigType = mGasFeeInfo.cardType.substring(2, 4);
                            // cardBigType is the two characters at indexes 2 and 3 of cardType, so
                            // "AB01CD" gives "01"; cardType needs at least four characters, or
                            // substring throws.
                            cancelTimer();
                            // Stopping sets mScanning to false, so any results queued behind this
                            // one are dropped by the check at the top.
                            scanLeDevice(false);
                            mBluetoothDeviceListAdapter.clear();
                            Log.i("paymode", "run: " + mGasFeeInfo.payMode);
                            // In this group only card kind "01" opens a screen; any other kind, or
                            // a payMode other than 3, 4, 6 or 7, leaves the scan stopped with
                            // nothing opened.
                            if (mGasFeeInfo.payMode == 3) {//余额气量表
                                if (cardBigType.equals("01")) {//4442卡
                                    // In every payMode a non-zero prepayCount opens QuanCun; with
                                    // zero, payMode 3 and 6 open the Money screen and 4 and 7 open
                                    // the Gas screen.
                                    if (mGasFeeInfo.prepayCount != 0) {

                                        CongZiBTCardQuanCunAct_4442_XF.show(CongZiBTCardAct_BXD.this, mGasFeeInfo, device);
                                    } else {
                                        CongZiBTCardMoneyAct_4442_XF.show(CongZiBTCardAct_BXD.this, mGasFeeInfo, device);
                                    }
                                }
                            } else if (mGasFeeInfo.payMode == 4) {//IC卡纯气量表
                                if (cardBigType.equals("01")) {//4442卡
                                    if (mGasFeeInfo.prepayCount != 0) {
                                        CongZiBTCardQuanCunAct_4442_XF.show(CongZiBTCardAct_BXD.this, mGasFeeInfo, device);
                                    } else {
                                        CongZiBTCardGasAct_4442_XF.show(CongZiBTCardAct_BXD.this, mGasFeeInfo, device);
                                    }
                                }
                            } else if (mGasFeeInfo.payMode == 6) {//余额气量表
                                if (cardBigType.equals("01")) {//4442卡
                                    if (mGasFeeInfo.prepayCount != 0) {
                                        CongZiBTCardQuanCunAct_4442_XF.show(CongZiBTCardAct_BXD.this, mGasFeeInfo, device);
                                    } else {
                                        CongZiBTCardMoneyAct_4442_XF.show(CongZiBTCardAct_BXD.this, mGasFeeInfo, device);
                                    }
                                }
                            } else if (mGasFeeInfo.payMode == 7) {
                                if (cardBigType.equals("01")) {
                                    if (mGasFeeInfo.prepayCount != 0) {
                                        CongZiBTCardQuanCunAct_4442_XF.show(CongZiBTCardAct_BXD.this, mGasFeeInfo, device);
                                    } else {
                                        CongZiBTCardGasAct_4442_XF.show(CongZiBTCardAct_BXD.this, mGasFeeInfo, device);
                                    }
                                }
                            }
                        } else if (device.getName().equalsIgnoreCase("Gas B-card02 (Innover)")) {
                            //获取卡类型
                            String cardBigType = mGasFeeInfo.cardType.substring(2, 4);
                            // Same stop-and-clear steps and the same cardBigType as the group
                            // above, but this group also accepts card kind "03" and opens the 102
                            // screens for it.
                            cancelTimer();
                            scanLeDevice(false);
                            mBluetoothDeviceListAdapter.clear();
                            Log.i("paymode", "run: " + mGasFeeInfo.payMode);
                            if (mGasFeeInfo.payMode == 3) {//余额气量表
                                if (cardBigType.equals("01")) {//4442卡
                                    if (mGasFeeInfo.prepayCount != 0) {
                                        CongZiBTCardQuanCunAct_4442_BH.show(CongZiBTCardAct_BXD.this, mGasFeeInfo, device);
                                    } else {
                                        CongZiBTCardMoneyAct_4442_BH.show(CongZiBTCardAct_BXD.this, mGasFeeInfo, device);
                                    }
                                } else if (cardBigType.equals("03")) {//102卡
                                    // For kind "03" the same prepayCount rule holds, with the 102
                                    // screens in place of the 4442 ones.
                                    if (mGasFeeInfo.prepayCount != 0) {
                                        CongZiBTCardQuanCunAct_102_BH.show(CongZiBTCardAct_BXD.this, mGasFeeInfo, device);
                                    } else {
                                        CongZiBTCardMoneyAct_102_BH.show(CongZiBTCardAct_BXD.this, mGasFeeInfo, device);
                                    }
                                }
                            } else if (mGasFeeInfo.payMode == 4) {//IC卡纯气量表
                                if (cardBigType.equals("01")) {//4442卡
                                    if (mGasFeeInfo.prepayCount != 0) {
                                        CongZiBTCardQuanCunAct_4442_BH.show(CongZiBTCardAct_BXD.this, mGasFeeInfo, device);
                                    } else {
                                        CongZiBTCardGasAct_4442_BH.show(CongZiBTCardAct_BXD.this, mGasFeeInfo, device);
                                    }
                                } else if (cardBigType.equals("03")) {//102卡
                                    if (mGasFeeInfo.prepayCount != 0) {
                                        CongZiBTCardQuanCunAct_102_BH.show(CongZiBTCardAct_BXD.this, mGasFeeInfo, device);
                                    } else {
                                        CongZiBTCardGasAct_102_BH.show(CongZiBTCardAct_BXD.this, mGasFeeInfo, device);
                                    }
                                }
                            } else if (mGasFeeInfo.payMode == 6) {//余额气量表
                                if (cardBigType.equals("01")) {//4442卡
                                    if (mGasFeeInfo.prepayCount != 0) {
                                        CongZiBTCardQuanCunAct_4442_BH.show(CongZiBTCardAct_BXD.this, mGasFeeInfo, device);
                                    } else {
                                        CongZiBTCardMoneyAct_4442_BH.show(CongZiBTCardAct_BXD.this, mGasFeeInfo, device);
                                    }
                                } else if (cardBigType.equals("03")) {//102卡
                                    if (mGasFeeInfo.prepayCount != 0) {
                                        CongZiBTCardQuanCunAct_102_BH.show(CongZiBTCardAct_BXD.this, mGasFeeInfo, device);
                                    } else {
                                        CongZiBTCardMoneyAct_102_BH.show(CongZiBTCardAct_BXD.this, mGasFeeInfo, device);
                                    }
                                }
                            } else if (mGasFeeInfo.payMode == 7) {
                                // payMode 7 follows payMode 4: a zero prepayCount opens the Gas
                                // screen for either card kind.
                                if (cardBigType.equals("01")) {
                                    if (mGasFeeInfo.prepayCount != 0) {
                                        CongZiBTCardQuanCunAct_4442_BH.show(CongZiBTCardAct_BXD.this, mGasFeeInfo, device);
                                    } else {
                                        CongZiBTCardGasAct_4442_BH.show(CongZiBTCardAct_BXD.this, mGasFeeInfo, device);
                                    }

                                }else if(cardBigType.equals("03")){
                                    if (mGasFeeInfo.prepayCount != 0) {
                                        CongZiBTCardQuanCunAct_102_BH.show(CongZiBTCardAct_BXD.this, mGasFeeInfo, device);
                                    } else {
                                        CongZiBTCardGasAct_102_BH.show(CongZiBTCardAct_BXD.this, mGasFeeInfo, device);
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    };

    /**
     * Starts this screen with the fee data under the key "obj_one", which processLogic reads back
     * with getSerializableExtra; the two keys must match.
     */
    public static void show(Context context, GasFeeInfo mGasFeeInfo) {
        Intent i = new Intent(context, CongZiBTCardAct_BXD.class);
        i.putExtra("obj_one", mGasFeeInfo);
        context.startActivity(i);
    }

    @Override
    protected void loadLayout() {
        // ButterKnife.bind looks the bound ids up in the layout just set, so it must come after
        // setContentView, and every view field stays null until it runs.
        setContentView(R.layout.gas_cong_zi_bt_act);
        ButterKnife.bind(this);
    }

    @Override
    protected TopView getTopViews() {
        // Passes the title bar views inherited from BaseAct to TopView.
        return new TopView(mRLTopLeft, mTVTopTitle);
    }

    @Override
    protected void processLogic() {
        setTopTitle("蓝牙卡");
        // Created on the calling thread; its only job is the delayed scan stop posted by
        // scanLeDevice.
        mHandler = new Handler();
        mGasFeeInfo = (GasFeeInfo) getIntent().getSerializableExtra("obj_one");
        // 用来判断手机是否支持BLE 蓝牙
        if (!getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE)) {
            // The dialog only informs; execution carries on, so a scan is still tried when the
            // adapter exists.
            new CZCountDialog(this).builder()
                    .setMsg("对不起！您的手机不支持BLE蓝牙！")
                    .setPositiveButton("我知道了", null).show();
        }
        final BluetoothManager bluetoothManager = (BluetoothManager) this
                .getSystemService(Context.BLUETOOTH_SERVICE);
        // The adapter may be null, and the dialog does not stop execution; scanLeDevice checks for it.
        mBluetoothAdapter = bluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            new CZCountDialog(this).builder()
                    .setMsg("对不起！您的手机不支持蓝牙！")
                    .setPositiveButton("我知道了", null).show();
        }
        // Manual path: a tap on a listed device stops everything just as an automatic match does,
        // then routes by payMode, card kind and device name.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView arg0, View arg1, int arg2, long arg3) {
                // The device comes from the row's ViewHolder tag, not from the position arg2, so
                // the adapter has to set that tag on each row view.
                BluetoothDevice tempBean = ((BluetoothDeviceListAdapter.ViewHolder) arg1.getTag()).bean;
                cancelTimer();
                scanLeDevice(false);
                mBluetoothDeviceListAdapter.clear();
                // Unlike the automatic path, cardType is read on every tap, so it needs at least
                // four characters whichever device is tapped.
                String cardBigType = mGasFeeInfo.cardType.substring(2, 4);
                if (mGasFeeInfo.payMode == 3) {//余额气量表
                    if (cardBigType.equals("01")) {//4442卡
                        if (mGasFeeInfo.prepayCount != 0) {
                            // Comparing from the literal side keeps a null device name from
                            // throwing; such a device, like any unmatched name, falls to the last
                            // screen of the group.
                            if ("Gas B-card02 (Innover)".equalsIgnoreCase(tempBean.getName())) {
                                CongZiBTCardQuanCunAct_4442_BH.show(CongZiBTCardAct_BXD.this, mGasFeeInfo, tempBean);
                            } else if ("Innover Card".equalsIgnoreCase(tempBean.getName())) {
                                CongZiBTCardQuanCunAct_4442_XF.show(CongZiBTCardAct_BXD.this, mGasFeeInfo, tempBean);
                            } else {
                                CongZiBTCardQuanCunAct_4442_BXD.show(CongZiBTCardAct_BXD.this, mGasFeeInfo, tempBean);
                            }
                        } else {
                            if ("Gas B-card02 (Innover)".equalsIgnoreCase(tempBean.getName())) {
                                CongZiBTCardMoneyAct_4442_BH.show(CongZiBTCardAct_BXD.this, mGasFeeInfo, tempBean);
                            } else if ("Innover Card".equalsIgnoreCase(tempBean.getName())) {
                                CongZiBTCardMoneyAct_4442_XF.show(CongZiBTCardAct_BXD.this, mGasFeeInfo, tempBean);
                            } else {
                                CongZiBTCardMoneyAct_4442_BXD.show(CongZiBTCardAct_BXD.this, mGasFeeInfo, tempBean);
                            }
                        }
                    } else if (cardBigType.equals("03")) {//102卡
                        // Kind "03" opens a 102 screen whatever the device name is.
                        if (mGasFeeInfo.prepayCount != 0) {
                            CongZiBTCardQuanCunAct_102_BH.show(CongZiBTCardAct_BXD.this, mGasFeeInfo, tempBean);
                        } else {
                            CongZiBTCardMoneyAct_102_BH.show(CongZiBTCardAct_BXD.this, mGasFeeInfo, tempBean);
                        }
                    }
                } else if (mGasFeeInfo.payMode == 4) {//IC卡纯气量表
                    if (cardBigType.equals("01")) {//4442卡
                        if (mGasFeeInfo.prepayCount != 0) {
                            if ("Gas B-card02 (Innover)".equalsIgnoreCase(tempBean.getName())) {
                                CongZiBTCardQuanCunAct_4442_BH.show(CongZiBTCardAct_BXD.this, mGasFeeInfo, tempBean);
                            } else if ("Innover Card".equalsIgnoreCase(tempBean.getName())) {
                                CongZiBTCardQuanCunAct_4442_XF.show(CongZiBTCardAct_BXD.this, mGasFeeInfo, tempBean);
                            } else {
                                CongZiBTCardQuanCunAct_4442_BXD.show(CongZiBTCardAct_BXD.this, mGasFeeInfo, tempBean);
                            }
                        } else {
                            if ("Gas B-card02 (Innover)".equalsIgnoreCase(tempBean.getName())) {
                                CongZiBTCardGasAct_4442_BH.show(CongZiBTCardAct_BXD.this, mGasFeeInfo, tempBean);
                            } else if ("Innover Card".equalsIgnoreCase(tempBean.getName())) {
                                CongZiBTCardGasAct_4442_XF.show(CongZiBTCardAct_BXD.this, mGasFeeInfo, tempBean);
                            } else {
                                CongZiBTCardGasAct_4442_BXD.show(CongZiBTCardAct_BXD.this, mGasFeeInfo, tempBean);
                            }
                        }
                    } else if (cardBigType.equals("03")) {//102卡
                        if (mGasFeeInfo.prepayCount != 0) {
                            CongZiBTCardQuanCunAct_102_BH.show(CongZiBTCardAct_BXD.this, mGasFeeInfo, tempBean);
                        } else {
                            CongZiBTCardGasAct_102_BH.show(CongZiBTCardAct_BXD.this, mGasFeeInfo, tempBean);
                        }
                    }
                } else if (mGasFeeInfo.payMode == 6) {//余额气量表
                    if (cardBigType.equals("01")) {//4442卡
                        if (mGasFeeInfo.prepayCount != 0) {
                            if ("Gas B-card02 (Innover)".equalsIgnoreCase(tempBean.getName())) {
                                CongZiBTCardQuanCunAct_4442_BH.show(CongZiBTCardAct_BXD.this, mGasFeeInfo, tempBean);
                            } else if ("Innover Card".equalsIgnoreCase(tempBean.getName())) {
                                CongZiBTCardQuanCunAct_4442_XF.show(CongZiBTCardAct_BXD.this, mGasFeeInfo, tempBean);
                            } else {
                                CongZiBTCardQuanCunAct_4442_BXD.show(CongZiBTCardAct_BXD.this, mGasFeeInfo, tempBean);
                            }
                        } else {
                            if ("Gas B-card02 (Innover)".equalsIgnoreCase(tempBean.getName())) {
                                CongZiBTCardMoneyAct_4442_BH.show(CongZiBTCardAct_BXD.this, mGasFeeInfo, tempBean);
                            } else if ("Innover Card".equalsIgnoreCase(tempBean.getName())) {
                                CongZiBTCardMoneyAct_4442_XF.show(CongZiBTCardAct_BXD.this, mGasFeeInfo, tempBean);
                            } else {
                                CongZiBTCardMoneyAct_4442_BXD.show(CongZiBTCardAct_BXD.this, mGasFeeInfo, tempBean);
                            }
                        }
                    } else if (cardBigType.equals("03")) {//102卡
                        if (mGasFeeInfo.prepayCount != 0) {
                            CongZiBTCardQuanCunAct_102_BH.show(CongZiBTCardAct_BXD.this, mGasFeeInfo, tempBean);
                        } else {
                            CongZiBTCardMoneyAct_102_BH.show(CongZiBTCardAct_BXD.this, mGasFeeInfo, tempBean);
                        }
                    }
                } else if (mGasFeeInfo.payMode == 7) {
                    if (cardBigType.equals("01")) {//4442卡
                        if (mGasFeeInfo.prepayCount != 0) {
                            if ("Gas B-card02 (Innover)".equalsIgnoreCase(tempBean.getName())) {
                                CongZiBTCardQuanCunAct_4442_BH.show(CongZiBTCardAct_BXD.this, mGasFeeInfo, tempBean);
                            } else if ("Innover Card".equalsIgnoreCase(tempBean.getName())) {
                                CongZiBTCardQuanCunAct_4442_XF.show(CongZiBTCardAct_BXD.this, mGasFeeInfo, tempBean);
                            } else {
                                CongZiBTCardQuanCunAct_4442_BXD.show(CongZiBTCardAct_BXD.this, mGasFeeInfo, tempBean);
                            }
                        } else {
                            if ("Gas B-card02 (Innover)".equalsIgnoreCase(tempBean.getName())) {
                                CongZiBTCardGasAct_4442_BH.show(CongZiBTCardAct_BXD.this, mGasFeeInfo, tempBean);
                            } else if ("Innover Card".equalsIgnoreCase(tempBean.getName())) {
                                CongZiBTCardGasAct_4442_XF.show(CongZiBTCardAct_BXD.this, mGasFeeInfo, tempBean);
                            } else {
                                CongZiBTCardGasAct_4442_BXD.show(CongZiBTCardAct_BXD.this, mGasFeeInfo, tempBean);
                            }
                        }
                    } else if (cardBigType.equals("03")) {//102卡
                        if (mGasFeeInfo.prepayCount != 0) {
                            CongZiBTCardQuanCunAct_102_BH.show(CongZiBTCardAct_BXD.this, mGasFeeInfo, tempBean);
                        } else {
                            CongZiBTCardGasAct_102_BH.show(CongZiBTCardAct_BXD.this, mGasFeeInfo, tempBean);
                        }
                    }
                }
            }
        });
        // getCodeTime cancels any running timer first, so starting it here and again on the first
        // onResume restarts the countdown from 10 instead of running two.
        getCodeTime();
    }

    /**
     * 扫描
     */
    private void scanLeDevice(final boolean enable) {
        // Without an adapter, neither mScanning nor the delayed stop is touched.
        if (mBluetoothAdapter == null) {
            return;
        }
        mScanning = enable;
        // Only mHandler is cleared, not the countdown handler, so a stop or restart here leaves
        // countdown messages alone.
        mHandler.removeCallbacksAndMessages(null);
        if (enable) {
            // Posting the stop before starting the scan bounds its length even if the countdown is
            // cancelled. A rescan or a stop removes the earlier delayed stop first.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // In normal flow the countdown reaches zero about nine seconds in and calls
                    // scanLeDevice(false), which removes this runnable before it would fire at ten
                    // seconds.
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
        // A fresh adapter on every resume replaces the one cleared in onPause; the scan callback
        // and item clicks always use the current one.
        mBluetoothDeviceListAdapter = new BluetoothDeviceListAdapter(this);
        mListView.setAdapter(mBluetoothDeviceListAdapter);
        tv_Scan.setText("扫描中");
        tv_Time.setVisibility(View.VISIBLE);
        tv_Second.setVisibility(View.VISIBLE);
        mBluetoothDeviceListAdapter.clear();
        mBluetoothDeviceListAdapter.notifyDataSetChanged();
        // On the first resume (scanCount 0) the countdown restarts and a scan begins; on a later
        // return, for example from a card screen, the count is 1 or more and the user must tap the
        // panel.
        if (scanCount < 1) {
            getCodeTime();
            scanLeDevice(true);
        } else {
            tv_Scan.setText("点击重新扫描......");
            tv_Time.setVisibility(View.GONE);
            tv_Second.setVisibility(View.GONE);
        }
        // Counted after the check, so the test above sees only the number of earlier resumes.
        scanCount++;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping the timer and the scan here keeps both from running while another screen is in
        // front; onResume decides whether to start them again.
        cancelTimer();
        scanLeDevice(false);
        mBluetoothDeviceListAdapter.clear();
        mBluetoothDeviceListAdapter.notifyDataSetChanged();
    }

    /**
     * Runs a Timer with a 1000 ms period whose first tick comes at once; each tick decrements
     * mCount and posts the new value, so from 10 the ticks post 9 down to 0.
     */
    public void getCodeTime() {
        cancelTimer();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            public void run() {
                if (mCount > 0) {
                    mCount--;
                    handler.sendEmptyMessage(mCount);
                } else {
                    // Reached only when a tick runs after 0 was posted but before the handler
                    // cancelled the timer; it stops the timer and resets mCount.
                    cancelTimer();
                }
            }
        }, 0, 1000);
    }

    /**
     * Does nothing when no timer exists, so repeated calls from the scan callback, the handler,
     * onPause and getCodeTime have no added effect; mCount is reset only when a timer is actually
     * cancelled.
     */
    public void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            mCount = 10;
        }
    }

    /**
     * Wired through the generated ViewBinder with a debounced listener; it restarts the whole
     * search: label, list, countdown and scan.
     */
    @OnClick({R.id.gas_cz_bt_ll_scan_panel})
    public void clickView(View v) {
        // Only the scan panel is wired to this method, so the switch has a single case.
        switch (v.getId()) {
            case R.id.gas_cz_bt_ll_scan_panel:// 点击重新扫描
                tv_Scan.setText("扫描中");
                tv_Time.setVisibility(View.VISIBLE);
                tv_Second.setVisibility(View.VISIBLE);
                // Clearing before the new scan drops the devices of the previous search, so the
                // list shows only this round's results.
                mBluetoothDeviceListAdapter.clear();
                mBluetoothDeviceListAdapter.notifyDataSetChanged();
                // The countdown starts with the scan, and when it reaches zero it ends that scan
                // about nine seconds later.
                getCodeTime();
                scanLeDevice(true);
                break;
        }
    }


    @Override
    protected BaseAct getAct() {
        // Returns this activity, so BaseAct code that needs it gets the concrete instance.
        return this;
    }
}
