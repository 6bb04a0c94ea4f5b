/*
 * Stand-in for FastBle (com.clj.fastble, an outside library no registry serves): a small working
 * replacement. A BleDevice here only wraps the BluetoothDevice to connect to.
 */
package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;

public class BleDevice {

	private final BluetoothDevice mDevice;

	public BleDevice(BluetoothDevice device) {
		mDevice = device;
	}

	public BluetoothDevice getDevice() {
		return mDevice;
	}

	public String getMac() {
		return mDevice == null ? null : mDevice.getAddress();
	}
}
