/*
 * Stand-in for the Alipay SDK's PayTask (a payment service, which no registry serves): a plain
 * stand-in that never takes money. pay() answers at once, as Alipay does when the user backs out:
 * resultStatus 6001 (cancelled by the user) with a memo and an empty result. When a test called
 * answerNextPayment(true) just before, the next pay() answers 9000 (paid) instead, with a result
 * carrying the order's out_trade_no and success="true". The answer is in the SDK's
 * resultStatus={…};memo={…};result={…} form.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayTask {

	/** out_trade_no in a legacy order (out_trade_no="…") or in a biz_content JSON ("out_trade_no":"…"). */
	private static final Pattern OUT_TRADE_NO = Pattern.compile("out_trade_no\"?\\s*[=:]\\s*\"?([^\"&,}]*)");

	private static boolean sPayNext;

	/**
	 * Ignores the activity, and pay() ignores isShowPayLoading; Alipay uses both to show its own
	 * screens.
	 */
	public PayTask(Activity activity) {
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

	public String pay(String orderInfo, boolean isShowPayLoading) {
		if (!takePayNext()) {
			return "resultStatus={6001};memo={用户中途取消};result={}";
		}
		return "resultStatus={9000};memo={};result={out_trade_no=\"" + outTradeNo(orderInfo) + "\"&success=\"true\"}";
	}

	private static String outTradeNo(String orderInfo) {
		if (orderInfo == null) {
			return "";
		}
		String order = orderInfo;
		try {
			order = URLDecoder.decode(orderInfo, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			// a legacy order is not URL-encoded; read it as it is
		}
		Matcher m = OUT_TRADE_NO.matcher(order);
		return m.find() ? m.group(1) : "";
	}
}
