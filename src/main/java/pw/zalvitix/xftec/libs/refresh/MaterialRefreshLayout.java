/*
 * Frame layout wrapped around one content view, with two ProgressBars laid over it as header and
 * footer. Touch handling lets a downward drag at the top of the scroll target pull the content
 * down; releasing past the pull distance sets mRefreshing and calls onRefresh. Load-more fires in
 * three ways when enabled: an upward drag at the bottom, a list reaching its last item, or a
 * ScrollView reaching its end. Each start sets a busy flag and shows its indicator. Only
 * finishRefresh or finishRefreshLoadMore clears the flag, so the caller must call them when data
 * arrives or no further refresh or load-more can start.
 */
package pw.zalvitix.xftec.libs.refresh;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

/**
 * 包着列表（或 ScrollView）的刷新布局：在顶部下拉超过一段距离松手后回调 onRefresh；
 * setLoadMore(true) 时列表滚到底（或在底部继续上拉）回调 onRefreshLoadMore。
 * 数据回来后调用 finishRefresh / finishRefreshLoadMore 收起。
 */
public class MaterialRefreshLayout extends FrameLayout {

	// 下拉超过这个距离（dp）松手才刷新
	private static final int PULL_DP = 64;

	/**
	 * May stay null; refresh and load-more still change state and indicators, with no callback.
	 */
	private MaterialRefreshListener mListener;
	private boolean mLoadMore;
	/**
	 * Re-entry guards: while set, startRefresh and startLoadMore return early, so duplicate
	 * gestures during a request are ignored.
	 */
	private boolean mRefreshing;
	private boolean mLoadingMore;

	// 顶部刷新圈、底部加载圈
	private final ProgressBar mHeader;
	private final ProgressBar mFooter;

	/**
	 * Finger movement within this many pixels is not treated as a drag, so taps and small jitters
	 * on list items still reach the list.
	 */
	private final int mTouchSlop;
	/**
	 * PULL_DP converted to pixels and truncated; at density 2 it is 128 px.
	 */
	private final int mPullDistance;
	private float mDownY;
	private boolean mPulling;

	// 列表滚到底时的条目数，同一个条目数只自动加载一次（刷新后清掉）
	private int mLoadMoreCount = -1;
	/**
	 * Previous at-end state of the ScrollView, so load-more fires on entering the end, not on
	 * every scroll event there.
	 */
	private boolean mScrollAtEnd;
	// 已经挂上滚动监听的 View
	private View mHooked;

	public MaterialRefreshLayout(Context context) {
		this(context, null);
	}

	public MaterialRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mPullDistance = (int) (PULL_DP * getResources().getDisplayMetrics().density);
		mHeader = newIndicator(context, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		mFooter = newIndicator(context, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
	}

	private ProgressBar newIndicator(Context context, int gravity) {
		ProgressBar bar = new ProgressBar(context);
		// Indicators are 36dp squares with a third of that as top and bottom margin; at density 3
		// that is 108 px with 36 px margins.
		int size = (int) (36 * getResources().getDisplayMetrics().density);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size, gravity);
		lp.topMargin = lp.bottomMargin = size / 3;
		bar.setLayoutParams(lp);
		bar.setVisibility(View.GONE);
		return bar;
	}

	/**
	 * Children exist only after inflation, so hooking the scroll target waits until then. The two
	 * bars are added last, so they are drawn on top of the content.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// 两个圈加在内容之后，画在内容上面
		addView(mHeader);
		addView(mFooter);
		hookScrollTarget();
	}

	public void setMaterialRefreshListener(MaterialRefreshListener listener) {
		mListener = listener;
	}

	/** 是否开启加载更多 */
	public void setLoadMore(boolean loadMore) {
		mLoadMore = loadMore;
		hookScrollTarget();
	}

	/** 下拉刷新结束 */
	public void finishRefresh() {
		mRefreshing = false;
		mHeader.setVisibility(View.GONE);
	}

	/** 加载更多结束 */
	public void finishRefreshLoadMore() {
		mLoadingMore = false;
		mFooter.setVisibility(View.GONE);
	}

	/**
	 * Called only from a released pull, which already checks mRefreshing; the guard here still
	 * blocks a second refresh.
	 */
	private void startRefresh() {
		if (mRefreshing) {
			return;
		}
		mRefreshing = true;
		mLoadMoreCount = -1;
		mHeader.setVisibility(View.VISIBLE);
		if (mListener != null) {
			mListener.onRefresh(this);
		}
	}

	/**
	 * Returns true only when a request actually started. The list listener relies on this to
	 * record mLoadMoreCount only for real starts.
	 */
	private boolean startLoadMore() {
		if (!mLoadMore || mRefreshing || mLoadingMore) {
			return false;
		}
		mLoadingMore = true;
		// Load-more is refused while a refresh runs, so the two requests never overlap.
		mFooter.setVisibility(View.VISIBLE);
		if (mListener != null) {
			mListener.onRefreshLoadMore(this);
		}
		return true;
	}

	// ---- 被包着的内容

