/*
 * Stand-in for ShareSDK's entry point (a share service, which can't be had here): a plain stand-in;
 * sharing goes through Android's share chooser (see OnekeyShare), so there is nothing to set up.
 */
package cn.sharesdk.framework;

import android.content.Context;

public final class ShareSDK {

	private ShareSDK() {
	}

	/**
	 * Does nothing here; ShareSDK's own initSDK sets the SDK up.
	 */
	public static void initSDK(Context context) {
	}
}
