/*
 * Stand-in for the Alibaba cloud push SDK (a push service, which can't be had here): hands out the one
 * CloudPushService stand-in.
 */
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;

public final class PushServiceFactory {

	private static CloudPushService sService;

	private PushServiceFactory() {
	}

	public static void init(Context context) {
		sService = new CloudPushService(context.getApplicationContext());
	}

	public static CloudPushService getCloudPushService() {
		return sService;
	}
}
