/*
 * Stand-in for the Alibaba cloud push SDK (a push service, which can't be had here): the callback of
 * its calls.
 */
package com.alibaba.sdk.android.push;

public interface CommonCallback {
	void onSuccess(String response);

	void onFailed(String errorCode, String errorMessage);
}
