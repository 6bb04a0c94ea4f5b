/*
 * Abstract fragment base that turns visibility-hint changes into onShow and onHide callbacks. It
 * routes activity starts through the host activity so that a right-to-left slide transition is
 * applied. It also adds toast, divider and dp helpers.
 */
package pw.zalvitix.xftec.base;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import pw.zalvitix.xftec.R;

public abstract class BaseFmt extends Fragment {

	public abstract void onShow();
	public abstract void onHide();
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// Each call dispatches exactly one of the two callbacks based on the hint just stored,
		// even when the value did not change.
		if (getUserVisibleHint()) {
			onShow();
		} else {
			onHide();
		}
	}
	
	@Override
	public void startActivity(Intent intent) {
		// Needs the fragment to be attached, since getActivity supplies both the start and the
		// transition.
		getActivity().startActivity(intent);
		getActivity().overridePendingTransition(R.anim.anim_start_in_right_left, R.anim.anim_start_out_right_left);
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// The host activity starts this, so the result arrives at the activity's onActivityResult
		// rather than the fragment's.
		getActivity().startActivityForResult(intent, requestCode);
		getActivity().overridePendingTransition(R.anim.anim_start_in_right_left, R.anim.anim_start_out_right_left);
	}
	
	protected void toast(String message) {
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
	}
	
	protected void toast(int message) {
		// This message id is dropped without showing anything.
		if(message == R.string.no_more_data) return;
		
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 设置横线
	 */
	public View getLineView(Context context) {
		View view = new View(context);
		view.setBackgroundResource(R.color.color_line);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip2px(context, 0.5f));
		view.setLayoutParams(param);
		return view;
	}
	
	
	protected int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel, matching BaseAct.dip2px.
		return (int) (dpValue * scale + 0.5f);
	}
	
}
