package com.gx.doudou.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with a header row of its own and a load-more footer. The header is always the first
 * row, so callers subtract one from positions for it; it is empty unless refresh is allowed.
 * The next page is asked for by tapping the footer or by scrolling to the end of the list.
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private TextView mHeadText;
	private TextView mFootView;
	private OnLoadMoreListener mLoadMoreListener;
	private boolean mCanLoadMore = false;
	private boolean mLoading = false;

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// the header text sits in a wrapper so that the row takes no height while it is hidden
		LinearLayout head = new LinearLayout(context);
		mHeadText = createRowText(context, "下拉刷新");
		mHeadText.setVisibility(View.GONE);
		head.addView(mHeadText);
		addHeaderView(head, null, false);

		mFootView = createRowText(context, "更多");
		mFootView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loadMore();
			}
		});
		setOnScrollListener(this);
	}

	private TextView createRowText(Context context, String text) {
		TextView tv = new TextView(context);
		tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		tv.setGravity(Gravity.CENTER);
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		tv.setPadding(padding, padding, padding, padding);
		tv.setText(text);
		return tv;
	}

	public void setCanRefresh(boolean canRefresh) {
		mHeadText.setVisibility(canRefresh ? View.VISIBLE : View.GONE);
	}

	/**
	 * Turning load-more on puts the footer back if it was removed.
	 */
	public void setCanLoadMore(boolean canLoadMore) {
		mCanLoadMore = canLoadMore;
		if (mCanLoadMore && getFooterViewsCount() == 0) {
			addFooterView(mFootView, null, false);
		}
	}

	public void setOnLoadListener(OnLoadMoreListener listener) {
		mLoadMoreListener = listener;
		setCanLoadMore(true);
	}

	public void remove_footerView() {
		removeFooterView(mFootView);
	}

	/**
	 * Ends a load; the footer offers the next page again.
	 */
	public void onLoadMoreComplete() {
		mLoading = false;
		mFootView.setText("更多");
	}

	private void loadMore() {
		if (mCanLoadMore && !mLoading && mLoadMoreListener != null) {
			mLoading = true;
			mFootView.setText("加载中…");
			mLoadMoreListener.onLoadMore();
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			loadMore();
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
