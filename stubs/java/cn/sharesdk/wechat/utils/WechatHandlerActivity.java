/*
 * Stand-in for ShareSDK's WeChat callback activity (a share service, which can't be had here): a
 * plain stand-in that only finishes, as no WeChat ever calls back; the two hooks are never called.
 */
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}

	/** Called in the SDK when WeChat asks the app for a message. */
	public void onGetMessageFromWXReq(WXMediaMessage msg) {
	}

	/** Called in the SDK when WeChat opens a message from the app. */
	public void onShowMessageFromWXReq(WXMediaMessage msg) {
	}
}
