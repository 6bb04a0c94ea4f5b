/*
 * Chained front for AlertHolder offering a message and confirm and cancel buttons; no title setter
 * is exposed. builder() creates the holder and must come before the setters. Each button closes
 * the dialog after its listener runs.
 */
package pw.zalvitix.xftec.libs.dialog;

import android.content.Context;
import android.view.View;

/**
 * 查询确认框：一段内容，确定/取消两个按钮。
 * 用法：new GasDialog(context).builder().setMsg(...).setPositiveButton(...).setNegativeButton(...).show();
 */
public class GasDialog {

	private Context mContext;
	private AlertHolder mHolder;

	public GasDialog(Context context) {
		mContext = context;
	}

	public GasDialog builder() {
		mHolder = new AlertHolder(mContext);
		return this;
	}

	public GasDialog setMsg(String msg) {
		mHolder.setMsg(msg);
		return this;
	}

	/**
	 * 确定按钮：先执行 listener（可为 null），再关闭
	 */
	public GasDialog setPositiveButton(String text, View.OnClickListener listener) {
		mHolder.setPositiveButton(text, listener);
		return this;
	}

	/**
	 * 取消按钮：先执行 listener（可为 null），再关闭
	 */
	public GasDialog setNegativeButton(String text, View.OnClickListener listener) {
		mHolder.setNegativeButton(text, listener);
		return this;
	}

	public void show() {
		mHolder.show();
	}

}
