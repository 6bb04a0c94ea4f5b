/*
 * Indeterminate loading dialog. onCreate adds one small spot view per
 * ProgressLayout.getSpotsCount() and gives each a looping horizontal slide with a
 * HesitateInterpolator. onStart starts all slides and onStop cancels them, so the spots move only
 * while the dialog is on screen.
 */
package pw.zalvitix.xftec.libs.http;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import pw.zalvitix.xftec.R;

/**
 * 加载对话框：几个圆点依次从左到右划过
 */
public class SpotsDialog extends AlertDialog {

	private static final int DURATION = 1500;
	private static final int DELAY = 150;

	private ProgressLayout mProgress;
	private Animator[] mAnimators;

	public SpotsDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_spots);
		setCanceledOnTouchOutside(false);
		mProgress = (ProgressLayout) findViewById(R.id.spots_progress);
		int size = getContext().getResources().getDimensionPixelSize(R.dimen.spot_size);
		// One animator per spot, so the array length and the number of added views both equal
		// getSpotsCount().
		mAnimators = new Animator[mProgress.getSpotsCount()];
		for (int i = 0; i < mAnimators.length; i++) {
			View spot = new View(getContext());
			spot.setBackgroundResource(R.drawable.spot);
			mProgress.addView(spot, new FrameLayout.LayoutParams(size, size));
			// Each spot slides from -size, one spot width off the left edge, to spots_width px.
			ObjectAnimator move = ObjectAnimator.ofFloat(spot, "translationX", -size,
					getContext().getResources().getDimensionPixelSize(R.dimen.spots_width));
			move.setInterpolator(new HesitateInterpolator());
			move.setDuration(DURATION);
			// Staggered starts: with DELAY 150, spot 0 starts at once and spot 3 waits 450 ms, so
			// the spots trail each other across the bar.
			move.setStartDelay(i * DELAY);
			move.setRepeatCount(ObjectAnimator.INFINITE);
			mAnimators[i] = move;
		}
	}

	/**
	 * onCreate has already filled mAnimators by the time onStart runs, so the loop never sees a
	 * null array on a normal show.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		for (Animator animator : mAnimators) {
			animator.start();
		}
	}

	/**
	 * Cancelling on stop keeps infinite animators from running while the dialog is hidden.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		for (Animator animator : mAnimators) {
			animator.cancel();
		}
	}
}
