/*
 * Stand-in for FastBle (com.clj.fastble, an outside library no registry serves): a small working
 * replacement. Events of BleManager.write, called on the main thread.
 */
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleWriteCallback {

	/** Packet current (from 1) of total was written; justWrite is that packet. */
	public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

	/** A packet could not be written; the rest of that write is dropped. */
	public abstract void onWriteFailure(BleException exception);
}
