/*
 * Update prompt built on AlertHolder with a fixed title, message and "update" button text from
 * string resources. The constructor flag decides whether a second, "later" button is added; that
 * button has a null listener. builder() must be called before setCancelable, setPositiveButton or
 * show, because those use mHolder.
 */
package pw.zalvitix.xftec.libs.dialog;

import android.content.Context;
import android.view.View;

import pw.zalvitix.xftec.R;

/**
 * 版本更新提示框：“立即更新”按钮；非强制更新时另有“以后再说”。
 * 用法：new VersionDialog(context, canLater).builder().setPositiveButton(...).show();
 */
public class VersionDialog {

	private Context mContext;
	// true：可以稍后更新（显示“以后再说”）
	private boolean mCanLater;
	private AlertHolder mHolder;

	public VersionDialog(Context context, boolean canLater) {
		mContext = context;
		mCanLater = canLater;
	}

	public VersionDialog builder() {
		mHolder = new AlertHolder(mContext);
		mHolder.setTitle(mContext.getString(R.string.dialog_version_title));
		mHolder.setMsg(mContext.getString(R.string.dialog_version_msg));
		// With canLater false only the update button exists, so with setCancelable(false) the
		// prompt cannot be closed without choosing to update.
		if (mCanLater) {
			mHolder.setNegativeButton(mContext.getString(R.string.dialog_version_later), null);
		}
		return this;
	}

	public VersionDialog setCancelable(boolean cancel) {
		mHolder.setCancelable(cancel);
		return this;
	}

	/**
	 * “立即更新”：先执行 listener，再关闭
	 */
	public VersionDialog setPositiveButton(View.OnClickListener listener) {
		mHolder.setPositiveButton(mContext.getString(R.string.dialog_version_update), listener);
		return this;
	}

	public void show() {
		mHolder.show();
	}

}
