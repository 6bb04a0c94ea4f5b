/*
 * Stand-in for the WeChat Open SDK (a payment service, which can't be had here): the SDK's version
 * constant the app compares WeChat's API level with before it asks for a payment.
 */
package com.tencent.mm.sdk.constants;

public final class Build {

	/** The lowest WeChat API level that can pay (the SDK's value). */
	public static final int PAY_SUPPORTED_SDK_INT = 0x22000001;

	private Build() {
	}
}
