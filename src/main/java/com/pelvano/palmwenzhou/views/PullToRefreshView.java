/*
 * The header's top margin is the only position this layout changes: in the vertical column of
 * header, content and footer, raising it above its resting value of minus the header height slides
 * the header into view, and lowering it below rest slides everything up until the footer shows. A
 * gesture is claimed in onInterceptTouchEvent through isRefreshViewScroll, which records the edge
 * in mPullState; onTouchEvent then moves the margin, updates the labels and, on release, either
 * opens a refresh or snaps back. While a refresh is open, pulls are ignored until the caller's
 * matching complete method resets the margin and the state.
 */
package com.pelvano.palmwenzhou.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvano.palmwenzhou.R;

/**
 * 下拉刷新、上拉加载的容器。Wraps one ScrollView or AdapterView (its only child in the layout).
 * A header sits hidden above it and a footer below it; pulling the child past its top reveals the
 * header, pulling it past its bottom reveals the footer. Released far enough, the header calls
 * onHeaderRefresh or the footer calls onFooterRefresh, and stays open until the caller calls
 * onHeaderRefreshComplete / onFooterRefreshComplete.
 */
public class PullToRefreshView extends LinearLayout {

	/**
	 * Header and footer states; both start at PULL_TO_REFRESH and return to it on completion.
	 */
	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	private static final int REFRESHING = 4;
	private static final int PULL_UP = 0;
	private static final int PULL_DOWN = 1;
	/** The header follows the finger at this fraction of the distance. */
	private static final float PULL_RATIO = 0.3f;

	/**
	 * Screen Y of the last handled event; onTouchEvent moves it on each step, so its deltas are
	 * per event.
	 */
	private int mLastMotionY;
	private View mHeaderView;
	private View mFooterView;
	private View mContent;
	/**
	 * Both heights are measured once in onFinishInflate and set every margin threshold below.
	 */
	private int mHeaderViewHeight;
	private int mFooterViewHeight;
	private View mHeaderArrow;
	private View mFooterArrow;
	private TextView mHeaderText;
	private TextView mFooterText;
	private ProgressBar mHeaderProgress;
	private ProgressBar mFooterProgress;
	private TextView mHeaderUpdate;
	private int mHeaderState = PULL_TO_REFRESH;
	private int mFooterState = PULL_TO_REFRESH;
	/**
	 * Written only by isRefreshViewScroll when it claims a gesture, and kept until the next claim.
	 */
	private int mPullState;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Read before the header is inserted at index 0; afterwards child 0 would be the header.
		mContent = getChildAt(0);

