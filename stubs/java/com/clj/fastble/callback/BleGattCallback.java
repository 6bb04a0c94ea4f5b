/*
 * Stand-in for FastBle (com.clj.fastble, an outside library no registry serves): a small working
 * replacement. Connection events of BleManager.connect, called on the main thread.
 */
package com.clj.fastble.callback;

import android.bluetooth.BluetoothGatt;

import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

public abstract class BleGattCallback {

	/** Called at once by connect(), on the caller's thread. */
	public abstract void onStartConnect();

	/** The connection or the service discovery failed, or it timed out. */
	public abstract void onConnectFail(BleDevice bleDevice, BleException exception);

	/** Connected and services discovered. */
	public abstract void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status);

	/** Lost an established connection; isActiveDisConnected when disconnect() asked for it. */
	public abstract void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status);
}
