/*
 * Stand-in for the CCB (China Construction Bank) pay SDK (a payment service, which no registry
 * serves): a plain stand-in that never takes money. pay() answers the listener on the main thread,
 * after it has returned, as the SDK does when the user backs out: onFailed("取消支付"). When a test
 * called answerNextPayment(true) just before, the next pay() answers onSuccess instead, with the
 * result fields SUCCESS "Y" and the ORDERID and PAYMENT of the merchant parameters.
 */
package com.ccb.ccbnetpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ccb.ccbnetpay.message.CcbPayResultListener;

import java.util.HashMap;
import java.util.Map;

public final class CcbMorePay {

	private static final CcbMorePay INSTANCE = new CcbMorePay();

	private static boolean sPayNext;

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	private CcbMorePay() {
	}

	public static CcbMorePay getInstance() {
		return INSTANCE;
	}

	/**
	 * The stand-in's test switch: whether the next pay() is answered as paid (true) or as cancelled
	 * (false, the default). It is used up by that one pay().
	 */
	public static synchronized void answerNextPayment(boolean paid) {
		sPayNext = paid;
	}

	private static synchronized boolean takePayNext() {
		boolean paid = sPayNext;
		sPayNext = false;
		return paid;
	}

	public void pay(Activity activity, String merchantParams, final CcbPayResultListener listener) {
		final boolean paid = takePayNext();
		final Map<String, String> params = split(merchantParams);
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if (!paid) {
					listener.onFailed("取消支付");
					return;
				}
				Map<String, String> result = new HashMap<String, String>();
				result.put("SUCCESS", "Y");
				result.put("ORDERID", value(params, "ORDERID"));
				result.put("PAYMENT", value(params, "PAYMENT"));
				listener.onSuccess(result);
			}
		});
	}

	/** The merchant parameters, KEY=value&KEY=value, as a map (the SDK's own reading). */
	private static Map<String, String> split(String merchantParams) {
		Map<String, String> map = new HashMap<String, String>();
		if (merchantParams == null) {
			return map;
		}
		for (String pair : merchantParams.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(pair.substring(0, eq), pair.substring(eq + 1));
			} else if (!pair.isEmpty()) {
				map.put(pair, "");
			}
		}
		return map;
	}

	private static String value(Map<String, String> map, String key) {
		String value = map.get(key);
		return value != null ? value : "";
	}
}
