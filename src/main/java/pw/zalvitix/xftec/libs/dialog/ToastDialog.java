/*
 * Shows a timed, self-dismissing notice entirely from its constructor. It builds a Dialog from
 * R.layout.dialog_toast, paints a rounded top-to-bottom gradient behind it, fills in the icon and
 * text, and shows it. It then posts a main-thread dismiss DURATION ms later. The dismiss listener
 * optionally finishes the activity, however the dialog is closed.
 */
package pw.zalvitix.xftec.libs.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.base.BaseAct;

/**
 * 自动消失的提示框：图标 + 文字，背景从 bgColorRes1 渐变到 bgColorRes2。
 * new 出来即显示，2 秒后自动关闭；finishAct 为 true 时关闭后结束页面。
 */
public class ToastDialog {

	// 显示时长（毫秒）
	private static final long DURATION = 2000;

	public ToastDialog(final BaseAct act, int bgColorRes1, int bgColorRes2, int iconRes, String text,
			int textColorRes, final boolean finishAct) {
		// A missing or finishing activity gets no dialog and no timer, so a call during teardown
		// does nothing.
		if (act == null || act.isFinishing()) {
			return;
		}
		Resources res = act.getResources();
		final Dialog dialog = new Dialog(act, R.style.DialogWindow);
		dialog.setContentView(R.layout.dialog_toast);

		// The first colour is drawn at the top and the second at the bottom; both ids are resolved
		// through Resources, so they must be colour resources, not colour values.
		GradientDrawable bg = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { res.getColor(bgColorRes1), res.getColor(bgColorRes2) });
		bg.setCornerRadius(res.getDimension(R.dimen.dialog_radius));
		dialog.findViewById(R.id.dialog_toast_root).setBackground(bg);

		ImageView icon = (ImageView) dialog.findViewById(R.id.dialog_toast_icon);
		// An iconRes of 0 means no icon: the view is removed from layout with GONE so the text is
		// not indented by an empty image.
		if (iconRes != 0) {
			icon.setImageResource(iconRes);
		} else {
			icon.setVisibility(View.GONE);
		}
		TextView tv = (TextView) dialog.findViewById(R.id.dialog_toast_text);
		tv.setText(text);
		tv.setTextColor(res.getColor(textColorRes));

		// This runs on every dismissal (the timer, back key or outside touch), so finishAct closes
		// the page whichever way the notice goes away. The isFinishing check avoids a second
		// finish.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (finishAct && !act.isFinishing()) {
					act.finish();
				}
			}
		});
		dialog.show();

		// The main Looper is used so the dismiss always runs on the UI thread. isShowing skips
		// dialogs already closed by the user, and the catch absorbs a failure if the window is
		// gone after 2000 ms.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				} catch (Exception e) {
					// 页面已销毁
				}
			}
		}, DURATION);
	}

}
