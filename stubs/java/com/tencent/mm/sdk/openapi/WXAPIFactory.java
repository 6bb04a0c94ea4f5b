/*
 * Stand-in for the WeChat Open SDK (a payment service, which can't be had here): a plain stand-in
 * that never takes money. Its IWXAPI reports a WeChat that can pay, so the app goes on to sendReq.
 * sendReq(PayReq) does what WeChat does when it is done with a payment: it starts the app's
 * <package>.wxapi.WXPayEntryActivity with the answer in the Intent, and handleIntent reads that
 * answer back and hands it to the handler's onResp. The answer is "cancelled by the user"
 * (errCode -2) unless a test called answerNextPayment(true) just before; then it is paid
 * (errCode 0). That switch covers the next sendReq only.
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.constants.Build;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public final class WXAPIFactory {

	private static final String TAG = "WXAPIStandIn";
	/** The Intent extras the answer travels in (the SDK's own keys). */
	private static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
	private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
	/** The SDK's command type of a pay answer. */
	private static final int COMMAND_PAY_BY_WX = 5;
	private static final int ERR_OK = 0;
	private static final int ERR_USER_CANCEL = -2;

	private static boolean sPayNext;

	private WXAPIFactory() {
	}

	/**
	 * The stand-in's test switch: whether the next sendReq(PayReq) is answered as paid (true) or as
	 * cancelled (false, the default). It is used up by that one sendReq.
	 */
	public static synchronized void answerNextPayment(boolean paid) {
		sPayNext = paid;
	}

	private static synchronized boolean takePayNext() {
		boolean paid = sPayNext;
		sPayNext = false;
		return paid;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		// appId is ignored here.
		return new StandInApi(context);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new StandInApi(context);
	}

	private static final class StandInApi implements IWXAPI {

		private final Context mContext;

		StandInApi(Context context) {
			mContext = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public int getWXAppSupportAPI() {
			// This is fixed, so WeChat always looks able to pay. The SDK asks the installed WeChat
			// and gives 0 when there is none.
			return Build.PAY_SUPPORTED_SDK_INT;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (!(req instanceof PayReq)) {
				return false;
			}
			int errCode = takePayNext() ? ERR_OK : ERR_USER_CANCEL;
			String packageName = mContext.getPackageName();
			Intent intent = new Intent();
			intent.setClassName(packageName, packageName + ".wxapi.WXPayEntryActivity");
			intent.putExtra(EXTRA_COMMAND_TYPE, COMMAND_PAY_BY_WX);
			intent.putExtra(EXTRA_ERR_CODE, errCode);
			if (!(mContext instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			try {
				mContext.startActivity(intent);
				return true;
			} catch (ActivityNotFoundException e) {
				Log.w(TAG, "no " + packageName + ".wxapi.WXPayEntryActivity to answer", e);
				return false;
			}
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || handler == null || intent.getIntExtra(EXTRA_COMMAND_TYPE, 0) != COMMAND_PAY_BY_WX) {
				return false;
			}
			BaseResp resp = new BaseResp();
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, ERR_USER_CANCEL);
			handler.onResp(resp);
			return true;
		}
	}
}
