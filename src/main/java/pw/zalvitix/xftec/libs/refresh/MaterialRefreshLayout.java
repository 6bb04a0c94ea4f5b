package pw.zalvitix.xftec.libs.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 包着列表的刷新布局
 */
public class MaterialRefreshLayout extends FrameLayout {

	private boolean mRefreshing;
	private boolean mLoadingMore;

	public MaterialRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 下拉刷新结束 */
	public void finishRefresh() {
		mRefreshing = false;
	}

	/** 加载更多结束 */
	public void finishRefreshLoadMore() {
		mLoadingMore = false;
	}
}
