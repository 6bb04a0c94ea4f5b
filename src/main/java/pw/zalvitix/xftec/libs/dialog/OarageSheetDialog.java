/*
 * Builds a bottom-aligned, full-width menu dialog. builder() inflates the layout and wires the
 * cancel button, each addSheetItem appends a divider and a text row, and show displays the dialog.
 * Every click runs its listener first and then dismisses. builder() must run before any other
 * method because the dialog and the item container are created there.
 */
package pw.zalvitix.xftec.libs.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import pw.zalvitix.xftec.R;

/**
 * 底部菜单（拍照、从相册选取……）和一个取消按钮。
 * 用法：new OarageSheetDialog(context).builder().addSheetItem(...).addSheetItem(...).show();
 */
public class OarageSheetDialog {

	private Context mContext;
	private Dialog mDialog;
	private LinearLayout mLLItems;
	/**
	 * This is read when cancel is clicked, so it may be set before or after show.
	 */
	private View.OnClickListener mCancelListener;
	// 已加入的条目数
	private int mCount = 0;

	public OarageSheetDialog(Context context) {
		mContext = context;
	}

	public OarageSheetDialog builder() {
		mDialog = new Dialog(mContext, R.style.DialogWindow);
		mDialog.setContentView(R.layout.dialog_sheet);
		mLLItems = (LinearLayout) mDialog.findViewById(R.id.dialog_sheet_items);
		mDialog.findViewById(R.id.dialog_sheet_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCancelListener != null) {
					mCancelListener.onClick(v);
				}
				mDialog.dismiss();
			}
		});

		// 贴底、铺满宽度
		Window window = mDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return this;
	}

	public OarageSheetDialog setCancelable(boolean cancel) {
		mDialog.setCancelable(cancel);
		return this;
	}

	public OarageSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		mDialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	/**
	 * 加一个条目；点击时先回调 listener.onClick(which)（which 从 1 开始，按加入顺序），再关闭
	 */
	public OarageSheetDialog addSheetItem(String title, SheetItemColor color, final OnSheetItemClickListener listener) {
		// Item numbers follow insertion order: the first item added gets 1 and the third gets 3.
		final int which = ++mCount;
		// A 1-pixel divider goes before every item except the first, so n items get n - 1
		// dividers.
		if (which > 1) {
			View line = new View(mContext);
			line.setBackgroundColor(mContext.getResources().getColor(R.color.dialog_line));
			mLLItems.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
		// The row is inflated with the container as parent but not attached, so the layout params
		// from the row XML apply when it is added.
		TextView item = (TextView) LayoutInflater.from(mContext).inflate(R.layout.dialog_sheet_item, mLLItems, false);
		item.setText(title);
		item.setTextColor(mContext.getResources().getColor(color.mColorRes));
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(which);
				}
				mDialog.dismiss();
			}
		});
		mLLItems.addView(item);
		return this;
	}

	/**
	 * 点“取消”按钮时执行（之后关闭）
	 */
	public void setCustomCancelClickListener(View.OnClickListener listener) {
		mCancelListener = listener;
	}

	/**
	 * Only an Activity context is checked for finishing; any other context shows directly.
	 */
	public void show() {
		// 页面已关闭时不再弹出
		if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
			return;
		}
		mDialog.show();
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	/**
	 * 条目文字颜色
	 */
	public enum SheetItemColor {
		Blue(R.color.dialog_sheet_blue);

		/**
		 * Color resource id, resolved to an actual color when an item is added.
		 */
		private int mColorRes;

		SheetItemColor(int colorRes) {
			mColorRes = colorRes;
		}
	}

}
