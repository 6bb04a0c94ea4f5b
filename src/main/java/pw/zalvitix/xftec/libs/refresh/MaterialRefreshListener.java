package pw.zalvitix.xftec.libs.refresh;

/**
 * 刷新布局的回调：下拉刷新、上拉加载更多
 */
public abstract class MaterialRefreshListener {

	/** 下拉刷新 */
	public abstract void onRefresh(MaterialRefreshLayout materialRefreshLayout);

	/** 加载更多（setLoadMore(true) 时才会回调） */
	public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
	}
}
