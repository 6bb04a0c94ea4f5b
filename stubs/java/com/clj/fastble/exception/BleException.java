/*
 * Stand-in for FastBle (com.clj.fastble, an outside library no registry serves): a small working
 * replacement. One concrete exception with FastBle's codes (100 timeout, 101 GATT status, 102 other)
 * instead of FastBle's subclasses; the app only prints it.
 */
package com.clj.fastble.exception;

import java.io.Serializable;

public class BleException implements Serializable {

	public static final int ERROR_CODE_TIMEOUT = 100;
	public static final int ERROR_CODE_GATT = 101;
	public static final int ERROR_CODE_OTHER = 102;

	private final int mCode;
	private final String mDescription;

	public BleException(int code, String description) {
		mCode = code;
		mDescription = description;
	}

	/**
	 * FastBle's getCode and getDescription are left out here.
	 */
	@Override
	public String toString() {
		return "BleException { code=" + mCode + ", description='" + mDescription + "'}";
	}
}
