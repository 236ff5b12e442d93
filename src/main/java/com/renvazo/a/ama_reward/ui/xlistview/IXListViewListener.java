package com.renvazo.a.ama_reward.ui.xlistview;

/**
 * Told when the user pulls an XListView to refresh it or to load the next page.
 */
public interface IXListViewListener {
	void onRefresh();

	/**
	 * Called at most once per load: XListView ignores further end-of-list scrolls and footer taps
	 * until stopLoadMore or setPullLoadEnable(true).
	 */
	void onLoadMore();
}
