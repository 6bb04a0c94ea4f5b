/*
 * Draws one dot view per ViewPager page and keeps the current page's dot selected. setViewPager
 * moves the page listener and adapter observer from any previous pager to the new one, then builds
 * the dots. Page changes reselect a dot, and adapter changes rebuild all of them. The adapter is
 * read only here, so it must be set on the pager first.
 */
package pw.zalvitix.xftec.libs.circleIndcator;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import pw.zalvitix.xftec.R;

/**
 * ViewPager 下面的小圆点：每页一个，当前页的点 selected。
 * 监听 adapter，页数变了重画圆点。
 */
public class CircleIndicator extends LinearLayout {

	private ViewPager mViewPager;
	private PagerAdapter mAdapter;

	public CircleIndicator(Context context) {
		this(context, null);
	}

	public CircleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
	}

	private final DataSetObserver mAdapterObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			createDots();
		}
	};

	private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			selectDot(position);
		}
	};

	public void setViewPager(ViewPager viewPager) {
		if (mViewPager != null) {
			mViewPager.removeOnPageChangeListener(mPageListener);
		}
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mAdapterObserver);
			mAdapter = null;
		}
		mViewPager = viewPager;
		// A null pager detaches everything and leaves zero dots.
		if (viewPager != null) {
			viewPager.addOnPageChangeListener(mPageListener);
			mAdapter = viewPager.getAdapter();
			if (mAdapter != null) {
				mAdapter.registerDataSetObserver(mAdapterObserver);
			}
		}
		createDots();
	}

	/** 按页数重建圆点 */
	private void createDots() {
		removeAllViews();
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		int size = getResources().getDimensionPixelSize(R.dimen.widget_dot_size);
		int margin = getResources().getDimensionPixelSize(R.dimen.widget_dot_margin);
		for (int i = 0; i < count; i++) {
			View dot = new View(getContext());
			dot.setBackgroundResource(R.drawable.widget_dot);
			LayoutParams lp = new LayoutParams(size, size);
			// Each dot has margins on both sides, so neighbouring dots are two margins apart.
			lp.leftMargin = lp.rightMargin = margin;
			addView(dot, lp);
		}
		selectDot(mViewPager == null ? 0 : mViewPager.getCurrentItem());
	}

	private void selectDot(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			// A position outside the dot range leaves every dot unselected.
			getChildAt(i).setSelected(i == position);
		}
	}
}
