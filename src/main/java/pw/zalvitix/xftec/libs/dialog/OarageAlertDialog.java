/*
 * Chained front for AlertHolder exposing title, message, both buttons, a tag and cancelability.
 * builder() must be called before the setters because it creates the holder. A title or message
 * left unset is hidden at show.
 */
package pw.zalvitix.xftec.libs.dialog;

import android.content.Context;
import android.view.View;

/**
 * 确认框：标题、内容（都可不设），确定/取消两个按钮。
 * 用法：new OarageAlertDialog(context).builder().setTitle(...).setMsg(...).setPositiveButton(...).setNegativeButton(...).show();
 */
public class OarageAlertDialog {

	private Context mContext;
	private AlertHolder mHolder;

	public OarageAlertDialog(Context context) {
		mContext = context;
	}

	public OarageAlertDialog builder() {
		mHolder = new AlertHolder(mContext);
		return this;
	}

	/**
	 * tag 放在确定按钮上，确定按钮的 listener 里用 v.getTag() 取回
	 */
	public OarageAlertDialog setTag(Object tag) {
		// The tag is stored on the positive button view only; the negative button's listener
		// receives a view without it.
		mHolder.setTag(tag);
		return this;
	}

	public OarageAlertDialog setTitle(String title) {
		mHolder.setTitle(title);
		return this;
	}

	public OarageAlertDialog setMsg(String msg) {
		mHolder.setMsg(msg);
		return this;
	}

	public OarageAlertDialog setCancelable(boolean cancel) {
		mHolder.setCancelable(cancel);
		return this;
	}

	/**
	 * 确定按钮：先执行 listener（可为 null），再关闭
	 */
	public OarageAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
		mHolder.setPositiveButton(text, listener);
		return this;
	}

	/**
	 * 取消按钮：先执行 listener（可为 null），再关闭
	 */
	public OarageAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
		mHolder.setNegativeButton(text, listener);
		return this;
	}

	public void show() {
		mHolder.show();
	}

}
