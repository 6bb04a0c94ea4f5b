/*
 * Builds one dialog from a shared layout with a title, a message and two buttons, and applies the
 * visibility rules at show time. Each dialog wrapper creates a holder, passes its setters through
 * to it and calls show last. Each button's wrapped listener runs before the dialog closes.
 */
package pw.zalvitix.xftec.libs.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import pw.zalvitix.xftec.R;

/**
 * 提示框的公共部分：标题、内容、取消/确定按钮（布局 dialog_alert）。
 * CZCountDialog、QCCountDialog、GasDialog、CasherDialog、OarageAlertDialog、VersionDialog 都用它，
 * 各自只公开调用方用到的方法。
 */
class AlertHolder {

	private Context mContext;
	private Dialog mDialog;
	private TextView mTvTitle;
	private TextView mTvMsg;
	private TextView mBtnPos;
	private TextView mBtnNeg;
	private View mBtnLine;

	/**
	 * Each flag is set once its button is configured; show hides any button that was never set.
	 */
	private boolean mShowPos = false;
	private boolean mShowNeg = false;

	AlertHolder(Context context) {
		mContext = context;
		mDialog = new Dialog(context, R.style.DialogWindow);
		mDialog.setContentView(R.layout.dialog_alert);
		mTvTitle = (TextView) mDialog.findViewById(R.id.dialog_alert_title);
		mTvMsg = (TextView) mDialog.findViewById(R.id.dialog_alert_msg);
		mBtnPos = (TextView) mDialog.findViewById(R.id.dialog_alert_positive);
		mBtnNeg = (TextView) mDialog.findViewById(R.id.dialog_alert_negative);
		mBtnLine = mDialog.findViewById(R.id.dialog_alert_btn_line);

		// 宽度为屏幕的 80%
		int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
		// On a 1080-pixel-wide screen this is 864 pixels; the height follows the content.
		mDialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	void setTitle(String title) {
		mTvTitle.setText(title);
	}

	void setMsg(String msg) {
		mTvMsg.setText(msg);
	}

	/**
	 * 确定按钮；listener 为 null 时只关闭对话框
	 */
	void setPositiveButton(String text, View.OnClickListener listener) {
		mShowPos = true;
		setButton(mBtnPos, text, listener);
	}

	/**
	 * 取消按钮；listener 为 null 时只关闭对话框
	 */
	void setNegativeButton(String text, View.OnClickListener listener) {
		mShowNeg = true;
		setButton(mBtnNeg, text, listener);
	}

	/**
	 * tag 放在确定按钮上，确定按钮的 listener 可用 v.getTag() 取回
	 */
	void setTag(Object tag) {
		mBtnPos.setTag(tag);
	}

	void setCancelable(boolean cancel) {
		mDialog.setCancelable(cancel);
	}

	void setCanceledOnTouchOutside(boolean cancel) {
		mDialog.setCanceledOnTouchOutside(cancel);
	}

	void show() {
		// 页面已关闭时不再弹出
		if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
			// A non-Activity context skips this check and always shows.
			return;
		}
		// Visibility is decided from the text present now, so setters must run before show; an
		// empty title or message is hidden.
		boolean showTitle = !TextUtils.isEmpty(mTvTitle.getText());
		boolean showMsg = !TextUtils.isEmpty(mTvMsg.getText());
		mTvTitle.setVisibility(showTitle ? View.VISIBLE : View.GONE);
		mTvMsg.setVisibility(showMsg ? View.VISIBLE : View.GONE);
		// Without a title the message moves to the top; the margin stays 0 for any later show of
		// this holder.
		if (!showTitle) {
			((ViewGroup.MarginLayoutParams) mTvMsg.getLayoutParams()).topMargin = 0;
		}
		mBtnPos.setVisibility(mShowPos ? View.VISIBLE : View.GONE);
		mBtnNeg.setVisibility(mShowNeg ? View.VISIBLE : View.GONE);
		// The divider between the buttons appears only when both buttons are shown.
		mBtnLine.setVisibility(mShowPos && mShowNeg ? View.VISIBLE : View.GONE);
		mDialog.show();
	}

	/**
	 * 点击时先执行 listener，再关闭对话框
	 */
	private void setButton(TextView button, String text, final View.OnClickListener listener) {
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				mDialog.dismiss();
			}
		});
	}

}
