/*
 * Stand-in for the WeChat Open SDK (a payment service, which can't be had here): the base type of
 * the requests the app sends to WeChat. The app only names the type.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * This is empty here; the SDK's BaseReq carries transaction and openId.
 */
public abstract class BaseReq {
}
