/*
 * Stand-in for the WeChat Open SDK (a payment service, which can't be had here): the answer WeChat
 * hands back to the app's wxapi.WXPayEntryActivity. errCode 0 is paid, -2 is cancelled by the user.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * The SDK's BaseResp also carries errStr and transaction; this one has errCode only.
 */
public class BaseResp {

	public int errCode;
}
