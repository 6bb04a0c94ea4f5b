/*
 * Stand-in for the CCB (China Construction Bank) pay SDK (a payment service, which no registry
 * serves): the listener CcbMorePay.pay answers, on the main thread.
 */
package com.ccb.ccbnetpay.message;

import java.util.Map;

public interface CcbPayResultListener {
	void onSuccess(Map<String, String> result);

	void onFailed(String msg);
}