		mHeaderView = View.inflate(getContext(), R.layout.refresh_header, null);
		mHeaderArrow = mHeaderView.findViewById(R.id.head_arrowImageView);
		mHeaderText = (TextView) mHeaderView.findViewById(R.id.head_tipsTextView);
		mHeaderUpdate = (TextView) mHeaderView.findViewById(R.id.head_lastUpdatedTextView);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.head_progressBar);
		// Measured before it has a parent, because the fixed height is needed for its layout
		// params and for the hiding margin.
		mHeaderViewHeight = measureHeight(mHeaderView);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderViewHeight);
		// The header is kept just above the visible area by a negative top margin.
		params.topMargin = -mHeaderViewHeight;
		addView(mHeaderView, 0, params);

		mFooterView = View.inflate(getContext(), R.layout.refresh_footer, null);
		mFooterArrow = mFooterView.findViewById(R.id.head_arrowImageView);
		mFooterText = (TextView) mFooterView.findViewById(R.id.head_tipsTextView);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.head_progressBar);
		mFooterViewHeight = measureHeight(mFooterView);
		// Appended after the content, so it lies below it and shows only when the margin lifts the
		// whole column.
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterViewHeight));
	}

	/**
	 * UNSPECIFIED in both directions yields the view's natural size from its layout, with no
	 * parent constraint.
	 */
	private int measureHeight(View child) {
		child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return child.getMeasuredHeight();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		// ACTION_DOWN is never claimed, so the child still receives it; MOVE does not update
		// mLastMotionY, so the delta counts from the down point, e.g. down at 500 and a move at
		// 503 gives 3, enough to claim a pull-down at the top.
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			if (isRefreshViewScroll(y - mLastMotionY)) {
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While a refresh is open, any event that reaches here is swallowed without moving the
		// header or footer.
		if (mHeaderState == REFRESHING || mFooterState == REFRESHING) {
			return true;
		}
		int y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// The first delta after interception still counts from the down point; later ones are
			// per event, because mLastMotionY is updated below.
			int deltaY = y - mLastMotionY;
			if (mPullState == PULL_DOWN) {
				// Example with a 60 px header: the margin starts at -60, and 200 px of downward
				// drag adds 200 × 0.3 = 60, reaching 0, where the header is fully shown and a
				// release will refresh.
				int topMargin = changeHeaderTopMargin(deltaY);
				setHeaderState(topMargin >= 0 ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
			} else if (mPullState == PULL_UP) {
				int topMargin = changeHeaderTopMargin(deltaY);
				// The footer is fully shown once the margin reaches -(header + footer); with 60
				// and 50 px that is -110, about 167 px of upward drag.
				setFooterState(Math.abs(topMargin) >= mHeaderViewHeight + mFooterViewHeight
						? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
			}
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Release or cancel decides from the final margin alone, using the same thresholds as
			// the move branch.
			int topMargin = getHeaderTopMargin();
			if (mPullState == PULL_DOWN) {
				if (topMargin >= 0) {
					headerRefreshing();
				} else {
					// Short of the threshold, the margin snaps straight back to rest, with no
					// animation.
					setHeaderTopMargin(-mHeaderViewHeight);
				}
			} else if (mPullState == PULL_UP) {
				if (Math.abs(topMargin) >= mHeaderViewHeight + mFooterViewHeight) {
					footerRefreshing();
				} else {
					setHeaderTopMargin(-mHeaderViewHeight);
				}
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Whether a move of deltaY should pull the header (child at its top, moving down) or the
	 * footer (child at its bottom, moving up) instead of scrolling the child.
	 */
	private boolean isRefreshViewScroll(int deltaY) {
		if (mHeaderState == REFRESHING || mFooterState == REFRESHING || mContent == null) {
			return false;
		}
		if (mContent instanceof ScrollView) {
			ScrollView scrollView = (ScrollView) mContent;
			View child = scrollView.getChildAt(0);
			// At the top of its scroll range, a downward move becomes a header pull.
			if (deltaY > 0 && scrollView.getScrollY() == 0) {
				mPullState = PULL_DOWN;
				return true;
			} else if (deltaY < 0 && child != null
					&& child.getMeasuredHeight() <= scrollView.getHeight() + scrollView.getScrollY()) {
				// The child is scrolled to its end when its height fits within the visible height
				// plus the scroll offset.
				mPullState = PULL_UP;
				return true;
			}
		} else if (mContent instanceof AdapterView) {
			AdapterView<?> adapterView = (AdapterView<?>) mContent;
			if (deltaY > 0) {
				View child = adapterView.getChildAt(0);
				// A list with no child rows counts as being at its top.
				if (child == null || (adapterView.getFirstVisiblePosition() == 0 && child.getTop() >= 0)) {
					mPullState = PULL_DOWN;
					return true;
				}
			} else if (deltaY < 0) {
				// On an empty list the index is -1 and getChildAt returns null, so only the
				// pull-down is possible there.
				View last = adapterView.getChildAt(adapterView.getChildCount() - 1);
				if (last != null && last.getBottom() <= adapterView.getHeight()
						&& adapterView.getLastVisiblePosition() == adapterView.getCount() - 1) {
					mPullState = PULL_UP;
					return true;
				}
			}
		}
		// Moves in the child's own scrolling direction, and content of any other type, stay with
		// the child.
		return false;
	}

	private int changeHeaderTopMargin(int deltaY) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		// The finger's delta is scaled down; the cast below truncates toward zero.
		float newTopMargin = params.topMargin + deltaY * PULL_RATIO;
		// Pulling the other way never moves past the resting position.
		if (deltaY > 0 && mPullState == PULL_UP && Math.abs(params.topMargin) <= mHeaderViewHeight) {
			return params.topMargin;
		}
		if (deltaY < 0 && mPullState == PULL_DOWN && Math.abs(params.topMargin) >= mHeaderViewHeight) {
			return params.topMargin;
		}
		// Example: a margin of -60 and a 10 px downward step give -60 + 3 = -57.
		params.topMargin = (int) newTopMargin;
		mHeaderView.setLayoutParams(params);
		return params.topMargin;
	}

	private void headerRefreshing() {
		// Margin 0 holds the header fully open while refreshing.
		setHeaderTopMargin(0);
		setHeaderState(REFRESHING);
		// The listener is called last, so if it calls onHeaderRefreshComplete straight away, that
		// reset is the final state.
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private void footerRefreshing() {
		// Lifting the column by the footer's height past rest keeps the footer fully shown.
		setHeaderTopMargin(-(mHeaderViewHeight + mFooterViewHeight));
		setFooterState(REFRESHING);
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	private void setHeaderState(int state) {
		mHeaderState = state;
		// Arrow and spinner are shown one at a time, the spinner only while refreshing.
		mHeaderArrow.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		mHeaderProgress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		if (state == REFRESHING) {
			mHeaderText.setText("正在刷新...");
		} else if (state == RELEASE_TO_REFRESH) {
			mHeaderText.setText("松开后刷新");
		} else {
			mHeaderText.setText("下拉刷新");
		}
	}

	private void setFooterState(int state) {
		mFooterState = state;
		mFooterArrow.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		mFooterProgress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		if (state == REFRESHING) {
			mFooterText.setText("正在加载...");
		} else if (state == RELEASE_TO_REFRESH) {
			mFooterText.setText("松开后加载");
		} else {
			mFooterText.setText("上拉加载更多");
		}
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		mHeaderView.setLayoutParams(params);
	}

	private int getHeaderTopMargin() {
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	public void onHeaderRefreshComplete(CharSequence lastUpdated) {
		// lastUpdated is shown after a fixed label, and that line stays visible from then on.
		mHeaderUpdate.setText("最近更新：" + lastUpdated);
		mHeaderUpdate.setVisibility(View.VISIBLE);
		setHeaderTopMargin(-mHeaderViewHeight);
		setHeaderState(PULL_TO_REFRESH);
	}

	public void onFooterRefreshComplete() {
		// The footer was revealed through the header's margin, so resetting that margin hides it
		// again.
		setHeaderTopMargin(-mHeaderViewHeight);
		setFooterState(PULL_TO_REFRESH);
	}

	/**
	 * With no listener set, a released pull still opens the header and waits for
	 * onHeaderRefreshComplete.
	 */
	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
		mOnHeaderRefreshListener = headerRefreshListener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener footerRefreshListener) {
		mOnFooterRefreshListener = footerRefreshListener;
	}

	/**
	 * Called once per release past the footer threshold, after the footer shows its loading state.
	 */
	public interface OnFooterRefreshListener {
		public void onFooterRefresh(PullToRefreshView view);
	}

	/**
	 * Called once per release past the header threshold, after the header shows its refreshing
	 * state.
	 */
	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(PullToRefreshView view);
	}
}
