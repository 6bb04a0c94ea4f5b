/*
 * Holds at most one GATT connection to a card reader for a bound service, and closes it on unbind
 * or destroy. initialize looks up the adapter once and must succeed before connect, which
 * otherwise returns false. connect records the address and hands each new connection to
 * onGattCreated, and close runs onClose before releasing the connection. Subclasses supply the
 * GATT callback.
 */
package pw.zalvitix.xftec.ble.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

/**
 * BH、HY 两种读卡器服务共用的 GATT 连接：取蓝牙适配器、连接（同一地址时重连）、解绑或销毁时关闭。
 * 子类给出 GATT 回调；新建连接后调 onGattCreated，关闭连接前调 onClose。
 */
abstract class GattService extends Service {

	private BluetoothAdapter mBluetoothAdapter;
	private String mAddress;
	protected volatile BluetoothGatt mGatt;
	protected volatile boolean mConnected;

	protected abstract BluetoothGattCallback gattCallback();

	/** 新建了到读卡器的连接 */
	protected void onGattCreated(BluetoothGatt gatt) {
	}

	/** 连接关闭之前，放掉子类自己的状态 */
	protected void onClose() {
	}

	@Override
	public boolean onUnbind(Intent intent) {
		close();
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		close();
		super.onDestroy();
	}

	/** 取蓝牙适配器；手机没有蓝牙时返回 false */
	public boolean initialize() {
		if (mBluetoothAdapter == null) {
			BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (manager != null) {
				mBluetoothAdapter = manager.getAdapter();
			}
		}
		return mBluetoothAdapter != null;
	}

	/** 连接读卡器，结果以广播通知；已连上时不做事，同一地址断开后再调用则重连 */
	public synchronized boolean connect(String address) {
		if (mBluetoothAdapter == null || address == null) {
			return false;
		}
		// Same reader with a live object: return true if already connected, otherwise reconnect on
		// that object rather than open a second one.
		if (address.equals(mAddress) && mGatt != null) {
			return mConnected || mGatt.connect();
		}
		close();
		BluetoothDevice device;
		try {
			device = mBluetoothAdapter.getRemoteDevice(address);
		} catch (IllegalArgumentException e) {
			Log.e(getClass().getSimpleName(), "connect: bad address " + address);
			return false;
		}
		// From API 23 the LE transport is requested explicitly; autoConnect false makes this a
		// direct connection attempt.
		BluetoothGatt gatt = Build.VERSION.SDK_INT >= 23
				? device.connectGatt(this, false, gattCallback(), BluetoothDevice.TRANSPORT_LE)
				: device.connectGatt(this, false, gattCallback());
		if (gatt == null) {
			return false;
		}
		mAddress = address;
		mGatt = gatt;
		onGattCreated(gatt);
		return true;
	}

	protected void close() {
		// The fields are cleared before onClose, so the subclass already sees no connection while
		// it releases its own state.
		BluetoothGatt gatt = mGatt;
		mGatt = null;
		mAddress = null;
		mConnected = false;
		onClose();
		if (gatt != null) {
			gatt.close();
		}
	}
}
