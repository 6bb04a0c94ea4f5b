/*
 * Sends the WebView's file-picker requests to the single registered callback. The three
 * openFileChooser overloads all lead into the two-argument one, and onShowFileChooser handles the
 * array-based callback. With no callback set, the request is answered at once: with null on the
 * old path, and with false on the new one, which leaves it to the WebView's default handling.
 */
package pw.zalvitix.xftec.utils.web;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 网页里 <input type="file"> 选文件：把系统的回调转给页面（setOpenFileChooserCallBack）。
 * 5.0 以下走隐藏的 openFileChooser，5.0 起走 onShowFileChooser。
 */
public class MyWebChromeClient extends WebChromeClient {

	private OpenFileChooserCallBack mCallBack;

	public void setOpenFileChooserCallBack(OpenFileChooserCallBack callBack) {
		mCallBack = callBack;
	}

	// Android 3.0 以下
	public void openFileChooser(ValueCallback<Uri> uploadFile) {
		// An empty accept type stands in for the argument this signature lacks.
		openFileChooser(uploadFile, "");
	}

	// Android 3.0 - 4.0
	public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
		if (mCallBack != null) {
			mCallBack.openFileChooserCallBack(uploadFile, acceptType);
		} else {
			// Answering null completes the pending request, so the page is not left waiting on a
			// callback nobody will call.
			uploadFile.onReceiveValue(null);
		}
	}

	// Android 4.1 - 4.4
	public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
		openFileChooser(uploadFile, acceptType);
	}

	// Android 5.0 起
	@Override
	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
			FileChooserParams fileChooserParams) {
		if (mCallBack == null) {
			return false;
		}
		mCallBack.showFileChooserCallBack(filePathCallback, fileChooserParams);
		// Returning true tells the WebView that the registered callback now owns filePathCallback
		// and must call onReceiveValue on it.
		return true;
	}

	/** 页面收到选文件的请求 */
	public interface OpenFileChooserCallBack {
		void openFileChooserCallBack(ValueCallback<Uri> uploadFile, String acceptType);

		void showFileChooserCallBack(ValueCallback<Uri[]> filePathCallback,
				WebChromeClient.FileChooserParams fileChooserParams);
	}
}
