/*
 * Stand-in for ShareSDK's one-key share panel (a share service, which can't be had here): a plain
 * stand-in that opens Android's share chooser (ACTION_SEND, text/plain) instead of the SDK's panel,
 * with the title as the subject and the text followed by the URL as the text. The image is not
 * attached: a file path can't be handed to another app without a FileProvider.
 */
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

public class OnekeyShare {

	private String mTitle;
	private String mText;
	private String mImagePath;
	private String mUrl;

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setText(String text) {
		mText = text;
	}

	/** Kept, but not shared (see above). */
	public void setImagePath(String imagePath) {
		mImagePath = imagePath;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public void show(Context context) {
		StringBuilder text = new StringBuilder();
		if (mText != null) {
			text.append(mText);
		}
		if (mUrl != null && mUrl.length() > 0) {
			if (text.length() > 0) {
				text.append('\n');
			}
			text.append(mUrl);
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		if (mTitle != null) {
			send.putExtra(Intent.EXTRA_SUBJECT, mTitle);
			send.putExtra(Intent.EXTRA_TITLE, mTitle);
		}
		send.putExtra(Intent.EXTRA_TEXT, text.toString());
		Intent chooser = Intent.createChooser(send, "分享");
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(chooser);
		} catch (ActivityNotFoundException e) {
			// nothing on the device can share
		}
	}
}
