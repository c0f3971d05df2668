/*
 * Two values drive the list's pull gestures: the header row's layout height and the bottom margin
 * of the footer's content. onTouchEvent tracks raw screen Y between events, grows the header while
 * the list is at its top or the footer margin while the last row shows, and on release either
 * starts a refresh or a load or lets them collapse. mPullRefreshing and mPullLoading block
 * repeated starts until the stop methods clear them.
 */
package com.pelvano.palmwenzhou.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvano.palmwenzhou.R;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * A header row (position 0, so adapter item i sits at list position i + 1) grows while the list is
 * pulled down at the top; released past its full height it calls onRefresh. A footer row, shown
 * once setPullLoadEnable(true), calls onLoadMore when tapped or pulled up at the bottom. The
 * caller ends either with stopRefresh / stopLoadMore when its data has arrived.
 */
public class XListView extends ListView {

	/** Pulled distance is divided by this, so the header follows the finger at a slower pace. */
	private static final float OFFSET_RATIO = 1.8f;
	/** Pull-up distance (px) past which releasing at the bottom loads more. */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	/**
	 * -1 means there is no previous event; it is reset on every release so the next gesture starts
	 * fresh.
	 */
	private float mLastY = -1;
	private IXListViewListener mListViewListener;

	// header
	private LinearLayout mHeaderView;
	private View mHeaderContent;
	private View mHeaderArrow;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	/**
	 * Pull-to-refresh starts enabled; load-more starts disabled.
	 */
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	// footer
	private LinearLayout mFooterView;
	private View mFooterContent;
	private ProgressBar mFooterProgress;
	private TextView mFooterHint;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	/**
	 * Guards setAdapter so the footer row is added only the first time.
	 */
	private boolean mIsFooterReady = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeaderView = (LinearLayout) View.inflate(context, R.layout.xlistview_header, null);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		// The header row starts at height 0, so it takes no space until pulled.
		mHeaderView.setLayoutParams(new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(mHeaderView);

		mFooterView = (LinearLayout) View.inflate(context, R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		// The footer row exists, but its content stays hidden until setPullLoadEnable(true).
		mFooterContent.setVisibility(View.GONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer goes in once, after the header, so it stays the last row.
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// INVISIBLE hides the header's content, and the flag stops the header being pulled open.
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!mEnablePullLoad) {
			mFooterContent.setVisibility(View.GONE);
			mFooterView.setOnClickListener(null);
		} else {
			// Enabling clears any unfinished load, so the footer shows its idle hint.
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterState(false);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps during a load are ignored by startLoadMore.
					startLoadMore();
				}
			});
		}
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(false);
		}
		// The header collapses even when no refresh was running.
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		// The footer hint comes back only if a load was in progress.
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(false);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Seeds mLastY when the DOWN was not seen here, so the first delta is 0.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header moves only at the top, and only if it is already open or the finger goes
			// down; e.g. a 36 px downward step adds 36 / 1.8 = 20 px.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				setHeaderHeight((int) (getHeaderHeight() + deltaY / OFFSET_RATIO));
				setHeaderState(getHeaderHeight() > getHeaderContentHeight());
				// Selecting row 0 holds the list at its top while the header grows.
				setSelection(0);
			} else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
					&& (getFooterMargin() > 0 || deltaY < 0)) {
				// An upward move gives a negative delta, so subtracting grows the margin; a 90 px
				// upward step adds 50, which is not yet above PULL_LOAD_MORE_DELTA.
				setFooterMargin((int) (getFooterMargin() - deltaY / OFFSET_RATIO));
				setFooterState(getFooterMargin() > PULL_LOAD_MORE_DELTA);
			}
			break;
		// Every other action, UP and CANCEL among them, ends the drag.
		default:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0 && getHeaderHeight() > 0) {
				if (mEnablePullRefresh && !mPullRefreshing && getHeaderHeight() > getHeaderContentHeight()) {
					// Released taller than its content, the header starts a refresh; during a
					// refresh it keeps its height.
					startRefresh();
				} else if (!mPullRefreshing) {
					setHeaderHeight(0);
				}
			}
			if (getFooterMargin() > 0) {
				// The margin is reset after a release whether or not a load started.
				if (mEnablePullLoad && getFooterMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				setFooterMargin(0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void startRefresh() {
		// Set before the listener runs, so further pulls and releases cannot start another
		// refresh.
		mPullRefreshing = true;
		// While refreshing, the header stays open at its own height with the spinner.
		setHeaderHeight(getHeaderContentHeight());
		mHeaderArrow.setVisibility(View.INVISIBLE);
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderHint.setText("正在加载...");
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Only one load runs at a time; mPullLoading is cleared by stopLoadMore or by enabling
		// pull load again.
		if (mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterHint.setVisibility(View.INVISIBLE);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	/** ready: pulled far enough that releasing refreshes. */
	private void setHeaderState(boolean ready) {
		// Also used by stopRefresh to swap the spinner back for the arrow.
		mHeaderArrow.setVisibility(View.VISIBLE);
		mHeaderProgress.setVisibility(View.INVISIBLE);
		mHeaderHint.setText(ready ? "松开刷新数据" : "下拉刷新");
	}

	/** ready: pulled far enough that releasing loads more. */
	private void setFooterState(boolean ready) {
		mFooterProgress.setVisibility(View.INVISIBLE);
		mFooterHint.setVisibility(View.VISIBLE);
		mFooterHint.setText(ready ? "松开载入更多" : "查看更多");
	}

	private int getHeaderHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		// Clamped at 0, so pushing an open header up closes it but never makes its height
		// negative.
		lp.height = Math.max(height, 0);
		mHeaderView.setLayoutParams(lp);
	}

	private int getHeaderContentHeight() {
		// Before the first layout getHeight is 0, so the content is measured at its natural size
		// instead.
		int height = mHeaderContent.getHeight();
		if (height == 0) {
			mHeaderContent.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			height = mHeaderContent.getMeasuredHeight();
		}
		return height;
	}

	private int getFooterMargin() {
		// The footer's root is a LinearLayout, so its content's params are LinearLayout params.
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterMargin(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		// Clamped at 0, like the header height.
		lp.bottomMargin = Math.max(margin, 0);
		mFooterContent.setLayoutParams(lp);
	}

	/**
	 * Implemented by the screen that owns the list.
	 */
	public interface IXListViewListener {
		/**
		 * Called from touch handling on release, after the header switches to its spinner.
		 */
		public void onRefresh();

		/**
		 * Called when the footer is tapped or released past PULL_LOAD_MORE_DELTA while no load is
		 * running.
		 */
		public void onLoadMore();
	}
}
