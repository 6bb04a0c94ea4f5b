/*
 * Chained wrapper that builds an AlertHolder for the given context and passes it one message and
 * one positive button before showing it; it sets no title.
 */
package pw.zalvitix.xftec.libs.dialog;

import android.content.Context;
import android.view.View;

/**
 * 圈存提示框：一段内容和一个按钮，无标题。
 * 用法：new QCCountDialog(context).builder().setMsg(...).setPositiveButton(...).show();
 */
public class QCCountDialog {

	private Context mContext;
	private AlertHolder mHolder;

	public QCCountDialog(Context context) {
		mContext = context;
	}

	/**
	 * Must run first: until it does, mHolder is null and setMsg, setPositiveButton and show throw
	 * NullPointerException. Calling it again starts a fresh holder and drops earlier settings.
	 */
	public QCCountDialog builder() {
		mHolder = new AlertHolder(mContext);
		return this;
	}

	public QCCountDialog setMsg(String msg) {
		mHolder.setMsg(msg);
		return this;
	}

	/**
	 * 确定按钮：先执行 listener（可为 null），再关闭
	 */
	public QCCountDialog setPositiveButton(String text, View.OnClickListener listener) {
		mHolder.setPositiveButton(text, listener);
		return this;
	}

	public void show() {
		mHolder.show();
	}

}
