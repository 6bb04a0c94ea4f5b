/*
 * Stand-in for the Alibaba cloud push SDK (a push service, which can't be had here): a plain stand-in
 * receiver that hands what the push service broadcasts to the app's callbacks. Nothing is pushed here,
 * so only a broadcast sent on this device reaches it.
 */
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.HashMap;
import java.util.Map;

public abstract class MessageReceiver extends BroadcastReceiver {

	public static final String ACTION_RECEIVE = "com.alibaba.sdk.android.push.RECEIVE";
	public static final String ACTION_NOTIFICATION_OPENED = "com.alibaba.push2.action.NOTIFICATION_OPENED";
	public static final String ACTION_NOTIFICATION_REMOVED = "com.alibaba.push2.action.NOTIFICATION_REMOVED";

	public abstract void onNotification(Context context, String title, String summary, Map<String, String> extraMap);

	public abstract void onMessage(Context context, CPushMessage message);

	public abstract void onNotificationOpened(Context context, String title, String summary, String extraMap);

	public abstract void onNotificationRemoved(Context context, String messageId);

	@Override
	public void onReceive(Context context, Intent intent) {
		String title = intent.getStringExtra("title");
		String summary = intent.getStringExtra("summary");
		if (ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			onNotificationOpened(context, title, summary, intent.getStringExtra("extraMap"));
		} else if (ACTION_NOTIFICATION_REMOVED.equals(intent.getAction())) {
			onNotificationRemoved(context, intent.getStringExtra("messageId"));
		} else if (ACTION_RECEIVE.equals(intent.getAction())) {
			if ("message".equals(intent.getStringExtra("type"))) {
				onMessage(context, new CPushMessage(title, intent.getStringExtra("content")));
			} else {
				// The extra map is always empty here; the SDK fills it from the push.
				onNotification(context, title, summary, new HashMap<String, String>());
			}
		}
	}
}
