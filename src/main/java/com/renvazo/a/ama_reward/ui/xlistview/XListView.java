package com.renvazo.a.ama_reward.ui.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list that loads its next page when the user scrolls to its end or taps its footer, while
 * loading more is enabled. Pull-to-refresh is only a switch here: the screens keep it off.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public XListViewFooter mFooterView;
	private IXListViewListener mListViewListener;
	private OnScrollListener mScrollListener;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	private boolean mEnablePullRefresh;
	private boolean mIsFooterReady;
	private int mScrollState = SCROLL_STATE_IDLE;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mFooterView = new XListViewFooter(context);
		// This list is the base class's only scroll listener; listeners set later go through
		// setOnScrollListener below and get every event forwarded.
		super.setOnScrollListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer is added once, before the first adapter is set, so the base ListView wraps
		// that adapter with the footer row; later setAdapter calls do not add it again.
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Enabling again clears a pending load, so the next end-of-list scroll triggers
			// onLoadMore even if stopLoadMore was never called.
			mPullLoading = false;
			mFooterView.show();
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		} else {
			mFooterView.hide();
			mFooterView.setOnClickListener(null);
		}
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public void stopRefresh() {
	}

	/**
	 * With no load running, a call changes nothing.
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListViewListener = listener;
	}

	private void startLoadMore() {
		// Guards against repeated end-of-list scroll events and taps: onLoadMore runs once until
		// mPullLoading is cleared.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterView.setState(XListViewFooter.STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		// Kept aside instead of passed to super, so this list stays the real listener and still
		// sees every scroll.
		mScrollListener = listener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Only a scroll the user makes loads more: laying out a short list does not.
		if (mScrollState != SCROLL_STATE_IDLE && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			startLoadMore();
		}
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
