/*
 * Loading dialog whose message, a fixed loading text by default, is kept in mMsg and applied to
 * the text view when the dialog is created.
 */
package pw.zalvitix.xftec.base;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import pw.zalvitix.xftec.R;

public class LoadingDialog extends AlertDialog {
	
	private TextView mTextView;
	private String mMsg = null;

	public LoadingDialog(Context context) {
		super(context);
		mMsg = "加载中……" ;
	}

	public LoadingDialog(Context context, int style, String msg) {
		super(context, style);
		mMsg = msg ;
	}
	
	public LoadingDialog(Context context, String msg) {
		super(context);
		mMsg = msg ;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_tips_loading);
		mTextView = (TextView) findViewById(R.id.tips_loading_msg);
		mTextView.setText(mMsg);
	}
	
	/**
	 * 设置显示内容
	 */
	public void setText(String msg) {
		// mTextView is assigned only in onCreate, so call this after the dialog has been shown.
		// mMsg is updated as well, so onCreate reapplies the latest text.
		mMsg = msg;
		mTextView.setText(mMsg);
	}
	
	/**
	 * 设置显示内容
	 */
	public void setText(int msgId) {
		setText(getContext().getResources().getString(msgId));
	}

}
