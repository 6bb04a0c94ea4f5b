/*
 * An Aliyun push MessageReceiver that logs each notification and message event. Opening a
 * notification also posts a fixed String event on the default EventBus.
 */
package pw.zalvitix.xftec.receiver;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;

import de.greenrobot.event.EventBus;

import java.util.Map;

/**
 * 推送广播接收者
 */
public class PushReceiver extends MessageReceiver {

    public static final String REC_TAG = "hujx_receiver";

    @Override
    public void onNotification(Context context, String s, String s1, Map<String, String> map) {
        Log.d(REC_TAG, "onNotification收到一条推送通知 ： " + s);
    }

    @Override
    public void onMessage(Context context, CPushMessage cPushMessage) {
        // Any exception while reading the message, including a null message, is logged rather than
        // thrown.
        try {
            String msgContent = cPushMessage.getContent();
            System.out.println(msgContent);
            Log.d(REC_TAG, "onMessage收到一条推送消息 ： " + cPushMessage.getTitle());
        } catch (Exception e) {
            Log.d(REC_TAG, e.toString());
        }
    }

    @Override
    public void onNotificationOpened(Context context, String s, String s1, String s2) {
        // The event is a plain String, so it reaches subscribers whose event parameter type is
        // String. It is posted before the log line.
        EventBus.getDefault().post("event_string_open_msg");
        Log.d(REC_TAG, "onNotificationOpened ： " + " : " + s + " : " + s1 + " : " + s2);

    }

    @Override
    public void onNotificationRemoved(Context context, String s) {
        Log.d(REC_TAG, "onNotificationRemoved ： " + s);
    }


}
