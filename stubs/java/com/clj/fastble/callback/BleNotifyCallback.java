/*
 * Stand-in for FastBle (com.clj.fastble, an outside library no registry serves): a small working
 * replacement. Events of BleManager.notify, called on the main thread.
 */
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleNotifyCallback {

	/** The CCC descriptor was written: notifications are on. */
	public abstract void onNotifySuccess();

	public abstract void onNotifyFailure(BleException exception);

	/** One notification, as the device sent it. */
	public abstract void onCharacteristicChanged(byte[] data);
}
