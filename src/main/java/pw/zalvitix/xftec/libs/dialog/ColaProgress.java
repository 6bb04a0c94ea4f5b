/*
 * Progress dialog whose text can be set before or after the dialog is created. show builds and
 * displays it; setMessage keeps the text in mMsg and writes it to the view once onCreate has found
 * the view.
 */
package pw.zalvitix.xftec.libs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import pw.zalvitix.xftec.R;

/**
 * 进度框：转圈和一行文字（如“下载中：30%”）。
 * 用法：ColaProgress.show(context, "0%", false, false, listener); 之后 setMessage 更新文字。
 */
public class ColaProgress extends Dialog {

	private TextView mTvMsg;
	private CharSequence mMsg;

	/**
	 * The constructor is private, so instances come only from show.
	 */
	private ColaProgress(Context context) {
		super(context, R.style.DialogWindow);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_progress);
		mTvMsg = (TextView) findViewById(R.id.dialog_progress_msg);
		mTvMsg.setText(mMsg);
	}

	/**
	 * 设置显示内容
	 */
	public void setMessage(CharSequence message) {
		// Before the first show the view is still null, so the text waits in mMsg for onCreate.
		mMsg = message;
		if (mTvMsg != null) {
			mTvMsg.setText(message);
		}
	}

	/**
	 * 创建并显示进度框。转圈总是不确定进度的，indeterminate 不影响显示
	 */
	public static ColaProgress show(Context context, CharSequence message, boolean indeterminate,
			boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		ColaProgress dialog = new ColaProgress(context);
		dialog.setMessage(message);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
		return dialog;
	}

}
