/*
 * Stand-in for the CSII pay SDK's AppUtils (智e付, a rural-bank payment app; no registry serves the
 * SDK): a plain stand-in that never takes money. launchApp would hand the order to the bank's app;
 * there is no such app here, so it only logs the order. Nothing comes back to the caller in either
 * case (the real SDK is fire-and-forget too; whether a trade got paid is the server's to say). The
 * test switch answerNextPayment(true) marks the next launchApp as paid in that log line and nowhere
 * else; by default every order is left unpaid.
 */
package com.csii.paysdk.util;

import android.app.Activity;
import android.util.Log;

public final class AppUtils {

	private static final String TAG = "CsiiPayStandIn";

	private static boolean sPayNext;

	private AppUtils() {
	}

	/**
	 * The stand-in's test switch: whether the next launchApp is answered as paid (true) or left
	 * unpaid (false, the default). It is used up by that one launchApp.
	 */
	public static synchronized void answerNextPayment(boolean paid) {
		sPayNext = paid;
	}

	private static synchronized boolean takePayNext() {
		boolean paid = sPayNext;
		sPayNext = false;
		return paid;
	}

	public static void launchApp(Activity activity, String data) {
		Log.i(TAG, (takePayNext() ? "paid: " : "left unpaid (no 智e付 app): ") + data);
	}
}
