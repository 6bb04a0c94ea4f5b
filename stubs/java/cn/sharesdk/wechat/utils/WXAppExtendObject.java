/*
 * Stand-in for ShareSDK's WeChat app-extend message content (a share service, which can't be had
 * here): a plain value class.
 */
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {

	public String extInfo;
}
