/*
 * Wraps a list in a vertical layout with a text row added above it and one below it, and asks a
 * listener for the next page from the footer. A page is asked for by tapping the footer, or by a
 * touch that moves upward past the touch slop while the first AdapterView child shows its last
 * row. That move makes this layout take the gesture away from the list, and lifting the finger
 * then starts the refresh. A busy flag blocks a second request until the caller reports that the
 * current one is done.
 */
package com.gx.doudou.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Vertical container around a list, with a header row above it and a footer row below it. The
 * footer refresh runs when the footer is tapped, or when the list is pulled up at its end.
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	private TextView mHeaderView;
	private TextView mFooterView;
	private OnFooterRefreshListener mOnFooterRefreshListener;
	/**
	 * True from the moment a refresh is started until onFooterRefreshComplete; while set, taps and
	 * pulls start nothing.
	 */
	private boolean mFooterRefreshing = false;
	/**
	 * Y of the last ACTION_DOWN seen in onInterceptTouchEvent; upward moves are measured against
	 * it.
	 */
	private float mLastY;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mHeaderView = createRowText(context, "下拉刷新");
		mFooterView = createRowText(context, "上拉加载更多");
		mFooterView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				footerRefresh();
			}
		});
	}

	private TextView createRowText(Context context, String text) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		tv.setPadding(padding, padding, padding, padding);
		tv.setText(text);
		return tv;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// a content child that fills the height shares it with the header and footer instead
		for (int i = 0; i < getChildCount(); i++) {
			LayoutParams lp = (LayoutParams) getChildAt(i).getLayoutParams();
			if (lp.height == LayoutParams.MATCH_PARENT && lp.weight == 0) {
				lp.height = 0;
				lp.weight = 1;
			}
		}
		// The header goes to index 0 and the footer is appended, so they bracket the inflated
		// children. This only happens once inflation has added those children.
		addView(mHeaderView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setHeaderEnabled(boolean enabled) {
		mHeaderView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	public void onFooterRefreshComplete() {
		mFooterRefreshing = false;
		mFooterView.setText("上拉加载更多");
	}

	/**
	 * The footer text changes before the listener is called, so a listener that finishes at once
	 * and calls onFooterRefreshComplete leaves the idle text showing.
	 */
	private void footerRefresh() {
		if (!mFooterRefreshing && mOnFooterRefreshListener != null) {
			mFooterRefreshing = true;
			mFooterView.setText("加载中…");
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mLastY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// Positive when the finger has gone up. For example, a touch down at y=500 and a move
			// to y=480 gives 20, which is intercepted if 20 exceeds the scaled slop and the list
			// shows its last row.
			return mLastY - ev.getY() > ViewConfiguration.get(getContext()).getScaledTouchSlop() && isContentAtEnd();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			footerRefresh();
		}
		// Once the gesture has been taken from the list, every event in it is consumed here, and
		// only the lift triggers the refresh.
		return true;
	}

	private boolean isContentAtEnd() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) getChildAt(i);
				// Only the first AdapterView child is checked. It is at its end when the last
				// visible position is the last item; with no AdapterView child the answer is
				// false.
				return list.getLastVisiblePosition() == list.getCount() - 1;
			}
		}
		return false;
	}
}