	/** 第一个不是刷新圈的子 View */
	private View getContentView() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != mHeader && child != mFooter) {
				return child;
			}
		}
		return null;
	}

	/** 真正滚动的 View：内容本身或里面第一个列表 / ScrollView */
	private View getScrollTarget() {
		View content = getContentView();
		View target = findScrollable(content);
		return target != null ? target : content;
	}

	/**
	 * Depth-first search. The first AbsListView or ScrollView found is returned without searching
	 * inside it. A null view returns null and a non-group leaf returns null, so getScrollTarget
	 * falls back to the content itself.
	 */
	private static View findScrollable(View view) {
		if (view == null || view instanceof AbsListView || view instanceof ScrollView) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findScrollable(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Direction -1 asks whether the target can still scroll toward its top and 1 toward its
	 * bottom; no target counts as unable, so pulls and load-more are allowed.
	 */
	private boolean canScroll(int direction) {
		View target = getScrollTarget();
		return target != null && target.canScrollVertically(direction);
	}

	/** 监听列表（或 ScrollView）滚到底；每个 View 只挂一次，不顶掉调用方后来设的监听 */
	private void hookScrollTarget() {
		View target = getScrollTarget();
		if (target == null || target == mHooked) {
			return;
		}
		mHooked = target;
		if (target instanceof AbsListView) {
			((AbsListView) target).setOnScrollListener(mListScrollListener);
		} else if (target instanceof ScrollView && Build.VERSION.SDK_INT >= 23) {
			target.setOnScrollChangeListener(new View.OnScrollChangeListener() {
				@Override
				public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
					// scrollY > 0 keeps content that is too short to scroll from counting as at
					// the end.
					boolean atEnd = scrollY > 0 && !v.canScrollVertically(1);
					if (atEnd && !mScrollAtEnd) {
						startLoadMore();
					}
					mScrollAtEnd = atEnd;
				}
			});
		}
	}

	/**
	 * Handles lists in two ways: onScrollStateChanged catches a scroll that settles on the last
	 * item, and onScroll catches reaching it while still moving.
	 */
	private final AbsListView.OnScrollListener mListScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 手指滑动停下时最后一条可见
			if (scrollState == SCROLL_STATE_IDLE && view.getCount() > 0
					&& view.getLastVisiblePosition() >= view.getCount() - 1) {
				// This path does not check mLoadMoreCount; startLoadMore's busy flag alone
				// prevents duplicates here.
				if (startLoadMore()) {
					mLoadMoreCount = view.getCount();
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// 列表滚动过且最后一条可见；一屏放得下的短列表不自动加载
			boolean scrolled = firstVisibleItem > 0 || view.canScrollVertically(-1);
			// With 20 items, first 12 and 8 visible, 12+8 >= 20 holds; a count equal to
			// mLoadMoreCount is skipped.
			if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && scrolled
					&& totalItemCount != mLoadMoreCount && startLoadMore()) {
				mLoadMoreCount = totalItemCount;
			}
		}
	};

	// ---- 手势：顶部下拉刷新，底部上拉加载更多

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Only downward pulls at the top are intercepted, so from then on moves go to
		// onTouchEvent. An upward drag at the bottom starts load-more but leaves the events with
		// the child so it keeps scrolling normally.
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mDownY;
			if (dy > mTouchSlop && !mRefreshing && !canScroll(-1)) {
				mPulling = true;
				return true;
			}
			if (dy < -mTouchSlop && !canScroll(1)) {
				startLoadMore();
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Always returns true so this layout keeps receiving the gesture once it holds it. dy is
	 * measured from the last ACTION_DOWN, whether seen here or in onInterceptTouchEvent.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dy = ev.getY() - mDownY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPulling = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			// Also starts a pull here for touches that no child consumed, so intercept was never
			// needed.
			if (!mPulling && dy > mTouchSlop && !mRefreshing && !canScroll(-1)) {
				mPulling = true;
			}
			if (mPulling) {
				// 内容跟着手指往下移（减半）
				View content = getContentView();
				if (content != null) {
					// dy is clamped to 0…2×pull distance and halved, so the content trails the
					// finger at half speed up to one pull distance. With 128 px, dy 300 gives
					// min(300, 256)/2 = 128.
					content.setTranslationY(Math.max(0, Math.min(dy, mPullDistance * 2)) / 2);
				}
				mHeader.setVisibility(dy > 0 ? View.VISIBLE : View.GONE);
			} else if (dy < -mTouchSlop && !canScroll(1)) {
				startLoadMore();
			}
			return true;
		case MotionEvent.ACTION_UP:
		// The content always snaps back. Only ACTION_UP with a raw finger travel of at least
		// mPullDistance refreshes (128 px travel, 64 px shown). A cancel or a shorter pull just
		// hides the header, unless a refresh is already showing it.
		case MotionEvent.ACTION_CANCEL:
			if (mPulling) {
				mPulling = false;
				View content = getContentView();
				if (content != null) {
					content.setTranslationY(0);
				}
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && dy >= mPullDistance) {
					startRefresh();
				} else if (!mRefreshing) {
					mHeader.setVisibility(View.GONE);
				}
			}
			return true;
		default:
			return true;
		}
	}
}
