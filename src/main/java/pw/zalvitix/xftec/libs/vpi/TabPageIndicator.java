/*
 * Scrollable row of text tabs tied to a ViewPager. setViewPager registers a page listener and
 * builds one equal-weight TextView per adapter page, tagged with its index. A tab click sets the
 * pager's current item, and a page change marks that tab selected and centres it. Colours, size,
 * background and padding are read once from the styleable attributes; the selected colour is
 * carried by a selected-state ColorStateList on each tab.
 */
package pw.zalvitix.xftec.libs.vpi;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pw.zalvitix.xftec.R;

/**
 * ViewPager 上面的一排标签（JakeWharton ViewPagerIndicator 的用法）：
 * 每页一个 TextView，文字是 adapter 的 getPageTitle，当前页 selected。
 * 样式取主题里的 vpiTabPageIndicatorStyle，没有就用 Widget_TabPageIndicator。
 */
public class TabPageIndicator extends HorizontalScrollView {

	private final LinearLayout mTabLayout;
	private ViewPager mViewPager;

	// 标签样式
	private final ColorStateList mTextColor;
	private final float mTextSize;
	private final int mTabBackground;
	private final int mTabPadding;

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);

		// Values come from the XML attrs first, then the style named by the theme's
		// vpiTabPageIndicatorStyle, then Widget_TabPageIndicator.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabPageIndicator,
				R.attr.vpiTabPageIndicatorStyle, R.style.Widget_TabPageIndicator);
		// These literal colours apply only when no layer of the style chain sets the attribute.
		int normal = a.getColor(R.styleable.TabPageIndicator_vpiTabTextColor, 0xff666666);
		int selected = a.getColor(R.styleable.TabPageIndicator_vpiTabSelectedTextColor, 0xff1e88e5);
		// The 15sp default is converted to pixels here; newTab sets it with COMPLEX_UNIT_PX so it
		// is not scaled a second time.
		mTextSize = a.getDimension(R.styleable.TabPageIndicator_vpiTabTextSize,
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics()));
		mTabBackground = a.getResourceId(R.styleable.TabPageIndicator_vpiTabBackground, 0);
		mTabPadding = a.getDimensionPixelSize(R.styleable.TabPageIndicator_vpiTabPadding, 0);
		a.recycle();
		// A ColorStateList uses the first matching state set, so selected tabs get the selected
		// colour and the empty set catches every other state.
		mTextColor = new ColorStateList(new int[][] { { android.R.attr.state_selected }, {} },
				new int[] { selected, normal });

		mTabLayout = new LinearLayout(context);
		mTabLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 宽度定死时标签铺满，放不下再横向滚动
		setFillViewport(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			selectTab(position);
		}
	};

	private final OnClickListener mTabClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mViewPager != null) {
				// The tag is the Integer index set in newTab; with no pager attached a click does
				// nothing.
				mViewPager.setCurrentItem((Integer) v.getTag());
			}
		}
	};

	/**
	 * Passing the same pager again returns before rebuilding, so adapter changes need a direct
	 * notifyDataSetChanged call. The old pager's listener is removed so it stops moving this
	 * indicator.
	 */
	public void setViewPager(ViewPager view) {
		if (mViewPager == view) {
			return;
		}
		if (mViewPager != null) {
			mViewPager.removeOnPageChangeListener(mPageListener);
		}
		mViewPager = view;
		if (view != null) {
			view.addOnPageChangeListener(mPageListener);
		}
		notifyDataSetChanged();
	}

	/** 按 adapter 重新生成标签 */
	public void notifyDataSetChanged() {
		// Rebuilds all tabs from scratch. Each tab has width 0 and weight 1, so they split the row
		// evenly; a null title becomes an empty tab. No pager or no adapter leaves the row empty.
		mTabLayout.removeAllViews();
		PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getPageTitle(i);
			mTabLayout.addView(newTab(i, title == null ? "" : title),
					new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
		selectTab(mViewPager == null ? 0 : mViewPager.getCurrentItem());
		requestLayout();
	}

	private TextView newTab(int index, CharSequence title) {
		TextView tab = new TextView(getContext());
		tab.setTag(index);
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine(true);
		tab.setTextColor(mTextColor);
		tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		if (mTabBackground != 0) {
			tab.setBackgroundResource(mTabBackground);
		}
		tab.setPadding(mTabPadding, 0, mTabPadding, 0);
		tab.setFocusable(true);
		tab.setOnClickListener(mTabClick);
		return tab;
	}

	/** 标出当前页并滚到能看见 */
	private void selectTab(int index) {
		// Exactly one tab is selected, or none if index is out of range.
		for (int i = 0; i < mTabLayout.getChildCount(); i++) {
			mTabLayout.getChildAt(i).setSelected(i == index);
		}
		// getChildAt returns null for an index with no tab, so an empty row skips the scroll.
		final View tab = mTabLayout.getChildAt(index);
		if (tab != null) {
			// Posted so it runs after layout, when getLeft and getWidth are set. Example: a tab at
			// left 400, 100 wide, in a 360 px view scrolls to 400 − (360 − 100)/2 = 270, which
			// centres it.
			post(new Runnable() {
				@Override
				public void run() {
					smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
				}
			});
		}
	}
}
