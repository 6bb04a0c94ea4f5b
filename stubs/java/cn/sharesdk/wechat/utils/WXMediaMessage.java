/*
 * Stand-in for ShareSDK's WeChat message (a share service, which can't be had here): a plain value
 * class; nothing ever delivers one, as WechatHandlerActivity only finishes.
 */
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {

	/** What a shared message carries. */
	public interface IMediaObject {
	}

	public IMediaObject mediaObject;
}
