/*
 * Stand-in for the Alibaba cloud push SDK (a push service, which can't be had here): a plain stand-in
 * that keeps this device's id and answers binds; no push ever arrives through it.
 */
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class CloudPushService {

	private final SharedPreferences mPrefs;

	public CloudPushService(Context context) {
		mPrefs = context.getSharedPreferences("cloud_push_stand_in", Context.MODE_PRIVATE);
		if (!mPrefs.contains("deviceId")) {
			mPrefs.edit().putString("deviceId", UUID.randomUUID().toString().replace("-", "")).commit();
		}
	}

	public String getDeviceId() {
		return mPrefs.getString("deviceId", "");
	}

	/**
	 * Answers success at once; the SDK asks its server first.
	 */
	public void bindAccount(String account, CommonCallback callback) {
		if (callback != null) {
			callback.onSuccess(account);
		}
	}

	public void unbindAccount(CommonCallback callback) {
		if (callback != null) {
			callback.onSuccess(null);
		}
	}
}
