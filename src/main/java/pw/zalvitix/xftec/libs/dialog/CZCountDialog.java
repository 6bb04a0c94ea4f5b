/*
 * Wraps AlertHolder as a message prompt with one button and a chained builder. builder() creates
 * the holder, so it must come before any setter, which would otherwise dereference a null holder.
 * Calling builder() again starts over with a fresh dialog.
 */
package pw.zalvitix.xftec.libs.dialog;

import android.content.Context;
import android.view.View;

/**
 * 充值提示框：一段内容和一个按钮，无标题。
 * 用法：new CZCountDialog(context).builder().setMsg(...).setPositiveButton(...).show();
 */
public class CZCountDialog {

	private Context mContext;
	private AlertHolder mHolder;

	public CZCountDialog(Context context) {
		mContext = context;
	}

	public CZCountDialog builder() {
		mHolder = new AlertHolder(mContext);
		return this;
	}

	public CZCountDialog setMsg(String msg) {
		mHolder.setMsg(msg);
		return this;
	}

	/**
	 * 确定按钮：先执行 listener（可为 null），再关闭
	 */
	public CZCountDialog setPositiveButton(String text, View.OnClickListener listener) {
		mHolder.setPositiveButton(text, listener);
		return this;
	}

	public CZCountDialog setCancelable(boolean cancel) {
		mHolder.setCancelable(cancel);
		return this;
	}

	public CZCountDialog setCanceledOnTouchOutside(boolean cancel) {
		mHolder.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public void show() {
		mHolder.show();
	}

}
