/*
 * Exposes AlertHolder's message and its positive and negative buttons through a chain. builder()
 * must be called first because it creates the holder that every setter uses. With both buttons
 * set, show also reveals the divider between them.
 */
package pw.zalvitix.xftec.libs.dialog;

import android.content.Context;
import android.view.View;

/**
 * 收银台确认框：一段内容，继续/取消两个按钮。
 * 用法：new CasherDialog(context).builder().setMsg(...).setPositiveButton(...).setNegativeButton(...).show();
 */
public class CasherDialog {

	private Context mContext;
	private AlertHolder mHolder;

	public CasherDialog(Context context) {
		mContext = context;
	}

	public CasherDialog builder() {
		mHolder = new AlertHolder(mContext);
		return this;
	}

	public CasherDialog setMsg(String msg) {
		mHolder.setMsg(msg);
		return this;
	}

	/**
	 * 确定按钮：先执行 listener（可为 null），再关闭
	 */
	public CasherDialog setPositiveButton(String text, View.OnClickListener listener) {
		mHolder.setPositiveButton(text, listener);
		return this;
	}

	/**
	 * 取消按钮：先执行 listener（可为 null），再关闭
	 */
	public CasherDialog setNegativeButton(String text, View.OnClickListener listener) {
		mHolder.setNegativeButton(text, listener);
		return this;
	}

	public void show() {
		mHolder.show();
	}

}
